package com.zoho.accounts.internal.oauth2;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.User;
import com.adventnet.iam.security.LRUCacheMap;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.OAuthClientURI;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.OAuthResponse;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.messaging.RedisMessageHandle;
import com.zoho.resource.RedisMessageProto;
import com.zoho.resource.ResourceException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

public class OAuth2Util {

	static final Logger LOGGER = Logger.getLogger(OAuth2Util.class.getName());
	
	public static final String TOKEN_NAME = "Token";
	public static final String VERIFY_CODE = "VCode";
	public static final String ENCRYPTION_KEY_NAME = "M_PRIVATE_KEY";
	public static final String REFRESH_TOKEN_SCOPES = "REFRESH_TOKEN_SCOPES";
	public static final String LAUNCH_CONTEXT_PARAM = "l_p";
	public static final String IS_PKCE_EXCHANGE_TOKEN = "pkce_exge";
	public static final String DEFAULT_ALGORITHM = "RS256";
	public static final long JWT_EXPIRY_TIME = 2880L;
	/**
	 * Expiries in this group are in milliseconds: 2 min = 120000, 60 min = 3600000, 5 min =
	 * 300000, and 24 h = 86400000 for the auth-to-OAuth value.
	 */
	public static final long GRANT_TOKEN_EXPIRY = 1000 * 60 * 2L;
	public static final long ACCESS_TOKEN_EXPIRY = 1000 * 60 * 60L;
	public static final long DEVICE_TOKEN_EXPIRY = 1000 * 60 * 5L;
	public static final long TMP_TOKEN_EXPIRY = 1000 * 60 * 5L;
    public static final long AUTHTOOAUTH_EXPIRY = 1000 * 60 * 60 * 24L;
    public static final long AUTHTOOAUTH_FAILURE_LIMIT = 20L;
    public static final long AUTHTOOAUTH_COUNT_LOCK_DURAION = 1000 * 60 * 60L; 
    public static final long AUTHTOOAUTH_LIMIT_EXCEED_LOCK_DURAION = 1000 * 60 * 60L;
    public static final String ALLOWED_SERVICES = "allowed.services";
    public static final String SECRET_KEY = "mobile_secret_key";
    public static final String DEVICE_INFO = "mobile_device_name";
    private static final String CONFIRMATION_CODE = "confirmation_code_count";
    public static final String HANDSHAKE_ID = "handshake.id";
    public static final String SS0_ENABLE_TOKEN = "SS0_ENABLE_TOKEN";
    private static LRUCacheMap<String, Integer> oauthrpm = null;
    
    public static synchronized  void initOAuthRPM(){
    	
    	// Size and eviction count come from configuration. Rebuilding the map drops every cached
    	// RPM.
    	oauthrpm = new LRUCacheMap<String, Integer>((Integer)AccountsConfiguration.OAUTH_RPM_INJVM_SIZE.getValue(),(Integer)AccountsConfiguration.OAUTH_RPM_EVICT_COUNT.getValue(),1,TimeUnit.DAYS);  
    }
    public static int getOAuthRPM(String clientID){
    	
    	if(oauthrpm==null) {
    		initOAuthRPM();
    	}
    	// A client with no cached entry reports 0.
    	return oauthrpm.containsKey(clientID)?oauthrpm.get(clientID):0;
    }
    public static void updateOAuthRPM(String clientID,int rpm){
    	
    	if(oauthrpm==null) {
    		initOAuthRPM();
    	}
    	oauthrpm.put(clientID,rpm);
    }
    /**
     * The map is not created here, because there is nothing to remove before the first get or
     * update.
     */
    public static void removeOAuthRPM(String clientID){
    	if(oauthrpm!=null){
    		oauthrpm.remove(clientID);
    	}
    }
    /**
     * The message body is the client ID. Clearing it makes getOAuthRPM return 0 for that client
     * until updateOAuthRPM runs again.
     */
    @RedisMessageHandle
    public static void handleOAuthClientRPMClear(RedisMessageProto.IAMNotification msg) {
    	String oauthclient = (String) msg.getMessage();
		if (oauthclient != null) {
			removeOAuthRPM(oauthclient);
		}
	}
    
