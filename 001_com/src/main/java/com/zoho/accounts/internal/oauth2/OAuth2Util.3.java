package com.zoho.accounts.internal.oauth2;
import static com.adventnet.iam.internal.Util.USERAPI;
import static com.adventnet.iam.internal.Util.oAuthInternalAPI;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.AccountType;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.OAuthAccessTokenURI;
import com.zoho.accounts.OAuthResource.OAuthRefreshTokenURI;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthClientPropertiesConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAuditOpeation;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthRefreshTokenStatus;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthRequestType;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;
import java.util.List;

public class OAuth2Util
{
	public static String generateUserInternalRefreshToken(User user, String clientID, String[] scopes, String ipAddress, String userAgent) throws ResourceException, OAuthException, IAMException
	{
		// Zid type USER means no org info is attached, so zid -1 and soidType -1 are never read.
		// Status 1 creates the token active, so no handshake id is needed.
		return generateUserInternalRefreshToken(user, clientID, -1L, OAuthToken.ZIDType.USER, -1, scopes, ipAddress, userAgent);
	}

	public static String generateUserInternalRefreshToken(User user, String clientID, long zid, OAuthToken.ZIDType zidType, int soidType, String[] scopes, String ipAddress, String userAgent) throws ResourceException, OAuthException, IAMException
	{
		if(!Util.isValid(clientID))
		{
			throw new OAuthException(OAuthErrorCode.invalid_client);
		}
		OAuthClient authClient = oAuthInternalAPI.getOAuthClient(getOAuthGroupForClientID(clientID), clientID, false);

		return generateUserInternalRefreshToken(user, authClient, zid, zidType, soidType, scopes, null, ipAddress, userAgent, 1);
	}

	public static String generateUserInternalRefreshToken(User user, OAuthClient client, long zid, OAuthToken.ZIDType zidType, int soidType, String[] scopes, String handShakeId, String ipAddress, String userAgent, int status) throws ResourceException, OAuthException, IAMException
	{
		// Only USER_INTERNAL clients may mint user refresh tokens; a null client is also rejected
		// with invalid_client.
		if(client != null && client.getClientType() == OAuthClientType.USER_INTERNAL.getType())
		{
			return generateUserInternalRefreshToken(user, client, zid, zidType, soidType, scopes, handShakeId, ipAddress, userAgent, status, null);
		}
		throw new OAuthException(OAuthErrorCode.invalid_client);
	}

