/*
 * Sends account mail over SMTP with Jakarta Mail. Session properties and an optional authenticator
 * are built from system properties and account configuration, then cached in static fields. They
 * are built lazily on the first send or rebuilt on demand through reInitSMTPProperties. Each send
 * creates a new Session from the cached values and builds a MIME tree: a related root whose first
 * part is an alternative of plain text and HTML, followed by inline images and then attachments.
 * Any failure while building or sending is logged and rethrown unchecked.
 */
package com.zoho.accounts.onprem.mail;

import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.AccessTokenGenerator;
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

public class OnPremSendSMTPMail implements MailServiceProvider {

    private static final Logger LOGGER = Logger
            .getLogger(OnPremSendSMTPMail.class.getName());

    /**
     * Null means the properties are not yet built; reInitSMTPProperties assigns this field only
     * once the whole set is ready.
     */
    private static Properties smtpProps = null;
    /**
     * Stays null when SMTP auth is disabled, which gives a Session without authentication.
     */
    private static Authenticator authenticator = null;
    /**
     * Read by the OAuth authenticator each time it authenticates, not captured when the
     * authenticator is made.
     */
    private static AccessTokenGenerator accessTokenGenerator = null;

    /**
     * Builds the properties only on first use; being synchronized on the class, it shares a lock
     * with reInitSMTPProperties.
     */
    private static synchronized void initSMTPProperties() {
        if (smtpProps == null) {
            reInitSMTPProperties();
        }
    }

