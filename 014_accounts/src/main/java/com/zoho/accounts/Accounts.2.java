package com.zoho.accounts;
import com.zoho.resource.util.RESTUtil;

/**
 * Holds one nested enum per resource of the "accounts" module. Each enum lists that resource's
 * columns and knows its own table names, so code can refer to a column by constant instead of by a
 * bare string.
 */
public class Accounts extends com.zoho.accounts.base.Accounts {
	/**
	 * Every enum below has the same shape. column() returns the constant's own name, and table()
	 * returns a fixed lowercase resource name. sqlname() passes "accounts", that same resource
	 * name and a second table name to RESTUtil.checkROTable. A new resource should copy all three
	 * methods so callers can treat the enums alike.
	 */
	public static class RESOURCE {
		/**
		 * Example: TRUSTEDDOMAIN.IP_ADDRESS.column() is "IP_ADDRESS" and TRUSTEDDOMAIN.table() is
		 * "trusteddomain". sqlname() is whatever checkROTable returns for "accounts",
		 * "trusteddomain" and "IAMUserTrustedDomain".
		 */
		public static enum TRUSTEDDOMAIN {
			TRUSTED_DOMAIN,
			IP_ADDRESS,
			CREATED_TIME,
			IP_AUDIT_INFO;
			
			/**
			 * The column name is the constant name exactly as written, so renaming a constant
			 * renames the column it stands for, and spelling and case must match the column.
			 * values() gives constants in declaration order, so inserting one shifts the ordinal()
			 * of every later constant. Names such as CREATED_TIME recur across many enums, and
			 * column() never adds the table, so pair it with table() or sqlname() when more than
			 * one resource is involved.
			 */
			public String column() {
				return name();
			}
			
