/*
 * Adapts the sign-in data handler to client portals, so user lookup, trusted-domain checks, SAML
 * provisioning, signup and recovery settings, and template models are resolved against the current
 * portal instead of the main accounts service. Most methods get the portal's ids from
 * ClientPortalUtil and read per-portal settings through
 * Util.clientPortalAPI.getClientPortalConfiguration, keyed by the app-account id when it is valid
 * and by the account id otherwise. isTrustedDomain is the shared gate: loadSigninParams and
 * loadRecoveryParams run request-supplied URLs through it before exposing them to templates. Many
 * lookups log a failure and fall back to a default.
 */
package com.zoho.accounts.internal.portal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.actions.client.ClientOpenIDConsumer;
import com.zoho.accounts.internal.portal.signup.ClientPortalScriptLoader;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.templateengine.AppI18NDirectiveModel;
import com.zoho.accounts.templateengine.ClientPortalTemplateLoader;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.RESTConstants;

import freemarker.template.SimpleHash;
import freemarker.template.Template;

import java.io.IOException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Holds no state besides the logger; every value comes from ClientPortalUtil's current context or
 * from the request passed in.
 */
public class ClientPortalDataHandler extends DataHandler {

	private static final Logger LOGGER = Logger.getLogger(ClientPortalDataHandler.class.getName());

	@Override
	public User getUser(String loginid, HttpServletRequest request) throws IAMException {
		String zaid = ClientPortalUtil.getCurrentZAID();
		// An invalid account id fails with O121 before any user lookup is attempted.
		if (!IAMUtil.isValid(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O121);
		}
		String zaaid = ClientPortalUtil.getCurrentZAAID();
		int orgType = ClientPortalUtil.getCurrentOrgType();
		// With both an app-account id and an org type other than -1, the user is found by email
		// within that app account; otherwise the lookup is by login id at account level.
		if (Util.isValid(zaaid) && orgType != -1) {
			return Util.clientPortalAPI.getUserByEmail(orgType, zaaid, loginid);
		} else {
			return Util.clientPortalAPI.getUser(zaid, loginid);
		}
	}

	@Override
	public SystemResourceProto.DCLocation getGeoDCLocation(String loginid) {
		// Returns null for every login id, so no geo data-centre location is resolved for portal
		// logins.
		return null;
	}

	@Override
	public String getCookieDomain(HttpServletRequest request) {
		// Cookies are scoped to the exact host of the request, not to a parent domain.
		return request.getServerName();
	}

	@Override
	public boolean isTrustedDomain(HttpServletRequest request, User user, String serviceName, String serviceurl) {

		// A URL is trusted if any of three checks succeeds: the service's
		// clientportal.trusted.domain regex matches the lower-cased host, a verified org domain
		// equals the host or is a parent of it, or the account's custom.domain.name setting equals
		// the host.
		String zaaid = ClientPortalUtil.getCurrentZAAID();
		String domain = IAMUtil.getDomain(serviceurl);
		// A URL with no parseable domain is never trusted here; callers that accept relative URLs
		// test the domain themselves before calling.
		if (domain == null) {
			return false;
		}
		// A missing service name is taken from the current app account, or from the servicename
		// parameter when there is no app-account id. A failed app-account lookup is only logged,
		// leaving serviceName null and skipping the regex check.
		if (serviceName == null) {
			if (zaaid != null) {
				try {
					AccountsProto.Account.AppAccount appa = Util.appAccountAPI.getAppAccount(IAMUtil.getLong(zaaid));

					serviceName = appa.getAppName();
				} catch (IAMException e) {
					LOGGER.log(Level.WARNING, null, e);
				}

			} else {
				serviceName = request.getParameter("servicename");
			}
		}

		if (serviceName != null) {
			String trustedDomain = AppConfiguration.getInstance(serviceName)
					.getValue("clientportal.trusted.domain");
			if (Util.isValid(trustedDomain)) {
				// matches() requires the whole host to match, so a pattern of .*\.example\.com
				// accepts app.example.com but not example.com.
				Pattern trustedDomainPatten = Pattern.compile(trustedDomain);
				if (trustedDomainPatten.matcher(domain.toLowerCase()).matches()) {
					return true;
				}
			}
		}
		// Verified domain check
		try {
			String zaid = ClientPortalUtil.getCurrentZAID();
			List<OrgDomain> orgDomains = Util.ORGAPI.getAllOrgDomain(IAMUtil.getLong(zaid));
			if (orgDomains != null) {
				for (OrgDomain orgDomain : orgDomains) {
					// Suffix matching uses a dot boundary, so for verified domain example.org the
					// host shop.example.org matches but badexample.org does not. Unverified
					// domains never count.
					if (orgDomain != null
							&& (domain.equalsIgnoreCase(orgDomain.getDomainName()) || domain.endsWith("." + orgDomain.getDomainName()))
							&& orgDomain.isVerified()) {
						return true;
					}
				}

			}
			// Custom domain check
			AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil
					.GET(Accounts.getAccountConfigurationURI(zaid, "custom.domain.name"));
			// The custom-domain comparison is an exact string match against the configured value.
			if (conf != null && domain.equals(conf.getConfigValue())) {
				return true;
			}
		} catch (IAMException e) {
			// Any IAMException from these lookups is logged and the URL is treated as untrusted.
			LOGGER.log(Level.WARNING, null, e);
		}

		return false;
	}

