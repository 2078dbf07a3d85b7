// Stand-in for the query API's data set of the persistence framework (outside code that no
// registry serves): the open result of a query, read row by row; each column also names the table
// and column it belongs to, as the query selected it.
package com.adventnet.ds.query;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class DataSet implements AutoCloseable {

	private final Statement statement;
	private final ResultSet resultSet;
	private final String[] tableNames;
	private final String[] columnNames;

	/**
	 * tableNames and columnNames give, for each column of the result (from 1), the table and the
	 * column it stands for.
	 */
	public DataSet(Statement statement, ResultSet resultSet, List<String> tableNames, List<String> columnNames) {
		this.statement = statement;
		this.resultSet = resultSet;
		this.tableNames = tableNames.toArray(new String[0]);
		this.columnNames = columnNames.toArray(new String[0]);
	}

	public boolean next() throws SQLException {
		return resultSet.next();
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getTableName(int columnIndex) {
		return tableNames[columnIndex - 1];
	}

	public String getColumnName(int columnIndex) {
		return columnNames[columnIndex - 1];
	}

	public Object getValue(int columnIndex) throws SQLException {
		return resultSet.getObject(columnIndex);
	}

	public String getString(int columnIndex) throws SQLException {
		return resultSet.getString(columnIndex);
	}

	public void close() {
		try {
			statement.close();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
