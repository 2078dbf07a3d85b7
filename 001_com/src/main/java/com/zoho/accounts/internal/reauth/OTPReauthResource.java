/*
 * Handles reauthentication by a one-time code sent to one of the user's email addresses or mobile
 * numbers, in two REST steps keyed by an encrypted login id in the URI. create decrypts that id
 * and picks an EmailAuthFactor when it is a valid email the user owns, or a MobileAuthFactor when
 * a mobile record exists for it. It then returns the JSON the factor produces when sending the
 * code. update decrypts the same id, requires any captcha check to have passed, rebuilds the
 * factor and has ReauthUtil.verifyAndHandleReauthSession handle it with the primary auth type. The
 * mobile channel comes from the mode field, fixed at construction.
 */
package com.zoho.accounts.internal.reauth;

import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.DosControllerUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants.SignInFailedRequestType;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.AccountsConstants.UserOperation;
import com.zoho.accounts.AccountsProto.Account.User.UserMobile;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.AuthFactor;
import com.zoho.accounts.internal.signin.factors.EmailAuthFactor;
import com.zoho.accounts.internal.signin.factors.MobileAuthFactor;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * REST resource for OTP-based reauthentication.
 */
public class OTPReauthResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(OTPReauthResource.class.getName());
	/**
	 * Channel handed to every MobileAuthFactor built here; SMS unless the second constructor
	 * supplies another.
	 */
	private MFAPreference mode = MFAPreference.SMS;

	/**
	 * Keeps the SMS default for mode.
	 */
	public OTPReauthResource() {
	}

	/**
	 * Reauthentication by a code sent to the mobile through the given channel (SMS, WhatsApp).
	 */
	public OTPReauthResource(MFAPreference mode) {
		this.mode = mode;
	}

	/** Generates and sends an OTP for email or mobile reauthentication. */
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		HttpServletRequest req = IAMUtil.getCurrentRequest();
		// Runs before the identifier is decrypted or any factor is built.
		DosControllerUtil.validateReauthRequest(req);
		User user = IAMUtil.getCurrentUser();
		String supportEmail = com.adventnet.iam.internal.Util.getSupportEmailId(user);
		// Appending an empty string makes a null identifier the text "null" instead of a null
		// reference.
		String eLoginId = restURI.getResourceIdentifer() + "";
		String loginId = null;
		try {
			// The encrypted form stays in eLoginId and is passed to each factor alongside the
			// decrypted value.
			loginId = com.zoho.accounts.internal.util.CryptoUtil.EARDecrypt("accounts.ear.secret.label", eLoginId, false);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while decrypting mobile request parameter", e);
			// Any decryption failure is reported as an invalid OTP identifier, with the support
			// address included, instead of a general error.
			SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), req, ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.OTP.IDENTIFIER", true, com.zoho.accounts.internal.util.Util.isClientPortalUser(user), SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN, null, IdentityProvider.ZOHO, supportEmail);
			return null;
		}
		try {
			AuthFactor authFactor = null;
			// An email id yields a factor only if the user has that address; otherwise authFactor
			// stays null and the method ends in the invalid-identifier report.
			if(IAMUtil.isValidEmailId(loginId)) {
				UserEmail ue = user.getEmail(loginId);
				if(ue != null) {
					authFactor = new EmailAuthFactor(resourceObject, user, req, loginId, UserOperation.REAUTH, eLoginId);
				}
			}
			else {
				// The body's mobile field is optional; when present it must be in a valid mobile
				// format and equal the decrypted id, so a body naming 1234 against a URI
				// decrypting to 5678 is rejected with the mismatch message.
				String mobile = resourceObject != null ? (String) resourceObject.get("mobile") : null;
				if(mobile != null && (!IAMUtil.isValidIAMMobileFormat(mobile) || !loginId.equals(mobile))) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.MAILID.MISMATCHING"));
				}
				// Looks up the mobile among the user's records by the decrypted id; no record
				// means no factor.
				UserMobile um = Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), loginId).GET();
				if(um != null) {
					authFactor = new MobileAuthFactor(resourceObject, um, user, eLoginId, req, mode);
				}
			}
			if(authFactor != null) {
				JSONObject eVCID = authFactor.generateForReAuthentication();
				// A null result from the factor gives no success response and falls through to the
				// invalid-identifier report.
				if(eVCID != null) {
					restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.REAUTH_OTP_SENT_SUCCESS.getCode()).setMessage(StatusCode.REAUTH_OTP_SENT_SUCCESS.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.SIGNIN.SUCCESS.OTP.SENT"));
					WriteResourceObject writeRO = new WriteResourceObject(restURI);
					return writeRO.setResourceObject(new DefaultResourceObject(eVCID));
				}
			}
		}
		catch(ICRESTException e) {
			// Errors already built as ICRESTException, such as the mismatch above, pass through;
			// any other exception is logged and replaced by a general error.
			throw e;
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while generating OTP", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
		// Reached when no factor could be built or the factor returned nothing.
		SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), req, ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.OTP.IDENTIFIER", true, com.zoho.accounts.internal.util.Util.isClientPortalUser(user), SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN, null, IdentityProvider.ZOHO, supportEmail);
		return null;
	}

	/** Verifies the OTP and creates a reauthentication session. */
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String emobile, ResourceObject resourceObject) throws ICRESTException {
		HttpServletRequest req = IAMUtil.getCurrentRequest();
		DosControllerUtil.validateReauthRequest(req);
		User user = IAMUtil.getCurrentUser();
		String supportEmail = Util.getSupportEmailId(user);
		String loginId = null;
		try {
			// emobile holds the encrypted login id, which may decrypt to an email as well as a
			// mobile number.
			loginId = com.zoho.accounts.internal.util.CryptoUtil.EARDecrypt("accounts.ear.secret.label", emobile, false);
		} 
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while decrypting mobile request parameter", e);
			SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), req, ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.OTP.IDENTIFIER", true, com.zoho.accounts.internal.util.Util.isClientPortalUser(user), SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN, null, IdentityProvider.ZOHO, supportEmail);
			return null;
		}
		try {
			// Captcha is checked before any factor is built; a null status or HIP_VERIFIED lets
			// verification proceed.
			StatusCode captchaStatus = SigninUtil.checkCaptcha(req, user);
			if(captchaStatus != null && captchaStatus != StatusCode.HIP_VERIFIED) {
				// HIP_REQUIRED maps to the captcha-required message and every other unverified
				// status to the invalid-captcha one; the status itself is passed on as the error
				// status.
				String errMsgI18NKey = captchaStatus == StatusCode.HIP_REQUIRED ? "IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED" : "IAM.SIGNIN.ERROR.CAPTCHA.INVALID";
				SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), req, ICRESTErrorCode.INVALID_FIELD_VALUE, captchaStatus, errMsgI18NKey, true, com.zoho.accounts.internal.util.Util.isClientPortalUser(user), SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN, null, IdentityProvider.ZOHO);
				return null;
			}
			AuthFactor authFactor = null;
			if(IAMUtil.isValidEmailId(loginId)) {
				UserEmail ue = user.getEmail(loginId);
				if(ue != null) {
					authFactor = new EmailAuthFactor(resourceObject, user, req, loginId, UserOperation.REAUTH, emobile);
				}
			}
			else {
				// Unlike create, the body's mobile field is not compared here; the record is
				// fetched through RestProtoUtil.GET and cast to UserMobile.
				UserMobile um = (UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), loginId));
				if(um != null) {
					authFactor = new MobileAuthFactor(resourceObject, um, user, emobile, req, mode);
				}
			}
			if(authFactor != null) {
				// Passes AuthType.primary along with the factor to the session handler, whose JSON
				// result becomes the response body.
				return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(ReauthUtil.verifyAndHandleReauthSession(user, authFactor, com.zoho.accounts.internal.util.AccountsInternalConst.AuthType.primary, req, restURI)));
			}
		}
		catch(ICRESTException e) {
			// As in create, ICRESTException passes through unchanged while other exceptions are
			// logged and turned into a general error.
			throw e;
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while verifying OTP", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
		// Reached when the decrypted id matches no email of the user and no mobile record.
		SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), req, ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.OTP.IDENTIFIER", true, com.zoho.accounts.internal.util.Util.isClientPortalUser(user), SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN, null, IdentityProvider.ZOHO, supportEmail);
		return null;
	}

}