	@Override
	public User addUserForSAML(String zoid, String zaaid, String emailId, String firstName, String lastName,
			String displayName, JSONObject attributes, int orgType, String authdomain, String serviceName)
			throws ResourceException, IAMException {

		// Provisioning requires portal signup to be allowed; otherwise it fails with SAML105
		// before any user is created.
		boolean isAutoProvisionEnabled = ClientPortalUtil.isPortalSignupAllowed(zaaid);
		if (!isAutoProvisionEnabled) {
			throw new IAMException(IAMException.IAMErrorCode.SAML105);
		}

		boolean isUserAddAllowed = ClientPortalUtil.isUserAllowedForMaxUsers(zoid, zaaid);
		if (!isUserAddAllowed) {

			// The user limit is enforced only while enable.max.user.check is true, which is its
			// default. Otherwise the overflow is logged and the user is still added.
			if ("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("enable.max.user.check", "true"))) {
				throw new IAMException(IAMException.IAMErrorCode.O116);
			} else {
				LOGGER.log(Level.INFO, "Maximum limt reached while adding user");
			}
		}

		AccountsProto.Account.User userProto = (AccountsProto.Account.User) Accounts.setPath(Accounts.RESOURCE.ACCOUNT.table(), zoid,
				Accounts.RESOURCE.USER.table() + "." + Accounts.RESOURCE.USEREMAIL.table(), emailId).GET();
		// Creates the user only if no user in the account has this email. It is created with mail
		// suppressed, PORTAL auth type, the SAML identity provider and the request's remote
		// address. It is then re-read to obtain its zuid, and its email is marked verified.
		if (userProto == null) {
			String remoteAddr = IAMUtil.getCurrentRequest().getRemoteAddr();

			Accounts.getUserURI(zoid).addHeader(RESTConstants.HTTPHeader.DISABLE_MAIL, "true")
					.POST(AccountsProto.Account.User.newBuilder().setAuthType("PORTAL").setRegistrationIpAddress(remoteAddr)
							.setFirstName(firstName).setDisplayName(displayName).setLastName(lastName)
							.setIdp(AccountsConstants.IdentityProvider.SAML.dbValue()).addUserEmail(AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailId))
							.build());
			userProto = (AccountsProto.Account.User) Accounts.setPath(Accounts.RESOURCE.ACCOUNT.table(), zoid,
					Accounts.RESOURCE.USER.table() + "." + Accounts.RESOURCE.USEREMAIL.table(), emailId).GET();
			Accounts.getUserEmailURI(zoid, userProto.getZuid(), emailId).PUT(AccountsProto.Account.User.UserEmail.newBuilder().setIsVerified(true).build());

		}

