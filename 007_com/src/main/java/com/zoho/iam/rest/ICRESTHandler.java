package com.zoho.iam.rest;

import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTCookie;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the program gives the REST framework, named by resources.yml: data messages as JSON,
 * localized messages, virtual identifiers and cookies.
 */
public abstract class ICRESTHandler {

	public abstract JSONObject deserialize(Object message) throws ICRESTException;

	public abstract String getI18nMessage(HttpServletRequest request, String key, Object... params) throws ICRESTException;

	/** The value of a virtual identifier (e.g. zuid for "self") for the current user, or null. */
	public abstract String getNodeIdentifier(String identifier);

	public abstract void setCookie(HttpServletResponse response, ICRESTCookie cookie);

	/**
	 * The resource of a response that another server's ICRESTManager wrote: the object under the
	 * resource's name. An error response throws its ICRESTException again.
	 */
	public static JSONObject parseICRESTResponse(String response) throws ICRESTException {
		JSONObject json;
		try {
			json = new JSONObject(response);
		}
		catch(JSONException | NullPointerException e) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_REPRESENTATION, e);
		}
		JSONArray errors = json.optJSONArray(ICRESTConstants.ERRORS);
		if(errors != null) {
			ICRESTErrorCode errorCode = ICRESTErrorCode.GENERAL_ERROR;
			for(ICRESTErrorCode code : ICRESTErrorCode.values()) {
				if(code.getStatusCode() == json.optInt(ICRESTConstants.STATUS_CODE)) {
					errorCode = code;
					break;
				}
			}
			JSONObject error = errors.optJSONObject(0);
			ICRESTException e = new ICRESTException(errorCode);
			if(error != null) {
				e.setCustomErrorCode(error.optString(ICRESTConstants.CODE, null)).setCustomErrorMessage(error.optString(ICRESTConstants.MESSAGE, null));
			}
			for(String key : json.keySet()) {
				if(!ICRESTConstants.ERRORS.equals(key) && !ICRESTConstants.STATUS_CODE.equals(key)) {
					e.addCustomData(key, json.get(key));
				}
			}
			throw e;
		}
		for(String key : json.keySet()) {
			if(json.get(key) instanceof JSONObject) {
				return json.getJSONObject(key);
			}
		}
		return null;
	}
}
