package com.zoho.accounts.internal.util;
import com.adventnet.iam.OAuthTokenManager;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AppResourceProto;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

/**
 * Internal accounts constants, including the nested OAuth enums and several other constant
 * enums and helper types used for OAuth clients, grant types, scopes, audit operations and
 * action rule attributes.
 */
public interface AccountsInternalConst {

	class OAuthConstants {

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
			 * The false initializer on multipleValuesPossible runs inside the delegated
			 * one-argument constructor, before the assignment here, so AUD_URI keeps true. It is
			 * the only type that allows multiple values.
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

			/**
			 * These initializers run before either constructor body, so types built with the
			 * two-argument constructor are neither encrypted nor internal.
			 */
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
			 * These are the client types allowed for client portal use. Adding a type here widens
			 * that set.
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
			 * An unknown code falls back to EXTERNA_USER rather than null. Every static helper
			 * that takes an int therefore treats unknown codes as an external user client. Codes
			 * must stay unique because the first match wins.
			 */
			public static OAuthClientType getClienType(int type) {
				for(OAuthClientType oa:OAuthClientType.values()) {
					if(type == oa.getType()) {
						return oa;
					}
				}
				return EXTERNA_USER;
			}

			public boolean getIsMobileApp(){
				return this == EXTERNA_MOBILE || this == MOBILE_APP || this == SSO_MOBILEAPP || this == EXTERNAL_ORG_MOBILE;
			}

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
			 * This set differs from isExternalType: it also includes EXTERNAL_CLIENTOAUTH, DEVICE
			 * and SELF_CLIENT, so the two checks are not interchangeable.
			 */
			public static boolean isExternalClinetType(int clientType){
				OAuthClientType cli = getClienType(clientType);
				return cli == EXTERNA_USER || cli == EXTERNA_MOBILE || cli == EXTERNAL_CLIENTOAUTH || cli == EXTERNAL_INTERNAL_PURPOSE_CLIENT || cli == DEVICE || cli == SELF_CLIENT;
			}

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
			 * Only INTERNAL_ORG_APP and APPACCOUNT_INTERNAL skip the user grant. Unknown codes
			 * resolve to EXTERNA_USER and so require it.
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
			 * For these three types, skipATscopes returns true.
			 */
			public boolean skipATscopes() {
				return this == MOBILE_APP || this == APPACCOUNT_INTERNAL || this == USER_INTERNAL;
			}

			/**
			 * Only the APP_VERIFY types are installable. Unknown codes resolve to EXTERNA_USER and
			 * so return false.
			 */
			public static boolean isInstallableClient(int clientType) {
				OAuthClientType cType = getClienType(clientType);
				return cType == OAuthClientType.APP_VERIFY_ORG || cType == OAuthClientType.APP_VERIFY_USER;
			}
		}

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
			 * This matches either the constant name or the URN in grantTypeValue, which only
			 * jwtBearer sets. Null gives null and any other unknown string gives none, which is
			 * not an OAuth type.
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
			 * The input is lower-cased before valueOf. An unrecognised name is logged as a warning
			 * and returns null.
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
			 * The match is exact and case-sensitive against the full URN. A value that fails
			 * Util.isValid returns null without a scan.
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
		 * scopeType 1 marks an OIDC scope, 2 a master scope and 0 neither. Descriptions are
		 * resolved once, when the enum is initialized, not per lookup.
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
			 * Matching ignores case, so "OpenId" finds OPENID. An unmatched name gives null.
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
			 * Only MOBILEACCESS has scopeType 2. A known scope of another type returns false
			 * without checking the remaining constants.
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
			 * The description covers the ALL operation. Null is returned for names that are not
			 * internal scopes.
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
			public boolean isOIDCScope(){
				return scopeType == 1;
			}
		}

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
			 * Input is trimmed and upper-cased, so " offline " gives OFFLINE. Any unrecognised
			 * name falls back to ONLINE.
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
		 * Each operation carries a distinct int code from 1 to 42. Only VALIADTE_ACCESS sets
		 * updateUsage.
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
			 * An unknown code falls back to NORMAL.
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
	 * valueType chooses how getAttributeValue converts the XML attribute: 1 keeps the string, 2
	 * reads a boolean and 3 reads an int.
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
		 * Element.getAttribute returns "" for a missing attribute. Type 1 therefore yields ""
		 * rather than null, type 2 yields false, and type 3 yields -1. A non-numeric type 3 value
		 * makes Integer.parseInt throw NumberFormatException.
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

		/**
		 * Constants built here are excluded from the VO, and their VO key still defaults to the
		 * upper-cased config name.
		 */
		AppServiceConfiguration(String configName, boolean isNeededInVO) {
			this.configName = configName;
			this.isNeededInVO = isNeededInVO;
		}

		public String getConfigName() {
			return configName;
		}

		/**
		 * Without an explicit key this falls back to the upper-cased config name, e.g.
		 * "bundle_type" becomes "BUNDLE_TYPE". PRODUCTION_ZID uses "PROD_ZID" instead.
		 */
		public String getVOKey() {
			return voKey != null ? voKey : this.configName.toUpperCase();
		}

		public boolean isRequiredInVO() {
			return this.isNeededInVO;
		}
	}

	/**
	 * The int codes run from 0 to 4, and TEMPORARY is 0, the same value the field starts with.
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

	enum SamlAuthType{
		RELOGIN("_rl_"),
		/**
		 * "_" is also the first character of the other two prefixes, so testing an ID against
		 * LOGIN's prefix alone matches every type.
		 */
		LOGIN("_"),
		ARTIFACT("_ar_");

		private String prefixConst;

		SamlAuthType(String value){
			prefixConst = value;
		}

		public String getPrefixConst() {
			return prefixConst;
		}

		public String getID(){
			String authToken = UUID.randomUUID().toString();
			authToken = authToken.replaceAll("-", "");
			authToken = this.prefixConst.concat(authToken);
			// The substring needs at least 40 characters. The UUID gives 32 hex digits once its 4
			// hyphens are removed. With the "_rl_" or "_ar_" prefix that makes 36, followed by the
			// first 4 digits of the millis. With LOGIN's "_" it makes 33, followed by the first 7
			// digits.
			return (authToken+System.currentTimeMillis()).substring(0, 40);
		}
	}


}
