/*
 * Stand-in for the persistence framework's PersistenceInitializer, which no registry serves. Its
 * configuration values (such as TransactionTimeOut) are read from the system properties.
 */
package com.adventnet.persistence;

public class PersistenceInitializer {

    /**
     * Adds the settings of conf/persistence-configurations.properties under the working directory
     * (such as DBName) to the system properties; a setting already there stays.
     */
    public static void loadPersistenceConfigurations() throws java.io.IOException {
        java.io.File file = new java.io.File(System.getProperty("user.dir"), "conf/persistence-configurations.properties"); //No I18N
        if (file.isFile()) {
            java.util.Properties props = new java.util.Properties();
            try (java.io.InputStream in = new java.io.FileInputStream(file)) {
                props.load(in);
            }
            for (String key : props.stringPropertyNames()) {
                if (System.getProperty(key) == null) {
                    System.setProperty(key, props.getProperty(key));
                }
            }
        }
    }

    public static String getConfigurationValue(String name) {
        return System.getProperty(name);
    }
}
