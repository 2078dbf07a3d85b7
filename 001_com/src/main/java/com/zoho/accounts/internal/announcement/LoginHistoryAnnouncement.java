/*
 * Decides whether to show a login history announcement and builds the data its template needs.
 * isAnnouncementRequired turns away new-user tickets and otherwise passes the user's org and user
 * ids to a feature check. getDataMap fetches sign-in history, drops the record tied to the current
 * ticket, keeps the list at ten or fewer by removing one entry, and adds a mobile flag. On any
 * exception it logs and returns the map as filled so far.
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

public class LoginHistoryAnnouncement extends AnnouncementInterface
{
	private static final Logger LOGGER = Logger.getLogger(LoginHistoryAnnouncement.class.getName());
	
	/**
	 * this is used to return true if login history announcement should be shown to user
	 * 
	 * @param req
	 * @param user
	 * @return
	 */
	@Override
	public boolean isAnnouncementRequired(HttpServletRequest req,User user,AppResourceProto.App.AppAnnouncement appAnnouncement)
	{
		if(user instanceof Ticket && ((Ticket)user).isNewUser()) 
		{
			return false;
		}
		return Util.isUserAllowedForFeature("enable.login.history.announcement", "login.history.announcement.enabled.accounts", user.getZoid(), user.getZuid());
	}

	/**
	 * this is override method constructs the data map required for template
	 */
	@Override
	public HashMap<String, Object> getDataMap(HttpServletRequest req,User user)
	{
		HashMap<String, Object> rootMap = null;
		try
		{
			rootMap = new HashMap<String, Object>();
			JSONArray jsonArr = UserResource.getUserLoginHistory(user, Util.getDateFormat(false, false), LoginRecordData.AccessType.All, LoginRecordData.OperationType.SignIn, 11);
			for(int i = 0; i < jsonArr.length(); i++)
			{
				JSONObject json = jsonArr.getJSONObject(i);
				String tokenDigest = json.optString("token_digest",null);
				// Records carrying the same digest as the current ticket belong to this session
				// and are removed, so it is not listed as past history.
				if(tokenDigest!=null && AuditHandler.digestTokenString(IAMUtil.getCurrentIAMTicketValue()).equals(tokenDigest)) 
				{
					jsonArr.remove(i);
				}
			}
			// Removes one entry when more than ten remain: the first if its created_time is within
			// 2000 ms of now (e.g. 1500 ms old), otherwise the one at index 10.
			if (jsonArr.length() > 10)
			{
				if(System.currentTimeMillis()-jsonArr.getJSONObject(0).getLong("created_time") <= 2000L)
					jsonArr.remove(0);
				else
					jsonArr.remove(10);
			}
			rootMap.put("LoginHistory", jsonArr);
			rootMap.put("is_mobile", Util.isMobileUserAgent(req));
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception occured while loading login history of the user :: ", e);
		}
		return rootMap;
	}
}
