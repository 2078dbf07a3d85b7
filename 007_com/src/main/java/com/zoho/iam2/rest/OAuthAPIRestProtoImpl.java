/*
 * Validates OAuth access tokens, API keys, ACS tokens and notification tokens for calling
 * services, and issues refresh tokens, API keys, scheduler tokens, OEmbed access tokens and signed
 * JWTs on behalf of the current session. A validation call hashes the token and loads the owning
 * client record through fetchOAuthToken or fetchAPIToken. It then builds an OAuthToken or
 * OAuthTokenForService, fills scopes and roles from the getServiceRelatedInfo helpers, checks the
 * owner with validateUser, validateAppAccount or validateServiceOrg according to the token's
 * ZIDType, and writes an audit entry. Issuing methods read the current user and token type from
 * IAMUtil, and the org-bound ones call isUserAuthorized before anything is created. Shared state
 * is thread-bound: LogsThreadLocal receives the client and user of each request, and most failures
 * become an IAMException, usually Z101 with an encoded cause string.
 */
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
import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.OAuthScopeVO;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.UserAccount;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthScopeProto;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import java.util.HashMap;
import java.util.Map;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil.TokenType;
import com.adventnet.iam.OAuthToken.ZIDType;
import com.adventnet.iam.OAuthTokenManager.OAuthScopeOperation;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.api.internal.SchedulerJWTCreator;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes;
import com.zoho.accounts.OAuthScopeProto.OAuthScopePro;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthClientPropertiesConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import java.util.concurrent.TimeUnit;
import static com.adventnet.iam.IAMException.IAMErrorCode.OA114;
import static com.adventnet.iam.IAMException.IAMErrorCode.Z101;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.filter.AuthenticationProviderImpl;
import com.adventnet.iam.security.Authenticator;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConstants.PushDeviceType;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken;
import com.zoho.accounts.internal.oauth2.OAuth2Util.OAuthAppGroup;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import org.apache.commons.codec.binary.Hex;
import com.adventnet.iam.OAuthOrgVO;
import com.zoho.resource.Criteria;
import org.json.JSONException;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.oauth2.OAuthScopeDetails;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.mail.SendMail;
import java.io.File;
import org.json.JSONObject;
import com.adventnet.iam.JWPublicKey;
import com.zoho.accounts.AccountsConstants.ClientWhiteListedType;
import com.zoho.accounts.AccountsConstants.DeviceVerificationMode;
import com.zoho.accounts.AccountsConstants.OAuthClientCategory;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil;
import com.zoho.accounts.internal.oauth2.JWKeysRegistry;
import com.zoho.accounts.internal.oauth2.OAuthDefaultScope;
import com.zoho.accounts.internal.oauth2.OAuthMobileDetails;
import com.zoho.accounts.internal.oauth2.validate.AbstractOAuthTokenValidator;
import com.zoho.accounts.internal.oauth2.validate.OAuthTokenValidatorHelper;
import com.zoho.resource.CodecUtil;
import com.zoho.accounts.AccountsConstants.OAuthAgentAuditType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAuditOpeation;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.api.internal.JWPrivateKey;
import com.zoho.accounts.AccountsConstants.ScopeExposedType;
import com.zoho.accounts.JWT;
import com.zoho.accounts.JWTConstants;
import com.zoho.accounts.JWTConstants.HeaderClaims;
import com.zoho.accounts.JWTConstants.PayloadClaims;
import com.zoho.accounts.JWTCreator;
import com.zoho.accounts.JWTUtil.OAuthKeyUse;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes;
import com.zoho.accounts.RSAlgorithm;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthTokenRevokeReason;
import java.lang.reflect.Method;

/**
 * Request data never lives in fields: apart from the logger there is only the hex codec used by
 * verifyISCSignature, and per-request context is read from IAMUtil and written to LogsThreadLocal.
 */
public class OAuthAPIRestProtoImpl extends Cacheable implements OAuthDeprecatedAPI {

    private static final Logger LOGGER = Logger.getLogger(OAuthAPIRestProtoImpl.class.getName());

    /**
     * Same as validateV1 with canAuditValidate set, so a non-JWT token that passes is recorded
     * through auditrestValidate.
     */
    @Override
    public OAuthToken validate(String oauthToken, String serviceName, List<String> userScope, List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipaddress, String userAgent, String mdmToken) throws IAMException {
        return validateV1(oauthToken, serviceName, userScope, orgScope, ops, ipaddress, userAgent, mdmToken, true);
    }

    /**
     * Resolves the token in one of two ways and then runs one shared tail: scope check, client IP
     * check, trusted JavaScript domains, logging context, owner validation by ZIDType, and, for
     * non-JWT tokens with canAuditValidate, an audit entry. A token that fails any step, or a
     * service name that is not configured, ends as IAMException Z101 whose message is the
     * collected cause.
     */
    @Override
    public OAuthToken validateV1(String oauthToken, String serviceName, List<String> userScope, List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipaddress, String userAgent, String mdmToken, boolean canAuditValidate) throws IAMException {
        // Holds the failure reason. Setting it does not stop the lookup steps, but every later
        // stage is skipped while it is non-null and the method ends by throwing Z101 with it; e.g.
        // an unknown service name still fetches the token, then fails with SERVICE_NOT_CONFIGURED.
        String cause = null;
        Service service = null;
        // Only the first requested scope is kept, and only to enrich the warning logs; user scopes
        // win over org scopes when both lists are given.
        String scope = (userScope != null) ? userScope.get(0) : (orgScope != null ? orgScope.get(0) : null);
        // Starts as the raw token so the JWT branch, which never hashes, still has something to
        // mask in the logs; the database branch replaces it with the hash and later hands that
        // hash to the audit.
        String tokenHash = oauthToken;
        String refToken = null;
        // Stays NONE until a branch reads the real type; with NONE the switch below runs no owner
        // validation.
        OAuthToken.ZIDType zidType = OAuthToken.ZIDType.NONE;
        OAuthResourceProto.OAuthAppGroup.OAuthClient client = null;
        OAuthToken validatedToken = null;
        try {
            if ((service = Util.SERVICEAPI.getService(serviceName)) == null) {
                cause = "SERVICE_NOT_CONFIGURED";
            }
            OAuth2Util.isValidIPforOAuthAudit(ipaddress);

            // The jwt_ prefix selects a self-contained token: it is decoded instead of looked up,
            // and it is not audited here because the audit below requires !isJWT.
            boolean isJWT = oauthToken.startsWith("jwt_");
            // 0 is the unknown value; validateServiceOrg treats 0, and validateAppAccount treats 0
            // or -1, as a cue to find the org type themselves.
            int orgType = 0;

            if(!isJWT) {
                // Lookups use the hash of the token rather than the raw value; fetchOAuthToken
                // throws invalid_code for an invalid hash, a record without exactly one access
                // token, or an expired one.
                tokenHash = OAuth2Util.getTokenHash(oauthToken, true);
                client = fetchOAuthToken(null, tokenHash, serviceName);
                if (cause == null) {
                    // Index 0 is the only entry: fetchOAuthToken rejects records whose
                    // access-token list does not hold exactly one.
                    OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken accTok = client.getOAuthAccessToken(0);
                    zidType = OAuthToken.ZIDType.getzidType(accTok.getZidType());
                    // The org type comes from the first refresh token when the client has any;
                    // otherwise it stays 0.
                    if(!client.getOAuthRefreshTokenList().isEmpty()) {
                        orgType = client.getOAuthRefreshToken(0).getOrgType();
                    }
                    // External integration org clients override that with the org type of the app
                    // account tied to the client's app group, whatever the refresh token said.
                    if(client.getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNAL_INTEGRATION_ORG_CLIENT.getType()) {
                        orgType = OAuth2Util.getAppAccountOrgType(client.getParent().getOauthAppGroupId());
                    }

                    // The token object starts with client identity, owner id, expiry and refresh
                    // token; scopes and org info are added next, and the owner objects are
                    // attached later by the switch.
                    validatedToken = new OAuthToken(zidType, accTok.getUserZid(), client.getClientZid(), client.getClientId(), client.getClientName(), oauthToken, accTok.getExpiryTime(), client.getClientType(), accTok.getRefreshToken(), orgType, client.getCreatedTime());
                    // toLog is false, so this call neither writes user info to LogsThreadLocal nor
                    // queues the user-service audit; validateUser queues that audit later for USER
                    // tokens. It still rejects a USER whose account in the service is disabled or
                    // not allowed.
                    OAuthTokenForService serviceDetails = getServiceRelatedInfoFromOAuthToken(oauthToken, accTok, service, false, ipaddress, false, false);
                    validatedToken.setOAuthScopeAndOrgInfo(serviceDetails);
                    // Kept apart from the token so the audit can record which refresh token
                    // produced this access token.
                    refToken = accTok.getRefreshToken();
                }
            }else{
                // Strips the four-character prefix, e.g. "jwt_aaa.bbb.ccc" becomes "aaa.bbb.ccc";
                // the service name is lowercased before being passed to the decoder.
                String oauthJwt = oauthToken.substring("jwt_".length());
                validatedToken = OAuthTokenManager.constructOAuthTokenObjectFromJWT(oauthJwt, serviceName.toLowerCase(), false);
                orgType = validatedToken.getOrgType();
                // JWT tokens carry no client record, so the client is looked up by client ZID for
                // the IP and JavaScript-domain steps below.
                client = OAuth2Util.getClientfromClientZID(validatedToken.getClientZID());
                zidType = validatedToken.getZIDType();
            }
            if (cause == null) {
                // The scope check runs unless the configuration flag is explicitly true; its
                // default false keeps it on.
                if(!(boolean)AccountsConfiguration.getConfigurationTyped("disable.scope.inserver.check",false)) {
                    OAuthTokenManager.checkForAllowedScopes(validatedToken, userScope, orgScope, ops);
                }
                // Runs before owner validation, with the client record, so client-level IP rules
                // apply to every ZIDType.
                OAuth2Util.validateAndSetClientAccessIptoToken(validatedToken, client, ipaddress);
                // Only JavaScript-based or dynamic-URI JavaScript clients that registered domains
                // get a trusted-domain list; other clients leave the token's list unset.
                if ((AccountsConstants.OAuthClientCategory.getOAuthClientCategory(client.getClientType()).isJSBased() || AccountsConstants.OAuthClientCategory.getOAuthClientCategory(client.getClientType()).isJSDynamicUriBased()) && client.getOAuthJavaScriptDomainsCount() > 0) {
                    List<String> jsDomains = new ArrayList<>();
                    for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains d : client.getOAuthJavaScriptDomainsList()) {
                        jsDomains.add(d.getDomain());
                    }
                    validatedToken.setTrustedJSDomains(jsDomains);
                }
                // Logging context is set before owner validation so that a failure in the switch
                // is still logged against this client and session.
                LogsThreadLocal.setOAuthClientZID(client.getClientZid());
                LogsThreadLocal.setRefreshTokenSessionId(validatedToken.getSessionUniqueID());
                // Each branch replaces validatedToken with the returned object and records the
                // owner in LogsThreadLocal; a ZIDType without a branch, such as NONE, passes
                // through without any owner check.
                switch (zidType) {
                    case USER:
                        // A device token shorter than ten characters is treated as absent, e.g. ""
                        // or "abc123" become null, so validateUser gets no device to look up.
                        if (mdmToken != null && mdmToken.length() < 10) {
                            mdmToken = null;
                        }
                        validatedToken = validateUser(validatedToken.getUserZID(), service, ipaddress, validatedToken, mdmToken);
                        LogsThreadLocal.encryptAndSetUserInfo(oauthToken, validatedToken.getUserZID(), String.valueOf(validatedToken.getUser().getZOID()));
                        break;
                    case APPACCOUNT:
                        // userZID holds the owner id for org tokens too; it is parsed as a long,
                        // so a non-numeric value throws NumberFormatException, which none of the
                        // catches below handle.
                        validatedToken = validateAppAccount(Long.parseLong(validatedToken.getUserZID()), orgType, validatedToken);
                        LogsThreadLocal.encryptAndSetUserInfo(oauthToken, validatedToken.getAppAccount().getZaaid(), String.valueOf(validatedToken.getAppAccount().getZOID()));
                        break;
                    case SERVICEORG:
                        validatedToken = validateServiceOrg(Long.parseLong(validatedToken.getUserZID()), orgType, validatedToken);
                        LogsThreadLocal.encryptAndSetUserInfo(oauthToken, validatedToken.getServiceOrg().getZsoid(), String.valueOf(validatedToken.getServiceOrg().getOrgType()));
                        break;
                }
                // The validated time must be set before auditrestValidate, which stamps the audit
                // entry with it.
                validatedToken.setValidatedTime(System.currentTimeMillis());
                // JWT tokens and callers passing canAuditValidate false skip the audit, but still
                // get a last-audited time.
                if(!isJWT && canAuditValidate) {
                    this.auditrestValidate(validatedToken, tokenHash, refToken, serviceName, AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.VALIADTE_ACCESS, ipaddress, userAgent, validatedToken.getvMode());
                }
                validatedToken.setLastAuditedTime(System.currentTimeMillis());
                return validatedToken;
            }
        } catch (IAMSecurityException sqe) {
            // An IAMSecurityException contributes only its bare error code, e.g. INVALID_TICKET or
            // IP_NOT_ALLOWED from validateUser, and is not logged at this point.
            cause = sqe.getErrorCode();
        } catch (IAMException sqe) {
            // Other failures log the masked hash, service, scope and IP, then encode their message
            // or security error code as the cause.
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
        // Reached on every handled failure, including an unconfigured service, which sets cause
        // without any exception.
        LOGGER.log(Level.WARNING, "CAUSE is {0}, iscTicket is {1}, serviceName is {2}, scopename {4}, IP_ADDRESS is {3}", new Object[]{cause, OAuthTokenManager.maskOAuthToken(tokenHash), serviceName, ipaddress, scope});
        // Callers see the single code Z101 and must read the cause to tell failures apart; runtime
        // exceptions not caught above escape unchanged instead.
        throw new IAMException(IAMException.IAMErrorCode.Z101, cause);
    }

