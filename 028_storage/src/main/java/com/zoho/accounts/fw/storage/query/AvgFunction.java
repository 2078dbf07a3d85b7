/*
 * Aggregation holding only a name and a field; size, ordering and sub-functions throw.
 */
package com.zoho.accounts.fw.storage.query;

public class AvgFunction extends AggregationQueryFunction {
	private AvgFunction() {}
	
	public AvgFunction(String name, String field) {
		super(name, field);
	}
}
