package com.zoho.accounts.mail;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.InvitationTemplate;
import com.adventnet.iam.internal.IAMSpamStatus;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.templateengine.AppTemplateLoader;
import com.zoho.accounts.templateengine.ClientPortalMailTemplateLoader;
import com.zoho.accounts.templateengine.ImageDirectiveModel;
import com.zoho.accounts.templateengine.OrgRefI18NDirectiveModel;
import com.zoho.accounts.templateengine.ScreenTemplateLoader;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.iam2.rest.AppModelUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.photo.servlet.DownloadPhoto;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;

import freemarker.cache.StringTemplateLoader;
import freemarker.core.TemplateClassResolver;
import freemarker.template.Configuration;
import freemarker.template.Template;

import jakarta.activation.FileDataSource;
import jakarta.mail.MessagingException;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles the functionality of sending mail to all kinds
 * of mailTypes(MailType).
 */
public class SendMail {

	private static final Logger LOGGER = Logger.getLogger(SendMail.class.getName());

	/**
	 * This resolves to <serverHome>/../images/qrcode.gif. It is attached only when the file
	 * exists.
	 */
	public static String qrCodePath = Util.getServerHome()+File.separator+".."+File.separator+"images"+File.separator+"qrcode.gif";

	/**
	 * MailTypes which can be used to send emails.
	 */
	public enum MailType {
			//for accounts mails
			W_ACCOUNT("", "WELCOME_EMAIL"),
			W_C_ACCOUNT("/w/c/a", "WELCOME_EMAIL", true),
			W_PL_ACCOUNT("/w/pl/a", "WELCOME_EMAIL", true),
			W_OTP_ACCOUNT("", "WELCOME_EMAIL", true),
			PARTNER_W_C_ACCOUNT("/w/c/a", "WELCOME_EMAIL"),
			PARTNER_W_PL_ACCOUNT("/w/pl/a", "WELCOME_EMAIL"),
			PARTNER_W_C_USER("/w/c/u" , "WELCOME_EMAIL", false),
			PARTNER_W_PL_USER("/w/pl/u", "WELCOME_EMAIL", false),
			
			//for users
			W_USER("", "WELCOME_EMAIL"),
			W_C_USER("/w/c/u", "WELCOME_EMAIL", true),
			W_PL_USER("/w/pl/u", "WELCOME_EMAIL", true),
			W_OTP_USER("", "WELCOME_EMAIL", true),
			
			CONFIRM_EMAIL("/c/e", "", true),
			RESET_PASSWORD("/password/reset"),
			NEW_RESET_PASSWORD,
			INVITE_ACCOUNT("/invitation/org/user", true),
			INVITE_SORG_ACCOUNT("/i/sa"),
			INVITE_GROUP("/i/g"),
			INVITE_PERSONALACCOUNT("/i/p/a"),
			INVITE_CLIENT_ACCOUNT("/i/au"),
			INVITE_ACCOUNT_MERGE("/i/a/m"),
			INVITE_PORTAL_ACCOUNT("/pconfirm", "PORTAL_INVITATION"),
			INVITE_ORG_MERGE("/invitation/org/merge"),
			ACCESS_ZOHO_ACCOUNT("/access/zoho/account"),

			CLOSE_ACCOUNT,
			CLOSE_USER,
			TEST_ACCOUNT_CLOSING,

			//notify user
			TFA_STATUS_NOTIFICATION,
			TFA_UPDATE_NOTIFICATION,
			AGENT_API_NOTIFICATION,
			PASSWORD_CHANGE_NOTIFY,
			CONFIRMATION_REMINDER,
			SUSPICIOUS_LOGIN_ALERT,
			SUSPICIOUS_MAIL_FETCH_ALERT,
			NEW_LOGIN_ALERT_ORG_ADMIN,
			SUSPICIOUS_MAIL_FETCH_ALERT_ORG_ADMIN,
			PASSWORD_CHANGE_NOTIFICATION,
			TFA_BACKUP_CODES,
			TFA_BACKUP_WARNING_USER,
			AUTOMATION_MAIL,
			ORG_INVIATATION,
			SECONDARY_CONFIRMATION,
			RESEND_CONFIRMATION,
			GROUP_INVITATION,
			MFA_STATUS_NOTIFICATION,
			MFA_UPDATE_NOTIFICATION,
			OTP_VERIFICATION,
			NOTIFY_EMAIL_UPDATE,
			SIGNUP_EMAIL_CODE_CONFIRMATION,
			SIGNIN_USING_EMAIL_OTP,
			VERIFICATION_USING_EMAIL_OTP,
			CROSS_ORG_INVITATION("","crossorg"),
			CROSS_USER_INVITATION("","crossusr"),
			MYZOHO_DEVICE_LINK_NOTIFICATION,
			PRIVACY_CERTIFICATES_NDA,
			IAM_ALERT,
			NOTIFY_EMAIL_ADDED,
			NOTIFY_ORG_USER_ROLE_CHANGE,
			LEGAL_EXPORT,
			RELOGIN_USING_EMAIL_OTP,

			DOMAIN_VERIFICATION,
			CLOSE_ACCOUNT_NOTIFICATION,
			NEW_RESET_IP,
			DOMAIN_VERIFICATION_IP,
			SIGNIN_FAILURE_NOTIFICATION,
			MAGIC_LINK_SIGNIN(true),

			EMAIL_DETACH_ACTION,
			EMAIL_JOB_COMPLETION_NOTIFICATION,

			ONEAUTH_SCORE_NOTIFICATION,
			SECURITY_SCORE,
			ORGMERGE_COMPLETION_NOTIFICATION,
			DOMAIN_STATUS_NOTIFICATION,
			USER_EXPIRY_NOTIFICATION,
			ACCOUNT_STATS,
			AMFA_USING_DOMAIN_VERIFICATION,
			CIAM_VERIFICATION_CODE;


		private String uri = "/";
		private String value = null;
		
		
		private boolean isEmailDetachRequired = false;
		public String getValue(){
			if(value == null) {
				return name();
			}
			return value;
		}
		
		private boolean useCustomAppAuthentication = false;

		MailType() {
			this("/");
		}

		MailType(boolean useCustomAppAuthentication) {
			this("/");
			this.useCustomAppAuthentication = useCustomAppAuthentication;
		}

		/**
		 * This chains to an empty value, so types built this way carry "" rather than null.
		 */
		MailType(String uri){
			this(uri, "");
		}

		MailType(String uri, boolean useCustomAppAuthentication) {
			this(uri, "");
			this.useCustomAppAuthentication = useCustomAppAuthentication;
		}

		MailType(String uri, String value){
			this.uri = uri;
			this.value = value;
		}

		/**
		 * In this constructor the boolean sets isEmailDetachRequired. In the (boolean) and
		 * (String, boolean) constructors the boolean sets useCustomAppAuthentication instead, so
		 * the same-looking argument means different things.
		 */
		MailType(String uri, String value, boolean isEmailDetachRequired){
			this.uri = uri;
			this.value = value;
			this.isEmailDetachRequired = isEmailDetachRequired;
		}

		public String getURI(){
			return this.uri;
		}

		public boolean isOTP(){
			return ((this == W_OTP_ACCOUNT) || (this ==  W_OTP_USER));
		}
		
		public boolean hasURL(){
			// Only an exact "/" counts as having no link. An empty uri, as on W_ACCOUNT or
			// CROSS_ORG_INVITATION, still reports true.
			return !(this.uri.equalsIgnoreCase("/"));
		}

		public boolean isEmailDetachRequired(){
			return isEmailDetachRequired;
		}

		public boolean canUseCustomAppAuthentication(){
			return useCustomAppAuthentication;
		}

		public boolean hasRejectUrl(){
			// Only these four invitation types get a reject link, and only when they have a URI.
			return hasURL() && (this == INVITE_ACCOUNT || this == INVITE_GROUP || this == INVITE_ACCOUNT_MERGE ||
					this == INVITE_SORG_ACCOUNT);
		}

		public String getTemplatePath(String templateName) throws Exception {
			// This resolves to <serverHome>/conf/Accounts/data/system/screen/<templateName>.tpl.
			return Util.getAsSystemFilePath(false,Util.getServerHome(), "conf", "Accounts", "data", "system", "screen", templateName) + ".tpl";
		}
		public boolean isWelcomeEmailConfirmationTemplate() {
			return hasURL() && (this == W_C_ACCOUNT || this == W_PL_ACCOUNT || this == W_C_USER ||
					this == W_PL_USER || this == PARTNER_W_C_ACCOUNT || this == PARTNER_W_PL_ACCOUNT ||
					this == PARTNER_W_C_USER || this == PARTNER_W_PL_USER );
		}
	}

	private MailType mType = null;
	/**
	 * The defaults are "system" and "AaaServer" until a setter, template or app account overrides
	 * them.
	 */
	private String zaid = "system";
	private String appName = "AaaServer";
	private String emailId = null;
	private String language = null;
	private Locale locale = null;
	private JSONObject dataJson = null;
	private URLInfo urlInfo = null;
	private boolean operationMail = false;
	private boolean isInited = false;
	private AccountsProto.Account.Digest.Builder digestBuilder = null;
	private String digest = null;
	private String zaaid = null;
	private AccountsProto.Account.AppAccount.Template template = null;
	private AppResourceProto.App.AppTemplate appTemplate  = null;
	private String idp = null;
	private String currentUserZuid = null;
	private String ipAddress = null;
	private AccountsInternalConst.Services service = AccountsInternalConst.Services.Zoho;
	/**
	 * Only these keys are copied into "sub" for subject lines.
	 */
	private static final String[] MAIL_ALLOWED_SUBJECT_PARAMS = new String[] {
																MailUtil.MailConstants.ACCOUNT_NAME.name(),
																MailUtil.MailConstants.APPACCOUNT_NAME.name(),
																MailUtil.MailConstants.FIRST_NAME.name(),
																MailUtil.MailConstants.LAST_NAME.name()
																};
	private MailContent mailCon = null;
	private String zuid = null;
	private String projName = null;
	private boolean isAppTemplate = false;
	private int orgType = 0;
	//For sending custom invitation template
	private InvitationTemplate invitationTemplate = null;
	private boolean isOrgUser = false;
	private AccountsConstants.AccountType accountType = AccountsConstants.AccountType.PERSONAL; //passed to set right user url
	private boolean isClientPortalMail = false;
	private String[] mailHitDetails;
	private int mailCount;
	private String portalServerURL = null;
	private boolean isValidTemplate = true;

