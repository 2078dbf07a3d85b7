package com.zoho.accounts.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adventnet.iam.IAMException;
import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.User;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.mail.Attachment;
import com.zoho.accounts.mail.MailContent;
import com.zoho.accounts.onprem.util.OnPremiseAccountsSetup;
import com.zoho.resource.util.RESTConstants;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The daily stats of partners' child orgs: each org whose parent is a partner's org is reported
 * with its users, in a mail to the alert picker.
 */
public class ChildOrgStatsSchedulerTest {

	@BeforeClass
	public static void start() throws Exception {
		Main.confPath = new File("conf").getAbsolutePath(); //No I18N
		File dir = Files.createTempDirectory("conf").toFile(); //No I18N
		File configuration = new File(dir, AccountsConfiguration.CONFIGURATION_FILE);
		String text = new String(Files.readAllBytes(new File(Main.confPath, AccountsConfiguration.CONFIGURATION_FILE).toPath()), StandardCharsets.UTF_8);
		Files.write(configuration.toPath(), (text + "\nalert.picker=stats@localhost\n").getBytes(StandardCharsets.UTF_8)); //No I18N
		configuration.deleteOnExit();
		dir.deleteOnExit();
		System.setProperty("conf.dir", dir.getPath()); //No I18N
		System.setProperty("accounts.setup.class", OnPremiseAccountsSetup.class.getName()); //No I18N
		System.setProperty("server.home", new File(".").getAbsolutePath()); //No I18N
		AccountsConfiguration.clearConfiguration();
		Main.main();
		com.zoho.accounts.internal.util.Util.initAccountsConf();
	}

	@AfterClass
	public static void stop() {
		System.setProperty("conf.dir", Main.confPath); //No I18N
		System.clearProperty("accounts.setup.class"); //No I18N
		AccountsConfiguration.clearConfiguration();
	}

	/** A partner's second child org is stored beside its first, and both name it as their parent (job 105). */
	@Test
	public void aPartnerHoldsTwoChildOrgs() throws Exception {
		Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.newBuilder().setZaid("7200").setAccountName("reseller").setAccountType("ORG").setIsEnabled(true).build()); //No I18N
		for (String zaid : new String[] {"7201", "7202"}) { //No I18N
			Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.newBuilder().setZaid(zaid).setAccountName("kid" + zaid).setAccountType("ORG").setIsEnabled(true).setParentZaid("7200").build()); //No I18N
		}
		assertEquals(2, AgentResource.getParentZAIDURI("_@DOUBLE_SLASH@", "7200").GETS().length); //No I18N
	}

	@Test
	public void childOrgsOfPartnersAreMailed() throws Exception {
		Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.newBuilder().setZaid("7100").setAccountName("partner").setAccountType("PARTNER").setIsEnabled(true).build()); //No I18N
		// The partner's child org, as ChildOrgResource makes it: the org whose parent is the
		// partner's, within the partner's limit of child orgs.
		Accounts.getPolicyURI("7100").POST(Account.Policy.newBuilder().setPolicyKey("MAX_CHILD_ACCOUNT").setPolicyValue("1").build()); //No I18N
		Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.newBuilder().setZaid("7101").setAccountName("child").setAccountType("ORG").setIsEnabled(true).setParentZaid("7100").build()); //No I18N
		try {
			Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.newBuilder().setZaid("7103").setAccountName("second").setAccountType("ORG").setIsEnabled(true).setParentZaid("7100").build()); //No I18N
			fail();
		} catch (IAMException e) {
			assertEquals(IAMException.IAMErrorCode.OP105, e.getErrorCodeObj());
		}
		Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.newBuilder().setZaid("7102").setAccountName("plain").setAccountType("ORG").setIsEnabled(true).build()); //No I18N
		for (String zuid : new String[] {"7111", "7112"}) { //No I18N
			Accounts.getUserURI("7101").addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(User.newBuilder().setZuid(zuid).setUserStatus(1).setCreatedTime(System.currentTimeMillis()).build()); //No I18N
		}
		List<MailContent> sent = new ArrayList<MailContent>();
		((OnPremiseAccountsSetup) AccountsSetup.getInstance()).setMailServiceProviderInstance(mail -> sent.add(mail.getMailContent()));

		new ChildOrgStatsScheduler().execute(1L);

		assertEquals(1, sent.size());
		assertEquals("stats@localhost", sent.get(0).getToAddress()); //No I18N
		String csv = new String(((Attachment) sent.get(0).getAttachments().get(0)).getFileStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(csv, csv.contains("\n7100,7101,child,2,2")); //No I18N
		assertTrue(csv, !csv.contains("7102")); //No I18N
	}
}
