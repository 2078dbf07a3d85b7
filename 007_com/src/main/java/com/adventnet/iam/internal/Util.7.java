package com.adventnet.iam.internal;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.api.UserInternalAPI;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;
import java.io.File;
import java.net.InetAddress;
import java.text.DateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONException;
import org.json.JSONObject;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

public class Util
{
	public static final Logger logger = Logger.getLogger(Util.class.getName());
	public static OrgInternalAPI ORGAPI = null;
	public static UserInternalAPI USERAPI = null;
	public static Set<String> allDcMxIPs = null;

	public static String getCurrentIAMServerURL(HttpServletRequest request)
	{
		return DataHandler.getInstance().getServerURL(request);
	}

	public static String getShowErrorPageURL(HttpServletRequest request, String serviceName, IAMStatusCode.StatusCode statuscode)
	{
		return new StringBuilder(getCurrentIAMServerURL(request)).append(AccountsUIURLs.SHOW_ERROR_PAGE.getURI()).append("?servicename=").append(serviceName).append("&statuscode=").append(statuscode.getCode()).toString();
	}

	/**
	 * Returns an object with "alert_enabled", plus "admin_enforced" for org users. The object is
	 * empty when user is null.
	 */
	public static JSONObject isAlertMailEnabled(User user, String propName) throws ResourceException
	{
		JSONObject userPref = new JSONObject();
		if (user != null)
		{
			boolean isAlertDisabledByAdmin = false;
			if (user.isOrgUser())
			{	
				// A propName of "mc_alert_enabled" (any case) reads the mail-fetch disable config.
				// Every other propName reads the new-sign-in disable config.
				AccountsProto.Account.AccountConfiguration configuration = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(user.getZaid(), propName.equalsIgnoreCase("mc_alert_enabled") ? "disable.mailfetch.alert" : "disable.new.signin.alert"));
				if(configuration != null)
				{
					// Admin has enforced the alert unless the disable config is true
					if(! Boolean.valueOf(configuration.getConfigValue()))
					{
						userPref.put("admin_enforced", true);
						userPref.put("alert_enabled", true);
						return userPref;
					}
					isAlertDisabledByAdmin = true;
				}
				// Reached only when the org has no such config or it is set to "true". In both
				// cases the user's own setting decides.
				userPref.put("admin_enforced", false);
			}
			AccountsProto.Account.User.Properties prop = Accounts.getPropertiesURI(user.getZaid(),user.getZuid(),propName).GET();
			// A stored property always wins. Without one, the alert is on unless the org admin
			// turned it off. A user outside an org therefore defaults to on.
			boolean propValue = prop != null ? Boolean.parseBoolean(prop.getPropValue()) : !(user.isOrgUser() && isAlertDisabledByAdmin);
			userPref.put("alert_enabled", propValue);
		}
		return userPref;
	}

	/**
	 * True only for an org user whose org policy enables the reminder. A failed policy fetch
	 * counts as disabled.
	 */
	public static boolean isPasswordExpiryReminderNotificationEnabled()
	{
		User user = IAMUtil.getCurrentUser();
		if(user != null && user.isOrgUser())
		{
			OrgPolicy orgPolicy = null;
			try
			{
				orgPolicy = Util.ORGAPI.getOrgPolicy(user.getZOID());
			}
			catch (IAMException e1)
			{
				logger.log(Level.WARNING, "Exception while getting Org Policy",e1);
			}
			if(orgPolicy != null && orgPolicy.isPasswordExpiryReminderNotificationEnabled())
			{
				UserPreference up = user.getUserPreference();
				// A user with no preference record gets the reminder.
				return up != null ? up.isPasswordExpiryNotificationEnabled():true;
			}
		}
		return false;
	}

	public static String getEmailConfirmationLink(String emailid, String serviceURL) throws IAMException
	{
		if (!isValid(emailid) )
		{
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		// The lowercase address is used both for the lookup and inside the digest.
		emailid = emailid.toLowerCase();
		User user = Util.USERAPI.getUser(emailid);
		if (user == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		// The day count becomes milliseconds through the long literal. For example, 3 days gives
		// 3*86,400,000 = 259,200,000 ms.
		long expiryTime = System.currentTimeMillis() + (AccountsConfiguration.CONFIRMATION_PERIOD.toIntValue()*24*60*60*1000l);
		try
		{

			JSONObject json = new JSONObject();
			json.put(AccountsConstants.DigestParams.EMAIL_ID.dbValue(), emailid);
			json.put("Generated_Time", "" + System.currentTimeMillis());
			json.put("ZAID", user.getZaid());
			String argsdata = json.toString();
			Accounts.DigestURI digestUri = Accounts.getDigestURI("system").POST(AccountsProto.Account.Digest.newBuilder()
					.setZid(user.getZuid())
					.setEmailId(emailid)
					.setServiceUrl(serviceURL)
					.setDigestType(AccountsConstants.DigestType.ACCOUNT_CONFIRMATION.dbValue())
					.setArgsData(argsdata)
					.setExpiryTime(expiryTime)
					.build());
			String digest = digestUri.getResourceInstance();
			// The resource instance returned by POST is decrypted before it is URL-encoded into
			// the link.
			digest = CryptoUtil.EARDecrypt("iamsecret", digest, true);
			String url = getIAMURL() + "/signupconfirm?digest="+encode(digest);
			return url;
		}
		catch (Exception ex)
		{
			// An IAMException passes through unchanged. Any other failure is logged and wrapped as
			// Z101.
			if (ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			logger.log(Level.INFO, null, ex);
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}

	}

	/**
	 * Returns the code only while it is within its validity window, otherwise null. An expired
	 * code is deleted as a side effect.
	 */
	public static AccountsProto.Account.User.UserVerificationCode getValidUserVerificationCode(String zaid, String zuid, String vcid) throws ResourceException
	{
		AccountsProto.Account.User.UserVerificationCode oldVcidObj = Accounts.getUserVerificationCodeURI(zaid, zuid, vcid).GET();
		if(oldVcidObj != null)
		{
			// The window is inclusive and in minutes. A validity of 15 gives 15*60*1000 = 900,000
			// ms.
			if(System.currentTimeMillis() - oldVcidObj.getCreatedTime() <= (AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue()*60*1000))
			{
				return oldVcidObj;
			}
			else
			{
				// Expired code is removed
				Accounts.getUserVerificationCodeURI(zaid, zuid, vcid).DELETE();
			}
		}
		return null;
	}

	public static boolean sendMailWithCode(User user, String email, String code, SendMail.MailType mailType) throws ResourceException, IAMException, JSONException
	{	
		String supportHelpLink = AccountsConfiguration.getConfiguration("support.help.link","https://help.examplecorp.example/portal/examplecorp");
		String supportEmailID = Util.getSupportEmailId(user);

		JSONObject json = new JSONObject();
		json.put(MailUtil.MailConstants.FIRST_NAME.toString(), user.getFirstName(true));
		json.put(MailUtil.MailConstants.LAST_NAME.toString(), user.getLastName(true));
		json.put(MailUtil.MailConstants.EMAIL_ID.toString(), email);
		json.put(MailUtil.MailConstants.VERIFICATION_CODE.toString(), code);
		json.put("OTP_VALIDITY", AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue());
		json.put("SUPPORT_HELP_LINK", supportHelpLink);
		json.put("SUPPORT_EMAIL_ID", supportEmailID);
		json.put("IMG_PATH",com.zoho.accounts.internal.util.Util.getServerHome()+File.separator+".."+File.separator+"images");
		String userlanguage = user.getLanguage()!=null?user.getLanguage():getDefaultLanguage();
		DateFormat df = Util.getUserDateFormatWithTime(user, userlanguage);
		// The validity shown in the mail counts from now, not from when the code was created. It
		// is formatted in the user's language, or the default when unset.
		json.put("VALIDITY_TIME", df.format(new Date(System.currentTimeMillis() + (AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue() * 60 * 1000))));

		String digest = null;
		UserEmail userEmail = user.getEmail(email);
		// An unconfirmed address gets a detach digest, except when this mail is itself the detach
		// action.
		if(userEmail != null && !userEmail.isConfirmed() && mailType != SendMail.MailType.EMAIL_DETACH_ACTION)
		{
			json.put("IS_EMAIL_DETACH_REQUIRED", true);
			digest = MailUtil.getEmailDetachDigest(email, user.getZuid());
		}
		else if(mailType == SendMail.MailType.EMAIL_DETACH_ACTION)
		{
			// The caller must have set the request attribute "action" to an Integer. A missing
			// attribute fails on unboxing.
			int action = (int) IAMUtil.getCurrentRequest().getAttribute("action");
			json.put("EMAIL_DETACH_ACTION", action);
			json.put("subject", I18NUtil.getMessage(action == AccountsInternalConst.DetachEmailAction.CLOSE_ACCOUNT.getType() ? "IAM.MAIL.EMAIL.DETACH.DELETE.SUB" : "IAM.MAIL.EMAIL.DETACH.REMOVE.SUB"));
			// The thread-local "temp_authtoken" must hold a JSONObject. A missing "expiry_time"
			// yields 0, which is the epoch.
			long expiryTime = ((JSONObject)ThreadLocalObjects.getThreadLocal("temp_authtoken")).optLong("expiry_time");
			json.put("SESSION_VALIDITY", new Date(expiryTime).toString());
		}

		SendMail sendMail = SendMail.getNewInstance(mailType,email,json);
		// The digest stays null unless the unconfirmed-address branch ran.
		sendMail.setDigest(digest);
		DataHandler dataHandler = DataHandler.getInstance();
		if(dataHandler.isClientPortal())
		{
			sendMail.setIsClientPortalMail(true);
			sendMail.setZaid(ClientPortalUtil.getCurrentZAID());
			sendMail.setZaaid(ClientPortalUtil.getCurrentZAAID());
			sendMail.setAppName(dataHandler.getServiceName(IAMUtil.getCurrentRequest()));
		}
		sendMail.setLanguage(user.getLanguage());
		sendMail.send();
		return true;
	}

	public static boolean notifyEmailUpdate(String email, String zuid, boolean isExpiredDomainEmailCleanup) throws Exception
	{
		JSONObject json = new JSONObject();
		User user = Util.USERAPI.getUser(IAMUtil.getLong(zuid));
		if(user != null)
		{
			String ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
			String location = "";
			// The IP must be non-null. An empty IP leaves out both the IP and the location keys.
			if(!ipAddress.isEmpty())
			{
				json.put("IP_ADDRESS", ipAddress);
				IPInfo ipinfo = IPInfo.getIPInfo(ipAddress);
				if(ipinfo != null)
				{
					json.put("LOCATION_AVAILABLE",true);
					location = WebClientUtil.getLocationDetails(ipinfo);
					json.put("LOCATION", location);
				}
				else
				{
					json.put("LOCATION_AVAILABLE",false);
				}
			}

			boolean isAdmin = false;
			User currentUser = IAMUtil.getCurrentUser();
			// Another user of the same org, or a partner admin of the parent org, made the change
			if(user.isOrgUser() && currentUser != null && ! currentUser.getZuid().equals(user.getZuid()))
			{
				// The change counts as an admin action when the actor is in the same org, or is a
				// partner admin of the user's parent org.
				if(user.getZoid().equals(currentUser.getZoid()) || (user.getParentZAID() != null && user.getParentZAID().equals(currentUser.getZoid()) && currentUser.isPartnerAdmin()))
				{
					isAdmin = true;
					json.put("ADMIN_MAIL_ID", currentUser.getContactEmail());
				}
			}
			json.put("IS_ADMIN", isAdmin);

			String supportEmailID = Util.getSupportEmailId(user);
			String userlanguage = user.getLanguage()!=null?user.getLanguage():getDefaultLanguage();
			DateFormat df = Util.getUserDateFormatWithTime(user, userlanguage);
			json.put("DELETED_TIME", df.format(System.currentTimeMillis()));
			json.put(MailUtil.MailConstants.FIRST_NAME.toString(), user.getFirstName(true));
			json.put(MailUtil.MailConstants.EMAIL_ID.toString(), email);
			json.put("TERMINATE_SESSIONS", AccountsUIURLs.ACTIVE_SESSIONS.getURL());
			json.put("SUPPORT_EMAIL_ID", supportEmailID);
			json.put("IMG_PATH",com.zoho.accounts.internal.util.Util.getServerHome()+File.separator+".."+File.separator+"images");
			json.put("IS_EXPIRED_DOMAIN_EMAIL_CLEANUP", isExpiredDomainEmailCleanup);
			// The email must contain '@', or indexing the split result throws.
			json.put("DOMAIN_NAME", email.split("@")[1]);
			// This copy has the same keys and is taken before the first send. The contact mail
			// uses it, so the two mails never share one JSONObject.
			JSONObject newJson = new JSONObject(json, JSONObject.getNames(json));

			SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.NOTIFY_EMAIL_UPDATE, email, json);
			sendMail.setLanguage(user.getLanguage());
			sendMail.send();

			// The contact email is preferred, falling back to the verified primary. The second
			// mail is sent only when that address is valid.
			String contactId = user.getContactEmail()!=null?user.getContactEmail():user.getVerifiedPrimaryEmail();
			if(isValid(contactId))
			{

				SendMail sendMailToContactId = SendMail.getNewInstance(SendMail.MailType.NOTIFY_EMAIL_UPDATE, contactId, newJson);
				sendMailToContactId.setLanguage(user.getLanguage());
				sendMailToContactId.send();
			}
		}
		return true;
	}

	public static boolean notifyAddedEmailToContactEmail(String contactEmail, String email, String firstName, String userLanguage) throws ResourceException, IAMException, JSONException
	{
		JSONObject json = new JSONObject();
		User user = Util.USERAPI.getUser(email);
		if(user != null)
		{
			// The support address here is chosen by the user's country, not by the user object.
			String supportEmailID = Util.getSupportEmailId(user.getCountry());

			boolean isAdmin = false;
			User currentUser = IAMUtil.getCurrentUser();
			if(user.isOrgUser() && currentUser != null && ! currentUser.getZuid().equals(user.getZuid()))
			{
				if(user.getZoid().equals(currentUser.getZoid()) || (user.getParentZAID() != null && user.getParentZAID().equals(currentUser.getZoid()) && currentUser.isPartnerAdmin()))
				{
					isAdmin = true;
					json.put("ADMIN_MAIL_ID", currentUser.getContactEmail());
				}
			}
			json.put("IS_ADMIN", isAdmin);

			json.put(MailUtil.MailConstants.FIRST_NAME.toString(), firstName);
			json.put(MailUtil.MailConstants.EMAIL_ID.toString(), email);
			json.put("SUPPORT_EMAIL_ID", supportEmailID);
			json.put("IMG_PATH",com.zoho.accounts.internal.util.Util.getServerHome()+File.separator+".."+File.separator+"images");

			SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.NOTIFY_EMAIL_ADDED, contactEmail, json);
			sendMail.setLanguage(userLanguage);
			sendMail.send();
		}
		return true;
	}

	public static boolean isReturnTicketForAPIBlocked()
	{
		return Boolean.parseBoolean(AccountsConfiguration.getConfiguration("api.tfa.ticket.disable", "false"));
	}

	public static int  getUserPasswordDefaultMinLength() {
		return getUserPasswordDefaultMinLength(-1L);
	}

	public static int  getUserPasswordDefaultMinLength(long ZOID) {

		// The configured floor defaults to 8. A ZOID of -1 means no org, so only the floor
		// applies.
		int defaultPasswordMinLength = IAMUtil.getInt(AccountsConfiguration.getConfiguration(DataHandler.getInstance().getConfigPrefix() + "iam.user.defaultpassword.minlength", "8"));
		PasswordPolicy pp = null;
		try {
			if (ZOID == -1L || (pp = ORGAPI.getPasswordPolicy(ZOID)) == null) {
				return defaultPasswordMinLength;
			}
		} catch (IAMException e) {
			// When the policy fetch fails, a fresh PasswordPolicy's minimum is compared against
			// the floor.
			pp = new PasswordPolicy();
		}
		// A policy can raise the minimum but never lower it below the floor. With a floor of 8, a
		// policy of 6 gives 8 and a policy of 12 gives 12.
		return pp.getMinimumPasswordLength() < defaultPasswordMinLength ? defaultPasswordMinLength : pp.getMinimumPasswordLength();
	}

	public static int  getUserPasswordDefaultMinLength(String zuid) {

		int defaultPasswordMinLength = IAMUtil.getInt(AccountsConfiguration.getConfiguration(DataHandler.getInstance().getConfigPrefix() + "iam.user.defaultpassword.minlength", "8"));
		PasswordPolicy pp = null;
		try {
			// A null zuid, or a user with no policy, gets the configured floor.
			if (zuid == null || (pp = USERAPI.getPasswordPolicy(zuid)) == null) {
				return defaultPasswordMinLength;
			}
		} catch (IAMException e) {
			pp = new PasswordPolicy();
		}
		return pp.getMinimumPasswordLength() < defaultPasswordMinLength ? defaultPasswordMinLength : pp.getMinimumPasswordLength();
	}

	public static int  getUserPasswordDefaultMaxLength() {
		return getUserPasswordDefaultMaxLength(-1L);
	}

	public static int  getUserPasswordDefaultMaxLength(long ZOID) {

		int defaultPasswordMaxLength = IAMUtil.getInt(AccountsConfiguration.getConfiguration(DataHandler.getInstance().getConfigPrefix() + "iam.user.defaultpassword.maxlength", "250"));
		PasswordPolicy pp = null;
		try {
			if (ZOID == -1L || (pp = ORGAPI.getPasswordPolicy(ZOID)) == null) {
				return defaultPasswordMaxLength;
			}
		} catch (IAMException e) {
			pp = new PasswordPolicy();
		}
		// A policy can lower the maximum but never raise it above the configured cap. With a cap
		// of 250, a policy of 100 gives 100 and a policy of 500 gives 250.
		return pp.getMaximumPasswordLength() > defaultPasswordMaxLength ? defaultPasswordMaxLength : pp.getMaximumPasswordLength();
	}

	public static int  getUserPasswordDefaultMaxLength(String zuid) {

		int defaultPasswordMaxLength = IAMUtil.getInt(AccountsConfiguration.getConfiguration(DataHandler.getInstance().getConfigPrefix() + "iam.user.defaultpassword.maxlength", "250"));
		PasswordPolicy pp = null;
		try {
			if (zuid == null || (pp = USERAPI.getPasswordPolicy(zuid)) == null) {
				return defaultPasswordMaxLength;
			}
		} catch (IAMException e) {
			pp = new PasswordPolicy();
		}
		// The result is the same clamp as for the org policy, applied to the user's policy.
		return pp.getMaximumPasswordLength() > defaultPasswordMaxLength ? defaultPasswordMaxLength : pp.getMaximumPasswordLength();
	}

	/**
	 * Returns the MX records on success. Returns null for empty input, a missing host, other
	 * results, exhausted retries or an exception.
	 */
	public static Record[] performNewMXLookup(String domain)

	{
		if(domain!=null && !domain.isEmpty()){
			// The "empty" result is null, so callers cannot tell a failed lookup from empty input.
			Record[] EMPTY_MXRECORD = null;
			try
			{
				logger.log(Level.FINE, "Performing MX lookup....");
				// Up to three attempts; only TRY_AGAIN and UNRECOVERABLE results are retried
				for (int i = 0; i < 3; i++)
				{
					Lookup lookup = new Lookup(domain, Type.MX);
					// Each attempt builds a new resolver and applies the configured timeout, in
					// seconds.
					Resolver resolver = new SimpleResolver();
					int timeoutInSeconds = (int) AccountsConfiguration.DNS_CALL_TIMEOUT.getValue();
					resolver.setTimeout(Duration.ofSeconds(timeoutInSeconds));
					lookup.setResolver(resolver);
					// Without the shared default cache, a retry queries again instead of reusing a
					// cached failure.
					lookup.setCache(null);
					Record[] records = lookup.run();
					if (lookup.getResult() == Lookup.SUCCESSFUL)
					{
						logger.log(Level.FINE, "Lookup is successful");
						return records;
					}
					else if (lookup.getResult() == Lookup.UNRECOVERABLE)
					{
						logger.log(Level.WARNING, "Lookup faced data/server error - Lookup.UNRECOVERABLE");
					}
					else if (lookup.getResult() == Lookup.TRY_AGAIN)
					{
						logger.log(Level.WARNING, "Lookup faced network/timeout/badresponse error, Lookup.TRY_AGAIN");
					}
					else if (lookup.getResult() == Lookup.HOST_NOT_FOUND)
					{
						logger.log(Level.FINE, "Lookup faced host not found error - Lookup.HOST_NOT_FOUND");
						// A missing host is final and is not retried.
						return EMPTY_MXRECORD;
					}
					else
					{
						logger.log(Level.FINE,"Error!");
						return EMPTY_MXRECORD;
					}
				}
			}
			catch (Exception e)
			{
				logger.log(Level.WARNING, null, e);
			}
			return EMPTY_MXRECORD;
		}
		return null;
	}

	/**
	 * Synchronized so that only one thread builds the set. The set is built only while allDcMxIPs
	 * is null.
	 */
	public static synchronized void populateAllDcsMXZohoIPs()
	{
		try
		{
			if (allDcMxIPs == null)
			{
				// The set is filled locally and published only when non-empty. Readers never see a
				// half-built set, and an empty result leaves allDcMxIPs null so a later call tries
				// again.
				Set<String> tmpmxZohoIPs = new HashSet<String>();
				String zohomailIpsConfig = AccountsConfiguration.MAIL_HOSTED_MX_DOMAINS_ALL_DCS.toStringValue();

				// Resolve the configured MX hosts to their IPs
				if (IAMUtil.isValid(zohomailIpsConfig))
				{
					String[] zohoMXHosts = zohomailIpsConfig.split(",");
					for (String zohoMXRec : zohoMXHosts)
					{
						InetAddress[] addrArray = null;
						try
						{
							// A host that fails to resolve is logged and skipped. The remaining
							// hosts are still used.
							addrArray = InetAddress.getAllByName(zohoMXRec);
						}
						catch(Exception e)
						{
							logger.log(Level.WARNING, "Exception while fetching Inet address from record",e);
						}

						if (addrArray != null && addrArray.length > 0)
						{
							for (InetAddress addr : addrArray)
							{
								tmpmxZohoIPs.add(addr.getHostAddress());
							}
						}
					}
				}
				if (!tmpmxZohoIPs.isEmpty())
				{
					allDcMxIPs = tmpmxZohoIPs;
				}

				// Fall back to the configured IP list
				if (allDcMxIPs == null)
				{
					String mxzohomailIpsConfiguration = AccountsConfiguration.MAIL_HOSTED_IPS_ALL_DCS.toStringValue();
					if (IAMUtil.isValid(mxzohomailIpsConfiguration))
					{
						// Entries are added exactly as split, without trimming, so spaces around
						// commas stay in the IPs.
						String[] mailIPs = mxzohomailIpsConfiguration.split(",");
						for (String ip : mailIPs)
						{
							tmpmxZohoIPs.add(ip);
						}
						if (!tmpmxZohoIPs.isEmpty())
						{
							allDcMxIPs = tmpmxZohoIPs;
						}
					}
				}

			}
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "exception occured while getting all DCs Examplecorp MX Ips", e);
		}
	}
}
