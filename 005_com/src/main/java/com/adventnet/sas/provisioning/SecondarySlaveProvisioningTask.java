package com.adventnet.sas.provisioning;

import java.util.Map;

/**
 * Adds a secondary slave (secSlaveIp) to the database cluster of clusterIp, through the provisioning
 * operation "addSecondarySlave" (see ZacTask).
 */
public class SecondarySlaveProvisioningTask {

	public static void addSecondarySlaveProvisioningTask(Map<String, String[]> paramVsValue) throws Exception {
		String clusterIP = ClusterProvisioningTask.first(paramVsValue, "clusterIp"); //No I18N
		ZacTask.start("addSecondarySlave", clusterIP, clusterIP + " " + ClusterProvisioningTask.first(paramVsValue, "secSlaveIp")); //No I18N
	}
}
