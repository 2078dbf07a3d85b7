/*
 * Holds one connection borrowed from a RedisNodeImpl and a pipeline opened on it. Commands queued
 * through sadd or getPipeline are sent together by commitPipeline, which also hands the connection
 * back, so each instance should end with that call.
 */
package com.zoho.resource.cluster.impl;

import com.zoho.jedis.v320.Jedis;
import com.zoho.jedis.v320.Pipeline;
import com.zoho.resource.cluster.ClusterPipeline;
import com.zoho.resource.cluster.Node;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RedisClusterPipeline implements ClusterPipeline
{
    private RedisNodeImpl rnode;
    private Pipeline pipeline;
    private Jedis resource;
    private static final Logger LOGGER = Logger.getLogger(RedisClusterPipeline.class.getName());

    public RedisClusterPipeline(Node node) throws Exception
    {
        // Only a RedisNodeImpl works here; any other Node fails this cast before a connection is
        // borrowed.
        rnode = (RedisNodeImpl)node;
        resource = rnode.getResource();
        pipeline = resource.pipelined();
    }

    public void commitPipeline() throws Exception
    {
        boolean isBroken = false;
        try
        {
            pipeline.sync();
        }
        catch(Exception e)
        {
            isBroken = true;
            throw e;
        }
        finally
        {
            // Runs whether sync succeeds or throws, so the borrowed connection goes back to the
            // node, flagged broken when sync failed.
            rnode.returnResource(resource, isBroken);
        }
    }

    public Pipeline getPipeline()
    {
        return pipeline;
    }

    public void sadd(String setName, String member)
    {
        try
        {
            // Only queues the command; its reply comes with commitPipeline, and a failure while
            // queuing is logged, not thrown.
            pipeline.sadd(setName,member);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "exception in pipelined sadd", e);
        }
    }
}
