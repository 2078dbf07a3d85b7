/*
 * Tags an aggregation result as an average, passing function and value straight to
 * AggregationResult.
 */
package com.zoho.accounts.fw.storage.response;

import com.zoho.accounts.fw.storage.query.QueryFunction;

/**
 * AvgResult
 *
 */
public class AvgResult extends AggregationResult {
    private AvgResult(){super();}

    public AvgResult(QueryFunction function, long value) {
        super(function, value);
    }
}
