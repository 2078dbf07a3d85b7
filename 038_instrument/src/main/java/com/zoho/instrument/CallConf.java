/*
 * Immutable description of one call type as parsed from call-conf.xml. It holds the numeric ID,
 * the implementing class, the code, the display name, the slot in the call-thresholds array, and a
 * map from parameter name to ParamConf. The package-private constructor is used by CallConfParser,
 * which registers each instance in ObjectMapper for lookup by code, ID or threshold tag.
 */
package com.zoho.instrument;

import java.util.Collection;
import java.util.Map;

public final class CallConf {

	private final short callId;
	private final Class clazz;
	private final String callType;
	private final Map<String, ParamConf> paramNameVsParamConf; 
	private final int idxInCallThresArray;
	private final String displayName;

	CallConf(short callId, Class clazz, String callType, Map<String, ParamConf> paramNameVsParamConf, int idxInCallThresArray, String displayName) {
		this.callId = callId;
		this.clazz = clazz;
		this.callType = callType;
		this.paramNameVsParamConf = paramNameVsParamConf;
		this.idxInCallThresArray = idxInCallThresArray;
		this.displayName = displayName;
	}
	
	public short getCallId() {
		return callId;
	}

	public Class getCallClass() {
		return clazz;
	}
	
	public String getCallType() {
		return callType;
	}

	/**
	 * Returns null for a parameter name that was not configured.
	 */
	ParamConf getParamConf(String paramName) {
		return paramNameVsParamConf.get(paramName);
	}
	
	public int getNoOfParams() {
		return paramNameVsParamConf.size();
	}

	public int getIndexInCallThresholdsArray() {
		return idxInCallThresArray;
	}

	Collection<ParamConf> getParamConfs(){
		return this.paramNameVsParamConf.values();
	}
	
	public String getDisplayName() {
		return displayName;
	}
}
