/*
 * Builds alert payloads for account events and passes them to SendAlert, as push alerts to a
 * user's registered devices, as mail to a contact address, or both. Each method fills a string map
 * under upper-case keys such as TIME, IP_ADDRESS and USER_AGENT. It wraps the recipients in
 * PushNotificationAlert or MailNotificationAlert and calls SendAlert.send with an AlertType.
 * Several methods read the client address and user agent from the current servlet request. Most
 * methods catch and log every exception; sendPasswordExpiryAlert guards only its push part.
 */
package com.zoho.accounts.internal.alert;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.resource.Criteria;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class AlertUtil
{
	private static final Logger	LOGGER	= Logger.getLogger(AlertUtil.class.getName());
	/**
	 * The below method is used to send MFA update alerts for MFA option
	 */
	public static boolean sendMFAUpdateAlert(HttpServletRequest request, User user,int status,int preference)
	{
		// Returns false when there are no registered devices or anything throws, and true only
		// once send has returned normally.
		try
		{
			AccountsProto.Account.User.UserDevice[] devices = UserDeviceUtil.getAllUserRegisteredDevice(user, null);

			if(devices == null)
			{
				return false;
			}

			Map<String,String> data = new HashMap<String,String>();

			long time = System.currentTimeMillis();
			data.put("TIME",String.valueOf(time));
			data.put("IP_ADDRESS",request.getRemoteAddr());
			// A status of 0 is sent as "false", and any other value as "true"; the preference goes
			// out as its number.
			data.put("STATUS",status==0?"false":"true");
			data.put("MODE",String.valueOf(preference));
			data.put("USER_AGENT",request.getHeader("User-Agent"));

			NotificationAlert alert = new PushNotificationAlert(user, devices);

			SendAlert.send(SendAlert.AlertType.MFA_UPDATE_ALERT, alert, data);

			return true;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception occured in sending MFAUpdateAlert", e);
			return false;
		}
	}

	/**
	 * The below method is used to send sign-in alerts
	 */
	public static void sendSigninAlert(String zuid, Object iamUserADT, String deviceToken)
	{
		try
		{
			User user = Util.USERAPI.getUserFromZUID(zuid);
			// A zuid with no user, or a client portal user, gets no sign-in alert.
			if(user != null && ! user.isClientPortalUser())
			{
				Criteria criteria = null;
				// With a device token, the device holding that token is left out of the
				// recipients; with a null token, every registered device is alerted.
				if(deviceToken != null)
				{
					criteria = new Criteria(Accounts.RESOURCE.USERDEVICE.DEVICE_TOKEN_APL,Criteria.Comparator.NOT_EQUALS,deviceToken);
				}
				AccountsProto.Account.User.UserDevice[] devices = UserDeviceUtil.getAllUserRegisteredDevice(user, criteria);
				if(devices != null)
				{
					String userAgent = null;
					String ipAddress = null;
					long time = -1;
					// The token may come in either of two forms, and both expose the same three
					// fields. Any other object leaves the IP address and user agent null and TIME
					// as "-1".
					if(iamUserADT instanceof AccountsDataObject.IAMUserAllDomainsToken)
					{
						AccountsDataObject.IAMUserAllDomainsToken userADT = (AccountsDataObject.IAMUserAllDomainsToken)iamUserADT;
						userAgent = userADT.getUserAgent();
						ipAddress = userADT.getIpAddress();
						time = userADT.getCreatedTime();
					}
					else if(iamUserADT instanceof AccountsProto.Account.User.UserAllDomainsToken.Builder)
					{
						AccountsProto.Account.User.UserAllDomainsToken.Builder userADT = (AccountsProto.Account.User.UserAllDomainsToken.Builder)iamUserADT;
						userAgent = userADT.getUserAgent();
						ipAddress = userADT.getIpAddress();
						time = userADT.getCreatedTime();
					}

					HttpServletRequest request = IAMUtil.getCurrentRequest();
					Map<String,String> data = new HashMap<String,String>();
					
					String clientID;
					
					// If IAM_CID names an OAuth client of the mobile-app or SSO mobile-app type,
					// its name is added as APP_NAME; other clients add nothing.
					if (IAMUtil.isValid(clientID = request.getParameter("IAM_CID"))){
						OAuthResourceProto.OAuthAppGroup.OAuthClient authClient = OAuth2Util.getClientFromClientID(clientID);
						if(authClient != null && (authClient.getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.MOBILE_APP.getType() || authClient.getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType())) {
							data.put("APP_NAME",authClient.getClientName());
						}
					}
					data.put("TIME",String.valueOf(time));
					data.put("IP_ADDRESS",ipAddress);
					data.put("USER_AGENT",userAgent);

					NotificationAlert notificationAlert = new PushNotificationAlert(user, devices);

					SendAlert.send(SendAlert.AlertType.SIGNIN_ALERT, notificationAlert, data);
				}
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception occured in sending SigninAlert", e);
		}
	}

	/**
	 * The below method is used to send password change alerts
	 */
	public static void sendPasswordChangeAlert(User user, long time, String appName, String accountType)
	{
		try
		{
			Map<String,String> params = new HashMap<String,String>();

			HttpServletRequest request = (HttpServletRequest)IAMUtil.getCurrentRequest();
			// The same map serves both alerts. The push alert goes first with TIME in raw
			// milliseconds; the mail step then replaces TIME with a formatted date and adds its
			// own keys.
			params.put("TIME",String.valueOf(time));
			params.put("IP_ADDRESS",request.getRemoteAddr());
			params.put("USER_AGENT",request.getHeader("User-Agent"));
			
			// Device and browser names come from parsing the user agent. A missing object or key
			// throws, the catch below logs it, and no further alert goes out.
			JSONObject ua = WebClientUtil.useragentToDeviceDetails(request.getHeader("User-Agent"), request);
			JSONObject browser = (JSONObject) ua.opt("browser");
			JSONObject devicedetails = (JSONObject) ua.opt("devicedetails");
			
			params.put("DEVICE_NAME", devicedetails.getString("device_name"));
			params.put("BROWSER_NAME", browser.getString("browser_name"));
			params.put("server_url", Util.getServerUrl(request));
			
			AccountsProto.Account.User.UserDevice[] devices = UserDeviceUtil.getAllUserRegisteredDevice(user, null);
			
			if(devices != null)
			{
				NotificationAlert notificationAlert = new PushNotificationAlert(user, devices);
				
				SendAlert.send(SendAlert.AlertType.PASSWORD_CHANGED_ALERT, notificationAlert, params);
			}
			
			String email = user.getContactEmail();
			if(email != null)
			{
				boolean isPasswordChangedByAdmin = false;
				User currentUser = IAMUtil.getCurrentUser();
				if(user.isOrgUser())
				{
					// The change counts as made by an admin when the acting user is in the same
					// org (same ZOID) but is not this user. An admin resetting a member's password
					// gives true; a user changing their own gives false.
					isPasswordChangedByAdmin = currentUser != null && user.getZOID()== currentUser.getZOID() && !currentUser.getZuid().equals(user.getZuid());
					params.put("ORG_ADMIN",String.valueOf(isPasswordChangedByAdmin));
					if(isPasswordChangedByAdmin)
					{
						// When a super admin made the change, their email is ORG_SADMIN_EMAIL_ID
						// and ORG_EMAIL_ID is empty. Otherwise the acting admin's email is
						// ORG_EMAIL_ID, and the org contact is looked up to supply the super admin
						// email.
						if(currentUser.isOrgSuperAdmin())
						{
							params.put("ORG_SADMIN_EMAIL_ID",currentUser.getContactEmail());
							params.put("ORG_EMAIL_ID","");
						}else{
							params.put("ORG_EMAIL_ID",currentUser.getContactEmail());
							Org org = Util.ORGAPI.getOrg(Util.getLong(user.getZoid()));
							long superadminzuid = org.getOrgContact();
							User superadminuser = Util.USERAPI.getUserFromZUID(String.valueOf(superadminzuid));
							params.put("ORG_SADMIN_EMAIL_ID",superadminuser.getContactEmail());
						}
					}
				}
				// The mail shows the time as a date formatted for this request and user, not as
				// epoch milliseconds.
				DateFormat dateFormat = Util.getDateFormat(request, user, true, false);
				params.put("TIME",dateFormat.format(new Date(time)));
				params.put("ACCOUNT_TYPE", accountType);
				params.put("SERVICE_NAME", appName);
				NotificationAlert notificationAlert = new MailNotificationAlert(user, email);
				SendAlert.send(SendAlert.AlertType.PASSWORD_CHANGED_ALERT, notificationAlert, params);
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception occured in sending PasswordChangeAlert",e);
		}
	}

	
	/**
	 * Only the push part is inside the try. Exceptions from the mail part reach the caller.
	 */
	public static void sendPasswordExpiryAlert(User user, String accountName, int passExpiryDay, long remainingDays)
	{
		Map<String,String> params = new HashMap<String,String>();
		params.put("PASSWORD_POLICY_DAYS",String.valueOf(passExpiryDay));
		params.put("PASSWORD_EXPIRY_REMAINING_DAYS",String.valueOf(remainingDays));
		try
		{
			AccountsProto.Account.User.UserDevice[] devices = UserDeviceUtil.getAllUserRegisteredDevice(user, null);
			if(devices != null)
			{
				NotificationAlert notificationAlert = new PushNotificationAlert(user, devices);
				SendAlert.send(SendAlert.AlertType.PASSWORD_EXPIRY_ALERT, notificationAlert, params);
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception occured in sending PasswordChangeAlert",e);
		}
		String email = user.getContactEmail();
		if(email != null)
		{
			// ACCOUNT_NAME is added only after the push alert has been sent, so only the mail
			// carries it.
			params.put("ACCOUNT_NAME",accountName);
			NotificationAlert notificationAlert = new MailNotificationAlert(user, email);
			SendAlert.send(SendAlert.AlertType.PASSWORD_EXPIRY_ALERT, notificationAlert, params);
		}
	}

	/**
	 * The below method is used to send new device  alerts
	 */
	public static void sendNewDeviceAlert(User user, String deviceName, String deviceToken)
	{
		// The device holding the new token is excluded, so only the user's other devices hear
		// about it; TIME is the current time.
		try
		{
			Map<String,String> params = new HashMap<String,String>();

			params.put("DEVICE_NAME",deviceName);
			HttpServletRequest request = (HttpServletRequest)IAMUtil.getCurrentRequest();
			params.put("IP_ADDRESS",request.getRemoteAddr());
			params.put("USER_AGENT",request.getHeader("User-Agent"));
			params.put("TIME",String.valueOf(System.currentTimeMillis()));

			Criteria criteria = new Criteria(Accounts.RESOURCE.USERDEVICE.DEVICE_TOKEN_APL,Criteria.Comparator.NOT_EQUALS,deviceToken);

			AccountsProto.Account.User.UserDevice[] devices = UserDeviceUtil.getAllUserRegisteredDevice(user, criteria);
			if(devices != null)
			{
				NotificationAlert notificationAlert = new PushNotificationAlert(user, devices);
				SendAlert.send(SendAlert.AlertType.NEW_DEVICE_ALERT, notificationAlert, params);
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception occured in sending PasswordChangeAlert",e);
		}
	}

	/**
	 * The below method is used to send mail when role of user is changed
	 */
	public static void sendOrgUserRoleChangeAlert(String toEmail, String orgName, String forEmail, int oldRole, int newRole, String firstName)
	{
		try
		{
			Map<String,String> params = new HashMap<String,String>();
			params.put("EMAIL_ID", forEmail);
			params.put("ORG_NAME",orgName);
			// An oldRole of -1 marks a new admin: IS_NEW is "true" and ROLE is "Admin" whatever
			// newRole is.
			if(oldRole == -1)
			{
				params.put("IS_NEW","true");
				params.put("ROLE","Admin");
			}
			else{

				params.put("OLD_ROLE",String.valueOf(oldRole));
				params.put("NEW_ROLE",String.valueOf(newRole));

				// A newRole of 1 is shown as "Admin"; any other value is shown as "Super Admin".
				if(newRole == 1)
				{
					params.put("ROLE","Admin");
				}else{
					params.put("ROLE","Super Admin");
				}
			}
			if(firstName != null)
			{
				params.put("FIRST_NAME",firstName);
			}
			// No User object is passed; the mail goes to toEmail, while forEmail travels only in
			// the payload as EMAIL_ID.
			NotificationAlert notificationAlert = new MailNotificationAlert(null, toEmail);
			SendAlert.send(SendAlert.AlertType.ORG_USER_ROLE_CHANGE_ALERT, notificationAlert, params);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception occured in sending OrgUserRoleChangeAlert",e);
		}
	}
	
}
