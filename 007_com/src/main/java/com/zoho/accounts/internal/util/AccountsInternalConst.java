/*
 * Gathers the shared constants of the accounts server: string keys for cookies, request
 * attributes, session data and configuration, plus many enums that pair each constant with a
 * stored int or string code. Many enums offer a static lookup that scans values() and returns
 * null, a fixed default or an exception when nothing matches, so callers must know which of the
 * three a given lookup uses. Some enums read live configuration on each call through
 * AccountsConfiguration or AppConfiguration. Others read it while the enum class is being
 * initialised (KafkaTopics, KafkaTopicType, CertificateType, Services, ScreenFileTemplate), so
 * their values depend on what is configured when the enum is first touched. A few enums build
 * static caches lazily on first call (AppAnnouncementType, OAuthClientPropertiesConstants,
 * CertificateType), and those caches are then shared by every caller.
 */
package com.zoho.accounts.internal.util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.TokenPairManager;
import com.zoho.resource.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.templateengine.OrgRefI18NDirectiveModel;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Level;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.internal.fs.FSConsumerInterface;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import java.util.Map;
import com.zoho.accounts.internal.fs.HandleADPData;
import com.zoho.accounts.internal.fs.HandleAppleData;
import com.zoho.accounts.internal.fs.HandleAzureData;
import com.zoho.accounts.internal.fs.HandleBaiduData;
import com.zoho.accounts.internal.fs.HandleDoubanData;
import com.zoho.accounts.internal.fs.HandleFacebookData;
import com.zoho.accounts.internal.fs.HandleFeishuData;
import com.zoho.accounts.internal.fs.HandleGAPPSData;
import com.zoho.accounts.internal.fs.HandleGithubData;
import com.zoho.accounts.internal.fs.HandleGoogleData;
import com.zoho.accounts.internal.fs.HandleIndustryCloudData;
import com.zoho.accounts.internal.fs.HandleIntuitData;
import com.zoho.accounts.internal.fs.HandleLinkedinData;
import com.zoho.accounts.internal.fs.HandleQQData;
import com.zoho.accounts.internal.fs.HandleSlackData;
import com.zoho.accounts.internal.fs.HandleTwitterData;
import com.zoho.accounts.internal.fs.HandleWeChatData;
import com.zoho.accounts.internal.fs.HandleWeiboData;
import com.zoho.accounts.internal.fs.HandleYahooData;
import com.adventnet.iam.OAuthTokenManager;
import com.zoho.accounts.AppResourceProto;
import java.util.UUID;
import org.w3c.dom.Element;
import com.zoho.accounts.AppResource;
import com.zoho.conf.Configuration;
import java.util.HashSet;
import javax.servlet.http.HttpServletRequest;
import com.zoho.resource.util.RESTUtil;
import com.adventnet.iam.IAMException;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.AccountsConstants.OrgType;
import java.io.File;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.webclient.util.WebClientUtil;
import freemarker.template.ObjectWrapper;
import freemarker.template.SimpleHash;
import com.adventnet.iam.security.UserAgent;
import com.zoho.accounts.cache.jvm.api.ServiceAPIAgentCacheImpl;
import com.zoho.accounts.internal.tasks.PortalBulkUsersChangeUserStatusJob;
import com.zoho.accounts.internal.tasks.PortalBulkUsersDeleteJob;
import com.zoho.accounts.internal.tasks.PortalDeleteJob;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.accounts.scheduler.UnverifiedDomainCleaner;
import com.zoho.iam2.rest.CacheAPIRestProtoImpl;
import java.util.Collections;
import org.json.JSONObject;

/**
 * Holds shared string and numeric constants, the cookie name helper, and several small enums
 * that describe policies, roles, scopes, audit operations, notification and template types.
 */
public interface AccountsInternalConst
{
	/**
	 * Shared by the enum bodies further down: KafkaTopics, MobileSMSUseCase,
	 * ServiceSpecificConfigurations and UserAgentDetails log through it. As an interface field it
	 * is implicitly public, static and final, so every class that implements or names the
	 * interface sees the same logger.
	 */
	public static final Logger LOGGER = Logger.getLogger(AccountsInternalConst.class.getName());
	
	/**
	 * Every field of an interface is implicitly public, static and final, so the modifiers written
	 * on these constants change nothing. AUTHENITCATION_PARAMS further down, written with final
	 * alone, is just as public and static.
	 */
	public static final String TICKET_POOL_NAME = "ticket";

	/**
	 * STATIC_SERVER_CONTEXT and CND_BUCKETNAME both hold the text "iam" as separate literals, so
	 * changing one leaves the other as it is.
	 */
	public static final String ACCOUNTS_SERVER_CONTEXT = "accounts";

	public static final String STATIC_SERVER_CONTEXT = "iam";
	
	public static final String ANTISPAM_STATUS = "antispamStatus";
    
   
	/**
	 * Holds the same label text as AccountsEARLabel.RECOVERY_SECRET_KEYLABEL, but as a separate
	 * literal. Renaming the label in one place does not rename it in the other.
	 */
	public static final String RECOVERY_SECRET_KEYLABEL = "recovery_secret";
	/**
	 * OAuth2ProviderConstants.GOOGLE.getOpenIdPrefix returns the same "Google-" text from its own
	 * literal. The two must be kept equal by hand.
	 */
	public static final String GOOGLE_OPENID_PREFIX = "Google-";

	/**
	 * How a call to a service's API is made: now with GET or POST, or by a queued task that posts.
	 */
	enum APIInvokerType {
		CURRENT_REQUEST_GET, CURRENT_REQUEST_POST, PARALLEL_REQUEST_POST;
	}

	/**
	 * The modules of a service's intelligence API; the name is the module's type in the calls and
	 * its section in the intelligence mapping.
	 */
	enum APIServiceModuleType {
		ANNOUNCEMENT_LOOKUP("announcement_lookup"); //No I18N

		/**
		 * This is the name that getServiceModuleTypeByName matches and getName returns; it is
		 * lower case, while the constant's name() is upper case.
		 */
		private final String moduleName;

		APIServiceModuleType(String moduleName) {
			this.moduleName = moduleName;
		}

		public String getName() {
			return moduleName;
		}

