package com.adventnet.iam;

import java.util.HashMap;

import com.zoho.accounts.AccountsConstants;

/**
 * A member of a RADIUS client, SSID or policy: a user or a group (by zid and zid type), included
 * or excluded.
 */
public class RadiusMember extends VO {

	private static final long serialVersionUID = 1L;

	/**
	 * Whether the member is included (status 1) or excluded (status 0).
	 */
	public enum RadiusUserType {
		EXCLUDED(0), INCLUDED(1);

		private final int status;

		RadiusUserType(int status) {
			this.status = status;
		}

		public int getStatus() {
			return status;
		}

		public static RadiusUserType getRadiusUserType(int status) {
			return status == INCLUDED.status ? INCLUDED : EXCLUDED;
		}
	}

	public RadiusMember(long zid, AccountsConstants.ZidTypes zidType, boolean included) {
		this(String.valueOf(zid), zidType, included ? RadiusUserType.INCLUDED : RadiusUserType.EXCLUDED);
	}

	public RadiusMember(String zid, AccountsConstants.ZidTypes zidType, RadiusUserType userType) {
		this.data = new HashMap<String, Object>(3);
		data.put("ZID", zid); //No I18N
		data.put("ZID_TYPE", zidType == null ? AccountsConstants.ZidTypes.USER.getType() : zidType.getType()); //No I18N
		data.put("STATUS", (userType == null ? RadiusUserType.INCLUDED : userType).getStatus()); //No I18N
	}

	public long getZid() {
		return getLong(data.get("ZID"));
	}

	public int getZidType() {
		return getInteger(data.get("ZID_TYPE"));
	}

	public int getStatus() {
		return getInteger(data.get("STATUS"));
	}
}
