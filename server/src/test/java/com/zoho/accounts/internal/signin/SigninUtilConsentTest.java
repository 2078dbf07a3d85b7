package com.zoho.accounts.internal.signin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zoho.accounts.mail.LocalServer;

/** The decision of an OIDC sign-in started at the identity provider: straight on, or the user is asked first. */
public class SigninUtilConsentTest {

	@BeforeClass
	public static void start() throws Exception {
		LocalServer.start("accounts.url.trusted.patterns=(.*\\\\.)?trusted\\\\.test"); //No I18N
	}

	@AfterClass
	public static void stop() {
		LocalServer.stop();
	}

	@Test
	public void onlyATrustedRefererSkipsTheConsentPage() {
		assertTrue(SigninUtil.canRedirectWithoutUserConsent(-1, "AaaServer", "https://portal.trusted.test/apps")); //No I18N
		assertFalse(SigninUtil.canRedirectWithoutUserConsent(-1, "AaaServer", "https://portal.trusted.test.evil.test/apps")); //No I18N
		assertFalse(SigninUtil.canRedirectWithoutUserConsent(-1, "AaaServer", null)); //No I18N
	}
}
