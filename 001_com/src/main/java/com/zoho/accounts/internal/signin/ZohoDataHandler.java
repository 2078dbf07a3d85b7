/*
 * Supplies the deployment-wide answers for a sign-in data handler. It looks up users by login id,
 * optionally scoped to a portal; decides whether a service URL's domain is trusted; checks whether
 * a username or mobile number is taken across data centres; provisions SAML users just in time;
 * builds SAML ACS URLs; and fills the template models for the sign-in, recovery and announcement
 * screens. Each method overrides a DataHandler hook that the sign-in flow calls, and the class
 * keeps no state beyond its logger, reading configuration, request parameters and remote account
 * resources on every call. Several methods read or set attributes on IAMUtil.getCurrentRequest(),
 * so they must run on a thread that is serving a request. The screen loaders start from the
 * superclass's model and add or overwrite keys in it.
 */
package com.zoho.accounts.internal.signin;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.saml.SAMLEngine;
import com.adventnet.iam.security.UserAgent;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.handler.GeoDCHandler;
import com.zoho.accounts.internal.saml.SAMLAuthResponseServlet;
import com.zoho.accounts.internal.saml.SAMLConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.StaticContentLoader;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.servlet.SignupAction;
import com.zoho.accounts.templateengine.FileTemplateLoader;
import com.zoho.accounts.templateengine.I18NDirectiveModel;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import freemarker.template.SimpleHash;
import freemarker.template.Template;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most hooks here read global configuration and ignore their account-id argument, and fixed hooks
 * such as isClientPortal, getConfigPrefix and getRequestUriPrefix return constants.
 */
public class ZohoDataHandler extends DataHandler {

	private static final Logger LOGGER = Logger.getLogger(ZohoDataHandler.class.getName());
	
	/**
	 * A valid portal_id is first mapped from an app-account id to its org id. If no mapping
	 * exists, portal_id is taken as the org id and that lookup's result is returned as is, even
	 * when null. If a mapping exists but the user is not in that org, the global lookup by login
	 * id is used, as it is when no portal_id is sent.
	 */
	@Override
	public User getUser(String loginid, HttpServletRequest request) throws IAMException{
		
		String portalid = request.getParameter("portal_id");
		if(IAMUtil.isValid(portalid)) {
			String zaid = RestProtoUtil.getZAIDFromZAAID(portalid);
			if(!IAMUtil.isValid(zaid)) {
				return RestProtoUtil.getUser(portalid, loginid);
			}
			else {
				User user = RestProtoUtil.getUser(zaid, loginid);
				if(user != null) {
					return user;
				}
			}
		}
		return Util.USERAPI.getUser(loginid);
	}
	
	/**
	 * Returns null whenever the geo DC handler is disabled, so callers must accept a missing
	 * location.
	 */
	@Override
	public SystemResourceProto.DCLocation getGeoDCLocation(String loginid ) {
		if (GeoDCHandler.isGeoDCHandlerEnabled()) {
			return GeoDCHandler.getUserLocation(loginid);
		}
		return null;
	}

	@Override
	public String getCookieDomain(HttpServletRequest request) {
		// Falls back to the host name the request was addressed to when no valid IAM cookie domain
		// is configured.
		String domain = IAMProxy.getIAMCookieDomain();
		if(!Util.isValid(domain)) {
			domain = request.getServerName();
		}
		return domain;
	}

	/**
	 * Three checks run in order, each only if the earlier ones failed: the zuid-based trusted
	 * domain list, the verified parent-org domain for org users, and the service-org domain check,
	 * which is gated by the validation-phase setting.
	 */
	@Override
	public boolean isTrustedDomain(HttpServletRequest request,User user ,String serviceName, String serviceurl) {
		
		//TrustedDomain verification first
		long zuid = user != null ? IAMUtil.getLong(user.getZuid()) : -1L;
		boolean isTrustedDomain = IAMUtil.isTrustedDomain(zuid, serviceurl);
		
		if(!isTrustedDomain) {
			//Parent Org Domain verification is needed if the user belongs to an org
			if(user != null && user.isOrgUser()) {
				isTrustedDomain = Util.isVerifiedParentOrgDomain(user.getZOID(),serviceName,serviceurl);
			}			
		}

		if (!isTrustedDomain) {
			// Service org domain verification, only in the BETA and GAMMA validation phases
			String config = AccountsConfiguration.getConfiguration("custom.domain.validation.phase", "false");
			// The setting defaults to "false", so the service-org check runs only when the phase
			// is set to BETA or GAMMA (case-insensitive).
			if ("BETA".equalsIgnoreCase(config) || "GAMMA".equalsIgnoreCase(config)) {
			   isTrustedDomain = Util.isServiceOrgTrustedDomain(zuid, serviceName, serviceurl);
			}

		}
		
		return isTrustedDomain;
	}
	
