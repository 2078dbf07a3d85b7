/*
 * Sends account alerts to one recipient address as emails, building a JSON template payload for
 * each alert and handing it to SendMail. The payloads mix values from the bound user (name,
 * language, ids, TFA state) with caller-supplied map entries, server settings and an image folder
 * path beside the server home. Four alert kinds are overridden: password change, password expiry,
 * org role change and user expiry. The other kinds fall through to the interface defaults and
 * throw UnsupportedOperationException. Each overridden method catches every exception and logs it,
 * so a failed mail never reaches the caller.
 */
package com.zoho.accounts.internal.alert;

import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.util.I18NUtil;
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

public class MailNotificationAlert implements NotificationAlert{
	/**
	 * The user supplies template values and mail settings, while email is the only address the
	 * mails are sent to, even when it differs from the user's contact email.
	 */
	private User user;
	private String email;
	private static final Logger LOGGER = Logger.getLogger(MailNotificationAlert.class.getName());
	public MailNotificationAlert(User user, String email){
		this.user=user;
		this.email=email;
	}
	@Override
	public TaskExecutor.ExecutorConstants getThreadPoolExecutor() {
		// Ties this channel to the mail alert pool, while the push channel returns its own pool
		// constant.
		return TaskExecutor.ExecutorConstants.MailAlertExecutor;
	}
	@Override
	public void sendPasswordChangeAlert(String time, String ipAddress, String userAgent, Map<String, String> data) {
		try {
			JSONObject json = new JSONObject();
			json.put(MailUtil.MailConstants.FIRST_NAME.toString(),user.getDisplayName());
			json.put(MailUtil.MailConstants.EMAIL_ID.toString(),user.getContactEmail());
			json.put("TIME", time);
			json.put(MailUtil.MailConstants.IP_ADDRESS.toString(), ipAddress);
			String location = "";
			// ipAddress must be non-null, because isEmpty on null throws and the alert is then
			// only logged. An empty string skips the lookup and leaves LOCATION as "".
			if(!ipAddress.isEmpty()) {
				IPInfo ipinfo = IPInfo.getIPInfo(ipAddress);
				if(ipinfo != null) {
					location = WebClientUtil.getLocationDetails(ipinfo);
				}
			}
			json.put("DEVICE_NAME", data.get("DEVICE_NAME"));
			json.put("BROWSER_NAME", data.get("BROWSER_NAME"));
			json.put("LOCATION", location);
			json.put("USER_TFA_DISABLED", !Util.isTFAEnabled(user));
			// Appends the recovery page path to the caller's server_url. If the key is absent,
			// string concatenation yields "null" followed by the path.
			String reset_pwd_url = (String)data.get("server_url") + Util.AccountsUIURLs.RECOVERY_PAGE.getURI();
			json.put("FORGOT_PASSWORD", reset_pwd_url);
			json.put("IS_TFA_ENABLED", AccountsUtil.isTFAConfigurationEnabled());
			json.put("TFA_HELP_LINK", AccountsConfiguration.TFA_HELP_DOCUMENT.getValue().toString());
			json.put("SUPPORT_EMAIL", Util.getSupportEmailId(user));
			// Boolean.valueOf is true only for "true" in any case, so "TRUE" takes the admin
			// branch while "yes" or a missing key falls to ORG_ADMIN=false. Only the admin branch
			// sets an explicit subject and the admin contact fields.
			if(data.containsKey("ORG_ADMIN") && Boolean.valueOf(data.get("ORG_ADMIN"))) {
				json.put("ORG_ADMIN", Boolean.valueOf(data.get("ORG_ADMIN")));
				json.put("ORG_SADMIN_EMAIL_ID", data.get("ORG_SADMIN_EMAIL_ID"));
				json.put("subject", I18NUtil.getMessage("IAM.NEW.EMAIL.PASSWORD.CHANGE.NOTIFICATION.BY.ADMIN"));
				json.put("ORG_EMAIL_ID", data.get("ORG_EMAIL_ID"));
			}else {
				json.put("ORG_ADMIN", false);
			}
			json.put("IMG_PATH",com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".." + File.separator + "images");
			// ACCOUNT_TYPE must hold an exact enum constant name. A missing or unknown value makes
			// valueOf throw, so no mail is sent and only a log entry remains.
			AccountsConstants.AccountType accountType = AccountsConstants.AccountType.valueOf(data.get("ACCOUNT_TYPE"));
			SendMail sendmail=SendMail.getNewInstance(SendMail.MailType.PASSWORD_CHANGE_NOTIFICATION,this.email,accountType,json);
			// Uses the user's language when one is set, otherwise the platform default language.
			sendmail.setZaid(user.getZaid()).setAppName(data.get("SERVICE_NAME")).setLanguage(user.getLanguage() != null? user.getLanguage() : Util.getDefaultLanguage());
			sendmail.send();
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE,"Exception occured while sending password changed mail alert",e);
		}
	}
	@Override
	public void sendPasswordExpiryAlert(int policyDays, int expiryDays, Map<String, String> data) {
		try {
			JSONObject json= new JSONObject();
			json.put(MailUtil.MailConstants.FIRST_NAME.toString(), user.getFirstName(true));
			json.put(MailUtil.MailConstants.ACCOUNT_NAME.toString(), data.get("ACCOUNT_NAME"));
			json.put("PASSWORD_EXPIRY_DAYS", policyDays);
			json.put("PASSWORD_EXPIRY_REMAINING_DAYS", expiryDays);
			// A remaining count of 0 picks the "expires today" subject key. Any other value,
			// including negatives, uses the general header key.
			if(expiryDays == 0) {
				json.put("PASSWORD_EXPIRY_SUBJECT_KEY", "IAM.NEW.TPL.PASSWORD.EXPIRY.MESSAGE.TODAY.HEADER");
			}
			else {
				json.put("PASSWORD_EXPIRY_SUBJECT_KEY", "IAM.NEW.TPL.PASSWORD.EXPIRY.MESSAGE.HEADER");
			}
			json.put("ACCOUNTS_RESET_PASSWORD_PAGE", Util.getIAMURL() + Util.SERVICEAPI.getService("AaaServer").getHomePage() + "#security/security_pwd");
			json.put("PRIMARY_EMAIL", user.getContactEmail());
			json.put("IMG_PATH",com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".." + File.separator + "images");
			json.put("SUPPORT_EMAIL_ID", Util.getSupportEmailId(user));
			json.put("ABUSE_EMAIL", AccountsConfiguration.ABUSE_MAIL.toStringValue());
			SendMail sendmail=SendMail.getNewInstance(SendMail.MailType.PASSWORD_CHANGE_NOTIFY,this.email, json);
			sendmail.setLanguage(user.getLanguage());
			// For org users the org id (zoid) is passed through setZaid and the mail is flagged as
			// an org-user mail.
			if(user.isOrgUser()) {
				sendmail.setZaid(user.getZoid());
				sendmail.setIsOrgUser(true);
			}
			sendmail.sendInstantMail();
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE,"Exception occured while sending password expiry mail alert",e);
		}
	}
	
	@Override
	public void sendOrgRoleChangeAlert(Map<String, String> data) {
		try {
			// Every entry of the caller's map becomes a template field, and IMG_PATH plus the
			// subject key are added on top.
			JSONObject json= new JSONObject(data);
			json.put("IMG_PATH",com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".." + File.separator + "images");
			// The comparison is null-safe, so a missing IS_NEW is treated as an existing user.
			if("true".equalsIgnoreCase(data.get("IS_NEW"))) {
				json.put("MAIL_SUBJECT_I18N_KEY", "IAM.USER.ROLE.CHANGE.NOTIFICATION.MAIL.NEWUSER.SUBJECT");
				json.put("IS_NEW_USER",true);
			} else {
				json.put("MAIL_SUBJECT_I18N_KEY", "IAM.USER.ROLE.CHANGE.NOTIFICATION.MAIL.SUBJECT");
				json.put("IS_NEW_USER",false);
			}
			SendMail sendmail = SendMail.getNewInstance(SendMail.MailType.NOTIFY_ORG_USER_ROLE_CHANGE,this.email, json);
			sendmail.sendInstantMail();
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE,"Exception occured while sending password expiry mail alert",e);
		}
	}
	@Override
	public void sendUserExpiryAlert(JSONObject jsonData) {
		try {
			// A null payload sends nothing and logs nothing. A non-null payload is the caller's
			// own object, and it gains FIRST_NAME and IMG_PATH.
			if(jsonData != null) {
				jsonData.put(MailUtil.MailConstants.FIRST_NAME.toString(), user.getFirstName());
				jsonData.put("IMG_PATH",com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".." + File.separator + "images");
				SendMail sendmail=SendMail.getNewInstance(SendMail.MailType.USER_EXPIRY_NOTIFICATION,this.email, jsonData);
				sendmail.setLanguage(user.getLanguage());
				if(user.isOrgUser()) {
					sendmail.setZaid(user.getZoid());
					sendmail.setIsOrgUser(true);;
				}
				sendmail.sendInstantMail();
			}
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE,"Exception occured while sending user expiry mail alert",e);
		}
			
	}
}
