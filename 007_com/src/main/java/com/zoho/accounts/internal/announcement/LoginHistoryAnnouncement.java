/*
 * Shows a banner listing the user's recent sign-ins, without the session in use.
 * getValidLoginHistory fetches up to 11 sign-in records, removes the one whose token digest
 * matches the current ticket, and trims the rest to at most 10; both public methods rely on it.
 * isAnnouncementRequired registers the user through IAMUtil.setCurrentUser before the lookup, but
 * getDataMap does not.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.LoginRecordData;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.handler.AuditHandler;
import com.zoho.accounts.webclient.handlers.account.UserResource;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginHistoryAnnouncement extends AnnouncementInterface {

	private static final Logger LOGGER = Logger.getLogger(LoginHistoryAnnouncement.class.getName());

	@Override
	public boolean isAnnouncementRequired(HttpServletRequest req, User user, AppResourceProto.App.AppAnnouncement appAnnouncement) {

		// A ticket for a new user skips the banner outright.
		if(user instanceof Ticket && ((Ticket)user).isNewUser())
		{
			return false;
		}
		
		boolean isAnnouncementEnabled = Util.isUserAllowedForFeature("enable.login.history.announcement","login.history.announcement.enabled.accounts",user.getZoid(),user.getZuid());
		
		if(isAnnouncementEnabled)
		{
			IAMUtil.setCurrentUser(user);
			JSONArray jsonArr = getValidLoginHistory(user);
			
			// More than one remaining record is needed, so a history with only one other sign-in
			// shows nothing.
			if(jsonArr != null && jsonArr.length()>1)
			{
				return true;
			}
			
		}
		
		return false;
	}

	@Override
	public HashMap<String, Object> getDataMap(HttpServletRequest req, User user) {
		
		HashMap<String, Object> rootMap = null;
		
		try
		{
			rootMap = new HashMap<String, Object>();
			JSONArray jsonArr = getValidLoginHistory(user);
			// The array is null when the lookup finds nothing or fails, and it is stored as is.
			rootMap.put("LoginHistory", jsonArr);
		}
	
		catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception occured while loading login history of the user :: ",e);
		}
		
		return rootMap;
		
	}

	private JSONArray getValidLoginHistory(User user)
	{
		
		try{
			// One record more than the 10 kept is requested, so that up to 10 can still remain
			// after the current session's entry is removed.
			JSONArray jsonArr = UserResource.getUserLoginHistory(user,Util.getDateFormat(false, false, user.getLanguageWithVariant()),LoginRecordData.AccessType.All,LoginRecordData.OperationType.SignIn, 11);//here we try fetching 11 login records
	
		    // Return if no result is found
			if (jsonArr.length() < 1) {
				return null;
			}

			// Remove the current session's login entry from the JSONArray
			for(int i=0;i<jsonArr.length();i++)
			{
				JSONObject json = jsonArr.getJSONObject(i);
				String tokenDigest = json.optString("token_digest",null);
				// The digest is rebuilt from the current ticket value and each record's
				// created_time; a match marks the record of the login now in use.
				String digestedToken=AuditHandler.digestTokenForWeb(user.getZuid(),IAMUtil.getCurrentIAMTicketValue(),IAMUtil.getLong(json.optString("created_time")));
				if(tokenDigest!=null && tokenDigest.equals(digestedToken)) {
					jsonArr.remove(i);
				}
			}

			//keep at most 10 login history records
			if(jsonArr.length()>10)
			{
				//drop the first entry if it was created within the last two seconds, otherwise the oldest one
				if(System.currentTimeMillis() - jsonArr.getJSONObject(0).getLong("created_time") <= 2000)
				{
					jsonArr.remove(0);
				}
				else
				{
					// With 11 entries, index 10 is the last one, so either branch leaves exactly
					// 10.
					jsonArr.remove(10);
				}
			}
			
			return jsonArr;
		}
	
		catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception occurred while getting userLoginHistory ",e);
		}
		
		return null;
	}
	
	
}
