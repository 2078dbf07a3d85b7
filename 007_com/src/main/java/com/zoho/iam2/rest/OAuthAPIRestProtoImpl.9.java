package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthScopeVO;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.User;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.OAuthDeprecatedAPI;
import com.adventnet.iam.api.internal.JWPrivateKey;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.OAuthClientCategory;
import com.zoho.accounts.AccountsConstants.ScopeExposedType;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.JWT;
import com.zoho.accounts.JWTConstants;
import com.zoho.accounts.JWTConstants.HeaderClaims;
import com.zoho.accounts.JWTConstants.PayloadClaims;
import com.zoho.accounts.JWTCreator;
import com.zoho.accounts.JWTUtil.OAuthKeyUse;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.RSAlgorithm;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.JWKeysRegistry;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthDefaultScope;
import com.zoho.accounts.internal.oauth2.OAuthKeyUtil;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthTokenRevokeReason;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.resource.ResourceException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Implements the OAuth deprecated API.
 */
public class OAuthAPIRestProtoImpl extends Cacheable implements OAuthDeprecatedAPI
{
	
	private static final Logger LOGGER = Logger.getLogger(OAuthAPIRestProtoImpl.class.getName());
	/**
	 * Creates an inactive API key for the current user with the given internal API token client
	 * Scopes will be the default scopes of the client
	 *
	 * @param clientId String. The OAuth client id, must be an internal API token client
	 * @param zid Long, The zid for which this API key should behave
	 *        Used only if zidType is an org zid type, else the current user's zuid is used
	 * @param soidType int, The soid type of the given zid
	 * @param zidType ZIDType, The zidType by which this API key should behave
	 * @param description String. The API key description or purpose (optional)
	 * @return VOMap having the inactive API key and handshakeId. For ex! {"apikey":"3d02c2e#########a57c3ef1da95920ce3b", "handshakeId":"x3hsg644#########7sgb7dbg"}
	 * @throws IAMException if any of above conditions fails or if there is any exception in creating the API key
	 **/
	public VOMap<String> generateInactiveApiKeyByExternalOAuthToken(String clientId, Long zid, int soidType, OAuthToken.ZIDType zidType, String description) throws IAMException
	{
		try
		{
			User user = IAMUtil.getCurrentUser();
			if (user == null)
			{
				throw new IAMException(IAMErrorCode.U101);
			}
			
			OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
			if (!Util.isValid(client) || client.getClientType() != OAuthConstants.OAuthClientType.INTERNAL_API_TOKEN.getType())
			{
				throw new IAMException(IAMErrorCode.OA105);
			}
			
			// This runs before the handshake token is created, so a request it rejects leaves no
			// temp token behind.
			OAuth2Util.validateInactiveTokenRequest(client.getClientZid());
			
			// Validating ZID
			if(zidType.isOrgZidType()) // ORG Zid
			{
				// For org zid types, the current user is checked against the given zid before any
				// handshake or key is created.
				isUserAuthorized(zidType, soidType, zid, user.getZUID(), true);
			}
			else // USER ZID
			{
				// For user zid types, the zid and soidType passed in are ignored. The key is bound
				// to the caller's ZUID with soidType -1.
				zid = user.getZUID();
				soidType = -1;
			}
			
			OAuthDefaultScope defaultScopes = new OAuthDefaultScope(client.getOAuthClientScopesList());
			String[] scopes = defaultScopes != null ? defaultScopes.getDefaultScopes() : null;
			
			JSONObject jsonUserTempData = new JSONObject();
			jsonUserTempData.put("client_id",clientId);
			// The handshake temp token stores the client_id, with 300L as its lifetime argument.
			// The caller gets the full handshakeId, while only its reduced form is stored with the
			// API key.
			String handshakeId = CSPersistenceAPIImpl.generateTempToken(IAMUtil.getCurrentRequest(), user.getZaid(), user.getZuid(), jsonUserTempData.toString(), true, 300L, AccountsConstants.TokenType.actrefToken.name());
			String reducedHandshakeId = OAuth2Util.getReducedhandshakeID(handshakeId, false);
			int tokenStatus = 2;
			String apiToken = OAuthKeyUtil.generateApiKey(client, user, String.valueOf(zid), zidType ,soidType, scopes, IAMUtil.getCurrentRequest().getRemoteAddr(), IAMUtil.getCurrentRequest().getHeader("User-Agent"), description, reducedHandshakeId, tokenStatus);
			
			VOMap<String> tokenDetails = new VOMap();
			tokenDetails.put("handshakeId", handshakeId);
			tokenDetails.put("apikey",apiToken);
			tokenDetails.put("token_status", "inactive");
			return tokenDetails;
		}
		catch (IAMException e)
		{
			LOGGER.log(Level.WARNING, "Exception while creating inactive apikey", e);
			throw e;
		}
		catch (OAuthException e)
		{
			LOGGER.log(Level.WARNING, "Exception while creating inactive apikey", e);
			if(e.getIAMErrorCode() != null)
			{
				throw new IAMException(e.getIAMErrorCode());			
			}
			throw new IAMException(IAMErrorCode.Z101, Util.encode(e.getMessage()));
		}
		catch (ResourceException e)
		{
			LOGGER.log(Level.SEVERE, "Exception while creating inactive apikey", e);
			// A ResourceException passes on its own error code and message.
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
		}
	}

