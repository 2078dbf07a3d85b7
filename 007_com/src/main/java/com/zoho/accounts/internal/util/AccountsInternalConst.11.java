package com.zoho.accounts.internal.util;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.webclient.util.WebClientUtil;

import freemarker.template.ObjectWrapper;
import freemarker.template.SimpleHash;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface AccountsInternalConst {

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
			// This is derived rather than passed in, so it is true when either the email or the
			// mobile OTP flag is set.
			this.isOTPRequired = isEmailOtpRequired || isMobileOtpRequired;
			this.modeFieldName = modeFieldName;
		}

		public String getMode() {
			return mode;
		}

		/**
		 * Codes must match exactly. An invalid input or an unknown code gives null rather than an
		 * exception, so callers must handle null.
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
		 * This is read once per constant while the enum loads, so a later change to
		 * pci.certificate.services is not seen until the class reloads. The default list applies
		 * when the key is absent.
		 */
		String[] pciCertServices = AccountsConfiguration.getConfiguration("pci.certificate.services", "Books,Inventory,Invoice,Subscriptions,Expense,Checkout,Commerce").split(",");
		Map<String, Integer> services = new HashMap<String, Integer>();
		int isSourceExist = -1;
		private CertificateType(int certType, String name, String cTypeName) {
			
			// 4 is PCI's certType. Only that constant gets one unchecked (-1) entry per configured
			// service name; the other constants keep an empty services map.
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
		
		/**
		 * The stored value is a message key, resolved through I18NUtil on every call.
		 */
		public String getCTypeName() {
			return I18NUtil.getMessage(cTypeName);
		}
		
		/**
		 * The key comes from the constant name, e.g. PCI reads "pci.certificate.services" and
		 * SOC1Audit reads "soc1audit.certificate.services".
		 */
		public String getServices() {
			return AccountsConfiguration.getConfigurationValue(name().toLowerCase()+".certificate.services");
		}
				
		public String getName() {
			return I18NUtil.getMessage(this.name);
		}
		
		/**
		 * certType values 0 to 12 are unique, so at most one constant matches. Any other number
		 * returns null.
		 */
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
		 * With a valid service name the file is service specific, e.g. ISO27001 with "Books" gives
		 * "CERTIFICATE/iso27001/Books_iso27001.pdf". Otherwise the fixed default prefix is used in
		 * the same folder.
		 */
		public String getFilePath(String serviceSpecific) {
			if (IAMUtil.isValid(serviceSpecific)) {
				return getFolderPath() + serviceSpecific + "_" + name().toLowerCase() + ".pdf";
			}
			return getFolderPath() + "zoho_" + name().toLowerCase() + ".pdf";
		}
		
		/**
		 * Results are cached on the enum constant itself, so they are shared by every caller until
		 * clearCache runs: -1 means not checked yet, 1 found, 0 not found. A null serviceSpecific
		 * uses the single isSourceExist slot. A named service uses its entry in services, which is
		 * filled in advance only for PCI.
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
		 * Resets every cached existence flag to -1, including each service entry, so the next
		 * isCertificateExist call checks the file store again. Keys stay in the map; only their
		 * values reset.
		 */
		public static void clearCache() {
			for (CertificateType t : CertificateType.values()) {
				t.isSourceExist = -1;
				t.services.replaceAll((key, value) -> -1);
			}
		}
	}
	
	enum AdvanceBruteForceControllerUsecases{
		signin,newsignin,userTn,fAudit,recovery,reauth;
	}
	

	public enum ClientTemplateType {
		Customized_Optional, NonCustomized, Customized_Mandatory, Unsupported, ParentOnly;
	}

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
				// Keeps every default key and adds iam_contextpath, which also carries the
				// DataHandler request URI prefix.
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
				// This screen uses the older /static, /styles and /images asset paths and sets no
				// tpkg or WMS keys.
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

		private ScreenFileTemplate(String paTh, String screenname) {
			// The relative file path is fixed once per constant; only the prefix from
			// getPrefixPath is added per call.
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
		 * Field initializers run before the constructor body, so constants built with the
		 * two-argument constructor stay Unsupported. The three-argument constructor overwrites
		 * this value.
		 */
		private ClientTemplateType client_supporttype = ClientTemplateType.Unsupported;
		private static final String CLIENT_PREFIX="client_";
		/**
		 * This is worked out from the server home on every call, so getPath and getFolderPath
		 * follow the current server home rather than a value fixed at load time.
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
		 * Matching ignores case, so "signin" and "SIGNIN" both return SIGNIN. A null name throws
		 * NullPointerException, and an unknown name returns null.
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
		 * ParentOnly screens reuse the parent template. NonCustomized and Customized_Optional load
		 * the "client_" prefixed file from the same folder. Customized_Mandatory and Unsupported
		 * throw here, so check the type before calling.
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
		
		public boolean isClientPortalSupported() {
			return client_supporttype != ClientTemplateType.Unsupported;
		}
		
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
		 * Unknown content types fall back to JSON.
		 */
		public static final String UNDEFINED = JSON;
	}
}
