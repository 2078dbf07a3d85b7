/*
 * Signs a user out of the accounts server. It reads the token-pair cookie, resolves the user,
 * removes IAM cookies and fetches then deletes the user's all-domains token record, and it chooses
 * how the browser leaves: a plain redirect, an optional-signout page, a logout page that calls
 * remote logout URLs, or an IdP (SAML or JWT) logout. remoteLogout, or handleClientUserLogout on
 * client-portal servers, returns a StatusCode and leaves its data in the request attributes
 * "redirect_uri" and "tagmap". handleLogoutRedirection must then be called with that code on the
 * same request to write the response. handleSamlandJwtLogout and getSAMLTagMap pass state to each
 * other only through request attributes.
 */
package com.zoho.accounts.internal.signout;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.JWTAuthentication;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.RequestParameter;
import com.adventnet.iam.SAMLServiceProvider;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.NotificationUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.UserAllDomainsTokenURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.AuditOperation;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.SamlAppSessionIndex;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails;
import com.zoho.accounts.AuthHeaderManager;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.TokenPairManager.TokenPairAuthHeader;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.saml.SAMLBinding;
import com.zoho.accounts.internal.saml.SAMLBinding.SAMLBindingImpl;
import com.zoho.accounts.internal.saml.SamlProviderUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.jwt.JWTUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.Cookies;
import com.zoho.accounts.internal.util.AccountsInternalConst.ScreenFileTemplate;
import com.zoho.accounts.internal.util.AccountsInternalConst.TokenPairAuthoTokenType;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.task.TaskExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignOutUtil {
	static final Logger LOGGER = Logger.getLogger(SignOutUtil.class.getName());
	
	/**
	 * Content type for the HTML screens that handleLogoutRedirection renders from templates.
	 */
	private static String contentType = "text/html; charset=utf-8";

	/**
	 * Sign-out for client-portal servers. It returns REDIRECT_TO_TARGETURL with "redirect_uri"
	 * set, SAML_LOGOUT_REDIRECTION with "tagmap" set, or null when there is no service URL to go
	 * to or an exception was caught and logged.
	 */
	private static StatusCode handleClientUserLogout(HttpServletRequest req, HttpServletResponse res,boolean forceLogout) {
		try {
			String zaid = ClientPortalUtil.getCurrentZAID();
			// The portal ZAID may not be in the thread local yet. It is initialised from the
			// request and then read again.
			if(!Util.isValid(zaid)) {
				ClientPortalUtil.initClientPortalThreadLocal(req);
				zaid = ClientPortalUtil.getCurrentZAID();
			}
			// Unless the logout is forced, a ZAID that is not a client account is sent to the
			// portal error URL with the invalid_portal code, and nothing is signed out.
			if(!forceLogout && !ClientPortalUtil.isClientAccount(zaid)) {
				req.setAttribute("redirect_uri", ClientPortalUtil.getClientErrorUrl(OAuthException.OAuthErrorCode.invalid_portal.name(), null, false));
				return StatusCode.REDIRECT_TO_TARGETURL;
			}
			String serviceurl = req.getParameter("serviceurl");
			// IdP initiated single logout skips the trusted domain check
			boolean isIDPSLO = Util.isValid(req.getAttribute("saml.response.redirection")) || Util.isValid(req.getAttribute("saml.idp.slo"));
			// Forced logouts and IdP-initiated logouts, which are marked by either SAML request
			// attribute, skip the trusted-domain check. Any other untrusted service URL goes to
			// the invalid_redirect_uri error.
			if(!forceLogout && !isIDPSLO && !DataHandler.getInstance().isTrustedDomain(req.getParameter("servicename"), serviceurl)) {
				req.setAttribute("redirect_uri", ClientPortalUtil.getClientErrorUrl(OAuthException.OAuthErrorCode.invalid_redirect_uri.name(), null, false));
				return StatusCode.REDIRECT_TO_TARGETURL;
			}
			String authToken = null;
			AuthHeader authHeader = null;
			// Client-portal cookies are handled for the request host, so the cookie domain is the
			// server name rather than the IAM cookie domain.
			AuthHeaderManager authManager = TokenPairManager.initFromCookie(req, zaid, true);
			authManager.setCookieDomain(req.getServerName());
			// Only the first auth header is used. With no header, authToken stays null and the
			// user lookup below gets null.
			if (authManager.getAuthHeaders()!= null && !authManager.getAuthHeaders().isEmpty()) 
			{
				authHeader = authManager.getAuthHeaders().get(0);
				authToken = authHeader.getAuthtoken();
			}
			User user = Util.USERAPI.getTicketUser(authToken);
			// When no user is resolved, -1 is passed as the ZUID for the trusted-URL check.
			serviceurl = Util.getTrustedURL(req, user != null ? user.getZUID() : -1L, req.getParameter("servicename"), serviceurl);
			if(user != null) {
				LogsThreadLocal.setvalidateInfo(user.getZuid(),user.getZoid(),req.getRemoteAddr(),req.getHeader("User-Agent"));
			}
			// Cookies are cleared before the token record is touched, and this happens even when
			// no user was resolved.
			removeIAMCookies(req, res);
			String digestADT = com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair((TokenPairAuthHeader)authHeader);
			if(user != null && IAMUtil.isValid(digestADT)) {
				// A null audit operation means no signout_type attribute is sent on the delete.
				// Sub-resources are fetched so the SAML/JWT details can be read afterwards.
				UserAllDomainsToken uadt = deleteAndGetUserAllDomainsToken(req.getParameter("servicename"),req.getHeader("User-Agent"), user, req.getRemoteAddr(), req.getParameter("serviceurl"), digestADT, null, true);
				if(uadt != null) {
					try {
						// The signin info is a "-"-separated string, and handleSamlandJwtLogout
						// reads its second element as the primary signin mode.
						List<String> modeOfSignIn = new ArrayList<>(Arrays.asList(uadt.getSigninInfo().split("-")));
						// zohoAsIdp is false here, so the null remote-URL array is never written
						// to.
						Map<String, Object> samlTagMap = handleSamlandJwtLogout(req, uadt, user, serviceurl, false, false, null, modeOfSignIn);
						// A non-null map means a SAML logout page must be rendered, so the service
						// URL redirect is skipped.
						if(samlTagMap != null) {
							req.setAttribute("tagmap", samlTagMap);
							return StatusCode.SAML_LOGOUT_REDIRECTION;
						}
						// The redirect-binding SAML and JWT cases leave their IdP logout URL in
						// this attribute instead of returning a map.
						if(req.getAttribute("logout_redirect_url") != null) {
							serviceurl = (String) req.getAttribute("logout_redirect_url");
						}
					}
					catch (Exception e) {
						LOGGER.log(Level.SEVERE,"Exception in saml/jwt logout",e);
					}
				}
			}
			// The header value comes from configuration and defaults to the quoted "cache"
			// directive.
			res.setHeader("Clear-Site-Data",(String)AccountsConfiguration.getConfigurationTyped("clear.site.data.types", "\"cache\""));
			LOGGER.log(Level.FINE,"The user in the logout request is {0}",new Object[] {user});
			// With no usable service URL, null is returned and no redirect target is set.
			if(Util.isValid(serviceurl)) {
				req.setAttribute("redirect_uri", serviceurl);
				return StatusCode.REDIRECT_TO_TARGETURL;
			}
			return null;
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception in client user logout",e);
			return null;
		}
	}

	/**
	 * Main sign-out entry. Only IAMException is caught here and turned into null. The branches
	 * decide between the optional-signout page, a logout page, and a plain redirect, as traced
	 * below.
	 */
	public static StatusCode remoteLogout(HttpServletRequest req, HttpServletResponse res,boolean forceLogout) {
		try {
			// Hosts starting with "accounts-sac" are redirected to the accounts URL without
			// signing anything out.
			if(req.getServerName().startsWith("accounts-sac")) { 
				req.setAttribute("redirect_uri", Util.getAccountsRedirectUrlForSAC(req, false));
				return StatusCode.REDIRECT_TO_TARGETURL;
			}
			
			if(ClientPortalUtil.isClientServer()) {
				return handleClientUserLogout(req,res,forceLogout);
			}
			
			String servicename = req.getParameter("servicename");
			String serviceurl = req.getParameter("serviceurl"); 
			String tokenPair = null;
			
			//cookie check for tokenpair
			AuthHeaderManager manager = TokenPairManager.initFromCookie(req, null,ClientPortalUtil.isClientServer());
			manager.setCookieDomain(IAMProxy.getIAMCookieDomain());
			AuthHeader header = null;
			if (manager.getAuthHeaders()!= null && !manager.getAuthHeaders().isEmpty()) 
			{
        		 header = manager.getAuthHeaders().get(0);
        		 if(header.getAuthtoken() != null) {
        			 tokenPair = header.getAuthtoken();
        		 }
			}
				
			LOGGER.log(Level.FINE,"The ticket in the logout request is {0}",new Object[] {tokenPair});
			User user = Util.USERAPI.getTicketUser(tokenPair);
			// The requested service URL is replaced by a trusted one for the user, or for ZUID -1
			// when no user was found.
			serviceurl = Util.getTrustedURL(user != null ? user.getZUID() :  -1,servicename,serviceurl);
			boolean isOptionalSignoutEnabled = false;
			if(user != null) 
			{
				LogsThreadLocal.setvalidateInfo(user.getZuid(),user.getZoid(),req.getRemoteAddr(),req.getHeader("User-Agent"));
				if(user.isOrgUser()) 
				{
					OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(user.getZOID());
					if(orgPolicy!=null && orgPolicy.isOptionalSignoutEnabled()) 
					{
						  isOptionalSignoutEnabled = orgPolicy.isOptionalSignoutEnabled();
					}
					// An org with optional sign-out shows a confirmation page first, unless the
					// force_logout parameter is "true" or the caller forces the logout. Cookies
					// and tokens are not touched on this path.
					if(isOptionalSignoutEnabled && !"true".equals(req.getParameter("force_logout")) && !forceLogout) {
						Map<String,Object> data = new HashMap<>();
						Service service = Util.getServiceObject(req.getParameter("servicename"));
						// The service object is looked up from the servicename parameter and
						// dereferenced without a null check, for the page's display name.
						data.put("servicename",service.getDisplayName());
						try {
							Saml saml = Util.ORGAPI.getSaml(user.getZoid());
							if(saml != null && saml.getIsSamlLogoutEnabled()) {
								String logoutURL = saml.getSamlLogoutUrl();
								// The org's SAML logout URL is only used as the target when it is
								// trusted for this user.
								if(IAMUtil.isTrustedDomain(user.getZUID(), logoutURL)) {
									serviceurl = logoutURL;
								}
							} 	
								servicename = service.getServiceName();
								// The confirm link carries force_logout=true, so following it goes
								// past this page. For a logout URL "U", the link becomes
								// "U&force_logout=true".
								String lurl = IAMUtil.getLogoutURL(servicename, serviceurl)+"&force_logout=true";
								data.put("serviceurl", serviceurl);
								data.put("logouturl", lurl);
							}
						catch (Exception e) {
							LOGGER.log(Level.WARNING,"@@@@@Exception while sending service url",e);
						}
						//orgLogo
						String logoURL = IAMProxy.getContactsServerURL(true)+"/static/file?t=org&ID="+user.getZoid()+"&nocache="+System.currentTimeMillis();
						data.put("logourl", logoURL);
						req.setAttribute("tagmap",data);
						return StatusCode.OPTIONAL_SIGNOUT;
					}
				}		
			}
		
			
			// The referrer is taken before serviceurl can be swapped for an IdP logout URL, so the
			// delete audit records the original target.
			String referrer = serviceurl;
			
			removeIAMCookies(req, res); 
			StringBuilder signinModeName = new StringBuilder();
			JSONArray remoteLogoutURLs = new JSONArray();
			
			String digestADT = com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair((TokenPairAuthHeader)header);
			Map<String, Object> samlTagMap = null;
			try {
				if(user != null && IAMUtil.isValid(digestADT)) {
					UserAllDomainsToken uadt = deleteAndGetUserAllDomainsToken(req.getParameter("servicename"),req.getHeader("User-Agent"), user, req.getRemoteAddr(), referrer, digestADT, AuditOperation.SIGN_OUT, true);
					if(uadt != null) {
						// A single timestamped path is shared by every remote logout URL that this
						// request builds.
						String remoteLogoutURI = "/IAMRemoteServiceLogout?nocache="+new Date().getTime();
						for (UserBaseDomainToken bdt : uadt.getUserBaseDomainTokenList()) {
							if(IAMUtil.isValid(bdt.getCreatedDomain()) && !bdt.getCreatedDomain().equals(IAMProxy.getIAMCookieDomain())) { remoteLogoutURLs.put(new StringBuilder("https://").append(bdt.getCreatedDomain()).append(remoteLogoutURI).toString()); };
						}
						for (TokenPairAuthToken tpat : uadt.getTokenPairAuthTokenList()) {
							// Multi-DC parent and child tokens are mapped to their data centre's
							// server URL, and the same logout path is added to it.
							if(IAMUtil.isValid(tpat.getCreatedDomain()) && (TokenPairAuthoTokenType.MULTIDC_PARENT.getIntValue() == tpat.getType() || TokenPairAuthoTokenType.MULTIDC_CHILD.getIntValue() == tpat.getType())) { remoteLogoutURLs.put(new StringBuilder(DCLUtil.getServerUrl(DCLUtil.getDCLocation(tpat.getCreatedDomain()))).append(remoteLogoutURI).toString());};
						}
						List<String> modeOfSignIn = new ArrayList<>(Arrays.asList(uadt.getSigninInfo().split("-")));
						// If the signin info has no second part, get(1) throws and the outer catch
						// skips the rest of this block, so no SAML/JWT step runs.
						signinModeName.append(modeOfSignIn.get(1));
						try {
							 // With zohoAsIdp true, logout requests for SAML service providers are
							 // appended to remoteLogoutURLs as well.
							 samlTagMap =  handleSamlandJwtLogout(req, uadt, user, serviceurl, isOptionalSignoutEnabled, true,remoteLogoutURLs,modeOfSignIn);
							 if(samlTagMap == null && req.getAttribute("logout_redirect_url")!= null) {
								 serviceurl = (String) req.getAttribute("logout_redirect_url");
							 }
						}
						catch (Exception e) {
							LOGGER.log(Level.SEVERE,"Exception in saml/jwt logout",e);
						}
					}
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING,null,e);
			}
			
			res.setHeader("Clear-Site-Data",(String)AccountsConfiguration.getConfigurationTyped("clear.site.data.types", "\"cache\""));
			LOGGER.log(Level.FINE,"The user in the logout request is {0}",new Object[] {user});
			Map<String, Object> tagMap = new HashMap();
			
			// Remote URLs or an IdP logout map both need the logout screen, which runs the remote
			// calls in the browser.
			if(remoteLogoutURLs.length() > 0 || samlTagMap != null) 
			{
				if(remoteLogoutURLs.length() > 0) 
				{
					LOGGER.log(Level.FINE,"Remote logout urls {0}",new Object[] {remoteLogoutURLs});
					tagMap.put("remotelogouturls", remoteLogoutURLs);
				}
				// SAML POST logout takes precedence, and any remote URLs travel in the same tag
				// map.
				if(samlTagMap != null)
				{
					tagMap.putAll(samlTagMap);
					req.setAttribute("tagmap", tagMap);
					return StatusCode.SAML_LOGOUT_REDIRECTION;
				}
				// With remote URLs only, the logout page is given the service URL to continue to.
				tagMap.put("serviceurl", serviceurl);
				req.setAttribute("tagmap", tagMap);
				return StatusCode.REDIRECT_TO_SIGNOUT;
			}
			else 
			{
				boolean isFederatedLogoutNotifyRequired =false;
				AccountsConstants.SignInPrimaryModes signinMode = null;
				// The federated-signin notice is not shown on forced logouts, and it needs a
				// signin mode read from a fetched token record.
				if(!forceLogout) {
					if(user!= null && Util.isValid(signinModeName)) 
					{
						// The mode number parsed from the signin info maps to a SignInPrimaryModes
						// constant, which may be null for an unknown number.
						signinMode =  AccountsConstants.SignInPrimaryModes.valueOfInt(IAMUtil.getInt(String.valueOf(signinModeName)));
						if(signinMode != null && signinMode.getSigninType() == IdentityProvider.SignInType.FEDERATED_SIGNIN) 
						{
							isFederatedLogoutNotifyRequired = true;
						}
					}
				}
				if(isFederatedLogoutNotifyRequired) 
				{
					// The logout page tells the user which external identity provider they signed
					// in with and links to its home page.
					tagMap.put("username", user.getFirstName(true));
					tagMap.put("idp", signinMode.name()); 
					tagMap.put("idpurl", AccountsInternalConst.OAuthProvider.getProviderHomeUrl(signinMode.name()));	
					tagMap.put("serviceurl", serviceurl);
					req.setAttribute("tagmap", tagMap);
					return StatusCode.REDIRECT_TO_SIGNOUT; 
				}	
				// No remote logout, IdP logout or notice is needed, so the browser goes straight
				// to the service URL.
				req.setAttribute("redirect_uri", serviceurl);
				return  StatusCode.REDIRECT_TO_TARGETURL;
			}
		} 
		catch (IAMException e) {
			LOGGER.log(Level.WARNING,"@@@@@Exception in logout",e);
			return null;  
		}
	}
		/**
		 * Writes the response for a code from remoteLogout or handleClientUserLogout, using the
		 * attributes those methods set on the same request. Exceptions are logged, not rethrown.
		 */
		public static void handleLogoutRedirection(StatusCode statusCode, HttpServletRequest req,HttpServletResponse res) {
			try {
				switch(statusCode) {
				case OPTIONAL_SIGNOUT :
					res.setContentType(contentType);
					TemplateLoader.loadScreenContent(req,ScreenFileTemplate.ENABLE_OPTIONAL_SIGNOUT, (Map)req.getAttribute("tagmap"), res.getWriter());
					break;
				case SAML_LOGOUT_REDIRECTION :
				// Both codes render the logout template with the "tagmap" attribute.
				case REDIRECT_TO_SIGNOUT :
					res.setContentType(contentType);
					TemplateLoader.loadScreenContent(req,AccountsInternalConst.ScreenFileTemplate.LOGOUT,(Map)req.getAttribute("tagmap"),res.getWriter());
					break;
				case REDIRECT_TO_TARGETURL :
						res.sendRedirect((String)req.getAttribute("redirect_uri"));
					break;		
				// Any other code writes nothing.
				default :
					break;
				}
			} 
			catch (Exception e)
			{
			  LOGGER.log(Level.SEVERE, "@@@Exception while getting status Code",e);
			}	
		} 
		
		/**
		 * Marks in request attributes whether IdP logout is needed, adds SAML service-provider
		 * logout URLs when Zoho is the IdP, and then asks getSAMLTagMap for the IdP logout data.
		 * It returns a map only for a logout that needs a rendered page. Redirect-style results
		 * are stored in "logout_redirect_url", and null is returned.
		 */
		private static Map<String, Object> handleSamlandJwtLogout(HttpServletRequest req, UserAllDomainsToken uadt, User user,String serviceurl,boolean isOptionalSignoutEnabled, boolean zohoAsIdp, JSONArray remoteLogoutURLs,List<String> modeOfSignIn) throws IAMException, Exception {
			// This is skipped while a SAML response redirection is already in progress, and when
			// the signin info has fewer than two parts.
			if(IAMUtil.isValid(uadt.getSigninInfo()) && req.getAttribute("saml.response.redirection") == null && modeOfSignIn != null && modeOfSignIn.size() >= 2)
			{
				SignInPrimaryModes primaryModes = SignInPrimaryModes.valueOfInt(IAMUtil.getInt(modeOfSignIn.get(1)));
				if(SignInPrimaryModes.SAML == primaryModes || SignInPrimaryModes.JWT == primaryModes)
				{
					// These attributes are read back by getSAMLTagMap, which runs later in this
					// method.
					req.setAttribute("idp.logout.needed", "true");
					req.setAttribute("idp.mode", primaryModes);
					req.setAttribute("user.tokenpair.details", uadt.getUserTokenPairDetails());
				}
			}
			
			if(zohoAsIdp) {
				List<SamlAppSessionIndex> sessionIndexList = uadt.getSamlAppSessionIndexList();
				if(sessionIndexList != null) {
					// Session indexes are grouped per app. For example, (A,s1),(A,s2),(B,s3)
					// becomes {A:[s1,s2], B:[s3]}.
					Map<String,List<String>> sessionIndexMap = sessionIndexList.stream().collect(Collectors.groupingBy(SamlAppSessionIndex::getAppId, Collectors.mapping(SamlAppSessionIndex::getSessionIndex, Collectors.toList())));
					// With no app_id attribute this is the string "null", so no app is excluded.
					String currentAppID = String.valueOf(req.getAttribute("app_id"));
					for (String  appId : sessionIndexMap.keySet()) {
						SAMLServiceProvider samlSP = SamlProviderUtil.getSAMLServiceProvider(user.getZaid(), appId);
						if(samlSP != null) {
							String spLogoutUrl = samlSP.getLogoutURL();
							if(IAMUtil.isValid(spLogoutUrl) && !appId.equals(currentAppID)) {
								spLogoutUrl = (IAMUtil.toHTTPS(spLogoutUrl));
								// A single logout request covers all of that app's session
								// indexes.
								String lreq = SamlProviderUtil.setLogoutRequest(samlSP, user,new JSONArray(sessionIndexMap.get(samlSP.getAppId())));
								spLogoutUrl = spLogoutUrl + (spLogoutUrl.indexOf('?') == -1 ? "?" : "&");
								remoteLogoutURLs.put(spLogoutUrl+"SAMLRequest="+Util.encode(lreq));
							}
						}					
					}
				}
			}
			Map<String, Object> samlTagMap = getSAMLTagMap(req, isOptionalSignoutEnabled, user, serviceurl);
			if(samlTagMap != null) {
				// SAML_BINDING is removed so it does not reach the template. An HTTP-redirect
				// binding is handled as a plain redirect to LOGOUT_URL.
				if (SAMLBindingImpl.HTTP_REDIRECT == (SAMLBindingImpl)samlTagMap.remove("SAML_BINDING")) {
					serviceurl = (String)samlTagMap.get("LOGOUT_URL");
					samlTagMap = null;
				}
				else if(samlTagMap.containsKey("JWT_LOGOUT_URL")) {
					serviceurl = (String)samlTagMap.get("JWT_LOGOUT_URL");
					samlTagMap = null;
				}
				// Redirect-style IdP logouts are passed back through the request attribute, and
				// the caller sees null.
				if(samlTagMap == null) { 
					req.setAttribute("logout_redirect_url", serviceurl);
				}
			}
			return samlTagMap;
		}
		
		/**
		 * Expires the IAM cookies that the request carries, on the request host. Nothing is done,
		 * not even the P3P header, when the request has no cookies.
		 */
		public static void removeIAMCookies(HttpServletRequest request, HttpServletResponse response) {
			Cookie[] cs = request.getCookies();
			if (cs != null) {	
				response.setHeader("P3P","CP="+"\"CAO PSA OUR\"");
				// Exact cookie names depend on the current portal ZAID. Prefix names are fixed.
				List<String> cookies =	Cookies.getCookies(ClientPortalUtil.getCurrentZAID());
				List<String> startsWithCookies = AccountsInternalConst.Cookies.getStartsWithCookies();		
				for (Cookie c : cs) { 
					if (cookies.contains(c.getName())) {
						String domain = request.getServerName();	
						IAMUtil.removeCookie(c.getName(), domain, response);
					}
					else {
						// A cookie that is not on the exact list is removed once for every prefix
						// it matches.
						for(String swcookie : startsWithCookies) {
							if(c.getName().startsWith(swcookie)) {
								String domain = request.getServerName();
								IAMUtil.removeCookie(c.getName(), domain, response);
							}
						}
					}
				}
			}
		}
	

	/**
	 * Fetches the user's all-domains token record, with its sub-resources when asked, and then
	 * deletes it on the sign-out thread pool. The fetched copy is returned so callers can still
	 * read sign-in details. Null is returned if the fetch fails or finds nothing, and errors in
	 * the delete are only logged.
	 */
	public static UserAllDomainsToken deleteAndGetUserAllDomainsToken(final String serviceName,final String userAgent,final User user,final String ipAddress,final String referrer,final String digestADT,final AuditOperation operation,boolean includeSubResources) {
		UserAllDomainsToken uadt = null;
		try {
			UserAllDomainsTokenURI adtUri = Accounts.getUserAllDomainsTokenURI(user.getZaid(), user.getZuid(), digestADT);
			
			// Sub-resources must be fetched before the delete, because callers read base-domain
			// tokens, token-pair tokens, details and SAML session indexes from the returned
			// record.
			if(includeSubResources) {
				adtUri.getQueryString()
			 				.addSubResource(Accounts.RESOURCE.USERBASEDOMAINTOKEN.table())
			 				.addSubResource(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.table())
			 				.addSubResource(Accounts.RESOURCE.USERTOKENPAIRDETAILS.table())
			 				.addSubResource(Accounts.RESOURCE.SAMLAPPSESSIONINDEX.table())
			 			.build();
			}
			uadt = adtUri.GET();
			
			if(uadt != null) {
				try {
						ThreadPoolExecutor executor = TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.SignOutExecutor).getThreadPoolInstance();
						CompletableFuture<Void> future = CompletableFuture.supplyAsync(new Supplier<Void>() { 
							@Override
							public Void get() {
								try {
									UserAllDomainsTokenURI userAllDomainsTokenURI = Accounts.getUserAllDomainsTokenURI(user.getZaid(), user.getZuid(), digestADT);
									userAllDomainsTokenURI.setAppName(serviceName);
									userAllDomainsTokenURI.setRemoteIp(ipAddress);
									userAllDomainsTokenURI.addHeader("Referer", referrer);
									userAllDomainsTokenURI.addHeader("User-Agent", userAgent);
									// signout_type is sent only when an operation is given and the
									// configuration flag is on.
									if(operation != null && (boolean)AccountsConfiguration.getConfigurationTyped("push.new.signout.attribute", false)) {
										userAllDomainsTokenURI.addAttribute("signout_type", operation.dbValue());
									}
									userAllDomainsTokenURI.DELETE();
								}
								catch (Exception e) {
									LOGGER.log(Level.WARNING, " Exception while deleting ADT tokens",e);
								}
								finally {
									// Notifications are published whether or not the delete
									// succeeded.
									NotificationUtil.publishNotifications();
								}
								return null;
							}
						},executor);
						// The caller waits at most three seconds. On timeout, the exception is
						// logged and the fetched record is still returned, while the delete task
						// may continue on the pool.
						future.get(3, TimeUnit.SECONDS);
					}
				
				catch (Exception e) {
					LOGGER.log(Level.WARNING,"@@@@@Exception while getting completable future deletion of ticket from db during signout",e);
				}		
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception while fetching ADT tokens",e);
		}		
		return uadt;
	}


	/**
	 * Builds the IdP logout data from the attributes set by handleSamlandJwtLogout. A JWT logout
	 * gives a map holding JWT_LOGOUT_URL, and a SAML logout gives the map produced by the binding.
	 * Without a pending IdP logout, or when optional sign-out is on, it returns the
	 * "saml.response.redirection" attribute, which may be null.
	 */
	private static Map<String, Object> getSAMLTagMap(HttpServletRequest req, boolean isOptionalSignoutEnabled,User user,String serviceurl) throws IAMException {
		Map<String, Object> samlTagMap = null;
		if((("true").equals(String.valueOf(req.getAttribute("idp.logout.needed"))) && !isOptionalSignoutEnabled)) {
			SignInPrimaryModes primaryModes = (SignInPrimaryModes)req.getAttribute("idp.mode");
			UserTokenPairDetails tokenPairDetails = (UserTokenPairDetails)req.getAttribute("user.tokenpair.details");
			if(tokenPairDetails != null && tokenPairDetails.hasDetails()) {
				// The details JSON holds a "jwt_auth" or "saml_auth" object that records how this
				// session signed in.
				JSONObject tokenDetails = new JSONObject(tokenPairDetails.getDetails());
				
				if(SignInPrimaryModes.JWT == primaryModes && tokenDetails.has("jwt_auth")) {
					JSONObject jwtDetails = tokenDetails.optJSONObject("jwt_auth");
					JWTAuthentication auth = null;
					// The routing-policy configuration decides where the auth domain is looked up.
					// The zoid stored in the details is used when present, and the user's ZAID
					// otherwise.
					if(("true").equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())) {
						auth = Util.routingPolicyAPI.getJWTAuthentication(jwtDetails.has("zoid") ? jwtDetails.optString("zoid") : user.getZaid(), jwtDetails.optString("auth_domain"));
					}
					else {
						auth = ProtoToZliteUtil.toJWTAuthentication(JWTUtil.getHighPriorityJWTAuthDomain(user));
					}
					if(auth != null && auth.getLogoutURL() != null) {
						// These attributes are set before the redirect URL is built, because that
						// call receives the request.
						req.setAttribute("serviceurl", serviceurl);
						req.setAttribute("loginid", user.getContactEmail());
						serviceurl =JWTUtil.generateJWTRdirectURL(auth, RequestParameter.RequestType.LOGOUT_REQUEST, req);
						samlTagMap = new HashMap();
						// The JWT_LOGOUT_URL key tells handleSamlandJwtLogout to redirect instead
						// of rendering a page.
						samlTagMap.put("JWT_LOGOUT_URL", serviceurl);
					}
				}
				else if(SignInPrimaryModes.SAML == primaryModes && tokenDetails.has("saml_auth")) {
					Saml saml = null;
					JSONObject samlDetails = tokenDetails.optJSONObject("saml_auth");
					if(("true").equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())) {
						String zaidStr = samlDetails.has("zoid") ? samlDetails.optString("zoid") : user.getZaid();
						saml = ProtoToZliteUtil.toSaml(zaidStr, Util.routingPolicyAPI._getSAMLAuthentication(zaidStr, samlDetails.optString("auth_domain")));
					}
					else {
						saml = Util.ORGAPI.getSaml(samlDetails.has("zoid") ? samlDetails.optString("zoid"): user.getZaid(), samlDetails.optString("auth_domain"));
					}
					// Only SAML configurations with logout enabled produce a logout request.
					if(saml != null && saml.getIsSamlLogoutEnabled()) {
						String loginEmail = null;
						String sessionId = null;
						if(samlDetails.has("email_id")) {
							loginEmail = samlDetails.optString("email_id");
						}
						
						try {
							sessionId = samlDetails.optString("session_id");
							// The logout binding configured for the SAML auth domain selects the
							// binding implementation that builds the request.
							SAMLBindingImpl bindingImpl = SAMLBindingImpl.getSAMLBindingImpl(saml.getLogoutBinding());
							SAMLBinding binding = bindingImpl.getInstance(req,saml,user,loginEmail);
							if(binding != null) {
								samlTagMap = binding.generateLogoutRequest(user.getZuid(), sessionId, serviceurl);
							}
						}
						catch (Exception e) {
							LOGGER.log(Level.SEVERE,"@@@@@Exception in SAML logout request",e);
							
						}
					}
				}
			}
		} 
		else {
			samlTagMap = (Map)req.getAttribute("saml.response.redirection");
		}
		
		return samlTagMap;
	}
	
	/**
	 * Deletes the user's token-pair records whose SAML sessions match the given session IDs. When
	 * isValidUserRequest is true, the session from the current cookie is kept. It returns false
	 * for a null user, a null or empty list, or any exception, and true otherwise, even if nothing
	 * was deleted.
	 */
	public static boolean removeUserSession(HttpServletRequest request,User user,List<String> sessionIDList,boolean isSAMLIDP,boolean isValidUserRequest) {
		try {
			if(user == null || sessionIDList == null || sessionIDList.isEmpty()) {
				return false;
			}
			
			// The current ADT is known only when isValidUserRequest is true. Otherwise it is null
			// and no token is protected.
			TokenPairAuthHeader header = isValidUserRequest ? TokenPairManager.initTokenPairAuthHeaderFromCookie(request, ClientPortalUtil.getCurrentZAID(),DataHandler.getInstance().isClientPortal()) : null;
			String currentADT = header != null ? com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(header) : null; 
			
			// When Zoho is the SAML IdP, the session indexes are matched through the SAML app
			// session index records, and the owning token of each match is deleted.
			if(isSAMLIDP) {
				Criteria criteria = new Criteria(Accounts.RESOURCE.SAMLAPPSESSIONINDEX.SESSION_INDEX,Criteria.Comparator.IN,sessionIDList);
				SamlAppSessionIndex[] spIndexArr = (SamlAppSessionIndex[]) RestProtoUtil.GETS(Accounts.getSamlAppSessionIndexURI(user.getZaid(),user.getZuid(),"_@DOUBLE_SLASH@").getQueryString().setCriteria(criteria).build());
				
				if(spIndexArr != null && spIndexArr.length > 0 ) {
					// The current ADT is seeded in the list so it is never deleted. Each other ADT
					// is deleted once, even if several indexes point to it.
					List<String> clearedADTs = new ArrayList<String>(spIndexArr.length+1);
					if(IAMUtil.isValid(currentADT)) {
						clearedADTs.add(currentADT);
					}
					String userADT=null;
					for (SamlAppSessionIndex spIndex : spIndexArr) {
						userADT =  spIndex.getParent().getToken();
						
						if(!clearedADTs.contains(userADT)) {
							clearedADTs.add(userADT);	
							com.zoho.accounts.internal.util.Util.deleteTokenPairADTToken(user,userADT,null, AuditOperation.SIGN_OUT_SAML);
						}
					}
				}
			}
			else {
				// When Zoho is the SAML SP, every token-pair detail record is scanned for a
				// matching saml_auth session_id.
				UserTokenPairDetails[] tokenPairDetailsArr = (UserTokenPairDetails[]) RestProtoUtil.GETS(Accounts.getUserTokenPairDetailsURI(user.getZaid(),user.getZuid(),"_@DOUBLE_SLASH@"));
				
				if(tokenPairDetailsArr != null && tokenPairDetailsArr.length > 0) { 
					String userADT=null;
					for(UserTokenPairDetails tpDetails : tokenPairDetailsArr ) {
						userADT = tpDetails.getParent().getToken();
						// equalsIgnoreCase with a null current ADT is false, so with no current
						// session every record is checked.
						JSONObject samlDetails = !userADT.equalsIgnoreCase(currentADT) && tpDetails.hasDetails() ? new JSONObject(tpDetails.getDetails()).optJSONObject("saml_auth") : null ;
						if(samlDetails != null && IAMUtil.isValid(samlDetails.optString("session_id")) && sessionIDList.contains(samlDetails.optString("session_id"))) {
							com.zoho.accounts.internal.util.Util.deleteTokenPairADTToken(user,userADT,null, AuditOperation.SIGN_OUT_SAML);
						}
					}
				}
			}
			return true;
		} 
		catch (Exception e) {
			LOGGER.log(Level.WARNING,"@@@@@Exception while logging out through TPDetails",e);
			return false;
		}
	}	
}
