/*
 * Handles push-based secondary sign-in against a registered device identified by an encrypted
 * token in the URI. `create` validates the device, builds a factor using the "devicepref"
 * preference, sends the push and returns the generated response. `update` verifies the device
 * factor and starts the session. Both methods put the token on the request as "mdigest" before
 * calling the sign-in helpers. A configuration flag tags push responses and blocks verification
 * entirely. A device that fails validation ends in the invalid-device error.
 */
package com.zoho.accounts.internal.signin.secondary;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.DeviceAuthFactor;
import com.zoho.accounts.internal.signin.factors.OneAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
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

public class OneAuthSecResource extends ICRESTResourceHandler{

	private static final Logger LOGGER = Logger.getLogger(OneAuthSecResource.class.getName());
	
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		// The encrypted token is passed unchanged both to device validation and to the "mdigest"
		// request attribute.
		String edeviceToken = String.valueOf(restURI.getResourceIdentifer());
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		User user = (User) ThreadLocalObjects.getThreadLocal("user");
		LOGGER.log(Level.INFO, "Oneauth V1 Push is used by this User Zuid {0}", new Object[] {user.getZuid()});
		try {
			AccountsProto.Account.User.UserDevice device = DeviceAuthFactor.validateAndGetUserDevice(request, user, edeviceToken);
			if(device != null) {
				// A missing "devicepref" becomes the string "null", which MFAPreference.valueOf
				// rejects with IllegalArgumentException; the generic catch then turns this into
				// ERROR_IN_PROCESS.
				String devicePref = String.valueOf(resourceObject.get("devicepref"));
				OneAuthFactor factor = new OneAuthFactor(resourceObject, device,
						AccountsConstants.MFAPreference.valueOf(devicePref), user, request);
				// The token is exposed on the request before the response is generated, so it is
				// available to the sign-in helper calls that follow.
				request.setAttribute("mdigest", edeviceToken);
				IAMStatusCode.StatusCode code  = IAMStatusCode.StatusCode.SIGNIN_PUSH_SENT_SUCCESS;
				JSONObject data = SigninUtil.generateSecondaryAuthResponse(factor, user, code);
				// The flag is read from configuration on every request. When it is set, the
				// response carries "blockversion" true and the update-app text replaces the
				// push-sent message, while the status code still reports the push as sent.
				boolean isBlockingEnabled = (Boolean) AccountsConfiguration.getConfigurationTyped("oneauthv1.offlinetotp.disable", true);//NO I18N 
				if(isBlockingEnabled) {
					data.put("blockversion", true);//NO I18N
				}
				if(data != null) {
					restURI.getRESTRepresentation().addCustomProperty("code", code.getCode()).setMessage(code.getMessage())
							.addCustomProperty("localized_message",
									isBlockingEnabled ? I18NUtil.getMessage("IAM.ONEAUTH.ERROR.UPDATE.APP.VERSION") :
									Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.SIGNIN.SUCCESS.PUSH.SENT"));
					return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(data));
				}
			}
		}
		catch(IAMException ex) {
			LOGGER.log(Level.WARNING, "IAMException while generating device push", ex);
			// IAMExceptions with a known status code become INVALID_IDENTIFIER with a
			// policy-specific localized key; those without one become ERROR_IN_PROCESS.
			IAMStatusCode.StatusCode code = IAMStatusCode.getStatusCode(ex);
			if(code != null) { 
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
						.setCustomErrorCode(code.getCode())
						.setCustomErrorMessage(code.getMessage())
						.addCustomData("localized_message", Util.getI18NMsg(IAMUtil.getCurrentRequest(), 
								SigninUtil.getI18NKeyForPolicyErrors(code, user)));   // localised message
			}

			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage())
					.addCustomData("localized_message", Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.ERROR.GENERAL"));

		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while generating device push", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage())
					.addCustomData("localized_message", Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.ERROR.GENERAL"));

		}
		// Reached when device validation returns null or no response data was produced.
		SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.EDEVICE", false, com.zoho.accounts.internal.util.Util.isClientPortalUser(user), Util.getIDP(request));
		return null;
	}
	
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String edeviceToken, ResourceObject resourceObject) throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		User user = (User) ThreadLocalObjects.getThreadLocal("user");
		try { 
			// "devicepref" is read before the flag check, but it is only converted to the enum
			// once the flag is off and a device was found.
			String devicePref = String.valueOf(resourceObject.get("devicepref"));
			AccountsProto.Account.User.UserDevice device = DeviceAuthFactor.validateAndGetUserDevice(request, user, edeviceToken);
			// The flag is checked after device validation. When set, every verification is refused
			// with APP_UPDATE_REQUIRED under NO_PERMISSION, and that exception passes through the
			// first catch unchanged.
			boolean isDisable = (Boolean) AccountsConfiguration.getConfigurationTyped("oneauthv1.offlinetotp.disable", true);//NO I18N 

			if(isDisable) {
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION )
						.setCustomErrorCode(IAMStatusCode.StatusCode.APP_UPDATE_REQUIRED.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.APP_UPDATE_REQUIRED.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.UPDATE.APP.VERSION"));//NO I18N 
			}

			if(device != null) {
				OneAuthFactor factor = new OneAuthFactor(resourceObject, device, 
						AccountsConstants.MFAPreference.valueOf(devicePref), user, request);
				request.setAttribute("mdigest", edeviceToken);
				// Verification and session creation run with the mfa auth type, and their result
				// is returned as the response body.
				return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(SigninUtil.verifyAndHandleNewSession(user,
						AccountsInternalConst.AuthType.mfa, factor, IAMUtil.getCurrentRequest(), restURI)));
			}
		}
		catch(ICRESTException ex) {
			throw ex;
		}
		catch(Exception e) {
			// Any non-REST failure, including a bad "devicepref" value, is logged and reported as
			// ERROR_IN_PROCESS.
			LOGGER.log(Level.WARNING, "Exception while verifing Device", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage())
					.addCustomData("localized_message", Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.ERROR.GENERAL"));
		}
		// Reached only when the flag is off and device validation returned null.
		SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request,  ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.EDEVICE", false, com.zoho.accounts.internal.util.Util.isClientPortalUser(user), Util.getIDP(request));
		return null; 
	}
}
