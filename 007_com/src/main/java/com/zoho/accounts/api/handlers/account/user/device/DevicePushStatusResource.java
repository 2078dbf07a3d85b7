/*
 * Handles a mobile device's answer to a push notification. update reads the push type and token id
 * from the request body and sends the answer to one of four handlers: general, account recovery,
 * reauth or sign-in. Each of the last three finds a pending record in the memory cache, in Redis,
 * in an auth token or in a QR token. When the preference is push, it checks that the stored device
 * token matches the calling device. It then compares the submitted status with the expected one,
 * writes the new status back and pings the waiting page with "checkStatus". The result is set as
 * code, message and localized_message custom properties on restURI's representation, and failures
 * are raised as ICRESTException.
 */
package com.zoho.accounts.api.handlers.account.user.device;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.AuthFactorUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.MFAPolicy;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken;
import com.zoho.accounts.AccountsProto.Account.User.OneAuthPreference;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.jwt.JSONWebEncryption;
import com.zoho.accounts.internal.signin.AuthModesManager;
import com.zoho.accounts.internal.signin.Authenticator;
import com.zoho.accounts.internal.signin.QRCodeJWEToken;
import com.zoho.accounts.internal.signin.SignInModes;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.TempAuthToken;
import com.zoho.accounts.internal.signout.SignOutUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.DevicePrefOption;
import com.zoho.accounts.internal.util.AccountsInternalConst.DevicePushStatus;
import com.zoho.accounts.internal.util.AccountsInternalConst.SmartSigninStatus;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.PushUtil.PushType;
import com.zoho.accounts.internal.util.UserDeviceUtil;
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
 * REST handler whose only operation is update; every helper is static and gets its state from
 * arguments, thread-local storage and the caches.
 */
