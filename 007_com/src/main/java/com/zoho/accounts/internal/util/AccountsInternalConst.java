package com.zoho.accounts.internal.util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.TokenPairManager;
import com.zoho.resource.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Holds shared string and numeric constants, the cookie name helper, and several small enums
 * that describe policies, roles, scopes, audit operations, notification and template types.
 */
public interface AccountsInternalConst
{
	/**
	 * Declared in the interface, so it is one logger shared by every class that implements or
	 * references it.
	 */
	public static final Logger LOGGER = Logger.getLogger(AccountsInternalConst.class.getName());
	
	public static final String TICKET_POOL_NAME = "ticket";

	public static final String ACCOUNTS_SERVER_CONTEXT = "accounts";

	public static final String STATIC_SERVER_CONTEXT = "iam";
	
	public static final String ANTISPAM_STATUS = "antispamStatus";
    
   
	public static final String RECOVERY_SECRET_KEYLABEL = "recovery_secret";
	public static final String GOOGLE_OPENID_PREFIX = "Google-";
	public static final String LOGIN_STATUS_SUCCESS = "success";
	public static final String LOGIN_STATUS_FAILURE = "failure";

	public static final String TMP_TOKEN_COOKIE_NAME = "_iamtt";
	public static final String TMP_AUTHTOKEN = "temp_authtoken";

	public static final String MOBILE_OAUTH_CLIENT = "_mobile_app_clientid";
	public static final String MOBILE_OAUTH_TMPTOKEN = "_mobile_app_acc_token";
	public static final String ZUID_TMP_USER = "system_zuid";
	
	/**
	 * These login and authentication modes are distinct int codes and must stay unique.
	 */
	public static final int LOGIN_VIA_WEB = 1;
	public static final int AUTHENTICATE_VIA_VERIFY_PASSWORD = 2;
	public static final int AUTHENTICATE_VIA_VERIFY_APPPASSWORD = 3;


	public static final String IAM_EXO_PROPERTY = "IAM_EXO_PROPERTY";
	public static final String OTP_SIGNIN_PROPERTY = "IAM_OTP_SIGNIN_PREF";
	public static final String LOGIN_IDENTITY_COOKIE = "_z_identity";
	public static final int MAX_USERS_LIMIT = 500;
	public static final String IAM_REMEMBER_COOKIE = "_imtrem";
	public static final String MOBILEAPP_CLIENT_ID_PARAM_NAME = "IAM_CID";
	public static final String APP_REQUEST_COOKIE_NAME = "_app_Request";
	public static final String GT_SEC_COOKIE_NAME = "gt_sec";
	public static final String GA_ID_COOKIE_NAME = "ga_id";
	public static final String GT_HASH_COOKIE_NAME = "gt_hash";
	public static final String ROOK_COOK = "rook_cook";
	public static final String YU_REG_DATA = "yu_reg_data";
	
	public static final String IAM_EXO_CREATED_TIME = "IAM_EXO_CREATED_TIME";
	public static final int DEVICE_AUTH_TIMEOUT = 120000;
	
	public static final String ACCOUNTS_EAR_SECRET_LABEL = "accounts.ear.secret.label";
	public static final String MESSAGE = "message";
	public static final String LOCALIZED_HEADING = "localized_heading";
	public static final String LOCALIZED_MESSAGE = "localized_message";
	public static final String CODE = "code";
	public static final String CERTIIFCATE ="CERTIFICATE";
	public static final String REFERRER_POLICY_HEADER_NAME = "Referrer-Policy";
	public static final String REFERRER_POLICY_ORIGIN = "origin";

	public static final String IAM_ADMIN="IAMAdmininistrator";
	public static final String IAM_SUPPORT_ADMIN = "IAMSupportAdmin";

	public static final String USECASE_SCREEN_NAME ="screen_name";
	public static final String USECASE_RECOVERY_MOBILE ="recovery_mobile";
	
	public static final String USECASE_MFA_MOBILE ="mfa_mobile";

	public static final String TMP_INVITATION_COOKIE_NAME = "_iamoi";
	
