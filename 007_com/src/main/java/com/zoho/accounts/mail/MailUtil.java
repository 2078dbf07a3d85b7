/*
 * Builds and sends account-related notification mails (password reset, welcome and confirmation,
 * sign-up and sign-in codes, recovery, group invitations, device links and domain verification)
 * and supplies their helpers. Most send methods follow the same path: they fill a JSONObject keyed
 * by template placeholder names, optionally prepare or create a digest record whose link the mail
 * carries, then configure a SendMail instance with account, app and language and call send().
 * Shared static state is limited to lazily built caches: the MailConstants lookup map, the YAML
 * template-name map and the two compiled email-rewrite patterns. The Generator enum produces the
 * random codes, passwords and secrets that these mails deliver.
 */
package com.zoho.accounts.mail;

import com.adventnet.iam.Group;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.IAMAgentUserUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.security.UserAgent;
import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.HTTPMultiPartConnection;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.AuthUtil;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.phone.SMS;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.protobuf.ByteString;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.resource.util.RESTConstants;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.yaml.snakeyaml.Yaml;

public class MailUtil {

	private static final Logger LOGGER = Logger.getLogger(MailUtil.class.getName());

	/**
	 * Template placeholder keys; the boolean marks which keys carry user-entered text, exposed
	 * through isEncode() so callers can decide whether to encode the value before substitution.
	 */
	public static enum MailConstants {
		FULL_NAME("FULL_NAME", true), FIRST_NAME("FIRST_NAME", true), ACCOUNT_NAME("ACCOUNT_NAME", true), ACCOUNT_TYPE("ACCOUNT_TYPE", false), EMAIL_ID("EMAIL_ID", true), IP_ADDRESS("IP_ADDRESS", false), EXPIRY_DAYS("EXPIRY_DAYS", false), GROUP_DESCRIPTION("GROUP_DESCRIPTION", false), URL("URL", false), SUBJECT("SUBJECT", false), IP_COUNTRY("IP_COUNTRY", false), LOGIN_USER_FIRST_NAME("LOGIN_USER_FIRST_NAME", true), VERIFICATION_CODE("VERIFICATION_CODE", false), APPACCOUNT_NAME("APPACCOUNT_NAME", true), RANDOM_STRING("RANDOM_STRING", false), LAST_NAME("LAST_NAME", true), SERVICE_SUPPORT_EMAIL("SERVICE_SUPPORT_EMAIL", true), DOMAIN_NAME("DOMAIN_NAME", false), SUPPORT_EMAIL("SUPPORT_EMAIL", false), DIGEST("DIGEST", false);
		private String literalVal = null;
		private boolean encode = false;
		/**
		 * Lazily filled map from literal key to constant, built on first use by initialize() or
		 * getMailConstant().
		 */
		private static Map<String, MailConstants> mailConstantsMap = null;

		private MailConstants(String literalVal, boolean encode) {
			this.literalVal = literalVal;
			this.encode = encode;
		}

		public String toString() {
			return this.literalVal;
		}
		public boolean isEncode() {
			return encode;
		}
		/**
		 * Builds the map only while it is still null, so repeated calls reuse the first map.
		 */
		public static void initialize() {
			if (mailConstantsMap == null) {
				mailConstantsMap = new HashMap<String, MailConstants>();
				for (MailConstants mc : MailConstants.values()) {
					mailConstantsMap.put(mc.toString(), mc);
				}
			}
		}

		/**
		 * Returns null for any key that is not one of the literals above, including null, because
		 * the map holds only those literals.
		 */
		public static MailConstants getMailConstant(String mailConstant) {
			if (mailConstantsMap == null) {
				initialize();
			}
			return mailConstantsMap.containsKey(mailConstant) ? mailConstantsMap.get(mailConstant) : null;
		}
	}

	/**
	 * Only the exact code "ja" selects ISO-2022-JP; every other value, including null, gets UTF-8.
	 */
	public static String getCharacterEncoding(String language) {
		if ("ja".equals(language)) {
			return AccountsConstants.CharacterEncoding.ISO_2022_JP.getValue();
		} else {
			return AccountsConstants.CharacterEncoding.UTF_8.getValue();
		}
	}
	/**
	 * A valid JVM system property under the SMTP "from" config name overrides the configured
	 * default sender.
	 */
	public static String getSender() {
			String senderAddress = System.getProperty(AccountsConfiguration.MAIL_SMTP_FROM.getConfigName());
		if(Util.isValid(senderAddress)) {
			return senderAddress;
		}
		else {
		return (String) AccountsConfiguration.MAIL_SMTP_FROM.getValue();
		
	}
	}

	/**
	 * Parsing can throw AddressException for a malformed address; the personal part is then re-set
	 * as UTF-8 before the address is returned.
	 */
	public static InternetAddress getInternetAddress(String email) throws AddressException {
		InternetAddress internetAddress = new InternetAddress(email);
		MailUtil.setPersonalInInternetAddress(internetAddress);
		return internetAddress;
	}

	public static void setPersonalInInternetAddress(InternetAddress internetAddress) {
		// Addresses without a display name are left untouched; the UTF-8 re-encoding applies only
		// when a personal part was parsed.
		String personal = internetAddress.getPersonal();
		if (personal != null) {
			try {
				internetAddress.setPersonal(personal, "UTF-8");
			}
			catch (UnsupportedEncodingException e) {
				LOGGER.log(Level.WARNING, "Exception while setting personal ", e);
			}
		}
	}

	public static boolean isMailEnabled() {
		return isMailEnabled(null);
	}
	/**
	 * The checks run in a fixed order: a disabled current URI or a disabled given URI wins first
	 * and returns false; next, the global mail flag combined with the IAM3 context returns true;
	 * only then does a "send.mail" attribute of "true" on the given URI enable mail. Anything else
	 * is false, so with a null uri outside the IAM3 context mail stays off.
	 */
	public static boolean isMailEnabled(URI uri) {
		if (URI.getCurrentURI() != null && URI.getCurrentURI().isMailDisabled()) {
			LOGGER.log(Level.FINE, "Current URI is Exists URI {0} , sendMail attribute - {1}, disableMail headers - {2}", new Object[] {URI.getCurrentURI(), URI.getCurrentURI().getAttribute("send.mail"), URI.getCurrentURI().getHeader(RESTConstants.HTTPHeader.DISABLE_MAIL.getName())});
			return false;
		}

		if (uri != null && uri.isMailDisabled()) {
			LOGGER.log(Level.FINE, "Req URI is Exists URI {0} , sendMail attribute - {1}, disableMail headers - {2}", new Object[] {uri, uri.getAttribute("send.mail"), uri.getHeader(RESTConstants.HTTPHeader.DISABLE_MAIL.getName())});
			return false;
		}
		else if (AccountsConfiguration.MAIL_ENABLED.toBooleanValue() && Util.isIAM3Context()) {
			LOGGER.log(Level.FINE, "Mail Config Enabled and isIAMContents {0} ", Util.isIAM3Context());
			return true;
		}
		else if (uri != null && "true".equalsIgnoreCase((String) uri.getAttribute("send.mail"))) {
			LOGGER.log(Level.FINE, "Request URI is Exists URI {0} , sendMail attribute - {1}, disableMail headers - {2}", new Object[] {uri, uri.getAttribute("send.mail"), uri.getHeader(RESTConstants.HTTPHeader.DISABLE_MAIL.getName())});
			return true;
		}
		LOGGER.log(Level.FINE, "URI return false");
		return false;
	}


