/*
 * Handles the OneAuth device step of a second-factor sign-in in two calls. create decrypts the
 * device token taken from the URI and loads that user's device. It then asks a OneAuthFactor to
 * send a push and returns the generated code object. update decrypts the same token, rebuilds the
 * factor and has SigninUtil verify it and set up the new session. Both methods read the user from
 * the thread-local "user" and the current request, and both store the still-encrypted token in the
 * request attribute "mdigest" before the factor runs. A token that cannot be decrypted, or one
 * that matches no device, is reported through SigninUtil.incrementCaptchaAndThrowError with
 * INVALID_IDENTIFIER.
 */
package com.zoho.accounts.internal.signin.secondary;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.OneAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class OneAuthSecResource extends ICRESTResourceHandler {
	
	private static final Logger LOGGER = Logger.getLogger(OneAuthSecResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {

		// The resource identifier is the encrypted device token; String.valueOf always yields
		// text, so even a missing identifier reaches the decryption step below.
		String edeviceToken = String.valueOf((Object) restURI.getResourceIdentifer());

		User user = null;
		HttpServletRequest req = IAMUtil.getCurrentRequest();
		user = (User) ThreadLocalObjects.getThreadLocal("user");
		String deviceToken = null;
		try {
			// Decrypts with the key under the label "accounts.ear.secret.label"; a failure here is
			// reported as INVALID_INPUT through incrementCaptchaAndThrowError, the same path as an
			// unknown device, rather than as a server error.
			deviceToken = CryptoUtil.EARDecrypt("accounts.ear.secret.label", edeviceToken, true);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception while decrypting mobile request parameter",e);
			SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), req, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.EDEVICE",false,Util.isClientPortalUser(user));
			return null;
		}
		try {
			// The device is looked up by the permalink computed from the decrypted token, under
			// the current user's zaid and zuid, so only that user's devices can match.
			AccountsProto.Account.User.UserDevice device = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), AccountsUtil.computeAutoPermaLink(deviceToken)).GET();

			if (device != null) {
				// devicepref must name an MFAPreference constant; an absent value becomes the text
				// "null", valueOf throws IllegalArgumentException, and the generic catch below
				// turns that into ERROR_IN_PROCESS.
				String devicepref = String.valueOf((Object) resourceObject.get("devicepref"));
				OneAuthFactor factor = new OneAuthFactor(resourceObject,device,AccountsConstants.MFAPreference.valueOf(devicepref),user,req);
				req.setAttribute("mdigest", edeviceToken);
				// The AuthToken held in the thread-local "token" is handed to the factor when it
				// generates the push.
				AccountsProto.Account.User.AuthToken fat = (AccountsProto.Account.User.AuthToken) ThreadLocalObjects.getThreadLocal("token");
				JSONObject pushCode = factor.generateForSecondaryAuthentication(fat);
				// A null push code leaves both if blocks and reaches the INVALID_IDENTIFIER error
				// at the end, the same outcome as a missing device.
				if(pushCode != null ) {
					// On success the response carries the SIGNIN_PUSH_SENT_SUCCESS code and
					// message plus a localized message, and the body is the JSON returned by the
					// factor.
					restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.SIGNIN_PUSH_SENT_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.SIGNIN_PUSH_SENT_SUCCESS.getMessage()).addCustomProperty("localized_message",com.adventnet.iam.internal.Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.SIGNIN.SUCCESS.PUSH.SENT"));
					return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(pushCode));
				}
			} 
		} catch (IAMException ex) {
			LOGGER.log(Level.WARNING,"IAMException while generating device push",ex);
			// When the IAMException maps to a status code, that code and a policy-specific
			// localized message are returned under INVALID_IDENTIFIER; otherwise the generic
			// ERROR_IN_PROCESS response is thrown.
			IAMStatusCode.StatusCode code1 = IAMStatusCode.getStatusCode(ex);
			if(code1!=null) {
				throw (new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)).setCustomErrorCode(code1.getCode()).setCustomErrorMessage(code1.getMessage()).addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(IAMUtil.getCurrentRequest(), SigninUtil.getI18NKeyForPolicyErrors(code1 , user)));
			}
			throw (new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.ERROR.GENERAL"));
		} catch (Exception e) {
			// Any other exception, including an ICRESTException raised inside the try block, is
			// logged and replaced by the generic ERROR_IN_PROCESS error.
			LOGGER.log(Level.WARNING,"Exception while generating device push",e);
			throw (new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage())
			.addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.ERROR.GENERAL"));
		}
		// Reached when no device matched the token or the factor produced no push code.
		SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), req, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.EDEVICE",false,Util.isClientPortalUser(user));
		return null;
	}


	/**
	 * Second step of the device flow: the encrypted token arrives as the path identifier, and the
	 * response body is whatever verifyAndHandleNewSession returns for AuthType.mfa.
	 */
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String edeviceToken, ResourceObject resourceObject) throws ICRESTException {
		User user = null;
		HttpServletRequest req = IAMUtil.getCurrentRequest();
		user = (User) ThreadLocalObjects.getThreadLocal("user");
		String deviceToken = null;
		try {
			deviceToken = CryptoUtil.EARDecrypt("accounts.ear.secret.label", edeviceToken, true);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception while decrypting mobile request parameter",e);
			SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), req, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.EDEVICE",false,Util.isClientPortalUser(user));
			return null;
		}
		try {
			// devicepref is read before the device lookup here, but it is only converted to an
			// MFAPreference once a device is found.
			String devicepref = String.valueOf((Object) resourceObject.get("devicepref"));
			AccountsProto.Account.User.UserDevice device = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), AccountsUtil.computeAutoPermaLink(deviceToken)).GET();
			if(device != null) {
				OneAuthFactor factor = new OneAuthFactor(resourceObject,device,AccountsConstants.MFAPreference.valueOf(devicepref),user,req);
				req.setAttribute("mdigest", edeviceToken);
				// verifyAndHandleNewSession checks the factor and handles the new session; its
				// returned object becomes the response body.
				return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(SigninUtil.verifyAndHandleNewSession(user, AccountsInternalConst.AuthType.mfa,factor,IAMUtil.getCurrentRequest(),restURI)));
			}
		} catch (ICRESTException ex) {
			throw ex;
		}catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception while verifing Device",e);
			throw (new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.ERROR.GENERAL"));
		}
		// Reached only when no device matches the decrypted token.
		SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), req, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.EDEVICE",false,Util.isClientPortalUser(user));
		return null;
	}
}
