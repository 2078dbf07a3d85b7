/*
 * Finishes an OTP-based signup using data held in the temporary auth token stored for the current
 * thread. That data supplies the expected verification code, the id to mark verified, a captcha
 * flag, the portal and the antispam result. The posted OTP must match first. After that, an
 * optional captcha check sets a captcha auth header on the register URI, the antispam status is
 * attached, the request is flagged as OTP-verified, and SignupUtil.addUserWithSession creates the
 * user. Its JSON is returned with SIGNUP_SUCCESS. Every failure, including a wrong OTP or captcha,
 * goes to the signup audit handler, and the method then returns null.
 */
package com.zoho.accounts.webclient.handlers.register.otp;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.IAMSpamStatus;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.actions.unauth.JCaptcha;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.SignupParams;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.SignupUtil;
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

public class SignUpOTPVerifyResource extends ICRESTResourceHandler {
	@Override
	public WriteResourceObject create(ICRESTUri restURI,
			ResourceObject resourceObject) throws ICRESTException {
		JSONObject jobj = Util.getTempAuthTokenDataFromThreadLocal(); 
		SignupParams sp = new SignupParams(resourceObject);
		// The OTP and captcha checks throw inside this try, so their errors reach the audit
		// handler below rather than the caller directly.
		try {
			// String.equals compares the stored code with whatever object is under "otp", so a
			// non-String otp value never matches. A mismatch is reported against the "otp" column.
			if (!jobj.optString("verification_code").equals(
					resourceObject.get("otp"))) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
						.setCustomErrorCode(
								com.adventnet.iam.IAMStatusCode.StatusCode.INVALID_SIGNUP_OTP
										.getCode())
						.setCustomErrorMessage(
								com.adventnet.iam.IAMStatusCode.StatusCode.INVALID_SIGNUP_OTP
										.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.GENERAL.OTP.WRONG")).setErrorColumn("otp");
			}
			Accounts.RegisterURI registerURI = Accounts.getRegisterURI();

			// The attribute name is the stored id plus "_verified"; for example, id "u1" sets
			// "u1_verified" to "true".
			registerURI.addAttribute(
					jobj.optString("id")
								  +"_verified", "true");
			String cDigest = (String) resourceObject.get("cdigest");

			// Captcha is checked only when a cdigest is posted. If the token data already says the
			// captcha was verified, the JCaptcha call is skipped. Otherwise a wrong captcha raises
			// INVALID_HIP on the "captcha" column. Whenever a cdigest is present, the captcha auth
			// header is set.
			if (Util.isValid(cDigest)) {
				boolean isValidCaptcha =jobj.optBoolean("iscaptchaverified", false);
				if(!isValidCaptcha){
					String captcha = (String) resourceObject.get("captcha");
					isValidCaptcha = JCaptcha.verifyCaptcha(cDigest, captcha);

					if (!isValidCaptcha) {
						throw new ICRESTException(
								ICRESTErrorCode.INVALID_FIELD_VALUE)
								.setCustomErrorCode(
										IAMStatusCode.StatusCode.INVALID_HIP
												.getCode())
								.setCustomErrorMessage(
										IAMStatusCode.StatusCode.INVALID_HIP.getMessage())
								.addCustomData(
										"localized_message",
										I18NUtil.getMessage("IAM.SIGNIN.ERROR.CAPTCHA.INVALID"))
								.setErrorColumn("captcha");
					}
				}
				AuthHeader authHeader = new AuthHeader().setScheme(AuthHeader.Scheme.captcha);
				registerURI.setAuthHeader(authHeader);
			}
			// The portal is null when the token data has no "portal" entry.
			sp.setPortal(jobj.optString("portal", null));
			String asresponse = jobj.optString("antispam");
			IAMSpamStatus asResponse = new IAMSpamStatus(asresponse, false);
			registerURI.addAttribute("asresponse", asResponse);
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			// This flag is set before addUserWithSession runs, and its key is used exactly as
			// spelled.
			request.setAttribute("signup.otp.verfied", true);
			JSONObject rep = SignupUtil.addUserWithSession(request,new IAMResponse(restURI),registerURI,sp);
			restURI.getRESTRepresentation()
					.addCustomProperty(
							"code",
							com.adventnet.iam.IAMStatusCode.StatusCode.SIGNUP_SUCCESS
									.getCode())
					.setMessage(
							com.adventnet.iam.IAMStatusCode.StatusCode.SIGNUP_SUCCESS
									.getMessage());
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(rep));
		} catch (Exception ex) {
			// The audit identifier is the email, else the mobile number, else the recovery mobile.
			SignupUtil.handleExceptionWithAudit(AccountsAuditConstants.AuditSignupType.SIGN_UP, sp.getMode(), AccountsConstants.IdentityProvider.ZOHO,
					sp.hasEmail() ? sp.getEmail() : sp.hasMobileNumber() ? sp.getMobileNumber() : sp.getRecoveryMobile(), sp.getServiceName(),
					com.zoho.accounts.internal.util.Util.getICRESTException(ex));
			return null;
		}

	}
}