    /**
     * Loads and checks a service-org owner: SORG108 when no org exists for the type and id,
     * SORG111 when it is disabled. On success the org type is taken from the loaded org, replacing
     * the one passed in, and the verification mode is NO_RESTRICTION, so org tokens skip the
     * device and IP rules of validateUser.
     */
    private OAuthToken validateServiceOrg(long zsoid, int orgType, OAuthToken validatedToken) throws IAMException {
        ServiceOrg sORG = null;
        // An org type of 0 means unknown; the run-as group lookup supplies it before the org is
        // read.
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
     * Loads and checks an app-account owner: AA103 when none is found, AA111 when disabled. Like
     * validateServiceOrg it copies the org type from the loaded account and sets NO_RESTRICTION.
     */
    private OAuthToken validateAppAccount(long zaaid, int orgType, OAuthToken validatedToken) throws IAMException {
        AppAccount appaccount = null;

        // Without a usable org type (0 or -1) the account is read through Util.getOldAppAccount
        // and converted with ProtoToZliteUtil; otherwise the typed lookup is used.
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
     * Checks a USER owner for validateV1 and validateApiTokenV1 and decides the token's
     * verification mode. Order matters: account state, then device blocks, then client
     * whitelisting, then IP or conditional-access rules, then portal membership; only after all
     * pass are the user and org attached and the user-service audit queued. Account and IP
     * failures throw IAMSecurityException; device, whitelist and portal failures throw
     * IAMException.
     */
    private OAuthToken validateUser(String zuid, Service service, String ipAddress, OAuthToken validatedToken, String mdmToken) throws IAMException {
        User user = null;
        // Client type drives three decisions: which account check applies, whether device and IP
        // rules run at all, and whether whitelisting is considered.
        AccountsInternalConst.OAuthConstants.OAuthClientType clientType = AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(validatedToken.getClientType());
        boolean isInternalClient = clientType.isInternalMobileClient() || AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(validatedToken.getClientType()).getIsInternal();
        boolean isIntegrationBasedClient = clientType.isIntegrationBasedClient();
        // A missing or closed user throws INVALID_TICKET; the caller turns that code into the Z101
        // cause.
        if ((user = Util.USERAPI.getUserFromZUID(zuid)) == null || user.isClosed()) {
            throw new IAMSecurityException("INVALID_TICKET");
        }
        if (user.isActive() == false) {
            throw new IAMSecurityException("ACCOUNT_NOT_ACTIVE");
        }
        // Internal and internal mobile clients additionally need Util.isISCAuthAllowedUser; other
        // clients only face the closed check.
        if(isInternalClient ? (!Util.isISCAuthAllowedUser(user, false)) : (user.isClosed())){
            throw new IAMSecurityException("ACCOUNT_REGISTRATION_NOT_CONFIRMED");
        }
        // Integration-based clients bypass every device, whitelist and IP rule and are marked
        // NO_RESTRICTION in the else branch.
        if (!isIntegrationBasedClient) {
            // The routing-policy flow counts as on only when both configuration values are exactly
            // the string "true".
            boolean isNewFlow = "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())
                    && "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_OAUTH_FLOW.getValue());
            // Device details are resolved even in the new flow, where they are handed to
            // ConditionalAccessUtil instead of being checked here.
            ManagedDeviceDetails deviceDetails = IAMUtil.validateAndGetDeviceDetails(mdmToken);
            // Old flow only: a temporarily or permanently blocked device throws MDM004, and a
            // device in RESTRICTED mode must grant access to this user and account, else MDM002.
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
            // The whitelist lookup runs only for external clients and API-key based clients; every
            // other client stays at NONE.
            AccountsConstants.ClientWhiteListedType wlType = AccountsConstants.ClientWhiteListedType.NONE;
            if (AccountsInternalConst.OAuthConstants.OAuthClientType.isExternalClinetType(validatedToken.getClientType()) || clientType.isApiKeyBased()) {
                wlType = OAuth2Util.getClientWhiteListedType(user.getZaid(), validatedToken.getUserZID(), validatedToken.getClientZID());
            }
            // Whitelisting only counts for external user and internal API token clients.
            if(wlType == AccountsConstants.ClientWhiteListedType.WHITELISTED && clientType != AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNA_USER && clientType != AccountsInternalConst.OAuthConstants.OAuthClientType.INTERNAL_API_TOKEN) {
                wlType = AccountsConstants.ClientWhiteListedType.NONE;
            }
            // WHITELISTED skips the IP and verification-mode checks and marks the token
            // whitelisted; either restriction level throws CWL001; NONE runs the IP or
            // conditional-access rules.
            switch (wlType) {
                case WHITELISTED:
                    validatedToken.setClientWhitelisted(true);
                    validatedToken.setvMode(AccountsConstants.DeviceVerificationMode.CLIENT_WHITELISTED);
                    break;
                case PERMANENTLY_RESTRICTED:
                case TEMPORARY_RESTRICTED:
                    throw new IAMException(IAMException.IAMErrorCode.CWL001);
                case NONE:
                    if(isNewFlow){
                        // In the new flow ConditionalAccessUtil decides by throwing; the token
                        // keeps whatever verification mode it already had.
                        ConditionalAccessUtil.validateRequest(IAMUtil.TokenType.OAUTHTOKEN, user, ipAddress, null, deviceDetails);
                    }else {
                        // The old flow asks IAMUtil for a verification mode from user, IP and
                        // device. A mismatch mode throws IP_NOT_ALLOWED, any other mode that
                        // carries an IAM error code throws that code, and the remaining modes
                        // shape the token below.
                        AccountsConstants.DeviceVerificationMode vMode = IAMUtil.getUserVerificationMode(user, ipAddress, deviceDetails);
                        if (vMode == AccountsConstants.DeviceVerificationMode.USER_IP_ADDRESS_MISMATCH || vMode == AccountsConstants.DeviceVerificationMode.USER_GEO_LOCATION_MIS_MATCH) {
                            throw new IAMSecurityException("IP_NOT_ALLOWED");
                        }
                        if (vMode.getIAMErrorCode() != null) {
                            throw new IAMException(vMode.getIAMErrorCode());
                        }
                        validatedToken.setvMode(vMode);
                        // NO_RESTRICTION marks the client whitelisted. Device modes attach the
                        // device token and details, with the device's user list cleared first.
                        // ORG_IP_AUTHORIZEDDEVICE has no break, so it also falls into the IP cases
                        // and records the request IP as allowed, as ORG_IP_ADDRESS, IP_ADDRESS and
                        // ORG_GEO_LOCATION do.
                        switch (vMode) {
                            case NO_RESTRICTION:
                                validatedToken.setClientWhitelisted(true);
                                break;
                            case AUTHORIZEDDEVICE:
                                validatedToken.setMDMToken(mdmToken);
                                deviceDetails.setDeviceUsers(null);
                                validatedToken.setDeviceDetails(deviceDetails);
                                break;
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
        // Client portal users must belong to the portal whose account id is held in the current
        // thread; otherwise JR105.
        if(user.isClientPortalUser()) {
            String currentPortalZAID=ClientPortalUtil.getPortalZAIDfromThreadLocal();
            if(!IAMUtil.isUserInCurrentPortal(user,currentPortalZAID)) {
                throw new IAMException(IAMException.IAMErrorCode.JR105);
            }
        }
        validatedToken.setUser(user);
        // A ZOID of -1 means no org, so nothing is attached; on the client portal server only the
        // org is attached, never the policy.
        if (user.getZOID()!=-1) {
            validatedToken.setOrg(Util.ORGAPI.getOrg(user.getZOID()));
            if(!ClientPortalUtil.isClientServer()) {
                validatedToken.setOrgPolicy(Util.ORGAPI.getOrgPolicy(user.getZOID()));
            }
        }
        // Queued on each successful pass through this method, with the service id and request IP;
        // validateV1 reaches this only when the service was found.
        UserServiceAuditUpdater.enQueue(user.getZaid(), user.getZUID(), service.getServiceId(), System.currentTimeMillis(), ipAddress);
        return validatedToken;
    }

    /**
     * Audits only internal API token clients; for any other client type this call does nothing.
     * The entry uses the token hash, no refresh token and NO_RESTRICTION, and the key's audited
     * time is updated afterwards.
     */
    public void auditValidate(OAuthToken oAuthToken, String serviceName, String ipAddress, String userAgent) {
        if(oAuthToken.getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.INTERNAL_API_TOKEN.getType()) {
            // The account id is read only for USER tokens, whose user object validateUser
            // attached; org tokens audit with a null account id.
            String zaid = (oAuthToken.getZIDType() == OAuthToken.ZIDType.USER) ? oAuthToken.getUser().getZaid() : null;
            OAuth2Util.auditOAuthValidate(serviceName, oAuthToken.getClientZID(), oAuthToken.getClientType(), oAuthToken.getUserZID(), zaid, ipAddress, OAuth2Util.getTokenHash(oAuthToken.getAuthToken(), true), null, userAgent, System.currentTimeMillis(), ClientPortalUtil.isClientServer(), AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.VALIDATE_API_TOKEN, oAuthToken.getZIDType().isOrgZidType(), AccountsConstants.DeviceVerificationMode.NO_RESTRICTION);
            OAuthKeyUtil.updateTokenAuditedTime(oAuthToken.getAuthToken(), serviceName);
        }
    }

    /**
     * Writes one validation audit entry stamped with the token's validated time, so
     * setValidatedTime must run before this call. The caller supplies the hash, refresh token,
     * operation and verification mode; the account id is filled only for USER tokens.
     */
    public void auditrestValidate(OAuthToken oAuthToken, String accessTokenHash, String refreshToken, String serviceName, AccountsInternalConst.OAuthConstants.OAuthAuditOpeation auditOp, String ipAddress, String userAgent, AccountsConstants.DeviceVerificationMode vMode) {
     	String zaid =  (oAuthToken.getZIDType() == OAuthToken.ZIDType.USER) ? oAuthToken.getUser().getZaid() : null;
        OAuth2Util.auditOAuthValidate(serviceName, oAuthToken.getClientZID(), oAuthToken.getClientType(), oAuthToken.getUserZID(), zaid, ipAddress, accessTokenHash, refreshToken, userAgent, oAuthToken.getValidatedTime(), ClientPortalUtil.isClientServer(), auditOp, oAuthToken.getZIDType().isOrgZidType(), vMode);
    }

    /**
     * Audited variant of validateOAuthTokenForServiceV1.
     */
    @Override
    public OAuthTokenForService validateOAuthTokenForService(String clientZid, String oauthToken, String serviceName, List<String> userScope, List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipaddress, String userAgent) throws IAMException {
        return validateOAuthTokenForServiceV1(clientZid, oauthToken, serviceName, userScope, orgScope, ops, ipaddress, userAgent, true);
    }

    /**
     * Returns only the service-facing view of a token: scopes, org info and role string. JWT
     * tokens go through validateV1 in full and return its scope info. Other tokens are fetched
     * under the given client ZID and resolved through getServiceRelatedInfoFromOAuthToken with
     * logging on; no owner check beyond that helper's account check runs, and no validation audit
     * is written.
     */
    @Override
    public OAuthTokenForService validateOAuthTokenForServiceV1(String clientZid, String oauthToken, String serviceName, List<String> userScope, List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipaddress, String userAgent, boolean auditValidate) throws IAMException {
        String cause = null;
        Service service = null;
        String scope = (userScope != null) ? userScope.get(0) : (orgScope != null ? orgScope.get(0) : null);
        // Hashed before the try, so even a JWT token has a hash to mask in the logs.
        String tokenHash = OAuth2Util.getTokenHash(oauthToken, true);
        OAuthResourceProto.OAuthAppGroup.OAuthClient client = null;
        try {
            if ((service = Util.SERVICEAPI.getService(serviceName)) == null) {
                cause = "SERVICE_NOT_CONFIGURED";
            }
            // Set first so that failures during the lookup are logged against the caller-supplied
            // client.
            LogsThreadLocal.setOAuthClientZID(clientZid);
            if(oauthToken.startsWith("jwt_")) {
                // No device token is passed, so validateUser sees no device for JWT tokens on this
                // path.
                OAuthToken token = this.validateV1(oauthToken, serviceName, userScope, orgScope, ops, ipaddress, userAgent, null, auditValidate);
                return token.getOAuthScopeAndOrgInfo();
            }
            client = fetchOAuthToken(clientZid, tokenHash, serviceName);
            if (cause == null) {
                OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken accTok = client.getOAuthAccessToken(0);
                // The session id logged is derived from the refresh token behind this access
                // token.
                LogsThreadLocal.setRefreshTokenSessionId(OAuth2Util.getRefreshTokenSessionId(accTok.getRefreshToken()));
                return getServiceRelatedInfoFromOAuthToken(oauthToken, accTok, service, true, ipaddress, false, false);
            }
        } catch (IAMSecurityException sqe) {
            // Same cause handling as validateV1, except that ResourceException has no branch here.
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

	@Override
	public OAuthToken validateOAuthTokenForCustomService(String oauthToken, String serviceName, List<String> userScope, List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipaddress, String userAgent, String mdmToken, String customScopeData) throws IAMException
	{
		return validateOAuthTokenForCustomServiceV1(oauthToken, serviceName, userScope, orgScope, ops, ipaddress, userAgent, mdmToken, customScopeData, true);
	}

	/**
	 * Validates the token against the parent service named in customScopeData, then swaps its
	 * scopes for the child scopes configured for serviceName and checks the requested scopes
	 * against those. customScopeData needs at least two dots: the first segment names the parent
	 * service, the last the operation, and everything between is the scope name.
	 */
	public OAuthToken validateOAuthTokenForCustomServiceV1(String oauthToken, String serviceName, List<String> userScope, List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipaddress, String userAgent, String mdmToken, String customScopeData, boolean auditValidate) throws IAMException
	{
		try
		{
			// Example: "parent.group.item.OP" splits into ["parent","group","item","OP"]; the
			// scope name is the text between the first and last dot, "group.item", and "OP" goes
			// to OAuthScopeOperation.getValue.
			String[] scopeArr = customScopeData.split("\\.");
			String scopeName = customScopeData.substring(customScopeData.indexOf(".") + 1,customScopeData.lastIndexOf(".")); 
			List<String> scopeList = new ArrayList<String>(1); 
			scopeList.add(scopeName);
			// Goes through Util.oauthAPI rather than this object, with the one scope name passed
			// as both the user and the org scope list.
			OAuthToken oauthTokenObj = Util.oauthAPI.validateV1(oauthToken, scopeArr[0], scopeList, scopeList, OAuthTokenManager.OAuthScopeOperation.getValue(scopeArr[scopeArr.length - 1]), ipaddress, userAgent, mdmToken,auditValidate);
			
			LogsThreadLocal.setOAuthClientZID(oauthTokenObj.getClientZID());
			LogsThreadLocal.setRefreshTokenSessionId(oauthTokenObj.getSessionUniqueID());
			
			// USER tokens must also have an enabled account in the child service itself; a
			// disabled one throws Z101 ACCOUNT_NOT_ACTIVE.
			if(oauthTokenObj.getZIDType() == OAuthToken.ZIDType.USER) {
				Service service = Util.SERVICEAPI.getService(serviceName);
				UserAccount ua = Util.USERAPI.getAccount(Long.parseLong(oauthTokenObj.getUserZID()), service.getServiceId());
				if(!ua.isEnabled())
				{
					throw new IAMException(IAMException.IAMErrorCode.Z101, "ACCOUNT_NOT_ACTIVE");
				}
			}
			{
				// Replaces the scopes read from the parent token with the child service's
				// configured inherit list, so the final check only sees those.
				OAuthTokenForService childscopeData = getChildServiceScopes(oauthToken, serviceName, ipaddress, userAgent);
				oauthTokenObj.setOAuthScopeAndOrgInfo(childscopeData);
			}
			// The requested user and org scopes are checked only after the swap, against the child
			// scopes.
			OAuthTokenManager.checkForAllowedScopes(oauthTokenObj, userScope, orgScope, ops);
			return oauthTokenObj;
		}
		catch(IAMSecurityException sqe)
		{
			// Only IAMSecurityException is converted, into Z101 carrying its code; IAMException
			// from validateV1 passes through unchanged.
			throw new IAMException(IAMException.IAMErrorCode.Z101, sqe.getErrorCode());
		}
	}
	
	/**
	 * Builds a scope map for serviceName from its comma-separated
	 * oauth.scope.inherit.allowed.scopes configuration: lowercased scope name to allowed
	 * operations as an int. Any failure, including an unset configuration that makes split run on
	 * null, becomes Z101 INVALID_OAUTHSCOPE.
	 */
	public OAuthTokenForService getChildServiceScopes(String oauthToken, String serviceName, String ipaddress, String userAgent) throws IAMException
	{
		String childScopes = AppConfiguration.getConfiguration(serviceName, "oauth.scope.inherit.allowed.scopes", null); //NO I18N
		try 
		{
			List<ScopeDetails> childScopedetails = OAuthScope.getasScopeDetails(OAuthScope.getScopesDetail(childScopes.split(","), false)); //NO I18N
			Map<String,Object> scopeMap = new HashMap<String,Object>(childScopedetails.size());
			for(ScopeDetails sc : childScopedetails)
			{
				scopeMap.put(sc.getScope().toLowerCase(),sc.getOperationsAsInt());
			}
			OAuthTokenForService serviceToken = new OAuthTokenForService();
			serviceToken.setScope(scopeMap);
			return serviceToken;

		}
		catch(Exception e)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_OAUTHSCOPE");
		}

	}

	/**
	 * Loads the client record holding the access token with this hash, with clientZid passed along
	 * to the lookup, and enforces that it is current. Throws invalid_code when the hash is not
	 * valid, when the record does not hold exactly one non-null access token, or when the token
	 * has expired.
	 */
	public static OAuthResourceProto.OAuthAppGroup.OAuthClient fetchOAuthToken(String clientZid, String tokenHash, String serviceName) throws OAuthException, IAMException
	{
		OAuthResourceProto.OAuthAppGroup.OAuthClient client = null;
		if(!Util.isValid(tokenHash))
		{
			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
		}
		
		//get all token details from resource for current accesstoken
		client = OAuth2Util.getOAuthClientDetails(clientZid, tokenHash, serviceName);
		if(client != null){
				// valid token has only one access token
			if(client.getOAuthAccessTokenList() == null || client.getOAuthAccessTokenList().isEmpty() || client.getOAuthAccessTokenList().size() > 1 || client.getOAuthAccessTokenList().get(0)==null)
			{
				throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
			}
		}
		
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken accTok = client.getOAuthAccessToken(0);
		// An expiry of -1 never expires. Otherwise a token whose expiry is before now, e.g. expiry
		// 1000 against a clock of 2000, is deleted and rejected; a failed delete is only logged,
		// and the token is rejected all the same.
		if(accTok != null && accTok.getExpiryTime() != -1 && accTok.getExpiryTime() < System.currentTimeMillis())
		{
			try {
				OAuthResource.getOAuthAccessTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId(), client.getOAuthAccessToken(0).getAccessToken()).DELETE();
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while deleting auth token ",e);
			}
			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
		}

		return client;
	}

	/**
	 * Builds the per-service view of an access token. Org rows are copied as org-user ids; scopes
	 * are kept only if they belong to the service, the one exception being OIDC internal scopes
	 * when the service is IAM itself. Names are lowercased. For USER tokens it also checks the
	 * user's account in the service and builds the role string.
	 */
	private OAuthTokenForService getServiceRelatedInfoFromOAuthToken(String oauthToken, OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken accessToken, Service service, boolean toLog, String ipAddress,boolean needScopeVO,boolean needProto) throws IAMException
	{
		OAuthTokenForService serviceToken = new OAuthTokenForService();
		{
			// Each accepted org row is handed to setOrgUserZid with its ZIDType, id and org type.
			List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo> acceptedOrgs = accessToken.getOAuthAccessTokenOrgInfoList();
			if (acceptedOrgs != null && !acceptedOrgs.isEmpty()) 
			{
				for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo org : acceptedOrgs)
				{
					serviceToken.setOrgUserZid(OAuthToken.ZIDType.getzidType(org.getZidtype()), org.getZid(), org.getOrgType());
				}
			}
		}

		List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes> scopes = accessToken.getOAuthAccessTokenScopesList();
		Map<String, Object> scopeMap = new HashMap<String, Object>();
		List<OAuthScopeProto.OAuthScopePro> scopeProtoList = null;
		// The VO and proto lists are built only on request; when not requested, or left empty,
		// they are never set on the result.
		if(needProto)
			scopeProtoList = new ArrayList<>();
		List<OAuthScopeVO> scopeInfoList = null;
		if(needScopeVO)
			scopeInfoList = new ArrayList<OAuthScopeVO>();
		{
			for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes scp : scopes)
			{
				// A scope id unknown to OAuthScope, or owned by another app, is dropped unless the
				// service is IAM itself; then the id is tried as an internal scope and kept only
				// if it is an OIDC scope, exposed as INTERNAL.
				OAuthScope isc = OAuthScope.getOAuthScope(scp.getScopeId());
				if(isc==null || !isc.getAppName().equalsIgnoreCase(service.getServiceName())) {
					if(Util.getIAMServiceName().equalsIgnoreCase(service.getServiceName())) {
						//internal scopes
						AccountsInternalConst.OAuthConstants.OAuthInternalScope intScope = AccountsInternalConst.OAuthConstants.OAuthInternalScope.getInternalscope(scp.getScopeId());
						if(intScope != null && intScope.isOIDCScope()) {
							scopeMap.put(intScope.name().toLowerCase(), scp.getAllowedOperations());
							if(needScopeVO) {
								OAuthScopeVO scpInfo = new OAuthScopeVO(intScope.name().toLowerCase(), String.valueOf(scp.getAllowedOperations()), AccountsConstants.ScopeExposedType.INTERNAL.getScopeExposedType());
								scopeInfoList.add(scpInfo);
							}
							if(needProto)
							{
								OAuthScopeProto.OAuthScopePro.Builder scopeProto = OAuthScopeProto.OAuthScopePro.newBuilder();
								scopeProto.setScopeName(intScope.name().toLowerCase());
								scopeProto.setAllowedOperations(scp.getAllowedOperations());
								scopeProto.setScopeExposedType(AccountsConstants.ScopeExposedType.INTERNAL.getScopeExposedType());
								scopeProtoList.add(scopeProto.build());
							}
						}
					}
					continue;
				}
				// Keys are lowercased scope names and values the stored allowed operations, e.g. a
				// scope "Files.Read" with operations 3 becomes the entry "files.read" to 3.
				scopeMap.put(isc.getScopeName().toLowerCase(), scp.getAllowedOperations());
				if(needScopeVO)
				{
					OAuthScopeVO scpInfo = new OAuthScopeVO(isc.getScopeName().toLowerCase(), String.valueOf(scp.getAllowedOperations()), isc.getScopeExposedType().getScopeExposedType());
					scopeInfoList.add(scpInfo);
				}
				if(needProto)
				{
					OAuthScopeProto.OAuthScopePro.Builder scopeProto = OAuthScopeProto.OAuthScopePro.newBuilder();
					scopeProto.setScopeName(isc.getScopeName().toLowerCase());
					scopeProto.setAllowedOperations(scp.getAllowedOperations());
					scopeProto.setScopeExposedType(isc.getScopeExposedType().getScopeExposedType());
					scopeProtoList.add(scopeProto.build());
				}
			}
		}
		// Empty maps and lists are left unset on the result rather than stored empty.
		if(scopeMap != null && !scopeMap.isEmpty())
		{
			serviceToken.setScope(scopeMap);
		}
		if(scopeInfoList != null && !scopeInfoList.isEmpty())
		{
			serviceToken.setScopeVO(scopeInfoList);
		}
		if(scopeProtoList != null && !scopeProtoList.isEmpty())
		{
			serviceToken.setScopeProto(scopeProtoList);
		}
		// Only USER tokens get account and role handling; org tokens return with scopes and org
		// info alone.
		switch (OAuthToken.ZIDType.getzidType(accessToken.getZidType()))
		{
			case USER :
				User user = Util.USERAPI.getUserFromZUID(accessToken.getUserZid());
				UserAccount ua = Util.USERAPI.getAccount(user.getZUID(), service.getServiceId());
				// Users whose status is 12 skip the account and allowed-service test; everyone
				// else needs an enabled account in the service and
				// AuthAPIRestProtoImpl.isAllowedService, else ACCOUNT_NOT_ACTIVE.
				if(user.getUserStatus() != 12 && (!ua.isEnabled() || !AuthAPIRestProtoImpl.isAllowedService(user, service))) {
					throw new IAMSecurityException("ACCOUNT_NOT_ACTIVE");
				}
				// Role names come from the account's role ids; org admins get ";OrgAdmin" appended
				// and a leading separator is trimmed. E.g. role "Editor" gives "Editor;OrgAdmin",
				// while no roles give ";OrgAdmin" and then "OrgAdmin".
				String rolestr = (ua!=null?Util.SERVICEAPI.getRoleNames(ua.getRoleIds()):"");
				rolestr=(rolestr==null?"":rolestr);
				if(user.isOrgAdmin())
				{
					rolestr = rolestr + ";OrgAdmin";
				}
				rolestr = rolestr.startsWith(";")?rolestr.substring(1):rolestr;
				serviceToken.setRoleStr(rolestr);
				// With toLog the user is written to LogsThreadLocal and a user-service audit is
				// queued; validateV1 passes false because validateUser queues that audit itself.
				if(toLog)
				{
					LogsThreadLocal.encryptAndSetUserInfo(oauthToken,user.getZuid(),String.valueOf(user.getZOID()));
					UserServiceAuditUpdater.enQueue(user.getZaid(), user.getZUID(), service.getServiceId(), System.currentTimeMillis(),ipAddress);
				}
				break;
			default :
				break;
		}
		return serviceToken;
	}

	/**
	 * Same check with isCrossOrg false, so the org need not be exposed.
	 */
	public static boolean isUserAuthorized(OAuthToken.ZIDType zidType, int soidType, long zid, long zuid, boolean isAdminCheckNeeded) throws IAMException, OAuthException
	{
		return isUserAuthorized(zidType, soidType, zid, zuid, isAdminCheckNeeded, false);
	}

	/**
	 * Loads the org named by type and id and delegates to the membership check. A missing or
	 * disabled app account throws AA103, a missing or disabled service org SORG108, and any other
	 * ZIDType invalid_grant. It returns true or throws; it never returns false.
	 */
	public static boolean isUserAuthorized(OAuthToken.ZIDType zidType,int soidType, long zid, long zuid, boolean isAdminCheckNeeded, boolean isCrossOrg) throws IAMException, OAuthException
	{		
		switch(zidType)
		{
			case APPACCOUNT:
				AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(soidType,zid);
				if(appAcc != null && appAcc.isEnabled())
				{
					return isUserAuthorized(null, appAcc, zuid, isAdminCheckNeeded, isCrossOrg);
				}
				else
				{
					throw new IAMException(IAMException.IAMErrorCode.AA103);
				}
			case SERVICEORG:
				ServiceOrg sOrg = Util.serviceOrgAPI.getServiceOrg(soidType,zid);
				if(sOrg != null && sOrg.isEnabled())
				{
					return isUserAuthorized(sOrg, null, zuid, isAdminCheckNeeded, isCrossOrg);
				}
				else
				{
					throw new IAMException(IAMException.IAMErrorCode.SORG108);
				}
			default:
				throw new OAuthException(OAuthException.OAuthErrorCode.invalid_grant);
		}
	}

	/**
	 * Membership check for one org. With isCrossOrg the org must also be exposed. An active direct
	 * member passes when no admin check is asked for; with it, service orgs need admin or
	 * moderator and app accounts an admin or moderator role. Failing that, the directory and
	 * parent orgs are tried. No usable org, or one not exposed in cross-org mode, throws ACL01.
	 */
	public static boolean isUserAuthorized(ServiceOrg sOrg, AppAccount appAcc, long zuid, boolean isAdminCheckNeeded, boolean isCrossOrg) throws IAMException
	{
		// The service org wins when both are given; the app account is considered only when sOrg
		// is null or fails the exposure test.
		if( sOrg != null && ( !isCrossOrg || AccountsConstants.OrgExposedTypes.getOrgExposedTypes(sOrg.isExposed()).getIsExposed() ) )
		{
			ServiceOrgMember sOrgMember = Util.serviceOrgAPI.getMember(sOrg.getOrgType(), sOrg.getZSOID(), zuid);
			if(sOrgMember != null && sOrgMember.isActive())
			{
				if(!isAdminCheckNeeded)
				{
					return true;
				}
				else if(sOrgMember.isAdmin() || sOrgMember.isModerator())
				{
					return true;
				}
			}
			return isUserAuthorizedinParentOrg(sOrg.getDirectoryZaaid(), sOrg.getParentZaaid(), sOrg.getParentOrgType(), zuid, isAdminCheckNeeded);
		}
		else if( appAcc != null && ( !isCrossOrg || AccountsConstants.OrgExposedTypes.getOrgExposedTypes(appAcc.isExposed()).getIsExposed() ) )
		{
			AccountMember accMember = Util.appAccountVOAPI.getMember(appAcc.getOrgType(), appAcc.getZAAID(), zuid);
			if(accMember != null && accMember.isActive())
			{
				// On the client portal server an active app-account member passes without the
				// admin check.
				if(ClientPortalUtil.isClientServer())
				{
					return true;
				}
				if(!isAdminCheckNeeded)
				{
					return true;
				}
				else if(isUserAuthorizedInAppAccount(appAcc.getAppName(), accMember))
				{
					return true;
				}
			}
			// When direct membership is missing, inactive or lacks the role, authorization can
			// still come from the org's directory or parent.
			return isUserAuthorizedinParentOrg(appAcc.getDirectoryZaaid(), appAcc.getParentZaaid(), appAcc.getParentOrgType(), zuid, isAdminCheckNeeded);
		}
		else
		{
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
	}

	/**
	 * Falls back to membership in the directory account, then in the parent org, each skipped when
	 * its id is -1. Returns true on the first match, otherwise throws ACL01.
	 */
	public static boolean isUserAuthorizedinParentOrg(long directoryZaaid, long parentZaaid, int parentOrgType, long zuid, boolean isAdminCheckNeeded) throws IAMException
	{
		if(directoryZaaid != -1)
		{
			// The directory is read as an app account of type DIRECTORY, and its roles are
			// resolved under the DIRECTORY service name.
			AccountMember accMember = Util.appAccountVOAPI.getMember(AccountsConstants.OrgType.DIRECTORY.getType(), directoryZaaid, zuid);
			if(accMember != null && accMember.isActive())
			{
				if(!isAdminCheckNeeded)
				{
					return true;
				}
				else if(isUserAuthorizedInAppAccount(AccountsConstants.OrgType.DIRECTORY.getServiceName(), accMember))
				{
					return true;
				}
			}
		}
		if(parentZaaid != -1)
		{
			// A parent recorded with the DEFAULT type is resolved to its real type through CSUtil;
			// if that finds nothing, DEFAULT is kept and handed to OrgType.valueOf.
			if(parentOrgType == AccountsConstants.OrgType.DEFAULT.getType())
			{
				AppAccount parentAA = CSUtil.getAppAccountSkippedType(parentZaaid);
				if(parentAA != null)
				{
					parentOrgType = parentAA.getOrgType();
				}
			}
			// An org type that OrgType.valueOf cannot map yields null, so the parent check is
			// skipped and the call ends in ACL01.
			AccountsConstants.OrgType orgType = AccountsConstants.OrgType.valueOf(parentOrgType, true, true, true);
			if(orgType != null)
			{
				// App-account parents use role types for the admin check; service-org parents use
				// the member's admin or moderator flag.
				if(orgType.isAppAccountType())
				{
					AccountMember accMember = Util.appAccountVOAPI.getMember(parentOrgType, parentZaaid, zuid);
					if(accMember != null && accMember.isActive())
					{
						if(!isAdminCheckNeeded)
						{
							return true;
						}
						else if(isUserAuthorizedInAppAccount(orgType.getServiceName(), accMember))
						{
							return true;
						}
					}
				}
				else
				{
					ServiceOrgMember parentOrgMember = Util.serviceOrgAPI.getMember(parentOrgType, parentZaaid, zuid);
					if(parentOrgMember != null && parentOrgMember.isActive())
					{
						if(!isAdminCheckNeeded)
						{
							return true;
						}
						else if(parentOrgMember.isAdmin() || parentOrgMember.isModerator())
						{
							return true;
						}
					}
				}
			}
		}
		throw new IAMException(IAMException.IAMErrorCode.ACL01);
	}

	/**
	 * True when any of the member's role ids resolves, under serviceName, to one of roles, or to
	 * ADMIN or MODERATOR when roles is empty. A role id whose lookup throws IAMException is logged
	 * and skipped; one that resolves to null counts as -1. A member with no role ids returns
	 * false.
	 */
	public static boolean isUserAuthorizedInAppAccount(String serviceName, AccountMember accMember, int... roles)
	{
		if(accMember.getZarids() != null)
		{
			for(String zarid :  accMember.getZarids())
			{
				try
				{
					String roleType = ProtoUtil.getRoleType(serviceName, zarid);
					// Example: with roles (2, 5), a role type "5" on any id returns true; with no
					// roles passed, only the ADMIN or MODERATOR role ints match.
					int roleTypeInt= (roleType != null? Integer.parseInt(roleType) : -1);
					if(roles.length > 0)
					{
						for(int role : roles)
						{
							if(roleTypeInt == role)
							{
								return true;
							}
						}
					}
					else
					{
						if(roleTypeInt == AppServiceMember.UserRole.ADMIN.getRoleInt() || roleTypeInt == AppServiceMember.UserRole.MODERATOR.getRoleInt())
						{
							return true;
						}
					}
				}
				catch (IAMException e)
				{
					LOGGER.log(Level.WARNING,"Exception while getting AccountMember role_type", e);
				}
			}
		}
		return false;
	}

	/**
	 * Succeeds if the user passes the cross-org admin check in any one of their orgs of soidType.
	 * Orgs failing with ACL01 are skipped; any other IAMException stops the search. No orgs, or
	 * none passing, throws ACL01; ZIDTypes other than app account and service org throw
	 * invalid_grant.
	 */
	public static boolean checkForUserOrgs(OAuthToken.ZIDType zidType,int soidType, long zuid) throws IAMException, OAuthException
	{
		switch(zidType)
		{
		case APPACCOUNT:
			List<AppAccount> appAccnts = Util.appAccountVOAPI.getAppAccounts(soidType, zuid);
			if(appAccnts != null)
			{
				for(AppAccount appAccnt : appAccnts)
				{
					try
					{
						return isUserAuthorized(null, appAccnt, zuid, true, true);
					}
					catch(IAMException e)
					{
						if(e.getErrorCodeObj() == IAMException.IAMErrorCode.ACL01)
						{
							continue;
						}
						throw e;
					}
				}
			}
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		case SERVICEORG:
			List<ServiceOrg> sOrgs = Util.serviceOrgAPI.getServiceOrgs(soidType, zuid);
			if(sOrgs != null)
			{
				for(ServiceOrg sOrg : sOrgs)
				{
					try
					{
						return isUserAuthorized(sOrg, null, zuid, true, true);
					}
					catch(IAMException e)
					{
						if(e.getErrorCodeObj() == IAMException.IAMErrorCode.ACL01)
						{
							continue;
						}
						throw e;
					}
				}
			}
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		default:
			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_grant);
		}
	}
	
	/**
	 * Issues an internal org refresh token from a ticket session: the current user must exist and
	 * the token type be TICKET, else U108, and the user must pass the admin check for the org. The
	 * refresh token is created with the user's account id.
	 */
	public String generateOrgOAuthRefreshToken(String clientId, long zid, OAuthToken.ZIDType zidType, int soidType, String[] scopes, String serviceName, String ipAddress, String userAgent) throws IAMException
	{
		try
		{
			User user = IAMUtil.getCurrentUser();
			if(user == null || IAMUtil.getCurrentTokenType() != IAMUtil.TokenType.TICKET)
			{
				throw new IAMException(IAMException.IAMErrorCode.U108);
			}
			long zuid = user.getZUID();
			isUserAuthorized(zidType, soidType, zid, zuid, true);
			return OAuth2Util.generateInternalOrgRefreshToken(clientId, String.valueOf(zid), zidType, soidType, scopes, user.getZaid(), ipAddress, userAgent);
		}
		catch(Exception e)
		{
			// Every exception, including the U108 and ACL01 IAMExceptions raised above, is logged
			// and rethrown: ResourceException through Util.throwIAMException, OAuthException as
			// its IAM error code, anything else as a new IAMException built from its message.
			LOGGER.log(Level.WARNING,"Exception in creating org auth token.",e);
			if(e instanceof ResourceException)
			{
				com.zoho.accounts.internal.util.Util.throwIAMException((ResourceException) e);
			}
			else if(e instanceof OAuthException)
			{
				throw new IAMException(((OAuthException) e).getIAMErrorCode());
			}
			throw new IAMException(e.getMessage());
		}
	}
    
    /**
     * Issues a user internal refresh token only when the ticket session belongs to the user zuid;
     * a mismatch or a non-ticket session throws U110.
     */
    public String generateUserOAuthRefreshTokenbyTicket(String clientId, long zuid, String[] scopes, String serviceName, String ipAddress, String userAgent) throws IAMException {
        try {
            User user = IAMUtil.getCurrentUser();
            if(user != null && user.getZUID() == zuid && IAMUtil.getCurrentTokenType() == TokenType.TICKET){
                return OAuth2Util.generateUserInternalRefreshToken(user, clientId, scopes, ipAddress, userAgent);
            }
            throw new IAMException(IAMErrorCode.U110);
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        } catch (OAuthException e) {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            // invalid_scope maps to Z101 INVALID_OAUTHSCOPE and invalid_grant to U107; other OAuth
            // codes keep their name as the error code.
            if(e.getErrorCode() == OAuthErrorCode.invalid_scope) {
                throw new IAMException(IAMErrorCode.Z101, "INVALID_OAUTHSCOPE");
            }
            if(e.getErrorCode() == OAuthErrorCode.invalid_grant) {
                throw new IAMException(IAMErrorCode.U107);
            }
            throw new IAMException(e.getErrorCode().name(), e.getMessage());
        }
    }
    
    /**
     * Issues a scheduler JWT for the current ticket user. The client must be SCHEDULER_INTERNAL
     * and the calling service must match the service of the source org type stored on the client;
     * otherwise invalid_client, surfaced as an IAMException named after it. The token is the JWT
     * prefixed with sch_, audited as GENERATE_SCHEDULER_TOKEN.
     */
    public String generateUserSchedulerTokenByTicket(String clientId) throws IAMException {
        try {
            User user = IAMUtil.getCurrentUser();
            if(user != null && IAMUtil.getCurrentTokenType() == TokenType.TICKET){
                // The current user is the validated ticket itself, which supplies the audit digest
                // bound into the JWT.
                Ticket currentValidatedTicket = (Ticket) user;
                OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId,false);
                if(client == null || client.getClientType() != OAuthConstants.OAuthClientType.SCHEDULER_INTERNAL.getType()) {
                    throw new OAuthException(OAuthErrorCode.invalid_client);
                }
                boolean isClientPortal = OAuth2Util.isValidClientPortalClient(client, user.getZaid());
                // With no current service the name falls back to a fixed default; the same name is
                // used for the audit and must match the client's source org type.
                String remoteServiceName = Util.getCurrentService()!=null ? Util.getCurrentService().getServiceName() : "AaaServer";//Its used for audit
                boolean remoteServiceValidated = false;
                // Only clients with ZID type 7 can pass; for every other type
                // remoteServiceValidated stays false and the request is refused.
                if (client.getZidType() == 7) {
                    String sourceOrgType = client.getZid();//Actually its source org-type not source org-id
                    if(Util.isValid(sourceOrgType)) {
                        // The stored value is parsed as an int and mapped through OrgType.valueOf;
                        // a non-numeric value makes Integer.valueOf throw NumberFormatException,
                        // which no catch here handles, and an unmapped one leaves the check false.
                        OrgType oType = OrgType.valueOf(Integer.valueOf(sourceOrgType), false, true, true);
                        remoteServiceValidated = oType != null && remoteServiceName.equals(oType.getServiceName());//service name may be AaaServer also
                    }
                }
                if (!remoteServiceValidated) {
                    throw new OAuthException(OAuthErrorCode.invalid_client);
                }
                // Validity comes from the client's SCHEDULER_TOKEN_VALIDITY property; when that
                // yields -1 the scheduler.token.validity.hours configuration is used, default 1.
                // E.g. 2 hours become TimeUnit.HOURS.toSeconds(2) = 7200 seconds.
                int validityInHours = IAMUtil.getInt(OAuth2Util.getClientPropertyValue(client, OAuthClientPropertiesConstants.SCHEDULER_TOKEN_VALIDITY.getOAuthClientProperty()));
                if(validityInHours == -1) {
                    validityInHours = (Integer) AccountsConfiguration.getConfigurationTyped("scheduler.token.validity.hours", 1);
                }
                String ipAddress = null,userAgent=null;
                // Outside an HTTP request both IP and user agent stay null in the JWT and the
                // audit.
                if(IAMUtil.getCurrentRequest() != null) {
                    ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
                    userAgent = IAMUtil.getUserAgent(IAMUtil.getCurrentRequest());
                }
                SchedulerJWTCreator jwtBuilder = new SchedulerJWTCreator(TimeUnit.HOURS.toSeconds(validityInHours));
                jwtBuilder.setServiceName(remoteServiceName);
                jwtBuilder.setClientDetails(client.getClientZid(), client.getClientType());
                jwtBuilder.setUserAndSessionDetails(user.getZuid(), currentValidatedTicket.getAuditDigest(), ipAddress, userAgent);
                LogsThreadLocal.setOAuthClientZID(client.getClientZid());
                LogsThreadLocal.setZUID(user.getZuid());
                // The full prefixed string is what gets audited and returned.
                String resp = new StringBuilder("sch_").append(jwtBuilder.buildJWT()).toString();
                OAuth2Util.auditOAuth(remoteServiceName, client.getClientZid(), client.getClientType(), user.getZuid(), user.getZaid(), ipAddress, resp, null, null, userAgent, AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.GENERATE_SCHEDULER_TOKEN, System.currentTimeMillis(), null, isClientPortal, -1, false);
                return resp;
            }
            throw new IAMException(IAMErrorCode.U110);
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception in creating scheduler token.", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        } catch (OAuthException e) {
            LOGGER.log(Level.WARNING, "Exception in creating scheduler token.", e);
            throw new IAMException(e.getErrorCode().name(), e.getMessage());
        }
    }

    /**
     * Exchanges an internal refresh token for an access token. A zid of -1 is passed on as null,
     * so no org id is supplied; inactive_refreshtoken maps to OA114 and other OAuth errors to
     * their IAM error code.
     */
    public String generateInternalOAuthAccessToken(String clientId, long zid, String refreshToken, String serviceName, String ipAddress, String userAgent) throws IAMException {
        try {
            String zidStr = null;
            if(zid != -1) {
                zidStr = String.valueOf(zid);
            }
            return OAuth2Util.generateInternalAccessToken(clientId, zidStr, refreshToken, ipAddress, userAgent);
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception in creating org Access token.", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        } catch (OAuthException e) {
            LOGGER.log(Level.WARNING, "Exception in creating org Access token.", e);
            if(e.getErrorCode() == OAuthErrorCode.inactive_refreshtoken){
                throw new IAMException(OA114);
            }
            throw new IAMException(e.getIAMErrorCode());
        }
    }
    
    /**
     * Audited variant of validateApiTokenV1.
     */
    @Override
    public OAuthToken validateApiToken(String apiKey, String serviceName, List<String> userScope, List<String> orgScope, OAuthScopeOperation ops, String ipaddress, String userAgent) throws IAMException {
        return validateApiTokenV1(apiKey, serviceName, userScope, orgScope, ops, ipaddress, userAgent, true);
    }
    
    /**
     * Validates an API key for a service: fetch the key's client, build an OAuthToken with no
     * expiry, load scopes, check the owner by ZIDType, audit, then check the requested scopes. The
     * scope check comes after the audit, so a key refused for scope has already been recorded.
     * Failures end as Z101 with a cause, as in validateV1.
     */
    public OAuthToken validateApiTokenV1(String apiKey, String serviceName, List<String> userScope, List<String> orgScope, OAuthScopeOperation ops, String ipaddress, String userAgent, boolean auditValidate) throws IAMException {
        String cause = null; 
        Service service = null;
        String scope = userScope!=null ? userScope.get(0) : orgScope!=null? orgScope.get(0) : null;
        String tokenHash = OAuth2Util.getTokenHash(apiKey,true);
        ZIDType zidType = ZIDType.NONE;
        OAuthClient client = null;
        try{
            if( (service= Util.SERVICEAPI.getService(serviceName)) == null ){
                cause = "SERVICE_NOT_CONFIGURED";
            }
            OAuth2Util.isValidIPforOAuthAudit(ipaddress);
            client = fetchAPIToken(null, tokenHash, serviceName);
            if(cause == null){
                OAuthApiToken apiToken = client.getOAuthApiToken(0);
                // The owner id is parsed once and reused by the org branches; the USER branch
                // turns it back into a string.
                Long zid = IAMUtil.getLong(apiToken.getZid());
                zidType = ZIDType.getzidType(apiToken.getZidType());
                // -1 is the no-expiry value, and API keys carry no refresh token.
                OAuthToken validatedToken = new OAuthToken(zidType,client.getOAuthApiToken(0).getZid(), client.getClientZid(),
                        client.getClientId(), client.getClientName(), apiKey, -1L, client.getClientType(), null, apiToken
                        .getOrgType(), client.getCreatedTime());
                // No VO or proto lists are requested and toLog is false; LogsThreadLocal is filled
                // by the switch instead.
                OAuthTokenForService serviceDetails = getServiceRelatedInfoFromAPIToken(apiKey, apiToken, service, false, false, false);
                validatedToken.setOAuthScopeAndOrgInfo(serviceDetails);
                // Set before owner validation so the audit below can stamp its entry with it.
                validatedToken.setValidatedTime(System.currentTimeMillis());
                switch (zidType) {
                    case USER:
                        // validateUser receives null for the device token on this path.
                        validatedToken = validateUser(String.valueOf(zid), service, ipaddress, validatedToken, null);
                        LogsThreadLocal.encryptAndSetUserInfo(apiKey, validatedToken.getUserZID() , String.valueOf(validatedToken.getUser().getZOID()));
                        break;
                    case APPACCOUNT:
                        validatedToken = validateAppAccount(zid, apiToken.getOrgType(), validatedToken);
                        LogsThreadLocal.encryptAndSetUserInfo(apiKey, validatedToken.getAppAccount().getZaaid() , String.valueOf(validatedToken.getAppAccount().getZOID()));
                        break;
                    case SERVICEORG:
                        validatedToken = validateServiceOrg(zid, apiToken.getOrgType(), validatedToken);
                        LogsThreadLocal.encryptAndSetUserInfo(apiKey, validatedToken.getServiceOrg().getZsoid() , String.valueOf(validatedToken.getServiceOrg().getOrgType()));
                        break;
                    default:
                        break;
                }
                LogsThreadLocal.setOAuthClientZID(validatedToken.getClientZID());
                if(auditValidate) {
                    // The audit records the key value read from the stored record rather than the
                    // incoming key.
                    auditrestValidate(validatedToken, apiToken.getApiKey(), null, serviceName, OAuthConstants.OAuthAuditOpeation.VALIDATE_API_TOKEN, ipaddress, userAgent, validatedToken.getvMode());
                }
                validatedToken.setLastAuditedTime(System.currentTimeMillis());
                OAuthTokenManager.checkForAllowedScopes(validatedToken, userScope, orgScope, ops);
                return validatedToken;
            }                       
        }
        catch (IAMSecurityException sqe){
            cause = sqe.getErrorCode();
        }
        catch (IAMException sqe){
            LOGGER.log(Level.WARNING, "@ oauthToken is {0}, serviceName is {1}, IP_ADDRESS is {2}, scope {3}", new Object[] {OAuthTokenManager.maskOAuthToken(tokenHash), serviceName, ipaddress, scope});
            LOGGER.log(Level.WARNING, null, sqe);
            cause = Util.encode(sqe.getMessage());
        }
        catch(OAuthException e){
            LOGGER.log(Level.WARNING, "@ oauthToken is {0}, serviceName is {1}, IP_ADDRESS is {2}, scope {3}", new Object[] {OAuthTokenManager.maskOAuthToken(tokenHash), serviceName, ipaddress, scope});
            LOGGER.log(Level.WARNING, null, e);
            cause = e.getSecurityErrorCode();
        }
        LOGGER.log(Level.WARNING, "CAUSE is {0}, oauthToken is {1}, serviceName is {2}, IP_ADDRESS is {3}, scope {4}", new Object[] {cause, OAuthTokenManager.maskOAuthToken(tokenHash), serviceName, ipaddress, scope});
        throw new IAMException(Z101, cause);
    }

    /**
     * Loads the client record for an API key hash and checks the key's creator. The record must
     * hold exactly one non-null API token, else invalid_code. A client whose ZID is "system" skips
     * creator checks. For ZID type 1 under the primary-DC condition the creating user must exist
     * and be active, else the client is set to status 2 and invalid_client thrown; for ZID type 2
     * the ACCOUNTS app account must have account status 1.
     */
    public static OAuthClient fetchAPIToken(String clientZid, String tokenHash, String serviceName) throws OAuthException, IAMException {
        OAuthClient client = null;
        if(!Util.isValid(tokenHash)){
            throw new OAuthException(OAuthErrorCode.invalid_code);
        }
        if((client = OAuthKeyUtil.getOAuthApiClientDetails(clientZid, tokenHash, serviceName)) != null &&
                (client.getOAuthApiTokenList() == null || client.getOAuthApiTokenList().isEmpty() || client.getOAuthApiTokenList().size()>1 || client.getOAuthApiTokenList().get(0) == null)){
            throw new OAuthException(OAuthErrorCode.invalid_code);
        }
        if(!"system".equalsIgnoreCase(client.getZid()) ) {
            if(client.getZidType() == 1 && !client.hasPrimaryDc() && 
                    client.getPrimaryDc().equalsIgnoreCase(DCLUtil.getLocation()) ) {
                final User createdUser = Util.USERAPI.getUser(client.getZid());
                if(createdUser == null || !createdUser.isActive()) {
                    try {
                        // The update carries only the status field; a failed update is logged and
                        // the key is refused anyway.
                        OAuthClient updatedClient = OAuthClient.newBuilder().setStatus(2).build();
                        OAuthResource.getOAuthClientURI(OAuth2Util.getOAuthGroupForClientID(client.getClientId()), client.getClientId()).PUT(updatedClient);
                    }catch(ResourceException e) {
                        LOGGER.log(Level.SEVERE,"Error while making oauth client inactive ",e);
                    }
                    throw new OAuthException(OAuthErrorCode.invalid_client);
                }
            }
            else if(client.getZidType() == 2) {
                final AppAccount createdUser = Util.appAccountVOAPI.getAppAccount(OrgType.ACCOUNTS.getType(), IAMUtil.getLong(client.getZid()));
                if(createdUser == null || createdUser.getAccountStatus() != 1) {
                    throw new OAuthException(OAuthErrorCode.invalid_client);
                }
            }
        }
        
        return client;
    }

    /**
     * Service view of an API key: fetches the key under the given client ZID and returns scopes
     * and roles with logging on. No owner validation or audit runs here; the USER account check
     * inside getServiceRelatedInfoFromAPIToken is the only owner test.
     */
    public OAuthTokenForService validateApiTokenForService(String clientZid, String apiToken, String serviceName, List<String> userScope, List<String> orgScope, OAuthScopeOperation ops, String ipaddress, String userAgent) throws IAMException {
        String cause = null; 
        Service service = null;
        String scope = userScope!=null ? userScope.get(0) : orgScope!=null? orgScope.get(0) : null;
        String tokenHash = OAuth2Util.getTokenHash(apiToken,true);
        OAuthClient client = null;
        try{
            if( (service= Util.SERVICEAPI.getService(serviceName)) == null ){
                cause = "SERVICE_NOT_CONFIGURED";
            }
            LogsThreadLocal.setOAuthClientZID(clientZid);
            client = fetchAPIToken(clientZid, tokenHash, serviceName);
            if(cause == null){
                OAuthApiToken token = client.getOAuthApiToken(0);
                return getServiceRelatedInfoFromAPIToken(apiToken, token, service, true, false, false);
            } 
        }
        catch (IAMSecurityException sqe){
            cause = sqe.getErrorCode();
        }
        catch (IAMException sqe){
            LOGGER.log(Level.WARNING, "@ oauthToken is {0}, serviceName is {1},scopename {3}, IP_ADDRESS is {2}",new Object[] {OAuthTokenManager.maskOAuthToken(tokenHash), serviceName, ipaddress, scope}); 
            LOGGER.log(Level.WARNING, null, sqe);
            cause = Util.encode(sqe.getMessage());
        }
        catch(OAuthException e){
            LOGGER.log(Level.WARNING, "@ oauthToken is {0}, serviceName is {1},scopename {3}, IP_ADDRESS is {2}", new Object[] {OAuthTokenManager.maskOAuthToken(tokenHash), serviceName, ipaddress, scope});
            LOGGER.log(Level.WARNING, null, e);
            cause = Util.encode(e.getSecurityErrorCode());
        }
        LOGGER.log(Level.WARNING, "CAUSE is {0}, iscTicket is {1}, serviceName is {2}, scopename {4}, IP_ADDRESS is {3}", new Object[] {cause, OAuthTokenManager.maskOAuthToken(tokenHash), serviceName, ipaddress, scope});
        throw new IAMException(Z101, cause);
    }



    /**
     * API key counterpart of getServiceRelatedInfoFromOAuthToken, with differences: scopes not
     * owned by the service are always dropped, with no internal-scope exception, and org info is
     * not copied. USER keys need an existing, enabled account allowed for the service, with no
     * status exemption, and no user-service audit is queued.
     */
    public OAuthTokenForService getServiceRelatedInfoFromAPIToken(String token, OAuthApiToken apiToken, Service service, boolean toLog, boolean needScopeExposedType, boolean needProto) throws IAMException {
        OAuthTokenForService serviceToken = new OAuthTokenForService();
        List<OAuthApiTokenScopes> scopes=apiToken.getOAuthApiTokenScopesList();
        Map<String, Object> scopeMap = new HashMap<String, Object>();
        List<OAuthScopeVO> scopeInfoList = null;
        if(needScopeExposedType) {
            scopeInfoList =  new ArrayList<OAuthScopeVO>();
        }
        List<OAuthScopePro> scopeProtoList = null;
        if(needProto) {
            scopeProtoList = new ArrayList<OAuthScopePro>();
        }
        for(OAuthApiTokenScopes scp:scopes){
            OAuthScope isc = OAuthScope.getOAuthScope(scp.getScopeId());
            // Only scopes whose owning app matches the service name, ignoring case, are kept.
            if((isc != null) && (isc.getAppName().equalsIgnoreCase(service.getServiceName()))){
                scopeMap.put(isc.getScopeName().toLowerCase(), scp.getAllowedOperations());
                if(needScopeExposedType) {
                    OAuthScopeVO scpInfo= new OAuthScopeVO(isc.getScopeName().toLowerCase(), String.valueOf(scp.getAllowedOperations()), isc.getScopeExposedType().getScopeExposedType());
                    scopeInfoList.add(scpInfo);
                }
                if(needProto) {
                    OAuthScopePro.Builder scopeProto = OAuthScopePro.newBuilder();
                    scopeProto.setScopeName(isc.getScopeName().toLowerCase());
                    scopeProto.setAllowedOperations(scp.getAllowedOperations());
                    scopeProto.setScopeExposedType(isc.getScopeExposedType().getScopeExposedType());
                    scopeProtoList.add(scopeProto.build());
                }
            }
        }

        if(scopeMap != null && !scopeMap.isEmpty()){
            serviceToken.setScope(scopeMap);
        }
        if(scopeInfoList != null && !scopeInfoList.isEmpty()){
            serviceToken.setScopeVO(scopeInfoList);
        }
        if(scopeProtoList != null && !scopeProtoList.isEmpty()){
            serviceToken.setScopeProto(scopeProtoList);
        }

        switch (ZIDType.getzidType(apiToken.getZidType())) {
            case USER:
                {
                    User user = Util.USERAPI.getUserFromZUID(apiToken.getZid());
                    UserAccount ua =  Util.USERAPI.getAccount(user.getZUID(), service.getServiceId());
                    // A missing account, a disabled one, or a service not allowed for the user all
                    // give ACCOUNT_NOT_ACTIVE.
                    if (ua != null && ua.isEnabled() && AuthAPIRestProtoImpl.isAllowedService(user, service)) {
                        String rolestr = (ua != null) ? Util.SERVICEAPI.getRoleNames(ua.getRoleIds()) : "";
                        rolestr = (rolestr == null) ? "" : rolestr;
                        if(user.isOrgAdmin()){
                            rolestr = rolestr + ";OrgAdmin";
                        }
                        rolestr = rolestr.startsWith(";") ? rolestr.substring(1) :rolestr;
                        serviceToken.setRoleStr(rolestr);
                        if(toLog) {
                            LogsThreadLocal.encryptAndSetUserInfo(token, user.getZuid(),String.valueOf(user.getZOID()));
                        }
                    } else {
                        throw new IAMSecurityException("ACCOUNT_NOT_ACTIVE");
                    }
                    break;
                }
            default:
                break;
        }
        return serviceToken;
    }

    /**
     * Creates a user API key from a ticket session; zid must be the current user's id, else U110.
     */
    public String generateUserApiKeybyTicket(String clientId, long zid, String serviceName, String[] scopes, String description, String ipAddress, String userAgent) throws IAMException {
        try {
            User user = IAMUtil.getCurrentUser();
            if(user != null && user.getZUID() == zid && IAMUtil.getCurrentTokenType() == TokenType.TICKET){
                return  OAuthKeyUtil.generateApiKey(clientId, user, user.getZuid(), OAuthToken.ZIDType.USER, -1, scopes, ipAddress, userAgent, description);
            }
            throw new IAMException(IAMErrorCode.U110);
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        } catch (OAuthException e) {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            throw new IAMException(e.getIAMErrorCode());
        }
    }

	/**
	 * Creates a user API key from an OAuth token session. The current token must belong to zuid,
	 * else U107. Unless the calling token's client is an SSO mobile app, its client ZID must
	 * appear in the target client's allowed clients, else OA113. The handshake id is reduced
	 * before use, the key is created with status 2, and it is returned under "apiToken".
	 */
	public VOMap<String> generateUserApiKeyByOAuthToken(String clientId, long zuid, String serviceName, String[] scopes, String description, String handshakeId, String ipAddress, String userAgent) throws IAMException
	{
		User user = IAMUtil.getCurrentUser();
		if (user == null)
		{
			throw new IAMException(IAMErrorCode.U101);
		}
		IAMUtil.TokenType tokenType = IAMUtil.getCurrentTokenType();
		if(!(tokenType == IAMUtil.TokenType.OAUTHTOKEN && user.getZUID() == zuid))
		{
			throw new IAMException(IAMErrorCode.U107);
		}
		try
        {
    		OAuthToken currentOAuthToken = AccountsUtil.getCurrentOAuthToken();
    		OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
    		if(currentOAuthToken.getClientType() != AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType())
    		{
    		    List<String> allowedClientIds=OAuth2Util.getAllowedClients(client);
    		    
    		    if(allowedClientIds==null || !(allowedClientIds.contains(currentOAuthToken.getClientZID())))
    		    {
    		        throw new IAMException(IAMErrorCode.OA113);
    		    }
    		}
    		handshakeId = OAuth2Util.getReducedhandshakeID(handshakeId, false);
    		String apiToken = OAuthKeyUtil.generateApiKey(client, user, user.getZuid(), OAuthToken.ZIDType.USER, -1, scopes, ipAddress, userAgent,description,handshakeId,2);
    		VOMap<String> tokenDetails = new VOMap<String>();
    		tokenDetails.put("apiToken", apiToken);
    		return tokenDetails;
        }
        catch (ResourceException e)
        {
        	LOGGER.log(Level.WARNING, "Exception in creating user api token ", e);
			com.zoho.accounts.internal.util.Util.throwIAMException(e);
            // Util.throwIAMException converts the ResourceException; this return is reached only
            // if it does not throw.
            return null;
        }
        catch (OAuthException e)
        {
        	LOGGER.log(Level.WARNING, "Exception in creating user api token ", e);
        	if(e.getErrorCode() == OAuthException.OAuthErrorCode.invalid_scope)
        	{
        		throw new IAMException(IAMErrorCode.Z101, "INVALID_OAUTHSCOPE");
        	}
            throw new IAMException(e.getErrorCode().name(), e.getMessage());
        }
	}
	
	/**
	 * Org counterpart of generateUserApiKeyByOAuthToken: any OAuth token session may call, but
	 * after the allowed-client check the current user must pass the admin check on the org, and
	 * the key is created for the org id and type.
	 */
	public VOMap<String> generateOrgApiKeyByOAuthToken(String clientId, long zid, ZIDType zidtype, int soidType, String serviceName, String[] scopes, String description, String handshakeId, String ipAddress, String userAgent) throws IAMException
	{
		User user = IAMUtil.getCurrentUser();
		if (user == null)
		{
			throw new IAMException(IAMErrorCode.U101);
		}
		IAMUtil.TokenType tokenType = IAMUtil.getCurrentTokenType();
		if(!(tokenType == IAMUtil.TokenType.OAUTHTOKEN))
		{
			throw new IAMException(IAMErrorCode.U107);
		}
		try
        {
    		OAuthToken currentOAuthToken = AccountsUtil.getCurrentOAuthToken();
    		OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
    		if(currentOAuthToken.getClientType() != AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType())
    		{
    		    List<String> allowedClientIds=OAuth2Util.getAllowedClients(client);
    		    
    		    if(allowedClientIds==null || !(allowedClientIds.contains(currentOAuthToken.getClientZID())))
    		    {
    		        throw new IAMException(IAMErrorCode.OA113);
    		    }
    		}
    		isUserAuthorized(zidtype, soidType, zid, user.getZUID(), true);
    		handshakeId = OAuth2Util.getReducedhandshakeID(handshakeId, false);
    		String apiToken = OAuthKeyUtil.generateApiKey(client, user, String.valueOf(zid), zidtype, soidType, scopes, ipAddress, userAgent,description,handshakeId,2);
    		VOMap<String> tokenDetails = new VOMap<String>();
    		tokenDetails.put("apiToken", apiToken);
    		return tokenDetails;
        }
        catch (ResourceException e)
        {
        	LOGGER.log(Level.WARNING, "Exception in creating org api token ", e);
			com.zoho.accounts.internal.util.Util.throwIAMException(e);
            return null;
        }
        catch (OAuthException e)
        {
        	LOGGER.log(Level.WARNING, "Exception in creating org api token ", e);
        	if(e.getErrorCode() == OAuthException.OAuthErrorCode.invalid_scope)
        	{
        		throw new IAMException(IAMErrorCode.Z101, "INVALID_OAUTHSCOPE");
        	}
            throw new IAMException(e.getErrorCode().name(), e.getMessage());
        }
	}

    /**
     * Creates an org API key from a ticket session once the current user passes the admin check on
     * the org; a missing user or non-ticket session gives U110.
     */
    public String generateOrgApiKey(String clientId, long zid, ZIDType zidType, int soidType, String[] scopes, String serviceName,
            String description, String ipAddress, String userAgent) throws IAMException
    {
        try
        {
            User user = IAMUtil.getCurrentUser();
            if (user == null || (IAMUtil.getCurrentTokenType() != IAMUtil.TokenType.TICKET) )
            {
                throw new IAMException(IAMErrorCode.U110);
            }
            long zuid = user.getZUID();
     
            isUserAuthorized(zidType, soidType, zid, zuid, true);
            String apiKey = OAuthKeyUtil.generateApiKey(clientId, user, String.valueOf(zid), zidType, soidType, scopes, ipAddress,
                userAgent,description);

            return apiKey;
        }
        catch (ResourceException e)
        {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        }
        catch (OAuthException e)
        {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            throw new IAMException(e.getIAMErrorCode());
        }
    }
    
    /**
     * Hex codec that turns the hex-encoded service public key into bytes.
     */
    private Hex hexCodec = new Hex();
    
    /**
     * Checks an inter-service signature of the form service-time-signature. The service must be in
     * scopedServices or the list must contain "all"; the time, in milliseconds, must lie within
     * five minutes of now in either direction; the signature is verified as MD5withRSA over the
     * time string with the service's configured public key. Returns true only on a verified
     * signature; every other outcome throws an IAMException naming the failure.
     */
    private boolean verifyISCSignature(String iscsignature, List<String> scopedServices) throws IAMException
    {
     
        if(!SecurityUtil.isValid(iscsignature))
        {
    		LOGGER.log(Level.SEVERE, "ISC signature not present in the URL : ");
            throw new IAMException("ISC_SIGNATURE_NOT_PRESENT");
        }
        
        // Exactly three dash-separated parts are required; a service name containing a dash
        // produces more parts and ends in ISC_INVALID_SIGNATURE.
        String[] sigparams = iscsignature.split("-");
        if(sigparams.length == 3)
        {
            String reqServiceName = sigparams[0].trim();
            if(!SecurityUtil.isValid(reqServiceName) || (!scopedServices.contains(reqServiceName) && !scopedServices.contains("all")))
            {
                LOGGER.log(Level.SEVERE, "\"{0}\" service not allowed to communicate with this service", reqServiceName);
                throw new IAMException("ISC_UNSCOPED_SERVICE");
            }
                        
            String  reqTimeStr = sigparams[1].trim();
            // An empty time part also ends in ISC_INVALID_SIGNATURE at the bottom.
            if(SecurityUtil.isValid(reqTimeStr))
            {
                long signGeneratedTime = -1l;
                try
                {
                    signGeneratedTime = Long.parseLong(reqTimeStr);
                }
                catch(Exception ex)
                {
                    LOGGER.log(Level.SEVERE, "Unable to parse the generated time : \"{0}\" in the iscsignature . Exception Message : {1}", new Object[]{reqTimeStr, ex.getMessage()});
                    throw new IAMException("ISC_INVALID_SIGNATURE");
                }
                // Example: signed 200000 ms ago gives 200000, inside the 300000 ms window; signed
                // 400000 ms ago, or 400000 ms ahead because of Math.abs, is expired.
                long diffTime = Math.abs(System.currentTimeMillis() - signGeneratedTime) ;
                long signatureExpiryTime =  5*60*1000l;
                if(diffTime > signatureExpiryTime)
                {
                    LOGGER.log(Level.SEVERE, "\"{0}\" service ISC signature expired Generated Time : \"{1}\" Expiry Time : \"{2}\" Diff Time : \"{3}\"", new Object[]{reqServiceName,signGeneratedTime,signatureExpiryTime,diffTime});
                    throw new IAMException("ISC_SIGNATURE_EXPIRED");
                }
                
                String sign = sigparams[2].trim();
                
                Authenticator authProviderImpl = new AuthenticationProviderImpl();
                    
                // A new AuthenticationProviderImpl is created on each call to read the calling
                // service's public key.
                String pubKeyStr = authProviderImpl.getServicePublicKey(reqServiceName);
                    
                
                if(pubKeyStr == null) 
                {
                    LOGGER.log(Level.SEVERE, "Public key not configured for this \"{0}\" ", new Object[]{reqServiceName});
                    throw new IAMException("ISC_PUBLIC_KEY_NOT_CONFIGURED");
                }
                try
                {
                    // The key is stored as hex-encoded X.509 SubjectPublicKeyInfo and decoded with
                    // hexCodec; the signature part is base-16 decoded through SecurityUtil.
                    byte[] pubKeyBytes = (byte[]) hexCodec.decode(pubKeyStr);
                    X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(pubKeyBytes);
                    
                    KeyFactory fact = SecurityUtil.getKeyFactory();
                    
                    PublicKey publicKey = fact.generatePublic(pubKeySpec);
                    
                    Signature sig  = Signature.getInstance("MD5withRSA");
                    
                    sig.initVerify(publicKey);
                    
                    // Only the time string is fed to the verifier, so the signature covers that
                    // timestamp and nothing else of the request.
                    sig.update(reqTimeStr.getBytes());
                    
                    byte[] sigToVerify = SecurityUtil.BASE16_DECODE(sign);
                    
                    // A signature that parses but does not verify is not an exception; it drops
                    // out of the if and ends as ISC_INVALID_SIGNATURE.
                    if(sig.verify(sigToVerify))
                    {
                        return true;
                    }
                }
                catch(Exception ex)
                {
                    LOGGER.log(Level.SEVERE, "ISC signature ( {0} ) verification failed due to : \"{1}\" for this \"{2}\" ", new Object[]{iscsignature,ex.getMessage(),reqServiceName});
                    throw new IAMException("ISC_SIGNATURE_VERIFICATION_FAILED");
                }
            }
        }
        LOGGER.log(Level.SEVERE, "Invalid ISC signature : \"{0}\" passed through ", new Object[]{iscsignature});
        throw new IAMException("ISC_INVALID_SIGNATURE");
    }
    
    /**
     * Returns the client ZID for a client id; an empty id throws OA105, and lookup IAMExceptions
     * are logged and rethrown.
     */
    @Override
    public  String getClientZid(String clientId) throws IAMException
    {
        if(!Util.isValid(clientId))
        {
            LOGGER.log(Level.INFO, "clientId cannot be null" );
            throw new IAMException(IAMErrorCode.OA105);
        }
        try
        {
            OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
            return client.getClientZid(); 
        }
        catch(IAMException e)
        {
            LOGGER.log(Level.WARNING, "Exception while getting client credentials",e);
            throw e;
        }
    }
    
	/**
	 * A notification token is a refresh token of the user, encrypted with "iamsecret", of a
	 * client that has the NOTIFICATION_TOKEN property. Null when it names no such token of the
	 * user.
	 */
	@Override
	public OAuthToken validateNotificationTok(String zuid, String encTok, String ipAddress, String userAgent) throws IAMException {
		String refreshToken;
		try {
			refreshToken = com.zoho.accounts.internal.util.CryptoUtil.EARDecryptWithBackwardCompatibility("iamsecret", encTok, true);
		} catch (Exception e) {
			// Any decryption failure returns null rather than throwing, the same as a token that
			// names nothing.
			LOGGER.log(Level.INFO, "Notification token does not decrypt", e);
			return null;
		}
		OAuthRefreshToken refToken = OAuth2Util.getRefreshTokenObject(refreshToken);
		// The refresh token must belong to the zuid the caller gives; a mismatch returns null.
		if (refToken == null || !refToken.getUserZid().equals(zuid)) {
			return null;
		}
		OAuthClient authClient = OAuth2Util.getClientFromClientID(refToken.getParent().getClientId());
		// Only clients carrying the NOTIFICATION_TOKEN property qualify; its presence is tested,
		// not its value.
		if (authClient == null || OAuth2Util.getClientPropertyValue(authClient, OAuthClientPropertiesConstants.NOTIFICATION_TOKEN.getOAuthClientProperty()) == null) {
			return null;
		}
		User user = Util.USERAPI.getUserFromZUID(refToken.getUserZid());
		// Unlike the null cases above, a missing or inactive user throws ACCOUNT_NOT_ACTIVE.
		if (user == null || !user.isActive()) {
			throw new IAMException("ACCOUNT_NOT_ACTIVE");
		}
		// The token is built around the encrypted value, with no expiry (-1) and org type 0; no
		// scopes, owner objects or audit are added.
		return new OAuthToken(ZIDType.getzidType(refToken.getZidType()), refToken.getUserZid(), authClient.getClientZid(), authClient.getClientId(), authClient.getClientName(), encTok, -1L, authClient.getClientType(), refToken.getRefreshToken(), 0, authClient.getCreatedTime());
	}

	/**
	 * Defaults the device type to PUSH.
	 */
	@Override
	public String generateACSToken(String accessToken, String existingAcsKey, String iscSignature, String ipAddress, String userAgent) throws IAMException
	{
	    return generateACSToken(accessToken, existingAcsKey, PushDeviceType.PUSH, iscSignature, ipAddress, userAgent);
	}
	/**
	 * <p> Generate the ACS token for the access token if the access token is valid </p>
	 * @param accessToken
	 * 		OAuth access token
	 * @param existingAcsKey
	 * 		If a same token key already exist then pass that same token name to replace it
	 * @param iscSignature
     *              Inter-Service Communication signature to validate the caller service
	 * @return
	 * 		{@link String}  ACS token generated for the access token
	 * @throws IAMException
	 * 		Throws under the following condition 					<br>
	 * 		1) If the above mentioned tokens are not valid 			<br>
	 * 		2) If any internal service error                         
	 */
	public String generateACSToken(String accessToken, String existingAcsKey, PushDeviceType pushDeviceType, String iscSignature, String ipAddress, String userAgent) throws IAMException
	{
		// Services allowed to request ACS tokens come from acstoken.allowed.services, a
		// comma-separated list with a single default service; list and signature are lowercased
		// before comparison. verifyISCSignature returns true or throws, so ACL01 below is reached
		// only when the configuration yields null.
		String alloweedServices = AccountsConfiguration.getConfiguration("acstoken.allowed.services", "AaaServer");
		
		if(alloweedServices != null && verifyISCSignature(iscSignature.toLowerCase(), Arrays.asList(alloweedServices.toLowerCase().split(","))))
		{
			// The app group is derived from the access token hash; a group that is not a known
			// OAuthAppGroup is checked as a possible client portal group.
			String tokenHash = OAuth2Util.getTokenHash(accessToken, true);
			String groupID = OAuth2Util.getOAuthGroupForAccessTokenHash(tokenHash);
	        OAuthAppGroup group = OAuthAppGroup.valueByGroupID(groupID,true);
	        
	        if(group == null)
	        {
	            String zaid=null;
	            try{
	            zaid=OAuth2Util.getAccountIdForGroupId(groupID, AccountsConstants.AccountType.CLIENT);
	            }catch(ResourceException e){LOGGER.log(Level.WARNING, "Exception while getting zaid",e);}
	        
	            // A portal account's request on a non-portal server is logged and refused with
	            // CP102 only when enable.oauthacs.portal.app.server.exception is true; otherwise
	            // it proceeds. A failed account-id lookup is logged and treated as no portal.
	            if (zaid!=null && !ClientPortalUtil.isClientServer())
	            {
	                LOGGER.log(Level.INFO, "Client portal acs token request coming to normal app servers, zaid {0} ", new Object[] { zaid});
	                
	                boolean enableException=(Boolean)AccountsConfiguration.getConfigurationTyped("enable.oauthacs.portal.app.server.exception",false); 
	                                                 
	                if (enableException)
	                {
	                    throw new IAMException(IAMErrorCode.CP102);
	                }
	            }
	        }
			OAuthClient client = null;
			try {
				// An OAuthException from the client lookup becomes Z101 with its message; the ACS
				// token itself comes from OAuth2Util.generateACSToken with the hash, client,
				// existing key and device type.
				client = OAuth2Util.getOAuthClientDetails(tokenHash);
			} catch (OAuthException e) {
				throw new IAMException(IAMErrorCode.Z101, e.getMessage());
			}
			String token = OAuth2Util.generateACSToken(tokenHash, client, existingAcsKey, pushDeviceType);
			return token;
		}
		throw new IAMException(IAMErrorCode.ACL01);
	}

	/**
	 * Deletes an ACS token behind the same service-signature gate and portal check as
	 * generateACSToken, and returns what OAuth2Util.deleteAcsToken reports.
	 */
	public boolean removeACSToken(String acsToken, String iscSignature, String ipAddress, String userAgent) throws IAMException 
	{
		String alloweedServices = AccountsConfiguration.getConfiguration("acstoken.allowed.services", "AaaServer");
		
		if(alloweedServices != null && verifyISCSignature(iscSignature.toLowerCase(), Arrays.asList(alloweedServices.toLowerCase().split(","))))
		{
			// The client ZID is read from the ACS token itself to find the app group.
			String cZid = OAuth2Util.getClientZidFromACSToken(acsToken);
			String groupID=OAuth2Util.getAppGroupIDFromClientZID(cZid);
			OAuthAppGroup  group=OAuthAppGroup.valueByGroupID(groupID,true);
			
			if (group==null) 
			{
			    String zaid =null;
			    try{
			    zaid=OAuth2Util.getAccountIdForGroupId(groupID, AccountsConstants.AccountType.CLIENT);
			    }catch(ResourceException e){LOGGER.log(Level.WARNING, "Exception while getting zaid",e);}
			
			    if (zaid!=null && !ClientPortalUtil.isClientServer())
			    {
			        LOGGER.log(Level.INFO, "Client portal acs token request coming to normal app servers, zaid {0} ", new Object[] { zaid});
	                
	                boolean enableException=(Boolean)AccountsConfiguration.getConfigurationTyped("enable.oauthacs.portal.app.server.exception",false); 
	                    
	                if (enableException)
	                {
	                    throw new IAMException(IAMErrorCode.CP102);
	                }
			    }
			}
		
			return OAuth2Util.deleteAcsToken(acsToken);
		}
		throw new IAMException(IAMErrorCode.ACL01);
	}

	/**
	 * Resolves an ACS token back to its user without any service signature: ACS key for the device
	 * type, then client, then refresh token. Any of those missing returns null; a missing or
	 * inactive user throws ACCOUNT_NOT_ACTIVE. The result carries the ACS token as its auth token,
	 * no expiry, org type 0, and no scopes or audit.
	 */
	public OAuthToken validateAcsToken(String acsToken, String serviceName,
	        PushDeviceType pushDeviceType, String ipaddress, String userAgent) throws IAMException {
		String cZid = OAuth2Util.getClientZidFromACSToken(acsToken);
		String groupID=OAuth2Util.getAppGroupIDFromClientZID(cZid);
		OAuthAppGroup  group=OAuthAppGroup.valueByGroupID(groupID,true);
		
		if (group==null) 
		{
		    String zaid =null;
		    try{
		    zaid=OAuth2Util.getAccountIdForGroupId(groupID, AccountsConstants.AccountType.CLIENT);
		    }catch(ResourceException e){LOGGER.log(Level.WARNING, "Exception while getting zaid",e);}
		    
		    // Same portal guard as generateACSToken: logged, and refused with CP102 only when the
		    // configuration flag is on.
		    if (zaid!=null && !ClientPortalUtil.isClientServer())
		    {
		        LOGGER.log(Level.INFO, "Client portal acs token request coming to normal app servers, zaid {0} ", new Object[] { zaid});
                
                boolean enableException=(Boolean)AccountsConfiguration.getConfigurationTyped("enable.oauthacs.portal.app.server.exception",false); 
                    
                if (enableException)
                {
                    throw new IAMException(IAMErrorCode.CP102);
                }
		    }
		}
	
		// No key for this token and device type returns null before any client lookup.
		OAuthInternalToken key = OAuth2Util.getAcsRefreshTokenKey(pushDeviceType, acsToken);
		
		if(key == null)
		{
			return null;
		}
		
		OAuthClient authClient;
		OAuthRefreshToken refToken;
		
		try {
			authClient = Util.oAuthInternalAPI.getOAuthClient(key.getParent().getOauthAppGroupId(), key.getParent().getClientId(), false);
			
			if(authClient == null)
			{
				return null;
			}
			refToken = Util.oAuthInternalAPI.getRefreshToken(authClient.getParent().getOauthAppGroupId(), authClient.getClientId(), key.getParent().getRefreshToken(),true);
			
			if(refToken == null)
			{
				return null;
			}
			
			User user = Util.USERAPI.getUserFromZUID(refToken.getUserZid());
			
	        if(user == null || !user.isActive())
	        {
	        	throw new IAMException("ACCOUNT_NOT_ACTIVE");
	        }
	        
	        OAuthToken validatedToken = new OAuthToken(ZIDType.getzidType(refToken.getZidType()), refToken.getUserZid(), authClient.getClientZid(), authClient.getClientId(), authClient.getClientName(), acsToken, -1L, authClient.getClientType(), refToken.getRefreshToken(), 0, authClient.getCreatedTime());
			
			return validatedToken;
		} catch (IAMException e) {
			throw e;
		}
	}
	
	/**
     *{@inheritDoc}
     */
    @Override
    public String generateUserOAuthRefreshTokenbyTicket(String clientId, long zuid, ZIDType zidType, int soidType, long zid, String [] scopes, String serviceName, String ipAddress, String userAgent) throws IAMException
    {
    	try
        {
            // The ticket session must belong to zuid; the user then only needs active membership
            // of the org, since isAdminCheckNeeded is false, before an org-bound user refresh
            // token is issued.
            User user = IAMUtil.getCurrentUser();
            if (user == null || (user.getZUID() != zuid) || (IAMUtil.getCurrentTokenType() != IAMUtil.TokenType.TICKET))
            {
                throw new IAMException(IAMErrorCode.U110);
            }
     
            isUserAuthorized(zidType, soidType, zid, zuid, false);
        	String refToken = OAuth2Util.generateUserInternalRefreshToken(user, clientId, zid, zidType, soidType, scopes, ipAddress, userAgent);

            return refToken;
        }
        catch (ResourceException e)
        {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        }
        catch (OAuthException e)
        {
            LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
        	if(e.getErrorCode() == OAuthException.OAuthErrorCode.invalid_scope)
            {
                throw new IAMException(IAMErrorCode.Z101, "INVALID_OAUTHSCOPE");
            }
        	
        	if(e.getErrorCode() == OAuthException.OAuthErrorCode.invalid_grant)
            {
                throw new IAMException(IAMErrorCode.U107);
            }
            throw new IAMException(e.getErrorCode().name(), e.getMessage());
        }
    }

	/**
	 * Issues a user internal refresh token from an OAuth token session belonging to zuid. A
	 * handshake id, when given, is reduced and bound to the token; without one the calling token
	 * must be a super token of a verified mobile app, else unverified_device. The VOMap holds the
	 * token and a status flag that is "true" only for the mobile case.
	 */
	@Override
	public VOMap<String> generateUserOAuthRefreshTokenByOAuthToken(String clientId, long zuid, String[] scope,
			String handshakeId, String serviceName, String ip_address, String userAgentString) throws IAMException {
		User user = IAMUtil.getCurrentUser();
		if (user == null) {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		IAMUtil.TokenType oauthTokenType = IAMUtil.getCurrentTokenType();
		if (oauthTokenType == IAMUtil.TokenType.OAUTHTOKEN && user.getZUID() == zuid) {
			try {
				OAuthToken entry = AccountsUtil.getCurrentOAuthToken();
				// An empty client id is rejected as invalid_client before any lookup.
				if (!Util.isValid(clientId)) {
					throw new OAuthException(OAuthException.OAuthErrorCode.invalid_client);
				}
				String oauthGroup = OAuth2Util.getOAuthGroupForClientID(clientId);
				OAuthResourceProto.OAuthAppGroup.OAuthClient oauthClient = Util.oAuthInternalAPI.getOAuthClient(oauthGroup, clientId, false);
				// Apps can be allowed to generate the Refresh Token from Other Authentic
				// Clients too.
				if (entry.getClientType() != AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType()) {
					List<String> allowedClients = OAuth2Util.getAllowedClients(oauthClient);
					if (allowedClients == null || !allowedClients.contains(entry.getClientZID())) {
						throw new IAMException(IAMException.IAMErrorCode.OA113);
					}
				}
				boolean isMobile = false;
				// A handshake id takes precedence: with one present the mobile check never runs,
				// so the status is 4.
				if (handshakeId != null) {
					handshakeId = OAuth2Util.getReducedhandshakeID(handshakeId,false);
				}
				else if(entry instanceof OAuthSuperToken && Util.oAuthInternalAPI.verifyMobileApp(null, null, ((OAuthSuperToken)entry).getClientID(), ((OAuthSuperToken)entry).getRefreshToken(), user.getZuid(), null)) {
					isMobile = true;
				}
				else {
					throw new OAuthException(OAuthException.OAuthErrorCode.unverified_device);
				}
				// Token status 1 for a verified mobile app, 4 otherwise
				int status = isMobile ? 1 : 4;
				String refreshToken = OAuth2Util.generateUserInternalRefreshToken(user, oauthClient, -1L, OAuthToken.ZIDType.USER, -1, scope, handshakeId, ip_address, userAgentString, status);
				VOMap<String> voToken = new VOMap<String>();
				voToken.put("refreshToken", refreshToken);
				voToken.put("status", status == 1 ? "true" : "false");
				return voToken;
			} catch (ResourceException e) {
				LOGGER.log(Level.WARNING, "Exception in creating user oauth token ",e);
				// Util.throwIAMException converts the error; if it returned, the method would end
				// with null at the bottom.
				com.zoho.accounts.internal.util.Util.throwIAMException(e);
			} catch (OAuthException e) {
				LOGGER.log(Level.WARNING, "Exception in creating user oauth token ",e);
				if (e.getErrorCode() == OAuthException.OAuthErrorCode.invalid_scope) {
					throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_OAUTHSCOPE");
				} else if (e.getErrorCode() == OAuthException.OAuthErrorCode.invalid_grant) {
					throw new IAMException(IAMException.IAMErrorCode.U107);
				}
				throw new IAMException(e.getErrorCode().name(), e.getMessage());
			}catch(JSONException je) {
				LOGGER.log(Level.WARNING, "Exception while creating json object",je);
				throw new IAMException(IAMException.IAMErrorCode.Z101);
			}
		} else {
			throw new IAMException(IAMException.IAMErrorCode.U107);
		}
		return null;
	}

	/**
	 * Org counterpart of generateUserOAuthRefreshTokenByOAuthToken: any OAuth token session may
	 * call, and after the allowed-client check the current user must pass the admin check on the
	 * org. The refresh token is issued for the org id with the user's account id.
	 */
	@Override
	public VOMap<String> generateOrgOAuthRefreshTokenByOAuthToken(String clientId, OAuthToken.ZIDType zidType, int orgtype,
			long orgId, String[] scope, String handshakeId, String serviceName, String ip_address,
			String userAgentString) throws IAMException {
		User user = IAMUtil.getCurrentUser();
		if (user == null) {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		IAMUtil.TokenType oauthTokenType = IAMUtil.getCurrentTokenType();
		if (oauthTokenType == IAMUtil.TokenType.OAUTHTOKEN) {
			try {
				OAuthToken entry = AccountsUtil.getCurrentOAuthToken();
				if (!Util.isValid(clientId)) {
					throw new OAuthException(OAuthException.OAuthErrorCode.invalid_client);
				}
				String oauthGroup = OAuth2Util.getOAuthGroupForClientID(clientId);
				OAuthResourceProto.OAuthAppGroup.OAuthClient oauthClient = Util.oAuthInternalAPI.getOAuthClient(oauthGroup, clientId, false);
				// Apps can be allowed to generate the Refresh Token from Other Authentic
				// Clients too.
				if (entry.getClientType() != AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType()) {
					List<String> allowedClients = OAuth2Util.getAllowedClients(oauthClient);
					if (allowedClients == null || !allowedClients.contains(entry.getClientZID())) {
						throw new IAMException(IAMException.IAMErrorCode.OA113);
					}
				}
				// Checking whether the user is authorized for the given org
				isUserAuthorized(zidType, orgtype, orgId, user.getZUID(),true);
				boolean isMobile = false;
				if (handshakeId != null) {
					handshakeId = OAuth2Util.getReducedhandshakeID(handshakeId,false);
				}
				else if(entry instanceof OAuthSuperToken && Util.oAuthInternalAPI.verifyMobileApp(null, null, ((OAuthSuperToken)entry).getClientID(), ((OAuthSuperToken)entry).getRefreshToken(), user.getZuid(), null)) {
					isMobile = true;
				}
				else {
					throw new OAuthException(OAuthException.OAuthErrorCode.unverified_device);
				}
				// Token status 1 for a verified mobile app, 4 otherwise
				int status = isMobile ? 1 : 4;
				String refreshToken = OAuth2Util.generateInternalOrgRefreshToken(oauthClient, orgId + "", zidType,
						orgtype, scope, user.getZaid(), ip_address, userAgentString, handshakeId, status);
				VOMap<String> voToken = new VOMap<String>();
				voToken.put("refreshToken", refreshToken);
				voToken.put("status", status == 1 ? "true" : "false");
				return voToken;
			}catch(Exception e) {
				LOGGER.log(Level.WARNING, "Exception in creating org auth token. Params passed clientId {0}, zid {1}, orgType {2}, zidType {3}, exception {4}", new Object[] {clientId, orgId, orgtype, zidType.name(), e});
				if (e instanceof ResourceException) {
					com.zoho.accounts.internal.util.Util.throwIAMException((ResourceException)e);
				}
				else if (e instanceof OAuthException) {
					if (((OAuthException)e).getErrorCode() == OAuthException.OAuthErrorCode.invalid_scope) {
						throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_OAUTHSCOPE");
					} else if (((OAuthException)e).getErrorCode() == OAuthException.OAuthErrorCode.invalid_grant) {
						throw new IAMException(IAMException.IAMErrorCode.U107);
					}
					throw new IAMException(((OAuthException)e).getErrorCode().name(), e.getMessage());
				}
				else if(e instanceof JSONException) {
					throw new IAMException(IAMException.IAMErrorCode.Z101);
				}
				throw new IAMException(e.getMessage());
			}
		} else {
			throw new IAMException(IAMException.IAMErrorCode.U107);
		}
	}
	
	/**
	 * Generates an org refresh token for another user through the current ticket and
	 * sends the cross org mail for it.
	 * 
	 * @param clientId       - client id
	 * @param zuid           - target user's id
	 * @param orgId          - org id, -1 to check only that the target user has orgs
	 * @param zidType        - id type
	 * @param orgtype        - org type to which the target user belongs
	 * @param scope          - oauth scope
	 * @param serviceName    - service name
	 * @param handshakeId    - handshake id
	 * @param ip_address     - ip address
	 * @param userAgentString- user agent string
	 * @return the refresh token for the given cross details
	 */
	@SuppressWarnings("unchecked")
	@Override
	public VOMap<String> generateCrossOrgOAuthRefreshTokenbyTicket(String clientId, long zuid, long orgId,
			OAuthToken.ZIDType zidType, int orgtype, String[] scope, String serviceName, String handshakeId,
			String ip_address, String userAgentString) throws IAMException {
		// The current user acts for another user: passing one's own zuid throws A101, and only a
		// ticket session may proceed.
		User user = IAMUtil.getCurrentUser();
		if (user == null) {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		if(user.getZUID() == zuid) {
			throw new IAMException(IAMException.IAMErrorCode.A101);
		}
		IAMUtil.TokenType oauthTokenType = IAMUtil.getCurrentTokenType();
		if (oauthTokenType == IAMUtil.TokenType.TICKET) {
			try {
				// Authorization is checked for the target user, not the caller: with an org id the
				// target must be an admin of that exposed org; with -1 the target must be an admin
				// of at least one exposed org of the type.
				if (orgId != -1L) {
					isUserAuthorized(zidType, orgtype, orgId, zuid,true,true);
				} else {
					checkForUserOrgs(zidType, orgtype, zuid);
				}
				String oauthGroup = OAuth2Util.getOAuthGroupForClientID(clientId);
				OAuthResourceProto.OAuthAppGroup.OAuthClient oauthClient = Util.oAuthInternalAPI.getOAuthClient(oauthGroup, clientId, false);
				// The token is created with status 3 and the caller's account id;
				// OAuth2Util.sendMailForCrossOrg is then called with the token, handshake id,
				// caller and target before the token is returned.
				String refreshToken = OAuth2Util.generateInternalOrgRefreshToken(oauthClient, orgId + "", zidType,
						orgtype, scope, user.getZaid(), ip_address, userAgentString, handshakeId, 3);
				OAuth2Util.sendMailForCrossOrg(refreshToken, handshakeId, user, zuid, serviceName,
						oauthClient, zidType, orgtype, orgId);
				VOMap<String> voToken = new VOMap<>();
				voToken.put("refreshToken", refreshToken);
				return voToken;
			} catch (ResourceException e) {
				LOGGER.log(Level.WARNING, "Exception in creating org auth token.",e);
				com.zoho.accounts.internal.util.Util.throwIAMException(e);
			} catch (OAuthException e) {
				LOGGER.log(Level.WARNING, "Exception in creating org auth token.",e);
				if (e.getErrorCode() == OAuthException.OAuthErrorCode.invalid_scope) {
					throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_OAUTHSCOPE");
				} else if (e.getErrorCode() == OAuthException.OAuthErrorCode.invalid_grant) {
					throw new IAMException(IAMException.IAMErrorCode.U107);
				}
				throw new IAMException(e.getErrorCode().name(), e.getMessage());
			}
		} else {
			throw new IAMException(IAMException.IAMErrorCode.U107);
		}
		return null;
	}
	
	/**
	 * Generates a cross org refresh token without a specific org id.
	 * 
	 * @param clientId       - client id
	 * @param zuid           - target user's id
	 * @param zidType        - id type
	 * @param orgtype        - org type to which the target user belongs
	 * @param scope          - oauth scope
	 * @param serviceName    - service name
	 * @param handshakeId    - handshake id
	 * @param ip_address     - ip address
	 * @param userAgentString- user agent string
	 * @return the refresh token for the given cross details
	 */
	@SuppressWarnings("unchecked")
	@Override
	public VOMap<String> generateCrossOrgOAuthRefreshTokenbyTicket(String clientId, long zuid,
			OAuthToken.ZIDType zidType, int orgtype, String[] scope, String serviceName, String handshakeId, String ip_address,
			String userAgentString) throws IAMException {
		// Passes -1 as the org id, which makes the full overload check only that the target user
		// has some exposed org of the type where they are admin.
		return generateCrossOrgOAuthRefreshTokenbyTicket(clientId, zuid, -1L, zidType, orgtype, scope, serviceName,
				handshakeId, ip_address, userAgentString);
	}

	/**
	 * Tells a service which orgs an access token or API key acts for. The service's parent org
	 * types decide the model: both types give MULTI, one gives SORG or APPACC, none gives
	 * NO_MODEL. Org-bound tokens report their org; user tokens report the user's orgs through
	 * getUserOrgList. A successful lookup is audited as VALIDATE_FOR_ORG_INFO.
	 */
	@Override
	public OAuthOrgVO getTokenOrgInfoForService(String oauthToken, String serviceName, boolean isApiKey, String ip_address, String user_agent) throws IAMException { // No I18N
		
		if(!Util.isValid(oauthToken)) {
			throw new IAMException(IAMException.IAMErrorCode.U108);
		}
		String tokenHash = OAuth2Util.getTokenHash(oauthToken, true);
		
		String cause = null;
		try
		{
			Service service = Util.SERVICEAPI.getService(serviceName);
			if(service == null) {
				LOGGER.log(Level.WARNING,"NO such service {0}",new Object[] {serviceName});
				throw new IAMException(IAMException.IAMErrorCode.S101);
			}
			
			// Example: a service with service orgs of type 5 and no app accounts gives sOrgType 5,
			// appAccType -1, model SORG and orgType 5.
			int sOrgType = service.isServiceOrgEnabled() ? service.getParentServiceOrgType() : -1;
			int appAccType = service.isAppAccountEnabled() ? service.getParentAppAccountOrgType() : -1;
			int orgType = -1;
			OAuthOrgVO.ORGModel model = OAuthOrgVO.ORGModel.NO_MODEL;
			//ORGs
			if(sOrgType != -1 && appAccType != -1) {
				model = OAuthOrgVO.ORGModel.MULTI;
			}
			else if(sOrgType != -1) {
				model = OAuthOrgVO.ORGModel.SORG;
				orgType = sOrgType;
			}
			else if(appAccType != -1) {
				orgType = appAccType;
				model = OAuthOrgVO.ORGModel.APPACC;
			}
			OAuthOrgVO oAuthOrgVO = null;
			OAuthResourceProto.OAuthAppGroup.OAuthClient oAuthClient = null;
			boolean isOrgOAuth = false;
			String userZuid = null;
			if(isApiKey) {
				// API keys are read directly from the resource by hash; a USER key reports the
				// user's orgs, any other key reports its own owner id with no org lists.
				OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken oAuthToken = OAuthResource.getOAuthApiTokenURI(OAuth2Util.getOAuthGroupForAccessTokenHash(tokenHash), "_@DOUBLE_SLASH@", tokenHash).getQueryString().build().GET(); // No I18N
				if(oAuthToken != null) {
					oAuthClient = OAuthResource.getOAuthClientURI(OAuth2Util.getOAuthGroupForAccessTokenHash(tokenHash), oAuthToken.getParent().getClientId()).getQueryString().build().GET();
					if(oAuthToken.getZidType() == OAuthToken.ZIDType.USER.getZidTypeAsInt()) {
						userZuid = oAuthToken.getZid();
						oAuthOrgVO = getUserOrgList(oAuthToken.getZid(), appAccType, sOrgType, model);
					}
					else {
						isOrgOAuth = true;
						oAuthOrgVO = new OAuthOrgVO(OAuthToken.ZIDType.getzidType(oAuthToken.getZidType()), oAuthToken.getZid(), null, null, null, null, model);
					}
				}
				else {
					cause = "INVALID_OAUTHTOKEN";
				}
			}
			else {
				Criteria crt = null;
				// For access tokens the org-info rows are filtered by the model's org type or
				// types, and also by service name unless use.orginfo.orgtype is on; with NO_MODEL
				// no filter is attached.
				if(model == OAuthOrgVO.ORGModel.MULTI) {
					crt = new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKENORGINFO.ORG_TYPE, Integer.valueOf(sOrgType));
					crt = crt.or(new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKENORGINFO.ORG_TYPE, Integer.valueOf(appAccType)));
				}
				else if(orgType != -1) {
					crt = new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKENORGINFO.ORG_TYPE, Integer.valueOf(orgType));
				}
				
				if(crt != null && !(boolean)AccountsConfiguration.getConfigurationTyped("use.orginfo.orgtype", false)) {
					crt.or(new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKENORGINFO.SERVICE_NAME, serviceName));
				}
				
				OAuthResource.OAuthAccessTokenURI accessTokenURI = OAuthResource.getOAuthAccessTokenURI(OAuth2Util.getOAuthGroupForAccessTokenHash(tokenHash), "_@DOUBLE_SLASH@", tokenHash); // No I18N
				if(crt != null) {
					accessTokenURI.addSubResource(OAuthResource.RESOURCE.OAUTHACCESSTOKENORGINFO.table(), crt);
				}
				OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken oAuthAccessToken = accessTokenURI.GET();
				if(oAuthAccessToken != null) {
					oAuthClient = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForAccessTokenHash(tokenHash), oAuthAccessToken.getParent().getClientId(), false);
					// When a matching org row exists, its id alone is reported. For MULTI the
					// row's ZIDType picks APPACC or SORG; a model still MULTI or NO_MODEL builds
					// no result, and the call ends as Z101 with a null cause.
					if(oAuthAccessToken.getOAuthAccessTokenOrgInfoCount() > 0) {
						ArrayList<String> sorgids = new ArrayList<String>();
						sorgids.add(oAuthAccessToken.getOAuthAccessTokenOrgInfo(0).getZid());
						userZuid = oAuthAccessToken.getUserZid();
						if(model == OAuthOrgVO.ORGModel.MULTI) {
							OAuthToken.ZIDType orgInfoZidType = OAuthToken.ZIDType.getzidType(oAuthAccessToken.getOAuthAccessTokenOrgInfo(0).getZidtype());
							model = (orgInfoZidType == OAuthToken.ZIDType.APPACCOUNT ? OAuthOrgVO.ORGModel.APPACC : orgInfoZidType == OAuthToken.ZIDType.SERVICEORG ? OAuthOrgVO.ORGModel.SORG : model);
						}
						switch(model) {
							case APPACC :
								oAuthOrgVO = new OAuthOrgVO(OAuthToken.ZIDType.getzidType(oAuthAccessToken.getZidType()), oAuthAccessToken.getUserZid(), null, null, null, sorgids, model);
								break;
							case SORG :
								oAuthOrgVO = new OAuthOrgVO(OAuthToken.ZIDType.getzidType(oAuthAccessToken.getZidType()), oAuthAccessToken.getUserZid(), null, sorgids, null, null, model);
								break;
							default:
								break;
						}
					}
					else {
						// Without an org row a USER token falls back to the user's orgs, and an
						// org-bound token reports its owner id.
						if(oAuthAccessToken.getZidType() == OAuthToken.ZIDType.USER.getZidTypeAsInt()) {
							userZuid = oAuthAccessToken.getUserZid();
							oAuthOrgVO = getUserOrgList(oAuthAccessToken.getUserZid(), appAccType, sOrgType, model);
						}
						else {
							isOrgOAuth = true;
							oAuthOrgVO = new OAuthOrgVO(OAuthToken.ZIDType.getzidType(oAuthAccessToken.getZidType()), oAuthAccessToken.getUserZid(), null, null, null, null, model);
						}
					}
					
				}
				else {
					cause = "INVALID_OAUTHTOKEN";
				}
			}
			
			// A null result, from an unknown token or an unmatched model, skips the audit and ends
			// in Z101.
			if(oAuthOrgVO != null) {
				// isOrgOAuth tells the audit whether the token belongs to an org owner rather than
				// a user.
				OAuth2Util.auditOAuthValidate(serviceName, oAuthClient.getClientZid(), oAuthClient.getClientType(), userZuid, RestProtoUtil.getZAIDFromZUID(userZuid), ip_address, tokenHash, null, user_agent, System.currentTimeMillis(), ClientPortalUtil.isClientServer(), AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.VALIDATE_FOR_ORG_INFO, isOrgOAuth, null);
				return oAuthOrgVO;
			}
		}
		catch (ResourceException e) {
			// A ResourceException that is also an IAMException is rethrown as is; others supply
			// their encoded message as the cause.
			LOGGER.log(Level.WARNING,"Exception while getting access token from db {0}",new Object[] {e});
			if(e instanceof IAMException) {
				throw (IAMException)e;
			}
			cause = (Util.encode(e.getMessage()));
		}
		LOGGER.log(Level.WARNING,"CAUSE is {0}, iscTicket is {1}, serviceName is {2}, IP_ADDRESS is {3}",new Object[] {cause,OAuthTokenManager.maskOAuthToken(tokenHash),serviceName,ip_address});
		throw new IAMException(IAMException.IAMErrorCode.Z101,cause);
	}

	/**
	 * Lists the user's service orgs and app accounts for the model. orgType is the app-account org
	 * type and sOrgType the service-org type; -1 skips that kind. NO_MODEL returns a user-only
	 * result at once. If every kind the model needs is empty, Z101 no_org is thrown. Default ids
	 * are -1 when no default exists.
	 */
	public OAuthOrgVO getUserOrgList(String user_zuid, int orgType, int sOrgType, OAuthOrgVO.ORGModel model)  throws IAMException {
		
		long zuid = Long.parseLong(user_zuid);
		long defSorgId = -1, defAppAccId = -1;
		ArrayList<String> sorgids = new ArrayList<String>(), appAccIds = new ArrayList<String>();
		OAuthOrgVO oAuthOrgVO = null;
		
		if(model == OAuthOrgVO.ORGModel.NO_MODEL) { // user based
			oAuthOrgVO = new OAuthOrgVO(OAuthToken.ZIDType.USER, user_zuid, null, null, null, null, model);
			return oAuthOrgVO;
		}
		// Example: in SORG model with orgs 11 and 12 and default 12, the result has default "12",
		// list ["11","12"], app-account default "-1" and an empty app-account list.
		if(sOrgType != -1) {
			List<ServiceOrg> serviceorgDetails = Util.serviceOrgAPI.getServiceOrgs(sOrgType, zuid);
			if(serviceorgDetails != null) {
				ServiceOrg sOrg = Util.serviceOrgAPI.getDefaultServiceOrg(sOrgType, zuid);
				if(sOrg != null) {
					defSorgId = sOrg.getZSOID();
				}
				for(ServiceOrg sorg : serviceorgDetails) {
					sorgids.add(String.valueOf(sorg.getZSOID()));
				}
			}
		}
		
		if(orgType != -1) {
			List<AppAccount> appAccounts = Util.appAccountVOAPI.getAppAccounts(orgType, zuid);
			if(appAccounts != null) {
				// Only a positive default zaaid is kept; zero or negative leaves -1.
				long zaaid = Util.appAccountVOAPI.getDefaultZaaid(orgType, zuid, AccountsConstants.Environment.PRODUCTION.getasInt());
				if(zaaid > 0) {
					defAppAccId = zaaid;
				}
				for(AppAccount appacc : appAccounts) {
					appAccIds.add(String.valueOf(appacc.getZAAID()));
				}
			}
		}
		
		// MULTI fails only when both lists are empty; SORG and APPACC fail when their own list is
		// empty.
		if(model == OAuthOrgVO.ORGModel.MULTI ? (appAccIds.isEmpty() && sorgids.isEmpty()) : (model == OAuthOrgVO.ORGModel.SORG ? sorgids.isEmpty() : (model == OAuthOrgVO.ORGModel.APPACC ? appAccIds.isEmpty() : false))) {
			throw new IAMException(IAMException.IAMErrorCode.Z101,OAuthException.OAuthErrorCode.no_org.name());
		}
		
		oAuthOrgVO = new OAuthOrgVO(OAuthToken.ZIDType.USER, user_zuid, String.valueOf(defSorgId), sorgids, String.valueOf(defAppAccId), appAccIds, model);
		return oAuthOrgVO;
	}

	/**
	 * Returns the one org id an access token acts for in a service, or throws Z101 with no_org or
	 * INVALID_OAUTHTOKEN. Priority: a single matching org row, then the owner id of an org-bound
	 * token, then for a USER token the default or only service org, then the default or only app
	 * account.
	 */
	public String validateTokenForOrgInfo(String oauthToken, String serviceName) throws IAMException
	{
		String cause = null;
		String tokenHash = null;
		if(Util.isValid(oauthToken))
		{
			tokenHash = OAuth2Util.getTokenHash(oauthToken, true);
		}
		else
		{
			throw new IAMException(IAMException.IAMErrorCode.U108);
		}
		try
		{
			Service service = null;
			if((service = Util.SERVICEAPI.getService(serviceName)) == null)
			{
				LOGGER.log(Level.WARNING,"NO such service {0}",serviceName);
				throw new IAMException(IAMException.IAMErrorCode.S101);
			}
			int appAccOrgType = service.getParentAppAccountOrgType();
			int serviceOrgType = service.getParentServiceOrgType();
			Criteria crt = null;
			// use.orginfo.orgtype switches the org-row filter from service name to the service's
			// two parent org types.
			if((Boolean)AccountsConfiguration.getConfigurationTyped("use.orginfo.orgtype",false))
			{
				crt = new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKENORGINFO.ORG_TYPE,Integer.valueOf(serviceOrgType)).or(new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKENORGINFO.ORG_TYPE,Integer.valueOf(appAccOrgType)));
			}
			else
			{
				crt = new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKENORGINFO.SERVICE_NAME,serviceName);
			}
			OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken accesToken = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken) (Object) OAuthResource.getOAuthAccessTokenURI(OAuth2Util.getOAuthGroupForAccessTokenHash(tokenHash),"_@DOUBLE_SLASH@",tokenHash).addSubResource(OAuthResource.RESOURCE.OAUTHACCESSTOKENORGINFO.table(),crt).GET();
			if(accesToken != null)
			{
				long userZuid = Long.parseLong(accesToken.getUserZid());
				// Exactly one matching org row is required; zero or several fall through to the
				// other rules.
				OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo orgInfo = accesToken.getOAuthAccessTokenOrgInfoCount()==1 ? accesToken.getOAuthAccessTokenOrgInfo(0):null;
				if(orgInfo!=null)
				{
					return orgInfo.getZid();
				}
				else if(accesToken.getZidType()!=OAuthToken.ZIDType.USER.getZidTypeAsInt())
				{
					return accesToken.getUserZid();
				}
				else
				{
					if(service.isServiceOrgEnabled())
					{
						List<ServiceOrg> serviceorgDetails = Util.serviceOrgAPI.getServiceOrgs(serviceOrgType, userZuid);
						if(serviceorgDetails!=null)
						{
							// With several service orgs only the default counts, and none set
							// falls on to app accounts; with exactly one, that one is returned;
							// with none, app accounts are tried.
							if(serviceorgDetails.size() > 1)
							{
								ServiceOrg sOrg = Util.serviceOrgAPI.getDefaultServiceOrg(serviceOrgType, userZuid);
								if(sOrg!=null)
									return String.valueOf(sOrg.getZSOID());
							}
							else if(serviceorgDetails.size()==1)
							{
								return String.valueOf(serviceorgDetails.get(0).getZSOID());
							}
						}
					}

					if(service.isAppAccountEnabled())
					{
						List<AppAccount> appAccounts = Util.appAccountVOAPI.getAppAccounts(appAccOrgType, userZuid);
						if(appAccounts!=null)
						{
							// Same rule for app accounts, where a default of -1 means none; e.g.
							// two accounts and no default end in no_org.
							if(appAccounts.size() > 1)
							{
								long zaaid = Util.appAccountVOAPI.getDefaultZaaid(appAccOrgType, userZuid, AccountsConstants.Environment.PRODUCTION.getasInt());
								if(zaaid!=-1)
								{
									return String.valueOf(zaaid);
								}
							}
							else if(appAccounts.size()==1)
							{
								return String.valueOf(appAccounts.get(0).getZAAID());
							}
						}	
					}
				}
				cause = OAuthException.OAuthErrorCode.no_org.name();
			}
			else
			{
				cause = "INVALID_OAUTHTOKEN";
			}
		}
		catch(ResourceException e)
		{
			LOGGER.log(Level.WARNING, "Exception while getting access token from db ", e);
            if (e instanceof IAMException)
            {
                throw (IAMException) e;
            }
			cause = Util.encode(e.getMessage());
		}
		LOGGER.log(Level.WARNING, "CAUSE is {0}, iscTicket is {1}, serviceName is {2}, IP_ADDRESS is {3}", new Object[]{cause, OAuthTokenManager.maskOAuthToken(tokenHash)});
       throw new IAMException(IAMException.IAMErrorCode.Z101,cause);
	}

	/**
	 * Adds scopes to an internal refresh token from a ticket session. The token must be a USER
	 * token; the caller must own it, or the token must carry one org row, the client must allow
	 * other users via INTERNAL_OTHER_USER_ENHANCE_SCOPE, and the caller must be an admin of that
	 * org. Returns true when nothing is missing, otherwise the result of adding the missing
	 * scopes. Non-ticket sessions get false.
	 */
	@Override
	public boolean enhanceUserInternalRefreshTokenScopes(String clientId,String refreshToken,String[] scopes,String serviceName,String ipAddress,String userAgent) throws IAMException
	{
		User user = IAMUtil.getCurrentUser();
		if(user==null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		else if(IAMUtil.getCurrentTokenType()==IAMUtil.TokenType.TICKET)
		{
			OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken token = Util.oAuthInternalAPI.getRefreshToken(OAuth2Util.getOAuthGroupForClientID(clientId),clientId,refreshToken, false);
			if(token==null)
			{
				// An unknown refresh token for this client is OA107.
				throw new IAMException(IAMException.IAMErrorCode.OA107);
			}
			OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo orgInfo = null;
			OAuthToken.ZIDType zidType = OAuthToken.ZIDType.NONE;
			int soidType=-1;
			if(token.getZidType()==OAuthToken.ZIDType.USER.getZidTypeAsInt())
			{
				boolean validToRefresh = false;
				if(token.getUserZid().equalsIgnoreCase(String.valueOf(user.getZUID())))
				{
					validToRefresh = true;
				}
				else if(token.getOAuthRefreshTokenOrgInfoCount()==1)
				{
					// Enhancing another user's token needs the client property set to "true", else
					// OA120.
					if(!"true".equalsIgnoreCase(OAuth2Util.getClientPropertyValue(clientId ,false, AccountsInternalConst.OAuthClientPropertiesConstants.INTERNAL_OTHER_USER_ENHANCE_SCOPE.getOAuthClientProperty())))
					{
						throw new IAMException(IAMException.IAMErrorCode.OA120);
					}
					orgInfo = token.getOAuthRefreshTokenOrgInfo(0);
					zidType = OAuthToken.ZIDType.getzidType(orgInfo.getZidtype());
					switch(zidType)
					{
						case APPACCOUNT:
							// The org type comes from the row when use.orginfo.orgtype is on,
							// otherwise from the row's service name; a row that is neither app
							// account nor service org is Z101.
							soidType = (Boolean)(AccountsConfiguration.getConfigurationTyped("use.orginfo.orgtype",false))?orgInfo.getOrgType():IAMUtil.getAppAccountTypeByServiceName(orgInfo.getServiceName());
							break;
						case SERVICEORG:
							soidType = (Boolean)(AccountsConfiguration.getConfigurationTyped("use.orginfo.orgtype",false))?orgInfo.getOrgType():IAMUtil.getServiceOrgType(orgInfo.getServiceName());
							break;
						default:
							throw new IAMException(IAMException.IAMErrorCode.Z101);
					}
				}
				else
				{
					validToRefresh = false;
					// More than one org row is logged and then refused with ACL01 below; another
					// user's token with no rows is refused the same way.
					if(token.getOAuthRefreshTokenOrgInfoCount()>1)
					{
						LOGGER.log(Level.SEVERE,"Too many org info ",OAuthTokenManager.maskOAuthToken(token.getRefreshToken()));
					}
				}
				try
				{
					// Owners skip the org check; otherwise the org row must exist and
					// isUserAuthorized must pass.
					validToRefresh = validToRefresh ? validToRefresh : orgInfo != null && isUserAuthorized(zidType, soidType, Long.parseLong(orgInfo.getZid()), user.getZUID(),true);
					if(validToRefresh)
					{
						List<OAuthScopeDetails> scopeDetails = OAuthScope.getScopesDetail(scopes,false);
						// A null result from getMissedScopesForUser means the token already holds
						// every requested scope.
						List<OAuthScopeDetails> missedScopes = OAuth2Util.getMissedScopesForUser(scopeDetails,token.getOAuthRefreshTokenScopesList());
						if(missedScopes==null)
						{
							return true;
						}
						// The missing scopes are added under the token's own user, audited as
						// UPDATE_SCOPE_INTERNAL.
						return OAuth2Util.addextraScopesForRefreshToken(clientId, token, missedScopes,null,null, Long.parseLong(token.getUserZid()), ipAddress, userAgent,AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.UPDATE_SCOPE_INTERNAL);
					}
				}
				catch(OAuthException e)
				{
					LOGGER.log(Level.SEVERE,"Exception while adding the refresh token scopes",e);
					throw new IAMException(e.getIAMErrorCode());
				}
				catch(NumberFormatException e)
				{
					LOGGER.log(Level.SEVERE,"Exception while adding the refresh token scopes",e);
					throw new IAMException(IAMException.IAMErrorCode.Z101);
				}
				catch(ResourceException e)
				{
					LOGGER.log(Level.SEVERE,"Exception while adding the refresh token scopes",e);
					throw new IAMException(IAMException.IAMErrorCode.Z101);
				}
			}
			else
			{
				throw new IAMException(IAMException.IAMErrorCode.Z101);	
			}
			// Reached when neither ownership nor org authorization applies.
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		return false;
	}

    /**
     * Adds scopes to an internal org refresh token from a ticket session. The token must exist for
     * the client and belong to zid, its ZIDType must be an org type (else Z101), and the caller
     * must be an admin of that org of type soidType. An unknown or mismatched token is OA107.
     * Returns true when no scopes are missing.
     */
    @Override
    public boolean enhanceOrgInternalRefreshTokenScopes(String clientId, String refreshToken, int soidType, long zid, String[] scopes, String serviceName, String ipAddress, String userAgent) throws IAMException
    {
    	User user = IAMUtil.getCurrentUser();
    	if(user==null)
	{
		throw new IAMException(IAMException.IAMErrorCode.U101);
	}
    	else if(IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.TICKET)
    	{
    		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken token = Util.oAuthInternalAPI.getRefreshToken(OAuth2Util.getOAuthGroupForClientID(clientId),clientId,refreshToken, false);
    		if (token != null && token.getUserZid().equalsIgnoreCase(String.valueOf(zid)))
    		{
    			OAuthToken.ZIDType	zidType = OAuthToken.ZIDType.getzidType(token.getZidType());
    			if(zidType.isOrgZidType())
    			{
    				boolean validToRefresh = false;	
    				try
		    		{
    					validToRefresh = isUserAuthorized(zidType, soidType, Long.parseLong(token.getUserZid()), user.getZUID(),true);
    					if(!validToRefresh)
    					{
    						return false;
    					}
    					List<OAuthScopeDetails> scopeDetails = OAuthScope.getScopesDetail(scopes,false);
						List<OAuthScopeDetails> missedScopes = OAuth2Util.getMissedScopesForUser(scopeDetails,token.getOAuthRefreshTokenScopesList());
    					if(missedScopes==null)
    					{
    						return true;
    					}
    					return OAuth2Util.addextraScopesForRefreshToken(clientId, token, missedScopes,null,null, Long.parseLong(token.getUserZid()), ipAddress, userAgent,AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.UPDATE_SCOPE_INTERNAL);
    				}
    				catch(OAuthException e)
    				{
    					LOGGER.log(Level.SEVERE,"Exception while adding the refresh token scopes",e);
    					throw new IAMException(e.getIAMErrorCode());
    				}
    				catch(IAMException e)
    				{
    					LOGGER.log(Level.SEVERE,"Exception while adding the refresh token scopes",e);
    					throw e;
    				}
    				catch(ResourceException e)
    				{
    					LOGGER.log(Level.SEVERE,"Exception while adding the refresh token scopes",e);
    					throw new IAMException(IAMException.IAMErrorCode.Z101);
    				}
    			}
    			throw new IAMException(IAMException.IAMErrorCode.Z101);
    		}
    		else
    		{
    			throw new IAMException(IAMException.IAMErrorCode.OA107);
    		}
    	}
    	return false;
    }

	/**
	 * Issues a user refresh token for another user zuid on behalf of the ticket user, who must
	 * differ from zuid, else A101. The client must be USER_INTERNAL. The token is created with
	 * status 3, audited as INACTIVE_REFRESH_TOKEN, the cross-org mail helper is called, and the
	 * token is returned under "refreshToken".
	 */
	public VOMap<String> generateCrossUserOAuthRefreshTokenbyTicket(String clientId, long zuid,String[] scopes, String serviceName,String handshakeId,String ipAddress,String userAgent) throws IAMException
    {
    	User invitedUser = IAMUtil.getCurrentUser();
    	if(invitedUser.getZUID() == zuid)
    	{
    		throw new IAMException(IAMException.IAMErrorCode.A101);
    	}
    	IAMUtil.TokenType tokenType = IAMUtil.getCurrentTokenType();
    	if(tokenType==IAMUtil.TokenType.TICKET)
    	{
    		try
    		{
    			OAuthResourceProto.OAuthAppGroup.OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId),clientId,false);
    			if(client==null || client.getClientType()!=AccountsInternalConst.OAuthConstants.OAuthClientType.USER_INTERNAL.getType())
    			{
    				throw new OAuthException(OAuthException.OAuthErrorCode.invalid_client);
    			}
				User user = Util.USERAPI.getUser(zuid);
    			String refreshToken = OAuth2Util.generateUserInternalRefreshToken(user,client,-1l, OAuthToken.ZIDType.USER, 0, scopes,handshakeId,ipAddress,userAgent, 3,AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.INACTIVE_REFRESH_TOKEN);
    			OAuth2Util.sendMailForCrossOrg(refreshToken,handshakeId, invitedUser, user.getZUID(), serviceName, client, OAuthToken.ZIDType.USER, 0,-1L);
    			VOMap<String> tokenDetails = new VOMap<String>();
                tokenDetails.put("refreshToken", refreshToken);
                return tokenDetails;
    		}
    		catch(ResourceException e)
    		{
    			LOGGER.log(Level.SEVERE,"Exception while creating refreshtoken ",e);
    			throw new IAMException(IAMException.IAMErrorCode.Z101);
    		}
    		catch(OAuthException e)
		{
    			LOGGER.log(Level.SEVERE,"Exception while creating refreshtoken ",e);
    			throw new IAMException(e.getIAMErrorCode());
    		}
    	}
    	throw new IAMException(IAMException.IAMErrorCode.U107);
 }

 	/**
 	 * Issues an OEmbed access token from an OAuth token session of the same user. The calling
 	 * token's client must have OEMBED_CONFIGURED_CLIENT set to "true", the target client must be
 	 * INTERNAL_OEMBED_CLIENT, and scopes are parsed as OEMBED scopes. Every case that does not
 	 * return a token, including a different user or a non-OAuth session, ends in U108.
 	 */
 	public String generateOEmbedAccessToken(String clientId, long userZuid, String[] scopes, String ipAddress, String userAgent) throws IAMException
 	{
 		User invitedUser = IAMUtil.getCurrentUser();
 		if(invitedUser.getZUID() == userZuid)
    	{
 			IAMUtil.TokenType tokenType = IAMUtil.getCurrentTokenType();
 			if(tokenType==IAMUtil.TokenType.OAUTHTOKEN)
    		{
 				OAuthToken token = AccountsUtil.getCurrentOAuthToken();
 				if(token!=null)
    			{
 					String clientZid =token.getClientZID();
					try
	    			{
	    				String  oembedConfigured = OAuth2Util.getClientPropertyValue(clientZid,true,AccountsInternalConst.OAuthClientPropertiesConstants.OEMBED_CONFIGURED_CLIENT.getOAuthClientProperty());
	 					if ("true".equalsIgnoreCase(oembedConfigured))
	 					{
		 					OAuthResourceProto.OAuthAppGroup.OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId,false);
		 		    		if (client == null || client.getClientType()!=AccountsInternalConst.OAuthConstants.OAuthClientType.INTERNAL_OEMBED_CLIENT.getType())
		 		    		{
		 		    			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_client);
		 		    		}
		 		    		List<ScopeDetails> scopeDetails = OAuthScope.getasScopeDetails(OAuthScope.getScopesDetail(scopes,false, AccountsInternalConst.ScopeType.OEMBED));
		 		    		return OAuthDBUtil.generateAccessToken(scopeDetails,IAMUtil.getCurrentUser(),client,null,ipAddress,userAgent,clientZid,AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.GENERATE_OEMBED_ACCESS_TOKEN);
	 					}
	    			}
	    			catch(OAuthException e)
	    			{    				
	    				// OAuth errors carrying an IAM code keep it; the rest are logged and
	    				// become Z101.
	    				if(e.getIAMErrorCode()!=null)
	    				{
	    					throw new IAMException(e.getIAMErrorCode());
	    				}
	    				LOGGER.log(Level.WARNING,"OAuth Exception",e);
	    				throw new IAMException(IAMException.IAMErrorCode.Z101);
	    			}
	    			catch(ResourceException e)
	    			{
	    				LOGGER.log(Level.WARNING,"Resource Exception ",e);
	    				com.zoho.accounts.internal.util.Util.throwIAMException(e);
	    			}
    			}
 			}
 		}
 		throw new IAMException(IAMException.IAMErrorCode.U108);
 	}

	/**
	 * Handles a pending cross-org or cross-user invitation digest for userZuid with this handshake
	 * id. Operation 0 deletes the digest; 1 resends the invitation mail; any other value, or no
	 * matching digest, does nothing. It returns null on success. The caller must hold a ticket and
	 * must not be the invited user.
	 */
	public String updateCrossOrgRequest(String clientId, String userZuid, String handshakeId, int operation, OAuthToken.ZIDType zidType, String ipAddress,String userAgent) throws IAMException
	{
		User user = IAMUtil.getCurrentUser();
		if(user==null || userZuid.equalsIgnoreCase(user.getZuid()))
		{
			throw new IAMException(IAMException.IAMErrorCode.A101);
		}
		IAMUtil.TokenType tokenType = IAMUtil.getCurrentTokenType();
		if(tokenType!=IAMUtil.TokenType.TICKET)
		{
			throw new IAMException(IAMException.IAMErrorCode.U108);
		}
		String digestType = AccountsConstants.DigestType.CROSS_ORG_OAUTH_INVITATION.dbValue();
		SendMail.MailType mailType = SendMail.MailType.CROSS_ORG_INVITATION;
		// The USER ZIDType switches to the cross-user digest type and mail template; every other
		// type uses the cross-org ones.
		if(zidType==OAuthToken.ZIDType.USER)
		{
			digestType = AccountsConstants.DigestType.CROSS_USER_OAUTH_INVITATION.dbValue();
			mailType = SendMail.MailType.CROSS_USER_INVITATION;
		}
		Criteria crt = new Criteria(Accounts.RESOURCE.DIGEST.ZID,userZuid);
		crt.and(new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE,digestType));
		// The handshake id is matched against the digest's EMAIL_ID column.
		crt.and(new Criteria(Accounts.RESOURCE.DIGEST.EMAIL_ID,handshakeId));
		try
		{
			AccountsProto.Account.Digest digest = Accounts.getDigestURI("system").getQueryString().setCriteria(crt).build().GET(); 
			if(digest!=null)
			{
				if(operation==0)
				{
					Accounts.getDigestURI("system",digest.getDigest()).addHeader("X-Ignore-Handler", "true").DELETE();		
				}
				else if(operation==1)
				{ 
					// The stored digest is decrypted back to its real value and URL-encoded into
					// the invitation link, together with the ZIDType as an int.
					String realdigest = CryptoUtil.EARDecryptWithBackwardCompatibility("iamsecret",digest.getDigest(),true);
					String url = Util.getIAMURL()+"/oauth/crossorg/invitation?DIGEST="+Util.encode(realdigest)+"&zidType="+zidType.getZidTypeAsInt();
					JSONObject argsdata = new JSONObject(digest.getArgsData());
					JSONObject dataJSON = new JSONObject();
					User contactedUser = Util.USERAPI.getUser(Long.valueOf(userZuid).longValue());
					dataJSON.put("INVITED_DISPLAY_NAME", user.getDisplayName());
					dataJSON.put("CONTACTED_USER_NAME",contactedUser.getDisplayName());
					dataJSON.put("INVITED_CONTACT_EMAIL", user.getContactEmail());
					dataJSON.put("FROM_SER",Util.isValid(Util.getCurrentService().getDisplayName())?Util.getCurrentService().getDisplayName():Util.getCurrentService().getServiceName());
					// integrationService from the digest's args data names the target service; an
					// unknown one is shown as a fixed default service name.
					Service service = Util.SERVICEAPI.getService(argsdata.getString("integrationService"));
					String toService = service!=null?Util.isValid(service.getDisplayName())?service.getDisplayName():service.getServiceName():"AaaServer";
					dataJSON.put("TO_SER", toService);
					dataJSON.put("DIGEST_URL", url);
					dataJSON.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome()+File.separator+".."+File.separator+"images");
					dataJSON.put("ABUSE_EMAIL", AccountsConfiguration.getConfiguration("abuse.emailid", "abuse@accounts.example"));
					SendMail sendMail = SendMail.getNewInstance(mailType,contactedUser.getContactEmail(),dataJSON);
					// The mail language follows the inviting user, not the recipient.
					sendMail.setLanguage(user.getLanguage());
					sendMail.send();
				}
			}
		}
		catch(ResourceException e)
		{
			LOGGER.log(Level.WARNING,"Resource Exception ",e);
			com.zoho.accounts.internal.util.Util.throwIAMException(e);
		}
		catch(Exception e)
		{
			// Any other failure, such as a JSON or decryption error, becomes Z101.
			LOGGER.log(Level.WARNING,"Exception ",e);
			throw new IAMException(IAMException.IAMErrorCode.Z101);
		}
		return null;
		
	}
	
	/**
	 * Reports the verification mode for a user at an IP and device token. Mismatch modes return
	 * null; NO_RESTRICTION, ORG_IP_ADDRESS, IP_ADDRESS and CLIENT_WHITELISTED all collapse to
	 * "IP_ADDRESS"; every other mode, including ones that carry an error code, is returned by name
	 * after logging.
	 */
	public String validateRequestForAccess(String oauthToken, String zuid, String mdmToken, String ipAddress) throws IAMException
	{
		try
		{
			DeviceVerificationMode vMode = null;
			User user = Util.USERAPI.getUserFromZUID(zuid);
			
			if((vMode = IAMUtil.getUserVerificationMode(user, ipAddress, mdmToken)) == DeviceVerificationMode.USER_IP_ADDRESS_MISMATCH ||
					vMode == DeviceVerificationMode.USER_GEO_LOCATION_MIS_MATCH)
			{
				LOGGER.log(Level.INFO, "Ip restriction enabled for the zuid {0}, ip Address {1}, mdmToken {2}", new Object[]{ zuid, ipAddress, mdmToken });
				return null;
			}
			if(vMode.getIAMErrorCode() != null)
			{				
				LOGGER.log(Level.INFO,"verification Mode Failed for zuid {0}, mdmToken {1}", new Object[]{zuid, mdmToken});				
			}
			switch(vMode)
			{
				case NO_RESTRICTION:
                case ORG_IP_ADDRESS:
                case IP_ADDRESS:
                case CLIENT_WHITELISTED:
                	return DeviceVerificationMode.IP_ADDRESS.name();
				default: return vMode.name();
			}
		}
		catch(IAMException e) {
			LOGGER.log(Level.INFO, "ip Address {0} zuid {1}", new Object[]{ ipAddress, zuid });
			throw e;
		}
	}
	
	/**
	 * Returns the issuer's public key for a key id. Issuers with a registry instance are served
	 * from it, null for an unknown kid; others are fetched from the issuer on each call and looked
	 * up by kid.
	 */
	public JWPublicKey getPublicKey(String issuer, String kid) throws IAMException {
		
		JWKeysRegistry instance = JWKeysRegistry.getInstance(issuer, true);
		
		if(instance == null)
		{
			Map<String, JWPublicKey> keys = JWKeysRegistry.fetchPublicKeyFromIssuer(issuer);
			return keys.get(kid);
		}
		
		JWPublicKey pubKey = instance.getPublicKey(kid);
		if(pubKey == null)
		{
			LOGGER.log(Level.INFO, "no such public key in DB");
			return null;
		}
		
		return pubKey;
	}
	
	/**
	 * Describes the default scopes of an INTERNAL client grouped by service, as {service:
	 * {"DisplayName": ..., "Description": ...}}, the display name falling back to the service
	 * name. Descriptions use JSONObject.accumulate, so one stays a string and a second turns it
	 * into an array. Scopes without a description are skipped; no default scopes gives null; other
	 * clients throw invalid_client's IAM code.
	 */
	public JSONObject getScopeDescriptions(String clientId) throws IAMException 
	{			
		try
		{
			OAuthClient client = null;
			client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId),clientId, false);
			if(client == null || !OAuthClientCategory.getOAuthClientCategory(client.getClientType()).equals(OAuthClientCategory.INTERNAL)) {
				throw new OAuthException(OAuthException.OAuthErrorCode.invalid_client);
			}
			
			OAuthDefaultScope defaultScopes = new OAuthDefaultScope(client.getOAuthClientScopesList());
			
			String[] scopes = defaultScopes != null ? defaultScopes.getDefaultScopes():null;
			if(scopes == null)
			{
				return null;
			}
			List<String> scopeDesc;
			
			JSONObject scopeDescriptions = new JSONObject(); 
			List<OAuthScopeDetails> scopeDetails = OAuthScope.getScopesDetail(scopes, OAuthConstants.OAuthClientType.getClienType(client.getClientType()).isApiKeyBased());
			
			for(OAuthScopeDetails scopeDetail : scopeDetails)
			{
				scopeDesc = scopeDetail.getDescription(IAMUtil.getCurrentRequest());
				if(scopeDesc == null)
				{
					continue;
				}
				String servicename = scopeDetail.getAppName();
				
				if(scopeDescriptions.has(servicename))
				{	
					for(String sd : scopeDesc){
						scopeDescriptions.getJSONObject(servicename).accumulate("Description", sd);
					}
					continue;
				}
				
				String displayName;
				Service app = Util.SERVICEAPI.getService(servicename);
				displayName = (Util.isValid(app.getDisplayName()))?app.getDisplayName():servicename;
				JSONObject servicejson = new JSONObject(); 
									
				servicejson.put("DisplayName", displayName);
				for(String sd : scopeDesc){
					servicejson.accumulate("Description", sd);
				}
				scopeDescriptions.put(servicename, servicejson);
				
			}
			return scopeDescriptions;
		}
		catch(IAMException ex)
		{
			LOGGER.log(Level.WARNING, "Exception occured while fetching scope descriptions: {0}", new Object[]{ex});
			throw ex;
		}
		catch (OAuthException e)
		{
			throw new IAMException(e.getIAMErrorCode());
		}
	}

	/**
	 * Validates an access token with no service, scope or IP context. When
	 * new.token.validation.enabled is true the validator framework does the work; otherwise the
	 * legacy path loads the record, rejects expired tokens, applies client IP rules without an IP,
	 * adds JavaScript domains and checks the owner. No audit entry is written on either path.
	 * Failures map invalid_code to OA107 and other OAuth errors to Z101.
	 */
	@Override
	public OAuthToken validateOAuthToken(String oauthToken) throws IAMException 
	{
		if( (boolean) AccountsConfiguration.getConfigurationTyped("new.token.validation.enabled", false)) {
			
			try {
			   AbstractOAuthTokenValidator validator = OAuthTokenValidatorHelper.getValidator(null, oauthToken, null);
			   
			   validator.setLogsThreadLocal();
			   
			   validator.validateTokenDetails();
			   
			   return validator.constructOAuthToken();			
				
			}catch(Exception e) {
				// Failures clear the logged user info and log two digests of the token hash
				// instead of the token; a failure while logging is ignored.
				LogsThreadLocal.encryptAndSetUserInfo(oauthToken, "" , "");
				try {
					String tokenHash = OAuth2Util.getTokenHash(oauthToken, false);
					LOGGER.log(Level.WARNING, "@ sha512 oauthToken is {0}, md5 oauthToken is {1}, Exception {2}", new Object[]{CodecUtil.sha512Hex(tokenHash), CodecUtil.md5(tokenHash), e});
				}catch(Exception e1) {
				}
				
				if(e instanceof IAMException) {
					throw (IAMException)e;
				}else if(e instanceof OAuthException) {
					OAuthException exp = (OAuthException)e;
					if(exp.getErrorCode() == OAuthException.OAuthErrorCode.invalid_code) {
						throw new IAMException(IAMException.IAMErrorCode.OA107);
					}
					else if(exp.getSecurityErrorCode() != null){
						throw new IAMException(IAMException.IAMErrorCode.Z101, Util.encode(exp.getSecurityErrorCode()));
					}
					else {
						throw new IAMException(IAMException.IAMErrorCode.Z101, Util.encode(exp.getErrorCode().name()));						
					}
				}else {
					throw new IAMException(IAMException.IAMErrorCode.Z101, Util.encode(e.getMessage()));
				}
				
			}
			
		}else {			
			String tokenHash = OAuth2Util.getTokenHash(oauthToken, false);
			if(!Util.isValid(tokenHash)) {
				throw new IAMException(IAMException.IAMErrorCode.OA107);
			}
			
			OAuthClient client = null;
			OAuthAccessToken oauthTokenObj = null;
			try
			{
				
				// The record comes from OAuthDBUtil rather than fetchOAuthToken, so the expiry
				// rule is applied here: a token whose expiry is not -1 and already past is
				// deleted, a failed delete only logged, and refused as OA107.
				client = OAuthDBUtil.getOAuthClientDetails(tokenHash);
				oauthTokenObj = client.getOAuthAccessTokenList().get(0);
				
				Long zid = IAMUtil.getLong(oauthTokenObj.getUserZid());
				ZIDType zidType = ZIDType.getzidType(oauthTokenObj.getZidType());
				int orgType = 0;
				
				if(!client.getOAuthRefreshTokenList().isEmpty())
				{
					orgType = client.getOAuthRefreshToken(0).getOrgType();
				}
				OAuthToken validatedToken = new OAuthToken(zidType, oauthTokenObj.getUserZid(), client.getClientZid(),
						client.getClientId(), client.getClientName(), oauthToken, oauthTokenObj.getExpiryTime(), client.getClientType(),
						oauthTokenObj.getRefreshToken(), orgType, client.getCreatedTime());
				if(validatedToken != null && validatedToken.getExpiryTime() != -1)
				{
					if(validatedToken.getExpiryTime() < System.currentTimeMillis())
					{
						try
						{
							OAuthResource.getOAuthAccessTokenURI(client.getParent().getOauthAppGroupId(), 
									client.getClientId(), client.getOAuthAccessToken(0).getAccessToken()).DELETE();
						}
						catch(Exception e)
						{
							LOGGER.log(Level.WARNING, "Exception while deleting auth token ", e);
						}
						throw new IAMException(IAMException.IAMErrorCode.OA107);				
					}
				}
				
				LogsThreadLocal.setOAuthClientZID(client.getClientZid());
				// A null IP is passed, so client IP rules see no request address.
				OAuth2Util.validateAndSetClientAccessIptoToken(validatedToken, client, null);
						
				OAuthClientCategory clientCategory = validatedToken.getClientCategory();
				
				if( (clientCategory.isJSBased() || clientCategory.isJSDynamicUriBased()) && client.getOAuthJavaScriptDomainsCount() > 0 ) {
					List<String> jsDomains = new ArrayList<String>();
					for(OAuthJavaScriptDomains d : client.getOAuthJavaScriptDomainsList()) {
						jsDomains.add(d.getDomain());
                    }
					validatedToken.setTrustedJSDomains(jsDomains);
				}
				
				switch (zidType) 
				{
	                case USER:
	                	// The two-argument validateUser applies account, portal and whitelist
	                	// checks without device or IP rules.
	                	validatedToken = validateUser(validatedToken.getUserZID(),validatedToken);
	                	
	                	// Mobile-app clients also get the app's service and package name when the
	                	// mobile SSO registry knows the client.
	                	if(clientCategory == AccountsConstants.OAuthClientCategory.MOBILE_APP) {
	                		
	                		OAuthMobileDetails mobileDetails = OAuthMobileSSOUtil.getAppDetails(client.getClientId());       
	                		if(mobileDetails != null)
	                		{
	                			validatedToken.setServiceName(mobileDetails.getAppService());
	                			validatedToken.setPackageName(mobileDetails.getDevice().getPackageName());
	                		}            		
	                	}
	                	LogsThreadLocal.encryptAndSetUserInfo(oauthToken, validatedToken.getUserZID(), validatedToken.getUser().getZoid());
	                	break;
	                	
	                case APPACCOUNT:
						validatedToken = validateAppAccount(zid, orgType, validatedToken);
						LogsThreadLocal.encryptAndSetUserInfo(oauthToken, validatedToken.getAppAccount().getZaaid(), String.valueOf(validatedToken.getAppAccount().getZOID()));
	                	break;
	                	
	                case SERVICEORG:
						validatedToken = validateServiceOrg(zid, orgType, validatedToken);
						LogsThreadLocal.encryptAndSetUserInfo(oauthToken, validatedToken.getServiceOrg().getZsoid(), String.valueOf(validatedToken.getServiceOrg().getOrgType()));
						break;
					default:
						break;
				}
				// Validated time is set after the owner checks here, since no audit follows.
				validatedToken.setValidatedTime(System.currentTimeMillis());
				return validatedToken;
			} 
			catch (Exception e) 
			{					
				LogsThreadLocal.encryptAndSetUserInfo(oauthToken, "", "");
				try {					
					LOGGER.log(Level.WARNING, "@ sha512 oauthToken is {0}, md5 oauthToken is {1}, Exception {2}", new Object[]{CodecUtil.sha512Hex(tokenHash), CodecUtil.md5(tokenHash), e});
				}catch(Exception e1) {
				}
				if(e instanceof IAMException) {
					throw (IAMException)e;
				}else if(e instanceof OAuthException) {
					OAuthException exp = (OAuthException)e;
					if(exp.getErrorCode() == OAuthException.OAuthErrorCode.invalid_code) {
						throw new IAMException(IAMException.IAMErrorCode.OA107);
					}
					else if(exp.getSecurityErrorCode() != null){
						throw new IAMException(IAMException.IAMErrorCode.Z101, Util.encode(exp.getSecurityErrorCode()));
					}
					else {
						throw new IAMException(IAMException.IAMErrorCode.Z101, Util.encode(exp.getErrorCode().name()));					
					}
				}else {
					throw new IAMException(IAMException.IAMErrorCode.Z101, Util.encode(e.getMessage()));
				}
			}
		}
	}

	/**
	 * Lighter USER check for validateOAuthToken and validateAPIKey. Missing or closed users give
	 * U101, users OAuth2Util.isActiveUser rejects for this client type give U120, internal clients
	 * without ISC auth give U121, and portal users outside the current portal give JR105.
	 * Whitelisting matches the five-argument version, but the verification mode is computed
	 * without IP or device and its error codes are not thrown; no user-service audit is queued.
	 */
	private OAuthToken validateUser(String zuid, OAuthToken validatedToken)
			throws IAMException {
		User user = null;
		
		OAuthConstants.OAuthClientType clientType = OAuthConstants.OAuthClientType.getClienType(validatedToken.getClientType());
		boolean isInternalClient = clientType.isInternalMobileClient() || OAuthConstants.OAuthClientType.getClienType(validatedToken.getClientType()).getIsInternal();
		boolean isIntegrationBasedClient = clientType.isIntegrationBasedClient();
		if(((user = Util.USERAPI.getUserFromZUID(zuid)) != null) && !user.isClosed())
		{
			if(OAuth2Util.isActiveUser(user, clientType.getType())){
				if(isInternalClient ? !Util.isISCAuthAllowedUser(user, false) : user.isClosed())
				{
					throw new IAMException(IAMException.IAMErrorCode.U121);
				}
				
				if(user.isClientPortalUser()) {
					String currentPortalZAID = ClientPortalUtil.getPortalZAIDfromThreadLocal();
					if(!IAMUtil.isUserInCurrentPortal(user, currentPortalZAID)) {
						throw new IAMException(IAMException.IAMErrorCode.JR105);
					}
				}
				
				// The user is attached before the whitelist step, so it is already set if CWL001
				// follows.
				validatedToken.setUser(user);
				
				if(!isIntegrationBasedClient) {
					ClientWhiteListedType wlType = ClientWhiteListedType.NONE;
					if(OAuthConstants.OAuthClientType.isExternalClinetType(validatedToken.getClientType()) || clientType.isApiKeyBased()) {
						wlType = OAuth2Util.getClientWhiteListedType(user.getZaid(), validatedToken.getUserZID(), validatedToken.getClientZID());	
					}
					if(wlType == ClientWhiteListedType.WHITELISTED && clientType != OAuthConstants.OAuthClientType.EXTERNA_USER && clientType != OAuthConstants.OAuthClientType.INTERNAL_API_TOKEN) {
						wlType = ClientWhiteListedType.NONE;
					}
					switch (wlType) {  
						case WHITELISTED:
							validatedToken.setClientWhitelisted(true);
							validatedToken.setvMode(DeviceVerificationMode.CLIENT_WHITELISTED);
							break;
						case PERMANENTLY_RESTRICTED:
						case TEMPORARY_RESTRICTED:
							throw new IAMException(IAMException.IAMErrorCode.CWL001);  
						case NONE:
							// In the routing-policy flow nothing is checked and no mode is set for
							// non-whitelisted clients.
							boolean isNewFlow = "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue()) && "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_OAUTH_FLOW.getValue());
							if(!isNewFlow) {
								DeviceVerificationMode vMode = OAuth2Util.getVerificationMode(user, "");
								switch (vMode) {
									case AUTHORIZEDDEVICE:
									case ORG_IP_AUTHORIZEDDEVICE:
										// authorized-device modes are passed on as the token's verification mode
										break;
									case NO_RESTRICTION:
										validatedToken.setClientWhitelisted(true);
										break;
									default:
										break;
								}
								// The computed mode is stored as is, including modes the
								// five-argument version would reject.
								validatedToken.setvMode(vMode);		
							}	    					
							break;
						default:
							break;
					}
				}else {
					validatedToken.setvMode(DeviceVerificationMode.NO_RESTRICTION);
				}
				
				
				// Same org attachment as the five-argument version: none for ZOID -1, no policy on
				// the portal server.
				if(user.getZOID() != -1)
				{
					validatedToken.setOrg(Util.ORGAPI.getOrg(user.getZOID()));
					if(!ClientPortalUtil.isClientServer()){
						validatedToken.setOrgPolicy(Util.ORGAPI.getOrgPolicy(user.getZOID()));
					}
				}
				return validatedToken;
			}
			throw new IAMException(IAMException.IAMErrorCode.U120);
					
		}
		throw new IAMException(IAMException.IAMErrorCode.U101);
	}
	
	/**
	 * Passes a null device id.
	 */
	@Override
	public OAuthTokenForService validateOAuthTokenForService(String oauthToken, String clientZid, String serviceName,
			String ipaddress, String userAgent, DeviceVerificationMode vMode) throws IAMException 
	{
		return validateOAuthTokenForService(oauthToken, clientZid, serviceName, ipaddress, userAgent, vMode, null);
	}
	
	/**
	 * Leaves out scope VOs.
	 */
	@Override
	public OAuthTokenForService validateOAuthTokenForService(String oauthToken, String clientZid, String serviceName,
			String ipaddress, String userAgent, DeviceVerificationMode vMode, String deviceId) throws IAMException 
	{
		return validateOAuthTokenForService(oauthToken, clientZid, serviceName, ipaddress, userAgent, vMode, deviceId, false);
	}

	/**
	 * Audited entry without protos.
	 */
	@Override
	public OAuthTokenForService validateOAuthTokenForService(String oauthToken, String clientZid, String serviceName,
			String ipaddress, String userAgent, DeviceVerificationMode vMode, String deviceId, boolean needScopeVO) throws IAMException 
	{
		return  validateOAuthTokenForServiceInternal(oauthToken, clientZid, serviceName, ipaddress, userAgent, vMode, deviceId, needScopeVO, true,  false);
	}

	/**
	 * Unaudited entry without protos.
	 */
	@Override
	public OAuthTokenForService validateOAuthTokenForServiceV1(String oauthToken, String clientZid, String serviceName,
			String ipaddress, String userAgent, DeviceVerificationMode vMode, String deviceId, boolean needScopeVO)
			throws IAMException {
		
		return validateOAuthTokenForServiceV1(oauthToken, clientZid, serviceName, ipaddress, userAgent, vMode, deviceId, needScopeVO, false);
	}

	
	/**
	 * Unaudited entry that can ask for protos.
	 */
	public OAuthTokenForService validateOAuthTokenForServiceV1(String oauthToken, String clientZid, String serviceName,
			String ipaddress, String userAgent, DeviceVerificationMode vMode, String deviceId, boolean needScopeVO,  boolean needProto) throws IAMException 
	{
		return  validateOAuthTokenForServiceInternal(oauthToken, clientZid, serviceName, ipaddress, userAgent, vMode, deviceId, needScopeVO, false,  needProto);
	}

	/**
	 * Service view of an access token with optional VO and proto lists and an optional audit. The
	 * legacy path checks the hash (OA107), the audit IP and the service (S101), fetches the record
	 * under clientZid, and delegates to getServiceRelatedInfoFromOAuthToken with logging on;
	 * validateUser is not called. The audit records the caller-supplied verification mode and
	 * device id. Errors map as in validateOAuthToken.
	 */
	private OAuthTokenForService validateOAuthTokenForServiceInternal(String oauthToken, String clientZid, String serviceName, String ipaddress, String userAgent, DeviceVerificationMode vMode, String deviceId, boolean needScopeVO, boolean doAudit, boolean needProto) throws IAMException {
		// Delegate to the validator framework when the new validation flow is enabled
		if((boolean) AccountsConfiguration.getConfigurationTyped("new.token.validation.enabled", false)) {
			try {
				AbstractOAuthTokenValidator validator = OAuthTokenValidatorHelper.getValidator(clientZid, oauthToken, serviceName);
				validator.setLogsThreadLocal();
				validator.validateTokenForService();
				return validator.constructOAuthTokenForService();
			}catch(Exception e) {
				LogsThreadLocal.encryptAndSetUserInfo(oauthToken, "", "");
				try {
					String tokenHash = OAuth2Util.getTokenHash(oauthToken,false); 
					String sha512oauthToken = CodecUtil.sha512Hex(tokenHash);
					String md5oauthToken = CodecUtil.md5(tokenHash);
					LOGGER.log(Level.WARNING, "@ sha512oauthToken is {0}, md5oauthToken is {1},  Exception {2}", new Object[]{sha512oauthToken, md5oauthToken, e});
				}catch(Exception ex) {}
				if(e instanceof IAMException) {
					throw (IAMException)e;
				}else if(e instanceof OAuthException) {
					OAuthException exp = (OAuthException)e;
					if(exp.getErrorCode() == OAuthException.OAuthErrorCode.invalid_code) {
						throw new IAMException(IAMErrorCode.OA107);
					}else if(exp.getSecurityErrorCode()!=null) {
						throw new IAMException(IAMErrorCode.Z101,Util.encode(exp.getSecurityErrorCode()));
					}
					throw new IAMException(IAMErrorCode.Z101,Util.encode(exp.getErrorCode().name()));
				}
				throw new IAMException(IAMErrorCode.Z101,Util.encode(e.getMessage()));
			} 
		}
		Service service = null;

		String tokenHash = OAuth2Util.getTokenHash(oauthToken,true); 
		if(!IAMUtil.isValid(tokenHash)) {
			throw new IAMException(IAMErrorCode.OA107);
		}
		OAuthClient client = null;
		try {
			OAuth2Util.isValidIPforOAuthAudit(ipaddress);

			if((service = Util.SERVICEAPI.getService(serviceName)) == null) {
				throw new IAMException(IAMErrorCode.S101);
			}

			LogsThreadLocal.setOAuthClientZID(clientZid);
			client = fetchOAuthToken(clientZid, tokenHash, serviceName);

			OAuthAccessToken accTok = client.getOAuthAccessToken(0);
			OAuthTokenForService tokenForService =  getServiceRelatedInfoFromOAuthToken(oauthToken, accTok, service, true,  ipaddress, needScopeVO, needProto);
			OAuthToken.ZIDType zidType = OAuthToken.ZIDType.getzidType(accTok.getZidType());
			String zaid = null;
			// The account id is resolved only for USER tokens; org-bound tokens audit with null.
			if(zidType == OAuthToken.ZIDType.USER) {
				zaid = RestProtoUtil.getZAIDFromZUID(accTok.getUserZid());
			}
			if(doAudit) {
				OAuth2Util.auditOAuthValidate(serviceName, clientZid, client.getClientType(), accTok.getUserZid(), zaid, ipaddress, tokenHash, accTok.getRefreshToken(), userAgent, System.currentTimeMillis(), ClientPortalUtil.isClientServer(), OAuthAuditOpeation.VALIADTE_ACCESS, zidType.isOrgZidType(), vMode, deviceId);
			}
			return tokenForService;
		}
		catch(Exception e) {
			LogsThreadLocal.encryptAndSetUserInfo(oauthToken, "", "");
			try {
				String sha512oauthToken = CodecUtil.sha512Hex(tokenHash);
				String md5oauthToken = CodecUtil.md5(tokenHash);
				LOGGER.log(Level.WARNING, "@ sha512oauthToken is {0}, md5oauthToken is {1},  Exception {2}", new Object[]{sha512oauthToken, md5oauthToken, e});
			}catch(Exception ex) {
			
			}
			if(e instanceof IAMException) {
				throw (IAMException)e;
			}else if(e instanceof OAuthException) {
				OAuthException exp = (OAuthException)e;
				if(exp.getErrorCode() == OAuthException.OAuthErrorCode.invalid_code) {
					throw new IAMException(IAMErrorCode.OA107);
				}else if(exp.getSecurityErrorCode()!=null) {
					throw new IAMException(IAMErrorCode.Z101,Util.encode(exp.getSecurityErrorCode()));
				}
				throw new IAMException(IAMErrorCode.Z101,Util.encode(exp.getErrorCode().name()));
			}
			throw new IAMException(IAMErrorCode.Z101,Util.encode(e.getMessage()));
		} 
	}

	/**
	 * Validates an API key with no service or scope: builds an OAuthToken with no expiry, then
	 * checks the owner by ZIDType with the lighter validateUser. No audit entry is written, though
	 * the last-audited time is set. The record comes from OAuthKeyUtil.getOAuthApiClientDetails,
	 * not fetchAPIToken.
	 */
	@Override
	public OAuthToken validateAPIKey(String apiKey) throws IAMException {
		String tokenHash = OAuth2Util.getTokenHash(apiKey,false);
		if(!Util.isValid(tokenHash)) {
			throw new IAMException(IAMErrorCode.OA107);
		}
		OAuthClient client = null;
		try {
			client = OAuthKeyUtil.getOAuthApiClientDetails(tokenHash);
			OAuthApiToken apiToken = client.getOAuthApiToken(0);
			Long zid = IAMUtil.getLong(apiToken.getZid());
			OAuthToken.ZIDType zidType = OAuthToken.ZIDType.getzidType(apiToken.getZidType());
			OAuthToken validatedToken = new OAuthToken(zidType, client.getOAuthApiToken(0).getZid(), client.getClientZid(), client.getClientId(), client.getClientName(), apiKey, -1l, client.getClientType(), null, apiToken.getOrgType(), client.getCreatedTime());
			validatedToken.setValidatedTime(System.currentTimeMillis());
			switch(zidType) {
				case USER:
					validatedToken = validateUser(validatedToken.getUserZID(), validatedToken);
					LogsThreadLocal.encryptAndSetUserInfo(apiKey, validatedToken.getUserZID(), validatedToken.getUser().getZOID()+"");
					break;
				case APPACCOUNT:
					validatedToken = validateAppAccount(zid, apiToken.getOrgType(), validatedToken);
					LogsThreadLocal.encryptAndSetUserInfo(apiKey, validatedToken.getAppAccount().getZaaid(), validatedToken.getAppAccount().getZOID()+"");
					break;
				case SERVICEORG:
					validatedToken = validateServiceOrg(zid, apiToken.getOrgType(), validatedToken);
					LogsThreadLocal.encryptAndSetUserInfo(apiKey, validatedToken.getServiceOrg().getZsoid(), validatedToken.getServiceOrg().getOrgType()+"");
					break;
			}
			LogsThreadLocal.setOAuthClientZID(validatedToken.getClientZID());
			validatedToken.setLastAuditedTime(System.currentTimeMillis());
			return validatedToken;
		}
		catch(Exception e) {
			LogsThreadLocal.encryptAndSetUserInfo(apiKey, "", "");
			try {
				// Failure logs use digests of the raw key, where the token paths digest the hash.
				String sha512oauthToken = CodecUtil.sha512Hex(apiKey);
				String md5oauthToken = CodecUtil.md5(apiKey);
				LOGGER.log(Level.WARNING, "@ sha512oauthToken is {0}, md5oauthToken is {1}, Exception {2}", new Object[]{sha512oauthToken, md5oauthToken, e});
			}catch(Exception ex) {
			
			}
			if(e instanceof IAMException) {
				throw (IAMException)e;
			}else if(e instanceof OAuthException) {
				OAuthException exp = (OAuthException)e;
				if(exp.getErrorCode() == OAuthException.OAuthErrorCode.invalid_code) {
					throw new IAMException(IAMErrorCode.OA107);
				}else if(exp.getSecurityErrorCode()!=null) {
					throw new IAMException(IAMErrorCode.Z101,Util.encode(exp.getSecurityErrorCode()));
				}
				throw new IAMException(IAMErrorCode.Z101,Util.encode(exp.getErrorCode().name()));
			}
			throw new IAMException(IAMErrorCode.Z101,Util.encode(e.getMessage()));
		} 
	}

	/**
	 * Passes a null device id.
	 */
	@Override
	public OAuthTokenForService validateAPIKeyForService(String apiKey, String clientZid, String serviceName, String ipAddress, String userAgent, DeviceVerificationMode vMode) throws IAMException {
		return validateAPIKeyForService(apiKey, clientZid, serviceName, ipAddress, userAgent, vMode, null);
	}

	/**
	 * Leaves out scope VOs.
	 */
	@Override
	public OAuthTokenForService validateAPIKeyForService(String apiKey, String clientZid, String serviceName, String ipAddress, String userAgent, DeviceVerificationMode vMode, String deviceId) throws IAMException {
		return validateAPIKeyForService(apiKey,clientZid, serviceName, ipAddress, userAgent, vMode, deviceId, false);
	}

	/**
	 * Audited entry without protos.
	 */
	@Override
	public OAuthTokenForService validateAPIKeyForService(String apiKey, String clientZid, String serviceName, String ipAddress, String userAgent, DeviceVerificationMode vMode, String deviceId, boolean needScopeVO) throws IAMException {
		return validateAPIKeyForServiceInternal(apiKey, clientZid, serviceName, ipAddress, userAgent, vMode, deviceId, needScopeVO, true, false);
	}

	/**
	 * Unaudited entry without protos.
	 */
	@Override
	public OAuthTokenForService validateAPIKeyForServiceV1(String apiKey, String clientZid, String serviceName,
			String ipAddress, String userAgent, DeviceVerificationMode vMode, String deviceId, boolean needScopeVO) throws IAMException {
		return validateAPIKeyForServiceV1(apiKey, clientZid, serviceName, ipAddress, userAgent, vMode, deviceId, needScopeVO, false);
	}	

	/**
	 * Unaudited entry that can ask for protos.
	 */
	public OAuthTokenForService validateAPIKeyForServiceV1(String apiKey, String clientZid, String serviceName, String ipAddress, String userAgent, DeviceVerificationMode vMode, String deviceId, boolean needScopeVO, boolean needProto) throws IAMException{
		return validateAPIKeyForServiceInternal(apiKey, clientZid, serviceName, ipAddress, userAgent, vMode, deviceId, needScopeVO, false, needProto);
	}

	/**
	 * Service view of an API key: requires a configured service (S101), fetches the key under
	 * clientZid with the creator checks of fetchAPIToken, collects scopes with logging, and for
	 * USER keys requires an enabled account in the service, else Z101 ACCOUNT_NOT_ACTIVE. The
	 * audit, when asked for, records the caller's verification mode and device id.
	 */
	private OAuthTokenForService validateAPIKeyForServiceInternal(String apiKey, String clientZid, String serviceName, String ipAddress, String userAgent, DeviceVerificationMode vMode, String deviceId, boolean needScopeVO, boolean isAuditNeeded, boolean isProtoNeeded) throws IAMException{
		String tokenHash = OAuth2Util.getTokenHash(apiKey,true); 
		OAuthClient client = null;
		try {
			Service service = null;
			if((service = Util.SERVICEAPI.getService(serviceName)) == null) {
				throw new IAMException(IAMErrorCode.S101);
			}
			LogsThreadLocal.setOAuthClientZID(clientZid);
			client = fetchAPIToken(clientZid, tokenHash, serviceName);
			OAuthApiToken token = client.getOAuthApiToken(0);
			// The hash, not the raw key, is passed as the token, so the hash is what reaches
			// LogsThreadLocal.
			OAuthTokenForService tokenForService = getServiceRelatedInfoFromAPIToken(tokenHash, token, service, true, needScopeVO, isProtoNeeded);
			OAuthToken.ZIDType zidType = OAuthToken.ZIDType.getzidType(token.getZidType());
			String zaid = null;
			if(zidType == OAuthToken.ZIDType.USER) {
				UserAccount ua = Util.USERAPI.getAccount(Long.parseLong(token.getZid()), service.getServiceId());
				if(!ua.isEnabled()) {
					throw new IAMException(IAMErrorCode.Z101, "ACCOUNT_NOT_ACTIVE");
				}
				zaid = RestProtoUtil.getZAIDFromZUID(token.getZid());
			}
			if(isAuditNeeded) {
				OAuth2Util.auditOAuthValidate(serviceName, clientZid, client.getClientType(), token.getZid(), zaid, ipAddress, tokenHash, null, userAgent, System.currentTimeMillis(), ClientPortalUtil.isClientServer(), OAuthAuditOpeation.VALIDATE_API_TOKEN, zidType.isOrgZidType(), vMode, deviceId);
			}
			return tokenForService;
		}
		catch(Exception e) {
			LogsThreadLocal.encryptAndSetUserInfo(apiKey, "", "");
			try {
				String sha512oauthToken = CodecUtil.sha512Hex(apiKey);
				String md5oauthToken = CodecUtil.md5(apiKey);
				LOGGER.log(Level.WARNING, "@ sha512oauthToken is {0}, md5oauthToken is {1},", new Object[]{sha512oauthToken, md5oauthToken, e});
			}catch(Exception ex) {
			
			}
			if(e instanceof IAMException) {
				throw (IAMException)e;
			}else if(e instanceof OAuthException) {
				OAuthException exp = (OAuthException)e;
				if(exp.getErrorCode() == OAuthException.OAuthErrorCode.invalid_code) {
					throw new IAMException(IAMErrorCode.OA107);
				}else if(exp.getSecurityErrorCode()!=null) {
					throw new IAMException(IAMErrorCode.Z101,Util.encode(exp.getSecurityErrorCode()));
				}
				throw new IAMException(IAMErrorCode.Z101,Util.encode(exp.getErrorCode().name()));
			}
			throw new IAMException(IAMErrorCode.Z101,Util.encode(e.getMessage()));
		} 
	}

	/**
	 * False unless both ids are valid per IAMUtil.isValid; then OAuthDBUtil.isJTIValid decides.
	 */
	public boolean isJTIIDValid(String clientZid, String jtiId) throws IAMException {
		if(IAMUtil.isValid(clientZid, jtiId)) {
			return OAuthDBUtil.isJTIValid(clientZid, jtiId);
		}
		return false;
	}

	/**
	 * Audits a validation done outside this server. The audit type picks the operation: the three
	 * listed types map to their own operations and every other type falls back to JWT_VALIDATE.
	 * The jti id is recorded where other audits put the token hash, with no refresh token.
	 */
	public void auditServerLessValidates(String serviceName, String clientZid, int clientType, String zuid, String jti_id, OAuthAgentAuditType auditType, String ipaddress, String userAgent, int zidType, DeviceVerificationMode vMode, String deviceId) throws IAMException {
		String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
		OAuthToken.ZIDType zid_type = OAuthToken.ZIDType.getzidType(zidType);
		OAuthAuditOpeation auditOp = OAuthAuditOpeation.JWT_VALIDATE;

		switch(auditType) {
		case custom_oauth_validate:
			auditOp = OAuthAuditOpeation.CUSTOM_OAUTH_TOKEN_VALIDATE;
			break;
			
		case child_parent_validate:
			auditOp = OAuthAuditOpeation.CHILD_PARENT_TOKEN_VALIDATE;
			break;
			
		case child_parent_api_key_validate:
			auditOp = OAuthAuditOpeation.CHILD_PARENT_API_KEY_VALIDATE;
			break;
		}
		OAuth2Util.auditOAuthValidate(serviceName, clientZid, clientType, zuid, zaid, ipaddress, jti_id, null, userAgent, System.currentTimeMillis(), ClientPortalUtil.isClientServer(), auditOp, zid_type.isOrgZidType(), vMode, deviceId);
	}

	/**
	 * Passes a null device id.
	 */
	@Override 
	public void auditServerLessValidates(String serviceName, String clientZid, int clientType, String zuid, String jti_id, OAuthAgentAuditType auditType, String ipaddress, String userAgent, int zidType, DeviceVerificationMode vMode) throws IAMException {
		auditServerLessValidates(serviceName, clientZid, clientType, zuid, jti_id, auditType, ipaddress, userAgent, zidType, vMode, null);
	}

	/**
	 * Issues an org-bound user refresh token from a ticket session of zuid after a membership
	 * check without admin rights, with no scopes, IP or user agent.
	 */
	public String generateOrgSpecificUserOAuthRefreshToken(String clientId, long zuid, OAuthToken.ZIDType zidType, int soidType, long zid) throws IAMException {
		try {
			User user = IAMUtil.getCurrentUser();
			if(user == null || user.getZUID() != zuid || IAMUtil.getCurrentTokenType() != IAMUtil.TokenType.TICKET) {
				throw new IAMException(IAMErrorCode.U110);
			}
			isUserAuthorized(zidType, soidType, zid, zuid, false);
			return OAuth2Util.generateUserInternalRefreshToken(user, clientId, zid, zidType, soidType, null, null, null);
		}
		catch(ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
		}
		catch(OAuthException e) {
			LOGGER.log(Level.WARNING, "Exception in creating org auth token.", e);
			if(e.getErrorCode() == OAuthException.OAuthErrorCode.invalid_scope) {
				throw new IAMException(IAMErrorCode.Z101, "INVALID_OAUTHSCOPE");
			}
			if(e.getErrorCode() == OAuthException.OAuthErrorCode.invalid_grant) {
				throw new IAMException(IAMErrorCode.U107);
			}
			throw new IAMException(e.getErrorCode().name(), e.getMessage());
		}

	}

	/**
	 * Issues an inactive org refresh token for an EXTERNAL_ORG client for the current user. The
	 * ZIDType must be an org type, else OA126, and the user an admin of the org. A temporary token
	 * with lifetime argument 300 serves as handshake; its reduced form is bound to the refresh
	 * token, created with status 5. Returns the full handshake id, the token and token_status
	 * "inactive".
	 */
	public VOMap<String> generateInactiveRefreshTokenByExternalOAuthToken(String clientId, Long zid, int soidType, OAuthToken.ZIDType zidType, String[] scopes) throws IAMException {
		try {
			User user = IAMUtil.getCurrentUser();
			if(user == null) {
				throw new IAMException(IAMErrorCode.U101);
			}
			OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
			// A client that fails Util.isValid or is not EXTERNAL_ORG is OA105.
			if(!Util.isValid(client) || client.getClientType() != AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNAL_ORG.getType()) {
				throw new IAMException(IAMErrorCode.OA105);
			}
			OAuth2Util.validateInactiveTokenRequest(client.getClientZid());
			if(!zidType.isOrgZidType()) {
				throw new IAMException(IAMErrorCode.OA126);
			}
			isUserAuthorized(zidType, soidType, zid, user.getZUID(), true);
			
			// creating temporary token
			JSONObject jsonUserTempData = new JSONObject();
			jsonUserTempData.put("client_id",clientId); 
			
			
			// The temp token stores the client id as JSON and is typed actrefToken; the refresh
			// token's IP and user agent come from the current request, which must be present.
			String handshakeId = CSPersistenceAPIImpl.generateTempToken(IAMUtil.getCurrentRequest(),user.getZaid(), user.getZuid(),jsonUserTempData.toString(), true,300l,AccountsConstants.TokenType.actrefToken.name());
			String reducedHandshakeId = OAuth2Util.getReducedhandshakeID(handshakeId,false);
			int tokenStatus = 5;
			String refreshToken = OAuth2Util.generateExternalOrgOAuthRefreshToken(client, zid+"",zidType,soidType,scopes,user.getZaid(),IAMUtil.getCurrentRequest().getRemoteAddr(),IAMUtil.getCurrentRequest().getHeader("User-Agent"), reducedHandshakeId, tokenStatus);
			
			VOMap<String> tokenDetails = new VOMap<>();
			tokenDetails.put("handshakeId", handshakeId);
			tokenDetails.put("refreshToken",refreshToken);
			tokenDetails.put("token_status", "inactive");
			return tokenDetails;
		}
		catch(IAMException e) {
			LOGGER.log(Level.WARNING, "Exception while creating inactive refreshtoken", e);
			throw e;
		}
		catch(OAuthException e) {
			LOGGER.log(Level.WARNING, "Exception while creating inactive refreshtoken", e);
			if(e.getIAMErrorCode() != null) {
				throw new IAMException(e.getIAMErrorCode());
			}
			throw new IAMException(IAMErrorCode.Z101, Util.encode(e.getMessage()));
		}
		catch(ResourceException e) {
			LOGGER.log(Level.SEVERE,	"Exception while creating inactive apikey",e);
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
		}
	}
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
			
			OAuth2Util.validateInactiveTokenRequest(client.getClientZid());
			
			// Validating ZID
			if(zidType.isOrgZidType()) // ORG Zid
			{
				isUserAuthorized(zidType, soidType, zid, user.getZUID(), true);
			}
			else // USER ZID
			{
				// For USER keys the zid argument is ignored and replaced by the current user's id,
				// with soidType -1.
				zid = user.getZUID();
				soidType = -1;
			}
			
			// Scopes are always the client's default scopes; a client without defaults passes null
			// to generateApiKey.
			OAuthDefaultScope defaultScopes = new OAuthDefaultScope(client.getOAuthClientScopesList());
			String[] scopes = defaultScopes != null ? defaultScopes.getDefaultScopes() : null;
			
			JSONObject jsonUserTempData = new JSONObject();
			jsonUserTempData.put("client_id",clientId);
			// Same temporary-token handshake as the refresh-token variant; here the key is created
			// with status 2.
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
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
		}
	}

	/**
	 * Signs a JWT about the current user for a third-party audience. Ticket sessions may call, as
	 * may OAuth sessions whose client is a mobile app or internal; anything else is A101. Callers
	 * may add payload and header claims, but naming an intrinsic claim throws JWT107.
	 */
	public String getJWTForCurrentUser(VOMap<Object> headerClaims, VOMap<Object> payLoadClaims, String thirdPartyUrl) throws IAMException
	{
		boolean isValidRequest = false;
		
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
		
		// The leeway of 300 is set on the token and also passed when choosing the signing key.
		long leeway = 300L;
		
		JWTCreator.Builder jwt = JWT.getJWTBuilder();
		jwt.setAudience(thirdPartyUrl);
		jwt.setAlgorithm(JWTConstants.JWTAlgs.RS256);
		jwt.setType("JWT");
		// The authorized party is the current service's web URL, or the IAM server URL when no
		// service is current.
		String serviceUrl = (com.adventnet.iam.internal.Util.getCurrentService() != null ? com.adventnet.iam.internal.Util.getCurrentService().getWebUrl() : IAMProxy.getIAMServerURL());
		jwt.setAuthorizedParty(serviceUrl);
		
		String email = null ;
		User user = IAMUtil.getCurrentUser();
		// A verified primary email is reported as verified; otherwise the contact email is
		// reported as unverified.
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
			// Signs RS256 with a random signing key from the OAUTH_SPACE registry and records its
			// key id; a ResourceException becomes JWT101.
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
	 * Like getJWTForCurrentUser but with no session check and no user claims: the subject is the
	 * third-party URL itself.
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
	 * The scopes of getInternalClientScopes as protos; null when that gives none.
	 */
	@Override
	public List<OAuthScopePro> getInternalClientScopesProto(String clientZid, String serviceName) throws IAMException
	{
		// Operations travel as a string in the VO and are parsed back to an int with
		// IAMUtil.getInt.
		List<OAuthScopeVO> scopeVOs = getInternalClientScopes(clientZid, serviceName);
		if(scopeVOs == null)
		{
			return null;
		}
		List<OAuthScopePro> scopeProtos = new ArrayList<OAuthScopePro>();
		for(OAuthScopeVO scopeVO : scopeVOs)
		{
			scopeProtos.add(OAuthScopePro.newBuilder().setScopeName(scopeVO.getScopeName()).setAllowedOperations(IAMUtil.getInt(scopeVO.getAllowedOperations()))
					.setScopeExposedType(scopeVO.getScopeExposedTypeEnum().getScopeExposedType()).build());
		}
		return scopeProtos;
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
		// Only SCHEDULER_INTERNAL clients are served; a missing or other client is OA105. Each
		// scope id is parsed as a long and resolved through APIValidator.getMethodFromHash; a
		// resolved id becomes a VO named by the id itself, exposed as INTERNAL.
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
						Method apiMethod = com.adventnet.iam.internal.APIValidator.getMethodFromHash(IAMUtil.getLong(methodId));
						if(apiMethod != null)
						{
							scopeVOs.add(new OAuthScopeVO(methodId, String.valueOf(sc.getAllowedOperations()), ScopeExposedType.INTERNAL.getScopeExposedType()));
						}
						else //method not present, delete the scope
						{
							// A scope whose method is not found is deleted from the client; a
							// failed delete is only logged, and the scope is left out either way.
							try {
								OAuthResource.getOAuthClientScopesURI(client.getParent().getOauthAppGroupId(), client.getClientId(), methodId).DELETE();
							}catch(ResourceException e) {
								LOGGER.log(Level.WARNING, "Exception while deleting apiscope {0} from client {1}", new Object[] { methodId, client.getClientId() });
							}
						}
					}
					catch(Exception e)
					{
						// An id that fails to parse or resolve is logged and left out, but not
						// deleted.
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

		// Reached only for a scheduler client whose scope list is null.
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
		// Null scopes, or an OAuthException from the lookup, give null.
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
		// Input is checked before the client: a null array is OA107 and more than 10 tokens A112,
		// e.g. 11 tokens are refused while 10 are processed.
		if(tokens == null)
		{
			throw new IAMException(IAMErrorCode.OA107);
		}
		else if(tokens.length > 10)
		{
			LOGGER.log(Level.INFO, "At max 10 refresh tokens can be revoked per call");
			throw new IAMException(IAMErrorCode.A112);
		}
		
		// The client must exist, else OA105, and be of INTERNAL category, else A101.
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
		// Tokens are handled one at a time, so earlier revocations stand when a later one fails. A
		// duplicate token is processed twice and its second result overwrites the first in the
		// map; an empty array returns an empty map.
		for(String token : tokens)
		{
			try
			{
				String tokenHash = OAuth2Util.getTokenHash(token, false);
				// Lookup is by hash under this client, so a token of another client reads as
				// invalid_token.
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
				LOGGER.log(Level.INFO, "Exception while getting refToken, exception {0}", new Object[]{e});
				// A lookup or delete failure records the error message for that token instead of
				// ending the batch.
				voMap.put(token, e.getErrorMessage());
			}
		}
		
		return voMap;
	}

}