	/** Get the time duration for which the confirmation link is valid */
	public static int getConfirmationPeriod(String zaid) {
		// The value is read as a count of days; resendConfirmation multiplies it by 24 hours. A
		// non-numeric configuration value makes parseInt throw NumberFormatException.
		return Integer.parseInt(CSUtil.getAccountConfiguration(zaid, AccountsConfiguration.CONFIRMATION_PERIOD.getConfigName(), "30"));
	}
	/** 
	 * Get the reset period
	 */
	public static int getResetConfirmationPeriod(String zaid) {
		// Hours, not days: with the default "6" the reset link lives 6 * 60 * 60 * 1000 =
		// 21,600,000 ms.
		return Integer.parseInt(CSUtil.getAccountConfiguration(zaid, "resetpassword.url.expiry.hours", "6"));
	}

	/** Get the default locale (language) for the given Account */
	public static String getDefaultLanguage(String zaid) {
		// Falls back to the server-wide default language when the account has no own setting.
		return CSUtil.getAccountConfiguration(zaid, AccountsConfiguration.DEFAULT_LANGUAGE.getConfigName(), Util.getDefaultLanguage());
	}

	public static String getLogoUrl(String zaid) {
		// The trailing true is passed through to PhotoUtil together with a thumbnail-size account
		// photo request for this zaid.
		return PhotoUtil.getPhotoURL(new PhotoUtil.PhotoRequestInfo(zaid, PhotoUtil.Type.ACCOUNT, PhotoUtil.Size.THUMBNAIL), true);
	}

	public static String getAppLogoUrl(String appName) {
		AppResourceProto.App app = Util.getApp(appName);
		// An unknown app yields an empty string rather than null, so templates can embed it
		// directly.
		return app != null ? app.getLogoUrl() : "";
	}

	/**
	 * Only a SEND_OTP value of "true" (any case) enables OTP; a missing app configuration means
	 * false.
	 */
	public static boolean isOTPEnabled(String appName) throws ResourceException {
		AppConfiguration appConfiguration = AppConfiguration.getInstance(appName);
		if(appConfiguration != null)
			return "true".equalsIgnoreCase(appConfiguration.getValue(AppConfiguration.Config.SEND_OTP));
		return false;
	}

	/**
	 * Each constant pairs a default length with a character set; a null character set switches
	 * generate() to Base32-encoded random bytes, and Captcha overrides only the no-argument
	 * generate().
	 */
	public static enum Generator {
		Password(8, "!@#$%&*_-+=?0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"), VerificationCode(7, "0123456789"), RecoveryCode(12, "0123456789abcdefghijklmnopqrstuvwxyz"), AppPassword(12,"0123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz"),AppCode(5,"ABCDEFGHIJKLMNOPQRSTUVWXYZ"),SecretKey(16, null), RandomCode(22, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789") ,AlphabeticCaptcha(6,"ABCDEFGHJKLMNPQRSTUVWXYZabcdefghikmnpqrstuvxyz"),UpperCaseCaptcha(6,"ABCDEFGHJKLMNPQRSTUVWXYZ"),NumericCaptcha(6,"123456789"),
		Captcha(6,"") {
			// Mixes four letters (upper case only when the case-insensitive captcha flag is on,
			// which is the default) with two digits from 1 to 9, then shuffles them, so letters
			// and digits land in random positions of the six-character result.
			public String generate() {
				SecureRandom random;
				try {
					random = SecureRandom.getInstance("SHA1PRNG", "SUN");
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "@@@@Exception at SecureRandom for Generator. So initializing with default provider ", e);
					random = new SecureRandom();
				}
				String captchaAlpha = null;
				if(Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.case.insensitive.captcha", "true"))){
					captchaAlpha = Generator.UpperCaseCaptcha.generate(4);
				}else{
					captchaAlpha = Generator.AlphabeticCaptcha.generate(4);
				}
				String captchaNum = Generator.NumericCaptcha.generate(2);
				// split("") breaks each part into single characters, giving six list entries to
				// shuffle.
				ArrayList<String> captchaList = new ArrayList<String>(Arrays.asList(captchaAlpha.split("")));
				captchaList.addAll(new ArrayList<String>(Arrays.asList(captchaNum.split(""))));
				// Shuffling with the SecureRandom keeps the positions of the digits unpredictable.
				Collections.shuffle(captchaList,random);
				String captchaText = "";
				for (String s : captchaList){
					captchaText += s;
				}
				return captchaText;
			}
		},  RadiusSecret(64,"!@#$%^&*()-_=+[]{}<>?|~,.0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");

		private int length = 0;
		private String charset = null;
		private Generator(int len, String cset) {
			this.length = len;
			this.charset = cset;
		}

		public String generate() {
			return generate(getLength());
		}

		/**
		 * Passes a null seed, so the generator keeps its own seeding.
		 */
		public String generate(int len) {
			return generate(len, null);
		}

		public String generate(byte[] seed) {
			return generate(getLength(), seed);
		}

		/**
		 * Every call builds a fresh SecureRandom, preferring SHA1PRNG from the SUN provider and
		 * falling back to the platform default when that provider is unavailable.
		 */
		public String generate(int len, byte[] seed) {
			SecureRandom random;
			try {
				random = SecureRandom.getInstance("SHA1PRNG", "SUN");
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "@@@@Exception at SecureRandom for Generator. So initializing with default provider ", e);
				random = new SecureRandom();
			}
			// A supplied seed is added to the generator's seed material before any output is
			// drawn.
			if (seed != null) {
				random.setSeed(seed);
			}

