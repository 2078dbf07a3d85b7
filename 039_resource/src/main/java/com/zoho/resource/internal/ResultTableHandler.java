package com.zoho.resource.internal;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.adventnet.ds.ResultSetHandler;

/**
 * The rows of a query as a table: the columns' names (as the database labels them) and the rows,
 * each an array of its values in that order.
 */
public class ResultTableHandler implements ResultSetHandler {

	public final List<String> columns = new ArrayList<String>();
	public final List<Object[]> rows = new ArrayList<Object[]>();

	@Override
	public void handleResultSet(ResultSet resultSet) throws SQLException {
		ResultSetMetaData md = resultSet.getMetaData();
		columns.clear();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			columns.add(md.getColumnLabel(i));
		}
		while (resultSet.next()) {
			Object[] row = new Object[columns.size()];
			for (int i = 0; i < row.length; i++) {
				row[i] = resultSet.getObject(i + 1);
			}
			rows.add(row);
		}
	}

	public boolean isEmpty() {
		return rows.isEmpty();
	}

	/**
	 * A row's values by their column names.
	 */
	public Map<String, Object> convertToMap(Object[] row) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < columns.size() && i < row.length; i++) {
			map.put(columns.get(i), row[i]);
		}
		return map;
	}

	/**
	 * The first row, null when there is none.
	 */
	public Object[] getRow() {
		return rows.isEmpty() ? null : rows.get(0);
	}

	/**
	 * The first row by column names, null when there is none.
	 */
	public Map<String, Object> getMap() {
		return rows.isEmpty() ? null : convertToMap(rows.get(0));
	}

	/**
	 * The first column of the first row, null when there is none.
	 */
	public Object getValue() {
		return rows.isEmpty() || columns.isEmpty() ? null : rows.get(0)[0];
	}

	/**
	 * The values of column (of table; the name compared ignoring case, with or without the table
	 * before it) in each row.
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> getValues(String table, String column) {
		int index = -1;
		for (int i = 0; i < columns.size() && index < 0; i++) {
			String name = columns.get(i);
			if (name.equalsIgnoreCase(column) || (table != null && name.equalsIgnoreCase(table + "." + column))) { //No I18N
				index = i;
			}
		}
		List<T> values = new ArrayList<T>();
		if (index < 0) {
			throw new IllegalArgumentException("No column " + column + " in the result"); //No I18N
		}
		for (Object[] row : rows) {
			values.add((T) row[index]);
		}
		return values;
	}
}
