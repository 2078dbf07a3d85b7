/*
 * Creates, looks up, activates and deletes OAuth API keys, which are OAuthApiToken records stored
 * under an OAuth client in its app group. Generation builds a token proto carrying a zid, zid
 * type, active flag, scopes and internal name/value properties (a handshake id and an expiry time
 * in epoch milliseconds), POSTs it to the client's API-token resource and writes an audit entry.
 * Lookups locate the client and key from a token hash, check the user's access grant, scopes and
 * expiry, and return the client with the key attached as its first API token. Parent-child model
 * clients store no scopes on the key; their scopes come per service from a YAML map held in one
 * static field, loaded once on first use.
 */
package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthToken.ZIDType;
import com.adventnet.iam.OAuthTokenManager;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.RequestConstants;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.BeanProxy;
import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.OAuthApiTokenURI;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAuditOpeation;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.yaml.snakeyaml.Yaml;

/**
 * Every member is static, so the class holds no per-instance state; the only shared mutable state
 * is the lazily loaded parent API key client map.
 */
public class OAuthKeyUtil {
        
    private static final Logger LOGGER = Logger.getLogger(OAuthKeyUtil.class.getName());
    
    /**
     * Per-client cap on API keys used when the client has no ALLOWED_APITOKEN_LIMIT property of
     * its own; see getOrDefaultApiKeyThreshold.
     */
    private static final int APITOKENLIMIT = 20;
    /**
     * Name of the internal token property that stores the client-zid-prefixed handshake id on a
     * generated key.
     */
    public static final String HANDSHAKE_ID = "handshake.id";

    public static int getDefaultApiTokenThreshold() {
        return APITOKENLIMIT;
    }
    
    /**
     * Parent API key clients loaded from apikey-clients.yml, keyed by client id.
     */
    private static Map<String, ParentApiKeyClient> parentApiKeyClientMap = null;
    
