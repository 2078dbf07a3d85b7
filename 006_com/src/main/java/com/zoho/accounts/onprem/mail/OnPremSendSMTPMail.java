/*
 * Sends mail over SMTP with Jakarta Mail, using session properties built from configuration, where
 * valid JVM system properties take precedence. reInitSMTPProperties builds the properties and an
 * optional authenticator into static fields. That happens lazily on the first send through
 * initSMTPProperties, or again when called directly to pick up changed settings. Each send creates
 * a session from those shared fields and builds a message whose root related part holds the plain
 * and HTML bodies, then inline images, then attachments. Errors are logged rather than thrown, so
 * callers get no signal that sending failed.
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

import jakarta.activation.DataHandler;
import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

public class OnPremSendSMTPMail implements MailServiceProvider{

	
	private static final Logger LOGGER = Logger.getLogger(OnPremSendSMTPMail.class.getName());
	
	/**
	 * Null until the first build. Both send and initSMTPProperties test it to decide whether to
	 * build.
	 */
	private static Properties smtpProps = null;
	/**
	 * Assigned only when SMTP auth is enabled. Otherwise it stays null and sessions are created
	 * without credentials.
	 */
	private static Authenticator authenticator = null;
	

    private static synchronized void initSMTPProperties()
    {
        // Checked under the class lock, so concurrent first sends build the properties once.
        if(smtpProps == null) {
        	reInitSMTPProperties();
        }
    }

    public static synchronized void reInitSMTPProperties() {
    	// Filled as a local object and assigned to smtpProps only after every entry is set.
    	Properties props = new Properties();
        String hostConfigName = AccountsConfiguration.MAIL_SMTP_HOST.getConfigName();
        
		// A valid system property with the same name wins over the configured host. The port,
		// protocol, username and password below follow the same rule.
		props.put(hostConfigName,Util.isValid(System.getProperty(hostConfigName))?System.getProperty(hostConfigName):AccountsConfiguration.MAIL_SMTP_HOST.getValue()); 
        String portConfigName = AccountsConfiguration.MAIL_SMTP_PORT.getConfigName();
        
        Object port = Util.isValid(System.getProperty(portConfigName))?System.getProperty(portConfigName):AccountsConfiguration.MAIL_SMTP_PORT.getValue();
        // The port is put only when one is found. Otherwise Jakarta Mail uses its default SMTP
        // port.
        if(port != null) {
            props.put(portConfigName,port);
        }

        props.put(AccountsConfiguration.MAIL_SMTP_FROM.getConfigName(),MailUtil.getSender());
        props.put("mail.smtp.localhost", Util.getIpAddress());//No I18N
        // Turns off strict address parsing in message headers.
        props.put("mail.mime.address.strict", false);//No I18N

        String protocol = Util.isValid(System.getProperty("secureConnectionProtocol"))?System.getProperty("secureConnectionProtocol"):AccountsConfiguration.getConfiguration("mail.smtp.secureconnection.protocol",null); //No I18N
        // A value other than exactly TLS or SSL adds no secure-connection settings, because the
        // comparison is case-sensitive.
        if(protocol != null)
        {
            if(protocol.equals("TLS")){ //No I18N
                // STARTTLS upgrades a plain connection after it opens, limited to the listed TLS
                // versions.
                props.put("mail.smtp.starttls.enable",Boolean.TRUE);//No I18N
                props.put("mail.smtp.ssl.protocols","TLSv1.2 TLSv1.1 TLSv1");//No I18N
            }
            if(protocol.equals("SSL")){//No I18N
                // SSL secures the connection from the start. It uses the same port for the socket
                // factory, with fallback to plain sockets turned off.
                props.put("mail.smtp.ssl.enable",Boolean.TRUE);//No I18N
                props.put("mail.smtp.socketFactory.port", port);//No I18N
                props.put("mail.smtp.socketFactory.fallback", Boolean.FALSE);//No I18N
                props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");//No I18N
            }
        }
        
        String smtpAuthRequired = AccountsConfiguration.getConfiguration("smtp.auth.enable", "false");
        // Any casing of "true" enables auth. The default "false" leaves it off.
        if("true".equalsIgnoreCase(smtpAuthRequired)) { //No I18N
			props.put("mail.smtp.auth", "true"); //No I18N
	    		  Authenticator auth = new Authenticator() {
	    	            // Called when the session needs credentials, so the username and password
	    	            // are read afresh each time rather than at build time.
	    	            protected PasswordAuthentication getPasswordAuthentication() {
	    	            	String authUName = Util.isValid(System.getProperty("smtp.username"))?System.getProperty("smtp.username"):AccountsConfiguration.getConfiguration("smtp.username", "");
	    	            	String encryptedPassword = Util.isValid(System.getProperty("smtp.password"))?System.getProperty("smtp.password"):AccountsConfiguration.getConfiguration("smtp.password", "");
	    	            	String authPassoword = null;
							try {
								// The stored password is decrypted first. If decryption throws,
								// the stored value is used as the password unchanged.
								authPassoword = OnPremiseAccountsSetup.getInstance().decrypt("iamsecret", encryptedPassword, false);
							} catch (Exception e) {
								LOGGER.log(Level.WARNING, "Exception while decrypting SMTP password", e); //No I18N
								authPassoword = encryptedPassword;
							}
	    	                return new PasswordAuthentication(authUName,authPassoword);//No I18N
	    	            }
	    	        };
	    	    authenticator = auth;
        }
        smtpProps = props;
    }

    @Override
    public void send(SendMail sendMail) {
        
        MailContent mailContent = sendMail.getMailContent();
        // Mail without content is dropped silently.
        if(mailContent == null) {
        	return;
        }

        try {
        	if(smtpProps == null)
            {
                initSMTPProperties();
            }
            // A new session is created on every send, from the shared properties and
            // authenticator.
            Session session = Session.getInstance(smtpProps, authenticator);
            MimeMessage message = new MimeMessage(session);
            String sender = MailUtil.getSender();
            if(sender != null) {
                try {
                    // From carries the configured sender, while the Sender header carries the
                    // content's from address. A parsing failure here is logged and the message is
                    // still built without them.
                    message.setFrom(MailUtil.getInternetAddress(sender));
                    message.setSender(mailContent.getFromAsInetAddress());
                }
                catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Exception while parsing sender ", e); //No I18N
                }
            }
            try {
                String replyTo = mailContent.getReplyTo();
                // With no valid reply-to, replies go to the content's from address.
                if(Util.isValid(replyTo)) {
                    message.setReplyTo(mailContent.getReplyToAsInetAddress());
                }
                else {
                    InternetAddress[] reply = new InternetAddress[1];
                    reply[0] = mailContent.getFromAsInetAddress();
                    message.setReplyTo(reply);
                }
            }
            catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while parsing reply to ",e); //No I18N
            }

            message.setRecipients(Message.RecipientType.TO, mailContent.getToAsInetAddress());
            String encoding = mailContent.getEncoding();

            String subject = mailContent.getSubject();
            
            message.setSubject(subject, encoding);
            message.setSentDate(new Date());
            message.setHeader("Content-Type", "text/html; charset=\"" + encoding + "\"");
            // This is to add different versions of the content.
            MimeMultipart htmlAndPlainTextMimeMultiPart = new MimeMultipart("alternative");
            // Wraps the alternative multipart so it can sit as the first part of the related root.
            MimeBodyPart htmlAndPlainTextBodyPart = new MimeBodyPart();

            String plainText = mailContent.getTextBody();
            // The plain part is added first and the HTML part last. Within an alternative
            // multipart, readers prefer the last part they can show.
            if(plainText != null) {
                MimeBodyPart plainMime = new MimeBodyPart();
                plainMime.setContent(plainText, "text/plain; charset="+encoding);
                htmlAndPlainTextMimeMultiPart.addBodyPart(plainMime);
            }
            String templateHtml = mailContent.getHtmlBody();
            MimeBodyPart htmlMimeBodyPart = new MimeBodyPart();
            htmlMimeBodyPart.setContent(templateHtml, "text/html; charset=" + encoding);
            htmlAndPlainTextMimeMultiPart.addBodyPart(htmlMimeBodyPart);
            htmlAndPlainTextBodyPart.setContent(htmlAndPlainTextMimeMultiPart);

            // The related root lets the HTML reference the inline images that follow it by content
            // ID.
            MimeMultipart rootContentPart = new MimeMultipart("related");
            rootContentPart.addBodyPart(htmlAndPlainTextBodyPart);

            JSONArray images = mailContent.getInlineImages();
            if(images!=null && images.length()>0) {
                for(int i = 0; i < images.length(); i++) {
                    InlineImage img = (InlineImage) images.get(i);
                    // Image content arrives base64 encoded and is decoded to bytes before being
                    // wrapped in a data source.
                    byte contentArr[] = CodecUtil.BASE64_DECODE(img.getContent());
                    MimeBodyPart bodyPart = new MimeBodyPart();

                    ByteArrayDataSource ds = new ByteArrayDataSource(contentArr, img.getContentType());
                    DataHandler dh = new DataHandler(ds);
                    bodyPart.setDataHandler(dh);

                    // The content ID is what the HTML uses to place this image inline.
                    bodyPart.setContentID(img.getContentID());
                    bodyPart.setFileName(img.getFileName());
                    bodyPart.setDisposition("inline");
                    rootContentPart.addBodyPart(bodyPart);
                }

            }

            JSONArray attachments = mailContent.getAttachments();
            if(attachments != null && attachments.length() > 0) {
                for(int i = 0 ;(i < attachments.length()); i++) {
                    // Attachments go into the same related root after the inline images, marked as
                    // attachments so clients offer them as files.
                    Attachment attachment = (Attachment) attachments.get(i);
                    MimeBodyPart bodyPart = new MimeBodyPart();

                    ByteArrayDataSource ds = new ByteArrayDataSource(attachment.getFileStream(), attachment.getFileType());

                    DataHandler dh = new DataHandler(ds);
                    bodyPart.setDataHandler(dh);
                    bodyPart.setFileName(attachment.getFileName());
                    bodyPart.setDisposition("attachment");

                    rootContentPart.addBodyPart(bodyPart);
                }
            }
            
            message.setContent(rootContentPart);

            if(message != null)
            {
                Transport.send(message);
            }
        } catch(Exception e)
        {
            // Every failure from building or transport ends here. The message is not retried and
            // send returns normally.
            LOGGER.log(Level.SEVERE, "Exception occured while sending  the SMTP mail",e);
        }
    
        
    }

}
