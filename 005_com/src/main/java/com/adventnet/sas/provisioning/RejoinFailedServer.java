package com.adventnet.sas.provisioning;

import java.util.Map;

/**
 * Makes a failed server (failedIp) of the database cluster of clusterIp join it again, through the
 * provisioning operation "Rejoin Failed Server" (see ZacTask).
 */
public class RejoinFailedServer {

	public static void rejoin(Map<String, String[]> paramsVsValue) throws Exception {
		String clusterIP = ClusterProvisioningTask.first(paramsVsValue, "clusterIp"); //No I18N
		ZacTask.start("Rejoin Failed Server", clusterIP, "rejoinFailedServer " + clusterIP + " " + ClusterProvisioningTask.first(paramsVsValue, "failedIp")); //No I18N
	}
}