	public static final String FS_DETAILS ="fsDetails";
	public static final String INVITATION_DETAILS = "invitation_details";
	public static final String TOKEN_VALIDITY = "token_validity";
	public static final String STATE_VERIFIED = "state_verified";
	public static final String ERROR_CODE = "error_code";

	public static final String STATUS = "status";
	public static final String SUCCESS ="success";
	public static final String ERROR ="error";
	
	public static final String IAMAUTHTOKEN = "IAMAUTHTOKEN";
	public static final String SUPPORTUSERROLE = "TempSupportUser";
	public static final String SERVICE_SUPPORT_ADMIN = "ServiceSupportAdmin";
	public static final String ZOHOPAYMENT_SERVICENAME = "ZohoPayments";
	
	public static final String ZUID_KEY = "zuid";
	public static final String PREF_OPTION_KEY = "prefoption";
	public static final String MOBILE_NO_KEY = "mobileno";
	
	public static final String VCID_KEY = "vcid";
	public static final String REMEMBER_KEY = "remember";
	public static final String VC_COUNTER_KEY = "vcCounter";
	public static final String RC_COUNTER_KEY = "rcCounter";
	public static final String REMAINING_PASS_EXP_KEY = "remainingDaysForPasswordExpiry";
	public static final String IS_TFA_SUCCESS_CURR_SESSION_KEY = "isTFASuccessForCurrentSession";
	public static final String SERVICE_NAME_KEY = "servicename";
	public static final String SERVICE_URL_KEY = "serviceurl";
	public static final String IS_SIGN_IN_KEY = "issignup";
	public static final String REFERER_KEY = "referer";
	public static final String SIGNIN_STATUS_KEY = "signin_status";	
	public static final String WMS_ID_KEY = "wms_id";
	public static final String MFA_SECRET_KEY = "mfa_secret";
	
	public static final String CHALLENGE = "challenge";
	public static final String KEYHANDLE = "keyhandle";
	public static final String APPID = "appId";
	public static final String CLIENTDATA = "clientData";
	public static final String PUBLICKEY = "public_key";
	public static final String CUSTOM_SMTP_PROJ_NAME = "Custom_SMTP";
	public static final String CUSTOMER_ZEPTOMAIL_PROJ_NAME = "CUSTOMER_ZEPTOMAIL_ACCOUNT";
	public static final String IS_AJAX_KEY = "isajax";
	public static final String ENFORCEMENT_MISMATCH = "enforcement.mismatch";
	public static final String IS_OPENID_REDIRECT_KEY = "openid";
	public static final String CND_BUCKETNAME = "iam";

	public static final String TEMP_MOBILE_TOKEN = "__Secure-iamtmt";
	public static final String TEMP_TOKEN = "temp_token";
	
	public static final String TFA_REC_REMIND_ME_LATER_COUNTER = "TFA_REC_REMIND_ME_LATER_COUNTER";
	public static final String BKPCODE_LAST_USED_TIME = "TFA_BKPCODE_LAST_USED_TIME";
	
	public static final String HASHED_PASSWORD_POLICY = "_iam_hpp";
	
	/**
	 * Interface fields are implicitly public static final, so this is as visible as the constants
	 * that declare those modifiers.
	 */
	final String AUTHENITCATION_PARAMS = "auth_params";

	public static final String MOBILE_ACCESS_LOCATION_PREFIX = "mob|";
	public static final String MOBILE_ACCESS_USER_AGENT = "MobileApp";
	public static final String IAM_UNIQUEIDGENERATION_TABLE_NAME = "IAMUniqueIDGeneration";
    
	public static final String IS_ONEAUTH_ENFORCED = "IS_ONEAUTH_ENFORCED";
	
	public static final long VALID_PERIOD = 94670778000L;
	
	/**
	 * Nested classes and enums in an interface are implicitly public static and need no instance.
	 */
	public static class Cookies
	{
	
