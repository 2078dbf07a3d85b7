package com.zoho.accounts.internal.util;
import com.zoho.accounts.AccountsConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * AccountsInternalConst - This class is used to hold
 * constants and internal enumeration for Accounts Server.
 */
public interface AccountsInternalConst {

	enum OrgTypeDetail {
		;

		private final String            	zaid;
		private final AccountsConstants.OrgType       		orgtype;
		private       AccountsConstants.OrgType[]       relatedOrgsTypes	= null;
		private final AccountsConstants.OrgType 				parentOrgType;
		private		boolean 				isChildorg		= false; 
		private  boolean isSorgSpaceNeeded = true;
		private boolean isExternalUsersAllowed = false;
		private boolean isPartnerAllowed = false;

		/**
		 * Every non-child constructor records the type as its own parent, so getParentOrgType
		 * equals the entry's own type.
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
		 * Child-org entry: it has no zaid of its own, and the parent passed here is used by
		 * getZaid and getChildOrgTypes.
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
					// A child entry takes its zaid from its parent's entry. This throws when the
					// parent type is not registered or is itself a child, so only one level of
					// nesting resolves.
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
			// Null unless the related-types constructor was used. The stored array itself is
			// returned.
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

		public boolean isServiceOrgSpaceNeeded()
		{   
		    // A child org never needs service-org space, whatever its flag holds. Constructors
		    // without the flag leave it true.
		    return isSorgSpaceNeeded && !isChildorg() ;
		}

		public static AccountsConstants.OrgType getServiceOrgTypeByZAID(String zaid) {
			if(zaid != null) {
				for(OrgTypeDetail sot : OrgTypeDetail.values()) {
				    // The zaid match ignores case and skips child entries; the first matching
				    // entry wins.
				    if( zaid.equalsIgnoreCase(sot.getZaid()) && !sot.isChildorg()) {
						return sot.getServiceOrgType();
					}
				}
			}
			return null;
		}
		
		public static OrgTypeDetail getOrgTypeDetailsbyServiceOrgType(AccountsConstants.OrgType soit)
		{
             if( soit != null) {
				for(OrgTypeDetail sot : OrgTypeDetail.values()) {
                    // Entries are matched by the int from getType, not by identity, and the first
                    // match wins.
                    if( soit.getType() == sot.getServiceOrgType().getType()) {
					return sot;
                    }
				}
			}
			return null;
		}
		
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

		public static boolean isSoidAllowed(AccountsConstants.OrgType sot) {
			// sot must not be null. Service orgs pass without a registered entry; other types need
			// an entry with at least one of the three flags.
			if (sot.isServiceOrg()) {
				return true;
			}
			OrgTypeDetail otd = OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(sot);
			return (otd != null && (otd.isExternalUserSupportAdded() || otd.isPartnerAllowed() || otd.isServiceOrgSpaceNeeded()));
		}

		public static List<AccountsConstants.OrgType> getChildOrgTypes(AccountsConstants.OrgType ot) {
			List<AccountsConstants.OrgType> childTypes = null;
			if (ot != null) {
				childTypes = new ArrayList<>();
				for (OrgTypeDetail otd : OrgTypeDetail.values()) {
					// Non-child entries are their own parent, so a registered ot appears in its
					// own result. The result is null only for a null ot and may be empty.
					if(otd.getParentOrgType() == ot.getType()) {
						childTypes.add(otd.getServiceOrgType());
					}
				}
			}
			return childTypes;
		}
	}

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

		/**
		 * Returns null for a code with no constant, so callers must check before use.
		 */
		public static DeviceVerificationStatus getDeviceVerificationType(int vType) {
			for(DeviceVerificationStatus vC : DeviceVerificationStatus.values()) {
				if(vC.getDeviceVerificationStatus() == vType) {
					return vC;
				}
			}
			return null;
		}

	}

	enum MobileClientTypes {
		DEVELOPMENT(0),
		MDM(1),
		PRODUCTION(2),
		NOT_SPECIFIED(3);

