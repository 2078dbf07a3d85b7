package com.adventnet.iam;

import java.util.Map;

/**
 * An app account: an org of one service's users, under an account (ZOID), with its own id
 * (zaaid) and screen name. It is built from the column map that ProtoToZliteUtil.toAppAccount
 * fills.
 */
public class AppAccount extends AppService {

	private static final long serialVersionUID = 1L;

	private String screenName = null;

	public AppAccount() {
	}

	public AppAccount(Map<String, Object> map) {
		super(map);
		initialize(map);
	}

	/**
	 * A new app account of an account (ZOID), to be added: its id (zaaid) is not known yet.
	 */
	public AppAccount(long zoid, long zaaid, String orgName, String screenName, String description, int orgType, long createdBy) {
		Map<String, Object> map = new java.util.HashMap<String, Object>();
		map.put("ZOID", zoid);
		map.put("ZAAID", zaaid);
		map.put("ORG_NAME", orgName);
		map.put("SCREEN_NAME", screenName);
		map.put("DESCRIPTION", description);
		map.put("ORG_TYPE", orgType);
		map.put("CREATED_BY", createdBy);
		initialize(map);
	}

	public AppAccount(long zoid, long zaaid, String orgName, String screenName, int orgType, long createdBy) {
		this(zoid, zaaid, orgName, screenName, null, orgType, createdBy);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.zid = getLong(map, "ZAAID", -1);
		this.screenName = getString(map.get("SCREEN_NAME"));
	}

	public String getZaaid() {
		return String.valueOf(zid);
	}

	public long getZAAID() {
		return zid;
	}

	/**
	 * The app account as the service record it is (its org type, app name, parent).
	 */
	public AppService getAppAccountService() {
		return this;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}
}
