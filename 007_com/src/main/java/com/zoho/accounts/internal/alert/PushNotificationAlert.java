/*
 * Sends account alerts as push notifications to every device in the array given at construction.
 * Each alert resolves a localized title and message for the user and builds a secret payload
 * through getSecretMessage. The payload holds user-agent details, location, a formatted date, the
 * zuid and an audit id made from an alert-type prefix plus the caller's id. Each device then
 * receives the same title, message and payload through PushUtil with its alert type. Failures are
 * logged, not rethrown, except where noted below.
 */
package com.zoho.accounts.internal.alert;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.task.TaskExecutor;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PushNotificationAlert implements NotificationAlert {

	private User user;
	/**
	 * Every alert loops over this array, so an empty array sends nothing. The array must be
	 * non-null, since a null array fails each loop.
	 */
	private AccountsProto.Account.User.UserDevice[] devices;
	private String accountName;
	private static final Logger LOGGER = Logger.getLogger(PushNotificationAlert.class.getName());

	public PushNotificationAlert(User user, AccountsProto.Account.User.UserDevice[] devices) {
		this.user = user;
		this.devices = devices;
		// Falls back to the display name when the user has no contact email.
		accountName = user.getContactEmail() != null ? user.getContactEmail(): user.getDisplayName();
	}

	@Override
	public TaskExecutor.ExecutorConstants getThreadPoolExecutor() {
		return TaskExecutor.ExecutorConstants.PushNotifyAlertExecutor;
	}

	@Override
	public void sendSigninAlert(String time, String ipAddress, String userAgent, String appName, String autoId, String auditedTime) {
		try
		{
			// Sign-in alerts use the UserAudit prefix, while the other alerts use ResourceAudit.
			// For a prefix P and autoId 42, the id becomes "P_42".
			JSONObject secretMessage = getSecretMessage(ipAddress, time, userAgent, AccountsAuditConstants.NotificationAlertType.UserAudit.getPrefix() + "_" + autoId, auditedTime); 
			String pushMessage = I18NUtil.getMessage(user, "IAM.NOTIFICATION.PUSH.MESSAGE.SIGNIN.ALERT", appName);
			String pushTitle = I18NUtil.getMessage(user, "IAM.NOTIFICATION.PUSH.TITLE.SIGNIN.ALERT");
			// Only the sign-in payload carries the app name, which is also inserted into the
			// message text.
			secretMessage.put("app_name", appName);
			for(AccountsProto.Account.User.UserDevice device:  devices) {
				PushUtil.sendPushForAlert(device, pushTitle, pushMessage, secretMessage, ipAddress, SendAlert.AlertType.SIGNIN_ALERT);
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception occured while sending Signin push alert",e);
		}

	}

	@Override
	public void sendPasswordExpiryAlert(int policyDays, int expiryDays, Map<String, String> data) {
		
		// These lookups sit outside any try block, so an exception here propagates to the caller
		// instead of being logged.
		String pushTitle = I18NUtil.getMessage(user, "IAM.PUSH.TITLE.PASSWORD.EXPIRY.ALERT");
		String pushMessage = I18NUtil.getMessage(user, "IAM.PUSH.MESSAGE.PASSWORD.EXPIRY.ALERT");
		JSONObject secretMessage = new JSONObject();
		secretMessage.put("zuid", user.getZuid());
		// The try is inside the loop here, so one device's failure is logged and the remaining
		// devices still receive the alert. In the other alerts a single failure stops the loop.
		for(AccountsProto.Account.User.UserDevice device: devices) {
			try 
			{	
				// The payload holds only the zuid, and no IP is passed on.
				PushUtil.sendPushForAlert(device, pushTitle, pushMessage, secretMessage, null, SendAlert.AlertType.PASSWORD_EXPIRY_ALERT);
			}
			catch (Exception e) {
				LOGGER.log(Level.SEVERE,"Exception occured while sending password expiry push alert",e);
			}
		}
	}
	
	@Override
	public void sendPasswordChangeAlert(String time, String ipAddress, String userAgent, Map<String, String> data) {
		// Resolved outside the try, so a lookup failure propagates to the caller.
		String pushTitle = I18NUtil.getMessage(user, "IAM.NOTIFICATION.PUSH.TITLE.PASSWORD.CHANGED.ALERT");
		String pushMessage = I18NUtil.getMessage(user, "IAM.NOTIFICATION.PUSH.MESSAGE.PASSWORD.CHANGED.ALERT");
		try
		{
			// AUTO_ID and AUDITED_TIME come from the data map. A missing AUTO_ID gives an audit id
			// ending in "_null".
			JSONObject secretMessage = getSecretMessage(ipAddress, time, userAgent, AccountsAuditConstants.NotificationAlertType.ResourceAudit.getPrefix() + "_" + data.get("AUTO_ID"), data.get("AUDITED_TIME"));  
			for(AccountsProto.Account.User.UserDevice device: devices) {
				PushUtil.sendPushForAlert(device, pushTitle, pushMessage, secretMessage, ipAddress, SendAlert.AlertType.PASSWORD_CHANGED_ALERT);
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception occured while sending password changed push alert",e);
		}
	}

	@Override
	public void sendMFAUpdateAlert(String time, String ipAddress, String userAgent, boolean tfaStatus, int mode, String autoId, String auditedTime) {
		try
		{
			JSONObject secretMessage = getSecretMessage(ipAddress, time, userAgent, AccountsAuditConstants.NotificationAlertType.ResourceAudit.getPrefix() + "_" + autoId, auditedTime);
			String pushTitle = null, pushMessage = null;
			// When MFA is disabled, only the disabled texts are used and the payload carries no
			// mode.
			if(!tfaStatus) {
				pushTitle = I18NUtil.getMessage(user, "IAM.NOTIFICATION.PUSH.TITLE.MFA.DISABLED.ALERT");
				pushMessage = I18NUtil.getMessage(user,"IAM.NOTIFICATION.PUSH.MESSAGE.MFA.DISABLED.ALERT");
			}
			else
			{
				String modePref = null;
				// App-based modes fetch the user's primary device and map its preferred option to
				// a label key. An option outside push, scanqr and totp leaves modePref null.
				if(AccountsConstants.MFAPreference.isMyzohoAppMode(mode))
				{
					// The app mode label follows the preferred option of the user's primary device
					AccountsProto.Account.User.UserDevice device = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).getQueryString()
							.setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, true))
							.build().GET();

					if(device.getPrefOption() == AccountsInternalConst.DevicePrefOption.push.getValue())
					{
						modePref = "IAM.PUSH.NOTIFICATION";
					}
					else if(device.getPrefOption() == AccountsInternalConst.DevicePrefOption.scanqr.getValue())
					{
						modePref = "IAM.SCAN.QR";
					}
					else if(device.getPrefOption() == AccountsInternalConst.DevicePrefOption.totp.getValue())
					{
						modePref = "IAM.MFA.TOTP";
					}
				}
				else 
				{
					// Other modes map by their stored database value. SMS, TOTP, EXO_STAR and
					// HARDWARE_KEY each get a label key, and any other value leaves modePref null.
					if(mode == AccountsConstants.MFAPreference.SMS.dbValue()) 
					{
						modePref = "IAM.TFA.SMS.TEXT.MESSAGE";
					}
					else if(mode == AccountsConstants.MFAPreference.TOTP.dbValue())
					{
						modePref = "IAM.MFA.TOTP";
					}
					else if(mode == AccountsConstants.MFAPreference.EXO_STAR.dbValue()){
						modePref = "IAM.EXO.AUTHENTICATE";
					}
					else if(mode == AccountsConstants.MFAPreference.HARDWARE_KEY.dbValue()){
						modePref = "IAM.YUBIKEY.AUTHENTICATE";
					}
				}

				/* Without this flag the mode label is taken from the default locale */
				boolean isMsgAvailInLang = (boolean) AccountsConfiguration.getConfigurationTyped("new.oneauth.i18nkey.languages.updated", false); 
				
				// With the flag set, the single-argument lookup is used. Without it, the lookup is
				// pinned to the default locale.
				String modeStr = isMsgAvailInLang ? I18NUtil.getMessage(modePref) : I18NUtil.getMessage(I18NUtil.getDefaultLocale(), modePref);

				// The resolved mode label is sent both in the payload and inside the changed-alert
				// message.
				secretMessage.put("mode", modeStr);
				
				pushTitle = I18NUtil.getMessage(user, "IAM.NOTIFICATION.PUSH.TITLE.MFA.CHANGED.ALERT");
				pushMessage = I18NUtil.getMessage(user, "IAM.NOTIFICATION.PUSH.MESSAGE.MFA.CHANGED.ALERT",modeStr);
			}

			// Every device receives the identical title, message and payload.
			for(AccountsProto.Account.User.UserDevice device: devices) {
				PushUtil.sendPushForAlert(device, pushTitle, pushMessage, secretMessage, ipAddress, SendAlert.AlertType.MFA_UPDATE_ALERT);
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception occured while sending MFA Update push alert",e);
		}
	}

	@Override
	public void sendNewDeviceAlert(String deviceName, String time, String ipAddress, String userAgent, String autoId, String auditedTime) {
		try
		{
			JSONObject secretMessage = getSecretMessage(ipAddress, time, userAgent, AccountsAuditConstants.NotificationAlertType.ResourceAudit.getPrefix() + "_" + autoId, auditedTime);
			String pushTitle = I18NUtil.getMessage(user, "IAM.NOTIFICATION.PUSH.TITLE.NEW.DEVICE.ALERT");
			String pushMessage =  I18NUtil.getMessage(user, "IAM.NOTIFICATION.PUSH.MESSAGE.NEW.DEVICE.ALERT",deviceName);
			for(AccountsProto.Account.User.UserDevice device: devices) {
				PushUtil.sendPushForAlert(device, pushTitle, pushMessage, secretMessage, ipAddress,SendAlert.AlertType.NEW_DEVICE_ALERT);
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception occured while sending new device push alert",e);
		}
	}
	
	/**
	 * Builds the payload shared by the sign-in, password-change, MFA and new-device alerts. Any
	 * exception here, including IAMException, aborts the whole send inside the caller's try. The
	 * user-agent and location blocks are skipped when their lookups return null.
	 */
	private JSONObject getSecretMessage(String ipAddress, String time, String userAgent, String autoId, String auditedTime) throws IAMException
	{
		JSONObject jsonUserAgent = SigninUtil.getUserAgentDetails(userAgent);
		JSONObject location = SigninUtil.getLocation(ipAddress);

		JSONObject secretMessage = new JSONObject();
		
		if(jsonUserAgent != null) {
			// Desktops are named by their OS and other devices by their device name. For example,
			// deviceType "desktop" with os "Windows" gives "Windows".
			secretMessage.put("device_name", jsonUserAgent.optString("deviceType").equals("desktop")?jsonUserAgent.optString("os"): jsonUserAgent.optString("deviceName"));
			secretMessage.put("browser", jsonUserAgent.optString("browser"));
		}
		
		if(location != null) {
			// The region_for_mail field supplies the location text, and city and country are sent
			// separately.
			secretMessage.put("location", location.optString("region_for_mail"));
			secretMessage.put("city", location.optString("city"));
			secretMessage.put("country", location.optString("country"));
		}
		
		DateFormat dateFormat = com.adventnet.iam.internal.Util.getDateFormat((Locale) null, user); 
		// The time string must parse to epoch milliseconds, since the parsed long feeds new
		// Date(long). The date is then rendered in the user's date format.
		secretMessage.put("date_format", dateFormat.format(new Date(com.adventnet.iam.internal.Util.getLong(time))));
		
		secretMessage.put("zuid", user.getZuid());
		
		// The raw time string is sent alongside the formatted date.
		secretMessage.put("time", time);
		
		secretMessage.put("auto_id", autoId);
		
		secretMessage.put("audited_time", auditedTime);
		return secretMessage;
	}

}
