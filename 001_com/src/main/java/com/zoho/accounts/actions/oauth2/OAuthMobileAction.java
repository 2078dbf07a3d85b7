/*
 * Runs the OAuth flows of mobile apps on the accounts server. It covers the sign-in entry for
 * mobile and SSO mobile clients, authorization codes for internal clients handed over through
 * encrypted payloads or push notifications, silent or password-confirmed scope enhancement of
 * refresh tokens, the exchange of legacy auth tokens for OAuth tokens, remote-login tokens
 * redeemed as HS256 JWTs, and activation of inactive refresh and internal tokens. validate() runs
 * first and fills the params and oauthErrorCode fields that most handlers read; some handlers then
 * overwrite the grant type or code in params and validate again. Multi-step flows pass state
 * between requests through short-lived temp auth tokens, whose JSON details carry zuid,
 * refresh_token, client_id and scopes, and through cookies such as _iamtt. Handlers answer with
 * JSON, a redirect, or a result string ("success", "error", "redirect", "none") that selects a
 * view fed by setValue entries.
 */
package com.zoho.accounts.actions.oauth2;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ISCScope;
import com.adventnet.iam.OAuthTokenManager;
import com.adventnet.iam.Service;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.zoho.BeanProxy;
import com.adventnet.zoho.Download;
import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.TokenType;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.AuthHeaderManager;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.actions.ZohoActionSupport;
import com.zoho.accounts.actions.fs.MobileScopeEnhancement;
import com.zoho.accounts.actions.unauth.FederatedSigninConsumer;
import com.zoho.accounts.internal.AuthUtil;
import com.zoho.accounts.cache.IAMCacheException;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.GoogleOAuthUtil;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.OAuthResponse;
import com.zoho.accounts.internal.announcement.Announcement;
import com.zoho.accounts.internal.fs.FSConsumerInterface;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthGrantTokenInfo;
import com.zoho.accounts.internal.oauth2.OAuthGrantTokenInfo.OAuthGrantTokenKeys;
import com.zoho.accounts.internal.oauth2.OAuthKeyUtil;
import com.zoho.accounts.internal.oauth2.OAuthMobileDetails;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.oauth2.OAuthScopeDetails;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthClientPropertiesConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAuditOpeation;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthRedirectType;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.phone.MTSImplementation;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.OAuthSuperToken;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;
import org.yaml.snakeyaml.Yaml;

/**
 * Every handler reads request and response from the parent action class and writes its own answer.
 * Handlers that return a String hand a result name to the framework. The values stored with
 * setValue (OAuthException, isMobile, ZUID, EMAIL and others) are what the chosen view renders.
 */
public class OAuthMobileAction extends ZohoActionSupport{
    static final private long serialVersionUID = -7291834766158786848L;
    private static final Logger LOGGER = Logger.getLogger(OAuthMobileAction.class.getName());
    /**
     * Built from the request in validate(), so every handler depends on validate() having run
     * first. generateOAuthForAuthToken, handelGetExtraScopeInternalClientRequest and
     * handelGetRemoteLoginTokenForMobileApp change its client id, grant type, code, secret or
     * scopes before they validate again or mint tokens.
     */
    private OAuthParams params = null;
    /**
     * Null means no error has been recorded yet. validate() sets it from an OAuthException code,
     * or to general_error when validation hits a ResourceException. Handlers test it before doing
     * real work. The bearer-token handlers reset it to null first, so that a failure from the
     * initial validation does not block their own revalidation.
     */
    private OAuthErrorCode oauthErrorCode = null;

    /**
     * Validity period given to the one-time mobilesso token created for old-model devices in
     * sendNotification. handelGetSecredForInternalOldClients multiplies a stored validity period
     * by 1000 before comparing it with the elapsed milliseconds since the token was created.
     */
    private static final Long PUSH_HASH_VALIDITY = 120000L;
    /**
     * Key name on a refresh token under which a JSON array of remote-login requests, each an {ip,
     * time} object, is stored and capped in handelGetRemoteLoginTokenForMobileApp.
     */
    private static final String REMOTE_TOKNE_KEY = "remote_login_type";
    /**
     * Keys of the JSON object built by getDeviceInfo. The JSON text is stored as the DEVICE_ID of
     * a grant, or passed to generateRefreshToken as device info.
     */
    public static final String DEVICE_MODEL="deviceModel";
    public static final String DEVICE_NAME="deviceName";
    /**
     * Set as a session cookie and as a request attribute by handelMobileAppGetRequest whenever the
     * client is of type MOBILE_APP or SSO_MOBILEAPP.
     */
    public static final String MOBILE_APP_SIGN_IN_COOKIE = "_mobile_app_sign_in";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds.
     */
    public static final Long MOBILE_REAUTH_INTERVAL = 24 * 60 * 60 * 1000L; // 24 hours
    /**
     * Validity, in the units generateTempToken expects, for the customauth scope tokens,
     * remotelogin tokens and fs_native tokens issued in this class.
     */
    public static final int MOBILE_OAUTH_TEMP_TICKET_VALIDITY = 300;

    /**
     * Never throws. Any validation failure is only recorded in oauthErrorCode, so each handler
     * must check that field itself before trusting params.
     */
    public void validate(){
        params = new OAuthParams(request);
        try{
            params.validateParams();
        }catch(OAuthException oe){
            // Keeps the specific OAuth error, for example invalid_client, so error pages and JSON
            // answers can report it.
            oauthErrorCode = oe.getErrorCode();
        }catch(ResourceException re){
            LOGGER.log(Level.SEVERE,"Exception while Validating params : ",re);
            // Storage or lookup failures during validation are reported to the caller as the
            // generic general_error.
            oauthErrorCode = OAuthErrorCode.general_error;
        }
    }

    /**
     * Two-visit scope enhancement for internal clients. On the first visit a scope_token query
     * parameter carries a customauth temp token, which is copied into the _iamtt cookie before the
     * browser is redirected. On the second visit the token comes from that cookie, and the user's
     * zuid, email, photo URL and query string are handed to the consent view.
     */
    public String handelAddExtraScopeInternalClientRequest() throws IOException{

        // Stays general_error for every failure except a wrong grant type, which becomes
        // invalid_grant.
        OAuthErrorCode errocode = OAuthErrorCode.general_error;
        if (params.getGrantType() == OAuthConstants.OAuthAccessGrantType.client_request) {
            String authHeaderStr = request.getParameter("scope_token");
            // This is the cookie that arrived with the request, so on the first visit it may be
            // empty or belong to an earlier attempt. The scope_token parameter takes priority over
            // it.
            String enhancement_token = IAMUtil.getCookie(request, "_iamtt");
            try {
                if (Util.isValid(authHeaderStr)) {
                    // Saving scope_token as the _iamtt cookie lets the redirected request, whose
                    // query string no longer contains scope_token, reach the cookie branch below
                    // and not loop back into this branch.
                    IAMUtil.addCookie(response, "_iamtt", authHeaderStr, null, -1, true, true, false, -1);
                    AuthToken tok = CSPersistenceAPIImpl.validateTempToken(authHeaderStr, TokenType.customauth.name());
                    if (tok != null) {
                        JSONObject jsonUserTempData = new JSONObject(tok.getAuthTokenDetails().getDetails());
                        long zuid = jsonUserTempData.optLong("zuid");
                        User u = com.adventnet.iam.internal.Util.USERAPI.getUser(zuid);
                        // scope_token is always stripped from the redirect target. For SAML users
                        // scope is stripped as well, because it is copied into the temp token
                        // details instead.
                        List<String> paramsToRemove = new ArrayList<>();
                        paramsToRemove.add("scope_token");
                        try {
                                // Without a user or requested scopes nothing is redirected or
                                // written, and the handler returns "none" with an empty response.
                                if (u != null && params.getScopesDetail() != null) {
                                    // SAML users are sent through the scope enhancement page with a forced logout
                                    List<AccountsProto.Account.AuthDomain.Saml> samllist=com.adventnet.iam.internal.Util.getAllSAMLAuth(u);
                                    // Users with any SAML authentication configured go to the
                                    // mobile scope-enhancement page with forcelogout=true instead
                                    // of returning to this endpoint.
                                    if(samllist!= null && !samllist.isEmpty()){
                                        paramsToRemove.add("scope");
                                        jsonUserTempData.put("scope", Util.toCommaSperated(this.params.getScopes()));
                                        jsonUserTempData.put("redirect_uri", this.request.getParameter("redirect_uri"));
                                        // Saves the requested scopes as a comma-separated "scope"
                                        // value together with "redirect_uri" in the temp token
                                        // details. These are the same keys that
                                        // updateTokenScopeForMobile later reads back to add the
                                        // scopes.
                                        CSPersistenceAPIImpl.updateTempTokenDetails(u,authHeaderStr, jsonUserTempData.toString());

                                        String finalUri = AccountsUtil.removeParamsFromQueryString(request, paramsToRemove,"/oauth/v2/mobile/scopeenhancement" );
                                        finalUri += "&forcelogout=true";
                                        response.sendRedirect(finalUri);
                                        return "none";
                                    }
                                    // Non-SAML users are sent back to the same request with
                                    // scope_token removed. The Location header is encoded with
                                    // IAMEncoder before the redirect.
                                    String finalUri = AccountsUtil.removeParamsFromQueryString(request, paramsToRemove);
                                    response.sendRedirect(IAMEncoder.encodeHeader(finalUri));
                                }
                                return "none";
                        }catch (Exception e) {
                            LOGGER.log(Level.SEVERE, "Exception while redirecting ", e);
                            return "none";
                        }
                    }
                    // An invalid or expired scope_token also ends with "none" and an empty
                    // response, not with the error view.
                    return "none";
                }else if (Util.isValid(enhancement_token)){
                    // Second visit: a null result from validateTempToken makes the next line throw
                    // inside the try, which lands on the error view with general_error.
                    AuthToken tok = CSPersistenceAPIImpl.validateTempToken(enhancement_token, TokenType.customauth.name());
                    JSONObject jsonUserTempData = new JSONObject(tok.getAuthTokenDetails().getDetails());
                    long zuid = jsonUserTempData.optLong("zuid");
                    User u = com.adventnet.iam.internal.Util.USERAPI.getUser(zuid);
                    this.setValue("ZUID", u.getZUID());
                    this.setValue("EMAIL",u.getPrimaryEmail());
                    // Users without a stored photo get the URL built by IAMUtil.getPhotoURL. Users
                    // with a photo get the internal file endpoint keyed by their zuid.
                    String photoURL = !com.adventnet.iam.internal.Util.USERAPI.isUserPhotoExist(u.getZUID()) ? IAMUtil.getPhotoURL(u.getZUID(), -1, 1, 2, true) : "/oauth/v2/int/file?zuid="+zuid;
                    this.setValue("PHOTO_URL",photoURL);
                    // The original query string is handed to the view so that the approval request
                    // can repeat the same client parameters.
                    this.setValue("queryParams",request.getQueryString());
                    return "success";
                }
            } catch (ResourceException ex) {
                LOGGER.log(Level.SEVERE, "Exception while updating scope : ", ex);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception while updating scope : ", ex);
            }
        } else {
            errocode = OAuthErrorCode.invalid_grant;
        }
        // Reached on exceptions, when neither a scope_token nor an _iamtt cookie is present, and
        // when the grant type is not client_request.
        this.setValue("OAuthException", new OAuthException(errocode));
        this.setValue("isMobile", true);
        return "error";
    }

    /**
     * Authorization-code step for internal clients. A fresh server key pair is created and its
     * private half is stored with the grant token. The grant token, timestamp, server public key,
     * caller IP and a double-encrypted client secret are then encrypted with the device public key
     * from the key parameter. A device verified by device_verify_token receives the grant payload
     * inline; otherwise it goes out as a push notification.
     */
    public void handelInternalClientRequest() throws IOException {
        response.setContentType("application/json");
        User user = IAMUtil.getCurrentUser();
        try{
            try{
                // A missing user only records invalid_user here. Because oauthErrorCode is then
                // non-null, the whole generation block is skipped and the JSON error path runs.
                if(user == null){
                    oauthErrorCode = OAuthErrorCode.invalid_user;
                }
                if(oauthErrorCode == null) {
                    // Only client types flagged internal may use this endpoint; every other type
                    // falls through to invalid_client.
                    if(OAuthClientType.getClienType(this.params.getOAuthClientObject().getClientType()).getIsInternal()){
                        String devicePublicKey = request.getParameter("key");
                        String timeStamp = request.getParameter("ts");
                        String version = request.getParameter("ver");
                        String deviceToken = request.getParameter("token");
                        String iosDeviceVerifyToken = request.getParameter("device_verify_token");
                        String appid = request.getParameter("appid");
                        String apnsMode = request.getParameter("mode");
                        String is_old_modelStr = request.getParameter("rr_dep");
                        String deviceName = request.getParameter("devname");
                        String deviceModel = request.getParameter("devmodel");
                        // rr_dep=true, compared without case, selects the old-model push path. On
                        // that path sendNotification stores the payload in a one-time token and
                        // pushes only that token's id.
                        boolean isOldModel = Util.isValid(is_old_modelStr)?"true".equalsIgnoreCase(is_old_modelStr):false;

                        // A new key pair for every request. The private key travels with the grant
                        // token as SECRET_KEY; the public key is returned as gd_tok and,
                        // encrypted, in the X-Referer header.
                        KeyPair keyPair = OAuth2Util.getCertificate();
                        String privateKey = CodecUtil.BASE64_ENCODE(keyPair.getPrivate().getEncoded());
                        String publicKey = CodecUtil.BASE64_ENCODE(keyPair.getPublic().getEncoded());
                        // The device public key is mandatory, because every value sent back is
                        // encrypted with it. Without it the OAuthException handler below reports
                        // invalid_request.
                        if (!Util.isValid(devicePublicKey)) {
                            throw new OAuthException(OAuthErrorCode.invalid_request);
                        }
                        String hash = "";
                        try{
                            // MD5 over the device key, ts and device token. If hashing fails, the
                            // empty string is stored as HASH and returned as gd_rh.
                            hash = CodecUtil.md5(new String[]{devicePublicKey,timeStamp,deviceToken});
                        }catch (Exception e) {
                            LOGGER.log(Level.SEVERE, "Exception while generating temp hash", e);
                        }
                        String deviceId = "";
                        // Device id comes first from the details of a temp auth token placed in
                        // the thread-local store under "temp_authtoken", when one exists.
                        AuthToken at = (AuthToken) ThreadLocalObjects.getThreadLocal("temp_authtoken");
                        if(at!=null){
                            deviceId = at.getAuthTokenDetails()!=null?at.getAuthTokenDetails().getDetails():deviceId;
                        }
                        // Otherwise it is built from devmodel and devname. When both are invalid,
                        // getDeviceInfo returns null and DEVICE_ID is left unset.
                        if(!Util.isValid(deviceId)){
                            deviceId = getDeviceInfo(deviceModel,deviceName);
                        }
                        // The grant token info must hold SECRET_KEY, DEVICE_ID and HASH before
                        // generateAuthorizationCode reads params, so these calls cannot move below
                        // it.
                        OAuthGrantTokenInfo tokenInfo=params.getGrantTokenInfo();
                        tokenInfo.setValue(OAuthGrantTokenKeys.SECRET_KEY, privateKey);
                        if (Util.isValid(deviceId)){
                            tokenInfo.setValue(OAuthGrantTokenKeys.DEVICE_ID,deviceId);
                        }
                        tokenInfo.setValue(OAuthGrantTokenKeys.HASH,hash);
                        params.setGrantTokenInfo(tokenInfo);
                        OAuthResponse oAuthResponse = OAuth2Util.generateAuthorizationCode(params,user.getZuid(),user.getZaid());
                        String grntToken = (String)oAuthResponse.getGrantToken();

                        // Each value here is readable only by the holder of the private key that
                        // matches the device public key.
                        String encryptedGrantToken = OAuth2Util.encrypt(grntToken, devicePublicKey);
                        String encryptedTimeStamp = OAuth2Util.encrypt(timeStamp, devicePublicKey);
                        String encryptedPublicKey = OAuth2Util.encrypt(publicKey, devicePublicKey);
                        String encryptedIp = OAuth2Util.encrypt(request.getRemoteAddr(), devicePublicKey);
                        // The client secret is encrypted twice. The inner layer uses the server
                        // public key, whose private half was stored with the grant token; the
                        // outer layer uses the device key.
                        String selfEncrypedclientSecret = OAuth2Util.encrypt(this.params.getOAuthClientObject().getClientSecret(), publicKey);
                        String encryptedClientSecret = OAuth2Util.encrypt(selfEncrypedclientSecret, devicePublicKey);
                        JSONObject jobj = new JSONObject();
                        jobj.put("gd_t",encryptedGrantToken);
                        jobj.put("gd_rh",hash);
                        jobj.put("gd_cs",encryptedClientSecret);
                        // The push payload holds the grant token, hash and secret. The caller's
                        // own response holds only timestamp, IP, state and public key.
                        jobj.put("is_init",true);
                        boolean isIosDeviceVerfied = false;
                        JSONObject jobjresp = new JSONObject();
                        // Verification is attempted only when a device_verify_token is present;
                        // without one the push path is always taken.
                        if(Util.isValid(iosDeviceVerifyToken)){
                            isIosDeviceVerfied = com.adventnet.iam.internal.Util.oAuthInternalAPI.isDeviceVerified(iosDeviceVerifyToken,"0",appid,params.getClientId(),null);
                        }
                        if(isIosDeviceVerfied){
                            jobjresp.put("push_info",jobj);
                        }else{
                            jobjresp.put("is_push",true);
                            // The grant payload leaves this server only through the notification.
                            // The HTTP answer just carries is_push=true.
                            sendNotification(params.getClientId(),deviceToken,appid,apnsMode,jobj.toString(),version,isOldModel,user.getZaid(),user.getZuid());
                        }
                        // X-Referer-count carries a random long value. X-Referer carries the
                        // server public key encrypted with the device key.
                        response.addHeader("X-Referer-count", new Random().nextLong() + "");
                        response.addHeader("X-Referer", encryptedPublicKey);
                        jobjresp.put("gd_rt",encryptedTimeStamp);
                        jobjresp.put("gd_rl",encryptedIp);
                        jobjresp.put("state",this.params.getState());
                        jobjresp.put("gd_tok",publicKey);
                        response.getWriter().write(jobjresp.toString());
                        // The success path returns here, so the token-creation status lines after
                        // the try are reached only after a failure.
                        return;
                    }
                    // An authenticated request from a non-internal client type.
                    oauthErrorCode=OAuthErrorCode.invalid_client;
                }
            }catch(ResourceException re){
                LOGGER.log(Level.SEVERE,"Exception while getting AuthorizationCode",re);
                oauthErrorCode = OAuthErrorCode.general_error;
                return;
            }catch(OAuthException oe){
                oauthErrorCode =oe.getErrorCode();
            }
            // Records the outcome in the per-thread log context: "true" or the error description.
            if(oauthErrorCode==null){
                LogsThreadLocal.setTokenCreationStatus("true");
            }else{
                LogsThreadLocal.setTokenCreationStatus(oauthErrorCode.getDescription());
            }
            if(oauthErrorCode!=null){
                JSONObject jobj = new JSONObject();
                jobj.put("error", oauthErrorCode.getDescription());
                jobj.put("state",this.params.getState());
                response.getWriter().write(jobj.toString());
                return;
            }
        }catch(JSONException  je ){
            LOGGER.log(Level.SEVERE,"Exception while getting AuthorizationCode",je);
        }
        response.getWriter().write("Error Occured");
    }

