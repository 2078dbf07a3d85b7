/*
 * Gives Java code two views of one set of records: the RESOURCE enums list each table's columns
 * and expose its table name and a resolved SQL name, while the static get...URI factories build
 * typed URI objects whose paths nest segments under ServiceOrgType, ServiceOrg,
 * ServiceOrgSubService and other parents. Each typed URI wraps the base URI's GET, GETS, next,
 * previous, POST, PUT, POSTONPUT and POSTnGET, casting results to the matching
 * AccountsInternalProto message and rewrapping returned URIs in the same typed class with this
 * URI's auth header. Each URI also owns an inner typed query string whose setLimit and setCriteria
 * calls chain and whose build() stores it back, so getQueryString().setLimit(0, 20).build()
 * returns the configured URI.
 */
package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.util.RESTUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

// Nested enum types that describe database tables, each providing its column names, table name and SQL name.
public class AccountsInternal extends Accounts
{
	/**
	 * Groups one enum per table; the enums hold no state beyond their constants, so every method
	 * below is a pure lookup except sqlname, which defers to RESTUtil each time.
	 */
	public static class RESOURCE
	{
		/**
		 * Columns of the serviceorgaddress table, 25 constants in declaration order; ordinal() and
		 * values() follow this order, so adding a column at the end keeps the ordinals of existing
		 * ones unchanged.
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
			
			/**
			 * Returns the constant's own Java name, so ADDRESS_TYPE.column() is "ADDRESS_TYPE";
			 * renaming a constant therefore renames the column string every caller sends.
			 */
			public String column()
			{
				return this.name();
			}
			/**
			 * Static, so it is called on the type, SERVICEORGADDRESS.table(), and returns the same
			 * lowercase literal on every call.
			 */
			public static String table()
			{
				return "serviceorgaddress";
			}
			/**
			 * Passes the service name "accounts", the lowercase table() value and a capitalised
			 * second name to RESTUtil.checkROTable and returns whatever that gives; nothing here
			 * stores the result, so it is recomputed on each call.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgAddress");
			}
		}

		/**
		 * Columns of the serviceorgproducer table; the same four constant names appear in
		 * SERVICEORGCONSUMER, but the two enums are distinct types, so a constant from one cannot
		 * be passed where the other is expected.
		 */
		public static enum SERVICEORGPRODUCER
		{
			RELATION_TYPE,
			ZID,
			CREATED_TIME,
			MODIFIED_TIME;
			
			/**
			 * Yields the declared name, for example ZID.column() returns "ZID".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgproducer";
			}
			/**
			 * Resolves the SQL name through RESTUtil.checkROTable from "accounts",
			 * "serviceorgproducer" and the second name given here; table() is called inside, so
			 * changing that literal changes this lookup too.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgProducer");
			}
		}

		/**
		 * Columns of the serviceorgaccountmapping table; CREATED_TIME is the only time column
		 * here, and it is last, so it has ordinal 3.
		 */
		public static enum SERVICEORGACCOUNTMAPPING
		{
			ACCOUNT_ID,
			ACCOUNT_TYPE,
			ACCOUNT_NAME,
			CREATED_TIME;
			
			/**
			 * Maps a constant to its column string by name, so ACCOUNT_TYPE.column() is
			 * "ACCOUNT_TYPE".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgaccountmapping";
			}
			/**
			 * Delegates to RESTUtil.checkROTable with the "accounts" service name and this table's
			 * two names, giving back its answer unchanged.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgAccountMapping");
			}
		}

		/**
		 * Columns of the serviceorgmycinvitation table, in declaration order; INVITED_COUNT and
		 * REJECTED_COUNT sit between STATUS and the time columns, which matters only to code that
		 * uses ordinal().
		 */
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
			
			/**
			 * Returns name(), so the column string always equals the constant's spelling,
			 * including case and underscores.
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgmycinvitation";
			}
			/**
			 * Builds the SQL name on every call by handing "accounts", table() and the second name
			 * to RESTUtil.checkROTable.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgMYCInvitation");
			}
		}

		/**
		 * Columns of the serviceorglogo table; three constants, VIEW_PERMISSION first, so values()
		 * has length 3.
		 */
		public static enum SERVICEORGLOGO
		{
			VIEW_PERMISSION,
			MODIFIED_TIME,
			CREATED_TIME;
			
			/**
			 * VIEW_PERMISSION.column() gives "VIEW_PERMISSION"; no mapping table is involved.
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorglogo";
			}
			/**
			 * Looks up the SQL name via RESTUtil.checkROTable with the service name, the lowercase
			 * table name and the second name; the enum keeps no copy of the result.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgLogo");
			}
		}

		/**
		 * Columns of the serviceorgentityinvite table; here CREATED_TIME precedes MODIFIED_TIME,
		 * the reverse of some other enums, so no code should assume the time columns share
		 * ordinals across tables.
		 */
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
			
			/**
			 * Column name equals constant name, so NONCE.column() returns "NONCE".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgentityinvite";
			}
			/**
			 * Resolves this table through RESTUtil.checkROTable with "accounts",
			 * "serviceorgentityinvite" and the second name.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgEntityInvite");
			}
		}

		/**
		 * Columns of the serviceorgproductionzsoid table, three constants in this order.
		 */
		public static enum SERVICEORGPRODUCTIONZSOID
		{
			PRODUCTION_ZSOID,
			SUB_ZSOID,
			CREATED_TIME;
			
			/**
			 * Returns the enum name, e.g. SUB_ZSOID.column() is "SUB_ZSOID".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgproductionzsoid";
			}
			/**
			 * Hands the two table names and the "accounts" service name to RESTUtil.checkROTable
			 * and returns its result on each call.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgProductionZSOID");
			}
		}

		/**
		 * Columns of the serviceorgsubserviceinfo table, thirteen constants; code relying on
		 * ordinal() must track this exact order.
		 */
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
			
			/**
			 * The column string is just name(), so IS_PAYLOAD_ENCRYPTED.column() is
			 * "IS_PAYLOAD_ENCRYPTED".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgsubserviceinfo";
			}
			/**
			 * Defers to RESTUtil.checkROTable for the SQL name, passing the fixed service name,
			 * table() and the second name.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgSubServiceInfo");
			}
		}

		/**
		 * Columns of the serviceorgrestrictedaccessgroup table, only ORG_TYPE and ZAGID, so
		 * values() has two entries.
		 */
		public static enum SERVICEORGRESTRICTEDACCESSGROUP
		{
			ORG_TYPE,
			ZAGID;
			
			/**
			 * ZAGID.column() returns "ZAGID"; the result depends only on the constant's spelling.
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgrestrictedaccessgroup";
			}
			/**
			 * Computes the SQL name per call through RESTUtil.checkROTable with "accounts" and
			 * both table names.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgRestrictedAccessGroup");
			}
		}

		/**
		 * Columns of the invitedorgdetails table, eight constants ending in MODIFIED_TIME; unlike
		 * most enums here it has no CREATED_TIME constant.
		 */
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
			
			/**
			 * Returns name(), so ARGS_DATA.column() gives "ARGS_DATA".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "invitedorgdetails";
			}
			/**
			 * Passes "accounts", "invitedorgdetails" and the second name to RESTUtil.checkROTable;
			 * the result is not cached.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMInvitedOrgDetails");
			}
		}

		/**
		 * Columns of the serviceorgkyccontact table; it has no time columns, so generic code that
		 * expects CREATED_TIME in every enum would not find one here.
		 */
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
			
			/**
			 * The column string mirrors the constant, e.g. BREACH_NOTIFICATION.column() is
			 * "BREACH_NOTIFICATION".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgkyccontact";
			}
			/**
			 * Resolves the SQL name with RESTUtil.checkROTable from the service name, table() and
			 * the second name.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgKYCContact");
			}
		}

		/**
		 * Columns of the serviceorgzaid table, two constants.
		 */
		public static enum SERVICEORGZAID
		{
			ZAID,
			CREATED_TIME;
			
			/**
			 * ZAID.column() returns "ZAID".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgzaid";
			}
			/**
			 * Asks RESTUtil.checkROTable for this table's SQL name using "accounts",
			 * "serviceorgzaid" and the second name.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgZAID");
			}
		}

		/**
		 * Columns of the sooauthaccessgrantscopes table, three constants in this order.
		 */
		public static enum SOOAUTHACCESSGRANTSCOPES
		{
			SCOPE_ID,
			ALLOWED_OPERATIONS,
			CREATED_TIME;
			
			/**
			 * Returns the declared name, so SCOPE_ID.column() is "SCOPE_ID"; ISCUSERTICKETUSAGE
			 * also has a SCOPE_ID constant that yields the same string.
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "sooauthaccessgrantscopes";
			}
			/**
			 * Looks up the SQL name via RESTUtil.checkROTable each time it is called.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMSOOAuthAccessGrantScopes");
			}
		}

		/**
		 * Columns of the serviceorgchildzid table, three constants.
		 */
		public static enum SERVICEORGCHILDZID
		{
			CHILD_ORG_TYPE,
			CHILD_ZID,
			CREATED_TIME;
			
			/**
			 * CHILD_ZID.column() yields "CHILD_ZID".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgchildzid";
			}
			/**
			 * Delegates to RESTUtil.checkROTable with the fixed service name and the two names of
			 * this table.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgChildZID");
			}
		}

		/**
		 * Columns of the serviceorginvitation table, nineteen constants; its order differs from
		 * SERVICEORGMYCINVITATION although several names repeat, so ordinals cannot be shared
		 * between the two.
		 */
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
			
			/**
			 * Returns name(); for instance RESEND_LIMIT.column() gives "RESEND_LIMIT".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorginvitation";
			}
			/**
			 * Resolves the SQL name from "accounts", "serviceorginvitation" and the second name
			 * through RESTUtil.checkROTable.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgInvitation");
			}
		}

		/**
		 * Columns of the serviceorgmember table, six constants with MODIFIED_TIME before
		 * CREATED_TIME.
		 */
		public static enum SERVICEORGMEMBER
		{
			ZUID,
			IS_ACTIVE,
			USER_ROLE,
			USER_TYPE,
			MODIFIED_TIME,
			CREATED_TIME;
			
			/**
			 * USER_ROLE.column() returns "USER_ROLE"; the string is the constant name.
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgmember";
			}
			/**
			 * Hands both table names and "accounts" to RESTUtil.checkROTable and returns its
			 * result.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgMember");
			}
		}

		/**
		 * Columns of the appservicedomain table, twelve constants; the verification columns here
		 * also appear in SERVICEORGDOMAIN but in different positions.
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
			
			/**
			 * Returns the constant name, so VERIFICATION_MODE.column() is "VERIFICATION_MODE".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "appservicedomain";
			}
			/**
			 * Resolves the SQL name through RESTUtil.checkROTable on each call, with nothing
			 * cached.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMAppServiceDomain");
			}
		}

		/**
		 * Columns of the serviceorgmemberrole table, three constants.
		 */
		public static enum SERVICEORGMEMBERROLE
		{
			ZARID,
			CREATED_TIME,
			MODIFIED_TIME;
			
			/**
			 * ZARID.column() gives "ZARID".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgmemberrole";
			}
			/**
			 * Passes the service name, "serviceorgmemberrole" and the second name to
			 * RESTUtil.checkROTable.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgMemberRole");
			}
		}

		/**
		 * Columns of the serviceorgdomain table, thirteen constants with ZSOID first and the time
		 * columns in the middle.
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
			
			/**
			 * Returns name(), e.g. ENVIRONMENT.column() is "ENVIRONMENT".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgdomain";
			}
			/**
			 * Computes the SQL name via RESTUtil.checkROTable from "accounts", table() and the
			 * second name.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgDomain");
			}
		}

		/**
		 * Columns of the serviceorgpreference table, eight constants.
		 */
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
			
			/**
			 * USE_24HR_TIME.column() returns "USE_24HR_TIME", digits and underscores kept as
			 * declared.
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgpreference";
			}
			/**
			 * Looks up the SQL name through RESTUtil.checkROTable with this table's two names.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgPreference");
			}
		}

		/**
		 * Columns of the serviceorgtempaccess table, six constants.
		 */
		public static enum SERVICEORGTEMPACCESS
		{
			ZSOID,
			SUB_ORG_TYPE,
			ENABLED_BY,
			EXPIRY_TIME,
			CREATED_TIME,
			MODIFIED_TIME;
			
			/**
			 * Returns the enum name, so ENABLED_BY.column() gives "ENABLED_BY".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgtempaccess";
			}
			/**
			 * Delegates to RESTUtil.checkROTable with "accounts", "serviceorgtempaccess" and the
			 * second name on every call.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgTempAccess");
			}
		}

		/**
		 * Columns of the serviceorgmemberinfo table; SWITCH_ACCESS_ID comes after the two time
		 * columns, so it has ordinal 3.
		 */
		public static enum SERVICEORGMEMBERINFO
		{
			SWITCH_ZUID,
			MODIFIED_TIME,
			CREATED_TIME,
			SWITCH_ACCESS_ID;
			
			/**
			 * SWITCH_ZUID.column() yields "SWITCH_ZUID".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgmemberinfo";
			}
			/**
			 * Resolves the SQL name with RESTUtil.checkROTable, passing the service name and the
			 * table's two names.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgMemberInfo");
			}
		}

		/**
		 * Columns of the serviceorginvitationtemplate table, seven constants.
		 */
		public static enum SERVICEORGINVITATIONTEMPLATE
		{
			TEMPLATE_ID,
			TEMPLATE_NAME,
			SENDER_EMAIL_ID,
			REPLY_TO_EMAIL_ID,
			EMAIL_SUBJECT,
			CREATED_TIME,
			MODIFIED_TIME;
			
			/**
			 * Returns name(), for example EMAIL_SUBJECT.column() is "EMAIL_SUBJECT".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorginvitationtemplate";
			}
			/**
			 * Passes "accounts", "serviceorginvitationtemplate" and the second name to
			 * RESTUtil.checkROTable.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgInvitationTemplate");
			}
		}

		/**
		 * Columns of the serviceorgconfiguration table, four constants.
		 */
		public static enum SERVICEORGCONFIGURATION
		{
			CONFIG_NAME,
			CONFIG_VALUE,
			CREATED_TIME,
			MODIFIED_TIME;
			
			/**
			 * CONFIG_VALUE.column() returns "CONFIG_VALUE".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgconfiguration";
			}
			/**
			 * Looks up this table's SQL name through RESTUtil.checkROTable each time.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgConfiguration");
			}
		}

		/**
		 * Columns of the userserviceorgpreference table, six constants.
		 */
		public static enum USERSERVICEORGPREFERENCE
		{
			ORG_TYPE,
			ZUID,
			PREFERENCE_KEY,
			PREFERENCE_VALUE,
			CREATED_TIME,
			MODIFIED_TIME;
			
			/**
			 * Returns the declared name, so PREFERENCE_KEY.column() gives "PREFERENCE_KEY".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "userserviceorgpreference";
			}
			/**
			 * Resolves the SQL name from the service name, table() and the second name via
			 * RESTUtil.checkROTable.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMUserServiceOrgPreference");
			}
		}

		/**
		 * Columns of the serviceorgkyc table, nine constants and no time columns.
		 */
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
			
			/**
			 * DESIGNATION.column() yields "DESIGNATION"; the string equals the constant.
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgkyc";
			}
			/**
			 * Delegates to RESTUtil.checkROTable with "accounts", "serviceorgkyc" and the second
			 * name.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgKYC");
			}
		}

		/**
		 * Columns of the serviceorgsubservice table, twelve constants; several names also appear
		 * in SERVICEORG, but each enum has its own constants and ordinals.
		 */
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
			
			/**
			 * Returns name(), e.g. PARENT_ZAAID.column() is "PARENT_ZAAID".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgsubservice";
			}
			/**
			 * Computes the SQL name through RESTUtil.checkROTable on each call.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgSubService");
			}
		}

		/**
		 * Columns of the serviceorgshareddomain table, five constants.
		 */
		public static enum SERVICEORGSHAREDDOMAIN
		{
			DOMAIN,
			SHARED_ORG_TYPE,
			SHARED_ZSOID,
			CREATED_TIME,
			MODIFIED_TIME;
			
			/**
			 * SHARED_ZSOID.column() returns "SHARED_ZSOID".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgshareddomain";
			}
			/**
			 * Passes the service name and the two table names to RESTUtil.checkROTable and returns
			 * its result.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgSharedDomain");
			}
		}

		/**
		 * Columns of the serviceorgconsumer table, with the same four names, in the same order, as
		 * SERVICEORGPRODUCER.
		 */
		public static enum SERVICEORGCONSUMER
		{
			RELATION_TYPE,
			ZID,
			CREATED_TIME,
			MODIFIED_TIME;
			
			/**
			 * Returns the constant's name, so RELATION_TYPE.column() gives "RELATION_TYPE".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgconsumer";
			}
			/**
			 * Resolves the SQL name via RESTUtil.checkROTable with "accounts",
			 * "serviceorgconsumer" and the second name.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgConsumer");
			}
		}

		/**
		 * Columns of the serviceorgfinancialsettings table, nine constants.
		 */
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
			
			/**
			 * CURRENCY_CODE.column() yields "CURRENCY_CODE".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgfinancialsettings";
			}
			/**
			 * Looks up the SQL name through RESTUtil.checkROTable each time it is asked.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgFinancialSettings");
			}
		}

		/**
		 * Columns of the serviceorgdevices table, five constants.
		 */
		public static enum SERVICEORGDEVICES
		{
			DEVICE_ID,
			DISPLAY_NAME,
			IS_ENABLED,
			CREATED_TIME,
			MODIFIED_TIME;
			
			/**
			 * Returns name(), so DEVICE_ID.column() is "DEVICE_ID".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgdevices";
			}
			/**
			 * Delegates to RESTUtil.checkROTable with the service name, table() and the second
			 * name.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgDevices");
			}
		}

		/**
		 * Columns of the serviceorgoauthaccessgrant table, four constants with CREATED_TIME last.
		 */
		public static enum SERVICEORGOAUTHACCESSGRANT
		{
			CLIENT_ZID,
			IP_ADDRESS,
			USER_AGENT,
			CREATED_TIME;
			
			/**
			 * CLIENT_ZID.column() returns "CLIENT_ZID".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgoauthaccessgrant";
			}
			/**
			 * Resolves the SQL name via RESTUtil.checkROTable from "accounts" and this table's two
			 * names.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgOAuthAccessGrant");
			}
		}

		/**
		 * Columns of the serviceorgproperties table, four constants.
		 */
		public static enum SERVICEORGPROPERTIES
		{
			PROP_NAME,
			PROP_VALUE,
			MODIFIED_TIME,
			CREATED_TIME;
			
			/**
			 * Returns the declared name; PROP_NAME.column() gives "PROP_NAME".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgproperties";
			}
			/**
			 * Passes the fixed service name, "serviceorgproperties" and the second name to
			 * RESTUtil.checkROTable.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgProperties");
			}
		}

		/**
		 * Columns of the partnerzaaid table, nine constants; ZID_TYPE and ZID_RELATION come after
		 * the time columns.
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
			
			/**
			 * CHILD_ZAAID.column() yields "CHILD_ZAAID".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "partnerzaaid";
			}
			/**
			 * Computes this table's SQL name through RESTUtil.checkROTable on every call.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMPartnerZAAID");
			}
		}

		/**
		 * Columns of the iscuserticketusage table, six constants and no CREATED_TIME or
		 * MODIFIED_TIME.
		 */
		public static enum ISCUSERTICKETUSAGE
		{
			ISC_TICKET,
			SCOPE_ID,
			TOKEN_CREATED_TIME,
			TOKEN_ACCESSED_IP,
			TOKEN_ACCESSED_TIME,
			USER_AGENT;
			
			/**
			 * Returns name(), so TOKEN_ACCESSED_IP.column() is "TOKEN_ACCESSED_IP".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "iscuserticketusage";
			}
			/**
			 * Resolves the SQL name with RESTUtil.checkROTable from "accounts",
			 * "iscuserticketusage" and the second name.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMISCUserTicketUsage");
			}
		}

		/**
		 * Columns of the inviteduserdetails table, seven constants starting with
		 * INVITED_USER_AUTOID.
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
			
			/**
			 * INVITATION_TIME.column() returns "INVITATION_TIME".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "inviteduserdetails";
			}
			/**
			 * Delegates to RESTUtil.checkROTable for the SQL name, passing both table names and
			 * the service name.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMInvitedUserDetails");
			}
		}

		/**
		 * Columns of the oauthtokenusage table, six constants laid out like ISCUSERTICKETUSAGE but
		 * with client and user columns.
		 */
		public static enum OAUTHTOKENUSAGE
		{
			CLIENT_ID,
			USER_ID,
			CLIENT_APPROVED_TIME,
			CLIENT_ACCESSED_IP,
			CLIENT_ACCESSED_TIME,
			USER_AGENT;
			
			/**
			 * Returns the constant name, e.g. CLIENT_ACCESSED_TIME.column() is
			 * "CLIENT_ACCESSED_TIME".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "oauthtokenusage";
			}
			/**
			 * Looks up the SQL name through RESTUtil.checkROTable on each call.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMOAuthTokenUsage");
			}
		}

		/**
		 * Columns of the roleaccesscheck table, three constants.
		 */
		public static enum ROLEACCESSCHECK
		{
			ROLE,
			CREATED_TIME,
			MODIFIED_TIME;
			
			/**
			 * ROLE.column() yields "ROLE".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "roleaccesscheck";
			}
			/**
			 * Passes "accounts", "roleaccesscheck" and the second name to RESTUtil.checkROTable
			 * and returns its answer.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMRoleAccessCheck");
			}
		}

		/**
		 * Columns of the roleresourcemappings table; inside this enum a bare RESOURCE in an
		 * expression means the constant, not the enclosing RESOURCE class, because Java prefers a
		 * variable over a type where both names fit.
		 */
		public static enum ROLERESOURCEMAPPINGS
		{
			RESOURCE,
			OPERATIONS_ALLOWED,
			INHERIT_ALLOWED,
			CREATED_TIME,
			MODIFIED_TIME;
			
			/**
			 * Returns name(), so RESOURCE.column() is "RESOURCE" and OPERATIONS_ALLOWED.column()
			 * is "OPERATIONS_ALLOWED".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "roleresourcemappings";
			}
			/**
			 * Resolves the SQL name via RESTUtil.checkROTable with the service name and the
			 * table's two names.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMRoleResourceMappings");
			}
		}

		/**
		 * Columns of the cachedatastore table, four constants: KEY, VALUE, EXPIRY_TIME and
		 * CREATED_TIME.
		 */
		public static enum CACHEDATASTORE
		{
			KEY,
			VALUE,
			EXPIRY_TIME,
			CREATED_TIME;
			
			/**
			 * KEY.column() returns "KEY"; the string is the constant's spelling.
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "cachedatastore";
			}
			/**
			 * Computes the SQL name through RESTUtil.checkROTable with "accounts",
			 * "cachedatastore" and the second name.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMCacheDataStore");
			}
		}

		/**
		 * Columns of the restrictedaccessgroup table, four constants and no time columns.
		 */
		public static enum RESTRICTEDACCESSGROUP
		{
			ZAGID,
			NAME,
			STATUS,
			DESCRIPTION;
			
			/**
			 * Returns the declared name, so STATUS.column() is "STATUS".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "restrictedaccessgroup";
			}
			/**
			 * Delegates to RESTUtil.checkROTable for the SQL name on each call.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMRestrictedAccessGroup");
			}
		}

		/**
		 * Columns of the restrictedaccessappservice table, three constants.
		 */
		public static enum RESTRICTEDACCESSAPPSERVICE
		{
			ORG_TYPE,
			ZID,
			ZID_TYPE;
			
			/**
			 * ZID_TYPE.column() yields "ZID_TYPE".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "restrictedaccessappservice";
			}
			/**
			 * Resolves the SQL name from the service name and both table names via
			 * RESTUtil.checkROTable.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMRestrictedAccessAppService");
			}
		}

		/**
		 * Columns of the restrictedaccessuser table; ZUID is the only constant, so values() has
		 * exactly one element.
		 */
		public static enum RESTRICTEDACCESSUSER
		{
			ZUID;
			
			/**
			 * Returns "ZUID" for the single constant.
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "restrictedaccessuser";
			}
			/**
			 * Passes "accounts", "restrictedaccessuser" and the second name to
			 * RESTUtil.checkROTable.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMRestrictedAccessUser");
			}
		}

		/**
		 * Columns of the serviceorgtype table, two constants.
		 */
		public static enum SERVICEORGTYPE
		{
			SERVICE_NAME,
			ORG_TYPE;
			
