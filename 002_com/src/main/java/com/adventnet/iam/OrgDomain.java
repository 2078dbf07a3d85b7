/*
 * Holds one organization domain: its org id, name, primary and registration flags, creation time,
 * verification code, mode, status, date and verifier, parent domain and expiry. An instance is
 * filled either through the constructors or from a column map through initialize, which turns 0/1
 * integer columns into booleans. DOMAIN_TYPE and IS_VERIFIED_BY_BASE_DOMAIN are not copied into
 * fields; they are read on demand from the inherited data map. The last three methods build, from
 * the verification code, the strings used by the TXT, CNAME and HTML verification modes.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;

import java.util.Map;

public class OrgDomain extends VO{
	/**
	 * Numeric fields start at -1, the same value initialize passes as the fallback when reading
	 * them; expiryDate alone uses 0.
	 */
	private long ZOID = -1;
	private String domainName = null;
	private boolean isPrimary = false;
	private boolean isRegisteredByZoho = true;
	private long createdTime = -1;
	private String verCode = null;
	private int verMode = -1;
	private boolean verStatus = false;
	private long verDate = -1;
	private long verBy = -1;
	private String parentDomainName = null;
	private long expiryDate = 0;
	/**
	 * Values held in verMode, which starts at -1 when no mode has been set.
	 */
	public static final int HTML_VERIFICATION_MODE = 0;
	public static final int CNAME_VERIFICATION_MODE = 1;
	public static final int TXT_VERIFICATION_MODE = 2;
	
	/**
	 * The states of a domain, by the number its STATUS column holds.
	 */
	public enum DomainStatus {
		UNVERIFIED(0), VERIFIED(1), EXPIRING_SOON(2), EXPIRED(3);

		private final int value;

		DomainStatus(int value) {
			this.value = value;
		}

		public int dbValue() {
			return value;
		}
	}

	public OrgDomain(){}
	
	/**
	 * Leaves the verification and parent-domain fields at their defaults.
	 */
	public OrgDomain(long zid, String domainName, boolean primary, long createdTime) {
		this.ZOID = zid;
		this.domainName = domainName;
		this.isPrimary = primary;
		this.createdTime = createdTime;
	}

	/**
	 * Same as the four-argument form but also sets the parent domain.
	 */
	public OrgDomain(long zid, String domainName, boolean isPrimary, long createdTime, String parentDomain) {
		this.ZOID = zid;
		this.domainName = domainName;
		this.isPrimary = isPrimary;
		this.createdTime = createdTime;
		this.parentDomainName = parentDomain;
	}

	/**
	 * Hands the map to VO's constructor first, then copies its columns into fields through
	 * initialize.
	 */
	public OrgDomain(Map<String, Object> dataMap) {
		super(dataMap);
		initialize(dataMap);
	}
	
	@SuppressWarnings("unchecked")
    @Override
	public void initialize(Map<String, Object> dataMap) {
		this.domainName = (String) dataMap.get("ORG_DOMAIN");
		this.ZOID = getLong(dataMap,"ZOID",-1);
		// Each flag is true only when its column holds exactly 1; any other number, such as 0 or
		// 2, yields false.
		this.isPrimary = getInteger(dataMap,"IS_PRIMARY", 0) == 1;
		this.isRegisteredByZoho = getInteger(dataMap,"IS_REGISTERED_BY_ZOHO", 0) == 1;
		this.createdTime = getLong(dataMap,"DOMAIN_CREATED_TIME",-1);
		this.verCode = (String) dataMap.get("VERIFICATION_CODE");
		this.verMode = getInteger(dataMap,"VERIFICATION_MODE",-1);
		this.verStatus = getInteger(dataMap,"IS_VERIFIED", 0) == 1;
		this.verDate = getLong(dataMap,"VERIFICATION_DATE", -1);
		this.verBy = getLong(dataMap,"VERIFIED_BY", -1);
		this.parentDomainName = (String) dataMap.get("PARENT_DOMAIN");
		this.expiryDate = getLong(dataMap,"EXPIRY_DATE",0); //No I18N
		// VO's own initialize runs only after this class has copied its columns.
		super.initialize(dataMap);
	}

	/**
	 * The kind of the domain, from DOMAIN_TYPE; DEFAULT when the domain names none.
	 */
	public AccountsConstants.OrgDomainType getDomainType() {
		int type = getInteger(data, "DOMAIN_TYPE", AccountsConstants.OrgDomainType.DEFAULT.getType());
		// An unmatched number also ends at DEFAULT: if DOMAIN_TYPE held a value that no
		// OrgDomainType reports from getType, the loop finds nothing and the last line returns
		// DEFAULT.
		for (AccountsConstants.OrgDomainType domainType : AccountsConstants.OrgDomainType.values()) {
			if (domainType.getType() == type) {
				return domainType;
			}
		}
		return AccountsConstants.OrgDomainType.DEFAULT;
	}

	/**
	 * The DOMAIN_TYPE number; DEFAULT's when the domain names none.
	 */
	public int getDomainTypeInt() {
		// Returns the raw number without checking that an OrgDomainType exists for it, unlike
		// getDomainType.
		return getInteger(data, "DOMAIN_TYPE", AccountsConstants.OrgDomainType.DEFAULT.getType());
	}

	/**
	 * Whether the domain counts as verified because its base domain is verified.
	 */
	public boolean isVerifiedByBaseDomain() {
		return getBoolean(data, "IS_VERIFIED_BY_BASE_DOMAIN", false);
	}

	public String getWebUrl() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getVerCode() {
		return verCode;
	}

	public void setVerCode(String verCode) {
		this.verCode = verCode;
	}

	public int getVerMode() {
		return verMode;
	}

	public void setVerMode(int verMode) {
		this.verMode = verMode;
	}

	public long getVerBy() {
		return verBy;
	}

	public void setVerBy(long verBy) {
		this.verBy = verBy;
	}

	public boolean isRegisteredByZoho() {
		return isRegisteredByZoho;
	}

	public void setRegisteredByZoho(boolean isRegisteredByZoho) {
		this.isRegisteredByZoho = isRegisteredByZoho;
	}

	public boolean isPrimary() {
		return isPrimary;
	}

	public void setPrimary(boolean isPrimary) {
		this.isPrimary = isPrimary;
	}

	public boolean isVerified() {
		return verStatus;
	}

	public void setVerified(boolean verStatus) {
		this.verStatus = verStatus;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public long getVerDate() {
		return verDate;
	}

	public void setVerDate(long verDate) {
		this.verDate = verDate;
	}

	public long getExpiryDate() {
		return expiryDate;
	}

	public String getDomainName() {
		return domainName;
	}

	public long getZOID() {
		return ZOID;
	}

	public void setZOID(long zoid) {
		this.ZOID = zoid;
	}
	
	public String getParentDomainName() {
		return parentDomainName;
	}

	public void setParentDomainName(String parentDomain) {
		this.parentDomainName = parentDomain;
	}

	public String getDomainTXTRecord() {
	    // Built as prefix, "=", "zb", verCode, ".", suffix, with prefix and suffix read from
	    // configuration and the literals used as fallbacks. For example, verCode abc1 with both
	    // fallbacks gives zoho-verification=zbabc1.domain.zoho.com.
	    StringBuilder recordToMatch = new StringBuilder(AccountsConfiguration.getConfiguration("txt.domain.verification.prefix", "zoho-verification"))    //No I18N
                .append("="); //No I18N
	    recordToMatch.append("zb").append(getVerCode()).append(".").append(AccountsConfiguration.getConfiguration("txt.domain.verification.suffix", "domain.zoho.com")).toString();    //No I18N
	    return recordToMatch.toString();
	}

    public String getDomainCNAME() {
        // The same zb-prefixed code that sits inside the TXT record; if verCode is null,
        // StringBuilder appends the text null.
        return new StringBuilder("zb").append(getVerCode()).toString();    //NO I18N
    }

    public String getDomainHTMLVerificationURL() {
        return "http://" + getDomainName() + "/zoho-domain-verification.html";    //No I18N
    }  
}
