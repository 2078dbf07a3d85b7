/*
 * Handles the OTP step of secondary sign-in as a REST resource: `create` sends an OTP, and
 * `update` either verifies a submitted code or sends the OTP again. Both methods read the
 * signing-in user from the thread-local "user" slot and decrypt the login id taken from the URI. A
 * valid email that belongs to the user yields an email factor; any other string is looked up as
 * one of the user's mobile numbers. The `mode` field chosen at construction is handed to every
 * mobile factor. When no factor can be built, or no response is produced, both methods end in the
 * captcha-counting invalid-identifier error.
 */
package com.zoho.accounts.internal.signin.secondary;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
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
	 * Passed to every MobileAuthFactor built here; the no-arg constructor leaves it at SMS, so a
	 * handler for another MFA preference has to be built with the second constructor.
	 */
	private AccountsConstants.MFAPreference mode = AccountsConstants.MFAPreference.SMS;
	
	public OTPSecAuthResource() {
		// default constructor
	}

	public OTPSecAuthResource(AccountsConstants.MFAPreference mode) {
		super();
		this.mode = mode;
	}

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {

		// The URI identifier is the encrypted login id; the encrypted form is kept as well because
		// both factor types take it alongside the decrypted value.
		String eloginid = String.valueOf(restURI.getResourceIdentifer());
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		// The user is dereferenced below without a null check, so it must already be stored in the
		// thread-local before this handler runs.
		User user = (User) ThreadLocalObjects.getThreadLocal("user");
		String loginid;
		try {
			// A failed decryption is reported as an invalid OTP identifier through the same
			// captcha-counting helper used for unknown identifiers, not as a general error.
			loginid = CryptoUtil.EARDecrypt("accounts.ear.secret.label", eloginid, false);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while decrypting loginid request parameter", e);
			SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.OTP.IDENTIFIER",  true, Util.isClientPortalUser(user), com.adventnet.iam.internal.Util.getIDP(request));
			return null;
		}
		try {
			AuthFactor factor = null;
			// An email only counts if it is one of this user's own addresses; an unknown email
			// leaves the factor null and falls to the invalid-identifier error at the end.
			if(IAMUtil.isValidEmailId(loginid)) {
				UserEmail userEmail = user.getEmail(loginid);
				if(userEmail != null) {
					factor = new EmailAuthFactor(resourceObject, user, request, loginid, null, eloginid);
				}
			}
			else {
				// Any string that is not a valid email is treated as a mobile number and fetched
				// under the user's zaid and zuid.
				AccountsProto.Account.User.UserMobile um = Accounts.getUserMobileURI(user.getZaid(),
					user.getZuid(), loginid).GET();
				if(um != null) {
					factor = new MobileAuthFactor(resourceObject, um, user, eloginid, request, mode);
					// The captcha check runs after the factor is built but before any OTP is
					// generated; "is_resend" true selects the resend SMS use case, and false or
					// absent selects the first-send one.
					MobileNoValidator.getInstance(um.getCountryCode(), um.getMobile(),
						resourceObject.getBoolean("is_resend")
							? AccountsInternalConst.MobileSMSUseCase.mfa_signin_resend
							: AccountsInternalConst.MobileSMSUseCase.mfa_signin, request, user).doCaptchaCheck(request,
							request.getParameter("cdigest"),
							request.getParameter("captcha"));
				}
			}
			if(factor != null) {
				IAMStatusCode.StatusCode scode = IAMStatusCode.StatusCode.SIGNIN_OTP_SENT_SUCCESS;
				// A null response is not returned; it drops through to the invalid-identifier
				// error below.
				JSONObject evcid = SigninUtil.generateSecondaryAuthResponse(factor, user, scode);
				if(evcid != null) {
					restURI.getRESTRepresentation().addCustomProperty("code", scode.getCode()).setMessage(scode.getMessage())
							.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.SIGNIN.SUCCESS.OTP.SENT"));
					// Only a masked form of the identifier is written to the log.
					LOGGER.log(Level.INFO, "OTP has been sent to the {0}", new Object[] { SigninUtil.getMorphedIdentifier(loginid) });
					return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(evcid));
				}
			}
		}
		catch(ICRESTException ex) {
			// For captcha-required or invalid-captcha errors, a fresh captcha digest is attached
			// as "cdigest" so the client can show a new challenge. If generating that captcha
			// fails, the IAMException is converted instead. All other REST errors are rethrown
			// unchanged.
			if(ex.getCustomErrorCode().equals(IAMStatusCode.StatusCode.HIP_REQUIRED.getCode()) || ex.getCustomErrorCode().equals(IAMStatusCode.StatusCode.INVALID_HIP.getCode())) {
				try {
					throw ex.addCustomData("cdigest", com.adventnet.iam.internal.Util.AUTHAPI.generateCAPTCHA(AccountsInternalConst.CaptchaUsecases.sms.getLevel()));
				} catch (IAMException e) {
					throw Util.getICRESTException(e);
				}
			}
			throw ex;
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while generating OTP", e);
			// Error codes are mapped in this order: the mobile validator's own mapping first, then
			// AS115 (mail limit), then MFA101 (MFA mode not allowed). An IAMException that matches
			// none of these falls through to the general error.
			if(e instanceof IAMException) {
				IAMException.IAMErrorCode errorCode = ((IAMException) e).getErrorCodeObj();
				ICRESTException ie = MobileNoValidator.getICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE, errorCode);
				if (ie != null) {
					throw ie;
				}
				else if (errorCode == IAMException.IAMErrorCode.AS115) {
					//mail count exceeded
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(
							((IAMException) e).getErrorCodeObj().getErrorCode()).setCustomErrorMessage(((IAMException) e).getErrorCodeObj().getDescription())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.MAIL.SEND.LIMIT.EXCEEDED"));
				}
				else if(errorCode == IAMException.IAMErrorCode.MFA101) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
								.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_MFA_MODE.getCode())
								.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_MFA_MODE.getMessage())
								.addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.MODE.NOT.ALLOWED")) ;
				}
			}

			// Every other failure, including unmapped IAMException codes, becomes ERROR_IN_PROCESS
			// with the generic localized message.
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
		// Reached when no factor was built or the response was null.
		SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.OTP.IDENTIFIER",  true, Util.isClientPortalUser(user), com.adventnet.iam.internal.Util.getIDP(request));
		return null;
	}
	
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String eloginid, ResourceObject resourceObject) throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		User user = (User) ThreadLocalObjects.getThreadLocal("user");
		try {
			String loginid = CryptoUtil.EARDecrypt("accounts.ear.secret.label", eloginid, false);
			AuthFactor factor = null;
			if(IAMUtil.isValidEmailId(loginid)) {
				UserEmail userEmail = user.getEmail(loginid);
				if(userEmail != null) {
					factor = new EmailAuthFactor(resourceObject, user, request, loginid, null, eloginid);
				}
			}
			else {
				AccountsProto.Account.User.UserMobile um = (AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(),
					user.getZuid(), loginid));
				if(um != null) {
					factor = new MobileAuthFactor(resourceObject, um, user, eloginid, request, mode);
				}
			}
			if(factor != null) {
				if(resourceObject.has("code")) {
					// A null result or HIP_VERIFIED lets verification proceed. HIP_REQUIRED uses
					// the captcha-required message, and any other status uses the captcha-invalid
					// one.
					IAMStatusCode.StatusCode code = SigninUtil.checkCaptcha(request, user);
					
					if(code != null && code != IAMStatusCode.StatusCode.HIP_VERIFIED) {
						String i18nKey = (code == IAMStatusCode.StatusCode.HIP_REQUIRED) 
							? "IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED" : "IAM.SIGNIN.ERROR.CAPTCHA.INVALID"; 
						SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_FIELD_VALUE, code, i18nKey,  true, Util.isClientPortalUser(user), com.adventnet.iam.internal.Util.getIDP(request));
						return null;
					}
					// Verification and session handling run with the mfa auth type, and their
					// result becomes the response body.
					return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(SigninUtil.verifyAndHandleNewSession(user,
							AccountsInternalConst.AuthType.mfa, factor, IAMUtil.getCurrentRequest(), restURI)));
				}
				else {
					// Without a code, the OTP is sent again and the same success response as
					// `create` is returned.
					IAMStatusCode.StatusCode scode = IAMStatusCode.StatusCode.SIGNIN_OTP_SENT_SUCCESS;
					JSONObject evcid = SigninUtil.generateSecondaryAuthResponse(factor, user, scode);
					if(evcid != null) {
						restURI.getRESTRepresentation().addCustomProperty("code", scode.getCode()).setMessage(scode.getMessage())
								.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.SIGNIN.SUCCESS.OTP.SENT"));
						return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(evcid));
					}
				}
			}
		}
		catch(ICRESTException e) {
			// Rethrown as is, so captcha and other REST errors raised inside the try keep their
			// codes instead of being turned into a general error.
			throw e;
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while verifying OTP", e);
			// MFA101 is the only IAMException code mapped specially here; everything else becomes
			// ERROR_IN_PROCESS.
			if(e instanceof IAMException && IAMException.IAMErrorCode.MFA101 == ((IAMException) e).getErrorCodeObj()) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
						.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_MFA_MODE.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_MFA_MODE.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.MODE.NOT.ALLOWED")) ;
			}

			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
		// Reached when no email or mobile factor matched, or when a resend produced no response.
		SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request,  ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.OTP.IDENTIFIER",  true, Util.isClientPortalUser(user), com.adventnet.iam.internal.Util.getIDP(request));
		return null;
	}
}
