/*
 * Turns the raw string reply of an internal API call into a ZODResponse. getResponseFromBundle
 * rejects the reply unless "status_code" is 200. It then moves has_more (GET only), each entry of
 * "errors" and the resource named by resourceName into the response object, removing each key once
 * it is consumed. Whatever is left in the JSON is stored on the response.
 */
package com.zoho.zohoone;

import com.zoho.accounts.AccountsUtil;
import com.zoho.zohoone.vo.ZODErrorObject;
import com.zoho.zohoone.vo.ZODResourceObject;
import com.zoho.zohoone.vo.ZODResponse;
import com.zoho.zohoone.vo.ZohoOneOrg;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZODRequestUtil {

	private static final Logger LOGGER= Logger.getLogger(ZODRequestUtil.class.getName());

	public static ZODResponse getResponseFromBundle(ZohoOneOrg org, String url, String resourceName, String identifierKey, String params, String method, JSONObject data, boolean includeISCSign, boolean isAuthRequired) throws Exception {
		String responseAsString = ZohoOneAPIUtil.getResponseAsString(url,params,method,data,includeISCSign, isAuthRequired);
		// A null reply returns null instead of throwing, so callers must check for it.
		if(responseAsString == null) {
			return null;
		}
		JSONObject responseJSON = new JSONObject(responseAsString);
		int statusCode = AccountsUtil.getInt(responseJSON.opt("status_code"));
		// Any value other than 200 throws, even when the body also holds an "errors" array.
		if(statusCode != 200) {
			LOGGER.log(Level.FINE, "Invalid API Response. Status Code : {0}", statusCode);
			throw new ZohoOneException(ZohoOneException.ErrorCode. INVALID_API_RESPONSE);
		}
		ZODResponse response = new ZODResponse();
		// For other methods has_more is not read, and the key stays in the leftover JSON.
		if(method.equals("GET")) {
			response.setHasMore(responseJSON.optBoolean("has_more"));
			if(responseJSON.has("has_more")) {
				responseJSON.remove("has_more");
			}
		}
		if(responseJSON.has("errors")) {
			JSONArray errorsArr = responseJSON.optJSONArray("errors");
			if(!ZODUtil.isEmptyUsingJSONArray(errorsArr)) {
				for(int i = 0; i < errorsArr.length(); i++) {
					JSONObject errorJSON = errorsArr.optJSONObject(i);
					ZODErrorObject errorObject = new ZODErrorObject(errorJSON);
					response.addError(errorObject);
				}
			}
			responseJSON.remove("errors");
		}

		// The resource can be a single object or an array, and each element becomes a
		// ZODResourceObject. Its identifier is the identifierKey value if that key is present,
		// otherwise null. For example, resourceName "member" with identifierKey "id" and
		// {"member":[{"id":"5"}]} adds one success under "5".
		if(responseJSON.has(resourceName)) {
			Object successObject = responseJSON.opt(resourceName);
			if(successObject!=null&& successObject instanceof JSONObject) {
				JSONObject successObjJSON = (JSONObject) successObject;
				ZODResourceObject successResourceObject = new ZODResourceObject(successObjJSON);
				String identifier = null;
				if(identifierKey != null && successResourceObject.has(identifierKey)) {
					identifier = successResourceObject.getString(identifierKey);
				}
				response.addSuccessResponse(identifier, successResourceObject);
			}else if(successObject!=null && successObject instanceof JSONArray) {
				JSONArray successObjArr = (JSONArray) successObject;
				if(!ZODUtil.isEmptyUsingJSONArray(successObjArr)) {
					for(int i = 0; i < successObjArr.length(); i++) {
						JSONObject successObjJSON = successObjArr.optJSONObject(i);
						ZODResourceObject successResourceObject = new ZODResourceObject(successObjJSON);
						String identifier = null;
						if(identifierKey != null && successResourceObject.has(identifierKey)) {
							identifier = successResourceObject.getString(identifierKey);
						}
						response.addSuccessResponse(identifier, successResourceObject);
					}
				}
			}
			// The key is removed even when its value was neither an object nor an array, so such a
			// value is dropped.
			responseJSON.remove(resourceName);
		}
		// The leftover JSON still contains status_code and any other keys that were not consumed
		// above.
		response.setJSONObject(responseJSON);
		return response;
	}
}
