package com.zoho.iam2.rest;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.ConditionalAccessUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ManagedDeviceDetails;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthTokenForService;
import com.adventnet.iam.OAuthTokenManager;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.User;
import com.adventnet.iam.api.OAuthDeprecatedAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.UserServiceAuditUpdater;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthKeyUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.resource.ResourceException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OAuthAPIRestProtoImpl extends Cacheable implements OAuthDeprecatedAPI {

    private static final Logger LOGGER = Logger.getLogger(OAuthAPIRestProtoImpl.class.getName());

    @Override
    public OAuthToken validate(String oauthToken, String serviceName, List<String> userScope, List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipaddress, String userAgent, String mdmToken) throws IAMException {
        return validateV1(oauthToken, serviceName, userScope, orgScope, ops, ipaddress, userAgent, mdmToken, true);
    }

    @Override
    public OAuthToken validateV1(String oauthToken, String serviceName, List<String> userScope, List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipaddress, String userAgent, String mdmToken, boolean canAuditValidate) throws IAMException {
        String cause = null;
        Service service = null;
        // This is used only in log lines. The first user scope wins over the first org scope. An
        // empty list throws IndexOutOfBoundsException here, before the try, so it escapes without
        // the Z101 wrapping.
        String scope = (userScope != null) ? userScope.get(0) : (orgScope != null ? orgScope.get(0) : null);
        // This stays the raw token on the JWT path, so the masked value logged on failure is the
        // raw token, not a hash.
        String tokenHash = oauthToken;
        String refToken = null;
        OAuthToken.ZIDType zidType = OAuthToken.ZIDType.NONE;
        OAuthResourceProto.OAuthAppGroup.OAuthClient client = null;
        OAuthToken validatedToken = null;
        try {
            // A missing service does not stop the method at once. The token lookup still runs, and
            // an error from it replaces this cause. Otherwise the shared checks are skipped and
            // the method ends with Z101 carrying SERVICE_NOT_CONFIGURED.
            if ((service = Util.SERVICEAPI.getService(serviceName)) == null) {
                cause = "SERVICE_NOT_CONFIGURED";
            }
            OAuth2Util.isValidIPforOAuthAudit(ipaddress);

            // A "jwt_" prefix selects the self-contained path: the token is decoded rather than
            // looked up by hash, and it is never audited below. Any other value is hashed and read
            // from the store.
            boolean isJWT = oauthToken.startsWith("jwt_");
            int orgType = 0;

            if(!isJWT) {
                tokenHash = OAuth2Util.getTokenHash(oauthToken, true);
                client = fetchOAuthToken(null, tokenHash, serviceName);
                if (cause == null) {
                    // Only the first access token and the first refresh token of the fetched
                    // client are read.
                    OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken accTok = client.getOAuthAccessToken(0);
                    zidType = OAuthToken.ZIDType.getzidType(accTok.getZidType());
                    // An org type of 0 means unknown. validateAppAccount and validateServiceOrg
                    // treat 0 as a signal to resolve the type themselves.
                    if(!client.getOAuthRefreshTokenList().isEmpty()) {
                        orgType = client.getOAuthRefreshToken(0).getOrgType();
                    }
                    // For external integration org clients, the org type comes from the parent app
                    // group's app account, overriding the refresh token value.
                    if(client.getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNAL_INTEGRATION_ORG_CLIENT.getType()) {
                        orgType = OAuth2Util.getAppAccountOrgType(client.getParent().getOauthAppGroupId());
                    }

                    validatedToken = new OAuthToken(zidType, accTok.getUserZid(), client.getClientZid(), client.getClientId(), client.getClientName(), oauthToken, accTok.getExpiryTime(), client.getClientType(), accTok.getRefreshToken(), orgType, client.getCreatedTime());
                    OAuthTokenForService serviceDetails = getServiceRelatedInfoFromOAuthToken(oauthToken, accTok, service, false, ipaddress, false, false);
                    validatedToken.setOAuthScopeAndOrgInfo(serviceDetails);
                    refToken = accTok.getRefreshToken();
                }
            }else{
                String oauthJwt = oauthToken.substring("jwt_".length());
                validatedToken = OAuthTokenManager.constructOAuthTokenObjectFromJWT(oauthJwt, serviceName.toLowerCase(), false);
                orgType = validatedToken.getOrgType();
                client = OAuth2Util.getClientfromClientZID(validatedToken.getClientZID());
                zidType = validatedToken.getZIDType();
            }
            // Both token paths meet here. Everything below runs only when the service was found.
            if (cause == null) {
                // The flag defaults to false, so scopes are checked unless the setting is
                // explicitly turned on.
                if(!(boolean)AccountsConfiguration.getConfigurationTyped("disable.scope.inserver.check",false)) {
                    OAuthTokenManager.checkForAllowedScopes(validatedToken, userScope, orgScope, ops);
                }
                OAuth2Util.validateAndSetClientAccessIptoToken(validatedToken, client, ipaddress);
                // Trusted JS domains are set only for JS-based client categories that list at
                // least one domain. Otherwise the token keeps whatever it had.
                if ((AccountsConstants.OAuthClientCategory.getOAuthClientCategory(client.getClientType()).isJSBased() || AccountsConstants.OAuthClientCategory.getOAuthClientCategory(client.getClientType()).isJSDynamicUriBased()) && client.getOAuthJavaScriptDomainsCount() > 0) {
                    List<String> jsDomains = new ArrayList<>();
                    for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains d : client.getOAuthJavaScriptDomainsList()) {
                        jsDomains.add(d.getDomain());
                    }
                    validatedToken.setTrustedJSDomains(jsDomains);
                }
                // The log context is filled before identity checks, so failures inside them are
                // logged against this client and session.
                LogsThreadLocal.setOAuthClientZID(client.getClientZid());
                LogsThreadLocal.setRefreshTokenSessionId(validatedToken.getSessionUniqueID());
                // A ZID type with no case here, such as NONE, skips identity validation. The token
                // is then returned without a user, app account or service org.
                switch (zidType) {
                    case USER:
                        // An MDM token shorter than 10 characters is treated as absent.
                        if (mdmToken != null && mdmToken.length() < 10) {
                            mdmToken = null;
                        }
                        validatedToken = validateUser(validatedToken.getUserZID(), service, ipaddress, validatedToken, mdmToken);
                        LogsThreadLocal.encryptAndSetUserInfo(oauthToken, validatedToken.getUserZID(), String.valueOf(validatedToken.getUser().getZOID()));
                        break;
                    case APPACCOUNT:
                        // For app account and service org tokens, the user ZID field holds the
                        // numeric entity id. A non-numeric value throws NumberFormatException,
                        // which none of the catches below handle.
                        validatedToken = validateAppAccount(Long.parseLong(validatedToken.getUserZID()), orgType, validatedToken);
                        LogsThreadLocal.encryptAndSetUserInfo(oauthToken, validatedToken.getAppAccount().getZaaid(), String.valueOf(validatedToken.getAppAccount().getZOID()));
                        break;
                    case SERVICEORG:
                        validatedToken = validateServiceOrg(Long.parseLong(validatedToken.getUserZID()), orgType, validatedToken);
                        LogsThreadLocal.encryptAndSetUserInfo(oauthToken, validatedToken.getServiceOrg().getZsoid(), String.valueOf(validatedToken.getServiceOrg().getOrgType()));
                        break;
                }
                // This must come before the audit, because auditrestValidate uses the validated
                // time as the audit timestamp.
                validatedToken.setValidatedTime(System.currentTimeMillis());
                if(!isJWT && canAuditValidate) {
                    this.auditrestValidate(validatedToken, tokenHash, refToken, serviceName, AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.VALIADTE_ACCESS, ipaddress, userAgent, validatedToken.getvMode());
                }
                // This is set even when no audit happened, that is for JWT tokens or when
                // canAuditValidate is false.
                validatedToken.setLastAuditedTime(System.currentTimeMillis());
                return validatedToken;
            }
        } catch (IAMSecurityException sqe) {
            // Security exceptions pass their error code through unencoded and without a stack
            // trace. Other failures are logged and have their message encoded.
            cause = sqe.getErrorCode();
        } catch (IAMException sqe) {
            // Placeholder {2} is the IP and {3} is the scope, matching the array order token,
            // service, IP, scope.
            LOGGER.log(Level.WARNING, "@ oauthToken is {0}, serviceName is {1},scopename {3}, IP_ADDRESS is {2}", new Object[]{OAuthTokenManager.maskOAuthToken(tokenHash), serviceName, ipaddress, scope});
            LOGGER.log(Level.WARNING, null, sqe);
            cause = Util.encode(sqe.getMessage());
        } catch (OAuthException e) {
            LOGGER.log(Level.WARNING, "@ oauthToken is {0}, serviceName is {1},scopename {3}, IP_ADDRESS is {2}", new Object[]{OAuthTokenManager.maskOAuthToken(tokenHash), serviceName, ipaddress, scope});
            LOGGER.log(Level.WARNING, null, e);
            cause = Util.encode(e.getSecurityErrorCode());
        }catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "@ oauthToken is {0}, serviceName is {1},scopename {3}, IP_ADDRESS is {2}", new Object[]{OAuthTokenManager.maskOAuthToken(tokenHash), serviceName, ipaddress, scope});
            LOGGER.log(Level.WARNING, null, e);
           cause = Util.encode(e.getErrorMessage());
        }
        // Every failure ends here, so callers only ever see Z101 with the cause string.
        LOGGER.log(Level.WARNING, "CAUSE is {0}, iscTicket is {1}, serviceName is {2}, scopename {4}, IP_ADDRESS is {3}", new Object[]{cause, OAuthTokenManager.maskOAuthToken(tokenHash), serviceName, ipaddress, scope});
        throw new IAMException(IAMException.IAMErrorCode.Z101, cause);
    }

    /**
     * Binds an enabled service org to the token. The token's org type is replaced by the org's
     * actual type.
     */
    private OAuthToken validateServiceOrg(long zsoid, int orgType, OAuthToken validatedToken) throws IAMException {
        ServiceOrg sORG = null;
        // When the org type is unknown, it is resolved from the run-as group before the lookup.
        if(orgType == 0) {
            orgType =  Util.serviceOrgAPI.getRunAsGroupServiceOrgType(zsoid);
        }
        if ((sORG = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid)) == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        if (sORG.isEnabled() == false) {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }
        validatedToken.setOrgType(sORG.getOrgType());
        validatedToken.setServiceOrg(sORG);
        validatedToken.setvMode(AccountsConstants.DeviceVerificationMode.NO_RESTRICTION);
        return validatedToken;
    }

    /**
     * Binds an enabled app account to the token. An org type of 0 or -1 uses the older app account
     * lookup, converted to the current model.
     */
    private OAuthToken validateAppAccount(long zaaid, int orgType, OAuthToken validatedToken) throws IAMException {
        AppAccount appaccount = null;

        if(orgType==0 || orgType==-1) {
            appaccount = ProtoToZliteUtil.toAppAccount(Util.getOldAppAccount(zaaid));
        }else {
            appaccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
        }

        if (appaccount == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        if (appaccount.isEnabled() == false) {
            throw new IAMException(IAMException.IAMErrorCode.AA111);
        }
        validatedToken.setOrgType(appaccount.getOrgType());
        validatedToken.setAppAccount(appaccount);
        validatedToken.setvMode(AccountsConstants.DeviceVerificationMode.NO_RESTRICTION);
        return validatedToken;
    }

    /**
     * Checks run in order: user exists and is open, is active, and is allowed for its client kind.
     * Device, whitelist and access-policy checks follow, then the portal check, and finally org
     * data is attached.
     */
    private OAuthToken validateUser(String zuid, Service service, String ipAddress, OAuthToken validatedToken, String mdmToken) throws IAMException {
        User user = null;
        AccountsInternalConst.OAuthConstants.OAuthClientType clientType = AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(validatedToken.getClientType());
        // Internal clients, whether internal mobile or flagged internal, must also pass the ISC
        // auth check.
        boolean isInternalClient = clientType.isInternalMobileClient() || AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(validatedToken.getClientType()).getIsInternal();
        boolean isIntegrationBasedClient = clientType.isIntegrationBasedClient();
        if ((user = Util.USERAPI.getUserFromZUID(zuid)) == null || user.isClosed()) {
            throw new IAMSecurityException("INVALID_TICKET");
        }
        if (user.isActive() == false) {
            throw new IAMSecurityException("ACCOUNT_NOT_ACTIVE");
        }
        if(isInternalClient ? (!Util.isISCAuthAllowedUser(user, false)) : (user.isClosed())){
            throw new IAMSecurityException("ACCOUNT_REGISTRATION_NOT_CONFIRMED");
        }
        // Integration-based clients skip device, whitelist and access-policy checks and always get
        // NO_RESTRICTION.
        if (!isIntegrationBasedClient) {
            // The routing policy flow is used only when both settings are exactly "true".
            boolean isNewFlow = "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())
                    && "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_OAUTH_FLOW.getValue());
            ManagedDeviceDetails deviceDetails = IAMUtil.validateAndGetDeviceDetails(mdmToken);
            // In the older flow, blocked devices are rejected, and restricted devices must grant
            // access to this user and account.
            if (!isNewFlow && deviceDetails != null) {
                switch (deviceDetails.getStatus()) {
                    case PERMANENT_BLOCKED:
                    case TEMPORARLY_BLOCKED:
                        throw new IAMException(IAMException.IAMErrorCode.MDM004);
                    default:
                        break;
                }
                if (deviceDetails.getRestrictedType() == ManagedDeviceDetails.ManagedDeviceRestrictedType.RESTRICTED) {
                    if (!deviceDetails.checkForDeviceAccess(IAMUtil.getLong(user.getZaid()), user.getZuid())) {
                        throw new IAMException(IAMException.IAMErrorCode.MDM002);
                    }
                }
            }
            AccountsConstants.ClientWhiteListedType wlType = AccountsConstants.ClientWhiteListedType.NONE;
            // Whitelisting is looked up only for external client types and API-key clients. All
            // others stay NONE.
            if (AccountsInternalConst.OAuthConstants.OAuthClientType.isExternalClinetType(validatedToken.getClientType()) || clientType.isApiKeyBased()) {
                wlType = OAuth2Util.getClientWhiteListedType(user.getZaid(), validatedToken.getUserZID(), validatedToken.getClientZID());
            }
            // Whitelisting only counts for external user and internal API token clients.
            if(wlType == AccountsConstants.ClientWhiteListedType.WHITELISTED && clientType != AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNA_USER && clientType != AccountsInternalConst.OAuthConstants.OAuthClientType.INTERNAL_API_TOKEN) {
                wlType = AccountsConstants.ClientWhiteListedType.NONE;
            }
            switch (wlType) {
                case WHITELISTED:
                    validatedToken.setClientWhitelisted(true);
                    validatedToken.setvMode(AccountsConstants.DeviceVerificationMode.CLIENT_WHITELISTED);
                    break;
                case PERMANENTLY_RESTRICTED:
                case TEMPORARY_RESTRICTED:
                    throw new IAMException(IAMException.IAMErrorCode.CWL001);
                case NONE:
                    // In the routing policy flow, the verification mode is not set on the token
                    // here.
                    if(isNewFlow){
                        ConditionalAccessUtil.validateRequest(IAMUtil.TokenType.OAUTHTOKEN, user, ipAddress, null, deviceDetails);
                    }else {
                        AccountsConstants.DeviceVerificationMode vMode = IAMUtil.getUserVerificationMode(user, ipAddress, deviceDetails);
                        // IP and geo mismatches are raised as a security exception, so validateV1
                        // reports IP_NOT_ALLOWED verbatim.
                        if (vMode == AccountsConstants.DeviceVerificationMode.USER_IP_ADDRESS_MISMATCH || vMode == AccountsConstants.DeviceVerificationMode.USER_GEO_LOCATION_MIS_MATCH) {
                            throw new IAMSecurityException("IP_NOT_ALLOWED");
                        }
                        if (vMode.getIAMErrorCode() != null) {
                            throw new IAMException(vMode.getIAMErrorCode());
                        }
                        validatedToken.setvMode(vMode);
                        switch (vMode) {
                            case NO_RESTRICTION:
                                // An unrestricted user is marked whitelisted as well.
                                validatedToken.setClientWhitelisted(true);
                                break;
                            case AUTHORIZEDDEVICE:
                                validatedToken.setMDMToken(mdmToken);
                                deviceDetails.setDeviceUsers(null);
                                validatedToken.setDeviceDetails(deviceDetails);
                                break;
                            // This case falls through on purpose, so it stores both the device
                            // details and the allowed IP.
                            case ORG_IP_AUTHORIZEDDEVICE:
                                validatedToken.setMDMToken(mdmToken);
                                deviceDetails.setDeviceUsers(null);
                                validatedToken.setDeviceDetails(deviceDetails);
                            case ORG_IP_ADDRESS:
                            case IP_ADDRESS:
                            case ORG_GEO_LOCATION:
                                validatedToken.setAllowedIps(ipAddress);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }else{
            validatedToken.setvMode(AccountsConstants.DeviceVerificationMode.NO_RESTRICTION);
        }
        if(user.isClientPortalUser()) {
            String currentPortalZAID=ClientPortalUtil.getPortalZAIDfromThreadLocal();
            if(!IAMUtil.isUserInCurrentPortal(user,currentPortalZAID)) {
                throw new IAMException(IAMException.IAMErrorCode.JR105);
            }
        }
        validatedToken.setUser(user);
        // A ZOID of -1 means the user has no org. The org policy is not loaded on the client
        // portal server.
        if (user.getZOID()!=-1) {
            validatedToken.setOrg(Util.ORGAPI.getOrg(user.getZOID()));
            if(!ClientPortalUtil.isClientServer()) {
                validatedToken.setOrgPolicy(Util.ORGAPI.getOrgPolicy(user.getZOID()));
            }
        }
        // The service is non-null here because validateV1 reaches this method only when the
        // service was found.
        UserServiceAuditUpdater.enQueue(user.getZaid(), user.getZUID(), service.getServiceId(), System.currentTimeMillis(), ipAddress);
        return validatedToken;
    }

    /**
     * This audits only internal API token clients. The token is rehashed and stamped with the
     * current time rather than the validated time.
     */
    public void auditValidate(OAuthToken oAuthToken, String serviceName, String ipAddress, String userAgent) {
        if(oAuthToken.getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.INTERNAL_API_TOKEN.getType()) {
            String zaid = (oAuthToken.getZIDType() == OAuthToken.ZIDType.USER) ? oAuthToken.getUser().getZaid() : null;
            OAuth2Util.auditOAuthValidate(serviceName, oAuthToken.getClientZID(), oAuthToken.getClientType(), oAuthToken.getUserZID(), zaid, ipAddress, OAuth2Util.getTokenHash(oAuthToken.getAuthToken(), true), null, userAgent, System.currentTimeMillis(), ClientPortalUtil.isClientServer(), AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.VALIDATE_API_TOKEN, oAuthToken.getZIDType().isOrgZidType(), AccountsConstants.DeviceVerificationMode.NO_RESTRICTION);
            OAuthKeyUtil.updateTokenAuditedTime(oAuthToken.getAuthToken(), serviceName);
        }
    }

    /**
     * The ZAID is sent only for user tokens, whose user was attached by validateUser.
     */
    public void auditrestValidate(OAuthToken oAuthToken, String accessTokenHash, String refreshToken, String serviceName, AccountsInternalConst.OAuthConstants.OAuthAuditOpeation auditOp, String ipAddress, String userAgent, AccountsConstants.DeviceVerificationMode vMode) {
     	String zaid =  (oAuthToken.getZIDType() == OAuthToken.ZIDType.USER) ? oAuthToken.getUser().getZaid() : null;
        OAuth2Util.auditOAuthValidate(serviceName, oAuthToken.getClientZID(), oAuthToken.getClientType(), oAuthToken.getUserZID(), zaid, ipAddress, accessTokenHash, refreshToken, userAgent, oAuthToken.getValidatedTime(), ClientPortalUtil.isClientServer(), auditOp, oAuthToken.getZIDType().isOrgZidType(), vMode);
    }

    @Override
    public OAuthTokenForService validateOAuthTokenForService(String clientZid, String oauthToken, String serviceName, List<String> userScope, List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipaddress, String userAgent) throws IAMException {
        return validateOAuthTokenForServiceV1(clientZid, oauthToken, serviceName, userScope, orgScope, ops, ipaddress, userAgent, true);
    }

    /**
     * Returns only the service-specific scope and org information for a token.
     */
    @Override
    public OAuthTokenForService validateOAuthTokenForServiceV1(String clientZid, String oauthToken, String serviceName, List<String> userScope, List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipaddress, String userAgent, boolean auditValidate) throws IAMException {
        String cause = null;
        Service service = null;
        String scope = (userScope != null) ? userScope.get(0) : (orgScope != null ? orgScope.get(0) : null);
        // This is hashed before the prefix check, so JWT tokens are logged by their hash in this
        // method.
        String tokenHash = OAuth2Util.getTokenHash(oauthToken, true);
        OAuthResourceProto.OAuthAppGroup.OAuthClient client = null;
        try {
            if ((service = Util.SERVICEAPI.getService(serviceName)) == null) {
                cause = "SERVICE_NOT_CONFIGURED";
            }
            // The caller's client ZID goes into the log context before any lookup.
            LogsThreadLocal.setOAuthClientZID(clientZid);
            if(oauthToken.startsWith("jwt_")) {
                // JWT tokens go through full validation with no MDM token. A Z101 from there is
                // caught below and wrapped in a second Z101 whose cause is the encoded message.
                OAuthToken token = this.validateV1(oauthToken, serviceName, userScope, orgScope, ops, ipaddress, userAgent, null, auditValidate);
                return token.getOAuthScopeAndOrgInfo();
            }
            // Unlike validateV1, the lookup here is narrowed by the given client ZID.
            client = fetchOAuthToken(clientZid, tokenHash, serviceName);
            if (cause == null) {
                OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken accTok = client.getOAuthAccessToken(0);
                LogsThreadLocal.setRefreshTokenSessionId(OAuth2Util.getRefreshTokenSessionId(accTok.getRefreshToken()));
                return getServiceRelatedInfoFromOAuthToken(oauthToken, accTok, service, true, ipaddress, false, false);
            }
        } catch (IAMSecurityException sqe) {
            cause = sqe.getErrorCode();
        } catch (IAMException sqe) {
            LOGGER.log(Level.WARNING, "@ oauthToken is {0}, serviceName is {1},scopename {3}, IP_ADDRESS is {2}", new Object[]{OAuthTokenManager.maskOAuthToken(tokenHash), serviceName, ipaddress, scope});
            LOGGER.log(Level.WARNING, null, sqe);
            cause = Util.encode(sqe.getMessage());
        } catch (OAuthException e) {
            LOGGER.log(Level.WARNING, "@ oauthToken is {0}, serviceName is {1},scopename {3}, IP_ADDRESS is {2}", new Object[]{OAuthTokenManager.maskOAuthToken(tokenHash), serviceName, ipaddress, scope});
            LOGGER.log(Level.WARNING, null, e);
            cause = Util.encode(e.getSecurityErrorCode());
        }
        LOGGER.log(Level.WARNING, "CAUSE is {0}, iscTicket is {1}, serviceName is {2}, scopename {4}, IP_ADDRESS is {3}", new Object[]{cause, OAuthTokenManager.maskOAuthToken(tokenHash), serviceName, ipaddress, scope});
        throw new IAMException(IAMException.IAMErrorCode.Z101, cause);
    }

}
