/*
 * Handles the CIAM integration type, reshaping raw backend JSON for each auth action into a
 * smaller result object and adjusting signup, mail and signup-mode behavior. handleResponse
 * dispatches on the AuthAction to one private handler per action. Each handler checks status_code:
 * on the expected success code it copies selected fields into a new JSONObject, and otherwise it
 * hands the raw response to CIAMExceptionManager.getErrorResponse. Signup registers the user
 * without a session. Two email-code mail types are redirected to one verification-code mail, and
 * the allowed signup modes are read from configuration.
 */
package com.zoho.accounts.internal.auth;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.ciam.v1.exception.CIAMExceptionManager;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.SignupParams;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class CIAMIntegration extends APIIntegration {
	private static final Logger LOGGER = Logger.getLogger(CIAMIntegration.class.getName());

	public CIAMIntegration(AuthRequestHandler requestHandler) {
		// The OAuth params are built from the request current on the calling thread, using the
		// client_credentials grant type, and are passed to the parent constructor.
		super(requestHandler, new OAuthParams(IAMUtil.getCurrentRequest(), AccountsInternalConst.OAuthConstants.OAuthAccessGrantType.client_credentials));
	}

	@Override
	public IntegrationType getType() {
		return IntegrationType.CIAM;
	}

	@Override
	public JSONObject handleSessionGenerationOnSignup(HttpServletRequest request,
			Accounts.RegisterURI registerURI, SignupParams signupParams,
			ICRESTUri icrestURI) throws ICRESTException {
		// This attribute must be set before addUser runs so the registration creates no session.
		// The returned empty JSONObject therefore carries no session data.
		registerURI.addAttribute("skip.session", "true");
		SignupUtil.addUser(request, new IAMResponse(icrestURI), registerURI, signupParams);
		return new JSONObject();
	}

	@Override
	public JSONObject handleResponse(AuthAction resource, ICRESTUri uri, ICRESTConstants.Method method,
			JSONObject response) {
		// Actions without a case fall out of the switch, so their response is returned unchanged.
		switch (resource) {
			case LOOKUP:
				return handleLookupResponse(uri, method, response);
			case PASSWORD_AUTH:
				return handlePasswordAuthResponse(uri, method, response);
			case OTP_AUTH:
				return handleOTPAuthResponse(uri, method, response);
			case SIGNUP:
				return handleSignupResponse(uri, method, response);
			case AUTH_INIT:
				return handleAuthInitResponse(uri, method, response);
			case SIGNUP_OTP_VERIFY:
				return handleSignUpOTPVerifyResponse(uri, method, response);
		}
		return response;
	}

	private JSONObject handleLookupResponse(ICRESTUri uri, ICRESTConstants.Method method, JSONObject response) {
		// Only 201 counts as success here, so a 200 also becomes an error response. If status_code
		// is absent, getInt throws a JSONException, and this method does not catch it.
		if (response.getInt("status_code") == HttpServletResponse.SC_CREATED) {
			JSONObject result = new JSONObject();

			result.put("status_code", response.getInt("status_code"));

			JSONObject lookupResponse = response.getJSONObject("lookup");
			result.put("user_id", lookupResponse.getString("identifier"));
			result.put("digest", lookupResponse.getString("digest"));

			JSONObject modes = lookupResponse.getJSONObject("modes");
			// Only the first entry of the email mode's data array is read. An empty array makes
			// getJSONObject(0) throw.
			String encryptedEmail = modes.getJSONObject("email").getJSONArray("data").getJSONObject(0).getString("e_email");
			result.put("encrypted_email", encryptedEmail);

			result.put("signin_modes", modes.getJSONArray("allowed_modes"));

			return result;
		}
		return CIAMExceptionManager.getErrorResponse(response);
	}

	private JSONObject handlePasswordAuthResponse(ICRESTUri uri, ICRESTConstants.Method method, JSONObject response) {
		if (response.getInt("status_code") == HttpServletResponse.SC_CREATED) {
			JSONObject result = new JSONObject();
			result.put("status_code", response.getInt("status_code"));
			JSONObject passwordAuthResponse = response.getJSONObject("passwordauth");
			result.put("access_token", passwordAuthResponse.getString("access_token"));
			result.put("refresh_token", passwordAuthResponse.getString("refresh_token"));
			result.put("expires_in", passwordAuthResponse.getLong("expires_in"));

			return result;
		}
		return CIAMExceptionManager.getErrorResponse(response);
	}

	private JSONObject handleOTPAuthResponse(ICRESTUri uri, ICRESTConstants.Method method, JSONObject response) {
		// Success depends on both the HTTP method and the status. A POST answered with 201 returns
		// only the status, and a PUT answered with 200 returns the tokens. Any other pairing, such
		// as a POST with 200, yields an error response.
		if (method == ICRESTConstants.Method.POST && response.getInt("status_code") == HttpServletResponse.SC_CREATED) {
			return new JSONObject().put("status_code", HttpServletResponse.SC_CREATED);
		} else if (method == ICRESTConstants.Method.PUT && response.getInt("status_code") == HttpServletResponse.SC_OK) {
			JSONObject result = new JSONObject();
			result.put("status_code", HttpServletResponse.SC_OK);
			JSONObject otpAuthResponse = response.getJSONObject("otpauth");
			result.put("access_token", otpAuthResponse.getString("access_token"));
			result.put("refresh_token", otpAuthResponse.getString("refresh_token"));
			result.put("expires_in", otpAuthResponse.getLong("expires_in"));

			return result;
		}

		return CIAMExceptionManager.getErrorResponse(response);
	}

	private JSONObject handleSignupResponse(ICRESTUri uri, ICRESTConstants.Method method, JSONObject response) {
		if (response.getInt("status_code") == HttpServletResponse.SC_CREATED) {
			return new JSONObject().put("status_code", HttpServletResponse.SC_CREATED);
		}
		return CIAMExceptionManager.getErrorResponse(response);
	}

	private JSONObject handleAuthInitResponse(ICRESTUri uri, ICRESTConstants.Method method, JSONObject response) {
		// Unlike the other handlers, this one catches parsing failures, logs them, and falls
		// through to the error response. A status other than 200 also reaches that same return.
		try {
			if (response.getInt("status_code") == HttpServletResponse.SC_OK) {
				JSONObject result = new JSONObject();
				result.put("status_code", response.getInt("status_code"));
				// Only the first element of the authinit array is used. CONFIG and SIGNUP are each
				// optional and are copied under the keys configurations and signup.
				JSONObject authInitResponse = response.getJSONArray("authinit").getJSONObject(0);
				if (authInitResponse.has("CONFIG")) {
					result.put("configurations", authInitResponse.getJSONObject("CONFIG"));
				}

				if (authInitResponse.has("SIGNUP")) {
					result.put("signup", authInitResponse.getJSONObject("SIGNUP"));
				}
				return result;
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception in handling auth init response", e);
		}
		return CIAMExceptionManager.getErrorResponse(response);
	}

	private JSONObject handleSignUpOTPVerifyResponse(ICRESTUri uri, ICRESTConstants.Method method, JSONObject response) {
		if (response.getInt("status_code") == HttpServletResponse.SC_CREATED) {
			return new JSONObject().put("status_code", HttpServletResponse.SC_CREATED);
		}
		return CIAMExceptionManager.getErrorResponse(response);
	}

	@Override
	public SendMail getMailInstance(SendMail.MailType mailType, String email, JSONObject json) throws IAMException {
		// Both email-code mail types are mapped to CIAM_VERIFICATION_CODE, and every other type is
		// passed through unchanged.
		switch (mailType) {
			case SIGNUP_EMAIL_CODE_CONFIRMATION:
			case SIGNIN_USING_EMAIL_OTP:
				mailType = SendMail.MailType.CIAM_VERIFICATION_CODE;
				break;
			default:
				break;
		}
		return SendMail.getNewInstance(mailType, email, json);
	}

	@Override
	public boolean isSignUpModeSupported(String mode) {
		// When the key is unset, the default "21" applies. Matching is by exact string, and split
		// does not trim the parts. For example, "21,22" accepts "22", but "21, 22" splits into
		// "21" and " 22", so "22" would be rejected.
		String[] supportedSignUpModes = AccountsConfiguration.getConfiguration("ciam.supported.signup.modes", "21").split(",");
		return Arrays.asList(supportedSignUpModes).contains(mode);
	}
}
