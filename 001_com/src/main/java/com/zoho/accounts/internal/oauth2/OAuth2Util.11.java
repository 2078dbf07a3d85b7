package com.zoho.accounts.internal.oauth2;
import static com.adventnet.iam.IAMException.IAMErrorCode.Z101;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthTokenManager.OAuthScopeOperation;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.PushDeviceType;
import com.zoho.accounts.AccountsProto.Account.User.OAuthAccessGrant;
import com.zoho.accounts.AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.OAuthDeviceTokenURI;
import com.zoho.accounts.OAuthResource.RESOURCE;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.OAuthResponse;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAccessGrantType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAccessType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAuditOpeation;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthInternalScope;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthTokenType;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class OAuth2Util {

    static final Logger LOGGER = Logger.getLogger(OAuth2Util.class.getName());

    /**
     * <p>
     *      This method is used to get token hash as message digest.
     *      <h6>Note:</h6>
     *      If original token is null, then byDefault the original token will be returned.
     * </p>
     *
     * @param originalToken
     *          The original token that need to be digested with hash algorithm.
     *
     * @param onErrorreturnOriginal
     *          true to return original token on error
     * @return
     *          The message digested token.
     */
    public static String getTokenHash(String originalToken, boolean onErrorreturnOriginal) {
        // A null or invalid token is returned as it is, whatever onErrorreturnOriginal says.
        if(!Util.isValid(originalToken)) {
            return originalToken;
        }
        // Tokens of any part count other than two or three are not hashed. The result is then the
        // original token or null, as the flag says. A codec failure leaves the same fallback value
        // in place.
        String token[] = originalToken.split("\\.");
        String tokenHash = onErrorreturnOriginal?originalToken:null;
        if(token.length == 2) {
            try {
                tokenHash = CodecUtil.sha512Hex(token[0], token[1]);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Codec exception ", e);
            }
        } else if(token.length == 3) {
            // For a three-part token the first part stays readable and only the rest is hashed.
            // For example "g.x.y" becomes "g." followed by sha512Hex("x","y"). That two-part
            // result still gives its group through getOAuthGroupForAccessTokenHash.
            try {
                tokenHash = new StringBuilder(token[0])
                            .append(".")
                            .append(CodecUtil.sha512Hex(token[1],token[2]))
                            .toString();
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Codec exception ", e);
            }
        }
        return tokenHash;
    }

    /**
     * <P>
     *      To generate Device verification code
     * </P>
     * @param oauthParams
     * @return status details and generated Codes
     * @throws ResourceException
     */
    public static OAuthResponse generateDeviceCode(OAuthParams oauthParams) throws ResourceException, IAMException {
        OAuthResponse response = new OAuthResponse();
        // Params that were validated earlier are not validated again. A validation failure is
        // returned as an error response, not thrown.
        if(!oauthParams.isValidated()) {
            try {
                oauthParams.validateParams();
            } catch (OAuthException e) {
                response.setErrorMessage(e.getErrorCode());
                return response;
            }
        }
        List<OAuthScopeDetails> scopedtails = null;
        try {
            scopedtails = oauthParams.getScopesDetail();
        } catch (OAuthException e) {
            response.setErrorMessage(OAuthErrorCode.invalid_scope);
            return response;
        }
        if (scopedtails != null) {
            generateDeviceCode(oauthParams.getClientId(), scopedtails, oauthParams.getGrantType(), oauthParams.getAccessType(), response, oauthParams);
            // Expiry and token type are set only when scope details exist. 300000 fits in an int,
            // so intValue loses nothing.
            response.setExpires(Long.valueOf(300000L).intValue());
            response.setTokenType(OAuthTokenType.authorization_code);
        }else {
            response.setErrorMessage(OAuthErrorCode.invalid_scope);
        }

        return response;
    }

    private static OAuthResponse generateDeviceCode(String clientID, List<OAuthScopeDetails> scopes, OAuthAccessGrantType grantType, OAuthAccessType accType, OAuthResponse response, OAuthParams oauthParams) throws ResourceException {
        OAuthDeviceToken.Builder oauthBuild =  OAuthDeviceToken.newBuilder().setGrantType(grantType.name()).setAccessType(accType.getValue());
        for (OAuthScopeDetails scope : scopes) {
            // A scope with no operations that maps to OFFLINE_ACCESS only switches the grant to
            // offline access. It is not stored as a device token scope.
            if(scope.getOperationsAsInt().intValue() == 0) {
                OAuthInternalScope intScope = OAuthInternalScope.getInternalscope(scope.getScope().getScopeName());
                switch (intScope) {
                    case OFFLINE_ACCESS:
                        oauthBuild.setAccessType(OAuthAccessType.OFFLINE.getValue());
                        continue;
                    default:
                }
            }

            OAuthDeviceTokenScopes.Builder tokenScope = OAuthDeviceTokenScopes.newBuilder().setScopeId(scope.getGroupID());
            // With the NONE bit set, no allowed operations are written. ALL is checked before
            // WRITE, so when both are present ALL wins. WRITE widens to every write operation, and
            // anything else keeps its own bits.
            if (!scope.getOperationsAsBitSet().get(OAuthScopeOperation.NONE.getValue())) {
                if (scope.getOperationsAsBitSet().get(OAuthScopeOperation.ALL.getValue())) {
                    tokenScope.setAllowedOperations(OAuthScope.getAllOperationsAsInt());
                } else if (scope.getOperationsAsBitSet().get(OAuthScopeOperation.WRITE.getValue())) {
                    tokenScope.setAllowedOperations(OAuthScope.getAllWriteOperationsAsInt());
                } else {
                    tokenScope.setAllowedOperations(scope.getOperationsAsInt());
                }
            }
            oauthBuild.addOAuthDeviceTokenScopes(tokenScope);
        }
        // The client ID prefix picks the app group. Client IDs without a single dot fall back to
        // OAUTH_SPACE.
        String spaceID = getOAuthGroupForClientID(clientID);
        OAuthDeviceTokenURI accessURI = OAuthResource.getOAuthDeviceTokenURI(spaceID, clientID);
        OAuthDeviceTokenURI resp = accessURI.POST(oauthBuild.build());
        // The device code and verification code are read from the URI after POST. They must not be
        // read before it.
        response.setCode((String) accessURI.getAttribute("Token"));
        response.setVerificationCode((String) accessURI.getAttribute("VCode"));
        // Audit failures are only logged, so the codes already generated still reach the caller.
        try {
            OAuth2Util.auditOAuth(oauthParams.getOAuthClientObject(), "DEVICE", null, oauthParams.getRemoteAddr(), resp.getResourceInstance(), null, oauthParams.getUserAgent(240), OAuthAuditOpeation.GENERATE_GRANT_TOKEN, System.currentTimeMillis(),null,oauthParams.isClientPortal());
        }catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while pushing OAuthaudit", e);
        }
       return response;
    }

    /**
     * Verification URL prefix value from accounts configuration file will be returned.
     *  @return
     *          Verification URL.
     */
    public static String getVerificationURL() {
        return (String)AccountsConfiguration.DEVICE_VERIFY_URL.getValue();
    }

    /**
     * Time interval value from configuration to be retried after the trial.
     *  @return
     *          Response Interval.
     */
    public static long getResponseInterval() {
        // The configured value must be a Long. A null value fails on unboxing.
        return (Long)AccountsConfiguration.DEVICE_RETRY_INTERVAL.getValue();
    }


    /**
     * API to approve the interactive request for given device token
     *
     * @param oauthParams
     *         The user sent params that need to be updated.
     * @param devTok
     *         The device token to be updated.
     * @param status
     *         The verification status to set.
     */
    public static void updateApproveForDevice(OAuthParams oauthParams, OAuthDeviceToken devTok, int status) throws ResourceException {
        // A current user must be present. Its ZUID and the local DCL location are stored with the
        // status.
        OAuthDeviceToken.Builder update = OAuthDeviceToken.newBuilder().setVerificationStatus(status).setUserZid(IAMUtil.getCurrentUser().getZuid()).setUserLocation(DCLUtil.getLocation());
        // The status is written before the audit, so an audit failure never undoes the update.
        OAuthResource.getOAuthDeviceTokenURI(devTok.getParent().getOauthAppGroupId(), devTok.getParent().getClientId(), devTok.getDeviceToken()).PUT(update.build());
        try {
            OAuth2Util.auditOAuth(oauthParams.getOAuthClientObject(), IAMUtil.getCurrentUser().getZuid(), IAMUtil.getCurrentUser().getZaid(), oauthParams.getRemoteAddr(), devTok.getDeviceToken(),null, oauthParams.getUserAgent(240), OAuthAuditOpeation.UPDATE_VERIFY, System.currentTimeMillis(), null, oauthParams.isClientPortal());
        }catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while pushing OAuthaudit", e);
        }
    }

    /**
     * Every exception, including resource failures, is logged and swallowed. Callers cannot tell
     * whether org info was stored.
     */
    public static void updateApprovedOrgsForDevice(OAuthParams oauthParams, OAuthDeviceToken devTok, long zuid)
                                                throws ResourceException {
        try {
            Map<String, RequestOAuthOrgInfo> orgs = oauthParams.getOrgInfoDetail(zuid);
            List<OAuthDeviceTokenOrgInfo> grntTokenorgInfo = new ArrayList<>();
            OAuthDeviceTokenOrgInfo.Builder approvedOrgInfo = OAuthDeviceTokenOrgInfo.newBuilder();
            String approvedOrgsFromParams[] = oauthParams.getParameterArray("approvedOrgs");
            String applicationSelected = oauthParams.getParameter("applicationSelected");
            if(approvedOrgsFromParams != null) {
                for (String aorgs : approvedOrgsFromParams) {
                    // Each approved entry must look like "service.zid". Entries with any other
                    // number of parts are skipped. The zid is matched case-insensitively.
                    String[] serviceToOrgZid = aorgs.split("\\.");
                    if (serviceToOrgZid.length == 2) {
                        RequestOAuthOrgInfo requestorgsInfo = orgs.containsKey(serviceToOrgZid[0]) ? orgs.get(serviceToOrgZid[0]) : null;
                        if (requestorgsInfo != null) {
                            List<OAuthTokenOrgInfo> orgInfo = requestorgsInfo.getOrgInfo();
                            for (OAuthTokenOrgInfo info : orgInfo) {
                                if (info.getZid().equalsIgnoreCase(serviceToOrgZid[1])) {
                                    // One builder is reused for every entry. All three fields are
                                    // set each time before build(), so no value leaks from one
                                    // entry into the next.
                                    approvedOrgInfo.setServiceName(info.getServiceName())
                                                   .setZid(info.getZid())
                                                   .setZidtype(info.getZidType());
                                    grntTokenorgInfo.add(approvedOrgInfo.build());
                                }
                            }
                        }

                    }
                }
            }
            if(applicationSelected != null) {
                // applicationSelected is a JSON object from service name to zid. An
                // application-based service missing from it makes getString throw. That drops the
                // whole org list, because nothing is posted.
                JSONObject applicationZids = new JSONObject(applicationSelected);
                for(String serv : orgs.keySet()) {
                    RequestOAuthOrgInfo thisApplication = orgs.get(serv);
                    if(thisApplication.isApplicationBased()) {
                        approvedOrgInfo.setServiceName(serv).setZid(applicationZids.getString(serv))
                                       .setZidtype(OAuthToken.ZIDType.APPLICATION_BASED.getZidTypeAsInt());
                        grntTokenorgInfo.add(approvedOrgInfo.build());
                    }
                }
            }
            // Nothing is posted when no org was approved.
            if (!grntTokenorgInfo.isEmpty()) {
                OAuthDeviceTokenOrgInfo[] grantInfo = grntTokenorgInfo.toArray(new OAuthDeviceTokenOrgInfo[grntTokenorgInfo.size()]);
                RestProtoUtil.POST(OAuthResource.getOAuthDeviceTokenOrgInfoURI(devTok.getParent().getOauthAppGroupId(), devTok.getParent().getClientId(), devTok.getDeviceToken()), grantInfo);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while adding orginfo tokens", e);
        }
    }

    public static String getOAuthGroupForAccessTokenHash(String oauthTokenHash)
    {
        // Only a "group.hash" value yields a group. Anything else maps to OAUTH_SPACE. Unlike the
        // client ID variant, the argument must not be null.
        String splited[] = oauthTokenHash.split("\\.");
        if(splited.length == 2)
        {
            return splited[0];
        }

        return OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID();
    }

    public static String getOAuthGroupForClientID(String clientID)
    {
        if(clientID != null)
        {
            String splited[] = clientID.split("\\.");
            if(splited.length == 2)
            {
                return splited[0];
            }
        }

        return OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID();
    }

    public static String getOAuthGroupForRefreshToken(String token)
    {
        // Refresh tokens carry their group only in three-part form, as the first part.
        String splited[] = token.split("\\.");
        if(splited.length == 3)
        {
            return splited[0];
        }

        return OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID();
    }


    public static String getDeviceSpaceID() {
        return OAuthAppGroup.OAUTH_DEVICE.getOAuthAppGroupID();
    }

    public static void addApprovedScopeToUser(User user, String clientZid, List<ScopeDetails> scopeDetails, String ipAddress, String userAgent) throws ResourceException{
        // With no grant yet, the grant is created with its scopes. A null scopeDetails then stores
        // a single INTERNALTOKEN scope with NONE.
        OAuthAccessGrant grnt = Accounts.getOAuthAccessGrantURI (user.getZaid(), Long.valueOf(user.getZUID()), clientZid).GET();
        if(grnt == null)
        {
            OAuthAccessGrant.Builder oAuthGrntBuild = OAuthAccessGrant.newBuilder().setClientZid(clientZid).setIpAddress(ipAddress).setUserAgent(userAgent);
            if (scopeDetails != null) {
                for (ScopeDetails sd : scopeDetails) {
                    OAuthAccessGrantScopes.Builder scope = OAuthAccessGrantScopes.newBuilder().setScopeId(sd.getScopeID()).setAllowedOperations(sd.getOperationsAsInt());
                    oAuthGrntBuild.addOAuthAccessGrantScopes(scope);
                }
            } else {
                OAuthAccessGrantScopes.Builder scope = OAuthAccessGrantScopes.newBuilder().setScopeId(OAuthInternalScope.INTERNALTOKEN.name()).setAllowedOperations(OAuthScopeOperation.NONE.getValue());
                oAuthGrntBuild.addOAuthAccessGrantScopes(scope);
            }
            Accounts.getOAuthAccessGrantURI (user.getZaid(), Long.valueOf(user.getZUID()), clientZid).POST(oAuthGrntBuild.build());
        } else {
            // With an existing grant and null scopeDetails, nothing changes.
            if(scopeDetails != null) {
                OAuthAccessGrantScopes[] allGrntScope = Accounts.getOAuthAccessGrantScopesURI(user.getZaid(), Long.valueOf(user.getZUID()), clientZid).GETS();
                Map<String, OAuthAccessGrantScopes> grntScopeMap = new HashMap<String, OAuthAccessGrantScopes>();
                if(allGrntScope != null) {
                    for(OAuthAccessGrantScopes grn : allGrntScope) {
                        grntScopeMap.put(grn.getScopeId(), grn);
                    }
                }
                for (ScopeDetails sd : scopeDetails) {
                    int allowedScopes = sd.getOperationsAsInt();
                    boolean isneeded = true;
                    OAuthAccessGrantScopes grntScope = grntScopeMap.containsKey(sd.getScopeID())?grntScopeMap.get(sd.getScopeID()):null;
                    if(grntScope != null) {
                        // New operations are OR-ed into the ones already approved, so approval
                        // never removes operations. A write happens only when the union differs.
                        // For example, stored 5 plus requested 3 gives 7 and is written. Stored 5
                        // plus requested 1 stays 5 and is skipped.
                        BitSet allowedScopesBitset = AccountsUtil.toBitSet(allowedScopes);
                        BitSet alreadyApproved = AccountsUtil.toBitSet(grntScope.getAllowedOperations());
                        allowedScopesBitset.or(alreadyApproved);
                        allowedScopes = AccountsUtil.toInt(allowedScopesBitset);
                        if(allowedScopes == grntScope.getAllowedOperations()) {
                            isneeded = false;
                        }
                    }
                    if(isneeded) {
                        OAuthAccessGrantScopes.Builder scope = OAuthAccessGrantScopes.newBuilder().setScopeId(sd.getScopeID()).setAllowedOperations(allowedScopes);
                        Accounts.getOAuthAccessGrantScopesURI(user.getZaid(), Long.valueOf(user.getZUID()), clientZid, sd.getScopeID()).POSTONPUT(scope.build());
                    }
                }
            }
        }
    }


    public static String generateACSToken(String accessTokenHash, OAuthClient client, String existingAcsKey, PushDeviceType pushDeviceType) throws IAMException {
        // Declared outside the try so the handlers can log it. It stays null if the failure comes
        // before the token is read.
        String zuid = null;
        try {
            // An access token already carried on the client object is used first. The hash is
            // looked up only when none is present.
            OAuthAccessToken tok = client.getOAuthAccessTokenCount()>0?client.getOAuthAccessToken(0):OAuthResource.getOAuthAccessTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId(), accessTokenHash).GET();
            zuid = tok.getUserZid();
            String refreshToken = tok.getRefreshToken();
            String acsKeyValue = null;
            // ACS keys hang off the refresh token, so an access token without one is rejected as
            // invalid_client.
            if (refreshToken == null) {
                throw new IAMException(Z101, OAuthErrorCode.invalid_client.getDescription());
            }
            String acsKey = pushDeviceType.getKeyName();
            // At most the one internal token named by the push device type's key is considered.
            OAuthInternalToken alreadyCreatedToken = OAuthResource.getOAuthInternalTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId(), refreshToken).getQueryString().setCriteria(new Criteria(RESOURCE.OAUTHINTERNALTOKEN.TOKEN_NAME, acsKey)).build().GET();
            // SSO mobile app clients always get back their existing key unchanged.
            if(alreadyCreatedToken != null && client.getClientType() == OAuthClientType.SSO_MOBILEAPP.getType())
            {
                return alreadyCreatedToken.getTokenValue();
            }
            if (existingAcsKey != null) {
                // A caller that already holds the stored key gets the same key back.
                if (alreadyCreatedToken != null && existingAcsKey.equals(alreadyCreatedToken.getTokenValue()))  {
                    return existingAcsKey;
                }
                // A key still found for this push type, but not the one stored under this refresh
                // token, is refused with OA112.
                OAuthInternalToken refreshTokenKey = getAcsRefreshTokenKey(pushDeviceType, existingAcsKey);
                if(refreshTokenKey != null)
                {
                    throw new IAMException(IAMException.IAMErrorCode.OA112);
                }
            }
            // The value starts with the client ZID and a dash. It then adds an MD5 over the hash,
            // client ZID, current time and a random code, so every call gives a new value.
            acsKeyValue = client.getClientZid() + "-" + CodecUtil.md5(accessTokenHash, client.getClientZid(), String.valueOf(System.currentTimeMillis()), MailUtil.Generator.RandomCode.generate());
            OAuthInternalToken key = OAuthInternalToken.newBuilder().setTokenName(acsKey).setTokenValue(acsKeyValue).build();
            // An existing key is replaced in place through the old value. Otherwise a new entry is
            // created.
            if(alreadyCreatedToken != null)
            {
                OAuthResource.getOAuthInternalTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId(), refreshToken, alreadyCreatedToken.getTokenValue()).PUT(key);
            }
            else
            {
                OAuthResource.getOAuthInternalTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId(), refreshToken).POST(key);
            }
            return acsKeyValue;
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while generating acs token user zuid "+zuid+" accesstokenhash "+accessTokenHash+" existingAcsKey "+existingAcsKey, e);
            throw new IAMException(Z101, e.getErrorCodeObj().getDescription());
        } catch(Exception e){
            // IAMExceptions such as OA112 are rethrown with their own code and message and logged
            // only at FINE. All other failures become Z101.
            if(e instanceof IAMException) {
                LOGGER.log(Level.FINE, "Exception while generating acs token user zuid "+zuid+" accesstokenhash "+accessTokenHash+" existingAcsKey "+existingAcsKey, e);
                throw new IAMException(((IAMException) e).getErrorCodeObj().getErrorCode(), ((IAMException) e).getMessage());
            }
            LOGGER.log(Level.WARNING, "Exception while generating acs token user zuid "+zuid+" accesstokenhash "+accessTokenHash+" existingAcsKey "+existingAcsKey, e);
            throw new IAMException(Z101, e.getMessage());
        }
    }

    public static OAuthInternalToken getAcsRefreshTokenKey (PushDeviceType pushDeviceType, String acsToken) throws IAMException {
        // A null ACS token has no key.
        if(acsToken == null) {
            return null;
        }
        String cZid = getClientZidFromACSToken(acsToken);
        try {
            OAuthClient client = getClientfromClientZID(cZid);
            OAuthInternalToken acstok =  OAuthResource.getOAuthInternalTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId(), "_@DOUBLE_SLASH@", acsToken).GET();
            // A token counts only when its name matches the push device type's key. A token of
            // another type is treated as absent.
            if (acstok != null && pushDeviceType.getKeyName().equals(acstok.getTokenName())) {
                return acstok;
            } else {
                // If the ACS token is not found under its own client, a client ID configured for
                // that client ZID is tried next. With no such setting, the result is null.
                String newClientId = AccountsConfiguration.getConfiguration("oauth.acs.migration.client.id."+cZid, null);
                if(newClientId == null) {
                    return null;
                }
                // The group for the configured client comes from its own ID prefix, not from the
                // original client.
                acstok =  OAuthResource.getOAuthInternalTokenURI(getOAuthGroupForClientID(newClientId), newClientId, "_@DOUBLE_SLASH@", acsToken).GET();
                if (acstok != null && pushDeviceType.getKeyName().equals(acstok.getTokenName())) {
                    return acstok;
                }
                return null;
            }
        } catch (ResourceException e) {
            throw new IAMException(Z101, e.getErrorCodeObj().getDescription());
        }
    }

}
