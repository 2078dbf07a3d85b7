package com.adventnet.sas.provisioning;

import com.adventnet.db.api.RelationalAPI;
import com.zoho.sas.ssh.SASSshUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The servers of the grid that are free to take the place of a failed one.
 */
public class NodeStore {

	private static final Logger LOGGER = Logger.getLogger(NodeStore.class.getName());

	/**
	 * True when a command runs on the server.
	 */
	public static boolean isAlive(String ip) {
		try {
			SASSshUtil.execute(ip, "true"); //No I18N
			return true;
		} catch (ExecutionException e) {
			LOGGER.log(Level.INFO, "{0} is not reachable: {1}", new Object[] {ip, e.getMessage()}); //No I18N
			return false;
		}
	}

	/**
	 * A server of the grid, other than the Redis cluster's own address, with an account of the
	 * grid's user that no database or Redis cluster uses; null when there is none.
	 */
	public static String getRedisFreeNode(String publicIP) throws Exception {
		String sql = "SELECT GA.ADDRESS FROM GridAddress GA INNER JOIN GridAccount ACC ON ACC.ADDRESSID = GA.ADDRESSID WHERE ACC.USERNAME = ? AND GA.ADDRESS <> ?" //No I18N
				+ " AND NOT EXISTS (SELECT 1 FROM DBNode DN WHERE DN.IP = GA.ADDRESS)" //No I18N
				+ " AND NOT EXISTS (SELECT 1 FROM RedisCluster RC WHERE ACC.ACCOUNTID IN (RC.CLUSTERID, RC.MASTERID, RC.SLAVEID, RC.SECSLAVEID)) ORDER BY GA.ADDRESSID"; //No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
			ps.setString(1, Configuration.get("server-username")); //No I18N
			ps.setString(2, publicIP);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}
}
