package com.adventnet.iam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A member of an app account: the user, the account (zaid, zaaid and org type) and the ids of the
 * app roles it holds there (zarids). It is built from the column map that
 * ProtoToZliteUtil.toAccountMember fills, or from a user and role ids.
 */
public class AccountMember extends AppServiceMember {

	private static final long serialVersionUID = 1L;

	private String zaid = null;
	private String zaaid = null;
	private int orgType = -1;

	public AccountMember() {
	}

	public AccountMember(String zuid, List<String> zarids) {
		this.zuid = zuid;
		this.zarids = zarids == null ? new ArrayList<String>() : new ArrayList<String>(zarids);
	}

	public AccountMember(long zuid, String zarid) {
		this(String.valueOf(zuid), zarid == null ? null : Arrays.asList(zarid));
	}

	public AccountMember(String zuid, String zarid) {
		this(zuid, zarid == null ? null : Arrays.asList(zarid));
	}

	public AccountMember(Map<String, Object> map) {
		super(map);
		initialize(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.zaid = getString(map.get("ZAID"));
		this.zaaid = getString(map.get("ZAAID"));
		this.orgType = getInteger(map, "ORG_TYPE", -1);
		// USER_ROLES holds every role id comma separated; USER_ROLE alone the first.
		if (zarids.isEmpty() && IAMUtil.isValid(map.get("USER_ROLE"))) {
			zarids.add(getString(map.get("USER_ROLE")));
		}
	}

	public void setZUID(long zuid) {
		this.zuid = String.valueOf(zuid);
	}

	public String getZaid() {
		return zaid;
	}

	public String getZAAID() {
		return zaaid;
	}

	public int getOrgType() {
		return orgType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	/**
	 * The member's state: 1 active, 0 inactive; other values are states of invited members.
	 */
	public int getIsActive() {
		return isActive;
	}
}