			/**
			 * SERVICE_NAME.column() returns "SERVICE_NAME".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorgtype";
			}
			/**
			 * Looks up the SQL name via RESTUtil.checkROTable each time it is called.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrgType");
			}
		}

		/**
		 * Columns of the serviceorg table, thirteen constants with ZSOID first.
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
			
			/**
			 * Returns name(), so ORG_NAME.column() gives "ORG_NAME".
			 */
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "serviceorg";
			}
			/**
			 * Resolves the SQL name through RESTUtil.checkROTable with "accounts", "serviceorg"
			 * and the second name.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", table(), "IAMServiceOrg");
			}
		}
	}
	/**
	 * Builds a URI for one ServiceOrgType entry; with org_type 5 the segment array passed to
	 * combine is {"ServiceOrgType", 5}. The key is taken as Object and reaches combine unchanged,
	 * so no type or null check happens here.
	 */
	public static ServiceOrgTypeURI getServiceOrgTypeURI(Object org_type)
	{
		return new ServiceOrgTypeURI(org_type);
	}
	/**
	 * Builds a URI whose only segment is "ServiceOrgType", with no key.
	 */
	public static ServiceOrgTypeURI getServiceOrgTypeURI()
	{
		return new ServiceOrgTypeURI();
	}
	/**
	 * Typed wrapper over the base URI for ServiceOrgType messages; every method narrows a base
	 * result to this class or to AccountsInternalProto.ServiceOrgType so callers need no casts.
	 */
	public static class ServiceOrgTypeURI extends URI {
		/**
		 * Package-private, so outside code goes through the static factory. The segments are
		 * combined with '/' as the separator character and "accounts" is passed as the first
		 * base-constructor argument.
		 */
		ServiceOrgTypeURI(Object org_type)
		{
			super("accounts",combine('/', new Object[]{"ServiceOrgType",org_type}));
		}	
		/**
		 * Same as the keyed form without the trailing key segment.
		 */
		ServiceOrgTypeURI()
		{
			super("accounts",combine('/', new Object[]{"ServiceOrgType"}));
		}	
		/**
		 * Rebuilds a typed URI from any base URI: the resource name, query string and
		 * representation are carried over, but the auth header is not, which is why POST and its
		 * siblings set it right after calling this.
		 */
		ServiceOrgTypeURI(URI uri)
		{
			// Reuses the source's resource name as is, so the new object points at the same
			// resource the base URI described.
			super("accounts",uri.getUniqueResourceName());
			// Calls this class's setQueryString(QueryString), which turns the value into text and
			// wraps it in a new ServiceOrgTypeURIQueryString bound to this object; so build() on
			// it returns this URI, not the source. A null query string would throw
			// NullPointerException at its toString().
			this.setQueryString((QueryString)uri.getQueryString());
			// Copies the representation reference from the source URI.
			this.setRepresentation(uri.getRepresentation());
		}
		/**
		 * Overrides only to return ServiceOrgTypeURI, so a call can be chained, e.g.
		 * getServiceOrgTypeURI(5).setAuthHeader(h).GET().
		 */
		public ServiceOrgTypeURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Returns the base GET result cast to AccountsInternalProto.ServiceOrgType; a non-null
		 * result of another type would throw ClassCastException here, while null passes the cast.
		 */
		public AccountsInternalProto.ServiceOrgType GET() throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType)super.GET();
		}
		/**
		 * Casts the base GETS array; the cast succeeds only if the array's runtime type is
		 * ServiceOrgType[] or a subtype array, or it is null.
		 */
		public AccountsInternalProto.ServiceOrgType[] GETS() throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType[])super.GETS();
		}
		/**
		 * Casts the array the base next() returns to ServiceOrgType[] under the same array-cast
		 * rule as GETS.
		 */
		public AccountsInternalProto.ServiceOrgType[] next() throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType[])super.next();
		}
		/**
		 * Counterpart of next() for the base previous() result, cast the same way.
		 */
		public AccountsInternalProto.ServiceOrgType[] previous() throws ResourceException {			
			return (AccountsInternalProto.ServiceOrgType[])super.previous();
		}
		/**
		 * Sends the message through the base POST and wraps the returned URI in this class; a null
		 * result would throw NullPointerException inside the copy constructor.
		 */
		public ServiceOrgTypeURI POST(AccountsInternalProto.ServiceOrgType m) throws ResourceException {
			URI uri = super.POST(m);
			// The copy constructor does not carry the auth header, so this URI's header is set on
			// the new one; without it the returned URI would lack the credentials used for this
			// call.
			return new ServiceOrgTypeURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Same pattern as POST for the base PUT: wrap the returned URI, then copy this URI's auth
		 * header onto it.
		 */
		public ServiceOrgTypeURI PUT(AccountsInternalProto.ServiceOrgType m) throws ResourceException {
			URI uri = super.PUT(m);
			return new ServiceOrgTypeURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Same pattern for the base POSTONPUT result.
		 */
		public ServiceOrgTypeURI POSTONPUT(AccountsInternalProto.ServiceOrgType m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgTypeURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Unlike POST, returns a message rather than a URI: the base POSTnGET result cast to
		 * AccountsInternalProto.ServiceOrgType.
		 */
		public AccountsInternalProto.ServiceOrgType POSTnGET(AccountsInternalProto.ServiceOrgType m) throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType)super.POSTnGET(m);
		}
	/**
	 * Wraps the raw text in a query string bound to this URI; the new object's static type is the
	 * typed class, so overload resolution picks the typed setQueryString below and this does not
	 * recurse.
	 */
	public ServiceOrgTypeURI setQueryString(String queryStr) {
		return setQueryString(new ServiceOrgTypeURIQueryString(this,queryStr));
	}
	/**
	 * Converts any QueryString to text and goes through the String overload, so the stored object
	 * is always a ServiceOrgTypeURIQueryString; getQueryString's cast depends on that. A null
	 * argument throws NullPointerException at toString().
	 */
	public ServiceOrgTypeURI setQueryString(QueryString qs) {
		return setQueryString(qs.toString());
	}
	/**
	 * The super call is not dispatched virtually, so it reaches the base setQueryString directly
	 * and cannot loop back into the QueryString override above.
	 */
	public ServiceOrgTypeURI setQueryString(ServiceOrgTypeURIQueryString qs) {
		super.setQueryString(qs);
		return this;
	}
	/**
	 * Creates an empty typed query string on first use, so callers can chain setLimit and
	 * setCriteria without checking for one first; calling it changes this URI's state when none
	 * was set.
	 */
	public ServiceOrgTypeURIQueryString getQueryString() {
		if(!hasQueryString()){
			setQueryString(new ServiceOrgTypeURIQueryString(this));
		}
		// The cast holds because every setQueryString path in this class stores a
		// ServiceOrgTypeURIQueryString.
		return (ServiceOrgTypeURIQueryString)super.getQueryString();
	}
	/**
	 * Resolves a self URL with this URI's REST context and switched remote context, then wraps the
	 * result; the auth header is not copied, so callers set it on the returned URI themselves.
	 */
	public ServiceOrgTypeURI getInstance(String selfUrl){
		URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
		return new ServiceOrgTypeURI(uri);
	}
	/**
	 * Inner, not static, so each instance also holds an implicit reference to the
	 * ServiceOrgTypeURI it was created from; code outside the URI must write uri.new
	 * ServiceOrgTypeURIQueryString(uri).
	 */
	public class ServiceOrgTypeURIQueryString  extends QueryString {
		/**
		 * The URI that build() writes back to; set by both constructors, so it is only null if
		 * null is passed in.
		 */
		ServiceOrgTypeURI uri = null;
		public ServiceOrgTypeURIQueryString(ServiceOrgTypeURI uri){
			super(uri);
			this.uri = uri;
		}
		/**
		 * Parses queryStr through the base QueryString constructor and remembers the owner for
		 * build().
		 */
		public ServiceOrgTypeURIQueryString(ServiceOrgTypeURI uri, String queryStr){
			super(uri, queryStr);
			this.uri = uri;
		}
		/**
		 * Passes startIndex and noOfResults unchanged to the base and returns this, so
		 * setLimit(20, 10).setCriteria(c) chains on the typed class.
		 */
		public ServiceOrgTypeURIQueryString setLimit(int startIndex, int noOfResults) {
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		/**
		 * Forwards criteria to the base and returns this for chaining.
		 */
		public ServiceOrgTypeURIQueryString setCriteria(Criteria criteria) {
			super.setCriteria(criteria);
			return this;
		}
		/**
		 * Stores this query string on its owner through the typed setQueryString and returns the
		 * owner, so uri.getQueryString().setLimit(0, 50).build() yields uri itself with the limit
		 * set.
		 */
		public ServiceOrgTypeURI build() {
			return uri.setQueryString(this);
		}
	}
	}
	/**
	 * Builds a URI for one ServiceOrg under one ServiceOrgType; org_type 5 and zsoid 9 give the
	 * segment array {"ServiceOrgType", 5, "ServiceOrg", 9}.
	 */
	public static ServiceOrgURI getServiceOrgURI(Object org_type, Object zsoid)
	{
		return new ServiceOrgURI(org_type,zsoid);
	}
	/**
	 * Builds the path ending at the "ServiceOrg" segment, with no zsoid key.
	 */
	public static ServiceOrgURI getServiceOrgURI(Object org_type)
	{
		return new ServiceOrgURI(org_type);
	}
	/**
	 * Typed URI for AccountsInternalProto.ServiceOrgType.ServiceOrg messages; the path nests
	 * ServiceOrg under ServiceOrgType the same way the message class is nested.
	 */
	public static class ServiceOrgURI extends URI {
		/**
		 * Four segments alternate fixed names and keys, with '/' passed as the separator; both
		 * keys reach combine as given.
		 */
		ServiceOrgURI(Object org_type, Object zsoid)
		{
			super("accounts",combine('/', new Object[]{"ServiceOrgType",org_type ,"ServiceOrg",zsoid}));
		}	
		/**
		 * Three segments: the ServiceOrgType pair and the trailing "ServiceOrg" name.
		 */
		ServiceOrgURI(Object org_type)
		{
			super("accounts",combine('/', new Object[]{"ServiceOrgType",org_type ,"ServiceOrg"}));
		}	
		/**
		 * Copies resource name, query string and representation from a base URI; the query string
		 * is rewrapped so its build() targets this object, and the auth header is left for the
		 * caller to set.
		 */
		ServiceOrgURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		/**
		 * Returns this typed URI so the header can be set inside a call chain.
		 */
		public ServiceOrgURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Casts the base GET result to ServiceOrgType.ServiceOrg; a message of another type makes
		 * the cast throw ClassCastException.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg GET() throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg)super.GET();
		}
		/**
		 * Array cast of the base GETS result; it needs a runtime ServiceOrg[] (or null) to
		 * succeed.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg[] GETS() throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg[])super.GETS();
		}
		/**
		 * Casts the base next() array the same way as GETS.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg[] next() throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg[])super.next();
		}
		/**
		 * Casts the base previous() array the same way as GETS.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg[] previous() throws ResourceException {			
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg[])super.previous();
		}
		/**
		 * Posts through the base class and returns the resulting URI as a ServiceOrgURI carrying
		 * this URI's auth header, which the copy constructor would otherwise drop.
		 */
		public ServiceOrgURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg m) throws ResourceException {
			URI uri = super.POST(m);
			return new ServiceOrgURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * PUT follows POST: rewrap the returned URI, then copy the auth header.
		 */
		public ServiceOrgURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg m) throws ResourceException {
			URI uri = super.PUT(m);
			return new ServiceOrgURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * POSTONPUT follows POST: rewrap the returned URI, then copy the auth header.
		 */
		public ServiceOrgURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Returns the message from the base POSTnGET, cast to ServiceOrg, instead of a URI.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg m) throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg)super.POSTnGET(m);
		}
	/**
	 * Wraps text in a ServiceOrgURIQueryString bound to this URI and stores it through the typed
	 * overload.
	 */
	public ServiceOrgURI setQueryString(String queryStr) {
		return setQueryString(new ServiceOrgURIQueryString(this,queryStr));
	}
	/**
	 * Routes any QueryString through its text form so the stored value is always the typed class;
	 * null throws NullPointerException.
	 */
	public ServiceOrgURI setQueryString(QueryString qs) {
		return setQueryString(qs.toString());
	}
	/**
	 * Non-virtual super call into the base setter, returning this for chaining.
	 */
	public ServiceOrgURI setQueryString(ServiceOrgURIQueryString qs) {
		super.setQueryString(qs);
		return this;
	}
	/**
	 * Lazily attaches an empty typed query string the first time one is asked for, then returns
	 * the stored one cast to the typed class.
	 */
	public ServiceOrgURIQueryString getQueryString() {
		if(!hasQueryString()){
			setQueryString(new ServiceOrgURIQueryString(this));
		}
		return (ServiceOrgURIQueryString)super.getQueryString();
	}
	/**
	 * Builds from a self URL using this URI's REST context and switched remote context; the new
	 * URI gets no auth header from this one.
	 */
	public ServiceOrgURI getInstance(String selfUrl){
		URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
		return new ServiceOrgURI(uri);
	}
	/**
	 * Inner class of ServiceOrgURI; setLimit, setCriteria and build return typed values so a query
	 * can be configured and applied in one chain.
	 */
	public class ServiceOrgURIQueryString  extends QueryString {
		/**
		 * Owner URI that build() stores this query string on.
		 */
		ServiceOrgURI uri = null;
		public ServiceOrgURIQueryString(ServiceOrgURI uri){
			super(uri);
			this.uri = uri;
		}
		public ServiceOrgURIQueryString(ServiceOrgURI uri, String queryStr){
			super(uri, queryStr);
			this.uri = uri;
		}
		/**
		 * Forwards both limit values to the base and returns this.
		 */
		public ServiceOrgURIQueryString setLimit(int startIndex, int noOfResults) {
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		/**
		 * Forwards the criteria to the base and returns this.
		 */
		public ServiceOrgURIQueryString setCriteria(Criteria criteria) {
			super.setCriteria(criteria);
			return this;
		}
		/**
		 * Applies this query string to its owner and returns the owner.
		 */
		public ServiceOrgURI build() {
			return uri.setQueryString(this);
		}
	}
	}
	/**
	 * Builds a URI for one ServiceOrgAddress; ("t", 9, "home") gives the segment array
	 * {"ServiceOrgType", "t", "ServiceOrg", 9, "ServiceOrgAddress", "home"}.
	 */
	public static ServiceOrgAddressURI getServiceOrgAddressURI(Object org_type, Object zsoid, Object address_type)
	{
		return new ServiceOrgAddressURI(org_type,zsoid,address_type);
	}
	/**
	 * Builds the same path without the address_type key, ending at "ServiceOrgAddress".
	 */
	public static ServiceOrgAddressURI getServiceOrgAddressURI(Object org_type, Object zsoid)
	{
		return new ServiceOrgAddressURI(org_type,zsoid);
	}
	/**
	 * Typed URI for ServiceOrgType.ServiceOrg.ServiceOrgAddress messages; three levels deep, one
	 * key per level in the keyed form.
	 */
	public static class ServiceOrgAddressURI extends URI {
		/**
		 * Six segments, keys in the order org_type, zsoid, address_type; swapping arguments moves
		 * them to different levels of the path without any error here.
		 */
		ServiceOrgAddressURI(Object org_type, Object zsoid, Object address_type)
		{
			super("accounts",combine('/', new Object[]{"ServiceOrgType",org_type ,"ServiceOrg",zsoid ,"ServiceOrgAddress",address_type}));
		}	
		/**
		 * Five segments, stopping after the "ServiceOrgAddress" name.
		 */
		ServiceOrgAddressURI(Object org_type, Object zsoid)
		{
			super("accounts",combine('/', new Object[]{"ServiceOrgType",org_type ,"ServiceOrg",zsoid ,"ServiceOrgAddress"}));
		}	
		/**
		 * Typed copy of a base URI; the query string is rebound to this object and the auth header
		 * is not copied.
		 */
		ServiceOrgAddressURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		/**
		 * Narrows the return type of the base setter for chaining.
		 */
		public ServiceOrgAddressURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Casts the base GET result to ServiceOrgAddress.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress GET() throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress)super.GET();
		}
		/**
		 * Casts the base GETS array to ServiceOrgAddress[]; a differently typed array throws
		 * ClassCastException.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress[] GETS() throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress[])super.GETS();
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress[] next() throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress[])super.next();
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress[] previous() throws ResourceException {			
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress[])super.previous();
		}
		/**
		 * Posts the message and wraps the returned base URI, copying this URI's auth header onto
		 * it.
		 */
		public ServiceOrgAddressURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress m) throws ResourceException {
			URI uri = super.POST(m);
			return new ServiceOrgAddressURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Same rewrap-and-copy-header pattern for PUT.
		 */
		public ServiceOrgAddressURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress m) throws ResourceException {
			URI uri = super.PUT(m);
			return new ServiceOrgAddressURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Same rewrap-and-copy-header pattern for POSTONPUT.
		 */
		public ServiceOrgAddressURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgAddressURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Returns the message produced by the base POSTnGET, cast to ServiceOrgAddress.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress m) throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress)super.POSTnGET(m);
		}
	/**
	 * Text is parsed into a ServiceOrgAddressURIQueryString whose owner is this URI.
	 */
	public ServiceOrgAddressURI setQueryString(String queryStr) {
		return setQueryString(new ServiceOrgAddressURIQueryString(this,queryStr));
	}
	/**
	 * Any QueryString is flattened to text first, which keeps the stored type uniform for
	 * getQueryString's cast.
	 */
	public ServiceOrgAddressURI setQueryString(QueryString qs) {
		return setQueryString(qs.toString());
	}
	public ServiceOrgAddressURI setQueryString(ServiceOrgAddressURIQueryString qs) {
		super.setQueryString(qs);
		return this;
	}
	/**
	 * Attaches an empty typed query string if none exists, then returns it typed.
	 */
	public ServiceOrgAddressURIQueryString getQueryString() {
		if(!hasQueryString()){
			setQueryString(new ServiceOrgAddressURIQueryString(this));
		}
		return (ServiceOrgAddressURIQueryString)super.getQueryString();
	}
	/**
	 * Wraps the URI that the base resolves from selfUrl with this object's two contexts; no auth
	 * header is set on it.
	 */
	public ServiceOrgAddressURI getInstance(String selfUrl){
		URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
		return new ServiceOrgAddressURI(uri);
	}
	/**
	 * Inner query string for ServiceOrgAddressURI whose chained setters return the typed class.
	 */
	public class ServiceOrgAddressURIQueryString  extends QueryString {
		ServiceOrgAddressURI uri = null;
		public ServiceOrgAddressURIQueryString(ServiceOrgAddressURI uri){
			super(uri);
			this.uri = uri;
		}
		public ServiceOrgAddressURIQueryString(ServiceOrgAddressURI uri, String queryStr){
			super(uri, queryStr);
			this.uri = uri;
		}
		public ServiceOrgAddressURIQueryString setLimit(int startIndex, int noOfResults) {
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		public ServiceOrgAddressURIQueryString setCriteria(Criteria criteria) {
			super.setCriteria(criteria);
			return this;
		}
		/**
		 * Stores this on the owner URI and returns that owner.
		 */
		public ServiceOrgAddressURI build() {
			return uri.setQueryString(this);
		}
	}
	}
	/**
	 * Builds a URI for one ServiceOrgProducer under a sub-service; the four keys fill an
	 * eight-segment array, e.g. ("t", 9, "s", 77) gives
	 * {"ServiceOrgType","t","ServiceOrg",9,"ServiceOrgSubService","s","ServiceOrgProducer",77}.
	 */
	public static ServiceOrgProducerURI getServiceOrgProducerURI(Object org_type, Object zsoid, Object sub_org_type, Object zid)
	{
		return new ServiceOrgProducerURI(org_type,zsoid,sub_org_type,zid);
	}
	/**
	 * Path that stops at the "ServiceOrgProducer" segment without a zid key.
	 */
	public static ServiceOrgProducerURI getServiceOrgProducerURI(Object org_type, Object zsoid, Object sub_org_type)
	{
		return new ServiceOrgProducerURI(org_type,zsoid,sub_org_type);
	}
	/**
	 * Typed URI for ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgProducer messages,
	 * four levels deep.
	 */
	public static class ServiceOrgProducerURI extends URI {
		/**
		 * Keys in path order: org_type, zsoid, sub_org_type, zid.
		 */
		ServiceOrgProducerURI(Object org_type, Object zsoid, Object sub_org_type, Object zid)
		{
			super("accounts",combine('/', new Object[]{"ServiceOrgType",org_type ,"ServiceOrg",zsoid ,"ServiceOrgSubService",sub_org_type ,"ServiceOrgProducer",zid}));
		}	
		/**
		 * Seven segments, omitting the last key.
		 */
		ServiceOrgProducerURI(Object org_type, Object zsoid, Object sub_org_type)
		{
			super("accounts",combine('/', new Object[]{"ServiceOrgType",org_type ,"ServiceOrg",zsoid ,"ServiceOrgSubService",sub_org_type ,"ServiceOrgProducer"}));
		}	
		/**
		 * Copies a base URI into this class; the query string is rebound to this object and the
		 * header stays unset.
		 */
		ServiceOrgProducerURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		/**
		 * Returns this typed URI after setting the header on the base.
		 */
		public ServiceOrgProducerURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Casts the base GET result to ServiceOrgProducer.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgProducer GET() throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgProducer)super.GET();
		}
		/**
		 * Casts the base GETS array to ServiceOrgProducer[].
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgProducer[] GETS() throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgProducer[])super.GETS();
		}
		/**
		 * Casts the base next() array; a null array passes unchanged.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgProducer[] next() throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgProducer[])super.next();
		}
		/**
		 * Casts the base previous() array the same way.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgProducer[] previous() throws ResourceException {			
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgProducer[])super.previous();
		}
		/**
		 * Wraps the URI from the base POST and copies this URI's auth header onto it.
		 */
		public ServiceOrgProducerURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgProducer m) throws ResourceException {
			URI uri = super.POST(m);
			return new ServiceOrgProducerURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * PUT counterpart with the same wrapping.
		 */
		public ServiceOrgProducerURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgProducer m) throws ResourceException {
			URI uri = super.PUT(m);
			return new ServiceOrgProducerURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * POSTONPUT counterpart with the same wrapping.
		 */
		public ServiceOrgProducerURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgProducer m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgProducerURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Returns the posted-and-fetched message cast to ServiceOrgProducer.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgProducer POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgProducer m) throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgProducer)super.POSTnGET(m);
		}
	/**
	 * Builds a typed query string from text, owned by this URI.
	 */
	public ServiceOrgProducerURI setQueryString(String queryStr) {
		return setQueryString(new ServiceOrgProducerURIQueryString(this,queryStr));
	}
	/**
	 * Normalises a plain QueryString through its text form.
	 */
	public ServiceOrgProducerURI setQueryString(QueryString qs) {
		return setQueryString(qs.toString());
	}
	/**
	 * Stores the typed query string via the base setter and returns this.
	 */
	public ServiceOrgProducerURI setQueryString(ServiceOrgProducerURIQueryString qs) {
		super.setQueryString(qs);
		return this;
	}
	/**
	 * Creates and attaches an empty typed query string on first access.
	 */
	public ServiceOrgProducerURIQueryString getQueryString() {
		if(!hasQueryString()){
			setQueryString(new ServiceOrgProducerURIQueryString(this));
		}
		return (ServiceOrgProducerURIQueryString)super.getQueryString();
	}
	/**
	 * Resolves selfUrl with this URI's REST and switched remote contexts and wraps the result
	 * without an auth header.
	 */
	public ServiceOrgProducerURI getInstance(String selfUrl){
		URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
		return new ServiceOrgProducerURI(uri);
	}
	/**
	 * Inner query string type for ServiceOrgProducerURI; its owner field is what build() writes
	 * to.
	 */
	public class ServiceOrgProducerURIQueryString  extends QueryString {
		ServiceOrgProducerURI uri = null;
		public ServiceOrgProducerURIQueryString(ServiceOrgProducerURI uri){
			super(uri);
			this.uri = uri;
		}
		public ServiceOrgProducerURIQueryString(ServiceOrgProducerURI uri, String queryStr){
			super(uri, queryStr);
			this.uri = uri;
		}
		/**
		 * Passes limits to the base and returns this.
		 */
		public ServiceOrgProducerURIQueryString setLimit(int startIndex, int noOfResults) {
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		/**
		 * Passes criteria to the base and returns this.
		 */
		public ServiceOrgProducerURIQueryString setCriteria(Criteria criteria) {
			super.setCriteria(criteria);
			return this;
		}
		/**
		 * Writes this query string back to the owner URI and returns it.
		 */
		public ServiceOrgProducerURI build() {
			return uri.setQueryString(this);
		}
	}
	}
	/**
	 * Builds a URI for one ServiceOrgAccountMapping keyed by account_id under a ServiceOrg; ("t",
	 * 9, 300) gives {"ServiceOrgType","t","ServiceOrg",9,"ServiceOrgAccountMapping",300}.
	 */
	public static ServiceOrgAccountMappingURI getServiceOrgAccountMappingURI(Object org_type, Object zsoid, Object account_id)
	{
		return new ServiceOrgAccountMappingURI(org_type,zsoid,account_id);
	}
	/**
	 * Same path without account_id, ending at "ServiceOrgAccountMapping".
	 */
	public static ServiceOrgAccountMappingURI getServiceOrgAccountMappingURI(Object org_type, Object zsoid)
	{
		return new ServiceOrgAccountMappingURI(org_type,zsoid);
	}

                    public static class ServiceOrgAccountMappingURI extends URI
                    {
                        
                        /**
                         * Six segments joined with '/' as the separator argument.
                         */
                        ServiceOrgAccountMappingURI( Object org_type, Object zsoid, Object account_id) {
                
                            super("accounts", combine('/', new Object[]{"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgAccountMapping", account_id}));
                      
                        }

                        /**
                         * Five segments, no account_id.
                         */
                        ServiceOrgAccountMappingURI( Object org_type, Object zsoid ) {
                
                            super("accounts", combine('/', new Object[]{"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgAccountMapping"}));
                      
                        }
                        
                        /**
                         * Builds a typed copy of a base URI; no auth header is carried over.
                         */
                        ServiceOrgAccountMappingURI( URI uri )
                        {
                            // Takes the source's resource name unchanged.
                            super( "accounts", uri.getUniqueResourceName( ) );
                            // Goes through this class's QueryString overload, so the copied query
                            // string is rewrapped with this object as its owner.
                            setQueryString((QueryString) uri.getQueryString( ) );
                            // Copies the representation reference from the source.
                            setRepresentation( uri.getRepresentation() );
                        }
                        
                        
                        @Override
                        public ServiceOrgAccountMappingURI setAuthHeader( AuthHeader authHeader ){
                            super.setAuthHeader( authHeader );
                            return this;
                        }
                        
                        
                        /**
                         * Casts the base GET result to ServiceOrgAccountMapping.
                         */
                        @Override
                        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping GET() throws ResourceException{
                            return ( AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping) super.GET();
                        }
                        
                        /**
                         * Casts the base GETS array to ServiceOrgAccountMapping[].
                         */
                        @Override
                        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping[] GETS() throws ResourceException{
                            return ( AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping[]) super.GETS();
                        }
                        
                        
                        /**
                         * Casts the base next() array.
                         */
                        @Override
                        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping[] next() throws ResourceException{
                            return ( AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping[]) super.next();
                        }
                        
                        
                        /**
                         * Casts the base previous() array.
                         */
                        @Override
                        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping[] previous() throws ResourceException{
                            return ( AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping[]) super.previous();
                        }
                        
                        
                        /**
                         * Posts, wraps the returned base URI, and copies this URI's auth header.
                         */
                        public ServiceOrgAccountMappingURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping proto) throws ResourceException{
                                // The outer cast is to the type setAuthHeader already returns, so
                                // it changes nothing at run time; the (URI) cast on the base
                                // result is likewise a no-op.
                                return (ServiceOrgAccountMappingURI) new ServiceOrgAccountMappingURI( (URI)super.POST(proto) ).setAuthHeader(getAuthHeader());
                        }
                        
                        /**
                         * PUT with the same rewrap-and-header step as POST.
                         */
                        public ServiceOrgAccountMappingURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping proto) throws ResourceException{
                                return (ServiceOrgAccountMappingURI) new ServiceOrgAccountMappingURI( (URI)super.PUT(proto) ).setAuthHeader(getAuthHeader());
                        }
                        
                        /**
                         * POSTONPUT with the same rewrap-and-header step as POST.
                         */
                        public ServiceOrgAccountMappingURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping proto) throws ResourceException{
                                return (ServiceOrgAccountMappingURI) new ServiceOrgAccountMappingURI( (URI)super.POSTONPUT(proto) ).setAuthHeader(getAuthHeader());
                        }
                        
                        /**
                         * Returns the base POSTnGET result cast to ServiceOrgAccountMapping.
                         */
                        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping proto) throws ResourceException{
                                return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAccountMapping)super.POSTnGET(proto);
                        }
                        
                        
                        /**
                         * Overrides the base String setter to return this typed URI.
                         */
                        @Override
                        public ServiceOrgAccountMappingURI setQueryString(String queryStr) {
                            // The cast is to the object's own class, so overload resolution picks
                            // the typed setQueryString, not this String one.
                            return setQueryString((ServiceOrgAccountMappingURIQueryString)new ServiceOrgAccountMappingURIQueryString(this, queryStr));
                        }
                        
                        
                        /**
                         * Flattens a plain QueryString to text so it is rebuilt as the typed
                         * class.
                         */
                        @Override
                        public ServiceOrgAccountMappingURI setQueryString(QueryString qs) {
                            return setQueryString(qs.toString());
                        }
                        
                        /**
                         * Stores the typed query string through the base and returns this.
                         */
                        public ServiceOrgAccountMappingURI setQueryString(ServiceOrgAccountMappingURIQueryString qs) {
                            super.setQueryString(qs);
                            return this;
                        }
                        
                        
                        /**
                         * Adds an empty typed query string when none is set, then returns it cast.
                         */
                        @Override
                        public ServiceOrgAccountMappingURIQueryString getQueryString() {
                            if(!hasQueryString()) {
                                setQueryString(new ServiceOrgAccountMappingURIQueryString(this));
                            }
                            return (ServiceOrgAccountMappingURIQueryString) super.getQueryString();
                        }
                        
                        
                        /**
                         * Builds from a self URL using this URI's two contexts; the result carries
                         * no auth header.
                         */
                        public ServiceOrgAccountMappingURI getInstance(String selfUrl)
                        {
                            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
                            return new ServiceOrgAccountMappingURI(uri);
                        }
                            
                        
                        /**
                         * Inner query string for ServiceOrgAccountMappingURI whose setters return
                         * the typed class.
                         */
                        public class ServiceOrgAccountMappingURIQueryString extends QueryString {
                            
                            /**
                             * The owner URI used by build().
                             */
                            ServiceOrgAccountMappingURI uri = null;
                            public ServiceOrgAccountMappingURIQueryString(ServiceOrgAccountMappingURI uri){
                                super(uri);
                                this.uri = uri;
                            }
                            
                            public ServiceOrgAccountMappingURIQueryString(ServiceOrgAccountMappingURI uri, String queryStr){
                                super(uri, queryStr);
                                this.uri = uri;
                            }
                            
                            /**
                             * Forwards the limits and returns this.
                             */
                            @Override
                            public ServiceOrgAccountMappingURIQueryString setLimit(int startIndex,int noOfResults){
                                super.setLimit(startIndex,noOfResults);
                                return this;
                            }
                            
                            
                            /**
                             * Forwards the criteria and returns this.
                             */
                            @Override
                            public ServiceOrgAccountMappingURIQueryString setCriteria(Criteria criteria){
                                super.setCriteria(criteria);
                                return this;
                            }
                            
                            
                            /**
                             * Applies the query string to its owner and returns the owner.
                             */
                            @Override
                            public ServiceOrgAccountMappingURI build() {
                                return uri.setQueryString(this);
                            }
                        }
                    }
                        

                        /**
                         * Builds a URI for one ServiceOrgMYCInvitation, nested under ServiceOrgKYC
                         * rather than ServiceOrgSubService; ("t", 9, 44, "a@b") gives
                         * {"ServiceOrgType","t","ServiceOrg",9,"ServiceOrgKYC",44,"ServiceOrgMYCInvitation","a@b"}.
                         */
                        public static ServiceOrgMYCInvitationURI getServiceOrgMYCInvitationURI( Object org_type, Object zsoid, Object zuid, Object email_id)
                        {
                            return new ServiceOrgMYCInvitationURI(org_type, zsoid, zuid, email_id);
                        }

                        /**
                         * Path ending at "ServiceOrgMYCInvitation" with no email_id key.
                         */
                        public static ServiceOrgMYCInvitationURI getServiceOrgMYCInvitationURI( Object org_type, Object zsoid, Object zuid)
                        {
                            return new ServiceOrgMYCInvitationURI(org_type, zsoid, zuid);
                        }
                        
                    /**
                     * Typed URI for
                     * ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation messages.
                     */
                    public static class ServiceOrgMYCInvitationURI extends URI
                    {
                        
                        /**
                         * Eight segments; keys go in the order org_type, zsoid, zuid, email_id.
                         */
                        ServiceOrgMYCInvitationURI( Object org_type, Object zsoid, Object zuid, Object email_id) {
                
                            super("accounts", combine('/', new Object[]{"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgKYC", zuid, "ServiceOrgMYCInvitation", email_id}));
                      
                        }

                        /**
                         * Seven segments without the email_id key.
                         */
                        ServiceOrgMYCInvitationURI( Object org_type, Object zsoid, Object zuid ) {
                
                            super("accounts", combine('/', new Object[]{"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgKYC", zuid, "ServiceOrgMYCInvitation"}));
                      
                        }
                        
                        /**
                         * Typed copy of a base URI; the query string is rebound here and the auth
                         * header is not copied.
                         */
                        ServiceOrgMYCInvitationURI( URI uri )
                        {
                            super( "accounts", uri.getUniqueResourceName( ) );
                            setQueryString((QueryString) uri.getQueryString( ) );
                            setRepresentation( uri.getRepresentation() );
                        }
                        
                        
                        /**
                         * Narrows the setter's return type for chaining.
                         */
                        @Override
                        public ServiceOrgMYCInvitationURI setAuthHeader( AuthHeader authHeader ){
                            super.setAuthHeader( authHeader );
                            return this;
                        }
                        
                        
                        /**
                         * Casts the base GET result to ServiceOrgMYCInvitation.
                         */
                        @Override
                        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation GET() throws ResourceException{
                            return ( AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation) super.GET();
                        }
                        
                        /**
                         * Casts the base GETS array to ServiceOrgMYCInvitation[].
                         */
                        @Override
                        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation[] GETS() throws ResourceException{
                            return ( AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation[]) super.GETS();
                        }
                        
                        
                        /**
                         * Casts the base next() array.
                         */
                        @Override
                        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation[] next() throws ResourceException{
                            return ( AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation[]) super.next();
                        }
                        
                        
                        /**
                         * Casts the base previous() array.
                         */
                        @Override
                        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation[] previous() throws ResourceException{
                            return ( AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation[]) super.previous();
                        }
                        
                        
                        /**
                         * Posts, then returns the typed URI with this URI's auth header; both
                         * casts are no-ops at run time.
                         */
                        public ServiceOrgMYCInvitationURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation proto) throws ResourceException{
                                return (ServiceOrgMYCInvitationURI) new ServiceOrgMYCInvitationURI( (URI)super.POST(proto) ).setAuthHeader(getAuthHeader());
                        }
                        
                        /**
                         * PUT with the same wrapping and header copy.
                         */
                        public ServiceOrgMYCInvitationURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation proto) throws ResourceException{
                                return (ServiceOrgMYCInvitationURI) new ServiceOrgMYCInvitationURI( (URI)super.PUT(proto) ).setAuthHeader(getAuthHeader());
                        }
                        
                        /**
                         * POSTONPUT with the same wrapping and header copy.
                         */
                        public ServiceOrgMYCInvitationURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation proto) throws ResourceException{
                                return (ServiceOrgMYCInvitationURI) new ServiceOrgMYCInvitationURI( (URI)super.POSTONPUT(proto) ).setAuthHeader(getAuthHeader());
                        }
                        
                        /**
                         * Returns the message from the base POSTnGET, cast to
                         * ServiceOrgMYCInvitation.
                         */
                        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation proto) throws ResourceException{
                                return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgMYCInvitation)super.POSTnGET(proto);
                        }
                        
                        
                        /**
                         * Builds the typed query string from text with this URI as owner.
                         */
                        @Override
                        public ServiceOrgMYCInvitationURI setQueryString(String queryStr) {
                            return setQueryString((ServiceOrgMYCInvitationURIQueryString)new ServiceOrgMYCInvitationURIQueryString(this, queryStr));
                        }
                        
                        
                        /**
                         * Rebuilds any QueryString from its text so the stored object has the
                         * typed class.
                         */
                        @Override
                        public ServiceOrgMYCInvitationURI setQueryString(QueryString qs) {
                            return setQueryString(qs.toString());
                        }
                        
                        /**
                         * Stores via the base setter and returns this.
                         */
                        public ServiceOrgMYCInvitationURI setQueryString(ServiceOrgMYCInvitationURIQueryString qs) {
                            super.setQueryString(qs);
                            return this;
                        }
                        
                        
                        /**
                         * Lazily creates an empty typed query string, then returns the stored one.
                         */
                        @Override
                        public ServiceOrgMYCInvitationURIQueryString getQueryString() {
                            if(!hasQueryString()) {
                                setQueryString(new ServiceOrgMYCInvitationURIQueryString(this));
                            }
                            return (ServiceOrgMYCInvitationURIQueryString) super.getQueryString();
                        }
                        
                        
                        /**
                         * Resolves a self URL with this URI's contexts and wraps it; no auth
                         * header is copied.
                         */
                        public ServiceOrgMYCInvitationURI getInstance(String selfUrl)
                        {
                            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
                            return new ServiceOrgMYCInvitationURI(uri);
                        }
                            
                        
                        /**
                         * Inner query string whose chained setters return the
                         * ServiceOrgMYCInvitation typed class.
                         */
                        public class ServiceOrgMYCInvitationURIQueryString extends QueryString {
                            
                            /**
                             * The owner URI that build() writes to.
                             */
                            ServiceOrgMYCInvitationURI uri = null;
                            public ServiceOrgMYCInvitationURIQueryString(ServiceOrgMYCInvitationURI uri){
                                super(uri);
                                this.uri = uri;
                            }
                            
                            public ServiceOrgMYCInvitationURIQueryString(ServiceOrgMYCInvitationURI uri, String queryStr){
                                super(uri, queryStr);
                                this.uri = uri;
                            }
                            
                            /**
                             * Forwards limits and returns this.
                             */
                            @Override
                            public ServiceOrgMYCInvitationURIQueryString setLimit(int startIndex,int noOfResults){
                                super.setLimit(startIndex,noOfResults);
                                return this;
                            }
                            
                            
                            /**
                             * Forwards criteria and returns this.
                             */
                            @Override
                            public ServiceOrgMYCInvitationURIQueryString setCriteria(Criteria criteria){
                                super.setCriteria(criteria);
                                return this;
                            }
                            
                            
                            /**
                             * Applies this to the owner URI and returns the owner.
                             */
                            @Override
                            public ServiceOrgMYCInvitationURI build() {
                                return uri.setQueryString(this);
                            }
                        }
                    }
                        

                        /**
                         * Builds the URI of the single ServiceOrgLogo of a ServiceOrg; ("t", 9)
                         * gives {"ServiceOrgType","t","ServiceOrg",9,"ServiceOrgLogo"}, with no
                         * key after the last name.
                         */
                        public static ServiceOrgLogoURI getServiceOrgLogoURI( Object org_type, Object zsoid)
                        {
                            return new ServiceOrgLogoURI(org_type, zsoid);
                        }

                        /**
                         * Private, so only code inside AccountsInternal can call it; it returns a
                         * ServiceOrgLogoURI made by the int constructor, and the int's value plays
                         * no part in the result.
                         */
                        private static ServiceOrgLogoURI getServiceOrgLogoURI(int dummy)
                        {
                            return new ServiceOrgLogoURI(dummy);
                        }
                        
                    /**
                     * Typed URI for ServiceOrgType.ServiceOrg.ServiceOrgLogo messages; the public
                     * path form has no key for the logo level, so there is one logo URI per
                     * ServiceOrg.
                     */
                    public static class ServiceOrgLogoURI extends URI
                    {
                        
                        /**
                         * Five segments with no trailing key.
                         */
                        ServiceOrgLogoURI( Object org_type, Object zsoid) {
                
                            super("accounts", combine('/', new Object[]{"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgLogo"}));
                      
                        }
                        
                        
                        // URI without a resource path
                        private ServiceOrgLogoURI(int i) {
                
                            // Passes null as the resource name instead of a combined path; the int
                            // parameter only gives this constructor a signature distinct from the
                            // others.
                            super("accounts", null);
                      
                        }
                        
