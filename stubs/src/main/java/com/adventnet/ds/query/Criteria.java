// Stand-in for the query API's criteria of the persistence framework (outside code that no
// registry serves): a column compared with a value, written as SQL with the value as a parameter.
package com.adventnet.ds.query;

import java.util.List;

public class Criteria {

	private final Column column;
	private final Object value;
	private final int comparator;

	public Criteria(Column column, Object value, int comparator) {
		this.column = column;
		this.value = value;
		this.comparator = comparator;
	}

	public Column getColumn() {
		return column;
	}

	public Object getValue() {
		return value;
	}

	public int getComparator() {
		return comparator;
	}

	/**
	 * The condition with "?" for the value, whose parameter is added to params.
	 */
	public String toSQL(List<Object> params) {
		String op;
		switch (comparator) {
		case QueryConstants.EQUAL:
			op = value == null ? " IS NULL" : " = ?"; //No I18N
			break;
		case QueryConstants.NOT_EQUAL:
			op = value == null ? " IS NOT NULL" : " <> ?"; //No I18N
			break;
		default:
			throw new UnsupportedOperationException("comparator " + comparator); //No I18N
		}
		if (value != null) {
			params.add(value);
		}
		return column.getColumnName() + op;
	}
}
