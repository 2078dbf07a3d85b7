/*
 * Shows a warning announcement once a user with account locking enabled reaches 70% of the daily
 * successful sign-in threshold, and gives the page the remaining sign-ins and the threshold.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AppResourceProto;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class AccountLockPostAnnouncement extends AnnouncementInterface {

	@Override
	public boolean isAnnouncementRequired(HttpServletRequest req, User user, AppResourceProto.App.AppAnnouncement appannouncement) {
		if(Util.isEnabledAccountLocking(user.getZaid(), user.getZuid())) {
			// The cast truncates: a threshold of 20 gives 14, and a threshold of 15 gives (int)
			// 10.5 = 10.
			int limit = (int) (Util.successfulSigninThresholdPerDay() * 0.7);
			int count = Util.getUserSuccessSigninCount(user);
			if(count >= limit) {
				return true;
			}
		}
		return false;
	}

	@Override
	public HashMap<String, Object> getDataMap(HttpServletRequest req, User user) {
		HashMap<String, Object> dataMap = new HashMap<>();
		int limit = Util.successfulSigninThresholdPerDay();
		// This goes negative once the count passes the threshold, for example threshold 20 and
		// count 22 gives -2.
		dataMap.put("logins_left", limit - Util.getUserSuccessSigninCount(user));
		dataMap.put("threshold", limit);
		return dataMap;
	}

}
