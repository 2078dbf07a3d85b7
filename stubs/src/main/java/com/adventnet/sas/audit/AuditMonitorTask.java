/*
 * Stand-in for the application-server framework's AuditMonitorTask (com.adventnet.sas.audit),
 * which no registry serves: sends the audit's plain-text mails through the SMTP server named by
 * the mail.smtp.* system properties.
 */
package com.adventnet.sas.audit;

import java.util.logging.Logger;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

public class AuditMonitorTask {

    private static final Logger LOGGER = Logger.getLogger(AuditMonitorTask.class.getName());

    /**
     * toAddresses is a comma-separated list.
     */
    public static void sendPlainTextMail(String message, String subject, String toAddresses, String fromAddress) throws Exception {
        MimeMessage mail = new MimeMessage(Session.getInstance(System.getProperties()));
        mail.setFrom(new InternetAddress(fromAddress));
        mail.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toAddresses));
        mail.setSubject(subject);
        mail.setText(message);
        Transport.send(mail);
        LOGGER.info("Mail sent: " + subject); //No I18N
    }

    /**
     * Sends the message as mail to the comma-separated addresses.
     */
    public static void sendMail(String message, String subject, String toAddresses, String fromAddress) throws Exception {
        sendPlainTextMail(message, subject, toAddresses, fromAddress);
    }
}
