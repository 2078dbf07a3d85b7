/*
 * Decides whether to block an unconfirmed user with a pre-announcement, and supplies the template
 * with either a phone number or an email address to confirm.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.phone.SMSUtil;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class BlockUnconfirmedPreAnnouncement extends AnnouncementInterface {
	private static final Logger LOGGER = Logger.getLogger(BlockUnconfirmedPreAnnouncement.class.getName());
	@Override
	public boolean isAnnouncementRequired(HttpServletRequest req,User user, AppResourceProto.App.AppAnnouncement appannouncement) {
		try {
			if(user.isConfirmed()) {
				return false;
			}
			user = Util.USERAPI.getUserFromZUID(user.getZuid());
			if(user.isConfirmed()){
				return false;
			}
			List<UserEmail> userEmails = user.getEmails();
			if(userEmails!=null && userEmails.size() == 1 && userEmails.get(0).isScreenName()){
				return false;
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception at showing block unconfirmed pre announcement", e);
			return false;
		}
		return true;
	}

	@Override
	public HashMap<String,Object> getDataMap(HttpServletRequest req, User user) {
		HashMap<String,Object> dataMap = new HashMap<String, Object>();
		 String primaryEmail = user.getPrimaryEmail();
		 UserPhone userPhone = null;
		 if(IAMUtil.isValidEmailId(primaryEmail) && user.getEmail(primaryEmail).isZohoEmail()) {
			 userPhone = user.getMobileScreenName() != null ? new UserPhone(user.getMobileScreenName().getEmailId()) : userPhone;
		}
		else if(IAMUtil.isValidIAMMobileFormat(primaryEmail)) {
			userPhone = new UserPhone(primaryEmail);
		}
		 if(userPhone != null) {
			dataMap.put("mobile", userPhone.getPhoneNumber());
			dataMap.put("country_code",SMSUtil.getCountryCode(userPhone.getDialingCode()));
			dataMap.put("country_list", Util.getCountryList());
		}
		 else {
			 dataMap.put("email",primaryEmail);
		}
		return dataMap;
	}

}
