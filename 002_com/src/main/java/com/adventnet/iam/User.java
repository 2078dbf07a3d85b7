package com.adventnet.iam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.zoho.accounts.AccountsConstants;

/**
 * A user of an account, as the APIs hand it over: its ids, names, locale, status, role in its org
 * and its email ids, screen names and mobile screen names. It is built from the column map that
 * ProtoToZliteUtil.toUser fills.
 */
public class User extends VO {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(User.class.getName());

	/**
	 * The values held in USER_STATUS and USER_REAL_STATUS.
	 */
	public static final int INACTIVE = 0;
	public static final int ACTIVE = 1;
	public static final int CLOSED = 2;
	public static final int ACTIVE_GROUP = 3;
	public static final int SPAM = 5;
	public static final int UNAPPROVED = 7;
	public static final int DC_MIGRATED = 9;

	/**
	 * The values held in USER_ROLE for a member of an org.
	 */
	public static final int ORG_USER = 0;
	public static final int ORG_ADMIN = 1;
	public static final int ORG_SUPER_ADMIN = 2;

	/**
	 * The genders as GENDER holds them, with the labels the user resource stores.
	 */
	public enum Gender {
		FEMALE(0, "F"), //No I18N
		MALE(1, "M"), //No I18N
		UNDISCLOSED(2, "N"), //No I18N
		OTHERS(3, "O"); //No I18N

		private final int value;
		private final String label;

		Gender(int value, String label) {
			this.value = value;
			this.label = label;
		}

		public int getValue() {
			return value;
		}

		public String getLabel() {
			return label;
		}

		/**
		 * The gender of a GENDER value; UNDISCLOSED for any value that names none.
		 */
		public static Gender getGender(int value) {
			for (Gender gender : values()) {
				if (gender.value == value) {
					return gender;
				}
			}
			return UNDISCLOSED;
		}
	}

	private String zuid = null;
	private long zoid = -1;
	private String zaid = null;
	private String firstName = null;
	private String lastName = null;
	private String displayName = null;
	private int userStatus = -1;
	private int userRealStatus = -1;
	private int gender = Gender.UNDISCLOSED.getValue();
	private int idp = 0;
	private String country = null;
	private String language = null;
	private String timezone = null;
	private String languageVariant = null;
	private long registeredTime = -1;
	private long dateOfBirth = -1;
	private long dateOfJoining = -1;
	private long expiryTime = -1;
	private long lastModifiedTime = -1;
	private int userRole = ORG_USER;
	private String registrationIpAddress = null;
	private String skypeId = null;
	private String referrer = null;
	private boolean clonedUser = false;
	private boolean multiDCOriginUser = false;
	private String originDC = null;
	private AccountsConstants.UserType userType = AccountsConstants.UserType.USER;
	private List<UserEmail> emails = new ArrayList<UserEmail>();
	private Properties properties = null;
	private UserPreference userPreference = null;

	public User() {
	}

