/*
 * Resolves IAM tickets for incoming calls from a session ticket, an OAuth token or an API key, and
 * keeps the current request's proxy-API state in thread-locals. OAuth and API-key validation
 * results are cached in three time-bounded LRU maps: token key to super token, user ZID to that
 * user's token keys, and user ZID to User. Cached tokens are stored with the user removed, and the
 * user is re-attached from the ZID cache on each lookup. Redis notifications clear entries per
 * token or per user. Request code sets the thread-locals and must reset them with cleanUpThread.
 */
package com.adventnet.iam.internal;

import com.adventnet.iam.APIKeyManager;
import com.adventnet.iam.AbstractTokenManager;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.JWTOAuthTokenManager;
import com.adventnet.iam.NormalOAuthTokenManager;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthTokenManager;
import com.adventnet.iam.Service;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.User;
import com.adventnet.iam.security.LRUCacheMap;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.accounts.messaging.RedisMessageHandle;
import com.zoho.accounts.stats.APIStats;
import com.zoho.iam2.rest.OAuthSuperToken;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.RedisMessageProto;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class InvokerUtil 
{
	static final Logger LOGGER = Logger.getLogger(InvokerUtil.class.getName());
	static final int MAX_ENTRIES = 5000;
    static final int EVICTION_BATCH_SIZE = 500;
    /**
     * 600000 ms is 10 minutes; the three caches below get the same capacity, batch size and
     * validity arguments.
     */
    static int TICKET_CACHE_VALIDITY = 600000;
	/**
	 * Keys are raw OAuth tokens, or API keys with "_api" appended. A null value is a real entry
	 * meaning the token failed validation or has expired.
	 */
	static final LRUCacheMap<String,OAuthSuperToken> OAUTHTOKEN = new LRUCacheMap(MAX_ENTRIES,EVICTION_BATCH_SIZE,TICKET_CACHE_VALIDITY,TimeUnit.MILLISECONDS);
	/**
	 * Lets clearOAuthTokenCacheForUser find every cache key that belongs to a user.
	 */
	static final LRUCacheMap<String,List<String>> ZUID_OAUTHTOKEN = new LRUCacheMap(MAX_ENTRIES,EVICTION_BATCH_SIZE,TICKET_CACHE_VALIDITY,TimeUnit.MILLISECONDS);	
	static final LRUCacheMap<String,User> ZUIDTICKETOBJ = new LRUCacheMap(MAX_ENTRIES,EVICTION_BATCH_SIZE,TICKET_CACHE_VALIDITY,TimeUnit.MILLISECONDS);
	public static final String IGNORE_API_ACL = "ignore_api_acl";
	public static final String SKIP_INVITATION_ROLECHECK = "skip_invitation_rolecheck";
	/**
	 * Checks with getTicket first and calls loadTicket only when that returns null; both use the
	 * IAM service name and the API ticket domain.
	 */
	public static Ticket validateForTicket(String ticket, HttpServletRequest request)
	{
		Ticket t = TicketManager.getTicket(ticket, request, null, Util.getIAMServiceName(), IAMProxy.getAPITicketDomain());
		if(t == null)
		{
			t=TicketManager.loadTicket(ticket, Util.getIAMServiceName(), request, null, IAMProxy.getAPITicketDomain());
		}
		return t;
	}

	/**
	 * The config flag, false by default, chooses between token managers and the cached helpers
	 * below. A Ticket comes back only for a user-type token; other schemes and non-user tokens
	 * give null.
	 */
	public static Ticket getOAuthBasedInstances(String oauthToken, String serviceName, HttpServletRequest request, AuthHeader.Scheme scheme) throws IAMException
	{
		if((Boolean)AccountsConfiguration.getConfigurationTyped("enable.invoker.oauth.iam2.validation", false))
		{
			Object o = null;
			if(scheme == AuthHeader.Scheme.oauthtoken) {
				boolean isJWT = oauthToken.startsWith("jwt_");
				if(isJWT) {
					o = new JWTOAuthTokenManager(oauthToken);
				} else {
					o = new NormalOAuthTokenManager(oauthToken);
				}
			} else if(scheme == AuthHeader.Scheme.zapikey) {
				o = new APIKeyManager(oauthToken);
			}
			// init must run before fetchTicket, since fetchTicket reads the state that init sets
			// up.
			if(o != null) {
				((AbstractTokenManager) o).init(serviceName, ClientPortalUtil.getCurrentZAID(), request);
				((AbstractTokenManager) o).setInternalRequest(true);
				OAuthToken oauth = (OAuthToken ) ((AbstractTokenManager) o).fetchTicket();
				LogsThreadLocal.setOAuthClientZID(oauth.getClientZID());
				OAuthSuperToken suToken = new OAuthSuperToken(oauth);
				if(o instanceof JWTOAuthTokenManager) {
					String jtiId = ((JWTOAuthTokenManager) o).getJTIID();
					// A JWT token carries no refresh token of its own, so one is looked up by
					// client ZID and JTI id.
					String refreshToken = OAuthDBUtil.getRefreshTokenForJTIId(oauth.getClientZID(), jtiId);
					suToken.setRefreshToken(refreshToken);
				}
				AccountsUtil.setCurrentOAuthToken(suToken);
				if(suToken.getZIDType() == OAuthToken.ZIDType.USER) {
					Map<String, Object> map = suToken.getUser().getData();
					// Puts the raw token into the user's data under TICKET, so the Ticket built
					// from it carries the token.
					map.put("TICKET",oauthToken); 
					return new Ticket(map);
				}
			}
		} else {
			if(scheme == AuthHeader.Scheme.oauthtoken) 
			{
				return InvokerUtil.getOAuthToken(oauthToken, serviceName, request);
			}
			else if(scheme == AuthHeader.Scheme.zapikey) 
			{
				return InvokerUtil.getOAuthAPIToken(oauthToken, serviceName, request);
			}
		}
		return null;
	}
	/**
	 * A JWT token is decoded on each call and never cached. Any other token is read from
	 * OAUTHTOKEN, or validated remotely and cached on a miss. The per-request user and
	 * thread-local token are set on a clone, not on the cached object.
	 */
	public static Ticket getOAuthToken(String oauthToken, String serviceName, HttpServletRequest request) throws IAMException
	{
		OAuthSuperToken t=null;
		boolean isJWT = oauthToken.startsWith("jwt_");
		if(isJWT) 
		{
			// Strips the four-character "jwt_" prefix; the service name must be non-null here
			// because it is lowercased.
			String oauthJwt = oauthToken.substring("jwt_".length());
			t = new OAuthSuperToken(OAuthTokenManager.constructOAuthTokenObjectFromJWT(oauthJwt, serviceName.toLowerCase(), false));
		}
		else 
		{
			// containsKey is used, not a null check, so a cached null (a failed validation)
			// returns null without validating again until the entry expires.
			if(OAUTHTOKEN.containsKey(oauthToken))
			{
				t =  OAUTHTOKEN.get(oauthToken);
				// An expiry of -1 means the token never expires, and tokens holding an OAuth
				// exception are left as they are. An expired token is replaced by a cached null,
				// so later calls return null.
				if(t!=null && t.getOAuthException()==null && t.getExpiryTime() != -1 && t.getExpiryTime() < System.currentTimeMillis())
				{
					LOGGER.log(Level.FINE,"Token  expired need to delete {0}",t);
					OAUTHTOKEN.put(oauthToken,null);
				}
			}
			else
			{
				serviceName = serviceName == null ? "AaaServer" : serviceName;
				t = Util.oAuthInternalAPI.validate(oauthToken, serviceName, request.getRemoteAddr(), IAMUtil.getUserAgent(request));
				loadTokenToCache(oauthToken, t);	
			}
		}
		if(t!=null)
		{
			OAuthSuperToken cloneToken = t.clone();
			LogsThreadLocal.setOAuthClientZID(cloneToken.getClientZID());
			// Cached tokens hold no user (loadTokenToCache clears it), so the user is attached
			// again from ZUIDTICKETOBJ.
			setCurrentUserInToken(cloneToken);
			if(cloneToken != null)
			{
				User usr = cloneToken.getUser();
				AccountsUtil.setCurrentOAuthToken(cloneToken);
				if(usr != null && cloneToken.getZIDType() == OAuthToken.ZIDType.USER)
				{
					Map<String, Object> map = usr.getData();
					map.put("TICKET",oauthToken); 
					return new Ticket(map);
				}
			}
		}
		return null;
	}
	/**
	 * Looks the user up by ZID on a cache miss and caches the result, null included, then sets it
	 * on the token.
	 */
	private static void setCurrentUserInToken(OAuthSuperToken superToken) throws IAMException {
		if(!ZUIDTICKETOBJ.containsKey(superToken.getUserZID())){
			User user = Util.USERAPI.getUserFromZUID(superToken.getUserZID());
			ZUIDTICKETOBJ.put(superToken.getUserZID(), user);
		}
		superToken.setUser(ZUIDTICKETOBJ.get(superToken.getUserZID()));
		
	}
	/**
	 * Works like the non-JWT path of getOAuthToken, but keys are suffixed "_api" so they cannot
	 * collide with OAuth tokens. No expiry check is done, and the user is set on the cached object
	 * itself.
	 */
	public static Ticket getOAuthAPIToken(String apiToken, String serviceName, HttpServletRequest request) throws IAMException
	{
		OAuthSuperToken t=null;
		if(OAUTHTOKEN.containsKey(apiToken+"_api"))
		{
			t =  OAUTHTOKEN.get(apiToken+"_api");
		}
		else
		{
			serviceName = serviceName == null ? "AaaServer" : serviceName;
			t = Util.oAuthInternalAPI.validateOAuthAPIKey(apiToken, serviceName, request.getRemoteAddr(), IAMUtil.getUserAgent(request));
			loadTokenToCache(apiToken+"_api", t);
		}
		if(t!=null)
		{
			setCurrentUserInToken(t);
			LogsThreadLocal.setOAuthClientZID(t.getClientZID());
			User usr = t.getUser();
			AccountsUtil.setCurrentOAuthToken(t);
			if(usr != null && t.getZIDType() == OAuthToken.ZIDType.USER )
			{
				Map<String, Object> map = usr.getData();
				map.put("TICKET",apiToken); 
				return new Ticket(map);
			}
		}
		return null;		
	}

	/**
	 * Locks on the interned key so concurrent loads and clears of the same token run one at a
	 * time. The first user seen for a ZID wins. A null token is still stored, which caches the
	 * failure.
	 */
	private static void loadTokenToCache(String oAuthToken,OAuthSuperToken oauth)
	{
		synchronized(oAuthToken.intern())
		{
			try
			{
				if(oauth!=null && oauth.getUserZID()!=null)
				{
					if(!ZUIDTICKETOBJ.containsKey(oauth.getUserZID())) 
					{
						ZUIDTICKETOBJ.put(oauth.getUserZID(), oauth.getUser());
					}
					oauth.setUser(null);
					// The list is shared by every token of one user, and those tokens lock on
					// different keys, so the list needs its own synchronization.
					List<String> zidtokens =  Collections.synchronizedList(new ArrayList<String>());
					if(ZUID_OAUTHTOKEN.containsKey(oauth.getUserZID()))
					{
						zidtokens = ZUID_OAUTHTOKEN.get(oauth.getUserZID());
					}
					if(!zidtokens.contains(oAuthToken))
					{
						zidtokens.add(oAuthToken);
						ZUID_OAUTHTOKEN.put(oauth.getUserZID(), zidtokens);
					}
				}	
				// If an earlier step throws, this put is skipped and the error is only logged.
				OAUTHTOKEN.put(oAuthToken,oauth);
			}
			catch(Exception e)
			{
				LOGGER.log(Level.WARNING,"Exception while adding oauth token to server static cache ",e);
			}
		}
	}	

	/**
	 * Takes the same interned-key lock as loadTokenToCache. It removes the token from the user's
	 * key list before removing the cache entry, so that the entry's user ZID can still be read.
	 */
	public static void clearCache(String oAuthToken)
	{
		if(oAuthToken == null)
		{
			return;
		}
		synchronized(oAuthToken.intern())
		{
			if(oAuthToken!=null && OAUTHTOKEN.containsKey(oAuthToken))
			{
				try
				{
					OAuthSuperToken token = null;
					if((token = OAUTHTOKEN.get(oAuthToken)) != null)
					{
						unloadZUIDMap(token.getUserZID(),oAuthToken);
					}
					OAUTHTOKEN.remove(oAuthToken);
				}
				catch(Exception e)
				{
					LOGGER.log(Level.INFO,"Exception while clearing the token static cache ",e);
				}
			}	
		}
	}

	/**
	 * Drops every token key listed for the ZID and the cached User. The ZID's key list itself
	 * stays in ZUID_OAUTHTOKEN.
	 */
	public static void clearOAuthTokenCacheForUser(String zid)
	{
		if(ZUID_OAUTHTOKEN.containsKey(zid))
		{
			try
			{
				List<String> list = ZUID_OAUTHTOKEN.get(zid);
				for(String token : list)
				{
					OAUTHTOKEN.remove(token);
				}
			}
			catch(Exception e)
			{
				LOGGER.log(Level.WARNING,"Exception while clearing the token static cache for user "+zid,e);
			}
		}
		ZUIDTICKETOBJ.remove(zid);
	}

	private static void unloadZUIDMap(String zid,String oauthtoken)
	{
		if(zid!=null && ZUID_OAUTHTOKEN.get(zid)!=null)
		{
			try
			{
				ZUID_OAUTHTOKEN.get(zid).remove(oauthtoken);
			}
			catch(Exception e)
			{
				LOGGER.log(Level.WARNING,"Cant unload zid map for zuid "+zid,e);
			}
		}
	}

	/**
	 * The message body is a user ZID.
	 */
	@RedisMessageHandle
	public static void handleIAM2OAuthCacheClear(RedisMessageProto.IAMNotification msg) 
	{
		try
		{
			clearOAuthTokenCacheForUser(msg.getMessage());
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"handle IAM2 cache clear failed : msg : "+msg.getMessage(),e);
		}
	}

	/**
	 * The message body is the cache key itself, so an API-key entry is cleared only if the message
	 * carries the "_api" suffix.
	 */
	@RedisMessageHandle
	public static void clearIAM2OAuthToken(RedisMessageProto.IAMNotification msg) 
	{
		String token = msg.getMessage();	
		if(token!=null)
		{
			clearCache(token);
		}
	}

	/**
	 * Prefers the token stored for the request. The fallback reads the cache by the current ticket
	 * string, and an entry found that way has its user stripped.
	 */
	public static OAuthSuperToken getCurrentOAuthSuperToken()
	{
		if(IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.OAUTHTOKEN)
		{
			if(AccountsUtil.getCurrentOAuthToken() instanceof OAuthSuperToken)
			{
				return (OAuthSuperToken) AccountsUtil.getCurrentOAuthToken();
			}
			LOGGER.log(Level.SEVERE,"Should not come here");
			return (OAuthSuperToken)OAUTHTOKEN.get(IAMUtil.getCurrentTicket());
		}
		return null;
	}

	public static String getRequestServiceName()
	{
		Service currentService = Util.getCurrentService();
		if(currentService != null)
		{
			return currentService.getServiceName();
		}
		return null;
	}

	 
	/**
	 * These hold per-request state; request threads may be reused, so cleanUpThread must reset
	 * them after each request.
	 */
	static final ThreadLocal<Boolean> ISREQUESTSYSTEM = new ThreadLocal<Boolean>();//boolean flag to specify Y or N
	static final ThreadLocal<String> CURRENTREMOTEIP = new ThreadLocal<String>();//current remote ip 
	static final ThreadLocal<Long> CURRENTAPI = new ThreadLocal<Long>();//ID of the invoked API method
	static final ThreadLocal<String> CURRENTAPISIGN = new ThreadLocal<String>();//Signature of the invoked API
	static final ThreadLocal<Boolean> CURRENTAPIINVOKED = new ThreadLocal<Boolean>();//A flag signaling whether the API has been invoked
	
	
	/**
	 * Resets the remote IP, API id and invoked flag, and sets the system-call flag to false rather
	 * than null.
	 */
	public static void cleanUpThread() {
		try {
			{
				setCurrentRemoteIp(null);
				setCurrentRequestAPI(null);
				setCurrentRequestIsSystemCall(false);
				setCurrentAPIInvoked(null);
			}
		}catch(Exception e) {
			LOGGER.log(Level.WARNING, "@@@@CLEARTHREADLOCAL: Exception at clearing invoker threadlocals ",e);
		}
	}

	public static void setCurrentRemoteIp(String ip) {
		CURRENTREMOTEIP.set(ip);
	}

	public static String getCurrentRemoteIp() {
		return CURRENTREMOTEIP.get();
	}
	
	public static void setCurrentRequestIsSystemCall(boolean isSystemCall) {
		ISREQUESTSYSTEM.set(isSystemCall);
	}
	
	/**
	 * True only when a proxy API id is set and the system flag was explicitly set to true.
	 */
	public static boolean isCurrentRequestSystemCall() {
		if(!isProxyAPI()) {
			return false;
		}
		if(ISREQUESTSYSTEM.get() == null) {
			return false;
		}
		return ISREQUESTSYSTEM.get();
	}
	
	/**
	 * Parses the id from the string; an id of -1 also clears the stored signature.
	 */
	public static void setCurrentRequestAPI(String mid) {
		long id = IAMUtil.getLong(mid);
		CURRENTAPI.set(id);
		if(id == -1) {
			CURRENTAPISIGN.set(null);
		}
	}
	
	/**
	 * An id already set by setCurrentRequestAPI(String) is kept. Only a null or -1 id is derived
	 * from the Method. Either way the signature is rebuilt from args.
	 */
	public static void setCurrentRequestAPI(Method m, Object[] args) {
		long id = -1;
		// method id is not set yet
		if(CURRENTAPI.get() == null || CURRENTAPI.get() == -1) {
			id = APIStats.getMethodId(m);
			CURRENTAPI.set(id);
		}else {
			id = CURRENTAPI.get();
		}
		String sign = APIStats.getAPISignature(id, args);
		CURRENTAPISIGN.set(sign);
	}
	
	public static void setCurrentAPIInvoked(Boolean invoked) {
		CURRENTAPIINVOKED.set(invoked);
	}
	
	/**
	 * A null or -1 id means no proxy API call is in progress.
	 */
	public static boolean isProxyAPI() {
		return CURRENTAPI.get() == null ? false: CURRENTAPI.get() != -1;
	}
	
	public static boolean isAgentInvokedProxyAPI(Method m, Object[] args) {
		if(!isProxyAPI()) {
			return false;
		}
		
		// The invoked method must resolve to the same id as the one recorded for the request.
		long id = APIStats.getMethodId(m);
		if(CURRENTAPI.get() != id) {
			return false;
		}
		
		if(CURRENTAPIINVOKED != null) {
			return false;
		}
		
		// The stored signature is compared with one computed from the current args, so a call to
		// the same method with different arguments gives false.
		if(CURRENTAPISIGN.get() != null ) {
			String sign = APIStats.getAPISignature(id, args);
			if(sign.equals(CURRENTAPISIGN.get())) {
				return true;
			}
		}
		
		return false;
	}

}