    	/**
    	 * Returns a new list on each call, so callers may change it. Entries keep the order they
    	 * are added in.
    	 */
    	public static List<String> getCookies(String zaid) 
		{
			List<String> cookies =  new ArrayList<String>();
		
			cookies.add("fs_tmpcook");
			cookies.add(AccountsInternalConst.MOBILE_OAUTH_TMPTOKEN);
	        cookies.add("tfa_ac");
	        cookies.add(AccountsInternalConst.MOBILE_OAUTH_CLIENT);
	        cookies.add("stateless_auth");
	        cookies.add(AccountsInternalConst.LOGIN_IDENTITY_COOKIE);
	        cookies.add(AccountsInternalConst.GT_SEC_COOKIE_NAME);
	        cookies.add(AccountsInternalConst.GA_ID_COOKIE_NAME);
	        cookies.add(AccountsInternalConst.GT_HASH_COOKIE_NAME);
	        cookies.add("_mobile_app_sign_in");
	        
	        // With a usable zaid, the two token-pair cookie names are derived from it. Otherwise
	        // the base names are added, along with the fixed "_iamadt".
	        if(Util.isValid(zaid))
	    	{
	        	cookies.add(TokenPairManager.getCookieName(AccountsConfiguration.IAM_ADT_COOKIE_NAME, zaid, true));
		        cookies.add(TokenPairManager.getCookieName(AccountsConfiguration.IAM_BDT_COOKIE_NAME, zaid, true));
	    	}	
	    	else 
	    	{
	    		cookies.add(AccountsConfiguration.IAM_ADT_COOKIE_NAME.toStringValue());
	        	cookies.add(AccountsConfiguration.IAM_BDT_COOKIE_NAME.toStringValue());
	        	cookies.add("_iamadt");	
	    	}
	        
	        cookies.add(AccountsInternalConst.ROOK_COOK);
	        cookies.add("clientnativeauthtoken");
	        cookies.add("IAMauth_mobile");
	        cookies.add(TokenPairManager.TokenPairAuthHeader.getWmsCookieName(null));
	        cookies.add(Util.getTMTCookieName());
	        
	        return cookies;
		}
		
		/**
		 * Returns a new list on each call, currently holding only the temporary token cookie name.
		 */
		public static List<String> getStartsWithCookies() 
		{
			List<String> cookies =  new ArrayList<String>();
		
			cookies.add(AccountsInternalConst.TMP_TOKEN_COOKIE_NAME);
	        
	        return cookies;
		}
	};
	
	public enum Attributes
	{
		USER_MIGRATION_MODE("user.migration.mode"),
		PORTAL_ORG_MERGE("portal-org-merge"),
		PORTAL_INVITED_USER_SIGNUP("portal-invited-user-signup"),
		IS_PORTAL_INVITED_USER("is-portal-invited-user"),
		ADD_AS_MOBILESCREENNAME("add.as.mobilescreenname"),
		SKIP_PREHANDLER_CHECK("skip.prehandler.check"),
		CLOSE_ACCOUNT_PAYMENT_SKIP("close.account.payment.skip"),
		SKIP_ORGPOLICY_CHECK("skip.orgpolicy.check"),
		ADMIN_APPROVAL_SIGNUP_CHECK_REQUIRED("admin.approval.signup.check.required"),
		USER_CACHE_CLEARED("u.c.c"),
		CLOSE_ACCOUNT_MIGRATION_MODE("X-Close-Account-Migration-Mode"),
		SERVICE_MIGRATION_MODE("X-Service-Migration-Mode"),
		MIGRATION_MODE("X-Migration-Mode"),
		SKIP_SEND_ALERT_MAIL("skip.send.alert.mail"),
		SKIP_ANTISPAM("skip.antispam"),
		SEND_PASSWORD_DELETE_SMS("password-delete-sms"),
		DATA_CENTER_MIGRATION_MODE("user-migration-across-dc");
		
		String value;
		
		private Attributes(String value)
		{
			this.value = value;
		}
		
		public String getValue() {
			return value;
		}
		
		/**
		 * True only when uri is non-null and the attribute's string form is "true" in any case. A
		 * missing attribute, or any other value such as "1" or "yes", counts as disabled.
		 */
		public boolean isEnabled(URI uri)
		{
			return uri != null && uri.getAttribute(value) != null && "true".equalsIgnoreCase(uri.getAttribute(value).toString());
		}
	}
	