	/**
	 * Helper method to create the instance of the SendMail.
	 * @param mType MailType to use
	 * @param emailId email address to send mail.
	 * @param jsonData json data need to substitute in html template
	 * @return instance of SendMail
	 * @throws IAMException in case of IAMException occured
	 */
	public static SendMail getNewInstance(MailType mType, String emailId, JSONObject jsonData) throws IAMException {
		return getNewInstance(mType, emailId, AccountsConstants.AccountType.PERSONAL, jsonData);
	}

	/**
	 * Helper method to create the instance of the SendMail
	 * @param mType MailType to use
	 * @param emailId email address to send email
	 * @param accountType account type
	 * @param jsonData json data need to substitute in html template
	 * @return instance of SendMail
	 * @throws IAMException in case of IAMException occured
	 */
	public static SendMail getNewInstance(MailType mType, String emailId, AccountsConstants.AccountType accountType, JSONObject jsonData) throws IAMException {
		return getNewInstance(mType, emailId, accountType, jsonData, AccountsInternalConst.Services.Zoho);
	}

	/**
	 * Helper method to create the instance of the SendMail
	 * @param mType MailType to the use
	 * @param template {@link com.zoho.accounts.AccountsProto.Account.AppAccount.Template} instance to be used while adding the mail
	 * @param emailId email address to send mail
	 * @param jsonData json data need to substitute in html template
	 * @return instance of SendMail
	 */
	public static SendMail getNewInstance(MailType mType, AccountsProto.Account.AppAccount.Template template, String emailId, JSONObject jsonData) {
		return new SendMail(mType, template, emailId, jsonData);
	}

	/**
	 * Helper method to create an instance of the SendMail
	 * @param mType
	 * @param emailId
	 * @param jsonData
	 * @param service
	 * @return instance of SendMail
	 * @throws IAMException in case of IAMException occured
	 */
	public static SendMail getNewInstance(MailType mType, String emailId, JSONObject jsonData, AccountsInternalConst.Services service) throws IAMException {
		return getNewInstance(mType, emailId, AccountsConstants.AccountType.PERSONAL, jsonData, service);
	}

	/**
	 * Helper method to create an instance of the SendMail
	 * @param mType MailType to set, should not be null
	 * @param emailId email address to send mail
	 * @param accountType AccountType to choose the right app template
	 * @param jsonData dataJson to interpolate the html template file
	 * @param service Service to get the right servicemailer properties
	 * @return SendMail instance
	 * @throws IAMException in case of IAMException occured
	 */
	public static SendMail getNewInstance(MailType mType, String emailId, AccountsConstants.AccountType accountType, JSONObject jsonData, AccountsInternalConst.Services service) throws IAMException {
		return new SendMail(mType, emailId, accountType, jsonData, service);
	}

	/**
	 * Helper method to create an instance of the SendMail
	 * @param mType MailType to use to send mail
	 * @param template
	 * @param emailId
	 * @param accountType
	 * @param jsonData
	 * @return SendMail instance
	 */
	public static SendMail getNewInstance(MailType mType, InvitationTemplate template, String emailId, AccountsConstants.AccountType accountType, JSONObject jsonData) throws IAMException {
		return new SendMail(mType, template, emailId, accountType, jsonData, AccountsInternalConst.Services.Zoho);
	}

	/**
	 * Constructor to create an instance of the SendMail
	 * @param mType MailType to set
	 * @param template {@link AccountsProto.Account.AppAccount.Template} instance
	 * @param emailId email address to send mail
	 * @param jsonData jsonData to interpolate the template
	 */
	private SendMail(MailType mType, AccountsProto.Account.AppAccount.Template template, String emailId, JSONObject jsonData){
		this.mType = mType;
		this.template = template;
		this.emailId = emailId;
		this.dataJson = jsonData;
		initCurrentUser();
	}

	/**
	 * Constructor to create an instance of the SendMail
	 * @param mType MailType to set, should not be null
	 * @param template InvitationTemplate instance
	 * @param emailId email address to send mail
	 * @param accountType AccountType to choose the right app template
	 * @param jsonData dataJson to interpolate the html template file
	 * @param service Service to get the right servicemailer properties
	 * @throws IAMException in case of IAMException occured
	 */
	private SendMail(MailType mType, InvitationTemplate template, String emailId, AccountsConstants.AccountType accountType, JSONObject jsonData, AccountsInternalConst.Services service) throws IAMException {
		this.mType = mType;
		this.invitationTemplate = template;
		this.emailId = emailId;
		this.accountType = accountType;
		this.dataJson = jsonData;
		this.service = service;
		try {
			// The limit is checked before the instance exists. AS115 is rethrown, so a throttled
			// address never gets a SendMail.
			mailCount = isMailSentLimitExceeded(emailId, this.mType);
		} catch(IAMException e) {
			LOGGER.log(Level.WARNING, "Mail transaction limit exceeded for Email ID:: {0}", new Object[]{emailId});
			throw e;
		}
		initCurrentUser();
	}

	/**
	 * Constructor to create an instance of the SendMail
	 * @param mType MailType to set, should not be null
	 * @param emailId email address to send mail
	 * @param accountType AccountType to choose the right app template
	 * @param jsonData dataJson to interpolate the html template file
	 * @param service Service to get the right servicemailer properties
	 * @throws IAMException in case of IAMException occured
	 */
	private SendMail(MailType mType, String emailId, AccountsConstants.AccountType accountType, JSONObject jsonData, AccountsInternalConst.Services service) throws IAMException {
		// This is the same as the invitation-template constructor with no template, so it also
		// runs the mail throttle check.
		this(mType, null, emailId, accountType, jsonData, service);
	}

	/**
	 * This is for ready-made content. It has no throttle check and no current user or IP capture,
	 * so those stay null.
	 */
	public SendMail(MailType type, MailContent mailContent) {
		this.mType = type;
		this.mailCon = mailContent;
	}

	private String mobile = null;

	/**
	 * The SMS form of a mail type: sendSMS sends it to this mobile of a user of the account set by
	 * setZaid.
	 */
	public static SendMail getNewInstance(MailType mType, String mobile) {
		SendMail sendMail = new SendMail(mType, (MailContent) null);
		sendMail.mobile = mobile;
		return sendMail;
	}

	/**
	 * Sends the reset code of RESET_PASSWORD (the forgot-password use case) by SMS, in the language
	 * set, to the mobile as the account holds it; returns the id of the stored code. A mobile that
	 * no user of the account holds raises PH105.
	 */
	public String sendSMS() throws com.zoho.resource.ResourceException {
		if (this.mType != MailType.RESET_PASSWORD) {
			throw new IAMException(IAMException.IAMErrorCode.Z101);
		}
		AccountsProto.Account.User.UserMobile userMobile = RestProtoUtil.GET(Accounts.getUserMobileURI(this.zaid, "_@DOUBLE_SLASH@", this.mobile)); //No I18N
		if (userMobile == null) {
			throw new IAMException(IAMException.IAMErrorCode.PH105);
		}
		return com.zoho.accounts.phone.SMS.sendVerificationCode(this.zaid, userMobile.getParent().getZuid(), this.mobile, userMobile.getCountryCode(), this.language, null, null, null,
				com.zoho.accounts.phone.SMS.SMSType.verification_sms, null, AccountsInternalConst.MobileSMSUseCase.fp, null);
	}

	/**
	 * Set the ZAID needs to be used for sending mail
	 * @param zaid ZAID to set
	 * @return current SendMail instance
	 */
	public SendMail setZaid(String zaid) {
		this.zaid = zaid;
		return this;
	}

	/**
	 * Returns ZAID currently used for sending mail
	 * @return ZAID
	 */
	public String getZaid() {
		return this.zaid;
	}

	/**
	 * Set the ZAAID to be used for sending mail
	 * @param zaaid ZAAID to set
	 * @return current SendMail instance
	 */
	public SendMail setZaaid(String zaaid) {
		this.zaaid = zaaid;
		return this;
	}

	/**
	 * Returns ZAAID used for sending mail
	 * @return ZAAID
	 */
	public String getZaaid() {
		return this.zaaid;
	}

	/**
	 * Sets whether the mail being sent/ generated is a client portal mail
	 * @param value <code>true</code> for client mail, <code>false</code> otherwise
	 * @return current SendMail instance
	 */
	public SendMail setIsClientPortalMail(boolean value){
		this.isClientPortalMail = value;
		return this;
	}

	public SendMail setAccountType(AccountsConstants.AccountType accountType) {
		this.accountType = accountType;
		return this;
	}

	public SendMail setIsOrgUser(boolean isOrgUser) {
		this.isOrgUser = isOrgUser;
		return this;
	}

	public boolean getIsOrgUser(){
		return this.isOrgUser;
	}

	/**
	 * When programmatically given, it will be used, else the client server URL is used
	 * @param url
	 * @return current SendMail instance
	 */
	public SendMail setPortalServerURL(String url) {
		this.portalServerURL = url;
		return this;
	}

	/**
	 * The ZUID comes from the logged-in user, otherwise from the request's auth header. Any
	 * failure is only logged and leaves the fields null.
	 */
	private void initCurrentUser() {
		try {
			String zuid = IAMUtil.getCurrentUser() != null ? IAMUtil.getCurrentUser().getZuid() : null;
			if (zuid == null) {
				if (URI.getCurrentURI() != null) {
					AuthHeader header = URI.getCurrentURI().getAuthHeader();
					if (header != null && header.getZuid() != null) {
						zuid = header.getZuid();
					}
				}
			}
			this.currentUserZuid = zuid;
			this.ipAddress = IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getRemoteAddr() : null;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while setting current user and ipaddress ", e);
		}
	}
	