    /**
     * Clears all three fields first, builds into a local Properties object, and assigns smtpProps
     * and authenticator only at the end. Call it after SMTP settings change so the next send uses
     * them.
     */
    public static synchronized void reInitSMTPProperties() {
        smtpProps = null;
        authenticator = null;
        accessTokenGenerator = null;
        Properties props = new Properties();
        String hostConfigName = AccountsConfiguration.MAIL_SMTP_HOST
                .getConfigName();
        // A valid system property with the same name as the configuration key overrides the
        // configured host. The port and username below follow the same rule.
        props.put(hostConfigName,
                Util.isValid(System.getProperty(hostConfigName))
                ? System.getProperty(hostConfigName)
                : AccountsConfiguration.MAIL_SMTP_HOST.getValue());

        String portConfigName = AccountsConfiguration.MAIL_SMTP_PORT
                .getConfigName();
        Object port = (Object) (Util.isValid(System.getProperty(portConfigName))
                ? System.getProperty(portConfigName)
                : AccountsConfiguration.MAIL_SMTP_PORT.getValue());
        // Properties is a Hashtable and rejects null values, so an unset port is left out and
        // Jakarta Mail uses its default port.
        if (port != null) {
            props.put(portConfigName, port);
        }
        props.put(AccountsConfiguration.MAIL_SMTP_FROM.getConfigName(),
                MailUtil.getSender());
        String userName = Util.isValid(System.getProperty("smtp.username"))
                ? System.getProperty("smtp.username")
                : AccountsConfiguration.getConfiguration("smtp.username",
                        "");

        if (IAMUtil.isValid(userName)) {
            props.put("mail.smtp.user", userName);
        }
        // The local IP address is the name this host announces in its SMTP greeting.
        props.put("mail.smtp.localhost", Util.getIpAddress());
        // Lenient parsing lets through address headers that are not strictly RFC 822 compliant.
        props.put("mail.mime.address.strict", Boolean.FALSE);
        props.put("mail.smtp.sasl.enable", AccountsConfiguration
                .getConfiguration("mail.smtp.sasl.enable", "false"));
        String protocol = Util
                .isValid(System.getProperty("secureConnectionProtocol"))
                ? System.getProperty("secureConnectionProtocol")
                : AccountsConfiguration.getConfiguration(
                        "mail.smtp.secureconnection.protocol", null);
        // Only the exact values TLS and SSL change anything; any other value, or no value, leaves
        // a plain connection. TLS upgrades the connection with STARTTLS, while SSL connects over
        // SSL from the start on the configured port, with no fallback.
        if (protocol != null) {
            if (protocol.equals("TLS")) {
                props.put("mail.smtp.starttls.enable", Boolean.TRUE);
                props.put("mail.smtp.ssl.protocols", "TLSv1.2 TLSv1.1 TLSv1");
            }
            if (protocol.equals("SSL")) {
                props.put("mail.smtp.ssl.enable", Boolean.TRUE);
                props.put("mail.smtp.socketFactory.port", port);
                props.put("mail.smtp.socketFactory.fallback", Boolean.FALSE);
                props.put("mail.smtp.socketFactory.class",
                        "javax.net.ssl.SSLSocketFactory");
            }
        }
        
        Authenticator auth = null;
        
        // Authentication is configured only when smtp.auth.enable is true, ignoring case;
        // otherwise auth stays null.
        if ("true".equalsIgnoreCase(AccountsConfiguration
                .getConfiguration("smtp.auth.enable", "false"))) {
            props.put("mail.smtp.auth", "true");
            String smtpAuthType = AccountsConfiguration
                    .getConfiguration("smtp.auth.type", "BASIC");
            // OAUTH and XOAUTH2, ignoring case, select the token flow. Any other type, including
            // the default BASIC, uses the decrypted password.
            if ("OAUTH".equalsIgnoreCase(smtpAuthType)
                    || "XOAUTH2".equalsIgnoreCase(smtpAuthType)) {
                props.put("mail.smtp.auth.mechanisms", "XOAUTH2");
                // Compared case-sensitively against the string stored above, so only the exact
                // value true adds the SASL mechanism.
                if ("true".equals(props.getProperty("mail.smtp.sasl.enable"))) {
                    props.put("mail.smtp.sasl.mechanisms", "XOAUTH2");
                }

                String clientId = AccountsConfiguration
                        .getConfiguration("smtp.oauth.client.id", "");
                String clientSecret = AccountsConfiguration
                        .getConfiguration("smtp.oauth.client.secret", "");

                String refreshToken = AccountsConfiguration
                        .getConfiguration("smtp.oauth.refresh.token", "");
                String tokenUrl = AccountsConfiguration
                        .getConfiguration("smtp.oauth.token.url", "");
                String key = "smtpoauth_"+clientId;
                AccessTokenGenerator atg = new AccessTokenGenerator(
                        clientId, clientSecret, refreshToken,key, tokenUrl);
                // The token is fetched once here only to check the configuration. A failure is
                // logged and setup goes on with the same generator.
                if (!IAMUtil.isValid(atg.getAccessToken())) {
                    LOGGER.log(Level.SEVERE,
                            "Cannot obtain access token for given configurations");
                }
                accessTokenGenerator = atg;
                auth = new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        String oauthUserName = null;

                        // The username and token are read from the static fields at the moment the
                        // server asks for credentials. A missing value is logged and passed on as
                        // null.
                        if (smtpProps != null
                                && smtpProps.containsKey("mail.smtp.user")) {
                            oauthUserName = smtpProps
                                    .getProperty("mail.smtp.user");
                        } else {
                            LOGGER.log(Level.SEVERE,
                                    "No username found for SMTP Authentication");
                        }

                        String oauthAccessToken = null;
                        if (!IAMUtil.isValid(accessTokenGenerator)) {
                            LOGGER.log(Level.SEVERE,
                                    "Invalid/No OAuth configurations set for SMTP Authentication");
                        } else {
                            oauthAccessToken = accessTokenGenerator
                                    .getAccessToken();
                            if (!IAMUtil.isValid(oauthAccessToken)) {
                                LOGGER.log(Level.SEVERE,
                                        "Cannot obtain access token with given OAuth configurations");
                            }

                        }

                        return new PasswordAuthentication(oauthUserName,
                                oauthAccessToken);
                    }
                };

            } else {

                auth = new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        String authUName = smtpProps
                                .getProperty("mail.smtp.props");
                        // The username comes from mail.smtp.user, which is set above only when a
                        // valid username was found.
                        if (smtpProps != null
                                && smtpProps.containsKey("mail.smtp.user")) {
                            authUName = smtpProps.getProperty("mail.smtp.user");
                        } else {
                            LOGGER.log(Level.SEVERE,
                                    "No username found for SMTP Authentication");
                        }
                        // The password is read again on every authentication, with a system
                        // property taking precedence over configuration.
                        String encryptedPassword = Util
                                .isValid(System.getProperty("smtp.password"))
                                        ? System.getProperty("smtp.password")
                                        : AccountsConfiguration
                                                .getConfiguration(
                                                        "smtp.password",
                                                        "");
                        String authPassoword = null;
                        // The stored value is decrypted under the iamsecret key; if decryption
                        // throws, the stored value itself is sent as the password.
                        try {
                            authPassoword = OnPremiseAccountsSetup
                                    .getInstance()
                                    .decrypt("iamsecret", encryptedPassword,
                                            false);
                        } catch (Exception e) {
                            LOGGER.log(Level.WARNING,
                                    "Exception while decrypting SMTP password",
                                    e);
                            authPassoword = encryptedPassword;
                        }
                        return new PasswordAuthentication(authUName,
                                authPassoword);
                    }
                };
            }
        }
        smtpProps = props;
        authenticator = auth;
    }

    @Override
    public void send(SendMail sendMail) {
        MailContent mailContent = sendMail.getMailContent();
        // Mail with no content is dropped silently and never reaches the rethrow below.
        if (mailContent == null) {
            return;
        }
        try {
            if (smtpProps == null) {
                initSMTPProperties();
            }
            // getInstance, unlike getDefaultInstance, gives a fresh Session each time, so rebuilt
            // properties apply to the next send.
            Session session = Session.getInstance(smtpProps, authenticator);
            MimeMessage message = new MimeMessage(session);

            String sender = MailUtil.getSender();
            // From is the configured sender, while Sender takes the content's From address. A
            // parse failure is only logged, and the mail still goes out.
            if(sender != null){
                try {
                    message.setFrom(MailUtil.getInternetAddress(sender));
                    message.setSender(mailContent.getFromAsInetAddress());
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "Exception while parsing sender ",
                            ex);
                }
            }
            try {
                String replyTo = mailContent.getReplyTo();
                // Without a valid reply-to, replies go to the content's From address.
                if (Util.isValid(replyTo)) {
                    message.setReplyTo(mailContent.getReplyToAsInetAddress());
                } else {
                    InternetAddress[] reply = new InternetAddress[1];
                    reply[0] = mailContent.getFromAsInetAddress();
                    message.setReplyTo(reply);
                }
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Exception while parsing reply to ",
                        ex);
            }

            message.setRecipients(Message.RecipientType.TO,
                    mailContent.getToAsInetAddress());
            String encoding = mailContent.getEncoding();
            String subject = mailContent.getSubject();
            message.setSubject(subject, encoding);
            message.setSentDate(new Date());
            message.setHeader("Content-Type",
                    "text/html; charset=\"" + encoding + "\"");

            // In multipart/alternative the last part is the preferred one, so HTML is added after
            // the optional plain text.
            MimeMultipart htmlAndPlainTextMimeMultiPart = new MimeMultipart(
                    "alternative");
            MimeBodyPart htmlAndPlainTextBodyPart = new MimeBodyPart();

            String plainText = mailContent.getTextBody();
            if (plainText != null) {
                MimeBodyPart plainMime = new MimeBodyPart();
                plainMime.setContent(plainText,
                        "text/plain; charset=" + encoding);
                htmlAndPlainTextMimeMultiPart.addBodyPart(plainMime);
            }
            
            String templateHtml = mailContent.getHtmlBody();
            MimeBodyPart htmlMimeBodyPart = new MimeBodyPart();
            htmlMimeBodyPart.setContent(templateHtml,
                    "text/html; charset=" + encoding);
            htmlAndPlainTextMimeMultiPart.addBodyPart(htmlMimeBodyPart);
            htmlAndPlainTextBodyPart.setContent(htmlAndPlainTextMimeMultiPart);


            // The related root keeps the text alternatives first, so the inline images after them
            // can be referenced from the HTML by Content-ID.
            MimeMultipart rootContentPart = new MimeMultipart(
                    "related");

            rootContentPart.addBodyPart(htmlAndPlainTextBodyPart);

            JSONArray images = mailContent.getInlineImages();
            if (images != null && images.length() > 0) {
                for (int i = 0; i < images.length(); i++) {
                    // Each element must be an InlineImage whose content is Base64 text. Any other
                    // element type throws ClassCastException and fails the whole send.
                    InlineImage img = (InlineImage) images.get(i);
                    byte[] content = CodecUtil
                            .BASE64_DECODE(img.getContent());
                    MimeBodyPart bodyPart = new MimeBodyPart();
                    ByteArrayDataSource ds = new ByteArrayDataSource(content,
                            img.getContentType());
                    bodyPart.setDataHandler(new DataHandler(ds));
                    bodyPart.setContentID(img.getContentID());
                    bodyPart.setFileName(img.getFileName());
                    bodyPart.setDisposition("inline");
                    rootContentPart.addBodyPart(bodyPart);
                }
            }

            JSONArray attachments = mailContent.getAttachments();
            if (attachments != null && attachments.length() > 0) {
                for (int i = 0; i < attachments.length(); i++) {
                    // Attachments go into the same related root as the images, marked with the
                    // attachment disposition and carrying their own file name and type.
                    Attachment attachment = (Attachment) attachments.get(i);
                    MimeBodyPart bodyPart = new MimeBodyPart();
                    ByteArrayDataSource ds = new ByteArrayDataSource(
                            attachment.getFileStream(), attachment.getFileType());
                    bodyPart.setDataHandler(new DataHandler(ds));
                    bodyPart.setFileName(attachment.getFileName());
                    bodyPart.setDisposition("attachment");
                    rootContentPart.addBodyPart(bodyPart);
                }
            }
            
            message.setContent(rootContentPart);
            

            if (message != null) {
                // Transport.send connects using the session's properties and authenticator, sends
                // the message and closes the connection.
                Transport.send(message);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,
                    "Exception occured while sending  the SMTP mail", e);
            // Rethrown, so that the caller (MailQueue) can retry a mail that did not leave.
            throw new IllegalStateException(e);
        }
    }

}
