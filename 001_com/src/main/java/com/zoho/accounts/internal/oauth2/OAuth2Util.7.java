package com.zoho.accounts.internal.oauth2;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken.ZIDType;
import com.adventnet.iam.api.internal.OAuthJWTCreator;
import com.adventnet.iam.api.internal.OIDCJWTCreator;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.OAuthAccessTokenURI;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthClientPropertiesConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAuditOpeation;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthInternalScope;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthRequestType;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.OIDCConstants.OIDCServiceBasedConfs;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.mail.MailUtil.Generator;
import com.zoho.resource.ResourceException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds OAuth access tokens from grant tokens or refresh tokens, storing, auditing and adding
 * custom claims and id tokens as the client's settings require.
 */
public class OAuth2Util {
    static final Logger LOGGER = Logger.getLogger(OAuth2Util.class.getName());

	/**
	 * Creates an access token for the given OAuth grant token. This method
	 * handles the entire process of access token generation, including
	 * persistence and audit. This performs,
	 * <ol>
	 *   <li>Removing the grant token object</li>
	 *   <li>Creating access token object</li>
	 *   <li>Saving the created access token object</li>
	 *   <li>Logging the access token generation in audit</li>
	 * </ol>
	 * 
	 * @param grnttoken The grant token for which the access token should be created
	 * 
	 * @return The created access token details
	 */
	private static JSONObject generateAccessToken(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken grnttoken, OAuthGrantTokenInfo tknInfo,  String refreshToken, OAuthParams oauthParams, long expiryTime) throws ResourceException, OAuthException {
		// Create the access token
	
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.Builder accBuilder = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.newBuilder().setUserZid(grnttoken.getUserZid()).setZidType(grnttoken.getZidType());
		// The expiry is absolute, now plus expiryTime in millis. For example, 3600000 expires one
		// hour after creation.
		accBuilder.setExpiryTime(System.currentTimeMillis() + expiryTime);
		if(Util.isValid(refreshToken))
		{
			accBuilder.setRefreshToken(refreshToken);
		}
		OIDCJWTCreator jwtCreator = null;
		switch (OAuthClientType.getClienType(oauthParams.getOAuthClientObject().getClientType())) {
		case SSO_MOBILEAPP:
			// For the mobile SSO client, a refresh token carrying the master scope skips this
			// block entirely. The stored access token then has no scopes and no org info.
			if (!(refreshToken!=null && OAuth2Util.isMasterScopePresent(getRefreshTokenObject(refreshToken)))) {
				if(grnttoken.getOAuthGrantTokenScopesList()!=null && !grnttoken.getOAuthGrantTokenScopesList().isEmpty())
				{
					List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes> scopeList = grnttoken.getOAuthGrantTokenScopesList();
					for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes scope : scopeList)
					{
						OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes.Builder  authScope = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes.newBuilder().setScopeId(scope.getScopeId()).setAllowedOperations(scope.getAllowedOperations());
						accBuilder.addOAuthAccessTokenScopes(authScope);
						// Only scopes with zero allowed operations are checked for OIDC. The
						// creator is built lazily, so it stays null when no such scope exists and
						// no id_token is added.
						if(scope.getAllowedOperations() == 0) {
							final OAuthInternalScope intScope = OAuthInternalScope.getInternalscope(scope.getScopeId());
							if(intScope.isOIDCScope()) {
								if(jwtCreator == null) {
									jwtCreator = new OIDCJWTCreator();
								}
								jwtCreator.setOIDCRelatedInfo(intScope);
							}
						}
					}
				}
				List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo> acceptedOrgs = grnttoken.getOAuthGrantTokenOrgInfoList();
				if(acceptedOrgs!=null && !acceptedOrgs.isEmpty()) {
					for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo org : acceptedOrgs) {
						OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo.Builder acceptedOrg = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo.newBuilder().setZid(org.getZid()).setZidtype(org.getZidtype()).setServiceName(org.getServiceName());
						accBuilder.addOAuthAccessTokenOrgInfo(acceptedOrg);
					}
				}		
			}
			break;
		default:
			if(grnttoken.getOAuthGrantTokenScopesList()!=null && !grnttoken.getOAuthGrantTokenScopesList().isEmpty())
			{
				
				List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes> scopeList = grnttoken.getOAuthGrantTokenScopesList();
				for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes scope : scopeList)
				{
					OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes.Builder  authScope = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes.newBuilder().setScopeId(scope.getScopeId()).setAllowedOperations(scope.getAllowedOperations());
					accBuilder.addOAuthAccessTokenScopes(authScope);
					if(scope.getAllowedOperations() == 0) {
						final OAuthInternalScope intScope = OAuthInternalScope.getInternalscope(scope.getScopeId());
						if(intScope.isOIDCScope()) {
							if(jwtCreator == null) {
								jwtCreator = new OIDCJWTCreator();
							}
							jwtCreator.setOIDCRelatedInfo(intScope);
						}
					}
				}
			}
			List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo> acceptedOrgs = grnttoken.getOAuthGrantTokenOrgInfoList();
			if(acceptedOrgs!=null && !acceptedOrgs.isEmpty()) {
				for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo org : acceptedOrgs) {
					OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo.Builder acceptedOrg = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo.newBuilder().setZid(org.getZid()).setZidtype(org.getZidtype()).setServiceName(org.getServiceName());
					accBuilder.addOAuthAccessTokenOrgInfo(acceptedOrg);
				}
			}
			break;
		}	
		// The grant token is deleted before the access token is saved, so each grant token can be
		// exchanged only once. If the POST below fails, the grant token is already gone and cannot
		// be retried.
		OAuthResource.getOAuthGrantTokenURI(grnttoken.getParent().getOauthAppGroupId(), grnttoken.getParent().getClientId(), grnttoken.getGrantToken()).DELETE();
		OAuthResource.OAuthAccessTokenURI accessTokenURI = OAuthResource.getOAuthAccessTokenURI(grnttoken.getParent().getOauthAppGroupId(), grnttoken.getParent().getClientId());
		OAuthAccessTokenURI resp = accessTokenURI.POST(accBuilder.build());

        String zaid = CSUtil.getZAIDFromZuid(grnttoken.getUserZid());
        //Audit accesstoken genaeration
        try {
            auditOAuth(oauthParams.getOAuthClientObject(), grnttoken.getUserZid(),zaid,oauthParams.getRemoteAddr(),resp.getResourceInstance(), refreshToken,oauthParams.getUserAgent(240), OAuthAuditOpeation.GENERATE_ACCESSTOK_GRANT,System.currentTimeMillis(),null,oauthParams.isClientPortal());
        }
        catch(Exception e) {
            LOGGER.log(Level.WARNING,"Exception while pushing OAuthaudit",e);
        }
        JSONObject tokenDetails = new JSONObject();
        // The token value is read from the access token URI after the POST.
        tokenDetails.put("access_token",(String)accessTokenURI.getAttribute("Token"));
        // Per-service org details and launch context input, passed on to the custom claims fetch
        JSONObject serviceBasedConfs = new JSONObject();
		// The launch service context wins over the client's configured service claims. The
		// configured ones are read only when no launch context is set.
		Object serviceConfs = OIDCJWTCreator.getLaunchServiceContext();
		if(!IAMUtil.isValid(serviceConfs))
		{
			serviceConfs = getServiceBasedClaims(oauthParams.getOAuthClientObject(),oauthParams.getOIDCApp(), OIDCServiceBasedConfs.FETCH_ACCESS_TOKEN_CUSTOM_CLAIMS);
		}	
		if(IAMUtil.isValid(serviceConfs)) {
			List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo> grntTokenInfo = grnttoken.getOAuthGrantTokenOrgInfoList();
			if(grntTokenInfo != null) {
				for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo inf:grntTokenInfo) {
					// Service names are lowercased as keys, matching the lowercased lookup in
					// fetchAndSetAccessTokenClaims. Orgs of the same service merge into one entry.
					final String serviceName = inf.getServiceName().toLowerCase();
					JSONObject jobj = null;
					if(serviceBasedConfs.has(serviceName)) {
						jobj = serviceBasedConfs.getJSONObject(serviceName);
					}	
					else {
						jobj = new JSONObject();
					}
					// Org ids go under "zid" for app account and service org types and under
					// "app_id" for application-based ones. Other types leave an entry with no id.
					if (inf.getZidtype() == ZIDType.APPACCOUNT.getZidTypeAsInt() || inf.getZidtype() == ZIDType.SERVICEORG.getZidTypeAsInt()) {
						jobj.put("zid", inf.getZid());
					} else if (inf.getZidtype() == ZIDType.APPLICATION_BASED.getZidTypeAsInt()) {
						jobj.put("app_id", inf.getZid());
					}
					serviceBasedConfs.put(serviceName, jobj);
				}
			}
			if(OIDCJWTCreator.getLaunchServiceContext() != null) {
				// The extra user input is added only when both a launch service and a launch
				// context param are present. It merges into that service's entry.
				if(tknInfo.getLaunchContextParam() != null) {
					String charmServ = OIDCJWTCreator.getLaunchServiceContext();
					JSONObject jobj = null;
					if(serviceBasedConfs.has(charmServ)) {
						jobj = serviceBasedConfs.getJSONObject(charmServ);
					}	
					else {
						jobj = new JSONObject();
					}
					jobj.put("extraUserInput",tknInfo.getLaunchContextParam());
					serviceBasedConfs.put(charmServ,jobj);
				}
			}
			// Custom claims are fetched only when some service configuration exists.
			fetchAndSetAccessTokenClaims(jwtCreator,tokenDetails,oauthParams,serviceConfs,serviceBasedConfs,grnttoken.getUserZid());
		}
		// An id_token is returned only when an OIDC scope asked for email or profile.
		if(jwtCreator != null && (jwtCreator.isEmailNeeded() || jwtCreator.isProfileNeeded())) {
			tokenDetails.put("id_token", getJWT(grnttoken.getUserZid(), oauthParams, (String)accessTokenURI.getAttribute("Token"), tknInfo.getRawAdt(), serviceBasedConfs, jwtCreator));
		}
		return tokenDetails;
	}
	
	/*
	 * This method is used to fetch Access Token claims for fetch service based/normal service based both. For fetch service based, 
	 * serviceConfs maps each service name to its claims.
	 * */
	private static void fetchAndSetAccessTokenClaims(OIDCJWTCreator jwtCreator,JSONObject tokenDetails,OAuthParams oauthParams,Object serviceConfs,JSONObject serviceBasedConf,String userZid)throws JSONException,OAuthException,ResourceException
	{
		// A JSONObject maps each service name to its claim array. Any other value is taken as a
		// single service name and fetched with no claim list.
		if(serviceConfs instanceof JSONObject) {
			//fetch_service
			JSONObject serviceVsClaims = new JSONObject(serviceConfs);
			for(final String serviceName : serviceVsClaims.keySet()) {
				final JSONArray claims = serviceVsClaims.getJSONArray(serviceName);
				JSONObject servConf = null;
				if(serviceBasedConf != null) {
				 	servConf = serviceBasedConf.optJSONObject(serviceName.toLowerCase());
				}
				JSONObject jobj = OAuthCustomClaimsConnector.getExtraClaimsForOAuthAccessToken(serviceName,servConf,oauthParams.getClientId(),userZid,claims);
				// Services that return no claims are skipped. Claim keys are copied into the
				// response, so a key already present, including access_token, is replaced.
				if(jobj == null) {
					continue;
				}
				for(final String key : jobj.keySet()) {
					tokenDetails.put(key,jobj.get(key));
				}
			}
		}
		else {
			JSONObject servConf = null;
			if(serviceConfs != null) {
				servConf = serviceBasedConf.optJSONObject((String)serviceConfs);
			}
			JSONObject customClaims = OAuthCustomClaimsConnector.getExtraClaimsForOAuthAccessToken((String)serviceConfs,servConf,oauthParams.getClientId(),userZid,null);
			if(customClaims != null) {
				for(final String key : customClaims.keySet()) {
					tokenDetails.put(key,customClaims.get(key));
				}
			}
		}
	}
	
	
	/**
	 * Creates a JWT access token for the given refresh token. This method
	 * handles the entire process of access token generation, including
	 * scope checks, persistence and audit. This performs,
	 * <ol>
	 *   <li>Setting the token scopes and org details</li>
	 *   <li>Saving an access token object when JTI is enabled for the client</li>
	 *   <li>Logging the access token generation in audit</li>
	 * </ol>
	 * 
	 * @param refreshToken The refresh token for which the access token should be created
	 * 
	 * @return The created JWT access token
	 */
	private static String generateAccessTokenByJWT(OAuthParams oauthparams, OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken refreshToken, long expiryTime) throws ResourceException, OAuthException, IAMException {
		if(refreshToken!=null && refreshToken.getOAuthRefreshTokenScopesList()== null && !refreshToken.getOAuthRefreshTokenScopesList().isEmpty())
		{
			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_scope);
		}
		boolean masterToken = false;
		OAuthJWTCreator jwtCreator = new OAuthJWTCreator();
		jwtCreator.setTokenDetails(refreshToken.getZidType(), refreshToken.getOrgType(), refreshToken.getUserZid());
		jwtCreator.setClientDetails(oauthparams.getOAuthClientObject().getClientZid(), oauthparams.getOAuthClientObject().getClientType());
		switch (OAuthClientType.getClienType(oauthparams.getOAuthClientObject().getClientType())) {
		case SSO_MOBILEAPP:
			// The master scope result is kept so the audit can record the original app client.
			masterToken = OAuth2Util.isMasterScopePresent(refreshToken);
			// The mobile SSO client must send scopes on refresh; an empty request is rejected.
			if (oauthparams.getScopes()!=null && oauthparams.getScopes().length > 0) {
				jwtCreator.setScope(OAuthScope.getasScopeDetails(oauthparams.getScopesDetail()));
			}
			else {
				throw new OAuthException(OAuthException.OAuthErrorCode.invalid_scope);// invalid scope details
			}
			break;
		// Internal clients take their scopes from the client's own scope list only when this
		// property is "true". Otherwise the case falls through into default and is handled like
		// any other client, including the refresh token org info.
		case APPACCOUNT_INTERNAL://fallthrough
		case USER_INTERNAL:
			String value = OAuth2Util.getClientPropertyValue(oauthparams.getOAuthClientObject(), OAuthClientPropertiesConstants.OAUTH_INTERNAL_SCOPES_FETCH_FROM_CLIENT.getOAuthClientProperty());
			if(Boolean.parseBoolean(value)){
				List<ScopeDetails> scopeDetails = OAuthScope.getOAuthDefaultScope(refreshToken.getUserZid(), oauthparams.getOAuthClientObject().getOAuthClientScopesList(), OAuthRequestType.INTERNAL, false);
				jwtCreator.setScope(scopeDetails);
				break;
			}
		default:
			List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes> scopeList = refreshToken.getOAuthRefreshTokenScopesList();
			// Requested scopes must all be held by the refresh token; any non-null result from the
			// missed-scope check is rejected with invalid_scope. With no scopes requested, every
			// refresh token scope is placed in the JWT.
			if(oauthparams.getScopes() !=null && oauthparams.getScopes().length > 0) {
				final List<OAuthScopeDetails> scpDetails = getMissedScopesForUser(oauthparams.getScopesDetail(), scopeList);
				if(scpDetails != null ) {
					// invalid scopes
					throw new OAuthException(OAuthException.OAuthErrorCode.invalid_scope);
				}
				jwtCreator.setScope(OAuthScope.getasScopeDetails(oauthparams.getScopesDetail()));
			}
			else {
				//set scope
				jwtCreator.setScopes(scopeList);
			}
			List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo> userAcceptedOrgs = refreshToken.getOAuthRefreshTokenOrgInfoList();
			if(userAcceptedOrgs != null && !userAcceptedOrgs.isEmpty()) {
				jwtCreator.setUserOrgInfoDetails(userAcceptedOrgs);
			}
			break;
		}				
		OAuthAuditOpeation ops = OAuthAuditOpeation.GENERATE_ACCESSTOK_REFRESH;
		// Refreshes from a new mobile SSO login with a child app id are audited under their own
		// operation.
		if (oauthparams.hasChildAppID() && (oauthparams.isNewMobileSSOLogin())) {
			ops = OAuthAuditOpeation.GENERATE_ACCESSTOK_NEW_SSO_APP_REFRESH;
		}
        String zaid = CSUtil.getZAIDFromZuid(refreshToken.getUserZid());
        String apporiginalclientZid = null;
        if(masterToken){
        	apporiginalclientZid = oauthparams.getAppOriginalClientObject() != null ? oauthparams.getAppOriginalClientObject().getClientZid(): null;  
        }

        // The refresh token value is set as the session id, tying the JWT to its refresh token.
        jwtCreator.setRefreshTokenSessionID(refreshToken.getRefreshToken());
        
        String jtiId = null;
        // An access token row is stored only when JTI is enabled for the client. Otherwise jtiId
        // stays null and the audit below records no token id.
        if(Boolean.parseBoolean(getClientPropertyValue(oauthparams.getOAuthClientObject(), OAuthClientPropertiesConstants.JTI_FOR_JWT_ENABLED.getOAuthClientProperty()))){
        	// The JTI is the generated code, a dash and the current millis in hex. For example,
        	// millis 1700000000000 gives the suffix 18bcfe56800.
        	jtiId = new StringBuilder(Generator.RandomCode.generate(30)).append('-').append(Long.toHexString(System.currentTimeMillis())).toString();
        	jwtCreator.setJTI(jtiId);
        	
        	OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.Builder accBuilder = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.newBuilder().setUserZid(refreshToken.getUserZid()).setZidType(refreshToken.getZidType());
            accBuilder.setExpiryTime(System.currentTimeMillis() + expiryTime)
                    .setRefreshToken(refreshToken.getRefreshToken())
                    .setAccessToken(jtiId);
            
            OAuthResource.getOAuthAccessTokenURI(oauthparams.getOAuthClientObject().getParent().getOauthAppGroupId(), oauthparams.getOAuthClientObject().getClientId()).POST(accBuilder.build());	
        }
        
        //Audit accesstoken generation
        auditOAuth(oauthparams.getOAuthClientObject(), refreshToken.getUserZid(), zaid,oauthparams.getRemoteAddr(), jtiId,refreshToken.getRefreshToken(),oauthparams.getUserAgent(240),ops,System.currentTimeMillis(),apporiginalclientZid,oauthparams.isClientPortal());
		// JWT access tokens are returned with a "jwt_" prefix.
		return "jwt_"+jwtCreator.buildJWT();
	}
	
}