                        /**
                         * Typed copy of a base URI; the query string is rebound to this object and
                         * no auth header is carried over.
                         */
                        ServiceOrgLogoURI( URI uri )
                        {
                            super( "accounts", uri.getUniqueResourceName( ) );
                            setQueryString((QueryString) uri.getQueryString( ) );
                            setRepresentation( uri.getRepresentation() );
                        }
                        
                        
                        /**
                         * Returns this typed URI after the base sets the header.
                         */
                        @Override
                        public ServiceOrgLogoURI setAuthHeader( AuthHeader authHeader ){
                            super.setAuthHeader( authHeader );
                            return this;
                        }
                        
                        
                        /**
                         * Casts the base GET result to ServiceOrgLogo.
                         */
                        @Override
                        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo GET() throws ResourceException{
                            return ( AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo) super.GET();
                        }
                        
                        /**
                         * Casts the base GETS array to ServiceOrgLogo[].
                         */
                        @Override
                        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo[] GETS() throws ResourceException{
                            return ( AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo[]) super.GETS();
                        }
                        
                        
                        /**
                         * Casts the base next() array.
                         */
                        @Override
                        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo[] next() throws ResourceException{
                            return ( AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo[]) super.next();
                        }
                        
                        
                        /**
                         * Casts the base previous() array.
                         */
                        @Override
                        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo[] previous() throws ResourceException{
                            return ( AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo[]) super.previous();
                        }
                        
                        
                        /**
                         * Posts a logo and wraps the returned URI, copying this URI's auth header.
                         */
                        public ServiceOrgLogoURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo proto) throws ResourceException{
                                return (ServiceOrgLogoURI) new ServiceOrgLogoURI( (URI)super.POST(proto) ).setAuthHeader(getAuthHeader());
                        }
                        
                        /**
                         * PUT with the same wrap and header copy.
                         */
                        public ServiceOrgLogoURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo proto) throws ResourceException{
                                return (ServiceOrgLogoURI) new ServiceOrgLogoURI( (URI)super.PUT(proto) ).setAuthHeader(getAuthHeader());
                        }
                        
                        /**
                         * POSTONPUT with the same wrap and header copy.
                         */
                        public ServiceOrgLogoURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo proto) throws ResourceException{
                                return (ServiceOrgLogoURI) new ServiceOrgLogoURI( (URI)super.POSTONPUT(proto) ).setAuthHeader(getAuthHeader());
                        }
                        
                        /**
                         * Returns the base POSTnGET result cast to ServiceOrgLogo.
                         */
                        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo proto) throws ResourceException{
                                return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo)super.POSTnGET(proto);
                        }
                        
                        
                        /**
                         * Parses text into a ServiceOrgLogoURIQueryString owned by this URI.
                         */
                        @Override
                        public ServiceOrgLogoURI setQueryString(String queryStr) {
                            return setQueryString((ServiceOrgLogoURIQueryString)new ServiceOrgLogoURIQueryString(this, queryStr));
                        }
                        
                        
                        /**
                         * Flattens any QueryString to text so getQueryString's cast holds.
                         */
                        @Override
                        public ServiceOrgLogoURI setQueryString(QueryString qs) {
                            return setQueryString(qs.toString());
                        }
                        
                        /**
                         * Stores via the base and returns this.
                         */
                        public ServiceOrgLogoURI setQueryString(ServiceOrgLogoURIQueryString qs) {
                            super.setQueryString(qs);
                            return this;
                        }
                        
                        
                        /**
                         * Creates an empty typed query string on first access, then returns it
                         * cast.
                         */
                        @Override
                        public ServiceOrgLogoURIQueryString getQueryString() {
                            if(!hasQueryString()) {
                                setQueryString(new ServiceOrgLogoURIQueryString(this));
                            }
                            return (ServiceOrgLogoURIQueryString) super.getQueryString();
                        }
                        
                        
                        /**
                         * Resolves a self URL with this URI's contexts; the returned URI has no
                         * auth header from this one.
                         */
                        public ServiceOrgLogoURI getInstance(String selfUrl)
                        {
                            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
                            return new ServiceOrgLogoURI(uri);
                        }
                            
                        
                        /**
                         * Inner query string for ServiceOrgLogoURI.
                         */
                        public class ServiceOrgLogoURIQueryString extends QueryString {
                            
                            ServiceOrgLogoURI uri = null;
                            public ServiceOrgLogoURIQueryString(ServiceOrgLogoURI uri){
                                super(uri);
                                this.uri = uri;
                            }
                            
                            public ServiceOrgLogoURIQueryString(ServiceOrgLogoURI uri, String queryStr){
                                super(uri, queryStr);
                                this.uri = uri;
                            }
                            
                            /**
                             * Forwards limits and returns this.
                             */
                            @Override
                            public ServiceOrgLogoURIQueryString setLimit(int startIndex,int noOfResults){
                                super.setLimit(startIndex,noOfResults);
                                return this;
                            }
                            
                            
                            /**
                             * Forwards criteria and returns this.
                             */
                            @Override
                            public ServiceOrgLogoURIQueryString setCriteria(Criteria criteria){
                                super.setCriteria(criteria);
                                return this;
                            }
                            
                            
                            /**
                             * Stores this on its owner and returns the owner.
                             */
                            @Override
                            public ServiceOrgLogoURI build() {
                                return uri.setQueryString(this);
                            }
                        }
                    }
                        

                        /**
                         * Builds a URI for one ServiceOrgEntityInvite under a sub-service; the
                         * entity_identifier becomes the last of eight segments.
                         */
                        public static ServiceOrgEntityInviteURI getServiceOrgEntityInviteURI( Object org_type, Object zsoid, Object sub_org_type, Object entity_identifier)
                        {
                            return new ServiceOrgEntityInviteURI(org_type, zsoid, sub_org_type, entity_identifier);
                        }

                        /**
                         * Path ending at "ServiceOrgEntityInvite" with no entity_identifier.
                         */
                        public static ServiceOrgEntityInviteURI getServiceOrgEntityInviteURI( Object org_type, Object zsoid, Object sub_org_type)
                        {
                            return new ServiceOrgEntityInviteURI(org_type, zsoid, sub_org_type);
                        }
	

	/**
	 * Typed URI for ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgEntityInvite
	 * messages.
	 */
	public static class ServiceOrgEntityInviteURI extends URI {
    	/**
    	 * Eight segments in the order ServiceOrgType, org_type, ServiceOrg, zsoid,
    	 * ServiceOrgSubService, sub_org_type, ServiceOrgEntityInvite, entity_identifier.
    	 */
    	ServiceOrgEntityInviteURI(Object org_type,Object zsoid,Object sub_org_type,Object entity_identifier) {
    		super("accounts", combine('/', new Object[] {"ServiceOrgType" ,org_type,"ServiceOrg" ,zsoid,"ServiceOrgSubService" ,sub_org_type,"ServiceOrgEntityInvite" ,entity_identifier}));
    	}
    	/**
    	 * Seven segments, dropping entity_identifier.
    	 */
    	ServiceOrgEntityInviteURI(Object org_type,Object zsoid,Object sub_org_type) {
    		super("accounts", combine('/', new Object[] {"ServiceOrgType" ,org_type,"ServiceOrg" ,zsoid,"ServiceOrgSubService" ,sub_org_type,"ServiceOrgEntityInvite"}));
    	}
    	/**
    	 * Typed copy of a base URI: resource name, rebound query string and representation, no
    	 * auth header.
    	 */
    	ServiceOrgEntityInviteURI(URI uri) {
    		super("accounts", uri.getUniqueResourceName());
    		this.setQueryString((QueryString)uri.getQueryString());
    		this.setRepresentation(uri.getRepresentation());
    	}
        /**
         * Returns this typed URI for chaining.
         */
        public ServiceOrgEntityInviteURI setAuthHeader(AuthHeader authHeader) {
        	super.setAuthHeader(authHeader);
       	 	return this;
        }
    	/**
    	 * Casts the base GET result to ServiceOrgEntityInvite.
    	 */
    	public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgEntityInvite GET() throws ResourceException {
    		return  (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgEntityInvite) super.GET();
    	}
    	/**
    	 * Casts the base GETS array to ServiceOrgEntityInvite[].
    	 */
    	public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgEntityInvite[] GETS() throws ResourceException {
    		return  (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgEntityInvite[]) super.GETS();
    	}
    	/**
    	 * Casts the base next() array.
    	 */
    	public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgEntityInvite[] next() throws ResourceException {
    		return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgEntityInvite[]) super.next();
    	}
    	/**
    	 * Casts the base previous() array.
    	 */
    	public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgEntityInvite[] previous() throws ResourceException {
    		return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgEntityInvite[]) super.previous();
    	}
    	/**
    	 * Posts and wraps the returned URI with this URI's auth header.
    	 */
    	public ServiceOrgEntityInviteURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgEntityInvite m) throws ResourceException {		
    		URI uri = super.POST(m);
    		return new ServiceOrgEntityInviteURI(uri).setAuthHeader(this.getAuthHeader());
    	}
    	/**
    	 * PUT with the same wrap and header copy.
    	 */
    	public ServiceOrgEntityInviteURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgEntityInvite m) throws ResourceException {
    		URI uri = super.PUT(m);
    		return new ServiceOrgEntityInviteURI(uri).setAuthHeader(this.getAuthHeader());
    	}
    	/**
    	 * POSTONPUT with the same wrap and header copy.
    	 */
    	public ServiceOrgEntityInviteURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgEntityInvite m) throws ResourceException {
    		URI uri = super.POSTONPUT(m);
    		return new ServiceOrgEntityInviteURI(uri).setAuthHeader(this.getAuthHeader());
    	}
    	/**
    	 * Returns the base POSTnGET result cast to ServiceOrgEntityInvite.
    	 */
    	public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgEntityInvite POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgEntityInvite m) throws ResourceException {
    		return  (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgEntityInvite) super.POSTnGET(m);
    	}
        /**
         * Wraps text in a typed query string owned by this URI.
         */
        public ServiceOrgEntityInviteURI setQueryString(String queryStr) {
            return this.setQueryString(new ServiceOrgEntityInviteURIQueryString(this, queryStr));
        }
        /**
         * Rebuilds any QueryString from text through the String overload.
         */
        public ServiceOrgEntityInviteURI setQueryString(QueryString  qs) {
            return setQueryString(qs.toString());
        }
        /**
         * Stores via the base setter and returns this.
         */
        public ServiceOrgEntityInviteURI setQueryString(ServiceOrgEntityInviteURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }
        /**
         * Creates an empty typed query string on first access.
         */
        public ServiceOrgEntityInviteURIQueryString getQueryString() {
            if (!this.hasQueryString()) {
				this.setQueryString(new ServiceOrgEntityInviteURIQueryString(this));
            }
            return (ServiceOrgEntityInviteURIQueryString)super.getQueryString();
        }
        /**
         * Resolves selfUrl with this URI's contexts; the new URI has no auth header from this one.
         */
        public ServiceOrgEntityInviteURI getInstance(String selfUrl) {
     		URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
    		return new ServiceOrgEntityInviteURI(uri);    
        }
        /**
         * Inner query string for ServiceOrgEntityInviteURI.
         */
        public class ServiceOrgEntityInviteURIQueryString extends QueryString {
            ServiceOrgEntityInviteURI uri = null;			
            public ServiceOrgEntityInviteURIQueryString(ServiceOrgEntityInviteURI uri) {
                super(uri);
                this.uri = uri;
            }
            public ServiceOrgEntityInviteURIQueryString(ServiceOrgEntityInviteURI uri, String queryStr) {
                super(uri, queryStr);
                this.uri = uri;
            }
            /**
             * Forwards limits and returns this.
             */
            public ServiceOrgEntityInviteURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }
            /**
             * Forwards criteria and returns this.
             */
            public ServiceOrgEntityInviteURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
            /**
             * Applies to the owner URI and returns it.
             */
            public ServiceOrgEntityInviteURI build() {
                return uri.setQueryString(this);
            }
        }		
    }
	/**
	 * Builds a URI for one ServiceOrgProductionZSOID placed directly under ServiceOrgType, not
	 * under a ServiceOrg; ("t", 12) gives {"ServiceOrgType","t","ServiceOrgProductionZSOID",12}.
	 */
	public static ServiceOrgProductionZSOIDURI getServiceOrgProductionZSOIDURI(Object org_type,Object sub_zsoid) {
		return new ServiceOrgProductionZSOIDURI(org_type,sub_zsoid);			
	}
	/**
	 * Path ending at "ServiceOrgProductionZSOID" without sub_zsoid.
	 */
	public static ServiceOrgProductionZSOIDURI getServiceOrgProductionZSOIDURI(Object org_type) {
		return new ServiceOrgProductionZSOIDURI(org_type);			
	}
	/**
	 * Typed URI for ServiceOrgType.ServiceOrgProductionZSOID messages.
	 */
	public static class ServiceOrgProductionZSOIDURI extends URI {
		/**
		 * Four segments; sub_zsoid is the key of the last level.
		 */
		ServiceOrgProductionZSOIDURI(Object org_type,Object sub_zsoid) {
			super("accounts", combine('/', new Object[] {"ServiceOrgType" ,org_type,"ServiceOrgProductionZSOID" ,sub_zsoid}));
		}
		/**
		 * Three segments without the key.
		 */
		ServiceOrgProductionZSOIDURI(Object org_type) {
			super("accounts", combine('/', new Object[] {"ServiceOrgType" ,org_type,"ServiceOrgProductionZSOID"}));
		}
		/**
		 * Typed copy of a base URI; the query string is rebound and the auth header is not copied.
		 */
		ServiceOrgProductionZSOIDURI(URI uri) {
			 super("accounts", uri.getUniqueResourceName());
			 this.setQueryString((QueryString)uri.getQueryString());
			 this.setRepresentation(uri.getRepresentation());
		}
        /**
         * Narrows the setter return type.
         */
        public ServiceOrgProductionZSOIDURI setAuthHeader(AuthHeader authHeader) {
        	super.setAuthHeader(authHeader);
       	 	return this;
        }
		/**
		 * Casts the base GET result to ServiceOrgProductionZSOID.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID GET() throws ResourceException {
			return  (AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID) super.GET();
		}
		/**
		 * Casts the base GETS array to ServiceOrgProductionZSOID[].
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID[] GETS() throws ResourceException {
			return  (AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID[]) super.GETS();
		}
		/**
		 * Casts the base next() array.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID[] next() throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID[]) super.next();
		}
		/**
		 * Casts the base previous() array.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID[] previous() throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID[]) super.previous();
		}
		/**
		 * Posts and rewraps the URI with this URI's auth header.
		 */
		public ServiceOrgProductionZSOIDURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID m) throws ResourceException {		
			URI uri = super.POST(m);
			return new ServiceOrgProductionZSOIDURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * PUT with the same rewrap.
		 */
		public ServiceOrgProductionZSOIDURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID m) throws ResourceException {
			URI uri = super.PUT(m);
			return new ServiceOrgProductionZSOIDURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * POSTONPUT with the same rewrap.
		 */
		public ServiceOrgProductionZSOIDURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgProductionZSOIDURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Returns the base POSTnGET message cast to ServiceOrgProductionZSOID.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID m) throws ResourceException {
			return  (AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID) super.POSTnGET(m);
		}
        /**
         * Parses text into a typed query string owned by this URI.
         */
        public ServiceOrgProductionZSOIDURI setQueryString(String queryStr) {
            return this.setQueryString(new ServiceOrgProductionZSOIDURIQueryString(this, queryStr));
        }
        /**
         * Normalises any QueryString via its text.
         */
        public ServiceOrgProductionZSOIDURI setQueryString(QueryString  qs) {
            return setQueryString(qs.toString());
        }
        /**
         * Stores via the base and returns this.
         */
        public ServiceOrgProductionZSOIDURI setQueryString(ServiceOrgProductionZSOIDURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }
        /**
         * Lazily attaches an empty typed query string.
         */
        public ServiceOrgProductionZSOIDURIQueryString getQueryString() {
            if (!this.hasQueryString()) {
				this.setQueryString(new ServiceOrgProductionZSOIDURIQueryString(this));
            }
            return (ServiceOrgProductionZSOIDURIQueryString)super.getQueryString();
        }
        /**
         * Resolves selfUrl with this URI's contexts; no auth header is copied.
         */
        public ServiceOrgProductionZSOIDURI getInstance(String selfUrl) {
     		URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
    		return new ServiceOrgProductionZSOIDURI(uri);    
        }
        /**
         * Inner query string for ServiceOrgProductionZSOIDURI.
         */
        public class ServiceOrgProductionZSOIDURIQueryString extends QueryString {
            ServiceOrgProductionZSOIDURI uri = null;			
            public ServiceOrgProductionZSOIDURIQueryString(ServiceOrgProductionZSOIDURI uri) {
                super(uri);
                this.uri = uri;
            }
            public ServiceOrgProductionZSOIDURIQueryString(ServiceOrgProductionZSOIDURI uri, String queryStr) {
                super(uri, queryStr);
                this.uri = uri;
            }
            /**
             * Forwards limits and returns this.
             */
            public ServiceOrgProductionZSOIDURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }
            /**
             * Forwards criteria and returns this.
             */
            public ServiceOrgProductionZSOIDURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
            /**
             * Applies to the owner and returns it.
             */
            public ServiceOrgProductionZSOIDURI build() {
                return uri.setQueryString(this);
            }
        }	
	}
	/**
	 * Builds the URI of the single ServiceOrgSubServiceInfo of a sub-service; ("t", 9, "s") gives
	 * seven segments ending with "ServiceOrgSubServiceInfo" and no key.
	 */
	public static ServiceOrgSubServiceInfoURI getServiceOrgSubServiceInfoURI(Object org_type,Object zsoid,Object sub_org_type) {
		return new ServiceOrgSubServiceInfoURI(org_type,zsoid,sub_org_type);			
	}
	/**
	 * Private factory reachable only inside AccountsInternal; returns a
	 * ServiceOrgSubServiceInfoURI made by the int constructor.
	 */
	private static ServiceOrgSubServiceInfoURI getServiceOrgSubServiceInfoURI(int dummy) {
		return new ServiceOrgSubServiceInfoURI(dummy);			
	}
	/**
	 * Typed URI for ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo
	 * messages; like the logo URI, its public form has no key at the last level.
	 */
	public static class ServiceOrgSubServiceInfoURI extends URI {
		/**
		 * Seven segments with no trailing key.
		 */
		ServiceOrgSubServiceInfoURI(Object org_type,Object zsoid,Object sub_org_type) {
			super("accounts", combine('/', new Object[] {"ServiceOrgType" ,org_type,"ServiceOrg" ,zsoid,"ServiceOrgSubService" ,sub_org_type,"ServiceOrgSubServiceInfo"}));
		}
		// Placeholder instance without a resource name
		private ServiceOrgSubServiceInfoURI(int dummy) {
			// Passes null as the resource name; dummy only selects this constructor.
			super("accounts", null);
		}
		/**
		 * Typed copy of a base URI, query string rebound, no auth header.
		 */
		ServiceOrgSubServiceInfoURI(URI uri) {
			 super("accounts", uri.getUniqueResourceName());
			 this.setQueryString((QueryString)uri.getQueryString());
			 this.setRepresentation(uri.getRepresentation());
		}
        /**
         * Returns this typed URI for chaining.
         */
        public ServiceOrgSubServiceInfoURI setAuthHeader(AuthHeader authHeader) {
        	super.setAuthHeader(authHeader);
       	 	return this;
        }
		/**
		 * Casts the base GET result to ServiceOrgSubServiceInfo.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo GET() throws ResourceException {
			return  (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo) super.GET();
		}
		/**
		 * Casts the base GETS array to ServiceOrgSubServiceInfo[].
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo[] GETS() throws ResourceException {
			return  (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo[]) super.GETS();
		}
		/**
		 * Casts the base next() array.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo[] next() throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo[]) super.next();
		}
		/**
		 * Casts the base previous() array.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo[] previous() throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo[]) super.previous();
		}
		/**
		 * Posts and wraps the result, copying this URI's auth header.
		 */
		public ServiceOrgSubServiceInfoURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo m) throws ResourceException {		
			URI uri = super.POST(m);
			return new ServiceOrgSubServiceInfoURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * PUT with the same wrap.
		 */
		public ServiceOrgSubServiceInfoURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo m) throws ResourceException {
			URI uri = super.PUT(m);
			return new ServiceOrgSubServiceInfoURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * POSTONPUT with the same wrap.
		 */
		public ServiceOrgSubServiceInfoURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgSubServiceInfoURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Returns the base POSTnGET message cast to ServiceOrgSubServiceInfo.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo m) throws ResourceException {
			return  (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo) super.POSTnGET(m);
		}
        /**
         * Parses text into a typed query string owned by this URI.
         */
        public ServiceOrgSubServiceInfoURI setQueryString(String queryStr) {
            return this.setQueryString(new ServiceOrgSubServiceInfoURIQueryString(this, queryStr));
        }
        /**
         * Normalises any QueryString through its text.
         */
        public ServiceOrgSubServiceInfoURI setQueryString(QueryString  qs) {
            return setQueryString(qs.toString());
        }
        /**
         * Stores via the base and returns this.
         */
        public ServiceOrgSubServiceInfoURI setQueryString(ServiceOrgSubServiceInfoURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }
        /**
         * Creates an empty typed query string on first access.
         */
        public ServiceOrgSubServiceInfoURIQueryString getQueryString() {
            if (!this.hasQueryString()) {
				this.setQueryString(new ServiceOrgSubServiceInfoURIQueryString(this));
            }
            return (ServiceOrgSubServiceInfoURIQueryString)super.getQueryString();
        }
        /**
         * Resolves selfUrl with this URI's contexts without copying the auth header.
         */
        public ServiceOrgSubServiceInfoURI getInstance(String selfUrl) {
     		URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
    		return new ServiceOrgSubServiceInfoURI(uri);    
        }
        /**
         * Inner query string for ServiceOrgSubServiceInfoURI.
         */
        public class ServiceOrgSubServiceInfoURIQueryString extends QueryString {
            ServiceOrgSubServiceInfoURI uri = null;			
            public ServiceOrgSubServiceInfoURIQueryString(ServiceOrgSubServiceInfoURI uri) {
                super(uri);
                this.uri = uri;
            }
            public ServiceOrgSubServiceInfoURIQueryString(ServiceOrgSubServiceInfoURI uri, String queryStr) {
                super(uri, queryStr);
                this.uri = uri;
            }
            /**
             * Forwards limits and returns this.
             */
            public ServiceOrgSubServiceInfoURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }
            /**
             * Forwards criteria and returns this.
             */
            public ServiceOrgSubServiceInfoURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
            /**
             * Applies to the owner and returns it.
             */
            public ServiceOrgSubServiceInfoURI build() {
                return uri.setQueryString(this);
            }
        }	
	}
	/**
	 * Builds a URI for one ServiceOrgRestrictedAccessGroup keyed by zagid under a ServiceOrg.
	 */
	public static ServiceOrgRestrictedAccessGroupURI getServiceOrgRestrictedAccessGroupURI(Object org_type,Object zsoid,Object zagid) {
		return new ServiceOrgRestrictedAccessGroupURI(org_type,zsoid,zagid);			
	}
	/**
	 * Path ending at "ServiceOrgRestrictedAccessGroup" without zagid.
	 */
	public static ServiceOrgRestrictedAccessGroupURI getServiceOrgRestrictedAccessGroupURI(Object org_type,Object zsoid) {
		return new ServiceOrgRestrictedAccessGroupURI(org_type,zsoid);			
	}

/**
 * Typed URI for ServiceOrgType.ServiceOrg.ServiceOrgRestrictedAccessGroup messages; the fully
 * qualified message names here refer to the same AccountsInternalProto classes used elsewhere.
 */