	public String getJWTForCurrentUser(VOMap<Object> headerClaims, VOMap<Object> payLoadClaims, String thirdPartyUrl) throws IAMException
	{
		boolean isValidRequest = false;
		
		// Only ticket-authenticated sessions, and OAuth tokens of mobile app or internal clients,
		// may get a JWT here. Every other token type ends in A101 before anything is built.
		if (com.adventnet.iam.IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.TICKET)
		{
			isValidRequest = true;
		}
		if (com.adventnet.iam.IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.OAUTHTOKEN)
		{
			int clientType = AccountsUtil.getCurrentOAuthToken().getClientType();
			AccountsConstants.OAuthClientCategory clientCategory = AccountsConstants.OAuthClientCategory.getOAuthClientCategory(clientType);
			if (clientCategory == AccountsConstants.OAuthClientCategory.MOBILE_APP || clientCategory == AccountsConstants.OAuthClientCategory.INTERNAL) //MobileApp and INTERNAL clients are allowed
			{
				isValidRequest = true;
			}
		}
		
		if (!isValidRequest)
		{	
			throw new IAMException(IAMErrorCode.A101);
		}
		
		// The same 300 leeway goes into the JWT and into the signing key lookup below, so change
		// both together.
		long leeway = 300L;
		
		JWTCreator.Builder jwt = JWT.getJWTBuilder();
		jwt.setAudience(thirdPartyUrl);
		jwt.setAlgorithm(JWTConstants.JWTAlgs.RS256);
		jwt.setType("JWT");
		// The authorized party is the current service's web URL. When there is no service context,
		// the IAM server URL is used instead.
		String serviceUrl = (com.adventnet.iam.internal.Util.getCurrentService() != null ? com.adventnet.iam.internal.Util.getCurrentService().getWebUrl() : IAMProxy.getIAMServerURL());
		jwt.setAuthorizedParty(serviceUrl);
		
		String email = null ;
		User user = IAMUtil.getCurrentUser();
		// A verified primary email is preferred and marked verified. Otherwise the contact email
		// is used and email_verified is set to false, even if that email is null.
		if ((email = user.getVerifiedPrimaryEmail()) != null)
		{
			jwt.setEmailVerified(true);
		}
		else
		{
			email = user.getContactEmail();
			jwt.setEmailVerified(false);
		}
		jwt.setEmail(email);
		jwt.setSubject(user.getZuid());
		jwt.setLeeway(leeway);
		
		// A caller claim that is an intrinsic payload claim rejects the whole request with JWT107
		// before anything is signed. A null or empty map adds no claims.
		if (payLoadClaims != null && !payLoadClaims.isEmpty())
		{
			Map<String,Object> payloadClaims = payLoadClaims.getAllData();
			for(String claim : payloadClaims.keySet())
			{
				if (PayloadClaims.isIntrinsicClaim(claim))
				{
					throw new IAMException(IAMErrorCode.JWT107);
				}
			}
			jwt.setClaims(payloadClaims);
		}
		
		// Header claims follow the same rule: any intrinsic header claim name fails the call with
		// JWT107.
		if (headerClaims != null && !headerClaims.isEmpty())
		{
			Map<String,Object> claims = headerClaims.getAllData();
			for(String claim : headerClaims.keySet())
			{
				if(HeaderClaims.isIntrinsicClaim(claim))
				{
					throw new IAMException(IAMErrorCode.JWT107);
				}
			}
			jwt.setHeaderClaims(claims);
		}		
		
		try
		{
			// The key id put in the header belongs to the same key that signs, so a verifier can
			// find the matching public key.
			JWPrivateKey privKey = JWKeysRegistry.getInstance(OAuth2Util.OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID(), false).getRandomPrivateKey(OAuthKeyUse.SIGNATURE ,leeway);
			jwt.setKID(privKey.getKeyId());
			RSAlgorithm alg = new RSAlgorithm(privKey.getPrivateKey());
			return jwt.build().sign(alg);
		}
		catch (ResourceException e)
		{
			LOGGER.log(Level.SEVERE, "Exception while creating jwt token", e);
			throw new IAMException(IAMErrorCode.JWT101);
		}
	}
	
