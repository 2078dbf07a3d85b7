package com.adventnet.iam.internal.alert;

import com.adventnet.iam.User;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.mail.SendMail;

import java.util.Map;

/**
 * A channel that delivers suspicious-activity alerts; SendAlert.AlertSubsciberConstants binds each
 * channel to its implementation.
 */
public interface AlertSubscriberInterface {

	void sendSubscriberAlert(SendMail.MailType mType, User user, Map<String, String> data, AccountsInternalConst.Services service);
}
