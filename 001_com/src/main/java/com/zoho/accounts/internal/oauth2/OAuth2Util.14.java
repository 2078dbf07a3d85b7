package com.zoho.accounts.internal.oauth2;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken.ZIDType;
import com.adventnet.iam.OAuthTokenManager.OAuthScopeOperation;
import com.adventnet.iam.User;
import com.adventnet.iam.api.internal.OIDCJWTCreator;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto.Account.Policy;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.OAuthAccessTokenURI;
import com.zoho.accounts.OAuthResource.OAuthRefreshTokenURI;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.OAuthResponse;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAuditOpeation;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthInternalScope;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthRequestType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthTokenRevokeReason;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.OIDCConstants.OIDCServiceBasedConfs;
import com.zoho.accounts.internal.util.Util;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.resource.util.RESTConstants.HTTPHeader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class OAuth2Util 
{
	static final Logger LOGGER = Logger.getLogger(OAuth2Util.class.getName());
		
	/**
	 * For SSO mobile app clients the refresh token is removed only when no device row holds it or
	 * that row was deleted first; a token held by the primary device is kept and false is
	 * returned. Other client types always go on to the delete.
	 */
	public static boolean deleteMobileRefreshToken(OAuthClient oauthclient,OAuthRefreshToken ort,User user) throws ResourceException, IAMException
	{

		// The USER_ZID criteria limits the delete to a token owned by this user.
		OAuthRefreshTokenURI resultUri = OAuthResource.getOAuthRefreshTokenURI(ort.getParent().getOauthAppGroupId(),ort
				.getParent().getClientId(), ort.getRefreshToken()).getQueryString().setCriteria(new Criteria(
				OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, user.getZuid())).build();
		resultUri.addHeader(HTTPHeader.AUDITING_DONE, "true");
		boolean result = false;
		if(oauthclient.getClientType() == OAuthClientType.SSO_MOBILEAPP.getType())
		{
			URI deviceURI = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid());
			deviceURI.getQueryString().setCriteria(
			new Criteria(Accounts.RESOURCE.USERDEVICE.REFRESH_TOKEN, ort.getRefreshToken()));
			UserDevice userdevice = (UserDevice) deviceURI.GET();
			result = userdevice == null ? true : (userdevice.getIsPrimary() ? false : deviceURI.DELETE());
		} else
		{
			result = true;
		}
		if (result)
		{
			resultUri.DELETE();
			// With no current request, the audit records "local" and "UNKNOWN".
			String ipAddress = IAMUtil.getCurrentRequest() != null ? IAMUtil.getRemoteUserIPAddress(IAMUtil
					.getCurrentRequest()) : "local";
			String uAgent = IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getHeader("User-Agent")
					: "UNKNOWN";
			auditOAuth(oauthclient, user.getZuid(), user.getZaid(), ipAddress, ort.getRefreshToken(),
					OAuthTokenRevokeReason.user_revoked.getReason(), uAgent, OAuthAuditOpeation.DELETE_REFRESH,
					System.currentTimeMillis(), null);
		}
		return result;
	}

	public static boolean isSelfClientSupport(OAuthClient cli)
	{
		if (cli != null && OAuthConstants.OAuthClientType.getClienType(cli.getClientType()).isSelfClientSupported())
		{
			return true;
		}
		return false;
	}


	
	public static OAuthResponse generateAccessForClientSideOAuth(OAuthParams oauthParams, String zuid,
			String zaid, long validityInLong) throws ResourceException, IAMException 
	{
		return generateAccessForClientSideOAuth(oauthParams, zuid, zaid, validityInLong, null);
	}
	
	/**
	 * OAuthException failures are returned as an error code in the response, never thrown;
	 * ResourceException and IAMException still propagate.
	 */
	public static OAuthResponse generateAccessForClientSideOAuth(OAuthParams oauthParams, String zuid,
			String zaid, long validityInLong, String[] approvedorgs) throws ResourceException, IAMException 
	{
		OAuthResponse response = new OAuthResponse();
		response.setState(oauthParams.getState());
		response.setRedirectURL(oauthParams.getRedirectUri());

		if (!oauthParams.isValidated())
		{
			try
			{
				oauthParams.validateParams();
			} catch (OAuthException e)
			{
				response.setErrorMessage(e.getErrorCode());
				return response;
			}
		}
		List<ScopeDetails> scopedtails;
		try
		{
			List<OAuthScopeDetails> oAuthscopedtails = oauthParams.getScopesDetail();
			scopedtails = OAuthScope.getasScopeDetails(oAuthscopedtails);
		} catch (OAuthException e)
		{
			response.setErrorMessage(OAuthException.OAuthErrorCode.invalid_scope);
			return response;
		}

		// API Access Allowed
		Policy pol =Accounts.getPolicyURI(zaid, "API_ACCESS_ALLOWED").GET();

		// A policy value of "true", in any case, ends the request with access_denied_admin before
		// any token is made.
		if(pol!=null && "true".equalsIgnoreCase(pol.getPolicyValue())){
			response.setErrorMessage(OAuthException.OAuthErrorCode.access_denied_admin);
			return response;
		}

		// Falls back to the request's username when no zuid is passed.
		zuid=zuid!=null?zuid:oauthParams.getUsername();
		if (scopedtails != null)
		{
			try
			{
				// access_token and id_token are moved out of the JSON; whatever is left is sent as
				// extra claims only when not empty.
				JSONObject tokenDetails = generateAccessToken(scopedtails, oauthParams, zuid,approvedorgs);
				response.setCode(tokenDetails.getString("access_token"));
				tokenDetails.remove("access_token");
				if(tokenDetails.has("id_token")) {
					response.setJWT(tokenDetails.getString("id_token"));
					tokenDetails.remove("id_token");
				}
				if(tokenDetails.length()>0) {
					response.setExtraClaims(tokenDetails);
				}
				response.setScopeList(oauthParams.getApprovedScopeAsString());
				// Narrowed to int, so 3600 stays 3600, but values above Integer.MAX_VALUE wrap.
				response.setExpires(Long.valueOf(validityInLong).intValue());
			} catch (OAuthException e)
			{
				response.setErrorMessage(e.getErrorCode());
				return response;
			}
		} else
		{
			response.setErrorMessage(OAuthException.OAuthErrorCode.invalid_scope);
		}
		return response;
	}
	
	/**
	 * Every requested scope must be accessible to the user; one restricted scope throws
	 * restricted_scope and nothing is posted or audited.
	 */
	private static JSONObject generateAccessToken(List<ScopeDetails> scopes, OAuthParams oauthParams, String userZid,String[] approvedorgs)
			throws ResourceException, OAuthException, IAMException 
	{
		OAuthAccessToken.Builder accBuilder = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.newBuilder()
		.setUserZid(userZid)
		.setZidType(ZIDType.USER.getZidTypeAsInt());
		List<String> servicesWithNoOrgs = new ArrayList<String>();
		
		if(approvedorgs != null) 
		{
			RequestOAuthOrgInfo orgInf = getOrgInfo(oauthParams, approvedorgs, userZid);
			// Holds the raw approved-org entries that were not of the form service.zid; scopes of
			// those services are left out of the token.
			servicesWithNoOrgs = orgInf.getExcludedService();
			List<OAuthTokenOrgInfo> tokOrg = orgInf.getOrgInfo();
			for(OAuthTokenOrgInfo oat:tokOrg) 
			{
				OAuthAccessTokenOrgInfo.Builder grntTokenorgInfo = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo.newBuilder().setServiceName(oat.getServiceName()).setZid(oat.getZid()).setZidtype(oat.getZidType()) ;
				accBuilder.addOAuthAccessTokenOrgInfo(grntTokenorgInfo);
			}
		}
		OIDCJWTCreator jwtCreator = null;
		for (ScopeDetails scope : scopes)
		{
			if(OAuthScope.isRequestedScopeAccessableToUser(userZid, scope.getScopeID(),
					scope.getOperationsAsInt(), scope.getScopeExposedType(), OAuthRequestType.EXTERNAL))
			{
				// Checked after the accessibility test, so a restricted scope throws even when its
				// service is excluded.
				if(servicesWithNoOrgs.contains(scope.getServiceName())) 
				{
					continue;
				}
				// Operations of 0 mark an internal scope; OIDC ones are gathered into one lazily
				// created JWT creator.
				if(scope.getOperationsAsInt() == 0) {
					OAuthInternalScope intScope = OAuthInternalScope.getInternalscope(scope.getScope());
					if(intScope.isOIDCScope()) {
						if(jwtCreator==null) {
							jwtCreator = new OIDCJWTCreator();
						}
						jwtCreator.setOIDCRelatedInfo(intScope);
					}
				}
				OAuthAccessTokenScopes.Builder tokenScope = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes.newBuilder()
				.setScopeId(scope.getScopeID());
				// With the NONE bit set no allowed operations are stored. ALL takes precedence
				// over WRITE, and WRITE over the exact operations.
				if (!scope.getOperationsAsBitSet().get(OAuthScopeOperation.NONE.getValue()))
				{
					if (scope.getOperationsAsBitSet().get(OAuthScopeOperation.ALL.getValue()))
					{
						tokenScope.setAllowedOperations(OAuthScope.getAllOperationsAsInt());
					} else if (scope.getOperationsAsBitSet().get(OAuthScopeOperation.WRITE.getValue()))
					{
						tokenScope.setAllowedOperations(OAuthScope.getAllWriteOperationsAsInt());
					} else
					{
						tokenScope.setAllowedOperations(scope.getOperationsAsInt());
					}
				}

				accBuilder.addOAuthAccessTokenScopes(tokenScope);
			} else
			{
				throw new OAuthException(OAuthException.OAuthErrorCode.restricted_scope);
			}
		}
		OAuthAccessTokenURI accessTokenURI = OAuthResource.getOAuthAccessTokenURI(oauthParams.getOAuthClientObject()
					.getParent().getOauthAppGroupId(), oauthParams.getOAuthClientObject().getClientId());

		OAuthAccessTokenURI resp = accessTokenURI.POST(accBuilder.build());
		String zaid = CSUtil.getZAIDFromZuid(userZid);
		
		auditOAuth(oauthParams.getOAuthClientObject(), userZid, zaid, oauthParams.getRemoteAddr(), resp
				.getResourceInstance(), null, oauthParams.getUserAgent(240),
				OAuthAuditOpeation.GENERATE_CLIENT_OAUTH, System.currentTimeMillis(), null, oauthParams.isClientPortal()); 
		
		JSONObject tokenDetails= new JSONObject();
		// The token is read from the URI attribute after the POST, not from the returned response.
		tokenDetails.put("access_token", (String) accessTokenURI.getAttribute("Token"));
		JSONObject serviceBasedConfs = null;
		Object serviceConfs = OIDCJWTCreator.getLaunchServiceContext();
		// A launch service context is used as is; the client's service-based claims are fetched
		// only when it is absent.
		if(!IAMUtil.isValid(serviceConfs)) {
			serviceConfs = getServiceBasedClaims(oauthParams.getOAuthClientObject(), oauthParams.getOIDCApp(), OIDCServiceBasedConfs.FETCH_ACCESS_TOKEN_CUSTOM_CLAIMS);
		}
		if(IAMUtil.isValid(serviceConfs)) {
			serviceBasedConfs = new JSONObject();
			List<OAuthAccessTokenOrgInfo> tknOrgInfo = accBuilder.getOAuthAccessTokenOrgInfoList();
			if(tknOrgInfo != null) 
			{
				for(OAuthAccessTokenOrgInfo inf : tknOrgInfo) 
				{
					JSONObject jobj;
					// Keys are lowercased so entries of one service merge into one object. Org
					// types other than APPACCOUNT, SERVICEORG and APPLICATION_BASED add an empty
					// object.
					String serviceName = inf.getServiceName().toLowerCase();
					if(serviceBasedConfs.has(serviceName)) {
						jobj = serviceBasedConfs.getJSONObject(serviceName);
					}else {
						jobj = new JSONObject();
					}
					if (inf.getZidtype() == ZIDType.APPACCOUNT.getZidTypeAsInt()
					    || inf.getZidtype() == ZIDType.SERVICEORG.getZidTypeAsInt()) {
						jobj.put("zid", inf.getZid());
					} else if (inf.getZidtype() == ZIDType.APPLICATION_BASED.getZidTypeAsInt()) {
						jobj.put("app_id", inf.getZid());
					}
					serviceBasedConfs.put(serviceName, jobj);
				}
				if(OIDCJWTCreator.getLaunchServiceContext() != null && oauthParams.getParameter("launch") != null) {
					String charmServ = OIDCJWTCreator.getLaunchServiceContext();
					JSONObject jobj;
					// This key is not lowercased, unlike the org keys above.
					if(serviceBasedConfs.has(charmServ)) {
						jobj = serviceBasedConfs.getJSONObject(charmServ);
					}else {
						jobj = new JSONObject();
					}
					jobj.put("extraUserInput",oauthParams.getParameter("launch"));
					serviceBasedConfs.put(charmServ, jobj);
				}
			}
			fetchAndSetAccessTokenClaims(jwtCreator,tokenDetails, oauthParams, serviceConfs, serviceBasedConfs, userZid);
		}
		// An id_token is added only when an OIDC scope asked for email or profile.
		if(jwtCreator != null &&(jwtCreator.isEmailNeeded()|| jwtCreator.isProfileNeeded())) {
			tokenDetails.put("id_token", getJWT(userZid, oauthParams, (String) accessTokenURI.getAttribute("Token"), null, serviceBasedConfs,jwtCreator));
		}
		return tokenDetails;
	}
	
	public static RequestOAuthOrgInfo getOrgInfo(OAuthParams oauthParams, String[] approvedOrgsFromParams, String userZuid) throws OAuthException
	{
		// A non-numeric zuid throws NumberFormatException here, outside the general_error
		// handling.
		return getOrgInfo(oauthParams, approvedOrgsFromParams, Long.parseLong(userZuid));
	}
	
	public static RequestOAuthOrgInfo getOrgInfo(OAuthParams oauthParams, String[] approvedOrgsFromParams, long userZuid) throws OAuthException
	{
		List<String> servicesWithNoOrgs = new ArrayList<String>();
		List <OAuthTokenOrgInfo> soInf = new ArrayList<>();
		
		try 
		{
			Map<String, RequestOAuthOrgInfo> orgs = oauthParams.getOrgInfoDetail(userZuid);
			if(approvedOrgsFromParams != null && approvedOrgsFromParams.length > 0) 
			{
				for(String aorgs : approvedOrgsFromParams)
				{
					// Entries are "service.zid" split on a literal dot: "crm.12345" picks zid
					// 12345 of service crm. "crm" or "a.b.c" have not two parts and are kept as
					// excluded entries.
					String[] serviceToOrgZid = aorgs.split("\\.");
					if(serviceToOrgZid.length == 2) 
					{
						// An unknown service or a zid not listed for it is dropped without error;
						// the zid match ignores case and takes the first hit.
						RequestOAuthOrgInfo requestOAuthOrgInfo = orgs.containsKey(serviceToOrgZid[0]) ? orgs.get(serviceToOrgZid[0]) : null;
						if(requestOAuthOrgInfo != null) 
						{
							List<OAuthTokenOrgInfo> orgInfo = requestOAuthOrgInfo.getOrgInfo();
							for(OAuthTokenOrgInfo info : orgInfo) 
							{
								if(info.getZid().equalsIgnoreCase(serviceToOrgZid[1]))
								{
									soInf.add(info);
									break;
								}
							}
						}
					}else {
						servicesWithNoOrgs.add(aorgs);
					}
				}
			}
			RequestOAuthOrgInfo reqInf = new RequestOAuthOrgInfo(soInf,servicesWithNoOrgs);
			return reqInf;
		}catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while setting multiple orgs in database", e);
			throw new OAuthException(OAuthErrorCode.general_error);
		}
	}
	
	public static boolean deleteAccessToken(String accessToken,boolean isHashed, OAuthTokenRevokeReason reason) throws ResourceException 
	{
		if(Util.isValid(accessToken))
		{
			if (!isHashed)
			{
				// Plain tokens are hashed first, since both the lookup and the group are keyed on
				// the hash.
				accessToken = getTokenHash(accessToken, false);
			}
			OAuthAccessToken tok = OAuthResource.getOAuthAccessTokenURI(getOAuthGroupForAccessTokenHash(accessToken),
					"_@DOUBLE_SLASH@", accessToken).GET();
			if (tok != null)
			{
				OAuthClient oauthclient = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(tok.getParent().getOauthAppGroupId(), tok
						.getParent().getClientId(), false);
				return deleteAccessToken(tok, oauthclient,reason);
			}
		}
		// Also returned for an empty token or one that no longer exists.
		return false;
	}
	
	public static boolean deleteAccessToken(OAuthAccessToken tok, OAuthClient oauthclient,OAuthTokenRevokeReason reason) throws ResourceException
	{
		
		boolean result = false;
		if(tok != null && oauthclient != null)
		{
			OAuthAccessTokenURI resultUri = OAuthResource.getOAuthAccessTokenURI(tok.getParent().getOauthAppGroupId(),
					tok.getParent().getClientId(), tok.getAccessToken());
			result = resultUri.DELETE();
			// The audit is written only when the delete succeeded.
			if (result)
			{
				String ipAddress = IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getRemoteAddr()
						: "local";
				String uAgent = IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getHeader("User-Agent")
						: "UNKNOWN";
				// Client-portal status is checked only when the group id is not a known app group.
				boolean isClientPortal= (OAuthAppGroup.valueByGroupID(tok.getParent().getOauthAppGroupId(),true)==null?ClientPortalUtil.isClientAccount(tok.getParent().getOauthAppGroupId()):false);
				// Client-portal tokens audit under the group id, org-type tokens with no zaid, and
				// user tokens under the user's zaid.
				String zaid= isClientPortal?tok.getParent().getOauthAppGroupId():(!ZIDType.getzidType(tok.getZidType()).isOrgZidType()?CSUtil.getZAIDFromZuid(tok.getUserZid()):null);
				auditOAuth(oauthclient, tok.getUserZid(), zaid, ipAddress, tok
						.getAccessToken(), OAuthTokenRevokeReason.user_accesstoken_revoked.getReason(), uAgent,
						OAuthAuditOpeation.DELETE_ACCESS, System.currentTimeMillis(), null,isClientPortal);
			}
		}
		return result;
	}

	public static OAuthRefreshToken getRefreshTokenObject(String refToken) throws IAMException {
		OAuthRefreshToken redf = com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(refToken, true);
		return redf;
	}

    public static boolean isActiveToken(UserDevice device){

        // A lookup failure is logged and treated as inactive.
        try {
            OAuthRefreshToken redf = com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(device.getRefreshToken(), true);
            return isActiveToken(redf);
        } catch (IAMException e) {
            LOGGER.log(Level.SEVERE, "Exception while getting current access token", e);
            return false;
        }
    }

	public static boolean isActiveToken(OAuthRefreshToken refToken){
        if (refToken != null){
            // Only an IsActive value of exactly 1 counts as active; a null token is inactive.
            return refToken.getIsActive() == 1;
        }
        return false;
    }

	public static String cloneRefreshToken(OAuthClient newClient, OAuthRefreshToken refToken, boolean deleteExistingRefreshToken, String ipAddress, String userAgent) {
		// The current user is preferred; without one, only a user-type token can find its owner by
		// zuid.
		if (IAMUtil.getCurrentUser() != null) {
			return cloneRefreshToken(newClient, refToken, IAMUtil.getCurrentUser(), deleteExistingRefreshToken, ipAddress, userAgent);
		} else {
			// if zid is user zid then the current user may be null
			if (refToken.getZidType() == ZIDType.USER.getZidTypeAsInt()) {
				try {
					User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(refToken.getUserZid());
					return cloneRefreshToken(newClient, refToken, user, deleteExistingRefreshToken, ipAddress, userAgent);
				} catch (IAMException e) {
					LOGGER.log(Level.SEVERE, "Excepiton while clonning the refresh token ", e);
				}
			}
		}
		// Reached for non-user tokens with no current user, or when the owner lookup failed.
		return null;
	}
	
}
