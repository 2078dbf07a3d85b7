package com.zoho.accounts;

@SuppressWarnings("unchecked")
public class Accounts extends com.zoho.accounts.base.Accounts
{
	/**
	 * RESOURCE holds one enum per table, all with the same shape: column constants, an instance
	 * column(), and static table() and sqlname(). No shared interface enforces that shape, so each
	 * new enum must copy all three methods. Callers reach them through the specific enum type.
	 */
	public static class RESOURCE{
	
		@SuppressWarnings("cast")	
		public static enum GROUPSYNCSERVICES
		{

			/**
			 * Declaration order sets ordinal() and the order of values(). Here ARID is 0 and
			 * MODIFIED_TIME is 6. Inserting, removing or moving a constant shifts both for any
			 * code that iterates or indexes by position.
			 */
			ARID,SERVICE_RESOURCE_ID,SERVICE_RESOURCE_TYPE,APP_ID,IS_ENABLED,CREATED_TIME,MODIFIED_TIME;
			
			public String column()
			{
				// column() returns the constant's identifier exactly, through name(). For example,
				// GROUPSYNCSERVICES.APP_ID.column() is "APP_ID". Renaming a constant therefore
				// renames the column string every caller sees, and the Java name and the column
				// name can never differ.
				return this.name();
			}
			public static String table()
			{
				// table() is static, so it is called on the enum type rather than on a constant.
				// It is always the enum's own name in lower case: GROUPSYNCSERVICES gives
				// "groupsyncservices".
				return "groupsyncservices";
			}
			