	public static String generateUserInternalRefreshToken(User user, OAuthClient client, long zid, OAuthToken.ZIDType zidType, int soidType, String[] scopes, String handShakeId, String ipAddress, String userAgent, int status, OAuthAuditOpeation operaton) throws ResourceException, OAuthException, IAMException
	{
		// Client-portal users may only use a client whose group id equals their zaid or the
		// generic CLIENT group, compared case-insensitively. On any other server they are refused
		// with invalid_request.
		String groupId = client.getParent().getOauthAppGroupId();
		boolean isclientportal=false;
		if(ClientPortalUtil.isClientAccount(user.getZaid())) {
			if(ClientPortalUtil.isClientServer() || ClientPortalUtil.isSharedClientServer()) {
				if(!groupId.equalsIgnoreCase(user.getZaid()) && !groupId.equalsIgnoreCase(AccountType.CLIENT.name())) {
					throw new OAuthException(OAuthErrorCode.invalid_client);
				}
			}else {
				throw new OAuthException(OAuthErrorCode.invalid_request);
			}
			isclientportal=true;
		}
		// A request bound to the thread overrides the passed IP and user agent, so the audit
		// records the live caller. Without a request, the passed IP goes through
		// isValidIPforOAuthAudit instead.
		if(IAMUtil.getCurrentRequest() != null) {
			ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
			userAgent = IAMUtil.getUserAgent(IAMUtil.getCurrentRequest());
		} else {
			isValidIPforOAuthAudit(ipAddress);
		}

		// The token is always stored with the USER zid type, even for APPACCOUNT or SERVICEORG
		// requests; the org appears only as org info further down.
		OAuthRefreshToken.Builder accBuilder = OAuthRefreshToken.newBuilder().setUserZid(user.getZuid()).setZidType(OAuthToken.ZIDType.USER.getZidTypeAsInt()).setIsActive(status);

		// An explicit audit operation wins; otherwise it is derived from the status.
		OAuthAuditOpeation operation = operaton != null ? operaton : OAuthRefreshTokenStatus.getAuditStatusForGeneratingRefreshToken(status, true);

		// Tokens not created active are bound to a handshake id
		if(status != 1)
		{
			if(!Util.isValid(handShakeId))
			{
				throw new IAMException(IAMException.IAMErrorCode.Z103);
			}
			// The handshake id is scoped to the client by prefixing its zid, e.g. zid 1000 and id
			// "abc" give "1000_abc". The same prefixed value is stored on the token and used later
			// as the cache key.
			handShakeId = client.getClientZid()+"_"+handShakeId;

			OAuthInternalToken auditDetials = OAuthInternalToken.newBuilder().setTokenName("handshake.id").setTokenValue(handShakeId).build();
			accBuilder.addOAuthInternalToken(auditDetials);
		}
		// Boolean.parseBoolean is false for null or any text other than "true", so scope
		// resolution runs unless the property is explicitly true. When it is true, no scopes are
		// copied onto the token.
		String value = OAuth2Util.getClientPropertyValue(client, OAuthClientPropertiesConstants.OAUTH_INTERNAL_SCOPES_FETCH_FROM_CLIENT.getOAuthClientProperty());
		if(!Boolean.parseBoolean(value))
		{
			boolean scopeCheckDone = false;
			List<ScopeDetails> scopeDetails;
			// Scopes configured on the client take precedence over the requested array and count
			// as already checked for the user. Only requested scopes go through the per-scope
			// access check below.
			if(client.getOAuthClientScopesList() != null && !client.getOAuthClientScopesList().isEmpty())
			{
				scopeDetails = OAuthScope.getOAuthDefaultScope(user.getZuid(), client.getOAuthClientScopesList(), OAuthRequestType.INTERNAL);
				scopeCheckDone = true;
			}
			else
			{
				scopeDetails = OAuthScope.getasScopeDetails(OAuthScope.getScopesDetail(scopes,false));
			}
			// Both paths must yield at least one scope, so a token is never created with an empty
			// scope list here.
			if(scopeDetails == null || scopeDetails.isEmpty())
			{
				throw new OAuthException(OAuthErrorCode.invalid_scope);
			}
			for(ScopeDetails scope : scopeDetails)
			{
				// The first scope the user cannot access aborts the whole call with
				// restricted_scope, so nothing is posted.
				if(!scopeCheckDone && !OAuthScope.isRequestedScopeAccessableToUser(user.getZuid(), scope.getScopeID(), scope.getOperationsAsInt(), scope.getScopeExposedType(), OAuthRequestType.INTERNAL))
				{
					throw new OAuthException(OAuthErrorCode.restricted_scope);
				}
				OAuthRefreshTokenScopes.Builder authScope = OAuthRefreshTokenScopes.newBuilder().setScopeId(scope.getScopeID()).setAllowedOperations(scope.getOperationsAsInt());
				accBuilder.addOAuthRefreshTokenScopes(authScope);
			}
		}
		// The approval is recorded only for tokens created active; pending tokens skip it.
		if(status == 1)
		{
			addApprovedScopeToUser(user, client.getClientZid(), null, ipAddress, userAgent);
		}
		OAuthRefreshTokenOrgInfo.Builder orgInfo = null ;
		// For app-account and service-org tokens, the zid is stored as a string together with the
		// service name of the org type. The two branches differ only in the third argument to
		// OrgType.valueOf.
		if(zidType == OAuthToken.ZIDType.APPACCOUNT)
		{
			orgInfo = OAuthRefreshTokenOrgInfo.newBuilder().setZidtype(zidType.getZidTypeAsInt()).setZid(zid+"").setServiceName(AccountsConstants.OrgType.valueOf(soidType, true, true).getServiceName());
			accBuilder.addOAuthRefreshTokenOrgInfo(orgInfo);
		}
		if(zidType == OAuthToken.ZIDType.SERVICEORG)
		{
			orgInfo = OAuthRefreshTokenOrgInfo.newBuilder().setZidtype(zidType.getZidTypeAsInt()).setZid(zid+"").setServiceName(AccountsConstants.OrgType.valueOf(soidType, true, false).getServiceName());
			accBuilder.addOAuthRefreshTokenOrgInfo(orgInfo);
		}
		OAuthRefreshTokenURI refreshTokenURI = OAuthResource.getOAuthRefreshTokenURI(groupId, client.getClientId());
		String resp = refreshTokenURI.POST(accBuilder.build()).getResourceInstance();
		// Map the handshake id to the created token
		if(handShakeId != null && BeanProxy.isCacheEnabled()) {
			MemCacheKey key = MemCacheInternalUtil.getHandShakeToTokenMapping(handShakeId);
			MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL, key, resp);
		}
		// Falls back to "AaaServer" when no current service is set.
		String remoteServiceName = (com.adventnet.iam.internal.Util.getCurrentService() != null) ? com.adventnet.iam.internal.Util.getCurrentService().getServiceName() : "AaaServer";

