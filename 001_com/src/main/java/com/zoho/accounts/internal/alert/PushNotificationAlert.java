/*
 * Sends security alerts as push notifications to a fixed set of a user's registered devices. Most
 * methods build a shared JSON payload with getSecretMessage from the IP address, time and user
 * agent, look up a localized title and message for the user, and pass them to PushUtil once per
 * device with the matching AlertType. The MFA alert also queries the user's primary device to
 * describe an app-based mode. Failures are logged, not thrown; the signin, password change, MFA
 * and new device alerts stop at the first failing device, while the expiry alert carries on with
 * the rest.
 */
package com.zoho.accounts.internal.alert;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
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
     * Every device in this array receives each alert; an empty array sends nothing.
     */
    private UserDevice[] devices;
    private String accountName;

    private static final Logger LOGGER = Logger.getLogger(PushNotificationAlert.class.getName());

    public PushNotificationAlert(User user, UserDevice[] devices){
        this.user = user;
        this.devices = devices;
        // The name shown in messages is the contact e-mail, or the display name when the user has
        // no contact e-mail.
        this.accountName = user.getContactEmail() != null ? user.getContactEmail() : user.getDisplayName();
    }

    @Override
    public TaskExecutor.ExecutorConstants getThreadPoolExecutor() {
        // Push alerts run on their own pool, separate from mail alerts.
        return TaskExecutor.ExecutorConstants.PushNotifyAlertExecutor;
    }

    @Override
    public void sendSigninAlert(String time, String ipAddress, String userAgent, String appName){
        try {
            JSONObject secretMessage = getSecretMessage(ipAddress, time, userAgent);
            // The message embeds the date formatted by getSecretMessage; optString would give an
            // empty string if that key were absent.
            String pushMessage = I18NUtil.getMessage(user,"IAM.PUSH.MESSAGE.SIGNIN.ALERT",accountName,secretMessage.optString("date_format"));
            String pushTitle = I18NUtil.getMessage(user, "IAM.PUSH.TITLE.SIGNIN.ALERT");
            // app_name goes only into the signin payload, after the message is built, and the same
            // payload object is sent to every device.
            secretMessage.put("app_name",appName);
            for(UserDevice device : devices){
                PushUtil.sendPushForAlert(device,pushTitle,pushMessage,secretMessage,ipAddress, SendAlert.AlertType.SIGNIN_ALERT);
            }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception occured while sending Signin push alert",e);
        }
    }

    @Override
    public void sendPasswordExpiryAlert(int policyDays, int expiryDays, Map<String, String> data){
        // These lookups sit outside the try, so anything they throw reaches the caller instead of
        // being logged.
        String pushTitle = I18NUtil.getMessage(user, "IAM.PUSH.TITLE.PASSWORD.EXPIRY.ALERT");
        String pushMessage = I18NUtil.getMessage(user,"IAM.PUSH.MESSAGE.PASSWORD.EXPIRY.ALERT");
        // The expiry payload carries only the zuid, and a null IP is passed to PushUtil;
        // policyDays, expiryDays and data are not used by this channel.
        JSONObject secretMessage = new JSONObject();
        secretMessage.put("zuid",user.getZuid());
        for(UserDevice device : devices){
            // The try sits inside the loop, so one failing device does not stop delivery to the
            // rest.
            try {
                PushUtil.sendPushForAlert(device, pushTitle, pushMessage,secretMessage, null, SendAlert.AlertType.PASSWORD_EXPIRY_ALERT);
            }
            catch (Exception e){
                LOGGER.log(Level.SEVERE,"Exception occured while sending password expiry push alert",e);
            }
        }
    }

    @Override
    public void sendPasswordChangeAlert(String time, String ipAddress, String userAgent, Map<String, String> data){
        String pushTitle = I18NUtil.getMessage(user, "IAM.PUSH.TITLE.PASSWORD.CHANGED.ALERT");
        String pushMessage = I18NUtil.getMessage(user, "IAM.PUSH.MESSAGE.PASSWORD.CHANGED.ALERT" ,accountName);
        try {
            JSONObject secretMessage = getSecretMessage(ipAddress, time, userAgent);
            for(UserDevice device : devices) {
                PushUtil.sendPushForAlert(device, pushTitle, pushMessage, secretMessage, ipAddress,SendAlert.AlertType.PASSWORD_CHANGED_ALERT);
            }
        }catch (Exception e){
            LOGGER.log(Level.SEVERE,"Exception occured while sending password changed push alert",e);
        }
    }

    @Override
    public void sendMFAUpdateAlert(String time, String ipAddress, String userAgent, boolean tfaStatus, int mode){
        try {
            JSONObject secretMessage = getSecretMessage(ipAddress, time, userAgent);
            String pushTitle = null, pushMessage = null;
            // Disabled MFA sends a plain message with no mode entry in the payload; enabled MFA
            // names the new mode in both the payload and the message.
            if(!tfaStatus) {
                pushTitle = I18NUtil.getMessage(user, "IAM.PUSH.TITLE.MFA.DISABLED.ALERT");
                pushMessage = I18NUtil.getMessage(user,"IAM.PUSH.MESSAGE.MFA.DISABLED.ALERT" ,accountName);
            }
            else {
                String modePref = null;

                // App-based modes are described by the primary device's preferred option (push, QR
                // scan or TOTP); other modes map directly from the stored preference value.
                if(AccountsConstants.MFAPreference.isMyzohoAppMode(mode)) {
                    // Fetches the user's device flagged as primary through the resource query API.
                    UserDevice device = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).getQueryString()
                            .setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, true))
                            .build().GET();
                    if(device.getPrefOption() == AccountsInternalConst.DevicePrefOption.push.getValue()) {
                        modePref = "IAM.PUSH.NOTIFICATION";
                    }
                    else if(device.getPrefOption() == AccountsInternalConst.DevicePrefOption.scanqr.getValue()){
                        modePref = "IAM.SCAN.QR";
                    }
                    else if(device.getPrefOption() == AccountsInternalConst.DevicePrefOption.totp.getValue()){
                        modePref = "IAM.TOTP.TIME.BASED.OTP";
                    }
                }
                else{
                    if(mode == AccountsConstants.MFAPreference.SMS.dbValue()) {
                        modePref = "IAM.TFA.SMS.TEXT.MESSAGE";
                    }
                    else if(mode == AccountsConstants.MFAPreference.TOTP.dbValue()){
                        modePref = "IAM.GOOGLE.AUTHENTICATOR";
                    }
                    else if(mode == AccountsConstants.MFAPreference.EXO_STAR.dbValue()){
                        modePref = "IAM.EXO.AUTHENTICATE";
                    }
                    else if(mode == AccountsConstants.MFAPreference.HARDWARE_KEY.dbValue()){
                        modePref = "IAM.YUBIKEY.AUTHENTICATE";
                    }
                }
                // The localized mode label goes into the payload under "mode" and is also put into
                // the message text.
                String modeStr = I18NUtil.getMessage(user, modePref);
                secretMessage.put("mode", modeStr);
                pushTitle = I18NUtil.getMessage(user, "IAM.PUSH.TITLE.MFA.CHANGED.ALERT");
                pushMessage = I18NUtil.getMessage(user, "IAM.PUSH.MESSAGE.MFA.CHANGED.ALERT" ,accountName, I18NUtil.getMessage(user, modePref));
            }
            for(UserDevice device : devices) {
                PushUtil.sendPushForAlert(device, pushTitle, pushMessage, secretMessage, ipAddress,SendAlert.AlertType.MFA_UPDATE_ALERT);
            }
        }catch (Exception e){
            LOGGER.log(Level.SEVERE,"Exception occured while sending MFA Update push alert",e);
        }
    }

    @Override
    public void sendNewDeviceAlert(String deviceName, String time, String ipAddress, String userAgent){
        try {
            JSONObject secretMessage = getSecretMessage(ipAddress, time, userAgent);
            String pushTitle = I18NUtil.getMessage(user, "IAM.PUSH.TITLE.NEW.DEVICE.ALERT");
            // The message names the newly added device and the account, while the payload still
            // describes the request's own agent and location.
            String pushMessage = I18NUtil.getMessage(user,"IAM.PUSH.MESSAGE.NEW.DEVICE.ALERT" ,deviceName, accountName);
            for(UserDevice device : devices) {
                PushUtil.sendPushForAlert(device, pushTitle, pushMessage, secretMessage, ipAddress,SendAlert.AlertType.NEW_DEVICE_ALERT);
            }
        }catch (Exception e){
            LOGGER.log(Level.SEVERE,"Exception occured while sending new device push alert",e);
        }
    }

    /**
     * Builds the payload shared by the per-device sends. Device and browser come from the parsed
     * user agent and location fields from the IP lookup; each part is skipped when its lookup
     * returns null. date_format, zuid and time are always set, and time is turned into a long by
     * Util.getLong and used as epoch milliseconds for the formatted date.
     */
    private JSONObject getSecretMessage(String ipAddress, String time, String userAgent) throws IAMException {
        JSONObject jsonUserAgent=SigninUtil.getUserAgentDetails(userAgent);
        JSONObject location=SigninUtil.getLocation(ipAddress);
        JSONObject secretMessage = new JSONObject();
        if(jsonUserAgent!=null) {
            // Desktop agents report the operating system as the device name; for example,
            // deviceType "desktop" with os "Windows" gives "Windows", and other types use
            // deviceName.
            secretMessage.put("device_name", (jsonUserAgent.optString("deviceType").equals("desktop") ?jsonUserAgent.optString("os"):jsonUserAgent.optString("deviceName")));
            secretMessage.put("browser",jsonUserAgent.optString("browser"));
        }
        if(location!=null) {
            secretMessage.put("location",location.optString("region_for_mail"));
            secretMessage.put("city",location.optString("city"));
            secretMessage.put("country",location.optString("country"));
        }
        // The date format is chosen for the user with no explicit locale.
        DateFormat dateFormat = Util.getDateFormat((Locale)null, user);
        secretMessage.put("date_format",dateFormat.format(new Date(Util.getLong(time))));
        secretMessage.put("zuid",user.getZuid());
        secretMessage.put("time",time);
        return secretMessage;
    }
}
