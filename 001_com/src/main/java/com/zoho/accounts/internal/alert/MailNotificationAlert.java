/*
 * Builds templated e-mail alerts for one user and one recipient address, then sends them through
 * SendMail. Each implemented alert fills a JSONObject with user details, entries from the caller's
 * map and configuration values, picks a mail type and sends. Any exception is logged and
 * swallowed, so a failed mail never reaches the caller. Only the password change, password expiry
 * and organisation role change alerts are implemented here; the other interface methods keep their
 * throwing defaults.
 */
package com.zoho.accounts.internal.alert;

import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.resource.task.TaskExecutor;

import java.io.File;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MailNotificationAlert implements NotificationAlert {
    /**
     * The user supplies the names, contact address, ids and language used in the templates, while
     * email is the recipient handed to SendMail, which the templates do not otherwise use.
     */
    private User user;
    private String email;

    private static final Logger LOGGER = Logger.getLogger(MailNotificationAlert.class.getName());

    public MailNotificationAlert(User user, String email){
        this.user = user;
        this.email = email;
    }

    @Override
    public TaskExecutor.ExecutorConstants getThreadPoolExecutor(){
        // SendAlert.send submits the task to whatever pool this returns, so mail alerts run on the
        // mail alert pool.
        return TaskExecutor.ExecutorConstants.MailAlertExecutor;
    }

    @Override
    public void sendPasswordChangeAlert(String time, String ipAddress, String userAgent, Map<String, String> data) {
        try {
            JSONObject dataJson = new JSONObject();
            dataJson.put(MailUtil.MailConstants.FIRST_NAME.toString(), user.getDisplayName());
            dataJson.put(MailUtil.MailConstants.EMAIL_ID.toString(), user.getContactEmail());
            dataJson.put("TIME",time);
            dataJson.put(MailUtil.MailConstants.IP_ADDRESS.toString(), ipAddress);

            // Location stays empty when the IP is empty or has no IPInfo; a null ipAddress throws
            // on isEmpty, and the catch below then drops the whole mail.
            String location = "";
            if(!ipAddress.isEmpty()) {
                IPInfo ipinfo = IPInfo.getIPInfo(ipAddress);
                if(ipinfo != null) {
                    location = WebClientUtil.getLocationDetails(ipinfo);
                }
            }
            dataJson.put("DEVICE_NAME", data.get("DEVICE_NAME"));
            dataJson.put("BROWSER_NAME", data.get("BROWSER_NAME"));
            dataJson.put("LOCATION", location);

            // This flag is the inverse of the user's own TFA state, while IS_TFA_ENABLED below
            // reflects the system-wide configuration.
            dataJson.put("USER_TFA_DISABLED",!Util.isTFAEnabled(user));
            String reset_pwd_url = data.get("server_url") + Util.AccountsUIURLs.RECOVERY_PAGE.getURI();
            dataJson.put("FORGOT_PASSWORD", reset_pwd_url);
            dataJson.put("IS_TFA_ENABLED", AccountsUtil.isTFAConfigurationEnabled());
            dataJson.put("TFA_HELP_LINK", AccountsConfiguration.TFA_HELP_DOCUMENT.getValue().toString());
            dataJson.put("SUPPORT_EMAIL", Util.getSupportEmailId(user));
            // The org fields depend on which keys the caller sent: ORG_ADMIN with ORG_EMAIL_ID
            // adds three fields, ORG_ADMIN alone adds two, and otherwise ORG_ADMIN is false.
            // Boolean.valueOf gives true only for "true" in any case, so "yes" becomes false.
            if(data.containsKey("ORG_ADMIN") && data.containsKey("ORG_EMAIL_ID")) {
                dataJson.put("ORG_ADMIN", Boolean.valueOf(data.get("ORG_ADMIN")));
                dataJson.put("ORG_EMAIL_ID", data.get("ORG_EMAIL_ID"));
                dataJson.put("ORG_SADMIN_EMAIL_ID", data.get("ORG_SADMIN_EMAIL_ID"));
            }
            else if(data.containsKey("ORG_ADMIN")) {
                dataJson.put("ORG_ADMIN", Boolean.valueOf(data.get("ORG_ADMIN")));
                dataJson.put("ORG_SADMIN_EMAIL_ID", data.get("ORG_SADMIN_EMAIL_ID"));
            }
            else {
                dataJson.put("ORG_ADMIN", false);
            }
            // The images directory sits beside the server home; for example, home "/opt/srv" gives
            // "/opt/srv/../images" on Unix.
            dataJson.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome()+ File.separator+".."+File.separator+"images");
            // ACCOUNT_TYPE must exactly match an AccountType constant name; a missing or unknown
            // value throws here and no mail is sent.
            AccountsConstants.AccountType accountType=AccountsConstants.AccountType.valueOf(data.get("ACCOUNT_TYPE"));
            SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.PASSWORD_CHANGE_NOTIFICATION, email, accountType,dataJson);
            // Language falls back to the default when the user has none; the expiry alert below
            // passes the user's language without that fallback.
            sendMail.setZaid(user.getZaid()).setAppName(data.get("SERVICE_NAME")).setLanguage(user.getLanguage() != null ? user.getLanguage() : Util.getDefaultLanguage());
            sendMail.send();
        }catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception occured while sending password changed mail alert",e);
        }
    }

    @Override
    public void sendPasswordExpiryAlert(int policyDays, int expiryDays, Map<String, String> data){

        try {
            JSONObject json = new JSONObject();
            json.put(MailUtil.MailConstants.FIRST_NAME.toString(), user.getFirstName());
            json.put(MailUtil.MailConstants.ACCOUNT_NAME.toString(), data.get("ACCOUNT_NAME"));
            json.put("PASSWORD_POLICY_DAYS", policyDays);
            json.put("PASSWORD_EXPIRY_REMAINING_DAYS", expiryDays);
            // The reset link is the IAM base URL plus the AaaServer home page, with a fragment
            // pointing at the password section of the security settings.
            json.put("ACCOUNTS_RESET_PASSWORD_PAGE",
                    Util.getIAMURL() + Util.SERVICEAPI.getService("AaaServer").getHomePage() + "#security/security_pwd");
            json.put("PRIMARY_EMAIL", user.getContactEmail());
            json.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".." + File.separator + "images");
            json.put("SUPPORT_EMAIL_ID", Util.getSupportEmailId(user));
            json.put("ABUSE_EMAIL", AccountsConfiguration.ABUSE_MAIL.toStringValue());

            SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.PASSWORD_CHANGE_NOTIFY, email, json);
            sendMail.setLanguage(user.getLanguage());
            sendMail.sendInstantMail();

        }
        catch (Exception e){
            LOGGER.log(Level.SEVERE, "Exception occured while sending password expiry mail alert",e);
        }
    }

    @Override
    public void sendOrgRoleChangeAlert(Map<String, String> data){
        try {
            // Every entry of data is copied into the template, so the caller supplies all fields
            // apart from IMG_PATH and the two subject keys added below.
            JSONObject json = new JSONObject(data);
            json.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".." + File.separator + "images");
            // Only an IS_NEW of "true" in any case selects the new-user subject; a missing key
            // gives the existing-user subject.
            if("true".equalsIgnoreCase(data.get("IS_NEW"))) {
                json.put("MAIL_SUBJECT_I18N_KEY", "IAM.USER.ROLE.CHANGE.NOTIFICATION.MAIL.NEWUSER.SUBJECT");
                json.put("IS_NEW_USER", true);
            }
            else {
                json.put("MAIL_SUBJECT_I18N_KEY", "IAM.USER.ROLE.CHANGE.NOTIFICATION.MAIL.SUBJECT");
                json.put("IS_NEW_USER", false);
            }
            SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.NOTIFY_ORG_USER_ROLE_CHANGE, email, json);
            sendMail.sendInstantMail();
        }
        catch (Exception e){
            LOGGER.log(Level.SEVERE, "Exception occured while sending password expiry mail alert",e);
        }
    }
}
