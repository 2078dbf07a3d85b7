package com.zoho.accounts.onprem;

import com.zoho.accounts.mail.MailContent;
import com.zoho.accounts.mail.MailServiceProvider;
import com.zoho.accounts.mail.SendMail;

public class CustomMailProvider implements MailServiceProvider {
	
	@Override
	public final void send(SendMail sendMail) {
		// Because send is final, subclasses can only plug in through sendMail, which gets the mail
		// content alone.
		sendMail(sendMail.getMailContent());
	}
	

	
	/**
	 * Override this method to perform custom mail implementation.
	 * Called by send with the content of the mail.
	 */
	public void sendMail(MailContent mailContent) {
		throw new RuntimeException("Noyt Implemented sendMail" );
	}
}
