package com.zoho.accounts.internal.util;

import com.zoho.accounts.AccountsConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public interface AccountsInternalConst
{
    public enum OrgTypeDetail
    {
        /**
         * With no constants declared, values() is empty. Every static lookup in this enum then
         * returns null, or an empty list, or false.
         */
        ;
        private final String zaid;
        private final AccountsConstants.OrgType orgtype;
        /**
         * Only the constructor that takes related types sets this field. Every other entry returns
         * null from getRelatedOrgTypes.
         */
        private AccountsConstants.OrgType[] relatedOrgsTypes = null;
        private final AccountsConstants.OrgType parentOrgType;
        private boolean isChildorg = false;
        private boolean isSorgSpaceNeeded = true;
        private boolean isExternalUsersAllowed = false;
        private boolean isPartnerAllowed = false;

        /**
         * The first four constructors and the related-types one all make a top-level entry whose
         * parent is itself. Only the constructor that takes a parent OrgType makes a child.
         */
        OrgTypeDetail(AccountsConstants.OrgType orgType , String zAid , boolean isSorgspaceNeeded)
        {
            this.orgtype = orgType;
            this.zaid = zAid;
            this.parentOrgType = orgType;
            this.isSorgSpaceNeeded = isSorgspaceNeeded;
        }
        OrgTypeDetail(AccountsConstants.OrgType orgType , String zAid , boolean isSorgspaceNeeded,boolean isExternalUserallowed)
        {
            this.orgtype = orgType;
            this.zaid = zAid;
            this.parentOrgType = orgType;
            this.isSorgSpaceNeeded = isSorgspaceNeeded;
            this.isExternalUsersAllowed = isExternalUserallowed;
        }
        OrgTypeDetail(AccountsConstants.OrgType orgType , String zAid , boolean isSorgspaceNeeded,boolean isExternalUserallowed,boolean isPartnerAllowed)
        {
            this.orgtype = orgType;
            this.zaid = zAid;
            this.parentOrgType = orgType;
            this.isSorgSpaceNeeded = isSorgspaceNeeded;
            this.isExternalUsersAllowed = isExternalUserallowed;
            this.isPartnerAllowed = isPartnerAllowed;
        }
        OrgTypeDetail(AccountsConstants.OrgType orgType , String zAid)
        {
            this.orgtype = orgType;
            this.zaid = zAid;
            this.parentOrgType = orgType;
        }
        OrgTypeDetail(AccountsConstants.OrgType orgType , AccountsConstants.OrgType parentOrgType )
        {
            this.orgtype = orgType;
            this.zaid = null;
            this.parentOrgType = parentOrgType;
            isChildorg = true;
        }
        OrgTypeDetail(AccountsConstants.OrgType orgType , String zAid ,AccountsConstants.OrgType[] relatedOrgType)
        {
            this.orgtype = orgType;
            this.zaid = zAid;
            this.parentOrgType = orgType;
            this.relatedOrgsTypes = relatedOrgType;
        }
        /**
         * A child entry stores no zaid of its own and borrows the one from its parent's entry. It
         * throws when the parent has no entry or is itself a child, so children cannot chain.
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
         * A child never gets its own space, even though isSorgSpaceNeeded defaults to true.
         */
        public boolean isServiceOrgSpaceNeeded()
        {
            return isSorgSpaceNeeded && !isChildorg();
        }
        public static AccountsConstants.OrgType getServiceOrgTypeByZAID(final String zaid)
        {
            if(zaid != null)
            {
                for (OrgTypeDetail sot : values())
                {
                    // getZaid runs before the child check, so a child entry whose parent cannot be
                    // resolved throws here instead of being skipped. The match ignores case, and
                    // child entries never match.
                    if(zaid.equalsIgnoreCase(sot.getZaid()) && !sot.isChildorg())
                        return sot.getServiceOrgType();
                }
            }
            return null;
        }
        /**
         * Matches on the numeric type, not on enum identity, and returns the first entry that
         * matches.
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
         * sot must not be null, because isServiceOrg is called on it before any lookup. A
         * non-service type is allowed only when its entry allows external users or partners.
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
         * Non-child entries use their own type as parentOrgType, so the list also holds ot itself
         * when ot has an entry. Null input returns null; a type with no matching entries returns
         * an empty list.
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
         * Looks up by the stored number. An unknown number returns null.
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
        /**
         * An unknown number returns NONE, not null.
         */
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
         * Compares the constant name and ignores case, so "android" gives ANDROID. Invalid input
         * and unknown names both return NONE.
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
        /**
         * An unknown number returns null, while the String overload below falls back to
         * NOT_SPECIFIED. Callers of this one must check for null.
         */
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
	 * The config ids run 0 to 39 with no gaps. Lookups return the first match, so a new constant
	 * needs an unused id.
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
    	static List<OAuthClientPropertiesConstants> serviceRelatedConfigurationsm =null;
    	
    	OAuthClientPropertiesConstants(int configid,String configuration){
    		this.configid = configid;
    		this.configvalue = configuration;
    	}

    	/**
    	 * Only the constants that pass true here are service based. All the others keep the
    	 * default of false.
    	 */
    	OAuthClientPropertiesConstants(int configid,String configuration,boolean isServiceBasedConfig){
    		this(configid, configuration);
    		this.isServiceBasedConfig = isServiceBasedConfig;
    	}
    	public String getOAuthClientProperty(){
    		return configvalue;
    	}
    	/**
    	 * Returns the config string, not the constant. Id 3 gives "allowed.refresh.token", and an
    	 * unknown id gives null.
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
    	 * Matches the stored config string exactly, not the constant name. "allowed.refresh.token"
    	 * gives ALLOWED_REFRESH_TOKEN, while "ALLOWED_REFRESH_TOKEN" and null both return null.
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
		 * The list is built on the first call and then cached in a static field. Later calls
		 * return that same mutable list, so a caller that changes it changes it for everyone. With
		 * the current constants it holds OAUTH_OIDC_BACKCHANNEL_LOGOUT, FETCH_SCOPES_FROM_SERVICE,
		 * FETCH_ACCESS_TOKEN_CUSTOM_CLAIMS and FETCH_ID_TOKEN_CUSTOM_CLAIMS, in declaration order.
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
        /**
         * An unknown number falls back to MARKETING rather than returning null.
         */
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
    
    public static enum Services
    {
        /**
         * The logo paths are built once, when the enum class is initialised, from the server home.
         * A later change to the server home does not reach them.
         */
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
         * An unknown value falls back to Zoho.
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
         * The name must match case exactly, and null or an unknown name falls back to Zoho.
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
         * The name must match case exactly. Unlike the other lookups here, an unknown or null use
         * case throws IllegalArgumentException rather than returning a default.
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
         * The arguments do not follow the field order. After the mode code come seven booleans
         * (email, mobile, recovery, username, password, email OTP, mobile OTP), then
         * modeFieldName, and isFederatedMode last. A constant that shifts one of them changes its
         * meaning with no compile error.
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
            // isOTPRequired is derived, never passed in: it is true when either OTP flag is set.
            // For SIGNUP_WITH_EMAIL_OTP (emailOtp true, mobileOtp false) it is true; for
            // SIGNUP_WITHOUT_PASSWORD_USING_EMAIL (both false) it is false.
            this.isOTPRequired = isEmailOtpRequired || isMobileOtpRequired;
            this.modeFieldName = modeFieldName;
        }
        
        public String getMode()
        {
            return this.mode;
        }
        
        /**
         * Matches the code string exactly, for example "21" gives SIGNUP_WITH_EMAIL_OTP. An
         * invalid or unknown code returns null, so codes must stay unique.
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

}
