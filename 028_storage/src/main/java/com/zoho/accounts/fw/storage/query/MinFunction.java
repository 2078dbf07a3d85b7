/*
 * Aggregation holding only a name and a field; size, ordering and sub-functions throw.
 */
package com.zoho.accounts.fw.storage.query;

public class MinFunction extends AggregationQueryFunction {
	private MinFunction() {}
	public MinFunction(String name, String field) {
		super(name, field);
	}
}
