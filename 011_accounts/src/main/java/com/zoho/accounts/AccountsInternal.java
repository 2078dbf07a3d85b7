package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.util.RESTUtil;

// Nested enum types that describe database tables, each providing its column names, table name and SQL name.
public class AccountsInternal extends Accounts
{
	/**
	 * One enum per table, and every enum offers the same three members. column() belongs to each
	 * constant. table() and sqlname() are static, so callers get a table's names without choosing
	 * a constant.
	 */
	public static class RESOURCE
	{
		/**
		 * values() returns these constants in declared order. Moving one changes that order and
		 * its ordinal().
		 */
		public static enum SERVICEORGADDRESS
		{
			ADDRESS_TYPE,
			NAME,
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
			
			public String column()
			{
				// column() returns name(), which Enum declares final, so the column string is
				// exactly the constant's identifier, underscores included (POSTAL_CODE gives
				// "POSTAL_CODE"). Renaming a constant renames the column that every caller reads
				// or writes.
				return this.name();
			}
			public static String table()
			{
				// table() is this enum's type name in lower case (SERVICEORGADDRESS gives
				// "serviceorgaddress"). Every enum in this class follows that rule. sqlname()
				// reuses this value as its second argument, so the two cannot drift apart.
				return "serviceorgaddress";
			}
			public static String sqlname()
			{
				// sqlname() hands RESTUtil.checkROTable three strings: the fixed "accounts", the
				// lower-case table() name and an "IAM"-prefixed mixed-case name. For this table
				// they are "accounts", "serviceorgaddress" and "IAMServiceOrgAddress". The result
				// is returned as is. The call runs again on every sqlname() call, since nothing
				// here keeps it.
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgAddress");
			}
		}

