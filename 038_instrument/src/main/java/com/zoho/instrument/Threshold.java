/*
 * Holds a limit and the ParamConf whose summary index chooses which call statistic to compare; the
 * limit is exceeded only when that value is strictly greater.
 */
package com.zoho.instrument;

class Threshold {
    
    private final long threshold;
    private final ParamConf paramConf;
    
    Threshold(long threshold, ParamConf paramConf){
        this.threshold = threshold;
        this.paramConf = paramConf;
    }
    
    boolean isThresholdLevelExceeded(ArrayWrapper callStats){
    	ParamConf paramConf = getParamConf();
    	return callStats.get(paramConf.getIndexInSummary()) > threshold; 
    }

    ParamConf getParamConf(){
    	return paramConf;
    }
}
