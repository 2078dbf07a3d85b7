/*
 * Tags an aggregation result as a sum, passing function and value straight to AggregationResult.
 */
package com.zoho.accounts.fw.storage.response;

import com.zoho.accounts.fw.storage.query.QueryFunction;

/**
 * SumResult
 *
 */
public class SumResult extends AggregationResult {
    private SumResult(){super();}

    public SumResult(QueryFunction function, long value) {
        super(function, value);
    }
}
