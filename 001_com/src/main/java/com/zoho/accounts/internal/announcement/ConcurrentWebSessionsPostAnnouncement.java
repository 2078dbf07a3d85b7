/*
 * Warns the user after sign-in when their count of web session tickets nears their per-user
 * threshold. Both methods fetch the ticket count and the threshold, and the template receives
 * those numbers plus a link to the active sessions page.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AppResourceProto;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ConcurrentWebSessionsPostAnnouncement extends AnnouncementInterface {
	private static final Logger LOGGER = Logger.getLogger(ConcurrentWebSessionsPostAnnouncement.class.getName());
	
	@Override
	public boolean isAnnouncementRequired(HttpServletRequest req, User user,AppResourceProto.App.AppAnnouncement appannouncement) {
		try {
			long userSessionCount = CSPersistenceAPIImpl.getUserTicketCount(user.getZaid(), user.getZuid());
			long webLoginTicketThreshold = Util.getUserWebSessionThreshold(user.getZuid());
			if(userSessionCount <= 1) {
				return false;
			}
			// Example: 8 tickets against a threshold of 10 gives 80%, which meets the default of
			// 70, so the announcement is shown. Counts of 0 or 1 never reach this point. Float
			// division means a threshold of 0 yields Infinity rather than an exception.
			float userSessionCountInPercentage =( (float)userSessionCount / (float)webLoginTicketThreshold ) * 100 ;
			float webLoginAllowedTicketCountInPercentage= Float.parseFloat(AccountsConfiguration.getConfiguration("weblogin.allowed.threshold.percentage","70"));
			if(userSessionCountInPercentage >= webLoginAllowedTicketCountInPercentage) {
				return true;
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "@@@@CONCURRENTWEBSESSIONSPOSTANNOUNCEMENT: Unable to fetch user ticket count " + user.getZUID(), e);
		}
		return false;
	}

	@Override
	public HashMap<String, Object> getDataMap(HttpServletRequest req,User user) {
		HashMap<String,Object> dataMap = new HashMap<String,Object>();
		// session_url is set outside the try block, so it is present even if fetching the counts
		// fails.
		dataMap.put("session_url", new StringBuilder(Util.getServerUrl(req)).append(Util.AccountsUIURLs.ACTIVE_SESSIONS.getURI()).toString());
		try {
			dataMap.put("threshold", Util.getUserWebSessionThreshold(user.getZuid()));
			dataMap.put("session_count", CSPersistenceAPIImpl.getUserTicketCount(user.getZaid(), user.getZuid()));
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while getting user ticket count ", e);
		} 
		return dataMap;
	}

}
