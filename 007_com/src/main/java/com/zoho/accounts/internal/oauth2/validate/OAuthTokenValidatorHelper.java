/*
 * Builds the validator object for one OAuth access token and fills scope collections that later
 * checks use. getValidator hashes the token, finds the app group from that hash, loads the stored
 * access token and its client, and requires OAuthDBUtil.checkAndDeleteOAuthToken to accept the
 * token. It then checks whether the group is a client portal group and asks
 * getNormalTokenValidator for a subclass picked from the client's zid type and client type,
 * calling init on it before returning it. The scope methods turn stored scope ids into scope names
 * with allowed operations and write them into a map and a list of OAuthScopePro entries that the
 * caller supplies.
 */
package com.zoho.accounts.internal.oauth2.validate;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.OAuthScopeProto.OAuthScopePro;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuth2Util.OAuthAppGroup;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OAuthTokenValidatorHelper 
{
	
	public static final Logger LOGGER = Logger.getLogger(OAuthTokenValidatorHelper.class.getName());
	
	/**
	 * Returns a validator already initialised with the raw token, the loaded access token, the
	 * service name, the client type and the client portal flag. A blank token, a token that the DB
	 * check rejects, or a client without a matching validator all end in an IAMException.
	 */
	public static AbstractOAuthTokenValidator getValidator(String clientZid,String oauthToken,String serviceName) throws IAMException, OAuthException
	{
		if (!Util.isValid(oauthToken)) 
		{
			throw new IAMException(IAMErrorCode.OA107);
		}
		// Tokens are looked up by hash, so the raw token is only passed on to init at the end.
		String oauthTokenHash = OAuth2Util.getTokenHash(oauthToken,false);
		boolean isServerSideRequest=false;
		/*
		 * Without both clientZid and serviceName, the client is resolved from the stored access token.
		 */
		if(IAMUtil.isValid(clientZid,serviceName))
		{
			isServerSideRequest=false;
		}
		else
		{
			isServerSideRequest=true;
		}
		// The group id comes from the hash alone, so both branches below look in the same group.
		String groupId = OAuth2Util.getOAuthGroupForAccessTokenHash(oauthTokenHash);
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken accToken;
		OAuthResourceProto.OAuthAppGroup.OAuthClient client;
		if(isServerSideRequest)
		{
			try
			{
				// No client is known yet, so the token is fetched by group and hash with a fixed
				// client segment, and the client is then read from the token's parent.
				accToken = OAuthResource.getOAuthAccessTokenURI(groupId,"_@DOUBLE_SLASH@",oauthTokenHash).GET();
			}
			catch(ResourceException e)
			{
				LOGGER.log(Level.INFO,"Exception while getting access token ",e);
				throw new IAMException(IAMErrorCode.Z101,e.getErrorMessage());
			}
			client = Util.oAuthInternalAPI.getOAuthClient(groupId, accToken.getParent().getClientId(), false);
		}
		else
		{
			Service currentService = getService(serviceName);
			// Stays -1 when the service name does not resolve, and that value is then used as the
			// org type filter below.
			int serviceOrgType = -1;
			if(currentService!=null)
			{
				// The parent app account org type wins unless it is -1, in which case the parent
				// service org type is used instead.
				serviceOrgType = currentService.getParentAppAccountOrgType()!=-1?currentService.getParentAppAccountOrgType():currentService.getParentServiceOrgType();
			}
			client = OAuth2Util.getClientfromClientZID(groupId, clientZid);
			// A null list means the service has no registered scopes and the request fails with
			// OA106.
			List<String> scpLIst = OAuthScope.getAllOAuthScope(serviceName);
			if(scpLIst==null){
				throw new IAMException(IAMErrorCode.OA106);
			}
			// These criteria limit the loaded scope and org info sub-resources to the service's
			// scopes and org type, so later scope checks see only this service's scopes.
			Criteria scpCrt = new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKENSCOPES.SCOPE_ID, Criteria.Comparator.IN,scpLIst);
			Criteria orgcrt = new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKENORGINFO.ORG_TYPE,serviceOrgType);
			try
			{
				accToken = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken) OAuthResource.getOAuthAccessTokenURI(client.getParent().getOauthAppGroupId(),client.getClientId(),oauthTokenHash).addSubResource( OAuthResource.RESOURCE.OAUTHACCESSTOKENSCOPES.table(), scpCrt).addSubResource(OAuthResource.RESOURCE.OAUTHACCESSTOKENORGINFO.table(), orgcrt).GET();
			}
			catch(ResourceException e)
			{
				LOGGER.log(Level.INFO,"Exception while getting access token ",e);
				throw new IAMException(IAMErrorCode.Z101,e.getErrorMessage());
			}
		}
		// The token is rejected with OA107 unless this call returns true.
		boolean isAccessTokenValid = OAuthDBUtil.checkAndDeleteOAuthToken(accToken);
		if(!isAccessTokenValid)
		{
			throw new IAMException(IAMErrorCode.OA107);
		}
		// Runs before the validator is built, so a client portal group on a normal server is
		// refused with A101 whatever the client type.
		boolean isClientPortal = checkForClientPortal(groupId);
		
		OAuthConstants.OAuthClientType clientType = OAuthConstants.OAuthClientType.getClienType(client.getClientType());
		AbstractOAuthTokenValidator tokenValidator = getNormalTokenValidator(client,clientType);
		
		// The validator is usable only after init, since the subclasses read the access token,
		// client type and portal flag that init stores.
		tokenValidator.init(oauthToken, accToken, serviceName, clientType, isClientPortal);
		return tokenValidator;
	}
	
	
	/**
	 * Returns true only when the group id is not a known OAuthAppGroup and ClientPortalUtil treats
	 * it as a client account.
	 */
	private static boolean checkForClientPortal(String groupId) throws IAMException
	{
		OAuthAppGroup appGroup = OAuthAppGroup.valueByGroupID(groupId, true);
		boolean isClientPortal = (appGroup == null && ClientPortalUtil.isClientAccount(groupId));
		if (isClientPortal)
		{
			//client portal groups are accepted only on the client portal server
			if(!ClientPortalUtil.isClientServer())
			{
				LOGGER.log(Level.SEVERE,"Client Portal Request Came to normal Server, parameters : groupId {0}",new Object[]{groupId});
				throw new IAMException(IAMErrorCode.A101);
			}
			
			return true;
			
		}

		return false;
	}
	
	/**
	 * A null client fails with OA105, and so does zid type 4. For zid types 1 and 5 the client
	 * type picks the class: for example, zid type 1 with MOBILE_APP gives
	 * MobileOAuthTokenValidator, and zid type 1 with any type not listed gives
	 * DefaultOAuthTokenValidator.
	 */
	public static AbstractOAuthTokenValidator getNormalTokenValidator(OAuthResourceProto.OAuthAppGroup.OAuthClient client,OAuthConstants.OAuthClientType clientType) throws IAMException,OAuthException
	{
		if(client == null)
		{
			throw new IAMException(IAMErrorCode.OA105);
		}
		switch(client.getZidType()) 
		{
			case 1:
					switch(clientType)
					{
					case APPACCOUNT_INTERNAL:
					case INTERNAL_ORG_APP:
					case EXTERNAL_ORG:
					case EXTERNAL_ORG_MOBILE:
					case EXTERNAL_ORG_DEVICE:
						return new OrgBasedTokenValidator(client);
					case SSO_MOBILEAPP:
					case MOBILE_APP:
						return new MobileOAuthTokenValidator(client);
					default:
						return new DefaultOAuthTokenValidator(client);
					}
			case 2:
			case 6:
					return new OrgBasedTokenValidator(client);
			case 3:
					return new OIDCOAuthTokenValidator(client);
			case 4:
				throw new IAMException(IAMErrorCode.OA105);
			case 5:
					switch(clientType)
					{
					case APP_VERIFY_USER:
					case APP_VERIFY_USER_APPLICATION:
					case APP_VERIFY_ORG_USER:
						return new UserInstallableTokenValidator(client);
					case APP_VERIFY_ORG:
					case APP_VERIFY_ORG_APPLICATION:
						return new OrgInstallableOAuthTokenValidator(client);
					// Agent user apps are cloned into their org's app group, so the org client
					// checks apply to the client and the user checks to the token.
					case AGENT_USER_APP:
						return new UserInstallableOAuthTokenValidator(new OrgOAuthClientValidator(client));
					default:
						break;
					}
					// Zid type 5 with a client type not listed here ends in the Z101 exception
					// below.
					break;
			default:
				break;
		}
		// Reached for any zid type not listed above and for unmatched zid type 5 client types.
		throw new IAMException(IAMErrorCode.Z101,"Should not come here ");
	}
	
	public static AbstractOAuthTokenValidator getClientPortalTokenValidator(OAuthResourceProto.OAuthAppGroup.OAuthClient client) throws IAMException
	{
		return null;
	}
	
	/**
	 * Adds only the scopes whose app name matches serviceName, ignoring case. A missing or empty
	 * scope list fails with invalid_scope. If two scopes share a name, the map keeps the last one
	 * while the list keeps both.
	 */
	public static void setScopesFromRefreshToken(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken refToken,Map<String,Object> scopeMap,List<OAuthScopePro> scopeProtoList,String serviceName) throws IAMException,OAuthException
	{
		
		List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes> refScopes = refToken.getOAuthRefreshTokenScopesList();
		
		if(refScopes == null || refScopes.isEmpty())
		{
			// Only the second half of the refresh token is logged.
			LOGGER.log(Level.SEVERE,"No scopes configured for the refresh token {0}, clientId {1}",new Object[]{refToken.getRefreshToken().substring(refToken.getRefreshToken().length()/2),refToken.getParent().getClientId()});
			throw new OAuthException(OAuthErrorCode.invalid_scope);
		}
		
		for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes sc : refScopes)
		{
			// Scope ids that no longer resolve are deleted from the refresh token. A failed delete
			// is only logged, and the loop goes on.
			OAuthScope scope = OAuthScope.getOAuthScope(sc.getScopeId());
			if(scope==null)
			{
				try {
	                OAuthResource.getOAuthRefreshTokenScopesURI(refToken.getParent().getOauthAppGroupId(),refToken.getParent().getClientId(),refToken.getRefreshToken(),sc.getScopeId()).DELETE();
                }
                catch (Exception e) {
                	LOGGER.log(Level.INFO,"Exception while deleting refresh token scopes ",e);
                }
				continue;
			}
			if(scope.getAppName().equalsIgnoreCase(serviceName))
			{
				scopeMap.put(scope.getScopeName(), sc.getAllowedOperations());
				OAuthScopePro.Builder scopeProto = OAuthScopePro.newBuilder();
				scopeProto.setScopeName(scope.getScopeName());
				scopeProto.setAllowedOperations(sc.getAllowedOperations());
				scopeProto.setScopeExposedType(scope.getScopeExposedType().getScopeExposedType());
				scopeProtoList.add(scopeProto.build());
			}
		}
	}
	
	/**
	 * A null list fails with invalid_scope, but an empty list adds nothing and does not throw.
	 * Unresolved scope ids are removed through checkAndDeleteClientDefaultScope, and only scopes
	 * of serviceName are added.
	 */
	public static void setScopesFromClient(List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes> clientScopes,Map<String,Object> scopeMap,List<OAuthScopePro> scopeProtoList,String serviceName) throws OAuthException
	{
		if(clientScopes == null )
		{
			throw new OAuthException(OAuthErrorCode.invalid_scope);
		}
		for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes sc : clientScopes)
		{
			OAuthScope scope = OAuthScope.getOAuthScope(sc.getScopeId());
			if(scope==null)
			{
				OAuthDBUtil.checkAndDeleteClientDefaultScope(sc.getParent().getOauthAppGroupId(),sc.getParent().getClientId(),sc.getScopeId());
				continue;
			}
			if(scope.getAppName().equalsIgnoreCase(serviceName))
			{
				scopeMap.put(scope.getScopeName(), sc.getAllowedOperations());
				OAuthScopePro.Builder scopeProto = OAuthScopePro.newBuilder();
				scopeProto.setScopeName(scope.getScopeName());
				scopeProto.setAllowedOperations(sc.getAllowedOperations());
				scopeProto.setScopeExposedType(scope.getScopeExposedType().getScopeExposedType());
				scopeProtoList.add(scopeProto.build());
			}
		}
	}
	
	/**
	 * Unlike the refresh token and client variants, this one adds every resolved scope with no
	 * service filter and skips unknown ids without deleting them.
	 */
	public static void getScopesFromAccessToken(Map<String,Object> scopeMap,List<OAuthScopePro> scopeProtoList,OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken accessToken) throws OAuthException
	{
		List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes> refScopes = accessToken.getOAuthAccessTokenScopesList();
		
		if(refScopes == null || refScopes.isEmpty())
		{
			LOGGER.log(Level.SEVERE,"No scopes configured for the access token {0}, clientId {1}",new Object[]{accessToken.getAccessToken().substring(accessToken.getAccessToken().length()/2),accessToken.getParent().getClientId()});
			throw new OAuthException(OAuthErrorCode.invalid_scope);
		}
		
		for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes sc : refScopes)
		{
			OAuthScope scope = OAuthScope.getOAuthScope(sc.getScopeId());
			if(scope==null)
			{
				continue;
			}
			
			scopeMap.put(scope.getScopeName(), sc.getAllowedOperations());
			OAuthScopePro.Builder scopeProto = OAuthScopePro.newBuilder();
			scopeProto.setScopeName(scope.getScopeName());
			scopeProto.setAllowedOperations(sc.getAllowedOperations());
			scopeProto.setScopeExposedType(scope.getScopeExposedType().getScopeExposedType());
			scopeProtoList.add(scopeProto.build());
			
		}
	}

	/**
	 * Keys of scopeList are passed to OAuthScope.getOAuthScope(String), and values are the allowed
	 * operations. The output map is keyed by the resolved scope name, which may differ from the
	 * input key.
	 */
	public static void getScopesFromList(Map<String,Object> scopeMap,List<OAuthScopePro> scopeProtoList,Map<String,Integer> scopeList)
	{
		for(String sc : scopeList.keySet())
		{
			OAuthScope scope = OAuthScope.getOAuthScope(sc);
			if(scope==null)
			{
				continue;
			}
			
			scopeMap.put(scope.getScopeName(), scopeList.get(sc));
			OAuthScopePro.Builder scopeProto = OAuthScopePro.newBuilder();
			scopeProto.setScopeName(scope.getScopeName());
			scopeProto.setAllowedOperations(scopeList.get(sc));
			scopeProto.setScopeExposedType(scope.getScopeExposedType().getScopeExposedType());
			scopeProtoList.add(scopeProto.build());
			
		}
	}

	/**
	 * Scopes of an installable client's token for the service: the loaded access token scopes of
	 * that service, or, when none were loaded, the scopes that the client's mapping gives the
	 * service. No scope fails with invalid_scope.
	 */
	public static void setScopesForAppVerify(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken refToken,OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[] accessTokenScopes,OAuthMetaDataClient metaDataClient,String serviceName,List<OAuthScopePro> scopeProtoList) throws OAuthException
	{
		if(accessTokenScopes == null)
		{
			Map<String,Integer> serviceScopeMap = metaDataClient.getScopeMap(serviceName);
			if(serviceScopeMap != null)
			{
				// Only the proto list is needed here, so the map is a throwaway.
				getScopesFromList(new HashMap<String,Object>(), scopeProtoList, serviceScopeMap);
			}
		}
		else
		{
			for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes sc : accessTokenScopes)
			{
				OAuthScope scope = OAuthScope.getOAuthScope(sc.getScopeId());
				if(scope != null && scope.getAppName().equalsIgnoreCase(serviceName))
				{
					OAuthScopePro.Builder scopeProto = OAuthScopePro.newBuilder();
					scopeProto.setScopeName(scope.getScopeName());
					scopeProto.setAllowedOperations(sc.getAllowedOperations());
					scopeProto.setScopeExposedType(scope.getScopeExposedType().getScopeExposedType());
					scopeProtoList.add(scopeProto.build());
				}
			}
		}
		// Checks the whole list, so entries the caller had already added also count towards
		// avoiding invalid_scope.
		if(scopeProtoList.isEmpty())
		{
			// With no refresh token, the client id for the log comes from the metadata client.
			LOGGER.log(Level.INFO,"No scopes for the service {0}, clientId {1}",new Object[]{serviceName,refToken != null ? refToken.getParent().getClientId() : metaDataClient.getClientId()});
			throw new OAuthException(OAuthErrorCode.invalid_scope);
		}
	}

	/**
	 * Looks up the service in this order: the current service when its name matches ignoring case,
	 * then by service name, then by alias. Returns null if none of the three matches.
	 */
	public static Service getService(String serviceName) throws IAMException
	{
		Service currentService = Util.getCurrentService();
		if (currentService != null && serviceName.equalsIgnoreCase(currentService.getServiceName())) 
		{
			//request is for the current service
			return currentService;
		}
		
		currentService = Util.SERVICEAPI.getService(serviceName);
		if(currentService != null)
		{
			return currentService;
		}
		return Util.SERVICEAPI.getServiceByAliasName(serviceName);
		
	}
}
