/*
 * Decides whether to show a banner about having many concurrent web sessions, and builds the data
 * for it. isAnnouncementRequired turns the user's ticket count into a percentage of a per-user web
 * session threshold and compares it with a configured percentage. getDataMap fetches both numbers
 * again and adds them to the map with a link to the active sessions page. The class holds no state
 * besides its logger, so every call queries afresh.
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
	public boolean isAnnouncementRequired(HttpServletRequest req, User user, AppResourceProto.App.AppAnnouncement appannouncement) {
		try {
			long userSessionCount = CSPersistenceAPIImpl.getUserTicketCount(user.getZaid(), user.getZuid());
			long webLoginTicketThreshold = Util.getUserWebSessionThreshold(user.getZuid());
			// One session or none never triggers the banner, whatever the threshold is.
			if (userSessionCount <= 1)
			{
				return false;
			}
			// The float cast comes before the division so the ratio is not truncated: 7 tickets
			// against a threshold of 10 gives 70.0, which meets the default 70 percent and returns
			// true.
			float userSessionCountInPercentage = (float) userSessionCount/webLoginTicketThreshold * 100;
			float webLoginAllowedTicketCountInPercentage = Float.parseFloat( AccountsConfiguration.getConfiguration("weblogin.allowed.threshold.percentage", "70"));
			if(userSessionCountInPercentage >= webLoginAllowedTicketCountInPercentage) {
				return true;
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "@@@@CONCURRENTWEBSESSIONSPOSTANNOUNCEMENT: Unable to fetch user ticket count "+ user.getZuid(), e);
		}
		return false;
	}

	@Override
	public HashMap<String, Object> getDataMap(HttpServletRequest req, User user) {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		// This is added before the try, so the map still carries the sessions link when the ticket
		// lookup throws.
		dataMap.put("session_url", new StringBuilder(Util.getServerUrl(req)).append(Util.AccountsUIURLs.ACTIVE_SESSIONS.getURI()).toString());
		try {
			long userSessionCount = CSPersistenceAPIImpl.getUserTicketCount(user.getZaid(), user.getZuid());
			long threshold = Util.getUserWebSessionThreshold(user.getZuid());
			dataMap.put("threshold", threshold);
			dataMap.put("session_count", userSessionCount);
			// is_warning is true below 80 percent of the threshold: with 7 of 10 it is true, with
			// 8 of 10 it is false.
			dataMap.put("is_warning", (float)userSessionCount/threshold<0.8);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception while getting user ticket count ",e);
		}
		return dataMap;
	}

}