public static class ServiceOrgRestrictedAccessGroupURI extends URI
{
	/**
	 * Six segments; URI.combine is the same static method the other classes call without the class
	 * prefix.
	 */
	ServiceOrgRestrictedAccessGroupURI(Object org_type, Object zsoid, Object zagid)
	{
		super("accounts", URI.combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgRestrictedAccessGroup",zagid}));		
	}
	/**
	 * Five segments without the zagid key.
	 */
	ServiceOrgRestrictedAccessGroupURI(Object org_type, Object zsoid)
	{
		super("accounts", URI.combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgRestrictedAccessGroup"}));		
	}
	/**
	 * Typed copy of a base URI; rebinds the query string and leaves the auth header unset.
	 */
	ServiceOrgRestrictedAccessGroupURI(URI uri)
	{
		super("accounts",uri.getUniqueResourceName());
		setQueryString((QueryString)uri.getQueryString());
		setRepresentation(uri.getRepresentation());
	}
	/**
	 * Narrows the setter return type.
	 */
	@Override
	public ServiceOrgRestrictedAccessGroupURI setAuthHeader(AuthHeader authHeader)
	{
		super.setAuthHeader(authHeader);
		return this;
	}
	/**
	 * Casts the base GET result to ServiceOrgRestrictedAccessGroup.
	 */
	@Override
	public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgRestrictedAccessGroup GET() throws ResourceException
	{
		return 	(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgRestrictedAccessGroup)super.GET();
	}
	/**
	 * Casts the base GETS array to ServiceOrgRestrictedAccessGroup[].
	 */
	@Override
	public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgRestrictedAccessGroup[] GETS() throws ResourceException
	{
		return 	(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgRestrictedAccessGroup[])super.GETS();
	}
	/**
	 * Casts the base next() array.
	 */
	@Override
	public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgRestrictedAccessGroup[] next() throws ResourceException
	{
		return 	(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgRestrictedAccessGroup[])super.next();
	}
	/**
	 * Casts the base previous() array.
	 */
	@Override
	public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgRestrictedAccessGroup[] previous() throws ResourceException
	{
		return 	(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgRestrictedAccessGroup[])super.previous();
	}
	/**
	 * Posts, then wraps the returned URI and sets this URI's auth header on it.
	 */
	public ServiceOrgRestrictedAccessGroupURI POST(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgRestrictedAccessGroup m) throws ResourceException
	{
		URI uri = super.POST(m);
		return (new ServiceOrgRestrictedAccessGroupURI(uri)).setAuthHeader(this.getAuthHeader());
	}
	/**
	 * PUT with the same wrap.
	 */
	public ServiceOrgRestrictedAccessGroupURI PUT(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgRestrictedAccessGroup m) throws ResourceException
	{
		URI uri = super.PUT(m);
		return (new ServiceOrgRestrictedAccessGroupURI(uri)).setAuthHeader(this.getAuthHeader());
	}
	/**
	 * POSTONPUT with the same wrap.
	 */
	public ServiceOrgRestrictedAccessGroupURI POSTONPUT(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgRestrictedAccessGroup m) throws ResourceException
	{
		URI uri = super.POSTONPUT(m);
		return (new ServiceOrgRestrictedAccessGroupURI(uri)).setAuthHeader(this.getAuthHeader());
	}
	/**
	 * Returns the base POSTnGET message cast to ServiceOrgRestrictedAccessGroup.
	 */
	public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgRestrictedAccessGroup POSTnGET(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgRestrictedAccessGroup m) throws ResourceException
	{
		return  (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgRestrictedAccessGroup)super.POSTnGET(m);
	}
	/**
	 * Parses text into a typed query string owned by this URI.
	 */
	@Override
	public ServiceOrgRestrictedAccessGroupURI setQueryString(String queryStr)
	{
		return setQueryString((new ServiceOrgRestrictedAccessGroupURIQueryString(this,queryStr)));
	}
	/**
	 * Normalises any QueryString through its text.
	 */
	@Override
	public ServiceOrgRestrictedAccessGroupURI setQueryString(QueryString qs)
	{
		return setQueryString((qs).toString());
	}
	/**
	 * Stores via the base and returns this.
	 */
	public ServiceOrgRestrictedAccessGroupURI setQueryString(ServiceOrgRestrictedAccessGroupURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}
	/**
	 * Lazily attaches an empty typed query string, then returns it cast.
	 */
	@Override
	public ServiceOrgRestrictedAccessGroupURIQueryString getQueryString()
	{
		if(!hasQueryString())
		{
			setQueryString(new ServiceOrgRestrictedAccessGroupURIQueryString(this));
		}
		return (ServiceOrgRestrictedAccessGroupURIQueryString)super.getQueryString();
	}
	/**
	 * Resolves selfUrl with this URI's contexts; the auth header is not copied.
	 */
	public ServiceOrgRestrictedAccessGroupURI getInstance(String selfUrl)
	{
		URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
		return new ServiceOrgRestrictedAccessGroupURI(uri);
	}
	/**
	 * Inner query string for ServiceOrgRestrictedAccessGroupURI.
	 */
	public class ServiceOrgRestrictedAccessGroupURIQueryString extends com.zoho.resource.QueryString
	{
		ServiceOrgRestrictedAccessGroupURI uri = null;
		public ServiceOrgRestrictedAccessGroupURIQueryString(ServiceOrgRestrictedAccessGroupURI uri)
		{
			super(uri);
			this.uri=uri;
		}
		public ServiceOrgRestrictedAccessGroupURIQueryString(ServiceOrgRestrictedAccessGroupURI uri,String queryStr)
		{
			super(uri,queryStr);
			this.uri = uri;
		}
		/**
		 * Forwards limits and returns this.
		 */
		@Override
		public ServiceOrgRestrictedAccessGroupURIQueryString setLimit(int startIndex, int noOfResults)
		{
			super.setLimit(startIndex, noOfResults);
			return this;
		}
		/**
		 * Forwards criteria and returns this.
		 */
		@Override
		public ServiceOrgRestrictedAccessGroupURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
		{
			super.setCriteria(criteria);
			return this;
		}
		/**
		 * Applies to the owner and returns it.
		 */
		@Override
		public ServiceOrgRestrictedAccessGroupURI build()
		{
			return uri.setQueryString(this);
		}
	}
}
/**
 * Builds a URI for one InvitedOrgDetails entry directly under ServiceOrgType; ("t", 3) gives
 * {"ServiceOrgType","t","InvitedOrgDetails",3}.
 */
public static  InvitedOrgDetailsURI getInvitedOrgDetailsURI(Object org_type, Object org_id)
{
	return new InvitedOrgDetailsURI(org_type,org_id);
}
/**
 * Path ending at "InvitedOrgDetails" without org_id.
 */
public static  InvitedOrgDetailsURI getInvitedOrgDetailsURI(Object org_type)
{
	return new InvitedOrgDetailsURI(org_type);
}

/**
 * Typed URI for ServiceOrgType.InvitedOrgDetails messages.
 */
public static class InvitedOrgDetailsURI extends URI
{
	/**
	 * Four segments; org_id keys the last level.
	 */
	InvitedOrgDetailsURI(Object org_type, Object org_id)
	{
		super("accounts", URI.combine('/',new Object[]{"ServiceOrgType",org_type,"InvitedOrgDetails",org_id}));		
	}
	/**
	 * Three segments without org_id.
	 */
	InvitedOrgDetailsURI(Object org_type)
	{
		super("accounts", URI.combine('/',new Object[]{"ServiceOrgType",org_type,"InvitedOrgDetails"}));		
	}
	/**
	 * Typed copy of a base URI; query string rebound, auth header not copied.
	 */
	InvitedOrgDetailsURI(URI uri)
	{
		super("accounts",uri.getUniqueResourceName());
		setQueryString((QueryString)uri.getQueryString());
		setRepresentation(uri.getRepresentation());
	}
	/**
	 * Narrows the setter return type.
	 */
	@Override
	public InvitedOrgDetailsURI setAuthHeader(AuthHeader authHeader)
	{
		super.setAuthHeader(authHeader);
		return this;
	}
	/**
	 * Casts the base GET result to InvitedOrgDetails.
	 */
	@Override
	public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails GET() throws ResourceException
	{
		return 	(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails)super.GET();
	}
	/**
	 * Casts the base GETS array to InvitedOrgDetails[].
	 */
	@Override
	public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails[] GETS() throws ResourceException
	{
		return 	(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails[])super.GETS();
	}
	/**
	 * Casts the base next() array.
	 */
	@Override
	public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails[] next() throws ResourceException
	{
		return 	(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails[])super.next();
	}
	/**
	 * Casts the base previous() array.
	 */
	@Override
	public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails[] previous() throws ResourceException
	{
		return 	(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails[])super.previous();
	}
	/**
	 * Posts and wraps the returned URI with this URI's auth header.
	 */
	public InvitedOrgDetailsURI POST(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails m) throws ResourceException
	{
		URI uri = super.POST(m);
		return (new InvitedOrgDetailsURI(uri)).setAuthHeader(this.getAuthHeader());
	}
	/**
	 * PUT with the same wrap.
	 */
	public InvitedOrgDetailsURI PUT(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails m) throws ResourceException
	{
		URI uri = super.PUT(m);
		return (new InvitedOrgDetailsURI(uri)).setAuthHeader(this.getAuthHeader());
	}
	/**
	 * POSTONPUT with the same wrap.
	 */
	public InvitedOrgDetailsURI POSTONPUT(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails m) throws ResourceException
	{
		URI uri = super.POSTONPUT(m);
		return (new InvitedOrgDetailsURI(uri)).setAuthHeader(this.getAuthHeader());
	}
	/**
	 * Returns the base POSTnGET message cast to InvitedOrgDetails.
	 */
	public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails POSTnGET(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails m) throws ResourceException
	{
		return  (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails)super.POSTnGET(m);
	}
	/**
	 * Parses text into a typed query string owned by this URI.
	 */
	@Override
	public InvitedOrgDetailsURI setQueryString(String queryStr)
	{
		return setQueryString((new InvitedOrgDetailsURIQueryString(this,queryStr)));
	}
	/**
	 * Normalises any QueryString through its text.
	 */
	@Override
	public InvitedOrgDetailsURI setQueryString(QueryString qs)
	{
		return setQueryString((qs).toString());
	}
	/**
	 * Stores via the base and returns this.
	 */
	public InvitedOrgDetailsURI setQueryString(InvitedOrgDetailsURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}
	/**
	 * Lazily attaches an empty typed query string.
	 */
	@Override
	public InvitedOrgDetailsURIQueryString getQueryString()
	{
		if(!hasQueryString())
		{
			setQueryString(new InvitedOrgDetailsURIQueryString(this));
		}
		return (InvitedOrgDetailsURIQueryString)super.getQueryString();
	}
	/**
	 * Resolves selfUrl with this URI's contexts; no auth header copied.
	 */
	public InvitedOrgDetailsURI getInstance(String selfUrl)
	{
		URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
		return new InvitedOrgDetailsURI(uri);
	}
	/**
	 * Inner query string for InvitedOrgDetailsURI.
	 */
	public class InvitedOrgDetailsURIQueryString extends com.zoho.resource.QueryString
	{
		InvitedOrgDetailsURI uri = null;
		public InvitedOrgDetailsURIQueryString(InvitedOrgDetailsURI uri)
		{
			super(uri);
			this.uri=uri;
		}
		public InvitedOrgDetailsURIQueryString(InvitedOrgDetailsURI uri,String queryStr)
		{
			super(uri,queryStr);
			this.uri = uri;
		}
		/**
		 * Forwards limits and returns this.
		 */
		@Override
		public InvitedOrgDetailsURIQueryString setLimit(int startIndex, int noOfResults)
		{
			super.setLimit(startIndex, noOfResults);
			return this;
		}
		/**
		 * Forwards criteria and returns this.
		 */
		@Override
		public InvitedOrgDetailsURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
		{
			super.setCriteria(criteria);
			return this;
		}
		/**
		 * Applies to the owner and returns it.
		 */
		@Override
		public InvitedOrgDetailsURI build()
		{
			return uri.setQueryString(this);
		}
	}
}
/**
 * Builds a URI for one ServiceOrgKYCContact, nested under ServiceOrgKYC like the MYC invitation;
 * email_id is the last key.
 */
public static  ServiceOrgKYCContactURI getServiceOrgKYCContactURI(Object org_type, Object zsoid, Object zuid, Object email_id)
{
	return new ServiceOrgKYCContactURI(org_type,zsoid,zuid,email_id);
}
/**
 * Path ending at "ServiceOrgKYCContact" without email_id.
 */
public static  ServiceOrgKYCContactURI getServiceOrgKYCContactURI(Object org_type, Object zsoid, Object zuid)
{
	return new ServiceOrgKYCContactURI(org_type,zsoid,zuid);
}

/**
 * Typed URI for ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact messages.
 */
public static class ServiceOrgKYCContactURI extends URI
{
	/**
	 * Eight segments keyed in the order org_type, zsoid, zuid, email_id.
	 */
	ServiceOrgKYCContactURI(Object org_type, Object zsoid, Object zuid, Object email_id)
	{
		super("accounts", URI.combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgKYC",zuid,"ServiceOrgKYCContact",email_id}));		
	}
	/**
	 * Seven segments without email_id.
	 */
	ServiceOrgKYCContactURI(Object org_type, Object zsoid, Object zuid)
	{
		super("accounts", URI.combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgKYC",zuid,"ServiceOrgKYCContact"}));		
	}
	/**
	 * Typed copy of a base URI; query string rebound, no auth header.
	 */
	ServiceOrgKYCContactURI(URI uri)
	{
		super("accounts",uri.getUniqueResourceName());
		setQueryString((QueryString)uri.getQueryString());
		setRepresentation(uri.getRepresentation());
	}
	/**
	 * Narrows the setter return type.
	 */
	@Override
	public ServiceOrgKYCContactURI setAuthHeader(AuthHeader authHeader)
	{
		super.setAuthHeader(authHeader);
		return this;
	}
	/**
	 * Casts the base GET result to ServiceOrgKYCContact.
	 */
	@Override
	public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact GET() throws ResourceException
	{
		return 	(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact)super.GET();
	}
	/**
	 * Casts the base GETS array to ServiceOrgKYCContact[].
	 */
	@Override
	public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact[] GETS() throws ResourceException
	{
		return 	(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact[])super.GETS();
	}
	/**
	 * Casts the base next() array.
	 */
	@Override
	public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact[] next() throws ResourceException
	{
		return 	(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact[])super.next();
	}
	/**
	 * Casts the base previous() array.
	 */
	@Override
	public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact[] previous() throws ResourceException
	{
		return 	(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact[])super.previous();
	}
	/**
	 * Posts and wraps the returned URI with this URI's auth header.
	 */
	public ServiceOrgKYCContactURI POST(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact m) throws ResourceException
	{
		URI uri = super.POST(m);
		return (new ServiceOrgKYCContactURI(uri)).setAuthHeader(this.getAuthHeader());
	}
	/**
	 * PUT with the same wrap.
	 */
	public ServiceOrgKYCContactURI PUT(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact m) throws ResourceException
	{
		URI uri = super.PUT(m);
		return (new ServiceOrgKYCContactURI(uri)).setAuthHeader(this.getAuthHeader());
	}
	/**
	 * POSTONPUT with the same wrap.
	 */
	public ServiceOrgKYCContactURI POSTONPUT(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact m) throws ResourceException
	{
		URI uri = super.POSTONPUT(m);
		return (new ServiceOrgKYCContactURI(uri)).setAuthHeader(this.getAuthHeader());
	}
	/**
	 * Returns the base POSTnGET message cast to ServiceOrgKYCContact.
	 */
	public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact POSTnGET(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact m) throws ResourceException
	{
		return  (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact)super.POSTnGET(m);
	}
	/**
	 * Parses text into a typed query string owned by this URI.
	 */
	@Override
	public ServiceOrgKYCContactURI setQueryString(String queryStr)
	{
		return setQueryString((new ServiceOrgKYCContactURIQueryString(this,queryStr)));
	}
	/**
	 * Normalises any QueryString through its text.
	 */
	@Override
	public ServiceOrgKYCContactURI setQueryString(QueryString qs)
	{
		return setQueryString((qs).toString());
	}
	/**
	 * Stores via the base and returns this.
	 */
	public ServiceOrgKYCContactURI setQueryString(ServiceOrgKYCContactURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}
	/**
	 * Lazily attaches an empty typed query string.
	 */
	@Override
	public ServiceOrgKYCContactURIQueryString getQueryString()
	{
		if(!hasQueryString())
		{
			setQueryString(new ServiceOrgKYCContactURIQueryString(this));
		}
		return (ServiceOrgKYCContactURIQueryString)super.getQueryString();
	}
	/**
	 * Resolves selfUrl with this URI's contexts without copying the auth header.
	 */
	public ServiceOrgKYCContactURI getInstance(String selfUrl)
	{
		URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
		return new ServiceOrgKYCContactURI(uri);
	}
	/**
	 * Inner query string for ServiceOrgKYCContactURI.
	 */
	public class ServiceOrgKYCContactURIQueryString extends com.zoho.resource.QueryString
	{
		ServiceOrgKYCContactURI uri = null;
		public ServiceOrgKYCContactURIQueryString(ServiceOrgKYCContactURI uri)
		{
			super(uri);
			this.uri=uri;
		}
		public ServiceOrgKYCContactURIQueryString(ServiceOrgKYCContactURI uri,String queryStr)
		{
			super(uri,queryStr);
			this.uri = uri;
		}
		/**
		 * Forwards limits and returns this.
		 */
		@Override
		public ServiceOrgKYCContactURIQueryString setLimit(int startIndex, int noOfResults)
		{
			super.setLimit(startIndex, noOfResults);
			return this;
		}
		/**
		 * Forwards criteria and returns this.
		 */
		@Override
		public ServiceOrgKYCContactURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
		{
			super.setCriteria(criteria);
			return this;
		}
		/**
		 * Applies to the owner and returns it.
		 */
		@Override
		public ServiceOrgKYCContactURI build()
		{
			return uri.setQueryString(this);
		}
	}
}
/**
 * Builds a URI for one ServiceOrgZAID keyed by zaid; ("t", 9, 5) gives
 * {"ServiceOrgType","t","ServiceOrg",9,"ServiceOrgZAID",5}.
 */
public static  ServiceOrgZAIDURI getServiceOrgZAIDURI(Object org_type, Object zsoid, Object zaid)
{
	return new ServiceOrgZAIDURI(org_type,zsoid,zaid);
}
/**
 * Path ending at "ServiceOrgZAID" without zaid.
 */
public static  ServiceOrgZAIDURI getServiceOrgZAIDURI(Object org_type, Object zsoid)
{
	return new ServiceOrgZAIDURI(org_type,zsoid);
}

    /**
     * Typed URI for ServiceOrgType.ServiceOrg.ServiceOrgZAID messages.
     */
    public static class ServiceOrgZAIDURI extends URI {
        /**
         * Six segments; the underscore-prefixed parameters are used only as path keys.
         */
        ServiceOrgZAIDURI(Object _org_type, Object _zsoid, Object _zaid) {
            super("accounts", combine('/', new Object[]{"ServiceOrgType", _org_type, "ServiceOrg", _zsoid, "ServiceOrgZAID", _zaid}));
        }

        /**
         * Five segments without zaid.
         */
        ServiceOrgZAIDURI(Object _org_type, Object _zsoid) {
            super("accounts", combine('/', new Object[]{"ServiceOrgType", _org_type, "ServiceOrg", _zsoid, "ServiceOrgZAID"}));
        }

        /**
         * Typed copy of a base URI; query string rebound, auth header not copied.
         */
        ServiceOrgZAIDURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            setQueryString((QueryString) uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        /**
         * Narrows the setter return type.
         */
        @Override
        public ServiceOrgZAIDURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }

        /**
         * Casts the base GET result to ServiceOrgZAID.
         */
        @Override
        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID GET() throws ResourceException {
            return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID)super.GET();
        }

        /**
         * Casts the base GETS array to ServiceOrgZAID[].
         */
        @Override
        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID[] GETS() throws ResourceException {
            return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID[]) super.GETS();
        }

        /**
         * Casts the base next() array.
         */
        @Override
        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID[] next() throws ResourceException {
            return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID[]) super.next();
        }

        /**
         * Casts the base previous() array.
         */
        @Override
        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID[] previous() throws ResourceException {
            return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID[]) super.previous();
        }

