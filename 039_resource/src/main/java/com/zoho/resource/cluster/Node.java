package com.zoho.resource.cluster;

import java.util.Properties;

/**
 * One server of a cache cluster: its name, address and pool settings. The cluster it belongs to
 * is set when the cluster is built.
 */
public abstract class Node {

	/**
	 * Pool settings read from a node's properties, with the value used when none is given.
	 */
	public static enum PoolProperties {
		TIMEOUT("timeout", "1000"), //No I18N
		READ_TIMEOUT("readtimeout", "1000"), //No I18N
		MAX_ACTIVE("maxactive", "10"), //No I18N
		MIN_IDLE("minidle", "1"), //No I18N
		MAX_WAIT_MILLIS("maxwaitmillis", "1000"), //No I18N
		DB("database", "0"); //No I18N

		private final String propName;
		private final String propValue;

		private PoolProperties(String propName, String propValue) {
			this.propName = propName;
			this.propValue = propValue;
		}

		public String getPropName() {
			return propName;
		}

		public String getPropValue() {
			return propValue;
		}
	}

	private final String nodeName;
	private final String ip;
	private final int port;
	private String clusterName;
	private Properties properties;

	public Node(String nodeName, String ip, int port) {
		this.nodeName = nodeName;
		this.ip = ip;
		this.port = port;
	}

	public String getNodeName() {
		return nodeName;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public String getClusterName() {
		return clusterName;
	}

	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}

	/**
	 * The cluster and node names joined with "_", for example "stats_node1".
	 */
	public String getClusterNodeName() {
		return clusterName + "_" + nodeName; //No I18N
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties props) {
		this.properties = props;
	}

	/**
	 * Closes every connection of this node.
	 */
	public abstract void destroy();

	@Override
	public String toString() {
		return getClusterNodeName() + "@" + ip + ":" + port; //No I18N
	}
}
