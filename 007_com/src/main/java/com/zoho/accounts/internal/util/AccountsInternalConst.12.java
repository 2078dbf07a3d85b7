package com.zoho.accounts.internal.util;
import com.zoho.accounts.AccountsConstants;
import java.util.ArrayList;
import java.util.List;

// Nested constant holders, enums and a banner type that map screens, portal settings, SMS templates and
// banners.
public interface AccountsInternalConst {

	public static class CRMEmailStatus
	{
		public static final String CONFIRMED = "Confirmed";
		public static final String UNCONFIRMED = "Unconfirmed";
		public static final String SPAM = "Spam";
		public static final String INACTIVE = "Inactive";
		public static final String CLOSED = "Closed";
	}
	
	/**
	 * SUBSCRIBED is 1 and UNSUBSCRIBED is 2, with no zero value.
	 */
	public static class CampaignsUserStatus {
		public static final int SUBSCRIBED = 1;
		public static final int UNSUBSCRIBED = 2;
	}
	
	public enum ScreenTemplateMapping {
		
		/**
		 * Entries with a null screen can only be found through a ScreenFileTemplate. The third
		 * value is the name returned by both getDbName lookups.
		 */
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
		 * The first match in declaration order wins. Templates with no entry fall back to their
		 * enum constant name, so the result is never null for a non-null argument. A null argument
		 * throws NullPointerException at tpl.name().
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
		 * The first match in declaration order wins. Several entries have a null screen, so
		 * reordering them changes what a null argument returns. Unmapped screens return null.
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

		/**
		 * maxLimit stays -1 unless the three-argument int constructor sets it. Only MAX_USERS
		 * (50000), INVITE_CONFIRM_DAYS (30) and MAGIC_LINK_VALIDITIY_IN_HOURS (24) carry one.
		 * isConfigurableByAPI is true unless the boolean constructor sets it, which only
		 * DISABLE_NEW_SIGNIN does, with false.
		 */
		private String configName;
		private boolean isAppAccountAttribute;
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
		 * The lookup ignores case, so config names must stay distinct ignoring case or later
		 * entries become unreachable. A null or unknown name returns null.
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
		 * Collects the names whose isAppAccountAttribute is false and builds a new list on each
		 * call. Flipping that flag on an entry moves it in or out of this list.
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

		/**
		 * Delegates so the type code is set in one place, then overrides the default isIDP of
		 * true. SAML_SP and OIDC_SP are the only entries with false.
		 */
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
	
	public static class BannerComponent {
		
		public enum ContentType {
			TEXT, URL, IMAGE;
		}
		
		String keyName = null;
		String contentType = null;
		/**
		 * textlimit stays -1 when the two-argument constructor is used, as it is for every URL and
		 * IMAGE component.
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
	 * Each entry pairs a numeric id with a template file name and the components that template
	 * expects. BANNER1's HEADING allows 35 and its CONTENT allows 100.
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
		
		/**
		 * Returns the enum's own array, shared by every caller, so callers must not write to it.
		 */
		public BannerComponent [] getBannerComponent() {
			return components;
		}

		public static ServiceBannerType getBannerType(int bannerId) {
			// This guard assumes the ids run 1..N with no gaps. With six banners, an id of 7
			// returns null without scanning, so a new banner needs the next id in sequence.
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
		 * Every banner type returns the same directory. The file to load inside it comes from
		 * getBannertemplateName.
		 */
		public String getTemplatePath(){
			return Util.getAsSystemFilePath(false, Util.getServerHome(), "conf", "Accounts", "data", "system", "banner");
		}
	}

	/**
	 * NONE carries -1, and the other values carry 0 and 1.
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

	public enum ClientPortalSMS {
		SIGNUP_OTP(AccountsConstants.ClientPortalTemplate.SIGNUP_OTP_SMS, MobileSMSUseCase.signup, "signup"), 
		SIGNIN_OTP(AccountsConstants.ClientPortalTemplate.SIGNIN_OTP_SMS, MobileSMSUseCase.signin, "signin"), 
		FORGOT_PASSWORD_OTP(AccountsConstants.ClientPortalTemplate.FORGOT_PASSWORD_OTP_SMS, MobileSMSUseCase.fp, "forgotpwd"), 
		INVITE_USER(AccountsConstants.ClientPortalTemplate.INVITE_USER_SMS, MobileSMSUseCase.invite_portal_user, "invitation"), 
		UPDATE_USER_MOBILE(AccountsConstants.ClientPortalTemplate.UPDATE_USER_MOBILE_SMS, MobileSMSUseCase.update_portal_user_mobile, "updatemobile"),
		ADD_LOGIN_MOBILE_OTP(AccountsConstants.ClientPortalTemplate.ADD_LOGIN_MOBILE_SMS, MobileSMSUseCase.add_login_mobile, "addloginmobile"),
		/**
		 * SIGNIN_OTP has to stay declared above this entry, because an enum constant cannot name a
		 * later constant in its arguments. Only RELOGIN has a fallback; every other entry's
		 * fallback is null.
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

		public static ClientPortalSMS getClientPortalSMS(MobileSMSUseCase usecase)
		{
			for(ClientPortalSMS sms : ClientPortalSMS.values())
			{
				// Matches on the value field rather than identity, first entry in declaration
				// order. A null usecase throws NullPointerException here. A usecase with no entry
				// returns null.
				if(sms.usecase.value == usecase.value)
				{
					return sms;
				}
			}
			return null;
		}
	}

	enum TFARecoveryCodesProperties {
		TFA_RECOVERY_PREFERENCE("TFA_RECOVERY_PREFERENCE"), 
		TFA_RECOVERY_LAST_UPDATED_TIME("TFA_RECOVERY_LAST_UPDATED_TIME"), 
		/**
		 * The browser and OS entries map to lowercase-style keys rather than their constant names,
		 * so getValue, not name(), must be used for lookups.
		 */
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
	 * The numeric values, not the ordinals, identify each status, so existing numbers must not
	 * change.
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
	 * The type numbers start at 1 and are the values identifying each step, so reordering the
	 * constants must not change them.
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
	 * The action string, not the constant name, is what getAction returns.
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

}
