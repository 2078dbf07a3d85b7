/*
 * Holds one outgoing mail's addresses, subject, bodies, encoding, inline images and attachments
 * for the mail providers to read. Address fields are returned either as raw strings or parsed into
 * InternetAddress arrays. Images and attachments build up one at a time in JSON arrays.
 */
package com.zoho.accounts.mail;

import com.adventnet.iam.IAMUtil;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

import org.json.JSONArray;

public class MailContent
{
	private String bounceAddress = null;
	private String from = null;
	private String replyTo = null;
	private String to = null;
	private String cc = null;
	private String bcc = null;
	private String subject = null;
	private String htmlBody = null;
	private String textBody = null;
	private String encoding = null;
	private JSONArray inlineImages;

	private JSONArray attachments = null;

	private String zeptomailClientReference = null;

	/**
	 * Only the core fields are set here; cc, bcc, images, attachments and the client reference
	 * come through setters.
	 */
	public MailContent(String from, String to, String subject, String htmlBody, String textBody, String replyTo, String encoding)
	{
		this.from = from;
		this.to = to;
		this.subject = subject;
		this.htmlBody = htmlBody;
		this.textBody = textBody;
		this.replyTo = replyTo;
		this.encoding = encoding;
	}

	public String getBounceAddress() // bounce address is never set here, so this returns null
	{
		return bounceAddress != null ? bounceAddress : null;
	} 

	/**
	 * Unlike the other string getters, getFrom and getReplyTo return an empty string when unset,
	 * so callers can test them without a null check.
	 */
	public String getFrom()
	{
		return from != null ? from : "";
	}

	public InternetAddress getFromAsInetAddress() throws AddressException
	{
		return MailUtil.getInternetAddress(from);
	}

	/**
	 * Returns null rather than an empty array when no reply-to is set. The non-strict parse
	 * accepts a comma-separated list and gives one address per entry.
	 */
	public InternetAddress[] getReplyToAsInetAddress() throws AddressException
	{
		if (IAMUtil.isValid(replyTo))
		{
			return InternetAddress.parseHeader(replyTo, false);
		}
		return null;
	}

	public String getReplyTo()
	{
		return replyTo != null ? replyTo : "";
	}

	public String getToAddress()
	{
		return to != null ? to : null;
	}

	/**
	 * Unlike cc and bcc, the to address is parsed without a validity check first.
	 */
	public InternetAddress[] getToAsInetAddress() throws AddressException
	{
		return InternetAddress.parseHeader(to, false);
	}

	public void setCCAddress(String cc)
	{
		this.cc = cc;
	}

	public String getCCAddress()
	{
		return cc != null ? cc : null;
	}

	public InternetAddress[] getCCAsInetAddress() throws AddressException
	{
		if (IAMUtil.isValid(cc))
		{
			return InternetAddress.parseHeader(cc, false);
		}
		return null;
	}

	public void setBCCAddress(String bcc)
	{
		this.bcc = bcc;
	}

	public String getBCCAddress()
	{
		return bcc != null ? bcc : null;
	}

	public InternetAddress[] getBCCAsInetAddress() throws AddressException
	{
		if (IAMUtil.isValid(bcc))
		{
			return InternetAddress.parseHeader(bcc, false);
		}
		return null;
	}

	public String getSubject()
	{
		return subject != null ? subject : null;
	}

	public String getHtmlBody()
	{
		return htmlBody != null ? htmlBody : null;
	}

	public String getTextBody()
	{
		return textBody!= null?textBody:null;
	}

	public void setEncoding(String encode)
	{
		this.encoding = encode;
	}

	public String getEncoding()
	{
		return encoding != null ? encoding : null;
	}

	/**
	 * Each call appends one image, creating the array on first use; earlier images are never
	 * replaced.
	 */
	public void setInlineImages(InlineImage inlineImage)
	{
		if (inlineImages == null)
		{
			inlineImages = new JSONArray();
		}
		inlineImages.put(inlineImage);
	}

	public JSONArray getInlineImages()
	{
		return inlineImages != null ? inlineImages : null;
	}

	/**
	 * Appends in the same way as setInlineImages; getAttachments returns null until the first
	 * call.
	 */
	public void setAttachments(Attachment attachment){
		if (this.attachments == null)
		{
			this.attachments = new JSONArray();
		}
		this.attachments.put(attachment);
	}

	public JSONArray getAttachments(){
		return this.attachments;
	}

	public String getZeptomailClientReference() 
	{
		return zeptomailClientReference;
	}

	public void setZeptomailClientReference(String zeptomailClientReference) 
	{
		this.zeptomailClientReference = zeptomailClientReference;
	}
}