	public enum OAuthAppGroup{
		/**
		 * CUSTOM_ORG_SPACE holds only the "06" prefix, so valueByGroupID never matches a full
		 * custom-org group ID.
		 */
		OAUTH_SPACE("1000","oauth"), OAUTH_INTERNAL("1001","oauthinternal",true), OAUTH_MOBILEAPP("1002","oauthmobileapp"), OAUTH_ORG("1003","oauthorg",true), OAUTH_DEVICE("1004","oauthdevice"), OAUTH_ORG_EXTERNAL("1005","oauthextorg"), CUSTOM_ORG_SPACE("06",true), OAUTH_CUSTOM_SPACE("1007","oauthcustomspace"),SYSTEM("system","system") ;
		
		private final String oauthGroupID;
		private final String spaceName;
		private boolean isApiKeySpace = false;
		private boolean isCustomOrgSpace = false;
		
		private OAuthAppGroup(String oauthGroupId, String spacename) {
			this.oauthGroupID = oauthGroupId;
			this.spaceName = spacename;
		}
		/**
		 * Custom-org groups all share the space name "customorgSpace".
		 */
		private OAuthAppGroup(String oauthGroupId, boolean isCustomOrgSpace) {
			this.oauthGroupID = oauthGroupId;
			this.spaceName="customorgSpace";
			this.isCustomOrgSpace = isCustomOrgSpace;
		}
		private OAuthAppGroup(String oauthGroupId, String spacename, boolean isApiKeySpace) {
			this.isApiKeySpace = isApiKeySpace;
			this.oauthGroupID = oauthGroupId;
			this.spaceName = spacename;
		}
		public String getOAuthAppGroupID() {
			return this.oauthGroupID;
		}
		public String getSpaceName() {
			return this.spaceName;
		}

		public static OAuthAppGroup valueByGroupID(String oauthGroupId) {
			return valueByGroupID(oauthGroupId,false);
		}
		
		/**
		 * With silent set, an unknown or null ID returns null. Otherwise it throws
		 * IllegalArgumentException.
		 */
		public static OAuthAppGroup valueByGroupID(String oauthGroupId,boolean silent) {
			for (OAuthAppGroup oag : OAuthAppGroup.values()) {
				if (oag.getOAuthAppGroupID().equals(oauthGroupId)) {
					return oag;
				}
			}
			if(silent) {
				return null;
			}
			throw new IllegalArgumentException("No enum const type " + oauthGroupId);
		}
		
		/**
		 * Matching is against the constant name, case-insensitive, and not the group ID. A null or
		 * unknown name returns null.
		 */
		public static OAuthAppGroup getOAuthAppGroup(String groupName) {
			if(groupName!= null) {
				groupName = groupName.toUpperCase();
				for (OAuthAppGroup oag : OAuthAppGroup.values()) {
					if (oag.name().equals(groupName)) {
						return oag;
					}
				}	
			}
			return null;
		}
		public boolean getIsApiKeySpace() {
			return isApiKeySpace;
		}
		public boolean getIsCustomOrgSpace() {
			return isCustomOrgSpace;
		}
	}

	public static JSONObject createOAuthClient(String appgroupId,User user,String clientName,String domain,String redirectURL,OAuthConstants.OAuthRedirectType type,OAuthParams oauthParam,String remoteaddress,String uAgent) throws ResourceException, OAuthException {
		// This uses client type 1, restricted type 0, no home page and no JavaScript domains. The
		// single redirect URL is wrapped in an array.
		return createOAuthClient(appgroupId, user, clientName, domain, null, new String[]{redirectURL}, type, oauthParam.getScopesDetail(), null, 1, 0, remoteaddress, uAgent);
	}
	
	public static JSONObject createOAuthClient(String appgroupId,User user,String clientName,String domain,String redirectURL,OAuthConstants.OAuthRedirectType type,OAuthParams oauthParam,String[] trsutedJsDomains, int clientTypeInt, int restrictedTypeint,String remoteaddress,String uAgent) throws ResourceException, OAuthException {
		return createOAuthClient(appgroupId, user, clientName, domain, null, new String[]{redirectURL}, type, oauthParam.getScopesDetail(), trsutedJsDomains, clientTypeInt, restrictedTypeint, remoteaddress, uAgent);
	}
	
	public static Pattern oauthNamingAllowedNamesConstraint = null;
	public static void clearOAuthNamingPattern() {
		oauthNamingAllowedNamesConstraint = null;
	}
	
