package com.adventnet.sas.signup;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sas.ds.SASThreadLocal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.logging.Logger;

/**
 * Locks a data space's account while its data moves, and unlocks it afterwards, through the
 * ACCOUNTSTATUS of its UserDomains row in the main database (3 locked, 1 active, as the data-store
 * mover sets them).
 */
public class ImportExportUtil {

	private static final Logger LOGGER = Logger.getLogger(ImportExportUtil.class.getName());

	static final int LOCKED = 3;
	static final int ACTIVE = 1;

	/**
	 * Locks the account; its users can use it again only once it is unlocked.
	 */
	public static void logOffUserAndlockAccount(Long id) throws Exception {
		setStatus(id, null, LOCKED);
	}

	/**
	 * Unlocks the account, while it stays with the given customer.
	 */
	public static void unLockAccount(Long id, Long customerId) throws Exception {
		setStatus(id, customerId, ACTIVE);
	}

	private static void setStatus(Long id, Long customerId, int status) throws Exception {
		Object previous = SASThreadLocal.setToMainDatabase();
		try (Connection con = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = con.prepareStatement("UPDATE UserDomains SET ACCOUNTSTATUS = ? WHERE ID = ?" + (customerId == null ? "" : " AND CUSTOMERID = ?"))) { //No I18N
			ps.setInt(1, status);
			ps.setLong(2, id);
			if (customerId != null) {
				ps.setLong(3, customerId);
			}
			LOGGER.info("Account " + id + " status set to " + status + " (" + ps.executeUpdate() + " rows)"); //No I18N
		} finally {
			SASThreadLocal.setThreadLocal(previous);
		}
	}
}
