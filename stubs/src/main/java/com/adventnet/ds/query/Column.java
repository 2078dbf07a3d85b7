// Stand-in for the query API's column of the persistence framework (outside code that no registry
// serves): a column of a table ("*" for all of them), or a function of columns and values such as
// COUNT, DISTINCT or regexp, which a select names under its table alias and column name.
package com.adventnet.ds.query;

import java.util.List;

public class Column {

	private String tableAlias;
	private String columnName;
	private String function;
	private Object[] arguments;
	private int type;

	public Column(String tableAlias, String columnName) {
		this.tableAlias = tableAlias;
		this.columnName = columnName;
	}

	public static Column getColumn(String tableAlias, String columnName) {
		return new Column(tableAlias, columnName);
	}

	/**
	 * The function applied to the arguments (columns or values); named after its first column.
	 */
	public static Column createFunction(String function, Object... arguments) {
		Column first = null;
		for (Object argument : arguments) {
			if (argument instanceof Column) {
				first = (Column) argument;
				break;
			}
		}
		Column column = new Column(first == null ? null : first.getTableAlias(), first == null ? function : first.getColumnName());
		column.function = function;
		column.arguments = arguments;
		return column;
	}

	public Column count() {
		return createFunction("COUNT", this); //No I18N
	}

	public Column distinct() {
		return createFunction("DISTINCT", this); //No I18N
	}

	public String getTableAlias() {
		return tableAlias;
	}

	public void setTableAlias(String tableAlias) {
		this.tableAlias = tableAlias;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	/**
	 * The SQL type (java.sql.Types) of the function's result.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	boolean isFunction() {
		return function != null;
	}

	/**
	 * The column as SQL, qualified by its table alias; values of a function are added to params.
	 */
	public String toSQL(List<Object> params) {
		if (function == null) {
			return tableAlias == null ? columnName : tableAlias + "." + columnName; //No I18N
		}
		StringBuilder args = new StringBuilder();
		for (Object argument : arguments) {
			args.append(args.length() == 0 ? "" : ", "); //No I18N
			if (argument instanceof Column) {
				args.append(((Column) argument).toSQL(params));
			} else {
				args.append('?');
				params.add(argument);
			}
		}
		if ("DISTINCT".equalsIgnoreCase(function)) { //No I18N
			return "DISTINCT " + args; //No I18N
		}
		return ("regexp".equalsIgnoreCase(function) ? "REGEXP_LIKE" : function.toUpperCase()) + "(" + args + ")"; //No I18N
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Column)) {
			return false;
		}
		Column column = (Column) other;
		return function == null && column.function == null && String.valueOf(tableAlias).equalsIgnoreCase(String.valueOf(column.tableAlias))
				&& String.valueOf(columnName).equalsIgnoreCase(String.valueOf(column.columnName));
	}

	@Override
	public int hashCode() {
		return String.valueOf(columnName).toUpperCase().hashCode();
	}

	@Override
	public String toString() {
		return tableAlias + "." + columnName; //No I18N
	}
}
