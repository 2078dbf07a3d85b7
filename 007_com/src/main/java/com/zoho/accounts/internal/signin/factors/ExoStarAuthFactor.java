/*
 * Checks an ExoStar second-factor code by reading "code" and "type" from the request's resource
 * object and passing them with the user to ExoStarUtil.validateEXO. A null status means the code
 * was accepted; any other outcome yields INVALID_VERIFICATION_CODE.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.ExoStarUtil;
import com.zoho.accounts.AccountsConstants;
import com.zoho.iam.rest.representation.ResourceObject;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class ExoStarAuthFactor extends AuthFactor{

	public ExoStarAuthFactor(ResourceObject ro, User user, HttpServletRequest request) {
		super(ro, user, request);
	}

	public AccountsConstants.MFAPreference getMFASigninMode() {
		return AccountsConstants.MFAPreference.EXO_STAR;
	}

	public IAMStatusCode.StatusCode verifySecondaryAuthentication()
			throws IAMException {
		
		// If the resource object is missing, or lacks either key, the validator is never called
		// and the method falls through to INVALID_VERIFICATION_CODE.
		if(this.getResourceObject() != null && this.getResourceObject().has("code") && this.getResourceObject().has("type")) {
			
			// String.valueOf turns non-string values, such as a numeric code, into text before
			// validation.
			String code = String.valueOf(this.getResourceObject().get("code"));
			String type = String.valueOf(this.getResourceObject().get("type"));
			
			// Only the exact result "success" counts; any other string, including null, is treated
			// as a wrong code.
			if("success".equals(ExoStarUtil.validateEXO(this.getUser(), code, type))) {
				return null;
			}
		}
		return IAMStatusCode.StatusCode.INVALID_VERIFICATION_CODE;
	}

	public JSONObject toJson() {
		return null;
	}

}
