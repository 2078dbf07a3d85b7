/*
 * Gathers the shared constants, enums and lookup helpers of the account-management code: cookie
 * and key names, stored integer codes, OAuth client and grant types, provider endpoints, org-type
 * details, admin URL permissions and template paths. Most enums pair each constant with a stored
 * number or string. Their static lookups scan values() in declaration order and return null, a
 * default constant or throw on a miss. Many getters read configuration on every call, while
 * KafkaTopics, OAuthInternalScope, Services and CertificateType do that work once at class load.
 * Mutable shared state lives only in KafkaTopics queue names, CertificateType caches and one
 * lazily built list.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMStatusCode;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.phone.SMSUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.internal.fs.FSConsumerInterface;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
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
import com.zoho.resource.ResourceException;
import com.adventnet.iam.OAuthTokenManager;
import com.zoho.accounts.AppResourceProto;
import java.util.UUID;
import java.util.logging.Level;
import org.w3c.dom.Element;
import com.zoho.accounts.AppResource;
import java.util.HashSet;
import javax.servlet.http.HttpServletRequest;
import com.zoho.resource.util.RESTUtil;
import com.zoho.accounts.AccountsConstants.OrgType;
import java.io.File;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.webclient.util.WebClientUtil;
import freemarker.template.ObjectWrapper;
import freemarker.template.SimpleHash;
import java.util.HashMap;
import java.util.Map;

public interface AccountsInternalConst {
	
	 /**
	  * Logger named after this interface. KafkaTopics reports configuration read and write
	  * failures through it. Like every field declared in an interface, it is implicitly public
	  * static final, so the whole program shares one instance.
	  */
	 Logger LOGGER = Logger.getLogger(AccountsInternalConst.class.getName());
	 String TICKET_POOL_NAME = "ticket" ;
	 String ACCOUNTS_SERVER_CONTEXT = "accounts";
	 String STATIC_SERVER_CONTEXT = "iam";
	 String ANTISPAM_STATUS = "antispamStatus";
	 String TMP_SCOPE_COOKIE_NAME = "_scp_tmp"; // No I18N
	 static final String RECOVERY_SECRET_KEYLABEL = "recovery_secret";
	 
	    String GOOGLE_OPENID_PREFIX = "Google-";
	    String LOGIN_STATUS_SUCCESS = "success";
	    String LOGIN_STATUS_FAILURE = "failure";
	    String TMP_TOKEN_COOKIE_NAME = "_iamtt";
	    String TMP_AUTHTOKEN = "temp_authtoken";
	    String MOBILE_OAUTH_CLIENT = "_mobile_app_clientid";
	    String MOBILE_OAUTH_TMPTOKEN = "_mobile_app_acc_token";
	    String ZUID_TMP_USER = "system_zuid";
	
	    int LOGIN_VIA_WEB=1;
	    int AUTHENTICATE_VIA_VERIFY_PASSWORD=2;
	    int AUTHENTICATE_VIA_VERIFY_APPPASSWORD=3;
	    
	    String IAM_EXO_PROPERTY="IAM_EXO_PROPERTY";
	    String OTP_SIGNIN_PROPERTY = "IAM_OTP_SIGNIN_PREF";
	    String PASSWORD_CONFIRMATION_COOKIE = "_iampt";
	    
	    String LOGIN_IDENTITY_COOKIE = "_z_identity";
	    int MAX_USERS_LIMIT = 500;
	    String IAM_REMEMBER_COOKIE = "_imtrem";
	    String MOBILEAPP_CLIENT_ID_PARAM_NAME = "IAM_CID";
	    String APP_REQUEST_COOKIE_NAME = "_app_Request";
	    String GT_SEC_COOKIE_NAME = "gt_sec";
	    String GA_ID_COOKIE_NAME = "ga_id";
	    String GT_HASH_COOKIE_NAME = "gt_hash";
	    String ROOK_COOK = "rook_cook";
	    String YU_REG_DATA = "yu_reg_data";
	    String IAM_EXO_CREATED_TIME="IAM_EXO_CREATED_TIME";
	    /**
	     * Evaluates to 120000. Read as milliseconds, the factors spell out two minutes. Keep the
	     * multiplication form so the unit stays visible to anyone changing it.
	     */
	    public static final int DEVICE_AUTH_TIMEOUT = 2 * 60 * 1000;
	    public static final  String ACCOUNTS_EAR_SECRET_LABEL = "accounts.ear.secret.label";
	    public static final  String CROSSDC_ACCOUNTS_EAR_SECRET_LABEL = "crossdc.accounts.ear.secret.label";
	    String MESSAGE = "message";
		String LOCALIZED_MESSAGE = "localized_message";
	    String CODE = "code";
	    String CERTIIFCATE = "CERTIFICATE";
	   public static final String REFERRER_POLICY_HEADER_NAME ="Referrer-Policy";
	    public static final String REFERRER_POLICY_ORIGIN = "origin";
	    
	    String IAM_ADMIN = "IAMAdmininistrator";
	    String IAM_SUPPORT_ADMIN = "IAMSupportAdmin";
	    String USECASE_SCREEN_NAME = "screen_name";
	    String USECASE_RECOVERY_MOBILE = "recovery_mobile";
	    String USECASE_MFA_MOBILE = "mfa_mobile";
	    String TMP_INVITATION_COOKIE_NAME = "_iamoi";
	    
	    /* Key Constants  */
	    String FS_DETAILS = "fsDetails";
	    String TOKEN_VALIDITY = "token_validity";
		String STATE_VERIFIED = "state_verified";
		String ERROR_CODE = "error_code";
		String STATUS = "status";
		String SUCCESS = "success";
		String ERROR = "error";
	    String IAMAUTHTOKEN = "IAMAUTHTOKEN";
	    
	    String SUPPORTUSERROLE = "TempSupportUser";
	    // Map keys
		    
	    	String ZUID_KEY = "zuid";
	    	String PREF_OPTION_KEY = "prefoption";
	    	String MOBILE_NO_KEY = "mobileno";
	    	String VCID_KEY = "vcid";
	    	String REMEMBER_KEY = "remember";
	    	String VC_COUNTER_KEY = "vcCounter";
	    	String RC_COUNTER_KEY = "rcCounter";
	    	String REMAINING_PASS_EXP_KEY = "remainingDaysForPasswordExpiry";
	    	String IS_TFA_SUCCESS_CURR_SESSION_KEY = "isTFASuccessForCurrentSession";
	    	String SERVICE_NAME_KEY = "servicename";
	    	String SERVICE_URL_KEY = "serviceurl";
	    	String IS_SIGN_IN_KEY = "issignup";
	    	String REFERER_KEY = "referer";
	    	String SIGNIN_STATUS_KEY = "signin_status";
	    	String WMS_ID_KEY = "wms_id";
	    	String MFA_SECRET_KEY = "mfa_secret";
	    	
	    	String CHALLENGE = "challenge";
	    	String KEYHANDLE = "keyhandle";
	    	String APPID = "appId";
	    	String CLIENTDATA = "clientData";
	    	String PUBLICKEY = "public_key";
	    	
	    	String IS_AJAX_KEY = "isajax";
	    	String ENFORCEMENT_MISMATCH = "enforcement.mismatch";
	    	public static final String IS_OPENID_REDIRECT_KEY="openid";
	    	
	    	 String CND_BUCKETNAME = "iam";
	    	
	    	String TEMP_MOBILE_TOKEN = "_iamtmt";
	    	String TEMP_TOKEN = "temp_token";
	    	long VALID_PERIOD = 94670778000L;

	    	/**
	    	 * Each constant carries a dotted attribute key that getValue returns. For example,
	    	 * USER_MIGRATION_MODE gives user.migration.mode. The key string, not the constant
	    	 * name, is the text to compare against.
	    	 */
	    	static enum Attributes {
	    		USER_MIGRATION_MODE("user.migration.mode"),
	    		ADD_AS_MOBILESCREENNAME("add.as.mobilescreenname"),
	    		SKIP_PREHANDLER_CHECK("skip.prehandler.check");

	    	    String value;
	    	    Attributes(String value) {
	    	        this.value = value;
	    	    }

	    	    public String getValue() {
	    	        return value;
	    	    }
	    	}
	    	
	    	/**
	    	 * Access roles with a type and a priority. SystemRole and NoUser use the no-argument
	    	 * constructor, so both keep -1 for type and priority. The remaining roles carry equal
	    	 * type and priority values from 0 (SelfUser) up to 4 (IAMAdmininistrator).
	    	 */
	    	static enum ResourceAccessRoles
	        {
	                SystemRole
	                
	                , NoUser
	                , SelfUser(0,0)
	                , OrgAdmin(1,1)
	                , SuperAdmin(2,2)
	                , IAMPartnerAdmin(3,3)
	        	 	, IAMAdmininistrator(4,4)
	                ;
	                
	                /**
	                 * Leaves roleType and rolePriority at the -1 set by their field initializers.
	                 */
	                ResourceAccessRoles() {  
	                }
	                
	                /**
	                 * Stores the two numbers as given. Every constant built this way passes the
	                 * same value twice, so the type and the priority never differ.
	                 */
	                ResourceAccessRoles(int op, int pr) {
	                	this.roleType = op;
	                	this.rolePriority = pr;
	             
	                }

					/**
					 * Field initializers run before any constructor body, wherever they appear in
					 * the source. The two-argument constructor therefore overwrites the -1, and
					 * the no-argument one keeps it.
					 */
					private int roleType = -1;
	        		private int rolePriority = -1;

					public int getRoleType() {
						return roleType;
					}
					
					public int getRolePriority() {
						return rolePriority;
					}
					
					/**
					 * Linear scan that returns the first role with the given type, or null when
					 * none matches. SystemRole and NoUser both hold -1, so valuesOf(-1) returns
					 * SystemRole and can never return NoUser. valuesOf(2) returns SuperAdmin, and
					 * valuesOf(7) returns null.
					 */
					public static ResourceAccessRoles valuesOf(int roleType){
						ResourceAccessRoles[] values = values();
						for(ResourceAccessRoles type : values){
							if(type.getRoleType() == roleType){
								return type;
							}
						}
						return null;
					}

					/**
					 * Exact, case-sensitive comparison against constant names.
					 * contains("OrgAdmin") is true, while "orgadmin" and null are both false;
					 * equals(null) is false, so null never throws here.
					 */
					public static boolean contains(String role) {
						for (ResourceAccessRoles type : ResourceAccessRoles.values()) 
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
	         * Fixed numeric limits per policy, read through getValue. Nothing here consults
	         * configuration, so changing a limit means changing the constant.
	         */
	        enum AllowedPolicies{
	    		MAX_USERS(50000),
	    		ALWAYS_SECURE_ACCESS(2);
	    		
	    		int policyValue;
	    		AllowedPolicies(int value){
	    			this.policyValue = value;
	    		}
	    		
	    		public int getValue() {
	    			return this.policyValue;
	    		}
	    	}
	        
	        /**
	         * Each scope kind carries the integer stored for it. The numbers do not follow
	         * declaration order: OAUTH has ordinal 0 but stores 2. Map stored values with
	         * getScopeType and getScopeAsInt, never with ordinal().
	         */
	        enum ScopeType {
	    		OAUTH(2),
	    		AUTHTOKEN(0),
	    		ISCTICKET(1),
	    		APIKEY(3),
	    		GROUPSCOPE(4),
	    		OEMBED(5);
	    		
	    		private int dbType = 0;
	    		ScopeType( int dbtype)
	    		{
	    			dbType = dbtype;
	    		}
	    		
	    		public int getScopeAsInt()
	    		{
	    			return dbType;
	    		}
	    		
	    		/**
	    		 * Returns the constant whose stored number matches, or null for an unlisted value.
	    		 * For example, 0 gives AUTHTOKEN, 4 gives GROUPSCOPE and 6 gives null.
	    		 */
	    		public static ScopeType getScopeType(int dbType) {
	    			ScopeType[] values = ScopeType.values();
	    			for(ScopeType s : values) {
	    				if(s.getScopeAsInt() == dbType) {
	    					return s;
	    				}
	    			}
	    			return null;
	    		}
	    	}
	        
	        /**
	         * Lists the cookie names this code handles, split between exact names and a separate
	         * one-entry list.
	         */
	        class Cookies{
	        	/**
	        	 * Builds a new ArrayList on every call, so a caller may add or remove entries
	        	 * without affecting other callers. Several names come from AccountsConfiguration
	        	 * entries and from the token-pair header's cookie name, asked for with a null
	        	 * argument. The list therefore reflects those values at the moment of the call.
	        	 */
	        	public static List<String> getCookies() {
	        		List<String> cookies = new ArrayList<String>();
	        		cookies.add(AccountsConfiguration.REAUTH_COOKIE_NAME.toStringValue());
	        		cookies.add(AccountsInternalConst.TMP_SCOPE_COOKIE_NAME);
	        		cookies.add("fs_tmpcook");
	        		cookies.add(AccountsInternalConst.MOBILE_OAUTH_TMPTOKEN);
	        		cookies.add("tfa_ac");   //No I18N
	        		cookies.add(AccountsInternalConst.MOBILE_OAUTH_CLIENT);
	        		cookies.add("stateless_auth");  //No I18N
	        		cookies.add("_iamadt");//No I18N
	        		cookies.add(AccountsInternalConst.LOGIN_IDENTITY_COOKIE);
	        		cookies.add(AccountsInternalConst.GT_SEC_COOKIE_NAME);
	        		cookies.add(AccountsInternalConst.GA_ID_COOKIE_NAME);
	        		cookies.add(AccountsInternalConst.GT_HASH_COOKIE_NAME);
	        		cookies.add("_mobile_app_sign_in"); //No I18N
	        		cookies.add(AccountsConfiguration.IAM_ADT_COOKIE_NAME.toStringValue());
	        		cookies.add(AccountsConfiguration.IAM_BDT_COOKIE_NAME.toStringValue());
	        		cookies.add(AccountsInternalConst.ROOK_COOK);
	        		cookies.add("clientnativeauthtoken");
	        		cookies.add("IAMauth_mobile"); //No I18N
	        		cookies.add(TokenPairManager.TokenPairAuthHeader.getWmsCookieName(null));
	        		cookies.add(TEMP_MOBILE_TOKEN);
	        		return cookies;
	        	}
	        	
	        	/**
	        	 * Also rebuilt on each call, and kept apart from getCookies. It currently holds
	        	 * only TMP_TOKEN_COOKIE_NAME.
	        	 */
	        	public static List<String> getStartsWithCookies()
	        	{
					List<String> startsWithCookies = new ArrayList<String>();
					startsWithCookies.add(TMP_TOKEN_COOKIE_NAME);
					return startsWithCookies;
				}
		    }

	        /**
	         * Integer states of a queued mail. They are kept as plain int constants, so stored
	         * values compare directly without an enum lookup.
	         */
	        public class MailQueueStatus
	        {
	            public static final int PENDING = 0;
	            public static final int SENT = 1;
	            public static final int FAILED = 2;
	        }
	    	
	        /**
	         * Audit operation codes 0 to 9. Each code currently equals the constant's position.
	         * Still read them through getOpTypeAsInt, so that reordering or inserting constants
	         * does not change the numbers that get stored.
	         */
	        public static enum SORGAndAppAccountAuditOperation
		    {
		            SORG_CREATION(0),SORG_DELETION(1),APPACC_CREATION(2),APPACC_DELETION(3)
		            ,SORG_MEMBER_CREATION(4),SORG_MEMBER_DELETION(5),APPACC_MEMBER_CREATION(6)
		            ,APPACC_MEMBER_DELETION(7)
		            ,SORG_MEMBER_CLOSE(8),SORG_MEMBER_REACTIVATE(9)
		            ;
	
	            private int opType=0;
	
	            SORGAndAppAccountAuditOperation ( int optype)
	            {
	                    opType = optype;
	            }
	
	            public int getOpTypeAsInt()
	            {
	                    return opType;
	            }
		    }

    	    /**
    	     * Notification channel with its stored number. MAIL is 0 and SMS is 1, read through
    	     * getIntValue.
    	     */
    	    enum Notify
    	    {
	    	    MAIL(0),
	    	    SMS(1);
	    	    private int value = 0;
	    	    private Notify(int val) 
	    	    {
	    	    	this.value = val;
	    	    }
	    	    public int getIntValue() 
	    	    {
	    	    	return value;
	    	    }
    	    }
    	    /**
    	     * Template kinds with stored numbers 0 to 3. The -1 initializer is always replaced,
    	     * because the only constructor sets the type.
    	     */
    	    enum Template{
        		
        		SCREEN(0),
        		MAIL(1),
        		SIGNIN_BANNER(2),
        		SMS(3);
        		
        		private int templateType = -1;
        		
        		private Template(int type){
        			this.templateType = type;
        		}
        		
        		public int getTemplateType(){
        			return templateType;
        		}
        		
        		/**
        		 * Returns the constant's name as a String, not the constant itself.
        		 * getTemplateTypeVal(1) gives "MAIL", and any unlisted number gives null.
        		 */
        		public static String getTemplateTypeVal(int typeVal){
        			Template[] values = values();
        			for(Template type : values){
        				if(type.getTemplateType() == typeVal){
        					return type.name();
        				}
        			}
        			
        			return null;
        		}
    	    }
    	    
    		/**
    		 * Constant names are lowercase, so the generated valueOf(String) matches only
    		 * lowercase input such as remote_token; "CODE" would throw IllegalArgumentException.
    		 */
    		static enum OAuthProfile { 
    		    code, 
    		    zacode,
    		    token, 
    		    client, 
    		    remote_token, 
    		    update_scopes;
    		}
    		
    		/**
    		 * Mobile number roles stored as 0, 1 and 4.
    		 */
    		enum UserMobileMode {
    	    	RECOVERY_NUMBER(0),   
    	    	TFA_NUMBER(1),
    	    	UNVERIFIED_SIGNUP_NO(4);
    	    	private int mobileScreenNameType = 0;
    	    	private UserMobileMode(int type)
    	    	{
    	    		mobileScreenNameType = type;
    	    	}
    	    	public int getValue()
    	    	{
    	    		return mobileScreenNameType;
    	    	}
    	    	/**
    	    	 * Overloads the generated valueOf(String) with an int lookup. It returns null for
    	    	 * 2, 3 and any other unlisted number, so callers must check for null.
    	    	 */
    	    	public static UserMobileMode valueOf(int typeVal){
       				UserMobileMode[] values = values();
        			for(UserMobileMode type : values){
        				if(type.getValue() == typeVal){
        					return type;
        				}
        			}
        			return null;
    	    	}
    	    }
    	    
    	    /**
    	     * SMS use cases. Each carries a stored integer, a short prefix shared by related
    	     * cases, an optional message key and an optional parent case. Resend and call variants
    	     * name their first-send case as parent. For example, tfa_verify_resend_call has parent
    	     * tfa_verify and shares its prefix tfav.
    	     */
    	    enum MobileSMSUseCase {
    	    	
    	    	
    	    	signup(0,"su","IAM.ZOHO.SIGNUP.VERIFY.MSG"),   
    	    	signup_resend(1,"su","IAM.ZOHO.SIGNUP.VERIFY.MSG",signup),
    	    	blockunconfirmed(2,"bu"),
    	    	blockunconfirmed_resend(3,"bu",blockunconfirmed),
    	    	blockunconfirmed_update(4,"bu"),
    	    	tfa_verify(5,"tfav"),
    	    	tfa_verify_resend_sms(6,"tfav",tfa_verify), 
    	    	tfa_verify_resend_call(7,"tfav",tfa_verify),
    	    	tfa_setup(8,"tfas"),
    	    	tfa_setup_resend(9,"tfas",tfa_setup),
    	    	tfa_setup_call(10,"tfas"),
    	    	tfa_setup_resend_call(11,"tfas",tfa_setup_call),
        		add_recovery_mobile(14,"arm"),
        		add_recovery_mobile_resend(15,"arm",add_recovery_mobile),
        		userapi_send_code(16,"uam"),
        		signup_update(19,"su"),
        		add_login_mobile(20,"alm"),
        		signin(21,"si","IAM.ZOHO.SIGNIN.VERIFY.MSG"),
        		custom_message(22,"cm"),
        		fp(23,"fp"),
        		fp_resend(24,"fp",fp),
    	    	signin_resend(25,"si","IAM.ZOHO.SIGNIN.VERIFY.MSG",signin),
    	    	add_login_mobile_resend(26,"alm",add_login_mobile),
    	    	close_account(27,"ca","IAM.ZOHO.CLOSE.VERIFY.MSG"),
    	    	close_account_resend(28,"ca","IAM.ZOHO.CLOSE.VERIFY.MSG",close_account),
    	    	verify_mobile(29,"vm","IAM.ZOHO.NEW.GENERAL.VERIFY.MSG"),
    	    	mfa_signin(30,"ms","IAM.ZOHO.SIGNIN.VERIFY.MSG"),
    	    	mfa_signin_resend(31,"ms","IAM.ZOHO.SIGNIN.VERIFY.MSG",mfa_signin),
    	    	relogin(32,"rl","IAM.ZOHO.RELOGIN.VERIFICATION.MSG"),
    	    	relogin_resend(33,"rl","IAM.ZOHO.RELOGIN.VERIFICATION.MSG",relogin),
    	    	invite_portal_user(34,"p_inv","IAM.PORTAL.INVITE.USER.MSG"),
    	    	update_portal_user_mobile(35,"p_upd","IAM.PORTAL.UPDATE.USER.MOBILE.MSG"),
    	    	resetip(36,"rip"),
    	    	resetip_resend(37,"rip",resetip)
    	    	;
    	    	/**
    	    	 * Fields keep these initial values unless a constructor sets them. A case built
    	    	 * without a message key uses the general verify key, and a case built without a
    	    	 * parent keeps null, which getParentUseCase turns into the case itself.
    	    	 */
    	    	private int value = 0;
    	    	private String i18Message = "IAM.ZOHO.NEW.GENERAL.VERIFY.MSG";
    	    	private String prefix;
    	    	private MobileSMSUseCase parentUseCase = null;
    	    	
    	    	/**
    	    	 * No constant uses this form. Every constant is therefore built with a prefix.
    	    	 */
    	    	MobileSMSUseCase(int val) 
    	    	{
    	    		this.value = val;
    	    	}
    	    	
    	    	MobileSMSUseCase(int val,String prefix)
    	    	{
    	    		this.value = val;
    	    		this.prefix = prefix;
    	    	}
    	    	
    	    	/**
    	    	 * Delegates to the two-argument form for value and prefix, then replaces the
    	    	 * default message key with the one supplied.
    	    	 */
    	    	MobileSMSUseCase(int val,String prefix,String i18Message)
    	    	{
    	    		this(val,prefix);
    	    		this.i18Message = i18Message;
    	    	}
    	    	
    	    	/**
    	    	 * Keeps the default message key and records the parent case. Used by resend
    	    	 * variants whose first-send case also has the default key.
    	    	 */
    	    	MobileSMSUseCase(int val,String prefix,MobileSMSUseCase parentUseCase) 
    	    	{
    	    		this(val,prefix);
    	    		this.parentUseCase = parentUseCase;
    	    	}
    	    	
    	    	/**
    	    	 * Combines both: an explicit message key and a parent. For example, signin_resend
    	    	 * repeats signin's key and names signin as its parent.
    	    	 */
    	    	MobileSMSUseCase(int val,String prefix,String i18Message,MobileSMSUseCase parentUseCase) 
    	    	{
    	    		this(val,prefix,i18Message);
    	    		this.parentUseCase = parentUseCase;
    	    	}
    	    	
    	    	public int getIntValue() 
    	    	{
    	    		return value;
    	    	}
    	    	
    	    	public String getPrefix()
    	    	{
    	    		return this.prefix;
    	    	}
    	    	/**
    	    	 * Never returns null. signin.getParentUseCase() is signin itself, and
    	    	 * signin_resend.getParentUseCase() is also signin, so counters or prefixes keyed
    	    	 * on the parent treat both alike.
    	    	 */
    	    	public MobileSMSUseCase getParentUseCase()
    	    	{
    	    		return this.parentUseCase != null ? this.parentUseCase : this;
    	    	}
    	    	/**
    	    	 * Compares stored integers against the three call cases, with values 10, 11 and 7.
    	    	 * Comparing values instead of identities gives the same answer because every
    	    	 * constant in this enum has a distinct value.
    	    	 */
    	    	@Deprecated
    	    	public boolean isCallOperation()
    	    	{
    	    		return value == this.tfa_setup_call.getIntValue() || value == this.tfa_setup_resend_call.getIntValue() || value == this.tfa_verify_resend_call.getIntValue();
    	    	}
    	    	/**
    	    	 * True for the fourteen resend cases listed here, matched by stored value.
    	    	 * tfa_setup_resend_call (11) counts as a resend, while tfa_setup_call (10) does
    	    	 * not. Nothing derives this list from parentUseCase, so a new resend constant also
    	    	 * needs a clause here.
    	    	 */
    	    	public boolean isResendOperation()
    	    	{
    	    		return value == this.tfa_setup_resend.getIntValue() || value == this.tfa_setup_resend_call.getIntValue() || value == this.tfa_verify_resend_call.getIntValue()
    	    				|| value == this.signup_resend.getIntValue() || value == this.blockunconfirmed_resend.getIntValue() || value == this.fp_resend.getIntValue() 
    	    				|| value == this.add_recovery_mobile_resend.getIntValue() || value == this.signin_resend.getIntValue()
    	    				|| value == this.add_login_mobile_resend.getIntValue() || value == this.tfa_verify_resend_sms.getIntValue()
    	    				|| value == this.close_account_resend.getIntValue() || value == this.mfa_signin_resend.getIntValue()
    	    				|| value == this.relogin_resend.getIntValue() || value == this.resetip_resend.getIntValue();
    	    	}
    	    	/**
    	    	 * True for the twelve setup cases listed, including their resend and call
    	    	 * variants. blockunconfirmed_update and signup_update are not among them, even
    	    	 * though they share prefixes with setup cases.
    	    	 */
    	    	public boolean isSetupOperation()
    	    	{
    	    		return value == this.signup.getIntValue() || value == this.signup_resend.getIntValue() || value == this.add_recovery_mobile.getIntValue() 
    	    				|| value == this.add_recovery_mobile_resend.getIntValue() || value == this.tfa_setup.getIntValue()
    	    				|| value == this.tfa_setup_resend.getIntValue() || value == this.add_login_mobile.getIntValue()
    	    				|| value == this.add_login_mobile_resend.getIntValue() || value == this.blockunconfirmed.getIntValue()
    	    				|| value == this.blockunconfirmed_resend.getIntValue() || value == this.tfa_setup_call.getIntValue()
    	    				|| value == this.tfa_setup_resend_call.getIntValue();
    	    	}
    	    	/**
    	    	 * Reads use.new.sms.templates on every call. When it equals "true", ignoring case,
    	    	 * every use case resolves one shared general key; otherwise each uses its own
    	    	 * i18Message. The literal $REBRAND_PARTNER_NAME and the validity time are passed
    	    	 * through as message arguments.
    	    	 */
    	    	public String getMessage(Locale local, String validitydatetime)
    	    	{
    	    		return I18NUtil.getMessage(local,AccountsConfiguration.getConfiguration("use.new.sms.templates","false").equalsIgnoreCase(Boolean.TRUE.toString())?"IAM.ZOHO.GENERAL.VERIFY.MSG":this.i18Message,"$REBRAND_PARTNER_NAME",validitydatetime);
    	    	}
    	    	/**
    	    	 * Case-insensitive name match. "SIGNIN" finds signin, while null or an unknown
    	    	 * name matches nothing and returns null.
    	    	 */
    	    	public static MobileSMSUseCase getMobileSMSUseCase(String smstype)
    	    	{
    	    		for(MobileSMSUseCase mst : MobileSMSUseCase.values()) 
    	    		{
    	    			if(mst.name().equalsIgnoreCase(smstype)) 
						{
							return mst;
						}
    	    		}
    	    		return null;
    	    	}

				/**
				 * Reads providerfor.<lowercase name>, for example providerfor.tfa_verify, and
				 * falls back to mts. The text is converted with Enum.valueOf, so a configured
				 * value naming no SMSProviders constant throws IllegalArgumentException here.
				 */
				public SMSUtil.SMSProviders getProvider() 
				{
					return SMSUtil.SMSProviders.valueOf(AccountsConfiguration.getConfiguration("providerfor."+this.name().toLowerCase(),"mts"));
				}
    	    }
    	    
    	    /**
    	     * Device authentication purposes stored as 0, 1 and 2.
    	     */
    	    enum DeviceAuthMode
    	    {
    	    	recovery(0),mfa(1),passwordless(2);
    	    	private int value = 0;
    	    	private DeviceAuthMode(int val) 
    	    	{
    	    		this.value = val;
    	    	}
    	    	
    	    	public int getIntValue() 
    	    	{
    	    		return value;
    	    	}
    	    	/**
    	    	 * Returns the mode with the given number, or null when none matches.
    	    	 * getDeviceAuthMode(2) gives passwordless, and getDeviceAuthMode(5) gives null.
    	    	 */
    	    	public static DeviceAuthMode getDeviceAuthMode(int modeNum)
    	    	{
    				for(DeviceAuthMode mode : DeviceAuthMode.values())
    				{
    					if(modeNum == mode.getIntValue())
    					{
    						return mode;
    					}
    				}
    				
    				return null;
    	    	}
    	    }
    	    
    	    /**
    	     * Biometric kinds stored as 0 to 2.
    	     */
    	    enum BioType{
	    		NoBIO(0),
	    		TouchID(1),
	    		FaceID(2)
	    		;

	    		private int value = 0;

	    		private BioType(int val) 
	    		{
	    			this.value = val;
	    		}

	    		public int getIntValue() 
	    		{
	    			return value;
	    		}
	    		
	    		/**
	    		 * 0 gives "nobio", and every other number gives "bio", including unknown or
	    		 * negative ones. getBioType(7) is therefore "bio" even though isBio(7) is false.
	    		 */
	    		public static String getBioType(int biotype){
	    			if(biotype == 0){
						return "nobio";
					}else {
						return "bio";
					}
	    		}

	    		/**
	    		 * True only for 1 (TouchID) and 2 (FaceID). 0 and every unlisted number give
	    		 * false.
	    		 */
	    		public static boolean isBio(int bioType){
	    			return (bioType == BioType.TouchID.getIntValue() || bioType == BioType.FaceID.getIntValue())?true:false;
	    		}
    	    }
    	    
    	    /**
    	     * Preferred device verification method, stored as 0, 1 or 2.
    	     */
    	    public static enum DevicePrefOption
    	    {
    	    		push(0),scanqr(1),totp(2);

    	    		private int value=0;

    	    		private DevicePrefOption(int val) 
    	    		{
    	    			this.value = val;
    	    		}

    	    		public int getValue() 
    	    		{
    	    			return value;
    	    		}
    	    		
    	    		/**
    	    		 * Unlike most lookups here, an unknown value falls back to push instead of
    	    		 * null. valueOf(9) gives push, so a caller cannot tell it apart from a stored
    	    		 * 0.
    	    		 */
    	    		public static DevicePrefOption valueOf(int val) 
    	    		{
	    				for(DevicePrefOption mode : DevicePrefOption.values())
	    				{
	    					if(val == mode.getValue())
	    					{
	    						return mode;
	    					}
	    				}
	    				
	    				return DevicePrefOption.push;
    	    		}
    	    }

    	    /**
    	     * Pairs each stored push-status number with the status code reported for it. Read both
    	     * through the getters; nothing here converts a number back to a constant.
    	     */
    	    enum DevicePushStatus
		    {
				PENDING(0, IAMStatusCode.StatusCode.DEVICE_PUSH_PENDING),
				ACCEPTED(1, IAMStatusCode.StatusCode.DEVICE_PUSH_VERIFIED),
				REJECTED(2, IAMStatusCode.StatusCode.DEVICE_PUSH_REJECTED);
				
				private int status;
				private IAMStatusCode.StatusCode statusCode;
				private DevicePushStatus(int status, IAMStatusCode.StatusCode statusCode) {
					this.status = status;
					this.statusCode = statusCode;
				}
					
				public int getStatus() {
					return status;
				}
					
				public IAMStatusCode.StatusCode getStatusCode() {
					return statusCode;
				}
		    }

    	    /**
    	     * SMARTSIGNIN_ALLOWED carries a null status code, so getStatusCode returns null for
    	     * the allowed case. The two MFA-related denials share one status code and differ only
    	     * in their number.
    	     */
    	    enum SmartSigninStatus
    	    {
    	    	SMARTSIGNIN_ALLOWED(0, null), 
    	    	NOT_ALLOWED_FOR_MFA_ENFORCED_ORG(1, IAMStatusCode.StatusCode.SMARTSIGNIN_NOT_ALLOWED), 
    	    	RECOVERY_DEVICE_NOT_ALLOWED_FOR_MFA_ENABLED_USER(2, IAMStatusCode.StatusCode.SMARTSIGNIN_NOT_ALLOWED),
    	    	RESTRICT_SIGNIN(3, IAMStatusCode.StatusCode.RESTRICT_SIGNIN_ENABLED),
    			ONEAUTH_SIGNIN_BLOCKED(4, IAMStatusCode.StatusCode.SIGNIN_ZOHO_BLOCKED);

				private int status;
				private IAMStatusCode.StatusCode statusCode;
				private SmartSigninStatus(int status, IAMStatusCode.StatusCode statusCode) {
					this.status = status;
					this.statusCode = statusCode;
				}

				public int getStatus() {
					return status;
				}

				public IAMStatusCode.StatusCode getStatusCode() {
					return statusCode;
				}
				
				/**
				 * Negative or unmatched statuses fall back to SMARTSIGNIN_ALLOWED rather than
				 * null. getInstance(3) gives RESTRICT_SIGNIN, while getInstance(-1) and
				 * getInstance(9) both give SMARTSIGNIN_ALLOWED.
				 */
				public static SmartSigninStatus getInstance(int status) {
					if (status >= 0) {
						for (SmartSigninStatus st : SmartSigninStatus.values()) {
							if (st.getStatus() == status) {
								return st;
							}
						}
					}
					
					return SmartSigninStatus.SMARTSIGNIN_ALLOWED;
				}				
			}

    	    enum QRType
		    {
		    	SMART_SIGNIN(0);
		    	int type;
		    	private QRType(int type) {
					this.type = type;
				}
		    	
		    	public int getType() {
					return type;
				}
		    }

    	    /**
    	     * Sign-in preference with its stored number and the AuthModes value it selects.
    	     * password maps to the password mode, and device maps to mzadevice.
    	     */
    	    enum SigninPreference{
    	    	password(0,AccountsConstants.AuthModes.password),
		    	device(1,AccountsConstants.AuthModes.mzadevice);
		    
		    	private int value = 0;
		    	private AccountsConstants.AuthModes authMode;
		    	
		    	private SigninPreference(int val,AccountsConstants.AuthModes authMode) 
		    	{
		    		this.value = val;
		    		this.authMode = authMode;
		    	}
		    	
		    	public int getIntValue() 
		    	{
		    		return value;
		    	}
		    	
		    	public AccountsConstants.AuthModes getAuthMode() 
		    	{
		    		return authMode;
		    	}
		    	
		    	/**
		    	 * Int overload beside the generated valueOf(String). Returns null for numbers
		    	 * other than 0 and 1.
		    	 */
		    	public static SigninPreference valueOf(int value)
		    	{	    		
		    		for(SigninPreference pref : SigninPreference.values()) 
		    		{
		    			if(pref.getIntValue() == value) 
		    			{
		    				return pref;
		    			}
		    		}
		    		
		    		return null;
		    	}
		    	
		    
    	    }
    	    /**
    	     * Registration progress stages stored as 0 to 4. COMPLETED is 0, so a stored 0 means
    	     * the final stage, not the first.
    	     */
    	    class RegistrationAuditStatus 
    	    {
			
				public static final int COMPLETED = 0;
				public static final int INVOKED = 1;
				public static final int USERNAME_AVAIL_CHECKED = 2;
				public static final int FORM_SUBMITTED = 3;
				public static final int REDIRECTED_TO_IDP = 4;
    	    }
    	    
    	    /**
    	     * dbValue returns the constant name unchanged, which is the text stored for the
    	     * policy.
    	     */
    	    public static enum OrgPolicy {
    	    	PASSWORD_SYNC_REDIRECT_URL;
    	    	public String dbValue() {
    	    		return name();
    	    	}
    	    }

    /**
     * Classifies a sign-in identifier as username (1), mobile (2) or email (3).
     */
    public enum SigninIdentifierType 
    {
        USERNAME(1),
        MOBILESCREENNAME(2),
        EMAILID(3);

        private int type;

        public int getType() {
            return type;
        }

        SigninIdentifierType(int type){
            this.type = type;
        }

        /**
         * Int overload of valueOf. Returns null for 0, 4 or any other unlisted type.
         */
        public static SigninIdentifierType valueOf ( int typeVal ) {
            SigninIdentifierType[] zp = SigninIdentifierType.values();
            for ( SigninIdentifierType s : zp )
            {
                if ( s.getType() == typeVal ){
                    return s;
                }
            }
            return null;
        }

        /**
         * Only email identifiers can be primary. For one, it fetches the user's primary email for
         * zuidStr and compares case-insensitively. Mobile numbers and usernames return false
         * without any lookup. The method declares ResourceException, so a failing lookup can reach
         * the caller.
         */
        public static boolean isPrimary(String identifier,String zuidStr) throws ResourceException {
            SigninIdentifierType identifiertype = SigninIdentifierType.findIdententifierType(identifier);
            if(identifiertype.equals(EMAILID)){    //for EmailId
                return identifier.equalsIgnoreCase(com.adventnet.iam.internal.Util.USERAPI.getPrimaryEmail(zuidStr).getEmailId());
            }
            return false;
        }

        /**
         * Checks email format first, then phone or IAM mobile format, and otherwise falls back to
         * USERNAME, so it never returns null. A string that passes both the email and the phone
         * checks counts as email.
         */
        public static SigninIdentifierType findIdententifierType(String identifier) {
            if(IAMUtil.isValidEmailId(identifier))	//for EmailId
            {
                return EMAILID;
            }
            else if(IAMUtil.isValidPhoneNumber(identifier) || IAMUtil.isValidIAMMobileFormat(identifier))
            {
                return MOBILESCREENNAME;
            }
            else
            {
                return USERNAME;
            }
        }
    }

    public enum SupportAnnouncement {
        SIGNIN,
        OAUTH
    }

    /**
     * Announcement kinds use 0 to 5, support targets 11 to 14, and UPDATE_ANN_STATUS 21. The two
     * range helpers below rely on these bands.
     */
    public enum AppAnnouncementType
    {
        OPTIONAL(0),
        MANDATORY(1),
        ONETIMEANNOUNCEMENT(2),
        WMS(3),
        EVERY_TIME_MANDATORY(4),
        PREANNOUNCEMENT(5),
        ZOHO(11),
        ZOHOANDPORTAL(12),
        PORTAL(13),
        OAUTH(14),
        UPDATE_ANN_STATUS(21);

        private int type;

        AppAnnouncementType(int val) {
            this.type = val;

        }

        public int getType() {
            return this.type;
        }

        /**
         * Int overload of valueOf. Returns the constant with the given type, or null; for example
         * 7 gives null.
         */
        public static AppAnnouncementType valueOf(int typeVal) {
            AppAnnouncementType[] zp = AppAnnouncementType.values();
            for (AppAnnouncementType s : zp) {
                if (s.getType() == typeVal) {
                    return s;
                }
            }
            return null;
        }

        /**
         * Returns a new array on each call in this fixed order: EVERY_TIME_MANDATORY,
         * ONETIMEANNOUNCEMENT, MANDATORY, OPTIONAL. WMS and PREANNOUNCEMENT are not included.
         */
        public static AppAnnouncementType[] postAnnouncementsInOrder() {
            return new AppAnnouncementType[] {EVERY_TIME_MANDATORY, ONETIMEANNOUNCEMENT, MANDATORY, OPTIONAL};
        }

        /*
        * Resolves only the announcement types below ZOHO; any other value gives null.
        * */
        public static AppAnnouncementType getAnnouncementType(int typeVal){
            // With OPTIONAL at 0 and ZOHO at 11: 5 gives PREANNOUNCEMENT, 8 passes the range check
            // but valueOf finds nothing and returns null, and 12 is rejected before any lookup.
            if(typeVal >= OPTIONAL.getType() && typeVal < ZOHO.getType()) {
                return valueOf(typeVal);
            }
            return null;
        }

        /*
        * Resolves only the support types from ZOHO up to, but not including, UPDATE_ANN_STATUS.
        * */
        public static AppAnnouncementType getAnnounceSupportType(int typeVal){
            // Bounds are 11 and 21: 14 gives OAUTH, and 21 itself gives null. Values 15 to 20 pass
            // the check but match no constant, so they also give null.
            if(typeVal >= ZOHO.getType() && typeVal < UPDATE_ANN_STATUS.getType()) {
                return valueOf(typeVal);
            }
            return null;
        }

    }

    /**
     * Skip modes stored as 0 to 2 and read through getType.
     */
    public enum AnnouncementSkipType {
        NONE(0),

        SKIP_ALL_MOBILE(1),

        SKIP_SSO_MOBILE(2);

        private int type;

        AnnouncementSkipType(int type) {
            this.type = type;
        }

        public int getType() {
            return this.type;
        }
    }

    public enum TotpType
    {
        totp(0) , oneauth(1);

        private int value= 0;

        private TotpType(int val)
        {
            this.value= val;
        }

        public int getIntValue()
        {
            return this.value;
        }

        /**
         * Returns the TOTP kind with the given number, or null. 1 gives oneauth.
         */
        public static TotpType getTotpType(int moode_num)
        {
            for(TotpType mode : TotpType.values())
            {
                if(moode_num==mode.getIntValue())
                {
                    return mode;
                }
            }
            return null;
        }
    }

    public enum AppAnnouncementStatus {
        VISITED(0),
        SKIPPED(1),
        USED(2),
        REMINDMELATER(3),
        UNVISITED(4),
        NOTIFIED(5);

        private int type;

        AppAnnouncementStatus(int value) {
            this.type = value;
        }

        public int getType() {
            return type;
        }
        /**
         * Returns the status with the given stored number, or null. 3 gives REMINDMELATER, and 6
         * gives null.
         */
        public static AppAnnouncementStatus getAppAnnouncementStatus(int status){
            for(AppAnnouncementStatus appannouncementstatus :values()){
                if(appannouncementstatus.getType()==status)
                {
                    return appannouncementstatus;
                }
            }
            return null;
        }

    }

    /**
     * Ways the user kept recovery codes; getValue returns the constant name.
     */
    public enum TFARecoveryPreference
    {
        SAVE_TEXT, PRINT_CODES, EMAIL, COPY, SUPPORT_ADMIN;

        public String getValue()
        {
            return this.name();
        }
        /**
         * Case-insensitive name match, so "email" gives EMAIL. equalsIgnoreCase(null) is false, so
         * a null preference matches nothing and returns null instead of throwing.
         */
        public static TFARecoveryPreference getTFARecoveryPreference(String preference)
        {
            for(TFARecoveryPreference trp : TFARecoveryPreference.values())
            {
                if(trp.name().equalsIgnoreCase(preference))
                {
                return trp;
                }
            }
            return null;
        }
    }

    /**
     * getValue lowercases the name, giving "required", "optional" or "none".
     */
    public enum FilterValidate
    {
        REQUIRED, OPTIONAL, NONE;

        public String getValue()
        {
            return this.name().toLowerCase();
        }
    }

    /**
     * Entity kinds stored as 0 to 3 and read through getValue.
     */
    public enum ZIDEntities
    {
        USER(0),
        ACCOUNT(1),
        APPACCOUNT(2),
        SAML_ATTRS(3);

        private int value = 0;
        ZIDEntities(int value)
        {
            this.value = value;
        }
        public int getValue()
        {
            return this.value;
        }
    }

    /**
     * Protocol families; OAuthProvider tags each provider with one of them.
     */
    public enum Protocol
    {
        OAUTH1,OAUTH2,CUSTOM;
    }

    /**
     * Default endpoints and scopes for each OAuth 2 identity provider. Each URL and scope getter
     * first looks up an AccountsConfiguration key built from the lowercase constant name, for
     * example google.oauth2.url, and uses the built-in default only when that key is unset. Client
     * ID and secret instead come from the provider's consumer implementation, reached through
     * OAuthProvider.
     */
    public enum OAuth2ProviderConstants {

        FACEBOOK( "https://www.facebook.com/dialog/oauth",
                    "https://graph.facebook.com/oauth/access_token",
                    "https://graph.facebook.com",
                    "email"
                ),
        GOOGLE( "https://accounts.google.com/o/oauth2/auth",
                "https://accounts.google.com/o/oauth2/token",
                "https://www.googleapis.com/oauth2/v3/userinfo",
                "email profile")
        {
            // Reads the current request. When hideprompt is exactly "true", it returns &hd=
            // followed by the lowercased, encoded domain parameter, or null if no domain was sent.
            // Otherwise it returns &prompt=select_account. For example, hideprompt=true with
            // domain=Example.com gives &hd= followed by the encoded form of example.com.
            @Override
            public String getCustomParams()
            {
                String prompt = IAMUtil.getCurrentRequest().getParameter("hideprompt");
                if(IAMUtil.isValid(prompt) && "true".equals(prompt)){
                    String domain = IAMUtil.getCurrentRequest().getParameter("domain");
                    if(domain != null)
                    {
                       return "&hd=" + Util.encodeSafe(domain.toLowerCase());
                    }
                    return null;
                }
                return "&prompt=select_account";
            }
        },
        GAPPS("https://accounts.google.com/o/oauth2/auth",
                "https://accounts.google.com/o/oauth2/token",
                "https://www.googleapis.com/oauth2/v3/userinfo",
                "email profile"),
        LINKEDIN("https://www.linkedin.com/oauth/v2/authorization",
                "https://www.linkedin.com/oauth/v2/accessToken",
                "https://api.linkedin.com/rest/me",
                "r_liteprofile r_emailaddress"),
        WEIBO("https://api.weibo.com/oauth2/authorize",
                "https://api.weibo.com/oauth2/access_token",
                "https://api.weibo.com/2/users/show.json",
                "email"),
        BAIDU("https://openapi.baidu.com/oauth/2.0/authorize",
                "https://openapi.baidu.com/oauth/2.0/token",
                "https://openapi.baidu.com/rest/2.0/passport/users/getInfo",
                "basic"),
        QQ("https://graph.qq.com/oauth2.0/authorize",
                "https://graph.qq.com/oauth2.0/token",
                "https://graph.qq.com/user/get_user_info",
                "get_user_info"),
        AZURE("https://login.microsoftonline.com/common/oauth2/v2.0/authorize",
                "https://login.microsoftonline.com/common/oauth2/v2.0/token",
                "https://management.core.windows.net/api/account/userinfo",
                "https://graph.microsoft.com/.default"),
        DOUBAN("https://www.douban.com/service/auth2/auth",
                "https://www.douban.com/service/auth2/token",
                "https://api.douban.com/v2/user/~me",
                "douban_basic_common"),
        YAHOO( "https://api.login.yahoo.com/oauth2/request_auth",
                "https://api.login.yahoo.com/oauth2/get_token",
                "https://api.login.yahoo.com/openid/v1/userinfo",
                "sdpp-w"),
        WECHAT("https://open.weixin.qq.com/connect/qrconnect",
                "https://api.weixin.qq.com/sns/oauth2/access_token",
                "https://api.weixin.qq.com/sns/userinfo",
                "snsapi_login") {
            // Sends the client identifier under appid instead of the default client_id.
            @Override
            public String getClientIDParamName(){
                return "appid";
            }
        },
        SLACK("https://slack.com/oauth/v2/authorize",
                "https://slack.com/api/oauth.v2.access",
                "https://slack.com/api/users.identity",
                "identity.basic,identity.avatar,identity.email") {
            // Sends scopes under user_scope instead of the default scope parameter.
            @Override
            public String getScopeParamName(){
                return "user_scope";
            }
        },
        APPLE("https://appleid.apple.com/auth/authorize",
                "https://appleid.apple.com/auth/token",
                "https://slack.com/api/users.identity",
                "email name"){
            // Asks for both a code and an ID token. The custom parameter requests that the
            // response come back as a form post.
            @Override
            public String getResponseType(){
                return "code id_token";
            }          
            @Override
            public String getCustomParams(){
                return "&response_mode=form_post";
            }
        },
        INTUIT("https://appcenter.intuit.com/connect/oauth2",
                "https://oauth.platform.intuit.com/oauth2/v1/tokens/bearer",
                "https://sandbox-accounts.platform.intuit.com/v1/openid_connect/userinfo",
                "com.intuit.quickbooks.accounting openid profile email phone"),
        ADP("https://accounts.adp.com/auth/oauth/v2/authorize",
                "https://accounts.adp.com/auth/oauth/v2/token",
                "https://api.adp.com/core/v1/userinfo",
                "openid profile"),
        FEISHU("https://open.feishu.cn/open-apis/authen/v1/index",
                "https://open.feishu.cn/open-apis/authen/v1/access_token",
                "https://open.feishu.cn/open-apis/authen/v1/user_info",
                null) {
            // Names the client identifier app_id. Together with the null response type below, no
            // response_type value comes from this enum for this provider.
            @Override
            public String getClientIDParamName() {
                return "app_id";
            }
            @Override
            public String getResponseType() {
                return null;
            }
        },
        GITHUB("https://github.com/login/oauth/authorize",
                "https://github.com/login/oauth/access_token",
                "https://api.github.com/user",
                "read:user,user:email") {
            // Appends &allow_signup=true. Like FEISHU, it returns a null response type.
            @Override
            public String getCustomParams(){
                return "&allow_signup=true";
            }
            @Override
            public String getResponseType() {
                return null;
            }
        };


        /**
         * Built-in defaults from the constructor. They are used only when the matching
         * configuration key is absent.
         */
        private String provider_url_default;
        private String accesstoken_url_default;
        private String data_fetch_url_default;
        private String scope_default;


        OAuth2ProviderConstants(String url, String accessTokenUrl, String dataFetchUrl, String scope_default)
        {
            this.provider_url_default = url;
            this.accesstoken_url_default = accessTokenUrl;
            this.data_fetch_url_default = dataFetchUrl;
            this.scope_default = scope_default;

        }
        /**
         * Reads <lowercase name>.oauth2.url on every call, so a configuration change takes effect
         * without a restart.
         */
        public String getProviderUrl()
        {
            String urlConfigName = name().toLowerCase()+".oauth2.url";
            return AccountsConfiguration.getConfiguration(urlConfigName, provider_url_default);
        }
        /**
         * Same pattern with the .oauth2.accesstoken.url suffix.
         */
        public String getAccessTokenUrl()
        {
            String urlConfigName = name().toLowerCase()+".oauth2.accesstoken.url";
            return AccountsConfiguration.getConfiguration(urlConfigName, accesstoken_url_default);
        }
        /**
         * Delegates with a null service and service name, giving the consumer implementation's
         * default client ID.
         */
        public String getClientID()
        {
            return getClientID(null, null);
        }
        /**
         * Maps the constant to the OAuthProvider with the same lowercase name (GAPPS to gapps) and
         * asks that provider's consumer implementation for the ID. OAuthProvider.valueOf throws
         * IllegalArgumentException when no such name exists, so every constant here needs a
         * matching OAuthProvider entry.
         */
        public String getClientID(String zService, String serviceName)
        {
            OAuthProvider oauthProvider = OAuthProvider.valueOf(name().toLowerCase());
            FSConsumerInterface oAuthConsumerImpl = FSConsumerUtil.getFSConsumerImpl(oauthProvider);
            return oAuthConsumerImpl.getClientID(zService, serviceName);
        }
        /**
         * Same mapping as getClientID, but returns the client secret for the given service
         * context.
         */
        public String getClientSecret(String zService, String serviceName)
        {
            OAuthProvider oauthProvider = OAuthProvider.valueOf(name().toLowerCase());
            FSConsumerInterface oAuthConsumerImpl = FSConsumerUtil.getFSConsumerImpl(oauthProvider);
            return oAuthConsumerImpl.getClientSecret(zService, serviceName);
        }
        /**
         * Configured or default scope string, URL-encoded through Util.encodeSafe before return.
         * Service-level overrides are ignored here; use the one-argument form for those.
         */
        public String getScopes()
        {
            String configName = name().toLowerCase()+".oauth2.scopes";
            String scopes = AccountsConfiguration.getConfiguration(configName, scope_default);
            return Util.encodeSafe(scopes);
        }
        /**
         * A valid value for <name>.oauth2.scopes in the service's AppConfiguration wins. A blank
         * or missing one falls back to the accounts-wide value and then to the default. If
         * serviceName fails Util.isValid, the service lookup is skipped. The result is always
         * encoded.
         */
        public String getScopes(String serviceName)
        {
            String configName = name().toLowerCase()+".oauth2.scopes";
            String scopes = null;
            AppConfiguration ac = Util.isValid(serviceName) ? AppConfiguration.getInstance(serviceName) : null;
            if(ac != null && ac.getValue(configName) != null)
            {
                scopes =  ac.getValue(configName);
            }
            scopes = !Util.isValid(scopes)?AccountsConfiguration.getConfiguration(configName, scope_default):scopes;
            return Util.encodeSafe(scopes);
        }
        /**
         * Reads <lowercase name>.oauth2.data.url, defaulting to the user-info endpoint given in
         * the constructor.
         */
        public String getDataFetchUrl()
        {
            String configName = name().toLowerCase()+".oauth2.data.url";
            return AccountsConfiguration.getConfiguration(configName, data_fetch_url_default);
        }

        /**
         * Parameter names and response type shared by every provider that does not override them:
         * client_id, scope and code.
         */
        public String getClientIDParamName(){
            return "client_id";
        }

        public String getScopeParamName(){
            return "scope";
        }

        public String getResponseType(){
            return "code";
        }

        /**
         * There is no built-in default, so this returns null unless <name>.oauth2.cert is
         * configured. getPrivateKey follows the same rule with .oauth2.privatekey.
         */
        public String getCertificate()
        {
            String configName = name().toLowerCase()+".oauth2.cert";
            return AccountsConfiguration.getConfiguration(configName, null);
        }
        public String getPrivateKey()
        {
            String configName = name().toLowerCase()+".oauth2.privatekey";
            return AccountsConfiguration.getConfiguration(configName, null);
        }
        /**
         * Overriding providers return text beginning with &. The default null means no extra
         * parameters.
         */
        public String getCustomParams()
        {
            return null;
        }

    }

    /**
     * OAuth 1 endpoints and signing method. As in the OAuth 2 enum, each URL getter prefers the
     * <name>.oauth.* configuration key over the constructor default.
     */
    public enum OAuth1ProviderConstants
    {
        TWITTER("https://api.twitter.com/oauth/authorize" ,
                "https://api.twitter.com/oauth/request_token" ,
                "https://api.twitter.com/oauth/access_token" ,
                "https://api.twitter.com/1.1/account/verify_credentials.json" ,
                "HMAC-SHA1");

        private String oAuthorizeUrl ;

        private String reqTokenUrl;

        private String accessTokenUrl;

        private String dataUrl;

        private String signMethod;

        OAuth1ProviderConstants(String oAuthUrl, String reqTokenUrl,
                String accessTokenUrl,String dataUrl,
                String signMethod)
        {
            this.oAuthorizeUrl = oAuthUrl;
            this.reqTokenUrl = reqTokenUrl;
            this.accessTokenUrl = accessTokenUrl;
            this.dataUrl = dataUrl;
            this.signMethod = signMethod;
        }

        public String getOAuthorizeUrl()
        {
            String urlConfigName = name().toLowerCase()+".oauth.authorize.url"; // No I18N
            return AccountsConfiguration.getConfiguration(urlConfigName, this.oAuthorizeUrl);
        }

        public String getRequestTokenUrl()
        {
            String urlConfigName = name().toLowerCase()+".oauth.requrl"; // No I18N
            return AccountsConfiguration.getConfiguration(urlConfigName, this.reqTokenUrl);
        }

        public String getAccessTokenUrl()
        {
            String urlConfigName = name().toLowerCase()+".oauth.accesstoken.url"; // No I18N
            return AccountsConfiguration.getConfiguration(urlConfigName, this.accessTokenUrl);
        }

        public String getDataUrl()
        {
            String urlConfigName = name().toLowerCase()+".oauth.data.url"; // No I18N
            return AccountsConfiguration.getConfiguration(urlConfigName, this.dataUrl);
        }

        public String getConsumerKey()
        {
            return getConsumerKey(null);
        }

        /**
         * The service's AppConfiguration value wins whenever it is non-null, even if empty,
         * because only null is checked. Otherwise the accounts-wide value is used, and there is no
         * built-in default.
         */
        public String getConsumerKey(String serviceName)
        {
            String configName = name().toLowerCase()+".oauth.consumerkey";
            AppConfiguration ac = Util.isValid(serviceName) ? AppConfiguration.getInstance(serviceName) : null;
            if(ac != null && ac.getValue(configName) != null)
            {
                return ac.getValue(configName);
            }
            
            return AccountsConfiguration.getConfigurationValue(configName);

        }

        public String getConsumerSecret()
        {
            return getConsumerSecret(null);
        }

        /**
         * Same lookup order as getConsumerKey, with the .oauth.consumersecret key.
         */
        public String getConsumerSecret(String serviceName)
        {
            String configName = name().toLowerCase()+".oauth.consumersecret";
            AppConfiguration ac = Util.isValid(serviceName) ? AppConfiguration.getInstance(serviceName) : null;
            if(ac != null && ac.getValue(configName) != null)
            {
                return ac.getValue(configName);
            }            
            return AccountsConfiguration.getConfigurationValue(configName);

        }

        /**
         * Uppercased and trimmed on each call, so a stored value with stray spaces or lower case
         * still compares equal to HMAC-SHA1.
         */
        public String getSignMethod()
        {
            return this.signMethod.toUpperCase().trim();
        }

        /**
         * req_token, access_token and fetch_data choose one of the three configured URLs. Any
         * other operation, including null, gives null.
         */
        public String getRequestUrl(String operation)
        {
            if("req_token".equals(operation))   // No I18N
            {
                return getRequestTokenUrl();
            }
            else if("access_token".equals(operation))   // No I18N
            {
                return getAccessTokenUrl();
            }
            else if("fetch_data".equals(operation)) // No I18N
            {
                return getDataUrl();
            }
            else
            {
                return null;
            }
        }

        /**
         * GET only for fetch_data. Every other operation, including unknown or null, gets POST.
         */
        public String getMethod(String operation)
        {
            if("fetch_data".equals(operation))  // No I18N
            {
                return "GET";
            }
            return "POST";
        }
    }
    /**
     * Links a lowercase provider key to its data-handling class name, protocol, identity provider
     * and home page. google and gapps share one identity provider but use different handler
     * classes, so the identity provider alone does not identify the constant.
     */
    public enum OAuthProvider {
        linkedin(HandleLinkedinData.class.getName(),Protocol.OAUTH2,AccountsConstants.IdentityProvider.LINKEDIN, "https://www.linkedin.com"),
        twitter(HandleTwitterData.class.getName(),Protocol.OAUTH1,AccountsConstants.IdentityProvider.TWITTER, "https://twitter.com"),
        yahoo(HandleYahooData.class.getName(),Protocol.OAUTH2, AccountsConstants.IdentityProvider.YAHOO, "https://login.yahoo.com"),
        facebook(HandleFacebookData.class.getName(),Protocol.OAUTH2, AccountsConstants.IdentityProvider.FACEBOOK, "https://www.facebook.com"),
        google(HandleGoogleData.class.getName(),Protocol.OAUTH2,AccountsConstants.IdentityProvider.GOOGLE, "https://accounts.google.com"),
        gapps(HandleGAPPSData.class.getName(),Protocol.OAUTH2, AccountsConstants.IdentityProvider.GOOGLE, "https://accounts.google.com"),
        baidu(HandleBaiduData.class.getName(),Protocol.OAUTH2, AccountsConstants.IdentityProvider.BAIDU, "https://www.baidu.com"),
        qq(HandleQQData.class.getName(),Protocol.OAUTH2, AccountsConstants.IdentityProvider.QQ, "https://im.qq.com"),
        weibo(HandleWeiboData.class.getName(),Protocol.OAUTH2, AccountsConstants.IdentityProvider.WEIBO, "https://weibo.com"),
        douban(HandleDoubanData.class.getName(),Protocol.OAUTH2, AccountsConstants.IdentityProvider.DOUBAN, "https://www.douban.com"),
        azure(HandleAzureData.class.getName(),Protocol.OAUTH2,AccountsConstants.IdentityProvider.AZURE, "https://login.windows.net"),
        icloud(HandleIndustryCloudData.class.getName(),Protocol.CUSTOM,AccountsConstants.IdentityProvider.ICLOUD, "https://www.industrycloud.com.cn"),
        intuit(HandleIntuitData.class.getName(),Protocol.OAUTH2,AccountsConstants.IdentityProvider.INTUIT, "https://appcenter.intuit.com"),
        wechat(HandleWeChatData.class.getName(),Protocol.OAUTH2,AccountsConstants.IdentityProvider.WECHAT, "https://www.wechat.com"),
        slack(HandleSlackData.class.getName(),Protocol.OAUTH2,AccountsConstants.IdentityProvider.SLACK, "https://slack.com"),
        apple(HandleAppleData.class.getName(),Protocol.OAUTH2,AccountsConstants.IdentityProvider.APPLE, "https://www.icloud.com"),
        adp(HandleADPData.class.getName(),Protocol.OAUTH2,AccountsConstants.IdentityProvider.ADP, "https://www.adp.com"),
        feishu(HandleFeishuData.class.getName(),Protocol.OAUTH2, AccountsConstants.IdentityProvider.FEISHU, "https://feishu.cn"),
        github(HandleGithubData.class.getName(),Protocol.OAUTH2,AccountsConstants.IdentityProvider.GITHUB, "https://github.com");

        /**
         * The initializers are replaced by the single constructor, which sets all four fields.
         * Only providerurl is final.
         */
        private String className = null;
        private Protocol protocol = Protocol.OAUTH2;
        private AccountsConstants.IdentityProvider idp = null;
        private final String providerurl;

        OAuthProvider(String className, Protocol protocol, AccountsConstants.IdentityProvider idp, String providerurl)
        {
            this.className = className;
            this.protocol = protocol;
            this.idp = idp;
            this.providerurl = providerurl;
        }

        public String getProvider()
        {
            return this.name();
        }

        public String getImplementationClass()
        {
            return this.className;
        }

        public Protocol getProtocol()
        {
            return this.protocol;
        }

        public AccountsConstants.IdentityProvider getIDP()
        {
            return this.idp;
        }

        public String getProviderHomeUrl()
        {
            return this.providerurl;
        }

        /**
         * Compares names exactly as produced by Class.getName(). An unknown name gives null, and
         * so does null itself, since String.equals(null) is false.
         */
        public static OAuthProvider getByClassName(String className)
        {
            for(OAuthProvider provider : OAuthProvider.values())
            {
                if(provider.getImplementationClass().equals(className))
                {
                    return provider;
                }
            }
            return null;
        }

        /**
         * Matches constant names case-insensitively, so "LinkedIn" finds linkedin. Unknown or null
         * names give null.
         */
        public static String getProviderHomeUrl(String idpName) {
            for(OAuthProvider provider : OAuthProvider.values()) {
                if(provider.name().equalsIgnoreCase(idpName)) {
                   return provider.getProviderHomeUrl();
                }
            }
            return null;
        }
    }

	/**
	 * Groups the OAuth-specific enums.
	 */
	class OAuthConstants {

		/**
		 * Redirect and URI kinds with stored values 1 to 6. Only AUD_URI may hold several values.
		 */
		public enum OAuthRedirectType {
			SERVER(1),
			JS(2),
			PREFLIGHT(3),
			BACKCHANNEL_LOGOUT_URI(4),
			JWKS_URI(5),
			AUD_URI(6,true);

			private int value;

			OAuthRedirectType(int val) {
				value = val;
			}

			/**
			 * this(val) runs the field initializer that sets multipleValuesPossible to false. This
			 * body then sets it to true, so the field's later position in the source does not undo
			 * the assignment.
			 */
			OAuthRedirectType(int val,boolean multipleValuesPossible) {
				this(val);
				this.multipleValuesPossible = multipleValuesPossible;
			}

			private boolean multipleValuesPossible = false;

			public int getValue() {
				return value;
			}

			public boolean multipleValuesPossible() {
				return multipleValuesPossible;
			}
		}

		/**
		 * OAuth client kinds with a stored integer, encryption and internal flags, and a category.
		 * The two-argument constructor leaves both flags false. For example, SSO_MOBILEAPP is
		 * encrypted and internal, while MOBILE_APP is encrypted but not internal.
		 */
		public enum OAuthClientType {

			EXTERNA_USER(1, AccountsConstants.OAuthClientCategory.EXTERNAL),
			DEVICE(6, AccountsConstants.OAuthClientCategory.EXTERNAL),
			EXTERNA_MOBILE(10, AccountsConstants.OAuthClientCategory.EXTERNAL),
			EXTERNAL_CLIENTOAUTH(11, AccountsConstants.OAuthClientCategory.EXTERNAL_JS),
			SELF_CLIENT(13, AccountsConstants.OAuthClientCategory.EXTERNAL),
			INTERNAL_DEVICE(14, false, true, AccountsConstants.OAuthClientCategory.EXTERNAL),
			SSO_MOBILEAPP(2, true, true, AccountsConstants.OAuthClientCategory.MOBILE_APP),
			MOBILE_APP(3, true, false, AccountsConstants.OAuthClientCategory.MOBILE_APP),			
			INTERNAL_API_TOKEN(8, false, true, AccountsConstants.OAuthClientCategory.EXTERNAL),
			INTERNAL_ORG_APP(4, false, true, AccountsConstants.OAuthClientCategory.INTERNAL),
			APPACCOUNT_INTERNAL(5, false, true, AccountsConstants.OAuthClientCategory.INTERNAL),
			USER_INTERNAL(7, false, true, AccountsConstants.OAuthClientCategory.INTERNAL),
			INTERNAL_OEMBED_CLIENT(19, AccountsConstants.OAuthClientCategory.INTERNAL),
			CLIENTPORTAL_APP_JWT_LOGIN(9, AccountsConstants.OAuthClientCategory.EXTERNAL),
			EXTERNAL_CLIENTPORTAL_REMOTE_CLIENTOAUTH(12, AccountsConstants.OAuthClientCategory.EXTERNAL_JS),
			EXTERNAL_INTERNAL_PURPOSE_CLIENT(15, AccountsConstants.OAuthClientCategory.INTERNAL),
			INTERNAL_EXTERNAL_PURPOSE_CLIENT(16, AccountsConstants.OAuthClientCategory.EXTERNAL),
			INTERNAL_CLIENT_OAUTH(17,AccountsConstants.OAuthClientCategory.EXTERNAL_JS),
			EXTERNAL_ORG(18, AccountsConstants.OAuthClientCategory.EXTERNAL),
			EXTERNAL_ORG_MOBILE(20, AccountsConstants.OAuthClientCategory.EXTERNAL),
			EXTERNAL_ORG_DEVICE(21, AccountsConstants.OAuthClientCategory.EXTERNAL),
			APP_VERIFY_USER(22, true, false, AccountsConstants.OAuthClientCategory.EXTERNAL),
			APP_VERIFY_ORG(23, true, false, AccountsConstants.OAuthClientCategory.EXTERNAL);

			private int value;

			OAuthClientType(int val, AccountsConstants.OAuthClientCategory clientCategory) {
				this.clientcategory = clientCategory;
				value = val;        
			}

			OAuthClientType(int val, boolean isencryptedclient, boolean internal, AccountsConstants.OAuthClientCategory clientCategory) {
				value = val;
				isEncryptedClient = isencryptedclient;
				isInternal = internal;
				this.clientcategory = clientCategory;
			}

			private boolean isEncryptedClient = false;
			private boolean isInternal = false;
			private AccountsConstants.OAuthClientCategory clientcategory = null;

			public int getType() {
				return value;
			}

			public boolean isEncryptedClient() {
				return isEncryptedClient;
			}

			public boolean getIsInternal(){
				return isInternal;
			}

			/**
			 * True for the nine kinds listed. Mobile app, device-internal and org-model kinds are
			 * not among them.
			 */
			public boolean isClientPortalSupported(){

				return this == EXTERNA_USER || 
						this == EXTERNA_MOBILE || 
						this == CLIENTPORTAL_APP_JWT_LOGIN || 
						this == APPACCOUNT_INTERNAL || 
						this == USER_INTERNAL || 
						this == INTERNAL_API_TOKEN || 
						this == EXTERNAL_CLIENTPORTAL_REMOTE_CLIENTOAUTH || 
						this == EXTERNAL_CLIENTOAUTH || 
						this == DEVICE;
			}

			/**
			 * Unknown numbers fall back to EXTERNA_USER rather than null, and the static helpers
			 * below inherit this. isExternalClinetType(99) and isUserGrantAccessRequired(99) are
			 * both true.
			 */
			public static OAuthClientType getClienType(int type) {
				for(OAuthClientType oa:OAuthClientType.values()) {
					if(type == oa.getType()) {
						return oa;
					}
				}
				return EXTERNA_USER;
			}

			/**
			 * Mobile kinds: EXTERNA_MOBILE, MOBILE_APP, SSO_MOBILEAPP and EXTERNAL_ORG_MOBILE.
			 */
			public boolean getIsMobileApp(){
				return this == EXTERNA_MOBILE || this == MOBILE_APP || this == SSO_MOBILEAPP || this == EXTERNAL_ORG_MOBILE;
			}

			/**
			 * The three kinds whose category is EXTERNAL_JS.
			 */
			public boolean isJSBased(){
				return this == EXTERNAL_CLIENTOAUTH || 	this == EXTERNAL_CLIENTPORTAL_REMOTE_CLIENTOAUTH || this == INTERNAL_CLIENT_OAUTH;
			}

			public boolean isSelfClientSupported(){
				return this == EXTERNA_USER;   
			}

			public boolean isInternalMobileClient(){
				return this == SSO_MOBILEAPP || this==MOBILE_APP;
			}

			/**
			 * Broader than isExternalType. It also counts EXTERNAL_CLIENTOAUTH, DEVICE and
			 * SELF_CLIENT, so the two checks can disagree; for example, type 6 is external here
			 * but not there.
			 */
			public static boolean isExternalClinetType(int clientType){
				OAuthClientType cli = getClienType(clientType);
				return cli == EXTERNA_USER || cli == EXTERNA_MOBILE || cli == EXTERNAL_CLIENTOAUTH || cli == EXTERNAL_INTERNAL_PURPOSE_CLIENT || cli == DEVICE || cli == SELF_CLIENT;
			}

			/**
			 * Looks up the kind, with unknown numbers becoming EXTERNA_USER, and then asks the
			 * instance method.
			 */
			public static boolean isExternalType(int clientType) {
				OAuthClientType cli = getClienType(clientType);
				return cli.isExternalType();
			}

			public boolean isExternalType() {
				return this == EXTERNA_USER || this == EXTERNA_MOBILE || this == OAuthClientType.EXTERNAL_INTERNAL_PURPOSE_CLIENT;
			}

			public boolean isDeviceBased() {
				return this == DEVICE || this == INTERNAL_DEVICE;
			}

			/**
			 * False only for INTERNAL_ORG_APP (4) and APPACCOUNT_INTERNAL (5); every other number,
			 * known or not, gives true.
			 */
			public static boolean isUserGrantAccessRequired(int type) {
				OAuthClientType cType = getClienType(type);
				if(cType == INTERNAL_ORG_APP || cType == APPACCOUNT_INTERNAL ) {
					return false;
				}
				return true;
			}

			public boolean isApiKeyBased(){
				return this == OAuthClientType.INTERNAL_API_TOKEN;
			}
			public boolean isIntegrationBasedClient() {
				return this == OAuthClientType.APPACCOUNT_INTERNAL || this == OAuthClientType.USER_INTERNAL || this == OAuthClientType.EXTERNAL_INTERNAL_PURPOSE_CLIENT || this == OAuthClientType.INTERNAL_EXTERNAL_PURPOSE_CLIENT;
			}
			public AccountsConstants.OAuthClientCategory getOAuthClientCategory() {
				return this.clientcategory;
			}

			public boolean isExternalOrgModel() {
				return this == OAuthClientType.EXTERNAL_ORG || this == OAuthClientType.EXTERNAL_ORG_MOBILE || this == OAuthClientType.EXTERNAL_ORG_DEVICE;
			}

			/**
			 * The three kinds for which this returns true: MOBILE_APP, APPACCOUNT_INTERNAL and
			 * USER_INTERNAL.
			 */
			public boolean skipATscopes() {
				return this == MOBILE_APP || this == APPACCOUNT_INTERNAL || this == USER_INTERNAL;
			}

			/**
			 * True only for stored types 22 and 23. Unknown numbers become EXTERNA_USER and give
			 * false.
			 */
			public static boolean isInstallableClient(int clientType) {
				OAuthClientType cType = getClienType(clientType);
				return cType == OAuthClientType.APP_VERIFY_ORG || cType == OAuthClientType.APP_VERIFY_USER;
			}
		}

		/**
		 * Grant types matched by name. jwtBearer also carries the standard URN form. password and
		 * none are the only ones flagged as not OAuth types.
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
			jwtBearer("urn:ietf:params:oauth:grant-type:jwt-bearer",true),
			none(false);

			boolean isOAuthType = false;
			String grantTypeValue = null;

			OAuthAccessGrantType(boolean isOauthType) {
				this.isOAuthType = isOauthType;
			}
			OAuthAccessGrantType(String grantTypeValue, boolean isOauthType){
				this(isOauthType);
				this.grantTypeValue = grantTypeValue;
			}

			public boolean isOAuthType(){
				return isOAuthType;
			}

			/**
			 * Null gives null, but any other unmatched string gives none, so a missing value can
			 * be told apart from an unknown one. Matching is case-sensitive: "jwtBearer" and the
			 * URN both give jwtBearer, while "Password" gives none. For constants without a URN,
			 * comparing against the null grantTypeValue is simply false.
			 */
			public static OAuthAccessGrantType getGrantType(String type) {
				if (type == null ) {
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

		public enum OAuthTokenType {
			authorization_code,	Bearer,	password, refresh_token, client_credentials, api_key, update_scope, none;

			public String getValue(){
				return name();
			}

			/**
			 * Lowercases the input before the exact-name lookup; an unmatched name logs a warning
			 * and returns null. The catch covers only IllegalArgumentException, so a null type
			 * throws NullPointerException to the caller.
			 */
			public static OAuthTokenType getTokenType(String type) {
				try {
					return valueOf(type.toLowerCase());
				} catch (IllegalArgumentException ex) {
					Logger.getLogger(AccountsConstants.class.getName()).log(Level.WARNING, "Unknown Grant Type " + type, ex);
					return null;
				}
			}
		}

		public enum OAuthClientAssertionType{
			jwt_assertion("urn:ietf:params:oauth:client-assertion-type:jwt-bearer"),
			saml_assertion("urn:ietf:params:oauth:client-assertion-type:saml2-bearer");

			String assertionValue;

			OAuthClientAssertionType(String assertionValue) {
				this.assertionValue = assertionValue;
			}

			public String getAssertionValue() {
				return assertionValue;
			}

			/**
			 * An input failing Util.isValid gives null. Otherwise the full URN must match exactly,
			 * so jwt_assertion is found only by its jwt-bearer URN, not by its name.
			 */
			public static OAuthClientAssertionType getAssertionType(String assertionValue){
				if (!Util.isValid(assertionValue)) {
					return null;
				}
				for (OAuthClientAssertionType type : OAuthClientAssertionType.values()) {
					if(type.getAssertionValue().equals(assertionValue)){
						return type;
					}
				}
				return null;
			}
		}

		public enum OAuthResponseType {

			JSON;

			/**
			 * Uppercases the input, so "json" gives JSON. Unknown text logs a warning and returns
			 * null, and null input throws NullPointerException.
			 */
			public static OAuthResponseType getResponseType(String type) {
				try {
					return valueOf(type.toUpperCase());
				} catch (IllegalArgumentException ex) {
					Logger.getLogger(AccountsConstants.class.getName()).log(Level.WARNING, "Unknown OAuthAccess Type " + type, ex);
					return null;
				}
			}
		}      

		/**
		 * Scope type 1 marks OIDC scopes, 2 the master scope and 0 the rest. Descriptions passed
		 * through I18NUtil.getMessage are resolved once, when this enum class initializes, not per
		 * request. LAUNCH stores the literal launch instead.
		 */
		public enum OAuthInternalScope {
			EMAIL(1,I18NUtil.getMessage("IAM.OAUTH.EMAIL.SCOPE.DESC")),
			PROFILE(1,I18NUtil.getMessage("IAM.OAUTH.PROFILE.SCOPE.DESC")),
			OPENID(1,I18NUtil.getMessage("IAM.OAUTH.OPENID.LINK")),
			FHIRUSER(1,I18NUtil.getMessage("IAM.OAUTH.FHIRUSER.SCOPE.DESC"),true),
			LAUNCH(1,"launch",true),
			MOBILEACCESS(2),
			SCOPEUPDATE(0),
			INTERNALTOKEN(0),
			OFFLINE_ACCESS(0),
			ONLINE_ACCESS(0);

			private int scopeType;
			private String descr = null;
			private boolean isCharm = false;

			OAuthInternalScope(int scopeType) {
				this.scopeType = scopeType;
			}

			OAuthInternalScope(int scopeType,String desc) {
				this.scopeType = scopeType;
				this.descr = desc;
			}

			OAuthInternalScope(int scopeType,String desc,boolean isCharm) {
				this(scopeType, desc);
				this.isCharm = isCharm;
			}

			public String getShortDescription(){return descr;}

			/**
			 * Case-insensitive name match; unknown names give null. A null scope throws
			 * NullPointerException from toLowerCase, unlike the two checks below, which test
			 * validity first.
			 */
			public static OAuthInternalScope getInternalscope(String scope) {
				for (OAuthInternalScope is : OAuthInternalScope.values()) {
					if (is.name().toLowerCase().equalsIgnoreCase(scope.toLowerCase())) {
						return is;
					}
				}
				return null;
			}

			public static boolean isInternalscope(String scope) {
				if(!Util.isValid(scope)){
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
			 * True only for MOBILEACCESS, the one constant of type 2. Other internal scopes,
			 * unknown names and invalid input all give false.
			 */
			public static boolean isMasterScope(String scope) {
				if(!Util.isValid(scope)){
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
			 * For an internal scope, builds a ScopeDescriptions message with operation type ALL
			 * and the scope's short description. Any other scope gives null.
			 */
			public static AppResourceProto.App.Scope.ScopeDescriptions getDescription(String scope){
				OAuthInternalScope scp = getInternalscope(scope);
				if(scp != null) {
					return AppResourceProto.App.Scope.ScopeDescriptions.newBuilder()
                            .setOperationType(OAuthTokenManager.OAuthScopeOperation.ALL.name())
							.setDescription(scp.getShortDescription()).build(); 
				}
				return null;
			}

			public boolean isCharm()
			{
				return this.isCharm;
			}
			/**
			 * True for EMAIL, PROFILE, OPENID, FHIRUSER and LAUNCH, the type-1 scopes.
			 */
			public boolean isOIDCScope(){
				return scopeType == 1;
			}
		}

		/**
		 * Online and offline access with stored values 1 and 2.
		 */
		public enum OAuthAccessType {
			ONLINE(1),	OFFLINE(2);

			private int value;

			OAuthAccessType(int val) {
				value = val;
			}     

			public int getValue(){
				return value;
			}

			/**
			 * Trims and uppercases, so " offline " gives OFFLINE, and anything unrecognised gives
			 * ONLINE. A null type is not caught and throws NullPointerException.
			 */
			public static OAuthAccessType getAccessType(String type) {
				try{
					return valueOf(type.trim().toUpperCase());
				}
				catch(IllegalArgumentException e){
					return ONLINE;
				}
			}
		}

		/**
		 * Audit operation codes 1 to 42. Only VALIADTE_ACCESS sets updateUsage; the rest use the
		 * one-argument constructor and keep false.
		 */
		public enum OAuthAuditOpeation{
			GENERATE_GRANT_TOKEN(1),
			VALIDATE_GRANT(2),
			GENERATE_ACCESSTOK_GRANT(3),
			GENERATE_REFRESH_TOKEN(4),
			GENERATE_ACCESSTOK_REFRESH(5),
			DELETE_REFRESH(6),
			VALIADTE_ACCESS(7,true),
			DELETE_ACCESS(8),
			UPDATE_VERIFY(9),
			GENERATE_INT_REFRESH_TOKEN(10),
			UPDATE_SCOPE_MOBILEAPP(11),
			GENERATE_CLIENT_OAUTH(12),
			GENERATE_ACCESSTOK_NEW_SSO_APP_REFRESH(13),
			UPDATE_REFRESH_TOKEN_SCOPES(14),
			SELF_GRANT_TOKEN(15),
			AUTH_TO_EXTERNAL_OAUTH(16),
			AUTH_TO_SELF_OAUTH(17),
			INACTIVE_REFRESH_TOKEN(18),
			SILENT_ACTIVATING_TOKEN(19),
			CROSS_DC_DEVICE_TOKEN_ACCEPT(20),
			CREATE_OAUTH_CLIENT(21),
			PROMPT_ACTIVATE_INTERNAL_TOKEN(22),
			SILENT_SCOPE_ENHANCEMENT(23),
			EXTERNAL_CLIENT_USER_SCOPE_ENHACEMENT(24),
			CROSS_DC_USER_MIGRATION_REFRESH_TOKEN(25),
			UPDATE_SCOPE_EXTERNAL(26),
			UPDATE_SCOPE_INTERNAL(27),
			INACTIVATE_MOBILE_REFRESH_TOKEN(28),
			ACTIVATE_MOBILE_REFRESH_TOKEN(29),
			VALIDATE_API_TOKEN(30),
			GENERATE_API_TOKEN(31),
			DELETE_API_TOKEN(32),
			GENERATE_OEMBED_ACCESS_TOKEN(33),
			GENERATE_ACCESS_TOKEN(34),
			MOBILE_SIGN_UP_GRANT_TOKEN(35),
			JWT_VALIDATE(36),
			JWT_PARENT_TOKEN_VALIDATE(37),
			CUSTOM_OAUTH_TOKEN_VALIDATE(38),
			CHILD_PARENT_TOKEN_VALIDATE(39),
			CHILD_PARENT_API_KEY_VALIDATE(40),
			APP_VERIFY_CREATE_OAUTH_CLIENT(41),
			APP_VERIFY_CREATE_REFRESH_TOKEN(42),
			;

			int oType = 0;
			boolean updateUsage = false;
			OAuthAuditOpeation(int type){
				this.oType = type;
			}

			OAuthAuditOpeation(int type,boolean updateUsg){
				this.oType = type;
				this.updateUsage = updateUsg;
			}

			public int getAsInt(){
				return oType;
			}

			public boolean updateUsage(){
				return this.updateUsage;
			}
		}

		public enum OAuthDefaultScopeType{

			NORMAL(1),
			ALLOWED_SCOPES(5)
			;

			int type;

			OAuthDefaultScopeType(int type) {
				this.type= type;
			}
			public int getType() {
				return this.type;
			}

			/**
			 * Unknown numbers fall back to NORMAL, so getType(3) gives NORMAL and getType(5) gives
			 * ALLOWED_SCOPES.
			 */
			public static OAuthDefaultScopeType getType(int type) {
				for (OAuthDefaultScopeType t : OAuthDefaultScopeType.values()) {
					if (t.type == type) {
						return t;
					}
				}
				return NORMAL;
			}
		}
	}

	enum OAuthSessionGrantType {
		JS(1);

		private int type;
		OAuthSessionGrantType(int type) {
			this.type = type;
		}

		public int getType(){
			return type;
		}
	}

	/**
	 * Attribute names read from a DOM element, each tagged with how to parse it: 1 as a raw
	 * string, 2 as a boolean, 3 as an integer.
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
		BLOCK_REFERRER("block-referrer",2);

		private String operation = null;
		private int valueType = 1;

		ActionRuleAttribute(String oper,int valuetype){
			operation = oper;
			valueType = valuetype;
		}

		public String getValue() {
			return operation;
		}
		public int getType() {
			return valueType;
		}
		/**
		 * DOM getAttribute returns an empty string for a missing attribute, so an absent type-2
		 * attribute gives false and an absent type-3 one gives -1. For example,
		 * captcha-threshold="5" gives Integer 5. A non-numeric threshold makes parseInt throw
		 * NumberFormatException. The result is boxed, so callers cast according to getType().
		 */
		public static Object getAttributeValue(ActionRuleAttribute attbuteName,Element ele){
			String secAttr = ele.getAttribute(attbuteName.getValue());
			if(attbuteName.getType() == 1) {
				return secAttr;
			}
			else if(attbuteName.getType() == 2) {
				return Util.isValid(secAttr) ? Boolean.parseBoolean(secAttr):false;
			}
			else if(attbuteName.getType() == 3) {
				return Util.isValid(secAttr) ? Integer.parseInt(secAttr):-1;
			}
			else {
				return secAttr;
			}
		}

	}

	class AppAccountPolicy {
		public static final String OIDC_ENABLED = "oidc_enabled";
	}

	/**
	 * Configuration names plus the key used for each in the value object. isNeededInVO defaults to
	 * true; only the four entries built with a boolean set it to false.
	 */
	enum AppServiceConfiguration {

		PARTNER_ZOID("partner_zoid"),
		IS_PARTNERS_ORG("is_partner_org"),
		ACCOUNT_TYPE("account_type"),
		BUNDLE_TYPE("bundle_type"),
		PRODUCTION_ZID("production_zid", "PROD_ZID"),
		IS_INVITE_MANDATE("is_invite_forced", "INVITE_MANDATE"),
		IS_CRM_PUSH_DISABLED("is_crm_push_disabled", false),
		AUTO_PROVISION_APPACCOUNT_ID("auto_provision_id", false),
		AUTO_PROVISION_SERVICEORG_ID("auto_provision_sorg_id", false),
		AUTO_PROVISION_LOOKUP("auto_provision_lookup", false);

		private String configName;
		private String voKey;
		private boolean isNeededInVO = true;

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

		public String getConfigName() {
			return configName;
		}

		/**
		 * Falls back to the uppercased config name. PARTNER_ZOID gives PARTNER_ZOID from
		 * partner_zoid, while PRODUCTION_ZID gives its explicit PROD_ZID.
		 */
		public String getVOKey() {
			return voKey != null ? voKey : this.configName.toUpperCase();
		}

		public boolean isRequiredInVO() {
			return this.isNeededInVO;
		}
	}

	/**
	 * Token-pair token kinds stored as 0 to 4.
	 */
	enum TokenPairAuthoTokenType {
		TEMPORARY(0),API(1),CLIENT(2),SAML_IDP(3),WIDGET_TICKET(4);

		private int value = 0;

		TokenPairAuthoTokenType(int val) {
			value = val;
		}

		public int getIntValue(){
			return value;
		}
	}

	/**
	 * Prefixes that mark the kind of a SAML ID. LOGIN's single underscore is also the start of the
	 * other two prefixes.
	 */
	enum SamlAuthType{
		RELOGIN("_rl_"),
		LOGIN("_"),
		ARTIFACT("_ar_");

		private String prefixConst;

		SamlAuthType(String value){
			prefixConst = value;
		}

		public String getPrefixConst() {
			return prefixConst;
		}

		/**
		 * Joins the prefix, the 32 hex characters of a dashless UUID and the current millisecond
		 * count, then cuts to 40 characters. LOGIN keeps the first 7 clock digits and the two
		 * four-character prefixes keep 4. Those leading digits change slowly, so uniqueness rests
		 * on the UUID.
		 */
		public String getID(){
			String authToken = UUID.randomUUID().toString();
			authToken = authToken.replaceAll("-", "");
			authToken = this.prefixConst.concat(authToken);
			return (authToken+System.currentTimeMillis()).substring(0, 40);
		}
	}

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
		 * Case-insensitive match among supported name IDs. Every constant is currently supported,
		 * so "email_id" gives 1, while null or an unknown name gives -1.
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

	static class OAuthClientStatus
	{

		public final static int ACTIVE = 1;
		public final static int INACTIVE = 0;
		public final static int USER_INACTIVE = 2;
	}

	/**
	 * Owner kinds of an OAuth client, stored as 1 to 5.
	 */
	static class OAuthClientZidType
	{

		public final static int USER = 1;
		public final static int APPACCOUNT = 2;
		public final static int OIDC_CLIENT = 3;
		public final static int APP_VERIFY_PARENT_CLIENT = 4;
		public final static int APP_VERIFY_CHILD_CLIENT = 5;
	}

	/**
	 * Refresh-token states. ACTIVE is 1 and ORG_NOTACTIVATED is 0, so a zero means not activated.
	 */
	static class OAuthRefreshTokenStatus
	{

		public final static int ACTIVE = 1;
		public final static int ORG_NOTACTIVATED = 0;
		public final static int MFA_INACTIVE = 2;
		public final static int CROSSORG_INACTIVE = 3;
		public final static int MOBILE_INTERNAL_INACTIVE = 4;

		/**
		 * ACTIVE chooses the internal or normal generate audit. CROSSORG_INACTIVE and
		 * MOBILE_INTERNAL_INACTIVE give INACTIVE_REFRESH_TOKEN. Everything else gives
		 * GENERATE_REFRESH_TOKEN whatever isInternal is; for example, status 2 with isInternal
		 * true still gives GENERATE_REFRESH_TOKEN.
		 */
		public static OAuthConstants.OAuthAuditOpeation getAuditStatusForGeneratingRefreshToken(int status, boolean isInternal)
		{
			if (status == ACTIVE)
			{
				return isInternal ? OAuthConstants.OAuthAuditOpeation.GENERATE_INT_REFRESH_TOKEN : OAuthConstants.OAuthAuditOpeation.GENERATE_REFRESH_TOKEN;
			}
			else if (status == CROSSORG_INACTIVE || status == MOBILE_INTERNAL_INACTIVE)
			{
				return OAuthConstants.OAuthAuditOpeation.INACTIVE_REFRESH_TOKEN;
			}
			return OAuthConstants.OAuthAuditOpeation.GENERATE_REFRESH_TOKEN;
		}
	}

	static class OAuthApiTokenStatus
	{

		public final static int ACTIVE = 1;
		public final static int INTERNAL_INACTIVE = 2;
	}

	/**
	 * Revocation reasons. getReason returns the lowercase constant name as the stored text.
	 */
	public static enum OAuthTokenRevokeReason
	{
		user_revoked, unknown_revoke, user_accesstoken_revoked, removal_by_throttler, restricted_scope_removal, oauth_admin_revoke, device_token_blocked, client_wl_blocked,

		password_reset_sso_token_removal, widget_ticket_revoke, widget_ticket_delete, password_reset, mobile_device_auto_revoke, mobile_client_migration, internal_client_migration,

		meeting_room_disabled;
		public String getReason()
		{
			return name();
		}
	}

	public static enum OAuthRestrictedType
	{
		normal_client(0), org_client(1), restricted_org_client(2);
		private int type = 0;

		OAuthRestrictedType(int type)
		{
			this.type = type;
		}

		public int getType()
		{
			return this.type;
		}
		
		/**
		 * Unknown numbers fall back to normal_client, so getByType(5) gives normal_client.
		 */
		public static OAuthRestrictedType getByType(int type)
		{
			for(OAuthRestrictedType oa: values())
			{
				if(type == oa.getType())
				{
					return oa;
				}
			}
			return normal_client;
		}
	}
	
	/**
	 * Decides which name KafkaTopics.getTopicName returns: LogsQueue gets the queue topic name,
	 * while MQ and IAMKafka get the constant name.
	 */
	public static enum MessagingSystems
	{
		MQ, IAMKafka, LogsQueue;
	}

	/**
	 * Audit topics, each with a queue topic name used for LogsQueue and a plain name equal to the
	 * constant name.
	 */
	static enum KafkaTopics
	{

		AccountsAudit("zqkf01_accounts_aaudit_0"), AccountsValidationAudit("zqkf01_accounts_avaudit_0"), AccountsVerificationAudit("zqkf01_accounts_aveaudit_0"), AccountsNotification("zqkf01_accounts_anaudit_0"), AccountsTicketValidation("zqkf01_accounts_tvaudit_0");

		private String queueTopicName;
		private String topicName;
		/**
		 * Instance field initializers run before the constructor body, so confPrefix is already
		 * set when the constructor builds its configuration key.
		 */
		private String confPrefix = "lq.topicname.";

		/**
		 * No constant uses this form. It would leave both names null.
		 */
		private KafkaTopics()
		{

		}

		// A configured queue topic name overrides the default one
		private KafkaTopics(String queueTopicName)
		{
			String confTopic = null;
			if (Util.isValid(queueTopicName))
			{
				try
				{
					// Runs during enum class initialization, once per constant. The first use of
					// KafkaTopics therefore triggers a configuration read of lq.topicname.<name>
					// under AaaServer. Any exception is logged and the built-in default is kept.
					AppResourceProto.App.Configuration conf = AppResource.getConfigurationURI("AaaServer", confPrefix + this.name()).GET();
					if (conf != null)
						confTopic = conf.getConfigValue();
				}
				catch (Exception e)
				{
					LOGGER.log(Level.SEVERE, "Exception when getting lq name" + this.name().toLowerCase() + "value:" + this.topicName, e);
				}
				if (Util.isValid(confTopic))
					this.queueTopicName = confTopic;
				else
					this.queueTopicName = queueTopicName;
			}
			// The plain name always equals the constant name, for example AccountsAudit, whatever
			// the configuration says.
			this.topicName = this.name();
		}

		/**
		 * Only LogsQueue gets the possibly configured queue name. Every other system, including
		 * null, gets the constant name.
		 */
		public String getTopicName(MessagingSystems ms)
		{
			if (ms == MessagingSystems.LogsQueue)
				return this.queueTopicName;
			return this.topicName;
		}

		public String getVirtualTopicName()
		{
			return this.topicName;
		}

		/**
		 * Synchronized on the constant. It updates the in-memory name first, then stores it with
		 * POSTONPUT. If storing fails, the change is only logged and kept in memory; a later class
		 * load would read the old stored value.
		 */
		public synchronized void setQueueTopicName(String newTopicName)
		{
			this.queueTopicName = newTopicName;

			try
			{
				AppResourceProto.App.Configuration config = AppResourceProto.App.Configuration.newBuilder().setConfigName(confPrefix + this.name()).setConfigValue(newTopicName).build();
				com.zoho.accounts.AppResource.getConfigurationURI("AaaServer", confPrefix + this.name()).POSTONPUT(config);
			}
			catch (Exception e)
			{
				LOGGER.log(Level.SEVERE, "Exception when posting name" + this.name().toLowerCase() + "value:" + this.topicName, e);
			}

			LOGGER.log(Level.INFO, "Updating topic name {0} value:{1}", new Object[] { this.name().toLowerCase(), this.topicName });
		}

		/**
		 * Case-insensitive match against the name for the given system; topicName must not be
		 * null. getKafkaTopic("accountsaudit", MQ) gives AccountsAudit, while with LogsQueue the
		 * text must match the queue topic name instead. No match gives null.
		 */
		public static KafkaTopics getKafkaTopic(String topicName, MessagingSystems ms)
		{
			for (KafkaTopics kt : KafkaTopics.values())
			{
				if (topicName.equalsIgnoreCase(kt.getTopicName(ms)))
				{
					return kt;
				}
			}
			return null;
		}

	}

	/**
	 * Audit types keyed by integer, each routed to one KafkaTopics entry. Many types share a
	 * topic, so the topic alone cannot identify the type; getAuditType and getKeySuffix carry
	 * that.
	 */
	public static enum KafkaTopicType
	{
		@Deprecated UserAudit(2, KafkaTopics.AccountsAudit), RegistrationAudit(3, KafkaTopics.AccountsAudit), AppAccountMemberAudit(4, KafkaTopics.AccountsAudit), ClientUserAudit(6,
				KafkaTopics.AccountsAudit), ClientAppAccountMemberAudit(7, KafkaTopics.AccountsAudit), TransMailAudit(8, KafkaTopics.AccountsAudit), OrgAudit(9,
						KafkaTopics.AccountsAudit), MailContentSPAMAudit(24, KafkaTopics.AccountsAudit), UserValidationAudit(31, KafkaTopics.AccountsAudit),

		MailClientAudit(10, KafkaTopics.AccountsVerificationAudit), OAuthAudit(11, KafkaTopics.AccountsVerificationAudit), UserAppAudit(13,
				KafkaTopics.AccountsVerificationAudit), AccountCloseAudit(14, KafkaTopics.AccountsVerificationAudit), TFAAudit(15,
						KafkaTopics.AccountsVerificationAudit), MFAAudit(16, KafkaTopics.AccountsVerificationAudit), SignInFailedAudit(17,
								KafkaTopics.AccountsVerificationAudit), ClientOAuthAudit(23, KafkaTopics.AccountsVerificationAudit),
		MailClientFailedAudit(28, KafkaTopics.AccountsVerificationAudit),

		ApiAudit(1, KafkaTopics.AccountsValidationAudit), CampaignCRMSynFailedAudit(18, KafkaTopics.AccountsValidationAudit), ZidAudit(20,
				KafkaTopics.AccountsValidationAudit), AccountUpdateAudit(21, KafkaTopics.AccountsValidationAudit), ZAIDSMSAudit(22,
						KafkaTopics.AccountsValidationAudit), ResourceAudit(12, KafkaTopics.AccountsValidationAudit), UserAuditSignUp(5,
								KafkaTopics.AccountsValidationAudit), UserSignInAudit(25, KafkaTopics.AccountsValidationAudit), FeatureStatisticsAudit(29,
										KafkaTopics.AccountsValidationAudit),

		CRMUserSignupNotification(26, KafkaTopics.AccountsNotification), CRMOrgCreationNotification(27, KafkaTopics.AccountsNotification), CRMUserStatusSyncNotification(
				30, KafkaTopics.AccountsNotification),

		UserAppServiceAudit(32, KafkaTopics.AccountsTicketValidation);

		private int auditType;
		private KafkaTopics kt;

		private KafkaTopicType(int auditType, KafkaTopics kt)
		{
			this.auditType = auditType;
			this.kt = kt;
		}

		/**
		 * Underscore plus constant name, for example _OAuthAudit.
		 */
		public String getKeySuffix()
		{
			return "_" + this.name();
		}

		/**
		 * Delegates to the topic, so two types on the same topic give the same name for every
		 * system.
		 */
		public String getTopicName(MessagingSystems ms)
		{
			return this.kt.getTopicName(ms);
		}

		public String getVirtualTopicName()
		{
			return this.kt.getVirtualTopicName();
		}

		public int getAuditType()
		{
			return this.auditType;
		}

		/**
		 * Returns the type with the given audit number, or null. 11 gives OAuthAudit, and 19 gives
		 * null.
		 */
		public static KafkaTopicType getKafkaTopicType(int type)
		{
			for (KafkaTopicType topicType : KafkaTopicType.values())
			{
				if (type == topicType.getAuditType())
				{
					return topicType;
				}
			}
			return null;
		}

	}

	public static enum UserActivityType
	{
		WebLogin, PasswordVerify, OAuthApi
	}

	/**
	 * For each system role, the set of admin URLs it may open. Every role with any URL also gets
	 * /ui/admin/home.jsp. A role may inherit other roles' sets, but only roles declared above it,
	 * because enum constants are created in declaration order.
	 */
	public static enum SystemRolesVsURL
	{
		IAMUser("userinfo.jsp,loginhistory.jsp,usermailinfo.jsp,tfadetails.jsp"),
		ChangeHistoryViewer("changehistory.jsp"),
		IAMOperator("userinfo.jsp,loginhistory.jsp,usermailinfo.jsp,systemconfig.jsp,deactivateaccount.jsp", "/admin/deactivateaccount"),
		SupportAdmin("confirmemail.jsp,deactivateaccount.jsp,reset_ips.jsp,reset_password.jsp", "/admin/deactivateaccount,/admin/confirmemail,/admin/deleteIPs,/admin/resetpassword,/admin/deleteOrgIPs",IAMUser),
		IAMServiceAdmin("userinfo.jsp,loginhistory.jsp,addaccount.jsp,roleinfo.jsp,oauthScope.jsp,addrole.jsp,oauthconfiguration.jsp,ticketmanagement.jsp," + "clientidcreation.jsp,confirmemail.jsp," + "reset_password.jsp,screen.jsp,mobileregistration.jsp,merge_orgs.jsp,secPrivateKey.jsp", "/admin/addaccount,/admin/deleterole,/admin/oauthconfiguration,/admin/oauthscope/add,/admin/addrole,"
				+ "/admin/deleteuserticket,/admin/clientidcreation,/admin/clientiddeletion,/admin/oauthscope/delete," + "/admin/confirmemail,/admin/resetpassword,"
				+ "/admin/screen/textupdate,/admin/screen/update,/admin/screen/fileinfo,/admin/screen/delete," + "/admin/oauthscope/subscope/add," +
				// mobile app specific urls
				"/admin/mobileapp/create,/admin/mobileapp/edit," + "/admin/mobileappCatagory/create,/admin/mobileappCatagory/edit,"
				+ "/admin/org/fetchdetails,/admin/org/mergeOrgs," + "/admin/outboundDomainConnectionSanity"),
		SDAdmin("secPrivateKey.jsp,clearcacheinvoker.jsp", "/admin/isckeyreg"),
		OAuthAdmin("oauthScope.jsp,mobileregistration.jsp,iscscope.jsp,ticketmanagement.jsp,clientidcreation.jsp,restrictedScope.jsp,"
				+ "oauthconfiguration.jsp,auth2oauthconfiguration.jsp",
				"/admin/oauthscope/add,/admin/oauthscope/delete,/admin/oauthscope/subscope/add," + "/admin/mobileapp/create,/admin/mobileapp/edit,"
						+ "/admin/mobileappCatagory/create,/admin/mobileappCatagory/edit,"
						+ "/admin/clientidcreation,/admin/clientiddeletion," + "/admin/restrictedScope/add,/admin/restrictedScope/delete,"
						+ "/admin/oauthconfiguration,/admin/auth2oauthconfiguration," + "/admin/outboundDomainConnectionSanity"),
		IAMDomainAdmin("domainVerification.jsp", "/admin/domain/verify"),
		IAMEmailDomainViewer("viewemails.jsp", "/support/domain/fetchemails"),
		IAMSupportAdmin("closeaccount.jsp,dissociate_org.jsp,changehistory.jsp,"
				+ "enableanddisabletfa.jsp,restore_account.jsp,"
				+ "ticketmanagement.jsp,signin-history.jsp,"
				+ "passwordsupport.jsp,appaccountrole.jsp,defaultzsoid.jsp,orgcontact.jsp,appaccountdelete.jsp,"
				+ "domain.jsp,externalusers.jsp,deletegroup.jsp,pendinguser.jsp,digestinfo.jsp,emailops.jsp," + "securityqa.jsp,orgpolicy.jsp,"
				+ "screenname.jsp,userdevice.jsp,viewemails.jsp", "/admin/closeaccount,/admin/memcache/clear,/admin/restoreaccount,"
						+ "/admin/assign-user-org,/admin/org/fetchdetails,/admin/org/mergeOrgs,/admin/enabletfa,/admin/generaterec,/admin/getmfainfo,/admin/resettfa,/admin/smsstatus,/admin/deleteuserticket,"
						+ "/admin/dissociateuser,/admin/deleteorg,/support/email/fetch,/support/email/update," + "/support/domain/delete,/support/securityqa,"
						+ "/support/orgpolicy/fetch,/support/orgpolicy/update,/support/digest," + "/support/screenname/fetch,/support/screenname/update,"
						+ "/support/serviceorg/fetch,/support/serviceorg/set,/support/externalusers/fetch," + "/support/externalusers/update,"
						+ "/support/appaccount/fetch,/support/appaccount/update," + "/support/orgdetails/fetch,/support/orgdetails/update,"
						+ "/support/group/delete,/support/pendinguser/delete,/support/appaccountdeleter/delete," + "/support/userdevice/edit,/support/domain/fetchemails",SupportAdmin,IAMDomainAdmin,IAMEmailDomainViewer),
		MarketingAdmin("newsletter.jsp,partners.jsp", "/partner"),
		LegalAdmin("tfadetails.jsp,signin-history.jsp", ""), ClearCacheOperator("clearcacheinvoker.jsp", ""),

		// System related URLs
		IAMSystemAdmin("service_org_details.jsp,secret_keys.jsp,service.jsp,systemconfig.jsp,scheduler.jsp,dclocation/dclocations.jsp",
				"/admin/dclocation/add,/admin/dclocation/delete,/admin/dclink/add,/admin/scheduler,/admin/sysconfig/add,/admin/sysconfig/update,/admin/sysconfig/delete"),
		IAMCacheAdmin("viewcache.jsp,clearmc.jsp,agentcachereport.jsp,tableForAgentCacheReport.jsp,mcs.jsp,redismessage.jsp,cluster/clusteradmin.jsp,cluster/clusterview.jsp,cluster/clusteredit.jsp,streamsetting.jsp",
				"/admin/redismsg,/admin/memcache/clear,/admin/cluster/node/op,/admin/cluster/op,/admin/redisstreams/updateStream,/admin/redisstreams/changeStatus,/admin/redisstreams/updateEnabledServices"),

		IAMCacheViewer("viewcache.jsp,clearmc.jsp","/admin/memcache/clear"),
		IAMTemplateAdmin("screen.jsp,i18n.jsp", "/admin/screen/textupdate,/admin/screen/update,/admin/screen/fileinfo,"
				+ "/admin/screen/delete,/admin/i18n/update"), ComplianceAdmin(null, "/admin/api/system/roles"),

		IAMDigestViewer("digestinfo.jsp"), IAMPrivilegeView("userinfo.jsp"),

		IAMTestAccountsAdmin("testaccounts.jsp",
				"/admin/testaccount/check,/admin/testaccount/count" + ",/admin/testaccount/close,/admin/testaccount/deactivate,"
						+ "/admin/testaccount/download"),
		IAMPartnerAdmin("partner_signup.jsp", "/admin/partneraccount/add,/admin/partneraccount/update,/admin/partneraccount/uploadlogo" + ",/admin/partneraccount/configuration,"
				+ "/admin/partneraccount/deleteconfig");

		/**
		 * Starts as the home page path. The constructors reuse it as scratch text, first for
		 * servlet paths and then for JSP names. After construction urlSet, not this field, holds
		 * the role's URLs.
		 */
		private String urls = "/ui/admin/home.jsp";
		private HashSet<String> urlSet = null;

		// JSP names are registered under /ui/admin/, servlet URLs as given
		private SystemRolesVsURL(String jspURLs)
		{
			// With a JSP list, the home page is added first from the initial urls, then each JSP.
			// With null or an empty list, urlSet stays null and the role allows nothing.
			// IAMDigestViewer thus gets /ui/admin/home.jsp and /ui/admin/digestinfo.jsp.
			if (isValid(jspURLs))
			{
				populateURLSet();
				urls = jspURLs;
				populateJSURLSet();
			}
		}

		private SystemRolesVsURL(String jspURLs, String servletUrls)
		{
			// Servlet paths are appended to the home page before populateURLSet, so they are
			// stored without a prefix. An empty servlet string adds nothing, but the home page is
			// still added. ComplianceAdmin, which has no JSPs, ends up with /ui/admin/home.jsp and
			// /admin/api/system/roles.
			if (isValid(servletUrls))
			{
				urls += ("," + servletUrls);
			}
			populateURLSet();
			if (isValid(jspURLs))
			{
				urls = jspURLs;
				populateJSURLSet();
			}
		}
		
		private SystemRolesVsURL(String jspURLs, String servletUrls, SystemRolesVsURL...others)
		{
			if (isValid(servletUrls))
			{
				urls += ("," + servletUrls);
			}
			populateURLSet();
			if (isValid(jspURLs))
			{
				urls = jspURLs;
				populateJSURLSet();
			}
			// Merges each listed role's finished set into this one. SupportAdmin therefore also
			// allows IAMUser's pages, and IAMSupportAdmin gets SupportAdmin's, which already
			// include IAMUser's. Naming a role declared later would find it not yet created.
			for(SystemRolesVsURL other : others)
			{
				if(other.urlSet!=null && !other.urlSet.isEmpty())
				{
					urlSet.addAll(other.urlSet);					
				}
			}
		}

		/**
		 * Splits on commas and skips empty pieces, so doubled or trailing commas are harmless.
		 * Pieces are not trimmed, so a space after a comma would become part of the stored path.
		 */
		private void populateURLSet()
		{
			if (isValid(urls))
			{
				String uris[] = urls.split(",");
				if (urlSet == null)
				{
					urlSet = new HashSet<>();
				}
				for (String uri : uris)
				{
					if (!uri.isEmpty())
					{
						urlSet.add(uri);
					}
				}
			}
		}

		/**
		 * Stores each JSP name under /ui/admin/; for example, reset_ips.jsp becomes
		 * /ui/admin/reset_ips.jsp.
		 */
		private void populateJSURLSet()
		{
			if (isValid(urls))
			{
				String uris[] = urls.split(",");
				if (urlSet == null)
				{
					urlSet = new HashSet<>();
				}
				for (String uri : uris)
				{
					if (!uri.isEmpty())
					{
						urlSet.add("/ui/admin/" + uri);
					}
				}
			}
		}

		/**
		 * Exact string match with no normalization. A trailing slash, a query string or a
		 * different case makes the check fail.
		 */
		public boolean isAllowedURL(String url)
		{
			if (urlSet != null && !urlSet.isEmpty())
			{
				if (urlSet.contains(url))
				{
					return true;
				}
			}
			return false;
		}

		private boolean isValid(String str)
		{
			return str != null && !str.isEmpty();
		}

		// IAMServiceAdmin URLs are matched for users in the IAMAdmininistrator role
		public static boolean validateRole(HttpServletRequest request, String url)
		{
			// Walks every role and returns true at the first role that the request's user holds
			// and that allows the URL. Every role except IAMServiceAdmin is checked under its own
			// name, so holding the IAMServiceAdmin role by name grants nothing through that entry.
			for (SystemRolesVsURL role : SystemRolesVsURL.values())
			{
				if (!role.name().equals("IAMServiceAdmin"))
				{
					if (request.isUserInRole(role.name()) && role.isAllowedURL(url))
					{
						return true;
					}
				}
				else if (request.isUserInRole("IAMAdmininistrator") && role.isAllowedURL(url))
				{
					return true;
				}
			}
			return false;
		}
	}

	public static enum NewsLetterSubscriptionMode
	{
		HIDE_FIELD_WITH_CHECKED(0), SHOW_FIELD_WITH_CHECKED(1), SHOW_FIELD_WITHOUT_CHECKED(2), DOUBLE_OPT_IN(3);

		private final int type;

		private NewsLetterSubscriptionMode(int type)
		{
			this.type = type;
		}

		public int getType()
		{
			return type;
		}
	}

	/**
	 * Named configuration keys with a lookup scope. ACCOUNTS reads the AaaServer configuration,
	 * SERVICE the given service's, and SERVICE_WITH_ACCOUNTS the service's and then AaaServer's.
	 * COMPUTE entries combine values in their own getValue. Return types differ: most give a
	 * String or null, while some computed entries give a Boolean.
	 */
	enum ServiceSpecificConfigurations
	{
		READ_ONLY_MODE("accounts.readonly.mode",Type.ACCOUNTS)
		{
			// Ignores both serviceName and the configuration key, and reports whatever RESTUtil
			// says about read-only mode.
			public Object getValue(String serviceName)
			{
				return RESTUtil.isReadOnlyMode();
			}
		},
		INTERNAL_API_SERVER_URL("api.server.url",Type.SERVICE_WITH_ACCOUNTS),
		INTERNAL_SERVER_URL("iam.internal.server",Type.SERVICE_WITH_ACCOUNTS)
		{
			// Falls through to the normal lookup only when AaaServer's DYNAMIC_INTERNAL_SERVER_URL
			// setting equals true, ignoring case. super.getValue is the enum's shared method,
			// which follows SERVICE_WITH_ACCOUNTS. With the flag missing or false, the result is
			// null even if iam.internal.server is set.
			public Object getValue(String serviceName)
			{
				AppConfiguration serviceConf = AppConfiguration.getInstance("AaaServer");
				AppResourceProto.App.Configuration conf = serviceConf.getConfiguration(AccountsConfiguration.DYNAMIC_INTERNAL_SERVER_URL.getConfigName());
				boolean isDynamicUrlEnabled = conf != null? "true".equalsIgnoreCase(conf.getConfigValue()) : false;
				if(isDynamicUrlEnabled)
				{
					return super.getValue(serviceName);
				}
				return null;
			}
		},
		CONTACTS_INTERNAL_SERVER_URL("internal.contacts.server.url",Type.SERVICE_WITH_ACCOUNTS),
		PHOTO_INNTERNAL_SERVER_URL("internal.photo.server.url",Type.SERVICE_WITH_ACCOUNTS),
		PHOTO_SERVER_URL("photo.server.url",Type.ACCOUNTS),
		CONTACTS_SERVER_URL("contacts.server.url",Type.ACCOUNTS),
		ACCOUNTS_SERVER_URL("iam.server.url",Type.ACCOUNTS),
		ACCOUNTS_CLIENT_SERVER_URL("iam.client.server.url",Type.ACCOUNTS),
		CLIENT_SERVER_URL("client.server.url",Type.SERVICE_WITH_ACCOUNTS),
		CLIENTAPI_SERVER_URL("clientapi.server.url",Type.SERVICE_WITH_ACCOUNTS),
		CHAT_SERVER_URL("internal.chat.server.url",Type.ACCOUNTS),
		CLIENTPORTAL_TRSUTED_DOMAIN("clientportal.trusted.domain",Type.SERVICE),	
		REMOVE_COOKIES_ONINVALID_TICKET("remove.cookies.on.invalid.ticket",Type.SERVICE),
		SET_HOST_ONLY_COOKIE("set.hostonly.cookie",Type.SERVICE_WITH_ACCOUNTS),
		SERVICE_TRUSTED_DOMAIN_PATTERN("service.trusted.domain.pattern",Type.SERVICE),
		
		EDISCOVERY_AGENT_UNSUPPORTED_SERVICES("ediscovery.agent.unsupported.services",Type.SERVICE){
			// Reads the service's value, with a built-in comma-separated service list as the
			// default instead of null.
			public Object getValue(String serviceName) {
				String defaultValue = "ZohoContacts,SDPOnDemand,ZohoCalendar,ZohoPC,ZohoCampaigns,ZohoMarketingHub,ZohoBigin,ZohoCreator";
				return AppConfiguration.getConfiguration(serviceName, getConfigName(), defaultValue);
			}
		},
		IS_AGENT_CACHE_ENABLED("agentcache.enabled",Type.COMPUTE)
		{
			// All three must hold: AaaServer use.memcache is true ignoring case, AaaServer
			// agentcache.enabled is exactly lowercase true, and the service's own
			// agentcache.enabled is true ignoring case. An unset service value takes AaaServer's
			// agentcache.defaultstatus. For example, setting agentcache.enabled to TRUE alone
			// makes the result false.
			public Object getValue(String serviceName)
			{
				boolean isEnabled = "true".equalsIgnoreCase(AppConfiguration.getConfiguration(
						"AaaServer", "use.memcache", "false"));
				boolean isAccountsAgentCacheEnabled = "true".equals(AppConfiguration.getConfiguration("AaaServer",
						"agentcache.enabled", "false"));
				String defaultStatus = AppConfiguration.getConfiguration(
						"AaaServer", "agentcache.defaultstatus", "false");	
				
				boolean isAgentCacheEnabled = isEnabled && isAccountsAgentCacheEnabled &&   
								"true".equalsIgnoreCase(AppConfiguration.getConfiguration(serviceName, 
												getConfigName(), defaultStatus));
				return isAgentCacheEnabled;
			}
		},
		ENABLE_AGENT_METHOD_RESTRICTION("enable.agent.method.restriction",Type.COMPUTE)
		{
			// The service's value wins. If unset, AaaServer's method.restriction.default.status
			// decides, and that defaults to false. Returns a Boolean, not a String.
			@Override
			public Object getValue(String serviceName) {
				
				AppConfiguration appConfig = AppConfiguration.getInstance(serviceName);
				String defaultStatus = AppConfiguration.getConfiguration("AaaServer", "method.restriction.default.status", "false");
				return Boolean.valueOf(appConfig.getValue("enable.agent.method.restriction", defaultStatus));
			}	
		},
		ENABLE_INTERNAL_IPADDRESS_LOG("enable.internal.ipaddress.log",Type.COMPUTE)
		{
			// Uses AaaServer's value of the same key as the fallback for the service's value.
			// Returns a Boolean.
			@Override
			public Object getValue(String serviceName) 
			{
				AppConfiguration appConfig = AppConfiguration.getInstance(serviceName);
				String defaultStatus = AppConfiguration.getConfiguration("AaaServer", getConfigName(), "false");
				
				return Boolean.valueOf(appConfig.getValue(getConfigName(),defaultStatus));
			}	
		},
		BLOCK_VALIDATE_API_INTERNAL_IPADDRESS("block.validate.api.internal.ipaddress",Type.COMPUTE)
		{
			// The fallback comes from a differently named AaaServer key,
			// block.internal.ipaddress.on.ticket.validation. Unlike the two entries above, this
			// returns the raw String.
			@Override
			public Object getValue(String serviceName) {
				String defaultStatus = AppConfiguration.getConfiguration("AaaServer", "block.internal.ipaddress.on.ticket.validation", "false");
				return AppConfiguration.getConfiguration(serviceName,getConfigName(), defaultStatus);
			}	
		},
		BLOCK_PASSWORD_FOR_AUTHAPIS_CUSTOMSSO("authapi.customsso.pwd.blocked",Type.SERVICE_WITH_ACCOUNTS),
		REDIS_STREAMS_WAITTIME("redis.streams.waittime",Type.SERVICE_WITH_ACCOUNTS),
		REDIS_STREAM_CONSUME_COUNT("redis.streams.consume.count",Type.SERVICE_WITH_ACCOUNTS),
		IAM_API_STATS_ENABLED("redis.stats.api.enabled",Type.SERVICE_WITH_ACCOUNTS),
		IAM_API_STATS_TYPE("redis.stats.api.type",Type.SERVICE_WITH_ACCOUNTS),
		REDIS_NOTIFICATION_ENANBLED("redis.message.notification.enabled",Type.SERVICE_WITH_ACCOUNTS),
		TRUSTED_DOMAINS_WILDCARD_COOKIE("trusted.wildcard.domain.pattern",Type.SERVICE),
		
		OPTIONAL_AUTH_ENABLED("optional.auth.enabled",Type.SERVICE),
		SOID_CONF("soid.service",Type.SERVICE),
		SOID_TYPE("soid.groupname",Type.SERVICE),
		APPACCOUNT_CONF("appaccount.enabled",Type.SERVICE),
		APPACCOUNT_TYPE("appaccount.groupname",Type.SERVICE),
		ENABLE_PROXY_ITTERATION("enable.proxy.iteration",Type.SERVICE_WITH_ACCOUNTS) ,
		CLIENT_L7REDIRECT("client.domain.redirection.enabled",Type.SERVICE),
		EXCLUDE_TPTEMPTICKET_DOMAIN_VALIDATION("exclude.tptmpticket.domain.validation",Type.SERVICE),
		EXCLUDED_TPTEMPTICKET_DOMAIN("exclude.tptmpticket.domain.validation.domain",Type.SERVICE),
		DOMAIN_VALIDATION_REQURIED("domain.validation.required",Type.SERVICE),
		TEMP_USER_ZUID("temp.user.zuid",Type.SERVICE),

		ACCOUNTS_COOKIE("iam.cookie.name",Type.ACCOUNTS),
		ACCOUNTS_COOKIE_DOMAIN("iam.cookie.domain",Type.ACCOUNTS),
		API_TICKET_DOMAIN ("api.ticket.domain", Type.ACCOUNTS),
		ACCOUNTS_MAIL_DOMAIN("iam.mail.domain", Type.ACCOUNTS),
		ACCOUNTS_CNAME_VERIFICATION_DOMAIN("iam.cname.verification.domain",Type.ACCOUNTS),
		ACCOUNTS_AUTHTOKEN_COOKIENAME("iam.authtoken.cookiename",Type.ACCOUNTS),
		ACCOOUNTS_SERVICE_NAME("iam.service.name",Type.ACCOUNTS),
		DEFAULT_MIN_PASSWORD_LENGTH("iam.user.defaultpassword.minlength",Type.ACCOUNTS),
		DEFAULT_MAX_PASSWORD_LENGTH("iam.user.defaultpassword.maxlength",Type.ACCOUNTS),
		ACCOUNTS_SLASH_RESOURCE_CONTEXT("accounts.resource.context",Type.ACCOUNTS),
		LB_SSL_REMOTE_IP("lb.ssl.remote.ips",Type.ACCOUNTS),
		LB_SSL_REMOTE_IP_HEADER("lb.ssl.remote.ip.header",Type.ACCOUNTS),
		MIN_USERNAME_LENGTH("min.username.length",Type.ACCOUNTS),
		MAIL_CLIENT_PASSWORD_VERIFY("enable.agent.mailclient.password.verify",Type.SERVICE_WITH_ACCOUNTS),
		XML_COMPARISION_KEYS_IGNORE("comparision.keys.ignore",Type.ACCOUNTS),
		AES_ALGORITM_MODE("AES.algorithm.mode",Type.ACCOUNTS),
		OAUTH_SCOPE_INHERIT_ALLOWED("oauth.scope.inherit.allowed",Type.SERVICE),
		OAUTH_SCOPE_INHERIT_ALLOW_ALL_SCOPES("oauth.scope.inherit.allow.all",Type.SERVICE),
		REQUEST_REMOTE_USERIP_ALLOWED("request.remoteuserip.header.disabled",Type.SERVICE),
		
		IS_APPSERVICE_AUDIT_ENABLED("appservice.audit.enabled",Type.COMPUTE)
		{
			// Both sides must be true. The service value defaults to true and AaaServer's to
			// false, so while AaaServer leaves the key unset, every service gets "false". The
			// result is the String "true" or "false".
			public Object getValue(String serviceName)
			{
				String agentValue = AppConfiguration.getInstance(serviceName).getValue(getConfigName(), "true");
				String accountsValue = AppConfiguration.getConfiguration("AaaServer", getConfigName(), "false");
				Boolean returnValue = (Boolean.valueOf(agentValue) && Boolean.valueOf(accountsValue));
				return returnValue.toString();
			}
		},
		OAUTH_TOKEN_MANAGER_NEW_FLOW("oauth.new.token.management", Type.SERVICE_WITH_ACCOUNTS),
		OAUTH_PROXY_SERVICE("is.oauth.proxy.service", Type.SERVICE),
		MDM_TOKEN_SECRET_VALIDATION("mdm.token.secret.validation.as.default", Type.SERVICE_WITH_ACCOUNTS),
		BLOCK_INVALID_UNIQUEID("block.invalid.uniqueid",Type.SERVICE_WITH_ACCOUNTS),
		SORG_INVITED_RESOURCE_ENABLED("sorg.invited.resource.enabled",Type.SERVICE),
		ENABLE_FETCH_THREADLOCAL_INSTANCES("enable.threadlocal.instances",Type.SERVICE_WITH_ACCOUNTS),
		BLOCK_IAM_CRYPTOUTIL_ENCRYPTION("block.iam.cryptoutil.encryption",Type.COMPUTE)
		{
			// Service value with a fallback from AaaServer's encryption blocking default status,
			// which itself defaults to false. Returns a String.
			public Object getValue(String serviceName)
			{
				String defaultStatus = AppConfiguration.getConfiguration("AaaServer", "iam.cryptoutil.encryption.blocking.default.status", "false");	
				return AppConfiguration.getConfiguration(serviceName, getConfigName(), defaultStatus);
			}
		},
		BLOCK_IAM_CRYPTOUTIL_DECRYPTION("block.iam.cryptoutil.decryption",Type.COMPUTE)
		{
			// Same pattern as the encryption entry, using the decryption default status key.
			public Object getValue(String serviceName)
			{
				String defaultStatus = AppConfiguration.getConfiguration("AaaServer", "iam.cryptoutil.decryption.blocking.default.status", "false");	
				return AppConfiguration.getConfiguration(serviceName, getConfigName(), defaultStatus);
			}
		}

		;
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
		 * Shared lookup for entries without their own body. COMPUTE has no case in the switch and
		 * falls through to null, so a new COMPUTE entry must override this method.
		 */
		public Object getValue(String serviceName)
		{
			switch(this.type)
			{
				case ACCOUNTS:
				{
					return AppConfiguration.getConfiguration("AaaServer", getConfigName(), null);
				}
				case SERVICE:
				{
					return AppConfiguration.getConfiguration(serviceName, getConfigName(), null);
				}
				case SERVICE_WITH_ACCOUNTS:
				{
					String value = AppConfiguration.getConfiguration(serviceName, getConfigName(), null);
					if(value == null)
					{
						value = AppConfiguration.getConfiguration("AaaServer", getConfigName(), null);
					}
					return value;
				}
			}
			return null;
		}
		
		enum Type {
			ACCOUNTS, SERVICE, SERVICE_WITH_ACCOUNTS , COMPUTE;
			
		}
	}
	
	/**
	 * Flags for each sync case: whether campaign sync is needed, whether to subscribe, whether CRM
	 * sync is needed, and the CRM status text. The status strings match those in CRMEmailStatus.
	 */
	enum UserDetailsSyncUseCases
	{
		ONLY_CRM_SYNC_AS_CONFIRMED_USER_ACCOUNT (false, false, true, "Confirmed"),
		
		ONLY_CRM_SYNC_AS_SPAM_USER_ACCOUNT (false, false, true, "Spam"),
		
		ONLY_CRM_SYNC_AS_INACTIVE_USER_ACCOUNT (false, false, true, "Inactive"),
		
		ONLY_CRM_SYNC_AS_UNCONFIRMED_USER_ACCOUNT (false, false, true, "Unconfirmed"),
		
		ONLY_CRM_CLOSE_USER_ACCOUNT (false, false, true, "Closed"),
		
		NEWS_LETTER_SUBSCRIBE (true, true, false, null),
		
		NEWS_LETTER_UNSUBSCRIBE (true, false, false, null),
		
		NEWS_LETTER_AND_CRM_SYNC (true, true, true, "Confirmed"),
		
		CLOSE_USER_ACCOUNT (true, false, true, "Closed"),
		
		DELETE_EMAIL_UPDATE_NEWS_LETTER_AND_CRM_SYNC (true, true, true, "Confirmed"),
		
		DELETE_EMAIL_UPDATE_CRM_SYNC (false, false, true, "Confirmed");
		
		/**
		 * No constant uses this form. It would leave every flag false and the status null.
		 */
		private UserDetailsSyncUseCases() {
		}
		private UserDetailsSyncUseCases(boolean isCampaignSyncNeed, boolean isCampaignSubscribe, boolean isCrmSynNeeded, String crmStatus)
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
		 * True for both close cases, with or without the campaign sync.
		 */
		public boolean isCloseAccont()
		{
			return this == CLOSE_USER_ACCOUNT || this == ONLY_CRM_CLOSE_USER_ACCOUNT;
		}
		private boolean isCampaignSyncNeed;
		private boolean isCampaignSubscribe;
		private boolean isCrmSynNeeded;
		private String crmStatus;
	}

	/**
	 * Priority rises from EXTERNAL 0 through INTERNAL 1 to RESTRICTED 2. The same number is the
	 * stored exposure status that getScopeExposedType maps back, returning null for unknown
	 * values.
	 */
	enum ScopeExposedType {
		EXTERNAL(0),
		INTERNAL(1),
		RESTRICTED(2);

		private int priority;

		ScopeExposedType(int priority) {
			this.priority = priority;
		}

		public int getPriority() 
		{
			return this.priority;
		}

		public static ScopeExposedType getScopeExposedType (int exposedStatus)
		{
			for(ScopeExposedType type : ScopeExposedType.values())
			{
				if(type.getPriority() == exposedStatus)
				{
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * Request kinds tied to the highest exposure level they may reach. RESTRICTED has no request
	 * kind, so getOAuthRequestType(RESTRICTED) gives null.
	 */
	enum OAuthRequestType {
		EXTERNAL(ScopeExposedType.EXTERNAL),
		INTERNAL(ScopeExposedType.INTERNAL),;

		private ScopeExposedType scopeExposedTypeForRequest;

		OAuthRequestType(ScopeExposedType scopeExposedType) {
			this.scopeExposedTypeForRequest = scopeExposedType;
		}

		public ScopeExposedType getScopeExposedType() {
			return this.scopeExposedTypeForRequest;
		}

		public static OAuthRequestType getOAuthRequestType(ScopeExposedType scopeExposedType) {
			for(OAuthRequestType type : OAuthRequestType.values())
			{
				if(type.getScopeExposedType() == scopeExposedType)
				{
					return type;
				}
			}
			return null;
		} 

		/**
		 * Allows scopes at or below the request's priority. An INTERNAL request (1) accepts
		 * EXTERNAL (0) and INTERNAL scopes, while an EXTERNAL request rejects RESTRICTED (2). A
		 * null scope type throws NullPointerException.
		 */
		public boolean isScopeCompatableForRequest(ScopeExposedType scopeExposedType) {
			if(this.getScopeExposedType().getPriority() >= scopeExposedType.getPriority()) {
				return true;
			}
			return false;
		}
	}

    /**
     * Per org type: its zaid label, whether it needs its own service-org space, whether it allows
     * external users or partners, and optionally a parent or related types. Entries built with a
     * parent org type are child orgs: they have no zaid of their own and resolve it through the
     * parent entry.
     */
    public static enum OrgTypeDetail {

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
		LOGS(OrgType.LOGS, "logsorgzaid", false),
		EAR(OrgType.EAR, "earorgzaid", false),
		LOGS360(OrgType.LOGS360, "logs360orgzaid", false),
		MDM(OrgType.MDM, "mdmorgzaid", false),

		SITE24X7(OrgType.SITE24X7, "site24x7orgzaid", false),
		TRANSMAIL(OrgType.TRANSMAIL, "transmailorgzaid", false),

		VAULT(OrgType.VAULT, "vaultorgzaid", false),
		FORMS(OrgType.FORMS, "formsorgzaid", false),
		PATCHMANAGER(OrgType.PATCHMANAGER, "patchmanagerorgzaid", false),
		ALARMSONE(OrgType.ALARMSONE, "alarmsoneorgzaid", false),
		MAILAPPS(OrgType.MAILAPPS, "mailappsorgzaid", false),
		IDMPOD(OrgType.IDMPOD, "idmpodorgzaid", false),
		ZBSM(OrgType.ZBSM, "ZBSMorgzaid", true, true),
		UEM(OrgType.UEM, "uemorgzaid", false),
		DCCLOUD(OrgType.DCCLOUD, "dccloudorgzaid", false),
		APPSENSE(OrgType.APPSENSE, "appsenseorgzaid", false),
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
		
		
		RECRUIT(OrgType.RECRUIT, "peoplesorgzaid"),
		DISCUSSIONS(OrgType.DISCUSSIONS, "discusssorgzaid"),
		SITES(OrgType.SITES, "sitessorgzaid"),
		MEETING(OrgType.MEETING, "meetingsorgzaid"),

		CRM(OrgType.CRM, "crmsorgzaid", new OrgType[] { OrgType.SUPPORT, OrgType.MAIL_SOID_GROUP, OrgType.CAMPAIGN }),
		SUPPORT(OrgType.SUPPORT, "supportsorgzaid", new OrgType[] { OrgType.CRM }),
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
		WEBINAR(OrgType.WEBINAR, OrgType.MEETING),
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
		AISTRAUS(OrgType.AISTRATUS, "aistratussorgzaid"),
		CHATSORG(OrgType.CHATSORG, "chatsorgzaid", true, false, true),
		SOLOPRENEUR(OrgType.SOLOPRENEUR,"solopreneursorgzaid"),
		INSIGHTS(OrgType.INSIGHTS,"insightssorgzaid"),
		CODEMINE(OrgType.CODEMINE,"codeminesorgzaid"),
		FEEDBACKCENTER(OrgType.FEEDBACKCENTER,"suppliermanagementsorgzaid"),
		COMMANDCENTER(OrgType.COMMANDCENTER,"commandcentersorgzaid"),
		SIGNALS(OrgType.SIGNALS,"signalssorgzaid"),
		APIGATEWAY(OrgType.APIGATEWAY,"apigatewaysorgzaid"),
		BLUEPENCIL(OrgType.BLUEPENCIL,"bluepencilsorgzaid"),
		TRAINERCENTRAL(OrgType.TRAINERCENTRAL, OrgType.SHOWTIME),
		MEETINGBRIDGE(OrgType.MEETINGBRIDGE,"meetingbridgesorgzaid"),
		AEGIS(OrgType.AEGIS,"zohoaegissorgzaid"), 
		ZBAAS(OrgType.ZBAAS,"zbaassorgzaid"),
		QUARTZ(OrgType.QUARTZ,"quartzsorgzaid"),
		PALIIDE(OrgType.PALIIDE,"paliidesorgzaid"), 
		TRANSMAILSORG(OrgType.TRANSMAILSORG,"transmailsorgzaid"),
		NIMBUS(OrgType.NIMBUS,"nimbussorgzaid"),
		WHITEBOARD(OrgType.WHITEBOARD,"whiteboardsorgzaid"),
		PRIMEUMWEB(OrgType.PRIMEUMWEB,"primeumwebsorgzaid"),
		ZIAHUB(OrgType.ZIAHUB,"ziahubsorgzaid"),
		HACKSAWSORG(OrgType.HACKSAWSORG,"hacksawsorgzaid"),
		ZOHORPA(OrgType.ZOHORPA,"zohorpasorgzaid"),
		ZEST(OrgType.ZEST,"zohozestsorgzaid"),
		ZOHOCOMMERCE(OrgType.ZOHOCOMMERCE, OrgType.SITES),
		ZOHOFSM(OrgType.ZOHOFSM,"zohofsmsorgzaid"),
		SCANNER(OrgType.SCANNER,"scannersorgzaid"),
		PROPOSAL(OrgType.PROPOSAL,"proposalsorgzaid"),
		RTCPLATFORM(OrgType.RTCPLATFORM,"rtcplatformsorgzaid"),
		KALVI(OrgType.KALVI,"kalvisorgzaid"),
		EARSORG(OrgType.EARSORG,"earsorgzaid"),
		SREAPP(OrgType.SREAPP,"sreappsorgzaid"),
		ERP(OrgType.ERP, OrgType.BOOKS),
		ACCIO(OrgType.ACCIO,"acciosorgzaid"),
		FINANCEPLUS(OrgType.FINANCEPLUS, OrgType.ZBSM),
		MARKETINGPLUS(OrgType.MARKETINGPLUS, OrgType.CRMPLUS),
		NEWCRM(OrgType.NEWCRM, OrgType.CRMPLUS),
		BOOKSNEW(OrgType.BOOKSNEW, OrgType.BOOKS),
		EXPENSE(OrgType.EXPENSE, OrgType.BOOKS),
		INVENTORY(OrgType.INVENTORY, OrgType.BOOKS),
		CHECKOUT(OrgType.CHECKOUT, OrgType.BOOKS),
		SUBSCRIPTIONS(OrgType.SUBSCRIPTIONS, OrgType.BOOKS),
		PAYROLL(OrgType.PAYROLL, OrgType.BOOKS),
		INVOICE(OrgType.INVOICE, OrgType.BOOKS),
		CODEMINETESTER(OrgType.CODEMINETESTER,"codeminetestersorgzaid"),
		ZILLIUM(OrgType.ZILLIUM, OrgType.MAIL),
		ZOHOBUGTRACKER(OrgType.ZOHOBUGTRACKER, OrgType.PROJECTS),
		ZECURE(OrgType.ZECURE,"zecuresorgzaid"),
		QNTRLMARKETPLACE(OrgType.QNTRLMARKETPLACE, OrgType.MARKETPLACE),
		MEMARKETPLACE(OrgType.MEMARKETPLACE, OrgType.MARKETPLACE),
		ZOHOPRM(OrgType.ZOHOPRM,"zohoprmsorgzaid"), 
		CONNECTCOMMUNITY(OrgType.CONNECTCOMMUNITY,"connectcommunitysorgzaid"),
		ACCOUNTANT(OrgType.ACCOUNTANT, OrgType.BOOKS),
		MECOMMUNITY(OrgType.MECOMMUNITY, "mecommunitysorgzaid"),
		MEAPlus(OrgType.MEAPLUS, "meaplussorgzaid"),
		MARKETINGAUTOMATION(OrgType.MARKETINGAUTOMATION, "marketingautomationsorgzaid"),
		ROOMWISE(OrgType.ROOMWISE, "roomwisesorgzaid"),
		INTERNALSORG(OrgType.INTERNALSORG, "internalsorgzaid"),
		ZOHOALM(OrgType.ZOHOALM, OrgType.INTERNALSORG),
		LEARN(OrgType.LEARN, OrgType.WIKI),
		ZOHOSTART(OrgType.ZOHOSTART, "zohostartsorgzaid"), 
		WEBPAGEANALYZER(OrgType.WEBPAGEANALYZER, "webpageanalyzersorgzaid"), 
		BIGINMARKETPLACE(OrgType.BIGINMARKETPLACE, OrgType.MARKETPLACE),
		COMPLYSORG(OrgType.COMPLYSORG,"complysorgzaid"),
		BFSI(OrgType.BFSI,"bfsisorgzaid"),
		SOCIALTOOLKIT(OrgType.SOCIALTOOLKIT,OrgType.SOCIAL),
		PAYOUT(OrgType.PAYOUT,"payoutsorgzaid"),
		BILLING(OrgType.BILLING, OrgType.BOOKS),
		DELTA(OrgType.DELTA, OrgType.INTERNALSORG),
		SAASLICENSE(OrgType.SAASLICENSE,"saaslicensesorgzaid"),
		ARAN(OrgType.ARAN,"aransorgzaid"),
		RIQLIVETRACKER(OrgType.RIQLIVETRACKER,"riqlivetrackersorgzaid"),
		LOADMETRICS(OrgType.LOADMETRICS, OrgType.WEBPAGEANALYZER),
		KEPTO(OrgType.KEPTO,"keptosorgzaid"),
		DELIVCENTRAL(OrgType.DELIVCENTRAL,"delivcentralsorgzaid"),
		PROJECTSPLUS(OrgType.PROJECTSPLUS,"projectsplussorgzaid"),
		STOREAPI(OrgType.STOREAPI,OrgType.BOOKS),
		POSAPI(OrgType.POSAPI,OrgType.BOOKS),
		SOCIALLEADCHAIN(OrgType.SOCIALLEADCHAIN,OrgType.SOCIAL),
		ZOHOCLOUDBUILD(OrgType.ZOHOCLOUDBUILD, OrgType.INTERNALSORG),
		PLATFORMAI(OrgType.PLATFORMAI, "platformaisorgzaid"),
		QUALITYCONSOLE(OrgType.QUALITYCONSOLE, OrgType.INTERNALSORG),
		AALAM(OrgType.AALAM, OrgType.INTERNALSORG),
		SERVICEPLUS(OrgType.SERVICEPLUS,OrgType.CRMPLUS),
		ZBDAAS(OrgType.ZBDAAS,"zbdaassorgzaid"),
		;
        /**
         * A null zaid marks a child entry. Every non-child entry records itself as its own parent,
         * which getChildOrgTypes relies on.
         */
        private final String zaid;
        private final AccountsConstants.OrgType orgtype;
        private AccountsConstants.OrgType[] relatedOrgsTypes = null;
        private final AccountsConstants.OrgType parentOrgType;
        private boolean isChildorg = false;
        private boolean isSorgSpaceNeeded = true;
        private boolean isExternalUsersAllowed = false;
        private boolean isPartnerAllowed = false;

        /**
         * Non-child entry with an explicit space flag. External users and partners stay
         * disallowed.
         */
        OrgTypeDetail(AccountsConstants.OrgType orgType , String zAid , boolean isSorgspaceNeeded)
        {
            this.orgtype = orgType;
            this.zaid = zAid;
            this.parentOrgType = orgType;
            this.isSorgSpaceNeeded = isSorgspaceNeeded;
        }
        /**
         * Adds the external-users flag; partners stay disallowed.
         */
        OrgTypeDetail(AccountsConstants.OrgType orgType , String zAid , boolean isSorgspaceNeeded,boolean isExternalUserallowed)
        {
            this.orgtype = orgType;
            this.zaid = zAid;
            this.parentOrgType = orgType;
            this.isSorgSpaceNeeded = isSorgspaceNeeded;
            this.isExternalUsersAllowed = isExternalUserallowed;
        }
        /**
         * Sets all three flags. For example, MAIL needs space, disallows external users and allows
         * partners.
         */
        OrgTypeDetail(AccountsConstants.OrgType orgType , String zAid , boolean isSorgspaceNeeded,boolean isExternalUserallowed,boolean isPartnerAllowed)
        {
            this.orgtype = orgType;
            this.zaid = zAid;
            this.parentOrgType = orgType;
            this.isSorgSpaceNeeded = isSorgspaceNeeded;
            this.isExternalUsersAllowed = isExternalUserallowed;
            this.isPartnerAllowed = isPartnerAllowed;
        }
        /**
         * Keeps every default: service-org space needed, no external users, no partners.
         */
        OrgTypeDetail(AccountsConstants.OrgType orgType , String zAid)
        {
            this.orgtype = orgType;
            this.zaid = zAid;
            this.parentOrgType = orgType;
        }
        /**
         * Child entry. getZaid defers to the parent, and isServiceOrgSpaceNeeded is always false.
         */
        OrgTypeDetail(AccountsConstants.OrgType orgType , AccountsConstants.OrgType parentOrgType )
        {
            this.orgtype = orgType;
            this.zaid = null;
            this.parentOrgType = parentOrgType;
            isChildorg = true;
        }
        /**
         * Non-child entry with related types. For example, CRM lists SUPPORT, MAIL_SOID_GROUP and
         * CAMPAIGN; the space flag stays at its default of true.
         */
        OrgTypeDetail(AccountsConstants.OrgType orgType , String zAid ,AccountsConstants.OrgType[] relatedOrgType)
        {
            this.orgtype = orgType;
            this.zaid = zAid;
            this.parentOrgType = orgType;
            this.relatedOrgsTypes = relatedOrgType;
        }
        /**
         * A child resolves its parent's entry and returns that zaid. If the parent is missing or
         * is itself a child, it throws RuntimeException. For example, WEBINAR returns
         * meetingsorgzaid through MEETING.
         */
        public String getZaid()
        {
            if(isChildorg)
            {
                final OrgTypeDetail oty = OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(parentOrgType);
                if(oty != null && !oty.isChildorg() )
                    return oty.getZaid();
                else
                    throw new RuntimeException("Invalid Child Org");
            }
            else 
                return zaid;
        }
        public boolean isChildorg() {
            return isChildorg;
        }
        public AccountsConstants.OrgType getServiceOrgType()
        {
            return orgtype;
        }
        public AccountsConstants.OrgType[] getRelatedOrgTypes()
        {
            return relatedOrgsTypes;
        }
        /**
         * Returns the parent's numeric type; for a non-child entry this is its own type.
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
         * Always false for child entries, whatever the flag says.
         */
        public boolean isServiceOrgSpaceNeeded()
        {
            return isSorgSpaceNeeded && !isChildorg();
        }
        /**
         * Case-insensitive search over non-child entries. A child sharing its parent's zaid is
         * skipped, so meetingsorgzaid gives MEETING, not WEBINAR. The search calls getZaid on
         * children too, so a child whose parent cannot be resolved throws here. Null gives null.
         */
        public static AccountsConstants.OrgType getServiceOrgTypeByZAID(final String zaid)
        {
            if(zaid != null)
            {
                for (OrgTypeDetail sot : values())
                {
                    if(zaid.equalsIgnoreCase(sot.getZaid()) && !sot.isChildorg())
                        return sot.getServiceOrgType();
                }
            }
            return null;
        }
        /**
         * Compares numeric types and returns the first entry in declaration order that matches;
         * null gives null.
         */
        public static OrgTypeDetail getOrgTypeDetailsbyServiceOrgType(final AccountsConstants.OrgType soit)
        {
            if(soit != null)
            {
                for (OrgTypeDetail sot : values())
                {
                    if(soit.getType() == sot.getServiceOrgType().getType())
                        return sot;
                }
            }
            return null;
        }
        /**
         * Only non-child entries that need service-org space qualify. DEFAULT, built with false,
         * gives null; DIRECTORY gives itself; a child such as WEBINAR gives null.
         */
        public static OrgTypeDetail getOrgTypeDetailsbyServiceOrgTypeForDbSpace(final AccountsConstants.OrgType sot)
        {
            OrgTypeDetail otd = OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(sot);
            if(otd!= null && otd.isServiceOrgSpaceNeeded() && !otd.isChildorg())
                return otd;
            return null;
        }
        public boolean isExternalUserSupportAdded()
        {
            return isExternalUsersAllowed;
        }
        public boolean isPartnerAllowed()
        {
            return isPartnerAllowed;
        }
        /**
         * Service orgs always pass. Otherwise the type's entry must allow external users or
         * partners: among types that are not service orgs, MAIL passes through partners while DOCS
         * does not. A null type throws NullPointerException.
         */
        public static boolean isSoidAllowed(AccountsConstants.OrgType sot)
        {
            if(sot.isServiceOrg())
            {
                return true;
            }
            OrgTypeDetail otd = OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(sot);
            return otd != null && (otd.isExternalUserSupportAdded() || otd.isPartnerAllowed());
        }
        /**
         * Collects every entry whose parent type equals the argument's. Non-child entries are
         * their own parents, so the result includes the type itself. getChildOrgTypes(MEETING)
         * gives MEETING and WEBINAR, and null gives null.
         */
        public static List<AccountsConstants.OrgType> getChildOrgTypes(AccountsConstants.OrgType ot) {
        	if(ot!=null) {
        		List<AccountsConstants.OrgType> childTypes = new ArrayList<AccountsConstants.OrgType>();
        		for(OrgTypeDetail otd: values()) {
        			if(otd.getParentOrgType() == ot.getType()) {
        				childTypes.add(otd.getServiceOrgType());
        			}
        		}
        		return childTypes;
        	}
        	else {
        		return null;
        	}
        }

    }
    
    public enum DeviceVerificationStatus {

        UNVERIFIED(0),
        VERIFIED(1),
        REJECTED(2),
        CROSSDC(3);
        
        private int verficationType;
        
        private DeviceVerificationStatus(int verficationType)
        {
            this.verficationType = verficationType;
        }
        
        public int getDeviceVerificationStatus()
        {
            return this.verficationType;
        }
        
        /**
         * Returns the status with the given number, or null. 3 gives CROSSDC.
         */
        public static DeviceVerificationStatus getDeviceVerificationType(int vType)
        {
            for(DeviceVerificationStatus vC : values())
            {
                if(vC.getDeviceVerificationStatus() == vType)
                {
                    return vC;
                }
            }
            return null;
        }
    }
    
    /**
     * Device platforms stored as 0 to 5. Both lookups fall back to NONE rather than null.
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
        /**
         * Case-insensitive name match, so "android" gives ANDROID. Null, empty or unknown names
         * give NONE.
         */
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
     * The two lookups differ on a miss: the int form returns null, while the String form returns
     * NOT_SPECIFIED.
     */
    public enum MobileClientTypes {
        
        DEVELOPMENT(0),
        MDM(1),
        PRODUCTION(2),
        NOT_SPECIFIED(3);
        
        int typeOrdinal;
        private MobileClientTypes(int typeOrdinal)
        {
            this.typeOrdinal = typeOrdinal;
        }
        public static MobileClientTypes getMobileClientType(int typeOrdinal)
        {
            for(MobileClientTypes type : MobileClientTypes.values())
            {
                if(typeOrdinal==type.getType())
                {
                    return type;
                }
            }
            return null;
        }
        public static MobileClientTypes getMobileClientType(String clientType) {
            if(Util.isValid(clientType))
            {
                for(MobileClientTypes type : MobileClientTypes.values())
                {
                    if(type.name().equalsIgnoreCase(clientType))
                    {
                        return type;
                    }
                }
            }
            return MobileClientTypes.NOT_SPECIFIED;
        }
        public int getType()
        {
            return this.typeOrdinal;
        }
    }
	
	/**
	 * Client property ids with the key stored for each. isServiceBasedConfig is set only by the
	 * three-argument constructor, which four entries use.
	 */
	public enum OAuthClientPropertiesConstants{
    	EXPIRES_IN_MILLI_SEC(0,"EXPIRES_IN_MILLI_SEC"),
    	REQUEST_PER_MINUTE(1,"REQUEST_PER_MINUTE"),
    	UNAUTHORIZED_FOR_ACCESS_DENIED(2,"UNAUTHORIZED_FOR_ACCESS_DENIED"),
    	ALLOWED_REFRESH_TOKEN(3,"allowed.refresh.token"),
    	ALLOWED_ACCESS_TOKEN(4,"allowed.access.token"),
    	ALLOWED_CLIENT_ZID(5,"allowed.clients.zid"),
    	REMOTE_AUTHENTICATION_KEY(6,"remote.authentication.secret"),
    	UNIFIED_CLIENT_SECRET(7,"unified_secret"),
    	CLIENT_SHARED_KEY(8, "CLIENT_SHARED_KEY"),
    	SIGNIN_JWT(9,"signin_jwt"),
    	ALLOWED_APITOKEN_LIMIT(10,"allowed.api.token.limit"),
    	INTERNAL_OTHER_USER_ENHANCE_SCOPE(11,"INTERNAL_OTHER_USER_ENHANCE_SCOPE"),
    	NO_REVOKE_ON_TERMINATE_ALL_SESSIONS(12,"NO_REVOKE_ON_TERMINATE_ALL_SESSIONS"),
    	OAUTH_OPEN_ID_PARENT_CLIENT(13,"OAUTH_OPEN_ID_PARENT_CLIENT"),
    	OAUTH_UNCONFIRMED_ANNOUNCEMENT(14,"OAUTH_UNCONFIRMED_ANNOUNCEMENT"),
    	OEMBED_CONFIGURED_CLIENT(15,"OEMBED_ENABLED"),
    	AUTH_TO_OAUTH_AUTHTOKENSCOPES(16,"AUTHTOKEN_SCOPES"),
    	OAUTH_INTERNAL_SCOPES_FETCH_FROM_CLIENT(17,"OAUTH_INTERNAL_SCOPES_FETCH_FROM_CLIENT"),
    	ALLOW_REFRESH_TOKEN_GENERATION_BY_DEFAULT(18, "ALLOW_REFRESH_TOKEN_GENERATION_BY_DEFAULT"),
    	GOOGLE_NATIVE_CLIENT_ID(19,"GOOGLE_NATIVE_CLIENT_ID"),
    	SKIP_ORG_PROMPT(20,"SKIP_ORG_PROMPT"),
    	JWT_USER_CONFIRMATION(21, "CONFIRM_JWT_USER"),
    	NO_PROMPT_FOR_CLIENT(22,"NO_PROMPT_FOR_CLIENT"),
    	JWT_OAUTH_ENABLED(23, "OAUTH_JWT_ENABLED"),
    	CROSS_ORG_HELP_LINK(24,"CROSS_ORG_HELP_LINK"),
    	OLD_OAUTH_CLIENT_ID(25,"OLD_OAUTH_CLIENT_IO"),
    	DELETE_TOKEN_ON_MIGRATION(26,"DELETE_TOKEN_ON_MIGRATION"),
    	OAUTH_OIDC_BACKCHANNEL_LOGOUT(27,"OAUTH_OIDC_BACKCHANNEL_LOGOUT",true),
    	INITIAL_HANDSHAKE_JWT_VALIDATION(28, "INITIAL_HANDSHAKE_JWT_VALIDATION"),
    	OAUTH_MOBILE_ENABLE_DEFAULT_SCOPES(29, "OAUTH_MOBILE_ENABLE_DEFAULT_SCOPES"),
    	OTP_AUTO_FILL_HASHKEY(30,"OTP_AUTO_FILL_HASHKEY"),
    	FETCH_SCOPES_FROM_SERVICE(31,"FETCH_SCOPES_FROM_SERVICE",true),
    	FETCH_ACCESS_TOKEN_CUSTOM_CLAIMS(32,"at_custom",true),
    	FETCH_ID_TOKEN_CUSTOM_CLAIMS(33,"id_custom",true),
    	API_TOKEN_LENGTH_CONSTRAINT(34,"api_length_constraint"),
    	CREATED_VIA_API(35, "created_api"),
    	CC_GRANT_ORG_ID_OPTIONAL(36, "cc_grant_org_id_optional"),
    	ACCESS_TOKEN_EXPIRY_TIME(37, "access_token_expiry_time"),
    	CUSOM_SCOPE_INTERFACE_CLASS_PATH(38, "csi_intf"),
    	JTI_FOR_JWT_ENABLED(39,"jti_enabled");

    	String configvalue;
    	int configid;
    	boolean isServiceBasedConfig = false;
    	/**
    	 * Filled lazily by getAllServiceBasedConfigurations and shared by every caller.
    	 */
    	static List<OAuthClientPropertiesConstants> serviceRelatedConfigurationsm =null;
    	
    	OAuthClientPropertiesConstants(int configid,String configuration){
    		this.configid = configid;
    		this.configvalue = configuration;
    	}

    	OAuthClientPropertiesConstants(int configid,String configuration,boolean isServiceBasedConfig){
    		this(configid, configuration);
    		this.isServiceBasedConfig = isServiceBasedConfig;
    	}
    	public String getOAuthClientProperty(){
    		return configvalue;
    	}
    	/**
    	 * Returns the stored key for the id, not the constant; 9 gives signin_jwt and an unknown
    	 * id gives null.
    	 */
    	public static String getOAuthClientPropertybyId(int id){
    		for(OAuthClientPropertiesConstants property:OAuthClientPropertiesConstants.values()){
    			if(property.configid == id){
    				return property.configvalue;
    			}
    		}
    		return null;
    	}
    	/**
    	 * Exact, case-sensitive match against the stored key, not the constant name.
    	 * "unified_secret" gives UNIFIED_CLIENT_SECRET, but "UNIFIED_CLIENT_SECRET" gives null.
    	 */
    	public static OAuthClientPropertiesConstants getOAuthClientPropertybyName(String name){
    		for(OAuthClientPropertiesConstants property:OAuthClientPropertiesConstants.values()){
    			if(property.configvalue.equals(name)){
    				return property;
    			}
    		}
    		return null;
    	}
	    public boolean isServiceBased()
		{
			return isServiceBasedConfig;
		}
		/**
		 * Built on the first call and then returned as the same list object. A caller that
		 * modifies the result changes it for every later caller.
		 */
		public static List<OAuthClientPropertiesConstants> getAllServiceBasedConfigurations()
		{
			if(serviceRelatedConfigurationsm ==null )
			{
			   serviceRelatedConfigurationsm = new ArrayList<OAuthClientPropertiesConstants>();
			    for (OAuthClientPropertiesConstants prop : OAuthClientPropertiesConstants.values())
				{
					if(prop.isServiceBased())
						serviceRelatedConfigurationsm.add(prop);
				}
			}
			return serviceRelatedConfigurationsm;
		}
	}
    
    public enum DPAStatus
    {
        NOT_YET_INITIATED,
        
        INITIATED,
        
        IN_PROGRESS,
        
        COMPLETED,
        
        ERROR
    }
    
    /**
     * Unknown numbers fall back to MARKETING, which is also what a stored 0 gives.
     */
    public enum MobileAppType
    {
        MARKETING(0),
        FINANCE(1),
        COLLABORATION(2),
        ITHELPDESK(3),
        HR(4),
        CUSTOM(5);
        
        int appType;
        private MobileAppType(int appType)
        {
            this.appType = appType;
        }
        public int getType()
        {
            return this.appType;
        }
        public static MobileAppType getMobileAppType(int type)
        {
            for(MobileAppType t : MobileAppType.values())
            {
                if(type == t.getType())
                {
                    return t;
                }
            }
            return MARKETING;
        }
    }
    
    /**
     * Each brand's logo path is built once at class load from the server home plus ../images.
     */
    public static enum Services
    {
        Zoho(0, Util.getServerHome() + File.separator + ".." + File.separator + "images" + File.separator
        + "tpl_logo.gif"),
        ManageEngine(1, Util.getServerHome() + File.separator + ".." +
                File.separator + "images" + File.separator + "manageengine-logo.png");
        
        int value;
        String logoPath;
        Services(int value, String filePath)
        {
            this.value = value;
            this.logoPath = filePath;
        }
        public int getValue()
        {
            return this.value;
        }
        public String getLogoPath()
        {
            return this.logoPath;
        }
        /**
         * Unknown numbers fall back to the constant with value 0.
         */
        public static Services getService(int value)
        {
            for(Services service : Services.values())
            {
                if(service.getValue() == value)
                {
                    return service;
                }
            }
            return Services.Zoho;
        }
        /**
         * Exact, case-sensitive name match. Unknown or differently cased names also fall back to
         * the value-0 constant.
         */
        public static Services getService(String serviceName)
        {
            for(Services service : Services.values())
            {
                if(service.name().equals(serviceName))
                {
                    return service;
                }
            }
            return Services.Zoho;
        }
    }
    
    public static enum SignInModes
    {
        saml,
        password,
        otp,
        federated,
        device
    }
    
    public static enum AuthType
    {
        primary,
        mfa,
        extension
    }
    
    public static enum RecoveryType
    {
        password,
        resetip
    }
    
    public enum CaptchaUsecases
    {
        signin (1),
        recovery (2),
        sms (3);
        int level = 0;
        private CaptchaUsecases(int level)
        {
            this.level = level;
        }
        public int getLevel()
        {
            return this.level;
        }
        
        /**
         * Exact name match; signin gives 1. Unlike most lookups here, an unknown use case throws
         * IllegalArgumentException instead of returning a default.
         */
        public static int getUseCaseLevel(String useCase)
        {
            for(CaptchaUsecases type : CaptchaUsecases.values())
            {
                if(type.name().equals(useCase))
                {
                    return type.getLevel();
                }
            }
            throw new IllegalArgumentException("No enum const type " + useCase);
        }
    }
    
    /**
     * Signup modes keyed by a two-character code. The constructor's boolean order is: email,
     * mobile, recovery, username, password, email OTP, mobile OTP, then the field name and the
     * federated flag.
     */
    enum SignupMode
    {
        SIGNUP_WITH_MOBILE_NUMBER("20", false, true, false, false, true, false, true, "mobile", true),
        SIGNUP_WITH_EMAIL_CONFIRMATION("01", true, false, false, false, true, false, false, "email", false),
        SIGNUP_WITH_EMAIL_OTP("21", true, false, false, false, true, true, false, "email", true),
        SIGNUP_WITHOUT_PASSWORD_USING_EMAIL("11", true, false, false, false, false, false, false, "email", true),
        SIGNUP_WITH_EMAIL_OR_MOBILE("23", true, true, false, false, true, true, true, "emailormobile", true),
        SIGNUP_WITH_EMAIL_AND_RECOVERY_NUMBER("24", true, false, true, false, true, false,  true, "email", true),
        PASSWORD_LESS_SIGNUP_WITH_EMAIL("31", true, false, false, false, false, true, false, "email", true),
        PASSWORD_LESS_SINGUP_WITH_MOBILE_NUMBER("30", false, true, false, false, false, false, true, "mobile", true),
        SIGNUP_WITH_USERNAME_RECOVERY_NUMBER("22", false, false, true, true, true, false, true, "username", false),
        PASSWORD_LESS_SIGNUP_WITH_VERIFIED_EMAIL_OR_MOBILE("33", true, true, false, false, false, true, true, "emailormobile", true),
    	PASSWORD_LESS_SIGNUP_WITH_UNVERIFIED_EMAIL_OR_VERIFIED_MOBILE("43", true, true, false, false, false, false, true, "emailormobile", false);


        private final String mode;
        private final String modeFieldName;
        public final boolean isEmailRequired;
        public final boolean isMobileRequired;
        public final boolean isRecoveryRequired;
        public final boolean isUserNameResquired;
        public final boolean isPasswordRequired;
        public final boolean isFederatedMode;
        public final boolean isEmailOtpRequired;
        public final boolean isMobileOtpRequired;
        public final boolean isOTPRequired;
        
        /**
         * isOTPRequired is derived, not passed: it is true if either OTP flag is set.
         * SIGNUP_WITH_EMAIL_OTP gets true from its email OTP flag, while
         * SIGNUP_WITH_EMAIL_CONFIRMATION gets false.
         */
        SignupMode(String value, boolean isEmailRequired, boolean isMobileRequired, boolean isRecoveryRequired, boolean isUserNameResquired, boolean isPasswordRequired, boolean isEmailOtpRequired, boolean isMobileOtpRequired, String modeFieldName, boolean isFederatedMode)
        {
            this.mode = value;
            this.isEmailRequired = isEmailRequired;
            this.isMobileRequired = isMobileRequired;
            this.isRecoveryRequired = isRecoveryRequired;
            this.isUserNameResquired = isUserNameResquired;
            this.isPasswordRequired = isPasswordRequired;
            this.isEmailOtpRequired = isEmailOtpRequired;
            this.isMobileOtpRequired = isMobileOtpRequired;
            this.isFederatedMode = isFederatedMode;
            this.isOTPRequired = isEmailOtpRequired || isMobileOtpRequired;
            this.modeFieldName = modeFieldName;
        }
        
        public String getMode()
        {
            return this.mode;
        }
        
        /**
         * Exact code match; "21" gives SIGNUP_WITH_EMAIL_OTP. Invalid or unknown codes give null.
         */
        public static SignupMode getEnum(String mode)
        {
            if(Util.isValid(mode))
            {
                for(SignupMode signupMode : values())
                {
                    if(signupMode.getMode().equals(mode))
                    {
                        return signupMode;
                    }
                }
            }
            return null;
        }
        
        public String getModeFieldName()
        {
            return this.modeFieldName;
        }
    }
	
   /**
    * Compliance certificates, with lazily cached checks of whether each certificate file exists.
    */
   public static enum CertificateType {
	   
		ISO27001(0,"IAM.PRIVACY.CERTIFICATIONS.ISO27001","IAM.PRIVACY.CERTIFICATES"),
		ISO27017(1,"IAM.PRIVACY.CERTIFICATIONS.ISO27017","IAM.PRIVACY.CERTIFICATES"),
		ISO27018(2,"IAM.PRIVACY.CERTIFICATIONS.ISO27018","IAM.PRIVACY.CERTIFICATES"),
		SOC2(3,"IAM.PRIVACY.CERTIFICATIONS.SOC","IAM.PRIVACY.REPORTS"),
		PCI(4,"IAM.PRIVACY.CERTIFICATIONS.PCI","IAM.PRIVACY.REPORTS"),
		ISO9001(5,"IAM.PRIVACY.CERTIFICATIONS.ISO9001","IAM.PRIVACY.CERTIFICATES"),
		ISO27701(6,"IAM.PRIVACY.CERTIFICATIONS.ISO27701","IAM.PRIVACY.CERTIFICATES"),
		SOC2HIPAA(7,"IAM.PRIVACY.CERTIFICATIONS.SOC2HIPAA","IAM.PRIVACY.REPORTS"),
		SOC1(8,"IAM.PRIVACY.CERTIFICATIONS.SOC1","IAM.PRIVACY.REPORTS"),
		ISO9001WCAG(9,"IAM.PRIVACY.CERTIFICATIONS.ISO9001WCAG","IAM.PRIVACY.CERTIFICATES");

		int certType;
		String name;
		String cTypeName;
		/**
		 * An instance initializer, so every constant reads pci.certificate.services when the class
		 * loads and keeps its own array, though only the PCI constant uses it. Pieces are split on
		 * commas and are not trimmed.
		 */
		String[] pciCertServices = AccountsConfiguration.getConfiguration("pci.certificate.services","Books,Inventory,Invoice,Subscriptions,Expense,Checkout,Commerce").split(",");
		// Cached file existence per service: -1 not checked yet, 1 exists, 0 missing
		Map<String,Integer> services = new HashMap<String,Integer>();
		/**
		 * Same three states as the per-service map, but for the default file used when no service
		 * is named.
		 */
		int isSourceExist = -1;

		CertificateType(int certType,String name,String cTypeName)
		{
			// Only certType 4 (PCI) seeds the map, with -1 for each configured service, so later
			// checks treat those services as not yet looked at.
			if(certType == 4){
				for(int i=0; i < pciCertServices.length; i++){
					services.put(pciCertServices[i], -1);
				}
			}
			this.certType = certType;
			this.name = name;
			this.cTypeName = cTypeName;
		}
		
		public int getcertType()
		{
			return this.certType;
		}
		public String getCTypeName(){
			return I18NUtil.getMessage(cTypeName);
		} 
		/**
		 * Reads <lowercase name>.certificate.services with no default, so an unset key gives
		 * whatever getConfigurationValue returns for a missing entry.
		 */
		public String getServices(){
			return AccountsConfiguration.getConfigurationValue(name().toLowerCase()+".certificate.services");
		}

		public String getName()
		{
			return I18NUtil.getMessage(this.name);
		}
		
		public static CertificateType getCertificateType(int certitype)
		{
			for(CertificateType t : CertificateType.values())
			{
				if(t.getcertType()==certitype)
				{
					return t;
				}
			}
			return null;
		}
		/**
		 * For example, PCI gives CERTIFICATE/pci/.
		 */
		public String getFolderPath(){
			return new StringBuilder("CERTIFICATE").append("/").append(this.name().toLowerCase()).append("/").toString();
		}
		/**
		 * With service S, PCI gives CERTIFICATE/pci/S_pci.pdf. Without a valid service, the folder
		 * is followed by a fixed default file name.
		 */
		public String getFilePath(String serviceSpecific){
			if(IAMUtil.isValid(serviceSpecific)){
				return getFolderPath()+serviceSpecific+"_"+this.name().toLowerCase()+".pdf";
			}else{
				return getFolderPath()+"zoho_"+this.name().toLowerCase()+".pdf";
			}
		}
		
		/**
		 * Checks file existence through AccountsSetup only on first use per key, then caches 1 or
		 * 0 until clearCache. A null service uses the default file. A named service must already
		 * be a key in services, which only PCI fills, because the cached Integer is unboxed for
		 * the comparison.
		 */
		public boolean isCertificateExist(String serviceSpecific){
			if(serviceSpecific == null && isSourceExist == -1){
				isSourceExist = AccountsSetup.getInstance().isDFileExist(getFilePath(serviceSpecific)) ? 1 : 0;   
			}
			else if(IAMUtil.isValid(serviceSpecific) && services.get(serviceSpecific) == -1){
				services.put(serviceSpecific,AccountsSetup.getInstance().isDFileExist(getFilePath(serviceSpecific)) ? 1 : 0);
			}
			return serviceSpecific != null? services.get(serviceSpecific) == 1 : isSourceExist == 1; 
		}
		
		/**
		 * Resets every constant's caches to -1, so the next isCertificateExist call checks the
		 * files again.
		 */
		public static void clearCache() {
			for(CertificateType t : CertificateType.values())
			{
				t.isSourceExist = -1;
				t.services.replaceAll((key,value) -> -1);
			}
		}

	}
	
	public enum AdvanceBruteForceControllerUsecases {
		signin,
		newsignin,
		userTn,
		fAudit,
		recovery
	}
	
	/**
	 * How a screen template may be used for client portals; getClientPath and the two support
	 * checks below branch on it.
	 */
	public enum ClientTemplateType
	{
		Customized_Optional,
		NonCustomized,
		Customized_Mandatory,
		Unsupported,
		ParentOnly
	}

	/**
	 * Screen templates: a folder, a file name and the client-portal support level.
	 */
	public enum ScreenFileTemplate {
		
		ACCOUNT_EMAIL_CONFIRMATION("Unauth","account_confirmation.tpl"),
		ACCOUNT_RECOVERY("Unauth","AccountRecovery.tpl",ClientTemplateType.Customized_Optional),
		RESET_IP("Unauth","ResetIP.tpl"),
		GROUP_INVITATION("Unauth","groupuserinvite.tpl"),
		SIGNIN("Unauth","signin.tpl",ClientTemplateType.Customized_Optional),
		SIGNUP("Unauth","signup.tpl",ClientTemplateType.Customized_Optional),
		ADD_PASSWORD("Unauth","add_password.tpl",ClientTemplateType.Customized_Optional),
	    CONFIRM("Unauth","confirm.tpl",ClientTemplateType.Customized_Optional),
		NEW_CONFIRM("Unauth","confirm_new.tpl",ClientTemplateType.Customized_Optional),
		ORG_INVITATION("Unauth","orguserinvite.tpl"),
		ORG_MERGE_REQUEST("Unauth","orgmergeinvite.tpl"),
		LOGOUT("Unauth","logout.tpl",ClientTemplateType.ParentOnly),
		DOMAIN_VERIFY("Unauth","VerifyDomain.tpl"),
		DOMAIN_REVERIFY("Unauth","ReVerifyDomain.tpl"),
		WEB_SIGNIN("Unauth","Weblogin.tpl"),
		TFA_RECOVERY_UPDATE("Announcements","tfa-recovery-update.tpl"),
		TIMEZONE_UPDATE("Announcements","timezone-update.tpl"),
		PROFILE("Profile","profile.tpl",ClientTemplateType.ParentOnly),
		SETTINGS("Settings","settings.tpl"),
		LINKACCOUNT_CALLBACK("Settings","linkaccounts_callback.tpl"),
		CLOSEACCOUNT_CALLBACK("Settings","closeaccount_callback.tpl"),
		SECURITY("Security","security.tpl",ClientTemplateType.ParentOnly),
		SIGNUP_STATIC("Unauth","signup_static.tpl",ClientTemplateType.NonCustomized),
		SESSIONS("Sessions","sessions.tpl",ClientTemplateType.ParentOnly),
		MFA("MultiMFA","MFA.tpl",ClientTemplateType.ParentOnly),
		GROUPS("Groups","groups.tpl"),
		PRIVACY("Privacy","privacy.tpl"),
		COMPLIANCE("Compliance","compliance.tpl"),
		ORGANIZATION("Org","org.tpl"),
		ACCOUNTS_INDEX("","index.tpl",ClientTemplateType.NonCustomized),
		REAUTH_PAGE("","reauth.tpl"),
		ADD_SECONDARY_EMAIL("","add_secondary_email.tpl"){

			@Override
			public SimpleHash getZAHash(HttpServletRequest request) {
				SimpleHash zaHash = new SimpleHash((ObjectWrapper)null);
				String cPath = request.getContextPath();
	  	        zaHash.put("contextpath", cPath);
				zaHash.put("js_url", cPath + "/static");
				zaHash.put("css_url", cPath + "/styles");
				zaHash.put("img_url", cPath + "/images");
				zaHash.put("csrf_paramName",SecurityUtil.getCSRFParamName(request));
			    zaHash.put("csrf_cookieName",SecurityUtil.getCSRFCookieName(request));
				return zaHash;
			}

		},
		ENABLE_OPTIONAL_SIGNOUT("","optional_signout.tpl",ClientTemplateType.Customized_Mandatory),
		CUSTOM_TOS_UPDATE("Announcements","custom-tos-update.tpl"),
		TOS_UPDATE("Announcements","tos-update.tpl"),
		OTP_FAILURE("Announcements","otp-failure.tpl"),
		BLOCK_UNCONFIRMED("Announcements","block-unconfirmed.tpl",ClientTemplateType.Customized_Optional),
		ADD_LOGIN_MOBILE("Announcements","add-login-mobile.tpl",ClientTemplateType.Customized_Optional),
		BLOCK_SESSIONS("Announcements","block-sessions.tpl",ClientTemplateType.Customized_Optional),
		SESSIONS_REMINDER("Announcements","sessions-reminder.tpl",ClientTemplateType.Customized_Optional),
		SIGNIN_BLOCK("Announcements","signin-block.tpl",ClientTemplateType.Customized_Optional),
		PROFILE_REVIEW("Announcements","profile-review.tpl"),
		TFA_ENFORCEMENT("Announcements","MfaEnforcement.tpl"),
		ADD_RECOVERY_MOBILE("Announcements","add-recovery-mobile.tpl"),
		TFA_BANNER("Announcements","tfa-banner.tpl"),
		ONEAUTH_BANNER("Announcements","oneauth-banner.tpl"),
		CLOSE_ACCOUNT("Settings","closeaccount_new.tpl"),
		MOBILE_SESSION_REMINDER("Announcements","mobile-session-reminder.tpl") {
			// Provides only the context path and the CSRF parameter and cookie names.
			@Override
			public SimpleHash getZAHash(HttpServletRequest request) {
				SimpleHash zaHash = new SimpleHash((ObjectWrapper)null);
				String cPath = request.getContextPath();
				zaHash.put("contextpath", cPath);
			 	zaHash.put("csrf_paramName",SecurityUtil.getCSRFParamName(request));
			 	zaHash.put("csrf_cookieName",SecurityUtil.getCSRFCookieName(request));
				return zaHash;
			}
		},
		UNAPPROVED_USER("Unauth","unapproved-user.tpl",ClientTemplateType.ParentOnly)
		
		;
		private String filepath=null;
		private String screenFileName=null;
		private String path=null; 
		private ClientTemplateType client_supporttype=ClientTemplateType.Unsupported;
		private static final String CLIENT_PREFIX = "client_";
		
		/**
		 * The two-argument form leaves client support at Unsupported.
		 */
		ScreenFileTemplate(String paTh,String screenname){
			this.filepath=Util.getAsSystemFilePath(true, paTh,screenname);
			this.path=paTh;
			this.screenFileName=screenname;
		}		
		ScreenFileTemplate(String path,String screenname,ClientTemplateType type){
			this.filepath=Util.getAsSystemFilePath(true, path,screenname);
			this.path=path;
			this.screenFileName=screenname;
			this.client_supporttype=type;
		}
		/**
		 * Recomputed on each call from the server home, as ../v2/ui/templates.
		 */
		private String getPrefixPath(){
			return Util.getAsSystemFilePath(false,Util.getServerHome(),"..","v2","ui","templates");
		}
		public String getTemplateName(){
			return this.screenFileName;
		}
		public String getPath(){
			return getPrefixPath()+this.filepath;
		}
		public String getFolderPath(){
			return getPrefixPath()+Util.getAsSystemFilePath(true, this.path);
		}
		/**
		 * Case-insensitive name match; "signin" gives SIGNIN. A null name throws
		 * NullPointerException from toUpperCase.
		 */
		public static ScreenFileTemplate getTemplate(String name) {
			for( ScreenFileTemplate tem : ScreenFileTemplate.values() ){
				if(tem.name().equalsIgnoreCase(name.toUpperCase())) {
					return tem;
				}
			}
			return null;
		}
		/**
		 * ParentOnly reuses the normal path. NonCustomized and Customized_Optional use the same
		 * folder with client_ prefixed to the file name, so SIGNIN gives client_signin.tpl under
		 * Unauth. Customized_Mandatory and Unsupported throw RuntimeException.
		 */
		public String getClientPath(){
			if(this.client_supporttype == ClientTemplateType.ParentOnly)
			{
				return this.getPath();
			}
			else if(this.client_supporttype == ClientTemplateType.NonCustomized || this.client_supporttype == ClientTemplateType.Customized_Optional){
				return getPrefixPath()+Util.getAsSystemFilePath(true, this.path,CLIENT_PREFIX+this.screenFileName);
			}
			else{
				throw new RuntimeException("Templete not supported for client");
			}
		}
		public SimpleHash getZAHash(HttpServletRequest request) {
			SimpleHash zaHash = new SimpleHash((ObjectWrapper)null);
			String cPath = request.getContextPath();
  	        zaHash.put("contextpath", cPath);
		    zaHash.put("js_url", cPath + "/v2/components/js");
		    zaHash.put("css_url", cPath + "/v2/components/css");
		    zaHash.put("img_url", cPath + "/v2/components/images");
		    zaHash.put("tpkg_url", cPath + "/v2/components/tp_pkg");
		    zaHash.put("wmsjsurl", WebClientUtil.getWMSJSURL(request));
		    zaHash.put("csrf_paramName",SecurityUtil.getCSRFParamName(request));
	        zaHash.put("csrf_cookieName",SecurityUtil.getCSRFCookieName(request));
	        zaHash.put("copyright_year", com.adventnet.iam.internal.Util.getCopyRightYear());
			return zaHash;
		}
		
		/**
		 * True for every support level except Unsupported.
		 */
		public boolean isClientPortalSupported()
		{
			return (this.client_supporttype != ClientTemplateType.Unsupported);
		}
		/**
		 * True only for the two Customized levels.
		 */
		public boolean isCustimationSupported()
		{
			return (this.client_supporttype == ClientTemplateType.Customized_Mandatory || this.client_supporttype == ClientTemplateType.Customized_Optional);
		}
	}
	
	/**
	 * Media type strings. UNDEFINED has the same value as JSON.
	 */
	static class ContentTypeString {
		
		public static final String PLAIN = "text/plain";
		public static final String JSON = "application/json";
		public static final String XML = "application/xml";
		public static final String PROTOBUF = "application/protobuf";
		public static final String HTML = "text/html";
		public static final String UNDEFINED = "application/json";
		
	}

	static class CRMEmailStatus
	{
		public static final String CONFIRMED = "Confirmed";
		public static final String UNCONFIRMED = "Unconfirmed";
		public static final String SPAM = "Spam";
		public static final String INACTIVE = "Inactive";
		public static final String CLOSED = "Closed";
	}
	
	/**
	 * Maps templates and screens to the names stored for them.
	 */
	public enum ScreenTemplateMapping {
		
		SIGNIN(ScreenFileTemplate.SIGNIN,AccountsConstants.Screen.SIGNIN,"signin"),
		ADD_PASSWORD(ScreenFileTemplate.ADD_PASSWORD,AccountsConstants.Screen.ADD_PASSWORD,"add_password"),
		CONFIRM(ScreenFileTemplate.CONFIRM,AccountsConstants.Screen.CLIENT_ACCOUNT_CONFIRMATION,"confirm"),
		CONFIRM_NEW(ScreenFileTemplate.NEW_CONFIRM,null,"confirm_new"),
		ACCOUNT_RECOVERY(ScreenFileTemplate.ACCOUNT_RECOVERY,null,"AccountRecovery"),
		BLOCK_UNCONFIRMED(ScreenFileTemplate.BLOCK_UNCONFIRMED,null,"block-unconfirmed"),
		BLOCK_SESSIONS(ScreenFileTemplate.BLOCK_SESSIONS,null,"block-sessions"),
		ADD_LOGIN_MOBILE(ScreenFileTemplate.ADD_LOGIN_MOBILE,null,"add-login-mobile"),
		SESSIONS_REMINDER(ScreenFileTemplate.SESSIONS_REMINDER,null,"sessions-reminder"),
		SIGNIN_BLOCK(ScreenFileTemplate.SIGNIN_BLOCK,null,"signin-block");
		
		private ScreenFileTemplate sft;
		private AccountsConstants.Screen sct;
		private String dbName;
		
		ScreenTemplateMapping(ScreenFileTemplate tpl, AccountsConstants.Screen scr,String dbname){
			this.sft = tpl;
			this.sct = scr;
			this.dbName = dbname;
		}
		
		private ScreenFileTemplate getScreenFileTemplate(){
			return this.sft;
		}
		
		private AccountsConstants.Screen getScreen(){
			return this.sct;
		}
		
		private String getDBName() {
			return this.dbName;
		}
		
		/**
		 * Returns the mapped name, or the template's constant name when it has no mapping, so
		 * SETTINGS gives "SETTINGS" and never null.
		 */
		public static String getDbName(ScreenFileTemplate tpl) {
			for( ScreenTemplateMapping tp : ScreenTemplateMapping.values() ) {
				if(tp.getScreenFileTemplate() == tpl) {
					return tp.getDBName();
				}
			}
			return tpl.name();
		}
		
		/**
		 * Returns the mapped name or null. A null screen matches the first mapping whose screen is
		 * null, CONFIRM_NEW, and yields confirm_new.
		 */
		public static String getDbName(AccountsConstants.Screen tpl) {
			for( ScreenTemplateMapping tp : ScreenTemplateMapping.values() ) {
				if(tp.getScreen() == tpl) {
					return tp.getDBName();
				}
			}
			return null;
		}
	}
	
	/**
	 * Client portal settings with a flag for app-account attributes. maxLimit stays -1 unless
	 * given, as it is for MAX_USERS (50000) and INVITE_CONFIRM_DAYS (30).
	 */
	public enum ClientPortalConfiguration {
		
		ADMIN_EMAILID("admin.emailid",true),
		ALLOW_SIGNUP("allow.signup",true),
		ALLOW_JWT_AUTO_PROVISION_USER("allow.jwt.auto.provision.user",true),
		JWT_USER_AUTO_CONFIRMATION("jwt.user.auto.confirmation",true),
		ALLOWED_CLIENT_LIMIT("allowed.client.limit",true),
		HIDE_APICONSOLE_CLIENTS("hide.apiconsole.others.clients",true),
		MAX_USERS("max.users",true,50000),
		PRIMARY_ZAAID("primary.zaaid",false),
		DEFAULT_SIGNUP_MODE("default.signup.mode",true),
		SIGNUP_CAPTCHA_REQUIRED("signup.captcha.required",true),
		PHONEBRIDGE_ORGID_MAPPING("client.phonebridge.soid",true),
		PHONEBRIDGE_REFRESH_TOKEN("client.phonebridge.refreshtoken",true),
		REPLYTO_EMAIL("replyto.emailid",true),
		ENABLE_HOME_PAGE("IS_NEW_UI_ALLOWED_FOR_CP",false),
		ENABLE_ANNOUNCEMENT("announcement.enabled",false),
		ENABLE_SIGNUP_ON_SIGNIN("enable.signup.on.signin",false),
		ALLOW_UNCONFIRMED_SIGNIN_MODE("allow.unconfirmed.primary.signin.mode",false),
		ENABLE_SIGNIN_ON_RECOVERY("enable.signin.on.recovery",false),
		IDP_URL_BACKWARD_COMPATIBILITY("IDP.url.backward.compatibility",false),
		PORTAL_PARENT_ID("portal.parent.id",false),
		INVITE_CONFIRM_DAYS("confirmation.period",true,30),
		ENABLE_PORTAL_SMS("portal.enable.sms",true),
		ENABLE_NEW_SIGNIN("enable.newsignin",false),
		ADMIN_APPROVAL_REQUIRED_FOR_SIGNUP("admin.approval.required.for.signup",false),
		UNAPPROVED_USERS_LIMIT("unapproved.users.limit",false)
		;

		private String configName;
		private boolean isAppAccountAttribute;
		private int maxLimit = -1;

		ClientPortalConfiguration(String configName, boolean isAppAccountAttribute) {
			this.configName = configName;
			this.isAppAccountAttribute = isAppAccountAttribute;
		}
		ClientPortalConfiguration(String configName, boolean isAppAccountAttribute,int maxLimit) {
			this.configName = configName;
			this.isAppAccountAttribute = isAppAccountAttribute;
			this.maxLimit = maxLimit;
		}
		public String getConfigName() {
			return this.configName;
		}
		public boolean getIsAppAccountAttribute() {
			return this.isAppAccountAttribute;
		}
		public int getMaxLimit() {
			return this.maxLimit;
		}
		/**
		 * Case-insensitive match against the configuration name, not the constant name.
		 * "ALLOW.SIGNUP" gives ALLOW_SIGNUP, and null or unknown names give null.
		 */
		public static ClientPortalConfiguration getConfiguration(String configName) {
			if(configName != null) {
				for ( ClientPortalConfiguration cpc : ClientPortalConfiguration.values() ) {
					if(cpc.getConfigName().equalsIgnoreCase(configName))
						return cpc;
				}
			}
			return null;
			
		}
	}
	
	/**
	 * Provider kinds 0 to 3. The two SP kinds set isIDP to false, and the others keep true.
	 */
	public enum IdentityProviderType {
		SAML(0),
		OIDC(1),
		SAML_SP(2,false),
		OIDC_SP(3,false)
		;
		private int idpType;
		private boolean isIDP = true;
		IdentityProviderType(int idpType) {
			this.idpType = idpType;
		}
		IdentityProviderType(int idpType,boolean isIDP) {
			this(idpType);
			this.isIDP = isIDP;
		}
		public int getIDPType() {
			return this.idpType;
		}
		public boolean isIDP() {
			return this.isIDP;
		}
	}
	
	/**
	 * One editable part of a sign-in banner: a key, a content type name and a text limit that
	 * stays -1 when none is given.
	 */
	static class BannerComponent {
		String keyName = null;
		String contentType = null;
		int textlimit = -1;
		
		public static enum ContentType {
			TEXT,
			URL,
			IMAGE
		}
		BannerComponent(String keyName,String contentType)
		{
			this.keyName = keyName;
			this.contentType = contentType;
		}
		BannerComponent(String keyName,String contentType,int textlimit)
		{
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
			return this.keyName;
		}
	}

		/**
		 * Banner layouts, each with an id, a template file name and its ordered components. For
		 * example, BANNER4 lists image, learn-more URL and 250-character content.
		 */
		enum ServiceBannerType{
			BANNER1(1,"signin_banner1.tpl",new BannerComponent("HEADING",BannerComponent.ContentType.TEXT.name(),35), new BannerComponent("IMAGE",BannerComponent.ContentType.URL.name())
							,new BannerComponent("CONTENT",BannerComponent.ContentType.TEXT.name(),100), new BannerComponent("LEARNMOREURL",BannerComponent.ContentType.URL.name())),
			BANNER2(2,"signin_banner2.tpl",new BannerComponent("HEADING",BannerComponent.ContentType.TEXT.name(), 35), 
												new BannerComponent("IMAGE",BannerComponent.ContentType.URL.name()),new BannerComponent("CONTENT",BannerComponent.ContentType.TEXT.name(),160)),
			BANNER3(3,"signin_banner3.tpl",new BannerComponent("HEADING",BannerComponent.ContentType.TEXT.name(), 70), new BannerComponent("IMAGE",BannerComponent.ContentType.URL.name()),
																			new BannerComponent("CONTENT",BannerComponent.ContentType.TEXT.name(), 200)),
			BANNER4(4,"signin_banner4.tpl",new BannerComponent("IMAGE",BannerComponent.ContentType.URL.name()),new BannerComponent("LEARNMOREURL",BannerComponent.ContentType.URL.name()),new BannerComponent("CONTENT",BannerComponent.ContentType.TEXT.name(), 250)),
			BANNER5(5,"signin_banner5.tpl",new BannerComponent("IMAGE",BannerComponent.ContentType.IMAGE.name()));
			
			String bannertemplate = null;
			int bannerId;
			BannerComponent[] components;
			
			ServiceBannerType(int bannerId,String templateName, BannerComponent ...components){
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

			public BannerComponent[] getBannerComponent() {
				return components;
			}
			
			/**
			 * Rejects ids below 1 or above the number of constants before scanning. With five
			 * layouts, 6 returns null at once and 3 gives BANNER3.
			 */
			public static ServiceBannerType getBannerType(int bannerId) {
				if(bannerId>0 && (values().length>=bannerId) ) {
					for(ServiceBannerType sb : values()) {
						if(sb.getBannerId()==bannerId) {
							return sb; 
						}
					}
				}
				return null;
			}
			/**
			 * The same folder for every layout: conf/Accounts/data/system/banner under the server
			 * home.
			 */
			public String getTemplatePath() {
				return Util.getAsSystemFilePath(false, Util.getServerHome(), "conf", "Accounts", "data", "system", "banner");
			}
		}
	  
	  /**
	   * Custom terms-of-service scope. NONE stores -1, so any non-negative value means enabled.
	   */
	  enum CustomTOSEnabled {
		  ORG_BASED(0),
		  AUTHDOMAIN_BASED(1),
		  NONE(-1);
		  
		  private int enabledVal; 
		  
			private CustomTOSEnabled(int enabledVal) {
				this.enabledVal = enabledVal;
			}
			
			
			public int getValue() {
				return this.enabledVal;
			}
	  }
	  
	  /**
	   * Client portal SMS templates, each tied to a MobileSMSUseCase and a template type name.
	   */
	  enum ClientPortalSMS {
		  
		  SIGNUP_OTP(AccountsConstants.ClientPortalTemplate.SIGNUP_OTP_SMS,MobileSMSUseCase.signup,"signup"), 
		  SIGNIN_OTP(AccountsConstants.ClientPortalTemplate.SIGNIN_OTP_SMS,MobileSMSUseCase.signin,"signin"),
		  FORGOT_PASSWORD_OTP(AccountsConstants.ClientPortalTemplate.FORGOT_PASSWORD_OTP_SMS,MobileSMSUseCase.fp,"forgotpwd"),
		  INVITE_USER(AccountsConstants.ClientPortalTemplate.INVITE_USER_SMS,MobileSMSUseCase.invite_portal_user,"invitation"),
		  UPDATE_USER_MOBILE(AccountsConstants.ClientPortalTemplate.UPDATE_USER_MOBILE_SMS,MobileSMSUseCase.update_portal_user_mobile,"updatemobile"),
		  ADD_LOGIN_MOBILE_OTP(AccountsConstants.ClientPortalTemplate.ADD_LOGIN_MOBILE_SMS,MobileSMSUseCase.add_login_mobile,"addloginmobile");
		  
		  	private AccountsConstants.ClientPortalTemplate template = null;
		  	private MobileSMSUseCase usecase = null;
		  	private String templateType = null;
		  
		  ClientPortalSMS(AccountsConstants.ClientPortalTemplate template,MobileSMSUseCase usecase,String templateType){
			  this.template = template;
			  this.usecase = usecase;
			  this.templateType = templateType;
		  }
		  
		  public AccountsConstants.ClientPortalTemplate getTemplate(){
			  return template;
		  }
		  public MobileSMSUseCase getUsecase(){
			  return usecase;
		  }
		  public String getTemplateType(){
			  return templateType;
		  }
		  
		  /**
		   * Matches on the use case's stored integer. signin gives SIGNIN_OTP, while signin_resend
		   * gives null because its value, 25, differs from signin's 21. A null use case throws
		   * NullPointerException.
		   */
		  public static ClientPortalSMS getClientPortalSMS(MobileSMSUseCase usecase){
			  for(ClientPortalSMS sms:values()){
				  if(sms.usecase.value==usecase.value){
					  return sms;
				  }
			  }
			  return null;
		  }
		  
	  }
	  
	  /**
	   * Property keys for recovery-code details; getValue returns the stored key, for example
	   * browser_name for TFA_BROWSER_KEY.
	   */
	  enum TFARecoveryCodesProperties{
		TFA_RECOVERY_PREFERENCE("TFA_RECOVERY_PREFERENCE"),TFA_RECOVERY_LAST_UPDATED_TIME("TFA_RECOVERY_LAST_UPDATED_TIME"),TFA_BROWSER_KEY("browser_name"),TFA_BKPCODES_INFO("TFA_BKPCODES_INFO"),TFA_OS_KEY("OS_name");
		  private String propVal; 
		  
		  TFARecoveryCodesProperties(String propVal){
			this.propVal = propVal;
		}
		
		public String getValue(){
			return this.propVal;
		}
	  }
	  
	  /**
	   * Scheduled job states stored as 0 to 2.
	   */
	  enum SheduledJobStatus{
		  INITED(0),PROCESSED(1),ERROR(2);
		  private int value = -1;
		  private SheduledJobStatus(int value){
			  this.value = value;
		  }
		  public int getValue(){
			  return value;
		  }
	  }
}
