/*
 * Stand-in for the grid provisioning's Cluster (com.adventnet.sas.provisioning.cluster), which no
 * registry serves. This host has one database, which also holds the grid's configuration. A Redis
 * cluster's servers are the grid accounts MASTERID, SLAVEID and SECSLAVEID of its RedisCluster row.
 */
package com.adventnet.sas.provisioning.cluster;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sas.provisioning.Configuration;
import com.adventnet.sas.server.GridNode;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class Cluster {

    /**
     * A connection of its own to the grid configuration database, for a read-only application
     * server; the caller closes it.
     */
    public static Connection getDedicatedConnectionForROAppServer() throws Exception {
        return RelationalAPI.newConnection();
    }

    /**
     * The command that installs the fail-over service of the cluster on a server, replicating
     * from the peer; run as the provisioning runner's operation installFOS.
     */
    public static String getInstallFOSCmd(String publicIP, String peerIP, String type) {
        return Configuration.convert("PROV-CMD installFOS " + type + " " + publicIP + " " + peerIP); //No I18N
    }

    /**
     * The server that follows the failed one in the chain master, slave, secondary slaves; null
     * for the last.
     */
    public static String getNearestSlaveIP(String failedIP, String masterIP, String slaveIP, List<String> secondarySlaves) {
        List<String> chain = chain(masterIP, slaveIP, secondarySlaves);
        int index = chain.indexOf(failedIP);
        return index < 0 || index + 1 >= chain.size() ? null : chain.get(index + 1);
    }

    public static String getLastChainIP(List<String> secondarySlaves) {
        return secondarySlaves.isEmpty() ? null : secondarySlaves.get(secondarySlaves.size() - 1);
    }

    /**
     * A Redis pair after a failure: the replacement (when there is one) takes the failed server's
     * place; when the master failed, the slave is the master and the failed server's place is the
     * slave's.
     */
    public static void updateTablesAfterRedisFailure(FailureDetail detail) throws Exception {
        String newServer = detail.replacementIP != null ? detail.replacementIP : detail.failedIP;
        if (detail.isSlave) {
            setRedisPair(detail.clusterID, detail.masterIP, newServer);
        } else {
            setRedisPair(detail.clusterID, detail.slaveIP, newServer);
        }
    }

    /**
     * A Redis chain after a failure: the failed server leaves its place and joins the chain's end.
     */
    public static void updateRedisFailures(FailureDetail detail) throws Exception {
        List<String> chain = chain(detail.masterIP, detail.slaveIP, detail.secondarySlaves);
        chain.remove(detail.failedIP);
        chain.add(detail.failedIP);
        setRedisPair(detail.clusterID, chain.get(0), chain.get(1));
        setRedisSecondarySlave(detail.clusterID, chain.size() > 2 ? chain.get(2) : null);
    }

    /**
     * Puts the Redis cluster back as the detail had it before the failure.
     */
    public static void revertData(FailureDetail detail) throws Exception {
        setRedisPair(detail.clusterID, detail.masterIP, detail.slaveIP);
        setRedisSecondarySlave(detail.clusterID, detail.secondarySlaves.isEmpty() ? null : detail.secondarySlaves.get(0));
    }

    private static List<String> chain(String masterIP, String slaveIP, List<String> secondarySlaves) {
        List<String> chain = new ArrayList<String>();
        chain.add(masterIP);
        chain.add(slaveIP);
        chain.addAll(secondarySlaves);
        return chain;
    }

    private static void setRedisPair(Long clusterID, String masterIP, String slaveIP) throws Exception {
        String username = Configuration.get("server-username"); //No I18N
        RelationalAPI.getInstance().executeUpdate("UPDATE RedisCluster SET MASTERID = ?, SLAVEID = ? WHERE CLUSTERID = ?", //No I18N
                GridNode.getAccountID(masterIP, username), GridNode.getAccountID(slaveIP, username), clusterID);
    }

    private static void setRedisSecondarySlave(Long clusterID, String secondarySlaveIP) throws Exception {
        Long accountID = secondarySlaveIP == null ? null : GridNode.getAccountID(secondarySlaveIP, Configuration.get("server-username")); //No I18N
        RelationalAPI.getInstance().executeUpdate("UPDATE RedisCluster SET SECSLAVEID = ? WHERE CLUSTERID = ?", accountID, clusterID); //No I18N
    }
}
