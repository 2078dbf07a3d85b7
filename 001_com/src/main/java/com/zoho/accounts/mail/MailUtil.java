/*
 * Builds and dispatches the server's notification mails and supplies the values those mails need:
 * sender address, charset, template names, expiry periods, generated codes and per-mail data maps.
 * Each send method follows the same path: collect placeholder values into a JSONObject keyed
 * mostly by MailConstants names, optionally prepare a Digest builder for a link that expires, then
 * hand both to a SendMail instance and call send(). Generator produces passwords, verification
 * codes, captchas and base32 secrets from SecureRandom. The YAML template-name map is cached in a
 * static field that is loaded lazily and dropped by clearTemplateCache(). The isMailEnabled checks
 * gate some, but not all, of the send paths.
 */
package com.zoho.accounts.mail;

import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.Group;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.PartnerAccount;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.VO;
import com.adventnet.iam.internal.PartnerAccountUtil;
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
import com.zoho.accounts.agent.AuthUtil;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.phone.SMS;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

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

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.yaml.snakeyaml.Yaml;

/**
 * Holds only static helpers and two nested enums, so there is no instance state apart from the
 * template-name cache and the MailConstants lookup map.
 */
public class MailUtil {

	private static final Logger	LOGGER	= Logger.getLogger(MailUtil.class.getName());

	/**
	 * Placeholder keys used in the mail data JSON; each constant's string form is identical to its
	 * name, so toString() gives the key written into the data map.
	 */
	public enum MailConstants  {
		
		/**
		 * The boolean passed with each key sets isEncode(); here the name and email style keys
		 * (FULL_NAME, FIRST_NAME, ACCOUNT_NAME, EMAIL_ID, LOGIN_USER_FIRST_NAME, APPACCOUNT_NAME,
		 * LAST_NAME) are true and the rest false.
		 */
		FULL_NAME("FULL_NAME", true), FIRST_NAME("FIRST_NAME", true), ACCOUNT_NAME("ACCOUNT_NAME", true), 
		ACCOUNT_TYPE("ACCOUNT_TYPE", false), EMAIL_ID("EMAIL_ID", true), IP_ADDRESS("IP_ADDRESS", false),
		EXPIRY_DAYS("EXPIRY_DAYS", false), GROUP_DESCRIPTION("GROUP_DESCRIPTION", false), URL("URL", false),
		SUBJECT("SUBJECT", false), IP_COUNTRY("IP_COUNTRY", false), LOGIN_USER_FIRST_NAME("LOGIN_USER_FIRST_NAME", true),
		VERIFICATION_CODE("VERIFICATION_CODE", false), APPACCOUNT_NAME("APPACCOUNT_NAME", true), RANDOM_STRING("RANDOM_STRING", false),
		LAST_NAME("LAST_NAME", true);
		
		private String literalVal = null;
		/**
		 * Fixed per constant at construction; callers read it through isEncode() to decide whether
		 * the substituted value needs encoding.
		 */
		private boolean encode = false;
		
		MailConstants(String literalVal, boolean encode) {
			this.literalVal = literalVal;
			this.encode = encode;
		}
		
		@Override
		public String toString() {
			return literalVal;
		}
		
		public boolean isEncode() {
			return encode;
		}

		/**
		 * Reverse index from the literal key to its constant, filled by initialize() on first
		 * lookup rather than in a static initializer.
		 */
		private static Map<String, MailConstants> mailConstantsMap = null;

		public static void initialize() { // To overcome the circular dependency b/w these two class of vars and method while class load time.
			if (mailConstantsMap == null) {
				mailConstantsMap = new HashMap<String, MailConstants>();
				for(MailConstants mc: values()){
					mailConstantsMap.put(mc.toString(), mc);
				}
			}
		}
		

		/**
		 * Returns the constant whose literal equals the argument, or null for an unknown key such
		 * as "USERNAME", which is written into some data maps but has no constant here.
		 */
		public static MailConstants getMailConstant(String mailConstant) {
			if (mailConstantsMap == null) {
				initialize();
			}
			return mailConstantsMap.containsKey(mailConstant) ? mailConstantsMap.get(mailConstant): null;
		}
	}
	
	/**
	 * Only the exact code "ja" selects ISO-2022-JP; every other language, including null, gets
	 * UTF-8.
	 */
	public static String getCharacterEncoding(String language) {
		if ("ja".equals(language)) {
			return AccountsConstants.CharacterEncoding.ISO_2022_JP.getValue();
		}
		return AccountsConstants.CharacterEncoding.UTF_8.getValue();
	}
	
	/**
	 * A JVM system property with the MAIL_SMTP_FROM config name overrides the configured sender,
	 * and the configured value is used only when that property is missing or fails Util.isValid.
	 */
	public static String getSender() {
		String senderAddress = System.getProperty(AccountsConfiguration.MAIL_SMTP_FROM.getConfigName());
		return Util.isValid(senderAddress) ? senderAddress : (String) AccountsConfiguration.MAIL_SMTP_FROM.getValue();
	}

	/**
	 * Parses the address with InternetAddress, so a malformed string throws AddressException
	 * before the personal name is re-encoded.
	 */
	public static InternetAddress getInternetAddress(String email) throws AddressException {
		InternetAddress internetAddress = new InternetAddress(email);

		setPersonalInInternetAddress(internetAddress);

		return internetAddress;
	}

