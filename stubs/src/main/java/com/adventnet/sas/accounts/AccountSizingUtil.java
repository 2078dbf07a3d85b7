/*
 * Stand-in for the grid's account sizing utility (com.adventnet.sas.accounts), which no registry
 * serves: it copies files to the servers of the grid (here only to this host, see SASSshUtil) and
 * keeps the usage statistics of the database clusters, in the table UsageStats when the database
 * has one.
 */
package com.adventnet.sas.accounts;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.sas.provisioning.ExecutionException;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;

public class AccountSizingUtil {

    /**
     * Copies the local file to the server, under the name, relative to the working directory.
     */
    public static void copyFileToRemote(String localPath, String ip, String remoteName) throws Exception {
        if (!InetAddress.getByName(ip).isLoopbackAddress()) {
            throw new ExecutionException("No copy to " + ip + " from this host"); //No I18N
        }
        File target = new File(System.getProperty("user.dir"), remoteName); //No I18N
        if (!target.getCanonicalPath().equals(new File(localPath).getCanonicalPath())) {
            Files.copy(new File(localPath).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public static void incrUsedDsInUsageStatsIfExists(Long clusterId) throws Exception {
        incrUsedDsInUsageStatsIfExists(clusterId, 1);
    }

    /**
     * Adds to the used data spaces of the cluster in UsageStats, when the database has that table.
     */
    public static void incrUsedDsInUsageStatsIfExists(Long clusterId, int count) throws Exception {
        if (MetaDataUtil.getTableDefinitionByName("UsageStats") == null) { //No I18N
            return;
        }
        try (Connection con = RelationalAPI.getInstance().getConnection();
                PreparedStatement ps = con.prepareStatement("UPDATE UsageStats SET USEDDATASPACE = USEDDATASPACE + ? WHERE DBCLUSTERID = ?")) { //No I18N
            ps.setInt(1, count);
            ps.setLong(2, clusterId);
            ps.executeUpdate();
        }
    }

    /**
     * The mail addresses joined by commas, leaving out empty ones and the placeholder.
     */
    public static String concatMailIds(String to, String mailId, String placeholder) {
        if (mailId == null || mailId.trim().isEmpty() || mailId.trim().equalsIgnoreCase(placeholder)) {
            return to;
        }
        return to == null || to.trim().isEmpty() ? mailId.trim() : to + "," + mailId.trim(); //No I18N
    }

    /**
     * The size and free space of the server's disk in MB, and when its provisioning package was
     * last changed (epoch seconds, 0 when it has none), read on the server through SASSshUtil.
     */
    public static Number[] getDiskSizeAndPipModifiedTime(String ip, String account, String password, boolean isCluster) throws Exception {
        String[] df = com.zoho.sas.ssh.SASSshUtil.execute(ip, account, password, "df -Pm . | tail -1").trim().split("\\s+"); //No I18N
        String pip = com.zoho.sas.ssh.SASSshUtil.execute(ip, account, password, "stat -c %Y pip 2>/dev/null || echo 0"); //No I18N
        return new Number[] {Integer.valueOf(df[1]), Integer.valueOf(df[3]), Long.valueOf(pip.trim())};
    }

    /** Disk size and free space (MB) of each node, as updateDiskSize last recorded them. */
    private static final java.util.Map<Long, int[]> NODE_DISKS = new java.util.concurrent.ConcurrentHashMap<Long, int[]>();

    public static void updateDiskSize(long nodeId, int[] diskSizeAndFree) {
        NODE_DISKS.put(nodeId, diskSizeAndFree.clone());
    }

    public static void addSchemas(String clusterIp, String noOfDataspace, String dataspacePerSchema) throws Exception {
        throw unavailable("adding schemas on " + clusterIp); //No I18N
    }

    public static String addSchemas(String clusterType, String noOfDataspace) throws Exception {
        throw unavailable("adding schemas of type " + clusterType); //No I18N
    }

    public static void createDataspace(String noOfDataspace, String dataspacePerSchema, String clusterIp, String gridNumber) throws Exception {
        throw unavailable("creating data spaces on " + clusterIp); //No I18N
    }

    public static void executeSarAndDSMTasks(String accountId) throws Exception {
        throw unavailable("the statistics tasks of account " + accountId); //No I18N
    }

    public static java.util.List getTotalDiskSize(Long clusterId) throws Exception {
        throw unavailable("the disk size of cluster " + clusterId); //No I18N
    }

    public static void updateDataspaceDetails() throws Exception {
        throw unavailable("sizing the data spaces"); //No I18N
    }

    public static void updateDataspaceDetails(Long clusterId) throws Exception {
        throw unavailable("sizing the data spaces of cluster " + clusterId); //No I18N
    }

    public static void updateAvgUserSpecificTableCount() throws Exception {
        throw unavailable("counting the user tables"); //No I18N
    }

    public static void updateStaticTableCount() throws Exception {
        throw unavailable("counting the static tables"); //No I18N
    }

    public static int getOfflineAccountCount() throws Exception {
        throw unavailable("counting the offline data spaces"); //No I18N
    }

    public static String[] fetchDBUpgradeMailContent(String clusterType, java.util.Map<String, String> propVsValue, long noOfDataspace) throws Exception {
        throw unavailable("the database upgrade mail of " + clusterType); //No I18N
    }

    /**
     * What sizes and provisions the grid's database servers is not part of this host.
     */
    private static ExecutionException unavailable(String what) {
        return new ExecutionException("The grid's account sizing is not available on this host: " + what); //No I18N
    }
}
