/*
 * Updates one preference of the signed-in user per request: photo view permission, date format,
 * mail-client alert, sign-in alert, password-expiry notification or newsletter subscription. The
 * body's fields are tested in that fixed order and only the first one present is applied. Each
 * branch validates the value, writes it through an Accounts preference, photo or property URI,
 * puts a status code and localized message on the URI's representation, and returns. A flag set
 * only after a successful write makes the finally block clear the user's cache. All failures leave
 * as ICRESTException with a custom code and a localized message.
 */
package com.zoho.accounts.webclient.handlers.account.user;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.AccountConfiguration;
import com.zoho.accounts.AccountsProto.Account.User.UserPhoto;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.ProtoConverterUtil;
import com.zoho.iam2.rest.RestProtoUtil;

import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class UserPreferencesResource extends ICRESTResourceHandler{
	
	private static final Logger LOGGER = Logger.getLogger(UserPreferencesResource.class.getName());

	/**
	 * Takes the user from the current request, not from the identifier, so a request can only
	 * change its own user's preferences. A body with both dateformat and mc_alert changes only the
	 * date format.
	 */
	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject) throws ICRESTException {
		
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		WriteResourceObject wro = new WriteResourceObject(uri);
		
		// Read in the finally block. It is set only after a branch has written its value, so a
		// request that throws before the write never clears the cache.
		boolean needed_cacheclear = false;
		User user = IAMUtil.getCurrentUser();
		try 
		{ 
			// May be null; the photo branch then records that no photo exists, and the newsletter
			// branch reports 0.
			UserPreference userPref = user.getUserPreference();
			if(resourceObject.get("photo_Permission")!=null)
			{
				int photoViewPermission = resourceObject.get("photo_Permission");
				// Runs before the write; an IAMException with code OP114 from here or anywhere
				// else in the try is mapped below to the photo-permission NO_PERMISSION error.
				Util.isPhotoViewPermissionAllowed(IAMUtil.getLong(user.getZaid()), ProtoConverterUtil.convertViewPermission(photoViewPermission, true));
				// Keeps the current photo-exists flag so that changing only the view permission
				// does not alter it.
				UserPhoto upBuilder = UserPhoto.newBuilder()
				.setViewPermission(ProtoConverterUtil.convertViewPermission(photoViewPermission, true))
				.setIsPhotoExists(userPref != null ? userPref.isUserPhotoExist() : false).build();
				Accounts.getUserPhotoURI(user.getZaid(), user.getZuid()).POSTONPUT(upBuilder);
				uri.getRESTRepresentation()
				.addCustomProperty("code", IAMStatusCode.StatusCode.PREFERENCE_PHOTO_UPDATE_SUCCESS.getCode())
				.setMessage(IAMStatusCode.StatusCode.PREFERENCE_PHOTO_UPDATE_SUCCESS.getMessage())
				.addCustomProperty("localized_message", Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.USERPREFERENCE.PHOTO.SUCCESS.UPDATE"));
				needed_cacheclear = true;
				return wro;
			}
			
			String dateformat = (String) resourceObject.get("dateformat");
			// Shared by the date-format, password-expiry and newsletter branches; each sets just
			// its own field before posting, since only one branch runs per request.
			com.zoho.accounts.AccountsProto.Account.User.Preference.Builder pbuilder = AccountsProto.Account.User.Preference.newBuilder();
			if(dateformat != null)
			{
				// Rejects patterns that SimpleDateFormat cannot parse
				try
				{
					// The untrimmed pattern is validated but the trimmed one is stored, so "
					// dd/MM/yyyy " is checked as given and saved as "dd/MM/yyyy".
					new SimpleDateFormat(dateformat);
				}
				catch(IllegalArgumentException iae)
				{
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
					.setCustomErrorCode(IAMStatusCode.StatusCode.PREFERENCE_DATE_INCORRRECT_FORMAT.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.PREFERENCE_DATE_INCORRRECT_FORMAT.getMessage())
					.addCustomData("localized_message", Util.getI18NMsg(request, "IAM.SETTINGS.INCORRECT.DATEFORMAT"));
				}
				pbuilder.setDateFormat(dateformat.trim());
				Accounts.getPreferenceURI(user.getZaid(), user.getZuid()).POSTONPUT(pbuilder.build());
				uri.getRESTRepresentation()
				.addCustomProperty("code", IAMStatusCode.StatusCode.PREFERENCE_DATE_UPDATE_SUCCESS.getCode())
				.setMessage(IAMStatusCode.StatusCode.PREFERENCE_DATE_UPDATE_SUCCESS.getMessage())
				.addCustomProperty("localized_message", Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.USERPREFERENCE.DATE.SUCCESS.UPDATE"));
				needed_cacheclear = true;
				return wro;
			}
			
			else if (resourceObject.get("mc_alert") != null) {
				// The value may arrive as a Boolean or a String; String.valueOf turns either into
				// text, and parseBoolean below counts only "true", in any case, as enabling.
				String mailClientAlert = String.valueOf((Object) resourceObject.get("mc_alert"));
				if (Util.isValid(mailClientAlert))
				{
					// Only disabling is checked, and only for org users. It is blocked when the
					// account configuration entry exists and its value is not "true"; a missing
					// entry allows it.
					if(!Boolean.parseBoolean(mailClientAlert) && user.isOrgUser())
					{
						AccountConfiguration configuration = (AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(user.getZaid(), "disable.mailfetch.alert"));
						if(configuration != null && !Boolean.valueOf(configuration.getConfigValue()))
						{
							throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
							.setCustomErrorCode(IAMStatusCode.StatusCode.CHANGE_MAILCLIENT_ALERT_PREFERENCE_BLOCKED.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.CHANGE_MAILCLIENT_ALERT_PREFERENCE_BLOCKED.getMessage())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.USERPREFERENCE.CHANGE.MAILCLIENT.ALERT.BLOCKED"));
						}
					}
					Accounts.getPropertiesURI(user.getZaid(), user.getZuid(), "mc_alert_enabled").POSTONPUT(Account.User.Properties.newBuilder().setPropValue(mailClientAlert).build());
					uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.PREFERENCE_MAILCLIENT_ALERT_UPDATE_SUCCESS.getCode())
					.setMessage(IAMStatusCode.StatusCode.PREFERENCE_MAILCLIENT_ALERT_UPDATE_SUCCESS.getMessage())
					.addCustomProperty("localized_message", I18NUtil.getMessage(Boolean.parseBoolean(mailClientAlert) ? "IAM.USERPREFERENCE.MAILCLIENT.ALERT.ENABLE.UPDATE" : "IAM.USERPREFERENCE.MAILCLIENT.ALERT.DISABLE.UPDATE"));
					needed_cacheclear = true;
				}
					// Returns even when the value fails isValid, in which case nothing is written,
					// no status is set and the cache is kept.
					return wro;
			}
			
			else if (resourceObject.get("signin_alert") != null) {
				String suspiciousAlert = String.valueOf((Object) resourceObject.get("signin_alert"));
				if (Util.isValid(suspiciousAlert))
				{
					// Same rule as the mail-client alert, but governed by the
					// "disable.new.signin.alert" configuration entry.
					if(!Boolean.parseBoolean(suspiciousAlert) && user.isOrgUser())
					{
						AccountConfiguration configuration = (AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(user.getZaid(), "disable.new.signin.alert"));
						if(configuration != null && !Boolean.valueOf(configuration.getConfigValue()))
						{
							throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
							.setCustomErrorCode(IAMStatusCode.StatusCode.CHANGE_SUSPICIOUS_SIGN_IN_ALERT_BLOCKED.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.CHANGE_SUSPICIOUS_SIGN_IN_ALERT_BLOCKED.getMessage())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.USERPREFERENCE.CHANGE.SUSPICIOUS.SIGN.IN.ALERT.BLOCKED"));
						}
					}
					Accounts.getPropertiesURI(user.getZaid(), user.getZuid(), "signin_alert_enabled").POSTONPUT(Account.User.Properties.newBuilder().setPropValue(suspiciousAlert).build());
					uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.PREFERENCE_SUSPICIOUS_SIGNIN_ALERT_UPDATE_SUCCESS.getCode())
					.setMessage(IAMStatusCode.StatusCode.PREFERENCE_SUSPICIOUS_SIGNIN_ALERT_UPDATE_SUCCESS.getMessage())
					.addCustomProperty("localized_message", I18NUtil.getMessage(Boolean.parseBoolean(suspiciousAlert) ? "IAM.USERPREFERENCE.SUSPICIOUS.SIGNIN.ALERT.ENABLE.UPDATE" : "IAM.USERPREFERENCE.SUSPICIOUS.SIGNIN.ALERT.DISABLE.UPDATE"));
					needed_cacheclear = true;
				}
					return wro;
			}
			
			else if(resourceObject.get("pass_expiry")!=null)
			{
				String passexpiry = String.valueOf((Object) resourceObject.get("pass_expiry"));
				if (Util.isValid(passexpiry))
				{
					// The notification setting can be changed only when the user's organization
					// has a policy and that policy enables expiry reminders; otherwise the request
					// fails with PWD_EXPIRY_NOTIFY_PREFERENCE_BLOCKED.
					OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(user.getZOID());
					if(orgPolicy != null && orgPolicy.isPasswordExpiryReminderNotificationEnabled())
					{
						pbuilder.setPasswordExpiryNotification(Boolean.parseBoolean(passexpiry));
						Accounts.getPreferenceURI(user.getZaid(), user.getZuid()).POSTONPUT(pbuilder.build());
					} 
					else
					{
						throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
						.setCustomErrorCode(IAMStatusCode.StatusCode.PWD_EXPIRY_NOTIFY_PREFERENCE_BLOCKED.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.PWD_EXPIRY_NOTIFY_PREFERENCE_BLOCKED.getMessage())
						.addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
					}
				}
				// Reached also when the value fails isValid, so a success status can be reported
				// without any write.
				uri.getRESTRepresentation()
				.addCustomProperty("code", IAMStatusCode.StatusCode.PREFERENCE_PWD_EXPIRY_NOTIFY_UPDATE_SUCCESS.getCode())
				.setMessage(IAMStatusCode.StatusCode.PREFERENCE_PWD_EXPIRY_NOTIFY_UPDATE_SUCCESS.getMessage())
				.addCustomProperty("localized_message", I18NUtil.getMessage(Boolean.parseBoolean(passexpiry) ? "IAM.USERPREFERENCE.PWD.EXPIRY.NOTIFY.SUCCESS.UPDATE" : "IAM.USERPREFERENCE.PWD.EXPIRY.NOTIFY.DISABLE.UPDATE"));
				needed_cacheclear = true;
				return wro;
			}
			else if(resourceObject.has("subscription"))
			{
				// The boolean is stored as 1 for subscribed and 0 for unsubscribed.
				if (resourceObject.getBoolean("subscription")) {
					pbuilder.setNewsLetterSubscription(1);
				}
				else {
					pbuilder.setNewsLetterSubscription(0);
				}
				Accounts.getPreferenceURI(user.getZaid(), user.getZuid()).POSTONPUT(pbuilder.build());
				
				JSONObject newsletters = new JSONObject();
				// Reloads the user so the response carries the stored subscription value, which
				// may differ from the 1 or 0 just sent. This reassignment also means the finally
				// block clears the cache of the reloaded user object.
				user = Util.USERAPI.getUserFromZUID(user.getZuid());
				userPref = user.getUserPreference();
				
				newsletters.put("userSubscription", userPref != null ? userPref.getNewsLetterSubscription() : 0);
				wro.setResourceObject(new DefaultResourceObject(newsletters));
				uri.getRESTRepresentation()
				.addCustomProperty("code", IAMStatusCode.StatusCode.PREFERENCE_NEWSLETTER_UPDATE_SUCCESS.getCode())
				.setMessage(IAMStatusCode.StatusCode.PREFERENCE_NEWSLETTER_UPDATE_SUCCESS.getMessage())
				.addCustomProperty("localized_message", I18NUtil.getMessage(!resourceObject.getBoolean("subscription") ? "IAM.USERPREFERENCE.NEWSLETTER.DISABLE.UPDATE" : (userPref.getNewsLetterSubscription() == 2 ? "IAM.USERPREFERENCE.NEWSLETTER.DOUBLE.OPT.IN.UPDATE" : "IAM.USERPREFERENCE.NEWSLETTER.SUCCESS.UPDATE")));
				needed_cacheclear = true;
				return wro;
			}
			else
			{
				// Reached when none of the six recognised fields is present.
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_PREFERENCE.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_PREFERENCE.getMessage())
				.addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));	
			}
		}
		catch(ICRESTException e1)
		{
			// Rethrown unchanged so the branch-specific errors above are not replaced by the
			// generic GENERAL_ERROR in the last catch.
			throw e1;
		}
		catch(IllegalArgumentException iae)
		{
			// Any other IllegalArgumentException in the try, such as one from the permission
			// conversion, is reported as GENERAL_ERROR with the invalid-date-format message.
			LOGGER.log(Level.WARNING, null, iae);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).
			setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
			.addCustomData("localized_message" , Util.getI18NMsg(request, "IAM.USERPREFERENCE.ERROR.INVALID.DATEFORMAT"));		
		}
		catch(Exception e) 
		{
			if(e instanceof IAMException && ((IAMException)e).getErrorCodeObj() == IAMErrorCode.OP114)
			{
			    throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
				.setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_TO_CHANGE_PHOTO_VIEW_PERMISSION.getCode())
				.setCustomErrorMessage(StatusCode.USER_NOT_ALLOWED_TO_CHANGE_PHOTO_VIEW_PERMISSION.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.USERPREFERENCE.ERROR.PHOTO.PERMISSION.RESTRICTED"));
			}
			// Logged only for failures other than OP114, before they are reported as
			// GENERAL_ERROR.
			LOGGER.log(Level.WARNING, "Error while updating preference for the ZUID {0}", user.getZuid());
			LOGGER.log(Level.WARNING, null, e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
			.addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
		}
		finally
		{
			// Runs on success and on failure, but the flag is true only when a write completed.
			if(needed_cacheclear)
			{
				Util.clearCurrentUserCache(user);
			}
		}
	}
	

}