			/**
			 * This is static, so it is called on the enum type rather than on a constant. The
			 * string must stay identical to the second argument passed in sqlname(). The code does
			 * not tie the two literals together, so change both or neither.
			 */
			public static String table() {
				return "trusteddomain";
			}
			/**
			 * Calls checkROTable on every invocation and keeps no result here, so repeated calls
			 * repeat the lookup. The third argument differs from table(): here it is
			 * "IAMUserTrustedDomain" against "trusteddomain", and both strings are passed.
			 */
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "trusteddomain", "IAMUserTrustedDomain");
			}
		}
		public static enum APPACCOUNT {
			APP_NAME,
			DISPLAY_NAME,
			SCREEN_NAME,
			ZUID,
			ZAAID,
			RESOURCE_HIERARCHY_ID,
			ROLE_HIERARCHY_ID,
			DESCRIPTION,
			ACCOUNT_STATUS,
			PARENT_ZAAID,
			DIRECTORY_ZAAID,
			IS_EXPOSED,
			ENVIRONMENT,
			SERVICE_TYPE,
			PARENT_ORG_TYPE,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "appaccount";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "appaccount", "IAMAppAccount");
			}
		}
		public static enum PROPERTIES {
			PROP_NAME,
			PROP_VALUE,
			MODIFIED_TIME,
			CREATED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "properties";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "properties", "IAMUserProps");
			}
		}
		public static enum SCREENNAME {
			SCREEN_NAME,
			IS_LOGIN_NAME,
			IS_ZOHO_EMAIL_ID,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "screenname";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "screenname", "IAMUserScreenName");
			}
		}
		/**
		 * The constant PASSWORD has the same name as its enum. Inside the enum, a bare PASSWORD in
		 * an expression means the constant, and the type is reached as RESOURCE.PASSWORD.
		 */
		public static enum PASSWORD {
			PASSWORD,
			SALT,
			IS_PASSWORD_EXPIRED,
			IS_ONE_TIME_PASSWORD,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "password";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "password", "IAMUserPassword");
			}
		}
		public static enum GROUPINVITATION {
			INVITE_EMAIL_ID,
			INVITE_ZUID,
			INVITE_STATUS,
			FULL_NAME,
			DISPLAY_NAME,
			LOGIN_NAME,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "groupinvitation";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "groupinvitation", "IAMGroupInvitation");
			}
		}
		/**
		 * Many constants here repeat names found in ADDRESS and LOCATION. The enums are separate
		 * types, so APPACCOUNTADDRESS.CITY and ADDRESS.CITY are not interchangeable even though
		 * column() returns "CITY" for both.
		 */
		public static enum APPACCOUNTADDRESS {
			ADDRESS_TYPE,
			NAME,
			LOCATION_NAME,
			POST_BOX,
			STREET_ADDRESS,
			CITY,
			STATE,
			COUNTRY,
			POSTAL_CODE,
			LATITUDE,
			LONGITUDE,
			PHONE,
			EXTENSION,
			MOBILE,
			FAX,
			TIMEZONE,
			LANGUAGE,
			WEBSITE_URL,
			BLOG_URL,
			TWITTER_URL,
			LINKEDIN_URL,
			FLICKR_URL,
			DELICIOUS_URL,
			AMAZON_URL,
			MODIFIED_TIME,
			CREATED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "appaccountaddress";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "appaccountaddress", "IAMAppAccountAddress");
			}
		}
		public static enum AUTHTOKENDETAILS {
			DETAILS,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "authtokendetails";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "authtokendetails", "IAMUserTokenDetails");
			}
		}
		public static enum AUTHTOKEN {
			TOKEN,
			TOKEN_ID,
			TOKEN_TYPE,
			PARENT_TOKEN_ID,
			SERVICE_DOMAIN,
			IP_ADDRESS,
			USER_AGENT,
			CREATED_TIME,
			VALIDITY_PERIOD,
			IDLE_PERIOD,
			IS_ONE_TIME_TOKEN,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "authtoken";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "authtoken", "IAMUserToken");
			}
		}
		public static enum LOCATION {
			LOCATION_NAME_APL,
			LOCATION_NAME,
			POST_BOX,
			STREET_ADDRESS,
			CITY,
			STATE,
			COUNTRY,
			POSTAL_CODE,
			LATITUDE,
			LONGITUDE,
			PHONE,
			MOBILE,
			FAX,
			TIMEZONE,
			LANGUAGE,
			IS_PRIMARY,
			WEBSITE_URL,
			BLOG_URL,
			TWITTER_URL,
			LINKEDIN_URL,
			FLICKR_URL,
			DELICIOUS_URL,
			AMAZON_URL,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "location";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "location", "IAMLocation");
			}
		}
		public static enum ADDRESS {
			ADDRESS_TYPE,
			COMPANY_NAME,
			JOB_TITLE,
			LOCATION_NAME,
			POST_BOX,
			STREET_ADDRESS,
			CITY,
			STATE,
			COUNTRY,
			POSTAL_CODE,
			LATITUDE,
			LONGITUDE,
			PHONE,
			EXTENSION,
			MOBILE,
			FAX,
			SEATING_LOCATION,
			TIMEZONE,
			LANGUAGE,
			WEBSITE_URL,
			BLOG_URL,
			TWITTER_URL,
			LINKEDIN_URL,
			FLICKR_URL,
			DELICIOUS_URL,
			AMAZON_URL,
			FACEBOOK_URL,
			GOOGLEPLUS_URL,
			MODIFIED_TIME,
			CREATED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "address";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "address", "IAMUserAddress");
			}
		}
		public static enum AUTHTOKENSCOPE {
			SCOPE_ID,
			CREATED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "authtokenscope";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "authtokenscope", "IAMUserTokenScope");
			}
		}
		public static enum LICENSE {
			LICENSE_ATTRIBUTE_KEY,
			LICENSE_ATTRIBUTE_VALUE,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "license";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "license", "IAMAppAccountLicense");
			}
		}
		/**
		 * Shares the PASSWORD, SALT and MODIFIED_TIME names with the PASSWORD enum, yet points at
		 * its own table. A constant taken from the wrong enum gives the same column() string with
		 * a different table().
		 */
		public static enum PASSWORDHISTORY {
			PASSWORD,
			SALT,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "passwordhistory";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "passwordhistory", "IAMUserPwdHistory");
			}
		}
		/**
		 * Has no CREATED_TIME or MODIFIED_TIME constant, so code that walks these enums cannot
		 * assume every resource has time columns.
		 */
		public static enum USERGDPRDETAILS {
			DPA_STATUS,
			EMAIL_ID;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "usergdprdetails";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "usergdprdetails", "IAMUserGDPRDetails");
			}
		}
		/**
		 * Holds a single constant, so values() here always has length one. As with
		 * USERGDPRDETAILS, there are no time columns.
		 */
		public static enum ACPSECRET {
			SECRET_KEY;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "acpsecret";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "acpsecret", "IAMACPSecretKey");
			}
		}
		public static enum PREFERENCE {
			THEME,
			DATE_FORMAT,
			FONT,
			ALWAYS_SECURE,
			NEWS_LETTER_SUBSCRIPTION,
			NOTIFY_ME_BY,
			USER_TFA_STATUS,
			TFA_PREF_OPTION,
			PASSWORD_EXPIRY_NOTIFICATION,
			MODIFIED_TIME,
			CREATED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "preference";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "preference", "IAMUserPreference");
			}
		}
		public static enum USERVERIFICATIONCODE {
			VCID,
			MOBILE_NO,
			VERIFICATION_CODE,
			CREATED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "userverificationcode";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "userverificationcode", "IAMUserVerificationCode");
			}
		}
		public static enum EMAILACTION {
			EMAIL_ACTION_ID,
			EMAIL_IDS,
			EMAIL_TEMPLATE_URI,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "emailaction";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "emailaction", "IAMAutomationEmailAction");
			}
		}
		public static enum APPPASSWORD {
			PASSWORD_ID,
			PASSWORD,
			KEY_LABEL,
			IP_ADDRESS,
			CREATED_TIME,
			IP_AUDIT_INFO;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "apppassword";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "apppassword", "IAMUserAppPassword");
			}
		}
		public static enum USERBASEDOMAINTOKEN {
			BASE_DOMAIN_TOKEN,
			CREATED_DOMAIN,
			CREATED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "userbasedomaintoken";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "userbasedomaintoken", "IAMUserBaseDomainToken");
			}
		}
		public static enum NOTIFYACTION {
			URL_ACTION_ID,
			URI_TO_NOTIFY,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "notifyaction";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "notifyaction", "IAMAutomationNotifyAction");
			}
		}
		public static enum APPACCOUNTCONFIGURATION {
			CONFIG_NAME,
			CONFIG_VALUE,
			MODIFIED_TIME,
			CREATED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "appaccountconfiguration";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "appaccountconfiguration", "IAMAppAccountConfiguration");
			}
		}
		public static enum USERMOBILE {
			MOBILE,
			COUNTRY_CODE,
			IS_VERIFIED,
			VERIFICATION_CODE,
			IS_PRIMARY,
			VERIFY_TYPE,
			MODE,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "usermobile";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "usermobile", "IAMUserMobile");
			}
		}
		/**
		 * Like ACPSECRET and USERSIGNINLOCATION, this lists neither CREATED_TIME nor
		 * MODIFIED_TIME. Asking for valueOf("CREATED_TIME") on this type throws
		 * IllegalArgumentException.
		 */
		public static enum TEMPLATEIMAGE {
			IMAGE_NAME_APL,
			DFS_LOCATION,
			TRANSMAIL_ID,
			TRANSMAIL_STATUS;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "templateimage";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "templateimage", "IAMAppAccountTemplateImage");
			}
		}
		public static enum AUTHDOMAINPOLICY {
			POLICY_KEY,
			POLICY_VALUE,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "authdomainpolicy";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "authdomainpolicy", "IAMAuthDomainPolicy");
			}
		}
		public static enum PARENTGROUP {
			PARENT_ZGID,
			CREATED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "parentgroup";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "parentgroup", "IAMParentGroup");
			}
		}
		public static enum APPACCOUNTPREFERENCE {
			DAYLIGHT_SAVING_ENABLED,
			WEEK_STARTS_ON,
			NAME_FORMAT,
			SHORT_DATE_FORMAT,
			MEDIUM_DATE_FORMAT,
			LONG_DATE_FORMAT,
			SHORT_TIME_FORMAT,
			MEDIUM_TIME_FORMAT,
			LONG_TIME_FORMAT,
			USE_24HR_TIME,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "appaccountpreference";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "appaccountpreference", "IAMAppAccountPreference");
			}
		}
		/**
		 * Has three constants and no time columns. LOCATION here is a constant name and is
		 * unrelated to the LOCATION enum type declared earlier in RESOURCE.
		 */
		public static enum USERSIGNINLOCATION {
			LOCATION,
			LATITUDE,
			LONGITUDE;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "usersigninlocation";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "usersigninlocation", "IAMUserSigninLocation");
			}
		}
		public static enum USERDOMAIN {
			ZUID,
			ZID_TYPE,
			IS_EXCLUDED,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "userdomain";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "userdomain", "IAMAuthUserDomain");
			}
		}
		public static enum USERAUTHORIZEDIP {
			IPID,
			IP_NAME,
			FROM_IP,
			TO_IP,
			FROM_IP_IN_BYTES,
			TO_IP_IN_BYTES,
			CREATED_TIME,
			MODIFIED_TIME,
			IP_AUDIT_INFO;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "userauthorizedip";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "userauthorizedip", "IAMUserAuthorizedIP");
			}
		}
		/**
		 * LOCATION appears again as a constant here. Inside this enum, a bare LOCATION in an
		 * expression means USERDEVICE.LOCATION, not the LOCATION enum, which must then be named as
		 * RESOURCE.LOCATION.
		 */
		public static enum USERDEVICE {
			DEVICE_TOKEN,
			DEVICE_NAME,
			APP_ID,
			APNS_MODE,
			DEVICE_TYPE,
			DEVICE_OS_VERSION,
			DEVICE_INFO,
			SETUP_MODE,
			IS_PRIMARY,
			IS_VERIFIED,
			IS_LOCKED,
			PUBLIC_KEY,
			LOCATION,
			REFRESH_TOKEN,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "userdevice";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "userdevice", "IAMUserDevice");
			}
		}
		public static enum TAGITEM {
			RESOURCE_ID,
			RESOURCE_TYPE,
			RESOURCE_URL,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "tagitem";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "tagitem", "IAMAccountTagItem");
			}
		}
		public static enum APPACCOUNTMEMBER {
			ZID,
			ZID_TYPE,
			ZARID,
			IS_ACTIVE,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "appaccountmember";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "appaccountmember", "IAMAppAccountMember");
			}
		}
		public static enum AUTHDOMAIN {
			DOMAIN_NAME,
			DISPLAY_NAME,
			ALLOWED_AUTH_TYPES,
			ALLOWED_FAILED_LOGIN_ATTEMPTS,
			LOCK_PERIOD,
			IS_ENABLED,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "authdomain";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "authdomain", "IAMAuthDomain");
			}
		}
		public static enum TAG {
			TAG_NAME,
			TAG_TYPE,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "tag";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "tag", "IAMAccountTag");
			}
		}
		public static enum USERSECRETKEY {
			SECRET_KEY,
			TOKEN_ID,
			KEY_LABEL,
			TYPE,
			TIME_PERIOD,
			CODE_SIZE,
			IS_VERIFIED,
			IS_PRIMARY,
			HMAC_ALGORITHM,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "usersecretkey";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "usersecretkey", "IAMUserSecretKey");
			}
		}
		public static enum POLICY {
			POLICY_KEY,
			POLICY_VALUE,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "policy";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "policy", "IAMAccountPolicy");
			}
		}
		public static enum SAMLAPP {
			APP_NAME,
			DESCRIPTION,
			ACS_URL,
			IDENTIFIER,
			APP_ID,
			NAME_ID_FIELD,
			SIGN_IN_URL,
			DEFAULT_RELAY_STATE,
			PUBLIC_KEY,
			PRIVATE_KEY,
			CERTIFICATE_EXPIRY_TIME,
			IDP_MODE_SUPPORTED,
			ZID,
			ZID_TYPE,
			IS_ENABLED,
			ENABLE_LOGOUT,
			LOGOUT_URL,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "samlapp";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "samlapp", "IAMSAMLApp");
			}
		}
		public static enum OAUTHACCESSGRANTSCOPES {
			SCOPE_ID,
			ALLOWED_OPERATIONS,
			CREATED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "oauthaccessgrantscopes";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "oauthaccessgrantscopes", "IAMOAuthAccessGrantScopes");
			}
		}
		public static enum TEMPLATE {
			TEMPLATE_NAME,
			DESCRIPTION,
			SUBJECT,
			FROM_ADDRESS,
			REPLY_TO_ADDRESS,
			TEMPLATE_HTML,
			PLAIN_TEXT,
			OVERRIDABLE,
			TEMPLATE_TYPE,
			MODIFIED_TIME,
			CREATED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "template";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "template", "IAMAppAccountTemplate");
			}
		}
		public static enum HIERARCHY {
			ZHID,
			HIERARCHY_SCREEN_NAME,
			HIERARCHY_DISPLAY_NAME,
			RESOURCE_GROUP_NAME,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "hierarchy";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "hierarchy", "IAMHierarchy");
			}
		}
		public static enum USEROAUTHAPPS {
			APP_CLIENT_ZID,
			IP_ADDRESS,
			CREATED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "useroauthapps";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "useroauthapps", "IAMUserOAuthApps");
			}
		}
		/**
		 * ZUID also appears in APPACCOUNT and USERDOMAIN. Each is a distinct constant of its own
		 * enum type even though all three column() calls return "ZUID".
		 */
		public static enum USERLOCATION {
			LOCATION_NAME_APL,
			ZUID,
			CREATED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "userlocation";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "userlocation", "IAMUserLocation");
			}
		}
		public static enum GROUPLOGO {
			VIEW_PERMISSION,
			MODIFIED_TIME,
			CREATED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "grouplogo";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "grouplogo", "IAMGroupLogo");
			}
		}
		public static enum INVITATION {
			EMAIL_ID,
			INVITE_STATUS,
			SEND_MAIL,
			RESEND_LIMIT,
			FROM_URL,
			IP_ADDRESS,
			IDP,
			ARGS_DATA,
			INVITED_BY,
			FIRST_NAME,
			LAST_NAME,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "invitation";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "invitation", "IAMAccountInvitation");
			}
		}
		public static enum CUSTOMFIELDS {
			CUSTOM_FIELD_ID,
			CUSTOM_FIELD_NAME,
			DATA_TYPE,
			NULLABLE,
			DEFAULT_VALUE,
			COLUMN_NUMBER,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "customfields";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "customfields", "IAMCustomFields");
			}
		}
	}
}
