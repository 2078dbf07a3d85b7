/*
 * Checks a forwarded OAuth token against scope data (service, scope, operation) that accompanies
 * it, and caches the scopes each token holds per service. A constructor picks a delegate token
 * manager by token kind and parses the scope data. getTicketObj first checks the URL rule's
 * allowed custom scopes, then reads the static LRU cache that loadTicketObj fills through
 * saveToCacheMap and tests the requested operation against it. Cache keys are the delegate's
 * cachable token plus the "_ctm" suffix, and clearCache removes entries with the same suffix. Two
 * static flags are read lazily from properties and gate the rule check.
 */
package com.adventnet.iam;

import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.LRUCacheMap;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;
import com.zoho.resource.CodecUtil;

import java.lang.reflect.Method;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 *  OAuthScope based validation for APICaller Service, and using CustomClientToken
 */
public class CustomOAuthTokenManager extends DefaultOAuthTokenManager{

	private static final Logger LOGGER = Logger.getLogger(CustomOAuthTokenManager.class.getName());
	private static final String CACHEBALE_EXTENSION = "_ctm";
	/**
	 * Shared by all instances and created on first use by getAllowedScopesForToken; the key is a
	 * cachable token ending in "_ctm", and the value maps a lower-cased service name to that
	 * token's scope map for the service.
	 */
	static LRUCacheMap<String,Map<String,Map<String,Object>>> ALLOWED_SCOPES_FOR_TOKEN = null;
	
	public static synchronized LRUCacheMap<String,Map<String,Map<String,Object>>> getAllowedScopesForToken(){
		if(ALLOWED_SCOPES_FOR_TOKEN==null) {
			// 10*60*1000 milliseconds is 600,000 ms, or ten minutes; the other two numbers are
			// passed to LRUCacheMap as they stand.
			ALLOWED_SCOPES_FOR_TOKEN=new LRUCacheMap<String,Map<String,Map<String,Object>>>(5000, 500, 10*60*1000,TimeUnit.MILLISECONDS);
		}
		return ALLOWED_SCOPES_FOR_TOKEN;
	}
	
	
	private static Boolean isCustomOAuthService =null;
	private static Boolean isApiAccessOpenForAllScopes =null;
	
	/**
	 * The null check runs outside the lock, and one synchronized init fills both flags, so
	 * whichever getter runs first also loads the other.
	 */
	public static Boolean getIsCustomOAuthService() {
		if(isCustomOAuthService==null) {
			initCustomOAuthProperties();
		}
		return CustomOAuthTokenManager.isCustomOAuthService;
	}
	
	public static Boolean isApiAccessOpenForAllScopes() {
		if(isApiAccessOpenForAllScopes==null) {
			initCustomOAuthProperties();
		}
		return isApiAccessOpenForAllScopes;
	}
	
	private static synchronized void initCustomOAuthProperties() {
		// Both properties default to "false", and Boolean.parseBoolean returns true only for
		// "true" in any letter case, so both flags are false unless they are set.
		isCustomOAuthService = Boolean.parseBoolean(IAMProxy.getProperty("oauth.scope.inherit.allowed", "false"));
		isApiAccessOpenForAllScopes = Boolean.parseBoolean(IAMProxy.getProperty("oauth.scope.inherit.allow.all", "false"));
	}

	/**
	 * Filled once by getCachableToken and reused after that.
	 */
	private String cachableToken =null;
	
	/**
	 * These four fields are set only by the three-argument constructor and stay null when a one-
	 * or two-argument constructor is used.
	 */
	String parentServiceName ;
	String oauthScopeName= null;
	String orgOAuthScopeName=null;
	
	OAuthTokenManager.OAuthScopeOperation parentops;
	
	AbstractTokenManager tknManager = null;
	public CustomOAuthTokenManager(String token) {
		this(token, false);
	}
	
	/**
	 * An invalid token leaves tknManager null. With isApiKey true, an APIKeyManager is used.
	 * Otherwise a token starting with "jwt_" gets a JWTOAuthTokenManager and any other token gets
	 * a NormalOAuthTokenManager.
	 */
	public CustomOAuthTokenManager(String token, boolean isApiKey) {
		super(token);
		
		if(!IAMUtil.isValid(token)) {
			return;
		}
		if(isApiKey) {
			tknManager = new APIKeyManager(token);
			return;
		} 
		if(token.startsWith("jwt_")) {
			tknManager = new JWTOAuthTokenManager(token);
		} else {
			tknManager = new NormalOAuthTokenManager(token);
		}
	}
	
	public CustomOAuthTokenManager(String token, String customScopeData) {
		this(token, customScopeData, false);
	}