		/**
		 * The column list matches SERVICEORGCONSUMER exactly. Only the table() and sqlname()
		 * strings tell the two apart.
		 */
		public static enum SERVICEORGPRODUCER
		{
			RELATION_TYPE,
			ZID,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgproducer";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgProducer");
			}
		}

		public static enum SERVICEORGACCOUNTMAPPING
		{
			ACCOUNT_ID,
			ACCOUNT_TYPE,
			ACCOUNT_NAME,
			CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgaccountmapping";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgAccountMapping");
			}
		}

		public static enum SERVICEORGMYCINVITATION
		{
			EMAIL_ID,
			FIRST_NAME,
			LAST_NAME,
			ADDED_BY,
			ROLES,
			STATUS,
			INVITED_COUNT,
			REJECTED_COUNT,
			EXPIRY_TIME,
			MODIFIED_TIME,
			CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgmycinvitation";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgMYCInvitation");
			}
		}

		public static enum SERVICEORGLOGO
		{
			VIEW_PERMISSION,
			MODIFIED_TIME,
			CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorglogo";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgLogo");
			}
		}

		public static enum SERVICEORGENTITYINVITE
		{
			ENTITY_IDENTIFIER,
			INVITE_TYPE,
			USER_ROLE,
			USER_TYPE,
			IS_ACTIVE,
			ACCEPT_URL,
			REJECT_URL,
			IP_AUDIT_INFO,
			INVITED_BY,
			NONCE,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgentityinvite";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgEntityInvite");
			}
		}

		public static enum SERVICEORGPRODUCTIONZSOID
		{
			PRODUCTION_ZSOID,
			SUB_ZSOID,
			CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgproductionzsoid";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgProductionZSOID");
			}
		}

		public static enum SERVICEORGSUBSERVICEINFO
		{
			BUNDLE_TYPE,
			PRODUCTION_ZID,
			PARTNER_ZID,
			ACCOUNT_TYPE,
			IS_PAYLOAD_ENCRYPTED,
			PAYLOAD_ENCRYPTION_HASH,
			TRACKING_STATUS,
			IS_PREMIUM_ORG,
			SWITCH_EXPIRY_TIME,
			PREMIUM_GRID_NAME,
			INVITE_MANDATE,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgsubserviceinfo";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgSubServiceInfo");
			}
		}

		/**
		 * ORG_TYPE and ZAGID are the same identifiers used by RESTRICTEDACCESSAPPSERVICE and
		 * RESTRICTEDACCESSGROUP. Renaming one here changes only this table's column string.
		 */
		public static enum SERVICEORGRESTRICTEDACCESSGROUP
		{
			ORG_TYPE,
			ZAGID;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgrestrictedaccessgroup";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgRestrictedAccessGroup");
			}
		}

		public static enum INVITEDORGDETAILS
		{
			EMAIL_ID,
			ORG_ID,
			ORG_TYPE,
			STATUS,
			IS_ACTIVE,
			ARGS_DATA,
			INVITATION_TIME,
			MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "invitedorgdetails";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMInvitedOrgDetails");
			}
		}

		public static enum SERVICEORGKYCCONTACT
		{
			EMAIL_ID,
			FIRST_NAME,
			LAST_NAME,
			DATA_PROTECTION_OFFICER,
			PRIVACY_REPRESENTATIVE,
			ACCOUNT_DISPUTE_RESOLUTION,
			BREACH_NOTIFICATION,
			SUBPROCESSOR_NOTIFICATION;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgkyccontact";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgKYCContact");
			}
		}

		public static enum SERVICEORGZAID
		{
			ZAID,
			CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgzaid";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgZAID");
			}
		}

		/**
		 * Only CREATED_TIME is listed, with no MODIFIED_TIME, like SERVICEORGOAUTHACCESSGRANT.
		 */
		public static enum SOOAUTHACCESSGRANTSCOPES
		{
			SCOPE_ID,
			ALLOWED_OPERATIONS,
			CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "sooauthaccessgrantscopes";
			}
			public static String sqlname()
			{
				// The third argument is a literal and is not built from table(), so renaming the
				// table means editing both strings. Here the leading SOO stays in capitals:
				// "sooauthaccessgrantscopes" pairs with "IAMSOOAuthAccessGrantScopes".
				return RESTUtil.checkROTable("accounts", table(), "IAMSOOAuthAccessGrantScopes");
			}
		}

		public static enum SERVICEORGCHILDZID
		{
			CHILD_ORG_TYPE,
			CHILD_ZID,
			CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgchildzid";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgChildZID");
			}
		}

		public static enum SERVICEORGINVITATION
		{
			EMAIL_ID,
			STATUS,
			USER_ROLE,
			USER_TYPE,
			SEND_MAIL,
			RESEND_LIMIT,
			REJECTED_COUNT,
			IS_ACTIVE,
			EXPIRY_TIME,
			ACCEPT_URL,
			REJECT_URL,
			IP_ADDRESS,
			IDP,
			ARGS_DATA,
			INVITED_BY,
			FIRST_NAME,
			LAST_NAME,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorginvitation";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgInvitation");
			}
		}

		public static enum SERVICEORGMEMBER
		{
			ZUID,
			IS_ACTIVE,
			USER_ROLE,
			USER_TYPE,
			MODIFIED_TIME,
			CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgmember";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgMember");
			}
		}

		/**
		 * Carries ORG_TYPE where SERVICEORGDOMAIN carries ZSOID. The verification and expiry
		 * columns are spelled the same in both.
		 */
		public static enum APPSERVICEDOMAIN
		{
			DOMAIN,
			ORG_TYPE,
			IS_PRIMARY,
			IS_VERIFIED,
			DOMAIN_TYPE,
			VERIFICATION_CODE,
			VERIFICATION_MODE,
			VERIFICATION_TIME,
			EXPIRY_TIME,
			VERIFIED_BY,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "appservicedomain";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMAppServiceDomain");
			}
		}

		public static enum SERVICEORGMEMBERROLE
		{
			ZARID,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgmemberrole";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgMemberRole");
			}
		}

		/**
		 * Unlike APPSERVICEDOMAIN, this list carries ZSOID and ENVIRONMENT and has no ORG_TYPE.
		 * Code that handles both domain tables cannot assume one shared set of columns.
		 */
		public static enum SERVICEORGDOMAIN
		{
			ZSOID,
			DOMAIN,
			IS_PRIMARY,
			MODIFIED_TIME,
			CREATED_TIME,
			IS_VERIFIED,
			DOMAIN_TYPE,
			ENVIRONMENT,
			VERIFICATION_CODE,
			VERIFICATION_MODE,
			VERIFICATION_TIME,
			EXPIRY_TIME,
			VERIFIED_BY;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgdomain";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgDomain");
			}
		}

		public static enum SERVICEORGPREFERENCE
		{
			DAYLIGHT_SAVING_ENABLED,
			WEEK_STARTS_ON,
			NAME_FORMAT,
			DATE_FORMAT,
			DATE_SEPARATOR,
			USE_24HR_TIME,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgpreference";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgPreference");
			}
		}

		public static enum SERVICEORGTEMPACCESS
		{
			ZSOID,
			SUB_ORG_TYPE,
			ENABLED_BY,
			EXPIRY_TIME,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgtempaccess";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgTempAccess");
			}
		}

		/**
		 * SWITCH_ACCESS_ID is declared last, after the time columns, so its ordinal() is 3.
		 */
		public static enum SERVICEORGMEMBERINFO
		{
			SWITCH_ZUID,
			MODIFIED_TIME,
			CREATED_TIME,
			SWITCH_ACCESS_ID;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgmemberinfo";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgMemberInfo");
			}
		}

		public static enum SERVICEORGINVITATIONTEMPLATE
		{
			TEMPLATE_ID,
			TEMPLATE_NAME,
			SENDER_EMAIL_ID,
			REPLY_TO_EMAIL_ID,
			EMAIL_SUBJECT,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorginvitationtemplate";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgInvitationTemplate");
			}
		}

		public static enum SERVICEORGCONFIGURATION
		{
			CONFIG_NAME,
			CONFIG_VALUE,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgconfiguration";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgConfiguration");
			}
		}

		public static enum USERSERVICEORGPREFERENCE
		{
			ORG_TYPE,
			ZUID,
			PREFERENCE_KEY,
			PREFERENCE_VALUE,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "userserviceorgpreference";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMUserServiceOrgPreference");
			}
		}

		public static enum SERVICEORGKYC
		{
			ZUID,
			EMPLOYEE_COUNT,
			ORGANISATION_NAME,
			INDUSTRY,
			ORG_CONTACT_EMAILID,
			FIRST_NAME,
			LAST_NAME,
			MOBILE_NUMBER,
			DESIGNATION;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgkyc";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgKYC");
			}
		}

		public static enum SERVICEORGSUBSERVICE
		{
			SUB_ORG_TYPE,
			ZUID,
			DESCRIPTION,
			ACCOUNT_STATUS,
			MIGRATED_TO_ORG,
			PARENT_ZAAID,
			DIRECTORY_ZAAID,
			IS_EXPOSED,
			PARENT_ORG_TYPE,
			ENVIRONMENT,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgsubservice";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgSubService");
			}
		}

		public static enum SERVICEORGSHAREDDOMAIN
		{
			DOMAIN,
			SHARED_ORG_TYPE,
			SHARED_ZSOID,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgshareddomain";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgSharedDomain");
			}
		}

		/**
		 * Same four constants as SERVICEORGPRODUCER, in the same order, but a different table.
		 * Because the enum types differ, a constant of one cannot be passed where the other type
		 * is expected.
		 */
		public static enum SERVICEORGCONSUMER
		{
			RELATION_TYPE,
			ZID,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgconsumer";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgConsumer");
			}
		}

		public static enum SERVICEORGFINANCIALSETTINGS
		{
			FISCAL_YEAR_START_DATE,
			FISCAL_YEAR_START_MONTH,
			FISCAL_YEAR_DISPLAY_FORMAT,
			TAX_BASIS,
			CURRENCY_CODE,
			CURRENCY_SYMBOL,
			CURRENCY_FORMAT,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgfinancialsettings";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgFinancialSettings");
			}
		}

		public static enum SERVICEORGDEVICES
		{
			DEVICE_ID,
			DISPLAY_NAME,
			IS_ENABLED,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgdevices";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgDevices");
			}
		}

		/**
		 * CLIENT_ZID, IP_ADDRESS, USER_AGENT and CREATED_TIME are the full column set. There is no
		 * MODIFIED_TIME constant here.
		 */
		public static enum SERVICEORGOAUTHACCESSGRANT
		{
			CLIENT_ZID,
			IP_ADDRESS,
			USER_AGENT,
			CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgoauthaccessgrant";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgOAuthAccessGrant");
			}
		}

		public static enum SERVICEORGPROPERTIES
		{
			PROP_NAME,
			PROP_VALUE,
			MODIFIED_TIME,
			CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgproperties";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgProperties");
			}
		}

		/**
		 * Constants are not grouped by meaning. PARENT_ZID, CHILD_ZID, ZID_TYPE and ZID_RELATION
		 * come after the time columns, and values() keeps that order.
		 */
		public static enum PARTNERZAAID
		{
			PARTNER_ZOID,
			CHILD_ZAAID,
			DISPLAY_NAME,
			CREATED_TIME,
			MODIFIED_TIME,
			PARENT_ZID,
			CHILD_ZID,
			ZID_TYPE,
			ZID_RELATION;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "partnerzaaid";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMPartnerZAAID");
			}
		}

		public static enum ISCUSERTICKETUSAGE
		{
			ISC_TICKET,
			SCOPE_ID,
			TOKEN_CREATED_TIME,
			TOKEN_ACCESSED_IP,
			TOKEN_ACCESSED_TIME,
			USER_AGENT;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "iscuserticketusage";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMISCUserTicketUsage");
			}
		}

		/**
		 * INVITED_USER_AUTOID is the only constant here with no counterpart in INVITEDORGDETAILS.
		 * The rest share spellings with it except IS_ACTIVE and MODIFIED_TIME, which only
		 * INVITEDORGDETAILS lists.
		 */
		public static enum INVITEDUSERDETAILS
		{
			INVITED_USER_AUTOID,
			EMAIL_ID,
			ORG_ID,
			ORG_TYPE,
			STATUS,
			ARGS_DATA,
			INVITATION_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "inviteduserdetails";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMInvitedUserDetails");
			}
		}

		/**
		 * Mirrors ISCUSERTICKETUSAGE in shape (accessed IP, accessed time, USER_AGENT), but the
		 * spellings differ: CLIENT_ACCESSED_IP versus TOKEN_ACCESSED_IP.
		 */
		public static enum OAUTHTOKENUSAGE
		{
			CLIENT_ID,
			USER_ID,
			CLIENT_APPROVED_TIME,
			CLIENT_ACCESSED_IP,
			CLIENT_ACCESSED_TIME,
			USER_AGENT;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "oauthtokenusage";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMOAuthTokenUsage");
			}
		}

		public static enum ROLEACCESSCHECK
		{
			ROLE,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "roleaccesscheck";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMRoleAccessCheck");
			}
		}

		public static enum ROLERESOURCEMAPPINGS
		{
			RESOURCE,
			OPERATIONS_ALLOWED,
			INHERIT_ALLOWED,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "roleresourcemappings";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMRoleResourceMappings");
			}
		}

		/**
		 * KEY and VALUE are used as column names verbatim. column() returns "KEY" and "VALUE",
		 * with no quoting or prefix added here.
		 */
		public static enum CACHEDATASTORE
		{
			KEY,
			VALUE,
			EXPIRY_TIME,
			CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "cachedatastore";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMCacheDataStore");
			}
		}

		/**
		 * ZAGID appears here and in SERVICEORGRESTRICTEDACCESSGROUP under the same spelling.
		 */
		public static enum RESTRICTEDACCESSGROUP
		{
			ZAGID,
			NAME,
			STATUS,
			DESCRIPTION;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "restrictedaccessgroup";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMRestrictedAccessGroup");
			}
		}

		public static enum RESTRICTEDACCESSAPPSERVICE
		{
			ORG_TYPE,
			ZID,
			ZID_TYPE;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "restrictedaccessappservice";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMRestrictedAccessAppService");
			}
		}

		/**
		 * A single constant, so values() has length one and column() can only return "ZUID".
		 */
		public static enum RESTRICTEDACCESSUSER
		{
			ZUID;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "restrictedaccessuser";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMRestrictedAccessUser");
			}
		}

		/**
		 * Only two columns. SERVICE_NAME and ORG_TYPE are the whole column set for this table.
		 */
		public static enum SERVICEORGTYPE
		{
			SERVICE_NAME,
			ORG_TYPE;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgtype";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgType");
			}
		}

		/**
		 * SERVICEORG and SERVICEORGSUBSERVICE share MIGRATED_TO_ORG, PARENT_ZAAID,
		 * DIRECTORY_ZAAID, IS_EXPOSED, PARENT_ORG_TYPE and ENVIRONMENT under the same spellings.
		 * They are separate enum types, so editing one list leaves the other as it was.
		 */
		public static enum SERVICEORG
		{
			ZSOID,
			ORG_NAME,
			DESCRIPTION,
			IS_ENABLED,
			CREATED_BY,
			MIGRATED_TO_ORG,
			PARENT_ZAAID,
			DIRECTORY_ZAAID,
			IS_EXPOSED,
			PARENT_ORG_TYPE,
			ENVIRONMENT,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorg";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrg");
			}
		}
	}

}
