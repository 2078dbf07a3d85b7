/*
 * Works out the from address, reply-to, subject and plain-text body for a client portal mail of
 * one account, all fixed once at construction. Values come from the account template if given,
 * otherwise from the app template's mail props, otherwise from defaults. Any from or reply-to
 * still invalid is then taken from the account's configuration, with global defaults behind it. A
 * missing subject is derived from the template name. Logo and QR code use are switched on only
 * when neither template is supplied.
 */
package com.zoho.accounts.mail;

import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.Util;

public class ClientPortalMailProperties
{
	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(ClientPortalMailProperties.class.getName());
	
	
	private String zaid = null;
	private String templateName = null;
	
	private AccountsProto.Account.AppAccount.Template template = null;
	private AppResourceProto.App.AppTemplate appTemplate = null;
	
	private String from = null;
	private String replyTo = null;
	private String subject = null;
	private String plainText = null;
	
	private boolean useLogo = false;
	private boolean useQRCode = false;
	
	
	/**
	 * Package-private. init runs here, so the getters return settled values from the start.
	 */
	ClientPortalMailProperties(String zaid,String templateName,AccountsProto.Account.AppAccount.Template template,AppResourceProto.App.AppTemplate appTemplate)
	{
		this.zaid = zaid;
		this.templateName = templateName;
		this.template = template;
		this.appTemplate = appTemplate;
		init();
	}
	
	private void init() 
	{
		// The account template wins over the app template when both are present.
		if(template != null) 
		{
			from = template.getFromAddress();
			replyTo = template.getReplyToAddress();
			subject = template.getSubject();
			plainText = template.getPlainText();
		}
		else if(appTemplate != null) 
		{
			AppResourceProto.App.AppTemplate.MailTemplateProps props = appTemplate.getMailTemplateProps();
			if(props != null) 
			{
				from = props.getFromAddress();
				replyTo = props.getReplyToAddress();
				subject = props.getSubject();
				plainText = props.getPlainText();
			}
		}
		else 
		{
			// Only the built-in default mail carries the logo. The QR code also depends on the
			// ATTACH_QRCODE_MAIL setting.
			useLogo = true;
			useQRCode = AccountsConfiguration.ATTACH_QRCODE_MAIL.toBooleanValue();
		}
		// These fallbacks run after every branch, so a template with a blank from address still
		// gets the account's admin address. plainText has no fallback and may stay null.
		if(!Util.isValid(from)) 
		{
			from = CSUtil.getAccountConfiguration(zaid,AccountsInternalConst.ClientPortalConfiguration
					.ADMIN_EMAILID.getConfigName(),AccountsConfiguration.ADMIN_EMAIL_ID.toStringValue());
		}
		if(!Util.isValid(replyTo)) 
		{
			replyTo =CSUtil.getAccountConfiguration(zaid,AccountsInternalConst.ClientPortalConfiguration.
					REPLYTO_EMAIL.getConfigName(),AccountsConfiguration.MAIL_NO_REPLY.toStringValue());
		}

		if(!Util.isValid(subject)) 
		{
			subject = Util.getTemplateSubject(templateName);
		}
	}
	
	public String getFromAddress() 
	{
		return from;
	}
	
	public String getReplyTo() 
	{
		return replyTo;
	}
	
	public String getSubject() 
	{
		return subject;
	}
	
	public String getPlainText() 
	{
		return plainText;
	}
	
	public boolean useLogo()
	{
		return useLogo;
	}
	
	public boolean useQRCode()
	{
		return useQRCode;
	}
	
}
