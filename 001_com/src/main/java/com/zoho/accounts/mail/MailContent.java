/*
 * Holds the addressing, content and routing details of one outgoing mail as a mutable bean that
 * callers fill through the constructor and setters before reading it back through getters. Several
 * getters turn a null field into a default value, so readers of this object only see null for the
 * fields that have no default. Inline images build up in a JSONArray that is created on first use.
 */
package com.zoho.accounts.mail;

import com.zoho.accounts.AccountsConstants;

import java.util.logging.Logger;

import org.json.JSONArray;

public class MailContent
{
	private static final Logger LOGGER = Logger.getLogger(MailContent.class.getName());
	private String zaid = null;
	private String currentUserZUID = null;
	private String mType = null;
	private String bounceAddress = null;
	private String from = null;
	private String replyTo = null;
	private String to = null;
	private String cc = null;
	private String bcc = null;
	private String subject = null;
	private String htmlBody = null;
	private String textBody = null;
	private String accountType=null;
	private String encoding=null;
	private String templateName=null;
	private String appName=null;
	private JSONArray inlineImages;
	/**
	 * Bounce address, cc, bcc and inline images are not parameters here and stay null until their
	 * setters run; the argument order differs from the field order, so pass values by position
	 * with care.
	 */
	public MailContent(String from, String to, String subject, String htmlBody, String textBody, String replyTo, String mType, String zaid, String accountType, String encoding, String currentUserZUID, String templateName, String appName)
	{
		this.from = from;
		this.to = to;
		this.subject = subject;
		this.htmlBody = htmlBody;
		this.textBody = textBody;
		this.replyTo = replyTo;
		this.mType = mType;
		this.zaid = zaid;
		this.accountType = accountType;
		this.encoding = encoding;
		this.currentUserZUID = currentUserZUID;
		this.templateName= templateName;
		this.appName = appName;
	}

	public void setZaid(String zaid)
	{
		this.zaid = zaid;
	}

	public String getZaid()
	{
		// An unset or later nulled zaid is reported as "system", so this getter never returns
		// null.
		return this.zaid != null ? this.zaid : "system";
	}

	public void setmType(String tag)
	{
		this.mType = tag;
	}

	public String getmType()
	{
		// A null message type falls back to "default"; calling setmType(null) brings the fallback
		// back.
		return this.mType != null ? this.mType : "default";
	}

	public void setBounceAddress(String bounceAddress)
	{
		this.bounceAddress = bounceAddress;
	}

	public String getBounceAddress()
	{
		return this.bounceAddress != null ? this.bounceAddress : null;
	}

	public void setFrom(String from)
	{
		this.from = from;
	}
	public String getFrom()
	{
		// An unset sender becomes an empty string rather than null, so callers cannot tell unset
		// from explicitly empty.
		return this.from != null ? this.from : "";
	}
	public void setReplyTo(String replyTo)
	{
		this.replyTo = replyTo;
	}
	public String getReplyTo()
	{
		// Reply-to follows the same empty-string fallback as the sender.
		return this.replyTo != null ? this.replyTo : "";
	}
	public void setToAddress(String to)
	{
		this.to = to;
	}
	public String getToAddress()
	{
		// The recipient, copies, subject, bodies, encoding and current user ZUID have no fallback
		// and may return null, so callers must check them.
		return this.to != null ? this.to : null;
	}
	public void setCCAddress(String cc)
	{
		this.cc = cc;
	}
	public String getCCAddress()
	{
		return this.cc != null ? this.cc : null;
	}
	public void setBCCAddress(String bcc)
	{
		this.bcc = bcc;
	}
	public String getBCCAddress()
	{
		return this.bcc != null ? this.bcc : null;
	}
	public void setSubject(String subject)
	{
		this.subject = subject;
	}
	public String getSubject()
	{
		return this.subject != null ? this.subject : null;
	}
	public void setHtmlBody(String htmlBody)
	{
		this.htmlBody = htmlBody;
	}
	public String getHtmlBody()
	{
		return this.htmlBody != null ? this.htmlBody : null;
	}
	public void setTextBody(String textBody)
	{
		this.textBody = textBody;
	}
	public String getTextBody()
	{
		return this.textBody != null ? this.textBody : null;
	}
	public void setAccountType(String accountType)
	{
		this.accountType = accountType;
	}
	public String getAccountType()
	{
		// Without an explicit value the account type reads as the name of the PERSONAL constant.
		return this.accountType != null ? this.accountType : AccountsConstants.AccountType.PERSONAL.name();
	}
	public void setEncoding(String encode)
	{
		this.encoding = encode;
	}

	public String getEncoding()
	{
		return this.encoding != null ? this.encoding : null;
	}
	public void setCurrentUserZUID(String currentUserZUID)
	{
		this.currentUserZUID = currentUserZUID;
	}
	
	public String getCurrentUserZUID()
	{
		return this.currentUserZUID != null ? this.currentUserZUID : null;
	}
	public void setTemplateName(String templateName)
	{
		this.templateName=templateName;
	}
	
	public String getTemplateName()
	{
		// No fallback here, unlike most getters.
		return this.templateName;
	}
	public void setAppName(String appName)
	{
		this.appName=appName;
	}
	
	public String getAppName()
	{
		// A null app name falls back to a fixed application name.
		return this.appName != null ? this.appName : "AaaServer";
	}
	
	/**
	 * Each call appends rather than replaces, creating the array first; two calls leave two
	 * entries.
	 */
	public void setInlineImages(InlineImage inlineImage)
	{
		if(this.inlineImages == null)
		{
			this.inlineImages = new JSONArray();
		}
		this.inlineImages.put(inlineImage);
	}
	public JSONArray getInlineImages()
	{
		// Returns null before any image is added, otherwise the live array held by this object.
		return this.inlineImages != null ? this.inlineImages : null;
	}
	
}