        /**
         * Posts the message; the base returns a plain URI that is rewrapped below.
         */
        public ServiceOrgZAIDURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID m) throws ResourceException {
            URI u = super.POST(m);
            // Wraps the result and copies this URI's auth header, which the copy constructor
            // leaves out.
            return new ServiceOrgZAIDURI(u).setAuthHeader(getAuthHeader());
        }

        /**
         * PUT with the same wrap.
         */
        public ServiceOrgZAIDURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID m) throws ResourceException {
            URI u = super.PUT(m);
            return new ServiceOrgZAIDURI(u).setAuthHeader(getAuthHeader());
        }
        /**
         * POSTONPUT with the same wrap.
         */
        public ServiceOrgZAIDURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID m) throws ResourceException {
            URI u = super.POSTONPUT(m);
            return new ServiceOrgZAIDURI(u).setAuthHeader(getAuthHeader());
        }
        /**
         * Returns the base POSTnGET message cast to ServiceOrgZAID.
         */
        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID m) throws ResourceException {
            return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID)super.POSTnGET(m);
        }

        @Override
        public ServiceOrgZAIDURI setQueryString(String qs) {
            // Builds the typed query string from text; the cast is to the object's own class and
            // only fixes the local variable's type.
            ServiceOrgZAIDURIQueryString t = (ServiceOrgZAIDURIQueryString) new ServiceOrgZAIDURIQueryString(this, qs);
            // t's static type is the typed class, so this call picks the typed overload rather
            // than recursing into the String one.
            return setQueryString(t);
        }

        /**
         * Normalises any QueryString through its text.
         */
        @Override
        public ServiceOrgZAIDURI setQueryString(QueryString qs) {
            return setQueryString(qs.toString());
        }

        /**
         * Stores via the base and returns this.
         */
        public ServiceOrgZAIDURI setQueryString(ServiceOrgZAIDURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Lazily attaches an empty typed query string.
         */
        @Override
        public ServiceOrgZAIDURIQueryString getQueryString() {
            if(!hasQueryString()) {
                setQueryString(new ServiceOrgZAIDURIQueryString(this));
            }
            return (ServiceOrgZAIDURIQueryString)super.getQueryString();
        }

        /**
         * Resolves selfURL with this URI's contexts; no auth header copied.
         */
        public ServiceOrgZAIDURI getInstance(String selfURL){
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfURL);
            return new ServiceOrgZAIDURI(uri);
        }

        /**
         * Inner query string for ServiceOrgZAIDURI.
         */
        public class ServiceOrgZAIDURIQueryString extends QueryString {
            ServiceOrgZAIDURI uri = null;
            public ServiceOrgZAIDURIQueryString(ServiceOrgZAIDURI uri) {
                super(uri);
                this.uri = uri;
            }

            public ServiceOrgZAIDURIQueryString(ServiceOrgZAIDURI uri, String qs) {
                super(uri, qs);
                this.uri = uri;
            }

            /**
             * Forwards start index and entry count unchanged and returns this.
             */
            @Override
            public ServiceOrgZAIDURIQueryString setLimit(int startIndex, int noOfEntries) {
                super.setLimit(startIndex, noOfEntries);
                return this;
            }

            /**
             * Forwards criteria and returns this.
             */
            @Override
            public ServiceOrgZAIDURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }

            /**
             * Applies to the owner and returns it.
             */
            @Override
            public ServiceOrgZAIDURI build() {
                return uri.setQueryString(this);
            }
        }
    }

    /**
     * Builds a URI for one SOOAuthAccessGrantScopes entry, the deepest path in this class: five
     * keys fill ten segments ending with scope_id.
     */
    public static SOOAuthAccessGrantScopesURI getSOOAuthAccessGrantScopesURI(Object org_type, Object zsoid, Object sub_org_type, Object client_zid, Object scope_id) {
        return new SOOAuthAccessGrantScopesURI(org_type, zsoid, sub_org_type, client_zid, scope_id);
    }

    /**
     * Nine-segment form that stops at "SOOAuthAccessGrantScopes" without scope_id.
     */
    public static SOOAuthAccessGrantScopesURI getSOOAuthAccessGrantScopesURI(Object org_type, Object zsoid, Object sub_org_type, Object client_zid) {
        return new SOOAuthAccessGrantScopesURI(org_type, zsoid, sub_org_type, client_zid);
    }

    /**
     * Typed URI for
     * ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes
     * messages.
     */
    public static class SOOAuthAccessGrantScopesURI extends URI {
        /**
         * Segments in order: ServiceOrgType, org_type, ServiceOrg, zsoid, ServiceOrgSubService,
         * sub_org_type, ServiceOrgOAuthAccessGrant, client_zid, SOOAuthAccessGrantScopes,
         * scope_id.
         */
        SOOAuthAccessGrantScopesURI(Object _org_type, Object _zsoid, Object _sub_org_type, Object _client_zid, Object _scope_id) {
            super("accounts", combine('/', new Object[]{"ServiceOrgType", _org_type, "ServiceOrg", _zsoid, "ServiceOrgSubService", _sub_org_type, "ServiceOrgOAuthAccessGrant", _client_zid, "SOOAuthAccessGrantScopes", _scope_id}));
        }

        /**
         * Same path without scope_id.
         */
        SOOAuthAccessGrantScopesURI(Object _org_type, Object _zsoid, Object _sub_org_type, Object _client_zid) {
            super("accounts", combine('/', new Object[]{"ServiceOrgType", _org_type, "ServiceOrg", _zsoid, "ServiceOrgSubService", _sub_org_type, "ServiceOrgOAuthAccessGrant", _client_zid, "SOOAuthAccessGrantScopes"}));
        }

        /**
         * Typed copy of a base URI; query string rebound, no auth header.
         */
        SOOAuthAccessGrantScopesURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            setQueryString((QueryString) uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        /**
         * Narrows the setter return type.
         */
        @Override
        public SOOAuthAccessGrantScopesURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }

        /**
         * Casts the base GET result to SOOAuthAccessGrantScopes.
         */
        @Override
        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes GET() throws ResourceException {
            return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes)super.GET();
        }

        /**
         * Casts the base GETS array to SOOAuthAccessGrantScopes[].
         */
        @Override
        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes[] GETS() throws ResourceException {
            return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes[]) super.GETS();
        }

        /**
         * Casts the base next() array.
         */
        @Override
        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes[] next() throws ResourceException {
            return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes[]) super.next();
        }

        /**
         * Casts the base previous() array.
         */
        @Override
        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes[] previous() throws ResourceException {
            return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes[]) super.previous();
        }

        /**
         * Posts and wraps the returned URI with this URI's auth header.
         */
        public SOOAuthAccessGrantScopesURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes m) throws ResourceException {
            URI u = super.POST(m);
            return new SOOAuthAccessGrantScopesURI(u).setAuthHeader(getAuthHeader());
        }

        /**
         * PUT with the same wrap.
         */
        public SOOAuthAccessGrantScopesURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes m) throws ResourceException {
            URI u = super.PUT(m);
            return new SOOAuthAccessGrantScopesURI(u).setAuthHeader(getAuthHeader());
        }
        /**
         * POSTONPUT with the same wrap.
         */
        public SOOAuthAccessGrantScopesURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes m) throws ResourceException {
            URI u = super.POSTONPUT(m);
            return new SOOAuthAccessGrantScopesURI(u).setAuthHeader(getAuthHeader());
        }
        /**
         * Returns the base POSTnGET message cast to SOOAuthAccessGrantScopes.
         */
        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes m) throws ResourceException {
            return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant.SOOAuthAccessGrantScopes)super.POSTnGET(m);
        }

        /**
         * Builds a typed query string from text and stores it through the typed overload.
         */
        @Override
        public SOOAuthAccessGrantScopesURI setQueryString(String qs) {
            // The cast only fixes t's static type, which steers the next call to the typed
            // overload.
            SOOAuthAccessGrantScopesURIQueryString t = (SOOAuthAccessGrantScopesURIQueryString) new SOOAuthAccessGrantScopesURIQueryString(this, qs);
            return setQueryString(t);
        }

        /**
         * Normalises any QueryString through its text.
         */
        @Override
        public SOOAuthAccessGrantScopesURI setQueryString(QueryString qs) {
            return setQueryString(qs.toString());
        }

        /**
         * Stores via the base and returns this.
         */
        public SOOAuthAccessGrantScopesURI setQueryString(SOOAuthAccessGrantScopesURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Lazily attaches an empty typed query string.
         */
        @Override
        public SOOAuthAccessGrantScopesURIQueryString getQueryString() {
            if(!hasQueryString()) {
                setQueryString(new SOOAuthAccessGrantScopesURIQueryString(this));
            }
            return (SOOAuthAccessGrantScopesURIQueryString)super.getQueryString();
        }

        /**
         * Resolves selfURL with this URI's contexts; the auth header is not copied.
         */
        public SOOAuthAccessGrantScopesURI getInstance(String selfURL){
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfURL);
            return new SOOAuthAccessGrantScopesURI(uri);
        }

        /**
         * Inner query string for SOOAuthAccessGrantScopesURI.
         */
        public class SOOAuthAccessGrantScopesURIQueryString extends QueryString {
            SOOAuthAccessGrantScopesURI uri = null;
            public SOOAuthAccessGrantScopesURIQueryString(SOOAuthAccessGrantScopesURI uri) {
                super(uri);
                this.uri = uri;
            }

            public SOOAuthAccessGrantScopesURIQueryString(SOOAuthAccessGrantScopesURI uri, String qs) {
                super(uri, qs);
                this.uri = uri;
            }

            /**
             * Forwards start index and entry count and returns this.
             */
            @Override
            public SOOAuthAccessGrantScopesURIQueryString setLimit(int startIndex, int noOfEntries) {
                super.setLimit(startIndex, noOfEntries);
                return this;
            }

            /**
             * Forwards criteria and returns this.
             */
            @Override
            public SOOAuthAccessGrantScopesURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }

            /**
             * Applies to the owner and returns it.
             */
            @Override
            public SOOAuthAccessGrantScopesURI build() {
                return uri.setQueryString(this);
            }
        }
    }

    /**
     * Builds a URI for one ServiceOrgChildZID keyed by child_zid under a ServiceOrg.
     */
    public static ServiceOrgChildZIDURI getServiceOrgChildZIDURI(Object org_type, Object zsoid, Object child_zid) {
        return new ServiceOrgChildZIDURI(org_type, zsoid, child_zid);
    }

    /**
     * Path ending at "ServiceOrgChildZID" without child_zid.
     */
    public static ServiceOrgChildZIDURI getServiceOrgChildZIDURI(Object org_type, Object zsoid) {
        return new ServiceOrgChildZIDURI(org_type, zsoid);
    }

    /**
     * Typed URI for ServiceOrgType.ServiceOrg.ServiceOrgChildZID messages.
     */
    public static class ServiceOrgChildZIDURI extends URI {
        /**
         * Six segments; ("t", 9, 70) gives
         * {"ServiceOrgType","t","ServiceOrg",9,"ServiceOrgChildZID",70}.
         */
        ServiceOrgChildZIDURI(Object _org_type, Object _zsoid, Object _child_zid) {
            super("accounts", combine('/', new Object[]{"ServiceOrgType", _org_type, "ServiceOrg", _zsoid, "ServiceOrgChildZID", _child_zid}));
        }

        /**
         * Five segments without child_zid.
         */
        ServiceOrgChildZIDURI(Object _org_type, Object _zsoid) {
            super("accounts", combine('/', new Object[]{"ServiceOrgType", _org_type, "ServiceOrg", _zsoid, "ServiceOrgChildZID"}));
        }

        /**
         * Typed copy of a base URI; query string rebound, no auth header.
         */
        ServiceOrgChildZIDURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            setQueryString((QueryString) uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        /**
         * Narrows the setter return type.
         */
        @Override
        public ServiceOrgChildZIDURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }

        /**
         * Casts the base GET result to ServiceOrgChildZID.
         */
        @Override
        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID GET() throws ResourceException {
            return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID)super.GET();
        }

        /**
         * Casts the base GETS array to ServiceOrgChildZID[].
         */
        @Override
        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID[] GETS() throws ResourceException {
            return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID[]) super.GETS();
        }

        /**
         * Casts the base next() array.
         */
        @Override
        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID[] next() throws ResourceException {
            return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID[]) super.next();
        }

        /**
         * Casts the base previous() array.
         */
        @Override
        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID[] previous() throws ResourceException {
            return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID[]) super.previous();
        }

        /**
         * Posts and wraps the returned URI with this URI's auth header.
         */
        public ServiceOrgChildZIDURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID m) throws ResourceException {
            URI u = super.POST(m);
            return new ServiceOrgChildZIDURI(u).setAuthHeader(getAuthHeader());
        }

        /**
         * PUT with the same wrap.
         */
        public ServiceOrgChildZIDURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID m) throws ResourceException {
            URI u = super.PUT(m);
            return new ServiceOrgChildZIDURI(u).setAuthHeader(getAuthHeader());
        }
        /**
         * POSTONPUT with the same wrap.
         */
        public ServiceOrgChildZIDURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID m) throws ResourceException {
            URI u = super.POSTONPUT(m);
            return new ServiceOrgChildZIDURI(u).setAuthHeader(getAuthHeader());
        }
        /**
         * Returns the base POSTnGET message cast to ServiceOrgChildZID.
         */
        public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID m) throws ResourceException {
            return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID)super.POSTnGET(m);
        }

        /**
         * Builds a typed query string from text and stores it.
         */
        @Override
        public ServiceOrgChildZIDURI setQueryString(String qs) {
            // The cast fixes t's static type so the following call resolves to the typed overload.
            ServiceOrgChildZIDURIQueryString t = (ServiceOrgChildZIDURIQueryString) new ServiceOrgChildZIDURIQueryString(this, qs);
            return setQueryString(t);
        }

        /**
         * Normalises any QueryString through its text.
         */
        @Override
        public ServiceOrgChildZIDURI setQueryString(QueryString qs) {
            return setQueryString(qs.toString());
        }

        /**
         * Stores via the base and returns this.
         */
        public ServiceOrgChildZIDURI setQueryString(ServiceOrgChildZIDURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Lazily attaches an empty typed query string.
         */
        @Override
        public ServiceOrgChildZIDURIQueryString getQueryString() {
            if(!hasQueryString()) {
                setQueryString(new ServiceOrgChildZIDURIQueryString(this));
            }
            return (ServiceOrgChildZIDURIQueryString)super.getQueryString();
        }

        /**
         * Resolves selfURL with this URI's contexts; no auth header copied.
         */
        public ServiceOrgChildZIDURI getInstance(String selfURL){
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfURL);
            return new ServiceOrgChildZIDURI(uri);
        }

        /**
         * Inner query string for ServiceOrgChildZIDURI.
         */
        public class ServiceOrgChildZIDURIQueryString extends QueryString {
            ServiceOrgChildZIDURI uri = null;
            public ServiceOrgChildZIDURIQueryString(ServiceOrgChildZIDURI uri) {
                super(uri);
                this.uri = uri;
            }

            public ServiceOrgChildZIDURIQueryString(ServiceOrgChildZIDURI uri, String qs) {
                super(uri, qs);
                this.uri = uri;
            }

            /**
             * Forwards start index and entry count and returns this.
             */
            @Override
            public ServiceOrgChildZIDURIQueryString setLimit(int startIndex, int noOfEntries) {
                super.setLimit(startIndex, noOfEntries);
                return this;
            }

            /**
             * Forwards criteria and returns this.
             */
            @Override
            public ServiceOrgChildZIDURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }

            /**
             * Applies to the owner and returns it.
             */
            @Override
            public ServiceOrgChildZIDURI build() {
                return uri.setQueryString(this);
            }
        }
    }

    /**
     * Builds a URI for one ServiceOrgInvitation under a sub-service, keyed by email_id.
     */
    public static ServiceOrgInvitationURI getServiceOrgInvitationURI(Object org_type, Object zsoid, Object sub_org_type, Object email_id) {
        return new ServiceOrgInvitationURI(org_type, zsoid, sub_org_type, email_id);
    }

    /**
     * Path ending at "ServiceOrgInvitation" without email_id.
     */
    public static ServiceOrgInvitationURI getServiceOrgInvitationURI(Object org_type, Object zsoid, Object sub_org_type) {
        return new ServiceOrgInvitationURI(org_type, zsoid, sub_org_type);
    }


	/**
	 * Typed URI for ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation messages;
	 * its one-line methods behave like the multi-line ones in the other URI classes.
	 */
	public static class ServiceOrgInvitationURI extends URI
	{
		/**
		 * Eight segments keyed org_type, zsoid, sub_org_type, email_id.
		 */
		ServiceOrgInvitationURI(Object org_type, Object zsoid, Object sub_org_type, Object email_id)
		{
			super("accounts", combine('/', new Object[]{"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgSubService", sub_org_type, "ServiceOrgInvitation", email_id}));
		}
		/**
		 * Seven segments without email_id.
		 */
		ServiceOrgInvitationURI(Object org_type, Object zsoid, Object sub_org_type)
		{
			super("accounts", combine('/', new Object[]{"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgSubService", sub_org_type, "ServiceOrgInvitation"}));
		}
		/**
		 * Typed copy of a base URI; query string rebound, no auth header.
		 */
		ServiceOrgInvitationURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());		
		}
		/**
		 * Narrows the setter return type.
		 */
		public ServiceOrgInvitationURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Casts the base GET result to ServiceOrgInvitation.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation GET() throws ResourceException { return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation)super.GET(); }
		/**
		 * Casts the base GETS array to ServiceOrgInvitation[].
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation[] GETS() throws ResourceException { return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation[])super.GETS(); }
		/**
		 * Casts the base next() array.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation[] next() throws ResourceException { return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation[])super.next(); }
		/**
		 * Casts the base previous() array.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation[] previous() throws ResourceException { return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation[])super.previous(); }
		/**
		 * Posts and wraps the returned URI with this URI's auth header.
		 */
		public ServiceOrgInvitationURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new ServiceOrgInvitationURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * PUT with the same wrap.
		 */
		public ServiceOrgInvitationURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new ServiceOrgInvitationURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * POSTONPUT with the same wrap.
		 */
		public ServiceOrgInvitationURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgInvitationURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Returns the base POSTnGET message cast to ServiceOrgInvitation.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation m) throws ResourceException{ return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation)super.POSTnGET(m);}

		/**
		 * Parses text into a typed query string owned by this URI.
		 */
		public ServiceOrgInvitationURI setQueryString(String queryStr) { return setQueryString(new ServiceOrgInvitationURIQueryString(this, queryStr)); }
		/**
		 * Normalises any QueryString through its text.
		 */
		public ServiceOrgInvitationURI setQueryString(QueryString qs) { return setQueryString(qs.toString()); }

		/**
		 * Stores via the base and returns this.
		 */
		public ServiceOrgInvitationURI setQueryString(ServiceOrgInvitationURIQueryString qs) 
		{
			super.setQueryString(qs);
			return this; 
		}
		/**
		 * Lazily attaches an empty typed query string.
		 */
		public ServiceOrgInvitationURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
			{
				this.setQueryString(new ServiceOrgInvitationURIQueryString(this));
			}	
			return (ServiceOrgInvitationURIQueryString)super.getQueryString();
		}	
		/**
		 * Resolves selfUrl with this URI's contexts; no auth header copied.
		 */
		public ServiceOrgInvitationURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new ServiceOrgInvitationURI(uri);
		}

		/**
		 * Inner query string for ServiceOrgInvitationURI.
		 */
		public class ServiceOrgInvitationURIQueryString extends QueryString 
		{
			ServiceOrgInvitationURI uri = null;
			public ServiceOrgInvitationURIQueryString(ServiceOrgInvitationURI uri)
			{
				super(uri);
				this.uri = uri;    
			}
			public ServiceOrgInvitationURIQueryString(ServiceOrgInvitationURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;    
			}
			//Overriden for the sake of method navigation using build()
			@Override
			public ServiceOrgInvitationURIQueryString setLimit(int startIndex, int noOfResults) { super.setLimit(startIndex, noOfResults); return this; }
			/**
			 * Forwards criteria and returns this typed query string.
			 */
			@Override
			public ServiceOrgInvitationURIQueryString setCriteria(Criteria criteria) { super.setCriteria(criteria); return this; }
			/**
			 * Stores this on the owner URI and returns the owner.
			 */
			@Override
			public ServiceOrgInvitationURI build() { return this.uri.setQueryString(this); }
		}

	}


	/**
	 * Builds a URI for one ServiceOrgMember keyed by zuid under a sub-service.
	 */
	public static ServiceOrgMemberURI getServiceOrgMemberURI(Object org_type, Object zsoid, Object sub_org_type, Object zuid)
	{
		return new ServiceOrgMemberURI(org_type, zsoid, sub_org_type, zuid);
	}
	/**
	 * Path ending at "ServiceOrgMember" without zuid.
	 */
	public static ServiceOrgMemberURI getServiceOrgMemberURI(Object org_type, Object zsoid, Object sub_org_type)
	{
		return new ServiceOrgMemberURI(org_type, zsoid, sub_org_type);
	}

	/**
	 * Typed URI for ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember messages;
	 * ServiceOrgMemberRoleURI and ServiceOrgMemberInfoURI extend this path by one more level.
	 */
	public static class ServiceOrgMemberURI extends URI
	{
		/**
		 * Eight segments; ("t", 9, "s", 123) ends with "ServiceOrgMember", 123.
		 */
		ServiceOrgMemberURI(Object org_type, Object zsoid, Object sub_org_type, Object zuid)
		{
			super("accounts", combine('/', new Object[]{"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgSubService", sub_org_type, "ServiceOrgMember", zuid}));
		}
		/**
		 * Seven segments without zuid.
		 */
		ServiceOrgMemberURI(Object org_type, Object zsoid, Object sub_org_type)
		{
			super("accounts", combine('/', new Object[]{"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgSubService", sub_org_type, "ServiceOrgMember"}));
		}
		/**
		 * Typed copy of a base URI; query string rebound, no auth header.
		 */
		ServiceOrgMemberURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());		
		}
		/**
		 * Narrows the setter return type.
		 */
		public ServiceOrgMemberURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Casts the base GET result to ServiceOrgMember.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember GET() throws ResourceException { return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember)super.GET(); }
		/**
		 * Casts the base GETS array to ServiceOrgMember[].
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] GETS() throws ResourceException { return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[])super.GETS(); }
		/**
		 * Casts the base next() array.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] next() throws ResourceException { return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[])super.next(); }
		/**
		 * Casts the base previous() array.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] previous() throws ResourceException { return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[])super.previous(); }
		/**
		 * Posts and wraps the returned URI with this URI's auth header.
		 */
		public ServiceOrgMemberURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new ServiceOrgMemberURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * PUT with the same wrap.
		 */
		public ServiceOrgMemberURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new ServiceOrgMemberURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * POSTONPUT with the same wrap.
		 */
		public ServiceOrgMemberURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgMemberURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Returns the base POSTnGET message cast to ServiceOrgMember.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember m) throws ResourceException{ return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember)super.POSTnGET(m);}

		/**
		 * Parses text into a typed query string owned by this URI.
		 */
		public ServiceOrgMemberURI setQueryString(String queryStr) { return setQueryString(new ServiceOrgMemberURIQueryString(this, queryStr)); }
		/**
		 * Normalises any QueryString through its text.
		 */
		public ServiceOrgMemberURI setQueryString(QueryString qs) { return setQueryString(qs.toString()); }

		/**
		 * Stores via the base and returns this.
		 */
		public ServiceOrgMemberURI setQueryString(ServiceOrgMemberURIQueryString qs) 
		{
			super.setQueryString(qs);
			return this; 
		}
		/**
		 * Lazily attaches an empty typed query string.
		 */
		public ServiceOrgMemberURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
			{
				this.setQueryString(new ServiceOrgMemberURIQueryString(this));
			}	
			return (ServiceOrgMemberURIQueryString)super.getQueryString();
		}	
		/**
		 * Resolves selfUrl with this URI's contexts; no auth header copied.
		 */
		public ServiceOrgMemberURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new ServiceOrgMemberURI(uri);
		}

		/**
		 * Inner query string for ServiceOrgMemberURI.
		 */
		public class ServiceOrgMemberURIQueryString extends QueryString 
		{
			ServiceOrgMemberURI uri = null;
			public ServiceOrgMemberURIQueryString(ServiceOrgMemberURI uri)
			{
				super(uri);
				this.uri = uri;    
			}
			public ServiceOrgMemberURIQueryString(ServiceOrgMemberURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;    
			}
			//Overriden for the sake of method navigation using build()
			@Override
			public ServiceOrgMemberURIQueryString setLimit(int startIndex, int noOfResults) { super.setLimit(startIndex, noOfResults); return this; }
			/**
			 * Forwards criteria and returns this.
			 */
			@Override
			public ServiceOrgMemberURIQueryString setCriteria(Criteria criteria) { super.setCriteria(criteria); return this; }
			/**
			 * Applies to the owner and returns it.
			 */
			@Override
			public ServiceOrgMemberURI build() { return this.uri.setQueryString(this); }
		}

	}


	/**
	 * Builds a URI for one AppServiceDomain keyed by domain under a ServiceOrg.
	 */
	public static AppServiceDomainURI getAppServiceDomainURI(Object org_type, Object zsoid, Object domain)
	{
		return new AppServiceDomainURI(org_type, zsoid, domain);
	}
	/**
	 * Path ending at "AppServiceDomain" without domain.
	 */
	public static AppServiceDomainURI getAppServiceDomainURI(Object org_type, Object zsoid)
	{
		return new AppServiceDomainURI(org_type, zsoid);
	}

	/**
	 * Typed URI for ServiceOrgType.ServiceOrg.AppServiceDomain messages.
	 */
	public static class AppServiceDomainURI extends URI
	{
		/**
		 * Six segments; the domain object is passed as given, so any characters it contains reach
		 * combine unchanged.
		 */
		AppServiceDomainURI(Object org_type, Object zsoid, Object domain)
		{
			super("accounts", combine('/', new Object[]{"ServiceOrgType", org_type, "ServiceOrg", zsoid, "AppServiceDomain", domain}));
		}
		/**
		 * Five segments without domain.
		 */
		AppServiceDomainURI(Object org_type, Object zsoid)
		{
			super("accounts", combine('/', new Object[]{"ServiceOrgType", org_type, "ServiceOrg", zsoid, "AppServiceDomain"}));
		}
		/**
		 * Typed copy of a base URI; query string rebound, no auth header.
		 */
		AppServiceDomainURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());		
		}
		/**
		 * Narrows the setter return type.
		 */
		public AppServiceDomainURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Casts the base GET result to AppServiceDomain.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.AppServiceDomain GET() throws ResourceException { return (AccountsInternalProto.ServiceOrgType.ServiceOrg.AppServiceDomain)super.GET(); }
		/**
		 * Casts the base GETS array to AppServiceDomain[].
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.AppServiceDomain[] GETS() throws ResourceException { return (AccountsInternalProto.ServiceOrgType.ServiceOrg.AppServiceDomain[])super.GETS(); }
		/**
		 * Casts the base next() array.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.AppServiceDomain[] next() throws ResourceException { return (AccountsInternalProto.ServiceOrgType.ServiceOrg.AppServiceDomain[])super.next(); }
		/**
		 * Casts the base previous() array.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.AppServiceDomain[] previous() throws ResourceException { return (AccountsInternalProto.ServiceOrgType.ServiceOrg.AppServiceDomain[])super.previous(); }
		/**
		 * Posts and wraps the returned URI with this URI's auth header.
		 */
		public AppServiceDomainURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.AppServiceDomain m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new AppServiceDomainURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * PUT with the same wrap.
		 */
		public AppServiceDomainURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.AppServiceDomain m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AppServiceDomainURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * POSTONPUT with the same wrap.
		 */
		public AppServiceDomainURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.AppServiceDomain m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AppServiceDomainURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Returns the base POSTnGET message cast to AppServiceDomain.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.AppServiceDomain POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.AppServiceDomain m) throws ResourceException{ return (AccountsInternalProto.ServiceOrgType.ServiceOrg.AppServiceDomain)super.POSTnGET(m);}

		/**
		 * Parses text into a typed query string owned by this URI.
		 */
		public AppServiceDomainURI setQueryString(String queryStr) { return setQueryString(new AppServiceDomainURIQueryString(this, queryStr)); }
		/**
		 * Normalises any QueryString through its text.
		 */
		public AppServiceDomainURI setQueryString(QueryString qs) { return setQueryString(qs.toString()); }

		/**
		 * Stores via the base and returns this.
		 */
		public AppServiceDomainURI setQueryString(AppServiceDomainURIQueryString qs) 
		{
			super.setQueryString(qs);
			return this; 
		}
		/**
		 * Lazily attaches an empty typed query string.
		 */
		public AppServiceDomainURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
			{
				this.setQueryString(new AppServiceDomainURIQueryString(this));
			}	
			return (AppServiceDomainURIQueryString)super.getQueryString();
		}	
		/**
		 * Resolves selfUrl with this URI's contexts; no auth header copied.
		 */
		public AppServiceDomainURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new AppServiceDomainURI(uri);
		}

		/**
		 * Inner query string for AppServiceDomainURI.
		 */
		public class AppServiceDomainURIQueryString extends QueryString 
		{
			AppServiceDomainURI uri = null;
			public AppServiceDomainURIQueryString(AppServiceDomainURI uri)
			{
				super(uri);
				this.uri = uri;    
			}
			public AppServiceDomainURIQueryString(AppServiceDomainURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;    
			}
			//Overriden for the sake of method navigation using build()
			@Override
			public AppServiceDomainURIQueryString setLimit(int startIndex, int noOfResults) { super.setLimit(startIndex, noOfResults); return this; }
			/**
			 * Forwards criteria and returns this.
			 */
			@Override
			public AppServiceDomainURIQueryString setCriteria(Criteria criteria) { super.setCriteria(criteria); return this; }
			/**
			 * Applies to the owner and returns it.
			 */
			@Override
			public AppServiceDomainURI build() { return this.uri.setQueryString(this); }
		}

	}


	/**
	 * Factory for ServiceOrgMemberRoleURI, whose class is declared further down; five keys give
	 * ten segments ending with zarid.
	 */
	public static ServiceOrgMemberRoleURI getServiceOrgMemberRoleURI(Object org_type, Object zsoid, Object sub_org_type, Object zuid, Object zarid)
	{
		return new ServiceOrgMemberRoleURI(org_type, zsoid, sub_org_type, zuid, zarid);
	}
	/**
	 * Same path without zarid, ending at "ServiceOrgMemberRole".
	 */
	public static ServiceOrgMemberRoleURI getServiceOrgMemberRoleURI(Object org_type, Object zsoid, Object sub_org_type, Object zuid)
	{
		return new ServiceOrgMemberRoleURI(org_type, zsoid, sub_org_type, zuid);
	}

	/**
	 * Builds a URI for one ServiceOrgDomain placed directly under ServiceOrgType, unlike
	 * AppServiceDomain and ServiceOrgSharedDomain, which sit under a ServiceOrg.
	 */
	public static ServiceOrgDomainURI getServiceOrgDomainURI(java.lang.Object org_type, java.lang.Object domain)
	{
		return new ServiceOrgDomainURI(org_type, domain);
	}

	/**
	 * Path ending at "ServiceOrgDomain" without domain.
	 */
	public static ServiceOrgDomainURI getServiceOrgDomainURI(java.lang.Object org_type)
	{
		return new ServiceOrgDomainURI(org_type);
	}

	/**
	 * Typed URI for ServiceOrgType.ServiceOrgDomain messages; java.lang.Object is written out but
	 * is the same Object type used elsewhere.
	 */
	public static class ServiceOrgDomainURI extends URI 
	{

		/**
		 * Four segments: ("t", "x") gives {"ServiceOrgType","t","ServiceOrgDomain","x"}.
		 */
		ServiceOrgDomainURI(java.lang.Object org_type, java.lang.Object domain)
		{
			super("accounts", combine('/', new java.lang.Object[]{"ServiceOrgType", org_type, "ServiceOrgDomain", domain}));
		}

		/**
		 * Three segments without domain.
		 */
		ServiceOrgDomainURI(java.lang.Object org_type)
		{
			super("accounts", combine('/', new java.lang.Object[]{"ServiceOrgType", org_type, "ServiceOrgDomain"}));
		}


		/**
		 * Typed copy of a base URI; query string rebound, no auth header.
		 */
		ServiceOrgDomainURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}

		/**
		 * Narrows the setter return type.
		 */
		@Override
		public ServiceOrgDomainURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Casts the base GET result to ServiceOrgDomain.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrgDomain GET()throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrgDomain) super.GET();
		}

		/**
		 * Casts the base GETS array to ServiceOrgDomain[].
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[] GETS()throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[]) super.GETS();
		}

		/**
		 * Casts the base next() array.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[] next()throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[]) super.next();
		}

		/**
		 * Casts the base previous() array.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[] previous()throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[]) super.previous();
		}

		/**
		 * Posts and wraps the returned URI with this URI's auth header.
		 */
		public ServiceOrgDomainURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrgDomain m)throws ResourceException
		{
			URI uri = super.POST(m);
			return new ServiceOrgDomainURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * PUT with the same wrap.
		 */
		public ServiceOrgDomainURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrgDomain m)throws ResourceException
		{
			URI uri = super.PUT(m);
			return new ServiceOrgDomainURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * POSTONPUT with the same wrap.
		 */
		public ServiceOrgDomainURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrgDomain m)throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgDomainURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * Returns the base POSTnGET message cast to ServiceOrgDomain.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrgDomain POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrgDomain m)throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrgDomain) super.POSTnGET(m);
		}


		/**
		 * Parses text into a typed query string owned by this URI.
		 */
		@Override
		public ServiceOrgDomainURI setQueryString(String queryStr)
		{
			return this.setQueryString(new ServiceOrgDomainURIQueryString(this, queryStr));
		}

		/**
		 * Normalises any QueryString through its text.
		 */
		public ServiceOrgDomainURI setQueryString(QueryString qs)
		{
			return this.setQueryString(qs.toString());
		}

		/**
		 * Stores via the base and returns this.
		 */
		public ServiceOrgDomainURI setQueryString(ServiceOrgDomainURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Lazily attaches an empty typed query string.
		 */
		@Override
		public ServiceOrgDomainURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
			{
				this.setQueryString(new ServiceOrgDomainURIQueryString(this));
			}
			return (ServiceOrgDomainURIQueryString) super.getQueryString();
		}

		/**
		 * Resolves selfUrl with this URI's contexts; no auth header copied.
		 */
		public ServiceOrgDomainURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new ServiceOrgDomainURI(uri);
		}

	
		/**
		 * Inner query string for ServiceOrgDomainURI.
		 */
		public class ServiceOrgDomainURIQueryString extends QueryString
		{
			ServiceOrgDomainURI uri = null;
			public ServiceOrgDomainURIQueryString(ServiceOrgDomainURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public ServiceOrgDomainURIQueryString(ServiceOrgDomainURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri=uri;
			}

			/**
			 * Forwards limits and returns this.
			 */
			@Override
			public ServiceOrgDomainURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			/**
			 * Forwards criteria and returns this.
			 */
			@Override
			public ServiceOrgDomainURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Applies to the owner and returns it.
			 */
			@Override
			public ServiceOrgDomainURI build()
			{
				return uri.setQueryString(this);
			}


		}
	}

	/**
	 * Builds the URI of the single ServiceOrgPreference of a ServiceOrg; the path ends at
	 * "ServiceOrgPreference" with no key.
	 */
	public static ServiceOrgPreferenceURI getServiceOrgPreferenceURI(java.lang.Object org_type, java.lang.Object zsoid)
	{
		return new ServiceOrgPreferenceURI(org_type, zsoid);
	}

	/**
	 * Private factory reachable only inside AccountsInternal; returns a URI made by the int
	 * constructor.
	 */
	private static ServiceOrgPreferenceURI getServiceOrgPreferenceURI(int dummy)
	{
		return new ServiceOrgPreferenceURI(dummy);
	}

	/**
	 * Typed URI for ServiceOrgType.ServiceOrg.ServiceOrgPreference messages.
	 */
	public static class ServiceOrgPreferenceURI extends URI 
	{

		/**
		 * Five segments: ServiceOrgType, org_type, ServiceOrg, zsoid, ServiceOrgPreference.
		 */
		ServiceOrgPreferenceURI(java.lang.Object org_type, java.lang.Object zsoid)
		{
			super("accounts", combine('/', new java.lang.Object[]{"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgPreference"}));
		}
		/**
		 * Private, so only code in AccountsInternal can use it.
		 */
		private ServiceOrgPreferenceURI(int dummy)
		{
			// Passes null as the resource name; dummy only selects the constructor.
			super("accounts",null);
		}

		/**
		 * Typed copy of a base URI; query string rebound, no auth header.
		 */
		ServiceOrgPreferenceURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}

		/**
		 * Narrows the setter return type.
		 */
		@Override
		public ServiceOrgPreferenceURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Casts the base GET result to ServiceOrgPreference.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgPreference GET()throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgPreference) super.GET();
		}

		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgPreference[] GETS()throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgPreference[]) super.GETS();
		}

		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgPreference[] next()throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgPreference[]) super.next();
		}

		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgPreference[] previous()throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgPreference[]) super.previous();
		}

		/**
		 * Posts and wraps the returned URI with this URI's auth header.
		 */
		public ServiceOrgPreferenceURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgPreference m)throws ResourceException
		{
			URI uri = super.POST(m);
			return new ServiceOrgPreferenceURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * PUT with the same wrap.
		 */
		public ServiceOrgPreferenceURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgPreference m)throws ResourceException
		{
			URI uri = super.PUT(m);
			return new ServiceOrgPreferenceURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * POSTONPUT with the same wrap.
		 */
		public ServiceOrgPreferenceURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgPreference m)throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgPreferenceURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * Returns the base POSTnGET message cast to ServiceOrgPreference.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgPreference POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgPreference m)throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgPreference) super.POSTnGET(m);
		}


		/**
		 * Parses text into a typed query string owned by this URI.
		 */
		@Override
		public ServiceOrgPreferenceURI setQueryString(String queryStr)
		{
			return this.setQueryString(new ServiceOrgPreferenceURIQueryString(this, queryStr));
		}

		/**
		 * Normalises any QueryString through its text.
		 */
		public ServiceOrgPreferenceURI setQueryString(QueryString qs)
		{
			return this.setQueryString(qs.toString());
		}

		/**
		 * Stores via the base and returns this.
		 */
		public ServiceOrgPreferenceURI setQueryString(ServiceOrgPreferenceURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Lazily attaches an empty typed query string.
		 */
		@Override
		public ServiceOrgPreferenceURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
			{
				this.setQueryString(new ServiceOrgPreferenceURIQueryString(this));
			}
			return (ServiceOrgPreferenceURIQueryString) super.getQueryString();
		}

		/**
		 * Resolves selfUrl with this URI's contexts; no auth header copied.
		 */
		public ServiceOrgPreferenceURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new ServiceOrgPreferenceURI(uri);
		}

	
		/**
		 * Inner query string for ServiceOrgPreferenceURI.
		 */
		public class ServiceOrgPreferenceURIQueryString extends QueryString
		{
			ServiceOrgPreferenceURI uri = null;
			public ServiceOrgPreferenceURIQueryString(ServiceOrgPreferenceURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public ServiceOrgPreferenceURIQueryString(ServiceOrgPreferenceURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri=uri;
			}

			/**
			 * Forwards limits and returns this.
			 */
			@Override
			public ServiceOrgPreferenceURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			/**
			 * Forwards criteria and returns this.
			 */
			@Override
			public ServiceOrgPreferenceURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Applies to the owner and returns it.
			 */
			@Override
			public ServiceOrgPreferenceURI build()
			{
				return uri.setQueryString(this);
			}


		}
	}

	/**
	 * Builds a URI for one ServiceOrgTempAccess entry under ServiceOrgType, keyed by zsoid rather
	 * than nested under ServiceOrg; ("t", 9) gives
	 * {"ServiceOrgType","t","ServiceOrgTempAccess",9}.
	 */
	public static ServiceOrgTempAccessURI getServiceOrgTempAccessURI(java.lang.Object org_type, java.lang.Object zsoid)
	{
		return new ServiceOrgTempAccessURI(org_type, zsoid);
	}

	/**
	 * Path ending at "ServiceOrgTempAccess" without zsoid.
	 */
	public static ServiceOrgTempAccessURI getServiceOrgTempAccessURI(java.lang.Object org_type)
	{
		return new ServiceOrgTempAccessURI(org_type);
	}

	/**
	 * Typed URI for ServiceOrgType.ServiceOrgTempAccess messages.
	 */
	public static class ServiceOrgTempAccessURI extends URI 
	{

		/**
		 * Four segments with zsoid as the last key.
		 */
		ServiceOrgTempAccessURI(java.lang.Object org_type, java.lang.Object zsoid)
		{
			super("accounts", combine('/', new java.lang.Object[]{"ServiceOrgType", org_type, "ServiceOrgTempAccess", zsoid}));
		}

		/**
		 * Three segments without zsoid.
		 */
		ServiceOrgTempAccessURI(java.lang.Object org_type)
		{
			super("accounts", combine('/', new java.lang.Object[]{"ServiceOrgType", org_type, "ServiceOrgTempAccess"}));
		}


		/**
		 * Typed copy of a base URI; query string rebound, no auth header.
		 */
		ServiceOrgTempAccessURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}

		/**
		 * Narrows the setter return type.
		 */
		@Override
		public ServiceOrgTempAccessURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Casts the base GET result to ServiceOrgTempAccess.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess GET()throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess) super.GET();
		}

		/**
		 * Casts the base GETS array to ServiceOrgTempAccess[].
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess[] GETS()throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess[]) super.GETS();
		}

		public AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess[] next()throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess[]) super.next();
		}

		public AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess[] previous()throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess[]) super.previous();
		}

		/**
		 * Posts and wraps the returned URI with this URI's auth header.
		 */
		public ServiceOrgTempAccessURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess m)throws ResourceException
		{
			URI uri = super.POST(m);
			return new ServiceOrgTempAccessURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * PUT with the same wrap.
		 */
		public ServiceOrgTempAccessURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess m)throws ResourceException
		{
			URI uri = super.PUT(m);
			return new ServiceOrgTempAccessURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * POSTONPUT with the same wrap.
		 */
		public ServiceOrgTempAccessURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess m)throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgTempAccessURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * Returns the base POSTnGET message cast to ServiceOrgTempAccess.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess m)throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess) super.POSTnGET(m);
		}


		/**
		 * Parses text into a typed query string owned by this URI.
		 */
		@Override
		public ServiceOrgTempAccessURI setQueryString(String queryStr)
		{
			return this.setQueryString(new ServiceOrgTempAccessURIQueryString(this, queryStr));
		}

		/**
		 * Normalises any QueryString through its text.
		 */
		public ServiceOrgTempAccessURI setQueryString(QueryString qs)
		{
			return this.setQueryString(qs.toString());
		}

		/**
		 * Stores via the base and returns this.
		 */
		public ServiceOrgTempAccessURI setQueryString(ServiceOrgTempAccessURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Lazily attaches an empty typed query string.
		 */
		@Override
		public ServiceOrgTempAccessURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
			{
				this.setQueryString(new ServiceOrgTempAccessURIQueryString(this));
			}
			return (ServiceOrgTempAccessURIQueryString) super.getQueryString();
		}

		/**
		 * Resolves selfUrl with this URI's contexts; no auth header copied.
		 */
		public ServiceOrgTempAccessURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new ServiceOrgTempAccessURI(uri);
		}

	
		/**
		 * Inner query string for ServiceOrgTempAccessURI.
		 */
		public class ServiceOrgTempAccessURIQueryString extends QueryString
		{
			ServiceOrgTempAccessURI uri = null;
			public ServiceOrgTempAccessURIQueryString(ServiceOrgTempAccessURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public ServiceOrgTempAccessURIQueryString(ServiceOrgTempAccessURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri=uri;
			}

			/**
			 * Forwards limits and returns this.
			 */
			@Override
			public ServiceOrgTempAccessURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			/**
			 * Forwards criteria and returns this.
			 */
			@Override
			public ServiceOrgTempAccessURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Applies to the owner and returns it.
			 */
			@Override
			public ServiceOrgTempAccessURI build()
			{
				return uri.setQueryString(this);
			}


		}
	}


	/**
	 * Typed URI for
	 * ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole
	 * messages; its factories are the getServiceOrgMemberRoleURI methods declared earlier.
	 */
	public static class ServiceOrgMemberRoleURI extends URI 
	{

		/**
		 * Ten segments; ("t", 9, "s", 123, 4) ends with "ServiceOrgMember", 123,
		 * "ServiceOrgMemberRole", 4.
		 */
		ServiceOrgMemberRoleURI(java.lang.Object org_type, java.lang.Object zsoid, java.lang.Object sub_org_type, java.lang.Object zuid, java.lang.Object zarid)
		{
			super("accounts", combine('/', new java.lang.Object[]{"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgSubService", sub_org_type, "ServiceOrgMember", zuid, "ServiceOrgMemberRole", zarid}));
		}

		/**
		 * Nine segments without zarid.
		 */
		ServiceOrgMemberRoleURI(java.lang.Object org_type, java.lang.Object zsoid, java.lang.Object sub_org_type, java.lang.Object zuid)
		{
			super("accounts", combine('/', new java.lang.Object[]{"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgSubService", sub_org_type, "ServiceOrgMember", zuid, "ServiceOrgMemberRole"}));
		}


		/**
		 * Typed copy of a base URI; query string rebound, no auth header.
		 */
		ServiceOrgMemberRoleURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}

		/**
		 * Narrows the setter return type.
		 */
		@Override
		public ServiceOrgMemberRoleURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Casts the base GET result to ServiceOrgMemberRole.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole GET()throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole) super.GET();
		}

		/**
		 * Casts the base GETS array to ServiceOrgMemberRole[].
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole[] GETS()throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole[]) super.GETS();
		}

		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole[] next()throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole[]) super.next();
		}

		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole[] previous()throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole[]) super.previous();
		}

		/**
		 * Posts and wraps the returned URI with this URI's auth header.
		 */
		public ServiceOrgMemberRoleURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole m)throws ResourceException
		{
			URI uri = super.POST(m);
			return new ServiceOrgMemberRoleURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * PUT with the same wrap.
		 */
		public ServiceOrgMemberRoleURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole m)throws ResourceException
		{
			URI uri = super.PUT(m);
			return new ServiceOrgMemberRoleURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * POSTONPUT with the same wrap.
		 */
		public ServiceOrgMemberRoleURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole m)throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgMemberRoleURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * Returns the base POSTnGET message cast to ServiceOrgMemberRole.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole m)throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole) super.POSTnGET(m);
		}


		/**
		 * Parses text into a typed query string owned by this URI.
		 */
		@Override
		public ServiceOrgMemberRoleURI setQueryString(String queryStr)
		{
			return this.setQueryString(new ServiceOrgMemberRoleURIQueryString(this, queryStr));
		}

		/**
		 * Normalises any QueryString through its text.
		 */
		public ServiceOrgMemberRoleURI setQueryString(QueryString qs)
		{
			return this.setQueryString(qs.toString());
		}

		/**
		 * Stores via the base and returns this.
		 */
		public ServiceOrgMemberRoleURI setQueryString(ServiceOrgMemberRoleURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Lazily attaches an empty typed query string.
		 */
		@Override
		public ServiceOrgMemberRoleURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
			{
				this.setQueryString(new ServiceOrgMemberRoleURIQueryString(this));
			}
			return (ServiceOrgMemberRoleURIQueryString) super.getQueryString();
		}

		/**
		 * Resolves selfUrl with this URI's contexts; no auth header copied.
		 */
		public ServiceOrgMemberRoleURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new ServiceOrgMemberRoleURI(uri);
		}

	
		/**
		 * Inner query string for ServiceOrgMemberRoleURI.
		 */
		public class ServiceOrgMemberRoleURIQueryString extends QueryString
		{
			ServiceOrgMemberRoleURI uri = null;
			public ServiceOrgMemberRoleURIQueryString(ServiceOrgMemberRoleURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public ServiceOrgMemberRoleURIQueryString(ServiceOrgMemberRoleURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri=uri;
			}

			/**
			 * Forwards limits and returns this.
			 */
			@Override
			public ServiceOrgMemberRoleURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			/**
			 * Forwards criteria and returns this.
			 */
			@Override
			public ServiceOrgMemberRoleURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Applies to the owner and returns it.
			 */
			@Override
			public ServiceOrgMemberRoleURI build()
			{
				return uri.setQueryString(this);
			}


		}
	}

	/**
	 * Builds the URI of the single ServiceOrgMemberInfo of one member; four keys give nine
	 * segments ending with "ServiceOrgMemberInfo" and no key.
	 */
	public static ServiceOrgMemberInfoURI getServiceOrgMemberInfoURI(Object org_type, Object zsoid, Object sub_org_type, Object zuid) {
		return new ServiceOrgMemberInfoURI(org_type, zsoid, sub_org_type, zuid);
	}

	/**
	 * Private factory reachable only inside AccountsInternal; returns a URI made by the int
	 * constructor.
	 */
	@SuppressWarnings("unused")
	private static ServiceOrgMemberInfoURI getServiceOrgMemberInfoURI(int dummy) {
		return new ServiceOrgMemberInfoURI(dummy);
	}

	/**
	 * Typed URI for
	 * ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberInfo
	 * messages.
	 */
	public static class ServiceOrgMemberInfoURI extends URI {

		/**
		 * Nine segments keyed org_type, zsoid, sub_org_type, zuid.
		 */
		ServiceOrgMemberInfoURI(Object org_type, Object zsoid, Object sub_org_type, Object zuid) {
			super("accounts", combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgSubService",sub_org_type,"ServiceOrgMember",zuid,"ServiceOrgMemberInfo"}));
		}

		/**
		 * Private constructor used by the private factory.
		 */
		private ServiceOrgMemberInfoURI(int dummy) {
			// Passes null as the resource name; dummy only selects the constructor.
			super("accounts", null);
		}

		/**
		 * Typed copy of a base URI; query string rebound, no auth header.
		 */
		ServiceOrgMemberInfoURI(URI uri) {
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 * Narrows the setter return type.
		 */
		@Override
		public ServiceOrgMemberInfoURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Casts the base GET result to ServiceOrgMemberInfo.
		 */
		@Override
		public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberInfo GET() throws ResourceException {
			return (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberInfo)super.GET();
		}

		/**
		 * Casts the base GETS array to ServiceOrgMemberInfo[].
		 */
		@Override
		public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberInfo[] GETS() throws ResourceException {
			return (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberInfo[])super.GETS();
		}

		@Override
		public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberInfo[] next() throws ResourceException {
			return (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberInfo[])super.next();
		}

		@Override
		public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberInfo[] previous() throws ResourceException {
			return (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberInfo[])super.previous();
		}

		/**
		 * Posts and wraps the returned URI with this URI's auth header.
		 */
		public ServiceOrgMemberInfoURI POST(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberInfo m) throws ResourceException {
			URI uri = super.POST(m);
			return new ServiceOrgMemberInfoURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * PUT with the same wrap.
		 */
		public ServiceOrgMemberInfoURI PUT(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberInfo m) throws ResourceException {
			URI uri = super.PUT(m);
			return new ServiceOrgMemberInfoURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * POSTONPUT with the same wrap.
		 */
		public ServiceOrgMemberInfoURI POSTONPUT(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberInfo m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgMemberInfoURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Returns the base POSTnGET message cast to ServiceOrgMemberInfo.
		 */
		public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberInfo POSTnGET(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberInfo m) throws ResourceException {
			return (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberInfo)super.POSTnGET(m);
		}

		/**
		 * Parses text into a typed query string owned by this URI.
		 */
		@Override
		public ServiceOrgMemberInfoURI setQueryString(String queryStr) {
			return setQueryString(new ServiceOrgMemberInfoURIQueryString(this, queryStr));
		}

		/**
		 * Normalises any QueryString through its text.
		 */
		@Override
		public ServiceOrgMemberInfoURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		/**
		 * Stores via the base and returns this.
		 */
		public ServiceOrgMemberInfoURI setQueryString(ServiceOrgMemberInfoURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Lazily attaches an empty typed query string.
		 */
		@Override
		public ServiceOrgMemberInfoURIQueryString getQueryString() {
			if(!hasQueryString()) {
				setQueryString(new ServiceOrgMemberInfoURIQueryString(this));
			}
			return (ServiceOrgMemberInfoURIQueryString)super.getQueryString();
		}

		/**
		 * Resolves selfUrl with this URI's contexts; no auth header copied.
		 */
		public ServiceOrgMemberInfoURI getInstance(String selfUrl) {
			URI uri=URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new ServiceOrgMemberInfoURI(uri);
		}

		/**
		 * Inner query string for ServiceOrgMemberInfoURI; the qualified return types below name
		 * this same class.
		 */
		public class ServiceOrgMemberInfoURIQueryString extends QueryString {
			ServiceOrgMemberInfoURI uri=null;

			public ServiceOrgMemberInfoURIQueryString(ServiceOrgMemberInfoURI uri) {
				super(uri);
				this.uri=uri;
			}

			public ServiceOrgMemberInfoURIQueryString(ServiceOrgMemberInfoURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri=uri;
			}
				
			/**
			 * Forwards limits and returns this.
			 */
			@Override
			public ServiceOrgMemberInfoURI.ServiceOrgMemberInfoURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}
				
			/**
			 * Forwards criteria and returns this.
			 */
			@Override
			public ServiceOrgMemberInfoURI.ServiceOrgMemberInfoURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Applies to the owner and returns it.
			 */
			@Override
			public ServiceOrgMemberInfoURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Builds a URI for one ServiceOrgInvitationTemplate keyed by template_id under a sub-service.
	 */
	public static ServiceOrgInvitationTemplateURI getServiceOrgInvitationTemplateURI(Object org_type, Object zsoid, Object sub_org_type, Object template_id) {
		return new ServiceOrgInvitationTemplateURI(org_type, zsoid, sub_org_type, template_id);
	}

	/**
	 * Path ending at "ServiceOrgInvitationTemplate" without template_id.
	 */
	public static ServiceOrgInvitationTemplateURI getServiceOrgInvitationTemplateURI(Object org_type, Object zsoid, Object sub_org_type) {
		return new ServiceOrgInvitationTemplateURI(org_type, zsoid, sub_org_type);
	}

	/**
	 * Typed URI for ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate
	 * messages.
	 */
	public static class ServiceOrgInvitationTemplateURI extends URI {

		/**
		 * Eight segments with template_id last.
		 */
		ServiceOrgInvitationTemplateURI(Object org_type, Object zsoid, Object sub_org_type, Object template_id) {
			super("accounts", combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgSubService",sub_org_type,"ServiceOrgInvitationTemplate",template_id}));
		}

		/**
		 * Seven segments without template_id.
		 */
		ServiceOrgInvitationTemplateURI(Object org_type, Object zsoid, Object sub_org_type) {
			super("accounts", combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgSubService",sub_org_type,"ServiceOrgInvitationTemplate"}));
		}

		/**
		 * Typed copy of a base URI; query string rebound, no auth header.
		 */
		ServiceOrgInvitationTemplateURI(URI uri) {
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 * Narrows the setter return type.
		 */
		@Override
		public ServiceOrgInvitationTemplateURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Casts the base GET result to ServiceOrgInvitationTemplate.
		 */
		@Override
		public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate GET() throws ResourceException {
			return (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate)super.GET();
		}

		@Override
		public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate[] GETS() throws ResourceException {
			return (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate[])super.GETS();
		}

		@Override
		public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate[] next() throws ResourceException {
			return (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate[])super.next();
		}

		@Override
		public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate[] previous() throws ResourceException {
			return (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate[])super.previous();
		}

		/**
		 * Posts and wraps the returned URI with this URI's auth header.
		 */
		public ServiceOrgInvitationTemplateURI POST(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate m) throws ResourceException {
			URI uri = super.POST(m);
			return new ServiceOrgInvitationTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * PUT with the same wrap.
		 */
		public ServiceOrgInvitationTemplateURI PUT(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate m) throws ResourceException {
			URI uri = super.PUT(m);
			return new ServiceOrgInvitationTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * POSTONPUT with the same wrap.
		 */
		public ServiceOrgInvitationTemplateURI POSTONPUT(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgInvitationTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Returns the base POSTnGET message cast to ServiceOrgInvitationTemplate.
		 */
		public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate POSTnGET(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate m) throws ResourceException {
			return (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate)super.POSTnGET(m);
		}

		/**
		 * Parses text into a typed query string owned by this URI.
		 */
		@Override
		public ServiceOrgInvitationTemplateURI setQueryString(String queryStr) {
			return setQueryString(new ServiceOrgInvitationTemplateURIQueryString(this, queryStr));
		}

		/**
		 * Normalises any QueryString through its text.
		 */
		@Override
		public ServiceOrgInvitationTemplateURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		/**
		 * Stores via the base and returns this.
		 */
		public ServiceOrgInvitationTemplateURI setQueryString(ServiceOrgInvitationTemplateURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Lazily attaches an empty typed query string.
		 */
		@Override
		public ServiceOrgInvitationTemplateURIQueryString getQueryString() {
			if(!hasQueryString()) {
				setQueryString(new ServiceOrgInvitationTemplateURIQueryString(this));
			}
			return (ServiceOrgInvitationTemplateURIQueryString)super.getQueryString();
		}

		/**
		 * Resolves selfUrl with this URI's contexts; no auth header copied.
		 */
		public ServiceOrgInvitationTemplateURI getInstance(String selfUrl) {
			URI uri=URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new ServiceOrgInvitationTemplateURI(uri);
		}

		/**
		 * Inner query string for ServiceOrgInvitationTemplateURI.
		 */
		public class ServiceOrgInvitationTemplateURIQueryString extends QueryString {
			ServiceOrgInvitationTemplateURI uri=null;

			public ServiceOrgInvitationTemplateURIQueryString(ServiceOrgInvitationTemplateURI uri) {
				super(uri);
				this.uri=uri;
			}

			public ServiceOrgInvitationTemplateURIQueryString(ServiceOrgInvitationTemplateURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri=uri;
			}
				
			/**
			 * Forwards limits and returns this.
			 */
			@Override
			public ServiceOrgInvitationTemplateURI.ServiceOrgInvitationTemplateURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}
				
			/**
			 * Forwards criteria and returns this.
			 */
			@Override
			public ServiceOrgInvitationTemplateURI.ServiceOrgInvitationTemplateURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Applies to the owner and returns it.
			 */
			@Override
			public ServiceOrgInvitationTemplateURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Builds a URI for one ServiceOrgConfiguration keyed by config_name under a sub-service.
	 */
	public static ServiceOrgConfigurationURI getServiceOrgConfigurationURI(Object org_type, Object zsoid, Object sub_org_type, Object config_name) {
		return new ServiceOrgConfigurationURI(org_type, zsoid, sub_org_type, config_name);
	}

	/**
	 * Path ending at "ServiceOrgConfiguration" without config_name.
	 */
	public static ServiceOrgConfigurationURI getServiceOrgConfigurationURI(Object org_type, Object zsoid, Object sub_org_type) {
		return new ServiceOrgConfigurationURI(org_type, zsoid, sub_org_type);
	}

	/**
	 * Typed URI for ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration
	 * messages.
	 */
	public static class ServiceOrgConfigurationURI extends URI {

		/**
		 * Eight segments with config_name last.
		 */
		ServiceOrgConfigurationURI(Object org_type, Object zsoid, Object sub_org_type, Object config_name) {
			super("accounts", combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgSubService",sub_org_type,"ServiceOrgConfiguration",config_name}));
		}

		/**
		 * Seven segments without config_name.
		 */
		ServiceOrgConfigurationURI(Object org_type, Object zsoid, Object sub_org_type) {
			super("accounts", combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgSubService",sub_org_type,"ServiceOrgConfiguration"}));
		}

		/**
		 * Typed copy of a base URI; query string rebound, no auth header.
		 */
		ServiceOrgConfigurationURI(URI uri) {
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 * Narrows the setter return type.
		 */
		@Override
		public ServiceOrgConfigurationURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Casts the base GET result to ServiceOrgConfiguration.
		 */
		@Override
		public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration GET() throws ResourceException {
			return (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration)super.GET();
		}

		@Override
		public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration[] GETS() throws ResourceException {
			return (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration[])super.GETS();
		}

		@Override
		public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration[] next() throws ResourceException {
			return (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration[])super.next();
		}

		@Override
		public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration[] previous() throws ResourceException {
			return (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration[])super.previous();
		}

		/**
		 * Posts and wraps the returned URI with this URI's auth header.
		 */
		public ServiceOrgConfigurationURI POST(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration m) throws ResourceException {
			URI uri = super.POST(m);
			return new ServiceOrgConfigurationURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * PUT with the same wrap.
		 */
		public ServiceOrgConfigurationURI PUT(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration m) throws ResourceException {
			URI uri = super.PUT(m);
			return new ServiceOrgConfigurationURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * POSTONPUT with the same wrap.
		 */
		public ServiceOrgConfigurationURI POSTONPUT(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgConfigurationURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Returns the base POSTnGET message cast to ServiceOrgConfiguration.
		 */
		public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration POSTnGET(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration m) throws ResourceException {
			return (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration)super.POSTnGET(m);
		}

		/**
		 * Parses text into a typed query string owned by this URI.
		 */
		@Override
		public ServiceOrgConfigurationURI setQueryString(String queryStr) {
			return setQueryString(new ServiceOrgConfigurationURIQueryString(this, queryStr));
		}

		/**
		 * Normalises any QueryString through its text.
		 */
		@Override
		public ServiceOrgConfigurationURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		/**
		 * Stores via the base and returns this.
		 */
		public ServiceOrgConfigurationURI setQueryString(ServiceOrgConfigurationURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Lazily attaches an empty typed query string.
		 */
		@Override
		public ServiceOrgConfigurationURIQueryString getQueryString() {
			if(!hasQueryString()) {
				setQueryString(new ServiceOrgConfigurationURIQueryString(this));
			}
			return (ServiceOrgConfigurationURIQueryString)super.getQueryString();
		}

		/**
		 * Resolves selfUrl with this URI's contexts; no auth header copied.
		 */
		public ServiceOrgConfigurationURI getInstance(String selfUrl) {
			URI uri=URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new ServiceOrgConfigurationURI(uri);
		}

		/**
		 * Inner query string for ServiceOrgConfigurationURI.
		 */
		public class ServiceOrgConfigurationURIQueryString extends QueryString {
			ServiceOrgConfigurationURI uri=null;

			public ServiceOrgConfigurationURIQueryString(ServiceOrgConfigurationURI uri) {
				super(uri);
				this.uri=uri;
			}

			public ServiceOrgConfigurationURIQueryString(ServiceOrgConfigurationURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri=uri;
			}
				
			/**
			 * Forwards limits and returns this.
			 */
			@Override
			public ServiceOrgConfigurationURI.ServiceOrgConfigurationURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}
				
			/**
			 * Forwards criteria and returns this.
			 */
			@Override
			public ServiceOrgConfigurationURI.ServiceOrgConfigurationURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Applies to the owner and returns it.
			 */
			@Override
			public ServiceOrgConfigurationURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Builds a URI for one UserServiceOrgPreference entry directly under ServiceOrgType, keyed by
	 * zuid.
	 */
	public static UserServiceOrgPreferenceURI getUserServiceOrgPreferenceURI(Object org_type, Object zuid) {
		return new UserServiceOrgPreferenceURI(org_type, zuid);
	}

	/**
	 * Path ending at "UserServiceOrgPreference" without zuid.
	 */
	public static UserServiceOrgPreferenceURI getUserServiceOrgPreferenceURI(Object org_type) {
		return new UserServiceOrgPreferenceURI(org_type);
	}
	/**
	 * Typed URI for ServiceOrgType.UserServiceOrgPreference messages.
	 */
	public static class UserServiceOrgPreferenceURI extends URI{
		UserServiceOrgPreferenceURI( Object org_type, Object zuid ){
			// The segments are passed to combine as separate arguments instead of an explicit
			// Object array; ("t", 123) gives "ServiceOrgType", "t", "UserServiceOrgPreference",
			// 123 in that order.
			super(	"accounts", 
					combine(	'/',
								"ServiceOrgType", org_type, "UserServiceOrgPreference", zuid																																		));
		}
		UserServiceOrgPreferenceURI( Object org_type ){
			// Three segments passed as separate arguments, without zuid.
			super(	"accounts", 
					combine(	'/',
								"ServiceOrgType", org_type, "UserServiceOrgPreference"																																		));
		}
		/**
		 * Typed copy of a base URI; query string rebound, no auth header.
		 */
		UserServiceOrgPreferenceURI( URI uri ){
			super(	"accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		/**
		 * Narrows the setter return type.
		 */
		public UserServiceOrgPreferenceURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Casts the base GET result to UserServiceOrgPreference.
		 */
		public AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference GET() throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference)super.GET(); 
		}
		/**
		 * Casts the base GETS array to UserServiceOrgPreference[].
		 */
		public AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference[] GETS() throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference[])super.GETS(); 
		}
		public AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference[] next() throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference[])super.next(); 
		}
		public AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference[] previous() throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference[])super.previous(); 
		}
		/**
		 * Posts and wraps the returned URI with this URI's auth header.
		 */
		public UserServiceOrgPreferenceURI POST(AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference m) throws ResourceException { 
			URI uri = super.POST(m);
			return new UserServiceOrgPreferenceURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * PUT with the same wrap.
		 */
		public UserServiceOrgPreferenceURI PUT(AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference m) throws ResourceException { 
			URI uri = super.PUT(m);
			return new UserServiceOrgPreferenceURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * POSTONPUT with the same wrap.
		 */
		public UserServiceOrgPreferenceURI POSTONPUT(AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference m) throws ResourceException { 
			URI uri = super.POSTONPUT(m);
			return new UserServiceOrgPreferenceURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Returns the base POSTnGET message cast to UserServiceOrgPreference.
		 */
		public AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference POSTnGET(AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference m) throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference)super.POSTnGET(m); 
		}
		/**
		 * Parses text into a typed query string owned by this URI.
		 */
		public UserServiceOrgPreferenceURI setQueryString(String queryStr){
			return setQueryString(new UserServiceOrgPreferenceURIQueryString(this, queryStr));
		}
		/**
		 * Normalises any QueryString through its text.
		 */
		public UserServiceOrgPreferenceURI setQueryString(QueryString qs){
			return setQueryString(qs.toString());
		}
		/**
		 * Stores via the base and returns this.
		 */
		public UserServiceOrgPreferenceURI setQueryString(UserServiceOrgPreferenceURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Lazily attaches an empty typed query string.
		 */
		public UserServiceOrgPreferenceURIQueryString getQueryString(){
			if(!hasQueryString()){
				setQueryString(new UserServiceOrgPreferenceURIQueryString(this));
			}
			return (UserServiceOrgPreferenceURIQueryString)super.getQueryString();
		}
		/**
		 * Resolves selfUrl with this URI's contexts; no auth header copied.
		 */
		public UserServiceOrgPreferenceURI getInstance(String selfUrl){
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new UserServiceOrgPreferenceURI(uri);
		}
		/**
		 * Inner query string for UserServiceOrgPreferenceURI.
		 */
		public class UserServiceOrgPreferenceURIQueryString extends QueryString{
			UserServiceOrgPreferenceURI uri = null;
			public UserServiceOrgPreferenceURIQueryString(UserServiceOrgPreferenceURI uri){
				super(uri);
				this.uri = uri;
			}
			public UserServiceOrgPreferenceURIQueryString(UserServiceOrgPreferenceURI uri, String queryStr){
				super(uri, queryStr);
				this.uri = uri;
			}
			/**
			 * Forwards limits and returns this.
			 */
			public UserServiceOrgPreferenceURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			/**
			 * Forwards criteria and returns this.
			 */
			public UserServiceOrgPreferenceURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Applies to the owner and returns it.
			 */
			public UserServiceOrgPreferenceURI build(){
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Builds a URI for one ServiceOrgKYC entry keyed by zuid; the KYC contact and MYC invitation
	 * URIs extend this path by one level.
	 */
	public static ServiceOrgKYCURI getServiceOrgKYCURI(Object org_type, Object zsoid, Object zuid){
		return new ServiceOrgKYCURI(org_type, zsoid, zuid);
	}
	/**
	 * Path ending at "ServiceOrgKYC" without zuid.
	 */
	public static ServiceOrgKYCURI getServiceOrgKYCURI(Object org_type, Object zsoid){
		return new ServiceOrgKYCURI(org_type, zsoid);
	}
	/**
	 * Typed URI for ServiceOrgType.ServiceOrg.ServiceOrgKYC messages.
	 */
	public static class ServiceOrgKYCURI extends URI{
		ServiceOrgKYCURI( Object org_type, Object zsoid, Object zuid ){
			// Six segments passed to combine as separate arguments, zuid last.
			super(	"accounts", 
					combine(	'/',
								"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgKYC", zuid																																		));
		}
		ServiceOrgKYCURI( Object org_type, Object zsoid ){
			// Five segments passed as separate arguments, without zuid.
			super(	"accounts", 
					combine(	'/',
								"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgKYC"																																		));
		}
		/**
		 * Typed copy of a base URI; query string rebound, no auth header.
		 */
		ServiceOrgKYCURI( URI uri ){
			super(	"accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		/**
		 * Narrows the setter return type.
		 */
		public ServiceOrgKYCURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Casts the base GET result to ServiceOrgKYC.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC GET() throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC)super.GET(); 
		}
		/**
		 * Casts the base GETS array to ServiceOrgKYC[].
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC[] GETS() throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC[])super.GETS(); 
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC[] next() throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC[])super.next(); 
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC[] previous() throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC[])super.previous(); 
		}
		/**
		 * Posts and wraps the returned URI with this URI's auth header.
		 */
		public ServiceOrgKYCURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC m) throws ResourceException { 
			URI uri = super.POST(m);
			return new ServiceOrgKYCURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * PUT with the same wrap.
		 */
		public ServiceOrgKYCURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC m) throws ResourceException { 
			URI uri = super.PUT(m);
			return new ServiceOrgKYCURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * POSTONPUT with the same wrap.
		 */
		public ServiceOrgKYCURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC m) throws ResourceException { 
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgKYCURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Returns the base POSTnGET message cast to ServiceOrgKYC.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC m) throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC)super.POSTnGET(m); 
		}
		/**
		 * Parses text into a typed query string owned by this URI.
		 */
		public ServiceOrgKYCURI setQueryString(String queryStr){
			return setQueryString(new ServiceOrgKYCURIQueryString(this, queryStr));
		}
		/**
		 * Normalises any QueryString through its text.
		 */
		public ServiceOrgKYCURI setQueryString(QueryString qs){
			return setQueryString(qs.toString());
		}
		/**
		 * Stores via the base and returns this.
		 */
		public ServiceOrgKYCURI setQueryString(ServiceOrgKYCURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Lazily attaches an empty typed query string.
		 */
		public ServiceOrgKYCURIQueryString getQueryString(){
			if(!hasQueryString()){
				setQueryString(new ServiceOrgKYCURIQueryString(this));
			}
			return (ServiceOrgKYCURIQueryString)super.getQueryString();
		}
		/**
		 * Resolves selfUrl with this URI's contexts; no auth header copied.
		 */
		public ServiceOrgKYCURI getInstance(String selfUrl){
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new ServiceOrgKYCURI(uri);
		}
		/**
		 * Inner query string for ServiceOrgKYCURI.
		 */
		public class ServiceOrgKYCURIQueryString extends QueryString{
			ServiceOrgKYCURI uri = null;
			public ServiceOrgKYCURIQueryString(ServiceOrgKYCURI uri){
				super(uri);
				this.uri = uri;
			}
			public ServiceOrgKYCURIQueryString(ServiceOrgKYCURI uri, String queryStr){
				super(uri, queryStr);
				this.uri = uri;
			}
			/**
			 * Forwards limits and returns this.
			 */
			public ServiceOrgKYCURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			/**
			 * Forwards criteria and returns this.
			 */
			public ServiceOrgKYCURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Applies to the owner and returns it.
			 */
			public ServiceOrgKYCURI build(){
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Builds a URI for one ServiceOrgSubService keyed by sub_org_type; many other URIs here start
	 * with this same six-segment prefix.
	 */
	public static ServiceOrgSubServiceURI getServiceOrgSubServiceURI(Object org_type, Object zsoid, Object sub_org_type){
		return new ServiceOrgSubServiceURI(org_type, zsoid, sub_org_type);
	}
	/**
	 * Path ending at "ServiceOrgSubService" without sub_org_type.
	 */
	public static ServiceOrgSubServiceURI getServiceOrgSubServiceURI(Object org_type, Object zsoid){
		return new ServiceOrgSubServiceURI(org_type, zsoid);
	}
	/**
	 * Typed URI for ServiceOrgType.ServiceOrg.ServiceOrgSubService messages.
	 */
	public static class ServiceOrgSubServiceURI extends URI{
		ServiceOrgSubServiceURI( Object org_type, Object zsoid, Object sub_org_type ){
			// Six segments passed to combine as separate arguments; ("t", 9, "s") gives
			// "ServiceOrgType", "t", "ServiceOrg", 9, "ServiceOrgSubService", "s".
			super(	"accounts", 
					combine(	'/',
								"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgSubService", sub_org_type																																		));
		}
		ServiceOrgSubServiceURI( Object org_type, Object zsoid ){
			// Five segments passed as separate arguments, without sub_org_type.
			super(	"accounts", 
					combine(	'/',
								"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgSubService"																																		));
		}
		/**
		 * Typed copy of a base URI; query string rebound, no auth header.
		 */
		ServiceOrgSubServiceURI( URI uri ){
			super(	"accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		/**
		 * Narrows the setter return type.
		 */
		public ServiceOrgSubServiceURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Casts the base GET result to ServiceOrgSubService.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService GET() throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService)super.GET(); 
		}
		/**
		 * Casts the base GETS array to ServiceOrgSubService[].
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService[] GETS() throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService[])super.GETS(); 
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService[] next() throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService[])super.next(); 
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService[] previous() throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService[])super.previous(); 
		}
		/**
		 * Posts and wraps the returned URI with this URI's auth header.
		 */
		public ServiceOrgSubServiceURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService m) throws ResourceException { 
			URI uri = super.POST(m);
			return new ServiceOrgSubServiceURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * PUT with the same wrap.
		 */
		public ServiceOrgSubServiceURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService m) throws ResourceException { 
			URI uri = super.PUT(m);
			return new ServiceOrgSubServiceURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * POSTONPUT with the same wrap.
		 */
		public ServiceOrgSubServiceURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService m) throws ResourceException { 
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgSubServiceURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Returns the base POSTnGET message cast to ServiceOrgSubService.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService m) throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService)super.POSTnGET(m); 
		}
		/**
		 * Parses text into a typed query string owned by this URI.
		 */
		public ServiceOrgSubServiceURI setQueryString(String queryStr){
			return setQueryString(new ServiceOrgSubServiceURIQueryString(this, queryStr));
		}
		/**
		 * Normalises any QueryString through its text.
		 */
		public ServiceOrgSubServiceURI setQueryString(QueryString qs){
			return setQueryString(qs.toString());
		}
		/**
		 * Stores via the base and returns this.
		 */
		public ServiceOrgSubServiceURI setQueryString(ServiceOrgSubServiceURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Lazily attaches an empty typed query string.
		 */
		public ServiceOrgSubServiceURIQueryString getQueryString(){
			if(!hasQueryString()){
				setQueryString(new ServiceOrgSubServiceURIQueryString(this));
			}
			return (ServiceOrgSubServiceURIQueryString)super.getQueryString();
		}
		/**
		 * Resolves selfUrl with this URI's contexts; no auth header copied.
		 */
		public ServiceOrgSubServiceURI getInstance(String selfUrl){
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new ServiceOrgSubServiceURI(uri);
		}
		/**
		 * Inner query string for ServiceOrgSubServiceURI.
		 */
		public class ServiceOrgSubServiceURIQueryString extends QueryString{
			ServiceOrgSubServiceURI uri = null;
			public ServiceOrgSubServiceURIQueryString(ServiceOrgSubServiceURI uri){
				super(uri);
				this.uri = uri;
			}
			public ServiceOrgSubServiceURIQueryString(ServiceOrgSubServiceURI uri, String queryStr){
				super(uri, queryStr);
				this.uri = uri;
			}
			/**
			 * Forwards limits and returns this.
			 */
			public ServiceOrgSubServiceURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			/**
			 * Forwards criteria and returns this.
			 */
			public ServiceOrgSubServiceURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Applies to the owner and returns it.
			 */
			public ServiceOrgSubServiceURI build(){
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Builds a URI for one ServiceOrgSharedDomain keyed by domain under a ServiceOrg.
	 */
	public static ServiceOrgSharedDomainURI getServiceOrgSharedDomainURI(Object org_type, Object zsoid, Object domain){
		return new ServiceOrgSharedDomainURI(org_type, zsoid, domain);
	}
	/**
	 * Path ending at "ServiceOrgSharedDomain" without domain.
	 */
	public static ServiceOrgSharedDomainURI getServiceOrgSharedDomainURI(Object org_type, Object zsoid){
		return new ServiceOrgSharedDomainURI(org_type, zsoid);
	}
	/**
	 * Typed URI for ServiceOrgType.ServiceOrg.ServiceOrgSharedDomain messages.
	 */
	public static class ServiceOrgSharedDomainURI extends URI{
		ServiceOrgSharedDomainURI( Object org_type, Object zsoid, Object domain ){
			// Six segments passed to combine as separate arguments, domain last.
			super(	"accounts", 
					combine(	'/',
								"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgSharedDomain", domain																																		));
		}
		ServiceOrgSharedDomainURI( Object org_type, Object zsoid ){
			// Five segments passed as separate arguments, without domain.
			super(	"accounts", 
					combine(	'/',
								"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgSharedDomain"																																		));
		}
		/**
		 * Typed copy of a base URI; query string rebound, no auth header.
		 */
		ServiceOrgSharedDomainURI( URI uri ){
			super(	"accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		/**
		 * Narrows the setter return type.
		 */
		public ServiceOrgSharedDomainURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Casts the base GET result to ServiceOrgSharedDomain.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSharedDomain GET() throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSharedDomain)super.GET(); 
		}
		/**
		 * Casts the base GETS array to ServiceOrgSharedDomain[].
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSharedDomain[] GETS() throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSharedDomain[])super.GETS(); 
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSharedDomain[] next() throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSharedDomain[])super.next(); 
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSharedDomain[] previous() throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSharedDomain[])super.previous(); 
		}
		/**
		 * Posts and wraps the returned URI with this URI's auth header.
		 */
		public ServiceOrgSharedDomainURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSharedDomain m) throws ResourceException { 
			URI uri = super.POST(m);
			return new ServiceOrgSharedDomainURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * PUT with the same wrap.
		 */
		public ServiceOrgSharedDomainURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSharedDomain m) throws ResourceException { 
			URI uri = super.PUT(m);
			return new ServiceOrgSharedDomainURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * POSTONPUT with the same wrap.
		 */
		public ServiceOrgSharedDomainURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSharedDomain m) throws ResourceException { 
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgSharedDomainURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Returns the base POSTnGET message cast to ServiceOrgSharedDomain.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSharedDomain POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSharedDomain m) throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSharedDomain)super.POSTnGET(m); 
		}
		/**
		 * Parses text into a typed query string owned by this URI.
		 */
		public ServiceOrgSharedDomainURI setQueryString(String queryStr){
			return setQueryString(new ServiceOrgSharedDomainURIQueryString(this, queryStr));
		}
		/**
		 * Normalises any QueryString through its text.
		 */
		public ServiceOrgSharedDomainURI setQueryString(QueryString qs){
			return setQueryString(qs.toString());
		}
		/**
		 * Stores via the base and returns this.
		 */
		public ServiceOrgSharedDomainURI setQueryString(ServiceOrgSharedDomainURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Lazily attaches an empty typed query string.
		 */
		public ServiceOrgSharedDomainURIQueryString getQueryString(){
			if(!hasQueryString()){
				setQueryString(new ServiceOrgSharedDomainURIQueryString(this));
			}
			return (ServiceOrgSharedDomainURIQueryString)super.getQueryString();
		}
		/**
		 * Resolves selfUrl with this URI's contexts; no auth header copied.
		 */
		public ServiceOrgSharedDomainURI getInstance(String selfUrl){
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new ServiceOrgSharedDomainURI(uri);
		}
		/**
		 * Inner query string for ServiceOrgSharedDomainURI.
		 */
		public class ServiceOrgSharedDomainURIQueryString extends QueryString{
			ServiceOrgSharedDomainURI uri = null;
			public ServiceOrgSharedDomainURIQueryString(ServiceOrgSharedDomainURI uri){
				super(uri);
				this.uri = uri;
			}
			public ServiceOrgSharedDomainURIQueryString(ServiceOrgSharedDomainURI uri, String queryStr){
				super(uri, queryStr);
				this.uri = uri;
			}
			/**
			 * Forwards limits and returns this.
			 */
			public ServiceOrgSharedDomainURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			/**
			 * Forwards criteria and returns this.
			 */
			public ServiceOrgSharedDomainURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Applies to the owner and returns it.
			 */
			public ServiceOrgSharedDomainURI build(){
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Builds a URI for one ServiceOrgConsumer keyed by zid under a sub-service; it mirrors
	 * ServiceOrgProducerURI with a different last name segment.
	 */
	public static ServiceOrgConsumerURI getServiceOrgConsumerURI(Object org_type,Object zsoid,Object sub_org_type,Object zid)
	{
		return new ServiceOrgConsumerURI(org_type,zsoid,sub_org_type,zid);
	}

	/**
	 * Path ending at "ServiceOrgConsumer" without zid.
	 */
	public static ServiceOrgConsumerURI getServiceOrgConsumerURI(Object org_type,Object zsoid,Object sub_org_type)
	{
		return new ServiceOrgConsumerURI(org_type,zsoid,sub_org_type);
	}

	/**
	 * Typed URI for ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConsumer messages;
	 * its fully qualified names refer to the same URI, QueryString, AuthHeader, Criteria and
	 * ResourceException types imported at the top.
	 */
	public static class ServiceOrgConsumerURI extends com.zoho.resource.URI
	{
		/**
		 * Eight segments with zid last.
		 */
		ServiceOrgConsumerURI(Object org_type,Object zsoid,Object sub_org_type,Object zid)
		{
			super("accounts",combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgSubService",sub_org_type,"ServiceOrgConsumer",zid}));
		}

		/**
		 * Seven segments without zid.
		 */
		ServiceOrgConsumerURI(Object org_type,Object zsoid,Object sub_org_type)
		{
			super("accounts",combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgSubService",sub_org_type,"ServiceOrgConsumer"}));
		}

		/**
		 * Typed copy of a base URI; query string rebound, no auth header.
		 */
		ServiceOrgConsumerURI(com.zoho.resource.URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 * Narrows the setter return type.
		 */
		@Override
		public ServiceOrgConsumerURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Casts the base GET result to ServiceOrgConsumer.
		 */
		@Override
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConsumer GET()throws com.zoho.resource.ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConsumer)super.GET();
		}

		/**
		 * Casts the base GETS array to ServiceOrgConsumer[].
		 */
		@Override
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConsumer[] GETS()throws com.zoho.resource.ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConsumer[])super.GETS();
		}

		@Override
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConsumer[] next()throws com.zoho.resource.ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConsumer[])super.next();
		}

		@Override
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConsumer[] previous()throws com.zoho.resource.ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConsumer[])super.previous();
		}

		/**
		 * Posts and wraps the returned URI with this URI's auth header.
		 */
		public ServiceOrgConsumerURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConsumer m)	throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.POST(m);
			return new ServiceOrgConsumerURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * PUT with the same wrap.
		 */
		public ServiceOrgConsumerURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConsumer m)	throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.PUT(m);
			return new ServiceOrgConsumerURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * POSTONPUT with the same wrap.
		 */
		public ServiceOrgConsumerURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConsumer m)	throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.POSTONPUT(m);
			return new ServiceOrgConsumerURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * Returns the base POSTnGET message cast to ServiceOrgConsumer.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConsumer POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConsumer m)	throws com.zoho.resource.ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConsumer)super.POSTnGET(m);
		}

		/**
		 * Parses text into a typed query string owned by this URI.
		 */
		@Override
		public ServiceOrgConsumerURI setQueryString(String queryStr)
		{
			return setQueryString(new ServiceOrgConsumerURIQueryString(this, queryStr));
		}

		/**
		 * Normalises any QueryString through its text.
		 */
		@Override
		public ServiceOrgConsumerURI setQueryString(com.zoho.resource.QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		/**
		 * Stores via the base and returns this.
		 */
		public ServiceOrgConsumerURI setQueryString(ServiceOrgConsumerURI.ServiceOrgConsumerURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Lazily attaches an empty typed query string, then returns it cast.
		 */
		@Override
		public ServiceOrgConsumerURI.ServiceOrgConsumerURIQueryString getQueryString()
		{
			// Same test as !hasQueryString() in the other classes.
			if(hasQueryString() == false)
			{
				this.setQueryString(new ServiceOrgConsumerURIQueryString(this));
			}
			return (ServiceOrgConsumerURI.ServiceOrgConsumerURIQueryString)super.getQueryString();
		}

		/**
		 * Resolves selfUrl with this URI's contexts and wraps it.
		 */
		public ServiceOrgConsumerURI getInstance(String selfUrl)
		{
			// The leading underscore only avoids reusing the name uri; no auth header is copied to
			// the result.
			com.zoho.resource.URI _uri = com.zoho.resource.URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(),selfUrl);
			return new ServiceOrgConsumerURI(_uri);
		}

		/**
		 * Inner query string for ServiceOrgConsumerURI.
		 */
		public class ServiceOrgConsumerURIQueryString extends com.zoho.resource.QueryString
		{
			ServiceOrgConsumerURI uri = null;

			public ServiceOrgConsumerURIQueryString(ServiceOrgConsumerURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public ServiceOrgConsumerURIQueryString(ServiceOrgConsumerURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}

			/**
			 * Forwards limits and returns this.
			 */
			@Override
			public ServiceOrgConsumerURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			/**
			 * Forwards criteria and returns this.
			 */
			@Override
			public ServiceOrgConsumerURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Applies to the owner and returns it.
			 */
			@Override
			public ServiceOrgConsumerURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Builds the URI of the single ServiceOrgFinancialSettings of a ServiceOrg; five segments, no
	 * key at the last level.
	 */
	public static ServiceOrgFinancialSettingsURI getServiceOrgFinancialSettingsURI(Object org_type,Object zsoid)
	{
		return new ServiceOrgFinancialSettingsURI(org_type,zsoid);
	}

	/**
	 * Private factory reachable only inside AccountsInternal; returns a URI made by the int
	 * constructor.
	 */
	private static ServiceOrgFinancialSettingsURI getServiceOrgFinancialSettingsURI(int dummy)
	{
		return new ServiceOrgFinancialSettingsURI(dummy);
	}

	/**
	 * Typed URI for ServiceOrgType.ServiceOrg.ServiceOrgFinancialSettings messages.
	 */
	public static class ServiceOrgFinancialSettingsURI extends com.zoho.resource.URI
	{
		/**
		 * Five segments ending with "ServiceOrgFinancialSettings".
		 */
		ServiceOrgFinancialSettingsURI(Object org_type,Object zsoid)
		{
			super("accounts",combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgFinancialSettings"}));
		}

		/**
		 * Private constructor used by the private factory.
		 */
		private ServiceOrgFinancialSettingsURI(int dummy)
		{
			// Passes null as the resource name; dummy only selects the constructor.
			super("accounts",null);
		}

		/**
		 * Typed copy of a base URI; query string rebound, no auth header.
		 */
		ServiceOrgFinancialSettingsURI(com.zoho.resource.URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 * Narrows the setter return type.
		 */
		@Override
		public ServiceOrgFinancialSettingsURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Casts the base GET result to ServiceOrgFinancialSettings.
		 */
		@Override
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgFinancialSettings GET()throws com.zoho.resource.ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgFinancialSettings)super.GET();
		}

		@Override
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgFinancialSettings[] GETS()throws com.zoho.resource.ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgFinancialSettings[])super.GETS();
		}

		@Override
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgFinancialSettings[] next()throws com.zoho.resource.ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgFinancialSettings[])super.next();
		}

		@Override
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgFinancialSettings[] previous()throws com.zoho.resource.ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgFinancialSettings[])super.previous();
		}

		/**
		 * Posts and wraps the returned URI with this URI's auth header.
		 */
		public ServiceOrgFinancialSettingsURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgFinancialSettings m)	throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.POST(m);
			return new ServiceOrgFinancialSettingsURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * PUT with the same wrap.
		 */
		public ServiceOrgFinancialSettingsURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgFinancialSettings m)	throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.PUT(m);
			return new ServiceOrgFinancialSettingsURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * POSTONPUT with the same wrap.
		 */
		public ServiceOrgFinancialSettingsURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgFinancialSettings m)	throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.POSTONPUT(m);
			return new ServiceOrgFinancialSettingsURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * Returns the base POSTnGET message cast to ServiceOrgFinancialSettings.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgFinancialSettings POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgFinancialSettings m)	throws com.zoho.resource.ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgFinancialSettings)super.POSTnGET(m);
		}

		/**
		 * Parses text into a typed query string owned by this URI.
		 */
		@Override
		public ServiceOrgFinancialSettingsURI setQueryString(String queryStr)
		{
			return setQueryString(new ServiceOrgFinancialSettingsURIQueryString(this, queryStr));
		}

		/**
		 * Normalises any QueryString through its text.
		 */
		@Override
		public ServiceOrgFinancialSettingsURI setQueryString(com.zoho.resource.QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		/**
		 * Stores via the base and returns this.
		 */
		public ServiceOrgFinancialSettingsURI setQueryString(ServiceOrgFinancialSettingsURI.ServiceOrgFinancialSettingsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Lazily attaches an empty typed query string.
		 */
		@Override
		public ServiceOrgFinancialSettingsURI.ServiceOrgFinancialSettingsURIQueryString getQueryString()
		{
			// Equivalent to !hasQueryString().
			if(hasQueryString() == false)
			{
				this.setQueryString(new ServiceOrgFinancialSettingsURIQueryString(this));
			}
			return (ServiceOrgFinancialSettingsURI.ServiceOrgFinancialSettingsURIQueryString)super.getQueryString();
		}

		/**
		 * Resolves selfUrl with this URI's contexts; no auth header copied.
		 */
		public ServiceOrgFinancialSettingsURI getInstance(String selfUrl)
		{
			com.zoho.resource.URI _uri = com.zoho.resource.URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(),selfUrl);
			return new ServiceOrgFinancialSettingsURI(_uri);
		}

		/**
		 * Inner query string for ServiceOrgFinancialSettingsURI.
		 */
		public class ServiceOrgFinancialSettingsURIQueryString extends com.zoho.resource.QueryString
		{
			ServiceOrgFinancialSettingsURI uri = null;

			public ServiceOrgFinancialSettingsURIQueryString(ServiceOrgFinancialSettingsURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public ServiceOrgFinancialSettingsURIQueryString(ServiceOrgFinancialSettingsURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}

			/**
			 * Forwards limits and returns this.
			 */
			@Override
			public ServiceOrgFinancialSettingsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			/**
			 * Forwards criteria and returns this.
			 */
			@Override
			public ServiceOrgFinancialSettingsURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Applies to the owner and returns it.
			 */
			@Override
			public ServiceOrgFinancialSettingsURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Builds a URI for one ServiceOrgDevices entry keyed by device_id under a ServiceOrg.
	 */
	public static ServiceOrgDevicesURI getServiceOrgDevicesURI(Object org_type,Object zsoid,Object device_id)
	{
		return new ServiceOrgDevicesURI(org_type,zsoid,device_id);
	}

	/**
	 * Path ending at "ServiceOrgDevices" without device_id.
	 */
	public static ServiceOrgDevicesURI getServiceOrgDevicesURI(Object org_type,Object zsoid)
	{
		return new ServiceOrgDevicesURI(org_type,zsoid);
	}

	/**
	 * Typed URI for ServiceOrgType.ServiceOrg.ServiceOrgDevices messages.
	 */
	public static class ServiceOrgDevicesURI extends com.zoho.resource.URI
	{
		/**
		 * Six segments; ("t", 9, "d1") gives
		 * {"ServiceOrgType","t","ServiceOrg",9,"ServiceOrgDevices","d1"}.
		 */
		ServiceOrgDevicesURI(Object org_type,Object zsoid,Object device_id)
		{
			super("accounts",combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgDevices",device_id}));
		}

		/**
		 * Five segments without device_id.
		 */
		ServiceOrgDevicesURI(Object org_type,Object zsoid)
		{
			super("accounts",combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgDevices"}));
		}

		/**
		 * Typed copy of a base URI; query string rebound, no auth header.
		 */
		ServiceOrgDevicesURI(com.zoho.resource.URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 * Narrows the setter return type.
		 */
		@Override
		public ServiceOrgDevicesURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Casts the base GET result to ServiceOrgDevices.
		 */
		@Override
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgDevices GET()throws com.zoho.resource.ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgDevices)super.GET();
		}

		@Override
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgDevices[] GETS()throws com.zoho.resource.ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgDevices[])super.GETS();
		}

		@Override
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgDevices[] next()throws com.zoho.resource.ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgDevices[])super.next();
		}

		@Override
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgDevices[] previous()throws com.zoho.resource.ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgDevices[])super.previous();
		}

		/**
		 * Posts and wraps the returned URI with this URI's auth header.
		 */
		public ServiceOrgDevicesURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgDevices m)	throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.POST(m);
			return new ServiceOrgDevicesURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * PUT with the same wrap.
		 */
		public ServiceOrgDevicesURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgDevices m)	throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.PUT(m);
			return new ServiceOrgDevicesURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * POSTONPUT with the same wrap.
		 */
		public ServiceOrgDevicesURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgDevices m)	throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.POSTONPUT(m);
			return new ServiceOrgDevicesURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * Returns the base POSTnGET message cast to ServiceOrgDevices.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgDevices POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgDevices m)	throws com.zoho.resource.ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgDevices)super.POSTnGET(m);
		}

		/**
		 * Parses text into a typed query string owned by this URI.
		 */
		@Override
		public ServiceOrgDevicesURI setQueryString(String queryStr)
		{
			return setQueryString(new ServiceOrgDevicesURIQueryString(this, queryStr));
		}

		/**
		 * Normalises any QueryString through its text.
		 */
		@Override
		public ServiceOrgDevicesURI setQueryString(com.zoho.resource.QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		/**
		 * Stores via the base and returns this.
		 */
		public ServiceOrgDevicesURI setQueryString(ServiceOrgDevicesURI.ServiceOrgDevicesURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Lazily attaches an empty typed query string.
		 */
		@Override
		public ServiceOrgDevicesURI.ServiceOrgDevicesURIQueryString getQueryString()
		{
			if(hasQueryString() == false)
			{
				this.setQueryString(new ServiceOrgDevicesURIQueryString(this));
			}
			return (ServiceOrgDevicesURI.ServiceOrgDevicesURIQueryString)super.getQueryString();
		}

		/**
		 * Resolves selfUrl with this URI's contexts; no auth header copied.
		 */
		public ServiceOrgDevicesURI getInstance(String selfUrl)
		{
			com.zoho.resource.URI _uri = com.zoho.resource.URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(),selfUrl);
			return new ServiceOrgDevicesURI(_uri);
		}

		/**
		 * Inner query string for ServiceOrgDevicesURI.
		 */
		public class ServiceOrgDevicesURIQueryString extends com.zoho.resource.QueryString
		{
			ServiceOrgDevicesURI uri = null;

			public ServiceOrgDevicesURIQueryString(ServiceOrgDevicesURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public ServiceOrgDevicesURIQueryString(ServiceOrgDevicesURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}

			/**
			 * Forwards limits and returns this.
			 */
			@Override
			public ServiceOrgDevicesURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			/**
			 * Forwards criteria and returns this.
			 */
			@Override
			public ServiceOrgDevicesURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Applies to the owner and returns it.
			 */
			@Override
			public ServiceOrgDevicesURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Builds a URI for one ServiceOrgOAuthAccessGrant keyed by client_zid;
	 * SOOAuthAccessGrantScopesURI extends this path by one level.
	 */
	public static ServiceOrgOAuthAccessGrantURI getServiceOrgOAuthAccessGrantURI(Object org_type,Object zsoid,Object sub_org_type,Object client_zid)
	{
		return new ServiceOrgOAuthAccessGrantURI(org_type,zsoid,sub_org_type,client_zid);
	}

	/**
	 * Path ending at "ServiceOrgOAuthAccessGrant" without client_zid.
	 */
	public static ServiceOrgOAuthAccessGrantURI getServiceOrgOAuthAccessGrantURI(Object org_type,Object zsoid,Object sub_org_type)
	{
		return new ServiceOrgOAuthAccessGrantURI(org_type,zsoid,sub_org_type);
	}

	/**
	 * Typed URI for ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant
	 * messages.
	 */
	public static class ServiceOrgOAuthAccessGrantURI extends URI{
		/**
		 * Eight segments with client_zid last.
		 */
		ServiceOrgOAuthAccessGrantURI(Object org_type,Object zsoid,Object sub_org_type,Object client_zid){
			super("accounts",combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgSubService",sub_org_type,"ServiceOrgOAuthAccessGrant",client_zid}));
		}

		/**
		 * Seven segments without client_zid.
		 */
		ServiceOrgOAuthAccessGrantURI(Object org_type,Object zsoid,Object sub_org_type){
			super("accounts",combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgSubService",sub_org_type,"ServiceOrgOAuthAccessGrant"}));
		}

		/**
		 * Typed copy of a base URI; query string rebound, no auth header.
		 */
		ServiceOrgOAuthAccessGrantURI(URI uri){
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		/**
		 * Narrows the setter return type.
		 */
		public ServiceOrgOAuthAccessGrantURI setAuthHeader(AuthHeader authHeader){
			 super.setAuthHeader(authHeader);
			 return this;
		}
		/**
		 * Casts the base GET result to ServiceOrgOAuthAccessGrant.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant GET()throws ResourceException{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant)super.GET();
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant[] GETS()throws ResourceException{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant[])super.GETS();
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant[] next()throws ResourceException{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant[])super.next();
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant[] previous()throws ResourceException{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant[])super.previous();
		}
		/**
		 * Posts and wraps the returned URI with this URI's auth header.
		 */
		public ServiceOrgOAuthAccessGrantURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant m) throws ResourceException{
			URI uri = super.POST(m);
			return new ServiceOrgOAuthAccessGrantURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * PUT with the same wrap.
		 */
		public ServiceOrgOAuthAccessGrantURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant m) throws ResourceException{
			URI uri = super.PUT(m);
			return new ServiceOrgOAuthAccessGrantURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * POSTONPUT with the same wrap.
		 */
		public ServiceOrgOAuthAccessGrantURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant m) throws ResourceException{
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgOAuthAccessGrantURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Returns the base POSTnGET message cast to ServiceOrgOAuthAccessGrant.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant m) throws ResourceException{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant)super.POSTnGET(m);
		}
		/**
		 * Parses text into a typed query string owned by this URI.
		 */
		public ServiceOrgOAuthAccessGrantURI setQueryString(String queryStr){
			return this.setQueryString(new ServiceOrgOAuthAccessGrantURIQueryString(this,queryStr));
		}
		/**
		 * Normalises any QueryString through its text.
		 */
		public ServiceOrgOAuthAccessGrantURI setQueryString(QueryString qs){
			return this.setQueryString(qs.toString());
		}
		/**
		 * Stores via the base and returns this.
		 */
		public ServiceOrgOAuthAccessGrantURI setQueryString(ServiceOrgOAuthAccessGrantURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Lazily attaches an empty typed query string.
		 */
		public ServiceOrgOAuthAccessGrantURIQueryString getQueryString(){
			if(!hasQueryString()){
				setQueryString(new ServiceOrgOAuthAccessGrantURIQueryString(this));
			}
			return (ServiceOrgOAuthAccessGrantURIQueryString)super.getQueryString();
		}
		/**
		 * Resolves selfUrl with this URI's contexts; no auth header copied.
		 */
		public ServiceOrgOAuthAccessGrantURI getInstance(String selfUrl){
			URI uri = URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new ServiceOrgOAuthAccessGrantURI(uri);
		}

		/**
		 * Inner query string for ServiceOrgOAuthAccessGrantURI.
		 */
		public class ServiceOrgOAuthAccessGrantURIQueryString extends QueryString{
			ServiceOrgOAuthAccessGrantURI uri = null;
			public ServiceOrgOAuthAccessGrantURIQueryString(ServiceOrgOAuthAccessGrantURI uri){
				super(uri);
				this.uri=uri;
			}
			public ServiceOrgOAuthAccessGrantURIQueryString(ServiceOrgOAuthAccessGrantURI uri,String queryStr){
				super(uri,queryStr);
				this.uri=uri;
			}

			/**
			 * Forwards limits and returns this.
			 */
			public ServiceOrgOAuthAccessGrantURIQueryString setLimit(int startIndex,int noOfResults){
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			/**
			 * Forwards criteria and returns this.
			 */
			public ServiceOrgOAuthAccessGrantURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Applies to the owner and returns it.
			 */
			public ServiceOrgOAuthAccessGrantURI build(){
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Builds a URI for one ServiceOrgProperties entry keyed by prop_name under a ServiceOrg.
	 */
	public static ServiceOrgPropertiesURI getServiceOrgPropertiesURI(Object org_type,Object zsoid,Object prop_name){
		return new ServiceOrgPropertiesURI(org_type,zsoid,prop_name);
	}
	/**
	 * Path ending at "ServiceOrgProperties" without prop_name.
	 */
	public static ServiceOrgPropertiesURI getServiceOrgPropertiesURI(Object org_type,Object zsoid){
		return new ServiceOrgPropertiesURI(org_type,zsoid);
	}
	/**
	 * Typed URI for ServiceOrgType.ServiceOrg.ServiceOrgProperties messages.
	 */
	public static class ServiceOrgPropertiesURI extends URI{
		/**
		 * Six segments with prop_name last.
		 */
		ServiceOrgPropertiesURI(Object org_type,Object zsoid,Object prop_name){
			super("accounts",combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgProperties",prop_name}));
		}

		/**
		 * Five segments without prop_name.
		 */
		ServiceOrgPropertiesURI(Object org_type,Object zsoid){
			super("accounts",combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgProperties"}));
		}

		/**
		 * Typed copy of a base URI; query string rebound, no auth header.
		 */
		ServiceOrgPropertiesURI(URI uri){
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		/**
		 * Narrows the setter return type.
		 */
		public ServiceOrgPropertiesURI setAuthHeader(AuthHeader authHeader){
			 super.setAuthHeader(authHeader);
			 return this;
		}
		/**
		 * Casts the base GET result to ServiceOrgProperties.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties GET()throws ResourceException{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties)super.GET();
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties[] GETS()throws ResourceException{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties[])super.GETS();
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties[] next()throws ResourceException{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties[])super.next();
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties[] previous()throws ResourceException{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties[])super.previous();
		}
		/**
		 * Posts and wraps the returned URI with this URI's auth header.
		 */
		public ServiceOrgPropertiesURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties m) throws ResourceException{
			URI uri = super.POST(m);
			return new ServiceOrgPropertiesURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * PUT with the same wrap.
		 */
		public ServiceOrgPropertiesURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties m) throws ResourceException{
			URI uri = super.PUT(m);
			return new ServiceOrgPropertiesURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * POSTONPUT with the same wrap.
		 */
		public ServiceOrgPropertiesURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties m) throws ResourceException{
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgPropertiesURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Returns the base POSTnGET message cast to ServiceOrgProperties.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties m) throws ResourceException{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties)super.POSTnGET(m);
		}
		/**
		 * Parses text into a typed query string owned by this URI.
		 */
		public ServiceOrgPropertiesURI setQueryString(String queryStr){
			return this.setQueryString(new ServiceOrgPropertiesURIQueryString(this,queryStr));
		}
		/**
		 * Normalises any QueryString through its text.
		 */
		public ServiceOrgPropertiesURI setQueryString(QueryString qs){
			return this.setQueryString(qs.toString());
		}
		/**
		 * Stores via the base and returns this.
		 */
		public ServiceOrgPropertiesURI setQueryString(ServiceOrgPropertiesURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Lazily attaches an empty typed query string.
		 */
		public ServiceOrgPropertiesURIQueryString getQueryString(){
			if(!hasQueryString()){
				setQueryString(new ServiceOrgPropertiesURIQueryString(this));
			}
			return (ServiceOrgPropertiesURIQueryString)super.getQueryString();
		}
		/**
		 * Resolves selfUrl with this URI's contexts; no auth header copied.
		 */
		public ServiceOrgPropertiesURI getInstance(String selfUrl){
			URI uri = URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new ServiceOrgPropertiesURI(uri);
		}

		/**
		 * Inner query string for ServiceOrgPropertiesURI.
		 */
		public class ServiceOrgPropertiesURIQueryString extends QueryString{
			ServiceOrgPropertiesURI uri = null;
			public ServiceOrgPropertiesURIQueryString(ServiceOrgPropertiesURI uri){
				super(uri);
				this.uri=uri;
			}
			public ServiceOrgPropertiesURIQueryString(ServiceOrgPropertiesURI uri,String queryStr){
				super(uri,queryStr);
				this.uri=uri;
			}

			/**
			 * Forwards limits and returns this.
			 */
			public ServiceOrgPropertiesURIQueryString setLimit(int startIndex,int noOfResults){
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			/**
			 * Forwards criteria and returns this.
			 */
			public ServiceOrgPropertiesURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Applies to the owner and returns it.
			 */
			public ServiceOrgPropertiesURI build(){
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Builds a URI for one PartnerZAAID entry directly under ServiceOrgType, keyed by child_zid;
	 * ("t", 8) gives {"ServiceOrgType","t","PartnerZAAID",8}.
	 */
	public static PartnerZAAIDURI getPartnerZAAIDURI(Object org_type,Object child_zid){
		return new PartnerZAAIDURI(org_type,child_zid);
	}
	/**
	 * Path ending at "PartnerZAAID" without child_zid.
	 */
	public static PartnerZAAIDURI getPartnerZAAIDURI(Object org_type){
		return new PartnerZAAIDURI(org_type);
	}
	/**
	 * Typed URI for ServiceOrgType.PartnerZAAID messages.
	 */
	public static class PartnerZAAIDURI extends URI{
		/**
		 * Four segments with child_zid last.
		 */
		PartnerZAAIDURI(Object org_type,Object child_zid){
			super("accounts",combine('/',new Object[]{"ServiceOrgType",org_type,"PartnerZAAID",child_zid}));
		}

		/**
		 * Three segments without child_zid.
		 */
		PartnerZAAIDURI(Object org_type){
			super("accounts",combine('/',new Object[]{"ServiceOrgType",org_type,"PartnerZAAID"}));
		}

		/**
		 * Typed copy of a base URI; query string rebound, no auth header.
		 */
		PartnerZAAIDURI(URI uri){
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		/**
		 * Narrows the setter return type.
		 */
		public PartnerZAAIDURI setAuthHeader(AuthHeader authHeader){
			 super.setAuthHeader(authHeader);
			 return this;
		}
		/**
		 * Casts the base GET result to PartnerZAAID.
		 */
		public AccountsInternalProto.ServiceOrgType.PartnerZAAID GET()throws ResourceException{
			return (AccountsInternalProto.ServiceOrgType.PartnerZAAID)super.GET();
		}
		public AccountsInternalProto.ServiceOrgType.PartnerZAAID[] GETS()throws ResourceException{
			return (AccountsInternalProto.ServiceOrgType.PartnerZAAID[])super.GETS();
		}
		public AccountsInternalProto.ServiceOrgType.PartnerZAAID[] next()throws ResourceException{
			return (AccountsInternalProto.ServiceOrgType.PartnerZAAID[])super.next();
		}
		public AccountsInternalProto.ServiceOrgType.PartnerZAAID[] previous()throws ResourceException{
			return (AccountsInternalProto.ServiceOrgType.PartnerZAAID[])super.previous();
		}
		/**
		 * Posts and wraps the returned URI with this URI's auth header.
		 */
		public PartnerZAAIDURI POST(AccountsInternalProto.ServiceOrgType.PartnerZAAID m) throws ResourceException{
			URI uri = super.POST(m);
			return new PartnerZAAIDURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * PUT with the same wrap.
		 */
		public PartnerZAAIDURI PUT(AccountsInternalProto.ServiceOrgType.PartnerZAAID m) throws ResourceException{
			URI uri = super.PUT(m);
			return new PartnerZAAIDURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * POSTONPUT with the same wrap.
		 */
		public PartnerZAAIDURI POSTONPUT(AccountsInternalProto.ServiceOrgType.PartnerZAAID m) throws ResourceException{
			URI uri = super.POSTONPUT(m);
			return new PartnerZAAIDURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Returns the base POSTnGET message cast to PartnerZAAID.
		 */
		public AccountsInternalProto.ServiceOrgType.PartnerZAAID POSTnGET(AccountsInternalProto.ServiceOrgType.PartnerZAAID m) throws ResourceException{
			return (AccountsInternalProto.ServiceOrgType.PartnerZAAID)super.POSTnGET(m);
		}
		/**
		 * Parses text into a typed query string owned by this URI.
		 */
		public PartnerZAAIDURI setQueryString(String queryStr){
			return this.setQueryString(new PartnerZAAIDURIQueryString(this,queryStr));
		}
		/**
		 * Normalises any QueryString through its text.
		 */
		public PartnerZAAIDURI setQueryString(QueryString qs){
			return this.setQueryString(qs.toString());
		}
		/**
		 * Stores via the base and returns this.
		 */
		public PartnerZAAIDURI setQueryString(PartnerZAAIDURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Lazily attaches an empty typed query string.
		 */
		public PartnerZAAIDURIQueryString getQueryString(){
			if(!hasQueryString()){
				setQueryString(new PartnerZAAIDURIQueryString(this));
			}
			return (PartnerZAAIDURIQueryString)super.getQueryString();
		}
		/**
		 * Resolves selfUrl with this URI's contexts; no auth header copied.
		 */
		public PartnerZAAIDURI getInstance(String selfUrl){
			URI uri = URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new PartnerZAAIDURI(uri);
		}

		/**
		 * Inner query string for PartnerZAAIDURI.
		 */
		public class PartnerZAAIDURIQueryString extends QueryString{
			PartnerZAAIDURI uri = null;
			public PartnerZAAIDURIQueryString(PartnerZAAIDURI uri){
				super(uri);
				this.uri=uri;
			}
			public PartnerZAAIDURIQueryString(PartnerZAAIDURI uri,String queryStr){
				super(uri,queryStr);
				this.uri=uri;
			}

			/**
			 * Forwards limits and returns this.
			 */
			public PartnerZAAIDURIQueryString setLimit(int startIndex,int noOfResults){
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			/**
			 * Forwards criteria and returns this.
			 */
			public PartnerZAAIDURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Applies to the owner and returns it.
			 */
			public PartnerZAAIDURI build(){
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Builds a top-level URI for one ISCUserTicketUsage entry; there is no ServiceOrgType prefix,
	 * so the segment array is just {"ISCUserTicketUsage", isc_ticket}.
	 */
	public static ISCUserTicketUsageURI getISCUserTicketUsageURI(Object isc_ticket){
		return new ISCUserTicketUsageURI(isc_ticket);
	}
	/**
	 * Top-level path with the single segment "ISCUserTicketUsage".
	 */
	public static ISCUserTicketUsageURI getISCUserTicketUsageURI(){
		return new ISCUserTicketUsageURI();
	}
	/**
	 * Typed URI for AccountsInternalProto.ISCUserTicketUsage messages, a top-level message rather
	 * than one nested in ServiceOrgType.
	 */
	public static class ISCUserTicketUsageURI extends URI{
		/**
		 * Two segments: the fixed name and isc_ticket.
		 */
		ISCUserTicketUsageURI(Object isc_ticket){
			super("accounts",combine('/',new Object[]{"ISCUserTicketUsage",isc_ticket}));
		}

		/**
		 * One segment, no key.
		 */
		ISCUserTicketUsageURI(){
			super("accounts",combine('/',new Object[]{"ISCUserTicketUsage"}));
		}

		/**
		 * Typed copy of a base URI; query string rebound, no auth header.
		 */
		ISCUserTicketUsageURI(URI uri){
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		/**
		 * Narrows the setter return type.
		 */
		public ISCUserTicketUsageURI setAuthHeader(AuthHeader authHeader){
			 super.setAuthHeader(authHeader);
			 return this;
		}
		/**
		 * Casts the base GET result to ISCUserTicketUsage.
		 */
		public AccountsInternalProto.ISCUserTicketUsage GET()throws ResourceException{
			return (AccountsInternalProto.ISCUserTicketUsage)super.GET();
		}
		public AccountsInternalProto.ISCUserTicketUsage[] GETS()throws ResourceException{
			return (AccountsInternalProto.ISCUserTicketUsage[])super.GETS();
		}
		public AccountsInternalProto.ISCUserTicketUsage[] next()throws ResourceException{
			return (AccountsInternalProto.ISCUserTicketUsage[])super.next();
		}
		public AccountsInternalProto.ISCUserTicketUsage[] previous()throws ResourceException{
			return (AccountsInternalProto.ISCUserTicketUsage[])super.previous();
		}
		/**
		 * Posts and wraps the returned URI with this URI's auth header.
		 */
		public ISCUserTicketUsageURI POST(AccountsInternalProto.ISCUserTicketUsage m) throws ResourceException{
			URI uri = super.POST(m);
			return new ISCUserTicketUsageURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * PUT with the same wrap.
		 */
		public ISCUserTicketUsageURI PUT(AccountsInternalProto.ISCUserTicketUsage m) throws ResourceException{
			URI uri = super.PUT(m);
			return new ISCUserTicketUsageURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * POSTONPUT with the same wrap.
		 */
		public ISCUserTicketUsageURI POSTONPUT(AccountsInternalProto.ISCUserTicketUsage m) throws ResourceException{
			URI uri = super.POSTONPUT(m);
			return new ISCUserTicketUsageURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Returns the base POSTnGET message cast to ISCUserTicketUsage.
		 */
		public AccountsInternalProto.ISCUserTicketUsage POSTnGET(AccountsInternalProto.ISCUserTicketUsage m) throws ResourceException{
			return (AccountsInternalProto.ISCUserTicketUsage)super.POSTnGET(m);
		}
		/**
		 * Parses text into a typed query string owned by this URI.
		 */
		public ISCUserTicketUsageURI setQueryString(String queryStr){
			return this.setQueryString(new ISCUserTicketUsageURIQueryString(this,queryStr));
		}
		/**
		 * Normalises any QueryString through its text.
		 */
		public ISCUserTicketUsageURI setQueryString(QueryString qs){
			return this.setQueryString(qs.toString());
		}
		/**
		 * Stores via the base and returns this.
		 */
		public ISCUserTicketUsageURI setQueryString(ISCUserTicketUsageURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Lazily attaches an empty typed query string.
		 */
		public ISCUserTicketUsageURIQueryString getQueryString(){
			if(!hasQueryString()){
				setQueryString(new ISCUserTicketUsageURIQueryString(this));
			}
			return (ISCUserTicketUsageURIQueryString)super.getQueryString();
		}
		/**
		 * Resolves selfUrl with this URI's contexts; no auth header copied.
		 */
		public ISCUserTicketUsageURI getInstance(String selfUrl){
			URI uri = URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new ISCUserTicketUsageURI(uri);
		}

		/**
		 * Inner query string for ISCUserTicketUsageURI.
		 */
		public class ISCUserTicketUsageURIQueryString extends QueryString{
			ISCUserTicketUsageURI uri = null;
			public ISCUserTicketUsageURIQueryString(ISCUserTicketUsageURI uri){
				super(uri);
				this.uri=uri;
			}
			public ISCUserTicketUsageURIQueryString(ISCUserTicketUsageURI uri,String queryStr){
				super(uri,queryStr);
				this.uri=uri;
			}

			/**
			 * Forwards limits and returns this.
			 */
			public ISCUserTicketUsageURIQueryString setLimit(int startIndex,int noOfResults){
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			/**
			 * Forwards criteria and returns this.
			 */
			public ISCUserTicketUsageURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Applies to the owner and returns it.
			 */
			public ISCUserTicketUsageURI build(){
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Builds a top-level URI for one InvitedUserDetails entry; the segment array is
	 * {"InvitedUserDetails", invited_user_autoid}.
	 */
	public static InvitedUserDetailsURI getInvitedUserDetailsURI(Object invited_user_autoid){
		return new InvitedUserDetailsURI(invited_user_autoid);
	}
	/**
	 * Top-level path with only "InvitedUserDetails".
	 */
	public static InvitedUserDetailsURI getInvitedUserDetailsURI(){
		return new InvitedUserDetailsURI();
	}

	/**
	 * Typed URI for AccountsInternalProto.InvitedUserDetails messages.
	 */
	public static class InvitedUserDetailsURI extends URI
	{
	    /**
	     * Two segments keyed by invited_user_autoid.
	     */
	    InvitedUserDetailsURI(Object invited_user_autoid)
	    {
	         super("accounts",combine('/',new Object[]{"InvitedUserDetails",invited_user_autoid}));
	    }
	    
	    /**
	     * One segment, no key.
	     */
	    InvitedUserDetailsURI()
	    {
	         super("accounts",combine('/',new Object[]{"InvitedUserDetails"}));
	    }

	    /**
	     * Typed copy of a base URI; query string rebound, no auth header.
	     */
	    InvitedUserDetailsURI(URI uri)
	    {
	         super("accounts",uri.getUniqueResourceName());
	    			this.setQueryString((QueryString)uri.getQueryString());
	    			this.setRepresentation(uri.getRepresentation());
	    }
	    
	    /**
	     * Narrows the setter return type.
	     */
	    public InvitedUserDetailsURI setAuthHeader( AuthHeader auth)
	    {
	    			super.setAuthHeader(auth);
	    			return this;
	    }
	
	    /**
	     * Casts the base GET result to InvitedUserDetails.
	     */
	    public AccountsInternalProto.InvitedUserDetails GET() throws ResourceException
	    {
	    		return (AccountsInternalProto.InvitedUserDetails)super.GET();
	    }
	    
	  	/**
	  	 * Casts the base GETS array to InvitedUserDetails[].
	  	 */
	  	public AccountsInternalProto.InvitedUserDetails[] GETS() throws ResourceException{
		   	return (AccountsInternalProto.InvitedUserDetails[])super.GETS();
		}
	  	/**
	  	 * Casts the base next() array.
	  	 */
	  	public AccountsInternalProto.InvitedUserDetails[] next() throws ResourceException{
		   	return (AccountsInternalProto.InvitedUserDetails[])super.next();
		}
	  	/**
	  	 * Casts the base previous() array.
	  	 */
	  	public AccountsInternalProto.InvitedUserDetails[] previous() throws ResourceException{
		   	return (AccountsInternalProto.InvitedUserDetails[])super.previous();
		}
	
	    /**
	     * Posts and wraps the returned URI with this URI's auth header.
	     */
	    public  InvitedUserDetailsURI POST(AccountsInternalProto.InvitedUserDetails m) throws ResourceException
	    {
	    		URI uri = super.POST(m); 
	    		return new InvitedUserDetailsURI(uri).setAuthHeader(this.getAuthHeader());
	    }
	
	    /**
	     * PUT with the same wrap.
	     */
	    public  InvitedUserDetailsURI PUT(AccountsInternalProto.InvitedUserDetails m) throws ResourceException
	    {
	    		URI uri = super.PUT(m); 
	    		return new InvitedUserDetailsURI(uri).setAuthHeader(this.getAuthHeader());
	    }
	
	    
	
	    /**
	     * POSTONPUT with the same wrap.
	     */
	    public  InvitedUserDetailsURI POSTONPUT(AccountsInternalProto.InvitedUserDetails m) throws ResourceException
	    {
	    		  URI uri = super.POSTONPUT(m); 
	    		  return new InvitedUserDetailsURI(uri).setAuthHeader(this.getAuthHeader());
	    }
	
	     /**
	      * Returns the base POSTnGET message cast to InvitedUserDetails.
	      */
	     public AccountsInternalProto.InvitedUserDetails POSTnGET(AccountsInternalProto.InvitedUserDetails m) throws ResourceException
	     {
	    			return (AccountsInternalProto.InvitedUserDetails)super.POSTnGET(m);
	    }
	    /**
	     * Parses text into a typed query string owned by this URI.
	     */
	    @Override
	    public InvitedUserDetailsURI setQueryString(String queryStr) {
	        return setQueryString(new InvitedUserDetailsURIQueryString(this, queryStr));
	    }
	     /**
	      * Normalises any QueryString through its text.
	      */
	     @Override
	     public InvitedUserDetailsURI setQueryString(QueryString qs) {
	        return this.setQueryString(qs.toString());
	    }
	    /**
	     * Stores via the base and returns this.
	     */
	    public InvitedUserDetailsURI setQueryString(InvitedUserDetailsURIQueryString qs) {
	        super.setQueryString(qs);
	        return this;
	    }
	
	    /**
	     * Lazily attaches an empty typed query string.
	     */
	    @Override
	    public InvitedUserDetailsURIQueryString getQueryString() {
	        if (!this.hasQueryString()) {
	            this.setQueryString(new InvitedUserDetailsURIQueryString(this));
	        }
	        return (InvitedUserDetailsURIQueryString) super.getQueryString();
	    }
	
	    /**
	     * Resolves selfUrl with this URI's contexts; no auth header copied.
	     */
	    public InvitedUserDetailsURI getInstance(String selfUrl){
	    	   URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
	        return new InvitedUserDetailsURI(uri);
	    }
	    
	     /**
	      * Inner query string for InvitedUserDetailsURI.
	      */
	     public class InvitedUserDetailsURIQueryString extends QueryString
	     {
	    	 InvitedUserDetailsURI uri = null;
	         public InvitedUserDetailsURIQueryString(InvitedUserDetailsURI uri) {
	            super(uri);
	            this.uri = uri;
	        }
	
	        public InvitedUserDetailsURIQueryString(InvitedUserDetailsURI uri, String queryStr) {
	            super(uri, queryStr);
	            this.uri = uri;
	        }
	
	        /**
	         * Forwards limits and returns this.
	         */
	        @Override
	        public InvitedUserDetailsURIQueryString setLimit(int startIndex, int noOfResults) {
	            super.setLimit(startIndex, noOfResults);
	            return this;
	        }
	
	        /**
	         * Forwards criteria and returns this.
	         */
	        @Override
	        public InvitedUserDetailsURIQueryString setCriteria(Criteria criteria) {
	            super.setCriteria(criteria);
	            return this;
	        }
	        
	        /**
	         * Applies to the owner and returns it.
	         */
	        @Override
	    	public InvitedUserDetailsURI build()
	    	{
	    		return this.uri.setQueryString(this);
	    	}
	    }
	}
	
	
	/**
	 * Builds a top-level URI for one OAuthTokenUsage entry keyed by user_id; the segment array is
	 * {"OAuthTokenUsage", user_id}.
	 */
	public static OAuthTokenUsageURI getOAuthTokenUsageURI(Object  user_id)
	{
	    return new OAuthTokenUsageURI(user_id);
	}
	
	/**
	 * Top-level path with only "OAuthTokenUsage".
	 */
	public static OAuthTokenUsageURI getOAuthTokenUsageURI()
	{
	    return new OAuthTokenUsageURI();
	}
	
	
	/**
	 * Typed URI for AccountsInternalProto.OAuthTokenUsage messages.
	 */
	public static class OAuthTokenUsageURI extends URI
	{
	    /**
	     * Two segments keyed by user_id.
	     */
	    OAuthTokenUsageURI(Object  user_id)
	    {
	         super("accounts",combine('/',new Object[]{"OAuthTokenUsage",user_id}));
	    }
	    
	    /**
	     * One segment, no key.
	     */
	    OAuthTokenUsageURI()
	    {
	         super("accounts",combine('/',new Object[]{"OAuthTokenUsage"}));
	    }
	
	    /**
	     * Typed copy of a base URI; query string rebound, no auth header.
	     */
	    OAuthTokenUsageURI(URI uri)
	    {
	         super("accounts",uri.getUniqueResourceName());
	    			this.setQueryString((QueryString)uri.getQueryString());
	    			this.setRepresentation(uri.getRepresentation());
	    }
	    
	    /**
	     * Narrows the setter return type.
	     */
	    public OAuthTokenUsageURI setAuthHeader( AuthHeader auth)
	    {
	    			super.setAuthHeader(auth);
	    			return this;
	    }
	
	    /**
	     * Casts the base GET result to OAuthTokenUsage.
	     */
	    public AccountsInternalProto.OAuthTokenUsage GET() throws ResourceException
	    {
	    		return (AccountsInternalProto.OAuthTokenUsage)super.GET();
	    }
	    
	  	/**
	  	 * Casts the base GETS array to OAuthTokenUsage[].
	  	 */
	  	public AccountsInternalProto.OAuthTokenUsage[] GETS() throws ResourceException{
		   	return (AccountsInternalProto.OAuthTokenUsage[])super.GETS();
		}
	  	public AccountsInternalProto.OAuthTokenUsage[] next() throws ResourceException{
		   	return (AccountsInternalProto.OAuthTokenUsage[])super.next();
		}
	  	public AccountsInternalProto.OAuthTokenUsage[] previous() throws ResourceException{
		   	return (AccountsInternalProto.OAuthTokenUsage[])super.previous();
		}
	
	    /**
	     * Posts and wraps the returned URI with this URI's auth header.
	     */
	    public  OAuthTokenUsageURI POST(AccountsInternalProto.OAuthTokenUsage m) throws ResourceException
	    {
	    		URI uri = super.POST(m); 
	    		return new OAuthTokenUsageURI(uri).setAuthHeader(this.getAuthHeader());
	    }
	
	    /**
	     * PUT with the same wrap.
	     */
	    public  OAuthTokenUsageURI PUT(AccountsInternalProto.OAuthTokenUsage m) throws ResourceException
	    {
	    		URI uri = super.PUT(m); 
	    		return new OAuthTokenUsageURI(uri).setAuthHeader(this.getAuthHeader());
	    }
	
	    
	
	    /**
	     * POSTONPUT with the same wrap.
	     */
	    public  OAuthTokenUsageURI POSTONPUT(AccountsInternalProto.OAuthTokenUsage m) throws ResourceException
	    {
	    		  URI uri = super.POSTONPUT(m); 
	    		  return new OAuthTokenUsageURI(uri).setAuthHeader(this.getAuthHeader());
	    }
	
	     /**
	      * Returns the base POSTnGET message cast to OAuthTokenUsage.
	      */
	     public AccountsInternalProto.OAuthTokenUsage POSTnGET(AccountsInternalProto.OAuthTokenUsage m) throws ResourceException
	     {
	    			return (AccountsInternalProto.OAuthTokenUsage)super.POSTnGET(m);
	    }
	    /**
	     * Parses text into a typed query string owned by this URI.
	     */
	    @Override
	    public OAuthTokenUsageURI setQueryString(String queryStr) {
	        return setQueryString(new OAuthTokenUsageURIQueryString(this, queryStr));
	    }
	     /**
	      * Normalises any QueryString through its text.
	      */
	     @Override
	     public OAuthTokenUsageURI setQueryString(QueryString qs) {
	        return this.setQueryString(qs.toString());
	    }
	    /**
	     * Stores via the base and returns this.
	     */
	    public OAuthTokenUsageURI setQueryString(OAuthTokenUsageURIQueryString qs) {
	        super.setQueryString(qs);
	        return this;
	    }
	
	    /**
	     * Lazily attaches an empty typed query string.
	     */
	    @Override
	    public OAuthTokenUsageURIQueryString getQueryString() {
	        if (!this.hasQueryString()) {
	            this.setQueryString(new OAuthTokenUsageURIQueryString(this));
	        }
	        return (OAuthTokenUsageURIQueryString) super.getQueryString();
	    }
	
	    /**
	     * Resolves selfUrl with this URI's contexts; no auth header copied.
	     */
	    public OAuthTokenUsageURI getInstance(String selfUrl){
	    	   URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
	        return new OAuthTokenUsageURI(uri);
	    }
	    
	     /**
	      * Inner query string for OAuthTokenUsageURI.
	      */
	     public class OAuthTokenUsageURIQueryString extends QueryString
	     {
	    	 OAuthTokenUsageURI uri = null;
	         public OAuthTokenUsageURIQueryString(OAuthTokenUsageURI uri) {
	            super(uri);
	            this.uri = uri;
	        }
	
	        public OAuthTokenUsageURIQueryString(OAuthTokenUsageURI uri, String queryStr) {
	            super(uri, queryStr);
	            this.uri = uri;
	        }
	
	        /**
	         * Forwards limits and returns this.
	         */
	        @Override
	        public OAuthTokenUsageURIQueryString setLimit(int startIndex, int noOfResults) {
	            super.setLimit(startIndex, noOfResults);
	            return this;
	        }
	
	        /**
	         * Forwards criteria and returns this.
	         */
	        @Override
	        public OAuthTokenUsageURIQueryString setCriteria(Criteria criteria) {
	            super.setCriteria(criteria);
	            return this;
	        }
	        
	        /**
	         * Applies to the owner and returns it.
	         */
	        @Override
	    	public OAuthTokenUsageURI build()
	    	{
	    		return this.uri.setQueryString(this);
	    	}
	    }
	}
	
	
	/**
	 * Builds a top-level URI for one RoleAccessCheck keyed by role; RoleResourceMappingsURI nests
	 * under this path.
	 */
	public static RoleAccessCheckURI getRoleAccessCheckURI(Object  role)
	{
	    return new RoleAccessCheckURI(role);
	}
	
	/**
	 * Top-level path with only "RoleAccessCheck".
	 */
	public static RoleAccessCheckURI getRoleAccessCheckURI()
	{
	    return new RoleAccessCheckURI();
	}
	
	
	/**
	 * Typed URI for AccountsInternalProto.RoleAccessCheck messages.
	 */
	public static class RoleAccessCheckURI extends URI
	{
	    /**
	     * Two segments: {"RoleAccessCheck", role}.
	     */
	    RoleAccessCheckURI(Object  role)
	    {
	         super("accounts",combine('/',new Object[]{"RoleAccessCheck",role}));
	    }
	    
	    /**
	     * One segment, no key.
	     */
	    RoleAccessCheckURI()
	    {
	         super("accounts",combine('/',new Object[]{"RoleAccessCheck"}));
	    }
	
	    /**
	     * Typed copy of a base URI; query string rebound, no auth header.
	     */
	    RoleAccessCheckURI(URI uri)
	    {
	         super("accounts",uri.getUniqueResourceName());
	    			this.setQueryString((QueryString)uri.getQueryString());
	    			this.setRepresentation(uri.getRepresentation());
	    }
	    
	    /**
	     * Narrows the setter return type.
	     */
	    public RoleAccessCheckURI setAuthHeader( AuthHeader auth)
	    {
	    			super.setAuthHeader(auth);
	    			return this;
	    }
	
	    /**
	     * Casts the base GET result to RoleAccessCheck.
	     */
	    public AccountsInternalProto.RoleAccessCheck GET() throws ResourceException
	    {
	    		return (AccountsInternalProto.RoleAccessCheck)super.GET();
	    }
	    
	  	/**
	  	 * Casts the base GETS array to RoleAccessCheck[].
	  	 */
	  	public AccountsInternalProto.RoleAccessCheck[] GETS() throws ResourceException{
		   	return (AccountsInternalProto.RoleAccessCheck[])super.GETS();
		}
	  	public AccountsInternalProto.RoleAccessCheck[] next() throws ResourceException{
		   	return (AccountsInternalProto.RoleAccessCheck[])super.next();
		}
	  	public AccountsInternalProto.RoleAccessCheck[] previous() throws ResourceException{
		   	return (AccountsInternalProto.RoleAccessCheck[])super.previous();
		}
	
	    /**
	     * Posts and wraps the returned URI with this URI's auth header.
	     */
	    public  RoleAccessCheckURI POST(AccountsInternalProto.RoleAccessCheck m) throws ResourceException
	    {
	    		URI uri = super.POST(m); 
	    		return new RoleAccessCheckURI(uri).setAuthHeader(this.getAuthHeader());
	    }
	
	    /**
	     * PUT with the same wrap.
	     */
	    public  RoleAccessCheckURI PUT(AccountsInternalProto.RoleAccessCheck m) throws ResourceException
	    {
	    		URI uri = super.PUT(m); 
	    		return new RoleAccessCheckURI(uri).setAuthHeader(this.getAuthHeader());
	    }
	
	    
	
	    /**
	     * POSTONPUT with the same wrap.
	     */
	    public  RoleAccessCheckURI POSTONPUT(AccountsInternalProto.RoleAccessCheck m) throws ResourceException
	    {
	    		  URI uri = super.POSTONPUT(m); 
	    		  return new RoleAccessCheckURI(uri).setAuthHeader(this.getAuthHeader());
	    }
	
	     /**
	      * Returns the base POSTnGET message cast to RoleAccessCheck.
	      */
	     public AccountsInternalProto.RoleAccessCheck POSTnGET(AccountsInternalProto.RoleAccessCheck m) throws ResourceException
	     {
	    			return (AccountsInternalProto.RoleAccessCheck)super.POSTnGET(m);
	    }
	    /**
	     * Parses text into a typed query string owned by this URI.
	     */
	    @Override
	    public RoleAccessCheckURI setQueryString(String queryStr) {
	        return setQueryString(new RoleAccessCheckURIQueryString(this, queryStr));
	    }
	     /**
	      * Normalises any QueryString through its text.
	      */
	     @Override
	     public RoleAccessCheckURI setQueryString(QueryString qs) {
	        return this.setQueryString(qs.toString());
	    }
	    /**
	     * Stores via the base and returns this.
	     */
	    public RoleAccessCheckURI setQueryString(RoleAccessCheckURIQueryString qs) {
	        super.setQueryString(qs);
	        return this;
	    }
	
	    /**
	     * Lazily attaches an empty typed query string.
	     */
	    @Override
	    public RoleAccessCheckURIQueryString getQueryString() {
	        if (!this.hasQueryString()) {
	            this.setQueryString(new RoleAccessCheckURIQueryString(this));
	        }
	        return (RoleAccessCheckURIQueryString) super.getQueryString();
	    }
	
	    /**
	     * Resolves selfUrl with this URI's contexts; no auth header copied.
	     */
	    public RoleAccessCheckURI getInstance(String selfUrl){
	    	   URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
	        return new RoleAccessCheckURI(uri);
	    }
	    
	     /**
	      * Inner query string for RoleAccessCheckURI.
	      */
	     public class RoleAccessCheckURIQueryString extends QueryString
	     {
	    	 RoleAccessCheckURI uri = null;
	         public RoleAccessCheckURIQueryString(RoleAccessCheckURI uri) {
	            super(uri);
	            this.uri = uri;
	        }
	
	        public RoleAccessCheckURIQueryString(RoleAccessCheckURI uri, String queryStr) {
	            super(uri, queryStr);
	            this.uri = uri;
	        }
	
	        /**
	         * Forwards limits and returns this.
	         */
	        @Override
	        public RoleAccessCheckURIQueryString setLimit(int startIndex, int noOfResults) {
	            super.setLimit(startIndex, noOfResults);
	            return this;
	        }
	
	        /**
	         * Forwards criteria and returns this.
	         */
	        @Override
	        public RoleAccessCheckURIQueryString setCriteria(Criteria criteria) {
	            super.setCriteria(criteria);
	            return this;
	        }
	        
	        /**
	         * Applies to the owner and returns it.
	         */
	        @Override
	    	public RoleAccessCheckURI build()
	    	{
	    		return this.uri.setQueryString(this);
	    	}
	    }
	}
	
	
	/**
	 * Builds a URI for one RoleResourceMappings entry under a RoleAccessCheck; ("admin", "r1")
	 * gives {"RoleAccessCheck","admin","RoleResourceMappings","r1"}.
	 */
	public static RoleResourceMappingsURI getRoleResourceMappingsURI(Object  role,Object  resource)
	{
	    return new RoleResourceMappingsURI(role,resource);
	}
	
	/**
	 * Path ending at "RoleResourceMappings" without a resource key.
	 */
	public static RoleResourceMappingsURI getRoleResourceMappingsURI(Object  role)
	{
	    return new RoleResourceMappingsURI(role);
	}
	
	
	/**
	 * Typed URI for AccountsInternalProto.RoleAccessCheck.RoleResourceMappings messages.
	 */
	public static class RoleResourceMappingsURI extends URI
	{
	    /**
	     * Four segments keyed by role and resource.
	     */
	    RoleResourceMappingsURI(Object  role,Object  resource)
	    {
	         super("accounts",combine('/',new Object[]{"RoleAccessCheck",role,"RoleResourceMappings",resource}));
	    }
	    
	    /**
	     * Three segments without resource.
	     */
	    RoleResourceMappingsURI(Object  role)
	    {
	         super("accounts",combine('/',new Object[]{"RoleAccessCheck",role,"RoleResourceMappings"}));
	    }
	
	    /**
	     * Typed copy of a base URI; query string rebound, no auth header.
	     */
	    RoleResourceMappingsURI(URI uri)
	    {
	         super("accounts",uri.getUniqueResourceName());
	    			this.setQueryString((QueryString)uri.getQueryString());
	    			this.setRepresentation(uri.getRepresentation());
	    }
	    
	    /**
	     * Narrows the setter return type.
	     */
	    public RoleResourceMappingsURI setAuthHeader( AuthHeader auth)
	    {
	    			super.setAuthHeader(auth);
	    			return this;
	    }
	
	    /**
	     * Casts the base GET result to RoleResourceMappings.
	     */
	    public AccountsInternalProto.RoleAccessCheck.RoleResourceMappings GET() throws ResourceException
	    {
	    		return (AccountsInternalProto.RoleAccessCheck.RoleResourceMappings)super.GET();
	    }
	    
	  	/**
	  	 * Casts the base GETS array to RoleResourceMappings[].
	  	 */
	  	public AccountsInternalProto.RoleAccessCheck.RoleResourceMappings[] GETS() throws ResourceException{
		   	return (AccountsInternalProto.RoleAccessCheck.RoleResourceMappings[])super.GETS();
		}
	  	public AccountsInternalProto.RoleAccessCheck.RoleResourceMappings[] next() throws ResourceException{
		   	return (AccountsInternalProto.RoleAccessCheck.RoleResourceMappings[])super.next();
		}
	  	public AccountsInternalProto.RoleAccessCheck.RoleResourceMappings[] previous() throws ResourceException{
		   	return (AccountsInternalProto.RoleAccessCheck.RoleResourceMappings[])super.previous();
		}
	
	    /**
	     * Posts and wraps the returned URI with this URI's auth header.
	     */
	    public  RoleResourceMappingsURI POST(AccountsInternalProto.RoleAccessCheck.RoleResourceMappings m) throws ResourceException
	    {
	    		URI uri = super.POST(m); 
	    		return new RoleResourceMappingsURI(uri).setAuthHeader(this.getAuthHeader());
	    }
	
	    /**
	     * PUT with the same wrap.
	     */
	    public  RoleResourceMappingsURI PUT(AccountsInternalProto.RoleAccessCheck.RoleResourceMappings m) throws ResourceException
	    {
	    		URI uri = super.PUT(m); 
	    		return new RoleResourceMappingsURI(uri).setAuthHeader(this.getAuthHeader());
	    }
	
	    
	
	    /**
	     * POSTONPUT with the same wrap.
	     */
	    public  RoleResourceMappingsURI POSTONPUT(AccountsInternalProto.RoleAccessCheck.RoleResourceMappings m) throws ResourceException
	    {
	    		  URI uri = super.POSTONPUT(m); 
	    		  return new RoleResourceMappingsURI(uri).setAuthHeader(this.getAuthHeader());
	    }
	
	     /**
	      * Returns the base POSTnGET message cast to RoleResourceMappings.
	      */
	     public AccountsInternalProto.RoleAccessCheck.RoleResourceMappings POSTnGET(AccountsInternalProto.RoleAccessCheck.RoleResourceMappings m) throws ResourceException
	     {
	    			return (AccountsInternalProto.RoleAccessCheck.RoleResourceMappings)super.POSTnGET(m);
	    }
	    /**
	     * Parses text into a typed query string owned by this URI.
	     */
	    @Override
	    public RoleResourceMappingsURI setQueryString(String queryStr) {
	        return setQueryString(new RoleResourceMappingsURIQueryString(this, queryStr));
	    }
	     /**
	      * Normalises any QueryString through its text.
	      */
	     @Override
	     public RoleResourceMappingsURI setQueryString(QueryString qs) {
	        return this.setQueryString(qs.toString());
	    }
	    /**
	     * Stores via the base and returns this.
	     */
	    public RoleResourceMappingsURI setQueryString(RoleResourceMappingsURIQueryString qs) {
	        super.setQueryString(qs);
	        return this;
	    }
	
	    /**
	     * Lazily attaches an empty typed query string.
	     */
	    @Override
	    public RoleResourceMappingsURIQueryString getQueryString() {
	        if (!this.hasQueryString()) {
	            this.setQueryString(new RoleResourceMappingsURIQueryString(this));
	        }
	        return (RoleResourceMappingsURIQueryString) super.getQueryString();
	    }
	
	    /**
	     * Resolves selfUrl with this URI's contexts; no auth header copied.
	     */
	    public RoleResourceMappingsURI getInstance(String selfUrl){
	    	   URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
	        return new RoleResourceMappingsURI(uri);
	    }
	    
	     /**
	      * Inner query string for RoleResourceMappingsURI.
	      */
	     public class RoleResourceMappingsURIQueryString extends QueryString
	     {
	    	 RoleResourceMappingsURI uri = null;
	         public RoleResourceMappingsURIQueryString(RoleResourceMappingsURI uri) {
	            super(uri);
	            this.uri = uri;
	        }
	
	        public RoleResourceMappingsURIQueryString(RoleResourceMappingsURI uri, String queryStr) {
	            super(uri, queryStr);
	            this.uri = uri;
	        }
	
	        /**
	         * Forwards limits and returns this.
	         */
	        @Override
	        public RoleResourceMappingsURIQueryString setLimit(int startIndex, int noOfResults) {
	            super.setLimit(startIndex, noOfResults);
	            return this;
	        }
	
	        /**
	         * Forwards criteria and returns this.
	         */
	        @Override
	        public RoleResourceMappingsURIQueryString setCriteria(Criteria criteria) {
	            super.setCriteria(criteria);
	            return this;
	        }
	        
	        /**
	         * Applies to the owner and returns it.
	         */
	        @Override
	    	public RoleResourceMappingsURI build()
	    	{
	    		return this.uri.setQueryString(this);
	    	}
	    }
	}
	
	
	/**
	 * Builds a top-level URI for one CacheDataStore entry keyed by key; the segment array is
	 * {"CacheDataStore", key}.
	 */
	public static CacheDataStoreURI getCacheDataStoreURI(Object  key)
	{
	    return new CacheDataStoreURI(key);
	}
	
	/**
	 * Top-level path with only "CacheDataStore".
	 */
	public static CacheDataStoreURI getCacheDataStoreURI()
	{
	    return new CacheDataStoreURI();
	}

	/**
	 * Typed URI for AccountsInternalProto.CacheDataStore messages.
	 */
	public static class CacheDataStoreURI extends URI
	{
	    /**
	     * Two segments with key last.
	     */
	    CacheDataStoreURI(Object key)
	    {
	         super("accounts",combine('/',new Object[]{"CacheDataStore",key}));
	    }
	    
	    /**
	     * One segment, no key.
	     */
	    CacheDataStoreURI()
	    {
	         super("accounts",combine('/',new Object[]{"CacheDataStore"}));
	    }

	    /**
	     * Typed copy of a base URI; query string rebound, no auth header.
	     */
	    CacheDataStoreURI(URI uri)
	    {
	         super("accounts",uri.getUniqueResourceName());
	    			this.setQueryString((QueryString)uri.getQueryString());
	    			this.setRepresentation(uri.getRepresentation());
	    }
	    
	    /**
	     * Narrows the setter return type.
	     */
	    public CacheDataStoreURI setAuthHeader( AuthHeader auth)
	    {
	    			super.setAuthHeader(auth);
	    			return this;
	    }
	
	    /**
	     * Casts the base GET result to CacheDataStore.
	     */
	    public AccountsInternalProto.CacheDataStore GET() throws ResourceException
	    {
	    		return (AccountsInternalProto.CacheDataStore)super.GET();
	    }
	    
	  	/**
	  	 * Casts the base GETS array to CacheDataStore[].
	  	 */
	  	public AccountsInternalProto.CacheDataStore[] GETS() throws ResourceException{
		   	return (AccountsInternalProto.CacheDataStore[])super.GETS();
		}
	  	public AccountsInternalProto.CacheDataStore[] next() throws ResourceException{
		   	return (AccountsInternalProto.CacheDataStore[])super.next();
		}
	  	public AccountsInternalProto.CacheDataStore[] previous() throws ResourceException{
		   	return (AccountsInternalProto.CacheDataStore[])super.previous();
		}
	
	    /**
	     * Posts and wraps the returned URI with this URI's auth header.
	     */
	    public  CacheDataStoreURI POST(AccountsInternalProto.CacheDataStore m) throws ResourceException
	    {
	    		URI uri = super.POST(m); 
	    		return new CacheDataStoreURI(uri).setAuthHeader(this.getAuthHeader());
	    }
	
	    /**
	     * PUT with the same wrap.
	     */
	    public  CacheDataStoreURI PUT(AccountsInternalProto.CacheDataStore m) throws ResourceException
	    {
	    		URI uri = super.PUT(m); 
	    		return new CacheDataStoreURI(uri).setAuthHeader(this.getAuthHeader());
	    }

	    /**
	     * POSTONPUT with the same wrap.
	     */
	    public  CacheDataStoreURI POSTONPUT(AccountsInternalProto.CacheDataStore m) throws ResourceException
	    {
	    		  URI uri = super.POSTONPUT(m); 
	    		  return new CacheDataStoreURI(uri).setAuthHeader(this.getAuthHeader());
	    }
	
	     /**
	      * Returns the base POSTnGET message cast to CacheDataStore.
	      */
	     public AccountsInternalProto.CacheDataStore POSTnGET(AccountsInternalProto.CacheDataStore m) throws ResourceException
	     {
	    			return (AccountsInternalProto.CacheDataStore)super.POSTnGET(m);
	    }
	    /**
	     * Parses text into the CacheDataStoreURIQueryString nested in this class; inside
	     * CacheDataStoreURI that simple name means the nested class, not the same-named member of
	     * AccountsInternal below.
	     */
	    @Override
	    public CacheDataStoreURI setQueryString(String queryStr) {
	        return setQueryString(new CacheDataStoreURIQueryString(this, queryStr));
	    }
	     /**
	      * Normalises any QueryString through its text.
	      */
	     @Override
	     public CacheDataStoreURI setQueryString(QueryString qs) {
	        return this.setQueryString(qs.toString());
	    }
	    /**
	     * Stores via the base and returns this.
	     */
	    public CacheDataStoreURI setQueryString(CacheDataStoreURIQueryString qs) {
	        super.setQueryString(qs);
	        return this;
	    }
	
	    /**
	     * Lazily attaches an empty typed query string.
	     */
	    @Override
	    public CacheDataStoreURIQueryString getQueryString() {
	        if (!this.hasQueryString()) {
	            this.setQueryString(new CacheDataStoreURIQueryString(this));
	        }
	        return (CacheDataStoreURIQueryString) super.getQueryString();
	    }
	
	    /**
	     * Resolves selfUrl with this URI's contexts; no auth header copied.
	     */
	    public CacheDataStoreURI getInstance(String selfUrl){
	    	   URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
	        return new CacheDataStoreURI(uri);
	    }
	    
	     /**
	      * Inner query string for CacheDataStoreURI.
	      */
	     public class CacheDataStoreURIQueryString extends QueryString
	     {
	    	 CacheDataStoreURI uri = null;
	         public CacheDataStoreURIQueryString(CacheDataStoreURI uri) {
	            super(uri);
	            this.uri = uri;
	        }
	
	        public CacheDataStoreURIQueryString(CacheDataStoreURI uri, String queryStr) {
	            super(uri, queryStr);
	            this.uri = uri;
	        }
	
	        /**
	         * Forwards limits and returns this.
	         */
	        @Override
	        public CacheDataStoreURIQueryString setLimit(int startIndex, int noOfResults) {
	            super.setLimit(startIndex, noOfResults);
	            return this;
	        }
	
	        /**
	         * Forwards criteria and returns this.
	         */
	        @Override
	        public CacheDataStoreURIQueryString setCriteria(Criteria criteria) {
	            super.setCriteria(criteria);
	            return this;
	        }
	        
	        /**
	         * Applies to the owner and returns it.
	         */
	        @Override
	    	public CacheDataStoreURI build()
	    	{
	    		return this.uri.setQueryString(this);
	    	}
	    }
	}

	     /**
	      * A member class of AccountsInternal itself, separate from the class of the same name
	      * nested in CacheDataStoreURI; being non-static, constructing it needs an enclosing
	      * AccountsInternal instance.
	      */
	     public class CacheDataStoreURIQueryString extends QueryString
	     {
	    	 /**
	    	  * Owner URI that build() hands this query string to.
	    	  */
	    	 CacheDataStoreURI uri = null;
	         /**
	          * Binds to the given CacheDataStoreURI through the base QueryString constructor.
	          */
	         public CacheDataStoreURIQueryString(CacheDataStoreURI uri) {
	            super(uri);
	            this.uri = uri;
	        }
	
	        /**
	         * Parses queryStr through the base constructor and records the owner.
	         */
	        public CacheDataStoreURIQueryString(CacheDataStoreURI uri, String queryStr) {
	            super(uri, queryStr);
	            this.uri = uri;
	        }
	
	        /**
	         * Forwards limits and returns this.
	         */
	        @Override
	        public CacheDataStoreURIQueryString setLimit(int startIndex, int noOfResults) {
	            super.setLimit(startIndex, noOfResults);
	            return this;
	        }
	
	        /**
	         * Forwards criteria and returns this.
	         */
	        @Override
	        public CacheDataStoreURIQueryString setCriteria(Criteria criteria) {
	            super.setCriteria(criteria);
	            return this;
	        }
	        
	        /**
	         * The owner has no overload for this class, so this call resolves to its
	         * setQueryString(QueryString), which copies the text into a new
	         * CacheDataStoreURI.CacheDataStoreURIQueryString; the owner ends up holding that copy,
	         * not this object.
	         */
	        @Override
	    	public CacheDataStoreURI build()
	    	{
	    		return this.uri.setQueryString(this);
	    	}
	    }
}
