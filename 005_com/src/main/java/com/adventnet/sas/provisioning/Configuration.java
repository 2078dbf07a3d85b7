package com.adventnet.sas.provisioning;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;

/**
 * The grid's configuration: name and value pairs shared by every server of the grid, kept in the
 * GridConfiguration table.
 */
public class Configuration {

	/**
	 * True on an application server that only reads (sas.appserver.readonly): it takes the grid's
	 * configuration from the grid configuration database instead of the main database.
	 */
	public static boolean isAppReadOnly = com.zoho.conf.Configuration.getBoolean("sas.appserver.readonly", "false"); //No I18N

	/**
	 * The value of the name, or null when the grid has none.
	 */
	public static String get(String name) throws Exception {
		Row row = DataAccess.get("GridConfiguration", new Criteria(new Column("GridConfiguration", "NAME"), name, QueryConstants.EQUAL)).getFirstRow("GridConfiguration"); //No I18N
		return row == null ? null : (String) row.get("VALUE"); //No I18N
	}

	public static int getInt(String name) throws Exception {
		String value = get(name);
		if (value == null) {
			throw new Exception("Grid configuration " + name + " is not set"); //No I18N
		}
		return Integer.parseInt(value.trim());
	}
}
