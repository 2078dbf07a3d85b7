/*
 * Formats an alert title and message for each supported operation from localized resource keys and
 * parameter-map entries, then delivers them as pushes to the user's registered devices through
 * sendPush. sendPush builds one payload of browser, device and location details taken from the
 * request, sends it to each device and counts each send in the audit stats. Any exception in
 * sendPush is logged and ends that send.
 */
package com.zoho.accounts.internal.notification;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PushNotificationCentre extends NotificationCentre {
	private static final Logger LOGGER= Logger.getLogger(PushNotificationCentre.class.getName());
	private NotificationParams params;
	PushNotificationCentre(NotificationParams params){
		this.params = params;
	}
	@Override
	public void notifySignin() {
		Map<String, Object> paramMap = params.getParamMap();
		// APP_NAME from the map fills the message placeholder; a missing key passes null.
		String pushMessage = I18NUtil.getMessage("IAM.NOTIFICATION.PUSH.MESSAGE.SIGNIN.ALERT", paramMap.get("APP_NAME"));
		String pushTitle = I18NUtil.getMessage("IAM.NOTIFICATION.PUSH.TITLE.SIGNIN.ALERT");
		sendPush(pushTitle, pushMessage, NotificationQueue.Operation.SIGNIN, params);
	}
	
	@Override
	public void notifyPasswordChange() {
		String pushTitle = I18NUtil.getMessage("IAM.NOTIFICATION.PUSH.TITLE.PASSWORD.CHANGED.ALERT");
		String pushMessage = I18NUtil.getMessage("IAM.NOTIFICATION.PUSH.MESSAGE.PASSWORD.CHANGED.ALERT");
		sendPush(pushTitle, pushMessage, NotificationQueue.Operation.CHANGE_PASSWORD, params);
	}

	@Override
	public void notifyPasswordExpiry() {
		Map<String, Object> paramMap = params.getParamMap();
		String pushTitle = I18NUtil.getMessage("IAM.PUSH.TITLE.PASSWORD.EXPIRY.ALERT");
		// The remaining-days value from the map fills the message placeholder.
		String pushMessage = I18NUtil.getMessage("IAM.PUSH.MESSAGE.PASSWORD.EXPIRY.ALERT", paramMap.get("PASSWORD_EXPIRY_REMAINING_DAYS"));
		sendPush(pushTitle, pushMessage, NotificationQueue.Operation.PASSWORD_EXPIRY, params);
	}

	@Override
	public void notifyMFADisable() {
		String pushTitle = I18NUtil.getMessage("IAM.NOTIFICATION.PUSH.TITLE.MFA.DISABLED.ALERT");
		String pushMessage = I18NUtil.getMessage("IAM.NOTIFICATION.PUSH.MESSAGE.MFA.DISABLED.ALERT");
		sendPush(pushTitle, pushMessage, NotificationQueue.Operation.MFA_DISABLE, params);
	}

	@Override
	public void notifyMFAUpdate() {
		Map<String, Object> paramMap = params.getParamMap();
		String pushTitle = null;
		String pushMessage = null;
		// MODE arrives as a string in the map and is converted to the stored preference value that
		// the branches below compare against.
		int mode = IAMUtil.getInt((String) paramMap.get("MODE"));
		User user = params.getUser();
		String modePref = null;
		// For the app mode the wording depends on the primary device's chosen option (push, QR
		// scan or TOTP), so the primary device is fetched. A lookup failure is logged and leaves
		// modePref null.
		if (AccountsConstants.MFAPreference.isMyzohoAppMode(mode)) {
			try {
				AccountsProto.Account.User.UserDevice device = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, Boolean.valueOf(true))).build().GET();
				if(device != null) {
					if (device.getPrefOption() == AccountsInternalConst.DevicePrefOption.push.getValue()) {
						modePref = "IAM.PUSH.NOTIFICATION";
					} else if (device.getPrefOption() == AccountsInternalConst.DevicePrefOption.scanqr.getValue()) {
						modePref = "IAM.SCAN.QR";
					} else if (device.getPrefOption() == AccountsInternalConst.DevicePrefOption.totp.getValue()) {
						modePref = "IAM.MFA.TOTP";
					}
				}
			} catch (ResourceException e) {
				LOGGER.log(Level.SEVERE, "Exception occured while fetching userdevice", e);
			}
		} else if (mode == AccountsConstants.MFAPreference.SMS.dbValue()) {
			modePref = "IAM.TFA.SMS.TEXT.MESSAGE";
		} else if (mode == AccountsConstants.MFAPreference.TOTP.dbValue()) {
			modePref = "IAM.MFA.TOTP";
		}else if (mode == AccountsConstants.MFAPreference.HARDWARE_KEY.dbValue()) {
			modePref = "IAM.YUBIKEY.AUTHENTICATE";
		}
		// modePref is still null here when mode matches no branch or the device has another
		// option. MODE_NAME is written back into the shared map, so anything that reads these
		// params later sees it.
		String modeStr = I18NUtil.getMessage(modePref);
		paramMap.put("MODE_NAME", modeStr);
		// Unlike the other methods, these lookups pass the user to I18NUtil.
		pushTitle = I18NUtil.getMessage(user,"IAM.NOTIFICATION.PUSH.TITLE.MFA.CHANGED.ALERT");
		pushMessage = I18NUtil.getMessage(user,"IAM.NOTIFICATION.PUSH.MESSAGE.MFA.CHANGED.ALERT", modeStr);
		sendPush(pushTitle, pushMessage, NotificationQueue.Operation.MFA_UPDATE, params);

	}

	@Override
	public void notifyNewDeviceAddition() {
		Map<String, Object> paramMap = params.getParamMap();
		String pushTitle = I18NUtil.getMessage("IAM.NOTIFICATION.PUSH.TITLE.NEW.DEVICE.ALERT");
		String pushMessage = I18NUtil.getMessage("IAM.NOTIFICATION.PUSH.MESSAGE.NEW.DEVICE.ALERT", paramMap.get("DEVICE_NAME"));
		sendPush(pushTitle, pushMessage, NotificationQueue.Operation.NEW_DEVICE_ADDITION, params);
	}
	
	private void sendPush(String pushTitle, String pushMessage, NotificationQueue.Operation type, NotificationParams params) {
		try {
			Map<String, Object> paramMap = params.getParamMap();
			Criteria criteria = null;
			// When the map holds a device token, devices whose token equals it are left out of the
			// recipients.
			if(paramMap.containsKey("DEVICE_TOKEN")) {
				criteria = new Criteria(Accounts.RESOURCE.USERDEVICE.DEVICE_TOKEN_APL, Criteria.Comparator.NOT_EQUALS, paramMap.get("DEVICE_TOKEN"));
			}
			AccountsProto.Account.User.UserDevice[] devices = UserDeviceUtil.getAllUserRegisteredDevice(params.getUser(), criteria);
			// A null device array means no push is sent.
			if (devices != null) {
				JSONObject userAgentJSON = SigninUtil.getUserAgentDetails(params.getUserAgent());
				JSONObject location = SigninUtil.getLocation(params.getIpAddress());
				JSONObject secretMessage = new JSONObject();
				if(userAgentJSON != null) {
					// Desktop agents are named by their OS and others by device name: an agent
					// with deviceType "desktop" and os "X" gives device_name "X".
					secretMessage.put("device_name", userAgentJSON.optString("deviceType").equals("desktop") ? userAgentJSON.optString("os") : userAgentJSON.optString("deviceName"));
					secretMessage.put("browser", userAgentJSON.optString("browser"));
				}
				if(location != null) {
					secretMessage.put("location", location.optString("region_for_mail"));
					secretMessage.put("city", location.optString("city"));
					secretMessage.put("country", location.optString("country"));
				}
				User user = params.getUser();
				DateFormat dateFormat = Util.getDateFormat((Locale) null, user);
				// The time string is parsed as a long and formatted in the user's date format; the
				// raw string is also sent as time.
				secretMessage.put("date_format", dateFormat.format(new Date(Util.getLong(params.getTime()))));
				secretMessage.put("zuid", user.getZuid());
				secretMessage.put("time", params.getTime());
				secretMessage.put("auto_id", params.getAutoId());
				secretMessage.put("audited_time", params.getAuditedTime());
				// One payload is reused for every device. An exception for any device jumps to the
				// catch, so later devices get no push, and the counter rises once per completed
				// send.
				for (AccountsProto.Account.User.UserDevice device : devices) {
					PushUtil.sendPushViaCans(device, pushTitle, pushMessage, secretMessage, params.getIpAddress(), PushUtil.PushType.ALERT_PUSH, type.ordinal(), PushUtil.PushType.ALERT_PUSH.name());
					AccountsSetup.getInstance().incrementAuditStats("MFA-PUSH-SENT");
				}
			}
			
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while sending alert", e);
		}
	}	
}
