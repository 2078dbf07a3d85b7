package com.zoho.zohoone;

import org.json.JSONObject;

/**
 * The reply of a service to a Zoho One request: its status code, result and zid, the data that
 * the handler gave and, for a failure, the error code, message and custom code.
 */
public class ZohoOneRepresentation {

	private int statusCode;
	private boolean result;
	private String zid;
	private Object data;
	private String errorCode;
	private String errorMessage;
	private String customErrorCode;

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public void setZID(String zid) {
		this.zid = zid;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setCustomErrorCode(String customErrorCode) {
		this.customErrorCode = customErrorCode;
	}

	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		json.put("status_code", statusCode); //No I18N
		json.put("result", result); //No I18N
		json.putOpt("zid", zid); //No I18N
		json.putOpt("data", data); //No I18N
		json.putOpt("error_code", errorCode); //No I18N
		json.putOpt("error_message", errorMessage); //No I18N
		json.putOpt("custom_error_code", customErrorCode); //No I18N
		return json;
	}
}