public class DevicePushStatusResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(DevicePushStatusResource.class.getName());
	
	/**
	 * Chooses a handler from the "type" field and returns a WriteResourceObject carrying whatever
	 * properties the chosen handler added to restURI.
	 */
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject) throws ICRESTException {
		
		try {
			// The calling device is read from thread-local storage under CURRENT_USER_DEVICE and
			// handed to every handler.
			UserDevice userDevice = (UserDevice) ThreadLocalObjects.getThreadLocal("CURRENT_USER_DEVICE");
			String category = (String) resourceObject.get("type");
			// SIGNIN_PUSH is passed as the default type, so the else branch below handles both
			// sign-in and reauth answers.
			PushType pushType = PushType.getPushType(category, PushType.SIGNIN_PUSH);
			if (PushType.GENERAL_PUSH == pushType) {
				handlePushResponseGeneralPush(resourceObject, restURI, userDevice, IAMUtil.getCurrentUser());
			}
			else if (PushType.PWD_RECOVERY_PUSH == pushType) {
				handlePushResponseForAccountRecovery(resourceObject, restURI, userDevice, IAMUtil.getCurrentUser());
			}
			else {
				String tokenId = (String) resourceObject.get("token_id");
				// Reauth and sign-in answers both need a valid token_id, so a missing one fails
				// here with INVALID_AUTHTOKEN before any cache is read.
				if(!IAMUtil.isValid(tokenId)) {
					LOGGER.log(Level.WARNING, "TokenID is Null/Not valid for push type :: {0}");
					throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN).setCustomErrorCode(StatusCode.INVALID_TOKEN.getCode())
						.setCustomErrorMessage(StatusCode.INVALID_TOKEN.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.TEMPTOKEN"));
				}
				MemCacheKey reauthKey = null;
				String userReauthDeviceDetails = null;
				// A device that is not flagged as reauth-push capable still gets its token id
				// checked against the reauth cache, even when the type says sign-in.
				boolean isReauthSupportedDevice = UserDeviceUtil.isReauthPushSupportedDevice(userDevice);
				if (PushType.REAUTH_PUSH == pushType || !isReauthSupportedDevice) {
					// reauthKey is assigned inline so the reauth handler can write back under the
					// same key; when the lookup is skipped, both the key and the details stay
					// null.
					userReauthDeviceDetails = Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX, reauthKey = MemCacheConstants.getReauthTempDataKey(tokenId));
				}
				// For example, type SIGNIN_PUSH from a capable device skips the lookup and goes to
				// the sign-in handler; the same type from a non-capable device with a cache hit
				// goes to the reauth handler.
				if (PushType.REAUTH_PUSH == pushType || userReauthDeviceDetails != null) {
					handlePushResponseForReauth(resourceObject, restURI, userDevice, IAMUtil.getCurrentUser(), userReauthDeviceDetails, reauthKey);
				}
				else {
					handlePushResponseForSignin(resourceObject, restURI, userDevice, IAMUtil.getCurrentUser());
				} 
			}
			return new WriteResourceObject(restURI);
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception occured during mfa verify from device", e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
	}
	
	/**
	 * Handles three token forms: a JWE with a "typ" header goes to handleSigninResponse, a JWE
	 * without one is a QR-code sign-in (local or forwarded to another DC), and any other string is
	 * looked up as an auth token; any path that neither returns nor throws ends in the
	 * INVALID_AUTHTOKEN at the bottom.
	 */
	private static void handlePushResponseForSignin(ResourceObject resourceObject, ICRESTUri restURI, UserDevice userDevice, User user) throws ICRESTException {
		
		String tokenId = (String) resourceObject.get("token_id");
		try {
			if (JSONWebEncryption.isValidToken(tokenId)) {
				JSONWebEncryption token = new JSONWebEncryption(tokenId);
				
				if(IAMUtil.isValid(token.getHeader().optString("typ"))) {
					handleSigninResponse(tokenId, user, resourceObject, userDevice, restURI);
					return;
				}
				int signinstatus = resourceObject.getInt("status");
				LOGGER.log(Level.INFO, "Smart Signin Device Push with status {0}", signinstatus);
				
				// A null QR token object skips every branch and ends at the final invalid-token
				// exception.
				QRCodeJWEToken object = QRCodeJWEToken.getQRCodeTokenObj(tokenId);
				if (object != null) {
					HttpServletRequest request = IAMUtil.getCurrentRequest();
					// When this server is the DC the QR code came from, the result is written to
					// the local cache; otherwise it is forwarded to the source DC.
					if (DCLUtil.getLocation().equals(object.getSourceDC())) {
						Object obj = Util.cacheInternalAPI.getHashMap(MemCacheConstants.getOptionalPool(), MemCacheConstants.getQRCodeSigninKey(object.getSessionId()));
						// The session's QR key must still be empty; an entry means the code was
						// already answered, so a second answer is refused with INVALID_TOKEN in
						// the else branch.
						if (obj == null) {
							String location = request.getHeader("user_location");
							// The forwarding branch below sets a user_location header, so its
							// presence marks a request relayed from another DC, whose policy
							// result arrives in error_status.
							boolean isCrossDC = IAMUtil.isValid(location);
							// If the environment check is false, status stays null and the answer
							// is recorded as accepted or rejected with no policy check.
							AccountsInternalConst.SmartSigninStatus status = null;
							if (Util.isZoho()) {
								if (isCrossDC) {
									status = AccountsInternalConst.SmartSigninStatus.getInstance(resourceObject.getInt("error_status"));
								} else {
									status = getSmartSigninStatus(user, userDevice);
								}
							}
							ICRESTException excep = null;
							HashMap<String, String> map = new HashMap<String, String>();
							// A blocked status is stored as error_status, and the exception is
							// only built here; it is thrown after the cache write and notification
							// so the waiting page also sees the error.
							if (status != null && AccountsInternalConst.SmartSigninStatus.SMARTSIGNIN_ALLOWED != status) {
								map.put("error_status", String.valueOf(status.getStatus()));
								StatusCode statusCode = status.getStatusCode();
								excep = new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(statusCode.getCode()).setCustomErrorMessage(statusCode.getMessage())
										.addCustomData("localized_message", I18NUtil.getMessage(SigninUtil.getI18NKeyForPolicyErrors(statusCode, null)))
										.addCustomData("smartsignin_status", status.getStatus());
							} else {
								// Only the exact ACCEPTED code counts as approval; any other
								// status is recorded as REJECTED.
								boolean isAccepted = DevicePushStatus.ACCEPTED.getStatus() == signinstatus;
								DevicePushStatus pushStatus = isAccepted ? DevicePushStatus.ACCEPTED : DevicePushStatus.REJECTED;
								map.put("signin_status", String.valueOf(pushStatus.getStatus()));
								// Forwarded answers store the forwarding location; local ones
								// store the approving user's zuid.
								if (IAMUtil.isValid(location)) {
									map.put("user_location", location);
								}
								else {
									map.put("zid", user.getZuid());									
								}
								restURI.getRESTRepresentation().addCustomProperty("code", pushStatus.getStatusCode().getCode()).setMessage(pushStatus.getStatusCode().getMessage())
										.addCustomProperty("localized_message", I18NUtil.getMessage(isAccepted ? "IAM.ONEAUTH.SUCCESS.SIGNIN.APPROVED" : "IAM.ONEAUTH.SUCCESS.SIGNIN.DENIED"));
							}
							// The entry lasts for the QR token's validity in seconds, and its
							// presence is what blocks further answers at the check above.
							Util.cacheInternalAPI.putHashMap(MemCacheConstants.getOptionalPool(), MemCacheConstants.getQRCodeSigninKey(object.getSessionId()), map, QRCodeJWEToken.getValidityInSecs());
							AccountsSetup.getInstance().sendCustomMessage(object.getWmsId(), "checkStatus");
							if (excep != null) {
								throw excep;
							}
							return;
						} else {
							throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN).setCustomErrorCode(StatusCode.INVALID_TOKEN.getCode()).setCustomErrorMessage(StatusCode.INVALID_TOKEN.getMessage())
									.addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.TEMPTOKEN"));
						}
					}
					else {
						String tokenType = AccountsConstants.TokenType.qrsignin.name();
						SystemResourceProto.DCLocation dclocation;
						// Forwarding needs a known source DC and no existing qrsignin Redis temp
						// token for the session; otherwise it logs and falls through to the
						// invalid-token exception.
						if ((dclocation = DCLUtil.getDCLocation(object.getSourceDC())) != null
								&& CSPersistenceAPIImpl.validateRedisTempToken(object.getSessionId(), tokenType) == null) {
							JSONObject json = resourceObject.toJSONObject();
							// Policy is checked in this DC and sent as error_status for the source
							// DC to read; on acceptance a Redis temp token holding the zuid is
							// created, which also makes a repeated forward fail the check above.
							if (Util.isZoho()) {
								AccountsInternalConst.SmartSigninStatus status = getSmartSigninStatus(user, userDevice);
								if (status != null && AccountsInternalConst.SmartSigninStatus.SMARTSIGNIN_ALLOWED != status) {
									json.put("error_status", status.getStatus());
								} else if (DevicePushStatus.ACCEPTED.getStatus() == resourceObject.getInt("status")) {
									JSONObject qrTokenDetails = new JSONObject().put("zuid", user.getZuid());
									CSPersistenceAPIImpl.generateRedisTempToken(tokenType, object.getSessionId(), qrTokenDetails.toString(), QRCodeJWEToken.getValidityInMills());
								}
							}
							String crossdc_qrlogin_url = DCLUtil.getServerUrl(dclocation).concat(Util.AccountsUIURLs.CROSSDC_DEVICEPUSH_INIT.getURI());
							LOGGER.log(Level.INFO, "@@@@ CROSS DC URL for Push Status : {0}", crossdc_qrlogin_url);
							JSONObject params = new JSONObject().put("crossdcpushstatus", json);
							Map<String, String> headers = new HashMap<String,String>();
							// The SystemAuth DC signature authenticates the call, and
							// user_location tells the receiving DC that the answer is cross-DC.
							headers.put("Authorization","SystemAuth "+SecurityUtil.getDCSignature());
							headers.put("Z-UserAgent", IAMUtil.getUserAgent(request));
							headers.put("user_location", DCLUtil.getLocation());
							// The connect timeout comes from crossdc.qr.conntime, defaulting to
							// 10000.
							int timeout = (int) AccountsConfiguration.getConfigurationTyped("crossdc.qr.conntime", 10000);
							String data = CSUtil.connectAndPut(crossdc_qrlogin_url, timeout, params.toString(), IAMUtil.getRemoteUserIPAddress(request), headers);
							// A status_code of 200 relays code, message and localized_message
							// unchanged; any other value becomes an exception; an empty reply is
							// logged and falls through to the invalid-token exception.
							if (IAMUtil.isValid(data)) {
								JSONObject dataObj = new JSONObject(data);
								int jsonStatusCode = dataObj.optInt("status_code");
								if (200 == jsonStatusCode) {
									restURI.getRESTRepresentation().addCustomProperty("code", dataObj.optString("code")).setMessage(dataObj.optString("message")).addCustomProperty("localized_message", dataObj.optString("localized_message"));
									return;
								} else {
									throw FSConsumerUtil.parseAndGetICRESTException(dataObj, "smartsignin_status");
								}
							} else {
								LOGGER.log(Level.SEVERE, "Exception while doing CROSS DC updation to the location {0}", object.getSourceDC());
							}
						} else {
							LOGGER.log(Level.SEVERE, "Token Already Exists/Invalid Cross DC Location {0}", object.getSourceDC());
						}
					}
				}
			}
			else {
				// A non-JWE token id is looked up as the user's auth token; a null result ends in
				// the invalid-token exception.
				AuthToken at = CSPersistenceAPIImpl.getAuthTokenForTokenId(tokenId, null, user);
				if(at != null) {
					String tempTicket = at.getToken();
					JSONObject jsonMfaAuthDetails = Util.convertToJson(at.getAuthTokenDetails().getDetails());
					if (jsonMfaAuthDetails != null && jsonMfaAuthDetails.has("device_auth")) {
						JSONObject deviceJSON = jsonMfaAuthDetails.optJSONObject("device_auth");
						// Only a PENDING sign-in is updated; an already-answered one falls through
						// to the invalid-token exception.
						if (DevicePushStatus.PENDING.getStatus() == deviceJSON.optInt("signin_status")) {
							int status = DevicePushStatus.ACCEPTED.getStatus();
							// With the push preference, the stored encrypted device token must
							// decrypt to the calling device's token, and the expected status
							// becomes the stored rand_number, or ACCEPTED if it is absent.
							if (DevicePrefOption.push == DevicePrefOption.valueOf(resourceObject.getInt("mode_pref"))) {
								String decryptedToken = deviceJSON.has("device_token") ? CryptoUtil.EARDecrypt("accounts.ear.secret.label", deviceJSON.optString("device_token"), false) : null;
								if (decryptedToken == null || !decryptedToken.equals(userDevice.getDeviceToken())) {
									throw new ICRESTException(ICRESTErrorCode.INVALID_REQUEST_DATA).setCustomErrorCode(StatusCode.INVALID_DEVICE.getCode()).setCustomErrorMessage(StatusCode.INVALID_DEVICE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.TEMPTOKEN.DEVICE.MISMATCH"));
								} else {
									status = deviceJSON.optInt("rand_number", status);
								}
							}
							int mobileStatus = resourceObject.getInt("status");
							boolean isAccepted = status == mobileStatus;
							// With rand_number 47 stored: a device status of 47 gives ACCEPTED, 0
							// or 2 gives REJECTED, and 31 gives WRONG_CLICK.
							DevicePushStatus pushStatus = isAccepted ? DevicePushStatus.ACCEPTED : mobileStatus == 0 || mobileStatus == 2 ? DevicePushStatus.REJECTED : DevicePushStatus.WRONG_CLICK;
							// totp_code is copied into device_auth only for an accepted answer on
							// an extension-type token.
							if (isAccepted && AccountsConstants.TokenType.extension.toString().equals(at.getTokenType()) && resourceObject.has("totp_code")) {
								deviceJSON.put("totp_code", String.valueOf((Object) resourceObject.get("totp_code")));
							}
							deviceJSON.put("signin_status", pushStatus.getStatus());
							LOGGER.log(Level.FINE, "Mfa SignIn Status Success");
							// The whole details JSON, with the updated device_auth inside it, is
							// written back to the temp token so the new status persists.
							CSPersistenceAPIImpl.updateTempTokenDetails(user, tempTicket, jsonMfaAuthDetails.toString());
							if (jsonMfaAuthDetails.has("WmsId")) {
								AccountsSetup.getInstance().sendCustomMessage(jsonMfaAuthDetails.getString("WmsId"), "checkStatus");
							}
							// The localized message has three cases: approved for ACCEPTED, denied
							// for REJECTED, and wrong push for WRONG_CLICK.
							restURI.getRESTRepresentation().addCustomProperty("code", pushStatus.getStatusCode().getCode()).setMessage(pushStatus.getStatusCode().getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage(isAccepted ? "IAM.ONEAUTH.SUCCESS.SIGNIN.APPROVED" : pushStatus == DevicePushStatus.REJECTED ? "IAM.ONEAUTH.SUCCESS.SIGNIN.DENIED" : "IAM.ONEAUTH.REAUTH.WRONG.PUSH"));
							return;
						}
					}
				}
			}
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception occurred while verify the signin push ", e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
		// Reached when a lookup misses, a status is not pending, or a QR forward did not complete.
		LOGGER.log(Level.INFO, "Error: TempAuthToken is Null/Not valid for token id: {0}", tokenId);
		throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN).setCustomErrorCode(StatusCode.INVALID_TOKEN.getCode()).setCustomErrorMessage(StatusCode.INVALID_TOKEN.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.TEMPTOKEN"));
	}
	
	/**
	 * Temp-token form of the sign-in answer; the token must pass its time check and belong to the
	 * current user, otherwise the method returns without changes and without adding to the
	 * response.
	 */
	private static void handleSigninResponse(String tokenId, User user, ResourceObject resourceObject, UserDevice userDevice, ICRESTUri restURI) throws Exception {

		TempAuthToken tokenObj = new TempAuthToken(tokenId);
		if (tokenObj.verifyTimeCriteria() && tokenObj.getZuid().equals(user.getZuid())) {			
			ThreadLocalObjects.addToThreadLocal("jwt_token", tokenObj);
			// Redis data is keyed by the user's zuid and the token's session id, and its "details"
			// field holds the MFA JSON.
			JSONObject json = CSPersistenceAPIImpl.getRedisData(user.getZuid(), tokenObj.getSessionId());
			if (json != null) {
				JSONObject jsonMfaAuthDetails = Util.convertToJson(json.optString("details"));
				if (jsonMfaAuthDetails != null && jsonMfaAuthDetails.has("device_auth")) {
					JSONObject deviceJSON = jsonMfaAuthDetails.optJSONObject("device_auth");
					if (DevicePushStatus.PENDING.getStatus() == deviceJSON.optInt("signin_status")) {
						int status = DevicePushStatus.ACCEPTED.getStatus();
						// Uses the same device-token check and rand_number rule as the auth-token
						// branch of handlePushResponseForSignin.
						if (DevicePrefOption.push == DevicePrefOption.valueOf(resourceObject.getInt("mode_pref"))) {
							String decryptedToken = deviceJSON.has("device_token") ? CryptoUtil.EARDecrypt("accounts.ear.secret.label", deviceJSON.optString("device_token"), false) : null;
							if (decryptedToken == null || !decryptedToken.equals(userDevice.getDeviceToken())) {
								throw new ICRESTException(ICRESTErrorCode.INVALID_REQUEST_DATA).setCustomErrorCode(StatusCode.INVALID_DEVICE.getCode()).setCustomErrorMessage(StatusCode.INVALID_DEVICE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.TEMPTOKEN.DEVICE.MISMATCH"));
							} else {
			                    status = deviceJSON.optInt("rand_number", status);
							}
						}
						int mobileStatus = resourceObject.getInt("status");
						boolean isAccepted = status == mobileStatus;
						DevicePushStatus pushStatus = isAccepted ? DevicePushStatus.ACCEPTED : mobileStatus == 0 || mobileStatus == 2 ? DevicePushStatus.REJECTED : DevicePushStatus.WRONG_CLICK;
						// Compares the token type enum directly, where the auth-token branch
						// compares strings.
						if (isAccepted && AccountsConstants.TokenType.extension == tokenObj.getTokenType() && resourceObject.has("totp_code")) {
							deviceJSON.put("totp_code", String.valueOf((Object) resourceObject.get("totp_code")));
						}
						deviceJSON.put("signin_status", pushStatus.getStatus());
						LOGGER.log(Level.FINE, "Mfa SignIn Status Success");
						// The updated JSON goes back to Redis rather than to an auth token.
						CSPersistenceAPIImpl.updateRedisTempToken(user, jsonMfaAuthDetails);
						if (jsonMfaAuthDetails.has("WmsId")) {
							AccountsSetup.getInstance().sendCustomMessage(jsonMfaAuthDetails.getString("WmsId"), "checkStatus");
						}
						restURI.getRESTRepresentation().addCustomProperty("code", pushStatus.getStatusCode().getCode()).setMessage(pushStatus.getStatusCode().getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage(isAccepted ? "IAM.ONEAUTH.SUCCESS.SIGNIN.APPROVED" : pushStatus == DevicePushStatus.REJECTED ? "IAM.ONEAUTH.SUCCESS.SIGNIN.DENIED" : "IAM.ONEAUTH.REAUTH.WRONG.PUSH"));
					}
				}
			}
		}
	}
	
	/**
	 * token_id is a session id; its SHA-512 hex digest plus the zuid keys a cache map that holds
	 * one status per encrypted device token, with optional rand_number and WmsId entries.
	 */
	private static void handlePushResponseForAccountRecovery(ResourceObject resourceObject, ICRESTUri restURI, UserDevice userDevice, User user) throws Exception {
		
		String sessionID = (String) resourceObject.get("token_id");
		if (sessionID != null) {
			String digest = CodecUtil.sha512Hex(new String[] { sessionID });
			Map<String, String> data = Util.cacheInternalAPI.getHashMap(MemCacheConstants.getOptionalPool(),
					MemCacheConstants.getAccountRecoveryKey(user.getZuid(), digest));
			// The encrypted device token is the map key for this device's status entry.
			String eDeviceToken = CryptoUtil.EAREncrypt("accounts.ear.secret.label", userDevice.getDeviceToken(), true);
			boolean isPushPref = DevicePrefOption.push == DevicePrefOption.valueOf(resourceObject.getInt("mode_pref"));
			// An unknown device is rejected as INVALID_DEVICE under the push preference and as
			// INVALID_TOKEN otherwise.
			if (!data.containsKey(eDeviceToken)) {
				StatusCode errorCode = isPushPref ? StatusCode.INVALID_DEVICE : StatusCode.INVALID_TOKEN;
				throw new ICRESTException(isPushPref ? ICRESTErrorCode.INVALID_REQUEST_DATA : ICRESTErrorCode.INVALID_AUTHTOKEN)
						.setCustomErrorCode(errorCode.getCode()).setCustomErrorMessage(errorCode.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage(isPushPref
								? "IAM.ONEAUTH.ERROR.TEMPTOKEN.DEVICE.MISMATCH" : "IAM.ONEAUTH.ERROR.INVALID.TEMPTOKEN"));
			}
			if (DevicePushStatus.PENDING.getStatus() == IAMUtil.getInt(data.get(eDeviceToken))) {
				// rand_number is expected only under the push preference and only when the map has
				// it; otherwise the expected status is ACCEPTED.
				int status = isPushPref && data.containsKey("rand_number") ? IAMUtil.getInt(data.get("rand_number"))
						: DevicePushStatus.ACCEPTED.getStatus();
				boolean isAccepted = status == resourceObject.getInt("status");
				// There is no WRONG_CLICK here: with rand_number 47 stored, 47 gives ACCEPTED and
				// any other value gives REJECTED.
				DevicePushStatus pushStatus = isAccepted ? DevicePushStatus.ACCEPTED : DevicePushStatus.REJECTED;
				// Only this device's field is rewritten; the other devices' entries in the map
				// stay as they were.
				Util.cacheInternalAPI.putStringInMap(MemCacheConstants.getOptionalPool(),
						MemCacheConstants.getAccountRecoveryKey(user.getZuid(), digest), eDeviceToken,
						String.valueOf(pushStatus.getStatus()));
				LOGGER.log(Level.FINE, "Mfa Account Recovery Status Success");
				if (data.containsKey("WmsId")) {
					AccountsSetup.getInstance().sendCustomMessage(data.get("WmsId"), "checkStatus");
				}
				restURI.getRESTRepresentation().addCustomProperty("code", pushStatus.getStatusCode().getCode())
						.setMessage(pushStatus.getStatusCode().getMessage())
						.addCustomProperty("localized_message",
								I18NUtil.getMessage(isAccepted ? "IAM.ONEAUTH.SUCCESS.SIGNIN.APPROVED" : "IAM.ONEAUTH.SUCCESS.SIGNIN.DENIED"));
				return;
			}
		}
		// Reached for a null session id or a status that is not pending.
		LOGGER.log(Level.INFO, "Error: Session ID is Null/Not valid: {0}", sessionID);
		throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN).setCustomErrorCode(StatusCode.INVALID_TOKEN.getCode())
				.setCustomErrorMessage(StatusCode.INVALID_TOKEN.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.TEMPTOKEN"));
	}
	
	/**
	 * deviceAuthDetails is the cached JSON that update fetched under reauthKey; its
	 * temp_mfa_details must carry the caller's zuid and a device_auth object.
	 */
	private static void handlePushResponseForReauth(ResourceObject resourceObject, ICRESTUri restURI, UserDevice userDevice, User user, String deviceAuthDetails, MemCacheKey reauthKey) throws ICRESTException {
		
		try {
			if (IAMUtil.isValid(deviceAuthDetails)) {
				JSONObject mfaDetailsJson = Util.convertToJson(deviceAuthDetails);
				JSONObject tempMfaDetailsJson = mfaDetailsJson.getJSONObject("temp_mfa_details");
				if (user.getZuid().equals(tempMfaDetailsJson.optString("zuid")) && tempMfaDetailsJson.has("device_auth")) {
					JSONObject deviceJSON = tempMfaDetailsJson.getJSONObject("device_auth");
					// PENDING and WRONG_CLICK are both open, so a wrong click can be retried; any
					// other state returns without adding to the response.
					if (DevicePushStatus.PENDING.getStatus() == deviceJSON.optInt("reauth_status") || DevicePushStatus.WRONG_CLICK.getStatus() == deviceJSON.optInt("reauth_status")) {
						int status = DevicePushStatus.ACCEPTED.getStatus();
		                if (DevicePrefOption.push == DevicePrefOption.valueOf(resourceObject.getInt("mode_pref"))) {
		                    String decryptedToken = deviceJSON.has("device_token") ? CryptoUtil.EARDecrypt("accounts.ear.secret.label", deviceJSON.optString("device_token"), false) : null;
		                    if (decryptedToken == null || !decryptedToken.equals(userDevice.getDeviceToken())) {
		                        throw new ICRESTException(ICRESTErrorCode.INVALID_REQUEST_DATA).setCustomErrorCode(StatusCode.INVALID_DEVICE.getCode()).setCustomErrorMessage(StatusCode.INVALID_DEVICE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.TEMPTOKEN.DEVICE.MISMATCH"));
		                    }
		                    else {
		    			        status = deviceJSON.optInt("rand_number");
		    		        }
		                }
						int statusFromMobile = resourceObject.getInt("status");
						boolean isAccepted = status == statusFromMobile;
						// Same mapping as sign-in: a match gives ACCEPTED, 0 or 2 gives REJECTED,
						// and anything else gives WRONG_CLICK.
						DevicePushStatus pushStatus = null;
						if(isAccepted) {
							pushStatus = DevicePushStatus.ACCEPTED;
						} else if (statusFromMobile != 2 && statusFromMobile != 0) {
							pushStatus = DevicePushStatus.WRONG_CLICK;
                        } else {
                        	pushStatus = DevicePushStatus.REJECTED;
						}
						
						// A denial with a browser_session decrypts that session and signs the user
						// out of all domains, using the service, agent, IP and URL stored with the
						// request, and audits it as SIGN_OUT_ONEAUTH_DENY.
						if(pushStatus == DevicePushStatus.REJECTED && mfaDetailsJson.has("browser_session")) {  //No I18N
							SignOutUtil.deleteAndGetUserAllDomainsToken(mfaDetailsJson.optString("serviceName"), mfaDetailsJson.optString("userAgent"), user, mfaDetailsJson.optString("ip_address"), mfaDetailsJson.optString("serviceUrl"), 
									CryptoUtil.EARDecrypt("accounts.ear.secret.label", mfaDetailsJson.getString("browser_session"), true), AccountsConstants.AuditOperation.SIGN_OUT_ONEAUTH_DENY, false);
						}
						deviceJSON.put("reauth_status", pushStatus.getStatus());
						// The full JSON is rewritten under the same key, and the expiry restarts
						// at the temp-token validity times 1000 on each answer.
						Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.USER_AUX, reauthKey, mfaDetailsJson.toString(), Util.getTempTokenValidity() * 1000);
						if(tempMfaDetailsJson.has("WmsId")) {
							AccountsSetup.getInstance().sendCustomMessage(tempMfaDetailsJson.getString("WmsId"), "checkStatus");
						}
						restURI.getRESTRepresentation().addCustomProperty("code", pushStatus.getStatusCode().getCode())
							.setMessage(pushStatus.getStatusCode().getMessage())
							.addCustomProperty("localized_message", I18NUtil.getMessage(I18NUtil.getLocale(), false, isAccepted ? "IAM.ONEAUTH.SUCCESS.REAUTH.APPROVED" :
							pushStatus == DevicePushStatus.REJECTED ? "IAM.ONEAUTH.SUCCESS.REAUTH.DENIED" : "IAM.ONEAUTH.REAUTH.WRONG.PUSH"));
						return;				
					}
					// Already answered push: nothing to update
					return;
				}
			}
			// Reached for empty details, a zuid mismatch or a missing device_auth.
			LOGGER.log(Level.INFO, "Error: Reauth Device Session Details are not-present : {0}", deviceAuthDetails);	
			throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN).setCustomErrorCode(StatusCode.INVALID_TOKEN.getCode()).setCustomErrorMessage(StatusCode.INVALID_TOKEN.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.TEMPTOKEN"));
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception occured while verifying reauth push ", e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
	}
	
	/**
	 * Verification is left to pushAPI.verifyPush; an IAMException is only logged, so update still
	 * succeeds but with no code or message, while other exceptions reach update's catch.
	 */
	private static void handlePushResponseGeneralPush(ResourceObject resourceObject, ICRESTUri restURI, UserDevice userDevice, User user) {
		String tokenId = (String) resourceObject.get("token_id");
		int status = resourceObject.getInt("status");
		String data = (String) resourceObject.get("data");
		try {
			JSONObject response = Util.pushAPI.verifyPush(tokenId, status, user, userDevice, data);
			restURI.getRESTRepresentation().addCustomProperty("code", response.getString("code")).setMessage(response.getString("message"));
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, "Exception in verifying general push for "+tokenId, e);
		}
	}
	
	/**
	 * Returns RESTRICT_SIGNIN when the OneAuth preference restricts sign-in,
	 * ONEAUTH_SIGNIN_BLOCKED when a policy code is found, and otherwise the result of
	 * DeviceLaunchSyncResource.validateQRLogin.
	 */
	private static SmartSigninStatus getSmartSigninStatus(User user, UserDevice userDevice) throws Exception {
		SmartSigninStatus status = null;
		OneAuthPreference oneAuthPref = (OneAuthPreference) RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(user.getZaid(), user.getZuid()));
		if (oneAuthPref != null && oneAuthPref.getRestrictSignin()) {
			status = SmartSigninStatus.RESTRICT_SIGNIN;
		} else {
			StatusCode code = null;
			boolean validateMFAPref = false;
			// The routing-policy flow runs only when the configured value is the exact string
			// "true".
			if ("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())) {
				code = AuthFactorUtil.isUserAllowedForPrimaryFactor(user, SignInPrimaryModes.QR_CODE) ? null : StatusCode.SIGNIN_ZOHO_BLOCKED;
				if (code != null) {
					validateMFAPref = true;
					// The login id is the contact email, or the contact mobile when there is no
					// valid email.
					String loginId = IAMUtil.isValid(user.getContactEmail()) ? user.getContactEmail() : user.getContactMobile();
					try {
						AuthModesManager manager = new SignInModes(user, IAMUtil.getCurrentRequest()).initNewPrimaryModes(loginId);
						// The enforced primary modes can clear the QR block; if building them
						// throws, the block code is kept.
						code = SigninUtil.isCurrentModeAllowed(manager.toEnforcedModeJSON(), SignInPrimaryModes.QR_CODE.getPrimaryMode()) ? null : code;
					} catch (Exception e) {
			    		LOGGER.log(Level.WARNING, "Exception while initiating User Authmodes", e);
					}
				}
			} else {
				// Without routing policy, the org sign-in policy decides first and the MFA policy
				// is checked only if that passes.
				code = Authenticator.AuthPolicy.OrgZohoSigninPolicy.checkPolicyAllowed(user, IAMUtil.getCurrentRequest(), null, null);
				if (code == null) {
					// A missing policy, or one with password-less enabled, gives no block.
					MFAPolicy policy = Util.getUserAuthDomainMFAPolicy(user);
					// For smart signin, only the password less setting of the MFA policy is applied
					code = (policy == null || policy.getIsPasswordLessEnabled()) ? null : StatusCode.SMARTSIGNIN_NOT_ALLOWED;
				}
			}
			// validateMFAPref is true only when the routing flow first blocked QR; for example,
			// blocked and then cleared by enforced modes leads to validateQRLogin with true.
			status = (code != null ? SmartSigninStatus.ONEAUTH_SIGNIN_BLOCKED : DeviceLaunchSyncResource.validateQRLogin(user, userDevice, validateMFAPref));
		}
		return status;
	}
}