    /**
     * Send push notification to a registered mobileapp The OAuthSuperToken generated using the
     * passed clientId will be used to get the refresh token. Device details are fetched using the
     * refresh token.
     * @throws IOException
     */
    public void handlePushRequest() throws IOException {
        // Only SSO_MOBILEAPP clients are served. A verified iOS device gets the MOBILEACCESS scope
        // added at once (201, sso_enabled). Any other device is sent an SS0_ENABLE_TOKEN by push
        // (200, push_sent), which handleSSOEnableRequest later checks.
        boolean isIosDeviceVerfied = false;
        response.setContentType("application/json");
        User user = IAMUtil.getCurrentUser();
        try{
            try{
                if(user == null){
                    oauthErrorCode = OAuthErrorCode.invalid_user;
                }
                if(oauthErrorCode == null) {
                    if(this.params.getOAuthClientObject().getClientType() == OAuthClientType.SSO_MOBILEAPP.getType()){
                        JSONObject respJson = new JSONObject();
                        respJson.put("status","success");
                        // The cast assumes the request was authenticated with an OAuth token. A
                        // different token type raises ClassCastException, which the outer catch
                        // turns into a 500 response.
                        OAuthSuperToken oauthToken = (OAuthSuperToken)AccountsUtil.getCurrentOAuthToken();
                        String refreshToken = oauthToken.getRefreshToken();
                        if (Util.isValid(refreshToken) ){
                            // Finds the user's registered device whose stored refresh token equals
                            // the caller's refresh token; the device gives the app id, push token,
                            // APNs mode and OS version.
                            AccountsProto.Account.User.UserDevice device = Accounts.getUserDeviceURI(user.getZaid(),user.getZuid())
                                    .getQueryString()
                                    .setCriteria(
                                            new Criteria(Accounts.RESOURCE.USERDEVICE.REFRESH_TOKEN, refreshToken))
                                    .build().GET();
                            if(device!=null){
                                String appid = device.getAppId();
                                String iosDeviceVerifyToken = request.getParameter("device_verify_token");

                                if(Util.isValid(iosDeviceVerifyToken)){
                                    isIosDeviceVerfied = com.adventnet.iam.internal.Util.oAuthInternalAPI.isDeviceVerified(iosDeviceVerifyToken,"0",appid,this.params.getClientId(),null);
                                }
                                if(isIosDeviceVerfied){
                                    // Enum constant names cannot contain commas, so the split
                                    // always yields the single name MOBILEACCESS.
                                    List<OAuthScopeDetails> scopes = OAuthScope.getScopesDetail(OAuthConstants.OAuthInternalScope.MOBILEACCESS.name().split(","),false);
                                    OAuth2Util.addextraScopesForRefreshToken(this.params.getClientId(),refreshToken,scopes,user.getZUID(),request.getRemoteAddr(),Util.getUserAgent(request, 240));
                                    AccountsSetup.getInstance().incrementAuditStats("ENABLE_SSO_MOBILEAPP");
                                    response.setStatus(HttpServletResponse.SC_CREATED);
                                    respJson.put("response","sso_enabled");
                                } else {
                                    // The "SS0_ENABLE_TOKEN" label must be identical to the one
                                    // handleSSOEnableRequest passes to verifyInternalToken, or the
                                    // pushed token can never be verified.
                                    String token = OAuth2Util.generateInternalToken(user,this.params,refreshToken,"SS0_ENABLE_TOKEN");
                                    JSONObject pushJson = new JSONObject();
                                    pushJson.put("token",token);
                                    // isOldModel is false here, so the token JSON is pushed as is
                                    // and not wrapped in a one-time token.
                                    sendNotification(this.params.getClientId(),device.getDeviceToken(),appid,device.getApnsMode(),pushJson.toString(),device.getDeviceOsVersion(),false,user.getZaid(),user.getZuid());
                                    response.setStatus(HttpServletResponse.SC_OK);
                                    respJson.put("response","push_sent");
                                }
                                response.getWriter().write(respJson.toString());
                                return;
                            }
                            // No device is registered for this refresh token; the same code is
                            // used when the OAuth token has no refresh token.
                            oauthErrorCode=OAuthErrorCode.invalid_code;
                        } else {
                            oauthErrorCode=OAuthErrorCode.invalid_code;
                        }
                    } else {
                        oauthErrorCode=OAuthErrorCode.invalid_client;
                    }
                }
            }catch(ResourceException re){
                LOGGER.log(Level.SEVERE,"Exception occured while handling push request",re);
                oauthErrorCode = OAuthErrorCode.general_error;
            }catch(OAuthException oe){
                oauthErrorCode =oe.getErrorCode();
            }
            // Every recorded error becomes a 400 with status "failure" and the error description
            // as response.
            if(oauthErrorCode!=null){
                JSONObject jobj = new JSONObject();
                jobj.put("status", "failure");
                jobj.put("response", oauthErrorCode.getDescription());
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                response.getWriter().write(jobj.toString());
                return;
            }
        }catch(Exception e){
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            LOGGER.log(Level.SEVERE,"Exception occured while handling push request",e);
        }
        response.getWriter().write("Error Occured");
    }

    /**
     * Add extra scope to the refresh token generated from a registered mobileapp
     * The pushToken generated in handlePushRequest needs to be passed in order to verify.
     * @throws IOException
     */
    public void handleSSOEnableRequest() throws IOException {
        response.setContentType("application/json");
        User user = IAMUtil.getCurrentUser();
        try{
            try{
                if(user == null){
                    oauthErrorCode = OAuthErrorCode.invalid_user;
                }
                if(oauthErrorCode == null){
                    // The same SSO_MOBILEAPP restriction as handlePushRequest; other client types
                    // get invalid_client with 400.
                    if(this.params.getOAuthClientObject().getClientType() == OAuthClientType.SSO_MOBILEAPP.getType()){
                        String pushToken = request.getParameter("token");
                        OAuthSuperToken oauthToken = (OAuthSuperToken)AccountsUtil.getCurrentOAuthToken();
                        String refreshToken = oauthToken.getRefreshToken();
                        // Both the pushed token and the refresh token of the calling OAuth token
                        // are required; otherwise the answer is invalid_code with 400.
                        if (Util.isValid(pushToken) && Util.isValid(refreshToken) ){
                            JSONObject respJson = new JSONObject();
                            // Verification uses the same user, params, refresh token and label
                            // that generateInternalToken used in handlePushRequest. A token pushed
                            // for one refresh token therefore does not unlock another.
                            boolean isPushTokenVerified = OAuth2Util.verifyInternalToken(user,this.params,refreshToken,pushToken,"SS0_ENABLE_TOKEN");
                            if(isPushTokenVerified){
                                List<OAuthScopeDetails> scopes = OAuthScope.getScopesDetail(OAuthConstants.OAuthInternalScope.MOBILEACCESS.name().split(","),false);
                                OAuth2Util.addextraScopesForRefreshToken(this.params.getClientId(),refreshToken,scopes,user.getZUID(),request.getRemoteAddr(),Util.getUserAgent(request, 240));
                                response.setStatus(HttpServletResponse.SC_CREATED);
                                respJson.put("status","success");
                                respJson.put("response","sso_enabled");
                            } else {
                                // A present but failing token is answered with 403 and
                                // invalid_token, not with the 400 error path.
                                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                                respJson.put("status","failure");
                                respJson.put("response","invalid_token");
                            }
                            response.getWriter().write(respJson.toString());
                            return;
                        }
                        oauthErrorCode=OAuthErrorCode.invalid_code;
                    } else {
                        oauthErrorCode=OAuthErrorCode.invalid_client;
                    }
                }
            }catch(ResourceException re){
                LOGGER.log(Level.SEVERE,"Exception occured while handling sso enable request",re);
                oauthErrorCode = OAuthErrorCode.general_error;
            }catch(OAuthException oe){
                oauthErrorCode =oe.getErrorCode();
            }
            if(oauthErrorCode!=null){
                JSONObject jobj = new JSONObject();
                jobj.put("status", "failure");
                jobj.put("response", oauthErrorCode.getDescription());
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                response.getWriter().write(jobj.toString());
                return;
            }
        }catch(Exception e){
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            LOGGER.log(Level.SEVERE,"Exception occured while handling sso enable request",e);
        }
        response.getWriter().write("Error Occured");
    }

