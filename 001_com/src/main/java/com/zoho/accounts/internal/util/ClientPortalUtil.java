/*
 * Static helpers for a client-portal mode of the accounts server. They work out which portal a
 * request belongs to and keep its ids in thread-local slots, check redirect domains against
 * trusted-domain lists, and build sign-in redirects. They also cap users per portal with throttled
 * alert mails, and create users, invitations, tokens and service-org mappings through resource
 * URIs. Many methods first pass an id to RestProtoUtil.getZAIDFromZAAID: if it yields a parent
 * account id, the input is an app-account id (zaaid) under that account; if not, the input is the
 * account id (zaid). initClientPortalThreadLocal fills the zaid, zaaid and org-type slots that
 * getCurrentZAID, getCurrentZAAID, getCurrentOrgType and their callers read later in the same
 * thread. Shared static state is the YAML property cache, a lazily compiled host pattern, two LRU
 * maps for limit alerts and the default portal SMS provider.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ISCScope;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.PartnerAccount;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.PhoneUtil;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.LRUCacheMap;
import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.AuthHeaderManager;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.TemplateMessageProto;
import com.zoho.accounts.internal.ClientUserAPILoginHandler;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.mail.Attachment;
import com.zoho.accounts.mail.SendMail;
import com.zoho.accounts.phone.MTSPortalImplementation;
import com.zoho.accounts.phone.MobileTransactionApi;
import com.zoho.accounts.phone.PhoneBridgeImplementation;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam2.rest.AppModelUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.resource.util.ThreadLocalObjects;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.yaml.snakeyaml.Yaml;

public class ClientPortalUtil {

	private static final Logger LOGGER = Logger.getLogger(ClientPortalUtil.class.getName());
	/**
	 * Compiled by redirectLogin on first use and reused for every later request.
	 * clearPortalAccountsServerURL sets it back to null so the next redirect recompiles it from
	 * configuration.
	 */
	public static java.util.regex.Pattern clientPortalAccountsServerURL = null;

	/**
	 * Returns null for every portal id; the argument is never read.
	 */
	public static String getCustomCssUrl(String zaid) {
		return null;
	}

	/**
	 * Returns the request's own server URL only when both a request and a valid zaid are given. In
	 * every other case, including a null request, it falls back to the configured portal domain.
	 */
	public static String getDomain(HttpServletRequest request, String zaid) {
		if (request != null) 
		{
			String serverName =Util.getServerURL(request, true);
			if (Util.isValid(zaid)) {
				return serverName;
			}
		}
		return getClientPortalDomain();
	}
	
	public static String getClientPortalDomain(){
		// The literal is the default returned when the configuration key is unset.
		String accountsDomain = AccountsConfiguration.getConfiguration("clientportal.account.doamin", "https://accounts.clientportal.example");
		return accountsDomain;
	}

	/**
	 * Holds the parsed client_properties.yml as a map. It stays null if the file is missing, and
	 * isClientServer then reads that as "not a client app".
	 */
	private static Map<String, Object> clientPropertiesCache = null;
	/**
	 * Set to true after the first load attempt, whether or not it succeeded, so a missing file is
	 * not looked up again on each call.
	 */
	private static boolean isCacheInited = false;
	
	/**
	 * Synchronized so that concurrent first callers load the file only once. Only
	 * FileNotFoundException is caught; any other failure while reading or parsing propagates to
	 * the caller.
	 */
	public static synchronized void initClientPortalProperties() {
		try {
			if (clientPropertiesCache == null) {
				Yaml yaml = new Yaml();
				// The cast expects the top-level YAML node to be a mapping, and the file is read
				// from the Accounts folder under the configuration path.
				clientPropertiesCache = (Map<String, Object>) yaml.load(new FileInputStream(Main.getConfPath() + "/Accounts/client_properties.yml"));
			}
		} catch (FileNotFoundException e) {
			LOGGER.log(Level.WARNING, null, e);
		}
		// Marks the cache as initialised even after a failed load. Without this, every
		// isClientServer call would retry the file.
		isCacheInited = true;
	}
	
	/**
	 * On-premise installs with a current client portal answer true without touching the YAML file.
	 * Otherwise the answer is the is_client_app entry. That entry must be a YAML boolean, because
	 * the cast to boolean fails on any other type.
	 */
	public static boolean isClientServer() {
		if(com.adventnet.iam.internal.Util.isOnPremise() && IAMUtil.getCurrentClientPortal()!= null){
			return true;
		}
		
		if(!isCacheInited){
			initClientPortalProperties();
		}
		return clientPropertiesCache!=null && clientPropertiesCache.containsKey("is_client_app") && (boolean) clientPropertiesCache.get("is_client_app");
	}
	
	public static boolean isSharedClientServer()
	{
		// A server counts as shared when ACCOUNTS_CLIENT_SERVER has no valid value, meaning no
		// dedicated client server is configured.
		return !Util.isValid((String)AccountsConfiguration.ACCOUNTS_CLIENT_SERVER.getValue());
	}
	
	/**
	 * Needs a client-portal request with a valid zaid, zuid and domain; otherwise it returns
	 * false. A domain equal to the portal's custom domain returns true. For a mismatch, isMandate
	 * forces false; otherwise the result is true only while CLIENT_DOMAIN_VALIDATION_ENABLED is
	 * off. Example: stored "b.example", requested "a.example", isMandate false, validation off
	 * gives true.
	 */
	public static boolean isClientDomain(boolean isClientPortal, String zaid, String zuid, String domainName, boolean isMandate){
		if (isClientPortal && Util.isValid(zaid) && Util.isValid(zuid) && Util.isValid(domainName)) {
			String clientDomain = ClientPortalUtil.getClientTrustedDomain(zaid);
			if(clientDomain != null && domainName.equals(clientDomain))  
				return true;
			else {
				return isMandate? false: !AccountsConfiguration.CLIENT_DOMAIN_VALIDATION_ENABLED.toBooleanValue();
			}
		}
		return false;	
	}
	
	
	/**
	 * Reads the portal's "custom.domain.name" account configuration. It returns null when the
	 * entry is absent, and also on a ResourceException, which is only logged.
	 */
	public static String getClientTrustedDomain(String zaid){
		try {
			AccountsProto.Account.AccountConfiguration conf = Accounts.getAccountConfigurationURI(zaid, "custom.domain.name").GET();
			if (conf == null) {
				return null;
			}
			return conf.getConfigValue();
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while getting domain", e);
		}
		return null;
	}
	
	public static void validatePortalTrustedDomain(HttpServletRequest request,AccountsProto.Account.User user,String serviceurl) throws Exception {
		// Takes the portal from the user's parent account and the service name from the request's
		// servicename parameter.
		validatePortalTrustedDomain(request,user.getParent().getZaid(), request.getParameter("servicename"), serviceurl);
	}
	
	public static void validatePortalTrustedDomainWithZAID(HttpServletRequest request,String zaid,String serviceurl) throws Exception {
		// Same as the other overload, but the caller supplies the zaid directly.
		validatePortalTrustedDomain(request,zaid, request.getParameter("servicename"), serviceurl);
	}
	
	/**
	 * Checks the host of serviceurl, not the request host. A null serviceurl, an unparsable host,
	 * or a host equal to the request's server name is accepted without any lookup.
	 */
	public static void validatePortalTrustedDomain(HttpServletRequest request,String zaid,String servicename,String serviceurl) throws Exception {
		try
		{
			// A missing service name falls back to AaaServer. That service's
			// "enable.trusted.domain.check" setting, default "true", then decides whether an
			// untrusted host is rejected or only logged.
			servicename= Util.isValid(servicename)?servicename:"AaaServer";
			boolean isTrustedDomainEnabled="true".equalsIgnoreCase(AppConfiguration.getConfiguration(servicename, "enable.trusted.domain.check", "true"));
			if (serviceurl != null) {
				String domain = IAMUtil.getDomain(serviceurl);
				if (IAMUtil.isValid(domain) && !request.getServerName().equals(domain)) {
							boolean isTrusted = validateTrustedDomain(zaid,domain, servicename);
							if (!isTrusted)
							{
								if(isTrustedDomainEnabled)
								{
									LOGGER.log(Level.INFO,"Thrown Invalid trusted domain {0}",new Object[] {domain});
									// Rejected only when the domain is untrusted and the service
									// has the check on; with the check off the same case is merely
									// logged at INFO.
									throw new OAuthException(OAuthException.OAuthErrorCode.invalid_redirect_uri);
								}
								LOGGER.log(Level.INFO,"Invalid trusted domain {0}.Trusted domain check not enabled for the service {1}",new Object[] {domain, servicename});
							}
				}
			}
		}catch(Exception e) {
			// Only the OAuthException above reaches the caller. Any other failure, such as one
			// from validateTrustedDomain's lookups, is logged and swallowed, so the redirect is
			// treated as allowed.
			if(e instanceof OAuthException)
			{
				throw e;
			}
			LOGGER.log(Level.WARNING,"Exception occured during trusted domain check for client portal");
		}
		
	}

	/**
	 * Tries the sources in a fixed order and stops at the first match: the global trusted list,
	 * the portal trusted list, the portal's own verified domains, the verified domains of the
	 * parent portal, and finally the service's regex. An invalid domain is false at once. Lookup
	 * failures from the resource calls propagate as IAMException or NumberFormatException.
	 */
	public static boolean validateTrustedDomain(String zaid,String domain,String servicename) throws NumberFormatException, IAMException {
		if (!IAMUtil.isValid(domain)) {
			return false;
		}
		if (IAMUtil.isTrustedDomain(domain)) {
			return true;
		}
		if(IAMUtil.isPortalTrustedDomain(domain)){
			return true;
		}
		AccountsProto.Account.Domain[] orgDomains = (AccountsProto.Account.Domain[])RestProtoUtil.getAllMessages(Accounts.getDomainURI(zaid));
		if(orgDomains != null){
			for(AccountsProto.Account.Domain orgDomain:orgDomains){
				// A verified org domain matches itself or any subdomain. Example: with
				// "example.com" verified, "app.example.com" matches through
				// endsWith(".example.com"), but "badexample.com" matches neither test. Unverified
				// domains never match.
				if((domain.equalsIgnoreCase(orgDomain.getDomain()) || domain.endsWith("."+orgDomain.getDomain())) && orgDomain.getIsVerified() )
					return true;
			}
		}
		
		// A portal may record a parent portal under the PORTAL_PARENT_ID configuration, and the
		// parent's verified domains are trusted too.
		Accounts.AccountConfigurationURI uri = Accounts.getAccountConfigurationURI(zaid, AccountsInternalConst.ClientPortalConfiguration.PORTAL_PARENT_ID.getConfigName());
		AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration)RestProtoUtil.GET(uri);
		if(conf != null){
			String parentZaid = conf.getConfigValue();			
			// The parent counts only when it resolves to a CLIENT-type account. A parent given as
			// a zaaid is first mapped to its zaid, which then replaces parentZaid.
			AccountsProto.Account account = validateAndGetClientAccount(parentZaid);
			if(account != null){
				parentZaid = account.getZaid();
				AccountsProto.Account.Domain[] parentOrgDomains = (AccountsProto.Account.Domain[])RestProtoUtil.getAllMessages(Accounts.getDomainURI(parentZaid));
				if(parentOrgDomains != null){
					for(AccountsProto.Account.Domain orgDomain:parentOrgDomains){
						if((domain.equalsIgnoreCase(orgDomain.getDomain()) || domain.endsWith("."+orgDomain.getDomain())) && orgDomain.getIsVerified() )
							return true;
					}
				}
			}
		}
		
		if (servicename != null) {
			String trustedDomain = AppConfiguration.getInstance(servicename).getValue("clientportal.trusted.domain");
			if(Util.isValid(trustedDomain))
			{
				// The pattern is compiled on each call, and matches() needs the whole lower-cased
				// domain to fit it. Example: ".*\\.example\\.com" accepts "app.example.com" but
				// not "app.example.com.evil".
				java.util.regex.Pattern trustedDomainPatten= java.util.regex.Pattern.compile(trustedDomain);
				if(trustedDomainPatten.matcher(domain.toLowerCase()).matches())
				{
					return true;
				}
			}
		}
		return false;
	}

	
	public static String getCurrentZAID() {
		// Returns null when nothing was stored in this thread, for example before
		// initClientPortalThreadLocal or updateClientPortalThreadLocal has run.
		return (String) ThreadLocalObjects.getThreadLocal("IAM_CLIENT_ZAID");
	}

	/**
	 * Strips the context path, then picks the id from the path according to its prefix. The
	 * prefixed forms take the text between the prefix and the next slash; for example
	 * "/accounts/p/123/signin" gives "123". Logout reads the zaid parameter instead, and the
	 * console paths use a fixed segment index. A null request or any other path gives null.
	 */
	public static String getZAIDFromURI(HttpServletRequest request){
		String uri = null;
		if (request != null) {
			String context = request.getContextPath();
			String furi = request.getRequestURI();
			uri = furi.substring(context.length());
		}
		if (uri != null && (uri.startsWith("/clientoauth/") || uri.startsWith("/accounts/client/v2"))) {
			// For these paths the id follows "/v2/". Example: "/accounts/client/v2/123/users"
			// gives surl "123/users" and then "123".
			int startIndex = uri.indexOf("/v2/");
			String surl = startIndex != -1 ? uri.substring(startIndex + "/v2/".length(), uri.length()) : uri;
			// The id must be followed by another slash. Without one, indexOf returns -1 and
			// substring throws StringIndexOutOfBoundsException. The same holds for the three
			// branches below.
			String zaid = surl.substring(0, surl.indexOf('/'));
			return zaid;
		} else if (uri !=null && uri.startsWith("/accounts/p/")) {
			int startIndex = uri.indexOf("/accounts/p/");
			String surl = startIndex != -1 ? uri.substring(startIndex + "/accounts/p/".length(), uri.length()) : uri;
			String zaid = surl.substring(0, surl.indexOf('/'));
			return zaid;
		} else if (uri !=null && uri.startsWith("/accounts/pfs/")) {
			int startIndex = uri.indexOf("/accounts/pfs/");
			String surl = startIndex != -1 ? uri.substring(startIndex + "/accounts/pfs/".length(), uri.length()) : uri;
			String zaid = surl.substring(0, surl.indexOf('/'));
			return zaid;
		} else if (uri !=null && uri.startsWith("/accounts/op/")) {
			int startIndex = uri.indexOf("/accounts/op/");
			String surl = startIndex != -1 ? uri.substring(startIndex + "/accounts/op/".length(), uri.length()) : uri;
			String zaid = surl.substring(0, surl.indexOf('/'));
			return zaid;
		} else if (uri != null && uri.startsWith("/accounts/logout")) { // logout request
			String zaid = request.getParameter("zaid");
			return zaid;
		} else if (uri != null && uri.startsWith("/console/user")) {
			String[] split = uri.split("/");
			// Splitting "/console/user/55/x" gives ["", "console", "user", "55", "x"], so the id
			// sits at index 3. A path with fewer segments throws ArrayIndexOutOfBoundsException.
			String zaid = split[3];
			return zaid;
		}  else if (uri != null && uri.startsWith("/accounts/console/user")) {
			String[] split = uri.split("/");
			// The extra "accounts" segment moves the id to index 4. For example,
			// "/accounts/console/user/55/x" gives "55".
			String zaid = split[4];
			return zaid;
		}
		return null;
	}
	
	public static void setCurrentZAAID(String zaaid) {
		// The zaaid, zaid and org type each have their own thread-local key. getCurrentZAAID,
		// getCurrentZAID and getCurrentOrgType read those keys back.
		ThreadLocalObjects.addToThreadLocal("IAM_CLIENT_ZAAID", zaaid);		
	}
	
	public static void setCurrentZAID(String zaid) {
		ThreadLocalObjects.addToThreadLocal("IAM_CLIENT_ZAID", zaid);		
	}
	
	public static void setCurrentOrgType(int orgType) {
		ThreadLocalObjects.addToThreadLocal("IAM_CLIENT_ORGTYPE", orgType);		
	}
	
	public static int getCurrentOrgType() {
		// The org type is stored boxed. The cast unboxes it, and -1 stands for "not set" here and
		// in the callers that test for it.
		Object orgType = ThreadLocalObjects.getThreadLocal("IAM_CLIENT_ORGTYPE");
		if(orgType != null){
			return (int) orgType;
		}
		return -1;
	}
	
	/**
	 * An explicit orgtype parameter wins, and a non-numeric value throws NumberFormatException.
	 * Otherwise a servicename other than AaaServer is mapped to its org type. Every remaining case
	 * gives -1.
	 */
	public static int getOrgTypeFromReq(HttpServletRequest request){
		if (request != null) {
			String orgType = request.getParameter("orgtype");
			if (Util.isValid(orgType)) return Integer.parseInt(orgType);
			String serviceName = request.getParameter("servicename");
			if (Util.isValid(serviceName)&&!"AaaServer".equalsIgnoreCase(serviceName)) return ServiceOrgUtil.getTypeFromServiceName(serviceName, true, true);
		}
		return -1;
	}
	
	public static void clearPortalAccountsServerURL() {
		clientPortalAccountsServerURL = null;
	}

	/**
	 * Sends the browser to the portal sign-in page and sets serviceurl so that sign-in can return
	 * to the current request. The portal id comes from the argument, or else from the thread-local
	 * zaaid, or else the thread-local zaid. If none is set, nothing is sent. An IOException from
	 * encoding or redirecting is only logged.
	 */
	public static void redirectLogin(HttpServletRequest request, HttpServletResponse response, String zaid, String loginId) {

		if (zaid == null) {
			zaid = getCurrentZAAID() != null ? getCurrentZAAID() : getCurrentZAID();
		}

		if (zaid != null) {
			boolean isAccountsURL = false;
			// Compiled once from "clientportal.accounts.url.pattern" and shared across requests.
			// With the key unset, the empty pattern matches only an empty server name.
			if (clientPortalAccountsServerURL == null) {
				clientPortalAccountsServerURL = Pattern.compile(AccountsConfiguration.getConfiguration("clientportal.accounts.url.pattern", ""));
			}
			String serverName = request.getServerName();
			if (clientPortalAccountsServerURL.matcher(serverName).matches()) {
				isAccountsURL = true;
			}
			
			String context = request.getContextPath();
			String furi = request.getRequestURI();
			String uri = furi.substring(context.length());
			String queryString = request.getQueryString();
			String sName = request.getParameter("servicename");
			String sLang = request.getParameter("service_language");
			loginId = loginId == null ? request.getParameter("LOGIN_ID") : loginId;
			String url = "/accounts/signin?portal=" + zaid + "&client_portal=true";
			String newSigninconf = null;
			try {
				// A failed configuration read leaves newSigninconf null, which selects the older
				// sign-in URL below.
				newSigninconf = com.adventnet.iam.internal.Util.clientPortalAPI.getClientPortalConfiguration(zaid, AccountsInternalConst.ClientPortalConfiguration.ENABLE_NEW_SIGNIN.getConfigName());
				
			} catch (IAMException e1) {
				LOGGER.log(Level.WARNING, null, e1);
			}
			try {
				// On-premise installs, or portals with ENABLE_NEW_SIGNIN exactly "true", get the
				// per-portal path "/accounts/p/{zaid}/signin?", with LOGIN_ID URL-encoded when
				// known. All later parameters are appended with a leading "&".
				if (com.adventnet.iam.internal.Util.isOnPremise() || (newSigninconf != null && "true".equals(newSigninconf))) {
					url = "/accounts/p/"+zaid+"/signin?";
					if(loginId != null)
						url +=  "LOGIN_ID=" + URLEncoder.encode(loginId, "UTF-8");
					
				}
				else {
					// only for clients which don't have the new signin page.
					sName = (sName != null ? sName : "AaaServer");
					if (request.getParameter("hidetitle") != null && "true".equals(request.getParameter("hidetitle"))) {
						url += "&hidetitle=true";
					}
					if (request.getParameter("newmobilepage") != null) {
						url += "&newmobilepage=true&load_css=false";
					}
				}
				
				// sName is null here only on the new sign-in path when the request has no
				// servicename. The older path has already defaulted it to AaaServer.
				if (sName != null) {
					url += "&servicename=" + URLEncoder.encode(sName, "UTF-8");
				}
				if (sLang != null) {
					url += "&service_language=" + URLEncoder.encode(sLang, "UTF-8");
				}
				String serviceurl = "";
				if (request.getParameter("hideidp") != null && "true".equals(request.getParameter("hideidp"))) {
					url += "&hideidp=true";
				}
				
				// Each of these display and behaviour flags is copied to the sign-in URL,
				// URL-encoded, when the request has it; absent flags are left out.
				String[] signinParams = {"css_url","hide_fp","hide_fs","hidezoho","hidegooglesignin","hidefbconnect",
						"hidelinkedin","hideazure","hideapple","hide_change","darkmode","email_readonly","orgtype","load_iframe" };
				String paramValue = null;
				

				for (String paramName : signinParams) {
					paramValue = request.getParameter(paramName);
					if(paramValue != null) {
						url += "&" + paramName + "=" + URLEncoder.encode(paramValue, "UTF-8");								
					}
				}
				
				if (IAMUtil.isValid(uri) && !uri.equals("/")) {
					serviceurl = uri;
				}
				if (IAMUtil.isValid(queryString)) {
					String serverURL = request.getScheme() + "://" + request.getServerName();
					if (request.getServerPort() != 80 && request.getServerPort() != 443) {
						serverURL += ":" + request.getServerPort();
					}
					serviceurl = serverURL + request.getContextPath() + serviceurl + "?" + IAMUtil.removeTicket(queryString);
				}
				// A flogout=true request that does not already carry forcelogout=true passes
				// forcelogout=true on through the return URL.
				if ("true".equalsIgnoreCase(request.getParameter("flogout")) && !"true".equalsIgnoreCase(request.getParameter("forcelogout"))) {
					serviceurl += "&forcelogout=true";
				}
				
				if (IAMUtil.isValid(serviceurl)) {
					// The return URL is encoded with ClientUserAPILoginHandler.encode rather than
					// URLEncoder.
					url += "&serviceurl=" + ClientUserAPILoginHandler.encode(serviceurl);
				}
				
				LOGGER.log(Level.FINE, "Redirecting to IAM server for authentication with the url {0}", url);
				// The context path is added only after logging, so the logged URL lacks it while
				// the redirect includes it.
				if(Util.isValid(request.getContextPath())){
					url = request.getContextPath()+url;
				}
				response.sendRedirect(url);
			} catch (IOException e) {
				LOGGER.log(Level.WARNING, "exception while Redirecting.. ", url);
			}
		}

	}

	/**
	 * If the id is a zaaid whose parent is a client account, the flag is read as that app
	 * account's attribute. Otherwise it is read from the account's own configuration. Only the
	 * exact value "true" allows auto-adding, and any exception gives false.
	 */
	public static boolean isAutoAddUserAllowedByJWT(String zaid) {
		try {
			boolean isMigratedPortalAcc = false;
			String clientZaid = RestProtoUtil.getZAIDFromZAAID(zaid);
			if(Util.isValid(clientZaid) && isClientAccount(clientZaid)){
				isMigratedPortalAcc = true;
			}
			if(isMigratedPortalAcc){
				AccountsProto.Account.AppAccount.AccountAttribute attr = (AccountsProto.Account.AppAccount.AccountAttribute) RestProtoUtil.GET(Accounts.getAccountAttributeURI(clientZaid,zaid,"allow.jwt.auto.provision.user"));
				if(attr != null && "true".equals(attr.getAttributeValue())){
					return true;
				}
				return false;
			}
			else {
				AccountsProto.Account.AccountConfiguration conf = Accounts.getAccountConfigurationURI(zaid, "allow.jwt.auto.provision.user").GET();
				if(conf == null || !"true".equals(conf.getConfigValue())){
					return false;
				}
				return true;
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "exception while Getting conf.. ", e);
			return false;
		}
	}
	
	/**
	 * Reads the JWT_USER_CONFIRMATION property of the given OAuth client. Any letter case of
	 * "true" allows auto-confirm; a missing value or an exception gives false.
	 */
	public static boolean isAutoConfirmAllowedByJWT(String zaid, OAuthResourceProto.OAuthAppGroup.OAuthClient oAuthClient) {
		try {
			String value = OAuth2Util.getClientPropertyValue(oAuthClient, AccountsInternalConst.OAuthClientPropertiesConstants.JWT_USER_CONFIRMATION.getOAuthClientProperty());
			if (value == null || !"true".equalsIgnoreCase(value)) {
					return false;
				}
				return true;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "exception while Getting conf.. ", e);
			return false;
		}
	}

	/*
	 * Tracks requests per portal once the user limit is reached, for the alert mails.
	 */
	static int ZAIDMAP_VALIDITY = 24* 60 * 60 * 1000; //24hours
	/**
	 * ZAIDVSREQCOUNT counts over-limit requests per portal zaid, and ZAIDVSTIME keeps the
	 * millisecond time the current window began. isUserAllowedForMaxUsers reads, writes and
	 * removes the two maps together.
	 */
	public static final LRUCacheMap<String,Long> ZAIDVSREQCOUNT = new LRUCacheMap<String, Long>(5000, 500, ZAIDMAP_VALIDITY, TimeUnit.MILLISECONDS); 
	public static final LRUCacheMap<String,Long> ZAIDVSTIME = new LRUCacheMap<String, Long>(5000, 500, ZAIDMAP_VALIDITY, TimeUnit.MILLISECONDS); 
	
	public static boolean isUserAllowedForMaxUsers(String reqZAID) {
		// Uses the zaaid stored for this thread, so it should run after the thread-local ids are
		// set.
		return isUserAllowedForMaxUsers(reqZAID,getCurrentZAAID());
	}
	
	/**
	 * Returns true while the portal's user count is below its limit. The limit is the MAX_USERS
	 * attribute of the app account when a zaaid is given, otherwise the MAX_USERS policy of
	 * reqZAID. It falls back to 10000 when the value is absent, parses to -1, or the lookup fails.
	 * Example: limit 50 with 49 users gives true; with 50 users it gives false.
	 */
	public static boolean isUserAllowedForMaxUsers(String reqZAID,String zaaid) {

		int maxAllowed = 10000;
		int userCount = 0;

		if (Util.isValid(zaaid)) {
			try {
				AccountsProto.Account.AppAccount.AccountAttribute attr = (AccountsProto.Account.AppAccount.AccountAttribute) RestProtoUtil.GET(Accounts.getAccountAttributeURI(reqZAID, zaaid, AccountsInternalConst.ClientPortalConfiguration.MAX_USERS.getConfigName()));

				if (attr != null) {
					int ConfiguredValue = IAMUtil.getInt(attr.getAttributeValue());
					maxAllowed = (ConfiguredValue != -1) ? ConfiguredValue : maxAllowed;
				}
			} catch (IAMException e) {
				LOGGER.log(Level.WARNING, "exception while getting max.users attribute value ", e);
			}

		} 
		else {
			try {
				AccountsProto.Account.Policy pol = Accounts.getPolicyURI(reqZAID, "MAX_USERS").GET();
				if (pol != null) {
					int polValue = IAMUtil.getInt(pol.getPolicyValue());
					maxAllowed = (polValue != -1) ? polValue : maxAllowed;
				}
			} catch (ResourceException e) {
				LOGGER.log(Level.WARNING, "exception while Getting Policy.. ", e);
			}
		}

		try {
			// Counts every user under reqZAID. If counting fails, userCount stays 0 and the
			// request is allowed.
			userCount = (int) Accounts.getUserURI(reqZAID).COUNT();
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "exception while Max users.. ", e);
		}
		if (userCount < maxAllowed) {
			return true;
		}
		
		// send notification mail maxAllowed limit crossed.
		try {

			long count = 0;
			long timeOfRequestOrigin = System.currentTimeMillis();
			
			boolean makeentry = true;
			// Starts a new window when none exists or the stored start is more than
			// ZAIDMAP_VALIDITY (24 hours) old. Otherwise it continues the existing start time and
			// count.
			if(ZAIDVSREQCOUNT.containsKey(reqZAID)){
				if(System.currentTimeMillis() - ZAIDVSTIME.get(reqZAID) > ZAIDMAP_VALIDITY)
				{
					ZAIDVSREQCOUNT.remove(reqZAID);
					ZAIDVSTIME.remove(reqZAID);
				}
				else {
					timeOfRequestOrigin=ZAIDVSTIME.get(reqZAID);
					count = ZAIDVSREQCOUNT.get(reqZAID);
					makeentry=false;
				}
			}
			if(makeentry){
				ZAIDVSTIME.put(reqZAID, timeOfRequestOrigin);
			}
			ZAIDVSREQCOUNT.put(reqZAID, count+1);

			// An alarm goes out when count is 0, 1000, 2000 and so on, meaning the 1st, 1001st,
			// 2001st over-limit request in a window. This keeps mail volume low under sustained
			// load.
			if (count % 1000 == 0) {
				AccountsProto.Account account = Accounts.getAccountURI(reqZAID).GET();
				String adminEmail = "Unknown";
				if (account.getCreatedBy() != null) {
					String adminZaid = RestProtoUtil.getZAIDFromZUID(account.getCreatedBy());
					// The admin email is looked up through the creator's zuid and its account. It
					// stays "Unknown" when the account has no creator or the creator's zaid cannot
					// be resolved.
					adminEmail = adminZaid != null ? Accounts.getUserEmailURI(adminZaid, account.getCreatedBy()).GET().getEmailId() : adminEmail;
				}
				String info = "Hi<br><br>" + reqZAID + " has a maximum number of user configured as " + maxAllowed + ".<br>" + "The actual count of the portal is <b>" + userCount
						+ "<b>.<br>Portal Admin email: <b>" + adminEmail + "<b>(" + account.getCreatedBy() + ").<br>Portal Name :<b>" + account.getAccountName() + "<b>Portal Display Name :<b>"
						+ account.getDisplayName() + "<b><br> A total number of <br>" + (count + 1) + "<b> request originated from <b>" + new Date(timeOfRequestOrigin) + "<b>";
				if (count > 0) {
					// Average gap in milliseconds between over-limit requests, skipped for count 0
					// to avoid dividing by zero. Example: the 1001st request arriving 500000 ms
					// after the window began gives 500000 / 1000 = 500.
					info += "<br> request rate " + (System.currentTimeMillis() - timeOfRequestOrigin) / (count) + "(in milliseconds)";
				}

				Util.sendAlarm("Client Portal User Auto Provisioning limit reached for Portal " + reqZAID, info);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while sending notification email", e);
		}
		// Reached only when the limit is hit; the result is false whether or not the alert step
		// succeeded.
		return false;
	}
	
	/**
	 * A zaaid is first replaced by its parent zaid. The result is true only when the account
	 * exists and its type equals CLIENT, ignoring case. A ResourceException gives false.
	 */
	public static boolean isClientAccount(String zaid){
		try {
			String clientZaid= RestProtoUtil.getZAIDFromZAAID(zaid);
			if(Util.isValid(clientZaid))
			{	
				zaid=clientZaid;
			}			
			
			AccountsProto.Account acc = Accounts.getAccountURI(zaid).GET();
			if (acc == null || !AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(acc.getAccountType())){
				return false;
			}
			return true;
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while verifing client account", e);
		}
		return false;
	}

	/**
	 * Same CLIENT-type check as isClientAccount, but returns the account itself. It gives null
	 * when the account is missing, not of CLIENT type, or the lookup throws IAMException.
	 */
	public static AccountsProto.Account validateAndGetClientAccount(String zaaid) {

		try {
			String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
			if (!Util.isValid(zaid)) {
				zaid = zaaid;
			}
			AccountsProto.Account account = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(zaid));

			if (account == null || !AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(account.getAccountType())) {
				return null;
			}
			return account;
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, "Exception while verifying client account", e);
		}
		return null;
	}
	
	/**
	 * Throws a plain Exception when zaid is not a client account, and IAMException U104 when no
	 * user in it has the given email. Otherwise it returns that user's tokens of the authtoken
	 * type, together with their scope and details sub-resources.
	 */
	public static AccountsProto.Account.User.AuthToken[] getClientPortalUserAuthtokens(String zaid, String email) throws Exception {
		if (! ClientPortalUtil.isClientAccount(zaid)){
			throw new Exception("NOT A VALID ZAID");
		}
		AccountsProto.Account.User user = Accounts.getUserURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USEREMAIL.EMAIL_ID, email)).build().GET();
		AccountsProto.Account.User.AuthToken[] authtokens =null;
		if (user != null) {
			authtokens = (AccountsProto.Account.User.AuthToken[])Accounts.getAuthTokenURI(zaid,user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.AUTHTOKEN.TOKEN_TYPE,AccountsConstants.TokenType.authtoken.dbValue())).addSubResource(Accounts.RESOURCE.AUTHTOKENSCOPE.table()).addSubResource(Accounts.RESOURCE.AUTHTOKENDETAILS.table()).build().GETS();
		} else {
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		return authtokens;
	}

	/**
	 * With isOne false, every token of userId under portalId is deleted. With isOne true, the
	 * token must have exactly three dot-separated parts, and the URI is built from them rather
	 * than from portalId and userId. Example: "a.b.c" deletes through getAuthTokenURI("a", "b",
	 * "a.b.c"). Bad input and ResourceException both give false.
	 */
	public static boolean deleteClientPortalAuthtokens(String portalId, String userId, boolean isOne, String authtoken){
		try {
			if (!isOne) {
				return Accounts.getAuthTokenURI(portalId, userId).DELETE();
			}
			else {
				if(!Util.isValid(authtoken)){
					return false;
				}
				
				String[] authtokenSplit = authtoken.split("\\.");
				if(authtokenSplit.length!=3){
					return false;
				}
				
				return Accounts.getAuthTokenURI(authtokenSplit[0],authtokenSplit[1],authtoken).DELETE();
			}
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while deleting token", e);
		}
		return false;
	}
	
	/**
	 * Builds a JSON summary of a portal user's OAuth tokens. It has "is_user" and "tokenDetails",
	 * an array with one entry per client: clientId, clientName, clientType, token_type OAUTH or
	 * APIKEY, and that user's token count. The user is found by email in zaid; if none matches,
	 * the argument is used as a numeric id, and a non-numeric value yields error "INVALID USER".
	 */
	public static JSONObject getClientPortalOAuthTokens(String zaid, String userNameOrAppAccountId) throws JSONException {
		JSONObject tokenTypeToTokenList = new JSONObject();
		if (!isClientAccount(zaid)){
			tokenTypeToTokenList.put("error", "INVALID ZAID");
		}
		try {
			AccountsProto.Account.User user = Accounts.getUserURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USEREMAIL.EMAIL_ID, userNameOrAppAccountId)).build().GET();
			String zid = "-1";
			boolean is_user = false;
			if (user != null) {
				zid = user.getZuid();
				is_user = true;
			} else {
				try {
					// Parsing and re-printing normalises the id. For example, "00123" becomes
					// "123".
					zid = Long.parseLong(userNameOrAppAccountId) + "";
				}catch (NumberFormatException e) {
					return tokenTypeToTokenList.put("error", "INVALID USER");
				}
			}
			tokenTypeToTokenList.put("is_user", is_user);
			JSONArray clientList = new JSONArray();
			if(zid != "-1") {   
				Criteria crtUser = new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, zid);
				// Selects the portal's clients that hold a refresh token for this user. Each one
				// then gets a separate COUNT of that user's refresh tokens.
				OAuthResourceProto.OAuthAppGroup.OAuthClient[] refTokenClients = (OAuthResourceProto.OAuthAppGroup.OAuthClient[]) OAuthResource.getOAuthClientURI(zaid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(crtUser).build().GETS();
				if(refTokenClients!=null && refTokenClients.length>0) {
					for(OAuthResourceProto.OAuthAppGroup.OAuthClient refClient:refTokenClients) {
						JSONObject refTokenObj = new JSONObject();
						refTokenObj.put("clientId",refClient.getClientId());
						refTokenObj.put("clientType",AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(refClient.getClientType()).name());
						refTokenObj.put("clientName", refClient.getClientName());
						refTokenObj.put("token_type",AccountsInternalConst.ScopeType.OAUTH.name());
						refTokenObj.put("count",OAuthResource.getOAuthRefreshTokenURI(zaid, refClient.getClientId()).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, zid)).build().COUNT());
						clientList.put(refTokenObj);
					}
				}
				
				// Same pass for API-key tokens, filtered on the API token's ZID column.
				crtUser = new Criteria(OAuthResource.RESOURCE.OAUTHAPITOKEN.ZID, zid);
				OAuthResourceProto.OAuthAppGroup.OAuthClient[] apiClients = (OAuthResourceProto.OAuthAppGroup.OAuthClient[]) OAuthResource.getOAuthClientURI(zaid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(crtUser).build().GETS();
				if(apiClients!=null && apiClients.length>0) {
					for(OAuthResourceProto.OAuthAppGroup.OAuthClient apiClient:apiClients) {
						JSONObject clientDetails=new JSONObject();
						clientDetails.put("clientId",apiClient.getClientId());
						clientDetails.put("clientName", apiClient.getClientName());
						clientDetails.put("token_type",AccountsInternalConst.ScopeType.APIKEY.name());
						clientDetails.put("clientType",AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(apiClient.getClientType()).name());
						clientDetails.put("count",OAuthResource.getOAuthApiTokenURI(zaid, apiClient.getClientId()).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHAPITOKEN.ZID, zid)).build().COUNT());
						clientList.put(clientDetails);
					}
				}	
				return tokenTypeToTokenList.put("tokenDetails",clientList);
			}
		}catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while getting authtokens", e);
			// On a ResourceException a fresh object carrying only the error message is returned,
			// so fields set earlier such as is_user are not included.
			return new JSONObject().put("error", e.getMessage());
		}
		
		return tokenTypeToTokenList.put("error", "INVALID USER");
	}

	/**
	 * The clientId must have exactly two dot-separated parts, with the first part a client-account
	 * zaid. Example: "123.456" uses portal "123". clientType "OAUTH" deletes the user's refresh
	 * tokens and "APIKEY" the user's API tokens for that client. Any other type, invalid input or
	 * a ResourceException gives false.
	 */
	public static boolean deleteOAuthTokens(String clientId,String clientType,String zid){
		try {
			if(!Util.isValid(clientId) || !Util.isValid(zid) || !Util.isValid(clientType) ) {
				return false;
			}
			
			String clientportalId[] = clientId.split("\\.");
			if(clientportalId.length!=2 || !isClientAccount(clientportalId[0])) {
				return false;
			}
			
			if(clientType.equals("OAUTH")) {
				return OAuthResource.getOAuthRefreshTokenURI(clientportalId[0],clientId).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, zid)).build().DELETE();
			}
			else if(clientType.equals("APIKEY")) {
				return OAuthResource.getOAuthApiTokenURI(clientportalId[0],clientId).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHAPITOKEN.ZID, zid)).build().DELETE();
			}
		}catch (ResourceException e) 
		{
			LOGGER.log(Level.SEVERE, "Exception while deleting the tokens", e);
		}	
		return false;
	}

	/**
	 * A null or empty id list gives false, and so does a requested scope that the service does not
	 * define. If any id equals the scope's id or its parent's id, the result is true; otherwise
	 * the mismatch is thrown. Every exception, including that mismatch, reaches the caller wrapped
	 * as IAMException Z101.
	 */
	public static boolean validateAuthTokenScope(String serviceName, List<Integer> iscScopeIdList, String requestedISCScopeName) throws IAMException {
		try {
			if (iscScopeIdList != null && iscScopeIdList.size() > 0) {
				ISCScope scope = CSPersistenceAPIImpl.getISCScope(ProtoUtil.getServiceId(serviceName), requestedISCScopeName, false);
				if(scope != null){
					for (int scopeID : iscScopeIdList) {
						if (scopeID == scope.scopeID || scopeID == scope.parentScopeID) {
							return true;
						}
					}
					throw new IAMSecurityException("ISCSCOPE_MISMATCH");
				}
			}
		} catch (Exception ex) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
		return false;
	}
	
	/**
	 * Looks for a client in the portal whose CLIENT_NAME equals the requested client id. If none
	 * exists, it copies the template client with that id into the portal. Before the copy it
	 * creates the portal's app group if missing, sets zid to the portal and clears the client zid
	 * and DC details. On success params is rewritten: the template id moves to parentClientId and
	 * clientId becomes the portal copy's id. With no template the result is null and params is
	 * left unchanged.
	 */
	public static OAuthResourceProto.OAuthAppGroup.OAuthClient createOrGetDefaultOAuthClient(String zaid,OAuthParams params) throws ResourceException {
	
			OAuthResourceProto.OAuthAppGroup.OAuthClient client = OAuthResource.getOAuthClientURI(zaid).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.CLIENT_NAME, params.getClientId())).build().GET();
			if (client == null) {
				OAuthResourceProto.OAuthAppGroup.OAuthClient sklClient = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(params.getClientId()), params.getClientId(), false);
				if (sklClient != null)
				{
					OAuthResourceProto.OAuthAppGroup appGrp = (OAuthResourceProto.OAuthAppGroup) RestProtoUtil.GET(OAuthResource.getOAuthAppGroupURI(zaid));
					if (appGrp == null) {
						RestProtoUtil.POSTonPUT(OAuthResource.getOAuthAppGroupURI(zaid), OAuthResourceProto.OAuthAppGroup.newBuilder().setOauthAppGroupId(zaid).setOauthAppGroupName(zaid).setDescription(zaid).build());
					}
					client = OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder().mergeFrom(sklClient).setZid(zaid).clearClientZid().clearOAuthDcDetails().build();
					OAuthResource.OAuthClientURI oAuthuri = OAuthResource.getOAuthClientURI(zaid);
					// The POST result's resource instance is the new client's id. The client is
					// then read back by that id so callers get the stored record.
					URI nuri = RestProtoUtil.POST(oAuthuri, client);
					String clientID = nuri.getResourceInstance();
					client = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(zaid, clientID, false);
			}
			}
			else {
				client = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(zaid, client.getClientId(), false);
			}
			if (client != null)
			{
				params.setParentClientId(params.getClientId());
				params.setClientId(client.getClientId());
			}
			return client;
	}


	/**
	 * Fetches the account with an ACCOUNT_TYPE = CLIENT criterion. A non-client account or a
	 * ResourceException gives null.
	 */
	public static AccountsProto.Account getClientAccount(String zaid) {
		try {
			AccountsProto.Account acc = Accounts.getAccountURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNT.ACCOUNT_TYPE, AccountsConstants.AccountType.CLIENT.name())).build().GET();
			return acc;
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while verifing client account", e);
		}
		return null;
	}
	
	public static String getCurrentZAAID() {
		// Null unless a zaaid was stored for this thread, which updateClientPortalThreadLocal does
		// only when the id resolves to a parent account.
		return (String) ThreadLocalObjects.getThreadLocal("IAM_CLIENT_ZAAID");
	}
	
	/**
	 * Sends a portal invitation and records it. It fills argsData, builds an ACCOUNT_CONFIRMATION
	 * digest that expires after the configured days, and sends the mail. It then stores the
	 * invitation under zaid and, for app-account invites, creates or updates the invitation
	 * details for that zaaid and app. Every exception is logged at SEVERE and not rethrown, so a
	 * failure after sending can leave the mail out with no stored record.
	 */
	public static void sendInvitationMail(String emailId, String zaid, String zuid, String appName, TemplateMessageProto.TemplateMessage tm, int orgType, String zaaid, String zarid,JSONObject argsData) {

		try {
			JSONObject params = new JSONObject();
			initMailDataJson(params, tm);
			if(argsData == null){
				argsData = new JSONObject();
			}
			appName = Util.isValid(appName)?appName:"AaaServer";
			argsData.put(AccountsConstants.DigestParams.EMAIL_ID.dbValue(), emailId);
			argsData.put(AccountsConstants.DigestParams.ZAID.dbValue(), zaid);
			if(Util.isValid(zuid)){
				argsData.put(AccountsConstants.DigestParams.ZUID.dbValue(), zuid);
			}
			argsData.put(AccountsConstants.DigestParams.APP_NAME.dbValue(), appName);
			String zidType = "account";
			String zid = zaid;
			// App-account scope applies only when orgType is not -1 and a valid zaaid is given.
			// Then the digest and configuration lookups use zaaid as zid, while zidType stays
			// "account".
			if(orgType != -1 && Util.isValid(zaaid)){
				argsData.put(AccountsConstants.DigestParams.ORG_TYPE.dbValue(), orgType);
				argsData.put(AccountsConstants.DigestParams.ZAAID.dbValue(), zaaid);
				if (Util.isValid(zarid)) {
					argsData.put(AccountsConstants.DigestParams.ZA_USER_ROLE.dbValue(), zarid);
				}
				zid = zaaid;
			}
			argsData.put("Generated_Time", System.currentTimeMillis());
			String confValue = com.adventnet.iam.internal.Util.clientPortalAPI.getClientPortalConfiguration(zid, AccountsInternalConst.ClientPortalConfiguration.INVITE_CONFIRM_DAYS.getConfigName());
			// INVITE_CONFIRM_DAYS of zid takes priority over the global CONFIRMATION_PERIOD, and a
			// non-numeric value throws, which the outer catch logs. Example: 7 days gives now +
			// 7*24*60*60000 = 604800000 ms; the 60000L literal makes the last multiplication long.
			int confirmDays = Util.isValid(confValue)?Integer.parseInt(confValue):AccountsConfiguration.CONFIRMATION_PERIOD.toIntValue();
			long resetPeriodinMilliseconds = System.currentTimeMillis()+(confirmDays*24*60*60000L);
			AccountsProto.Account.Digest.Builder digestBuilder = AccountsProto.Account.Digest.newBuilder().setZid(zid).setExpiryTime(resetPeriodinMilliseconds).setArgsData(argsData.toString()).setZidType(zidType).setEmailId(emailId).setAppName(appName).setDigestType(AccountsConstants.DigestType.ACCOUNT_CONFIRMATION.dbValue());
			
			// The digest carries a service URL only if the template message supplied one, copied
			// into params by initMailDataJson.
			if (params.has("service_url")) {
				digestBuilder.setServiceUrl(params.getString("service_url"));
			}
			
			SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.INVITE_PORTAL_ACCOUNT,emailId,AccountsConstants.AccountType.CLIENT,params);
			sendMail.setZaid(zid).setAppName(appName).setDigestBuilder(digestBuilder).setIsClientPortalMail(true);
			sendMail.sendOperationMail();
			
			RestProtoUtil.POSTonPUT(Accounts.getInvitationURI(zaid, emailId), AccountsProto.Account.Invitation.newBuilder().setEmailId(emailId).setArgsData(argsData.toString()).setInviteStatus(0).build()) ;
			
			if(orgType != -1 && Util.isValid(zaaid)){
				AccountsProto.Account.Invitation.InvitationDetails invDet = AccountsProto.Account.Invitation.InvitationDetails.newBuilder().setZaaid(zaaid).setAppName(appName).setRoleName(ProtoUtil.getRoleName(appName, zarid)).setArgsData(argsData.toString()).setStatus(1).build();
				// Existing details for the same zaaid and app name are replaced with PUT;
				// otherwise a new record is POSTed, so at most one record per zaaid and app is
				// written here.
				AccountsProto.Account.Invitation.InvitationDetails prevInvDet = (AccountsProto.Account.Invitation.InvitationDetails) RestProtoUtil.GET(Accounts.getInvitationDetailsURI(zaid, emailId).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, appName)).build());
				if(prevInvDet != null) {
					RestProtoUtil.PUT(Accounts.getInvitationDetailsURI(zaid, emailId,prevInvDet.getAppaccountInvitationId()), invDet) ;
				}else {
					RestProtoUtil.POST(Accounts.getInvitationDetailsURI(zaid, emailId),invDet);
				}
				
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while sending invitation email to portal user", e);
		}
	}
	
	
	/**
	 * Copies only the fields set on the template message into params, under the keys the mail code
	 * reads: message, subject, sender, reply-to, service_url and plainText. Attachments, when
	 * present, become an Attachment array under "ATTACHMENTS".
	 */
	public static void initMailDataJson(JSONObject params,TemplateMessageProto.TemplateMessage tm) {
		if (tm.hasMessage()) {
			params.put("message", tm.getMessage());
		}
		if (tm.hasSubject()) {
			params.put("subject", tm.getSubject());
		}
		if (tm.hasFrom()) {
			params.put("sender", tm.getFrom());
		}
		if (tm.hasReplyto()) {
			params.put("reply-to", tm.getReplyto());
		}
		if (tm.hasServiceurl()) {
			params.put("service_url", tm.getServiceurl());
		}
		if (tm.getAttachmentsList() != null && tm.getAttachmentsCount() > 0) {
			Attachment attachment = null;
			JSONArray jsonArr = new JSONArray();
			List<TemplateMessageProto.TemplateMessage.Attachments> attachmentList = tm.getAttachmentsList();
			for (TemplateMessageProto.TemplateMessage.Attachments attach : attachmentList) {
				attachment = new Attachment(attach.getFilecontent(), attach.getFilename(), attach.getFiletype());
				jsonArr.put(attachment);
			}
			params.put("ATTACHMENTS", jsonArr);
		}
		if (tm.hasPlaintext()) {
			params.put("plainText", tm.getPlaintext());
		}
	}

	/**
	 * Uses the same zaaid-or-zaid split as isAutoAddUserAllowedByJWT: an app-account attribute
	 * under a client parent, or else the account's own configuration. Sign-up is allowed for any
	 * letter case of "true". An invalid zaid gives false, and lookup failures propagate as
	 * ResourceException.
	 */
	public static boolean isPortalSignupAllowed(String zaid) throws ResourceException {
		if (Util.isValid(zaid)) {
			boolean isMigratedPortalAcc = false;
			String clientZaid = RestProtoUtil.getZAIDFromZAAID(zaid);
			if (Util.isValid(clientZaid)&&isClientAccount(clientZaid)) {
				isMigratedPortalAcc = true;
			}
			if (isMigratedPortalAcc) {
				AccountsProto.Account.AppAccount.AccountAttribute attr = (AccountsProto.Account.AppAccount.AccountAttribute) RestProtoUtil.GET(Accounts.getAccountAttributeURI(clientZaid, zaid, AccountsConstants.AccountConfiguration.ALLOW_SIGNUP.getConfigName()));
				return (attr != null && "true".equalsIgnoreCase(attr.getAttributeValue()));
			} else {
				AccountsProto.Account.AccountConfiguration conf = Accounts.getAccountConfigurationURI(zaid, AccountsConstants.AccountConfiguration.ALLOW_SIGNUP.getConfigName()).GET();
				return (conf != null && "true".equalsIgnoreCase(conf.getConfigValue()));
			}
		}
		return false;
	}
	
	/**
	 * Throws O121 when zaid is null or when ALLOW_SIGNUP is not exactly "true". The setting is
	 * read for the zaaid when one is valid, otherwise for the zaid. Unlike isPortalSignupAllowed,
	 * the comparison here is case-sensitive.
	 */
	public static void validateSignupRequest(String zaid,String zaaid) throws Exception 
	{	if(zaid==null) 
		{
			throw new IAMException(IAMException.IAMErrorCode.O121);
		}
		String spConf = com.adventnet.iam.internal.Util.clientPortalAPI.getClientPortalConfiguration(Util.isValid(zaaid)?zaaid:zaid, AccountsConstants.AccountConfiguration.ALLOW_SIGNUP.getConfigName());
		if((!("true".equals(spConf))))
		{
			throw new IAMException(IAMException.IAMErrorCode.O121);
		}
		
	}
	
	/**
	 * Wraps the current thread's account as a PartnerAccount. The ids "client" and
	 * "client-create-zaid" skip the lookup and give the empty account. A fetched account is cached
	 * in the thread under zaid + "_account". A failed fetch stores null, so the next call fetches
	 * again.
	 */
	public static PartnerAccount getAsPartnerAccount() {
		String zaid = getCurrentZAID();
		boolean isPredefinedZaid = "client".equals(zaid) || "client-create-zaid".equals(zaid);
		AccountsProto.Account acc = null;
		if (Util.isValid(zaid) && !isPredefinedZaid) {
			if (ThreadLocalObjects.getThreadLocal(zaid + "_account") != null) {
				acc = (AccountsProto.Account) ThreadLocalObjects.getThreadLocal(zaid + "_account");
			} else {
				try {
					acc = Accounts.getAccountURI(zaid).GET();
				} catch (ResourceException e) {
					String msg = "Exception while Geeting account " + zaid;
					LOGGER.log(java.util.logging.Level.SEVERE, msg, e);
				}
				ThreadLocalObjects.addToThreadLocal(zaid + "_account", acc);
			}
		}
		return toPartnerAccount(acc);
	}
	
	/**
	 * Fills the fixed keys PartnerAccount reads. PARTNER_DOMAIN takes the account name. A null
	 * account gives a null ZAID and empty strings.
	 */
	private static PartnerAccount toPartnerAccount(AccountsProto.Account acc) {
		Map map = new HashMap<>();
		if(acc != null) {
			map.put("ZAID", acc.getZaid());
			map.put("ACCOUNT_NAME", acc.getAccountName());
			map.put("DISPLAY_NAME", acc.getDisplayName());
			map.put("PARTNER_DOMAIN", acc.getAccountName());
		}else {
			map.put("ZAID", null);
			map.put("ACCOUNT_NAME", "");
			map.put("DISPLAY_NAME", "");
			map.put("PARTNER_DOMAIN", "");
		}
		return new PartnerAccount(map);
	}


	/**
	 * Resolves the portal id from the request path, or else from the account id of a request
	 * carrying exactly one auth header. It stores the id and the request's org type in the
	 * thread-locals and returns the id. When "clientportal.check.trustedDomain" is "true", the
	 * handler reports a client portal and the raw URI starts with "/accounts/p/", an untrusted
	 * server name sets the UNTRUSTED_DOMAIN status attribute and throws SecurityException.
	 */
	public static String initClientPortalThreadLocal(HttpServletRequest request) {
		String zid = ClientPortalUtil.getZAIDFromURI(request);
		if (zid == null) {
			AuthHeaderManager am = AuthHeaderManager.initFromAuthorizationHeader(request);//To Handle the requests with use zuid in the client portal
			if(am != null && am.containsAuthHeader(null) && am.getAuthHeaders().size() == 1){
				zid = ((AuthHeader) am.getAuthHeaders().get(0)).getZaid();
			}
		}
		zid = ClientPortalUtil.updateClientPortalThreadLocal(zid, ClientPortalUtil.getOrgTypeFromReq(request));
		/* Rejects portal page requests coming from an untrusted domain, when the check is enabled. */
		DataHandler dataHandler = DataHandler.getInstance(); 
		String uri = request.getRequestURI();
		if("true".equals(AccountsConfiguration.getConfiguration("clientportal.check.trustedDomain", "false")) && dataHandler.isClientPortal() && uri.startsWith("/accounts/p/") ) {
			String serviceName = request.getParameter("servicename");
			String domain = request.getServerName();
			if (!dataHandler.isTrustedDomain(serviceName, domain)) {
				request.setAttribute("statuscode", IAMStatusCode.StatusCode.UNTRUSTED_DOMAIN);
				throw new SecurityException(IAMStatusCode.StatusCode.UNTRUSTED_DOMAIN.getMessage());
			}
		}
		return zid;
	}
	
	public static String updateClientPortalThreadLocal(String zid) {
		
		// Passing -1 leaves any org type already stored in the thread untouched.
		return updateClientPortalThreadLocal(zid,-1);
	}
	
	/**
	 * An id that maps to a parent account is stored as the zaaid, with the parent as the zaid. Any
	 * other id is stored as the zaid alone. A null id changes neither slot. An IAMException from
	 * the lookup is logged and also skips the org-type update. The input id is returned unchanged.
	 */
	public static String updateClientPortalThreadLocal(String zid,int orgType) {

		try {
			if (zid != null) {
				String zaid = RestProtoUtil.getZAIDFromZAAID(zid);
				if (zaid != null) {
					setCurrentZAAID(zid);
					setCurrentZAID(zaid);
				} else {
					setCurrentZAID(zid);
				}
				
			}
			if(orgType != -1){
				setCurrentOrgType(orgType);
			}
		} catch (IAMException e) {
			LOGGER.log(Level.SEVERE, null, e);
		}
		return zid;
	}

	/**
	 * Returns the parent zaid for a zaaid. For any other id, or when the lookup throws, the input
	 * is returned as given.
	 */
	public static String getPortalZaid(String zaid) {
		try {
			String nzaid = RestProtoUtil.getZAIDFromZAAID(zaid);
			if (nzaid == null) {
				return zaid;
			}
			return nzaid;
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, null, e);
		}

		return zaid;
	}
	
	/**
	 * Builds the federation callback under the client server URL. Migrated accounts use the
	 * account's "primary.zaaid" configuration, falling back to the given zaaid; other accounts use
	 * zaid. Example: zaaid 789 gives ".../accounts/pfs/789/clientidpcallback".
	 */
	public static String getFederationCallbackURL(String zaid,String zaaid,boolean isMigAcc) {
		String uriZaaid = zaid;
		try {
			if (isMigAcc) {
				AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "primary.zaaid"));
				uriZaaid = (conf == null || !Util.isValid(conf.getConfigValue())) ? zaaid : conf.getConfigValue();
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, null, e);
		}
		String url = IAMProxy.getClientServerURL() + "/accounts/pfs/" + uriZaaid + "/clientidpcallback";
		return url;
	}
	
	 /**
	  * Links a portal zaid to the service org of the zaaid under the parent org type. If that org
	  * with the given sub-org type does not exist yet, it is created from the app account's name,
	  * description, creator, exposure and environment. The org-type record is created first if
	  * missing, and the org is POSTed with the migration-mode header. If the org exists, only a
	  * new ZAID entry is added. The method returns true once it completes; failures surface as
	  * IAMException.
	  */
	 public static boolean addPortalMapping(int orgType,String zaaid,String zaid) throws IAMException 
		{
			int parentOrg=ServiceOrgUtil.getconvertedOrgType(orgType,true);
			AccountsInternalProto.ServiceOrgType.ServiceOrg sorg = (AccountsInternalProto.ServiceOrgType.ServiceOrg)RestProtoUtil.GET(AccountsInternal.getServiceOrgURI(parentOrg, zaaid).addSubResource(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.table(), new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE , orgType)));
			if(sorg==null)
			{	
				AppAccount appAcc=getAppAccount(orgType, IAMUtil.getLong(zaaid));
				if(appAcc==null)
				{
					// AA103 when the app account cannot be found, and AA111 when it exists but is
					// disabled; nothing is created in either case.
					throw new IAMException(IAMException.IAMErrorCode.AA103);
				}
				if(!appAcc.isEnabled())
				{
					throw new IAMException(IAMException.IAMErrorCode.AA111);
				}
				AccountsInternalProto.ServiceOrgType sorgType=(AccountsInternalProto.ServiceOrgType)RestProtoUtil.GET(AccountsInternal.getServiceOrgTypeURI(parentOrg));
				if(sorgType==null)
				{
					AccountsConstants.OrgType sot=AccountsConstants.OrgType.valueOf(parentOrg, false,true,true);
					RestProtoUtil.POST(AccountsInternal.getServiceOrgTypeURI().addAttribute("__ORG_TYPE__", parentOrg),AccountsInternalProto.ServiceOrgType.newBuilder().setOrgType(parentOrg).setServiceName(sot.getServiceName()).build());
				}
				
				AccountsInternalProto.ServiceOrgType.ServiceOrg.Builder serviceOrgB = AccountsInternalProto.ServiceOrgType.ServiceOrg.newBuilder();
				AccountsConstants.OrgExposedTypes exposedType=AccountsConstants.OrgExposedTypes.getOrgExposedTypes(appAcc.isExposed());
				// An exposure flag with no mapped exposed type falls back to NORMAL_ORG.
				if(exposedType==null)
				{
					exposedType=AccountsConstants.OrgExposedTypes.NORMAL_ORG;
				}
				int isExposed=exposedType.getType();
				int environment =AccountsConstants.Environment.getValidEnvironment(appAcc.getEnvironment());
				serviceOrgB.setOrgName(appAcc.getOrgName()).setDescription(appAcc.getDescription()).setCreatedBy(String.valueOf(appAcc.getCreatedBy())).setIsExposed(isExposed).setEnvironment(environment).setZsoid(zaaid);
				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder suborg = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder().setSubOrgType(orgType).setDescription(appAcc.getDescription()).setZuid(String.valueOf(appAcc.getCreatedBy())).setIsExposed(isExposed).setEnvironment(environment);
				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID.Builder sorgZaid = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID.newBuilder().setZaid(zaid);
				
				serviceOrgB.addServiceOrgSubService(suborg).addServiceOrgZAID(sorgZaid);
				RestProtoUtil.POST(AccountsInternal.getServiceOrgURI(parentOrg).addHeader(AccountsConstants.Header.SERVICE_MIGRATION_MODE.getValue(), "true"),serviceOrgB.build()).getResourceInstance(); 
			}
			else 
			{
				RestProtoUtil.POST(AccountsInternal.getServiceOrgZAIDURI(parentOrg, zaaid),AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID.newBuilder().setZaid(zaid).build());
			}
			return true;
		}
		
	    /**
	     * Throws AA115 when orgType has no parent org type, and AA103 when the zaaid has no parent
	     * account. It then fetches the app account and converts it.
	     */
	    private static AppAccount getAppAccount(int orgType, long zaaid) throws IAMException {
	        int porgType=ServiceOrgUtil.getconvertedOrgType(orgType,true);
	        if(porgType==-1)
	        {
	            throw new IAMException(IAMException.IAMErrorCode.AA115);
	        }
	        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
	        if(zaid == null){
	            throw new IAMException(IAMException.IAMErrorCode.AA103);
	        }
	        Accounts.AppAccountURI appUri = AppModelUtil.getAppAccountURI(zaid, porgType, zaaid, orgType, null);
	        AccountsProto.Account.AppAccount appAccount = (AccountsProto.Account.AppAccount)RestProtoUtil.GET(appUri);
	        return ProtoToZliteUtil.toAppAccount(appAccount);
	    }

	/**
	 * Picks the SMS sender for a portal. A configured PHONEBRIDGE_ORGID_MAPPING selects
	 * PhoneBridgeImplementation first. Next comes the registered default provider, used when the
	 * portal's ENABLE_PORTAL_SMS is "true" in any letter case. Otherwise, or after an
	 * IAMException, MTSPortalImplementation is used.
	 */
	public static MobileTransactionApi getPortalSMSProvider(String zaaid) {
		try {
			String pbOrgId = com.adventnet.iam.internal.Util.clientPortalAPI.getClientPortalConfiguration(zaaid, AccountsInternalConst.ClientPortalConfiguration.PHONEBRIDGE_ORGID_MAPPING.getConfigName());
			if (Util.isValid(pbOrgId)) {
				return new PhoneBridgeImplementation(zaaid);
			}
			if (defaultPortalProvider != null && "true".equalsIgnoreCase(com.adventnet.iam.internal.Util.clientPortalAPI.getClientPortalConfiguration(zaaid, AccountsInternalConst.ClientPortalConfiguration.ENABLE_PORTAL_SMS.getConfigName()))) {
				return defaultPortalProvider.getImplementation();
			}
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, "Exception while getting SMS provider object", e);
		}
		return new MTSPortalImplementation(zaaid);
	}

	/**
	 * Reads configName as an app-account attribute when zaid is a zaaid, or else as an account
	 * configuration. It returns null when the entry is absent or on any exception.
	 */
	public static String getPortalOAuthConfValue(String zaid, String configName) {
		try {
			String clientZaid = RestProtoUtil.getZAIDFromZAAID(zaid);
			if (Util.isValid(clientZaid)) {
				AccountsProto.Account.AppAccount.AccountAttribute attr = (AccountsProto.Account.AppAccount.AccountAttribute) RestProtoUtil.GET(Accounts.getAccountAttributeURI(clientZaid, zaid, configName));
				return attr != null ? attr.getAttributeValue() : null;
			} else {
				AccountsProto.Account.AccountConfiguration conf = Accounts.getAccountConfigurationURI(zaid, configName).GET();
				return conf != null ? conf.getConfigValue() : null;
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while getting portal OAuth config value", e);
		}
		return null;
	}

	/**
	 * Starts from the client server URL. For a provider name other than the one compared here,
	 * ignoring case, with a request present, it uses the request's own server URL instead. With a
	 * zaaid given, the path uses the "primary.zaaid" configuration or that zaaid; otherwise it
	 * uses zaid. Exceptions are logged and the URL is built from whatever was already set.
	 */
	public static String getIDPCallBackURL(String zaid,String zaaid,HttpServletRequest request, String providerName) {
			String domainURL=IAMProxy.getClientServerURL();
			String uriZaaid = zaid;
			try {
				if (!"ZOHO".equalsIgnoreCase(providerName) && request != null) {
					String serverName = Util.getServerURL(request, true);
					domainURL = serverName;
				}
				if(zaaid != null) {
				AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "primary.zaaid"));
				uriZaaid = (conf == null || !Util.isValid(conf.getConfigValue())) ? zaaid : conf.getConfigValue();
				}
			} catch (Exception e) {
			 LOGGER.log(Level.WARNING, "Exception while forming the IDP login call back URL",e);
			}
			String url = domainURL + "/accounts/pfs/" + uriZaaid + "/clientidpcallback";
			return url;
		}
	
	/**
	 * Requires a current user authenticated by ticket, and otherwise throws U108. That user must
	 * be an active admin or moderator of the target org, which isUserAuthorized enforces by
	 * throwing. Resource and OAuth failures are converted into IAMException.
	 */
	public static String generateInternalOrgRefreshTokenForPB(String clientId, String zid,OAuthToken.ZIDType zidType,int orgType,String scopes[],String ipAddress,String userAgent) throws IAMException
	{
		try {
			User user = IAMUtil.getCurrentUser();
			if(user!=null && IAMUtil.getCurrentTokenType()==IAMUtil.TokenType.TICKET)
			{
				isUserAuthorized(orgType, zid, user);
			}
			else
			{
				throw new IAMException(IAMException.IAMErrorCode.U108);
			}
			return OAuth2Util.generateInternalOrgRefreshToken(clientId, zid,zidType,orgType,scopes,user.getZaid(), ipAddress, userAgent);
		}catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
			throw new IAMException(e.getErrorCodeObj().getErrorCode(),e.getMessage());
		} catch (OAuthException e) {
			LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
			throw new IAMException(e.getIAMErrorCode());
		}
	}
	

	/**
	 * Never returns false: it either returns true or throws. SORG108 means the service org is
	 * missing or disabled. ACL01 means the user is not an active admin or moderator of it.
	 */
	public static boolean isUserAuthorized(int orgType,String zsoid, User user) throws IAMException 
	{
		int porgType=ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternal.ServiceOrgURI orgURI = AppModelUtil.getServiceOrgURI(porgType, IAMUtil.getLong(zsoid), orgType, null);
		AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg = (AccountsInternalProto.ServiceOrgType.ServiceOrg) RestProtoUtil.GET(orgURI);
		ServiceOrg sorg = ProtoToZliteUtil.toServiceOrg(serviceOrg);
		if (sorg == null || !sorg.isEnabled()) {
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		
		ServiceOrgMember soMem = null;
		
		AccountsInternal.ServiceOrgMemberURI baseURI = AccountsInternal.getServiceOrgMemberURI(porgType, zsoid, orgType, user.getZuid());
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember sods = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember) RestProtoUtil.GET(baseURI);
		soMem = ProtoToZliteUtil.toServiceOrgMember(sods);
		
		if (soMem != null && soMem.isActive() && (soMem.isAdmin() ||soMem.isModerator() )) 
		{
			return true;
		} 
		else {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
	    
	}
	
	 /**
	  * Creates a portal user identified only by a mobile number and returns the new zuid. It
	  * returns null when Util.isValidPhoneNumber rejects the number, and throws U116 when the
	  * cleaned number fails the country check. countryCode is used upper-cased and must not be
	  * null. With autoConfirm, the mobile is marked verified and the screen name's status is set
	  * to 1.
	  */
	 public static String addMobileUser(String reqZAID, String firstName, String lastName, String phoneNumber, String countryCode, boolean autoConfirm,int idp) throws IAMException {
	        AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder();
	        if(!Util.isValidPhoneNumber(phoneNumber))
	        {	
	        	return null;
	        }
	        {
	            // Keeps only digits and dots; for example "(044) 123-45" becomes "04412345".
	            phoneNumber = phoneNumber.replaceAll("[^\\d.]", "");
	            if (!PhoneUtil.isValidNumber(phoneNumber, countryCode.toUpperCase()))
	                throw new IAMException(IAMException.IAMErrorCode.U116);
	        }
	        if (Util.isValid(firstName))
	        {
	        	userBuilder.setFirstName(firstName);
	        }
	        if (Util.isValid(lastName))
	        {
	        	userBuilder.setLastName(lastName);
	        }
	        userBuilder.setIdp(idp);
	        // The mobile screen name combines the country's ISD code with the cleaned number,
	        // formatted by UserPhone.formatToIAMMobile.
	        String screenName = UserPhone.formatToIAMMobile(String.valueOf(SMSUtil.getISDCode(countryCode)), phoneNumber );
	        AccountsProto.Account.User.MobileScreenName.Builder mobileScreen = AccountsProto.Account.User.MobileScreenName.newBuilder().setMobileScreenName(screenName);
	        AccountsProto.Account.User.UserMobile.Builder userMobile = AccountsProto.Account.User.UserMobile.newBuilder().setMobile(phoneNumber).setCountryCode(countryCode.toUpperCase()).setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).setIsPrimary(true);
	        if(autoConfirm)
	        {
	            userMobile.setIsVerified(true);
	            mobileScreen.setUserMobileStatus(1);
	        }
	        userBuilder.addUserMobile(userMobile).addMobileScreenName(mobileScreen);
	        String zuid = RestProtoUtil.POST(Accounts.getUserURI(reqZAID), userBuilder.build()).getResourceInstance();
	        return zuid;
	    }
	 
	 /**
	  * Adds the user to the app account only when the service maps to an org type and the user is
	  * not already a member. AaaServer, an unmapped service or an existing member gives false. The
	  * role is the service's "default.portal.zarid", or else AaaServer's; in the fallback case the
	  * role id is resolved against AaaServer.
	  */
	 public static boolean addPortalAccountMember(String zuid, String zaaid, String serviceName) throws IAMException {
		if (!"AaaServer".equals(serviceName)) {
			int orgType = ServiceOrgUtil.getTypeFromServiceName(serviceName, true, true);
			if (orgType != -1) {
				boolean isAdded = false;
				boolean isMember = com.adventnet.iam.internal.Util.appAccountVOAPI.isMember(orgType, Long.parseLong(zaaid), Long.parseLong(zuid));
				if (!isMember) {
					String roleName = AppConfiguration.getConfiguration(serviceName, "default.portal.zarid", null);
					if (!Util.isValid(roleName)) {
						roleName = AppConfiguration.getConfiguration("AaaServer", "default.portal.zarid", null);
						serviceName = "AaaServer";
					}
					String zarid = ProtoUtil.getZarid(serviceName, roleName, false);
					isAdded = com.adventnet.iam.internal.Util.appAccountVOAPI.addMember(orgType, Long.parseLong(zaaid), Long.parseLong(zuid), zarid);
				}
				return isAdded;
			}
		}

		LOGGER.log(Level.INFO, "Default servicename aaaserver is passed");

		return false;
	}
	 
	 /**
	  * Maps orgType to its service name. If that app is not registered here, the current service's
	  * "soid.groupname" or "appaccount.groupname" is checked. When that group names the same
	  * parent org type, the current service's name is returned instead. In every other case the
	  * mapped name, possibly null, is returned.
	  */
	 public static String validateAndGetAppNameFromOrgType(int orgType) throws IAMException {
		 String serviceAppName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true, true);
			
			if(serviceAppName !=null && Util.getApp(serviceAppName)==null){
			
				String currentServiceAppName = com.adventnet.iam.internal.Util.getCurrentService()!=null?com.adventnet.iam.internal.Util.getCurrentService().getServiceName():null;
				if(currentServiceAppName != null){
					int parentOrgtype = ServiceOrgUtil.getconvertedOrgType(orgType, true,true);
					AppConfiguration ac = AppConfiguration.getInstance(currentServiceAppName);
					AppResourceProto.App.Configuration groupConfig = null;
					if(ac !=null){
						groupConfig=ac.getConfiguration("soid.groupname");
						if(groupConfig==null){
							groupConfig=ac.getConfiguration("appaccount.groupname");
						}
					}
					
					String groupName = groupConfig !=null ? groupConfig.getConfigValue():null;
					if(groupName != null){
						AccountsConstants.OrgType pot = AccountsConstants.OrgType.valueOf(groupName);
						if(pot != null && pot.getType() == parentOrgtype){
							return currentServiceAppName;
						}
					}
				}
			}
			LOGGER.log(Level.INFO, "the serviceName returned {0}", serviceAppName);
			return serviceAppName;
	}
	  
	 /**
	  * Creates a portal user and returns its zuid. A zaaid argument is split into zaaid and parent
	  * zaid. The user limit is checked before the account itself, and reaching it returns null
	  * rather than throwing. Then the account must exist (O101) and be enabled (O123). A screen
	  * name or a valid email is required (U104).
	  */
	 public static String addUser(String zaid,String emailId,String screenName,String password,String firstName,String lastName,String displayName,String country,String language,String timezone,String ipAddress,String referrer,String userAgent,boolean sendMail,int idp,boolean autoConfirmAccount) throws IAMException{
		 String portalId = RestProtoUtil.getZAIDFromZAAID(zaid);
		 String zaaid = null;
			if(Util.isValid(portalId)){
				zaaid = zaid;
				zaid = portalId;
			}	
			AccountsProto.Account account = getClientAccount(zaid);
			try
			{
				boolean isUserAddAllowed = isUserAllowedForMaxUsers(zaid,zaaid);
				if (!isUserAddAllowed)
				{
					LOGGER.log(Level.WARNING, "Maximum user limit reached for the portal {0}", zaid);
					// Thrown and caught inside this method, so the limit surfaces to callers only
					// as a null return.
					throw new OAuthException(OAuthException.OAuthErrorCode.user_limit_reached);	
				}
			}catch (OAuthException e) {
				LOGGER.log(Level.WARNING, "Maximum user limit reached for the portal {0}",zaid);
				return null;
			}
			
			if(account == null){
				throw new IAMException(IAMException.IAMErrorCode.O101);
			}
			if(!account.getIsEnabled()){
				throw new IAMException(IAMException.IAMErrorCode.O123);
			}
			
			boolean isEmailNotNull = IAMUtil.isValid(emailId);
			// Password length is checked against the default minimum and maximum only when
			// "enable.defaultpassword.len_validation" is "true". PP101 means too short and PP106
			// too long.
			if(password != null && "true".equals(AccountsConfiguration.getConfiguration("enable.defaultpassword.len_validation", "false"))){
		    	
				int userPasswordMinLen = com.adventnet.iam.internal.Util.getUserPasswordDefaultMinLength(-1L);
		    	int userPasswordMaxLen =  com.adventnet.iam.internal.Util.getUserPasswordDefaultMaxLength(-1L);
		    	if(password.length() <userPasswordMinLen) 
		    	{
		    		throw new IAMException(IAMException.IAMErrorCode.PP101, "Password length should not be less than "
		    				+ userPasswordMinLen + " character");
		    	}
		    	else if(password.length() >userPasswordMaxLen)
		    	{
		    		throw new IAMException(IAMException.IAMErrorCode.PP106, "Password length should not be greater than "
		    				+ userPasswordMaxLen + " character");
		    	}
		    
		    }
			if(!(IAMUtil.isValid(screenName) || (isEmailNotNull && IAMUtil.isValidEmailId(emailId)))){
				throw new IAMException(IAMException.IAMErrorCode.U104);
			}
			// TimeZone.getTimeZone returns GMT for unknown ids, so the equality test keeps only
			// exact known ids. Example: "Asia/Kolkata" is kept, but "Mars/Base" comes back as
			// "GMT" and is replaced by the default time zone.
			timezone =  (IAMUtil.isValid(timezone) && TimeZone.getTimeZone(timezone).getID().equals(timezone)) ? timezone : com.adventnet.iam.internal.Util.getDefaultTimeZone();
			AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder().setDisplayName(displayName).setTimezone(timezone).setUserStatus(1).setReferrer(referrer).setIdp(idp);
			if(IAMUtil.isValid(country)){
				userBuilder.setCountryCode(country.toLowerCase());
			}
			
			if(IAMUtil.isValid(firstName)){
				userBuilder.setFirstName(firstName);
			}
			if(IAMUtil.isValid(lastName)){
				userBuilder.setLastName(lastName);
			}
			if(IAMUtil.isValid(language))
			{
				userBuilder.setLanguageCode(language.toLowerCase());
			}
			if(IAMUtil.isValid(ipAddress))
			{
				userBuilder.setRegistrationIpAddress(ipAddress);
			}
			
			if(password != null){
				AccountsProto.Account.User.Password userPass = AccountsProto.Account.User.Password.newBuilder().setPassword(password).build();
				userBuilder.setPassword(userPass);
			}
			if (isEmailNotNull) {
				// The email is primary and stays unverified unless autoConfirmAccount is set.
				AccountsProto.Account.User.UserEmail.Builder userEmail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailId).setIsPrimary(true).setIsVerified(false);
				if(autoConfirmAccount){
					userEmail.setIsVerified(true);
				}
				userBuilder.addUserEmail(userEmail.build());
			}
			if(IAMUtil.isValid(screenName)){
				AccountsProto.Account.User.ScreenName sn = AccountsProto.Account.User.ScreenName.newBuilder().setScreenName(screenName).setIsLoginName(false).setIsZohoEmailId(false).build();
				userBuilder.addScreenName(sn);
			}
			userBuilder = userBuilder.setUserRole(0);
			Accounts.UserURI usrUri = Accounts.getUserURI(zaid);
			String zuid = RestProtoUtil.POST(usrUri, userBuilder.build()).getResourceInstance();
			return zuid;
	}
	 
	/**
	 * Returns the portal's custom SMS text for the use case, with {0} filled by accName and {1} by
	 * validity. Without a zaaid it uses the "rebrand" app account (AA103 if none). If there is no
	 * template mapping or stored template, it falls back to the use case's default message. Since
	 * usecase is replaced by its parent first, that default is usually the parent's message.
	 */
	public static String getPortalSMStemplate(AccountsInternalConst.MobileSMSUseCase usecase, Locale locale, String validity, int orgType, String accName) throws IAMException {
		String zaid = getCurrentZAID();
		String zaaid = getCurrentZAAID();
		try {
			if (!Util.isValid(zaaid)) {
				AppAccount appAcc = com.adventnet.iam.internal.Util.appAccountVOAPI.getAppAccountByScreenName(orgType, Long.parseLong(zaid), "rebrand");
				if (appAcc == null) {
					throw new IAMException(IAMException.IAMErrorCode.AA103);
				}
				zaaid = appAcc.getZaaid();
			}
			usecase = usecase.getParentUseCase();
			AccountsInternalConst.ClientPortalSMS sms = AccountsInternalConst.ClientPortalSMS.getClientPortalSMS(usecase);
			if (sms != null) {
				String tplName = sms.getTemplate().getDbName();
				AccountsProto.Account.AppAccount.Template template = (AccountsProto.Account.AppAccount.Template) RestProtoUtil.GET(Accounts.getTemplateURI(zaid, zaaid, tplName));
				if (template != null) {
					String smsContent = template.getTemplateHtml();
					// MessageFormat treats a single quote as an escape, so quotes are doubled to
					// print literally. Example: "{0}''s code, valid {1}" with "Demo" and "10 min"
					// gives "Demo's code, valid 10 min".
					smsContent = smsContent.replace("'", "''");
					return MessageFormat.format(smsContent, accName, validity);
				}
			}
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, "Exception while fetching sms template", e);
			// An IAMException is rethrown unless RETURN_PORTAL_DEFAULT_SMS_ON_ERROR is on, in
			// which case the default message is returned.
			if (!AccountsConfiguration.RETURN_PORTAL_DEFAULT_SMS_ON_ERROR.toBooleanValue()) {
				throw e;
			}
		}
		return usecase.getMessage(locale, validity);
	}
	
	/**
	 * Returns the zaaid of the portal's "rebrand" app account for orgType, creating that account
	 * when none exists. The current user becomes owner when valid. zaid must be numeric.
	 */
	public static String getRebrandAppAccountZAAID(int orgType, String zaid) throws IAMException {
        AppAccount rebrandApp = null;
        String zaaid = null;
        rebrandApp = com.adventnet.iam.internal.Util.appAccountVOAPI.getAppAccountByScreenName(orgType, Long.parseLong(zaid), "rebrand");
        if (rebrandApp == null) {
            AppAccount appAccount = new AppAccount();
            appAccount.setZOID(Long.parseLong(zaid));
            appAccount.setScreenName("rebrand");
            appAccount.setOrgType(orgType);
            appAccount.setOrgName("rebrand");
            User user = IAMUtil.getCurrentUser();
			if (com.adventnet.iam.internal.Util.isValid(user)) {
				appAccount.setOwner(Long.parseLong(user.getZuid()));
			}
			zaaid = String.valueOf(com.adventnet.iam.internal.Util.appAccountVOAPI.addAppAccount(orgType, appAccount));
        } else {
            zaaid = rebrandApp.getZaaid();
        }
        return zaaid;
    }
	
	/**
	 * A null or inactive user is inactive. When both a thread-local zaaid and org type are set, an
	 * inactive membership in that app account also makes the user inactive. A missing membership
	 * record still counts as active.
	 */
	public static boolean isUserActive(User user) throws IAMException {
		if (user == null) {
			return false;
		}
		if (!user.isActive()) {
			return false;
		}
		String zaaid = getCurrentZAAID();
		int orgType = getCurrentOrgType();
		if (zaaid != null && orgType != -1) {
			AccountMember member = com.adventnet.iam.internal.Util.appAccountVOAPI.getMember(orgType, Long.parseLong(zaaid), Long.parseLong(user.getZuid()));
			if (member != null && !member.isActive()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Sets the provider shared by all threads; getPortalSMSProvider reads it whenever a portal
	 * enables portal SMS.
	 */
	public static void setDefaultPortalSmsProvider(SMSUtil.SMSProviders provider) {
		defaultPortalProvider = provider;
	}

	public static String getPhotoLoadURL(HttpServletRequest request,User user) {
		String zaid = getCurrentZAID();
		String zaaid = getCurrentZAAID();
		String contactPhotoURL = null;
		if ("true".equals(AccountsConfiguration.getConfiguration("portal.home.page.new.photo.url", "false"))
				&& user != null
				&& zaid != null) {
			contactPhotoURL = Util.getServerURL(request, true);
			contactPhotoURL += "/profile/client/" + (zaaid != null ? zaaid : zaid) + "/file";
			String params = "?fs=thumb&t=client&nps=404&ID=" + user.getZuid();
			contactPhotoURL += params;			
		}		
		return contactPhotoURL;
	}
	
    /**
     * Stays null until setDefaultPortalSmsProvider runs. While null, getPortalSMSProvider skips
     * the default-provider branch.
     */
    private static SMSUtil.SMSProviders defaultPortalProvider = null;

}
