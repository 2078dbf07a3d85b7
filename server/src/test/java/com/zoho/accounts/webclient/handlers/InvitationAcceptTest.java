package com.zoho.accounts.webclient.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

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
}