	public static boolean checkClientNamePattern(String clientName) throws OAuthException {
		if(oauthNamingAllowedNamesConstraint == null) {
			// The pattern lists names that are not allowed, and it is compiled once on first use.
			// clearOAuthNamingPattern makes the next check reload it from configuration.
			oauthNamingAllowedNamesConstraint = Pattern.compile(AccountsConfiguration.getConfiguration("oauth.client.names.not.allowed", ".*zoho.*"));
		}
		// The name is lowercased before a whole-string match, so the pattern must be written in
		// lowercase. For example, "MyZohoApp" becomes "myzohoapp", matches ".*zoho.*" and is
		// rejected.
		if(Util.isValid(clientName) && !oauthNamingAllowedNamesConstraint.matcher(clientName!=null?clientName.toLowerCase():clientName).matches()) {
			return true;
		}
		return false;
	}
	public static JSONObject createOrgOAuthClient(User user,String clientName,String domain,String[] redirectURL,List<OAuthScopeDetails> scopes,String remoteaddress,String uAgent) throws ResourceException, OAuthException {
		return createOAuthClient(OAuthAppGroup.OAUTH_ORG_EXTERNAL.getOAuthAppGroupID(), user, clientName, domain,  null, redirectURL, null, scopes,  null, OAuthConstants.OAuthClientType.EXTERNAL_ORG.getType(),AccountsInternalConst.OAuthRestrictedType.normal_client.getType(), remoteaddress, uAgent);
	}

	public static JSONObject createOAuthClient(String appgroupId,User user,String clientName,String domain,String homePageUrl,String[] redirectURL,OAuthConstants.OAuthRedirectType type,List<OAuthScopeDetails> scopes,String[] trsutedJsDomains, int clientTypeInt, int restrictedTypeint,String remoteaddress,String uAgent) throws ResourceException, OAuthException {
		
		OAuthConstants.OAuthClientType ctype = OAuthConstants.OAuthClientType.getClienType(clientTypeInt);
		int clientType = ctype.getType();
		AccountsInternalConst.OAuthRestrictedType typ = AccountsInternalConst.OAuthRestrictedType.getByType(restrictedTypeint);
		int restrictedType = typ.getType();
		if(!checkClientNamePattern(clientName)) {
			throw new OAuthException(OAuthErrorCode.client_name_not_supported);
		}
		// zid defaults to the creating user's zuid.
		OAuthClient.Builder oauth = OAuthClient.newBuilder().setCreatedBy(user.getZuid()).setZid(user.getZuid()).setClientName(clientName).setIsRestricted(restrictedType).setClientType(clientType);
		// A group ID that starts with the CUSTOM_ORG_SPACE ID "06" is a prefix plus a zid. For
		// example, "0612345" sets the client zid to "12345" instead of the creator's zuid. Any
		// other group ID beginning with "06" would be cut the same way.
		if(appgroupId.startsWith(OAuthAppGroup.CUSTOM_ORG_SPACE.getOAuthAppGroupID())) {
			oauth.setZid(appgroupId.substring(OAuthAppGroup.CUSTOM_ORG_SPACE.getOAuthAppGroupID().length()));
		}
		if(Util.isValid(domain)) {
			oauth.setClientDomain(domain);
		}
		if(Util.isValid(homePageUrl)){
			oauth.setHomePageUrl(homePageUrl);
		}
		// With no redirect type given, every redirect URL is stored as SERVER, and one type
		// applies to all URLs.
		int typeValue = type!=null ? type.getValue() : OAuthConstants.OAuthRedirectType.SERVER.getValue(); 
		if(redirectURL!=null){
			for(String r:redirectURL){
				// Entries that fail Util.isValid are skipped, not rejected.
				if(Util.isValid(r)) {
					OAuthClient.OAuthRedirectURL.Builder redirectURLBuilder = OAuthClient.OAuthRedirectURL.newBuilder().setRedirectUrl(r).setRedirectUrlApl(AccountsUtil.computeAutoPermaLink(r)).setRedirectUrlType(typeValue);
					oauth.addOAuthRedirectURL(redirectURLBuilder);
				}
			}
		}
		if(scopes != null && !scopes.isEmpty()) {
			for (OAuthScopeDetails indScope : scopes) {
				OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes.Builder scope = OAuthClient.OAuthClientScopes.newBuilder().setScopeId(indScope.getGroupID()).setScopeType(indScope.getScopeType()).setAllowedOperations(indScope.getOperationsAsInt());
				oauth.addOAuthClientScopes(scope);
			}
		}
		if(trsutedJsDomains != null) {
			for (String d : trsutedJsDomains) {
				OAuthClient.OAuthJavaScriptDomains.Builder jsDom = OAuthClient.OAuthJavaScriptDomains.newBuilder().setDomain(d).setDomainApl(AccountsUtil.computeAutoPermaLink(d));
				oauth.addOAuthJavaScriptDomains(jsDom.build());
			}
		}
		OAuthClientURI oAuthuri = OAuthResource.getOAuthClientURI(appgroupId);
		// POST returns the URI of the new client. The GET reads it back for the server-generated
		// client ID, secret and zid.
		OAuthClientURI nuri = oAuthuri.POST(oauth.build());
		OAuthClient client = nuri.GET();
		String clientZid = client.getClientZid();
		String clientID = client.getClientId();
		String clientSecret = client.getClientSecret();
		// The audit runs after the client is stored. A failure from here on leaves the client
		// already created.
		auditOAuth(client, user.getZuid(),user.getZaid(), remoteaddress, null, null, uAgent, OAuthConstants.OAuthAuditOpeation.CREATE_OAUTH_CLIENT,System.currentTimeMillis(),null);
		JSONObject jsobj = new JSONObject();
		try {
					jsobj.put("client_id", clientID);
					jsobj.put("client_secret", clientSecret);
					jsobj.put("client_zid", clientZid);
				} catch (JSONException e) {
					LOGGER.log(Level.WARNING, "Json exception ", e);
					// A JSON failure is reported as IAMException Z101 after the client has already
					// been created.
					throw new IAMException(IAMException.IAMErrorCode.Z101, e);
				}
		
		return jsobj;
	}
	
