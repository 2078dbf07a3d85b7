/*
 * Sends and verifies one-time codes for primary sign-in. create decrypts the login id from the URI
 * and picks a factor: EmailAuthFactor when the id is a valid email address registered to the user,
 * or MobileAuthFactor when it matches a stored mobile. It then asks that factor to generate the
 * code. update decrypts the id the same way, checks captcha, builds the same kind of factor and
 * passes it to SigninUtil.verifyAndHandleNewSession. Both methods read the user from the
 * thread-local "user" slot and the request from IAMUtil. An id that decrypts but matches no factor
 * ends in an INVALID_INPUT error.
 */
package com.zoho.accounts.internal.signin.primary;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.auth.AuthIntegrationManager;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.AuthFactor;
import com.zoho.accounts.internal.signin.factors.EmailAuthFactor;
import com.zoho.accounts.internal.signin.factors.MobileAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.webclient.authorization.PrimaryFactorAuthorization;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class OTPAuthResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(OTPAuthResource.class.getName());
	/**
	 * Defaults to MOBILE_OTP for the no-argument constructor. Only MobileAuthFactor receives it,
	 * in both create and update, so email codes do not depend on it.
	 */
	private AccountsConstants.SignInPrimaryModes mode = AccountsConstants.SignInPrimaryModes.MOBILE_OTP;

	public OTPAuthResource() {
		
	}
	public OTPAuthResource(AccountsConstants.SignInPrimaryModes mode) {
		this.mode = mode;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		User user = (User) ThreadLocalObjects.getThreadLocal("user");
		// The URI resource id is the encrypted login id. It is also kept in encrypted form,
		// because both factor types are given it.
		String eLoginId = String.valueOf(restURI.getResourceIdentifer());
		String loginId;
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		String supportEmail = Util.getSupportEmailId(user);
		try {
			// A value that fails to decrypt with the accounts.ear.secret.label key is treated as a
			// bad identifier and counts toward captcha. The return below is reached only if that
			// helper returns instead of throwing.
			loginId = CryptoUtil.EARDecrypt("accounts.ear.secret.label", eLoginId, false);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while decrypting mobile request parameter", e);

			SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request,
					ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.OTP.IDENTIFIER", true,
					com.zoho.accounts.internal.util.Util.isClientPortalUser(user), supportEmail);
			return null;
		}

		try {
			AuthFactor factor = null;

			// Any id that is a valid email address takes the email path; everything else is looked
			// up as a mobile number.
			if (IAMUtil.isValidEmailId(loginId)) {
				// The primary-factor digest from the request is decrypted and split on colons, and
				// the fourth field, when present, is the sign-in identifier. For example, a digest
				// decrypting to a:b:c:name yields name, while one with only three fields yields
				// null and skips the check below.
				String decDigest = CryptoUtil.EARDecrypt("accounts.ear.secret.label", PrimaryFactorAuthorization.getPrimaryFactorDigest(request), false);
				String[] data = decDigest.split(":");
				String identifier = data.length >= 4 ? data[3] : null;
				// When that identifier is a username, the body must also carry email_id. It must
				// be a valid address equal to the decrypted login id, so a code is only mailed to
				// an address the client already supplies.
				if (identifier != null && AccountsInternalConst.SigninIdentifierType.findIdententifierType(identifier) == AccountsInternalConst.SigninIdentifierType.USERNAME) {
					
					String emailId = (String)resourceObject.get("email_id");
					if(!IAMUtil.isValidEmailId(emailId)) {
						throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
								.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
								.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.EMAIL.INVALID"));
						
					}
					if(!loginId.equals(emailId)) {
						throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.MAILID.MISMATCHING"));
					}
				}
					
				// An address that is not among the user's emails leaves factor null, which falls
				// through to the invalid-identifier error after the try block.
				UserEmail userEmail = user.getEmail(loginId);
				if (userEmail != null) {
					factor = new EmailAuthFactor(resourceObject, user, request, loginId, null, eLoginId);
				}

			} else {
				// mobile
				AccountsProto.Account.User.UserMobile um = Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), loginId).GET();
				if (um != null) {
					factor = new MobileAuthFactor(resourceObject, um, user, eLoginId, request, mode);
					// The mobile captcha check runs before any code is generated. is_resend
					// chooses the signin_resend use case over signin, and cdigest and captcha are
					// read from request parameters.
					MobileNoValidator.getInstance(um.getCountryCode(), um.getMobile(), 
							resourceObject.getBoolean("is_resend") ? AccountsInternalConst.MobileSMSUseCase.signin_resend: AccountsInternalConst.MobileSMSUseCase.signin,
							request, user)
							.doCaptchaCheck(request, request.getParameter("cdigest"),request.getParameter("captcha"));
				}
			}

			if (factor != null) {
				// The factor sends the code and returns the JSON that becomes the response body. A
				// null result falls through to the invalid-identifier error.
				JSONObject eVCID = factor.generateForPrimaryAuthentication();
				if (eVCID != null) {
					restURI.getRESTRepresentation()
							.addCustomProperty("code", IAMStatusCode.StatusCode.SIGNIN_OTP_SENT_SUCCESS.getCode())
							.setMessage(IAMStatusCode.StatusCode.SIGNIN_OTP_SENT_SUCCESS.getMessage())
							.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.SIGNIN.SUCCESS.OTP.SENT"));

					return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(eVCID));
				}
			}

		} catch (ICRESTException ex) {
			// Captcha-required and captcha-invalid errors are rethrown with a freshly generated
			// cdigest at the sms captcha level, so the client can show a new captcha. Other REST
			// errors pass through untouched.
			if (ex.getCustomErrorCode().equals(IAMStatusCode.StatusCode.HIP_REQUIRED.getCode())
					|| ex.getCustomErrorCode().equals(IAMStatusCode.StatusCode.INVALID_HIP.getCode())) {
				try {
					// generateCAPTCHA can throw IAMException, which is why this rethrow sits in
					// its own try and a captcha failure becomes a converted REST error instead.
					throw ex.addCustomData("cdigest", Util.AUTHAPI.generateCAPTCHA(AccountsInternalConst.CaptchaUsecases.sms.getLevel()));
				} catch (IAMException e) {
					throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
				}
			} else {
				throw ex;
			}

		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while generating OTP", e);
			// IAMException codes that MobileNoValidator maps become its REST error, and AS115 gets
			// the mail send limit message. Every other exception, including an unmapped
			// IAMException, ends as the generic ERROR_IN_PROCESS error below.
			if (e instanceof IAMException) {
				IAMException.IAMErrorCode errorCode = ((IAMException) e).getErrorCodeObj();
				ICRESTException ie = MobileNoValidator.getICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE, errorCode);

				if (ie != null) {
					throw ie;
				} else if (IAMException.IAMErrorCode.AS115 == errorCode) {
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
							.setCustomErrorCode(((IAMException) e).getErrorCodeObj().getErrorCode())
							.setCustomErrorMessage(((IAMException) e).getErrorCodeObj().getDescription())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.MAIL.SEND.LIMIT.EXCEEDED"));
				}
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}

		// Reached when the id matched none of the user's emails or mobiles, or when the factor
		// returned null. It counts toward captcha like a bad identifier.
		SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request,
				ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.OTP.IDENTIFIER", true,
				com.zoho.accounts.internal.util.Util.isClientPortalUser(user), supportEmail);
		return null;

	}

	@SuppressWarnings("rawtypes")
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String emobile, ResourceObject resourceObject) throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		User user = (User) ThreadLocalObjects.getThreadLocal("user");
		String supportEmail = Util.getSupportEmailId(user);
		
		String loginId;
		try {
			// emobile is the same encrypted login id that create receives, so it may hold an email
			// address as well as a mobile number.
			loginId = CryptoUtil.EARDecrypt("accounts.ear.secret.label", emobile, false);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while decrypting mobile request parameter", e);

			SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request,
					ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.OTP.IDENTIFIER", true,
					com.zoho.accounts.internal.util.Util.isClientPortalUser(user), supportEmail);
			return null;
		}

		try {

			// Captcha is checked before the code. A null status or HIP_VERIFIED continues,
			// HIP_REQUIRED gets the captcha-required message, and any other status gets the
			// captcha-invalid one.
			IAMStatusCode.StatusCode code = SigninUtil.checkCaptcha(request, user);
			if (code != null && code != IAMStatusCode.StatusCode.HIP_VERIFIED) {

				String i18nKey = code == IAMStatusCode.StatusCode.HIP_REQUIRED ? "IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED" : "IAM.SIGNIN.ERROR.CAPTCHA.INVALID";
				SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request,
						ICRESTErrorCode.INVALID_FIELD_VALUE, code, i18nKey,
						com.zoho.accounts.internal.util.Util.isClientPortalUser(user));
				return null;
			}

			AuthFactor factor = null;
			// Unlike create, the email path here does not compare email_id with the login id, and
			// the mobile path runs no SMS captcha check.
			if (IAMUtil.isValidEmailId(loginId)) {
				UserEmail userEmail = user.getEmail(loginId);
				if (userEmail != null) {
					factor = new EmailAuthFactor(resourceObject, user, request, loginId, null, emobile);
				}
			} else {
				// mobile
				AccountsProto.Account.User.UserMobile um = RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), loginId));
				if (um != null) {
					factor = new MobileAuthFactor(resourceObject, um, user, emobile, request, mode);
				}
			}

			if (factor != null) {
				// The factor is verified as a primary auth by
				// SigninUtil.verifyAndHandleNewSession, and the JSONObject it returns becomes the
				// response body.
				return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(
						SigninUtil.verifyAndHandleNewSession(user, AccountsInternalConst.AuthType.primary, factor, request, restURI)));
			}
		} catch (ICRESTException e) {
			// REST errors, including those raised by the helpers above, pass through unchanged.
			// Anything else is logged and reported as ERROR_IN_PROCESS.
			throw e;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while verifying OTP", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}

		SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request,
				ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.OTP.IDENTIFIER", true,
				com.zoho.accounts.internal.util.Util.isClientPortalUser(user), supportEmail);
		return null;
	}

	@Override
	public JSONObject handleResponse(ICRESTUri icrestUri, ICRESTConstants.Method method, JSONObject response) throws ICRESTException {
		// Responses of both methods go to the current integration under the OTP_AUTH action, and
		// the JSONObject it returns replaces the response.
		return AuthIntegrationManager.getIntegration().handleResponse(AuthIntegrationManager.AuthAction.OTP_AUTH, icrestUri, method, response);
	}
}
