package com.adventnet.iam;

import java.util.Map;

import org.json.JSONObject;

import com.zoho.accounts.AccountsConstants;

/**
 * What app accounts and service orgs share: an org of a service's users, with its id (zid), the
 * org type of the service, its name, status, environment, parent and directory orgs, owner and
 * the settings its service keeps for it. It reads the column maps that ProtoToZliteUtil's
 * toAppAccount and toServiceOrg fill.
 */
public class AppService extends VO {

	private static final long serialVersionUID = 1L;

	/**
	 * The values held in ACCOUNT_STATUS.
	 */
	public static final int INACTIVE = 0;
	public static final int ACTIVE = 1;
	public static final int CLOSED = 2;

	protected long zid = -1;
	protected long ZOID = -1;
	protected String zaid = null;
	protected int orgType = -1;
	protected String orgName = null;
	protected String description = null;
	protected String appName = null;
	protected int accountStatus = -1;
	protected boolean enabled = false;
	protected long createdBy = -1;
	protected long creator = -1;
	protected long parentZaaid = -1;
	protected long directoryZaaid = -1;
	protected int parentOrgType = -1;
	protected long createdTime = -1;
	protected long modifiedTime = -1;
	protected int exposed = AccountsConstants.OrgExposedTypes.NORMAL_ORG.getType();
	protected int environment = AccountsConstants.Environment.PRODUCTION.getasInt();
	protected int payloadEncryptionStatus = -1;
	protected String payloadEncryptionHash = null;
	protected long partnerZID = -1;
	protected int accountType = -1;
	protected int bundleType = -1;
	protected long productionZid = -1;
	protected String premiumGridName = null;
	protected boolean crmPushDisabled = false;
	protected JSONObject crmMarkData = null;
	protected boolean migratedToOrg = false;

	public AppService() {
	}

