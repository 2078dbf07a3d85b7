/*
 * Sends mail over SMTP with JavaMail. Session settings are built once from system properties and
 * accounts configuration and kept in static fields shared by all instances. send builds those
 * settings lazily, opens a Session with them, and assembles a multipart/related message: an
 * alternative plain/HTML part, then inline images and attachments. Calling reInitSMTPProperties
 * again picks up changed configuration for later sends. Failures while sending are logged rather
 * than thrown.
 */
package com.zoho.accounts.onprem.mail;

import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.mail.Attachment;
import com.zoho.accounts.mail.InlineImage;
import com.zoho.accounts.mail.MailContent;
import com.zoho.accounts.mail.MailServiceProvider;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.accounts.onprem.util.OnPremiseAccountsSetup;
import com.zoho.resource.CodecUtil;

import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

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

/**
 * 
 * This class would handle sending mails using the configured SMTP settings.
 *
 */
public class OnPremSendSMTPMail implements MailServiceProvider {
	
	private static final Logger 	LOGGER	= Logger.getLogger(OnPremSendSMTPMail.class.getName());
    /**
     * Null until the first build; after that it is only replaced as a whole object.
     */
    private static Properties       smtpProps 		= null;
	/**
	 * Assigned only when SMTP authentication is enabled in configuration.
	 */
	private static Authenticator 	authenticator 	= null;
	
	
	/**
	 * send checks for null without holding the lock, so the check is repeated here under the lock;
	 * concurrent first sends then build the settings only once.
	 */
	private static synchronized void initSMTPProperties() {
		if(smtpProps == null) {
			reInitSMTPProperties();
		}
	}
	