	public enum AccountsInternalPolicy
	{
		MAX_CHILD_ACCOUNT("MAX_CHILD_ACCOUNT"),
		APP_ACCOUNT_COUNT_SUFFIX("_APP_ACCOUNT_COUNT_SUFIX"),
		API_ACCESS_ALLOWED("API_ACCESS_ALLOWED"),
		MAX_APP_PASSWORD_LIMIT("MAX_APP_PASSWORD_LIMIT"),
		RESTRICTED_API_ACCESS("RESTRICTED_API_ACCESS"),
		RESTRICTED_INTERNAL_APP_ACCESS("RESTRICTED_INTERNAL_APP_ACCESS"),
		ENABLE_THIRDPARTY_SIGNIN("ENABLED_THIRDPARTY_SIGNIN");

		private String policyName;

		AccountsInternalPolicy(String policyName)
		{
			this.policyName = policyName;
		}

		public String getPolicyName()
		{
			return policyName;
		}

		/**
		 * Returns false for null. Matching is against the policy names, not the constant names,
		 * ignoring case, so "ENABLE_THIRDPARTY_SIGNIN" is rejected while
		 * "enabled_thirdparty_signin" is accepted.
		 */
		public static boolean isValidPolicy(String key)
		{
			if(key != null)
			{
				key = key.toUpperCase();
				for(AccountsInternalPolicy policy : AccountsInternalPolicy.values())
				{
					if(key.equalsIgnoreCase(policy.getPolicyName()))
					{
						return true;
					}
				}
				// A key matches here only if its prefix has letters and digits alone. For example,
				// "crm_APP_ACCOUNT_COUNT_SUFIX" becomes "CRM_APP_ACCOUNT_COUNT_SUFIX" and matches,
				// but "MY_APP_APP_ACCOUNT_COUNT_SUFIX" does not, because its prefix contains an
				// underscore.
				return key.matches("^[a-zA-Z0-9]+_APP_ACCOUNT_COUNT_SUFIX$");
			}
			return false;
		}
	}
	
	public enum ResourceAccessRoles
	{
		/**
		 * The constants without arguments get -1 for both type and priority. The others pass equal
		 * type and priority values.
		 */
		SystemRole,NoUser,SelfUser(0,0),OrgAdmin(1,1),SuperAdmin(2,2),IAMPartnerAdmin(3,3),IAMAdmininistrator(4,4);
		
		private ResourceAccessRoles()
		{
			rolePriority=-1;
			roleType=-1;
		}
		
		/**
		 * The field initializers below run before this body, so these assignments are the values
		 * that remain.
		 */
		private ResourceAccessRoles(int op , int pr)
		{
			roleType=op;
			rolePriority=pr;
		}
		
		private int roleType=-1;
		private int rolePriority=-1;
		
		public int getRoleType() 
		{
			return roleType;
		}
		
		public int getRolePriority()
		{
			return rolePriority;
		}
		
		/**
		 * SystemRole and NoUser both carry -1, so valuesOf(-1) always returns SystemRole, the
		 * first declared. An unmatched type returns null.
		 */
		public static ResourceAccessRoles valuesOf(int roleType) 
		{
			ResourceAccessRoles[] roleList = ResourceAccessRoles.values();
			for(ResourceAccessRoles type : roleList) 
			{
				if(type.getRoleType() == roleType) 
				{
				   return type;
				}
		        }
			return null;
		}
		
		/**
		 * The match is exact and case-sensitive on the constant name, so "orgadmin" is false, and
		 * null is false.
		 */
		public static boolean contains(String role)
		{
			for(ResourceAccessRoles type : ResourceAccessRoles.values()) 
			{
				if(type.name().equals(role)) 
				{
					return true;
				}
		        }
			return false;
		}
		
	}
	
	public enum AllowedPolicies
    {
		MAX_USERS(50000),
		ALWAYS_SECURE_ACCESS(2);
	
		int policyValue;
		
