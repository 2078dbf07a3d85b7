/*
 * Stand-in for the grid provisioning's Cluster (com.adventnet.sas.provisioning.cluster), which no
 * registry serves. This host has one database, which also holds the grid's configuration.
 */
package com.adventnet.sas.provisioning.cluster;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;

public class Cluster {

    /**
     * A connection of its own to the grid configuration database, for a read-only application
     * server; the caller closes it.
     */
    public static Connection getDedicatedConnectionForROAppServer() throws Exception {
        return RelationalAPI.newConnection();
    }
}