			// Character mode draws len independent indexes, each uniform over the charset, so
			// VerificationCode with length 7 yields seven decimal digits.
			if (this.charset != null) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < len; i++) {
					int pos = random.nextInt(this.charset.length());
					sb.append(this.charset.charAt(pos));
				}
				return sb.toString();
			}
			else {
				// Base32 carries 5 bits per character, so len characters need len * 5 / 8 bytes:
				// SecretKey's 16 gives 10 bytes, which encode to 16 Base32 characters.
				int byteSize = (len * 5) / 8;
				byte[] secretKeyInBytes = new byte[byteSize];
				random.nextBytes(secretKeyInBytes);
				return CodecUtil.BASE32_ENCODE(secretKeyInBytes);
			}
		}

		public int getLength() {
			// The length can be overridden per constant through a configuration key built from the
			// lower-cased name, such as "verificationcode.generator.length"; the enum's own length
			// is the default.
			return (Integer) AccountsConfiguration.getConfigurationTyped(this.name().toLowerCase() + ".generator.length", this.length);
		}
	}

	/**
	 * Two-level map loaded from templates.yml: lower-cased notify type name, then lower-cased
	 * template string, then the template name to use.
	 */
	private static Map<String, Map<String, String>> templateNameCache = null;

	/**
	 * Synchronized so concurrent first callers load the YAML file once; a missing or unreadable
	 * file throws and leaves the cache null.
	 */
	private static synchronized void initTemplateNameCache() throws Exception {
		if (templateNameCache == null) {
			Yaml yaml = new Yaml();
			templateNameCache = yaml.load(new FileInputStream(Main.getConfPath() + "/Accounts/templates.yml"));
		}
	}

	/**
	 * Dropping the cache makes the next getTemplateName call reload templates.yml.
	 */
	public static void clearTemplateCache() {
		templateNameCache = null;
	}

	/**
	 * Lookup is case-insensitive on both keys. When the YAML has no entry, the name is derived:
	 * template "Welcome" with a notify type named MAIL falls back to "welcome_mail".
	 */
	public static String getTemplateName(String templateStr, AccountsInternalConst.Notify nType) throws Exception {
		if (templateNameCache == null) {
			initTemplateNameCache();
		}
		if (templateNameCache != null) {
			Map<String, String> tplMap = (Map<String, String>) templateNameCache.get(nType.name().toLowerCase());
			if (tplMap != null && tplMap.containsKey(templateStr.toLowerCase())) {
				return (String) tplMap.get(templateStr.toLowerCase());
			}
		}
		return templateStr.toLowerCase() + "_" + nType.name().toLowerCase();
	}

	public static String getPortalUrl(String appName, String zaid) {
		// Appends the zaid as the portal query parameter to the app's URL, giving
		// "<appURL>?portal=<zaid>".
		return Util.getAppURL(appName) + "?portal=" + zaid;
	}

	/**
	 * Any failure while fetching the service, including a missing service, falls back to the plain
	 * app name so a mail can still be rendered.
	 */
	public static String getAppDisplayName(URI uri) {
		String appName = getAppName(uri);
		try {
			Service app = IAMProxy._getIAMInstance().getServiceAPI().getService(appName);
			return app.getDisplayName();
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error while getting for " + appName, e);
			return appName;
		}
	}

	/**
	 * Resolution order: a "send.default.template" attribute of "true" forces the server's own app;
	 * then the URI's app name; then, for calls coming from the server itself, the current
	 * request's "servicename" parameter; finally the remote app name.
	 */
	public static String getAppName(URI uri) {
		String remoteApp = uri.getRemoteAppName();
		if ("true".equals(uri.getAttribute("send.default.template"))) {
			return "AaaServer";
		}
		if (IAMUtil.isValid(uri.getAppName())) {
			return uri.getAppName();
		}
		if ("AaaServer".equalsIgnoreCase(remoteApp)) {
			HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
			if (currentRequest != null && Util.isValid(currentRequest.getParameter("servicename"))) {
				return currentRequest.getParameter("servicename");
			}
		}
		return remoteApp;
	}

	/**
	 * Does nothing for a null user or when mail is disabled; otherwise it sends a reset-password
	 * mail whose link is a RESET_PASSWORD digest that expires after the account's reset period.
	 */
	public static void sendPortalResetPasswordMail(HttpServletRequest request, AccountsProto.Account.User user, OAuthParams params) throws Exception {
		if (user != null && isMailEnabled()) {
			JSONObject dataJson = new JSONObject();
			String zaid = user.getParent().getZaid();
			// A user without emails gets an empty address, and the screen name falls back to that
			// address.
			String emailid = user.getUserEmailCount() > 0 ? user.getUserEmail(0).getEmailId() : "";
			String username = user.getScreenNameCount()>0 ? user.getScreenName(0).getScreenName() : emailid;
			String fullName = emailid;
			String firstName= IAMAgentUserUtil.getCountryBasedFirstName(user.getFirstName(), user.getLastName(), user.getCountryCode());
			String lastName= IAMAgentUserUtil.getCountryBasedLastName(user.getFirstName(), user.getLastName(), user.getCountryCode());
			// Without a first name, the address stands in for both the first and the full name;
			// otherwise the full name follows country-specific name order.
			if (!Util.isValid(firstName)) {
				firstName = emailid;
			} else {
				fullName = IAMAgentUserUtil.getFullNameAsPerCountry(user.getFirstName(), user.getLastName(), user.getCountryCode());
			}
			dataJson.put(MailConstants.FULL_NAME.toString(), fullName);
			dataJson.put(MailConstants.FIRST_NAME.toString(), firstName);
			dataJson.put("LAST_NAME", IAMUtil.isValid(lastName)?lastName:"");
			dataJson.put(MailConstants.EMAIL_ID.toString(), emailid);
			dataJson.put("USERNAME", username);
			int restPeriodHours = getResetConfirmationPeriod(zaid);
			dataJson.put(MailConstants.EXPIRY_DAYS.toString(), restPeriodHours);
			dataJson.put(MailConstants.IP_ADDRESS.toString(), request.getRemoteAddr());
			// Expiry is now plus the reset period; with the default 6 hours that adds 21,600,000
			// ms.
			long resetPeriodinMilliseconds = System.currentTimeMillis() + (restPeriodHours * 60 * 60 * 1000);
			String argsData = "";
			// argsData records email, account, user, app and generation time, and is stored inside
			// the digest together with the link.
			JSONObject json = new JSONObject();
			json.put(AccountsConstants.DigestParams.EMAIL_ID.dbValue(), emailid);
			json.put(AccountsConstants.DigestParams.ZAID.dbValue(), zaid);
			json.put(AccountsConstants.DigestParams.ZUID.dbValue(), user.getZuid());
			json.put(AccountsConstants.DigestParams.APP_NAME.dbValue(), params.getAppName());
			json.put("Generated_Time", System.currentTimeMillis());
			argsData = json.toString();
			String serviceUrl = com.adventnet.iam.internal.Util.getBackToURL(params.getAppName(), params.getRedirectUri());
			boolean isRequiredTrustedDomainCheck = false;
			// Non-client accounts always have the return URL checked against trusted domains;
			// client accounts only when their "enable.custom.domain.check" configuration is
			// "true".
			if(!ClientPortalUtil.isClientAccount(zaid)) {
				isRequiredTrustedDomainCheck = true;
			}
			if(!isRequiredTrustedDomainCheck) {
				AccountsProto.Account.AccountConfiguration conf = Accounts.getAccountConfigurationURI(zaid, "enable.custom.domain.check").GET();
				if(conf != null  &&  "true".equals(conf.getConfigValue())) {
					isRequiredTrustedDomainCheck = true;
				}
			}
			
			if(isRequiredTrustedDomainCheck) {
				// Replaces the back-to URL with the trusted URL computed for this user.
				serviceUrl = com.adventnet.iam.internal.Util.getTrustedURL(IAMUtil.getLong(user.getZuid()), serviceUrl);
			}
			AccountsProto.Account.Digest.Builder digestBuilder = AccountsProto.Account.Digest.newBuilder().setZid(user.getZuid()).setExpiryTime(resetPeriodinMilliseconds).setZidType("user").setEmailId(emailid).setServiceUrl(serviceUrl).setAppName(params.getAppName()).setArgsData(argsData).setDigestType(AccountsConstants.DigestType.RESET_PASSWORD.dbValue());
			digestBuilder.setServiceUrl(serviceUrl);
			// Client users get the client template set, all others the personal one.
			AccountsConstants.AccountType accountType = params.isClientUser() ? AccountsConstants.AccountType.CLIENT : AccountsConstants.AccountType.PERSONAL;
			SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.RESET_PASSWORD, emailid, accountType, dataJson);
			sendMail.setZaid(zaid).setZaaid(request.getParameter("zaaid")).setAppName(params.getAppName()).setLanguage(user.getLanguageCode()).setDigestBuilder(digestBuilder);
			sendMail.send();
		}
	}

	/**
	 * Unpacks the proto email and user, with country-ordered first and last names, into the
	 * detailed overload below.
	 */
	public static void resendConfirmation(AccountsProto.Account.User.UserEmail emailAddress, AccountsProto.Account account, AccountsProto.Account.User user, String appName, String givenserviceUrl) throws Exception {
		MailUtil.resendConfirmation(account, user.getZuid(), emailAddress.getEmailId(), emailAddress.getIsVerified(), user.getIdp(), 
				IAMAgentUserUtil.getCountryBasedFirstName(user.getFirstName(), user.getLastName(), user.getCountryCode()), 
				IAMAgentUserUtil.getCountryBasedLastName(user.getFirstName(), user.getLastName(), user.getCountryCode()),
				user.getLanguageCode(), user.getRegistrationIpAddress(), appName, givenserviceUrl);
	}

	/**
	 * Skipped entirely when mail is globally disabled or the address is null. The welcome mail
	 * type depends on whether the user is imported, created the account, has no password yet (for
	 * the identity provider the code compares against) and is new to the system.
	 */
	public static void resendConfirmation(AccountsProto.Account account, String zuid, String emailId, boolean isVerified, int idp, String firstName, String lastName, String languageCode, String regIpAddress, String appName, String givenserviceUrl) throws Exception {
		if (AccountsConfiguration.MAIL_ENABLED.toBooleanValue() && emailId != null) {
			AgentResourceProto.ZAID currentZAID = AgentResource.getZAIDURI(account.getZaid()).GET();
			boolean isNewUser = true;
			// For accounts whose auth type matches the literal compared here, a user whose email
			// already has a primary identity in another account counts as an existing user.
			if ("ZOHO".equalsIgnoreCase(currentZAID.getAuthType())) {
				AgentResourceProto.ZAID.ZUID primaryZUID = AuthUtil.getPrimaryZuidFromEmail(emailId);
				if (primaryZUID != null && !primaryZUID.getZaid().equals(account.getZaid())) {
					isNewUser = false;
				}
			}
			AccountsProto.Account.User.Password passwd = Accounts.getPasswordURI(account.getZaid(), zuid).GET();
			// A password is only offered by mail when none is stored and the user signs in through
			// the identity provider compared here.
			boolean sendPassword = passwd == null && idp == AccountsConstants.IdentityProvider.ZOHO.dbValue();
			SendMail.MailType mType = null;
			User user = com.adventnet.iam.internal.Util.USERAPI.getUser(IAMUtil.getLong(zuid));
			// statuses 6 and 7 mark imported users
			final boolean isImportedUser = user.getUserRealStatus() == 6 || user.getUserRealStatus() == 7;
			if (isImportedUser) {
				mType = SendMail.MailType.W_PL_ACCOUNT;
			} else if (zuid.equals(account.getCreatedBy())) {
				if (sendPassword) {
					mType = (isOTPEnabled(appName))?SendMail.MailType.W_OTP_ACCOUNT:SendMail.MailType.W_PL_ACCOUNT;
				} else {
					mType = isVerified ? SendMail.MailType.W_ACCOUNT : SendMail.MailType.W_C_ACCOUNT;
				}
			} else if (sendPassword && isNewUser) {
				mType = (isOTPEnabled(appName))?SendMail.MailType.W_OTP_USER:SendMail.MailType.W_PL_USER;
			} else {
				// The confirm-needed variant applies only to new users with an unverified address.
				mType = (isNewUser && !isVerified) ? SendMail.MailType.W_C_USER : SendMail.MailType.W_USER;
			}
			if (mType != null) {
				JSONObject dataJson = new JSONObject();
				// The full name is built from first and last name; a null first name would appear
				// as "null" here.
				String fullName = firstName + (Util.isValid(lastName) ? (" " + lastName) : "");
				dataJson.put(MailConstants.FULL_NAME.toString(), fullName);
				dataJson.put(MailConstants.FIRST_NAME.toString(), firstName);
				dataJson.put(MailConstants.LOGIN_USER_FIRST_NAME.toString(), fullName);
				String accountName = Util.isValid(account.getDisplayName()) ? account.getDisplayName() : account.getAccountName();
				dataJson.put(MailConstants.ACCOUNT_NAME.toString(), accountName);
				dataJson.put(MailConstants.ACCOUNT_TYPE.toString(), account.getAccountType());
				dataJson.put(MailConstants.EMAIL_ID.toString(), emailId);
				// Prefers the IP stored at registration and otherwise takes the one from the
				// current request URI.
				String ipAddress = Util.isValid(regIpAddress) ? regIpAddress : HandlerUtil.getIPAddressFromURI();
				dataJson.put(MailConstants.IP_ADDRESS.toString(), ipAddress);
				String supportEmail = com.adventnet.iam.internal.Util.getSupportEmailId(user);
				dataJson.put("SUPPORT_EMAILID", supportEmail);
				dataJson.put("IMPORTED_USER", isImportedUser);
				// Imported users' mails name the account creator, using the contact email when the
				// full name is not valid.
				if (isImportedUser) {
					User admin = com.adventnet.iam.internal.Util.USERAPI.getUser(IAMUtil.getLong(account.getCreatedBy()));
					if (admin != null) {
						dataJson.put("ADMIN_FULL_NAME", Util.isValid(admin.getFullName()) ? admin.getFullName() : admin.getContactEmail());
						dataJson.put("ADMIN_EMAIL_ID", admin.getContactEmail());
					}
				}
				dataJson.put("SHOW_DIGEST_URL", true);
				dataJson.put("IMG_PATH", Util.getServerHome() + File.separator + ".." + File.separator + "images");
				dataJson.put("SUPPORT_HELP_LINK", AccountsConfiguration.getConfiguration("support.help.link", "https://help.example/portal"));
				dataJson.put("SUPPORT_EMAIL_ID", supportEmail);
				dataJson.put("SHOW_QRCODE", AccountsConfiguration.ATTACH_QRCODE_MAIL.toBooleanValue());
				String abuseEmailId = AccountsConfiguration.getConfiguration("abuse.emailid", "abuse@mail.example");
				dataJson.put("ABUSE_EMAILID", abuseEmailId);
				String serviceURL = Util.getAppURL(appName);
				// A caller-supplied service URL replaces the default app URL when non-null.
				if(givenserviceUrl != null)
					serviceURL = Util.getAppURL(appName,givenserviceUrl);
				AccountsProto.Account.Digest.Builder digestBuilder = null;
				int confirmationPeriodDays = getConfirmationPeriod(account.getZaid());
				// Only mail types that carry a link get an ACCOUNT_CONFIRMATION digest; for others
				// the builder stays null.
				if (mType.hasURL()) {
					JSONObject json = new JSONObject();
					json.put(AccountsConstants.DigestParams.EMAIL_ID.dbValue(), emailId);
					json.put(AccountsConstants.DigestParams.ZAID.dbValue(), account.getZaid());
					json.put(AccountsConstants.DigestParams.ZUID.dbValue(), zuid);
					json.put(AccountsConstants.DigestParams.APP_NAME.dbValue(), appName);
					json.put("Generated_Time", System.currentTimeMillis());
					String argsData = json.toString();
					// The period is in days and the multiplier is long: the default 30 days gives
					// 30 * 86,400,000 = 2,592,000,000 ms, above the int maximum.
					long resetPeriodinMilliseconds = System.currentTimeMillis() + (confirmationPeriodDays * (24 * 60 * 60 * 1000L));
					digestBuilder = AccountsProto.Account.Digest.newBuilder().setZid(zuid).setExpiryTime(resetPeriodinMilliseconds).setArgsData(argsData).setZidType("user").setEmailId(emailId).setAppName(appName).setServiceUrl(serviceURL).setDigestType(AccountsConstants.DigestType.ACCOUNT_CONFIRMATION.dbValue());
				}
				SendMail sendMail = SendMail.getNewInstance(mType, emailId, dataJson);
				sendMail.setZaid(account.getZaid()).setAppName(appName).setLanguage(languageCode).setDigestBuilder(digestBuilder);
				sendMail.addOptData(MailConstants.EXPIRY_DAYS.toString(), confirmationPeriodDays);
				// For OTP types the generated password is stored as a one-time, non-expired
				// password before the mail goes out, so the code in the mail can be used as soon
				// as it arrives.
				if(mType.isOTP()) {
					String otp = Generator.Password.generate();
					AccountsProto.Account.User.Password p = AccountsProto.Account.User.Password.newBuilder()
							.setPassword(otp)
							.setIsOneTimePassword(true)
							.setIsPasswordExpired(false).build();
					Accounts.getPasswordURI(account.getZaid(), zuid).POST(p);
					sendMail.addOptData("ONE_TIME_PASSWORD", otp);
					sendMail.addOptData("PORTAL_URL", getPortalUrl(appName, account.getZaid()));
				}
				sendMail.send();
			}
		}
	}

	/**
	 * Returns the id of the verification code that was mailed. A still-valid code for the given
	 * old id is reused with that id, so repeated sends show the same code; otherwise a new
	 * VerificationCode is generated and stored, yielding a new id.
	 */
	public static String sendSignupOTPMailUsingVCID(String zaid,String zuid, String email, String oVcid, String lang, String validityTime) throws ResourceException {
		String verCode = null;
		String vcid = null;
		// An invalid address fails with U104 before any code is generated or stored.
		if (!IAMUtil.isValidEmailId(email)) {
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		if (Util.isValid(oVcid)) {
			AccountsProto.Account.User.UserVerificationCode oldVcidObj = com.adventnet.iam.internal.Util.getValidUserVerificationCode(zaid, zuid, oVcid);
			if (oldVcidObj != null) {
				verCode = oldVcidObj.getVerificationCode();
				vcid = oVcid;
			}
		}
		if (verCode == null) {
			verCode = Generator.VerificationCode.generate();
			vcid = SMS.addVerificationCode(zaid, zuid, email, verCode);
		}
		JSONObject userdetails = new JSONObject();
		userdetails.put("VALIDITY_TIME", validityTime);
		String countryCode = null;
		// A failed user lookup only logs, and the mail goes out with a null country code for the
		// support address.
		try{

			User user = com.adventnet.iam.internal.Util.USERAPI.getUser(email);
			countryCode = IAMUtil.isValid(user)?user.getCountry():null;
		}catch (IAMException e) {
			LOGGER.log(Level.WARNING, "Exception while fetching user {0}", new Object[] {email});
		}	
		sendSignupOTPMail(email, verCode, lang, userdetails, countryCode);
		return vcid;
	}

	/**
	 * userdetails must hold VALIDITY_TIME, since get() throws JSONException when it is absent;
	 * first name, last name and APP_NAME are optional.
	 */
	public static void sendSignupOTPMail(String email, String verCode, String lang, JSONObject userdetails, String countryCode) throws ResourceException {
		if (!IAMUtil.isValidEmailId(email)) {
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		JSONObject json = new JSONObject();
		json.put(MailConstants.EMAIL_ID.toString(), email);
		json.put(MailConstants.VERIFICATION_CODE.toString(), verCode);
		// HAS_USERNAME tells the template whether a first name is available to greet with.
		if(IAMUtil.isValid(userdetails.optString("FIRST_NAME"))){
			json.put("HAS_USERNAME", true);
			json.put(MailConstants.FIRST_NAME.toString(), userdetails.getString("FIRST_NAME"));
		}else{
			json.put("HAS_USERNAME", false);
		}
		if(IAMUtil.isValid(userdetails.optString("LAST_NAME"))){
			json.put(MailConstants.LAST_NAME.toString(),userdetails.getString("LAST_NAME") );
		}
		json.put("VALIDITY_TIME", userdetails.get("VALIDITY_TIME"));
		json.put("OTP_VALIDITY", AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue());
		json.put("IMG_PATH", Util.getServerHome() + File.separator + ".." + File.separator + "images");
		json.put("SUPPORT_EMAIL_ID", com.adventnet.iam.internal.Util.getSupportEmailId(countryCode));
		SendMail sendMail = com.zoho.accounts.internal.auth.AuthIntegrationManager.getIntegration().getMailInstance(SendMail.MailType.SIGNUP_EMAIL_CODE_CONFIRMATION, email, json);
		String serviceName = userdetails.optString("APP_NAME");
		if (Util.isValid(serviceName)) {
			sendMail.setAppName(serviceName);
		}
		// In a client portal the mail is marked as such and bound to the current portal's zaid and
		// zaaid.
		if(DataHandler.getInstance().isClientPortal()) {
			sendMail.setIsClientPortalMail(true);
			sendMail.setZaid(ClientPortalUtil.getCurrentZAID());
			sendMail.setZaaid(ClientPortalUtil.getCurrentZAAID());
		}
		sendMail.setLanguage(lang);
		sendMail.send();
	}


	/**
	 * Sends the device link or unlink notice only to users whose preference says they use the app;
	 * every exception is logged and swallowed.
	 */
	public static boolean sendDeviceLinkedMail(HttpServletRequest request,User user,AccountsProto.Account.User.UserDevice userdevice, boolean isLinked)throws JSONException{
		try{
			UserPreference userPref=user.getUserPreference();
			if(userPref!=null && userPref.isUsingApp())
			{
				JSONObject dataJson = new JSONObject();
				String userAgent=request.getHeader("user-agent");
				UserAgent ua=new UserAgent(userAgent);
				// Device details are derived from the request's user-agent header and passed to
				// the template as the device name.
				JSONObject deviceDetails = WebClientUtil.getDeviceDetails(ua,userAgent,request);
				dataJson.put("first_name", user.getDisplayName());
				dataJson.put("device_name", deviceDetails.get("Device_name"));
				dataJson.put("activated", isLinked);
				String helpDocumentLink = AccountsConfiguration.getConfiguration("mfa.help.document", "https://docs.example/accounts/help/multi-factor-authentication.html");
				dataJson.put("helplink",helpDocumentLink);
				SendMail.MailType mailtype = SendMail.MailType.MYZOHO_DEVICE_LINK_NOTIFICATION;

				dataJson.put("support_mail", com.adventnet.iam.internal.Util.getSupportEmailId(user));
				dataJson.put("serverlink", com.adventnet.iam.internal.Util.AccountsUIURLs.RESET_PWD_PAGE.getURL());
				dataJson.put("mode", AccountsInternalConst.DeviceAuthMode.getDeviceAuthMode(2));
				dataJson.put("modepref", userdevice.getPrefOption());
				String appName = com.adventnet.iam.internal.Util.getServiceName(request);
				SendMail sendMail = SendMail.getNewInstance(mailtype,user.getPrimaryEmail(), dataJson);
				sendMail.setZaid(user.getZaid()).setAppName(appName).setLanguage(user.getLanguage());
				sendMail.send();
			}
			return false;
		}
		catch(Exception ex){
			LOGGER.log(Level.WARNING,"Error while device mode link mail for ZUID "+user.getZUID() ,ex);
			return false;
		}
	}

	/**
	 * Invites an email address to a group through a GROUP_INVITATION digest link; exceptions are
	 * logged and rethrown to the caller.
	 */
	public static boolean sendGroupConfirmation(String ZGID, String emailId, String redirectUrl, String language, String messageFromUser, String ipAddress) throws Exception {
		try {
			Group g = com.adventnet.iam.internal.Util.GROUPAPI.getGroup(IAMUtil.getLong(ZGID));
			String groupName = g.getGroupName();
			com.adventnet.iam.User currentUser = IAMUtil.getCurrentUser();
			String inviterName = null;
			String inviterEmail = null;
			String inviterZuid = null;
			// With a signed-in user, that user is the inviter and must have a verified email
			// (otherwise G145); without one, the group owner is named as inviter.
			if (currentUser != null) {
				if (!IAMUtil.isValid(currentUser.getVerifiedEmail())) {
					throw new IAMException(IAMException.IAMErrorCode.G145);
				}
				inviterName = currentUser.getFullName();
				inviterEmail = currentUser.getVerifiedEmail();
				inviterZuid = currentUser.getZuid();
			} else {
				GroupMember owner = g.getOwner();
				inviterName = owner.getFullName();
				inviterZuid = String.valueOf(owner.getZUID());
				inviterEmail = com.adventnet.iam.internal.Util.USERAPI.getUser(owner.getZUID().longValue()).getVerifiedEmail();
			}
			com.adventnet.iam.User user = com.adventnet.iam.internal.Util.USERAPI.getUser(emailId);
			// The invitation return URL is used only for trusted domains; any other value is
			// replaced by the IAM URL.
			String serviceUrl = IAMUtil.isTrustedDomain(redirectUrl) ? redirectUrl : com.adventnet.iam.internal.Util.getIAMURL();
			JSONObject jsonMessage = new JSONObject();
			if(user!=null){
			jsonMessage.put("user_name", user.getDisplayName());
			}
			// Templates get "true" or "false" as text, depending on whether the invited address
			// already belongs to a user.
			jsonMessage.put("user_exist", user==null?"false":"true");
			jsonMessage.put("inviter_name", inviterName);
			jsonMessage.put("inviter_email", inviterEmail);
			jsonMessage.put("grp_name", groupName);
			jsonMessage.put("email_id", emailId);
			language = com.adventnet.iam.internal.Util.getSupportedLanguageCode(language);
			JSONObject digestData = new JSONObject();
			digestData.put(AccountsConstants.DigestParams.ZGID.dbValue(), ZGID);
			digestData.put("inviter_zuid", inviterZuid);
			// POSTing the digest returns its resource instance, which is decrypted into the token
			// placed after "/invitation/group/" in the link.
			String digest = Accounts.getDigestURI("system").POST(AccountsProto.Account.Digest.newBuilder().setZid("" + ZGID).setEmailId(emailId).setZidType("group").setEmailId(emailId).setDigestType(AccountsConstants.DigestType.GROUP_INVITATION.dbValue()).setArgsData(digestData.toString()).setServiceUrl(serviceUrl).build()).getResourceInstance();
			String url = com.adventnet.iam.internal.Util.getIAMURL() + "/invitation/group/" + CryptoUtil.EARDecryptWithBackwardCompatibility("iamsecret", digest, true);
			jsonMessage.put("invitation_url", url);
			jsonMessage.put("support_mailId", com.adventnet.iam.internal.Util.getSupportEmailId(user));
			if (Util.isValid(messageFromUser)) {
				jsonMessage.put("message", messageFromUser);
			}
			SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.GROUP_INVITATION, emailId, jsonMessage);
			sendMail.setLanguage(language);
			sendMail.send();
			LOGGER.log(Level.FINE, "Group Confirmation mail sent to {0}", emailId);
			return true;
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while sending group invitation", e);
			throw e;
		}
	}

	/**
	 * Returns the spam label reported by the anti-spam service for the mail, or an empty string
	 * when the response has no LABEL or any step fails.
	 */
	public static String checkAntiSPAM(MailContent mailContent, String zid){
		String label = "";
		try{
			String antiSpamUrl = AccountsConfiguration.getConfiguration("antispam.content.check.url", "https://antispam.example");
			String accountsProjAccessKey = AccountsConfiguration.getConfiguration("antispam.accounts.project.access.key", "YOUR_ACCESS_KEY");
			String iscSignature = SecurityUtil.sign();
			// The request path embeds the project access key; the call is authorized with the
			// system signature header added below.
			antiSpamUrl = antiSpamUrl + "/api/v1/project-apps/" + accountsProjAccessKey + "/spam-check/internal";
			JSONObject dataParams = new JSONObject();
			if(Util.isValid(zid)){
				dataParams.put("USER_ID",zid);
			}
			InternetAddress fromInet = mailContent.getFromAsInetAddress();
			dataParams.put("FROM",fromInet.getAddress());
			if(Util.isValid(fromInet.getPersonal())){
				dataParams.put("FROM_ALIAS",fromInet.getPersonal());
			}
			InternetAddress[] replyToInet = mailContent.getReplyToAsInetAddress();
			// Only the first reply-to address is reported.
			if(replyToInet != null){
				dataParams.put("REPLY_TO",replyToInet[0].getAddress());
			}
			dataParams.put("SUBJECT",mailContent.getSubject());
			HTTPMultiPartConnection connection = HTTPMultiPartConnection.getInstance(antiSpamUrl);
			connection.setConnectionTimeOut(IAMProxy._getIAMInstance().getConnectionTimeout());
			// Forwards the caller's IP in two headers only when a current request exists.
			if(IAMUtil.getCurrentRequest() != null) {
				connection.addRequestProperty("X-Forwarded-For", IAMUtil.getCurrentRequest().getRemoteAddr());
				connection.addRequestProperty("REMOTE_USER_IP", IAMUtil.getCurrentRequest().getRemoteAddr());
			}
			connection.addRequestProperty("ZS-SystemAuthorization", "SystemAuth "+iscSignature);
			connection.addFormField("event", "MAIL_CONTENT_CHECK");
			connection.addFormField("content", mailContent.getHtmlBody());
			connection.addFormField("data_params", dataParams.toString());
			String responseText = connection.getResponse();
			if(Util.isValid(responseText)){
				LOGGER.log(Level.INFO,"Antispam result for email content :: {0}",new Object[]{responseText});
				JSONObject asResponse = new JSONObject(responseText);
				if(asResponse.has("LABEL")){
					label = asResponse.getString("LABEL");
				}
			}
		}catch(Exception e){
			LOGGER.log(Level.SEVERE,"Exception while checking antiSPAM Results",e);
		}
		return label;
	}

	/**
	 * Common placeholders for code mails; VALIDITY_TIME is now plus TMP_TOKEN_VALIDTY minutes, so
	 * 10 minutes adds 600,000 ms, formatted in the user's date format.
	 */
	private static JSONObject getOTPMailConstants(com.adventnet.iam.User user, String userLanguage, String email, String code) {
		JSONObject otpJson = new JSONObject();
		DateFormat dateFormat = com.adventnet.iam.internal.Util.getUserDateFormatWithTime(user, userLanguage);
		otpJson.put(MailConstants.FIRST_NAME.toString(), user.getFirstName(true));
		otpJson.put(MailConstants.LAST_NAME.toString(), user.getLastName(true));
		otpJson.put(MailConstants.EMAIL_ID.toString(), email);
		otpJson.put(MailConstants.VERIFICATION_CODE.toString(), code);
		otpJson.put("OTP_VALIDITY", AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue());
		otpJson.put("VALIDITY_TIME", dateFormat.format(new Date(System.currentTimeMillis() + (AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue() * 60 * 1000))));
		otpJson.put("SUPPORT_EMAIL_ID", com.adventnet.iam.internal.Util.getSupportEmailId(user));
		otpJson.put("IMG_PATH", Util.getServerHome() + File.separator + ".." + File.separator + "images");
		return otpJson;
	}

	/**
	 * For accounts migrated between data centers, the mail goes to the address before location
	 * tagging when getSourceDCEmail can derive one.
	 */
	public static boolean sendSigninOTPMail(SendMail.MailType mType, com.adventnet.iam.User user, String email, String code) throws ResourceException, IAMException, JSONException {
		if(user.isDCMigratedAccount()){
			String originalEmail = getSourceDCEmail(email);
			email = IAMUtil.isValid(originalEmail)?originalEmail:email;
		}	

		String userLanguage = user.getLanguage() != null ? user.getLanguage() : Util.getDefaultLanguage();
		JSONObject json = getOTPMailConstants(user, userLanguage, email, code);
		if (mType == SendMail.MailType.VERIFICATION_USING_EMAIL_OTP) {
			json.put("SUSPISIOUS_HELP_DOC", AccountsConfiguration.SUSPISIOUS_LOGIN_LEARN_MORE.toStringValue());
		}
		String digest = null;
		UserEmail userEmail = user.getEmail(email);
		// An address that is attached but not yet confirmed gets a detach digest, so the mail can
		// offer removing it.
		if(userEmail != null && !userEmail.isConfirmed()) {
			json.put("IS_EMAIL_DETACH_REQUIRED", true);
			digest = getEmailDetachDigest(email, user.getZuid());
		}
		// The mail instance comes from the active auth integration rather than
		// SendMail.getNewInstance.
		SendMail sendMail = com.zoho.accounts.internal.auth.AuthIntegrationManager.getIntegration().getMailInstance(mType, email, json);
		sendMail.setDigest(digest);
		DataHandler dataHandler = DataHandler.getInstance();
		if (dataHandler.isClientPortal()) {
			sendMail.setIsClientPortalMail(true);
			sendMail.setZaid(ClientPortalUtil.getCurrentZAID());
			sendMail.setZaaid(ClientPortalUtil.getCurrentZAAID());
			if (IAMUtil.getCurrentRequest() != null) {
				// The service name is read from the current request only when one exists;
				// otherwise the app name stays unset.
				String serviceName = dataHandler.getServiceName(IAMUtil.getCurrentRequest());
				if (Util.isValid(serviceName)) {
					sendMail.setAppName(serviceName);
				}
			}
		}
		sendMail.setLanguage(userLanguage);
		sendMail.send();
		return true;
	}

	/**
	 * Builds on the OTP placeholders and adds the caller's digest and URL (empty strings when
	 * absent in json) plus an expiry derived from the account's digest reset period in hours.
	 */
	public static boolean sendAccountRecoveryMail(SendMail.MailType mType, com.adventnet.iam.User user, String email, String verCode, JSONObject json, AccountsInternalConst.RecoveryType recType) throws ResourceException, IAMException, JSONException {
		if (user.isDCMigratedAccount()) {
			String originalEmail = getSourceDCEmail(email);
			email = IAMUtil.isValid(originalEmail) ? originalEmail : email;
		}
		String userLanguage = user.getLanguage() != null ? user.getLanguage() : Util.getDefaultLanguage();
		DateFormat dateFormat = com.adventnet.iam.internal.Util.getUserDateFormatWithTime(user, userLanguage);

		JSONObject mailDataJson = getOTPMailConstants(user, userLanguage, email, verCode);
		int resetPeriodHours = RecoveryUtil.getDigestResetPeriodHours(user.getZaid());
		mailDataJson.put("DIGEST", json.optString("DIGEST"));
		mailDataJson.put("DIGEST_URL", json.optString("URL"));
		mailDataJson.put("DIGEST_EXPIRY_HOURS", resetPeriodHours);
		mailDataJson.put("DIGEST_VALIDITY", dateFormat.format(new Date(System.currentTimeMillis() + (resetPeriodHours * 60 * 60 * 1000))));
		mailDataJson.put("RECOVERY_TYPE", recType);
		// Any recovery type other than password is labelled "IP" in the subject.
		mailDataJson.put("SUBJECT_TYPE", AccountsInternalConst.RecoveryType.password == recType ? "PASSWORD" : "IP");
		AccountsConstants.AccountType accountType = user.isClientPortalUser() ? AccountsConstants.AccountType.CLIENT : AccountsConstants.AccountType.PERSONAL;
		String  digest = null;
		UserEmail userEmail = user.getEmail(email);
		if(userEmail != null && !userEmail.isConfirmed()) {
			mailDataJson.put("IS_EMAIL_DETACH_REQUIRED", true);
			digest = getEmailDetachDigest(email, user.getZuid());
		}
		
		SendMail sendMail = SendMail.getNewInstance(mType, email, accountType, mailDataJson);
		sendMail.setDigest(digest);
		DataHandler dataHandler = DataHandler.getInstance();
		if (dataHandler.isClientPortal()) {
			sendMail.setIsClientPortalMail(true);
			sendMail.setZaid(ClientPortalUtil.getCurrentZAID());
			sendMail.setZaaid(ClientPortalUtil.getCurrentZAAID());
			if (IAMUtil.getCurrentRequest() != null) {
				String serviceName = dataHandler.getServiceName(IAMUtil.getCurrentRequest());
				if (Util.isValid(serviceName)) {
					sendMail.setAppName(serviceName);
				}
			}
			// Portal mails show the portal app's display name as the account name.
			sendMail.addOptData("ACCOUNT_NAME", ClientPortalUtil.getAppDisplayName());
		}
		sendMail.setLanguage(userLanguage);
		sendMail.send();
		return true;
	}

	/**
	 * The type argument selects how the domain is proved: 0 attaches an HTML file holding cName, 1
	 * passes cName as RANDOM_STRING, 2 as TXT_VALUE; other values add no proof data.
	 */
	public static boolean sendDomainVerificationLink(com.adventnet.iam.User user, String email, String domain, String mailDigestUrl, String cName, AccountsInternalConst.RecoveryType recType, SendMail.MailType mType, int type) throws IAMException {
		String userLanguage = user.getLanguage() != null ? user.getLanguage() : Util.getDefaultLanguage();
		DateFormat dateFormat = com.adventnet.iam.internal.Util.getUserDateFormatWithTime(user, userLanguage);
		int resetPeriodHours = RecoveryUtil.getDigestResetPeriodHours(user.getZaid());
		JSONObject mailDataJson = new JSONObject();
		mailDataJson.put(MailConstants.FIRST_NAME.toString(), user.getFirstName(true));
		mailDataJson.put(MailConstants.EMAIL_ID.toString(), user.getPrimaryEmail());
		switch (type) {
			case 0:
				// cName is turned into bytes with the platform default charset for the attachment
				// content.
				Attachment attachment = new Attachment(ByteString.copyFrom(cName.getBytes()), "zoho-domain-verification.html", "text/html");
				mailDataJson.put("ATTACHMENTS", new JSONArray().put((Object) attachment));
				// Tells the user where the uploaded file must be reachable, always over plain
				// http.
				mailDataJson.put("HTML_NAME", "http://" + domain + "/" + "zoho-domain-verification.html");
				break;
			case 1:
				mailDataJson.put(MailConstants.RANDOM_STRING.toString(), cName);
				break;
			case 2:
				mailDataJson.put("TXT_VALUE", cName);
				break;
		}
		mailDataJson.put("DOMAIN", domain);
		mailDataJson.put("TTL", AccountsConfiguration.DOMAIN_VERIFICATION_TTL.toIntValue());
		mailDataJson.put("POINT_TO", IAMUtil.getDomainCNAMEDestination());
		mailDataJson.put("SUPPORT_EMAIL_ID", com.adventnet.iam.internal.Util.getSupportEmailId(user));
		mailDataJson.put("DIGEST_URL", mailDigestUrl);
		mailDataJson.put("DIGEST_EXPIRY_HOURS", resetPeriodHours);
		// A null recovery type, as passed by the AMFA variant, also yields "IP".
		mailDataJson.put("SUBJECT_TYPE", AccountsInternalConst.RecoveryType.password == recType ? "PASSWORD" : "IP");
		mailDataJson.put("DIGEST_VALIDITY", dateFormat.format(new Date(System.currentTimeMillis() + (resetPeriodHours * 60 * 60 * 1000))));
		mailDataJson.put("RECOVERY_TYPE", recType);
		mailDataJson.put("VERIFICATION_TYPE", type);
		SendMail sendMail = SendMail.getNewInstance(mType, email, AccountsConstants.AccountType.ORG, mailDataJson);
		sendMail.setLanguage(userLanguage);
		sendMail.send();
		return true;
	}

	/**
	 * The domain verification mail of a sign-in that verifies the user's domain (AMFA): as the
	 * recovery mail, with no recovery type.
	 */
	public static boolean sendAMFADomainVerificationLink(com.adventnet.iam.User user, String email, String domain, String mailDigestUrl, String cName, SendMail.MailType mType, int type) throws IAMException {
		// Delegates with a null recovery type.
		return sendDomainVerificationLink(user, email, domain, mailDigestUrl, cName, null, mType, type);
	}
	
	/**
	 * Returns the decrypted digest for detaching the email, or null when lookup, creation or
	 * decryption fails.
	 */
	public static String getEmailDetachDigest(String email, String zuid) {
		String digest = null;
		try {
			// Looks for an unexpired digest of this user whose type is account confirmation or
			// email detach.
			AccountsProto.Account.Digest digestObj = (AccountsProto.Account.Digest)RestProtoUtil.GET(Accounts.getDigestURI("system").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.DIGEST.ZID, Criteria.Comparator.EQUALS, zuid).and(new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, Criteria.Comparator.IN, new Object[] {
									AccountsConstants.DigestType.ACCOUNT_CONFIRMATION.dbValue(),
									AccountsConstants.DigestType.EMAIL_DETACH_DIGEST.dbValue()
								})).and(new Criteria(Accounts.RESOURCE.DIGEST.EXPIRY_TIME, Criteria.Comparator.GREATER_THAN, System.currentTimeMillis())))
							.build());
			// A missing or already validated digest is replaced by a new detach digest lasting
			// CONFIRMATION_PERIOD days, using a long multiplier so 30 days gives 2,592,000,000 ms.
			if (digestObj == null || digestObj.getIsValidated()) {
				long expiryTime = System.currentTimeMillis() + (AccountsConfiguration.CONFIRMATION_PERIOD.toIntValue() * 86400000L);
				com.zoho.accounts.AccountsProto.Account.Digest.Builder digestBuilder = AccountsProto.Account.Digest.newBuilder().setZid(zuid).setExpiryTime(expiryTime).setDigestType(AccountsConstants.DigestType.EMAIL_DETACH_DIGEST.dbValue()).setEmailId(email).setZidType("user");
				digest = CryptoUtil.EARDecrypt(AccountsInternalConst.AccountsEARLabel.IAM_SECRET_KEYLABEL.getLabel(), Accounts.getDigestURI("system").POST(digestBuilder.build()).getResourceInstance(), true);
			} else {
				digest = CryptoUtil.EARDecrypt(AccountsInternalConst.AccountsEARLabel.IAM_SECRET_KEYLABEL.getLabel(), digestObj.getDigest(), true);
			}
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Exception occured while decrypting digest ", ex);
		}
		return digest;
	}

	/**
	 * Both patterns are compiled once from the location in effect on first use and then reused.
	 */
	private static Pattern dcMigSuffixPattern = null;
	private static Pattern dcMigPrefixPattern = null;
	
	public static String getSourceDCEmail(String email) {
		if (IAMUtil.isValidEmailId(email)) {
			try {
				String dc = (DCLUtil.getLocation()).toLowerCase();
				if (dcMigSuffixPattern == null) {
					// Matches the location as a whole word between "@" and a following dot.
					dcMigSuffixPattern = Pattern.compile("^.+(@(\\b" + dc + "\\b)\\.).+$");
				}
				if (dcMigSuffixPattern != null && dcMigSuffixPattern.matcher(email).matches()) {
					return email.replace("@" + dc + ".", "@");
				} 
				else {
					if (dcMigPrefixPattern == null) {
						// Matches "+<location>@" right before the domain.
						dcMigPrefixPattern = Pattern.compile("^.+(\\+(\\b" + dc + "\\b)@).+$");
					}
					if (dcMigPrefixPattern != null && dcMigPrefixPattern.matcher(email).matches()) {
						return email.replace("+" + dc + "@", "@");
					}
				}
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "Exception while parsing patterns", ex);
			}
			return null;
		}
		return null;
	}
}
