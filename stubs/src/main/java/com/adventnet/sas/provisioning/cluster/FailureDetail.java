/*
 * Stand-in for the grid provisioning's description of a failed server of a cluster
 * (com.adventnet.sas.provisioning.cluster), which no registry serves: the cluster, the failed
 * server, its replacement, the nearest slave and the peer to copy from.
 */
package com.adventnet.sas.provisioning.cluster;

import java.util.List;

public class FailureDetail extends ClusterDetail {

    public long failedServerID;
    public String failedIP;
    public String replacementIP;
    public String nearestSlaveIP;
    public String peerIP;
    /**
     * The cluster (RedisCluster's CLUSTERID), the failed server's place in it (see
     * com.adventnet.sas.provisioning.Type), the last server of its chain and its memory limit.
     */
    public Long clusterID;
    public Integer nodeType;
    public boolean isSlave;
    public String lastSlaveIP;
    public long redisMaxMemory;
    public boolean isFailedNodeAlive;
    public boolean isResurectable;

    public FailureDetail(long failedServerID, String failedIP, List<String> type) {
        super(type);
        this.failedServerID = failedServerID;
        this.failedIP = failedIP;
    }
}
