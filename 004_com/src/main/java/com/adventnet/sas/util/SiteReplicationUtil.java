package com.adventnet.sas.util;

import com.adventnet.sas.ds.QueryProvider;
import com.adventnet.sas.provisioning.Configuration;
import com.adventnet.sas.provisioning.ZacTask;
import com.zoho.sas.util.GridUtil;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Properties;

/**
 * The grid's part in site replication: the main grid serves its data spaces, a slave grid (the
 * disaster-recovery site) holds a replica of them and asks the main grid, through the
 * SiteReplicationServlet at its contact URL, for what only the main grid knows.
 */
public class SiteReplicationUtil {

	public static boolean isSlaveGrid() {
		return !isMasterGrid();
	}

	public static boolean isMasterGrid() {
		try {
			return APIFactory.getGridRemote().getGridDetails().getType() == 1;
		} catch (Exception e) {
			throw new IllegalStateException("The grid details cannot be read", e); //No I18N
		}
	}

	/**
	 * The value of a setting of the main grid's configuration.
	 */
	public static String getMgGridConfPropVal(String name) throws Exception {
		if (isMasterGrid()) {
			return Configuration.get(name);
		}
		String value = askMainGrid("opr=fetchGridConfProp&propN=" + URLEncoder.encode(name, "UTF-8")).getProperty("propV"); //No I18N
		return "null".equals(value) ? null : value; //No I18N
	}

	/**
	 * The Redis slave of the main grid's cluster that corresponds to the cluster IP (property
	 * redisSlaveIp), as the main grid answers.
	 */
	public static Properties getRedisClusterDetailsThroughProxy(String clusterIP) throws Exception {
		return askMainGrid("opr=fetchRedisSlaveIp&clusterIP=" + URLEncoder.encode(clusterIP, "UTF-8")); //No I18N
	}

	private static Properties askMainGrid(String query) throws Exception {
		String url = APIFactory.getGridRemote().getGridDetails().getMasterGridContactUrl();
		Properties answer = new Properties();
		try (InputStream in = new URL(url + "/SiteReplicationServlet?" + query).openStream()) { //No I18N
			answer.load(in);
		}
		return answer;
	}

	public static boolean isRedisCrossDCReplEnabled(String clusterIP) throws Exception {
		return Boolean.parseBoolean(DBUtil.getResult(QueryProvider.get("com.adventnet.sas.util.SiteReplicationUtil.isRedisCrossDCReplEnabled", clusterIP), 1)); //No I18N
	}

	/**
	 * Whether the grid's provisioning runner supports the version of provisioning.
	 */
	public static boolean isCompatibleSasProvisioning(int version) throws Exception {
		return GridUtil.checkProvCompatibility(String.valueOf(version));
	}

	/**
	 * Provisions the service of the type (serviceType) on the cluster (clusterIp), through the
	 * provisioning operation "provisionClusterService".
	 */
	public static void provisionClusterServiceForServiceType(Map<String, String[]> paramVsValue) throws Exception {
		String clusterIP = paramVsValue.get("clusterIp")[0]; //No I18N
		ZacTask.start("provisionClusterService", clusterIP, clusterIP + " " + paramVsValue.get("serviceType")[0]); //No I18N
	}
}
