/*
 * Sends a push to one of the user's registered devices for an extension sign-in. Both methods take
 * an encrypted device token from the parent URI segment and decrypt it. Each looks up the
 * UserDevice through a permalink computed from the plain token, then hands the device, the request
 * body and an AuthToken to DeviceAuthFactor.generateForExtensionAuthentication. create also
 * enforces a limit on one-time extension tokens and loads the third-party secret named by app_id.
 * It then issues a temp token carrying that secret's details and returns that token re-encrypted.
 * update reuses the token already stored on the thread under "token". An unregistered device falls
 * through to INVALID_INPUT.
 */
package com.zoho.accounts.api.handlers.extension.device;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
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
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class SendPushNotifyResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(SendPushNotifyResource.class.getName());
	
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		// Casting to Object makes String.valueOf turn a missing parent identifier into the string
		// "null" rather than null.
		String edeviceToken = String.valueOf((Object) restURI.getParentIdentifier());
		String deviceToken = null;
		try {
			// A token that cannot be decrypted is rejected as INVALID_INPUT before any lookup is
			// made.
			deviceToken = CryptoUtil.EARDecrypt("accounts.ear.secret.label", edeviceToken, true);
		} catch (Exception e1) {
			LOGGER.log(Level.WARNING, "Exception while decrypting device Token", e1);
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage());
		}
		try {
			User user = IAMUtil.getCurrentUser();
			// Devices are keyed by the permalink of the plain token, which is why decryption must
			// come first; a null result skips the whole block.
			AccountsProto.Account.User.UserDevice registeredDevice = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), AccountsUtil.computeAutoPermaLink(deviceToken)).GET();
			if (registeredDevice != null) {
					// This counts the user's existing one-time extension tokens before the new one
					// is created.
					long tempTokenCount = Accounts.getAuthTokenURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.AUTHTOKEN.TOKEN_TYPE, AccountsConstants.TokenType.extension).and(new Criteria(Accounts.RESOURCE.AUTHTOKEN.IS_ONE_TIME_TOKEN, true))).build().COUNT();
					// The check is strictly greater than: with the default of 10, a count of 10
					// passes (10 > 10 is false), and a count of 11 is refused with
					// MORE_THAN_ALLOWED_LIMIT.
					if(tempTokenCount > AccountsConfiguration.getConfigurationTyped("temptoken.count", 10L)) {
						throw new ICRESTException(ICRESTErrorCode.MORE_THAN_ALLOWED_LIMIT).setCustomErrorCode(IAMStatusCode.StatusCode.TEMPTOKEN_GENERATION_LIMIT_EXCEED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.TEMPTOKEN_GENERATION_LIMIT_EXCEED.getMessage());
					}
					
					
					// The app_id in the request body names the secret, and "_@DOUBLE_SLASH@" is
					// passed as the group argument, as in the other secret lookups.
					AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys secretResource = (AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys) RestProtoUtil.GET(Accounts.getUserThirdPartySecretKeysURI(user.getZaid(), user.getZuid(),"_@DOUBLE_SLASH@",resourceObject.get("app_id")));
					if(secretResource == null) {
						throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_NOTEXISTS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_NOTEXISTS.getMessage());
					}
					// The result is built as {"tpsecret":{app_id, app_name, label}} and stored as
					// the temp token's details; update later refuses any token without details.
					JSONObject authTokenDetails  = new JSONObject();
					JSONObject tpsecret = new JSONObject();
					tpsecret.put("app_id", secretResource.getAppId());
					tpsecret.put("app_name", secretResource.getAppName());
					tpsecret.put("label", secretResource.getLabel());
					
					authTokenDetails.put("tpsecret", tpsecret);
					
					// This issues a one-time token of extension type, valid for
					// Util.getTempTokenValidity.
					String tempTokenStr = CSPersistenceAPIImpl.generateTempToken(request, user, authTokenDetails.toString() , true, Util.getTempTokenValidity(), AccountsConstants.TokenType.extension.name());
					// This resolves the stored AuthToken behind the temp token string for this
					// device; that record is what the push is generated for.
					AccountsProto.Account.User.AuthToken token = CSPersistenceAPIImpl.getTokenForTempToken(tempTokenStr, registeredDevice, AccountsConstants.TokenType.extension);
					DeviceAuthFactor deviceAuthFactor = new DeviceAuthFactor(resourceObject, registeredDevice, AccountsInternalConst.DevicePrefOption.push, user, request);
					// The attribute is set to the still-encrypted device token before the push
					// call, so it is on the request while the factor runs.
					request.setAttribute("mdigest", edeviceToken);
					deviceAuthFactor.generateForExtensionAuthentication(token);

					// The raw temp token never leaves this method; only its EAR-encrypted form is
					// returned under "token".
					String eTempTicket = CryptoUtil.EAREncrypt("accounts.ear.secret.label", tempTokenStr, true);
					JSONObject data= new JSONObject();
					data.put("token", eTempTicket);
					restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.DEVICE_PUSH_STATUS_SENT.getCode()).setMessage(IAMStatusCode.StatusCode.DEVICE_PUSH_STATUS_SENT.getMessage());
					return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(data));
			}
		}
		catch (ICRESTException e) {
			// Exceptions already built above are rethrown unchanged so that their specific codes
			// survive the generic handler below.
			throw e;
		} 
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while generating device push",e);
			// A ResourceException keeps its own error code and description, while any other
			// failure becomes GENERAL_ERROR.
			if(e instanceof ResourceException) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException)e).getErrorCodeObj().getErrorCode()).setCustomErrorMessage(((ResourceException)e).getErrorCodeObj().getDescription());
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage());
		}
		// This line is reached only when no device is registered for the decrypted token.
		throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage());
	}

	@Override
	public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject) throws ICRESTException {

		String edeviceToken = String.valueOf((Object) restURI.getParentIdentifier());

		HttpServletRequest request = IAMUtil.getCurrentRequest();
		String deviceToken = null;
		try {
			deviceToken = CryptoUtil.EARDecrypt("accounts.ear.secret.label", edeviceToken, true);
		} catch (Exception e1) {
			LOGGER.log(Level.WARNING, "Exception while decrypting device Token", e1);
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT"));
		}

		try {
			User user = IAMUtil.getCurrentUser();
			AccountsProto.Account.User.UserDevice registeredDevice = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), AccountsUtil.computeAutoPermaLink(deviceToken)).GET();
			if (registeredDevice != null) {
					// update issues no new token. It relies on the AuthToken placed in the
					// thread-local "token" earlier in the request, such as one created by create.
					AccountsProto.Account.User.AuthToken token = (AccountsProto.Account.User.AuthToken) ThreadLocalObjects.getThreadLocal("token");
					// A missing token, or one without details, cannot identify what the push is
					// for, so the request is rejected as INVALID_AUTHTOKEN.
					if(token==null || !token.hasAuthTokenDetails() || !token.getAuthTokenDetails().hasDetails()) {
						throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage());
					}
					DeviceAuthFactor deviceAuthFactor = new DeviceAuthFactor(resourceObject, registeredDevice, AccountsInternalConst.DevicePrefOption.push, user, request);
					request.setAttribute("mdigest", edeviceToken);
					deviceAuthFactor.generateForExtensionAuthentication(token);
					restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.DEVICE_PUSH_STATUS_SENT.getCode()).setMessage(IAMStatusCode.StatusCode.DEVICE_PUSH_STATUS_SENT.getMessage());
					// Unlike create, update returns no body, because no new token exists to hand
					// back.
					return new WriteResourceObject(restURI);
			}
		}
		catch (ICRESTException e) {
			throw e;
		} 
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while verifying device push",e);
			if(e instanceof ResourceException) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException)e).getErrorCodeObj().getErrorCode()).setCustomErrorMessage(((ResourceException)e).getErrorCodeObj().getDescription());
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
		// This line is reached only when the decrypted token matches no registered device.
		throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
		.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
	}
	
}
