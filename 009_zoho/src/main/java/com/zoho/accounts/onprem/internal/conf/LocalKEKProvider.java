/*
 * Provides the master key and IV by reading two local files, and can create those files with
 * random AES material. Each path comes from configuration and defaults to files named MasterKey
 * and MasterIv in a KMS folder under the app configuration directory. The getters read the files
 * on every call; the parent caches the agent built from them.
 */
package com.zoho.accounts.onprem.internal.conf;

import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.onprem.internal.AccountsService;
import com.zoho.ear.common.util.RandomGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

public class LocalKEKProvider extends IAMKEKProvider {

    private static final Logger LOGGER = Logger
            .getLogger(LocalKEKProvider.class.getName());

    private static final String ENCRYPTION_KEY_PATH = AccountsService.iamOP_APPCONF_DIR
            + "KMS" + File.separator;

    private static final String MASTER_KEY_FILE = ENCRYPTION_KEY_PATH
            + "MasterKey";
    
    private static final String MASTER_KEY_IV_FILE = ENCRYPTION_KEY_PATH
            + "MasterIv";

    @Override
    public byte[] getKEKMasterKey() {
        byte[] masterKey = null;
        // Reads the whole file as the key. Any IOException, including a missing file, is logged
        // and yields null, which makes getMasterKey return null.
        try (FileInputStream masterKeyInputStream = new FileInputStream(
                getKEKMasterKeyPath())) {
            masterKey = IOUtils.toByteArray(masterKeyInputStream);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE,
                    "Exception while fetching master keys from primary location {0}",
                    e.getLocalizedMessage());
        }
        return masterKey;
    }

    @Override
    public byte[] getKEKMasterKeyIV() {
        byte[] masterIv = null;
        // Works like the key read, but for the IV file; a null here alone is enough to stop the
        // agent from being built.
        try (FileInputStream masterIvInputStream = new FileInputStream(
                getKEKMasterKeyIvPath())) {
            masterIv = IOUtils.toByteArray(masterIvInputStream);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE,
                    "Exception while fetching master keys from primary location {0}",
                    e.getLocalizedMessage());
        }
        return masterIv;
    }
    
    private String getKEKMasterKeyPath() {
        // A configured path takes precedence over the default under the app configuration
        // directory.
        return AccountsConfiguration.getConfiguration(
                "accounts.kek.masterkey.path", MASTER_KEY_FILE);
    }
    
    private String getKEKMasterKeyIvPath() {
        return AccountsConfiguration.getConfiguration(
                "accounts.kek.masterkeyiv.path", MASTER_KEY_IV_FILE);
    }

    @Override
    public void generateEARMasterKey() {
        // Generation runs unless the setting is turned off, and the default is on. A non-Boolean
        // value fails the cast and is logged by the outer catch.
        if ((Boolean) AccountsConfiguration.getConfigurationTyped("enable.ear.kek.generation", true)) {
            try {
                LOGGER.log(Level.INFO, "Going to create EAR master key/key IV");
                File masterKeyFile = new File(getKEKMasterKeyPath());
                File masterKeyIvFile = new File(getKEKMasterKeyIvPath());
                // New files are written only when neither exists. If just one of the two is
                // present, nothing is written and that file is left as it is.
                if (!masterKeyFile.isFile() && !masterKeyIvFile.isFile()) {
                    LOGGER.log(Level.INFO, "Master key/Master key IV not found, creating new keys");
                    // Both streams are opened before either write, and FileOutputStream needs the
                    // parent directory to exist. Any IOException is logged and the method returns
                    // without throwing.
                    try (FileOutputStream masterKeyStream = new FileOutputStream(getKEKMasterKeyPath());
                            FileOutputStream masterKeyIvStream = new FileOutputStream(getKEKMasterKeyIvPath())) {
                        masterKeyStream.write(RandomGenerator.getAESKey());
                        masterKeyIvStream.write(RandomGenerator.getAESIV());
                    } catch (IOException ioe) {
                        LOGGER.log(Level.WARNING, "Exception while writing EAR key pair file", ioe);
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while generating EAR key pair", e);
            }
        }
    }
}
