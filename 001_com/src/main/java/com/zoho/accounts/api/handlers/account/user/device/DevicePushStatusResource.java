/*
 * Records a registered device's approve or deny answer to a push prompt, so the session waiting on
 * that prompt can carry on. update reads the push category from the request body and hands off to
 * one of four handlers: sign-in (QR code or MFA temp token), account recovery, re-authentication,
 * or general push. Most handlers first check that a pending request exists for the token. They
 * then compare the client's status with the value they expect, store the result in the cache or
 * temp token, and send a checkStatus message to the waiting WMS client. Finally they write a code,
 * message and localized text onto the REST representation. QR sign-ins that began in another data
 * centre are checked here and then forwarded to that centre over HTTP.
 */
package com.zoho.accounts.api.handlers.account.user.device;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.jwt.JSONWebEncryption;
import com.zoho.accounts.internal.signin.Authenticator;
import com.zoho.accounts.internal.signin.QRCodeJWEToken;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * <code>DevicePushStatusResource.java</code> contains the methods to
 * handle the user WMS connected device's push status as well as to handle the
 * smartsignin QR policy restriction and validation
 * 
 */

public class DevicePushStatusResource extends ICRESTResourceHandler {
	
	private static final Logger LOGGER = Logger.getLogger(DevicePushStatusResource.class.getName());

