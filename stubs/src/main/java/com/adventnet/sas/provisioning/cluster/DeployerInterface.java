/*
 * Stand-in for the grid provisioning's deployer of database servers
 * (com.adventnet.sas.provisioning.cluster), which no registry serves: installs the servers of a
 * cluster.
 */
package com.adventnet.sas.provisioning.cluster;

public interface DeployerInterface {

    void installMaster(ClusterDetail detail) throws Exception;

    void installSlave(ClusterDetail detail) throws Exception;

    void installSecondarySlave(ClusterDetail detail) throws Exception;

    /**
     * Throws when the failed server of the detail cannot be brought back into its cluster.
     */
    void isResurectable(FailureDetail detail) throws Exception;
}
