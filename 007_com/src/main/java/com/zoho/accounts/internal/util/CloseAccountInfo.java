/*
 * Holds the state of one close-account request as a cached value object: the creating user's zuid
 * and zoid, the close type, creation and modification times, a step list and the current step. A
 * request is built from a user or rebuilt from a map, read back from the optional cache pool by
 * request ID, and written back with storeUpdatedMeta after changes. Steps are kept in a lazily
 * built list that getData flattens to a comma-joined string, which initSteps splits again when the
 * object is rebuilt.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.User;
import com.adventnet.iam.VO;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.CloseAccountUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class CloseAccountInfo extends VO{
	private String requestID;
	private CloseAccountUtil.AccountCloseType closeType;
	/**
	 * The user is recorded as both subject and creator. closeType is assigned before initialize,
	 * so the integer lookup there is skipped. A null usersCanBeDeleted leaves the key absent,
	 * while [u1, u2] is stored as u1,u2.
	 */
	public CloseAccountInfo(String reqID, User user, CloseAccountUtil.AccountCloseType closeType, List<String> usersCanBeDeleted) {
		Map<String, Object> caReqInfo = new HashMap<>();
		caReqInfo.put("zuid", user.getZuid());
		caReqInfo.put("zoid", user.getZoid());
		caReqInfo.put("close_type", closeType.getCloseType());
		caReqInfo.put("created_by", user.getZuid());//No I18N
		caReqInfo.put("created_time", System.currentTimeMillis());//No I18N
		if(usersCanBeDeleted != null) caReqInfo.put("users_can_be_deleted", String.join(",", usersCanBeDeleted));//No I18N
		caReqInfo.put("request_id", reqID);
		this.closeType = closeType;
		initialize(caReqInfo);
	}
	public CloseAccountInfo() {
		
	}
	public CloseAccountInfo(Map<String, Object> map) {
		initialize(map);
	}
	
	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		requestID = (String) map.get("request_id");
		// Decoded from the stored integer code only when not already set, as when the object is
		// rebuilt from a map.
		if(closeType == null) {
			int closeTypeInt = getInteger(map.get("close_type"));
			closeType = CloseAccountUtil.AccountCloseType.getAccountCloseType(closeTypeInt);
		}
		initStepsList();
	}

	
	@Deprecated
	public CloseAccountInfo(JSONObject metaJson) {
		initialize(metaJson.toMap());
	}
	
	/**
	 * Reads from the optional pool under the same key that storeUpdatedMeta writes. A cache miss
	 * and any exception during the read both end in a CA100 IAMException, so callers never get
	 * null.
	 */
	public static CloseAccountInfo loadCAReqInfo(String reqID) throws IAMException {
		try {
			MemCacheKey caKey = MemCacheConstants.getCloseAccountRequestInfo(reqID);
			VO voObj = MemCacheUtil.getVO(MemCacheConstants.OPTIONAL_POOL,caKey);
		    if(voObj != null) {
		    	return (CloseAccountInfo)voObj;
		    }
		}
		catch(Exception e) {
		}
		throw new IAMException(IAMException.IAMErrorCode.CA100);
	}
	
	public String getRequestID() {
		return requestID;
	}
	
	public String getZuid() {
		return (String) data.get("zuid");
	}
	public String getZoid() {
		return (String) data.get("zoid");
	}
	public CloseAccountUtil.AccountCloseType getCloseType() {
		return closeType;
	}
	
	private List<String> steps = null;
	public List<String> getStepsList(){
		initStepsList();
		return steps;
	}
	
	public List<String> initStepsList(){
		if(steps == null){
			initSteps();
		}
		return steps;
	}
	
	/**
	 * Three stored shapes are accepted. A List is used as is, any other value is split on commas
	 * ("A,B" gives [A, B]), and an absent value gives an empty list.
	 */
	private void initSteps() {
		Object obj = data.get("steps");
		if(obj instanceof List){
			steps = (List<String>)obj;
		}
		else if(obj != null) {
			String[] stepsArr = String.valueOf(obj).split(",");
			steps = new ArrayList<>(stepsArr.length);
			Collections.addAll(steps, stepsArr);
		}
		else {
			steps = new ArrayList<>(5);
		}
	}
	
	/**
	 * Keeps steps unique: adding a step that is already present does nothing.
	 */
	public void addStep(String step) {
		initStepsList();
		if(steps.contains(step)) return;
		steps.add(step);
	}
	
	public String getCurrentStep() {
		return (String) data.get("current_step");
	}
	
	public void setCurrentStep(String step) {
		data.put("current_step", step);
	}
	

	public void setProceedNextStep(boolean proceedNextStep) {
		data.put("next_step", proceedNextStep);
	}
	
	public boolean allowNextStep() {
		return getBoolean(data.get("next_step"));
	}
	
	public long getCreatedTime() {
		return getLongValue(data.get("created_time"));
	}
	
	public void updateModifiedTime() {
		data.put("modified_time", System.currentTimeMillis());
	}
	
	public boolean validateForResume(User user) {
		if(user == null) return false;
		
		if(isExpired()) {
			return false;
		}
		
		return isAccountTypeUnchanged(user);
	}
	
	/**
	 * Age is truncated to whole hours before the comparison. With the default validity of 24, a
	 * request 24.9 hours old is still valid (24 is not > 24), while one 25 hours old has expired.
	 * A created time of -1 counts as expired.
	 */
	private boolean isExpired() {
		long createdTime = getCreatedTime();
		if(createdTime != -1L) {
			long currentTime = System.currentTimeMillis();
			long timeDiffInHr = TimeUnit.MILLISECONDS.toHours(currentTime - createdTime);
			long requestValidityHrs = (int)AccountsConfiguration.getConfigurationTyped("close.account.request.validity.hours", 24);
			return timeDiffInHr > requestValidityHrs;
		}
		return true;
	}
	
	private boolean isAccountTypeUnchanged(User user) {
		String zoidInReq = getZoid();
		return user.getZoid().equals(zoidInReq);
	}

	/**
	 * Writes back to the cache only when the step was actually present.
	 */
	public void removeStep(CloseAccountInternalUtil.Steps stepToRemove) {
		boolean removed = getStepsList().remove(stepToRemove.name());
		if(removed) {
			storeUpdatedMeta();
		}
	}

	public void setProperty(String keyName, String value) {
		data.put(keyName, value);
	}

	@Override
	public Map<String, Object> getData() {
		// Once steps is loaded, changes made through addStep or the returned list reach data, and
		// so the cache, only through this write.
		if(steps != null) {
			data.put("steps", String.join(",", steps));
		}
		return super.getData();
	}
	
	/**
	 * Stamps modified_time and overwrites the entry keyed by requestID, with a three-day expiry.
	 */
	public void storeUpdatedMeta() {
		updateModifiedTime();
		MemCacheInternalUtil.put(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getCloseAccountRequestInfo(requestID),this, TimeUnit.DAYS.toMillis(3));
	}
	
}
