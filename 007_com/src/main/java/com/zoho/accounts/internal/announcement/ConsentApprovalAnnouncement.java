/*
 * Shows an announcement when the user has emails awaiting consent approval. Both overrides fetch
 * the same pending list from ConsentApprovalResource: one decides whether to show the
 * announcement, the other supplies the pending email id strings under "consent_email_list". A
 * failed lookup is logged and treated as no announcement, or as a null data map.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.zoho.accounts.AppResourceProto.App.AppAnnouncement;
import com.zoho.accounts.webclient.handlers.announcement.ConsentApprovalResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

public class ConsentApprovalAnnouncement extends AnnouncementInterface {
	private static final Logger LOGGER = Logger.getLogger(ConsentApprovalAnnouncement.class.getName());
	
	@Override
	public boolean isAnnouncementRequired(HttpServletRequest req, User user,AppAnnouncement appannouncement) {
		try {
			List<UserEmail> ueList = ConsentApprovalResource.getPendingEmailList(user);
			// An invalid or empty collection means nothing is pending, so the announcement is
			// skipped.
			if(!IAMUtil.isValidCollection(ueList)) {
				return false;
			}
			return true;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while fetching unverified emails in email approval announcement", e);
			return false;
		}
	}
	@Override
	public HashMap<String,Object> getDataMap(HttpServletRequest req, User user){
		
		HashMap<String,Object> rootMap = new HashMap<>();
		try {
			List<UserEmail> ueList = ConsentApprovalResource.getPendingEmailList(user);
			// Maps each pending UserEmail to its plain id string; an invalid list becomes an empty
			// one, so the key is present whenever the lookup succeeds.
			rootMap.put("consent_email_list",IAMUtil.isValidCollection(ueList) ? ueList.stream().map(UserEmail::getEmailId).collect(Collectors.toList()) : new ArrayList<>());
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while fetching unverified emails & mobiles in verify-email ", e);
			return null;
		}
		return rootMap;
		
	}
	
}
