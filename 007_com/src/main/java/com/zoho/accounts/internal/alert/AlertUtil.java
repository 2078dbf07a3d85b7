/*
 * Builds security notifications about an account and hands them to SendAlert: MFA changes,
 * sign-ins, password changes and expiry, user expiry, new devices, org role changes and failed
 * sign-ins. Each method gathers request details, times and audit ids into a string map (a
 * JSONObject for user expiry). It then picks channels: push to the user's registered devices, mail
 * to a contact address, or SMS through SMSQueue behind configuration flags that default to off.
 * Most methods catch and log every exception, so a failed alert does not reach the caller. Several
 * read the request from IAMUtil.getCurrentRequest instead of taking it as a parameter.
 */
package com.zoho.accounts.internal.alert;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil;
import com.zoho.accounts.internal.oauth2.OAuthMobileDetails;
import com.zoho.accounts.internal.recovery.LookupResource;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.accounts.phone.SMS;
import com.zoho.accounts.phone.SMSQueue;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class AlertUtil {
	
	private static final Logger LOGGER = Logger.getLogger(AlertUtil.class.getName());

	/**
	 * Returns true once the push alert is handed to SendAlert, and false when the device lookup
	 * returns null or any step throws. TIME is the moment of sending, while AUDITED_TIME carries
	 * the caller's audit time.
	 */
	public static boolean sendMFAUpdateAlert(HttpServletRequest request, User user, int status, int preference, long autoId, long auditedTime) {

		try {
			
			AccountsProto.Account.User.UserDevice[] devices = UserDeviceUtil.getAllUserRegisteredDevice(user, null);
			
			// Only a null array stops here; an empty array still goes on to SendAlert.
			if (devices == null) {
				return false;
			}

			Map<String, String> data = new HashMap<>();
			long time = System.currentTimeMillis();

			data.put("TIME", String.valueOf(time));
			data.put("IP_ADDRESS", request.getRemoteAddr());
			// Any non-zero status is sent as "true", for example 2 becomes "true" and 0 becomes
			// "false".
			data.put("STATUS", status == 0 ? "false" : "true");
			data.put("MODE", String.valueOf(preference));
			data.put("USER_AGENT", request.getHeader("User-Agent"));
			data.put("AUTO_ID", String.valueOf(autoId));
			data.put("AUDITED_TIME", String.valueOf(auditedTime));
			NotificationAlert alert = new PushNotificationAlert(user, devices);
			SendAlert.send(SendAlert.AlertType.MFA_UPDATE_ALERT, alert, data);
			return true;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured in sending MFAUpdateAlert", e);
			return false;
		}

	}
	
	/**
	 * Sends the sign-in push to the user's devices. An unknown zuid or a client portal user
	 * returns silently.
	 */
	public static void sendSigninAlert(String zuid, Object iamUserADT, String deviceToken, long autoId, long auditedTime, URI uri) {
		
		try {
			User user = Util.USERAPI.getUserFromZUID(zuid);
			
			if (user == null || user.isClientPortalUser()) {
				return;
			}

			Criteria criteria = null;

			// With a token, the NOT_EQUALS criteria leaves out the device whose DEVICE_TOKEN_APL
			// matches it, so only the user's other devices are pushed. A null token applies no
			// filter.
			if (deviceToken != null) {
				criteria = new Criteria(Accounts.RESOURCE.USERDEVICE.DEVICE_TOKEN_APL
						,Criteria.Comparator.NOT_EQUALS
						,deviceToken
						);
			}

			AccountsProto.Account.User.UserDevice[] devices = UserDeviceUtil.getAllUserRegisteredDevice(user, criteria);
			
			if (devices == null) {
				return;
			}

			String userAgent = null;
			String ipAddress = null;
			// Stays -1, and is sent as "-1", when iamUserADT is null or neither of the two token
			// types below; user agent and IP then go out as null.
			long time = -1L;
			
			if (iamUserADT instanceof AccountsDataObject.IAMUserAllDomainsToken) {
				
				AccountsDataObject.IAMUserAllDomainsToken userADT = (AccountsDataObject.IAMUserAllDomainsToken) iamUserADT;
				userAgent = userADT.getUserAgent();
				ipAddress = userADT.getIpAddress();
				time = userADT.getCreatedTime();
				
			} else if (iamUserADT instanceof AccountsProto.Account.User.UserAllDomainsToken.Builder) {
				
				AccountsProto.Account.User.UserAllDomainsToken.Builder userADT = (AccountsProto.Account.User.UserAllDomainsToken.Builder) iamUserADT;
				userAgent = userADT.getUserAgent();
				ipAddress = userADT.getIpAddress();
				time = userADT.getCreatedTime();
			} 
			
			// A null current request makes the getParameter call throw, which the catch below
			// logs.
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			
			Map<String, String> data = new HashMap<>();
			String appName = null;
			String clientID;

			// The app name comes from the mobile SSO details for the IAM_CID parameter. When that
			// is absent or has no display name, the line below falls back to
			// MailUtil.getAppDisplayName(uri).
			if (IAMUtil.isValid((clientID = request.getParameter("IAM_CID")))) {
				
				OAuthMobileDetails mobDetails = OAuthMobileSSOUtil.getAppDetails(clientID);  
				appName = mobDetails != null ? mobDetails.getDisplayName() : null;
			}

			data.put("APP_NAME", IAMUtil.isValid(appName) ? appName  : MailUtil.getAppDisplayName(uri));
			data.put("TIME", String.valueOf(time));
			data.put("IP_ADDRESS", ipAddress);
			data.put("USER_AGENT", userAgent);
			data.put("AUTO_ID", String.valueOf(autoId));
			data.put("AUDITED_TIME", String.valueOf(auditedTime));

			NotificationAlert notificationAlert = new PushNotificationAlert(user, devices);
			SendAlert.send(SendAlert.AlertType.SIGNIN_ALERT, notificationAlert, data);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured in sending SigninAlert", e);
		}
	}
	
	/**
	 * Sends a push to all registered devices and then a mail to the contact email, both from the
	 * same params map. The mail-only keys and the formatted TIME are put into that map after the
	 * push call.
	 */
	public static void sendPasswordChangeAlert(User user, long time, String appName, String accountType, long autoId) {
		
		try {

			Map<String, String> params = new HashMap<>();
			HttpServletRequest request = IAMUtil.getCurrentRequest();

			params.put("TIME", String.valueOf(time));
			params.put("IP_ADDRESS", request.getRemoteAddr());
			params.put("USER_AGENT", request.getHeader("User-Agent"));
			JSONObject ua = WebClientUtil.useragentToDeviceDetails(request.getHeader("User-Agent"), request);
			// opt returns null for a missing key. A missing browser or devicedetails object, or a
			// missing name, throws here into the catch, and then neither push nor mail is sent.
			JSONObject browser = (JSONObject)ua.opt("browser");
			JSONObject devicedetails = (JSONObject) ua.opt("devicedetails");
			params.put( "DEVICE_NAME", devicedetails.getString("device_name"));
			params.put("BROWSER_NAME", browser.getString("browser_name"));
			params.put("server_url", Util.getServerUrl(request));
			params.put("AUTO_ID", String.valueOf(autoId));
			// AUDITED_TIME reuses the caller's time, not a separate audit time.
			params.put("AUDITED_TIME", String.valueOf(time));
			
			AccountsProto.Account.User.UserDevice[] devices = UserDeviceUtil.getAllUserRegisteredDevice(user, null);
			
			if (devices != null) {
				NotificationAlert notificationAlert = new PushNotificationAlert(user, devices);
				SendAlert.send(SendAlert.AlertType.PASSWORD_CHANGED_ALERT, notificationAlert, params);
			}

			String email = user.getContactEmail();

			if (email != null) {

				boolean isPasswordChangedByAdmin = false;
				User currentUser = IAMUtil.getCurrentUser();

				if (user.isOrgUser()) {
					
					// The change counts as an admin change when the acting user is in the same org
					// but has a different zuid. Example: the user has ZOID 10 and zuid "5", the
					// current user has ZOID 10 and zuid "7", so the result is true. The same
					// current user gives false.
					isPasswordChangedByAdmin = currentUser != null && user.getZOID() == currentUser.getZOID() && !currentUser.getZuid().equals(user.getZuid());
					params.put("ORG_ADMIN", String.valueOf(isPasswordChangedByAdmin));

					if (isPasswordChangedByAdmin) {
						
						// A super admin actor fills ORG_SADMIN_EMAIL_ID and leaves ORG_EMAIL_ID
						// empty. Any other admin fills ORG_EMAIL_ID, and the super admin address
						// comes from the org contact's zuid.
						if (currentUser.isOrgSuperAdmin()) {
							params.put("ORG_SADMIN_EMAIL_ID", currentUser.getContactEmail());
							params.put("ORG_EMAIL_ID", "");
						} else {
							params.put("ORG_EMAIL_ID", currentUser.getContactEmail());
							Org org1 = Util.ORGAPI.getOrg(Util.getLong(user.getZoid()));
							long superadminzuid = org1.getOrgContact();
							User superadminuser = Util.USERAPI.getUserFromZUID(String.valueOf(superadminzuid));
							params.put("ORG_SADMIN_EMAIL_ID", superadminuser.getContactEmail());

						}

					}
				}

				DateFormat dateFormat = Util.getDateFormat(request, user, true, false);

				// Replaces the epoch-millis TIME used for the push with a date string in the
				// user's format, for the mail.
				params.put("TIME", dateFormat.format(new Date(time)));
				params.put("ACCOUNT_TYPE", accountType);
				params.put("SERVICE_NAME", appName);
				NotificationAlert notificationAlert = new MailNotificationAlert(user, email);
				SendAlert.send(SendAlert.AlertType.PASSWORD_CHANGED_ALERT, notificationAlert, params);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured in sending PasswordChangeAlert", e);
		}
	}
	
	/**
	 * The SMS part has its own catch, so an SMS failure still lets the mail go out. The mail part
	 * is not wrapped, so exceptions there reach the caller.
	 */
	public static void sendPasswordExpiryAlert(User user, String  accountName, int passExpiryDay, long remainingDays) {
		
		Map<String, String> params = new HashMap<>();
		params.put("PASSWORD_EXPIRY_DAYS", String.valueOf(passExpiryDay));
		params.put("PASSWORD_EXPIRY_REMAINING_DAYS", String.valueOf(remainingDays));
		
		try {
			// The flag defaults to false, so no SMS is queued unless the setting is enabled.
			if ((Boolean) AccountsConfiguration.getConfigurationTyped("enable.password.expiry.sms", false)) {
				
				SMSQueue.customSMSQueue(SMS.SMSType.notification_sms, user, AccountsInternalConst.MobileSMSUseCase.password_expiry, null, SMSUtil.getSMSDynamicContentFormat(user.getFirstName(true)), String.valueOf(remainingDays));
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception occured in sending SMS PasswordExpiryAlert", e);
		}
		
		String email = user.getContactEmail();

		if (email != null) {
			// ACCOUNT_NAME is added only when a mail will be sent.
			params.put("ACCOUNT_NAME", accountName);
			NotificationAlert notificationAlert = new MailNotificationAlert(user, email);
			SendAlert.send(SendAlert.AlertType.PASSWORD_EXPIRY_ALERT, notificationAlert, params);
		}
	}
	
	/**
	 * The expiry date is formatted once, in the SMS-supported variant of the user's language, and
	 * used in both the SMS and the mail. It is computed outside both try blocks, so a failure
	 * there reaches the caller.
	 */
	public static void sendUserExpiryAlert(User user, long userExpiryTime) {
		
		String userLanguage = user.getLanguageWithVariant();
		DateFormat dateFormat = Util.getUserDateFormatWithTime(user, SMSUtil.getSMSSupportedLanguage(userLanguage));
		String expDate = dateFormat.format(new Date(userExpiryTime));
		
		try {
			if ((Boolean) AccountsConfiguration.getConfigurationTyped("enable.user.expiry.sms", false)) {
				SMSQueue.customSMSQueue(SMS.SMSType.notification_sms, user, AccountsInternalConst.MobileSMSUseCase.notify_user_expiry, null, SMSUtil.getSMSDynamicContentFormat(user.getFirstName(true)), expDate);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while sending UserExpiryAlert SMS", e);
		}
		
		try {
			if ((Boolean) AccountsConfiguration.getConfigurationTyped("enable.user.expiry.mail.alert", false)) {
				String email = user.getContactEmail();

				if (email != null) {
					// Truncates toward zero. For example, 36 hours left gives 1 day, and a time
					// already passed gives 0 or a negative count.
					long remainingDays = TimeUnit.MILLISECONDS.toDays(userExpiryTime - System.currentTimeMillis());
					String contactEmail = null;

					// On NIC setups the first delegated admin (at most one is fetched) supplies
					// the contact address.
					if (Util.isNIC()) {
						List<AccountMember> accMembers = LookupResource.getDelegatedAdmins(user.getZoid(), 1);

						if (IAMUtil.isValidCollection(accMembers)) {
							AccountMember accMember = accMembers.get(0);
							User admin = Util.USERAPI.getUserFromZUID(accMember.getZuid());
							contactEmail = admin.getContactEmail();
						}
					}

					// Also reached when a delegated admin has no contact email. The org contact
					// user then supplies the address.
					if (contactEmail == null) {

						Org org1 = Util.ORGAPI.getOrg(IAMUtil.getLong(user.getZoid()));
						User superAdminUser = Util.USERAPI.getUserFromZUID(String.valueOf(org1.getOrgContact()));
						contactEmail = superAdminUser.getContactEmail();
					}

					JSONObject jsonData = new JSONObject();
					jsonData.put("EXPIRY_DATE", expDate);
					jsonData.put("REMAINING_DAYS", String.valueOf(remainingDays));
					jsonData.put("PRIMARY_EMAIL", email);
					jsonData.put("ORG_SADMIN_EMAIL_ID", contactEmail);
					NotificationAlert notificationAlert = new MailNotificationAlert(user, email);
					SendAlert.send(SendAlert.AlertType.USER_EXPIRY_ALERT, notificationAlert, jsonData);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while sending UserExpiryAlert mail notification", e);
		}
	}
	
	/**
	 * Pushes to every registered device except the one whose token matches deviceToken. TIME is
	 * the moment of sending.
	 */
	public static void sendNewDeviceAlert(User user , String deviceName, String deviceToken, long autoId, long auditedTime) {

		try {

			Map<String, String> params = new HashMap<>();
			params.put("DEVICE_NAME", deviceName);
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			params.put("IP_ADDRESS", request.getRemoteAddr());
			params.put("USER_AGENT", request.getHeader("User-Agent"));
	        params.put("TIME", String.valueOf(System.currentTimeMillis()));
	        params.put("AUTO_ID",String.valueOf(autoId));
	        params.put("AUDITED_TIME",String.valueOf(auditedTime));

			Criteria criteria = new Criteria(Accounts.RESOURCE.USERDEVICE.DEVICE_TOKEN_APL
					,Criteria.Comparator.NOT_EQUALS
					,deviceToken
					);

			AccountsProto.Account.User.UserDevice[] devices = UserDeviceUtil.getAllUserRegisteredDevice(user, criteria);
			
			if (devices != null) {
				NotificationAlert notificationAlert = new PushNotificationAlert(user, devices);
				SendAlert.send(SendAlert.AlertType.NEW_DEVICE_ALERT, notificationAlert, params);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured in sending PasswordChangeAlert", e);
		}
	}
	
	public static void sendOrgUserRoleChangeAlert(String toEmail, String orgName, String forEmail, int oldRole, int newRole, String firstName) {
		
		try {
			Map<String,String> params = new HashMap<>();
			params.put("EMAIL_ID", forEmail);
			params.put("ORG_NAME", orgName);
			
			if (oldRole == -1) {
                            // EMAIL_ID, ORG_NAME, ROLE--> For New Org User
                            // EMAIL_ID, ORG_NAME, FIRST_NAME(if needed), ROLE--> For Invite User
                            // IS_NEW--> Marks a new org user. Admin is the default role.
                            params.put("IS_NEW", "true");
                            params.put("ROLE", "Admin");

			} else {
                            // EMAIL_ID, ORG_NAME, OLD_ROLE, NEW_ROLE, ROLE
                            params.put("OLD_ROLE", String.valueOf(oldRole));
                            params.put("NEW_ROLE", String.valueOf(newRole));
                            if (newRole == 1) {
                                // ROLE--> 1 - Admin, otherwise Super Admin
                                params.put("ROLE", "Admin");
                            } else {
                                params.put("ROLE", "Super Admin");
                            }
			}
                        // optional
			if (firstName != null) {
                            params.put("FIRST_NAME", firstName);
			}
			// No user is passed, so the mail goes to toEmail alone. forEmail only appears in the
			// content as EMAIL_ID.
			NotificationAlert notificationAlert = new MailNotificationAlert(null, toEmail);
			SendAlert.send(SendAlert.AlertType.ORG_USER_ROLE_CHANGE_ALERT, notificationAlert, params);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured in sending OrgUserRoleChangeAlert", e); // No i18n
		}
	}

	/**
	 * Sends the mail through the internal SendAlert with the service taken from the servicename
	 * parameter. The optional SMS follows, so a mail failure also skips the SMS. Failures are
	 * logged at WARNING.
	 */
	public static void notifySigninFailure(User user, HttpServletRequest request, String code) {

		try {

			String ipAddress = request.getRemoteAddr();
			JSONObject userAgent = SigninUtil.getUserAgentDetails(request.getHeader("user-agent"));
			JSONObject location = SigninUtil.getLocation(ipAddress);
			// The first name and error code are added on top of the shared fields from
			// getMailData.
			Map<String, String> data = getMailData(userAgent, ipAddress, location);
			data.put(MailUtil.MailConstants.FIRST_NAME.toString(), user.getFirstName(true));
			data.put("ERROR_CODE", code);
			AccountsInternalConst.Services service = Util.getServiceName(request.getParameter("servicename"));
			com.adventnet.iam.internal.alert.SendAlert.sendAlert(SendMail.MailType.SIGNIN_FAILURE_NOTIFICATION, user, data, service);

			if ((Boolean)AccountsConfiguration.getConfigurationTyped("enable.signin.failure.sms", false)) {
				SMSQueue.customSMSQueue(SMS.SMSType.notification_sms, user, AccountsInternalConst.MobileSMSUseCase.signin_failer, null, SMSUtil.getSMSDynamicContentFormat(user.getFirstName(true)));
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while sending unusual sign in attempt mail", e);
		}
	}

	/**
	 * IP_ADDRESS and TIME (now) are always set. Device, browser, location and proxy keys are added
	 * only for non-null inputs. optString yields an empty string for missing keys.
	 */
	public static Map<String, String> getMailData(JSONObject ua, String ipAddress, JSONObject location) {

		Map<String, String> data = new HashMap<>();
		data.put("IP_ADDRESS", ipAddress);

		if (ua != null) {
			// Example: deviceType "Desktop" with os "Windows" gives DEVICE "Windows". Any other
			// device type uses deviceName.
			data.put("DEVICE", "desktop".equalsIgnoreCase(ua.optString("deviceType")) ? ua.optString("os") : ua.optString("deviceName"));
			data.put("BROWSER", ua.optString("browser"));
		}

		data.put("TIME", String.valueOf(System.currentTimeMillis()));

		if (location != null) {
			data.put("LOCATION", location.optString("region_for_mail"));
			data.put("CONSUMER_PRIVACY", location.optString("proxyDesc")); 
		}

		return data;
	}
}