	/**
	 * Validate mail sent count
	 * @return the current mail count, or -1 when throttling is disabled for the mail type
	 */
	//check if mail sent count exceeds certain threshold
	public int isMailSentLimitExceeded(String emailId, MailType mType) throws IAMException {
		// The cached value has the form "count-firstSendMillis". For example, "5-T" against a
		// limit of 5 throws AS115. Parsing also fills mailHitDetails and mailCount, which
		// incrementMailSentCount later relies on.
		if("true".equals(AccountsConfiguration.getConfiguration(mType.toString()+".email.throttle", "false"))) {
			String mailHitCount = com.adventnet.iam.internal.Util.cacheInternalAPI.getCache(MemCacheConstants.OPTIONAL_POOL,
					MemCacheConstants.getMailThresholdkey(emailId, mType.toString()));
			if (Util.isValid(mailHitCount)) {
				mailHitDetails = mailHitCount.split("-");
				mailCount = IAMUtil.getInt(mailHitDetails[0]);
				if(mailCount >= AccountsConfiguration.ALLOWED_MAIL_SENDING_LIMIT.toIntValue()) {
					throw new IAMException(IAMException.IAMErrorCode.AS115);
				}
			}
			// When no cache entry exists, this returns the field's current value, which is 0 on a
			// new instance. Only -1 tells send() that throttling was off.
			return mailCount;
		}
		return -1;
	}
	