	/**
	 * Runs the token constructor first, so tknManager is chosen before the scope data is parsed.
	 */
	protected CustomOAuthTokenManager(String token, String customScopeData, boolean isApiKey) {
		this(token, isApiKey);
		if(token == null) {
			return;
		}
		try {
			// In the JSON form, only one of oauthScopeName and orgOAuthScopeName is set, depending
			// on the "io" flag. Any exception here, such as bad base64, bad JSON or a missing key,
			// sends control to the dotted parse below.
			JSONObject jobj = new JSONObject( new String( CodecUtil.BASE64_URL_DECODE(customScopeData) ));
			parentServiceName = jobj.getString( CustomOAuthParams.SERVICE_NAME.getParamName() );
			if(jobj.optBoolean( CustomOAuthParams.IS_ORGOAUTH.getParamName())) {
				orgOAuthScopeName = jobj.getString( CustomOAuthParams.OAUTHSCOPE.getParamName() );	
			}
			else {
				oauthScopeName =  jobj.getString( CustomOAuthParams.OAUTHSCOPE.getParamName() );
			}
			parentops = OAuthTokenManager.OAuthScopeOperation.getValue( jobj.getString( CustomOAuthParams.OPERATION_TYPE.getParamName() ));
		}catch(Exception e) {
		 
			// not encoded scope data: read it as plain "service.scope.operation"
			
			String[] scopeArr = customScopeData.split("\\.");
			// For "crm.modules.read", the service is "crm", the scope is the text between the
			// first and last dot ("modules", and "b.c" for "a.b.c.d"), and the operation comes
			// from getValue("read"). Both scope fields get the same value. A value with no dot
			// makes substring throw out of this catch block.
			parentServiceName =scopeArr[0].toLowerCase();
			oauthScopeName =customScopeData.substring(customScopeData.indexOf(".")+1, customScopeData.lastIndexOf(".")).toLowerCase();
			orgOAuthScopeName = oauthScopeName;
			parentops = OAuthTokenManager.OAuthScopeOperation.getValue(scopeArr[scopeArr.length - 1]);
			
		 }
		
	}
	
	
	@Override
	public OAuthToken getTicketObj() throws IAMException {
		// Runs before the parent lookup, so a disallowed service, scope or operation throws before
		// any token is loaded.
		isAPIAllowedForToken(); // First to check whether CustomOauth allowed for the particular service... Later if present scope is validated below
		OAuthToken oauth = super.getTicketObj();
		if(oauth != null) {

			// check for custom oauth scope, if custom oauth token 
			if(getAllowedScopesForToken().containsKey(getCachableToken())) {
				Map<String,Map<String,Object>> serviceScopeCombo = getAllowedScopesForToken().get(getCachableToken());

				if(serviceScopeCombo.containsKey(parentServiceName)) {
					Map<String,Object> scopeVsOPS =  serviceScopeCombo.get(parentServiceName);
					// The cached scope map replaces the token's scope so that isOperationAllowed
					// checks what loadTicketObj stored for this service. A failed check throws
					// INVALID_OAUTHSCOPE instead of returning null.
					oauth.setScope(scopeVsOPS);
					//isOperation is Allowed for customOAuthScope 
					if(oauth.isOperationAllowed(oauthScopeName, parentops)) {
						return oauth;
					}
					LOGGER.log(Level.SEVERE, "Allowed Scopes of token for service {0} , scope name {1}, operation type {2}, scopeMap {3}",new Object[]{parentServiceName, oauthScopeName, parentops,scopeVsOPS.toString()});
					throw new IAMSecurityException("INVALID_OAUTHSCOPE",getRequestURI(),getRemoteIp(),getHeader("Referer"));
				}

			}
		}
		return null;
	}
	
