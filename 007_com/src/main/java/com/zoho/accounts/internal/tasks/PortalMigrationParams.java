/*
 * Holds the source and destination portals, org types, user count and service name for a portal
 * migration, read from a JSON object with optString and optInt. A missing key therefore yields an
 * empty string or 0 instead of an error. jobId, the conflict mapping and the source member zuids
 * are not read from that JSON and are set through their setters. The conflict mapping answers
 * whether a zuid conflicts and which destination zuid it maps to.
 */
package com.zoho.accounts.internal.tasks;

import java.util.Set;

import org.json.JSONObject;

public class PortalMigrationParams {

	/**
	 * Stays 0 until setJobId is called.
	 */
	private long jobId;
	private String srcZaid;
	private String srcZaaid;
	private int srcOrgType;
	private int srcUserCount;
	private String destZaid;
	private String destZaaid;
	private int destOrgType;
	private String serviceName;
	/**
	 * Keyed by zuid, with the value returned by getConflictDestZuid. It stays null until
	 * setConflictUserMapping is called.
	 */
	private JSONObject conflictUserMapping;
    private Set<String> srcMembersZuid;

	public PortalMigrationParams(JSONObject params) {
		// With org.json, optString gives an empty string and optInt gives 0 for an absent key.
		this.srcZaid = params.optString("srcZaid");
		this.srcZaaid = params.optString("srcZaaid");
		this.srcOrgType = params.optInt("srcOrgType");
		this.srcUserCount = params.optInt("srcUserCount");
		this.destZaid = params.optString("destZaid");
		this.destZaaid = params.optString("destZaaid");
		this.destOrgType = params.optInt("destOrgType");
		this.serviceName = params.optString("serviceName");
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

	public int getDestOrgType() {
		return destOrgType;
	}

	public void setDestOrgType(int destOrgType) {
		this.destOrgType = destOrgType;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	
	public void setConflictUserMapping(JSONObject conflictUserMapping)
	{
		this.conflictUserMapping = conflictUserMapping;
	}
	
	/**
	 * Returns false while no mapping has been set, so no user counts as conflicting.
	 */
	public boolean isConflictUser(String zuid)
	{
		if(conflictUserMapping != null)
		{
			return conflictUserMapping.has(zuid);
		}
		return false;
	}
	
	/**
	 * Returns null when no mapping has been set, but an empty string when a mapping exists without
	 * this zuid.
	 */
	public String getConflictDestZuid(String zuid)
	{
		if(conflictUserMapping != null)
		{
			return conflictUserMapping.optString(zuid);
		}
		return null;
	}

    /**
     * Null until setSrcMembersZuid is called, and the stored set itself is returned.
     */
    public Set<String> getSrcMembersZuid() {
        return srcMembersZuid;
    }

    public void setSrcMembersZuid(Set<String> srcMembersZuid) {
        this.srcMembersZuid = srcMembersZuid;
    }
}