	/**
	 * <code>update</code> method to update the device push status.
	 * 
	 * @param restURI
	 *            ICRESTUri object containing the URI details.
	 * @param identifier
	 *            String identifier of the resource.
	 * @param resourceObject
	 *            ResourceObject representing the resource.
	 * @return WriteResourceObject. WriteResourceObject containing the resource
	 *         details.
	 * @throws ICRESTException
	 *             Exception due to invalid data or inability to process the
	 *             request.
	 */
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject)  throws com.zoho.iam.rest.exception.ICRESTException {
		AccountsProto.Account.User.UserDevice userDevice = null;
		try {
			// The device the call is made from is read from the thread-local slot
			// "CURRENT_USER_DEVICE" and passed to every handler, which use its device token to
			// match the pending request.
			userDevice = (AccountsProto.Account.User.UserDevice) ThreadLocalObjects.getThreadLocal("CURRENT_USER_DEVICE");
			
			// A missing "type" falls back to SIGNIN_PUSH, so a body without a type reaches the
			// sign-in or reauth branch below.
			String category = resourceObject.get("type") != null ? (String)resourceObject.get("type") :PushUtil.PushType.SIGNIN_PUSH.name();
			if(PushUtil.PushType.GENERAL_PUSH.name().equals(category)) {
				handlePushResponseGeneralPush(resourceObject, restURI, userDevice, IAMUtil.getCurrentUser());	
			}
			else if(PushUtil.PushType.PWD_RECOVERY_PUSH.name().equals(category)) {
				handlePushResponseForAccountRecovery(resourceObject, restURI, userDevice, IAMUtil.getCurrentUser());
			}
			else {
				String tokenId= (String)resourceObject.get("token_id");
				// Reauth temp data is looked up only when a token_id is present. A hit sends the
				// call to the reauth handler even when the type is not REAUTH_PUSH.
				String userReauthDeviceDetails = tokenId != null ? (String) Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX,  MemCacheConstants.getReauthTempDataKey(tokenId)) : null;
				// Example: a body with no type whose token_id has cached reauth data goes to
				// handlePushResponseForReauth with that cached JSON. Without cached data it goes
				// to the sign-in handler.
				if(PushUtil.PushType.REAUTH_PUSH.name().equals(category) || userReauthDeviceDetails != null) {
					handlePushResponseForReauth(resourceObject, restURI, userDevice, IAMUtil.getCurrentUser(), userReauthDeviceDetails);
				}
				else {	
					handlePushResponseForSignin(resourceObject, restURI, userDevice, IAMUtil.getCurrentUser());
				}
			}
			// The handlers return nothing; they write their result onto restURI's representation,
			// which this object carries back to the caller.
			return new WriteResourceObject(restURI);
		} 
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception occured during mfa verify from device", e);
			// Any failure, including the ICRESTExceptions the handlers raise, is logged and passed
			// through getICRESTException before it reaches the REST layer.
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
	}

	/**
	 * Handles two kinds of token_id. A valid JWE token is treated as a QR code sign-in, handled
	 * here or forwarded to its source data centre. Any other value is looked up as a temp auth
	 * token holding MFA device_auth details. Every path that does not return ends in the
	 * INVALID_AUTHTOKEN error at the end of the method.
	 */
	private static void handlePushResponseForSignin(ResourceObject resourceObject, ICRESTUri restURI, AccountsProto.Account.User.UserDevice userDevice, User user) throws ICRESTException {
		String tokenId= (String)resourceObject.get("token_id");
		try {
			if(JSONWebEncryption.isValidToken(tokenId)) {
				int signinstatus = resourceObject.getInt("status");
				LOGGER.log(Level.INFO, "Smart Signin Device Push with status {0}", signinstatus);

				QRCodeJWEToken jweToken = QRCodeJWEToken.getQRCodeTokenObj(tokenId);

				if(jweToken != null) {
					// The QR session is answered here only when this data centre issued the token;
					// otherwise the else branch forwards it to the source centre.
					if(DCLUtil.getLocation().equals(jweToken.getSourceDC())) {
						// A cached result map already under this session's QR key means the
						// session was answered before, so a second answer is rejected as an
						// invalid token.
						if(Util.cacheInternalAPI.getHashMap(MemCacheConstants.getOptionalPool(),MemCacheConstants.getQRCodeSigninKey(jweToken.getSessionId()))!=null) {
							throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN)
							.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.TEMPTOKEN"));
						}
						HttpServletRequest request = IAMUtil.getCurrentRequest();
						String location =  request.getHeader("user_location");
						// A user_location header marks a call forwarded from another data centre;
						// the forwarding branch below sets that header to its own location.
						boolean isCrossDC = IAMUtil.isValid(location);
						AccountsInternalConst.SmartSigninStatus status = null;
						
						if(Util.isZoho()) {
							if(isCrossDC) {
								// For a forwarded call the other centre has already checked the
								// sign-in policy and sent its verdict as error_status, so that
								// verdict is used as it stands.
								status = AccountsInternalConst.SmartSigninStatus.getInstance(resourceObject.getInt("error_status"));
							}
							else {
								AccountsProto.Account.User.OneAuthPreference oneAuthPref = (AccountsProto.Account.User.OneAuthPreference) RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(user.getZaid(), user.getZuid()));
								// Checked in order: the user's restrict-signin preference, then
								// the org sign-in policy, then validateQRLogin. The first one that
								// blocks decides the status.
								status = oneAuthPref!=null && oneAuthPref.getRestrictSignin() ? AccountsInternalConst.SmartSigninStatus.RESTRICT_SIGNIN : 
									Authenticator.AuthPolicy.OrgZohoSigninPolicy.checkPolicyAllowed(user,IAMUtil.getCurrentRequest(),null, null) != null ? 
											AccountsInternalConst.SmartSigninStatus.ONEAUTH_SIGNIN_BLOCKED : DeviceLaunchSyncResource.validateQRLogin(user, userDevice);
							}
						}
						
						ICRESTException excep = null;
						HashMap<String, String> map = new HashMap<>();
						// A null status, which is the case outside the Util.isZoho() deployment,
						// is treated like SMARTSIGNIN_ALLOWED, so only the device's own accept or
						// reject is recorded.
						if(status != null && AccountsInternalConst.SmartSigninStatus.SMARTSIGNIN_ALLOWED != status) {
							map.put("error_status", String.valueOf(status.getStatus()));
							excep = new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
									.setCustomErrorCode(status.getStatusCode().getCode())
									.setCustomErrorMessage(status.getStatusCode().getMessage())
									.addCustomData("localized_message", I18NUtil.getMessage(SigninUtil.getI18NKeyForPolicyErrors(status.getStatusCode(),null)))
									.addCustomData("smartsignin_status", status.getStatus());
						}
						else {
							// Any status other than ACCEPTED's code counts as REJECTED.
							boolean isAccepted = AccountsInternalConst.DevicePushStatus.ACCEPTED.getStatus() == signinstatus;
							AccountsInternalConst.DevicePushStatus pushStatus = isAccepted ? AccountsInternalConst.DevicePushStatus.ACCEPTED : AccountsInternalConst.DevicePushStatus.REJECTED;
							map.put("signin_status", String.valueOf(pushStatus.getStatus()));
							// A forwarded answer records the caller's location; a local one
							// records the user's zuid.
							if(IAMUtil.isValid(location)) {
								map.put("user_location", location);
							}
							else {
								map.put("zid", user.getZuid());
							}
							restURI.getRESTRepresentation().addCustomProperty("code", pushStatus.getStatusCode().getCode())
							.setMessage(pushStatus.getStatusCode().getMessage())
							.addCustomProperty("localized_message", I18NUtil.getMessage(isAccepted ? "IAM.ONEAUTH.SUCCESS.SIGNIN.APPROVED" : "IAM.ONEAUTH.SUCCESS.SIGNIN.DENIED"));
						}
						// The result map is stored before the policy exception is thrown. This way
						// the waiting QR session sees the denial through the cache and the
						// checkStatus message, even though this call fails. The entry lives for
						// the QR token's validity in seconds and also blocks repeats through the
						// check above.
						Util.cacheInternalAPI.putHashMap(MemCacheConstants.getOptionalPool(),MemCacheConstants.getQRCodeSigninKey(jweToken.getSessionId()), map,  QRCodeJWEToken.getValidityInSecs());

						AccountsSetup.getInstance().sendCustomMessage(jweToken.getWmsId(), "checkStatus");

						if(excep != null) {
							throw excep;
						}
						return;
					}
					else {	
						// Forward only when the source data centre is known and no redis temp
						// token exists yet for this session.
						String tokenType = AccountsConstants.TokenType.qrsignin.name();
						SystemResourceProto.DCLocation location;
						if((location = DCLUtil.getDCLocation(jweToken.getSourceDC())) != null &&
								CSPersistenceAPIImpl.validateRedisTempToken(jweToken.getSessionId(), tokenType) == null) {
							JSONObject crossDCJson = resourceObject.toJSONObject();
							// Here the policy is evaluated in this centre, and the verdict travels
							// to the source centre as error_status in the forwarded JSON.
							if(Util.isZoho()) {
								AccountsProto.Account.User.OneAuthPreference oneAuthPref = (AccountsProto.Account.User.OneAuthPreference) RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(user.getZaid(), user.getZuid()));
								AccountsInternalConst.SmartSigninStatus status = oneAuthPref!=null && oneAuthPref.getRestrictSignin() ? AccountsInternalConst.SmartSigninStatus.RESTRICT_SIGNIN : 
									Authenticator.AuthPolicy.OrgZohoSigninPolicy.checkPolicyAllowed(user,IAMUtil.getCurrentRequest(),null, null) != null ? 
											AccountsInternalConst.SmartSigninStatus.ONEAUTH_SIGNIN_BLOCKED :DeviceLaunchSyncResource.validateQRLogin(user, userDevice);
								if(status != null && AccountsInternalConst.SmartSigninStatus.SMARTSIGNIN_ALLOWED != status) {
									crossDCJson.put("error_status", status.getStatus());
								}
								else if(AccountsInternalConst.DevicePushStatus.ACCEPTED.getStatus() == resourceObject.getInt("status")) {
									JSONObject tokenDetails = new JSONObject().put("zuid", user.getZuid());
									// On accept, a qrsignin temp token holding the zuid is created
									// under the session id. Its lifetime is the QR validity in
									// milliseconds, while the local cache entry above uses
									// seconds.
									CSPersistenceAPIImpl.generateRedisTempToken(tokenType, jweToken.getSessionId(), 
											tokenDetails.toString(), QRCodeJWEToken.getValidityInMills());
								}
							}
							
							String url = location.getServerUrl().concat(Util.AccountsUIURLs.CROSSDC_DEVICEPUSH_INIT.getURI());
							LOGGER.log(Level.INFO, "@@@@ CROSS DC URL for Push Status : {0}", url);
							JSONObject paramJSON = new JSONObject().put("crossdcpushstatus", crossDCJson);
							HttpServletRequest request = IAMUtil.getCurrentRequest();
							Map<String, String> headers = new HashMap<>();
							// The call is authenticated with this data centre's system signature.
							// user_location tells the receiving centre that the call was
							// forwarded, which switches on its isCrossDC path.
							headers.put("Authorization", "SystemAuth " + SecurityUtil.getDCSignature());
							headers.put("Z-UserAgent", IAMUtil.getUserAgent(request));
							headers.put("user_location", DCLUtil.getLocation());
							// The connection timeout comes from crossdc.qr.conntime and defaults
							// to 10000 when not configured.
							String data = CSUtil.connectAndPut(url,(Integer)AccountsConfiguration.getConfigurationTyped("crossdc.qr.conntime",10000),
									paramJSON.toString(),IAMUtil.getRemoteUserIPAddress(request),headers);

							if(IAMUtil.isValid(data)) {
								JSONObject dataObj = new JSONObject(data);
								// A remote status_code of 200 copies the remote code, message and
								// localized text into this response. Any other code is turned into
								// an exception that keeps the remote smartsignin_status.
								if(200 == dataObj.optInt("status_code")) {
									restURI.getRESTRepresentation().addCustomProperty("code", dataObj.optString("code"))
									.setMessage(dataObj.optString("message"))
									.addCustomProperty("localized_message", dataObj.optString("localized_message"));
									return;
								}
								throw FSConsumerUtil.parseAndGetICRESTException(dataObj, "smartsignin_status");
							}
							else {
								// An empty reply is only logged, and the method then falls through
								// to the invalid-token error at the end.
								LOGGER.log(Level.SEVERE, "Exception while doing CROSS DC updation to the location {0}", jweToken.getSourceDC());
							}
						}
						else {
							LOGGER.log(Level.SEVERE, "Token Already Exists/Invalid Cross DC Location {0}", jweToken.getSourceDC());
						}
					}
				}
			}
			else {
				// A token_id that is not a JWE token is taken as a temp auth token id; a missing
				// token also ends in the invalid-token error.
				AccountsProto.Account.User.AuthToken at = CSPersistenceAPIImpl.getAuthTokenForTokenId(tokenId, null, user);
				if(at != null) {
					String tempTicket = at.getToken();
					JSONObject jsonMfaAuthDetails = Util.convertToJson(at.getAuthTokenDetails().getDetails());
					if(jsonMfaAuthDetails != null && jsonMfaAuthDetails.has("device_auth")) {
						JSONObject deviceJSON = jsonMfaAuthDetails.optJSONObject("device_auth");
						// Only a request whose signin_status is still PENDING is answered. An
						// already decided request falls through to the invalid-token error.
						if(AccountsInternalConst.DevicePushStatus.PENDING.getStatus() == deviceJSON.optInt("signin_status")) {
							int status = AccountsInternalConst.DevicePushStatus.ACCEPTED.getStatus();
							// In push mode the answering device must be the one the prompt was
							// sent to. The expected status then becomes the stored rand_number, or
							// ACCEPTED's code if none is stored.
							if(AccountsInternalConst.DevicePrefOption.push == AccountsInternalConst.DevicePrefOption.valueOf(resourceObject.getInt("mode_pref"))) {
								String eDeviceToken = CryptoUtil.EAREncrypt("accounts.ear.secret.label", userDevice.getDeviceToken(),true);
								if(!eDeviceToken.equals(deviceJSON.optString("device_token"))) {
									throw new ICRESTException(ICRESTErrorCode.INVALID_REQUEST_DATA)
									.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_DEVICE.getCode())
									.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_DEVICE.getMessage())
									.addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.TEMPTOKEN.DEVICE.MISMATCH"));
								}
								// Example: with rand_number 42 stored, a status of 42 is accepted
								// and any other value is rejected. In other modes the status must
								// equal ACCEPTED's code.
								status = deviceJSON.optInt("rand_number", status);
							}
							boolean isAccepted = status == resourceObject.getInt("status");
							AccountsInternalConst.DevicePushStatus pushStatus = isAccepted ? AccountsInternalConst.DevicePushStatus.ACCEPTED : AccountsInternalConst.DevicePushStatus.REJECTED;
							// For extension tokens an accepted answer also carries the device's
							// TOTP code into device_auth.
							if(isAccepted && AccountsConstants.TokenType.extension.toString().equals(at.getTokenType())) {
								if(resourceObject.has("totp_code")) {
									deviceJSON.put("totp_code", String.valueOf((Object) resourceObject.get("totp_code")));
								}
							}
							deviceJSON.put("signin_status", pushStatus.getStatus());
							LOGGER.log(Level.FINE, "Mfa SignIn Status Success");
							// deviceJSON is the object nested inside jsonMfaAuthDetails, so saving
							// the outer JSON also saves the updated status.
							CSPersistenceAPIImpl.updateTempTokenDetails(user, tempTicket,jsonMfaAuthDetails.toString());
							// The WMS id is optional; without it no checkStatus message is sent.
							if(jsonMfaAuthDetails.has("WmsId")) {
								AccountsSetup.getInstance().sendCustomMessage(jsonMfaAuthDetails.getString("WmsId"), "checkStatus");
							}
							restURI.getRESTRepresentation().addCustomProperty("code", pushStatus.getStatusCode().getCode())
							.setMessage(pushStatus.getStatusCode().getMessage())
							.addCustomProperty("localized_message", I18NUtil.getMessage(isAccepted ? "IAM.ONEAUTH.SUCCESS.SIGNIN.APPROVED" : "IAM.ONEAUTH.SUCCESS.SIGNIN.DENIED"));
							return;
						}
					}
				}
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception occurred while verify the signin push ", e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
		LOGGER.log(Level.INFO, "Error: TempAuthToken is Null/Not valid for token id: {0}" , tokenId);
		throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN)
		.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode())
		.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage())
		.addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.TEMPTOKEN"));
	}

	/**
	 * The cache key joins the user's zuid with a SHA-512 hex digest of the session id. The cached
	 * map holds one entry per prompted device, keyed by the encrypted device token with its status
	 * as the value, plus optional rand_number and WmsId entries.
	 */
	private static void handlePushResponseForAccountRecovery(ResourceObject resourceObject, ICRESTUri restURI, AccountsProto.Account.User.UserDevice userDevice, User user) throws Exception {
		String sessionID = (String)resourceObject.get("token_id");
		if(sessionID != null) {
			String digest = CodecUtil.sha512Hex(new String[] {sessionID});
			Map<String,String> data = Util.cacheInternalAPI.getHashMap(MemCacheConstants.getOptionalPool(), 
					MemCacheConstants.getAccountRecoveryKey(user.getZuid(), digest));
			String eDeviceToken = CryptoUtil.EAREncrypt("accounts.ear.secret.label", userDevice.getDeviceToken(),true);
			boolean isPushPref = AccountsInternalConst.DevicePrefOption.push == AccountsInternalConst.DevicePrefOption.valueOf(resourceObject.getInt("mode_pref"));
			// A device with no entry in the map is refused. Push mode reports INVALID_DEVICE,
			// other modes INVALID_TOKEN.
			if(!data.containsKey(eDeviceToken)) {
				IAMStatusCode.StatusCode errorCode = isPushPref ? IAMStatusCode.StatusCode.INVALID_DEVICE : IAMStatusCode.StatusCode.INVALID_TOKEN;
				throw new ICRESTException(isPushPref ? ICRESTErrorCode.INVALID_REQUEST_DATA : ICRESTErrorCode.INVALID_AUTHTOKEN)
				.setCustomErrorCode(errorCode.getCode())
				.setCustomErrorMessage(errorCode.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage(isPushPref ? "IAM.ONEAUTH.ERROR.TEMPTOKEN.DEVICE.MISMATCH" : "IAM.ONEAUTH.ERROR.INVALID.TEMPTOKEN"));
			}
			// Only a device entry still PENDING can be answered; otherwise control reaches the
			// invalid-token error below.
			if(AccountsInternalConst.DevicePushStatus.PENDING.getStatus() == IAMUtil.getInt(data.get(eDeviceToken))) {
				int status = AccountsInternalConst.DevicePushStatus.ACCEPTED.getStatus();
				// Unlike sign-in, the rand_number applies only when the map holds one; otherwise
				// ACCEPTED's code is expected.
				if(isPushPref && data.containsKey("rand_number")) {
					status = IAMUtil.getInt(data.get("rand_number"));
				}
				boolean isAccepted = status == resourceObject.getInt("status");
				AccountsInternalConst.DevicePushStatus pushStatus = isAccepted ? AccountsInternalConst.DevicePushStatus.ACCEPTED : AccountsInternalConst.DevicePushStatus.REJECTED;
				// Only this device's entry in the map is overwritten, leaving the other devices'
				// entries as they are.
				Util.cacheInternalAPI.putStringInMap(MemCacheConstants.getOptionalPool(),
						MemCacheConstants.getAccountRecoveryKey(user.getZuid(),digest), eDeviceToken,String.valueOf(pushStatus.getStatus()));
				LOGGER.log(Level.FINE, "Mfa Account Recovery Status Success");
				if(data.containsKey("WmsId")) {
					AccountsSetup.getInstance().sendCustomMessage(data.get("WmsId"), "checkStatus");
				}
				restURI.getRESTRepresentation().addCustomProperty("code", pushStatus.getStatusCode().getCode())
				.setMessage(pushStatus.getStatusCode().getMessage())
				.addCustomProperty("localized_message", I18NUtil.getMessage(isAccepted ? "IAM.ONEAUTH.SUCCESS.SIGNIN.APPROVED" : "IAM.ONEAUTH.SUCCESS.SIGNIN.DENIED"));
				return;
			}
		}
		// Reached when token_id is null or the device's entry is no longer pending.
		LOGGER.log(Level.INFO, "Error: Session ID is Null/Not valid: {0}", sessionID);
		throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN)
		.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode())
		.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage())
		.addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.TEMPTOKEN"));
	}
	
	/**
	 * deviceAuthDetails is the reauth temp data that update found in the cache for token_id. Its
	 * temp_mfa_details.device_auth holds reauth_status, device_token and rand_number.
	 */
	private static void handlePushResponseForReauth(ResourceObject resourceObject, ICRESTUri restURI, AccountsProto.Account.User.UserDevice userDevice, User user,String deviceAuthDetails) throws ICRESTException {
		try {
			String mfaKeyString = (String)resourceObject.get("token_id");
			if(IAMUtil.isValid(deviceAuthDetails)) {
				JSONObject mfaDetailsJson = Util.convertToJson(deviceAuthDetails);
				JSONObject tempMfaDetailsJson = mfaDetailsJson.getJSONObject("temp_mfa_details");
				if(tempMfaDetailsJson.has("device_auth")) {
					JSONObject deviceJSON = tempMfaDetailsJson.getJSONObject("device_auth");
					// Only a PENDING reauth_status can be answered; others fall through to the
					// invalid-token error.
					if(AccountsInternalConst.DevicePushStatus.PENDING.getStatus() == deviceJSON.optInt("reauth_status")) {
						int status = AccountsInternalConst.DevicePushStatus.ACCEPTED.getStatus();
						if(AccountsInternalConst.DevicePrefOption.push == AccountsInternalConst.DevicePrefOption.valueOf(resourceObject.getInt("mode_pref"))) {
							String eDeviceToken = CryptoUtil.EAREncrypt("accounts.ear.secret.label", userDevice.getDeviceToken(),true);
							if(!eDeviceToken.equals(deviceJSON.optString("device_token"))) {
								throw new ICRESTException(ICRESTErrorCode.INVALID_REQUEST_DATA)
								.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_DEVICE.getCode())
								.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_DEVICE.getMessage())
								.addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.TEMPTOKEN.DEVICE.MISMATCH"));
							}
							// Unlike sign-in, a missing rand_number gives 0 here rather than
							// ACCEPTED's code, so a status of 0 would be needed to accept.
							status = deviceJSON.optInt("rand_number");
						}
						boolean isAccepted = status == resourceObject.getInt("status");
						AccountsInternalConst.DevicePushStatus pushStatus = isAccepted ? AccountsInternalConst.DevicePushStatus.ACCEPTED : AccountsInternalConst.DevicePushStatus.REJECTED;
						deviceJSON.put("reauth_status", pushStatus.getStatus());
						// The whole JSON is written back under the same key with its expiry
						// renewed. The validity is in seconds, scaled to milliseconds, so 120
						// seconds becomes 120000.
						Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.USER_AUX, MemCacheConstants.getReauthTempDataKey(mfaKeyString), mfaDetailsJson.toString(), 
								Util.getTempTokenValidity() * 1000);			
						if(tempMfaDetailsJson.has("WmsId")) {
							AccountsSetup.getInstance().sendCustomMessage(tempMfaDetailsJson.getString("WmsId"), "checkStatus");
						}
						restURI.getRESTRepresentation().addCustomProperty("code", pushStatus.getStatusCode().getCode())
						.setMessage(pushStatus.getStatusCode().getMessage())
						.addCustomProperty("localized_message", I18NUtil.getMessage(isAccepted ? "IAM.ONEAUTH.SUCCESS.REAUTH.APPROVED" : "IAM.ONEAUTH.SUCCESS.REAUTH.DENIED"));
						return;
					}
				}
			}
			LOGGER.log(Level.INFO, "Error: Reauth Device Session Details are not-present : {0}" , deviceAuthDetails);
			throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN)
			.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.TEMPTOKEN"));
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception occured while verifying reauth push ", e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
	}
	
	/**
	 * Verification is left to pushAPI.verifyPush, and its code and message are copied onto the
	 * response. An IAMException is only logged, so update still returns normally with no code set.
	 */
	private static void handlePushResponseGeneralPush(ResourceObject resourceObject, ICRESTUri restURI, AccountsProto.Account.User.UserDevice userDevice, User user) {
		String tokenId= (String)resourceObject.get("token_id");
		int status = resourceObject.getInt("status");
		String data = (String)resourceObject.get("data");
		try {
			JSONObject response = Util.pushAPI.verifyPush(tokenId, status, user, userDevice, data);
			
			restURI.getRESTRepresentation().addCustomProperty("code", response.getString("code"))
			.setMessage(response.getString("message"));
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, "Exception in verifying general push for "+tokenId , e);
		}
	}

}
