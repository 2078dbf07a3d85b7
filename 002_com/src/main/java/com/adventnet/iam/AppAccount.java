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

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}
}
