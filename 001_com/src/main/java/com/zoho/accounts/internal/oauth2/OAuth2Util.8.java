package com.zoho.accounts.internal.oauth2;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.OAuthToken;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.OAuthAccessTokenURI;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileUserDevice;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil.MobileDeviceDetails;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.oauth2.verifyinstall.OAuthVerifyInstallUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAuditOpeation;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthInternalScope;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.ResourceException;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class OAuth2Util
{

	static final Logger LOGGER = Logger.getLogger(OAuth2Util.class.getName());

	/**
	 * Builds an access token from a refresh token, posts it, rebinds the device record for
	 * internal mobile clients, audits the grant and returns the stored "Token" attribute.
	 */
	private static String generateAccessToken(OAuthParams oauthparams, OAuthRefreshToken refreshToken, long expiryTime) throws ResourceException, OAuthException, IAMException
	{
		if(refreshToken!=null && refreshToken.getOAuthRefreshTokenScopesList()==null && !refreshToken.getOAuthRefreshTokenScopesList().isEmpty())
		{
			throw new OAuthException(OAuthErrorCode.invalid_scope);
		}

		OAuthAccessToken.Builder accBuilder = OAuthAccessToken.newBuilder().setUserZid(refreshToken.getUserZid()).setZidType(refreshToken.getZidType());

		// expiryTime is a duration in milliseconds added to now, so 3600000 makes the token expire
		// one hour from issue.
		accBuilder.setExpiryTime(System.currentTimeMillis() + expiryTime);

		accBuilder.setRefreshToken(refreshToken.getRefreshToken());
		List<OAuthRefreshTokenScopes> scopeList = null;
		boolean masterToken=false;

		switch (OAuthClientType.getClienType(oauthparams.getOAuthClientObject().getClientType()))
		{
		case APPACCOUNT_INTERNAL:
		case USER_INTERNAL:
		case MOBILE_APP:
			break;
		case SSO_MOBILEAPP:
			// Only this branch sets masterToken, so the sub-client registration and the original
			// client zid in the audit apply only to SSO mobile apps.
			masterToken=isMasterScopePresent(refreshToken);

			// A refresh token with a master scope grants exactly the requested scopes. A master
			// token with no requested scopes is rejected, and without a master scope the refresh
			// token's scopes are copied and the request is ignored.
			if(oauthparams.getScopes()!=null && oauthparams.getScopes().length>0 && masterToken)
			{
				for(ScopeDetails sd:OAuthScope.getasScopeDetails(oauthparams.getScopesDetail()))
				{
					OAuthAccessTokenScopes authScope  = OAuthAccessTokenScopes.newBuilder().setScopeId(sd.getScopeID()).setAllowedOperations(sd.getOperationsAsInt()).build();
					accBuilder.addOAuthAccessTokenScopes(authScope);
				}
				break;
			}
			else if (masterToken)
			{
				throw new OAuthException(OAuthErrorCode.invalid_scope);
			}
			scopeList = refreshToken.getOAuthRefreshTokenScopesList();
			for(OAuthRefreshTokenScopes scope : scopeList)
			{
				OAuthAccessTokenScopes.Builder authScope  = OAuthAccessTokenScopes.newBuilder().setScopeId(scope.getScopeId()).setAllowedOperations(scope.getAllowedOperations());
				accBuilder.addOAuthAccessTokenScopes(authScope);
			}
			break;
		case APP_VERIFY_ORG:
		case APP_VERIFY_USER:
			OAuthMetaDataClient licClient = OAuthVerifyInstallUtil.getClientMapping(oauthparams.getOAuthClientObject().getClientDomain());
			if(licClient!=null)
			{
				OAuthAppInterface sanityChecker = licClient.getClassImpl();
				if(sanityChecker!=null)
				{
					if(sanityChecker!=null)
					{
						String zid=null;
						String zuid=null;
						String appId=null;
						OAuthToken.ZIDType zidType =OAuthToken.ZIDType.getzidType(refreshToken.getZidType());

						if(zidType==OAuthToken.ZIDType.USER)
						{
							zuid=refreshToken.getUserZid();
						}
						else if(refreshToken.getZidType()==OAuthToken.ZIDType.SERVICEORG.getZidTypeAsInt() || refreshToken.getZidType()==OAuthToken.ZIDType.APPACCOUNT.getZidTypeAsInt())
						{
							zid=refreshToken.getUserZid();
						}

						// appId is the zid of the org entry whose service name matches the
						// client's org type; if several match, the last one wins.
						if(refreshToken.getOAuthRefreshTokenOrgInfoCount()!=0)
						{
							OrgType oType = OrgType.valueOf(Integer.parseInt(licClient.getZid()), true, (zidType==OAuthToken.ZIDType.APPACCOUNT),(zidType==OAuthToken.ZIDType.SERVICEORG));
							if(oType==null)
							{
								// This break leaves the whole switch, so validateRequest and the
								// org info copy are both skipped and the token carries no scopes
								// or orgs.
								break;
							}
							for (OAuthRefreshTokenOrgInfo oInfo : refreshToken.getOAuthRefreshTokenOrgInfoList())
							{
								if(oInfo.getServiceName().equalsIgnoreCase(oType.getServiceName()))
								{
									appId=oInfo.getZid();
								}
							}
						}
						// Only one of zid and zuid is set, by zid type; other types pass both as
						// null. parseInt throws if the client zid is not numeric.
						sanityChecker.validateRequest(Integer.parseInt(licClient.getZid()), zid, zuid, appId);
					}

				}
				List <OAuthRefreshTokenOrgInfo> userAcceptedOrgs = refreshToken.getOAuthRefreshTokenOrgInfoList();
				if(userAcceptedOrgs!=null && !userAcceptedOrgs.isEmpty())
				{
					for (OAuthRefreshTokenOrgInfo org : userAcceptedOrgs) {
						OAuthAccessTokenOrgInfo.Builder acceptedOrg = OAuthAccessTokenOrgInfo.newBuilder()
								.setZid(org.getZid()).setZidtype(org.getZidtype())
								.setServiceName(org.getServiceName());
						accBuilder.addOAuthAccessTokenOrgInfo(acceptedOrg);
					}
				}
			}
			break;
		default:
			scopeList = refreshToken.getOAuthRefreshTokenScopesList();
			if(oauthparams.getScopes()!=null && oauthparams.getScopes().length>0)
			{
				List<OAuthScopeDetails> scpDetails =getMissedScopesForUser(oauthparams.getScopesDetail(),scopeList);
				// A null result is taken as nothing missing, so the requested scopes are granted
				// exactly as sent.
				if(scpDetails==null)
				{
					for(ScopeDetails sd:OAuthScope.getasScopeDetails(oauthparams.getScopesDetail()))
					{
						OAuthAccessTokenScopes authScope  = OAuthAccessTokenScopes.newBuilder().setScopeId(sd.getScopeID()).setAllowedOperations(sd.getOperationsAsInt()).build();
						accBuilder.addOAuthAccessTokenScopes(authScope);
					}
				}
				else if(AccountsConfiguration.getConfigurationTyped("throw.invalid.scope.on.missed.scope.cases", false))
				{
					throw new OAuthException(OAuthErrorCode.invalid_scope);
				}
				else
				{
					LOGGER.log(Level.SEVERE, "Invalid Scope sent for access token request. Client Id {0}, client type {1}, zuid of client {2}, refresh token zuid {3}", new Object[]{oauthparams.getOAuthClientObject().getClientId(), oauthparams.getOAuthClientObject().getZidType(), oauthparams.getOAuthClientObject().getZid(), refreshToken.getUserZid()});

					// Requested scopes are intersected with the refresh token's. Scopes absent
					// from the refresh token are dropped, and a scope requested twice keeps its
					// last operations. For example, refresh operations {0,1,2} and requested {1,3}
					// give {1}.
					Map<String,BitSet> itrMap =  new HashMap<String,BitSet>();

					for(ScopeDetails sd:OAuthScope.getasScopeDetails(oauthparams.getScopesDetail()))
					{
						itrMap.put(sd.getScopeID(), sd.getOperationsAsBitSet());
					}

					for(OAuthRefreshTokenScopes scope : scopeList)
					{
						if(!itrMap.containsKey(scope.getScopeId()))
						{
							continue;
						}
						BitSet refreshBitSet = AccountsUtil.toBitSet(scope.getAllowedOperations());
						BitSet giveBitset = itrMap.get(scope.getScopeId());
						refreshBitSet.and(giveBitset);//keep only the operations present in both sets
						OAuthAccessTokenScopes.Builder authScope = OAuthAccessTokenScopes.newBuilder().setScopeId(scope.getScopeId()).setAllowedOperations(AccountsUtil.toInt(refreshBitSet));
						accBuilder.addOAuthAccessTokenScopes(authScope);
					}
				}
			}
			else
			{
				// With no requested scopes the access token inherits every refresh token scope
				// unchanged.
				for(OAuthRefreshTokenScopes scope : scopeList)
				{
					OAuthAccessTokenScopes.Builder authScope  = OAuthAccessTokenScopes.newBuilder().setScopeId(scope.getScopeId()).setAllowedOperations(scope.getAllowedOperations());
					accBuilder.addOAuthAccessTokenScopes(authScope);
				}
			}

			List <OAuthRefreshTokenOrgInfo> userAcceptedOrgs = refreshToken.getOAuthRefreshTokenOrgInfoList();
			if(userAcceptedOrgs!=null && !userAcceptedOrgs.isEmpty())
			{
				for (OAuthRefreshTokenOrgInfo org : userAcceptedOrgs) {
					OAuthAccessTokenOrgInfo.Builder acceptedOrg = OAuthAccessTokenOrgInfo.newBuilder()
							.setZid(org.getZid()).setZidtype(org.getZidtype())
							.setServiceName(org.getServiceName());
					accBuilder.addOAuthAccessTokenOrgInfo(acceptedOrg);
				}
			}
			break;
		}
		// The token is stored under the refresh token's own app group and client, not under the
		// requesting client object.
		OAuthAccessTokenURI accessTokenURI = OAuthResource.getOAuthAccessTokenURI(refreshToken.getParent().getOauthAppGroupId(), refreshToken.getParent().getClientId());
		OAuthAccessTokenURI resp = accessTokenURI.POST(accBuilder.build());

		OAuthAuditOpeation ops = OAuthAuditOpeation.GENERATE_ACCESSTOK_REFRESH;
		if(oauthparams.hasChildAppID() && oauthparams.isNewMobileSSOLogin())
		{
			ops = OAuthAuditOpeation.GENERATE_ACCESSTOK_NEW_SSO_APP_REFRESH;
		}

		// Any failure in the device handling is logged and swallowed, because the access token is
		// already posted and must still be returned.
		if(OAuthClientType.getClienType(oauthparams.getOAuthClientObject().getClientType()).isInternalMobileClient())
		{
			try{
				String tokenDeviceId = refreshToken.getDeviceName();
				String appDeviceId = oauthparams.getAppDeviceId();
				boolean flag = false;
				OAuthMobileDetails mobileDetails = OAuthMobileSSOUtil.getAppDetails(oauthparams.getClientId());

				if(Util.isValid(tokenDeviceId))
				{
					try
					{
						// A stored device name that parses as JSON holds device details; anything
						// else is handled below as a plain device id.
						JSONObject deviceDetailsFromDevice = new JSONObject(tokenDeviceId);
						if(Util.isValid(appDeviceId)){
							flag = true;
							deviceDetailsFromDevice.put(MobileDeviceDetails.MDM_TOKEN.getJsonKey(), oauthparams.getHeader("X-MDM-Token"));
							// NOT_CONFIGURED means the app has no device id, so the stored one is
							// kept.
							if(!appDeviceId.equalsIgnoreCase("NOT_CONFIGURED"))
							{
								deviceDetailsFromDevice.put(MobileDeviceDetails.DEVICE_ID.getJsonKey(),appDeviceId);
							}
							tokenDeviceId = OAuthDBUtil.addOrModifyUserDevice(deviceDetailsFromDevice,mobileDetails.getDevice().getAppType());
							// The refresh token is rebound to whatever id the device store
							// returns.
							OAuthResource.getOAuthRefreshTokenURI(refreshToken.getParent().getOauthAppGroupId(), refreshToken.getParent().getClientId(), refreshToken.getRefreshToken()).PUT(OAuthRefreshToken.newBuilder().setDeviceName(tokenDeviceId).build());  
						}

					}
					catch (JSONException e) 
					{
						if(Util.isValid(appDeviceId))
						{
							flag = true;
							//token device is normal registration
							if(tokenDeviceId.equalsIgnoreCase("NOT_CONFIGURED") && appDeviceId.equalsIgnoreCase("NOT_CONFIGURED"))
							{
								tokenDeviceId = OAuthDBUtil.addOrModifyUserDevice(null, "", "",oauthparams.getHeader("X-MDM-Token"),mobileDetails.getDevice().getAppType());
								OAuthResource.getOAuthRefreshTokenURI(refreshToken.getParent().getOauthAppGroupId(), refreshToken.getParent().getClientId(), refreshToken.getRefreshToken()).PUT(OAuthRefreshToken.newBuilder().setDeviceName(tokenDeviceId).build());
								OAuthDBUtil.deleteClientFromUserDevice("NOT_CONFIGURED",refreshToken.getRefreshToken());
							}
							else if(appDeviceId.equalsIgnoreCase("NOT_CONFIGURED"))
							{
								LOGGER.log(Level.SEVERE, "Should not come here: refresh token of client : {0}",new Object[]{refreshToken.getParent().getClientId()});
							}
							else if(!tokenDeviceId.equalsIgnoreCase(appDeviceId))
							{
								LOGGER.log(Level.SEVERE, "device token from mobile app and device token of refresh token mismatch: deviceId mobileapp {0}, deviceId refreshtoken {1}",new Object[]{appDeviceId,tokenDeviceId});
								String deviceName="";
								String deviceModel ="";
								// The old device's name and model are decoded from base64 and
								// carried to the app's id before the token moves and the old
								// binding is removed.
								OAuthMobileUserDevice mobileDeviceId = OAuthDBUtil.getUserDevice(tokenDeviceId);
								if(mobileDeviceId !=null)
								{		deviceName=new String(CodecUtil.BASE64_DECODE(mobileDeviceId.getDeviceName()));
								deviceModel=new String(CodecUtil.BASE64_DECODE(mobileDeviceId.getDeviceModel()));		
								}
								OAuthDBUtil.addOrModifyUserDevice(appDeviceId,deviceName,deviceModel,oauthparams.getHeader("X-MDM-Token"),mobileDetails.getDevice().getAppType());
								OAuthResource.getOAuthRefreshTokenURI(refreshToken.getParent().getOauthAppGroupId(), refreshToken.getParent().getClientId(), refreshToken.getRefreshToken()).PUT(OAuthRefreshToken.newBuilder().setDeviceName(appDeviceId).build());

								OAuthDBUtil.deleteClientFromUserDevice(tokenDeviceId,refreshToken.getRefreshToken());
								tokenDeviceId = appDeviceId;					
							}
						}
					} 
					// flag is set only when the app sent a device id, so client access is recorded
					// only then.
					if(flag)
					{
						OAuthDBUtil.addAccessedClientsToUserDevice(tokenDeviceId, oauthparams.getOAuthClientObject(), refreshToken.getRefreshToken(), refreshToken.getUserZid());
						if(masterToken && !oauthparams.getAppOriginalClientID().equals(oauthparams.getClientId()))
						{
							OAuthDBUtil.addOrDeleteSubClientForOneAuthApp(tokenDeviceId,refreshToken.getUserZid(), oauthparams.getOAuthClientObject().getClientZid(), oauthparams.getAppOriginalClientID(), true);//isAdd=true
						}
					}
					// The resolved id is written back even when flag is false, as long as the
					// token had a device name.
					oauthparams.setAppDeviceId(tokenDeviceId);
				}
			}catch(Exception e)
			{
				LOGGER.log(Level.WARNING,null,e);
			}
		}
		String zaid = CSUtil.getZAIDFromZuid(refreshToken.getUserZid());
		String apporiginalclientZid = null;
		// The original client zid is audited only for master tokens and stays null when no
		// original client object is present.
		if(masterToken) {
			apporiginalclientZid = oauthparams.getAppOriginalClientObject() != null ? oauthparams.getAppOriginalClientObject().getClientZid() : null ;
		}
		auditOAuth(oauthparams.getOAuthClientObject(), refreshToken.getUserZid(), zaid, oauthparams.getRemoteAddr(), resp.getResourceInstance(), refreshToken.getRefreshToken(), oauthparams.getUserAgent(240), ops, System.currentTimeMillis(), apporiginalclientZid, oauthparams.isClientPortal());
		// The token string is read from the URI the POST was made on, not from the response.
		return (String) accessTokenURI.getAttribute("Token");
	}

	/**
	 * Null-safe: returns true if any refresh token scope is a master scope, and false for a null
	 * token or an empty scope list.
	 */
	public static boolean isMasterScopePresent(OAuthRefreshToken refToken) {
		if(refToken != null)
		{	
			List<OAuthRefreshTokenScopes> tknScopes = refToken.getOAuthRefreshTokenScopesList();
			if(tknScopes != null && !tknScopes.isEmpty())
			{
				for(OAuthRefreshTokenScopes sc : tknScopes)
				{
					if(OAuthInternalScope.isMasterScope(sc.getScopeId())){						
						return true;
					}
				}
			}
		}
		return false;

	}

	public static OAuthAccessToken getOAuthAccessToken(String clientID, String accessToken) throws ResourceException {
		// Tokens are stored by hash, so the raw token is hashed before lookup.
		accessToken = getTokenHash(accessToken, true);
		return OAuthResource.getOAuthAccessTokenURI(getOAuthGroupForClientID(clientID), clientID, accessToken).GET();
	}

}
