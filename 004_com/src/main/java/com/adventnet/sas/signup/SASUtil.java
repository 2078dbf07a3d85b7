package com.adventnet.sas.signup;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.PersistenceInitializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;

/**
 * Helpers of the grid's data spaces: the modules of their tables and the data-space counts of each
 * database cluster (ClusterStats).
 */
public class SASUtil {

	/**
	 * The modules whose tables a data space holds; a list that the caller may change.
	 */
	public static List<String> getModuleNames() {
		return PersistenceInitializer.getModuleNames();
	}

	/**
	 * Moves the counts of total and used data spaces from one database cluster to the other, when
	 * data spaces move between them.
	 */
	public static void updateTotalAndUsedDataspace(long total, long used, Long fromClusterID, Long toClusterID) throws Exception {
		try (Connection con = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = con.prepareStatement("UPDATE ClusterStats SET TOTALDATASPACE = TOTALDATASPACE + ?, USEDDATASPACE = USEDDATASPACE + ? WHERE DBCLUSTERID = ?")) { //No I18N
			ps.setLong(1, -total);
			ps.setLong(2, -used);
			ps.setLong(3, fromClusterID);
			ps.addBatch();
			ps.setLong(1, total);
			ps.setLong(2, used);
			ps.setLong(3, toClusterID);
			ps.addBatch();
			ps.executeBatch();
		}
	}

	/**
	 * Keeps enough free data spaces on a development grid: when fewer than the grid configuration
	 * "min-offline-dataspace" are offline, adds schemas of the main cluster type for the rest.
	 */
	public static void checkAndAddSpace() throws Exception {
		String minimum = com.adventnet.sas.provisioning.Configuration.get("min-offline-dataspace"); //No I18N
		if (minimum == null) {
			return;
		}
		int missing = Integer.parseInt(minimum.trim()) - com.adventnet.sas.accounts.AccountSizingUtil.getOfflineAccountCount();
		if (missing > 0) {
			com.adventnet.sas.accounts.AccountSizingUtil.addSchemas(com.adventnet.sas.provisioning.Configuration.get("main-cluster-type"), String.valueOf(missing)); //No I18N
		}
	}

	/**
	 * The database type (MYSQL, POSTGRES) of the cluster that has the IP.
	 */
	public static String getClusterType(String clusterIP) throws Exception {
		return com.adventnet.sas.util.DBUtil.getResult(com.adventnet.sas.ds.QueryProvider.get("com.adventnet.sas.signup.SASUtil.GetClusterType", clusterIP), 1); //No I18N
	}
}
