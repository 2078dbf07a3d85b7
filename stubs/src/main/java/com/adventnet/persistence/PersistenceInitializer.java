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

    /** The server home whose modules' data dictionaries have been read. */
    private static volatile String modulesHome;

    /**
     * Reads the data dictionary of each module, conf/<module>/data-dictionary.xml under server.home
     * (each <table name="..."> with its <column name="..."> elements, their <data-type>,
     * <max-size> and <nullable>, and its <primary-key-column> elements), once for each server.home:
     * the cold start is told first, then each table that the database lacks is made
     * (DataAccess.createTable) and each definition is added to MetaDataUtil under the module's name.
     */
    static void readDataDictionaries() {
        String home = System.getProperty("server.home"); //No I18N
        if (home == null || home.equals(modulesHome)) {
            return;
        }
        synchronized (PersistenceInitializer.class) {
            if (home.equals(modulesHome)) {
                return;
            }
            isColdStart();
            java.io.File[] modules = new java.io.File(home, "conf").listFiles(); //No I18N
            for (java.io.File module : modules == null ? new java.io.File[0] : modules) {
                java.io.File file = new java.io.File(module, "data-dictionary.xml"); //No I18N
                try {
                    if (file.isFile()) {
                        readDataDictionary(module.getName(), file);
                    }
                } catch (Exception e) {
                    throw new IllegalStateException("Cannot read " + file, e); //No I18N
                }
            }
            modulesHome = home;
        }
    }

    private static void readDataDictionary(String moduleName, java.io.File file) throws Exception {
        javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //No I18N
        org.w3c.dom.NodeList tables = factory.newDocumentBuilder().parse(file).getElementsByTagName("table"); //No I18N
        for (int i = 0; i < tables.getLength(); i++) {
            org.w3c.dom.Element table = (org.w3c.dom.Element) tables.item(i);
            com.adventnet.db.persistence.metadata.TableDefinition td = new com.adventnet.db.persistence.metadata.TableDefinition(table.getAttribute("name")); //No I18N
            org.w3c.dom.NodeList columns = table.getElementsByTagName("column"); //No I18N
            for (int j = 0; j < columns.getLength(); j++) {
                org.w3c.dom.Element column = (org.w3c.dom.Element) columns.item(j);
                com.adventnet.db.persistence.metadata.ColumnDefinition cd = new com.adventnet.db.persistence.metadata.ColumnDefinition();
                cd.setTableName(td.getTableName());
                cd.setColumnName(column.getAttribute("name")); //No I18N
                cd.setDataType(text(column, "data-type", null)); //No I18N
                cd.setMaxLength(Integer.parseInt(text(column, "max-size", "0"))); //No I18N
                cd.setNullable(Boolean.parseBoolean(text(column, "nullable", "true"))); //No I18N
                td.addColumnDefinition(cd);
            }
            org.w3c.dom.NodeList keyColumns = table.getElementsByTagName("primary-key-column"); //No I18N
            if (keyColumns.getLength() > 0) {
                com.adventnet.db.persistence.metadata.PrimaryKeyDefinition pk = new com.adventnet.db.persistence.metadata.PrimaryKeyDefinition();
                pk.setTableName(td.getTableName());
                for (int j = 0; j < keyColumns.getLength(); j++) {
                    pk.addColumnName(keyColumns.item(j).getTextContent().trim());
                }
                td.setPrimaryKey(pk);
            }
            if (com.adventnet.db.persistence.metadata.util.MetaDataUtil.getTableDefinitionByName(td.getTableName()) == null) {
                DataAccess.createTable(moduleName, td);
            } else {
                com.adventnet.db.persistence.metadata.util.MetaDataUtil.addTableDefinition(moduleName, td);
            }
        }
    }

    private static String text(org.w3c.dom.Element element, String tag, String otherwise) {
        org.w3c.dom.NodeList nodes = element.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? otherwise : nodes.item(0).getTextContent().trim();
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
