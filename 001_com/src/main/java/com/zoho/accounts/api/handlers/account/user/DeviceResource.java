/*
 * Handles REST create, list, update and delete of the current user's registered devices, each
 * store call going through Accounts.getUserDeviceURI with the user's zaid and zuid and the auto
 * permalink of a device token. fetchAll, update and delete also read the requesting device from
 * the "CURRENT_USER_DEVICE" thread-local, so it must be set before they run. Tokens leave fetchAll
 * EAR-encrypted and delete expects them back in that form. Devices flagged as v1 keep their
 * preference in a setup mode, which every handler maps to a pref option, bio type and mode. Each
 * handler logs any exception at WARNING and rethrows it through Util.getICRESTException.
 */
package com.zoho.accounts.api.handlers.account.user;

import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.internal.alert.AlertUtil;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.BioType;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Holds no state beyond the logger, so every call depends only on its arguments, the current user
 * and the thread-local device.
 */
public class DeviceResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(DeviceResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		try
		{
			String appid = (String) resourceObject.get("app_id");
			String apnsmode = (String) resourceObject.get("apns_mode");
			// The cast unboxes to int, so a request without device_type throws
			// NullPointerException here and ends in the catch block.
			int deviceType = (Integer) resourceObject.get("device_type");
			String deviceToken = (String) resourceObject.get("device_token");
			String oldDeviceToken = (String) resourceObject.get("old_device_token");
			// device_name arrives Base32-encoded and is turned back into text by reading the
			// decoded bytes as UTF-8; update decodes it the same way.
			String deviceName = new String(CodecUtil.BASE32_DECODE((String) resourceObject.get("device_name")), "UTF-8");
			String publicKey = (String) resourceObject.get("public_key");
			String deviceOsVersion = (String) resourceObject.get("os_version");
			String device_info = (String) resourceObject.get("device_info");
			String app_version = (String) resourceObject.get("app_version");
			Boolean is_token_available = (Boolean) resourceObject.get("is_token_available");
			JSONObject deviceDetails = new JSONObject();
			// A server-made token is used only when the token is not valid and the client sent
			// is_token_available as false. If that flag is null or true, the invalid token is
			// stored as it came.
			if (!IAMUtil.isValid(deviceToken)) {
				if (is_token_available != null && !is_token_available) {
					// The token is "system_" plus the SHA-512 hex of the current nanoTime. It is
					// put in deviceDetails because the response is the only way the client learns
					// it.
					deviceToken = "system_" + CryptoUtil.sha512Hex(String.valueOf(System.nanoTime()));
					deviceDetails.put("device_id", deviceToken);
				}
			}
			// The record is keyed by the token's permalink, and a new device always starts
			// unlocked.
			UserDevice.Builder setUserDeviceDetails = UserDevice.newBuilder().setDeviceType(deviceType)
					.setAppId(appid).setApnsMode(apnsmode).setDeviceTokenApl(AccountsUtil.computeAutoPermaLink(deviceToken)).setDeviceToken(deviceToken)
					.setDeviceOsVersion(deviceOsVersion).setDeviceInfo(device_info).setDeviceName(deviceName).setPublicKey(publicKey).setIsLocked(false).setAppVersion(app_version);
			// The refresh token is copied only when an access token for the MFA app is found;
			// otherwise the field stays unset.
			OAuthAccessToken accTok = OAuth2Util.getAccessTokenForMFAApp() ;
			if(accTok != null) {
				setUserDeviceDetails.setRefreshToken(accTok.getRefreshToken());
			}
			UserDevice oldPrimaryDevice = null;
			User user = IAMUtil.getCurrentUser();
			// Passing old_device_token replaces a device. The old record's primary flag is carried
			// to the new one and the old record is deleted, so the user is not left with two
			// records.
			if(oldDeviceToken != null) {
				oldPrimaryDevice = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), AccountsUtil.computeAutoPermaLink(oldDeviceToken)).GET();
			}
			if(oldPrimaryDevice != null) {
				setUserDeviceDetails.setIsPrimary(oldPrimaryDevice.getIsPrimary());
				Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), AccountsUtil.computeAutoPermaLink(oldDeviceToken)).DELETE();
			}
			// The alert is sent only after this write returns, so a failed store sends no
			// new-device alert.
			Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), AccountsUtil.computeAutoPermaLink(deviceToken)).addAttribute("exclude.mobile.auth.check", "true").POSTONPUT(setUserDeviceDetails.build());

			AlertUtil.sendNewDeviceAlert(user, deviceName, AccountsUtil.computeAutoPermaLink(deviceToken));
			restURI.getRESTRepresentation().addCustomProperty("code",IAMStatusCode.StatusCode.DEVICE_CREATE_SUCCESS.getCode())
			.setMessage(IAMStatusCode.StatusCode.DEVICE_CREATE_SUCCESS.getMessage())
			.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.SUCCESS.DEVICE.CREATED"));
			
			// The body holds deviceDetails, which stays empty unless a server token was made
			// above.
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(deviceDetails));
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception when adding user device : ",e);
			throw Util.getICRESTException(e);
		}
	}

	/**
	 * Builds one JSON object per stored device of the current user.
	 */
	public List<ResourceObject> fetchAll(ICRESTUri restURI) throws ICRESTException {
		User user = IAMUtil.getCurrentUser();
		UserDevice currentDevice = (UserDevice) ThreadLocalObjects.getThreadLocal("CURRENT_USER_DEVICE");
		try
		{
			ArrayList<ResourceObject> arrayList = new ArrayList<>();
			UserDevice[] devices = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).GETS();
			// A null or empty list is reported as RESOURCE_NOT_FOUND with DEVICE_NOT_EXISTS
			// instead of an empty result. That exception is also caught below and passed through
			// Util.getICRESTException.
			if(devices != null && devices.length > 0) {				
				for(UserDevice device : devices) {
					JSONObject deviceJson = new JSONObject();
					deviceJson.put("device_name", device.getDeviceName());
					deviceJson.put("device_info", device.getDeviceInfo());
					// Only the device whose token equals the requesting device's gets
					// is_current_device. The others omit the key rather than setting false.
					if(currentDevice.getDeviceToken().equals(device.getDeviceToken())) {
						deviceJson.put("is_current_device", true);
					}
					// The token is EAR-encrypted with the same label and flag that delete uses to
					// decrypt it, so clients handle it only as an opaque id.
					deviceJson.put("device_token", com.zoho.accounts.internal.util.CryptoUtil.EAREncrypt("accounts.ear.secret.label", device.getDeviceToken(), false));
					deviceJson.put("is_primary", device.getIsPrimary());
					deviceJson.put("os_version", device.getDeviceOsVersion());
					deviceJson.put("created_time", device.getCreatedTime());
					deviceJson.put("app_version", device.getAppVersion());
					deviceJson.put("app_id", device.getAppId());
					deviceJson.put("apns_mode", device.getApnsMode());
					// For v1 devices, index 0 of the mapped setup mode is the pref option and
					// index 1 the bio type. Mode is mfa when the device is verified and recovery
					// otherwise. update and delete use the same mapping, so the three must change
					// together.
					if(UserDeviceUtil.isOneAuthV1(device)) {
						int[] v2MFAPreference = UserDeviceUtil.getV2MFAPreference(device.getSetupMode());
						deviceJson.put("is_v1", true);
						deviceJson.put("pref_option", v2MFAPreference[0]);
						deviceJson.put("bio_type", v2MFAPreference[1]);
						deviceJson.put("mode", device.getIsVerified() ? AccountsInternalConst.DeviceAuthMode.mfa.getIntValue() : AccountsInternalConst.DeviceAuthMode.recovery.getIntValue());
					}else {
						deviceJson.put("bio_type", device.getBioType());
						deviceJson.put("pref_option", device.getPrefOption());
						deviceJson.put("mode", device.getMode());
					}
					arrayList.add(new DefaultResourceObject(deviceJson));
				}	
			}else {
				throw new ICRESTException(ICRESTErrorCode.RESOURCE_NOT_FOUND).setCustomErrorCode(IAMStatusCode.StatusCode.DEVICE_NOT_EXISTS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.DEVICE_NOT_EXISTS.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.DEVICE.NOT.EXISTS"));
			}
			return arrayList;
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception when fetching user device : ",e);
			throw Util.getICRESTException(e);
		}
	}
	
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject) throws ICRESTException {
		User user = IAMUtil.getCurrentUser();
		UserDevice currentDevice = (UserDevice) ThreadLocalObjects.getThreadLocal("CURRENT_USER_DEVICE");
		try
		{
			String deviceOsVersion = (String) resourceObject.get("os_version");
			String newDeviceToken = (String) resourceObject.get("new_device_token");
			String device_info = (String) resourceObject.get("device_info");
			String deviceName = new String(CodecUtil.BASE32_DECODE((String) resourceObject.get("device_name")), "UTF-8");
			String appVersion = (String) resourceObject.get("app_version");
			// The new token and its permalink are set on the record stored under the old
			// permalink, so later lookups must use new_device_token.
			UserDevice.Builder userDeviceBuilder = UserDevice.newBuilder().setDeviceTokenApl(AccountsUtil.computeAutoPermaLink(newDeviceToken))
					.setDeviceToken(newDeviceToken)
					.setDeviceOsVersion(deviceOsVersion)
					.setDeviceInfo(device_info)
					.setDeviceName(deviceName)
					.setAppVersion(appVersion);
			// A v1 device is moved to the newer fields here. Pref option and bio type come from
			// its setup mode, and is_verified and is_locked are cleared. Mode is taken from the
			// old record's verified flag, read before the PUT overwrites it.
			if(UserDeviceUtil.isOneAuthV1(currentDevice)) {
				int[] v2MFAPreference = UserDeviceUtil.getV2MFAPreference(currentDevice.getSetupMode());
				userDeviceBuilder.setPrefOption(v2MFAPreference[0])
				.setBioType(v2MFAPreference[1])
				.setIsVerified(false)
				.setIsLocked(false);
				userDeviceBuilder.setMode(currentDevice.getIsVerified() ? AccountsInternalConst.DeviceAuthMode.mfa.getIntValue() : AccountsInternalConst.DeviceAuthMode.recovery.getIntValue());
				// Only a primary device pushes its bio type into the user's preference.
				if(currentDevice.getIsPrimary()) {
					UserDeviceUtil.updateUserPreference(currentDevice, v2MFAPreference[1]);
				}
			}
			Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), currentDevice.getDeviceTokenApl()).PUT(userDeviceBuilder.build());
			restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.DEVICE_UPDATE_SUCCESS.getCode())
			.setMessage(IAMStatusCode.StatusCode.DEVICE_UPDATE_SUCCESS.getMessage())
			.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.SUCCESS.DEVICE.UPDATE"));
			return new WriteResourceObject(restURI);
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception when updating user device info : ",e);
			throw Util.getICRESTException(e);
		}
	}

	@Override
	public boolean delete(ICRESTUri restURI, String deviceToken) throws ICRESTException {
		User user = IAMUtil.getCurrentUser();
		UserDevice currentDevice = (UserDevice) ThreadLocalObjects.getThreadLocal("CURRENT_USER_DEVICE");
		try 
		{
			// The path identifier is the encrypted token that fetchAll returned; it is decrypted
			// before its permalink is computed.
			deviceToken = com.zoho.accounts.internal.util.CryptoUtil.EARDecrypt("accounts.ear.secret.label", deviceToken, false);
			UserDevice userDevice = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(),AccountsUtil.computeAutoPermaLink(deviceToken)).GET();
			if(userDevice == null) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_DEVICE.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_DEVICE.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.DEVICE"));
			}
			// A requesting device in recovery mode may not delete any device, and no device may
			// delete itself.
			if(currentDevice.getMode() == AccountsInternalConst.DeviceAuthMode.recovery.getIntValue() || userDevice.getDeviceToken().equals(currentDevice.getDeviceToken())) {
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(IAMStatusCode.StatusCode.DEVICE_NOT_ALLOWED_TO_DELETE.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.DEVICE_NOT_ALLOWED_TO_DELETE.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.DEVICE.DELETE"));
			}
			// Deleting the primary device needs a make_primary request parameter naming the device
			// to promote, encrypted the same way fetchAll returns tokens. That device must exist
			// and must not be v1.
			if(userDevice.getIsPrimary()) {
				String encryptedSecDeviceToken = IAMUtil.getCurrentRequest().getParameter("make_primary");
				String secDeviceToken = com.zoho.accounts.internal.util.CryptoUtil.EARDecrypt("accounts.ear.secret.label", encryptedSecDeviceToken, false);
				UserDevice secUserDevice = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(),AccountsUtil.computeAutoPermaLink(secDeviceToken)).GET();
				if(secUserDevice == null || UserDeviceUtil.isOneAuthV1(secUserDevice)) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_DEVICE.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_DEVICE.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.DEVICE"));
				}
				int primaryBioType, primaryModePref, mode;
				// The primary's effective mode, pref option and bio type come from its setup mode
				// if it is v1, and from its stored fields otherwise.
				if(UserDeviceUtil.isOneAuthV1(userDevice)) {
					int[] v2MFAPreference = UserDeviceUtil.getV2MFAPreference(userDevice.getSetupMode());
					primaryModePref = v2MFAPreference[0];
					primaryBioType = v2MFAPreference[1];
					mode = userDevice.getIsVerified() ? AccountsInternalConst.DeviceAuthMode.mfa.getIntValue() : AccountsInternalConst.DeviceAuthMode.recovery.getIntValue();
				}else {
					primaryModePref = userDevice.getPrefOption();
					primaryBioType = userDevice.getBioType();
					mode = userDevice.getMode();
				}
				// Mode and pref option must match exactly, while bio types are compared after
				// BioType.getBioType. Two raw values that map to the same BioType therefore pass.
				// For example, a verified v1 primary gives the mfa mode, so a successor in
				// recovery mode is rejected with INVALID_MODE.
				if(mode != secUserDevice.getMode() || primaryModePref != secUserDevice.getPrefOption() || !BioType.getBioType(primaryBioType).equals(BioType.getBioType(secUserDevice.getBioType()))) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_MODE.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_MODE.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.AUTH.MODE.MISMATCH"));
				}
				// The promotion sends a record carrying only is_primary=true. Because all checks
				// run before this point, a rejected successor leaves both devices unchanged.
				UserDevice secDeviceBuilder = UserDevice.newBuilder().setIsPrimary(true).build();
				Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(),AccountsUtil.computeAutoPermaLink(secDeviceToken)).PUT(secDeviceBuilder);
				// The promoted device's user preference is set from the old primary's bio type,
				// not its own.
				UserDeviceUtil.updateUserPreference(secUserDevice, primaryBioType);
			}
			// Deletion goes through UserDeviceUtil.deleteUserDevice rather than a DELETE on the
			// device URI, and happens only after any promotion has succeeded.
			UserDeviceUtil.deleteUserDevice(userDevice);
			restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.DEVICE_DELETE_SUCCESS.getCode())
			.setMessage(IAMStatusCode.StatusCode.DEVICE_DELETE_SUCCESS.getMessage())
			.setMessage(IAMStatusCode.StatusCode.MOBILE_DELETED_SUCCESS.getMessage())
			.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.SUCCESS.DEVICE.DELETED"));
			return true;
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception when deleting user device : ",e);
			throw Util.getICRESTException(e);
		}
	}
}
