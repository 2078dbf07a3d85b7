package com.adventnet.iam;

import java.util.Map;

/**
 * A user's account in one service: the service, the role ids the user holds there and whether
 * the account is enabled. It is built from the column map that UserAPIRestProtoImpl fills.
 */
public class UserAccount extends VO {

	private static final long serialVersionUID = 1L;

	private int serviceId = -1;
	private long ZUID = -1;
	private String roleIds = null;
	private long createdTime = -1;
	private int accountStatus = 0;

	public UserAccount() {
	}

	public UserAccount(Map<String, Object> map) {
		super(map);
		initialize(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		this.serviceId = getInteger(map, "SERVICE_ID", -1);
		this.ZUID = getLong(map, "ZUID", -1);
		this.roleIds = getString(map.get("ROLE_IDS"));
		this.createdTime = getLong(map, "CREATED_TIME", -1);
		this.accountStatus = getInteger(map, "ACCOUNT_STATUS", 0);
		super.initialize(map);
	}

	public int getServiceId() {
		return serviceId;
	}

	public long getZUID() {
		return ZUID;
	}

	/**
	 * The ids of the user's roles in the service, comma separated; "" when there are none.
	 */
	public String getRoleIds() {
		return roleIds;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	/**
	 * An account with a non-zero status is enabled.
	 */
	public boolean isEnabled() {
		return accountStatus != 0;
	}
}
