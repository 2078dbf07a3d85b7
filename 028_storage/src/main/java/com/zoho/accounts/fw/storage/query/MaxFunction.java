/*
 * Aggregation holding only a name and a field; size, ordering and sub-functions throw.
 */
package com.zoho.accounts.fw.storage.query;

public class MaxFunction extends AggregationQueryFunction {
	private MaxFunction() {}
	public MaxFunction(String name, String field) {
		super(name, field);
	}
}
