package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * VO Class to represent cache details of an organization
 */
public class Org extends VO {

	/**
	 * <code>LOGGER</code> LOGGER Object
	 */
	private static final Logger LOGGER = Logger.getLogger(Org.class.getName());

	/** ZOID - Unique Identifier across all Applications */
	private long ZOID = -1;

	/** Organization Name */
	private String orgName = null;

	/** Organization DisPlay Name */
	private String displayName = null;

	/** Organization Screen Name */
	private String screenName = null;

	/**
	 * Organization Status<br>
	 * <br>
	 * INACTIVE- 0<br>
	 * ACTIVE - 1<br>
	 * MAIL_CONFIRMATION_PENDING - 2
	 */
	private int orgStatus = -1;

	/** ZUID of the user who created the organization */
	private long orgContact = -1;

	/** Contact mobile number (Optional) */
	private String mobile = null;

	/** CreatedTime in milliseconds */
	private long createdTime = -1;

	/** LastModifiedTime in milliseconds */
	private long lastModifiedTime = -1;
	
	private long parentZaid = -1;
	
	private String accountType = null;

	private AccountsProto.Account.AuthDomain.Saml saml = null;

	private boolean isSamlLoaded = false;
	
	/** Organization status - inactive */
	public static final int INACTIVE = 0;

	/** Organization status - active */
	public static final int ACTIVE = 1;

	/** Confirmation i.e email,phone is pending */
	public static final int MAIL_CONFIRMATION_PENDING = 2;

	public static final int DOMAINL_CONFIRMATION_PENDING = 3;

	/**
	 * Account creation not allowed for anyone <br>
	 * <br>
	 * Any member who are ALL_MEMBERS cannot do anything on the accounts <br>
	 * Only the creator(SUPER_ADMIN) is allowed to do all the operations on it
	 * 
	 */
	public static final int NOT_ALLOWED = -1;

	/** Creator of the organization */
	public static final int SUPER_ADMIN = 2;

	/**
	 * Only the creator and the users added to the MODERATOR list can create
	 * accounts and they will be allowed to do all the operations on it and
	 * others are not allowed to do anything on it. <br>
	 * <br>
	 * Add or remove WRITERO privileges is a special privilege to be given. i.e
	 * special permission needs to be given for this <br>
	 * <br>
	 * Account WRITERO list can be added to an account. This will enable others
	 * to modify an account.
	 * 
	 */
	public static final int MODERATOR = 1;

	/**
	 * Account creation allowed for all members in the Org<br>
	 * <br>
	 * Those who are ALL_MEMBERS can only create an account. Can not perform any
	 * operation apart from creating accounts and can create only one account i.e
	 * their own account <br>
	 * Creator(SUPER_ADMIN) can perform the all operation
	 * 
	 */
	public static final int ALL_MEMBERS = 0;

	/* Log out certificate Expiry time */
	private long logoutcertificateExpiryTime = -1;

	/*
	 * Default Constructor
	 */
	public Org() {
	}

	public Org(String orgName, long orgContact) {
		this.orgName = orgName;
		this.orgContact = orgContact;
	}

	public Org(Map<String, Object> cacheDetailsAsMap) {
		super(cacheDetailsAsMap);
		initialize(cacheDetailsAsMap);
	}

	@Override
	public void initialize(Map<String, Object> cacheDetailsAsMap) {
		super.initialize(cacheDetailsAsMap);
		this.ZOID = getLong(cacheDetailsAsMap.get("ZOID"));
		this.orgName = (String) cacheDetailsAsMap.get("ORG_NAME");
		this.displayName = (String) cacheDetailsAsMap.get("ORG_DISPLAY_NAME");
		this.screenName = (String) cacheDetailsAsMap.get("ORG_SCREEN_NAME");
		this.orgStatus = getInteger(cacheDetailsAsMap.get("ORG_STATUS"));
		this.orgContact = getLong(cacheDetailsAsMap.get("ORG_CONTACT"));
		this.mobile = (String) cacheDetailsAsMap.get("MOBILE");
		this.createdTime = getLong(cacheDetailsAsMap.get("ORG_CREATED_TIME"));
		this.lastModifiedTime = getLong(cacheDetailsAsMap, "LAST_MODIFIED_TIME", this.lastModifiedTime);
		this.parentZaid = getLong(cacheDetailsAsMap, "PARENT_ZAID", -1L);
		this.accountType = (String) cacheDetailsAsMap.get("ACCOUNT_TYPE");
		this.logoutcertificateExpiryTime = getLongValue(cacheDetailsAsMap, "SP_CERTIFICATE_EXPIRY_TIME",this.logoutcertificateExpiryTime);
	}

	public static void main(String[] args) {
	}

	/**
	 * @return the orgName
	 */
	public String getOrgName() {
		return orgName;
	}

	/**
	 * @param orgName
	 *                the orgName to set
	 */
	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	/**
	 * @return the displayName, or the orgName when no displayName is set
	 */
	public String getDisplayName() {
		if (displayName == null || displayName.trim().equals("")) {
			return orgName;
		}
		return displayName;
	}