	@Override
	public OAuthToken loadTicketObj() throws IAMException {
		
		// The delegate must be given the service, portal and request, then the scope names and
		// operation, before loadTicketObj. A null tknManager, which an invalid token leaves, fails
		// here.
		tknManager.init(parentServiceName, clientPortalZaid, getRequest());
		tknManager.initRequestAttributes(oauthScopeName,orgOAuthScopeName, parentops);
		
		OAuthToken oauth = (OAuthToken) tknManager.loadTicketObj();
		OAuthTokenForService tknForService =   ((OAuthTokenForService)tknManager.loadServiceBasedInfo(oauth));
		// Without service-based info for the token, loading fails with OA107.
		if(tknForService == null) {
			throw new IAMException(IAMException.IAMErrorCode.OA107);
		}
		
		oauth.setOAuthScopeInfo(tknForService);
		
		tknManager.isAPIAllowed(oauth);
		
		// Only user-type tokens are checked against the account; a disabled account fails with
		// Z101.
		if(oauth.getZIDType() == OAuthToken.ZIDType.USER) {
			UserAccount ua = IAMProxy._getIAMInstance().getUserAPI(clientPortalZaid).getAccount( Long.parseLong(oauth.getUserZID()), IAMProxy.getCurrentServiceId());
			if(!ua.isEnabled()) {
				throw new IAMException(IAMException.IAMErrorCode.Z101, "ACCOUNT_NOT_ACTIVE");
			}
		}
		// The scope map is cached only after every check above has passed.
		saveToCacheMap(tknForService.getScopeMap().getAllData());
		return oauth;
	}
	
	
	/**
	 * Returns null because loadTicketObj calls the delegate's loadServiceBasedInfo instead.
	 */
	@Override
	protected VO loadServiceBasedInfo(VO ticketObj) throws IAMException {
		//Not using due to tknManager.loadServiceBasedInfo
		return null;
	}
	
	/**
	 * Left empty because loadTicketObj calls tknManager.isAPIAllowed directly.
	 */
	@Override 
	public void isAPIAllowed(VO ticketObj) throws IAMException {

	}

	@Override
	public void isRequestAllowed(VO ticketObj) throws IAMException {
		//using tknManager for CustomOAuth
	}

	
	@Override
	public void auditRelatedInfo(VO oauthObj) { 
		OAuthToken oauth = (OAuthToken)oauthObj;
		if(isTicketValidated()) {
			AccountsConstants.OAuthAgentAuditType oauthAuditType = AccountsConstants.OAuthAgentAuditType.custom_oauth_validate;
			try {
				IAMProxy._getIAMInstance().getOAuthAPI(clientPortalZaid).auditServerLessValidates(serviceName, oauth.getClientZID(), oauth.getClientType(), oauth.getUserZID(), 
						tknManager.getAuditableTicket(), oauthAuditType, getRemoteIp(), getHeader("User-Agent"), oauth.getZIDType().getZidTypeAsInt(), vMode, null);
			} catch (IAMException e) {
				LOGGER.log(Level.INFO, "Exception while auditing cusotm oauth token ",e);
			}
		}
	}


	@Override
	public String getCachableToken() {
		// The key is the delegate's cachable token plus "_ctm", or the raw ticket plus "_ctm" when
		// no delegate was made.
		if(this.cachableToken == null) {
			if(tknManager != null) {
				this.cachableToken = new StringBuilder(tknManager.getCachableToken()).append(getCacheableExtension()).toString();
			}
			else {
				this.cachableToken = new StringBuilder(ticket).append(getCacheableExtension()).toString();
			}
		}
		return this.cachableToken;
		
	}

	public void isAPIAllowedForToken() {
		AccountsURLRule urlRule = AccountsURLRule.getAccountsURLRule(this.rule);
		
		// When access is open to all scopes and the URL rule's type is CUSTOM, every service,
		// scope and operation passes.
		if(isApiAccessOpenForAllScopes() && urlRule.getCustomOAuthType() == CustomOAuthAPIType.CUSTOM) {
			return;
		}
		
		Map<String,Map<String,BitSet>> serviceScopeCombo = urlRule.getAllowedCustomOAuthScopesMap();
		
		// parentops.getValue() indexes the BitSet, so operation value 2 passes only if bit 2 is
		// set for this scope. A known service with an unknown scope or an unset bit gives
		// INVALID_OAUTHSCOPE, and an unknown service gives INVALID_CONFIGURATION.
		if(serviceScopeCombo.containsKey(parentServiceName)) {
			Map<String,BitSet> scopeCombo = serviceScopeCombo.get(parentServiceName);
			if(scopeCombo.containsKey(oauthScopeName)) {
				BitSet allowedOps = scopeCombo.get(oauthScopeName);
				if(allowedOps.get(parentops.getValue())) {
					return;
				}
			}
			throw new IAMSecurityException("INVALID_OAUTHSCOPE",getRequestURI(),getRemoteIp(),getHeader("Referer"));
		}
		
		throw new IAMSecurityException("INVALID_CONFIGURATION",getRequestURI(),getRemoteIp(),getHeader("Referer"));
	}

