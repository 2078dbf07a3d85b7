/*
 * Holds per-message timing values, an ARM id, the audit type, service name and topic, and converts
 * them to and from a compact JSON object with short keys. getStatsTimeObj fills the receiver from
 * JSON and getStatsTimeJSON writes the same keys back, so the two form a round trip; toString
 * returns that JSON text. The timing fields are plain longs whose unit the code does not fix.
 */
package com.zoho.accounts.audit.common;

import org.json.JSONObject;

public class ARMMsgMetric {
	private long serviceMsgSentTime;
	private long sendToMessagingSystemTime;
	private long apiReqTime;
	private long msgFetchTime;
	private long processingStartTime;
	private long processingEndTime;
	private long esCommitTime;
	
	private long armId;
	
	private String auditType;
	private String serviceName;
	
	private String topic ;
	
	/**
	 * Leaves every long at 0 and every string null, unlike parsing, which uses -1 for absent
	 * numbers, so a default instance serializes zeros.
	 */
	public ARMMsgMetric() {
		
	}
	
	public ARMMsgMetric(long serviceMsgSentTime, long sendToMessagingSystemTime, long apiReqTime, long msgFetchTime,
			long processingStartTime, long processingEndTime, long esCommitTime, long armId, String auditType,
			String serviceName, String topic) {
		super();
		this.serviceMsgSentTime = serviceMsgSentTime;
		this.sendToMessagingSystemTime = sendToMessagingSystemTime;
		this.apiReqTime = apiReqTime;
		this.msgFetchTime = msgFetchTime;
		this.processingStartTime = processingStartTime;
		this.processingEndTime = processingEndTime;
		this.esCommitTime = esCommitTime;
		this.armId = armId;
		this.auditType = auditType;
		this.serviceName = serviceName;
		this.topic = topic;
	}

	public long getServiceMsgSentTime() {
		return serviceMsgSentTime;
	}

	public void setServiceMsgSentTime(long serviceMsgSentTime) {
		this.serviceMsgSentTime = serviceMsgSentTime;
	}

	public long getSendToMessagingSystemTime() {
		return sendToMessagingSystemTime;
	}

	public void setSendToMessagingSystemTime(long sendToMessagingSystemTime) {
		this.sendToMessagingSystemTime = sendToMessagingSystemTime;
	}

	public long getApiReqTime() {
		return apiReqTime;
	}

	public void setApiReqTime(long apiReqTime) {
		this.apiReqTime = apiReqTime;
	}

	public long getMsgFetchTime() {
		return msgFetchTime;
	}

	public void setMsgFetchTime(long msgFetchTime) {
		this.msgFetchTime = msgFetchTime;
	}

	public long getProcessingStartTime() {
		return processingStartTime;
	}

	public void setProcessingStartTime(long processingStartTime) {
		this.processingStartTime = processingStartTime;
	}

	public long getProcessingEndTime() {
		return processingEndTime;
	}

	public void setProcessingEndTime(long processingEndTime) {
		this.processingEndTime = processingEndTime;
	}

	public String getAuditType() {
		return auditType;
	}

	public void setAuditType(String auditType) {
		this.auditType = auditType;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public long getEsCommitTime() {
		return esCommitTime;
	}

	public void setEsCommitTime(long esCommitTime) {
		this.esCommitTime = esCommitTime;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public long getArmId() {
		return armId;
	}

	public void setArmId(long armId) {
		this.armId = armId;
	}

	/**
	 * Overwrites every field on this instance and returns it rather than a new object, so reusing
	 * one instance carries no state over from earlier JSON. Missing number keys become -1 and
	 * missing strings become null; for example {"ArmId":42} yields armId 42 and every time -1.
	 */
	public ARMMsgMetric getStatsTimeObj(JSONObject statsTimeJSON) {
		
		serviceMsgSentTime=statsTimeJSON.optLong("ServiceMsgTm",-1);
		sendToMessagingSystemTime=statsTimeJSON.optLong("SndToMSTm",-1);
		apiReqTime=statsTimeJSON.optLong("ApiReqTm",-1);
		msgFetchTime=statsTimeJSON.optLong("MsgFetchTm",-1);
		processingStartTime=statsTimeJSON.optLong("PrsStrtTm",-1);
		processingEndTime=statsTimeJSON.optLong("PrsEndTm",-1);
		
		esCommitTime=statsTimeJSON.optLong("EsCmtTm",-1);
		
		armId=statsTimeJSON.optLong("ArmId",-1);
		auditType=statsTimeJSON.optString("AuditType",null);
		serviceName=statsTimeJSON.optString("Service",null);
		
		topic=statsTimeJSON.optString("Tpc",null);
		
		return this;
		
	}

	/**
	 * Parses the text first, so malformed JSON makes the JSONObject constructor throw
	 * JSONException before any field changes.
	 */
	public ARMMsgMetric getStatsTimeObj(String statsTimeJsonStr) {
		JSONObject statsTimeJson = new JSONObject(statsTimeJsonStr);
		return getStatsTimeObj(statsTimeJson);
	}

	
	/**
	 * Keys here must match those read in getStatsTimeObj, or the round trip breaks. A null
	 * auditType, serviceName or topic is left out of the object by put, and reads back as null.
	 */
	public JSONObject getStatsTimeJSON() {
		JSONObject statsTimeJSON=new JSONObject();
		statsTimeJSON.put("ServiceMsgTm",getServiceMsgSentTime());
		statsTimeJSON.put("SndToMSTm",getSendToMessagingSystemTime());
		statsTimeJSON.put("ApiReqTm",getApiReqTime());
		statsTimeJSON.put("MsgFetchTm",getMsgFetchTime());
		statsTimeJSON.put("PrsStrtTm",getProcessingStartTime());
		statsTimeJSON.put("PrsEndTm",getProcessingEndTime());
		statsTimeJSON.put("EsCmtTm",getEsCommitTime());
		statsTimeJSON.put("ArmId",getArmId());
		statsTimeJSON.put("AuditType",getAuditType());
		statsTimeJSON.put("Service",getServiceName());
		statsTimeJSON.put("Tpc",getTopic());
		return statsTimeJSON;
	}
	
	public String getStatsTimeJsonStr() {
		String statsTimeStr=getStatsTimeJSON().toString();
		return statsTimeStr;
	}
	
	
	/**
	 * Returns the compact JSON text, so logging an instance shows the same keys the parser reads.
	 */
	public String toString() {
		return getStatsTimeJsonStr();
	}

	
}
