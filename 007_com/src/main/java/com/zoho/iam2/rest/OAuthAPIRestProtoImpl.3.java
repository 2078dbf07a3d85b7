package com.zoho.iam2.rest;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IAMUtil.TokenType;
import com.adventnet.iam.OAuthScopeVO;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthToken.ZIDType;
import com.adventnet.iam.OAuthTokenForService;
import com.adventnet.iam.OAuthTokenManager;
import com.adventnet.iam.OAuthTokenManager.OAuthScopeOperation;
import com.adventnet.iam.Service;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.api.OAuthDeprecatedAPI;
import com.adventnet.iam.api.internal.SchedulerJWTCreator;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes;
import com.zoho.accounts.OAuthScopeProto.OAuthScopePro;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthKeyUtil;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthClientPropertiesConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.resource.ResourceException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import static com.adventnet.iam.IAMException.IAMErrorCode.OA114;
import static com.adventnet.iam.IAMException.IAMErrorCode.Z101;

public class OAuthAPIRestProtoImpl extends Cacheable implements OAuthDeprecatedAPI{
    private static final Logger	LOGGER					= Logger.getLogger(OAuthAPIRestProtoImpl.class.getName());
    
    /**
     * Only a ticket-authenticated request whose user matches zuid may create the token; anything
     * else gets U110. invalid_scope maps to Z101 with INVALID_OAUTHSCOPE, invalid_grant maps to
     * U107, and other OAuth errors keep their code name.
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
     * Issues a scheduler token for the ticket user. The client must be SCHEDULER_INTERNAL with zid
     * type 7. Its zid holds a source org type, and that org type's service name must equal the
     * calling service. Any other zid type is rejected as invalid_client.
     */
    public String generateUserSchedulerTokenByTicket(String clientId) throws IAMException {
        try {
            User user = IAMUtil.getCurrentUser();
            if(user != null && IAMUtil.getCurrentTokenType() == TokenType.TICKET){
                Ticket currentValidatedTicket = (Ticket) user;
                OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId,false);
                if(client == null || client.getClientType() != OAuthConstants.OAuthClientType.SCHEDULER_INTERNAL.getType()) {
                    throw new OAuthException(OAuthErrorCode.invalid_client);
                }
                boolean isClientPortal = OAuth2Util.isValidClientPortalClient(client, user.getZaid());
                // Without a current service the name is "AaaServer". This name is also used in the
                // JWT and the audit entry.
                String remoteServiceName = Util.getCurrentService()!=null ? Util.getCurrentService().getServiceName() : "AaaServer";//Its used for audit
                boolean remoteServiceValidated = false;
                if (client.getZidType() == 7) {
                    String sourceOrgType = client.getZid();//Actually its source org-type not source org-id
                    if(Util.isValid(sourceOrgType)) {
                        OrgType oType = OrgType.valueOf(Integer.valueOf(sourceOrgType), false, true, true);
                        remoteServiceValidated = oType != null && remoteServiceName.equals(oType.getServiceName());//service name may be AaaServer also
                    }
                }
                if (!remoteServiceValidated) {
                    throw new OAuthException(OAuthErrorCode.invalid_client);
                }
                // -1 means the client has no validity property, so the configured default applies,
                // itself defaulting to 1 hour. For example, 24 hours gives a lifetime of 86400
                // seconds.
                int validityInHours = IAMUtil.getInt(OAuth2Util.getClientPropertyValue(client, OAuthClientPropertiesConstants.SCHEDULER_TOKEN_VALIDITY.getOAuthClientProperty()));
                if(validityInHours == -1) {
                    validityInHours = (Integer) AccountsConfiguration.getConfigurationTyped("scheduler.token.validity.hours", 1);
                }
                String ipAddress = null,userAgent=null;
                // Outside a request, IP and user agent stay null in both the JWT and the audit
                // entry.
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
                // The returned value is "sch_" followed by the JWT, and this same string is passed
                // to the audit.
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
     * A zid of -1 means no zid, and null is passed on.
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
            // An inactive refresh token maps to OA114. Other OAuth errors map to their IAM code.
            if(e.getErrorCode() == OAuthErrorCode.inactive_refreshtoken){
                throw new IAMException(OA114);
            }
            throw new IAMException(e.getIAMErrorCode());
        }
    }
    
    @Override
    public OAuthToken validateApiToken(String apiKey, String serviceName, List<String> userScope, List<String> orgScope, OAuthScopeOperation ops, String ipaddress, String userAgent) throws IAMException {
        return validateApiTokenV1(apiKey, serviceName, userScope, orgScope, ops, ipaddress, userAgent, true);
    }
    
