/*
 * Collects the details of an account event, mostly from the current HTTP request and user, into a
 * parameter map. It hands the map to NotificationQueue with the user under the matching operation;
 * MailNotificationCentre reads these keys by name. Each sender catches every exception and only
 * logs it, so a failed alert never interrupts the caller. Keys and value types must match what the
 * consuming method casts them to.
 */
package com.zoho.accounts.internal.notification;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil;
import com.zoho.accounts.internal.oauth2.OAuthMobileDetails;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.resource.URI;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Builds the parameters of user alerts and queues them on the {@link NotificationQueue}.
 */
public class NotificationAlert {
	
	private static final Logger LOGGER = Logger.getLogger(NotificationAlert.class.getName());

	public static void sendPasswordChangeNotification(User user, long time, String appName, String accountType, long autoId) {
		try {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			// An active request is required, because its remote address, User-Agent header and
			// server URL feed the alert; without one, the call fails and is only logged.
			HttpServletRequest request = IAMUtil.getCurrentRequest();

			// User Mail format params
			paramMap.put("ACCOUNT_TYPE", accountType);
			paramMap.put("SERVICE_NAME", appName);
			// Set only when someone is signed in. The mail side compares it with the user to tell
			// an admin change from a self change.
			if(IAMUtil.getCurrentUser()!= null) {
				paramMap.put("CURRENT_USER_ZUID",IAMUtil.getCurrentUser().getZuid());
			}
			paramMap.put("SERVER_URL",Util.getServerUrl(request));
			
			// TIME is already formatted in the user's date format, so it reaches the mail as text.
			DateFormat dateFormat = Util.getDateFormat(IAMUtil.getCurrentRequest(),user, true, false);
			paramMap.put("TIME",dateFormat.format(new Date(time)));

			// The change time fills both time positions, where other senders pass a separate
			// audited time.
			NotificationQueue.enqueue(NotificationQueue.Operation.CHANGE_PASSWORD, new NotificationParams(user, String.valueOf(time), request.getRemoteAddr(), request.getHeader("User-Agent"), String.valueOf(autoId), String.valueOf(time), paramMap));
			
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured in sending PasswordChangeAlert", e);
		}
	}

