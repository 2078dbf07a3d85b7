/*
 * Pairs a query function with one long count; it extends FunctionResult directly, not
 * AggregationResult, so instanceof checks for AggregationResult do not match it.
 */
package com.zoho.accounts.fw.storage.response;

import com.zoho.accounts.fw.storage.query.QueryFunction;

public class DistinctGroupByCount  extends FunctionResult {

    @SerializeField()
    private long value;

    private DistinctGroupByCount(){super();}

    public DistinctGroupByCount(QueryFunction fun, long value){
        super(fun);
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