    /**
     * Sending push notification to the device, via MTS or the cans endpoint.
     */
    public void sendNotification(String clientId, String deviceToken, String appid, String apnsMode,String secretMsg, String version, boolean isOldModel, String zaid, String zuid)
        throws ResourceException, JSONException {
        // Old-model devices do not receive the secret directly. It is stored as a one-time
        // mobilesso auth token owned by the user, and only that token's id is pushed, as gt_tok,
        // for redemption through handelGetSecredForInternalOldClients.
        if (isOldModel){
            AuthToken.Builder authTokenB = AuthToken.newBuilder()
                    .setIpAddress(this.request.getRemoteAddr())
                    .setUserAgent("IAM_PUSH_SERVLET")
                    .setTokenType(TokenType.mobilesso.name())
                    .setValidityPeriod(PUSH_HASH_VALIDITY)
                    .setIsOneTimeToken(true);
            authTokenB.setAuthTokenDetails(AuthToken.AuthTokenDetails.newBuilder()
                        .setDetails(secretMsg)
                        .build());
            // POST returns the new token's id, which the device later sends back as tt_tok.
            String tmpTok = Accounts.getAuthTokenURI(zaid, zuid).POST(authTokenB.build()).getResourceInstance();
            JSONObject job = new JSONObject();
            job.put("gt_tok",tmpTok);
            secretMsg = job.toString();
        }
        // The push endpoint base URL comes from the cans.server.url configuration;
        // /pushnotification is appended.
        String url = AccountsConfiguration.getConfiguration("cans.server.url", "https://cans.example")
                + "/pushnotification";
        String signature = null;
        try {
            // A failure here is only logged and leaves the signature null. The MTS path does not
            // use it.
            signature = PushUtil.getISCSignature();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
        // Push settings are looked up per client id. A client without mobile app details ends with
        // IAMException OA120.
        OAuthMobileDetails mobileDetails = OAuthMobileSSOUtil.getAppDetails(clientId);
        if (mobileDetails == null) {
            LOGGER.log(Level.SEVERE, "Client Id not configured", clientId);
            throw new IAMException(IAMException.IAMErrorCode.OA120);
        }
        // The configured app type is mapped to a device type. Its ordinal goes into the payload,
        // and its name chooses the feature key and the MTS device argument.
        int appType = mobileDetails.getDevice().getAppType();
        AccountsInternalConst.MobileDevicesType deviceType = AccountsInternalConst.MobileDevicesType.getDeviceType(appType);
        // This local JSON shadows the params field for the rest of the method.
        JSONObject params = new JSONObject();
        params.put("badge", 1);
        params.put("version", version);
        params.put("appid",appid);
        params.put("apnsmode",apnsMode);
        params.put("watchTitle", "nil");
        params.put("bgAppRefresh", true);
        params.put("sound", false);
        // secretMsg must be JSON text; otherwise JSONException propagates to the caller. On the
        // old-model path it is the {"gt_tok": ...} wrapper built above.
        params.put("notification", new JSONObject(secretMsg));
        params.put("notificationType", "RAW");
        params.put("device", deviceType.getDeviceOrdinal());
        params.put("devicetoken", deviceToken);
        params.put("zuid", zuid);
        params.put("is_device_login", true);

        // The feature key is "mts.push." followed by the lower-cased device type name, checked for
        // the user and the org. When it is enabled, MTS delivers the push; otherwise the HTTP
        // endpoint does.
        if (com.adventnet.iam.internal.Util.isUserAllowedForFeature("mts.push."+deviceType.name().toLowerCase(), "mts.push.org", zaid, zuid)) {
            try {
                // MTS failures and a false result are only logged; the caller is not told.
                Boolean success = ((MTSImplementation) MTSImplementation.class.newInstance()).sendPushNotification(deviceToken, deviceType.name(), params, PushUtil.PushType.GENERAL_PUSH, null);
                LOGGER.log(Level.INFO, "MTS Push Notification success {0} ", success);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occured while sending push via MTS", e);
            }
        } else {
            // The whole payload travels URL-encoded in one pushDetails form field. The system
            // signature goes in a header and, when the ISC parameter signature is enabled, also as
            // iscsignature.
            String parameters= "pushDetails="+Util.encode(params.toString());
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("ZS-SystemAuthorization", "SystemAuth "+signature);
            if (com.adventnet.iam.internal.Util.isParamIscSignatureEnabled()) {
                parameters += ("&iscsignature=" + Util.encode(signature));
            }
            String response = CSUtil.connectAndPost(url, parameters, headers);
            // This local variable shadows the response field. Any reply other than "success",
            // compared without case, is only logged.
            if(!response.equalsIgnoreCase("success")){
                LOGGER.log(Level.SEVERE,"Exception while sending push {0}",response);
            }
        }
    }

    /**
     * Writes the details stored in a one-time mobilesso temp token and deletes the token.
     * It will be used by old clients only.
     * @throws IOException
     */
    public void handelGetSecredForInternalOldClients() throws IOException {
        String tmpToken = request.getParameter("tt_tok");
        OAuthErrorCode errorCode = OAuthErrorCode.invalid_code;
        if(Util.isValid(tmpToken)){
            try{
                // Only one-time tokens of type mobilesso match, and their details are loaded with
                // them, so other temp tokens sent as tt_tok are ignored.
                AuthToken at = (AuthToken) RestProtoUtil.getAuthTokenURI(tmpToken).getQueryString()
                        .setCriteria(new Criteria(Accounts.RESOURCE.AUTHTOKEN.TOKEN_TYPE, TokenType.mobilesso.name())
                                .and(new Criteria(Accounts.RESOURCE.AUTHTOKEN.IS_ONE_TIME_TOKEN, true)))
                        .addSubResource(Accounts.RESOURCE.AUTHTOKENDETAILS.table())
                        .build().GET();
                if (at != null) {
                    // The validity period, or the default temp-token validity, is multiplied by
                    // 1000 and compared with elapsed milliseconds. Example: a period of 300 allows
                    // 300,000 ms, so a token created 200 seconds ago passes and one created 400
                    // seconds ago does not.
                    boolean isValid = (System.currentTimeMillis() - at.getCreatedTime()) <= (at.hasValidityPeriod() ? at.getValidityPeriod() : com.adventnet.iam.internal.Util.getTempTokenValidity() ) * 1000L;
                    if (isValid && at.hasAuthTokenDetails()) {
                        // The token is deleted before its details are written, so a second call
                        // with the same tt_tok finds nothing and gets invalid_code.
                        Accounts.getAuthTokenURI(at.getParent().getZaid(),at.getParent().getZuid(), at.getToken()).DELETE();
                        response.getWriter().write(at.getAuthTokenDetails().getDetails());
                        return;
                    }
                }
            }catch(ResourceException re){
                LOGGER.log(Level.SEVERE,"Exception while getting AuthorizationCode",re);
                errorCode = OAuthErrorCode.general_error;
            }
        }
        // Reached when tt_tok is missing, unknown, expired or without details (invalid_code) or
        // after a lookup failure (general_error). The enum name is written as the error value.
        try{
            JSONObject jobj = new JSONObject();
            jobj.put("error", errorCode.name());
            response.getWriter().write(jobj.toString());
            return;
        }catch(JSONException je){
            LOGGER.log(Level.SEVERE,"Exception while getting AuthorizationCode",je);
            response.getWriter().write("Error Occured");
        }
    }

    /**
     * Needs a signed-in user. With a correct cPass password, a temp user token is issued and
     * stored as the _mobile_app_acc_token cookie; the JSON message reports the outcome.
     */
    public void handelMobileLoggedInSessionRequest() throws Exception {
        String password = request.getParameter("cPass");
        User user = IAMUtil.getCurrentUser();
        JSONObject job = new JSONObject();
        // A missing password takes the invalid-password message without calling verifyPassword.
        if(password != null && AuthUtil.verifyPassword(user.getZaid(),String.valueOf(user.getZUID()), password)) {
            try {
                String tmpToken = OAuth2Util.generateTempUserToken(request,user.getZaid(),String.valueOf(user.getZUID()), null);
                // Cookie with the -1 expiry argument and both boolean flags set, carrying the temp
                // user token.
                IAMUtil.addCookie(response, "_mobile_app_acc_token", tmpToken, null, -1, true, true);
                job.put("message", "SUCESS");
            } catch (IAMException e) {
                LOGGER.log(Level.FINE, "CASE : IAMAOuthMobileLogin cookie" , e);
                job.put("message", com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
            }
        } else {
            // A wrong or missing password returns the localized invalid-password message with no
            // cookie set.
            job.put("message", com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.ERROR.INVALID.PASS"));
            
        }
        response.getOutputStream().write(job.toString().getBytes());
    }

    /**
     * Prepares the values a mobile app needs to redeem its grant token. It stores SECRET_KEY,
     * DEVICE_ID and HASH in the grant token info of params, so it must run before any code is
     * generated from those params. It returns gt_hash in plain text plus gt_sec and ga_id
     * encrypted with the device public key.
     */
    public static JSONObject handelMobileAppRequest(OAuthParams params, String devicePublicKey, String deviceId, User user) throws Exception{
        // Without an explicit user the current request's user is used. A null result from both
        // throws later when zaid is read.
        user = (user == null) ? IAMUtil.getCurrentUser() : user;
        KeyPair keyPair = OAuth2Util.getCertificate();
        String privateKey = CodecUtil.BASE64_ENCODE(keyPair.getPrivate().getEncoded());
        String publicKey = CodecUtil.BASE64_ENCODE(keyPair.getPublic().getEncoded());
        JSONObject requestParams = new JSONObject();
        // The hash mixes the device key, two random codes and the current time, so every call
        // produces a different value.
        String hash = CodecUtil.md5(new String[]{devicePublicKey, MailUtil.Generator.RandomCode.generate() + "", String.valueOf(System.currentTimeMillis()), MailUtil.Generator.RandomCode.generate()});
        requestParams.put("gt_hash", hash);
        String selfEncrypedclientSecret = OAuth2Util.encrypt(params.getOAuthClientObject().getClientSecret(), publicKey);
        String zaid = user.getZaid();
        String zuid = String.valueOf(user.getZUID());
        // When the lookup returns null, a grant for MOBILEACCESS with all operations is created
        // first, with the request IP and user agent cut to 240 characters.
        AccountsProto.Account.User.OAuthAccessGrant[] grnt =  Accounts.getOAuthAccessGrantURI(zaid,zuid,params.getOAuthClientObject().getClientZid()).GETS();
        if(grnt == null){
            AccountsProto.Account.User.OAuthAccessGrant.Builder oAuthGrntBuild=AccountsProto.Account.User.OAuthAccessGrant.newBuilder()
                    .setClientZid(params.getOAuthClientObject().getClientZid())
                    .setIpAddress(params.getRemoteAddr())
                    .setUserAgent(params.getUserAgent(240));
            AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes.Builder scope = AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes.newBuilder()
                    .setScopeId(OAuthConstants.OAuthInternalScope.MOBILEACCESS.name())
                    .setAllowedOperations(OAuthTokenManager.OAuthScopeOperation.ALL.getValue());
            oAuthGrntBuild.addOAuthAccessGrantScopes(scope);
            Accounts.getOAuthAccessGrantURI(zaid,zuid,params.getOAuthClientObject().getClientZid()).POST(oAuthGrntBuild.build());
        }
        // These settings change the caller's params object, which later code uses to generate the
        // authorization code.
        OAuthGrantTokenInfo tokenInfo=params.getGrantTokenInfo();
        tokenInfo.setValue(OAuthGrantTokenKeys.SECRET_KEY, privateKey);
        if (Util.isValid(deviceId)){
            tokenInfo.setValue(OAuthGrantTokenKeys.DEVICE_ID,deviceId);
        }
        tokenInfo.setValue(OAuthGrantTokenKeys.HASH,hash);
        params.setGrantTokenInfo(tokenInfo);
        // The client secret is encrypted twice: first with the fresh server public key, then with
        // the device key. The server public key itself is not returned here.
        requestParams.put("gt_sec", OAuth2Util.encrypt(selfEncrypedclientSecret, devicePublicKey));
        // The client id goes back only in encrypted form, readable by the device that sent the
        // public key.
        requestParams.put("ga_id", OAuth2Util.encrypt(params.getClientId(), devicePublicKey));
        return requestParams;
    }

    public static String getMobileAppParams(OAuthParams params, String devicePublicKey, String deviceId, User user) throws Exception{
        JSONObject requestParams = handelMobileAppRequest(params, devicePublicKey, deviceId, user);
        return "gt_hash=" + URLEncoder.encode(requestParams.optString("gt_hash"), AccountsConstants.CharacterEncoding.UTF_8.getValue()) +
                  "&gt_sec=" + URLEncoder.encode(requestParams.optString("gt_sec"), AccountsConstants.CharacterEncoding.UTF_8.getValue()) +
                  "&ga_id=" + URLEncoder.encode(requestParams.optString("ga_id"), AccountsConstants.CharacterEncoding.UTF_8.getValue());
    }

    /**
     * Serves the user photo as a PNG for the scope-enhancement page. The user is identified only
     * through a scopeenhancement temp token in the IAMauth_mobile cookie. The response supports
     * If-Modified-Since and may be cached for 60 seconds.
     */
    public void getPhotoForToken() throws IOException,IAMException, IAMCacheException{
        response.setContentType("image/png");
        String userid = null;
        // Without a valid cookie or token the handler returns with only the content type set and
        // no body.
        String authHeaderStr = IAMUtil.getCookie(request, "IAMauth_mobile");
        if(Util.isValid(authHeaderStr)){
            try{
                // A failed validation is logged and leaves userid null, which ends the request
                // below.
                AuthToken tok = CSPersistenceAPIImpl.validateTempToken(authHeaderStr, TokenType.scopeenhancement.name());
                if (tok != null) {
                    userid = tok.getParent().getZuid();
                }
            }catch(Exception ex){
                LOGGER.log(Level.SEVERE,"Exception while Updating scope to user details ",ex);
            }
        }
        if(!Util.isValid(userid)){
            return;
        }
        PhotoUtil.PhotoRequestInfo info = new PhotoUtil.PhotoRequestInfo(userid, PhotoUtil.Type.USER, PhotoUtil.Size.NORMAL);
        // The attachment name is built from the lower-cased type and size names, giving a ".png"
        // file name.
        response.setHeader("Content-Disposition", "attachment;filename=\"" + info.getType().name().toLowerCase() + "-" + info.getSize().name().toLowerCase() + ".png\"");
        long lastModified = Download.getLastModifiedTime(info);
        // Cut to whole seconds because HTTP date headers carry no milliseconds. Example:
        // 12,345,678 becomes 12,345,000, so a client echoing the header back compares equal.
        lastModified = (lastModified / 1000) * 1000;
        response.setDateHeader("Last-Modified", lastModified);
        response.setHeader("Cache-Control","max-age=60, must-revalidate"); // No i18n 
        long imsince = request.getDateHeader("If-Modified-Since"); 
        // getDateHeader returns -1 when If-Modified-Since is absent. A known modification time is
        // never negative, so only a real header can produce 304.
        if (lastModified != -1 && imsince >= lastModified) { 
            response.setStatus(HttpServletResponse.SC_NOT_MODIFIED); 
            return; 
        } 
        BufferedImage image = null;
        try{
            byte[] file = null;
            int fileSizeType = info.getSize().fileSizeType;
            // For sizes other than TEMPNORMAL, such as the NORMAL size requested above, a user
            // with no stored photo gets headers but no body.
            if (info.getSize() != PhotoUtil.Size.TEMPNORMAL && !com.adventnet.iam.internal.Util.USERAPI.isUserPhotoExist(IAMUtil.getLong(userid))) {
                file = null;
            } else {
                // With caching enabled, a miss loads the photo from storage and caches the result.
                // A cached null marker means the photo is known to be absent.
                if (BeanProxy.isCacheEnabled()) {
                    file = (byte[]) MemCacheUtil.getCache(MemCacheConstants.PHOTO).getBytes(MemCacheConstants.getPhotoKey(info.getZid(), fileSizeType));
                    if (file == null) {
                        file = CSPersistenceAPIImpl.getPhoto(info, null);
                        MemCacheInternalUtil.addPhoto(info.getZid(), fileSizeType, file);
                    } else if (MemCacheUtil.isNullValue(file)) {
                        file = null;
                    }
                } else {
                    file = CSPersistenceAPIImpl.getPhoto(info, null);
                }
            }
            // Nothing is written when no photo bytes were found.
            if (file == null) {
                return;
            }
            response.getOutputStream().write(file);
        }finally{
            if(image != null){
                image.flush();
            }
        }
    }

    /**
     * Reports the scopes missing from the refresh token behind the access token in the Authorization header.
     * For a verified device the missing scopes are added silently; otherwise a temp scope_token is issued
     * along with the list of missing scopes.
     *
     * @throws IOException
     */
    public void handelGetExtraScopeInternalClientRequest() throws IOException {
        String authHeaderStr = null;
        OAuthErrorCode errocode = OAuthErrorCode.general_error;
        AuthHeader  authHeader=AuthHeaderManager.initFromAuthorizationHeaderForAPI(request);
        JSONObject finjo = new JSONObject();
        response.setContentType("application/json");
        // Reset so that an error from the initial validate(), which ran with the request's own
        // grant type, does not hide the result of the revalidation below.
        oauthErrorCode = null;

        if (authHeader != null) {
            authHeaderStr = authHeader.getAuthtoken();
        }
        if(Util.isValid(authHeaderStr)){
            try{
                // The bearer token from the Authorization header must be an access token of this
                // client id. An unknown one answers status failure with reason invalid_code.
                OAuthAccessToken acc = OAuth2Util.getOAuthAccessToken(this.params.getClientId(),authHeaderStr);
                if (acc != null) {
                    String refreshToken = acc.getRefreshToken();
                    // Rerunning validation with the enhancement_scope_token grant and the access
                    // token's refresh token as code checks the refresh token for this client and
                    // fills params with the requested scopes.
                    this.params.setGrantType(OAuthConstants.OAuthAccessGrantType.enhancement_scope_token);
                    this.params.setCode(refreshToken);
                    try{
                        this.params.validateParams();
                    }catch(OAuthException oe){
                        oauthErrorCode = oe.getErrorCode();
                    }catch(ResourceException re){
                        LOGGER.log(Level.SEVERE,"Exception while Validating params : ",re);
                        oauthErrorCode = OAuthErrorCode.general_error;
                    }
                    if (oauthErrorCode != null){
                        try{
                            finjo.put("status","failure");
                            finjo.put("message",oauthErrorCode.name());
                        }catch (JSONException je){
                            LOGGER.log(Level.SEVERE,"Exception while setting in json : ",je);
                        }
                        response.getOutputStream().print(finjo.toString());
                        return;
                    }

                    boolean isDeviceVerfied = false;
                    boolean isScopeUpdated = false;
                    OAuthRefreshToken ref = this.params.getOAuthRefreshToken();
                    // Falls back to a direct lookup when validation did not place the refresh
                    // token in params.
                    ref = ref!= null?ref : com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(acc.getParent().getOauthAppGroupId(),acc.getParent().getClientId(),refreshToken,true);
                    // Puts the refresh token and user ids into the per-thread log context before
                    // scopes are compared.
                    LogsThreadLocal.encryptAndSetUserInfo(refreshToken,ref.getUserZid(),CSUtil.getZAIDFromZuid(ref.getUserZid()));
                    // Lists the scopes that params requests but that the refresh token does not
                    // yet hold.
                    List<OAuthScopeDetails> misssedScope = OAuth2Util.getMissedScopesForUser(params,ref.getOAuthRefreshTokenScopesList());
                    if(misssedScope != null && !misssedScope.isEmpty()){
                        // Device verification takes device_verify_token, deviceType and the appid
                        // parameter with a fixed prefix, bound to this client and refresh token.
                        isDeviceVerfied = com.adventnet.iam.internal.Util.oAuthInternalAPI.isDeviceVerified(request.getParameter("device_verify_token"),request.getParameter("deviceType"),"com.zoho.allapps."+request.getParameter("appid"),this.params.getClientId(),ref.getRefreshToken());
                        if (isDeviceVerfied) {
                            // A verified device gets the missing scopes added without user
                            // interaction, audited as SILENT_SCOPE_ENHANCEMENT.
                            OAuth2Util.addextraScopesForRefreshToken(acc.getParent().getClientId(), ref, misssedScope, IAMUtil.getLong(ref.getUserZid()), request.getRemoteAddr(), Util.getUserAgent(request, 240), OAuthAuditOpeation.SILENT_SCOPE_ENHANCEMENT);
                            // Reloads the refresh token and recomputes the missing scopes, so the
                            // answer reflects what was actually stored.
                            ref = com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(acc.getParent().getOauthAppGroupId(),acc.getParent().getClientId(),refreshToken,true);
                            misssedScope = OAuth2Util.getMissedScopesForUser(params,ref.getOAuthRefreshTokenScopesList());
                            // Scopes still reported after silent enhancement are logged at SEVERE
                            // together with the refresh token.
                            if (misssedScope!= null) {
                                JSONArray jar = new JSONArray();
                                for (OAuthScopeDetails mis : misssedScope) {
                                    JSONObject jo = new JSONObject();
                                    jo.put("scope", mis.getScopeName());
                                    jar.put(jo);
                                }
                                LOGGER.log(Level.SEVERE, "missed scope even after scope enhancement {0} {1}", new Object[] {refreshToken,jar});
                            }
                            isScopeUpdated = true;
                        }
                    }
                    // Scopes are still missing. Under the deployment check below the answer is
                    // failure with unverified_device; otherwise a customauth temp token is issued
                    // for interactive consent.
                    if(misssedScope != null && !misssedScope.isEmpty()){   
                        if(com.adventnet.iam.internal.Util.isArattai()){
                            finjo.put("status","failure");
                            finjo.put("reason",OAuthErrorCode.unverified_device);
                        }else{
                            finjo.put("status","success");
                            JSONArray jar = new JSONArray();
                            for (OAuthScopeDetails mis : misssedScope){
                                JSONObject jo = new JSONObject();
                                jo.put("scope",mis.getScopeName());
                                jar.put(jo);
                            }
                            // The temp token stores refresh_token, client_id and zuid. These are
                            // the fields that handelAddExtraScopeInternalClientRequest reads back
                            // when the app opens it with scope_token.
                            User user=com.adventnet.iam.internal.Util.USERAPI.getUser(IAMUtil.getLong(ref.getUserZid()));         
                            JSONObject jsonUserTempData = new JSONObject();
                            jsonUserTempData.put("refresh_token",acc.getRefreshToken());
                            jsonUserTempData.put("client_id", acc.getParent().getClientId());
                            jsonUserTempData.put("zuid", user.getZUID());
                            // Valid for MOBILE_OAUTH_TEMP_TICKET_VALIDITY. The response also lists
                            // each missing scope as a {"scope": name} object.
                            String token = CSPersistenceAPIImpl.generateTempToken(request, user.getZaid(), String.valueOf(user.getZUID()), jsonUserTempData.toString(), true, MOBILE_OAUTH_TEMP_TICKET_VALIDITY, TokenType.customauth.name());
                            finjo.put("scope_token",token);
                            finjo.put("scopes",jar);
                        }
                    }else{
                        // Nothing is missing. The reason tells whether this call added the scopes
                        // silently (scope_enhanced) or found them already present
                        // (scope_already_enhanced).
                        finjo.put("status","failure");
                        if(isScopeUpdated){
                            finjo.put("reason","scope_enhanced");
                        }else{
                            finjo.put("reason","scope_already_enhanced");
                        }
                    }

                }else{
                    // No access token matches the bearer value for this client.
                    finjo.put("status","failure");
                    finjo.put("reason","invalid_code");
                }
                response.getOutputStream().print(finjo.toString());
                return;
            }catch(ResourceException ex){
                LOGGER.log(Level.SEVERE,"Exception while updating scope : ",ex);
            }catch(OAuthException ox){
                errocode = ox.getErrorCode();
                LOGGER.log(Level.SEVERE,"Exception while updating scope : ",ox);
            }
            catch(Exception e){
                LOGGER.log(Level.SEVERE,"Exception while updating scope : ",e);
            }
            // After an exception the body is {"error": code}: the OAuthException code when there
            // was one, else general_error.
            response.getOutputStream().print(new JSONObject().put("error", errocode).toString());
            return;
        }
        // Without a bearer token the answer is only {"status":"failure"}.
        try{
            finjo.put("status","failure");
        }catch (JSONException je){
            LOGGER.log(Level.SEVERE,"Exception while updating scope : ",je);
        }
        response.getOutputStream().print(finjo.toString());
    }

    /**
     * Authenticated via bearer token. Marks the device of the refresh token as verified and adds
     * the scopes it is missing, answering with scope_enhanced or scope_already_enhanced.
     */
    public void handleAddExtraScopeMobileClientRequest() throws IOException{
        JSONObject resp = new JSONObject();
        // Relies on validate() having succeeded and having placed the refresh token in params. A
        // validation error is returned as the error value with status failure.
        if (this.oauthErrorCode==null) {
            OAuthSuperToken oauthToken = (OAuthSuperToken)AccountsUtil.getCurrentOAuthToken();
            try{
                // The device is marked verified before the scope check, so it stays verified even
                // when the answer is scope_already_enhanced.
                com.adventnet.iam.internal.Util.oAuthInternalAPI.updateDeviceVerificationstatus(oauthToken.getRefreshToken());
                OAuthRefreshToken refreshToken = params.getOAuthRefreshToken();
                LogsThreadLocal.encryptAndSetUserInfo(refreshToken.getRefreshToken(),refreshToken.getUserZid(),CSUtil.getZAIDFromZuid(refreshToken.getUserZid()));
                // Compares the scopes requested in params with those already held by the validated
                // refresh token.
                List<OAuthScopeDetails> misssedScope = OAuth2Util.getMissedScopesForUser(params,refreshToken.getOAuthRefreshTokenScopesList());
                // Missing scopes are added silently and audited as SILENT_SCOPE_ENHANCEMENT.
                if(misssedScope != null && !misssedScope.isEmpty()){
                    OAuth2Util.addextraScopesForRefreshToken(refreshToken.getParent().getClientId(),refreshToken,misssedScope,IAMUtil.getLong(refreshToken.getUserZid()),request.getRemoteAddr(),Util.getUserAgent(request, 240),OAuthAuditOpeation.SILENT_SCOPE_ENHANCEMENT);
                    resp.put("status","success");
                    resp.put("reason","scope_enhanced");
                }else{
                    resp.put("status","failure");
                    resp.put("reason","scope_already_enhanced");
                }
            }catch(Exception e){
                resp.put("status","failure");
                // An OAuthException reports its own code; any other exception is logged and
                // reported as general_error.
                if(e instanceof OAuthException){
                    resp.put("error",((OAuthException)e).getErrorCode());
                }else{
                    LOGGER.log(Level.SEVERE,"Exception while updating scopes : ",e);
                    resp.put("error",OAuthErrorCode.general_error);
                }
            }
        }else{
            resp.put("status","failure");
            resp.put("error",this.oauthErrorCode);
        }
        response.setContentType("application/json");
        response.getOutputStream().print(resp.toString());
    }

    /**
     * Exchanges an authtoken carried in a signed device token for OAuth tokens.
     * The authtoken must hold every auth scope mapped to the given app name; a refresh token and
     * an access token with the mapped OAuth scopes are then issued for the device.
     * @throws IOException
     */
    public void generateOAuthForAuthToken() throws IOException{
        // enc_token is the signed device token. When it is absent, the pair instcook and token is
        // used instead.
        String encryptedToken = request.getParameter("enc_token");
        String clientID = request.getParameter("client_id");
        try{
            JSONObject job = new JSONObject();
            response.setContentType("application/json");
            String error = null;
            try{
                // The client is looked up from the client_id parameter; its type is checked below
                // before any token is issued.
                OAuthClient cli = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientID),clientID,false);
                JSONObject token=null;
                // is_android and is_new_encr select how getTokenForIOS decodes the signed token.
                if (encryptedToken!= null) {
                    token = OAuthMobileSSOUtil.getTokenForIOS(encryptedToken,clientID,Boolean.parseBoolean(request.getParameter("is_android")),Boolean.parseBoolean(request.getParameter("is_new_encr")));
                }else if(request.getParameter("instcook") != null && request.getParameter("token") != null){
                    // instcook must verify against the client's id before the token parameter is
                    // parsed as an Android device token.
                    String encoded = request.getParameter("instcook");
                    if(OAuthMobileSSOUtil.verifyToken(encoded,cli.getClientId())){
                        token = OAuthMobileSSOUtil.getTokenForAndroid(request.getParameter("token"));
                    }
                }
                // Only MOBILE_APP clients may exchange tokens; a missing token or client also ends
                // here as invalid_client_type.
                if(token != null && cli!= null && cli.getClientType() == OAuthClientType.MOBILE_APP.getType()){
                    // The client id embedded in the signed token must equal client_id, compared
                    // without case. This stops a token issued for one app from being redeemed by
                    // another.
                    if(token.has("clientID") && clientID.equalsIgnoreCase(token.getString("clientID"))){
                        String deviceName = token.getString("deviceName");
                        String deviceModel = token.getString("deviceModel");
                        String authtoken = token.getString("authtoken");
                        String app_name = token.getString("app_name");
                        // The mapping for app_name gives two lists: "AuthToken" holds the auth
                        // scopes the presented authtoken must carry, and "OAuthToken" holds the
                        // OAuth scopes to grant.
                        Map<String,List<String>> mapping = getAuthScopeMappig(app_name);
                        if(mapping != null){
                            // Passing false lets validateScopesandGetZuidForAuthToken decide
                            // verification from the ticket itself.
                            String zuid = validateScopesandGetZuidForAuthToken(authtoken,mapping.get("AuthToken"),false);
                            if (zuid != null){
                                List<String> oAuthscopes = mapping.get("OAuthToken");
                                // A fresh key pair per exchange. The private key is bound to the
                                // new refresh token and the public key encrypts the inner layer of
                                // the secret.
                                KeyPair keyPair = OAuth2Util.getCertificate();
                                String privateKey = CodecUtil.BASE64_ENCODE(keyPair.getPrivate().getEncoded());
                                String publicKey = CodecUtil.BASE64_ENCODE(keyPair.getPublic().getEncoded());
                                String selfEncrypedclientSecret = OAuth2Util.encrypt(cli.getClientSecret(), publicKey);
                                // The outer layer uses the device public key sent as ss_id.
                                String encryptedClientSecret = OAuth2Util.encrypt(selfEncrypedclientSecret, request.getParameter("ss_id"));
                                List<OAuthScopeDetails> scopeDetails = OAuthScope.getScopesDetail(oAuthscopes.toArray(new String[oAuthscopes.size()]),false);
                                String deviceInfo = getDeviceInfo(deviceModel,deviceName);
                                this.params.setClientId(clientID);
                                User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zuid);
                                // The refresh token carries the mapped OAuth scopes, the private
                                // key and the device model and name JSON.
                                String refreshToken = OAuth2Util.generateRefreshToken(zuid,user.getZaid(),scopeDetails,this.params,privateKey,deviceInfo);
                                // Records the approved scopes for the user and this client, with
                                // the caller's IP and user agent.
                                OAuth2Util.addApprovedScopeToUser(user,cli.getClientZid(),OAuthScope.getasScopeDetails(scopeDetails),request.getRemoteAddr(),request.getHeader("User-Agent"));
                                // params is reused to run a refresh_token grant for the new
                                // refresh token, with the client's secret and the mapped scopes,
                                // to mint the first access token.
                                this.params.setCode(refreshToken);
                                this.params.setGrantType(OAuthConstants.OAuthAccessGrantType.refresh_token);
                                this.params.setClientSecret(cli.getClientSecret());
                                this.params.setScopes(oAuthscopes.toArray(new String[oAuthscopes.size()]));
                                OAuthResponse accesstoken = OAuth2Util.generateAccessTokenFromRefershToken(this.params);
                                // Marks the access token's expiry to be given in milliseconds.
                                accesstoken.isExpiresInMilliSeconds(true);
                                // The ISC ticket behind the authtoken is deleted once OAuth tokens
                                // exist, so the same authtoken cannot be exchanged again.
                                com.adventnet.iam.internal.Util.AUTHAPI.deleteISCTicket(authtoken);
                                // The access-token response JSON is extended with gt_sec, rt_token
                                // and the data-centre location.
                                job = (JSONObject) accesstoken.getResponseMessage();
                                job.put("status", "success");
                                job.put("gt_sec", encryptedClientSecret);
                                job.put("rt_token", refreshToken);
                                job.put("location",DCLUtil.getLocation());
                                response.getOutputStream().print(job.toString());
                                // The data-centre meta header is set after the body has been
                                // written.
                                DCLUtil.setNewDCLMetaHeader(response);
                                return;
                            }
                            // The authtoken lacks some mapped auth scope or does not exist.
                            LOGGER.log(Level.INFO,"Invalid authtoken sent "+mapping.get("AuthToken"));
                            error = "invalid_authtoken";
                        }else{
                            LOGGER.log(Level.INFO,"Invalid app name sent "+app_name);
                            error = "invalid_appName";
                        }
                    }else{
                        error = "invalid_client_Id";
                    }
                }else{
                    error = "invalid_client_type";
                }
            }catch(ResourceException ex){
                LOGGER.log(Level.SEVERE,"Exception while exchangingtoken type ",ex);
                // A ResourceException that is an IAMException reports error_general2; any other
                // reports error_general1.
                error = "error_general1";
                if(ex instanceof IAMException){
                    error = "error_general2";
                }
            }catch(OAuthException oae){
                LOGGER.log(Level.SEVERE,"Exception while exchangingtoken type ",oae);
                // The OAuthException message becomes the error value.
                error = oae.getMessage();
            }
            job.put("error", error);
            job.put("status","failure");
            response.getOutputStream().print(job.toString());
        }catch(JSONException e){
            LOGGER.log(Level.SEVERE,"Exception while exchangingtoken type ",e);
        }
    }


