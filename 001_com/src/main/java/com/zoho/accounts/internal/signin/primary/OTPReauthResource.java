/*
 * Handles OTP re-authentication for the signed-in user in two steps: create sends a one-time code,
 * and update checks it. Both steps decrypt the login identifier sent in the request. If the
 * identifier is an email address the user owns, they use an email factor; otherwise they use a
 * mobile factor when the user has a matching mobile record. The chosen factor does the sending or
 * the verifying, and this class only maps its result onto the REST response. An identifier that
 * fails to decrypt or matches no factor is reported through
 * SigninUtil.incrementCaptchaAndThrowError with the web-relogin failure type.
 */
package com.zoho.accounts.internal.signin.primary;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.DosControllerUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.AuthFactor;
import com.zoho.accounts.internal.signin.factors.EmailAuthFactor;
import com.zoho.accounts.internal.signin.factors.MobileAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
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

public class OTPReauthResource extends ICRESTResourceHandler {
	
	private static final Logger LOGGER = Logger.getLogger(OTPReauthResource.class.getName());
	
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		// Runs the reauth request check before any decryption or lookup, so it applies to every
		// call, including calls with bad identifiers.
		DosControllerUtil.validateReauthRequest(request);
		User user = IAMUtil.getCurrentUser();
        // Read up front because each invalid-identifier report below passes it along.
        String supportEmail = Util.getSupportEmailId(user);
		String eLoginId = String.valueOf(restURI.getResourceIdentifer());
		String loginId = null;
		try {
			// Decrypts with the EAR key under the named label, passing the false flag as is. Any
			// exception here counts as a bad identifier, not a server error.
			loginId = CryptoUtil.EARDecrypt("accounts.ear.secret.label", eLoginId, false);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while decrypting mobile request parameter",e);
			// Reports the failure and bumps the captcha counter for this user. The return below is
			// reached only if this call does not throw.
			SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT,"IAM.SIGNIN.ERROR.INVALID.OTP.IDENTIFIER",true,com.zoho.accounts.internal.util.Util.isClientPortalUser(user), AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN,supportEmail);
			return null;
		}
		
		try {
			AuthFactor authFactor = null;
			// An email-shaped id must also belong to this user. If getEmail returns null,
			// authFactor stays null and the request ends in the invalid-identifier error below, so
			// no code goes to an address the user does not own.
			if (IAMUtil.isValidEmailId(loginId)) {
				UserEmail uemail = user.getEmail(loginId);
				if (uemail != null)
					authFactor = new EmailAuthFactor(resourceObject, user, request, loginId);
			} else {
				// Any id not shaped like an email is treated as a mobile number and looked up
				// under the user's account ids. A missing record leaves authFactor null.
				AccountsProto.Account.User.UserMobile um = Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), loginId).GET();
				if (um != null) {
					authFactor = new MobileAuthFactor(resourceObject, um, user, request);
				}
			}
			if (authFactor != null) {
				// A null response from the factor is handled like a missing factor: control falls
				// through to the invalid-identifier error.
				JSONObject responseobj = authFactor.generateForReAuthentication();
				if(responseobj != null)
				{
					 // Puts the success code, message and localized message on the response
					 // envelope, while the factor's JSON becomes the resource body.
					 restURI.getRESTRepresentation()
							 .addCustomProperty("code", IAMStatusCode.StatusCode.REAUTH_OTP_SENT_SUCCESS.getCode())
							 .setMessage(IAMStatusCode.StatusCode.REAUTH_OTP_SENT_SUCCESS.getMessage())
							 .addCustomProperty("localized_message",I18NUtil.getMessage("IAM.SIGNIN.SUCCESS.OTP.SENT"));
					 return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(responseobj));
				}
			}
		}catch (Exception e) {
			// Any exception from the lookup or from sending, whatever its type, is logged and
			// replaced by a generic ERROR_IN_PROCESS error, so the caller never sees the
			// underlying cause.
			LOGGER.log(Level.WARNING, "Exception while generating OTP",e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
		// Reached when no factor matched the identifier or the factor returned no response.
		SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT,"IAM.SIGNIN.ERROR.INVALID.OTP.IDENTIFIER",true,com.zoho.accounts.internal.util.Util.isClientPortalUser(user), AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN,supportEmail);
		return null;		
	}
	
	
	@Override
	public WriteResourceObject update(ICRESTUri restURI,String emobile, ResourceObject resourceObject)
			throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		DosControllerUtil.validateReauthRequest(request);
		User user = IAMUtil.getCurrentUser();
        String supportEmail = Util.getSupportEmailId(user);
        String loginId = null;
		try {
			loginId = CryptoUtil.EARDecrypt("accounts.ear.secret.label", emobile, false);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while decrypting mobile request parameter",e);
			SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT,"IAM.SIGNIN.ERROR.INVALID.OTP.IDENTIFIER",true,com.zoho.accounts.internal.util.Util.isClientPortalUser(user), AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN,supportEmail);
			return null;
		}
		try {
			// Checks the captcha before building any factor, so a request that needs or fails a
			// captcha is rejected before the code is checked. Only a null status lets the request
			// continue.
			IAMStatusCode.StatusCode emailverification = SigninUtil.checkCaptcha(request, user);
			if (emailverification != null) {
				// HIP_REQUIRED maps to the captcha-required message, and any other non-null status
				// maps to captcha-invalid. Unlike the other reports in this class, this one passes
				// no support email.
				String i18nkey = emailverification == IAMStatusCode.StatusCode.HIP_REQUIRED ? "IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED" : "IAM.SIGNIN.ERROR.CAPTCHA.INVALID";
				SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request,ICRESTErrorCode.INVALID_FIELD_VALUE, emailverification, i18nkey ,true,com.zoho.accounts.internal.util.Util.isClientPortalUser(user), AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN);
				return null;
			}
			AuthFactor authFactor = null;
			if (IAMUtil.isValidEmailId(loginId)) {
				UserEmail uemail = user.getEmail(loginId);
				if (uemail != null)
					authFactor = new EmailAuthFactor(resourceObject, user, request, loginId);
			} else {
				// Same mobile lookup as in create, done through RestProtoUtil.GET and a cast to
				// UserMobile.
				AccountsProto.Account.User.UserMobile um = (AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), loginId));
				if (um != null) {
					authFactor = new MobileAuthFactor(resourceObject, um, user, request);
				}
			}
			if (authFactor != null) {
				// ReauthUtil verifies the code through the factor with the primary auth type and
				// handles the reauth session. Its result becomes the response body.
				return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(com.zoho.accounts.internal.reauth.ReauthUtil.verifyAndHandleReauthSession(user, authFactor, AccountsInternalConst.AuthType.primary, request,restURI)));
			}
		} catch (ICRESTException e) {
			// Rethrows REST errors unchanged, including the captcha error above, so their specific
			// codes reach the client. Only other exceptions become the generic error.
			throw e;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while verifying OTP",e);	
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
		SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT,"IAM.SIGNIN.ERROR.INVALID.OTP.IDENTIFIER",true,com.zoho.accounts.internal.util.Util.isClientPortalUser(user), AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN,supportEmail);
		// Reached only if the error call above returns instead of throwing.
		return null;
	}

}
