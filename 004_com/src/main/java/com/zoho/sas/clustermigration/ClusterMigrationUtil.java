package com.zoho.sas.clustermigration;

import com.adventnet.sas.ds.QueryProvider;
import com.adventnet.sas.provisioning.Configuration;
import com.adventnet.sas.provisioning.cluster.ClusterDetail;
import com.adventnet.sas.provisioning.cluster.Deployer;
import com.adventnet.sas.provisioning.cluster.DeployerInterface;
import com.adventnet.sas.provisioning.cluster.FailureDetail;
import com.adventnet.sas.signup.SASUtil;
import com.adventnet.sas.util.DBUtil;
import com.adventnet.sas.util.SiteReplicationUtil;
import com.zoho.sas.ssh.SASSshUtil;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ClusterMigrationUtil {

    private static final Logger LOGGER = Logger.getLogger(ClusterMigrationUtil.class.getName());

    /**
     * Get Shell command to fetch the installed DB Version.
     *
     * @param dbtype - cluster type.
     * @return shell command to fetch the installed DB Version.
     * @throws Exception
     */
    public static String getVersionCmd(String dbtype) throws Exception {
        validateDBType(dbtype);
        String cmd = "(~/mysql/bin/mysql --version |grep -q GPL && (~/mysql/bin/mysql --version | tr -s ' '|cut -f3 -d' '))|| ~/mysql/bin/mysql --version | cut -f6 -d' ' |tr -d ','"; //NO I18N
        if ("POSTGRES".equals(dbtype)) {
            cmd = "$HOME/postgres/bin/pg_config |grep '^VERSION'| cut -f4 -d' '"; //NO I18N
        }
        return cmd;
    }

    static class ReplicationConf {

        /**
         * Insert a value into ReplicationConf table.
         *
         * @param st.
         * @param propname - PROPNAME
         * @param propval - PROPVAL
         * @throws Exception
         */
        static void insert(Statement st, String propname, String propval) throws Exception {
            st.execute(QueryProvider.get("com.zoho.sas.clustermigration.table.insert.ReplicationConf", propname, propval));
        }

        /**
         * get PROPVAL for a given PROPNAME.
         *
         * @param st.
         * @param propname - PROPNAME
         * @return PROPVAL
         * @throws Exception
         */
        static String getValue(Statement st, String propname) throws Exception {
            try ( ResultSet rs = st.executeQuery(QueryProvider.get("com.zoho.sas.clustermigration.table.select.ReplicationConf.PROPVAL", propname))) {
                rs.next();
                return rs.getString(1);
            }
        }

        /**
         * checks for PROPVAL matching for a PROPNAME.
         *
         * @param st.
         * @param propname
         * @param propval
         * @return true if Matching PROPVAL is found else false
         * @throws Exception
         */
        static boolean hasMatchingValue(Statement st, String propname, String propval) throws Exception {
            try ( ResultSet rs = st.executeQuery(QueryProvider.get("com.zoho.sas.clustermigration.table.select.ReplicationConf.PROPVAL", propname))) {
                return rs.next() && propval.equals(rs.getString(1));
            }
        }

        /**
         * Delete the PROPNAME,PROPVAL Values.
         *
         * @param st.
         * @param propname - PROPNAME
         * @throws Exception
         */
        static int delete(Statement st, String propname) throws Exception {
            return st.executeUpdate(QueryProvider.get("com.zoho.sas.clustermigration.table.delete.ReplicationConf", propname));
        }

        /**
         * Delete all the data in the table.
         *
         * @param st.
         * @throws Exception
         */
        static void truncate(Statement st) throws Exception {
            st.execute("delete from dbsasdb.ReplicationConf");
        }
    }

    /**
     * Validate the DB Type.
     *
     * @param type - DB Type
     * @throws Exception when DBType is invalid.
     */
    public static void validateDBType(String type) throws Exception {
        if (!"POSTGRES".equals(type) && !"MYSQL".equals(type)) {
            throw new Exception("Invalid DBType");
        }
    }

    /**
     * Find DB version of cluster provided.
     *
     * @param clusterIP - IP of any DC/DR node of any Cluster.
     * @return DB Version installed in the cluster.
     * @throws Exception
     */
    public static String findDBVersion(String clusterIP) throws Exception {
        String dbversion = "";
        String type = SASUtil.getClusterType(clusterIP);
        dbversion = SASSshUtil.execute(clusterIP, getVersionCmd(type));
        return dbversion;
    }

    /**
     * Get the list of Nodes which are free and OFFLINE.
     *
     * @return List of Free and OFFLINE nodes
     * @throws Exception
     */
    public static List getFreeOffLineNodes() throws Exception {
        return DBUtil.getResultsAsLong(QueryProvider.get("com.zoho.sas.clustermigration.getFreeOffLineNodes"), 1);  //NO I18N
    }

    /**
     * It is Install Slave wrapper is used to handle the Cluster replication installation for Postgres/Mysql.
     *
     * @param peerIP - DR IP in case of Postgres ; Master IP for Mysql
     * @param nodeIP - Input IP hosted the Replication installation.
     * @param dbtype
     * @param publicIP
     * @throws Exception
     */
    protected static void installSlave(String peerIP, String nodeIP, String dbtype, String publicIP) throws Exception {
        if ("MYSQL".equals(dbtype) || SiteReplicationUtil.isSlaveGrid()) {
            installReplica(peerIP, nodeIP, dbtype, publicIP);
        } else {
            if (!isReplicaAlreadyInstalled(dbtype, peerIP, nodeIP)) {
                installReplicaPreCheck(peerIP, nodeIP, dbtype);
                @SuppressWarnings("unchecked") List<String> type = new ArrayList(); //NO I18N
                type.add(dbtype);
                DeployerInterface deployer = Deployer.getProxy(type);
                ClusterDetail detail = new ClusterDetail(type);
                detail.publicIP = publicIP;
                detail.masterIP = peerIP;
                detail.slaveIP = nodeIP;
                deployer.installSlave(detail);
            }
        }
    }

    /**
     * Checks given process is running in given IP.
     *
     * @param ip
     * @param pName
     * @return true if running else false
     * @throws Exception
     */
    protected static boolean isProcessRunning(String ip, String pName) throws Exception {
        String result = "";
        result = SASSshUtil.execute(ip, "ps auxwwww| grep -w '" + pName + "' | grep -qv grep; echo $?");  //NO I18N
        return result.trim().equals("0");  //NO I18N
    }

    /**
     * Checks the DB setup faced failure at any stage and resume/Fixes the error.
     *
     * @param type - DB Type
     * @param masterIP
     * @param nodeIP
     * @return true if the Replica setup Completed else false
     * @throws Exception
     */
    protected static boolean isReplicaAlreadyInstalled(String type, String masterIP, String nodeIP) throws Exception {
        String installCmd = "startMysql"; //NO I18N
        String process = "mysqld"; //NO I18N
        if ("POSTGRES".equals(type)) { //NO I18N
            installCmd = "startPostgres"; //NO I18N
            process = "/home/sas/postgres/bin/postgres -D /home/sas/postgres/data"; //NO I18N
        }
        try {
            if (isProcessRunning(nodeIP, installCmd)) {
                throw new MigrationJob.NonFatalException(type + " installation in Progress at : " + nodeIP); //NO I18N
            } else if (isProcessRunning(nodeIP, process)) {
                if ("MYSQL".equals(type)) { //NO I18N
                    Map<String, String> slaveStatus = getSlaveStatus(nodeIP);
                    String master = slaveStatus.get("Master_Host"); //NO I18N
                    if (masterIP.equals(master)) {
                        if ("Yes".equals(slaveStatus.get("Slave_IO_Running")) && "Yes".equals(slaveStatus.get("Slave_SQL_Running"))) { //NO I18N
                            return true; //Already Installed
                        } else {
                            throw new MigrationJob.NonFatalException("Install replica " + masterIP + " -> " + nodeIP + " precheck failed ; " +  //NO I18N
                                " Master Host : " + masterIP + " - IO | SQL thread not running in " + nodeIP); //NO I18N
                        }
                    }
                    SASSshUtil.execute(nodeIP, Configuration.get("clean-node-cmd")); //NO I18N
                    Thread.sleep(5000);//wait for process shutdown.
                } else {
                    String actual_masterIP = SASSshUtil.execute(nodeIP, "test -f postgres/data/recovery.conf && (cat postgres/" //NO I18N
                        + "data/recovery.conf |grep '^primary_conninfo'  |grep primary_conninfo |tr -d \"'\" | tr  ' ' '\n" //NO I18N
                        + "' |grep host  |cut -f2 -d '=' ) ||  echo 'none'"); //NO I18N
                    if (!masterIP.equals(actual_masterIP)) {
                        SASSshUtil.execute(nodeIP, Configuration.get("clean-node-cmd")); //NO I18N
                        Thread.sleep(5000);//wait for process shutdown.
                        return false;
                    }
                    if (!isReplicating(actual_masterIP, nodeIP, type)) {
                        throw new MigrationJob.NonFatalException("Install replica master " + masterIP + " -> " + nodeIP + " precheck failed ; " +  //NO I18N
                            "wal receiver not running"); //NO I18N
                    }
                    return true;
                }
            }
        } catch (MigrationJob.NonFatalException ex1) {
            throw ex1;
        } catch (Exception ex) {
            throw ex;
        }
        return false;
    }

    /**
     * Acquires dataspace cleanup lock.
     *
     * @throws Exception
     */
    protected static void takeCleanupLock() throws Exception {
        String inProgressOpr = Configuration.get("AccountCreation-Status"); //NO I18N
        if ("".equals(inProgressOpr)) { //NO I18N
            try {
                Configuration.set("AccountCreation-Status", "DataspaceCleanup", ""); //NO I18N
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "DataCleanup Lock acquire failed reason", ex); //NO I18N
                inProgressOpr = Configuration.get("AccountCreation-Status");
                if (!"DataspaceCleanup".equals(inProgressOpr)) {
                    throw ex;
                }
            }
        } else if (!"DataspaceCleanup".equals(inProgressOpr)) { //NO I18N
            throw new MigrationJob.NonFatalException(inProgressOpr + " in progress. Waiting for it completion");
        }
    }

    /**
     * Releases dataspace cleanup lock.
     *
     * @param ex
     */
    protected static void releaseCleanupLock(Exception ex) {
        if (ex != null && ex instanceof MigrationJob.SafeIgnoreException) {
            return;
        }
        try {
            String inProgressOpr = Configuration.get("AccountCreation-Status");
            if ("DataspaceCleanup".equals(inProgressOpr)) { //NO I18N
                Configuration.set("AccountCreation-Status", "", "DataspaceCleanup"); //NO I18N
            }
        } catch (Exception ex1) {
            LOGGER.log(Level.SEVERE, "DataCleanup Lock release failed reason", ex1); //NO I18N
        }
    }

    /**
     * Before Replica installation, Check whether there is enough Space to install and no backup is running on peer.
     *
     * @param peerIP - DR IP in case of Postgres ; Master IP for Mysql
     * @param nodeIP - Input IP hosted the Replication installation.
     * @param dbtype
     * @throws Exception
     */
    protected static void installReplicaPreCheck(String peerIP, String nodeIP, String dbtype) throws Exception {
        String data_dir = "/home/sas/" + dbtype.toLowerCase() + "/data"; //NO I18N
        Long dataSizeInKb = Long.parseLong(SASSshUtil.execute(peerIP, "du -sk " + data_dir + " | cut -f1"));  //NO I18N
        Long spaceAvailableInKb = Long.parseLong(SASSshUtil.execute(nodeIP, "df -k .  |grep -v File | tr -d " + "'\n'" + " | tr -s " + "' '" + " | " + "cut -f4 -d ' '"));  //NO I18N
        if (spaceAvailableInKb < dataSizeInKb) {
            throw new MigrationJob.NonFatalException("Insufficient space to prov. replica in IP: " + nodeIP + "."); //NO I18N
        }
        String result = SASSshUtil.execute(peerIP, "ps auxwwww| grep backup_remote_zac | grep -qv grep; echo $?");  //NO I18N
        if (result.trim().equals("0")) {  //NO I18N
            throw new MigrationJob.NonFatalException("Backup process running @" + peerIP + "; waiting for its completion.");
        }
    }

    /**
     * install secondary Replica in the node
     *
     * @param peerIP - DR IP in case of Postgres ; Master IP for Mysql
     * @param nodeIP - Input IP hosted the Replication installation.
     * @param dbtype
     * @param publicIP
     * @throws Exception
     */
    protected static void installReplica(String peerIP, String nodeIP, String dbtype, String publicIP) throws Exception {
        @SuppressWarnings("unchecked") List<String> type = new ArrayList(); //NO I18N
        type.add(dbtype);
        DeployerInterface deployer = Deployer.getProxy(type);
        FailureDetail detail = new FailureDetail(-1L, "", type); //NO I18N
        detail.publicIP = publicIP;
        detail.secondarySlaves = new ArrayList<>();
        if (!isReplicaAlreadyInstalled(dbtype, peerIP, nodeIP)) {
            installReplicaPreCheck(peerIP, nodeIP, dbtype);
            detail.peerIP = peerIP;
            detail.secondarySlaves.add(nodeIP);
            try {
                deployer.installSecondarySlave(detail);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Install replica failed", ex);
                try {
                    if (isReplicaAlreadyInstalled(dbtype, peerIP, nodeIP)) {
                        LOGGER.info("Replica installation success"); //NO I18N
                        return;
                    }
                } catch (Exception ex1) {
                    //ignore this and throw original exception
                    throw ex;
                }
                throw ex;
            }
        }
    }

    static String[] getDriverInfo(String type, String host) {
        String[] driverInfo = {"org.gjt.mm.mysql.Driver", "jdbc:mysql://address=(protocol=tcp)(host=" + host + ")(port=3306)" +
        "/mysql?useUnicode=true&tcpKeepAlive=true&zeroDateTimeBehavior=convertToNull&useOldAliasMetadataBehavior=true"};
        //NO I18N
        if ("POSTGRES".equals(type)) {
            driverInfo = new String[]{"org.postgresql.Driver", "jdbc:postgresql://" + host + ":5432/sasdb?charSet=UNICODE"};
        } else if ("PROXYSQL".equals(type)) { //NO I18N
            driverInfo = new String[]{"org.gjt.mm.mysql.Driver", "jdbc:mysql://address=(protocol=tcp)(host=" + host + ")(port=6033)" +
            "/mysql?useUnicode=true&tcpKeepAlive=true&zeroDateTimeBehavior=convertToNull&useOldAliasMetadataBehavior=true"}; //NO I18N
        }
        if (!"".equals(com.zoho.conf.Configuration.getString("db.additional.properties", ""))) {
            driverInfo[1] += "&" + com.zoho.conf.Configuration.getString("db.additional.properties");
        }
        return driverInfo;
    }

    /**
     * Create a Connection.
     *
     * @param type - DB Type
     * @param offlineNodeIP - Input IP
     * @return -Connection con
     * @throws Exception
     */
    protected static Connection getConnection(String type, String offlineNodeIP) throws Exception {
        return getConnection(type, offlineNodeIP, Configuration.decryptAndGet("mysql-root-password"));
    }

    /**
     * Create a Connection as root with the given password.
     */
    public static Connection getConnection(String type, String offlineNodeIP, String password) throws Exception {
        Connection con = null;
        try {
            String[] driverInfo = ClusterMigrationUtil.getDriverInfo(type, offlineNodeIP);
            Driver driver = (Driver) Class.forName(driverInfo[0]).newInstance();
            DriverManager.registerDriver(driver);
            LOGGER.log(Level.FINE, "DBNAMES URL" + driverInfo[1]); //NO I18N
            con = DriverManager.getConnection(driverInfo[1], "root", password);
            LOGGER.log(Level.FINE, "Connection here " + con); //NO I18N
            return con;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred getting DBConnection.", e); //NO I18N
        }
        return null;
    }

    /**
     * Installs the DB Master in the given node.
     *
     * @param nodeIP - Input IP hosted the Master installation.
     * @param dbtype
     * @param version - Version of the Master to be Install
     * @param publicIP
     * @throws Exception
     */
    protected static void installMaster(String nodeIP, String dbtype, String version, String publicIP) throws Exception {
        @SuppressWarnings("unchecked") List<String> type = new ArrayList(); //NO I18N
        type.add(dbtype);
        DeployerInterface deployer = Deployer.getProxy(type);
        ClusterDetail detail = new ClusterDetail();
        detail.masterIP = nodeIP;
        detail.publicIP = publicIP;
        if (version != null && !"".equals(version) && !"5.5.21".equals(version) && !"null".equals(version)) {
            LOGGER.info("DB version : " + version);
            Properties dbversion = new Properties();
            dbversion.put("dbversion_to_install", version);
            detail.setMiscDetails(dbversion);
        }
        LOGGER.info("Install Master : [" + dbtype + " ," + version + " ," + nodeIP + " ]");
        deployer.installMaster(detail);
    }

    /**
     * Stops replication in the Mysql node, or creates Postgres logical slot in master.
     *
     * @param nodeIP - Input IP hosted the Replication installation.
     * @param cd - Cluster Provisioning Detail
     * @throws Exception
     */
    protected static void stopReplicationAndCreateSlotInMaster(String nodeIP, ClusterDetail cd) throws Exception {
        Connection con = null;
        Statement st = null;
        ResultSet rs = null;
        String dbtype = cd.getType().contains("MYSQL") ? "MYSQL" : "POSTGRES"; //NO I18N
        try {
            if ("MYSQL".equals(dbtype)) {
                con = getConnection("MYSQL", nodeIP);
                String cmd = "STOP SLAVE"; //NO I18N
                st = con.createStatement();
                st.execute(cmd);
            } else {
                con = getConnection("POSTGRES", cd.masterIP);
                st = con.createStatement();
                rs = st.executeQuery("select slot_name from pg_replication_slots where slot_name='pgupgrade'");  //NO I18N
                if (!rs.next()) {
                    st.execute("select pg_create_logical_replication_slot('pgupgrade','decoder_raw')"); //NO I18N
                    String switch_wal = "select pg_switch_wal()"; //NO I18N
                    if ("9".equals("" + con.getMetaData().getDatabaseMajorVersion())) {
                        switch_wal = switch_wal.replaceAll("_wal", "_xlog"); //NO I18N
                    }
                    st.execute(switch_wal);
                }
                rs.close();
                st.close();
                con.setAutoCommit(false);
                st = con.createStatement();
                rs = st.executeQuery("select PROPVAL from dbsasdb.ReplicationConf where PROPVAL='slotname'");  //NO I18N
                if (!rs.next()) {
                    st.execute("insert into dbsasdb.ReplicationConf(PROPNAME,PROPVAL) values ('slotname','pgupgrade')"); //NO I18N
                    st.execute("insert into dbsasdb.ReplicationConf(PROPNAME,PROPVAL) values ('masterIp','"+cd.masterIP+"')"); //NO I18N
                }
                con.commit();
            }
        } finally {
            DBUtil.safeClose(rs, st, con);
        }
    }

    /**
     * Confirm whether a string has reached all the listed nodes in same cluster
     *
     * @param nodeIP - All nodes of the Cluster
     * @param type - Type of the Cluster
     * @param retry - Number of checks, one second apart.
     * @param markerName
     * @return 0 if the marker reached all nodes, -1 if the input is not checkable
     * @throws MigrationJob.NonFatalException when the check fails or the marker does not reach all nodes
     */
    protected static int markerReached(String[] nodeIP, String type, Long retry, String markerName) throws MigrationJob.NonFatalException {
        if (nodeIP.length >= 2 && retry >= 0) {
            Connection conn = null;
            Statement st = null;
            ResultSet rs = null;
            int reachCount = 1;
            try {
                String key = (markerName + "_" + System.currentTimeMillis());
                conn = getConnection(type, nodeIP[0]);
                st = conn.createStatement();
                st.execute("insert into dbsasdb.Marker(mkey) values ('" + key + "')");  //NO I18N
                LOGGER.info("Marker : " + key + " - inserted in " + nodeIP[0]); //NO I18N
                String checkQuery = "select mkey from dbsasdb.Marker where mkey='" + key + "'"; //NO I18N
                DBUtil.safeClose(null, st, conn);
                conn = getConnection(type, nodeIP[reachCount]);
                st = conn.createStatement();
                for (int i = 0; i < retry; i++) {
                    rs = st.executeQuery(checkQuery);
                    if (rs.next()) {
                        DBUtil.safeClose(rs, st, conn);
                        LOGGER.fine("Maker: " + key + " - reached " + nodeIP[reachCount] + " in retry : " + i); //NO I18N
                        reachCount++;
                        if (reachCount >= nodeIP.length) {
                            return 0;
                        }
                        conn = getConnection(type, nodeIP[reachCount]);  //NO I18N
                        st = conn.createStatement();
                    } else {
                        LOGGER.fine("Maker: " + key + " - waiting in " + nodeIP[reachCount] + " retry : " + i); //NO I18N
                    }
                    try {
                        Thread.sleep(1000); //wait 1 sec before retry
                    } catch (Exception e) {

                    }
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception while checking exception : ", ex); //NO I18N
                throw new MigrationJob.NonFatalException(markerName + " - faild : " + ex); //NO I18N
            } finally {
                DBUtil.safeClose(rs, st, conn);
            }
            throw new MigrationJob.NonFatalException(markerName + " only reach:" + reachCount + "/" + nodeIP.length + " in " + retry + "s"); //NO I18N
        }
        return -1;
    }

    /**
     * Gets the mysql slave status
     *
     * @param ip - Input mysql IP
     * @return the key value pair as Map of all the slave status
     * @throws Exception
     */
    public static Map<String, String> getSlaveStatus(String ip) throws Exception {
        Map<String, String> map = new HashMap();
        Connection con = null;
        Statement st = null;
        String master = "";
        ResultSet rs = null;
        try {
            con = ClusterMigrationUtil.getConnection("MYSQL", ip); //NO I18N
            st = con.createStatement();
            rs = st.executeQuery("show slave status");  //NO I18N
            if (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    map.put(rs.getMetaData().getColumnLabel(i), rs.getString(i));
                }
            }
        } finally {
            DBUtil.safeClose(rs, st, con);
        }
        return map;
    }

    /**
     * Checks a IP replication with a host.
     *
     * @param masterIP - Input Master IP
     * @param slaveIP - Input Slave IP
     * @param clusterDBType
     * @return true if it is replicating
     * @throws Exception if it is not replicating
     */
    public static boolean isReplicating(String masterIP, String slaveIP, String clusterDBType) throws Exception {
        boolean repl = true;
        if ("MYSQL".equals(clusterDBType)) {
            String actualMaster = ClusterMigrationUtil.getReplicatingHost(slaveIP, "MYSQL");
            if (!masterIP.equals(actualMaster)) {
                throw new Exception("Repl :" + masterIP + " --> " + slaveIP + "  failed");
            }
        } else {
            Connection con = null;
            Statement st = null;
            ResultSet rs = null;
            try {
                con = getConnection(clusterDBType, masterIP);
                String query = "select client_addr from pg_stat_replication  where client_addr ='" + slaveIP + "' and" +  //NO I18N
                " application_name='walreceiver'"; //NO I18N
                st = con.createStatement();
                rs = st.executeQuery(query);
                if (!rs.next()) {
                    throw new Exception("Repl :" + masterIP + " --> " + slaveIP + "  failed");
                }
            } finally {
                DBUtil.safeClose(rs, st, con);
            }
        }
        return repl;
    }

    /**
     * Returns a Replicating host for the IP provided.
     *
     * @param host - Input IP
     * @param clusterDBType - Cluster type
     * @return master IP
     * @throws Exception
     */
    public static String getReplicatingHost(String host, String clusterDBType) throws Exception {
        String master = null;
        if ("MYSQL".equals(clusterDBType)) {
            Map<String, String> slaveStatus = ClusterMigrationUtil.getSlaveStatus(host); //NO I18N
            if ("Yes".equals(slaveStatus.get("Slave_IO_Running")) && "Yes".equals(slaveStatus.get("Slave_SQL_Running"))) { //NO I18N
                master = slaveStatus.get("Master_Host"); //NO I18N
            }
        } else {
            String invalidHost = "none";
            String actual_master = SASSshUtil.execute(host, "test -f postgres/data/recovery.conf && (cat postgres/" //NO I18N
                + "data/recovery.conf |grep '^primary_conninfo'  |grep primary_conninfo " //NO I18N
                + "|tr -d \"'\" | tr  ' ' '\n" //NO I18N
                + "' |grep host  |cut -f2 -d '=' ) ||  echo '" + invalidHost + "'"); //NO I18N
            if (!invalidHost.equals(actual_master) && isProcessRunning(host, "postgres: wal receiver process") //NO I18N
            ) {
                return actual_master;
            }
        }
        return master;
    }

    /**
     * Prepares the cluster Node for import.
     *
     * @param host - Input IP of the Node.
     * @param clusterDBType - Cluster type
     * @throws Exception
     */
    protected static void prepareNodeForImport(String host, String clusterDBType) throws Exception {
        LOGGER.fine("Node preparation done");
    }

    /**
     * Revert prepareNodeForImport changes
     *
     * @param host - Input IP of the Node.
     * @param clusterDBType - Cluster type
     * @throws Exception
     */
    protected static void revertImportChanges(String host, String clusterDBType) throws Exception {
        LOGGER.fine("import changes reverted");
    }

}
