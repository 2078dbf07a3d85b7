/*
 * Provides two REST endpoints under "user" that act on the signed-in user returned by
 * IAMUtil.getCurrentUser. The DELETE endpoint closes all of that user's sessions and drops a
 * cached entry tied to the user's session count. The POST endpoint checks a password and then
 * builds a reauthentication service URL. App callers get a temp token appended to that URL, while
 * browser callers get a reauth cookie. Each endpoint turns a failure into an error body instead of
 * throwing, apart from JSON errors.
 */
package com.zoho.accounts.actions.rest;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.PhoneServlet;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.util.RESTActionsUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

@Path("user")
public class UserActions {

    private static final Logger LOGGER = Logger.getLogger(PhoneServlet.class.getName());

    @Path("sessions")
    @Produces(MediaType.TEXT_PLAIN)
    @DELETE
    public String deleteAllSessions(@Context HttpServletRequest request) throws JSONException {
        User user = IAMUtil.getCurrentUser();
        try {
            Util.USERAPI.closeAllSessions(user.getZUID());
            // The cached entry keyed by this user's session count is removed only when the cache
            // is on, so a later read does not return the count from before the close.
            if(BeanProxy.isCacheEnabled()) {
                MemCacheInternalUtil.clear(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getUserSessionsCountKey(user.getZuid()));
            }
            return RESTActionsUtil.sendSuccessResponse(Util.getI18NMsg(request, "IAM.TFA.CLOSED.SESSIONS"));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            // Any failure gives the same general message; the detail goes only to the log.
            return RESTActionsUtil.sendExceptionResponse(Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
        }
    }
    
    @Path("password/verify")
    @Produces(MediaType.APPLICATION_JSON)
    @POST
    public String verifyUserPassword(@Context HttpServletRequest request, @Context HttpServletResponse response, @FormParam("password") String password, @FormParam("serviceurl") String serviceurl) throws JSONException {
        User user = IAMUtil.getCurrentUser();
        boolean isApp;
        String temptoken = null;
        JSONObject respJson = new JSONObject();
        try {
            if(CSPersistenceAPIImpl.verifyPassword(user, password)) {
                // A temp auth token on the thread local marks the caller as an app rather than a
                // browser session.
                isApp = Util.getTempAuthTokenFromThreadLocal() != null;
                // A null match means the service URL's domain does not match this server's name.
                boolean isReauthAuthorizeRequired = Util.getMatchedDomainForURLs(request.getServerName(), serviceurl) == null;
                if (isApp) {
                    // App callers with an unmatched domain are refused and get no token, whereas
                    // browser callers only get a flag.
                    if (isReauthAuthorizeRequired) {
                        LOGGER.log(Level.WARNING, "Service url domain not matched for reauth token");
                        return respJson.put("status", "error").put("cause", Util.getI18NMsg(request, "IAM.ERROR.GENERAL")).toString();
                    }
                    temptoken = CSPersistenceAPIImpl.generateTempToken(request, user, null, true, Util.getTempTokenValidity(), AccountsConstants.TokenType.mreauth.name());
                    serviceurl = serviceurl + (serviceurl.indexOf('?') == -1 ? "?" : "&") + "token=" + temptoken;
                    return respJson.put("status", "success").put("serviceurl", serviceurl).toString();
                }
                // The reauth cookie is written onto the response, and the returned value replaces
                // serviceurl.
                serviceurl = Util.addReAuthCookie(request, response, user, serviceurl, null, null);
                if(isReauthAuthorizeRequired) {
                    respJson.put("reauth_authorize_needed", true);
                }
                return respJson.put("status", "success").put("serviceurl", serviceurl).toString();
            } else {
                return respJson.put("status", "error").put("cause", Util.getI18NMsg(request, "IAM.ERROR.PASSWORD.INVALID")).toString();
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            // A JSONException raised while building this error body escapes the method, because it
            // is thrown inside the catch block.
            return respJson.put("status", "error").put("cause", Util.getI18NMsg(request, "IAM.ERROR.SERVER.ERROR.OCCURED")).toString();
        }
    }
}
