package com.zoho.sas.smtp;

import jakarta.mail.Authenticator;
import jakarta.mail.PasswordAuthentication;

/**
 * Hands the SMTP user name and password of a MailClient to the mail session when the server asks
 * for authentication.
 */
public class SMTPAuthenticator extends Authenticator {

    private final String username;
    private final String password;

    public SMTPAuthenticator(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(username, password);
    }
}
