package com.zoho.accounts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/**
 * The accounts server's constants: the reserved spaces and names, and the kinds that its stored data
 * holds as numbers or names (account, org, group, token, digest, audit, sign-in and MFA modes).
 */
public class AccountsConstants {

	/**
	 * The space that holds every user's personal groups.
	 */
	public static final String PERSONAL_GROUP_SPACE = "personalgroup"; //No I18N

	/**
	 * The space that holds the users of closed accounts.
	 */
	public static final String CLOSED_ACCOUNT = "closedaccount"; //No I18N

	public static final String DEFAULT_AUTH_DOMAIN_NAME = "default"; //No I18N

	public enum AccountType {
		PERSONAL(false), ORG(true), CLIENT(false), PARTNER(true), CENTRALORG(true), RESELLER(true), ED(true);

		private final boolean org;

		AccountType(boolean org) {
			this.org = org;
		}

		public boolean isOrg() {
			return org;
		}

		/**
		 * The account type stored under the given name, in any case; null for any other name.
		 */
		public static AccountType getAccountType(String accountType) {
			for (AccountType type : values()) {
				if (type.name().equalsIgnoreCase(accountType)) {
					return type;
				}
			}
			return null;
		}

		/**
		 * The stored names of the account types that are organisations.
		 */
		public static List<String> getOrgAccountTypes() {
			List<String> types = new ArrayList<String>();
			for (AccountType type : values()) {
				if (type.org) {
					types.add(type.name());
				}
			}
			return types;
		}
	}

	public enum Environment {
		PRODUCTION(0), DEVELOPERACCOUNT(1);

		private final int value;

		Environment(int value) {
			this.value = value;
		}

		public int getasInt() {
			return value;
		}

		/**
		 * The environment itself when it is one of these, else production.
		 */
		public static int getValidEnvironment(int environment) {
			return getValidEnvironmentName(environment) != null ? environment : PRODUCTION.value;
		}

		public static String getValidEnvironmentName(int environment) {
			for (Environment env : values()) {
				if (env.value == environment) {
					return env.name();
				}
			}
			return null;
		}
	}

	public enum OrgExposedTypes {
		NORMAL_ORG(0, false), EXPOSED_ORG(1, true);

		private final int type;
		private final boolean exposed;

		OrgExposedTypes(int type, boolean exposed) {
			this.type = type;
			this.exposed = exposed;
		}

		public int getType() {
			return type;
		}

		public boolean getIsExposed() {
			return exposed;
		}

		public static OrgExposedTypes getOrgExposedTypes(int type) {
			for (OrgExposedTypes t : values()) {
				if (t.type == type) {
					return t;
				}
			}
			return null;
		}
	}

	public enum GroupType {
		IAM(0), DEPARTMENT(1), EXTERNAL(2), ADHOC(3);

		private final int type;

		GroupType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}

		/**
		 * The group type of that number; an unknown number gives the IAM type.
		 */
		public static GroupType valueOf(int type) {
			return valueOf(type, false);
		}

		/**
		 * The group type of that number; an unknown number gives null when silent, else IAM.
		 */
		public static GroupType valueOf(int type, boolean silent) {
			for (GroupType t : values()) {
				if (t.type == type) {
					return t;
				}
			}
			return silent ? null : IAM;
		}

