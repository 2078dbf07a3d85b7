package com.zoho.resource;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A condition on the columns of a resource's table: a column, a comparator and a value, with the
 * criteria joined to it by and() and or(). A criteria holds when it and all its ANDs hold, or when
 * one of its ORs holds: a.and(b).or(c) is (a AND b) OR c.
 * <p>
 * Its text form (toString, parse) travels in a URI's query string.
 */
public class Criteria {

	/**
	 * The comparators. getOperatorType() gives the comparator code of the persistence query API.
	 */
	public enum Comparator {
		EQUALS(0),
		NOT_EQUALS(1),
		LIKE(2),
		NOT_LIKE(3),
		GREATER_EQUALS(4),
		GREATER_THAN(5),
		LESS_EQUALS(6),
		LESS_THAN(7),
		IN(8),
		NOT_IN(9),
		STARTS_WITH(10),
		ENDS_WITH(11),
		CONTAINS(12),
		NOT_CONTAINS(13),
		BETWEEN(14);

		private final int operatorType;

		Comparator(int operatorType) {
			this.operatorType = operatorType;
		}

		public int getOperatorType() {
			return operatorType;
		}

		/**
		 * Whether the comparator takes more than one value (a list or a range).
		 */
		public boolean isMultiValue() {
			return this == IN || this == NOT_IN || this == BETWEEN;
		}
	}

	/**
	 * A column of a resource's table: the table (the lower-case resource name, as the column
	 * enums' table() gives it) and the column name.
	 */
	public static class Column {
		private final String tableName;
		private final String columnName;

		public Column(String tableName, String columnName) {
			this.tableName = tableName;
			this.columnName = columnName;
		}

		/**
		 * A constant of a resource's column enum: its table is the enum's name in lower case,
		 * its column the constant's name.
		 */
		public Column(Enum<?> column) {
			this(column.getDeclaringClass().getSimpleName().toLowerCase(), column.name());
		}

		public String getTableName() {
			return tableName;
		}

		public String getColumnName() {
			return columnName;
		}

		@Override
		public String toString() {
			return tableName + "." + columnName; //No I18N
		}
	}

	private final Column column;
	private final Comparator comparator;
	private final Object value;
	private boolean caseSensitive = true;
	private final List<Criteria> ands = new ArrayList<Criteria>();
	private final List<Criteria> ors = new ArrayList<Criteria>();

	public Criteria(Column column, Comparator comparator, Object value) {
		this.column = column;
		this.comparator = comparator;
		this.value = value;
	}

	public Criteria(Enum<?> column, Comparator comparator, Object value) {
		this(new Column(column), comparator, value);
	}

	public Criteria(Enum<?> column, Object value) {
		this(new Column(column), Comparator.EQUALS, value);
	}

	/**
	 * A criteria whose text values compare ignoring case unless caseSensitive.
	 */
	public Criteria(Enum<?> column, Comparator comparator, Object value, boolean caseSensitive) {
		this(new Column(column), comparator, value);
		this.caseSensitive = caseSensitive;
	}

	/**
	 * A criteria on the column of the table (the table's resource name and the column's name).
	 */
	public Criteria(String tableName, String columnName, Comparator comparator, Object value, boolean caseSensitive) {
		this(new Column(tableName, columnName), comparator, value);
		this.caseSensitive = caseSensitive;
	}

	/**
	 * Whether text values compare with their case (the default).
	 */
	public boolean isCaseSenitive() {
		return caseSensitive;
	}

	public Criteria and(Criteria criteria) {
		ands.add(criteria);
		return this;
	}

	public Criteria and(Enum<?> column, Object value) {
		return and(new Criteria(column, value));
	}

	public Criteria and(Enum<?> column, Comparator comparator, Object value) {
		return and(new Criteria(column, comparator, value));
	}

	public Criteria and(Enum<?> column, Comparator comparator, Object value, boolean caseSensitive) {
		return and(new Criteria(column, comparator, value, caseSensitive));
	}

	public Criteria or(Criteria criteria) {
		ors.add(criteria);
		return this;
	}

	public Criteria or(Enum<?> column, Object value) {
		return or(new Criteria(column, value));
	}

	public Criteria or(Enum<?> column, Comparator comparator, Object value) {
		return or(new Criteria(column, comparator, value));
	}

	public Column getColumn() {
		return column;
	}

	public Comparator getComparator() {
		return comparator;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * The value as a list: the elements of an array or collection, else the value alone.
	 */
	public List<Object> getValues() {
		return valuesOf(value);
	}

	private static List<Object> valuesOf(Object value) {
		List<Object> values = new ArrayList<Object>();
		if (value instanceof Collection) {
			values.addAll((Collection<?>) value);
		} else if (value != null && value.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(value); i++) {
				values.add(Array.get(value, i));
			}
		} else {
			values.add(value);
		}
		return values;
	}

