/*
 * Exposes the signed-in user's registered devices as a REST resource. create registers a device,
 * optionally replacing an old record and taking over its primary flag. fetchAll lists the devices
 * as JSON, update rewrites the calling device's record, and delete removes another device, moving
 * primary status to a chosen successor when needed. Records are keyed by the auto permalink of
 * their device token, and fetchAll sends tokens EAR-encrypted in the same form delete expects
 * back. The calling device comes from the "CURRENT_USER_DEVICE" thread-local, which fetchAll,
 * update and delete read without a null check, and failures inside each try block are logged and
 * rethrown through Util.getICRESTException.
 */
package com.zoho.accounts.api.handlers.account.user;

import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice.Builder;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo;
import com.zoho.accounts.internal.alert.AlertUtil;
import com.zoho.accounts.internal.audit.InternalAuditUtil;
import com.zoho.accounts.internal.notification.NotificationAlert;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.BioType;
import com.zoho.accounts.internal.util.AccountsInternalConst.DeviceAuthMode;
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

import org.json.JSONObject;

/**
 * Handler with no instance state: each call gets the user from IAMUtil.getCurrentUser and, except
 * in create, the calling device from the request thread-local.
 */
public class DeviceResource extends ICRESTResourceHandler {

	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(DeviceResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject resource) throws
	ICRESTException
	{
		try
		{
			String appid = (String) resource.get("app_id");
			String apnsmode = (String) resource.get("apns_mode");
			// The cast unboxes to int, so a missing device_type raises a NullPointerException,
			// which the catch block below logs and converts like any other failure.
			int deviceType = (Integer)resource.get("device_type");
			String deviceToken = (String)resource.get("device_token");
			String oldDeviceToken = (String)resource.get("old_device_token");
			// The client sends the device name Base32-encoded, and the decoded bytes are read as
			// UTF-8, so names outside ASCII survive transport.
			String deviceName =  new String(CodecUtil.BASE32_DECODE((String)resource.get("device_name")),"UTF-8");
			String publicKey = (String)resource.get("public_key");
			String deviceOsVersion = (String) resource.get("os_version");
			String device_info = (String) resource.get("device_info");
			String app_version = (String)resource.get("app_version");
			Boolean is_token_available = (Boolean)resource.get("is_token_available");
			JSONObject deviceDetails = new JSONObject();
			// A synthetic token is made only when the token is absent and the client explicitly
			// sends is_token_available as false; a null flag leaves the token empty. The generated
			// value is "system_" plus the SHA-512 hex of the current nanoTime, and it is returned
			// as device_id because the client has no other way to learn it.
			if((!IAMUtil.isValid(deviceToken) && is_token_available != null && !is_token_available))
			{
				deviceToken = "system_"+ CryptoUtil.sha512Hex(String.valueOf(System.nanoTime()));
				deviceDetails.put("device_id",deviceToken);
			}

			// The permalink is derived from the same token that is stored, so later lookups that
			// permalink a raw token find this record; new devices always start unlocked.
			Builder setUserDeviceDetails = UserDevice.newBuilder().setDeviceType(deviceType).setAppId(appid).setApnsMode(apnsmode).setDeviceTokenApl(AccountsUtil.computeAutoPermaLink(deviceToken)).setDeviceToken(deviceToken).setDeviceOsVersion(deviceOsVersion).setDeviceInfo(device_info).setDeviceName(deviceName).setPublicKey(publicKey).setIsLocked(false).setAppVersion(app_version);

			// If an access token for the MFA app is available, its refresh token is stored on the
			// device, and fetchAll later uses it to report the token's last activity.
			OAuthAccessToken accTok = OAuth2Util.getAccessTokenForMFAApp();
			if(accTok!=null)
			{
				setUserDeviceDetails.setRefreshToken(accTok.getRefreshToken());
			}

			UserDevice oldPrimaryDevice=null;
			User user = IAMUtil.getCurrentUser();
			// When old_device_token is given and its record exists, the new record inherits the
			// old primary flag and the old record is deleted before the new one is written. An
			// unknown old token is skipped without error.
			if(oldDeviceToken!=null)
			{
				oldPrimaryDevice = Accounts.getUserDeviceURI(user.getZaid(),user.getZuid(),AccountsUtil.computeAutoPermaLink(oldDeviceToken)).GET();
			}
			if(oldPrimaryDevice != null)
			{
				setUserDeviceDetails.setIsPrimary(oldPrimaryDevice.getIsPrimary());
				Accounts.getUserDeviceURI(user.getZaid(),user.getZuid(),AccountsUtil.computeAutoPermaLink(oldDeviceToken)).DELETE();
			}
			// The audit id and timestamp are created once and passed both to the write and to the
			// notification, so the audit entry and the alert share the same identifiers.
			long autoId = InternalAuditUtil.getNextAutoId("IAMArmResourceAudit.RESOURCEAUDIT_AUTO_ID");
			long auditedTime = System.currentTimeMillis();
			// The record is written under the new token's permalink, with the audit id and time
			// attached as request attributes.
			Accounts.getUserDeviceURI(user.getZaid(),user.getZuid(),AccountsUtil.computeAutoPermaLink(deviceToken)).addAttribute("exclude.mobile.auth.check", "true").addAttribute("resourceaudit.autoid",autoId).addAttribute("notification.auditedtime",auditedTime).POSTONPUT(setUserDeviceDetails.build());

			// The configuration flag chooses which notifier sends the new-device alert; both
			// receive the same user, name, permalink, audit id and time.
			if(AccountsConfiguration.ENABLE_NOTIFICATION_NEW_FLOW.toBooleanValue())
			{
				NotificationAlert.sendNewDeviceNotification(user, deviceName,AccountsUtil.computeAutoPermaLink(deviceToken),autoId,auditedTime);

			}
			else
			{
				AlertUtil.sendNewDeviceAlert(user, deviceName,AccountsUtil.computeAutoPermaLink(deviceToken),autoId,auditedTime);
			}
			uri.getRESTRepresentation().addCustomProperty("code", StatusCode.DEVICE_CREATE_SUCCESS.getCode()).setMessage(StatusCode.DEVICE_CREATE_SUCCESS.getMessage()).addCustomProperty("localized_message",I18NUtil.getMessage("IAM.ONEAUTH.SUCCESS.DEVICE.CREATED"));
			// The body carries device_id only when a synthetic token was generated above;
			// otherwise it is an empty JSON object.
			return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject(deviceDetails));
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception when adding user device : ", e);
			throw Util.getICRESTException(e);
		}
	}


	@Override
	public List<ResourceObject> fetchAll(ICRESTUri uri) throws ICRESTException {
		User user = IAMUtil.getCurrentUser();
		// Must be set before this call, because its token is compared with every listed device
		// below.
		UserDevice currentDevice = (UserDevice) ThreadLocalObjects.getThreadLocal("CURRENT_USER_DEVICE");
		try
		{
			ArrayList<ResourceObject> arrayList = new ArrayList<ResourceObject>();
			UserDevice[] devices = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).GETS();
			// An empty or missing list is reported as RESOURCE_NOT_FOUND with DEVICE_NOT_EXISTS
			// rather than as an empty array.
			if(devices == null || devices.length<=0)
			{
				throw new ICRESTException(ICRESTErrorCode.RESOURCE_NOT_FOUND).setCustomErrorCode(StatusCode.DEVICE_NOT_EXISTS.getCode()).setCustomErrorMessage(StatusCode.DEVICE_NOT_EXISTS.getMessage()).addCustomData("localized_message",I18NUtil.getMessage("IAM.ONEAUTH.ERROR.DEVICE.NOT.EXISTS"));
			}
			for(UserDevice device : devices)
			{
				JSONObject deviceJson = new JSONObject();
				deviceJson.put("device_name",device.getDeviceName());
				deviceJson.put("device_info",device.getDeviceInfo());
				// The is_current_device key is added only for the matching device and is absent,
				// not false, on the others.
				if(currentDevice.getDeviceToken().equals(device.getDeviceToken())) {
					deviceJson.put("is_current_device",true);
				}
				// RT_LAT is found through a chain of lookups: the refresh token, then its client,
				// then the usage record keyed by app group id, a dot and the token's auto id
				// (group "g1" with auto id 42 gives "g1.42"). The timestamp is added only if the
				// token and the usage record are both found.
				if(device.getRefreshToken() != null) {
					OAuthRefreshToken ort = com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(device.getRefreshToken(), true);
					if(ort != null) {
						OAuthClient client = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(ort.getParent().getOauthAppGroupId(), ort.getParent().getClientId(), false);
						OAuthTokenUsageInfo oneAuthtokenUsage = OAuthResource.getOAuthTokenUsageInfoURI(client.getClientZid(), ort.getParent().getOauthAppGroupId()+"."+ort.getOauthRefreshTokenAutoId()).GET();
						if(oneAuthtokenUsage!=null) {
							deviceJson.put("RT_LAT",oneAuthtokenUsage.getLastActivityTimestamp());
						}
					}
				}
				// Encrypted with the same label and flag that delete uses to decrypt, so this
				// value can be sent back unchanged as the delete resource id.
				deviceJson.put("device_token",com.zoho.accounts.internal.util.CryptoUtil.EAREncrypt("accounts.ear.secret.label", device.getDeviceToken(), false));
				deviceJson.put("is_primary",device.getIsPrimary());
				deviceJson.put("os_version",device.getDeviceOsVersion());
				deviceJson.put("created_time",device.getCreatedTime());
				deviceJson.put("app_version",device.getAppVersion());
				deviceJson.put("app_id",device.getAppId());
				deviceJson.put("apns_mode",device.getApnsMode());
				// V1 devices have no stored V2 fields, so pref_option and bio_type come from
				// getV2MFAPreference on the setup mode (index 0 is the preference, index 1 the bio
				// type). Mode is mfa if the device is verified and recovery otherwise. V2 devices
				// report their stored values plus is_active.
				if(UserDeviceUtil.isOneAuthV1(device))
				{
					int[] v2MFAPreference = UserDeviceUtil.getV2MFAPreference(device.getSetupMode());
					deviceJson.put("is_v1",true);
					deviceJson.put("pref_option",v2MFAPreference[0]);
					deviceJson.put("bio_type",v2MFAPreference[1]);
					deviceJson.put("mode",device.getIsVerified() ? DeviceAuthMode.mfa.getIntValue() : DeviceAuthMode.recovery.getIntValue());
				}
				else {
					deviceJson.put("bio_type",device.getBioType());
					deviceJson.put("pref_option",device.getPrefOption());
					deviceJson.put("mode",device.getMode());
					deviceJson.put("is_active",UserDeviceUtil.isUserDeviceActive(device));
				}
				arrayList.add(new DefaultResourceObject(deviceJson));

			}
			return arrayList;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception when fetching user device : ", e);
			throw Util.getICRESTException(e);
		}
	}


	@Override
	public WriteResourceObject update(ICRESTUri uri, String resource, ResourceObject updateData) throws ICRESTException {
		User user = IAMUtil.getCurrentUser();
		// The record written below is the calling device's, addressed by its stored permalink, so
		// a client can only update its own device.
		UserDevice currentDevice = (UserDevice) ThreadLocalObjects.getThreadLocal("CURRENT_USER_DEVICE");
		try
		{
			// Each optional field becomes null when absent and is passed to the builder as is.
			String deviceOsVersion = updateData.has("os_version") ? String.valueOf((Object) updateData.get("os_version")) : null;
			String device_info = updateData.has("device_info") ? String.valueOf((Object) updateData.get("device_info")) : null;
			// Decoded the same way as in create: Base32 text, then UTF-8 bytes.
			String deviceName = updateData.has("device_name") ? new String(CodecUtil.BASE32_DECODE(String.valueOf((Object) updateData.get("device_name"))),"UTF-8") : null;
			String appVersion = updateData.has("app_version") ? String.valueOf((Object) updateData.get("app_version")) : null;
			Builder userDeviceBuilder = UserDevice.newBuilder().setDeviceOsVersion(deviceOsVersion).setDeviceInfo(device_info)
					.setDeviceName(deviceName).setAppVersion(appVersion);

			// Token and permalink are set together so the stored key keeps matching the stored
			// token, while the PUT still addresses the old permalink.
			if(updateData.has("new_device_token"))
			{
				String newDeviceToken = String.valueOf((Object) updateData.get("new_device_token"));
				userDeviceBuilder.setDeviceTokenApl(AccountsUtil.computeAutoPermaLink(newDeviceToken)).setDeviceToken(newDeviceToken);
			}
			if(updateData.has("device_type"))
			{
				userDeviceBuilder.setDeviceType(updateData.getInt("device_type"));
			}
			// Updating a V1 device moves it to V2 fields: preference and bio type come from its
			// setup mode, verification and lock are reset to false, and mode comes from its former
			// verified state. If it is primary, the user's preference is updated to the derived
			// bio type.
			if(UserDeviceUtil.isOneAuthV1(currentDevice))
			{
				int[] v2MFAPreference = UserDeviceUtil.getV2MFAPreference(currentDevice.getSetupMode());
				userDeviceBuilder.setPrefOption(v2MFAPreference[0]).setBioType(v2MFAPreference[1]).setIsVerified(false).setIsLocked(false);
				userDeviceBuilder.setMode(currentDevice.getIsVerified() ? DeviceAuthMode.mfa.getIntValue() : DeviceAuthMode.recovery.getIntValue());
				if(currentDevice.getIsPrimary())
				{
					UserDeviceUtil.updateUserPreference(currentDevice,v2MFAPreference[1]);
				}
			}
			Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), currentDevice.getDeviceTokenApl()).PUT(userDeviceBuilder.build());
			uri.getRESTRepresentation().addCustomProperty("code", StatusCode.DEVICE_UPDATE_SUCCESS.getCode()).setMessage(StatusCode.DEVICE_UPDATE_SUCCESS.getMessage()).addCustomProperty("localized_message",I18NUtil.getMessage("IAM.ONEAUTH.SUCCESS.DEVICE.UPDATE"));
			return new WriteResourceObject(uri);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception when updating user device info : ", e);
			throw Util.getICRESTException(e);
		}
	}


	@Override
	public boolean delete(ICRESTUri uri, String resource) throws ICRESTException {
		User user = IAMUtil.getCurrentUser();

		UserDevice currentDevice = (UserDevice) ThreadLocalObjects.getThreadLocal("CURRENT_USER_DEVICE");
		try
		{
			String deviceToken = resource;
			// The resource id is the EAR-encrypted token produced by fetchAll; after decryption it
			// is permalinked to find the record.
			deviceToken = com.zoho.accounts.internal.util.CryptoUtil.EARDecrypt("accounts.ear.secret.label", deviceToken, false);
			UserDevice userDevice = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), AccountsUtil.computeAutoPermaLink(deviceToken)).GET();
			if(userDevice == null)
			{
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_DEVICE.getCode()).setCustomErrorMessage(StatusCode.INVALID_DEVICE.getMessage()).addCustomData("localized_message",I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.DEVICE"));
			}
			// A caller in recovery mode may not delete devices, and no caller may delete the
			// device it is calling from.
			if(currentDevice.getMode() == AccountsInternalConst.DeviceAuthMode.recovery.getIntValue() || userDevice.getDeviceToken().equals(currentDevice.getDeviceToken()))
			{
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.DEVICE_NOT_ALLOWED_TO_DELETE.getCode())
				.setCustomErrorMessage(StatusCode.DEVICE_NOT_ALLOWED_TO_DELETE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.DEVICE.DELETE"));
			}

			// Deleting the primary device requires the make_primary request parameter, which holds
			// the EAR-encrypted token of a successor. The successor must exist and must not be a
			// V1 device.
			if(userDevice.getIsPrimary())
			{
				String encryptedSecDeviceToken = IAMUtil.getCurrentRequest().getParameter("make_primary");
				String secDeviceToken = com.zoho.accounts.internal.util.CryptoUtil.EARDecrypt("accounts.ear.secret.label", encryptedSecDeviceToken, false);
				UserDevice secUserDevice = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), AccountsUtil.computeAutoPermaLink(secDeviceToken)).GET();
				if(secUserDevice == null || UserDeviceUtil.isOneAuthV1(secUserDevice))
				{
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_DEVICE.getCode()).setCustomErrorMessage(StatusCode.INVALID_DEVICE.getMessage()).addCustomData("localized_message",I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.DEVICE"));
				}

				// The primary's settings are derived the same way fetchAll derives them, so V1 and
				// V2 primaries are compared on equal terms. The successor must match mode,
				// preference option and bio type category; for example, a primary with preference
				// 1 and a successor with preference 2 fails with INVALID_MODE.
				int primaryModePref,primaryBioType,mode;
				if(UserDeviceUtil.isOneAuthV1(userDevice))
				{
					int[] v2MFAPreference = UserDeviceUtil.getV2MFAPreference(userDevice.getSetupMode());
					primaryModePref = v2MFAPreference[0];
					primaryBioType = v2MFAPreference[1];
					mode = userDevice.getIsVerified() ? DeviceAuthMode.mfa.getIntValue() : DeviceAuthMode.recovery.getIntValue();
				}
				else {
					primaryModePref = userDevice.getPrefOption();
					primaryBioType = userDevice.getBioType();
					mode = userDevice.getMode();
				}
				if(mode != secUserDevice.getMode() || primaryModePref != secUserDevice.getPrefOption() || !BioType.getBioType(primaryBioType).equals(BioType.getBioType(secUserDevice.getBioType()))) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_MODE.getCode()).setCustomErrorMessage(StatusCode.INVALID_MODE.getMessage()).addCustomData("localized_message",I18NUtil.getMessage("IAM.ONEAUTH.ERROR.AUTH.MODE.MISMATCH"));
				}
				// The partial record carries only the primary flag. After the successor is marked
				// primary, the user's preference is set to the old primary's bio type, and only
				// then is the target deleted.
				UserDevice secDeviceBuilder = UserDevice.newBuilder().setIsPrimary(true).build();
				Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), AccountsUtil.computeAutoPermaLink(secDeviceToken)).PUT(secDeviceBuilder);
				UserDeviceUtil.updateUserPreference(secUserDevice,primaryBioType);
			}
			UserDeviceUtil.deleteUserDevice(userDevice);
			uri.getRESTRepresentation().addCustomProperty("code", StatusCode.DEVICE_DELETE_SUCCESS.getCode()).setMessage(StatusCode.DEVICE_DELETE_SUCCESS.getMessage()).setMessage(StatusCode.MOBILE_DELETED_SUCCESS.getMessage()).addCustomProperty("localized_message",I18NUtil.getMessage("IAM.ONEAUTH.SUCCESS.DEVICE.DELETED"));
			return true;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception when deleting user device : ", e);
			throw Util.getICRESTException(e);
		}
	}
}
