package com.zoho.accounts.internal.oauth2;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.OAuthToken.ZIDType;
import com.adventnet.iam.OIDCAppVO;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.RESOURCE;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.oauth2.verifyinstall.OAuthVerifyInstallUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAccessGrantType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthRequestType;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.resource.Criteria;
import com.zoho.resource.Criteria.Comparator;
import com.zoho.resource.ResourceException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONException;

public class OAuth2Util {

	static final Logger LOGGER = Logger.getLogger(OAuth2Util.class.getName());

	public static OAuthClient getOAuthClientDetails (String clientZid, String oauthTokenHash , String serviceName) throws OAuthException
	{
		List<String> scpLIst =	OAuthScope.getAllOAuthScope(serviceName);
		if(scpLIst == null )
		{
			throw new OAuthException(OAuthErrorCode.invalid_scope);
		}

		Criteria scpCrt = new Criteria(RESOURCE.OAUTHACCESSTOKENSCOPES.SCOPE_ID, Comparator.IN, scpLIst);
		Criteria crt = new Criteria(RESOURCE.OAUTHACCESSTOKEN.ACCESS_TOKEN, oauthTokenHash );
		Criteria orgcrt =  new Criteria(RESOURCE.OAUTHACCESSTOKENORGINFO.SERVICE_NAME,serviceName);
		String spaceID = getOAuthGroupForAccessTokenHash(oauthTokenHash);
	
		OAuthClient client  = null;
		try
		{
			OAuthAccessToken accToken = null;
			if(clientZid == null)
			{
				// The client id is not known yet, so _@DOUBLE_SLASH@ is passed in its place.
				// One access token is fetched to find the client id associated with it.
				OAuthAccessToken toktmp = OAuthResource.getOAuthAccessTokenURI(spaceID, "_@DOUBLE_SLASH@").getQueryString().setCriteria(crt).build().GET();
				if(toktmp != null)
				{
					// refetch client again , since we have client information , so that we will not get other access tokens in response
					client = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(spaceID,toktmp.getParent().getClientId(),false);
				}
			}
			
			else
			{
				client = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(spaceID, clientZid, true);
			}
			
			if(client == null)
			{
				throw new OAuthException(OAuthErrorCode.invalid_code);
			}
			
			OIDCAppVO oidcApp = null;
			
			if(client.getZidType()==3)
			{
			
				oidcApp = com.adventnet.iam.internal.Util.appAccountVOAPI.getOIDCApp(getAppAccountOrgType(client.getParent().getOauthAppGroupId()), client.getParent().getOauthAppGroupId(),client.getZid() );
			}
			
			validateClient(false, client, ClientPortalUtil.isClientServer(),oidcApp);
			boolean fetchFromRefreshToken =true;
			boolean isRTneeded = false;
			
			// Cases fall through on purpose. APPACCOUNT_INTERNAL sets isRTneeded, USER_INTERNAL
			// may then clear fetchFromRefreshToken, and both end in the MOBILE_APP fetch. A
			// MOBILE_APP client therefore always loads its refresh token and takes scopes from it.
			switch(OAuthConstants.OAuthClientType.getClienType(client.getClientType()))
			{
				case APPACCOUNT_INTERNAL:
					isRTneeded=true;
					
				case USER_INTERNAL:
					
					String value = OAuth2Util.getClientPropertyValue(client, AccountsInternalConst.OAuthClientPropertiesConstants.OAUTH_INTERNAL_SCOPES_FETCH_FROM_CLIENT.getOAuthClientProperty());

					if(Boolean.parseBoolean(value)) {

						fetchFromRefreshToken=false;
					}

				case MOBILE_APP :


					accToken = (OAuthAccessToken) OAuthResource.getOAuthAccessTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId(), oauthTokenHash)
							.addSubResource(RESOURCE.OAUTHACCESSTOKENORGINFO.table(), orgcrt)
							.GET();
					
					if(accToken != null)
					{
						// setScopesToAccessTokenObject reads refresh token 0 when
						// fetchFromRefreshToken is true, so the refresh token must be added to the
						// client before that call.
						if(isRTneeded || fetchFromRefreshToken)
						{
							OAuthRefreshToken refToken= com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(client.getParent().getOauthAppGroupId(),client.getClientId(),accToken.getRefreshToken(),true);
							client = client.toBuilder().addOAuthRefreshToken(refToken).build();
						}
						accToken = OAuth2Util.setScopesToAccessTokenObject(accToken, client, fetchFromRefreshToken,scpLIst,serviceName);
					}

					break;
					
				// for app verify clients the customer's implementation does its own sanity checks

				case APP_VERIFY_ORG:
					
					isRTneeded=true;
				
				case APP_VERIFY_USER:

					accToken = (OAuthAccessToken) OAuthResource.getOAuthAccessTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId(), oauthTokenHash)
							.addSubResource(RESOURCE.OAUTHACCESSTOKENORGINFO.table(), orgcrt)
							.GET();

					if(accToken!= null)
					{
						String parentClient= client.getClientDomain();

						if(isRTneeded)
						{
							OAuthRefreshToken refToken= com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(client.getParent().getOauthAppGroupId(),client.getClientId(),accToken.getRefreshToken(),true);
							client = client.toBuilder().addOAuthRefreshToken(refToken).build();
						}

						OAuthMetaDataClient  oAuthMetaDataClient = OAuthVerifyInstallUtil.getClientMapping(parentClient);

						OAuthAppInterface sanityChecker = oAuthMetaDataClient.getClassImpl();

						if(sanityChecker != null)
						{

							String zid = null,zuid = null,appId = null;

							// Only one of zid or zuid is filled, chosen by the token's zid type.
							// For any other zid type, both reach validateRequest as null.
							if(accToken.getZidType() == ZIDType.USER.getZidTypeAsInt())
							{
								zuid = accToken.getUserZid();
							}
							else if(accToken.getZidType() == ZIDType.SERVICEORG.getZidTypeAsInt() || accToken.getZidType() == ZIDType.APPACCOUNT.getZidTypeAsInt()) {
								zid = accToken.getUserZid();
							}

							if(accToken.getOAuthAccessTokenOrgInfoCount() != 0)
							{
								// The loop does not break, so if several org entries match the
								// service name ignoring case, the last one's zid becomes appId.
								for(OAuthAccessToken.OAuthAccessTokenOrgInfo oInfo :accToken.getOAuthAccessTokenOrgInfoList() ) {
									if(oInfo.getServiceName().equalsIgnoreCase(serviceName)) {
										appId = oInfo.getZid();
									}
								}
							}
							
							// Integer.parseInt throws NumberFormatException if the mapped zid is
							// not numeric. That exception is not caught here.
							sanityChecker.validateRequest(Integer.parseInt(oAuthMetaDataClient.getZid()), zid, zuid, appId);
						}

						accToken = OAuthVerifyInstallUtil.setScopesForAppVerify(accToken,oAuthMetaDataClient,serviceName);
					}

					break;

				default:

					// Only this path filters scopes in the query, keeping just those whose id is
					// in scpLIst. The other paths filter scopes in setScopesToAccessTokenObject or
					// setScopesForAppVerify instead.
					accToken = (OAuthAccessToken) OAuthResource.getOAuthAccessTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId(), oauthTokenHash)
							.addSubResource(RESOURCE.OAUTHACCESSTOKENSCOPES.table(), scpCrt)
							.addSubResource(RESOURCE.OAUTHACCESSTOKENORGINFO.table(), orgcrt)
							.GET();
					if(accToken != null)
					{
						// The refresh token is attached only for org zid types that carry a valid
						// refresh token reference.
						if(ZIDType.getzidType(accToken.getZidType()).isOrgZidType() && Util.isValid(accToken.getRefreshToken()))
						{
							OAuthRefreshToken refToken= com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(client.getParent().getOauthAppGroupId(),client.getClientId(),accToken.getRefreshToken(),true);
							client = client.toBuilder().addOAuthRefreshToken(refToken).build();
						}
					}
					break;
			}

			if(accToken != null)
			{
				// A token with none of this service's scopes is rejected as invalid_scope rather
				// than returned empty.
				if(accToken.getOAuthAccessTokenScopesCount() == 0)
				{
					throw new OAuthException(OAuthErrorCode.invalid_scope);
				}
				// For user tokens, the user must still hold an access grant for this client, even
				// though the access token itself was found.
				if(ZIDType.USER.getZidTypeAsInt() == accToken.getZidType())
				{
					String zaid = CSUtil.getZAIDFromZuid(accToken.getUserZid());
					if(Accounts.getOAuthAccessGrantURI(zaid, accToken.getUserZid(), client.getClientZid()).GET() == null)
					{
						throw new OAuthException(OAuthErrorCode.unauthorized_client);
					}
				}
				return client.toBuilder().addOAuthAccessToken(accToken).build();
			}
		}
		catch (ResourceException e)
		{
			LOGGER.log(Level.WARNING,"exception while getting access token", e);
			throw new OAuthException(OAuthErrorCode.invalid_code);
		}
		
		// Reached when no access token matched the hash. client is non-null here, because a null
		// client threw earlier.
		if(client.getOAuthAccessTokenList().isEmpty())
		{
			throw new OAuthException(OAuthErrorCode.invalid_code);
		}
		return client;
	}
	

	public static OAuthClient getOAuthClientDetails(String oauthToken) throws OAuthException{

		Criteria crt = new Criteria(RESOURCE.OAUTHACCESSTOKEN.ACCESS_TOKEN, oauthToken);
		OAuthClient client  = null;
		try{
			String spaceID = getOAuthGroupForAccessTokenHash(oauthToken);

			OAuthAccessToken toktmp = OAuthResource.getOAuthAccessTokenURI(spaceID, "_@DOUBLE_SLASH@").getQueryString().setCriteria(crt).build().GET();
			if(toktmp != null)
			{
				client = (OAuthClient) OAuthResource.getOAuthClientURI(spaceID,toktmp.getParent().getClientId())
						.getQueryString()
						.setCriteria(crt)
						.addSubResource(RESOURCE.OAUTHACCESSTOKEN.table(), new Criteria(RESOURCE.OAUTHACCESSTOKEN.ACCESS_TOKEN,oauthToken))
						.build()
						.GET();
			}
			if(client != null)
			{
				// The client is fetched with only the access token matching this hash as a
				// subresource, so the first entry is that token.
				OAuthAccessToken accToken = client.getOAuthAccessTokenList().get(0);
				if(ZIDType.USER.getZidTypeAsInt() == accToken.getZidType())
				{
					String zaid = CSUtil.getZAIDFromZuid(accToken.getUserZid());
					if(Accounts.getOAuthAccessGrantURI(zaid, accToken.getUserZid(), client.getClientZid()).GET() == null)
					{
						throw new OAuthException(OAuthErrorCode.unauthorized_client);
					}
				}
			}
		}
		catch (ResourceException e)
		{
			LOGGER.log(Level.WARNING,"exception while getting access token", e);
			throw new OAuthException(OAuthErrorCode.invalid_code);
		}
		if(client == null)
		{
			throw new OAuthException(OAuthErrorCode.invalid_code);
		}
		return client;
	}
	
	public static OAuthAccessToken setScopesToAccessTokenObject(OAuthAccessToken accToken,OAuthClient client,boolean fromRefreshToken,List<String> scopesList,String serviceName) throws IAMException, OAuthException
	{

		// The builder starts from all fields of accToken. Scopes and org info found below are
		// appended to whatever the token already holds.
		OAuthAccessToken.Builder accBuilder = OAuthAccessToken.newBuilder().mergeFrom(accToken);

		if(fromRefreshToken)
		{

			OAuthRefreshToken refToken = client.getOAuthRefreshToken(0);
			for(OAuthRefreshToken.OAuthRefreshTokenScopes refScopes : refToken.getOAuthRefreshTokenScopesList())
			{
				// Only refresh-token scopes that belong to the requested service's scope list are
				// copied. For example, a refresh token with scopes A, B, C and scopesList [B]
				// yields just B.
				if(scopesList.contains(refScopes.getScopeId()))
				{
					OAuthAccessToken.OAuthAccessTokenScopes.Builder authScope =  	
							OAuthAccessToken.OAuthAccessTokenScopes.newBuilder()
							.setScopeId(refScopes.getScopeId())
							.setAllowedOperations(refScopes.getAllowedOperations());  

					accBuilder.addOAuthAccessTokenScopes(authScope);
				}
			}

			if(refToken.getOAuthRefreshTokenOrgInfoList()!=null && refToken.getOAuthRefreshTokenOrgInfoCount()>0)
			{
				for(OAuthRefreshToken.OAuthRefreshTokenOrgInfo info: refToken.getOAuthRefreshTokenOrgInfoList())
				{
					// This is an exact, case-sensitive match, unlike the ignore-case service name
					// match in the app verify path.
					if(info.getServiceName().equals(serviceName))
					{
						OAuthAccessToken.OAuthAccessTokenOrgInfo.Builder acceptedOrg = OAuthAccessToken.OAuthAccessTokenOrgInfo.newBuilder()
								.setZid(info.getZid()).setZidtype(info.getZidtype()).setServiceName(info.getServiceName());

						accBuilder.addOAuthAccessTokenOrgInfo(acceptedOrg);
					}
				}
			}

		}
		else
		{
			// Without a refresh token, scopes come from the client's own scope list, resolved as
			// an INTERNAL request for the token's user.
			List<ScopeDetails>scopeDetails= OAuthScope.getOAuthDefaultScope(accToken.getUserZid(), client.getOAuthClientScopesList(),OAuthRequestType.INTERNAL,false);
			for(ScopeDetails sc: scopeDetails)
			{
				if(scopesList.contains(sc.getScopeID()))
				{
					OAuthAccessToken.OAuthAccessTokenScopes.Builder authScope =
							OAuthAccessToken.OAuthAccessTokenScopes.newBuilder()
							.setScopeId(sc.getScopeID())
							.setAllowedOperations(sc.getOperationsAsInt());
					accBuilder.addOAuthAccessTokenScopes(authScope);

				}
			}
		}

		return accBuilder.build();
	}
	
	public static String getClientSecretForMobileClient(OAuthParams params,OAuthAccessGrantType grantType) throws ResourceException, OAuthException, IAMException {

		String key = null;
		boolean ishashed = false;

		switch(grantType)
		{
		// These two grant types look up the refresh token by its hashed form, then fall through to
		// the refresh_token handling.
		case remote_login_token:
		case enhancement_scope_token:
			ishashed=true;

		case refresh_token:
		case update_scopes_token:

			String refreshTok = params.getCode();
			OAuthRefreshToken refToken = com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(refreshTok,ishashed);
			if(refToken == null)
			{
				throw new OAuthException(OAuthErrorCode.invalid_code);
			}
			// The refresh token must belong to the client named in the request. The comparison
			// ignores case, and a mismatch is logged as SEVERE and rejected as invalid_code.
			if(!refToken.getParent().getClientId().equalsIgnoreCase(params.getClientId()))
			{
				LOGGER.log(Level.SEVERE,"RT client {0} and param client {1} mismatch for user {2}!! ",new Object[] {refToken.getParent().getClientId(),params.getClientId(),refToken.getUserZid()});
				throw new OAuthException(OAuthErrorCode.invalid_code);
			}

			if(refToken.getOAuthRefreshTokenKeyCount()>0)
			{
				for(OAuthRefreshToken.OAuthRefreshTokenKey refKey:refToken.getOAuthRefreshTokenKeyList())
				{
					// The first key named M_PRIVATE_KEY is used. If there is none, key stays null
					// and the method returns null.
					if(refKey.getKeyName().equals("M_PRIVATE_KEY"))
					{
						key=refKey.getKeyValue();
						break;
					}
				}
			}
			params.setOAuthRefreshToken(refToken);
			break;

		case authorization_code:
			String hash = params.getParameter("rt_hash");

			OAuthGrantToken grnttoken =params.getOauthGrantToken();
			String tokenHash = getTokenHash(params.getCode(),false);
			// A grant token already set on params is reused. Otherwise it is loaded by hash with
			// its scopes and org info. If the hash is null, no lookup happens and invalid_code
			// follows.
			grnttoken = grnttoken !=null?grnttoken:(tokenHash!=null?(OAuthGrantToken) OAuthResource.getOAuthGrantTokenURI(params.getOAuthClientObject().getParent().getOauthAppGroupId(),params.getClientId(),tokenHash).addSubResource(RESOURCE.OAUTHGRANTTOKENSCOPES.table())
					.addSubResource(RESOURCE.OAUTHGRANTTOKENORGINFO.table()).GET():null);
			if(grnttoken!=null)
			{
				try
				{
					OAuthGrantTokenInfo grntInfo = new OAuthGrantTokenInfo(grnttoken.getGrantTokenInfo());
					if(!hash.equalsIgnoreCase(grntInfo.getHash()))
					{
						LOGGER.log(Level.INFO ,"hash mismatch");
						throw new OAuthException(OAuthErrorCode.invalid_code);
					}
					params.setGrantTokenInfo(grntInfo);
					key = grntInfo.getSecretKey();
				}
				catch (JSONException e)
				{
					LOGGER.log(Level.WARNING,"Exception while geting hash info", e);
				}
				params.setOauthGrantToken(grnttoken);
				// deleting the grant token 	
				try
				{
					// The grant token is deleted once it has been read, so a code cannot be
					// exchanged twice. A failed delete is only logged and does not stop the
					// exchange.
					OAuthDBUtil.deleteGrantToken(params.getOAuthClientObject().getParent().getOauthAppGroupId(),params.getClientId(), grnttoken.getGrantToken(), true);
				}
				catch(Exception e)
				{
					LOGGER.log(Level.SEVERE, "Exception while deleting temporary grant token",e);
				}
			}
			else
			{
				throw new OAuthException(OAuthErrorCode.invalid_code);	
			}
			break;

		default:
			throw new OAuthException(OAuthErrorCode.unsupported_response_type);	

		}
		// The client secret is decrypted only when a key was found. Otherwise null is returned.
		if(key != null) {
			return decrypt(params.getClientSecret(),key);
		}
		return null;
	}
}
