package com.zoho.resource.cluster;

/**
 * Commands queued on one connection of a node and sent together by commitPipeline.
 */
public interface ClusterPipeline {

	void sadd(String setName, String member);

	void commitPipeline() throws Exception;
}