		// The client zid is put on the log thread-local before the audit is written.
		LogsThreadLocal.setOAuthClientZID(client.getClientZid());
		auditOAuth(
				remoteServiceName,
				client.getClientZid(),
				client.getClientType(),
				user.getZuid(),
				user.getZaid(),
				ipAddress,
				resp,
				null,
				userAgent,
				operation,
				System.currentTimeMillis(),
				null,
				isclientportal,
				-1,
				false);
		// The return value is the token read back from the URI's "Token" attribute after the POST,
		// not resp, which is used only for the cache mapping and the audit.
		return (String) refreshTokenURI.getAttribute("Token");
	}

	public static String generateInternalOrgRefreshToken(String clientID, String zid, OAuthToken.ZIDType zidType, int soidtype, String[] scopes, String zaid, String ipAddress, String userAgent) throws ResourceException, OAuthException, IAMException
    {
        if(!Util.isValid(clientID))
        {
            throw new OAuthException(OAuthErrorCode.invalid_client);
        }
        String appGroupID = getOAuthGroupForClientID(clientID);
        OAuthClient authClient = oAuthInternalAPI.getOAuthClient(appGroupID, clientID, false);

        return generateInternalOrgRefreshToken(authClient,zid,zidType,soidtype,scopes,zaid,ipAddress,userAgent,null, 1);
    }

    
    /**
     * @param zid --> Service Org or App Zid
     * @param zidType --> Service Org or App Zid Type
     */
	public static String generateInternalOrgRefreshToken(OAuthClient client, String zid, OAuthToken.ZIDType zidType, int soidtype, String[] scopes, String zaid, String ipAddress, String userAgent, String handshakeId, int status) throws ResourceException, OAuthException
    {

		// Only APPACCOUNT_INTERNAL clients are accepted. The client-portal check below uses the
		// passed zaid, since there is no user here.
		if(null != client && client.getClientType() == OAuthClientType.APPACCOUNT_INTERNAL.getType())
		{

			String appGroupID = client.getParent().getOauthAppGroupId();
			boolean isclientportal=false;
	        if(ClientPortalUtil.isClientAccount(zaid)) {
	            if(ClientPortalUtil.isClientServer() || ClientPortalUtil.isSharedClientServer()) {
	                if(!appGroupID.equalsIgnoreCase(zaid) && !appGroupID.equalsIgnoreCase(AccountType.CLIENT.name())) {
	                    throw new OAuthException(OAuthErrorCode.invalid_client);
	                }
	            }else {
	                throw new OAuthException(OAuthErrorCode.invalid_request);
	            }
	            isclientportal=true;
	        }
	        if(IAMUtil.getCurrentRequest() != null) {
	            ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
	            userAgent = IAMUtil.getUserAgent(IAMUtil.getCurrentRequest());
	        } else {
	            isValidIPforOAuthAudit(ipAddress);
	        }

			// Unlike the user path, the caller's zid type and org type are stored directly on the
			// token. No org info entries are added and no approval step runs.
			OAuthRefreshToken.Builder accBuilder = OAuthRefreshToken.newBuilder().setUserZid(zid).setZidType(zidType.getZidTypeAsInt()).setIsActive(status).setOrgType(soidtype);

			// The audit operation is always derived from the status; no override exists here.
			OAuthAuditOpeation operation =  OAuthRefreshTokenStatus.getAuditStatusForGeneratingRefreshToken(status, true);

			if(status != 1)
			{
				if(!Util.isValid(handshakeId))
				{
					throw new IAMException(IAMException.IAMErrorCode.Z103);
				}
					handshakeId = client.getClientZid()+"_"+handshakeId;
	
					OAuthInternalToken auditDetials = OAuthInternalToken.newBuilder().setTokenName("handshake.id").setTokenValue(handshakeId).build();
					accBuilder.addOAuthInternalToken(auditDetials);
				
			}
			String value = OAuth2Util.getClientPropertyValue(client, OAuthClientPropertiesConstants.OAUTH_INTERNAL_SCOPES_FETCH_FROM_CLIENT.getOAuthClientProperty());
			if(!Boolean.parseBoolean(value))
			{
					List<ScopeDetails> scopeDetails;
					boolean scopeCheckDone = false;
					if(client.getOAuthClientScopesList() != null && !client.getOAuthClientScopesList().isEmpty())
					{
						// Default client scopes are resolved against the org zid.
						scopeDetails = OAuthScope.getOAuthDefaultScope(zid, client.getOAuthClientScopesList(), OAuthRequestType.INTERNAL);
						scopeCheckDone = true;
					}
					else
					{
						scopeDetails = OAuthScope.getasScopeDetails(OAuthScope.getScopesDetail(scopes,false));
					}
					if(scopeDetails == null || scopeDetails.isEmpty())
					{
						throw new OAuthException(OAuthErrorCode.invalid_scope);
					}
					for(ScopeDetails scope : scopeDetails)
					{
						if(!scopeCheckDone && !OAuthScope.isRequestedScopeAccessableToUser(zid, scope.getScopeID(), scope.getOperationsAsInt(), scope.getScopeExposedType(), OAuthRequestType.INTERNAL))
						{
							throw new OAuthException(OAuthErrorCode.restricted_scope);
						}
						OAuthRefreshTokenScopes.Builder authScope = OAuthRefreshTokenScopes.newBuilder().setScopeId(scope.getScopeID()).setAllowedOperations(scope.getOperationsAsInt());
						accBuilder.addOAuthRefreshTokenScopes(authScope);
					}
			}
			OAuthRefreshTokenURI refreshTokenURI = OAuthResource.getOAuthRefreshTokenURI(appGroupID, client.getClientId());
			String resp = refreshTokenURI.POST(accBuilder.build()).getResourceInstance();
			if(handshakeId != null && BeanProxy.isCacheEnabled()) {
	            MemCacheKey key = MemCacheInternalUtil.getHandShakeToTokenMapping(handshakeId);
	            MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL, key, resp);
	        }
			String remoteServiceName = (com.adventnet.iam.internal.Util.getCurrentService() != null) ? com.adventnet.iam.internal.Util.getCurrentService().getServiceName() : "AaaServer";

			LogsThreadLocal.setOAuthClientZID(client.getClientZid());
			// The zaid is null, and the final flag is true, marking an org-zid token.
			auditOAuth(
	        		remoteServiceName,
	        		client.getClientZid(), 
			    	client.getClientType(), 
			    	zid,
			    	null, 
			    	ipAddress, 
			    	resp, 
			    	null,
			    	userAgent, 
			    	operation, 
			    	System.currentTimeMillis(), 
			    	null, 
			    	isclientportal,
			    	-1,
			    	true);
			return (String) refreshTokenURI.getAttribute("Token");
		}
		else
		{
			throw new OAuthException(OAuthErrorCode.invalid_client);
		}

    }
	
    /**
     * Both internal client types may exchange a refresh token. The client id is used for the group
     * lookup without a prior validity check.
     */
    public static String generateInternalAccessToken(String clientID, String zid, String refreshToken, String ipAddress, String userAgent) throws ResourceException, OAuthException, IAMException
    {
    	String appGroupID = getOAuthGroupForClientID(clientID);
        OAuthClient authClient = oAuthInternalAPI.getOAuthClient(appGroupID, clientID, false);
        if(authClient != null && ( (authClient.getClientType() == OAuthClientType.APPACCOUNT_INTERNAL.getType()) || (authClient.getClientType() == OAuthClientType.USER_INTERNAL.getType() )))
        {
            // Lookups use only the token hash, never the raw token.
            String tokenhash = getTokenHash(refreshToken, true);

            OAuthRefreshToken refToken = oAuthInternalAPI.getRefreshToken(appGroupID, clientID, tokenhash, true);
            if(refToken==null)
            {
            	// When the hash is not found under this client, a configured older client is
            	// tried, keyed by this client's zid, e.g. "oauth.internal.1000.RT.mig" for zid
            	// 1000. The old token is cloned onto this client only if its owner zid matches the
            	// given zid; otherwise the lookup still counts as not found.
            	String oldclient = AccountsConfiguration.getConfigurationValue("oauth.internal."+authClient.getClientZid() +".RT.mig" );
            	if(oldclient!=null)
            	{
            		OAuthRefreshToken oldrefToken = oAuthInternalAPI.getRefreshToken(appGroupID, oldclient, tokenhash, true);
            		if(oldrefToken!=null && zid.equalsIgnoreCase(oldrefToken.getUserZid()))
            		{
            			refToken = cloneInternalRefreshToken(authClient,oldrefToken,ipAddress,userAgent,zid);
            		}
	
            	}
            }
            if(refToken != null)
            {
                String zaid = null;
                boolean isclientportal=false;
                // An invalid zid skips the owner check; a valid one must match the token owner,
                // ignoring case.
                if(Util.isValid(zid) && !zid.equalsIgnoreCase(refToken.getUserZid())) {
                    throw new OAuthException(OAuthErrorCode.invalid_user);
                }
                // Only tokens with active status 1 can be exchanged, so handshake-pending tokens
                // are rejected.
                if(refToken.getIsActive() != 1)
                {
                	throw new OAuthException(OAuthErrorCode.inactive_refreshtoken);
                }
                // The user already on the thread-local takes precedence; otherwise the user is
                // loaded by the token's zid. A missing or inactive user is rejected with
                // invalid_user.
                if(refToken.getZidType() == 1) {
                    User createdUser = ThreadLocalObjects.getThreadLocal("user") != null ? (User)ThreadLocalObjects.getThreadLocal("user") : USERAPI.getUserFromZUID(refToken.getUserZid());
                    if(createdUser == null || !createdUser.isActive())
                    {
                        throw new OAuthException(OAuthErrorCode.invalid_user);
                    }

                    zaid = createdUser.getZaid();
                    if(ClientPortalUtil.isClientAccount(zaid)) {
                        if(ClientPortalUtil.isClientServer() || ClientPortalUtil.isSharedClientServer()) {
                            if(!appGroupID.equalsIgnoreCase(zaid) && !appGroupID.equalsIgnoreCase(AccountType.CLIENT.name())) {
                                throw new OAuthException(OAuthErrorCode.invalid_client);
                            }
                        }else {
                            throw new OAuthException(OAuthErrorCode.invalid_request);
                        }
                        isclientportal=true;
                    }
                }

                // The access token carries the owner zid, the zid type and the refresh token
                // reference; org info entries are copied one to one.
                OAuthAccessToken.Builder accBuilder = OAuthAccessToken.newBuilder().setUserZid(refToken.getUserZid()).setZidType(refToken.getZidType());
				accBuilder.setRefreshToken(refToken.getRefreshToken());
               
                List<OAuthRefreshTokenOrgInfo> orgInfo = refToken.getOAuthRefreshTokenOrgInfoList();
                for(OAuthRefreshTokenOrgInfo info: orgInfo)
    		    {
    		    	OAuthAccessTokenOrgInfo.Builder org = OAuthAccessTokenOrgInfo.newBuilder().setServiceName(info.getServiceName()).setZid(info.getZid()).setZidtype(info.getZidtype());
    		    	accBuilder.addOAuthAccessTokenOrgInfo(org);			
    		    }
                
        		LogsThreadLocal.setOAuthClientZID(authClient.getClientZid());
                // The token is posted under the refresh token's own parent group and client.
                OAuthAccessTokenURI accessTokenURI = OAuthResource.getOAuthAccessTokenURI(refToken.getParent().getOauthAppGroupId(), refToken.getParent().getClientId());
                OAuthAccessTokenURI resp = accessTokenURI.POST(accBuilder.build());
                // zaid stays null unless the token has zid type 1.
                LogsThreadLocal.encryptAndSetUserInfo(refToken.getRefreshToken(), refToken.getUserZid(), zaid);
            	String remoteServiceName = (com.adventnet.iam.internal.Util.getCurrentService() != null) ? com.adventnet.iam.internal.Util.getCurrentService().getServiceName() : "AaaServer";
                // The request values override the passed ones, but unlike the generate paths, no
                // IP check is made when there is no request.
                if(IAMUtil.getCurrentRequest() != null) {
                    ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
                    userAgent = IAMUtil.getUserAgent(IAMUtil.getCurrentRequest());
                }

                // The audit passes the refresh token hash, and the final flag follows the token's
                // zid type.
                auditOAuth(
        		remoteServiceName, 
        		authClient.getClientZid(),
                authClient.getClientType(), 
                refToken.getUserZid(), 
                zaid, 
                ipAddress, 
                resp.getResourceInstance(), 
                tokenhash, 
                userAgent, 
                OAuthAuditOpeation.GENERATE_ACCESSTOK_REFRESH, 
                System.currentTimeMillis(), 
                null, 
                isclientportal,
                -1,
                OAuthToken.ZIDType.getzidType(refToken.getZidType()).isOrgZidType());

                return (String) accessTokenURI.getAttribute("Token");
            }
            else
            {
                // An unknown token with no migrated match is reported as invalid_code.
                throw new OAuthException(OAuthErrorCode.invalid_code);
            }
        }
        else
        {
            throw new OAuthException(OAuthErrorCode.invalid_client);
        }

    }
}
