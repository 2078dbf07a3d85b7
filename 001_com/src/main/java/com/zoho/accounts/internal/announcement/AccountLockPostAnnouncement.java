package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AppResourceProto;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * Checks if the thresold for success login is nearing the limit to lock the account
 * if yes, will return true else false
 *
 */
public class AccountLockPostAnnouncement extends AnnouncementInterface {

    @Override
    public boolean isAnnouncementRequired (HttpServletRequest req, User user, AppResourceProto.App.AppAnnouncement appannouncement) {

        //If reached 70% of success login threshold per day, we are showing announcement 
        if (Util.isEnabledAccountLocking(user.getZaid(), String.valueOf(user.getZUID()))) {
            // Keeps 70% of the daily limit, truncated by the int cast: a threshold of 15 gives
            // 10.5, so the limit is 10.
            int limit = (int) (Util.successfulSigninThresholdPerDay() * 0.7);
            int count = Util.getUserSuccessSigninCount(user);
            if (count >= limit) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public HashMap<String, Object> getDataMap (HttpServletRequest req, User user) {
    	HashMap<String, Object> dataMap = new HashMap<>();
    	int limit = Util.successfulSigninThresholdPerDay();
        // Not clamped, so this goes negative once the count passes the threshold. Example:
        // threshold 100, count 72 gives 28.
        dataMap.put("logins_left", limit - Util.getUserSuccessSigninCount(user));
        dataMap.put("threshold", limit);
        return dataMap;
    }
}
