/*
 * Tags an aggregation result as a minimum, passing function and value straight to
 * AggregationResult.
 */
package com.zoho.accounts.fw.storage.response;

import com.zoho.accounts.fw.storage.query.QueryFunction;

/**
 * MinResult
 *
 */
public class MinResult extends AggregationResult {
    private MinResult(){super();}

    public MinResult(QueryFunction function, long value) {
        super(function, value);
    }
}
