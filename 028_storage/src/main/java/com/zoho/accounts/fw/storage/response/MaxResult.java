/*
 * Tags an aggregation result as a maximum, passing function and value straight to
 * AggregationResult.
 */
package com.zoho.accounts.fw.storage.response;

import com.zoho.accounts.fw.storage.query.QueryFunction;

/**
 * MaxResult
 *
 */
public class MaxResult extends AggregationResult {
    private MaxResult(){super();}

    public MaxResult(QueryFunction function, long value) {
        super(function, value);
    }
}
