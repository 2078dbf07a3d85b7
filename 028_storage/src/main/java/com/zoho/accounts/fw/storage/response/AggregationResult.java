/*
 * Holds one long value produced by an aggregating query function, together with the function kept
 * by FunctionResult; each subclass only names the kind of aggregate.
 */
package com.zoho.accounts.fw.storage.response;

import com.zoho.accounts.fw.storage.query.QueryFunction;

/**
 * response for aggregating functions
 *
 */
public class AggregationResult extends FunctionResult {
    
    @SerializeField()
    private long value;

    protected AggregationResult(){}
    
    public AggregationResult(QueryFunction function, long value) {
        super(function);
        this.value = value;
    }
    
    public long getValue() {
        return value;
    }
}
