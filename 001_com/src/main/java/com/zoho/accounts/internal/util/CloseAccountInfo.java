/*
 * Wraps a close-account request's JSON record, fetched once at construction, and decides whether
 * the given user may resume that request. The request must not be older than the configured
 * validity window, and its zoid must match the user's.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConfiguration;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloseAccountInfo {
	
	private String requestID;
	private JSONObject caReqInfo;
	
	public CloseAccountInfo(String requestID) throws IAMException {
		
		this.requestID = requestID;
		initRequestInfo();
	}
	
	private void initRequestInfo() throws IAMException {
		
		this.caReqInfo = CloseAccountInternalUtil.getCloseAccountRequestInfo(requestID);
	}
	
	public String getRequestID() {
		return requestID;
	}
	
	public JSONObject getReqInfo() {
		return caReqInfo;
	}
	
	public JSONArray getSteps() {
		return getReqInfo().getJSONArray("steps");
	}
	
	public String getCurrentStep() {
		return getReqInfo().getString("current_step");
	}
	
	public long getCreatedTime() {
		
		// A missing or unparsable created_time yields -1, which isExpired treats as expired.
		String createdTime = getReqInfo().optString("created_time");
		try {
			return IAMUtil.getLong(createdTime);
		} catch (Exception e) {
			return -1L;
		}
	}
	
	public boolean validateForResume(User user) {
		
		if(user == null) {
			return false;
		}
		
		if(isExpired()) {
			return false;
		}
		
		if(!isAccountTypeUnchanged(user)) {
			return false;
		}
		
		return true;
	}
	
	private boolean isExpired() {
		
		long createdTime = getCreatedTime();
		
		if(createdTime != -1L) {
			long currentTime = System.currentTimeMillis();
			
			// Hours are truncated: a request created 24h59m ago gives 24, which is not above the
			// default of 24 and so is still valid, while one created 25h ago is expired.
			long timeDiffInHr = TimeUnit.MILLISECONDS.toHours(currentTime - createdTime);
			long requestValidityHrs = (int) AccountsConfiguration.getConfigurationTyped("close.account.request.validity.hours", 24);
			
			return timeDiffInHr > requestValidityHrs ? true : false;
		}
		
		return true;
	}
	
	private boolean isAccountTypeUnchanged(User user) {
		
		// getString throws a JSONException when the record has no zoid.
		String zoidInReq = getReqInfo().getString("zoid");
		return user.getZoid().equals(zoidInReq);
	}
}
