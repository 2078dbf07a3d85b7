/*
 * Decides whether to prompt the user to add or verify the mobile number used as a screen name, and
 * builds the prompt data. The user is reloaded by ZUID; a mobile screen name that is unverified,
 * or whose mobile record is missing or unverified, always triggers the prompt. Otherwise only org
 * users allowed to change the primary email and configure a primary mobile are prompted, and only
 * when they have no mobile screen name and the ADD_MOBILE_SCREENNAME policy is exactly "true".
 * getDataMap sets is_enforced when no mobile screen name exists and lists verified numbers only
 * when editable.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.PhoneUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.phone.SMSUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class AddMobileScreenNameAnnouncement extends AnnouncementInterface {
	private static final Logger LOGGER = Logger.getLogger(AddMobileScreenNameAnnouncement.class.getName());
	
	@Override
	public boolean isAnnouncementRequired (HttpServletRequest req, User user, AppResourceProto.App.AppAnnouncement appannouncement) {
		try {
			// Reloads the user by ZUID so the checks use stored state; if none is found the prompt
			// is skipped.
			user = Util.USERAPI.getUserFromZUID(user.getZuid());
			if (user == null) {
				return false;
			}
			if (user.getMobileScreenName() != null) {
				if (!user.hasVerifiedMobileScreenName()) {
					return true;
				} else {
					// The phone number is parsed from the screen name's email id string and used
					// as the key for the mobile record lookup.
					AccountsProto.Account.User.UserMobile um = Accounts.getUserMobileURI(user.getZaid(), user.getZUID(), new UserPhone(user.getMobileScreenName().getEmailId()).getPhoneNumber()).GET();
					if (um == null || !um.getIsVerified()) {
						return true;
					}
				}
			}
			if (!user.isOrgUser()) {
				return false;
			}
			if (!Util.isUserAllowedByOrgPolicy(user, OrgPolicy.Policy.CHANGE_PRIMARY_EMAIL.getName())) {
				return false;
			}
			if (!IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ALLOW_CONFIGURE_PRIMARY_MOBILE_NUMBER.getName())) {
				return false;
			}
			// Compares case-sensitively, so only the exact string "true" enforces adding a mobile
			// screen name.
			if (user.getMobileScreenName() == null && "true".equals(Util.getHighPriorityAuthPolicy(user.getZuid(), AccountsConstants.AuthDomainPolicy.ADD_MOBILE_SCREENNAME))) {
				return true;
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"@@@ADDMOBILEBASEDONORGPOLICY - Exception while checking org Policy", e);
		}
		return false;
	}
	
	@Override
	public HashMap<String, Object> getDataMap (HttpServletRequest req, User user) {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		try {
			// Uses the user as passed, not reloaded.
			boolean isEnforced = user.getMobileScreenName() == null;
			boolean isEditable = Util.isUserAllowedByOrgPolicy(user, OrgPolicy.Policy.CHANGE_PRIMARY_EMAIL.getName());
			dataMap.put("is_enforced",isEnforced);
			dataMap.put("is_editable",isEditable);
			if (!isEnforced) {
				UserPhone userPhone = new UserPhone(user.getMobileScreenName().getEmailId());
				dataMap.put("code", SMSUtil.getCountryCode(userPhone.getDialingCode()));
				dataMap.put("dcode", userPhone.getDialingCode());
				dataMap.put("mobile", userPhone.getPhoneNumber());
			}
			// Verified numbers are fetched only when the user may edit; otherwise the "mobiles"
			// key is left out.
			AccountsProto.Account.User.UserMobile [] mobileArray  = isEditable ? PhoneUtil.getUserVerifiedNumbers(user) : null;
			if (mobileArray != null && mobileArray.length > 0) {
				List<JSONObject> mobiles = new ArrayList<>(mobileArray.length);
				String dialCode = null;
				for (AccountsProto.Account.User.UserMobile userMobile : mobileArray) {
					// The dialing code derived from each number's country code is used to format
					// that number for display.
					dialCode = String.valueOf(SMSUtil.getISDCode(userMobile.getCountryCode()));
					mobiles.add(new JSONObject()
							.putOpt("code", userMobile.getCountryCode())
							.putOpt("mobile", UserPhone.formatToDisplayMobile(dialCode, userMobile.getMobile())));
				}
				dataMap.put("mobiles", mobiles);
			} 
			dataMap.put("country_list", Util.getCountryList());
			dataMap.put("req_country", Util.getCountryCodeFromRequestUsingIP(req));
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception while getting mobile data of user ", e);
		}
		return dataMap;
	}
}