		/**
		 * The module of the given name; null for any other name.
		 */
		public static APIServiceModuleType getServiceModuleTypeByName(String name) {
			for (APIServiceModuleType type : values()) {
				// equals is case-sensitive, so "announcement_lookup" finds the constant while
				// "ANNOUNCEMENT_LOOKUP" gives null. A null name also gives null, because
				// equals(null) is false.
				if (type.moduleName.equals(name)) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * Where pushing an agent's audit failed: to the audit server or to the accounts server.
	 */
	enum AuditFailureType {
		ARMFailure(1),
		AccountsFailure(2);

		/**
		 * The code sent or stored for the failure: ARMFailure carries 1 and AccountsFailure
		 * carries 2. No lookup from the code back to the constant is declared here.
		 */
		private final int type;

		AuditFailureType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}

	/**
	 * The external OAuth providers a federated sign-in names as its provider.
	 */
	enum ExternalOAuthConstants {
		GOOGLE;
	}
	/**
	 * LOGIN_STATUS_SUCCESS and the SUCCESS key further down both hold "success" as separate
	 * literals.
	 */
	public static final String LOGIN_STATUS_SUCCESS = "success";
	public static final String LOGIN_STATUS_FAILURE = "failure";

	/**
	 * This is the sole entry of the list Cookies.getStartsWithCookies builds, and it is not in the
	 * list Cookies.getCookies builds.
	 */
	public static final String TMP_TOKEN_COOKIE_NAME = "_iamtt";
	public static final String TMP_AUTHTOKEN = "temp_authtoken";

	/**
	 * Both mobile OAuth names also appear in the list Cookies.getCookies builds:
	 * MOBILE_OAUTH_TMPTOKEN is second and MOBILE_OAUTH_CLIENT is fourth.
	 */
	public static final String MOBILE_OAUTH_CLIENT = "_mobile_app_clientid";
	public static final String MOBILE_OAUTH_TMPTOKEN = "_mobile_app_acc_token";
	public static final String ZUID_TMP_USER = "system_zuid";
	
	/**
	 * Three distinct int codes, 1, 2 and 3, for the way a user was authenticated. They are
	 * compared as plain ints, so a new mode needs a value none of these uses.
	 */
	public static final int LOGIN_VIA_WEB = 1;
	public static final int AUTHENTICATE_VIA_VERIFY_PASSWORD = 2;
	public static final int AUTHENTICATE_VIA_VERIFY_APPPASSWORD = 3;


	public static final String IAM_EXO_PROPERTY = "IAM_EXO_PROPERTY";
	public static final String OTP_SIGNIN_PROPERTY = "IAM_OTP_SIGNIN_PREF";
	/**
	 * LOGIN_IDENTITY_COOKIE, GT_SEC_COOKIE_NAME, GA_ID_COOKIE_NAME, GT_HASH_COOKIE_NAME and
	 * ROOK_COOK are all in the list Cookies.getCookies returns. IAM_REMEMBER_COOKIE and
	 * APP_REQUEST_COOKIE_NAME are not in it.
	 */
	public static final String LOGIN_IDENTITY_COOKIE = "_z_identity";
	/**
	 * A separate limit from AllowedPolicies.MAX_USERS and from the maxLimit of
	 * ClientPortalConfiguration.MAX_USERS; both of those hold 50000 as their own literal.
	 */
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
	
	/**
	 * Same text as the label of AccountsEARLabel.ACCOUNTS_EAR_SECRET_LABEL, kept as a second
	 * literal.
	 */
	public static final String ACCOUNTS_EAR_SECRET_LABEL = "accounts.ear.secret.label";
	public static final String MESSAGE = "message";
	public static final String LOCALIZED_HEADING = "localized_heading";
	public static final String LOCALIZED_MESSAGE = "localized_message";
	public static final String CODE = "code";
	/**
	 * Same text as the folder root that CertificateType.getFolderPath builds from its own literal,
	 * so the two must match for certificate paths to line up.
	 */
	public static final String CERTIIFCATE ="CERTIFICATE";
	/**
	 * With the "origin" value, a browser sends only the scheme, host and port of the page as the
	 * referrer, and never its path or query.
	 */
	public static final String REFERRER_POLICY_HEADER_NAME = "Referrer-Policy";
	public static final String REFERRER_POLICY_ORIGIN = "origin";

	/**
	 * The text matches the name of ResourceAccessRoles.IAMAdmininistrator. It also matches the
	 * container role that SystemRolesVsURL.validateRole checks in place of IAMServiceAdmin. The
	 * odd spelling has to stay identical in all three places.
	 */
	public static final String IAM_ADMIN="IAMAdmininistrator";
	/**
	 * Same text as the name of SystemRolesVsURL.IAMSupportAdmin, so a request role of this name
	 * picks that constant's URL set in validateRole.
	 */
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
	
	/**
	 * These map keys all hold different strings, so each one names its own entry. None of them
	 * repeats another key in this group.
	 */
	public static final String ZUID_KEY = "zuid";
	public static final String PREF_OPTION_KEY = "prefoption";
	public static final String MOBILE_NO_KEY = "mobileno";
	
	public static final String VCID_KEY = "vcid";
	public static final String REMEMBER_KEY = "remember";
	public static final String VC_COUNTER_KEY = "vcCounter";
	public static final String RC_COUNTER_KEY = "rcCounter";
	public static final String REMAINING_PASS_EXP_KEY = "remainingDaysForPasswordExpiry";
	public static final String IS_TFA_SUCCESS_CURR_SESSION_KEY = "isTFASuccessForCurrentSession";
	/**
	 * "servicename" is also the parameter name of SigninParam.SERVICENAME.
	 */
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

	/**
	 * Browsers accept a cookie whose name starts with "__Secure-" only when it is set with the
	 * Secure attribute from a secure origin, so this name cannot be set over plain HTTP.
	 */
	public static final String TEMP_MOBILE_TOKEN = "__Secure-iamtmt";
	public static final String TEMP_TOKEN = "temp_token";
	
	public static final String TFA_REC_REMIND_ME_LATER_COUNTER = "TFA_REC_REMIND_ME_LATER_COUNTER";
	public static final String BKPCODE_LAST_USED_TIME = "TFA_BKPCODE_LAST_USED_TIME";
	
	public static final String HASHED_PASSWORD_POLICY = "_iam_hpp";
	
	/**
	 * Written without public or static, yet like every interface field it is public, static and
	 * final.
	 */
	final String AUTHENITCATION_PARAMS = "auth_params";

	public static final String MOBILE_ACCESS_LOCATION_PREFIX = "mob|";
	public static final String MOBILE_ACCESS_USER_AGENT = "MobileApp";
	public static final String IAM_UNIQUEIDGENERATION_TABLE_NAME = "IAMUniqueIDGeneration";
    
	public static final String IS_ONEAUTH_ENFORCED = "IS_ONEAUTH_ENFORCED";
	
	/**
	 * The L suffix is required here because the value exceeds the int range; without it the
	 * literal would not compile.
	 */
	public static final long VALID_PERIOD = 94670778000L;
	
	/**
	 * Each call to its methods builds a new ArrayList, so a caller may add to or remove from the
	 * result without affecting later callers.
	 */
	public static class Cookies
	{
	
    	/**
    	 * The result holds 10 fixed names, then 2 or 3 token cookie names depending on zaid, then
    	 * 5 more names. That gives 17 names when Util.isValid accepts zaid and 18 otherwise, in a
    	 * fixed order.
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
	        
	        // With a zaid, both token cookie names come from TokenPairManager.getCookieName, given
	        // the configured base name, that zaid and true. Without one, the configured base names
	        // are added as they are, followed by the literal "_iamadt".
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
	        // getWmsCookieName is passed null here; the name it yields is decided by
	        // TokenPairManager, not by this list.
	        cookies.add(TokenPairManager.TokenPairAuthHeader.getWmsCookieName(null));
	        cookies.add(Util.getTMTCookieName());
	        
	        return cookies;
		}
		
		/**
		 * Returns a new one-element list each time. It holds TMP_TOKEN_COOKIE_NAME, which is kept
		 * apart from the list getCookies returns.
		 */
		public static List<String> getStartsWithCookies() 
		{
			List<String> cookies =  new ArrayList<String>();
		
			cookies.add(AccountsInternalConst.TMP_TOKEN_COOKIE_NAME);
	        
	        return cookies;
		}
	};
	
	/**
	 * Each constant carries the key of an attribute set on a resource URI, and the key often
	 * differs in form from the constant's name. For example, MIGRATION_MODE reads
	 * "X-Migration-Mode" and ADD_AS_MOBILESCREENNAME reads "add.as.mobilescreenname".
	 */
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
		 * True only when uri is non-null, the attribute exists, and its toString equals "true"
		 * ignoring case. So a Boolean.TRUE or a string "TRUE" enables the flag, while "yes", "1"
		 * or a missing attribute do not.
		 */
		public boolean isEnabled(URI uri)
		{
			return uri != null && uri.getAttribute(value) != null && "true".equalsIgnoreCase(uri.getAttribute(value).toString());
		}
	}
	
	/**
	 * Policy names accepted for internal account policies. isValidPolicy compares against
	 * policyName and not the constant name: ENABLE_THIRDPARTY_SIGNIN is matched by
	 * "ENABLED_THIRDPARTY_SIGNIN" only.
	 */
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
		 * A null key gives false. Otherwise the key is first compared with every policyName
		 * ignoring case, and then tested against a per-app count pattern.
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
				// The pattern needs one or more ASCII letters or digits before the suffix. For
				// example, "crm_app_account_count_sufix" is upper-cased to
				// "CRM_APP_ACCOUNT_COUNT_SUFIX" and passes, while "MY-APP_APP_ACCOUNT_COUNT_SUFIX"
				// fails on the hyphen.
				return key.matches("^[a-zA-Z0-9]+_APP_ACCOUNT_COUNT_SUFIX$");
			}
			return false;
		}
	}
	
	/**
	 * Roles for resource access. SystemRole and NoUser carry -1 for both type and priority. The
	 * other five carry equal type and priority values from 0 (SelfUser) to 4 (IAMAdmininistrator).
	 */
	public enum ResourceAccessRoles
	{
		SystemRole,NoUser,SelfUser(0,0),OrgAdmin(1,1),SuperAdmin(2,2),IAMPartnerAdmin(3,3),IAMAdmininistrator(4,4);
		
		/**
		 * Used by SystemRole and NoUser, so both share type -1. A lookup by -1 can therefore
		 * return only the first of them.
		 */
		private ResourceAccessRoles()
		{
			rolePriority=-1;
			roleType=-1;
		}
		
		private ResourceAccessRoles(int op , int pr)
		{
			roleType=op;
			rolePriority=pr;
		}
		
		/**
		 * Field initializers run before a constructor body wherever they appear in the source, so
		 * the values the constructors assign are kept and the -1 initial values show through only
		 * if a constructor leaves them unset.
		 */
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
		 * Returns the first constant whose roleType matches. valuesOf(2) gives SuperAdmin,
		 * valuesOf(-1) gives SystemRole (never NoUser), and valuesOf(9) gives null.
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
		 * Matches the constant name exactly and case-sensitively, so "OrgAdmin" is found and
		 * "orgadmin" is not. A null role gives false, because name().equals(null) is false.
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
	
	/**
	 * Fixed values for two policies: MAX_USERS is 50000 and ALWAYS_SECURE_ACCESS is 2. getValue
	 * returns them as they are.
	 */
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
	
	/**
	 * Each scope kind carries its stored code, and the declaration order differs from the codes
	 * (OAUTH is declared first but is 2). So ordinal() cannot stand in for getScopeAsInt.
	 */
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
		 * Scans for the first constant with this code: 4 gives GROUPSCOPE, and a code with no
		 * constant, such as 6, gives null.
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
	 * A class nested in an interface is implicitly public and static, so these queue status codes
	 * are reached as MailQueueStatus.PENDING without an instance.
	 */
	public class MailQueueStatus {
		public static final int PENDING = 0;
		public static final int SENT = 1;
		public static final int FAILED = 2;
	}

	
	/**
	 * Audit operation codes run from 0 to 10 in declaration order. getOpTypeAsInt returns the
	 * stored field and not ordinal(), so inserting a constant in the middle leaves every existing
	 * code unchanged.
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
	
	/**
	 * MAIL is 0 and SMS is 1. No lookup from the int back to the constant is declared here.
	 */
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
	
	/**
	 * Template kinds with codes 0 to 3. The lookup below returns the constant's name as a string,
	 * not the constant itself.
	 */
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
		 * For example, 2 gives "SIGNIN_BANNER" and 3 gives "SMS". A code with no constant, such as
		 * 7, gives null.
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
	
	/**
	 * The constant names are lower case, so the implicit valueOf(String) accepts "code" or
	 * "remote_token" but rejects "CODE".
	 */
	public enum OAuthProfile {
		code,
		zacode,
		token,
		client,
		remote_token,
		update_scopes;
	}
	
	/**
	 * The codes are 0, 1 and 4, with nothing at 2 or 3, so valueOf(2) and valueOf(3) return null.
	 */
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
		 * This int overload sits beside the implicit valueOf(String) every enum has. It matches on
		 * getValue(), not on name or ordinal.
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

	/**
	 * SMS use cases. Each has an int code, a short prefix shared by a flow and its resends, an
	 * optional message key, and for resend variants a parent. For example, signup, signup_resend
	 * and signup_update all use "su", but only signup_resend names signup as its parent.
	 */
	public enum MobileSMSUseCase {
		signup(0, "su"), 
		signup_resend(1, "su", signup), 
		blockunconfirmed(2, "bu"),
		blockunconfirmed_resend(3, "bu", blockunconfirmed), 
		blockunconfirmed_update(4, "bu"),
		tfa_verify(5, "tfav"), 
		tfa_verify_resend_sms(6,"tfav",tfa_verify),
		tfa_verify_resend_call(7, "tfav", tfa_verify), 
		tfa_setup(8, "tfas"), 
		tfa_setup_resend(9,"tfas", tfa_setup),
		tfa_setup_call(10, "tfas"),
		tfa_setup_resend_call(11, "tfas",tfa_setup_call), 
		add_recovery_mobile(14, "arm"),
		add_recovery_mobile_resend(15, "arm",add_recovery_mobile),
		userapi_send_code(16, "uam"),
		signup_update(19, "su"), 
		add_login_mobile(20, "alm"),
		signin(21, "si"),
		custom_message(22,"cm"),
		fp(23,"fp"),
		fp_resend(24,"fp",fp),
		signin_resend(25, "si", signin),
		add_login_mobile_resend(26, "alm", add_login_mobile),
		close_account(27, "ca"),
		close_account_resend(28, "ca", close_account),
		verify_mobile(29, "vm"),
		mfa_signin(30, "ms"),
		mfa_signin_resend(31, "ms", mfa_signin),
		relogin(32,"rl"),
		relogin_resend(33,"rl",relogin),
		
		/**
		 * These two use cases, the four notify_ constants, password_expiry and signin_failer pass
		 * their own message key. Every other use case keeps the general verify key set in the
		 * field initializer.
		 */
		invite_portal_user(34,"p_inv","IAM.PORTAL.INVITE.USER.MSG"),
		update_portal_user_mobile(35,"p_upd","IAM.PORTAL.UPDATE.USER.MOBILE.MSG"),
		
		resetip(36,"rip"),
		resetip_resend(37,"rip",resetip),
		
		password_expiry(38,"pe","IAM.PASSWORD.EXPIRY.MSG"),
		signin_failer(39,"sf","IAM.SIGNIN.FAILER.MSG"),
		invite_user(40,"inv"),
		
		notify_mobile_add(41,"nma","IAM.NOTIFY.MOBILE.ADD"),
		notify_mobile_delete(42,"nmd","IAM.NOTIFY.MOBILE.DELETE"),
		
		notify_user_expiry(43,"nue","IAM.NOTIFY.USER.EXPIRY"),
		notify_password_delete(44,"npd","IAM.NOTIFY.PASSWORD.DELETE");

		/**
		 * The codes are unique but not contiguous: 12, 13, 17 and 18 are unused. So a lookup or
		 * range check by code must not assume consecutive values.
		 */
		private int value = 0;
		private String i18NKey = "IAM.ZOHO.GENERAL.VERIFY.MSG";
		private String prefix;
		private MobileSMSUseCase parentUseCase = null;

		private MobileSMSUseCase(int val) {
			this.value = val;
		}
		
		private MobileSMSUseCase(int val, String prefix){
			this.value = val;
			this.prefix = prefix;
		}
		
		/**
		 * this(val, prefix) runs first, and the field initializers run inside it. The general
		 * verify key is then set before this body replaces it with the given key.
		 */
		private MobileSMSUseCase(int val, String prefix, String i18NKey){
			this(val,prefix);
			this.i18NKey = i18NKey;
		}

		/**
		 * Used only by resend constants, which name the use case they repeat. That parent must be
		 * declared earlier in the list so the reference is already built.
		 */
		private MobileSMSUseCase(int val, String prefix , MobileSMSUseCase parentUseCase){  // for parent usecase 
			this(val,prefix);
			this.parentUseCase = parentUseCase;
		}

		public int getIntValue() 
		{
			return this.value;
		}
		
		public String getPrefix() {
			return this.prefix;
		}
		
		/**
		 * Returns the parent when one was given, and otherwise the constant itself. For example,
		 * tfa_verify_resend_call gives tfa_verify, while signup_update, which has no parent, gives
		 * signup_update even though it shares the "su" prefix.
		 */
		public MobileSMSUseCase getParentUseCase(){
			return this.parentUseCase != null ? this.parentUseCase : this;
		}
		
		@Deprecated
		public boolean isCallOperation(){
			// The three call variants are matched by int code. Since every code is unique, this
			// gives the same result as comparing constants, and tfa_verify_resend_sms is not a
			// call.
			return (this.value == tfa_setup_call.getIntValue() || this.value == tfa_setup_resend_call.getIntValue() || this.value == tfa_verify_resend_call.getIntValue());
		}
		
		public boolean isResendOperation(){
			// The fourteen constants listed here are exactly those built with a parent use case.
			// So for the current constants, isResendOperation() equals getParentUseCase() != this,
			// and a new resend constant needs both a parent and an entry here.
			return (this.value == tfa_setup_resend.getIntValue() || this.value == tfa_setup_resend_call.getIntValue() || this.value == tfa_verify_resend_call.getIntValue() || this.value == signup_resend.getIntValue() 
					|| this.value == blockunconfirmed_resend.getIntValue() || this.value == fp_resend.getIntValue() || this.value == add_recovery_mobile_resend.getIntValue() 
					|| this.value == signin_resend.getIntValue() || this.value == add_login_mobile_resend.getIntValue()
					|| this.value == tfa_verify_resend_sms.getIntValue() || this.value == close_account_resend.getIntValue() || this.value == mfa_signin_resend.getIntValue()
					|| this.value == relogin_resend.getIntValue() || this.value == resetip_resend.getIntValue());
		}
		
		public boolean isSetupOperation(){
			// Covers the signup, recovery mobile, TFA setup, login mobile and blockunconfirmed
			// flows with their resends and TFA setup calls. It leaves out signup_update and
			// blockunconfirmed_update, even though they share a prefix with listed cases.
			return (this.value == signup.getIntValue() || this.value == signup_resend.getIntValue() || this.value == add_recovery_mobile.getIntValue()
						
					|| this.value == add_recovery_mobile_resend.getIntValue() || this.value == tfa_setup.getIntValue() || this.value == tfa_setup_resend.getIntValue() 
					|| this.value == add_login_mobile.getIntValue() || this.value == add_login_mobile_resend.getIntValue() || this.value == blockunconfirmed.getIntValue()
					|| this.value == blockunconfirmed_resend.getIntValue() || this.value == tfa_setup_call.getIntValue() || this.value == tfa_setup_resend_call.getIntValue());
		}
		
		public boolean isMobileScreenNameSetupCase(){
			// True only for add_login_mobile and its resend, which are also in the setup set.
			return (this.value == add_login_mobile.getIntValue() || this.value == add_login_mobile_resend.getIntValue());
		}

		/**
		 * The use cases that tell the user of an event and carry no code to verify.
		 */
		public boolean isNotificationUseCase(){
			// Compares by identity against the six constants that carry their own notice message
			// key; invite_portal_user and update_portal_user_mobile also carry keys but are not
			// listed.
			return (this == password_expiry || this == signin_failer || this == notify_mobile_add || this == notify_mobile_delete
					|| this == notify_user_expiry || this == notify_password_delete);
		}
		
		/**
		 * Prefers the user IAMUtil reports as current, falls back to the "user" thread-local, and
		 * may still pass null on.
		 */
		public String getMessage(Locale local,String validitydatetime)
		{
			User user = IAMUtil.getCurrentUser();
			if (user == null) {
				user = (User)ThreadLocalObjects.getThreadLocal("user");
			}
			// Passes a literal placeholder as the first message parameter and validitydatetime as
			// the second, in that order, to the message lookup.
			return this.getMessageByUser(user,local,"$REBRAND_PARTNER_NAME",validitydatetime);
		}

		/**
		 * Resolves a locale, optionally tries an org-specific message when configured, and
		 * otherwise returns the standard message for the SMS-supported form of the locale.
		 */
		public String getMessageByUser(User user,Locale local,String... params)
		{
			// A given locale wins. Otherwise the user's locale is used, and with no user Locale
			// "en" is used. So a null locale and a null user give "en" as the toString passed on
			// later.
			if (local == null){
				if (user != null) {
					local = user.getUserLocale();
				}
				else {
					local = new Locale("en");
				}
			}
			// Custom SMS text is tried only when "enable.custom.sms.template" is configured true.
			// Any exception from the org lookup is logged as a warning and the code falls through
			// to the standard message instead of failing.
			if((Boolean)AccountsConfiguration.getConfigurationTyped("enable.custom.sms.template",false)){
				try
				{
					OrgRefI18NDirectiveModel i18nDirectiveModel = OrgRefI18NDirectiveModel.getInstance(user);
					return i18nDirectiveModel.getOrgI18NValue(local,this.i18NKey,params);
				}
				catch(Exception e)
				{
					LOGGER.log(Level.WARNING, "Exception while fetching custom sms ",e);
				}
			}
			// The locale's toString, such as "en" or "fr_FR", is mapped through
			// SMSUtil.getSMSSupportedLocale before the key and params are resolved.
			return I18NUtil.getMessage(SMSUtil.getSMSSupportedLocale(local.toString()), this.i18NKey, params);
		}


		/**
		 * Matches the constant name ignoring case, so "SIGNUP_RESEND" and "signup_resend" both
		 * give signup_resend. A null or unknown type gives null.
		 */
		public static MobileSMSUseCase getMobileSMSUseCase(String smstype) {
			for (MobileSMSUseCase mst : MobileSMSUseCase.values()) {
				if (mst.name().equalsIgnoreCase(smstype)) {
					return mst;
				}
			}
			return null;
		}

		/**
		 * Reads the key "providerfor." plus the lowercased name, such as
		 * "providerfor.tfa_setup_call", with "mts" as the default. Enum.valueOf then needs an
		 * exact, case-sensitive provider constant name and throws IllegalArgumentException for any
		 * other text.
		 */
		public SMSUtil.SMSProviders getProvider() {
			return SMSUtil.SMSProviders.valueOf(
					AccountsConfiguration.getConfiguration(new StringBuilder().append("providerfor.").append(this.name().toLowerCase()).toString(), "mts"));
		}

	}

	/**
	 * Maps each MFA preference to the table that stores it. The constant names are lower case, and
	 * valueOfTableName matches on the table name, not on these names.
	 */
	public enum MFAPreferenceTables{
		usermobile(AccountsConstants.MFAPreference.SMS,Accounts.RESOURCE.USERMOBILE.table()),
		usersecretkey(AccountsConstants.MFAPreference.TOTP,Accounts.RESOURCE.USERSECRETKEY.table()),
		recoverycode(AccountsConstants.MFAPreference.RECOVERY_CODE,Accounts.RESOURCE.RECOVERYCODE.table()),
		oneauthpreference(AccountsConstants.MFAPreference.PASS_PHRASE,Accounts.RESOURCE.ONEAUTHPREFERENCE.table());

		private AccountsConstants.MFAPreference mfa;
		private String tableName;

		private MFAPreferenceTables(AccountsConstants.MFAPreference mfa,String tableName){
			this.mfa=mfa;
			this.tableName=tableName;
		}

		/**
		 * Input that IAMUtil.isValid rejects gives null without a scan. Otherwise the first
		 * constant whose table name equals the value, ignoring case, is returned, or null when
		 * none does.
		 */
		public static MFAPreferenceTables valueOfTableName(String value){
			if(IAMUtil.isValid(value)){
				for(MFAPreferenceTables mfaTable : MFAPreferenceTables.values()){
					if(mfaTable.getMFAPreferenceTableName().equalsIgnoreCase(value)){
						return mfaTable;
					}
				}
			}
			return null;
		}

		public AccountsConstants.MFAPreference getMFAPreference() {
			return mfa;
		}

		public String getMFAPreferenceTableName(){
			return tableName;
		}
	}

	/**
	 * Device auth modes with codes 0 to 4. Only recovery and recovery_dcmigrated are built with
	 * the recovery flag set.
	 */
	public enum DeviceAuthMode {
		recovery(0,true),
		mfa(1),
		passwordless(2),
		dcmigrated(3),
		recovery_dcmigrated(4,true);

		private int value = 0;
		private boolean isRecovery = false;

		/**
		 * Delegates with false, so mfa, passwordless and dcmigrated report isRecovery() as false.
		 */
		private DeviceAuthMode(int val) {
			this(val,false);
		}

		private DeviceAuthMode(int val,boolean isRecovery) {
			this.value = val;
			this.isRecovery = isRecovery;
		}

		public int getIntValue() {
			return this.value;
		}
		public boolean isRecovery(){
			return this.isRecovery;
		}

		/**
		 * Scans by code: 4 gives recovery_dcmigrated, and 5 or a negative value gives null.
		 */
		public static DeviceAuthMode getDeviceAuthMode(int modeNum) {
			for (DeviceAuthMode mode : DeviceAuthMode.values()) {
				if (modeNum == mode.getIntValue()) {
					return mode;
				}
			}
			return null;
		}
	}

	/**
	 * Biometric kinds: NoBIO is 0, TouchID is 1 and FaceID is 2.
	 */
	public enum BioType {
		NoBIO(0),
		TouchID(1),
		FaceID(2);

		private int value = 0;

		private BioType(int val) {
			this.value = val;
		}

		public int getIntValue() {
			return this.value;
		}

		/**
		 * Any value other than 0 reports "bio", so getBioType(5) and getBioType(-1) both give
		 * "bio" while isBio(5) is false. The two helpers disagree outside the 0 to 2 range.
		 */
		public static String getBioType(int biotype){
			if(biotype == 0){
				return "nobio";
			}
			else{
				return "bio";
			}
		}

		public static boolean isBio(int bioType){
			return (bioType == 1 || bioType == 2);
		}

		/**
		 * An upgrade means moving from NoBIO to any higher code: (0, 2) is true, while (1, 2) and
		 * (0, -1) are false.
		 */
		public static boolean isUpgrade(int currentType,int newType){
			return currentType == NoBIO.getIntValue() && newType > NoBIO.getIntValue();
		}
	}


	/**
	 * Preferred device options with codes 0 to 2.
	 */
	public enum DevicePrefOption {
		push(0), scanqr(1), totp(2);

		private int value = 0;

		private DevicePrefOption(int val) {
			this.value = val;
		}

		public int getValue() {
			return value;
		}
		/**
		 * Unlike many lookups here, an unknown code returns push, not null, so valueOf(9) gives
		 * push.
		 */
		public static DevicePrefOption valueOf(int val) {
			for (DevicePrefOption mode : DevicePrefOption.values()) {
				if (val == mode.getValue()) {
					return mode;
				}
			}
			return push;
		}
	}
	/**
	 * Pairs each push state's stored int with the status code reported for it. No lookup from the
	 * int back to the constant is declared.
	 */
	public enum DevicePushStatus{
		PENDING(0,IAMStatusCode.StatusCode.DEVICE_PUSH_PENDING),
		ACCEPTED(1,IAMStatusCode.StatusCode.DEVICE_PUSH_VERIFIED),
		REJECTED(2,IAMStatusCode.StatusCode.DEVICE_PUSH_REJECTED),
		WRONG_CLICK(3,IAMStatusCode.StatusCode.DEVICE_PUSH_WRONG_CLICK);

		private int status;
		private IAMStatusCode.StatusCode statusCode;

		private DevicePushStatus(int status,IAMStatusCode.StatusCode statusCode){
			this.status=status;
			this.statusCode = statusCode;
		}

		public int getStatus(){
			return this.status;
		}

		public IAMStatusCode.StatusCode getStatusCode(){
			return this.statusCode;
		}
	}

	/**
	 * Three constants share SMARTSIGNIN_NOT_ALLOWED as their status code, so the code cannot
	 * identify the constant. SMARTSIGNIN_ALLOWED carries a null status code.
	 */
	public enum SmartSigninStatus {
		SMARTSIGNIN_ALLOWED(0,null),
		NOT_ALLOWED_FOR_MFA_ENFORCED_ORG(1,IAMStatusCode.StatusCode.SMARTSIGNIN_NOT_ALLOWED),
		RECOVERY_DEVICE_NOT_ALLOWED_FOR_MFA_ENABLED_USER(2,IAMStatusCode.StatusCode.SMARTSIGNIN_NOT_ALLOWED),
		RESTRICT_SIGNIN(3,IAMStatusCode.StatusCode.RESTRICT_SIGNIN_ENABLED),
		ONEAUTH_SIGNIN_BLOCKED(4,IAMStatusCode.StatusCode.SMARTSIGNIN_NOT_ALLOWED);

		private int status;
		private IAMStatusCode.StatusCode statusCode;

		private SmartSigninStatus(int status,IAMStatusCode.StatusCode statusCode){
			this.status=status;
			this.statusCode = statusCode;
		}

		public int getStatus(){
			return this.status;
		}

		public IAMStatusCode.StatusCode getStatusCode(){
			return this.statusCode;
		}

		/**
		 * A negative status skips the scan, and an unmatched one falls through. Both give
		 * SMARTSIGNIN_ALLOWED, whose getStatusCode() is null.
		 */
		public static SmartSigninStatus getInstance(int status){
			if(status >= 0){
				for(SmartSigninStatus st : values()){
					if(st.getStatus() == status){
						return st;
					}
				}
			}
			return SMARTSIGNIN_ALLOWED;
		}
	}

	/**
	 * QR purposes with codes 0 to 2.
	 */
	public enum QRType{
		SMART_SIGNIN(0),TV_APP(1), REV_SIGNIN(2);

		private int type;

		private QRType(int type){
			this.type=type;
		}

		public int getType(){
			return this.type;
		}
		public static QRType getQRType(int type){
			// Negative codes skip the scan. Codes 0, 1 and 2 match, and anything else gives null.
			if(type > -1){
				for(QRType qrType: QRType.values()){
					if(qrType.getType() == type){
						return qrType;
					}
				}
			}
			return null;
		}
	}
	
	/**
	 * Approval kinds start at 1, so the guard below rejects 0 and negatives before scanning.
	 */
	public enum SigninApproveType{
		SSOKIT_DEVICE_APPROVE(1), SSOKIT_DEVICE_CONSENT(2);

		private int type;

		private SigninApproveType(int type){
			this.type=type;
		}

		public int getType(){
			return this.type;
		}
		public static SigninApproveType getApproveType(int type){
			// A type of 0 or less gives null without scanning, and so does an unmatched positive
			// type such as 3.
			if(type > 0){
				for(SigninApproveType resourceType: SigninApproveType.values()){
					if(resourceType.getType() == type){
						return resourceType;
					}
				}
			}
			return null;
		}
	}

	/**
	 * Links each stored sign-in preference code to the auth mode it uses: 0 is password, and 1 is
	 * the device mode.
	 */
	public enum SigninPreference {

		password(0,AccountsConstants.AuthModes.password),
		device(1,AccountsConstants.AuthModes.mzadevice);

		private int value = 0;
		private AccountsConstants.AuthModes authMode;

		private SigninPreference(int val,AccountsConstants.AuthModes authMode) {
			this.value = val;
			this.authMode = authMode;
		}

		public int getIntValue() {
			return this.value;
		}

		public AccountsConstants.AuthModes getAuthMode() {
			return this.authMode;
		}

		/**
		 * Scans by code and gives null for anything but 0 or 1.
		 */
		public static SigninPreference valueOf(int value) {
			SigninPreference[] prefs = SigninPreference.values();
			for (SigninPreference pref : prefs) {
				if (pref.getIntValue() == value) {
					return pref;
				}
			}
			return null;
		}
	}

	/**
	 * Registration audit stages from COMPLETED (0) to REDIRECTED_TO_IDP (4). Like every class
	 * nested in an interface, it is implicitly public and static.
	 */
	public class RegistrationAuditStatus {

		public static final int COMPLETED = 0;
		public static final int INVOKED = 1;
		public static final int USERNAME_AVAIL_CHECKED = 2;
		public static final int FORM_SUBMITTED = 3;  
		public static final int REDIRECTED_TO_IDP = 4;
	}

	/**
	 * Kinds of sign-in identifier, with codes 1 to 3. The int valueOf overload returns null for
	 * any other code.
	 */
	public enum SigninIdentifierType{
		USERNAME(1),MOBILESCREENNAME(2),EMAILID(3);

		private int type;

		private SigninIdentifierType(int type){
			this.type=type;
		}

		public int getType(){
			return type;
		}
		public static SigninIdentifierType valueOf(int typeVal){
			SigninIdentifierType[] values = SigninIdentifierType.values();
			for(SigninIdentifierType type : values){
				if(type.getType() == typeVal){
					return type;
				}
			}
			return null;
		}
		/**
		 * The type is worked out from the identifier's format. Only an email form leads to a
		 * lookup of the user's primary email, compared ignoring case. Mobile and username forms
		 * give false without a lookup.
		 */
		public static boolean isPrimary(String identifier,String zuidStr) throws ResourceException{
			SigninIdentifierType identifierType = findIdententifierType(identifier);
			if(identifierType == EMAILID){
				return identifier.equalsIgnoreCase((com.adventnet.iam.internal.Util.USERAPI.getPrimaryEmail(zuidStr).getEmailId()));
			}
			return false;
		}
		
		/**
		 * Tests the email form first, then the mobile format, and otherwise falls back to
		 * USERNAME. So an input that passes both checks counts as an email, and one that passes
		 * neither counts as a username.
		 */
		public static SigninIdentifierType findIdententifierType(String identifier){
			if (IAMUtil.isValidEmailId(identifier)) {
				return EMAILID;
			}
			else if (IAMUtil.isValidIAMMobileFormat(identifier)) {
				return MOBILESCREENNAME;
			}
			else {
				return USERNAME;
			}
		}
	}

	
	public enum SupportAnnouncement {
		SIGNIN, OAUTH;
	}
	
	public static enum AppAnnouncementGroup{
		ANNOUNCEMENT_TYPE,
		ANNOUNCEMENT_SUPPORT_TYPE,
		STATUS_UPDATE,
		MIGRATED_USER
		
	}
	
	/**
	 * Announcement types with their group. Codes 0 to 5 are announcement types, 11 to 14 are
	 * support types, 21 is a status update and 23 marks a cloned user.
	 */
	public enum AppAnnouncementType {
		OPTIONAL(0,AppAnnouncementGroup.ANNOUNCEMENT_TYPE),
		MANDATORY(1,AppAnnouncementGroup.ANNOUNCEMENT_TYPE),
		ONETIMEANNOUNCEMENT(2,AppAnnouncementGroup.ANNOUNCEMENT_TYPE),
		@Deprecated
		WMS(3,AppAnnouncementGroup.ANNOUNCEMENT_TYPE),
		EVERY_TIME_MANDATORY(4,AppAnnouncementGroup.ANNOUNCEMENT_TYPE),
		PREANNOUNCEMENT(5,AppAnnouncementGroup.ANNOUNCEMENT_TYPE),
		ZOHO(11,AppAnnouncementGroup.ANNOUNCEMENT_SUPPORT_TYPE),
		ZOHOANDPORTAL(12,AppAnnouncementGroup.ANNOUNCEMENT_SUPPORT_TYPE),
		PORTAL(13,AppAnnouncementGroup.ANNOUNCEMENT_SUPPORT_TYPE),
		OAUTH(14,AppAnnouncementGroup.ANNOUNCEMENT_SUPPORT_TYPE),
		UPDATE_ANN_STATUS(21,AppAnnouncementGroup.STATUS_UPDATE),
		CLONED_USER(23,AppAnnouncementGroup.MIGRATED_USER);

		private int type;
		private AppAnnouncementGroup groupType;
		/**
		 * Both caches are null until their method's first call and are then reused. They are
		 * static because enum constants cannot share instance state.
		 */
		private static HashMap<AppAnnouncementGroup,ArrayList<AppAnnouncementType>> annTypeMap = null;
		private static AppAnnouncementType[] postAnnouncementOrder = null;
		private AppAnnouncementType(int value,AppAnnouncementGroup groupType) {
			this.type = value;
			this.groupType = groupType;
		}

		public int getType() {
			return type;
		}
		public AppAnnouncementGroup getGroupType(){
			return groupType;
		}

		public static AppAnnouncementType valueOf(int typeVal) {
			AppAnnouncementType[] values = AppAnnouncementType.values();
			for (AppAnnouncementType type : values) {
				if (type.getType() == typeVal) {
					return type;
				}
			}
			return null;
		}
		/**
		 * Built on first call as EVERY_TIME_MANDATORY, ONETIMEANNOUNCEMENT, MANDATORY, OPTIONAL,
		 * leaving out WMS and PREANNOUNCEMENT. Every later call returns the same array object, so
		 * its contents are shared by all callers.
		 */
		public static AppAnnouncementType[] postAnnouncementsInOrder(){
			if(postAnnouncementOrder == null){
				postAnnouncementOrder = new AppAnnouncementType[] {EVERY_TIME_MANDATORY,ONETIMEANNOUNCEMENT,MANDATORY,OPTIONAL};
			}
			return postAnnouncementOrder;
		}
		
		/**
		 * Groups every constant by its group in declaration order on first call. For example,
		 * MIGRATED_USER gives [CLONED_USER], STATUS_UPDATE gives [UPDATE_ANN_STATUS], and
		 * ANNOUNCEMENT_TYPE gives six constants including the deprecated WMS. The list returned is
		 * the map's own list.
		 */
		public static ArrayList<AppAnnouncementType> getAppAnnouncementGroup(AppAnnouncementGroup groupType){
			 if(annTypeMap == null){
				 annTypeMap = new HashMap<>(); 
				 for(AppAnnouncementType announcementType : AppAnnouncementType.values()){
					 ArrayList<AppAnnouncementType> list = annTypeMap.get(announcementType.getGroupType());
					 list = list == null ? new ArrayList<>() : list;
					 list.add(announcementType);
					 annTypeMap.put(announcementType.getGroupType(), list);
				 }
			}
			 // Every group has at least one member, so the null default is reached only for a null
			 // groupType.
			 return annTypeMap.getOrDefault(groupType, null);
		}

	}
	
	public enum AnnouncementSkipType{
		NONE(0),
		SKIP_ALL_MOBILE(1),
		SKIP_SSO_MOBILE(2);
		
		private int type;
		
		private AnnouncementSkipType(int type) {
			this.type = type;
		}
		
		public int getType() {
			return this.type;
		}
		
	}

    /**
     * Code kinds for time-based one-time codes, 0 to 2. The lookup gives null for any other code.
     */
    public enum TotpType
    {
        totp(0),
        oneauth(1),
        pfa(2);
        
        private int value = 0;
        
        private TotpType(int val) {
            this.value = val;
        }
        
        public int getIntValue() {
            return this.value;
        }
        
        public static TotpType getTotpType(int modeNum){
            for(TotpType mode : TotpType.values()) {
                if(modeNum == mode.getIntValue()) {
                    return mode;
                }
            }
            return null;
        }
    }

    /**
     * The deprecated UNVISITED and NOTIFIED are still returned by the lookup for codes 4 and 5.
     * Code 7 or a negative code gives null.
     */
    public enum AppAnnouncementStatus {
        VISITED(0),
        SKIPPED(1),
        USED(2),
        REMINDMELATER(3),
        @Deprecated UNVISITED(4),
        @Deprecated NOTIFIED(5),
        DONT_SHOW_AGAIN(6);
        
        private int type;
        
        AppAnnouncementStatus(int value){
            this.type = value;
        }
        
        public int getType(){
            return this.type;
        }
        
        public static AppAnnouncementStatus getAppAnnouncementStatus(int status){
            for(AppAnnouncementStatus appAnnouncementStatus : AppAnnouncementStatus.values()){
                if(appAnnouncementStatus.getType()==status){
                    return appAnnouncementStatus;
                }
            }
            return null;
        }
    }
    
    /**
     * getValue returns the name unchanged, so the stored form is the upper-case constant name,
     * such as "PRINT_CODES".
     */
    public enum TFARecoveryPreference {
        SAVE_TEXT, PRINT_CODES, EMAIL, COPY, SUPPORT_ADMIN, ORG_ADMIN;
    	
    	public String getValue() {
    		return this.name();
    	}
    	
    	/**
    	 * Matches the name ignoring case, so "email" gives EMAIL. A null or unknown preference
    	 * gives null.
    	 */
    	public static TFARecoveryPreference getTFARecoveryPreference(String preference) {
        	for( TFARecoveryPreference trp : TFARecoveryPreference.values() ) {
        		if(trp.name().equalsIgnoreCase(preference)) {
        			return trp;
        		}
        	}
        	return null;
        }
    }
    
    /**
     * Recovery code creators with the prefix their codes carry. SELF has the empty prefix.
     */
    public enum RecoveryCodeCreators {
        ORG_ADMIN("oa-"), ZOHO_SUPPORT_ADMIN("zsu-"), SELF("");
        
        private String prefix;
        
        RecoveryCodeCreators(String prefix) {
            this.prefix = prefix;
        }
        
        public String getPrefix() {
            return this.prefix;
        }
        
        /**
         * Exact, case-sensitive match: "oa-" gives ORG_ADMIN, "" gives SELF, "OA-" gives null, and
         * a null prefix gives null.
         */
        public static RecoveryCodeCreators getCreatorByPrefix(String prefix) {
            for (RecoveryCodeCreators creator: RecoveryCodeCreators.values() ) {
                if (creator.getPrefix().equals(prefix)) {
                    return creator;
                }
            }
            return null;
        }
    }
    
    /**
     * getValue lowercases the name, so REQUIRED is written as "required".
     */
    public enum FilterValidate {
        REQUIRED, OPTIONAL, NONE;
        
        public String getValue(){
            return this.name().toLowerCase();
        }
    }
    
    /**
     * Entity kinds with codes 0 to 5. No lookup from the code is declared here.
     */
    public enum ZIDEntities {
        USER(0), ACCOUNT(1), APPACCOUNT(2), SAML_ATTRS(3), SERVICEORG(4), OIDC_ATTRS(5);
        
        private int value = 0;
        
        ZIDEntities(int value) {
            this.value = value;
        }
        
        public int getValue() {
            return this.value;
        }
    }
    
    /**
     * The protocol an OAuthProvider speaks. OAuthProvider.handleOpenIDMigration branches on OAUTH2
     * against everything else.
     */
    public enum Protocol{
        OAUTH1, OAUTH2, CUSTOM
    }
    
    
    /**
     * Per-provider OAuth 2 settings. Each getter first reads a key built from the lowercased
     * constant name, such as "linkedin.oauth2.url", and falls back to the default passed to the
     * constructor. Constant bodies override hooks such as the client id parameter name, response
     * type, extra URL parameters, scope delimiter and open id migration.
     */
    public enum OAuth2ProviderConstants {

        FACEBOOK("https://www.facebook.com/dialog/oauth","https://graph.facebook.com/v17.0/oauth/access_token","https://graph.facebook.com/v17.0/me","email"),
        /**
         * The GOOGLE body overrides the open id prefix and builds extra authorize parameters from
         * the current request.
         */
        GOOGLE("https://accounts.google.com/o/oauth2/auth","https://accounts.google.com/o/oauth2/token","https://www.googleapis.com/oauth2/v3/userinfo","email profile") {
            @Override 
            public String getOpenIdPrefix() {
                return "Google-";
            }
            @Override 
            public String getCustomParams() {
                // Reads the current request, so there must be one. Only a "hideprompt" of exactly
                // "true" returns "&hd=" plus the encoded, lowercased "domain" parameter, or null
                // when domain is absent. "TRUE", a missing value or any other value gives
                // "&prompt=select_account".
                String prompt = IAMUtil.getCurrentRequest().getParameter("hideprompt");
                if(IAMUtil.isValid(prompt) && "true".equals(prompt)) {
                    String domain = IAMUtil.getCurrentRequest().getParameter("domain");
                    if(domain != null) {
                        return "&hd="+Util.encodeSafe(domain.toLowerCase());
                    }
                    return null;
                }
                return "&prompt=select_account";
            }
            
        }, 
        GAPPS("https://accounts.google.com/o/oauth2/auth","https://accounts.google.com/o/oauth2/token","https://www.googleapis.com/oauth2/v3/userinfo","email profile"),
        LINKEDIN("https://www.linkedin.com/oauth/v2/authorization","https://www.linkedin.com/oauth/v2/accessToken","https://api.linkedin.com/v2/me","openid profile email"),
        WEIBO("https://api.weibo.com/oauth2/authorize","https://api.weibo.com/oauth2/access_token","https://api.weibo.com/2/users/show.json","email"),
        BAIDU("https://openapi.baidu.com/oauth/2.0/authorize","https://openapi.baidu.com/oauth/2.0/token","https://openapi.baidu.com/rest/2.0/passport/users/getInfo","basic"),
        QQ("https://graph.qq.com/oauth2.0/authorize","https://graph.qq.com/oauth2.0/token","https://graph.qq.com/user/get_user_info","get_user_info"),
        /**
         * The AZURE body adds a tenant-based fallback to open id migration when the generic
         * migration finds no user.
         */
        AZURE("https://login.microsoftonline.com/common/oauth2/v2.0/authorize","https://login.microsoftonline.com/common/oauth2/v2.0/token","https://management.core.windows.net/api/account/userinfo","https://graph.microsoft.com/.default") {
            @Override
            public User handleOpenIDMigration(Map<String, String> userDataMap, AccountsConstants.IdentityProvider idp) throws Exception {
                // The generic migration runs first; its user, when non-null, is returned
                // unchanged.
                User user = OpenIDUtil.handleOpenIdMigration(userDataMap, idp);
                if(user == null) {
                    // The "tid" entry is looked up as an open id. The fallback goes ahead only
                    // when that record exists and its open id equals its email id.
                    String tenantId = userDataMap.get("tid");
                    AgentResourceProto.ZAID.ZUID.SystemOpenId tenantProto = OpenIDUtil.getOpenId(tenantId);
                    if(tenantProto != null && tenantProto.getOpenId().equals(tenantProto.getEmailId())) {
                        String inputEmail = userDataMap.get("email");
                        // Rebinds the tenant record to the incoming "uid" and "email", keeping the
                        // record's parent zaid and zuid and writing this provider's stored idp
                        // value.
                        CSPersistenceAPIImpl.updateOpenId(tenantId, userDataMap.get("uid"),  inputEmail ,tenantProto.getParent().getZaid(), tenantProto.getParent().getZuid(), idp.dbValue());
                        // Posts the incoming email as a verified address, and then puts the first
                        // name, last name and idp on the user. Both calls carry the
                        // "X_FWD_IAM2_API" attribute set to "true".
                        RestProtoUtil.POST(Accounts.getUserEmailURI(tenantProto.getParent().getZaid(), tenantProto.getParent().getZuid()).addAttribute("X_FWD_IAM2_API","true"), AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(inputEmail).setIsVerified(true).build());
                        AccountsProto.Account.User userProto = AccountsProto.Account.User.newBuilder().setFirstName(userDataMap.get("first_name")).setLastName(userDataMap.get("last_name")).setIdp(idp.dbValue()).build();
                        Accounts.getUserURI(tenantProto.getParent().getZaid(), tenantProto.getParent().getZuid()).addAttribute("X_FWD_IAM2_API","true").PUT(userProto);
                        // The user is read back by the parent zuid after both updates, so the
                        // returned object reflects them.
                        return com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(tenantProto.getParent().getZuid());
                    }
                }
                return user;
            }
        },
        DOUBAN("https://www.douban.com/service/auth2/auth","https://www.douban.com/service/auth2/token","https://api.douban.com/v2/user/~me","douban_basic_common"),
        YAHOO("https://api.login.yahoo.com/oauth2/request_auth","https://api.login.yahoo.com/oauth2/get_token", "https://api.login.yahoo.com/openid/v1/userinfo","sdpp-w"),
        /**
         * The WECHAT body sends the client id as "appid" and replaces the generic migration with
         * its own lookup, without trying the generic one first.
         */
        WECHAT("https://open.weixin.qq.com/connect/qrconnect","https://api.weixin.qq.com/sns/oauth2/access_token","https://api.weixin.qq.com/sns/userinfo","snsapi_login") {
            @Override
	        public String getClientIDParamName(){
	            return "appid";
	        }
            @Override
            public User handleOpenIDMigration(Map<String, String> userDataMap, AccountsConstants.IdentityProvider idp) throws Exception
            {
                AgentResourceProto.ZAID.ZUID.SystemOpenId openId = OpenIDUtil.getOpenId(userDataMap.get("oid"));
                if(openId != null) {
                    CSPersistenceAPIImpl.updateOpenId(openId.getOpenId(), userDataMap.get("uid"), IAMUtil.concatAllStrings(new String[]{ userDataMap.get("uid") + "@" + idp.name() + "openidsuffix.com" }), openId.getParent().getZaid(),openId.getParent().getZuid(), idp.dbValue());
                    return com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(openId.getParent().getZuid());
                }
                return null;
            }
        },
        /**
         * SLACK sends its scopes under "user_scope" and joins them with commas instead of spaces.
         */
        SLACK("https://slack.com/oauth/v2/authorize","https://slack.com/api/oauth.v2.access","https://slack.com/api/users.identity","identity.basic,identity.avatar,identity.email") {
			@Override
			public String getScopeParamName(){
				return "user_scope";
			}
			
			@Override
			public String getScopeDelimiter() {
			    return ",";
			};
        },
        /**
         * APPLE asks for both a code and an id token, and with response_mode=form_post the
         * authorization response is posted back as form fields instead of query parameters.
         */
        APPLE("https://appleid.apple.com/auth/authorize","https://appleid.apple.com/auth/token","https://slack.com/api/users.identity","email name") {
            @Override
            public String getResponseType() {
                return "code id_token";
            }
            @Override 
            public String getCustomParams() {
                return "&response_mode=form_post";
            }
        },
        INTUIT("https://appcenter.intuit.com/connect/oauth2","https://oauth.platform.intuit.com/oauth2/v1/tokens/bearer","https://sandbox-accounts.platform.intuit.com/v1/openid_connect/userinfo","com.intuit.quickbooks.accounting openid profile email phone"),
        ADP("https://accounts.adp.com/auth/oauth/v2/authorize","https://accounts.adp.com/auth/oauth/v2/token","https://api.adp.com/core/v1/userinfo","openid profile"),
        /**
         * FEISHU sends the client id as "app_id" and has no default scope. Its response type is
         * null, so no type is supplied from here.
         */
        FEISHU("https://accounts.feishu.cn/open-apis/authen/v1/authorize","https://open.feishu.cn/open-apis/authen/v2/oauth/token","https://open.feishu.cn/open-apis/authen/v1/user_info",null) {
            @Override
	        public String getClientIDParamName(){
	            return "app_id";
	        }
            @Override
            public String getResponseType() {
                return null;
            }
        },
        /**
         * GITHUB adds allow_signup=true, has no response type, and joins scopes with commas.
         */
        GITHUB("https://github.com/login/oauth/authorize","https://github.com/login/oauth/access_token","https://api.github.com/user","read:user,user:email") {
            @Override
            public String getCustomParams() {
                return "&allow_signup=true";
            }
            @Override
            public String getResponseType() {
                return null;
            }
            @Override
            public String getScopeDelimiter() {
                return ",";
            }
        },
        /**
         * OIDC, TWITTER and WECOM use the no-argument constructor, so every default is null. Their
         * URLs and scope come from configuration alone, and a missing key yields null.
         */
        OIDC,
        /**
         * TWITTER and WECOM take their URLs and scope from the configuration only
         * ("twitter.oauth2.url", "wecom.oauth2.accesstoken.url", ...).
         */
        TWITTER,
        WECOM;
        
        /**
         * Defaults set by the four-argument constructor; each getter uses them when the matching
         * configuration key is absent.
         */
        private String provider_url_default = null;
        private String accesstoken_url_default = null;
        private String data_fetch_url_default = null;
        private String scope_default = null;

        OAuth2ProviderConstants() {
            
        }
        
        private OAuth2ProviderConstants(String url, String accessTokenUrl, String dataFetchUrl, String scope){
           this.provider_url_default = url;
           this.accesstoken_url_default = accessTokenUrl;
           this.data_fetch_url_default = dataFetchUrl;
           this.scope_default = scope;
        }

        /**
         * The key is the lowercased name plus ".oauth2.url", so GOOGLE reads "google.oauth2.url".
         * getAccessTokenUrl follows the same pattern with ".oauth2.accesstoken.url".
         */
        public String getProviderUrl() {
            String urlConfigName = this.name().toLowerCase()+".oauth2.url";
            return AccountsConfiguration.getConfiguration(urlConfigName,this.provider_url_default);
        }

        public String getAccessTokenUrl() {
            String urlConfigName = this.name().toLowerCase()+".oauth2.accesstoken.url";
            return AccountsConfiguration.getConfiguration(urlConfigName,this.accesstoken_url_default);
        }

        public String getClientID() {
            return this.getClientID(null,null);
        }

        /**
         * Maps this constant to the OAuthProvider with the same lowercased name, such as GAPPS to
         * gapps. Enum.valueOf throws IllegalArgumentException when none exists, as for OIDC and
         * WECOM. getClientSecret follows the same path.
         */
        public String getClientID(String zService, String serviceName){
            OAuthProvider oauthProvider = OAuthProvider.valueOf(this.name().toLowerCase());
            FSConsumerInterface oAuthConsumerImpl=FSConsumerUtil.getFSConsumerImpl(oauthProvider);
            return oAuthConsumerImpl.getClientID(zService,serviceName);
        }
        
        public String getClientSecret(String zService, String serviceName){
           OAuthProvider oauthProvider = OAuthProvider.valueOf(this.name().toLowerCase());
           FSConsumerInterface oAuthConsumerImpl=FSConsumerUtil.getFSConsumerImpl(oauthProvider);
           return oAuthConsumerImpl.getClientSecret(zService,serviceName);
        }

        /**
         * The configured or default scopes are passed through Util.encodeSafe before returning, so
         * the result is ready to go into a URL.
         */
        public String getScopes() {
            String configName = this.name().toLowerCase()+".oauth2.scopes";
            String scopes = AccountsConfiguration.getConfiguration(configName,this.scope_default);
            return Util.encodeSafe(scopes);
        }
        
        /**
         * Precedence is the service's own ".oauth2.scopes" value, then the global configuration,
         * then the constructor default. For example, GOOGLE with neither configured gives the
         * encoded "email profile".
         */
        public String getScopes(String serviceName) {
            String configName = this.name().toLowerCase()+".oauth2.scopes";
            String scopes = null;
            AppConfiguration ac =Util.isValid(serviceName)?AppConfiguration.getInstance(serviceName): null;
            if (ac!=null && ac.getValue(configName)!=null){
                scopes = ac.getValue(configName);
            }
            // A value that Util.isValid rejects, such as one the service left blank, also falls
            // back to the global setting.
            scopes = !Util.isValid(scopes)?AccountsConfiguration.getConfiguration(configName,this.scope_default):scopes;
            return Util.encodeSafe(scopes);
        }
        
        /**
         * The user data URL key ends in ".oauth2.data.url", for example "github.oauth2.data.url".
         */
        public String getDataFetchUrl() {
            String configName = this.name().toLowerCase()+".oauth2.data.url";
            return AccountsConfiguration.getConfiguration(configName,this.data_fetch_url_default);
        }

        /**
         * Defaults for the request shape: "client_id", "scope", response type "code" and a space
         * delimiter. Constant bodies override some of these.
         */
        public String getClientIDParamName(){
            return "client_id";
        }
        
    	public String getScopeParamName(){
            return "scope";
        }
    	
    	public String getResponseType() {
    	    return "code";
    	}
    	
    	public String getDefaultScope() {
    	    return scope_default;
    	}
        
        /**
         * The certificate and private key come from configuration alone and have no built-in
         * default, so they are null when unset.
         */
        public String getCertificate() {
            String configName = this.name().toLowerCase()+".oauth2.cert";
            return AccountsConfiguration.getConfiguration(configName,null);
        }
        
        public String getPrivateKey() {
            String configName = this.name().toLowerCase()+".oauth2.privatekey";
            return AccountsConfiguration.getConfiguration(configName,null);
        }
        
        /**
         * No extra parameters by default; GOOGLE, APPLE and GITHUB override this.
         */
        public String getCustomParams() {
            return null;
        }
        
        public String getScopeDelimiter() {
            return " ";
        }
        public String getOpenIdPrefix() {
            return null;
        }
        /**
         * The default migration is the generic open id migration; AZURE wraps it and WECHAT
         * replaces it.
         */
        public User handleOpenIDMigration(Map<String, String> userDataMap, AccountsConstants.IdentityProvider idp) throws Exception {
            return OpenIDUtil.handleOpenIdMigration(userDataMap, idp);
        }
    }

    
    /**
     * OAuth 1 settings, used only by TWITTER. The four URLs can be overridden by configuration
     * keys built from the lowercased name, such as "twitter.oauth.requrl".
     */
    public enum OAuth1ProviderConstants {
        TWITTER("https://api.twitter.com/oauth/authorize","https://api.twitter.com/oauth/request_token","https://api.twitter.com/oauth/access_token","https://api.twitter.com/1.1/account/verify_credentials.json","HMAC-SHA1");

        private String oAuthorizeUrl;
        private String reqTokenUrl;
        private String accessTokenUrl;
        private String dataUrl;
        private String signMethod;
        
        
        private OAuth1ProviderConstants(String oAuthUrl, String reqTokenUrl, String accessTokenUrl, String dataUrl, String signMethod) {
            this.oAuthorizeUrl = oAuthUrl;
            this.reqTokenUrl = reqTokenUrl;
            this.accessTokenUrl = accessTokenUrl;
            this.dataUrl = dataUrl;
            this.signMethod = signMethod;
        }
        
        /**
         * Key names differ in shape from the OAuth 2 ones: ".oauth.authorize.url",
         * ".oauth.requrl", ".oauth.accesstoken.url" and ".oauth.data.url".
         */
        public String getOAuthorizeUrl() {
            String urlConfigName = this.name().toLowerCase()+".oauth.authorize.url";
            return AccountsConfiguration.getConfiguration(urlConfigName, this.oAuthorizeUrl);
        }
        
        public String getRequestTokenUrl() {
            String urlConfigName = this.name().toLowerCase()+".oauth.requrl";
            return AccountsConfiguration.getConfiguration(urlConfigName, this.reqTokenUrl);
        }

        public String getAccessTokenUrl() {
            String urlConfigName = this.name().toLowerCase()+".oauth.accesstoken.url";
            return AccountsConfiguration.getConfiguration(urlConfigName, this.accessTokenUrl);
        }

        public String getDataUrl() {
            String urlConfigName = this.name().toLowerCase()+".oauth.data.url";
            return AccountsConfiguration.getConfiguration(urlConfigName, this.dataUrl);
        }


        public String getConsumerKey() {
            return getConsumerKey(null);
        }
        
        /**
         * A service-specific consumer key wins when its AppConfiguration has one. Otherwise the
         * global value is returned, and there is no built-in default. getConsumerSecret uses the
         * same precedence.
         */
        public String getConsumerKey(String serviceName) {
            String configName = this.name().toLowerCase()+".oauth.consumerkey";
            AppConfiguration ac =Util.isValid(serviceName)?AppConfiguration.getInstance(serviceName): null;
            if (ac!=null && ac.getValue(configName)!=null){
                return ac.getValue(configName);    
            }
            return AccountsConfiguration.getConfigurationValue(configName);            
        }

        public String getConsumerSecret() {
            return getConsumerSecret(null);
        }
        
        public String getConsumerSecret(String serviceName) {
            String configName = this.name().toLowerCase()+".oauth.consumersecret";
            AppConfiguration ac =Util.isValid(serviceName)?AppConfiguration.getInstance(serviceName): null;
            if (ac!=null && ac.getValue(configName)!=null){
                return ac.getValue(configName);
            }
            return AccountsConfiguration.getConfigurationValue(configName);		    
        }

        /**
         * Upper-cases and trims the configured method, so "HMAC-SHA1" comes back unchanged.
         */
        public String getSignMethod() {
            return this.signMethod.toUpperCase().trim();
        }

        /**
         * Maps "req_token", "access_token" and "fetch_data" to their URLs. Any other operation,
         * including null, gives null.
         */
        public String getRequestUrl(String operation) {
            if("req_token".equals(operation))
            {
                return getRequestTokenUrl();
            } else if("access_token".equals(operation)){
                return getAccessTokenUrl();
            } else if("fetch_data".equals(operation)){
                return getDataUrl();
            }
            return null;
        }
        
        /**
         * Only "fetch_data" uses GET. Every other operation, including unknown ones and null, uses
         * POST.
         */
        public String getMethod(String operation) {
            if ("fetch_data".equals(operation)) {
                return "GET";
            }
            return "POST";
        }

    }
	
	/**
	 * Federated sign-in providers. Each carries the name of its handler class, its protocol, its
	 * identity provider, a home URL and, for most, a primary sign-in mode. Like every member type
	 * of an interface, it is implicitly public.
	 */
	static enum OAuthProvider
	{
		
		linkedin(HandleLinkedinData.class.getName(), Protocol.OAUTH2, AccountsConstants.IdentityProvider.LINKEDIN, "https://www.linkedin.com", AccountsConstants.SignInPrimaryModes.LINKEDIN),
		twitter(HandleTwitterData.class.getName(), Protocol.OAUTH1, AccountsConstants.IdentityProvider.TWITTER, "https://twitter.com", AccountsConstants.SignInPrimaryModes.TWITTER),
		yahoo(HandleYahooData.class.getName(), Protocol.OAUTH2, AccountsConstants.IdentityProvider.YAHOO, "https://login.yahoo.com", AccountsConstants.SignInPrimaryModes.YAHOO),
		facebook(HandleFacebookData.class.getName(), Protocol.OAUTH2, AccountsConstants.IdentityProvider.FACEBOOK, "https://www.facebook.com", AccountsConstants.SignInPrimaryModes.FACEBOOK),
		google(HandleGoogleData.class.getName(), Protocol.OAUTH2, AccountsConstants.IdentityProvider.GOOGLE, "https://accounts.google.com", AccountsConstants.SignInPrimaryModes.GOOGLE),
		/**
		 * gapps shares the GOOGLE identity provider with google and has no primary sign-in mode.
		 */
		gapps(HandleGAPPSData.class.getName(), Protocol.OAUTH2, AccountsConstants.IdentityProvider.GOOGLE, "https://accounts.google.com"),
		baidu(HandleBaiduData.class.getName(), Protocol.OAUTH2, AccountsConstants.IdentityProvider.BAIDU, "https://www.baidu.com", AccountsConstants.SignInPrimaryModes.BAIDU),
		qq(HandleQQData.class.getName(), Protocol.OAUTH2, AccountsConstants.IdentityProvider.QQ, "https://im.qq.com", AccountsConstants.SignInPrimaryModes.QQ),
		weibo(HandleWeiboData.class.getName(), Protocol.OAUTH2, AccountsConstants.IdentityProvider.WEIBO, "https://weibo.com", AccountsConstants.SignInPrimaryModes.WEIBO),
		douban(HandleDoubanData.class.getName(), Protocol.OAUTH2, AccountsConstants.IdentityProvider.DOUBAN, "https://www.douban.com", AccountsConstants.SignInPrimaryModes.DOUBAN),
		azure(HandleAzureData.class.getName(), Protocol.OAUTH2, AccountsConstants.IdentityProvider.AZURE, "https://login.windows.net", AccountsConstants.SignInPrimaryModes.AZURE),
		/**
		 * icloud uses the CUSTOM protocol, so handleOpenIDMigration sends it to the generic
		 * migration. It has no primary sign-in mode either.
		 */
		icloud(HandleIndustryCloudData.class.getName(), Protocol.CUSTOM, AccountsConstants.IdentityProvider.ICLOUD, "https://www.industrycloud.com.cn"),
		intuit(HandleIntuitData.class.getName(), Protocol.OAUTH2, AccountsConstants.IdentityProvider.INTUIT, "https://appcenter.intuit.com", AccountsConstants.SignInPrimaryModes.INTUIT),
		wechat(HandleWeChatData.class.getName(), Protocol.OAUTH2, AccountsConstants.IdentityProvider.WECHAT, "https://www.wechat.com", AccountsConstants.SignInPrimaryModes.WECHAT),
		slack(HandleSlackData.class.getName(), Protocol.OAUTH2, AccountsConstants.IdentityProvider.SLACK, "https://slack.com", AccountsConstants.SignInPrimaryModes.SLACK),
		apple(HandleAppleData.class.getName(), Protocol.OAUTH2, AccountsConstants.IdentityProvider.APPLE, "https://www.icloud.com", AccountsConstants.SignInPrimaryModes.APPLE),
		adp(HandleADPData.class.getName(), Protocol.OAUTH2, AccountsConstants.IdentityProvider.ADP, "https://www.adp.com", AccountsConstants.SignInPrimaryModes.ADP),
		feishu(HandleFeishuData.class.getName(), Protocol.OAUTH2, AccountsConstants.IdentityProvider.FEISHU, "https://feishu.cn", AccountsConstants.SignInPrimaryModes.FEISHU),
		github(HandleGithubData.class.getName(), Protocol.OAUTH2, AccountsConstants.IdentityProvider.GITHUB, "https://github.com", AccountsConstants.SignInPrimaryModes.GITHUB);
		
		private String className = null;
		private Protocol protocol = Protocol.OAUTH2;
		private AccountsConstants.IdentityProvider idp = null;
		private final String providerurl;
		private AccountsConstants.SignInPrimaryModes mode = null;
		
		/**
		 * Delegates with a null mode, so getSigninPrimaryMode returns null for gapps and icloud.
		 */
		OAuthProvider(String className, Protocol protocol, AccountsConstants.IdentityProvider idp, String providerurl) {
			this(className, protocol, idp, providerurl, null);
		}
		
		OAuthProvider(String className, Protocol protocol, AccountsConstants.IdentityProvider idp, String providerurl, AccountsConstants.SignInPrimaryModes mode)
		{
			this.className = className;
			this.protocol = protocol;
			this.idp = idp;
			this.providerurl = providerurl;
			this.mode = mode;
		}

		public String getProvider()
		{
			return this.name();
		}

		public String getImplementationClass()
		{
			return className;
		}
		
		public Protocol getProtocol()
		{
			return protocol;
		}
		
		public AccountsConstants.IdentityProvider getIDP()
		{
			return idp;
		}
		
		public String getProviderHomeUrl()
		{
			return providerurl;
		}
		
		public AccountsConstants.SignInPrimaryModes getSigninPrimaryMode()
		{
			return mode;
		}
		
		/**
		 * Each constant names a different handler class, so at most one matches. A null or unknown
		 * class name gives null.
		 */
		public static OAuthProvider getByClassName(String className) 
		{
			OAuthProvider[] values = OAuthProvider.values();
			for(OAuthProvider provider :values) {
				if(provider.getImplementationClass().equals(className)) {
					return provider;
				}
			}
			return null;
		}
		
		/**
		 * A static overload of the instance getter with the same name. It matches the constant
		 * name ignoring case, so "Slack" gives the slack home URL and an unknown name gives null.
		 */
		public static String getProviderHomeUrl(String idpName)
		{
			OAuthProvider[] values = OAuthProvider.values();
			for(OAuthProvider provider :values) {
				if(provider.name().equalsIgnoreCase(idpName)) {
					return provider.getProviderHomeUrl();
				}
			}
			
			return null;
		}

		/**
		 * OAUTH2 providers go to the OAuth2ProviderConstants constant named after the identity
		 * provider, so azure reaches AZURE's override and gapps reaches GOOGLE. twitter (OAUTH1)
		 * and icloud (CUSTOM) use the generic migration.
		 */
		public User handleOpenIDMigration(Map<String, String> userDataMap) throws Exception
		{
			if(Protocol.OAUTH2 == getProtocol())
			{
				return OAuth2ProviderConstants.valueOf(getIDP().name()).handleOpenIDMigration(userDataMap, getIDP());
			}
			else
			{
				return OpenIDUtil.handleOpenIdMigration(userDataMap, getIDP());
			}
		}
		
	}

	/**
	 * Groups the OAuth enums. Being nested in an interface, it and its members are implicitly
	 * public and static.
	 */
	public class OAuthConstants {


		/**
		 * Kinds of redirect or related URI registered for a client; AUD_URI is the one kind built
		 * to allow several values.
		 */
		public static enum OAuthRedirectType {

			SERVER(1),
			JS(2),
			PREFLIGHT(3),
			BACKCHANNEL_LOGOUT_URI(4),
			JWKS_URI(5),
			AUD_URI(6, true),
			ZOHO_TRUSTED_DOMAIN(7);

			OAuthRedirectType (int val)
			{
				this.value = val;
			}
			OAuthRedirectType (int val, boolean multipleValuesPossible) {
				this(val);
				this.multipleValuesPossible = multipleValuesPossible;
			}
			public int getValue() {
				return this.value;
			}
			public boolean multipleValuesPossible() {
				return this.multipleValuesPossible;
			}
			private int value;
			/**
			 * Declared after the constructors, yet this initializer still runs before their
			 * bodies, so the true that AUD_URI's constructor sets is kept.
			 */
			private boolean multipleValuesPossible = false;
		}


		/**
		 * OAuth client types. Each carries a stored code (every code from 1 to 36 is used exactly
		 * once), a client category, and flags for encrypted, internal and confidential. Many
		 * helpers below test membership by identity against fixed sets of constants.
		 */
		public static enum OAuthClientType
		{	
			EXTERNA_USER(1, AccountsConstants.OAuthClientCategory.EXTERNAL, true),
			DEVICE(6, AccountsConstants.OAuthClientCategory.EXTERNAL),
			EXTERNA_MOBILE(10, AccountsConstants.OAuthClientCategory.EXTERNAL),                       // Mobile Application
			EXTERNAL_CLIENTOAUTH(11, AccountsConstants.OAuthClientCategory.EXTERNAL_JS),
			SELF_CLIENT(13, AccountsConstants.OAuthClientCategory.EXTERNAL, true),
			EXTERNAL_INTEGRATION_USER_CLIENT(29, AccountsConstants.OAuthClientCategory.EXTERNAL, true),
			EXTERNAL_INTEGRATION_ORG_CLIENT(30, AccountsConstants.OAuthClientCategory.EXTERNAL, true),
			INTERNAL_DEVICE(14, false, true, AccountsConstants.OAuthClientCategory.EXTERNAL),
			EXTERNAL_CLIENTOAUTH_INSTALLABLE(24, AccountsConstants.OAuthClientCategory.EXTERNAL_JS_DYNAMIC_URI),
			EXTERNAL_CLIENTOAUTH_BROWSER_BASED(25, AccountsConstants.OAuthClientCategory.EXTERNAL_JS_DYNAMIC_URI),
			
			SSO_MOBILEAPP(2, true, true, AccountsConstants.OAuthClientCategory.MOBILE_APP),
			MOBILE_APP(3, true, false, AccountsConstants.OAuthClientCategory.MOBILE_APP),
			INTERNAL_API_TOKEN(8, false, true, AccountsConstants.OAuthClientCategory.EXTERNAL),
			INTERNAL_ORG_APP(4, false,true, AccountsConstants.OAuthClientCategory.INTERNAL),
			APPACCOUNT_INTERNAL(5, false, true, AccountsConstants.OAuthClientCategory.INTERNAL),
			USER_INTERNAL(7, false, true, AccountsConstants.OAuthClientCategory.INTERNAL),
			USER_INTERNAL_ORG_SPECIFIC(26, false, true, AccountsConstants.OAuthClientCategory.INTERNAL),
			INTERNAL_OEMBED_CLIENT(19, AccountsConstants.OAuthClientCategory.INTERNAL),
			CLIENTPORTAL_APP_JWT_LOGIN(9, AccountsConstants.OAuthClientCategory.EXTERNAL),
			EXTERNAL_CLIENTPORTAL_REMOTE_CLIENTOAUTH(12, AccountsConstants.OAuthClientCategory.EXTERNAL_JS),
			EXTERNAL_INTERNAL_PURPOSE_CLIENT(15, AccountsConstants.OAuthClientCategory.INTERNAL, true),
			INTERNAL_EXTERNAL_PURPOSE_CLIENT(16, AccountsConstants.OAuthClientCategory.EXTERNAL, true),
			INTERNAL_CLIENT_OAUTH(17, AccountsConstants.OAuthClientCategory.EXTERNAL_JS),
			
			EXTERNAL_ORG(18, AccountsConstants.OAuthClientCategory.EXTERNAL, true),	
			EXTERNAL_ORG_MOBILE(20, AccountsConstants.OAuthClientCategory.EXTERNAL),             
			EXTERNAL_ORG_DEVICE(21, AccountsConstants.OAuthClientCategory.EXTERNAL),
			APP_VERIFY_USER(22, true, false, AccountsConstants.OAuthClientCategory.EXTERNAL_INSTALLABLE, true),
			APP_VERIFY_ORG(23, true, false, AccountsConstants.OAuthClientCategory.EXTERNAL_INSTALLABLE, true),
			APP_VERIFY_USER_APPLICATION(27, true, false, AccountsConstants.OAuthClientCategory.EXTERNAL_INSTALLABLE, true),
			APP_VERIFY_ORG_APPLICATION(28, true, false, AccountsConstants.OAuthClientCategory.EXTERNAL_INSTALLABLE, true),
			APP_VERIFY_ORG_USER(31, true, false, AccountsConstants.OAuthClientCategory.EXTERNAL_INSTALLABLE, true),
			SCHEDULER_INTERNAL(32, false, true, AccountsConstants.OAuthClientCategory.INTERNAL),
			INTERNAL_EXTERNAL_WEB_APP(33, AccountsConstants.OAuthClientCategory.INTERNAL),
			AGENT_USER_APP(34, AccountsConstants.OAuthClientCategory.INTERNAL),
			INTERNAL_LDAP_CLIENT(35, false, true, AccountsConstants.OAuthClientCategory.INTERNAL_DIRECTORY_AUTH),
			APP_VERIFY_APPLICATION(36, true, false, AccountsConstants.OAuthClientCategory.EXTERNAL_INSTALLABLE, true);

			/**
			 * Defaults for constructors that do not set them. getIsInternal reflects only this
			 * flag, so INTERNAL_OEMBED_CLIENT has the INTERNAL category but reports false, while
			 * INTERNAL_DEVICE reports true with the EXTERNAL category.
			 */
			private boolean isEncryptedClient = false;
			private boolean isInternal = false;
			private boolean isConfidentialClient = false;
			private AccountsConstants.OAuthClientCategory clientcategory = null;

			/**
			 * The two-argument forms leave encrypted and internal false. The four- and
			 * five-argument forms set them, and the three- and five-argument forms also set the
			 * confidential flag.
			 */
			OAuthClientType(int val, AccountsConstants.OAuthClientCategory clientCategory)
			{
				this.clientcategory = clientCategory;
				this.value = val;
			}

			OAuthClientType(int val, AccountsConstants.OAuthClientCategory clientCategory, boolean isConfidential)
			{
				this(val, clientCategory);
				this.isConfidentialClient = isConfidential;
			}

			OAuthClientType(int val, boolean isencryptedclient, boolean internal, AccountsConstants.OAuthClientCategory clientCategory)
			{
				this.value = val;
				this.isEncryptedClient = isencryptedclient;
				this.isInternal = internal;
				this.clientcategory = clientCategory;
			}

			OAuthClientType(int val, boolean isencryptedclient, boolean internal, AccountsConstants.OAuthClientCategory clientCategory, boolean isConfidential)
			{
				this(val, isencryptedclient, internal, clientCategory);
				this.isConfidentialClient = isConfidential;
			}

			/**
			 * The code getType returns and getClienType matches. Codes must stay unique, since
			 * lookups return the first match.
			 */
			private int value;

			public int getType() 
			{
				return this.value;
			}

			public boolean isEncryptedClient()
			{
				return this.isEncryptedClient;
			}

			public boolean getIsInternal()
			{
				return this.isInternal;
			}

			/**
			 * Lists the nine types allowed for client portals, by identity.
			 */
			public boolean isClientPortalSupported()
			{
				return ( this == EXTERNA_USER ||  this == EXTERNA_MOBILE || this == CLIENTPORTAL_APP_JWT_LOGIN || this == APPACCOUNT_INTERNAL  || this == USER_INTERNAL || this == INTERNAL_API_TOKEN || this == EXTERNAL_CLIENTPORTAL_REMOTE_CLIENTOAUTH || this == EXTERNAL_CLIENTOAUTH || this == DEVICE );
			}

			// Falls back to EXTERNA_USER for an unknown type value
			public static OAuthClientType getClienType (int type)
			{
				for(OAuthClientType oa:OAuthClientType.values())
				{
					if(type == oa.getType())
					{
						return oa;
					}
				}
				return EXTERNA_USER;
			}

			/**
			 * Four mobile types. isInternalMobileClient covers SSO_MOBILEAPP and MOBILE_APP, and
			 * isExternalMobileClient covers the other two, so together the two give this set.
			 */
			public boolean getIsMobileApp()
			{
				return (this ==  EXTERNA_MOBILE || this == MOBILE_APP || this == SSO_MOBILEAPP || this == EXTERNAL_ORG_MOBILE);
			}

			public boolean isOtherZohoApp()
			{
				return (this == MOBILE_APP);
			}
			
			/**
			 * The five browser-side types. The two with EXTERNAL_JS_DYNAMIC_URI are included
			 * beside the three EXTERNAL_JS ones.
			 */
			public boolean isJSBased()
			{
				return (this == EXTERNAL_CLIENTOAUTH || this == EXTERNAL_CLIENTPORTAL_REMOTE_CLIENTOAUTH || this == INTERNAL_CLIENT_OAUTH || this == EXTERNAL_CLIENTOAUTH_BROWSER_BASED || this == EXTERNAL_CLIENTOAUTH_INSTALLABLE);
			}

			public boolean isSelfClientSupported()
			{
				return (this == EXTERNA_USER);
			}
			
			/**
			 * Exactly the three types built as confidential with the EXTERNAL category and no
			 * encrypted or internal flag: SELF_CLIENT and the two integration clients.
			 */
			public boolean isClientCredentialsSupported()
			{
				return (this == SELF_CLIENT || this == EXTERNAL_INTEGRATION_USER_CLIENT || this == EXTERNAL_INTEGRATION_ORG_CLIENT);
			}
			
			public boolean isInternalMobileClient()
			{
				return (this == SSO_MOBILEAPP || this == MOBILE_APP);
			}

			/**
			 * Broader than isExternalType: DEVICE or SELF_CLIENT passes here but not there. An
			 * unknown code passes both, because it resolves to EXTERNA_USER.
			 */
			public static boolean isExternalClinetType (int clientType)
			{
				OAuthClientType cli = getClienType(clientType);
				return (cli == EXTERNA_USER || cli == EXTERNA_MOBILE || cli == EXTERNAL_CLIENTOAUTH || cli == EXTERNAL_INTERNAL_PURPOSE_CLIENT ||cli == DEVICE || cli == SELF_CLIENT || cli == EXTERNAL_INTEGRATION_USER_CLIENT || cli == EXTERNAL_INTEGRATION_ORG_CLIENT);
			}

			public static boolean isExternalType (int clientType)
			{
				OAuthClientType cli = getClienType(clientType);
				return cli.isExternalType();
			}

			public boolean isExternalType()
			{
				return (this == EXTERNA_USER || this == EXTERNA_MOBILE || this == EXTERNAL_INTERNAL_PURPOSE_CLIENT);
			}

			public boolean isDeviceBased()
			{
				return (this == DEVICE || this == INTERNAL_DEVICE);
			}

			/**
			 * False only for codes 4 (INTERNAL_ORG_APP) and 5 (APPACCOUNT_INTERNAL); every other
			 * code, known or not, is true.
			 */
			public static boolean isUserGrantAccessRequired (int type)
			{
				OAuthClientType cType = getClienType(type);
				if( cType == INTERNAL_ORG_APP || cType == APPACCOUNT_INTERNAL) {
					return false;
				}
				return true;
			}

			public boolean isApiKeyBased()
			{
				return (this == INTERNAL_API_TOKEN);
			}

			/**
			 * Five integration-based types; the two cross-purpose clients are included beside the
			 * three internal user and app account types.
			 */
			public boolean isIntegrationBasedClient()
			{
				return (this == APPACCOUNT_INTERNAL || this == USER_INTERNAL || this == USER_INTERNAL_ORG_SPECIFIC || this == EXTERNAL_INTERNAL_PURPOSE_CLIENT  || this == INTERNAL_EXTERNAL_PURPOSE_CLIENT );
			}

			public AccountsConstants.OAuthClientCategory getOAuthClientCategory()
			{
				return clientcategory;
			}
			/**
			 * The org-model types; APP_VERIFY_ORG_USER is in neither this set nor the two
			 * app-verify org and user sets below.
			 */
			public boolean isExternalOrgModel ()
			{
				return (this == EXTERNAL_ORG || this == EXTERNAL_ORG_MOBILE || this == EXTERNAL_ORG_DEVICE || this == APP_VERIFY_ORG || this == APP_VERIFY_ORG_APPLICATION);
			}
			
			/**
			 * MOBILE_APP, APPACCOUNT_INTERNAL and USER_INTERNAL are the types for which the AT
			 * scopes are skipped.
			 */
			public boolean skipATscopes()
            {
                return (this == MOBILE_APP || this == APPACCOUNT_INTERNAL || this == USER_INTERNAL);
            }
			
			public boolean isAppVerifyApplicationBased() {
				return (this == APP_VERIFY_USER_APPLICATION || this == APP_VERIFY_ORG_APPLICATION);
			}
			public boolean isAppVerifyOrgBased() {
				return (this == APP_VERIFY_ORG || this == APP_VERIFY_ORG_APPLICATION);
			}
			public boolean isAppVerifyUserBased() {
				return (this == APP_VERIFY_USER || this == APP_VERIFY_USER_APPLICATION);
			}
			/**
			 * The application clients whose API keys are issued under a parent API key client.
			 */
			public boolean isParentChildApiKeyModel() {
				return (this == APP_VERIFY_APPLICATION);
			}
			public boolean isExternalMobileClient() {
				return (this == EXTERNA_MOBILE || this == EXTERNAL_ORG_MOBILE);
			}
			/**
			 * True only for types in the EXTERNAL_INSTALLABLE category, which are the five
			 * APP_VERIFY types. An unknown code resolves to EXTERNA_USER and gives false.
			 */
			public static boolean isInstallableClient (int clientType) {
				OAuthClientType cType = getClienType(clientType);
				return (cType.getOAuthClientCategory() == AccountsConstants.OAuthClientCategory.EXTERNAL_INSTALLABLE);
			}
			public boolean isInternalUserBased() {
				return (this == USER_INTERNAL || this == USER_INTERNAL_ORG_SPECIFIC);
			}
			public boolean isConfidentialClient() {
				return this.isConfidentialClient;
			}
		}
        /**
         * Grant types. jwtBearer is the one constant with a separate wire value. password and none
         * are marked as not OAuth types.
         */
        public enum OAuthAccessGrantType {
            authorization_code(true),
            password(false),
            refresh_token(true),
            enhancement_scope_token(true),
            enhancement_scope(true),
            client_credentials(true),
            client_mobile_sso(true),
            device_request(true),
            device_token(true),
            client_request(true),
            token(true),
            remote_token(true),
            update_scopes(true),
            update_scopes_token(true),
            authtooauth(true),
            client_authtooauth(true),
            native_mobile_token(true),
            remote_login_token(true),
            jwtBearer("urn:ietf:params:oauth:grant-type:jwt-bearer", true),
            none(false);

            /**
             * grantTypeValue stays null for every constant except jwtBearer, so for the rest only
             * the name can match.
             */
            boolean isOAuthType = false;
            String grantTypeValue = null;

            OAuthAccessGrantType(final boolean isOauthType) {
                this.isOAuthType = isOauthType;
            }

            OAuthAccessGrantType(final String grantTypeValue, final boolean isOauthType) {
                this(isOauthType);
                this.grantTypeValue = grantTypeValue;
            }

            public boolean isOAuthType() {
                return isOAuthType;
            }

            /**
             * A null type gives null. Otherwise the input is matched case-sensitively against the
             * name or the wire value, so both "jwtBearer" and
             * "urn:ietf:params:oauth:grant-type:jwt-bearer" give jwtBearer, while an unknown
             * string gives none.
             */
            public static OAuthAccessGrantType getGrantType(final String type) {
                if (type == null) {
                    return null;
                }

                for (OAuthAccessGrantType gType : OAuthAccessGrantType.values()) {
                    if (type.equals(gType.name()) || type.equals(gType.grantTypeValue)) {
                        return gType;
                    }
                }

                return none;
            }
        }

        /**
         * Token types; getValue returns the constant name unchanged.
         */
        public enum OAuthTokenType {
            authorization_code, Bearer, password, refresh_token, client_credentials, api_key, update_scope, none;

            public String getValue() {
                return name();
            }

            /**
             * The input is lowercased before the case-sensitive valueOf, so "CLIENT_CREDENTIALS"
             * gives client_credentials. A failed match is logged as a warning under the
             * AccountsConstants logger name, and null is returned.
             */
            public static OAuthTokenType getTokenType(String type) {
                try {
                    return OAuthTokenType.valueOf(type.toLowerCase());
                } catch (IllegalArgumentException e) {
                    Logger.getLogger(AccountsConstants.class.getName()).log(Level.WARNING,
                            "Unknown Grant Type " + type, e);
                    return null;
                }
            }
        }

        /**
         * Client assertion types matched by their full URN value.
         */
        public enum OAuthClientAssertionType {
            jwt_assertion("urn:ietf:params:oauth:client-assertion-type:jwt-bearer"),
            saml_assertion("urn:ietf:params:oauth:client-assertion-type:saml2-bearer");

            String assertionValue;

            OAuthClientAssertionType(String assertionValue) {
                this.assertionValue = assertionValue;
            }

            public String getAssertionValue() {
                return this.assertionValue;
            }

            /**
             * Input that Util.isValid rejects gives null. Otherwise the value must equal a URN
             * exactly, and anything else gives null.
             */
            public static OAuthClientAssertionType getAssertionType(final String assertionValue) {
                if (!Util.isValid(assertionValue)) {
                    return null;
                }

                for (OAuthClientAssertionType type : OAuthClientAssertionType.values()) {
                    if (type.getAssertionValue().equals(assertionValue)) {
                        return type;
                    }
                }

                return null;
            }
        }

        /**
         * Upper-cases the input, so "json" gives JSON. Any other text is logged as a warning and
         * gives null.
         */
        public enum OAuthResponseType {
            JSON;

            public static OAuthResponseType getResponseType(String type) {
                try {
                    return OAuthResponseType.valueOf(type.toUpperCase());
                } catch (IllegalArgumentException e) {
                    Logger.getLogger(AccountsConstants.class.getName()).log(Level.WARNING,
                            "Unknown OAuthAccess Type " + type, e);
                    return null;
                }
            }
        }

        /**
         * Trims and upper-cases first, so " fragment " gives FRAGMENT. An unknown mode is logged
         * and gives null.
         */
        public enum OAuthResponseMode {
            QUERY, FRAGMENT;

            public static OAuthResponseMode getResponseMode(String mode) {
                try {
                    return OAuthResponseMode.valueOf(mode.trim().toUpperCase());
                } catch (IllegalArgumentException e) {
                    Logger.getLogger(AccountsConstants.class.getName()).log(Level.WARNING,
                            "Unknown OAuth Response Mode " + mode, e);
                    return null;
                }
            }
        }

        /**
         * Built-in scopes. scopeType 1 marks the six OpenID-style scopes (EMAIL, PROFILE, OPENID,
         * FHIRUSER, PHONE, LAUNCH), 2 marks MOBILEACCESS, and 0 marks the token scopes. A
         * description key is set for some scopes.
         */
        public enum OAuthInternalScope {
            EMAIL(1, "IAM.OAUTH.EMAIL.SCOPE.DESC"), 
            PROFILE(1, "IAM.OAUTH.PROFILE.SCOPE.DESC"), 
            OPENID(1, "IAM.OAUTH.OPENID.LINK"),
            FHIRUSER(1, "IAM.OAUTH.PROFILE.SCOPE.DESC", true),
            PHONE(1, "IAM.OAUTH.PHONE.SCOPE.DESC"), 
            LAUNCH(1, "launch", true), 
            MOBILEACCESS(2),
            SCOPEUPDATE(0),
            INTERNALTOKEN(0),
            OFFLINE_ACCESS(0),
            ONLINE_ACCESS(0, "IAM.OAUTH.ONLINE.ACCESS.DESC");

            /**
             * i18nKey is null for MOBILEACCESS, SCOPEUPDATE, INTERNALTOKEN and OFFLINE_ACCESS, so
             * isDescRequired is false for them.
             */
            private int scopeType;
            private String i18nKey = null;
            private boolean isCharm = false;

            OAuthInternalScope(int scopeType) {
                this.scopeType = scopeType;
            }

            OAuthInternalScope(int scopeType, String i18nKey) {
                this.scopeType = scopeType;
                this.i18nKey = i18nKey;
            }

            OAuthInternalScope(int scopeType, String i18nKey, boolean isCharm) {
                this(scopeType, i18nKey);
                this.isCharm = isCharm;
            }

            public String getI18nKey() {
                return this.i18nKey;
            }

            public boolean isDescRequired() {
                return i18nKey != null;
            }

            /**
             * Who may ask for the scope: the master scope mobile apps, the internal token scope
             * internal clients, every other (the OpenID claims and the token scopes) any client.
             */
            public AccountsConstants.ScopeExposedType getScopeExposedType() {
                switch (this) {
                    case MOBILEACCESS:
                        return AccountsConstants.ScopeExposedType.MOBILEAPP;
                    case INTERNALTOKEN:
                        return AccountsConstants.ScopeExposedType.INTERNAL;
                    default:
                        return AccountsConstants.ScopeExposedType.EXTERNAL;
                }
            }

            /**
             * Compares names ignoring case, so "Offline_Access" gives OFFLINE_ACCESS. An unknown
             * scope gives null.
             */
            public static OAuthInternalScope getInternalscope(final String scope) {
                for (OAuthInternalScope is : OAuthInternalScope.values()) {
                    if (is.name().toLowerCase().equalsIgnoreCase(scope.toLowerCase())) {
                        return is;
                    }
                }

                return null;
            }

            /**
             * Input that Util.isValid rejects gives false before any scan. Otherwise the same
             * case-insensitive name match decides.
             */
            public static boolean isInternalscope(final String scope) {
                if (!Util.isValid(scope)) {
                    return false;
                }

                for (OAuthInternalScope is : OAuthInternalScope.values()) {
                    if (is.name().toLowerCase().equalsIgnoreCase(scope.toLowerCase())) {
                        return true;
                    }
                }

                return false;
            }

            /**
             * Returns the scopeType test for the matched scope, so only "mobileaccess", in any
             * case, gives true. "openid" matches a scope but gives false.
             */
            public static boolean isMasterScope(final String scope) {
                if (!Util.isValid(scope)) {
                    return false;
                }

                for (OAuthInternalScope is : OAuthInternalScope.values()) {
                    if (is.name().toLowerCase().equalsIgnoreCase(scope.toLowerCase())) {
                        return is.scopeType == 2;
                    }
                }

                return false;
            }

            /**
             * Builds a description with operation type ALL. The text comes from the scope's
             * message key, and the key itself is the fallback text, so LAUNCH yields "launch" when
             * no message exists. Unknown scopes give null.
             */
            public static AppResourceProto.App.Scope.ScopeDescriptions getDescription(final String scope) {
                final OAuthInternalScope scp = getInternalscope(scope);

                if (scp != null) {
                    String desc = scp.isDescRequired() ? I18NUtil.getMessageOrDefault(scp.getI18nKey(), scp.getI18nKey())
                            : null;
                    return AppResourceProto.App.Scope.ScopeDescriptions.newBuilder()
                            .setOperationType(OAuthTokenManager.OAuthScopeOperation.ALL.name())
                            .setDescription(desc)
                            .build();
                }

                return null;
            }

            public boolean isCharm() {
                return isCharm;
            }

            /**
             * True for the six scopes built with type 1.
             */
            public boolean isOIDCScope() {
                return scopeType == 1;
            }

        }

        /**
         * Access types with codes 1 to 3. Both lookups fall back to ONLINE.
         */
        public enum OAuthAccessType {
            ONLINE(1), OFFLINE(2), ONLINE_REFRESH(3);

            private int value;

            OAuthAccessType(int val) {
                this.value = val;
            }

            public int getValue() {
                return this.value;
            }

            /**
             * Trims and upper-cases first, so " offline " gives OFFLINE. An unrecognised name
             * gives ONLINE instead of null.
             */
            public static OAuthAccessType getAccessType(String type) {
                try {
                    return OAuthAccessType.valueOf(type.trim().toUpperCase());
                } catch (IllegalArgumentException e) {
                    return ONLINE;
                }
            }

            /**
             * Codes other than 1, 2 or 3 give ONLINE.
             */
            public static OAuthAccessType getAccessType(int type) {
                for (OAuthAccessType oat : OAuthAccessType.values()) {
                    if (type == oat.getValue()) {
                        return oat;
                    }
                }

                return OAuthAccessType.ONLINE;
            }

            /**
             * A refresh token is needed for code 2 (OFFLINE) or 3 (ONLINE_REFRESH). Code 1 and any
             * unknown code resolve to ONLINE and give false.
             */
            public static boolean isRTNeeded(int type) {
                final OAuthAccessType oat = getAccessType(type);
                if (oat == OFFLINE || oat == ONLINE_REFRESH) {
                    return true;
                }

                return false;
            }
        }

        /**
         * OAuth audit operations with codes 1 to 53, each used once. No lookup from the code back
         * to the constant is declared here.
         */
        public enum OAuthAuditOpeation {
            GENERATE_GRANT_TOKEN(1),
            VALIDATE_GRANT(2),
            GENERATE_ACCESSTOK_GRANT(3),
            GENERATE_REFRESH_TOKEN(4),
            GENERATE_ACCESSTOK_REFRESH(5),
            DELETE_REFRESH(6),
            VALIADTE_ACCESS(7, true),
            DELETE_ACCESS(8),
            UPDATE_VERIFY(9),
            GENERATE_INT_REFRESH_TOKEN(10, true),
            UPDATE_SCOPE_MOBILEAPP(11),
            GENERATE_CLIENT_OAUTH(12, true),
            GENERATE_ACCESSTOK_NEW_SSO_APP_REFRESH(13),
            UPDATE_REFRESH_TOKEN_SCOPES(14),
            SELF_GRANT_TOKEN(15),
            AUTH_TO_EXTERNAL_OAUTH(16),
            AUTH_TO_SELF_OAUTH(17),
            INACTIVE_REFRESH_TOKEN(18),
            SILENT_ACTIVATING_TOKEN(19),
            CROSS_DC_DEVICE_TOKEN_ACCEPT(20),
            CREATE_OAUTH_CLIENT(21, true),
            PROMPT_ACTIVATE_INTERNAL_TOKEN(22),
            SILENT_SCOPE_ENHANCEMENT(23),
            EXTERNAL_CLIENT_SCOPE_ENHACEMENT(24),
            CROSS_DC_USER_MIGRATION_REFRESH_TOKEN(25),
            UPDATE_SCOPE_EXTERNAL(26),
            UPDATE_SCOPE_INTERNAL(27),
            INACTIVATE_MOBILE_REFRESH_TOKEN(28),
            ACTIVATE_MOBILE_REFRESH_TOKEN(29),
            VALIDATE_API_TOKEN(30, true),
            GENERATE_API_TOKEN(31, true),
            DELETE_API_TOKEN(32),
            GENERATE_OEMBED_ACCESS_TOKEN(33),
            GENERATE_ACCESS_TOKEN(34, true),
            MOBILE_SIGN_UP_GRANT_TOKEN(35),
            JWT_VALIDATE(36, true),
            JWT_PARENT_TOKEN_VALIDATE(37),
            CUSTOM_OAUTH_TOKEN_VALIDATE(38),
            CHILD_PARENT_TOKEN_VALIDATE(39),
            CHILD_PARENT_API_KEY_VALIDATE(40),
            APP_VERIFY_CREATE_OAUTH_CLIENT(41, true),
            APP_VERIFY_CREATE_REFRESH_TOKEN(42, true),
            GENERATE_CP_REMOTE_AUTH_JWT(43),
            VERIFY_INSTALL_CREATE_OAUTH_CLIENT(44, true),
            VERIFY_INSTALL_CREATE_REFRESH_TOKEN(45, true),
            CLONE_SESSION_CREATION(46),
            CLONE_SESSION_ASSOCIATION(47),
            CLONE_SESSION_ACCESS_TOKEN(48),
            CLONE_SESSION_TERMINATION(49),
            VALIDATE_FOR_ORG_INFO(50),
            GENERATE_SCHEDULER_TOKEN(51),
            AGENT_TOKEN_CREATION(52),
            ROTATE_REFRESH_TOKEN(53);

            int oType = 0;

            /**
             * Set only through the two-argument constructor. Twelve operations carry true, among
             * them VALIADTE_ACCESS, VALIDATE_API_TOKEN, GENERATE_ACCESS_TOKEN and JWT_VALIDATE.
             */
            boolean updateUsage = false;

            OAuthAuditOpeation(int type) {
                this.oType = type;
            }

            OAuthAuditOpeation(int type, boolean updateUsg) {
                this.oType = type;
                this.updateUsage = updateUsg;
            }

            public int getAsInt() {
                return oType;
            }

            public boolean updateUsage() {
                return this.updateUsage;
            }
        }

        /**
         * The properties an API key stores beside its token, by their name in the store.
         */
        public enum ApiKeyProps {
            /**
             * Its stored name "expiry_time" is the same as the key of
             * RefreshTokenKeys.EXPIRY_TIME.
             */
            EXPIRY_TIME("expiry_time"); //No I18N

            private final String propNameInDB;

            ApiKeyProps(String propNameInDB) {
                this.propNameInDB = propNameInDB;
            }

            public String getPropNameInDB() {
                return propNameInDB;
            }
        }
        
        /**
         * Default scope kinds with codes 1, 5 and 6.
         */
        public enum OAuthDefaultScopeType {
            NORMAL(1), ALLOWED_SCOPES(5), IAM2_METHOD(6);
            
            int type;

            OAuthDefaultScopeType(int type) {
                this.type = type;
            }
            
            public int getType() {
                return this.type;
            }
            
            /**
             * A static overload beside the instance getType(). An unmatched code gives NORMAL
             * instead of null.
             */
            public static OAuthDefaultScopeType getType(int type) {
                for(OAuthDefaultScopeType t : OAuthDefaultScopeType.values()) {
                    if(t.type == type) {
                        return t;
                    }
                }
                
                return NORMAL;
            }
        }
        
        /**
         * Property keys stored with a refresh token. Several key names differ in form from the
         * constant name, such as LAUNCH_CONTEXT_PARAM stored as "l_p".
         */
        public enum RefreshTokenKeys {
            REMOTE_TOKEN_KEY("remote_login_type"),
            ENCRYPTION_KEY_NAME("M_PRIVATE_KEY"),
            REFRESH_TOKEN_SCOPES("REFRESH_TOKEN_SCOPES"),
            LAUNCH_CONTEXT_PARAM("l_p"),
            IS_PKCE_EXCHANGE_TOKEN("pkce_exge"),
            CONFIRMATION_CODE("confirmation_code_count"),
            MOBILE_APP_MIGRATED("is_migrated"),
            REMOTE_JWT_USAGE_INFO("REMOTE_JWT_INFO"),
            CLONE_SESSION_INFO("session_info"),
            CLONE_SESSION_ASSOCIATED_TOKEN("ass_session_token"),
            DEVICE_VERIFICATION_STATUS("device_verify_status"),
            NONCE("nonce"),
            EXPIRY_TIME("expiry_time");

            String keyName;

            RefreshTokenKeys(String keyName){
                this.keyName = keyName;
            }

            public String getKeyName(){
                return keyName;
            }

            /**
             * Matches the stored key name ignoring case, so "NONCE" gives NONCE. A null or unknown
             * name gives null.
             */
            public static RefreshTokenKeys getKey(String keyName){
                for(RefreshTokenKeys key : RefreshTokenKeys.values()){
                    if(key.getKeyName().equalsIgnoreCase(keyName)){
                        return key;
                    }
                }

                return null;
            }
        } 
	}

    /**
     * Session grant kinds; JS is the only one, with code 1.
     */
    enum OAuthSessionGrantType {
        JS(1);

        private int type;

        OAuthSessionGrantType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Attributes read from security rule XML elements. valueType says how the raw text is turned
     * into a value: 1 is the raw string, 2 is a boolean and 3 is an int.
     */
    enum ActionRuleAttribute {
        OPERATION("iam-operation",1),
        TEMP_TOKEN_URI("pauth",2),
        INCREMENTAL_TEMPTOKEN_URI("update-validationcount",2),
        CAPTCHA_THRESHOLD("captcha-threshold",3),
        BLOCK_THRESHOLD("block-threshold",3),
        HTTPS("https",2),
        MOBILE("mobile",2),
        USER_NEEDED("user-needed",2),
        NONE("none",1),
        BLOCK_REFERRER("block-referrer",2),
        RELOGIN_URI("relogin",2),
        AUTH_API("auth-api",2);

        private String operation = null;
        private int valueType = 1;

        ActionRuleAttribute(String oper, int valuetype){
            this.operation = oper;
            this.valueType = valuetype;
        }

        public String getValue() {
            return operation;
        }

        public int getType() {
            return valueType;
        }
        
        /**
         * The returned object's type depends on the attribute: a String, a Boolean or an Integer,
         * so callers must cast according to getType().
         */
        public static Object getAttributeValue(ActionRuleAttribute attbuteName, Element ele){
            // Under the W3C DOM, getAttribute returns an empty string, not null, when the
            // attribute is absent, so a missing type 1 attribute comes back as "".
            String secAttr = ele.getAttribute(attbuteName.getValue());

            if(attbuteName.getType() == 1){
                return secAttr;
            }
            else if(attbuteName.getType() == 2){
                // For type 2, an empty or invalid value gives false. Otherwise
                // Boolean.parseBoolean accepts only "true" in any case, so "yes" gives false.
                return Util.isValid(secAttr)?Boolean.parseBoolean(secAttr):false;
            }
            else if(attbuteName.getType() == 3){
                // For type 3, an empty value gives -1 and "5" gives 5. Integer.parseInt throws
                // NumberFormatException on text that is not a number.
                return Util.isValid(secAttr)?Integer.parseInt(secAttr):-1;
            }
            return secAttr;
        }
    }

    class AppAccountPolicy {
        public static final String OIDC_ENABLED = "oidc_enabled";  
    }
    
    /**
     * Per-service app configuration entries. Each has a config name, an optional value-object key,
     * and a flag for whether it is copied into that object.
     */
    enum AppServiceConfiguration {
        IS_CRM_PUSH_DISABLED("is_crm_push_disabled", true),
        AUTO_PROVISION_APPACCOUNT_ID("auto_provision_id"),
        AUTO_PROVISION_SERVICEORG_ID("auto_provision_sorg_id"),
        AUTO_PROVISION_LOOKUP("auto_provision_lookup"),
        PAYMENT_STATUS("payment_status", "ACCOUNT_REAL_STATUS", true),
        RADIUS_POLICY_ORDER("radius_policy_order", "RADIUS_POLICY_ORDER"),
        LDAP_CLIENT_ORDER("ldap_client_order", "LDAP_CLIENT_ORDER");
        
        private String configName;
        private String voKey;
        private boolean isNeededInVO = false;
        
        AppServiceConfiguration(String configName) {
            this.configName = configName;
        }
        
        AppServiceConfiguration(String configName, String voKey) {
            this.configName = configName;
            this.voKey = voKey;
        }
        
        AppServiceConfiguration(String configName, boolean isNeededInVO) {
            this.configName = configName;
            this.isNeededInVO = isNeededInVO;
        }
        
        AppServiceConfiguration(String configName, String voKey, boolean isNeededInVO) {
            this.configName = configName;
            this.voKey = voKey;
            this.isNeededInVO = isNeededInVO;
        }
        
        public String getConfigName() {
            return configName;
        }
        
        /**
         * Uses the explicit key when one is given and otherwise upper-cases the config name. So
         * PAYMENT_STATUS gives "ACCOUNT_REAL_STATUS" and AUTO_PROVISION_LOOKUP gives
         * "AUTO_PROVISION_LOOKUP".
         */
        public String getVOKey() {
            return this.voKey != null ? this.voKey : this.configName.toUpperCase();
        }
        
        public boolean isRequiredInVO() {
            return isNeededInVO;
        }
    }
    
    /**
     * Token pair kinds with codes 0 to 6. No lookup from the code back to the constant is declared
     * here.
     */
    enum TokenPairAuthoTokenType {
        TEMPORARY(0), API(1), CLIENT(2), SAML_IDP(3),WIDGET_TICKET(4),MULTIDC_PARENT(5) ,MULTIDC_CHILD(6);

        private int value = 0;

        TokenPairAuthoTokenType(int val) {
            this.value = val;
        }

        public int getIntValue(){
            return this.value;
        }
    }
    
    /**
     * SAML ID prefixes: "_rl_" for relogin, "_" for login and "_ar_" for artifact.
     */
    enum SamlAuthType {
        RELOGIN("_rl_"), LOGIN("_"), ARTIFACT("_ar_");

        private String prefixConst;

        SamlAuthType(String value) {
            this.prefixConst = value;
        }

        public String getPrefixConst() {
            return this.prefixConst;
        }

        /**
         * A random UUID has 36 characters, and removing its hyphens leaves 32 hex digits. The
         * prefix and the current millisecond count are added, and the result is cut to 40
         * characters. So a LOGIN ID keeps 33 characters plus the first 7 timestamp digits, and the
         * four-character prefixes keep 4 digits.
         */
        public String getID() {
            String authToken = UUID.randomUUID().toString();
            authToken = authToken.replaceAll("-", "");
            authToken = this.prefixConst.concat(authToken);
            return (authToken + System.currentTimeMillis()).substring(0, 40);
        }
    }

    /**
     * Client status codes; INACTIVE is 0 and ACTIVE is 1.
     */
    public static class OAuthClientStatus {
        public static final int ACTIVE = 1;
        public static final int INACTIVE = 0;
        public static final int USER_INACTIVE = 2;
        public static final int ORG_INACTIVE = 3;
    }

    /**
     * Kinds of owner id a client can belong to, with codes 1 to 7.
     */
    public static class OAuthClientZidType {
        public static final int USER = 1;
        public static final int APPACCOUNT = 2;
        public static final int OIDC_CLIENT = 3;
        public static final int APP_VERIFY_PARENT_CLIENT = 4;
        public static final int APP_VERIFY_CHILD_CLIENT = 5;
        public static final int SERVICEORG = 6;
        public static final int INTERNAL = 7;
    }

    /**
     * Refresh token status codes. ACTIVE is 1, and the inactive reasons take 0 and 2 to 5.
     */
    public static class OAuthRefreshTokenStatus {
        public static final int ACTIVE = 1;
        public static final int ORG_NOTACTIVATED = 0;
        public static final int MFA_INACTIVE = 2;
        public static final int CROSSORG_INACTIVE = 3;
        public static final int MOBILE_INTERNAL_INACTIVE = 4;
        public static final int EXTERNAL_ORG_INACTIVE = 5;
        
        /**
         * ACTIVE gives the internal or normal generate operation depending on isInternal. Codes 3,
         * 4 and 5 give INACTIVE_REFRESH_TOKEN. Codes 0 and 2, or any other value, give
         * GENERATE_REFRESH_TOKEN whatever isInternal is, so (2, true) gives
         * GENERATE_REFRESH_TOKEN.
         */
        public static OAuthConstants.OAuthAuditOpeation getAuditStatusForGeneratingRefreshToken(int status, boolean isInternal) {
            if(status == OAuthRefreshTokenStatus.ACTIVE) {
                return isInternal? OAuthConstants.OAuthAuditOpeation.GENERATE_INT_REFRESH_TOKEN : OAuthConstants.OAuthAuditOpeation.GENERATE_REFRESH_TOKEN;
            } else if(status == OAuthRefreshTokenStatus.CROSSORG_INACTIVE || status == OAuthRefreshTokenStatus.MOBILE_INTERNAL_INACTIVE || status == OAuthRefreshTokenStatus.EXTERNAL_ORG_INACTIVE) {
                return OAuthConstants.OAuthAuditOpeation.INACTIVE_REFRESH_TOKEN;
            }
            
            return OAuthConstants.OAuthAuditOpeation.GENERATE_REFRESH_TOKEN;
        }
    }

    public static class OAuthApiTokenStatus {
        public static final int ACTIVE = 1;
        public static final int INTERNAL_INACTIVE = 2;
    }

    /**
     * Revocation reasons; getReason returns the lower-case constant name, such as
     * "password_reset".
     */
    public enum OAuthTokenRevokeReason {
        user_revoked,
        unknown_revoke,
        user_accesstoken_revoked,
        user_mobile_refreshtoken_expired,
        removal_by_throttler,
        restricted_scope_removal,
        oauth_admin_revoke,
        device_token_blocked,
        client_wl_blocked,
        password_reset_sso_token_removal,
        widget_ticket_revoke,
        widget_ticket_delete,
        password_reset,
        mobile_device_auto_revoke,
        mobile_client_migration,
        internal_client_migration,
        meeting_room_disabled,
        user_deactivated,
        new_device_sign_in,
        password_delete,
        service_revoke,
        expired;
        
        public String getReason() {
            return name();
        }
    }

	/**
	 * Client restriction kinds. An unmatched code falls back to normal_client.
	 */
	public static enum OAuthRestrictedType {
		normal_client(0),
		org_client(1),
		restricted_org_client(2);
		
		private int type = 0;
		
		private OAuthRestrictedType(int type) {
			this.type = type;
		}
		
		public int getType() { return this.type; }
		
		public static OAuthRestrictedType getByType(int type) {
			for(OAuthRestrictedType oa: values()) {
				if(type == oa.getType()) {
					return oa;
				}
			}
			return OAuthRestrictedType.normal_client;
		}
	}
	
	/**
	 * Messaging back ends. KafkaTopics.getTopicName treats LogsQueue differently from the other
	 * two.
	 */
	public static enum MessagingSystems {
		MQ, IAMKafka, LogsQueue
	}
	
	/**
	 * Audit topics. Each has a virtual name equal to name() and, where a default is given, a logs
	 * queue name that configuration can override. For the two DC-specific topics, one entry of a
	 * comma-separated list is picked by data centre name.
	 */
	public static enum KafkaTopics {
		AccountsAudit("zqkf01_accounts_aaudit_0"), AccountsValidationAudit("zqkf01_accounts_avaudit_0"), AccountsUserServiceAudit(true, "zqkf01_accounts_ct1_ausaudit_0,zqkf01_accounts_ct2_ausaudit_0"),
		AccountsVerificationAudit("zqkf01_accounts_aveaudit_0"), AccountsNotification("zqkf01_accounts_anaudit_0"), AccountsTicketValidation("zqkf01_accounts_tvaudit_0"), 
		AccountsAuditDCSpecific(true, "zqkf01_accounts_ct1_dcaaudit_0,zqkf01_accounts_ct2_dcaaudit_0"), AccountsRarnAudit;

		private String topicName;
		private String queueTopicName;
		/**
		 * Instance field initializers run before each constructor body, so the prefix is already
		 * set when the two-argument constructor builds its configuration key.
		 */
		private String confPrefix = "lq.topicname.";
		private boolean isDCSpecific = false;

		/**
		 * Only AccountsRarnAudit is built this way, so its queue name stays null and a LogsQueue
		 * lookup of it returns null.
		 */
		private KafkaTopics() {
			this.topicName = name();
		}
		
		KafkaTopics(String queueTopicName) {
			this(false, queueTopicName);
		}
		
		/**
		 * Runs during enum class initialisation. The first use of KafkaTopics, or of
		 * KafkaTopicType, which names it, triggers a configuration read for each of the seven
		 * constants that have a default.
		 */
		KafkaTopics(boolean isDCSpecific, String queueTopicName) {
			String confTopic = null;
			this.isDCSpecific = isDCSpecific;
			if(Util.isValid(queueTopicName)) {
				try {
					// Reads "lq.topicname." plus the constant name from the "AaaServer" app; a
					// stored value there takes precedence over the default below.
					AppResourceProto.App.Configuration conf = AppResource.getConfigurationURI("AaaServer", confPrefix+name()).GET();
					if(conf != null) {
						confTopic = conf.getConfigValue();
					}
					// For the two DC-specific topics, the list (configured or default) is split on
					// commas, and the entry containing the "de.name" value, ignoring case, is
					// chosen. If no entry contains it, the whole comma-joined string is kept.
					if(isDCSpecific) {
						String dcName = Configuration.getString("de.name");
						if(!IAMUtil.isValid(confTopic)) {
							confTopic = queueTopicName;
						}
						String[] tempTopics = confTopic.split(",");
						for(String tempTopic : tempTopics) {
							// There is no break, so when several entries contain the data centre
							// name, the last one in the list wins.
							if(tempTopic.toLowerCase().contains(dcName.toLowerCase())) {
								confTopic = tempTopic;
							}
						}
					}
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Exception when getting lq name"+name().toLowerCase()+"value:"+ topicName, e);
				}	
				// A failed read is logged and leaves confTopic null, so the default passed in
				// becomes the queue name.
				if(Util.isValid(confTopic)) {
					this.queueTopicName = confTopic;
				} else {
					this.queueTopicName = queueTopicName;
				}
			}
			this.topicName = name();
		}

		/**
		 * LogsQueue gets the resolved queue name. MQ and IAMKafka get the constant's own name,
		 * such as "AccountsAudit".
		 */
		public String getTopicName(MessagingSystems ms) {
			if(ms == MessagingSystems.LogsQueue) {
				return queueTopicName;
			}
			return this.topicName;
		}

		public String getVirtualTopicName() {
			return this.topicName;
		}

		/**
		 * Synchronized on the constant. The in-memory name changes first and then the stored
		 * configuration is written. If the write fails, the failure is logged and the new
		 * in-memory name is kept.
		 */
		public synchronized void setQueueTopicName(String newTopicName) {
			this.queueTopicName = newTopicName;
			try {
				AppResourceProto.App.Configuration config = AppResourceProto.App.Configuration.newBuilder().setConfigName(confPrefix+name()).setConfigValue(newTopicName).build();
				AppResource.getConfigurationURI("AaaServer", confPrefix+name()).POSTONPUT(config);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception when posting name"+name().toLowerCase()+"value:"+ topicName, e);
			}	
			LOGGER.log(Level.INFO, "Updating topic name {0} value:{1}", new Object[] {name().toLowerCase(), topicName});
		}

		/**
		 * Matches ignoring case against each constant's name for the given back end, so a
		 * LogsQueue lookup compares queue names and skips AccountsRarnAudit, whose queue name is
		 * null.
		 */
		public static KafkaTopics getKafkaTopic(String topicName, MessagingSystems ms) {
			for (KafkaTopics kt : KafkaTopics.values()) {
				if(topicName.equalsIgnoreCase(kt.getTopicName(ms))) {
					return kt;
				}
			}
			return null;
		}
	}
	
	/**
	 * Key names for the messaging layer; the key name equals the constant name.
	 */
	public static enum KafkaKeys {
		ARM_LOGS_QUEUE_RETRY("ARM_LOGS_QUEUE_RETRY");

		final String keyName;
		private KafkaKeys(String name) {
			this.keyName = name;
		}

		public String getName() {
			return this.keyName;
		}
	}
	
	/**
	 * Audit types, each routed to one KafkaTopics constant. The routing is fixed when the enum
	 * initialises and can be redirected wholesale by configuration.
	 */
	public static enum KafkaTopicType {
		@Deprecated UserAudit(KafkaTopics.AccountsAudit),RegistrationAudit(KafkaTopics.AccountsAudit),
		AppAccountMemberAudit(KafkaTopics.AccountsAudit),ClientUserAudit(KafkaTopics.AccountsAudit),
		ClientAppAccountMemberAudit(KafkaTopics.AccountsAudit), TransMailAudit(KafkaTopics.AccountsAudit),
		OrgAudit(KafkaTopics.AccountsAudit),MailContentSPAMAudit(KafkaTopics.AccountsAudit),
		UserValidationAudit(KafkaTopics.AccountsAudit),MailClientAudit(KafkaTopics.AccountsVerificationAudit),
		OAuthAudit(KafkaTopics.AccountsVerificationAudit),UserAppAudit(KafkaTopics.AccountsVerificationAudit),	
		AccountCloseAudit(KafkaTopics.AccountsVerificationAudit),TFAAudit(KafkaTopics.AccountsVerificationAudit),
		MFAAudit(KafkaTopics.AccountsVerificationAudit),SignInFailedAudit(KafkaTopics.AccountsVerificationAudit), 
		SignUpFailedAudit(KafkaTopics.AccountsVerificationAudit),ClientOAuthAudit(KafkaTopics.AccountsVerificationAudit),
		MailClientFailedAudit(KafkaTopics.AccountsVerificationAudit),ClientMailClientAudit(KafkaTopics.AccountsVerificationAudit),
		RadiusAuthAudit(KafkaTopics.AccountsTicketValidation), ApiAudit(KafkaTopics.AccountsValidationAudit), CampaignCRMSynFailedAudit(KafkaTopics.AccountsValidationAudit),
		AccountUpdateAudit(KafkaTopics.AccountsValidationAudit),
		ZAIDSMSAudit(KafkaTopics.AccountsValidationAudit), ResourceAudit(KafkaTopics.AccountsValidationAudit),
		SystemResourceAudit(KafkaTopics.AccountsValidationAudit), UserAuditSignUp(KafkaTopics.AccountsValidationAudit),UserSignInAudit(KafkaTopics.AccountsValidationAudit),FeatureStatisticsAudit(KafkaTopics.AccountsValidationAudit),
		CRMUserSignupNotification(KafkaTopics.AccountsNotification),CRMOrgCreationNotification(KafkaTopics.AccountsNotification),
		CRMUserStatusSyncNotification(KafkaTopics.AccountsNotification),
		UserAppServiceAudit(KafkaTopics.AccountsTicketValidation),ReAuthSuccessAudit(KafkaTopics.AccountsTicketValidation),
		ReAuthFailureAudit(KafkaTopics.AccountsTicketValidation),ACSTokenAudit(KafkaTopics.AccountsRarnAudit),
		InternalOAuthAudit(KafkaTopics.AccountsVerificationAudit),InternalOAuthAuditValidate(KafkaTopics.AccountsVerificationAudit),
		ExternalOAuthAudit(KafkaTopics.AccountsVerificationAudit),ExternalOAuthAuditValidate(KafkaTopics.AccountsVerificationAudit),
		MobileOAuthAudit(KafkaTopics.AccountsVerificationAudit),MobileOAuthAuditValidate(KafkaTopics.AccountsVerificationAudit),
		UserZaaidZsoidAudit(KafkaTopics.AccountsUserServiceAudit);
		
		private KafkaTopics kt;
		
		/**
		 * Read once per constant at class initialisation. When "auditproxy.common.kafkatopic" is
		 * set to anything other than "skip_commontopic_assigning", every type is routed to that
		 * one topic instead of its own.
		 */
		private KafkaTopicType(KafkaTopics kt) {
			
			String commonKafkaTopicStr = AccountsConfiguration.getConfiguration("auditproxy.common.kafkatopic", null);
			
			if(IAMUtil.isValid(commonKafkaTopicStr))
			{
				if(!commonKafkaTopicStr.equalsIgnoreCase("skip_commontopic_assigning"))
				{
					// KafkaTopics.valueOf is case-sensitive and throws for an unknown name. Thrown
					// inside an enum constant's construction, that exception makes the whole
					// enum's initialisation fail.
					KafkaTopics commonKafkaTopic = KafkaTopics.valueOf(commonKafkaTopicStr);
					this.kt = commonKafkaTopic;
				}
				else 
				{
					this.kt = kt;
				}
			}
			else 
			{
				this.kt = kt;
			}
		}
		
		/**
		 * For example, OAuthAudit gives "_OAuthAudit".
		 */
		public String getKeySuffix() {
			return "_"+this.name();
		}

		public String getTopicName(MessagingSystems ms) {
			return this.kt.getTopicName(ms);
		}
		
		public String getVirtualTopicName() {
			return this.kt.getVirtualTopicName();
		}

		public KafkaTopics getKafkaTopic() {
			return this.kt;
		}
	}

	public static enum UserActivityType {
		WebLogin,PasswordVerify, OAuthApi
	}

	public static enum OAuthLastActivityType {
		ClientZid, RefreshTokenAID
	}
	
	/**
	 * Admin roles and the pages or servlet paths each may open. Each constant builds its URL set
	 * once at construction, from a default home page, its servlet paths, its JSP names under
	 * "/ui/admin/", and the sets of any roles it inherits.
	 */
	public static enum SystemRolesVsURL {

	    IAMUser("userinfo.jsp,loginhistory.jsp,usermailinfo.jsp,tfadetails.jsp,bitsetparser.jsp"),
	    ChangeHistoryViewer("changehistory.jsp"),
	    IAMOperator("userinfo.jsp,loginhistory.jsp,usermailinfo.jsp,systemconfig.jsp,deactivateaccount.jsp","/admin/deactivateaccount"),
	    SupportAdmin("confirmemail.jsp,deactivateaccount.jsp,reset_ips.jsp,reset_password.jsp","/admin/deactivateaccount,/admin/confirmemail,/admin/deleteIPs,/admin/resetpassword,/admin/deleteOrgIPs",IAMUser),
	    IAMServiceAdmin("userinfo.jsp,loginhistory.jsp,addaccount.jsp,roleinfo.jsp,oauthScope.jsp,addrole.jsp,oauthconfiguration.jsp,ticketmanagement.jsp,clientidcreation.jsp,confirmemail.jsp,reset_password.jsp,screen.jsp,mobileregistration.jsp,merge_orgs.jsp,secPrivateKey.jsp,clientportaljwt.jsp,clientscopes.jsp,tokeninfo.jsp","/admin/addaccount,/admin/deleterole,/admin/oauthconfiguration,/admin/oauthscope/add,/admin/addrole,/admin/deleteuserticket,/admin/clientidcreation,/admin/clientiddeletion,/admin/oauthscope/delete,/admin/confirmemail,/admin/resetpassword,/admin/screen/textupdate,/admin/screen/update,/admin/screen/fileinfo,/admin/screen/delete,/admin/oauthscope/subscope/add,/admin/mobileapp/create,/admin/mobileapp/edit,/admin/mobileappCatagory/create,/admin/mobileappCatagory/edit,/admin/org/fetchdetails,/admin/org/mergeOrgs,/admin/outboundDomainConnectionSanity,/admin/clientscopes,/admin/bulkupdatescope,/admin/tokenInfo"),
	    SDAdmin("secPrivateKey.jsp,clearcacheinvoker.jsp","/admin/isckeyreg"),
	    OAuthAdmin("oauthScope.jsp,mobileregistration.jsp,iscscope.jsp,ticketmanagement.jsp,clientidcreation.jsp,restrictedScope.jsp,oauthconfiguration.jsp,auth2oauthconfiguration.jsp,clientportaljwt.jsp,clientscopes.jsp,tokeninfo.jsp", "/admin/oauthscope/add,/admin/oauthscope/delete,/admin/oauthscope/subscope/add,/admin/mobileapp/create,/admin/mobileapp/edit,/admin/mobileappCatagory/create,/admin/mobileappCatagory/edit,/admin/clientidcreation,/admin/clientiddeletion,/admin/restrictedScope/add,/admin/restrictedScope/delete,/admin/oauthconfiguration,/admin/auth2oauthconfiguration,/admin/outboundDomainConnectionSanity,/admin/clientscopes,/admin/bulkupdatescope,/admin/tokenInfo"),
	    IAMDomainAdmin("domainVerification.jsp","/admin/domain/verify"),
	    IAMEmailDomainViewer("viewemails.jsp","/support/domain/fetchemails,/support/domain/submit,/support/domain/clear"),
	    IAMSupportAdmin("closeaccount.jsp,dissociate_org.jsp,changehistory.jsp,enableanddisabletfa.jsp,restore_account.jsp,ticketmanagement.jsp,signin-history.jsp,passwordsupport.jsp,appaccountrole.jsp,defaultzsoid.jsp,orgcontact.jsp,appaccountdelete.jsp,domain.jsp,externalusers.jsp,deletegroup.jsp,pendinguser.jsp,digestinfo.jsp,emailops.jsp,securityqa.jsp,orgpolicy.jsp,screenname.jsp,userdevice.jsp,viewemails.jsp,closeappservice.jsp","/admin/closeaccount,/admin/memcache/clear,/admin/restoreaccount,/admin/assign-user-org,/admin/org/fetchdetails,/admin/org/mergeOrgs,/admin/enabletfa,/admin/generaterec,/admin/getmfainfo,/admin/resettfa,/admin/smsstatus,/admin/deleteuserticket,/admin/dissociateuser,/admin/deleteorg,/support/email/fetch,/support/email/update,/support/domain/delete,/support/securityqa,/support/orgpolicy/fetch,/support/orgpolicy/update,/support/digest,/support/screenname/fetch,/support/screenname/update,/support/serviceorg/fetch,/support/serviceorg/set,/support/externalusers/fetch,/support/externalusers/update,/support/appaccount/fetch,/support/appaccount/update,/support/orgdetails/fetch,/support/orgdetails/update,/support/group/delete,/support/pendinguser/delete,/support/appaccountdeleter/delete,/support/userdevice/edit,/support/domain/fetchemails,/support/servicedetails/fetch,/support/servicedetails/close",SupportAdmin,IAMDomainAdmin,IAMEmailDomainViewer),
	    ClearCacheOperator("clearcacheinvoker.jsp",""),
	    IAMSystemAdmin("service_org_details.jsp,secret_keys.jsp,service.jsp,systemconfig.jsp,scheduler.jsp,dclocation/dclocations.jsp","/admin/dclocation/add,/admin/dclocation/delete,/admin/dclink/add,/admin/scheduler,/admin/sysconfig/add,/admin/sysconfig/update,/admin/sysconfig/delete"),
	    IAMCacheViewer("viewcache.jsp,clearmc.jsp","/admin/memcache/clear,/admin/memcache/loadmore"),
	    IAMCacheAdmin("redismessage.jsp,cluster/clusteradmin.jsp,cluster/clusterview.jsp,cluster/clusteredit.jsp,streamsetting.jsp", "/admin/redismsg,/admin/cluster/node/op,/admin/cluster/op,/admin/redisstreams/updateStream,/admin/redisstreams/changeStatus,/admin/redisstreams/updateEnabledServices",IAMCacheViewer),
	    IAMTemplateAdmin("screen.jsp,i18n.jsp","/admin/screen/textupdate,/admin/screen/update,/admin/screen/fileinfo,/admin/screen/delete,/admin/i18n/update"),
	    ComplianceAdmin(null,"/admin/api/system/roles"),
	    IAMDigestViewer("digestinfo.jsp"),
	    IAMTestAccountsAdmin("testaccounts.jsp","/admin/testaccount/check,/admin/testaccount/count,/admin/testaccount/close,/admin/testaccount/deactivate,/admin/testaccount/download"),
	    IAMRestViewer("rest.jsp","/admin/rest/get"),
		NICAdmin("nicadmin.jsp","/nicadmin/mobile/migration,/nicadmin/password/import"),
		NICSupport("nicadmin.jsp","/nicadmin/mobile/migration");
		
		/**
		 * The default list holds the admin home page. The two- and three-argument constructors add
		 * it to the set before urls is overwritten with the JSP list.
		 */
		private String urls = "/ui/admin/home.jsp";
		private HashSet<String> urlSet = null;

		/**
		 * With a non-empty JSP list, the set gets the home page and each JSP name under
		 * "/ui/admin/". No constant passes an empty list here, so urlSet is non-null for every
		 * one-argument role.
		 */
		SystemRolesVsURL(String jspURLs){
			if(isValid(jspURLs)) {
				populateURLSet();
				this.urls = jspURLs;
				populateJSURLSet();
			}
		}
		
		/**
		 * The servlet paths are appended to the home page and added as they are. Then, if there
		 * are JSP names, they replace urls and are added with the prefix. For example,
		 * ClearCacheOperator gives {"/ui/admin/home.jsp", "/ui/admin/clearcacheinvoker.jsp"}.
		 */
		SystemRolesVsURL(String jspURLs, String servletUrls){
			if(isValid(servletUrls)) {
				this.urls += ","+servletUrls;
			}
			populateURLSet();
			if(isValid(jspURLs)) {
				this.urls = jspURLs;
				populateJSURLSet();
			}
		}

		/**
		 * Copies the finished sets of the named roles into this one. Those roles must be declared
		 * above it so their sets already exist, and because SupportAdmin already holds IAMUser's
		 * set, IAMSupportAdmin inherits both.
		 */
		SystemRolesVsURL(String jspURLs, String servletUrls, SystemRolesVsURL... others) {
			if(isValid(servletUrls)) {
				this.urls += ","+servletUrls;
			}
			populateURLSet();
			if(isValid(jspURLs)) {
				this.urls = jspURLs;
				populateJSURLSet();
			}
			// The copy is made once, at construction; the inherited sets are not consulted later.
			for(SystemRolesVsURL other : others) {
				if(other.urlSet != null && !other.urlSet.isEmpty()) {
					this.urlSet.addAll(other.urlSet);
				}
			}
		}
		
		/**
		 * The list is split on commas, and empty pieces, such as the one from a trailing comma,
		 * are skipped.
		 */
		private void populateURLSet() {
			if(isValid(this.urls)) {
				String[] uris = urls.split(",");
				if(this.urlSet == null) {
					this.urlSet = new HashSet<String>();
				}
				for(String uri: uris) {
					if(!uri.isEmpty()) {
						this.urlSet.add(uri);
					}
				}
			}
		}

		/**
		 * Same split as populateURLSet, but each piece is stored under "/ui/admin/". So
		 * "userinfo.jsp" becomes "/ui/admin/userinfo.jsp".
		 */
		private void populateJSURLSet() {
			if(isValid(this.urls)) {
				String[] uris = urls.split(",");
				if(this.urlSet == null) {
					this.urlSet = new HashSet<String>();
				}
				for(String uri: uris) {
					if(!uri.isEmpty()) {
						this.urlSet.add("/ui/admin/"+uri);
					}
				}
			}
		}
		
		/**
		 * An exact string match: "/ui/admin/userinfo.jsp?x=1" is not allowed even when
		 * "/ui/admin/userinfo.jsp" is.
		 */
		public boolean isAllowedURL(String url) {
			if(urlSet != null && !urlSet.isEmpty() && urlSet.contains(url)) {
				return Boolean.TRUE;
			}
			return Boolean.FALSE;
		}
		
		private boolean isValid(String str) {
			return ((str != null ) && !str.isEmpty());
		}

		/**
		 * Returns true at the first role that the request's user holds and whose set contains the
		 * URL. For example, a SupportAdmin user opening "/ui/admin/userinfo.jsp" passes through
		 * the set inherited from IAMUser.
		 */
		public static boolean validateRole(HttpServletRequest request, String url) {
			for(SystemRolesVsURL role : values()) {
				if(!role.name().equals("IAMServiceAdmin")) {
					if(request.isUserInRole(role.name()) && role.isAllowedURL(url)) {
						return Boolean.TRUE;
					}
				} else {
					// IAMServiceAdmin is the one role checked under the container role
					// "IAMAdmininistrator" instead of its own name.
					if(request.isUserInRole("IAMAdmininistrator") && role.isAllowedURL(url)) {
						return Boolean.TRUE;
					}
				}
			}
			return Boolean.FALSE;
		}
	}
	
	/**
	 * Newsletter field modes with codes 0 to 3.
	 */
	public static enum NewsLetterSubscriptionMode
	{
		    HIDE_FIELD_WITH_CHECKED(0),
		    SHOW_FIELD_WITH_CHECKED(1),
		    SHOW_FIELD_WITHOUT_CHECKED(2),
		    DOUBLE_OPT_IN(3);

		    private final int type;

		    NewsLetterSubscriptionMode(int type) {
		        this.type = type;
		    }

		    public int getType() {
		        return type;
		    }   
	}

    /**
     * Configuration entries read per service. The Type decides the source: ACCOUNTS reads the
     * "AaaServer" app, SERVICE reads the named service, SERVICE_WITH_ACCOUNTS reads the service
     * and then falls back to "AaaServer", and COMPUTE entries override getValue with their own
     * logic. The value returned is a String or a Boolean, depending on the entry.
     */
    enum ServiceSpecificConfigurations {
        READ_ONLY_MODE("accounts.readonly.mode", Type.ACCOUNTS) {
            @Override
            public Object getValue(String serviceName) {
                // Ignores both configuration and serviceName and reports the read-only state
                // RESTUtil holds.
                return RESTUtil.isReadOnlyMode();
            }
        },
        INTERNAL_API_SERVER_URL("api.server.url", Type.SERVICE_WITH_ACCOUNTS) ,
        INTERNAL_SERVER_URL("iam.internal.server", Type.SERVICE_WITH_ACCOUNTS) {
            @Override
            public Object getValue(String serviceName) {
                // On a standalone grid, a non-empty local Configuration value wins. A missing
                // value is logged as a warning and the code continues.
                if (IAMUtil.isStandAloneGrid()) {
                    String confValue = Configuration.getString(
                            AccountsConfiguration.INTERNAL_SERVER_URL.getConfigName(), null);
                    if (IAMUtil.isValid(confValue)) {
                        return confValue;
                    }
                    LOGGER.log(Level.WARNING, "Standalone grid missing property : {0}",
                            AccountsConfiguration.INTERNAL_SERVER_URL.getConfigName());
                }
                // When the "AaaServer" dynamic URL flag is not "true", null is returned. So
                // outside a standalone grid with a local value, the service or accounts setting is
                // used only when that flag is on.
                AppResourceProto.App.Configuration conf = AppConfiguration.getInstance("AaaServer").getConfiguration(AccountsConfiguration.DYNAMIC_INTERNAL_SERVER_URL.getConfigName());
                boolean isDynamicUrlEnabled = conf != null ? "true".equalsIgnoreCase(conf.getConfigValue()) :false;
                if(isDynamicUrlEnabled) {
                    return super.getValue(serviceName); 
                }
                return null;
            }
        },
        CONTACTS_INTERNAL_SERVER_URL("internal.contacts.server.url", Type.SERVICE_WITH_ACCOUNTS) ,
        PHOTO_INNTERNAL_SERVER_URL("internal.photo.server.url", Type.SERVICE_WITH_ACCOUNTS) ,
        PHOTO_SERVER_URL("photo.server.url", Type.ACCOUNTS) ,
        CONTACTS_SERVER_URL("contacts.server.url", Type.ACCOUNTS) ,
        ACCOUNTS_SERVER_URL("iam.server.url", Type.ACCOUNTS) ,
        ACCOUNTS_CLIENT_SERVER_URL("iam.client.server.url", Type.ACCOUNTS) ,
        CLIENT_SERVER_URL("client.server.url", Type.SERVICE_WITH_ACCOUNTS) {
            @Override
            public Object getValue(String serviceName) {
                // On a standalone grid, a non-empty local value wins. Otherwise the normal
                // service-then-accounts lookup is used.
                if (IAMUtil.isStandAloneGrid()) {
                    String confValue = Configuration.getString(AccountsConfiguration.ACCOUNTS_CLIENT_SERVER.getConfigName(), null);
                    if (IAMUtil.isValid(confValue)) {
                        return confValue;
                    }
                    LOGGER.log(Level.WARNING, "Standalone grid missing property : {0}", AccountsConfiguration.ACCOUNTS_CLIENT_SERVER.getConfigName());
                }
                return super.getValue(serviceName);
            };
        },
        CLIENTAPI_SERVER_URL("clientapi.server.url", Type.SERVICE_WITH_ACCOUNTS) ,
        CHAT_SERVER_URL("internal.chat.server.url", Type.ACCOUNTS) ,
        CLIENTPORTAL_TRSUTED_DOMAIN("clientportal.trusted.domain" , Type.SERVICE) ,
        ENABLE_AGENT_CLIENTPORTAL_ERROR_HANDLING("enable.agent.clientportal.error.handling" , Type.SERVICE) ,
        REMOVE_COOKIES_ONINVALID_TICKET("remove.cookies.on.invalid.ticket", Type.SERVICE),
        SET_HOST_ONLY_COOKIE("set.hostonly.cookie", Type.SERVICE),
        SET_CP_HOST_ONLY_COOKIE("set.portal.hostonly.cookie", Type.SERVICE),
        SERVICE_TRUSTED_DOMAIN_PATTERN("service.trusted.domain.pattern" , Type.SERVICE) ,
        EDISCOVERY_AGENT_UNSUPPORTED_SERVICES("ediscovery.agent.unsupported.services", Type.SERVICE){
            @Override
            public Object getValue(String serviceName) {
                // When the service has no value of its own, this fixed comma-separated default
                // list is returned.
                String defaultValue = "ZohoContacts,SDPOnDemand,ZohoCalendar,ZohoPC,ZohoCampaigns,ZohoMarketingHub,ZohoBigin,ZohoCreator";
                return AppConfiguration.getConfiguration(serviceName, getConfigName(), defaultValue);
            }
        },
        IS_AGENT_CACHE_ENABLED("agentcache.enabled", Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                // True only when all three hold: "use.memcache" on "AaaServer" is "true" in any
                // case, "AaaServer" has "agentcache.enabled" exactly "true", and the service's own
                // flag is "true". The service flag defaults to "agentcache.defaultstatus".
                boolean isEnabled = "true".equalsIgnoreCase(AppConfiguration.getConfiguration("AaaServer", "use.memcache", "false"));
                boolean isAccountsAgentCacheEnabled = "true".equals(AppConfiguration.getConfiguration("AaaServer", "agentcache.enabled", "false"));
                String defaultStatus = AppConfiguration.getConfiguration("AaaServer", "agentcache.defaultstatus", "false");
                boolean isAgentCacheEnabled = isEnabled && isAccountsAgentCacheEnabled && "true".equalsIgnoreCase(AppConfiguration.getConfiguration(serviceName, getConfigName(), defaultStatus));
                return isAgentCacheEnabled;
            }
        },
        LOOKUP_CACHE_ENABLED("lookup.cache.enabled", Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                // With memcache off, false. Otherwise a service value of exactly "true" enables
                // it, and any other service value falls back to the "AaaServer" value. So a
                // service "false" with an accounts "true" still gives true.
                boolean isCacheEnabled = "true".equalsIgnoreCase(AppConfiguration.getConfiguration("AaaServer", "use.memcache", "false"));
                if(!isCacheEnabled) {
                    return false;
                }
                isCacheEnabled = "true".equals(AppConfiguration.getInstance(serviceName).getValue("lookup.cache.enabled","false"));
                if(!isCacheEnabled) {
                    isCacheEnabled = "true".equals(AppConfiguration.getInstance("AaaServer").getValue("lookup.cache.enabled","false"));
                }
                return isCacheEnabled;
            }
        },
        ENABLE_AGENT_METHOD_RESTRICTION("enable.agent.method.restriction", Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                // Boolean.valueOf of the service's value, which defaults to
                // "method.restriction.default.status" on "AaaServer"; only "true" in any case
                // gives true.
                AppConfiguration configuration = AppConfiguration.getInstance(serviceName);
                String defaultStatus =  AppConfiguration.getConfiguration("AaaServer", "method.restriction.default.status", "false");
                return Boolean.valueOf(configuration.getValue("enable.agent.method.restriction", defaultStatus));
            }
            
        },
        ENABLE_INTERNAL_IPADDRESS_LOG("enable.internal.ipaddress.log", Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                AppConfiguration configuration = AppConfiguration.getInstance(serviceName);
                String defaultStatus = AppConfiguration.getConfiguration("AaaServer", getConfigName(), "false");
                return Boolean.valueOf(configuration.getValue(getConfigName(), defaultStatus));
            }
            
        },
        BLOCK_VALIDATE_API_INTERNAL_IPADDRESS("block.validate.api.internal.ipaddress", Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                // Returns the raw string and not a Boolean. The service value defaults to the
                // accounts-wide "block.internal.ipaddress.on.ticket.validation" setting.
                String defaultStatus =  AppConfiguration.getConfiguration("AaaServer", "block.internal.ipaddress.on.ticket.validation", "false");
                return AppConfiguration.getConfiguration(serviceName, getConfigName(), defaultStatus);
            }
         },
        BLOCK_PASSWORD_FOR_AUTHAPIS_CUSTOMSSO("authapi.customsso.pwd.blocked", Type.SERVICE_WITH_ACCOUNTS) ,
        REDIS_STREAMS_WAITTIME("redis.streams.waittime", Type.SERVICE_WITH_ACCOUNTS) ,
        REDIS_STREAM_CONSUME_COUNT("redis.streams.consume.count", Type.SERVICE_WITH_ACCOUNTS) ,
        IAM_API_STATS_ENABLED("redis.stats.api.enabled", Type.SERVICE_WITH_ACCOUNTS) ,
        IAM_API_STATS_TYPE("redis.stats.api.type", Type.SERVICE_WITH_ACCOUNTS) ,
        REDIS_NOTIFICATION_ENANBLED("redis.message.notification.enabled", Type.SERVICE_WITH_ACCOUNTS) ,

        TRUSTED_DOMAINS_WILDCARD_COOKIE("trusted.wildcard.domain.pattern", Type.SERVICE) ,
        TRUSTED_WILDCARD_COOKIE_DOMAINS("trusted.wildcard.domains" , Type.SERVICE) ,
        CUSTOM_DOMAIN_ENABLED("custom.domain.enabled", Type.ACCOUNTS) ,
        ZIC_ENABLED("zic.enabled", Type.SERVICE) ,
        ZIC_API_ENABLED("zic.api.enabled", Type.SERVICE) ,
        ZIC_URL("zic.url" , Type.ACCOUNTS) ,
        OPTIONAL_AUTH_ENABLED("optional.auth.enabled", Type.SERVICE),
        
        SOID_CONF("soid.service",Type.SERVICE) ,
        SOID_TYPE("soid.groupname",Type.SERVICE) ,

        APPACCOUNT_CONF("appaccount.enabled",Type.SERVICE) ,
        APPACCOUNT_TYPE("appaccount.groupname",Type.SERVICE) ,
        
        ENABLE_PROXY_ITTERATION("enable.proxy.iteration", Type.SERVICE_WITH_ACCOUNTS),
        CLIENT_L7REDIRECT("client.domain.redirection.enabled", Type.SERVICE) ,
        EXCLUDE_TPTEMPTICKET_DOMAIN_VALIDATION("exclude.tptmpticket.domain.validation", Type.SERVICE) ,
        
        EXCLUDED_TPTEMPTICKET_DOMAIN("exclude.tptmpticket.domain.validation.domain", Type.SERVICE),
        DOMAIN_VALIDATION_REQURIED("domain.validation.required", Type.SERVICE_WITH_ACCOUNTS),
        TEMP_USER_ZUID("temp.user.zuid", Type.SERVICE),
        ACCOUNTS_COOKIE("iam.cookie.name", Type.ACCOUNTS),
        ACCOUNTS_COOKIE_DOMAIN("iam.cookie.domain", Type.ACCOUNTS),
        API_TICKET_DOMAIN("api.ticket.domain", Type.ACCOUNTS),
        ACCOUNTS_MAIL_DOMAIN("iam.mail.domain", Type.ACCOUNTS),
        ACCOUNTS_CNAME_VERIFICATION_DOMAIN("iam.cname.verification.domain", Type.ACCOUNTS),
        ACCOUNTS_AUTHTOKEN_COOKIENAME("iam.authtoken.cookiename", Type.ACCOUNTS),
        ACCOOUNTS_SERVICE_NAME("iam.service.name", Type.ACCOUNTS),
        DEFAULT_MIN_PASSWORD_LENGTH("iam.user.defaultpassword.minlength", Type.ACCOUNTS),
        DEFAULT_MAX_PASSWORD_LENGTH("iam.user.defaultpassword.maxlength", Type.ACCOUNTS),
        ACCOUNTS_SLASH_RESOURCE_CONTEXT("accounts.resource.context", Type.ACCOUNTS),
        LB_SSL_REMOTE_IP("lb.ssl.remote.ips", Type.ACCOUNTS),
        LB_SSL_REMOTE_IP_HEADER("lb.ssl.remote.ip.header", Type.ACCOUNTS),
        LB_SSL_HOST_FORWARD_HEADER("lb.ssl.host.forward.header", Type.ACCOUNTS),
        MIN_USERNAME_LENGTH("min.username.length", Type.ACCOUNTS),
        XML_COMPARISION_KEYS_IGNORE("comparision.keys.ignore", Type.ACCOUNTS),
        AES_ALGORITM_MODE("AES.algorithm.mode", Type.ACCOUNTS),
        OAUTH_SCOPE_INHERIT_ALLOWED("oauth.scope.inherit.allowed", Type.SERVICE),
        OAUTH_SCOPE_INHERIT_ALLOW_ALL_SCOPES("oauth.scope.inherit.allow.all", Type.SERVICE),

        OAUTH_SKIP_SETTING_CURRENT_ORG("oauth.skip.setting.current.org", Type.SERVICE),
        REQUEST_REMOTE_USERIP_ALLOWED("request.remoteuserip.header.disabled", Type.SERVICE),
        IS_APPSERVICE_AUDIT_ENABLED("appservice.audit.enabled", Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                // The service side defaults to "true" and the accounts side to "false", so the
                // audit is on only when "AaaServer" enables it and the service does not disable
                // it. The result is the String "true" or "false".
                String agentValue = AppConfiguration.getInstance(serviceName).getValue(getConfigName(),"true");
                String accountsValue = AppConfiguration.getConfiguration("AaaServer", getConfigName(), "false");
                Boolean returnValue = (Boolean.valueOf(agentValue) && Boolean.valueOf(accountsValue));
                return returnValue.toString();
            }
        },
        IAM_CALL_AUDIT_ENABLED("iam.call.audit.enabled", Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                String agentValue = AppConfiguration.getInstance(serviceName).getValue(getConfigName(), "true");
                String accountsValue = AppConfiguration.getConfiguration("AaaServer", getConfigName(), "false");
                Boolean returnValue = (Boolean.valueOf(agentValue) && Boolean.valueOf(accountsValue));
                return returnValue.toString();
            }
        },
        @Deprecated
        IS_APPSERVICE_AUDIT_NEW_FLOW_ENABLED("appservice.audit.new.flow.enabled", Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                String agentValue = AppConfiguration.getInstance(serviceName).getValue(getConfigName(),"true");
                String accountsValue = AppConfiguration.getConfiguration("AaaServer", getConfigName(), "false");
                Boolean returnValue = (Boolean.valueOf(agentValue) && Boolean.valueOf(accountsValue));
                return returnValue.toString();
            }
        },
        IS_OAUTH_APPSERVICE_AUDIT_ENABLED("appservice.audit.oauth.enabled", Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                String agentValue = AppConfiguration.getInstance(serviceName).getValue(getConfigName(),"true");
                String accountsValue = AppConfiguration.getConfiguration("AaaServer", getConfigName(), "false");
                // Same rule as the appservice audit entries, but this one and the v1 variant
                // return a Boolean and not a String.
                boolean returnValue = (Boolean.valueOf(agentValue) && Boolean.valueOf(accountsValue));
                return returnValue;
            }
        },
        IS_OAUTH_APPSERVICE_AUDIT_ENABLED_V1("appservice.audit.oauth.v1.enabled", Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                String agentValue = AppConfiguration.getInstance(serviceName).getValue(getConfigName(), "true");
                String accountsValue = AppConfiguration.getConfiguration("AaaServer", getConfigName(), "false");
                boolean returnValue = (Boolean.valueOf(agentValue) && Boolean.valueOf(accountsValue));
                return returnValue;
            }
        },
        OAUTH_TOKEN_MANAGER_NEW_FLOW("oauth.new.token.management", Type.SERVICE_WITH_ACCOUNTS),
        OAUTH_MULTI_SCOPE_SUPPORT_ENABLED("multi.scope.api.enabled", Type.SERVICE_WITH_ACCOUNTS),
        OAUTH_PROXY_SERVICE("is.oauth.proxy.service", Type.SERVICE),
        MDM_TOKEN_SECRET_VALIDATION("mdm.token.secret.validation.as.default", Type.SERVICE_WITH_ACCOUNTS),
        BLOCK_INVALID_UNIQUEID("block.invalid.uniqueid",Type.SERVICE_WITH_ACCOUNTS),
        SORG_INVITED_RESOURCE_ENABLED("sorg.invited.resource.enabled", Type.SERVICE),
        ENABLE_FETCH_THREADLOCAL_INSTANCES("enable.threadlocal.instances", Type.SERVICE_WITH_ACCOUNTS),
        THROW_INVALID_ZARID_USAGE("throw.invalid.zarid.usage", Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                // The accounts-wide default is "true" here, so when neither side sets it the
                // string "true" is returned.
                String defaultStatus = AppConfiguration.getConfiguration("AaaServer", getConfigName(), "true");
                return AppConfiguration.getConfiguration(serviceName, getConfigName(), defaultStatus);
            }
        },
        DISABLE_IAM_CRYPTOUTIL_ENCRYPTION("disable.iam.cryptoutil.encryption",Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                String defaultStatus = AppConfiguration.getConfiguration("AaaServer", "iam.cryptoutil.encryption.blocking.default.status", "false");
                return AppConfiguration.getConfiguration(serviceName, getConfigName(), defaultStatus);
            }
        },
        CRYPTOUTIL_ENCRYPTION_KEYLABEL_PATTERN("allowed.cryptoutil.encryption.keylabel.pattern", Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                String defaultValue = "iamsecret|iamagentsecret";
                return AppConfiguration.getConfiguration(serviceName, getConfigName(), defaultValue);
            }
        },
        DISABLE_IAM_CRYPTOUTIL_DECRYPTION("disable.iam.cryptoutil.decryption",
                Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                String defaultStatus = AppConfiguration.getConfiguration("AaaServer",
                        "iam.cryptoutil.decryption.blocking.default.status", "false");
                return AppConfiguration.getConfiguration(serviceName, getConfigName(), defaultStatus);
            }
        },
        CRYPTOUTIL_DECRYPTION_KEYLABEL_PATTERN("allowed.cryptoutil.decryption.keylabel.pattern",
                Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                String defaultValue = "iamsecret|iamagentsecret";
                return AppConfiguration.getConfiguration(serviceName, getConfigName(), defaultValue);
            }
        },
        ENABLE_IAM2_THREADLOCAL_STORE("enable.agent.threadlocal.store", Type.SERVICE_WITH_ACCOUNTS),
        ENABLE_IAM2_THREADLOCAL_STORE_FOR_NULL("enable.threadlocal.store.for.null", Type.SERVICE_WITH_ACCOUNTS),
        ENABLE_INFOLOG_THREADLOCAL_CLEARANCE("enable.infolog.threadlocal.clearance", Type.SERVICE),
        ENABLE_THREADLOCAL_CLEARANCE("enable.threadlocal.clearance", Type.SERVICE_WITH_ACCOUNTS),
        FEDERATED_SIGNUP_MODE("federated.signup.mode", Type.SERVICE_WITH_ACCOUNTS),
        RESTRICT_INVALID_CURRENT_APPSERVICES("restrict.invalid.current.appservices",Type.COMPUTE ) {
            @Override
            public Object getValue(String serviceName) {
                // A service value, even an empty one, is used as it is. Only a missing one falls
                // back to "AaaServer", with the IGNORE level string as the last default.
                String value = AppConfiguration.getConfiguration(serviceName, getConfigName(), null);
                if(value==null) {
                    value = AppConfiguration.getConfiguration("AaaServer", getConfigName(),
                            AccountsConstants.ConfigLevels.IGNORE.getLevelAsString());
                }
                return value;
            }
        },
        ENABLE_REDIS_KEY_MORPHING("enable.cache.key.morphing", Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                String defaultValue = AppConfiguration.getConfiguration("AaaServer", "default.logger.cache.key.morphing", "true");
                return AppConfiguration.getConfiguration(serviceName, getConfigName(), defaultValue);
            }
        },
        ENABLE_RELOGIN_ON_USERAGENT_MISMATCH("enable.relogin.useragent.mismatch", Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                String defaultStatus = AppConfiguration.getInstance("AaaServer").getValue("enable.relogin.useragent.mismatch.default","false");
                return AppConfiguration.getConfiguration(serviceName, getConfigName(), defaultStatus);
            }
        },
        CACHE_FAILURE_HANDLING("cache.failure.handling", Type.SERVICE),
        ENABLE_DECRYPTION_USING_EAR_SECRETKEY("enable.decryption.using.ear.secretkey", Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                String defaultStatus = AppConfiguration.getConfiguration("AaaServer", "decryption.using.ear.secretkey.status", "false");
                return AppConfiguration.getConfiguration(serviceName, getConfigName(), defaultStatus);
            }
        },
        ENABLE_OAUTHORIZE_NEW_FLOW("enable.service.oauthorize.new.flow", Type.COMPUTE) {
            @Override
            public Object getValue(String serviceName) {
                String defaultStatus = AppConfiguration.getConfiguration("AaaServer", "enable.oauthorize.new.flow", "false");
                return AppConfiguration.getConfiguration(serviceName, getConfigName(), defaultStatus);
            }
        },
        CUSTOM_ACCOUNT_INVITATION_HEADER("custom.account.invite.header", Type.SERVICE_WITH_ACCOUNTS),
        CUSTOM_ACCOUNT_INVITATION_FOOTER("custom.account.invite.footer", Type.SERVICE_WITH_ACCOUNTS),
        ENFORCE_NEW_SCHEDULER_TOKEN_FLOW("enforce.new.scheduler.token.flow", Type.SERVICE_WITH_ACCOUNTS),
        PROFILE_SERVER_URL("profile.server.url", Type.SERVICE_WITH_ACCOUNTS),
        MULTISERVICE_CONFIGURED_ORGTYPES("multiservice.configured.orgtypes", Type.SERVICE),
        ENABLE_NEW_LRUMAP_CACHE("enable.new.lrumap.cache.clearance", Type.SERVICE_WITH_ACCOUNTS),
        APPSERVICE_LRUCACHEMAP_SIZE("appservice.lrucachemap.size", Type.SERVICE_WITH_ACCOUNTS),
        APPSERVICMEM_LRUCACHEMAP_SIZE("appservicemember.lrucachemap.size", Type.SERVICE_WITH_ACCOUNTS),
        LRUCACHEMAP_ENTRY_EXPIRY_TIME("lrucachemap.entry.expiry.time", Type.SERVICE_WITH_ACCOUNTS),
        PARTITIONED_COOKIE_ENABLED_SERVICE("partitioned.cookie.enabled.pattern", Type.SERVICE),
        OAUTHACCESS_PRIVATEIP_ALLOWED("oauthaccess.privateip.allowed", Type.SERVICE),
        APITICKET_SKIP_PAUSE_APPSERVICE_RESTRICT("apiticket.skip.pause.appservice.restrict", Type.SERVICE),
        LB_MON_COOKIE_NAME("lb.monitoring.cookie.name", Type.SERVICE_WITH_ACCOUNTS);

        /**
         * COMPUTE has no case in the base getValue, so a COMPUTE entry that does not override it
         * would return null.
         */
        static enum Type {
            ACCOUNTS , SERVICE , SERVICE_WITH_ACCOUNTS , COMPUTE
        }
		private String name = null;
		private Type type = Type.ACCOUNTS;
		
		ServiceSpecificConfigurations(String name, Type type)
		{
			this.name = name;
			this.type = type;
		}
		public String getConfigName()
		{
			return this.name;
		}
		
		/**
		 * serviceName is used by SERVICE and SERVICE_WITH_ACCOUNTS only; ACCOUNTS entries ignore
		 * it.
		 */
		public Object getValue(String serviceName)
		{
			switch (type)
			{
				case ACCOUNTS:
					return AppConfiguration.getConfiguration("AaaServer",this.getConfigName(), null);
				case SERVICE:
					return AppConfiguration.getConfiguration(serviceName,this.getConfigName(), null);
				case SERVICE_WITH_ACCOUNTS:
					// Falls back to the accounts server configuration when the service has none
					String value = AppConfiguration.getConfiguration(serviceName,this.getConfigName(), null);
					// Only a null service value falls back, so a service that stores an empty
					// string keeps the empty string.
					if(value == null) {
						value = AppConfiguration.getConfiguration("AaaServer",this.getConfigName(), null);
					}
					return value;
					
			}
			return null;
		}
    }
	
	/**
	 * Sync use cases: whether campaign sync runs, whether it subscribes, whether CRM sync runs,
	 * and the CRM status sent. Every constant asks for CRM sync, and the two newsletter-only cases
	 * send a null status.
	 */
	enum UserDetailsSyncUseCases 
	{
		ONLY_CRM_SYNC_AS_CONFIRMED_USER_ACCOUNT(false,false,true,"Confirmed"),
		ONLY_CRM_SYNC_AS_SPAM_USER_ACCOUNT(false,false,true,"Spam"),
		ONLY_CRM_SYNC_AS_INACTIVE_USER_ACCOUNT(false,false,true,"Inactive"),
		ONLY_CRM_SYNC_AS_UNCONFIRMED_USER_ACCOUNT(false,false,true,"Unconfirmed"),
		ONLY_CRM_CLOSE_USER_ACCOUNT(false,false,true,"Closed"),
		
		NEWS_LETTER_SUBSCRIBE(true,true,true,null),
		NEWS_LETTER_UNSUBSCRIBE(true,false,true,null),
		
		NEWS_LETTER_AND_CRM_SYNC(true,true,true,"Confirmed"),
		CLOSE_USER_ACCOUNT(true,false,true,"Closed"),
		DELETE_EMAIL_UPDATE_NEWS_LETTER_AND_CRM_SYNC(true,true,true,"Confirmed"),
		DELETE_EMAIL_UPDATE_CRM_SYNC(false,false,true,"Confirmed"),
		UPDATE_PRIMARY_EMAIL_CRM_SYNC(false,false,true,"Confirmed"),
		;
		
		private boolean isCampaignSyncNeed;
		private boolean isCampaignSubscribe;
		private boolean isCrmSynNeeded; 
		private String crmStatus; 
		/**
		 * Leaves all four fields at their Java defaults (false and null); every constant listed
		 * passes explicit values instead.
		 */
		private UserDetailsSyncUseCases()
		{
		}
		
		private UserDetailsSyncUseCases(boolean isCampaignSyncNeed,boolean isCampaignSubscribe, boolean isCrmSynNeeded, String crmStatus)
		{
			this.isCampaignSyncNeed = isCampaignSyncNeed;
			this.isCampaignSubscribe = isCampaignSubscribe;
			this.isCrmSynNeeded = isCrmSynNeeded;
			this.crmStatus = crmStatus;
		}
		
		public boolean getIsCampaignSyncNeed()
		{
			return this.isCampaignSyncNeed;
		}
		public boolean getIsCampaignSubscribe()
		{
			return this.isCampaignSubscribe;
		}
		public boolean getIsCrmSyncNeeded()
		{
			return this.isCrmSynNeeded;
		}
		public String getCRMStatus()
		{
			return this.crmStatus;
		}
		
		/**
		 * True for CLOSE_USER_ACCOUNT and ONLY_CRM_CLOSE_USER_ACCOUNT, both of which carry the
		 * "Closed" status.
		 */
		public boolean isCloseAccont()
		{
			return (this == CLOSE_USER_ACCOUNT || this == ONLY_CRM_CLOSE_USER_ACCOUNT);
		}
	}

	/**
	 * Request kinds and the scope exposure types each may request. INSTALLABLE_APPS is not
	 * produced by either getRequestType.
	 */
	enum OAuthRequestType
	{
		EXTERNAL(AccountsConstants.ScopeExposedType.EXTERNAL, AccountsConstants.ScopeExposedType.RESTRICTED, AccountsConstants.ScopeExposedType.SENSITIVE, AccountsConstants.ScopeExposedType.REAUTH_INSENSITIVE),
		INTERNAL(AccountsConstants.ScopeExposedType.INTERNAL, AccountsConstants.ScopeExposedType.EXTERNAL, AccountsConstants.ScopeExposedType.SENSITIVE, AccountsConstants.ScopeExposedType.PSEUDO_INTERNAL),
		MOBILEAPP(AccountsConstants.ScopeExposedType.MOBILEAPP, AccountsConstants.ScopeExposedType.EXTERNAL, AccountsConstants.ScopeExposedType.INTERNAL, AccountsConstants.ScopeExposedType.RESTRICTED, AccountsConstants.ScopeExposedType.SENSITIVE),
		INSTALLABLE_APPS(AccountsConstants.ScopeExposedType.MOBILEAPP, AccountsConstants.ScopeExposedType.EXTERNAL, AccountsConstants.ScopeExposedType.SENSITIVE),
		
		;
		
		private AccountsConstants.ScopeExposedType[] scopeExposedTypeForRequest = null;
		
		private OAuthRequestType(AccountsConstants.ScopeExposedType ... scopeExposedType)
		{
			this.scopeExposedTypeForRequest = scopeExposedType;
		}
		
		/**
		 * A null client raises invalid_client. Otherwise the client's category decides: MOBILE_APP
		 * gives MOBILEAPP, INTERNAL gives INTERNAL, and every other category, installable ones
		 * included, gives EXTERNAL.
		 */
		public static OAuthRequestType getRequestType(OAuthResourceProto.OAuthAppGroup.OAuthClient oauthClient) throws OAuthException, IAMException
		{
			if(oauthClient != null)
			{
				AccountsConstants.OAuthClientCategory occ = AccountsConstants.OAuthClientCategory.getOAuthClientCategory(oauthClient.getClientType());
				
				OAuthRequestType requestType = null;
				switch(occ)
				{
					case MOBILE_APP:
						requestType = MOBILEAPP;
					break;
					case INTERNAL:
						requestType = INTERNAL;
					break;
					default:
						requestType = EXTERNAL;
				}	
				return requestType;
			}
			else
			{
				throw new OAuthException(OAuthException.OAuthErrorCode.invalid_client);
			}
		}

		/**
		 * The request type of a client type, as getRequestType(OAuthClient) derives it.
		 */
		public static OAuthRequestType getRequestType(int clientType)
		{
			// Uses the same category rule as the client overload but starts from the bare type
			// code, so it has no null-client case.
			switch(AccountsConstants.OAuthClientCategory.getOAuthClientCategory(clientType))
			{
				case MOBILE_APP:
					return MOBILEAPP;
				case INTERNAL:
					return INTERNAL;
				default:
					return EXTERNAL;
			}
		}
		
		/**
		 * Returns the constant's own array, so its contents are shared by every caller.
		 */
		public AccountsConstants.ScopeExposedType[] getScopeExposedType()
		{
			return this.scopeExposedTypeForRequest;
		}
		
		/**
		 * A plain membership test. For example, EXTERNAL rejects an INTERNAL scope while MOBILEAPP
		 * accepts it.
		 */
		public boolean isScopeCompatableForRequest(AccountsConstants.ScopeExposedType scopeExposedType)
		{
			for(AccountsConstants.ScopeExposedType exposedType : this.getScopeExposedType())
			{
				if(exposedType == scopeExposedType)
				{
					return true;
				}
			}
			return false;
		}
		
	}

	/**
	 * Org type details: the zaid configuration key, the parent org type, and flags for service org
	 * space, external users and partners. Constants built with a parent org type are child orgs,
	 * which take their zaid from that parent.
	 */
	enum OrgTypeDetail {

		BCOrgType(OrgType.BCOrgType, "BCtypeZaid", false),
		DEFAULT(OrgType.DEFAULT, "defaultorgzaid", false),
		ACCOUNTS(OrgType.ACCOUNTS, "accountsorgzaid", false),
		DIRECTORY(OrgType.DIRECTORY, "directoryorgzaid", true, true),
		ONE(OrgType.ONE, "oneorgzaid", true, true),
		INTERNAL(OrgType.INTERNAL, "internalorgzaid", false),
		MAIL(OrgType.MAIL, "mailorgzaid", true, false, true),
		DOCS(OrgType.DOCS, "docsaporgzaid", false),
		SDP(OrgType.SDP, "sdporgzaid", true, true),
		CHAT(OrgType.CHAT, "chatorgzaid", true, true, true),
		PULSE(OrgType.PULSE, "pulseorgzaid", true, true),
		LOGS(OrgType.LOGS, "logsorgzaid", true, true),
		EAR(OrgType.EAR, "earorgzaid", false),
        LOGS360(OrgType.LOGS360,"logs360orgzaid", true, true),
        MDM(OrgType.MDM, "mdmorgzaid", true, true),
        SITE24X7(OrgType.SITE24X7, "site24x7orgzaid", true),
        TRANSMAIL(OrgType.TRANSMAIL, "transmailorgzaid", false),
        VAULT(OrgType.VAULT, "vaultorgzaid", true, true),
        FORMS(OrgType.FORMS, "formsorgzaid", false),    
        PATCHMANAGER(OrgType.PATCHMANAGER, "patchmanagerorgzaid", false),
        ALARMSONE(OrgType.ALARMSONE, "alarmsoneorgzaid", false),
        MAILAPPS(OrgType.MAILAPPS, "mailappsorgzaid", false),
        IDMPOD(OrgType.IDMPOD, "idmpodorgzaid", true, true),
        ZBSM(OrgType.ZBSM, "ZBSMorgzaid", true, true),
        UEM(OrgType.UEM, "uemorgzaid", false),
        DCCLOUD(OrgType.DCCLOUD, "dccloudorgzaid", false),
        APPSENSE(OrgType.APPSENSE, "appsenseorgzaid", true, true),
        /**
         * A child org such as CLOUDSPEND has no zaid of its own and resolves it through SITE24X7.
         */
        CLOUDSPEND(OrgType.CLOUDSPEND, OrgType.SITE24X7),
        TOOLSCLOUD(OrgType.TOOLSCLOUD, "toolscloudorgzaid", false),
        STATUSPAGES(OrgType.STATUSPAGES, OrgType.SITE24X7),
        ZPEOPLEAPPACCOUNT(OrgType.ZPEOPLEAPPACCOUNT, "zpeopleapporgzaid", false),
        MAILWATCH(OrgType.MAILWATCH, OrgType.INTERNAL),
        HACKSAW(OrgType.HACKSAW, OrgType.INTERNAL),
        COMPLY(OrgType.COMPLY, OrgType.INTERNAL),
        CHARM(OrgType.CHARM, "charmorgzaid", true, true),
        ZMVAULT(OrgType.ZMVAULT, "zmvaultsorgzaid", false),
        O365MANAGEROD(OrgType.O365MANAGEROD, "o365odsorgzaid", false),
        O365SECURITYOD(OrgType.O365SECURITYOD, "o365securityodsorgzaid", false),
        REMOTELY(OrgType.REMOTELY, "remotelyorgzaid", true, true),
        DESK360(OrgType.DESK360, OrgType.ONE),
        CLOUDSECURITYPLUS(OrgType.CLOUDSECURITYPLUS, "cloudsecurityplusorgzaid", false),
        QUEUE(OrgType.QUEUE, OrgType.INTERNAL),
        ADMPOD(OrgType.ADMPOD, "admpodorgzaid", false),
        PEOPLEPLUS(OrgType.PEOPLEPLUS, OrgType.ZBSM),
        NETWORKONE(OrgType.NETWORKONE, OrgType.INTERNAL),
        SITE24X7EEM(OrgType.SITE24X7EEM, OrgType.SITE24X7),
        ASSETS(OrgType.ASSETS, "assetsorgzaid", false),
        EPROTECT(OrgType.EPROTECT, "eprotectorgzaid", false),
        SITESCAN(OrgType.SITESCAN, OrgType.SITE24X7),
        CALENDAR(OrgType.CALENDAR, "calendarorgzaid", false),
        WORKIST(OrgType.WORKIST, OrgType.INTERNAL),
        WEBXP(OrgType.WEBXP, OrgType.SITE24X7),
        GOVERNANCE(OrgType.GOVERNANCE, OrgType.SITE24X7),
        CLOUDWAF(OrgType.CLOUDWAF, "cloudwaforgzaid", false),
        MTS(OrgType.MTS, "mtsorgzaid", false),
        KEYMANAGERPLUS(OrgType.KEYMANAGERPLUS, "keymanagerplusorgzaid", false),
        PAM360CLOUD(OrgType.PAM360CLOUD, "pam360cloudorgzaid", false),
        PASSWORDMANAGERPRO(OrgType.PASSWORDMANAGERPRO, OrgType.PAM360CLOUD),
        MSPCENTRAL(OrgType.MSPCENTRAL, "mspcentralorgzaid", false),
        VTITAN(OrgType.VTITAN, "vtitanorgzaid", false),
        SASE(OrgType.SASE, "saseorgzaid", false),
        WORKPLACE(OrgType.WORKPLACE, OrgType.ZBSM),
        RECRUIT(OrgType.RECRUIT, "peoplesorgzaid"),
        DISCUSSIONS(OrgType.DISCUSSIONS, "discusssorgzaid"),
        SITES(OrgType.SITES, "sitessorgzaid"),
        MEETING(OrgType.MEETING, "meetingsorgzaid"),
        /**
         * CRM and SUPPORT are the only constants given related org types. getRelatedOrgTypes
         * returns null for every other constant.
         */
        CRM(OrgType.CRM, "crmsorgzaid", new OrgType[] {OrgType.SUPPORT, OrgType.MAIL_SOID_GROUP, OrgType.CAMPAIGN}),
        SUPPORT(OrgType.SUPPORT, "supportsorgzaid", new OrgType[] {OrgType.CRM}),
        CAMPAIGN(OrgType.CAMPAIGN, "campaignsorgzaid"),
        LIVESUPPORT(OrgType.LIVESUPPORT, "livesupportsorgzaid"),
        BOOKS(OrgType.BOOKS, "bookssorgzaid"),
        WIKI(OrgType.WIKI, "wikisorgzaid"),
        MAIL_SOID_GROUP(OrgType.MAIL_SOID_GROUP, "mailaddonsorgzaid"),
        CONTACTMANAGER(OrgType.CONTACTMANAGER, "contactmanagersorgzaid"),
        ZSM(OrgType.ZSM, "zsmsorgzaid"),
        CONNECT(OrgType.CONNECT, "connectsorgzaid"),
        PROJECTS(OrgType.PROJECTS, "projectssorgzaid"),
        SURVEY(OrgType.SURVEY, "surveysorgzaid"),
        MOTIVATOR(OrgType.MOTIVATOR, "motivatororgzaid"),
        REPORTS(OrgType.REPORTS, "reportssorgzaid"),
        SPOTLIGHT(OrgType.SPOTLIGHT, "spotlightsorgzaid"),
        SOCIAL(OrgType.SOCIAL, "socialsorgzaid"),
        CRMPLUS(OrgType.CRMPLUS, "crmplussorgzaid"),
        ZBSMSORG(OrgType.ZBSMSORG, "directorysorgzaid"),
        SHOWTIME(OrgType.SHOWTIME, "showtimesorgzaid"),
        BACKSTAGE(OrgType.BACKSTAGE, "eventzsorgzaid"),
        ZPEOPLE(OrgType.ZPEOPLE, "zpeoplesorgzaid"),
        TEAMDRIVE(OrgType.TEAMDRIVE, "teamdrivesorgzaid"),
        SPRINTS(OrgType.SPRINTS, "agilesorgzaid"),
        FLOW(OrgType.FLOW, "flowsorgzaid"),
        CODE(OrgType.CODE, "cidesorgzaid"),
        SIGN(OrgType.SIGN, "signsorgzaid"),
        CREATOR(OrgType.CREATOR, "creatorsorgzaid"),
        SITES_ONE(OrgType.SITES_ONE, "sitesonesorgzaid"),
        TAX(OrgType.TAX, "gspsorgzaid"),
        PAGESENSE(OrgType.PAGESENSE, "abtestsorgzaid"),
        ASP(OrgType.ASP, "aspsorgzaid"),
        NAMESERVER(OrgType.NAMESERVER, "nameserversorgzaid"),
        INK(OrgType.INK, "inksorgzaid"),
        STARTWITH(OrgType.STARTWITH, "startwithsorgzaid"),
        WORKFLOW(OrgType.WORKFLOW, "workflowsorgzaid"),
        ASSIST(OrgType.ASSIST, "assistsorgzaid"),
        PAY(OrgType.PAY, "paysorgzaid"),
        PARSER(OrgType.PARSER, "parsersorgzaid"),
        ORCHESTLY(OrgType.ORCHESTLY, "blueprintplussorgzaid"),
        NOTEBOOK(OrgType.NOTEBOOK, "notebookorgzaid"),
        WEBINAR(OrgType.WEBINAR,OrgType.MEETING),
        CLOUDWATCH(OrgType.CLOUDWATCH, "cloudwatchsorgzaid"),
        WORKERLY(OrgType.WORKERLY, "backofficesorgzaid"),
        PHONEBRIDGE(OrgType.PHONEBRIDGE, "phonebridgesorgzaid"),
        OFFICEAPI(OrgType.OFFICEAPI, "officeapisorgzaid"),
        LANDINGPAGE(OrgType.LANDINGPAGE, "landingpagesorgzaid"),
        ZIA(OrgType.ZIA, "ziaplatformsorgzaid"),
        DATAPREP(OrgType.DATAPREP, "streamlinesorgzaid"),
        EMAIL_VALIDATOR(OrgType.EMAIL_VALIDATOR, "emailvalidatorsorgzaid"),
        TRENDS(OrgType.TRENDS, "trendssorgzaid"),
        DOMAINS(OrgType.DOMAINS, "domainssorgzaid"),
        CIRRUS(OrgType.CIRRUS, "bdaassorgzaid"),
        TEAMINBOX(OrgType.TEAMINBOX, "teaminboxsorgzaid"),
        MARKETPLACE(OrgType.MARKETPLACE, "marketplacesorgzaid"),
        STRATUS(OrgType.STRATUS, "zossorgzaid"),
        SHOW(OrgType.SHOW, "showsorgzaid"),
        CATALYST(OrgType.CATALYST, "catalystsorgzaid"),
        SEARCH(OrgType.SEARCH, "searchsorgzaid"),
        OFFICE(OrgType.OFFICE, "zohoofficesorgzaid"),
        ZANALYTICS(OrgType.ZANALYTICS, "zanalyticssorgzaid"),
        IOT(OrgType.IOT, "iotsorgzaid"),
        BOOKINGS(OrgType.BOOKINGS, "bookingssorgzaid"),
        CLOUD(OrgType.CLOUD, "cloudsorgzaid"),
        WRITERAUTOMATION(OrgType.WRITERAUTOMATION, "writerautomationsorgzaid"),
        VIDEOPLATFORM(OrgType.VIDEOPLATFORM, "videoplatformsorgzaid"),
        JEEVES(OrgType.JEEVES, "jeevessorgzaid"),
        MTACENTRAL(OrgType.MTACENTRAL, "mtacentralsorgzaid"),
        GSP(OrgType.GSP, "gspnsorgzaid"),
        CONTRACTS(OrgType.CONTRACTS, "contractssorgzaid"),
        MARKETINGHUB(OrgType.MARKETINGHUB, OrgType.CAMPAIGN),
        ZAPPS(OrgType.ZAPPS, "zappssorgzaid"),
        THRIVE(OrgType.THRIVE, "growthiqsorgzaid"),
        PILOT(OrgType.PILOT, "pilotsorgzaid"),
        CIRCUIT(OrgType.CIRCUIT, OrgType.ORCHESTLY),
        CREATORPLUS(OrgType.CREATORPLUS, "creatorplussorgzaid"),
        PUBLISH(OrgType.PUBLISH, "publishsorgzaid"),
        TABLES(OrgType.TABLES, "tablessorgzaid"),
        SHORTENURL(OrgType.SHORTENURL, "shortenurlsorgzaid"),
        LENS(OrgType.LENS, OrgType.ASSIST),
        ZVOICE(OrgType.ZVOICE, "zvoicesorgzaid"),
        MURPHY(OrgType.MURPHY, "murphysorgzaid"),
        BIGIN(OrgType.BIGIN, OrgType.CRM),
        MAPS(OrgType.MAPS, "mapssorgzaid"),
        ZOHOIM(OrgType.ZOHOIM, "zohoimsorgzaid"),
        SOLUTION(OrgType.SOLUTION, OrgType.CRM),
        REMOTEBOARD(OrgType.REMOTEBOARD, "slatesorgzaid"),
        REPOSITORY(OrgType.REPOSITORY, "repositorysorgzaid"),
        SHIFT(OrgType.SHIFT, "shiftsorgzaid"),
        ZMSPAMGATEWAY(OrgType.ZMSPAMGATEWAY, "zmspamgatewaysorgzaid"),
        SCREENPLAY(OrgType.SCREENPLAY, "screenplaysorgzaid"),
        LABEL(OrgType.LABEL, "labelsorgzaid"),
        ROUTEIQ(OrgType.ROUTEIQ, "routeiqsorgzaid"),
        ZOHOGC(OrgType.ZOHOGC, "zohogcsorgzaid"),
        ZIAPIPELINES(OrgType.ZIAPIPELINES, "ziapipelinessorgzaid"),
	ZOHOPOS(OrgType.ZOHOPOS, "zohopossorgzaid"),
	DOCUFILLER(OrgType.DOCUFILLER, "docufillersorgzaid"),
	AISTRATUS(OrgType.AISTRATUS, "aistratussorgzaid"),
	CHATSORG(OrgType.CHATSORG, "chatsorgzaid", true, false, true),
	SOLOPRENEUR(OrgType.SOLOPRENEUR, "solopreneursorgzaid"),
	INSIGHTS(OrgType.INSIGHTS, "insightssorgzaid"),
	CODEMINE(OrgType.CODEMINE, "codeminesorgzaid"),
	FEEDBACKCENTER(OrgType.FEEDBACKCENTER, "suppliermanagementsorgzaid"),
	COMMANDCENTER(OrgType.COMMANDCENTER, "commandcentersorgzaid"),
	SIGNALS(OrgType.SIGNALS, "signalssorgzaid"),
	APIGATEWAY(OrgType.APIGATEWAY,"apigatewaysorgzaid"),
	BLUEPENCIL(OrgType.BLUEPENCIL,"bluepencilsorgzaid"),
	TRAINERCENTRAL(OrgType.TRAINERCENTRAL,OrgType.SHOWTIME),
	MEETINGBRIDGE(OrgType.MEETINGBRIDGE,"meetingbridgesorgzaid"),
	AEGIS(OrgType.AEGIS,"zohoaegissorgzaid"),
	ZBAAS(OrgType.ZBAAS,"zbaassorgzaid"),
	QUARTZ(OrgType.QUARTZ,"quartzsorgzaid"),
	PALIIDE(OrgType.PALIIDE,"paliidesorgzaid"),
	TRANSMAILSORG(OrgType.TRANSMAILSORG, "transmailsorgzaid", true, true, true),
	NIMBUS(OrgType.NIMBUS, "nimbussorgzaid"),
	WHITEBOARD(OrgType.WHITEBOARD, "whiteboardsorgzaid"),
	PRIMEUMWEB(OrgType.PRIMEUMWEB, "primeumwebsorgzaid"),
	ZIAHUB(OrgType.ZIAHUB, "ziahubsorgzaid"),
	HACKSAWSORG(OrgType.HACKSAWSORG, "hacksawsorgzaid"),
	ZOHORPA(OrgType.ZOHORPA,OrgType.FLOW),
	ZEST(OrgType.ZEST,"zohozestsorgzaid"),
	ZOHOCOMMERCE(OrgType.ZOHOCOMMERCE,OrgType.SITES),
	ZOHOFSM(OrgType.ZOHOFSM,"zohofsmsorgzaid"),
	SCANNER(OrgType.SCANNER,"scannersorgzaid"),
	PROPOSAL(OrgType.PROPOSAL,"proposalsorgzaid"),
	RTCPLATFORM(OrgType.RTCPLATFORM,"rtcplatformsorgzaid"),
	KALVI(OrgType.KALVI,"kalvisorgzaid"),
	EARSORG(OrgType.EARSORG,"earsorgzaid"),
	SREAPP(OrgType.SREAPP,"sreappsorgzaid"),
	ERP(OrgType.ERP,OrgType.BOOKS),
	ACCIO(OrgType.ACCIO,"acciosorgzaid"),
	FINANCEPLUS(OrgType.FINANCEPLUS,OrgType.ZBSMSORG),
	MARKETINGPLUS(OrgType.MARKETINGPLUS,OrgType.CRMPLUS),
	NEWCRM(OrgType.NEWCRM,OrgType.CRMPLUS),
	BOOKSNEW(OrgType.BOOKSNEW,OrgType.BOOKS),
	EXPENSE(OrgType.EXPENSE,OrgType.BOOKS), 
	INVENTORY(OrgType.INVENTORY,OrgType.BOOKS),
	CHECKOUT(OrgType.CHECKOUT,OrgType.BOOKS),
	SUBSCRIPTIONS(OrgType.SUBSCRIPTIONS,OrgType.BOOKS),
	PAYROLL(OrgType.PAYROLL,OrgType.BOOKS),
	INVOICE(OrgType.INVOICE,OrgType.BOOKS),
	CODEMINETESTER(OrgType.CODEMINETESTER,"codeminetestersorgzaid"),
	ZILLIUM(OrgType.ZILLIUM,OrgType.MAIL),
	ZOHOBUGTRACKER(OrgType.ZOHOBUGTRACKER,OrgType.PROJECTS),
	ZECURE(OrgType.ZECURE,"zecuresorgzaid"),
	QNTRLMARKETPLACE(OrgType.QNTRLMARKETPLACE,OrgType.MARKETPLACE),
	MEMARKETPLACE(OrgType.MEMARKETPLACE,OrgType.MARKETPLACE),
	ZOHOPRM(OrgType.ZOHOPRM,"zohoprmsorgzaid"),
	CONNECTCOMMUNITY(OrgType.CONNECTCOMMUNITY,"connectcommunitysorgzaid"),
	ACCOUNTANT(OrgType.ACCOUNTANT,OrgType.BOOKS),
	MECOMMUNITY(OrgType.MECOMMUNITY,"mecommunitysorgzaid"),
	MEAPLUS(OrgType.MEAPLUS,"meaplussorgzaid"),
	MARKETINGAUTOMATION(OrgType.MARKETINGAUTOMATION,"marketingautomationsorgzaid"),
	ROOMWISE(OrgType.ROOMWISE,"roomwisesorgzaid"),
	INTERNALSORG(OrgType.INTERNALSORG,"internalsorgzaid"),
	ZOHOALM(OrgType.ZOHOALM,OrgType.INTERNALSORG),
	LEARN(OrgType.LEARN,OrgType.WIKI),
	ZOHOSTART(OrgType.ZOHOSTART,"zohostartsorgzaid"),
	WEBPAGEANALYZER(OrgType.WEBPAGEANALYZER,"webpageanalyzersorgzaid"),
	BIGINMARKETPLACE(OrgType.BIGINMARKETPLACE,OrgType.MARKETPLACE),
	COMPLYSORG(OrgType.COMPLYSORG,"complysorgzaid"),
	BFSI(OrgType.BFSI,"bfsisorgzaid"),
	SOCIALTOOLKIT(OrgType.SOCIALTOOLKIT,OrgType.SOCIAL),
	PAYOUT(OrgType.PAYOUT,OrgType.PAY),
	REVACC(OrgType.REVACC,OrgType.BOOKS),
	DELTA(OrgType.DELTA,OrgType.INTERNALSORG),
	SAASLICENSE(OrgType.SAASLICENSE,"saaslicensesorgzaid"),
	ARAN(OrgType.ARAN,"aransorgzaid"),
	RIQLIVETRACKER(OrgType.RIQLIVETRACKER,"riqlivetrackersorgzaid"),
	LOADMETRICS(OrgType.LOADMETRICS,OrgType.WEBPAGEANALYZER),
	KEPTO(OrgType.KEPTO,"keptosorgzaid"),
	DELIVCENTRAL(OrgType.DELIVCENTRAL,"delivcentralsorgzaid"),
	PROJECTSPLUS(OrgType.PROJECTSPLUS,"projectsplussorgzaid"),
	STOREAPI(OrgType.STOREAPI,OrgType.BOOKS),
	POSAPI(OrgType.POSAPI,OrgType.BOOKS),
	SOCIALLEADCHAIN(OrgType.SOCIALLEADCHAIN,OrgType.SOCIAL),
	ZOHOCLOUDBUILD(OrgType.ZOHOCLOUDBUILD,OrgType.INTERNALSORG),
	PLATFORMAI(OrgType.PLATFORMAI,"platformaisorgzaid"),
	QUALITYCONSOLE(OrgType.QUALITYCONSOLE,OrgType.INTERNALSORG),
	AALAM(OrgType.AALAM,OrgType.INTERNALSORG),
	SERVICEPLUS(OrgType.SERVICEPLUS,OrgType.CRMPLUS),
	ZBDAAS(OrgType.ZBDAAS,"zbdaassorgzaid"),
	FINANCEINTEGRATIONSERVICE(OrgType.FINANCEINTEGRATIONSERVICE,"financeintegrationservicesorgzaid"),
	DEPLOY(OrgType.DEPLOY,OrgType.INTERNALSORG),
	ZOHOONDC(OrgType.ZOHOONDC,OrgType.BOOKS),
	ZOHOISSUING(OrgType.ZOHOISSUING,OrgType.PAY),
	ZVIDEO(OrgType.ZVIDEO,"zvideosorgzaid"),
	CHAOS(OrgType.CHAOS,"chaossorgzaid"),
	SOCIALBIO(OrgType.SOCIALBIO,OrgType.SOCIAL),
	LOANS(OrgType.LOANS,"loanssorgzaid"),
	ZOHOLMS(OrgType.ZOHOLMS,"zoholmssorgzaid"),
	LOANRISK(OrgType.LOANRISK,OrgType.ZOHOLMS),
	CAAS(OrgType.CAAS,"caassorgzaid"),
	TRANSLATE(OrgType.TRANSLATE,"translatesorgzaid"),
	ZOHOPAYTOKENIZATION(OrgType.ZOHOPAYTOKENIZATION,OrgType.PAY),
	LOGSSORG(OrgType.LOGSSORG,"zohologssorgzaid"),
	THEFUSEAPP(OrgType.THEFUSEAPP,"thefuseappsorgzaid"),
	ZOHOVIDEO(OrgType.ZOHOVIDEO,"zohovideosorgzaid"),
	ZOHOHEALTHAPP(OrgType.ZOHOHEALTHAPP,"zohohealthappsorgzaid"),
	ARTIFACTORY(OrgType.ARTIFACTORY,"artifactorysorgzaid"),
	ZOHOBILLS(OrgType.ZOHOBILLS,OrgType.BOOKS),
	ZOHOSPEND(OrgType.ZOHOSPEND, OrgType.BOOKS),
    SOCIALCOMMERCE(OrgType.SOCIALCOMMERCE,OrgType.SOCIAL),
	CHEMSTUDIO(OrgType.CHEMSTUDIO,"chemstudiosorgzaid"),
	TOUCHPOINT(OrgType.TOUCHPOINT,"touchpointsorgzaid"),
	RTCPCLOUD(OrgType.RTCPCLOUD,"rtcpcloudsorgzaid"),
	ZOHOTAXAPI(OrgType.ZOHOTAXAPI,OrgType.BOOKS),
	ZOHOMLSTUDIO(OrgType.ZOHOMLSTUDIO,"zohomlstudiosorgzaid"),
	ZOHOHOMECARE(OrgType.ZOHOHOMECARE,"zohohomecaresorgzaid"),
	EMAILPREVIEW(OrgType.EMAILPREVIEW,"emailpreviewsorgzaid"),
	ZOHOGADGETS(OrgType.ZOHOGADGETS,"zohogadgetssorgzaid"),
	RESUMEPARSER(OrgType.RESUMEPARSER,"resumeparsersorgzaid"),
	PDFEDITOR(OrgType.PDFEDITOR,"pdfeditorsorgzaid"),
	CONTEXTIQ(OrgType.CONTEXTIQ,"contextiqsorgzaid"),
	DIGITALADOPTIONPLATFORM(OrgType.DIGITALADOPTIONPLATFORM,"digitaladoptionplatformsorgzaid"),
	LPM (OrgType.LPM,"lpmsorgzaid"),
	ZILLUM(OrgType.ZILLUM,"zillumsorgzaid"),
	PAGIR(OrgType.PAGIR,"pagirsorgzaid"),
	ZIAAGENTS(OrgType.ZIAAGENTS,"ziaagentssorgzaid"),
	SERVICEDELIVERY(OrgType.SERVICEDELIVERY,OrgType.INTERNALSORG),
	ZOHOPAYSANDBOX(OrgType.ZOHOPAYSANDBOX, OrgType.PAY),
	AIHUB(OrgType.AIHUB, "aihubsorgzaid");

		/**
		 * zaid is null for child orgs, so callers must go through getZaid and not read this field.
		 */
		private final String            	zaid;
		private final AccountsConstants.OrgType       		orgtype;
		private       AccountsConstants.OrgType[]       relatedOrgsTypes	= null;
		private final AccountsConstants.OrgType 				parentOrgType;
		private		boolean 				isChildorg		= false; 
		/**
		 * Defaults to true, so constants built with only a type and zaid, such as RECRUIT, count
		 * as needing service org space, while DEFAULT, passed false, does not.
		 */
		private  boolean isSorgSpaceNeeded = true;
		private boolean isExternalUsersAllowed = false;
		private boolean isPartnerAllowed = false;

		/**
		 * A non-child org is its own parent, so getParentOrg returns its own type.
		 */
		OrgTypeDetail(AccountsConstants.OrgType orgType, String zAid, boolean isSorgspaceNeeded){
			this.orgtype = orgType;
			this.zaid 	= zAid;
			this.parentOrgType = orgType;
			this.isSorgSpaceNeeded	= isSorgspaceNeeded;
		}
		
		OrgTypeDetail(AccountsConstants.OrgType orgType, String zAid, boolean isSorgspaceNeeded, boolean isExternalUserallowed){
		    this.orgtype = orgType;
		    this.zaid 	= zAid;
		    this.parentOrgType = orgType;
		    this.isSorgSpaceNeeded	= isSorgspaceNeeded;
		    this.isExternalUsersAllowed = isExternalUserallowed;
		}
		
		OrgTypeDetail(AccountsConstants.OrgType orgType, String zAid, boolean isSorgspaceNeeded, boolean isExternalUserallowed, boolean isPartnerAllowed){
		    this.orgtype = orgType;
		    this.zaid 	= zAid;
		    this.parentOrgType = orgType;
		    this.isSorgSpaceNeeded	= isSorgspaceNeeded;
		    this.isExternalUsersAllowed = isExternalUserallowed;
		    this.isPartnerAllowed = isPartnerAllowed;
		}

		OrgTypeDetail(AccountsConstants.OrgType orgType, String zAid){
			this.orgtype = orgType;
			this.zaid 	= zAid;
			this.parentOrgType = orgType;
		}
		
		/**
		 * Marks the constant as a child; getZaid then resolves through parentOrgType.
		 */
		OrgTypeDetail(AccountsConstants.OrgType orgType, AccountsConstants.OrgType parentOrgType){
			this.orgtype = orgType;
			this.zaid 	= null;
			this.parentOrgType = parentOrgType;
			this.isChildorg=true;
		}
		
		OrgTypeDetail(AccountsConstants.OrgType orgType, String zAid, AccountsConstants.OrgType[] relatedOrgType ){
			this.orgtype = orgType;
			this.zaid 	= zAid;
			this.parentOrgType = orgType;
			this.relatedOrgsTypes=relatedOrgType;
		}
		
		/**
		 * A child returns its parent's zaid: WEBINAR resolves to MEETING's "meetingsorgzaid". A
		 * missing parent, or one that is itself a child, throws a RuntimeException, so nesting is
		 * one level deep.
		 */
		public String getZaid() 
		{ 	
			if(isChildorg)
			{
				OrgTypeDetail oty=getOrgTypeDetailsbyServiceOrgType(parentOrgType);
				if(oty!=null && !oty.isChildorg())
		    	{
					return oty.getZaid();
				}
				else
				{
					throw new RuntimeException("Invalid Child Org");
				}
			}
			
			return zaid; 
		}
		
		public boolean isChildorg()
		{
			return isChildorg;
		}

		public AccountsConstants.OrgType getServiceOrgType() {
			return orgtype;
		}
		
		public AccountsConstants.OrgType[] getRelatedOrgTypes() {
			return relatedOrgsTypes;
		}
		
		/**
		 * Returns the parent's int type, and for a non-child org its own type. getChildOrgTypes
		 * compares on this.
		 */
		public int getParentOrgType()
		{
			return parentOrgType.getType();
		}
		
		public String getParentOrgName()
		{
			return parentOrgType.getServiceName();
		}
		
		public AccountsConstants.OrgType getParentOrg()
		{
			return parentOrgType;
		}

		/**
		 * Child orgs never need their own space, whatever flag they were built with.
		 */
		public boolean isServiceOrgSpaceNeeded()
		{   
		    return isSorgSpaceNeeded && !isChildorg() ;
		}

		/**
		 * Scans non-child constants for a zaid equal to the input ignoring case. A null input
		 * gives null.
		 */
		public static AccountsConstants.OrgType getServiceOrgTypeByZAID(String zaid) {
			if(zaid != null) {
				for(OrgTypeDetail sot : OrgTypeDetail.values()) {
				    // getZaid runs before the child test, so child constants still resolve their
				    // parent's zaid here. A child with a broken parent would throw during this
				    // scan.
				    if( zaid.equalsIgnoreCase(sot.getZaid()) && !sot.isChildorg()) {
						return sot.getServiceOrgType();
					}
				}
			}
			return null;
		}
		
		/**
		 * Matches on the int type, not on identity, and returns the first match. A null type gives
		 * null.
		 */
		public static OrgTypeDetail getOrgTypeDetailsbyServiceOrgType(AccountsConstants.OrgType soit)
		{
             if( soit != null) {
				for(OrgTypeDetail sot : OrgTypeDetail.values()) {
                    if( soit.getType() == sot.getServiceOrgType().getType()) {
					return sot;
                    }
				}
			}
			return null;
		}
		
		/**
		 * Gives the detail only when it exists, needs service org space and is not a child;
		 * otherwise null.
		 */
		public static OrgTypeDetail getOrgTypeDetailsbyServiceOrgTypeForDbSpace(AccountsConstants.OrgType sot)
		{
			OrgTypeDetail otd = OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(sot);
		    if(otd != null && otd.isServiceOrgSpaceNeeded() && !otd.isChildorg())
		    {
		    	return otd ;
		    }
		    return null;
		}

        public boolean isExternalUserSupportAdded() {
            return isExternalUsersAllowed;
        }
        
        public boolean isPartnerAllowed() {
            return isPartnerAllowed;
        }

		/**
		 * Service org types are always allowed. Other types need a detail that allows external
		 * users, partners or service org space.
		 */
		public static boolean isSoidAllowed(AccountsConstants.OrgType sot) {
			if (sot.isServiceOrg()) {
				return true;
			}
			OrgTypeDetail otd = OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(sot);
			return (otd != null && (otd.isExternalUserSupportAdded() || otd.isPartnerAllowed() || otd.isServiceOrgSpaceNeeded()));
		}

		/**
		 * Includes the given type itself, since a non-child org is its own parent. For example,
		 * MEETING gives [MEETING, WEBINAR] in declaration order. A null type gives null, not an
		 * empty list.
		 */
		public static List<AccountsConstants.OrgType> getChildOrgTypes(AccountsConstants.OrgType ot) {
			List<AccountsConstants.OrgType> childTypes = null;
			if (ot != null) {
				childTypes = new ArrayList<>();
				for (OrgTypeDetail otd : OrgTypeDetail.values()) {
					if(otd.getParentOrgType() == ot.getType()) {
						childTypes.add(otd.getServiceOrgType());
					}
				}
			}
			return childTypes;
		}
	}

	/**
	 * Device verification states with codes 0 to 3. The lookup gives null for any other code.
	 */
	enum DeviceVerificationStatus {
		UNVERIFIED(0),
		VERIFIED(1),
		REJECTED(2),
		CROSSDC(3);

		private int verficationType;
		private DeviceVerificationStatus(int verficationType) {
			this.verficationType = verficationType;
		}

		public int getDeviceVerificationStatus() {
			return verficationType;
		}

		public static DeviceVerificationStatus getDeviceVerificationType(int vType) {
			for(DeviceVerificationStatus vC : DeviceVerificationStatus.values()) {
				if(vC.getDeviceVerificationStatus() == vType) {
					return vC;
				}
			}
			return null;
		}

	}

	/**
	 * Mobile client build kinds with codes 0 to 3. The int lookup gives null for any other code.
	 */
	enum MobileClientTypes {
		DEVELOPMENT(0),
		MDM(1),
		PRODUCTION(2),
		NOT_SPECIFIED(3);

		int typeOrdinal;
		MobileClientTypes(int typeOrdinal) {
			this.typeOrdinal = typeOrdinal;
		}

		public static MobileClientTypes getMobileClientType(int typeOrdinal) {
			for(MobileClientTypes type : MobileClientTypes.values()) {
				if(typeOrdinal == type.getType()) {
					return type;
				}
			}
			return null;
		}

		/**
		 * A case-insensitive name match, so "production" gives PRODUCTION. An invalid or unknown
		 * name gives NOT_SPECIFIED instead of null.
		 */
		public static MobileClientTypes getMobileClientType(String clientType) {
			if(Util.isValid(clientType)) {
				for(MobileClientTypes type : MobileClientTypes.values()) {
					if(type.name().equalsIgnoreCase(clientType)) {
						return type;
					}
				}
			}
			return NOT_SPECIFIED;
		}

		public int getType() {
			return typeOrdinal;
		}
	}

	/**
	 * OAuth client property keys with stored ids 0 to 54, each used once. Four keys are marked
	 * service-based: OIDC back-channel logout, fetch scopes from service, and the two custom claim
	 * keys.
	 */
	enum OAuthClientPropertiesConstants {
		EXPIRES_IN_MILLI_SEC (0,"EXPIRES_IN_MILLI_SEC"),
		REQUEST_PER_MINUTE (1,"REQUEST_PER_MINUTE"),
		UNAUTHORIZED_FOR_ACCESS_DENIED (2,"UNAUTHORIZED_FOR_ACCESS_DENIED"),
		ALLOWED_REFRESH_TOKEN (3,"allowed.refresh.token"),
		ALLOWED_ACCESS_TOKEN (4,"allowed.access.token"),
		ALLOWED_CLIENT_ZID (5,"allowed.clients.zid"),
		REMOTE_AUTHENTICATION_KEY (6,"remote.authentication.secret"),
		UNIFIED_CLIENT_SECRET(7,"unified_secret"),
		CLIENT_SHARED_KEY (8,"CLIENT_SHARED_KEY"),
		SIGNIN_JWT (9,"signin_jwt"),
		ALLOWED_APITOKEN_LIMIT(10,"allowed.api.token.limit"),
		INTERNAL_OTHER_USER_ENHANCE_SCOPE(11,"INTERNAL_OTHER_USER_ENHANCE_SCOPE"),
		NO_REVOKE_ON_TERMINATE_ALL_SESSIONS(12,"NO_REVOKE_ON_TERMINATE_ALL_SESSIONS"),
		OAUTH_OPEN_ID_PARENT_CLIENT (13,"OAUTH_OPEN_ID_PARENT_CLIENT"),
		OAUTH_UNCONFIRMED_ANNOUNCEMENT(14,"OAUTH_UNCONFIRMED_ANNOUNCEMENT"),
		OEMBED_CONFIGURED_CLIENT (15,"OEMBED_ENABLED"),
		AUTH_TO_OAUTH_AUTHTOKENSCOPES(16,"AUTHTOKEN_SCOPES"),
		OAUTH_INTERNAL_SCOPES_FETCH_FROM_CLIENT (17,"OAUTH_INTERNAL_SCOPES_FETCH_FROM_CLIENT"),
		ALLOW_REFRESH_TOKEN_GENERATION_BY_DEFAULT (18,"ALLOW_REFRESH_TOKEN_GENERATION_BY_DEFAULT"),
		GOOGLE_NATIVE_CLIENT_ID(19,"GOOGLE_NATIVE_CLIENT_ID"),
		SKIP_ORG_PROMPT(20,"SKIP_ORG_PROMPT"),
		JWT_USER_CONFIRMATION(21,"CONFIRM_JWT_USER"),
		NO_PROMPT_FOR_CLIENT(22, "NO_PROMPT_FOR_CLIENT"),
		JWT_OAUTH_ENABLED(23, "OAUTH_JWT_ENABLED"),
		CROSS_ORG_HELP_LINK(24, "CROSS_ORG_HELP_LINK"),
		OLD_OAUTH_CLIENT_ID(25, "OLD_OAUTH_CLIENT_IO"),
		DELETE_TOKEN_ON_MIGRATION(26, "DELETE_TOKEN_ON_MIGRATION"),
		OAUTH_OIDC_BACKCHANNEL_LOGOUT(27, "OAUTH_OIDC_BACKCHANNEL_LOGOUT", true),
		INITIAL_HANDSHAKE_JWT_VALIDATION(28, "INITIAL_HANDSHAKE_JWT_VALIDATION"),
		OAUTH_MOBILE_ENABLE_DEFAULT_SCOPES(29, "OAUTH_MOBILE_ENABLE_DEFAULT_SCOPES"),
		OTP_AUTO_FILL_HASHKEY(30, "OTP_AUTO_FILL_HASHKEY"),
		FETCH_SCOPES_FROM_SERVICE(31, "FETCH_SCOPES_FROM_SERVICE", true),
		FETCH_ACCESS_TOKEN_CUSTOM_CLAIMS(32, "at_custom", true),
		FETCH_ID_TOKEN_CUSTOM_CLAIMS(33, "id_custom", true),
		API_TOKEN_LENGTH_CONSTRAINT(34, "api_length_constraint"),
		CREATED_VIA_API(35, "created_api"),
		CC_GRANT_ORG_ID_OPTIONAL(36,"cc_grant_org_id_optional"),
		ACCESS_TOKEN_EXPIRY_TIME(37, "access_token_expiry_time"),
		CUSOM_SCOPE_INTERFACE_CLASS_PATH(38,"csi_intf"),
		JTI_FOR_JWT_ENABLED(39,"jti_enabled"),
		ALLOW_SINGLE_ISC_TO_MULTI_OAUTH(40, "ALLOW_SINGLE_ISC_TO_MULTI_OAUTH"),
		INTERNAL_CLIENT_REMOTE_IP_EXCEPTION(41,"internal_remote_ip_exception"),
		USE_ONLY_DEFAULT_SCOPES(42,"USE_ONLY_DEFAULT_SCOPES"),
		INTEGRATION_TARGET_SERVICE(43, "INTEGRATION_TARGET_SERVICE"),
		ORG_ID_IN_INTROSPECTION(44, "ORG_ID_IN_INTROSPECTION"),
		SKIP_GRANT_PAGE(45, "SKIP_GRANT_PAGE"),
		SHOW_PROMPT_ALWAYS(46, "SHOW_PROMPT_ALWAYS"),
		SCHEDULER_TOKEN_VALIDITY(47,"SCHEDULER_TOKEN_VALIDITY"),
		SET_ZUID_IN_JWT_SUB(48,"SET_ZUID_IN_JWT_SUB"),
		ALLOW_TO_GET_PUBLIC_KEY(49,"ALLOW_TO_GET_PUBLIC_KEY"),
		ROTATE_REFRESH_TOKEN(50,"ROTATE_REFRESH_TOKEN"),
		OTHER_DC_SECRET(51,"OTHER_DC_SECRET"),
		OAUTH_CLIENT_CLONED_IN_SPACES(52,"OAUTH_CLIENT_CLONED_IN_SPACES"),
		CLEANUP_TOKENS_BASED_ON_LAT(53,"CLEANUP_TOKENS_BASED_ON_LAT"),
		NOTIFICATION_TOKEN(54,"NOTIFICATION_TOKEN");

		public static final String SERVICES_ZODOOR_TRANSMAIL_CLIENTID = "SERVICES_ZODOOR_TRANSMAIL_CLIENTID"; //No I18N
		String  configvalue;
		int configid;
		boolean isServiceBasedConfig = false;
		/**
		 * Null until getAllServiceBasedConfigurations first runs. The list it then holds is
		 * returned to every caller.
		 */
		static List<OAuthClientPropertiesConstants> serviceRelatedConfigurationsm = null;

		OAuthClientPropertiesConstants(int configid, String configuration)
		{
			this.configid=configid;
			this.configvalue=configuration;
		}

		OAuthClientPropertiesConstants(int configid, String configuration, boolean isServiceBasedConfig)
		{
			this(configid, configuration);
			this.isServiceBasedConfig = isServiceBasedConfig;
		}

		public String getOAuthClientProperty()
		{
			return configvalue;
		}
		/**
		 * Returns the property's string key, not the constant: 32 gives "at_custom" and 99 gives
		 * null.
		 */
		public static String getOAuthClientPropertybyId(int id)
		{
			for(OAuthClientPropertiesConstants property : OAuthClientPropertiesConstants.values())
			{
				if(property.configid==id)
				{
					return property.configvalue;
				}
			}
			return null;
		}
		
		/**
		 * An exact, case-sensitive match on the stored key, so "at_custom" gives
		 * FETCH_ACCESS_TOKEN_CUSTOM_CLAIMS. A null or unknown name gives null.
		 */
		public static OAuthClientPropertiesConstants getOAuthClientPropertybyName(String name)
		{
			for(OAuthClientPropertiesConstants property : OAuthClientPropertiesConstants.values())
			{
				if(property.configvalue.equals(name))
				{
					return property;
				}
			}
			return null;
		}

		public boolean isServiceBased() {
			return isServiceBasedConfig;
		}

		/**
		 * Fills the cached list on the first call with the four service-based constants in
		 * declaration order. Later calls return that same list.
		 */
		public static List<OAuthClientPropertiesConstants> getAllServiceBasedConfigurations(){
			if(serviceRelatedConfigurationsm == null) {
				serviceRelatedConfigurationsm = new ArrayList<>();
				for (OAuthClientPropertiesConstants prop : OAuthClientPropertiesConstants.values()) {
					if (prop.isServiceBased()) {
						serviceRelatedConfigurationsm.add(prop);
					}
				}
			}
			return serviceRelatedConfigurationsm;
		}
	}

	enum DPAStatus {
		NOT_YET_INITIATED,
		INITIATED,
		IN_PROGRESS,
		COMPLETED,
		ERROR
	}

	/**
	 * Mobile app categories with codes 0 to 5. An unmatched code gives MARKETING.
	 */
	enum MobileAppType {
		MARKETING(0),
		FINANCE(1),
		COLLABORATION(2),
		ITHELPDESK(3),
		HR(4),
		CUSTOM(5);

		int appType;
		MobileAppType(int appType){
			this.appType=appType;
		}
		public int getType(){
			return appType;
		}
		public static MobileAppType getMobileAppType(int type){
			for(MobileAppType t:MobileAppType.values()){
				if(type==t.getType()){
					return t;
				}
			}
			return MARKETING;
		}
	}

	/**
	 * Branding for the two partner services, with a logo path built from the server home when the
	 * enum initialises.
	 */
	enum Services {

		/**
		 * The first constant (value 0) overrides its name and domain with the default partner
		 * values and not its enum name.
		 */
		Zoho(0, Util.getServerHome() + File.separator + ".." + File.separator + "v2" + File.separator + "components" + File.separator + "images" + File.separator + "tpl_logo.png") {
			@Override
			public String getServiceName() {
				return com.adventnet.iam.internal.Util.getDefaultPartnerName();
			}

			// Cuts the default partner domain at its last dot, so "example.com" gives "example".
			// The domain must contain a dot, or substring would receive -1 and throw.
			@Override
			public String getServiceDomainName() {
				String domain = com.adventnet.iam.internal.Util.getDefaultPartnerDomain();
				return domain.substring(0, domain.lastIndexOf('.'));
			}
		},
		ManageEngine(1, Util.getServerHome() + File.separator + ".." + File.separator + "images" + File.separator + "manageengine-logo.svg");

		int value;
		String logoPath;

		Services(int value, String filePath){
			this.value = value;
			this.logoPath = filePath;
		}

		public int getValue() {
			return value;
		}

		public String getLogoPath() {
			return logoPath;
		}

		/**
		 * Both lookups fall back to the first constant (value 0) when nothing matches. The string
		 * lookup matches the enum name exactly.
		 */
		public static Services getService(int value) {
			for (Services service : Services.values()) {
				if(service.getValue() == value) {
					return service;
				}
			}
			return Services.Zoho;
		}

		public static Services getService(String serviceName) {
			for (Services service : Services.values()) {
				if(service.name().equals(serviceName)) {
					return service;
				}
			}
			return Services.Zoho;
		}

		public String getServiceName() {
			return name();
		}

		public String getServiceDomainName() {
			return name().toLowerCase();
		}
	}

	/**
	 * SignInModes, AuthType and RecoveryType are plain name sets with no codes; their lower-case
	 * names are what valueOf accepts.
	 */
	enum SignInModes {
		saml,
		password,
		otp,
		federated,
		device
	}

	enum AuthType {
		primary,
		mfa,
		extension
	}

	enum RecoveryType {
		password,
		resetip,
		contactadmin
	}

	/**
	 * Captcha use cases with levels 1 to 5. Both lookups throw IllegalArgumentException on a miss
	 * instead of returning null.
	 */
	enum CaptchaUsecases {
		signin(1),
		recovery(2),
		sms(3),
		signup(4),
		resetip(5);

		int level = 0;
		CaptchaUsecases(int level) {
			this.level = level;
		}

		public int getLevel() {
			return level;
		}

		/**
		 * An exact, case-sensitive match: "sms" gives 3, while "SMS" or null throws.
		 */
		public static int getUseCaseLevel(String useCase){
			for (CaptchaUsecases type : CaptchaUsecases.values()) {
				if (type.name().equals(useCase)) {
					return type.getLevel();
				}
			}
			throw new IllegalArgumentException("No enum const type " + useCase);
		}

		public static CaptchaUsecases getUseCase(int level){
			for (CaptchaUsecases type : CaptchaUsecases.values()) {
				if (type.getLevel() == level) {
					return type;
				}
			}
			throw new IllegalArgumentException("No enum const for level " + level);
		}

	}

	/**
	 * Signup modes keyed by a two-digit mode code. Each carries the fields the form requires,
	 * which OTP checks apply, the form field name and a federated flag.
	 */
	public enum SignupMode {
		//value, emailreq, mobilereq, recoveryreq, usernamereq, pwdreq, emailverify, mobileverify, modeFieldName, isFederatedMode
		SIGNUP_WITH_MOBILE_NUMBER("20", false, true, false, false, true, false, true, "mobile", true),
		SIGNUP_WITH_EMAIL_CONFIRMATION("01", true, false, false, false, true, false, false, "email", false),
		SIGNUP_WITH_EMAIL_OTP("21", true, false, false, false, true, true, false, "email", true),
		SIGNUP_WITHOUT_PASSWORD_USING_EMAIL("11", true, false, false, false, false, false, false, "email", true),
		SIGNUP_WITH_EMAIL_OR_MOBILE("23",true,true,false,false,true,true,true,"emailormobile", true),
		SIGNUP_WITH_EMAIL_AND_RECOVERY_NUMBER("24",true,false,true,false,true,false,true, "email", true),
		PASSWORD_LESS_SIGNUP_WITH_EMAIL("31", true, false, false, false, false, true, false, "email", true),
		PASSWORD_LESS_SINGUP_WITH_MOBILE_NUMBER("30", false, true, false, false, false, false, true, "mobile", true),
		SIGNUP_WITH_USERNAME_RECOVERY_NUMBER("22", false, false, true, true, true, false, true, "username", false),
		PASSWORD_LESS_SIGNUP_WITH_VERIFIED_EMAIL_OR_MOBILE("33", true, true, false, false, false, true, true, "emailormobile", true),
		PASSWORD_LESS_SIGNUP_WITH_UNVERIFIED_EMAIL_OR_VERIFIED_MOBILE("43", true, true, false, false, false, false, true, "emailormobile", false);

		private final String mode;
		private final String modeFieldName;
		/**
		 * Public final fields set once by the constructor, so callers read them directly without
		 * getters.
		 */
		public final boolean isEmailRequired, isMobileRequired, isRecoveryRequired, isUserNameResquired, isPasswordRequired, isFederatedMode;
		public final boolean isEmailOtpRequired, isMobileOtpRequired, isOTPRequired;

		SignupMode(String value, boolean isEmailRequired, boolean isMobileRequired, boolean isRecoveryRequired,
				boolean isUserNameResquired, boolean isPasswordRequired, boolean isEmailOtpRequired, boolean isMobileOtpRequired, String modeFieldName,boolean isFederatedMode) {
			mode = value;
			this.isEmailRequired = isEmailRequired;
			this.isMobileRequired = isMobileRequired;
			this.isRecoveryRequired = isRecoveryRequired;
			this.isUserNameResquired = isUserNameResquired;
			this.isPasswordRequired = isPasswordRequired;
			this.isEmailOtpRequired = isEmailOtpRequired;
			this.isMobileOtpRequired = isMobileOtpRequired;
			this.isFederatedMode = isFederatedMode;
			// OTP is required when either email or mobile OTP is. So SIGNUP_WITH_MOBILE_NUMBER is
			// true through mobile, and SIGNUP_WITH_EMAIL_CONFIRMATION is false.
			this.isOTPRequired = isEmailOtpRequired || isMobileOtpRequired;
			this.modeFieldName = modeFieldName;
		}

		public String getMode() {
			return mode;
		}

		/**
		 * An exact code match, so "01" gives SIGNUP_WITH_EMAIL_CONFIRMATION while "1" gives null.
		 * Invalid input also gives null.
		 */
		public static SignupMode getEnum(String mode) {
			if (Util.isValid(mode)) {
				for (SignupMode signupMode : SignupMode.values()) {
					if (signupMode.getMode().equals(mode)) {
						return signupMode;
					}
				}
			}
			return null;
		}
		
		public String getModeFieldName() {
			return this.modeFieldName;
		}
	}
	
	/**
	 * Compliance certificates. Each has a code, a name message key and a kind message key, and
	 * caches whether its PDF exists globally and per service.
	 */
	public enum CertificateType {
		
		ISO27001(0, "IAM.PRIVACY.CERTIFICATIONS.ISO27001", "IAM.PRIVACY.CERTIFICATES"),
		ISO27017(1, "IAM.PRIVACY.CERTIFICATIONS.ISO27017", "IAM.PRIVACY.CERTIFICATES"),
		ISO27018(2, "IAM.PRIVACY.CERTIFICATIONS.ISO27018", "IAM.PRIVACY.CERTIFICATES"),
		SOC2(3, "IAM.PRIVACY.CERTIFICATIONS.SOC", "IAM.PRIVACY.REPORTS"),
		PCI(4, "IAM.PRIVACY.CERTIFICATIONS.PCI", "IAM.PRIVACY.REPORTS"),
		ISO9001(5, "IAM.PRIVACY.CERTIFICATIONS.ISO9001", "IAM.PRIVACY.CERTIFICATES"),
		ISO27701(6, "IAM.PRIVACY.CERTIFICATIONS.ISO27701", "IAM.PRIVACY.CERTIFICATES"),
		SOC2HIPAA(7, "IAM.PRIVACY.CERTIFICATIONS.SOC2HIPAA", "IAM.PRIVACY.REPORTS"),
		SOC1(8, "IAM.PRIVACY.CERTIFICATIONS.SOC1", "IAM.PRIVACY.REPORTS"),
		ISO9001WCAG(9, "IAM.PRIVACY.CERTIFICATIONS.ISO9001WCAG", "IAM.PRIVACY.CERTIFICATES"),
		ISO22301(10, "IAM.PRIVACY.CERTIFICATIONS.ISO22301", "IAM.PRIVACY.CERTIFICATES"),
		GOBD(11, "IAM.PRIVACY.CERTIFICATIONS.GOBD", "IAM.PRIVACY.CERTIFICATES"),
		SOC1Audit(12, "IAM.PRIVACY.CERTIFICATIONS.SOC1.AUDIT.TRIAL", "IAM.PRIVACY.CERTIFICATES");
				
		int certType;
		String name;
		String cTypeName;
		/**
		 * Read from configuration when each constant is constructed. Only PCI (code 4) uses the
		 * result, to seed its per-service map.
		 */
		String[] pciCertServices = AccountsConfiguration.getConfiguration("pci.certificate.services", "Books,Inventory,Invoice,Subscriptions,Expense,Checkout,Commerce").split(",");
		Map<String, Integer> services = new HashMap<String, Integer>();
		/**
		 * -1 means not yet checked, 1 means the file exists and 0 means it does not. clearCache
		 * resets it to -1.
		 */
		int isSourceExist = -1;
		private CertificateType(int certType, String name, String cTypeName) {
			
			// Only PCI gets service keys, each starting at -1. For the other certificates,
			// services stays empty.
			if(certType == 4) {
				for(int i=0; i<pciCertServices.length; i++) {
					services.put(pciCertServices[i], -1);
				}
			}
			
			this.certType = certType;
			this.name = name;
			this.cTypeName = cTypeName;
		}
		
		public int getcertType() {
			return this.certType;
		}
		
		public String getCTypeName() {
			return I18NUtil.getMessage(cTypeName);
		}
		
		/**
		 * Reads "<lowercased name>.certificate.services" with no default, for example
		 * "pci.certificate.services" for PCI.
		 */
		public String getServices() {
			return AccountsConfiguration.getConfigurationValue(name().toLowerCase()+".certificate.services");
		}
				
		public String getName() {
			return I18NUtil.getMessage(this.name);
		}
		
		public static CertificateType getCertificateType(int certitype) {
			for(CertificateType t:CertificateType.values()) {
				if(t.getcertType()==certitype) {
					return t;
				}
			}
			return null;
		}
		
		public String getFolderPath() {
			return "CERTIFICATE" + "/" + name().toLowerCase() + "/";
		}
		
		/**
		 * For example, PCI with service "Alpha" gives "CERTIFICATE/pci/Alpha_pci.pdf". Without a
		 * valid service, a fixed prefix replaces the service name in the same folder.
		 */
		public String getFilePath(String serviceSpecific) {
			if (IAMUtil.isValid(serviceSpecific)) {
				return getFolderPath() + serviceSpecific + "_" + name().toLowerCase() + ".pdf";
			}
			return getFolderPath() + "zoho_" + name().toLowerCase() + ".pdf";
		}
		
		/**
		 * A null service checks the global file once and caches 0 or 1. A non-null service must be
		 * one of the keys the constructor placed in services; its result is cached after the first
		 * check.
		 */
		public boolean isCertificateExist(String serviceSpecific) {
			if (serviceSpecific == null && isSourceExist == -1) {
				isSourceExist = AccountsSetup.getInstance().isDFileExist(getFilePath(serviceSpecific))? 1 : 0;
			} else if (IAMUtil.isValid(serviceSpecific) && services.get(serviceSpecific) == -1) {
				services.put(serviceSpecific, AccountsSetup.getInstance().isDFileExist(getFilePath(serviceSpecific))? 1 : 0);
			}
			return serviceSpecific != null ? services.get(serviceSpecific) == 1 : isSourceExist == 1;
		}
	
		/**
		 * Resets every constant's global flag and every per-service value to -1. The service keys
		 * are kept, so the next isCertificateExist call checks the files again.
		 */
		public static void clearCache() {
			for (CertificateType t : CertificateType.values()) {
				t.isSourceExist = -1;
				t.services.replaceAll((key, value) -> -1);
			}
		}
	}
	
	/**
	 * Use cases counted separately by the brute-force controller; only the names are defined here.
	 */
	enum AdvanceBruteForceControllerUsecases{
		signin,newsignin,userTn,fAudit,recovery,reauth;
	}
	

	/**
	 * How a screen template supports client portals: optional or required customisation, a
	 * non-customised client copy, no support, or reuse of the parent template.
	 */
	public enum ClientTemplateType {
		Customized_Optional, NonCustomized, Customized_Mandatory, Unsupported, ParentOnly;
	}

	/**
	 * Screen templates. Each pairs a folder and a file name with its client portal support, and
	 * supplies the FreeMarker hash of common page values. Three constants override that hash.
	 */
	public enum ScreenFileTemplate {
		ACCOUNT_EMAIL_CONFIRMATION("Unauth", "account_confirmation.tpl"),
		NEW_ACCOUNT_EMAIL_CONFIRMATION("Unauth", "account_confirmation_new.tpl"),
		ACCOUNT_PASSWORD("Unauth", "account_password.tpl"),
		ACCOUNT_RECOVERY("Unauth", "AccountRecovery.tpl", ClientTemplateType.Customized_Optional),
		CLIENT_SIGNUP_CONFIRMATION("Unauth", "signup_confirmation.tpl", ClientTemplateType.Customized_Optional),
		RESET_IP("Unauth", "ResetIP.tpl"),
		GROUP_INVITATION("Unauth", "groupuserinvite.tpl"),
		SIGNIN("Unauth", "signin.tpl", ClientTemplateType.Customized_Optional),
		SMART_SIGNIN("Unauth", "smartsignin.tpl"),
		MULTIDC_SIGNIN("Unauth", "multidc_signin.tpl"),
		SIGNUP("Unauth", "signup.tpl", ClientTemplateType.Customized_Optional),
		ADD_PASSWORD("Unauth", "add_password.tpl", ClientTemplateType.Customized_Optional),
		CONFIRM("Unauth", "confirm.tpl", ClientTemplateType.Customized_Optional),
		NEW_CONFIRM("Unauth", "confirm_new.tpl", ClientTemplateType.Customized_Optional),
		ORG_INVITATION("Unauth", "orguserinvite.tpl"),
		ORG_MERGE_REQUEST("Unauth", "orgmergeinvite.tpl"),
		LOGOUT("Unauth", "logout.tpl", ClientTemplateType.ParentOnly),
		DOMAIN_VERIFY("Unauth", "VerifyDomain.tpl"),
		DOMAIN_REVERIFY("Unauth", "ReVerifyDomain.tpl"),
		WEB_SIGNIN("Unauth", "Weblogin.tpl"),
		UNAPPROVED_USER("Unauth", "unapproved-user.tpl", ClientTemplateType.ParentOnly),
		EMAIL_DETACH_ACTION("Unauth", "email-detach.tpl"),
		SIGNUP_STATIC("Unauth", "signup_static.tpl", ClientTemplateType.NonCustomized),
		OPENID_ASSOCIATE("Unauth", "openid_associate.tpl",ClientTemplateType.Customized_Optional),
		ONEAUTH_DOWNLOAD("Unauth", "oneauth-download.tpl"),
		PROFILE("Profile", "profile.tpl", ClientTemplateType.ParentOnly),
		SETTINGS("Settings", "settings.tpl"),
		LINKACCOUNT_CALLBACK("Settings","linkaccounts_callback.tpl"),
		CLOSEACCOUNT_CALLBACK("Settings","closeaccount_callback.tpl"),
		CLOSE_ACCOUNT("Settings", "closeaccount_new.tpl"),
		SECURITY("Security", "security.tpl", ClientTemplateType.ParentOnly),
		SESSIONS("Sessions", "sessions.tpl", ClientTemplateType.ParentOnly),
		MFA("MultiMFA", "MFA.tpl", ClientTemplateType.ParentOnly),
		GROUPS("Groups", "groups.tpl"),
		PRIVACY("Privacy", "privacy.tpl"),
		COMPLIANCE("Compliance", "compliance.tpl"),
		ORGANIZATION("Org", "org.tpl"),
		ACCOUNTS_INDEX("", "index.tpl", ClientTemplateType.Customized_Optional),
		PAYLOAD_ENCRYPTION("", "encryption.tpl", ClientTemplateType.ParentOnly),
		REAUTH_PAGE("", "reauth.tpl", ClientTemplateType.Customized_Optional) {
			@Override
			public SimpleHash getZAHash(HttpServletRequest request) {
				// Adds "iam_contextpath", built from the request context path and the data
				// handler's URI prefix, on top of the base hash.
				SimpleHash zaHash = super.getZAHash(request);
				zaHash.put("iam_contextpath",request.getContextPath()+ DataHandler.getInstance().getRequestUriPrefix());
				return zaHash;
			}
		},
		CONFIGURE("", "configure.tpl"),
		ENABLE_OPTIONAL_SIGNOUT("", "optional_signout.tpl", ClientTemplateType.Customized_Mandatory),
		ADD_SECONDARY_EMAIL("", "add_secondary_email.tpl") {
			@Override
			public SimpleHash getZAHash(HttpServletRequest request) {
				// The null is cast to ObjectWrapper to pick that SimpleHash constructor overload.
				// This variant uses shorter asset roots and leaves out the WMS entries.
				SimpleHash zaHash = new SimpleHash((ObjectWrapper) null);
				String cPath = request.getContextPath();
				zaHash.put("contextpath", cPath);
				zaHash.put("js_url", cPath + "/static");
				zaHash.put("css_url", cPath + "/styles");
				zaHash.put("img_url", cPath + "/images");
				zaHash.put("csrf_paramName", SecurityUtil.getCSRFParamName(request));
				zaHash.put("csrf_cookieName", SecurityUtil.getCSRFCookieName(request));
				zaHash.put("copyright_year", com.adventnet.iam.internal.Util.getCopyRightYear());
				return zaHash;
			}
		}, 
		INSTALL_APP_VERIFY("oauth", "app-verify.tpl"),
		GRANT_PAGE("oauth", "grant.tpl"),
		TFA_RECOVERY_UPDATE("Announcements", "tfa-recovery-update.tpl"),
		TIMEZONE_UPDATE("Announcements", "timezone-update.tpl"),
		CUSTOM_TOS_UPDATE("Announcements", "custom-tos-update.tpl"),
		TOS_UPDATE("Announcements", "tos-update.tpl"),
		OTP_FAILURE("Announcements", "otp-failure.tpl"),
		BLOCK_UNCONFIRMED("Announcements", "block-unconfirmed.tpl", ClientTemplateType.Customized_Optional),
		ADD_LOGIN_MOBILE("Announcements", "add-login-mobile.tpl", ClientTemplateType.Customized_Optional),
		BLOCK_SESSIONS("Announcements", "block-sessions.tpl", ClientTemplateType.Customized_Optional),
		SESSIONS_REMINDER("Announcements","sessions-reminder.tpl", ClientTemplateType.Customized_Optional),
		SIGNIN_BLOCK("Announcements","signin-block.tpl", ClientTemplateType.Customized_Optional),
		PROFILE_REVIEW("Announcements", "profile-review.tpl"),
		TFA_ENFORCEMENT("Announcements", "mfa-enforcement.tpl", ClientTemplateType.Customized_Optional),
		PFA_ENFORCEMENT("Announcements", "pfa-enforcement.tpl"),
		ADD_RECOVERY_MOBILE("Announcements", "add-recovery-mobile.tpl"),
		TFA_BANNER("Announcements", "tfa-banner.tpl"),
		LANGUAGE_CHANGE("Announcements", "language-update.tpl"),
		ONEAUTH_BANNER("Announcements", "oneauth-banner.tpl"),
		LOGIN_HISTORY("Announcements", "login-history.tpl"),
		ADD_RECOVERY("Announcements", "add-recovery.tpl"),
		VERIFY_EMAIL("Announcements", "verify-email.tpl"),
		APP_NOT_AVAILABLE("","app-not-available.tpl"),
		MOBILE_SESSION_REMINDER("Announcements", "mobile-session-reminder.tpl") {
			
			@Override
			public SimpleHash getZAHash(HttpServletRequest request) {
				SimpleHash zaHash = new SimpleHash((ObjectWrapper) null);
				String cPath = request.getContextPath();
				zaHash.put("contextpath", cPath);
				zaHash.put("csrf_paramName", SecurityUtil.getCSRFParamName(request));
				zaHash.put("csrf_cookieName", SecurityUtil.getCSRFCookieName(request));
				zaHash.put("copyright_year", com.adventnet.iam.internal.Util.getCopyRightYear());
				return zaHash;
			}
		};

		/**
		 * filepath is resolved once at construction, relative to the templates root; getPath adds
		 * the root on each call.
		 */
		private ScreenFileTemplate(String paTh, String screenname) {
			this.filepath = Util.getAsSystemFilePath(true, paTh, screenname);
			this.path = paTh;
			this.screenFileName = screenname;
		}
		
		private ScreenFileTemplate(String path, String screenname, ClientTemplateType type) {
			this.filepath = Util.getAsSystemFilePath(true, path, screenname);
			this.path = path;
			this.screenFileName = screenname;
			this.client_supporttype = type;
			
		}
		
		private String filepath=null;
		private String screenFileName=null;
		private String path=null;
		/**
		 * Declared after the constructors, yet still assigned before their bodies run, so only the
		 * three-argument constructor changes it from Unsupported.
		 */
		private ClientTemplateType client_supporttype = ClientTemplateType.Unsupported;
		private static final String CLIENT_PREFIX="client_";
		/**
		 * Recomputed on every call from the server home, as "../v2/ui/templates" under it.
		 */
		private String getPrefixPath() {
			return Util.getAsSystemFilePath(false, Util.getServerHome(),"..","v2","ui","templates");
		}
		
		public String getTemplateName() {
			return this.screenFileName;
		}
		
		public String getPath() {
			return getPrefixPath()+this.filepath;
		}
		
		public String getFolderPath() {
			return getPrefixPath()+ Util.getAsSystemFilePath(true, this.path);
		}
		
		/**
		 * Matches the constant name ignoring case, so "signin" gives SIGNIN. An unknown name gives
		 * null.
		 */
		public static ScreenFileTemplate getTemplate(String name) {
			for(ScreenFileTemplate tem : ScreenFileTemplate.values()) {
				if(tem.name().equalsIgnoreCase(name.toUpperCase())) {
					return tem;
				}
			}
			return null;
		}
		
		/**
		 * ParentOnly reuses the normal path. NonCustomized and Customized_Optional use a "client_"
		 * copy in the same folder, so SIGNIN maps to client_signin.tpl. Customized_Mandatory and
		 * Unsupported throw a RuntimeException.
		 */
		public String getClientPath() {
			if(client_supporttype == ClientTemplateType.ParentOnly) {
				return getPath();
			}else {
				if(client_supporttype == ClientTemplateType.NonCustomized || client_supporttype == ClientTemplateType.Customized_Optional) {
					return getPrefixPath()+ Util.getAsSystemFilePath(true, this.path, CLIENT_PREFIX+this.screenFileName);
				}
				throw new RuntimeException("Templete not supported for client");
			}
		}
		
		public SimpleHash getZAHash(HttpServletRequest request) {
			SimpleHash zaHash = new SimpleHash((ObjectWrapper) null);
			String cPath = request.getContextPath();
			zaHash.put("contextpath", cPath);
			zaHash.put("js_url", cPath + "/v2/components/js");
			zaHash.put("css_url", cPath + "/v2/components/css");
			zaHash.put("img_url", cPath + "/v2/components/images");
			zaHash.put("tpkg_url", cPath + "/v2/components/tp_pkg");
			zaHash.put("wmsjsurl", WebClientUtil.getWMSJSURL(request));
			zaHash.put("wmsjsintegrity", WebClientUtil.getWMSIntegritry(false));
			zaHash.put("wmsSRIValues", WebClientUtil.getWMSIntegritry(true));
			zaHash.put("csrf_paramName", SecurityUtil.getCSRFParamName(request));
			zaHash.put("csrf_cookieName", SecurityUtil.getCSRFCookieName(request));
			zaHash.put("copyright_year", com.adventnet.iam.internal.Util.getCopyRightYear());
			return zaHash;
		}
		
		/**
		 * True for any support type but Unsupported, which includes Customized_Mandatory and
		 * ParentOnly.
		 */
		public boolean isClientPortalSupported() {
			return client_supporttype != ClientTemplateType.Unsupported;
		}
		
		/**
		 * True for the two Customized types and false for NonCustomized, ParentOnly and
		 * Unsupported.
		 */
		public boolean isCustimationSupported() {
			return client_supporttype == ClientTemplateType.Customized_Mandatory || client_supporttype == ClientTemplateType.Customized_Optional;
		}
	}

	/**
	 * Most commonly used Content-Type identifiers.<br>
	 * <b>Static Fields of ContentTypeString: </b>
	 * <ul>
	 * <li>	PLAIN	</li>
	 * <li>	JSON	</li>
	 * <li>	XML		</li>
	 * <li>	PROTOBUF</li>
	 * <li>	HTML	</li>
	 * <li>	UNDEFINED</li>
	 *</ul>
	 */
	class ContentTypeString {
		public static final String PLAIN = "text/plain";
		public static final String JSON = "application/json";
		public static final String XML = "application/xml";
		public static final String PROTOBUF = "application/protobuf";
		public static final String HTML = "text/html";
		/**
		 * Points at the same string object as JSON, so an undefined type is sent as
		 * "application/json".
		 */
		public static final String UNDEFINED = JSON;
	}

	/**
	 * These status strings match, letter for letter, the CRM status values UserDetailsSyncUseCases
	 * passes.
	 */
	public static class CRMEmailStatus
	{
		public static final String CONFIRMED = "Confirmed";
		public static final String UNCONFIRMED = "Unconfirmed";
		public static final String SPAM = "Spam";
		public static final String INACTIVE = "Inactive";
		public static final String CLOSED = "Closed";
	}
	
	/**
	 * Subscription status codes: 1 is subscribed and 2 is unsubscribed.
	 */
	public static class CampaignsUserStatus {
		public static final int SUBSCRIBED = 1;
		public static final int UNSUBSCRIBED = 2;
	}
	
	/**
	 * Maps some screen templates to the name stored for them, and three of them also to an
	 * AccountsConstants screen.
	 */
	public enum ScreenTemplateMapping {
		
		SIGNIN(ScreenFileTemplate.SIGNIN, AccountsConstants.Screen.SIGNIN, "signin"), ADD_PASSWORD(ScreenFileTemplate.ADD_PASSWORD, AccountsConstants.Screen.ADD_PASSWORD, "add_password"), CONFIRM(
		ScreenFileTemplate.CONFIRM, AccountsConstants.Screen.CLIENT_ACCOUNT_CONFIRMATION, "confirm"), CONFIRM_NEW(
		ScreenFileTemplate.NEW_CONFIRM, null, "confirm_new"), CLIENT_SIGNUP_CONFIRMATION(
		ScreenFileTemplate.CLIENT_SIGNUP_CONFIRMATION, null, "signup_confirmation"), ACCOUNT_RECOVERY(
		ScreenFileTemplate.ACCOUNT_RECOVERY, null, "AccountRecovery"), BLOCK_UNCONFIRMED(
		ScreenFileTemplate.BLOCK_UNCONFIRMED, null, "block-unconfirmed"), BLOCK_SESSIONS(
		ScreenFileTemplate.BLOCK_SESSIONS, null, "block-sessions"),ADD_LOGIN_MOBILE(ScreenFileTemplate.ADD_LOGIN_MOBILE,null,"add-login-mobile"), SESSIONS_REMINDER(
		ScreenFileTemplate.SESSIONS_REMINDER, null, "sessions-reminder"), SIGNIN_BLOCK(
		ScreenFileTemplate.SIGNIN_BLOCK, null, "signin-block"), CLIENT_INDEX(
		ScreenFileTemplate.ACCOUNTS_INDEX, null, "index"), TFA_ENFORCEMENT(
		ScreenFileTemplate.TFA_ENFORCEMENT, null, "tfa_enforcement"), OPENID_ASSOCIATE(ScreenFileTemplate.OPENID_ASSOCIATE, null, "openid_associate"), REAUTH_PAGE(
		ScreenFileTemplate.REAUTH_PAGE, null, "reauth_page");

		private ScreenFileTemplate sft = null;
		private AccountsConstants.Screen sct = null;
		private String dbName = null;

		private ScreenTemplateMapping(ScreenFileTemplate tpl, AccountsConstants.Screen scr, String dbname) {
			this.sft = tpl;
			this.sct = scr;
			this.dbName = dbname;
		}

		private ScreenFileTemplate getScreenFileTemplate() {
			return sft;
		}

		private AccountsConstants.Screen getScreen() {
			return sct;
		}

		private String getDBName() {
			return dbName;
		}

		/**
		 * Mapped templates give their stored name, such as "signin" for SIGNIN. Any other template
		 * gives its own constant name, for example "GRANT_PAGE".
		 */
		public static String getDbName(ScreenFileTemplate tpl) {
			for (ScreenTemplateMapping tp : ScreenTemplateMapping.values()) {
				if (tp.getScreenFileTemplate() == tpl) {
					return tp.getDBName();
				}
			}
			return tpl.name();
		}

		/**
		 * Only SIGNIN, ADD_PASSWORD and CONFIRM map a screen. A null screen matches the first
		 * entry without one, so it gives "confirm_new"; any other unmapped screen gives null.
		 */
		public static String getDbName(AccountsConstants.Screen tpl) {
			for (ScreenTemplateMapping tp : ScreenTemplateMapping.values()) {
				if (tp.getScreen() == tpl) {
					return tp.getDBName();
				}
			}
			return null;
		}
	}

	/**
	 * Client portal settings. Each has a config name, whether it is an app account attribute,
	 * whether the API may set it, and an optional upper limit.
	 */
	public enum ClientPortalConfiguration
	{
		ADMIN_EMAILID("admin.emailid", true),
		ALLOW_SIGNUP("allow.signup", true),
		ALLOW_INVITED_USER_SIGNUP("allow.invited.user.signup", true),
		ALLOW_JWT_AUTO_PROVISION_USER("allow.jwt.auto.provision.user", true),
		JWT_USER_AUTO_CONFIRMATION("jwt.user.auto.confirmation", true),
		ALLOWED_CLIENT_LIMIT("allowed.client.limit", true),
		HIDE_APICONSOLE_CLIENTS("hide.apiconsole.others.clients", true),
		MAX_USERS("max.users", true, 50000),
		PRIMARY_ZAAID("primary.zaaid", false),
		DEFAULT_SIGNUP_MODE("default.signup.mode", true),
		SIGNUP_CAPTCHA_REQUIRED("signup.captcha.required", true),
		PHONEBRIDGE_ORGID_MAPPING("client.phonebridge.soid", false),
		PHONEBRIDGE_REFRESH_TOKEN("client.phonebridge.refreshtoken", false),
		MTS_APP_ID("mts.appID", false),
		MTS_APP_SECRET("mts.appSecret", false),
		REPLYTO_EMAIL("replyto.emailid", true),
		ENABLE_HOME_PAGE("IS_NEW_UI_ALLOWED_FOR_CP", false),
		ENABLE_ANNOUNCEMENT("announcement.enabled", false),
		ENABLE_SIGNUP_ON_SIGNIN("enable.signup.on.signin", false),
		ALLOW_UNCONFIRMED_SIGNIN_MODE("allow.unconfirmed.primary.signin.mode", false),
		ENABLE_SIGNIN_ON_RECOVERY("enable.signin.on.recovery", false),
		IDP_URL_BACKWARD_COMPATIBILITY("IDP.url.backward.compatibility", false),
		IDP_URL_COMPATIBILITY_WITH_ACCOUNTS_DOMAIN("idp.url.compatibility.with.accounts.domain", false),
		IDP_ACS_URL_IN_PRIMARY_DOMAIN("idp.acs.url.in.primary.domain", false),
		PORTAL_PARENT_ID("portal.parent.id", false),
		INVITE_CONFIRM_DAYS("confirmation.period", true, 30),
		ENABLE_PORTAL_SMS("portal.enable.sms", true),
		ENABLE_NEW_SIGNIN("enable.newsignin", false),
		ADMIN_APPROVAL_REQUIRED_FOR_SIGNUP("admin.approval.required.for.signup", false),
		UNAPPROVED_USERS_LIMIT("unapproved.users.limit", false),
		ENABLE_AUTO_APPROVED_SIGNUP("enable.auto.approved.signup", false),
		DISABLE_APPACCOUNT_MEMBER_ADDITION("disable.appaccount.member.addition", false),
		ADD_USERS_APPACCOUNT("add.users.appaccount", false),
		CUSTOM_DOMAIN_NAME("custom.domain.name", false),
		PORTAL_LOGIN_AGENT_REDIRECTION("portal.login.redirect.agentflow", false),
		ENABLE_MAGIC_LINK_SIGNIN("enable.magic.link.signin", false),
		MAGIC_LINK_VALIDITIY_IN_HOURS("magic.link.validity", false, 24),
		VERIFY_EMAIL_FOR_VERIFIED_DOMAIN("verify.email.for.verified.domain", false),
		AUTOCOMPLETE_OFF("signin.autocomplete.off", false),
		SIGNIN_EMAIL_ONLY("signin.email.only", false),
		SIGNIN_MOBILE_ONLY("signin.mobile.only", false),
		DISABLE_SECURITY_CAPTCHA("disable.security.captcha", false),
		MAIL360_REFRESH_TOKEN("client.mail360.refreshtoken", false),
		MAIL360_ACCOUNTID("client.mail360.accountid", false),
		MAIL360_SEND_MAIL_FROM("client.mail360.send.mail.from", false),
		PORTAL_MIGRATING_MODE("portal.migrating.mode", false),
		PORTAL_MFA_ISSUER_NAME("portal.mfa.issuer.name", false),
		CLIENT_ALLOWED_IDPS("client.allowed.idps", false),
		MAIL_TO_LABEL_FORMAT("mail.to.label.format", false),
		FAILED_ZSOIDORZAAID_MAPPING("failed.zsoidOrZaaid.mapping", true),
		DISABLE_MFA_STATUS_MAIL("disable.mfa.status.mail", false),
		DISABLE_NEW_SIGNIN("disable.newsignin", false, false),
		OIDC_JIT_PROVISIONING("oidc.jit.provisioning", false);

		private String configName;
		private boolean isAppAccountAttribute;
		/**
		 * Only DISABLE_NEW_SIGNIN turns API configuration off. Only MAX_USERS (50000),
		 * INVITE_CONFIRM_DAYS (30) and MAGIC_LINK_VALIDITIY_IN_HOURS (24) set a limit; the rest
		 * keep -1.
		 */
		private boolean isConfigurableByAPI = true;
		private int maxLimit=-1;

		ClientPortalConfiguration(String configName, boolean isAppAccountAttribute)
		{
			this.configName = configName;
			this.isAppAccountAttribute = isAppAccountAttribute;
		}

		ClientPortalConfiguration(String configName, boolean isAppAccountAttribute, int maxLimit)
		{
			this.configName = configName;
			this.isAppAccountAttribute = isAppAccountAttribute;
			this.maxLimit = maxLimit;
		}

		ClientPortalConfiguration(String configName, boolean isAppAccountAttribute, boolean isConfigurableByAPI)
		{
			this.configName = configName;
			this.isAppAccountAttribute = isAppAccountAttribute;
			this.isConfigurableByAPI = isConfigurableByAPI;
		}

		public String getConfigName() {
			return this.configName;
		}

		public boolean getIsAppAccountAttribute() {
			return this.isAppAccountAttribute;
		}

		public boolean getIsConfigurableByAPI() {
			return this.isConfigurableByAPI;
		}

		public int getMaxLimit() {
			return this.maxLimit;
		}

		/**
		 * Matches config names ignoring case, so "MAX.USERS" gives MAX_USERS. A null or unknown
		 * name gives null.
		 */
		public static ClientPortalConfiguration getConfiguration(String configName){
			if(configName != null){
				for(ClientPortalConfiguration cpc : ClientPortalConfiguration.values()){
					if(cpc.getConfigName().equalsIgnoreCase(configName)){
						return cpc;
					}
				}
			}
			return null;
		}

		/**
		 * Builds a new list of the names of settings that are not app account attributes, in
		 * declaration order, starting with "primary.zaaid".
		 */
		public static List<String> getZAIDConfigNames()
		{
			List<String> ZAIDConfigNames = new ArrayList<String>();
			for(ClientPortalConfiguration cpc : ClientPortalConfiguration.values()){
				if(!cpc.getIsAppAccountAttribute()){
					ZAIDConfigNames.add(cpc.getConfigName());
				}
			}
			return ZAIDConfigNames;
		}
	}
	
	/**
	 * Identity provider kinds with codes 0 to 4. SAML_SP and OIDC_SP are built with isIDP false;
	 * the others keep the default true.
	 */
	public static enum IdentityProviderType
	{
		SAML(0),
		OIDC(1),
		SAML_SP(2, false),
		OIDC_SP(3, false),
		OAUTH(4);

		private int idpType;
		private boolean isIDP = true;

		private IdentityProviderType(int idpType)
		{
			this.idpType = idpType;
		}

		private IdentityProviderType(int idpType, boolean isIDP)
		{
			this(idpType);
			this.isIDP = isIDP;
		}

		public int getIDPType()
		{
			return idpType;
		}
		
		public boolean isIDP()
		{
			return isIDP;
		}
	}
	
	/**
	 * One field of a sign-in banner: its key, the name of its ContentType, and a text limit. The
	 * limit is -1 when the two-argument constructor is used.
	 */
	public static class BannerComponent {
		
		public enum ContentType {
			TEXT, URL, IMAGE;
		}
		
		String keyName = null;
		String contentType = null;
		/**
		 * -1 marks the absence of a limit; TEXT components in ServiceBannerType set limits from 35
		 * to 250.
		 */
		int textlimit = -1;
				
		BannerComponent(String keyName,String contentType) {
			this.keyName = keyName;
			this.contentType = contentType;
		}
		BannerComponent(String keyName,String contentType,int textlimit) {
			this.keyName = keyName;
			this.contentType = contentType;
			this.textlimit = textlimit;
		}
		
		public String getContentType() {
			return contentType;
		}
		
		public int getTextLimit() {
			return textlimit;
		}
		
		public String getKeyName() {
			return keyName;
		}
	}
	
	/**
	 * Sign-in banner layouts 1 to 6, each naming its template file and the components it takes, in
	 * order.
	 */
	public enum ServiceBannerType {
		
		BANNER1(1,"signin_banner1.tpl",new BannerComponent("HEADING",BannerComponent.ContentType.TEXT.name(),35),new BannerComponent("IMAGE",BannerComponent.ContentType.URL.name()),new BannerComponent("CONTENT",BannerComponent.ContentType.TEXT.name(),100),new BannerComponent("LEARNMOREURL",BannerComponent.ContentType.URL.name())),
		BANNER2(2,"signin_banner2.tpl",new BannerComponent("HEADING",BannerComponent.ContentType.TEXT.name(),35),new BannerComponent("IMAGE",BannerComponent.ContentType.URL.name()),new BannerComponent("CONTENT",BannerComponent.ContentType.TEXT.name(),160)),
		BANNER3(3,"signin_banner3.tpl",new BannerComponent("HEADING",BannerComponent.ContentType.TEXT.name(),70),new BannerComponent("IMAGE",BannerComponent.ContentType.URL.name()),new BannerComponent("CONTENT",BannerComponent.ContentType.TEXT.name(),200)),
		BANNER4(4,"signin_banner4.tpl",new BannerComponent("IMAGE",BannerComponent.ContentType.URL.name()),new BannerComponent("LEARNMOREURL",BannerComponent.ContentType.URL.name()),new BannerComponent("CONTENT",BannerComponent.ContentType.TEXT.name(),250)),
		BANNER5(5,"signin_banner5.tpl",new BannerComponent("IMAGE",BannerComponent.ContentType.IMAGE.name())),
		BANNER6(6,"signin_banner6.tpl",new BannerComponent("IMAGE",BannerComponent.ContentType.IMAGE.name()),new BannerComponent("LEARNMOREURL",BannerComponent.ContentType.URL.name()));
		
		String bannertemplate = null;
		int bannerId;
		BannerComponent components[]; 

		ServiceBannerType(int bannerId,String templateName,BannerComponent ...components) {
			this.bannerId = bannerId;
			this.bannertemplate = templateName;
			this.components = components;
		}
		
		public int getBannerId() {
			return bannerId;
		}
		
		public String getBannertemplateName() {
			return bannertemplate;
		}
		
		public BannerComponent [] getBannerComponent() {
			return components;
		}

		public static ServiceBannerType getBannerType(int bannerId) {
			// Ids outside 1 to the number of constants give null before the scan. Banner ids must
			// therefore stay contiguous from 1, or a higher id would be rejected here.
			if(bannerId > 0 && ServiceBannerType.values().length >= bannerId) {
				for (ServiceBannerType sb : ServiceBannerType.values()) {
					if(sb.getBannerId() == bannerId){
						return sb;
					}
				}
			}
			return null;
		}

		/**
		 * The same banner directory under the server home is returned for every layout. The file
		 * name comes from getBannertemplateName.
		 */
		public String getTemplatePath(){
			return Util.getAsSystemFilePath(false, Util.getServerHome(), "conf", "Accounts", "data", "system", "banner");
		}
	}

	/**
	 * Custom terms modes: ORG_BASED is 0, AUTHDOMAIN_BASED is 1, and NONE is -1.
	 */
	enum CustomTOSEnabled {
		ORG_BASED(0), AUTHDOMAIN_BASED(1), NONE(-1);
		
		private int enabledVal;
		
		private CustomTOSEnabled(int enabledVal) {
			this.enabledVal = enabledVal;
		}
		
		public int getValue()
		{
			return enabledVal;
		}
		
	}

	/**
	 * Client portal SMS templates, each tied to an SMS use case and a template type name. One has
	 * a fallback template.
	 */
	public enum ClientPortalSMS {
		SIGNUP_OTP(AccountsConstants.ClientPortalTemplate.SIGNUP_OTP_SMS, MobileSMSUseCase.signup, "signup"), 
		SIGNIN_OTP(AccountsConstants.ClientPortalTemplate.SIGNIN_OTP_SMS, MobileSMSUseCase.signin, "signin"), 
		FORGOT_PASSWORD_OTP(AccountsConstants.ClientPortalTemplate.FORGOT_PASSWORD_OTP_SMS, MobileSMSUseCase.fp, "forgotpwd"), 
		INVITE_USER(AccountsConstants.ClientPortalTemplate.INVITE_USER_SMS, MobileSMSUseCase.invite_portal_user, "invitation"), 
		UPDATE_USER_MOBILE(AccountsConstants.ClientPortalTemplate.UPDATE_USER_MOBILE_SMS, MobileSMSUseCase.update_portal_user_mobile, "updatemobile"),
		ADD_LOGIN_MOBILE_OTP(AccountsConstants.ClientPortalTemplate.ADD_LOGIN_MOBILE_SMS, MobileSMSUseCase.add_login_mobile, "addloginmobile"),
		/**
		 * RELOGIN falls back to SIGNIN_OTP, which must be declared earlier in the list for the
		 * reference to be built.
		 */
		RELOGIN(AccountsConstants.ClientPortalTemplate.RELOGIN_SMS, MobileSMSUseCase.relogin, "relogin", SIGNIN_OTP);

		private AccountsConstants.ClientPortalTemplate template = null;
		private MobileSMSUseCase usecase = null;
		private String templateType = null;
		private ClientPortalSMS fallbackSMS = null;

		private ClientPortalSMS(AccountsConstants.ClientPortalTemplate template, MobileSMSUseCase usecase, String templateType)
		{
			this.template = template;
			this.usecase = usecase;
			this.templateType = templateType;
		}

		private ClientPortalSMS(AccountsConstants.ClientPortalTemplate template, MobileSMSUseCase usecase, String templateType, ClientPortalSMS fallbackSMS)
		{
			this.template = template;
			this.usecase = usecase;
			this.templateType = templateType;
			this.fallbackSMS = fallbackSMS;
		}

		public AccountsConstants.ClientPortalTemplate getTemplate()
		{
			return this.template;
		}

		public MobileSMSUseCase getUsecase()
		{
			return this.usecase;
		}
		
		public ClientPortalSMS getFallbackSMS()
		{
			return this.fallbackSMS;
		}

		public String getTemplateType()
		{
			return this.templateType;
		}

		/**
		 * Compares use case codes. Since the codes are unique, this matches by use case; signin
		 * gives SIGNIN_OTP, and signin_resend, which is not listed, gives null.
		 */
		public static ClientPortalSMS getClientPortalSMS(MobileSMSUseCase usecase)
		{
			for(ClientPortalSMS sms : ClientPortalSMS.values())
			{
				if(sms.usecase.value == usecase.value)
				{
					return sms;
				}
			}
			return null;
		}
	}

	/**
	 * Property names stored with TFA recovery codes. The browser and OS keys use lower-case forms
	 * that differ from the constant names.
	 */
	enum TFARecoveryCodesProperties {
		TFA_RECOVERY_PREFERENCE("TFA_RECOVERY_PREFERENCE"), 
		TFA_RECOVERY_LAST_UPDATED_TIME("TFA_RECOVERY_LAST_UPDATED_TIME"), 
		TFA_BROWSER_KEY("browser_name"),
		TFA_BKPCODES_INFO("TFA_BKPCODES_INFO"), 
		TFA_OS_KEY("OS_name");

		private String propVal;

		private TFARecoveryCodesProperties(String propVal) {
			this.propVal = propVal;
		}

		public String getValue() {
			return this.propVal;
		}
	}

	/**
	 * Job states 0 to 2. The -1 initializer is always replaced by the constructor.
	 */
	enum SheduledJobStatus {
		INITED(0), PROCESSED(1), ERROR(2);

		private int value = -1;

		private SheduledJobStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * Portal merge scheduler steps, numbered 1 to 3 in the order preview, merge and cleanup.
	 */
	enum PortalSchedulerType {
		PORTAL_MERGE_PREVIEW(1), PORTAL_MERGE(2), PORTAL_MERGE_CLEANUP(3);

		private int type = -1;

		private PortalSchedulerType(int type) {
			this.type = type;
		}

		public int getType() {
			return this.type;
		}
	}

	/**
	 * SSO kit actions with their lower-case action strings.
	 */
	enum SSOKitAction
	{
		VERIFY_EMAIL("verify_email"), REAUTH("reauth"), CLOSE_ACCOUNT("close_account"), SCOPE_ENHANCEMENT("scope_enhancement"), SECONDARY_EMAIL("secondary_email"),WEBSESSION("websession");
	
		private String action = null;
	
		private SSOKitAction(String action) {
			this.action = action;
		}
	
		public String getAction()
		{
			return this.action;
		}
	}

	/**
	 * Known browsers, each with the substring matched against a user agent's browser name, an
	 * image class and a display message key.
	 */
	public static enum UserAgentDetails {
			
			//browername,imageclassname & isDeviceName-Key associated with the display name in.properties,
			// NOTE:To add a new device name we have to add the details into this enum 

			 CHROME("chrome", "googlechrome", "IAM.BROWSER.NAME.CHROME")
			,FIREFOX("firefox", "firefox", "IAM.BROWSER.NAME.FIREFOX")
			,OPERA("opera", "opera", "IAM.BROWSER.NAME.OPERA")
			,EDG("edg", "microsoftedge", "IAM.BROWSER.NAME.EDGE")
			,IE("ie", "internetexplorer", "IAM.BROWSER.NAME.IE")
			,SAFARI("safari", "safari", "IAM.BROWSER.NAME.SAFARI")
			,CLIQ("cliq", "zohocliq", "ZOHO.ZohoChat.DISP")
			,ARATTAI("arattai", "arattai", "ZOHO.ZohoArattai.DISP")
			,UNKNOWN("unknown", "browserunknown", "IAM.BROWSER.NAME.UNKNOWN")
			;

			private final String browserName;
			private final String browserImage;
			private final String i18NKey;

			private UserAgentDetails(String browserName, String browserImage, String i18NKey) {
				this.browserName = browserName;
				this.browserImage = browserImage;
				this.i18NKey = i18NKey;
			}

			public String getBrowserName() {
				return this.browserName;
			}

			public String getBrowserImage() {
				return this.browserImage;
			}

			public String getBrowserI18NKey() {
				return this.i18NKey;
			}

			/**
			 * Returns  the JSONObject Contains Device details(Like--browser_name,image classname and browser version)for the given user agent
			 *@param userAgent
			 * @return
			 */
			public static JSONObject getDetails(UserAgent userAgent) {
				JSONObject browserDetails = new JSONObject();
				try {
					// A null agent, or one whose browser name is "Other", gets the unknown name
					// and image with no version fields.
					if (userAgent == null || "Other".equals(userAgent.getBrowserName())) {
						browserDetails.put("browser_name", I18NUtil.getMessage(UNKNOWN.getBrowserI18NKey()));
						browserDetails.put("browser_image", UNKNOWN.getBrowserImage());
						return browserDetails;
					}
					// The first constant in declaration order whose substring appears in the
					// lowercased browser name wins. So a name containing both "chrome" and
					// "safari" maps to CHROME, and "Edge" maps to EDG through "edg".
					for (UserAgentDetails bd : UserAgentDetails.values()) {
						if (userAgent.getBrowserName().toLowerCase().contains(bd.getBrowserName())) {
							browserDetails.put("browser_name", I18NUtil.getMessage(bd.getBrowserI18NKey()));
							browserDetails.put("browser_image", bd.getBrowserImage());
							browserDetails.put("version", userAgent.getBrowserMajorVersion());
							// "bversion" is built as major, then ".minor" when minor is above -1,
							// then ".patch" when patch is also above -1. So 120, 0, 6 gives
							// "120.0.6", and a minor of -1 gives "120".
							browserDetails.put("bversion", userAgent.getBrowserMajorVersion() + (userAgent.getBrowserMinorVersion() > -1 ? ("." + userAgent.getBrowserMinorVersion() + (userAgent.getBrowserPatchVersion() > -1 ? "." + userAgent.getBrowserPatchVersion() : "")) : ""));
							return browserDetails;
						}
					}
					// When no substring matches, the unknown name and image are used, again
					// without version fields.
					browserDetails.put("browser_name", I18NUtil.getMessage(UNKNOWN.getBrowserI18NKey()));
					browserDetails.put("browser_image", UNKNOWN.getBrowserImage());
				} catch (Exception e) {
					AccountsInternalConst.LOGGER.log(Level.WARNING, "Error while searching the browser details ", e);
				}
				return browserDetails;
			}
		}

        /**
         * Sign-in URL parameters. Only SERVICEURL is flagged for URL encoding; the rest are passed
         * as they are.
         */
        public static enum SigninParam {
		
		 	SERVICENAME("servicename", false)
			,SERVICE_LANGUAGE("service_language", false)
			,CSS_URL("css_url", false)
			,HIDE_FP("hide_fp", false)
			,HIDE_FS("hide_fs", false)
			,HIDEZOHO("hidezoho", false)
			,HIDEGOOGLESIGNIN("hidegooglesignin", false)
			,HIDEFBCONNECT("hidefbconnect", false)
			,HIDELINKEDIN("hidelinkedin", false)
			,HIDEAZURE("hideazure", false)
			,HIDEAPPLE("hideapple", false)
			,HIDE_CHANGE("hide_change", false)
			,DARKMODE("darkmode", false)
			,EMAIL_READONLY("email_readonly", false)
			,ORGTYPE("orgtype", false)
			,LOAD_IFRAME("load_iframe", false)
			,SERVICEURL("serviceurl", true);

			private String paramName = null;
		
			private boolean isURLEncode = false;
		
			private SigninParam(String paramName, boolean isURLEncode){
				this.paramName = paramName;
				this.isURLEncode = isURLEncode;
			}
		
			public boolean getIsURLEncode() {
				return this.isURLEncode;
			}
		
			public String getParamName() {
				return this.paramName;
			}
		}
		
		/**
		 * JVM cache groups, each clearing its own caches. clearCache is abstract, so every
		 * constant must supply a body.
		 */
		public static enum JVMCacheUseCase {
			
			DomainSchedularCleaner{				
				@Override
				public void clearCache() {
					UnverifiedDomainCleaner.clearCache();
				}				
			},
			LauncherCacheCleaner{				
				@Override
				public void clearCache() {
					// Clears all app configuration first and then the launcher info cache, passing
					// null.
					AppConfiguration.clearAllConfiguration();
					ServiceAPIAgentCacheImpl.clearLauncherInfoCache(null);
				}				
			},			
			DataCenterConfigurationCleaner{				
				@Override
				public void clearCache() {
					DataCenterConfiguration.clearCache();
				}				
			},
			CacheClusterCleaner{				
				@Override
				public void clearCache() {
					// Reinitialises the cache configuration first, then clears the Redis message
					// interface when one exists.
					CacheAPIRestProtoImpl.reInitCacheConfigs();
					if(RedisMessageInterface.getInstance() != null){
						RedisMessageInterface.getInstance().clear();
					}
				}				
			},
			;
			
			/**
			 * Clears the groups in declaration order. There is no catch, so an exception from one
			 * group stops the loop and leaves later groups uncleared.
			 */
			public static void clearAllCache() {
				JVMCacheUseCase[] useCases = JVMCacheUseCase.values();
				for (JVMCacheUseCase usecase : useCases) {
					usecase.clearCache();
				}
			}
			public abstract void clearCache();
		}
		
		/**
		 * Detach actions: DELETE_EMAIL is 0 and CLOSE_ACCOUNT is 1.
		 */
		public static enum DetachEmailAction {

		DELETE_EMAIL(0),
		CLOSE_ACCOUNT(1);

		private int type = -1;

		private DetachEmailAction(int type) {
			this.type = type;
		}

		public int getType() {
			return this.type;
		}

		/**
		 * Negative types give null without a scan, and so does an unmatched type such as 2.
		 */
		public static DetachEmailAction getAction(int type) {
			if (type > -1) {
				DetachEmailAction[] actions = DetachEmailAction.values();
				for (DetachEmailAction action : actions) {
					if (action.getType() == type) {
						return action;
					}
				}
			}
			return null;
		}

	}
	
	/**
	 * Labels of the encryption keys used by the server. The ACCOUNTS_EAR_SECRET_LABEL and
	 * RECOVERY_SECRET_KEYLABEL labels repeat interface constants of the same names as separate
	 * literals. The default crypto key-label pattern in ServiceSpecificConfigurations joins the
	 * IAM_SECRET_KEYLABEL and IAM_AGENT_SECRET_KEYLABEL labels with '|'.
	 */
	public static enum AccountsEARLabel {

		IAM_SECRET_KEYLABEL("iamsecret"),
		RECOVERY_SECRET_KEYLABEL("recovery_secret"),
		JWT_AUTH_KEY_SECRET_LABEL("jwt.auth.key.secret.label"),
		DEVICE_TOTP_SECRET_LABEL("device.totp.secret.label"),
		ACCOUNTS_EAR_SECRET_LABEL("accounts.ear.secret.label"),
		CROSSDC_ACCOUNTS_EAR_SECRET_LABEL("crossdc.accounts.ear.secret.label"),
		ACCOUNTS_EAR_SECRET_LABEL_V2("accounts.ear.secret.label.v2"),
		OPENID_STATE_SECRET_LABEL("ZGOAUTHTSE"),
		IAM_AGENT_SECRET_KEYLABEL("iamagentsecret"),
		MDM_ENC_SECRET_LABEL("mdm.enc.secret.label"),
		CERTIFICATE_KEY_SECRET_LABEL("certificate.key.secret.label");

		private AccountsEARLabel(String label) {
			this.label = label;
		}

		public String getLabel() {
			return this.label;
		}

		/**
		 * Declared after the constructor but initialised before its body runs, so the label passed
		 * in is kept.
		 */
		private String label = null;
	}

	/**
	 * Pairs each signup form field with the name it takes in the pushed data.
	 */
	static enum CRMPushSignupFields{
		MARKREF("ref_value", "MarkRef"),
		MOBILE("r_address/1.phone", "Mobile"),
		COUNTRY_CODE("country_code", "CountryCode"),
		SIGNUP_EDITION("signup_edition", "signup_edition"),
		ZIP_IP("x_tempIpCountry", "zip_ip"),
		EMPLOYEE_COUNT("x_employee_count", "EmployeeCount"),
		DESIGNATION("x_designation", "designation"),
		COMPANY_NAME("x_company_name", "company_name"),
		CITY("x_city","city"),
		LEAD_SOURCE("x_lead_source", "lead_source");

		private String signupFieldName;
		private String cdpFieldName;
		
		CRMPushSignupFields(String signupFieldName, String cdpFieldName) {
			this.signupFieldName = signupFieldName;
			this.cdpFieldName = cdpFieldName;
		}
		
		public String getSignupFieldName() {
			return this.signupFieldName;
		}
		
		public String getCdpFieldName() {
			return this.cdpFieldName;
		}
	}

	/**
	 * Key names for the data pushed to CRM; most differ in case from the constant name.
	 */
	static enum CRMPushDataKey{
		USECASE("UseCase"),
		ZID("Zid"),
		SERVICE_NAME("ServiceName"),
		ADMIN_ZUID("AdminZuid"),
		NEW_OWNER_ZUID("NewOwnerZuid"),
		IP_ADDRESS("IP_address"),
		AUDITED_TIME("AuditedTime");

		private String key;
		
		CRMPushDataKey(String key) {
			this.key = key;
		}
		
		public String getKey() {
			return this.key;
		}
	}

	/**
	 * Threshold levels; getLevel returns the constant name.
	 */
	public static enum PortalUserThreshold{
		SERVICE,
		PORTAL;
		public String getLevel(){
			return this.name();
		}
	}
	
	/**
	 * Page sections with ids 0 to 2. Negative or unmatched ids give null.
	 */
	static enum DOMNode {
		HEADER(0), BODY(1),FOOTER(2);

		private int nodeId = -1;

		private DOMNode(int nodeId) {
			this.nodeId = nodeId;
		}

		public int getNodeId() {
			return this.nodeId;
		}

		public static DOMNode getNode(int nodeId) {
			if (nodeId > -1) {
				DOMNode[] nodes = DOMNode.values();
				for (DOMNode node : nodes) {
					if (node.getNodeId() == nodeId) {
						return node;
					}
				}
			}
			return null;
		}
	}

		/**
		 * One-time portal jobs. Each job name equals the simple name of the class it carries.
		 */
		public static enum PortalOneTimeJob {
 
		DELETE_CLIENTPORTAL("PortalDeleteJob", PortalDeleteJob.class),
		CHANGE_USER_STATUS_FOR_BULK_USERS("PortalBulkUsersChangeUserStatusJob", PortalBulkUsersChangeUserStatusJob.class),
		DELETE_BULK_USERS("PortalBulkUsersDeleteJob", PortalBulkUsersDeleteJob.class)
		;

		private final String portalOneTimeJob;
		private final Class portalOneTimeJobClass;

		private PortalOneTimeJob(String jobName, Class jobClass) {
			portalOneTimeJob = jobName;
			portalOneTimeJobClass = jobClass;
		}

		public String getPortalOneTimeJob() {
			return this.portalOneTimeJob;
		}

		public Class getPortalOneTimeJobClass() {
			return this.portalOneTimeJobClass;
		}
	}

	/**
	 * Session expiry policies for mobile clients, with codes 0 to 3. An unmatched code gives
	 * NO_EXP_ALL.
	 */
	static enum MobileClientSessionPolicy {
		SET_EXP_FOR_ALL(0),SET_EXP_FOR_FEW(1),NO_EXP_FEW(2),NO_EXP_ALL(3);

		private int policyType;

        MobileClientSessionPolicy(int policyType){
			this.policyType = policyType;
		}

		public int getType() {
			return this.policyType;
		}

		public static MobileClientSessionPolicy getSessionPolicy(int type) {
			MobileClientSessionPolicy[] policy = MobileClientSessionPolicy.values();
			for (MobileClientSessionPolicy p : policy) {
				if (p.getType() == type) {
					return p;
				}
			}
			return NO_EXP_ALL;
		}
	}

	/**
	 * Allowed keys for invitation arguments. They are matched exactly as stored, with mixed case
	 * such as "ZOID" and "zarid".
	 */
	static enum InvitationArgsData {
		ORG_NAME("ORG_NAME"),
		CALLBACK("callback"),
		INVITATION_LANGUAGE("invitation_language"),
		TEMPLATE_ID("TEMPLATE_ID"),
		DISPLAY_NAME("DISPLAY_NAME"),
		IS_UNVERIFIED_INVITATION("IS_UNVERIFIED_INVITATION"),
		SKIP_ADDINGTOSERVICEORG("skipAddingToServiceOrg"),
		PRE_CALLBACK("precallback"),
		EXPIRY_DAYS("EXPIRY_DAYS"),
		REPLY_TO("REPLY_TO"),
		MEMBER_ADDITION_MODE("member_addition_mode"),
		ADD_TO_ORG("ADD_TO_ORG"),
		ZOID("ZOID"),
		ZARID("zarid");

		private  static final List<String> KEY_NAMES;
		private String name;
        InvitationArgsData(String name){
			this.name = name;
		}

		static {
			// This static block runs after every constant has been constructed, so values() is
			// complete here. KEY_NAMES is still null while the constructors run.
			List<String> names = new ArrayList<>();
			for (InvitationArgsData argsData : InvitationArgsData.values()){
				names.add(argsData.getKeyName());
			}
			KEY_NAMES = Collections.unmodifiableList(names);
		}

		public String getKeyName(){
			return this.name;
		}

		/**
		 * A case-sensitive lookup in the unmodifiable list, so "ZOID" is found and "zoid" is not.
		 */
		public static boolean containsKey(String keyname){
			return KEY_NAMES.contains(keyname);
		}
	}
	

    /**
     * Device platforms with codes 0 to 5. Both lookups fall back to NONE instead of null.
     */
    public enum MobileDevicesType {
        IOS(0),
        ANDROID(1),
        WINDOWS(2),
        LINUX(3),
        MAC(4),
        NONE(5);
        
        int deviceOrdinal;
        private MobileDevicesType(int deviceOrdinal)
        {
            this.deviceOrdinal = deviceOrdinal;
        }
        public static MobileDevicesType getDeviceType(int deviceType)
        {
            for(MobileDevicesType type : MobileDevicesType.values())
            {
                if(deviceType == type.getDeviceOrdinal())
                {
                    return type;
                }
            }
            return MobileDevicesType.NONE;
        }
        public static MobileDevicesType getDeviceType(String deviceName)
        {
            if(Util.isValid(deviceName))
            {
                for(MobileDevicesType type : MobileDevicesType.values())
                {
                    if(type.name().equalsIgnoreCase(deviceName))
                    {
                        return type;
                    }
                }
            }
            return MobileDevicesType.NONE;
        }
        public int getDeviceOrdinal()
        {
            return this.deviceOrdinal;
        }
    }

	/**
	 * SAML NameID options. Every NameIDs constant is currently built with isNameID true.
	 */
	static class SAMLNameId
	{

		public static enum NameIDs
		{
			EMAIL_ID(1, true), FIRST_NAME(2, true), LAST_NAME(3, true), FULL_NAME(4, true), USER_NAME(5, true);

			private int nameIdAsInt = -1;
			private boolean isNameID = false;

			private NameIDs(int id, boolean isnameID)
			{
				this.nameIdAsInt = id;
				this.isNameID = isnameID;
			}

			public int getID()
			{
				return this.nameIdAsInt;
			}

			public boolean isNameIDSupported()
			{
				return this.isNameID;
			}
		}

		/**
		 * Returns the id of a supported name matched ignoring case, so "email_id" gives 1. A null
		 * or unknown name, such as "EMAIL", gives -1.
		 */
		public static int getNameID(String nameId)
		{
			if (nameId != null)
			{
				for (NameIDs nd : NameIDs.values())
				{
					if (nd.isNameIDSupported() && nd.name().equalsIgnoreCase(nameId))
					{
						return nd.getID();
					}
				}
			}

			return -1;
		}
	}
}
