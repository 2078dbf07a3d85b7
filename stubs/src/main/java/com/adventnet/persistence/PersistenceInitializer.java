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

    /**
     * The modules whose tables are defined (see MetaDataUtil.addTableDefinition); a list that the
     * caller may change.
     */
    public static java.util.List<String> getModuleNames() {
        return new java.util.ArrayList<String>(com.adventnet.db.persistence.metadata.util.MetaDataUtil.getAllModuleNames());
    }

    public static String getConfigurationValue(String name) {
        return System.getProperty(name);
    }

    private static Boolean coldStart;

    /** The tables that the stand-ins themselves make (Counter's, the sequences', the task engine's). */
    private static final java.util.List<String> OWN_TABLES = java.util.Arrays.asList("SASCOUNTER", "SEQGENSTATE", "SCHEDULE", "PERIODIC", //No I18N
            "TASKENGINE_TASK", "SCHEDULED_TASK", "SCHEDULEDTASK_RETRY", "TASK_INPUT"); //No I18N

    /**
     * Whether this is the first start on the database: when first asked, it held none of the
     * program's tables. A database that can't be read throws IllegalStateException.
     */
    public static synchronized boolean isColdStart() {
        if (coldStart == null) {
            try (java.sql.Connection con = com.adventnet.db.api.RelationalAPI.newConnection();
                    java.sql.ResultSet rs = con.getMetaData().getTables(null, con.getSchema(), null, new String[] {"TABLE"})) { //No I18N
                coldStart = true;
                while (rs.next()) {
                    coldStart &= OWN_TABLES.contains(rs.getString("TABLE_NAME").toUpperCase()); //No I18N
                }
            } catch (java.sql.SQLException e) {
                coldStart = null;
                throw new IllegalStateException(e);
            }
        }
        return coldStart;
    }
}
