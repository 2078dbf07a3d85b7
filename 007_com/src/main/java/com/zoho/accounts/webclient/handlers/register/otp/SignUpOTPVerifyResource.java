/*
 * Checks a signup OTP against the values stored in the thread-local temp auth token data, then
 * completes the signup by passing a register request to the current auth integration, which
 * creates the session. The create method rejects unsupported signup modes. It compares the
 * submitted identifier and OTP with the stored ones, optionally checks a captcha, and marks the
 * identifier as verified before delegating. Exceptions inside the try block go to the signup audit
 * helper. handleResponse passes the final JSON through the integration under the signup-OTP-verify
 * action.
 */
package com.zoho.accounts.webclient.handlers.register.otp;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.IAMSpamStatus;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.actions.unauth.JCaptcha;
import com.zoho.accounts.internal.SignupParams;
import com.zoho.accounts.internal.auth.AuthIntegrationManager;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.AuthHeader;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * {@code SignUpOTPVerifyResource} handles the verification of the OTP during the signup process.
 * It verifies the CAPTCHA and processes the signup response accordingly.
 *
 */
public class SignUpOTPVerifyResource extends ICRESTResourceHandler
{
	/**
	 * Handles the creation of a new sign-up via OTP. This method verifies the provided sign-up details, 
	 * checks the OTP, and handles CAPTCHA validation if required. It returns a `WriteResourceObject` 
	 * containing the response data if the verification is successful.
	 */
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException
	{
		// Holds the id and otp stored for this signup, plus the captcha flag, portal and antispam
		// values read further down.
		JSONObject jobj = Util.getTempAuthTokenDataFromThreadLocal();

		SignupParams sp = new SignupParams(resourceObject);
		AuthIntegrationManager integration = AuthIntegrationManager.getIntegration();

		if (sp.getMode() != null && integration.isSignUpModeSupported(sp.getMode().getMode()))
		{
			try
			{
				// The stored id is compared with the mobile number first, then the recovery
				// mobile, then the email. For example, a request with both a mobile and an email
				// is checked by its mobile.
				String id = sp.hasMobileNumber() ? sp.getMobileNumber() : sp.hasRecoveryMobile() ? sp.getRecoveryMobile() : sp.getEmail();

				// Both values must match exactly. A mismatch in either the identifier or the OTP
				// raises the same invalid-OTP error, reported against the otp field.
				if (!jobj.optString("id").equals(id) || !jobj.optString("otp").equals(resourceObject.get("otp")))
				{
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
					.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_SIGNUP_OTP.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_SIGNUP_OTP.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.VERIFICATION.CODE"))
					.setErrorColumn("otp");
				}

				Accounts.RegisterURI registerURI = Accounts.getRegisterURI();
				// The key is the stored identifier with "_verified" appended, so an id of "x" sets
				// the attribute "x_verified" to "true".
				registerURI.addAttribute(jobj.optString("id") + "_verified", "true");

				String cDigest = (String) resourceObject.get("cdigest");

				// The captcha is only considered when a cdigest is sent. If the token already
				// records a verified captcha, the submitted captcha is not checked again.
				if (Util.isValid(cDigest))
				{
					boolean isValidCaptcha = jobj.optBoolean("iscaptchaverified", false);

					if (!isValidCaptcha)
					{
						String captcha = (String) resourceObject.get("captcha");
						isValidCaptcha = JCaptcha.verifyCaptcha(cDigest, captcha);

						if (!isValidCaptcha)
						{
							throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
							.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_HIP.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_HIP.getMessage())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.CAPTCHA.INVALID"))
							.setErrorColumn("captcha");
						}
					}

					// This is reached whether the captcha was verified now or earlier, so any
					// request carrying a cdigest registers with the captcha auth scheme.
					AuthHeader authHeader = new AuthHeader().setScheme(AuthHeader.Scheme.captcha);
					registerURI.setAuthHeader(authHeader);
				}

				// The portal is null when the token has none.
				sp.setPortal(jobj.optString("portal", null));
				String asresponse = jobj.optString("antispam");
				// optString returns an empty string when the token has no antispam value.
				IAMSpamStatus asResponse = new IAMSpamStatus(asresponse, false);
				registerURI.addAttribute("asresponse", asResponse);
				HttpServletRequest request = IAMUtil.getCurrentRequest();
				request.setAttribute("signup.otp.verfied", true);
				// The JSON returned by the integration becomes the body of the resource returned
				// below.
				JSONObject response = integration.handleSessionGenerationOnSignup(request, registerURI, sp, restURI);

				return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(response));
			}
			catch (Exception ex)
			{
				// Picks the identifier for the audit with email first, unlike the mobile-first
				// order above, and converts the exception into an ICRESTException.
				SignupUtil.handleExceptionWithAudit(sp.getSignupType(), sp.getMode(), AccountsConstants.IdentityProvider.ZOHO, 
						sp.hasEmail() ? sp.getEmail() : sp.hasMobileNumber() ? sp.getMobileNumber() : sp.getRecoveryMobile(), 
								sp.getServiceName(), sp.getClientId(), com.zoho.accounts.internal.util.Util.getICRESTException(ex));
			}
		}
		else
		{
			throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
			.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_SIGNUP_MODE.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_SIGNUP_MODE.getMessage());
		}

		// Reached only when the audit helper returns without throwing.
		return null;
	}

	/**
	 * Lets the integration post-process the outgoing JSON for the signup-OTP-verify action.
	 */
	public JSONObject handleResponse(ICRESTUri uri, ICRESTConstants.Method method, JSONObject response) throws ICRESTException
	{
		return AuthIntegrationManager.getIntegration().handleResponse(AuthIntegrationManager.AuthAction.SIGNUP_OTP_VERIFY, uri, method, response);
	}
}
