/*
 * Delivers mail over SMTP with JavaMail. One shared Properties set, plus an optional
 * Authenticator, is built lazily from system properties first and AccountsConfiguration second.
 * reInitSMTPProperties rebuilds it. send builds a MimeMessage with the addresses and subject, then
 * a body of multipart/related that wraps a plain/HTML alternative part, followed by inline images
 * and attachments, and hands it to Transport.send. Every exception is logged inside send and none
 * is thrown to the caller.
 */
package com.zoho.accounts.mail;

import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.util.Util;
import com.zoho.resource.CodecUtil;

import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;

import javax.activation.DataHandler;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.json.JSONArray;

public class SendSMTPMail implements MailServiceProvider
{
	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(SendSMTPMail.class.getName());
	
	/**
	 * Shared by every send. It stays null until the first send or an explicit reInit, and is
	 * assigned under the class lock.
	 */
	private static Properties smtpProps = null;
	/**
	 * Set only when smtp.auth.enable is true. While it is null, sessions are created without
	 * credentials.
	 */
	private static Authenticator authenticator = null;
	
	/**
	 * Repeats the null check under the lock, so concurrent first sends build the properties only
	 * once.
	 */
	private static synchronized void initSMTPProperties()
	{
		if(smtpProps == null)
		{
			reInitSMTPProperties();
		}
	}
	
	/**
	 * Fills a local Properties and publishes it only at the end, so send never sees a half-built
	 * set.
	 */
	public static synchronized void reInitSMTPProperties()
	{
		Properties props = new Properties();
		String hostConfigName = AccountsConfiguration.MAIL_SMTP_HOST.getConfigName();
		// A non-blank system property overrides the configured host. The port below follows the
		// same rule.
		props.put(hostConfigName, Util.isValid(System.getProperty(hostConfigName)) ? System.getProperty(hostConfigName) : AccountsConfiguration.MAIL_SMTP_HOST.getValue());
		String portConfigName = AccountsConfiguration.MAIL_SMTP_PORT.getConfigName();
		Object port = Util.isValid(System.getProperty(portConfigName)) ? System.getProperty(portConfigName) : AccountsConfiguration.MAIL_SMTP_PORT.getValue();
		// When no port is known the key is left out and JavaMail uses its own default.
		if(port != null)
		{
			props.put(portConfigName, port);
		}
		props.put(AccountsConfiguration.MAIL_SMTP_FROM.getConfigName(), MailUtil.getSender());
		props.put("mail.smtp.localhost", Util.getIpAddress());
		// Turns off strict address parsing in headers, so loosely formed addresses do not fail the
		// message.
		props.put("mail.mime.address.strict", false);
		// Only the exact values "TLS" and "SSL" change the connection setup. Any other value adds
		// no settings.
		String protocol = Util.isValid(System.getProperty("secureConnectionProtocol")) ? System.getProperty("secureConnectionProtocol") : AccountsConfiguration.getConfiguration("mail.smtp.secureconection.protocol", null);
		if(protocol != null)
		{
			// TLS upgrades a plain connection with STARTTLS, limited to the listed protocol
			// versions.
			if(protocol.equals("TLS"))
			{
				props.put("mail.smtp.starttls.enable", Boolean.TRUE);
				props.put("mail.smtp.ssl.protocols", "TLSv1.2 TLSv1.1 TLSv1"); //TLS versions
			}
			// SSL opens an SSL socket from the start on the SMTP port and disables fallback to a
			// plain socket.
			if(protocol.equals("SSL"))
			{
				props.put("mail.smtp.ssl.enable", Boolean.TRUE);
				props.put("mail.smtp.socketFactory.port", port);
				props.put("mail.smtp.socketFactory.fallback", Boolean.FALSE);
				props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			}
		}
		
		boolean doSMTPAuth = "true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("smtp.auth.enable", "false"));
		if(doSMTPAuth)
		{
			props.put("mail.smtp.auth", "true");
			Authenticator auth = new Authenticator() 
			{
				// Credentials are read on every authentication request, so changed properties take
				// effect without a rebuild. Each one falls back to an empty string.
				protected PasswordAuthentication getPasswordAuthentication() 
				{
					String authUName = Util.isValid(System.getProperty("smtp.username")) ? System.getProperty("smtp.username") : AccountsConfiguration.getConfiguration("smtp.username", "");
					String authPassoword = Util.isValid(System.getProperty("smtp.password")) ? System.getProperty("smtp.password") : AccountsConfiguration.getConfiguration("smtp.password", "");
					return new PasswordAuthentication(authUName, authPassoword);
				}
			};
			authenticator = auth;
		}
		
		smtpProps = props;
	}
	
