/*
 * Default announcement hooks: isAnnouncementRequired always returns true and getDataMap returns
 * null, so subclasses override what they need.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.User;
import com.zoho.accounts.AppResourceProto;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class AnnouncementInterface {

	public boolean isAnnouncementRequired (HttpServletRequest req, User user, AppResourceProto.App.AppAnnouncement appAnnouncement) {

		return true;
	}
	
	public HashMap<String, Object> getDataMap (HttpServletRequest req, User user) {
		
		return null;
	}
	
}