			/**
			 * table() is a fixed literal, while sqlname() defers to checkROTable. Nothing in this
			 * class makes the two results equal, so one is not a drop-in for the other.
			 */
			public static String sqlname()
			{
				// The second argument repeats the string that table() returns, so renaming a table
				// means changing both literals together. The first and third arguments are fixed
				// for this table and passed through unchanged. Nothing here stores the result, so
				// every call to sqlname() runs checkROTable again.
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","groupsyncservices","IAMGroupSyncServices");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum UNIFIEDGROUP
		{

			/**
			 * Column strings such as CREATED_TIME and MODIFIED_TIME recur in nearly every enum in
			 * RESOURCE. A column() value alone therefore does not say which table it belongs to,
			 * so pair it with that enum's table() or sqlname().
			 */
			ZGID,GROUP_STATUS,SUPER_ADMIN_ZUID,DEPARTMENT_HEAD,GROUP_NAME,GROUP_DESCRIPTION,GROUP_TYPE,GROUP_EXPOSURE,SOURCE_SERVICE,IS_SERVICE_SYNC_ENABLED,SMART_GROUP_TYPE,ADDED_BY,MODIFIED_BY,CREATED_TIME,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "unifiedgroup";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","unifiedgroup","IAMUnifiedGroup");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum PORTALACCOUNTMAPPING
		{

			ACCOUNT_ID,ACCOUNT_TYPE,ACCOUNT_NAME,CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "portalaccountmapping";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","portalaccountmapping","IAMPortalAccountMapping");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum DOMAIN
		{

			/**
			 * The constant DOMAIN has the same spelling as its enum. DOMAIN.DOMAIN.column() is the
			 * column "DOMAIN", while DOMAIN.table() is "domain", so the method called and the
			 * letter case tell them apart.
			 */
			DOMAIN_TYPE,DOMAIN,IS_PRIMARY,IS_REGISTERED_BY_ZOHO,CREATED_TIME,VERIFICATION_CODE,VERIFICATION_MODE,IS_VERIFIED,VERIFICATION_DATE,VERIFIED_BY,MODIFIED_TIME,PARENT_DOMAIN,EXPIRY_DATE,STATUS,STATUS_MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "domain";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","domain","IAMAccountDomain");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum ANNOUNCEMENTS
		{

			ANNOUNCEMENT_ID,TITLE,EXPIRY_DATE,CONTENT,ANNOUNCEMENT_OWNER,ANNOUNCEMENT_OWNER_RESOURCE,ANNOUNCEMENT_STATUS,CREATED_BY,CREATED_TIME,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "announcements";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","announcements","IAMAnnouncements");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum ACCOUNTJOINREQUESTS
		{

			/**
			 * ZUID is the first constant here, ordinal 0. CREATED_TIME is ordinal 4 and
			 * MODIFIED_TIME ordinal 5.
			 */
			ZUID,STATUS,IP_ADDRESS,ARGS_DATA,CREATED_TIME,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "accountjoinrequests";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","accountjoinrequests","IAMAccountJoinRequests");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum CERTIFICATE
		{

			CERTIFICATE_HASH,CERTIFICATE,CREATED_TIME,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "certificate";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","certificate","IAMCertificate");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum LDAPCLIENT
		{

			LDAP_CLIENT_ID,CLIENT_NAME,STATUS,APPLIES_TO,BIND_ZID,BIND_PERMISSION,CREATED_TIME,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "ldapclient";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","ldapclient","IAMLDAPClient");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum PROPERTIES
		{

			PROP_NAME,PROP_VALUE,MODIFIED_TIME,CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "properties";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","properties","IAMUserProps");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum CONDITIONALUSER
		{

			ZID,ZID_TYPE,IS_EXCLUDED,CREATED_TIME,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "conditionaluser";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","conditionaluser","IAMConditionalUser");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum RADIUSSSID
		{

			SSID_ID,SSID,STATUS,APPLIES_TO,CREATED_TIME,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "radiusssid";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","radiusssid","IAMRadiusSSID");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum JWTCONFIGURATION
		{

			/**
			 * KEY and JWT are plain column names here. KEY.column() returns "KEY", so code that
			 * puts these strings into a query gets exactly these identifiers.
			 */
			JWT,IS_ENABLED,LOGIN_URL,LOGOUT_URL,ALGORITHM,KEY,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "jwtconfiguration";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","jwtconfiguration","IAMJWTConfiguration");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum APPACCOUNTINVITATIONTEMPLATE
		{

			TEMPLATE_ID,TEMPLATE_NAME,SENDER_EMAIL_ID,REPLY_TO_EMAIL_ID,EMAIL_SUBJECT,CREATED_TIME,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "appaccountinvitationtemplate";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","appaccountinvitationtemplate","IAMAppAccountInvitationTemplate");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum SPAPPREDIRECTURL
		{

			APP_URL_ID,REDIRECT_URL,IS_DEFAULT,CREATED_TIME,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "spappredirecturl";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","spappredirecturl","IAMSPAppRedirectURL");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum PASSWORD
		{

			/**
			 * As with DOMAIN, PASSWORD.PASSWORD names a column, not the table. PASSWORDHISTORY and
			 * APPPASSWORD also declare a PASSWORD constant. Each is a distinct enum value equal
			 * only to itself, even though all three return the string "PASSWORD".
			 */
			PASSWORD,SALT,IS_PASSWORD_EXPIRED,IS_ONE_TIME_PASSWORD,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "password";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","password","IAMUserPassword");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum GROUPINVITATION
		{

			INVITE_EMAIL_ID,INVITE_ZUID,INVITE_STATUS,FULL_NAME,DISPLAY_NAME,LOGIN_NAME,CREATED_TIME,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "groupinvitation";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","groupinvitation","IAMGroupInvitation");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum UNIFIEDGROUPPUBLICINVITATION
		{

			ACCEPTED_COUNT,ROLE,ADDED_BY,CREATED_TIME,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "unifiedgrouppublicinvitation";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","unifiedgrouppublicinvitation","IAMUnifiedGroupPublicInvitation");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum RADIUSPOLICY
		{

			RADIUS_POLICY_ID,RADIUS_POLICY_NAME,STATUS,APPLIES_TO,CREATED_TIME,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "radiuspolicy";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","radiuspolicy","IAMRadiusPolicy");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum LOCATION
		{

			/**
			 * LOCATION has the most constants here, 26, so its ordinals run from 0 for LOCATION_ID
			 * to 25 for MODIFIED_TIME. LOCATION_NAME and LOCATION_NAME_APL are separate constants
			 * with separate column strings.
			 */
			LOCATION_ID,LOCATION_NAME_APL,ADDRESS_TYPE,LOCATION_NAME,POST_BOX,STREET_ADDRESS,CITY,STATE,COUNTRY,POSTAL_CODE,LATITUDE,LONGITUDE,PHONE,MOBILE,FAX,TIMEZONE,LANGUAGE,IS_PRIMARY,WEBSITE_URL,BLOG_URL,TWITTER_URL,LINKEDIN_URL,FLICKR_URL,DELICIOUS_URL,AMAZON_URL,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "location";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","location","IAMLocation");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum APPACCOUNTRESTRICTEDACCESSGROUP
		{

			/**
			 * This enum has just two columns and no timestamp columns. Code that expects
			 * CREATED_TIME or MODIFIED_TIME on every enum finds neither here, and
			 * valueOf("CREATED_TIME") throws IllegalArgumentException.
			 */
			ORG_TYPE,ZAGID;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "appaccountrestrictedaccessgroup";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","appaccountrestrictedaccessgroup","IAMAppAccountRestrictedAccessGroup");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum RADIUSCLIENT
		{

			RADIUS_ID,DISPLAY_NAME,SHARED_SECRET,EAP_PROTOCOL,MFA_STATUS,STATUS,APPLIES_TO,CREATED_TIME,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "radiusclient";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","radiusclient","IAMRadiusClient");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum AUTHTOKENSCOPE
		{

			/**
			 * This enum has CREATED_TIME but no MODIFIED_TIME, as do OAUTHACCESSGRANTSCOPES,
			 * USERBASEDOMAINTOKEN, ACCOUNTOAUTHACCESSGRANT and APPPASSWORD.
			 * valueOf("MODIFIED_TIME") on any of them throws IllegalArgumentException.
			 */
			SCOPE_ID,CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "authtokenscope";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","authtokenscope","IAMUserTokenScope");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum APPACCOUNTDEVICEINFO
		{

			DEVICE_INFO_ID,STATUS,LAST_CONTACT_TIME,CREATED_TIME,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "appaccountdeviceinfo";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","appaccountdeviceinfo","IAMAppAccountDeviceInfo");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum PASSWORDHISTORY
		{

			PASSWORD,SALT,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "passwordhistory";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","passwordhistory","IAMUserPwdHistory");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum USERTPSECRETGROUP
		{

			/**
			 * NEXT_ID appears here and in USERTHIRDPARTYSECRETKEYS. Both return the string
			 * "NEXT_ID" from column(), so only the enum type tells the two apart.
			 */
			GROUP_ID,GROUP_NAME,GROUP_DETAILS,NEXT_ID,CREATED_TIME,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "usertpsecretgroup";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","usertpsecretgroup","IAMUserTPSecretGroup");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum RADIUSREPLYATTRIBUTE
		{

			ATTRIBUTE_TYPE,ATTRIBUTE_VALUE,CREATED_TIME,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "radiusreplyattribute";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","radiusreplyattribute","IAMRadiusReplyAttribute");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum MANAGEDDEVICEUSERS
		{

			ZID,ZID_TYPE,CREATED_TIME,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "manageddeviceusers";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","manageddeviceusers","IAMManagedDeviceUsers");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum USERTHIRDPARTYSECRETKEYS
		{

			APP_ID,APP_NAME,LABEL,APP_SECRET,DURATIONS,APP_DETAILS,APP_LOGO,NEXT_ID,CREATED_TIME,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "userthirdpartysecretkeys";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","userthirdpartysecretkeys","IAMUserThirdPartySecretKeys");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum ROUTINGPOLICYUSER
		{

			ZID,ZID_TYPE,IS_EXCLUDED,CREATED_TIME,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "routingpolicyuser";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","routingpolicyuser","IAMRoutingPolicyUser");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum RADIUSCLIENTIP
		{

			IP_ADDRESS,CREATED_TIME,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "radiusclientip";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","radiusclientip","IAMRadiusClientIP");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum PREFERENCE
		{

			THEME,DATE_FORMAT,FONT,ALWAYS_SECURE,NEWS_LETTER_SUBSCRIPTION,NOTIFY_ME_BY,USER_TFA_STATUS,TFA_PREF_OPTION,PASSWORD_EXPIRY_NOTIFICATION,MODIFIED_TIME,CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "preference";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","preference","IAMUserPreference");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum EMAILACTION
		{

			EMAIL_ACTION_ID,EMAIL_IDS,EMAIL_TEMPLATE_URI,CREATED_TIME,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "emailaction";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","emailaction","IAMAutomationEmailAction");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum APPPASSWORD
		{

			PASSWORD_ID,PASSWORD,KEY_LABEL,IP_ADDRESS,USER_AGENT,CREATED_TIME,IP_AUDIT_INFO;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "apppassword";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","apppassword","IAMUserAppPassword");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum USERBASEDOMAINTOKEN
		{

			BASE_DOMAIN_TOKEN,CREATED_DOMAIN,CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "userbasedomaintoken";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","userbasedomaintoken","IAMUserBaseDomainToken");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum NOTIFYACTION
		{

			URL_ACTION_ID,URI_TO_NOTIFY,CREATED_TIME,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "notifyaction";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","notifyaction","IAMAutomationNotifyAction");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum USERMOBILE
		{

			MOBILE,COUNTRY_CODE,IS_VERIFIED,VERIFICATION_CODE,IS_PRIMARY,VERIFY_TYPE,MODE,CREATED_TIME,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "usermobile";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","usermobile","IAMUserMobile");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum TEMPLATEIMAGE
		{

			IMAGE_NAME_APL,DFS_LOCATION,TRANSMAIL_ID,TRANSMAIL_STATUS;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "templateimage";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","templateimage","IAMAppAccountTemplateImage");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum USERSIGNINLOCATION
		{

			/**
			 * Like APPACCOUNTRESTRICTEDACCESSGROUP and TEMPLATEIMAGE, this enum has neither
			 * CREATED_TIME nor MODIFIED_TIME. LATITUDE and LONGITUDE also appear in LOCATION, with
			 * the same column() strings.
			 */
			LOCATION,LATITUDE,LONGITUDE;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "usersigninlocation";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","usersigninlocation","IAMUserSigninLocation");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum ACCOUNTOAUTHACCESSGRANT
		{

			CLIENT_ZID,IP_ADDRESS,USER_AGENT,CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "accountoauthaccessgrant";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","accountoauthaccessgrant","IAMAccountOAuthAccessGrant");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum USERDOMAIN
		{

			/**
			 * This enum names its id column ZUID next to ZID_TYPE, while CONDITIONALUSER and
			 * ROUTINGPOLICYUSER use ZID. Their column() strings differ, so these constants are not
			 * interchangeable across the three enums.
			 */
			ZUID,ZID_TYPE,IS_EXCLUDED,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "userdomain";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","userdomain","IAMAuthUserDomain");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum SAMLREQPARAM
		{

			REQUEST_TYPE,PARAM_NAME,PARAM_VALUE,CREATED_TIME,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "samlreqparam";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","samlreqparam","IAMSAMLReqParam");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum TAGITEM
		{

			RESOURCE_ID,RESOURCE_TYPE,RESOURCE_URL,CREATED_TIME,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "tagitem";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","tagitem","IAMAccountTagItem");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum SAMLSPAPPATTRIBUTE
		{

			/**
			 * ATTRIBUTE_NAME and ATTRIBUTE_NAME_APL are separate constants, each with its own
			 * column string. CUSTOM_ATTRIBUTE_VALUE is likewise distinct from ATTRIBUTE_VALUE.
			 */
			ATTRIBUTE_NAME_APL,ATTRIBUTE_NAME,ATTRIBUTE_VALUE,CUSTOM_ATTRIBUTE_VALUE,CREATED_TIME,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "samlspappattribute";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","samlspappattribute","IAMSAMLSpAppAttribute");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum AUTHDOMAIN
		{

			/**
			 * Every value here is a column name string, not a setting.
			 * ALLOWED_FAILED_LOGIN_ATTEMPTS.column() is "ALLOWED_FAILED_LOGIN_ATTEMPTS", and no
			 * number, limit or default is held in this enum.
			 */
			DOMAIN_NAME,DISPLAY_NAME,ALLOWED_AUTH_TYPES,CONFIGURED_AUTH_TYPES,ALLOWED_FAILED_LOGIN_ATTEMPTS,LOCK_PERIOD,DURATION,IS_ENABLED,CREATED_TIME,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "authdomain";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","authdomain","IAMAuthDomain");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum TAG
		{

			TAG_NAME,TAG_TYPE,CREATED_TIME,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "tag";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","tag","IAMAccountTag");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum POLICY
		{

			POLICY_KEY,POLICY_VALUE,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "policy";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","policy","IAMAccountPolicy");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum OAUTHACCESSGRANTSCOPES
		{

			SCOPE_ID,ALLOWED_OPERATIONS,CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "oauthaccessgrantscopes";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","oauthaccessgrantscopes","IAMOAuthAccessGrantScopes");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum WHITELISTEDCLIENTS
		{

			CLIENT_ZID,OAUTH_APP_TYPE,IS_WHITELISTED,CREATED_TIME,MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "whitelistedclients";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","whitelistedclients","IAMAuthDomainWhiteListedClients");
			}

		}
			

		@SuppressWarnings("cast")	
		public static enum SAMLSPAPPLOGO
		{

			/**
			 * This enum has only two constants, with MODIFIED_TIME first. Here MODIFIED_TIME has
			 * ordinal 0 and CREATED_TIME ordinal 1, the reverse of most enums in this class.
			 * PROPERTIES and PREFERENCE also list MODIFIED_TIME before CREATED_TIME.
			 */
			MODIFIED_TIME,CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "samlspapplogo";
			}
			
			public static String sqlname()
			{
				return com.zoho.resource.util.RESTUtil.checkROTable("accounts","samlspapplogo","IAMSAMLSpAppLogo");
			}

		}
			

	}
}
