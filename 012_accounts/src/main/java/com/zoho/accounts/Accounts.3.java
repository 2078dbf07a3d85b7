package com.zoho.accounts;
import com.zoho.resource.URI;
import com.zoho.resource.util.RESTUtil;

public class Accounts extends com.zoho.accounts.base.Accounts{

	/**
	 * The argument is typed Object and passed to the AccountURI constructor unchecked. Any value,
	 * null included, reaches it as given.
	 */
	public static AccountURI getAccountURI ( Object zaid ) {
		
		AccountURI obj = new AccountURI( zaid );
		return obj;
	}

	/**
	 * Each call builds a new AccountURI, with nothing shared between calls.
	 */
	public static AccountURI getAccountURI ( ) {
		
		AccountURI obj = new AccountURI( );
		return obj;
	}
	/**
	 * Holds only enums, one per resource table. Each exposes its columns as constants plus table()
	 * and sqlname().
	 */
	public static class RESOURCE { //Resource table name and table column name

		/**
		*<p> Table Name: usermobile </p>
		*<p>Columns<br>
		*MOBILE<br>
		*COUNTRY_CODE<br>
		*IS_VERIFIED<br>
		*VERIFICATION_CODE<br>
		*IS_PRIMARY<br>
		*VERIFY_TYPE<br>
		*MODE<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		**/
		public enum USERMOBILE{
			/**
			 * Each constant's spelling is the column name column() hands out. The list here and
			 * the Javadoc list above are kept by hand and must agree.
			 */
			MOBILE,
			COUNTRY_CODE,
			IS_VERIFIED,
			VERIFICATION_CODE,
			IS_PRIMARY,
			VERIFY_TYPE,
			MODE,
			CREATED_TIME,
			MODIFIED_TIME,
			/**
			 * The semicolon is required because the enum body goes on to declare methods. The
			 * comma before it is legal after the last constant.
			 */
			;

			/**
			 * Enum.name() is final and returns the constant exactly as declared, case included.
			 * USERMOBILE.IS_VERIFIED.column() returns "IS_VERIFIED", so renaming a constant
			 * renames the column it refers to.
			 */
			public String column () {
				return this.name();
			}

			/**
			 * Static, so it returns the same value for every constant of the enum. It matches the
			 * lower-case name in the Javadoc above, not the SQL name.
			 */
			public static String table () {
				return "usermobile";
			}

