/*
 * Handles device-based primary sign-in over REST, keyed by an encrypted device token. create
 * decrypts that token, finds the user's registered device by the permalink computed from it, and
 * has DeviceAuthFactor start a primary authentication, returning its data with a push-sent status.
 * update checks a primary temp token from the Z-Authorization header for every preference except
 * totp, resolves the device the same way and passes the factor to
 * SigninUtil.verifyAndHandleNewSession to complete sign-in. Both methods take the request and user
 * from the current thread and store the encrypted token as request attribute "mdigest" before the
 * factor runs.
 */
package com.zoho.accounts.internal.signin.primary;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AuthHeaderManager;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.DeviceAuthFactor;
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
import com.zoho.accounts.webclient.authorization.SecondaryFactorAuthorization;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class DeviceAuthResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(DeviceAuthResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		// String.valueOf means a missing identifier reaches EARDecrypt as the text "null" rather
		// than as a null reference.
		String edeviceToken = String.valueOf(restURI.getResourceIdentifer());
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		// The user comes from the thread-local "user" and is dereferenced on every error path, so
		// it must be set before this handler runs.
		User user = (User) ThreadLocalObjects.getThreadLocal("user");
		String deviceToken = null;
		
		try {
			deviceToken = CryptoUtil.EARDecrypt("accounts.ear.secret.label", edeviceToken, true);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while decrypting device token request parameter", e);
			// Counts the failed attempt toward captcha and raises INVALID_INPUT with the
			// invalid-edevice message; the return below ends the method only if that call does not
			// throw.
			SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(),
					request,ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT,
					"IAM.SIGNIN.ERROR.INVALID.EDEVICE",false,Util.isClientPortalUser(user));
			return null;
		}
		
		try {
			// The device record is addressed by the permalink computed from the decrypted token,
			// not by the token itself; a null result means no match and falls through to the error
			// at the end.
			AccountsProto.Account.User.UserDevice device = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(),
					AccountsUtil.computeAutoPermaLink(deviceToken)).GET();
			if (device != null) {
				// Enum.valueOf throws IllegalArgumentException for an unknown or missing
				// preference ("null"), which the catch below turns into a general error.
				String devicePref = String.valueOf(resourceObject.get("devicepref"));
				DeviceAuthFactor factor = new DeviceAuthFactor(resourceObject, device,
						AccountsInternalConst.DevicePrefOption.valueOf(devicePref), user, request);
				// The encrypted token, not the decrypted one, is stored under "mdigest" before the
				// push is generated.
				request.setAttribute("mdigest", edeviceToken);
				JSONObject data = factor.generateForPrimaryAuthentication();
				// A null result from the factor is treated like an unknown device and reaches the
				// invalid-input error after the try.
				if (data != null) {
					restURI.getRESTRepresentation()
							.addCustomProperty("code", IAMStatusCode.StatusCode.SIGNIN_PUSH_SENT_SUCCESS.getCode())
							.setMessage(IAMStatusCode.StatusCode.SIGNIN_PUSH_SENT_SUCCESS.getMessage()).addCustomProperty("localized_message",com.adventnet.iam.internal.Util.getI18NMsg(IAMUtil.getCurrentRequest(),"IAM.SIGNIN.SUCCESS.PUSH.SENT"));
					return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(data));
				}
			}
		} catch (Exception e) {
			// Any exception in this block, including an ICRESTException raised by the factor, is
			// replaced by GENERAL_ERROR with the ERROR_IN_PROCESS code. update instead rethrows
			// ICRESTException unchanged.
			LOGGER.log(Level.WARNING, "Exception while generating device push", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage())
					.addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.ERROR.GENERAL"));
		}
		SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(),
				request, ICRESTErrorCode.INVALID_IDENTIFIER,
				IAMStatusCode.StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.EDEVICE",false,Util.isClientPortalUser(user));
		return null;
	}

	@Override
	public WriteResourceObject update(ICRESTUri restURI, String edeviceToken, ResourceObject resourceObject)
			throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		User user = (User) ThreadLocalObjects.getThreadLocal("user");
		// Becomes true only when the header path below yields temp token details that contain
		// "device_auth".
		boolean isValidTempToken = false; 
		
		// This value is parsed as an enum at both preference checks; an unknown name throws
		// IllegalArgumentException outside any try and escapes update directly.
		final String devicePref = String.valueOf(resourceObject.get("devicepref"));
		AuthHeader authHeader;
		// Every preference except totp needs a Z-Authorization header. It must carry a primary
		// temp token whose details include "device_auth". A totp request skips this check.
		if (!AccountsInternalConst.DevicePrefOption.totp.equals(AccountsInternalConst.DevicePrefOption.valueOf(devicePref)) && IAMUtil.isValid(request.getHeader("Z-Authorization"))) {
			authHeader = AuthHeaderManager.initFromAuthorizationHeaderForAPI(request);
			if (authHeader != null) {
				String token = authHeader.getAuthtoken();
				if (IAMUtil.isValid(token)) {
					JSONObject details = null;
					try {
						// The token is the one create handed out, a JWE TempAuthToken or the older
						// EAR-encrypted temp token, read as generateForPrimaryAuthentication reads it.
						// Decryption and temp token validation failures share the same error path.
						if (SecondaryFactorAuthorization.validateTokenAndSetThreadLocal(user, AccountsConstants.TokenType.primary, token) != null) {
							details = CSPersistenceAPIImpl.getTempTokenDetailFromThreadLocal();
						}
					} catch (Exception e) {
						LOGGER.log(Level.WARNING,"Exception while decrypting device token request parameter", e);
						SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request,ICRESTErrorCode.INVALID_IDENTIFIER,IAMStatusCode.StatusCode.INVALID_INPUT,
						"IAM.SIGNIN.ERROR.INVALID.EDEVICE", false, Util.isClientPortalUser(user));
						return null;
					}
					// A token that validates but whose details lack "device_auth" leaves the flag
					// false and is rejected below.
					if (details != null && details.has("device_auth")) {
						isValidTempToken = true;
					}
				}
			}
		}
		// Example: devicepref "totp" skips this check entirely, while "push" sent without a
		// Z-Authorization header fails here with INVALID_AUTHTOKEN and INVALID_TOKEN.
		if (!isValidTempToken && !AccountsInternalConst.DevicePrefOption.totp.equals(AccountsInternalConst.DevicePrefOption.valueOf(devicePref))) {
			SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request,ICRESTErrorCode.INVALID_AUTHTOKEN,IAMStatusCode.StatusCode.INVALID_TOKEN,
					"IAM.SIGNIN.ERROR.INVALID.TEMP.TOKEN", false, Util.isClientPortalUser(user));
			return null;
		}
		String deviceToken =null;
		try {
			// The device identifier is decrypted only after the temp token check, so a request
			// with a bad token is rejected before its device token is examined.
			deviceToken = CryptoUtil.EARDecrypt("accounts.ear.secret.label", edeviceToken, true);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while decrypting mobile request paramenter", e);
			SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(),
					request, ICRESTErrorCode.INVALID_IDENTIFIER,IAMStatusCode.StatusCode.INVALID_INPUT, 
					"IAM.SIGNIN.ERROR.INVALID.EDEVICE",false,Util.isClientPortalUser(user));
			return null;
		}
		
		try {
			AccountsProto.Account.User.UserDevice device = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(),
					AccountsUtil.computeAutoPermaLink(deviceToken)).GET();
			if (device != null) {
				request.setAttribute("mdigest", edeviceToken);
				DeviceAuthFactor factor = new DeviceAuthFactor(resourceObject, device,
						AccountsInternalConst.DevicePrefOption.valueOf(devicePref), user, request);
				// The JSON that verifyAndHandleNewSession returns for the verified factor becomes
				// the response body.
				return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(
						SigninUtil.verifyAndHandleNewSession(user, AccountsInternalConst.AuthType.primary, factor, request, restURI)));
			}
		}catch(ICRESTException ex) {
			// Rethrown so that errors raised during verification keep their own codes instead of
			// being wrapped as GENERAL_ERROR.
			throw ex;
		}
		 catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while verifing device", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage())
					.addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.ERROR.GENERAL"));
		}
		// Reached only when no device matches the permalink of the decrypted token.
		SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(),
				request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT,
				"IAM.SIGNIN.ERROR.INVALID.EDEVICE", false,Util.isClientPortalUser(user));
		return null;
	}

}
