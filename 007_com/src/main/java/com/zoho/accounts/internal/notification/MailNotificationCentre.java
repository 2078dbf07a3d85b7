/*
 * Sends alerts by email. Each overridden method reads the user and parameter map from the
 * NotificationParams given at construction, builds a JSON object of template values and sends one
 * instant mail of a fixed type through SendMail. Password change, password expiry, org role change
 * and user expiry are covered; the other alerts keep the base behaviour. Every method catches any
 * exception and only logs it, so a missing value or failed lookup ends that alert with no mail and
 * nothing thrown to the caller.
 */
package com.zoho.accounts.internal.notification;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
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

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MailNotificationCentre extends NotificationCentre {

	private static final Logger LOGGER = Logger.getLogger(MailNotificationCentre.class.getName());
	
	private NotificationParams params;

	MailNotificationCentre(NotificationParams params) {
		this.params = params;
	}
	
	@Override
	public void notifyPasswordChange() {
		Map<String, Object> paramMap = params.getParamMap();
	    JSONObject devicedetails;
		try {
			User user = params.getUser();
			JSONObject dataJson = new JSONObject();
			dataJson.put(MailUtil.MailConstants.FIRST_NAME.toString(), user.getDisplayName());
			dataJson.put(MailUtil.MailConstants.EMAIL_ID.toString(), user.getContactEmail());
			dataJson.put("TIME", paramMap.get("TIME"));
			String ipAddress = params.getIpAddress();
			dataJson.put(MailUtil.MailConstants.IP_ADDRESS.toString(), ipAddress);
			// LOCATION is added only when the address is valid and the IP lookup returns data.
			if (IAMUtil.isValid(ipAddress)) {
				IPInfo ipinfo = IPInfo.getIPInfo(ipAddress);
				if(ipinfo != null) {
					dataJson.put("LOCATION", WebClientUtil.getLocationDetails(ipinfo));
				}
			}
			// Negated, so this is true when the user has two-factor turned off.
			dataJson.put("USER_TFA_DISABLED", !Util.isTFAEnabled(user));
			dataJson.put("FORGOT_PASSWORD", paramMap.get("SERVER_URL") + Util.AccountsUIURLs.RECOVERY_PAGE.getURI());
			dataJson.put("IS_TFA_ENABLED", AccountsUtil.isTFAConfigurationEnabled());
			dataJson.put("SUPPORT_EMAIL", Util.getSupportEmailId(user));
			dataJson.put("TFA_HELP_LINK", AccountsConfiguration.TFA_HELP_DOCUMENT.getValue().toString());

	        // If the parsed user agent lacks the browser or device part or its name, a lookup
	        // throws, the catch logs it and no mail goes out.
	        JSONObject ua = WebClientUtil.useragentToDeviceDetails(params.getUserAgent(), null);
            JSONObject browser = (JSONObject) ua.opt("browser");
            devicedetails = (JSONObject) ua.opt("devicedetails");
            dataJson.put("DEVICE_NAME", devicedetails.getString("device_name"));
            dataJson.put("BROWSER_NAME", browser.getString("browser_name"));
			
			if(user.isOrgUser()) {
				User currentUser = Util.USERAPI.getUserFromZUID((String) paramMap.get("CURRENT_USER_ZUID"));
				// An admin change needs a signed-in user in the same org with a different ZUID.
				// Example: both in org 5, with ZUIDs 10 and 11, gives true; ZUID 10 changing its
				// own password gives false, and so does having no current user.
				boolean isPasswordChangedByAdmin = (currentUser != null && user.getZoid().equals(currentUser.getZoid())  && !currentUser.getZuid().equals(user.getZuid()));
				dataJson.put("ORG_ADMIN", isPasswordChangedByAdmin);
				if(isPasswordChangedByAdmin) {
					// A super admin changer fills the super admin address directly. Any other
					// admin goes in ORG_EMAIL_ID, and the org's contact user is looked up to fill
					// the super admin address.
					if(currentUser.isOrgSuperAdmin()) {
						dataJson.put("ORG_SADMIN_EMAIL_ID", currentUser.getContactEmail());
					}
					else {
						dataJson.put("ORG_EMAIL_ID", currentUser.getContactEmail());
						
						Org org = Util.ORGAPI.getOrg(Util.getLong(user.getZoid()));
						User superadminuser = Util.USERAPI.getUserFromZUID(String.valueOf(org.getOrgContact()));
						dataJson.put("ORG_SADMIN_EMAIL_ID",superadminuser.getContactEmail());
					}
					// Only admin-made changes set a subject key.
					dataJson.put("subject", I18NUtil.getMessage("IAM.NEW.EMAIL.PASSWORD.CHANGE.NOTIFICATION.BY.ADMIN"));
				}
			}
			else {
				dataJson.put("ORG_ADMIN", false);
			}
			dataJson.put("IMG_PATH",
			com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".." + File.separator + "images");
			// valueOf throws on a missing or unknown account type, which ends the alert in the
			// catch.
			AccountsConstants.AccountType accountType = AccountsConstants.AccountType.valueOf((String) paramMap.get("ACCOUNT_TYPE"));
			SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.PASSWORD_CHANGE_NOTIFICATION, user.getContactEmail(), accountType, dataJson);
			sendMail.setZaid(user.getZaid())
			.setAppName((String) paramMap.get("SERVICE_NAME")).setLanguage(user.getLanguage() != null ? user.getLanguage() : Util.getDefaultLanguage());
			sendMail.sendInstantMail();
	
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while sending password changed mail alert", e);
		}
	}
	
	@Override
	public void notifyPasswordExpiry() {
		try {
			Map<String, Object> paramMap = params.getParamMap(); 
			User user = params.getUser();
			JSONObject dataJson = new JSONObject();
			dataJson.put(MailUtil.MailConstants.FIRST_NAME.toString(), user.getFirstName());
			dataJson.put(MailUtil.MailConstants.ACCOUNT_NAME.toString(), paramMap.get("ACCOUNT_NAME"));
			dataJson.put("PASSWORD_EXPIRY_DAYS", paramMap.get("PASSWORD_EXPIRY_DAYS"));
			// The value arrives as a String, as NotificationAlert stores it. Text that is missing,
			// non-numeric or beyond int range throws, and no mail is sent.
			dataJson.put("PASSWORD_EXPIRY_REMAINING_DAYS", Integer.valueOf((String) paramMap.get("PASSWORD_EXPIRY_REMAINING_DAYS")));
			dataJson.put("ACCOUNTS_RESET_PASSWORD_PAGE", Util.getIAMURL() + Util.AccountsUIURLs.RESET_PWD_PAGE);
			dataJson.put("PRIMARY_EMAIL", user.getContactEmail());
			dataJson.put("IMG_PATH",
					com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".." + File.separator + "images");
			dataJson.put("SUPPORT_EMAIL_ID", Util.getSupportEmailId(user));
			dataJson.put("ABUSE_EMAIL", AccountsConfiguration.ABUSE_MAIL.toStringValue());
			SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.PASSWORD_CHANGE_NOTIFY, user.getContactEmail(), dataJson);
			sendMail.setLanguage(user.getLanguage());
			
			// Only org users are sent under their org id and flagged as org users.
			if (user.isOrgUser()) {
				sendMail.setZaid(user.getZoid());
				sendMail.setIsOrgUser(true);
			}
			  
			sendMail.sendInstantMail();
			
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while sending password expiry mail alert", e);
		}
	}
	
	@Override
	public void notifyOrgRoleChange() {
		try {
			Map<String, Object> paramMap = params.getParamMap(); 
			// The param map's entries, such as ORG_NAME and ROLE from
			// sendOrgUserRoleChangeNotification, become the template data.
			JSONObject json = new JSONObject(paramMap);
			// The check ignores case, so TRUE also counts; an absent or other value means an
			// existing user.
			boolean isNewUser = "true".equalsIgnoreCase((String) paramMap.get("IS_NEW"));
			json.put("MAIL_SUBJECT_I18N_KEY", isNewUser ? "IAM.USER.ROLE.CHANGE.NOTIFICATION.MAIL.NEWUSER.SUBJECT" : "IAM.USER.ROLE.CHANGE.NOTIFICATION.MAIL.NEWUSER.SUBJECT");
			json.put("IS_NEW_USER", isNewUser);
			json.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".." + File.separator + "images");
			// The recipient comes from the EMAIL entry, not from the params' user.
			SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.NOTIFY_ORG_USER_ROLE_CHANGE, (String) paramMap.get("EMAIL"), json);
			sendMail.sendInstantMail();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while sending password expiry mail alert", e);
		}		
	}

	@Override
	public void notifyUserExpiry() {
		try {
			User user = params.getUser();
			String email = user.getContactEmail();
			// Users with no contact address get no alert, and nothing is logged.
			if(email == null) {
				return;
			}
			Map<String, Object> paramMap = params.getParamMap();
			
			// Days are truncated toward zero: an expiry 2.5 days ahead gives 2, and one 1.5 days
			// past gives -1. The cast needs a boxed Long, as sendUserExpiryAlert stores it.
			long remainingDays = TimeUnit.MILLISECONDS.toDays((Long) paramMap.get("USER_EXPIRY_TIME") - System.currentTimeMillis());
			JSONObject jsonData = new JSONObject();
			// For org users, the super admin is found through the org's contact ZUID, and that
			// address is added.
			if(user.isOrgUser()){
				Org org =  Util.ORGAPI.getOrg(IAMUtil.getLong(user.getZoid()));
				User superAdminUser = Util.USERAPI.getUserFromZUID(String.valueOf(org.getOrgContact()));
				jsonData.put("ORG_SADMIN_EMAIL_ID", superAdminUser.getContactEmail());
			}
			jsonData.put("EXPIRY_DATE", paramMap.get("EXPIRY_TIME"));
			jsonData.put("REMAINING_DAYS", String.valueOf(remainingDays));
			jsonData.put("PRIMARY_EMAIL", email);
			SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.USER_EXPIRY_NOTIFICATION, email, jsonData);
			sendMail.sendInstantMail();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while sending password expiry mail alert", e);
		}
	}
}
