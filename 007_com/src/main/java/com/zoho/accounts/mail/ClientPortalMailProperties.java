/*
 * Collects the from address, reply-to, subject and plain-text body for a client-portal mail. Each
 * value comes from a template first, and empty values are then filled from account or portal
 * configuration. All the work happens in the constructor through init, so the getters only return
 * what was settled there.
 */
package com.zoho.accounts.mail;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.Util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ClientPortalMailProperties
{
	private static final Logger LOGGER = Logger.getLogger(ClientPortalMailProperties.class.getName());
	
	private String zaid = null;
	private String templateName = null;
	private AccountsProto.Account.AppAccount.Template template = null;
	private AppResourceProto.App.AppTemplate appTemplate = null;
	
	private String from = null;
	private String replyTo = null;
	private String subject = null;
	private String plainText = null;

	/**
	 * Package-private. Callers pass an account template, an app template, or neither; with
	 * neither, only the configuration fallbacks apply.
	 */
	ClientPortalMailProperties(String zaid, String templateName, AccountsProto.Account.AppAccount.Template template, AppResourceProto.App.AppTemplate appTemplate)
	{
		this.zaid = zaid;
		this.templateName = templateName;
		this.template = template;
		this.appTemplate = appTemplate;
		init();
	}
	private void init()
	{
		// A non-null account template wins outright: the app template is then ignored even if some
		// of the account template's fields are empty, and those fields fall to the defaults below.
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
		
		// Each value that Util.isValid rejects is replaced. A from address falls back to the
		// portal's admin email setting, with the global admin address as that setting's default.
		if( ! Util.isValid(from))
		{
			from = CSUtil.getAccountConfiguration(zaid, AccountsInternalConst.ClientPortalConfiguration.ADMIN_EMAILID.getConfigName(), AccountsConfiguration.ADMIN_EMAIL_ID.toStringValue());
		}
		if( ! Util.isValid(replyTo))
		{
			try
			{
				// On IAMException the failure is logged only at FINE, and replyTo keeps whatever
				// value it had.
				replyTo = com.adventnet.iam.internal.Util.clientPortalAPI.getClientPortalConfiguration(zaid, AccountsInternalConst.ClientPortalConfiguration.REPLYTO_EMAIL.getConfigName());
			}
			catch (IAMException e)
			{
				LOGGER.log(Level.FINE, "Exception while getting replyto.emailid configuration for the portal: {0}, exception: {1}", new Object[] { zaid, e });
			}
		}
		// The subject falls back to one looked up by template name. plainText has no fallback and
		// may stay null.
		if( ! Util.isValid(subject))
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
	
}
