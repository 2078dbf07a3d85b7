/*
 * Tags an aggregation result as a count, passing function and long value straight to
 * AggregationResult.
 */
package com.zoho.accounts.fw.storage.response;

import com.zoho.accounts.fw.storage.query.QueryFunction;

/**
 * CountResult
 *
 */
public class CountResult extends AggregationResult {
    private CountResult(){super();}

    public CountResult(QueryFunction function, long value) {
        super(function, value);
    }
}
