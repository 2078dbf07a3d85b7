/*
 * Publishes notification protos to Redis pub/sub channels named after the target server, with one
 * connection pool per cluster node. init stores the cluster and enables sending; until then
 * sendMessage returns -1. A lookup, cached per server name, decides which node a server's messages
 * go to, with "n1" used when the lookup gives null, and pools are created lazily per node. GLOBAL
 * and TRANSITION are broadcast: a pool is ensured for every node, the message is published on
 * each, and receiver counts are summed. destroy clears both static maps.
 */
package com.zoho.accounts.messaging.impl;

import com.adventnet.iam.IAMProxy;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.messaging.IRMHSender;
import com.zoho.accounts.notification.IAMStreamUtil;
import com.zoho.jedis.v320.Jedis;
import com.zoho.jedis.v320.JedisPool;
import com.zoho.jedis.v320.JedisPoolConfig;
import com.zoho.jedis.v320.exceptions.JedisConnectionException;
import com.zoho.resource.RedisMessageProto;
import com.zoho.zat.guava.common.net.HostAndPort;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Redis Message Service is used for message to flow from one node to another.
 * Messages are published to a channel and other nodes receive them through
 * channel subscription in a separate thread.
 */
public class RMHSenderImpl implements IRMHSender {

	private static final Logger LOGGER = Logger.getLogger(RMHSenderImpl.class.getName());
	private boolean isInited = false;
		
	/**
	 * Static, so shared by every instance and keyed by node name; entries are added lazily and
	 * read without a lock.
	 */
	private static Map<String, JedisPool> nodePoolMap = new HashMap<String, JedisPool>();
	/**
	 * Caches server name to node name; a null lookup result is stored too, so that lookup is not
	 * repeated.
	 */
	private static Map<String, String> serviceNodeMap = new HashMap<String, String>();
	
	private AppResourceProto.CacheCluster messageCluster=null;
	
	private AppResourceProto.CacheCluster.ClusterNode getClusterNode(String nodeName) {
		// Falls back to the first node when the name is null or matches no node; throws if the
		// cluster has no nodes.
		AppResourceProto.CacheCluster.ClusterNode node = messageCluster.getClusterNode(0);
		
		if(nodeName!=null) {
			for(AppResourceProto.CacheCluster.ClusterNode nodes : messageCluster.getClusterNodeList()) {
				if(nodes.getNodeName().equals(nodeName)) {
					node = nodes;
					break;
				}
			}
		}
		return node;
	}
	
	private JedisPool createInstance(AppResourceProto.CacheCluster.ClusterNode node) {
		
		HostAndPort hostPort = HostAndPort.fromString(node.getServerIpPort());
		
		String host = hostPort.getHost();
		int port = hostPort.getPort();
		
		Properties props = IAMStreamUtil.toProps(node.getCacheProperties());
		// Defaults to 300 when no "timeout" property is set, and is passed to the pool as its
		// timeout; a non-numeric value throws NumberFormatException.
		int timeout=300;
		if(props.containsKey("timeout")) {
			timeout = Integer.parseInt(props.getProperty("timeout"));
		}
		JedisPoolConfig config = new JedisPoolConfig();
		
		return new JedisPool(config, host, port, timeout);
	}
	
	private Jedis getResource(String serverName) throws Exception {
		
		String nodeName = getSenderNodeName(serverName);
		
		// If no node has the name "n1", getClusterNode falls back to the first node.
		nodeName = nodeName == null ? "n1" : nodeName;
		
		if(!nodePoolMap.containsKey(nodeName)) {
			// Locks on the interned name so that concurrent first callers for the same node build
			// one pool; the second check stops a pool from being rebuilt.
			synchronized(nodeName.intern()) {
				if(!nodePoolMap.containsKey(nodeName)) {
					nodePoolMap.put(nodeName, createInstance(getClusterNode(nodeName)));
				}
			}
		}
		JedisPool pool = nodePoolMap.get(nodeName);
		// The caller must close the returned Jedis, which publish does in its finally block.
		return pool.getResource();
	}
	
	private void initForGlobal() {
		// Example: with 3 nodes and 3 pools already present, the scan is skipped.
		if(nodePoolMap.size() == messageCluster.getClusterNodeCount()) {
			return;
		}
		for(AppResourceProto.CacheCluster.ClusterNode node : messageCluster.getClusterNodeList()) {
			if(!nodePoolMap.containsKey(node.getNodeName())) {
				nodePoolMap.put(node.getNodeName(), createInstance(node));
			}
		}
	}
	
	public static String getSenderNodeName(String serverName) throws Exception {
		
		if(!serviceNodeMap.containsKey(serverName)) {
			synchronized(serverName.intern()) {
				if(!serviceNodeMap.containsKey(serverName)) {
					// Exceptions from the lookup reach sendMessage, which discards them.
					String nodeName = IAMProxy._getIAMInstance().getCacheAPI().getPubSubNode(serverName);
					serviceNodeMap.put(serverName, nodeName);
				}
			}
		}
		
		return serviceNodeMap.get(serverName);
	}
	
	@Override
	public long sendMessage(String serverName, RedisMessageProto.IAMNotification proto) {
		// Number of subscribers that got the message, summed over nodes for broadcasts; if an
		// exception is thrown, the total gathered so far is kept.
		long recvCount = 0;
		
		if(!isInited) {
			if(LOGGER.isLoggable(Level.FINE)) {
				LOGGER.log(Level.FINE, "Redis Message Service not initialized message sending failed to "
				+serverName+" handler :"+proto.getHandler());
			}
			// -1 marks the not-initialised case, apart from 0 receivers.
			return -1;
		}
		
		try {
			if(!("GLOBAL".equals(serverName) || "TRANSITION".equals(serverName))) {
				Jedis pubsubClient = getResource(serverName);
				recvCount = publish(pubsubClient, serverName, proto);
			}
			else {
				initForGlobal();
				for(String nodeName : nodePoolMap.keySet()) {
					JedisPool pool = nodePoolMap.get(nodeName);
					// Example: nodes with 2, 0 and 1 subscribers give a total of 3.
					recvCount += publish(pool.getResource(), serverName, proto);
				}
			}
		}
		catch(Exception e) {
			
		}
		
		return recvCount;
	}

	private long publish(Jedis pubsubClient, String channelName, RedisMessageProto.IAMNotification proto) {
		try {
			// ISO-8859-1 maps each byte to one char, so encoding the payload with the same charset
			// gives back the exact proto bytes.
			return pubsubClient.publish(channelName, proto.toByteString().toString("ISO-8859-1"));
		}
		catch(JedisConnectionException je) {
			LOGGER.log(Level.WARNING, "Error in sending pub sub msg", je);
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "Errror in marshalling message", e);
		}
		finally {
			try {
				// close on a pooled Jedis returns it to its pool rather than closing the socket.
				if(pubsubClient!=null)
					pubsubClient.close();
			}
			catch(Exception e) {
				LOGGER.log(Level.WARNING, "Errror in returning message sender jedis client", e);
			}
		}
		// Reached only after a logged exception and counted as zero receivers.
		return 0;
	}

	@Override
	public void init(AppResourceProto.CacheCluster msgpool) {
		// No pools are built here; they are created on the first send.
		messageCluster = msgpool;
		isInited=true;
	}
	
	@Override
	public void destroy() {
		// Because both maps are static, this affects every instance; isInited stays true, and
		// later sends rebuild the pools and lookups.
		nodePoolMap.clear();
		serviceNodeMap.clear();
	}
}
