/*
 * Decides whether to show a reminder about a user's OAuth refresh-token sessions for one mobile
 * client, and builds the page data for it. isAnnouncementRequired counts the user's tokens for the
 * client_id request attribute and never shows below half the configured limit. If the announcement
 * details carry a visited flag, it shows only at or past the full limit; otherwise it shows and
 * stores that flag in the "announcement" request attribute. getDataMap lists the user's approved
 * mobile client grants for the client id found in those details.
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
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.resource.Criteria;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileSessionReminder extends AnnouncementInterface{
	private static final Logger LOGGER = Logger.getLogger(MobileSessionReminder.class.getName());
	
	@Override
	public boolean isAnnouncementRequired(HttpServletRequest req, User user, AppResourceProto.App.AppAnnouncement appannouncement) {
		try {
			String clientID = req.getAttribute("client_id") != null ? req.getAttribute("client_id").toString() : null;
			if(!IAMUtil.isValid(clientID)) return false;
			// Counts the refresh tokens of this user for the client's app group and client id.
			long sessions = OAuthResource.getOAuthRefreshTokenURI(OAuth2Util.getAppGroupIDFromClientZID(clientID), clientID).getQueryString()
					.setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, user.getZUID()))
					.build().COUNT();

			int tLimit = AccountsConfiguration.OAUTH_MOBILE_SESSION_LIMIT.toIntValue();
			// Integer division: a limit of 5 makes the threshold 2, so two or more sessions go on
			// to the checks below.
			if (sessions < tLimit / 2) return false;

			JSONObject details = Announcement.getOAuthAnnouncementDetails(req, user);
			if (details != null) {
				// If the details lack a MobileSessionReminder object, getJSONObject throws and the
				// catch returns false.
				JSONObject adata = details.getJSONObject("MobileSessionReminder");
				if (adata.getBoolean("visited")) {
					if (sessions >= tLimit) {
						return true;
					} else return false;
				}
			}

			// Without a visited flag, the reminder shows once past half the limit, and the flag is
			// set on the request attribute for the caller to use.
			JSONObject obj = new JSONObject();
			obj.put("MobileSessionReminder", new JSONObject().put("visited", true));
			req.setAttribute("announcement", obj.toString());
			return true;	
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"@@@Exception while checking MobileSessionReminderAnnouncement",e);
			return false;
		}
	}

	@Override
	public HashMap<String, Object> getDataMap(HttpServletRequest req, User user) {
		HashMap<String,Object> dataMap = new HashMap<>();
        try {
            JSONObject tokenPairDetails = Announcement.getOAuthAnnouncementDetails(req, user);

            // Without a client_id in the announcement details, the map comes back empty.
            if(tokenPairDetails!=null && tokenPairDetails.has("client_id"))
            {
                // Fetch all the details of oauth approved and logged in clients
                List<OAuthClientGrantDetails> details = OAuth2Util.getAllUserApprovedMobileClients(user, tokenPairDetails.getString("client_id"));
                if(details!=null && details.size()>0)
                {
                    DateFormat dateFormat = Util.getDateFormat(false, false, user.getLanguageWithVariant());
                    JSONArray sessionArray = new JSONArray();
                    for(OAuthClientGrantDetails detail:details)
                    {
                        JSONObject oauthDetails = detail.toJsonObject(dateFormat);
                        sessionArray.put(oauthDetails);
                    }
                    // The display name is the part after the first underscore of the first grant's
                    // app name, so "abc_def" gives "def"; a name without an underscore throws, and
                    // the catch returns the still-empty map.
                    String appname = details.get(0).getAppName();
                    if(IAMUtil.isValid(appname))
                    {
                    	dataMap.put("appname", appname.split("_")[1]);
                    	dataMap.put("productLogo", appname);
                    }
                    		
                    dataMap.put("uriPrefix", DataHandler.getInstance().getRequestUriPrefix());	
                    dataMap.put("sessions_count",sessionArray.length());
                    dataMap.put("sessions", sessionArray);
                    dataMap.put("threshold", AccountsConfiguration.OAUTH_MOBILE_SESSION_LIMIT.toIntValue());
                    if(IAMUtil.isValid(req.getParameter("token")))	dataMap.put("token", Util.encode(req.getParameter("token"))); 
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING,"Exception while getting mobile session reminder data of user ",e);
        }
        return dataMap;
	}
}
