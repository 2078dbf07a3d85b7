// Stand-in for the query API's criteria of the persistence framework (outside code that no
// registry serves): a column compared with a value (or with another column), or two criteria
// joined by AND or OR; written as SQL with the values as parameters, or checked against a row
// held in memory. The comparator codes are those of QueryConstants.
package com.adventnet.ds.query;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import com.adventnet.persistence.Row;

public class Criteria {

	private final Column column;
	private final Object value;
	private final int comparator;
	private final boolean caseSensitive;
	private final Criteria left;
	private final Criteria right;
	private final String operator;

	public Criteria(Column column, Object value, int comparator) {
		this(column, value, comparator, true);
	}

	public Criteria(Column column, Object value, int comparator, boolean caseSensitive) {
		this.column = column;
		// A constant of an enum (a digest's type, a user type) stands for its name.
		this.value = value instanceof Enum ? value.toString() : value;
		this.comparator = comparator;
		this.caseSensitive = caseSensitive;
		this.left = null;
		this.right = null;
		this.operator = null;
	}

	private Criteria(Criteria left, String operator, Criteria right) {
		this.column = left.getColumn();
		this.value = left.getValue();
		this.comparator = left.getComparator();
		this.caseSensitive = left.isCaseSenitive();
		this.left = left;
		this.right = right;
		this.operator = operator;
	}

	/**
	 * A new criteria that holds where this one and the other both hold.
	 */
	public Criteria and(Criteria other) {
		return other == null ? this : new Criteria(this, "AND", other); //No I18N
	}

	public Criteria and(Column column, Object value, int comparator) {
		return and(new Criteria(column, value, comparator));
	}

	public Criteria and(Column column, Object value, int comparator, boolean caseSensitive) {
		return and(new Criteria(column, value, comparator, caseSensitive));
	}

	/**
	 * A new criteria that holds where this one or the other holds.
	 */
	public Criteria or(Criteria other) {
		return other == null ? this : new Criteria(this, "OR", other); //No I18N
	}

	public Criteria or(Column column, Object value, int comparator) {
		return or(new Criteria(column, value, comparator));
	}

	/**
	 * The column of the comparison (of the first one, for criteria joined by AND or OR).
	 */
	public Column getColumn() {
		return column;
	}

	public Object getValue() {
		return value;
	}

	public int getComparator() {
		return comparator;
	}

	public boolean isCaseSenitive() {
		return caseSensitive;
	}

	/**
	 * The condition with "?" for each value, whose parameters are added to params in order.
	 */
	public String toSQL(List<Object> params) {
		if (operator != null) {
			return "(" + left.toSQL(params) + ") " + operator + " (" + right.toSQL(params) + ")"; //No I18N
		}
		String col = column.toSQL(params);
		if (value instanceof Column) {
			return col + operatorSQL() + ((Column) value).toSQL(params);
		}
		List<Object> values = values();
		boolean text = !caseSensitive && !values.isEmpty() && values.get(0) instanceof String;
		if (text) {
			col = "UPPER(" + col + ")"; //No I18N
		}
		String mark = text ? "UPPER(?)" : "?"; //No I18N
		switch (comparator) {
		case QueryConstants.EQUAL:
		case QueryConstants.NOT_EQUAL:
			if (value == null) {
				return col + (comparator == QueryConstants.EQUAL ? " IS NULL" : " IS NOT NULL"); //No I18N
			}
			if (isMany()) {
				return col + in(values, params, mark, comparator == QueryConstants.NOT_EQUAL);
			}
			params.add(value);
			return col + operatorSQL() + mark;
		case QueryConstants.IN:
		case QueryConstants.NOT_IN:
			return col + in(values, params, mark, comparator == QueryConstants.NOT_IN);
		case QueryConstants.BETWEEN:
			params.add(values.get(0));
			params.add(values.get(1));
			return col + " BETWEEN " + mark + " AND " + mark; //No I18N
		case QueryConstants.LIKE:
		case QueryConstants.NOT_LIKE:
			params.add(String.valueOf(value).replace('*', '%'));
			return col + operatorSQL() + mark;
		case QueryConstants.STARTS_WITH:
		case QueryConstants.ENDS_WITH:
		case QueryConstants.CONTAINS:
		case QueryConstants.NOT_CONTAINS:
			params.add(pattern(String.valueOf(value)));
			return col + operatorSQL() + mark;
		default:
			params.add(value);
			return col + operatorSQL() + mark;
		}
	}

	private String operatorSQL() {
		switch (comparator) {
		case QueryConstants.EQUAL:
			return " = "; //No I18N
		case QueryConstants.NOT_EQUAL:
			return " <> "; //No I18N
		case QueryConstants.GREATER_EQUAL:
			return " >= "; //No I18N
		case QueryConstants.GREATER_THAN:
			return " > "; //No I18N
		case QueryConstants.LESS_EQUAL:
			return " <= "; //No I18N
		case QueryConstants.LESS_THAN:
			return " < "; //No I18N
		case QueryConstants.LIKE:
		case QueryConstants.STARTS_WITH:
		case QueryConstants.ENDS_WITH:
		case QueryConstants.CONTAINS:
			return " LIKE "; //No I18N
		case QueryConstants.NOT_LIKE:
		case QueryConstants.NOT_CONTAINS:
			return " NOT LIKE "; //No I18N
		default:
			throw new UnsupportedOperationException("comparator " + comparator); //No I18N
		}
	}