		public static boolean isValidGroupType(int type) {
			return valueOf(type, true) != null;
		}
	}

	public enum GroupExposure {
		PRIVATE(0), PUBLIC(1);

		private final int code;

		GroupExposure(int code) {
			this.code = code;
		}

		public int getExposureCode() {
			return code;
		}
	}

	public enum ConfigLevels {
		IGNORE("ignore"), LOG("log"), SERVER_LOG("server_log"), AGENT_LOG("agent_log"), THROW("throw"); //No I18N

		private final String level;

		ConfigLevels(String level) {
			this.level = level;
		}

		public String getLevelAsString() {
			return level;
		}
	}

	/**
	 * The operation a sign-in mode string ("operation-primaryMode[-mfaMode]") starts with.
	 */
	public enum UserOperation {
		SIGNIN(1), SIGNUP(2), RECOVERY(3), REAUTH(4);

		private final int value;

		UserOperation(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public String getName() {
			return name().toLowerCase();
		}

		public static UserOperation getUserOperation(int value) {
			for (UserOperation op : values()) {
				if (op.value == value) {
					return op;
				}
			}
			return null;
		}
	}

	public enum CRMDataPushType {
		PUSH_SIGNUP_DATA(1), UPDATE_ORG_INFO(2), UPDATE_CUSTOM_INFO(3), UPDATE_USER_STATUS(4), PUSH_SERVICE_CREATION_DATA_TO_CRM(5),
		PUSH_SERVICE_CLOSE_DATA_TO_CRM(6), UPDATE_SERVICE_MIGRATION_DATA_TO_CRM(7), UPDATE_APP_SERVICE_OWNER(8);

		private final int type;

		CRMDataPushType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}

	/**
	 * The kinds of token, stored by name.
	 */
	public enum TokenType {
		authtoken,
		cors_ott,
		customauth,
		extension,
		fp,
		fs,
		fs_native,
		invite,
		mfaauth,
		mobile_uncomfirmed,
		mobilesso,
		mreauth,
		ms,
		none,
		pa,
		passexp,
		passexp_or_adpp_mismatch,
		primary,
		qrsignin,
		reauth,
		reauthtemp,
		remotelogin,
		scopeenhancement,
		signup,
		smartsignin,
		tfaticket,
		tmpticket;

		public String dbValue() {
			return name();
		}

		public static TokenType getTokenType(String tokenType) {
			for (TokenType type : values()) {
				if (type.name().equalsIgnoreCase(tokenType)) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * The kinds of digest, stored by name; each digest string starts with the prefix of its kind.
	 */
	public enum DigestType {
		ACCOUNT_CONFIRMATION("ac_"), //No I18N
		ACCOUNT_INVITATION("ai_"), //No I18N
		ADD_TRUSTED_DEVICES("atd_"), //No I18N
		AMFA_DOMAIN_VERIFICATION("adv_"), //No I18N
		CROSS_ORG_OAUTH_INVITATION("cooi_"), //No I18N
		CROSS_USER_OAUTH_INVITATION("cuoi_"), //No I18N
		DOMAIN_VERIFICATION("dv_"), //No I18N
		DOMAIN_VERIFICATION_RESET_IP("dvri_"), //No I18N
		EMAIL_DETACH_DIGEST("edd_"), //No I18N
		GROUP_INVITATION("gi_"), //No I18N
		MAGIC_LINK("ml_"), //No I18N
		OPENID("o_"), //No I18N
		ORG_INVITATION("oi_"), //No I18N
		PASSWORDRESET_OPTION("po_"), //No I18N
		RESET_IP("ri_"), //No I18N
		RESET_PASSWORD("rp_"), //No I18N
		UNIFIED_GROUP_INVITATION("ugi_"), //No I18N
		UNVERIFIED_INVITATION("ui_"), //No I18N
		USER_CONSENT_APPROVAL("uca_"); //No I18N

		private final String prefix;

		DigestType(String prefix) {
			this.prefix = prefix;
		}

		public String dbValue() {
			return name();
		}

		public String getDigestPrefix() {
			return prefix;
		}
	}

	/**
	 * The keys of the data a digest carries.
	 */
	public enum DigestParams {
		ACCEPT_CALLBACK_URL("accept_callback_url"), //No I18N
		ACCOUNT_NAME("account_name"), //No I18N
		ADDRESS("address"), //No I18N
		ADD_TO_ORG("add_to_org"), //No I18N
		APPACCONT_INV_ID("appaccont_inv_id"), //No I18N
		APP_NAME("app_name"), //No I18N
		COUNTRY_CODE("country_code"), //No I18N
		DEPARTMENT("department"), //No I18N
		DISPLAY_NAME("display_name"), //No I18N
		EMAIL_ID("email_id"), //No I18N
		FIRST_NAME("first_name"), //No I18N
		FULL_NAME("full_name"), //No I18N
		GROUPS("groups"), //No I18N
		IP_ADDRESS("ip_address"), //No I18N
		IS_ACCOUNT_MEMBER("is_account_member"), //No I18N
		IS_ORG_MERGE("is_org_merge"), //No I18N
		LANGUAGE("language"), //No I18N
		LAST_NAME("last_name"), //No I18N
		LOCATION("location"), //No I18N
		OAUTH_CLIENT_ZID("oauth_client_zid"), //No I18N
		ORG_TYPE("org_type"), //No I18N
		REFERRER("referrer"), //No I18N
		REJECT_CALLBACK_URL("reject_callback_url"), //No I18N
		ROLE("role"), //No I18N
		SERVICE_LOGO_NAME("service_logo_name"), //No I18N
		TEMPLATE_PARAM("template_param"), //No I18N
		TIMEZONE("timezone"), //No I18N
		USER_AGENT("user_agent"), //No I18N
		USER_EXTENDED_INFO("user_extended_info"), //No I18N
		USER_INFO("user_info"), //No I18N
		USER_LOCATION("user_location"), //No I18N
		USE_APPSERVICE_LOGO("use_appservice_logo"), //No I18N
		ZAAID("zaaid"), //No I18N
		ZAID("zaid"), //No I18N
		ZA_USER_ROLE("za_user_role"), //No I18N
		ZGID("zgid"), //No I18N
		ZOID("zoid"), //No I18N
		ZSOID("zsoid"), //No I18N
		ZUID("zuid"); //No I18N

		private final String key;

		DigestParams(String key) {
			this.key = key;
		}

		public String dbValue() {
			return key;
		}
	}

	/**
	 * The operations of the account audit, stored by their id; a sign-out type names its constant.
	 */
	public enum AuditOperation {
		SIGN_IN(1),
		SIGN_OUT(2),
		SIGN_UP(3),
		CLOSE(4),
		VALIDATE(5),
		ISC_VALIDATE(6),
		ISC_CREATE(7),
		ISC_DELETE(8),
		CLIENTPORTAL_VALIDATE(9),
		APP_SERVICE_VALIDATE(10),
		RTO(11),
		SIGN_OUT_SCHEDULER(12),
		SIGN_OUT_IDLE_TIMEOUT(13),
		SIGN_OUT_MOB(14),
		SIGN_OUT_SAML(15),
		SIGN_OUT_ONEAUTH_DENY(16),
		SIGN_IN_MOB(17),
		MOB_SIGNUP_SUC(18),
		MOB_SIGNUP_SUB(19),
		CAMPAIGNS_CRM_SYSNC_ISSUE_AUDIT(20),
		ADP_SIGN_IN(21),
		ADP_SIGN_IN_MOB(22),
		ADP_SIGN_UP(23),
		APPLE_SIGN_IN(24),
		APPLE_SIGN_IN_MOB(25),
		APPLE_SIGN_UP(26),
		AZR_SIGN_IN(27),
		AZR_SIGN_IN_MOB(28),
		AZR_SIGN_UP(29),
		BAIDU_SIGN_IN(30),
		BAIDU_SIGN_IN_MOB(31),
		BAIDU_SIGN_UP(32),
		CSIGN_IN(33),
		CSIGN_IN_MOB(34),
		CSIGN_UP(35),
		DBN_SIGN_IN(36),
		DBN_SIGN_IN_MOB(37),
		DBN_SIGN_UP(38),
		FB_SIGN_IN(39),
		FB_SIGN_IN_MOB(40),
		FB_SIGN_UP(41),
		FEISHU_SIGN_IN(42),
		FEISHU_SIGN_IN_MOB(43),
		FEISHU_SIGN_UP(44),
		GITHUB_SIGN_IN(45),
		GITHUB_SIGN_IN_MOB(46),
		GITHUB_SIGN_UP(47),
		GSIGN_IN(48),
		GSIGN_IN_MOB(49),
		GSIGN_UP(50),
		ICLD_SIGN_IN(51),
		ICLD_SIGN_IN_MOB(52),
		ICLD_SIGN_UP(53),
		INTUIT_SIGN_IN(54),
		INTUIT_SIGN_IN_MOB(55),
		INTUIT_SIGN_UP(56),
		JWT_SIGN_IN(57),
		JWT_SIGN_IN_MOB(58),
		LDAP_SIGN_IN(59),
		LNK_SIGN_IN(60),
		LNK_SIGN_IN_MOB(61),
		LNK_SIGN_UP(62),
		MULTIDC_SIGN_IN(63),
		MULTIDC_SIGN_IN_MOB(64),
		MULTIDC_SIGN_OUT(65),
		MULTIDC_SIGN_OUT_MOB(66),
		OIDC_SIGN_IN(67),
		OIDC_SIGN_IN_MOB(68),
		QQ_SIGN_IN(69),
		QQ_SIGN_IN_MOB(70),
		QQ_SIGN_UP(71),
		SAML_SIGN_IN(72),
		SAML_SIGN_IN_MOB(73),
		SAML_SIGN_UP(74),
		SLACK_SIGN_IN(75),
		SLACK_SIGN_IN_MOB(76),
		SLACK_SIGN_UP(77),
		TWT_SIGN_IN(78),
		TWT_SIGN_IN_MOB(79),
		TWT_SIGN_UP(80),
		WECHAT_SIGN_IN(81),
		WECHAT_SIGN_IN_MOB(82),
		WECHAT_SIGN_UP(83),
		WEIBO_SIGN_IN(84),
		WEIBO_SIGN_IN_MOB(85),
		WEIBO_SIGN_UP(86),
		YSIGN_IN(87),
		YSIGN_IN_MOB(88),
		YSIGN_UP(89);

		private final int operationId;

		AuditOperation(int operationId) {
			this.operationId = operationId;
		}

		public int operationId() {
			return operationId;
		}

		public String dbValue() {
			return name();
		}

		public static int getOperationId(String operation) {
			AuditOperation op = getAuditOperation(operation);
			return op != null ? op.operationId : -1;
		}

		public static String getOperationName(int operationId) {
			for (AuditOperation op : values()) {
				if (op.operationId == operationId) {
					return op.name();
				}
			}
			return null;
		}

		public static AuditOperation getAuditOperation(String operation) {
			for (AuditOperation op : values()) {
				if (op.name().equalsIgnoreCase(operation)) {
					return op;
				}
			}
			return null;
		}
	}

	/**
	 * The modes of authentication, in the order they are offered.
	 */
	public enum AuthModes {
		password, email, otp, totp, oadevice, mzadevice, passkey, yubikey, exo, passphrase, recoverycode, federated, saml, jwt, oidc, ldap, domain, lookup_id, multidc, mobileapp;

		public int getOrderPref() {
			return ordinal();
		}
	}

	/**
	 * The ways to sign in; a mode's number is its bit in a set of allowed modes and the second part
	 * of a sign-in mode string.
	 */
	public enum SignInPrimaryModes {
		PASSWORD(0, AuthModes.password),
		DEVICE(1, AuthModes.oadevice),
		QR_CODE(2, AuthModes.oadevice),
		EMAIL_OTP(3, AuthModes.email),
		MOBILE_OTP(4, AuthModes.otp),
		TOTP(5, AuthModes.totp),
		PASSKEY(6, AuthModes.passkey),
		SAML(7, AuthModes.saml),
		JWT(8, AuthModes.jwt),
		OIDC(9, AuthModes.oidc),
		LDAP(10, AuthModes.ldap),
		MAGIC_LINK(11, AuthModes.email),
		ACCESSTOKEN(12, AuthModes.mobileapp),
		MULTIDC(13, AuthModes.multidc),
		OTP(14, AuthModes.otp),
		ARATTAI_OTP(15, AuthModes.otp),
		CERTIFICATE(16, AuthModes.domain),
		GOOGLE(17, AuthModes.federated),
		YAHOO(18, AuthModes.federated),
		FACEBOOK(19, AuthModes.federated),
		TWITTER(20, AuthModes.federated),
		LINKEDIN(21, AuthModes.federated),
		AZURE(22, AuthModes.federated),
		BAIDU(23, AuthModes.federated),
		QQ(24, AuthModes.federated),
		WEIBO(25, AuthModes.federated),
		DOUBAN(26, AuthModes.federated),
		INTUIT(27, AuthModes.federated),
		WECHAT(28, AuthModes.federated),
		SLACK(29, AuthModes.federated),
		APPLE(30, AuthModes.federated),
		ADP(31, AuthModes.federated),
		FEISHU(32, AuthModes.federated),
		GITHUB(33, AuthModes.federated);

		private final int primaryMode;
		private final AuthModes authMode;

		SignInPrimaryModes(int primaryMode, AuthModes authMode) {
			this.primaryMode = primaryMode;
			this.authMode = authMode;
		}

		public int getPrimaryMode() {
			return primaryMode;
		}

		public AuthModes getAuthMode() {
			return authMode;
		}

		public static SignInPrimaryModes valueOfInt(int primaryMode) {
			for (SignInPrimaryModes mode : values()) {
				if (mode.primaryMode == primaryMode) {
					return mode;
				}
			}
			return null;
		}

		public static List<SignInPrimaryModes> getAllPrimaryModes() {
			return new ArrayList<SignInPrimaryModes>(Arrays.asList(values()));
		}

		/**
		 * The federated modes, one for each identity provider that one signs in with.
		 */
		public static List<SignInPrimaryModes> getSystemAllowedSigninModes() {
			List<SignInPrimaryModes> modes = new ArrayList<SignInPrimaryModes>();
			for (SignInPrimaryModes mode : values()) {
				if (mode.authMode == AuthModes.federated) {
					modes.add(mode);
				}
			}
			return modes;
		}

		/**
		 * The mode of signing in with the identity provider: password for the server's own users.
		 */
		public static SignInPrimaryModes getSignInPrimaryModes(IdentityProvider idp) {
			if (idp == null || idp == IdentityProvider.ZOHO) {
				return PASSWORD;
			}
			for (SignInPrimaryModes mode : values()) {
				if (mode.name().equals(idp.name())) {
					return mode;
				}
			}
			return null;
		}

		/**
		 * The modes whose bits are set in a base64url encoded bit set.
		 */
		public static List<SignInPrimaryModes> toPrimaryModes(String encodedBits) {
			List<SignInPrimaryModes> modes = new ArrayList<SignInPrimaryModes>();
			if (encodedBits == null || encodedBits.isEmpty()) {
				return modes;
			}
			BitSet bits = BitSet.valueOf(Base64.getUrlDecoder().decode(encodedBits));
			for (int i = bits.nextSetBit(0); i >= 0; i = bits.nextSetBit(i + 1)) {
				SignInPrimaryModes mode = valueOfInt(i);
				if (mode != null) {
					modes.add(mode);
				}
			}
			return modes;
		}
	}

	/**
	 * Where a user's identity comes from, stored by number.
	 */
	public enum IdentityProvider {
		ZOHO(0, "zoho", SignInType.ZOHO), //No I18N
		GOOGLE(1, "google", SignInType.FEDERATED_SIGNIN), //No I18N
		YAHOO(2, "yahoo", SignInType.FEDERATED_SIGNIN), //No I18N
		FACEBOOK(3, "facebook", SignInType.FEDERATED_SIGNIN), //No I18N
		TWITTER(4, "twitter", SignInType.FEDERATED_SIGNIN), //No I18N
		LINKEDIN(5, "linkedin", SignInType.FEDERATED_SIGNIN), //No I18N
		GAPPS(6, "gapps", SignInType.FEDERATED_SIGNIN), //No I18N
		SAML(7, "saml", SignInType.SAML), //No I18N
		AZURE(8, "azure", SignInType.FEDERATED_SIGNIN), //No I18N
		BAIDU(9, "baidu", SignInType.FEDERATED_SIGNIN), //No I18N
		QQ(10, "qq", SignInType.FEDERATED_SIGNIN), //No I18N
		WEIBO(11, "weibo", SignInType.FEDERATED_SIGNIN), //No I18N
		DOUBAN(12, "douban", SignInType.FEDERATED_SIGNIN), //No I18N
		ICLOUD(13, "icloud", SignInType.FEDERATED_SIGNIN), //No I18N
		WECHAT(14, "wechat", SignInType.FEDERATED_SIGNIN), //No I18N
		INTUIT(15, "intuit", SignInType.FEDERATED_SIGNIN), //No I18N
		SLACK(16, "slack", SignInType.FEDERATED_SIGNIN), //No I18N
		APPLE(17, "apple", SignInType.FEDERATED_SIGNIN), //No I18N
		ADP(18, "adp", SignInType.FEDERATED_SIGNIN), //No I18N
		FEISHU(19, "feishu", SignInType.FEDERATED_SIGNIN), //No I18N
		GITHUB(20, "github", SignInType.FEDERATED_SIGNIN), //No I18N
		TQ(21, "tq", SignInType.FEDERATED_SIGNIN), //No I18N
		JWT(22, "jwt", SignInType.JWT), //No I18N
		LDAP(23, "ldap", SignInType.LDAP), //No I18N
		OIDC(24, "oidc", SignInType.FEDERATED_SIGNIN), //No I18N
		ZOHO_FS(25, "zohofs", SignInType.FEDERATED_SIGNIN), //No I18N
		ZOHO_MULTIDC(26, "zohomultidc", SignInType.ZOHO); //No I18N

		public enum SignInType {
			ZOHO, FEDERATED_SIGNIN, SAML, JWT, LDAP;
		}

		private final int value;
		private final String domain;
		private final SignInType signInType;

		IdentityProvider(int value, String domain, SignInType signInType) {
			this.value = value;
			this.domain = domain;
			this.signInType = signInType;
		}

		public int dbValue() {
			return value;
		}

		public String getDomain() {
			return domain;
		}

		public String getCookieValue() {
			return domain;
		}

		public static SignInType getSignInType(IdentityProvider idp) {
			return idp.signInType;
		}

		public static IdentityProvider valueOfInt(int value) {
			for (IdentityProvider idp : values()) {
				if (idp.value == value) {
					return idp;
				}
			}
			return null;
		}

		public static IdentityProvider valueOfString(String name) {
			for (IdentityProvider idp : values()) {
				if (idp.name().equalsIgnoreCase(name)) {
					return idp;
				}
			}
			return null;
		}

		public static IdentityProvider valueOfDomain(String domain) {
			for (IdentityProvider idp : values()) {
				if (idp.domain.equalsIgnoreCase(domain)) {
					return idp;
				}
			}
			return null;
		}
	}

	/**
	 * The second factors, stored by number; a fallback option is no mode of its own.
	 */
	public enum MFAPreference {
		SMS(0, "SMS", AuthModes.otp, false), //No I18N
		TOTP(1, "Authenticator App", AuthModes.totp, false), //No I18N
		MYZOHO_APP(2, "OneAuth", AuthModes.oadevice, false), //No I18N
		MYZOHO_BIOMETRIC(3, "OneAuth Biometric", AuthModes.oadevice, false), //No I18N
		HARDWARE_KEY(4, "Security Key", AuthModes.yubikey, false), //No I18N
		ONEAUTH_TOTP(5, "OneAuth TOTP", AuthModes.oadevice, false), //No I18N
		ONEAUTH_PUSH_NOTIF(6, "OneAuth Push Notification", AuthModes.oadevice, false), //No I18N
		ONEAUTH_SCAN_QR(7, "OneAuth QR", AuthModes.oadevice, false), //No I18N
		ONEAUTH_TOUCH_ID(8, "OneAuth Touch ID", AuthModes.oadevice, false), //No I18N
		ONEAUTH_FACE_ID(9, "OneAuth Face ID", AuthModes.oadevice, false), //No I18N
		EXO_STAR(10, "Exo Star", AuthModes.exo, false), //No I18N
		RECOVERY_CODE(11, "Backup Verification Code", AuthModes.recoverycode, true), //No I18N
		PASS_PHRASE(12, "Passphrase", AuthModes.passphrase, true), //No I18N
		PASSKEY(13, "Passkey", AuthModes.passkey, false), //No I18N
		ONEAUTH_OFFLINE_CODE(14, "OneAuth Offline Code", AuthModes.oadevice, true), //No I18N
		EMAIL(15, "Email", AuthModes.email, false), //No I18N
		WHATSAPP_OTP(16, "WhatsApp", AuthModes.otp, false), //No I18N
		DOMAIN_VERIFICATION(17, "Domain Verification", AuthModes.domain, false); //No I18N

		private final int value;
		private final String displayName;
		private final AuthModes authMode;
		private final boolean fallBackOption;

		MFAPreference(int value, String displayName, AuthModes authMode, boolean fallBackOption) {
			this.value = value;
			this.displayName = displayName;
			this.authMode = authMode;
			this.fallBackOption = fallBackOption;
		}

		public int dbValue() {
			return value;
		}

		public String dbValueAsString() {
			return String.valueOf(value);
		}

		public String getDisplayName() {
			return displayName;
		}

		public AuthModes getAuthMode() {
			return authMode;
		}

		public boolean isFallBackOption() {
			return fallBackOption;
		}

		/**
		 * Whether the server offers this mode: it is not listed in mfa.disabled.modes.
		 */
		public boolean isEnabled() {
			return !AccountsConfiguration.checkCommaSeparatedList("mfa.disabled.modes", name(), true); //No I18N
		}

		/**
		 * Whether this mode is offered to a user registered at the given time: the mode may be
		 * withdrawn for users registered from mfa.&lt;mode&gt;.disabled.from (millis) on.
		 */
		public boolean isEnabledAtTime(long registeredTime) {
			long disabledFrom = AccountsConfiguration.getConfigurationTyped("mfa." + name().toLowerCase() + ".disabled.from", -1L); //No I18N
			return disabledFrom < 0 || registeredTime < disabledFrom;
		}

		public static MFAPreference valueOfInt(int value) {
			for (MFAPreference pref : values()) {
				if (pref.value == value) {
					return pref;
				}
			}
			return null;
		}

		public static boolean isMyzohoAppMode(int value) {
			return value == MYZOHO_APP.value || value == MYZOHO_BIOMETRIC.value;
		}

		public static boolean isOneAuthAppMode(int value) {
			MFAPreference pref = valueOfInt(value);
			return pref != null && pref.authMode == AuthModes.oadevice;
		}

		public static List<MFAPreference> getAllMFAModes() {
			return new ArrayList<MFAPreference>(Arrays.asList(values()));
		}

		public static List<MFAPreference> getAllEnabledMFAModesList() {
			List<MFAPreference> modes = new ArrayList<MFAPreference>();
			for (MFAPreference pref : values()) {
				if (!pref.fallBackOption && pref.isEnabled()) {
					modes.add(pref);
				}
			}
			return modes;
		}

		public static List<String> getAllEnabledMFAModesStrList() {
			List<String> modes = new ArrayList<String>();
			for (MFAPreference pref : getAllEnabledMFAModesList()) {
				modes.add(pref.dbValueAsString());
			}
			return modes;
		}
	}

	/**
	 * The categories of OAuth client types.
	 */
	public enum OAuthClientCategory {
		INTERNAL, EXTERNAL, MOBILE_APP, EXTERNAL_JS, EXTERNAL_INSTALLABLE, EXTERNAL_JS_DYNAMIC_URI;

		public boolean isJSBased() {
			return this == EXTERNAL_JS;
		}

		public boolean isJSDynamicUriBased() {
			return this == EXTERNAL_JS_DYNAMIC_URI;
		}
	}

	/**
	 * The steps of an account recovery, as audited.
	 */
	public enum RecoveryRequestTypes {
		NONE(0),
		LOOKUP(1),
		PRIMARYAUTH(2),
		SECONDARYAUTH(3),
		PRIMARYIPAUTH(4),
		SECONDARYIPAUTH(5),
		RESET(6),
		RESETIP(7),
		ADDIP(8),
		RECOVERY_SIGNIN(9);

		private final int value;

		RecoveryRequestTypes(int value) {
			this.value = value;
		}

		public int getType() {
			return value;
		}
	}

	/**
	 * The modes of an account recovery, as audited: the mode a code is sent by and the mode it is
	 * verified by.
	 */
	public enum RecoveryAuditData {
		NONE(0, 1),
		LOOKUP_LOGINID(2, 3),
		LOOKUP_CAPTCHA(4, 5),
		LOOKUP_DIGEST(6, 7),
		IP_RESET_DIGEST(8, 9),
		DOMAIN_DIGEST(10, 11),
		DOMAIN_IP_DIGEST(12, 13),
		OLD_PWD_AUTH(14, 15),
		RECOVERY_SIGNIN(16, 17),
		PASSWORD_RESET(18, 19),
		IP_RESET(20, 21),
		ORG_IP_RESET(22, 23),
		IP_ADDITION(24, 25),
		TERMINATE_SESSION(26, 27),
		MOBILE(28, 29),
		EMAIL(30, 31),
		TOTP(32, 33),
		DEVICE(34, 35),
		MOBILE_APP(36, 37),
		YUBIKEY(38, 39),
		PASSKEY(40, 41),
		RECOVERY_CODE(42, 43),
		DOMAIN(44, 45);

		private final int mode;
		private final int verifiedMode;

		RecoveryAuditData(int mode, int verifiedMode) {
			this.mode = mode;
			this.verifiedMode = verifiedMode;
		}

		public int getMode() {
			return mode;
		}

		public int getVerifiedMode() {
			return verifiedMode;
		}
	}

	/**
	 * The kinds of user that are no person, stored by name.
	 */
	public enum UserType {
		USER("user"), //No I18N
		GROUP("group"), //No I18N
		AGENTUSER("agentuser"), //No I18N
		DEVICE("device"); //No I18N

		private final String value;

		UserType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Character encodings by their charset name.
	 */
	public enum CharacterEncoding {
		UTF_8("UTF-8"), //No I18N
		ISO_2022_JP("ISO-2022-JP"); //No I18N

		private final String value;

		CharacterEncoding(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * The screens that are rendered from templates, by template name.
	 */
	public enum Screen {
		SIGNIN("signin"), //No I18N
		SIGNINNEW("signinnew"), //No I18N
		SIGNIN_MOBILE("signin_mobile"), //No I18N
		SIGNUP("signup"), //No I18N
		SIGNUPNEW("signupnew"), //No I18N
		SIGNUPNEW_RO("signupnew_ro"), //No I18N
		SIGNUPSTATIC("signupstatic"), //No I18N
		SIGNUP_MOBILE("signup_mobile"), //No I18N
		SIGNUP_MOBILE_NEW("signup_mobile_new"), //No I18N
		CLIENTSIGNUP("clientsignup"), //No I18N
		TFAVERIFY("tfaverify"), //No I18N
		ACCOUNT_CONFIRMATION("account_confirmation"), //No I18N
		CLIENT_ACCOUNT_CONFIRMATION("client_account_confirmation"), //No I18N
		ADD_PASSWORD("add_password"), //No I18N
		INVITATION_SIGNUP("invitation_signup"), //No I18N
		FORGOT_PASSWORD("forgot_password"), //No I18N
		ACCEPT_ACCOUNT_INVITATION("accept_account_invitation"), //No I18N
		ACCEPT_ACCOUNT_INVITATION_EXISTING("accept_account_invitation_existing"), //No I18N
		ACCEPT_ACCOUNT_MERGE_INVITATION("accept_account_merge_invitation"), //No I18N
		SORG_SIGNUP_INVITATION("sorg_signup_invitation"), //No I18N
		RESETIP("resetip"), //No I18N
		RECOVERYNEW("recoverynew"); //No I18N

		private final String value;

		Screen(String value) {
			this.value = value;
		}

		public String getScreenName() {
			return value;
		}
	}

	/**
	 * The policies of an auth domain, stored by key.
	 */
	public enum AuthDomainPolicy {
		ENABLE_MAIL_CLIENT_IP_RESTRICTION("enable_mail_client_ip_restriction"), //No I18N
		IP_RESTRICTION_FOR_MAIL_CLIENT_ALONE("ip_restriction_for_mail_client_alone"), //No I18N
		TICKET_IDLE_TIME_IN_MIN("ticket_idle_time_in_min"), //No I18N
		SESSION_VALIDITY_IN_DAYS("session_validity_in_days"), //No I18N
		SESSION_VALIDITY_IN_HOURS("session_validity_in_hours"), //No I18N
		TRUSTED_DEVICE_ACCESS("trusted_device_access"), //No I18N
		ENFORCE_IP_RESTRICTION("enforce_ip_restriction"), //No I18N
		IDLE_DAYS_ALLOWED("idle_days_allowed"), //No I18N
		ALLOWED_PRIMARY_SIGNIN_MODES("allowed_primary_signin_modes"), //No I18N
		MAX_SESSION_ALLOWED("max_session_allowed"), //No I18N
		ADD_RECOVERY_MOBILENUMBER("add_recovery_mobilenumber"), //No I18N
		SUSPICIOUS_ALERT_TO_ORG_ADMIN("suspicious_alert_to_org_admin"), //No I18N
		TP_OAUTHAPP_ACCESS("tp_oauthapp_access"), //No I18N
		TRUSTED_OAUTHAPP_ACCESS("trusted_oauthapp_access"); //No I18N

		private final String value;

		AuthDomainPolicy(String value) {
			this.value = value;
		}

		public String getPolicyName() {
			return value;
		}

		public static AuthDomainPolicy getAuthDomainPolicy(String value) {
			for (AuthDomainPolicy t : values()) {
				if (t.value.equalsIgnoreCase(value)) {
					return t;
				}
			}
			return null;
		}
	}

	/**
	 * The types of an org's domains; ALL and DEFAULT name the types a listing takes.
	 */
	public enum OrgDomainType {
		DEFAULT(0, 0), ACCESS_DOMAIN(1, 1), USER_PROVISIONING(2, 2), ALL(-1, 0, 1, 2);

		private final int type;
		private final int[] allowedTypes;

		OrgDomainType(int type, int... allowedTypes) {
			this.type = type;
			this.allowedTypes = allowedTypes;
		}

		public int getType() {
			return type;
		}

		public int[] getAllowedTypes() {
			return allowedTypes.clone();
		}
	}

	/**
	 * The kinds of address, stored by number.
	 */
	public enum AddressType {
		HOME(1),
		WORK(2),
		KYC(3),
		GEOFENCING(4);

		private final int value;

		AddressType(int value) {
			this.value = value;
		}

		public int getIntType() {
			return value;
		}

		public static boolean isValidType(int type) {
			for (AddressType t : values()) {
				if (t.value == type) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * The kinds of app the server is the identity provider for.
	 */
	public enum IDPAppType {
		SAML(0),
		OIDC(1);

		private final int value;

		IDPAppType(int value) {
			this.value = value;
		}

		public int getAppType() {
			return value;
		}

		public static IDPAppType getIDPAppType(int value) {
			for (IDPAppType t : values()) {
				if (t.value == value) {
					return t;
				}
			}
			return null;
		}
	}

	/**
	 * The relations between two zids.
	 */
	public enum ZIDRelationType {
		D2C(1),
		D2D(2),
		P2C(3);

		private final int value;

		ZIDRelationType(int value) {
			this.value = value;
		}

		public int getType() {
			return value;
		}

		public static ZIDRelationType getRelationType(int value) {
			for (ZIDRelationType t : values()) {
				if (t.value == value) {
					return t;
				}
			}
			return null;
		}
	}

	/**
	 * The kinds of member a zid names.
	 */
	public enum ZidTypes {
		USER(1),
		GROUP(2);

		private final int value;

		ZidTypes(int value) {
			this.value = value;
		}

		public int getType() {
			return value;
		}

		public int getValue() {
			return value;
		}

		public static ZidTypes getZidType(int value) {
			for (ZidTypes t : values()) {
				if (t.value == value) {
					return t;
				}
			}
			return null;
		}
	}

	/**
	 * Whether a user allows an OAuth client.
	 */
	public enum ClientWhiteListedType {
		NONE(0),
		WHITELISTED(1),
		TEMPORARY_RESTRICTED(2),
		PERMANENTLY_RESTRICTED(3);

		private final int value;

		ClientWhiteListedType(int value) {
			this.value = value;
		}

		public static ClientWhiteListedType getWLType(int value) {
			for (ClientWhiteListedType t : values()) {
				if (t.value == value) {
					return t;
				}
			}
			return null;
		}

		public int getType() {
			return value;
		}
	}

	/**
	 * The kinds of unified group.
	 */
	public enum UnifiedGroupType {
		IAMGROUP(1),
		DEPARTMENT(2),
		REGULATED_IAMGROUP(3),
		ANNOUNCEMENT_ONLY(4);

		private final int value;

		UnifiedGroupType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * The roles of a unified group member.
	 */
	public enum UnifiedGroupMemberRole {
		SUPERADMIN(1),
		ADMIN(2),
		MODERATOR(3),
		MEMBER(4),
		VIEWER(5);

		private final int value;

		UnifiedGroupMemberRole(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static UnifiedGroupMemberRole getGroupMemberRoleEnum(int value) {
			for (UnifiedGroupMemberRole t : values()) {
				if (t.value == value) {
					return t;
				}
			}
			return null;
		}

		public static List<Integer> getAllRoleIntegers() {
			List<Integer> roles = new ArrayList<Integer>();
			for (UnifiedGroupMemberRole role : values()) {
				roles.add(role.value);
			}
			return roles;
		}
	}

	/**
	 * The states of a unified group member.
	 */
	public enum UnifiedGroupMemberStatus {
		ACTIVE(1),
		INACTIVE(2),
		UNVERIFIED(3),
		MARKED_FOR_REMOVAL(4),
		USER_INACTIVE(5),
		USER_CLOSED(6);

		private final int value;

		UnifiedGroupMemberStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * The states of a unified group.
	 */
	public enum UnifiedGroupStatus {
		ACTIVE(1),
		INACTIVE(2),
		LOCKED(3),
		MARKED_FOR_REMOVAL(4);

		private final int value;

		UnifiedGroupStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * The kinds of unified group member.
	 */
	public enum UnifiedGroupMemberType {
		MEMBER(1),
		SUB_GROUP(2);

		private final int value;

		UnifiedGroupMemberType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * The exposure of a unified group.
	 */
	public enum UnifiedGroupExposure {
		PRIVATE(0),
		PUBLIC(1);

		private final int value;

		UnifiedGroupExposure(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * The states of a group member.
	 */
	public enum GroupMemberStatus {
		ACTIVE(1),
		INACTIVE(2),
		UNVERIFIED(3),
		CLOSED(4);

		private final int value;

		GroupMemberStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * The roles of a group member.
	 */
	public enum GroupMemberRole {
		NONE(0),
		OWNER(1),
		MODERATOR(2),
		FOLLOWER(3),
		EXTERNAL_MEMBER(4);

		private final int value;

		GroupMemberRole(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * The hash functions of imported password hashes, stored as "_CH_-&lt;hash int&gt;-&lt;digest&gt;".
	 */
	public enum PasswordHashFunctions {
		MD5(1), SHA1(2), SHA256(3), SHA512(4), LDAPSSHA1(5);

		private static final String PREFIX = "_CH_"; //No I18N

		private final int hashInt;

		PasswordHashFunctions(int hashInt) {
			this.hashInt = hashInt;
		}

		public int getHashInt() {
			return hashInt;
		}

		public String getHashFunction() {
			return name();
		}

		public static String getPrefix() {
			return PREFIX;
		}

		public static PasswordHashFunctions getInstanceByInt(int hashInt) {
			for (PasswordHashFunctions f : values()) {
				if (f.hashInt == hashInt) {
					return f;
				}
			}
			return null;
		}

		public static PasswordHashFunctions getInstanceByName(String name) {
			for (PasswordHashFunctions f : values()) {
				if (f.name().equalsIgnoreCase(name)) {
					return f;
				}
			}
			return null;
		}
	}

	/**
	 * The ways a request is authenticated; each value is a bit of an allowed set.
	 */
	public enum AuthMode {
		SIGNIN(0), OAUTH(1), TPCLIENT(2), ALL_OTHER(3);

		private final int value;

		AuthMode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * How far an OAuth scope is exposed.
	 */
	public enum ScopeExposedType {
		EXTERNAL(0),
		INTERNAL(1),
		RESTRICTED(2),
		SENSITIVE(3),
		REAUTH_INSENSITIVE(4),
		MOBILEAPP(5),
		PSEUDO_INTERNAL(6);

		private final int value;

		ScopeExposedType(int value) {
			this.value = value;
		}

		public int getScopeExposedType() {
			return value;
		}

		public static ScopeExposedType getScopeExposedType(int value) {
			for (ScopeExposedType t : values()) {
				if (t.value == value) {
					return t;
				}
			}
			return null;
		}
	}

	/**
	 * The SMS templates of a client portal.
	 */
	public enum ClientPortalTemplate {
		SIGNUP_OTP_SMS(1),
		SIGNIN_OTP_SMS(2),
		FORGOT_PASSWORD_OTP_SMS(3),
		INVITE_USER_SMS(4),
		UPDATE_USER_MOBILE_SMS(5),
		ADD_LOGIN_MOBILE_SMS(6),
		RELOGIN_SMS(7);

		private final int value;

		ClientPortalTemplate(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static ClientPortalTemplate valueOfInt(int value) {
			for (ClientPortalTemplate t : values()) {
				if (t.value == value) {
					return t;
				}
			}
			return null;
		}
	}

	/**
	 * How the device of an OAuth token was verified.
	 */
	public enum DeviceVerificationMode {
		NO_RESTRICTION(0),
		AUTHORIZEDDEVICE(1),
		UNAUTHORIZEDDEVICE(2),
		IP_ADDRESS(3),
		CLIENT_WHITELISTED(4),
		USER_IP_ADDRESS_MISMATCH(5),
		USER_GEO_LOCATION_MIS_MATCH(6),
		ORG_IP_ADDRESS(7);

		private final int value;

		DeviceVerificationMode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static DeviceVerificationMode getMode(int value) {
			for (DeviceVerificationMode t : values()) {
				if (t.value == value) {
					return t;
				}
			}
			return null;
		}
	}

	/**
	 * The auth domains an org has for each role of its users, and its default one.
	 */
	public enum AuthDomain {
		DEFAULT(-1), MEMBER(0), ADMIN(1), MODERATOR(2);

		private final int userRole;

		AuthDomain(int userRole) {
			this.userRole = userRole;
		}

		public int getUserRole() {
			return userRole;
		}

		@Override
		public String toString() {
			return name().toLowerCase();
		}

		/**
		 * The auth domain of users of that role; the default one for any other role.
		 */
		public static AuthDomain get(int userRole) {
			for (AuthDomain ad : values()) {
				if (ad.userRole == userRole) {
					return ad;
				}
			}
			return DEFAULT;
		}

		public static String[] names() {
			String[] names = new String[values().length];
			for (AuthDomain ad : values()) {
				names[ad.ordinal()] = ad.toString();
			}
			return names;
		}

		public static boolean isOrgAuthDomain(String domainName) {
			for (AuthDomain ad : values()) {
				if (ad.name().equalsIgnoreCase(domainName)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * The MFA preference numbers by the option that enables them.
	 */
	public static final class TFAPrefOption {
		public static final int ENABLE_TFA_SMS = 0;
		public static final int ENABLE_TFA_TOTP = 1;
		public static final int ENABLE_TFA_SMART_PHONE = 2;
		public static final int ENABLE_TFA_YUBIKEY = 4;
		public static final int ENABLE_TFA_PUSH = 6;
		public static final int ENABLE_TFA_QR = 7;
		public static final int ENABLE_TFA_TOUCH_ID = 8;
		public static final int ENABLE_TFA_FACEID = 9;
		public static final int ENABLE_TFA_EXO = 10;

		private TFAPrefOption() {
		}
	}

	/**
	 * The operations an app role grants, stored by name.
	 */
	public enum AppRoleOperation {
		DEFAULT_MANAGEMENT("default_management"), //No I18N
		USER_INVITATION("user_invitation"), //No I18N
		USER_PROVISION("user_provision"), //No I18N
		USER_MANAGEMENT("user_management"), //No I18N
		GROUP_MANAGEMENT("group_management"), //No I18N
		UNIFIED_GROUP_MANAGEMENT("unified_group_management"), //No I18N
		ORG_MANAGEMENT("org_management"), //No I18N
		DOMAIN_MANAGEMENT("domain_management"), //No I18N
		AUTHENTICATION_MANAGEMENT("authentication_management"), //No I18N
		APPACCOUNT_MANAGEMENT("appaccount_management"), //No I18N
		SUPPORT_USER_MANAGEMENT("support_user_management"); //No I18N

		private final String value;

		AppRoleOperation(String value) {
			this.value = value;
		}

		public String getDbValue() {
			return value;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	/**
	 * The mail integrations of a client portal.
	 */
	public enum ClientPortalIntegrations {
		ZEPTOMAIL("zeptomail"), //No I18N
		CUSTOM_SMTP_VIA_ZEPTOMAIL("custom_smtp_via_zeptomail"), //No I18N
		CUSTOM_SMTP_VIA_MAIL360("custom_smtp_via_mail360"); //No I18N

		private final String value;

		ClientPortalIntegrations(String value) {
			this.value = value;
		}

		public String getIntegrationName() {
			return value;
		}

		public static ClientPortalIntegrations getClientPortalIntegration(String value) {
			for (ClientPortalIntegrations t : values()) {
				if (t.value.equalsIgnoreCase(value)) {
					return t;
				}
			}
			return null;
		}

		public int getIntegrationType() {
			return ordinal() + 1;
		}
	}

	/**
	 * The properties a department group keeps.
	 */
	public enum GroupPropertiesName {
		DEPT_ID("dept_id"), //No I18N
		NO_OF_DEPT_LEVELS("no_of_dept_levels"); //No I18N

		private final String value;

		GroupPropertiesName(String value) {
			this.value = value;
		}

		public String getPropName() {
			return value;
		}
	}

	/**
	 * What adding a user from the directory did.
	 */
	public enum UserDirectoryStatus {
		NO_ACTION(0),
		ANOTHER_ORG_USER(1),
		USER_UNCONFIRMED(2),
		ADDED_TO_APP_ACCOUNT(3),
		INVITED_TO_APP_ACCOUNT(4);

		private final int value;

		UserDirectoryStatus(int value) {
			this.value = value;
		}

		public int getStatus() {
			return value;
		}
	}

	/**
	 * The attributes of a licence, stored by name.
	 */
	public enum LicenseAttributes {
		NO_OF_USERS("no_of_users"); //No I18N

		private final String value;

		LicenseAttributes(String value) {
			this.value = value;
		}

		public String dbValue() {
			return value;
		}
	}

	/**
	 * The kinds of push token of a device.
	 */
	public enum PushDeviceType {
		PUSH("push"), //No I18N
		VOIP("voip"); //No I18N

		private final String value;

		PushDeviceType(String value) {
			this.value = value;
		}

		public String getKeyName() {
			return value;
		}

		public static PushDeviceType getPushDeviceType(String value) {
			for (PushDeviceType t : values()) {
				if (t.value.equalsIgnoreCase(value)) {
					return t;
				}
			}
			return null;
		}
	}

	/**
	 * Whether a unified group is a smart group.
	 */
	public enum UnifiedSmartGroup {
		DISABLED(0),
		SMART_IAM_GROUP(1);

		private final int value;

		UnifiedSmartGroup(int value) {
			this.value = value;
		}

		public int getSmartGroupStatus() {
			return value;
		}
	}

	/**
	 * The actions an OAuth agent asks the server for.
	 */
	public enum OAuthAgentHandlerAction {
		access_token, id_token, token_status, session_id_status, cross_org, custom_scopes, device_id_validation;

		public int getActionOrdinal() {
			return ordinal();
		}
	}

	/**
	 * The kinds of validation an OAuth agent audits.
	 */
	public enum OAuthAgentAuditType {
		child_parent_validate, child_parent_api_key_validate, custom_oauth_validate, JWT_Normal;
	}

	/**
	 * The families of audit operations: sign-ins, sign-outs and sign-ups.
	 */
	public enum AuditOperationConstants {
		AUDIT_SIGN_IN("SIGN_IN"), AUDIT_SIGN_OUT("SIGN_OUT"), AUDIT_SIGN_UP("SIGN_UP", "SIGNUP"); //No I18N

		private final String[] marks;

		AuditOperationConstants(String... marks) {
			this.marks = marks;
		}

		/**
		 * Whether the operation belongs to this family: its name holds the family's mark.
		 */
		public boolean contains(AuditOperation operation) {
			if (operation == null) {
				return false;
			}
			for (String mark : marks) {
				if (operation.name().contains(mark)) {
					return true;
				}
			}
			return false;
		}

		public static List<Integer> getAuditOperationIDs(AuditOperationConstants family) {
			List<Integer> ids = new ArrayList<Integer>();
			for (AuditOperation operation : AuditOperation.values()) {
				if (family.contains(operation)) {
					ids.add(operation.operationId());
				}
			}
			return ids;
		}
	}

	/**
	 * The kinds of IP range of a user, stored by number.
	 */
	public enum IPType {
		ALLOW(1);

		private final int value;

		IPType(int value) {
			this.value = value;
		}

		public int getIntType() {
			return value;
		}

		public static IPType getIPType(int value) {
			for (IPType t : values()) {
				if (t.value == value) {
					return t;
				}
			}
			return null;
		}
	}

	/**
	 * The kinds of geo location of a policy, stored by number.
	 */
	public enum LocationType {
		GEOFENCING_ALLOW(1);

		private final int value;

		LocationType(int value) {
			this.value = value;
		}

		public int getIntType() {
			return value;
		}

		public static LocationType getType(int value) {
			for (LocationType t : values()) {
				if (t.value == value) {
					return t;
				}
			}
			return null;
		}
	}

	/**
	 * Whose address an address is.
	 */
	public enum AddressKind {
		USERADDRESS(1),
		SERVICEORG(2),
		APPACCOUNT(3);

		private final int value;

		AddressKind(int value) {
			this.value = value;
		}

		public int getIntKind() {
			return value;
		}
	}

	/**
	 * The kinds of entity a user trusts.
	 */
	public enum TrustedEntityType {
		DEVICE(1),
		APP(2);

		private final int value;

		TrustedEntityType(int value) {
			this.value = value;
		}

		public int getEntityType() {
			return value;
		}
	}

	/**
	 * The models a service's orgs follow.
	 */
	public enum ServiceType {
		APPACCOUNT(1),
		SERVICEORG(2);

		private final int value;

		ServiceType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * The kinds of password, told apart by ordinal.
	 */
	public enum PasswordType {
		USER_PASSORD, APP_PASSORD;
	}

	/**
	 * The ways a resource is written.
	 */
	public enum RestProtoMethods {
		POST, PUT, POSTonPUT;
	}

	/**
	 * The attributes of an org's SAML set-up, by their key.
	 */
	public enum SAMLAttributes {
		ENABLE_SIGNATURE("enable_signature"), //No I18N
		IS_SAML_LOGOUT_ENABLED("is_saml_logout_enabled"), //No I18N
		GENERATE_SP_CERTIFICATE("generate_sp_certificate"); //No I18N

		private final String value;

		SAMLAttributes(String value) {
			this.value = value;
		}

		public String getAttributeName() {
			return value;
		}
	}

	/**
	 * Whether a realm of a unified group is enabled.
	 */
	public enum UnifiedGroupRealmStatus {
		INACTIVE(0),
		ACTIVE(1);

		private final int value;

		UnifiedGroupRealmStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * The modules of the sales account data pushed to the CRM.
	 */
	public enum CRMASalesAccountModule {
		POTENTIALS(1),
		ACCOUNTS(2),
		POTENTIAL_NOTES(3),
		CONTACTS(4);

		private final int value;

		CRMASalesAccountModule(int value) {
			this.value = value;
		}

		public int dbValue() {
			return value;
		}

		public static CRMASalesAccountModule valueOfInt(int value) {
			for (CRMASalesAccountModule t : values()) {
				if (t.value == value) {
					return t;
				}
			}
			return null;
		}
	}
}