	public boolean hasAND() {
		return !ands.isEmpty();
	}

	public List<Criteria> getANDs() {
		return ands;
	}

	public boolean hasOR() {
		return !ors.isEmpty();
	}

	public List<Criteria> getORs() {
		return ors;
	}

	public boolean hasSubCriteria() {
		return hasAND() || hasOR();
	}

	/**
	 * The text form: (table.COLUMN~COMPARATOR~value&amp;(and)...|(or)...), each value tagged with its
	 * type and URL-encoded; a comparator that ignores case is written COMPARATOR/i.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb);
		return sb.toString();
	}

	private void appendTo(StringBuilder sb) {
		sb.append('(').append(column.getTableName()).append('.').append(column.getColumnName()).append('~').append(comparator.name()).append(caseSensitive ? "" : "/i").append('~'); //No I18N
		encodeValue(sb, value);
		for (Criteria and : ands) {
			sb.append('&');
			and.appendTo(sb);
		}
		for (Criteria or : ors) {
			sb.append('|');
			or.appendTo(sb);
		}
		sb.append(')');
	}

	private static void encodeValue(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append('n');
		} else if (value instanceof Collection || value.getClass().isArray()) {
			sb.append("a:"); //No I18N
			StringBuilder inner = new StringBuilder();
			List<Object> values = valuesOf(value);
			for (int i = 0; i < values.size(); i++) {
				if (i > 0) {
					inner.append(',');
				}
				encodeValue(inner, values.get(i));
			}
			sb.append(encode(inner.toString()));
		} else if (value instanceof Long) {
			sb.append("l:").append(value); //No I18N
		} else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			sb.append("i:").append(value); //No I18N
		} else if (value instanceof Boolean) {
			sb.append("b:").append(value); //No I18N
		} else if (value instanceof Number) {
			sb.append("d:").append(value); //No I18N
		} else {
			sb.append("s:").append(encode(value instanceof Enum ? ((Enum<?>) value).name() : value.toString())); //No I18N
		}
	}

	private static Object decodeValue(String text) {
		if ("n".equals(text)) { //No I18N
			return null;
		}
		String body = text.substring(2);
		switch (text.charAt(0)) {
		case 'a':
			List<Object> values = new ArrayList<Object>();
			String inner = decode(body);
			if (!inner.isEmpty()) {
				for (String part : inner.split(",")) {
					values.add(decodeValue(part));
				}
			}
			return values.toArray();
		case 'l':
			return Long.valueOf(body);
		case 'i':
			return Integer.valueOf(body);
		case 'b':
			return Boolean.valueOf(body);
		case 'd':
			return Double.valueOf(body);
		default:
			return decode(body);
		}
	}

	/**
	 * Reads the text form that toString() writes.
	 */
	public static Criteria parse(String text) throws ResourceException {
		try {
			int[] pos = {0};
			Criteria criteria = parse(text, pos);
			if (pos[0] != text.length()) {
				throw new IllegalArgumentException(text);
			}
			return criteria;
		} catch (RuntimeException e) {
			throw new ResourceException(ResourceException.ResourceErrorCode.INPUT_ERROR_101, "Invalid criteria " + text); //No I18N
		}
	}

	private static Criteria parse(String text, int[] pos) {
		if (text.charAt(pos[0]) != '(') {
			throw new IllegalArgumentException(text);
		}
		int end = pos[0] + 1;
		while (end < text.length() && "()&|".indexOf(text.charAt(end)) < 0) {
			end++;
		}
		String[] head = text.substring(pos[0] + 1, end).split("~", 3);
		int dot = head[0].indexOf('.');
		boolean ignoreCase = head[1].endsWith("/i"); //No I18N
		Criteria criteria = new Criteria(new Column(head[0].substring(0, dot), head[0].substring(dot + 1)), Comparator.valueOf(ignoreCase ? head[1].substring(0, head[1].length() - 2) : head[1]), decodeValue(head[2]));
		criteria.caseSensitive = !ignoreCase;
		pos[0] = end;
		while (text.charAt(pos[0]) != ')') {
			char join = text.charAt(pos[0]++);
			Criteria next = parse(text, pos);
			if (join == '&') {
				criteria.and(next);
			} else if (join == '|') {
				criteria.or(next);
			} else {
				throw new IllegalArgumentException(text);
			}
		}
		pos[0]++;
		return criteria;
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8"); //No I18N
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8"); //No I18N
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