	public static OAuthResponse generateAuthorizationCode(OAuthParams oauthParams,String zuid, String zaid) throws ResourceException, IAMException {
		// The default validity is GRANT_TOKEN_EXPIRY, which is 2 minutes.
		return generateAuthorizationCode(oauthParams, zuid, zaid, GRANT_TOKEN_EXPIRY);
	}
	
	public static OAuthResponse generateAuthorizationCode(OAuthParams oauthParams,String zuid, String zaid, long validityInLong) throws ResourceException, IAMException {
		OAuthResponse response = new OAuthResponse();
		// State and redirect URI are set first so every error response still carries them.
		response.setState(oauthParams.getState());
		response.setRedirectURL(oauthParams.getRedirectUri());
		// Params validated earlier are not validated again. A validation failure is returned in
		// the response, not thrown.
		if(!oauthParams.isValidated()) {
			try {
				oauthParams.validateParams();
			} catch (OAuthException e) {
				response.setErrorMessage(e.getErrorCode());
				return response;
			}
		}
		List<ScopeDetails> scopedtails;
		try {
			List<OAuthScopeDetails> oAuthscopedtails = oauthParams.getScopesDetail();
			scopedtails = OAuthScope.getasScopeDetails(oAuthscopedtails);
		} catch (OAuthException e) {
			response.setErrorMessage(OAuthErrorCode.invalid_scope);
			return response;
		}
		// The account policy is looked up only when zaid is given.
		if(zaid != null) {
			AccountsProto.Account.Policy pol = Accounts.getPolicyURI(zaid, "API_ACCESS_ALLOWED").GET();
			if(pol != null && "true".equalsIgnoreCase(pol.getPolicyValue())) {
				response.setErrorMessage(OAuthErrorCode.access_denied_admin);
				return response;
			}
		}
		// With no zuid, the username from the request params is used.
		zuid = zuid!=null ? zuid : oauthParams.getUsername();
		if(scopedtails != null && !scopedtails.isEmpty()) {
			generateAuthorizationCode(zuid, zaid, scopedtails, response, oauthParams, validityInLong);
			response.setTokenType(OAuthConstants.OAuthTokenType.authorization_code);
		}else{
			// A null or empty scope list ends as invalid_scope, and no token type is set.
			response.setErrorMessage(OAuthErrorCode.invalid_scope);
		}
		return response;
	}
	

}
