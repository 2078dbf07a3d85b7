package com.zoho.accounts;

/*
 * Nested RESOURCE enums, each mapping one table's columns to its table name
 * and SQL name.
 */
public class Accounts extends com.zoho.accounts.base.Accounts {

	/**
	 * Each nested enum stands for one table. Its constants are the column names, its static
	 * table() gives the lowercase resource name, and its static sqlname() resolves the SQL name
	 * through RESTUtil.checkROTable. Keep these three in step when adding or renaming anything
	 * here.
	 */
	public static class RESOURCE
	{
		/**
		 * Constant order differs between enums; some list CREATED_TIME before MODIFIED_TIME and
		 * others the reverse. Lookups by name() are unaffected, but anything relying on ordinal()
		 * or values() order would see these differences.
		 */
		public enum ACCOUNTDEVICEINFO
		{
			DEVICE_INFO_ID, AVAILABLE_MEMORY, TOTAL_MEMORY, IPV4, IPV6, INTERFACE_NAME, CREATED_TIME, MODIFIED_TIME;
			/**
			 * This returns name(), so the constant's spelling is the column string. Renaming a
			 * constant, even only its case, changes the column it refers to. A new column has to
			 * be added as a new constant spelled exactly as the column is named.
			 */
			public String column()
			{
				return name();
			}
			/**
			 * This string is also passed as the second argument of checkROTable in sqlname(). If
			 * the two literals drift apart, table() and sqlname() will name different resources
			 * for the same enum.
			 */
			public static String table()
			{
				return "accountdeviceinfo";
			}
			/**
			 * This is recomputed by calling RESTUtil.checkROTable on every call, with nothing
			 * cached here. The arguments are, in order, "accounts", the same string table()
			 * returns, and the IAM-prefixed name. The result depends only on the enum type, not on
			 * which constant is used.
			 */
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","accountdeviceinfo","IAMAccountDeviceInfo");
			}
		}
		public enum SCREENNAME
		{
			SCREEN_NAME, IS_LOGIN_NAME, IS_ZOHO_EMAIL_ID, CREATED_TIME, MODIFIED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "screenname";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","screenname","IAMUserScreenName");
			}
		}
		public enum USERMAILFETCHLOCATION
		{
			LOCATION_ID, LOCATION, LATITUDE, LONGITUDE, CREATED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "usermailfetchlocation";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","usermailfetchlocation","IAMUserMailFetchLocation");
			}
		}
		public enum ACCOUNTREMOTEAUTHCONF
		{
			REMOTE_AUTH_NAME, REMOTE_AUTH_TYPE, SECRET_KEY, VERIFICATION_URL, DEFAULT_SERVICE_NAME, MODIFIED_TIME, CREATED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "accountremoteauthconf";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","accountremoteauthconf","IAMAccountRemoteAuthConf");
			}
		}
		/**
		 * This has NAME where ADDRESS has COMPANY_NAME and JOB_TITLE, and it lacks the
		 * FACEBOOK_URL and GOOGLEPLUS_URL columns.
		 */
		public enum APPACCOUNTADDRESS
		{
			ADDRESS_TYPE, NAME, LOCATION_NAME, POST_BOX, STREET_ADDRESS, CITY, STATE, COUNTRY, POSTAL_CODE, LATITUDE, LONGITUDE, PHONE, EXTENSION, MOBILE, FAX, TIMEZONE, LANGUAGE, WEBSITE_URL, BLOG_URL, TWITTER_URL, LINKEDIN_URL, FLICKR_URL, DELICIOUS_URL, AMAZON_URL, MODIFIED_TIME, CREATED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "appaccountaddress";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","appaccountaddress","IAMAppAccountAddress");
			}
		}
		/**
		 * This has only three columns, and none of them is an identifier column. Rows are
		 * addressed through whatever key the resource layer supplies.
		 */
		public enum AUTHTOKENDETAILS
		{
			DETAILS, CREATED_TIME, MODIFIED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "authtokendetails";
			}
			public static String sqlname()
			{
				// table() is "authtokendetails" but the IAM name is IAMUserTokenDetails, so the
				// second and third checkROTable arguments do not share a stem.
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","authtokendetails","IAMUserTokenDetails");
			}
		}
		public enum OIDCAPP
		{
			CLIENT_ZID, IS_PRIMARY, IS_ENABLED, CREATED_TIME, MODIFIED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "oidcapp";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","oidcapp","IAMOIDCApp");
			}
		}
		public enum AUTHTOKEN
		{
			TOKEN, TOKEN_ID, TOKEN_TYPE, PARENT_TOKEN_ID, SERVICE_DOMAIN, IP_ADDRESS, USER_AGENT, CREATED_TIME, VALIDITY_PERIOD, IDLE_PERIOD, IS_ONE_TIME_TOKEN, MODIFIED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "authtoken";
			}
			public static String sqlname()
			{
				// table() is "authtoken" but the IAM name is IAMUserToken.
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","authtoken","IAMUserToken");
			}
		}
		public enum MULTIDCPOLICY
		{
			DC_NAME, POLICY_TYPE, TARGET_ZOID, DISPLAY_NAME, JOIN_TYPE, CONFIGURED_BY, STATUS, CREATED_TIME, MODIFIED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "multidcpolicy";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","multidcpolicy","IAMMultiDCPolicy");
			}
		}
		/**
		 * This overlaps APPACCOUNTADDRESS in most columns but also has COMPANY_NAME, JOB_TITLE,
		 * SEATING_LOCATION, FACEBOOK_URL and GOOGLEPLUS_URL. The two enums are not
		 * interchangeable.
		 */
		public enum ADDRESS
		{
			ADDRESS_TYPE, COMPANY_NAME, JOB_TITLE, LOCATION_NAME, POST_BOX, STREET_ADDRESS, CITY, STATE, COUNTRY, POSTAL_CODE, LATITUDE, LONGITUDE, PHONE, EXTENSION, MOBILE, FAX, SEATING_LOCATION, TIMEZONE, LANGUAGE, WEBSITE_URL, BLOG_URL, TWITTER_URL, LINKEDIN_URL, FLICKR_URL, DELICIOUS_URL, AMAZON_URL, FACEBOOK_URL, GOOGLEPLUS_URL, MODIFIED_TIME, CREATED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "address";
			}
			public static String sqlname()
			{
				// The SQL name here is IAMUserAddress while the table() string is "address". As
				// with the other enums, the two names are kept separately and are not derivable
				// from each other.
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","address","IAMUserAddress");
			}
		}
		public enum LICENSE
		{
			LICENSE_ATTRIBUTE_KEY, LICENSE_ATTRIBUTE_VALUE, MODIFIED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "license";
			}
			public static String sqlname()
			{
				// table() is "license" but the IAM name is IAMAppAccountLicense.
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","license","IAMAppAccountLicense");
			}
		}
		public enum ACCOUNTKYCCONTACT
		{
			EMAIL_ID, FIRST_NAME, LAST_NAME, DATA_PROTECTION_OFFICER, PRIVACY_REPRESENTATIVE, ACCOUNT_DISPUTE_RESOLUTION, BREACH_NOTIFICATION, SUBPROCESSOR_NOTIFICATION;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "accountkyccontact";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","accountkyccontact","IAMAccountKYCContact");
			}
		}
		/**
		 * This has the same constants as RADIUSSSIDMEMBER, but they are distinct enum types. A
		 * value of one cannot be passed where the other is expected, and their table() and
		 * sqlname() results differ.
		 */
		public enum RADIUSMEMBER
		{
			ZID, ZID_TYPE, STATUS, CREATED_TIME, MODIFIED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "radiusmember";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","radiusmember","IAMRadiusMember");
			}
		}
		public enum USERCRYPTPIN
		{
			HASHED_PIN, APP_ID, CREATED_TIME, MODIFIED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "usercryptpin";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","usercryptpin","IAMUserCryptPIN");
			}
		}
		/**
		 * This is a single-constant enum, so column() can only return "SECRET_KEY". values()
		 * always has length 1.
		 */
		public enum ACPSECRET
		{
			SECRET_KEY;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "acpsecret";
			}
			public static String sqlname()
			{
				// The IAM name IAMACPSecretKey differs from the table() string "acpsecret" by a
				// suffix, so the two must be edited independently.
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","acpsecret","IAMACPSecretKey");
			}
		}
		public enum USERVERIFICATIONCODE
		{
			VCID, MOBILE_NO, VERIFICATION_CODE, CREATED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "userverificationcode";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","userverificationcode","IAMUserVerificationCode");
			}
		}
		public enum ORGCONTACTDETAILS
		{
			CONTACT, CONTACT_TYPE, CREATED_TIME, MODIFIED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "orgcontactdetails";
			}
			public static String sqlname()
			{
				// table() is "orgcontactdetails" while the IAM name is IAMAccountContactDetails.
				// Searching by either name alone will not find the other.
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","orgcontactdetails","IAMAccountContactDetails");
			}
		}
		public enum GEOLOCATION
		{
			GEOLOCATION_ID, LOCATION_NAME, CITY, STATE, COUNTRY, LATITUDE, LONGITUDE, LOCATION_TYPE, AUTH_MODES, EXPIRY_TIME, CREATED_TIME, MODIFIED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "geolocation";
			}
			public static String sqlname()
			{
				// table() is "geolocation" but the IAM name is IAMUserGeoLocation.
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","geolocation","IAMUserGeoLocation");
			}
		}
		public enum APPACCOUNTCONFIGURATION
		{
			CONFIG_NAME, CONFIG_VALUE, MODIFIED_TIME, CREATED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "appaccountconfiguration";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","appaccountconfiguration","IAMAppAccountConfiguration");
			}
		}
		public enum AUTHDOMAINPOLICY
		{
			POLICY_KEY, POLICY_VALUE, MODIFIED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "authdomainpolicy";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","authdomainpolicy","IAMAuthDomainPolicy");
			}
		}
		/**
		 * This holds just the parent group reference and a creation time, with no MODIFIED_TIME
		 * column.
		 */
		public enum PARENTGROUP
		{
			PARENT_ZGID, CREATED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "parentgroup";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","parentgroup","IAMParentGroup");
			}
		}
		public enum APPACCOUNTPREFERENCE
		{
			DAYLIGHT_SAVING_ENABLED, WEEK_STARTS_ON, NAME_FORMAT, DATE_FORMAT, DATE_SEPARATOR, USE_24HR_TIME, CREATED_TIME, MODIFIED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "appaccountpreference";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","appaccountpreference","IAMAppAccountPreference");
			}
		}
		public enum USERRESERVEDAPP
		{
			APP_ID, RESERVED_STATUS, CREATED_TIME, MODIFIED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "userreservedapp";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","userreservedapp","IAMUserReservedApp");
			}
		}
		public enum APPACCOUNTDEVICEUSERACCOUNT
		{
			ZUID, ACCOUNT_NAME, IS_BINDED, USER_PERMISSION, PASSWORD_STATUS, LAST_PASSWORD_SYNC_IN_TIME, LAST_LOGIN_TIME, ASSIGNED_ON, ASSIGNED_BY, CREATED_TIME, MODIFIED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "appaccountdeviceuseraccount";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","appaccountdeviceuseraccount","IAMAppAccountDeviceUserAccount");
			}
		}
		/**
		 * This has no CREATED_TIME or MODIFIED_TIME, unlike most enums here. Code that assumes
		 * every table has those constants will not compile against it.
		 */
		public enum OAUTHSESSIONGRANT
		{
			CLIENT_ZID, TYPE, ORG_INFO;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "oauthsessiongrant";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","oauthsessiongrant","IAMOAuthSessionGrant");
			}
		}
		public enum JWTAUTHENTICATION
		{
			JWT_ID, DISPLAY_NAME, IS_ENABLED, LOGIN_URL, LOGOUT_URL, ALGORITHM, KEY, CREATED_TIME, MODIFIED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "jwtauthentication";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","jwtauthentication","IAMJWTAuthentication");
			}
		}
		public enum USERAUTHORIZEDIP
		{
			IPID, IP_NAME, FROM_IP, TO_IP, USER_AGENT, CREATED_TIME, MODIFIED_TIME, EXPIRY_TIME, ALLOWED_CLIENTS, IP_TYPE, IP_AUDIT_INFO;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "userauthorizedip";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","userauthorizedip","IAMUserAuthorizedIP");
			}
		}
		public enum UNIFIEDGROUPSMARTFORMULA
		{
			ZGSFID, FORMULA_NAME, MEMBER_ROLE, SMART_FORMULA, SOURCE_SERVICE, ADDED_BY, MODIFIED_BY, CREATED_TIME, MODIFIED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "unifiedgroupsmartformula";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","unifiedgroupsmartformula","IAMUnifiedGroupSmartFormula");
			}
		}
		public enum ROUTINGPOLICY
		{
			POLICY_ID, DISPLAY_NAME, IS_ENABLED, APPLIES_TO, ALLOWED_CLIENTS, ALLOWED_MODES, IDLE_TIMEOUT, SESSION_TIMEOUT, CONDITION_MATCH, CREATED_TIME, MODIFIED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "routingpolicy";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","routingpolicy","IAMRoutingPolicy");
			}
		}
		public enum ROUTINGPOLICYMODE
		{
			AUTH_TYPE, AUTH_MODE, CREATED_TIME, MODIFIED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "routingpolicymode";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","routingpolicymode","IAMRoutingPolicyMode");
			}
		}
		/**
		 * This is the widest enum after ADDRESS and APPACCOUNTADDRESS. Its column list mixes
		 * token, key, location and version fields, and adding a constant anywhere in the list
		 * shifts the ordinal of every constant after it.
		 */
		public enum USERDEVICE
		{
			DEVICE_TOKEN_APL, DEVICE_TOKEN, DEVICE_NAME, APP_ID, APNS_MODE, DEVICE_TYPE, DEVICE_OS_VERSION, DEVICE_INFO, SETUP_MODE, IS_PRIMARY, IS_VERIFIED, IS_LOCKED, PUBLIC_KEY, LOCATION, REFRESH_TOKEN, CREATED_TIME, MODIFIED_TIME, APP_VERSION, MODE, PREF_OPTION, SECRET_KEY, BIO_TYPE;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "userdevice";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","userdevice","IAMUserDevice");
			}
		}
		public enum UNIFIEDGROUPMEMBER
		{
			ZUID, EXTERNAL_ZAID, MEMBER_STATUS, MEMBER_ROLE, MEMBER_TYPE, FULL_NAME, DISPLAY_NAME, ADDED_BY, MODIFIED_BY, CREATED_TIME, MODIFIED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "unifiedgroupmember";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","unifiedgroupmember","IAMUnifiedGroupMember");
			}
		}
		public enum APPACCOUNTMEMBER
		{
			ZID, ZID_TYPE, ZARID, IS_ACTIVE, CREATED_TIME, MODIFIED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "appaccountmember";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","appaccountmember","IAMAppAccountMember");
			}
		}
		public enum ROUTINGPOLICYCONDITION
		{
			CONDITION_ID, CONDITION_TYPE, CONDITION_CRITERIA, CONDITION_VALUE, CREATED_TIME, MODIFIED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "routingpolicycondition";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","routingpolicycondition","IAMRoutingPolicyCondition");
			}
		}
		public enum UNIFIEDGROUPREALM
		{
			ZGRID, GROUP_REALM_NAME, IS_ENABLED, ADDED_BY, MODIFIED_BY, CREATED_TIME, MODIFIED_TIME, SMART_FORMULA_SYNC_STATUS;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "unifiedgrouprealm";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","unifiedgrouprealm","IAMUnifiedGroupRealm");
			}
		}
		public enum USERSECRETKEY
		{
			SECRET_KEY, TOKEN_ID, KEY_LABEL, TYPE, TIME_PERIOD, CODE_SIZE, IS_VERIFIED, IS_PRIMARY, KEY_TYPE, HMAC_ALGORITHM, CREATED_TIME, MODIFIED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "usersecretkey";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","usersecretkey","IAMUserSecretKey");
			}
		}
		public enum CONDITIONALACCESS
		{
			CONDITION_TYPE, CONDITION_CRITERIA, CONDITION_VALUE, CREATED_TIME, MODIFIED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "conditionalaccess";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","conditionalaccess","IAMConditionalAccess");
			}
		}
		/**
		 * This has no timestamp columns either. The same applies to ACCOUNTKYCCONTACT.
		 */
		public enum ACCOUNTKYC
		{
			ZUID, ORGANISATION_NAME, INDUSTRY, EMPLOYEE_COUNT, ORG_CONTACT_EMAILID, FIRST_NAME, LAST_NAME, MOBILE_NUMBER, DESIGNATION;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "accountkyc";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","accountkyc","IAMAccountKYC");
			}
		}
		/**
		 * This mirrors RADIUSMEMBER column for column. A column added to one is not added to the
		 * other automatically.
		 */
		public enum RADIUSSSIDMEMBER
		{
			ZID, ZID_TYPE, STATUS, CREATED_TIME, MODIFIED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "radiusssidmember";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","radiusssidmember","IAMRadiusSSIDMember");
			}
		}
		public enum USERMULTIDCINFO
		{
			MULTIDC_ZUID, MULTIDC_ZOID, DC, DC_TYPE, CREATED_TIME, MODIFIED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "usermultidcinfo";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","usermultidcinfo","IAMUserMultiDCInfo");
			}
		}
		/**
		 * The IAM name here is IAMAppAccountTemplate rather than a name built from "template". The
		 * third checkROTable argument does not follow mechanically from table(), so it cannot be
		 * derived from it.
		 */
		public enum TEMPLATE
		{
			TEMPLATE_NAME, DESCRIPTION, SUBJECT, FROM_ADDRESS, REPLY_TO_ADDRESS, TEMPLATE_HTML, PLAIN_TEXT, OVERRIDABLE, TEMPLATE_TYPE, MODIFIED_TIME, CREATED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "template";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","template","IAMAppAccountTemplate");
			}
		}
		public enum USEROAUTHAPPS
		{
			APP_CLIENT_ZID, IP_ADDRESS, CREATED_TIME, IS_PROJECT;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "useroauthapps";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","useroauthapps","IAMUserOAuthApps");
			}
		}
		/**
		 * ZUID appears here as a column even though the table is keyed by LOCATION_ID. The name
		 * LOCATION_NAME_APL must be kept as written, since column() returns it verbatim.
		 */
		public enum USERLOCATION
		{
			LOCATION_ID, LOCATION_NAME_APL, ZUID, CREATED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "userlocation";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","userlocation","IAMUserLocation");
			}
		}
		public enum ONEAUTHPREFERENCE
		{
			PRIVATE_KEY, PUBLIC_KEY, SECRET_KEY, PASS_PHRASE, PASS_PHRASE_TIME, RESTRICT_SIGNIN, TP_SECRET_SYNC, ENC_PROVIDER, CREATED_TIME, MODIFIED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "oneauthpreference";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","oneauthpreference","IAMOneAuthPreference");
			}
		}
		public enum USERMULTIDCACCESSREQUEST
		{
			TARGET_DC, USER_TYPE, APPROVED_BY, STATUS, CREATED_TIME, MODIFIED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "usermultidcaccessrequest";
			}
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","usermultidcaccessrequest","IAMUserMultiDCAccessRequest");
			}
		}
	}
}
