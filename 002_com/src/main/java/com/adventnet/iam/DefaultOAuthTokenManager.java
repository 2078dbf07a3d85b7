/*
 * Serves OAuth token objects for a request out of three static LRU caches and applies the request
 * checks on them: the client IP list, the device or IP verification mode, and the URL's scopes.
 * fetchTicket drives the flow: getTicketObj reads the cache and drops stale entries, and on a miss
 * loadTicketObj, isRequestAllowed and loadServiceBasedInfo produce a token that loadTokenToCache
 * stores. Tokens are cached without their User. The User is kept once per ZUID and re-attached to
 * a copy on each read, and a per-ZUID list of token keys lets clearUserCache drop all of a user's
 * tokens. Loads and clears of one token synchronize on its interned string.
 */
package com.adventnet.iam;

import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.LRUCacheMap;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AuthHeaderManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class DefaultOAuthTokenManager extends AbstractTokenManager {

	
	 private static final Logger LOGGER	= Logger.getLogger(DefaultOAuthTokenManager.class.getName());	
	
	 /**
	  * Token cache keyed by getCachableToken(); entries that carry no exception are stored with
	  * their User removed. All three caches share the same settings, and 10*60*1000 milliseconds
	  * is ten minutes.
	  */
	 static final LRUCacheMap<String, OAuthToken> OAUTHTOKEN = new LRUCacheMap<String, OAuthToken>(5000, 500, 10*60*1000, TimeUnit.MILLISECONDS);
	 
	 /**
	  * Reverse index from a ZUID to the cache keys of its tokens, so that clearUserCache can reach
	  * them; each list is a synchronized list.
	  */
	 static final LRUCacheMap<String, List<String>> ZUID_OAUTHTOKEN = new LRUCacheMap<String, List<String>>(5000, 500, 10*60*1000,TimeUnit.MILLISECONDS);

	 /**
	  * One User per ZUID, shared by every cached token of that user and filled by saveUserToZid or
	  * getUser.
	  */
	 static final LRUCacheMap<String, User> ZUID_USEROBJ = new LRUCacheMap<String, User>(5000, 500, 10*60*1000, TimeUnit.MILLISECONDS);
		
	public DefaultOAuthTokenManager(String token) {
		super(token);
	}


	@Override
	public OAuthToken getTicketObj() throws IAMException {
		
		// On a hit this is a copy with the User attached, or the shared cached instance when the
		// entry holds an exception.
		OAuthToken oauth = getOAuthObjFromCache();

		if (oauth == null) {
			return null;
		}

		LOGGER.log(Level.FINE, "getTicket {0} result {1}",new Object[] {ticket, oauth});

		if (oauth != null) {
			boolean clearCache = false;
			// An entry is dropped once the cache window since its last validation has passed, or
			// once the token's own expiry is past; an expiry of -1 skips the second test.
			if (isCacheExpired(oauth.getValidatedTime())) // cache expired validating from network
			{
				LOGGER.log(Level.FINE, "Token cache expired validating from server {0}", oauth);
				clearCache = true;
			} else if ((oauth.getExpiryTime() != -1L) && oauth.getExpiryTime() < System.currentTimeMillis()) {
				clearCache = true;
			}

			if (clearCache) {
				clearCache(getCachableToken());
				return null;
			}

			// Error entries are served from the cache as a rejection until they are cleared or
			// expire, with no new load.
			if (oauth.getOAuthException() != null) {
				throw new IAMSecurityException(oauth.getOAuthException(), request.getRequestURI(), getRemoteIp(), request.getHeader("Referer"));
			}
		}
		// A client portal user's token is accepted only when its zaid matches clientPortalZaid,
		// compared case-insensitively.
		if ((oauth.getUser() != null) && oauth.getUser().isClientPortalUser() && !oauth.getUser().getZaid().equalsIgnoreCase(clientPortalZaid)) {
			throw new IAMSecurityException(IAMException.IAMErrorCode.JR105.getDescription(), request.getRequestURI(), getRemoteIp(), request.getHeader("Referer"));
		}
		
		isRequestAllowed(oauth);  // isRequest allowed calls from here so that vmode can be checked
		
		return oauth;
	}


	@Override
	public OAuthToken loadTicketObj() throws IAMException {
		// In this class a cache miss always fails here, and fetchTicket turns the Z101 into an
		// IAMSecurityException.
		throw new IAMException(IAMException.IAMErrorCode.Z101);	
	}


	@Override
	public void isRequestAllowed(VO ticketObj) throws IAMException {
		
		// IAM2 invocations and null tokens skip every check below.
		if (ticketObj == null || isInvokerIAM2Call) {
			return;
		}
		
		OAuthToken oauth = (OAuthToken) ticketObj;
		
		if (oauth.getClientAccessIp() != null) {  // if ip is restricted for individual client
			if(!OAuthTokenManager.isAllowedIpForClient(oauth.getClientAccessIp(), getRemoteIp())) {
				LOGGER.log(Level.INFO, "not in client access ip ");
				throw new IAMException(IAMException.IAMErrorCode.Z101,"IP_NOT_ALLOWED");
			}
		}

		String mdmToken = this.getMdmToken();
		ManagedDeviceDetails deviceDetails = null;
			
		// Without a stored mode the mode is derived. Example: an IP-checked client category, not
		// org-auth or whitelisted, whose allowed IPs exclude the caller gets AUTHORIZEDDEVICE.
		if (oauth.getvMode() == null) {  // do all the basic verification
			AccountsConstants.OAuthClientCategory clientType = AccountsConstants.OAuthClientCategory.getOAuthClientCategory(oauth.getClientType());
				
			if (clientType.isIPCheckRequired()) {
				if (oauth.isOrgAuth() || oauth.isClientWhitelisted()) {
					vMode = AccountsConstants.DeviceVerificationMode.NO_RESTRICTION;
				} 
				else {
					if (oauth.isAllowedIp(getRemoteIp())) {
						vMode = AccountsConstants.DeviceVerificationMode.IP_ADDRESS;
					} 
					else {
						vMode = AccountsConstants.DeviceVerificationMode.AUTHORIZEDDEVICE;
					}
				}
			} 
			else {
				vMode = AccountsConstants.DeviceVerificationMode.NO_RESTRICTION;
			}
			
		} else {   //VMODE is set, so just it be used for further verification
			vMode = oauth.getvMode();
		}

		switch (vMode) {
			// With device details on the token, a validated device fixes the mode and a failed one
			// is rejected. Without device details the case falls through to the IP cases below.
			case AUTHORIZEDDEVICE:
				deviceDetails = IAMUtil.validateAndGetDeviceDetails(mdmToken, oauth.getDeviceDetails());
				if (oauth.getDeviceDetails() != null) {
					if (deviceDetails != null) {
						oauth.setvMode(vMode);
						break;
					}
					else {
						throw new IAMException(AccountsConstants.DeviceVerificationMode.UNAUTHORIZEDDEVICE.getIAMErrorCode());
					}
				}
			case IP_ADDRESS:
			case ORG_IP_ADDRESS:
				// The user-level verification decides the final mode. A mode that carries an error
				// code is thrown, and a null mode is treated as a disallowed IP.
				vMode = IAMUtil.getUserVerificationMode(oauth.getUser(), getRemoteIp(), deviceDetails);
				if (vMode != null) {
					if (vMode.getIAMErrorCode() != null) {
						throw new IAMException(vMode.getIAMErrorCode());
					}
					oauth.setvMode(vMode);
					switch (vMode) {
						case IP_ADDRESS:
						case ORG_IP_ADDRESS:
						case ORG_GEO_LOCATION:
							// The caller's IP is added to the token's allowed list, so later
							// checks on this object can pass the isAllowedIp test.
							oauth.addAllowedIps(getRemoteIp());
							break;
						case AUTHORIZEDDEVICE:
							// Device users are cleared before the details are attached to the
							// token.
							deviceDetails.setDeviceUsers(null);
							oauth.setDeviceDetails(deviceDetails);
							break;
						default:
							break;
					}
				}
				else {
					throw new IAMSecurityException("IP_NOT_ALLOWED");
				}
				break;
			default:
				break;
		}
	}


	@Override
	protected VO loadServiceBasedInfo(VO ticketObj) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.Z101);	
	}
	
	
	@Override
	public void isAPIAllowed(VO ticketObj) throws IAMException {
		// Proxy services skip the scope check.
		if (!isProxyService()) {
			checkForAllowedScopes((OAuthToken) ticketObj, super.oAuthUserScope, super.oAuthOrgScope, ops);
		}
	}
	

	@Override
	public OAuthToken fetchTicket() throws IAMException 
	{
		OAuthToken oauth = getTicketObj();
		
		if (oauth == null) {
			try {
				oauth = loadTicketObj();
				// Checks run before caching, so a token that fails them is never stored.
				isRequestAllowed(oauth);
				if (!isProxyService() && !isInvokerIAM2Call) 
				{
					OAuthTokenForService detailsForService = (OAuthTokenForService) this.loadServiceBasedInfo(oauth);
					if(detailsForService !=null){
						oauth.setOAuthScopeAndOrgInfo(detailsForService);  
					}
				}
				// The validation time is stamped just before caching; getTicketObj measures the
				// cache window from it.
				if (oauth != null) {
					oauth.setValidatedTime(System.currentTimeMillis());
					loadTokenToCache(getCachableToken(), oauth);
				}
				this.setTicketValidated(true);
			} 
			catch (IAMException e) {
				// OA107 caches a marker token under the raw ticket before rejecting. A failure
				// while caching is only logged, so the rejection is still thrown.
				if(e.getErrorCodeObj() == IAMException.IAMErrorCode.OA107) {
					try {
						OAuthToken token = new OAuthToken("INVALID_OAUTHTOKEN");
						token.setValidatedTime(System.currentTimeMillis());
						loadTokenToCache(ticket, token);
					} 
					catch(Exception e1) {
						LOGGER.log(Level.INFO, "Exception while loading invalid_oauthtoken to cache {0},{1}", new Object[]{ e.getErrorDescription(),e1});
					}
					throw new IAMSecurityException("INVALID_OAUTHTOKEN",request.getRequestURI(),getRemoteIp(),request.getHeader("Referer"));
				}
				else {
					throw new IAMSecurityException(e.getErrorDescription(),request.getRequestURI(),getRemoteIp(),request.getHeader("Referer"));
				}
			}
		}
		// Cached tokens and newly loaded ones both reach this step.
		handleCustomHeaderAction(oauth);
		AccountsUtil.setCurrentOAuthToken(oauth);
		
		return oauth;
	}


	@Override
	public void auditRelatedInfo(VO oauthObj) 
	{
	}
	
	
	/**
	 * Only the token entries are removed; the user's entry in ZUID_USEROBJ stays.
	 */
	public static void clearUserCache(String zid) 
	{
		if (ZUID_OAUTHTOKEN.containsKey(zid)) 
		{
			List<String> list = ZUID_OAUTHTOKEN.get(zid);
			// iterate over a copy since clearCache removes entries from this list
			for (String token : new ArrayList<String>(list)) 
			{
				clearCache(token);
			}
		}
	}
	
	
	private OAuthToken getOAuthObjFromCache()
	{
		// The User is re-attached from the per-ZUID cache, or fetched when absent, because cached
		// entries are stored without it.
		OAuthToken oauth = OAUTHTOKEN.get(getCachableToken());
		if(oauth!=null && oauth.getOAuthException() == null)
		{
			OAuthToken clonedOAuth = getClone(oauth);
			clonedOAuth.setUser(getUser(oauth.getUserZID(), clientPortalZaid));
			return clonedOAuth;
		}
		return oauth;
	}
	
	
	/**
	 * The copy of a cached token that a request gets; a manager may leave out of it what its
	 * requests must not share.
	 */
	protected OAuthToken getClone(OAuthToken oauthToken) {
		return oauthToken.clone();
	}


	/**
	 * Runs under the same interned-string lock as clearCache, so a load and a clear of one token
	 * do not interleave. Any exception is logged and swallowed, so a caching failure never fails
	 * the request.
	 */
	private void loadTokenToCache(String oAuthToken, OAuthToken oauth) {
		synchronized (oAuthToken.intern())
		{
			try 
			{
				// Error tokens are stored as they are and are not indexed under a ZUID.
				if(oauth.getOAuthException() != null) 
				{
					OAUTHTOKEN.put(oAuthToken, oauth);
				} 
				else 
				{
					if (oauth.getUserZID() != null) {
						List<String> zidtokens = ZUID_OAUTHTOKEN.get(oauth.getUserZID());
						if (zidtokens == null) {
							zidtokens = Collections.synchronizedList(new ArrayList<String>());
						}
						// The list is put back only when the key is new, which keeps duplicates
						// out of the index.
						if (!zidtokens.contains(oAuthToken)) {
							zidtokens.add(oAuthToken);
							ZUID_OAUTHTOKEN.put(oauth.getUserZID(),zidtokens);
						}
					}
					if (oauth.getUser() != null) {
						// The cached copy has no User; the User goes to ZUID_USEROBJ instead.
						OAuthToken clonedOAuthToken = oauth.clone();
						clonedOAuthToken.setUser(null);
						OAUTHTOKEN.put(oAuthToken, clonedOAuthToken);
						saveUserToZid(oauth.getUserZID(), oauth.getUser());
					} 
					else {
						OAUTHTOKEN.put(oAuthToken, oauth);	
					}
				}
			} 
			catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while adding oauth token to server static cache", e);
			}
		}
	}
	
	
	/**
	 * Double-checked under the interned ZUID. The first User stored for a ZUID is kept and never
	 * replaced here.
	 */
	protected static void saveUserToZid(String zuid, User user) {
		if (!ZUID_USEROBJ.containsKey(zuid)) {
			synchronized (zuid.intern()) {
				if (!ZUID_USEROBJ.containsKey(zuid)) {
					ZUID_USEROBJ.put(zuid, user);
				}
			}
		}
	}

	
	/**
	 * If the lookup throws IAMException this returns null and stores nothing, so the next call
	 * tries the lookup again.
	 */
	protected static User getUser(String zuid, String clientPortalZaid) {
		User u = null;
		if ((u = ZUID_USEROBJ.get(zuid)) == null) {
			synchronized (zuid.intern()) {
				if ((u = ZUID_USEROBJ.get(zuid)) == null) {
					try {
						u = IAMProxy._getIAMInstance().getUserAPI(clientPortalZaid).getUserFromZUID(zuid);
						saveUserToZid(zuid, u);
					} catch (IAMException e) {
						LOGGER.log(Level.SEVERE, "Exception while getting user object", e);
					}
				}
			}
		}
		return u;
	}
	
	
	/**
	 * Removes the token from the ZUID index, the token cache and the org data and service org
	 * ticket caches of AuthHeaderManager; any failure is logged, not thrown.
	 */
	public static void clearCache(String oAuthToken) {
		synchronized (oAuthToken.intern())
		{
			if (oAuthToken != null)
			{
				try {
					OAuthToken token = null;
					if ((token = OAUTHTOKEN.get(oAuthToken)) != null) {
						unloadZUIDMap(token.getUserZID(), oAuthToken);
					}
					OAUTHTOKEN.remove(oAuthToken);
					AuthHeaderManager.clearOrgDataTicketCache(oAuthToken, IAMUtil.TokenType.OAUTHTOKEN);
					AuthHeaderManager.clearServiceOrgTicketCache(oAuthToken, IAMUtil.TokenType.OAUTHTOKEN);
					IAMUtil.setCurrentUserInTicketCache(false);
				} 
				catch (Exception e) {
					LOGGER.log(Level.INFO, "Exception while clearing the token static cache", e);
				}
			}
		}
	}


	/**
	 * Only the key is removed; an emptied list stays in the map.
	 */
	private static void unloadZUIDMap(String zid, String ticketid) {
		List<String> tokens = null;
		if (zid != null && (tokens = ZUID_OAUTHTOKEN.get(zid)) != null) {
			try {
				tokens.remove(ticketid);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Cant unload zid map for zuid" + zid, e);
			}
		}
	}

	
	/**
	 * An org-auth token is checked only against the org scope, and any other token only against
	 * the user scope. Example: an org token on a URL whose org scope is null is rejected even when
	 * a user scope is set. The required scope is lowercased before the contains test.
	 */
	public static void checkForAllowedScopes(OAuthToken oauth, String oAuthUserScope, String oAuthOrgScope, OAuthTokenManager.OAuthScopeOperation ops) {
		if (oauth == null) {
			throw new IAMSecurityException("INVALID_OAUTHSCOPE");
		}
		if (oauth.isOrgAuth() && oAuthOrgScope != null) {
			if (oauth.getScopeNames().contains(oAuthOrgScope.toLowerCase()) && oauth.isOperationAllowed(oAuthOrgScope, ops)) {
				return;
			}
		}
		else if (!oauth.isOrgAuth() && oAuthUserScope != null) {
			if (oauth.getScopeNames().contains(oAuthUserScope.toLowerCase()) && oauth.isOperationAllowed(oAuthUserScope, ops)) {
				return;
			}
		}
		throw new IAMSecurityException("INVALID_OAUTHSCOPE");
	}
	
	
	public enum CustomOAuthAPIType {
		CUSTOM("custom", "X-SOURCE-SCOPE"),
		CHILD_SERVICE("child","X-PARENT-SCOPE"),
		CHILD_API_KEY_SERVICE("child_api_key","X-PARENT-API-SCOPE");
		
		String domEleValue;
		String headerName;
		
		CustomOAuthAPIType(String domEleValue, String headerName) {
			this.domEleValue = domEleValue;
			this.headerName = headerName;
		}
		
		/**
		 * Matching is case-insensitive, and a null or unknown value gives CUSTOM.
		 */
		public static CustomOAuthAPIType getCustomOAuthAPIType(String domEleValue) {
			if (domEleValue != null)
			{
				for(CustomOAuthAPIType t : CustomOAuthAPIType.values()) {
					if (t.domEleValue.equalsIgnoreCase(domEleValue)) {
						return t;
					}
				}
			}
			return CUSTOM;
		}
		
		public String getHeaderName() {
			return this.headerName;
		}
	}
	
	
	/**
	 * Returns null when the rule has no custom type, the type's header is absent or the rule lists
	 * no allowed services. It also returns null when the matched case declines: child_api_key
	 * without API-key auth, or custom while the custom service flag is off.
	 */
	public static AbstractTokenManager checkAndGetCustomOAuthData(HttpServletRequest request, AccountsURLRule actUrlRule, String token, boolean isApiKeyAuth)
	{
		String customHeader = null;
		String customToken = null;
		CustomOAuthAPIType customAPIType = actUrlRule.getCustomOAuthType();
		if (customAPIType != null) {
			customHeader = request.getHeader(customAPIType.getHeaderName());
			if (customHeader != null && actUrlRule.getallowedCustomOAuthServices() != null) {
				// The request must be a SecurityRequestWrapper, or this cast throws. A header
				// whose signature fails verification is rejected instead of being ignored.
				customToken = SecurityUtil.verifySignatureAndGetData(customHeader, actUrlRule.getAllowedCustomOAuthServicesList(), (SecurityRequestWrapper) request);
				if (customToken == null) {
					throw new IAMSecurityException("ISC_INVALID_SIGNATURE", request.getRequestURI(), request.getRemoteAddr(), request.getHeader("Referer"));
				}
				switch (customAPIType) 
				{
					case CHILD_API_KEY_SERVICE:
						if (isApiKeyAuth) {
							return new ParentChildApiKeyManager(token, customToken);
						}
						break;
					case CHILD_SERVICE:
						return new ParentChildOAuthTokenManager(token, customToken);
					case CUSTOM:
						if (CustomOAuthTokenManager.getIsCustomOAuthService()) {
							return new CustomOAuthTokenManager(token, customToken);
						}
						break;
					default:
						break;
				}
			}
		}
		return null; 
	}

	@Override
	public IAMUtil.TokenType getTokenType() {
		return IAMUtil.TokenType.OAUTHTOKEN;
	}


	@Override
	public String getCacheableExtension() {	
		return new String();
	}


	@Override
	public String getAuditableTicket() {	
		return ticket;
	}
}
