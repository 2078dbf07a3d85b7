/*
 * Aggregation holding only a name and a field; size, ordering and sub-functions throw.
 */
package com.zoho.accounts.fw.storage.query;

public class CountFunction extends AggregationQueryFunction {
	private CountFunction() {}
	
	public CountFunction(String name, String field) {
		super(name, field);
	}
}
