/*
 * Stand-in for the site replication's description of a grid
 * (com.adventnet.sas.provisioning.sitereplication), which no registry serves: the grid's name, its
 * type (1 for the main grid, else a slave grid of the disaster-recovery site), the contact URL of
 * the main grid, the transposer IP and the replication state, as the GridDetails table holds them.
 */
package com.adventnet.sas.provisioning.sitereplication;

public class GridDetails {

    private final String name;
    private final int type;
    private final String masterGridContactUrl;
    private final String transposerIP;
    private final int state;

    public GridDetails(String name, int type, String masterGridContactUrl, String transposerIP, int state) {
        this.name = name;
        this.type = type;
        this.masterGridContactUrl = masterGridContactUrl;
        this.transposerIP = transposerIP;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getMasterGridContactUrl() {
        return masterGridContactUrl;
    }

    public String getTransposerIP() {
        return transposerIP;
    }

    public int getState() {
        return state;
    }
}