	/** @param displayName the displayName to set */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * @return the screenName
	 */
	public String getScreenName() {
		return screenName;
	}

	/**
	 * @param screenName
	 *                the screenName to set
	 */
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/**
	 * Organization Status INACTIVE ACTIVE MAIL_CONFIRMATION_PENDING
	 * 
	 * @return the orgStatus
	 * @see Org#INACTIVE
	 * @see Org#ACTIVE
	 * @see Org#MAIL_CONFIRMATION_PENDING
	 */
	public int getOrgStatus() {
		return orgStatus;
	}

	/**
	 * Organization Status INACTIVE ACTIVE MAIL_CONFIRMATION_PENDING
	 * 
	 * @param orgStatus
	 *                the orgStatus to set
	 * @see Org#INACTIVE
	 * @see Org#ACTIVE
	 * @see Org#MAIL_CONFIRMATION_PENDING
	 */
	public boolean isActive() {
		return orgStatus == ACTIVE;
	}

	public void setOrgStatus(int orgStatus) {
		this.orgStatus = orgStatus;
	}

	/**
	 * @return the orgContact
	 */
	public long getOrgContact() {
		return orgContact;
	}

	/**
	 * @param orgContact
	 *                the orgContact to set
	 */
	public void setOrgContact(long orgContact) {
		this.orgContact = orgContact;
	}

	/**
	 * @return the createdTime
	 */
	public long getCreatedTime() {
		return createdTime;
	}

	/**
	 * @param createdTime
	 *                the createdTime to set
	 */
	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	/**
	 * @return the ZOID
	 */
	public long getZOID() {
		return ZOID;
	}

	/**
	 * @param ZOID
	 *                the ZOID to set
	 */
	public void setZOID(long ZOID) {
		this.ZOID = ZOID;
	}

	public boolean isCentralOrg() {
		return AccountsConstants.AccountType.CENTRALORG.name().equalsIgnoreCase(accountType);
	}

	/** Loads the SAML details of this org once, on first use */
	private AccountsProto.Account.AuthDomain.Saml getSaml() {
		if (!isSamlLoaded && saml == null) {
			if (this.ZOID != -1) {
				try {
					saml = IAMProxy._getIAMInstance().getOrgAPI().getSaml(String.valueOf(ZOID));
				} catch (IAMException e) {
					LOGGER.log(Level.WARNING, "@@@@Exception while fetching saml data for org : ", e);
				}
			}
			isSamlLoaded = true;
		}
		return saml;
	}

	public String getSamlLoginURL() {
		if (getSaml() != null) {
			return saml.getSamlLoginUrl();
		}
		return null;
	}

	public String getSamlLogoutURL() {
		if (getSaml() != null) {
			return saml.getSamlLogoutUrl();
		}
		return null;
	}
	
	public void getSplogoutCertificateExpiryTime(long logoutCertificateExpiryTime) {
		this.logoutcertificateExpiryTime= logoutCertificateExpiryTime;
	}
	

	public String getPublicKey() {
		if (getSaml() != null) {
			return saml.getPublicKey();
		}
		return null;
	}
	
	public String getAlgorithm() {
		if (getSaml() != null) {
			return saml.getAlgorithm();
		}
		return null;
	}
	
	public String getChangePasswordURL() {
		if (getSaml() != null) {
			return saml.getSamlPasswordUrl();
		}
		return null;
	}
	
	public boolean isUsingSAMLAuthentication() {
		if (getSaml() != null) {
			return saml.getIsSamlEnabled();
		}
		return false;
	}

	/**
	 * @return the lastModifiedTime
	 */
	public long getLastModifiedTime() {
		return lastModifiedTime;
	}

	/**
	 * @param lastModifiedTime
	 *                the lastModifiedTime to set
	 */
	public void setLastModifiedTime(long lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public boolean getIsSamlLogoutEnabled() {
		if (getSaml() != null) {
			return saml.getIsSamlLogoutEnabled();
		}
		return false;
	}
	
	public boolean getIsSamlEnabled() {
		if (getSaml() != null) {
			return saml.getIsSamlEnabled();
		}
		return false;
	}
	
	public boolean getIsDomainless() {
		if (getSaml() != null) {
			return saml.getIsDomainless();
		}
		return false;
	}
	
	public String getSamlService() {
		if (getSaml() != null) {
			return saml.getSamlService();
		}
		return null;
	}

	/**
	 * @return the mobile
	 */
	public String getMobile() {
		return mobile;
	}

	/**
	 * @param mobile the mobile to set
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * @return the parent org ZAID
	 */
	public long getParentZAID() {
		return parentZaid;
	}

	/**
	 * @return the accountType
	 */
	public String getAccountType() {
		return accountType;
	}

	public String getIssuer() {
		if (getSaml() != null) {
			return saml.getIssuer();
		}
		return null;
	}
}
