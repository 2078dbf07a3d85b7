/*
 * Defines column-name enums and typed REST handles for a set of record tables in the "accounts"
 * service. Each enum in RESOURCE gives column strings equal to its constant names, a lowercase
 * table key, and a storage name taken from RESTUtil.checkROTable. Each URI subclass is made by a
 * static factory that hands path segments to the inherited combine helper. An auth header and a
 * query string can then be attached before the inherited GET, GETS, next, previous, POST, PUT,
 * POSTONPUT and POSTnGET calls, whose results are cast to the matching AuditResourceProto message.
 * Write calls rewrap the URI they get back in the same subclass and then set the caller's auth
 * header on it, because the copying constructor does not carry that header. Each nested
 * query-string type keeps a reference to its URI so that build() can install it there and return
 * that URI for the request.
 */
package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.resource.util.RESTUtil;

/**
 * Holds only static members: the RESOURCE enums and, for each resource, one or two public static
 * factories paired with a URI subclass. No member shown here reads or writes instance state of its
 * own.
 */
public class AuditResource extends Accounts
{
	/**
	 * Groups the column enums, all built to one shape: constants named exactly as columns,
	 * column() returning name(), a static table() with a fixed lowercase key, and a static
	 * sqlname() that passes "accounts", that key and a capitalised name to RESTUtil.checkROTable.
	 * Adding a column means adding a constant, and its spelling becomes the column string with no
	 * mapping in between.
	 */
	public static class RESOURCE
	{
		/**
		 * Ten columns. Declaration order fixes ordinal() and the order of values(). Here APP_ID
		 * has ordinal 8 and OPERATION_ID has 9, while ACCOUNTAUDITTEMPLATE puts them at 3 and 4,
		 * so any code that indexes by ordinal must not mix the two enums.
		 */
		public enum ACCOUNTAUDIT
		{
			ARID,
			ZAID,
			ZUID,
			IP_ADDRESS,
			REFERRER,
			TOKEN_DIGEST,
			USER_AGENT,
			CREATED_TIME,
			APP_ID,
			OPERATION_ID;
			/**
			 * Returns the constant's own identifier, so ACCOUNTAUDIT.IP_ADDRESS.column() gives
			 * "IP_ADDRESS", and renaming a constant renames the column it points at. name() is
			 * final in Enum, so no constant can change what this returns except by overriding
			 * column() itself, which none does.
			 */
			public String column()
			{
				return name();
			}
			/**
			 * Static, so it is called on the type, as ACCOUNTAUDIT.table(), not on a constant. The
			 * key is the enum name in lower case, and the same text is written out again as the
			 * second argument in sqlname().
			 */
			public static String table()
			{
				return "accountaudit";
			}
			/**
			 * The result comes entirely from RESTUtil.checkROTable; this method only fixes the
			 * three arguments. The table key is repeated here as a literal instead of calling
			 * table(), so editing one literal without the other would make table() and sqlname()
			 * disagree.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "accountaudit", "IAMAccountAudit");
			}
		}

		/**
		 * Eleven columns: device, browser, OS and product fields, with separate major and minor
		 * version columns for browser and OS. It has no ARID or other id column, and its URI class
		 * reaches it only under a parent AccountAudit path. Its time column is CREATED_DATE, where
		 * most enums here use CREATED_TIME.
		 */
		public enum USERAGENTAUDIT
		{
			DEVICE_TYPE,
			DEVICE_NAME,
			BROWSER,
			BROWSER_MAJOR_VERSION,
			BROWSER_MINOR_VERSION,
			OS,
			OS_MAJOR_VERSION,
			OS_MINOR_VERSION,
			PRODUCT,
			PRODUCT_VERSION,
			CREATED_DATE;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "useragentaudit";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "useragentaudit", "IAMUserAgentAudit");
			}
		}

