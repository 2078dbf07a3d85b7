package com.adventnet.iam;

import java.util.Map;

/**
 * A partner org: an account of type PARTNER that serves its own users under its own domain. It is
 * built from the column map that PartnerAccountUtil fills from the org's account and its
 * configurations.
 */
public class PartnerAccount extends VO {

	private static final long serialVersionUID = 1L;

	// Set in initialize, which the VO constructor runs first: an initializer here would undo it.
	private long partnerID;
	private String accountName;
	private String displayName;
	private String createdBy;
	private String partnerDomain;
	private VO configurations;

	public PartnerAccount(Map<String, Object> map) {
		super(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.partnerID = getLong(map, "ZAID", -1); //No I18N
		this.accountName = getString(map.get("ACCOUNT_NAME")); //No I18N
		this.displayName = getString(map.get("DISPLAY_NAME")); //No I18N
		this.createdBy = getString(map.get("CREATED_BY")); //No I18N
		this.partnerDomain = getString(map.get("PARTNER_DOMAIN")); //No I18N
		Object config = map.get("CONFIGURATIONS"); //No I18N
		this.configurations = config instanceof VO ? (VO) config : null;
	}

	public long getPartnerID() {
		return partnerID;
	}

	/**
	 * The name shown to the partner's users: its display name, else its account name.
	 */
	public String getPartnerName() {
		return displayName != null && !displayName.isEmpty() ? displayName : accountName;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public String getPartnerDomain() {
		return partnerDomain;
	}

	/**
	 * The partner's own configuration values by name; null when they could not be read.
	 */
	public VO getConfigurations() {
		return configurations;
	}
}