		int typeOrdinal;
		MobileClientTypes(int typeOrdinal) {
			this.typeOrdinal = typeOrdinal;
		}

		/**
		 * An unknown code gives null here, whereas the String lookup below falls back to
		 * NOT_SPECIFIED.
		 */
		public static MobileClientTypes getMobileClientType(int typeOrdinal) {
			for(MobileClientTypes type : MobileClientTypes.values()) {
				if(typeOrdinal == type.getType()) {
					return type;
				}
			}
			return null;
		}

		/**
		 * The name matches ignoring case. A value that Util.isValid rejects, or an unknown name,
		 * gives NOT_SPECIFIED.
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
		OTHER_DC_SECRET(51,"OTHER_DC_SECRET");

		String  configvalue;
		int configid;
		boolean isServiceBasedConfig = false;
		static List<OAuthClientPropertiesConstants> serviceRelatedConfigurationsm = null;

		OAuthClientPropertiesConstants(int configid, String configuration)
		{
			this.configid=configid;
			this.configvalue=configuration;
		}

		OAuthClientPropertiesConstants(int configid, String configuration, boolean isServiceBasedConfig)
		{
			// Sets id and key first, then marks the entry as service-based.
			this(configid, configuration);
			this.isServiceBasedConfig = isServiceBasedConfig;
		}

		public String getOAuthClientProperty()
		{
			return configvalue;
		}
		/**
		 * Returns the key string, not the constant; null for an unknown id.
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
		
		public static OAuthClientPropertiesConstants getOAuthClientPropertybyName(String name)
		{
			for(OAuthClientPropertiesConstants property : OAuthClientPropertiesConstants.values())
			{
				// The match is exact and case-sensitive against the key string, not the constant
				// name, e.g. "allowed.access.token" finds ALLOWED_ACCESS_TOKEN.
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

		public static List<OAuthClientPropertiesConstants> getAllServiceBasedConfigurations(){
			// The list is built on the first call, and that same list is returned afterwards, so a
			// caller's change to it shows in later calls.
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
		/**
		 * An unknown code falls back to MARKETING rather than null.
		 */
		public static MobileAppType getMobileAppType(int type){
			for(MobileAppType t:MobileAppType.values()){
				if(type==t.getType()){
					return t;
				}
			}
			return MARKETING;
		}
	}

	enum Services {

		/**
		 * Logo paths are built from the server home once, when the enum is first loaded.
		 */
		Zoho(0, Util.getServerHome() + File.separator + ".." + File.separator + "v2" + File.separator + "components" + File.separator + "images" + File.separator + "tpl_logo.png") {
			@Override
			public String getServiceName() {
				return com.adventnet.iam.internal.Util.getDefaultPartnerName();
			}

			@Override
			public String getServiceDomainName() {
				String domain = com.adventnet.iam.internal.Util.getDefaultPartnerDomain();
				// Drops the part after the last dot, e.g. "example.com" gives "example". The
				// domain must contain a dot, or substring is called with -1 and throws.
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
		 * An unknown value falls back to Zoho rather than null.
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
				// The name must match the constant name exactly, case included; anything else
				// gives Zoho.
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
			// Lower-cased constant name, e.g. ManageEngine gives "manageengine". Zoho overrides
			// this with the partner domain.
			return name().toLowerCase();
		}
	}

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
		 * Unlike the other lookups here, an unknown or differently cased name throws
		 * IllegalArgumentException instead of returning a default.
		 */
		public static int getUseCaseLevel(String useCase){
			for (CaptchaUsecases type : CaptchaUsecases.values()) {
				if (type.name().equals(useCase)) {
					return type.getLevel();
				}
			}
			throw new IllegalArgumentException("No enum const type " + useCase);
		}

		/**
		 * Levels run from 1 to 5, so 0 or any other value throws.
		 */
		public static CaptchaUsecases getUseCase(int level){
			for (CaptchaUsecases type : CaptchaUsecases.values()) {
				if (type.getLevel() == level) {
					return type;
				}
			}
			throw new IllegalArgumentException("No enum const for level " + level);
		}

	}

}