	private synchronized void saveToCacheMap(Map<String,Object> scopeMap) {
		
		Map<String,Map<String,Object>> serviceScopeCombo = null;
		
		// Merges rather than replaces: existing maps for the token and service are reused, putAll
		// overwrites same-named scopes, and the outer map is put back under the same key.
		if(getAllowedScopesForToken().containsKey(getCachableToken())) {
			serviceScopeCombo = getAllowedScopesForToken().get(getCachableToken());
		}else {
			serviceScopeCombo = new HashMap<String,Map<String,Object>>();
		}
		
		Map<String,Object> scopeVsOPS = null;
		
		if(serviceScopeCombo.containsKey(parentServiceName)) {
			scopeVsOPS= serviceScopeCombo.get(parentServiceName);
		}else {
			scopeVsOPS = new HashMap<String, Object>();
		}
		
		scopeVsOPS.putAll(scopeMap);
		serviceScopeCombo.put(parentServiceName, scopeVsOPS);
		
		getAllowedScopesForToken().put(getCachableToken(), serviceScopeCombo);
	}

	/**
	 * Builds the JSON that the three-argument constructor reads, using the same short keys. It
	 * holds the lower-cased current service name, the rule's first org scope (with "io" true) or
	 * first normal scope depending on the current token, and the operation type. The result is
	 * base64url-encoded and passed to SecurityUtil.generateSignature. An empty scope list makes
	 * get(0) throw.
	 */
	protected static String getSourceOAuthScopeHeader(ActionRule  rule) throws Exception {
		JSONObject jobj = new JSONObject();
		jobj.put( CustomOAuthParams.SERVICE_NAME.getParamName(),IAMProxy.getServiceName().toLowerCase());
		String scope;
		if(AccountsUtil.getCurrentOAuthToken().isOrgAuth()) {
			scope = (String) rule.getOrgOAuthScopeList().get(0);
			jobj.put(CustomOAuthParams.IS_ORGOAUTH.getParamName(), true);
		}
		else {
			scope = (String) rule.getOAuthScopeList().get(0);
		}
		jobj.put(CustomOAuthParams.OAUTHSCOPE.getParamName(), scope.toLowerCase());
		jobj.put( CustomOAuthParams.OPERATION_TYPE.getParamName() , rule.getOperationType() );
		return SecurityUtil.generateSignature( CodecUtil.BASE64_URL_ENCODE(jobj.toString().getBytes() ));
	}
	
	/**
	 * Short JSON keys for the scope header; the header builder and the three-argument constructor
	 * both read them from here.
	 */
	protected enum CustomOAuthParams {
		OAUTHSCOPE("os"),  // oauth scope name, normal or org oauth
		OPERATION_TYPE("op"),
		IS_ORGOAUTH("io"),// set when the scope is an org oauth scope
		SERVICE_NAME("sn");
		
		private String paramName ;
		
		CustomOAuthParams(String paramName){
			this.paramName =paramName;
		}
		
		public String getParamName() {
			return this.paramName;
		}
	}
	
	@Override
	public IAMUtil.TokenType getTokenType() {
		return tknManager.getTokenType();
	}
	@Override
	public String getCacheableExtension() {
		return CACHEBALE_EXTENSION;
	}
	/**
	 * Ignores isInvokerIAM2Used and appends the same "_ctm" suffix that getCachableToken uses.
	 */
	public static String getCachableTicketForClearCache(String token, boolean isInvokerIAM2Used) {
		return new StringBuilder(token).append(CACHEBALE_EXTENSION).toString();
	}
	
	/**
	 * Does nothing when the cache was never created. For each marker that is primitive and not
	 * API-key based, it reflectively calls that class's static
	 * getCachableTicketForClearCache(ticket, false) and adds "_ctm". It then clears the
	 * single-argument cache and this static map for that key. An exception for one class is
	 * logged, and the loop goes on to the next.
	 */
	public static void clearCache(String ticket, boolean isInvokerIAM2Used) {
		if(ALLOWED_SCOPES_FOR_TOKEN != null) {
			for(AbstractTokenManager.TokenValidationMarker cl : AbstractTokenManager.TokenValidationMarker.values()) {
				if(!cl.isPrimitive() || cl.isAPIKeyBased()) {
					continue;
				}
				try {
					Class<?> clazz = Class.forName(cl.getClassPath());
					Method method = clazz.getDeclaredMethod("getCachableTicketForClearCache", new Class[]{String.class, boolean.class});
					String cachedToken = (String) method.invoke(null, ticket, false);
					String realCachedToken = getCachableTicketForClearCache(cachedToken, false);
					clearCache(realCachedToken);
					
					ALLOWED_SCOPES_FOR_TOKEN.remove(realCachedToken);
				}catch(Exception e) {
					LOGGER.log(Level.SEVERE, "Exception while clearing static cache", e);
				}
			}
		}
	}
}
