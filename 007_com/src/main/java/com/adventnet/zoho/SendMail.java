/*
 * Static entry point for sending an IAM mail. Two shorter overloads fill in defaults and pass
 * everything to the full form. The full form packs subject, sender, body, plain text and the logo
 * flag into a JSON payload, builds a typed mail instance, sets its language and sends it. No mail
 * is sent in read-only mode.
 */
package com.adventnet.zoho;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;

import org.json.JSONObject;

public class SendMail
{
	public static void DO(final String from, final String to, final String subject, final String message, String languageWithVariant) throws IAMException
	{
		// Defaults are no plain-text body, no logo, the IAM_ALERT mail type and no account type.
		DO(from, to, subject, message, null, languageWithVariant, false, com.zoho.accounts.mail.SendMail.MailType.IAM_ALERT, null);
	}

	public static void DO(final String from, final String to, final String subject, final String message, final String plainTxt, final String languageWithVariant, boolean isLogo, com.zoho.accounts.mail.SendMail.MailType MailType, AccountsConstants.AccountType accountType) throws IAMException
	{
		DO(from, to, subject, message, plainTxt, languageWithVariant, isLogo, MailType, accountType,null);
	}
	public static void DO(final String from, final String to, final String subject, final String message, final String plainTxt, final String languageWithVariant, boolean isLogo, com.zoho.accounts.mail.SendMail.MailType MailType, AccountsConstants.AccountType accountType,JSONObject dataJson) throws IAMException
	{
		// Returns silently in read-only mode, so callers cannot tell that nothing was sent.
		if (Util.isReadOnlyMode())
		{
			return;
		}
		// A caller-supplied JSON object is changed in place. These five keys replace any values it
		// already held.
		if(dataJson==null){
			dataJson=new JSONObject();
		}
		dataJson.put("subject",subject);
		dataJson.put("sender",from);
		dataJson.put("message", message);
		dataJson.put("plainText", plainTxt);
		dataJson.put("useLogo",isLogo);

		com.zoho.accounts.mail.SendMail mail=com.zoho.accounts.mail.SendMail.getNewInstance(MailType, to,accountType,dataJson);
		// The language is set on the instance before sending.
		mail.setLanguageWithVariant(languageWithVariant);
		mail.sendIAM2Mail();
	}
}
