package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.webclient.util.WebClientUtil;

import freemarker.template.ObjectWrapper;
import freemarker.template.SimpleHash;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface AccountsInternalConst {
	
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
		 * Field initializers run before the constructor body, so this array is already split when
		 * the constructor fills services. It is read once per constant at class load; the default
		 * list gives 7 keys, "Books" through "Commerce".
		 */
		String[] pciCertServices = AccountsConfiguration.getConfiguration("pci.certificate.services","Books,Inventory,Invoice,Subscriptions,Expense,Checkout,Commerce").split(",");
		// Cached file existence per service: -1 not checked yet, 1 exists, 0 missing
		Map<String,Integer> services = new HashMap<String,Integer>();
		int isSourceExist = -1;

		CertificateType(int certType,String name,String cTypeName)
		{
			// Only PCI (code 4) gets per-service entries. Every other constant leaves services
			// empty.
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
		public String getServices(){
			// Reads "<lowercased name>.certificate.services", e.g. "pci.certificate.services" for
			// PCI. Unlike pciCertServices, it passes no fallback list.
			return AccountsConfiguration.getConfigurationValue(name().toLowerCase()+".certificate.services");
		}

		public String getName()
		{
			return I18NUtil.getMessage(this.name);
		}
		
		/**
		 * Linear scan by numeric code, returning null when no constant has it. Codes must stay
		 * unique or later ones are never found.
		 */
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
		public String getFolderPath(){
			return new StringBuilder("CERTIFICATE").append("/").append(this.name().toLowerCase()).append("/").toString();
		}
		/**
		 * Example: PCI with "Books" gives "CERTIFICATE/pci/Books_pci.pdf". A null or invalid
		 * service falls back to the fixed default prefix instead.
		 */
		public String getFilePath(String serviceSpecific){
			if(IAMUtil.isValid(serviceSpecific)){
				return getFolderPath()+serviceSpecific+"_"+this.name().toLowerCase()+".pdf";
			}else{
				return getFolderPath()+"zoho_"+this.name().toLowerCase()+".pdf";
			}
		}
		
		/**
		 * Results are cached per constant, in isSourceExist for the default file and in services
		 * per service name. The isDFileExist check therefore runs at most once per key until
		 * clearCache resets it. A null serviceSpecific checks the default file. A non-null one
		 * must already be a key in services, and only the PCI constant fills that map, from
		 * pciCertServices.
		 */
		public boolean isCertificateExist(String serviceSpecific){
			if(serviceSpecific == null && isSourceExist == -1){
				isSourceExist = AccountsSetup.getInstance().isDFileExist(getFilePath(serviceSpecific)) ? 1 : 0;   
			}
			else if(IAMUtil.isValid(serviceSpecific) && services.get(serviceSpecific) == -1){
				services.put(serviceSpecific,AccountsSetup.getInstance().isDFileExist(getFilePath(serviceSpecific)) ? 1 : 0);
			}
			// Reads the cached 1 or 0, so this is true only when the checked file was found.
			return serviceSpecific != null? services.get(serviceSpecific) == 1 : isSourceExist == 1; 
		}
		
		/**
		 * Sets every cached flag back to -1 so the next isCertificateExist call repeats the file
		 * check. Service keys stay in the map; only their values change.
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
	
	public enum ClientTemplateType
	{
		Customized_Optional,
		NonCustomized,
		Customized_Mandatory,
		Unsupported,
		ParentOnly
	}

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
			// Only the context path and the CSRF names are set here, with no asset URLs.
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
		 * Without a type the template stays Unsupported. That makes isClientPortalSupported false
		 * and getClientPath throw.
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
		 * Recomputed on every call from the server home: one level up, then into v2/ui/templates.
		 * It is prepended to both filepath and path.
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
		 * Case-insensitive match on the constant name, e.g. "signin" finds SIGNIN. Returns null
		 * when nothing matches, and a null name throws NullPointerException.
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
		 * Only ParentOnly, NonCustomized and Customized_Optional resolve; Unsupported and
		 * Customized_Mandatory throw, so check the type before calling. ParentOnly reuses the main
		 * template. The others use a "client_" copy in the same folder, e.g. SIGNIN gives roughly
		 * <prefix>/Unauth/client_signin.tpl.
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
		/**
		 * Default model for v2 pages. The overrides on some constants supply a smaller set, so
		 * their templates must not rely on keys set only here.
		 */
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
		
		public boolean isClientPortalSupported()
		{
			return (this.client_supporttype != ClientTemplateType.Unsupported);
		}
		public boolean isCustimationSupported()
		{
			return (this.client_supporttype == ClientTemplateType.Customized_Mandatory || this.client_supporttype == ClientTemplateType.Customized_Optional);
		}
	}
	
	static class ContentTypeString {
		
		public static final String PLAIN = "text/plain";
		public static final String JSON = "application/json";
		public static final String XML = "application/xml";
		public static final String PROTOBUF = "application/protobuf";
		public static final String HTML = "text/html";
		/**
		 * Falls back to the same value as JSON.
		 */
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
		 * Unmapped templates fall back to the constant name, e.g. PROFILE gives "PROFILE". So this
		 * never returns null for a non-null template.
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
		 * Returns null for unmapped screens. A null argument matches the first entry whose screen
		 * is null, CONFIRM_NEW, and so yields "confirm_new".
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
		/**
		 * -1 means no limit. Only MAX_USERS (50000) and INVITE_CONFIRM_DAYS (30) set one.
		 */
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
		 * Case-insensitive match on the config key. A null or unknown key returns null.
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
		/**
		 * Delegates first so idpType is set, then overrides the default isIDP of true. The two SP
		 * variants pass false.
		 */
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
	
	static class BannerComponent {
		String keyName = null;
		String contentType = null;
		/**
		 * Stays -1 when the two-argument constructor is used.
		 */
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

}
