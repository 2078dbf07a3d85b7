/*
 * Prompts the user to confirm contact details and builds the data for that prompt. The prompt is
 * required when an unconfirmed email exists that is not the user's own address on a blocked
 * domain, or when an unverified mobile array comes back. getDataMap lists unconfirmed emails and
 * unverified mobiles as JSON objects, alongside the emails page URL, OTP length and a
 * confirmed-email flag. Exceptions are logged and yield false or a null map.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.PhoneUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsProto.Account.User.UserMobile;
import com.zoho.accounts.AppResourceProto.App.AppAnnouncement;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.iam2.rest.ProtoToZliteUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class EmailConfirmationAnnouncement extends AnnouncementInterface {
	private static final Logger LOGGER = Logger.getLogger(TFAAnnouncement.class.getName());
	
	@Override
	public boolean isAnnouncementRequired(HttpServletRequest req, User user,AppAnnouncement appannouncement) {
		try {
			if (user != null) {
				List<UserEmail> email = user.getEmails();
				for(UserEmail ue : email) {
					if(ue != null && ue.isEmailId()  && !ue.isConfirmed()) {
						// An unconfirmed address is ignored when its domain is blocked and its
						// local part matches the user's ZohoID, ignoring case; for ZohoID "jdoe",
						// "JDoe@<blocked domain>" is skipped.
						boolean iszohoEmail = IAMUtil.isEmailHavingBlockedEmailDomain(ue.getEmailId()) && ue.getEmailId().split("@")[0] .equalsIgnoreCase(user.getZohoID());
						if(!iszohoEmail) {
							return true;
						}
					}
				}
				UserMobile[] ums = PhoneUtil.getUserUnVerifiedNumber(user);
				// Only a null check is made, so even an empty array triggers the announcement.
				if (ums != null) {
					return true;
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while fetching unverified emails & mobiles in verify-email ", e);
			return false;
		}
		// A null user, or no qualifying email or mobile, ends here.
		return false;
	}
	@Override
	public HashMap<String,Object> getDataMap(HttpServletRequest req, User user){
		HashMap<String,Object> rootMap = new HashMap<>();
		List<JSONObject> unverifieds = new ArrayList<>();
		try {
			rootMap.put("email_url", new StringBuilder(Util.getServerUrl(req)).append(Util.AccountsUIURLs.USER_EMAILS_PAGE.getURI()).toString());
			rootMap.put("otp_length", MailUtil.Generator.VerificationCode.getLength());
			List<UserEmail> ueList = user.getEmails();
			boolean hasConfirmedEmail = false;
			if(ueList != null) {
				for(UserEmail ue : ueList) {
					if(ue.isEmailId()) {
						if(ue.isConfirmed()) {
							hasConfirmedEmail = true;
							// Confirmed emails only set the flag; unlike isAnnouncementRequired,
							// blocked-domain addresses are not filtered out here.
							continue;
						}
						unverifieds.add(new JSONObject().putOpt("email", ue.getEmailId()));
					}
				}
			}
			rootMap.put("hasConfirmedEmail", hasConfirmedEmail);
			UserMobile[] ums = PhoneUtil.getUserUnVerifiedNumber(user);
			if(ums != null) {
				for(UserMobile um : ums) {
					UserPhone up = ProtoToZliteUtil.toUserPhoneNumber(um);
					// Each mobile is checked again after conversion, and only unverified ones are
					// added with number, dial code and country code.
					if(!up.isVerified()) {
						unverifieds.add(new JSONObject()
								.putOpt("mobile", up.getPhoneNumber())
								.putOpt("dialCode", up.getDialingCode())
								.putOpt("countryCode", up.getCountryCode()));
					}
				}
			}
			rootMap.put("unverifieds", unverifieds);
		}catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while fetching unverified emails & mobiles in verify-email ", e);
			// Any failure drops the partly built map rather than returning incomplete data.
			return null;
		}
		return rootMap;
	}
	
}