	/**
	 * Unlike getJWTForCurrentUser, this method checks neither the token type nor the client
	 * category. It adds no email claims and uses the target URL as the subject.
	 */
	public String getJWTForWebhooks(VOMap<Object> headerClaims, VOMap<Object> payLoadClaims, String thirdPartyUrl) throws IAMException
	{
		long leeway = 300L;
		
		JWTCreator.Builder jwt = JWT.getJWTBuilder();
		jwt.setAudience(thirdPartyUrl);
		jwt.setAlgorithm(JWTConstants.JWTAlgs.RS256);
		jwt.setType("JWT");
		String serviceUrl = (com.adventnet.iam.internal.Util.getCurrentService() != null ? com.adventnet.iam.internal.Util.getCurrentService().getWebUrl() : IAMProxy.getIAMServerURL());
		jwt.setAuthorizedParty(serviceUrl);
		
		jwt.setSubject(thirdPartyUrl);
		jwt.setLeeway(leeway);
		
		if (payLoadClaims != null && !payLoadClaims.isEmpty())
		{
			Map<String,Object> payloadClaims = payLoadClaims.getAllData();
			for(String claim : payloadClaims.keySet())
			{
				if (PayloadClaims.isIntrinsicClaim(claim))
				{
					throw new IAMException(IAMErrorCode.JWT107);
				}
			}
			jwt.setClaims(payloadClaims);
		}
		
		if (headerClaims != null && !headerClaims.isEmpty())
		{
			Map<String,Object> claims = headerClaims.getAllData();
			for(String claim : headerClaims.keySet())
			{
				if(HeaderClaims.isIntrinsicClaim(claim))
				{
					throw new IAMException(IAMErrorCode.JWT107);
				}
			}
			jwt.setHeaderClaims(claims);
		}
		
		try
		{
			JWPrivateKey privKey = JWKeysRegistry.getInstance(OAuth2Util.OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID(), false).getRandomPrivateKey(OAuthKeyUse.SIGNATURE ,leeway);
			
			RSAlgorithm alg = new RSAlgorithm(privKey.getPrivateKey());
			jwt.setKID(privKey.getKeyId());
			return jwt.build().sign(alg);
		}
		catch (ResourceException e)
		{
			LOGGER.log(Level.SEVERE, "Exception while creating jwt token", e);
			throw new IAMException(IAMErrorCode.JWT101);
		}
	}
	
	/**
	 * get scopes of an internal client
	 * scopes whose API method no longer exists are removed from the client and left out of the response
	 * 
	 * @param clientZid the id of the scheduler internal client to retrieve its scope
	 * @param serviceName the name of the service that requested the client info
	 * @return list of OAuthScopeVO objects
	 * @throws IAMException 
	 */
	@Override
	public List<OAuthScopeVO> getInternalClientScopes(String clientZid, String serviceName) throws IAMException
	{	
		OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getAppGroupIDFromClientZID(clientZid), clientZid, true);
		if(client != null && client.getClientType() == OAuthConstants.OAuthClientType.SCHEDULER_INTERNAL.getType())
		{
			LogsThreadLocal.setOAuthClientZID(client.getClientZid());
			List<OAuthClientScopes> apiScopes = client.getOAuthClientScopesList();
			if(apiScopes != null)
			{
				List<OAuthScopeVO> scopeVOs = new ArrayList<OAuthScopeVO>();
	
				for(OAuthClientScopes sc : apiScopes)
				{
					String methodId = sc.getScopeId();
	
					try
					{
						// The scope id is read as a numeric hash of an API method. An id that does
						// not parse or resolve throws, is logged and is left out of the result.
						Method apiMethod = com.adventnet.iam.internal.APIValidator.getMethodFromHash(IAMUtil.getLong(methodId));
						if(apiMethod != null)
						{
							scopeVOs.add(new OAuthScopeVO(methodId, String.valueOf(sc.getAllowedOperations()), ScopeExposedType.INTERNAL.getScopeExposedType()));
						}
						else //method not present, delete the scope
						{
							// A scope whose method no longer exists is deleted from the client. If
							// the delete fails, it is only logged, and the scope is still omitted.
							try {
								OAuthResource.getOAuthClientScopesURI(client.getParent().getOauthAppGroupId(), client.getClientId(), methodId).DELETE();
							}catch(ResourceException e) {
								LOGGER.log(Level.WARNING, "Exception while deleting apiscope {0} from client {1}", new Object[] { methodId, client.getClientId() });
							}
						}
					}
					catch(Exception e)
					{
						LOGGER.log(Level.WARNING, "Invalid method scopeid: {0}",methodId);
					}
				}
	
				return scopeVOs;
			}
		}
		else
		{
			LOGGER.log(Level.INFO, "Invalid Scheduler Client {0}",clientZid);
			throw new IAMException(IAMErrorCode.OA105);
		}

