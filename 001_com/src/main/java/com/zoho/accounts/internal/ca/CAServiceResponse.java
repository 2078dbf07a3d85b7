/*
 * Parses a service's JSON reply into a status code, a modified time and the raw object, then
 * answers status checks, elapsed time and message lookups from them. Blank input or malformed JSON
 * leaves the status null, which counts as an error response that is neither blocking nor in
 * progress.
 */
package com.zoho.accounts.internal.ca;

import com.adventnet.iam.internal.Util;
import com.zoho.accounts.CloseAccountUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper class for parsing service response json string.
 */
public class CAServiceResponse {
	
	private CloseAccountUtil.StatusCode statusCode;
	/**
	 * -1 marks a missing time and is kept when parsing fails or "modified_time" is absent.
	 */
	private long modifiedTime = -1;
	private JSONObject serviceResponseJson;
	
	public CAServiceResponse(String serviceResponse) {
		if (Util.isValid(serviceResponse)) {
			try {
				this.serviceResponseJson = new JSONObject(serviceResponse);
				String code = serviceResponseJson.optString("status_code");
				this.statusCode = CloseAccountUtil.StatusCode.getStatusCode(code);
				this.modifiedTime = serviceResponseJson.optLong("modified_time", -1);
			} catch (JSONException e) {
				// will be considered as invalid/error response
			}
		}
	}

	public boolean inInvalidOrErrorResponse() {
		return statusCode == null || statusCode.isError();
	}
	
	public boolean isBlockingStatus() {
		return statusCode != null && statusCode.isWarning();
	}
	
	public boolean isInProgress() {
		return statusCode != null && statusCode.isInProgress();
	}
	
	public long getModifiedTime() {
		return modifiedTime;
	}
	
	/**
	 * Whole seconds, truncated: a modified time 90500 ms ago gives 90.
	 */
	public int getTimeElapsedSinceLastUpdate() {
		return (int) ((System.currentTimeMillis() - getModifiedTime()) / 1000);
	}
	
	public String getRedirectUrl() {
		return serviceResponseJson.optString("service_url");
	}
	
	/**
	 * A valid "custom_message" wins; otherwise the status code's message is used, and with no
	 * status the optString value is returned as is.
	 */
	public String getMessage() {
		String message = serviceResponseJson.optString("custom_message");
		if (!Util.isValid(message)) {
			if (statusCode != null) {
				message = statusCode.getMessage();
			}
		}
		return message;
	}
	
	@Override
	public String toString() {
		return serviceResponseJson != null ? serviceResponseJson.toString() : null;
	}
}