    /**
     * This API is used to generate API Key for the given client using the supplied parameters
     *
     * @param clientID The clientID for which the API key is generated
     * @param user User details
     * @param zid zid
     * @param zidType zidType
     * @param soidtype
     * @param scopes Required scopes
     * @param remoteIP Remote IP
     * @param userAgent User Agent
     * @param description Description
     * @return apiKey
     * @throws ResourceException
     * @throws OAuthException
     */
    public static String generateApiKey(String clientID, User user, String zid, OAuthToken.ZIDType zidType, int soidtype,
            String[] scopes, String remoteIP, String userAgent, String description) throws ResourceException, OAuthException, IAMException {
        // Rejects a missing or invalid client id with invalid_client before any client lookup is
        // made.
        if (!Util.isValid(clientID)) {
            throw new OAuthException(OAuthException.OAuthErrorCode.invalid_client);
        }
        // The client's app group is derived from the client id itself, and the key is then
        // generated with no handshake id and status 1, so it is active at once.
        OAuthResourceProto.OAuthAppGroup.OAuthClient oc = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientID), clientID, false);
        return generateApiKey(oc, user, zid, zidType, soidtype, scopes, remoteIP, userAgent, description, null, 1);
    }

    public static String generateApiKey(OAuthResourceProto.OAuthAppGroup.OAuthClient client, User user, String zid, OAuthToken.ZIDType zidType, int soidtype,
            String[] scopes, String remoteIP, String userAgent, String description, String handshakeId, int status) throws ResourceException, OAuthException {
        // A validity of -1 means no EXPIRY_TIME property is stored, so the key never expires by
        // time.
        return generateApiKey(client, user, zid, zidType, soidtype, scopes, remoteIP, userAgent, description, handshakeId, status, -1);
    }

    /**
     * Only INTERNAL_API_TOKEN clients may get a key here; a null client or any other type falls
     * through to invalid_client. Scopes are resolved and checked, the user grant is recorded, and
     * only then is the token POSTed, so a scope or grant failure persists nothing.
     */
    public static String generateApiKey(OAuthResourceProto.OAuthAppGroup.OAuthClient client, User user, String zid, OAuthToken.ZIDType zidType, int soidtype,
            String[] scopes, String remoteIP, String userAgent, String description, String handshakeId, int status, int apiKeyValidity) throws ResourceException, OAuthException {
        if (client != null && client.getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.INTERNAL_API_TOKEN.getType()) {
            boolean isClientPortal = false;
            // For a client-portal account the call must run on a client server or shared client
            // server, otherwise it fails with invalid_request.
            if (ClientPortalUtil.isClientAccount(user.getZaid())) {
                if (ClientPortalUtil.isClientServer() || ClientPortalUtil.isSharedClientServer()) {
                    String groupId = client.getParent().getOauthAppGroupId();
                    String zaid = "";
                    if (user != null) {
                        zaid = user.getZaid();
                    }
                    // A mismatch means the client's group is not a valid client portal id owned by
                    // the current ZAID, and the group is also not the CLIENT account type name;
                    // groups equal to that name always pass this check.
                    if (!(OAuth2Util.isValidClientPortalID(groupId) && zaid.equalsIgnoreCase(ClientPortalUtil.getCurrentZAID()))
                            && !groupId.equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name())) {
                        // The configuration flag defaults to false, so by default a mismatch is
                        // only logged as SEVERE and generation continues.
                        if ((Boolean) AccountsConfiguration.getConfigurationTyped("oauth.throw.error.on.cp.zaid.mismatch", false)) {
                            throw new OAuthException(OAuthException.OAuthErrorCode.invalid_client);
                        }
                        LOGGER.log(Level.SEVERE, "APIKey CP ZAID mismatch Threadlocal zaid {0} , appGroupID {1}, user ZAID {2}", new Object[]{ClientPortalUtil.getCurrentZAID(), groupId, zaid});
                    }
                    // Marks the audit entry as a client-portal operation.
                    isClientPortal = true;
                } else {
                    throw new OAuthException(OAuthException.OAuthErrorCode.invalid_request);
                }
            }
            // Inside an HTTP request, the request's own IP and user agent replace the
            // caller-supplied remoteIP and userAgent for the grant and the audit.
            if (IAMUtil.getCurrentRequest() != null) {
                remoteIP = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
                userAgent = IAMUtil.getUserAgent(IAMUtil.getCurrentRequest());
            } else {
                /**
                 * for validation of ip addr;
                 */
                OAuth2Util.isValidIPforOAuthAudit(remoteIP);
            }
            //Check zid type
            validateAPIKeyClientType(client, zidType);
            // Scopes configured on the client take precedence; the caller's scope array is used
            // only when the client has no scope list at all.
            List<ScopeDetails> scopeDetails = null;
            if (client.getOAuthClientScopesList() != null && !client.getOAuthClientScopesList().isEmpty()) {
                scopeDetails = OAuthScope.getOAuthDefaultScope(zid, client.getOAuthClientScopesList(), AccountsInternalConst.OAuthRequestType.EXTERNAL);
            } else {
                scopeDetails = OAuthScope.getasScopeDetails(OAuthScope.getScopesDetail(scopes, true));
            }
            //validate scopes
            if (scopeDetails != null && !scopeDetails.isEmpty()) {
                // The token is created with the given status, so a status other than 1 stores an
                // inactive key that activateapiToken can later activate or reject.
                OAuthApiToken.Builder apiBuild = OAuthApiToken.newBuilder()
                        .setZid(zid)
                        .setZidType(zidType.getZidTypeAsInt())
                        .setIsActive(status);
                if (Util.isValid(description)) {
                    apiBuild.setDescription(description);
                }

                // Every resolved scope must be of the APIKEY scope type; a single other scope
                // aborts the whole generation with invalid_scope.
                for (ScopeDetails scope : scopeDetails) {
                    if (scope.getScopeObject().getInternal() == AccountsInternalConst.ScopeType.APIKEY.getScopeAsInt()) {
                        OAuthApiTokenScopes.Builder tokenScope = OAuthApiTokenScopes.newBuilder()
                                .setScopeId(scope.getScopeID());
                        // When the NONE bit is set, no allowed operations are written. ALL expands
                        // to every operation and WRITE to every write operation; otherwise the
                        // exact bit set is stored. For example, a scope requested with only WRITE
                        // is saved with the full write-operations value, not the single WRITE bit.
                        if (!scope.getOperationsAsBitSet().get(OAuthTokenManager.OAuthScopeOperation.NONE.getValue())) {
                            if (scope.getOperationsAsBitSet().get(OAuthTokenManager.OAuthScopeOperation.ALL.getValue())) {
                                tokenScope.setAllowedOperations(OAuthScope.getAllOperationsAsInt());
                            } else if (scope.getOperationsAsBitSet().get(OAuthTokenManager.OAuthScopeOperation.WRITE.getValue())) {
                                tokenScope.setAllowedOperations(OAuthScope.getAllWriteOperationsAsInt());
                            } else {
                                tokenScope.setAllowedOperations(scope.getOperationsAsInt());
                            }
                        }
                        apiBuild.addOAuthApiTokenScopes(tokenScope);
                    } else {
                        throw new OAuthException(OAuthException.OAuthErrorCode.invalid_scope);
                    }
                }
                /**
                 * Store the handshake id, prefixed with the client zid, with the key
                 */
                if (Util.isValid(handshakeId)) {
                    // The handshake id is namespaced by client zid, so client zid 123 with
                    // handshake abc is stored as 123_abc. This reassigned value is also the cache
                    // key used after the POST.
                    handshakeId = client.getClientZid() + "_" + handshakeId;
                    OAuthInternalApiToken internalapitoken = OAuthInternalApiToken.newBuilder()
                            .setTokenName(HANDSHAKE_ID)
                            .setTokenValue(handshakeId)
                            .build();
                    apiBuild.addOAuthInternalApiToken(internalapitoken);
                }
                // Org type is only meaningful for org zid types, so it is left unset for user
                // keys.
                if (zidType.isOrgZidType()) {
                    apiBuild.setOrgType(soidtype);
                }
                // Validity is in days and is converted to an absolute epoch-millisecond deadline.
                // For 30 days this is now + 30 × 86,400,000 = now + 2,592,000,000 ms; that exceeds
                // the int range, which is why the multiplication starts from the long literal 24L.
                if (apiKeyValidity != -1) {
                    //apikey validity is expected to be sent in no of days
                    long expiryTime = System.currentTimeMillis() + (apiKeyValidity * 24L * 60 * 60 * 1000);
                    OAuthInternalApiToken apiKeyProp = OAuthInternalApiToken.newBuilder()
                            .setTokenName(AccountsInternalConst.OAuthConstants.ApiKeyProps.EXPIRY_TIME.getPropNameInDB())
                            .setTokenValue(String.valueOf(expiryTime))
                            .build();
                    apiBuild.addOAuthInternalApiToken(apiKeyProp);
                }
                // The space id is derived from the client id and, with the client id, addresses
                // the API-token resource that receives the POST.
                String spaceID = OAuth2Util.getOAuthGroupForClientID(client.getClientId());
                OAuthApiTokenURI accessURI = OAuthResource.getOAuthApiTokenURI(spaceID, client.getClientId());
                // The user's approved-scope grant is written only for active USER keys and before
                // the token is stored; lookups later reject USER keys whose grant is missing. An
                // IAMException here is logged and reported as invalid_user.
                if (OAuthToken.ZIDType.USER == zidType && status == 1) {
                    try {
                        OAuth2Util.addApprovedScopeToUser(user, client.getClientZid(), scopeDetails, remoteIP, userAgent);
                    } catch (IAMException ex) {
                        LOGGER.log(Level.WARNING, "error adding client", ex);
                        throw new OAuthException(OAuthException.OAuthErrorCode.invalid_user);
                    }
                }
                // Persists the key; the response's resource instance is what the handshake cache
                // and the audit record refer to.
                OAuthApiTokenURI resp = accessURI.POST(apiBuild.build());
                /**
                 * Update cache with token for handShakeId
                 */
                if (handshakeId != null && BeanProxy.isCacheEnabled()) {
                    MemCacheKey key = MemCacheInternalUtil.getHandShakeToTokenMapping(handshakeId);
                    MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL, key, resp.getResourceInstance());
                }
                // The client zid is placed in the logging thread-local before auditing so the log
                // lines of this request carry it.
                LogsThreadLocal.setOAuthClientZID(client.getClientZid());
                OAuth2Util.auditOAuth("AaaServer", client.getClientZid(), client.getClientType(),
                        zid, user.getZaid(), remoteIP, resp.getResourceInstance(), null, null, userAgent, OAuthAuditOpeation.GENERATE_API_TOKEN, System.currentTimeMillis(), null, isClientPortal, -1, zidType.isOrgZidType());
                // The raw key is read from the "Token" attribute of the request URI object after
                // the POST.
                String ret = (String) accessURI.getAttribute("Token");
                return ret;
            }
            // Reached when neither the client scopes nor the requested scopes resolve to any scope
            // details.
            throw new OAuthException(OAuthException.OAuthErrorCode.invalid_scope);

        }
        throw new OAuthException(OAuthException.OAuthErrorCode.invalid_client);
    }

    /**
     * Generates an API key for the given child client.
     * @param childClient child client object
     * @param targetOrgType org type of the target (only for org zid types)
     * @param zidType target zidType
     * @param zid target zid
     * @param orgUserZid Admin/Source User zid 
     * @param description description of apiKey
     * @param apiKeyValidity validity of APIKey in days
     * @param remoteIp remoteIP of sender
     * @param userAgent userAgent of sender
     * @return GeneratedToken
     * @throws ResourceException throws ResourceException during functional flow
     * @throws OAuthException throws OAuthException , if any oauth flow processing fails
     */
    public static String generateApiKeyV1(OAuthResourceProto.OAuthAppGroup.OAuthClient childClient, int targetOrgType,
                            OAuthToken.ZIDType zidType, String zid, String orgUserZid,String description, 
                            int apiKeyValidity, String remoteIp, String userAgent) throws ResourceException, OAuthException{
        
        // Preconditions are checked in this order: a non-null client (OA105), a parent-child API
        // key model client type (OA108), and a non-blank description (OAK101).
        if(childClient == null){
            throw new IAMException(IAMException.IAMErrorCode.OA105);
        }
        
        if(!OAuthConstants.OAuthClientType.getClienType(childClient.getClientType())
                .isParentChildApiKeyModel()){
            throw new IAMException(IAMException.IAMErrorCode.OA108);
        }
        
        if(!Util.isValid(description)){
           throw new IAMException(IAMException.IAMErrorCode.OAK101);
        }
        
        // Unlike generateApiKey, no scope rows are stored on the key; for these clients scopes are
        // supplied at lookup time by setScopesForApiKey from the YAML configuration. The key is
        // always active.
        OAuthApiToken.Builder apiKeyBuilder = OAuthApiToken.newBuilder()
                                            .setZid(zid)
                                            .setZidType(zidType.getZidTypeAsInt())
                                            .setIsActive(1);

        apiKeyBuilder.setDescription(description);
        
        // The target org type is recorded only for org zid types.
        if (zidType.isOrgZidType()) {
            apiKeyBuilder.setOrgType(targetOrgType);
        }
                
        // Same conversion as in generateApiKey: days become an absolute epoch-millisecond
        // EXPIRY_TIME property, and -1 stores none.
        if (apiKeyValidity != -1) {
            //apikey validity is expected to be sent in no of days
            long expiryTime = System.currentTimeMillis() + (apiKeyValidity * 24L * 60 * 60 * 1000);
            OAuthInternalApiToken apiKeyProp = OAuthInternalApiToken.newBuilder()
                    .setTokenName(AccountsInternalConst.OAuthConstants.ApiKeyProps.EXPIRY_TIME.getPropNameInDB())
                    .setTokenValue(String.valueOf(expiryTime))
                    .build();
            apiKeyBuilder.addOAuthInternalApiToken(apiKeyProp);
        }
        
        // The audit's account id comes from the user bound to the current thread, not from the
        // orgUserZid argument.
        User user = IAMUtil.getCurrentUser();
        String spaceID = OAuth2Util.getOAuthGroupForClientID(childClient.getClientId());
        
        OAuthApiTokenURI apiKeyUri = OAuthResource.getOAuthApiTokenURI(spaceID, childClient.getClientId());
        // Persists the key under the child client's app group and client id.
        OAuthApiTokenURI respUri = apiKeyUri.POST(apiKeyBuilder.build());
        
        LogsThreadLocal.setOAuthClientZID(childClient.getClientZid());
        
        // The audit entry is always written as a non-client-portal operation.
        OAuth2Util.auditOAuth("AaaServer", childClient.getClientZid(), childClient.getClientType(),
                        zid, user.getZaid(), remoteIp, respUri.getResourceInstance(), null, null, userAgent, OAuthAuditOpeation.GENERATE_API_TOKEN, System.currentTimeMillis(), null, false, -1, zidType.isOrgZidType());
        
        String generatedToken = (String)apiKeyUri.getAttribute("Token");

        return generatedToken;
    }
    
    
    /**
     * Records the client's access grant for the target according to zid type. USER uses the
     * current thread's user with null scope details, APPACCOUNT records it on the account org
     * named by zaid, and SERVICEORG first converts orgType into the parent org type. Any other zid
     * type records nothing.
     */
    public static void addAccessGrantData(String zaid, int orgType, ZIDType zidType, String zid, String clientZid, String remoteIp, String userAgent) throws ResourceException {
        try {
            switch (zidType) {
                case USER:
                    OAuth2Util.addApprovedScopeToUser(IAMUtil.getCurrentUser(), clientZid, null, remoteIp, userAgent);
                    break;
                case APPACCOUNT:
                    OAuthDBUtil.addAccountOrgApprovedClients(zaid, zid, orgType, clientZid, remoteIp, userAgent, null);
                    break;
                case SERVICEORG:
                    int parentOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
                    OAuthDBUtil.addServiceOrgApprovedClients(parentOrgType, orgType, zid, clientZid, remoteIp, userAgent, null);
                    break;
                default:
            }
        } catch (ResourceException re) {
            // The failure is logged and rethrown unchanged, so callers still see the original
            // ResourceException.
            LOGGER.log(Level.SEVERE, "Exception while adding the AccessGrant for ApiKeys");
            throw re;
        } 
    }
  

    /**
     * Passing a null client zid makes the lookup find the client by querying for the active key
     * hash instead of loading it directly.
     */
    public static OAuthResourceProto.OAuthAppGroup.OAuthClient getOAuthApiClientDetails(String oauthTokenHash,String serviceName)throws OAuthException{
        return getOAuthApiClientDetails(null, oauthTokenHash,serviceName);
    }
    
    /**
     * To get Api client Details
     * @param clientZid client zid
     * @param oauthTokenHash apikey
     * @param serviceName service name of the source
     * @return OAuthClient (with ApiTokenScopes in OAuthclient -> OauthApiTokens )
     * @throws OAuthException 
     */
    public static OAuthResourceProto.OAuthAppGroup.OAuthClient getOAuthApiClientDetails(String clientZid, String oauthTokenHash,String serviceName)throws OAuthException {
        //To avoid unnecessary hitting to DB we will validate the token and scope
        if(!Util.isValid(oauthTokenHash)){
            // A blank hash is rejected before any scope or database work.
            throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
        }
        
        // Scope ids the service may use; they become an IN criteria that filters the key's stored
        // scopes. A null list means the service has no API scopes and fails with invalid_scope.
        List<String> scpLIst = OAuthScope.getAllAPIScope(serviceName);
        if(scpLIst == null){
            throw new OAuthException(OAuthException.OAuthErrorCode.invalid_scope);
        }
        
        OAuthResourceProto.OAuthAppGroup.OAuthClient client = null;
        Criteria scpCrt = new Criteria(OAuthResource.RESOURCE.OAUTHAPITOKENSCOPES.SCOPE_ID, Criteria.Comparator.IN, scpLIst);
        // Only active keys match: the key hash must be equal and IS_ACTIVE must be 1.
        Criteria crt = new Criteria(OAuthResource.RESOURCE.OAUTHAPITOKEN.API_KEY, oauthTokenHash).and(OAuthResource.RESOURCE.OAUTHAPITOKEN.IS_ACTIVE, 1);
        // The app group is taken from the hash's dotted prefix; see getOAuthGroupForApiTokenHash.
        String spaceID = getOAuthGroupForApiTokenHash(oauthTokenHash);
        try {
            // Without a client zid, the client is found by the key criteria; with one, it is
            // loaded directly by zid, and the key is then looked up under that client.
            if (clientZid == null) {
                client = OAuthResource.getOAuthClientURI(spaceID)
                        .getQueryString()
                        .setCriteria(crt)
                        .build()
                        .GET();
            } else {
                client = Util.oAuthInternalAPI.getOAuthClient(spaceID, clientZid, true);
            }
            if (client != null) {
                OAuthApiToken accToken = null;
                
                // Parent-child model keys are read without scope rows and get their scopes from
                // the parent's YAML configuration for this service. Other keys are read together
                // with only those stored scope rows whose scope id belongs to the service.
                if(OAuthConstants.OAuthClientType.getClienType(client.getClientType())
                        .isParentChildApiKeyModel()){
                    accToken = OAuthResource.getOAuthApiTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId(), oauthTokenHash).GET();               
                    accToken = setScopesForApiKey(client, accToken, serviceName);
                } else {
                    accToken = (OAuthApiToken) OAuthResource.getOAuthApiTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId(), oauthTokenHash)
                        .addSubResource(OAuthResource.RESOURCE.OAUTHAPITOKENSCOPES.table(),scpCrt)
                        .GET();
                }
                
                
                // A null key skips the checks below and reaches the final checks, where a client
                // with no API tokens yields invalid_code.
                if (accToken != null) {
                    //we are only worried about user token.
                    if(OAuthToken.ZIDType.USER.getZidTypeAsInt() == accToken.getZidType()){
                        //if grant not exist then we treat the token as invalid
                        String zaid = CSUtil.getZAIDFromZuid(accToken.getZid());
                        // For USER keys, the user's access grant to this client must still exist;
                        // once the grant is removed, every key of that user for the client is
                        // refused with unauthorized_client.
                        if(Accounts.getOAuthAccessGrantURI(zaid, accToken.getZid(), client.getClientZid()).GET() == null){
                            throw new OAuthException(OAuthException.OAuthErrorCode.unauthorized_client);
                        }
                    }
                    // A key with no scope usable by this service is refused with invalid_scope.
                    if(accToken.getOAuthApiTokenScopesCount() == 0){
                        throw new OAuthException(OAuthException.OAuthErrorCode.invalid_scope); 
                    }
                    // Callers read the matched key as the client's first API token,
                    // getOAuthApiToken(0).
                    client = client.toBuilder().addOAuthApiToken(accToken).build();
                    return client;
                }
            }
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "exception while getting access token", e);
            // Resource error Z113 maps to general_error; every other resource failure is reported
            // as invalid_code.
            if (e.getErrorCodeObj() == ResourceException.ResourceErrorCode.Z113) {
                throw new OAuthException(OAuthException.OAuthErrorCode.general_error);
            }
            throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);

        }
        // These checks run when no client or no key was found; they turn those cases into
        // invalid_code or invalid_scope rather than returning an incomplete client.
        if (client == null) {
            throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
        } else if (client.getOAuthApiTokenList().isEmpty()) {
            throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
        } else if(client.getOAuthApiToken(0).getOAuthApiTokenScopesCount() == 0){
           throw new OAuthException(OAuthException.OAuthErrorCode.invalid_scope); 
        }
        
        return client;
    }
    
    
    /**
     * The child client's client domain holds the id of its parent API key client, which keys the
     * YAML configuration map.
     */
    private static OAuthApiToken setScopesForApiKey(OAuthClient childApiKeyClient,OAuthApiToken accToken,final String serviceName) 
                                            throws OAuthException{
        String parentApiKeyClientId = childApiKeyClient.getClientDomain();
        ParentApiKeyClient parentApiKeyClientMeta = getParentApiKeyClient(parentApiKeyClientId);  
        
        // An unknown parent, or one that fails isClientSane, comes back as null and is refused
        // with invalid_client.
        if(parentApiKeyClientMeta == null){
            LOGGER.log(Level.SEVERE, "ParentApiKeyClientMeta is not configured for {0}", parentApiKeyClientId);
            throw new OAuthException(OAuthException.OAuthErrorCode.invalid_client); 
        }
        
        // Per-service map from scope id to allowed-operations value; a service missing from the
        // parent's configuration yields invalid_scope.
        Map<String, Integer> serviceScopeMap = parentApiKeyClientMeta.getScopeMapForService(serviceName);
        
        if(serviceScopeMap != null){
            // Any scopes already on the key are cleared, and the key gets exactly the configured
            // ones. A service map of {s1: 3} gives the key one scope, s1, with allowed operations
            // 3.
            OAuthApiToken.Builder apiTokenBuilder = OAuthApiToken.newBuilder().mergeFrom(accToken).clearOAuthApiTokenScopes();
            for(String scopeId : serviceScopeMap.keySet()){
                OAuthApiTokenScopes.Builder apiTokenScope = OAuthApiTokenScopes.newBuilder()
                                                                .setScopeId(scopeId)
                                                                .setAllowedOperations(serviceScopeMap.get(scopeId));
                apiTokenBuilder.addOAuthApiTokenScopes(apiTokenScope.build());
            }
            return apiTokenBuilder.build();
        } else {
            LOGGER.log(Level.WARNING, "{0} service scope not present",serviceName);
            throw new OAuthException(OAuthException.OAuthErrorCode.invalid_scope);
        }
    }
    
    /**
     * Looks up a key by hash without any service scope filter, and enforces both the USER access
     * grant and the stored expiry time.
     */
    public static OAuthResourceProto.OAuthAppGroup.OAuthClient getOAuthApiClientDetails(String apiKey)throws OAuthException,IAMException {
        Criteria crt = new Criteria(OAuthResource.RESOURCE.OAUTHAPITOKEN.API_KEY, apiKey);
        OAuthResourceProto.OAuthAppGroup.OAuthClient client = null;
        try {
            // The group is resolved with OAuth2Util.getOAuthGroupForAccessTokenHash, not with this
            // class's getOAuthGroupForApiTokenHash.
            String spaceID = OAuth2Util.getOAuthGroupForAccessTokenHash(apiKey);
            // First query only finds the key, to learn which client owns it. It matches on API_KEY
            // alone, so inactive keys are found as well.
            OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken toktmp = OAuthResource.getOAuthApiTokenURI(spaceID, "__DOUBLE_SLASH_")
                    .getQueryString()
                    .setCriteria(crt)
                    .build()
                    .GET();
            if (toktmp != null) {
                // Reloads the owning client with just this key as its API-token sub-resource, plus
                // the internal token properties that hold values such as the expiry time.
                client = (OAuthClient) OAuthResource.getOAuthClientURI(spaceID,toktmp.getParent().getClientId()).getQueryString().setCriteria(crt)
                        .addSubResource(OAuthResource.RESOURCE.OAUTHAPITOKEN.table(),
                                new Criteria(OAuthResource.RESOURCE.OAUTHAPITOKEN.API_KEY, apiKey))
                        .addSubResource(OAuthResource.RESOURCE.OAUTHINTERNALAPITOKEN.table())
                        .build().GET();
            }
            if (client != null) {
                // The API_KEY criteria on the sub-resource leaves the matching key as the first
                // entry of the token list.
                OAuthApiToken apiToken = client.getOAuthApiTokenList().get(0);
                if (OAuthToken.ZIDType.USER.getZidTypeAsInt() == apiToken.getZidType()) {
                    String zaid = CSUtil.getZAIDFromZuid(apiToken.getZid());
                    if (Accounts.getOAuthAccessGrantURI(zaid, apiToken.getZid(), client.getClientZid()).GET() == null) {
                        throw new OAuthException(OAuthException.OAuthErrorCode.unauthorized_client);
                    }
                }
                long expiryTime = getApiKeyExpiryTime(apiToken);
                // An expired key is deleted with reason expired before OAK100 is thrown, so a
                // second lookup of it fails as not found instead.
                if (expiryTime != -1 && System.currentTimeMillis() > expiryTime) {
                    deleteOAuthApiKey(toktmp, AccountsInternalConst.OAuthTokenRevokeReason.expired);
                    throw new IAMException(IAMException.IAMErrorCode.OAK100);
                }
            }
        } catch (IAMException ie) {
            // IAMExceptions, including OAK100 from the expiry check, are logged and rethrown
            // unchanged rather than mapped to OAuth error codes.
            LOGGER.log(Level.SEVERE, "Exception while validation apiKey expiryTime");
            throw ie;
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "exception while getting access token", e);
            if (e.getErrorCodeObj() == ResourceException.ResourceErrorCode.Z113) {
                throw new OAuthException(OAuthException.OAuthErrorCode.general_error);
            }
            throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);

        }
        if (client == null) {
            throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
        }
        return client;
    }

    /**
     * The hash is split on a literal dot. "g1.abc" gives group g1, while "abc" or "a.b.c", which
     * do not split into exactly two parts, fall back to the default OAUTH_SPACE group.
     */
    private static String getOAuthGroupForApiTokenHash(String tokenhash) {
        String[] splited = tokenhash.split("\\.");
        if (splited.length == 2) {
            return splited[0];
        }
        return OAuth2Util.OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID();

    }
    
    /**
     * Records the current time in milliseconds as the last audit time for this key and service
     * pair in the OAUTH cache pool.
     */
    public static void updateTokenAuditedTime(String apiToken, String serviceName){
        MemCacheKey auditForService = MemCacheConstants.getApiTokenAuditKey(apiToken, serviceName);
        MemCacheInternalUtil.putString(MemCacheConstants.OAUTH, auditForService, String.valueOf(System.currentTimeMillis()));
    }
    
    /**
     * A raw key is hashed first; an invalid hash or a key that is not found returns false without
     * deleting anything.
     */
    public static boolean deleteOAuthApiKey(String token, boolean ishashed, AccountsInternalConst.OAuthTokenRevokeReason revokeReason) throws ResourceException {
        OAuthApiToken oat;
        if (!ishashed) {
            token = OAuth2Util.getTokenHash(token, true);
        }
        if (Util.isValid(token)) {
            oat = OAuthResource.getOAuthApiTokenURI(OAuth2Util.getOAuthGroupForAccessTokenHash(token), "__DOUBLE_SLASH_", token).GET();
            if (oat != null) {
                return deleteOAuthApiKey(oat, revokeReason);
            }
        }
        return false;
    }

    /**
     * The audit entry is written only when the DELETE reports success; the result of the DELETE is
     * returned.
     */
    public static boolean deleteOAuthApiKey(OAuthApiToken apiKeyProto, AccountsInternalConst.OAuthTokenRevokeReason revokeReason) throws ResourceException {
        boolean result = false;
        result = OAuthResource.getOAuthApiTokenURI(OAuth2Util.getOAuthGroupForAccessTokenHash(apiKeyProto.getApiKey()), "__DOUBLE_SLASH_", apiKeyProto.getApiKey()).DELETE();
        if (result) {
            OAuthResourceProto.OAuthAppGroup.OAuthClient oauthclient = Util.oAuthInternalAPI.getOAuthClient(apiKeyProto.getParent().getOauthAppGroupId(), apiKeyProto.getParent().getClientId(), false);
            // Outside a request, the audit uses "local" as the IP and "UNKNOWN" as the user agent.
            String ipAddress = IAMUtil.getCurrentRequest() != null ? IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest()) : "local";
            String uAgent = IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getHeader("User-Agent") : "UNKNOWN";
            
            boolean isOrgOAuth = OAuthToken.ZIDType.getzidType(apiKeyProto.getZidType()).isOrgZidType();
            // A key counts as client-portal only when its group id is not a known OAuthAppGroup
            // and is a client account id.
            boolean isClientPortal = OAuth2Util.OAuthAppGroup.valueByGroupID(apiKeyProto.getParent().getOauthAppGroupId(), true) == null ? ClientPortalUtil.isClientAccount(apiKeyProto.getParent().getOauthAppGroupId()) : false;
            // Audit account id: the group id for client-portal keys, none for org-level keys,
            // otherwise the account derived from the user's zid.
            String zaid = isClientPortal ? apiKeyProto.getParent().getOauthAppGroupId() : isOrgOAuth ? null : CSUtil.getZAIDFromZuid(apiKeyProto.getZid());
            OAuth2Util.auditOAuth("AaaServer", oauthclient.getClientZid(), oauthclient.getClientType(), apiKeyProto.getZid(), zaid, ipAddress,
                    apiKeyProto.getApiKey(), revokeReason.getReason(), null, uAgent, AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.DELETE_API_TOKEN, System.currentTimeMillis(), null, isClientPortal, -1, isOrgOAuth);
        }
        return result;
    }

    /**
     * Best effort: each failure is logged and the loop moves on to the next key; a null array does
     * nothing.
     */
    public static void deleteApiKeys(OAuthApiToken[] apiKeyProtos, AccountsInternalConst.OAuthTokenRevokeReason tokenRevokeReason) {
        if (apiKeyProtos != null) {
            for (OAuthApiToken apiKeyProto : apiKeyProtos) {
                try {
                    if (!deleteOAuthApiKey(apiKeyProto, tokenRevokeReason)) {
                        LOGGER.log(Level.SEVERE, "ApiKey not deleted");
                    }
                } catch (ResourceException re) {
                    LOGGER.log(Level.SEVERE, "Exception while deleting apiKey", re);
                }
            }
        }
    }

    /**
     * Settles a pending key. Only a key that exists and is not yet active is handled; an unknown
     * or already active key throws invalid_code. Both branches first delete the internal token
     * property named by mappedhid.
     */
    public static boolean activateapiToken(HttpServletRequest request, String apiTokenHash, String handshakeid, String mappedhid, String callBackUrl, boolean isActivated) throws Exception {

        if (apiTokenHash != null) {
            OAuthApiToken token = (OAuthApiToken) OAuthResource.getOAuthApiTokenURI(OAuth2Util.getOAuthGroupForAccessTokenHash(apiTokenHash), "__DOUBLE_SLASH_", apiTokenHash)
                    .addSubResource(OAuthResource.RESOURCE.OAUTHAPITOKENSCOPES.table())
                    .GET();
            if (token != null) {
                if (token.getIsActive() != 1) {
                    OAuthResourceProto.OAuthAppGroup.OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(token.getParent().getOauthAppGroupId(), token.getParent().getClientId(), false);
                    OAuthResource.getOAuthInternalApiTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId(), apiTokenHash, mappedhid).DELETE();
                    // Rejection deletes the key as user_revoked, sends status 0 to the callback,
                    // and returns false whether or not the callback succeeds.
                    if (!isActivated) {
                        deleteOAuthApiKey(apiTokenHash, true, AccountsInternalConst.OAuthTokenRevokeReason.user_revoked);
                        if (callBackUrl != null) {
                            try {
                                JSONObject jobj = new JSONObject();
                                jobj.put("action", 1);
                                jobj.put("status", 0);
                                jobj.put("handshakeid", handshakeid);
                                // Callback headers carry a system signature, the current ticket, a
                                // signed remote user IP and the user agent; the body is a form
                                // field named details holding the JSON.
                                Map<String, String> headers = new HashMap<String, String>();
                                headers.put(RequestConstants.HEADER_NAME.SYSTEM_AUTHORIZATION.getValue(), "SystemAuth " + SecurityUtil.sign());
                                headers.put("Authorization", "Zoho-Ticket " + IAMUtil.getCurrentTicket());
                                headers.put("Z-SIGNED_REMOTE_USER_IP", IAMUtil.generateRemoteUserIPSignature(request));
                                headers.put("Z-UserAgent", IAMUtil.getUserAgent(request));
                                CSUtil.connectAndPost(callBackUrl, "details=" + jobj.toString(), request.getRemoteAddr(), headers);
                            } catch (Exception e) {
                                LOGGER.log(Level.SEVERE, "Exception while sending the token status", e);
                            }
                        }
                        return false;
                    } else {
                        // Approval flips IS_ACTIVE to 1 before the grant, audit and callback, so
                        // the key stays active even if a later step fails.
                        OAuthResource.getOAuthApiTokenURI(token.getParent().getOauthAppGroupId(), token.getParent().getClientId(), apiTokenHash)
                                .PUT(OAuthApiToken.newBuilder().setIsActive(1).build());
                        String userAgent = request.getHeader("User-Agent");
                        // For client types that need a user grant, the grant is rebuilt from the
                        // scope rows stored on the pending key, with each scope id turned back
                        // into an OAuthScope and its allowed operations.
                        if (OAuthConstants.OAuthClientType.isUserGrantAccessRequired(client.getClientType())) {
                            List<ScopeDetails> scopeDetails = new ArrayList();
                            for (OAuthApiTokenScopes sc : token.getOAuthApiTokenScopesList()) {
                                OAuthScope scope = OAuthScope.getOAuthScope(sc.getScopeId());
                                ScopeDetails scDetails = new ScopeDetails(scope, sc.getAllowedOperations());
                                scopeDetails.add(scDetails);
                            }
                            OAuth2Util.addApprovedScopeToUser(IAMUtil.getCurrentUser(), client.getClientZid(), scopeDetails, request.getRemoteAddr(), userAgent);
                        }
                        // Audited as a prompt activation, using the request's remote address and
                        // the current user's account id.
                        OAuth2Util.auditOAuth("AaaServer", client.getClientZid(), client.getClientType(),
                                token.getZid(), IAMUtil.getCurrentUser().getZaid(), request.getRemoteAddr(), token.getApiKey(), null, null,
                                userAgent, OAuthConstants.OAuthAuditOpeation.PROMPT_ACTIVATE_INTERNAL_TOKEN, System.currentTimeMillis(), null, false, -1, ZIDType.getzidType(token.getZidType()).isOrgZidType());
                        if (callBackUrl != null) {
                            try {
                                JSONObject jobj = new JSONObject();
                                jobj.put("action", 1);
                                jobj.put("status", 1);
                                jobj.put("handshakeid", handshakeid);
                                Map<String, String> headers = new HashMap<String, String>();

                                headers.put(RequestConstants.HEADER_NAME.SYSTEM_AUTHORIZATION.getValue(), "SystemAuth " + SecurityUtil.sign());
                                headers.put("Authorization", "Zoho-Ticket " + IAMUtil.getCurrentTicket());
                                headers.put("Z-SIGNED_REMOTE_USER_IP", IAMUtil.generateRemoteUserIPSignature(request));
                                headers.put("Z-UserAgent", IAMUtil.getUserAgent(request));
                                CSUtil.connectAndPost(callBackUrl, "details=" + jobj.toString(), request.getRemoteAddr(), headers);

                            } catch (Exception e) {
                                LOGGER.log(Level.SEVERE, "Exception while sending the token status", e);
                                // A failed callback makes the method return false even though the
                                // key is already active.
                                return false;
                            }
                        }
                        return true;

                    }
                }
            }
        }
        LOGGER.log(Level.INFO, "invalid api token ", apiTokenHash);
        throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
    }

    /**
     * Cache first: generateApiKey stores entries under the client-zid-prefixed handshake id, so a
     * hit needs that same form. Entries exist only when caching was enabled at generation time. On
     * a miss, the internal-token record addressed by the handshake id under this client gives the
     * key hash; if that is also absent, the result is invalid_code.
     */
    public static String getInternalApiTokenMappedToHandshakeId(String handShakeId, OAuthResourceProto.OAuthAppGroup.OAuthClient client) throws OAuthException, ResourceException {
        MemCacheKey key = MemCacheInternalUtil.getHandShakeToTokenMapping(handShakeId);
        String apiToken = MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL, key);
        if (apiToken == null) {
            OAuthInternalApiToken oiat = OAuthResource.getOAuthInternalApiTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId(), "__DOUBLE_SLASH_", handShakeId).GET();

            if (oiat != null) {
                return oiat.getParent().getApiKey();
            } else {
                throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
            }
        } else {
            return apiToken;
        }
    }

    /**
     * Checks that the client's app group fits the zid type. When a client-portal ZAID is set on
     * the thread, no check is made at all.
     */
    public static void validateAPIKeyClientType(OAuthResourceProto.OAuthAppGroup.OAuthClient client, OAuthToken.ZIDType zidType) {
        if (IAMUtil.isValid(ClientPortalUtil.getCurrentZAID())) {
            return;
        }
        // A mismatch only produces a warning log; nothing is thrown and the caller continues.
        boolean invalidClient = false;
        String appGroup = client.getParent().getOauthAppGroupId();
        switch(zidType) {
            
            case USER:
                // USER keys are expected to come from the OAUTH_INTERNAL group.
                if (OAuth2Util.OAuthAppGroup.valueByGroupID(appGroup, true) != OAuth2Util.OAuthAppGroup.OAUTH_INTERNAL) {
                    invalidClient = true;
                }
                break;
                
            case APPACCOUNT :
            case SERVICEORG :
                // Org keys are expected from the OAUTH_ORG group or from a group id that splits on
                // "-" into exactly two parts, such as "a-b". Other zid types are not checked.
                if( (OAuth2Util.OAuthAppGroup.valueByGroupID(appGroup,true) != OAuth2Util.OAuthAppGroup.OAUTH_ORG) &&
                        (appGroup.split("-").length != 2)){
                    invalidClient = true;
                }
                break;
        }
        if (invalidClient) {
            LOGGER.log(Level.WARNING, "ZidType mismatch on apiKey generation : {0} , {1}", new Object[]{client.getClientId(), zidType.name()});
        }
    }

    /**
     * Loads the parent API key clients from apikey-clients.yml
     */
    private static synchronized void initClientConfigMap() {
        // The method is synchronized and checks for null again, so concurrent first callers read
        // the file only once.
        if (parentApiKeyClientMap == null) {
            // Reads conf/Accounts/apikey-clients.yml under the server's configuration path. Each
            // top-level key is a client id whose value map describes one parent API key client.
            String filePath = Main.getConfPath()+ "/Accounts" + "/apikey-clients.yml";
            FileInputStream fis = null;
            Map<String, ParentApiKeyClient> tempMap = new HashMap<String, ParentApiKeyClient>();
            try {
                fis = new FileInputStream(filePath);
                Yaml yaml = new Yaml();
                Map<String, Map<String, Object>> configMap= (Map<String, Map<String, Object>>) yaml.load(fis);
                for (String clientId: configMap.keySet()) {
                    try{
                        // Get the services
                        Map<String, Object> cC = configMap.get(clientId);
                        ParentApiKeyClient client = ParentApiKeyClient.constructParentApiKeyClientObj(
                                                        clientId, cC);
                        // An entry that fails to build is logged and skipped, so one bad client
                        // does not block the others.
                        tempMap.put(clientId, client);
                    } catch(Exception e) {
                        String errMsg = String.format("Exception while loading parentApiKeyClient %s",clientId);
                        LOGGER.log(Level.SEVERE, errMsg, e);
                    }
                }
                // The map is published only after the whole file is processed. If the file cannot
                // be opened or parsed, the field stays null and the next call tries again.
                parentApiKeyClientMap = tempMap;
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, null, ex);
            } finally {
                // The stream is closed in finally whether loading succeeded or not; a close
                // failure is only logged.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ex) {
                        LOGGER.log(Level.WARNING, null, ex);
                    }
                }
            }
        }
    }
    
    /**
     * Get the parentApiKeyClient for the Parent Client Name. If not available
     * returns a null.
     *
     * @param parentClientName
     * @return
     */
    public static ParentApiKeyClient getParentApiKeyClient(
            String parentClientName) {
        // A cheap null check avoids taking the lock on every call; initClientConfigMap checks
        // again under the lock.
        if (parentApiKeyClientMap == null) {
            OAuthKeyUtil.initClientConfigMap();
        }

        ParentApiKeyClient parentApiKeyClient = parentApiKeyClientMap.get(parentClientName);

        // Entries that are configured but not sane are reported as absent, the same as unknown
        // names.
        if (parentApiKeyClient != null && parentApiKeyClient.isClientSane()) {
            return parentApiKeyClient;
        }
        return null;
    }

    /**
     * Returns the value of the first internal property whose name matches the property's database
     * name, ignoring case, or null when none matches.
     */
    public static String getApiTokenProp(OAuthApiToken apiKey, OAuthConstants.ApiKeyProps prop) {
        List<OAuthInternalApiToken> apiKeyProps = apiKey.getOAuthInternalApiTokenList();
        for (OAuthInternalApiToken apiKeyProp: apiKeyProps) {
            if (apiKeyProp.getTokenName().equalsIgnoreCase(prop.getPropNameInDB())) {
                return apiKeyProp.getTokenValue();
            }
        }
        return null;
    }
    
    /**
     * -1 means no expiry property is stored. A stored value that is not a number is logged and the
     * NumberFormatException is rethrown to the caller.
     */
    public static long getApiKeyExpiryTime(OAuthApiToken apiKey) {
        String propValue = getApiTokenProp(apiKey,OAuthConstants.ApiKeyProps.EXPIRY_TIME);
        try {
            if (propValue == null) {
                return -1;
            } else {
                long expiryTime = Long.parseLong(propValue);
                return expiryTime;
            }
        } catch(NumberFormatException nfe) {
            LOGGER.log(Level.SEVERE, "Exception occured while apikey expiry_time");
            throw nfe;
        }
    }

    /**
     * The client's ALLOWED_APITOKEN_LIMIT property, when present, is parsed to an int. A missing
     * property, or a parse result of -1, falls back to the default of 20: a property of "50" gives
     * 50, and no property gives 20.
     */
    public static int getOrDefaultApiKeyThreshold(OAuthClient oauthClient) {
        String prop = OAuth2Util.getClientPropertyValue(oauthClient, AccountsInternalConst.OAuthClientPropertiesConstants.ALLOWED_APITOKEN_LIMIT.getOAuthClientProperty());
        int nthresold = -1;
        if (prop != null) {
            nthresold = IAMUtil.getInt(prop);
        }
        return nthresold != -1 ? nthresold : getDefaultApiTokenThreshold();
    }
}
