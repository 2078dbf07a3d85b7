/*
 * Sends a mail over SMTP with Jakarta Mail, building a multipart message from a MailContent. SMTP
 * settings are built once into a static Properties, with system properties taking precedence over
 * configuration, and reInitSMTPProperties can rebuild them at run time. Each send makes a new
 * Session from those shared settings and the optional authenticator. It then assembles a related
 * multipart of text and HTML alternatives, inline images and attachments, and hands the message to
 * Transport.
 */
package com.zoho.accounts.mail;

import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.util.Util;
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

public class SendSMTPMail implements MailServiceProvider
{
    private static final Logger LOGGER = Logger.getLogger(SendSMTPMail.class.getName());

    /**
     * Shared by all sends; null until the first send or an explicit rebuild.
     */
    private static Properties smtpProps = null;

    /**
     * Stays null unless SMTP auth is enabled in configuration; when set, each session asks it for
     * credentials.
     */
    private static Authenticator authenticator = null;

    /**
     * Synchronized so that concurrent first sends build the settings only once.
     */
    private static synchronized void initSMTPProperties()
    {
        if (smtpProps == null)
        {
            reInitSMTPProperties();
        }
    }

    /**
     * Builds a complete Properties object locally and publishes it only at the end, so a send
     * never sees half-filled settings. For host, port and protocol, a non-empty system property
     * wins over configuration.
     */
    public static synchronized void reInitSMTPProperties()
    {
        Properties props = new Properties();
        String hostConfigName = AccountsConfiguration.MAIL_SMTP_HOST.getConfigName();
        props.put(hostConfigName, Util.isValid(System.getProperty(hostConfigName)) ? System.getProperty(hostConfigName) : AccountsConfiguration.MAIL_SMTP_HOST.getValue()); // NO I18N
        String portConfigName = AccountsConfiguration.MAIL_SMTP_PORT.getConfigName();
        Object port = Util.isValid(System.getProperty(portConfigName)) ? System.getProperty(portConfigName) : AccountsConfiguration.MAIL_SMTP_PORT.getValue();
        // With no port value the key is left unset, and Jakarta Mail uses its default port.
        if(port != null)
        {
            props.put(portConfigName, port); // NO I18N
        }
        // The envelope sender comes from MailUtil.getSender, the same address send later uses for
        // the From header.
        props.put(AccountsConfiguration.MAIL_SMTP_FROM.getConfigName(), MailUtil.getSender()); // NO I18N		
        props.put("mail.smtp.localhost", Util.getIpAddress()); // NO I18N
        props.put("mail.mime.address.strict", false); // NO I18N

        // Only "TLS" (STARTTLS with TLS 1.2 down to 1.0) and "SSL" (an implicit SSL socket on the
        // same port) change the connection. Any other value, or none, leaves it plain.
        String protocol = Util.isValid(System.getProperty("secureConnectionProtocol")) ? System.getProperty("secureConnectionProtocol") : AccountsConfiguration.getConfiguration("mail.smtp.secureconection.protocol", null); // NO I18N

        if(protocol != null)
        {
            if(protocol.equals("TLS")) // NO I18N
            {
                props.put("mail.smtp.starttls.enable", true); //NO I18N
                props.put("mail.smtp.ssl.protocols", "TLSv1.2 TLSv1.1 TLSv1"); //NO I18N
            }
            if(protocol.equals("SSL")) // NO I18N
            {
                props.put("mail.smtp.ssl.enable", true); //NO I18N
                props.put("mail.smtp.socketFactory.port", port); //NO I18N
                props.put("mail.smtp.socketFactory.fallback", false); //NO I18N
                props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory"); //NO I18N
            }
        }

        if ("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("smtp.auth.enable", "false"))) // NO I18N
        {
            props.put("mail.smtp.auth", "true"); // NO I18N
            Authenticator auth = new Authenticator()
            {
                // Credentials are read each time a session asks for them, so changed system
                // properties or configuration apply without a rebuild.
                protected PasswordAuthentication getPasswordAuthentication()
                {
                    String authUName = Util.isValid(System.getProperty("smtp.username")) ? System.getProperty("smtp.username") : AccountsConfiguration.getConfiguration("smtp.username", ""); // NO I18N
                    String authPassoword = Util.isValid(System.getProperty("smtp.password")) ? System.getProperty("smtp.password") : AccountsConfiguration.getConfiguration("smtp.password", ""); // NO I18N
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

        // With no content there is nothing to send, and the method returns without logging.
        if(mailContent == null)
        {
            return;
        }

        try
        {

            // Checked first without the lock; initSMTPProperties checks again under it.
            if(smtpProps == null)
            {
                initSMTPProperties();
            }

            Session session = Session.getInstance(smtpProps, authenticator);
            MimeMessage message = new MimeMessage(session);
            String sender = MailUtil.getSender();

            // The From header is the configured sender and the Sender header is the content's from
            // address. A parse failure here is logged, and the rest of the message is still built.
            if(sender != null)
            {
                try
                {
                    message.setFrom(MailUtil.getInternetAddress(sender));
                    message.setSender(mailContent.getFromAsInetAddress());
                }
                catch (Exception e)
                {
                    LOGGER.log(Level.WARNING, "Exception while parsing sender ", e);
                }
            }

            try
            {
                // getReplyTo returns an empty string when unset, so the else branch uses the
                // content's from address as the reply-to.
                String replyTo = mailContent.getReplyTo();
                if (Util.isValid(replyTo))
                {
                    message.setReplyTo(mailContent.getReplyToAsInetAddress());
                }
                else
                {
                    InternetAddress[] reply = new InternetAddress[1];
                    reply[0] = mailContent.getFromAsInetAddress();
                    message.setReplyTo(reply);
                }
            }
            catch (Exception e)
            {
                LOGGER.log(Level.WARNING, "Exception while parsing reply to ", e);
            }

            // A parse error on the to address is not caught here; it ends the send through the
            // outer catch.
            message.setRecipients(Message.RecipientType.TO, mailContent.getToAsInetAddress());

            String encoding = mailContent.getEncoding();
            String subject = mailContent.getSubject();
            message.setSubject(subject, encoding);
            message.setSentDate(new Date());

            // The same encoding string names the charset for the subject, this header and each
            // body part.
            message.setHeader("Content-Type", "text/html; charset=\"" + encoding + "\"");

            // The message is a related multipart whose first part wraps an alternative multipart
            // of plain text then HTML, followed by inline images and attachments. Plain text goes
            // first because an alternative multipart lists its parts from least to most preferred.
            MimeMultipart htmlAndPlainTextMimeMultiPart = new MimeMultipart("alternative"); // NO I18N
            MimeBodyPart htmlAndPlainTextBodyPart = new MimeBodyPart();

            // Fill the plain text content
            String plainText = mailContent.getTextBody();
            // The plain-text alternative is optional; the HTML part is always added.
            if (plainText != null)
            {
                MimeBodyPart plainMime = new MimeBodyPart();
                plainMime.setContent(plainText, "text/plain; charset=" + encoding); // NO I18N
                htmlAndPlainTextMimeMultiPart.addBodyPart(plainMime);
            }

            // Fill the html content which can have inline images
            String templateHtml = mailContent.getHtmlBody();
            MimeBodyPart htmlMimeBodyPart = new MimeBodyPart();
            htmlMimeBodyPart.setContent(templateHtml, "text/html; charset=" + encoding); // NO I18N
            htmlAndPlainTextMimeMultiPart.addBodyPart(htmlMimeBodyPart);

            htmlAndPlainTextBodyPart.setContent(htmlAndPlainTextMimeMultiPart);

            // Define root content part
            MimeMultipart rootContentPart = new MimeMultipart("related"); // NO I18N
            rootContentPart.addBodyPart(htmlAndPlainTextBodyPart);

            JSONArray images = mailContent.getInlineImages();
            if (images != null && images.length() > 0)
            {
                for (int i = 0; i < images.length(); i++)
                {
                    // The cast relies on MailContent.setInlineImages, which puts only InlineImage
                    // objects in this array. Each image's base64 content is decoded and its
                    // content ID is set so the HTML can refer to it.
                    InlineImage img = (InlineImage) images.get(i);
                    byte[] content = CodecUtil.BASE64_DECODE(img.getContent());
                    MimeBodyPart bodyPart = new MimeBodyPart();
                    ByteArrayDataSource ds = new ByteArrayDataSource(content, img.getContentType());
                    bodyPart.setDataHandler(new DataHandler(ds));
                    bodyPart.setContentID(img.getContentID());
                    bodyPart.setFileName(img.getFileName());
                    bodyPart.setDisposition("inline"); // NO I18N
                    rootContentPart.addBodyPart(bodyPart);
                }
            }   


            JSONArray attachments = mailContent.getAttachments();
            if (attachments != null && attachments.length() > 0){
                for (int i=0; i < attachments.length(); i++){
                    // Attachments go into the same related multipart as the images, marked with
                    // attachment disposition.
                    Attachment attachment = (Attachment) attachments.get(i);
                    MimeBodyPart bodyPart = new MimeBodyPart();
                    ByteArrayDataSource ds = new ByteArrayDataSource(attachment.getFileStream(), attachment.getFileType());
                    bodyPart.setDataHandler(new DataHandler(ds));
                    bodyPart.setFileName(attachment.getFileName());
                    bodyPart.setDisposition("attachment"); //NO I18N
                    rootContentPart.addBodyPart(bodyPart);
                }
            }

            // Put everything together
            message.setContent(rootContentPart);

            if (message != null)
            {
                // Transport.send connects using the session's properties and authenticator.
                Transport.send(message);
            }

        }
        catch (Exception e)
        {
            // Any failure is logged at SEVERE and not rethrown, so the caller cannot tell that the
            // mail was not sent.
            LOGGER.log(Level.SEVERE, "Exception occured while sending  the SMTP mail", e);

        }

    }
}
