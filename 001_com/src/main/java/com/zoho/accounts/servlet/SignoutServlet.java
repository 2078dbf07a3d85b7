/*
 * Signs a user out by reading the token pair from the request cookies, resolving the ticket user
 * and a trusted return URL, and then either showing an optional-signout confirmation page or
 * clearing the session. Cleanup runs as a task on a sign-out thread pool, and doGet waits for it
 * for at most three seconds. The task deletes the password-confirmation token and the all-domains
 * token, and it passes remote logout URLs, the sign-in mode and IdP logout hints back through
 * shared collections and request attributes. doGet then picks a JWT or SAML IdP logout, a page
 * that fires remote logouts, or a plain redirect to the service URL.
 */
package com.zoho.accounts.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.IdentityProvider.SignInType;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.SamlAppSessionIndex;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails;
import com.zoho.accounts.AuthHeaderManager;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.TokenPairManager.TokenPairAuthHeader;
import com.zoho.accounts.internal.saml.SAMLBinding;
import com.zoho.accounts.internal.saml.SAMLBinding.SAMLBindingImpl;
import com.zoho.accounts.internal.saml.SamlProviderUtil;
import com.zoho.accounts.internal.signin.jwt.JWTUtil;
import com.zoho.accounts.internal.signin.jwt.JWTUtil.JWTRequestType;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.Cookies;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthProvider;
import com.zoho.accounts.internal.util.AccountsInternalConst.ScreenFileTemplate;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.task.TaskExecutor;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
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

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignoutServlet extends HttpServlet{
	
	private static final long serialVersionUID = 1L;
	static final Logger LOGGER = Logger.getLogger(SignoutServlet.class.getName());
	
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException{
		
		try{
			String servicename 	= (String)req.getParameter("servicename");
			String serviceurl  	= (String)req.getParameter("serviceurl");
			// In client-portal mode the account id is taken from the request URI; otherwise it
			// stays null.
			String zaid 		= ClientPortalUtil.isClientServer() ? ClientPortalUtil.getZAIDFromURI(req) : null;
                       
            if(ClientPortalUtil.isClientServer()) {
        	    // The URI value is replaced by the mapped ZAID only when the lookup returns a
        	    // valid value; otherwise the URI value is kept as is.
        	    String newZaid = RestProtoUtil.getZAIDFromZAAID(zaid);
				if(IAMUtil.isValid(newZaid)) {
					zaid = newZaid;
				}
            }
            
			String tokenPair = null;
			AuthHeaderManager manager = TokenPairManager.initFromCookie(req, zaid, ClientPortalUtil.isClientServer());
			manager.setCookieDomain(IAMProxy.getIAMCookieDomain());
			AuthHeader header = null;
			// Only the first auth header is used; when there is none, both header and tokenPair
			// stay null.
			if(manager.getAuthHeaders() != null && !manager.getAuthHeaders().isEmpty()){
				header = manager.getAuthHeaders().get(0);
				if(header.getAuthtoken() != null){
					tokenPair = header.getAuthtoken();
				}
			}
			LOGGER.log(Level.FINE,"Ticket present in the logout request: {0}", new Object[]{tokenPair != null});
			User user = Util.USERAPI.getTicketUser(tokenPair);
			// -1 stands in for the ZUID when no user could be resolved from the ticket.
			serviceurl = Util.getTrustedURL(user != null ? user.getZUID() : -1, servicename, serviceurl);
			
			boolean isOptionalSignoutEnabled = false;
			
			if(user != null && user.isOrgUser()){
		            OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(user.getZOID());
		            
		            if(orgPolicy != null && orgPolicy.isOptionalSignoutEnabled()){
		                isOptionalSignoutEnabled = orgPolicy.isOptionalSignoutEnabled();
		            }
		            
		            // The confirmation page is shown unless force_logout=true; the logout link
		            // built below appends that flag, so the second visit skips this branch and
		            // really signs out.
		            if(isOptionalSignoutEnabled && !"true".equals(req.getParameter("force_logout"))){
		        	
		        	Map<String,Object> data = new HashMap<String,Object>();
		        	Service service = Util.getServiceObject(req.getParameter("servicename"));
		        	
		        	data.put("servicename", service.getDisplayName());
					try {
						AccountsProto.Account.AuthDomain.Saml saml = Util.ORGAPI.getSaml(user.getZoid());
						// When the org's SAML logout is enabled and its URL is trusted for this
						// user, that URL replaces the return URL on the confirmation page.
						if(saml != null && saml.getIsSamlLogoutEnabled()){
							String logoutURL = saml.getSamlLogoutUrl();
							if(IAMUtil.isTrustedDomain(user.getZUID(), logoutURL)){
								serviceurl = logoutURL;
							}
						}
						servicename = service.getServiceName();
						String lurl = IAMUtil.getLogoutURL(servicename, serviceurl) + "&force_logout=true";
						data.put("serviceurl", serviceurl);
						data.put("logouturl", lurl);
						
					} catch (Exception e) {
						LOGGER.log(Level.WARNING,"@@@@@Exception while sending service url",e);
					}
		    	
					// The current time as nocache makes every logo URL distinct, so cached copies
					// are not reused.
					String logoURL = IAMProxy.getContactsServerURL(true) + "/static/file?t=org&ID=" + user.getZoid() + "&nocache=" + System.currentTimeMillis();
					data.put("logourl", logoURL);
				
					res.setContentType("text/html; charset=utf-8");
					TemplateLoader.loadScreenContent(req,ScreenFileTemplate.ENABLE_OPTIONAL_SIGNOUT, data, res.getWriter());
					
		        	    	// Returning here leaves all cookies in place, so the session lives on
		        	    	// until the user confirms.
		        	    	return;
				}
			}
			
			// This copy is made because serviceurl is reassigned later, and the anonymous task
			// below can only capture effectively final locals.
			String referrer = serviceurl;
			
			// Cookies are cleared before the cleanup task runs, so they are gone even if the task
			// fails or times out.
			removeIAMCookies(req,res);
			
			// Both are mutable holders that the task fills and that are read after the wait; a
			// StringBuilder is used because a captured String could not be reassigned.
			StringBuilder signinModeName = new StringBuilder();
			JSONArray remoteLogoutURLs = new JSONArray();
			try{
				ThreadPoolExecutor executor = TaskExecutor.getInstance( TaskExecutor.ExecutorConstants.SignOutExecutor ).getThreadPoolInstance();
				
				// The digest is computed on the request thread; the task only deletes the ADT when
				// it is valid.
				String digestADT = com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair((TokenPairAuthHeader) header);
				String ipAddress = req.getRemoteAddr();
				
				CompletableFuture<Void> future = CompletableFuture.supplyAsync(new Supplier<Void>(){
					@Override
					public Void get(){
					//deleting the Password Confirmation Token From DB
					try {
						// The _iampt cookie carries the password confirmation token; it is deleted
						// only when present and valid.
						String pcToken = IAMUtil.getCookie(req, "_iampt");
						if(Util.isValid(pcToken)){
							CSPersistenceAPIImpl.deleteTempToken(pcToken);
						}
						
					} 
					catch (IAMException e) {
						LOGGER.log(Level.WARNING,"Exception when deleting password confirmation token");
					}
					
					// Calling delete ADT API
					try{
						if(user != null && IAMUtil.isValid(digestADT)){
							// The token and its sub-resources are read before the DELETE below, so
							// the data needed for remote logout is still available afterwards.
							UserAllDomainsToken uadt  = Accounts.getUserAllDomainsTokenURI(user.getZaid(), user.getZuid(), digestADT).getQueryString()
								.addSubResource(Accounts.RESOURCE.USERBASEDOMAINTOKEN.table())
								.addSubResource(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.table())
								.addSubResource(Accounts.RESOURCE.USERTOKENPAIRDETAILS.table())
								.addSubResource(Accounts.RESOURCE.SAMLAPPSESSIONINDEX.table())
							                   .build().GET(); 
							
							Accounts.UserAllDomainsTokenURI userAllDomainsTokenURI = Accounts.getUserAllDomainsTokenURI(user.getZaid(), user.getZuid(),digestADT);
							userAllDomainsTokenURI.setAppName(req.getParameter("servicename"));
							userAllDomainsTokenURI.setRemoteIp(ipAddress);
							userAllDomainsTokenURI.addHeader("Referer", referrer);
							userAllDomainsTokenURI.addHeader("User-Agent", req.getHeader("User-Agent"));
							// The DELETE carries the app name, client IP, referrer and user agent
							// of the original request.
							userAllDomainsTokenURI.DELETE();
							if(uadt != null) {
								for(UserAllDomainsToken.UserBaseDomainToken bdt : uadt.getUserBaseDomainTokenList()){
									// Each base-domain token created on a domain other than this
									// cookie domain gets a remote logout URL on that domain.
									if(IAMUtil.isValid(bdt.getCreatedDomain()) && !bdt.getCreatedDomain().equals(IAMProxy.getIAMCookieDomain())){
										String remoteLogoutURL = "https://"+bdt.getCreatedDomain()+"/IAMRemoteServiceLogout?nocache="+new Date().getTime();
										remoteLogoutURLs.put(remoteLogoutURL);
									}
								}
							
								// Sign-in info is split on dashes, and the second part is the mode
								// number; for example "a-5-b" becomes [a, 5, b] and "5" is kept.
								List<String> modeOfSignIn =new ArrayList<>((Arrays.asList(uadt.getSigninInfo().split("-"))));
								signinModeName.append(modeOfSignIn.get(1));
							
								if(user.isOrgUser()){
									// An IdP logout is flagged only when no SAML response
									// redirection is in progress; the flags travel to the code
									// after the wait through request attributes.
									if(IAMUtil.isValid(uadt.getSigninInfo()) && req.getAttribute("saml.response.redirection") == null && (modeOfSignIn != null && modeOfSignIn.size() >= 2)){
										SignInPrimaryModes primaryModes = SignInPrimaryModes.valueOfInt(IAMUtil.getInt(modeOfSignIn.get(1)));
										if(SignInPrimaryModes.SAML == primaryModes || SignInPrimaryModes.JWT == primaryModes) {
											req.setAttribute("idp.logout.needed", "true");
											req.setAttribute("idp.mode", primaryModes);
											req.setAttribute("user.tokenpair.details", uadt.getUserTokenPairDetails());
										}
									}
								
									List<SamlAppSessionIndex> sessionIndexList = uadt.getSamlAppSessionIndexList();
									if(sessionIndexList != null) {
										// Session indexes are grouped by SP app id; for example
										// (A,s1),(A,s2),(B,s3) becomes {A:[s1,s2], B:[s3]}.
										Map<String, java.util.List<String>> sessionIndexMap = sessionIndexList.stream().collect(Collectors.groupingBy(SamlAppSessionIndex::getAppId, Collectors.mapping(SamlAppSessionIndex::getSessionIndex, Collectors.toList())));
										String currentAppID= String.valueOf(req.getAttribute("app_id"));
										for(String appId : sessionIndexMap.keySet()) {
											Account.AppAccount.SAMLSpApp app = SamlProviderUtil.getSamlSpApp(user.getZaid(), appId);
											if(app != null) {
												String spLogoutUrl = app.getLogoutUrl();
												// The app named by the app_id attribute is skipped;
												// when that attribute is absent, String.valueOf
												// yields "null", which matches no app id.
												if(IAMUtil.isValid(spLogoutUrl) && !appId.equals(currentAppID)) {
														spLogoutUrl = IAMUtil.toHTTPS(spLogoutUrl);
														String lreq= SamlProviderUtil.setLogoutRequest(app, user, new JSONArray(sessionIndexMap.get(app.getAppId())));
														// Appends "?" or "&" depending on whether the logout
														// URL already has a query string.
														spLogoutUrl = spLogoutUrl+ ((spLogoutUrl.indexOf('?') == -1)?"?":"&");
														remoteLogoutURLs.put(spLogoutUrl + "SAMLRequest=" + Util.encode(lreq));
												}
											}
										}
									}
								}
							}
						}
						}catch(NullPointerException e){
							// A configuration flag decides whether the stack trace is written into
							// the message text or passed to the logger as the throwable.
							if(Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.signout.servlet.print.stack.trace", "false"))){
								StringWriter sw = new StringWriter();
								PrintWriter pw = new PrintWriter(sw, true);
								e.printStackTrace(pw);
								pw.flush();
								sw.flush();
								LOGGER.log(Level.WARNING,"Null pointer exception while fetching ADT {0}", sw.toString());
							} else {
								LOGGER.log(Level.WARNING,"Null pointer exception while fetching ADT", e);
							}
							
						} catch(Exception e){
							LOGGER.log(Level.WARNING," Exception while fetching ADT tokens",e);
						}
					
					return null;
				}
				}, executor);
				
				// Waits at most three seconds; a timeout or task failure is logged by the catch
				// below, and sign-out goes on.
				future.get(3, TimeUnit.SECONDS);
			}
			catch(IAMException sqe) {
				LOGGER.log(Level.WARNING, null, sqe);
			}catch (Exception e) { 
				LOGGER.log(Level.WARNING,"@@@@@Exception while getting completable future deletion of ticket from db during signout", e);
			} 
			    // The Clear-Site-Data value comes from configuration, and its default is the
			    // quoted "cache" type that the header syntax requires.
			    res.setHeader("Clear-Site-Data", (String) AccountsConfiguration.getConfigurationTyped("clear.site.data.types", "\"cache\""));
			    LOGGER.log(Level.FINE,"The user in the logout request is {0}",new Object[]{user});
			    Map<String,Object> samlTagMap = null;
			    // An IdP logout happens only when the task flagged it and optional signout is off
			    // for the org; otherwise any pending SAML response redirection is used.
			    if("true".equals(String.valueOf(req.getAttribute("idp.logout.needed"))) && !isOptionalSignoutEnabled) {
			    	SignInPrimaryModes primaryModes = (SignInPrimaryModes) req.getAttribute("idp.mode");
			    	if(primaryModes != null && primaryModes == SignInPrimaryModes.JWT) {
			    		
			    		// The return URL and login id are stored as request attributes for the JWT
			    		// redirect builder, and its result then becomes the new redirect target.
			    		JWTConfiguration jwt = JWTUtil.getHighPriorityJWTAuthDomain(user);
			    		if(jwt != null && jwt.hasLogoutUrl()) {
			    			req.setAttribute("serviceurl", serviceurl);
			    			req.setAttribute("loginid", user.getContactEmail());
			    			serviceurl = JWTUtil.generateJWTRdirectURL( jwt , JWTRequestType.LOGOUT_REQUEST , req );
			    		}
			    	
			    	} else {
			    		try{
			    			UserTokenPairDetails tokenPairDetails = (UserTokenPairDetails) req.getAttribute("user.tokenpair.details");
					
			    			if(tokenPairDetails != null && tokenPairDetails.hasDetails()){
			    				// The saml_auth details provide zoid (falling back to the user's
			    				// ZAID), auth_domain, email_id and session_id.
			    				JSONObject tokenDetails = new JSONObject(tokenPairDetails.getDetails());
						
			    				if(tokenDetails.has("saml_auth")){
			    					JSONObject samlDetails = tokenDetails.optJSONObject("saml_auth");
							
			    					Saml saml = Util.ORGAPI.getSaml(samlDetails.has("zoid") ? samlDetails.optString("zoid") : user.getZaid(), samlDetails.optString("auth_domain"));
							
			    					if(saml != null && saml.getIsSamlLogoutEnabled()){
			    						String loginEmail = null, sessionId = null;
								
			    						if(samlDetails.has("email_id")){
			    							loginEmail = samlDetails.optString("email_id");
			    						}
								
			    						sessionId = samlDetails.optString("session_id");
								
			    						// The configured logout binding selects the implementation
			    						// that builds the SAML logout request tags.
			    						SAMLBindingImpl bindingImpl = SAMLBindingImpl.getSAMLBindingImpl(saml.getLogoutBinding());
			    						SAMLBinding binding = bindingImpl.getInstance(req, saml, user, loginEmail);
								
			    						if(binding != null){
			    							samlTagMap = binding.generateLogoutRequest(user.getZuid(),sessionId, serviceurl);
			    						}
			    					}
			    				}
			    			}
			    		} catch(Exception e){
			    			LOGGER.log(Level.SEVERE,"@@@@@Exception in SAML logout request",e);
			    		}
			    	}
			    }
			    else{
			    	samlTagMap = (Map<String, Object>) req.getAttribute("saml.response.redirection");
			    }
			    
			    if (samlTagMap != null) {
			    	// remove strips the binding marker so it does not reach the template; for HTTP
			    	// redirect the logout URL becomes the redirect target and the tags are
			    	// dropped, so a plain redirect follows.
			    	if (SAMLBindingImpl.HTTP_REDIRECT == (SAMLBindingImpl) samlTagMap.remove("SAML_BINDING")) {
			    		serviceurl = (String) samlTagMap.get("LOGOUT_URL");
			    		samlTagMap = null;
			    	}
			    }
			    
			    boolean isFederatedLogoutNotifyReqiuired = false;
			    SignInPrimaryModes signinMode = null;
			    // signinModeName is filled only by the task, so a timed-out or failed task means
			    // no federated notice.
			    if(user != null && Util.isValid(signinModeName)){
			    	signinMode = SignInPrimaryModes.valueOfInt(IAMUtil.getInt(String.valueOf(signinModeName)));
			    	if(signinMode != null && signinMode.getSigninType() == SignInType.FEDERATED_SIGNIN){
			    		isFederatedLogoutNotifyReqiuired = true;
			    	}
			    }
			    
			    Map<String,Object> tagMap = new HashMap<>();
			    // A page is rendered when there are remote logout URLs, SAML form tags or a
			    // federated notice; otherwise the browser is simply redirected.
			    if(remoteLogoutURLs.length() > 0 || samlTagMap != null || isFederatedLogoutNotifyReqiuired) {
				if(remoteLogoutURLs.length() > 0) {
					LOGGER.log(Level.FINE,"Remote logout urls {0}",new Object[]{remoteLogoutURLs});
					tagMap.put("remotelogouturls", remoteLogoutURLs);
				}
				// When SAML tags are present, serviceurl is not put into the map.
				if(samlTagMap != null) {
					tagMap.putAll(samlTagMap);
				}
				else {
					tagMap.put("serviceurl", serviceurl);
				}
				if(isFederatedLogoutNotifyReqiuired) {
					tagMap.put("username", user.getFirstName());
					tagMap.put("idp", signinMode.name());
					tagMap.put("idpurl", OAuthProvider.getProviderHomeUrl(signinMode.name()));
				}
				res.setContentType("text/html; charset=utf-8");
				TemplateLoader.loadScreenContent(req,ScreenFileTemplate.LOGOUT,tagMap,res.getWriter());
			    }  else {	    
				res.sendRedirect(serviceurl);
			    }
		}
		catch(IAMException ex){
			// Only IAMException is caught here; any other exception goes to the servlet container.
			LOGGER.log(Level.WARNING,"@@@@@Exception in logout",ex);
		}
	}
	
	/**
	 * Removes every request cookie whose name is in the exact list or starts with one of the
	 * listed prefixes, using the request's server name as the cookie domain. When the request has
	 * no cookies, nothing is done and no P3P header is set.
	 */
	private static void removeIAMCookies(HttpServletRequest request, HttpServletResponse response){
		Cookie[] requestCookies = request.getCookies();
		if(requestCookies == null)return;
		response.setHeader("P3P", "CP=\"CAO PSA OUR\"");
		List<String> cookies = Cookies.getCookies();
		List<String> startsWithCookies = Cookies.getStartsWithCookies();
		for(Cookie c:requestCookies){
			if(cookies.contains(c.getName())){
				String domain = request.getServerName();
				IAMUtil.removeCookie(c.getName(), domain, response);
			}
			else{
				for(String swcookie : startsWithCookies){
					// A cookie that matches several prefixes is removed once for each match.
					if(c.getName().startsWith(swcookie)){
						String domain = request.getServerName();
						IAMUtil.removeCookie(c.getName(), domain, response);
					}
				}
			}
		}
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
			// POST is handled exactly like GET.
			doGet(req,resp);		
	}
}
