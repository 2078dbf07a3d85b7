/*
 * Aggregation holding only a name and a field; size, ordering and sub-functions throw.
 */
package com.zoho.accounts.fw.storage.query;

public class DistinctCountOfGroupByColumn extends AggregationQueryFunction {
	private DistinctCountOfGroupByColumn() {}
	public DistinctCountOfGroupByColumn(String name, String field) {
		super(name, field);
	}
}
