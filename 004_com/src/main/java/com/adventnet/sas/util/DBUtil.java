package com.adventnet.sas.util;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs the SQL of the application server's own tables on the database's connections and reads
 * the answers as text or numbers. Columns are numbered from 1.
 */
public class DBUtil {

	private static final Logger LOGGER = Logger.getLogger(DBUtil.class.getName());

	/**
	 * Runs one statement and returns how many rows it changed.
	 */
	public static int executeUpdate(String sql) throws Exception {
		try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
			return statement.executeUpdate(sql);
		}
	}

	/**
	 * Every row as a list of the text of its first noOfColumns columns.
	 */
	public static List<List<String>> getResultAsList(String sql, int noOfColumns) throws Exception {
		List<List<String>> rows = new ArrayList<List<String>>();
		try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			while (rs.next()) {
				List<String> row = new ArrayList<String>();
				for (int i = 1; i <= noOfColumns; i++) {
					row.add(rs.getString(i));
				}
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * The text of the column in every row.
	 */
	public static List<String> getResults(String sql, int column) throws Exception {
		List<String> values = new ArrayList<String>();
		try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			while (rs.next()) {
				values.add(rs.getString(column));
			}
		}
		return values;
	}

	/**
	 * The column of every row as a number; SQL NULL reads as null.
	 */
	public static List<Long> getResultsAsLong(String sql, int column) throws Exception {
		List<Long> values = new ArrayList<Long>();
		for (String value : getResults(sql, column)) {
			values.add(value == null ? null : Long.valueOf(value.trim()));
		}
		return values;
	}

	/**
	 * The text of the column in the first row, or null when there is no row.
	 */
	public static String getResult(String sql, int column) throws Exception {
		List<String> values = getResults(sql, column);
		return values.isEmpty() ? null : values.get(0);
	}

	/**
	 * The first column of the first row as a number, or null when there is no row.
	 */
	public static Long getResultSetAsLong(String sql) throws Exception {
		String value = getResult(sql, 1);
		return value == null ? null : Long.valueOf(value.trim());
	}

	public static boolean hasResult(String sql) throws Exception {
		try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			return rs.next();
		}
	}

	/**
	 * The first column of each row mapped to its second, in the order of the rows.
	 */
	public static Map<String, String> getResultSetAsMap(String sql) throws Exception {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (List<String> row : getResultAsList(sql, 2)) {
			map.put(row.get(0), row.get(1));
		}
		return map;
	}

	/**
	 * Closes what is given, in that order; a null is skipped and a failure is only logged.
	 */
	public static void safeClose(ResultSet rs, Statement statement, Connection connection) {
		for (AutoCloseable closeable : new AutoCloseable[] {rs, statement, connection}) {
			if (closeable != null) {
				try {
					closeable.close();
				} catch (Exception e) {
					LOGGER.log(Level.INFO, "Exception while closing " + closeable, e);
				}
			}
		}
	}

	/**
	 * A query's open result, with the statement and connection that it holds until close.
	 */
	public static class RS {

		public final ResultSet result;
		private final Statement statement;
		private final Connection connection;

		RS(Connection connection, Statement statement, ResultSet result) {
			this.connection = connection;
			this.statement = statement;
			this.result = result;
		}

		public void close() {
			safeClose(result, statement, connection);
		}
	}

	/**
	 * Runs the query and leaves its result open; the caller closes it.
	 */
	public static RS executeQuery(String sql) throws Exception {
		Connection connection = RelationalAPI.getInstance().getConnection();
		Statement statement = null;
		try {
			statement = connection.createStatement();
			return new RS(connection, statement, statement.executeQuery(sql));
		} catch (Exception e) {
			safeClose(null, statement, connection);
			throw e;
		}
	}
}