    public OAuthToken validateApiTokenV1(String apiKey, String serviceName, List<String> userScope, List<String> orgScope, OAuthScopeOperation ops, String ipaddress, String userAgent, boolean auditValidate) throws IAMException {
        String cause = null; 
        Service service = null;
        // Only the first requested scope is kept, and only for the log lines. userScope takes
        // precedence over orgScope.
        String scope = userScope!=null ? userScope.get(0) : orgScope!=null? orgScope.get(0) : null;
        String tokenHash = OAuth2Util.getTokenHash(apiKey,true);
        ZIDType zidType = ZIDType.NONE;
        OAuthClient client = null;
        try{
            // A missing service only records the cause. The token lookup still runs, and if it
            // throws, its cause replaces this one. If it does not throw, the block below is
            // skipped and the method ends in Z101 carrying SERVICE_NOT_CONFIGURED.
            if( (service= Util.SERVICEAPI.getService(serviceName)) == null ){
                cause = "SERVICE_NOT_CONFIGURED";
            }
            OAuth2Util.isValidIPforOAuthAudit(ipaddress);
            client = fetchAPIToken(null, tokenHash, serviceName);
            if(cause == null){
                // fetchAPIToken guarantees exactly one token entry, so index 0 is the token.
                OAuthApiToken apiToken = client.getOAuthApiToken(0);
                Long zid = IAMUtil.getLong(apiToken.getZid());
                zidType = ZIDType.getzidType(apiToken.getZidType());
                OAuthToken validatedToken = new OAuthToken(zidType,client.getOAuthApiToken(0).getZid(), client.getClientZid(),
                        client.getClientId(), client.getClientName(), apiKey, -1L, client.getClientType(), null, apiToken
                        .getOrgType(), client.getCreatedTime());
                OAuthTokenForService serviceDetails = getServiceRelatedInfoFromAPIToken(apiKey, apiToken, service, false, false, false);
                validatedToken.setOAuthScopeAndOrgInfo(serviceDetails);
                validatedToken.setValidatedTime(System.currentTimeMillis());
                // Each branch replaces validatedToken with the validated result and stores the
                // encrypted owner info for logs. Other zid types pass through without owner
                // validation.
                switch (zidType) {
                    case USER:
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
                // validateApiToken always passes true. The V1 entry lets callers skip the audit
                // call.
                if(auditValidate) {
                    auditrestValidate(validatedToken, apiToken.getApiKey(), null, serviceName, OAuthConstants.OAuthAuditOpeation.VALIDATE_API_TOKEN, ipaddress, userAgent, validatedToken.getvMode());
                }
                // Set even when the audit is skipped.
                validatedToken.setLastAuditedTime(System.currentTimeMillis());
                // Runs after the audit call, so the audit entry exists before scopes are checked.
                OAuthTokenManager.checkForAllowedScopes(validatedToken, userScope, orgScope, ops);
                return validatedToken;
            }                       
        }
        catch (IAMSecurityException sqe){
            cause = sqe.getErrorCode();
        }
        catch (IAMException sqe){
            // Only the masked hash is logged, never the raw key.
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
     * Looks up the client that owns an API token by its hash. A non-empty hash is required. A
     * found client must hold exactly one non-null API token. Unless the owner zid is "system", the
     * owner is checked: zid type 1 needs an existing active user, and zid type 2 needs an app
     * account of the ACCOUNTS org type with status 1. Failures throw invalid_code or
     * invalid_client.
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
                        // Status 2 is written before the error is raised. A failed PUT is only
                        // logged, and the caller still gets invalid_client.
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
     * Same checks as validateApiTokenV1, but the lookup is narrowed by clientZid and only the
     * scope and role info is returned. No owner validation, audit or scope check happens here.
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
            // Set before the lookup so any failure below is logged with this client.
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
     * Builds the scope map and role string for one service. Only scopes whose app name matches the
     * service, ignoring case, are kept, keyed by lowercase name. Unknown scope ids are skipped. If
     * two scopes share a name, the map keeps the later one while the lists keep both. The VO and
     * proto lists exist only when their flags are set.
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

        // With no matching scopes the setters are never called, so the token keeps its initial
        // values.
        if(scopeMap != null && !scopeMap.isEmpty()){
            serviceToken.setScope(scopeMap);
        }
        if(scopeInfoList != null && !scopeInfoList.isEmpty()){
            serviceToken.setScopeVO(scopeInfoList);
        }
        if(scopeProtoList != null && !scopeProtoList.isEmpty()){
            serviceToken.setScopeProto(scopeProtoList);
        }

        // Only USER tokens carry roles. Other zid types return scopes only.
        switch (ZIDType.getzidType(apiToken.getZidType())) {
            case USER:
                {
                    User user = Util.USERAPI.getUserFromZUID(apiToken.getZid());
                    UserAccount ua =  Util.USERAPI.getAccount(user.getZUID(), service.getServiceId());
                    // The user needs an enabled account in this service, and the service must be
                    // allowed for them. Otherwise ACCOUNT_NOT_ACTIVE is thrown.
                    if (ua != null && ua.isEnabled() && AuthAPIRestProtoImpl.isAllowedService(user, service)) {
                        String rolestr = (ua != null) ? Util.SERVICEAPI.getRoleNames(ua.getRoleIds()) : "";
                        rolestr = (rolestr == null) ? "" : rolestr;
                        if(user.isOrgAdmin()){
                            rolestr = rolestr + ";OrgAdmin";
                        }
                        // Drops the separator left when there are no role names. For example, ""
                        // plus ";OrgAdmin" becomes "OrgAdmin", while "Admin" becomes
                        // "Admin;OrgAdmin".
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
     * Same ticket and zid check as the refresh token path. The key is created for the user with
     * zid type USER and -1 as the fifth argument.
     */
    public String generateUserApiKeybyTicket(String clientId, long zid, String serviceName, String[] scopes, String description, String ipAddress, String userAgent) throws IAMException {
        try {
            User user = IAMUtil.getCurrentUser();
            if(user != null && user.getZUID() == zid && IAMUtil.getCurrentTokenType() == TokenType.TICKET){
                // The zid check above guarantees user.getZuid() equals the requested zid.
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
}
