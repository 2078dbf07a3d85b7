/*
 * Builds and sends one alert email to a user's contact address. A message is built only when the
 * user has a valid contact email, the data map is non-null and the mail type is one of the five
 * login or mail-fetch alert types handled below. In that case a JSON object of template values is
 * filled from the user and the data map, and fields specific to the type are added. The object
 * then goes to SendMail with a personal or org account type. Any exception is logged as a warning
 * and not rethrown, so the caller (the task in SendAlert) never sees a failure.
 */
package com.adventnet.iam.internal.alert;

import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.iam2.rest.RestProtoUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AlertMailSubscriber implements AlertSubscriberInterface
{
	 private static final Logger LOGGER = Logger.getLogger(AlertMailSubscriber.class.getName());
	
	@Override
	public void sendSubscriberAlert( SendMail.MailType mType, User user, Map<String,String> data , AccountsInternalConst.Services service)
	{
		try 
		{
			String contactEmail;
			// The assignment inside the condition keeps the contact email, which is used both as
			// the recipient and as EMAIL_ID; users without a valid one get no mail.
			if (Util.isValid(contactEmail = user.getContactEmail()))
			{
				JSONObject jsonMessage = null;
				// The same locale drives the login-time date format and the language variant set
				// on the outgoing mail.
				Locale locale = I18NUtil.getLocale(user);
				// For any other mail type, or null data, jsonMessage stays null and the send block
				// below is skipped.
				if(data !=null && (mType == SendMail.MailType.SUSPICIOUS_LOGIN_ALERT || mType == SendMail.MailType.SUSPICIOUS_MAIL_FETCH_ALERT || mType == SendMail.MailType.NEW_LOGIN_ALERT_ORG_ADMIN || mType == SendMail.MailType.SIGNIN_FAILURE_NOTIFICATION || mType == SendMail.MailType.SUSPICIOUS_MAIL_FETCH_ALERT_ORG_ADMIN))
				{
					jsonMessage = new JSONObject();
					jsonMessage.put(MailUtil.MailConstants.FIRST_NAME.toString(),user.getDisplayName());
					jsonMessage.put("CONTACT_ID", Util.getSupportEmailId(user));
					// The path climbs one level above the server home into a sibling "images"
					// directory, i.e. serverHome/../images.
					jsonMessage.put("IMG_PATH",com.zoho.accounts.internal.util.Util.getServerHome()+File.separator+".."+File.separator+"images");
					long time = Util.getLong(data.get("TIME"));
					// A TIME of -1 skips LOGIN_TIME and LANGUAGE. Otherwise the epoch milliseconds
					// are formatted in the user's notification time zone, with the full weekday,
					// month name, day, year, 12-hour clock with AM/PM and the zone name.
					if ( time != -1 )
					{
						TimeZone tz = Util.getNotificationTimeZone(user, null);
						DateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM dd yyyy hh:mm:ss a z",locale);
						dateFormat.setTimeZone(tz);
						jsonMessage.put("LOGIN_TIME", dateFormat.format(new Date(time)));
						jsonMessage.put("LANGUAGE", locale.toString());
					}
					jsonMessage.put("IP_ADDRESS", data.get("IP_ADDRESS"));
					// LOCATION is added only when the key is present, while IP_ADDRESS, BROWSER
					// and DEVICE are put whatever the map holds.
					if(data.containsKey("LOCATION")) {
						jsonMessage.put("LOCATION", data.get("LOCATION"));
					}
					jsonMessage.put("BROWSER", data.get("BROWSER"));
					jsonMessage.put("DEVICE", data.get("DEVICE"));
					switch(mType) {
						case NEW_LOGIN_ALERT_ORG_ADMIN:
						{
							jsonMessage.put("ORG_USER_EMAIL",data.get("ORG_USER_EMAIL"));
							break;
						}
						case SUSPICIOUS_LOGIN_ALERT:
						{
							// The reset-password link is offered only when the count at the user's
							// password URI is non-zero.
							if(RestProtoUtil.COUNT(Accounts.getPasswordURI(user.getZaid(),user.getZuid())) != 0)
							{
								jsonMessage.put("RESET_PWD_URL", Util.AccountsUIURLs.RESET_PWD_PAGE.getURL());	
							}
							jsonMessage.put("LEARN_MORE_URL",AccountsConfiguration.SECURITY_MEASURES_BLOG_URL.toStringValue() );
							jsonMessage.put("EMAIL_ID", contactEmail );
							jsonMessage.put("ACTIVE_SESSIONS_PAGE", Util.AccountsUIURLs.ACTIVE_SESSIONS_PAGE.getURL() );
							break;
						}
						case SUSPICIOUS_MAIL_FETCH_ALERT_ORG_ADMIN:
						{
							jsonMessage.put("PROTOCOL",data.get("PROTOCOL"));
							jsonMessage.put("ORG_USER_EMAIL",data.get("ORG_USER_EMAIL"));
							jsonMessage.put("ORG_USER_NAME",data.get("ORG_USER_NAME"));
							jsonMessage.put("MFA_USER",data.get("MFA_USER"));
							jsonMessage.put("EMAIL_ID", contactEmail);
							break;
						}
						case SUSPICIOUS_MAIL_FETCH_ALERT:
						{
							// Flags arrive as strings, and Boolean.parseBoolean gives false for
							// null or anything other than "true" in any letter case.
							jsonMessage.put("IS_MAIL_CLIENT", Boolean.parseBoolean(data.get("IS_MAIL_CLIENT")));
							jsonMessage.put("PROTOCOL",data.get("PROTOCOL"));
							jsonMessage.put("DEVICE_LOGINS_URL",Util.AccountsUIURLs.DEVICE_LOGINS_PAGE.getURL());
							jsonMessage.put("LEARN_MORE_URL",AccountsConfiguration.IAM_THIRDPARTYALERT_FAQ_LINK.toStringValue());
							jsonMessage.put("EMAIL_ID", contactEmail);
							boolean isAppPwd = Boolean.parseBoolean(data.get("IS_APP_PWD"));
							jsonMessage.put("IS_APP_PWD", isAppPwd);
							jsonMessage.put("APP_PWD_URL",Util.AccountsUIURLs.APP_PWD_PAGE.getURL());
							// The reset-password link is added only when the fetch did not use an
							// app password; the app-password page link is added either way.
							if(!isAppPwd) {
								jsonMessage.put("RESET_PWD_URL",Util.AccountsUIURLs.RESET_PWD_PAGE.getURL());
							}
							break;
						}
						case SIGNIN_FAILURE_NOTIFICATION:
						{
							jsonMessage.put("ERROR_CODE", data.get("ERROR_CODE"));
							jsonMessage.put("EMAIL_ID", contactEmail);
							jsonMessage.put("ACTIVE_SESSIONS_PAGE", Util.AccountsUIURLs.ACTIVE_SESSIONS_PAGE.getURL() );
							// TIME uses the user's own date format and language, not the pattern
							// and notification time zone used for LOGIN_TIME above.
							DateFormat dateFormat = Util.getUserDateFormatWithTime(user, user.getLanguage());
							jsonMessage.put("TIME", dateFormat.format(new Date(time)) );
							break;
						}
						default:
							break;
					}
					jsonMessage.put("ABUSE_EMAIL",AccountsConfiguration.ABUSE_MAIL.toStringValue() );
					// CONSUMER_PRIVACY starts empty so the key is always present. It is replaced,
					// and a help link added, only when the data's CONSUMER_PRIVACY equals
					// PRIVATERELAY in any letter case.
					jsonMessage.put("CONSUMER_PRIVACY","");
					if ( data.containsKey("CONSUMER_PRIVACY") && "PRIVATERELAY".equalsIgnoreCase(data.get("CONSUMER_PRIVACY")) )					
					{
						jsonMessage.put("CONSUMER_PRIVACY","iCloud Private Relay");
						jsonMessage.put("CPN_HELP_DOC",AccountsConfiguration.IAM_ICLOUD_PVTRELAY_FAQ_LINK.toStringValue());
					}
				}
				if (jsonMessage != null ) 
				{
					// The two org-admin alert types are sent with the ORG account type; every
					// other built type uses PERSONAL.
					SendMail sendMail = (mType != SendMail.MailType.NEW_LOGIN_ALERT_ORG_ADMIN && mType != SendMail.MailType.SUSPICIOUS_MAIL_FETCH_ALERT_ORG_ADMIN) ? SendMail.getNewInstance(mType, contactEmail, AccountsConstants.AccountType.PERSONAL, jsonMessage, service) : SendMail.getNewInstance(mType, contactEmail, AccountsConstants.AccountType.ORG, jsonMessage, service);
					sendMail.setLanguageWithVariant(locale.toString());	
					// For org users, the mail carries the user's org id as its zaid and is flagged
					// as an org-user mail.
					if(user.isOrgUser())
					{
						sendMail.setZaid(user.getZoid());
						sendMail.setIsOrgUser(true);
					}
					sendMail.send();
				}
				
			}
			
		}
		catch(Exception e)
        {
         	// Failures are logged with the alert type and the user, then swallowed.
         	LOGGER.log(Level.WARNING,"Exception while constructing mail subscriber for alerttype - {0}, user - {1}, exception - {2}",new Object[] {mType.name(), user, e});
        }
	}
}
