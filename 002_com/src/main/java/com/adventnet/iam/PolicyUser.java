package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

/**
 * zidType is USER_ZID or GROUP_ZID.
 */
public class PolicyUser extends VO
{
	public static final int USER_ZID = 1;
	public static final int GROUP_ZID = 2;

	/**
	 * What the users of a policy are users of: an auth domain, a conditional access policy or a
	 * routing policy.
	 */
	public enum UserType {
		AUTHDOMAIN_USER, CONDITIONAL_ACCESS_USER, ROUTING_POLICY_USER
	}
	String zid;
	int zidType;
	boolean isExcluded;
	
	public PolicyUser() {}
	
	public PolicyUser(String zid,int zidType) {
		this(zid,zidType,false);
	}
	
	/**
	 * Uses the same keys initialize reads, so both constructors produce the same state.
	 */
	public PolicyUser(String zid,int zidType,boolean isExcluded) {
		Map<String,Object> map = new HashMap<>();
		map.put("ZID",zid);
		map.put("ZID_TYPE",zidType);
		map.put("IS_EXCLUDED",isExcluded);
		initialize(map);
	}

	/**
	 * A user of an LDAP client, with the times its row was last modified and created.
	 */
	public PolicyUser(String zid,int zidType,boolean isExcluded,long modifiedTime,long createdTime) {
		Map<String,Object> map = new HashMap<>();
		map.put("ZID",zid);
		map.put("ZID_TYPE",zidType);
		map.put("IS_EXCLUDED",isExcluded);
		map.put("MODIFIED_TIME",modifiedTime);
		map.put("CREATED_TIME",createdTime);
		initialize(map);
	}

	public void initialize(Map<String,Object> map)
	{
		super.initialize(map);
		zid = (String)map.get("ZID");
		// Missing keys default to a user zid that is not excluded.
		zidType = getInteger(map,"ZID_TYPE",USER_ZID);
		isExcluded = getBooleanValue(map,"IS_EXCLUDED",false);
	}
	
	public PolicyUser(Map<String,Object> map)
	{
		initialize(map);
	}
	
	public String getZid() {
		return zid;
	}
	
	public int getZidType() {
		return zidType;
	}
	
	public boolean isExcluded() {
		return isExcluded;
	}

	public long getModifiedTime() {
		return getLong(getData(),"MODIFIED_TIME",-1);
	}

	public long getCreatedTime() {
		return getLong(getData(),"CREATED_TIME",-1);
	}
}
