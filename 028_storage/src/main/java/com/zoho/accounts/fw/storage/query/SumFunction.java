/*
 * Tags a sum aggregation; all of its state and behavior come from its superclass.
 */
package com.zoho.accounts.fw.storage.query;

public class SumFunction extends AggregationQueryFunction
{
	private SumFunction()
	{
	}

	public SumFunction(String name, String field)
	{
		super(name, field);
	}
}