        private AllowedPolicies(int value) {
            policyValue = value;
        }

        public int getValue() {
            return policyValue;
        }
    }
	
	public enum ScopeType
	{
		OAUTH(2),
		AUTHTOKEN(0),
		ISCTICKET(1),
		APIKEY(3),
		GROUPSCOPE(4),
		OEMBED(5);
		
		private int dbType = 0;
		
		private ScopeType(int dbtype) {
			this.dbType = dbtype;
		}
		
		public int getScopeAsInt() 
		{
			return dbType;
		}
		
		/**
		 * Lookup goes by the explicit code, not by declaration order, so constants can be
		 * reordered. Changing a code changes which constant an existing int maps to. An unknown
		 * code returns null.
		 */
		public static ScopeType getScopeType(int dbType) 
		{
			for(ScopeType s: ScopeType.values())
			{
				if(s.getScopeAsInt() == dbType)
				{
					return s;
				}
			}
			return null;
		}
		
	}

	/**
	 * These are plain int codes, not an enum, so no lookup maps an int back to a status.
	 */
	public class MailQueueStatus {
		public static final int PENDING = 0;
		public static final int SENT = 1;
		public static final int FAILED = 2;
	}

	
	/**
	 * Only the forward mapping exists. There is no lookup from an int back to a constant.
	 */
	public enum SORGAndAppAccountAuditOperation
	{
		SORG_CREATION(0),
		SORG_DELETION(1),
		APPACC_CREATION(2),
		APPACC_DELETION(3),
		SORG_MEMBER_CREATION(4),
		SORG_MEMBER_DELETION(5),
		APPACC_MEMBER_CREATION(6),
		APPACC_MEMBER_DELETION(7),
		SORG_MEMBER_CLOSE(8),
		SORG_MEMBER_REACTIVATE(9),
		IAM_ACCOUNT_DELETION(10);
		
		private int opType = 0;
		
		private SORGAndAppAccountAuditOperation(int optype) {
			this.opType = optype;
		}
		
		public int getOpTypeAsInt() 
		{
			return opType;
		}
	}
	
	public enum Notify
	{
		MAIL(0),
		SMS(1);
		
		private int value = 0;
		
		Notify(int val)
		{	value = val;
		}
		
		public int getIntValue() 
		{
			return value;
		}
	}
	
	public enum Template
	{
		SCREEN(0),
		MAIL(1),
		SIGNIN_BANNER(2),
		SMS(3);
		
		private int templateType = -1;
		
		private Template(int type)
		{
			templateType = type;
		}
		
		public int getTemplateType() 
		{
			return templateType;
		}
		
		/**
		 * Returns the constant's name rather than the constant. An unknown type returns null.
		 * These codes differ from Notify's, where MAIL is 0 and SMS is 1, so the two enums' ints
		 * are not interchangeable.
		 */
		public static String getTemplateTypeVal(int typeVal) 
		{
			Template[] typeList = Template.values();
			for(Template type : typeList) 
			{
				if(type.getTemplateType() == typeVal) 
				{
				   return type.name();
				}
		    }
			return null;
		}
	}
	
	public enum OAuthProfile {
		code,
		zacode,
		token,
		client,
		remote_token,
		update_scopes;
	}
	
	public enum UserMobileMode
	{
		RECOVERY_NUMBER(0),
		TFA_NUMBER(1),
		UNVERIFIED_SIGNUP_NO(4);
		
		private int mobileScreenNameType = 0;
		
		private UserMobileMode(int type)
		{
			this.mobileScreenNameType = type;
		}

		public int getValue() 
		{
			return mobileScreenNameType;
		}
		
		/**
		 * This overloads the implicit valueOf(String) and matches on the int code. Codes 2 and 3
		 * have no constant and return null.
		 */
		public static UserMobileMode valueOf(int typeVal) 
		{
			UserMobileMode[] typeList = UserMobileMode.values();
			for(UserMobileMode type : typeList) 
			{
				if(type.getValue() == typeVal) 
				{
				   return type;
				}
		    }
			return null;
		}
	}
	
}