	public AppService(Map<String, Object> map) {
		super(map);
		initialize(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		this.ZOID = getLong(map, "ZOID", -1);
		this.zaid = map.get("ZAID") != null ? getString(map.get("ZAID")) : (ZOID != -1 ? String.valueOf(ZOID) : null);
		this.orgType = getInteger(map, "ORG_TYPE", -1);
		this.orgName = getString(map.get("ORG_NAME"));
		this.description = getString(map.get("DESCRIPTION"));
		this.appName = getString(map.get("APP_NAME"));
		this.accountStatus = getInteger(map, "ACCOUNT_STATUS", -1);
		this.enabled = map.containsKey("IS_ENABLED") ? getBooleanValue(map, "IS_ENABLED", false) : accountStatus == ACTIVE;
		this.createdBy = getLong(map, "CREATED_BY", -1);
		this.creator = getLong(map, "CREATOR", -1);
		this.parentZaaid = getLong(map, "PARENT_ZAAID", -1);
		this.directoryZaaid = getLong(map, "DIRECTORY_ZAAID", -1);
		this.parentOrgType = getInteger(map, "PARENT_ORG_TYPE", -1);
		this.createdTime = getLong(map, "CREATED_TIME", -1);
		this.modifiedTime = getLong(map, "MODIFIED_TIME", -1);
		this.exposed = getInteger(map, "IS_EXPOSED", AccountsConstants.OrgExposedTypes.NORMAL_ORG.getType());
		this.environment = getInteger(map, "ENVIRONMENT", AccountsConstants.Environment.PRODUCTION.getasInt());
		this.payloadEncryptionStatus = map.get("IS_PAYLOAD_ENCRYPTED") == null ? -1 : (getBoolean(map.get("IS_PAYLOAD_ENCRYPTED")) ? 1 : 0);
		this.payloadEncryptionHash = getString(map.get("PAYLOAD_ENCRYPTION_HASH"));
		this.partnerZID = getLong(map, "PARTNER_ZOID", -1);
		this.accountType = getInteger(map, "ACCOUNT_TYPE", -1);
		this.bundleType = getInteger(map, "BUNDLE_TYPE", -1);
		this.productionZid = getLong(map, "PROD_ZID", -1);
		this.premiumGridName = getString(map.get("PREMIUM_GRID_NAME"));
		this.crmPushDisabled = getBooleanValue(map, "IS_CRM_PUSH_DISABLED", false);
		this.migratedToOrg = getBooleanValue(map, "MIGRATED_TO_ORG", false);
		super.initialize(map);
	}

	/**
	 * The id of the org as text.
	 */
	public String getZid() {
		return String.valueOf(zid);
	}

	public long getZID() {
		return zid;
	}

	public boolean isAppAccount() {
		return this instanceof AppAccount;
	}

	/**
	 * The same org as an app account, its id as zaaid.
	 */
	public AppAccount toAppAccount() {
		if (this instanceof AppAccount) {
			return (AppAccount) this;
		}
		AppAccount appAccount = new AppAccount(getData() == null ? new java.util.HashMap<String, Object>() : getData());
		appAccount.copy(this);
		return appAccount;
	}

	/**
	 * The same org as a service org, its id as zsoid.
	 */
	public ServiceOrg toServiceOrg() {
		if (this instanceof ServiceOrg) {
			return (ServiceOrg) this;
		}
		ServiceOrg serviceOrg = new ServiceOrg(getData() == null ? new java.util.HashMap<String, Object>() : getData());
		serviceOrg.copy(this);
		return serviceOrg;
	}

	/**
	 * Takes the other org's fields, so that one changed by its setters converts whole.
	 */
	protected void copy(AppService other) {
		this.zid = other.zid;
		this.ZOID = other.ZOID;
		this.zaid = other.zaid;
		this.orgType = other.orgType;
		this.orgName = other.orgName;
		this.description = other.description;
		this.appName = other.appName;
		this.accountStatus = other.accountStatus;
		this.enabled = other.enabled;
		this.createdBy = other.createdBy;
		this.creator = other.creator;
		this.parentZaaid = other.parentZaaid;
		this.directoryZaaid = other.directoryZaaid;
		this.parentOrgType = other.parentOrgType;
		this.createdTime = other.createdTime;
		this.modifiedTime = other.modifiedTime;
		this.exposed = other.exposed;
		this.environment = other.environment;
		this.payloadEncryptionStatus = other.payloadEncryptionStatus;
		this.payloadEncryptionHash = other.payloadEncryptionHash;
		this.partnerZID = other.partnerZID;
		this.accountType = other.accountType;
		this.bundleType = other.bundleType;
		this.productionZid = other.productionZid;
		this.premiumGridName = other.premiumGridName;
		this.crmPushDisabled = other.crmPushDisabled;
		this.crmMarkData = other.crmMarkData;
		this.migratedToOrg = other.migratedToOrg;
	}

	public long getZOID() {
		return ZOID;
	}

	public void setZOID(long zoid) {
		this.ZOID = zoid;
	}

	public String getZaid() {
		return zaid;
	}

	public int getOrgType() {
		return orgType;
	}

	public void setOrgType(int orgType) {
		this.orgType = orgType;
	}

	public String getOrgName() {
		return orgName;
	}

	public AppService setOrgName(String orgName) {
		this.orgName = orgName;
		return this;
	}

	public String getDescription() {
		return description;
	}

	public String getAppName() {
		return appName;
	}

	public int getAccountStatus() {
		return accountStatus;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Paused when its payment status configuration (ACCOUNT_REAL_STATUS) holds 5, the value that
	 * AppModelUtil.pauseAppService writes.
	 */
	public boolean isPaused() {
		return getInteger(data, "ACCOUNT_REAL_STATUS", -1) == 5; //No I18N
	}

	public boolean isClosed() {
		return accountStatus == CLOSED;
	}

	/**
	 * The user who created the org in the service.
	 */
	public long getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(long createdBy) {
		this.createdBy = createdBy;
	}

	/**
	 * The owner of the org, the user who created it in the service.
	 */
	public long getOwner() {
		return createdBy;
	}

	public void setOwner(long owner) {
		this.createdBy = owner;
	}

	/**
	 * The user who created the org itself, whatever service it was first made in.
	 */
	public long getCreator() {
		return creator;
	}

	public long getParentZaaid() {
		return parentZaaid;
	}

	public long getDirectoryZaaid() {
		return directoryZaaid;
	}

	public int getParentOrgType() {
		return parentOrgType;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}

	/**
	 * The exposed type of the org (AccountsConstants.OrgExposedTypes).
	 */
	public int isExposed() {
		return exposed;
	}

	public boolean isExposedOrgType() {
		AccountsConstants.OrgExposedTypes type = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(exposed);
		return type != null && type.getIsExposed();
	}

	public int getEnvironment() {
		return environment;
	}

	public AppService setExposed(int exposed) {
		this.exposed = exposed;
		return this;
	}

	public AppService setEnvironment(int environment) {
		this.environment = environment;
		return this;
	}

	/**
	 * 1 when the service's payloads for the org are encrypted, 0 when not, -1 when unknown.
	 */
	public int getPayloadEncryptionStatus() {
		return payloadEncryptionStatus;
	}

	public boolean IsPayLoadEncrypted() {
		return payloadEncryptionStatus == 1;
	}

	public String getPayLoadEncryptedHash() {
		return payloadEncryptionHash;
	}

	/**
	 * The partner's zid as text; null when the app service has none.
	 */
	public String getPartnerZID() {
		return partnerZID == -1 ? null : String.valueOf(partnerZID);
	}

	/**
	 * An org that a partner created or manages.
	 */
	public boolean getIsPartnersOrg() {
		return partnerZID > 0;
	}

	public int getAccountType() {
		return accountType;
	}

	public int getBundleType() {
		return bundleType;
	}

	public long getProductionZid() {
		return productionZid;
	}

	public String getPremiumGridName() {
		return premiumGridName;
	}

	public boolean isCRMPushEnabled() {
		return !crmPushDisabled;
	}

	/**
	 * Whether the org was moved into an account (org) of its own.
	 */
	public boolean isMigratedToOrg() {
		return migratedToOrg;
	}

	public JSONObject getCRMMarkData() {
		return crmMarkData;
	}

	public void setCRMMarkData(JSONObject crmMarkData) {
		this.crmMarkData = crmMarkData;
	}
}
