package com.adventnet.iam;

import java.util.List;
import java.util.Map;

/**
 * A contact that an org names for its users to reach: its id, its kind, its name, and the emails
 * and numbers of its OrgContactDetails. It is built from the column map that the org API fills.
 */
public class OrgContact extends VO {

	private static final long serialVersionUID = 1L;

	/**
	 * The kinds of org contact, as the TYPE column of OrgContact keeps them.
	 */
	public enum OrgContactType {
		ORG_CONTACT(0),
		ORG_ADMIN_CONTACT(1);

		private final int contactType;

		OrgContactType(int contactType) {
			this.contactType = contactType;
		}

		public int getContactType() {
			return contactType;
		}
	}

	/**
	 * The kinds of detail, as the CONTACT_TYPE column of OrgContactDetails keeps them.
	 */
	public enum ContactDetailType {
		EMAIL(0),
		CONTACT_NUMBER(1);

		private final int detailType;

		ContactDetailType(int detailType) {
			this.detailType = detailType;
		}

		public int getDetailType() {
			return detailType;
		}
	}

	// Set in initialize, which the VO constructor runs first: an initializer here would undo it.
	private String contactId;
	private int contactType;
	private String displayName;
	private List<String> emailsList;
	private List<String> contactNumerList;

	public OrgContact(Map<String, Object> map) {
		super(map);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.contactId = getString(map.get("CONTACT_ID"));//No I18N
		this.contactType = (int) getLong(map, "TYPE", -1);//No I18N
		this.displayName = getString(map.get("DISPLAY_NAME"));//No I18N
		this.emailsList = (List<String>) map.get("EMAILS");//No I18N
		this.contactNumerList = (List<String>) map.get("CONTACT_NUMBERS");//No I18N
	}

	public String getContactId() {
		return contactId;
	}

	public int getContactType() {
		return contactType;
	}

	public String getDisplayName() {
		return displayName;
	}

	public List<String> getEmailsList() {
		return emailsList;
	}

	public List<String> getContactNumerList() {
		return contactNumerList;
	}
}
