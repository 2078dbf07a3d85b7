/*
 * Replays propagation requests listed in a local properties file when the lock file watcher calls
 * back, and lets a propagated task switch that watcher on or off. Each pass reads a signature from
 * the lock file and rejects it if it repeats the last one or fails verification. It then reads
 * propagation.properties from its end backwards, collecting lines newer than the last one handled
 * until it reaches one already handled. The collected entries run oldest first through
 * Propagator.invokeTask, and the instance fields keep the last time, line and signature so the
 * next pass resumes after them. The static start, stop and status methods manage one shared
 * watcher.
 */
package com.adventnet.sas.server;

import com.adventnet.sas.ds.QueryProvider;
import com.adventnet.sas.provisioning.Configuration;
import com.adventnet.sas.provisioning.cluster.Cluster;
import com.adventnet.sas.security.util.SecurityUtil;
import com.adventnet.sas.util.APIFactory;
import com.adventnet.sas.util.DBUtil;
import com.zoho.sas.util.WatchFile;
import com.zoho.sas.util.WatchFileListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class PropagationWatcherService implements WatchFileListener {
    private static final Logger LOGGER = Logger.getLogger(PropagationWatcherService.class.getName());

    private static final String SEPARATOR = "#";
    private static final Pattern DIGIT_PATTERN = Pattern.compile("\\d+");
    private static final String PROP_FILE = System.getProperty("user.home")+File.separator+"dad"+File.separator+"AdventNet"+File.separator+"Sas"+File.separator+"propagation.properties";
    /**
     * The first line of this file is the signature checked before each pass, and it is this file,
     * not the properties file, that the watcher watches.
     */
    private static final String LOCK_FILE = System.getProperty("user.home")+File.separator+"dad"+File.separator+"AdventNet"+File.separator+"Sas"+File.separator+"propagation.lock";

    private static final String  GET_GRIDCONFIG_PROPVAL_IN_RO = "com.zoho.cache.cg.RedisConnectionPoolHandler.GetGridConfDBPropValue";
    private static final String  GET_GRIDCONFIG_PROPVAL = "com.adventnet.sas.util.GridTakeOverUtil.GetGridConfDBPropValue";
    private static final String GRIDCONFIGDB = "gridconfigdb";
    
    /**
     * Null while no watcher runs; start sets it and stop clears it.
     */
    private static WatchFile watchFile = null;
    
    /**
     * Starts at construction time, and start makes a new instance each time, so after a restart
     * file lines stamped earlier than the restart are never invoked.
     */
    private long lastProcessedTime = System.currentTimeMillis();
    /**
     * Full text of the last line invoked; a line equal to it stops the backward read even when its
     * time still passes the check.
     */
    private String lastProcessedEntry = null;
    /**
     * Set only when a pass reaches its end without an exception, so a pass that failed while
     * reading can run again with the same signature.
     */
    private String lastProcessedSignature = null;
    
    public void onCreate() {
    	LOGGER.log(Level.INFO,"Propagation Watcher Service Started");

        try {
            String signature = getSignature();

            // A repeated or unverified signature skips the whole pass before the properties file
            // is opened.
            if (!verifySignature(signature)) {
                return;
            }

            File propFile = new File(PROP_FILE);
            if (!propFile.exists()) {
                LOGGER.log(Level.INFO,"The propagation.properties file is missing. Hence, the execution skipped.");

                return;
            }

            PropagationFileReader reader = null;

            // Lines arrive newest first and are pushed to the front, so popping from the front
            // later yields them oldest first.
            Deque<PropagationEntry> propagationEntries = new ArrayDeque<>();
            
            try {
                reader = new PropagationFileReader(propFile);

                String entry = null;

                while ((entry = reader.readLine()) != null) {
                    String[] entryArr = entry.split(SEPARATOR);

                    // A line needs time, type and values separated by #; fields after the third
                    // are ignored.
                    if (entryArr.length < 3) {
                        LOGGER.log(Level.SEVERE,"Invalid propagation entry skipped. {0}",new Object[] {entry});
                        
                        continue;
                    }
                    
                    // False means the line is older than lastProcessedTime or equals
                    // lastProcessedEntry; since reading runs backwards, every earlier line counts
                    // as handled and reading stops.
                    if (!addPropagationEntry(entry, entryArr, propagationEntries)) {
                        break;
                    }
                }
            } finally {
                // Reader stays null when the constructor throws, for example on a file deleted
                // after the exists check.
                if (Objects.nonNull(reader)) {
                    reader.close();
                }
            }

            while (!propagationEntries.isEmpty()) {
                PropagationEntry propagationEntry = propagationEntries.pop();

                Propagator.invokeTask(propagationEntry);

                // Advances after every entry because invokeTask logs task failures itself instead
                // of throwing, so a failed entry is not retried.
                lastProcessedTime = propagationEntry.getAddedTime();

                lastProcessedEntry = propagationEntry.getEntry();
            }

            lastProcessedSignature = signature;
        } catch (Exception e) {
            // If the failure happens while reading, nothing has been invoked yet and none of the
            // lastProcessed fields change.
            LOGGER.log(Level.SEVERE,"Error occured while processing the propagation entries. Ex : ",e);
            
            audit("Error occured while processing the propagation entries. Ex : " + e);
        }
        
        LOGGER.log(Level.INFO,"Propagation Watcher Service Completed");
    }

    private boolean verifySignature(String signature) {
        if (Objects.nonNull(lastProcessedSignature) && Objects.nonNull(signature)) {
            if (isLastProcessedSignature(signature)) {
                LOGGER.log(Level.INFO,"The signature was already used to process the progation entries. Hence, the execution skipped.");

                return false;
            }
        }

        try {
            SecurityUtil.verifySignature(signature);
        } catch (SecurityUtil.GridSecurityException e) {
            LOGGER.log(Level.SEVERE,"The signature verification is failed. Ex : ",e);

            return false;
        }

        return true;
    }

    /**
     * Matches when field 0 is equal and either of fields 2 and 3 of one equals either of fields 2
     * and 3 of the other. Example: previous a-b-c-d and current a-x-d-y match, because previous
     * field 3 and current field 2 are both d.
     */
    private boolean isLastProcessedSignature(String signature) {
        String[] previousSignatureParams = lastProcessedSignature.split("-");

        String[] currentSignatureParams = signature.split("-");

        // Field 1 and fields past 3 are never compared.
        for (int i = 2; i < previousSignatureParams.length && i < 4; i++) {
            for (int j = 2; j < currentSignatureParams.length && j < 4; j++) {
                if (previousSignatureParams[i].equals(currentSignatureParams[j])) {
                    if (previousSignatureParams[0].equals(currentSignatureParams[0])) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns null when the lock file is missing, unreadable or empty.
     */
    private String getSignature() {
        try (BufferedReader br = new BufferedReader(new FileReader(LOCK_FILE), 1024)) {
            return br.readLine();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Error occured while reading the signature. Ex : ",e);
        }

        return null;
    }

    private static void audit(String msg) {
        try {
            APIFactory.getAuditLocal().audit(msg);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Error occured while auditing propagation failure. Ex : ",e);
        }
    }

    /**
     * Parses time#TYPE#v1,v2,...; a value made only of digits goes to longWorks and any other to
     * stringWorks, and a list stays null when no value goes to it. Example: once past the time
     * check, 500#GRIDDETAILS_PROPAGATION#12,abc gives time 500, longWorks [12] and stringWorks
     * [abc].
     */
    private boolean addPropagationEntry(String entry, String[] entryArr, Deque<PropagationEntry> propagationEntries) {
        boolean added = false;

        // A non-numeric time makes parseLong throw, which ends the whole pass in onCreate's catch.
        long addedTime = Long.parseLong(entryArr[0]);

        if (addedTime >= lastProcessedTime && !entry.equals(lastProcessedEntry)) {
            PropagationEntry propagationEntry = new PropagationEntry();
            
            propagationEntry.setAddedTime(addedTime);

            try {
                propagationEntry.setPropagationType(Propagator.PropagationType.valueOf(entryArr[1]));
            } catch (IllegalArgumentException e) {
                LOGGER.log(Level.SEVERE,"Invalid enum type : "+entry+", so propagation skipped. Ex : ",e);
                
                // An unknown type skips only this line; returning true keeps older lines being
                // read.
                return true;
            }

            // Only the whole field is trimmed, so 12, 13 gives longWorks [12] and stringWorks [
            // 13] with its leading space.
            String[] values = entryArr[2].trim().split(",");

            for (String value : values) {
                if (DIGIT_PATTERN.matcher(value).matches()) {
                    List<Long> longWorks = propagationEntry.getLongWorks();
                    if (Objects.isNull(longWorks)) {
                        longWorks = new ArrayList<>();
                        
                        propagationEntry.setLongWorks(longWorks);
                    }
                    // A digit run too long for a long makes parseLong throw and ends the pass.
                    longWorks.add(Long.parseLong(value));
                } else {
                    List<String> stringWorks = propagationEntry.getStringWorks();
                    if (Objects.isNull(stringWorks)) {
                        stringWorks = new ArrayList<>();
                        
                        propagationEntry.setStringWorks(stringWorks);
                    }
                    stringWorks.add(value);
                }
            }
            
            propagationEntry.setEntry(entry);

            propagationEntries.push(propagationEntry);

            added = true;
        }

        return added;
    }
    
    public void onDelete() {
    }

    /**
     * Calling again while a watcher is set only logs, so the listener state of the running
     * instance is kept.
     */
    public static void start() {
        if (Objects.isNull(watchFile)) {
            try {
                watchFile = new WatchFile(new File(LOCK_FILE), new PropagationWatcherService());
                watchFile.setDaemon(true);
                watchFile.start();

                LOGGER.log(Level.INFO,"Watcher service for propagation.properties has been started.");
            } catch (Exception e) {
                // Cleared so a later start can try again.
                watchFile = null;
                
                LOGGER.log(Level.SEVERE,"Error occured while starting propagation.properties Watcher service. Ex : ",e);

                audit("Error occured while starting propagation.properties Watcher service. Ex : " + e);
            }
        } else {
        	LOGGER.log(Level.INFO,"Watcher service for propagation.properties is already running.");
        }
    }

    public static void stop() {
        if (Objects.nonNull(watchFile)) {
            try {
                watchFile.interrupt();
                
                LOGGER.log(Level.INFO,"Watcher service for propagation.properties has been stopped.");
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE,"Error occured while stopping propagation.properties Watcher service. Ex : ",e);
                
                audit("Error occured while stopping propagation.properties Watcher service. Ex : " + e);
            } finally {
                // Cleared even if interrupt throws, so the next start builds a new watcher and a
                // new listener instance.
                watchFile = null;
            }
        }
    }

    /**
     * A missing row, a null value, any text other than true (ignoring case), or any failure gives
     * false.
     */
    public static boolean status() {
        boolean watcherStatus = false;

        try {
            // Read-only app servers query over their dedicated connection and pass the config
            // database name; other servers go through DBUtil.
            if (Configuration.isAppReadOnly) {
                try (Statement statement = Cluster.getDedicatedConnectionForROAppServer().createStatement();
                		ResultSet resultSet = statement.executeQuery(QueryProvider.get(GET_GRIDCONFIG_PROPVAL_IN_RO,GRIDCONFIGDB,"properties-propagation-watcher-status"));) {
                	 if (resultSet.next()) {
                		 watcherStatus = Boolean.parseBoolean(resultSet.getString(1));
                	 }
                }
            } else {
            	watcherStatus = Boolean.parseBoolean(DBUtil.getResult(QueryProvider.get(GET_GRIDCONFIG_PROPVAL,"properties-propagation-watcher-status"),1));
            }
        } catch (Exception e) {
        	LOGGER.log(Level.SEVERE,"Unable to fetch the properties propagation watcher status. Ex : ",e);
        }

        return watcherStatus;
    }

    // Reads the file line by line, starting from its end.
    class PropagationFileReader {
        /**
         * Chunk size for each backward read; a line may span two chunks.
         */
        private static final int BUFFER_SIZE = 4096;

        /**
         * Offset of the first byte already loaded; it drops by up to BUFFER_SIZE per load, and 0
         * means the file start was reached.
         */
        private long filePos;

        private byte[] data = null;
        /**
         * Index of the next byte to scan, going down; below 0 means the current chunk is used up.
         */
        private int cursor = -1;

        /**
         * Keeps a partial line across chunk loads, built by inserting each byte at the front.
         */
        private StringBuilder sb = new StringBuilder();

        private RandomAccessFile raf;

        public PropagationFileReader(File file) throws Exception {
            raf = new RandomAccessFile(file, "r");

            // Starting at the length makes the first load take the last bytes of the file.
            filePos = raf.length();
        }

        public void close() {
            try {
                raf.close();
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE,"Unable to close the random access file. Ex : ",e);
            }
        }

        public String readLine() throws Exception {
            while (true) {
                if (cursor < 0) {
                    if (filePos == 0l) {
                        // At the file start the remaining text is the first line, and null tells
                        // the caller that every line was returned.
                        return sb.length() == 0 ? null : sbToString();
                    }

                    // Example: a 5000-byte file loads bytes 904 to 4999 first, then 0 to 903.
                    long start = Math.max(filePos - BUFFER_SIZE, 0l);

                    long end = filePos;

                    int len = (int) (end - start);

                    data = new byte[len];

                    raf.seek(start);

                    int countRead = raf.read(data, 0, len);

                    // RandomAccessFile.read may return fewer bytes than asked; this reader treats
                    // that as an error instead of reading again.
                    if (countRead != len) {
                        throw new Exception("Count of requested bytes and actually read bytes don't match");
                    }

                    cursor = len - 1;

                    filePos = start;
                }

                while (cursor >= 0) {
                    // Each byte becomes one char, so only single-byte text comes through as
                    // written.
                    char c = (char) data[cursor];

                    int newLineMatchByteCount;

                    if ((newLineMatchByteCount = getNewLineMatchByteCount(data, cursor, c)) > 0) {
                        cursor -= newLineMatchByteCount;

                        // An empty builder means a blank line, a trailing line break, or the rest
                        // of a break run cut by a chunk boundary, so the next line is read instead
                        // of returning an empty string.
                        return sb.length() == 0 ? readLine() : sbToString();
                    }

                    sb.insert(0, c);

                    cursor--;
                }
            }
        }
 
        /**
         * Counts the run of \r and \n bytes ending at index, going backwards and stopping at the
         * chunk's first byte; zero means c is not a line break. Example: for a\r\nb, scanning at
         * \n counts \n and \r, stops at a and returns 2.
         */
        private int getNewLineMatchByteCount(byte[] data, int index, char c) {
            int i = 0;

            while (c == '\r' || c == '\n') {
                i++;

                if (index <= 0) {
                    break;
                }

                index--;

                c = (char) data[index];
            }

            return i;
        }

        /**
         * Clears the builder so the next line starts empty.
         */
        private String sbToString() {
            String line = sb.toString();

            sb.setLength(0);

            return line;
        }
    }

    public static class PropagationWatcherTask implements Propagator.Task{

        @Override
        public void executeTask(List<Long> longWorks, List<String> stringWorks) throws Exception {
                // The work lists are ignored; the watcher runs only on a production configuration
                // whose stored status is true, and every other outcome, a failed status read
                // included, stops it.
                if(com.zoho.conf.Configuration.getBoolean("production") && status()) {
                start();
            } else {
                stop();
            }
        }
    }
}
