package com.zoho.resource.redis;

import com.zoho.resource.cluster.AbstractClusterTransferer;

/**
 * The transferer that caches the rows of the resources in the Redis cluster, when the cluster
 * cache is on (AbstractClusterTransferer.setStatus).
 */
public class ClusterTransferer extends AbstractClusterTransferer {
}
