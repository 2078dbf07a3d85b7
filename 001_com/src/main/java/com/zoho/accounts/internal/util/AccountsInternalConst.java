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

public interface AccountsInternalConst {
	
	 /**
	  * Interface fields are implicitly public, static and final. This logger is created when the
	  * interface is initialized.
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
	     * 2 * 60 * 1000 = 120000, computed in int without overflow.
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
	    	/**
	    	 * The value exceeds Integer.MAX_VALUE (2147483647), so the L suffix is required;
	    	 * without it the literal does not compile.
	    	 */
	    	long VALID_PERIOD = 94670778000L;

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
	    	
	    	static enum ResourceAccessRoles
	        {
	                /**
	                 * SystemRole and NoUser use the no-argument constructor, so both keep roleType
	                 * and rolePriority at the -1 set by the field initializers.
	                 */
	                SystemRole
	                
	                , NoUser
	                , SelfUser(0,0)
	                , OrgAdmin(1,1)
	                , SuperAdmin(2,2)
	                , IAMPartnerAdmin(3,3)
	        	 	, IAMAdmininistrator(4,4)
	                ;
	                
	                ResourceAccessRoles() {  
	                }
	                
	                ResourceAccessRoles(int op, int pr) {
	                	this.roleType = op;
	                	this.rolePriority = pr;
	             
	                }

					private int roleType = -1;
	        		private int rolePriority = -1;

					public int getRoleType() {
						return roleType;
					}
					
					public int getRolePriority() {
						return rolePriority;
					}
					
					/**
					 * Returns the first constant in declaration order with the given type, so
					 * valuesOf(-1) gives SystemRole and never NoUser. Unknown types give null.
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
					 * Exact, case-sensitive comparison with the constant name; null gives false.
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
	        
	        enum AllowedPolicies{
	    		/**
	    		 * Separate from MAX_USERS_LIMIT (500); neither value is derived from the other.
	    		 */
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
	        
	        enum ScopeType {
	    		/**
	    		 * Declaration order differs from the stored codes. getScopeType searches by code,
	    		 * so constants may be reordered but their numbers must not change.
	    		 */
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
	    		
	    		public static ScopeType getScopeType(int dbType) {
	    			ScopeType[] values = ScopeType.values();
	    			for(ScopeType s : values) {
	    				if(s.getScopeAsInt() == dbType) {
	    					return s;
	    				}
	    			}
	    			// Unknown codes return null.
	    			return null;
	    		}
	    	}
	        
	        class Cookies{
	        	/**
	        	 * Builds a new list on every call, so a caller may modify it without affecting
	        	 * other callers. The wms cookie name is looked up with a null argument.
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
	        	
	        	public static List<String> getStartsWithCookies()
	        	{
					// Also a fresh list on every call, holding one entry.
					List<String> startsWithCookies = new ArrayList<String>();
					startsWithCookies.add(TMP_TOKEN_COOKIE_NAME);
					return startsWithCookies;
				}
		    }

	        public class MailQueueStatus
	        {
	            public static final int PENDING = 0;
	            public static final int SENT = 1;
	            public static final int FAILED = 2;
	        }
	    	
	        public static enum SORGAndAppAccountAuditOperation
		    {
		            /**
		             * Codes are given explicitly, so reordering the constants leaves them
		             * unchanged.
		             */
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
        		 * Returns the constant name for a type code, or null when no constant has it.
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
    	    
    		static enum OAuthProfile { 
    		    code, 
    		    zacode,
    		    token, 
    		    client, 
    		    remote_token, 
    		    update_scopes;
    		}
    		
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
    	    	 * Overloads the generated valueOf(String). Unknown codes, including the unused 2
    	    	 * and 3, return null.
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
    	    