	@Override
	public void send(SendMail sendMail)
	{
		MailContent mailContent = sendMail.getMailContent();
		if(mailContent == null)
		{
			return;
		}
		try
		{
			// Unsynchronized fast path. initSMTPProperties checks again under the lock.
			if(smtpProps == null)
			{
				initSMTPProperties();
			}
			
			// A new Session is made for each send, over the shared properties.
			Session session = Session.getInstance(smtpProps, authenticator);
			MimeMessage message = new MimeMessage(session);
			
			message.setFrom(mailContent.getFromAsInetAddress());
			
			// A sender that fails to parse is logged and the message is sent without a Sender
			// header.
			String sender = MailUtil.getSender();
			if (sender!=null)
			{
				try {
					message.setSender(MailUtil.getInternetAddress(sender));
				}catch(Exception e) {
					LOGGER.log(Level.WARNING, "Exception while parsing sender ", e);
				}
			}
			
			// A blank reply-to falls back to the From address. A parse failure here is logged and
			// does not stop the send.
			try{
				String replyTo = mailContent.getReplyTo();
				if(Util.isValid(replyTo))
				{
					message.setReplyTo(mailContent.getReplyToAsInetAddress());
				}
				else
				{
					message.setReplyTo(new InternetAddress[] {mailContent.getFromAsInetAddress()});
				}
			}
			catch(Exception e){
				LOGGER.log(Level.WARNING, "Exception while parsing reply to ", e);
			}
			
			message.setRecipients(Message.RecipientType.TO, mailContent.getToAsInetAddress());
			
			String encoding = mailContent.getEncoding();
			String subject = mailContent.getSubject();

			message.setSubject(subject,encoding);
			
			message.setSentDate(new Date());
			message.setHeader("Content-Type", "text/html; charset=\"" + encoding + "\"");
			
			// The plain part goes first and the HTML part last, because in multipart/alternative
			// the last part is the preferred one.
			MimeMultipart htmlAndPlainTextMimeMultiPart = new MimeMultipart("alternative");
			MimeBodyPart htmlAndPlainTextBodyPart = new MimeBodyPart();
			
			String plainText = mailContent.getTextBody();
			
			// The plain part is optional, while the HTML part is always added.
			if(plainText != null)
			{
				MimeBodyPart plainMime = new MimeBodyPart();
				plainMime.setContent(plainText, "text/plain; charset=" + encoding);
				htmlAndPlainTextMimeMultiPart.addBodyPart(plainMime);
			}
			
			String templateHtml = mailContent.getHtmlBody();
			
			MimeBodyPart htmlMimeBodyPart = new MimeBodyPart();
			htmlMimeBodyPart.setContent(templateHtml, "text/html; charset=" + encoding);
			htmlAndPlainTextMimeMultiPart.addBodyPart(htmlMimeBodyPart);
			
			htmlAndPlainTextBodyPart.setContent(htmlAndPlainTextMimeMultiPart);
			
			// The related wrapper lets the HTML reference the inline images that follow by their
			// Content-ID.
			MimeMultipart rootContentPart = new MimeMultipart("related");
			rootContentPart.addBodyPart(htmlAndPlainTextBodyPart);
			
			JSONArray images = mailContent.getInlineImages();
			if(images != null && images.length() > 0)
			{
				for(int i=0;i<images.length();i++)
				{
					// The array holds InlineImage objects. Their content is Base64 text, decoded
					// here to raw bytes.
					InlineImage img = (InlineImage) images.get(i);
					byte[] content = CodecUtil.BASE64_DECODE(img.getContent());
					MimeBodyPart bodyPart = new MimeBodyPart();
					javax.activation.DataSource ds = new ByteArrayDataSource(content, img.getContentType()); 
					bodyPart.setDataHandler(new DataHandler(ds));
					bodyPart.setContentID(img.getContentID());
					bodyPart.setFileName(img.getFileName());
					bodyPart.setDisposition("inline");
					rootContentPart.addBodyPart(bodyPart);
				}
			}
			
			JSONArray attachments = mailContent.getAttachments();
			if(attachments != null && attachments.length() > 0)
			{
				for(int i=0;i<attachments.length();i++)
				{
					Attachment attachment = (Attachment) attachments.get(i);
					MimeBodyPart bodyPart = new MimeBodyPart();
					// ByteArrayDataSource reads the whole attachment stream into memory.
					javax.activation.DataSource ds = new ByteArrayDataSource(attachment.getFileStream(),attachment.getFileType());
					bodyPart.setDataHandler(new DataHandler(ds));
					bodyPart.setFileName(attachment.getFileName());
					bodyPart.setDisposition("attachment");
					rootContentPart.addBodyPart(bodyPart);
				}
			}
			
			// Any exception up to and including Transport.send ends this attempt and is only
			// logged below.
			message.setContent(rootContentPart);
			
			if(message != null)
			{
				Transport.send(message);
			}
		}
		catch(Exception e)
	    {
			LOGGER.log(java.util.logging.Level.SEVERE,"Exception occured while sending  the SMTP mail",e);
	    }
	}
}
