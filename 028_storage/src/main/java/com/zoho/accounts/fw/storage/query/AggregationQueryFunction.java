/*
 * Base for aggregation functions: the size, orderBy and subFunction overrides all throw a
 * RuntimeException, so a name and field are the only settings an aggregation accepts.
 */
package com.zoho.accounts.fw.storage.query;

import java.util.Map;

public abstract class AggregationQueryFunction extends QueryFunction {
	protected AggregationQueryFunction() {}
	
	public AggregationQueryFunction(String name, String field) {
		super(name, field);
	}
	
	@Override
	public QueryFunction size(int size) {
		throw new RuntimeException("Size Not Supported");
	}
	
	@Override
	public QueryFunction orderBy(OrderBy order) {
		throw new RuntimeException("Order By Not Supported");
	}
	
	@Override
	public QueryFunction subFunction(QueryFunction queryFunction) {
		throw new RuntimeException("Sub Function Not Supported");
	}
	
	protected Map<String, Object> collectData(Map<String, Object> collector) {
	//not needed
	return null;
	}
}
