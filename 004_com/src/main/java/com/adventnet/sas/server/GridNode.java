package com.adventnet.sas.server;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The servers (nodes) of the grid, by their addresses (GridAddress), and the accounts on them
 * (GridAccount).
 */
public class GridNode {

	/**
	 * True when a server of the grid has the address.
	 */
	public static boolean doesAddressExist(String ip) throws Exception {
		return query("SELECT ADDRESSID FROM GridAddress WHERE ADDRESS = ?", ip) != null; //No I18N
	}

	/**
	 * The ID of the account of the user on the server of the address, or null when it has none.
	 */
	public static Long getAccountID(String ip, String userName) throws Exception {
		return query("SELECT GridAccount.ACCOUNTID FROM GridAccount INNER JOIN GridAddress ON GridAddress.ADDRESSID = GridAccount.ADDRESSID WHERE GridAddress.ADDRESS = ? AND GridAccount.USERNAME = ?", ip, userName); //No I18N
	}

	private static Long query(String sql, String... values) throws Exception {
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setString(i + 1, values[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getLong(1) : null;
			}
		}
	}
}