		// Reached only for a valid scheduler client with no scope list, so the caller gets null
		// rather than an empty list.
		return null;
	}
	
	/**
	 * Get scopes description data
	 * @param scopes String array, The scopes list
	 * @return JSON object wrapping the respective scope names and their descriptions
	 * @throws IAMException if an error occurs
	 */
	public JSONObject getScopeDescription(String[] scopes) throws IAMException 
	{
		if (scopes != null) 
		{ 
			try
			{
			return OAuthScope.scopesDescriptionAsJSON(scopes, null, true);
			}
			catch (OAuthException e)
			{
				LOGGER.log(Level.SEVERE,"Exception while getting scope description",e);
			}
		}
		
		// Null comes back both for a null scopes array and when building the description fails.
		return null;
	}
	
	/**
	 * Revokes the given refresh tokens, for the internal client with given clientId
	 * Throws error if the given clientId is not for internal client
	 * Max of 10 refresh tokens can be revoked at a time
	 * 
	 * @param clientId String. The OAuth client id
	 * @param tokens String array. The OAuth refresh tokens to revoke
	 * @return VOMap object having the refresh tokens and their result. For ex! {"refToken1":"invalid_token", "refToken2":"revoked"}
	 * @throws IAMException if any of above conditions fails
	 */
	public VOMap<String> deleteRefreshTokens(String clientId, String...tokens) throws IAMException
	{
		// Limits are checked before the client lookup: a null array gives OA107 and more than 10
		// tokens give A112. An empty array returns an empty map.
		if(tokens == null)
		{
			throw new IAMException(IAMErrorCode.OA107);
		}
		else if(tokens.length > 10)
		{
			LOGGER.log(Level.INFO, "At max 10 refresh tokens can be revoked per call");
			throw new IAMException(IAMErrorCode.A112);
		}
		
		OAuthClient client = OAuth2Util.getClientFromClientID(clientId);
		if(client == null)
		{
			throw new IAMException(IAMErrorCode.OA105);
		}
		else if(OAuthClientCategory.getOAuthClientCategory(client.getClientType()) != OAuthClientCategory.INTERNAL)
		{
			throw new IAMException(IAMErrorCode.A101);
		}
		
		VOMap<String> voMap = new VOMap<String>();
		for(String token : tokens)
		{
			try
			{
				// Lookup is by token hash under this client's group and id, so a token from
				// another client comes back as invalid_token. Result keys are the raw tokens, so
				// duplicate inputs share one entry and the last result wins.
				String tokenHash = OAuth2Util.getTokenHash(token, false);
				OAuthRefreshToken refToken = OAuthResource.getOAuthRefreshTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId(), tokenHash).GET();
				if(refToken == null)
				{
					voMap.put(token, "invalid_token");
				}
				else
				{
					OAuth2Util.deleteRefreshToken(client, refToken, OAuthTokenRevokeReason.service_revoke);
					voMap.put(token, "revoked");
				}
			}
			catch (ResourceException e)
			{
				// A failure on one token does not stop the rest. That token's value in the map is
				// the resource error message.
				LOGGER.log(Level.INFO, "Exception while getting refToken, exception {0}", new Object[]{e});
				voMap.put(token, e.getErrorMessage());
			}
		}
		
		return voMap;
	}
}
