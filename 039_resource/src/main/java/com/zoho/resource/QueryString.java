package com.zoho.resource;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The query of a request on a URI: the criteria the rows must meet, the range of rows (limit),
 * their order, the sub-resources to fetch with them and free parameters. Its text form
 * (toString) is what a URI's query string is rebuilt from, so every part survives it.
 */
public class QueryString {

	private static final Logger LOGGER = Logger.getLogger(QueryString.class.getName());

	private static final String CRITERIA = "criteria"; //No I18N
	private static final String LIMIT = "limit"; //No I18N
	private static final String ORDER_BY = "orderby"; //No I18N
	private static final String SUB_RESOURCES = "subresources"; //No I18N
	private static final String SUB_CRITERIA = "subcriteria."; //No I18N
	private static final String SUB_ORDER_BY = "suborderby."; //No I18N

	private final URI uri;
	private Criteria criteria;
	private int startIndex = -1;
	private int noOfResults = -1;
	private String orderByColumn;
	private boolean ascending = true;
	private final List<String> subResources = new ArrayList<String>();
	private final Map<String, Criteria> subCriteria = new LinkedHashMap<String, Criteria>();
	private final Map<String, String> subOrderBy = new LinkedHashMap<String, String>();
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	public QueryString(URI uri) {
		this.uri = uri;
	}

	/**
	 * Reads the text that toString() writes. A part that can't be read is dropped and the rest kept.
	 */
	public QueryString(URI uri, String queryStr) {
		this.uri = uri;
		if (queryStr == null || queryStr.isEmpty()) {
			return;
		}
		for (String pair : queryStr.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String name = decode(pair.substring(0, eq));
			String value = decode(pair.substring(eq + 1));
			try {
				if (CRITERIA.equals(name)) {
					criteria = Criteria.parse(value);
				} else if (LIMIT.equals(name)) {
					int comma = value.indexOf(',');
					setLimit(Integer.parseInt(value.substring(0, comma)), Integer.parseInt(value.substring(comma + 1)));
				} else if (ORDER_BY.equals(name)) {
					int comma = value.lastIndexOf(',');
					setOrderBy(value.substring(0, comma), Boolean.parseBoolean(value.substring(comma + 1)));
				} else if (SUB_RESOURCES.equals(name)) {
					for (String sub : value.split(",")) {
						addSubResource(sub);
					}
				} else if (name.startsWith(SUB_CRITERIA)) {
					subCriteria.put(name.substring(SUB_CRITERIA.length()), Criteria.parse(value));
				} else if (name.startsWith(SUB_ORDER_BY)) {
					subOrderBy.put(name.substring(SUB_ORDER_BY.length()), value);
				} else {
					parameters.put(name, value);
				}
			} catch (ResourceException | RuntimeException e) {
				LOGGER.log(Level.FINE, "Unreadable query part " + pair, e); //No I18N
			}
		}
	}

	public URI getURI() {
		return uri;
	}

	public QueryString setCriteria(Criteria criteria) {
		this.criteria = criteria;
		return this;
	}

	/**
	 * The criteria of the rows of table: the URI's own rows when table is its resource, else the
	 * rows of that sub-resource.
	 */
	@SuppressWarnings("unchecked")
	public <T extends QueryString> T setCriteria(String table, Criteria criteria) {
		if (isOwn(table)) {
			setCriteria(criteria);
		} else {
			subCriteria.put(table.toLowerCase(), criteria);
		}
		return (T) this;
	}

	private boolean isOwn(String table) {
		return uri == null || uri.getResourceType() == null || uri.getResourceType().equalsIgnoreCase(table);
	}

	public Criteria getCriteria() {
		return criteria;
	}

	public boolean hasCriteria() {
		return criteria != null;
	}

	/**
	 * Asks for noOfResults rows from the row at startIndex (counted from 0).
	 */
	public QueryString setLimit(int startIndex, int noOfResults) {
		this.startIndex = startIndex;
		this.noOfResults = noOfResults;
		return this;
	}

