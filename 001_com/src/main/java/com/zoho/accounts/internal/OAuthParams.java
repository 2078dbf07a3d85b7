/*
 * Collects the inputs of an OAuth authorization or token request from a servlet request, checks
 * them for the grant type in use, and carries the resolved client, scopes, tokens and org details
 * to the code that issues tokens. The constructor calls init, which takes the grant type from its
 * argument, from the grant_type parameter, or derives it from response_type, and reads only the
 * client id, secret, code and other values that type needs. validateParams then authenticates the
 * client by secret or signed JWT assertion, checks the redirect URI, allowed IPs, portal and
 * audience, and fills default scopes. Several lookups (client object, scope details, org info,
 * child app client, custom scope interface) run on first use and are cached in fields, so later
 * setter calls do not refresh them. A single custom scope implementation, loaded by class name
 * from configuration, is shared by all instances as a fallback.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IAMUtil.TokenType;
import com.adventnet.iam.JWPublicKey;
import com.adventnet.iam.OIDCAppVO;
import com.adventnet.iam.User;
import com.adventnet.iam.filter.AuthenticationProviderImpl;
import com.adventnet.iam.security.IPUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.AppResourceProto.App;
import com.zoho.accounts.DecodedJWT;
import com.zoho.accounts.JWT;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.RSAlgorithm;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.TokenPairManager.TokenPairAuthHeader;
import com.zoho.accounts.actions.oauth2.client.ClientUserOAuth;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.oauth2.CustomServiceOAuthRefactor;
import com.zoho.accounts.internal.oauth2.JWTAssertionVerifier;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthCustomClaimsConnector;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.oauth2.OAuthDefaultScope;
import com.zoho.accounts.internal.oauth2.OAuthGrantTokenInfo;
import com.zoho.accounts.internal.oauth2.OAuthGrantTokenInfo.OAuthGrantTokenKeys;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.oauth2.OAuthScopeDetails;
import com.zoho.accounts.internal.oauth2.OAuthTokenOrgInfo;
import com.zoho.accounts.internal.oauth2.RequestOAuthOrgInfo;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthClientPropertiesConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAccessGrantType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAccessType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientAssertionType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthRedirectType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthProfile;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthRequestType;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.iam2.rest.OAuthSuperToken;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OAuthParams {
    private static final Logger LOGGER = Logger.getLogger(OAuthParams.class.getName());

    /**
     * Custom scope implementation built from the configured class name by getCustomScopeForSetup;
     * shared by every instance as the fallback when a client names no interface of its own.
     */
    public static CustomServiceOAuthRefactor csI = null;

    /**
     * Becomes true once the configuration has been read, even when loading failed, so a missing or
     * broken class is not tried again while the class stays loaded.
     */
    public static boolean isInited = false;

    /**
     * Double-checked lazy load: the first caller reads the custom.scope.class.path setting,
     * instantiates that class through its public no-argument constructor and stores it; later
     * callers return the stored value, which stays null when the setting is absent or construction
     * throws.
     */
    private static CustomServiceOAuthRefactor getCustomScopeForSetup() {
        if (!isInited) {
            synchronized (OAuthParams.class) {
                if (!isInited) {
                    String pathWay = AccountsConfiguration.getConfiguration("custom.scope.class.path", null);
                    if (pathWay != null) {
                        try {
                            Class<?> clazz = Class.forName(pathWay);
                            Constructor<?> ctor = clazz.getConstructor();
                            csI = (CustomServiceOAuthRefactor) ctor.newInstance();
                        } catch (Exception e) {
                            LOGGER.log(Level.SEVERE, "Exception while setting custom Scope Interface", e);
                        }
                    }
                    isInited = true;
                }
                return csI;
            }
        }
        return csI;
    }

    private String state = null;

    /**
     * Requested scope names; null when the request carries no scope parameter. initDefaultScopes
     * may replace it with the client defaults, and validateClientSecret with custom scope names.
     */
    private String[] scopes = null;

    private String clientId = null;

    private String parentClientId = null;

    private OAuthProfile responseType = OAuthProfile.zacode;

    private String serviceName = null;

    private OAuthAccessGrantType grantType = OAuthAccessGrantType.none;

    /**
     * Holds whichever one-time value the grant carries: an authorization or device code, a refresh
     * token, or the enhance token of a scope update.
     */
    private String zacode = null;

    private String clientSecret = null;

    private String requestedDomain = null;

    private String username = null;

    private String password = null;

    private String redirectUri = null;

    /**
     * Cached result of the first successful getOAuthClientObject lookup; changing clientId
     * afterwards does not clear it.
     */
    private OAuthClient clientObject = null;

    private App appObject = null;

    private List<OAuthScopeDetails> scopeDetails = null;

    private Account requestedAccount = null;

    private boolean isAjax = false;

    private boolean isClientUser = false;

    private HttpServletRequest request = null;

    private URI uri = null;

    private OAuthAccessType accessType = OAuthAccessType.ONLINE;

    private boolean isValidated = false;

    private String referer = null;

    private String cookieDomain = null;

    private boolean frameLoaded = false;

    private Map<String, RequestOAuthOrgInfo> orgInfo = null;

    private Boolean isClientPortal = null;

    /**
     * Value of the X-Client-Id header, or the m_cid parameter; when it differs from clientId the
     * request is a child app working through a parent client.
     */
    private String appClientID = null;

    private OAuthClient appClientObject = null;

    /**
     * Records that the child app client lookup has been tried, so a failed lookup is not repeated.
     */
    private boolean isappClientInited = false;

    private OAuthAccessToken accessToken = null;

    private OAuthRefreshToken refreshToken = null;

    private OAuthGrantToken oauthGrantToken = null;

    private String appDeviceId = null;

    /**
     * Hash of the temp_token parameter, kept by lookForGrantToken so deleteGrantToken can remove
     * that record afterwards.
     */
    private String grantToken = null;

    private boolean isOrgOAuth = false;

    private String handshakeId = null;

    private OAuthGrantTokenInfo grantTokenInfo = null;

    /**
     * Account id of the org owning the client's app group, set by checkClientSpace;
     * getOrgInfoDetail and getOrgContext branch on it.
     */
    private String parentZaaid = null;

    private OIDCAppVO oidcApp = null;

    private boolean isPublicPKCERequest = false;

    private OAuthClientAssertionType assertionType = null;

    private String assertionValue = null;

    private CustomServiceOAuthRefactor customScopeIntf = null;

    /**
     * Map returned by the custom scope interface; its keys replace scopes, and
     * getApprovedScopeAsString swaps each approved name for its mapped value.
     */
    private Map<String, Object> scopeRefactor = null;

    /**
     * Null until isSetValidStatusCodes first computes the answer, then cached.
     */
    private Boolean setValidStatusCodes = null;

    private Boolean scopeSelectionAllowed = null;

    private OAuthDefaultScope defaultClientScopes = null;

    /**
     * Taken from the orgtype parameter; -1 when the parameter is absent.
     */
    private int orgType = -1;

    public OAuthParams() {
    }

    public OAuthParams(HttpServletRequest request) {
        this(request, null);
    }

    /**
     * Reads every field from the request at once; a null grant type lets init take it from the
     * grant_type parameter.
     */
    public OAuthParams(HttpServletRequest request, OAuthAccessGrantType grantType) {
        this.request = request;
        init(grantType);
    }

    /**
     * Runs once from the constructor, so all fields still hold their defaults when it starts. The
     * switch reads only the inputs the chosen grant needs and leaves the rest null; the common
     * parameters after it (redirect, scope, state, portal, access type, child app id, device id,
     * assertion) are read for every grant.
     */
    private OAuthParams init(OAuthAccessGrantType grantType) {
        if (grantType == null) {
            String gType = getParameter("grant_type");
            if (Util.isValid(gType)) {
                this.grantType = OAuthAccessGrantType.getGrantType(gType);
            }
        } else {
            this.grantType = grantType;
        }
        switch (this.grantType) {
        case password:
            String uname = getParameter("username");
            this.username = Util.isValid(uname) ? uname : getParameter("email");
            this.password = getParameter("password");
            break;
        case client_mobile_sso:
        case client_credentials:
            this.clientId = getParameter("client_id");
            this.clientSecret = getParameter("client_secret");
            break;
        case device_token:
        case authorization_code:
            this.zacode = getParameter("zacode");
            this.zacode = this.zacode == null ? getParameter("code") : this.zacode;
            // Client credentials in an HTTP Basic authorization header take precedence over the
            // client_id and client_secret parameters.
            AuthHeader authheader = AuthenticationProviderImpl.getAuthrizationHeader(request);
            if (authheader != null && authheader.getScheme() == AuthHeader.Scheme.basic) {
                this.clientId = authheader.getUsername();
                this.clientSecret = authheader.getPassword();
            } else {
                this.clientId = getParameter("client_id");
                this.clientSecret = getParameter("client_secret");
            }
            break;
        case device_request:
            this.clientId = getParameter("client_id");
            break;
        case authtooauth:
        case enhancement_scope:
            this.clientId = getParameter("client_id");
            this.clientSecret = getParameter("client_secret");
            break;
        case enhancement_scope_token:
            this.clientId = getParameter("client_id");
            this.clientSecret = getParameter("client_secret");
            // The code is the refresh token of the OAuth token already authenticating this
            // request, so this grant needs the current token to be an OAuthSuperToken for the cast
            // to succeed.
            this.zacode =  ((OAuthSuperToken) AccountsUtil.getCurrentOAuthToken()).getRefreshToken();
            break;
        case client_authtooauth:
            // No break: after reading client_id, execution continues into the refresh_token case,
            // which reads the refresh token and then sets clientId again from Basic auth or the
            // same parameter.
            this.clientId = getParameter("client_id");
        case refresh_token:
            this.zacode = getParameter("refresh_token");
            authheader = AuthenticationProviderImpl.getAuthrizationHeader(request);
            if (authheader != null && authheader.getScheme() == AuthHeader.Scheme.basic) {
                this.clientId = authheader.getUsername();
                this.clientSecret = authheader.getPassword();
            } else {
                this.clientId = getParameter("client_id");
                this.clientSecret = getParameter("client_secret");
            }
            break;
        case update_scopes_token:
            this.clientId = getParameter("client_id");
            this.clientSecret = getParameter("client_secret");
            this.zacode = getParameter("refresh_token");
            break;
        case native_mobile_token:
            this.clientId = getParameter("client_id");
            this.clientSecret = getParameter("client_secret");
            break;
        default:
            // Reached for grant type none and for any grant without its own case. clientId is
            // always null here, so only response_type decides: code, token, remote_token and
            // update_scopes switch the grant type when client_id is present, while a missing
            // client_id keeps the grant type and leaves a service login.
            String rType = getParameter("response_type");
            // valueOf throws IllegalArgumentException for a response_type that names no
            // OAuthProfile; a blank or missing value means zacode.
            this.responseType = rType != null && !rType.trim().isEmpty() ? OAuthProfile.valueOf(rType) : OAuthProfile.zacode;
            if (this.clientId == null && this.responseType == OAuthProfile.code) {
                this.clientId = getParameter("client_id");
                this.grantType = this.clientId != null ? OAuthAccessGrantType.client_request : this.grantType;
            } else if (this.clientId == null && this.responseType == OAuthProfile.token) {
                this.clientId = getParameter("client_id");
                this.grantType = this.clientId != null ? OAuthAccessGrantType.token : this.grantType;
            } else if (this.clientId == null && this.responseType == OAuthProfile.remote_token) {
                this.clientId = getParameter("client_id");
                this.grantType = this.clientId != null ? OAuthAccessGrantType.remote_token : this.grantType;
            } else if (this.clientId == null && this.responseType == OAuthProfile.update_scopes) {
                this.clientId = getParameter("client_id");
                this.grantType = this.clientId != null ? OAuthAccessGrantType.update_scopes : this.grantType;
                // For a scope update the token being enhanced comes from the enhance_token
                // parameter, not from code.
                this.zacode = getParameter("enhance_token");
            }
            break;
        }
        this.isAjax = "true".equalsIgnoreCase(getParameter("is_ajax"));
        this.requestedDomain = getPortalParameter("portal");
        this.redirectUri = getParameter("redirect_uri");
        this.setScopes(getParameterArray("scope"));
        this.state = getParameter("state");
        this.isClientUser = "true".equalsIgnoreCase(getParameter("client_portal"));
        // Read from the servlet request directly; a non-numeric orgtype makes Integer.parseInt
        // throw NumberFormatException out of the constructor.
        this.orgType = request.getParameter("orgtype") != null ? Integer.parseInt(request.getParameter("orgtype")) : -1;
        // Without a client id the request is a service login: the app named by servicename, or the
        // default accounts service when blank, must exist or IllegalArgumentException is thrown,
        // and a missing redirect_uri falls back to serviceurl resolved against that app.
        if (this.clientId == null) {
            String sName = getParameter("servicename");
            this.serviceName = !Util.isValid(sName) ? "AaaServer" : sName;
            this.appObject = Util.getApp(serviceName);
            if (appObject == null) {
                throw new IllegalArgumentException("Unknown App");
            }
            if (!Util.isValid(this.redirectUri)) {
                setRedirectURL(getParameter("serviceurl"));
            }
        }
        /*
         * setting access type
         */
        String accType = getParameter("access_type");
        if (Util.isValid(accType)) {
            this.accessType = OAuthAccessType.getAccessType(accType);
        }
        // The header wins over the m_cid parameter; this id is later compared with clientId to
        // detect SSO child apps.
        this.appClientID = this.getHeader("X-Client-Id");
        if ((request.getParameter("m_cid") != null) && this.appClientID == null) {
            this.appClientID = request.getParameter("m_cid");
        }
        this.appDeviceId = getHeader("X-Device-Id");
        // appObject is null here whenever a client id was read, since the app lookup above runs
        // only for service logins.
        this.referer = com.adventnet.iam.internal.Util.getReferer(request, appObject, null);
        this.frameLoaded = "true".equalsIgnoreCase(getParameter("load_iframe"));
        this.assertionType = OAuthClientAssertionType.getAssertionType(getParameter("client_assertion_type"));
        this.assertionValue = getParameter("client_assertion");
        return this;
    }

    public String getState() {
        return state;
    }

    public void setPortal(String requestedDomain) {
        this.requestedDomain = requestedDomain;
    }

    public String[] getScopes() {
        return scopes;
    }

    public String getAppName() {
        return this.serviceName;
    }

    public App getApp() {
        return this.appObject;
    }

    /**
     * Loads the client from the app group derived from clientId and caches it. A null clientId
     * throws invalid_client, and a null lookup result is not cached, so the lookup runs again on
     * the next call.
     */
    public OAuthClient getOAuthClientObject() throws IAMException, OAuthException {
        if (this.clientObject == null) {
            if (clientId == null) {
                throw new OAuthException(OAuthErrorCode.invalid_client);
            }
            this.clientObject = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
        }
        return clientObject;
    }

    public void setOAuthClientObject(OAuthClient client) {
        this.clientObject = client;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * @return the parentClientId
     */
    public String getParentClientId() {
        return parentClientId;
    }

    /**
     * @param parentClientId
     *            the parentClientId to set
     */
    public void setParentClientId(String parentClientId) {
        this.parentClientId = parentClientId;
    }
    public void setClientId(String clientID) {
        this.clientId = clientID;
    }

    public void setClientSecret(String secret) {
        this.clientSecret = secret;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public String getRedirectUriAPL() {
        return AccountsUtil.computeAutoPermaLink(redirectUri);
    }

    public boolean isAccountsService() {
        return "AaaServer".equalsIgnoreCase(serviceName);
    }

    public OAuthProfile getResponseType() {
        return responseType;
    }

    /**
     * Runs the checks for the current grant type, each throwing OAuthException or IAMException on
     * the first failure. isValidated is set before the checks, so it stays true even when one of
     * them throws; only grant type none resets it to false.
     */
    public void validateParams() throws OAuthException, ResourceException, IAMException {
        this.isValidated = true;
        switch (grantType) {
        case password:
            if (!isValid(username)) {
                throw new OAuthException(OAuthErrorCode.invalid_username);
            } else if (!isValid(password)) {
                throw new OAuthException(OAuthErrorCode.invalid_password);
            }
            break;
        case client_mobile_sso:
            validateClientSecret(true, redirectUri != null);
            initDefaultScopes();
            break;
        case client_credentials:
        // Besides a matching secret and an allowed IP, these grants require the client to be a
        // self client.
        case jwtBearer:
            validateClientSecret(true, false);
            checkAllowedIpForClient();
            initDefaultScopes();
            if (getOAuthClientObject().getClientType() != OAuthConstants.OAuthClientType.SELF_CLIENT.getType()) {
                throw new OAuthException(OAuthErrorCode.invalid_client);
            }
            break;
        case device_token:
        case authorization_code:
            this.validateClientSecret(true, false);
            this.checkAllowedIpForClient();
            if (!isValid(zacode)) {
                throw new OAuthException(OAuthErrorCode.invalid_code);
            }
            break;
        case device_request:
        case remote_token:
            validateClientSecret(false, false);
            checkAllowedIpForClient();
            initDefaultScopes();
            break;
        case authtooauth:
            this.validateClientSecret(true, false);
            this.checkAllowedIpForClient();
            // Browser-based and device-based clients may not exchange an auth token for OAuth
            // tokens.
            if (AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(getOAuthClientObject().getClientType()).isJSBased() || AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(getOAuthClientObject().getClientType()).isDeviceBased()) {
                throw new OAuthException(OAuthErrorCode.invalid_client);
            }
            break;
        case enhancement_scope_token:
            this.validateClientSecret(true, redirectUri !=null);
            if (getOAuthClientObject().getClientType() != OAuthConstants.OAuthClientType.MOBILE_APP.getType() && getOAuthClientObject().getClientType() != OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType()) {
                throw new OAuthException(OAuthErrorCode.invalid_client);
            }
            if (getOAuthClientObject().getClientType() == OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType()) {
                // Reads the refresh token the caller stored with setOAuthRefreshToken; an SSO
                // mobile app may not enhance a token that already holds the master scope.
                if (OAuth2Util.isMasterScopePresent(this.getOAuthRefreshToken())) {
                    throw new OAuthException(OAuthErrorCode.invalid_scope);
                }
            }
            this.initDefaultScopes();
            break;
        case client_authtooauth:
            this.validateClientSecret(false, false);
            initDefaultScopes();
            break;
        case refresh_token:
            this.validateClientSecret(true, false);
            this.checkAllowedIpForClient();
            if (this.isSSO()) {
                this.initDefaultScopes();
            }
            break;
        case update_scopes_token:
            this.validateClientSecret(true, false);
            // A plain mobile app client may update scopes only when the request comes through a
            // client portal.
            if (getOAuthClientObject().getClientType() == OAuthConstants.OAuthClientType.MOBILE_APP.getType() && !this.isClientPortal()) {
                throw new OAuthException(OAuthErrorCode.invalid_request);
            }
            break;
        case native_mobile_token:
            this.validateClientSecret(true, true);
            this.initDefaultScopes();
            break;
        case none:
            this.isValidated = false;
            break;
        case client_request:
        // Order matters here: validateClientSecret caches the client object that
        // validateClientRequest reads straight from the field, and lookForGrantToken fills
        // scopeDetails from a temp token when no scope was requested, so those cached details are
        // what initDefaultScopes checks against the allowed scopes.
        case token:
            this.validateClientSecret(false, true);
            this.validateRequestForPKCE();
            this.lookForGrantToken();
            this.initDefaultScopes();
            this.validateClientRequest();
            this.checkForUser();
            break;
        case remote_login_token:
            this.validateClientSecret(true, false);
            break;
        case update_scopes:
            this.validateClientSecret(false, true);
            if (AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(getOAuthClientObject().getClientType()).getIsInternal()) { // internal clients are not allowed in this flow
                throw new OAuthException(OAuthErrorCode.invalid_client);
            }
            break;
        default:
            throw new OAuthException(OAuthErrorCode.invalid_grant);
        }
        if (!grantType.isOAuthType()) { // No I18N
            App app = getApp();
            this.redirectUri = this.redirectUri == null ? app.getDefaultSubDomain() + app.getHomePage() : this.redirectUri;
        } else {
            LogsThreadLocal.setOAuthClientZID(getOAuthClientObject().getClientZid());
        }
        // A client-user request must name a portal that resolves to an account.
        if (isClientUser() && getRequestedAccount() == null) {
            throw new OAuthException(OAuthErrorCode.invalid_account);
        }
    }

    /**
     * Takes the default scope set from the child app client for SSO requests and from the client
     * itself otherwise. A missing or empty requested scope list is replaced by the defaults, and
     * invalid_scope is thrown when neither exists. When the defaults carry an allowed-scope map,
     * any requested scope outside it also gives invalid_scope.
     */
    public void initDefaultScopes() throws OAuthException, IAMException {
        if (isSSO()) {
            if ((this.getAppOriginalClientObject()) != null && com.adventnet.iam.internal.Util.isValidCollection(getAppOriginalClientObject().getOAuthClientScopesList())) {
                this.defaultClientScopes = new OAuthDefaultScope(getAppOriginalClientObject().getOAuthClientScopesList());
            }
        } else {
            if (com.adventnet.iam.internal.Util.isValidCollection(getOAuthClientObject().getOAuthClientScopesList())) {
                this.defaultClientScopes = new OAuthDefaultScope(getOAuthClientObject().getOAuthClientScopesList());
            }
        }
        if (scopes == null || scopes.length == 0) {
            scopes = this.defaultClientScopes != null ? this.defaultClientScopes.getDefaultScopes() : null;
            if (scopes == null || scopes.length == 0) {
                throw new OAuthException(OAuthErrorCode.invalid_scope);
            }
        }
        // getScopesDetail returns cached details when present, so details set earlier, for
        // instance from a temp token, are what get checked here rather than a fresh parse of
        // scopes.
        if (this.defaultClientScopes != null && this.defaultClientScopes.getAllowedScopeMap() != null && OAuth2Util.getMissedScopeDetails(getScopesDetail(), defaultClientScopes.getAllowedScopeMap()) != null) {
            throw new OAuthException(OAuthErrorCode.invalid_scope);
        }

    }

    /**
     * Acts only when no scope was requested. The temp_token parameter is hashed and looked up for
     * this client: no record gives invalid_code, and a record whose redirect URL differs, ignoring
     * case, from this request's gives invalid_redirect_uri. The record's scopes become
     * scopeDetails; internal scope ids are placed under the accounts service, and each keeps its
     * stored operation bitset.
     */
    private void lookForGrantToken() throws IAMException, ResourceException, OAuthException {
        if (this.scopes != null) {
            return;
        }
        String grantToken = request.getParameter("temp_token");
        if (grantToken != null) {
            this.grantToken = OAuth2Util.getTokenHash(grantToken, false);
            OAuthGrantToken grantTokenRecord = OAuthDBUtil.getGrantToken(getOAuthClientObject(), this.grantToken, true);
            if (grantTokenRecord == null) {
                throw new OAuthException(OAuthErrorCode.invalid_code);
            }
            if (!grantTokenRecord.getRedirectUrl().equalsIgnoreCase(this.getRedirectUri())) {
                throw new OAuthException(OAuthErrorCode.invalid_redirect_uri);
            }
            if (grantTokenRecord.getOAuthGrantTokenScopesList() != null && !grantTokenRecord.getOAuthGrantTokenScopesList().isEmpty()) {
                List<OAuthScopeDetails> scop = new ArrayList<>();
                for (OAuthGrantTokenScopes scp : grantTokenRecord.getOAuthGrantTokenScopesList()) {
                    if (AccountsInternalConst.OAuthConstants.OAuthInternalScope.isInternalscope(scp.getScopeId())) {
                        OAuthScopeDetails s = new OAuthScopeDetails(new OAuthScope("AaaServer", scp.getScopeId()));
                        s.setOpeartionBitset(scp.getAllowedOperations());
                        scop.add(s);
                        continue;
                    }
                    OAuthScopeDetails s = new OAuthScopeDetails(OAuthScope.getOAuthScope(scp.getScopeId()));
                    s.setOpeartionBitset(scp.getAllowedOperations());
                    scop.add(s);
                }
                this.scopeDetails = scop;
            }
        }
    }

    /**
     * Authenticates the client by client id or, when there is none, by a client assertion. With a
     * client id it runs the portal check, rejects a missing client or one with status -1, and
     * compares secrets when asked; on a mismatch an encrypted client type gets a secret rebuilt by
     * OAuth2Util before the second comparison, and a public PKCE request from an external mobile
     * client skips the secret. Afterwards requested scopes may be rewritten, and the audience and
     * client space checks run.
     */
    private void validateClientSecret(boolean validateClientSecret, boolean validateRedirectURI) throws IAMException, ResourceException, OAuthException {
        if (isValid(clientId)) { // No I18N
            //providing support in client portal
            checkIsValidForPortal();
            if (getOAuthClientObject() ==null) {
                throw new OAuthException(OAuthErrorCode.invalid_client);
            }
            if (getOAuthClientObject().getStatus() == -1) {
                throw new OAuthException(OAuthErrorCode.unauthorized_client);
            }
            if (OAuth2Util.checkPKCERequest(this, grantType) && getOAuthClientObject().getClientType() == OAuthConstants.OAuthClientType.EXTERNA_MOBILE.getType()) {
                isPublicPKCERequest = true;
            }
            // The equals test also fails for a null clientSecret, as when no secret was sent.
            if (validateClientSecret && !getOAuthClientObject().getClientSecret().equals(clientSecret)) {
                if (AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(getOAuthClientObject().getClientType()).isEncryptedClient()) {
                    clientSecret = OAuth2Util.getClientSecretForMobileClient(this, grantType);
                }
                if (!isPublicPKCERequest && !getOAuthClientObject().getClientSecret().equals(clientSecret)) {
                    throw new OAuthException(OAuthErrorCode.invalid_client_secret);
                }
            }
            if (validateRedirectURI && !isValidRedirectURI(getOAuthClientObject())) {
                throw new OAuthException(OAuthErrorCode.invalid_redirect_uri);
            }
            
        } else {
            // Without a client id, both a client_assertion_type and a non-empty client_assertion
            // are required.
            if (this.assertionType == null || !isValid(this.assertionValue)) {
                throw new OAuthException(OAuthErrorCode.invalid_client);
            } else {
                switch (this.assertionType) {
                case jwt_assertion:
                    DecodedJWT decodedJWT = new DecodedJWT(this.assertionValue);
                    // The JWT subject becomes the client id before the first client lookup, so
                    // getOAuthClientObject loads the client that the assertion names.
                    this.clientId = decodedJWT.getPayload().getSubject();
                    String configuredJWKUri = OAuth2Util.getClientRedirectUrl(getOAuthClientObject(), OAuthRedirectType.JWKS_URI);
                    if (configuredJWKUri == null) {
                        throw new IAMException(IAMException.IAMErrorCode.JWT108);
                    }
                    // Public keys come from the client's registered JWKS URI and are matched by
                    // kid; an empty response or no key with that kid gives JWT106.
                    String jwks = CSUtil.connectAndGet(configuredJWKUri);
                    if (jwks == null) {
                        throw new IAMException(IAMException.IAMErrorCode.JWT106);
                    }
                    JSONObject webKeys = new JSONObject(jwks);
                    String kid = decodedJWT.getHeader().getKeyId();
                    JWPublicKey pubKey = null;
                    JSONArray keys = webKeys.getJSONArray("keys");
                    for (int i = 0; i < keys.length(); i++) {
                        JSONObject key = keys.getJSONObject(i);
                        if (key.getString("kid").equals(kid)) {
                            pubKey = new JWPublicKey(key.getString("e"), key.getString("n"), key.getString("kid"));
                            break;
                        }
                    }
                    if (pubKey == null) {
                        throw new IAMException(IAMException.IAMErrorCode.JWT106);
                    }
                    //validate it
                    RSAlgorithm alg = new RSAlgorithm(pubKey.getPublicKey());
                    // The algorithm named in the token header is applied with the matched RSA key;
                    // a failed verification gives JWT108.
                    alg.setJWTAlgorithm(decodedJWT.getHeader().getAlgorithm());
                    if (!JWT.verify(new JWTAssertionVerifier(), decodedJWT, alg)) {
                        throw new IAMException(IAMException.IAMErrorCode.JWT108);
                    }
                    // The first audience entry must equal this request's full URL exactly,
                    // otherwise JWT112.
                    String tokenUrl = (String) decodedJWT.getPayload().getAudience().get(0);
                    if (!tokenUrl.equals(this.request.getRequestURL().toString())) {
                        throw new IAMException(IAMException.IAMErrorCode.JWT112);
                    }
                    break;
                case saml_assertion:
                    throw new OAuthException(OAuthErrorCode.invalid_grant);
                // Any other assertion type leaves clientId null, so the later lookups through
                // getOAuthClientObject throw invalid_client unless a client object was set
                // directly.
                default:
                    break;
                }
            }
        }
        // This local hides the serviceName field and holds the service named by the client's
        // fetch-scopes property.
        String serviceName;
        // Rewriting applies only when scopes were requested: a client property naming a service
        // takes precedence over the custom scope interface, whose returned map keys become the new
        // scopes and whose map is kept for getApprovedScopeAsString.
        if (this.scopes != null && (serviceName = OAuth2Util.getClientPropertyValue(getOAuthClientObject(), AccountsInternalConst.OAuthClientPropertiesConstants.FETCH_SCOPES_FROM_SERVICE.getOAuthClientProperty())) != null) {
            this.setScopes(OAuthCustomClaimsConnector.getCustomScopes(serviceName, scopes));
        } else if (this.getCustomScopeIntf() != null && this.scopes != null) {
            this.scopeRefactor = getCustomScopeIntf().getCustomScopes(this.getScopeAsString(), request);
            if (this.scopeRefactor != null) {
                // Keys are copied in the map's iteration order, so the new scope order follows the
                // map implementation the interface returns.
                String[] keys = new String[scopeRefactor.size()];
                int i = 0;
                for (String sc : scopeRefactor.keySet()) {
                    keys[i++] = sc;
                }
                this.scopes = keys;
            }
        }
              
        this.checkAudience();
        this.checkClientSpace();
    }
    /**
     * When the client's app group id is not one of the built-in groups but maps to an org account,
     * that id is recorded as parentZaaid, which switches getOrgInfoDetail to bundled orgs and
     * gives getOrgContext a value.
     */
    private void checkClientSpace() throws OAuthException, ResourceException{
        String appgroupId =getOAuthClientObject().getParent().getOauthAppGroupId();
        OAuth2Util.OAuthAppGroup appGroup=OAuth2Util.OAuthAppGroup.getOAuthAppGroup(appgroupId);
        if(appGroup== null && OAuth2Util.getAccountIdForGroupId(appgroupId, AccountsConstants.AccountType.ORG)!=null){
            this.parentZaaid=appgroupId;
        }
    }
    boolean isValidRedirectURI(OAuthClient oAuthClient) {
        try {
            URL url = new URL(this.redirectUri);
            Boolean isLocalHost = InetAddress.getByName(url.getHost()).isLoopbackAddress();
            if (isLocalHost) {
                for (OAuthRedirectURL orurl : oAuthClient.getOAuthRedirectURLList()) {
                    try {
                        URL orURL = new URL(orurl.getRedirectUrl());
                        if (InetAddress.getByName(orURL.getHost()).isLoopbackAddress()) {
                            if (url.getProtocol().equalsIgnoreCase(orURL.getProtocol())) {
                                if (url.getFile().equals(orURL.getFile())) {
                                    return true;
                                }
                            }
                        }
                    } catch (MalformedURLException | UnknownHostException e) {
                        LOGGER.log(Level.WARNING, "Exception while validating RedirectURI ", e);// No I18N
                    }
                }
                // A loopback redirect that matches no loopback registration is rejected here
                // without trying the exact comparison.
                return false;
            }
        } catch (MalformedURLException | UnknownHostException e) {
            LOGGER.log(Level.WARNING, "Exception while validating RedirectURI ", e);// No I18N
        }
        for (OAuthRedirectURL orurl : oAuthClient.getOAuthRedirectURLList()) {
            if (orurl.getRedirectUrl().equalsIgnoreCase(this.redirectUri)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies code_challenge and code_challenge_method into the grant token info created by
     * getGrantTokenInfo; the method is stored as sent, null when absent, and nothing is stored
     * without a challenge.
     */
    public void validateRequestForPKCE() {
        if (IAMUtil.isValid(getParameter("code_challenge"))) {
            getGrantTokenInfo().setValue(OAuthGrantTokenKeys.CODE_CHALLENGE, getParameter("code_challenge"));
            getGrantTokenInfo().setValue(OAuthGrantTokenKeys.CODE_CHALLENGE_MEETHOD, getParameter("code_challenge_method"));
        }
    }

    public String getCode() {
        return zacode;
    }

    public void setCode(String code) {
        this.zacode = code;
    }

    public OAuthAccessGrantType getGrantType() {
        return grantType;
    }

    public void setGrantType(OAuthAccessGrantType accessGrantType) {
        this.grantType = accessGrantType;
    }

    public String getClientSecret() {
        return this.clientSecret;
    }

    public String getUsername() {
        return this.username;
    }

    /**
     * Treats any username containing @ as an email; username must be non-null, which a passed
     * password-grant validation ensures.
     */
    public boolean isEmail() {
        return username.contains("@");
    }

    public String getPassword() {
        return this.password;
    }

    private boolean isValid(String str) {
        if (!Util.isValid(str)) {
            return false;
        }
        return true;
    }

    /**
     * Falls back to the current portal only in this getter; getRequestedAccount uses the raw
     * requestedDomain and finds no account when it is null.
     */
    public String getRequestedDomain() {
        return requestedDomain == null ? AccountsUtil.getCurrentPortal() : this.requestedDomain;
    }

    /**
     * Caches only a found account; a null result is looked up again on each call.
     */
    public Account getRequestedAccount() throws ResourceException {
        if (requestedAccount == null) {
            this.requestedAccount = getAccount(this.requestedDomain, this.isClientUser);
        }
        return requestedAccount;
    }

    /**
     * Client users name their account directly; for other portals the portal name is first
     * resolved to an account-name record and its zaid. A null portal or an unknown name yields
     * null.
     */
    public static Account getAccount(String portal, boolean isClientUser) throws ResourceException {
        Account account = null;
        if (portal != null) {
            if (isClientUser) {
                account = Accounts.getAccountURI(portal).GET();
            } else {
                AgentResourceProto.ZAID.AccountName accName = AgentResource.getAccountNameURI("_@DOUBLE_SLASH@", portal).GET();
                if (accName != null) {
                    account = Accounts.getAccountURI(accName.getZaid()).GET();
                }
            }
        }
        return account;
    }

    public boolean isAjax() {
        return this.isAjax;
    }

    @Override
    public String toString() {
        // Writes client_id when known and servicename otherwise, never both; grantType is always
        // appended last.
        StringBuilder sb = new StringBuilder();
        sb.append("response_type=").append(this.responseType); // No I18N
        if (this.scopes != null) {
            sb.append("&scope=").append(this.getAsString()); // No I18N
        }
        if (this.state != null) {
            sb.append("&state=").append(this.state); // No I18N
        }
        if (this.clientId != null) {
            sb.append("&client_id=").append(clientId); // No I18N
        } else {
            sb.append("&servicename=").append(this.serviceName); // No I18N
        }
        if (this.requestedDomain != null) {
            sb.append("&portal=").append(this.requestedDomain); // No I18N
        }
        if (this.redirectUri != null) {
            sb.append("&redirect_uri=").append(this.redirectUri); // No I18N
        }
        sb.append("&grantType=").append(this.grantType);// No I18N
        return sb.toString();
    }

    /**
     * Pairs with updateParams, which reads back the same keys; scopes are joined with commas here
     * and split on commas there, so the list survives the round trip.
     */
    public JSONObject toJson() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("response_type", this.responseType); // No I18N
            if ((this.scopes != null) && (this.scopes.length > 0)) {
                StringBuilder scpBuilder = new StringBuilder();
                for (String n : this.scopes) {
                    if (scpBuilder.length() > 0) {
                        scpBuilder.append(",");
                    }
                    scpBuilder.append(n);
                }
                jObj.put("scope", scpBuilder.toString()); // No I18N
            }
            if (this.state != null) {
                jObj.put("state", this.state); // No I18N
            }
            if (this.clientId != null) {
                jObj.put("client_id", this.clientId); // No I18N
            } else {
                jObj.put("servicename", this.serviceName); // No I18N
            }
            if (this.requestedDomain != null) {
                jObj.put("portal", this.requestedDomain); // No I18N
            }
            if (this.redirectUri != null) {
                jObj.put("redirect_uri", this.redirectUri); // No I18N
            }
            jObj.put("isClientUser", this.isClientUser); // No I18N
            if (this.referer != null) {
                jObj.put("referer", this.referer);// No I18N
            }
        } catch (JSONException e) {
            LOGGER.log(Level.WARNING, "Exception while Converting to json", e); // No I18N
        }
        return jObj;
    }

    /**
     * Returns null for an empty scope array rather than an empty string.
     */
    private Object getAsString() {
        StringBuilder sb = new StringBuilder();
        for (String scp : this.scopes) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(scp);
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    public boolean isClientUser() {
        return isClientUser;
    }

    public void setClientUser(boolean isClientUser) {
        this.isClientUser = isClientUser;
    }

    /**
     * @return the referer
     */
    public String getReferer() {
        return referer;
    }

    /**
     * @param referer
     *            the referer to set
     */
    public void setReferer(String referer) {
        this.referer = referer;
    }

    /**
     * Reads from the parsed uri when one is set, otherwise from the servlet request.
     */
    public String getParameter(String name) {
        return uri != null ? uri.getQueryString().getParameter(name) : request.getParameter(name);
    }

    /**
     * A portal value that maps to a zaid is replaced by that zaid; when no mapping is found, or
     * the lookup throws IAMException, the value is returned as sent.
     */
    public String getPortalParameter(String name) {
        String portal = uri != null ? uri.getQueryString().getParameter(name) : request.getParameter(name);
        if (Util.isValid(portal)) {
            try {
                String zaid=RestProtoUtil.getZAIDFromZAAID(portal);
                if(!Util.isValid(zaid)){
                    return portal;
                }
                return zaid;
            } catch (IAMException e) {
                LOGGER.log(Level.WARNING, "Exception while getting zaaid from zaid [new model]", e);// No I18N
            }
        }
        return portal;
    }

    /**
     * The values split on commas or single spaces, from a URI as from the servlet request (whose
     * repeated parameters are joined first): "scope=openid,email" and "scope=openid email" give
     * the same two scopes.
     */
    public String[] getParameterArray(String name) {
        // A value such as "openid, email" gives openid, an empty string and email, because the
        // comma and the space each count as a separator.
        if (uri != null) {
            String val = uri != null ? uri.getQueryString().getParameter(name) : null;
            return val != null ? val.split(",| ") : null;
        } else {
            String[] values = request.getParameterValues(name);
            return values != null ? String.join(",", values).split(",| ") : null;
        }
    }

    /**
     * Resolves the given URL against appObject, the app loaded for service logins; for client
     * requests appObject is null.
     */
    public void setRedirectURL(String redirectUrl) {
        redirectUri = Util.getAppURL(appObject, redirectUrl); // No i18N
    }

    public void setRedirectURI(String redirectURI) {
        this.redirectUri = redirectURI;
    }

    /**
     * @param scope
     *            the scopes to set
     */
    public OAuthParams setScopes(String[] scope) {
        this.scopes = scope;
        return this;
    }

    /**
     * @return the accessType
     */
    public OAuthAccessType getAccessType() {
        return accessType;
    }

    /**
     * @param updatedAccType
     *            the accessType to set
     */
    public void setAccessType(OAuthAccessType updatedAccType) {
        this.accessType = updatedAccType;
    }

    /**
     * Parses scopes once and caches the details; later changes made through setScopes are not
     * reflected, while lookForGrantToken and initForDeviceRequest fill the cache directly.
     */
    public List<OAuthScopeDetails> getScopesDetail() throws OAuthException {
        if (scopeDetails == null) {
            scopeDetails = OAuthScope.getScopesDetail(this.scopes, false);
        }
        return this.scopeDetails;
    }

    /**
     * @return the isValidated
     */
    public boolean isValidated() {
        return isValidated;
    }

    /**
     * Cuts the User-Agent to at most strSize characters: with strSize 10, a 25-character agent
     * yields its first 10 characters; a missing header gives null.
     */
    public String getUserAgent(int strSize) {
        String userAgent = request.getHeader("User-Agent");
        if ((userAgent != null) && (userAgent.length() > strSize)) {
            userAgent = userAgent.substring(0, strSize);
        }
        return userAgent;
    }

    /**
     * @return the remoteAddr
     */
    public String getRemoteAddr() {
        return request.getRemoteAddr();
    }

    /**
     * Takes the client id and scopes from a stored device token. Internal scope ids are placed
     * under the accounts service with their stored operation bitsets; scopeDetails is replaced
     * only when the token lists scopes.
     */
    public void initForDeviceRequest(OAuthDeviceToken devTok) throws OAuthException {
        this.clientId = devTok.getParent().getClientId();
        if (devTok.getOAuthDeviceTokenScopesList() != null && !devTok.getOAuthDeviceTokenScopesList().isEmpty()) {
            List<OAuthScopeDetails> scop = new ArrayList<>();
            for (OAuthDeviceTokenScopes scp : devTok.getOAuthDeviceTokenScopesList()) {
                if (AccountsInternalConst.OAuthConstants.OAuthInternalScope.isInternalscope(scp.getScopeId())) {
                    OAuthScopeDetails s = new OAuthScopeDetails(new OAuthScope("AaaServer", scp.getScopeId()));
                    s.setOpeartionBitset(scp.getAllowedOperations());
                    scop.add(s);
                } else {
                    OAuthScopeDetails s = new OAuthScopeDetails(OAuthScope.getOAuthScope(scp.getScopeId()));
                    s.setOpeartionBitset(scp.getAllowedOperations());
                    // External scopes are kept only when the current user may access them; a
                    // single inaccessible scope fails the whole request with restricted_scope. A
                    // current user must be set.
                    if (OAuthScope.isRequestedScopeAccessableToUser(String.valueOf(IAMUtil.getCurrentUser().getZUID()), s.getGroupID(), s.getOperationsAsInt(), s.getScope().getScopeExposedType(), OAuthRequestType.EXTERNAL)) {
                        scop.add(s);
                    } else {
                        throw new OAuthException(OAuthErrorCode.restricted_scope);
                    }
                }
            }
            this.scopeDetails = scop;
        }
    }

    /**
     * Finds a cookie domain shared by this server and the redirect URI's domain and caches it once
     * valid; a null result is recomputed on the next call. Any exception is logged and leaves the
     * current value.
     */
    public String getCookieDomain() {
        if (!Util.isValid(cookieDomain)) { 
            try {
                String iamdomain = request.getServerName(); 
                String domain = null;
                String serviceDomain = IAMUtil.getDomain(this.getRedirectUri());
                if (isValid(iamdomain) && isValid(this.getRedirectUri())) { 
                    iamdomain = IAMUtil.getDomain(iamdomain);
                    if (iamdomain.equals(serviceDomain) && IAMUtil.isIP(iamdomain)) {
                        cookieDomain = iamdomain;
                    } 
                    // Keeps the last two labels: if the server domain is accounts.example.com, the
                    // second-to-last dot gives example.com, used when the service domain is
                    // example.com or ends with .example.com; for example.com itself the second
                    // search returns -1 and substring(0) keeps the whole name.
                    int tmpDomainIdx = iamdomain.lastIndexOf('.'); 
                    if (tmpDomainIdx > 0) {
                        tmpDomainIdx = iamdomain.lastIndexOf('.', tmpDomainIdx - 1);
                        domain = iamdomain.substring(tmpDomainIdx + 1);
                        if (isValid(domain) && (serviceDomain.endsWith("." + domain) || serviceDomain.equals(domain))) { 
                            cookieDomain = domain;
                        }
                    } else if (iamdomain.equals(serviceDomain)) {
                        cookieDomain = iamdomain;
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, null, e); 
            }
 
        }
        return cookieDomain;
    }

    public String getHeader(String headerName) {
        return request.getHeader(headerName);
    }

    public String getRequestIP() {
        return request.getRemoteAddr();
    }

    /**
     * False only when a scopes parameter is present and getticket is not "true"; every other
     * request needs a ticket.
     */
    public boolean isTicketRequired() {
        String[] scopes = request.getParameterValues("scopes");
        if (scopes != null && !Boolean.parseBoolean(request.getParameter("getticket"))) {
            return false;
        }
        return true;
    }

    public String getCookie(String cookieName) {
        Cookie cookies = AccountsUtil.getCookie(request, cookieName);
        if (cookies != null) {
            return cookies.getValue();
        }
        return null;
    }

    public String getIAMServerUrl() {
        return request.getServerName();
    }

    public String getContextPath() {
        return request.getContextPath();
    }

    /**
     * Overwrites only the keys present. response_type must name an OAuthProfile; otherwise valueOf
     * throws IllegalArgumentException, which the JSONException handler does not catch, and fields
     * already assigned stay changed.
     */
    public void updateParams(JSONObject oAuthParam) {
        try {
            if (oAuthParam.has("response_type")) { // No I18N
                this.responseType = OAuthProfile.valueOf(oAuthParam.getString("response_type")); // No I18N
            }
            if (oAuthParam.has("scope")) { // No I18N
                this.scopes = oAuthParam.getString("scope").split(","); // No I18N
            }
            if (oAuthParam.has("client_id")) { // No I18N
                this.clientId = oAuthParam.getString("client_id"); // No I18N
            }
            if (oAuthParam.has("servicename")) { // No I18N
                this.serviceName = oAuthParam.getString("servicename"); // No I18N
            }
            if (oAuthParam.has("portal")) { // No I18N
                this.requestedDomain = oAuthParam.getString("portal"); // No I18N
            }
            if (oAuthParam.has("redirect_uri")) { // No I18N
                this.redirectUri = oAuthParam.getString("redirect_uri"); // No I18N
            }
            if (oAuthParam.has("isClientUser")) { // No I18N
                this.isClientUser = oAuthParam.getBoolean("isClientUser"); // No I18N
            }
            if (oAuthParam.has("referer")) { // No I18N
                this.referer = oAuthParam.getString("referer");// No I18N

            }
        } catch (JSONException e) {
            LOGGER.log(Level.WARNING, "exception while updating oAuthParams", e); // No I18N
        }
    }

    /**
     * @return the frameLoaded
     */
    public boolean isFrameLoaded() {
        return frameLoaded;
    }

    /**
     * @return the appClientID
     */
    public String getAppOriginalClientID() {
        // The child app id when one was sent, else the client id itself.
        if (Util.isValid(appClientID)) {
            return appClientID;
        }
        return getClientId();
    }

    /**
     * Loads the child app client at most once, and only when hasChildAppID; a failed load is
     * logged and leaves null, which every later call then returns.
     */
    public OAuthClient getAppOriginalClientObject() {
        if (!isappClientInited && hasChildAppID()) {
            try {
                this.appClientObject = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(appClientID), appClientID, false);
            } catch (IAMException e) {
                LOGGER.log(Level.SEVERE, "Exception while getting appClientObject ", e);
            }
            isappClientInited = true;
        }
        return this.appClientObject;
    }

    /**
     * True when a child app id was sent and differs, ignoring case, from clientId.
     */
    public boolean hasChildAppID() {
        if (Util.isValid(appClientID) && !appClientID.equalsIgnoreCase(clientId)) {
            return true;
        }
        return false;
    }

    /**
     * SSO means an SSO mobile app client acting for a different app client id; any failure during
     * the check counts as not SSO.
     */
    public boolean isSSO() {
        try {
            return getOAuthClientObject().getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType() && Util.isValid(this.appClientID) && !clientId.equalsIgnoreCase(appClientID);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while verifying isSSO ", e);
            return false;
        }
    }

    /**
     * Computes org details for the zuid of the first call and caches them; later calls return the
     * cached map even for another zuid. With a parent org the bundled orgs are used, otherwise
     * orgs are derived from the requested scope details.
     */
    public Map<String, RequestOAuthOrgInfo> getOrgInfoDetail(long zuid) throws OAuthException, IAMException {
        if (orgInfo == null) {
            if (parentZaaid != null) {
                this.orgInfo = OAuthTokenOrgInfo.getAssociatedZaaidForBundledOrgs(this, zuid);
            } else {
                this.orgInfo = OAuthTokenOrgInfo.orgToOrgInfoDetail(getScopesDetail(), zuid, this);
            }
        }
        return orgInfo;
    }

    /**
     * External client types may use only the client_request grant and browser-based types only
     * token. Reads the clientObject field directly, so validateClientSecret must have loaded it
     * first.
     */
    private void validateClientRequest() throws OAuthException {
        if (OAuthClientType.isExternalType(this.clientObject.getClientType()) && this.grantType != OAuthAccessGrantType.client_request) {
            throw new OAuthException(OAuthErrorCode.invalid_client);
        }
        if (OAuthConstants.OAuthClientType.getClienType(this.clientObject.getClientType()).isJSBased() && this.grantType != OAuthAccessGrantType.token) {
            throw new OAuthException(OAuthErrorCode.invalid_client);
        }
    }

    /**
     * @return the isNewMobileSSOLogin
     */
    public boolean isNewMobileSSOLogin() {
        String ssoReg = request.getParameter("sso_reg");
        return ssoReg != null && "true".equalsIgnoreCase(ssoReg);
    }

    public void setClientPortal(boolean clientPortal) {
        this.isClientPortal = clientPortal;
    }
   /**
    * On client-portal servers with a current zaid, marks the request as a client portal one and
    * checks the client's group: clients in the shared "client" group are swapped for the account's
    * default client, and other groups must match the zaid or current zaaid. On other servers,
    * clients whose group is a client account are rejected with invalid_request.
    */
   private void checkIsValidForPortal() throws OAuthException, ResourceException {
    if(ClientPortalUtil.isClientServer() || ClientPortalUtil.isSharedClientServer()){
           String zaid=ClientPortalUtil.getCurrentZAID();
           if(Util.isValid(zaid)){
               isClientPortal = true;
               if(getOAuthClientObject()!= null){
                   if(this.getOAuthClientObject().getParent().getOauthAppGroupId().equalsIgnoreCase("client")){
                       this.clientObject=ClientPortalUtil.createOrGetDefaultOAuthClient(zaid,this);
                   }else if(!isValidGroupID(this.getOAuthClientObject().getParent().getOauthAppGroupId(), zaid)){
                       throw new OAuthException(OAuthErrorCode.invalid_request);
                   }
               }
           }
       }else if(getOAuthClientObject()!= null && ClientPortalUtil.isClientAccount(OAuth2Util.getOAuthGroupForClientID(clientId))){
           throw new OAuthException(OAuthErrorCode.invalid_request);
       }
    
    
    }
    public void setOAuthAccessToken(OAuthAccessToken accessToken){
        this.accessToken = accessToken;
    }
    public OAuthAccessToken getOAuthAccessToken() {
        return this.accessToken;
    }
    public void setOAuthRefreshToken(OAuthRefreshToken refToken){
        this.refreshToken = refToken;
    }
    public OAuthRefreshToken getOAuthRefreshToken() {
        return this.refreshToken;
    }
    /**
     * Lazily true when a current client-portal zaid exists; checkIsValidForPortal or
     * setClientPortal may set it earlier.
     */
    public boolean isClientPortal() {
        if(isClientPortal==null){
            isClientPortal = ClientPortalUtil.getCurrentZAID()!=null;
        }
        return isClientPortal;
    }
    /**
     * @return the appDeviceId
     */
    public String getAppDeviceId() {
        return appDeviceId;
    }
    
    /**
     * @param appDeviceId the appDeviceId to set
     */
    public void setAppDeviceId(String appDeviceId) {
        this.appDeviceId = appDeviceId;
    }

    /**
     * Acts only when lookForGrantToken found a temp token; a failed delete is logged and not
     * rethrown.
     */
    public void deleteGrantToken() {
        if (grantToken != null) {
            try {
                OAuthDBUtil.deleteGrantToken(getOAuthClientObject().getParent().getOauthAppGroupId(), getClientId(), grantToken, true);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while deleting temporary grant token", e);
            }
        }
    }
    public void setisOrgOAuth(boolean orgOAuth) {
        this.isOrgOAuth = orgOAuth;
    }
    public boolean isOrgOAuth() {
        return this.isOrgOAuth;
    }
    /**
     * Runs only for a signed-in user. A client with a shared key requires an id_token_hint, which
     * is checked with that key and must name the signed-in user; without a shared key and hint
     * nothing is checked.
     */
    public void checkForUser() throws IAMException, OAuthException{
        if(IAMUtil.getCurrentUser() != null ){
            String id_token = request.getParameter("id_token_hint");
            String clientKey = OAuth2Util.getClientPropertyValue(getOAuthClientObject(), OAuthClientPropertiesConstants.CLIENT_SHARED_KEY.getOAuthClientProperty());
            if(clientKey!=null && id_token == null){
                throw new OAuthException(OAuthErrorCode.invalid_request);
            }
            if(id_token!=null){
                // The hint must have three dot-separated parts: the middle part is the base64
                // payload, and the signature is checked over header.payload.
                String[] pieces = id_token.split(Pattern.quote("."));
                if (pieces.length != 3) {
                    throw new OAuthException(OAuthErrorCode.invalid_request);
                }
                try {
                    byte[] decodedJsonPayLoad = CodecUtil.BASE64_DECODE(pieces[1]);
                    String jsonPayloadStr = new String(decodedJsonPayLoad, "UTF-8");
                    JSONObject jsonPayLoad = new JSONObject(jsonPayloadStr);
                    boolean isSignatureVerified =ClientUserOAuth.verifySignature(clientKey, pieces[2],pieces[0]+"."+pieces[1]);
                    if(isSignatureVerified){
                        String iss = jsonPayLoad.getString("iss");
                        if(!com.adventnet.iam.internal.Util.getIAMURL().equals(iss)){
                            throw new OAuthException(OAuthErrorCode.verification_failed);
                        }
                        String aud = jsonPayLoad.getString("aud");
                        if(!getClientId().equalsIgnoreCase(aud)){
                            throw new OAuthException(OAuthErrorCode.verification_failed);
                        }
                        long iat= jsonPayLoad.getLong("iat");
                        long exp= jsonPayLoad.optLong("exp");
                        long nbf= jsonPayLoad.optLong("nbf");
                        if(iat == 0 || (exp == 0 && nbf == 0)){
                            throw new OAuthException(OAuthErrorCode.invalid_timestamp);
                        }
                        // The later of exp and nbf serves as the expiry; a missing value reads as
                        // 0, and iat 0 or both of them 0 gives invalid_timestamp.
                        long expiry = (exp>nbf)? exp:nbf;
                        long currentTime = System.currentTimeMillis()/1000;
                        // Accepted only if issued before now, still valid now, and spanning at
                        // most 172800 seconds: iat 1000 with exp 173800 passes the span check, exp
                        // 173801 fails it.
                        if(iat>=currentTime || ((expiry-iat)>172800) || (expiry <= currentTime)){
                            throw new OAuthException(OAuthErrorCode.invalid_request);
                        }
                        String email = jsonPayLoad.getString("email");
                        this.handshakeId = jsonPayLoad.optString("handshakeId");
                        User user = com.adventnet.iam.internal.Util.USERAPI.getUser(email);
                        // The hint's email must belong to the signed-in user; when a handshakeId
                        // is present the user must also be confirmed.
                        if(user == null || !IAMUtil.getCurrentUser().getZuid().equals(user.getZuid())){
                            throw new OAuthException(OAuthErrorCode.invalid_user);
                        }
                        if(this.handshakeId != null && !user.isConfirmed()){
                            throw new OAuthException(OAuthErrorCode.unconfirmed_user);
                        }
                    }else{
                        throw new OAuthException(OAuthErrorCode.invalid_request);
                    }
                } catch (UnsupportedEncodingException e) {
                    LOGGER.log(Level.WARNING, "Exception while encoding ", e);
                    throw new OAuthException(OAuthErrorCode.invalid_request);
                }
                
            }
        }
    }
    public String getHandShakeId(){
        return this.handshakeId;
    }
    /**
     * Created on first use so PKCE values and other grant details have a holder even when none was
     * set.
     */
    public OAuthGrantTokenInfo getGrantTokenInfo() {
        if (grantTokenInfo == null) {
            this.grantTokenInfo = new OAuthGrantTokenInfo();
        }
        return grantTokenInfo;
    }
    public void setGrantTokenInfo(OAuthGrantTokenInfo grantTokenInfo) {
        this.grantTokenInfo = grantTokenInfo;
    }
    public OAuthGrantToken getOauthGrantToken() {
        return oauthGrantToken;
    }
    public void setOauthGrantToken(OAuthGrantToken oauthGrantToken) {
        this.oauthGrantToken = oauthGrantToken;
    }
    public void checkAllowedIpForClient() throws IAMException, OAuthException{
        if(getOAuthClientObject()!=null && getOAuthClientObject().getClientAccessIpList()!=null && getOAuthClientObject().getClientAccessIpCount()>0){
            long remoteIp = IPUtil.IP_LONG(getRequestIP());
            for(ClientAccessIp  ip :  getOAuthClientObject().getClientAccessIpList()){
                long fromIp=IPUtil.IP_LONG(ip.getFromIp());
                if(fromIp==-1) continue;
                long toIp=IPUtil.IP_LONG(ip.getToIp());
                if(remoteIp >= fromIp && remoteIp <= toIp){
                    return;
                }
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, "IP_NOT_ALLOWED");
        }
    }
    /**
     * Only for a request authenticated by a ticket: rebuilds the token pair from cookies, for the
     * current client portal when there is one, and returns its digest; otherwise null.
     */
    public String getRawADT() {
        if (IAMUtil.getCurrentTicket() != null && IAMUtil.getCurrentTokenType() == TokenType.TICKET) {
            TokenPairAuthHeader cookieTokenPairAuth = TokenPairManager.initTokenPairAuthHeaderFromCookie(request, IAMUtil.getCurrentClientPortal(), IAMUtil.getCurrentClientPortal() != null);
            if (cookieTokenPairAuth != null) {
                return Util.getDigestADTFromTokenPair(cookieTokenPairAuth);
            }
        }
        return null;
    }

    /**
     * True when the group id equals the zaid, or equals the current zaaid when one is set.
     */
    public boolean isValidGroupID(String groupID, String zaid) {
        if(!groupID.equals(zaid)){
            String zaaid = ClientPortalUtil.getCurrentZAAID();
            if(zaaid!= null && groupID.equals(zaaid) ){
              return true;
            }
            return false;
        }
        return true;
  }
    public String getParentZaid(){
        return this.parentZaaid;
    }

    /**
     * Looks up the OIDC app only for clients whose zid type is 3, using the org type and id of the
     * client's app group; otherwise returns the field as it stands.
     */
    public OIDCAppVO getOIDCApp() throws OAuthException, ResourceException {
        if (getOAuthClientObject() != null && getOAuthClientObject().getZidType() == 3) {
            OAuthAppGroup appGroup = OAuthResource.getOAuthAppGroupURI(getOAuthClientObject().getParent().getOauthAppGroupId()).GET();
            oidcApp = com.adventnet.iam.internal.Util.appAccountVOAPI.getOIDCApp(appGroup.getOrgType(), appGroup.getOauthAppGroupId(), getOAuthClientObject().getZid());
        }
        return this.oidcApp;
    }

    /**
     * Encodes "orgType.parentZaid" in URL-safe base64, for instance org type 2 and zaid 123 encode
     * "2.123"; null when there is no parent org.
     */
    public String getOrgContext() throws ResourceException {
        if (getParentZaid() != null) {
            int orgType = OAuth2Util.getAppAccountOrgType(getParentZaid());
            return CodecUtil.BASE64_URL_ENCODE(new StringBuilder().append(orgType).append(".").append(getParentZaid()).toString().getBytes());
        }
        return null;
    }
    public boolean isPublicPKCERequest() {
        return this.isPublicPKCERequest;
    }
    /**
     * Joins scopes with single spaces, preferring the request's scope parameter over the scopes
     * field. When both are null or empty the loop or deleteCharAt throws, which is logged and
     * gives null.
     */
    public String getScopeAsString() {
        try {
            StringBuilder sb = new StringBuilder();
            String[] scopeArray = getParameterArray("scope") != null ? getParameterArray("scope") : scopes;
            for (String sc : scopeArray) {
                sb.append(sc).append(' ');
            }
            sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting scopes of request", e);

        }
        return null;
    }
    /**
     * A class named by the client's custom scope property takes precedence; when it is absent or
     * cannot be built, the shared configured implementation is used. A null result is not cached,
     * so the lookup repeats on later calls.
     */
    public CustomServiceOAuthRefactor getCustomScopeIntf() {
        if (customScopeIntf == null) {
            try {
                String pathWay = OAuth2Util.getClientPropertyValue(this.getOAuthClientObject(), AccountsInternalConst.OAuthClientPropertiesConstants.CUSOM_SCOPE_INTERFACE_CLASS_PATH.getOAuthClientProperty());
                if (IAMUtil.isValid(pathWay)) {
                    Class<?> clazz = Class.forName(pathWay);
                    Constructor<?> ctor = clazz.getConstructor();
                    this.customScopeIntf = (CustomServiceOAuthRefactor) ctor.newInstance();
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while setting class path for custom scope interface", e);
            }
            if (customScopeIntf == null) {
                this.customScopeIntf = getCustomScopeForSetup();
            }
        }

        return customScopeIntf;

    }
    /**
     * As a side effect may fill a missing clientId from Basic auth or the client_id parameter. The
     * client type defaults to 1 when the client cannot be loaded, and without a custom scope
     * interface the answer is false.
     */
    public boolean isSetValidStatusCodes() {
        if (this.setValidStatusCodes==null) {
            if (this.clientId == null) {
                AuthHeader authheader = AuthenticationProviderImpl.getAuthrizationHeader(request);
                if (authheader != null && authheader.getScheme() == AuthHeader.Scheme.basic) {
                    this.clientId = authheader.getUsername();
                } else {
                    this.clientId = getParameter("client_id");
                }
            }
            if (getCustomScopeIntf() != null) {
                int cType = 1;
                try {
                    cType = getOAuthClientObject() != null ? getOAuthClientObject().getClientType() : cType; 
                } catch (IAMException | OAuthException e) {
                    LOGGER.log(Level.INFO, "Exception while getting client Type ", e);
                }

                setValidStatusCodes = getCustomScopeIntf().setErrorStatusCodes(cType);
            } else {
                setValidStatusCodes = false;
            }
        }
        return setValidStatusCodes;
    }
    
    /**
     * Joins the approvedScope values with spaces, each mapped through scopeRefactor when a custom
     * map exists; without approvedScope it falls back to getScopeAsString.
     */
    public String getApprovedScopeAsString() throws OAuthException{ 
        StringBuilder sb = new StringBuilder();
        String[] approvedScope = getParameterArray("approvedScope");
        if(approvedScope == null){
            return getScopeAsString();
        }
        for(String sc : approvedScope ) {
            if(scopeRefactor != null){
                sc=(String)scopeRefactor.get(sc);
            }
            sb.append(sc).append(' ');
        }
        sb.deleteCharAt(sb.length()-1);
        return sb.toString();
    }
    /**
     * Asks the custom scope interface once and caches its answer; false when there is none.
     */
    public boolean isScopeSelectionAllowed() {
        if(scopeSelectionAllowed==null){
            if (getCustomScopeIntf() != null) {
                scopeSelectionAllowed = getCustomScopeIntf().setScopeSelection();
            } else {
                scopeSelectionAllowed = false;
            }
        }
        return scopeSelectionAllowed ;
    }
    /**
     * When the client registers audience URIs, the aud parameter must be one of them exactly,
     * compared case-sensitively, or invalid_target is thrown.
     */
    private void checkAudience() throws OAuthException,IAMException{
        List<String> redirectUrlsList = OAuth2Util.getAllClientRedirectUrl(getOAuthClientObject(), OAuthRedirectType.AUD_URI);
        if(redirectUrlsList!=null && !redirectUrlsList.isEmpty()){
            String audienceUri = this.getParameter("aud");
            if(!isValid(audienceUri) || !redirectUrlsList.contains(audienceUri)){
                throw new OAuthException(OAuthErrorCode.invalid_target);
            }
        }
    }
    public int getOrgType() {
        return this.orgType;
    }
}
