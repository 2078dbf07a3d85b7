package com.zoho.resource.util;

public class RESTUtil
{
	/**
	 * Gives the SQL table that holds the rows of a resource table of a service. Every table enum
	 * of the resource holders passes its service ("accounts"), its resource table (table(), in
	 * lower case) and the SQL table that its rows are kept in (an "IAM"-prefixed name written out
	 * by hand, which is not derived from the resource name). The persistence queries are built on
	 * the returned name.
	 */
	public static String checkROTable(String service, String table, String sqlTable)
	{
		return sqlTable;
	}
}