	/**
	 * Increments the mail sent count
	 */
	public void incrementMailSentCount(String emailId, MailType mType) { //increments mail counter
		if("true".equals(AccountsConfiguration.getConfiguration(mType.toString()+".email.throttle", "false"))) {
			// The duration key is the literal prefix followed directly by the mail type name. When
			// it is unset, the default is 2 hours.
			int durationInConfig = IAMUtil.getInt(AccountsConfiguration.getConfiguration("mail.block.limit.duration.hours"+mType.toString(), "2"));
			long configDurationInMillis = TimeUnit.HOURS.toMillis(durationInConfig);
			long mailInitialTime = System.currentTimeMillis();
			// -1 means throttling was off when the instance was built. The entry is then written
			// with that count unchanged.
			if(mailCount != -1) {
				if(mailHitDetails != null && IAMUtil.isValid(mailHitDetails[1])) {
					mailInitialTime = IAMUtil.getLong(mailHitDetails[1]);		
				}
				mailCount++;
			}
			// The stored value has the form "count-firstSendMillis", and its expiry is measured
			// from the first send, so the window is fixed, not sliding. With the default of 2
			// hours and a stored "3-T", the new value is "4-T" and it expires at T + 2h. A first
			// send stores "1-now" with the full 2 hours.
			com.adventnet.iam.internal.Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.OPTIONAL_POOL,MemCacheConstants.getMailThresholdkey(emailId, mType.toString()), String.valueOf(mailCount)+"-"+mailInitialTime, (mailInitialTime+configDurationInMillis-System.currentTimeMillis()));
		}
	}
	
	/**
	 * Returns the zuid of the currently logged in user.
	 */
	public String getCurrentUserZuid() {
		return currentUserZuid;
	}

	/**
	 * Set the appname needs to be used in the mailContent.
	 * @param appName appname for the mailContent
	 * @return current SendMail instance
	 */
	public SendMail setAppName(String appName){
		this.appName = appName;
		return this;
	}

	/**
	 * Set language needs to be used in the mailContent.
	 * @param language language of the mailContent
	 * @return current SendMail instance
	 */
	public SendMail setLanguage(String language){
		this.language = language;
		return this;
	}

	/**
	 * Set language, with its variant when it has one ("zh_TW"), to be used in the mailContent.
	 * @param languageWithVariant language and variant of the mailContent
	 * @return current SendMail instance
	 */
	public SendMail setLanguageWithVariant(String languageWithVariant){
		return setLanguage(languageWithVariant);
	}

	/**
	 * Set locale needs to be used in the mailContent.
	 * @param locale locale of the mailContent
	 * @return current SendMail instance
	 */
	public SendMail setLocale(Locale locale) {
		this.locale = locale;
		return this;
	}

	/**
	 * Set the {@link com.zoho.accounts.AccountsProto.Account.Digest.Builder} needs to be used for SendMail.
	 * @param digestBuilder {@link com.zoho.accounts.AccountsProto.Account.Digest.Builder} instance
	 * @return current SendMail instance
	 */
	public SendMail setDigestBuilder(AccountsProto.Account.Digest.Builder digestBuilder) {
		this.digestBuilder = digestBuilder;
		return this;
	}

	/**
	 * Set the digest needs to be used for sending mail.
	 * @param digest digest value
	 * @return current SendMail instance
	 */
	public SendMail setDigest(String digest) {
		this.digest = digest;
		return this;
	}

	/**
	 * Set the json data required for template substitution
	 * @param key key in template
	 * @param value value for the template variable
	 * @return current SendMail instance
	 * @throws JSONException
	 */
	public SendMail addOptData(String key, Object value) throws JSONException {
		// putOpt ignores a null key or null value, so addOptData never stores JSON nulls.
		if (this.dataJson == null) {
			this.dataJson = new JSONObject();
		}
		this.dataJson.putOpt(key, value);
		return this;
	}

	/**
	 * Returns MailType used for sending mail.
	 * @return MailType
	 */
	public MailType getMailType() {
		return this.mType;
	}

	/**
	 * Returns email address used for sending mail
	 * @return emailId
	 */
	public String getEmailId() {
		return this.emailId;
	}
	
	/**
	 * Returns instance of locale used for sending mail
	 * @return locale
	 */
	public Locale getLocale() {
		return this.locale;
	}

	/**
	 * Sets the IDP for which the mail needs to be sent
	 * @param idp idp to set
	 * @return current SendMail instance
	 */
	public SendMail setIdp(String idp){
		this.idp = idp;
		return this;
	}

	/**
	 * Returns zuid.
	 * @return zuid
	 */
	public String getZuid() {
		return this.zuid;
	}

	/**
	 * Initiates the url,zaaid if exists, language, and template related details if
	 * template instance is provided. The collected details added to json.
	 */
	private void init() {
		// A prebuilt MailContent needs no template work. Marking the instance as initialised stops
		// sendInstantMail from calling init again.
		if(mailCon != null) {
			this.isInited = true;
			return;
		} //no need to initialise if already mailCon is set
		try {
			if(template != null) {
				// A given template overrides any zaid or zaaid set through the setters.
				this.zaid = template.getParent().getZaid();
				this.zaaid = template.getParent().getZaaid();
			}
			
			if(!Util.isValid(this.language)){
				this.language = MailUtil.getDefaultLanguage(zaid);
			}
			addOptData("ZAID", zaid);

			AccountsProto.Account.Logo logo = Accounts.getLogoURI(zaid).GET();
			if(logo != null) {
				addOptData("ACCOUNT_LOGO_SRC_URL", MailUtil.getLogoUrl(zaid));
			}
			AccountsProto.Account.AppAccount aa = null;
			if(Util.isValid(this.zaaid)) {
				addOptData("ZAAID", this.zaaid);
				//used for logo
				aa = (AccountsProto.Account.AppAccount)Accounts.getAppAccountURI(this.zaid, this.zaaid).addSubResource(Accounts.RESOURCE.APPACCOUNTLOGO.table()).GET();
				if(null != aa){
					if (!isClientPortalMail) {
						// The app account's name replaces appName, except for client-portal mail,
						// where the caller's appName is kept.
						this.appName = aa.getAppName();
					}
					if (aa.hasAppAccountLogo()) {
						addOptData("APPACCOUNT_LOGO_SRC_URL", PhotoUtil.getPhotoURL(new PhotoUtil.PhotoRequestInfo(this.zaaid, PhotoUtil.Type.APPACCOUNT, PhotoUtil.Size.THUMBNAIL), true));
					}
				}
			}
			addOptData("LOGO_SRC_URL", MailUtil.getAppLogoUrl(this.appName));
			if (this.mType != null && this.mType.hasURL()) {
				// A digest string takes precedence over a digest builder. With neither, no URL
				// fields are added.
				if (Util.isValid(this.digest)) {
					this.urlInfo = URLInfo.newInstance(mType, appName, accountType, zaid, digest, portalServerURL, this.zaaid);
				} else if (digestBuilder != null) {
					this.urlInfo = URLInfo.newInstance(mType, appName, accountType, zaid, digestBuilder, portalServerURL, this.zaaid);
				}

				if(urlInfo != null) {
					addOptData(MailUtil.MailConstants.URL.toString(), urlInfo.getURL());
					addOptData("ACCEPT_URL", urlInfo.getURL());
					addOptData("URI", urlInfo.getURI());
					addOptData("DIGEST", urlInfo.getDigest());
					if(this.mType.hasRejectUrl()) {
						addOptData("REJECT_URL", urlInfo.getRejectURL());
					}
				}
			}

			// By this point addOptData has created dataJson, even if the caller passed null.
			if(dataJson != null) {
				dataJson.put("OFFICE_ADDRESS_I18N_KEY", AccountsConfiguration.ZOHO_OFFICE_ADDRESS_I18N_KEY.toStringValue());
				dataJson.put("ABUSE_ID", AccountsConfiguration.ABUSE_MAIL.toStringValue());
				dataJson.put("COPYRIGHT_YEAR", com.adventnet.iam.internal.Util.getCopyRightYear());
			}

			if(dataJson != null && dataJson.has("LANGUAGE")){
				dataJson.put("SERVICE", service.getServiceDomainName());
				dataJson.put("SERVICE_NAME", service.getServiceName());
			}

			if (isClientPortalMail) {
				// The client-portal context is set only for a real account. A zaaid is set only
				// when it belongs to that same zaid, and on a mismatch neither is set.
				if (Util.isValid(this.zaid) && !"system".equalsIgnoreCase(this.zaid)) {
					if (Util.isValid(this.zaaid)) {
						String appAccZaid = RestProtoUtil.getZAIDFromZAAID(this.zaaid);
						if (Util.isValid(appAccZaid) && appAccZaid.equals(this.zaid)) {
							ClientPortalUtil.setCurrentZAID(this.zaid);
							ClientPortalUtil.setCurrentZAAID(this.zaaid);
						}
					} else {
						ClientPortalUtil.setCurrentZAID(this.zaid);
					}
				}
				AccountsProto.Account account = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(this.zaid));
				addOptData(MailUtil.MailConstants.ACCOUNT_NAME.toString(), Util.isValid(account.getDisplayName()) ? account.getDisplayName() : account.getAccountName());
				if (aa != null) {
					addOptData(MailUtil.MailConstants.APPACCOUNT_NAME.toString(),aa.getDisplayName());
				}
			} else if (this.mType.isEmailDetachRequired() || dataJson.optBoolean("IS_EMAIL_DETACH_REQUIRED")) {
				digest = IAMUtil.isValid(this.digest) ? digest : dataJson.optString("DIGEST");
				if (IAMUtil.isValid(digest)) {
					addOptData("EMAIL_DETACH_URL", IAMProxy.getIAMServerURL() + "/emaildetachaction?digest="+digest);
				} else {
					LOGGER.log(Level.WARNING, "@@@@@Digest is not valid...");
				}
			}
		}
		catch(Exception ex) {
			// Initialisation errors are only logged. Template loading below still runs with
			// whatever data was collected.
			LOGGER.log(Level.SEVERE, "Exception in initializing SendMail data. mailType :: {0}, appName :: {1}, exception :: {2}",
					new Object[] {this.mType, this.appName, ex});
		}

		// App templates are used only when there is no template, no zaaid and the server is not a
		// client server.
		if(this.template == null && this.zaaid == null && !ClientPortalUtil.isClientServer()){
			this.isAppTemplate = true;
		}
		if(this.invitationTemplate != null) {
			try {
				// A failing custom invitation template falls back to the default mail template.
				loadTemplateFromDFS();
			} catch (Exception e) {
				//fall back to the default mail template
				loadMailTemplate();
			}
		} else if (isClientPortalMail && AccountsConfiguration.ENABLE_CLIENT_PORTAL_CUSTOM_MAIL.toBooleanValue()) {
			loadClientPortalMailTemplate();
		}
		else {
			loadMailTemplate();
		}
		this.isInited = true;
	}

	/**
	 * Method to offer the mailContent to MailQueue for sending mail
	 */
	public void send(){
		if(this.mType != null || this.template != null || this.appTemplate != null) {
			// The send counter is raised only when the queue accepts the mail, and only when
			// throttling was on at construction.
			if (MailQueue.allocate(this)) {
				if(this.mailCount != -1) {
					incrementMailSentCount(emailId, mType);
				}
				return;
			}
			LOGGER.log(Level.WARNING, "@@@@@Mail Queue length exceeded.. Not offerred...");
		}
		// This is also logged when the queue refused the mail, after the warning above.
		LOGGER.log(Level.INFO, "Failed All checks: Error in sending Mail for zaid :: {0} and template :: {1}", new Object[] {this.zaid, this.mType});
	}

	/**
	 * Used to send specific operations mail
	 */
	//for operation mail
	public void sendOperationMail() {
		this.operationMail = true;
		send();
	}
	private boolean isIAM2Mail = false;
	public void sendIAM2Mail(){
		this.isIAM2Mail = true;
		send();
	}

	/**
	 * Pushes the mail audit
	 * @param status
	 */
	public void postMailStatusQueue(int status, int failedCount) {
		// Audit failures are logged only, so a failed audit never affects mail status handling.
		try{
			AuditProxy.getAuditAPI().doTransmailFailAudit(zaid, this.mType.name(), AccountsInternalConst.Notify.MAIL.getIntValue(), this.appName, this.emailId,
					failedCount, status, this.dataJson.toString(), this.language, System.currentTimeMillis(), AccountsConstants.AccountType.CLIENT == accountType);
		}catch(Exception e){
			LOGGER.log(Level.SEVERE, "Exception in pushing audit", e);
		}
	}

	/**
	 * URI and URL for each mail, built from the digest.
	 */
	public static class URLInfo {
		private String uriWithQueryString = null;
		private String urlWithQueryString = null;
		private String digest = null;
		private MailType mType = null;

		/**
		 * Used to create a URLInfo instance.
		 * @param mType MailType for which instance has to be created
		 * @param appName application name
		 * @param accountType AccountType
		 * @param zaid zaid
		 * @param digestBuilder Accounts.DigestURI instance associated with mail
		 * @param portalServerURL URL to be used for client portal mail
		 * @param zaaid zaaid of the client portal
		 * @return URLInfo instance
		 */
		public static URLInfo newInstance(MailType mType, String appName, AccountsConstants.AccountType accountType, String zaid, AccountsProto.Account.Digest.Builder digestBuilder, String portalServerURL, String zaaid){
			String digest = null;
			try {
				if(digestBuilder != null){
					// A builder that already carries a digest updates the stored record with PUT.
					// Otherwise POST creates one. In both cases the value used in the link is the
					// result of EARDecrypt.
					if(digestBuilder.hasDigest()) {
						digest = digestBuilder.getDigest();
						((Accounts.DigestURI)Accounts.getDigestURI("system",digest).setAppName(appName)).PUT(digestBuilder.build());
						digest = CryptoUtil.EARDecryptWithBackwardCompatibility("iamsecret", digest, true);
					} else {
						Accounts.DigestURI digestUri = ((Accounts.DigestURI)Accounts.getDigestURI("system").setAppName(appName));
						String digestVal = digestUri.POST(digestBuilder.build()).getResourceInstance();
						digest = CryptoUtil.EARDecrypt("iamsecret", digestVal, true);
					}
				}
			}catch (Exception e) {
				// On failure the digest stays null. The call below then returns null, and init
				// adds no URL fields.
				LOGGER.log(Level.WARNING, "Exception in adding digest. exception :: {0}", e);
			}
			return newInstance(mType, appName, accountType, zaid, digest, portalServerURL, zaaid);
		}

		/**
		 * Used to create a URLInfo instance with given digest and other details
		 * @param mType MailType for which instance has to be created
		 * @param appName application name
		 * @param accountType AccountType
		 * @param zaid zaid
		 * @param digest digest for which url has to be generated
		 * @return URLInfo instance
		 */
		public static URLInfo newInstance(MailType mType, String appName, AccountsConstants.AccountType accountType, String zaid, String digest){
			return newInstance(mType, appName, accountType, zaid, digest, null, null);
		}

		/**
		 * Used to create a URLInfo instance with given digest and other details
		 * @param mType
		 * @param appName
		 * @param accountType
		 * @param zaid
		 * @param digest
		 * @param portalServerURL
		 * @param zaaid
		 * @return URLInfo instance, or null when the digest is not valid
		 */
		public static URLInfo newInstance(MailType mType, String appName, AccountsConstants.AccountType accountType, String zaid, String digest, String portalServerURL, String zaaid){
			// A missing or invalid digest yields null rather than a URLInfo, so callers must check
			// for null.
			return Util.isValid(digest) ? new URLInfo(mType, appName, accountType, zaid, digest, portalServerURL, zaaid) : null;
		}

		private URLInfo(MailType mType, String appName, AccountsConstants.AccountType accountType, String zaid, String digest, String portalServerURL, String zaaid){
			this.digest = digest;
			this.mType = mType;
			// These three types get a path-style link: IAM URL + uri + "/" + digest. No query
			// string is built, so getURI() returns null for them.
			if(mType == MailType.INVITE_ACCOUNT || mType == MailType.INVITE_ORG_MERGE || mType == MailType.ACCESS_ZOHO_ACCOUNT){
				this.urlWithQueryString = URLInfo.constructUrl(mType, this.digest);
			} else {
				boolean isClientAccount = AccountsConstants.AccountType.CLIENT == accountType;
				boolean isSignupConfirmTpl = mType.isWelcomeEmailConfirmationTemplate();
				boolean isNewEndpointEnabled = false;

				StringBuilder sb = new StringBuilder();
				if(isSignupConfirmTpl && !isClientAccount){
					sb.append("/signupconfirm");
					// Example: for W_C_ACCOUNT with a personal account, app "ZohoCRM" and digest
					// "abc", the URI is "signupconfirm?servicename=ZohoCRM&digest=abc", and the
					// URL is the IAM server URL, then "/", then that URI.
					sb.append("?servicename=").append(appName);
				}
				else if(isSignupConfirmTpl && isClientAccount && "true".equals(AccountsConfiguration.getConfiguration("enable.signup.confirm.new.endpoint", "false"))){
					sb.append("/signupconfirm");
					isNewEndpointEnabled = true;
					// -1 means no org type was resolved, so the query falls back to servicename.
					// "AaaServer" never triggers the lookup.
					int orgType = -1;
					if(Util.isValid(appName) && !"AaaServer".equalsIgnoreCase(appName))
						orgType = ServiceOrgUtil.getTypeFromServiceName(appName, true, true);
					sb.append((orgType == -1) ? "?servicename="+appName: "?orgtype=" + orgType);
				}
				else {
					sb.append(mType.getURI());
					sb.append("?servicename=").append(appName);
				}
				sb.append("&digest=" ).append(this.digest);

				this.uriWithQueryString = sb.toString();

				// The leading slash is dropped because every URL below is joined with its own "/".
				// Keeping it would give "//" in the link.
				if(this.uriWithQueryString.startsWith("/")) {
					this.uriWithQueryString = this.uriWithQueryString.substring(1);
				}

				String accountsServerURL = null;

				if(isClientAccount){
					accountsServerURL = (Util.isValid(portalServerURL))?portalServerURL:IAMProxy.getClientServerURL();
					// A trailing slash on the server URL is trimmed for the same reason, so
					// exactly one separator remains.
					if(accountsServerURL.endsWith("/")) {
						accountsServerURL = accountsServerURL.substring(0, accountsServerURL.lastIndexOf('/'));
					}
					if(mType == MailType.INVITE_PORTAL_ACCOUNT || (isSignupConfirmTpl && isNewEndpointEnabled)){
						// Portal invitations and new-endpoint signup confirmations use
						// "/accounts/p/<zaaid or zaid>/". All other client links use
						// "/cu/<zaid>/".
						this.urlWithQueryString = accountsServerURL+"/accounts/p/"+(Util.isValid(zaaid) ? zaaid : zaid)+"/"+this.uriWithQueryString;
					} else {
						this.urlWithQueryString = accountsServerURL+"/cu/"+zaid+"/"+this.uriWithQueryString;
					}
				} else {
					if(isSignupConfirmTpl){
						accountsServerURL = IAMProxy.getIAMServerURL();
					} else {
						accountsServerURL = AccountsUtil.getAccountsServerURL(true);
					}
					if(accountsServerURL.endsWith("/")) {
						accountsServerURL = accountsServerURL.substring(0, accountsServerURL.lastIndexOf('/'));
					}
					this.urlWithQueryString = accountsServerURL+"/"+this.uriWithQueryString;
				}
			}
		}

		public String getURI() {
			return uriWithQueryString;
		}

		public String getURL() {
			return urlWithQueryString;
		}

		public String getRejectURL(){
			// The INVITE_ACCOUNT link has the digest in its path and no query string, so "&r=true"
			// cannot be appended as a parameter. The accept URL is returned as is.
			if(mType == MailType.INVITE_ACCOUNT) {
				return urlWithQueryString;
			}
			return this.urlWithQueryString+"&r=true";
		}

		public String getDigest(){
			return digest;
		}

		public static String constructUrl(MailType mType, String digest) {
			return com.adventnet.iam.internal.Util.getIAMURL()+mType.getURI()+"/"+digest;
		}
	}

	/**
	 * To send mail using methods sendMAIL(from,to,subject,message) or
	 * sendMAIL(from,to,cc,replyTo,subject,message)
	 * Note: this method doesn't use asynchronous threads to post mail.
	 */
	public static void sendMAIL(String from, String to, String subject, String message){
		// The sender doubles as the reply-to address, and no CC is set.
		sendMAIL(from,to,null,from, subject, message);
	}

	/**
	 * Sends the mail using MailContent
	 * But this method doesn't use asynchronous threads
	 * to post mail.
	 * @param from The mail sender address.
	 * @param to The mail reciever's address.
	 * @param cc Carbon copy to mail.
	 * @param replyTo mail will be replying to this address.
	 * @param subject The subject of the mail
	 * @param message The message content of the mail
	 */
	public static void sendMAIL(String from, String to, String cc, String replyTo, String subject, String message){
		String plainText = SendMail.extractText(message);
		MailContent mailCon = new MailContent(from, to, subject, message, plainText, replyTo,"UTF-8");
		mailCon.setCCAddress(cc);

		SendMail sendMail = new SendMail(MailType.IAM_ALERT, mailCon);
		sendMail.sendInstantMail();
	}

	/**
	 * Used to send a mail.
	 * Note: This method doesn't use asynchronous threads
	 * to post mail.
	 * @param from The mail sender's address.
	 * @param to The mail reciever's address.
	 * @param subject mail's subject.
	 * @param message message of the mail.
	 * @param mailType {@link MailType} to use for sending mail
	 * @param attachments different attachment that needs to send along with the mail.
	 */
	public static void sendMAIL(String from, String to, String cc, String replyTo, String subject, String message, MailType mailType, Attachment... attachments){
		String plainText = SendMail.extractText(message);
		MailContent mailCon = new MailContent(from, to, subject, message, plainText, replyTo,"UTF-8");
		mailCon.setCCAddress(cc);
		if(attachments != null) {
			for (Attachment at:attachments) {
				mailCon.setAttachments(at);
			}
		}

		SendMail sendMail = new SendMail(mailType, mailCon);
		sendMail.sendInstantMail();
	}

	/**
	 * Used to send mail from the admin address to the alert picker
	 * @param subject mail's subject
	 * @param message message of the mail
	 * @throws MessagingException
	 * @throws UnsupportedEncodingException
	 * @throws JSONException
	 */
	public static void sendAccountsStandAloneMail(String subject, String message) throws MessagingException, UnsupportedEncodingException, JSONException{
		// This goes through main, which sets SMTP system properties before sending from the admin
		// address to the alert picker.
		String[] params = {(String) AccountsConfiguration.ADMIN_EMAIL_ID.getDefaultValue(), (String) AccountsConfiguration.ALERT_PICKER.getValue(), subject, message  };
		SendMail.main(params);
	}

	/**
	 * main function to invoke send mail
	 */
	public static void main(String[] args) {
		// Exactly four arguments are needed: from, to, subject, message.
		if(args.length != 4) {
			LOGGER.info("Usage: <java com.adventnet.zoho.SendMail from to subject message>");
			return;
		}

		// These system properties are set before sending, so the instant send below picks them up.
		System.setProperty(AccountsConfiguration.MAIL_SMTP_HOST.getConfigName(), "smtp" );
		System.setProperty(AccountsConfiguration.MAIL_SMTP_FROM.getConfigName(), args[0]);
		SendMail.sendMAIL(args[0], args[1], args[2], args[3]);
	}

	/**
	 * Used to extract the text for plainText tag
	 * @param content The content of the mail
	 * @return plain text
	 */                               
	private static String extractText(String content) {   
		if(content != null) {
			// Whitespace is collapsed first because ".*?" does not cross line breaks. A comment or
			// head block written over several lines must be on one line before the next two
			// patterns can remove it.
			content = content.replaceAll("\\s+"," ");
			content = content.replaceAll("<!--.*?-->", "");
			content = content.replaceAll("<head>.*?</head>", "");
			// Block-ending tags become line breaks before the catch-all tag strip on the next
			// lines. Otherwise the structure would be lost along with the tags.
			content = content.replaceAll("<br.*?>", "\n");
			content = content.replaceAll("</li>", "\n");
			content = content.replaceAll("</div>", "\n");
			content = content.replaceAll("</p>", "\n"); 
			content = content.replaceAll("</tr>", "\n");
			content = content.replaceAll("</h[1-6]>","\n");
			// Table cells end with a space rather than a line break, so one row stays on one line.
			content = content.replaceAll("</t[dh]>", " ");
			content = content.replaceAll("<.*?>", "");
			content = content.replaceFirst("^\\s+", ""); // remove leading whitespace
			// Trailing whitespace becomes a single newline, so the plain text always ends with
			// exactly one line break.
			content = content.replaceFirst("\\s+$","\n"); // replace trailing whitespace with a newline
			// Entities are replaced after the tag strip, so a decoded space cannot be collapsed or
			// trimmed by the earlier steps.
			content = content.replaceAll("&nbsp;"," ");
			content = content.replaceAll("&#160;","");
		}
		return content;
	}

	/**
	 * Indicates status of enablement of transmailer for particular account
	 * @return <code>true</code> if transmailer is enabled, <code>false</code> otherwise
	 */
	public boolean isTransMailEnabled() {
		// When transmail is enabled for "all", no account lookup is needed.
		if(AccountsConfiguration.IS_TRANSMAIL_ENABLED.toBooleanValue() && (AccountsConfiguration.ACCOUNT_TYPE_TRANSMAIL_ENABLED.getValue()).equals("all")) {
			return true;
		}
		try {
			if (Util.isValid(zaid)) {
				AccountsProto.Account account1 = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(zaid));
				if (account1 != null && AccountsConfiguration.IS_TRANSMAIL_ENABLED.toBooleanValue()) {
					// The account type is lower-cased before it is checked against the
					// comma-separated list.
					return ((AccountsConfiguration.ACCOUNT_TYPE_TRANSMAIL_ENABLED.getValue()).equals("all") ||
							(AccountsConfiguration.ACCOUNT_TYPE_TRANSMAIL_ENABLED.checkCommaSpearatedList(account1.getAccountType().toLowerCase(), false)));
				}
			}
			// Operation mail qualifies through the "operationmail" token in the same list, even
			// when the account check did not apply.
			if(operationMail && AccountsConfiguration.IS_TRANSMAIL_ENABLED.toBooleanValue() && (AccountsConfiguration.ACCOUNT_TYPE_TRANSMAIL_ENABLED.checkCommaSpearatedList("operationmail", false))) {
				return true;
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while getting the user account type", e);
		}
		return false;
	}

	private void loadClientPortalMailTemplate() {
		if (this.mailCon != null)
			return;
		try {
			Map<String, Object> rootMap = new HashMap<>();
			Map<String, Object> plainTextMap = new HashMap<>();
			String from = null;
			String replyTo = null;
			String subject = null;
			String templateHtml = null;
			String plainText = null;
			List<String> allowedSubParams = new ArrayList<>(Arrays.asList(MAIL_ALLOWED_SUBJECT_PARAMS));

			JSONObject subParams = new JSONObject();
			Iterator<String> keys = dataJson.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Subject parameters are copied before encodeHtml runs, so "sub" holds the values
				// unencoded. Those raw values are also what the to-label reads.
				if(allowedSubParams.contains(key))
					subParams.put(key, dataJson.get(key));
			}
			dataJson.put("sub", subParams);
			encodeHtml(dataJson, "PORTAL", mType);
			rootMap.put("ztpl", dataJson);
			String templateName = this.template != null ? this.template.getTemplateName() : this.mType.name().toLowerCase();

			// Operation mail renders its own message, sender and reply-to from dataJson and skips
			// the template lookup.
			if (operationMail) {
				String mailContent = Util.replaceArithmeticExpressions(dataJson.getString("message"));
				templateHtml = TemplateLoader.loadString(templateName, mailContent, language, rootMap);
				subject = dataJson.optString("subject");
				from = dataJson.has("sender") ? dataJson.getString("sender") : AccountsConfiguration.ADMIN_EMAIL_ID.toStringValue();
				replyTo = dataJson.has("reply-to") ? dataJson.getString("reply-to") : from;
				plainText = dataJson.has("plainText") ? TemplateLoader.loadString("plainText", dataJson.getString("plainText"), language, rootMap) : plainText;
			} else {
				templateName = MailUtil.getTemplateName(templateName,AccountsInternalConst.Notify.MAIL);
				String appTemplateName = "client_"+ templateName;

				// For the new reset password mail of the configured services, use the zaaid of the app's "rebrand" app account
				boolean isRebrandZaaid = false;
				// This applies only when no zaaid is set and the service name fully matches the
				// configured regex, lower-cased. The zaaid becomes that of the app's app account
				// with screen name "rebrand", if one exists.
				if (zaaid == null && "client_new_reset_password_mail".equalsIgnoreCase(appTemplateName) && Util.isValid(appName)) {
					String regex = AccountsConfiguration.getConfiguration("zaid.model.tpl.update.services", "zohocreator|zohorecruit|zohoworkerly"); //No I18N
					if (Pattern.matches(regex, appName.toLowerCase())) {
						Accounts.AppAccountURI appAccountURI = Accounts.getAppAccountURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.APP_NAME, Criteria.Comparator.EQUALS, appName,false).and(Accounts.RESOURCE.APPACCOUNT.SCREEN_NAME, Criteria.Comparator.EQUALS, "rebrand", false)).build();
						AccountsProto.Account.AppAccount appAccount = appAccountURI.GET();
						this.zaaid = appAccount != null ? appAccount.getZaaid() : this.zaaid;
						isRebrandZaaid = true;
					}
				}

				Locale locale = getLocale();
				if (locale == null) {
					locale = I18NUtil.getLocale(this.language);
				}

				Configuration config = new Configuration(Configuration.DEFAULT_INCOMPATIBLE_IMPROVEMENTS);
				config.setLocalizedLookup(false);
				config.setLocale(locale);
				config.setTemplateExceptionHandler(new TemplateLoader.TemplateExceptionHandler());
				ClientPortalMailTemplateLoader tempLoader = new ClientPortalMailTemplateLoader(zaid, zaaid, appName);
				config.setTemplateLoader(tempLoader);

				Template freeMarkerTemplate = null;

				try {
					freeMarkerTemplate = config.getTemplate(templateName);
				} catch (Exception e){
					LOGGER.log(Level.SEVERE, "Unable to fetch Template/AppTemplate for ZAAID ::" + zaaid + " appname ::" + appName , e);
				}
				this.template = tempLoader.getTemplate(zaid, zaaid, appTemplateName);
				this.appTemplate = ClientPortalMailTemplateLoader.getAppTemplate(appTemplateName, appName);
				if(this.appTemplate == null) {
					isAppTemplate = false;
				}

				rootMap.putAll(TemplateLoader.getClientPortalTemplateMap(zaid, zaaid, appName, this.template));

				templateHtml = TemplateLoader.loadMailContent(freeMarkerTemplate, mType, templateName, rootMap, new StringWriter(), locale, this);
				// When the zaaid came from the rebrand lookup, properties are still read by zaid.
				// Only a caller-given zaaid switches to app-account properties.
				ClientPortalMailProperties prop = new ClientPortalMailProperties(!isRebrandZaaid && (Util.isValid(zaaid)) ? zaaid : zaid, templateName, this.template, this.appTemplate);
				from = prop.getFromAddress();
				replyTo = prop.getReplyTo();
				subject = TemplateLoader.loadString(MailUtil.MailConstants.SUBJECT.name(), prop.getSubject(), language, rootMap);

				plainTextMap.putAll(rootMap);
				@SuppressWarnings("unchecked")
				Map<String, String> nonEncodedRebrandAttrs = rootMap.containsKey("nonEncodedRebrand") ? (Map<String, String>) rootMap.get("nonEncodedRebrand") : null;
				if (nonEncodedRebrandAttrs != null) {
					plainTextMap.put("rebrand", nonEncodedRebrandAttrs);
				}

				if(Util.isValid(prop.getPlainText())) {
					plainText = TemplateLoader.loadString("plainText", prop.getPlainText(), language, plainTextMap);
				}
			}

			if (!Util.isValid(plainText)) {
				plainText = SendMail.extractText(templateHtml);
			}

			//label shown along with the recipient address
			String toLabel = null;
			try {

				String toLabelFormat = com.adventnet.iam.internal.Util.clientPortalAPI.getClientPortalConfiguration(this.zaid, AccountsInternalConst.ClientPortalConfiguration.MAIL_TO_LABEL_FORMAT.getConfigName());
				if (Util.isValid(toLabelFormat)) {
					toLabel = AccountsConstants.MailToLabelFormat.valueOf(toLabelFormat).getLabel(dataJson.getJSONObject("sub"));
				}
			}
			catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while fetching to label format", e);
			}

			// This rewrites this.emailId in place as "Label<address>". getEmailId() and any later
			// audit see the labelled form.
			this.emailId = Util.isValid(toLabel) ? toLabel + "<" + this.emailId + ">" : this.emailId;
			mailCon = new MailContent(from, this.emailId, subject, templateHtml, plainText, replyTo, MailUtil.getCharacterEncoding(language));
			if (dataJson.has("Cc")) {
				mailCon.setCCAddress((String) dataJson.get("Cc"));
			}

			Map.Entry<String, Map<String, Object>> next;
			Map<String, Object> value;
			Object img_id;
			Object img_path;
			@SuppressWarnings("rawtypes")
			Iterator templateimagesiterator = null;
			if (rootMap != null && rootMap.containsKey("image")) {
				ImageDirectiveModel imd = (ImageDirectiveModel) rootMap.get("image");
				if (imd.getImageAtributes() != null && imd.getImageAtributes().size() > 0) {
					templateimagesiterator = imd.getImageAtributes().entrySet().iterator();
					while (templateimagesiterator.hasNext()) {
						next = (Map.Entry<String, Map<String, Object>>) templateimagesiterator.next();
						value = next.getValue();
						String zid = (String) value.get("zid");
						img_id = value.get("img_id");
						img_path = value.get("img_path");
						try {
							byte[] download = null;
							String fileName = null;
							if(img_path != null) {
								FileDataSource logoFile = new FileDataSource(img_path.toString());
								if(logoFile != null) {
									download =(IOUtils.toByteArray(logoFile.getInputStream()));
									fileName = "zohoRegionLogo";
								}
							} else if(img_id != null) {
								// Sources are tried in this order: file path, then a DFS file
								// under the template's zaaid, then a photo by zid. A failing image
								// is logged at FINE and skipped, and the mail still goes out.
								InputStream dl = AccountsSetup.getInstance().getDFile("template/"+this.template.getParent().getZaaid()+"/"+templateName+"/"+img_id);
								download =(IOUtils.toByteArray(dl));
								fileName = "img_id";
							} else {
								download = DownloadPhoto.download(new PhotoUtil.PhotoRequestInfo(zid,(PhotoUtil.Type) value.get("type"),(PhotoUtil.Size)value.get("size")));
								fileName = zid;
							}
							if (download != null) {
								InlineImage im = new InlineImage(next.getKey(),CodecUtil.BASE64_ENCODE(download), "image/jpeg",	fileName);
								mailCon.setInlineImages(im);
							}
						} catch (Exception e) {
							LOGGER.log(Level.FINE, "@@@@File not exists @ZFS zid :: {0}", new Object[] {zid});
							LOGGER.log(Level.FINE, "@@@@Exception is :: ",e);
						}
					}

				}
			}

			if (dataJson.has("ATTACHMENTS")) {
				JSONArray attachments = dataJson.getJSONArray("ATTACHMENTS");
				if (attachments.length() > 0) {
					for (int i = 0; i < attachments.length(); i++) {
						mailCon.setAttachments((Attachment) attachments.get(i));
					}
				}
			}

			if (dataJson.has("zeptomailClientReference"))
				mailCon.setZeptomailClientReference(dataJson.optString("zeptomailClientReference"));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "@@@@Exception while loading JSONTemplate content" , e);
			if (e instanceof IAMException) {
				IAMException ex = (IAMException) e;
				// CP133 marks the template as invalid. sendInstantMail then skips sending on the
				// client server. Every other failure leaves mailCon null but does not block the
				// send.
				if (IAMException.IAMErrorCode.CP133.toString().equals(ex.getErrorCode())) {
					isValidTemplate = false; //mail is not sent for an invalid template
				}
			}
		}
	}

	private void loadTemplateFromDFS() throws Exception {
		try {
			if (this.mailCon == null) {
				Configuration config = new Configuration(Configuration.DEFAULT_INCOMPATIBLE_IMPROVEMENTS);
				config.setTemplateExceptionHandler(new TemplateLoader.TemplateExceptionHandler(this.appName, this.emailId));
				config.setLocalizedLookup(false);
				config.setLocale(I18NUtil.getLocale(this.language));

				String header = invitationTemplate.getHeaderAsString();
				String footer = invitationTemplate.getFooterAsString();

				if (!IAMUtil.isValid(header)) {
					// An empty header or footer is replaced by the app-level configuration. When
					// that is unset as well, the part joins as "".
					header = AppConfiguration.getConfiguration(this.appName, AccountsInternalConst.ServiceSpecificConfigurations.CUSTOM_ACCOUNT_INVITATION_HEADER.getConfigName(), "");
				}
				if (!IAMUtil.isValid(footer)) {
					footer = AppConfiguration.getConfiguration(this.appName, AccountsInternalConst.ServiceSpecificConfigurations.CUSTOM_ACCOUNT_INVITATION_FOOTER.getConfigName(), "");
				}

				String template = StringUtils.join(new String[]{header, invitationTemplate.getBodyAsString(), footer});
				String iamTemplate = AppModelUtil.convertIAMToFreeMarkerTemplate(template);

				Template freeMarkerTemplate = new Template(invitationTemplate.getTemplateName(), new StringReader(iamTemplate), config);

				// Every string value is HTML-encoded, not only the MailConstants marked for
				// encoding, because header, body and footer come from the invitation template
				// itself.
				encodeHTMLForCustomTemplate(this.dataJson);
				Map<String, Object> rootMap = new HashMap<>();
				rootMap.put("ztpl", dataJson);

				StringWriter writer = new StringWriter();

				// ALLOWS_NOTHING_RESOLVER stops template text from using FreeMarker's ?new to
				// create Java objects. Number format "c" prints numbers in computer form, for
				// example 12345 rather than "12,345".
				freeMarkerTemplate.setNewBuiltinClassResolver(TemplateClassResolver.ALLOWS_NOTHING_RESOLVER);
				freeMarkerTemplate.setNumberFormat("c");
				freeMarkerTemplate.process(rootMap, writer);

				String templateHtml = writer.toString();

				String from = invitationTemplate.getSenderEmail();
				String replyTo = invitationTemplate.getReplyToEmail();

				if (!IAMUtil.isValid(from)) {
					from = AccountsConfiguration.ADMIN_EMAIL_ID.toStringValue();
				}
				if (!Util.isValid(replyTo)) {
					replyTo = AccountsConfiguration.MAIL_NO_REPLY.toStringValue();
				}

				this.mailCon = new MailContent(from,
						this.emailId,
						invitationTemplate.getEmailSubject(),
						templateHtml,
						SendMail.extractText(templateHtml),
						replyTo,
						MailUtil.getCharacterEncoding(this.language));
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "!!!Exception while loading service template via freemarker ", e);
			// The exception is rethrown so that init falls back to loadMailTemplate.
			throw e;
		}
	}

	private void loadMailTemplate(){
		if(this.mailCon != null) return;
		try {
			String templateHtml = null;
			String plainTextHtml = null;
			String subject = null;
			String from = null;
			String replyTo = null;
			boolean useLogo = false;
			boolean isServiceOrgInvite = false;
			boolean useOrgLogo = false;

			Map<String, Object> rootMap = new HashMap<>();
			Map<String, Object> plainTextMap = new HashMap<>();
			List<String> preDefinedSubjectList = new ArrayList<>(Arrays.asList(MAIL_ALLOWED_SUBJECT_PARAMS));
			JSONObject SubjectParams = new JSONObject();
			Iterator<String> keys = dataJson.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				if(preDefinedSubjectList.contains(key)) {
					SubjectParams.put(key, dataJson.getString(key));
				}
			}
			encodeHtml(dataJson, "ZOHO", mType);

			isServiceOrgInvite = dataJson.optBoolean("IS_SERVICEORG");
			if (isServiceOrgInvite && dataJson.has("reply-to")) {
				replyTo =  dataJson.getString("reply-to");
			}
			String templateName = this.template != null ? this.template.getTemplateName() : this.mType.name().toLowerCase();
			dataJson.put("sub", SubjectParams);
			rootMap.put("ztpl", dataJson);

			if (digestBuilder != null && IAMUtil.isValid(digestBuilder.getArgsData()) && dataJson.optBoolean(AccountsConstants.DigestParams.USE_APPSERVICE_LOGO.dbValue())) {
				try {
					useOrgLogo = true;
					JSONObject argData = new JSONObject(digestBuilder.getArgsData());
					this.orgType = argData.optInt(AccountsConstants.DigestParams.ORG_TYPE.dbValue());
					if (isServiceOrgInvite) {
						this.zaaid = digestBuilder.getZid();
					} else {
						//otherwise the zaaid comes from the digest args data
						this.zaaid = argData.optString(AccountsConstants.DigestParams.ZAAID.dbValue());
					}
				} catch(Exception e) {
					LOGGER.log(Level.SEVERE, "Exception while getting ArgsData as JSON - "+digestBuilder.getArgsData(), e);
				}
			}

			AppResourceProto.App.AppTemplate.MailTemplateProps tempProp = null;

			if (isIAM2Mail) {
				templateHtml = Util.replaceArithmeticExpressions(dataJson.getString("message"));
				subject = dataJson.optString("subject");
				from = dataJson.has("sender") ? dataJson.getString("sender") : AccountsConfiguration.ADMIN_EMAIL_ID.toStringValue();
				useLogo = dataJson.optBoolean("useLogo");
				// For IAM2 mail the message is used as the HTML directly, and the model is
				// replaced by a plain copy of dataJson. The model then has no "ztpl" key, so
				// mapJson below is null.
				rootMap = dataJson.toMap();
			} else if (operationMail) {
				String mailContent = Util.replaceArithmeticExpressions(dataJson.getString("message"));
				templateHtml = TemplateLoader.loadString(templateName, mailContent, language, rootMap);
				subject = dataJson.optString("subject");
				from = dataJson.has("sender") ? dataJson.getString("sender") : AccountsConfiguration.ADMIN_EMAIL_ID.toStringValue();
				replyTo = dataJson.has("reply-to") ? dataJson.getString("reply-to") : from;
			} else {
				Configuration config = new Configuration();
				config.setTemplateExceptionHandler(new TemplateLoader.TemplateExceptionHandler());
				config.setLocalizedLookup(false);

				Locale locale = getLocale();
				if (locale == null) {
					locale = I18NUtil.getLocale(this.language);
				}
				// A locale set by the caller wins. Otherwise it is derived from the language
				// chosen in init.
				config.setLocale(locale);

				Template freeMarkerTemplate = null;

				if (isAppTemplate) {
					templateName = com.zoho.accounts.mail.MailUtil.getTemplateName(templateName, AccountsInternalConst.Notify.MAIL);
					AppTemplateLoader atl = new AppTemplateLoader(this.appName, this.zaid, this.isOrgUser);
					config.setTemplateLoader(atl);
					try {
						if (freeMarkerTemplate == null) {
							freeMarkerTemplate = config.getTemplate(templateName);
						}
					} catch (Exception e) {
						LOGGER.log(Level.FINE, "@@@@Unable to fetch Apptemplate for the appname ::" + this.appName, e);
					}

					template = OrgRefI18NDirectiveModel.getOrgTemplate(zaid, templateName);

					// The short-circuit means appTemplate is fetched only when no org template was
					// found. isAppTemplate stays true only if an app template then exists.
					isAppTemplate = template == null && ((appTemplate = atl.getApptemplate(templateName, appName)) != null);

				} else if (this.template == null) {
					templateName = com.zoho.accounts.mail.MailUtil.getTemplateName(templateName, AccountsInternalConst.Notify.MAIL);
					ScreenTemplateLoader stl = new ScreenTemplateLoader(this.zaid, this.appName, this.zaaid);
					config.setTemplateLoader(stl);
					try {
						if (Util.isValid(idp)) {
							// When an IDP is set, a template prefixed with "<idp>_" is tried
							// first. Failures at either lookup are logged at FINE and leave
							// freeMarkerTemplate null.
							templateName = idp.toLowerCase() + "_" + templateName;
							freeMarkerTemplate = config.getTemplate(templateName);
						}
					} catch (Exception e) {
						LOGGER.log(Level.FINE, "@@@@Unable to fetch template for the IDP ::" + idp, e);
					}
					try {
						if (freeMarkerTemplate == null) {
							freeMarkerTemplate = config.getTemplate(templateName);
						}
					} catch (Exception e) {
						LOGGER.log(Level.FINE, "@@@@Unable to fetch template for the appname ::" + appName, e);
					}
					this.template = stl.getScreenTemplate(templateName);
				} else {
					StringTemplateLoader stl = new StringTemplateLoader();
					// The template's modified time is passed so that FreeMarker's cache treats an
					// edited template as changed.
					stl.putTemplate(this.template.getTemplateName(), this.template.getTemplateHtml(), this.template.getModifiedTime());
					config.setTemplateLoader(stl);
					freeMarkerTemplate = config.getTemplate(templateName);
				}

				if (isAppTemplate) {
					rootMap.putAll(TemplateLoader.getAppTemplateMap(this.appName, templateName,null));
				} else {
					Map tplMap = TemplateLoader.getTemplateMap(this.zaid, this.appName, this.zaaid, this.template);
					if (tplMap != null) {
						rootMap.putAll(tplMap);
					}
				}
				plainTextMap.putAll(rootMap);

				@SuppressWarnings("unchecked")
				Map<String, String> nonEncodedRebrandAttrs = rootMap.containsKey("nonEncodedRebrand") ? (Map<String, String>) rootMap.get("nonEncodedRebrand") : null;
				if (nonEncodedRebrandAttrs != null) {
					plainTextMap.put("rebrand", nonEncodedRebrandAttrs);
				}

				// The same template is rendered twice: with the encoded model for HTML, and with
				// the plainTextMap for the text part.
				templateHtml = TemplateLoader.loadMailContent(freeMarkerTemplate, this.mType, templateName, rootMap, new StringWriter(), locale, this);
				plainTextHtml = TemplateLoader.loadMailContent(freeMarkerTemplate, this.mType, templateName, plainTextMap, new StringWriter(), locale, this);

				tempProp = AppResource.getMailTemplatePropsURI(this.appName, templateName).GET();
				if(appTemplate != null) {
					if (tempProp != null) {
						subject = Util.isValid(tempProp.getSubject()) ? TemplateLoader.loadString(MailUtil.MailConstants.SUBJECT.name(), tempProp.getSubject(), language, rootMap)
										: Util.isValid(dataJson.optString("subject")) ? dataJson.optString("subject")
										: TemplateLoader.loadString(MailUtil.MailConstants.SUBJECT.name(), com.zoho.accounts.internal.util.Util.getTemplateSubject(templateName), language, rootMap);
						if (Util.isValid(tempProp.getFromAddress())) {
							// "CURRENT_USER" means sending from the caller-supplied
							// current_user_mailId, with the admin address when that is absent.
							if (tempProp.getFromAddress().equalsIgnoreCase("CURRENT_USER"))
								from = Util.isValid(dataJson.optString("current_user_mailId")) ? dataJson.getString("current_user_mailId") : AccountsConfiguration.ADMIN_EMAIL_ID.toStringValue();
							else
								from = tempProp.getFromAddress();
						} else {
							from = CSUtil.getAccountConfiguration(this.zaid, AccountsConfiguration.ADMIN_EMAIL_ID.getConfigName(), AccountsConfiguration.ADMIN_EMAIL_ID.toStringValue());
						}
					}
					if (!Util.isValid(replyTo)) {
						if(tempProp != null && Util.isValid(tempProp.getReplyToAddress())) {
							replyTo = tempProp.getReplyToAddress();
						} else {
							replyTo = CSUtil.getAccountConfiguration(this.zaid, "replyto.emailid", AccountsConfiguration.MAIL_NO_REPLY.toStringValue());
						}
					}
				} else if(this.template != null) {
					subject = this.template.getSubject();
					if(Util.isValid(subject)) {
						subject = TemplateLoader.loadString(MailUtil.MailConstants.SUBJECT.name(), subject, language, plainTextMap);
					}
					if(Util.isValid(template.getFromAddress()) && template.getFromAddress().equalsIgnoreCase("CURRENT_USER")) {
						from = Util.isValid(dataJson.optString("current_user_mailId")) ? dataJson.getString("current_user_mailId")
								: AccountsConfiguration.ADMIN_EMAIL_ID.toStringValue();
					} else {
						from = Util.isValid(this.template.getFromAddress()) ? this.template.getFromAddress() : CSUtil.getAccountConfiguration(this.zaid, AccountsConfiguration.ADMIN_EMAIL_ID.getConfigName(), AccountsConfiguration.ADMIN_EMAIL_ID.toStringValue());
					}
					replyTo = Util.isValid(template.getReplyToAddress()) ? template.getReplyToAddress() : CSUtil.getAccountConfiguration(this.zaid, "replyto.emailid", AccountsConfiguration.MAIL_NO_REPLY.toStringValue());
					useLogo = "referencezaaid".equalsIgnoreCase(this.template.getParent().getZaaid());
				} else {
					subject = Util.isValid(dataJson.optString("subject")) ? dataJson.optString("subject") : TemplateLoader.loadString(MailUtil.MailConstants.SUBJECT.name(), com.zoho.accounts.internal.util.Util.getTemplateSubject(templateName), language, plainTextMap);
					from = AccountsConfiguration.ADMIN_EMAIL_ID.toStringValue();
					if (!Util.isValid(replyTo)) {
						replyTo = AccountsConfiguration.MAIL_NO_REPLY.toStringValue();
					}
				}
				// The logo is attached only when the rendered HTML refers to the same content id
				// used for the inline image below. A template without that reference gets no logo.
				useLogo = templateHtml != null && templateHtml.contains("cid:23abc@pc27");
			}

			String plainText;
			// Plain text is chosen in this order: the template's plain text, then a "plainText"
			// entry in dataJson, then the app template's properties. When none applies, it is
			// extracted from the rendered HTML.
			if (this.template != null && Util.isValid(this.template.getPlainText())) {
				plainText = TemplateLoader.loadString("plainText", this.template.getPlainText(), language, plainTextMap);
			} else if (this.dataJson.has("plainText")) {
				plainText = TemplateLoader.loadString("plainText", this.dataJson.getString("plainText"), language, rootMap);
			} else if (appTemplate != null) {
				plainText = TemplateLoader.loadString("plainText", tempProp.getPlainText(), language, plainTextMap);
			} else {
				if (plainTextHtml == null) {
					plainTextHtml = templateHtml;
				}
				plainText = SendMail.extractText(plainTextHtml);
			}

			this.mailCon = new MailContent (from, this.emailId, subject, templateHtml, plainText, replyTo, MailUtil.getCharacterEncoding(this.language));

			if (dataJson.has("Cc")) {
				mailCon.setCCAddress((String) dataJson.get("Cc"));
			}
			if (dataJson.has("Bcc")) {
				mailCon.setBCCAddress((String) dataJson.get("Bcc"));
			}

			if (useLogo) {
				FileDataSource logoFile = null;
				byte[] logo = null;
				JSONObject mapJson = (JSONObject) (rootMap !=null && rootMap.containsKey("ztpl") ? rootMap.get("ztpl") : null);
				if (useOrgLogo) {
					// Service-org invitations use the service org photo, other org logos use the
					// app account photo. Both use the orgType and zaaid read from the digest args
					// above.
					PhotoUtil.Type type = isServiceOrgInvite ? PhotoUtil.Type.SERVICEORG : PhotoUtil.Type.APPACCOUNT;
					logo = DownloadPhoto.download(new PhotoUtil.PhotoRequestInfo(this.orgType, this.zaaid, type, PhotoUtil.Size.THUMBNAIL));
					if(logo != null) {
						InlineImage im = new InlineImage("23abc@pc27",
								CodecUtil.BASE64_ENCODE(logo),
								"image/jpeg",
								"sorglogo");
						this.mailCon.setInlineImages(im);
					}
				} else {
					logoFile= new FileDataSource(service.getLogoPath());
					if(logoFile != null) {
						logo = IOUtils.toByteArray(logoFile.getInputStream());
						InlineImage im = new InlineImage("23abc@pc27",
								CodecUtil.BASE64_ENCODE(logo),
								"image/png",
								"logo");
						this.mailCon.setInlineImages(im);
					}
				}
			}
			boolean useQrcode = AccountsConfiguration.ATTACH_QRCODE_MAIL.toBooleanValue();
			// The QR code has its own try block, so a missing or unreadable file only drops the
			// image, not the mail.
			if (useQrcode) {
				try {
					FileDataSource qrcode= new FileDataSource(qrCodePath);
					if (qrcode.getFile().exists()) {
						byte[] logo = IOUtils.toByteArray(qrcode.getInputStream());
						InlineImage im = new InlineImage("45abc@23c7",
								CodecUtil.BASE64_ENCODE(logo),
								"image/jpeg",
								"qr");
						this.mailCon.setInlineImages(im);
					}
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "Exception occured while set qrcode in email template ", e);
				}

			}
			Map.Entry<String, Map<String, Object>> next;
			Map<String, Object> value;
			Object img_id;
			Object img_path;
			@SuppressWarnings("rawtypes")
			Iterator templateimagesiterator = null;
			if (rootMap != null && rootMap.containsKey("image")) {
				ImageDirectiveModel imd = (ImageDirectiveModel) rootMap.get("image");
				if (imd.getImageAtributes() != null && imd.getImageAtributes().size() > 0) {
					templateimagesiterator = imd.getImageAtributes().entrySet().iterator();
					while (templateimagesiterator.hasNext()) {
						next = (Map.Entry<String, Map<String, Object>>) templateimagesiterator.next();
						value = next.getValue();
						String zid = (String) value.get("zid");
						img_id = value.get("img_id");
						img_path = value.get("img_path");
						try {
							byte[] download = null;
							String fileName = null;
							if(img_path != null) {
								FileDataSource logoFile = new FileDataSource(img_path.toString());
								if(logoFile != null) {
									download =(IOUtils.toByteArray(logoFile.getInputStream()));
									fileName = "zohoRegionLogo";
								}
							} else if(img_id != null) {
								// Images are taken in this order: a file path, then a DFS file
								// under template/<template zaaid>/<templateName>/<img_id>, then a
								// photo download by zid. The content id is the map key. A failing
								// image is logged at FINE and skipped.
								InputStream dl = AccountsSetup.getInstance().getDFile("template/"+this.template.getParent().getZaaid()+"/"+templateName+"/"+img_id);
								download =(IOUtils.toByteArray(dl));
								fileName = "img_id";
							} else {
								download = DownloadPhoto.download(new PhotoUtil.PhotoRequestInfo(zid,(PhotoUtil.Type) value.get("type"),(PhotoUtil.Size)value.get("size")));
								fileName = zid;
							}
							if (download != null) {
								InlineImage im = new InlineImage(next.getKey(),CodecUtil.BASE64_ENCODE(download), "image/jpeg",	fileName);
								this.mailCon.setInlineImages(im);
							}
						} catch (Exception e) {
							LOGGER.log(Level.FINE, "@@@@File not exists @ZFS zid :: {0}", new Object[] {zid});
							LOGGER.log(Level.FINE, "@@@@Exception is :: ",e);
						}
					}
				}
			}

			if (dataJson.has("ATTACHMENTS")) {
				JSONArray attachments = dataJson.getJSONArray("ATTACHMENTS");
				if (attachments.length() > 0) {
					for(int i = 0;i<attachments.length();i++){
						mailCon.setAttachments((Attachment) attachments.get(i));
					}
				}
			}
		} catch(Exception e){
			LOGGER.log(Level.SEVERE, "@@@@Exception while loading JSONTemplate content" , e);
		}
	}
	public boolean isSpamMail() {
		String label = null;
		// The check runs only when enabled and after the content is built. A SPAM label is
		// audited, and the caller should stop sending.
		if(mailCon != null && "true".equals(AccountsConfiguration.getConfiguration("enable.mailcontent.antispam.check", "false"))) {
			label = MailUtil.checkAntiSPAM(mailCon, getCurrentUserZuid());
			if(IAMSpamStatus.SpamStatus.SPAM.getStatus().equals(label)) {
				String mtype = getMailType().name();
				LOGGER.log(Level.SEVERE, "Mail content marked as SPAM. So quitting mail sending operation. :: from  {0},to {1} and mailType {2}",
						new Object[] { mailCon.getFrom(), this.emailId, mtype });
				try {
					AuditProxy.getAuditAPI().doMailSpamAudit(this.emailId, getCurrentUserZuid(), mtype, mailCon.getFrom(), this.projName, mailCon.getCCAddress(), mailCon.getBCCAddress(), getAppName(), getIPAddress(),AccountsConstants.AccountType.CLIENT == accountType);
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Exception in pushing audit", e);
				}
				return true;
			}
		}
		return false;
	}

	private void encodeHtml(JSONObject jobj,String usecase, MailType mType){
		// Operation and IAM2 mails are left unencoded.
		if(operationMail || isIAM2Mail ) return ;
		Iterator<String> keys = jobj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = jobj.get(key);
			MailUtil.MailConstants mc = MailUtil.MailConstants.getMailConstant(key);
			// A key with no MailConstant is only logged, and only encoded when both configuration
			// flags are on. Known constants are encoded only when marked isEncode, and those
			// values are assumed to be strings.
			if(mc == null ){
				if(value instanceof String 
						&& (Boolean) AccountsConfiguration.getConfigurationTyped("enable.logger.mailconstant.missing.attribute", false)) {
					LOGGER.log(Level.INFO, "Attribute Missing in MailConstant usecase : {0} , MailType : {1} , key : {2}, value : {3}", new Object[] { usecase, mType.name(), key, value });
					if((Boolean) AccountsConfiguration.getConfigurationTyped("enable.encoding.mailconstant.missing.attribute", false))
						jobj.put(key, IAMEncoder.encodeHTML((String)value));
				}
				continue;
			}
			if (mc.isEncode()) {
				// Only existing keys are replaced, never added, so iterating over the same
				// object's keys stays valid.
				jobj.put(key, IAMEncoder.encodeHTML((String)value));
			}
		}
	}
	public void encodeHTMLForCustomTemplate(JSONObject jobj){
		Iterator<String> keys = jobj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = jobj.get(key);
			if(value instanceof String) {
				// This replaces existing keys only, so the key iteration is not disturbed. Nested
				// objects and arrays are left as they are.
				jobj.put(key, IAMEncoder.encodeHTML((String)value));
			}
		}
	}
	//for the use of servicemailer from accounts
	public void sendInstantMail() {
		// init runs lazily, at most once per instance.
		if(!this.isInited)
			init();
		boolean canSendMail = true;
		// Only the client server honours isValidTemplate. Elsewhere the mail is sent regardless.
		if (ClientPortalUtil.isClientServer()) {
			canSendMail = this.isValidTemplate ;
		}
		if (canSendMail) {
			AccountsSetup.getInstance().sendMail(this);
		}
	}

	public String getAccountType() {
		if(this.accountType != null) {
			return this.accountType.name();
		}
		return null;
	}

	public String getAppName(){
		return appName;
	}

	public String getIPAddress() {
		return this.ipAddress;
	}

	public MailContent getMailContent() {
		return mailCon;
	}

	public void setProjectName(String projName)
	{
		this.projName = projName;
	}
}