			/**
			 * Passes the service name, the resource table name and the SQL table name to
			 * RESTUtil.checkROTable on every call, with nothing cached here. The result depends
			 * entirely on that method.
			 */
			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "usermobile", "IAMUserMobile");
			}

		}

		/**
		*<p> Table Name: templateimage </p>
		*<p>Columns<br>
		*IMAGE_NAME_APL<br>
		*DFS_LOCATION<br>
		*TRANSMAIL_ID<br>
		*TRANSMAIL_STATUS<br>
		**/
		public enum TEMPLATEIMAGE{
			IMAGE_NAME_APL,
			DFS_LOCATION,
			TRANSMAIL_ID,
			TRANSMAIL_STATUS,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "templateimage";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "templateimage", "IAMAppAccountTemplateImage");
			}

		}

		/**
		*<p> Table Name: authdomainpolicy </p>
		*<p>Columns<br>
		*POLICY_KEY<br>
		*POLICY_VALUE<br>
		*MODIFIED_TIME<br>
		**/
		public enum AUTHDOMAINPOLICY{
			POLICY_KEY,
			POLICY_VALUE,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "authdomainpolicy";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "authdomainpolicy", "IAMAuthDomainPolicy");
			}

		}

		/**
		*<p> Table Name: parentgroup </p>
		*<p>Columns<br>
		*PARENT_ZGID<br>
		*CREATED_TIME<br>
		**/
		public enum PARENTGROUP{
			PARENT_ZGID,
			CREATED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "parentgroup";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "parentgroup", "IAMParentGroup");
			}

		}

		/**
		*<p> Table Name: appaccountpreference </p>
		*<p>Columns<br>
		*DAYLIGHT_SAVING_ENABLED<br>
		*WEEK_STARTS_ON<br>
		*NAME_FORMAT<br>
		*SHORT_DATE_FORMAT<br>
		*MEDIUM_DATE_FORMAT<br>
		*LONG_DATE_FORMAT<br>
		*SHORT_TIME_FORMAT<br>
		*MEDIUM_TIME_FORMAT<br>
		*LONG_TIME_FORMAT<br>
		*USE_24HR_TIME<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		**/
		public enum APPACCOUNTPREFERENCE{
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
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "appaccountpreference";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "appaccountpreference", "IAMAppAccountPreference");
			}

		}

		/**
		*<p> Table Name: usersigninlocation </p>
		*<p>Columns<br>
		*LOCATION<br>
		*LATITUDE<br>
		*LONGITUDE<br>
		**/
		public enum USERSIGNINLOCATION{
			LOCATION,
			LATITUDE,
			LONGITUDE,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "usersigninlocation";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "usersigninlocation", "IAMUserSigninLocation");
			}

		}

		/**
		*<p> Table Name: accountoauthaccessgrant </p>
		*<p>Columns<br>
		*CLIENT_ZID<br>
		*IP_ADDRESS<br>
		*USER_AGENT<br>
		*CREATED_TIME<br>
		**/
		public enum ACCOUNTOAUTHACCESSGRANT{
			CLIENT_ZID,
			IP_ADDRESS,
			USER_AGENT,
			CREATED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "accountoauthaccessgrant";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "accountoauthaccessgrant", "IAMAccountOAuthAccessGrant");
			}

		}

		/**
		*<p> Table Name: userdomain </p>
		*<p>Columns<br>
		*ZUID<br>
		*ZID_TYPE<br>
		*IS_EXCLUDED<br>
		*MODIFIED_TIME<br>
		**/
		public enum USERDOMAIN{
			ZUID,
			ZID_TYPE,
			IS_EXCLUDED,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "userdomain";
			}

			public static String sqlname () {
				// The SQL name cannot be derived from the table name. "userdomain" maps to
				// "IAMAuthUserDomain", so keep both strings in step by hand when either changes.
				return RESTUtil.checkROTable("accounts", "userdomain", "IAMAuthUserDomain");
			}

		}

		/**
		*<p> Table Name: oauthsessiongrant </p>
		*<p>Columns<br>
		*CLIENT_ZID<br>
		*TYPE<br>
		*ORG_INFO<br>
		**/
		public enum OAUTHSESSIONGRANT{
			CLIENT_ZID,
			TYPE,
			ORG_INFO,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "oauthsessiongrant";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "oauthsessiongrant", "IAMOAuthSessionGrant");
			}

		}

		/**
		*<p> Table Name: userauthorizedip </p>
		*<p>Columns<br>
		*IPID<br>
		*IP_NAME<br>
		*FROM_IP<br>
		*TO_IP<br>
		*USER_AGENT<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		*IP_AUDIT_INFO<br>
		**/
		public enum USERAUTHORIZEDIP{
			IPID,
			IP_NAME,
			FROM_IP,
			TO_IP,
			USER_AGENT,
			CREATED_TIME,
			MODIFIED_TIME,
			IP_AUDIT_INFO,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "userauthorizedip";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "userauthorizedip", "IAMUserAuthorizedIP");
			}

		}

		/**
		*<p> Table Name: userdevice </p>
		*<p>Columns<br>
		*DEVICE_TOKEN_APL<br>
		*DEVICE_TOKEN<br>
		*DEVICE_NAME<br>
		*APP_ID<br>
		*APNS_MODE<br>
		*DEVICE_TYPE<br>
		*DEVICE_OS_VERSION<br>
		*DEVICE_INFO<br>
		*SETUP_MODE<br>
		*IS_PRIMARY<br>
		*IS_VERIFIED<br>
		*IS_LOCKED<br>
		*PUBLIC_KEY<br>
		*LOCATION<br>
		*REFRESH_TOKEN<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		*APP_VERSION<br>
		*MODE<br>
		*PREF_OPTION<br>
		*SECRET_KEY<br>
		*BIO_TYPE<br>
		**/
		public enum USERDEVICE{
			DEVICE_TOKEN_APL,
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
			MODIFIED_TIME,
			APP_VERSION,
			MODE,
			PREF_OPTION,
			SECRET_KEY,
			BIO_TYPE,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "userdevice";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "userdevice", "IAMUserDevice");
			}

		}

		/**
		*<p> Table Name: tagitem </p>
		*<p>Columns<br>
		*RESOURCE_ID<br>
		*RESOURCE_TYPE<br>
		*RESOURCE_URL<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		**/
		public enum TAGITEM{
			RESOURCE_ID,
			RESOURCE_TYPE,
			RESOURCE_URL,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "tagitem";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "tagitem", "IAMAccountTagItem");
			}

		}

		/**
		*<p> Table Name: appaccountmember </p>
		*<p>Columns<br>
		*ZID<br>
		*ZID_TYPE<br>
		*ZARID<br>
		*IS_ACTIVE<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		**/
		public enum APPACCOUNTMEMBER{
			/**
			 * ZID and ZID_TYPE appear together here, in ACCOUNTMEMBER and in DIGEST. USERDOMAIN
			 * has ZID_TYPE alongside ZUID instead.
			 */
			ZID,
			ZID_TYPE,
			ZARID,
			IS_ACTIVE,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "appaccountmember";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "appaccountmember", "IAMAppAccountMember");
			}

		}

		/**
		*<p> Table Name: samlspappattribute </p>
		*<p>Columns<br>
		*ATTRIBUTE_NAME_APL<br>
		*ATTRIBUTE_NAME<br>
		*ATTRIBUTE_VALUE<br>
		*CUSTOM_ATTRIBUTE_VALUE<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		**/
		public enum SAMLSPAPPATTRIBUTE{
			ATTRIBUTE_NAME_APL,
			ATTRIBUTE_NAME,
			ATTRIBUTE_VALUE,
			CUSTOM_ATTRIBUTE_VALUE,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "samlspappattribute";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "samlspappattribute", "IAMSAMLSpAppAttribute");
			}

		}

		/**
		*<p> Table Name: authdomain </p>
		*<p>Columns<br>
		*DOMAIN_NAME<br>
		*DISPLAY_NAME<br>
		*ALLOWED_AUTH_TYPES<br>
		*CONFIGURED_AUTH_TYPES<br>
		*ALLOWED_FAILED_LOGIN_ATTEMPTS<br>
		*LOCK_PERIOD<br>
		*DURATION<br>
		*IS_ENABLED<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		**/
		public enum AUTHDOMAIN{
			DOMAIN_NAME,
			DISPLAY_NAME,
			ALLOWED_AUTH_TYPES,
			CONFIGURED_AUTH_TYPES,
			ALLOWED_FAILED_LOGIN_ATTEMPTS,
			LOCK_PERIOD,
			DURATION,
			IS_ENABLED,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "authdomain";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "authdomain", "IAMAuthDomain");
			}

		}

		/**
		*<p> Table Name: tag </p>
		*<p>Columns<br>
		*TAG_NAME<br>
		*TAG_TYPE<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		**/
		public enum TAG{
			TAG_NAME,
			TAG_TYPE,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "tag";
			}

			public static String sqlname () {
				// "tag" maps to "IAMAccountTag" and "tagitem" maps to "IAMAccountTagItem". The SQL
				// names carry "Account" even though the resource names do not.
				return RESTUtil.checkROTable("accounts", "tag", "IAMAccountTag");
			}

		}

		/**
		*<p> Table Name: usersecretkey </p>
		*<p>Columns<br>
		*SECRET_KEY<br>
		*TOKEN_ID<br>
		*KEY_LABEL<br>
		*TYPE<br>
		*TIME_PERIOD<br>
		*CODE_SIZE<br>
		*IS_VERIFIED<br>
		*IS_PRIMARY<br>
		*KEY_TYPE<br>
		*HMAC_ALGORITHM<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		**/
		public enum USERSECRETKEY{
			SECRET_KEY,
			TOKEN_ID,
			KEY_LABEL,
			TYPE,
			TIME_PERIOD,
			CODE_SIZE,
			IS_VERIFIED,
			IS_PRIMARY,
			KEY_TYPE,
			HMAC_ALGORITHM,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "usersecretkey";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "usersecretkey", "IAMUserSecretKey");
			}

		}

		/**
		*<p> Table Name: policy </p>
		*<p>Columns<br>
		*POLICY_KEY<br>
		*POLICY_VALUE<br>
		*MODIFIED_TIME<br>
		**/
		public enum POLICY{
			/**
			 * These are the same three columns as AUTHDOMAINPOLICY, but sqlname() gives a
			 * different table ("IAMAccountPolicy" versus "IAMAuthDomainPolicy"). The two enums
			 * cannot be swapped for one another.
			 */
			POLICY_KEY,
			POLICY_VALUE,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "policy";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "policy", "IAMAccountPolicy");
			}

		}

		/**
		*<p> Table Name: oauthaccessgrantscopes </p>
		*<p>Columns<br>
		*SCOPE_ID<br>
		*ALLOWED_OPERATIONS<br>
		*CREATED_TIME<br>
		**/
		public enum OAUTHACCESSGRANTSCOPES{
			SCOPE_ID,
			ALLOWED_OPERATIONS,
			CREATED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "oauthaccessgrantscopes";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "oauthaccessgrantscopes", "IAMOAuthAccessGrantScopes");
			}

		}

		/**
		*<p> Table Name: accountkyc </p>
		*<p>Columns<br>
		*ZUID<br>
		*ORGANISATION_NAME<br>
		*INDUSTRY<br>
		*EMPLOYEE_COUNT<br>
		*ORG_CONTACT_EMAILID<br>
		*FIRST_NAME<br>
		*LAST_NAME<br>
		*MOBILE_NUMBER<br>
		*DESIGNATION<br>
		**/
		public enum ACCOUNTKYC{
			ZUID,
			ORGANISATION_NAME,
			INDUSTRY,
			EMPLOYEE_COUNT,
			ORG_CONTACT_EMAILID,
			FIRST_NAME,
			LAST_NAME,
			MOBILE_NUMBER,
			DESIGNATION,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "accountkyc";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "accountkyc", "IAMAccountKYC");
			}

		}

		/**
		*<p> Table Name: template </p>
		*<p>Columns<br>
		*TEMPLATE_NAME<br>
		*DESCRIPTION<br>
		*SUBJECT<br>
		*FROM_ADDRESS<br>
		*REPLY_TO_ADDRESS<br>
		*TEMPLATE_HTML<br>
		*PLAIN_TEXT<br>
		*OVERRIDABLE<br>
		*TEMPLATE_TYPE<br>
		*MODIFIED_TIME<br>
		*CREATED_TIME<br>
		**/
		public enum TEMPLATE{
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
			CREATED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "template";
			}

			public static String sqlname () {
				// "template" maps to "IAMAppAccountTemplate", while TEMPLATEIMAGE maps to
				// "IAMAppAccountTemplateImage". Code that builds one SQL name from another would
				// have to add "Image" rather than rely on the resource names.
				return RESTUtil.checkROTable("accounts", "template", "IAMAppAccountTemplate");
			}

		}

		/**
		*<p> Table Name: useroauthapps </p>
		*<p>Columns<br>
		*APP_CLIENT_ZID<br>
		*IP_ADDRESS<br>
		*CREATED_TIME<br>
		**/
		public enum USEROAUTHAPPS{
			APP_CLIENT_ZID,
			IP_ADDRESS,
			CREATED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "useroauthapps";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "useroauthapps", "IAMUserOAuthApps");
			}

		}

		/**
		*<p> Table Name: whitelistedclients </p>
		*<p>Columns<br>
		*CLIENT_ZID<br>
		*IS_WHITELISTED<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		**/
		public enum WHITELISTEDCLIENTS{
			CLIENT_ZID,
			IS_WHITELISTED,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "whitelistedclients";
			}

			public static String sqlname () {
				// "whitelistedclients" maps to "IAMAuthDomainWhiteListedClients", which includes a
				// prefix the resource name lacks. Any change to one string does not carry over to
				// the other.
				return RESTUtil.checkROTable("accounts", "whitelistedclients", "IAMAuthDomainWhiteListedClients");
			}

		}

		/**
		*<p> Table Name: userlocation </p>
		*<p>Columns<br>
		*LOCATION_NAME_APL<br>
		*ZUID<br>
		*CREATED_TIME<br>
		**/
		public enum USERLOCATION{
			LOCATION_NAME_APL,
			ZUID,
			CREATED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "userlocation";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "userlocation", "IAMUserLocation");
			}

		}

		/**
		*<p> Table Name: oneauthpreference </p>
		*<p>Columns<br>
		*PRIVATE_KEY<br>
		*PUBLIC_KEY<br>
		*SECRET_KEY<br>
		*PASS_PHRASE<br>
		*PASS_PHRASE_TIME<br>
		*RESTRICT_SIGNIN<br>
		*TP_SECRET_SYNC<br>
		*ENC_PROVIDER<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		**/
		public enum ONEAUTHPREFERENCE{
			PRIVATE_KEY,
			PUBLIC_KEY,
			SECRET_KEY,
			PASS_PHRASE,
			PASS_PHRASE_TIME,
			RESTRICT_SIGNIN,
			TP_SECRET_SYNC,
			ENC_PROVIDER,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "oneauthpreference";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "oneauthpreference", "IAMOneAuthPreference");
			}

		}

		/**
		*<p> Table Name: samlspapplogo </p>
		*<p>Columns<br>
		*MODIFIED_TIME<br>
		*CREATED_TIME<br>
		**/
		public enum SAMLSPAPPLOGO{
			/**
			 * This table declares only the two time columns, with no data column among the
			 * constants.
			 */
			MODIFIED_TIME,
			CREATED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "samlspapplogo";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "samlspapplogo", "IAMSAMLSpAppLogo");
			}

		}

		/**
		*<p> Table Name: grouplogo </p>
		*<p>Columns<br>
		*VIEW_PERMISSION<br>
		*MODIFIED_TIME<br>
		*CREATED_TIME<br>
		**/
		public enum GROUPLOGO{
			VIEW_PERMISSION,
			MODIFIED_TIME,
			CREATED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "grouplogo";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "grouplogo", "IAMGroupLogo");
			}

		}

		/**
		*<p> Table Name: invitation </p>
		*<p>Columns<br>
		*EMAIL_ID<br>
		*INVITE_STATUS<br>
		*SEND_MAIL<br>
		*RESEND_LIMIT<br>
		*FROM_URL<br>
		*IP_ADDRESS<br>
		*IDP<br>
		*ARGS_DATA<br>
		*INVITED_BY<br>
		*FIRST_NAME<br>
		*LAST_NAME<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		**/
		public enum INVITATION{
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
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "invitation";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "invitation", "IAMAccountInvitation");
			}

		}

		/**
		*<p> Table Name: customfields </p>
		*<p>Columns<br>
		*CUSTOM_FIELD_ID<br>
		*CUSTOM_FIELD_NAME<br>
		*DATA_TYPE<br>
		*NULLABLE<br>
		*DEFAULT_VALUE<br>
		*COLUMN_NUMBER<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		**/
		public enum CUSTOMFIELDS{
			CUSTOM_FIELD_ID,
			CUSTOM_FIELD_NAME,
			DATA_TYPE,
			NULLABLE,
			DEFAULT_VALUE,
			COLUMN_NUMBER,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "customfields";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "customfields", "IAMCustomFields");
			}

		}

		/**
		*<p> Table Name: accountconfiguration </p>
		*<p>Columns<br>
		*CONFIG_NAME<br>
		*CONFIG_VALUE<br>
		*MODIFIED_TIME<br>
		*CREATED_TIME<br>
		**/
		public enum ACCOUNTCONFIGURATION{
			/**
			 * CONFIG_NAME and CONFIG_VALUE are paired name-value columns, the same shape as
			 * PROP_NAME and PROP_VALUE in GROUPPROPERTIES and PARAM_NAME and PARAM_VALUE in
			 * JWTPARAMS.
			 */
			CONFIG_NAME,
			CONFIG_VALUE,
			MODIFIED_TIME,
			CREATED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "accountconfiguration";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "accountconfiguration", "IAMAccountConfiguration");
			}

		}

		/**
		*<p> Table Name: mobilescreenname </p>
		*<p>Columns<br>
		*MOBILE_SCREEN_NAME<br>
		*USER_MOBILE_STATUS<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		**/
		public enum MOBILESCREENNAME{
			MOBILE_SCREEN_NAME,
			USER_MOBILE_STATUS,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "mobilescreenname";
			}

			public static String sqlname () {
				// "mobilescreenname" maps to "IAMUserMobileScreenName", adding "User" that the
				// resource name leaves out.
				return RESTUtil.checkROTable("accounts", "mobilescreenname", "IAMUserMobileScreenName");
			}

		}

		/**
		*<p> Table Name: groupproperties </p>
		*<p>Columns<br>
		*PROP_NAME<br>
		*PROP_VALUE<br>
		*MODIFIED_TIME<br>
		*CREATED_TIME<br>
		**/
		public enum GROUPPROPERTIES{
			PROP_NAME,
			PROP_VALUE,
			MODIFIED_TIME,
			CREATED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "groupproperties";
			}

			public static String sqlname () {
				// The SQL name is shortened to "Props" while the resource name spells out
				// "properties". A name built from table() would not match.
				return RESTUtil.checkROTable("accounts", "groupproperties", "IAMGroupProps");
			}

		}

		/**
		*<p> Table Name: user </p>
		*<p>Columns<br>
		*ZUID<br>
		*FIRST_NAME<br>
		*LAST_NAME<br>
		*DISPLAY_NAME<br>
		*USER_STATUS<br>
		*USER_ROLE<br>
		*USER_TYPE<br>
		*GENDER<br>
		*COUNTRY_CODE<br>
		*LANGUAGE_CODE<br>
		*LANGUAGE_VARIANT<br>
		*TIMEZONE<br>
		*DATE_OF_BIRTH<br>
		*DATE_OF_JOINING<br>
		*ABOUT_ME<br>
		*IDP<br>
		*REGISTRATION_IP_ADDRESS<br>
		*REFERRER<br>
		*SKYPE_ID<br>
		*AUTH_TYPE<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		**/
		public enum USER{
			/**
			 * USER is the only enum here whose table() returns "user". Its SQL name is "IAMUser",
			 * the shortest mapping in the class.
			 */
			ZUID,
			FIRST_NAME,
			LAST_NAME,
			DISPLAY_NAME,
			USER_STATUS,
			USER_ROLE,
			USER_TYPE,
			GENDER,
			COUNTRY_CODE,
			LANGUAGE_CODE,
			LANGUAGE_VARIANT,
			TIMEZONE,
			DATE_OF_BIRTH,
			DATE_OF_JOINING,
			ABOUT_ME,
			IDP,
			REGISTRATION_IP_ADDRESS,
			REFERRER,
			SKYPE_ID,
			AUTH_TYPE,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "user";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "user", "IAMUser");
			}

		}

		/**
		*<p> Table Name: accountmember </p>
		*<p>Columns<br>
		*ZID<br>
		*ZID_TYPE<br>
		*ZARID<br>
		*IS_ACTIVE<br>
		*USER_TYPE<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		**/
		public enum ACCOUNTMEMBER{
			ZID,
			ZID_TYPE,
			ZARID,
			IS_ACTIVE,
			/**
			 * This column sits only in ACCOUNTMEMBER; APPACCOUNTMEMBER has the other six columns
			 * without it. Code shared between the two must not assume USER_TYPE is present.
			 */
			USER_TYPE,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "accountmember";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "accountmember", "IAMAccountMember");
			}

		}

		/**
		*<p> Table Name: userphoto </p>
		*<p>Columns<br>
		*VIEW_PERMISSION<br>
		*IS_PHOTO_EXISTS<br>
		*MODIFIED_TIME<br>
		*CREATED_TIME<br>
		**/
		public enum USERPHOTO{
			VIEW_PERMISSION,
			IS_PHOTO_EXISTS,
			MODIFIED_TIME,
			CREATED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "userphoto";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "userphoto", "IAMUserPhoto");
			}

		}

		/**
		*<p> Table Name: securityqa </p>
		*<p>Columns<br>
		*QUESTION_APL<br>
		*QUESTION<br>
		*ANSWER<br>
		*MODIFIED_TIME<br>
		**/
		public enum SECURITYQA{
			QUESTION_APL,
			QUESTION,
			ANSWER,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "securityqa";
			}

			public static String sqlname () {
				// "securityqa" maps to "IAMUserSecurityQA", adding "User" that the resource name
				// leaves out.
				return RESTUtil.checkROTable("accounts", "securityqa", "IAMUserSecurityQA");
			}

		}

		/**
		*<p> Table Name: appaccountlogo </p>
		*<p>Columns<br>
		*VIEW_PERMISSION<br>
		*MODIFIED_TIME<br>
		*CREATED_TIME<br>
		**/
		public enum APPACCOUNTLOGO{
			VIEW_PERMISSION,
			MODIFIED_TIME,
			CREATED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "appaccountlogo";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "appaccountlogo", "IAMAppAccountLogo");
			}

		}

		/**
		*<p> Table Name: jwtparams </p>
		*<p>Columns<br>
		*REQUEST_TYPE<br>
		*PARAM_NAME<br>
		*PARAM_VALUE<br>
		**/
		public enum JWTPARAMS{
			REQUEST_TYPE,
			PARAM_NAME,
			PARAM_VALUE,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "jwtparams";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "jwtparams", "IAMJWTParams");
			}

		}

		/**
		*<p> Table Name: accountscheduledetails </p>
		*<p>Columns<br>
		*JOBID<br>
		*OPERATION_DATA<br>
		*SCHEDULER_TYPE<br>
		*STATUS<br>
		*EXPIRY_TIME<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		**/
		public enum ACCOUNTSCHEDULEDETAILS{
			JOBID,
			OPERATION_DATA,
			SCHEDULER_TYPE,
			STATUS,
			EXPIRY_TIME,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "accountscheduledetails";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "accountscheduledetails", "IAMAccountScheduleDetails");
			}

		}

		/**
		*<p> Table Name: digest </p>
		*<p>Columns<br>
		*DIGEST<br>
		*URI<br>
		*ZID<br>
		*DIGEST_TYPE<br>
		*SERVICE_URL<br>
		*ARGS_DATA<br>
		*APP_NAME<br>
		*ZID_TYPE<br>
		*EMAIL_ID<br>
		*IS_VALIDATED<br>
		*EXPIRY_TIME<br>
		*CREATED_TIME<br>
		**/
		public enum DIGEST{
			/**
			 * A constant may share its enum's name, so DIGEST.DIGEST is legal and its column() is
			 * "DIGEST".
			 */
			DIGEST,
			/**
			 * Inside this enum body, a bare URI used as an expression resolves to this constant.
			 * Java prefers a variable over a type of the same simple name, so the imported
			 * com.zoho.resource.URI class cannot be reached there by its simple name.
			 */
			URI,
			ZID,
			DIGEST_TYPE,
			SERVICE_URL,
			ARGS_DATA,
			APP_NAME,
			ZID_TYPE,
			EMAIL_ID,
			IS_VALIDATED,
			EXPIRY_TIME,
			CREATED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "digest";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "digest", "IAMAccountDigest");
			}

		}

		/**
		*<p> Table Name: logo </p>
		*<p>Columns<br>
		*VIEW_PERMISSION<br>
		*MODIFIED_TIME<br>
		*CREATED_TIME<br>
		**/
		public enum LOGO{
			VIEW_PERMISSION,
			MODIFIED_TIME,
			CREATED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "logo";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "logo", "IAMAccountLogo");
			}

		}

		/**
		*<p> Table Name: userextendedinfo </p>
		*<p>Columns<br>
		*MANAGER_ZUID<br>
		*EMPLOYEE_ID<br>
		*DESIGNATION_ID<br>
		*LOCKED_UNTIL<br>
		*MODIFIED_TIME<br>
		*CREATED_TIME<br>
		**/
		public enum USEREXTENDEDINFO{
			MANAGER_ZUID,
			EMPLOYEE_ID,
			DESIGNATION_ID,
			LOCKED_UNTIL,
			MODIFIED_TIME,
			CREATED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "userextendedinfo";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "userextendedinfo", "IAMUserExtendedInfo");
			}

		}

		/**
		*<p> Table Name: signinpreference </p>
		*<p>Columns<br>
		*DEFAULT_PREFERENCE<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		**/
		public enum SIGNINPREFERENCE{
			DEFAULT_PREFERENCE,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "signinpreference";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "signinpreference", "IAMUserSigninPreference");
			}

		}

		/**
		*<p> Table Name: register </p>
		*<p>Columns<br>
		*PORTAL<br>
		*ACCOUNT_TYPE<br>
		*FIRST_NAME<br>
		*LAST_NAME<br>
		*USERNAME<br>
		*EMAIL<br>
		*PASSWORD<br>
		*COUNTRY<br>
		*LANGUAGE<br>
		*TIMEZONE<br>
		*ACCEPT_TOS<br>
		*NEWSLETTER<br>
		*RESOURCE_PARAMS<br>
		*IDP<br>
		*ZAID<br>
		*ZUID<br>
		*AUTHTOKEN<br>
		*TOKEN_TYPE<br>
		*REDIRECT_URI<br>
		*TOKEN_PARAMS<br>
		*OAUTHORIZE_URI<br>
		*MOBILE<br>
		*RECOVERY_MOBILE<br>
		*SHOWCONFIRMPAGE<br>
		*COUNTRY_STATE<br>
		**/
		public enum REGISTER{
			/**
			 * REGISTER has the most constants of any enum here. FIRST_NAME, LAST_NAME, IDP, ZUID
			 * and TIMEZONE also appear in other enums, and each is looked up through its own enum
			 * type.
			 */
			PORTAL,
			ACCOUNT_TYPE,
			FIRST_NAME,
			LAST_NAME,
			USERNAME,
			EMAIL,
			PASSWORD,
			COUNTRY,
			LANGUAGE,
			TIMEZONE,
			ACCEPT_TOS,
			NEWSLETTER,
			RESOURCE_PARAMS,
			IDP,
			ZAID,
			ZUID,
			AUTHTOKEN,
			TOKEN_TYPE,
			REDIRECT_URI,
			TOKEN_PARAMS,
			OAUTHORIZE_URI,
			MOBILE,
			RECOVERY_MOBILE,
			SHOWCONFIRMPAGE,
			COUNTRY_STATE,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "register";
			}

			public static String sqlname () {
				// This SQL name does not share the "IAM" prefix that every other table here uses,
				// so no naming rule can derive it from table(). Look it up here rather than
				// building it.
				return RESTUtil.checkROTable("accounts", "register", "XXX_Register");
			}

		}

	}
}