	/**
	 * Temp auth is required exactly when no shared domain can be matched between this server's
	 * host name and the service URL.
	 */
	@Override
	public boolean isServiceTempAuthNeeded(HttpServletRequest request, String serviceurl) {
		//A matching cookie domain means the session is shared with the service domain, so no temp auth is needed
		String cookiedomain = Util.getMatchedDomainForURLs (request.getServerName(), serviceurl);
		return cookiedomain == null;
	}
	
	@Override
	public boolean isClientPortal() {
		return false;
	}
	
	@Override
	public boolean isSignupAllowed(String zaid) {
		// The zaid argument is not used; parseBoolean yields false for any value other than "true"
		// ignoring case, and the default enables registration.
		return Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.user.registration", "true"));
	}

	@Override
	public boolean isUserNameExists(String zaid, String userName) throws ResourceException {
		// The local lookup by username comes first, and the other data centres are queried only
		// when it returns nothing; zaid is not used.
		boolean isUserNameExist = AgentResource.getUserNameURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", userName).GET() != null;
		return isUserNameExist ? isUserNameExist : DCLUtil.isUserExistsInOtherDC(userName);
	}

	@Override
	public boolean isMobileUserNameExists(String zaid, String country, String mobileNumber) throws ResourceException {
		// The country's ISD code is prepended through formatToIAMMobile so the lookup key has the
		// same form as stored mobile usernames, and then the same local-then-other-DC lookup
		// follows.
		String mobileWithISDCode = UserPhone.formatToIAMMobile(SMSUtil.getISDCode(country)+"",mobileNumber);
		boolean isMobileExist = AgentResource.getUserNameURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", mobileWithISDCode).GET() != null;
		return isMobileExist ? isMobileExist :  DCLUtil.isUserExistsInOtherDC(mobileWithISDCode);
	}

	@Override
	public boolean isCaptchaRequiredForSignup(AppConfiguration ac) {
		return Boolean.parseBoolean(ac.getValue(AppConfiguration.Config.SIGNUP_CAPTCHA_REQUIRED));
	}
	
	@Override
	public boolean isTrustedDomain(String serviceName, String serviceDomain) {
		// A domain passes if it is in the trusted list on its own, or if SigninUtil's CNAME check
		// for the service accepts it.
		return IAMUtil.isTrustedDomain(serviceDomain) || SigninUtil.isCNamePointedToZohoDomain(serviceName, serviceDomain);
	}

	@Override
	public User addUserForSAML(String zoid,String zaaid, String emailId, String firstName, String lastName, String displayName, JSONObject attributes, int orgType, String authdomain, String serviceName) throws ResourceException, IAMException{
		Org org1 = Util.ORGAPI.getOrg(IAMUtil.getLong(zoid));
		OrgPolicy policy = Util.ORGAPI.getOrgPolicy(org1.getZOID());
		Org partnerOrg = null;
		// partnerOrg is assigned inside the condition and is read only when the policy inherits
		// the partner's SAML config; provisioning is then allowed if no parent org is found or the
		// parent org has SAML disabled.
		if(policy != null && policy.isAutoProvisionAllowed() && (!policy.isPartnerSamlConfigInherited() || (partnerOrg = Util.ORGAPI.getOrg(Util.getParentZAID(org1.getZOID()))) == null || !partnerOrg.getIsSamlEnabled()) ) {
			// The auto-provision app-account configuration is fetched once and passed to both the
			// pre-check and the post-check, so both work from the same settings.
			AccountsProto.Account.AccountConfiguration configuration = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zoid,AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));

			// The pre-check result is keyed by service, and every entry whose status is not
			// "success" (case-insensitive) counts as a failure. Any failure stores the set as
			// "failed_services" on the request and throws SIGNUP101 before the user is added.
			JSONObject response = SAMLAuthResponseServlet.addUserPreCheck(configuration,zoid, emailId, authdomain);

			if(response != null && response.length()>0){
				Set<String> failedServices = new HashSet<>();
				for(String key: response.keySet()){
					JSONObject result = response.optJSONObject(key);
					if(!"success".equalsIgnoreCase(result.optString("status"))){
						failedServices.add(key);
					}
				}
				if(!failedServices.isEmpty()){
					IAMUtil.getCurrentRequest().setAttribute("failed_services", failedServices);
					throw new IAMException(IAMException.IAMErrorCode.SIGNUP101);
				}
			}

