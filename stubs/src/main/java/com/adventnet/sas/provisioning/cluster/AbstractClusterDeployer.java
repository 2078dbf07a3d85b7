/*
 * Stand-in for the grid provisioning's base of the deployers of one kind of database server
 * (com.adventnet.sas.provisioning.cluster), which no registry serves: what the provisioning asks
 * a deployer when it installs the servers of a cluster and when one of them fails.
 */
package com.adventnet.sas.provisioning.cluster;

public abstract class AbstractClusterDeployer {

    public abstract void installMaster(ClusterDetail detail) throws Exception;

    public abstract void installSlave(ClusterDetail detail) throws Exception;

    public abstract void installSecondarySlave(FailureDetail detail) throws Exception;

    /**
     * Called first when a server of the cluster has failed: finds its replacement and rebuilds.
     */
    public abstract void handlePreFailure(FailureDetail detail) throws Exception;

    public abstract void handleFailure(FailureDetail detail) throws Exception;

    /**
     * Throws when the failed server cannot be brought back into its cluster.
     */
    public abstract void isResurectable(FailureDetail detail) throws Exception;
}