	/**
	 * For host, port, protocol and credentials, a non-empty system property takes precedence over
	 * accounts configuration. The settings are filled into a local object and published at the
	 * end, so readers never see a half-built set.
	 */
	public static synchronized void reInitSMTPProperties() {
		Properties props = new Properties();
		String hostConfigName = AccountsConfiguration.MAIL_SMTP_HOST.getConfigName();
		props.put(hostConfigName, Util.isValid(System.getProperty(hostConfigName))?System.getProperty(hostConfigName):AccountsConfiguration.MAIL_SMTP_HOST.getValue());
		String portConfigName = AccountsConfiguration.MAIL_SMTP_PORT.getConfigName();
		Object port = Util.isValid(System.getProperty(portConfigName))?System.getProperty(portConfigName):AccountsConfiguration.MAIL_SMTP_PORT.getValue();
		// With no configured port, the key is left out and JavaMail uses its default SMTP port.
		if(port != null) {
			props.put(portConfigName, port);
		}
		props.put(AccountsConfiguration.MAIL_SMTP_FROM.getConfigName(), MailUtil.getSender());
		props.put("mail.smtp.localhost", Util.getIpAddress());
		// Turning off strict address parsing lets loosely formatted header addresses be accepted.
		props.put("mail.mime.address.strict", false);
		
		String protocol = Util.isValid(System.getProperty("secureConnectionProtocol"))?System.getProperty("secureConnectionProtocol"):AccountsConfiguration.getConfiguration("mail.smtp.secureconnection.protocol",null);
		
		if(protocol != null){
			// The match is case-sensitive. "TLS" upgrades a plain connection with STARTTLS, "SSL"
			// uses TLS from connect time, and any other value adds no transport security settings.
			if(protocol.equals("TLS")){
				props.put("mail.smtp.starttls.enable", Boolean.TRUE);
				props.put("mail.smtp.ssl.protocols", "TLSv1.2 TLSv1.1 TLSv1");
				props.put("mail.smtp.ssl.checkserveridentity", Boolean.TRUE);
			}
			if(protocol.equals("SSL")){
				props.put("mail.smtp.ssl.enable", Boolean.TRUE);
				props.put("mail.smtp.socketFactory.port", port);
				props.put("mail.smtp.socketFactory.fallback", Boolean.FALSE);
				props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
				props.put("mail.smtp.ssl.checkserveridentity", Boolean.TRUE);
			}
		}
		
		// Authentication is enabled only when the value equals "true", ignoring case; it defaults
		// to "false".
		if("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("smtp.auth.enable","false"))){
			props.put("mail.smtp.auth", "true");
			Authenticator auth = new Authenticator() {
				
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					String authUName = Util.isValid(System.getProperty("smtp.username"))?System.getProperty("smtp.username"):AccountsConfiguration.getConfiguration("smtp.username","");
					String encryptedPassword = Util.isValid(System.getProperty("smtp.password"))?System.getProperty("smtp.password"):AccountsConfiguration.getConfiguration("smtp.password","");
					String authPassoword = null;
					try {
						// If decryption throws, the stored value is used as given.
						authPassoword = OnPremiseAccountsSetup.getInstance().decrypt("iamsecret",encryptedPassword,false);
					} 
					catch (Exception e) {
						LOGGER.log(Level.WARNING,"Exception while decrypting SMTP password",e);
						authPassoword = encryptedPassword;
					}
					return new PasswordAuthentication(authUName, authPassoword);
				}
			};
			authenticator = auth;
		}
		smtpProps = props;
	}

	@Override
	public void send(SendMail sendMail) {
		MailContent mailContent = sendMail.getMailContent();
		// A mail without content is skipped without an error.
		if(mailContent == null)
			return;
		try {
			if(smtpProps == null) {
				initSMTPProperties();
			}
			Session session = Session.getInstance(smtpProps, authenticator);
			MimeMessage message = new MimeMessage(session);
			String sender = MailUtil.getSender();
			// From takes the configured sender and Sender takes the content's from address. If
			// parsing fails, the error is logged and the mail goes out without those headers.
			if (sender != null) {
				try 
				{
					message.setFrom(MailUtil.getInternetAddress(sender));
					message.setSender(mailContent.getFromAsInetAddress());
				} 
				catch (Exception e) {
					LOGGER.log(Level.WARNING, "Exception while parsing sender ",e);
				}
			}
			try 
			{
				String replyTo = mailContent.getReplyTo();
				// Without a valid Reply-To, replies go to the content's from address.
				if(Util.isValid(replyTo)) {
					message.setReplyTo(mailContent.getReplyToAsInetAddress());
				}
				else {
					message.setReplyTo(new InternetAddress[] {mailContent.getFromAsInetAddress()});
				}
			} 
			catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while parsing reply to ",e);
			}
			message.setRecipients(Message.RecipientType.TO, mailContent.getToAsInetAddress());
			String encoding = mailContent.getEncoding();
			String subject = mailContent.getSubject();
			message.setSubject(subject,encoding);
			message.setSentDate(new Date());
			message.setHeader("Content-Type", "text/html; charset=\""+encoding+"\"");
			// Layout: a related root whose first part wraps an alternative of plain text then
			// HTML. Clients prefer the last alternative, so HTML shows when supported. Inline
			// images and attachments follow in the related root.
			MimeMultipart htmlAndPlainTextMimeMultiPart = new MimeMultipart("alternative");
			MimeBodyPart htmlAndPlainTextBodyPart = new MimeBodyPart();
			// Adding plain text version of the E-Mail
			String plainText = mailContent.getTextBody();
			if (plainText != null)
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
			MimeMultipart rootContentPart = new MimeMultipart("related");
			rootContentPart.addBodyPart(htmlAndPlainTextBodyPart);
			JSONArray images = mailContent.getInlineImages();
			if(images != null && images.length() > 0)
			{
				for (int i = 0; i < images.length(); i++)
				{
					// Each element must be an InlineImage object. Anything else throws
					// ClassCastException, which is caught below, and the mail is not sent.
					InlineImage img = (InlineImage)images.get(i);
					byte[] content = CodecUtil.BASE64_DECODE(img.getContent());
					MimeBodyPart bodyPart = new MimeBodyPart();
					ByteArrayDataSource ds = new ByteArrayDataSource(content, img.getContentType());
					bodyPart.setDataHandler(new DataHandler(ds));
					// The Content-ID lets the HTML body reference this image through a cid: URL.
					bodyPart.setContentID(img.getContentID());
					bodyPart.setFileName(img.getFileName());
					bodyPart.setDisposition("inline");
					rootContentPart.addBodyPart(bodyPart);
				}
			}
			JSONArray attachments = mailContent.getAttachments();
			if(attachments != null && attachments.length() > 0)
			{
				for (int i = 0; i < attachments.length(); i++)
				{
					Attachment attachment = (Attachment)attachments.get(i);
					MimeBodyPart bodyPart = new MimeBodyPart();
					ByteArrayDataSource ds = new ByteArrayDataSource(attachment.getFileStream(), attachment.getFileType());
					bodyPart.setDataHandler(new DataHandler(ds));
					bodyPart.setFileName(attachment.getFileName());
					bodyPart.setDisposition("attachment");
					rootContentPart.addBodyPart(bodyPart);
				}
			}
			message.setContent(rootContentPart);
			if(message!=null) {
				// Transport.send connects using the message's session, delivers to all recipients
				// and closes the connection.
				Transport.send(message);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while sending  the SMTP mail", e);
		}
	}

}
