package com.adventnet.iam;

import java.util.HashMap;

/**
 * The subscription of an app service (service org or app account) as the payment service reports
 * it: whether it is paid and for how many users.
 */
public class SubscriptionInfo extends VO {

	private static final long serialVersionUID = 1L;

	public SubscriptionInfo(String zid) {
		this.data = new HashMap<String, Object>(3);
		this.data.put("ZID", zid); //No I18N
		this.data.put("IS_PAID", false); //No I18N
		this.data.put("PAID_USERS_COUNT", 0L); //No I18N
	}

	public String getZid() {
		return getString(data.get("ZID"));
	}

	public boolean isPaid() {
		return getBoolean(data.get("IS_PAID"));
	}

	public void setPaidStatus(boolean paid) {
		data.put("IS_PAID", paid); //No I18N
	}

	public long getPaidUsersCount() {
		return getLong(data.get("PAID_USERS_COUNT"));
	}

	public void setPaidUsersCount(long count) {
		data.put("PAID_USERS_COUNT", count); //No I18N
	}
}
