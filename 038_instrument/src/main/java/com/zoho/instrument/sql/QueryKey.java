package com.zoho.instrument.sql;

/**
 * A trimmed query as the key of QueryCache.
 */
public class QueryKey {

	private final String query;

	public QueryKey(String query) {
		this.query = query;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof QueryKey && ((QueryKey) obj).query.equals(query);
	}

	@Override
	public int hashCode() {
		return query.hashCode();
	}
}
