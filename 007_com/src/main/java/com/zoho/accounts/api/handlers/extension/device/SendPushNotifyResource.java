/*
 * Starts and restarts a push-based device authentication for an extension. Both methods decrypt
 * the device token from the parent path segment, load that device for the current user, and send
 * the push through a device auth factor. create first enforces an optional limit on one-time
 * extension tokens. It then looks up the third-party secret named by `app_id` and issues a
 * temporary auth token. That token is placed in a thread-local, as a JWT object or as a persisted
 * auth token, before the push is sent. The encrypted token is returned to the caller. update sends
 * the push again after validating existing extension auth data and issues no new token. Both map
 * failures to REST errors, and a missing device gives invalid input.
 */
package com.zoho.accounts.api.handlers.extension.device;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.jwt.JSONWebEncryption;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.TempAuthToken;
import com.zoho.accounts.internal.signin.factors.DeviceAuthFactor;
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
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class SendPushNotifyResource extends ICRESTResourceHandler
{
	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(SendPushNotifyResource.class.getName());
	

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		// The parent identifier is the encrypted device token; this encrypted form is also stored
		// later as the `mdigest` request attribute.
		String edeviceToken = String.valueOf((Object) restURI.getParentIdentifier());
		String deviceToken;
		try {
			// Any decryption failure is reported as invalid input rather than a general error.
			deviceToken = CryptoUtil.EARDecrypt("accounts.ear.secret.label", edeviceToken, false);
		} catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while decrypting device Token", e);
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage());
		}
		JSONObject json;
		try {
			User user = IAMUtil.getCurrentUser();
			// The device is looked up by a permalink computed from the decrypted token, not by the
			// raw token.
			AccountsProto.Account.User.UserDevice device = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), AccountsUtil.computeAutoPermaLink(deviceToken)).GET();
			if(device != null) {
				// The token-count limit applies only when the JWT cache option is off.
				if(!AccountsConfiguration.ENABLE_MFA_AUTH_TOKEN_TO_JWT_CACHE.toBooleanValue()) {
					// Counts this user's extension-type tokens that are marked one-time.
					long authTokenCount = Accounts.getAuthTokenURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(
							new Criteria(Accounts.RESOURCE.AUTHTOKEN.TOKEN_TYPE, AccountsConstants.TokenType.extension).and(
							new Criteria(Accounts.RESOURCE.AUTHTOKEN.IS_ONE_TIME_TOKEN, true))).build().COUNT();
					// Default limit 10 with a strict comparison: a count of 10 still passes and 11
					// is rejected. The count is taken before this request's token exists.
					if(authTokenCount > (long) AccountsConfiguration.getConfigurationTyped("temptoken.count", 10l)) {
						throw new ICRESTException(ICRESTErrorCode.MORE_THAN_ALLOWED_LIMIT).setCustomErrorCode(IAMStatusCode.StatusCode.TEMPTOKEN_GENERATION_LIMIT_EXCEED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.TEMPTOKEN_GENERATION_LIMIT_EXCEED.getMessage());
					}
				}
				// `app_id` comes from the request body; a missing secret for it ends in the error
				// at the else branch.
				AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys secretResource = RestProtoUtil.GET(Accounts.getUserThirdPartySecretKeysURI(user.getZaid(), user.getZuid(), "_@DOUBLE_SLASH@", resourceObject.get("app_id")));
				if(secretResource != null) {
					// Only the app id, name and label are copied into the cache details.
					JSONObject tpsecret = new JSONObject();
					tpsecret.put("app_id", secretResource.getAppId());
					tpsecret.put("app_name", secretResource.getAppName());
					tpsecret.put("label", secretResource.getLabel());

					JSONObject cacheDetails = new JSONObject();
					cacheDetails.put("tpsecret", tpsecret);
					DeviceAuthFactor factor = new DeviceAuthFactor(resourceObject, device, AccountsInternalConst.DevicePrefOption.push, user, request);
					// Set before token generation and before the push, both of which work with
					// this request.
					request.setAttribute("mdigest", edeviceToken);
					String eTempTicket = SigninUtil.generateTempAuthToken(request, user, cacheDetails, AccountsConstants.TokenType.extension);
					// The generated ticket is either a valid JWT or an encrypted session id, and
					// each form is handed on under a different thread-local key.
					if(JSONWebEncryption.isValidToken(eTempTicket))
					{
						json = new JSONObject();
						json.put("details", cacheDetails.toString());
						TempAuthToken tokenObj =  new TempAuthToken(eTempTicket);
						tokenObj.setTokenDetails(json);
						// The thread-local entries pass the token to later code on the same
						// thread, so they must be set before the push below.
						ThreadLocalObjects.addToThreadLocal("jwt_token", tokenObj);
					}
					else {
						String sessionId = CryptoUtil.EARDecrypt("accounts.ear.secret.label", eTempTicket, true);
						AccountsProto.Account.User.AuthToken authToken = CSPersistenceAPIImpl.getTokenForTempToken(sessionId, device, AccountsConstants.TokenType.extension);
						ThreadLocalObjects.addToThreadLocal("temp_authtoken", authToken); 
					}
					// The push is sent only after the token has been stored, so the factor can
					// find it.
					factor.generateForExtensionAuthentication();
					JSONObject data = new JSONObject();
					// The caller receives the encrypted ticket exactly as generated.
					data.put("token", eTempTicket);
					restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.DEVICE_PUSH_STATUS_SENT.getCode()).setMessage(IAMStatusCode.StatusCode.DEVICE_PUSH_STATUS_SENT.getMessage());
					return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(data));
				}
				else {
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_NOTEXISTS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_NOTEXISTS.getMessage());
				}
			}
		}
		catch (ICRESTException e) {
			// REST exceptions such as the limit or missing-secret errors pass through unchanged
			// instead of becoming general errors.
			throw e;
		}
		catch (Exception e1) {
			LOGGER.log(Level.WARNING, "Exception while generating device push", e1);
			// A resource-layer failure keeps its own error code and description.
			if(e1 instanceof ResourceException) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException) e1).getErrorCodeObj().getErrorCode()).setCustomErrorMessage(((ResourceException) e1).getErrorCodeObj().getDescription());
			}
			else {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage());
			}
		}
		// Reached only when no device matches the token.
		throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage());
	}
	
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject) throws ICRESTException
	{
		String edeviceToken = String.valueOf((Object) restURI.getParentIdentifier());
		HttpServletRequest request = com.adventnet.iam.IAMUtil.getCurrentRequest();
		String deviceToken;
		try {
			// Same decryption as in create; failure adds a localized invalid-input message.
			deviceToken = CryptoUtil.EARDecrypt("accounts.ear.secret.label", edeviceToken, false);
		} catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while decrypting device Token", e);
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT"));
		}
		try {
			User user = IAMUtil.getCurrentUser();
			AccountsProto.Account.User.UserDevice device = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), AccountsUtil.computeAutoPermaLink(deviceToken)).GET();
			if(device != null) {
				// Called before the factor is built; a REST exception from it reaches the caller
				// unchanged through the first catch.
				VerifyPushNotifyResource.validateExtensionAuthData(user);
				DeviceAuthFactor factor = new DeviceAuthFactor(resourceObject, device, AccountsInternalConst.DevicePrefOption.push, user, request);
				request.setAttribute("mdigest", edeviceToken);
				// Resends the push for the existing extension authentication without issuing a new
				// token.
				factor.generateForExtensionAuthentication();
				restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.DEVICE_PUSH_STATUS_SENT.getCode()).setMessage(IAMStatusCode.StatusCode.DEVICE_PUSH_STATUS_SENT.getMessage());
				return new WriteResourceObject(restURI);
			}
		}
		catch (ICRESTException e) {
			throw e;
		} 
		catch (Exception e1) {
			LOGGER.log(Level.WARNING, "Exception while verifying device push", e1);
			if(e1 instanceof ResourceException) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException) e1).getErrorCodeObj().getErrorCode()).setCustomErrorMessage(((ResourceException) e1).getErrorCodeObj().getDescription());
			}
			else {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
		}
		// Reached only when no device matches the decrypted token.
		throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
	}

}
