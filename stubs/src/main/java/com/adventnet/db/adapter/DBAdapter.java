// Stand-in for the persistence framework's database adapter (outside code that no registry
// serves): what the program asks of the database itself, through JDBC's metadata.
package com.adventnet.db.adapter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DBAdapter {

	private final SQLGenerator sqlGenerator = new SQLGenerator();

	public SQLGenerator getSQLGenerator() {
		return sqlGenerator;
	}

	/**
	 * Whether the schema (the connection's own when null or not found) holds the table.
	 */
	public boolean isTablePresentInDB(Connection con, String schema, String tableName) throws SQLException {
		try (ResultSet rs = con.getMetaData().getTables(null, null, null, new String[] {"TABLE"})) { //No I18N
			while (rs.next()) {
				String tableSchema = rs.getString("TABLE_SCHEM"); //No I18N
				String catalog = rs.getString("TABLE_CAT"); //No I18N
				boolean inSchema = schema == null || schema.equalsIgnoreCase(tableSchema) || schema.equalsIgnoreCase(catalog)
						|| String.valueOf(con.getSchema()).equalsIgnoreCase(tableSchema);
				if (inSchema && rs.getString("TABLE_NAME").equalsIgnoreCase(tableName)) { //No I18N
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Makes the schema the connection's current one.
	 */
	public void connectTo(Connection con, String schema) throws SQLException {
		con.setSchema(schema);
	}
}
