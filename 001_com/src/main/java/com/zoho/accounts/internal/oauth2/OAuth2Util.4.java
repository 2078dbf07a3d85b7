package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ManagedDeviceDetails;
import com.adventnet.iam.ManagedDeviceDetails.ManagedDeviceRestrictedType;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.api.internal.OIDCJWTCreator;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.ClientWhiteListedType;
import com.zoho.accounts.AccountsConstants.DeviceVerificationMode;
import com.zoho.accounts.AccountsConstants.OAuthClientCategory;
import com.zoho.accounts.AccountsConstants.TokenType;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.OAuthResponse;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthClientPropertiesConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAccessGrantType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthTokenRevokeReason;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.OIDCConstants;
import com.zoho.accounts.internal.util.OIDCConstants.DiscoveryEnum;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.RESTUtil;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class OAuth2Util {

    static final Logger LOGGER  = Logger.getLogger(OAuth2Util.class.getName());

    // The claim is looked up under the parent OpenID client when one is configured
    public static String getUserClaimID(String zuid, OAuthClient client) throws ResourceException {
        // The parent OpenID client, when set, takes precedence over this client's own ZID.
        String clientZid = getClientPropertyValue(client, OAuthClientPropertiesConstants.OAUTH_OPEN_ID_PARENT_CLIENT.getOAuthClientProperty());
        if (clientZid == null) {
            clientZid = client.getClientZid();
        }
        return com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthOpenIdClaim(getAppGroupIDFromClientZID(clientZid), clientZid, zuid);
    }
    
    private static String getJWT(String zuid,OAuthParams oauthParams,String accessToken,String tokenInfo,JSONObject serviceBasedConf,OIDCJWTCreator jwtCreator) throws ResourceException, OAuthException{
        
        // Callers may pass a prepared creator. Otherwise a fresh one is used.
        if (jwtCreator == null) {
            jwtCreator = new OIDCJWTCreator();
        }
        
        // The issuer is switched to the org context only when a parent ZAID is present. Otherwise
        // the creator keeps its own issuer.
        if(oauthParams.getParentZaid() != null) {
            jwtCreator.setIssuer(DiscoveryEnum.issuer.getUrl(null,oauthParams.getOrgContext()));
        }

        User user             = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zuid);
        
        jwtCreator.setUserBasedCliams(user);
        jwtCreator.setClientBasedClaims(user,oauthParams.getOAuthClientObject());
        jwtCreator.setAtHash(accessToken);
        
        // A session id is set only with token info, outside read-only mode, and when a
        // back-channel logout URL is configured.
        if(tokenInfo!= null && !RESTUtil.isReadOnlyMode()){
            String url = (String) OAuth2Util.getServiceBasedClaims(oauthParams.getOAuthClientObject(), oauthParams.getOIDCApp(), OIDCConstants.OIDCServiceBasedConfs.OAUTH_OIDC_BACKCHANNEL_LOGOUT);
            if(url!=null){
                jwtCreator.setSessionId(OAuthDBUtil.createSessionIdForCurrentSession(user.getZaid(),zuid,tokenInfo,oauthParams.getOAuthClientObject()));
            }
        }

        Object serviceConf;
        // On a Charm server needing profile claims, the launch context replaces the configured
        // custom-claims source.
        if(OAuthScope.isCharmServer && jwtCreator.isProfileNeeded()){
            serviceConf = OIDCJWTCreator.getLaunchServiceContext();
        }
        else{
            serviceConf = OAuth2Util.getServiceBasedClaims(oauthParams.getOAuthClientObject(), oauthParams.getOIDCApp(), OIDCConstants.OIDCServiceBasedConfs.FETCH_ID_TOKEN_CUSTOM_CLAIMS);
        }
        
        if(serviceConf != null){
            jwtCreator.fetchAndSetCustomCliams(serviceConf, zuid, serviceBasedConf);
        }

				// Adds the organization's custom user fields to the ID token
        if (user.getZaid().equalsIgnoreCase(AccountsConfiguration.getConfiguration("custom.fields.handling", "-1"))) {
            // Any failure here is logged and the ID token is built without these fields.
            try {
               Service ser = com.adventnet.iam.internal.Util.SERVICEAPI.getService("ZohoOne");
               AccountsProto.Account.AppAccount.AppAccountService appAccountService = Accounts.getAppAccountServiceURI(user.getZaid(), "_@DOUBLE_SLASH@", Integer.valueOf(AccountsConstants.OrgType.ONE.getType())).GET();
               if (appAccountService != null) {
                   String url = ser.getWebUrl() + "/api/v1/internal/serviceinteg/orgs/" + appAccountService.getParent().getZaaid()
                           + "/users/" + user.getZuid() + "?filter_tafe=true";
                   String iscSignature = SecurityUtil.sign();
                   Map<String, String> headers = new HashMap<String, String>();
                   headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature);
                   // The signature always goes in the header and is added as a query parameter too
                   // when enabled.
                   if (com.adventnet.iam.internal.Util.isParamIscSignatureEnabled()) {
                       url = url + "&iscsignature=" + iscSignature;
                   }
                   String resp = CSUtil.connectAndGet(url, headers);
                   LOGGER.log(Level.FINE, "response received {0}", resp);
                   JSONObject obj = new JSONObject(resp);
                   JSONObject users = obj.getJSONObject("users");
                   JSONArray userObj = users.getJSONArray("customfields");
                   Map<String, Object> customFields = new HashMap<String, Object>();
                   for (int i = 0; i < userObj.length(); i++) {
                       JSONObject customObj = (JSONObject) userObj.getJSONObject(i);
                       // A repeated field_name overwrites the earlier value.
                       customFields.put(customObj.getString("field_name"), customObj.get("field_value"));
                   }
                   jwtCreator.setCustomClaims(customFields);
               }
            } catch (Exception e) {
               LOGGER.log(Level.WARNING, "Exception while getting custom fields", e);
            }
        }

    
    return jwtCreator.buildJWT(oauthParams.getParentZaid());
}
    
    public static OAuthResponse generateAccessTokenFromRefershToken(
    	OAuthParams oauthParams) throws ResourceException,IAMException,OAuthException {

        AccountsInternalConst.OAuthConstants.OAuthAccessGrantType gtype = oauthParams.getGrantType();
	    OAuthResponse response = new OAuthResponse();
        if (gtype != null && (gtype == OAuthAccessGrantType.refresh_token || gtype == OAuthAccessGrantType.update_scopes_token)) {
        	
            String refreshToken = (String) oauthParams.getCode();
            if (!Util.isValid(refreshToken)) {
                response.setErrorMessage(OAuthErrorCode.invalid_code);
                
            }
            else {
                OAuthClient authClient = oauthParams.getOAuthClientObject();
                OAuthRefreshToken refToken = oauthParams.getOAuthRefreshToken();
                // The token may already be loaded into the params. Otherwise look it up under this
                // client's app group.
                if (refToken == null) {
                    refToken = com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(authClient.getParent().getOauthAppGroupId(), oauthParams.getClientId(), refreshToken, false);
                }
                if(refToken == null)
	            {
	            	// A token not found under this client is retried under OLD_OAUTH_CLIENT_ID, if
	            	// the client has one, and migrated.
	            	String oldClientId = getClientPropertyValue(authClient,OAuthClientPropertiesConstants.OLD_OAUTH_CLIENT_ID.getOAuthClientProperty());	// No I18N
	            	if(oldClientId != null)
	            	{
	            		OAuthRefreshToken oldrefToken = com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(getOAuthGroupForClientID(oldClientId), oldClientId, refreshToken, false);
	            		if(oldrefToken != null)
                        {
                            if(oldrefToken.getOAuthRefreshTokenKeyList() != null)
                            {
                                for(OAuthRefreshTokenKey refKey : oldrefToken.getOAuthRefreshTokenKeyList())
                                {
                                    if("is_migrated".equals(refKey.getKeyName()) && "true".equalsIgnoreCase(refKey.getKeyValue()))
                                    {
                                        response.setErrorMessage(OAuthErrorCode.access_denied);
                                        response.setStatusCode(401);
                                        return response;
                                    }
                                }
                            }
	            			String deleteTokenonMig = getClientPropertyValue(authClient,OAuthClientPropertiesConstants.DELETE_TOKEN_ON_MIGRATION.getOAuthClientProperty());	// No I18N
                            // With DELETE_TOKEN_ON_MIGRATION unset, the clone is asked to drop the
                            // old token (true).
                            String newRefreshToken = cloneRefreshToken(authClient, oldrefToken,deleteTokenonMig != null ? Boolean.parseBoolean(deleteTokenonMig) : true,oauthParams.getRequestIP(), oauthParams.getUserAgent(240));	// No I18N
		                    response.setRefreshToken(newRefreshToken);
                            try
                            {
                        		OAuthRefreshTokenKey key = OAuthRefreshTokenKey.newBuilder().setKeyName("is_migrated").setKeyValue("true").build();	//No I18N
		                        // If marking fails it is only logged and the clone is still
		                        // returned, so the old token stays unmarked.
		                        OAuthResource.getOAuthRefreshTokenKeyURI(oldrefToken.getParent().getOauthAppGroupId(), oldrefToken.getParent().getClientId(), oldrefToken.getRefreshToken()).POST(key);
		                    }
		                    catch(Exception e)
		                    {
		                    	LOGGER.log(Level.INFO,"Exception while putting the refresh token key ", e);	// No I18N		              	
		                    }
		                    // Re-read the cloned token under the new client so the checks below
		                    // run on it rather than on the old token.
		                    refToken = com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(authClient.getParent().getOauthAppGroupId(), authClient.getClientId(), newRefreshToken, false);
	            		} else {
                            LOGGER.log(Level.INFO, "The refresh token received {0}", oldClientId);    // No I18N
                        }
	            	}
	            }
                if (refToken != null) {
	                // zaid is resolved before the active check because the device access check
	                // needs it.
	                String zaid = CSUtil.getZAIDFromZuid(refToken.getUserZid());
	                LogsThreadLocal.encryptAndSetUserInfo(refToken.getRefreshToken(),refToken.getUserZid(),zaid);
                    boolean isMobileapp = isMobileApp(authClient);
                    if (refToken.getIsActive() == 1) {
                        // Only the whitelist switch clears this flag. Every other denial below
                        // returns the response at once.
                        boolean grantAccess = true;
                        User u = null;
                        try {
                            // Only USER-type tokens load a user. For any other type u stays null
                            // and every user, device and IP check is skipped before issuing.
                            if(refToken.getZidType() == OAuthToken.ZIDType.USER.getZidTypeAsInt()){
                                u = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(refToken.getUserZid());
                            }
                        } catch (IAMException e) {
                            LOGGER.log(Level.WARNING, null, e);
                        }
                        if (u != null) {
                            if (!u.isActive()) {
                                response.setErrorMessage(OAuthErrorCode.inactive_user);
                                return response;
                            }
                            // Users not allowed ISC auth and not in a client-portal account are
                            // treated as unconfirmed. Mobile apps sending x_mobileapp_migrated get
                            // an unconfirmed-user token instead of an error.
                            if (!com.adventnet.iam.internal.Util.isISCAuthAllowedUser(u, false) && !ClientPortalUtil.isClientAccount(u.getZaid())) {
                                if(isMobileapp && oauthParams.getParameter("x_mobileapp_migrated") != null) {
                                    return getUnConfirmedMobileUserToken(response,u,refToken,oauthParams);
                                }
                                response.setErrorMessage(OAuthErrorCode.unconfirmed_user);
                                return response;
                            }
                            else {
                                // This header is honoured only for mobile apps or clients with the
                                // unconfirmed-announcement property set to true. A confirmed user
                                // gets already_verified, and any other client gets
                                // nonconfigured_client.
                                if(oauthParams.getHeader("X-MOBILE-UNCONFIRMED-TOKEN") != null ){

                                    boolean isConfigurationEnabled = isMobileapp || "true".equalsIgnoreCase(getClientPropertyValue(authClient,OAuthClientPropertiesConstants.OAUTH_UNCONFIRMED_ANNOUNCEMENT.getOAuthClientProperty()));
                                    if(isConfigurationEnabled){
                                        if(u.isConfirmed()){
                                            response.setErrorMessage(OAuthErrorCode.already_verified);
                                            return response;
                                        }
                                        else{
                                            return getUnConfirmedMobileUserToken(response,u,refToken,oauthParams);
                                        }
                                    }
                                    response.setErrorMessage(OAuthErrorCode.nonconfigured_client);
                                    return response;
                                }

                                ManagedDeviceDetails managedDevice = null;
                                String mdmToken = oauthParams.getHeader("X-MDM-Token");

                                OAuthClientCategory clientCategory = OAuthClientCategory.getOAuthClientCategory(authClient.getClientType());
                                // Device, whitelist and verification-mode checks run only for
                                // categories that need an IP check, or for mobile apps. Other
                                // clients go straight to token issue.
                                if (clientCategory.isIPCheckRequired() || isMobileapp) {
                                    managedDevice = IAMUtil.validateAndGetDeviceDetails(mdmToken);
                                    if(managedDevice != null){
                                        // A temporary block only denies this call. A permanent
                                        // block also calls deleteRefreshToken with reason
                                        // device_token_blocked.
                                        switch (managedDevice.getStatus()) {
                                            case TEMPORARLY_BLOCKED :
                                                response.setErrorMessage(OAuthErrorCode.unauthorized_device);
                                                return response;
                                            case PERMANENT_BLOCKED : 
                                                deleteRefreshToken(oauthParams.getOAuthClientObject(), refToken,OAuthTokenRevokeReason.device_token_blocked,u.getZaid(),oauthParams.isClientPortal());
                                                response.setErrorMessage(OAuthErrorCode.unauthorized_device);
                                                return response;
                                            default:
                                                break;
                                        }
        
                                        // A RESTRICTED device must also allow this org (zaid from
                                        // line 192) and this user.
                                        if(managedDevice.getRestrictedType() == ManagedDeviceRestrictedType.RESTRICTED && !managedDevice.checkForDeviceAccess(IAMUtil.getLong(zaid),refToken.getUserZid())){
                                            response.setErrorMessage(OAuthErrorCode.unauthorized_device);
                                            return response;
                                        }
                                    }
        
        
                                    // Whitelist state is looked up only for EXTERNAL and
                                    // EXTERNAL_JS clients. Others stay NONE and go to verification
                                    // mode.
                                    ClientWhiteListedType wlType = ClientWhiteListedType.NONE ;
                                    if(clientCategory == OAuthClientCategory.EXTERNAL || clientCategory == OAuthClientCategory.EXTERNAL_JS){
                                        wlType = OAuth2Util.getClientWhiteListedType(u.getZaid(), refToken.getUserZid(), authClient.getClientZid());
                                    }
                                    // PERMANENTLY_RESTRICTED has no break and falls into
                                    // TEMPORARY_RESTRICTED, so both deny with access_denied_admin,
                                    // and the permanent case also calls deleteRefreshToken first.
                                    // Neither returns early; grantAccess false skips token issue.
                                    // Values not listed here behave like an allowed client.
                                    switch(wlType){
                                        case PERMANENTLY_RESTRICTED:
                                            deleteRefreshToken(oauthParams.getOAuthClientObject(), refToken,OAuthTokenRevokeReason.device_token_blocked,u.getZaid(),oauthParams.isClientPortal());
                                        case TEMPORARY_RESTRICTED:
                                            response.setErrorMessage(OAuthErrorCode.access_denied_admin);
                                            grantAccess = false;
                                            break;
                                        
                                        case NONE:
                                            // A null mode means the remote address is not allowed.
                                            // A mode carrying an IAM error code denies with that
                                            // code's description.
                                            DeviceVerificationMode vMode = IAMUtil.getUserVerificationMode(u, oauthParams.getRemoteAddr(),managedDevice);
                                            if (vMode == null) {
                                                response.setErrorMessage("IP_NOT_ALLOWED");
                                                return response;
                                            }
                                            if (vMode.getIAMErrorCode() != null) {
                                                response.setErrorMessage(vMode.getIAMErrorCode()
                                                        .getDescription());
                                                return response;
                                            }
                                        }
                                    }
                                }
                            }
                        if (grantAccess) {
                            String expiryProp = getClientPropertyValue(oauthParams.getOAuthClientObject(),OAuthClientPropertiesConstants.ACCESS_TOKEN_EXPIRY_TIME.getOAuthClientProperty());	// No I18N
                            // A client property overrides the default. A non-numeric value makes
                            // Long.parseLong throw NumberFormatException, which the catch below
                            // does not handle.
                            long expiryTime =  (expiryProp == null) ? getAccessTokenExpiry() :  Long.parseLong(expiryProp);
                            try {
                                if (gtype == OAuthAccessGrantType.refresh_token) {
                                    boolean isJWTEnabled = "true".equalsIgnoreCase(getClientPropertyValue(oauthParams.getOAuthClientObject(),OAuthClientPropertiesConstants.JWT_OAUTH_ENABLED.getOAuthClientProperty()));
                                    if (!isJWTEnabled) {
                                        response.setAccessToken(generateAccessToken(oauthParams, refToken,
                                                expiryTime));
                                    } else {
                                        response.setAccessToken(generateAccessTokenByJWT(oauthParams, refToken,
                                                expiryTime));
                                   }
                                    response.setExtraClaims(getExtraAccessTokenClaims(oauthParams, refToken));
                                    // The int cast wraps for values above Integer.MAX_VALUE
                                    // (2,147,483,647, about 24.8 days in milliseconds).
                                    response.setExpires((int) expiryTime);
                                    if (oauthParams.getAppDeviceId() != null) {
                                        response.setDeviceId(oauthParams.getAppDeviceId());
                                    }
                                    // External clients get the requested scope echoed back.
                                    // Otherwise the scope comes from the REFRESH_TOKEN_SCOPES key,
                                    // where the last matching key wins and no match leaves it
                                    // unset.
                                    if(OAuthConstants.OAuthClientType.isExternalClinetType(authClient.getClientType()))
                                    {
                                    	if(oauthParams.getParameter("scope") != null)
                                    	{
                                    		response.setScopeList(oauthParams.getScopeAsString());
                                    	}
                                    	else
                                    	{
	                                    	List<OAuthRefreshTokenKey> rfKeys = refToken.getOAuthRefreshTokenKeyList();
	                                    	for(OAuthRefreshTokenKey key : rfKeys)
	                                    	{
	                                    		if(key.getKeyName().equals("REFRESH_TOKEN_SCOPES"))
	                                    		{
	                                    			response.setScopeList(key.getKeyValue());
	                                    		}
	                                    	}
                                    	}
                                    }
                                    response.setTokenType(OAuthConstants.OAuthTokenType.Bearer);
                                }
                                else if (gtype == OAuthAccessGrantType.update_scopes_token) {
                                    response.setAccessToken(generateScopeUpdateToken(oauthParams, refToken));
                                    response.setTokenType(OAuthConstants.OAuthTokenType.update_scope);
                                    // Fixed at 600000, ten minutes on the same millisecond scale
                                    // as the default expiry, and not configurable per client.
                                    response.setExpires((int) 600000L);
                                }
                        } catch (OAuthException e) {

                            LOGGER.log(Level.WARNING,
                                    "exception while using access code.. ", e);
                            response.setErrorMessage(e.getErrorCode());
                            return response;
                        }
                    }
                }
                else {
                        // For a mobile app sending x_mobileapp_migrated_s2 on an inactive USER
                        // token, a temp token of type actrefToken is issued with 300 as its
                        // lifetime argument. It carries the refresh token, client id, zuid and app
                        // client id, and a URL for it is returned. inactive_refreshtoken is still
                        // set as the error.
                        if(isMobileapp && refToken.getZidType() == OAuthToken.ZIDType.USER.getZidTypeAsInt() && oauthParams.getHeader("x_mobileapp_migrated_s2") != null) {
                            User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(refToken.getUserZid());
                            JSONObject jsonUserTempData = new JSONObject();
                            jsonUserTempData.put("refresh_token",refToken.getRefreshToken());
                            jsonUserTempData.put("client_id",refToken.getParent().getClientId());
                            jsonUserTempData.put("zuid",user.getZUID());
                            jsonUserTempData.put("APP_CID",oauthParams.getAppOriginalClientID());
                            String token = CSPersistenceAPIImpl.generateTempToken(IAMUtil.getCurrentRequest(),user.getZaid(),user.getZuid(), jsonUserTempData.toString(), true, 300, TokenType.actrefToken.name());
                            response.setExtraMessage("inc_token", token);
                            response.setExtraMessage("inc_url", "/oauth/v2/mobile/inactive/token?inc_token="+token);
                        }
                        response.setErrorMessage(OAuthErrorCode.inactive_refreshtoken);
                    }
                }
	            else {
	                // Still no token after the old-client fallback, so the code is reported
	                // invalid.
	                response.setErrorMessage(OAuthErrorCode.invalid_code);
	            }
            }
	    }
        else {
            // Only refresh_token and update_scopes_token grants are handled here.
            response.setErrorMessage(OAuthErrorCode.invalid_grant);
        }
	    return response;
    }

    /**
     * The default is 60 * 60 * 1000 = 3,600,000, one hour in milliseconds, unless acc.token.expiry
     * is configured.
     */
    public static long getAccessTokenExpiry() {
        return (long)AccountsConfiguration.getConfigurationTyped("acc.token.expiry", 60 * 60 * 1000l);
    }
    
}
