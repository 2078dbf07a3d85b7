/*
 * Blocks sign-in with a pre-announcement once the user's web session ticket count reaches the
 * per-user threshold, and gives the template that threshold.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AppResourceProto;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ConcurrentWebSessionsPreAnnouncement  extends AnnouncementInterface{
	public static final Logger LOGGER = Logger.getLogger(ConcurrentWebSessionsPreAnnouncement.class.getName());
	@Override
	public boolean isAnnouncementRequired(HttpServletRequest req,User user, AppResourceProto.App.AppAnnouncement appannouncement) {
		try {
			long userSessionCount = CSPersistenceAPIImpl.getUserTicketCount(user.getZaid(), user.getZuid());
			long loginThreshold = Util.getUserWebSessionThreshold(user.getZuid());
			// A plain count comparison with no percentage: with a threshold of 10, 9 tickets skips
			// the announcement and 10 shows it. Errors also skip it.
			if(userSessionCount<loginThreshold) {
				return false;
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception at showing user session pre announcement", e);
			return false;
		}
		return true;
	}

	@Override
	public HashMap<String,Object> getDataMap(HttpServletRequest req, User user) {
		HashMap<String,Object> dataMap = new HashMap<String,Object>();
		// This call is not wrapped in a try, so a failure here propagates to the caller.
		dataMap.put("threshold",Util.getUserWebSessionThreshold(user.getZuid()));
		return dataMap;
	}

}
