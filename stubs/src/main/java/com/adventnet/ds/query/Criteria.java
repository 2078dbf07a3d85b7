// Stand-in for the query API's criteria of the persistence framework (outside code that no
// registry serves): a column compared with a value, written as SQL with the value as a parameter.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class Criteria {

	private final Column column;
	private final Object value;
	private final int comparator;
	private final List<Criteria> andCriteria = new ArrayList<Criteria>();

	public Criteria(Column column, Object value, int comparator) {
		this.column = column;
		this.value = value;
		this.comparator = comparator;
	}

	/**
	 * A new criteria that holds where this one and the other both hold.
	 */
	public Criteria and(Criteria other) {
		Criteria both = new Criteria(column, value, comparator);
		both.andCriteria.addAll(andCriteria);
		both.andCriteria.add(other);
		return both;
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
		StringBuilder sql = new StringBuilder(column.getColumnName()).append(op);
		for (Criteria other : andCriteria) {
			sql.append(" AND (").append(other.toSQL(params)).append(')'); //No I18N
		}
		return sql.toString();
	}
}
