/*
 * Sends instant SMS alerts for password expiry and user expiry. Each alert is built from a
 * use-case constant, the user's first name formatted as dynamic content and one value from the
 * parameter map, and any error is logged instead of thrown.
 */
package com.zoho.accounts.internal.notification;

import com.adventnet.iam.User;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.phone.SMSQueue;
import com.zoho.accounts.phone.SMSUtil;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SMSNotificationCentre extends NotificationCentre{
	private static final Logger LOGGER = Logger.getLogger(SMSNotificationCentre.class.getName());
	private NotificationParams params;
		
	SMSNotificationCentre(NotificationParams params){
		this.params = params;
	}
		
	@Override
	public void notifyPasswordExpiry() {
		try {
			Map<String, Object> paramMap = params.getParamMap();
			User user = params.getUser();
			// PASSWORD_EXPIRY_REMAINING_DAYS must be a String; any other type raises
			// ClassCastException, which is caught and logged like a send failure.
			SMSQueue.sendInstantSMS(AccountsInternalConst.MobileSMSUseCase.password_expiry, user, SMSUtil.getSMSDynamicContentFormat(user.getFirstName()), (String) paramMap.get("PASSWORD_EXPIRY_REMAINING_DAYS"));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured in sending SMS password expiry alert", e);
		}
	}
	@Override
	public void notifyUserExpiry() {
		try {
			User user = params.getUser();
			Map<String, Object> paramMap = params.getParamMap();
			// EXPIRY_TIME is cast to String in the same way, so a non-String value ends up in the
			// catch block.
			SMSQueue.sendInstantSMS(AccountsInternalConst.MobileSMSUseCase.notify_user_expiry, user, SMSUtil.getSMSDynamicContentFormat(user.getFirstName()), (String) paramMap.get("EXPIRY_TIME"));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured in sending SMS user expiry alert", e);
		}
	}
}
