package com.adventnet.iam;

import java.util.Map;

/**
 * A service org: an org of one service's users, with its own id (zsoid), and whether its members
 * join only by invitation. It is built from the column map that ProtoToZliteUtil.toServiceOrg
 * fills, or from its id, name, org type, creator and state.
 */
public class ServiceOrg extends AppService {

	private static final long serialVersionUID = 1L;

	private boolean inviteMandate = false;

	public ServiceOrg() {
	}

	public ServiceOrg(long zsoid, String orgName, int orgType, boolean enabled) {
		this.zid = zsoid;
		this.orgName = orgName;
		this.orgType = orgType;
		this.enabled = enabled;
		this.accountStatus = enabled ? ACTIVE : INACTIVE;
	}

	public ServiceOrg(long zsoid, String orgName, int orgType, long createdBy, boolean enabled) {
		this(zsoid, orgName, orgType, enabled);
		this.createdBy = createdBy;
	}

	public ServiceOrg(Map<String, Object> map) {
		super(map);
		initialize(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.zid = getLong(map, "ZSOID", getLong(map, "ZAAID", -1));
		this.inviteMandate = getBooleanValue(map, "INVITE_MANDATE", false);
	}

	public String getZsoid() {
		return String.valueOf(zid);
	}

	public long getZSOID() {
		return zid;
	}

	public boolean isInviteMandate() {
		return inviteMandate;
	}

	/**
	 * The members of this service org, read page by page through the service org API.
	 */
	public java.util.Iterator<ServiceOrgMember> getMembersIterator() throws IAMException {
		return IAMProxy.getInstance().getServiceOrgAPI().getMembersIterator(orgType, zid);
	}
}
