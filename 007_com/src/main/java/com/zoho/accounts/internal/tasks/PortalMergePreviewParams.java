/*
 * Holds the source and destination portals, the service name and the user counts for a portal
 * merge preview, together with a JSON object in which preview results build up by key. The
 * constructor reads its fields from the operation JSON with getInt and getString, so a missing or
 * unconvertible key throws a JSONException. jobId and duplicateUserCount are not read from that
 * JSON and stay 0 until their setters are called.
 */
package com.zoho.accounts.internal.tasks;

import org.json.JSONObject;

public class PortalMergePreviewParams {

	private int srcOrgType;
	private int srcUserCount;
	private int destOrgType;
	/**
	 * Not taken from the operation JSON, so it remains 0 unless setDuplicateUserCount is called.
	 */
	private int duplicateUserCount;
	
	/**
	 * Stays 0 until setJobId is called.
	 */
	private long jobId;
	
	private String srcZaid;
	private String srcZaaid;
	private String destZaid;
	private String destZaaid;
	private String serviceName;
	/**
	 * Starts empty for each instance and is filled only through addData.
	 */
	private JSONObject preview;
	
	/**
	 * All eight keys read here must be present, unlike PortalMigrationParams, which falls back to
	 * defaults.
	 */
	public PortalMergePreviewParams(JSONObject operationJson) {
		this.srcOrgType=operationJson.getInt("srcOrgType");
		this.srcUserCount=operationJson.getInt("srcUserCount");
		this.destOrgType=operationJson.getInt("destOrgType");
		this.srcZaid=operationJson.getString("srcZaid");
		this.srcZaaid=operationJson.getString("srcZaaid");
		this.destZaid=operationJson.getString("destZaid");
		this.destZaaid=operationJson.getString("destZaaid");
		this.serviceName=operationJson.getString("serviceName");
		this.preview= new JSONObject();
	}

	public int getSrcOrgType() {
		return srcOrgType;
	}

	public void setSrcOrgType(int srcOrgType) {
		this.srcOrgType = srcOrgType;
	}

	public int getSrcUserCount() {
		return srcUserCount;
	}

	public void setSrcUserCount(int srcUserCount) {
		this.srcUserCount = srcUserCount;
	}

	public int getDestOrgType() {
		return destOrgType;
	}

	public void setDestOrgType(int destOrgType) {
		this.destOrgType = destOrgType;
	}

	public int getDuplicateUserCount() {
		return duplicateUserCount;
	}

	public void setDuplicateUserCount(int duplicateUserCount) {
		this.duplicateUserCount = duplicateUserCount;
	}
	
	public long getJobId() {
		return jobId;
	}

	public void setJobId(long jobId) {
		this.jobId = jobId;
	}

	public String getSrcZaid() {
		return srcZaid;
	}

	public void setSrcZaid(String srcZaid) {
		this.srcZaid = srcZaid;
	}

	public String getSrcZaaid() {
		return srcZaaid;
	}

	public void setSrcZaaid(String srcZaaid) {
		this.srcZaaid = srcZaaid;
	}

	public String getDestZaid() {
		return destZaid;
	}

	public void setDestZaid(String destZaid) {
		this.destZaid = destZaid;
	}

	public String getDestZaaid() {
		return destZaaid;
	}

	public void setDestZaaid(String destZaaid) {
		this.destZaaid = destZaaid;
	}
	
	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	
	/**
	 * Putting an existing key replaces its earlier preview value.
	 */
	public void addData(String key, JSONObject value)
	{
		this.preview.put(key, value);
	}
	public void addData(String key, String value)
	{
		this.preview.put(key, value);
	}
	/**
	 * Returns the live preview object, so later addData calls show through a reference taken
	 * earlier.
	 */
	public JSONObject getData()
	{
		return this.preview;
	}

}
