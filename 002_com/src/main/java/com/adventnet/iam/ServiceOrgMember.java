package com.adventnet.iam;

import java.util.Map;

/**
 * A member of a service org. It is built from the column map that
 * ProtoToZliteUtil.toServiceOrgMember fills, or from a user and its role.
 */
public class ServiceOrgMember extends AppServiceMember {

	private static final long serialVersionUID = 1L;

	private long ZSOID = -1;
	private int orgType = -1;

	public ServiceOrgMember() {
	}

	public ServiceOrgMember(long zuid, int userRole) {
		super(zuid, userRole);
	}

	public ServiceOrgMember(String zuid, int userRole) {
		this(IAMUtil.getLong(zuid), userRole);
	}

	public ServiceOrgMember(Map<String, Object> map) {
		super(map);
		initialize(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.ZSOID = getLong(map, "ZSOID", -1);
		this.orgType = getInteger(map, "ORG_TYPE", -1);
	}

	public long getZSOID() {
		return ZSOID;
	}

	@Override
	public ServiceOrgMember setUserRole(int userRole) {
		super.setUserRole(userRole);
		return this;
	}

	public ServiceOrgMember setZUID(long zuid) {
		this.zuid = String.valueOf(zuid);
		return this;
	}

	public int getOrgType() {
		return orgType;
	}
}