		// The user, new or existing, is linked to the app account only when an app-account id was
		// given.
		if (zaaid != null) {
			ClientPortalUtil.addPortalAccountMember(userProto.getZuid(), zaaid, serviceName);
		}
		return ProtoToZliteUtil.toUser(IAMUtil.getLong(zoid), userProto);

	}

	@Override
	public String getSamlAcsUrl(AccountsProto.Account.AuthDomain.Saml saml) {
		String currentUrl = Util.getCurrentIAMServerURL(IAMUtil.getCurrentRequest());
		// Removes every occurrence of _saml from the auth domain name, so an auth domain named
		// acme_saml gives <server>/signin/samlsp/acme.
		return currentUrl + "/signin/samlsp/" + saml.getParent().getDomainName().replace("_saml", "");
	}

	@Override
	public boolean isServiceTempAuthNeeded(HttpServletRequest request, String serviceurl) {
		return true;
	}

	@Override
	public boolean isClientPortal() {
		return true;
	}

	@Override
	public boolean isSignupAllowed(String zaid) throws ResourceException {
		// A blank or invalid account id disallows signup without reading any configuration.
		if (Util.isValid(zaid)) {
			return ClientPortalUtil.isPortalSignupAllowed(zaid);
		}
		return false;
	}

	@Override
	public boolean isUserNameExists(String zaid, String userName) throws ResourceException {
		// A non-null result from the screen-name GET means the name is already taken.
		return Accounts.getScreenNameURI(zaid, "_@DOUBLE_SLASH@", userName).GET() != null;
	}

	@Override
	public boolean isMobileUserNameExists(String zaid, String country, String mobileNumber) throws ResourceException {
		// The number is prefixed with the country's ISD code before the lookup, so the same digits
		// under different countries are distinct names.
		return Accounts.getMobileScreenNameURI(zaid, "_@DOUBLE_SLASH@", UserPhone.formatToIAMMobile(SMSUtil.getISDCode(country) + "", mobileNumber)).GET() != null;
	}

	@Override
	public boolean isCaptchaRequiredForSignup(AppConfiguration ac) {

		// The app-level setting is checked first and returns early when true. The portal's
		// signup.captcha.required setting is consulted only after that.
		if (Util.isValid(ac)) {
			String appConfig = ac.getValue(AppConfiguration.Config.CLIENT_SIGNUP_CAPTCHA_REQUIRED);
			if ("true".equalsIgnoreCase(appConfig)) {
				return true;
			}
		}

		//client portal specific
		String zaaid = ClientPortalUtil.getCurrentZAAID();
		String zaid = ClientPortalUtil.getCurrentZAID();
		try {

			String portalConfig = Util.clientPortalAPI
					.getClientPortalConfiguration(Util.isValid(zaaid) ? zaaid : zaid, "signup.captcha.required");
			if (Util.isValid(portalConfig) && "true".equalsIgnoreCase(portalConfig)) {
				return true;
			}
		} catch (IAMException e) {
			// A failed portal lookup is logged and captcha is treated as not required.
			LOGGER.log(Level.SEVERE, "Exception while getting Portal configuration", e);
		}
		return false;
	}
	
	@Override
	public boolean isTrustedDomain(String serviceName, String serviceurl){
		// Uses the current request and passes no user.
		return isTrustedDomain(IAMUtil.getCurrentRequest(), null, serviceName, serviceurl);
	}
	
	@Override
	public SimpleHash loadSigninParams(HttpServletRequest request) {
		SimpleHash clientHash = super.loadSigninParams(request);
		// Only the exact string true turns on iframe mode; templates receive it as 1 or 0.
		int loadIframe = "true".equals(request.getParameter("load_iframe")) ? 1 : 0;

		try {
			String portalID = ClientPortalUtil.getCurrentZAID();
			clientHash.put("app_display_name", getAppDisplayName());
			clientHash.put("clientid", portalID);
			clientHash.put("isClientPortal", 1);
			clientHash.put("cookieDomain", request.getServerName());
			clientHash.put("hide_change", ("true".equals(request.getParameter("hide_change"))));
			clientHash.put("iamurl", "/");
			clientHash.put("UrlScheme", "");
			clientHash.put("load_iframe", loadIframe);
			String css_url = "";
			// A css_url on an untrusted absolute host becomes /404 instead of being dropped. A
			// relative URL, which has no valid domain, passes through unchanged.
			if (request.getParameter("css_url") != null) {
				String tmpcss_url = request.getParameter("css_url");
				String domain = IAMUtil.getDomain(tmpcss_url);
				if (Util.isValid(domain) && !isTrustedDomain(request, null, null, tmpcss_url)) {
					css_url = "/404";
				} else {
					css_url = tmpcss_url;
				}
			}
			clientHash.put("css_url", css_url);
			clientHash.put("supportEmailAddress", Util.getSupportEmailId());
			if (request.getParameter("idp") != null) {
				clientHash.put("idp", request.getParameter("idp"));
			}
			clientHash.put("mobileOnly",
					Boolean.parseBoolean(
							Util.clientPortalAPI.getClientPortalConfiguration(portalID, "signin.mobile.only")));
			String recoveryurl = request.getParameter("recoveryurl");
			// Unlike css_url, an untrusted recoveryurl or signupurl is left out entirely, so the
			// template key stays unset.
			if (recoveryurl != null) {

				String domain = IAMUtil.getDomain(recoveryurl);
				if (!Util.isValid(domain) || isTrustedDomain(request, null, null, recoveryurl)) {
					clientHash.put("recoveryurl", recoveryurl);
				}
			}
			String signupurl = request.getParameter("signupurl");
			if (signupurl != null) {
				String domain = IAMUtil.getDomain(signupurl);
				if (!Util.isValid(domain) || isTrustedDomain(request, null, null, signupurl)) {
					clientHash.put("signupurl", signupurl);
				}
			}
			// Federated buttons need hide_fs to be other than true and the portal's
			// client.allowed.idps regex to be set. Each provider shows only when the regex fully
			// matches its prefix and its own hide parameter is not true.
			if (!"true".equalsIgnoreCase(request.getParameter("hide_fs"))) {
				Pattern allowedIdpPattern = null;
				String allowedIDPs = Util.clientPortalAPI.getClientPortalConfiguration(portalID, "client.allowed.idps");
				if (Util.isValid(allowedIDPs)) {
					allowedIdpPattern = Pattern.compile(allowedIDPs);
					boolean showzoho = allowedIdpPattern.matcher(ClientOpenIDConsumer.ClientFederatedDetails.ZOHO.getProviderPrefix())
							.matches() && !"true".equalsIgnoreCase(request.getParameter("hidezoho"));
					boolean showgoogle = allowedIdpPattern.matcher(ClientOpenIDConsumer.ClientFederatedDetails.GOOGLE.getProviderPrefix())
							.matches() && !"true".equalsIgnoreCase(request.getParameter("hidegooglesignin"));
					boolean showlinkedin = allowedIdpPattern.matcher(ClientOpenIDConsumer.ClientFederatedDetails.LINKEDIN.getProviderPrefix())
							.matches() && !"true".equalsIgnoreCase(request.getParameter("hidelinkedin"));
					boolean showazure = allowedIdpPattern.matcher(ClientOpenIDConsumer.ClientFederatedDetails.AZURE.getProviderPrefix())
							.matches() && !"true".equalsIgnoreCase(request.getParameter("hideazure"));
					boolean showfbconnect = allowedIdpPattern.matcher(ClientOpenIDConsumer.ClientFederatedDetails.FACEBOOK.getProviderPrefix())
							.matches() && !"true".equalsIgnoreCase(request.getParameter("hidefbconnect"));
					boolean showapple = allowedIdpPattern.matcher(ClientOpenIDConsumer.ClientFederatedDetails.APPLE.getProviderPrefix())
							.matches() && !"true".equalsIgnoreCase(request.getParameter("hideapple"));
					// When no provider qualifies, only showfs=false is set and the per-provider
					// flags are absent from the model.
					if (!showzoho && !showgoogle && !showlinkedin && !showazure && !showfbconnect && !showapple) {
						clientHash.put("showfs", false);
					} else {
						clientHash.put("showfs", true);
						clientHash.put("showzoho", showzoho);
						clientHash.put("showgoogle", showgoogle);
						clientHash.put("showlinkedin", showlinkedin);
						clientHash.put("showazure", showazure);
						clientHash.put("showfacebook", showfbconnect);
						clientHash.put("showapple", showapple);
					}
				} else {
					clientHash.put("showfs", false);
				}

			} else {
				clientHash.put("showfs", false);
			}
			// Copied raw from the orgtype parameter, so it may be null.
			clientHash.put("orgType", request.getParameter("orgtype"));
		} catch (ResourceException e) {
			// A ResourceException part way through is logged, and the partly filled hash is still
			// returned.
			LOGGER.log(Level.SEVERE, "Exception while getting portal details", e);
		}

		return clientHash;

	}

	@Override
	public String getServerURL(HttpServletRequest request) {
		
		return super.getServerURL(request).concat(getRequestUriPrefix());
	}

	@Override
	public Map<String, Object> loadRecoveryParams(HttpServletRequest request) {
		Map<String, Object> clientRecoveryMap = super.loadRecoveryParams(request);
		clientRecoveryMap.put("app_display_name", getAppDisplayName());
		String css_url = "";
		if (request.getParameter("css_url") != null) {
			String tmpcss_url = request.getParameter("css_url");
			String domain = IAMUtil.getDomain(tmpcss_url);
			// The same css_url filtering as loadSigninParams: untrusted absolute hosts become
			// /404.
			if (Util.isValid(domain) && !isTrustedDomain(request, null, null, tmpcss_url)) {
				css_url = "/404";
			} else {
				css_url = tmpcss_url;
			}
		}
		// darkmode=true yields 1; any other value or absence yields 0.
		int isDarkmode = "true".equals(request.getParameter("darkmode")) ? 1 : 0;
		clientRecoveryMap.put("css_url", css_url);
		clientRecoveryMap.put("orgType", request.getParameter("orgtype"));
		clientRecoveryMap.put("isDarkmode", isDarkmode);

		return clientRecoveryMap;
	}

	@Override
	public Map<String, Object> loadAnnouncementParams(HttpServletRequest request, SignInParams params) throws Exception {
		Map<String, Object> clientAnnMap = super.loadAnnouncementParams(request, params);
		// Long.parseLong throws on a missing or non-numeric account id, and the exception
		// propagates to the caller. When the org is not found, the base values are kept.
		Org org = Util.ORGAPI.getOrg(Long.parseLong(ClientPortalUtil.getCurrentZAID()));
		if (org != null) {
			clientAnnMap.put("app_display_name", org.getDisplayName());
			clientAnnMap.put("support_email", getOrgContactSupportEmail(org));
		}

		return clientAnnMap;
	}

	@Override
	public void loadSignupScript(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ClientPortalScriptLoader.loadSignupScript(request, response);
	}

	@Override
	public boolean isUnconfirmedSigninModeAllowed() throws IAMException {

		// Uses the app-account id when it is non-null, else the account id. A null or non-true
		// setting yields false.
		if (Boolean
				.parseBoolean(Util.clientPortalAPI.getClientPortalConfiguration(
						ClientPortalUtil.getCurrentZAAID() != null
								? ClientPortalUtil.getCurrentZAAID()
								: ClientPortalUtil.getCurrentZAID(),
						AccountsInternalConst.ClientPortalConfiguration.ALLOW_UNCONFIRMED_SIGNIN_MODE.getConfigName()))) {
			return true;
		}

		return false;
	}

	@Override
	public void loadScreenContent(HttpServletRequest request, AccountsInternalConst.ScreenFileTemplate templateScreen, Map<String, Object> tagMap, Writer writer) throws IOException {

		Locale locale = I18NUtil.getLocale();
		String appname = getServiceName(request);
		Map<String, Object> rootMap = new HashMap<>();
		// Caller tags are added after the built-in keys, so they override cp_contextpath,
		// location, za, i18n or Encoder on a name clash.
		rootMap.put("cp_contextpath", request.getContextPath() + getRequestUriPrefix());
		rootMap.put("location", com.zoho.accounts.internal.util.Util.getAsSystemFilePath(false, com.zoho.accounts.internal.util.Util.getServerHome(), "..", "v2", "ui", "templates"));
		rootMap.put("za", templateScreen.getZAHash(request));
		rootMap.put("i18n", new AppI18NDirectiveModel(appname));
		rootMap.put("Encoder", IAMEncoder.encoder());
		if (tagMap != null) {
			rootMap.putAll(tagMap);
		}
		// The template is chosen by the screen enum's name and the current locale, from the
		// service's portal template configuration.
		Template template = ClientPortalTemplateLoader.getTPLConfiguration(appname).getTemplate(templateScreen.name(), locale);
		TemplateLoader.doProcessAndWrite(template, rootMap, writer);
	}

	@Override
	public String getConfigPrefix() {
		return "portal.";
	}

	@Override
	public String getRequestUriPrefix() {
		String zaid = ClientPortalUtil.getCurrentZAID();
		String zaaid = ClientPortalUtil.getCurrentZAAID();
		// For app-account id 123 this gives /accounts/p/123; without a valid app-account id, the
		// account id is used. getServerURL and loadScreenContent both rely on this prefix.
		return new StringBuilder("/accounts/p/").append(Util.isValid(zaaid) ? zaaid : zaid).toString();
	}

	@Override
	public List<String> getAllowedModes(User user) throws IAMException {

		List<String> list = com.zoho.accounts.internal.util.Util.getUserAuthDomainMFAPolicyModesList(user);
		// With no MFA policy modes on the user's auth domain, TOTP is the only allowed mode.
		// Arrays.asList gives a fixed-size list, so callers cannot add to this fallback.
		if (list == null || list.isEmpty()) {
			list = Arrays.asList(String.valueOf(AccountsConstants.MFAPreference.TOTP.dbValue()));
		}
		return list;
	}
	
	@Override
	public boolean isAnnouncementEnabled() {
		boolean isEnabled = false;
		try {
			String zaid = ClientPortalUtil.getCurrentZAID();
			String zaaid = ClientPortalUtil.getCurrentZAAID();
			isEnabled = Boolean.parseBoolean(Util.clientPortalAPI.getClientPortalConfiguration(Util.isValid(zaaid) ? zaaid : zaid,
					AccountsInternalConst.ClientPortalConfiguration.ENABLE_ANNOUNCEMENT.getConfigName()));
		} catch (Exception e) {
			// Any exception is logged and announcements stay disabled.
			LOGGER.log(Level.SEVERE, "Exception while getting announcement portal configuration", e);
		}
		return isEnabled;
	}
	
	@Override
	public String getOrgContactSupportEmail(Org org) throws IAMException {


		String zaid = ClientPortalUtil.getCurrentZAID();
		String zaaid = ClientPortalUtil.getCurrentZAAID();
		String clientPortalOrgContact = null;

		try {
			
			// The portal's admin.emailid setting takes precedence over the org contact.
			clientPortalOrgContact = Util.clientPortalAPI.getClientPortalConfiguration(zaaid != null ? zaaid : zaid,
					"admin.emailid");
		} catch (IAMException e) {
			LOGGER.log(Level.SEVERE, "Exception while getting Portal Org contact Name", e);
		}

		// Falls back to the org contact user's email only when the portal setting is invalid and
		// the org has a contact other than -1. The result is null when neither source gives a
		// value.
		if (!Util.isValid(clientPortalOrgContact) && org != null && org.getOrgContact() != -1L) {
			User user = Util.USERAPI.getUser(org.getOrgContact());
			if (user != null) {
				clientPortalOrgContact = user.getContactEmail();
			}
		}

		return clientPortalOrgContact;
	}
	@Override
	public boolean isSignupOnSignin() {
		boolean isEnabled=false;
		try {
			// Read by account id only, unlike most settings here, which prefer the app-account id.
			// A failure leaves it disabled.
			isEnabled = Boolean.parseBoolean(Util.clientPortalAPI.getClientPortalConfiguration(ClientPortalUtil.getCurrentZAID(),
					AccountsInternalConst.ClientPortalConfiguration.ENABLE_SIGNUP_ON_SIGNIN.getConfigName()));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting signup on signin flow portal configuration", e);
		}
		return isEnabled;
	}

	@Override
	public String getSMSTemplate(AccountsInternalConst.MobileSMSUseCase usecase, Locale locale, String validity, String serviceName) throws IAMException {
		int orgType = ClientPortalUtil.getCurrentOrgType();
		// An org type of -1 from the current context is replaced by the type derived from
		// serviceName.
		if (orgType == -1) {
			orgType = ServiceOrgUtil.getTypeFromServiceName(serviceName, true, true);
		}
		String zaid = ClientPortalUtil.getCurrentZAID();
		String accName = null;
		// Without a valid account id, accName stays null when it is passed to the template lookup.
		if (Util.isValid(zaid)) {
			AccountsProto.Account account = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(zaid));
			if (account != null) {
				accName = (account.getAccountName() != null) ? account.getAccountName() : account.getDisplayName();
			}
		}

		return ClientPortalUtil.getPortalSMStemplate(usecase, locale, validity, orgType, accName);
	}

	@Override
	public boolean isSigninOnRecovery() {
		boolean isOldPasswordRequired = false;
		try {
			// The portal setting is checked first. Only when it is false is the servicename
			// parameter's SIGNIN_ON_RECOVERY_REQUIRED app setting consulted.
			isOldPasswordRequired = Boolean.parseBoolean(Util.clientPortalAPI.getClientPortalConfiguration(ClientPortalUtil.getCurrentZAID(),
					AccountsInternalConst.ClientPortalConfiguration.ENABLE_SIGNIN_ON_RECOVERY.getConfigName()));
			String serviceName;
			if(!isOldPasswordRequired && IAMUtil.isValid(serviceName = IAMUtil.getCurrentRequest().getParameter("servicename"))){
				isOldPasswordRequired = Boolean.parseBoolean(AppConfiguration.getConfiguration(serviceName, AppConfiguration.Config.SIGNIN_ON_RECOVERY_REQUIRED));
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting recovery old password configuration", e);
			// Any failure returns true, so a lookup error requires sign-in on recovery rather than
			// skipping it.
			return true;
		}
		return isOldPasswordRequired;

	}
	
	@Override
	public AccountsInternalConst.SignupMode getDefaultSignupMode() {
		
		AccountsInternalConst.SignupMode spMode = null;
		try {
			String zaaid = ClientPortalUtil.getCurrentZAAID();
			String portalConfig = Util.clientPortalAPI
					.getClientPortalConfiguration(Util.isValid(zaaid) ? zaaid : ClientPortalUtil.getCurrentZAID(), AccountsInternalConst.ClientPortalConfiguration.DEFAULT_SIGNUP_MODE.getConfigName());
			spMode = AccountsInternalConst.SignupMode.getEnum(portalConfig);

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting default signup mode portal configuration", e);
		}
		// A failed lookup, or a setting that getEnum maps to null, falls back to
		// SIGNUP_WITH_EMAIL_CONFIRMATION.
		return spMode != null ? spMode : AccountsInternalConst.SignupMode.SIGNUP_WITH_EMAIL_CONFIRMATION;
	}
	@Override
	public String getSAMLRedirectionURL(HttpServletRequest request){
		AccountsProto.Account.AuthDomain.Saml saml = null;
		try {
			saml = Util.ORGAPI.getSaml(ClientPortalUtil.getCurrentZAID(), "saml");
			// A redirect is produced only when the account's saml auth domain exists and is
			// enabled.
			if(saml == null || !saml.getIsSamlEnabled()){
				return null;
			}
			
			// The service URL defaults to / and is URL-encoded, so /home gives
			// /accounts/csamlrequest/<id>?serviceurl=%2Fhome.
			String serviceUrl = Util.isValid(request.getParameter("serviceurl")) ? request.getParameter("serviceurl") : "/";
			String url = "/accounts/csamlrequest/" + ClientPortalUtil.getCurrentZAID() + "?serviceurl="
					+ URLEncoder.encode(serviceUrl, "UTF-8");
			return url;
		} catch (Exception e) {
			// The exception is logged without its stack trace and the caller gets null.
			LOGGER.log(Level.WARNING, "Exception while getting SAML auth");
			return null;
		}
	}
	
	private String getAppDisplayName(){
		String zaid = ClientPortalUtil.getCurrentZAID();
		String zaaid = ClientPortalUtil.getCurrentZAAID();
		try {
			// The app account's display name is used when it is valid; otherwise the org's display
			// name.
			if(Util.isValid(zaaid)){
				AccountsProto.Account.AppAccount appaccount =  Accounts.getAppAccountURI(zaid, zaaid).GET();
				if(appaccount != null && Util.isValid(appaccount.getDisplayName())){
					return appaccount.getDisplayName();
				}
			}
			
			Org org = Util.ORGAPI.getOrg(Long.parseLong(zaid));
			return (org != null) ? org.getDisplayName() : "";
		} catch (Exception e) {
			// Every failure yields an empty string, so templates always receive a non-null name.
			LOGGER.log(Level.SEVERE, "Exception while getting Portal Display Name", e);
			return "";
		}
	}

}
