/*
 * Sends and checks one-time codes for secondary sign-in, where the REST identifier is an encrypted
 * login id. That id is either one of the user's email addresses or a mobile number. Both methods
 * decrypt the id and pick an EmailAuthFactor when it parses as an email the user owns, or a
 * MobileAuthFactor when a matching mobile record exists. create asks the factor to send a code.
 * update sends one when the body has no code field, and otherwise checks the captcha and verifies
 * through SigninUtil.verifyAndHandleNewSession as an mfa step.
 */
package com.zoho.accounts.internal.signin.secondary;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.AuthFactor;
import com.zoho.accounts.internal.signin.factors.EmailAuthFactor;
import com.zoho.accounts.internal.signin.factors.MobileAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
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

public class OTPSecAuthResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(OTPSecAuthResource.class.getName());

	/**
	 * Sends a code and returns the factor's JSON, with the OTP-sent status, message and localized
	 * message added to the REST representation.
	 */
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {

		String eloginid = String.valueOf((Object) restURI.getResourceIdentifer());
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		User user = (User) ThreadLocalObjects.getThreadLocal("user");

		String loginid;
		try {
			// A login id that cannot be decrypted gets the same invalid-identifier error as one
			// that matches no email or mobile.
			loginid = CryptoUtil.EARDecrypt("accounts.ear.secret.label", eloginid, false);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while decrypting loginid request parameter", e);
			SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.OTP.IDENTIFIER", Util.isClientPortalUser(user));
			return null;
		}

		try {

			AuthFactor factor = null;

			if (IAMUtil.isValidEmailId(loginid)) {
				UserEmail userEmail = user.getEmail(loginid);
				if (userEmail != null) {
					factor = new EmailAuthFactor(resourceObject, user, request, loginid);
				}

			} else {
				AccountsProto.Account.User.UserMobile um = Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), loginid).GET();
				if (um != null) {
					factor = new MobileAuthFactor(resourceObject, um, user, request);
				}
			}

			if (factor != null) {
				// The auth token from thread-local storage is passed to the factor; a null result
				// falls through to the invalid-identifier error.
				JSONObject evcid = factor.generateForSecondaryAuthentication((AccountsProto.Account.User.AuthToken) ThreadLocalObjects.getThreadLocal("token"));

				if (evcid != null) {
					restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.SIGNIN_OTP_SENT_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.SIGNIN_OTP_SENT_SUCCESS.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.SIGNIN.SUCCESS.OTP.SENT"));
					LOGGER.log(Level.INFO, "OTP has been sent to the {0}", loginid);
					return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(evcid));
				}
			}

		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while generating OTP", e);
			// An IAMException with code AS115 keeps its own error code and description and gets
			// the mail-send-limit message. Every other exception, including any ICRESTException
			// raised above, becomes ERROR_IN_PROCESS.
			if (e instanceof IAMException && IAMException.IAMErrorCode.AS115.getErrorCode().equals(((IAMException)e).getErrorCode())) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((IAMException)e).getErrorCodeObj().getErrorCode()).setCustomErrorMessage(((IAMException)e).getErrorCodeObj().getDescription()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MAIL.SEND.LIMIT.EXCEEDED"));
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}

		SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.OTP.IDENTIFIER", Util.isClientPortalUser(user));
		return null;
	}

	/**
	 * Resends or verifies for the same encrypted id, choosing between them by whether the request
	 * body carries a code field.
	 */
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String eloginid, ResourceObject resourceObject) throws ICRESTException {

		HttpServletRequest request = IAMUtil.getCurrentRequest();
		User user = (User) ThreadLocalObjects.getThreadLocal("user");

		try {
			// Here decryption sits inside the main try, so an undecryptable id yields
			// ERROR_IN_PROCESS instead of the invalid-identifier error used by create.
			String loginid = CryptoUtil.EARDecrypt("accounts.ear.secret.label", eloginid, false);
			AuthFactor factor = null;

			if (IAMUtil.isValidEmailId(loginid)) {
				UserEmail userEmail = user.getEmail(loginid);
				if (userEmail != null) {
					factor = new EmailAuthFactor(resourceObject, user, request, loginid);
				}

			} else {
				// The mobile record is fetched through RestProtoUtil.GET on the URI, where create
				// calls GET on the URI directly.
				AccountsProto.Account.User.UserMobile um = (AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), loginid));
				if (um != null) {
					factor = new MobileAuthFactor(resourceObject, um, user, request);
				}
			}

			if (factor != null) {

				// With a code present, the captcha is checked first, so a required or wrong
				// captcha stops verification. Without a code, a new code is sent and no captcha
				// check happens.
				if (resourceObject.has("code")) {
					IAMStatusCode.StatusCode code = SigninUtil.checkCaptcha(request, user);
					if (code != null) {
						String i18nKey = code == IAMStatusCode.StatusCode.HIP_REQUIRED ? "IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED" : "IAM.SIGNIN.ERROR.CAPTCHA.INVALID";

						SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_FIELD_VALUE, code, i18nKey, Util.isClientPortalUser(user));
						return null;
					}
					return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(SigninUtil.verifyAndHandleNewSession(user, AccountsInternalConst.AuthType.mfa, factor, IAMUtil.getCurrentRequest(), restURI)));

				} else {
					JSONObject evcid = factor.generateForSecondaryAuthentication((AccountsProto.Account.User.AuthToken) ThreadLocalObjects.getThreadLocal("token"));
					if (evcid != null) {
						restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.SIGNIN_OTP_SENT_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.SIGNIN_OTP_SENT_SUCCESS.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.SIGNIN.SUCCESS.OTP.SENT"));
						return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(evcid));
					}
				}
			}
		} catch (ICRESTException ex) {
			// An ICRESTException from the calls above passes through unchanged; other exceptions
			// become a general error.
			throw ex;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while verifying OTP", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}

		// Reached when the id matches no email or mobile of the user, or when sending returned no
		// data.
		SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.OTP.IDENTIFIER", Util.isClientPortalUser(user));
		return null;
	}
}
