/*
 * Specializes the key-pair result for histogram buckets, each keyed by the start of its interval.
 */
package com.zoho.accounts.fw.storage.response;

import com.zoho.accounts.fw.storage.query.QueryFunction;

/**
 * HistogramResult
 *
 */
public class HistogramResult extends FunctionKeyPairResult {

    private HistogramResult(){super();}

    public HistogramResult(QueryFunction fun) {
        super(fun);
    }

    public static class HistoKeyPair extends FunctionKeyPair {
        private HistoKeyPair(){super();}

        /**
         * @param histoInterval Histogram interval start
         */
        public HistoKeyPair(Object histoInterval, long count, FunctionResult subFunResult) {
            super(histoInterval, count, subFunResult);
        }

        /**
         * The cast needs a Long key: any other type throws ClassCastException, and a null key
         * throws NullPointerException on unboxing.
         */
        public long getKey() {
            return (Long) key;
        }
    }
}