	public boolean hasLimit() {
		return noOfResults >= 0;
	}

	public int getStartIndex() {
		return startIndex < 0 ? 0 : startIndex;
	}

	public int getNoOfResults() {
		return noOfResults;
	}

	@SuppressWarnings("unchecked")
	public <T extends QueryString> T setOrderBy(String column, boolean ascending) {
		this.orderByColumn = column;
		this.ascending = ascending;
		return (T) this;
	}

	/**
	 * The order of the rows of table: the URI's own rows when table is its resource, else the
	 * rows of that sub-resource.
	 */
	@SuppressWarnings("unchecked")
	public <T extends QueryString> T setOrderBy(String table, String column, boolean ascending) {
		if (isOwn(table)) {
			setOrderBy(column, ascending);
		} else {
			subOrderBy.put(table.toLowerCase(), column + "," + ascending); //No I18N
		}
		return (T) this;
	}

	/**
	 * The column that the rows of subResource are ordered by, null for none.
	 */
	public String getSubResourceOrderByColumn(String subResource) {
		String order = subOrderBy.get(subResource.toLowerCase());
		return order == null ? null : order.substring(0, order.lastIndexOf(','));
	}

	public boolean isSubResourceAscending(String subResource) {
		String order = subOrderBy.get(subResource.toLowerCase());
		return order == null || Boolean.parseBoolean(order.substring(order.lastIndexOf(',') + 1));
	}

	public String getOrderByColumn() {
		return orderByColumn;
	}

	public boolean isAscending() {
		return ascending;
	}

	@SuppressWarnings("unchecked")
	public <T extends QueryString> T addSubResource(String subResource) {
		if (!subResources.contains(subResource)) {
			subResources.add(subResource);
		}
		return (T) this;
	}

	/**
	 * Asks for the rows of subResource that meet criteria (all of them for null criteria).
	 */
	@SuppressWarnings("unchecked")
	public <T extends QueryString> T addSubResource(String subResource, Criteria criteria) {
		addSubResource(subResource);
		if (criteria != null) {
			subCriteria.put(subResource.toLowerCase(), criteria);
		}
		return (T) this;
	}

	/**
	 * The criteria that the rows of subResource must meet, null for none.
	 */
	public Criteria getSubResourceCriteria(String subResource) {
		return subCriteria.get(subResource.toLowerCase());
	}

	public List<String> getSubResources() {
		return subResources;
	}

	public QueryString addParameter(String name, String value) {
		parameters.put(name, value);
		return this;
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	/**
	 * Installs this query string on its URI and returns that URI (as the typed URI it was made
	 * for).
	 */
	@SuppressWarnings("unchecked")
	public <T extends URI> T build() {
		return (T) uri.setQueryString(this);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (criteria != null) {
			append(sb, CRITERIA, criteria.toString());
		}
		if (hasLimit()) {
			append(sb, LIMIT, getStartIndex() + "," + noOfResults); //No I18N
		}
		if (orderByColumn != null) {
			append(sb, ORDER_BY, orderByColumn + "," + ascending); //No I18N
		}
		if (!subResources.isEmpty()) {
			append(sb, SUB_RESOURCES, String.join(",", subResources)); //No I18N
		}
		for (Map.Entry<String, Criteria> sub : subCriteria.entrySet()) {
			append(sb, SUB_CRITERIA + sub.getKey(), sub.getValue().toString());
		}
		for (Map.Entry<String, String> sub : subOrderBy.entrySet()) {
			append(sb, SUB_ORDER_BY + sub.getKey(), sub.getValue());
		}
		for (Map.Entry<String, String> parameter : parameters.entrySet()) {
			if (parameter.getValue() != null) {
				append(sb, parameter.getKey(), parameter.getValue());
			}
		}
		return sb.toString();
	}

	private static void append(StringBuilder sb, String name, String value) {
		if (sb.length() > 0) {
			sb.append('&');
		}
		sb.append(encode(name)).append('=').append(encode(value));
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
