/*
 * Validates OAuth access tokens, both opaque tokens and self-contained "jwt_" tokens, along with
 * API keys and ACS tokens for a named service, and issues internal refresh tokens, API keys and
 * OEmbed access tokens. Validation follows one path: hash the token, load the single matching
 * client record, build an OAuthToken, check scopes, client IP and JavaScript domains, run
 * per-identity checks (user, app account or service org), then audit. Generation methods first
 * authenticate the caller by password, by the current ticket or by the current OAuth token.
 * Org-scoped requests then pass the isUserAuthorized chain before the work is delegated to
 * OAuth2Util or OAuthKeyUtil. Per-request details are written to LogsThreadLocal, and most
 * failures end as an IAMException carrying Z101 and a cause string.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.JWPublicKey;
import com.adventnet.iam.ManagedDeviceDetails;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthToken.ZIDType;
import com.adventnet.iam.OAuthTokenForService;
import com.adventnet.iam.OAuthTokenManager;
import com.adventnet.iam.OAuthTokenManager.OAuthScopeOperation;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.OAuthDeprecatedAPI;
import com.adventnet.iam.filter.AuthenticationProviderImpl;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.Authenticator;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.ClientWhiteListedType;
import com.zoho.accounts.AccountsConstants.DeviceVerificationMode;
import com.zoho.accounts.AccountsConstants.OAuthClientCategory;
import com.zoho.accounts.AccountsConstants.OrgExposedTypes;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsConstants.PushDeviceType;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.DepAppAccountUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.handler.AuditHandler;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.UserServiceAuditUpdater;
import com.zoho.accounts.internal.oauth2.JWKKeys;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.oauth2.OAuthDefaultScope;
import com.zoho.accounts.internal.oauth2.OAuthKeyUtil;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.oauth2.OAuthScopeDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAuditOpeation;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthInternalScope;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.accounts.mail.SendMail;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.io.File;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * REST/proto-backed implementation of the deprecated OAuth API. Instance state is only the logger
 * and a shared Hex codec, so validation and generation methods depend only on their arguments, the
 * request's thread-local user and token context, and the stores reached through Util and
 * OAuth2Util.
 */
public class OAuthAPIRestProtoImpl extends Cacheable implements OAuthDeprecatedAPI {

    private static final Logger LOGGER = Logger.getLogger(OAuthAPIRestProtoImpl.class.getName());

    /**
     * Array overload that converts each scope array to a list, keeping null as null. The final
     * argument is passed positionally into the list overload, where that slot is read as the
     * managed-device (MDM) token.
     */
    @Override
    public OAuthToken validate(String oauthToken, String serviceName, String[] userScope, String[] orgScope, OAuthScopeOperation ops, String ipaddress, String userAgent, String invokeMethod) throws IAMException {

        return this.validate(oauthToken, serviceName, (userScope != null ? Arrays.asList(userScope) : null), (orgScope != null ? Arrays.asList(orgScope) : null), ops, ipaddress, userAgent, invokeMethod);
    }

    /**
     * Array form of validateOAuthTokenForService. It converts the scope arrays to lists, keeping
     * null as null, and delegates with every other argument unchanged.
     */
    @Override
    public OAuthTokenForService validateOAuthTokenForService(String clientZid, String oauthToken, String serviceName, String[] userScope, String[] orgScope, OAuthScopeOperation ops, String ipAddress, String userAgent) throws IAMException {
        return this.validateOAuthTokenForService(clientZid, oauthToken, serviceName, (userScope != null ? Arrays.asList(userScope) : null), (orgScope != null ? Arrays.asList(orgScope) : null), ops, ipAddress, userAgent);

    }

    /**
     * Array form of validateApiToken. The list overload takes no invokeMethod parameter, so that
     * argument is not passed on.
     */
    @Override
    public OAuthToken validateApiToken(String apiKey, String serviceName, String[] userScope, String[] orgScope, OAuthScopeOperation ops, String ipaddress, String userAgent, String invokeMethod) throws IAMException {
        return this.validateApiToken(apiKey, serviceName, (userScope != null ? Arrays.asList(userScope) : null), (orgScope != null ? Arrays.asList(orgScope) : null), ops, ipaddress, userAgent);

    }

    /**
     * Array form of validateApiTokenForService. It converts the scope arrays to lists and forwards
     * the call.
     */
    @Override
    public OAuthTokenForService validateApiTokenForService(String clientZid, String apiToken, String serviceName, String[] userScope, String[] orgScope, OAuthScopeOperation ops, String ipaddress, String userAgent) throws IAMException {
        return this.validateApiTokenForService(clientZid, apiToken, serviceName, (userScope != null ? Arrays.asList(userScope) : null), (orgScope != null ? Arrays.asList(orgScope) : null), ops, ipaddress, userAgent);
    }

    /**
     * Main access-token validation. Any checked failure is turned into a cause string, and the
     * method ends in IAMException Z101. A non-null scope list must hold at least one entry,
     * because its first element is read for logging. The result is the same OAuthToken object with
     * its user, org or app-account data attached.
     */
    @Override
    public OAuthToken validate(String oauthToken, String serviceName, List<String> userScope, List<String> orgScope, OAuthScopeOperation ops, final String ipaddress, String userAgent, String mdmToken) throws IAMException {
        // A missing service only records a cause and does not stop at once. The token is still
        // fetched, but the "cause == null" guards skip building and returning, so control reaches
        // the final Z101 throw.
        String cause = null;
        Service service = null;
        // Used only in log messages. userScope wins over orgScope, so with userScope ["a.read"]
        // and orgScope ["b.all"] the logged scope is "a.read".
        String scope = ((userScope != null) ? userScope.get(0) : (orgScope != null) ? orgScope.get(0) : null);
        // Starts as the raw token and is replaced by the hash only on the opaque-token path. For
        // JWTs, the logs mask the raw token.
        String tokenHash = oauthToken;

        OAuthToken.ZIDType zidType = OAuthToken.ZIDType.NONE;

        OAuthClient client = null;
        OAuthToken validatedToken = null;
        OAuthTokenForService serviceDetails;

        try {
            if ((service = Util.SERVICEAPI.getService(serviceName)) == null) {
                cause = "SERVICE_NOT_CONFIGURED";
            }
            OAuth2Util.isValidIPforOAuthAudit(ipaddress);

            // A "jwt_" prefix selects stateless validation from the token's own claims. Any other
            // value is looked up in storage by hash.
            boolean isJWT = oauthToken.startsWith("jwt_");
            String refToken = null;
            int orgType = 0;

            if (!isJWT) {

                // Storage is keyed by the token hash and never by the raw token, so the lookup
                // below must use tokenHash.
                tokenHash = OAuth2Util.getTokenHash(oauthToken, true);

                // fetchOAuthToken already rejects missing, duplicated and expired access tokens,
                // so index 0 below is the one live token record.
                client = fetchOAuthToken(null, tokenHash, serviceName);

                if (cause == null) {
                    OAuthAccessToken accTok = client.getOAuthAccessToken(0);
                    zidType = ZIDType.getzidType(accTok.getZidType());
                    // orgType stays 0 when the client has no refresh tokens. validateServiceOrg
                    // and validateAppAccount treat 0 as "type unknown" and look it up themselves.
                    if (!client.getOAuthRefreshTokenList().isEmpty()) {
                        orgType = client.getOAuthRefreshToken(0).getOrgType();
                    }
                    validatedToken = new OAuthToken(zidType, accTok.getUserZid(),
                            client.getClientZid(), client.getClientName(), oauthToken,
                            accTok.getExpiryTime(), client.getClientType(), accTok.getRefreshToken(), orgType, client.getCreatedTime());

                    // The toLog argument is false, so this call neither logs user info nor queues
                    // the service audit. validateUser does both later in this method.
                    serviceDetails = getServiceRelatedInfoFromOAuthToken(oauthToken, accTok, service, false, ipaddress);
                    validatedToken.setOAuthScopeAndOrgInfo(serviceDetails);
                    // Kept for the audit record written after validation.
                    refToken = accTok.getRefreshToken();
                }

            } else {
                // Strips only the prefix. For example, "jwt_" followed by the compact JWT leaves
                // just the JWT for parsing.
                String oauthJwt = oauthToken.substring("jwt_".length());
                // The service name is lowercased before it is passed to JWT parsing, so matching
                // there does not depend on the caller's letter case.
                validatedToken = OAuthTokenManager.constructOAuthTokenObjectFromJWT(oauthJwt, serviceName.toLowerCase(), false);

                orgType = validatedToken.getOrgType();
                // A JWT carries only the client ZID, so the client is loaded separately for the IP
                // and JavaScript-domain checks below.
                client = OAuth2Util.getClientfromClientZID(validatedToken.getClientZID());
                zidType = validatedToken.getZIDType();

            }

            if (cause == null) {

                // The scope check runs unless the "disable.scope.inserver.check" setting is true.
                // Its default is false.
                if (!(boolean) AccountsConfiguration.getConfigurationTyped("disable.scope.inserver.check", false)) {
                    OAuthTokenManager.checkForAllowedScopes(validatedToken, userScope, orgScope, ops);
                }

                OAuth2Util.validateAndSetClientAccessIptoToken(validatedToken, client, ipaddress);

                // Only JavaScript-based client categories with at least one registered domain get
                // a trusted-domain list. Other clients leave it unset.
                if (OAuthClientCategory.getOAuthClientCategory(client.getClientType()).isJSBased() && client.getOAuthJavaScriptDomainsCount() > 0) {
                    List<String> jsDomains = new ArrayList<>();
                    for (OAuthJavaScriptDomains d : client.getOAuthJavaScriptDomainsList()) {
                        jsDomains.add(d.getDomain());
                    }
                    validatedToken.setTrustedJSDomains(jsDomains);
                }
                // Records the client ZID in the thread-local log context before the per-identity
                // checks, so it is present even if they throw.
                LogsThreadLocal.setOAuthClientZID(client.getClientZid());

                switch (zidType) {
                    case USER:
                        // Treats an MDM token shorter than 10 characters as absent. For example, a
                        // 4-character value becomes null, and validateUser then does no device
                        // lookup.
                        if (mdmToken != null && mdmToken.length() < 10) {
                            mdmToken = null;
                        }
                        // validateUser returns the same token object after attaching the user,
                        // org, org policy and verification mode, and throws when any account or
                        // device rule fails.
                        validatedToken = validateUser(validatedToken.getUserZID(), service, ipaddress, validatedToken, mdmToken);
                        LogsThreadLocal.encryptAndSetUserInfo(oauthToken,
                                validatedToken.getUserZID(), String.valueOf(validatedToken.getUser().getZOID()));
                        break;
                    case APPACCOUNT:
                        // The user ZID field holds the app-account ID here. A non-numeric value
                        // throws NumberFormatException, which none of the catch blocks below
                        // handle.
                        validatedToken = validateAppAccount(Long.parseLong(validatedToken.getUserZID()), orgType, validatedToken);
                        LogsThreadLocal.encryptAndSetUserInfo(oauthToken,
                                validatedToken.getAppAccount().getZaaid(), String.valueOf(validatedToken.getAppAccount().getZOID()));
                        break;
                    case SERVICEORG:
                        // For service-org tokens, the ZID field holds the service-org ID, which is
                        // parsed the same way as for app accounts.
                        validatedToken = validateServiceOrg(Long.parseLong(validatedToken.getUserZID()), orgType, validatedToken);
                        LogsThreadLocal.encryptAndSetUserInfo(oauthToken,
                                validatedToken.getServiceOrg().getZsoid(),
                                String.valueOf(validatedToken.getServiceOrg().getOrgType()));
                        break;
                    default:
                        break;
                }

                // Must be set before auditrestValidate, which takes its audit timestamp from
                // getValidatedTime.
                validatedToken.setValidatedTime(System.currentTimeMillis());

                // Only opaque tokens are audited here. JWT validations write no audit record in
                // this method.
                if (!isJWT) {
                    auditrestValidate(validatedToken, tokenHash, refToken, serviceName, OAuthAuditOpeation.VALIADTE_ACCESS, ipaddress, userAgent, validatedToken.getvMode());
                }

                validatedToken.setLastAuditedTime(System.currentTimeMillis());

                return validatedToken;
            }
        } catch (IAMSecurityException sqe) {
            // Security exceptions carry a ready-made error code, which becomes the cause without
            // the detailed warning log the other two branches write.
            cause = sqe.getErrorCode();
        } catch (IAMException sqe) {
            LOGGER.log(Level.WARNING, "@ oauthToken is {0}, serviceName is {1},scopename {3}, IP_ADDRESS is {2}",
                    new Object[]{OAuthTokenManager.maskOAuthToken(tokenHash), serviceName, ipaddress, scope});
            LOGGER.log(Level.WARNING, null, sqe);
            // The exception message is encoded with Util.encode before it becomes the cause
            // carried by the final Z101 exception.
            cause = Util.encode(sqe.getMessage());
        } catch (OAuthException e) {
            LOGGER.log(Level.WARNING, "@ oauthToken is {0}, serviceName is {1},scopename {3}, IP_ADDRESS is {2}",
                    new Object[]{OAuthTokenManager.maskOAuthToken(tokenHash), serviceName, ipaddress, scope});
            LOGGER.log(Level.WARNING, null, e);
            cause = Util.encode(e.getSecurityErrorCode());
        }
        // Placeholder indices are not in argument order: {3} is the IP address and {4} is the
        // scope, which matches the array's fourth and fifth elements.
        LOGGER.log(Level.WARNING, "CAUSE is {0}, iscTicket is {1}, serviceName is {2}, scopename {4}, IP_ADDRESS is {3}",
                new Object[]{cause, OAuthTokenManager.maskOAuthToken(tokenHash), serviceName, ipaddress, scope});
        throw new IAMException(IAMException.IAMErrorCode.Z101, cause);
    }

    /**
     * Loads and checks a service org for an org-scoped token. An orgType of 0 is resolved through
     * getRunAsGroupServiceOrgType first. A missing org throws SORG108 and a disabled one throws
     * SORG111. Org identities get NO_RESTRICTION, so no device or IP verification applies to them.
     */
    private OAuthToken validateServiceOrg(long zsoid, int orgType, OAuthToken validatedToken) throws IAMException {
        ServiceOrg sORG = null;

        if (orgType == 0) {
            orgType = Util.serviceOrgAPI.getRunAsGroupServiceOrgType(zsoid);
        }

        if ((sORG = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid)) == null) {
            throw new IAMException(IAMErrorCode.SORG108);
        }