			Long orgContact = org1.getOrgContact();
			// The org contact is resolved to a user and passed to addJitUserToOrg as the admin on
			// whose behalf the user is added.
			User adminUser = Util.USERAPI.getUserFromZUID(String.valueOf(orgContact));
			SAMLEngine.addJitUserToOrg(zoid, false, firstName+ " " + lastName, displayName, emailId, adminUser, true);
			// The new user is read back by email within the org, since its zuid is needed for the
			// domain mapping and the post-check.
			User user = RestProtoUtil.getUser(zoid, emailId);
			// Marks the request so that later steps can tell this sign-in created the account.
			IAMUtil.getCurrentRequest().setAttribute("is.signup", "true");

			// For an auth domain other than the default "saml", the new zuid is POSTed as a
			// UserDomain so the user is tied to that domain; the one-element list only holds the
			// built object.
			if(!"saml".equals(authdomain)){
				List<AccountsProto.Account.AuthDomain.UserDomain> userDomains = new ArrayList<>(1);
				AccountsProto.Account.AuthDomain.UserDomain.Builder ud = AccountsProto.Account.AuthDomain.UserDomain.newBuilder().setZuid(String.valueOf(user.getZuid()));
				Accounts.UserDomainURI uri = Accounts.getUserDomainURI(Long.valueOf(org1.getZOID()), authdomain);
				userDomains.add(ud.build());
				RestProtoUtil.POST(uri,userDomains.get(0));
			}

			// The post-check runs only after the user exists, with the assertion attributes it is
			// given.
			SAMLAuthResponseServlet.addUserPostCheck(configuration, zoid, user.getZuid(), attributes);

