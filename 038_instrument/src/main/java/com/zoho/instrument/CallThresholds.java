/*
 * Pairs a call configuration with its threshold array, stored and returned as passed in.
 */
package com.zoho.instrument;

class CallThresholds {
	
	private final CallConf callConf;
	private final Threshold[] thresholds;

	CallThresholds(CallConf callConf,Threshold[] thresholds) {
		this.callConf=callConf;
		this.thresholds=thresholds;
	}
	Threshold[] getThresholds(){
		return thresholds;
	}
	
	CallConf getCallConf() {
		return callConf;
	}
	
}