        if (!sORG.isEnabled()) {
            throw new IAMException(IAMErrorCode.SORG111);
        }
        validatedToken.setServiceOrg(sORG);
        validatedToken.setvMode(DeviceVerificationMode.NO_RESTRICTION);
        return validatedToken;
    }

    /**
     * Loads and checks an app account for an org-scoped token. An orgType of 0 or -1 selects the
     * old app-account lookup, whose proto result is converted. Any other type uses the typed
     * lookup. A missing account throws AA103 and a disabled one throws AA111. The verification
     * mode is always NO_RESTRICTION.
     */
    private OAuthToken validateAppAccount(long zaaid, int orgType, OAuthToken validatedToken) throws IAMException {
        AppAccount appaccount = null;
        // When the "block.oauth.oldappaccount" setting is false (the default), the token also
        // receives the proto form of the account. When it is true, only the AppAccount object is
        // attached.
        boolean isblocked = Boolean.parseBoolean(AccountsConfiguration.getConfiguration("block.oauth.oldappaccount", "false"));
        if (orgType == 0 || orgType == -1) {
            appaccount = ProtoToZliteUtil.toAppAccount(Util.getOldAppAccount(zaaid));
        } else {
            appaccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
        }

        if (appaccount == null) {
            throw new IAMException(IAMErrorCode.AA103);
        }
        if (!appaccount.isEnabled()) {
            throw new IAMException(IAMErrorCode.AA111);
        }
        if (!isblocked) {
            validatedToken.setAppAccount(appaccount, DepAppAccountUtil.toProtoAppAccount(appaccount));
        } else {
            validatedToken.setAppAccount(appaccount);
        }
        validatedToken.setvMode(DeviceVerificationMode.NO_RESTRICTION);
        return validatedToken;
    }

    /**
     * Checks the user behind a token in a fixed order: existence and closed state, active state,
     * ISC eligibility for internal clients, managed-device state, client whitelisting or user
     * verification mode, and client-portal membership. Only then does it attach the user, org and
     * org policy and queue a service-usage audit. Every failure throws, so a returned token has
     * passed all checks.
     */
    private OAuthToken validateUser(String zuid, Service service, String ipAddress, OAuthToken validatedToken, String mdmToken) throws IAMException {
        User user = null;
        OAuthClientType clientType = OAuthClientType.getClienType(validatedToken.getClientType());
        boolean isInternalClient = clientType.isInternalMobileClient() || OAuthClientType.getClienType(validatedToken.getClientType()).getIsInternal();
        boolean isIntegrationBasedClient = clientType.isIntegrationBasedClient();
        // A null or closed user gives INVALID_TICKET, so the same code hides whether the user
        // exists.
        if ((user = Util.USERAPI.getUserFromZUID(zuid)) == null || user.isClosed()) {
            throw new IAMSecurityException("INVALID_TICKET");
        }

        if (!user.isActive()) {
            throw new IAMSecurityException("ACCOUNT_NOT_ACTIVE");
        }

        // For internal or internal-mobile clients the user must pass isISCAuthAllowedUser. For
        // other clients the condition re-tests isClosed, which was already rejected above, so only
        // internal clients can fail at this step.
        if (isInternalClient ? !Util.isISCAuthAllowedUser(user, false) : user.isClosed()) {
            throw new IAMSecurityException("ACCOUNT_REGISTRATION_NOT_CONFIRMED");
        }

        // Integration-based clients skip all device, whitelist and IP verification and get
        // NO_RESTRICTION in the else branch.
        if (!isIntegrationBasedClient) {
            ManagedDeviceDetails deviceDetails = IAMUtil.validateAndGetDeviceDetails(mdmToken);
            if (deviceDetails != null) {
                // A permanently or temporarily blocked managed device rejects the request with
                // MDM004, whatever the user's other settings.
                switch (deviceDetails.getStatus()) {
                    case PERMANENT_BLOCKED:
                    case TEMPORARLY_BLOCKED:
                        throw new IAMException(IAMErrorCode.MDM004);
                    default:
                        break;
                }
                // A device marked RESTRICTED must explicitly grant access to this user, checked by
                // account ID and user ZID. Otherwise MDM002 is thrown.
                if (deviceDetails.getRestrictedType() == ManagedDeviceDetails.ManagedDeviceRestrictedType.RESTRICTED && !deviceDetails.checkForDeviceAccess(IAMUtil.getLong(user.getZaid()), user.getZuid())) {
                    throw new IAMException(IAMErrorCode.MDM002);
                }
            }

            ClientWhiteListedType wlType = ClientWhiteListedType.NONE;

            // The whitelist state is looked up only for external client types. Internal clients
            // start from NONE and go straight to user verification.
            if (AccountsInternalConst.OAuthConstants.OAuthClientType.isExternalClinetType(validatedToken.getClientType())) {
                wlType = OAuth2Util.getClientWhiteListedType(user.getZaid(), validatedToken.getUserZID(), validatedToken.getClientZID());
            }

            // A WHITELISTED result counts only for EXTERNA_USER clients. Other external types are
            // downgraded to NONE, so they still go through IP and device verification.
            if (wlType == ClientWhiteListedType.WHITELISTED && clientType != OAuthClientType.EXTERNA_USER) {
                wlType = ClientWhiteListedType.NONE;
            }
            switch (wlType) {
                case WHITELISTED:
                    validatedToken.setClientWhitelisted(true);
                    validatedToken.setvMode(DeviceVerificationMode.CLIENT_WHITELISTED);
                    break;
                case PERMANENTLY_RESTRICTED:
                case TEMPORARY_RESTRICTED:
                    // Both restricted states reject the client for this user with CWL001.
                    throw new IAMException(IAMErrorCode.CWL001);
                case NONE:
                    // A null mode means the request's IP is not permitted for this user. A mode
                    // carrying its own error code is rethrown as that IAMException.
                    DeviceVerificationMode vMode = IAMUtil.getUserVerificationMode(user, ipAddress, deviceDetails);
                    if (vMode == null) {
                        throw new IAMSecurityException("IP_NOT_ALLOWED");
                    }

                    if (vMode.getIAMErrorCode() != null) {
                        throw new IAMException(vMode.getIAMErrorCode());
                    }
                    validatedToken.setvMode(vMode);
                    // NO_RESTRICTION marks the client whitelisted and then falls through into the
                    // IP cases, so it too records the caller's IP as allowed. AUTHORIZEDDEVICE
                    // attaches the MDM token and device details. Any other mode only sets vMode.
                    switch (vMode) {
                        case NO_RESTRICTION:
                            validatedToken.setClientWhitelisted(true);

                        case ORG_IP_ADDRESS:
                        case IP_ADDRESS:
                        case ORG_GEO_LOCATION:
                            validatedToken.setAllowedIps(ipAddress);
                            break;
                        case AUTHORIZEDDEVICE:
                            validatedToken.setMDMToken(mdmToken);
                            // Clears the device's user list before the details are attached, so
                            // the token does not carry that list.
                            deviceDetails.setDeviceUsers(null);
                            validatedToken.setDeviceDetails(deviceDetails);
                            break;

                    }
                    break;
            }
        } else {
            validatedToken.setvMode(DeviceVerificationMode.NO_RESTRICTION);
        }
        // When the request is running under a client portal, the user must belong to that portal's
        // account (compared ignoring case). Otherwise JR105 is thrown.
        String clientPortalZaid = IAMUtil.getCurrentClientPortal();
        if (IAMUtil.isValid(clientPortalZaid) && !user.getZaid().equalsIgnoreCase(clientPortalZaid)) {
            throw new IAMException(IAMErrorCode.JR105);
        }

        validatedToken.setUser(user);

        // A ZOID of -1 means the user has no org, so nothing org-related is attached. Org policy
        // is loaded only when this server is not a client-portal server.
        if (user.getZOID() != -1L) {
            validatedToken.setOrg(Util.ORGAPI.getOrg(user.getZOID()));
            if (!ClientPortalUtil.isClientServer()) {
                validatedToken.setOrgPolicy(Util.ORGAPI.getOrgPolicy(user.getZOID()));
            }
        }

        // Queues a last-used record for this user and service with the current time and IP.
        UserServiceAuditUpdater.enQueue(user.getZaid(), user.getZUID(), service.getServiceId(), System.currentTimeMillis(), ipAddress);

        return validatedToken;

    }

    /**
     * Writes a validation audit, then updates the token's audited time, but only for
     * INTERNAL_API_TOKEN clients. For every other client type it does nothing. The account ID is
     * included only for user tokens. The raw token is hashed here because the audit stores the
     * hash.
     */
    public void auditValidate(OAuthToken oAuthToken, String serviceName, String ipAddress, String userAgent) {

        if (oAuthToken.getClientType() == OAuthConstants.OAuthClientType.INTERNAL_API_TOKEN.getType()) {
            String zaid = oAuthToken.getZIDType() == OAuthToken.ZIDType.USER ? oAuthToken.getUser().getZaid() : null;
            OAuth2Util.auditOAuthValidate(serviceName, oAuthToken.getClientZID(), oAuthToken.getClientType(), oAuthToken.getUserZID(),
                    zaid, ipAddress, OAuth2Util.getTokenHash(oAuthToken.getAuthToken(), true), null, userAgent, System.currentTimeMillis(),
                    ClientPortalUtil.isClientServer(), OAuthAuditOpeation.VALIDATE_API_TOKEN, oAuthToken.getZIDType().isOrgZidType(), DeviceVerificationMode.NO_RESTRICTION);
            OAuthKeyUtil.updateTokenAuditedTime(oAuthToken.getAuthToken(), serviceName);
        }
    }

    /**
     * Forwards to the shared audit writer. The timestamp comes from the token's validated time, so
     * callers must call setValidatedTime first. The account ID is read from the attached user for
     * USER tokens, so validateUser must already have run.
     */
    public void auditrestValidate(OAuthToken oAuthToken, String accessTokenHash, String refreshToken, String serviceName,
            OAuthAuditOpeation auditOp, String ipAddress, String userAgent, DeviceVerificationMode vMode) {
        String zaid = oAuthToken.getZIDType() == OAuthToken.ZIDType.USER ? oAuthToken.getUser().getZaid() : null;
        OAuth2Util.auditOAuthValidate(serviceName, oAuthToken.getClientZID(), oAuthToken.getClientType(), oAuthToken.getUserZID(),
                zaid, ipAddress, accessTokenHash, refreshToken, userAgent, oAuthToken.getValidatedTime(),
                ClientPortalUtil.isClientServer(), auditOp, oAuthToken.getZIDType().isOrgZidType(), vMode);
    }

    /**
     * Resolves an access token into service-specific scope, org and role details instead of a full
     * OAuthToken. JWTs go through validate with no MDM token and return only its scope and org
     * info. Opaque tokens are looked up with the client ZID and summarised with logging on.
     * Failures end in Z101 with a cause, as in validate.
     */
    @Override
    public OAuthTokenForService validateOAuthTokenForService(String clientZid, String oauthToken, String serviceName, List<String> userScope, List<String> orgScope, OAuthScopeOperation ops, String ipaddress, String userAgent) throws IAMException {

        String cause = null;
        Service service = null;
        String scope = ((userScope != null) ? userScope.get(0) : (orgScope != null) ? orgScope.get(0) : null);
        // The hash is computed before the try block, so every log line, including the one on the
        // JWT path, can mask it.
        String tokenHash = OAuth2Util.getTokenHash(oauthToken, true);

        OAuthClient client = null;
        OAuthAccessToken accTok;

        try {

            if ((service = Util.SERVICEAPI.getService(serviceName)) == null) {
                cause = "SERVICE_NOT_CONFIGURED";
            }

            // The caller's client ZID is recorded for logs before the token is checked, so even a
            // rejected token is logged against it.
            LogsThreadLocal.setOAuthClientZID(clientZid);
            if (oauthToken.startsWith("jwt_")) {
                // JWT tokens get the full validate path, including user, device and scope checks,
                // and not just the lighter service lookup used for opaque tokens.
                OAuthToken token = this.validate(oauthToken, serviceName, userScope, orgScope, ops, ipaddress, userAgent, null);
                return token.getOAuthScopeAndOrgInfo();
            }

            client = fetchOAuthToken(clientZid, tokenHash, serviceName);

            if (cause == null) {
                accTok = client.getOAuthAccessToken(0);

                // The toLog argument is true, so the helper also records user info in the log
                // context and queues the user's service audit.
                return getServiceRelatedInfoFromOAuthToken(oauthToken, accTok, service, true, ipaddress);
            }
        } catch (IAMSecurityException sqe) {
            cause = sqe.getErrorCode();
        } catch (IAMException sqe) {
            LOGGER.log(Level.WARNING, "@ oauthToken is {0}, serviceName is {1},scopename {3}, IP_ADDRESS is {2}",
                    new Object[]{OAuthTokenManager.maskOAuthToken(tokenHash), serviceName, ipaddress, scope});
            LOGGER.log(Level.WARNING, null, sqe);
            cause = Util.encode(sqe.getMessage());
        } catch (OAuthException e) {
            LOGGER.log(Level.WARNING, "@ oauthToken is {0}, serviceName is {1},scopename {3}, IP_ADDRESS is {2}",
                    new Object[]{OAuthTokenManager.maskOAuthToken(tokenHash), serviceName, ipaddress, scope});
            LOGGER.log(Level.WARNING, null, e);
            cause = Util.encode(e.getSecurityErrorCode());
        }
        LOGGER.log(Level.WARNING, "CAUSE is {0}, iscTicket is {1}, serviceName is {2}, scopename {4}, IP_ADDRESS is {3}",
                new Object[]{cause, OAuthTokenManager.maskOAuthToken(tokenHash), serviceName, ipaddress, scope});
        throw new IAMException(IAMException.IAMErrorCode.Z101, cause);

    }

    /**
     * Validates a token against a scope owned by another service, then swaps in the scopes that
     * the current service inherits. customScopeData is read as "service.scope.operation". For
     * example, "Svc.contacts.READ" gives service "Svc", scope "contacts" and operation "READ".
     * With "Svc.a.b.ALL" the scope becomes "a.b", because it spans from the first dot to the last.
     * Only IAMSecurityException is converted here. Other IAMExceptions propagate unchanged.
     */
    public OAuthToken validateOAuthTokenForCustomService(String oauthToken, String serviceName, List<String> userScope, List<String> orgScope, OAuthScopeOperation ops, String ipaddress, String userAgent, String mdmToken, String customScopeData) throws IAMException {
        try {
            String[] scopeArr = customScopeData.split("\\.");
            String scopeName = customScopeData.substring(customScopeData.indexOf(".") + 1, customScopeData.lastIndexOf("."));
            List<String> scopeList = new ArrayList<>(1);
            scopeList.add(scopeName);
            // The same single scope is passed as both the user and the org scope, with the
            // operation taken from the last dotted segment.
            OAuthToken oauthTokenObj = Util.oauthAPI.validate(oauthToken, scopeArr[0], scopeList, scopeList, OAuthScopeOperation.getValue(scopeArr[scopeArr.length - 1]), ipaddress, userAgent, mdmToken);
            LogsThreadLocal.setOAuthClientZID(oauthTokenObj.getClientZID());
            // For user tokens, the user's account in the current service must be enabled, in
            // addition to the check made for the scope's owning service.
            if (oauthTokenObj.getZIDType() == ZIDType.USER) {
                Service service = Util.SERVICEAPI.getService(serviceName);
                UserAccount ua = Util.USERAPI.getAccount(Long.parseLong(oauthTokenObj.getUserZID()), service.getServiceId());
                if (!ua.isEnabled()) {
                    throw new IAMException(IAMErrorCode.Z101, "ACCOUNT_NOT_ACTIVE");
                }
            }

            // The token's scope map is replaced with the current service's inherited scope set,
            // and the caller's requested scopes are then checked against that set.
            OAuthTokenForService childscopeData = getChildServiceScopes(oauthToken, serviceName, ipaddress, userAgent);
            oauthTokenObj.setOAuthScopeAndOrgInfo(childscopeData);

            OAuthTokenManager.checkForAllowedScopes(oauthTokenObj, userScope, orgScope, ops);
            return oauthTokenObj;
        } catch (IAMSecurityException sqe) {
            throw new IAMException(IAMErrorCode.Z101, sqe.getErrorCode());
        }
    }

    /**
     * Builds a scope-only OAuthTokenForService from the service's
     * "oauth.scope.inherit.allowed.scopes" setting, a comma-separated scope list. Keys are
     * lowercased scope names and values are operation integers. Any failure ends in
     * INVALID_OAUTHSCOPE, including a missing setting, because split on null throws inside the
     * try.
     */
    public OAuthTokenForService getChildServiceScopes(String oauthToken, String serviceName, String ipaddress, String userAgent) throws IAMException {
        String childScopes = AppConfiguration.getConfiguration(serviceName, "oauth.scope.inherit.allowed.scopes", null);
        try {
            List<ScopeDetails> childScopedetails = OAuthScope.getasScopeDetails(OAuthScope.getScopesDetail(childScopes.split(","), false));
            Map<String, Object> scopeMap = new HashMap<>(childScopedetails.size());
            for (ScopeDetails sc : childScopedetails) {
                scopeMap.put(sc.getScope().toLowerCase(), sc.getOperationsAsInt());
            }
            OAuthTokenForService serviceToken = new OAuthTokenForService();
            serviceToken.setScope(scopeMap);
            return serviceToken;
        } catch (Exception e) {
            throw new IAMException(IAMErrorCode.Z101, "INVALID_OAUTHSCOPE");
        }
    }

    /**
     * Loads the client record holding one access token by its hash, optionally limited to a client
     * ZID. It throws invalid_code for an invalid hash, for a client whose access-token list is
     * empty, has more than one entry or has a null first entry, and for an expired token. Callers
     * can therefore safely read getOAuthAccessToken(0).
     */
    public static OAuthClient fetchOAuthToken(String clientZid, String tokenHash, String serviceName) throws OAuthException, IAMException {
        OAuthClient client = null;
        if (!Util.isValid(tokenHash)) {
            throw new OAuthException(OAuthErrorCode.invalid_code);
        }

        if ((client = OAuth2Util.getOAuthClientDetails(clientZid, tokenHash, serviceName)) != null && (client.getOAuthAccessTokenList() == null || client.getOAuthAccessTokenList().isEmpty() || client.getOAuthAccessTokenList().size() > 1 || client.getOAuthAccessTokenList().get(0) == null)) {
            throw new OAuthException(OAuthErrorCode.invalid_code);
        }

        OAuthAccessToken accTok = client.getOAuthAccessToken(0);
        // An expiry of -1 means the token never expires. For example, an expiry of 1000 with the
        // clock at 2000 counts as expired, and the stored token is deleted before invalid_code is
        // thrown.
        if (accTok != null && accTok.getExpiryTime() != -1L && accTok.getExpiryTime() < System.currentTimeMillis()) {
            try {
                // Deletion is best effort. A failure is only logged, and the request still fails
                // with invalid_code.
                OAuthResource.getOAuthAccessTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId(), client.getOAuthAccessToken(0).getAccessToken()).DELETE();
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while deleting auth token ", e);
            }
            throw new OAuthException(OAuthErrorCode.invalid_code);

        }
        return client;
    }

    /**
     * Turns one stored access token into service-specific data: the orgs it was accepted for,
     * scopes filtered to this service with their allowed operations, and for user tokens a role
     * string. A user whose account in the service is disabled, or who is not allowed the service,
     * gets ACCOUNT_NOT_ACTIVE.
     */
    private OAuthTokenForService getServiceRelatedInfoFromOAuthToken(String oauthToken, OAuthAccessToken accessToken, Service service, boolean toLog, String ipAddress) throws IAMException {
        OAuthTokenForService serviceToken = new OAuthTokenForService();
        List<OAuthAccessTokenOrgInfo> acceptedOrgs = accessToken.getOAuthAccessTokenOrgInfoList();

        if (acceptedOrgs != null && !acceptedOrgs.isEmpty()) {
            for (OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo org : acceptedOrgs) {
                // Each accepted org is recorded under its own ZID type, so one token can carry
                // several org identities.
                serviceToken.setOrgUserZid(OAuthToken.ZIDType.getzidType(org.getZidtype()), org.getZid());
            }
        }

        List<OAuthAccessTokenScopes> scopes = accessToken.getOAuthAccessTokenScopesList();

        OAuthScope isc;
        Map<String, Object> scopeMap = new HashMap<>();
        for (OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes scp : scopes) {
            isc = OAuthScope.getOAuthScope(scp.getScopeId());
            // Only scopes registered to this service are kept, keyed by lowercased scope name.
            // When the service is the IAM service itself, scopes that do not match are still kept
            // if they are OIDC internal scopes, keyed by their lowercased enum name.
            if (isc != null && isc.getAppName().equalsIgnoreCase(service.getServiceName())) {
                scopeMap.put(isc.getScopeName().toLowerCase(), scp.getAllowedOperations());
            } else if (Util.getIAMServiceName().equalsIgnoreCase(service.getServiceName())) {
                OAuthInternalScope intScope = OAuthInternalScope.getInternalscope(scp.getScopeId());
                if (intScope != null && intScope.isOIDCScope()) {
                    scopeMap.put(intScope.name().toLowerCase(), scp.getAllowedOperations());
                }
            }
        }

        serviceToken.setScope(scopeMap);

        User user;
        switch (OAuthToken.ZIDType.getzidType(accessToken.getZidType())) {
            case USER:

                user = Util.USERAPI.getUserFromZUID(accessToken.getUserZid());
                UserAccount ua = Util.USERAPI.getAccount(user.getZUID(), service.getServiceId());

                if (!ua.isEnabled() || !AuthAPIRestProtoImpl.isAllowedService(user, service)) {
                    throw new IAMSecurityException("ACCOUNT_NOT_ACTIVE");
                }
                // Builds a semicolon-joined role string. Null role names become "". For an org
                // admin ";OrgAdmin" is appended and any leading ";" is dropped. For example, no
                // roles plus org admin gives "OrgAdmin", and roles "Editor" plus org admin gives
                // "Editor;OrgAdmin".
                String rolestr = (ua != null ? Util.SERVICEAPI.getRoleNames(ua.getRoleIds()) : "");
                rolestr = (rolestr == null ? "" : rolestr);
                if (user.isOrgAdmin()) {
                    rolestr = rolestr + ";OrgAdmin";
                }
                rolestr = (rolestr.startsWith(";") ? rolestr.substring(1) : rolestr);
                serviceToken.setRoleStr(rolestr);

                // Logging is done only when asked for, because validate already logs and audits
                // through validateUser.
                if (toLog) {
                    LogsThreadLocal.encryptAndSetUserInfo(oauthToken, user.getZuid(), String.valueOf(user.getZOID()));
                    UserServiceAuditUpdater.enQueue(user.getZaid(), user.getZUID(), service.getServiceId(), System.currentTimeMillis(), ipAddress);
                }
                break;
            default:
                break;
        }

        return serviceToken;

    }

    /**
     * Issues an internal refresh token for an org after verifying the user's password (U110 on
     * failure) and requiring admin or moderator rights in that org. Resource errors keep their
     * error code and message. OAuth errors are reported by name with their security error code.
     */
    @Override
    public String generateOrgOAuthRefreshToken(String clientId, long zid, long zuid, OAuthToken.ZIDType zidType, int soidType, String password, String[] scopes, String serviceName, String ipAddress, String userAgent) throws IAMException {
        try {
            User user = Util.USERAPI.getUser(zuid);
            if (user == null || !ProtoUtil.verifyPassword(user.getZaid(), user.getZUID(), password, ipAddress, userAgent)) {
                throw new IAMException(IAMException.IAMErrorCode.U110);
            }
            isUserAuthorized(zidType, soidType, zid, zuid, true);
            return OAuth2Util.generateInternalOrgRefreshToken(clientId, String.valueOf(zid), zidType, soidType, scopes, user.getZaid(), ipAddress, userAgent);
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        } catch (OAuthException e) {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            throw new IAMException(e.getErrorCode().name(), e.getSecurityErrorCode());
        }
    }

    /**
     * Convenience overload for the non-cross-org case.
     */
    public static boolean isUserAuthorized(OAuthToken.ZIDType zidType, int soidType, long zid, long zuid, boolean isAdminCheckNeeded) throws IAMException, OAuthException {
        return isUserAuthorized(zidType, soidType, zid, zuid, isAdminCheckNeeded, false);
    }

    /**
     * Loads the target org by ZID type and passes it to the member check. soidType is the org type
     * used for the lookup. A missing or disabled app account throws AA103 and a missing or
     * disabled service org throws SORG108. Any other ZID type is invalid_grant. The result is
     * either true or an exception, never false.
     */
    public static boolean isUserAuthorized(OAuthToken.ZIDType zidType, int soidType, long zid, long zuid, boolean isAdminCheckNeeded, boolean isCrossOrg) throws IAMException, OAuthException {
        switch (zidType) {
            case APPACCOUNT:
                AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(soidType, zid);
                if (appAcc == null || !appAcc.isEnabled()) {
                    throw new IAMException(IAMException.IAMErrorCode.AA103);
                }
                return isUserAuthorized(null, appAcc, zuid, isAdminCheckNeeded, isCrossOrg);

            case SERVICEORG:
                ServiceOrg sOrg = Util.serviceOrgAPI.getServiceOrg(soidType, zid);
                if (sOrg == null || !sOrg.isEnabled()) {
                    throw new IAMException(IAMErrorCode.SORG108);
                }
                return isUserAuthorized(sOrg, null, zuid, isAdminCheckNeeded, isCrossOrg);

            default:
                throw new OAuthException(OAuthErrorCode.invalid_grant);
        }
    }

    /**
     * Checks the user's membership in the given org and then up its parent chain. An active member
     * passes at once when no admin check is needed, and otherwise only as admin or moderator. In
     * the app-account branch, an active member on a client-portal server passes without the role
     * check. For cross-org requests the org must be exposed. If it is not, neither branch runs and
     * ACL01 is thrown.
     */
    public static boolean isUserAuthorized(ServiceOrg sOrg, AppAccount appAcc, long zuid, boolean isAdminCheckNeeded, boolean isCrossOrg) throws IAMException {
        if (sOrg != null && (!isCrossOrg || OrgExposedTypes.getOrgExposedTypes(sOrg.isExposed()).getIsExposed())) {
            ServiceOrgMember sOrgMember = Util.serviceOrgAPI.getMember(sOrg.getOrgType(), sOrg.getZSOID(), zuid);

            if (sOrgMember != null && sOrgMember.isActive()) {
                if (!isAdminCheckNeeded) {
                    return true;
                }

                // A service-org member's admin or moderator flags decide admin rights directly.
                // App-account members are checked through their role IDs instead.
                if ((sOrgMember.isAdmin() || sOrgMember.isModerator())) {
                    return true;
                }
            }
            // A member who is inactive, missing or lacks admin rights can still pass through the
            // org's directory or parent org. Otherwise that method throws ACL01.
            return isUserAuthorizedinParentOrg(sOrg.getDirectoryZaaid(), sOrg.getParentZaaid(), sOrg.getParentOrgType(), zuid, isAdminCheckNeeded);
        } else if (appAcc != null && (!isCrossOrg || OrgExposedTypes.getOrgExposedTypes(appAcc.isExposed()).getIsExposed())) {
            AccountMember accMember = Util.appAccountVOAPI.getMember(appAcc.getOrgType(), appAcc.getZAAID(), zuid);
            if (accMember != null && accMember.isActive()) {
                if (ClientPortalUtil.isClientServer()) {
                    return true;
                }
                if (!isAdminCheckNeeded) {
                    return true;
                }
                if (isUserAuthorizedInAppAccount(appAcc.getAppName(), accMember)) {
                    return true;
                }
            }
            return isUserAuthorizedinParentOrg(appAcc.getDirectoryZaaid(), appAcc.getParentZaaid(), appAcc.getParentOrgType(), zuid, isAdminCheckNeeded);
        } else {
            throw new IAMException(IAMErrorCode.ACL01);
        }
    }

    /**
     * Fallback authorization through the org's directory account and then its parent org, where -1
     * means "none". A DEFAULT parent type is first resolved to the parent account's real type. The
     * parent is checked as an app account or as a service org depending on the resolved type, and
     * an unresolvable type is skipped. When no check passes, ACL01 is thrown, so the method never
     * returns false.
     */
    public static boolean isUserAuthorizedinParentOrg(long directoryZaaid, long parentZaaid, int parentOrgType, long zuid, boolean isAdminCheckNeeded) throws IAMException {

        if (directoryZaaid != -1) {
            AccountMember accMember = Util.appAccountVOAPI.getMember(OrgType.DIRECTORY.getType(), directoryZaaid, zuid);
            if (accMember != null && accMember.isActive()) {
                if (!isAdminCheckNeeded) {
                    return true;
                }
                if (isUserAuthorizedInAppAccount(OrgType.DIRECTORY.getServiceName(), accMember)) {
                    return true;
                }
            }
        }
        if (parentZaaid != -1) {

            if (parentOrgType == OrgType.DEFAULT.getType()) {
                AppAccount parentAA = CSUtil.getAppAccountSkippedType(parentZaaid);
                if (parentAA != null) {
                    parentOrgType = parentAA.getOrgType();
                }
            }

            // An unresolvable type gives null and the parent check is skipped. The boolean flags
            // are passed through as given.
            OrgType orgType = OrgType.valueOf(parentOrgType, true, true, true);
            if (orgType != null) {
                if (orgType.isAppAccountType()) {
                    AccountMember accMember = Util.appAccountVOAPI.getMember(parentOrgType, parentZaaid, zuid);
                    if (accMember != null && accMember.isActive()) {
                        if (!isAdminCheckNeeded) {
                            return true;
                        }
                        if (isUserAuthorizedInAppAccount(orgType.getServiceName(), accMember)) {
                            return true;
                        }
                    }
                } else {
                    ServiceOrgMember parentOrgMember = Util.serviceOrgAPI.getMember(parentOrgType, parentZaaid, zuid);
                    if (parentOrgMember != null && parentOrgMember.isActive()) {
                        if (!isAdminCheckNeeded) {
                            return true;
                        }
                        if ((parentOrgMember.isAdmin() || parentOrgMember.isModerator())) {
                            return true;
                        }

                    }
                }

            }

        }

        throw new IAMException(IAMErrorCode.ACL01);

    }

    /**
     * Returns true when any of the member's role IDs maps to an ADMIN or MODERATOR role type in
     * the given service. A lookup that fails with IAMException is logged and that role is skipped.
     * A null role type becomes -1, which matches neither role.
     */
    private static boolean isUserAuthorizedInAppAccount(String serviceName, AccountMember accMember) {
        if (accMember.getZarids() != null) {
            for (String zarid : accMember.getZarids()) {
                try {
                    String roleType = ProtoUtil.getRoleType(serviceName, zarid);
                    // The role type is stored as text. A non-numeric value throws
                    // NumberFormatException, which is not caught here.
                    int roleTypeInt = roleType != null ? Integer.parseInt(roleType) : -1;

                    if (roleTypeInt == AppServiceMember.UserRole.ADMIN.getRoleInt() || roleTypeInt == AppServiceMember.UserRole.MODERATOR.getRoleInt()) {
                        return true;
                    }
                } catch (IAMException ex) {
                    LOGGER.log(Level.WARNING, "Exception while getting AccountMember role_type", ex);
                }
            }
        } else {
            return false;
        }

        return false;
    }

    /**
     * Passes when the user is an admin or moderator of at least one exposed org of the given type.
     * Each org is tried in turn. ACL01 moves on to the next org, any other error is rethrown, and
     * the first success returns true. No orgs, or no qualifying org, ends in ACL01.
     */
    public static boolean checkForUserOrgs(OAuthToken.ZIDType zidType, int soidType, long zuid) throws IAMException, OAuthException {
        switch (zidType) {
            case APPACCOUNT:
                List<AppAccount> appAccnts = Util.appAccountVOAPI.getAppAccounts(soidType, zuid);
                if (appAccnts != null) {
                    for (AppAccount appAccnt : appAccnts) {
                        try {
                            return isUserAuthorized(null, appAccnt, zuid, true, true);
                        } catch (IAMException e) {
                            if (e.getErrorCodeObj() == IAMException.IAMErrorCode.ACL01) {
                                continue;
                            }
                            throw e;
                        }
                    }
                }
                throw new IAMException(IAMException.IAMErrorCode.ACL01);

            case SERVICEORG:
                List<ServiceOrg> sOrgs = Util.serviceOrgAPI.getServiceOrgs(soidType, zuid);
                if (sOrgs != null) {
                    for (ServiceOrg sOrg : sOrgs) {
                        try {
                            return isUserAuthorized(sOrg, null, zuid, true, true);
                        } catch (IAMException e) {
                            if (e.getErrorCodeObj() == IAMException.IAMErrorCode.ACL01) {
                                continue;
                            }
                            throw e;
                        }
                    }
                }
                throw new IAMException(IAMException.IAMErrorCode.ACL01);

            default:
                throw new OAuthException(OAuthErrorCode.invalid_grant);
        }
    }

    /**
     * Ticket-authenticated form of org refresh-token generation. The current user must exist and
     * the request must be authenticated by ticket, otherwise U108. That user then needs admin or
     * moderator rights in the org.
     */
    public String generateOrgOAuthRefreshToken(String clientId, long zid, ZIDType zidType, int soidType, String[] scopes, String serviceName, String ipAddress, String userAgent) throws IAMException {
        try {
            User user = IAMUtil.getCurrentUser();
            if (user == null || IAMUtil.getCurrentTokenType() != IAMUtil.TokenType.TICKET) {
                throw new IAMException(IAMErrorCode.U108);
            }
            long zuid = user.getZUID();
            isUserAuthorized(zidType, soidType, zid, zuid, true);
            return OAuth2Util.generateInternalOrgRefreshToken(clientId, String.valueOf(zid), zidType, soidType, scopes, user.getZaid(), ipAddress, userAgent);
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        } catch (OAuthException e) {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            throw new IAMException(e.getIAMErrorCode());
        }
    }

    /**
     * Issues a user-level internal refresh token after password verification. OAuth errors are
     * mapped as follows: invalid_scope becomes Z101 with INVALID_OAUTHSCOPE, invalid_grant becomes
     * U107, and any other code is reported by name with its message.
     */
    @Override
    public String generateUserOAuthRefreshToken(String clientId, long zuid, String password, String[] scopes, String serviceName, String ipAddress, String userAgent) throws IAMException {
        try {
            User user = Util.USERAPI.getUser(zuid);
            if (user == null || !ProtoUtil.verifyPassword(user.getZaid(), user.getZUID(), password, ipAddress, userAgent)) {
                throw new IAMException(IAMException.IAMErrorCode.U110);
            }
            return OAuth2Util.generateUserInternalRefreshToken(user, clientId, scopes, ipAddress, userAgent);
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        } catch (OAuthException e) {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);

            if (e.getErrorCode() == OAuthErrorCode.invalid_scope) {
                throw new IAMException(IAMErrorCode.Z101, "INVALID_OAUTHSCOPE");
            } else if (e.getErrorCode() == OAuthErrorCode.invalid_grant) {
                throw new IAMException(IAMErrorCode.U107);
            }
            throw new IAMException(e.getErrorCode().name(), e.getMessage());
        }
    }

    /**
     * Ticket-authenticated form. The ticket's user must be the requested ZUID, otherwise U110.
     */
    public String generateUserOAuthRefreshTokenbyTicket(String clientId, long zuid, String[] scopes, String serviceName, String ipAddress, String userAgent) throws IAMException {
        try {

            User user = IAMUtil.getCurrentUser();
            if (user == null || user.getZUID() != zuid || IAMUtil.getCurrentTokenType() != IAMUtil.TokenType.TICKET) {
                throw new IAMException(IAMErrorCode.U110);
            }
            return OAuth2Util.generateUserInternalRefreshToken(user, clientId, scopes, ipAddress, userAgent);
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        } catch (OAuthException e) {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            if (e.getErrorCode() == OAuthErrorCode.invalid_scope) {
                throw new IAMException(IAMErrorCode.Z101, "INVALID_OAUTHSCOPE");
            } else if (e.getErrorCode() == OAuthErrorCode.invalid_grant) {
                throw new IAMException(IAMErrorCode.U107);
            }
            throw new IAMException(e.getErrorCode().name(), e.getMessage());
        }
    }

    /**
     * Exchanges an internal refresh token for an access token. A ZID of -1 is passed on as null.
     * An inactive refresh token is reported as OA114, and other OAuth errors use the exception's
     * own IAM error code.
     */
    public String generateInternalOAuthAccessToken(String clientId, long zid, String refreshToken, String serviceName, String ipAddress, String userAgent) throws IAMException {
        try {
            String zidStr = null;
            if (zid != -1l) {
                zidStr = String.valueOf(zid);
            }
            return OAuth2Util.generateInternalAccessToken(clientId, zidStr, refreshToken, ipAddress, userAgent);
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception in creating org Access token.", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        } catch (OAuthException e) {
            LOGGER.log(Level.WARNING, "Exception in creating org Access token.", e);
            if (e.getErrorCode() == OAuthErrorCode.inactive_refreshtoken) {
                throw new IAMException(IAMErrorCode.OA114);
            }
            throw new IAMException(e.getIAMErrorCode());
        }
    }

    /**
     * Validates an API key much as validate handles an opaque access token, with these
     * differences. There is no expiry, no refresh token and no MDM token. validateUser gets a null
     * device token. The audit is written before the scope check, so a key lacking the requested
     * scope is still audited before Z101 is thrown.
     */
    public OAuthToken validateApiToken(String apiKey, String serviceName, List<String> userScope, List<String> orgScope, OAuthScopeOperation ops, String ipaddress, String userAgent) throws IAMException {

        String cause = null;
        Service service = null;
        String scope = ((userScope != null) ? userScope.get(0) : (orgScope != null) ? orgScope.get(0) : null);
        // Hashing with the second argument true happens before the try block, so the hash is
        // available to every log line.
        String tokenHash = OAuth2Util.getTokenHash(apiKey, true);

        OAuthToken.ZIDType zidType = OAuthToken.ZIDType.NONE;

        OAuthClient client = null;
        OAuthTokenForService serviceDetails;

        try {
            if ((service = Util.SERVICEAPI.getService(serviceName)) == null) {
                cause = "SERVICE_NOT_CONFIGURED";
            }
            OAuth2Util.isValidIPforOAuthAudit(ipaddress);
            client = fetchAPIToken(null, tokenHash, serviceName);

            if (cause == null) {
                OAuthApiToken apiToken = client.getOAuthApiToken(0);
                // The key's ZID is parsed once and reused for the app-account and service-org
                // lookups below. getLong's handling of bad input is not shown here.
                Long zid = IAMUtil.getLong(apiToken.getZid());
                zidType = OAuthToken.ZIDType.getzidType(apiToken.getZidType());
                OAuthToken validatedToken = new OAuthToken(zidType, client.getOAuthApiToken(0).getZid(),
                        client.getClientZid(), client.getClientName(), apiKey, -1, client.getClientType(), null, apiToken.getOrgType(), client.getCreatedTime());

                serviceDetails = getServiceRelatedInfoFromAPIToken(apiKey, apiToken, service, false);
                validatedToken.setOAuthScopeAndOrgInfo(serviceDetails);
                // The validated time is set before the per-identity checks because
                // auditrestValidate reads it further down.
                validatedToken.setValidatedTime(System.currentTimeMillis());
                switch (zidType) {
                    case USER:
                        validatedToken = validateUser(String.valueOf(zid), service, ipaddress, validatedToken, null);
                        LogsThreadLocal.encryptAndSetUserInfo(apiKey, validatedToken.getUserZID(),
                                String.valueOf(validatedToken.getUser().getZOID()));
                        break;
                    case APPACCOUNT:
                        validatedToken = validateAppAccount(zid, apiToken.getOrgType(), validatedToken);
                        LogsThreadLocal.encryptAndSetUserInfo(apiKey, validatedToken.getAppAccount().getZaaid(),
                                String.valueOf(validatedToken.getAppAccount().getZOID()));
                        break;
                    case SERVICEORG:
                        validatedToken = validateServiceOrg(zid, apiToken.getOrgType(), validatedToken);
                        LogsThreadLocal.encryptAndSetUserInfo(apiKey, validatedToken.getServiceOrg().getZsoid(),
                                String.valueOf(validatedToken.getServiceOrg().getOrgType()));
                        break;
                    default:
                        break;
                }
                LogsThreadLocal.setOAuthClientZID(validatedToken.getClientZID());
                // The stored key value is passed where the access-token hash goes in the shared
                // audit call, and the refresh-token slot is null.
                auditrestValidate(validatedToken, apiToken.getApiKey(), null, serviceName, OAuthAuditOpeation.VALIDATE_API_TOKEN, ipaddress, userAgent, validatedToken.getvMode());
                validatedToken.setLastAuditedTime(System.currentTimeMillis());
                OAuthTokenManager.checkForAllowedScopes(validatedToken, userScope, orgScope, ops);
                return validatedToken;
            }
        } catch (IAMSecurityException sqe) {
            cause = sqe.getErrorCode();
        } catch (IAMException sqe) {
            LOGGER.log(Level.WARNING, "@ oauthToken is {0}, serviceName is {1}, IP_ADDRESS is {2}, scope {3}",
                    new Object[]{OAuthTokenManager.maskOAuthToken(tokenHash), serviceName, ipaddress, scope});
            LOGGER.log(Level.WARNING, null, sqe);
            cause = Util.encode(sqe.getMessage());
        } catch (OAuthException e) {
            LOGGER.log(Level.WARNING, "@ oauthToken is {0}, serviceName is {1}, IP_ADDRESS is {2}, scope {3}",
                    new Object[]{OAuthTokenManager.maskOAuthToken(tokenHash), serviceName, ipaddress, scope});
            LOGGER.log(Level.WARNING, null, e);
            cause = e.getSecurityErrorCode();
        }
        LOGGER.log(Level.WARNING, "CAUSE is {0}, oauthToken is {1}, serviceName is {2}, IP_ADDRESS is {3}, scope {4}",
                new Object[]{cause, OAuthTokenManager.maskOAuthToken(tokenHash), serviceName, ipaddress, scope});
        throw new IAMException(IAMException.IAMErrorCode.Z101, cause);
    }

    /**
     * Loads the client that holds one API key by hash, with the same single-entry rule as
     * fetchOAuthToken. Unless the client's owner ZID is "system", it also checks the owner. A user
     * owner (ZID type 1) is checked only when hasPrimaryDc() is false and getPrimaryDc() equals
     * the current location, ignoring case. An app-account owner (ZID type 2) must be an
     * ACCOUNTS-type account with status 1.
     */
    public static OAuthClient fetchAPIToken(String clientZid, String tokenHash, String serviceName) throws OAuthException, IAMException {
        OAuthClient client;
        if (!Util.isValid(tokenHash)) {
            throw new OAuthException(OAuthErrorCode.invalid_code);
        }

        if ((client = OAuthKeyUtil.getOAuthApiClientDetails(clientZid, tokenHash, serviceName)) != null && (client.getOAuthApiTokenList() == null || client.getOAuthApiTokenList().isEmpty() || client.getOAuthApiTokenList().size() > 1 || client.getOAuthApiTokenList().get(0) == null)) {
            throw new OAuthException(OAuthErrorCode.invalid_code);
        }
        if (!"system".equalsIgnoreCase(client.getZid())) {
            if (client.getZidType() == 1 && !client.hasPrimaryDc() && client.getPrimaryDc().equalsIgnoreCase(DCLUtil.getLocation())) {
                User createdUser = Util.USERAPI.getUser(client.getZid());
                // When the owning user is missing or inactive, the client is updated to status 2
                // and invalid_client is thrown. A failure to update is only logged and does not
                // change the outcome.
                if (createdUser == null || !createdUser.isActive()) {
                    try {
                        OAuthClient updatedClient = OAuthClient.newBuilder()
                                .setStatus(2)
                                .build();
                        OAuthResource.getOAuthClientURI(OAuth2Util.getOAuthGroupForClientID(client.getClientId()), client.getClientId()).PUT(updatedClient);
                    } catch (ResourceException e) {
                        LOGGER.log(Level.SEVERE, "Error while making oauth client inactive ", e);
                    }
                    throw new OAuthException(OAuthErrorCode.invalid_client);
                }
            } else if (client.getZidType() == 2) {
                AppAccount createdUser = Util.appAccountVOAPI.getAppAccount(OrgType.ACCOUNTS.getType(), IAMUtil.getLong(client.getZid()));
                if (createdUser == null || createdUser.getAccountStatus() != 1) {
                    throw new OAuthException(OAuthErrorCode.invalid_client);
                }
            }
        }
        return client;
    }

    /**
     * Service-scoped API-key check. It returns scopes, roles and logging for the current service
     * without building a full OAuthToken. A missing service still leads to the key lookup, but the
     * return is skipped and the method throws Z101 with SERVICE_NOT_CONFIGURED.
     */
    public OAuthTokenForService validateApiTokenForService(String clientZid, String apiToken, String serviceName, List<String> userScope, List<String> orgScope, OAuthScopeOperation ops, String ipaddress, String userAgent) throws IAMException {

        String cause = null;
        Service service = null;
        String scope = ((userScope != null) ? userScope.get(0) : (orgScope != null) ? orgScope.get(0) : null);
        String tokenHash = OAuth2Util.getTokenHash(apiToken, true);

        OAuthClient client = null;

        try {

            if ((service = Util.SERVICEAPI.getService(serviceName)) == null) {
                cause = "SERVICE_NOT_CONFIGURED";
            }

            LogsThreadLocal.setOAuthClientZID(clientZid);

            client = fetchAPIToken(clientZid, tokenHash, serviceName);

            if (cause == null) {
                OAuthApiToken token = client.getOAuthApiToken(0);
                return getServiceRelatedInfoFromAPIToken(apiToken, token, service, true);
            }
        } catch (IAMSecurityException sqe) {
            cause = sqe.getErrorCode();
        } catch (IAMException sqe) {
            LOGGER.log(Level.WARNING, "@ oauthToken is {0}, serviceName is {1},scopename {3}, IP_ADDRESS is {2}",
                    new Object[]{OAuthTokenManager.maskOAuthToken(tokenHash), serviceName, ipaddress, scope});
            LOGGER.log(Level.WARNING, null, sqe);
            cause = Util.encode(sqe.getMessage());
        } catch (OAuthException e) {
            LOGGER.log(Level.WARNING, "@ oauthToken is {0}, serviceName is {1},scopename {3}, IP_ADDRESS is {2}",
                    new Object[]{OAuthTokenManager.maskOAuthToken(tokenHash), serviceName, ipaddress, scope});
            LOGGER.log(Level.WARNING, null, e);
            cause = Util.encode(e.getSecurityErrorCode());
        }
        LOGGER.log(Level.WARNING, "CAUSE is {0}, iscTicket is {1}, serviceName is {2}, scopename {4}, IP_ADDRESS is {3}",
                new Object[]{cause, OAuthTokenManager.maskOAuthToken(tokenHash), serviceName, ipaddress, scope});
        throw new IAMException(IAMException.IAMErrorCode.Z101, cause);

    }

    /**
     * API-key counterpart of getServiceRelatedInfoFromOAuthToken. It keeps only scopes registered
     * to this service, with no OIDC exception and no org list. It builds the same role string, for
     * example "Editor;OrgAdmin". With toLog set it records user info in the log context only and
     * queues no service audit.
     */
    public OAuthTokenForService getServiceRelatedInfoFromAPIToken(String token, OAuthApiToken apiToken, Service service, boolean toLog) throws IAMException {
        OAuthTokenForService serviceToken = new OAuthTokenForService();

        List<OAuthApiToken.OAuthApiTokenScopes> scopes = apiToken.getOAuthApiTokenScopesList();
        OAuthScope isc;
        Map<String, Object> scopeMap = new HashMap<>();
        for (OAuthApiToken.OAuthApiTokenScopes scp : scopes) {
            isc = OAuthScope.getOAuthScope(scp.getScopeId());
            if (isc != null && isc.getAppName().equalsIgnoreCase(service.getServiceName())) {
                scopeMap.put(isc.getScopeName().toLowerCase(), scp.getAllowedOperations());
            }
        }

        serviceToken.setScope(scopeMap);

        switch (OAuthToken.ZIDType.getzidType(apiToken.getZidType())) {
            case USER:

                User user = Util.USERAPI.getUserFromZUID(apiToken.getZid());
                UserAccount ua = Util.USERAPI.getAccount(user.getZUID(), service.getServiceId());

                if (!ua.isEnabled() || !AuthAPIRestProtoImpl.isAllowedService(user, service)) {
                    throw new IAMSecurityException("ACCOUNT_NOT_ACTIVE");
                }
                String rolestr = (ua != null ? Util.SERVICEAPI.getRoleNames(ua.getRoleIds()) : "");
                rolestr = (rolestr == null ? "" : rolestr);
                if (user.isOrgAdmin()) {
                    rolestr = rolestr + ";OrgAdmin";
                }
                rolestr = (rolestr.startsWith(";") ? rolestr.substring(1) : rolestr);
                serviceToken.setRoleStr(rolestr);

                if (toLog) {
                    LogsThreadLocal.encryptAndSetUserInfo(token, user.getZuid(), String.valueOf(user.getZOID()));
                }
                break;
            default:
                break;
        }

        return serviceToken;
    }

    /**
     * Issues a user API key after password verification. The key is bound to the user's own ZUID
     * with ZID type USER and org type -1.
     */
    @Override
    public String generateUserApiKey(String clientId, long zid, String password, String serviceName, String[] scopes, String description, String ipAddress, String userAgent) throws IAMException {
        try {
            User user = Util.USERAPI.getUser(zid);
            if (user == null || !ProtoUtil.verifyPassword(user.getZaid(), user.getZUID(), password, ipAddress, userAgent)) {
                throw new IAMException(IAMException.IAMErrorCode.U110);
            }
            return OAuthKeyUtil.generateApiKey(clientId, user, user.getZuid(), ZIDType.USER, -1, scopes, ipAddress, userAgent, description);
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        } catch (OAuthException e) {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            throw new IAMException(e.getIAMErrorCode());
        }
    }

    /**
     * Ticket-authenticated form. The ticket's user must match the requested ZID, otherwise U110.
     */
    public String generateUserApiKeybyTicket(String clientId, long zid, String serviceName, String[] scopes, String description, String ipAddress, String userAgent) throws IAMException {
        try {
            User user = IAMUtil.getCurrentUser();
            if (user == null || user.getZUID() != zid || IAMUtil.getCurrentTokenType() != IAMUtil.TokenType.TICKET) {
                throw new IAMException(IAMErrorCode.U110);
            }
            return OAuthKeyUtil.generateApiKey(clientId, user, user.getZuid(), ZIDType.USER, -1, scopes, ipAddress, userAgent, description);
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        } catch (OAuthException e) {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            throw new IAMException(e.getIAMErrorCode());
        }
    }

    /**
     * Issues a user API key on behalf of a caller authenticated by an OAuth token for the same
     * user. Unless the calling client is SSO_MOBILEAPP, the target client must list the caller's
     * client ZID as allowed, otherwise OA113. The handshake ID is passed through
     * getReducedhandshakeID before use. The key is returned in a map under "apiToken".
     */
    public VOMap<String> generateUserApiKeyByOAuthToken(String clientId, long zuid, String serviceName, String[] scopes, String description, String handshakeId, String ipAddress, String userAgent) throws IAMException {
        User user = IAMUtil.getCurrentUser();
        if (user == null) {
            throw new IAMException(IAMErrorCode.U101);
        }

        IAMUtil.TokenType tokenType = IAMUtil.getCurrentTokenType();
        if (tokenType == IAMUtil.TokenType.OAUTHTOKEN && user.getZUID() == zuid) {
            try {
                OAuthToken currentOAuthToken = AccountsUtil.getCurrentOAuthToken();
                OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
                if (currentOAuthToken.getClientType() != OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType()) {
                    List<String> allowedClientIds = OAuth2Util.getAllowedClients(client);
                    if (allowedClientIds == null || !allowedClientIds.contains(currentOAuthToken.getClientZID())) {
                        throw new IAMException(IAMErrorCode.OA113);
                    }
                }
                handshakeId = OAuth2Util.getReducedhandshakeID(handshakeId, false);
                String apiToken = OAuthKeyUtil.generateApiKey(client, user, user.getZuid(), ZIDType.USER, -1, scopes, ipAddress, userAgent, description, handshakeId, 2);

                VOMap<String> tokenDetails = new VOMap<>();
                tokenDetails.put("apiToken", apiToken);
                return tokenDetails;
            } catch (ResourceException e) {
                LOGGER.log(Level.WARNING, "Exception in creating user api token ", e);
                com.zoho.accounts.internal.util.Util.throwIAMException(e);
            } catch (OAuthException e) {
                LOGGER.log(Level.WARNING, "Exception in creating user api token ", e);
                if (e.getErrorCode() == OAuthErrorCode.invalid_scope) {
                    throw new IAMException(IAMErrorCode.Z101, "INVALID_OAUTHSCOPE");
                }
                throw new IAMException(e.getErrorCode().name(), e.getMessage());
            }
        } else {
            // A ticket, an API key or a token for a different user all end here with U107.
            throw new IAMException(IAMErrorCode.U107);
        }
        // Reached only if throwIAMException returns without throwing for a ResourceException.
        return null;
    }

    /**
     * Org counterpart of generateUserApiKeyByOAuthToken. It applies the same allowed-client rule,
     * but requires the token's user to be an admin or moderator of the target org rather than
     * matching a given ZUID. The key is issued for the org ZID with the given ZID type and org
     * type.
     */
    public VOMap<String> generateOrgApiKeyByOAuthToken(String clientId, long zid, ZIDType zidtype, int soidType, String serviceName, String[] scopes, String description, String handshakeId, String ipAddress, String userAgent) throws IAMException {
        User user = IAMUtil.getCurrentUser();
        if (user == null) {
            throw new IAMException(IAMErrorCode.U101);
        }
        IAMUtil.TokenType tokenType = IAMUtil.getCurrentTokenType();
        if (tokenType == IAMUtil.TokenType.OAUTHTOKEN) {
            try {
                OAuthToken currentOAuthToken = AccountsUtil.getCurrentOAuthToken();
                OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
                if (currentOAuthToken.getClientType() != OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType()) {
                    List<String> allowedClientIds = OAuth2Util.getAllowedClients(client);
                    if (allowedClientIds == null || !allowedClientIds.contains(currentOAuthToken.getClientZID())) {
                        throw new IAMException(IAMErrorCode.OA113);
                    }
                }
                isUserAuthorized(zidtype, soidType, zid, user.getZUID(), true);
                handshakeId = OAuth2Util.getReducedhandshakeID(handshakeId, false);
                String apiToken = OAuthKeyUtil.generateApiKey(client, user, String.valueOf(zid), zidtype, soidType, scopes, ipAddress, userAgent, description, handshakeId, 2);

                VOMap<String> tokenDetails = new VOMap<>();
                tokenDetails.put("apiToken", apiToken);
                return tokenDetails;
            } catch (ResourceException e) {
                LOGGER.log(Level.WARNING, "Exception in creating org api token ", e);
                com.zoho.accounts.internal.util.Util.throwIAMException(e);
            } catch (OAuthException e) {
                LOGGER.log(Level.WARNING, "Exception in creating org api token ", e);
                if (e.getErrorCode() == OAuthErrorCode.invalid_scope) {
                    throw new IAMException(IAMErrorCode.Z101, "INVALID_OAUTHSCOPE");
                }
                throw new IAMException(e.getErrorCode().name(), e.getMessage());
            }
        } else {
            throw new IAMException(IAMErrorCode.U107);
        }
        return null;
    }

    /**
     * Issues an org API key after password verification and an admin or moderator check of the
     * user in that org.
     */
    @Override
    public String generateOrgApiKey(String clientId, long zid, long zuid, OAuthToken.ZIDType zidType, int soidType, String password, String[] scopes, String serviceName, String description, String ipAddress, String userAgent) throws IAMException {
        try {
            User user = Util.USERAPI.getUser(zuid);
            if (user == null || !ProtoUtil.verifyPassword(user.getZaid(), user.getZUID(), password, ipAddress, userAgent)) {
                throw new IAMException(IAMException.IAMErrorCode.U110);
            }
            isUserAuthorized(zidType, soidType, zid, zuid, true);
            return OAuthKeyUtil.generateApiKey(clientId, user, String.valueOf(zid), zidType, soidType, scopes, ipAddress, userAgent, description);
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        } catch (OAuthException e) {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            throw new IAMException(e.getIAMErrorCode());
        }
    }

    /**
     * Ticket-authenticated form of org API-key generation. Missing user or non-ticket
     * authentication gives U110.
     */
    public String generateOrgApiKey(String clientId, long zid, ZIDType zidType, int soidType, String[] scopes, String serviceName, String description, String ipAddress, String userAgent) throws IAMException {
        try {
            User user = IAMUtil.getCurrentUser();
            if (user == null || IAMUtil.getCurrentTokenType() != IAMUtil.TokenType.TICKET) {
                throw new IAMException(IAMErrorCode.U110);
            }
            long zuid = user.getZUID();
            isUserAuthorized(zidType, soidType, zid, zuid, true);
            return OAuthKeyUtil.generateApiKey(clientId, user, String.valueOf(zid), zidType, soidType, scopes, ipAddress, userAgent, description);
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        } catch (OAuthException e) {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            throw new IAMException(e.getIAMErrorCode());
        }
    }

    /**
     * One codec instance shared by every call to verifyISCSignature, used to hex-decode service
     * public keys.
     */
    private Hex hexCodec = new Hex();

    /**
     * Checks a service-to-service signature of the form "service-time-signature". It returns true
     * only on a successful RSA check, and every other outcome throws. The service must appear in
     * scopedServices, or the list must contain "all". The time must be within 300000 ms (five
     * minutes) of now, in either direction. The signature is checked with the service's configured
     * public key over the time string's bytes only.
     */
    private boolean verifyISCSignature(String iscsignature, List<String> scopedServices) throws IAMException {

        if (!SecurityUtil.isValid(iscsignature)) {
            LOGGER.log(Level.SEVERE, "ISC signature not present in the URL : ");
            throw new IAMException("ISC_SIGNATURE_NOT_PRESENT");
        }

        String[] sigparams = iscsignature.split("-");

        // Splitting on "-" must give exactly three parts. A name or time that itself contains "-"
        // gives more parts and falls through to ISC_INVALID_SIGNATURE.
        if (sigparams.length == 3) {
            String reqServiceName = sigparams[0].trim();
            // Because && binds tighter than ||, this rejects a blank name, or a name that is not
            // listed when "all" is also absent.
            if (!SecurityUtil.isValid(reqServiceName) || !scopedServices.contains(reqServiceName) && (!scopedServices.contains("all"))) {
                LOGGER.log(Level.SEVERE, "\"{0}\" service not allowed to communicate with this service", reqServiceName);
                throw new IAMException("ISC_UNSCOPED_SERVICE");
            }
            String reqTimeStr = sigparams[1].trim();
            if (SecurityUtil.isValid(reqTimeStr)) {
                long signGeneratedTime = -1;
                try {
                    signGeneratedTime = Long.parseLong(reqTimeStr);
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "Unable to parse the generated time : \"{0}\" in the iscsignature . Exception Message : {1}",
                            new Object[]{reqTimeStr, ex.getMessage()});
                    throw new IAMException("ISC_INVALID_SIGNATURE");
                }
                // The absolute difference accepts timestamps slightly in the future too. For
                // example, a time 400000 ms old gives a difference of 400000, which exceeds 300000
                // and is rejected as expired.
                long diffTime = Math.abs(System.currentTimeMillis() - signGeneratedTime);
                long signatureExpiryTime = 300000L;
                if (diffTime > signatureExpiryTime) {
                    LOGGER.log(Level.SEVERE, "\"{0}\" service ISC signature expired Generated Time : \"{1}\" Expiry Time : \"{2}\" Diff Time : \"{3}\"",
                            new Object[]{reqServiceName, signGeneratedTime, signatureExpiryTime, diffTime});
                    throw new IAMException("ISC_SIGNATURE_EXPIRED");
                }
                String sign = sigparams[2].trim();
                Authenticator authProviderImpl = new AuthenticationProviderImpl();
                String pubKeyStr = authProviderImpl.getServicePublicKey(reqServiceName);
                if (pubKeyStr == null) {
                    LOGGER.log(Level.SEVERE, "Public key not configured for this \"{0}\" ", new Object[]{reqServiceName});
                    throw new IAMException("ISC_PUBLIC_KEY_NOT_CONFIGURED");
                }
                try {

                    // The configured key is hex text holding an X.509 SubjectPublicKeyInfo
                    // encoding, so it is hex-decoded and then turned into a PublicKey through
                    // SecurityUtil's key factory.
                    byte[] pubKeyBytes = (byte[]) hexCodec.decode(pubKeyStr);
                    X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(pubKeyBytes);
                    PublicKey publicKey = SecurityUtil.getKeyFactory().generatePublic(pubKeySpec);
                    Signature sig = Signature.getInstance("MD5withRSA");
                    sig.initVerify(publicKey);

                    sig.update(reqTimeStr.getBytes());
                    byte[] sigToVerify = SecurityUtil.BASE16_DECODE(sign);
                    // A signature that is well formed but does not verify is not thrown inside the
                    // try. It drops to the final ISC_INVALID_SIGNATURE error.
                    if (sig.verify(sigToVerify)) {
                        return true;
                    }
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "ISC signature ( {0} ) verification failed due to : \"{1}\" for this \"{2}\" ", new Object[]{
                        iscsignature, ex.getMessage(), reqServiceName});
                    throw new IAMException("ISC_SIGNATURE_VERIFICATION_FAILED");
                }
            }

        }
        LOGGER.log(Level.SEVERE, "Invalid ISC signature : \"{0}\" passed through ", new Object[]{iscsignature});
        throw new IAMException("ISC_INVALID_SIGNATURE");
    }

    /**
     * Returns the client's internal ZID for a public client ID. A blank ID gives OA105, and lookup
     * failures are logged and rethrown unchanged.
     */
    @Override
    public String getClientZid(String clientId) throws IAMException {
        if (!Util.isValid(clientId)) {
            LOGGER.log(Level.INFO, "clientId cannot be null");
            throw new IAMException(IAMErrorCode.OA105);
        }
        try {
            OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
            return client.getClientZid();
        } catch (IAMException e) {
            LOGGER.log(Level.WARNING, "Exception while getting client credentials", e);
            throw e;
        }
    }

    /**
     * Uses the PUSH device type by default.
     */
    public String generateACSToken(String accessToken, String existingAcsKey, String iscSignature, String ipAddress, String userAgent) throws IAMException {
        return generateACSToken(accessToken, existingAcsKey, PushDeviceType.PUSH, iscSignature, ipAddress, userAgent);
    }

    /**
     * Creates an ACS token for the client that owns the given access token. The caller must
     * present a valid ISC signature from a service listed in "acstoken.allowed.services" (default
     * "AaaServer"). The signature and the list are both lowercased before comparison. The
     * generated value comes from OAuth2Util.generateACSToken.
     */
    public String generateACSToken(String accessToken, String existingAcsKey, PushDeviceType pushDeviceType, String iscSignature, String ipAddress, String userAgent) throws IAMException {
        String alloweedServices = AccountsConfiguration.getConfiguration("acstoken.allowed.services", "AaaServer");
        if ((alloweedServices == null) || (!verifyISCSignature(iscSignature.toLowerCase(), Arrays.asList(alloweedServices.toLowerCase().split(",")))) ) {
            throw new IAMException(IAMErrorCode.ACL01);
        }
        OAuthClient client;
        String tokenHash = OAuth2Util.getTokenHash(accessToken, true);
        String groupID = OAuth2Util.getOAuthGroupForAccessTokenHash(tokenHash);
        OAuth2Util.OAuthAppGroup group = OAuth2Util.OAuthAppGroup.valueByGroupID(groupID, true);
        // When the token's group ID is not a known app group, it may belong to a client portal.
        // When such a request reaches a server that is not a client-portal server, it is logged
        // and, if "enable.oauthacs.portal.app.server.exception" is true, rejected with CP102.
        if (group == null) {
            String zaid = null;
            try {
                zaid = OAuth2Util.getAccountIdForGroupId(groupID, AccountsConstants.AccountType.CLIENT);
            } catch (ResourceException e) {
                LOGGER.log(Level.WARNING, "Exception while getting zaid", e);
            }
            if (zaid != null && !ClientPortalUtil.isClientServer()) {
                LOGGER.log(Level.INFO, "Client portal acs token request coming to normal app servers, zaid {0} ", new Object[]{zaid});
                boolean acsTokenRedirect = (boolean) AccountsConfiguration.getConfigurationTyped("enable.oauthacs.portal.app.server.exception", false);
                if (acsTokenRedirect) {
                    throw new IAMException(IAMErrorCode.CP102);
                }
            }
        }
        try {
            // Loads the client by access-token hash. An OAuth failure becomes Z101 carrying the
            // exception message.
            client = OAuth2Util.getOAuthClientDetails(tokenHash);
        } catch (OAuthException e) {
            throw new IAMException(IAMErrorCode.Z101, e.getMessage());
        }
        String token = OAuth2Util.generateACSToken(tokenHash, client, existingAcsKey, pushDeviceType);
        return token;
    }

    /**
     * Deletes an ACS token after the same ISC signature and client-portal checks as
     * generateACSToken, returning the delete result. The client and group are found through the
     * client ZID that the ACS token resolves to.
     */
    public boolean removeACSToken(String acsToken, String iscSignature, String ipAddress, String userAgent) throws IAMException {
        String alloweedServices = AccountsConfiguration.getConfiguration("acstoken.allowed.services", "AaaServer");
        if ((alloweedServices == null) || (!verifyISCSignature(iscSignature.toLowerCase(), Arrays.asList(alloweedServices.toLowerCase().split(",")))) ) {
            throw new IAMException(IAMErrorCode.ACL01);
        }
        String cZid = OAuth2Util.getClientZidFromACSToken(acsToken);
        String groupID = OAuth2Util.getAppGroupIDFromClientZID(cZid);
        OAuth2Util.OAuthAppGroup group = OAuth2Util.OAuthAppGroup.valueByGroupID(groupID, true);
        if (group == null) {
            String zaid = null;
            try {
                zaid = OAuth2Util.getAccountIdForGroupId(groupID, AccountsConstants.AccountType.CLIENT);
            } catch (ResourceException e) {
                LOGGER.log(Level.WARNING, "Exception while getting zaid", e);
            }
            if (zaid != null && !ClientPortalUtil.isClientServer()) {
                LOGGER.log(Level.INFO, "Client portal acs token request coming to normal app servers, zaid {0} ", new Object[]{zaid});
                boolean acsTokenRedirect = (boolean) AccountsConfiguration.getConfigurationTyped("enable.oauthacs.portal.app.server.exception", false);
                if (acsTokenRedirect) {
                    throw new IAMException(IAMErrorCode.CP102);
                }
            }
        }

        return OAuth2Util.deleteAcsToken(acsToken);
    }

    /**
     * Maps an ACS token back to an OAuthToken for the user of its linked refresh token. It
     * performs no ISC check. It returns null when the ACS token, its client or its refresh token
     * is not found. A missing or inactive user throws ACCOUNT_NOT_ACTIVE. The result has an expiry
     * of -1 and org type 0, with no scope or device data.
     */
    public OAuthToken validateAcsToken(String acsToken, String serviceName, PushDeviceType pushDeviceType, String ipaddress, String userAgent) throws IAMException {
        String cZid = OAuth2Util.getClientZidFromACSToken(acsToken);
        String groupID = OAuth2Util.getAppGroupIDFromClientZID(cZid);
        OAuth2Util.OAuthAppGroup group = OAuth2Util.OAuthAppGroup.valueByGroupID(groupID, true);
        if (group == null) {
            String zaid = null;
            try {
                zaid = OAuth2Util.getAccountIdForGroupId(groupID, AccountsConstants.AccountType.CLIENT);
            } catch (ResourceException e) {
                LOGGER.log(Level.WARNING, "Exception while getting zaid", e);
            }
            if (zaid != null && !ClientPortalUtil.isClientServer()) {
                LOGGER.log(Level.INFO, "Client portal acs token request coming to normal app servers, zaid {0} ", new Object[]{zaid});
                boolean acsTokenRedirect = (boolean) AccountsConfiguration.getConfigurationTyped("enable.oauthacs.portal.app.server.exception", false);
                if (acsTokenRedirect) {
                    throw new IAMException(IAMErrorCode.CP102);
                }
            }
        }
        OAuthInternalToken key = OAuth2Util.getAcsRefreshTokenKey(pushDeviceType, acsToken);
        if (key == null) {
            return null;
        }
        try {
            OAuthClient authClient = Util.oAuthInternalAPI.getOAuthClient(key.getParent().getOauthAppGroupId(),
                    key.getParent().getClientId(), false);
            if (authClient == null) {
                return null;
            }
            OAuthRefreshToken refToken = Util.oAuthInternalAPI.getRefreshToken(authClient.getParent().getOauthAppGroupId(),
                    authClient.getClientId(), key.getParent().getRefreshToken(), true);
            if (refToken == null) {
                return null;
            }
            User user = Util.USERAPI.getUserFromZUID(refToken.getUserZid());
            if (user == null || !user.isActive()) {
                throw new IAMException("ACCOUNT_NOT_ACTIVE");
            }
            OAuthToken validatedToken = new OAuthToken(OAuthToken.ZIDType.getzidType(refToken.getZidType()), refToken.getUserZid(),
                    authClient.getClientZid(), authClient.getClientName(), acsToken, -1l, authClient.getClientType(), refToken.getRefreshToken(), 0, authClient.getCreatedTime());
            return validatedToken;
        } catch (IAMException e) {
            throw e;
        }

    }

    /**
     * Issues a user refresh token scoped to an org after password verification. Unlike the
     * org-token methods it passes false for the admin check, so any active member of the org, or
     * of its directory or parent, qualifies.
     */
    @Override
    public String generateUserOAuthRefreshToken(String clientId, long zuid, String password, ZIDType zidType, int soidType, long zid, String[] scopes, String serviceName, String ipAddress, String userAgent) throws IAMException {
        try {
            User user = Util.USERAPI.getUser(zuid);
            if (user == null || !ProtoUtil.verifyPassword(user.getZaid(), user.getZUID(), password, ipAddress, userAgent)) {
                throw new IAMException(IAMErrorCode.U110);
            }
            isUserAuthorized(zidType, soidType, zid, zuid, false);
            return OAuth2Util.generateUserInternalRefreshToken(user, clientId, zid, zidType, soidType, scopes, ipAddress, userAgent);
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        } catch (OAuthException e) {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            if (e.getErrorCode() == OAuthErrorCode.invalid_scope) {
                throw new IAMException(IAMErrorCode.Z101, "INVALID_OAUTHSCOPE");
            } else if (e.getErrorCode() == OAuthErrorCode.invalid_grant) {
                throw new IAMException(IAMErrorCode.U107);
            }
            throw new IAMException(e.getErrorCode().name(), e.getMessage());
        }
    }

    /**
     * Ticket-authenticated form. The ticket's user must be the requested ZUID, and org membership
     * alone is enough.
     */
    public String generateUserOAuthRefreshTokenbyTicket(String clientId, long zuid, ZIDType zidType, int soidType, long zid, String[] scopes, String serviceName, String ipAddress, String userAgent) throws IAMException {
        try {

            User user = IAMUtil.getCurrentUser();
            if (user == null || user.getZUID() != zuid || IAMUtil.getCurrentTokenType() != IAMUtil.TokenType.TICKET) {
                throw new IAMException(IAMErrorCode.U110);
            }
            isUserAuthorized(zidType, soidType, zid, zuid, false);
            return OAuth2Util.generateUserInternalRefreshToken(user, clientId, zid, zidType, soidType, scopes, ipAddress, userAgent);
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        } catch (OAuthException e) {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            if (e.getErrorCode() == OAuthErrorCode.invalid_scope) {
                throw new IAMException(IAMErrorCode.Z101, "INVALID_OAUTHSCOPE");
            } else if (e.getErrorCode() == OAuthErrorCode.invalid_grant) {
                throw new IAMException(IAMErrorCode.U107);
            }
            throw new IAMException(e.getErrorCode().name(), e.getMessage());
        }
    }

    /**
     * Issues a user internal refresh token when the caller holds an OAuth token for the same user.
     * An invalid client ID gives invalid_client, which is reported by name. The allowed-client
     * rule matches generateUserApiKeyByOAuthToken. The token is returned in a map under
     * "refreshToken".
     */
    public VOMap<String> generateUserOAuthRefreshTokenByOAuthToken(String clientId, long zuid, String[] scopes, String handshakeId, String serviceName, String ipAddress, String userAgent) throws IAMException {

        User user = IAMUtil.getCurrentUser();
        if (user == null) {
            throw new IAMException(IAMErrorCode.U101);
        }

        IAMUtil.TokenType tokenType = IAMUtil.getCurrentTokenType();
        if (tokenType == IAMUtil.TokenType.OAUTHTOKEN && user.getZUID() == zuid) {
            try {
                OAuthToken currentOAuthToken = AccountsUtil.getCurrentOAuthToken();
                if (!Util.isValid(clientId)) {
                    throw new OAuthException(OAuthErrorCode.invalid_client);
                }

                OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
                if (currentOAuthToken.getClientType() != OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType()) {
                    List<String> allowedClientIds = OAuth2Util.getAllowedClients(client);
                    if (allowedClientIds == null || !allowedClientIds.contains(currentOAuthToken.getClientZID())) {
                        throw new IAMException(IAMErrorCode.OA113);
                    }
                }
                handshakeId = OAuth2Util.getReducedhandshakeID(handshakeId, false);
                // ZID -1, type USER and org type -1 mark a plain user token. The trailing mode
                // value 4 is passed as is.
                String refreshToken = OAuth2Util.generateUserInternalRefreshToken(user, client, -1l, ZIDType.USER, -1, scopes, handshakeId, ipAddress, userAgent, 4);
                VOMap<String> tokenDetails = new VOMap<>();
                tokenDetails.put("refreshToken", refreshToken);
                return tokenDetails;
            } catch (ResourceException e) {
                LOGGER.log(Level.WARNING, "Exception in creating user oauth token ", e);
                com.zoho.accounts.internal.util.Util.throwIAMException(e);
            } catch (OAuthException e) {
                LOGGER.log(Level.WARNING, "Exception in creating user oauth token ", e);
                if (e.getErrorCode() == OAuthErrorCode.invalid_scope) {
                    throw new IAMException(IAMErrorCode.Z101, "INVALID_OAUTHSCOPE");
                } else if (e.getErrorCode() == OAuthErrorCode.invalid_grant) {
                    throw new IAMException(IAMErrorCode.U107);
                }
                throw new IAMException(e.getErrorCode().name(), e.getMessage());
            } catch (JSONException e) {
                LOGGER.log(Level.WARNING, "Exception while creating json object", e);
                throw new IAMException(IAMErrorCode.Z101);
            }
        } else {
            throw new IAMException(IAMErrorCode.U107);
        }
        return null;
    }

    /**
     * Org counterpart of the method above. The OAuth-token user must be an admin or moderator of
     * the target org. The org ZID is passed to OAuth2Util as a decimal string.
     */
    public VOMap<String> generateOrgOAuthRefreshTokenByOAuthToken(String clientId, ZIDType zidType, int soidType, long zid, String[] scopes, String handshakeId, String serviceName, String ipAddress, String userAgent) throws IAMException {

        User user = IAMUtil.getCurrentUser();
        if (user == null) {
            throw new IAMException(IAMErrorCode.U101);
        }

        IAMUtil.TokenType tokenType = IAMUtil.getCurrentTokenType();
        if (tokenType == IAMUtil.TokenType.OAUTHTOKEN) {
            try {
                OAuthToken currentOAuthToken = AccountsUtil.getCurrentOAuthToken();
                if (!Util.isValid(clientId)) {
                    throw new OAuthException(OAuthErrorCode.invalid_client);
                }

                OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
                if (currentOAuthToken.getClientType() != OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType()) {
                    List<String> allowedClientIds = OAuth2Util.getAllowedClients(client);
                    if (allowedClientIds == null || !allowedClientIds.contains(currentOAuthToken.getClientZID())) {
                        throw new IAMException(IAMErrorCode.OA113);
                    }
                }

                isUserAuthorized(zidType, soidType, zid, user.getZUID(), true);
                handshakeId = OAuth2Util.getReducedhandshakeID(handshakeId, false);
                String refreshToken = OAuth2Util.generateInternalOrgRefreshToken(client, zid + "", zidType, soidType, scopes, user.getZaid(), ipAddress, userAgent, handshakeId, 4);
                VOMap<String> tokenDetails = new VOMap<>();
                tokenDetails.put("refreshToken", refreshToken);
                return tokenDetails;
            } catch (ResourceException e) {
                LOGGER.log(Level.WARNING, "Exception in creating org oauth token ", e);
                com.zoho.accounts.internal.util.Util.throwIAMException(e);
            } catch (OAuthException e) {
                LOGGER.log(Level.WARNING, "Exception in creating org oauth token ", e);
                if (e.getErrorCode() == OAuthErrorCode.invalid_scope) {
                    throw new IAMException(IAMErrorCode.Z101, "INVALID_OAUTHSCOPE");
                } else if (e.getErrorCode() == OAuthErrorCode.invalid_grant) {
                    throw new IAMException(IAMErrorCode.U107);
                }
                throw new IAMException(e.getErrorCode().name(), e.getMessage());
            } catch (JSONException e) {
                LOGGER.log(Level.WARNING, "Exception while creating json object", e);
                throw new IAMException(IAMErrorCode.Z101);
            }
        } else {
            throw new IAMException(IAMErrorCode.U107);
        }
        return null;
    }

    /**
     * Lets the ticket-authenticated user request a cross-org refresh token that involves another
     * user, zuid, who must differ from the caller (A101). With a specific org ZID, zuid must be an
     * admin or moderator of that exposed org. With -1, any exposed org of the type qualifies. The
     * token is created under the caller's account ID with mode 3, a mail is sent through
     * sendMailForCrossOrg, and the token is returned under "refreshToken".
     */
    public VOMap<String> generateCrossOrgOAuthRefreshTokenbyTicket(String clientId, long zuid, long zid, ZIDType zidType, int soidType, String[] scopes, String serviceName, String handshakeId, String ipAddress, String userAgent) throws IAMException {
        User invitedUser = IAMUtil.getCurrentUser();
        if (invitedUser == null) {
            throw new IAMException(IAMErrorCode.U101);
        }
        if (invitedUser.getZUID() == zuid) {
            throw new IAMException(IAMErrorCode.A101);
        }
        IAMUtil.TokenType tokenType = IAMUtil.getCurrentTokenType();
        if (tokenType == IAMUtil.TokenType.TICKET) {
            try {
                if (zid != -1L) {
                    isUserAuthorized(zidType, soidType, zid, zuid, true, true);
                } else {
                    checkForUserOrgs(zidType, soidType, zuid);
                }
                OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
                String refreshToken = OAuth2Util.generateInternalOrgRefreshToken(client, zid + "", zidType, soidType, scopes, invitedUser.getZaid(), ipAddress, userAgent, handshakeId, 3);
                OAuth2Util.sendMailForCrossOrg(refreshToken, handshakeId, invitedUser, zuid, serviceName, client, zidType, soidType, zid);
                VOMap<String> tokenDetails = new VOMap<>();
                tokenDetails.put("refreshToken", refreshToken);
                return tokenDetails;
            } catch (ResourceException e) {
                LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
                com.zoho.accounts.internal.util.Util.throwIAMException(e);
            } catch (OAuthException e) {
                LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
                if (e.getErrorCode() == OAuthErrorCode.invalid_scope) {
                    throw new IAMException(IAMErrorCode.Z101, "INVALID_OAUTHSCOPE");
                } else if (e.getErrorCode() == OAuthErrorCode.invalid_grant) {
                    throw new IAMException(IAMErrorCode.U107);
                }
                throw new IAMException(e.getErrorCode().name(), e.getMessage());
            }
        } else {
            throw new IAMException(IAMErrorCode.U107);
        }

        return null;
    }

    /**
     * Variant with no specific org. It passes -1 so that checkForUserOrgs accepts any qualifying
     * exposed org.
     */
    public VOMap<String> generateCrossOrgOAuthRefreshTokenbyTicket(String clientId, long zuid, ZIDType zidType, int soidType, String[] scopes, String serviceName, String handshakeId, String ipAddress, String userAgent) throws IAMException {
        return generateCrossOrgOAuthRefreshTokenbyTicket(clientId, zuid, -1l, zidType, soidType, scopes, serviceName, handshakeId, ipAddress, userAgent);
    }

    /**
     * Returns the org ZID an access token acts for within a service, trying in order: the token's
     * single org-info entry for that service, then the token's own ZID for non-user tokens, then
     * the user's service orgs, then the user's app accounts. For the org lists, exactly one entry
     * gives that entry, and several give the default one. For example, a user with two service
     * orgs and a default gets the default's ZSOID. With no default, the app accounts are tried
     * next.
     */
    public String validateTokenForOrgInfo(String oauthToken, String serviceName) throws IAMException {
        if (!Util.isValid(oauthToken)) {
            throw new IAMException(IAMErrorCode.U108);
        }
        String cause = null;
        String tokenHash = OAuth2Util.getTokenHash(oauthToken, true);
        try {
            if (Util.SERVICEAPI.getService(serviceName) == null) {
                LOGGER.log(Level.WARNING, "NO such service {0}", serviceName);
                throw new IAMException(IAMErrorCode.S101);
            }
            Criteria crt = new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKENORGINFO.SERVICE_NAME, serviceName);
            // Reads the token by hash together with only the org-info rows whose service name
            // matches, so the count below refers to this service alone.
            OAuthAccessToken accessToken = OAuthResource.getOAuthAccessTokenURI(OAuth2Util.getOAuthGroupForAccessTokenHash(tokenHash), "_@DOUBLE_SLASH@", tokenHash).
                    addSubResource(OAuthResource.RESOURCE.OAUTHACCESSTOKENORGINFO.table(), crt).GET();
            if (accessToken != null) {
                long userZuid = Long.parseLong(accessToken.getUserZid());
                OAuthAccessTokenOrgInfo orgInfo = accessToken.getOAuthAccessTokenOrgInfoCount() == 1 ? accessToken.getOAuthAccessTokenOrgInfo(0) : null;
                if (orgInfo != null) {
                    return orgInfo.getZid();
                } else if (accessToken.getZidType() != OAuthToken.ZIDType.USER.getZidTypeAsInt()) {
                    return accessToken.getUserZid();
                }
                int serviceOrgType = CSUtil.getServiceOrgType(serviceName);
                if (serviceOrgType != -1) {
                    List<ServiceOrg> serviceorgDetails = Util.serviceOrgAPI.getServiceOrgs(serviceOrgType, userZuid);
                    if (serviceorgDetails != null) {
                        if (serviceorgDetails.size() > 1) {
                            ServiceOrg sOrg = Util.serviceOrgAPI.getDefaultServiceOrg(serviceOrgType, userZuid);
                            if (sOrg != null) {
                                return String.valueOf(sOrg.getZSOID());
                            }
                        } else if (serviceorgDetails.size() == 1) {
                            return String.valueOf(serviceorgDetails.get(0).getZSOID());
                        }
                    }
                }
                int orgType = CSUtil.getAppAccountTypeByServiceName(serviceName);
                if (orgType != -1) {
                    List<AppAccount> appAccounts = Util.appAccountVOAPI.getAppAccounts(orgType, userZuid);
                    if (appAccounts != null) {
                        if (appAccounts.size() > 1) {
                            // When there are several app accounts, the default for the production
                            // environment is used. A result of -1 means there is no default, and
                            // the search ends with no_org.
                            long zaaid = Util.appAccountVOAPI.getDefaultZaaid(orgType, userZuid, AccountsConstants.Environment.PRODUCTION.getasInt());
                            if (zaaid != -1L) {
                                return String.valueOf(zaaid);
                            }
                        } else if (appAccounts.size() == 1) {
                            return String.valueOf(appAccounts.get(0).getZAAID());
                        }
                    }
                }
                cause = OAuthErrorCode.no_org.name();
            } else {
                cause = "INVALID_OAUTHTOKEN";
            }
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while getting access token from db ", e);
            // A ResourceException that is also an IAMException, such as the S101 for an unknown
            // service, is rethrown as is. Others become an encoded cause.
            if (e instanceof IAMException) {
                throw (IAMException) e;
            }

            cause = Util.encode(e.getMessage());
        }
        LOGGER.log(Level.WARNING, "CAUSE is {0}, iscTicket is {1}, serviceName is {2}, IP_ADDRESS is {3}",
                new Object[]{cause, OAuthTokenManager.maskOAuthToken(tokenHash)});
        throw new IAMException(IAMErrorCode.Z101, cause);
    }

    /**
     * Adds missing scopes to an internal user refresh token and returns whether the token now
     * holds them. Without ticket authentication it returns false. The token must exist (OA107) and
     * be a user token (Z101). The token's own user may always extend it. Another user may do so
     * only when the token has exactly one org-info entry, the client property allows it (OA120)
     * and that user is an admin or moderator of the org. Every other case ends in ACL01.
     */
    public boolean enhanceUserInternalRefreshTokenScopes(String clientId, String refreshToken, String[] scopes, String serviceName, String ipAddress, String userAgent) throws IAMException {
        User user = IAMUtil.getCurrentUser();
        if (user == null) {
            throw new IAMException(IAMErrorCode.U101);
        }
        if (IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.TICKET) {
            OAuthRefreshToken token = Util.oAuthInternalAPI.getRefreshToken(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, refreshToken, false);
            if (token == null) {
                throw new IAMException(IAMErrorCode.OA107);
            }
            OAuthRefreshTokenOrgInfo orgInfo = null;
            OAuthToken.ZIDType zidType = OAuthToken.ZIDType.NONE;
            int soidType = -1;
            if (token.getZidType() == OAuthToken.ZIDType.USER.getZidTypeAsInt()) {
                boolean validToRefresh = false;
                if (token.getUserZid().equalsIgnoreCase(String.valueOf(user.getZUID()))) {
                    validToRefresh = true;
                } else if (token.getOAuthRefreshTokenOrgInfoCount() == 1) {
                    if (!"true".equalsIgnoreCase(OAuth2Util.getClientPropertyValue(clientId, false, AccountsInternalConst.OAuthClientPropertiesConstants.INTERNAL_OTHER_USER_ENHANCE_SCOPE.getOAuthClientProperty()))) {
                        throw new IAMException(IAMErrorCode.OA120);
                    }
                    orgInfo = token.getOAuthRefreshTokenOrgInfo(0);
                    zidType = OAuthToken.ZIDType.getzidType(orgInfo.getZidtype());
                    // The org type is derived from the org-info's service name. An unknown name,
                    // or a ZID type other than app account or service org, gives Z101.
                    switch (zidType) {
                        case APPACCOUNT:
                            AccountsConstants.OrgType orgType = AccountsConstants.OrgType.getAppAccountOrgType(orgInfo.getServiceName());
                            if (orgType == null) {
                                throw new IAMException(IAMErrorCode.Z101);
                            }
                            soidType = orgType.getType();
                            break;
                        case SERVICEORG:
                            AccountsConstants.OrgType sorgType = AccountsConstants.OrgType.getServiceOrgType(orgInfo.getServiceName());
                            if (sorgType == null) {
                                throw new IAMException(IAMErrorCode.Z101);
                            }
                            soidType = sorgType.getType();
                            break;
                        default:
                            throw new IAMException(IAMErrorCode.Z101);
                    }
                } else {
                    validToRefresh = false;
                    if (token.getOAuthRefreshTokenOrgInfoCount() > 1) {
                        LOGGER.log(Level.SEVERE, "Too many org info ", token.getRefreshToken());
                    }
                }
                try {
                    // The owner case skips the org check. In the non-owner case, orgInfo is null
                    // when there was not exactly one entry, so the check short-circuits to false
                    // and the method ends in ACL01.
                    validToRefresh = validToRefresh ? validToRefresh : orgInfo != null && isUserAuthorized(zidType, soidType, Long.parseLong(orgInfo.getZid()), user.getZUID(), true);
                    if (validToRefresh) {
                        List<OAuthScopeDetails> scopeDetails = OAuthScope.getScopesDetail(scopes, false);
                        List<OAuthScopeDetails> missedScopes = OAuth2Util.getMissedScopesForUser(scopeDetails, token.getOAuthRefreshTokenScopesList());
                        // A null result means the token already has every requested scope, so
                        // nothing is written and true is returned.
                        if (missedScopes == null) {
                            return true;
                        }
                        return OAuth2Util.addextraScopesForRefreshToken(clientId, token, missedScopes, null, null, Long.parseLong(token.getUserZid()), ipAddress, userAgent, OAuthConstants.OAuthAuditOpeation.UPDATE_SCOPE_INTERNAL);
                    }

                } catch (OAuthException e) {
                    LOGGER.log(Level.SEVERE, "Exception while adding the refresh token scopes", e);
                    throw new IAMException(e.getIAMErrorCode());
                } catch (NumberFormatException e) {
                    LOGGER.log(Level.SEVERE, "Exception while adding the refresh token scopes", e);
                    throw new IAMException(IAMErrorCode.Z101);
                } catch (ResourceException e) {
                    LOGGER.log(Level.SEVERE, "Exception while adding the refresh token scopes", e);
                    throw new IAMException(IAMErrorCode.Z101);
                }
            } else {
                throw new IAMException(IAMErrorCode.Z101);
            }
            throw new IAMException(IAMErrorCode.ACL01);
        }
        return false;
    }

    /**
     * Org counterpart. The refresh token's ZID must equal the given org ZID (OA107) and must be an
     * org ZID type (Z101). The ticket user must be an admin or moderator of that org, using the
     * caller-supplied org type. Missing scopes are then added with the same rules as the user
     * variant. Without ticket authentication it returns false.
     */
    public boolean enhanceOrgInternalRefreshTokenScopes(String clientId, String refreshToken, int soidType, long zid, String[] scopes, String serviceName, String ipAddress, String userAgent) throws IAMException {
        User user = IAMUtil.getCurrentUser();
        if (user == null) {
            throw new IAMException(IAMErrorCode.U101);
        }
        if (IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.TICKET) {
            OAuthRefreshToken token = Util.oAuthInternalAPI.getRefreshToken(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, refreshToken, false);
            if (token == null || !token.getUserZid().equalsIgnoreCase(String.valueOf(zid))) {
                throw new IAMException(IAMErrorCode.OA107);
            }
            OAuthToken.ZIDType zidType = OAuthToken.ZIDType.getzidType(token.getZidType());
            if (!zidType.isOrgZidType()) {
                throw new IAMException(IAMErrorCode.Z101);
            }
            boolean validToRefresh = false;
            try {
                validToRefresh = isUserAuthorized(zidType, soidType, Long.parseLong(token.getUserZid()), user.getZUID(), true);
                if (!validToRefresh) {
                    return false;
                }
                List<OAuthScopeDetails> scopeDetails = OAuthScope.getScopesDetail(scopes, false);
                List<OAuthScopeDetails> missedScopes = OAuth2Util.getMissedScopesForUser(scopeDetails, token.getOAuthRefreshTokenScopesList());
                if (missedScopes == null) {
                    return true;
                }
                return OAuth2Util.addextraScopesForRefreshToken(clientId, token, missedScopes, null, null, Long.parseLong(token.getUserZid()), ipAddress, userAgent, OAuthConstants.OAuthAuditOpeation.UPDATE_SCOPE_INTERNAL);
            } catch (OAuthException e) {
                LOGGER.log(Level.SEVERE, "Exception while adding the refresh token scopes", e);
                throw new IAMException(e.getIAMErrorCode());
            } catch (IAMException e) {
                LOGGER.log(Level.SEVERE, "Exception while adding the refresh token scopes", e);
                throw e;
            } catch (ResourceException e) {
                LOGGER.log(Level.SEVERE, "Exception while adding the refresh token scopes", e);
                throw new IAMException(IAMErrorCode.Z101);
            }
        }
        return false;
    }

    /**
     * The ticket-authenticated user requests a refresh token for another user, zuid. The client
     * must be of the USER_INTERNAL type, otherwise invalid_client. The token is generated for the
     * target user with mode 3 and the INACTIVE_REFRESH_TOKEN audit operation, an invitation mail
     * is sent, and the token is returned under "refreshToken". The same user on both sides gives
     * A101.
     */
    public VOMap<String> generateCrossUserOAuthRefreshTokenbyTicket(String clientId, long zuid, String[] scopes, String serviceName, String handshakeId, String ipAddress, String userAgent) throws IAMException {
        User invitedUser = IAMUtil.getCurrentUser();
        if (invitedUser.getZUID() == zuid) {
            throw new IAMException(IAMErrorCode.A101);
        }
        IAMUtil.TokenType tokenType = IAMUtil.getCurrentTokenType();
        if (tokenType == IAMUtil.TokenType.TICKET) {
            try {
                OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
                if (client == null || client.getClientType() != OAuthConstants.OAuthClientType.USER_INTERNAL.getType()) {
                    throw new OAuthException(OAuthErrorCode.invalid_client);
                }

                User user = Util.USERAPI.getUser(zuid);
                String refreshToken = OAuth2Util.generateUserInternalRefreshToken(user, client, -1L, ZIDType.USER, 0, scopes, handshakeId, ipAddress, userAgent, 3, OAuthConstants.OAuthAuditOpeation.INACTIVE_REFRESH_TOKEN);
                OAuth2Util.sendMailForCrossOrg(refreshToken, handshakeId, invitedUser, user.getZUID(), serviceName, client, ZIDType.USER, 0, -1L);
                VOMap<String> tokenDetails = new VOMap<>();
                tokenDetails.put("refreshToken", refreshToken);
                return tokenDetails;

            } catch (ResourceException ex) {
                LOGGER.log(Level.SEVERE, "Exception while creating refreshtoken ", ex);
                throw new IAMException(IAMErrorCode.Z101);
            } catch (OAuthException ex) {
                LOGGER.log(Level.SEVERE, "Exception while creating refreshtoken ", ex);
                throw new IAMException(ex.getIAMErrorCode());
            }
        } else {
            throw new IAMException(IAMErrorCode.U107);
        }
    }

    /**
     * Issues an OEmbed access token for the current user. It requires OAuth-token authentication
     * whose user equals userZuid. The calling client must have its OEMBED_CONFIGURED_CLIENT
     * property set to "true", and the target client must be INTERNAL_OEMBED_CLIENT. Scopes are
     * resolved as OEMBED-type scopes. Any path that does not issue a token, such as a non-OAuth
     * caller or an unconfigured client, ends in U108.
     */
    public String generateOEmbedAccessToken(String clientId, long userZuid, String[] scopes, String ipAddress, String userAgent) throws IAMException {

        // get the logged in user
        User invitedUser = IAMUtil.getCurrentUser();
        if (invitedUser.getZUID() != userZuid) {
            throw new IAMException(IAMErrorCode.A101);
        }

        IAMUtil.TokenType tokenType = IAMUtil.getCurrentTokenType();
        if (tokenType == IAMUtil.TokenType.OAUTHTOKEN) {
            OAuthToken token = AccountsUtil.getCurrentOAuthToken();
            if (token != null) {
                String clientZid = token.getClientZID();
                try {
                    String oembedConfigured = OAuth2Util.getClientPropertyValue(clientZid, true,
                            AccountsInternalConst.OAuthClientPropertiesConstants.OEMBED_CONFIGURED_CLIENT.getOAuthClientProperty());

                    // check if oembed is configured
                    if ("true".equalsIgnoreCase(oembedConfigured)) {
                        OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
                        if (client == null || client.getClientType() != AccountsInternalConst.OAuthConstants.OAuthClientType.INTERNAL_OEMBED_CLIENT.getType()) {
                            throw new OAuthException(OAuthErrorCode.invalid_client);
                        }
                        List<ScopeDetails> scopeDetails = OAuthScope.getasScopeDetails(OAuthScope.getScopesDetail(scopes, false,
                                AccountsInternalConst.ScopeType.OEMBED
                        ));

                        return OAuthDBUtil.generateAccessToken(scopeDetails, IAMUtil.getCurrentUser(), client, null, ipAddress, userAgent, clientZid,
                                OAuthAuditOpeation.GENERATE_OEMBED_ACCESS_TOKEN);

                    }

                } catch (OAuthException e) {
                    // OAuth errors carrying an IAM error code are rethrown with it. Otherwise the
                    // error is logged and reported as Z101.
                    if (e.getIAMErrorCode() != null) {
                        throw new IAMException(e.getIAMErrorCode());
                    }
                    LOGGER.log(Level.WARNING, "OAuth Exception", e);
                    throw new IAMException(IAMErrorCode.Z101);
                } catch (ResourceException e) {
                    LOGGER.log(Level.WARNING, "Resource Exception ", e);
                    com.zoho.accounts.internal.util.Util.throwIAMException(e);
                }
            }

        }
        throw new IAMException(IAMErrorCode.U108);

    }

    /**
     * Acts on a pending cross-org or cross-user invitation stored as a digest, found by contacted
     * user ZID, digest type and the handshake ID in the email field. Operation 0 deletes the
     * digest, operation 1 re-sends the invitation mail, and any other value does nothing. It
     * always returns null on success. Only ticket callers other than the contacted user may use
     * it.
     */
    public String updateCrossOrgRequest(String clientId, String userZuid, String handshakeId, int operation, ZIDType zidType, String ipAddress, String userAgent) throws IAMException {
        User user = IAMUtil.getCurrentUser();
        if (user == null || userZuid.equalsIgnoreCase(user.getZuid())) {
            throw new IAMException(IAMErrorCode.A101);
        }
        IAMUtil.TokenType tokenType = IAMUtil.getCurrentTokenType();
        if (tokenType == IAMUtil.TokenType.TICKET) {
            String digestType = AccountsConstants.DigestType.CROSS_ORG_OAUTH_INVITATION.dbValue();
            SendMail.MailType mailType = SendMail.MailType.CROSS_ORG_INVITATION;
            // USER ZID type switches both the digest type and the mail template to the cross-user
            // variants. Other types use the cross-org ones.
            if (zidType == ZIDType.USER) {
                digestType = AccountsConstants.DigestType.CROSS_USER_OAUTH_INVITATION.dbValue();
                mailType = SendMail.MailType.CROSS_USER_INVITATION;
            }
            com.zoho.resource.Criteria crt = new com.zoho.resource.Criteria(Accounts.RESOURCE.DIGEST.ZID, userZuid);
            crt.and(new com.zoho.resource.Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, digestType));
            crt.and(new com.zoho.resource.Criteria(Accounts.RESOURCE.DIGEST.EMAIL_ID, handshakeId));
            try {
                AccountsProto.Account.Digest digest = Accounts.getDigestURI("system").getQueryString().setCriteria(crt).build().GET();
                if (digest != null) {
                    if (operation == 0) {
                        Accounts.getDigestURI("system", digest.getDigest()).addHeader("X-Ignore-Handler", "true").DELETE();
                    } else if (operation == 1) {
                        // The stored digest is decrypted before it is URL-encoded into the
                        // invitation link, which also carries the ZID type as an integer.
                        String realdigest = CryptoUtil.decrypt("iamsecret", digest.getDigest());
                        String url = Util.getIAMURL() + "/oauth/crossorg/invitation?DIGEST=" + Util.encode(realdigest) + "&zidType=" + zidType.getZidTypeAsInt();
                        JSONObject argsdata = new JSONObject(digest.getArgsData());
                        JSONObject dataJSON = new JSONObject();
                        User contactedUser = Util.USERAPI.getUser(Long.valueOf(userZuid).longValue());
                        dataJSON.put("INVITED_DISPLAY_NAME", user.getDisplayName());
                        dataJSON.put("CONTACTED_USER_NAME", contactedUser.getDisplayName());
                        dataJSON.put("INVITED_CONTACT_EMAIL", user.getContactEmail());
                        dataJSON.put("FROM_SER",
                                Util.isValid(Util.getCurrentService().getDisplayName())
                                ? Util.getCurrentService().getDisplayName()
                                : Util.getCurrentService().getServiceName()
                        );

                        Service service = Util.SERVICEAPI.getService(argsdata.getString("integrationService"));
                        // The target service name comes from the digest's "integrationService"
                        // argument. If that service is unknown, "AaaServer" is shown, and the
                        // display name is preferred over the internal name when it is valid.
                        String toService = (service != null ? (Util.isValid(service.getDisplayName()) ? service.getDisplayName() : service.getServiceName()) : "AaaServer");
                        dataJSON.put("TO_SER", toService);
                        dataJSON.put("DIGEST_URL", url);
                        dataJSON.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".." + File.separator + "images");
                        dataJSON.put("ABUSE_EMAIL", AccountsConfiguration.getConfiguration("abuse.emailid", "abuse@vendor.example"));
                        SendMail sendMail = SendMail.getNewInstance(mailType, contactedUser.getContactEmail(), dataJSON);
                        sendMail.setLanguage(user.getLanguage());
                        sendMail.send();

                    }
                }

            } catch (ResourceException e) {
                LOGGER.log(Level.WARNING, "Resource Exception ", e);
                com.zoho.accounts.internal.util.Util.throwIAMException(e);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception ", e);
                throw new IAMException(IAMErrorCode.Z101);
            }
            return null;
        } else {
            throw new IAMException(IAMErrorCode.U108);
        }
    }

    /**
     * Reports which access rule applies to a user at an IP and device. It returns null when the IP
     * is not permitted. NO_RESTRICTION, ORG_IP_ADDRESS, IP_ADDRESS and CLIENT_WHITELISTED all
     * collapse to "IP_ADDRESS", and any other mode is returned by name. A mode carrying an error
     * code is only logged, not thrown.
     */
    public String validateRequestForAccess(String oauthToken, String zuid, String mdmToken, String ipAddress) throws IAMException {
        try {
            DeviceVerificationMode vMode = null;
            User user = Util.USERAPI.getUserFromZUID(zuid);
            ManagedDeviceDetails deviceDetails = IAMUtil.validateAndGetDeviceDetails(mdmToken);
            if ((vMode = IAMUtil.getUserVerificationMode(user, ipAddress, deviceDetails)) == null) {
                LOGGER.log(Level.INFO, "Ip restriction enabled for the zuid {0}, ip Address {1}, mdmToken {2}",
                        new Object[]{zuid, ipAddress, mdmToken});
                return null;
            }
            if (vMode.getIAMErrorCode() != null) {
                LOGGER.log(Level.INFO, "verification Mode Failed for zuid {0}, mdmToken {1}", new Object[]{zuid, mdmToken});
            }
            switch (vMode) {
                case NO_RESTRICTION:
                case ORG_IP_ADDRESS:
                case IP_ADDRESS:
                case CLIENT_WHITELISTED:
                    return DeviceVerificationMode.IP_ADDRESS.name();
                default:
                    return vMode.name();
            }
        } catch (IAMException ex) {
            LOGGER.log(Level.INFO, "ip Address {0} zuid {1}", new Object[]{ipAddress, zuid});
            throw ex;
        }
    }

    /**
     * Looks up a JSON Web public key by issuer and key ID. An unknown issuer gives null. A missing
     * key ID triggers one forced re-fetch, but only when the issuer is this IAM server's own URL.
     * Otherwise null is returned.
     */
    public JWPublicKey getPublicKey(String issuer, String kid) throws IAMException {
        Map<String, JWPublicKey> publickeys = JWKKeys.getKey(issuer);
        if (publickeys == null) {
            return null;
        }
        if (publickeys.containsKey(kid)) {
            return publickeys.get(kid);
        }
        if (issuer.equals(IAMProxy.getIAMServerURL())) {
            publickeys = JWKKeys.forceFetchAccountsKeys();
            if (publickeys.containsKey(kid)) {
                return publickeys.get(kid);
            }
        }
        return null;
    }

    /**
     * Builds a JSON object of human-readable descriptions for an internal client's default scopes,
     * grouped by service. Each entry has "DisplayName" and "Description". JSON accumulate keeps a
     * single description as a string and turns two or more into an array, for example ["Read
     * mail", "Send mail"]. Non-internal or unknown clients give invalid_client, and a client with
     * no default scopes gives null.
     */
    public JSONObject getScopeDescriptions(String clientId) throws IAMException {
        try {
            OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
            if (client != null && OAuthClientCategory.getOAuthClientCategory(client.getClientType()).equals(OAuthClientCategory.INTERNAL)) {
                OAuthDefaultScope defaultScopes = new OAuthDefaultScope(client.getOAuthClientScopesList());
                String[] scopes = defaultScopes != null ? defaultScopes.getDefaultScopes() : null;
                if (scopes == null) {
                    return null;
                }
                JSONObject scopeDescriptions = new JSONObject();
                List<OAuthScopeDetails> scopeDetails = OAuthScope.getScopesDetail(scopes, OAuthConstants.OAuthClientType.getClienType(client.getClientType()).isApiKeyBased());
                for (OAuthScopeDetails scopeDetail : scopeDetails) {
                    // Descriptions are resolved for the current request, and scopes without a
                    // description are skipped entirely.
                    List<String> scopeDesc = scopeDetail.getDescription(IAMUtil.getCurrentRequest());
                    if (scopeDesc == null) {
                        continue;
                    }
                    String servicename = scopeDetail.getAppName();
                    if (scopeDescriptions.has(servicename)) {
                        for (String sd : scopeDesc) {
                            scopeDescriptions.getJSONObject(servicename).accumulate("Description", sd);
                        }
                    } else {
                        Service app = Util.SERVICEAPI.getService(servicename);
                        String displayName = Util.isValid(app.getDisplayName()) ? app.getDisplayName() : servicename;
                        JSONObject servicejson = new JSONObject();
                        servicejson.put("DisplayName", displayName);
                        for (String sd : scopeDesc) {
                            servicejson.accumulate("Description", sd);
                        }
                        scopeDescriptions.put(servicename, servicejson);
                    }
                }
                return scopeDescriptions;
            }
            throw new OAuthException(OAuthErrorCode.invalid_client);
        } catch (IAMException e) {
            LOGGER.log(Level.WARNING, "Exception occured while fetching scope descriptions: {0}", new Object[]{e});
            throw e;
        } catch (OAuthException e) {
            throw new IAMException(e.getIAMErrorCode());
        }
    }

    /**
     * Standalone access-token validation with no service, scope or audit step. It hashes with the
     * second argument false, checks expiry itself, and runs the lighter validateUser that has no
     * IP or device lookup. Every failure clears the logged user info and becomes an IAMException:
     * invalid_code maps to OA107 and other OAuth errors to Z101 with the encoded error name.
     */
    public OAuthToken validateOAuthToken(String oauthToken) throws IAMException {
        String tokenHash = OAuth2Util.getTokenHash(oauthToken, false);
        if (!Util.isValid(tokenHash)) {
            throw new IAMException(IAMErrorCode.OA107);
        }
        OAuthClient client = null;
        OAuthAccessToken oauthTokenObj = null;
        try {
            client = OAuthDBUtil.getOAuthClientDetails(tokenHash);
            oauthTokenObj = client.getOAuthAccessTokenList().get(0);

            Long zid = IAMUtil.getLong(oauthTokenObj.getUserZid());
            OAuthToken.ZIDType zidType = OAuthToken.ZIDType.getzidType(oauthTokenObj.getZidType());
            int orgType = 0;
            if (!client.getOAuthRefreshTokenList().isEmpty()) {
                orgType = client.getOAuthRefreshToken(0).getOrgType();
            }
            OAuthToken validatedToken = new OAuthToken(zidType, oauthTokenObj.getUserZid(), client.getClientZid(), client.getClientName(), oauthToken, oauthTokenObj.getExpiryTime(),
                    client.getClientType(), oauthTokenObj.getRefreshToken(), orgType, client.getCreatedTime());
            // Expiry -1 means the token never expires. An expired token is deleted on a
            // best-effort basis before OA107 is thrown.
            if (validatedToken != null && validatedToken.getExpiryTime() != -1L && validatedToken.getExpiryTime() < System.currentTimeMillis()) {
                try {
                    OAuthResource.getOAuthAccessTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId(), client.getOAuthAccessToken(0).getAccessToken()).DELETE();
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Exception while deleting auth token ", e);
                }
                throw new IAMException(IAMErrorCode.OA107);
            }
            LogsThreadLocal.setOAuthClientZID(client.getClientZid());
            // No caller IP is available here, so null is passed to the client IP check.
            OAuth2Util.validateAndSetClientAccessIptoToken(validatedToken, client, null);
            if (OAuthClientCategory.getOAuthClientCategory(client.getClientType()).isJSBased() && (client.getOAuthJavaScriptDomainsCount() > 0)) {
                List<String> jsDomains = new ArrayList<>();
                for (OAuthJavaScriptDomains d : client.getOAuthJavaScriptDomainsList()) {
                    jsDomains.add(d.getDomain());
                }
                validatedToken.setTrustedJSDomains(jsDomains);
            }

            switch (zidType) {
                case USER:
                    validatedToken = validateUser(validatedToken.getUserZID(), validatedToken);
                    LogsThreadLocal.encryptAndSetUserInfo(oauthToken, validatedToken.getUserZID(), validatedToken.getUser().getZoid());
                    break;
                case APPACCOUNT:
                    validatedToken = validateAppAccount(zid, orgType, validatedToken);
                    LogsThreadLocal.encryptAndSetUserInfo(oauthToken,
                            validatedToken.getAppAccount().getZaaid(), String.valueOf(validatedToken.getAppAccount().getZOID()));
                    break;
                case SERVICEORG:
                    validatedToken = validateServiceOrg(zid, orgType, validatedToken);
                    LogsThreadLocal.encryptAndSetUserInfo(oauthToken,
                            validatedToken.getServiceOrg().getZsoid(), String.valueOf(validatedToken.getServiceOrg().getOrgType()));
                    break;
                default:
                    break;
            }
            validatedToken.setValidatedTime(System.currentTimeMillis());
            return validatedToken;
        } catch (Exception e) {
            // Clears the logged user info so a failed request is not logged against a partly
            // validated user. Failures while logging are ignored so they cannot hide the original
            // error.
            LogsThreadLocal.encryptAndSetUserInfo(oauthToken, "", "");
            try {
                LOGGER.log(Level.WARNING, "@ oauthToken is {0}, Exception {1}", new Object[]{AuditHandler.digestTokenString(tokenHash), e});
            } catch (Exception ex) {
            }
            if (e instanceof IAMException) {
                throw (IAMException) e;
            } else if (e instanceof OAuthException) {
                if (((OAuthException) e).getErrorCode() == OAuthErrorCode.invalid_code) {
                    throw new IAMException(IAMErrorCode.OA107);
                }
                throw new IAMException(IAMErrorCode.Z101, Util.encode(((OAuthException) e).getErrorCode().name()));
            }
            throw new IAMException(IAMErrorCode.Z101, Util.encode(e.getMessage()));
        }
    }

    /**
     * Lighter user check used when there is no caller IP or device. It reports failures as
     * IAMException codes U101 (missing or closed user), U120 (inactive) and U121 (not
     * ISC-eligible) rather than security-exception codes. The client-portal membership check runs
     * before the user is attached. The whitelist rules match the longer validateUser.
     */
    private OAuthToken validateUser(String zuid, OAuthToken validatedToken) throws IAMException {
        User user = null;
        OAuthClientType clientType = OAuthClientType.getClienType(validatedToken.getClientType());
        boolean isInternalClient = clientType.isInternalMobileClient() || OAuthClientType.getClienType(validatedToken.getClientType()).getIsInternal();
        boolean isIntegrationBasedClient = clientType.isIntegrationBasedClient();
        if ((user = Util.USERAPI.getUserFromZUID(zuid)) == null || user.isClosed()) {
            throw new IAMException(IAMErrorCode.U101);
        }

        if (!user.isActive()) {
            throw new IAMException(IAMErrorCode.U120);
        }

        if (isInternalClient ? !Util.isISCAuthAllowedUser(user, false) : user.isClosed()) {
            throw new IAMException(IAMErrorCode.U121);
        }

        String clientPortalZaid = IAMUtil.getCurrentClientPortal();
        if (IAMUtil.isValid(clientPortalZaid) && !user.getZaid().equalsIgnoreCase(clientPortalZaid)) {
            throw new IAMException(IAMErrorCode.JR105);
        }

        validatedToken.setUser(user);

        if (!isIntegrationBasedClient) {
            ClientWhiteListedType wlType = ClientWhiteListedType.NONE;
            if (OAuthClientType.isExternalClinetType(validatedToken.getClientType())) {
                wlType = OAuth2Util.getClientWhiteListedType(user.getZaid(), validatedToken.getUserZID(), validatedToken.getClientZID());
            }
            if (wlType == ClientWhiteListedType.WHITELISTED && clientType != OAuthClientType.EXTERNA_USER) {
                wlType = ClientWhiteListedType.NONE;
            }
            switch (wlType) {
                case WHITELISTED:
                    validatedToken.setClientWhitelisted(true);
                    validatedToken.setvMode(DeviceVerificationMode.CLIENT_WHITELISTED);
                    break;
                case PERMANENTLY_RESTRICTED:
                case TEMPORARY_RESTRICTED:
                    throw new IAMException(IAMErrorCode.CWL001);
                case NONE:
                    // The verification mode is computed with an empty IP string and no device.
                    // NO_RESTRICTION also marks the client whitelisted, and other modes are only
                    // recorded.
                    DeviceVerificationMode vMode = OAuth2Util.getVerificationMode(user, "");
                    validatedToken.setvMode(vMode);
                    switch (vMode) {
                        case NO_RESTRICTION:
                            validatedToken.setClientWhitelisted(true);
                            break;
                    }
                    break;
            }
        } else {
            validatedToken.setvMode(DeviceVerificationMode.NO_RESTRICTION);
        }
        if (user.getZOID() != -1L) {
            validatedToken.setOrg(Util.ORGAPI.getOrg(user.getZOID()));
            if (!ClientPortalUtil.isClientServer()) {
                validatedToken.setOrgPolicy(Util.ORGAPI.getOrgPolicy(user.getZOID()));
            }
        }

        return validatedToken;
    }

    /**
     * Service-scoped access-token validation that takes the verification mode from the caller and
     * writes it to the audit. It performs no scope check. The service must exist (S101) and, for
     * user tokens, the user's service account must be enabled. Error mapping matches
     * validateOAuthToken.
     */
    public OAuthTokenForService validateOAuthTokenForService(String oauthToken, String clientZid, String serviceName, String ipaddress, String userAgent, DeviceVerificationMode vMode) throws IAMException {
        Service service = null;
        String tokenHash = OAuth2Util.getTokenHash(oauthToken, true);
        if (!IAMUtil.isValid(tokenHash)) {
            throw new IAMException(IAMErrorCode.OA107);
        }
        OAuthClient client = null;
        try {
            OAuth2Util.isValidIPforOAuthAudit(ipaddress);
            if ((service = Util.SERVICEAPI.getService(serviceName)) == null) {
                throw new IAMException(IAMErrorCode.S101);
            }
            LogsThreadLocal.setOAuthClientZID(clientZid);
            client = fetchOAuthToken(clientZid, tokenHash, serviceName);
            OAuthAccessToken accTok = client.getOAuthAccessToken(0);
            OAuthTokenForService tokenForService = getServiceRelatedInfoFromOAuthToken(oauthToken, accTok, service, true, ipaddress);
            OAuthToken.ZIDType zidType = OAuthToken.ZIDType.getzidType(accTok.getZidType());
            String zaid = null;
            if (zidType == OAuthToken.ZIDType.USER) {
                UserAccount ua = Util.USERAPI.getAccount(Long.parseLong(accTok.getUserZid()), service.getServiceId());
                if (!ua.isEnabled()) {
                    throw new IAMException(IAMErrorCode.Z101, "ACCOUNT_NOT_ACTIVE");
                }
                // The account ID is looked up only for user tokens and stays null for org tokens
                // in the audit record.
                zaid = RestProtoUtil.getZAIDFromZUID(accTok.getUserZid());
            }
            OAuth2Util.auditOAuthValidate(serviceName, clientZid, client.getClientType(), accTok.getUserZid(),
                    zaid, ipaddress, tokenHash, accTok.getRefreshToken(), userAgent, System.currentTimeMillis(),
                    ClientPortalUtil.isClientServer(), OAuthAuditOpeation.VALIADTE_ACCESS, zidType.isOrgZidType(), vMode);
            return tokenForService;
        } catch (Exception e) {
            LogsThreadLocal.encryptAndSetUserInfo(oauthToken, "", "");
            try {
                LOGGER.log(Level.WARNING, "@ oauthToken is {0}, Exception {1}", new Object[]{AuditHandler.digestTokenString(tokenHash), e});
            } catch (Exception ex) {
            }
            if (e instanceof IAMException) {
                throw (IAMException) e;
            } else if (e instanceof OAuthException) {
                if (((OAuthException) e).getErrorCode() == OAuthErrorCode.invalid_code) {
                    throw new IAMException(IAMErrorCode.OA107);
                }
                throw new IAMException(IAMErrorCode.Z101, Util.encode(((OAuthException) e).getErrorCode().name()));
            }
            throw new IAMException(IAMErrorCode.Z101, Util.encode(e.getMessage()));
        }
    }

    /**
     * Standalone API-key validation, the key counterpart of validateOAuthToken. It has no expiry,
     * service, scope or audit step. The identity-specific checks and the error mapping are the
     * same.
     */
    public OAuthToken validateAPIKey(String apiKey) throws IAMException {
        String tokenHash = OAuth2Util.getTokenHash(apiKey, false);
        if (!Util.isValid(tokenHash)) {
            throw new IAMException(IAMErrorCode.OA107);
        }
        OAuthClient client = null;
        try {
            client = OAuthKeyUtil.getOAuthApiClientDetails(tokenHash);
            OAuthApiToken apiToken = client.getOAuthApiToken(0);
            Long zid = IAMUtil.getLong(apiToken.getZid());
            OAuthToken.ZIDType zidType = OAuthToken.ZIDType.getzidType(apiToken.getZidType());
            OAuthToken validatedToken = new OAuthToken(zidType, client.getOAuthApiToken(0).getZid(),
                    client.getClientZid(), client.getClientName(), apiKey, -1, client.getClientType(), null, apiToken.getOrgType(), client.getCreatedTime());

            validatedToken.setValidatedTime(System.currentTimeMillis());
            switch (zidType) {
                case USER:
                    validatedToken = validateUser(validatedToken.getUserZID(), validatedToken);
                    LogsThreadLocal.encryptAndSetUserInfo(apiKey, validatedToken.getUserZID(),
                            String.valueOf(validatedToken.getUser().getZOID()));
                    break;
                case APPACCOUNT:
                    validatedToken = validateAppAccount(zid, apiToken.getOrgType(), validatedToken);
                    LogsThreadLocal.encryptAndSetUserInfo(apiKey, validatedToken.getAppAccount().getZaaid(),
                            String.valueOf(validatedToken.getAppAccount().getZOID()));
                    break;
                case SERVICEORG:
                    validatedToken = validateServiceOrg(zid, apiToken.getOrgType(), validatedToken);
                    LogsThreadLocal.encryptAndSetUserInfo(apiKey, validatedToken.getServiceOrg().getZsoid(),
                            String.valueOf(validatedToken.getServiceOrg().getOrgType()));
                    break;
                default:
                    break;
            }
            LogsThreadLocal.setOAuthClientZID(validatedToken.getClientZID());
            validatedToken.setLastAuditedTime(System.currentTimeMillis());
            return validatedToken;
        } catch (Exception e) {
            LogsThreadLocal.encryptAndSetUserInfo(apiKey, "", "");
            try {
                LOGGER.log(Level.WARNING, "@ oauthToken is {0}, Exception {1}", new Object[]{AuditHandler.digestTokenString(apiKey), e});
            } catch (Exception ex) {
            }
            if (e instanceof IAMException) {
                throw (IAMException) e;
            } else if (e instanceof OAuthException) {
                if (((OAuthException) e).getErrorCode() == OAuthErrorCode.invalid_code) {
                    throw new IAMException(IAMErrorCode.OA107);
                }
                throw new IAMException(IAMErrorCode.Z101, Util.encode(((OAuthException) e).getErrorCode().name()));
            }
            throw new IAMException(IAMErrorCode.Z101, Util.encode(e.getMessage()));
        }
    }

    /**
     * Service-scoped API-key validation with a caller-supplied verification mode written to the
     * audit. The service must exist (S101), and for user keys the service account must be enabled.
     * The key hash, not the raw key, is passed to the summary helper and to the audit.
     */
    public OAuthTokenForService validateAPIKeyForService(String apiKey, String clientZid, String serviceName, String ipAddress, String userAgent, DeviceVerificationMode vMode) throws IAMException {
        String tokenHash = OAuth2Util.getTokenHash(apiKey, true);
        OAuthClient client = null;
        try {
            Service service;
            if ((service = Util.SERVICEAPI.getService(serviceName)) == null) {
                throw new IAMException(IAMErrorCode.S101);
            }
            LogsThreadLocal.setOAuthClientZID(clientZid);
            client = fetchAPIToken(clientZid, tokenHash, serviceName);
            OAuthApiToken token = client.getOAuthApiToken(0);
            OAuthTokenForService tokenForService = getServiceRelatedInfoFromAPIToken(tokenHash, token, service, true);
            OAuthToken.ZIDType zidType = OAuthToken.ZIDType.getzidType(token.getZidType());
            String zaid = null;
            if (zidType == OAuthToken.ZIDType.USER) {
                UserAccount ua = Util.USERAPI.getAccount(Long.parseLong(token.getZid()), service.getServiceId());
                if (!ua.isEnabled()) {
                    throw new IAMException(IAMErrorCode.Z101, "ACCOUNT_NOT_ACTIVE");
                }
                zaid = RestProtoUtil.getZAIDFromZUID(token.getZid());
            }
            OAuth2Util.auditOAuthValidate(serviceName, clientZid, client.getClientType(), token.getZid(),
                    zaid, ipAddress, tokenHash, null, userAgent, System.currentTimeMillis(),
                    ClientPortalUtil.isClientServer(), OAuthAuditOpeation.VALIDATE_API_TOKEN, zidType.isOrgZidType(), vMode);
            return tokenForService;
        } catch (Exception e) {
            LogsThreadLocal.encryptAndSetUserInfo(apiKey, "", "");
            try {
                LOGGER.log(Level.WARNING, "@ oauthToken is {0}, Exception {1}", new Object[]{AuditHandler.digestTokenString(apiKey), e});
            } catch (Exception ex) {
            }
            if (e instanceof IAMException) {
                throw (IAMException) e;
            } else if (e instanceof OAuthException) {
                if (((OAuthException) e).getErrorCode() == OAuthErrorCode.invalid_code) {
                    throw new IAMException(IAMErrorCode.OA107);
                }
                throw new IAMException(IAMErrorCode.Z101, Util.encode(((OAuthException) e).getErrorCode().name()));
            }
            throw new IAMException(IAMErrorCode.Z101, Util.encode(e.getMessage()));
        }
    }

    /**
     * Both values must be valid, otherwise false. The JTI check is then delegated to OAuthDBUtil.
     */
    public boolean isJTIIDValid(String clientZid, String jtiId) throws IAMException {
        if (IAMUtil.isValid(clientZid, jtiId)) {
            return OAuthDBUtil.isJTIValid(clientZid, jtiId);
        }
        return false;
    }

    /**
     * Writes an audit record for a validation done outside this class. The agent audit type maps
     * to an audit operation, with JWT_VALIDATE for any unlisted type. The JTI is recorded where a
     * token hash would go, and the refresh-token field is null.
     */
    public void auditServerLessValidates(String serviceName, String clientZid, int clientType, String zuid, String jti_id, AccountsConstants.OAuthAgentAuditType auditType, String ipaddress, String userAgent, int zidType, DeviceVerificationMode vMode) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
        OAuthToken.ZIDType zid_type = OAuthToken.ZIDType.getzidType(zidType);
        AccountsInternalConst.OAuthConstants.OAuthAuditOpeation auditOp;
        switch (auditType) {
            case custom_oauth_validate:
                auditOp = OAuthAuditOpeation.CUSTOM_OAUTH_TOKEN_VALIDATE;
                break;
            case child_parent_validate:
                auditOp = OAuthAuditOpeation.CHILD_PARENT_TOKEN_VALIDATE;
                break;
            case child_parent_api_key_validate:
                auditOp = OAuthAuditOpeation.CHILD_PARENT_API_KEY_VALIDATE;
                break;
            default:
                auditOp = OAuthAuditOpeation.JWT_VALIDATE;
        }
        OAuth2Util.auditOAuthValidate(serviceName, clientZid, clientType, zuid,
                zaid, ipaddress, jti_id, null, userAgent, System.currentTimeMillis(),
                ClientPortalUtil.isClientServer(), auditOp, zid_type.isOrgZidType(), vMode);
    }

}
