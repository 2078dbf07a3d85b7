/*
 * Stand-in for the grid's Redis cluster monitor (com.adventnet.sas.provisioning.cluster), which no
 * registry serves: it keeps whether Redis replication across data centres is on, null until known.
 */
package com.adventnet.sas.provisioning.cluster;

public class RedisClusterMonitor {

    public static volatile Boolean crossDcReplEnabled;

    /**
     * For each Redis cluster (by its ID), whether the failure of one of its servers is being
     * handled.
     */
    public static final java.util.Map<Long, Boolean> handlingFailure = new java.util.concurrent.ConcurrentHashMap<Long, Boolean>();
}
