package com.zoho.accounts.webclient.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.util.I18NUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The steps of accepting an invitation that read what the invitation's sender kept: the org types
 * whose accepted invitation details are deleted, and the group of a group invitation's digest.
 */
public class InvitationAcceptTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void restore() {
		System.clearProperty("conf.dir");
		AccountsConfiguration.clearConfiguration();
		IAMUtil.cleanupThreadCredentials();
	}

	/** Accepting an org invitation (OrgUserInvitationResource.processAppAccountInvite) asks which org types drop their details. */
	@Test
	public void acceptedOrgInvitationDeletesDetailsOnlyForConfiguredTypes() throws Exception {
		assertFalse(Util.toDeleteAcceptInvitation(0));
		File dir = folder.newFolder("conf");
		try (Writer w = new FileWriter(new File(dir, AccountsConfiguration.CONFIGURATION_FILE))) {
			w.write("delete.accept.invitation=3,7\n");
		}
		System.setProperty("conf.dir", dir.getPath());
		AccountsConfiguration.clearConfiguration();
		assertTrue(Util.toDeleteAcceptInvitation(7));
		assertFalse(Util.toDeleteAcceptInvitation(0));
	}

	/** The group that the invitation mail keeps in its digest (MailUtil.sendGroupConfirmation) is the one the accept reads. */
	@Test
	public void groupInvitationDigestNamesItsGroupAsTheAcceptReadsIt() {
		JSONObject args = new JSONObject().put(AccountsConstants.DigestParams.ZGID.dbValue(), "1000000251");
		assertTrue(args.has(AccountsConstants.DigestParams.ZGID.name()));
		assertEquals(1000000251L, args.getLong("ZGID"));
	}

	/** The invitation page (Confirmation.showAccountInvitationPage) signed in as a user who signed up with no country. */
	@Test
	public void invitationPageTermsForASignedInUserWithNoCountry() throws Exception {
		File dir = folder.newFolder("conf");
		try (Writer w = new FileWriter(new File(dir, AccountsConfiguration.CONFIGURATION_FILE))) {
			w.write("termsurl=https://terms.example/\nsupported.languages=en\n");
		}
		System.setProperty("conf.dir", dir.getPath());
		AccountsConfiguration.clearConfiguration();
		I18NUtil.initSupportedLanguages();
		IAMUtil.setCurrentUser(new User(Map.<String, Object>of("ZUID", "9401", "LOCALE_INFO", "|en||"))); //No I18N
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletRequest.class},
				(proxy, method, args) -> null);
		assertEquals("https://terms.example/", Util.getTermsOfServiceURL(request, null)); //No I18N
	}
}
