package com.adventnet.sas.util;

import com.adventnet.sas.server.GridService;
import com.zoho.conf.Configuration;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands out the application server's local APIs: the audit trail, and this server's place in the
 * grid.
 */
public class APIFactory {

	private static final AuditLocal AUDIT = new AuditLocal();
	private static final GridRemote GRID = new GridRemote();
	private static final ProvisioningRemote PROVISIONING = new ProvisioningRemote();

	public static ProvisioningRemote getProvisioningRemote() {
		return PROVISIONING;
	}

	public static AuditLocal getAuditLocal() {
		return AUDIT;
	}

	public static GridRemote getGridRemote() {
		return GRID;
	}

	/**
	 * Writes the audit trail, one record a line of the "com.adventnet.sas.audit" log.
	 */
	public static class AuditLocal {

		private static final Logger AUDIT_LOGGER = Logger.getLogger("com.adventnet.sas.audit"); //No I18N

		public void audit(String message) {
			audit(message, GridService.USERNAME + "@" + GRID.getLocalServerAddress(), null);
		}

		public void audit(String message, String actor, String category) {
			AUDIT_LOGGER.log(Level.INFO, "[{0}] {1}: {2}", new Object[] {category, actor, message}); //No I18N
		}

		public void log(String message, String actor, String category) {
			audit(message, actor, category);
		}

		/**
		 * Records the failure of the node (user@address) of the kind (such as APPLICATION_SERVER).
		 */
		public void logFailure(String affectedNode, String description, String type) {
			audit("Failure:" + description, affectedNode, type); //No I18N
		}
	}

	/**
	 * This server in the grid: its ID (com.adventnet.sas.server.id) and address.
	 */
	public static class GridRemote {

		public long getLocalServerID() {
			String id = Configuration.getString("com.adventnet.sas.server.id");
			if (id == null) {
				throw new IllegalStateException("com.adventnet.sas.server.id is not configured"); //No I18N
			}
			return Long.parseLong(id);
		}

		public String getLocalServerAddress() {
			return GridService.localAddress;
		}

		private volatile com.adventnet.sas.provisioning.sitereplication.GridDetails gridDetails;

		/**
		 * The grid's row of GridDetails (GRIDNAME, GRIDTYPE, MASTERGRID_CONTACTURL, TRANSPOSERIP,
		 * STATE), kept once read until resetGridDetails.
		 */
		public com.adventnet.sas.provisioning.sitereplication.GridDetails getGridDetails() throws Exception {
			if (gridDetails == null) {
				try (java.sql.Connection con = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
						java.sql.Statement st = con.createStatement();
						java.sql.ResultSet rs = st.executeQuery("SELECT GRIDNAME, GRIDTYPE, MASTERGRID_CONTACTURL, TRANSPOSERIP, STATE FROM GridDetails")) { //No I18N
					if (!rs.next()) {
						throw new IllegalStateException("The grid has no GridDetails"); //No I18N
					}
					gridDetails = new com.adventnet.sas.provisioning.sitereplication.GridDetails(rs.getString(1), rs.getInt(2), rs.getString(3), rs.getString(4), rs.getInt(5));
				}
			}
			return gridDetails;
		}

		public void resetGridDetails() {
			gridDetails = null;
		}

		/**
		 * A replaced application server that beats again is operational and replaceable again.
		 */
		public void updateAppServerStatus(Long appServerID) throws Exception {
			com.adventnet.sas.server.GridResource.setStatus(appServerID, "OPERATIONALSTATUS", 1); //No I18N
			com.adventnet.sas.provisioning.ReplacementPreference.setReplacementStatus(appServerID, 1);
		}

		/**
		 * The application server of the ID when it is marked failed (OPERATIONALSTATUS 0 in
		 * GridResources), else null.
		 */
		public com.adventnet.sas.provisioning.AppSvrDetail getFailedAppSvrDetail(Long appServerID) throws Exception {
			try (java.sql.Connection con = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
					java.sql.PreparedStatement ps = con.prepareStatement("SELECT AppServer.IP FROM AppServer INNER JOIN GridResources ON GridResources.RESOURCEID = AppServer.ID WHERE AppServer.ID = ? AND GridResources.OPERATIONALSTATUS = 0")) { //No I18N
				ps.setLong(1, appServerID);
				try (java.sql.ResultSet rs = ps.executeQuery()) {
					return rs.next() ? new com.adventnet.sas.provisioning.AppSvrDetail(appServerID, rs.getString(1)) : null;
				}
			}
		}
	}

	/**
	 * Provisions the grid's servers, through the provisioning operations "addNode" (a server, with
	 * the cluster tag and what it is to run) and "addClusterIp" (see ZacTask).
	 */
	public static class ProvisioningRemote {

		public void provisionNode(String ip, String clusterTag, boolean isNode, String metaData) throws Exception {
			com.adventnet.sas.provisioning.ZacTask.start(isNode ? "addNode" : "addClusterIp", ip, ip + " " + clusterTag + " " + metaData); //No I18N
		}

		/**
		 * The address of the application server of the ID, or null when the grid has none.
		 */
		public String getServiceIP(Long serverID) throws Exception {
			try (java.sql.Connection con = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
					java.sql.PreparedStatement ps = con.prepareStatement("SELECT IP FROM AppServer WHERE ID = ?")) { //No I18N
				ps.setLong(1, serverID);
				try (java.sql.ResultSet rs = ps.executeQuery()) {
					return rs.next() ? rs.getString(1) : null;
				}
			}
		}

		public void provisionNode(String ip, String clusterTag, boolean isNode) throws Exception {
			provisionNode(ip, clusterTag, isNode, null);
		}

		/**
		 * Provisions the cluster of the detail (provisioning operation "addRedisCluster"); isDR
		 * for the disaster-recovery site.
		 */
		public void provisionRedisCluster(com.adventnet.sas.provisioning.cluster.ClusterDetail cd, boolean isDR) throws Exception {
			StringBuilder args = new StringBuilder(cd.publicIP + " " + cd.masterIP + " " + cd.slaveIP + " " + isDR);
			for (String name : cd.miscDetails.stringPropertyNames()) {
				args.append(' ').append(name).append('=').append(cd.miscDetails.getProperty(name));
			}
			com.adventnet.sas.provisioning.ZacTask.start("addRedisCluster", cd.publicIP, args.toString()); //No I18N
		}
	}
}