			return user;

		}
		else {
			IAMUtil.getCurrentRequest().setAttribute("email", emailId);
			throw new IAMException(IAMException.IAMErrorCode.SAML105);
		}
	}

	@Override
	public String getSamlAcsUrl(AccountsProto.Account.AuthDomain.Saml saml) {
		String acsUrl = "";
		long zaid = Util.getLong(saml.getParent().getZaid());
		String currentUrl = Util.getCurrentIAMServerURL(IAMUtil.getCurrentRequest());
		if(saml.getIsNewSamlConfig() != SAMLConstants.SAMLConfigType.WITH_OLD_ACS_URL.getValue()){
			acsUrl = new StringBuilder(currentUrl).append("/signin/samlsp/").append(zaid).toString();
		}else{
			OrgDomain primaryOrgDomain = null;
			try {
				primaryOrgDomain = Util.ORGAPI.getPrimaryOrgDomain(zaid);
				if(primaryOrgDomain == null){
					List<OrgDomain> domains = Util.ORGAPI.getAllOrgDomain(zaid);
					if(domains != null && domains.size()>0){
						primaryOrgDomain = domains.get(0);
					}
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING,"@@@SAMLEngine Exception occured while getting primaryOrgDomain",e);
			}
			acsUrl = new StringBuilder(currentUrl).append("/samlresponse/").toString();
			acsUrl +=  (primaryOrgDomain != null && !saml.getIsDomainless() ? primaryOrgDomain.getDomainName() : zaid);
		}

		// The auth domain name is appended only when it is not the default "saml", so a "saml"
		// domain with zaid 1234 ends at .../signin/samlsp/1234.
		if(!saml.getParent().getDomainName().equals("saml")){
			acsUrl += "/"+saml.getParent().getDomainName();
		}


		return acsUrl;
	}

	@Override
	public SimpleHash loadSigninParams(HttpServletRequest request) {
		
		String portalid = request.getParameter("portal_id");
		String portalDomain = request.getParameter("portal_domain");
		String portalLogoURL = request.getParameter("portal_logo_src");
		String logoURL = null;
		boolean isPortalLogoURL = false;
		// The model starts from the superclass's sign-in params, and every put below adds or
		// overwrites a key in it.
		SimpleHash signinHash = super.loadSigninParams(request);
		// Federated sign-in options are shown unless either the global setting or the hide_fs
		// parameter hides them; the org policy further down can also hide them.
		boolean showFS = !"true".equals(AccountsConfiguration.getConfiguration("hide.federated.signin", "false")) && !"true".equals(request.getParameter("hide_fs"));
		
		if (Util.isValid(portalid)) {
			String zaaid = null, zaid;
			try {
				// When portal_id is an app-account id, the original id is kept as zaaid and
				// portalid becomes the org id, so all later lookups, including the smart sign-in
				// check, use the org. A lookup failure leaves portalid unchanged.
				if (Util.isValid(zaid = RestProtoUtil.getZAIDFromZAAID(portalid))) {
					zaaid = portalid;
					portalid = zaid;
				}
			} catch (ResourceException e) {
				zaaid = null;
			}
			
			AccountsProto.Account.AccountConfiguration orgLogoConf = null;
			try {
				// The external logo setting is read only when portal_logo_src was sent, and any
				// failure reading it counts as disabled.
				orgLogoConf =  Util.isValid(portalLogoURL) ? Accounts.getAccountConfigurationURI(portalid, "enable.external.source.logo").GET() : null;
			} catch (Exception e) {
				orgLogoConf = null;
			}
			
			if (orgLogoConf != null && "true".equals(orgLogoConf.getConfigValue())) {
				logoURL = portalLogoURL;
			}
			// When the portal id is an app account id, use the app account logo if one exists
			else if (Util.isValid(zaaid)) {
				try {
					AccountsConstants.OrgType orgType = AccountsConstants.OrgType.getAppAccountOrgType(request.getParameter("servicename"));				
					// An app-account logo needs a service whose org type is known and a stored
					// logo for that app account; an IAMException here only leaves logoURL unset.
					if(orgType != null && Util.appAccountVOAPI.isAppAccountLogoExist(orgType.getType(), IAMUtil.getLong(zaaid))) {
						logoURL = IAMProxy.getContactsServerURL(true) + "/static/file?t=appaccount&ot="+orgType.getType()+"&ID=" + zaaid +
						          "&nocache=" + System.currentTimeMillis();
					}
				} catch (IAMException e) {
					LOGGER.log(Level.INFO, "Exception while getting appaccount logo exist info", e);
				}
			}
			
			// The default is the org logo served by id, and the current time as nocache changes
			// the URL on every render.
			if (!Util.isValid(logoURL)) {
				logoURL = IAMProxy.getContactsServerURL(true) + "/static/file?t=org&ID=" + portalid + "&nocache=" + System.currentTimeMillis();
			}

			// signin auto fill domain list - for user domain hints
			try {
				// The configured comma-separated list is not trimmed, so entries must match stored
				// domain names exactly; only those that exist in the org and are verified ("1")
				// come back.
				AccountsProto.Account.AccountConfiguration orgDomainListConf = Accounts.getAccountConfigurationURI(portalid, "signin.autofill.domain.list").GET();
				if(orgDomainListConf != null && IAMUtil.isValid(orgDomainListConf.getConfigValue())) {
					JSONArray domainList = null;
					List<String> domainsToBeListed = Arrays.asList(orgDomainListConf.getConfigValue().split(","));
				
					AccountsProto.Account.Domain[] domains = Accounts.getDomainURI(portalid).getQueryString()
							.setCriteria(
							new Criteria(
								Accounts.RESOURCE.DOMAIN.DOMAIN, Criteria.Comparator.IN,
								domainsToBeListed
							).and(
								new Criteria(
									Accounts.RESOURCE.DOMAIN.IS_VERIFIED, Criteria.Comparator.EQUALS,
									"1"
								)
							)
						).build().GETS();
				
					if (domains != null) {
						// When every configured entry is matched, the list is used as configured.
						// Otherwise it is filtered in configured order: "a.com,b.com,c.com" with
						// only a.com and c.com verified gives ["a.com","c.com"].
						if (domainsToBeListed.size() == domains.length) {
							domainList = new JSONArray(domainsToBeListed);
						}
						else {
							domainList = new JSONArray();
							for (String domain : domainsToBeListed) { 		// maintain the order as in orgDomainListConf.getConfigValue()
								for (AccountsProto.Account.Domain domainObj : domains) {
									if (domain.equals(domainObj.getDomain())) {
										domainList.put(domain);
										break;
									}
								}
							}
						}
					}

					// The key is set only for a non-empty list, so the template sees no domainlist
					// when nothing qualifies.
					if (domainList != null && domainList.length() > 0) {
						signinHash.put("domainlist", domainList);
					}
				}
				
				// The org policy check is inside the same try, so a ResourceException from the
				// domain lookup skips it and leaves showFS as it was.
				if(showFS) {
				    OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(Long.valueOf(portalid));
				    if(orgPolicy != null && orgPolicy.hideFederatedOptionInSignin()) {
				        showFS = false;
				    }
				}
			} catch (ResourceException e) {
				LOGGER.log(Level.INFO, "Exception while getting portal domain info", e);
			}
		}
		else if(Util.isValid(portalDomain)) {
			// portal_domain is consulted only when no valid portal_id was sent, and it selects the
			// org logo by domain.
			logoURL = IAMProxy.getContactsServerURL(true) + "/static/file?t=org&domain=" + portalDomain +
		              "&nocache=" + System.currentTimeMillis();
		}
		
		// The URL is HTML-attribute encoded before templating, and isPortalLogoURL is true only
		// when some logo URL was produced.
		if (Util.isValid(logoURL)) {
			logoURL = IAMEncoder.encodeHTMLAttribute(logoURL);
			isPortalLogoURL = true;
		}
		
		String cssurl = request.getContextPath();
		cssurl += "/styles";
		 
		UserAgent userAgent = new UserAgent(request.getHeader("User-Agent"));
		
		String serviceName = request.getParameter("servicename");
		// A missing or unknown service name falls back to the IAM service, so app is taken to be
		// non-null for the display name.
		serviceName = Util.isValid(serviceName) ? serviceName : Util.getIAMServiceName();
		Service app = IAMProxy._getIAMInstance().getServiceAPI().getService(serviceName);
		if(app == null) {
			serviceName = Util.getIAMServiceName();
			app = IAMProxy._getIAMInstance().getServiceAPI().getService(serviceName);
		}
		String app_display_name = app.getDisplayName();
		signinHash.put("app_display_name", app_display_name);
		signinHash.put("servicename", serviceName);
		// The template reads showIdps as 1 or 0 rather than as a boolean.
		signinHash.put("showIdps", showFS? 1 : 0);
		
		signinHash.put("hiderightpanel",
				"true".equals(AccountsConfiguration.getConfiguration("hide.signin.rightpanel", "false")) || "true".equals(request.getParameter("hiderightpanel")));

		Map<String, Object> rootMap = new HashMap<>();
        // checkFSEnabled fills a separate map that is then merged, so any key it sets overwrites
        // the same key from the superclass model.
        WebClientUtil.checkFSEnabled(rootMap, request);
        signinHash.putAll(rootMap);
        
        boolean isHideSignup = "true".equals(request.getParameter("hide_signup"));
        // The signup link is hidden when the request asks for it, or when either user registration
        // or the signup link is disabled in configuration.
        if(!"true".equals(AccountsConfiguration.getConfiguration("enable.user.registration", "true")) || !"true".equals(AccountsConfiguration.getConfiguration("enable.signup.link", "true"))) {
        	isHideSignup = true;
        }

		boolean isIEBrowser = "IE".equalsIgnoreCase(userAgent.getBrowserName());
		// The tag-manager flag needs the setting to be enabled, a browser other than IE, and a
		// non-mobile user agent.
		signinHash.put(
				"isEnabledZTM",
				"true".equals(
						AccountsConfiguration
						.getConfiguration("enable.iam.signin.gtmcode", "false"))
				 && !isIEBrowser && !Util.isMobileUserAgent(request));
		signinHash.put("enablePasswordlessBanner", "true" .equals(AccountsConfiguration.getConfiguration("signin.passwordless.banner.enabled", "false")));
		signinHash.put("enableServiceBasedBanner", "true".equals(AccountsConfiguration.getConfiguration("signin.service.based.banner.enabled", "false")) ? 1 :0);
		signinHash.put("oneAuthUrl", AccountsConfiguration.TFA_BANNER_ONE_AUTH_URL.getValue());
		signinHash.put("supportEmailAddress", Util.getSupportEmailId());
		signinHash.put("hideSignUpOption", isHideSignup);
		signinHash.put("portalLogoURL", logoURL);
		signinHash.put("isPortalLogoURL", isPortalLogoURL);
		signinHash.put("css_url", cssurl);
		signinHash.put("UrlScheme", AccountsConfiguration.getConfiguration("OneAuth.App.urlscheme", "ZOA"));
		signinHash.put("iamurl", Util.getIAMURL());
		signinHash.put("token", Util.isValid(request.getParameter("token")) ? request.getParameter("token") : "" );
		signinHash.put("isGoogleVerifyNeeded","true".equals(AccountsConfiguration.getConfiguration("is.google.verify.need.for.signin", "false")));
		signinHash.put("isZohoDomain", Util.isZoho());
		signinHash.put("passkeyURL", AccountsConfiguration.getConfiguration("passkey.howtoresolve.url", "https://help.zoho.com/portal/en/kb/accounts/faqs-troubleshooting/troubleshooting/sign-in/articles/passkey-sign-in-failed-on-mac"));
		// The screen's comma-separated JS list is rebuilt from static paths under /v2/components.
		// split always returns at least one element, so a trailing comma is always present for
		// deleteCharAt to remove; "/a.js,/b.js" gives two resolved paths joined by one comma.
		String[] jsUrlArray = com.zoho.accounts.internal.util.Util.getJSFiles(AccountsConstants.Screen.SIGNINNEW.getScreenName()).split(",");
		StringBuilder jsURLS = new StringBuilder();
		for (String s: jsUrlArray) {
			jsURLS.append(StaticContentLoader.getStaticFilePath("/v2/components" + s)).append(",");
		}
		jsURLS = jsURLS.deleteCharAt(jsURLS.length() - 1);
		signinHash.put("jsURLs", jsURLS.toString());
		// The CSS list is built the same way as the JS list.
		String[] cssUrlArray = com.zoho.accounts.internal.util.Util.getCSSFiles(AccountsConstants.Screen.SIGNINNEW.getScreenName()).split(",");
		StringBuilder cssURLS = new StringBuilder();
		for (String s: cssUrlArray) {
			cssURLS.append(StaticContentLoader.getStaticFilePath("/v2/components" + s)).append(",");
		}
		cssURLS = cssURLS.deleteCharAt(cssURLS.length() - 1);
		signinHash.put("cssURLs", cssURLS.toString());
		String serviceLanguage = request.getParameter("service_language");
		if (serviceLanguage != null) {
			signinHash.put("service_language",serviceLanguage);
		}
		String signupurl = request.getParameter("signupurl");
		if(signupurl != null)
		{
			// The signup URL is resolved against the service's app URL and exposed only when its
			// domain is trusted or a CORS domain.
			signupurl = com.zoho.accounts.internal.util.Util.getAppURL(request.getParameter("servicename"), signupurl);
			if(IAMUtil.isTrustedDomain(signupurl) || IAMUtil.isCorsDomain(signupurl))
			{
				signinHash.put("signupurl", signupurl);
			}
		}
		// Without an accepted signup URL, the accounts register page is offered instead, ending in
		// "?" so query parameters can be appended.
		if(!signinHash.containsKey("signupurl")){
			signinHash.put("accountssignupurl",new StringBuilder(Util.getServerUrl(request)).append(Util.AccountsUIURLs.REGISTER_PAGE.getURI()).append("?").toString());
		}
		signinHash.put("isSalesIQBotEnabled",
				"true".equals(AccountsConfiguration.getConfiguration("signin.salesid.bot.enabled", "false")));
		signinHash.put("salesWidgetPopTime",
				AccountsConfiguration.getConfiguration("salesid.bot.wideget.poptime.millis", "10000"));
		signinHash.put("salesWidgetCode",
				AccountsConfiguration.getConfiguration("salesid.bot.wideget.code", ""));
		signinHash.put("suspisious_login_learn_more_link", AccountsConfiguration.getConfiguration("suspisious.login.learn.more.link","https://help.zoho.com/portal/en/kb/accounts/faqs-troubleshooting/faqs/sign-in/articles/additional-verification-during-sign-in"));
		// Smart sign-in is enabled by the IP allow-list or by the org allow-list; "-1" stands in
		// when no portal was given, and portalid may already have been replaced by the org id
		// above.
		boolean isQRLoginEnabled = Util.isIPAllowedForFeature("enable.smartsignin", request.getRemoteAddr()) ||
				Util.isUserAllowedForFeature("enable.smartsignin.for.allowedorgs", "smart.signin.allowed.orgs", IAMUtil.isValid(portalid) ? portalid : "-1", null);
		// The QR screen also needs QRLogin=true in the request.
		signinHash.put("isQRLogin", isQRLoginEnabled && Boolean.parseBoolean(request.getParameter("QRLogin")));
		// Because && binds tighter than ?:, this is (enabled && banner setting) ? 1 : 0, with the
		// banner setting defaulting to true.
		signinHash.put("trySmartSignin", isQRLoginEnabled && (Boolean) AccountsConfiguration.getConfigurationTyped("enable.smartsignin.banner", true)? 1 : 0);
		signinHash.put("partnerName", Util.getPartnerName());
		signinHash.put("canShowResetIP", AccountsConfiguration.getConfiguration("enable.reset.ip.recovery", "true"));
		signinHash.put("currentIP", request.getRemoteAddr());

		return signinHash;
	}

	@Override
	public Map<String, Object> loadRecoveryParams(HttpServletRequest request) {
		Map<String, Object> zohoRecoveryMap = super.loadRecoveryParams(request);
		String portalid = request.getParameter("portal_id");
		String portalDomain = request.getParameter("portal_domain");
		String portalLogoURL = request.getParameter("portal_logo_src");
		String logoURL = null;
		boolean isPortalLogoURL = false;

		if (Util.isValid(portalid)) {
			AccountsProto.Account.AccountConfiguration orgLogoConf = null;
			try {
				orgLogoConf =  Util.isValid(portalLogoURL) ? Accounts.getAccountConfigurationURI(portalid, "enable.external.source.logo").GET() : null;
			} catch (Exception e) {
				orgLogoConf = null;
			}

			if (orgLogoConf != null && "true".equals(orgLogoConf.getConfigValue())) {
				logoURL = IAMEncoder.encodeHTMLAttribute(portalLogoURL);
			} else {

				logoURL =  IAMProxy.getContactsServerURL(true) + "/static/file?t=org&ID=" + portalid + "&nocache=" + System.currentTimeMillis();

				logoURL = IAMEncoder.encodeHTMLAttribute(logoURL);
			}
			isPortalLogoURL = true;
		}else if (Util.isValid(portalDomain)) {

			logoURL = IAMProxy.getContactsServerURL(true) + "/static/file?t=org&domain=" + portalDomain + "&nocache=" + System.currentTimeMillis();

			logoURL = IAMEncoder.encodeHTMLAttribute(logoURL);

			isPortalLogoURL = true;
		}

		// A signup URL is considered only for requests without a digest, resolved against the
		// service_name from the superclass map, and it must be in the trusted list; CORS domains
		// are not accepted here.
		if(Util.isValid(request.getParameter("signupurl")) && !Util.isValid(request.getParameter("digest")))
		{
			String signupurl = com.zoho.accounts.internal.util.Util.getAppURL((String)zohoRecoveryMap.get("service_name"), request.getParameter("signupurl"));
			if(IAMUtil.isTrustedDomain(signupurl))
			{
				zohoRecoveryMap.put("signup_url",signupurl);
			}
		}
		zohoRecoveryMap.put("is_portal_logo_url", isPortalLogoURL);
		zohoRecoveryMap.put("portal_logo_url", logoURL);
		zohoRecoveryMap.put("url_scheme", AccountsConfiguration.getConfiguration("OneAuth.App.urlscheme", "ZOA"));

		// Only a request URI exactly equal to context path plus /resetip gets the IP-reset guide;
		// every other recovery page gets the password-recovery guide.
		if (request.getRequestURI().equals(request.getContextPath() + "/resetip")) {
			zohoRecoveryMap.put("user_guide_link", AccountsConfiguration.IAM_IPRESET_RECOVERY_FAQ.getValue());
		} else {
			zohoRecoveryMap.put("user_guide_link", AccountsConfiguration.IAM_PASSWORD_RECOVERY_FAQ.getValue());
		}

		zohoRecoveryMap.put("isSalesIQBotEnabled", "true".equals(AccountsConfiguration.getConfiguration("recovery.salesid.bot.enabled", "false")));
		zohoRecoveryMap.put("salesWidgetPopTime", AccountsConfiguration.getConfiguration("salesid.bot.wideget.poptime.millis", "10000"));
		zohoRecoveryMap.put("salesWidgetCode", AccountsConfiguration.getConfiguration("salesid.bot.wideget.code", ""));
		zohoRecoveryMap.put("support_email_address", Util.getSupportEmailId());
		return zohoRecoveryMap;
	}
	
	@Override
	public Map<String, Object> loadAnnouncementParams(HttpServletRequest request,SignInParams params) throws Exception {
		Map<String, Object> zohoAnnMap = super.loadAnnouncementParams(request,params);
		zohoAnnMap.put("support_email", Util.getSupportEmailId());
		return zohoAnnMap;
	}
	
	@Override
	public void loadSignupScript(HttpServletRequest request, HttpServletResponse response) throws Exception {
		SignupAction.registerSignupScript(request, response);
	}
	
	@Override
	public boolean isUnconfirmedSigninModeAllowed() throws IAMException {
		return Boolean.parseBoolean(AccountsConfiguration.getConfiguration("allow.unconfirmed.primary.signin.mode","false"));
	}
	
	@Override
	public void loadScreenContent(HttpServletRequest request,AccountsInternalConst.ScreenFileTemplate templateScreen, Map<String,Object> tagMap, Writer writer) throws IOException{
		Locale locale=I18NUtil.getLocale();
		Map<String, Object> rootMap = new HashMap<>();
		rootMap.put("za", templateScreen.getZAHash(request));
		rootMap.put("i18n", new I18NDirectiveModel(false));
		rootMap.put("Encoder", IAMEncoder.encoder());
		rootMap.put("location", com.zoho.accounts.internal.util.Util.getAsSystemFilePath(false,com.zoho.accounts.internal.util.Util.getServerHome(), "..", "v2", "ui", "templates"));
		if(tagMap != null){
			rootMap.putAll(tagMap);
		}
		// The template is looked up for the current request locale and rendered straight into the
		// caller's writer.
		Template template = FileTemplateLoader.getTPLConfiguration().getTemplate(templateScreen.getPath(), locale);
		TemplateLoader.doProcessAndWrite(template, rootMap, writer);
	}

	@Override
	public String getConfigPrefix() {
		return "";
	}

	@Override
	public String getRequestUriPrefix() {
		return "";
	}

	@Override
	public List<String> getAllowedModes(User user) throws IAMException {
		// The user's auth-domain MFA policy list wins when it is non-empty. Otherwise all eleven
		// listed preferences are allowed, as their database values in string form; Arrays.asList
		// makes that default fixed-size, so callers cannot add to it.
		List<String> list = com.zoho.accounts.internal.util.Util.getUserAuthDomainMFAPolicyModesList(user);

		if(list == null || list.isEmpty()){
			list = Arrays.asList(String.valueOf(AccountsConstants.MFAPreference.TOTP.dbValue()),
					String.valueOf(AccountsConstants.MFAPreference.SMS.dbValue()),
					String.valueOf(AccountsConstants.MFAPreference.HARDWARE_KEY.dbValue()),
					String.valueOf(AccountsConstants.MFAPreference.MYZOHO_APP.dbValue()),
					String.valueOf(AccountsConstants.MFAPreference.MYZOHO_BIOMETRIC.dbValue()),
					String.valueOf(AccountsConstants.MFAPreference.ONEAUTH_TOUCH_ID.dbValue()),
					String.valueOf(AccountsConstants.MFAPreference.ONEAUTH_SCAN_QR.dbValue()),
					String.valueOf(AccountsConstants.MFAPreference.ONEAUTH_PUSH_NOTIF.dbValue()),
					String.valueOf(AccountsConstants.MFAPreference.ONEAUTH_TOTP.dbValue()),
					String.valueOf(AccountsConstants.MFAPreference.ONEAUTH_FACE_ID.dbValue()),
					String.valueOf(AccountsConstants.MFAPreference.PASSKEY.dbValue()));
		}
		return list;
	}

	@Override
	public boolean isAnnouncementEnabled() {
		return true;
	}

	@Override
	public String getOrgContactSupportEmail(Org org) throws IAMException {
		User contactUser = null;
		try {
			AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(Long.valueOf(org.getZOID()), "contact.admin.emailid"));
			if (conf != null && IAMUtil.isValid(conf.getConfigValue())) {
				contactUser = Util.USERAPI.getUser(conf.getConfigValue());
				if(contactUser != null && contactUser.isOrgAdmin()) {
					return conf.getConfigValue();
				}
			}
		} catch (IAMException e) {
			LOGGER.log(Level.SEVERE, "Exception occured while retrieving org contact email ", e);
		}
		contactUser = Util.USERAPI.getUser(org.getOrgContact());
		return contactUser != null ? contactUser.getContactEmail() : null;
	}

	@Override
	public boolean isSignupOnSignin() {
		return false;
	}
	
	@Override
	public String getSMSTemplate(AccountsInternalConst.MobileSMSUseCase usecase, Locale locale, String validity, String serviceName) throws IAMException {
		return usecase.getMessage(locale, validity);
	}
	
	@Override
	public boolean isSigninOnRecovery() {
		return true;
	}

	@Override
	public AccountsInternalConst.SignupMode getDefaultSignupMode() {
		// A missing or unknown configured mode falls back to signup with email confirmation.
		AccountsInternalConst.SignupMode spMode = AccountsInternalConst.SignupMode.getEnum(AccountsConfiguration.DEFAULT_SIGNUP_MODE.toStringValue());
		return spMode != null ? spMode : AccountsInternalConst.SignupMode.SIGNUP_WITH_EMAIL_CONFIRMATION;
	}

	@Override
	public String getSAMLRedirectionURL(HttpServletRequest request) {
		return null;
	}
}