	public static boolean sendMFANotification(User user, int status, int preference, long autoId, long auditedTime) {
		try {
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			Map<String, Object> paramMap = new HashMap<String, Object>();
			long time = System.currentTimeMillis();
			paramMap.put("MODE", String.valueOf(preference));
			// Status 0 selects the disable alert; any other value, such as 1, selects the update
			// alert.
			NotificationQueue.Operation operation = status == 0 ? NotificationQueue.Operation.MFA_DISABLE : NotificationQueue.Operation.MFA_UPDATE;
			NotificationQueue.enqueue(operation, new NotificationParams(user, String.valueOf(time), request.getRemoteAddr(), request.getHeader("User-Agent"), String.valueOf(autoId), String.valueOf(auditedTime), paramMap));
		} 
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured in sending MFAUpdate notification", e);
		}
		// Returns false on every path, whether or not the alert was queued.
		return false;
	}

	public static void sendSigninNotification(String zuid, Object iamUserADT, String deviceToken, long autoId, long auditedTime, URI uri) {
		try {
			User user = Util.USERAPI.getUserFromZUID(zuid);
			// Unknown users and client portal users get no sign-in alert.
			if(user == null || user.isClientPortalUser()) {
				return;
			}
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			Map<String, Object> paramMap = new HashMap<String, Object>();
			String userAgent = null, ipAddress = null, appName = null;
			long time = -1;
			// The token may be a data object or a proto builder. Any other object leaves the user
			// agent and IP null and the time -1, which is queued as the string -1.
			if(iamUserADT instanceof AccountsDataObject.IAMUserAllDomainsToken) {
				AccountsDataObject.IAMUserAllDomainsToken userADT = (AccountsDataObject.IAMUserAllDomainsToken) iamUserADT;
				userAgent = userADT.getUserAgent();
				ipAddress = userADT.getIpAddress();
				time = userADT.getCreatedTime();
			}
			else if(iamUserADT instanceof AccountsProto.Account.User.UserAllDomainsToken.Builder) {
				AccountsProto.Account.User.UserAllDomainsToken.Builder userADT = (AccountsProto.Account.User.UserAllDomainsToken.Builder) iamUserADT;
				userAgent = userADT.getUserAgent();
				ipAddress = userADT.getIpAddress();
				time = userADT.getCreatedTime();
			}
			
			String clientID;
			// An IAM_CID request parameter names a mobile client, and that client's display name
			// is used. Without the parameter, or with an unknown client, the name comes from the
			// URI.
			if(IAMUtil.isValid(clientID = request.getParameter("IAM_CID"))) { 
				OAuthMobileDetails mobDetails = OAuthMobileSSOUtil.getAppDetails(clientID);
				appName = mobDetails != null ? mobDetails.getDisplayName() : null; 
			}
			paramMap.put("APP_NAME", IAMUtil.isValid(appName) ? appName : MailUtil.getAppDisplayName(uri));
			paramMap.put("DEVICE_TOKEN", deviceToken);
			NotificationQueue.enqueue(NotificationQueue.Operation.SIGNIN, new NotificationParams(user, String.valueOf(time), ipAddress, userAgent, String.valueOf(autoId), String.valueOf(auditedTime), paramMap));
			
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured in sending Signin notification", e);
		}
	}

	public static void sendPasswordExpiryNotification(User user, String accountName, int passExpiryDay, long remainingDays) {
		try {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("PASSWORD_EXPIRY_DAYS", passExpiryDay);
			// Stored as a String because notifyPasswordExpiry casts it to String before parsing; a
			// boxed Long would fail that cast.
			paramMap.put("PASSWORD_EXPIRY_REMAINING_DAYS", String.valueOf(remainingDays));
			paramMap.put("ACCOUNT_NAME", accountName);
			// No request data is read here, so this sender needs no current request.
			NotificationQueue.enqueue(NotificationQueue.Operation.PASSWORD_EXPIRY, new NotificationParams(user, paramMap));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured in sending password expiry notification", e);
		}		
	}
	
	public static void sendNewDeviceNotification(User user, String deviceName, String deviceToken, long autoId, long auditedTime) {
		try {
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("DEVICE_NAME", deviceName);
			paramMap.put("DEVICE_TOKEN", deviceToken);
			// The event time is the current time, not a value passed in.
			NotificationQueue.enqueue(NotificationQueue.Operation.NEW_DEVICE_ADDITION, new NotificationParams(user, String.valueOf(System.currentTimeMillis()), request.getRemoteAddr(), request.getHeader("User-Agent"), String.valueOf(autoId), String.valueOf(auditedTime), paramMap));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured in sending new device notification", e);
		}		
	}
	
	public static void sendOrgUserRoleChangeNotification(String toEmail, String orgName, String forEmail, int oldRole, int newRole, String firstName) {
		try {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			//User params
			paramMap.put("EMAIL_ID", forEmail);
			//New User params
			paramMap.put("EMAIL", toEmail);
			paramMap.put("ORG_NAME", orgName);
			paramMap.put("FIRST_NAME", IAMUtil.isValid(firstName) ? firstName : null);
			// An oldRole of -1 marks a newly added admin, labelled Admin. Otherwise a newRole of 1
			// reads Admin and any other value Super Admin, so old 2 to new 1 gives Admin.
			if(oldRole == -1) {
				paramMap.put("IS_NEW", "true");
				paramMap.put("ROLE", "Admin");				
			}
			else {
				paramMap.put("OLD_ROLE", String.valueOf(oldRole));
				paramMap.put("NEW_ROLE", String.valueOf(newRole));
				paramMap.put("ROLE", (newRole == 1) ? "Admin" : "Super Admin");
			}			
			// No user is attached; the recipient travels as EMAIL in the map.
			NotificationQueue.enqueue(NotificationQueue.Operation.ORG_ROLE_CHANGE, new NotificationParams(null, paramMap));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured in sending OrgUserRoleChange notification", e);
		}
	}
	
	public static void sendUserExpiryAlert(User user, long userExpiryTime) {
		try {
			Map<String, Object> paramMap = new HashMap<>();
			// Kept as a boxed Long because notifyUserExpiry casts it to Long to count the
			// remaining days.
			paramMap.put("USER_EXPIRY_TIME", userExpiryTime);
			String userLanguage = user.getLanguageWithVariant();
			// The readable expiry date uses the user's date format, in the language SMSUtil
			// returns for the user's language.
			DateFormat dateFormat = Util.getUserDateFormatWithTime(user, SMSUtil.getSMSSupportedLanguage(userLanguage));
			paramMap.put("EXPIRY_TIME", dateFormat.format(new Date(userExpiryTime)));
			NotificationQueue.enqueue(NotificationQueue.Operation.USER_EXPIRY, new NotificationParams(user, paramMap));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while sending UserExpiryAlert SMS", e);
		}	
	}

}
