/*
 * Reminds a user about mobile OAuth sessions once their refresh-token count for the requesting
 * client reaches half the configured limit. The client is named by the request's client_id
 * parameter. The first time the count is at or above half, it shows and puts a visited marker into
 * the "announcement" request attribute. Once the details from
 * Announcement.getOAuthAnnouncementDetails mark it visited, it shows only when the count reaches
 * the full limit. getDataMap lists the user's approved mobile clients for the client_id in those
 * details as JSON, with the count and the threshold.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthClientGrantDetails;
import com.zoho.resource.Criteria;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileSessionReminder extends AnnouncementInterface {

    private static final Logger LOGGER = Logger.getLogger(MobileSessionReminder.class.getName());

    @Override
    public boolean isAnnouncementRequired(HttpServletRequest req, User user, AppResourceProto.App.AppAnnouncement appannouncement) {
        try {

            // Counts this user's refresh tokens for the client, looked up under the app group
            // resolved from the same client_id.
            long sessions = OAuthResource.getOAuthRefreshTokenURI(OAuth2Util.getAppGroupIDFromClientZID(req.getParameter("client_id")), req.getParameter("client_id")).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, user.getZUID())).build().COUNT();

            int tLimit = AccountsConfiguration.OAUTH_MOBILE_SESSION_LIMIT.toIntValue();
            // Integer division: a limit of 5 gives 2, so 2 or more sessions continue past this
            // check. A limit of 0 or 1 gives 0, so every count continues.
            if (sessions < tLimit / 2) {
                return false;
            }

            JSONObject details = Announcement.getOAuthAnnouncementDetails(req, user);
            if (details != null) {
                // If the details lack a "MobileSessionReminder" object or its "visited" key,
                // org.json throws. The catch below then returns false.
                JSONObject adata = details.getJSONObject("MobileSessionReminder");
                if (adata.getBoolean("visited")) {
                    if (sessions >= tLimit) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }

            // Reached when there are no details or the reminder is not yet marked visited. The
            // marker is left on the request, and the method answers true.
            JSONObject obj = new JSONObject();
            obj.put("MobileSessionReminder", new JSONObject().put("visited", true));
            req.setAttribute("announcement", obj.toString());

            return true;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "@@@Exception while checking MobileSessionReminderAnnouncement", e);
        }
        return false;
    }

    @Override
    public HashMap<String, Object> getDataMap(HttpServletRequest req, User user) {

        HashMap<String, Object> dataMap = new HashMap<>();

        try {
            JSONObject tokenPairDetails = Announcement.getOAuthAnnouncementDetails(req, user);
            if (tokenPairDetails != null && tokenPairDetails.has("client_id")) {
                List<OAuthClientGrantDetails> details = OAuth2Util.getAllUserApprovedMobileClients(user, tokenPairDetails.getString("client_id"));

                if (details != null && details.size() > 0) {

                    DateFormat dateFormat = Util.getDateFormat(false, false);

                    JSONArray sessionArray = new JSONArray();
                    for (OAuthClientGrantDetails detail : details) {
                        JSONObject oauthDetails = detail.toJsonObject(dateFormat);
                        sessionArray.put(oauthDetails);
                    }

                    // The app name comes only from the first client in the list. For "a_b", "b"
                    // becomes appname and the full name becomes productLogo. A name with no "_"
                    // throws, the catch below handles it, and none of the later keys are added.
                    String appname = details.get(0).getAppName();
                    if (IAMUtil.isValid(appname)) {

                        dataMap.put("appname", appname.split("_")[1]);
                        dataMap.put("productLogo", appname);
                    }

                    dataMap.put("sessions_count", sessionArray.length());

                    dataMap.put("sessions", sessionArray);
                    dataMap.put("threshold", AccountsConfiguration.OAUTH_MOBILE_SESSION_LIMIT.toIntValue());

                    if (IAMUtil.isValid(req.getParameter("token"))) {
                        dataMap.put("token", Util.encode(req.getParameter("token")));
                    }

                }
            }

        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while getting mobile session reminder data of user ", e);
        }
        // Never null: on failure or with no clients, the caller gets an empty or partly filled
        // map.
        return dataMap;
    }
}
