/*
 * Runs browser-based federated sign-in for client portals against external OAuth providers, then
 * links the returned identity to a portal user. getInstance picks a provider-specific subclass
 * through the ClientFederatedDetails enum, which creates it reflectively and calls init.
 * handleRequest saves the sign-in parameters in a cache entry keyed by an encrypted random digest.
 * It then puts a portal id plus that digest into the state value and a cookie, and returns the
 * provider URL. On the callback, handleResponse matches state against the cookie, restores the
 * parameters and asks the subclass for the user, after which updateAndGetUser or addnewUser attach
 * OpenId records.
 */
package com.zoho.accounts.actions.client;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.AccountConfiguration;
import com.zoho.accounts.AccountsProto.Account.User;
import com.zoho.accounts.AccountsProto.Account.User.OpenId;
import com.zoho.accounts.AccountsProto.Account.User.UserEmail;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.AuthenticationParams;
import com.zoho.accounts.internal.AuthenticationUtil;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.client.AppleOAuthConsumer;
import com.zoho.accounts.internal.client.AzureOAuthConsumer;
import com.zoho.accounts.internal.client.FacebookOAuthConsumer;
import com.zoho.accounts.internal.client.GoogleOAuthConsumer;
import com.zoho.accounts.internal.client.LinkedinOAuthConsumer;
import com.zoho.accounts.internal.client.ZohoOAuthConsumer;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.RESTConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public abstract class ClientOpenIDConsumer {
	
	public static final Logger LOGGER = Logger.getLogger(ClientOpenIDConsumer.class.getName());
	/**
	 * Sign-in parameters, built from the request on first use by handleRequest or handleResponse;
	 * on the callback they are refilled from the cached argsdata.
	 */
	private AuthenticationParams params = null;
	/**
	 * Portal account loaded by one of the handle methods; the configuration getters and
	 * getRedirectURL read its zaid, so a handler must run before them.
	 */
	private AccountsProto.Account account = null;
	/**
	 * Filled lazily by getDomain and then reused for the life of this instance.
	 */
	private String domain = null;
	/**
	 * Value sent to the provider as state: the digest from handleRequest, prefixed with a portal
	 * id and a dot.
	 */
	private String state = null;
	
	public static final String REDIRECT_URL							=	"/accounts/extoauth/clientcallback";
	/**
	 * Base name of the cookie that holds the state; a portal id is appended to scope it per
	 * portal, and the bare name is the fallback.
	 */
	public static final String CLIENT_FS_COOKIE_NAME				= 	"fs_tmpcook";
	protected HttpServletRequest request = null;
	protected HttpServletResponse response = null;
	/**
	 * Stored identity provider value from ClientFederatedDetails; stays -1 until init runs.
	 */
	private int idp =  -1;
	private String providerPrefix = null;

	/**
	 * Picks the provider implementation. On the callback (isResponse true) the provider is
	 * recovered from the cache entry found through the state cookie, and that entry's portal
	 * becomes the current client portal. Otherwise the provider request parameter names it.
	 * Returns null when no provider is found; a name that is not an exact constant name makes
	 * valueOf throw IllegalArgumentException.
	 */
	public static ClientOpenIDConsumer getInstance(HttpServletRequest req,HttpServletResponse resp,boolean isResponse) throws Exception {
		String providerName = null;
		
		if(isResponse) {
			String digest = null;
			String zaid = ClientPortalUtil.getCurrentZAID();
			
			// Falls back to the portal id embedded in the callback path, as parsed by getPortalID.
			zaid = Util.isValid(zaid) ? zaid : getPortalID(req);
			if(Util.isValid(zaid)){
				digest = IAMUtil.getCookie(req, CLIENT_FS_COOKIE_NAME+zaid);
			}
			// No per-portal cookie, so the unscoped cookie that handleRequest sets in one case is
			// tried.
			if(digest ==null) {
				digest = IAMUtil.getCookie(req, CLIENT_FS_COOKIE_NAME);
			}
			if(Util.isValid(digest)){
				// The cookie holds portalId.digest and only the digest part keys the cache; a
				// value with no dot, or with more than one, is used whole.
				String[] data = digest.split("\\.");
				if(data.length == 2) {
					digest = data[1];
				}
				// Cache keys are the encrypted digest, matching how handleRequest stored the
				// entry.
				MemCacheKey key = MemCacheConstants.getPortalFederatedLoginDigestKey(CryptoUtil.EAREncrypt("iamsecret", digest, true));
				String response = Util.cacheInternalAPI.getCache(MemCacheConstants.CLIENT, key);
				if(Util.isValid(response)){
					JSONObject cacheObj = new JSONObject(response);
					providerName = cacheObj.getString("zidtype");
					IAMUtil.setCurrentClientPortal(cacheObj.getString("zid"));
				}
			}
		}
		else {
			providerName = req.getParameter("provider");
		}
		
		if(providerName != null) {
			ClientFederatedDetails details = ClientFederatedDetails.valueOf(providerName);
			return details.getImplClass(req, resp, details.getIDP(), details.getProviderPrefix());
		}
		return null;
	}
	
	/**
	 * Same as above when the caller already knows the provider; a null argument gives null.
	 */
	public static ClientOpenIDConsumer getInstance(HttpServletRequest req,HttpServletResponse resp, ClientFederatedDetails clientFederatedDetails) throws Exception {
		if(clientFederatedDetails!= null) {
			return clientFederatedDetails.getImplClass(req, resp, clientFederatedDetails.getIDP(), clientFederatedDetails.getProviderPrefix());
		}
		return null;
	}
	
	/**
	 * Subclasses turn the callback into the provider user; handleResponse calls this after params
	 * are restored from the cache.
	 */
	public abstract ClientFederatedConsumerDetails getClientAccessToken(String zaid) throws IAMException;
	
	/**
	 * Returns the provider authorization URL; handleRequest calls it only after state is final, so
	 * implementations can read getState().
	 */
	public abstract String getClientRequest();
	
	/**
	 * Profile fields used by addnewUser, which reads the keys first_name, last_name and name.
	 */
	public abstract Map<String, String> getUserDetails();
	
	public String getSessionId() {
		return null;
	}

	/**
	 * Default for providers without id token sign-in, which makes handleNativeResponse return
	 * null.
	 */
	public ClientFederatedConsumerDetails getUserFromIDToken(String zaid, String idToken, String autorizedClientId, boolean clientCheckNeeded) throws ResourceException {
		return null;
	}
	
	/**
	 * Hook for rewriting the post-login URL in handleResponse; the default keeps it unchanged.
	 */
	public String updateRedirectURL(String serviceurl, String servicename, String zaid, String appname) throws Exception{
		return serviceurl;
	}
	
	/**
	 * Keeps the provider token response for 24 hours (86400000 ms), and only when caching is on
	 * and the portal has custom scopes for this provider. With the update check flag on, an
	 * already stored response for this user and provider stops the write. A failing lookup is
	 * logged and the write still goes ahead.
	 */
	public void putDatainMemCache(String zaid, String zuid, int idp, ClientFederatedConsumerDetails cosDet) {
		if(BeanProxy.isCacheEnabled()){
			ClientFederatedDetails fedDetails = ClientFederatedDetails.valueOfInt(idp);
			String customScopes = getScopes(fedDetails.getProviderPrefix());
			
			if(Util.isValid(customScopes)){
				if("true".equals(AccountsConfiguration.getConfiguration("enable.portal.fs.memcache.update.check","false"))){
					try{
						JSONObject response = Util.clientPortalAPI.getFederatedSigninTokenResponse(zaid, zuid, idp);
						if(response != null){
							return;
						}
					}
					catch (IAMException e) {
						LOGGER.log(Level.INFO, "Exception while getting federated signin token response");
					}
				}
				// A subclass that set no provider response leaves nothing to store.
				JSONObject idResponse = cosDet.getIdProviderResponse();
				if(idResponse != null) {
					MemCacheInternalUtil.putString(MemCacheConstants.CLIENT,MemCacheConstants.getPortalFederatedSigninTokenKey(zaid,zuid,idp), idResponse.toString(), 86400000L);
				}
			}
		}
	}
	
	/**
	 * Only client-type accounts are accepted. A missing portal id leaves account null and ends in
	 * invalid_account. Returns the provider's request URL, which the caller sends the browser to.
	 */
	public String handleRequest() throws Exception {
		final String providerName = request.getParameter("provider");
		String zaid = ClientPortalUtil.getCurrentZAID();
		String zaaid = ClientPortalUtil.getCurrentZAAID();
		// A current zaid marks the new sign-in path; this decides the cookie name further down.
		boolean isFromNewSignin = Util.isValid(zaid);
		// Otherwise the portal comes from the zaid parameter, then from the portal parameter.
		zaid = Util.isValid(zaid) ? zaid : (Util.isValid(request.getParameter("zaid")) ? request.getParameter("zaid") : request.getParameter("portal"));
		
		if(Util.isValid(zaid)) {
			account = Accounts.getAccountURI(zaid).GET();
		}
		
		if(account != null && account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name())) {
			
			// Clears data of an earlier federated attempt before a new digest is issued.
			FSConsumerUtil.clearDataFromDigest(request, response);
			
			// Reuses params already set on this instance, else reads them from the request.
			if(params == null) {
				params = new AuthenticationParams(request);
			}
			
			params.setClientUser(true);
			params.setPortal(zaid);
			params.setOrgType(ClientPortalUtil.getCurrentOrgType());
			
			// fsDetails is what the callback restores into params, so any value needed after the
			// round trip must be in it.
			JSONObject fsDetails = params.toJson();
			fsDetails.put("provider", providerName);
			
			String digest = null;
			JSONObject cacheObj = new JSONObject();
			cacheObj.put("zidtype", providerName);
			cacheObj.put("zid", zaid);
			cacheObj.put("argsdata", fsDetails.toString());
			
			// The digest mixes the portal id and these values with the time and a random code, so
			// each attempt gets a new key.
			state=generateDigest(zaid,fsDetails);
			digest = state;
			String cacheKey=CryptoUtil.EAREncrypt("iamsecret", digest, true);
			// The entry lives 5 minutes (5*60*1000 = 300000 ms); a callback after that finds no
			// entry and handleResponse returns null.
			Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.CLIENT, MemCacheConstants.getPortalFederatedLoginDigestKey(cacheKey), cacheObj.toString(), 5*60*1000L);
			
			// The state sent to the provider carries the portal id as a prefix
			if(Util.isValid(zaid)){
				// The app account id wins when present: with zaaid A, zaid B and digest D the
				// state is A.D.
				state = Util.isValid(zaaid) ? zaaid+"."+state : zaid+"."+state;
			}
			
			// Called after state is final so the provider URL can carry it.
			String redirectURL = getClientRequest();
			
			// The provider compared here, outside the new sign-in flow, gets the unscoped cookie;
			// every other case appends the zaid to the cookie name.
			if(providerName.equalsIgnoreCase("ZOHO") && !isFromNewSignin) {
				IAMUtil.addCookie(response, CLIENT_FS_COOKIE_NAME, state, null, -1, true, true);
			}
			else {
				IAMUtil.addCookie(response, CLIENT_FS_COOKIE_NAME+zaid, state, null, -1, true, true);
			}
			return redirectURL;
		}
		else {
			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_account);
		}
	}
	
	/**
	 * Completes the callback: checks state against the cookie, restores params from the cache
	 * entry and asks the subclass for the user. Returns null when there is no cookie or no cache
	 * entry. The cookie is emptied on every call, so a repeated callback finds no cookie and
	 * returns null.
	 */
	public ClientFederatedConsumerDetails handleResponse() throws Exception {
		String digest = null;
		String portalZaid = ClientPortalUtil.getCurrentZAID();
		portalZaid = Util.isValid(portalZaid) ? portalZaid : getPortalID(request);
		// Remembers which cookie was read so that the same one is emptied below.
		String fsCookieName = CLIENT_FS_COOKIE_NAME+portalZaid;
		
		if(Util.isValid(portalZaid)){
			digest = IAMUtil.getCookie(request, CLIENT_FS_COOKIE_NAME+portalZaid);
		}
		if(digest ==null) {
			digest = IAMUtil.getCookie(request, CLIENT_FS_COOKIE_NAME);
			fsCookieName = CLIENT_FS_COOKIE_NAME;
		}
		
		IAMUtil.addCookie(response, fsCookieName, "", null, -1, true, true);
		
		if(Util.isValid(digest)) {
		
			String stateFromResponse = request.getParameter("state");
			
			// The whole cookie value, prefix included, must equal the state parameter; a missing
			// or different state throws OA100.
			if(stateFromResponse == null || !stateFromResponse.equals(digest)) {
				throw new IAMException(IAMException.IAMErrorCode.OA100);
			}
			
			String[] data = digest.split("\\.");
			if(data.length == 2) {
				digest = data[1];
			}
			
			String zaid = null;
			String argsData = null;
			
			MemCacheKey key = MemCacheConstants.getPortalFederatedLoginDigestKey(CryptoUtil.EAREncrypt("iamsecret", digest, true));
			
			String response = Util.cacheInternalAPI.getCache(MemCacheConstants.CLIENT, key);
		
			if(Util.isValid(response)){
				JSONObject cacheObj = new JSONObject(response);
				zaid = cacheObj.getString("zid");
				argsData = cacheObj.getString("argsdata");
			}
			
			// A missing or expired cache entry leaves zaid null and the method returns null.
			if(zaid != null) {
			
				if(Util.isValid(zaid)) {
					account = Accounts.getAccountURI(zaid).GET();
				}
				
				if(account != null && account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name())) {
				
					if(params == null) {
						params = new AuthenticationParams(request);
					}
					params.setClientUser(true);
					// params are rebuilt from the argsdata saved by handleRequest, and the
					// redirect URL then passes through updateRedirectURL.
					params.resetState();
					params.updateParams(new JSONObject(argsData));
					params.setRedirectURL(updateRedirectURL(params.getRedirectUri(), params.getAppName(), zaid, params.getServiceAppName()));
				
					ClientFederatedConsumerDetails cosDet = getClientAccessToken(zaid);
					
					// Email users keep the cache entry, because updateAndGetUser may add
					// association details to it or clear it later; for other users it is removed
					// here.
					if(cosDet != null && !cosDet.isEmailUser) {
						Util.cacheInternalAPI.deleteCache(MemCacheConstants.CLIENT, key);
					}
					
					return cosDet;
				}
				else {
					throw new OAuthException(OAuthException.OAuthErrorCode.invalid_account);
				}
			}
		}
		return null;
	}
	
	/**
	 * Sign-in from a provider id token without the browser round trip. The portal must be a client
	 * account, or invalid_account is thrown, and the subclass checks the token against
	 * configuredClient.
	 */
	public ClientFederatedConsumerDetails handleNativeResponse(String zaid, String idToken, String configuredClient) throws Exception {
		if(Util.isValid(zaid)) {
			account = Accounts.getAccountURI(zaid).GET();
		}
		if(account != null && account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name())) {
			ClientFederatedConsumerDetails cosDet = getUserFromIDToken(zaid, idToken, configuredClient, true);
			return cosDet;
		}
		else {
			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_account);
		}
	}

	/**
	 * Uses the app name from params, so a handler must have set params first.
	 */
	public void updateAndGetUser(String zaid, final User user , String emailAddress, boolean isEmailUser, ClientFederatedConsumerDetails cosDet, int idp) throws ResourceException, IOException, ServletException {
		updateAndGetUser(zaid, user, emailAddress, isEmailUser, cosDet, idp, params.getAppName());
	}

	/**
	 * As above, for the given service instead of the app of the request.
	 */
	public void updateAndGetUser(String zaid, final User user , String emailAddress, boolean isEmailUser, ClientFederatedConsumerDetails cosDet, int idp, final String servicename) throws ResourceException, IOException, ServletException {
		// This config name is looked up globally and per service; either one being true turns on
		// the association flow.
		String configName = "enable.portal.idp.associate";
		// Email users get a new or replacing OpenId link here; for other users the existing link's
		// email is reconciled.
		if(isEmailUser) {
			
			//Replacing an existing association of this email with the same IDP.
			OpenId prevOID = (OpenId)RestProtoUtil.GET (Accounts.getOpenIdURI(zaid,user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.OPENID.EMAIL_ID, emailAddress).and(new Criteria(Accounts.RESOURCE.OPENID.IDP, idp))).build() );
			// An OpenId for the same email and provider is replaced by one with the new provider
			// id. The email is marked verified if needed and the cache entry is cleared.
			if(prevOID!=null){
				RestProtoUtil.DELETE(Accounts.getOpenIdURI(zaid,user.getZuid(),prevOID.getOpenIdApl()));
				OpenId newOID=OpenId.newBuilder().setOpenId(cosDet.getOpenId()).setEmailId(emailAddress).setIdp(idp).build();
				RestProtoUtil.POST(Accounts.getOpenIdURI(zaid,user.getZuid()),newOID);
				
				for(UserEmail userEmail : user.getUserEmailList()){
					if(userEmail.getEmailId().equalsIgnoreCase(emailAddress) && !userEmail.getIsVerified()){
						RestProtoUtil.PUT(Accounts.getUserEmailURI(zaid,user.getZuid(),emailAddress), UserEmail.newBuilder().setIsVerified(true).build());
						break;
					}
				}
				clearDataFromCache(request);
				return;
			}
			
			boolean isOldFlowForIDPAssociate = (Boolean)AccountsConfiguration.getConfigurationTyped(configName,false);
			
			if(isOldFlowForIDPAssociate || "true".equalsIgnoreCase(AppConfiguration.getInstance(servicename).getValue(configName,"false"))) {
				String zaaid = ClientPortalUtil.getCurrentZAAID();
				// New sign-in applies when an app account id is current or the portal
				// configuration enables it.
				boolean isNewSignin = Util.isValid(zaaid) || "true".equalsIgnoreCase(Util.clientPortalAPI.getClientPortalConfiguration(zaid, AccountsInternalConst.ClientPortalConfiguration.ENABLE_NEW_SIGNIN.getConfigName()));
				if(isNewSignin){
					// state is zaid.digest or zaaid.digest, and the digest part keys the entry
					// saved by handleRequest.
					String digest = request.getParameter("state");
					String[] data = digest.split("\\.");
					if(data.length >= 2) {
						digest = data[1];
					}
					
					try{
						MemCacheKey key = MemCacheConstants.getPortalFederatedLoginDigestKey(CryptoUtil.EAREncrypt("iamsecret", digest, true));
						String response = Util.cacheInternalAPI.getCache(MemCacheConstants.CLIENT, key);
						// The user, email, provider id and provider response are added to the
						// entry, and its life is reset to 10 minutes (600000 ms). The association
						// page reaches it through the redirect below with the same state.
						if(Util.isValid(response)) {
							JSONObject CFCDetails = new JSONObject();
							CFCDetails.put("zuid",cosDet.getUser().getZuid());
							CFCDetails.put("emailID",cosDet.getEmailAddress());
							CFCDetails.put("openID",cosDet.getOpenId());
							CFCDetails.put("IDPResponse",cosDet.getIdProviderResponse());
							
							JSONObject json = new JSONObject(response);
							json.put("CFCDetails", CFCDetails);
							Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.CLIENT, key, json.toString(), 10*60*1000L);
						}
					}
					catch(Exception e){
						LOGGER.log(Level.SEVERE, "Exception while updating data in cache for digest :" + digest, e);
						throw new IAMException(IAMException.IAMErrorCode.Z101);
					}
					
					String redirectURI = "/accounts/p/"+(Util.isValid(zaaid) ? zaaid : zaid)+"/clientidpassociate?state=" + request.getParameter("state");
					response.sendRedirect(redirectURI);
					
					return;
				}
			}
			// Without the association flow the OpenId is linked at once.
			OpenId openId = OpenId.newBuilder().setEmailId(emailAddress).setOpenId(cosDet.getOpenId()).setIdp(idp).build();
			Accounts.getOpenIdURI(zaid,user.getZuid(),cosDet.getOpenId()).POST(openId);
			clearDataFromCache(request);
		}
		else if(user.getUserEmailCount() > 0) {
			OpenId openid  = Accounts.getOpenIdURI(zaid,user.getZuid(), cosDet.getOpenId()).GET();
			// The provider reports a different email, which becomes the primary verified email,
			// added if the user lacks it. The old OpenId email is deleted and the OpenId moves to
			// the new address. Example: OpenId on a@x, provider says b@x, so b@x becomes primary
			// and a@x is removed.
			if(!openid.getEmailId().equalsIgnoreCase(emailAddress)) {
				boolean emailPresent = false;
				for(UserEmail ue: user.getUserEmailList()){
					if(ue.getEmailId().equalsIgnoreCase(emailAddress)){
						Accounts.getUserEmailURI(zaid,user.getZuid(),emailAddress).PUT(UserEmail.newBuilder().setIsPrimary(true).setIsVerified(true).build());
						emailPresent = true;
						break;
					}
				}
				 if(!emailPresent){
					 Accounts.getUserEmailURI(zaid,user.getZuid(),emailAddress).addAttribute("X--Ignore-ACL", "true").POST(UserEmail.newBuilder().setEmailId(emailAddress).setIsPrimary(true).setIsVerified(true).build());
				 }
				 Accounts.getUserEmailURI(zaid,user.getZuid(),openid.getEmailId()).DELETE();
				 Accounts.getOpenIdURI(zaid,user.getZuid(),cosDet.getOpenId()).PUT(OpenId.newBuilder().setEmailId(emailAddress).build());
			}
			else{
				// Same email: with the association flow on under new sign-in, only a pending
				// verification of that email is set.
				boolean isOldFlowForIDPAssociate = (Boolean)AccountsConfiguration.getConfigurationTyped(configName,false);
				
				if(isOldFlowForIDPAssociate || "true".equalsIgnoreCase(AppConfiguration.getInstance(servicename).getValue(configName,"false"))) {
					String zaaid = ClientPortalUtil.getCurrentZAAID();
					boolean isNewSignin = Util.isValid(zaaid) || "true".equalsIgnoreCase(Util.clientPortalAPI.getClientPortalConfiguration(zaid, AccountsInternalConst.ClientPortalConfiguration.ENABLE_NEW_SIGNIN.getConfigName()));
					if(isNewSignin){
						for(UserEmail userEmail : user.getUserEmailList()){
							if(userEmail.getEmailId().equalsIgnoreCase(emailAddress) && !userEmail.getIsVerified()){
								RestProtoUtil.PUT(Accounts.getUserEmailURI(zaid,user.getZuid(),emailAddress), UserEmail.newBuilder().setIsVerified(true).build());
								break;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Creates a portal user for a first-time provider identity. Signup permission is checked
	 * against the app account when one is current, else against the portal. At the user limit this
	 * throws user_limit_reached unless enable.max.user.check is set to something other than true,
	 * in which case it only logs. Refused signup throws SIGNUP101.
	 */
	public User addnewUser(String zaid,String emailAddress, ClientFederatedConsumerDetails cosDet, ClientOpenIDConsumer consImpl, int idp, HttpServletRequest request)throws ResourceException,OAuthException{
		boolean isMigSSOAcc = false;
		String zaaid = ClientPortalUtil.getCurrentZAAID(); 
		if(Util.isValid(zaaid)){
			isMigSSOAcc = true;
		}
		boolean isSignupAllowed = ClientPortalUtil.isPortalSignupAllowed(isMigSSOAcc ? zaaid : zaid);
		boolean isUserAddAllowed = ClientPortalUtil.isUserAllowedForMaxUsers(zaid, zaaid);
		
		if(!isUserAddAllowed){
			if("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("enable.max.user.check", "true"))){
				throw new OAuthException(OAuthException.OAuthErrorCode.user_limit_reached);
			}
			else{
				LOGGER.log(Level.WARNING, "Maximum user limit reached for the portal {0}", zaid);
			}
			
		}
		if(isSignupAllowed){
			Map<String, String> userdetails = consImpl.getUserDetails();
			String firstName = "";
			String lastName = "";
			String displayName = "";
			// Missing details leave the names empty; without a name value the display name falls
			// back to the first name.
			if(userdetails != null){
				firstName = userdetails.get("first_name");
				lastName = userdetails.get("last_name");
				displayName = userdetails.get("name");
			}
			User user=User.newBuilder().setAuthType("PORTAL").setRegistrationIpAddress(request.getRemoteAddr()).addUserEmail(UserEmail.newBuilder().setEmailId(emailAddress)).setDisplayName(displayName != null ? displayName : firstName).setFirstName(firstName).setLastName(lastName).setIdp(idp).build();
			// The user is created with the DISABLE_MAIL header set, as is the verification update
			// below.
			Accounts.getUserURI(zaid).addHeader(RESTConstants.HTTPHeader.DISABLE_MAIL, "true").POST(user);
			//Fetch the created user by email to get its ZUID
			User newUser=(User)Accounts.setPath(new Object[]{Accounts.RESOURCE.ACCOUNT.table(), zaid, Accounts.RESOURCE.USER.table()+"."+Accounts.RESOURCE.USEREMAIL.table(), emailAddress}).GET();
			// The provider id is linked to the new ZUID and the email is marked verified.
			OpenId openId = OpenId.newBuilder().setEmailId(emailAddress).setOpenId(cosDet.getOpenId()).setIdp(idp).build();
			Accounts.getOpenIdURI(zaid,newUser.getZuid()).POST(openId);
			Accounts.getUserEmailURI(zaid,newUser.getZuid(),emailAddress).addHeader(RESTConstants.HTTPHeader.DISABLE_MAIL, "true").PUT(UserEmail.newBuilder().setIsVerified(true).build());
			// The returned user is read again together with its sub-resources.
			return AuthenticationUtil.getUserWithSubResourceForClient(zaid, emailAddress, true);
		}
		else{
			throw new IAMException(IAMException.IAMErrorCode.SIGNUP101);
		}
	}

	/**
	 * Uses the app name from params, so params must already be set.
	 */
	public void updateAppAccountMember(String zaaid,String zuid){
		updateAppAccountMember(zaaid, zuid, params.getAppName());
	}

	/**
	 * As above, for the given service instead of the app of the request.
	 */
	public void updateAppAccountMember(String zaaid,String zuid,String appName){
		// Failures are logged and swallowed, so sign-in goes on without the membership.
		try{
			ClientPortalUtil.addPortalAccountMember(zuid,zaaid,appName);
		}
		catch(Exception e){
			LOGGER.log(Level.WARNING, "Exception while updating account member, zuid {0} zaaid{1} ex{2}", new Object[]{zuid, zaaid, e});
		}
	}

	/**
	 * Uses an empty zaid when no account is loaded.
	 */
	private String getDomain() {
		if(domain == null) {
			 domain = ClientPortalUtil.getDomain(request, account != null ? account.getZaid():"");
		}
		return domain;
	}
	
	/**
	 * The per-portal setting client.<prefix>.clientid wins. No setting, or a lookup error, falls
	 * back to the global one, which defaults to empty. Example: prefix google reads
	 * client.google.clientid.
	 */
	public String getClientID(String providerPrefix) {
		try {
			AccountConfiguration conf = Accounts.getAccountConfigurationURI(account.getZaid(), "client."+providerPrefix+".clientid").GET();
			if(conf != null) {
				return conf.getConfigValue();
			}
		}
		catch (ResourceException e) {
			LOGGER.log(Level.WARNING,"Exception while getting custom conf",e);
		}
		return AccountsConfiguration.getConfiguration("client."+providerPrefix+".clientid", "");
	}
	
	/**
	 * Same lookup order as getClientID, for the secret.
	 */
	public String getClientSecret(String providerPrefix) {
		try {
			AccountConfiguration conf = Accounts.getAccountConfigurationURI(account.getZaid(), "client."+providerPrefix+".clientsecret").GET();
			if(conf != null) {
				return conf.getConfigValue();
			}
		}
		catch (ResourceException e) {
			LOGGER.log(Level.WARNING,"Exception while getting custom conf",e);
		}
		return AccountsConfiguration.getConfiguration("client."+providerPrefix+".clientsecret", "");
	}
	
	/**
	 * Per-portal only, giving null when unset or on error; putDatainMemCache uses a valid value as
	 * its trigger.
	 */
	public String getScopes(String providerPrefix) {
		try {
			AccountConfiguration conf = Accounts.getAccountConfigurationURI(account.getZaid(), "client."+providerPrefix+".scopes").GET();
			if(conf != null) {
				return conf.getConfigValue();
			}
		}
		catch (ResourceException e) {
			LOGGER.log(Level.WARNING,"Exception while getting custom conf",e);
		}
		return null;
	}
	
	/**
	 * Per-portal only, like getScopes.
	 */
	public String getExtraParams(String providerPrefix) {
		try {
			AccountConfiguration conf = Accounts.getAccountConfigurationURI(account.getZaid(), "client."+providerPrefix+".extraparams").GET();
			if(conf != null) {
				return conf.getConfigValue();
			}
		}
		catch (ResourceException e) {
			LOGGER.log(Level.WARNING,"Exception while getting custom conf",e);
		}
		return null;
	}

	public String getState() {
		return state;
	}
	
	/**
	 * Builds the provider callback URL. The portal callback URL is used in two cases: an app
	 * account whose portal keeps the callback on the primary domain, or neither backward nor
	 * accounts-domain compatibility being enabled. Otherwise, on a config error or with no current
	 * zaid, the legacy path /accounts/extoauth/<zaid>/clientcallback on the portal domain is used.
	 */
	public String getRedirectURL() {
		String zaid = ClientPortalUtil.getCurrentZAID();
		String zaaid = ClientPortalUtil.getCurrentZAAID();
		
		if(Util.isValid(zaid)){
			try{
				if(Util.isValid(zaaid) && "true".equalsIgnoreCase(Util.clientPortalAPI.getClientPortalConfiguration(zaaid, AccountsInternalConst.ClientPortalConfiguration.IDP_ACS_URL_IN_PRIMARY_DOMAIN.getConfigName()))){
					return  ClientPortalUtil.getIDPCallBackURL(zaid, zaaid, request);
				}
				
				boolean backWardURLCompatibility = "true".equals(Util.clientPortalAPI.getClientPortalConfiguration(account != null ? account.getZaid() : zaid, AccountsInternalConst.ClientPortalConfiguration.IDP_URL_BACKWARD_COMPATIBILITY.getConfigName()));
				if(!backWardURLCompatibility){
					boolean isUrlCompatibilityOnAccountsDomain = "true".equals(Util.clientPortalAPI.getClientPortalConfiguration(account != null ? account.getZaid() : zaid, AccountsInternalConst.ClientPortalConfiguration.IDP_URL_COMPATIBILITY_WITH_ACCOUNTS_DOMAIN.getConfigName()));
					if(!isUrlCompatibilityOnAccountsDomain){
						return ClientPortalUtil.getIDPCallBackURL(zaid, zaaid, request);
					}
				}
			}
			catch (IAMException e) {
				LOGGER.log(Level.WARNING, "Exception while getting IDP backward compatability conf", e);
			} 
		}
		return ClientPortalUtil.getDomain(request, (account != null ? account.getZaid():"")) + request.getContextPath() + "/accounts/extoauth/" + account.getZaid() + "/clientcallback";
	}

	 
	/**
	 * Maps each provider to its implementation class, config key prefix, stored provider value,
	 * scope separator and default scopes; each default scope array holds one string that is
	 * already joined.
	 */
	public static enum ClientFederatedDetails {
		FACEBOOK(FacebookOAuthConsumer.class.getName(),"facebook", AccountsConstants.IdentityProvider.FACEBOOK.dbValue(), ",", new String[]{"email"}),//No I18N
		GOOGLE(GoogleOAuthConsumer.class.getName(),"google", AccountsConstants.IdentityProvider.GOOGLE.dbValue(), " ", new String[]{"email,profile"}),//No I18N
		ZOHO(ZohoOAuthConsumer.class.getName(),"zoho", AccountsConstants.IdentityProvider.ZOHO_FS.dbValue(), ",", new String[]{"email,AAAServer.profile.READ"}),//No I18N
		LINKEDIN(LinkedinOAuthConsumer.class.getName(),"linkedin", AccountsConstants.IdentityProvider.LINKEDIN.dbValue(), " ", new String[]{"openid profile email"}),//No I18N
		AZURE(AzureOAuthConsumer.class.getName(),"azure", AccountsConstants.IdentityProvider.AZURE.dbValue(), " ", new String[]{"User.Read"}),//No I18N
		APPLE(AppleOAuthConsumer.class.getName(),"apple", AccountsConstants.IdentityProvider.APPLE.dbValue(), " ", new String[]{"name email"});//No I18N	
		private String implementationClassName;
		private String providerPrefix = "null";
		private int idp = -1;
		private String scopeDelimiter = "";
		private String[] defaultScopes = null;
		
		ClientFederatedDetails(String className,String providerPrefx,int iDP,String delimiter,String[] defaultScopes) {
			try {
				implementationClassName = className;
				providerPrefix = providerPrefx;
				idp=iDP;
				scopeDelimiter = delimiter;
				this.defaultScopes=defaultScopes;
			}
			catch (Exception e) {
				LOGGER.log(Level.WARNING,"Exception while getting initializing class conf",e);
			}
		}
		
		public String getProviderPrefix() {
			return providerPrefix;
		}

		public int getIDP(){
			return idp;
		}

		public String getScopeDelimiter() {
			return scopeDelimiter;
		}
		
		public String[] getDefaultScopes(){
			return defaultScopes;
		}

		/**
		 * Reverse lookup by stored provider value; -1 never matches and an unknown value gives
		 * null.
		 */
		public static ClientFederatedDetails valueOfInt(int val) {
			for(ClientFederatedDetails idp : ClientFederatedDetails.values()) {
				if(val!=-1 && idp.getIDP() == val) {
					return idp;
				}
			}
			return null;
		}
		
		/**
		 * Case-insensitive name lookup, unlike valueOf; a null or unknown name gives null.
		 */
		public static ClientFederatedDetails valueOfString(String provider) {
			if(provider!=null){
				for(ClientFederatedDetails cfd : ClientFederatedDetails.values()){
					if(provider.equalsIgnoreCase(cfd.name())){
						return cfd;
					}
				}
			}
			return null;
		}
		
		ClientFederatedDetails(String className) {
			try {
				implementationClassName = className;
			}
			catch (Exception e) {
				LOGGER.log(Level.WARNING,"Exception while getting initializing class conf",e);
			}
		}
		
		/**
		 * Creates the class through its public no-arg constructor and calls init, which sets the
		 * request and response the handlers use.
		 */
		public ClientOpenIDConsumer getImplClass(HttpServletRequest req,HttpServletResponse resp,int idp,String providerPrefix) throws Exception {
			ClientOpenIDConsumer impl = (ClientOpenIDConsumer)(Class.forName(implementationClassName).newInstance());
			impl.init(req, resp, idp,providerPrefix);
			return impl;
		}
	}
	
	/**
	 * Result of a provider sign-in, passed from the subclass to the handlers, updateAndGetUser and
	 * putDatainMemCache.
	 */
	public static class ClientFederatedConsumerDetails {

		private String emailAddress;
		private String openID;
		private User user;
		/**
		 * Read directly by handleResponse to decide whether the cache entry is kept.
		 */
		private boolean isEmailUser;
		private JSONObject idProviderResponse;
		
		public void setOpenId(String openid) {
			openID = openid;
		}
		
		public String getOpenId() {
			return openID;
		}
		
		public String getEmailAddress() {
			return emailAddress;
		}
		
		public void setEmailAddress(String email){
			emailAddress = email.trim();
		}
		
		public void setUser(User usr,boolean isemailUser) {
			user = usr;
			isEmailUser = isemailUser;
		}
		
		public User getUser() {
			return user;
		}
		
		public boolean getIsEmailUser() {
			return isEmailUser;
		}

		public void setIdProviderResponse(JSONObject jsonResponse) {
			idProviderResponse = jsonResponse;
		}
		
		public JSONObject getIdProviderResponse() {
			return idProviderResponse;
		}
	}
	
	/**
	 * Must run before any handle method, since they read request and response; getImplClass calls
	 * it.
	 */
	public void init(HttpServletRequest req,HttpServletResponse resp,int idpType,String providerPrefix){
		this.request = req;
		this.response = resp;
		this.idp = idpType;
		this.providerPrefix = providerPrefix;
	}
	
	public AuthenticationParams getParams() {
		return params;
	}
	
	public Account getAccount() {
		return account;
	}

	public int getIDP() {
		return idp;
	}

	public String getProviderPrefix() {
		return providerPrefix;
	}
	
	/**
	 * Takes the portal id between extoauth/ and the last /client in the path. Example:
	 * /accounts/extoauth/123/clientcallback gives 123. An id shorter than two characters gives
	 * null.
	 */
	public static String getPortalID(HttpServletRequest req) {
		String account_uri = req.getRequestURI();
		int start_index = account_uri.indexOf("extoauth/")+"extoauth/".length();
		int last_index = account_uri.lastIndexOf("/client");
		if(last_index - start_index > 1) {
			return account_uri.substring(start_index, last_index);
		}
		return null;
	}
	
	/**
	 * Builds the state digest: SHA-512 in Base64 over the zaid with the JSON values, the current
	 * time and a random code. The result is stripped to letters and digits, cut to
	 * DIGEST_MAX_LENGTH and given the OPENID digest prefix. Any error is logged and null returned.
	 */
	public static String generateDigest(String zaid,JSONObject jobj) {
		try {
			List<Object> jsonValues=new ArrayList<Object>();
			if(jobj!= null){
			Iterator itKeys = jobj.keys();
			while(itKeys.hasNext()){
				String key = (String) itKeys.next();
				jsonValues.add(jobj.get(key));
			}
			}
			// Only the values go in, not the keys, in the JSONObject's iteration order.
			StringBuffer plain= new StringBuffer(""+zaid);
			plain.append(jsonValues.toString());
			String digest = CodecUtil.sha512UsingBase64(new String[]{plain.toString(),
					String.valueOf(System.currentTimeMillis()), MailUtil.Generator.RandomCode.generate()});
			digest = digest.replaceAll("[^a-zA-Z0-9]", "");
			int digestLength = AccountsConfiguration.DIGEST_MAX_LENGTH.toIntValue();
			if(digestLength < digest.length()){
				digest = digest.substring(0, digestLength);
			}
			String digestWithPrefix = (AccountsConstants.DigestType.valueOf("OPENID")).getDigestPrefix() + digest;
			return digestWithPrefix;
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while generating the digest", e);
		}
		return null; 	
	}

	/**
	 * Returns the cache entry for a state of the form portal.digest or for a bare digest; absent
	 * entries and errors give null.
	 */
	public static JSONObject getDataFromDigest(String digest) {
		if(Util.isValid(digest)){
			String[] data = digest.split("\\.");
			if(data.length >= 2) {
				digest = data[1];
			}
			
			try{
				MemCacheKey key = MemCacheConstants.getPortalFederatedLoginDigestKey(CryptoUtil.EAREncrypt("iamsecret", digest, true));
				String response = Util.cacheInternalAPI.getCache(MemCacheConstants.CLIENT, key);
				if(Util.isValid(response)){
					return new JSONObject(response);
				}
			}
			catch(Exception e){
				LOGGER.log(Level.SEVERE, "Exception while getting data from digest : " + digest, e);
			}
		}
		return null;
	}
	
	/**
	 * Removes the cache entry for the state parameter, taking the part after the first dot as the
	 * digest; a missing state or one without a dot is caught and logged.
	 */
	public static void clearDataFromCache(HttpServletRequest request){
		try{
			String digest = (request.getParameter("state")).split("\\.")[1];
			MemCacheKey key = MemCacheConstants.getPortalFederatedLoginDigestKey(CryptoUtil.EAREncrypt("iamsecret", digest, true));
			Util.cacheInternalAPI.deleteCache(MemCacheConstants.CLIENT, key);
		}
		catch(Exception e){
			LOGGER.log(Level.WARNING, "Exception while clearing cache",e);
		}
	}
	
}