    	    enum MobileSMSUseCase {
    	    	
    	    	
    	    	/**
    	    	 * Parent constants must be declared above the resend constants that name them,
    	    	 * since an enum constant cannot refer by simple name to one declared later. Codes
    	    	 * 12, 13, 17 and 18 are unused. The is...Operation checks compare these codes, not
    	    	 * ordinals.
    	    	 */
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
    	    	private int value = 0;
    	    	/**
    	    	 * This default template key applies when a constructor receives none. The
    	    	 * initializer runs before the constructor body, so an explicit key overrides it.
    	    	 */
    	    	private String i18Message = "IAM.ZOHO.NEW.GENERAL.VERIFY.MSG";
    	    	private String prefix;
    	    	private MobileSMSUseCase parentUseCase = null;
    	    	
    	    	MobileSMSUseCase(int val) 
    	    	{
    	    		this.value = val;
    	    	}
    	    	
    	    	MobileSMSUseCase(int val,String prefix)
    	    	{
    	    		this.value = val;
    	    		this.prefix = prefix;
    	    	}
    	    	
    	    	MobileSMSUseCase(int val,String prefix,String i18Message)
    	    	{
    	    		this(val,prefix);
    	    		this.i18Message = i18Message;
    	    	}
    	    	
    	    	MobileSMSUseCase(int val,String prefix,MobileSMSUseCase parentUseCase) 
    	    	{
    	    		this(val,prefix);
    	    		this.parentUseCase = parentUseCase;
    	    	}
    	    	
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
    	    	public MobileSMSUseCase getParentUseCase()
    	    	{
    	    		// Use cases without a parent return themselves, so the result is never null.
    	    		// For example, signin_resend gives signin and signin gives signin.
    	    		return this.parentUseCase != null ? this.parentUseCase : this;
    	    	}
    	    	@Deprecated
    	    	public boolean isCallOperation()
    	    	{
    	    		// Compares int codes rather than identity. Only the three call-based tfa use
    	    		// cases count.
    	    		return value == this.tfa_setup_call.getIntValue() || value == this.tfa_setup_resend_call.getIntValue() || value == this.tfa_verify_resend_call.getIntValue();
    	    	}
    	    	public boolean isResendOperation()
    	    	{
    	    		// This list is kept by hand and does not consult parentUseCase. A new resend
    	    		// constant counts as a resend only once it is added here too. Update variants
    	    		// such as signup_update are not resends.
    	    		return value == this.tfa_setup_resend.getIntValue() || value == this.tfa_setup_resend_call.getIntValue() || value == this.tfa_verify_resend_call.getIntValue()
    	    				|| value == this.signup_resend.getIntValue() || value == this.blockunconfirmed_resend.getIntValue() || value == this.fp_resend.getIntValue() 
    	    				|| value == this.add_recovery_mobile_resend.getIntValue() || value == this.signin_resend.getIntValue()
    	    				|| value == this.add_login_mobile_resend.getIntValue() || value == this.tfa_verify_resend_sms.getIntValue()
    	    				|| value == this.close_account_resend.getIntValue() || value == this.mfa_signin_resend.getIntValue()
    	    				|| value == this.relogin_resend.getIntValue() || value == this.resetip_resend.getIntValue();
    	    	}
    	    	public boolean isSetupOperation()
    	    	{
    	    		// Also a hand-kept list. First sends and resends of the setup flows both
    	    		// count; signin, verification, close and portal use cases do not.
    	    		return value == this.signup.getIntValue() || value == this.signup_resend.getIntValue() || value == this.add_recovery_mobile.getIntValue() 
    	    				|| value == this.add_recovery_mobile_resend.getIntValue() || value == this.tfa_setup.getIntValue()
    	    				|| value == this.tfa_setup_resend.getIntValue() || value == this.add_login_mobile.getIntValue()
    	    				|| value == this.add_login_mobile_resend.getIntValue() || value == this.blockunconfirmed.getIntValue()
    	    				|| value == this.blockunconfirmed_resend.getIntValue() || value == this.tfa_setup_call.getIntValue()
    	    				|| value == this.tfa_setup_resend_call.getIntValue();
    	    	}
    	    	public String getMessage(Locale local, String validitydatetime)
    	    	{
    	    		// When use.new.sms.templates is "true" in any letter case, every use case
    	    		// shares the general template and its own i18Message is ignored. The default
    	    		// "false" keeps the per-use-case key. "$REBRAND_PARTNER_NAME" is passed as
    	    		// literal text, followed by validitydatetime.
    	    		return I18NUtil.getMessage(local,AccountsConfiguration.getConfiguration("use.new.sms.templates","false").equalsIgnoreCase(Boolean.TRUE.toString())?"IAM.ZOHO.GENERAL.VERIFY.MSG":this.i18Message,"$REBRAND_PARTNER_NAME",validitydatetime);
    	    	}
    	    	public static MobileSMSUseCase getMobileSMSUseCase(String smstype)
    	    	{
    	    		for(MobileSMSUseCase mst : MobileSMSUseCase.values()) 
    	    		{
    	    			// Matching ignores case; a null or unknown smstype yields null.
    	    			if(mst.name().equalsIgnoreCase(smstype)) 
						{
							return mst;
						}
    	    		}
    	    		return null;
    	    	}