	private String pattern(String text) {
		String escaped = text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_"); //No I18N
		return (comparator == QueryConstants.STARTS_WITH ? "" : "%") + escaped + (comparator == QueryConstants.ENDS_WITH ? "" : "%"); //No I18N
	}

	private static String in(List<Object> values, List<Object> params, String mark, boolean not) {
		if (values.isEmpty()) {
			return not ? " IS NOT NULL OR 1 = 1" : " IS NULL AND 1 = 0"; //No I18N
		}
		StringBuilder sql = new StringBuilder(not ? " NOT IN (" : " IN ("); //No I18N
		for (int i = 0; i < values.size(); i++) {
			sql.append(i == 0 ? "" : ", ").append(mark); //No I18N
			params.add(values.get(i));
		}
		return sql.append(')').toString();
	}

	private boolean isMany() {
		return value instanceof Collection || (value != null && value.getClass().isArray() && !(value instanceof byte[]));
	}

	/**
	 * The value as a list: the elements of an array or a collection, else the value alone.
	 */
	private List<Object> values() {
		List<Object> out = new ArrayList<Object>();
		if (value instanceof Collection) {
			out.addAll((Collection<?>) value);
		} else if (isMany()) {
			for (int i = 0; i < Array.getLength(value); i++) {
				out.add(Array.get(value, i));
			}
		} else if (value != null) {
			out.add(value);
		}
		return out;
	}

	/**
	 * Whether the row (of the column's table, or any row for a column without one) meets the
	 * criteria; a row of another table meets a comparison on its table's column only when the
	 * criteria names no column of the row's table.
	 */
	public boolean matches(Row row) {
		if (operator != null) {
			return "AND".equals(operator) ? left.matches(row) && right.matches(row) : left.matches(row) || right.matches(row); //No I18N
		}
		if (column.getTableAlias() != null && !column.getTableAlias().equalsIgnoreCase(row.getTableName())) {
			return true;
		}
		Object actual = row.get(column.getColumnName());
		List<Object> values = value instanceof Column ? listOf(row.get(((Column) value).getColumnName())) : values();
		switch (comparator) {
		case QueryConstants.EQUAL:
		case QueryConstants.IN:
			return value == null ? actual == null : contains(values, actual);
		case QueryConstants.NOT_EQUAL:
		case QueryConstants.NOT_IN:
			return value == null ? actual != null : !contains(values, actual);
		case QueryConstants.BETWEEN:
			return actual != null && compare(actual, values.get(0)) >= 0 && compare(actual, values.get(1)) <= 0;
		case QueryConstants.GREATER_EQUAL:
			return actual != null && compare(actual, values.get(0)) >= 0;
		case QueryConstants.GREATER_THAN:
			return actual != null && compare(actual, values.get(0)) > 0;
		case QueryConstants.LESS_EQUAL:
			return actual != null && compare(actual, values.get(0)) <= 0;
		case QueryConstants.LESS_THAN:
			return actual != null && compare(actual, values.get(0)) < 0;
		default:
			String like = comparator == QueryConstants.LIKE || comparator == QueryConstants.NOT_LIKE ? String.valueOf(value).replace('*', '%') : pattern(String.valueOf(value));
			boolean found = actual != null && likeMatches(String.valueOf(actual), like);
			return comparator == QueryConstants.NOT_LIKE || comparator == QueryConstants.NOT_CONTAINS ? !found : found;
		}
	}

	private static List<Object> listOf(Object one) {
		List<Object> out = new ArrayList<Object>();
		out.add(one);
		return out;
	}

	private boolean contains(List<Object> values, Object actual) {
		for (Object candidate : values) {
			if (actual != null && candidate != null && compare(actual, candidate) == 0) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private int compare(Object actual, Object expected) {
		if (actual instanceof Number && expected instanceof Number) {
			return new java.math.BigDecimal(actual.toString()).compareTo(new java.math.BigDecimal(expected.toString()));
		}
		if (actual instanceof Comparable && actual.getClass().isInstance(expected)) {
			if (!caseSensitive && actual instanceof String) {
				return ((String) actual).compareToIgnoreCase((String) expected);
			}
			return ((Comparable) actual).compareTo(expected);
		}
		String a = String.valueOf(actual);
		String b = String.valueOf(expected);
		return caseSensitive ? a.compareTo(b) : a.compareToIgnoreCase(b);
	}

	private boolean likeMatches(String text, String like) {
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < like.length(); i++) {
			char c = like.charAt(i);
			if (c == '\\' && i + 1 < like.length()) {
				regex.append(Pattern.quote(String.valueOf(like.charAt(++i))));
			} else if (c == '%') {
				regex.append(".*"); //No I18N
			} else if (c == '_') {
				regex.append('.');
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		return Pattern.compile(regex.toString(), caseSensitive ? Pattern.DOTALL : Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(text).matches();
	}

	/**
	 * The condition as SQL text with its values written in: numbers as they are, other values
	 * quoted.
	 */
	@Override
	public String toString() {
		List<Object> params = new ArrayList<Object>();
		String sql = toSQL(params);
		StringBuilder text = new StringBuilder();
		int next = 0;
		for (char c : sql.toCharArray()) {
			if (c != '?') {
				text.append(c);
				continue;
			}
			Object param = params.get(next++);
			text.append(param instanceof Number ? param.toString() : "'" + String.valueOf(param).replace("\\", "\\\\").replace("'", "''") + "'"); //No I18N
		}
		return text.toString();
	}
}
