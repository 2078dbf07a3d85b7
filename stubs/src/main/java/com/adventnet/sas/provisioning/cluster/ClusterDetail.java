/*
 * Stand-in for the grid provisioning's description of a database cluster
 * (com.adventnet.sas.provisioning.cluster), which no registry serves: its public (cluster) IP, the
 * addresses of its master, slave and secondary slaves, and its label.
 */
package com.adventnet.sas.provisioning.cluster;

import java.util.ArrayList;
import java.util.List;

public class ClusterDetail {

    public String publicIP;
    public String masterIP;
    public String slaveIP;
    public List<String> secondarySlaves = new ArrayList<String>();
    public String clusterLabel;
    public List<String> type = new ArrayList<String>();
    public java.util.Properties miscDetails = new java.util.Properties();

    public ClusterDetail() {
    }

    /**
     * A cluster of the types (such as MYSQL).
     */
    public ClusterDetail(List<String> type) {
        this.type = type;
    }

    public List<String> getType() {
        return type;
    }

    /**
     * A cluster of the type (such as REDIS), with its secondary slaves.
     */
    public ClusterDetail(String publicIP, String masterIP, String slaveIP, String type, List<String> secondarySlaves) {
        this.publicIP = publicIP;
        this.masterIP = masterIP;
        this.slaveIP = slaveIP;
        this.type.add(type);
        this.secondarySlaves = secondarySlaves;
    }

    /**
     * What the provisioning of a cluster of its type needs besides the addresses (such as
     * RedisMaxMemory).
     */
    public void setMiscDetails(java.util.Properties miscDetails) {
        this.miscDetails = miscDetails;
    }

    public java.util.Properties getMiscDetails() {
        return miscDetails;
    }

    @Override
    public String toString() {
        return "cluster " + publicIP + " (" + clusterLabel + "): master " + masterIP + ", slave " + slaveIP + ", secondary slaves " + secondarySlaves; //No I18N
    }
}