				public SMSUtil.SMSProviders getProvider() 
				{
					// The key is "providerfor." plus the lowercased constant name, e.g.
					// "providerfor.signin_resend", and defaults to "mts". valueOf throws
					// IllegalArgumentException when the configured value is not exactly the name
					// of an SMSProviders constant.
					return SMSUtil.SMSProviders.valueOf(AccountsConfiguration.getConfiguration("providerfor."+this.name().toLowerCase(),"mts"));
				}
    	    }
    	    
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
    	    	 * Unknown mode numbers return null.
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
	    		
	    		public static String getBioType(int biotype){
	    			// Every non-zero value, including unknown or negative ones, gives "bio",
	    			// whereas isBio is true only for 1 and 2. So getBioType(3) is "bio" while
	    			// isBio(3) is false.
	    			if(biotype == 0){
						return "nobio";
					}else {
						return "bio";
					}
	    		}

	    		public static boolean isBio(int bioType){
	    			return (bioType == BioType.TouchID.getIntValue() || bioType == BioType.FaceID.getIntValue())?true:false;
	    		}
    	    }
    	    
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
    	    		 * Overloads the generated valueOf(String); this one takes the stored int code.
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
	    				
	    				// Unknown values fall back to push instead of null, unlike the other int
	    				// lookups in this file.
	    				return DevicePrefOption.push;
    	    		}
    	    }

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

    	    enum SmartSigninStatus
    	    {
    	    	/**
    	    	 * SMARTSIGNIN_ALLOWED carries a null status code, so getStatusCode() callers must
    	    	 * allow null. Two constants share SMARTSIGNIN_NOT_ALLOWED, so a status code does
    	    	 * not map back to a single constant.
    	    	 */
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
				
				public static SmartSigninStatus getInstance(int status) {
					// Negative and unknown codes fall back to SMARTSIGNIN_ALLOWED rather than
					// null.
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
		    	 * Overload by int code; unknown codes return null.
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
    	    class RegistrationAuditStatus 
    	    {
			
				public static final int COMPLETED = 0;
				public static final int INVOKED = 1;
				public static final int USERNAME_AVAIL_CHECKED = 2;
				public static final int FORM_SUBMITTED = 3;
				public static final int REDIRECTED_TO_IDP = 4;
    	    }
    	    
    	    public static enum OrgPolicy {
    	    	PASSWORD_SYNC_REDIRECT_URL;
    	    	/**
    	    	 * Returns the constant name, so renaming the constant changes the stored value.
    	    	 */
    	    	public String dbValue() {
    	    		return name();
    	    	}
    	    }
}
