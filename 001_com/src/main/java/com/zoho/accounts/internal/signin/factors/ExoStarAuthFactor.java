/*
 * Checks a second factor through validateEXO, which passes only when the resource object has both
 * "code" and "type" and the call returns "success". Every other case, including a null resource
 * object, gives INVALID_VERIFICATION_CODE.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.ExoStarUtil;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken;
import com.zoho.iam.rest.representation.ResourceObject;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class ExoStarAuthFactor extends AuthFactor {

	public ExoStarAuthFactor(ResourceObject resourceObject, User user, HttpServletRequest request) {
		super(resourceObject, user, request);
	}

	@Override
	public MFAPreference getMFASigninMode() {
		return MFAPreference.EXO_STAR;
	}

	@Override
	public StatusCode verifySecondaryAuthentication(AuthToken at) throws IAMException {
		if(getResourceObject() != null) {
			if(getResourceObject().has("code") && getResourceObject().has("type")) {
				String c = String.valueOf(getResourceObject().get("code"));
				String type = String.valueOf(getResourceObject().get("type"));
				if("success".equals(ExoStarUtil.validateEXO(getUser(), c, type))) {
					return null;
				}	
			}
		}
		return StatusCode.INVALID_VERIFICATION_CODE;
	}
	
	/**
	 * Returns null, so this factor adds no JSON description of itself.
	 */
	@Override
	public JSONObject toJson() {
		return null;
	}
}
