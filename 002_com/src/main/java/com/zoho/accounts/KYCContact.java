package com.zoho.accounts;

import com.adventnet.iam.VO;

import java.util.Map;

/**
 * A contact of an org's KYC ("manage your contacts") details: EMAIL_ID, FIRST_NAME, LAST_NAME,
 * one flag for each data role (DPO, PR, ADR, BN, SPN), ZID (the org) and ORG_TYPE.
 */
public class KYCContact extends VO {

	private static final long serialVersionUID = 1L;

	/**
	 * The roles a contact holds for the org's data. The value names the role in requests and in the
	 * roles JSON, the type is its bit in a packed set of roles; ALL stands for every role.
	 */
	public enum MYCDataRole {
		ALL(0, "all", false), //No I18N
		DATA_PROTECTION_OFFICER(1, "dpo", false), //No I18N
		PRIVACY_REPRESENTATIVE(2, "pr", false), //No I18N
		ACCOUNT_DISPUTE_RESOLUTION(3, "adr", false), //No I18N
		BREACH_NOTIFICATION(4, "bn", true), //No I18N
		SUBPROCESSOR_NOTIFICATION(5, "spn", true); //No I18N

		private final int type;
		private final String value;
		private final boolean notification;

		MYCDataRole(int type, String value, boolean notification) {
			this.type = type;
			this.value = value;
			this.notification = notification;
		}

		public int getType() {
			return type;
		}

		public String getValue() {
			return value;
		}

		/** Whether the role only receives notifications. */
		public boolean isNotification() {
			return notification;
		}
	}

	public KYCContact(Map<String, Object> map) {
		super(map);
	}

	public void setOrgType(int orgType) {
		data.put("ORG_TYPE", orgType); //No I18N
	}
}
