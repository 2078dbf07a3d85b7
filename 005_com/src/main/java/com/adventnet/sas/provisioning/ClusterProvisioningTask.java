package com.adventnet.sas.provisioning;

import com.adventnet.sas.provisioning.cluster.ClusterDetail;
import com.adventnet.sas.server.GridNode;

import java.net.InetAddress;
import java.util.Map;

/**
 * Adds a database cluster to the grid: its cluster IP first, then its servers, through the
 * provisioning operations "addClusterIp" and "addCluster" (see ZacTask).
 */
public class ClusterProvisioningTask {

	public static boolean isClusterIPAdded(String clusterIP) {
		return ZacTask.isCompleted("addClusterIp", clusterIP); //No I18N
	}

	/**
	 * Refuses an address that is no IP address or that a server of the grid already has.
	 */
	public static void checkIsProvisionable(String ip) throws Exception {
		if (!ip.matches("[0-9a-fA-F:.]+") || InetAddress.getByName(ip) == null || GridNode.doesAddressExist(ip)) { //No I18N
			throw new ExecutionException(ip + " cannot be provisioned"); //No I18N
		}
	}

	public static void checkClusterIP(String clusterIP) throws Exception {
		checkIsProvisionable(clusterIP);
	}

	/**
	 * The cluster that the request describes: clusterIp, masterIp, slaveIp, secondarySlaveIp
	 * (comma-separated) and clusterLabel.
	 */
	public static ClusterDetail formClusterDetail(Map<String, String[]> paramVsValue) {
		ClusterDetail cd = new ClusterDetail();
		cd.publicIP = first(paramVsValue, "clusterIp"); //No I18N
		cd.masterIP = first(paramVsValue, "masterIp"); //No I18N
		cd.slaveIP = first(paramVsValue, "slaveIp"); //No I18N
		cd.clusterLabel = first(paramVsValue, "clusterLabel"); //No I18N
		String secondarySlaves = first(paramVsValue, "secondarySlaveIp"); //No I18N
		if (secondarySlaves != null && !secondarySlaves.isEmpty()) {
			for (String ip : secondarySlaves.split(",")) {
				cd.secondarySlaves.add(ip.trim());
			}
		}
		return cd;
	}

	public static void addProvisioningTask(ClusterDetail cd) throws Exception {
		ZacTask.start("addCluster", cd.publicIP, cd.publicIP + " " + cd.masterIP + " " + cd.slaveIP + " " + String.join(",", cd.secondarySlaves) + " " + cd.clusterLabel); //No I18N
	}

	public static void changeClusterName(String clusterIP, String clusterName) throws Exception {
		ZacTask.start("changeClusterName", clusterIP, clusterIP + " " + clusterName); //No I18N
	}

	static String first(Map<String, String[]> paramVsValue, String name) {
		String[] values = paramVsValue.get(name);
		return values == null || values.length == 0 ? null : values[0];
	}
}
