/*
 * Compares each database cluster's allowed connection count with the configured
 * per-application-server limit multiplied by the number of application servers, and reports any
 * cluster where that total is larger. maxConnectionDetails asks each cluster's admin database for
 * its own limit. It switches the thread-local database context for each cluster and restores the
 * saved context after the loop. checkMaxConn reads the configured limits, compares them with those
 * live values, and logs and audits each cluster that is oversubscribed.
 */
package com.adventnet.sas.util;

import com.adventnet.sas.ds.QueryProvider;
import com.adventnet.sas.ds.SASThreadLocal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBConnectionUtil {

    private static final Logger LOGGER = Logger.getLogger(DBConnectionUtil.class.getName());

    /**
     * Builds a map from each cluster id to the first column of the first row its limit query
     * returns.
     */
    private static Map<Long, Long> maxConnectionDetails() throws Exception {
        String clusterIdSql = QueryProvider.get("com.adventnet.sas.upgrade.isu.ServiceUpgrade.GetDBClusterIDs");
        List<Long> cid = DBUtil.getResultsAsLong(clusterIdSql, 1);
        Object threadLocal = SASThreadLocal.getThreadLocal();
        Map<Long, Long> cidVsMaxConn = new HashMap<>();
        for (int i = 0; i < cid.size(); i++) {
            Long id = cid.get(i);
            // Each query runs against the admin database of the cluster that was just selected, so
            // this call must come before the query is fetched and run.
            SASThreadLocal.setToAdminDatabase(id);
            String sql = QueryProvider.get("com.adventnet.sas.util.DBConnectionUtil.MaxConnections");
            // PostgreSQL threads ignore the provided query and read the server setting directly.
            if (SASThreadLocal.isPostgresDBThread()) {
                sql = "show max_connections";
            }
            Long conn = DBUtil.getResultsAsLong(sql, 1).get(0);
            cidVsMaxConn.put(id, conn);
        }
        // Puts back the context saved before the loop, so the caller continues on its original
        // database after a normal return.
        SASThreadLocal.setThreadLocal(threadLocal);
        return cidVsMaxConn;
    }

    /**
     * Each row of the configured limits holds two string columns, cluster id and per-server limit,
     * which are parsed with Long.parseLong.
     */
    public static void checkMaxConn() throws Exception {
        String appServCountSql = QueryProvider.get("com.adventnet.sas.util.DBConnectionUtil.AppServerCount");
        Long appServCount = DBUtil.getResultSetAsLong(appServCountSql);
        String clusterMaxConnSql = QueryProvider.get("com.adventnet.sas.util.DBConnectionUtil.GetDBClusterConfigPropValue", "MAXCONNECTIONS");
        List clusterMaxConn = DBUtil.getResultAsList(clusterMaxConnSql, 2);
        Map<Long, Long> cidVsMaxConn = maxConnectionDetails();
        for (int i = 0; i < clusterMaxConn.size(); i++) {
            List maxConnDetails = (List) clusterMaxConn.get(i);
            Long cid = Long.parseLong((String) maxConnDetails.get(0));
            // With a per-server limit of 200 and 3 app servers the total is 600, so a cluster
            // reporting 500 allowed connections is flagged.
            Long maxConnPerCluster = Long.parseLong((String) maxConnDetails.get(1)) * appServCount;
            if (maxConnPerCluster > cidVsMaxConn.get(cid)) {
                String ipSql = QueryProvider.get("com.adventnet.sas.util.DBConnectionUtil.GetClusterIP", cid);
                String ip = DBUtil.getResult(ipSql, 1);
                String desc = "Cluster IP : " + ip + ". Maximum DB connections allowed in this cluster : " + cidVsMaxConn.get(cid) + ". Total Number of application"
                        + " servers : " + appServCount + ". Maximum connections to a Mysql instance per Application Server : " + maxConnDetails.get(1) + ". Maximum "
                        + "connections to a Mysql instance for all Application Server (" + appServCount + "*" + maxConnDetails.get(1) + ") : " + maxConnPerCluster
                        + ". Hence configured connections exceeds the allowed DB connections.";
                LOGGER.log(Level.SEVERE, desc);
                // The cluster IP is used as the audit target so the entry can be traced to the
                // oversubscribed cluster.
                APIFactory.getAuditLocal().audit(desc, ip, "Configured DBConnection Exceed");
            }
        }
    }
}
