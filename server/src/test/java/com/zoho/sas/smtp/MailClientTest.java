/*
 * Checks that an authenticating mail client refuses a password that is the text "null".
 */
package com.zoho.sas.smtp;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class MailClientTest {

    @Test
    public void authenticatedClientNeedsCredentials() {
        try {
            // The password here is the four letters, not a null reference, and the constructor
            // must still reject it.
            new MailClient("localhost", 25, true, "mailer", "null");
            fail("a client that authenticates needs a password");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("Password is null or empty"));
        }
    }
}
