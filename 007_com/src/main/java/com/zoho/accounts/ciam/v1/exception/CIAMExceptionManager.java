/*
 * Builds JSON error bodies with status_code, error_code and error_message, either from an IAM
 * status code or by translating an ICREST error response into CIAM codes.
 */
package com.zoho.accounts.ciam.v1.exception;

import com.adventnet.iam.IAMStatusCode;

import org.json.JSONArray;
import org.json.JSONObject;

public class CIAMExceptionManager {

    private static final String STATUS_CODE     = "status_code";
    private static final String ERROR_CODE      = "error_code";
    private static final String ERROR_MESSAGE   = "error_message";
    
    public static JSONObject getErrorResponse(IAMStatusCode.StatusCode error) {
		return getErrorResponse(error.getCIAMCode(), error.getMessage());
	}
    
    private static JSONObject getErrorResponse(String errorCode, String description) {
        // Every error built from a status code gets status 400.
        return new JSONObject().put(STATUS_CODE, 400)
                               .put(ERROR_CODE, errorCode)
                               .put(ERROR_MESSAGE, description);
    }
    
    /** IAMAPI ICREST Exception Object **/
	
	public static JSONObject getErrorResponse(JSONObject icrestResponse) {

		JSONArray errors = icrestResponse.optJSONArray("errors");

		if(errors != null && errors.length()>0) {
			// Only the first error is reported; any later entries are dropped.
			JSONObject error = errors.getJSONObject(0);

			String errorCode = IAMStatusCode.getCIAMCode(error.optString("code"));

			JSONObject exp = new JSONObject();
			// Here the status is copied from the ICREST response, and getInt throws if it is
			// absent.
			exp.put("status_code",icrestResponse.getInt("status_code"));
			exp.put(ERROR_CODE,errorCode);
			exp.put("error_message",error.optString("message"));

			return exp;
		}
		// A missing or empty errors array becomes a generic error with status 400.
		return getErrorResponse(IAMStatusCode.StatusCode.GENERAL_ERROR);
	}
}
