/*
 * Patch pre/post-processing hook that, on install, tells the user a database backup will be taken,
 * waits for acknowledgement and then dumps the database into the patch's backup folder. install
 * builds the backup path from the patch version property and prompts through either a Swing dialog
 * or the console. handleDBBackup runs the dump, and getBackupFileName composes the dump name from
 * update and persistence configuration. revert and the other callbacks do no work.
 */
package com.zoho.accounts.onprem.patch.handlers;

import com.adventnet.db.adapter.BackupRestoreConfigurations;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.tools.update.PrePostProcessInterface;
import com.adventnet.tools.update.installer.UpdateManager;
import com.zoho.accounts.onprem.patch.PPMProperties;
import com.zoho.mickey.startup.MEServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

public class DataBackUpHandler implements PrePostProcessInterface {

    private static final Logger LOGGER = Logger.getLogger(DataBackUpHandler.class.getName());
    private static String homeDir = System.getProperty("user.dir");
    /**
     * Computed once at class load from the JVM working directory; for example, user.dir /opt/app
     * gives /opt/app/patch.
     */
    private static String patchDirPath = new File(homeDir).getAbsolutePath()+File.separator+PPMProperties.PATCH_FOLDER;
    /**
     * Read as each handler instance is created and used to choose between the Swing dialog and the
     * console prompt.
     */
    private final boolean isGUI = UpdateManager.isGUI();

    private static final String BACKUP_ALERT_MESSAGE1 = "It is highly recommended to take a data backup before applying the patch to avoid any unexpected data loss. ";
    private static final String BACKUP_ALERT_MESSAGE2 = "Your data will be backed up to your machine before applying the patch. This might take some time depending on the size of data. ";
    private static final String BACKUP_CONSOLE_MESSAGE1 = "Would you like to proceed with the backup? ";
    private static final String BACKUP_CONSOLE_MESSAGE2 = "Press Enter to start the backup : ";
    private static final String BACKUP_NOTE_MESSAGE = "\n\nNote : To free up space, delete the older backups by navigating to "+patchDirPath+".\n The <Patch-FileName> folders contain the backup"+
            " for the corresponding patches.";
    private static final String BACKUP_SKIP_OPTION = "Skip";
    private static final String BACKUP_PROCEED_OPTION = "Take Backup";
    private static final String BACKUP_CONSOLE_OPTIONS = "(Y/N) : ";
    private static final String BACKUP_ALERT_TITLE = "Database backup";

    @Override
    public Object[] getFilesToModify() {
        return new Object[0];
    }

    @Override
    public int install(Properties properties) {
        try {
            LOGGER.log(Level.WARNING, "DataBackUpHandler install called");
            // With patchversion v1 this yields <patchDir>/v1/DatabaseBackup. A missing property
            // puts the text null into the path through string concatenation.
            String backupPath = patchDirPath+ File.separator+properties.getProperty(PPMProperties.PATCH_VERSION) + File.separator + PPMProperties.DB_BACKUP_FOLDER;
            Integer backupOption = null;
            if (this.isGUI) {
                LOGGER.log(Level.WARNING, "Is GUI true");
               
                    // The flag is true, so the dialog shows the backup notice followed by the note
                    // about deleting older backups.
                    JOptionPane pane = new JOptionPane(PPMProperties.IS_DBBACKUP_MANDATORY ? BACKUP_ALERT_MESSAGE2 + BACKUP_NOTE_MESSAGE : BACKUP_ALERT_MESSAGE1 + BACKUP_NOTE_MESSAGE);
                    JDialog dialog = pane.createDialog(BACKUP_ALERT_TITLE);
                    // The dialog from createDialog is modal, so setVisible blocks until OK is
                    // pressed. The window's close button is set to do nothing, so the dialog can't
                    // be dismissed that way.
                    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                    dialog.setVisible(true);
                    backupOption = 0;
               
            } else {
                LOGGER.log(Level.WARNING, "Is GUI false");
                BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
                String message = PPMProperties.IS_DBBACKUP_MANDATORY ? "\n"+ BACKUP_ALERT_MESSAGE2 + BACKUP_CONSOLE_MESSAGE2 : BACKUP_ALERT_MESSAGE1 + BACKUP_CONSOLE_MESSAGE1+BACKUP_CONSOLE_OPTIONS;
                ConsoleOut.print(message);
                // Blocks until Enter is pressed; the typed text is ignored.
                reader.readLine();
                    backupOption = 0;
                // ANSI escape codes print the note in red and then reset the colour.
                ConsoleOut.println("\u001b[31m"+BACKUP_NOTE_MESSAGE+"\u001b[0m");
            }
            if (backupOption == 0) {
                LOGGER.log(Level.INFO, "Proceeding with backup");
                this.handleDBBackup(backupPath);
            } else {
                LOGGER.log(Level.INFO, "Skipping DB backup");
            }
            // Returns 1 when the flow completes and 3 when any exception, including a failed
            // backup, is caught.
            return 1;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting database backup", e);
            return 3;
        }
    }

    @Override
    public int revert(Properties properties) {
        return 1;
    }

    private void handleDBBackup(String backupPath) throws Exception {
        try {
            LOGGER.log(Level.INFO, "Going to start data backup");
            MEServer meServer = new MEServer();
            meServer.backupDB(backupPath, this.getBackupFileName(), BackupRestoreConfigurations.BACKUP_CONTENT_TYPE.DUMP.getValue(), null);
            LOGGER.log(Level.INFO, "DB backup completed");
        } catch (Exception ex){
            LOGGER.log(Level.SEVERE, "Exception occurred while taking data backup inside PPM {0}", ex);
            // Rethrown after logging so that install catches it and returns 3.
            throw ex;
        }
    }

    private String getBackupFileName() throws Exception {
        String productName = UpdateManager.getUpdateConfProperty("ProductName").replace(" ", "_");
        // Persistence configuration must be loaded before DBName can be read from it.
        PersistenceInitializer.loadPersistenceConfigurations();
        String dbType = PersistenceInitializer.getConfigurationValue("DBName");
        String productVersion = UpdateManager.getUpdateConfProperty("ProductVersion").replace(".", "_");
        Date today = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
        String osName = System.getProperty("os.name").replace(" ", "_").replace(".", "_");
        // Spaces and dots become underscores. For example, product "My App", version 1.2, OS "Some
        // OS 1.0" and DBName d give My_App_Backup_1_2_Some_OS_1_0_d_ followed by the current time
        // as dd_MM_yyyy_HH_mm_ss.
        return productName+ "_Backup_"+productVersion+"_"+osName+"_"+dbType+"_"+formatter.format(today);
    }

    @Override
    public String getErrorMsg() {
        // No error text is supplied to the caller, even after install returns 3.
        return null;
    }

    @Override
    public boolean isFilesToBeBackedUp() {
        // The handler does its own database dump, so it asks for no file backup and lists no files
        // to modify.
        return false;
    }
}
