/*
 * Turns a request signed in with an OAuth access token into a browser session, then sends the
 * browser to a redirect URI. The redirect URI and client id come from per-user cached data under
 * the web-session action. Session cookies are issued through SigninUtil. A reauthentication time
 * is cached for the new ticket, and a record holding the raw token and user ids is stored as a key
 * on the caller's refresh token. That key is read and deleted before cookies are set, and is
 * written again only after a token pair exists.
 */
package com.zoho.accounts.webclient.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IAMSecurityException;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam2.rest.OAuthSuperToken;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class WebSession extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger(WebSession.class.getName());

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {

        try {

            // The default is "false", so the API stays off unless the configuration sets this key
            // to some other value.
            if ("false".equalsIgnoreCase(AccountsConfiguration.getConfiguration("websession.api.enable", "false"))) {
                throw new IAMException("This API Not enabled");
            }
            User user = IAMUtil.getCurrentUser();
            String redirect_url = null;
            String clientID = null;
            // When another component sets this request attribute to "true", the user is logged out
            // and sent back to this same URL with its query string, so the call runs again after
            // logout.
            if(IAMUtil.getCurrentRequest().getAttribute("isLogoutRequired")!=null && IAMUtil.getCurrentRequest().getAttribute("isLogoutRequired").equals("true")) {
                LOGGER.log(Level.WARNING,"User logging out ZUID :",user.getZuid());
                response.sendRedirect(IAMUtil.getLogoutURL("AaaServer", IAMUtil.getCurrentRequest().getRequestURL() + "?" + IAMUtil.getCurrentRequest().getQueryString()));
                return;
            }
            // Handoff data cached per user for the web-session flow. If it is absent the request
            // fails with AT105.
            JSONObject token_details = Util.convertToJson(Util.cacheInternalAPI
                    .getCache(MemCacheConstants.USER_AUX, MemCacheConstants.getCurrentUserSSOKitTempDataKeyForWebsession()));
            if(token_details==null){
                throw new IAMException(IAMException.IAMErrorCode.AT105);
            }
            // The redirect URI and client id are taken only when both keys exist and the URI is
            // valid. Otherwise they stay null and the next check throws WSA1.
            if (token_details != null && token_details.has(AccountsInternalConst.SSOKitAction.WEBSESSION.getAction())) {
                JSONObject details = token_details.getJSONObject(AccountsInternalConst.SSOKitAction.WEBSESSION.getAction());
                if (details != null && details.has("redirect_uri") && details.has("IAM_CID")) {
                    if (Util.isValid(details.getString("redirect_uri"))) {
                        redirect_url = details.getString("redirect_uri");
                        clientID = details.getString("IAM_CID");
                    }
                }
            }
            // The redirect target must also belong to the current data centre's domain.
            if (!IAMUtil.isValid(redirect_url)||!IAMUtil.isValid(clientID)||!DCLUtil.isCurrentDCZohoDomain(redirect_url)) {
                throw new IAMException(IAMException.IAMErrorCode.WSA1);
            }

            // The prefixed id is the key name on the refresh token; for example "abc" becomes
            // "rawadt-abc".
            clientID = "rawadt-" + clientID;
            String cookieDomain = IAMUtil.getCookieDomain(request.getRequestURL().toString());
            // A ticket that did not come from an OAuth token means a browser session already
            // exists, so no new one is made.
            if (IAMUtil.getCurrentTicket() != null && IAMUtil.getCurrentTokenType() != IAMUtil.TokenType.OAUTHTOKEN) {
                response.sendRedirect(redirect_url);
                return;
            }
            OAuthSuperToken authtoken = (OAuthSuperToken) AccountsUtil.getCurrentOAuthToken();
            // The hashed access token finds the OAuth group, which addresses every refresh-token
            // resource below.
            String aToken = OAuth2Util.getTokenHash(authtoken.getAuthToken(), true);
            String groupid = OAuth2Util.getOAuthGroupForAccessTokenHash(aToken);

            OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey tokenDetails = OAuthResource
                    .getOAuthRefreshTokenKeyURI(groupid, "_@DOUBLE_SLASH@", authtoken.getRefreshToken(), clientID).GET();

            SignInParams signinParams = new SignInParams(request);
            String mos = SigninUtil.toModeofSigninString(null, AccountsConstants.UserOperation.SIGNIN.getValue(),
                    AccountsConstants.SignInPrimaryModes.ACCESSTOKEN.getPrimaryMode());
            signinParams.setModeOfSigninV1(mos);
            signinParams.setModeOfSignin(mos);
            // Any stored key from an earlier call is removed first, so the write near the end
            // stores only this session's details.
            if (tokenDetails != null) {
                OAuthResource.getOAuthRefreshTokenKeyURI(groupid, "_@DOUBLE_SLASH@", authtoken.getRefreshToken(), clientID)
                        .DELETE();
            }
            // The shorter of the configured expiry and the org policy wins. For example, 604800
            // seconds configured and a policy of 86400 gives 86400. A policy of -1 means none
            // applies.
            int expiryTime = AccountsConfiguration.ACESSTOKEN_WEBSESSION_TICKET_EXPIRY_DAYS.daysToSeconds();
            int orgPolicyExpiryTime = SigninUtil.getSessionValidityFromAuthPolicy(user,-1);
            if(orgPolicyExpiryTime != -1 && orgPolicyExpiryTime < expiryTime){
                expiryTime = orgPolicyExpiryTime;
            }
            signinParams.setRememberInSec(expiryTime);
            // Keeps the sign-in step from sending its usual notification for this session.
            IAMUtil.getCurrentRequest().setAttribute("skipSigninNotification", "true");
            TokenPairManager.TokenPairAuthHeader token = SigninUtil.setCookieAndReturnTokenPair(request, new IAMResponse(response), user, cookieDomain, signinParams);

            // Without a token pair, no session was set up, so the request fails with AT100.
            if (token == null) {
                throw new IAMException(IAMException.IAMErrorCode.AT100);
            }

            // The cached last-reauth time is preferred. Otherwise the refresh token's creation
            // time is used.
            String LRT = Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX, MemCacheConstants.getCurrentUserReauthDataKey());
            JSONObject reauthJson = new JSONObject();
            if(IAMUtil.isValid(LRT)) {
                reauthJson.put("lrt", LRT);
            } else {
                OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken ref = OAuthResource.getOAuthRefreshTokenURI(groupid, "_@DOUBLE_SLASH@",authtoken.getRefreshToken()).GET();
                if(ref != null)
                    reauthJson.put("lrt", ref.getCreatedTime());
            }

            // The reauth data is keyed by a ticket that carries the request's API ticket, so it is
            // found under the new session.
            if(reauthJson.length()>0) {
                Ticket ticket = new Ticket(user.getData());
                ticket.setAPIServiceTicket(IAMUtil.getCurrentRequest().getAttribute("API_TICKET").toString());
                Util.cacheInternalAPI.upsert(MemCacheConstants.USER_AUX, MemCacheConstants.getCurrentUserReauthDataKeyWithTicket(ticket),reauthJson.toString());
            }

            // The raw token attribute is read after the cookie call and saved with the user's ids
            // as the key's value.
            JSONObject json = new JSONObject();
            json.put("adt", request.getAttribute("X_USER_RAW_ADT").toString());
            json.put("zuid", user.getZuid());
            json.put("zaid", user.getZaid());

            OAuthResource.getOAuthRefreshTokenKeyURI(groupid, "_@DOUBLE_SLASH@", authtoken.getRefreshToken(), clientID).POSTONPUT(
                    OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey.newBuilder().setKeyName(clientID).setKeyValue(json.toString()).build());

            response.sendRedirect(redirect_url);
            return;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "@@@@Error while generating new session ", e);
            throw new IAMSecurityException(e.getMessage());
        }
    }
}