    /**
     * Lazily loaded map from app name to its "AuthToken" and "OAuthToken" scope lists. It stays
     * null when loading fails, so the next lookup tries to load it again.
     */
    private static Map<String,Map<String,List<String>>> authToOAuthMapping = null;
    /**
     * 300 seconds, used as the max age of the _mobile_app_clientid cookie in
     * redirectToMobileLogin.
     */
    public static final int TEMP_TICKET_VALIDITY = 300;//5 mins

    /**
     * The unsynchronized check only skips the lock after a successful load; the synchronized
     * initializer checks again before reading the file. An unknown app name returns null.
     */
    public static Map<String,List<String>> getAuthScopeMappig(String appName){
        if(authToOAuthMapping == null){
            initauthToOAuthMapping();
        }
        return authToOAuthMapping.get(appName);
    }

    /**
     * Synchronized, with a second null check, so that concurrent first callers load the YAML file
     * once.
     */
    public static synchronized void initauthToOAuthMapping(){
        if(authToOAuthMapping == null){
            // Read from the Accounts folder under the configured conf path.
            String filePath = Main.getConfPath() + "/Accounts/authtooauthmapping.yml";
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(filePath);
                // The YAML is cast unchecked to a map of maps of string lists, so a file of any
                // other shape fails only when its values are used.
                Map<String,Map<String,List<String>>> configMap = (Map<String,Map<String,List<String>>>) new Yaml().load(fis);
                authToOAuthMapping = configMap;
            } catch (Exception ex) {
                // Load failures are logged at WARNING and leave the map null.
                LOGGER.log(Level.WARNING, null, ex);
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException ex) {
                    LOGGER.log(Level.WARNING, null, ex);
                }
            }
        }
    }

    /**
     * Returns the ticket's zuid only when the ISC ticket exists, counts as verified, and every
     * entry of authScopes matches one of its scopes. Otherwise it logs the ticket's scopes and
     * returns null.
     */
    public static String validateScopesandGetZuidForAuthToken(String authtoken,List<String> authScopes,boolean isVerified) throws IAMException{
        // Loads the ISC ticket for the authtoken together with its scope sub-resource.
        AgentResource.ISCTicketURI iscTktUri  = (AgentResource.ISCTicketURI) AgentResource.getISCTicketURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", authtoken)
                .addSubResource(AgentResource.RESOURCE.ISCTICKETSCOPE.table());
        AgentResourceProto.ZAID.ZUID.ISCTicket iscObj = (AgentResourceProto.ZAID.ZUID.ISCTicket) RestProtoUtil.GET(iscTktUri);
        StringBuilder  iscTicketScopes = new StringBuilder();
        if(iscObj != null){
            // A ticket whose internal value is 0 counts as verified even when the caller passed
            // false.
            if(!isVerified && iscObj.getInternal() == 0){
                isVerified = true;
            }
            if(isVerified){
                List<String> names = new ArrayList<>();
                List<AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope> scopes = iscObj.getISCTicketScopeList();
                // Each scope id is turned into a "service.scope" name. Scopes whose service cannot
                // be found are skipped and so never count as matches.
                for(AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope s:scopes){
                    int scopeID = s.getScopeId();
                    ISCScope iscScope = CSPersistenceAPIImpl.getISCScope(scopeID);
                    Service service = com.adventnet.iam.internal.Util.SERVICEAPI.getService(iscScope.serviceID);
                    if(service != null){
                        // Example: service Svc with scope read gives "Svc.read", and also adds
                        // "Svc.read," to the text logged on failure.
                        String scopeName = service.getServiceName()+"."+iscScope.scope;
                        iscTicketScopes.append(scopeName + ",");
                        // Only the ticket's name is lower-cased, so entries of authScopes must
                        // already be lower case. For example, "svc.read" matches "Svc.read" but
                        // "Svc.read" would not.
                        if(authScopes.contains(scopeName.toLowerCase())){
                            names.add(scopeName);
                        }
                    }
                }
                // Example: authScopes ["svc.read", "svc.write"] with ticket scopes Svc.read,
                // Svc.write and Other.x collect two names, so the counts match and the zuid is
                // returned.
                if(authScopes.size() == names.size()){
                    return iscObj.getZuid();
                }
            }
        }
        // Also reached for a missing ticket, in which case the logged scope list is empty.
        LOGGER.log(Level.WARNING,"Scopes of authtoken mismatch"+iscTicketScopes);
        return null;
    }

    /** This is the entry point of normal and sso mobile apps*/
    public String handelMobileAppGetRequest() throws Exception{
        // Both mobile client types mark the sign-in as coming from a mobile app, through a session
        // cookie and a request attribute that later steps can read.
        if(this.params.getOAuthClientObject() != null && (this.params.getOAuthClientObject().getClientType() == OAuthClientType.MOBILE_APP.getType() || this.params.getOAuthClientObject().getClientType() == OAuthClientType.SSO_MOBILEAPP.getType())){
            IAMUtil.addCookie(response, MOBILE_APP_SIGN_IN_COOKIE, "true", -1, true);
            request.setAttribute(MOBILE_APP_SIGN_IN_COOKIE, "true");
        }
        // With a signed-in user the request goes straight to the shared internal handler; the
        // block below covers the three ways in without a session.
        User user = IAMUtil.getCurrentUser();
        if(user==null){
            String digest= request.getParameter("digest");
            // The digest is accepted only together with is_new_app=true.
            if(IAMUtil.isValid(digest) && Boolean.valueOf(request.getParameter("is_new_app"))){
                // The decrypted digest has the form "zuid:millis", as built by
                // handleForcedOneAuthCase with the same EAR label.
                String decDigest= CryptoUtil.EARDecrypt("accounts.ear.secret.label", digest, false);
                String[] data= decDigest.split(":");
                // An expired digest, or one without a colon, falls through to the fs_token and
                // login checks.
                if(data.length> 1 && !SigninUtil.isDigestExpired(IAMUtil.getLong(data[1]))){
                    user= com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(data[0]);
                    return handleMobileAppGetRequestInternal(this.params.getOAuthClientObject(), user);
                }
            }
            // An fs_native temp token from handelNativeAppRequest starts federated sign-in with
            // the stored provider data.
            String token = request.getParameter("fs_token");
            AuthToken tok = CSPersistenceAPIImpl.validateTempToken(token, TokenType.fs_native.dbValue());
            if(tok != null){
               handelMobileAppNativeGetRequest(tok);
                return "none";
            }
            // With no user and no usable digest or fs_token, the browser is sent to the mobile
            // sign-in page.
            return redirectToMobileLogin();
        }
        return handleMobileAppGetRequestInternal(this.params.getOAuthClientObject(), user);
    }

    public String handelClientPortalMobileAppGetRequest() throws Exception {
        // Client-portal entry: no digest, native or login fallback, so the current user is passed
        // even when null.
        return handleMobileAppGetRequestInternal(this.params.getOAuthClientObject(), IAMUtil.getCurrentUser());
    }

    /**
     * Shared mobile authorization step. It checks, in order: announcements, the validation error,
     * client access, the app_verify proof, the legacy SSO redirect, the device token check, and
     * finally the consent page or automatic approval. The first check that decides ends the
     * method.
     */
    private String handleMobileAppGetRequestInternal (OAuthClient client, User user){
        try {
            // A pending OAuth announcement for the user takes priority; its URL is returned for
            // redirection before any client checks.
            String url = Announcement.runOAuthAnnouncement(request, response, user);
            if (IAMUtil.isValid(url)) {
                request.setAttribute("redirectURL", url);
                return "redirect";
            }
            // A validation error from validate() is shown only after announcements have had their
            // chance.
            if (this.oauthErrorCode != null) {
                this.setValue("OAuthException", new OAuthException(this.oauthErrorCode));
                this.setValue("isMobile", true);
                return "error";
            }
            // Org-level admin restrictions on the client give access_denied_admin.
            if (!OAuth2Util.isClientAccesable(client, user)) {
                this.setValue("OAuthException", new OAuthException(OAuthErrorCode.access_denied_admin));
                this.setValue("isMobile", true);
                return "error";
            }
            boolean isMobileApp = false;
            String deviceId = null;
            
            // app_verify is a signed proof from the app. Clients with a parent client id are
            // verified against that parent; others against the client, with the platform flags.
            if (this.request.getParameter("app_verify") != null) {
                JSONObject appDetails = null;
                if (this.params.getParentClientId() != null) {
                    appDetails = OAuthMobileSSOUtil.verifyMobileAppRequest(this.request.getParameter("app_verify"), this.params.getParentClientId(), this.params.isClientPortal(), Boolean.parseBoolean(this.request.getParameter("is_new_encr")));
                } else {
                    appDetails = OAuthMobileSSOUtil.verifyMobileAppRequest(this.request.getParameter("app_verify"), client, this.params.isClientPortal(), Boolean.parseBoolean(this.request.getParameter("is_android")), Boolean.parseBoolean(this.request.getParameter("is_new_encr")));
                }
                // The device id comes from the verified app details, and the request counts as a
                // mobile app request.
                deviceId = appDetails.optString("deviceId");
                isMobileApp = true;
            }
            // SSO mobile apps without is_new_app=true get no grant token. They are redirected to
            // their redirect URI with a temp user token, and the browser session is logged out.
            if (client!=null && client.getClientType() == OAuthClientType.SSO_MOBILEAPP.getType() && !Boolean.valueOf(request.getParameter("is_new_app"))) {
                JSONObject jsonUserTempData = new JSONObject();
                jsonUserTempData.put("deviceId", deviceId);
                // When the current user is a Ticket, the primary sign-in mode and the new-user
                // flag are recorded next to the device id.
                if(IAMUtil.getCurrentUser() instanceof Ticket){
                    Ticket ticket =  (Ticket) IAMUtil.getCurrentUser();
                    if(ticket.getPrimarySignInMode()!=null){
                        jsonUserTempData.put("IDP", ticket.getPrimarySignInMode().getPrimaryMode());
                    }
                    jsonUserTempData.put("isSignup", ticket.isNewUser());
                }
                // The JSON with deviceId, IDP and isSignup is stored as the temp token's details.
                String redirectURL = getSSOAppRedirectURL(request, user, this.params.getRedirectUri(),jsonUserTempData.toString());
                // Logs the user out of the browser session before the app takes over with its own
                // token.
                OAuthUserAction.forceLogoutUser(this.request, this.response,true);
                request.setAttribute("redirectURL", redirectURL);
                return "redirect";
            }
            // Allowed for non-internal client types and for SSO_MOBILEAPP. Any other internal type
            // gets invalid_client.
            if (!AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(client.getClientType()).getIsInternal() || (client.getClientType() == OAuthClientType.SSO_MOBILEAPP.getType())) {                
                // ss_id carries the device public key that getMobileAppParams needs, so it is
                // mandatory here.
                if (this.request.getParameter("ss_id") == null) {
                    this.setValue("OAuthException", new OAuthException(OAuthErrorCode.invalid_request));
                    this.setValue("isMobile", true);
                    return "error";
                }
                String deviceModel = "";
                String deviceName = "";
                // rook_cook is a signed device token. A token that cannot be read ends with
                // invalid_client; a readable one gives the device model and, when present, the
                // device name.
                if (request.getParameter("rook_cook") != null && this.request.getParameter("ss_id") != null) {
                    String signedToken = this.request.getParameter("rook_cook");
                    JSONObject token = OAuthMobileSSOUtil.getTokenForIOS(signedToken, this.params.getClientId(), Boolean.parseBoolean(this.request.getParameter("is_android")), false);
                    if (token == null) {                    
                        throw new OAuthException(OAuthErrorCode.invalid_client);
                    }           
                    isMobileApp = true;
                    deviceModel = token.getString("deviceModel");
                    if(token.has("deviceName")){
                        deviceName = token.getString("deviceName");
                    }
                }else if(!"true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("google.apis.disabled", "false")) && this.request.getParameter("instcook") != null && this.request.getParameter("ss_id") != null) {
                    // The instcook path runs only when google.apis.disabled is not true. Its
                    // signature must verify against this client before the token parameter is
                    // parsed.
                    String signedToken = this.request.getParameter("instcook");
                    if(OAuthMobileSSOUtil.verifyToken(signedToken, this.params.getClientId())){
                        JSONObject token = OAuthMobileSSOUtil.getTokenForAndroid(request.getParameter("token"));
                        if(token != null){
                            deviceModel = token.getString("deviceModel");
                            if(token.has("deviceName")){
                                deviceName = token.getString("deviceName");
                            }
                        }
                        isMobileApp = true;
                    }
                }
                if(deviceName != "" && deviceModel != ""){
                    deviceId = getDeviceInfo(deviceModel,deviceName);
                }
            } else {
                this.setValue("OAuthException", new OAuthException(OAuthErrorCode.invalid_client));
                this.setValue("isMobile", true);
                return "error";
            }
            // Records "true" or the error description in the per-thread log context.
            if (this.oauthErrorCode == null) {
                LogsThreadLocal.setTokenCreationStatus("true");
            } else {
                LogsThreadLocal.setTokenCreationStatus(this.oauthErrorCode.getDescription());
            }
            // Without any proof that the request comes from the app, the consent page is shown
            // with scope and org details, the client name and the original query.
            if (!isMobileApp) {
                this.setValue("ScopeandOrgInfo", OAuth2Util.scopesasJSON(this.params.getScopesDetail(),this.request));
                this.setValue("scopeDetailsParam",OAuthUserAction.getAsScopeDetailAsParam(this.params.getScopesDetail()));
                this.setValue("reqOriginUrl", this.request.getRequestURL().toString());
                this.setValue("clientName", client.getClientName());
                this.setValue("redirectUrl", this.params.getRedirectUri());
                this.setValue("queryParams", this.request.getQueryString());
                this.setValue("isInternal", true);
                return "success";
            }
            String hashParams = null;
            // MOBILE_APP clients, and SSO apps with is_new_app=true, get gt_hash, gt_sec and ga_id
            // appended. For them getMobileAppParams also stores SECRET_KEY, DEVICE_ID and HASH in
            // params before approval.
            if(client.getClientType() == OAuthClientType.MOBILE_APP.getType() || (client.getClientType() == OAuthClientType.SSO_MOBILEAPP.getType() && Boolean.valueOf(request.getParameter("is_new_app")))){
                hashParams = getMobileAppParams(this.params, this.request.getParameter("ss_id"), deviceId, user); 
            }
            // Approval runs with the mobile flag set and the prepared hash parameters, and returns
            // its own result name.
            String result = OAuthUserAction.handelAlreadyApprovedClientRequest(this.params, true, user, hashParams, this.params.getRedirectUri(), this.request, this.response);
            return result;
        } catch (OAuthException oe) {
            // Any OAuthException raised above, for example invalid_client from an unreadable
            // rook_cook, is shown on the mobile error view.
            this.setValue("OAuthException", oe);
            this.setValue("isMobile", true);
            return "error";
        } catch (ResourceException e) {
            // Storage failures show invalid_client, while other exceptions show general_error.
            LOGGER.log(Level.SEVERE, "Exception while getting client", e);
            this.setValue("OAuthException", new OAuthException(OAuthErrorCode.invalid_client));
            this.setValue("isMobile", true);
            return "error";
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while getting client", ex);
            this.setValue("OAuthException", new OAuthException(OAuthErrorCode.general_error));
            this.setValue("isMobile", true);
            return "error";
        } 
    }

    /**
     * The deviceId argument is stored as the temp token's details.
     * handleMobileAppGetRequestInternal passes a JSON of device id, IDP and signup flag there, and
     * handleForcedOneAuthCase passes null.
     */
    private static String getSSOAppRedirectURL(HttpServletRequest request, User user, String redirectURL, String deviceId) throws IAMException {
        // Example result: the redirect URI followed by
        // ?access_token=T&location=L&accounts-server=S, where S is the URL-encoded server URL. A
        // redirect URI that already has a query string would end up with a second "?".
        String redURL = "access_token="+ OAuth2Util.generateTempUserToken(request,user.getZaid(),String.valueOf(user.getZUID()), deviceId);
        redURL += "&location="+ DCLUtil.getLocation();
        redURL += "&accounts-server="+ Util.encode(DataHandler.getInstance().getServerURL(request));
        redirectURL += "?" + redURL;
        return redirectURL;
    }

    /**
     * Sends the browser to the sign-in page with the OAuth parameters and IAM_CID appended, so the
     * flow can resume after login. The signOps parameter can divert it to Google sign-in instead.
     */
    public String redirectToMobileLogin() throws IOException{
        // The client id is kept in the _mobile_app_clientid cookie for TEMP_TICKET_VALIDITY, 300
        // seconds.
        if(params.getClientId()!=null){
            IAMUtil.addCookie(response, "_mobile_app_clientid", params.getClientId(), null, TEMP_TICKET_VALIDITY, true, true, false, -1);
        }
        String servicename = "";
        // The service name comes from the app's mobile details; an empty or unknown service falls
        // back to AaaServer.
        if(OAuthMobileSSOUtil.getAppDetails(params.getClientId())!=null){
            servicename=OAuthMobileSSOUtil.getAppDetails(params.getClientId()).getAppService();
        }
        if(!Util.isValid(servicename) || com.adventnet.iam.internal.Util.SERVICEAPI.getService(servicename) == null){
            servicename = "AaaServer";
        }
        String loginURL = request.getContextPath()+"/signin?servicename="+servicename;
        
        // A signOps value equal to the GOOGLE provider's database value, or equal to 2, starts
        // Google OAuth with the accounts callback and returns without the sign-in redirect.
        if(request.getParameter("signOps") != null && (AccountsConstants.IdentityProvider.GOOGLE.dbValue() == IAMUtil.getInt(this.request.getParameter("signOps")) || IAMUtil.getInt(this.request.getParameter("signOps")) == 2)){
            String redirect_uri = com.adventnet.iam.internal.Util.getIAMURL()+"/accounts/oauthcallback";
            GoogleOAuthUtil.handleRequest(request, response, redirect_uri, null, "AaaServer",OAuthUserAction.getServiceURLParam(request, true));
            return "none";
        }
        // LOGIN_ID takes precedence over login_id. The chosen value is URL-encoded, and
        // u_readonly=true makes the email field read-only.
        if(request.getParameter("LOGIN_ID") != null || request.getParameter("login_id") != null) {
            String loginId = request.getParameter("LOGIN_ID") != null ? request.getParameter("LOGIN_ID") : (request.getParameter("login_id") != null ? request.getParameter("login_id") : "");
            loginURL +="&LOGIN_ID="+URLEncoder.encode(loginId,"UTF-8"); //No i18n
            if(request.getParameter("u_readonly")!=null && "true".equalsIgnoreCase(request.getParameter("u_readonly"))){
                loginURL += "&email_readonly=true"; //No i18n
            }
        }
        // Signup is hidden unless the caller sent hide_signup itself.
        if(request.getParameter("hide_signup") == null){
            loginURL +="&hide_signup=true"; //No i18n
        }
        String mdmToken = null;
        // An X-MDM-Token header is forwarded only as a digest, and only when no token parameter
        // exists. A failure to build the digest is logged and the token is skipped.
        if(request.getParameter("token") == null && (mdmToken = request.getHeader("X-MDM-Token")) != null){
            try {
                loginURL +="&token="+ IAMEncoder.encodeURL(OAuth2Util.getMDMTokenDigest(mdmToken)); //No i18n
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while creating encrypted mdmToken", e);
            }
        }
        // The original OAuth parameters and the client id are appended so that sign-in can return
        // to this flow.
        loginURL += "&" + OAuthUserAction.getParams(request,true,true) + "&IAM_CID="+params.getClientId();
        if (this.oauthErrorCode == null) {
            LogsThreadLocal.setTokenCreationStatus("true");
        } else {
            LogsThreadLocal.setTokenCreationStatus(this.oauthErrorCode.getDescription());
        }
        // The outcome is logged in the per-thread context before the redirect is sent.
        response.sendRedirect(loginURL);
        return "none";
    }

    /**
     * Handles the approval posted from the scope-enhancement page. The _iamtt cookie holds the
     * customauth temp token set by handelAddExtraScopeInternalClientRequest. Federated users are
     * handed to MobileScopeEnhancement; others must confirm their password before the scopes are
     * added.
     */
    public void approveAddExtraScopeInternalClientRequest() throws IOException{
        String authHeaderStr = null;
        try {
            authHeaderStr = IAMUtil.getCookie(request, "_iamtt");
            // Without the cookie the JSON failure carries the general error message.
            if(!Util.isValid(authHeaderStr)){
                LOGGER.log(Level.SEVERE,"User details missing : ");
                JSONObject jobj = new JSONObject();
                jobj.put("status", "failure");
                jobj.put("message", com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
                response.getWriter().write(jobj.toString());
                return;
            }
            try{
                // An invalid or expired temp token writes GENARAL_ERROR at the end.
                AuthToken  tok = CSPersistenceAPIImpl.validateTempToken(authHeaderStr, TokenType.customauth.name());
                if(tok != null){
                    // fs_request=true sends users who sign in through a federated provider to that
                    // provider to confirm; provider is then required.
                    if(request.getParameter("fs_request")!=null && "true".equalsIgnoreCase(request.getParameter("fs_request"))){
                        String provider = request.getParameter("provider");
                        if(provider == null){
                            JSONObject jobj = new JSONObject();
                            jobj.put("message", com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.ERROR.INVALID.PASS"));
                            response.getWriter().write(jobj.toString());
                            return;
                        }
                        // The requested scopes, stored under "scopes", and redirect_uri join the
                        // token's details before delegation. The token itself travels in the
                        // request attribute fs.mobile.token.
                        JSONObject jsonUserTempData = new JSONObject(tok.getAuthTokenDetails().getDetails());
                        jsonUserTempData.put("scopes", Util.toCommaSperated(this.params.getScopes()));
                        jsonUserTempData.put("redirect_uri", this.request.getParameter("redirect_uri"));
                        request.setAttribute("fs.mobile.token", tok);
                        MobileScopeEnhancement.handleRequest(jsonUserTempData,request,response,provider);
                        return;
                    }
                    // The password must belong to the owner of the temp token, not to a browser
                    // session user.
                    String passwd = request.getParameter("cPass");
                    User u = com.adventnet.iam.internal.Util.USERAPI.getUser(IAMUtil.getLong(tok.getParent().getZuid()));
                    if(u != null && ProtoUtil.verifyPassword(u.getZaid(), u.getZUID(), passwd) ){
                        JSONObject jsonUserTempData = new JSONObject(tok.getAuthTokenDetails().getDetails());
                        long zuid = jsonUserTempData.optLong("zuid");
                        // The zuid stored in the details must equal the token owner; a mismatch
                        // falls through to GENARAL_ERROR.
                        if(tok.getParent().getZuid().equals(String.valueOf(zuid))){
                            // The client's registered redirect URLs are copied into an array so
                            // that the redirect_uri parameter can be checked against them.
                            OAuthRedirectURL[] clientRedirectUrls = new OAuthRedirectURL[params.getOAuthClientObject().getOAuthRedirectURLCount()];
                            params.getOAuthClientObject().getOAuthRedirectURLList().toArray(clientRedirectUrls);
                            // isajax is true, so the redirect URL comes back in JSON for the page
                            // to follow.
                            addScopesToRefreshTokenAndRedirect(jsonUserTempData,params.getScopes(),request,request.getParameter("redirect_uri"),clientRedirectUrls,response,true);
                            return;
                        }
                    }else{
                        JSONObject jobj = new JSONObject();
                        jobj.put("message", com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.ERROR.INVALID.PASS"));
                        response.getWriter().write(jobj.toString());
                        return;
                    }
                }
            } catch (ResourceException ex) {
                LOGGER.log(Level.SEVERE, "Exception while updating scope : ", ex);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception while updating scope : ", ex);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while updating scope : ", ex);
        }
        // Reached on exceptions, an invalid token, or a zuid mismatch after a correct password.
        response.getWriter().write("GENARAL_ERROR");
    }

    /**
     * Issues a remotelogin temp token for a mobile app authenticated by a bearer access token. The
     * client, or the remote app named by an SSO client, must have a remote authentication key.
     * Each issue is logged on the refresh token, and the log length is capped for plain mobile
     * apps.
     */
    public void handelGetRemoteLoginTokenForMobileApp() throws IOException{
        String authHeaderStr = null;
        OAuthErrorCode errocode = OAuthErrorCode.general_error;
        AuthHeader  authHeader = AuthHeaderManager.initFromAuthorizationHeaderForAPI(request);
        JSONObject finjo = new JSONObject();
        // Cleared so that the initial validate() result does not block the revalidation below.
        oauthErrorCode = null;
        if (authHeader != null) {
            authHeaderStr = authHeader.getAuthtoken();
        }
        if(Util.isValid(authHeaderStr)){
            try{
                // The bearer value must be an access token of this client; otherwise only
                // {"status":"failure"} is written.
                OAuthAccessToken acc = OAuth2Util.getOAuthAccessToken(this.params.getClientId(),authHeaderStr);
                if (acc != null) {
                    String refreshToken = acc.getRefreshToken();
                    // The remote_login_token grant with the refresh token as code lets validation
                    // check the refresh token for this client.
                    this.params.setGrantType(OAuthConstants.OAuthAccessGrantType.remote_login_token);
                    this.params.setCode(refreshToken);
                    String clientID = this.params.getClientId();
                    try{
                        this.params.validateParams();
                        // Only MOBILE_APP and SSO_MOBILEAPP clients may request a remote-login
                        // token.
                        if(this.params.getOAuthClientObject().getClientType() != OAuthClientType.MOBILE_APP.getType() && this.params.getOAuthClientObject().getClientType() != OAuthClientType.SSO_MOBILEAPP.getType() ){
                            oauthErrorCode = OAuthErrorCode.invalid_client;
                        }else{
                            String propr =null;
                            // An SSO app can act for another app named by remote_app_name. That
                            // app must be a MOBILE_APP client, and its key is the one used. Its id
                            // is stored as client_id in the token.
                            if(this.params.getOAuthClientObject().getClientType() == OAuthClientType.SSO_MOBILEAPP.getType() && request.getParameter("remote_app_name") !=null){
                                clientID = request.getParameter("remote_app_name");
                                OAuthClient newClient = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientID),clientID,false);
                                if (newClient!= null && newClient.getClientType() == OAuthClientType.MOBILE_APP.getType()){
                                    propr = OAuth2Util.getClientPropertyValue(newClient,OAuthClientPropertiesConstants.REMOTE_AUTHENTICATION_KEY.getOAuthClientProperty());
                                }
                            }else{
                                propr = OAuth2Util.getClientPropertyValue(this.params.getOAuthClientObject(),OAuthClientPropertiesConstants.REMOTE_AUTHENTICATION_KEY.getOAuthClientProperty());
                            }
                            // Without a remote authentication key no JWT could be signed later, so
                            // the request is refused with invalid_client.
                            if(propr==null){
                                oauthErrorCode = OAuthErrorCode.invalid_client;
                            }
                        }
                    }catch(OAuthException oe){
                        oauthErrorCode = oe.getErrorCode();
                    }catch(ResourceException re){
                        LOGGER.log(Level.SEVERE,"Exception while Validating params : ",re);
                        oauthErrorCode = OAuthErrorCode.general_error;
                    }
                    if (oauthErrorCode != null){
                        try{
                            finjo.put("status","failure");
                            finjo.put("message",oauthErrorCode.name());
                        }catch (JSONException je){
                            LOGGER.log(Level.SEVERE,"Exception while setting in json : ",je);
                        }
                        response.getOutputStream().print(finjo.toString());
                        return;
                    }
                    // The refresh token is reloaded to read the stored remote-login log.
                    OAuthRefreshToken ref = com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(acc.getParent().getOauthAppGroupId(),acc.getParent().getClientId(),refreshToken,true);
                    List<OAuthRefreshTokenKey> listOfKeys = ref.getOAuthRefreshTokenKeyList();
                    OAuthRefreshTokenKey key =null;
                    for(OAuthRefreshTokenKey k: listOfKeys){
                        if(k.getKeyName().equalsIgnoreCase(REMOTE_TOKNE_KEY)){
                            key = k;
                            break;
                        }
                    }
                    JSONArray jar = new JSONArray();
                    if(key!=null){
                        String val = key.getKeyValue();
                        jar = new JSONArray(val);
                        // Example: calls that start with 0 to 5 logged entries succeed and store 1
                        // to 6 entries. The next call sees 6 entries, more than 5, and a
                        // MOBILE_APP client gets max_limit_reached.
                        if(jar.length()>5){
                            if(this.params.getOAuthClientObject().getClientType() != OAuthClientType.SSO_MOBILEAPP.getType()){
                                finjo.put("status", "failure");
                                finjo.put("message", "max_limit_reached");
                                response.getOutputStream().print(finjo.toString());
                                return;
                            }
                            // SSO clients are never blocked; their log starts again empty.
                            jar = new JSONArray();
                        }
                    }
                    finjo.put("status", "success");
                    User user = com.adventnet.iam.internal.Util.USERAPI.getUser(IAMUtil.getLong(ref.getUserZid()));
                    JSONObject jsonUserTempData = new JSONObject();
                    jsonUserTempData.put("refresh_token", acc.getRefreshToken());
                    // client_id is the app whose key will sign the JWT; org_client_id keeps the
                    // client that made this call.
                    jsonUserTempData.put("client_id", clientID);
                    jsonUserTempData.put("org_client_id",acc.getParent().getClientId());
                    jsonUserTempData.put("zuid", user.getZUID());

                    JSONObject job = new JSONObject();
                    job.put("ip",request.getRemoteAddr());
                    job.put("time",System.currentTimeMillis());
                    jar.put(job);
                    // POSTONPUT stores the updated log, including this request's IP and time,
                    // before the token is issued.
                    OAuthResource.getOAuthRefreshTokenKeyURI(acc.getParent().getOauthAppGroupId(),acc.getParent().getClientId(),refreshToken,REMOTE_TOKNE_KEY).POSTONPUT(OAuthRefreshTokenKey.newBuilder().setKeyName(REMOTE_TOKNE_KEY).setKeyValue(jar.toString()).build());
                    // A remotelogin temp token valid for MOBILE_OAUTH_TEMP_TICKET_VALIDITY,
                    // redeemed by handelGetRemoteUserForToken.
                    String token = CSPersistenceAPIImpl.generateTempToken(request, user.getZaid(), String.valueOf(user.getZUID()), jsonUserTempData.toString(), true, MOBILE_OAUTH_TEMP_TICKET_VALIDITY, TokenType.remotelogin.name());
                    finjo.put("login_token",token);
                }else{
                    finjo.put("status","failure");
                }
                response.getOutputStream().print(finjo.toString());
                return;
            }catch(ResourceException ex){
                LOGGER.log(Level.SEVERE,"Exception while geting remote user token: ",ex);
            }catch(Exception e){
                LOGGER.log(Level.SEVERE,"Exception while remote user token: ",e);
            }
            // After an exception the body is the plain text general_error, not JSON.
            response.getOutputStream().print(errocode.name());
            return;
        }
        // Without a bearer token only {"status":"failure"} is written.
        try{
            finjo.put("status","failure");
        }catch (JSONException je){
            LOGGER.log(Level.SEVERE,"Exception while remote user token: ",je);
        }
        response.getOutputStream().print(finjo.toString());
    }

    public void handelGetRemoteUserForToken() throws IOException{
        String user_token = request.getParameter("user_token");
        // The requested client id is read from the request path.
        String uri = request.getRequestURI();
        String[] splited = uri.split("/");
        String requestedClientID=null;
        // Example: "/a/b/c/d/CID/x" splits into "", a, b, c, d, CID and x, seven parts, so index 5
        // gives CID. Any other path depth leaves it null, which ends as client_missmatch.
        if(splited.length ==7){
            requestedClientID=splited[5];
        }
        String errorCode = "internal_errror";
        if(Util.isValid(user_token)){
            try{
                // The remotelogin token is validated but not deleted here, so it can be redeemed
                // again until it expires.
                AuthToken  tok = CSPersistenceAPIImpl.validateTempToken(user_token, TokenType.remotelogin.name());
                if(tok != null){
                    JSONObject jsonUserTempData = new JSONObject(tok.getAuthTokenDetails().getDetails());
                    long zuid = jsonUserTempData.optLong("zuid");
                    User u = com.adventnet.iam.internal.Util.USERAPI.getUser(zuid);
                    // Unknown or unconfirmed users keep the default internal_errror code.
                    if(u!=null && u.isConfirmed()){
                        String clientId = jsonUserTempData.getString("client_id");
                        // The client id in the path must equal the client_id stored in the token,
                        // which for SSO calls is the remote_app_name app.
                        if(requestedClientID!=null && requestedClientID.equals(clientId)){
                            OAuthClient oauthclient = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId),clientId,false);
                            // The client's remote authentication key signs the JWT. The only claim
                            // about the user is the primary email.
                            String propr = OAuth2Util.getClientPropertyValue(oauthclient,OAuthClientPropertiesConstants.REMOTE_AUTHENTICATION_KEY.getOAuthClientProperty());
                            String jwt = getJWTString(propr,u.getPrimaryEmail());
                            response.getOutputStream().print(jwt);
                            return;
                        }
                        errorCode="client_missmatch";
                    }
                }
            } catch (ResourceException ex) {
                LOGGER.log(Level.SEVERE, "Exception while geting remote user : ", ex);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception while geting remote user: ", ex);
            }
        }
        // Every failure is answered as {"error": code}.
        JSONObject errJson = new JSONObject();
        try{
            errJson.put("error",errorCode);
        }catch (JSONException je){
            LOGGER.log(Level.SEVERE,"Exception while geting remote user: ",je);
        }
        response.getOutputStream().print(errJson.toString());
    }

    /**
     * The same token without a widget_ticket claim.
     */
    public static String getJWTString(String key,String email) throws JSONException, NoSuchAlgorithmException, InvalidKeyException{
        return getJWTString(key,email,null);
    }

    public static String getJWTString(String key,String email,String widgetTicket) throws JSONException, NoSuchAlgorithmException, InvalidKeyException{
        // 4 × 60 × 1000 = 240,000 ms, applied on both sides of now, so the token is valid for an
        // 8-minute window.
        long JWT_EXPIRY_TIME = 4*60*1000;
        JSONObject headerjob = new JSONObject();
        headerjob.put("alg","HS256");
        headerjob.put("typ","JWT");
        // The header and body are encoded with CodecUtil.BASE64_ENCODE using its false flag. The
        // signature below uses the JDK URL-safe encoder without padding.
        String ench = CodecUtil.BASE64_ENCODE(headerjob.toString().getBytes(),false);
        JSONObject body = new JSONObject();
        body.put("email", email);
        body.put("email_verified", true);
        // not_before and not_after are epoch milliseconds, not the seconds used by the standard
        // nbf and exp claims.
        body.put("not_before", System.currentTimeMillis()-JWT_EXPIRY_TIME);
        body.put("not_after",System.currentTimeMillis()+JWT_EXPIRY_TIME);
        if(widgetTicket!=null){
            body.put("widget_ticket",widgetTicket);
        }
        String encb = CodecUtil.BASE64_ENCODE(body.toString().getBytes(),false);
        String signPayLoad = ench+"."+encb;
        // The key string's bytes are the HMAC-SHA256 key, and the signature covers the
        // "header.body" text exactly as returned.
        SecretKey macKey = new SecretKeySpec(key.getBytes(),"HmacSHA256");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(macKey);
        byte[] digest = mac.doFinal(signPayLoad.getBytes());
        // The result has the three-part form header.body.signature.
        String sig = Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        return ench+"."+encb+"."+sig;
    }


    /**
     * Adjusts the error reported for token requests from mobile clients. A refresh_token grant
     * whose refresh token no longer exists becomes invalid_mobile_code; any other error is logged
     * and returned unchanged.
     */
    public static OAuthErrorCode getOAuthMobileErrorCode(OAuthParams params,OAuthErrorCode errocode){
        try{
            // Clients that are not mobile apps get the given code back without logging.
            if(!OAuth2Util.isMobileApp(params.getOAuthClientObject())){
                return errocode;
            }
            // Only refresh-token grants look up the token itself.
            if (params.getGrantType() == OAuthConstants.OAuthAccessGrantType.refresh_token){
                String refreshToken = params.getCode();
                OAuthRefreshToken ref = com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(OAuth2Util.getOAuthGroupForClientID(params.getClientId()),params.getClientId(),refreshToken,false);
                // A refresh token that is gone tells the app to sign in again, instead of a
                // generic grant error.
                if(ref == null){
                    LOGGER.log(Level.WARNING,"Mobile error: No refresh tokens found");
                    return OAuthErrorCode.invalid_mobile_code;
                } 
            }
            // For invalid_client_secret, the log records only whether a secret was sent, never the
            // secret itself.
            if(errocode == OAuthErrorCode.invalid_client_secret){
                LOGGER.log(Level.WARNING,"Mobile error: {0} cs sent: {1}",new Object[]{errocode.getDescription(),Util.isValid(params.getClientSecret())});
            }else{
                LOGGER.log(Level.WARNING,"Mobile error {0}",errocode.getDescription());
            }
            return errocode;
        }catch(ResourceException re){
            LOGGER.log(Level.WARNING,"Exception while checking OAuth Error",re);
            return errocode;
        }catch(OAuthException  oe){
            // An OAuthException from the client or group lookup replaces the code with its own.
            return oe.getErrorCode();
        }
    }

    /**
     * Builds the device JSON from model and name, leaving out either when it is not valid, and
     * returns null when both are left out.
     */
    public static String getDeviceInfo(String deviceModel,String deviceName){
        JSONObject deviceDetail= new JSONObject();
        if(Util.isValid(deviceModel)){
            try {
                // Every character outside 7-bit ASCII becomes "-". For example, the name "Café" is
                // stored as "Caf-".
                deviceDetail.put(DEVICE_MODEL,deviceModel.replaceAll("[^\\x00-\\x7F]","-"));
            } catch (JSONException e) {
                LOGGER.log(Level.WARNING,"exception while adding device info",e);
            }
        }
        if(Util.isValid(deviceName)){
            try {
                deviceDetail.put(DEVICE_NAME,deviceName.replaceAll("[^\\x00-\\x7F]","-"));
            } catch (JSONException e) {
                LOGGER.log(Level.WARNING,"exception while adding device info",e);
            }
        }
        // Example: model "M1" with no name gives {"deviceModel":"M1"}, and two invalid inputs give
        // null.
        return deviceDetail.length()!=0?deviceDetail.toString():null;
    }

    /**
     * Chooses where to send a user after a forced sign-in started by an SSO mobile app. It returns
     * null unless the IAM_CID client exists, is SSO_MOBILEAPP, and has at least one redirect URL.
     */
    public static String handleForcedOneAuthCase(HttpServletRequest request, User user, SignInParams sp) throws Exception{
        // Without sign-in params or an IAM_CID, it logs and returns null.
        if(sp!=null && Util.isValid(sp.getIAM_CID())){
            try {
                    OAuthClient client = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(sp.getIAM_CID()),sp.getIAM_CID(),false);
                    String redirectURL = null;
                    // Any other client type returns null, and the caller handles the sign-in
                    // normally.
                    if(client==null ||client.getClientType()!=OAuthClientType.SSO_MOBILEAPP.getType()){
                        LOGGER.log(Level.WARNING,"OAuth excep: Not an sso mobile App",sp.getIAM_CID());
                        return null;
                    }
                    // Only the first registered redirect URL is used.
                    if(client.getOAuthRedirectURLCount() > 0){
                        for (OAuthRedirectURL redURl : client.getOAuthRedirectURLList()){
                            redirectURL = redURl.getRedirectUrl();
                           break;
                        }
                    }
                    if (!IAMUtil.isValid(redirectURL)) {
                        LOGGER.log(Level.WARNING,"OAuth excep: No Redirect URL found : {0}", sp.getIAM_CID());
                        return null;
                    }
                    // New apps, marked by is_new_app=true in the service URL, go back to the
                    // transformed service URL for the present location, carrying an encrypted
                    // digest.
                    if(IAMUtil.isValid(sp.getServiceUrl()) && sp.getServiceUrl().contains("is_new_app=true")){
                        StringBuilder redirectUrl = new StringBuilder(DCLUtil.transformUrl(sp.getServiceUrl(), sp.getServiceName(),DCLUtil.getPresentLocation(),false));
                        // The digest is the text "zuid:millis" EAR-encrypted.
                        // handelMobileAppGetRequest decrypts it and checks its age with
                        // SigninUtil.isDigestExpired.
                        redirectUrl.append("&digest=").append(CryptoUtil.EAREncrypt("accounts.ear.secret.label", user.getZuid() + ":" +System.currentTimeMillis(), false));
                        return redirectUrl.toString();
                    }
                    // Older SSO apps receive a temp user token on their redirect URL, with no
                    // device data.
                    return getSSOAppRedirectURL(request, user, redirectURL,null);
            } catch (IAMException e) {
                LOGGER.log(Level.WARNING, "OAuth excep: Exception while getting SSO redirect url",e);
                return null;
            }
        }
        // Reached when sp is null or has no client id.
        LOGGER.log(Level.INFO,"OAuth excep: invalid app id",sp);
        return null;
    }

    /**
     * True only when app_id names an existing SSO_MOBILEAPP client. Empty ids and lookup failures
     * give false.
     */
    public static boolean isLoginFromSSOApp(String app_id){
        if(Util.isValid(app_id)){
            try {
                OAuthClient client = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(app_id),app_id,false);
                return client!=null && client.getClientType()==OAuthClientType.SSO_MOBILEAPP.getType();
            } catch (IAMException e) {
                LOGGER.log(Level.WARNING,"exception while adding device info",e);
                return false;
            }
        }
        return false;
    }

    /**
     * Exchanges a native provider's identity data for an fs_native temp token. The app then sends
     * it back as fs_token, and handelMobileAppGetRequest uses it to start federated sign-in.
     */
    public void handelNativeAppRequest() throws ResourceException, ServletException, Exception{
        String provider = request.getParameter("provider");
        // The provider parameter is mapped to an identity provider before id_data, c_id and
        // custom_info are checked with that provider.
        AccountsConstants.IdentityProvider provid = MobileNativeAction.Provider.getProvider(provider);
        String usinfo = MobileNativeAction.getResponseFromProvider(provid, request.getParameter("id_data"), request.getParameter("c_id"),request.getParameter("custom_info"));
        JSONObject job = new JSONObject();
        response.setContentType("application/json");
        try {
            try {
                job.put("fs_app",provider );
                job.put("uinfo_app",usinfo );
                // The token has no user. Its details hold the provider name (fs_app) and the
                // provider's user info (uinfo_app), and it lasts
                // MOBILE_OAUTH_TEMP_TICKET_VALIDITY.
                String token = CSPersistenceAPIImpl.generateTempToken(request, null, job.toString(), true, MOBILE_OAUTH_TEMP_TICKET_VALIDITY, TokenType.fs_native.dbValue());
                JSONObject respJob = new JSONObject();
                respJob.put("status", "success");
                respJob.put("tok",token);
                response.getWriter().write(respJob.toString());
            } catch (IAMException e) {
                JSONObject respJob = new JSONObject();
                respJob.put("status", "faliure");
                LOGGER.log(Level.WARNING, null, e);
            }
        } catch (JSONException e) {
            LOGGER.log(Level.WARNING, null, e);
        }
    }
    
    /**
     * Starts federated sign-in from a validated fs_native token and then deletes it, so the same
     * token cannot start a second sign-in.
     */
    public void handelMobileAppNativeGetRequest(AuthToken tok) throws Exception{
        if(tok != null){
            JSONObject data = new JSONObject(tok.getAuthTokenDetails().getDetails());
            String userdata = data.optString("uinfo_app");
            String provider = data.optString("fs_app");
            // The service URL parameter comes from OAuthUserAction.getServiceURLParam with its
            // true flag, so the flow can return to the OAuth request.
            handleToAssociateLogin(provider, userdata, OAuthUserAction.getServiceURLParam(request, true));
            // If handleToAssociateLogin throws, this delete is skipped and the token stays usable
            // until it expires.
            CSPersistenceAPIImpl.deleteTempToken(tok.getToken());
        }
    }

    /**
     * Builds the federated sign-in details, with AaaServer as service, and hands the provider's
     * raw response to FederatedSigninConsumer for sign-in or signup.
     */
    private void handleToAssociateLogin(String provider, String data, String serviceURL) throws JSONException, ServletException, IOException, IAMException, ParserConfigurationException, SAXException{
        JSONObject fsDetails = new JSONObject();
        String blockSignup= request.getParameter("blockSignup");
        String isNewUserParamNeeded = request.getParameter("nup");
        // blockSignup=true stops a new account from being created during this sign-in.
        if (Util.isValid(blockSignup) && Boolean.parseBoolean(blockSignup)) {
            fsDetails.put("blockSignup", true);
        }
        fsDetails.put("servicename", "AaaServer");
        fsDetails.put("serviceurl", serviceURL);
        fsDetails.put("provider", provider);
        // nup asks the sign-in to report whether the user is new.
        if (Util.getBoolean(isNewUserParamNeeded, false)) {
            fsDetails.put("isNewUserParamNeeded", true);
        }
        if(Util.isValid(request.getParameter("client_id"))){
            fsDetails.put("IAM_CID", request.getParameter("client_id"));
        }
        // The provider name must match an IdentityProvider constant when upper-cased. Otherwise
        // valueOf throws IllegalArgumentException to the caller.
        fsDetails.put("zoho.idp",AccountsConstants.IdentityProvider.valueOf(provider.toUpperCase()).getDomain());
        fsDetails.put("fsresponse", data);
        // It must also match an OAuthProvider constant when lower-cased, which picks the consumer
        // that parses the provider's data.
        AccountsInternalConst.OAuthProvider oauthProvider = AccountsInternalConst.OAuthProvider.valueOf(provider.toLowerCase());
        FSConsumerInterface oAuthConsumerImpl = FSConsumerUtil.getFSConsumerImpl(oauthProvider);
        FederatedSigninConsumer.FSProcessDecider(request, response, oAuthConsumerImpl.getDataMap(data), oauthProvider, fsDetails, true);
    }

    /**
     * Two-pass handling of a mobile_uncomfirmed temp token. The first pass marks it IS_INITED and
     * may redirect to the block-unconfirmed announcement. A later pass, or the first when no
     * announcement is due, deletes the token and redirects a confirmed user to the app's
     * registered redirect_uri.
     */
    public void handelUnConfirmedUser() throws Exception{
        String tok = request.getParameter("unc_token");
        // An invalid token writes nothing at all.
        AuthToken atok = CSPersistenceAPIImpl.validateTempToken(tok, TokenType.mobile_uncomfirmed.name());
        if(atok!=null){
            String det=  atok.getAuthTokenDetails().getDetails();
            JSONObject job = new JSONObject(det);
            long zuid = job.getLong("ZUID");
            User uu = com.adventnet.iam.internal.Util.USERAPI.getUser(zuid);
            String serviceurl = OAuthUserAction.getServiceURLParam(request);
            // The first pass saves IS_INITED in the token details, so a return from the
            // announcement skips this block.
            if(!job.has("IS_INITED") ){
                job.put("IS_INITED", true);
                CSPersistenceAPIImpl.updateTempTokenDetails(uu,tok, job.toString());
                AppResourceProto.App.AppAnnouncement announcement = Announcement.getPreAnnouncementByName("block-unconfirmed");
                // An empty URL means no announcement is needed. IS_INITED is already set in job,
                // so the block below runs in this same request.
                String retUrl = Announcement.checkAnnouncementRequired(request, uu, announcement);
                if (IAMUtil.isValid(retUrl)) {
                    JSONObject json = new JSONObject();
                    json.put("zuid", uu.getZuid());
                    JSONObject signinparams = new JSONObject().put("sn", "AaaServer").put("su", serviceurl).put("mos", SigninUtil.getModeOfSigninAttribute());
                    json.put("params", signinparams);
                    json.put("session_exists", true);
                    // The pre-announcement cookie carries the zuid, sign-in params (AaaServer, the
                    // service URL and the sign-in mode) and session_exists, so the flow can
                    // continue after the announcement.
                    Announcement.setPreAnnouncementCookie(request, new IAMResponse(response), uu, json.toString());
                    response.sendRedirect(retUrl);
                    return;
                }
            }
            if(job.has("IS_INITED")){
                // The token is deleted before the confirmation check, so every outcome below uses
                // it up.
                CSPersistenceAPIImpl.deleteTempToken(tok);
                // A user still unconfirmed gets the plain text code UN12.
                if(!uu.isConfirmed()){
                    response.getWriter().write("Errorcode: UN12");
                    return;
                }
                String redURL= request.getParameter("redirect_uri");
                String clientID = job.getString("APP_CID");
                // redirect_uri must be registered for the APP_CID client stored in the token,
                // matched through its computed perma link; otherwise the answer is G1.
                OAuthRedirectURL red = OAuthResource.getOAuthRedirectURLURI(OAuth2Util.getOAuthGroupForClientID(clientID), clientID, AccountsUtil.computeAutoPermaLink(redURL)).GET();
                if(red != null){
                    response.sendRedirect(redURL+"?status=success&user_confirmed=true");
                    return;
                }
            }
            // Reached when redirect_uri is not registered for the app.
            response.getWriter().write("Errorcode: G1");
        }
    }

    /**
     * Adds the scopes saved in a scope-enhancement temp token to its refresh token and redirects
     * to the saved redirect_uri. Every failure redirects to the client's redirect URI with
     * error=general_error.
     */
    public String updateTokenScopeForMobile() throws Exception{
        AuthToken tok = (AuthToken) ThreadLocalObjects.getThreadLocal("temp_authtoken");
        if (tok != null){
            // The token is deleted first, so it works only once, even when a later check fails.
            CSPersistenceAPIImpl.deleteTempToken(tok.getToken());
            User user = IAMUtil.getCurrentUser();
            // A browser session belonging to a different user than the token owner is refused;
            // with no session the token owner is used.
            if (user != null && !tok.getParent().getZuid().equalsIgnoreCase(user.getZuid())){
                return "error";
            }
            try{
                JSONObject jsonUserTempData = new JSONObject(tok.getAuthTokenDetails().getDetails());
                long zuid = jsonUserTempData.optLong("zuid");
                // The zuid in the details must equal the token owner.
                if(tok.getParent().getZuid().equals(String.valueOf(zuid))){
                    OAuthRedirectURL[] clientRedirectUrls = new OAuthRedirectURL[params.getOAuthClientObject().getOAuthRedirectURLCount()];
                    params.getOAuthClientObject().getOAuthRedirectURLList().toArray(clientRedirectUrls);
                    // Reads the comma-separated "scope" value stored by
                    // handelAddExtraScopeInternalClientRequest; an absent key passes null scopes.
                    String[] scope = jsonUserTempData.has("scope") ? jsonUserTempData.getString("scope").split(",") : null;
                    // Non-ajax mode, so the browser is redirected directly.
                    addScopesToRefreshTokenAndRedirect(jsonUserTempData,scope,request,jsonUserTempData.getString("redirect_uri"),clientRedirectUrls,response,false);
                    return "none";
                }
            } catch (ResourceException ex) {
                LOGGER.log(Level.SEVERE, "Exception while updating scope : ", ex);
            }
            catch(Exception e){
                LOGGER.log(Level.SEVERE,"Exception while updating scope : ",e);
            }
        }
        LOGGER.log(Level.WARNING, "received authtoken in cookie ");
        // Reached when no temp token exists, on owner or zuid mismatch, or after an exception.
        OAuthResponse oAuthResponse = new OAuthResponse();
        oAuthResponse.setExtraParams("error=general_error");
        String redirectURL = (String) oAuthResponse.getGrantRedirectURL(this.params.getRedirectUri(), false);
        this.response.sendRedirect(redirectURL);
        return "none";
    }

    /**
     * Adds the scopes to the refresh token named in userData, logs the browser session out, and
     * sends the app to a registered redirect URL with status=success&scope_enhanced=true. The URL
     * is returned as JSON in ajax mode and sent as a redirect otherwise.
     */
    public static void addScopesToRefreshTokenAndRedirect(JSONObject userData,String[] scopeArray,HttpServletRequest request,String redirectUrlSent,OAuthRedirectURL[] clientredirectUrls,HttpServletResponse response,boolean isajax)throws Exception{
        String refreshtoken = userData.getString("refresh_token");
        String clientID = userData.getString("client_id");
        long zuid = userData.optLong("zuid");
        List<OAuthScopeDetails> scopes = OAuthScope.getScopesDetail(scopeArray,false);
        OAuth2Util.addextraScopesForRefreshToken(clientID,refreshtoken,scopes,zuid,request.getRemoteAddr(),Util.getUserAgent(request,240));
        // The _iampt cookie is cleared once the scopes are stored.
        IAMUtil.removeCookie(response, "_iampt");
        String redirectURL = null;
        // The redirect target must be one of the client's registered URLs.
        for (OAuthRedirectURL redURl: clientredirectUrls){
            // With no redirect_uri sent, the first registered URL is used.
            if(redirectUrlSent==null){
                redirectURL = redURl.getRedirectUrl();
                break;
            }
            // Matched without case, and the URL is kept as it was sent. If nothing matches, no
            // response is written after the logout.
            if (redURl.getRedirectUrl().equalsIgnoreCase(redirectUrlSent)){
                redirectURL = redirectUrlSent;
                break;
            }
        }   
        // Logout happens before the response, so the browser session ends whether or not a
        // redirect URL was found.
        OAuthUserAction.forceLogoutUser(request, response,true);
        if(redirectURL != null){
            // Example: a registered URL U becomes U?status=success&scope_enhanced=true.
            redirectURL += "?"+"status=success&scope_enhanced=true";
            // The approval page calls this through ajax (isajax true); updateTokenScopeForMobile
            // passes false.
            if(isajax){
                JSONObject jobj = new JSONObject();
                jobj.put("status", "success");
                jobj.put("redirect_uri",redirectURL);
                response.setContentType("application/json");
                response.getWriter().write(jobj.toString());
            }else{
                response.sendRedirect(redirectURL);
            }
        }
    }

    /**
     * Shows the confirmation page for an inactive token: the inc_token parameter is stored as the
     * _iamtt cookie and the user's display id is handed to the view.
     */
    public String handleGetInActiveTokenRequest() throws IOException{
        String inc_token = request.getParameter("inc_token");
        try {
            AuthToken auth = (AuthToken) ThreadLocalObjects.getThreadLocal("temp_authtoken");
            // A temp token must already be in the thread-local store; otherwise the error view is
            // returned.
            if(auth == null){
                return "error";
            }
            // The cookie takes the inc_token parameter, not the thread-local token, and lives for
            // the default temp-token validity.
            IAMUtil.addCookie(response, "_iamtt", inc_token, null, com.adventnet.iam.internal.Util.getTempTokenValidity(), true, true,true,-1);
            this.setValue("EMAIL", IAMUtil.getCurrentUser().getDisplayId());
            return "success";
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, null, ex);
            return "error";
        }
    }

    /**
     * Reactivates a mobile refresh token after password confirmation. The temp token in the
     * thread-local store names the refresh token, the client and the app client (APP_CID). The
     * answer is JSON with the app's first redirect URL, or a localized failure message.
     */
    public void  handlActivateRefTokenRequest() throws IOException{
        User user=IAMUtil.getCurrentUser();
        String password = request.getParameter("pass");
        JSONObject respJson = new JSONObject();
        String supportEmail= com.adventnet.iam.internal.Util.getSupportEmailId(user);
        try {
            if(user != null && Util.isValid(password) ){
                try {
                    // A wrong password returns the invalid-password message and leaves the temp
                    // token in place.
                    if(AuthUtil.verifyPassword(user.getZaid(), user.getZuid(), password)){
                        // A missing temp token gives the retry message with the support email.
                        AuthToken at = (AuthToken) ThreadLocalObjects.getThreadLocal("temp_authtoken");
                        if(at!=null){
                            JSONObject jsonUserTempData = new JSONObject(at.getAuthTokenDetails().getDetails());
                            String refresh_token= jsonUserTempData.getString("refresh_token");
                            String client_id = jsonUserTempData.getString("client_id");
                            String app_client_id = jsonUserTempData.getString("APP_CID");
                            // The temp token is deleted before the refresh token is checked, so a
                            // failed check still uses it up.
                            CSPersistenceAPIImpl.deleteTempToken(at.getToken());
                            OAuthRefreshToken refTok = OAuthResource.getOAuthRefreshTokenURI(OAuth2Util.getOAuthGroupForClientID(client_id), client_id, refresh_token).GET();
                            // The refresh token must exist and belong to the signed-in user;
                            // otherwise the retry message is returned.
                            if(refTok != null && refTok.getUserZid().equals(user.getZuid())){
                                OAuthClient oauthclient = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(app_client_id), app_client_id, false);
                                OAuthClient oneauthclient = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(client_id), client_id,false);
                                // Sets isActive to 1 on the refresh token.
                                OAuthResource.getOAuthRefreshTokenURI(OAuth2Util.getOAuthGroupForClientID(client_id), client_id, refresh_token).PUT(OAuthRefreshToken.newBuilder().setIsActive(1).build());
                                // Without a current request, the audit records "local" as IP and
                                // "UNKNOWN" as user agent.
                                String ipAddress = IAMUtil.getCurrentRequest() != null ? IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest()) : "local";
                                String uAgent = IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getHeader("User-Agent") : "UNKNOWN"; //No I18N
                                // The audit is recorded against the client owning the refresh
                                // token, with the app client's zid as related client.
                                OAuth2Util.auditOAuth(oneauthclient, refTok.getUserZid(), user.getZaid(), ipAddress, refTok.getRefreshToken(), null, uAgent, OAuthAuditOpeation.ACTIVATE_MOBILE_REFRESH_TOKEN,System.currentTimeMillis(),oauthclient.getClientZid());
                                respJson.put("status", "success");
                                // The app client's first redirect URL gets
                                // activate_token=true&status=success&type=mobile.
                                respJson.put("url", oauthclient.getOAuthRedirectURL(0).getRedirectUrl()+"?activate_token=true&status=success&type=mobile");
                            }else{
                                respJson.put("status", "failure");
                                respJson.put("message", I18NUtil.getMessage("IAM.VERIFY.APP.RETRY.ERROR",supportEmail));
                            }
                        }else{
                            respJson.put("status", "failure");
                            respJson.put("message", I18NUtil.getMessage("IAM.VERIFY.APP.RETRY.ERROR",supportEmail));
                        }
                    }else{
                        respJson.put("status", "failure");
                        respJson.put("message", I18NUtil.getMessage("IAM.ERROR.INVALID.PASS"));
                    }
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, null, ex);
                    respJson.put("status", "failure");
                    respJson.put("message", I18NUtil.getMessage("IAM.VERIFY.APP.RETRY.ERROR",supportEmail));
                }
            }else{
                respJson.put("status", "failure");
                respJson.put("message", I18NUtil.getMessage("IAM.VERIFY.APP.RETRY.ERROR",supportEmail));
            }
            response.setContentType("application/json");
            response.getWriter().write(respJson.toString());
        } catch (JSONException ex) {
            LOGGER.log(Level.WARNING, null, ex);
            response.getWriter().write("error");
        }
    }

    /**
     * Called by the mobile client with its OAuth token: marks its device as verified and activates
     * the token mapped to the given handshakeId.
     */
    public void handleInternalTokenActivateRequest() throws IOException {
        JSONObject respJson = new JSONObject();
        try {
            // The cast assumes an OAuth-authenticated request. The device of the caller's refresh
            // token is marked verified before the handshake is checked, so the mark remains even
            // when activation fails.
            OAuthSuperToken oauthToken = (OAuthSuperToken)AccountsUtil.getCurrentOAuthToken();
            com.adventnet.iam.internal.Util.oAuthInternalAPI.updateDeviceVerificationstatus(oauthToken.getRefreshToken());
            // handshakeId must be a valid actrefToken temp token; otherwise the answer gives the
            // Z113 description.
            AuthToken auth = CSPersistenceAPIImpl.validateTempToken(request.getParameter("handshakeId"),TokenType.actrefToken.name());
            if (auth != null) {
                JSONObject jsonUserTempData = new JSONObject(auth.getAuthTokenDetails().getDetails());
                // The internal client is looked up by the client_zid stored in the handshake
                // details.
                OAuthClient internalClient = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getAppGroupIDFromClientZID(jsonUserTempData.getString("client_zid")), jsonUserTempData.getString("client_zid"), true);
                if(internalClient ==  null){
                    throw new OAuthException(OAuthErrorCode.invalid_client);
                }
                Service service = com.adventnet.iam.internal.Util.SERVICEAPI.getService(jsonUserTempData.getString("service_name"));
                // The callback is the named service's web URL plus /internal/handleCrossOrgOAuth,
                // or the client's SERVER redirect URL when the service is unknown.
                String callBackUrl = service != null ? service.getWebUrl()+"/internal/handleCrossOrgOAuth" : OAuth2Util.getClientRedirectUrl(internalClient,OAuthRedirectType.SERVER);
                // The mapping key is the client zid and the reduced handshake id joined by "_".
                // For example, zid 123 and reduced id abc give "123_abc".
                String mapped_inc_token = internalClient.getClientZid()+"_"+OAuth2Util.getReducedhandshakeID(auth.getToken(), true);
                boolean status=false;
                // User and app-account internal clients activate a refresh token, and
                // INTERNAL_API_TOKEN clients activate an API token. Any other type leaves status
                // false.
                if (internalClient.getClientType() == OAuthClientType.USER_INTERNAL.getType() || internalClient.getClientType() == OAuthClientType.APPACCOUNT_INTERNAL.getType()){
                    String refreshToken = OAuth2Util.getInternalTokenMappedToHandshakeId(mapped_inc_token,internalClient);
                    status = OAuth2Util.activateToken(request, refreshToken, auth.getToken(), mapped_inc_token, callBackUrl, true);
                } else if (internalClient.getClientType() == OAuthClientType.INTERNAL_API_TOKEN.getType()){
                    String apiToken = OAuthKeyUtil.getInternalApiTokenMappedToHandshakeId(mapped_inc_token,internalClient);
                    status = OAuthKeyUtil.activateapiToken(request, apiToken, auth.getToken(), mapped_inc_token,callBackUrl, true);
                }
                // status failure is still answered with the normal JSON shape and
                // activate_token=false.
                respJson.put("status", status?"success":"failure");
                respJson.put("activate_token", status);
            } else {
                respJson.put("status", "failure");
                respJson.put("error", IAMException.IAMErrorCode.Z113.getDescription());
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting refresh token mapped to handshakeId ",ex);
            respJson.put("status","failure");
            // An OAuthException reports its code; anything else reports general_error.
            if(ex instanceof OAuthException){
                respJson.put("error",((OAuthException) ex).getErrorCode());
            }else{
                respJson.put("error",OAuthErrorCode.general_error);
            }
        }
        // type=internal is added to every answer, success or failure.
        respJson.put("type", "internal");
        response.setContentType("application/json");
        response.getWriter().write(respJson.toString());  
    }
    
    /**
     * Handles an inactive internal token. With new_verify set, the token mapped to the temp token is
     * activated once the mobile device is verified and the result is written as JSON; otherwise the
     * confirmation page is shown.
     */
    public String handleGetInternalInActiveTokenRequest() throws IOException {
        JSONObject respJson = new JSONObject();
        // new_verify=true selects the JSON device-verification path; otherwise the confirmation
        // page is used.
        boolean isnewverify = Boolean.parseBoolean(request.getParameter("new_verify"));
        try {
            AuthToken auth = (AuthToken) ThreadLocalObjects.getThreadLocal("temp_authtoken");
            // No temp token in the thread-local store means the handshake expired.
            if(auth == null){
                respJson.put("error",OAuthErrorCode.expired);
            }else{
                JSONObject jsonUserTempData = new JSONObject(auth.getAuthTokenDetails().getDetails());
                // The device is checked through the MobileToken stored in the details, and only on
                // the new_verify path.
                boolean isDeviceVerified = isnewverify ? com.adventnet.iam.internal.Util.oAuthInternalAPI.isDeviceVerified(jsonUserTempData.getString("MobileToken")): false;
                if(isDeviceVerified){
                    String error = null;
                    try {
                        // The same client, callback and mapping-key steps as
                        // handleInternalTokenActivateRequest, run after device verification
                        // instead of an OAuth call.
                        OAuthClient client = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getAppGroupIDFromClientZID(jsonUserTempData.getString("client_zid")), jsonUserTempData.getString("client_zid"), true);
                        if(client ==  null){
                            throw new OAuthException(OAuthErrorCode.invalid_client);
                        }
                        Service service = com.adventnet.iam.internal.Util.SERVICEAPI.getService(jsonUserTempData.getString("service_name"));
                        String callBackUrl = service != null ? service.getWebUrl()+"/internal/handleCrossOrgOAuth" : OAuth2Util.getClientRedirectUrl(client,OAuthRedirectType.SERVER);
                        String mapped_inc_token = client.getClientZid()+"_"+OAuth2Util.getReducedhandshakeID(auth.getToken(), true);
                        boolean status=false;
                        if (client.getClientType() == OAuthClientType.USER_INTERNAL.getType() || client.getClientType() == OAuthClientType.APPACCOUNT_INTERNAL.getType()){
                            String refreshToken = OAuth2Util.getInternalTokenMappedToHandshakeId(mapped_inc_token,client);
                            status = OAuth2Util.activateToken(request, refreshToken, auth.getToken(), mapped_inc_token, callBackUrl, true);
                        } else if (client.getClientType() == OAuthClientType.INTERNAL_API_TOKEN.getType()){
                            String apiToken = OAuthKeyUtil.getInternalApiTokenMappedToHandshakeId(mapped_inc_token,client);
                            status = OAuthKeyUtil.activateapiToken(request, apiToken, auth.getToken(), mapped_inc_token,callBackUrl, true);
                        }
                        // Unsupported client types report activate_token=false without an error.
                        respJson.put("activate_token", status);
                    } catch (OAuthException ex) {
                        LOGGER.log(Level.WARNING, "Exception while getting refresh token mapped to handshakeId ",ex);
                        error = ex.getErrorCode().getDescription();
                    } catch(Exception e){
                        LOGGER.log(Level.WARNING, "Exception while getting refresh token mapped to handshakeId ",e);
                        error = "general_error";
                    }
                    if(error!=null){
                        respJson.put("error",error);
                    }
                }else{
                    // The page path stores the temp token as the _iamtt cookie and shows the
                    // user's zuid, contact email and full name.
                    if(!isnewverify){
                        IAMUtil.addCookie(response, "_iamtt", auth.getToken(), null, com.adventnet.iam.internal.Util.getTempTokenValidity(), true, true,true,-1);
                        this.setValue("ZUID", IAMUtil.getCurrentUser().getZUID());
                        this.setValue("EMAIL", IAMUtil.getCurrentUser().getContactEmail());
                        this.setValue("FULL_NAME", IAMUtil.getCurrentUser().getFullName());
                        return "success";
                    }
                    // The new_verify path with an unverified device answers unverified_device.
                    respJson.put("error",OAuthErrorCode.unverified_device);
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, null, ex);
        }
        // On the new_verify path every outcome, including exceptions, is written as JSON with type
        // internal.
        if (isnewverify){
            respJson.put("type", "internal");
            response.setContentType("application/json");
            response.getWriter().write(respJson.toString()); 
            return "none";
        }
        // Without new_verify, an expired handshake or an exception shows the error view.
        return "error";
    }

    /**
     * This entry point is used to handle user response and to activate the token mapped to the handshakeId generated.
     * If the user rejects, the mapped token is updated as not activated.
     * Once the user confirms through password input, the token will be activated.
     * A redirection link will be sent as the response.
     */
    public void handleInternalActivateRefTokenRequest() throws IOException{
        // The temp token comes from the thread-local store, not from a parameter, so it must have
        // been validated earlier in the request.
        AuthToken at = (AuthToken) ThreadLocalObjects.getThreadLocal("temp_authtoken");
        JSONObject respJson = new JSONObject();
        User user=IAMUtil.getCurrentUser();
        String supportEmail= com.adventnet.iam.internal.Util.getSupportEmailId(user);
        // A missing temp token answers with the retry message.
        if(at != null){
            try {
                String action = request.getParameter("action");
                JSONObject jsonUserTempData = new JSONObject(at.getAuthTokenDetails().getDetails());
                String redirectUrl = jsonUserTempData.getString("redirect_uri");
                // The temp token is deleted before the action runs, so a wrong password still uses
                // it up and the flow must start again.
                CSPersistenceAPIImpl.deleteTempToken(at.getToken());
                OAuthClient client = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getAppGroupIDFromClientZID(jsonUserTempData.getString("client_zid")), jsonUserTempData.getString("client_zid"), true);
                // service_name is optional here; without it the client's SERVER redirect URL is
                // the callback.
                Service service = jsonUserTempData.has("service_name") ? com.adventnet.iam.internal.Util.SERVICEAPI.getService(jsonUserTempData.getString("service_name")) : null;
                // A null client, for example an unknown client_zid, throws inside the try and ends
                // with the retry message.
                String callBackUrl = service != null ? service.getWebUrl()+"/internal/handleCrossOrgOAuth" : OAuth2Util.getClientRedirectUrl(client,OAuthRedirectType.SERVER);
                String mapped_inc_token = client.getClientZid()+"_"+OAuth2Util.getReducedhandshakeID(at.getToken(), true);
                // A missing action parameter throws inside the try and ends with the retry
                // message.
                if(action.equalsIgnoreCase("reject")){
                    if(client.getClientType() == OAuthClientType.USER_INTERNAL.getType() || client.getClientType() == OAuthClientType.APPACCOUNT_INTERNAL.getType()){
                        String refreshToken = OAuth2Util.getInternalTokenMappedToHandshakeId(mapped_inc_token,client);
                        OAuth2Util.activateToken(request,refreshToken,at.getToken(),mapped_inc_token,callBackUrl,false);
                    }else if (client.getClientType() == OAuthClientType.INTERNAL_API_TOKEN.getType()){
                        String apiToken = OAuthKeyUtil.getInternalApiTokenMappedToHandshakeId(mapped_inc_token,client);
                        OAuthKeyUtil.activateapiToken(request, apiToken, at.getToken(), mapped_inc_token, callBackUrl, false);
                    }
                    // Rejection marks the mapped token as not activated and still answers success,
                    // with status=user_reject in the URL.
                    respJson.put("status", "success");
                    respJson.put("url",redirectUrl+"?activate_token=false&status=user_reject&type=internal");
                } else {
                    String password = request.getParameter("pass");
                    boolean status = false;
                    // The password is checked against the current user, who must exist; otherwise
                    // the try fails with the retry message.
                    if(AuthUtil.verifyPassword(IAMUtil.getCurrentUser().getZaid(), IAMUtil.getCurrentUser().getZuid(), password)) {
                        if (client.getClientType() == OAuthClientType.USER_INTERNAL.getType() || client.getClientType() == OAuthClientType.APPACCOUNT_INTERNAL.getType() ){
                            String refreshToken = OAuth2Util.getInternalTokenMappedToHandshakeId(mapped_inc_token,client);
                            status = OAuth2Util.activateToken(request,refreshToken,at.getToken(),mapped_inc_token,callBackUrl,true);
                        } else if (client.getClientType() == OAuthClientType.INTERNAL_API_TOKEN.getType()){
                            String apiToken = OAuthKeyUtil.getInternalApiTokenMappedToHandshakeId(mapped_inc_token,client);
                            status = OAuthKeyUtil.activateapiToken(request, apiToken, at.getToken(), mapped_inc_token, callBackUrl, true);
                        }
                        // The URL carries the real activation result. An unsupported client type
                        // gives activate_token=false while status is still success.
                        respJson.put("status", "success");
                        respJson.put("url",redirectUrl+"?activate_token="+status+"&status=success&type=internal");
                    } else {
                        // A wrong password answers with the invalid-password message; the temp
                        // token is already deleted.
                        respJson.put("status", "failure");
                        respJson.put("message", I18NUtil.getMessage("IAM.ERROR.INVALID.PASS"));
                    }
                }
            } catch (Exception ex) {
                // Any exception gives the retry message with the support email.
                LOGGER.log(Level.WARNING, null, ex);
                respJson.put("status", "failure");
                respJson.put("message", I18NUtil.getMessage("IAM.VERIFY.APP.RETRY.ERROR",supportEmail));
            }
        } else {
            respJson.put("status", "failure");
            respJson.put("message", I18NUtil.getMessage("IAM.VERIFY.APP.RETRY.ERROR",supportEmail));
        }
        response.setContentType("application/json");
        response.getWriter().write(respJson.toString());
    }
}