		/**
		 * Seventeen columns. ZUID and OWNER_ZUID are separate, so one row can name two users, and
		 * OLD_DATA and NEW_DATA sit beside OPERATION and RESOURCE_TYPE. RESOURCEAUDITTEMPLATE has
		 * the same count, with APP_ID at the ordinal where this enum has APP_NAME (4).
		 */
		public enum RESOURCEAUDIT
		{
			ARID,
			ZAID,
			ZUID,
			OWNER_ZUID,
			APP_NAME,
			REQUEST_ID,
			RESOURCE_TYPE,
			OPERATION,
			OLD_DATA,
			NEW_DATA,
			REST_URL,
			TOKEN_DIGEST,
			THREAD_ID,
			APP_IP,
			REMOTE_IP,
			USER_AGENT,
			AUDITED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "resourceaudit";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "resourceaudit", "IAMResourceAudit");
			}
		}

		/**
		 * Seventeen columns. It is the only enum here with both CREATED_TIME and END_TIME, and it
		 * has ZUID_AFTER_REG and CURRENT_ZUID in place of a single ZUID. APP_NAME has ordinal 7,
		 * and REGISTRATIONAUDITTEMPLATE uses that slot for APP_ID.
		 */
		public enum REGISTRATIONAUDIT
		{
			ARID,
			ZAID,
			REG_ID,
			APP_IP,
			REMOTE_IP,
			USER_AGENT,
			REFERRER,
			APP_NAME,
			STATUS,
			ERRORS,
			ZUID_AFTER_REG,
			CURRENT_ZUID,
			GET_COUNT,
			EMAIL_ID,
			IDP,
			CREATED_TIME,
			END_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "registrationaudit";
			}
			public static String sqlname()
			{
				// The capitalised name puts Account ahead of the words in the table key, so it
				// cannot be rebuilt from the enum name alone and has to be kept as written.
				return RESTUtil.checkROTable("accounts", "registrationaudit", "IAMAccountRegistrationAudit");
			}
		}

		/**
		 * Eight columns and no ARID. Its URI class is keyed by zuid instead, which matches the
		 * ZUID column here. REGISTERED_TIME and CREATED_TIME are kept as two separate columns.
		 */
		public enum ACCOUNTCLOSEAUDIT
		{
			ZAID,
			ZUID,
			USED_SERVICES,
			COMMENTS,
			USERNAME,
			REASON,
			REGISTERED_TIME,
			CREATED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "accountcloseaudit";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "accountcloseaudit", "IAMAccountCloseAudit");
			}
		}

		/**
		 * Six columns. ACCOUNTUPDATEAUDITTEMPLATE declares the same six names in the same order,
		 * so ordinals and values() line up between the two.
		 */
		public enum ACCOUNTUPDATEAUDIT
		{
			ARID,
			ZAID,
			ZUID,
			CONTROL_QUERY_STRING,
			RESPONSE_STATUS,
			CREATED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "accountupdateaudit";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "accountupdateaudit", "IAMAccountUpdateAudit");
			}
		}

		/**
		 * Eleven columns. APP_NAME (ordinal 3) and OPERATION (ordinal 5) are the two that
		 * APIAUDITTEMPLATE replaces with APP_ID and OPERATION_ID at the same ordinals.
		 */
		public enum APIAUDIT
		{
			ARID,
			ZAID,
			ZUID,
			APP_NAME,
			SCREEN_NAME,
			OPERATION,
			IP_ADDRESS,
			REFERRER,
			TOKEN_DIGEST,
			USER_AGENT,
			CREATED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "apiaudit";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "apiaudit", "IAMAPIAudit");
			}
		}

		/**
		 * Thirteen columns, led by QUEUE_ID, which is also the id its URI class puts in the path.
		 * It is the only enum here with FAIL_COUNT and MODIFIED_TIME, and it keeps EMAIL_ID and
		 * MOBILE as separate columns.
		 */
		public enum MAILSTATUSQUEUE
		{
			QUEUE_ID,
			ZAID,
			TYPE,
			SEND_BY,
			APP_NAME,
			EMAIL_ID,
			MOBILE,
			FAIL_COUNT,
			STATUS,
			DATA,
			LANGUAGE_CODE,
			CREATED_TIME,
			MODIFIED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "mailstatusqueue";
			}
			public static String sqlname()
			{
				// As in REGISTRATIONAUDIT, the capitalised name adds Account ahead of the words of
				// the table key, so it is not derivable from the enum name.
				return RESTUtil.checkROTable("accounts", "mailstatusqueue", "IAMAccountMailStatusQueue");
			}
		}

		/**
		 * Twelve columns. WEBSIGNINFAILEDAUDIT shares nine of these names but lacks APP_NAME,
		 * REFERRER and REQUEST_TYPE, and it orders the shared ones differently. Code that copies
		 * values between the two must therefore match columns by name, not by ordinal.
		 */
		public enum SIGNINFAILEDAUDIT
		{
			ARID,
			LOGIN_ID,
			ZUID,
			IP_ADDRESS,
			APP_NAME,
			REFERRER,
			USER_AGENT,
			CREATED_TIME,
			ERROR_CODE,
			COUNTRY,
			REQUEST_TYPE,
			SIGNIN_ID;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "signinfailedaudit";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "signinfailedaudit", "IAMSignInFailedAudit");
			}
		}

		/**
		 * Nine columns. ERROR_CODE has ordinal 3 here but 8 in SIGNINFAILEDAUDIT, and CREATED_TIME
		 * is last here but has ordinal 7 there.
		 */
		public enum WEBSIGNINFAILEDAUDIT
		{
			ARID,
			LOGIN_ID,
			ZUID,
			ERROR_CODE,
			IP_ADDRESS,
			USER_AGENT,
			COUNTRY,
			SIGNIN_ID,
			CREATED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "websigninfailedaudit";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "websigninfailedaudit", "IAMWebSignInFailedAudit");
			}
		}

		/**
		 * Eleven columns. It uses ZID and CLIENT_ZID where most enums here use ZUID, pairs
		 * TOKEN_DIGEST with PARENT_TOKEN_DIGEST, and names its time column ADDED_TIME.
		 */
		public enum OAUTHAUDIT
		{
			ARID,
			ZAID,
			ZID,
			APP_NAME,
			CLIENT_ZID,
			OPERATION,
			IP_ADDRESS,
			TOKEN_DIGEST,
			PARENT_TOKEN_DIGEST,
			USER_AGENT,
			ADDED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "oauthaudit";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "oauthaudit", "IAMOAuthAudit");
			}
		}

		/**
		 * Twelve columns led by MFAAUDIT_ID, the id its URI class puts in the path. It has no ZAID
		 * column, and it records STARTED_TIME and ALTERED_TIME instead of a single creation time.
		 */
		public enum MFAAUDIT
		{
			MFAAUDIT_ID,
			ZUID,
			OPERATION,
			STATUS,
			ERRORS,
			USER_AGENT,
			DEVICE_TOKEN,
			DEVICE_NAME,
			LOCATION,
			REFERRER,
			STARTED_TIME,
			ALTERED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "mfaaudit";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "mfaaudit", "IAMMFAAudit");
			}
		}

		/**
		 * Three columns. ZID is the only id column and is also the value its URI class puts in the
		 * path.
		 */
		public enum ZIDAUDIT
		{
			ZID,
			TYPE,
			CREATED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "zidaudit";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "zidaudit", "IAMZIDAudit");
			}
		}

		/**
		 * Eight columns with no id column of their own, and its URI class has no factory that
		 * takes an id. ZAIDSMSAUDITTEMPLATE repeats these eight names in the same order.
		 */
		public enum ZAIDSMSAUDIT
		{
			ZAID,
			ZID,
			MOBILE_NO,
			TYPE,
			USECASE,
			LANGUAGE_CODE,
			RESPONSE,
			CREATED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "zaidsmsaudit";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "zaidsmsaudit", "IAMZAIDSMSAudit");
			}
		}

		/**
		 * Eleven columns led by TFAAUDIT_ID. Compared with MFAAUDIT it adds ZAID, ZID and
		 * APP_NAME, and it drops ZUID, DEVICE_TOKEN, DEVICE_NAME and LOCATION.
		 */
		public enum TFAAUDIT
		{
			TFAAUDIT_ID,
			ZAID,
			ZID,
			APP_NAME,
			OPERATION,
			STATUS,
			ERRORS,
			USER_AGENT,
			REFERRER,
			STARTED_TIME,
			ALTERED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "tfaaudit";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "tfaaudit", "IAMTFAAudit");
			}
		}

		/**
		 * Six columns and no ARID, and its URI class has no factory that takes an id.
		 * MAILCLIENTAUDITTEMPLATE has these six plus a leading ARID, so each ordinal here is one
		 * higher there; for example, EMAIL_ID is 1 here and 2 there.
		 */
		public enum MAILCLIENTAUDIT
		{
			ZUID,
			EMAIL_ID,
			APP_NAME,
			IP_ADDRESS,
			USER_AGENT,
			AUDITED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "mailclientaudit";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "mailclientaudit", "IAMMailClientAudit");
			}
		}

		/**
		 * Seven columns. Unlike the other template enums that carry an application column, it
		 * keeps APP_NAME rather than APP_ID. The leading ARID is the id its URI class can put in
		 * the path.
		 */
		public enum MAILCLIENTAUDITTEMPLATE
		{
			ARID,
			ZUID,
			EMAIL_ID,
			APP_NAME,
			IP_ADDRESS,
			USER_AGENT,
			AUDITED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "mailclientaudittemplate";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "mailclientaudittemplate", "IAMMailClientAuditTemplate");
			}
		}

		/**
		 * Same ten names as ACCOUNTAUDIT, but APP_ID and OPERATION_ID come right after ZUID, at
		 * ordinals 3 and 4 instead of 8 and 9. Every column between them shifts as a result; for
		 * example, IP_ADDRESS is 3 in ACCOUNTAUDIT and 5 here.
		 */
		public enum ACCOUNTAUDITTEMPLATE
		{
			ARID,
			ZAID,
			ZUID,
			APP_ID,
			OPERATION_ID,
			IP_ADDRESS,
			REFERRER,
			TOKEN_DIGEST,
			USER_AGENT,
			CREATED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "accountaudittemplate";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "accountaudittemplate", "IAMAccountAuditTemplate");
			}
		}

		/**
		 * Seventeen columns matching RESOURCEAUDIT name for name, except for APP_ID at ordinal 4
		 * in place of APP_NAME. All other ordinals agree, so only that one column needs
		 * translating between the two.
		 */
		public enum RESOURCEAUDITTEMPLATE
		{
			ARID,
			ZAID,
			ZUID,
			OWNER_ZUID,
			APP_ID,
			REQUEST_ID,
			RESOURCE_TYPE,
			OPERATION,
			OLD_DATA,
			NEW_DATA,
			REST_URL,
			TOKEN_DIGEST,
			THREAD_ID,
			APP_IP,
			REMOTE_IP,
			USER_AGENT,
			AUDITED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "resourceaudittemplate";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "resourceaudittemplate", "IAMResourceAuditTemplate");
			}
		}

		/**
		 * Seventeen columns matching REGISTRATIONAUDIT, except for APP_ID at ordinal 7 in place of
		 * APP_NAME.
		 */
		public enum REGISTRATIONAUDITTEMPLATE
		{
			ARID,
			ZAID,
			REG_ID,
			APP_IP,
			REMOTE_IP,
			USER_AGENT,
			REFERRER,
			APP_ID,
			STATUS,
			ERRORS,
			ZUID_AFTER_REG,
			CURRENT_ZUID,
			GET_COUNT,
			EMAIL_ID,
			IDP,
			CREATED_TIME,
			END_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "registrationaudittemplate";
			}
			public static String sqlname()
			{
				// The capitalised name keeps the Account prefix that REGISTRATIONAUDIT uses,
				// followed by Template.
				return RESTUtil.checkROTable("accounts", "registrationaudittemplate", "IAMAccountRegistrationAuditTemplate");
			}
		}

		/**
		 * Same column list as ACCOUNTUPDATEAUDIT in the same order. Only the key returned by
		 * table() and the arguments passed to checkROTable differ.
		 */
		public enum ACCOUNTUPDATEAUDITTEMPLATE
		{
			ARID,
			ZAID,
			ZUID,
			CONTROL_QUERY_STRING,
			RESPONSE_STATUS,
			CREATED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "accountupdateaudittemplate";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "accountupdateaudittemplate", "IAMAccountUpdateAuditTemplate");
			}
		}

		/**
		 * APP_ID at ordinal 3 and OPERATION_ID at ordinal 5 take the places of APIAUDIT's APP_NAME
		 * and OPERATION. The other nine columns match by both name and ordinal.
		 */
		public enum APIAUDITTEMPLATE
		{
			ARID,
			ZAID,
			ZUID,
			APP_ID,
			SCREEN_NAME,
			OPERATION_ID,
			IP_ADDRESS,
			REFERRER,
			TOKEN_DIGEST,
			USER_AGENT,
			CREATED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "apiaudittemplate";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "apiaudittemplate", "IAMAPIAuditTemplate");
			}
		}

		/**
		 * Same eight names in the same order as ZAIDSMSAUDIT, again with no id column. Its URI
		 * class likewise offers only a factory without an id.
		 */
		public enum ZAIDSMSAUDITTEMPLATE
		{
			ZAID,
			ZID,
			MOBILE_NO,
			TYPE,
			USECASE,
			LANGUAGE_CODE,
			RESPONSE,
			CREATED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "zaidsmsaudittemplate";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "zaidsmsaudittemplate", "IAMZAIDSMSAuditTemplate");
			}
		}

		/**
		 * TFAAUDIT with APP_ID and OPERATION_ID at ordinals 3 and 4 in place of APP_NAME and
		 * OPERATION. TFAAUDIT_ID stays first and is also the path id of its URI class.
		 */
		public enum TFAAUDITTEMPLATE
		{
			TFAAUDIT_ID,
			ZAID,
			ZID,
			APP_ID,
			OPERATION_ID,
			STATUS,
			ERRORS,
			USER_AGENT,
			REFERRER,
			STARTED_TIME,
			ALTERED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "tfaaudittemplate";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "tfaaudittemplate", "IAMTFAAuditTemplate");
			}
		}

		/**
		 * MFAAUDIT with OPERATION_ID at ordinal 2 in place of OPERATION. Neither of the two enums
		 * has an application column.
		 */
		public enum MFAAUDITTEMPLATE
		{
			MFAAUDIT_ID,
			ZUID,
			OPERATION_ID,
			STATUS,
			ERRORS,
			USER_AGENT,
			DEVICE_TOKEN,
			DEVICE_NAME,
			LOCATION,
			REFERRER,
			STARTED_TIME,
			ALTERED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "mfaaudittemplate";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "mfaaudittemplate", "IAMMFAAuditTemplate");
			}
		}

		/**
		 * SIGNINFAILEDAUDIT with APP_ID at ordinal 4 in place of APP_NAME; the other eleven
		 * columns match by name and ordinal.
		 */
		public enum SIGNINFAILEDAUDITTEMPLATE
		{
			ARID,
			LOGIN_ID,
			ZUID,
			IP_ADDRESS,
			APP_ID,
			REFERRER,
			USER_AGENT,
			CREATED_TIME,
			ERROR_CODE,
			COUNTRY,
			REQUEST_TYPE,
			SIGNIN_ID;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "signinfailedaudittemplate";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "signinfailedaudittemplate", "IAMSignInFailedAuditTemplate");
			}
		}

		/**
		 * OAUTHAUDIT with APP_ID at ordinal 3 and OPERATION_ID at ordinal 5 in place of APP_NAME
		 * and OPERATION. ZID and CLIENT_ZID are kept as in the non-template enum.
		 */
		public enum OAUTHAUDITTEMPLATE
		{
			ARID,
			ZAID,
			ZID,
			APP_ID,
			CLIENT_ZID,
			OPERATION_ID,
			IP_ADDRESS,
			TOKEN_DIGEST,
			PARENT_TOKEN_DIGEST,
			USER_AGENT,
			ADDED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "oauthaudittemplate";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "oauthaudittemplate", "IAMOAuthAuditTemplate");
			}
		}

		/**
		 * Three columns and no id. EMAIL_ID and CERTIFICATE_TYPE are its only columns besides the
		 * time, and its URI class has no factory that takes an id.
		 */
		public enum PRIVACYCERTIFICATEAUDIT
		{
			EMAIL_ID,
			CERTIFICATE_TYPE,
			CREATED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "privacycertificateaudit";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "privacycertificateaudit", "IAMPrivacyCertificateAudit");
			}
		}

		/**
		 * Six columns. AUDITTYPE, AUDITDATA, FAILURETYPE and STORAGETYPE are written without the
		 * underscores used elsewhere in RESOURCE. Because column() returns name(), those exact
		 * spellings are the column strings.
		 */
		public enum ARMAGENTAUDITPUSHFAILURE
		{
			ARID,
			AUDITTYPE,
			AUDITDATA,
			FAILURETYPE,
			STORAGETYPE,
			CREATED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "armagentauditpushfailure";
			}
			public static String sqlname()
			{
				// Unlike the third argument in every other enum in RESOURCE, this name does not
				// begin with the letters IAM; it repeats the enum's words in mixed case with no
				// prefix.
				return RESTUtil.checkROTable("accounts", "armagentauditpushfailure", "ARMAgentAuditPushFailure");
			}
		}

	}

	/**
	 * Builds the handle for one record: the constructor passes "AccountAudit" and arid to combine
	 * as path segments, with '/' as the separator. For arid 1001 those segments are "AccountAudit"
	 * and 1001. arid is typed Object and is not converted here, so a Long and a String reach
	 * combine as given.
	 */
	public static AccountAuditURI getAccountAuditURI(Object arid)
	{
		return new AccountAuditURI(arid);
	}

	/**
	 * Passes only the "AccountAudit" segment, so the handle names no single record. It differs
	 * from the arid factory only in the array handed to combine.
	 */
	public static AccountAuditURI getAccountAuditURI()
	{
		return new AccountAuditURI();
	}

	/**
	 * Typed handle for the AccountAudit resource. Every request method defers to the inherited URI
	 * and narrows the result; no request is built in this class. The annotation silences warnings
	 * of the "cast" category, such as for the (QueryString) cast in the copying constructor.
	 */
	@SuppressWarnings("cast")
	public static class AccountAuditURI extends URI
	{
		/**
		 * Package-private, like the other constructors, so code outside this package has to go
		 * through the static factories.
		 */
		AccountAuditURI(Object arid)
		{
			super("accounts",combine('/',new Object[]{"AccountAudit",arid}));
		}

		AccountAuditURI()
		{
			super("accounts",combine('/',new Object[]{"AccountAudit"}));
		}

		/**
		 * Rewraps any URI as this subclass. It keeps the unique resource name, the query string
		 * and the representation, but not the auth header, which is why POST, PUT and POSTONPUT
		 * set that header again on what they return.
		 */
		AccountAuditURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// The cast selects the QueryString overload of setQueryString. That overload turns the
			// source query string into text with toString() and reparses it through
			// setQueryString(String), giving an AccountAuditURIQueryString bound to this new
			// handle rather than to the source.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 * Overrides only to narrow the return type, so a chain such as
		 * getAccountAuditURI(id).setAuthHeader(h).GET() stays typed. It stores the header through
		 * the inherited setter and returns this same instance.
		 */
		public AccountAuditURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Fetches through the inherited GET and narrows the result to
		 * AuditResourceProto.AccountAudit. If the inherited call yields another type, the cast
		 * throws ClassCastException; a null result passes through as null.
		 */
		public AuditResourceProto.AccountAudit GET() throws ResourceException
		{
			return (AuditResourceProto.AccountAudit) super.GET();
		}

		/**
		 * An array cast checks the runtime component type. This succeeds only when the inherited
		 * GETS builds an AccountAudit[] or an array of a subtype, not an Object[] that merely
		 * holds AccountAudit elements.
		 */
		public AuditResourceProto.AccountAudit [] GETS() throws ResourceException
		{
			return (AuditResourceProto.AccountAudit []) super.GETS();
		}

		/**
		 * The same array-typing rule as GETS applies to the value the inherited next returns. Any
		 * ResourceException propagates unchanged.
		 */
		public AuditResourceProto.AccountAudit[] next() throws ResourceException
		{
			return (AuditResourceProto.AccountAudit[]) super.next();
		}

		/**
		 * Mirrors next: it delegates to the inherited previous and narrows the array the same way.
		 */
		public AuditResourceProto.AccountAudit[] previous() throws ResourceException
		{
			return (AuditResourceProto.AccountAudit[]) super.previous();
		}

		/**
		 * Sends m through the inherited POST, which returns a plain URI. That URI is rewrapped by
		 * the copying constructor and then given this handle's auth header, so a follow-up call
		 * such as POST(m).GET() carries the same header.
		 */
		public AccountAuditURI POST(AuditResourceProto.AccountAudit m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new AccountAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Same rewrap-then-set-header steps as POST, starting from the URI the inherited PUT
		 * returns.
		 */
		public AccountAuditURI PUT(AuditResourceProto.AccountAudit m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new AccountAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Same rewrap-then-set-header steps as POST, applied to whatever URI the inherited
		 * POSTONPUT hands back.
		 */
		public AccountAuditURI POSTONPUT(AuditResourceProto.AccountAudit m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new AccountAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Unlike POST, this returns a message rather than a handle: the inherited POSTnGET result
		 * is narrowed to AccountAudit, so there is no handle to copy an auth header onto.
		 */
		public AuditResourceProto.AccountAudit POSTnGET(AuditResourceProto.AccountAudit m) throws ResourceException
		{
			return (AuditResourceProto.AccountAudit) super.POSTnGET(m);
		}

		/**
		 * Parses queryStr into a new AccountAuditURIQueryString tied to this handle and installs
		 * it through the typed overload. The parsing itself happens in the QueryString
		 * constructor.
		 */
		public AccountAuditURI setQueryString(String queryStr)
		{
			return setQueryString(new AccountAuditURIQueryString(this,queryStr));
		}

		/**
		 * Accepts a query string of any resource type by turning it into text with toString() and
		 * reparsing it, so only what toString() writes out survives. A null qs throws
		 * NullPointerException at toString(). A bare setQueryString(null) does not compile,
		 * because the String and AccountAuditURIQueryString overloads are then equally specific.
		 */
		public AccountAuditURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		/**
		 * The only overload that reaches the inherited setter; the other two both end here. That
		 * is what keeps the downcast in getQueryString valid for query strings set through this
		 * class.
		 */
		public AccountAuditURI setQueryString(AccountAuditURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Creates and installs an empty AccountAuditURIQueryString on first use, so
		 * getQueryString().setLimit(...) needs no null check. Later calls return the installed
		 * object, provided hasQueryString() then reports true.
		 */
		public AccountAuditURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AccountAuditURIQueryString(this));
			}
			// The downcast holds only if the installed query string came through one of this
			// class's setters. A plain QueryString installed by any other route would make it
			// throw ClassCastException.
			return (AccountAuditURIQueryString) super.getQueryString();
		}

		/**
		 * Resolves selfUrl with the static URI.getInstance, using this handle's REST context and
		 * switched remote context, then rewraps the result. Unlike POST, it does not copy this
		 * handle's auth header onto what it returns.
		 */
		public AccountAuditURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new AccountAuditURI(uri);
		}

		/**
		 * An inner, non-static class, so code outside the enclosing URI creates one with uri.new
		 * AccountAuditURIQueryString(uri). It adds only typed chaining and the reference that
		 * build() uses.
		 */
		public class AccountAuditURIQueryString extends QueryString
		{
			/**
			 * Set by both constructors. It may be a different handle from the enclosing instance
			 * if the caller passes one, and build() installs this query string on this field, not
			 * on the enclosing instance.
			 */
			AccountAuditURI uri = null;
			public AccountAuditURIQueryString(AccountAuditURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public AccountAuditURIQueryString(AccountAuditURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			/**
			 * Passes both values unchanged to the inherited setLimit and returns this object. A
			 * call such as setLimit(0, 50).setCriteria(c) therefore keeps the typed builder in
			 * hand; what the two numbers mean is defined by QueryString.
			 */
			public AccountAuditURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			/**
			 * Chaining wrapper around the inherited setCriteria; the criteria object is handed on
			 * as given.
			 */
			public AccountAuditURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Ends a chain such as uri.getQueryString().setLimit(0, 50).build(). It installs this
			 * object on its uri through the typed setter and returns that uri, so GETS can follow
			 * directly.
			 */
			public AccountAuditURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * Requires the parent record's arid: "AccountAudit", arid and "UserAgentAudit" go to combine
	 * in that order, so for arid 7 the parent id sits between the two fixed names. There is no
	 * public factory without an arid, so every handle of this type names one parent.
	 */
	public static UserAgentAuditURI getUserAgentAuditURI(Object arid)
	{
		return new UserAgentAuditURI(arid);
	}

	/**
	 * Private; it takes an int and hands it to the matching private constructor, which ignores its
	 * value.
	 */
	private static UserAgentAuditURI getUserAgentAuditURI(int dummy)
	{
		return new UserAgentAuditURI(dummy);
	}

	/**
	 * Handle for the UserAgentAudit resource under one AccountAudit record. Results are narrowed
	 * to the nested message AuditResourceProto.AccountAudit.UserAgentAudit, and the columns are
	 * listed in USERAGENTAUDIT.
	 */
	@SuppressWarnings("cast")
	public static class UserAgentAuditURI extends URI
	{
		UserAgentAuditURI(Object arid)
		{
			super("accounts",combine('/',new Object[]{"AccountAudit",arid,"UserAgentAudit"}));
		}

		/**
		 * The int's value is never read, and null is passed as the resource name. For an int
		 * argument, overload resolution picks this constructor over the Object one because it
		 * needs no boxing.
		 */
		private UserAgentAuditURI(int dummy)
		{
			super("accounts",null);
		}

		/**
		 * Keeps the source's unique resource name whole, including the parent segment. Nothing
		 * here checks that parent against the arid this handle was built with.
		 */
		UserAgentAuditURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public UserAgentAuditURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public AuditResourceProto.AccountAudit.UserAgentAudit GET() throws ResourceException
		{
			return (AuditResourceProto.AccountAudit.UserAgentAudit) super.GET();
		}

		/**
		 * Narrows to UserAgentAudit[]; the array cast needs the inherited GETS to build an array
		 * of that component type.
		 */
		public AuditResourceProto.AccountAudit.UserAgentAudit [] GETS() throws ResourceException
		{
			return (AuditResourceProto.AccountAudit.UserAgentAudit []) super.GETS();
		}

		public AuditResourceProto.AccountAudit.UserAgentAudit[] next() throws ResourceException
		{
			return (AuditResourceProto.AccountAudit.UserAgentAudit[]) super.next();
		}

		public AuditResourceProto.AccountAudit.UserAgentAudit[] previous() throws ResourceException
		{
			return (AuditResourceProto.AccountAudit.UserAgentAudit[]) super.previous();
		}

		/**
		 * Wraps the URI the inherited POST yields in a new UserAgentAuditURI and then sets this
		 * handle's auth header on it; the copying constructor alone would leave the header unset.
		 */
		public UserAgentAuditURI POST(AuditResourceProto.AccountAudit.UserAgentAudit m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new UserAgentAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public UserAgentAuditURI PUT(AuditResourceProto.AccountAudit.UserAgentAudit m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new UserAgentAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public UserAgentAuditURI POSTONPUT(AuditResourceProto.AccountAudit.UserAgentAudit m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new UserAgentAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public AuditResourceProto.AccountAudit.UserAgentAudit POSTnGET(AuditResourceProto.AccountAudit.UserAgentAudit m) throws ResourceException
		{
			return (AuditResourceProto.AccountAudit.UserAgentAudit) super.POSTnGET(m);
		}

		public UserAgentAuditURI setQueryString(String queryStr)
		{
			return setQueryString(new UserAgentAuditURIQueryString(this,queryStr));
		}

		public UserAgentAuditURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public UserAgentAuditURI setQueryString(UserAgentAuditURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Lazily installs an empty UserAgentAuditURIQueryString bound to this handle, so handles
		 * for different parents each keep their own query string.
		 */
		public UserAgentAuditURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new UserAgentAuditURIQueryString(this));
			}
			return (UserAgentAuditURIQueryString) super.getQueryString();
		}

		public UserAgentAuditURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new UserAgentAuditURI(uri);
		}

		public class UserAgentAuditURIQueryString extends QueryString
		{
			/**
			 * Back reference used by build(); for query strings made by this class's setters, it
			 * is always the handle that created them.
			 */
			UserAgentAuditURI uri = null;
			public UserAgentAuditURIQueryString(UserAgentAuditURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public UserAgentAuditURIQueryString(UserAgentAuditURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			public UserAgentAuditURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			public UserAgentAuditURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Installs this query string on the parent-specific handle it holds and returns that
			 * handle for the request.
			 */
			public UserAgentAuditURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * Hands "ResourceAudit" and arid to combine; for arid 55 the segments are "ResourceAudit" and
	 * 55, with no parent segment, unlike UserAgentAuditURI.
	 */
	public static ResourceAuditURI getResourceAuditURI(Object arid)
	{
		return new ResourceAuditURI(arid);
	}

	/**
	 * Collection-level handle with only the "ResourceAudit" segment.
	 */
	public static ResourceAuditURI getResourceAuditURI()
	{
		return new ResourceAuditURI();
	}

	/**
	 * Handle for ResourceAudit records, whose columns are in RESOURCEAUDIT. It narrows every read
	 * and POSTnGET to AuditResourceProto.ResourceAudit.
	 */
	@SuppressWarnings("cast")
	public static class ResourceAuditURI extends URI
	{
		ResourceAuditURI(Object arid)
		{
			super("accounts",combine('/',new Object[]{"ResourceAudit",arid}));
		}

		ResourceAuditURI()
		{
			super("accounts",combine('/',new Object[]{"ResourceAudit"}));
		}

		/**
		 * Rewraps the URI returned by the inherited write calls or by getInstance; the auth header
		 * is not among the three things it copies.
		 */
		ResourceAuditURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public ResourceAuditURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public AuditResourceProto.ResourceAudit GET() throws ResourceException
		{
			return (AuditResourceProto.ResourceAudit) super.GET();
		}

		/**
		 * Array narrowing to ResourceAudit[]; a ClassCastException here means the inherited GETS
		 * built an array of some other component type.
		 */
		public AuditResourceProto.ResourceAudit [] GETS() throws ResourceException
		{
			return (AuditResourceProto.ResourceAudit []) super.GETS();
		}

		public AuditResourceProto.ResourceAudit[] next() throws ResourceException
		{
			return (AuditResourceProto.ResourceAudit[]) super.next();
		}

		public AuditResourceProto.ResourceAudit[] previous() throws ResourceException
		{
			return (AuditResourceProto.ResourceAudit[]) super.previous();
		}

		public ResourceAuditURI POST(AuditResourceProto.ResourceAudit m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new ResourceAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public ResourceAuditURI PUT(AuditResourceProto.ResourceAudit m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new ResourceAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public ResourceAuditURI POSTONPUT(AuditResourceProto.ResourceAudit m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new ResourceAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Returns the narrowed ResourceAudit from the inherited POSTnGET, so the caller gets the
		 * message directly instead of a handle.
		 */
		public AuditResourceProto.ResourceAudit POSTnGET(AuditResourceProto.ResourceAudit m) throws ResourceException
		{
			return (AuditResourceProto.ResourceAudit) super.POSTnGET(m);
		}

		public ResourceAuditURI setQueryString(String queryStr)
		{
			return setQueryString(new ResourceAuditURIQueryString(this,queryStr));
		}

		/**
		 * Reparses another query string's text, so limits or criteria survive only as far as that
		 * object's toString() writes them out.
		 */
		public ResourceAuditURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public ResourceAuditURI setQueryString(ResourceAuditURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		public ResourceAuditURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new ResourceAuditURIQueryString(this));
			}
			return (ResourceAuditURIQueryString) super.getQueryString();
		}

		public ResourceAuditURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new ResourceAuditURI(uri);
		}

		public class ResourceAuditURIQueryString extends QueryString
		{
			ResourceAuditURI uri = null;
			public ResourceAuditURIQueryString(ResourceAuditURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public ResourceAuditURIQueryString(ResourceAuditURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			public ResourceAuditURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			public ResourceAuditURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Installs this object on its ResourceAuditURI and returns it, ending a typed chain.
			 */
			public ResourceAuditURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * Segments "RegistrationAudit" and arid; the arid is the ARID column of REGISTRATIONAUDIT, not
	 * REG_ID, which is a separate column.
	 */
	public static RegistrationAuditURI getRegistrationAuditURI(Object arid)
	{
		return new RegistrationAuditURI(arid);
	}

	/**
	 * Collection-level handle with the single segment "RegistrationAudit".
	 */
	public static RegistrationAuditURI getRegistrationAuditURI()
	{
		return new RegistrationAuditURI();
	}

	/**
	 * Handle for RegistrationAudit records, narrowing results to
	 * AuditResourceProto.RegistrationAudit. Its columns are listed in REGISTRATIONAUDIT.
	 */
	@SuppressWarnings("cast")
	public static class RegistrationAuditURI extends URI
	{
		RegistrationAuditURI(Object arid)
		{
			super("accounts",combine('/',new Object[]{"RegistrationAudit",arid}));
		}

		RegistrationAuditURI()
		{
			super("accounts",combine('/',new Object[]{"RegistrationAudit"}));
		}

		/**
		 * Takes the name, query string and representation from the source. The query string is
		 * rebuilt as a RegistrationAuditURIQueryString bound to this handle through the
		 * cast-selected overload.
		 */
		RegistrationAuditURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public RegistrationAuditURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public AuditResourceProto.RegistrationAudit GET() throws ResourceException
		{
			return (AuditResourceProto.RegistrationAudit) super.GET();
		}

		public AuditResourceProto.RegistrationAudit [] GETS() throws ResourceException
		{
			return (AuditResourceProto.RegistrationAudit []) super.GETS();
		}

		public AuditResourceProto.RegistrationAudit[] next() throws ResourceException
		{
			return (AuditResourceProto.RegistrationAudit[]) super.next();
		}

		public AuditResourceProto.RegistrationAudit[] previous() throws ResourceException
		{
			return (AuditResourceProto.RegistrationAudit[]) super.previous();
		}

		/**
		 * Rewraps the URI from the inherited POST and sets this handle's auth header on it, in
		 * that order; the header must be set after construction, since the constructor takes only
		 * the source URI.
		 */
		public RegistrationAuditURI POST(AuditResourceProto.RegistrationAudit m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new RegistrationAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public RegistrationAuditURI PUT(AuditResourceProto.RegistrationAudit m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new RegistrationAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public RegistrationAuditURI POSTONPUT(AuditResourceProto.RegistrationAudit m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new RegistrationAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public AuditResourceProto.RegistrationAudit POSTnGET(AuditResourceProto.RegistrationAudit m) throws ResourceException
		{
			return (AuditResourceProto.RegistrationAudit) super.POSTnGET(m);
		}

		public RegistrationAuditURI setQueryString(String queryStr)
		{
			return setQueryString(new RegistrationAuditURIQueryString(this,queryStr));
		}

		public RegistrationAuditURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public RegistrationAuditURI setQueryString(RegistrationAuditURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Installs an empty typed query string if none is present, then downcasts the stored one;
		 * both steps go through setters of this class.
		 */
		public RegistrationAuditURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new RegistrationAuditURIQueryString(this));
			}
			return (RegistrationAuditURIQueryString) super.getQueryString();
		}

		public RegistrationAuditURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new RegistrationAuditURI(uri);
		}

		public class RegistrationAuditURIQueryString extends QueryString
		{
			RegistrationAuditURI uri = null;
			public RegistrationAuditURIQueryString(RegistrationAuditURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public RegistrationAuditURIQueryString(RegistrationAuditURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			public RegistrationAuditURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			public RegistrationAuditURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Installs this object on its RegistrationAuditURI and returns that handle.
			 */
			public RegistrationAuditURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * Keyed by zuid rather than arid: the segments are "AccountCloseAudit" and zuid, which fits
	 * ACCOUNTCLOSEAUDIT having a ZUID column and no ARID. For zuid 900 they are
	 * "AccountCloseAudit" and 900.
	 */
	public static AccountCloseAuditURI getAccountCloseAuditURI(Object zuid)
	{
		return new AccountCloseAuditURI(zuid);
	}

	/**
	 * Collection-level handle with only the "AccountCloseAudit" segment.
	 */
	public static AccountCloseAuditURI getAccountCloseAuditURI()
	{
		return new AccountCloseAuditURI();
	}

	/**
	 * Handle for AccountCloseAudit records, narrowing results to
	 * AuditResourceProto.AccountCloseAudit.
	 */
	@SuppressWarnings("cast")
	public static class AccountCloseAuditURI extends URI
	{
		AccountCloseAuditURI(Object zuid)
		{
			super("accounts",combine('/',new Object[]{"AccountCloseAudit",zuid}));
		}

		AccountCloseAuditURI()
		{
			super("accounts",combine('/',new Object[]{"AccountCloseAudit"}));
		}

		AccountCloseAuditURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public AccountCloseAuditURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public AuditResourceProto.AccountCloseAudit GET() throws ResourceException
		{
			return (AuditResourceProto.AccountCloseAudit) super.GET();
		}

		public AuditResourceProto.AccountCloseAudit [] GETS() throws ResourceException
		{
			return (AuditResourceProto.AccountCloseAudit []) super.GETS();
		}

		public AuditResourceProto.AccountCloseAudit[] next() throws ResourceException
		{
			return (AuditResourceProto.AccountCloseAudit[]) super.next();
		}

		public AuditResourceProto.AccountCloseAudit[] previous() throws ResourceException
		{
			return (AuditResourceProto.AccountCloseAudit[]) super.previous();
		}

		/**
		 * The handle returned wraps the URI from the inherited POST, not this one, and carries
		 * this handle's auth header, so later calls on it use the same header.
		 */
		public AccountCloseAuditURI POST(AuditResourceProto.AccountCloseAudit m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new AccountCloseAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountCloseAuditURI PUT(AuditResourceProto.AccountCloseAudit m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new AccountCloseAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountCloseAuditURI POSTONPUT(AuditResourceProto.AccountCloseAudit m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new AccountCloseAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public AuditResourceProto.AccountCloseAudit POSTnGET(AuditResourceProto.AccountCloseAudit m) throws ResourceException
		{
			return (AuditResourceProto.AccountCloseAudit) super.POSTnGET(m);
		}

		public AccountCloseAuditURI setQueryString(String queryStr)
		{
			return setQueryString(new AccountCloseAuditURIQueryString(this,queryStr));
		}

		public AccountCloseAuditURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public AccountCloseAuditURI setQueryString(AccountCloseAuditURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * First call installs an empty AccountCloseAuditURIQueryString; every later call hands
		 * back that installed object.
		 */
		public AccountCloseAuditURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AccountCloseAuditURIQueryString(this));
			}
			return (AccountCloseAuditURIQueryString) super.getQueryString();
		}

		public AccountCloseAuditURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new AccountCloseAuditURI(uri);
		}

		public class AccountCloseAuditURIQueryString extends QueryString
		{
			/**
			 * Points at the handle passed to the constructor; build() installs this query string
			 * there.
			 */
			AccountCloseAuditURI uri = null;
			public AccountCloseAuditURIQueryString(AccountCloseAuditURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public AccountCloseAuditURIQueryString(AccountCloseAuditURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			public AccountCloseAuditURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			public AccountCloseAuditURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public AccountCloseAuditURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * Segments "AccountUpdateAudit" and arid go to combine; for arid 3 they are
	 * "AccountUpdateAudit" and 3.
	 */
	public static AccountUpdateAuditURI getAccountUpdateAuditURI(Object arid)
	{
		return new AccountUpdateAuditURI(arid);
	}

	/**
	 * Collection-level handle with the single "AccountUpdateAudit" segment.
	 */
	public static AccountUpdateAuditURI getAccountUpdateAuditURI()
	{
		return new AccountUpdateAuditURI();
	}

	/**
	 * Handle for AccountUpdateAudit records, whose six columns are in ACCOUNTUPDATEAUDIT. Results
	 * are narrowed to AuditResourceProto.AccountUpdateAudit.
	 */
	@SuppressWarnings("cast")
	public static class AccountUpdateAuditURI extends URI
	{
		AccountUpdateAuditURI(Object arid)
		{
			super("accounts",combine('/',new Object[]{"AccountUpdateAudit",arid}));
		}

		AccountUpdateAuditURI()
		{
			super("accounts",combine('/',new Object[]{"AccountUpdateAudit"}));
		}

		AccountUpdateAuditURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public AccountUpdateAuditURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public AuditResourceProto.AccountUpdateAudit GET() throws ResourceException
		{
			return (AuditResourceProto.AccountUpdateAudit) super.GET();
		}

		public AuditResourceProto.AccountUpdateAudit [] GETS() throws ResourceException
		{
			return (AuditResourceProto.AccountUpdateAudit []) super.GETS();
		}

		public AuditResourceProto.AccountUpdateAudit[] next() throws ResourceException
		{
			return (AuditResourceProto.AccountUpdateAudit[]) super.next();
		}

		public AuditResourceProto.AccountUpdateAudit[] previous() throws ResourceException
		{
			return (AuditResourceProto.AccountUpdateAudit[]) super.previous();
		}

		/**
		 * Sends m through the inherited POST, rewraps the returned URI, and sets this handle's
		 * auth header on the new handle.
		 */
		public AccountUpdateAuditURI POST(AuditResourceProto.AccountUpdateAudit m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new AccountUpdateAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountUpdateAuditURI PUT(AuditResourceProto.AccountUpdateAudit m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new AccountUpdateAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountUpdateAuditURI POSTONPUT(AuditResourceProto.AccountUpdateAudit m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new AccountUpdateAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public AuditResourceProto.AccountUpdateAudit POSTnGET(AuditResourceProto.AccountUpdateAudit m) throws ResourceException
		{
			return (AuditResourceProto.AccountUpdateAudit) super.POSTnGET(m);
		}

		public AccountUpdateAuditURI setQueryString(String queryStr)
		{
			return setQueryString(new AccountUpdateAuditURIQueryString(this,queryStr));
		}

		/**
		 * Rebuilds any QueryString from its text as an AccountUpdateAuditURIQueryString bound to
		 * this handle.
		 */
		public AccountUpdateAuditURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public AccountUpdateAuditURI setQueryString(AccountUpdateAuditURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		public AccountUpdateAuditURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AccountUpdateAuditURIQueryString(this));
			}
			return (AccountUpdateAuditURIQueryString) super.getQueryString();
		}

		public AccountUpdateAuditURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new AccountUpdateAuditURI(uri);
		}

		public class AccountUpdateAuditURIQueryString extends QueryString
		{
			AccountUpdateAuditURI uri = null;
			public AccountUpdateAuditURIQueryString(AccountUpdateAuditURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public AccountUpdateAuditURIQueryString(AccountUpdateAuditURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			public AccountUpdateAuditURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			public AccountUpdateAuditURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Installs this object on its handle and returns it for the request call.
			 */
			public AccountUpdateAuditURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * Segments "APIAudit" and arid; for arid 12 combine receives "APIAudit" and 12.
	 */
	public static APIAuditURI getAPIAuditURI(Object arid)
	{
		return new APIAuditURI(arid);
	}

	/**
	 * Collection-level handle with the single "APIAudit" segment.
	 */
	public static APIAuditURI getAPIAuditURI()
	{
		return new APIAuditURI();
	}

	/**
	 * Handle for APIAudit records, narrowing every result to AuditResourceProto.APIAudit. Its
	 * columns are listed in APIAUDIT.
	 */
	@SuppressWarnings("cast")
	public static class APIAuditURI extends URI
	{
		APIAuditURI(Object arid)
		{
			super("accounts",combine('/',new Object[]{"APIAudit",arid}));
		}

		APIAuditURI()
		{
			super("accounts",combine('/',new Object[]{"APIAudit"}));
		}

		APIAuditURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public APIAuditURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Narrows the inherited GET result to APIAudit; a null result stays null.
		 */
		public AuditResourceProto.APIAudit GET() throws ResourceException
		{
			return (AuditResourceProto.APIAudit) super.GET();
		}

		public AuditResourceProto.APIAudit [] GETS() throws ResourceException
		{
			return (AuditResourceProto.APIAudit []) super.GETS();
		}

		public AuditResourceProto.APIAudit[] next() throws ResourceException
		{
			return (AuditResourceProto.APIAudit[]) super.next();
		}

		public AuditResourceProto.APIAudit[] previous() throws ResourceException
		{
			return (AuditResourceProto.APIAudit[]) super.previous();
		}

		public APIAuditURI POST(AuditResourceProto.APIAudit m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new APIAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public APIAuditURI PUT(AuditResourceProto.APIAudit m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new APIAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public APIAuditURI POSTONPUT(AuditResourceProto.APIAudit m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new APIAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public AuditResourceProto.APIAudit POSTnGET(AuditResourceProto.APIAudit m) throws ResourceException
		{
			return (AuditResourceProto.APIAudit) super.POSTnGET(m);
		}

		public APIAuditURI setQueryString(String queryStr)
		{
			return setQueryString(new APIAuditURIQueryString(this,queryStr));
		}

		public APIAuditURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public APIAuditURI setQueryString(APIAuditURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Creates the typed query string lazily; the returned object is bound to this APIAuditURI
		 * through its uri field.
		 */
		public APIAuditURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new APIAuditURIQueryString(this));
			}
			return (APIAuditURIQueryString) super.getQueryString();
		}

		public APIAuditURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new APIAuditURI(uri);
		}

		public class APIAuditURIQueryString extends QueryString
		{
			APIAuditURI uri = null;
			public APIAuditURIQueryString(APIAuditURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public APIAuditURIQueryString(APIAuditURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			public APIAuditURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			public APIAuditURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Returns the APIAuditURI it was built for, after installing itself there.
			 */
			public APIAuditURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * Keyed by queue_id, the QUEUE_ID column of MAILSTATUSQUEUE: the segments are
	 * "MailStatusQueue" and queue_id, e.g. "MailStatusQueue" and 41 for queue_id 41.
	 */
	public static MailStatusQueueURI getMailStatusQueueURI(Object queue_id)
	{
		return new MailStatusQueueURI(queue_id);
	}

	/**
	 * Collection-level handle with only the "MailStatusQueue" segment.
	 */
	public static MailStatusQueueURI getMailStatusQueueURI()
	{
		return new MailStatusQueueURI();
	}

	/**
	 * Handle for MailStatusQueue records, narrowing results to AuditResourceProto.MailStatusQueue.
	 */
	@SuppressWarnings("cast")
	public static class MailStatusQueueURI extends URI
	{
		MailStatusQueueURI(Object queue_id)
		{
			super("accounts",combine('/',new Object[]{"MailStatusQueue",queue_id}));
		}

		MailStatusQueueURI()
		{
			super("accounts",combine('/',new Object[]{"MailStatusQueue"}));
		}

		MailStatusQueueURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public MailStatusQueueURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Narrows the inherited GET result to MailStatusQueue; any other runtime type throws
		 * ClassCastException here.
		 */
		public AuditResourceProto.MailStatusQueue GET() throws ResourceException
		{
			return (AuditResourceProto.MailStatusQueue) super.GET();
		}

		public AuditResourceProto.MailStatusQueue [] GETS() throws ResourceException
		{
			return (AuditResourceProto.MailStatusQueue []) super.GETS();
		}

		public AuditResourceProto.MailStatusQueue[] next() throws ResourceException
		{
			return (AuditResourceProto.MailStatusQueue[]) super.next();
		}

		public AuditResourceProto.MailStatusQueue[] previous() throws ResourceException
		{
			return (AuditResourceProto.MailStatusQueue[]) super.previous();
		}

		/**
		 * The returned handle wraps the URI the inherited POST gives back, and this handle's auth
		 * header is set on it afterwards.
		 */
		public MailStatusQueueURI POST(AuditResourceProto.MailStatusQueue m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new MailStatusQueueURI(uri).setAuthHeader(getAuthHeader());
		}

		public MailStatusQueueURI PUT(AuditResourceProto.MailStatusQueue m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new MailStatusQueueURI(uri).setAuthHeader(getAuthHeader());
		}

		public MailStatusQueueURI POSTONPUT(AuditResourceProto.MailStatusQueue m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new MailStatusQueueURI(uri).setAuthHeader(getAuthHeader());
		}

		public AuditResourceProto.MailStatusQueue POSTnGET(AuditResourceProto.MailStatusQueue m) throws ResourceException
		{
			return (AuditResourceProto.MailStatusQueue) super.POSTnGET(m);
		}

		public MailStatusQueueURI setQueryString(String queryStr)
		{
			return setQueryString(new MailStatusQueueURIQueryString(this,queryStr));
		}

		public MailStatusQueueURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public MailStatusQueueURI setQueryString(MailStatusQueueURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		public MailStatusQueueURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new MailStatusQueueURIQueryString(this));
			}
			return (MailStatusQueueURIQueryString) super.getQueryString();
		}

		public MailStatusQueueURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new MailStatusQueueURI(uri);
		}

		public class MailStatusQueueURIQueryString extends QueryString
		{
			MailStatusQueueURI uri = null;
			public MailStatusQueueURIQueryString(MailStatusQueueURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public MailStatusQueueURIQueryString(MailStatusQueueURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			public MailStatusQueueURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			public MailStatusQueueURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Installs this object on its MailStatusQueueURI and returns that handle.
			 */
			public MailStatusQueueURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * Segments "SignInFailedAudit" and arid; arid is the ARID column, not SIGNIN_ID, which
	 * SIGNINFAILEDAUDIT keeps as a separate column.
	 */
	public static SignInFailedAuditURI getSignInFailedAuditURI(Object arid)
	{
		return new SignInFailedAuditURI(arid);
	}

	/**
	 * Collection-level handle with only the "SignInFailedAudit" segment.
	 */
	public static SignInFailedAuditURI getSignInFailedAuditURI()
	{
		return new SignInFailedAuditURI();
	}

	/**
	 * Handle for SignInFailedAudit records, narrowing results to
	 * AuditResourceProto.SignInFailedAudit.
	 */
	@SuppressWarnings("cast")
	public static class SignInFailedAuditURI extends URI
	{
		SignInFailedAuditURI(Object arid)
		{
			super("accounts",combine('/',new Object[]{"SignInFailedAudit",arid}));
		}

		SignInFailedAuditURI()
		{
			super("accounts",combine('/',new Object[]{"SignInFailedAudit"}));
		}

		SignInFailedAuditURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public SignInFailedAuditURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Narrows the inherited GET result to SignInFailedAudit.
		 */
		public AuditResourceProto.SignInFailedAudit GET() throws ResourceException
		{
			return (AuditResourceProto.SignInFailedAudit) super.GET();
		}

		public AuditResourceProto.SignInFailedAudit [] GETS() throws ResourceException
		{
			return (AuditResourceProto.SignInFailedAudit []) super.GETS();
		}

		public AuditResourceProto.SignInFailedAudit[] next() throws ResourceException
		{
			return (AuditResourceProto.SignInFailedAudit[]) super.next();
		}

		public AuditResourceProto.SignInFailedAudit[] previous() throws ResourceException
		{
			return (AuditResourceProto.SignInFailedAudit[]) super.previous();
		}

		public SignInFailedAuditURI POST(AuditResourceProto.SignInFailedAudit m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new SignInFailedAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public SignInFailedAuditURI PUT(AuditResourceProto.SignInFailedAudit m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new SignInFailedAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public SignInFailedAuditURI POSTONPUT(AuditResourceProto.SignInFailedAudit m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new SignInFailedAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public AuditResourceProto.SignInFailedAudit POSTnGET(AuditResourceProto.SignInFailedAudit m) throws ResourceException
		{
			return (AuditResourceProto.SignInFailedAudit) super.POSTnGET(m);
		}

		/**
		 * Wraps queryStr in a SignInFailedAuditURIQueryString bound to this handle, then installs
		 * it through the typed overload.
		 */
		public SignInFailedAuditURI setQueryString(String queryStr)
		{
			return setQueryString(new SignInFailedAuditURIQueryString(this,queryStr));
		}

		public SignInFailedAuditURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public SignInFailedAuditURI setQueryString(SignInFailedAuditURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		public SignInFailedAuditURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new SignInFailedAuditURIQueryString(this));
			}
			return (SignInFailedAuditURIQueryString) super.getQueryString();
		}

		public SignInFailedAuditURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new SignInFailedAuditURI(uri);
		}

		public class SignInFailedAuditURIQueryString extends QueryString
		{
			SignInFailedAuditURI uri = null;
			public SignInFailedAuditURIQueryString(SignInFailedAuditURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public SignInFailedAuditURIQueryString(SignInFailedAuditURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			/**
			 * Forwards both numbers unchanged to the inherited setLimit and returns this object
			 * for further chaining.
			 */
			public SignInFailedAuditURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			public SignInFailedAuditURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public SignInFailedAuditURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * Segments "WebSignInFailedAudit" and arid; this is a different path and message type from
	 * SignInFailedAuditURI, even though the columns overlap.
	 */
	public static WebSignInFailedAuditURI getWebSignInFailedAuditURI(Object arid)
	{
		return new WebSignInFailedAuditURI(arid);
	}

	/**
	 * Collection-level handle with the single "WebSignInFailedAudit" segment.
	 */
	public static WebSignInFailedAuditURI getWebSignInFailedAuditURI()
	{
		return new WebSignInFailedAuditURI();
	}

	/**
	 * Handle for WebSignInFailedAudit records, narrowing results to
	 * AuditResourceProto.WebSignInFailedAudit. Its nine columns are in WEBSIGNINFAILEDAUDIT.
	 */
	@SuppressWarnings("cast")
	public static class WebSignInFailedAuditURI extends URI
	{
		WebSignInFailedAuditURI(Object arid)
		{
			super("accounts",combine('/',new Object[]{"WebSignInFailedAudit",arid}));
		}

		WebSignInFailedAuditURI()
		{
			super("accounts",combine('/',new Object[]{"WebSignInFailedAudit"}));
		}

		/**
		 * Copies the name, query string and representation from the source; the auth header is set
		 * separately by the write methods.
		 */
		WebSignInFailedAuditURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public WebSignInFailedAuditURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public AuditResourceProto.WebSignInFailedAudit GET() throws ResourceException
		{
			return (AuditResourceProto.WebSignInFailedAudit) super.GET();
		}

		public AuditResourceProto.WebSignInFailedAudit [] GETS() throws ResourceException
		{
			return (AuditResourceProto.WebSignInFailedAudit []) super.GETS();
		}

		public AuditResourceProto.WebSignInFailedAudit[] next() throws ResourceException
		{
			return (AuditResourceProto.WebSignInFailedAudit[]) super.next();
		}

		public AuditResourceProto.WebSignInFailedAudit[] previous() throws ResourceException
		{
			return (AuditResourceProto.WebSignInFailedAudit[]) super.previous();
		}

		public WebSignInFailedAuditURI POST(AuditResourceProto.WebSignInFailedAudit m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new WebSignInFailedAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public WebSignInFailedAuditURI PUT(AuditResourceProto.WebSignInFailedAudit m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new WebSignInFailedAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public WebSignInFailedAuditURI POSTONPUT(AuditResourceProto.WebSignInFailedAudit m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new WebSignInFailedAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public AuditResourceProto.WebSignInFailedAudit POSTnGET(AuditResourceProto.WebSignInFailedAudit m) throws ResourceException
		{
			return (AuditResourceProto.WebSignInFailedAudit) super.POSTnGET(m);
		}

		public WebSignInFailedAuditURI setQueryString(String queryStr)
		{
			return setQueryString(new WebSignInFailedAuditURIQueryString(this,queryStr));
		}

		public WebSignInFailedAuditURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public WebSignInFailedAuditURI setQueryString(WebSignInFailedAuditURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		public WebSignInFailedAuditURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new WebSignInFailedAuditURIQueryString(this));
			}
			return (WebSignInFailedAuditURIQueryString) super.getQueryString();
		}

		/**
		 * Resolves selfUrl against this handle's REST and switched remote contexts. The result has
		 * no auth header unless the caller sets one.
		 */
		public WebSignInFailedAuditURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new WebSignInFailedAuditURI(uri);
		}

		public class WebSignInFailedAuditURIQueryString extends QueryString
		{
			WebSignInFailedAuditURI uri = null;
			public WebSignInFailedAuditURIQueryString(WebSignInFailedAuditURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public WebSignInFailedAuditURIQueryString(WebSignInFailedAuditURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			public WebSignInFailedAuditURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			public WebSignInFailedAuditURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Installs this object on its WebSignInFailedAuditURI and returns it.
			 */
			public WebSignInFailedAuditURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * Segments "OAuthAudit" and arid; for arid 8 combine receives "OAuthAudit" and 8.
	 */
	public static OAuthAuditURI getOAuthAuditURI(Object arid)
	{
		return new OAuthAuditURI(arid);
	}

	/**
	 * Collection-level handle with only the "OAuthAudit" segment.
	 */
	public static OAuthAuditURI getOAuthAuditURI()
	{
		return new OAuthAuditURI();
	}

	/**
	 * Handle for OAuthAudit records, narrowing results to AuditResourceProto.OAuthAudit. Its
	 * columns are in OAUTHAUDIT.
	 */
	@SuppressWarnings("cast")
	public static class OAuthAuditURI extends URI
	{
		OAuthAuditURI(Object arid)
		{
			super("accounts",combine('/',new Object[]{"OAuthAudit",arid}));
		}

		OAuthAuditURI()
		{
			super("accounts",combine('/',new Object[]{"OAuthAudit"}));
		}

		OAuthAuditURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public OAuthAuditURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Narrows the inherited GET result to OAuthAudit.
		 */
		public AuditResourceProto.OAuthAudit GET() throws ResourceException
		{
			return (AuditResourceProto.OAuthAudit) super.GET();
		}

		public AuditResourceProto.OAuthAudit [] GETS() throws ResourceException
		{
			return (AuditResourceProto.OAuthAudit []) super.GETS();
		}

		public AuditResourceProto.OAuthAudit[] next() throws ResourceException
		{
			return (AuditResourceProto.OAuthAudit[]) super.next();
		}

		public AuditResourceProto.OAuthAudit[] previous() throws ResourceException
		{
			return (AuditResourceProto.OAuthAudit[]) super.previous();
		}

		public OAuthAuditURI POST(AuditResourceProto.OAuthAudit m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new OAuthAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public OAuthAuditURI PUT(AuditResourceProto.OAuthAudit m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new OAuthAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Rewraps what the inherited POSTONPUT returns and then sets this handle's auth header on
		 * it.
		 */
		public OAuthAuditURI POSTONPUT(AuditResourceProto.OAuthAudit m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new OAuthAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public AuditResourceProto.OAuthAudit POSTnGET(AuditResourceProto.OAuthAudit m) throws ResourceException
		{
			return (AuditResourceProto.OAuthAudit) super.POSTnGET(m);
		}

		public OAuthAuditURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthAuditURIQueryString(this,queryStr));
		}

		public OAuthAuditURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public OAuthAuditURI setQueryString(OAuthAuditURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		public OAuthAuditURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new OAuthAuditURIQueryString(this));
			}
			return (OAuthAuditURIQueryString) super.getQueryString();
		}

		public OAuthAuditURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new OAuthAuditURI(uri);
		}

		public class OAuthAuditURIQueryString extends QueryString
		{
			OAuthAuditURI uri = null;
			public OAuthAuditURIQueryString(OAuthAuditURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public OAuthAuditURIQueryString(OAuthAuditURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			/**
			 * Chaining wrapper: forwards both limits unchanged and returns the typed query string.
			 */
			public OAuthAuditURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			public OAuthAuditURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public OAuthAuditURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * Keyed by mfaaudit_id, matching the leading MFAAUDIT_ID column: the segments are "MFAAudit"
	 * and mfaaudit_id.
	 */
	public static MFAAuditURI getMFAAuditURI(Object mfaaudit_id)
	{
		return new MFAAuditURI(mfaaudit_id);
	}

	/**
	 * Collection-level handle with only the "MFAAudit" segment.
	 */
	public static MFAAuditURI getMFAAuditURI()
	{
		return new MFAAuditURI();
	}

	/**
	 * Handle for MFAAudit records, narrowing results to AuditResourceProto.MFAAudit.
	 */
	@SuppressWarnings("cast")
	public static class MFAAuditURI extends URI
	{
		MFAAuditURI(Object mfaaudit_id)
		{
			super("accounts",combine('/',new Object[]{"MFAAudit",mfaaudit_id}));
		}

		MFAAuditURI()
		{
			super("accounts",combine('/',new Object[]{"MFAAudit"}));
		}

		MFAAuditURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public MFAAuditURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public AuditResourceProto.MFAAudit GET() throws ResourceException
		{
			return (AuditResourceProto.MFAAudit) super.GET();
		}

		public AuditResourceProto.MFAAudit [] GETS() throws ResourceException
		{
			return (AuditResourceProto.MFAAudit []) super.GETS();
		}

		public AuditResourceProto.MFAAudit[] next() throws ResourceException
		{
			return (AuditResourceProto.MFAAudit[]) super.next();
		}

		public AuditResourceProto.MFAAudit[] previous() throws ResourceException
		{
			return (AuditResourceProto.MFAAudit[]) super.previous();
		}

		/**
		 * The returned MFAAuditURI is built from the inherited POST's URI and then given this
		 * handle's auth header.
		 */
		public MFAAuditURI POST(AuditResourceProto.MFAAudit m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new MFAAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public MFAAuditURI PUT(AuditResourceProto.MFAAudit m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new MFAAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public MFAAuditURI POSTONPUT(AuditResourceProto.MFAAudit m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new MFAAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public AuditResourceProto.MFAAudit POSTnGET(AuditResourceProto.MFAAudit m) throws ResourceException
		{
			return (AuditResourceProto.MFAAudit) super.POSTnGET(m);
		}

		public MFAAuditURI setQueryString(String queryStr)
		{
			return setQueryString(new MFAAuditURIQueryString(this,queryStr));
		}

		public MFAAuditURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public MFAAuditURI setQueryString(MFAAuditURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Installs an empty MFAAuditURIQueryString on first call, so the downcast below always
		 * sees one made by this class.
		 */
		public MFAAuditURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new MFAAuditURIQueryString(this));
			}
			return (MFAAuditURIQueryString) super.getQueryString();
		}

		public MFAAuditURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new MFAAuditURI(uri);
		}

		public class MFAAuditURIQueryString extends QueryString
		{
			MFAAuditURI uri = null;
			public MFAAuditURIQueryString(MFAAuditURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public MFAAuditURIQueryString(MFAAuditURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			public MFAAuditURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			public MFAAuditURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public MFAAuditURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * Keyed by zid, the only id column in ZIDAUDIT: the segments are "ZIDAudit" and zid.
	 */
	public static ZIDAuditURI getZIDAuditURI(Object zid)
	{
		return new ZIDAuditURI(zid);
	}

	/**
	 * Collection-level handle with only the "ZIDAudit" segment.
	 */
	public static ZIDAuditURI getZIDAuditURI()
	{
		return new ZIDAuditURI();
	}

	/**
	 * Handle for ZIDAudit records, narrowing results to AuditResourceProto.ZIDAudit.
	 */
	@SuppressWarnings("cast")
	public static class ZIDAuditURI extends URI
	{
		ZIDAuditURI(Object zid)
		{
			super("accounts",combine('/',new Object[]{"ZIDAudit",zid}));
		}

		ZIDAuditURI()
		{
			super("accounts",combine('/',new Object[]{"ZIDAudit"}));
		}

		ZIDAuditURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public ZIDAuditURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Narrows the inherited GET result to ZIDAudit.
		 */
		public AuditResourceProto.ZIDAudit GET() throws ResourceException
		{
			return (AuditResourceProto.ZIDAudit) super.GET();
		}

		public AuditResourceProto.ZIDAudit [] GETS() throws ResourceException
		{
			return (AuditResourceProto.ZIDAudit []) super.GETS();
		}

		public AuditResourceProto.ZIDAudit[] next() throws ResourceException
		{
			return (AuditResourceProto.ZIDAudit[]) super.next();
		}

		public AuditResourceProto.ZIDAudit[] previous() throws ResourceException
		{
			return (AuditResourceProto.ZIDAudit[]) super.previous();
		}

		public ZIDAuditURI POST(AuditResourceProto.ZIDAudit m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new ZIDAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public ZIDAuditURI PUT(AuditResourceProto.ZIDAudit m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new ZIDAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public ZIDAuditURI POSTONPUT(AuditResourceProto.ZIDAudit m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new ZIDAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public AuditResourceProto.ZIDAudit POSTnGET(AuditResourceProto.ZIDAudit m) throws ResourceException
		{
			return (AuditResourceProto.ZIDAudit) super.POSTnGET(m);
		}

		public ZIDAuditURI setQueryString(String queryStr)
		{
			return setQueryString(new ZIDAuditURIQueryString(this,queryStr));
		}

		public ZIDAuditURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public ZIDAuditURI setQueryString(ZIDAuditURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		public ZIDAuditURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new ZIDAuditURIQueryString(this));
			}
			return (ZIDAuditURIQueryString) super.getQueryString();
		}

		/**
		 * Turns selfUrl into a ZIDAuditURI through the static URI.getInstance and the copying
		 * constructor; the auth header is not carried over.
		 */
		public ZIDAuditURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new ZIDAuditURI(uri);
		}

		public class ZIDAuditURIQueryString extends QueryString
		{
			ZIDAuditURI uri = null;
			public ZIDAuditURIQueryString(ZIDAuditURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public ZIDAuditURIQueryString(ZIDAuditURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			public ZIDAuditURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			public ZIDAuditURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public ZIDAuditURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * The only public factory: the single segment "ZAIDSMSAudit" is passed, with no id segment, so
	 * every public handle of this type is at collection level.
	 */
	public static ZAIDSMSAuditURI getZAIDSMSAuditURI()
	{
		return new ZAIDSMSAuditURI();
	}

	/**
	 * Private; it hands its int to the private constructor that passes a null resource name.
	 */
	private static ZAIDSMSAuditURI getZAIDSMSAuditURI(int dummy)
	{
		return new ZAIDSMSAuditURI(dummy);
	}

	/**
	 * Handle for ZAIDSMSAudit records, whose columns in ZAIDSMSAUDIT include no id. Results are
	 * narrowed to AuditResourceProto.ZAIDSMSAudit.
	 */
	@SuppressWarnings("cast")
	public static class ZAIDSMSAuditURI extends URI
	{
		ZAIDSMSAuditURI()
		{
			super("accounts",combine('/',new Object[]{"ZAIDSMSAudit"}));
		}

		/**
		 * Passes null as the resource name and ignores the int; its int parameter sets it apart
		 * from the no-argument constructor.
		 */
		private ZAIDSMSAuditURI(int dummy)
		{
			super("accounts",null);
		}

		ZAIDSMSAuditURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public ZAIDSMSAuditURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public AuditResourceProto.ZAIDSMSAudit GET() throws ResourceException
		{
			return (AuditResourceProto.ZAIDSMSAudit) super.GET();
		}

		public AuditResourceProto.ZAIDSMSAudit [] GETS() throws ResourceException
		{
			return (AuditResourceProto.ZAIDSMSAudit []) super.GETS();
		}

		public AuditResourceProto.ZAIDSMSAudit[] next() throws ResourceException
		{
			return (AuditResourceProto.ZAIDSMSAudit[]) super.next();
		}

		public AuditResourceProto.ZAIDSMSAudit[] previous() throws ResourceException
		{
			return (AuditResourceProto.ZAIDSMSAudit[]) super.previous();
		}

		/**
		 * Even without an id in its own path, POST returns a new handle built from the inherited
		 * POST's URI, whose name may hold more than "ZAIDSMSAudit", with this handle's auth header
		 * set on it.
		 */
		public ZAIDSMSAuditURI POST(AuditResourceProto.ZAIDSMSAudit m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new ZAIDSMSAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public ZAIDSMSAuditURI PUT(AuditResourceProto.ZAIDSMSAudit m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new ZAIDSMSAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public ZAIDSMSAuditURI POSTONPUT(AuditResourceProto.ZAIDSMSAudit m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new ZAIDSMSAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public AuditResourceProto.ZAIDSMSAudit POSTnGET(AuditResourceProto.ZAIDSMSAudit m) throws ResourceException
		{
			return (AuditResourceProto.ZAIDSMSAudit) super.POSTnGET(m);
		}

		public ZAIDSMSAuditURI setQueryString(String queryStr)
		{
			return setQueryString(new ZAIDSMSAuditURIQueryString(this,queryStr));
		}

		public ZAIDSMSAuditURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public ZAIDSMSAuditURI setQueryString(ZAIDSMSAuditURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Lazily installs and then returns the typed query string for this collection-level
		 * handle.
		 */
		public ZAIDSMSAuditURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new ZAIDSMSAuditURIQueryString(this));
			}
			return (ZAIDSMSAuditURIQueryString) super.getQueryString();
		}

		public ZAIDSMSAuditURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new ZAIDSMSAuditURI(uri);
		}

		public class ZAIDSMSAuditURIQueryString extends QueryString
		{
			ZAIDSMSAuditURI uri = null;
			public ZAIDSMSAuditURIQueryString(ZAIDSMSAuditURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public ZAIDSMSAuditURIQueryString(ZAIDSMSAuditURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			public ZAIDSMSAuditURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			public ZAIDSMSAuditURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public ZAIDSMSAuditURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * Keyed by tfaaudit_id, matching the leading TFAAUDIT_ID column: the segments are "TFAAudit"
	 * and tfaaudit_id.
	 */
	public static TFAAuditURI getTFAAuditURI(Object tfaaudit_id)
	{
		return new TFAAuditURI(tfaaudit_id);
	}

	/**
	 * Collection-level handle with only the "TFAAudit" segment.
	 */
	public static TFAAuditURI getTFAAuditURI()
	{
		return new TFAAuditURI();
	}

	/**
	 * Handle for TFAAudit records, narrowing results to AuditResourceProto.TFAAudit. Its columns
	 * are in TFAAUDIT.
	 */
	@SuppressWarnings("cast")
	public static class TFAAuditURI extends URI
	{
		TFAAuditURI(Object tfaaudit_id)
		{
			super("accounts",combine('/',new Object[]{"TFAAudit",tfaaudit_id}));
		}

		TFAAuditURI()
		{
			super("accounts",combine('/',new Object[]{"TFAAudit"}));
		}

		TFAAuditURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public TFAAuditURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Narrows the inherited GET result to TFAAudit.
		 */
		public AuditResourceProto.TFAAudit GET() throws ResourceException
		{
			return (AuditResourceProto.TFAAudit) super.GET();
		}

		public AuditResourceProto.TFAAudit [] GETS() throws ResourceException
		{
			return (AuditResourceProto.TFAAudit []) super.GETS();
		}

		public AuditResourceProto.TFAAudit[] next() throws ResourceException
		{
			return (AuditResourceProto.TFAAudit[]) super.next();
		}

		public AuditResourceProto.TFAAudit[] previous() throws ResourceException
		{
			return (AuditResourceProto.TFAAudit[]) super.previous();
		}

		public TFAAuditURI POST(AuditResourceProto.TFAAudit m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new TFAAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public TFAAuditURI PUT(AuditResourceProto.TFAAudit m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new TFAAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public TFAAuditURI POSTONPUT(AuditResourceProto.TFAAudit m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new TFAAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public AuditResourceProto.TFAAudit POSTnGET(AuditResourceProto.TFAAudit m) throws ResourceException
		{
			return (AuditResourceProto.TFAAudit) super.POSTnGET(m);
		}

		public TFAAuditURI setQueryString(String queryStr)
		{
			return setQueryString(new TFAAuditURIQueryString(this,queryStr));
		}

		public TFAAuditURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public TFAAuditURI setQueryString(TFAAuditURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		public TFAAuditURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new TFAAuditURIQueryString(this));
			}
			return (TFAAuditURIQueryString) super.getQueryString();
		}

		public TFAAuditURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new TFAAuditURI(uri);
		}

		public class TFAAuditURIQueryString extends QueryString
		{
			TFAAuditURI uri = null;
			public TFAAuditURIQueryString(TFAAuditURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public TFAAuditURIQueryString(TFAAuditURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			/**
			 * Forwards both numbers unchanged to the inherited setLimit and returns this object
			 * for chaining.
			 */
			public TFAAuditURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			public TFAAuditURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public TFAAuditURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * The only public factory: the single segment "MailClientAudit", with no id, since
	 * MAILCLIENTAUDIT has no id column.
	 */
	public static MailClientAuditURI getMailClientAuditURI()
	{
		return new MailClientAuditURI();
	}

	/**
	 * Private; its int is handed to the private constructor, which ignores it and passes a null
	 * resource name.
	 */
	private static MailClientAuditURI getMailClientAuditURI(int dummy)
	{
		return new MailClientAuditURI(dummy);
	}

	/**
	 * Handle for MailClientAudit records, narrowing results to AuditResourceProto.MailClientAudit.
	 */
	@SuppressWarnings("cast")
	public static class MailClientAuditURI extends URI
	{
		MailClientAuditURI()
		{
			super("accounts",combine('/',new Object[]{"MailClientAudit"}));
		}

		/**
		 * The int is never read; null is passed as the resource name.
		 */
		private MailClientAuditURI(int dummy)
		{
			super("accounts",null);
		}

		MailClientAuditURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public MailClientAuditURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public AuditResourceProto.MailClientAudit GET() throws ResourceException
		{
			return (AuditResourceProto.MailClientAudit) super.GET();
		}

		public AuditResourceProto.MailClientAudit [] GETS() throws ResourceException
		{
			return (AuditResourceProto.MailClientAudit []) super.GETS();
		}

		public AuditResourceProto.MailClientAudit[] next() throws ResourceException
		{
			return (AuditResourceProto.MailClientAudit[]) super.next();
		}

		public AuditResourceProto.MailClientAudit[] previous() throws ResourceException
		{
			return (AuditResourceProto.MailClientAudit[]) super.previous();
		}

		public MailClientAuditURI POST(AuditResourceProto.MailClientAudit m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new MailClientAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public MailClientAuditURI PUT(AuditResourceProto.MailClientAudit m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new MailClientAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public MailClientAuditURI POSTONPUT(AuditResourceProto.MailClientAudit m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new MailClientAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public AuditResourceProto.MailClientAudit POSTnGET(AuditResourceProto.MailClientAudit m) throws ResourceException
		{
			return (AuditResourceProto.MailClientAudit) super.POSTnGET(m);
		}

		public MailClientAuditURI setQueryString(String queryStr)
		{
			return setQueryString(new MailClientAuditURIQueryString(this,queryStr));
		}

		public MailClientAuditURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public MailClientAuditURI setQueryString(MailClientAuditURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Installs an empty MailClientAuditURIQueryString if none exists, then downcasts the
		 * stored one.
		 */
		public MailClientAuditURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new MailClientAuditURIQueryString(this));
			}
			return (MailClientAuditURIQueryString) super.getQueryString();
		}

		public MailClientAuditURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new MailClientAuditURI(uri);
		}

		public class MailClientAuditURIQueryString extends QueryString
		{
			MailClientAuditURI uri = null;
			public MailClientAuditURIQueryString(MailClientAuditURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public MailClientAuditURIQueryString(MailClientAuditURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			public MailClientAuditURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			public MailClientAuditURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public MailClientAuditURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * Unlike MailClientAuditURI, this one can name a single record: the segments are
	 * "MailClientAuditTemplate" and arid, matching the leading ARID column of
	 * MAILCLIENTAUDITTEMPLATE.
	 */
	public static MailClientAuditTemplateURI getMailClientAuditTemplateURI(Object arid)
	{
		return new MailClientAuditTemplateURI(arid);
	}

	/**
	 * Collection-level handle with only the "MailClientAuditTemplate" segment.
	 */
	public static MailClientAuditTemplateURI getMailClientAuditTemplateURI()
	{
		return new MailClientAuditTemplateURI();
	}

	/**
	 * Handle for MailClientAuditTemplate records, narrowing results to
	 * AuditResourceProto.MailClientAuditTemplate.
	 */
	@SuppressWarnings("cast")
	public static class MailClientAuditTemplateURI extends URI
	{
		MailClientAuditTemplateURI(Object arid)
		{
			super("accounts",combine('/',new Object[]{"MailClientAuditTemplate",arid}));
		}

		MailClientAuditTemplateURI()
		{
			super("accounts",combine('/',new Object[]{"MailClientAuditTemplate"}));
		}

		MailClientAuditTemplateURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public MailClientAuditTemplateURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public AuditResourceProto.MailClientAuditTemplate GET() throws ResourceException
		{
			return (AuditResourceProto.MailClientAuditTemplate) super.GET();
		}

		public AuditResourceProto.MailClientAuditTemplate [] GETS() throws ResourceException
		{
			return (AuditResourceProto.MailClientAuditTemplate []) super.GETS();
		}

		public AuditResourceProto.MailClientAuditTemplate[] next() throws ResourceException
		{
			return (AuditResourceProto.MailClientAuditTemplate[]) super.next();
		}

		public AuditResourceProto.MailClientAuditTemplate[] previous() throws ResourceException
		{
			return (AuditResourceProto.MailClientAuditTemplate[]) super.previous();
		}

		/**
		 * Rewraps the inherited POST's URI and sets this handle's auth header on it.
		 */
		public MailClientAuditTemplateURI POST(AuditResourceProto.MailClientAuditTemplate m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new MailClientAuditTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public MailClientAuditTemplateURI PUT(AuditResourceProto.MailClientAuditTemplate m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new MailClientAuditTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public MailClientAuditTemplateURI POSTONPUT(AuditResourceProto.MailClientAuditTemplate m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new MailClientAuditTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public AuditResourceProto.MailClientAuditTemplate POSTnGET(AuditResourceProto.MailClientAuditTemplate m) throws ResourceException
		{
			return (AuditResourceProto.MailClientAuditTemplate) super.POSTnGET(m);
		}

		public MailClientAuditTemplateURI setQueryString(String queryStr)
		{
			return setQueryString(new MailClientAuditTemplateURIQueryString(this,queryStr));
		}

		public MailClientAuditTemplateURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public MailClientAuditTemplateURI setQueryString(MailClientAuditTemplateURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		public MailClientAuditTemplateURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new MailClientAuditTemplateURIQueryString(this));
			}
			return (MailClientAuditTemplateURIQueryString) super.getQueryString();
		}

		public MailClientAuditTemplateURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new MailClientAuditTemplateURI(uri);
		}

		public class MailClientAuditTemplateURIQueryString extends QueryString
		{
			MailClientAuditTemplateURI uri = null;
			public MailClientAuditTemplateURIQueryString(MailClientAuditTemplateURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public MailClientAuditTemplateURIQueryString(MailClientAuditTemplateURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			public MailClientAuditTemplateURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			public MailClientAuditTemplateURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Installs this object on its handle and returns that handle.
			 */
			public MailClientAuditTemplateURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * Segments "AccountAuditTemplate" and arid; the path name differs from AccountAuditURI's only
	 * by the Template suffix.
	 */
	public static AccountAuditTemplateURI getAccountAuditTemplateURI(Object arid)
	{
		return new AccountAuditTemplateURI(arid);
	}

	/**
	 * Collection-level handle with only the "AccountAuditTemplate" segment.
	 */
	public static AccountAuditTemplateURI getAccountAuditTemplateURI()
	{
		return new AccountAuditTemplateURI();
	}

	/**
	 * Handle for AccountAuditTemplate records, narrowing results to
	 * AuditResourceProto.AccountAuditTemplate. Its column order, which differs from ACCOUNTAUDIT,
	 * is in ACCOUNTAUDITTEMPLATE.
	 */
	@SuppressWarnings("cast")
	public static class AccountAuditTemplateURI extends URI
	{
		AccountAuditTemplateURI(Object arid)
		{
			super("accounts",combine('/',new Object[]{"AccountAuditTemplate",arid}));
		}

		AccountAuditTemplateURI()
		{
			super("accounts",combine('/',new Object[]{"AccountAuditTemplate"}));
		}

		AccountAuditTemplateURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public AccountAuditTemplateURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Narrows the inherited GET result to AccountAuditTemplate, not AccountAudit; the two
		 * message types are not interchangeable here.
		 */
		public AuditResourceProto.AccountAuditTemplate GET() throws ResourceException
		{
			return (AuditResourceProto.AccountAuditTemplate) super.GET();
		}

		public AuditResourceProto.AccountAuditTemplate [] GETS() throws ResourceException
		{
			return (AuditResourceProto.AccountAuditTemplate []) super.GETS();
		}

		public AuditResourceProto.AccountAuditTemplate[] next() throws ResourceException
		{
			return (AuditResourceProto.AccountAuditTemplate[]) super.next();
		}

		public AuditResourceProto.AccountAuditTemplate[] previous() throws ResourceException
		{
			return (AuditResourceProto.AccountAuditTemplate[]) super.previous();
		}

		public AccountAuditTemplateURI POST(AuditResourceProto.AccountAuditTemplate m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new AccountAuditTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountAuditTemplateURI PUT(AuditResourceProto.AccountAuditTemplate m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new AccountAuditTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountAuditTemplateURI POSTONPUT(AuditResourceProto.AccountAuditTemplate m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new AccountAuditTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public AuditResourceProto.AccountAuditTemplate POSTnGET(AuditResourceProto.AccountAuditTemplate m) throws ResourceException
		{
			return (AuditResourceProto.AccountAuditTemplate) super.POSTnGET(m);
		}

		/**
		 * Wraps queryStr in an AccountAuditTemplateURIQueryString bound to this handle.
		 */
		public AccountAuditTemplateURI setQueryString(String queryStr)
		{
			return setQueryString(new AccountAuditTemplateURIQueryString(this,queryStr));
		}

		public AccountAuditTemplateURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public AccountAuditTemplateURI setQueryString(AccountAuditTemplateURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		public AccountAuditTemplateURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AccountAuditTemplateURIQueryString(this));
			}
			return (AccountAuditTemplateURIQueryString) super.getQueryString();
		}

		public AccountAuditTemplateURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new AccountAuditTemplateURI(uri);
		}

		public class AccountAuditTemplateURIQueryString extends QueryString
		{
			AccountAuditTemplateURI uri = null;
			public AccountAuditTemplateURIQueryString(AccountAuditTemplateURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public AccountAuditTemplateURIQueryString(AccountAuditTemplateURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			public AccountAuditTemplateURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			public AccountAuditTemplateURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public AccountAuditTemplateURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * Segments "ResourceAuditTemplate" and arid; for arid 21 combine receives
	 * "ResourceAuditTemplate" and 21.
	 */
	public static ResourceAuditTemplateURI getResourceAuditTemplateURI(Object arid)
	{
		return new ResourceAuditTemplateURI(arid);
	}

	/**
	 * Collection-level handle with only the "ResourceAuditTemplate" segment.
	 */
	public static ResourceAuditTemplateURI getResourceAuditTemplateURI()
	{
		return new ResourceAuditTemplateURI();
	}

	/**
	 * Handle for ResourceAuditTemplate records, narrowing results to
	 * AuditResourceProto.ResourceAuditTemplate.
	 */
	@SuppressWarnings("cast")
	public static class ResourceAuditTemplateURI extends URI
	{
		ResourceAuditTemplateURI(Object arid)
		{
			super("accounts",combine('/',new Object[]{"ResourceAuditTemplate",arid}));
		}

		ResourceAuditTemplateURI()
		{
			super("accounts",combine('/',new Object[]{"ResourceAuditTemplate"}));
		}

		/**
		 * Copies the name, query string and representation; the query string is rebuilt from its
		 * text as this class's type.
		 */
		ResourceAuditTemplateURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public ResourceAuditTemplateURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public AuditResourceProto.ResourceAuditTemplate GET() throws ResourceException
		{
			return (AuditResourceProto.ResourceAuditTemplate) super.GET();
		}

		public AuditResourceProto.ResourceAuditTemplate [] GETS() throws ResourceException
		{
			return (AuditResourceProto.ResourceAuditTemplate []) super.GETS();
		}

		public AuditResourceProto.ResourceAuditTemplate[] next() throws ResourceException
		{
			return (AuditResourceProto.ResourceAuditTemplate[]) super.next();
		}

		public AuditResourceProto.ResourceAuditTemplate[] previous() throws ResourceException
		{
			return (AuditResourceProto.ResourceAuditTemplate[]) super.previous();
		}

		public ResourceAuditTemplateURI POST(AuditResourceProto.ResourceAuditTemplate m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new ResourceAuditTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public ResourceAuditTemplateURI PUT(AuditResourceProto.ResourceAuditTemplate m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new ResourceAuditTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public ResourceAuditTemplateURI POSTONPUT(AuditResourceProto.ResourceAuditTemplate m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new ResourceAuditTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public AuditResourceProto.ResourceAuditTemplate POSTnGET(AuditResourceProto.ResourceAuditTemplate m) throws ResourceException
		{
			return (AuditResourceProto.ResourceAuditTemplate) super.POSTnGET(m);
		}

		public ResourceAuditTemplateURI setQueryString(String queryStr)
		{
			return setQueryString(new ResourceAuditTemplateURIQueryString(this,queryStr));
		}

		public ResourceAuditTemplateURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		/**
		 * The only overload that reaches the inherited setter; it returns this handle.
		 */
		public ResourceAuditTemplateURI setQueryString(ResourceAuditTemplateURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		public ResourceAuditTemplateURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new ResourceAuditTemplateURIQueryString(this));
			}
			return (ResourceAuditTemplateURIQueryString) super.getQueryString();
		}

		public ResourceAuditTemplateURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new ResourceAuditTemplateURI(uri);
		}

		public class ResourceAuditTemplateURIQueryString extends QueryString
		{
			ResourceAuditTemplateURI uri = null;
			public ResourceAuditTemplateURIQueryString(ResourceAuditTemplateURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public ResourceAuditTemplateURIQueryString(ResourceAuditTemplateURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			public ResourceAuditTemplateURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			public ResourceAuditTemplateURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public ResourceAuditTemplateURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * Segments "RegistrationAuditTemplate" and arid, with arid standing for the ARID column.
	 */
	public static RegistrationAuditTemplateURI getRegistrationAuditTemplateURI(Object arid)
	{
		return new RegistrationAuditTemplateURI(arid);
	}

	/**
	 * Collection-level handle with only the "RegistrationAuditTemplate" segment.
	 */
	public static RegistrationAuditTemplateURI getRegistrationAuditTemplateURI()
	{
		return new RegistrationAuditTemplateURI();
	}

	/**
	 * Handle for RegistrationAuditTemplate records, narrowing results to
	 * AuditResourceProto.RegistrationAuditTemplate.
	 */
	@SuppressWarnings("cast")
	public static class RegistrationAuditTemplateURI extends URI
	{
		RegistrationAuditTemplateURI(Object arid)
		{
			super("accounts",combine('/',new Object[]{"RegistrationAuditTemplate",arid}));
		}

		RegistrationAuditTemplateURI()
		{
			super("accounts",combine('/',new Object[]{"RegistrationAuditTemplate"}));
		}

		RegistrationAuditTemplateURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public RegistrationAuditTemplateURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public AuditResourceProto.RegistrationAuditTemplate GET() throws ResourceException
		{
			return (AuditResourceProto.RegistrationAuditTemplate) super.GET();
		}

		public AuditResourceProto.RegistrationAuditTemplate [] GETS() throws ResourceException
		{
			return (AuditResourceProto.RegistrationAuditTemplate []) super.GETS();
		}

		public AuditResourceProto.RegistrationAuditTemplate[] next() throws ResourceException
		{
			return (AuditResourceProto.RegistrationAuditTemplate[]) super.next();
		}

		public AuditResourceProto.RegistrationAuditTemplate[] previous() throws ResourceException
		{
			return (AuditResourceProto.RegistrationAuditTemplate[]) super.previous();
		}

		public RegistrationAuditTemplateURI POST(AuditResourceProto.RegistrationAuditTemplate m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new RegistrationAuditTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public RegistrationAuditTemplateURI PUT(AuditResourceProto.RegistrationAuditTemplate m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new RegistrationAuditTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public RegistrationAuditTemplateURI POSTONPUT(AuditResourceProto.RegistrationAuditTemplate m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new RegistrationAuditTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Narrows the inherited POSTnGET result; no handle is returned, so no auth header is
		 * copied.
		 */
		public AuditResourceProto.RegistrationAuditTemplate POSTnGET(AuditResourceProto.RegistrationAuditTemplate m) throws ResourceException
		{
			return (AuditResourceProto.RegistrationAuditTemplate) super.POSTnGET(m);
		}

		public RegistrationAuditTemplateURI setQueryString(String queryStr)
		{
			return setQueryString(new RegistrationAuditTemplateURIQueryString(this,queryStr));
		}

		public RegistrationAuditTemplateURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public RegistrationAuditTemplateURI setQueryString(RegistrationAuditTemplateURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		public RegistrationAuditTemplateURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new RegistrationAuditTemplateURIQueryString(this));
			}
			return (RegistrationAuditTemplateURIQueryString) super.getQueryString();
		}

		public RegistrationAuditTemplateURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new RegistrationAuditTemplateURI(uri);
		}

		public class RegistrationAuditTemplateURIQueryString extends QueryString
		{
			RegistrationAuditTemplateURI uri = null;
			public RegistrationAuditTemplateURIQueryString(RegistrationAuditTemplateURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public RegistrationAuditTemplateURIQueryString(RegistrationAuditTemplateURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			public RegistrationAuditTemplateURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			public RegistrationAuditTemplateURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Installs this object on its handle and returns it.
			 */
			public RegistrationAuditTemplateURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * Segments "AccountUpdateAuditTemplate" and arid go to combine.
	 */
	public static AccountUpdateAuditTemplateURI getAccountUpdateAuditTemplateURI(Object arid)
	{
		return new AccountUpdateAuditTemplateURI(arid);
	}

	/**
	 * Collection-level handle with only the "AccountUpdateAuditTemplate" segment.
	 */
	public static AccountUpdateAuditTemplateURI getAccountUpdateAuditTemplateURI()
	{
		return new AccountUpdateAuditTemplateURI();
	}

	/**
	 * Handle for AccountUpdateAuditTemplate records, narrowing results to
	 * AuditResourceProto.AccountUpdateAuditTemplate.
	 */
	@SuppressWarnings("cast")
	public static class AccountUpdateAuditTemplateURI extends URI
	{
		AccountUpdateAuditTemplateURI(Object arid)
		{
			super("accounts",combine('/',new Object[]{"AccountUpdateAuditTemplate",arid}));
		}

		AccountUpdateAuditTemplateURI()
		{
			super("accounts",combine('/',new Object[]{"AccountUpdateAuditTemplate"}));
		}

		AccountUpdateAuditTemplateURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public AccountUpdateAuditTemplateURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public AuditResourceProto.AccountUpdateAuditTemplate GET() throws ResourceException
		{
			return (AuditResourceProto.AccountUpdateAuditTemplate) super.GET();
		}

		public AuditResourceProto.AccountUpdateAuditTemplate [] GETS() throws ResourceException
		{
			return (AuditResourceProto.AccountUpdateAuditTemplate []) super.GETS();
		}

		public AuditResourceProto.AccountUpdateAuditTemplate[] next() throws ResourceException
		{
			return (AuditResourceProto.AccountUpdateAuditTemplate[]) super.next();
		}

		public AuditResourceProto.AccountUpdateAuditTemplate[] previous() throws ResourceException
		{
			return (AuditResourceProto.AccountUpdateAuditTemplate[]) super.previous();
		}

		/**
		 * Rewraps the inherited POST's URI and then sets this handle's auth header on it.
		 */
		public AccountUpdateAuditTemplateURI POST(AuditResourceProto.AccountUpdateAuditTemplate m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new AccountUpdateAuditTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountUpdateAuditTemplateURI PUT(AuditResourceProto.AccountUpdateAuditTemplate m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new AccountUpdateAuditTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountUpdateAuditTemplateURI POSTONPUT(AuditResourceProto.AccountUpdateAuditTemplate m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new AccountUpdateAuditTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public AuditResourceProto.AccountUpdateAuditTemplate POSTnGET(AuditResourceProto.AccountUpdateAuditTemplate m) throws ResourceException
		{
			return (AuditResourceProto.AccountUpdateAuditTemplate) super.POSTnGET(m);
		}

		public AccountUpdateAuditTemplateURI setQueryString(String queryStr)
		{
			return setQueryString(new AccountUpdateAuditTemplateURIQueryString(this,queryStr));
		}

		public AccountUpdateAuditTemplateURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public AccountUpdateAuditTemplateURI setQueryString(AccountUpdateAuditTemplateURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		public AccountUpdateAuditTemplateURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AccountUpdateAuditTemplateURIQueryString(this));
			}
			return (AccountUpdateAuditTemplateURIQueryString) super.getQueryString();
		}

		/**
		 * Resolves selfUrl against this handle's contexts and rewraps it without copying the auth
		 * header.
		 */
		public AccountUpdateAuditTemplateURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new AccountUpdateAuditTemplateURI(uri);
		}

		public class AccountUpdateAuditTemplateURIQueryString extends QueryString
		{
			AccountUpdateAuditTemplateURI uri = null;
			public AccountUpdateAuditTemplateURIQueryString(AccountUpdateAuditTemplateURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public AccountUpdateAuditTemplateURIQueryString(AccountUpdateAuditTemplateURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			public AccountUpdateAuditTemplateURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			public AccountUpdateAuditTemplateURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public AccountUpdateAuditTemplateURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * Segments "APIAuditTemplate" and arid; for arid 4 combine receives "APIAuditTemplate" and 4.
	 */
	public static APIAuditTemplateURI getAPIAuditTemplateURI(Object arid)
	{
		return new APIAuditTemplateURI(arid);
	}

	/**
	 * Collection-level handle with only the "APIAuditTemplate" segment.
	 */
	public static APIAuditTemplateURI getAPIAuditTemplateURI()
	{
		return new APIAuditTemplateURI();
	}

	/**
	 * Handle for APIAuditTemplate records, narrowing results to
	 * AuditResourceProto.APIAuditTemplate.
	 */
	@SuppressWarnings("cast")
	public static class APIAuditTemplateURI extends URI
	{
		APIAuditTemplateURI(Object arid)
		{
			super("accounts",combine('/',new Object[]{"APIAuditTemplate",arid}));
		}

		APIAuditTemplateURI()
		{
			super("accounts",combine('/',new Object[]{"APIAuditTemplate"}));
		}

		APIAuditTemplateURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public APIAuditTemplateURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public AuditResourceProto.APIAuditTemplate GET() throws ResourceException
		{
			return (AuditResourceProto.APIAuditTemplate) super.GET();
		}

		/**
		 * Array narrowing to APIAuditTemplate[]; the component type of the inherited array must
		 * match.
		 */
		public AuditResourceProto.APIAuditTemplate [] GETS() throws ResourceException
		{
			return (AuditResourceProto.APIAuditTemplate []) super.GETS();
		}

		public AuditResourceProto.APIAuditTemplate[] next() throws ResourceException
		{
			return (AuditResourceProto.APIAuditTemplate[]) super.next();
		}

		public AuditResourceProto.APIAuditTemplate[] previous() throws ResourceException
		{
			return (AuditResourceProto.APIAuditTemplate[]) super.previous();
		}

		public APIAuditTemplateURI POST(AuditResourceProto.APIAuditTemplate m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new APIAuditTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public APIAuditTemplateURI PUT(AuditResourceProto.APIAuditTemplate m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new APIAuditTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public APIAuditTemplateURI POSTONPUT(AuditResourceProto.APIAuditTemplate m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new APIAuditTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public AuditResourceProto.APIAuditTemplate POSTnGET(AuditResourceProto.APIAuditTemplate m) throws ResourceException
		{
			return (AuditResourceProto.APIAuditTemplate) super.POSTnGET(m);
		}

		public APIAuditTemplateURI setQueryString(String queryStr)
		{
			return setQueryString(new APIAuditTemplateURIQueryString(this,queryStr));
		}

		public APIAuditTemplateURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public APIAuditTemplateURI setQueryString(APIAuditTemplateURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		public APIAuditTemplateURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new APIAuditTemplateURIQueryString(this));
			}
			return (APIAuditTemplateURIQueryString) super.getQueryString();
		}

		public APIAuditTemplateURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new APIAuditTemplateURI(uri);
		}

		public class APIAuditTemplateURIQueryString extends QueryString
		{
			APIAuditTemplateURI uri = null;
			public APIAuditTemplateURIQueryString(APIAuditTemplateURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public APIAuditTemplateURIQueryString(APIAuditTemplateURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			public APIAuditTemplateURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			public APIAuditTemplateURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Installs this object on its handle and returns it.
			 */
			public APIAuditTemplateURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * The only public factory, with the single segment "ZAIDSMSAuditTemplate" and no id, as for
	 * ZAIDSMSAuditURI.
	 */
	public static ZAIDSMSAuditTemplateURI getZAIDSMSAuditTemplateURI()
	{
		return new ZAIDSMSAuditTemplateURI();
	}

	/**
	 * Private; it hands its int to the private constructor that passes a null resource name.
	 */
	private static ZAIDSMSAuditTemplateURI getZAIDSMSAuditTemplateURI(int dummy)
	{
		return new ZAIDSMSAuditTemplateURI(dummy);
	}

	/**
	 * Handle for ZAIDSMSAuditTemplate records, narrowing results to
	 * AuditResourceProto.ZAIDSMSAuditTemplate.
	 */
	@SuppressWarnings("cast")
	public static class ZAIDSMSAuditTemplateURI extends URI
	{
		ZAIDSMSAuditTemplateURI()
		{
			super("accounts",combine('/',new Object[]{"ZAIDSMSAuditTemplate"}));
		}

		/**
		 * Ignores the int and passes null as the resource name.
		 */
		private ZAIDSMSAuditTemplateURI(int dummy)
		{
			super("accounts",null);
		}

		ZAIDSMSAuditTemplateURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public ZAIDSMSAuditTemplateURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public AuditResourceProto.ZAIDSMSAuditTemplate GET() throws ResourceException
		{
			return (AuditResourceProto.ZAIDSMSAuditTemplate) super.GET();
		}

		public AuditResourceProto.ZAIDSMSAuditTemplate [] GETS() throws ResourceException
		{
			return (AuditResourceProto.ZAIDSMSAuditTemplate []) super.GETS();
		}

		public AuditResourceProto.ZAIDSMSAuditTemplate[] next() throws ResourceException
		{
			return (AuditResourceProto.ZAIDSMSAuditTemplate[]) super.next();
		}

		public AuditResourceProto.ZAIDSMSAuditTemplate[] previous() throws ResourceException
		{
			return (AuditResourceProto.ZAIDSMSAuditTemplate[]) super.previous();
		}

		public ZAIDSMSAuditTemplateURI POST(AuditResourceProto.ZAIDSMSAuditTemplate m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new ZAIDSMSAuditTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public ZAIDSMSAuditTemplateURI PUT(AuditResourceProto.ZAIDSMSAuditTemplate m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new ZAIDSMSAuditTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public ZAIDSMSAuditTemplateURI POSTONPUT(AuditResourceProto.ZAIDSMSAuditTemplate m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new ZAIDSMSAuditTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public AuditResourceProto.ZAIDSMSAuditTemplate POSTnGET(AuditResourceProto.ZAIDSMSAuditTemplate m) throws ResourceException
		{
			return (AuditResourceProto.ZAIDSMSAuditTemplate) super.POSTnGET(m);
		}

		public ZAIDSMSAuditTemplateURI setQueryString(String queryStr)
		{
			return setQueryString(new ZAIDSMSAuditTemplateURIQueryString(this,queryStr));
		}

		public ZAIDSMSAuditTemplateURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public ZAIDSMSAuditTemplateURI setQueryString(ZAIDSMSAuditTemplateURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Installs an empty typed query string on first call, then downcasts the stored one.
		 */
		public ZAIDSMSAuditTemplateURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new ZAIDSMSAuditTemplateURIQueryString(this));
			}
			return (ZAIDSMSAuditTemplateURIQueryString) super.getQueryString();
		}

		public ZAIDSMSAuditTemplateURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new ZAIDSMSAuditTemplateURI(uri);
		}

		public class ZAIDSMSAuditTemplateURIQueryString extends QueryString
		{
			ZAIDSMSAuditTemplateURI uri = null;
			public ZAIDSMSAuditTemplateURIQueryString(ZAIDSMSAuditTemplateURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public ZAIDSMSAuditTemplateURIQueryString(ZAIDSMSAuditTemplateURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			public ZAIDSMSAuditTemplateURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			public ZAIDSMSAuditTemplateURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public ZAIDSMSAuditTemplateURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * Keyed by tfaaudit_id: the segments are "TFAAuditTemplate" and tfaaudit_id, matching
	 * TFAAUDITTEMPLATE's leading column.
	 */
	public static TFAAuditTemplateURI getTFAAuditTemplateURI(Object tfaaudit_id)
	{
		return new TFAAuditTemplateURI(tfaaudit_id);
	}

	/**
	 * Collection-level handle with only the "TFAAuditTemplate" segment.
	 */
	public static TFAAuditTemplateURI getTFAAuditTemplateURI()
	{
		return new TFAAuditTemplateURI();
	}

	/**
	 * Handle for TFAAuditTemplate records, narrowing results to
	 * AuditResourceProto.TFAAuditTemplate.
	 */
	@SuppressWarnings("cast")
	public static class TFAAuditTemplateURI extends URI
	{
		TFAAuditTemplateURI(Object tfaaudit_id)
		{
			super("accounts",combine('/',new Object[]{"TFAAuditTemplate",tfaaudit_id}));
		}

		TFAAuditTemplateURI()
		{
			super("accounts",combine('/',new Object[]{"TFAAuditTemplate"}));
		}

		TFAAuditTemplateURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public TFAAuditTemplateURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public AuditResourceProto.TFAAuditTemplate GET() throws ResourceException
		{
			return (AuditResourceProto.TFAAuditTemplate) super.GET();
		}

		public AuditResourceProto.TFAAuditTemplate [] GETS() throws ResourceException
		{
			return (AuditResourceProto.TFAAuditTemplate []) super.GETS();
		}

		public AuditResourceProto.TFAAuditTemplate[] next() throws ResourceException
		{
			return (AuditResourceProto.TFAAuditTemplate[]) super.next();
		}

		public AuditResourceProto.TFAAuditTemplate[] previous() throws ResourceException
		{
			return (AuditResourceProto.TFAAuditTemplate[]) super.previous();
		}

		/**
		 * Rewraps the inherited POST's URI and then sets this handle's auth header on it.
		 */
		public TFAAuditTemplateURI POST(AuditResourceProto.TFAAuditTemplate m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new TFAAuditTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public TFAAuditTemplateURI PUT(AuditResourceProto.TFAAuditTemplate m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new TFAAuditTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public TFAAuditTemplateURI POSTONPUT(AuditResourceProto.TFAAuditTemplate m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new TFAAuditTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public AuditResourceProto.TFAAuditTemplate POSTnGET(AuditResourceProto.TFAAuditTemplate m) throws ResourceException
		{
			return (AuditResourceProto.TFAAuditTemplate) super.POSTnGET(m);
		}

		public TFAAuditTemplateURI setQueryString(String queryStr)
		{
			return setQueryString(new TFAAuditTemplateURIQueryString(this,queryStr));
		}

		public TFAAuditTemplateURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public TFAAuditTemplateURI setQueryString(TFAAuditTemplateURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		public TFAAuditTemplateURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new TFAAuditTemplateURIQueryString(this));
			}
			return (TFAAuditTemplateURIQueryString) super.getQueryString();
		}

		public TFAAuditTemplateURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new TFAAuditTemplateURI(uri);
		}

		public class TFAAuditTemplateURIQueryString extends QueryString
		{
			TFAAuditTemplateURI uri = null;
			public TFAAuditTemplateURIQueryString(TFAAuditTemplateURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public TFAAuditTemplateURIQueryString(TFAAuditTemplateURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			public TFAAuditTemplateURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			public TFAAuditTemplateURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Installs this object on its handle and returns it.
			 */
			public TFAAuditTemplateURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * Keyed by mfaaudit_id: the segments are "MFAAuditTemplate" and mfaaudit_id.
	 */
	public static MFAAuditTemplateURI getMFAAuditTemplateURI(Object mfaaudit_id)
	{
		return new MFAAuditTemplateURI(mfaaudit_id);
	}

	/**
	 * Collection-level handle with only the "MFAAuditTemplate" segment.
	 */
	public static MFAAuditTemplateURI getMFAAuditTemplateURI()
	{
		return new MFAAuditTemplateURI();
	}

	/**
	 * Handle for MFAAuditTemplate records, narrowing results to
	 * AuditResourceProto.MFAAuditTemplate.
	 */
	@SuppressWarnings("cast")
	public static class MFAAuditTemplateURI extends URI
	{
		MFAAuditTemplateURI(Object mfaaudit_id)
		{
			super("accounts",combine('/',new Object[]{"MFAAuditTemplate",mfaaudit_id}));
		}

		MFAAuditTemplateURI()
		{
			super("accounts",combine('/',new Object[]{"MFAAuditTemplate"}));
		}

		MFAAuditTemplateURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public MFAAuditTemplateURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Narrows the inherited GET result to MFAAuditTemplate.
		 */
		public AuditResourceProto.MFAAuditTemplate GET() throws ResourceException
		{
			return (AuditResourceProto.MFAAuditTemplate) super.GET();
		}

		public AuditResourceProto.MFAAuditTemplate [] GETS() throws ResourceException
		{
			return (AuditResourceProto.MFAAuditTemplate []) super.GETS();
		}

		public AuditResourceProto.MFAAuditTemplate[] next() throws ResourceException
		{
			return (AuditResourceProto.MFAAuditTemplate[]) super.next();
		}

		public AuditResourceProto.MFAAuditTemplate[] previous() throws ResourceException
		{
			return (AuditResourceProto.MFAAuditTemplate[]) super.previous();
		}

		public MFAAuditTemplateURI POST(AuditResourceProto.MFAAuditTemplate m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new MFAAuditTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public MFAAuditTemplateURI PUT(AuditResourceProto.MFAAuditTemplate m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new MFAAuditTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public MFAAuditTemplateURI POSTONPUT(AuditResourceProto.MFAAuditTemplate m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new MFAAuditTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public AuditResourceProto.MFAAuditTemplate POSTnGET(AuditResourceProto.MFAAuditTemplate m) throws ResourceException
		{
			return (AuditResourceProto.MFAAuditTemplate) super.POSTnGET(m);
		}

		/**
		 * Wraps queryStr in an MFAAuditTemplateURIQueryString bound to this handle.
		 */
		public MFAAuditTemplateURI setQueryString(String queryStr)
		{
			return setQueryString(new MFAAuditTemplateURIQueryString(this,queryStr));
		}

		public MFAAuditTemplateURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public MFAAuditTemplateURI setQueryString(MFAAuditTemplateURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		public MFAAuditTemplateURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new MFAAuditTemplateURIQueryString(this));
			}
			return (MFAAuditTemplateURIQueryString) super.getQueryString();
		}

		public MFAAuditTemplateURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new MFAAuditTemplateURI(uri);
		}

		public class MFAAuditTemplateURIQueryString extends QueryString
		{
			MFAAuditTemplateURI uri = null;
			public MFAAuditTemplateURIQueryString(MFAAuditTemplateURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public MFAAuditTemplateURIQueryString(MFAAuditTemplateURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			public MFAAuditTemplateURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			public MFAAuditTemplateURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public MFAAuditTemplateURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * Segments "SignInFailedAuditTemplate" and arid go to combine.
	 */
	public static SignInFailedAuditTemplateURI getSignInFailedAuditTemplateURI(Object arid)
	{
		return new SignInFailedAuditTemplateURI(arid);
	}

	/**
	 * Collection-level handle with only the "SignInFailedAuditTemplate" segment.
	 */
	public static SignInFailedAuditTemplateURI getSignInFailedAuditTemplateURI()
	{
		return new SignInFailedAuditTemplateURI();
	}

	/**
	 * Handle for SignInFailedAuditTemplate records, narrowing results to
	 * AuditResourceProto.SignInFailedAuditTemplate.
	 */
	@SuppressWarnings("cast")
	public static class SignInFailedAuditTemplateURI extends URI
	{
		SignInFailedAuditTemplateURI(Object arid)
		{
			super("accounts",combine('/',new Object[]{"SignInFailedAuditTemplate",arid}));
		}

		SignInFailedAuditTemplateURI()
		{
			super("accounts",combine('/',new Object[]{"SignInFailedAuditTemplate"}));
		}

		SignInFailedAuditTemplateURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public SignInFailedAuditTemplateURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public AuditResourceProto.SignInFailedAuditTemplate GET() throws ResourceException
		{
			return (AuditResourceProto.SignInFailedAuditTemplate) super.GET();
		}

		public AuditResourceProto.SignInFailedAuditTemplate [] GETS() throws ResourceException
		{
			return (AuditResourceProto.SignInFailedAuditTemplate []) super.GETS();
		}

		public AuditResourceProto.SignInFailedAuditTemplate[] next() throws ResourceException
		{
			return (AuditResourceProto.SignInFailedAuditTemplate[]) super.next();
		}

		public AuditResourceProto.SignInFailedAuditTemplate[] previous() throws ResourceException
		{
			return (AuditResourceProto.SignInFailedAuditTemplate[]) super.previous();
		}

		/**
		 * Rewraps the inherited POST's URI and then sets this handle's auth header on it.
		 */
		public SignInFailedAuditTemplateURI POST(AuditResourceProto.SignInFailedAuditTemplate m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new SignInFailedAuditTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public SignInFailedAuditTemplateURI PUT(AuditResourceProto.SignInFailedAuditTemplate m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new SignInFailedAuditTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public SignInFailedAuditTemplateURI POSTONPUT(AuditResourceProto.SignInFailedAuditTemplate m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new SignInFailedAuditTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public AuditResourceProto.SignInFailedAuditTemplate POSTnGET(AuditResourceProto.SignInFailedAuditTemplate m) throws ResourceException
		{
			return (AuditResourceProto.SignInFailedAuditTemplate) super.POSTnGET(m);
		}

		public SignInFailedAuditTemplateURI setQueryString(String queryStr)
		{
			return setQueryString(new SignInFailedAuditTemplateURIQueryString(this,queryStr));
		}

		public SignInFailedAuditTemplateURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public SignInFailedAuditTemplateURI setQueryString(SignInFailedAuditTemplateURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		public SignInFailedAuditTemplateURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new SignInFailedAuditTemplateURIQueryString(this));
			}
			return (SignInFailedAuditTemplateURIQueryString) super.getQueryString();
		}

		public SignInFailedAuditTemplateURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new SignInFailedAuditTemplateURI(uri);
		}

		public class SignInFailedAuditTemplateURIQueryString extends QueryString
		{
			SignInFailedAuditTemplateURI uri = null;
			public SignInFailedAuditTemplateURIQueryString(SignInFailedAuditTemplateURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public SignInFailedAuditTemplateURIQueryString(SignInFailedAuditTemplateURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			/**
			 * Forwards both numbers unchanged and returns this object for chaining.
			 */
			public SignInFailedAuditTemplateURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			public SignInFailedAuditTemplateURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public SignInFailedAuditTemplateURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * Segments "OAuthAuditTemplate" and arid; for arid 2 combine receives "OAuthAuditTemplate" and
	 * 2.
	 */
	public static OAuthAuditTemplateURI getOAuthAuditTemplateURI(Object arid)
	{
		return new OAuthAuditTemplateURI(arid);
	}

	/**
	 * Collection-level handle with only the "OAuthAuditTemplate" segment.
	 */
	public static OAuthAuditTemplateURI getOAuthAuditTemplateURI()
	{
		return new OAuthAuditTemplateURI();
	}

	/**
	 * Handle for OAuthAuditTemplate records, narrowing results to
	 * AuditResourceProto.OAuthAuditTemplate.
	 */
	@SuppressWarnings("cast")
	public static class OAuthAuditTemplateURI extends URI
	{
		OAuthAuditTemplateURI(Object arid)
		{
			super("accounts",combine('/',new Object[]{"OAuthAuditTemplate",arid}));
		}

		OAuthAuditTemplateURI()
		{
			super("accounts",combine('/',new Object[]{"OAuthAuditTemplate"}));
		}

		OAuthAuditTemplateURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public OAuthAuditTemplateURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public AuditResourceProto.OAuthAuditTemplate GET() throws ResourceException
		{
			return (AuditResourceProto.OAuthAuditTemplate) super.GET();
		}

		public AuditResourceProto.OAuthAuditTemplate [] GETS() throws ResourceException
		{
			return (AuditResourceProto.OAuthAuditTemplate []) super.GETS();
		}

		public AuditResourceProto.OAuthAuditTemplate[] next() throws ResourceException
		{
			return (AuditResourceProto.OAuthAuditTemplate[]) super.next();
		}

		public AuditResourceProto.OAuthAuditTemplate[] previous() throws ResourceException
		{
			return (AuditResourceProto.OAuthAuditTemplate[]) super.previous();
		}

		public OAuthAuditTemplateURI POST(AuditResourceProto.OAuthAuditTemplate m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new OAuthAuditTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public OAuthAuditTemplateURI PUT(AuditResourceProto.OAuthAuditTemplate m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new OAuthAuditTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public OAuthAuditTemplateURI POSTONPUT(AuditResourceProto.OAuthAuditTemplate m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new OAuthAuditTemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Returns the narrowed message from the inherited POSTnGET; no handle and no auth header
		 * copy are involved.
		 */
		public AuditResourceProto.OAuthAuditTemplate POSTnGET(AuditResourceProto.OAuthAuditTemplate m) throws ResourceException
		{
			return (AuditResourceProto.OAuthAuditTemplate) super.POSTnGET(m);
		}

		public OAuthAuditTemplateURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthAuditTemplateURIQueryString(this,queryStr));
		}

		public OAuthAuditTemplateURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public OAuthAuditTemplateURI setQueryString(OAuthAuditTemplateURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		public OAuthAuditTemplateURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new OAuthAuditTemplateURIQueryString(this));
			}
			return (OAuthAuditTemplateURIQueryString) super.getQueryString();
		}

		public OAuthAuditTemplateURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new OAuthAuditTemplateURI(uri);
		}

		public class OAuthAuditTemplateURIQueryString extends QueryString
		{
			OAuthAuditTemplateURI uri = null;
			public OAuthAuditTemplateURIQueryString(OAuthAuditTemplateURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public OAuthAuditTemplateURIQueryString(OAuthAuditTemplateURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			public OAuthAuditTemplateURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			public OAuthAuditTemplateURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Installs this object on its handle and returns it.
			 */
			public OAuthAuditTemplateURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * The only public factory, with the single segment "PrivacyCertificateAudit" and no id, since
	 * PRIVACYCERTIFICATEAUDIT has no id column.
	 */
	public static PrivacyCertificateAuditURI getPrivacyCertificateAuditURI()
	{
		return new PrivacyCertificateAuditURI();
	}

	/**
	 * Private; it hands its int to the private constructor that passes a null resource name.
	 */
	private static PrivacyCertificateAuditURI getPrivacyCertificateAuditURI(int dummy)
	{
		return new PrivacyCertificateAuditURI(dummy);
	}

	/**
	 * Handle for PrivacyCertificateAudit records, narrowing results to
	 * AuditResourceProto.PrivacyCertificateAudit.
	 */
	@SuppressWarnings("cast")
	public static class PrivacyCertificateAuditURI extends URI
	{
		PrivacyCertificateAuditURI()
		{
			super("accounts",combine('/',new Object[]{"PrivacyCertificateAudit"}));
		}

		/**
		 * Ignores the int and passes null as the resource name.
		 */
		private PrivacyCertificateAuditURI(int dummy)
		{
			super("accounts",null);
		}

		PrivacyCertificateAuditURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public PrivacyCertificateAuditURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public AuditResourceProto.PrivacyCertificateAudit GET() throws ResourceException
		{
			return (AuditResourceProto.PrivacyCertificateAudit) super.GET();
		}

		public AuditResourceProto.PrivacyCertificateAudit [] GETS() throws ResourceException
		{
			return (AuditResourceProto.PrivacyCertificateAudit []) super.GETS();
		}

		public AuditResourceProto.PrivacyCertificateAudit[] next() throws ResourceException
		{
			return (AuditResourceProto.PrivacyCertificateAudit[]) super.next();
		}

		public AuditResourceProto.PrivacyCertificateAudit[] previous() throws ResourceException
		{
			return (AuditResourceProto.PrivacyCertificateAudit[]) super.previous();
		}

		public PrivacyCertificateAuditURI POST(AuditResourceProto.PrivacyCertificateAudit m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new PrivacyCertificateAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public PrivacyCertificateAuditURI PUT(AuditResourceProto.PrivacyCertificateAudit m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new PrivacyCertificateAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public PrivacyCertificateAuditURI POSTONPUT(AuditResourceProto.PrivacyCertificateAudit m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new PrivacyCertificateAuditURI(uri).setAuthHeader(getAuthHeader());
		}

		public AuditResourceProto.PrivacyCertificateAudit POSTnGET(AuditResourceProto.PrivacyCertificateAudit m) throws ResourceException
		{
			return (AuditResourceProto.PrivacyCertificateAudit) super.POSTnGET(m);
		}

		public PrivacyCertificateAuditURI setQueryString(String queryStr)
		{
			return setQueryString(new PrivacyCertificateAuditURIQueryString(this,queryStr));
		}

		public PrivacyCertificateAuditURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public PrivacyCertificateAuditURI setQueryString(PrivacyCertificateAuditURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Installs an empty PrivacyCertificateAuditURIQueryString on first call, then downcasts
		 * the stored one.
		 */
		public PrivacyCertificateAuditURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new PrivacyCertificateAuditURIQueryString(this));
			}
			return (PrivacyCertificateAuditURIQueryString) super.getQueryString();
		}

		public PrivacyCertificateAuditURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new PrivacyCertificateAuditURI(uri);
		}

		public class PrivacyCertificateAuditURIQueryString extends QueryString
		{
			PrivacyCertificateAuditURI uri = null;
			public PrivacyCertificateAuditURIQueryString(PrivacyCertificateAuditURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public PrivacyCertificateAuditURIQueryString(PrivacyCertificateAuditURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			public PrivacyCertificateAuditURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			public PrivacyCertificateAuditURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Installs this object on its PrivacyCertificateAuditURI and returns that handle.
			 */
			public PrivacyCertificateAuditURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * Segments "ARMAgentAuditPushFailure" and arid, with arid standing for the leading ARID column
	 * of ARMAGENTAUDITPUSHFAILURE.
	 */
	public static ARMAgentAuditPushFailureURI getARMAgentAuditPushFailureURI(Object arid)
	{
		return new ARMAgentAuditPushFailureURI(arid);
	}

	/**
	 * Collection-level handle with only the "ARMAgentAuditPushFailure" segment.
	 */
	public static ARMAgentAuditPushFailureURI getARMAgentAuditPushFailureURI()
	{
		return new ARMAgentAuditPushFailureURI();
	}

	/**
	 * Handle for ARMAgentAuditPushFailure records, narrowing results to
	 * AuditResourceProto.ARMAgentAuditPushFailure. Its six columns are listed in
	 * ARMAGENTAUDITPUSHFAILURE.
	 */
	@SuppressWarnings("cast")
	public static class ARMAgentAuditPushFailureURI extends URI
	{
		ARMAgentAuditPushFailureURI(Object arid)
		{
			super("accounts",combine('/',new Object[]{"ARMAgentAuditPushFailure",arid}));
		}

		ARMAgentAuditPushFailureURI()
		{
			super("accounts",combine('/',new Object[]{"ARMAgentAuditPushFailure"}));
		}

		ARMAgentAuditPushFailureURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public ARMAgentAuditPushFailureURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public AuditResourceProto.ARMAgentAuditPushFailure GET() throws ResourceException
		{
			return (AuditResourceProto.ARMAgentAuditPushFailure) super.GET();
		}

		public AuditResourceProto.ARMAgentAuditPushFailure [] GETS() throws ResourceException
		{
			return (AuditResourceProto.ARMAgentAuditPushFailure []) super.GETS();
		}

		public AuditResourceProto.ARMAgentAuditPushFailure[] next() throws ResourceException
		{
			return (AuditResourceProto.ARMAgentAuditPushFailure[]) super.next();
		}

		public AuditResourceProto.ARMAgentAuditPushFailure[] previous() throws ResourceException
		{
			return (AuditResourceProto.ARMAgentAuditPushFailure[]) super.previous();
		}

		/**
		 * Rewraps the inherited POST's URI and then sets this handle's auth header on it, as every
		 * write method in this class does.
		 */
		public ARMAgentAuditPushFailureURI POST(AuditResourceProto.ARMAgentAuditPushFailure m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new ARMAgentAuditPushFailureURI(uri).setAuthHeader(getAuthHeader());
		}

		public ARMAgentAuditPushFailureURI PUT(AuditResourceProto.ARMAgentAuditPushFailure m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new ARMAgentAuditPushFailureURI(uri).setAuthHeader(getAuthHeader());
		}

		public ARMAgentAuditPushFailureURI POSTONPUT(AuditResourceProto.ARMAgentAuditPushFailure m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new ARMAgentAuditPushFailureURI(uri).setAuthHeader(getAuthHeader());
		}

		public AuditResourceProto.ARMAgentAuditPushFailure POSTnGET(AuditResourceProto.ARMAgentAuditPushFailure m) throws ResourceException
		{
			return (AuditResourceProto.ARMAgentAuditPushFailure) super.POSTnGET(m);
		}

		public ARMAgentAuditPushFailureURI setQueryString(String queryStr)
		{
			return setQueryString(new ARMAgentAuditPushFailureURIQueryString(this,queryStr));
		}

		public ARMAgentAuditPushFailureURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public ARMAgentAuditPushFailureURI setQueryString(ARMAgentAuditPushFailureURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Lazily installs the typed query string; every setter in this class stores that same
		 * type, so the downcast holds for query strings set here.
		 */
		public ARMAgentAuditPushFailureURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new ARMAgentAuditPushFailureURIQueryString(this));
			}
			return (ARMAgentAuditPushFailureURIQueryString) super.getQueryString();
		}

		public ARMAgentAuditPushFailureURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new ARMAgentAuditPushFailureURI(uri);
		}

		public class ARMAgentAuditPushFailureURIQueryString extends QueryString
		{
			ARMAgentAuditPushFailureURI uri = null;
			public ARMAgentAuditPushFailureURIQueryString(ARMAgentAuditPushFailureURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public ARMAgentAuditPushFailureURIQueryString(ARMAgentAuditPushFailureURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			public ARMAgentAuditPushFailureURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			public ARMAgentAuditPushFailureURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Installs this object on its ARMAgentAuditPushFailureURI and returns that handle for
			 * the request call.
			 */
			public ARMAgentAuditPushFailureURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
	}

}
