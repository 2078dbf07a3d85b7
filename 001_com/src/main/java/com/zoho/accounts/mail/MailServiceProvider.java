/*
 * Contract for a transport that delivers a prepared SendMail. SendSMTPMail implements it over
 * SMTP.
 */
package com.zoho.accounts.mail;

public interface MailServiceProvider
{
    void send(SendMail sendMail);
}
