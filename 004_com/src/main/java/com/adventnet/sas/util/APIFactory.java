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
	}
}
