/*
 * Sends IAM mails through com.zoho.accounts.mail.SendMail. The shorter DO overloads fill in
 * defaults and call the full one, which packs subject, sender, body, plain text and logo flag into
 * a JSON object. It then builds the mail for the given type, recipient and account type and sends
 * it.
 */
package com.adventnet.zoho;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;

import org.json.JSONObject;

public class SendMail  {

    public static void DO(String from,String to,String subject,String message,String language) throws IAMException{
      // Defaults: no plain text, no logo, the IAM_ALERT mail type, no account type and no extra
      // data.
      DO(from, to, subject, message, null, language, false, com.zoho.accounts.mail.SendMail.MailType.IAM_ALERT,null);
    }

    public static void DO(String from, String to, String subject, String message, String plainTxt, String language, boolean isLogo, com.zoho.accounts.mail.SendMail.MailType mailType, AccountsConstants.AccountType accountType) throws IAMException{
	  DO(from, to, subject, message, plainTxt, language, isLogo, mailType,accountType, null);
    }
    
 public static void DO(String from, String to, String subject, String message, String plainTxt, String language, boolean isLogo, com.zoho.accounts.mail.SendMail.MailType mailType, AccountsConstants.AccountType accountType, org.json.JSONObject dataJson) throws IAMException{
     
     // In read-only mode the method returns without sending and without raising an error.
     if(Util.isReadOnlyMode()){
    	  return ;
      }

	  if(dataJson == null) {
		  dataJson = new JSONObject();
	  }

	  // These keys overwrite any with the same names in a caller-supplied dataJson, and the
	  // caller's object is changed in place.
	  dataJson.put("subject",subject);
	  dataJson.put("sender", from);
	  dataJson.put("message",message);
	  dataJson.put("plainText",plainTxt);
	  dataJson.put("useLogo",isLogo);

	  com.zoho.accounts.mail.SendMail sendmail = com.zoho.accounts.mail.SendMail.getNewInstance(mailType,to,accountType,dataJson);
	  sendmail.setLanguage(language);

	  sendmail.sendIAM2Mail();
    }
}
