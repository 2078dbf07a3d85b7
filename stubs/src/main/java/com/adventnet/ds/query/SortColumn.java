// Stand-in for the query API's sort column of the persistence framework (outside code that no
// registry serves): a column a select orders by, ascending or not, with or without regard to case.
package com.adventnet.ds.query;

public class SortColumn {

	private final Column column;
	private final boolean ascending;
	private final boolean caseSensitive;

	public SortColumn(Column column, boolean ascending) {
		this(column, ascending, true);
	}

	public SortColumn(Column column, boolean ascending, boolean caseSensitive) {
		this.column = column;
		this.ascending = ascending;
		this.caseSensitive = caseSensitive;
	}

	public SortColumn(String tableAlias, String columnName, boolean ascending) {
		this(Column.getColumn(tableAlias, columnName), ascending, true);
	}

	public SortColumn(String tableAlias, String columnName, boolean ascending, boolean caseSensitive) {
		this(Column.getColumn(tableAlias, columnName), ascending, caseSensitive);
	}

	public Column getColumn() {
		return column;
	}

	public boolean isAscending() {
		return ascending;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}
}
