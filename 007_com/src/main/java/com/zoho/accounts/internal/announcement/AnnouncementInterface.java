package com.zoho.accounts.internal.announcement;

import static com.zoho.accounts.internal.util.AccountsInternalConst.APIServiceModuleType.ANNOUNCEMENT_LOOKUP;
import static com.zoho.accounts.internal.util.AccountsInternalConst.AppAnnouncementGroup.ANNOUNCEMENT_TYPE;

import com.adventnet.iam.User;
import com.zoho.accounts.AppResourceProto.App.AppAnnouncement;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.util.AccountsInternalConst.AppAnnouncementStatus;
import com.zoho.accounts.internal.util.AccountsInternalConst.AppAnnouncementType;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Base hooks for one announcement. By default every announcement is shown and supplies no extra
 * template data.
 */
public class AnnouncementInterface {
	
	/*******************************************************************************************************************************************************************
	 * This function is used to check whether a particular announcement  need to be shown to user or not. Announcements override this function.
	 */
	public boolean isAnnouncementRequired(HttpServletRequest req, User user, AppAnnouncement appAnnouncement, SignInParams params) {
		// The SignInParams overload delegates here, so a subclass may override either form.
		return isAnnouncementRequired(req, user, appAnnouncement);
	}
	
	public boolean isAnnouncementRequired(HttpServletRequest req, User user, AppAnnouncement appAnnouncement) {
		return true;
	}
	
	/*******************************************************************************************************************************************************************
	 * This function is used to return HashMap element of every particular announcement.
	 * Every announcement H.T.M.L which is loading dynamic data from java should override this function and set its context parameter to dataMap object.
	 */
	public HashMap<String, Object> getDataMap(HttpServletRequest req, User user, SignInParams params) {
		return getDataMap(req, user);
	}
	
	public HashMap<String, Object> getDataMap(HttpServletRequest req, User user){
		// Null means no extra data; the servlet skips merging a null map.
		return null;
	}
	/*******************************************************************************************************************************************************************
	 * Hook for handling the user's action on an announcement. Does nothing by default.
	 */
	public void handleStatusUpdate(User user, AppAnnouncementStatus status) {
		
	}
	
	public boolean isPreconditionSatisfied(HttpServletRequest req, AnnouncementInterface obj, User user, AppAnnouncement appAnnouncement, SignInParams params) {
		// Both checks must pass. The intelligence score is checked before the skip rules.
		if(!isAllowedByIntelligence(appAnnouncement, user, params)) {
			return false;
		}
		if (Announcement.isSkipAnnouncement(req, user, appAnnouncement, params)) {
			return false;
		}
		return true;
	}

	public HashMap<String, Object> getDataMap(HttpServletRequest req, User user, SignInParams params, AppAnnouncement appAnnouncement){
		return getDataMap(req, user, params);
	}

	/**
	 * Adds the sub-resource keys of the announcement, ordered by descending intelligence score,
	 * as "priority_order" when the top score is non-zero.
	 */
	@SuppressWarnings("unchecked")
	public void processSubResource(AppAnnouncement appAnnouncement, SignInParams params, Map<String, Object> announcementParams) {
		JSONObject intelligenceData = params.getIntelligenceData(ANNOUNCEMENT_LOOKUP);
		if (intelligenceData != null && intelligenceData.has(appAnnouncement.getName()) && intelligenceData.getJSONObject(appAnnouncement.getName()).has("subResource")) {
			JSONObject subResource = intelligenceData.getJSONObject(appAnnouncement.getName()).getJSONObject("subResource");
			List<String> orderKeys = new LinkedList<>(subResource.keySet());
			// Sorts keys by score, highest first, with ties in key order so the result is stable.
			// Example: {a:0.2, b:0.5, c:0.2} gives [b, a, c].
			orderKeys.sort((String key1, String key2) -> {
				Double value1 = subResource.getDouble(key1);
				Double value2 = subResource.getDouble(key2);
				int cmp = Double.compare(value2, value1);
				return cmp == 0 ? key1.compareTo(key2) : cmp;
			});
			// The list is sorted descending, so a top score of 0 means no key scored above zero
			// and no order is published. getDouble throws if a value is not numeric.
			if (orderKeys.isEmpty() || subResource.getDouble(orderKeys.get(0)) == 0) {
				return;
			}
			announcementParams.put("priority_order", orderKeys);
		}
	}
	
	public boolean isAllowedByIntelligence(AppAnnouncement announcement, User user, SignInParams params) {
		AppAnnouncementType annType = Announcement.getAppAnnouncementType(announcement, ANNOUNCEMENT_TYPE);
		// Pre-announcements are never filtered by intelligence data.
		if ( AppAnnouncementType.PREANNOUNCEMENT != annType ) {
			JSONObject intelligenceData = params.getIntelligenceData(ANNOUNCEMENT_LOOKUP);
			if (intelligenceData != null && intelligenceData.has(announcement.getName())) {
				JSONObject mandatoryLookup = intelligenceData.getJSONObject(announcement.getName());
				// A missing score counts as 0.0 and passes. Only a negative score, for example
				// -0.1, hides the announcement.
				double announcementScore = mandatoryLookup.optDouble("score", 0.00d);
				return announcementScore >= 0.00d ;
			}
		}
		return true;
	}
}
