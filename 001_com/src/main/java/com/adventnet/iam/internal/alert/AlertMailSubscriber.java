/*
 * Turns a login or mail-fetch alert into a localized notification mail sent to the user's contact
 * address. sendSubscriberAlert fills a JSON payload from the user record, the caller's data map
 * and configured links, then hands it to SendMail with the mail type, account type and service.
 * Only three mail types with a non-null data map produce a payload. Any other call, or a user
 * without a valid contact email, sends nothing, and every failure is caught and logged rather than
 * thrown.
 */
package com.adventnet.iam.internal.alert;

import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.mail.SendMail;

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

public class AlertMailSubscriber implements AlertSubscriberInterface {
	
	private static final Logger LOGGER = Logger.getLogger(AlertMailSubscriber.class.getName());
	
	
	
	@Override
	public void sendSubscriberAlert(SendMail.MailType mType, User user, Map<String, String> data, AccountsInternalConst.Services service) {
		try {
			
			// Assigned inside the validity check below and reused both as the recipient and as the
			// EMAIL_ID payload field.
			String contactEmail;
			// User has a contact email address 
			if( Util.isValid( contactEmail = user.getContactEmail() )) {
				// Stays null unless the type and data checks pass, and the null check before
				// sending is what turns unsupported types into a silent no-op.
				JSONObject jsonMessage = null;
				if( data != null ) {
					if( (mType == SendMail.MailType.SUSPICIOUS_LOGIN_ALERT) || (mType == SendMail.MailType.SUSPICIOUS_MAIL_FETCH_ALERT) || (mType == SendMail.MailType.NEW_LOGIN_ALERT_ORG_ADMIN) ) {
						jsonMessage = new JSONObject();
						jsonMessage.put(MailUtil.MailConstants.FIRST_NAME.toString(), user.getDisplayName());
						jsonMessage.put("CONTACT_ID",Util.getSupportEmailId(user));
						jsonMessage.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome()+File.separator+".."+File.separator+"images");
						
						// When TIME parses to -1, LOGIN_TIME and LANGUAGE are left out of the
						// payload; otherwise the value is used as epoch milliseconds.
						long time = Util.getLong(data.get("TIME"));
						if(time != -1){
							// Language and zone fall back to the configured defaults, and then to
							// the platform zone; the locale pairs the language with the user's
							// country, or an empty country.
							String ulang = Util.isValid(user.getLanguage()) ? user.getLanguage() : Util.getDefaultLanguage();
							String utz = Util.isValid(user.getTimezone()) ? user.getTimezone() : Util.getDefaultTimeZone();
							TimeZone tz = Util.isValid(utz)? TimeZone.getTimeZone(utz) : TimeZone.getDefault();
							Locale locale = ulang != null ? new Locale(ulang,user.getCountry() != null ? user.getCountry() : "") : Locale.getDefault();
							// Full weekday and month names, two-digit day, 12-hour clock with
							// AM/PM marker and zone name, all in the user's locale and zone.
							DateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM dd yyyy hh:mm:ss a z", locale);
							dateFormat.setTimeZone(tz);
							jsonMessage.put("LOGIN_TIME", dateFormat.format(new Date(time)));
							jsonMessage.put("LANGUAGE", ulang);
						}
						 
						jsonMessage.put("IP_ADDRESS", data.get("IP_ADDRESS"));
						jsonMessage.put("LOCATION", data.get("LOCATION"));
						jsonMessage.put("BROWSER", data.get("BROWSER"));
						jsonMessage.put("DEVICE", data.get("DEVICE"));
						
						// NEW_LOGIN_ALERT_ORG_ADMIN has no break, so after ORG_USER_EMAIL it also
						// runs the SUSPICIOUS_LOGIN_ALERT branch and gets the reset, learn-more
						// and email fields.
						switch(mType){
							case NEW_LOGIN_ALERT_ORG_ADMIN:
								jsonMessage.put("ORG_USER_EMAIL", data.get("ORG_USER_EMAIL"));
							case SUSPICIOUS_LOGIN_ALERT:
								jsonMessage.put("RESET_PWD_URL", Util.AccountsUIURLs.RESET_PWD_PAGE.getURL());
								jsonMessage.put("LEARN_MORE_URL", AccountsConfiguration.SECURITY_MEASURES_BLOG_URL.toStringValue());
								jsonMessage.put("EMAIL_ID", contactEmail);
								break;
							case SUSPICIOUS_MAIL_FETCH_ALERT:
								jsonMessage.put("IS_MAIL_CLIENT", Boolean.parseBoolean(data.get("IS_MAIL_CLIENT")));
								jsonMessage.put("PROTOCOL", data.get("PROTOCOL"));
								jsonMessage.put("DEVICE_LOGINS_URL", Util.AccountsUIURLs.DEVICE_LOGINS_PAGE.getURL());
								jsonMessage.put("LEARN_MORE_URL", AccountsConfiguration.IAM_THIRDPARTYALERT_FAQ_LINK.toStringValue());
								jsonMessage.put("EMAIL_ID", contactEmail);
								boolean isAppPwd = Boolean.parseBoolean(data.get("IS_APP_PWD"));
								jsonMessage.put("IS_APP_PWD", isAppPwd);
								jsonMessage.put("APP_PWD_URL", Util.AccountsUIURLs.APP_PWD_PAGE.getURL());
								if (!isAppPwd)
									jsonMessage.put("RESET_PWD_URL", Util.AccountsUIURLs.RESET_PWD_PAGE.getURL());
								break;
						}
						jsonMessage.put("ABUSE_EMAIL", AccountsConfiguration.ABUSE_MAIL.toStringValue()); 

						// The key is always present with an empty default and is replaced by a
						// label and help link only when CONSUMER_PRIVACY equals PRIVATERELAY,
						// ignoring case.
						jsonMessage.put("CONSUMER_PRIVACY", "");
						if (data.containsKey("CONSUMER_PRIVACY") && "PRIVATERELAY".equalsIgnoreCase(data.get("CONSUMER_PRIVACY"))) {
							jsonMessage.put("CONSUMER_PRIVACY", "iCloud Private Relay");
							jsonMessage.put("CPN_HELP_DOC", AccountsConfiguration.IAM_ICLOUD_PVTRELAY_FAQ_LINK.toStringValue());
						}
					}
				}
				// Org admin alerts go out as ORG account mail and the other two types as PERSONAL;
				// the mail language is the user's stored language, not the fallback used for the
				// time format.
				if(jsonMessage != null) {
					// sending alert to the user's contact email, as an org mail for org admin alerts
					SendMail sendMail = (mType == SendMail.MailType.NEW_LOGIN_ALERT_ORG_ADMIN) ? SendMail.getNewInstance(mType, contactEmail, AccountsConstants.AccountType.ORG, jsonMessage,service) : SendMail.getNewInstance(mType, contactEmail, AccountsConstants.AccountType.PERSONAL, jsonMessage,service);
					sendMail.setLanguage(user.getLanguage());
					sendMail.send();
				}
			}
		}catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while constructing mail subscriber for alerttype - {0}, user - {1}, exception - {2}", new Object[]{mType.name(), user, e});
		}
	}
}
