/*
 * Holds one audit record of a change to a resource, read from a column map by initialize: the
 * owner, new and old data, audit time, who made the change, resource type, remote IP and user
 * agent; the getters only return these fields.
 */
package com.adventnet.iam;

import java.util.Map;

public class ResourceAudit extends VO
{
	private String zuid;
	private String newData;
	private String oldData;
	private long time;
	private String changedBy;
	private String resourceType;
	private String remoteIp;
	private String userAgent;
	
	/**
	 * Leaves every field at its default, null or zero, until initialize is called.
	 */
	public ResourceAudit()
	{
		
	}
	
	public ResourceAudit(Map<String, Object> map)
	{
		super(map);
		this.initialize(map);
	}
	
	public void initialize(Map<String, Object> map)
	{
		// The owner comes from the OWNER_ZUID column, while the ZUID column fills changedBy below.
		this.zuid = getString(map.get("OWNER_ZUID"));
		this.newData = getString(map.get("NEW_DATA"));
		this.oldData = getString(map.get("OLD_DATA"));
		this.time = getLongValue(map.get("AUDITED_TIME"));
		this.changedBy = getString(map.get("ZUID"));
		this.resourceType = getString(map.get("RESOURCE_TYPE"));
		this.remoteIp = getString(map.get("REMOTE_IP"));
		this.userAgent = getString(map.get("USER_AGENT"));
		// The base class is initialized after these fields are set, the reverse of PolicyUser's
		// order.
		super.initialize(map);
	}

	public String getZuid() 
	{
		return zuid;
	}

	public String getNewData() 
	{
		return newData;
	}

	public String getOldData() 
	{
		return oldData;
	}

	public long getTime() 
	{
		return time;
	}

	public String getChangedBy()
	{
		return changedBy;
	}

	public String getResourceType() 
	{
		return resourceType;
	}

	public String getRemoteIp() 
	{
		return remoteIp;
	}

	public String getUserAgent() 
	{
		return userAgent;
	}
}
