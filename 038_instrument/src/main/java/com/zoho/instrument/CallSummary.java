/*
 * Accumulates counter arrays of longs per call configuration and per destination, then turns them
 * into nested maps keyed by call id, parameter id and, for destinations, IP. Callers fetch an
 * array with getCallStats or getDestinationStats and update it in place; each slot is located
 * through a ParamConf's index in summary. asMap and getDestinationSummary build their maps once
 * and cache them, so updates made after the first build are not reflected. setSummary and
 * setDestinationSummary replace those caches directly.
 */
package com.zoho.instrument;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class CallSummary {
	
	public static final Integer MAX_CALLS = 1000;
    public  static final Integer MAX_CALLS_SUMMARY = 10000;
	/**
	 * Keyed by object identity, so two CallConf objects that are equal but distinct get separate
	 * arrays.
	 */
	private Map<CallConf,ArrayWrapper> callVsSummary = new IdentityHashMap<CallConf,ArrayWrapper>();
	/**
	 * Keyed by Destination equality, unlike the identity map above.
	 */
	private Map<Destination,ArrayWrapper> destinationVsSummary = new HashMap<Destination,ArrayWrapper>();
	private Map<Integer ,Map<Integer ,Long>> callTypeVsStats = null;
	private Map<Integer ,Map<String,Map<Integer ,Long>>> callTypeVsDestStats= null;
	
	public Map<CallConf,ArrayWrapper> getCallVsSummary() {
		return callVsSummary;
	}
	
	/**
	 * Creates the array on first access, sized to the call's parameter count. It then returns that
	 * same stored array, so callers' increments land in the summary.
	 */
	public ArrayWrapper getCallStats(CallConf callConf) {
		ArrayWrapper callStats = callVsSummary.get(callConf);
		if(callStats==null) {
			callStats=new ArrayWrapper(new long[callConf.getNoOfParams()]);
			callVsSummary.put(callConf,callStats);
		}
		return callStats;
	}
	
	/**
	 * The array length comes from the callConf passed on the first call for this destination.
	 * Later calls with another callConf reuse the existing array unchanged.
	 */
	public ArrayWrapper getDestinationStats(Destination destination,CallConf callConf){
		ArrayWrapper destStats=destinationVsSummary.get(destination);
		if(destStats==null){
			destStats=new ArrayWrapper(new long[callConf.getNoOfParams()]);
			destinationVsSummary.put(destination,destStats);
		}
		return destStats;
	}

	
	/**
	 * Returns the cached map if one exists. Otherwise each CallConf becomes paramId -> value; for
	 * example, a ParamConf with index 2 and id 15 copies paramValues[2] under key 15.
	 */
	public Map<Integer ,Map<Integer ,Long>> asMap(){
		if(callTypeVsStats!=null) {
			return callTypeVsStats;
		}
		callTypeVsStats = new HashMap<Integer ,Map<Integer ,Long>>();
		for (Map.Entry<CallConf, ArrayWrapper> entrySet : callVsSummary.entrySet()) {
			CallConf callConf = entrySet.getKey();
			// Entries whose call id is 7 are left out of the result.
			if(callConf.getCallId()==7) {
				continue;
			}
			ArrayWrapper stats = entrySet.getValue();
			Map<Integer ,Long> paramVsValue = new HashMap<Integer ,Long>();
			callTypeVsStats.put((int) callConf.getCallId(), paramVsValue);
			long[] paramValues = stats.getArray();
			for (ParamConf paramConf : callConf.getParamConfs()) {
				int index = paramConf.getIndexInSummary();
				int paramId = paramConf.getParamId();
				paramVsValue.put(paramId, paramValues[index]);
			}
		}
		return callTypeVsStats;
	}
	
	public void setSummary(Map<Integer ,Map<Integer ,Long>> map) {
		this.callTypeVsStats = map;
	}

	void setDestinationSummary(Map<Integer ,Map<String,Map<Integer ,Long>>> map){
		this.callTypeVsDestStats = map;
	}

	public Map<Integer ,Map<String,Map<Integer ,Long>>> getDestinationSummary(){
		if(callTypeVsDestStats!= null) return callTypeVsDestStats;

		callTypeVsDestStats = new HashMap<Integer,Map<String,Map<Integer ,Long>>> ();
		for (Map.Entry<Destination,ArrayWrapper> entrySet : destinationVsSummary.entrySet()) {
			Destination destination = entrySet.getKey();

			int callType = destination.getCallType();
			String ip =destination.getIp();
			ArrayWrapper stats = entrySet.getValue();
			// The CallConf is resolved from the destination's call type, not stored with the
			// array. Its param indexes must therefore fit the array sized in getDestinationStats.
			CallConf callConf = ObjectMapper.getCallConfByCallId(callType);

			// Groups IPs under their call type, creating the inner map on first use.
			Map<String,Map<Integer ,Long>> destVsStats = callTypeVsDestStats.get(callType);
			if(destVsStats==null){
				destVsStats = new HashMap<String,Map<Integer ,Long>>();
				callTypeVsDestStats.put(callType,destVsStats);
			}

			Map<Integer ,Long> paramVsValue = new HashMap<Integer ,Long>();
			destVsStats.put(ip,paramVsValue);

			long[] paramValues = stats.getArray();
			for (ParamConf paramConf : callConf.getParamConfs()) {
				int index = paramConf.getIndexInSummary();
				int paramId = paramConf.getParamId();
				paramVsValue.put(paramId, paramValues[index]);
			}
		}

		return callTypeVsDestStats;
	}
	public boolean containsDestination(Destination ios){
		return destinationVsSummary.containsKey(ios);
	}
}