	/**
	 * Re-applies the display name with an explicit UTF-8 charset so non-ASCII names are encoded in
	 * the header; an address with no personal part is left untouched, and an encoding failure is
	 * logged without rethrowing.
	 */
	public static void setPersonalInInternetAddress(InternetAddress internetAddress) {
		String personal = internetAddress.getPersonal();

		if(personal != null) {
			try {
				internetAddress.setPersonal(personal, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LOGGER.log(Level.WARNING, "Exception while setting personal ", e);
			}
		}
	}

	/**
	 * Same checks as the URI overload with no URI, so only the current-URI flag and the global
	 * config can decide the result.
	 */
	public static boolean isMailEnabled() {
		return isMailEnabled(null);
	}

	/**
	 * Disable flags win over enable flags: the current URI's mail-disabled flag is checked first,
	 * then the passed URI's, and only after both pass can either enable path return true.
	 */
	public static boolean isMailEnabled(URI uri) {
		boolean rv = false;
		// used for isolated iam server context (override and disable all mail sending for the isolated server)
		if (URI.getCurrentURI() != null && URI.getCurrentURI().isMailDisabled()) {
			return false;
		}
		if (uri != null && uri.isMailDisabled()) { // to override across all iam-servers (use whenever this flag should be honoured irrespective of the call context)
			return false;
		}
		// The normal enable path needs both the MAIL_ENABLED config and an IAM3 context; when
		// either is false the URI attribute below is the only remaining way to enable mail.
		if (AccountsConfiguration.MAIL_ENABLED.toBooleanValue() && Util.isIAM3Context()) {
			rv = true;
		} else if (uri != null && "true".equalsIgnoreCase((String)uri.getAttribute("send.mail"))) {
			rv = true;
		}
		return rv;
	}

	/**
	 * Account-level override with a default of 30; resendConfirmation treats the value as days. A
	 * non-numeric configured value makes Integer.parseInt throw NumberFormatException.
	 */
	public static int getConfirmationPeriod(String zaid) {
		return Integer.parseInt(CSUtil.getAccountConfiguration(zaid, AccountsConfiguration.CONFIRMATION_PERIOD.getConfigName(), "30"));
	}

	/**
	 * Reset-link lifetime in hours, defaulting to 6 when the account has no
	 * "resetpassword.url.expiry.hours" setting; non-numeric values throw NumberFormatException.
	 */
	public static int getResetConfirmationPeriod(String zaid) {
		return Integer.parseInt(CSUtil.getAccountConfiguration(zaid, "resetpassword.url.expiry.hours", "6"));
	}

	/**
	 * This method is used to get the default language configured for the account<br/>
	 * if the account has not been configured for any language, the server default language is used<br/>
	 * @return default language code
	 */
	public static String getDefaultLanguage(String zaid) {
		return CSUtil.getAccountConfiguration(zaid, AccountsConfiguration.DEFAULT_LANGUAGE.getConfigName(), Util.getDefaultLanguage());
	}

	public static String getLogoUrl(String zaid) {
		return PhotoUtil.getPhotoURL(new PhotoUtil.PhotoRequestInfo(zaid, PhotoUtil.Type.ACCOUNT,PhotoUtil.Size.THUMBNAIL), true);
	}

	public static String getAppLogoUrl(String appName) {
		AppResourceProto.App app = Util.getApp(appName);
		// An unknown app name yields an empty string rather than null, so templates can insert the
		// result directly.
		return app != null ? app.getLogoUrl() : "";
	}
	/**
		* This method is used to find out whether the app is enabled for OTP during authentication or not
		* 
		* @param appName - Name of the app
		* @return boolean - true - otp is enabled for the app, otherwise false
		*/
		public static boolean isOTPEnabled(String appName) throws ResourceException{
			AppConfiguration appConfiguration = AppConfiguration.getInstance(appName);
			// An app with no configuration, or with SEND_OTP missing or not equal to "true"
			// ignoring case, is treated as OTP-disabled.
			if (appConfiguration != null) {
				String otpEnabled =  appConfiguration.getValue(AppConfiguration.Config.SEND_OTP);
				return "true".equalsIgnoreCase(otpEnabled);
			}
			return false;
		}
	
	/**
	 * Each constant carries a default length and a character set; generate() draws that many
	 * characters uniformly from the set, while a null set switches to base32-encoded random bytes.
	 */
	public enum Generator {
		Password(8, "!@#$%&*_-+=?0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"),
		VerificationCode(7, "0123456789"),
		RecoveryCode(12, "0123456789abcdefghijklmnopqrstuvwxyz"),
		AppPassword(12, "0123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz"), // I, O, l & o excluded.
		AppCode(5, "ABCDEFGHIJKLMNOPQRSTUVWXYZ"),
		/**
		 * With a null charset, generate(int, byte[]) takes the byte branch: 16 characters means
		 * 16*5/8 = 10 random bytes before encoding.
		 */
		SecretKey(16, null), // no charset: base32 encoded random bytes
		RandomCode(22, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"),
		AlphabeticCaptcha(6, "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghikmnpqrstuvxyz"), // I, O, j, l, o, w excluded
        UpperCaseCaptcha(6, "ABCDEFGHJKLMNPQRSTUVWXYZ"), // I, O excluded
		NumericCaptcha(6, "123456789"), // 0 excluded
		/**
		 * Overrides generate() to combine 4 letters and 2 digits from the captcha generators below
		 * and shuffle them, so the digits can land anywhere in the 6-character result.
		 */
		Captcha(6, "") {
            @Override
            public String generate() {
                SecureRandom random;
                try {
                    random = SecureRandom.getInstance("SHA1PRNG", "SUN");
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "@@@@Exception at SecureRandom for Generator. So initializing with default provider ", e);
                    random = new SecureRandom();
                }
                String captchaAlpha = null;
                // The config key defaults to "true", so unless it is turned off the letters come
                // from UpperCaseCaptcha, which suits case-insensitive checking.
                if (Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.case.insensitive.captcha", "true"))) {
                    captchaAlpha = UpperCaseCaptcha.generate(4);
                } else {
                    captchaAlpha = AlphabeticCaptcha.generate(4); // 4 letters, followed by 2 digits
                }
                String captchaNum = NumericCaptcha.generate(2);
                // Splitting on the empty string breaks each generated string into one-character
                // strings so the letters and digits can be shuffled together as a list.
                ArrayList<String> captchaList = new ArrayList<>(Arrays.asList(captchaAlpha.split("")));
                captchaList.addAll(new ArrayList<>(Arrays.asList(captchaNum.split("")))); // Adding num to alpha captcha
                // Shuffles with the same SecureRandom instance, so the position of the digits is
                // drawn from that generator rather than from Collections' default Random.
                Collections.shuffle(captchaList, random); // Randomizing the data
                String captchaText = "";
                for (String s : captchaList) {
                    captchaText += s;
                }
                return captchaText;
            }
        };

		/**
		 * Default output length and alphabet set by the constructor; null charset means base32
		 * output and the length is then a character count of the encoded result.
		 */
		private int length = 0;
		private String charset = null;

		Generator(int len, String cset) {
			length = len;
			charset = cset;
		}

		/**
		 * Uses the constant's own length, e.g. VerificationCode yields 7 digits and RecoveryCode
		 * 12 lowercase alphanumerics.
		 */
		public String generate() {
			return generate(length);
		}

		public String generate(int len) {
			return generate(len, null);
		}
		
		public String generate(byte[] seed) {
			return generate(this.length, seed);
		}
		
		/**
		 * Core generator that every other overload reaches; it asks for the SUN SHA1PRNG and falls
		 * back to the platform default SecureRandom when that provider or algorithm is
		 * unavailable.
		 */
		public String generate(int len, byte[] seed) {
			SecureRandom random;
			try {
				random = SecureRandom.getInstance("SHA1PRNG", "SUN");
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "@@@@Exception at SecureRandom for Generator. So initializing with default provider ", e);
				random = new SecureRandom();
			}
			// The seed is applied before any value is drawn; with the SUN SHA1PRNG a seed set
			// before first use fixes the sequence, so equal seeds give equal output, while a
			// fallback default instance may mix the seed in instead.
			if (seed != null) {
				random.setSeed(seed);
			}
			if (charset != null) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < len; i++) {
					// nextInt(bound) picks each index uniformly in [0, charset.length()), so every
					// character of the set is equally likely; a zero-length charset makes nextInt
					// throw IllegalArgumentException.
					int pos = random.nextInt(charset.length());
					sb.append(charset.charAt(pos));
				}
				return sb.toString();
			} else {
				// Each base32 character carries 5 bits, so len*5/8 bytes are drawn; for the
				// default 16 this is 10 bytes, 80 bits, which is exactly 16 characters of 5 bits.
				// Integer division rounds down when len*5 is not a multiple of 8.
				int byteSize = len * 5 / 8; //each char will consume 5 bits.
				byte[] secretKeyInBytes = new byte[byteSize];
				random.nextBytes(secretKeyInBytes);
				return CodecUtil.BASE32_ENCODE(secretKeyInBytes);
			}
		}
	}

	/**
	 * Maps a lowercased Notify name to a map from lowercased template keys to template names, as
	 * read from templates.yml; null means not loaded yet.
	 */
	private static Map<String, Map<String, String>> templateNameCache = null;

	/**
	 * Synchronized and re-checks for null so that concurrent first callers parse the YAML file
	 * only once; a missing or unreadable file propagates as an exception and leaves the cache
	 * null.
	 */
	private static synchronized void initTemplateNameCache() throws Exception {
		if (templateNameCache == null) {
			Yaml yaml = new Yaml();
			templateNameCache = (Map<String, Map<String, String>>) yaml.load(new FileInputStream(Main.getConfPath() + "/Accounts/templates.yml"));
		}
	}

	/**
	 * Setting the field to null makes the next getTemplateName call reload templates.yml from the
	 * conf path.
	 */
	public static void clearTemplateCache() {
		templateNameCache = null;
	}

	/**
	 * Looks up the template name in the YAML map under the lowercased notify type and then the
	 * lowercased template key; both lookups are case-insensitive for the caller because of the
	 * lowercasing.
	 */
	public static String getTemplateName(String templateStr, AccountsInternalConst.Notify nType) throws Exception {
		if (templateNameCache == null) {
			initTemplateNameCache();
		}
		if (templateNameCache != null) {
			Map<String, String> tplMap = templateNameCache.get(nType.name().toLowerCase());
			if (tplMap != null && tplMap.containsKey(templateStr.toLowerCase())) {
				return tplMap.get(templateStr.toLowerCase());
			}
		}
		// When no mapping exists the name is derived: templateStr "Welcome" with a constant whose
		// name() is "ABC" gives "welcome_abc".
		return templateStr.toLowerCase()+"_"+nType.name().toLowerCase();
	}

	public static String getPortalUrl(String appName, String zaid) {
		return Util.getAppURL(appName) + "?portal=" + zaid;
	}

	/**
	 * Any failure while resolving the service, including a service that cannot be found, is logged
	 * and the internal app name is returned instead.
	 */
	public static String getAppDisplayName(URI uri) {
		String appName = getAppName(uri);
		try {
			Service app = IAMProxy._getIAMInstance().getServiceAPI().getService(appName);
			return app.getDisplayName();
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error while getting for "+appName, e);
		}
		return appName;
	}

	/**
	 * Precedence: the "send.default.template" attribute forces "AaaServer", then the URI's own app
	 * name, then, when the remote app is "AaaServer", the current request's "servicename"
	 * parameter, and otherwise the remote app name itself.
	 */
	public static String getAppName(URI uri) {
			String remoteApp = uri.getRemoteAppName();
			if("true".equals(uri.getAttribute("send.default.template"))) {
				return "AaaServer";
			}
			else if(IAMUtil.isValid(uri.getAppName())) {
				return uri.getAppName();
			}
			else if("AaaServer".equalsIgnoreCase(remoteApp)) {
				// Fall back to the servicename parameter of the current request.
				HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
				// This fallback applies only inside a request thread; without a current request or
				// parameter the method falls through to return the remote app name.
				if(currentRequest != null && Util.isValid(currentRequest.getParameter("servicename"))) {
					return currentRequest.getParameter("servicename");
				}
			}
			return remoteApp;
	}
	
	/**
	 * Sends the reset-password mail for a portal user only when a user is given and mail is
	 * enabled; it fills the placeholders, builds a RESET_PASSWORD digest that expires after the
	 * account's reset period, and passes both to SendMail.
	 */
	public static void sendPortalResetPasswordMail(HttpServletRequest request, AccountsProto.Account.User user, OAuthParams params) throws Exception{
		if (user != null && MailUtil.isMailEnabled()) {
			JSONObject dataJson = new JSONObject();
			String zaid = user.getParent().getZaid();
			// A user without emails gets "" as email, and a user without screen names uses the
			// email as username.
			String emailid = user.getUserEmailCount() > 0 ? user.getUserEmail(0).getEmailId() : "";
			String username = user.getScreenNameCount() > 0 ? user.getScreenName(0).getScreenName() : emailid;
			// First and full name fall back to the email when no valid first name exists; the last
			// name is appended only when it is valid.
			String firstName = emailid;
			String fullName = emailid;
			if(Util.isValid(user.getFirstName())){
				firstName = user.getFirstName();
				fullName = user.getFirstName()+ (Util.isValid(user.getLastName()) ? " "+user.getLastName() :"");
			}
			dataJson.put(MailConstants.FULL_NAME.toString(), fullName);
			dataJson.put(MailConstants.FIRST_NAME.toString(), firstName);
			dataJson.put("LAST_NAME", Util.isValid(user.getLastName()) ? user.getLastName() : "");
			dataJson.put(MailConstants.EMAIL_ID.toString(), emailid);
			dataJson.put("USERNAME", username);
			// The same hour count is shown to the user as EXPIRY_DAYS and turned into the digest
			// expiry; with the default 6 hours the expiry is now + 6*60*60*1000 = 21,600,000 ms.
			int restPeriodHours = getResetConfirmationPeriod(zaid);
			dataJson.put(MailConstants.EXPIRY_DAYS.toString(), restPeriodHours);
			dataJson.put(MailConstants.IP_ADDRESS.toString(), request.getRemoteAddr());
			long resetPeriodinMilliseconds = System.currentTimeMillis() + (restPeriodHours*60*60*1000);
			String argsData = "";
			// The digest's argsData records email, zaid, zuid, app name and generation time as a
			// JSON string.
			JSONObject json = new JSONObject();
			json.put(AccountsConstants.DigestParams.EMAIL_ID.dbValue(), emailid);
			json.put(AccountsConstants.DigestParams.ZAID.dbValue(), zaid);
			json.put(AccountsConstants.DigestParams.ZUID.dbValue(), user.getZuid());
			json.put(AccountsConstants.DigestParams.APP_NAME.dbValue(), params.getAppName());
			json.put("Generated_Time", System.currentTimeMillis());
			argsData = json.toString();
			
			String serviceUrl = com.adventnet.iam.internal.Util.getBackToURL(params.getAppName(), params.getRedirectUri());
	        boolean isRequiredTrustedDomainCheck = false;
	        // The redirect URL is passed through getTrustedURL for every non-client account, and
	        // for client accounts only when their "enable.custom.domain.check" configuration is
	        // exactly "true".
	        if(!ClientPortalUtil.isClientAccount(zaid)) {
	        	isRequiredTrustedDomainCheck = true;
	        }
	        
	        if(!isRequiredTrustedDomainCheck) {
	        	AccountsProto.Account.AccountConfiguration conf = Accounts.getAccountConfigurationURI(zaid, "enable.custom.domain.check").GET();
	        	if(conf != null && ("true").equals(conf.getConfigValue())) {
	        		isRequiredTrustedDomainCheck = true;
	        	}
	        }
	        
	        if(isRequiredTrustedDomainCheck) {
	        	serviceUrl = com.adventnet.iam.internal.Util.getTrustedURL(IAMUtil.getLong(user.getZuid()), serviceUrl);
	        }
	        
			AccountsProto.Account.Digest.Builder digestBuilder = AccountsProto.Account.Digest.newBuilder().setZid(user.getZuid()).setExpiryTime(resetPeriodinMilliseconds)
					.setZidType("user").setEmailId(emailid).setServiceUrl(serviceUrl)
					.setAppName(params.getAppName()).setArgsData(argsData).setDigestType(AccountsConstants.DigestType.RESET_PASSWORD.dbValue());
			digestBuilder.setServiceUrl(serviceUrl);
			// Client-user OAuth params send the mail as a CLIENT account type, everyone else as
			// PERSONAL, which SendMail receives alongside the mail type.
			AccountsConstants.AccountType accountType = params.isClientUser() ? AccountsConstants.AccountType.CLIENT : AccountsConstants.AccountType.PERSONAL;
			SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.RESET_PASSWORD, emailid, accountType, dataJson);
			sendMail.setZaid(zaid).setZaaid(request.getParameter("zaaid")).setAppName(params.getAppName()).setLanguage(user.getLanguageCode())
					.setDigestBuilder(digestBuilder);
			sendMail.send();
		}
	}
	
	/**
	 * Unpacks the stored user and email record into the flat overload below; user.getIdp() is what
	 * decides whether a password mail is possible there.
	 */
	public static void resendConfirmation(AccountsProto.Account.User.UserEmail emailAddress, AccountsProto.Account account, AccountsProto.Account.User user, String appName,String givenserviceUrl) throws Exception {
		resendConfirmation(account, user.getZuid(), emailAddress.getEmailId(), emailAddress.getIsVerified(), user.getIdp(), user.getFirstName(),
				user.getLastName(), user.getLanguageCode(), user.getRegistrationIpAddress(), appName,givenserviceUrl);
	}

	/**
	 * Chooses a welcome or confirmation mail type from the user's state, fills account and user
	 * placeholders, attaches an ACCOUNT_CONFIRMATION digest when the type carries a link, and sets
	 * a new one-time password first when the type is an OTP mail.
	 */
	public static void resendConfirmation(AccountsProto.Account account, String zuid, String emailId, boolean isVerified, int idp, String firstName,
										  String lastName, String languageCode, String regIpAddress, String appName,String givenserviceUrl) throws Exception {
		// Returns without sending when mail is disabled in config or no email is given; unlike
		// isMailEnabled this ignores URI flags.
		if (!AccountsConfiguration.MAIL_ENABLED.toBooleanValue() || emailId == null){
			return;
		}
		AgentResourceProto.ZAID currentZAID = AgentResource.getZAIDURI(account.getZaid()).GET();
		boolean isNewUser = true;
		// Only for the auth type checked here is the email looked up globally; if its primary zuid
		// belongs to a different zaid the user is treated as existing.
		if("ZOHO".equalsIgnoreCase(currentZAID.getAuthType())){
			AgentResourceProto.ZAID.ZUID primaryZUID = AuthUtil.getPrimaryZuidFromEmail(emailId);
			// A primary ZUID belonging to another account means the user is not new
			if(primaryZUID != null && !primaryZUID.getZaid().equals(account.getZaid())){
				isNewUser = false;
			}
		}
		AccountsProto.Account.User.Password passwd = Accounts.getPasswordURI(account.getZaid(), zuid).GET(); //TODO check what is case in case of recovering deleted account
		// A password mail is possible only when no password record exists and the identity
		// provider is the built-in one.
		boolean sendPassword = passwd == null && idp == AccountsConstants.IdentityProvider.ZOHO.dbValue();
		SendMail.MailType mType = null;
		User user = com.adventnet.iam.internal.Util.USERAPI.getUser(IAMUtil.getLong(zuid));
		// User real status 6 or 7 marks an imported user, who always gets W_PL_ACCOUNT regardless
		// of the other flags.
		boolean isImportedUser = (user.getUserRealStatus() == 6 || user.getUserRealStatus() == 7 ); //Reset Flag and Non-Using accounts
		if (isImportedUser) {
			mType = SendMail.MailType.W_PL_ACCOUNT; // From imported users: User has bulk data import option for his own account
		} else if (zuid.equals(account.getCreatedBy())) {
			if(sendPassword){
				mType = isOTPEnabled(appName) ? SendMail.MailType.W_OTP_ACCOUNT : SendMail.MailType.W_PL_ACCOUNT;
			}
			else{
				mType = isVerified ? SendMail.MailType.W_ACCOUNT : SendMail.MailType.W_C_ACCOUNT;
			}
		} else if(sendPassword && isNewUser) {
			mType = isOTPEnabled(appName) ? SendMail.MailType.W_OTP_USER : SendMail.MailType.W_PL_USER;
		}else{
			mType = isNewUser && !isVerified ? SendMail.MailType.W_C_USER : SendMail.MailType.W_USER;
		}	
		
		if (mType != null) {
			JSONObject dataJson = new JSONObject();
			// A null firstName yields the text "null" in the full name, because string
			// concatenation converts it.
			String fullName = firstName+( Util.isValid(lastName) ? " "+lastName :"");
			dataJson.put(MailConstants.FULL_NAME.toString(), fullName);
			dataJson.put(MailConstants.FIRST_NAME.toString(), firstName);
			dataJson.put(MailConstants.LOGIN_USER_FIRST_NAME.toString(), fullName);
			String accountName = Util.isValid(account.getDisplayName()) ?  
									account.getDisplayName() : account.getAccountName();
			dataJson.put(MailConstants.ACCOUNT_NAME.toString(), accountName);
			dataJson.put(MailConstants.ACCOUNT_TYPE.toString(), account.getAccountType()); 
			dataJson.put(MailConstants.EMAIL_ID.toString(), emailId);
			// The registration IP from the user record is preferred; only when it is missing is
			// the IP taken from the current URI context.
			String ipAddress = Util.isValid(regIpAddress) ? regIpAddress : HandlerUtil.getIPAddressFromURI();
			dataJson.put(MailConstants.IP_ADDRESS.toString(), ipAddress);
			
			String supportEmail = com.adventnet.iam.internal.Util.getSupportEmailId(user);
			dataJson.put("SUPPORT_EMAILID", supportEmail);
			
			dataJson.put("IMPORTED_USER", isImportedUser);
			// Imported users are told who created the account; the admin's full name falls back to
			// the primary email when invalid.
			if(isImportedUser) {
				User admin = com.adventnet.iam.internal.Util.USERAPI.getUser(IAMUtil.getLong(account.getCreatedBy()));
				if(admin != null) {
					dataJson.put("ADMIN_FULL_NAME", Util.isValid(admin.getFullName()) ? admin.getFullName() : admin.getPrimaryEmail() );
					dataJson.put("ADMIN_EMAIL_ID", admin.getPrimaryEmail());
				}
			}
			
			dataJson.put("SHOW_DIGEST_URL", true);
			dataJson.put("IMG_PATH", Util.getServerHome()+File.separator+".."+File.separator+"images");
			dataJson.put("SUPPORT_HELP_LINK", AccountsConfiguration.getConfiguration("support.help.link", "https://help.example/portal/support")); //TODO: Account specific help url needs to be changed.
			dataJson.put("SUPPORT_EMAIL_ID", supportEmail);
			dataJson.put("SHOW_QRCODE", AccountsConfiguration.ATTACH_QRCODE_MAIL.toBooleanValue());
	        
			// Partner abuse mail Id
	        PartnerAccount partnerAccount = PartnerAccountUtil.getCurrentPartnerAccount();
	        // A partner account's "iam.mail.abuse.emailid" setting replaces the configured abuse
	        // address; without a partner or that property the config value is kept.
	        VO partnerConfig = partnerAccount!=null ? partnerAccount.getConfigurations() : null;
			String abuseEmailId = AccountsConfiguration.getConfiguration("abuse.emailid", "abuse@mail.example");
			if(partnerConfig!=null) {
				String abuseConfig = partnerConfig.getProperty("iam.mail.abuse.emailid");
				abuseEmailId = abuseConfig!=null ? abuseConfig : abuseEmailId;
			}
			dataJson.put("ABUSE_EMAILID", abuseEmailId);
			
			// A given service URL is resolved through the app-aware getAppURL overload; null keeps
			// the app's default URL.
			String serviceURL = Util.getAppURL(appName);
			if(givenserviceUrl!=null) {
				serviceURL= Util.getAppURL(appName,givenserviceUrl);
			}
			
			AccountsProto.Account.Digest.Builder digestBuilder = null;
			int confirmationPeriodDays = MailUtil.getConfirmationPeriod(account.getZaid());
			// Only mail types that contain a link get a digest; for the others digestBuilder stays
			// null and is passed as such to SendMail.
			if(mType.hasURL()) {				
				JSONObject json = new JSONObject();
				json.put(AccountsConstants.DigestParams.EMAIL_ID.dbValue(), emailId);
				json.put(AccountsConstants.DigestParams.ZAID.dbValue(), account.getZaid());
				json.put(AccountsConstants.DigestParams.ZUID.dbValue(), zuid);
				json.put(AccountsConstants.DigestParams.APP_NAME.dbValue(), appName);
				json.put("Generated_Time", System.currentTimeMillis());
				String argsData = json.toString();
				// The L suffix makes the product long: 30 days is 30*24*60*60*1000 = 2,592,000,000
				// ms, which is larger than the int maximum of 2,147,483,647.
				long resetPeriodinMilliseconds = System.currentTimeMillis() + (confirmationPeriodDays*24*60*60*1000L);
				digestBuilder = AccountsProto.Account.Digest.newBuilder().setZid(zuid).setExpiryTime(resetPeriodinMilliseconds)
						.setArgsData(argsData).setZidType("user")
						.setEmailId(emailId).setAppName(appName)
						.setServiceUrl(serviceURL)
						.setDigestType(AccountsConstants.DigestType.ACCOUNT_CONFIRMATION.dbValue());
			}
			
			
			SendMail sendMail = SendMail.getNewInstance(mType, emailId, dataJson);
			sendMail.setZaid(account.getZaid()).setAppName(appName).setLanguage(languageCode)
					.setDigestBuilder(digestBuilder);
			// EXPIRY_DAYS is added for every mail type here, even when no digest link was built.
			sendMail.addOptData(MailConstants.EXPIRY_DAYS.toString(), confirmationPeriodDays);
			// OTP mail types get an 8-character Password-generator code that is stored as a
			// one-time, unexpired password before the mail is sent, so the code in the mail is
			// already valid on arrival.
			if(mType.isOTP()){
				String otp = Generator.Password.generate();
				AccountsProto.Account.User.Password p = AccountsProto.Account.User.Password.newBuilder().setPassword(otp).setIsOneTimePassword(true).setIsPasswordExpired(false).build();
	            Accounts.getPasswordURI(account.getZaid(), zuid).POST(p);
	            sendMail.addOptData("ONE_TIME_PASSWORD", otp);
	            sendMail.addOptData("PORTAL_URL", MailUtil.getPortalUrl(appName, account.getZaid()));
			}
			sendMail.send();
		}
	}
	
	/**
	 * Returns the verification-code id the caller must keep: an existing one is reused if still
	 * valid, otherwise a new 7-digit code is created and registered, and in both cases the code is
	 * mailed.
	 */
	public static String sendSignupOTPMailUsingVCID(String zaid, String zuid, String email, String oVcid, String lang, String validityTime) throws ResourceException {
		String verCode = null;
		String vcid = null;
		if (!IAMUtil.isValidEmailId(email)) {
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		// Reusing the stored code when the old id is still valid means a resend shows the same
		// code instead of invalidating the previous mail.
		if (Util.isValid(oVcid)) { //No I18N
			AccountsProto.Account.User.UserVerificationCode oldVcidObj = com.adventnet.iam.internal.Util.getValidUserVerificationCode(zaid, zuid, oVcid);
			if (oldVcidObj != null) {
				verCode = oldVcidObj.getVerificationCode();
				vcid = oVcid;
			}
		}
		// Reached when no old id was given or it no longer resolves; SMS.addVerificationCode
		// stores the code against zaid, zuid and email and returns the new id.
		if (verCode == null) {
			verCode = Generator.VerificationCode.generate();
			vcid = SMS.addVerificationCode(zaid, zuid, email, verCode);
		}
		JSONObject userdetails = new JSONObject();
		userdetails.put("VALIDITY_TIME", validityTime);
		String countryCode = null;
		// The country only selects the support address; a failed user lookup is logged and the
		// mail goes out with a null country.
		try {
			User user = com.adventnet.iam.internal.Util.USERAPI.getUser((email));
			countryCode = IAMUtil.isValid(user) ? user.getCountry() : null;
		} catch (IAMException e) {
			MailUtil.LOGGER.log(Level.WARNING, "Exception while fetching user {0}", new Object[] {email});
		}
		MailUtil.sendSignupOTPMail(email, verCode, lang
				, userdetails, countryCode);
		return vcid;
	}

	/**
	 * Rejects invalid emails with U104, then sends the signup code mail; userdetails must contain
	 * "VALIDITY_TIME", because JSONObject.get throws JSONException for a missing key.
	 */
	public static void sendSignupOTPMail(String email, String verCode, String lang
			, JSONObject userdetails, String countryCode) throws ResourceException {
		if (!IAMUtil.isValidEmailId(email)) {
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		JSONObject json = new JSONObject();
		json.put(MailConstants.EMAIL_ID.toString(), email);
		json.put(MailConstants.VERIFICATION_CODE.toString(), verCode);
		// HAS_USERNAME tells the template whether a FIRST_NAME is available to greet the user.
		if(userdetails.has("FIRST_NAME")){
			json.put("HAS_USERNAME", true);
			json.put(MailConstants.FIRST_NAME.toString(), userdetails.get("FIRST_NAME"));
		}
		else{
			json.put("HAS_USERNAME", false);	
		}
		json.put("VALIDITY_TIME", userdetails.get("VALIDITY_TIME"));
		json.put("OTP_VALIDITY", AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue());
		json.put("IMG_PATH", Util.getServerHome()+File.separator+".."+File.separator+"images");
		json.put("SUPPORT_EMAIL_ID", com.adventnet.iam.internal.Util.getSupportEmailId(countryCode));
		SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.SIGNUP_EMAIL_CODE_CONFIRMATION, email, json);
		// optString returns "" for a missing APP_NAME, which fails Util.isValid, so the app name
		// is then left unset.
		String serviceName = userdetails.optString("APP_NAME");
		if(Util.isValid(serviceName)) {
			sendMail.setAppName(serviceName);
		}
		// Inside a client portal the mail is marked as a portal mail and tied to the current
		// portal's zaid and zaaid so the portal's settings apply.
		if(DataHandler.getInstance().isClientPortal()) {
			sendMail.setIsClientPortalMail(true);
			sendMail.setZaid(ClientPortalUtil.getCurrentZAID());
			sendMail.setZaaid(ClientPortalUtil.getCurrentZAAID());
		}
		sendMail.setLanguage(lang);
		sendMail.send();
	}

	/**
	 * Sends the device link or unlink notice only for users whose preference says they use the
	 * app; device details come from parsing the request's user-agent header.
	 */
	public static boolean sendDeviceLinkedMail(HttpServletRequest request,User user , AccountsProto.Account.User.UserDevice userdevice ,boolean isLinked) throws JSONException {
		try {
		UserPreference userPref = user.getUserPreference();
		if(userPref != null && userPref.isUsingApp()) {
			JSONObject dataJson = new JSONObject();
			String userAgent = request.getHeader("user-agent"); //No I18N
			UserAgent ua = new UserAgent(userAgent);
			JSONObject deviceDetails = WebClientUtil.getDeviceDetails(ua,userAgent,request);
			dataJson.put("first_name", user.getDisplayName());
			dataJson.put("device_name", deviceDetails.get("Device_name"));
			dataJson.put("activated", isLinked);
			String helpDocumentLink = AccountsConfiguration.getConfiguration("mfa.help.document", "https://help.example/accounts/multi-factor-authentication.html");
			dataJson.put("helplink", helpDocumentLink);
			SendMail.MailType mailtype = SendMail.MailType.MYZOHO_DEVICE_LINK_NOTIFICATION;
			dataJson.put("support_mail", com.adventnet.iam.internal.Util.getSupportEmailId(user));
			dataJson.put("serverlink", com.adventnet.iam.internal.Util.AccountsUIURLs.RESET_PWD_PAGE.getURL());
			// The mode is looked up with the fixed argument 2, while modepref carries the device's
			// own preference.
			dataJson.put("mode", AccountsInternalConst.DeviceAuthMode.getDeviceAuthMode(2));
			dataJson.put("modepref", userdevice.getPrefOption());
			String appName = com.adventnet.iam.internal.Util.getServiceName(request);
			SendMail sendMail = SendMail.getNewInstance(mailtype, user.getPrimaryEmail(), dataJson);
			sendMail.setZaid(user.getZaid()).setAppName(appName).setLanguage(user.getLanguage());
			sendMail.send();
		}		
		// The result is false after a send and after a caught exception alike, since every failure
		// is logged and swallowed.
		return false;
		}catch (Exception ex) {
				LOGGER.log(Level.WARNING, "Error while device mode link mail for ZUID " + user.getZUID(), ex);
				return false;
		}
	}
	
	/**
	 * Creates a GROUP_INVITATION digest for the invitee, builds the invitation URL from it and
	 * mails it; returns true after a send and false when any step throws.
	 */
	public static boolean sendGroupConfirmation(String ZGID, String emailId, String redirectUrl, String language, String messageFromUser,
			 String ipAddress) {
		try {
			Group g = com.adventnet.iam.internal.Util.GROUPAPI.getGroup(IAMUtil.getLong(ZGID));
			String groupName = g.getGroupName();
			User currentUser = IAMUtil.getCurrentUser();
			String inviterName = null, inviterEmail = null, inviterZuid = null;
			// The inviter is the logged-in user; with no current user, such as a background call,
			// the group owner's name, zuid and primary email are used instead.
			if (currentUser != null) {
				inviterName = currentUser.getFullName();
				inviterEmail = currentUser.getPrimaryEmail();
				inviterZuid = currentUser.getZuid();
			}
			else {
			GroupMember owner = g.getOwner();
			inviterName = owner.getFullName();
			inviterZuid = String.valueOf(owner.getZUID());
			inviterEmail = com.adventnet.iam.internal.Util.USERAPI.getUser(owner.getZUID().longValue()).getPrimaryEmail();
			}
			User user = com.adventnet.iam.internal.Util.USERAPI.getUser(emailId);
			// An untrusted or missing redirect URL is replaced by the IAM URL, so the digest only
			// stores trusted service URLs.
			String serviceUrl = IAMUtil.isTrustedDomain(redirectUrl) ? redirectUrl : com.adventnet.iam.internal.Util.getIAMURL();
			JSONObject jsonMessage = new JSONObject();

			if (user != null) {
				jsonMessage.put("user_name", user.getDisplayName());
			}
			// user_exist is the string "true" or "false" so the template can branch between an
			// existing account and a signup invite.
			jsonMessage.put("user_exist", (user == null) ? "false" : "true");
			jsonMessage.put("inviter_name", inviterName);
			jsonMessage.put("inviter_email", inviterEmail);
			jsonMessage.put("grp_name", groupName);
			jsonMessage.put("email_id", emailId);
			language = com.adventnet.iam.internal.Util.getSupportedLanguageCode(language);
			JSONObject digestData = new JSONObject();
			digestData.put(AccountsConstants.DigestParams.ZGID.dbValue(), ZGID);
			digestData.put("inviter_zuid", inviterZuid);
			AccountsProto.Account.Digest digest1 = AccountsProto.Account.Digest.newBuilder().
					setZid(ZGID+"").
					setEmailId(emailId).
					setZidType("group").
					setEmailId(emailId).
					setDigestType(AccountsConstants.DigestType.GROUP_INVITATION.dbValue()). 
					setArgsData(digestData.toString()).
					setServiceUrl(serviceUrl).
					build();
			// The digest is persisted first; the resource instance returned by the POST is passed
			// to CryptoUtil.decrypt and the result becomes the last path segment of the invitation
			// URL.
			String digest = Accounts.getDigestURI("system").POST(digest1).getResourceInstance();
			String url = com.adventnet.iam.internal.Util.getIAMURL() + "/invitation/group/" + CryptoUtil.decrypt("iamsecret", digest);
			jsonMessage.put("invitation_url", url);
			jsonMessage.put("support_mailId",com.adventnet.iam.internal.Util.getSupportEmailId(user));
			if (Util.isValid(messageFromUser)){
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
		}
		return false;
	}
	/**
	 * Sends the mail's sender, reply-to, subject and HTML body to the anti-spam service as a
	 * multipart form and returns its "LABEL" value; a blank response, a response without LABEL or
	 * any exception yields "".
	 */
	public static String checkAntiSPAM(MailContent mailContent, String zid) {
	   String label = "";
        try {
			String antiSpamUrl = AccountsConfiguration.getConfiguration("antispam.content.check.url", "https://antispam.example");
			String accountsProjAccessKey  = AccountsConfiguration.getConfiguration("antispam.accounts.project.access.key", "ACCESS_KEY_PLACEHOLDER");
			String iscSignature = SecurityUtil.sign();
			antiSpamUrl = antiSpamUrl+"/api/v1/project-apps/"+ accountsProjAccessKey+"/spam-check/internal";
			// The signature is always sent in the ZS-SystemAuthorization header and is
			// additionally added as a query parameter when that option is enabled.
			if(com.adventnet.iam.internal.Util.isParamIscSignatureEnabled()) {
				antiSpamUrl = antiSpamUrl + "?iscsignature="+iscSignature;
			}
            JSONObject dataParams = new JSONObject();
            // The user id is included only when a valid zid is supplied; the sender address is
            // always sent and its display name only when present.
            if(Util.isValid(zid)) {
		    	dataParams.put("USER_ID", zid);
		    }
			InternetAddress fromInet = mailContent.getFromAsInetAddress();
			dataParams.put("FROM", fromInet.getAddress());
			if (Util.isValid(fromInet.getPersonal())) {
				dataParams.put("FROM_ALIAS", fromInet.getPersonal());
			}
			InternetAddress[] replyToInet = mailContent.getReplyToAsInetAddress();
			if (replyToInet != null) {
				// Only the first reply-to address is reported, even when the mail has several.
				dataParams.put("REPLY_TO", replyToInet[0].getAddress());
			}
			dataParams.put("SUBJECT", mailContent.getSubject());
            HTTPMultiPartConnection connection = HTTPMultiPartConnection.getInstance(antiSpamUrl);
            IAMProxy._getIAMInstance();
            connection.setConnectionTimeOut(IAMProxy.getConnectionTimeout());
            if(IAMUtil.getCurrentRequest()!=null) {
            	// Outside a request thread there is no client IP, so the forwarding headers are
            	// omitted.
            	connection.addRequestProperty("X-Forwarded-For", IAMUtil.getCurrentRequest().getRemoteAddr());
            	connection.addRequestProperty("REMOTE_USER_IP", IAMUtil.getCurrentRequest().getRemoteAddr());
            }
            connection.addRequestProperty("ZS-SystemAuthorization", "SystemAuth " + iscSignature);
            connection.addFormField("event", "MAIL_CONTENT_CHECK");
            connection.addFormField("content", mailContent.getHtmlBody());
            connection.addFormField("data_params", dataParams.toString());
            String responseText = connection.getResponse();
            if (Util.isValid(responseText)) {
            	LOGGER.log(Level.INFO, "Antispam result for email content :: {0}",new Object[]{responseText});
                JSONObject asResponse = new JSONObject(responseText);
                if (asResponse.has("LABEL")) {
                    label = asResponse.getString("LABEL");
                }
            }
        } catch (Exception e) {
        	LOGGER.log(Level.SEVERE, "Exception while checking antiSPAM Results", e);
        }
        return label;
	}
	/**
	 * Shared by the sign-in and recovery mails: fills names, email, code, support address and
	 * image path, and formats the OTP expiry in the user's date format.
	 */
	private static JSONObject getOTPMailConstants(User user,String userLanguage, String email, String code)  {

		JSONObject otpJson = new JSONObject();
		DateFormat dateFormat = com.adventnet.iam.internal.Util.getDateFormat(user, userLanguage);

		otpJson.put(MailConstants.FIRST_NAME.toString(), user.getFirstName());
		otpJson.put(MailConstants.LAST_NAME.toString(), user.getLastName());
		otpJson.put(MailConstants.EMAIL_ID.toString(), email);
		otpJson.put(MailConstants.VERIFICATION_CODE.toString(), code);
		otpJson.put("OTP_VALIDITY", AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue());
		// TMP_TOKEN_VALIDTY is used in minutes here: a value of 10 gives now + 10*60*1000 =
		// 600,000 ms, formatted as the VALIDITY_TIME shown to the user.
		otpJson.put("VALIDITY_TIME", dateFormat.format(new Date(System.currentTimeMillis()+(AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue()*60*1000))));
		otpJson.put("SUPPORT_EMAIL_ID", com.adventnet.iam.internal.Util.getSupportEmailId(user));
		otpJson.put("IMG_PATH", Util.getServerHome()+File.separator+".."+File.separator+"images");
		return otpJson;
	}

	/**
	 * Sends the sign-in code with the given mail type in the user's language, falling back to the
	 * server default; it returns true once send() returns, and exceptions propagate to the caller.
	 */
	public static boolean sendSigninOTPMail(SendMail.MailType mType, User user, String email, String code) throws ResourceException, IAMException, JSONException {
		String userLanguage = user.getLanguage() != null ? user.getLanguage() :Util.getDefaultLanguage();
		JSONObject json = getOTPMailConstants(user, userLanguage, email, code);
		SendMail sendMail = SendMail.getNewInstance(mType, email, json);
		// In a client portal the mail is scoped to the portal's zaid and zaaid, and the app name
		// comes from the request's "servicename" parameter when one is present.
		if(DataHandler.getInstance().isClientPortal()) {
			sendMail.setIsClientPortalMail(true);
			sendMail.setZaid(ClientPortalUtil.getCurrentZAID()); 
			sendMail.setZaaid(ClientPortalUtil.getCurrentZAAID());
			if(IAMUtil.getCurrentRequest()!=null) {
			String serviceName = IAMUtil.getCurrentRequest().getParameter("servicename");
			if(Util.isValid(serviceName)) {
				sendMail.setAppName(serviceName);
			}
			}
		}
		sendMail.setLanguage(userLanguage);
		sendMail.send();
		return true;
	}
	
	/**
	 * Extends the OTP data with the recovery digest and its link taken from json, the digest
	 * lifetime in hours and a subject type, then sends in the user's language.
	 */
	public static boolean sendAccountRecoveryMail(SendMail.MailType mType, User user, String email, String verCode, JSONObject json, AccountsInternalConst.RecoveryType recType) throws ResourceException, IAMException, JSONException {
		String userLanguage = user.getLanguage() != null ? user.getLanguage() :Util.getDefaultLanguage();
		DateFormat dateFormat = com.adventnet.iam.internal.Util.getDateFormat(user, userLanguage);
		JSONObject mailDataJson = getOTPMailConstants(user, userLanguage, email, verCode);
		int resetPeriodHours = RecoveryUtil.getDigestResetPeriodHours(user.getZaid());
		// optString gives "" when json lacks "DIGEST" or "URL", so the mail is still sent with
		// empty digest fields.
		mailDataJson.put("DIGEST", json.optString("DIGEST"));
		mailDataJson.put("DIGEST_URL", json.optString("URL"));
		mailDataJson.put("DIGEST_EXPIRY_HOURS", resetPeriodHours);
		// The validity shown is now plus the reset period: 24 hours adds 24*60*60*1000 =
		// 86,400,000 ms before formatting.
		mailDataJson.put("DIGEST_VALIDITY", dateFormat.format(new Date(System.currentTimeMillis() + (resetPeriodHours * 60 * 60 * 1000))));
		mailDataJson.put("RECOVERY_TYPE", recType);
		// Only the password recovery type maps to "PASSWORD"; every other recovery type is
		// labelled "IP".
		mailDataJson.put("SUBJECT_TYPE", (AccountsInternalConst.RecoveryType.password == recType) ? "PASSWORD" : "IP");
		SendMail sendMail = SendMail.getNewInstance(mType, email, mailDataJson);
		if(DataHandler.getInstance().isClientPortal()) {
			sendMail.setIsClientPortalMail(true);
			sendMail.setZaid(ClientPortalUtil.getCurrentZAID()); 
			sendMail.setZaaid(ClientPortalUtil.getCurrentZAAID());
			if(IAMUtil.getCurrentRequest()!=null) {
			String serviceName = IAMUtil.getCurrentRequest().getParameter("servicename");
			if(Util.isValid(serviceName)) {
				sendMail.setAppName(serviceName);
			}
			}
		}
		sendMail.setLanguage(userLanguage);
		sendMail.send();
		return true;
	}
	
	/**
	 * Mails the domain verification instructions: the CNAME value to add, the domain, the record's
	 * TTL and CNAME target, plus the digest link and its expiry, always as an ORG account mail.
	 */
	public static boolean sendDomainVerificationLink(User user, String email, String domain, String mailDigestUrl, String cName, AccountsInternalConst.RecoveryType recType) throws IAMException {
		String userLanguage = user.getLanguage() != null ? user.getLanguage() : Util.getDefaultLanguage();
		DateFormat dateFormat = com.adventnet.iam.internal.Util.getDateFormat(user, userLanguage);
		int resetPeriodHours = RecoveryUtil.getDigestResetPeriodHours(user.getZaid());
		JSONObject mailDataJson = new JSONObject();
		mailDataJson.put(MailConstants.FIRST_NAME.toString(), user.getFirstName());
		mailDataJson.put(MailConstants.EMAIL_ID.toString(), user.getPrimaryEmail());
		mailDataJson.put(MailConstants.RANDOM_STRING.toString(), cName);
		mailDataJson.put("DOMAIN", domain);
		mailDataJson.put("TTL", AccountsConfiguration.DOMAIN_VERIFICATION_TTL.toIntValue());
		mailDataJson.put("POINT_TO", IAMUtil.getDomainCNAMEDestination());
		mailDataJson.put("SUPPORT_EMAIL_ID", com.adventnet.iam.internal.Util.getSupportEmailId(user));
		mailDataJson.put("DIGEST_URL", mailDigestUrl);
		mailDataJson.put("DIGEST_EXPIRY_HOURS", resetPeriodHours);
		mailDataJson.put("SUBJECT_TYPE", (AccountsInternalConst.RecoveryType.password == recType) ? "PASSWORD" : "IP");
		mailDataJson.put("DIGEST_VALIDITY", dateFormat.format(new Date(System.currentTimeMillis() + (resetPeriodHours * 60 * 60 * 1000))));
		mailDataJson.put("RECOVERY_TYPE", recType);

		// The recovery type picks the mail type, DOMAIN_VERIFICATION for password recovery and
		// DOMAIN_VERIFICATION_IP for everything else, in step with SUBJECT_TYPE above.
		SendMail sendMail = SendMail.getNewInstance((AccountsInternalConst.RecoveryType.password == recType) ? SendMail.MailType.DOMAIN_VERIFICATION : SendMail.MailType.DOMAIN_VERIFICATION_IP, email, AccountsConstants.AccountType.ORG, mailDataJson);
		sendMail.setLanguage(userLanguage);
		sendMail.send();
		return true;
	}
}