	public User(Map<String, Object> map) {
		super(map);
		initialize(map);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initialize(Map<String, Object> map) {
		this.zuid = getString(map.get("ZUID"));
		this.zoid = getLong(map, "ZOID", -1);
		this.zaid = getString(map.get("ZAID"));
		this.firstName = getString(map.get("FIRST_NAME"));
		this.lastName = getString(map.get("LAST_NAME"));
		this.displayName = getString(map.get("DISPLAY_NAME"));
		this.userStatus = getInteger(map, "USER_STATUS", -1);
		this.userRealStatus = getInteger(map, "USER_REAL_STATUS", userStatus);
		this.gender = getInteger(map, "GENDER", Gender.UNDISCLOSED.getValue());
		this.idp = getInteger(map, "IDP", 0);
		setLocaleInfo(getString(map.get("LOCALE_INFO")));
		this.registeredTime = getLong(map, "REGISTERED_TIME", -1);
		this.dateOfBirth = getLong(map, "DATE_OF_BIRTH", -1);
		this.dateOfJoining = getLong(map, "DOJ", -1);
		this.expiryTime = getLong(map, "EXPIRY_TIME", -1);
		this.lastModifiedTime = getLong(map, "LAST_MODIFIED_TIME", -1);
		this.userRole = getInteger(map, "USER_ROLE", ORG_USER);
		this.registrationIpAddress = getString(map.get("IP_ADDRESS"));
		this.skypeId = getString(map.get("SKYPE_ID"));
		this.referrer = getString(map.get("REFERRER"));
		this.clonedUser = getBooleanValue(map, "IS_CLONED_USER", false);
		this.multiDCOriginUser = getBooleanValue(map, "IS_MULTI_DC_ORIGIN_USER", false);
		this.originDC = getString(map.get("MULTIDC_ORIGIN_DC"));
		this.userType = toUserType(map.get("USER_TYPE"));
		Object list = map.get("EMAILS");
		this.emails = list instanceof List ? new ArrayList<UserEmail>((List<UserEmail>) list) : new ArrayList<UserEmail>();
		Object props = map.get("PROPERTIES");
		this.properties = props instanceof Properties ? (Properties) props : null;
		super.initialize(map);
	}

	/**
	 * LOCALE_INFO holds country|language|timezone|variant; a part that is empty or "null" is
	 * left unset, and an unset country is "", as its readers take it (new Locale(language, country)).
	 */
	private void setLocaleInfo(String localeInfo) {
		if (localeInfo == null) {
			return;
		}
		String[] parts = localeInfo.split("\\|", -1); //No I18N
		this.country = parts.length > 0 && IAMUtil.isValid(parts[0]) ? parts[0] : "";
		this.language = parts.length > 1 && IAMUtil.isValid(parts[1]) ? parts[1] : null;
		this.timezone = parts.length > 2 && IAMUtil.isValid(parts[2]) ? parts[2] : null;
		this.languageVariant = parts.length > 3 && IAMUtil.isValid(parts[3]) ? parts[3] : null;
	}

	/**
	 * USER_TYPE comes as the type itself, its value ("agentuser") or its name; anything else is
	 * a plain user.
	 */
	private static AccountsConstants.UserType toUserType(Object value) {
		if (value instanceof AccountsConstants.UserType) {
			return (AccountsConstants.UserType) value;
		}
		if (IAMUtil.isValid(value)) {
			for (AccountsConstants.UserType type : AccountsConstants.UserType.values()) {
				if (type.getValue().equalsIgnoreCase(value.toString()) || type.name().equalsIgnoreCase(value.toString())) {
					return type;
				}
			}
		}
		return AccountsConstants.UserType.USER;
	}

	// ---- ids ----

	public String getZuid() {
		return zuid;
	}

	public long getZUID() {
		return IAMUtil.getLong(zuid);
	}

	public String getZaid() {
		return zaid;
	}

	public void setZaid(String zaid) {
		this.zaid = zaid;
	}

	public long getZOID() {
		return zoid;
	}

	public String getZoid() {
		return String.valueOf(zoid);
	}

	private String tenant = null;
	private boolean tenantRead = false;

	/**
	 * The name of the tenant that the user's org manages (the tenant whose MANAGEMENT_ORG_ID is the
	 * org), read once; null for a user without an org or an org that manages none.
	 */
	public String getTenant() {
		if (!tenantRead && zoid != -1L) {
			try {
				com.zoho.accounts.SystemResourceProto.Tenant managed = com.zoho.accounts.SystemResource.getTenantURI().getQueryString().setCriteria(new com.zoho.resource.Criteria(com.zoho.accounts.SystemResource.RESOURCE.TENANT.MANAGEMENT_ORG_ID, String.valueOf(zoid))).build().GET();
				tenant = managed != null ? managed.getTenantName() : null;
			} catch (Exception e) {
				LOGGER.log(Level.INFO, "Unable to read the tenant of the org " + zoid, e); //No I18N
			}
		}
		tenantRead = true;
		return tenant;
	}

	// ---- names ----

	public String getFirstName() {
		return firstName;
	}

	/**
	 * With emptyForNull, an absent first name is given as "" (mail templates take it so).
	 */
	public String getFirstName(boolean emptyForNull) {
		return firstName == null && emptyForNull ? "" : firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getLastName(boolean emptyForNull) {
		return lastName == null && emptyForNull ? "" : lastName;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * The first and last names joined by a blank; the display name when both are absent.
	 */
	public String getFullName() {
		StringBuilder sb = new StringBuilder();
		if (IAMUtil.isValid(firstName)) {
			sb.append(firstName.trim());
		}
		if (IAMUtil.isValid(lastName)) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(lastName.trim());
		}
		return sb.length() > 0 ? sb.toString() : displayName;
	}

	public int getGender() {
		return gender;
	}

	public long getDateOfBirth() {
		return dateOfBirth;
	}

	public long getDateOfJoining() {
		return dateOfJoining;
	}

	public String getSkypeId() {
		return skypeId;
	}

	public String getReferrer() {
		return referrer;
	}

	public int getIDP() {
		return idp;
	}

	public String getRegistrationIpAddress() {
		return registrationIpAddress;
	}

	public long getRegisteredTime() {
		return registeredTime;
	}

	public long getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setExpiryTime(long expiryTime) {
		this.expiryTime = expiryTime;
	}

	public long getExpiryTime() {
		return expiryTime;
	}

	// ---- locale ----

	public String getCountry() {
		return country;
	}

	public String getLanguage() {
		return language;
	}

	public String getLanguageVariant() {
		return languageVariant;
	}

	/**
	 * The language with its variant as language_variant ("zh_TW"), the plain language when there
	 * is no variant.
	 */
	public String getLanguageWithVariant() {
		return IAMUtil.isValid(languageVariant) && language != null ? language + "_" + languageVariant : language; //No I18N
	}

	public String getTimezone() {
		return timezone;
	}

	/**
	 * The locale of the user's language, variant and country; English when no language is set.
	 */
	public Locale getUserLocale() {
		String lang = IAMUtil.isValid(language) ? language : "en"; //No I18N
		if (IAMUtil.isValid(languageVariant)) {
			return new Locale(lang, languageVariant.toUpperCase());
		}
		return IAMUtil.isValid(country) ? new Locale(lang, country.toUpperCase()) : new Locale(lang);
	}


	// ---- status and role ----

	public int getUserStatus() {
		return userStatus;
	}

	public int getUserRealStatus() {
		return userRealStatus;
	}

	public boolean isActive() {
		return userStatus == ACTIVE;
	}

	public boolean isClosed() {
		return userRealStatus == CLOSED;
	}

	public boolean isUnapproved() {
		return userRealStatus == UNAPPROVED;
	}

	public boolean isDCMigratedAccount() {
		return userStatus == DC_MIGRATED;
	}

	public AccountsConstants.UserType getUserType() {
		return userType;
	}

	public boolean isGroup() {
		return userType == AccountsConstants.UserType.GROUP;
	}

	public boolean isActiveGroup() {
		return isGroup() && userStatus == ACTIVE_GROUP;
	}

	public boolean isOrgUser() {
		return zoid > 0;
	}

	public int getUserRole() {
		return userRole;
	}

	public boolean isOrgAdmin() {
		return isOrgUser() && (userRole == ORG_ADMIN || userRole == ORG_SUPER_ADMIN);
	}

	public boolean isOrgSuperAdmin() {
		return isOrgUser() && userRole == ORG_SUPER_ADMIN;
	}

	/**
	 * A partner org's admin: an admin of an org whose account is a partner's (the parent of other
	 * orgs).
	 */
	public boolean isPartnerAdmin() {
		return isOrgAdmin() && isAccountType(AccountsConstants.AccountType.PARTNER);
	}

	/**
	 * A user of a central org: one whose account is a central org's.
	 */
	public boolean isCentralOrgUser() {
		return isOrgUser() && isAccountType(AccountsConstants.AccountType.CENTRALORG);
	}

	public boolean isPartnerSuperAdmin() {
		return isOrgSuperAdmin() && isAccountType(AccountsConstants.AccountType.PARTNER);
	}

	/**
	 * A user of a partner org: one whose account is a partner's.
	 */
	public boolean isPartnerAccount() {
		return isAccountType(AccountsConstants.AccountType.PARTNER);
	}

	/**
	 * A user of a client portal: one whose account is a client account.
	 */
	public boolean isClientPortalUser() {
		return isAccountType(AccountsConstants.AccountType.CLIENT);
	}

	/**
	 * The parent account of the user's org, as its text; null for a user outside a child org.
	 */
	public String getParentZAID() {
		Org org = getAccount();
		return org == null || org.getParentZAID() <= 0 ? null : String.valueOf(org.getParentZAID());
	}

	private boolean isAccountType(AccountsConstants.AccountType type) {
		Org org = getAccount();
		return org != null && type.name().equalsIgnoreCase(org.getAccountType());
	}

	/**
	 * The account of the user's ZAID, read through the org API (cached there); null when there is
	 * none or it cannot be read.
	 */
	private Org getAccount() {
		if (!IAMUtil.isValid(zaid)) {
			return null;
		}
		try {
			return IAMProxy._getIAMInstance().getOrgAPI().getOrg(IAMUtil.getLong(zaid));
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, "Unable to read the account {0} of the user {1}", new Object[]{zaid, zuid}); //No I18N
			return null;
		}
	}

	public boolean isClonedUser() {
		return clonedUser;
	}

	public boolean isMultiDCOriginUser() {
		return multiDCOriginUser;
	}

	/**
	 * A user that stands in more than one DC, as the clone or as the origin.
	 */
	public boolean isMultiDCUser() {
		return clonedUser || multiDCOriginUser;
	}

	public String getOriginDC() {
		return originDC;
	}

	/**
	 * The state the user lives in (the user's info), read through the user API; null when none is
	 * kept.
	 */
	public String getState() throws IAMException {
		UserInfo info = IAMProxy._getIAMInstance().getUserAPI()._getUserInfo(getZuid());
		return info == null ? null : info.getState();
	}

	/**
	 * The work location of the user, read through the user API; an empty one, with no address,
	 * when there is none.
	 */
	public OrgLocation getWorkAddress() throws IAMException {
		OrgLocation location = IAMProxy._getIAMInstance().getUserAPI().getUserWorkAddress(getZUID());
		return location != null ? location : new OrgLocation();
	}

	// ---- email ids, screen names and mobiles ----

	public List<UserEmail> getEmails() {
		return Collections.unmodifiableList(emails);
	}

	/**
	 * The entry of the given email id, screen name or mobile, matched without case; null when
	 * the user has none.
	 */
	public UserEmail getEmail(String emailId) {
		if (emailId == null) {
			return null;
		}
		for (UserEmail ue : emails) {
			if (emailId.equalsIgnoreCase(ue.getEmailId())) {
				return ue;
			}
		}
		return null;
	}

	public boolean containsEmail(String emailId) {
		return getEmail(emailId) != null;
	}

	/**
	 * The email ids proper (no screen names or mobiles), comma separated.
	 */
	public String getEmailIds() {
		List<String> ids = new ArrayList<String>();
		for (UserEmail ue : emails) {
			if (ue.isEmailId()) {
				ids.add(ue.getEmailId());
			}
		}
		return String.join(",", ids); //No I18N
	}

	public ArrayList<UserEmail> getConfirmedEmailIds() {
		ArrayList<UserEmail> list = new ArrayList<UserEmail>();
		for (UserEmail ue : emails) {
			if (ue.isEmailId() && ue.isConfirmed()) {
				list.add(ue);
			}
		}
		return list;
	}

	public ArrayList<UserEmail> getUnConfirmedEmailIds() {
		ArrayList<UserEmail> list = new ArrayList<UserEmail>();
		for (UserEmail ue : emails) {
			if (ue.isEmailId() && !ue.isConfirmed()) {
				list.add(ue);
			}
		}
		return list;
	}

	/**
	 * The primary email id, confirmed or not.
	 */
	public String getPrimaryEmail() {
		for (UserEmail ue : emails) {
			if (ue.isEmailId() && ue.isPrimary()) {
				return ue.getEmailId();
			}
		}
		return null;
	}

	public String getVerifiedPrimaryEmail() {
		for (UserEmail ue : emails) {
			if (ue.isEmailId() && ue.isPrimary() && ue.isConfirmed()) {
				return ue.getEmailId();
			}
		}
		return null;
	}

	/**
	 * The verified primary email id, else the first verified one.
	 */
	public String getVerifiedEmail() {
		String primary = getVerifiedPrimaryEmail();
		if (primary != null) {
			return primary;
		}
		List<UserEmail> confirmed = getConfirmedEmailIds();
		return confirmed.isEmpty() ? null : confirmed.get(0).getEmailId();
	}

	public boolean hasVerifiedEmail() {
		return getVerifiedEmail() != null;
	}

	/**
	 * The address to write to: the primary email id, else any email id.
	 */
	public String getContactEmail() {
		String primary = getPrimaryEmail();
		if (primary != null) {
			return primary;
		}
		for (UserEmail ue : emails) {
			if (ue.isEmailId()) {
				return ue.getEmailId();
			}
		}
		return null;
	}

	public UserEmail getMobileScreenName() {
		for (UserEmail ue : emails) {
			if (ue.getStatus() == UserEmail.PHONE_NUMBER) {
				return ue;
			}
		}
		return null;
	}

	/**
	 * A user is confirmed once it has verified an email id or its mobile screen name; one that
	 * has neither an email id nor a mobile screen name to verify counts as confirmed.
	 */
	public boolean isConfirmed() {
		if (!getConfirmedEmailIds().isEmpty() || hasVerifiedMobileScreenName()) {
			return true;
		}
		return getUnConfirmedEmailIds().isEmpty() && getMobileScreenName() == null;
	}

	public boolean hasVerifiedMobileScreenName() {
		UserEmail msn = getMobileScreenName();
		return msn != null && msn.isMobileLoginNameConfirmed();
	}

	/**
	 * The mobile screen name, the number that a user without email signs in with.
	 */
	public String getContactMobile() {
		UserEmail msn = getMobileScreenName();
		return msn == null ? null : msn.getEmailId();
	}

	/**
	 * The screen name flagged as login name (the Zoho ID).
	 */
	public String getZohoID() {
		for (UserEmail ue : emails) {
			if (ue.isLoginName() && !ue.isPhoneNumber()) {
				return ue.getEmailId();
			}
		}
		return null;
	}

	public boolean isLoginNameExists() {
		return IAMUtil.isValid(getLoginName());
	}

	/**
	 * As the sign-in page names the user: the Zoho ID, else the primary email id, else any email
	 * id, else the mobile screen name.
	 */
	public String getLoginName() {
		String name = getZohoID();
		if (name == null) {
			name = getContactEmail();
		}
		return name != null ? name : getContactMobile();
	}

	/**
	 * The id shown for the user: the contact email id, else the login name.
	 */
	public String getDisplayId() {
		String email = getContactEmail();
		return email != null ? email : getLoginName();
	}


	// ---- preference ----

	/**
	 * The preference that the API loaded with the user; null when it was not loaded.
	 */
	public UserPreference getUserPreference() {
		return userPreference;
	}

	public void setUserPreference(UserPreference userPreference) {
		this.userPreference = userPreference;
	}

	// ---- properties ----

	public Properties getProperties() {
		return properties;
	}

	/**
	 * A value of the user's properties, else of the map it was built from; the default when
	 * neither holds it.
	 */
	public String getProperty(String name, String defaultValue) {
		if (properties != null && properties.getProperty(name) != null) {
			return properties.getProperty(name);
		}
		Map<String, Object> data = getData();
		Object value = data == null ? null : data.get(name);
		return value != null ? value.toString() : defaultValue;
	}

	public String getProperty(String name) {
		return getProperty(name, null);
	}

	public String getUserProperty(String name) {
		return properties == null ? null : properties.getProperty(name);
	}

	/**
	 * The user's fields as properties, under the map's column names; a missing value is left
	 * out.
	 */
	public Properties toV1Properties() {
		Properties props = new Properties();
		put(props, "ZUID", zuid); //No I18N
		put(props, "ZOID", zoid); //No I18N
		put(props, "ZAID", zaid); //No I18N
		put(props, "FIRST_NAME", firstName); //No I18N
		put(props, "LAST_NAME", lastName); //No I18N
		put(props, "DISPLAY_NAME", displayName); //No I18N
		put(props, "USER_STATUS", userStatus); //No I18N
		put(props, "USER_ROLE", userRole); //No I18N
		put(props, "GENDER", gender); //No I18N
		put(props, "IDP", idp); //No I18N
		put(props, "LOCALE_INFO", VO.concat("|", country, language, timezone, languageVariant)); //No I18N
		put(props, "REGISTERED_TIME", registeredTime); //No I18N
		put(props, "PRIMARY_EMAIL", getPrimaryEmail()); //No I18N
		put(props, "LOGIN_NAME", getLoginName()); //No I18N
		return props;
	}

	private static void put(Properties props, String key, Object value) {
		if (value != null) {
			props.setProperty(key, value.toString());
		}
	}

	@Override
	public String toString() {
		return "User[zuid=" + zuid + ", zoid=" + zoid + ", zaid=" + zaid + "]"; //No I18N
	}
}
