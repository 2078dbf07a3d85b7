package com.zoho.resource.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.zoho.Main;

import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto.ZAID.ZUID.ISCTicket;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.scheduler.DBJunkDataCleaner;
import com.zoho.accounts.scheduler.SuspiciousLocationCleaner;
import com.zoho.accounts.scheduler.TicketCleanerJob;
import com.zoho.accounts.scheduler.TokenPairCleanerJob;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.Domain;
import com.zoho.accounts.AccountsProto.Account.Location;
import com.zoho.accounts.AccountsProto.Account.SecretKey;
import com.zoho.accounts.AccountsProto.Account.User;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken;
import com.zoho.accounts.AccountsProto.Account.User.UserEmail;
import com.zoho.accounts.AccountsProto.Account.User.UserSigninLocation;
import com.zoho.accounts.AccountsProto.Account.User.UserTPSecretGroup;
import com.zoho.accounts.AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.RESTConstants;

public class LocalTransfererTest
{
	/** The server's APIs, which the writes of a user's email call, and the accounts and users that the emails belong to. */
	@BeforeClass
	public static void start() throws Exception
	{
		Main.confPath = new java.io.File("conf").getAbsolutePath(); //No I18N
		Main.main();
		com.zoho.accounts.internal.util.Util.initAccountsConf();
		for (String[] ids : new String[][] {{"12", "8"}, {"12", "9"}, {"50", "51"}, {"40", "41"}, {"80", "81"}}) //No I18N
		{
			if (Accounts.getAccountURI(ids[0]).GET() == null)
			{
				Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.newBuilder().setZaid(ids[0]).setAccountName("acme" + ids[0]).setAccountType("ORG").setIsEnabled(true).build()); //No I18N
			}
			Accounts.getUserURI(ids[0]).addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(User.newBuilder().setZuid(ids[1]).setUserStatus(1).build()); //No I18N
		}
	}

	/**
	 * A user's email added under the user's URI, read back by its id and by criteria, updated,
	 * counted and deleted, in the table of USEREMAIL.sqlname() with the user's ids as its parent.
	 */
	@Test
	public void userEmailRoundTrip() throws Exception
	{
		UserEmail added = Accounts.getUserEmailURI("12", "8").POSTnGET(UserEmail.newBuilder().setEmailId("a@example.com").setIsPrimary(true).setCreatedTime(5L).build()); //No I18N
		assertEquals("8", added.getParent().getZuid()); //No I18N
		assertEquals("12", added.getParent().getZaid()); //No I18N
		Accounts.getUserEmailURI("12", "8").POST(UserEmail.newBuilder().setEmailId("b@example.com").setIsPrimary(false).build()); //No I18N
		Accounts.getUserEmailURI("12", "9").POST(UserEmail.newBuilder().setEmailId("c@example.com").build()); //No I18N

		UserEmail got = Accounts.getUserEmailURI("12", "8", "a@example.com").GET(); //No I18N
		assertTrue(got.getIsPrimary());
		assertEquals(5L, got.getCreatedTime());
		assertEquals(2, Accounts.getUserEmailURI("12", "8").GETS().length); //No I18N
		UserEmail[] secondary = Accounts.getUserEmailURI("12", "8").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USEREMAIL.IS_PRIMARY, false)).build().GETS(); //No I18N
		assertEquals(1, secondary.length);
		assertEquals("b@example.com", secondary[0].getEmailId()); //No I18N

		Accounts.getUserEmailURI("12", "8", "b@example.com").PUT(UserEmail.newBuilder().setIsVerified(true).build()); //No I18N
		assertTrue(Accounts.getUserEmailURI("12", "8", "b@example.com").GET().getIsVerified()); //No I18N
		assertFalse(Accounts.getUserEmailURI("12", "8", "a@example.com").GET().getIsVerified()); //No I18N

		Accounts.getUserEmailURI("12", "8", "a@example.com").DELETE(); //No I18N
		assertNull(Accounts.getUserEmailURI("12", "8", "a@example.com").GET()); //No I18N
		assertEquals(1, Accounts.getUserEmailURI("12", "8").COUNT()); //No I18N
		assertEquals(1, Accounts.getUserEmailURI("12", "9").COUNT()); //No I18N
	}

	/**
	 * Strings compare ignoring case, as in the program's MySQL database: a criteria (through the
	 * typed query string, which re-reads it from its text) and a row's id in the path find the row
	 * whatever their case. Rows written in a transaction that is rolled back are gone.
	 */
	@Test
	public void caseInsensitiveCriteriaAndRollback() throws Exception
	{
		Accounts.getUserEmailURI("50", "51").POST(UserEmail.newBuilder().setEmailId("Mixed@Example.com").build()); //No I18N
		UserEmail[] found = Accounts.getUserEmailURI("50", "51").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USEREMAIL.EMAIL_ID, Criteria.Comparator.EQUALS, "mixed@example.COM", false)).build().GETS(); //No I18N
		assertEquals(1, found.length);
		assertEquals(1, Accounts.getUserEmailURI("50", "51").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USEREMAIL.EMAIL_ID, Criteria.Comparator.EQUALS, "mixed@example.COM")).build().GETS().length); //No I18N
		assertNotNull(Accounts.getUserEmailURI("50", "51", "MIXED@example.com").GET()); //No I18N

		AccountsTransactionManager.beginNewTransaction();
		try
		{
			Accounts.getUserEmailURI("50", "51").POST(UserEmail.newBuilder().setEmailId("t@example.com").build()); //No I18N
			assertEquals(2, Accounts.getUserEmailURI("50", "51").COUNT()); //No I18N
		}
		finally
		{
			AccountsTransactionManager.rollbackTransaction();
		}
		assertNull(Accounts.getUserEmailURI("50", "51", "t@example.com").GET()); //No I18N
	}

	/**
	 * The scopes of an ISC ticket, which name the ticket by its id and have no Parent, are written
	 * with the ticket and read back as its sub-resource, each ticket with its own scopes. The
	 * user's tickets read by a criteria on the ticket's and its scopes' columns (the limit of new
	 * auth tokens) join each scope to its ticket by the ticket's id.
	 */
	@Test
	public void anISCTicketKeepsItsScopes() throws Exception
	{
		for (String ticket : new String[] {"0123456789abcdef0123456789abcdef", "fedcba9876543210fedcba9876543210"}) //No I18N
		{
			AgentResource.getISCTicketURI("40", "41").POST(ISCTicket.newBuilder().setIscTicket(ticket).setZuid("41").setInternal(1) //No I18N
					.addISCTicketScope(ISCTicket.ISCTicketScope.newBuilder().setScopeId(2)).addISCTicketScope(ISCTicket.ISCTicketScope.newBuilder().setScopeId(3)).build());
		}
		ISCTicket read = ((AgentResource.ISCTicketURI) AgentResource.getISCTicketURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", "fedcba9876543210fedcba9876543210").addSubResource(AgentResource.RESOURCE.ISCTICKETSCOPE.table())).GET(); //No I18N
		assertEquals(2, read.getISCTicketScopeCount());
		assertEquals(3, read.getISCTicketScope(1).getScopeId());
		assertFalse(ProtoUtil.isISCTicketThresholdLimitExceeded("40", 41L, Arrays.asList(2, 3), true)); //No I18N
	}

	/**
	 * A write and the writes of its handlers are one transaction: a user posted with an email
	 * that its handler refuses leaves no user behind. Inside a transaction of the caller, the
	 * failed write alone is undone and the caller's earlier write is kept.
	 */
	@Test
	public void aWriteThatAHandlerRefusesIsUndoneWhole() throws Exception
	{
		User refused = User.newBuilder().setZuid("61").setUserStatus(1).setFirstName("Ray").addUserEmail(UserEmail.newBuilder().setEmailId("not an email")).build(); //No I18N
		try
		{
			Accounts.getUserURI("40").addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(refused); //No I18N
			fail();
		}
		catch(ResourceException e)
		{
			assertNull(Accounts.getUserURI("40", "61").GET()); //No I18N
		}

		AccountsTransactionManager.beginNewTransaction();
		try
		{
			Accounts.getUserEmailURI("40", "41").POST(UserEmail.newBuilder().setEmailId("kept@example.com").build()); //No I18N
			try
			{
				Accounts.getUserURI("40").addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(refused); //No I18N
				fail();
			}
			catch(ResourceException e)
			{
				assertNull(Accounts.getUserURI("40", "61").GET()); //No I18N
			}
			AccountsTransactionManager.commitTransaction();
		}
		finally
		{
			AccountsTransactionManager.rollbackTransaction();
		}
		assertNotNull(Accounts.getUserEmailURI("40", "41", "kept@example.com").GET()); //No I18N
		assertNull(Accounts.getUserURI("40", "61").GET()); //No I18N
	}

	/**
	 * A table keeps keys to the rows of its parents, along which a select joins tables: the ticket
	 * cleanup joins each ticket to its own user and account, and deletes the expired tickets of
	 * each user alone.
	 */
	@Test
	public void ticketCleanupJoinsEachTicketToItsUser() throws Exception
	{
		long expired = 1000L;
		Accounts.getAuthTokenURI("12", "8").POST(AuthToken.newBuilder().setTokenType("ticket").setCreatedTime(expired).build()); //No I18N
		Accounts.getAuthTokenURI("12", "8").POST(AuthToken.newBuilder().setTokenType("ticket").build()); //No I18N
		Accounts.getAuthTokenURI("12", "9").POST(AuthToken.newBuilder().setTokenType("ticket").setCreatedTime(expired).build()); //No I18N

		TicketCleanerJob.clearIAM3Tickets(System.currentTimeMillis() - 60000L);

		AuthToken[] left = Accounts.getAuthTokenURI("12", "8").GETS(); //No I18N
		assertEquals(1, left.length);
		assertTrue(left[0].getCreatedTime() > expired);
		assertNull(Accounts.getAuthTokenURI("12", "9").GETS()); //No I18N
	}

	/**
	 * The cleanup of sign-in sessions takes a user's session past its validity, read with the
	 * session's optional token pair details, with the session's tokens, and leaves the user's
	 * valid one with its own.
	 */
	@Test
	public void expiredSessionsAreCleaned() throws Exception
	{
		Accounts.getSecretKeyURI("system").POST(SecretKey.newBuilder().setKeyLabel("iamsecret").setKeyAlgorithm("AES").setKeyLength(128).build()); //No I18N
		Accounts.getUserAllDomainsTokenURI("50", "51").POST(UserAllDomainsToken.newBuilder().setToken("expired51").setCreatedTime(1000L).setValidityPeriod(2000L).build()); //No I18N
		Accounts.getUserAllDomainsTokenURI("50", "51").POST(UserAllDomainsToken.newBuilder().setToken("valid51").setCreatedTime(System.currentTimeMillis()).setValidityPeriod(System.currentTimeMillis() + 60000L).build()); //No I18N
		for (UserAllDomainsToken session : Accounts.getUserAllDomainsTokenURI("50", "51").GETS()) //No I18N
		{
			Accounts.getTokenPairAuthTokenURI("50", "51", session.getToken()).addAttribute("use.existing.tokenpair.token", "true").POST(TokenPairAuthToken.newBuilder().setAuthToken("tp." + session.getCreatedTime()).setType(1).setCreatedTime(1000L).build()); //No I18N
		}

		TokenPairCleanerJob.clearTokenPairTokens(System.currentTimeMillis());

		UserAllDomainsToken[] left = Accounts.getUserAllDomainsTokenURI("50", "51").GETS(); //No I18N
		assertEquals(1, left.length);
		assertTrue(left[0].getValidityPeriod() > System.currentTimeMillis());
		TokenPairAuthToken[] tokens = Accounts.getTokenPairAuthTokenURI("50", "51", "_@DOUBLE_SLASH@").GETS(); //No I18N
		assertEquals(1, tokens.length);
		assertEquals("tp." + left[0].getCreatedTime(), tokens[0].getAuthToken()); //No I18N
	}

	/**
	 * The sign-in locations are each user's own: the cleanup of suspicious locations joins each
	 * location and user agent to its user, and takes the expired agent and the location it leaves
	 * empty, while another user's location of the same name stays.
	 */
	@Test
	public void suspiciousLocationCleanupJoinsEachLocationToItsUser() throws Exception
	{
		Accounts.getUserSigninLocationURI("12", "8").POST(UserSigninLocation.newBuilder().setLocation("Chennai").addUserSigninUserAgent(UserSigninLocation.UserSigninUserAgent.newBuilder().setUserAgentId(801L).setDevice("Mac").setLastAccessedTime(1000L)).build()); //No I18N
		Accounts.getUserSigninLocationURI("12", "9").POST(UserSigninLocation.newBuilder().setLocation("Chennai").addUserSigninUserAgent(UserSigninLocation.UserSigninUserAgent.newBuilder().setUserAgentId(901L).setDevice("Mac").setLastAccessedTime(System.currentTimeMillis())).build()); //No I18N

		new SuspiciousLocationCleaner().execute(1L);

		assertNull(Accounts.getUserSigninLocationURI("12", "8", "Chennai").GET()); //No I18N
		assertNull(Accounts.getUserSigninUserAgentURI("12", "8", "Chennai").GETS()); //No I18N
		assertNotNull(Accounts.getUserSigninLocationURI("12", "9", "Chennai").GET()); //No I18N
		assertEquals(901L, Accounts.getUserSigninUserAgentURI("12", "9", "Chennai").GETS()[0].getUserAgentId()); //No I18N
	}

	/**
	 * Each row has an id of its own that the rows under it carry: the cleanup of old accounts
	 * joins each account to its users on it, and deletes the account that has none, with its
	 * rows, while an account of the same age with a user stays.
	 */
	@Test
	public void orphanAccountsAreCleanedByTheirUsersIds() throws Exception
	{
		for (String zaid : new String[] {"70", "72"}) //No I18N
		{
			Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.newBuilder().setZaid(zaid).setAccountName("old" + zaid).setAccountType("ORG").setIsEnabled(true).setCreatedTime(1000L).setModifiedTime(1000L).build()); //No I18N
		}
		Accounts.getUserURI("70").addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(User.newBuilder().setZuid("71").setUserStatus(1).build()); //No I18N
		Accounts.getDomainURI("72").POST(Domain.newBuilder().setDomain("orphan.example").build()); //No I18N

		new DBJunkDataCleaner().execute(1L);

		assertNull(Accounts.getAccountURI("72").GET()); //No I18N
		assertNull(Accounts.getDomainURI("72").GETS()); //No I18N
		assertNotNull(Accounts.getUserURI("70", "71").GET()); //No I18N
	}

	/**
	 * A federated sign-in finds the user of a stored open id and of an email by their Parent's
	 * zuid, which the row shares with its own zuid column (jobs 25, 28): the IdP's new uid of an
	 * email already linked to it moves to that user.
	 */
	@Test
	public void openIdAndEmailNameTheirUserInTheirParent() throws Exception
	{
		// Google sign-in is on in this deployment's configuration.
		Path conf = Files.createTempDirectory("conf"); //No I18N
		Files.write(conf.resolve(AccountsConfiguration.CONFIGURATION_FILE), "google.commonfs.enable=true\n".getBytes(StandardCharsets.UTF_8)); //No I18N
		String confDir = System.setProperty("conf.dir", conf.toString()); //No I18N
		AccountsConfiguration.clearConfiguration();
		try
		{
			Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.newBuilder().setZaid("90").setAccountName("gina").setAccountType("PERSONAL").setIsEnabled(true).build()); //No I18N
			Accounts.getUserURI("90").addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(User.newBuilder().setZuid("91").setUserStatus(1).build()); //No I18N
			Accounts.getUserEmailURI("90", "91").POST(UserEmail.newBuilder().setEmailId("fed@example.com").setIsPrimary(true).setIsVerified(true).build()); //No I18N
			OpenIDUtil.addOpenId("90", "91", "fed@example.com", "Google-77", AccountsConstants.IdentityProvider.GOOGLE.dbValue(), null); //No I18N
			assertEquals("91", OpenIDUtil.getOpenId("Google-77").getParent().getZuid()); //No I18N
			Map<String, String> idp = new HashMap<String, String>();
			idp.put("email", "fed@example.com"); //No I18N
			idp.put("uid", "Google-78"); //No I18N
			assertEquals("91", OpenIDUtil.handleOpenIdMigration(idp, AccountsConstants.IdentityProvider.GOOGLE).getZuid()); //No I18N
			assertEquals("91", OpenIDUtil.getOpenId("Google-78").getParent().getZuid()); //No I18N
			assertNull(OpenIDUtil.getOpenId("Google-77")); //No I18N
		}
		finally
		{
			if (confDir == null)
			{
				System.clearProperty("conf.dir"); //No I18N
			}
			else
			{
				System.setProperty("conf.dir", confDir); //No I18N
			}
			AccountsConfiguration.clearConfiguration();
		}
	}

	/**
	 * Adding a row whose id the user already has fails as a duplicate (Z102), and the URI's
	 * representation carries that failure; updating a row that is not there fails with A102; a
	 * criteria on a column of a table that is neither the row's, a child's nor an ancestor's fails.
	 */
	@Test
	public void duplicateAndMissingRowsFail() throws Exception
	{
		Accounts.getUserEmailURI("40", "41").POST(UserEmail.newBuilder().setEmailId("d@example.com").build()); //No I18N
		Accounts.UserEmailURI uri = Accounts.getUserEmailURI("40", "41"); //No I18N
		try
		{
			uri.POST(UserEmail.newBuilder().setEmailId("d@example.com").build()); //No I18N
			fail();
		}
		catch(ResourceException e)
		{
			assertEquals(ResourceException.ResourceErrorCode.Z102, e.getErrorCodeObj());
			assertEquals("Z102", uri.getRepresentation().getPBROrBuilder().getErrorCode()); //No I18N
			assertEquals(400, uri.getRepresentation().getPBROrBuilder().getHttpResponseCode());
		}
		try
		{
			Accounts.getUserEmailURI("40", "41", "none@example.com").PUT(UserEmail.newBuilder().setIsVerified(true).build()); //No I18N
			fail();
		}
		catch(ResourceException e)
		{
			assertEquals(ResourceException.ResourceErrorCode.A102, e.getErrorCodeObj());
		}
		try
		{
			Accounts.getUserEmailURI("40", "41").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.DOMAIN.DOMAIN, "x")).build().GETS(); //No I18N
			fail();
		}
		catch(ResourceException e)
		{
			assertEquals(ResourceException.ResourceErrorCode.INPUT_ERROR_102, e.getErrorCodeObj());
		}
	}

	/**
	 * A criteria read with a parent's sub-resources selects the children whose columns it names,
	 * with the parent's own columns that it names too; one on the parent's columns alone leaves
	 * them all.
	 */
	@Test
	public void aCriteriaSelectsTheSubResourcesWhoseColumnsItNames() throws Exception
	{
		Accounts.AccountURI uri = Accounts.getAccountURI("12").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNT.IS_ENABLED, true)).build(); //No I18N
		assertEquals(2, ((Account) uri.addSubResource(Accounts.RESOURCE.USER.table()).GET()).getUserCount());
		uri = Accounts.getAccountURI("12").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID, "9").or(new Criteria(Accounts.RESOURCE.ACCOUNT.IS_ENABLED, false))).build(); //No I18N
		Account account = (Account) uri.addSubResource(Accounts.RESOURCE.USER.table()).GET();
		assertEquals(1, account.getUserCount());
		assertEquals("9", account.getUser(0).getZuid()); //No I18N
	}

	/**
	 * A paged loop: before the first page hasNext() says rows may follow and next() gives the first
	 * page; after a GETS, next() gives the page after it; a page that is not full ends the loop.
	 */
	@Test
	public void pagedLoopsReadEveryPage() throws Exception
	{
		for (String email : new String[] {"p1@example.com", "p2@example.com", "p3@example.com"}) //No I18N
		{
			Accounts.getUserEmailURI("80", "81").POST(UserEmail.newBuilder().setEmailId(email).build()); //No I18N
		}
		Accounts.UserEmailURI uri = Accounts.getUserEmailURI("80", "81").getQueryString().setLimit(0, 2).build(); //No I18N
		int pages = 0;
		int rows = 0;
		while (uri.hasNext())
		{
			rows += uri.next().length;
			pages++;
		}
		assertEquals(2, pages);
		assertEquals(3, rows);

		uri = Accounts.getUserEmailURI("80", "81").getQueryString().setLimit(0, 2).build(); //No I18N
		assertEquals(2, uri.GETS().length);
		assertTrue(uri.hasNext());
		assertEquals(1, uri.next().length);
		assertFalse(uri.hasNext());
	}

	/**
	 * Rows posted under a parent named by any id ("_@DOUBLE_SLASH@"), as the older authenticator
	 * sync posts its keys after writing the user's default group, go under the parent row that
	 * the rest of the path names, and the group lists them as its sub-resource.
	 */
	@Test
	public void rowsPostedUnderAnyParentGoUnderTheParentThere() throws Exception
	{
		Accounts.getUserTPSecretGroupURI("12", "9", "100001").POSTONPUT(UserTPSecretGroup.newBuilder().setGroupId("100001").setGroupName("MY ACCOUNTS").build()); //No I18N
		Accounts.getUserThirdPartySecretKeysURI("12", "9", "_@DOUBLE_SLASH@").POST(new UserThirdPartySecretKeys[] { //No I18N
				UserThirdPartySecretKeys.newBuilder().setAppId("1").setLabel("a").setAppSecret("s1").setNextId("-1").build(), //No I18N
				UserThirdPartySecretKeys.newBuilder().setAppId("2").setLabel("b").setAppSecret("s2").setNextId("1").build()}); //No I18N
		assertEquals(2, Accounts.getUserThirdPartySecretKeysURI("12", "9", "100001").GETS().length); //No I18N
		assertEquals(2, ((UserTPSecretGroup) Accounts.getUserTPSecretGroupURI("12", "9").addSubResource(Accounts.RESOURCE.USERTHIRDPARTYSECRETKEYS.table()).GETS()[0]).getUserThirdPartySecretKeysCount()); //No I18N
	}

	/**
	 * An auto perma-link column (X_APL) that a write leaves unset is filled from its column X as
	 * the readers compute it (job 88), on a POST and on a PUT that changes X; one that the write
	 * gives is kept.
	 */
	@Test
	public void autoPermaLinksFollowTheirColumns() throws Exception
	{
		Accounts.getLocationURI("12").POST(Location.newBuilder().setLocationName("Head Office").build()); //No I18N
		String apl = AccountsUtil.computeAutoPermaLink("Head Office"); //No I18N
		assertEquals("Head Office", Accounts.getLocationURI("12", apl).GET().getLocationName()); //No I18N
		Accounts.getLocationURI("12", apl).PUT(Location.newBuilder().setLocationName("Branch").build()); //No I18N
		assertNull(Accounts.getLocationURI("12", apl).GET()); //No I18N
		assertEquals("Branch", Accounts.getLocationURI("12", AccountsUtil.computeAutoPermaLink("Branch")).GET().getLocationName()); //No I18N
		Accounts.getLocationURI("12").POST(Location.newBuilder().setLocationName("Depot").setLocationNameApl("depot").build()); //No I18N
		assertEquals("Depot", Accounts.getLocationURI("12", "depot").GET().getLocationName()); //No I18N
	}

	/**
	 * A query's rows as the sequence generators and audit readers take them: by column name from
	 * the first row, and one column's values over all rows.
	 */
	@Test
	public void resultTableGivesRowsByColumn() throws Exception
	{
		try(Connection con = RelationalAPI.getInstance().getConnection(); Statement st = con.createStatement())
		{
			st.execute("CREATE TABLE RTHSeq (SEQNAME VARCHAR(50), CURRENTBATCHEND BIGINT)"); //No I18N
			st.execute("INSERT INTO RTHSeq VALUES ('a', 10), ('b', 20)"); //No I18N
			ResultTableHandler rt = RelationalAPI.getInstance().executeQuery(ResultTableHandler.class, "SELECT * FROM RTHSeq WHERE SEQNAME = ?", con, "b"); //No I18N
			assertEquals(20L, rt.getMap().get("CURRENTBATCHEND")); //No I18N
			ResultTableHandler all = RelationalAPI.getInstance().executeQuery(ResultTableHandler.class, "SELECT * FROM RTHSeq ORDER BY SEQNAME", con); //No I18N
			assertEquals(Arrays.asList("a", "b"), all.getValues("RTHSeq", "seqname")); //No I18N
			assertTrue(RelationalAPI.getInstance().executeQuery(ResultTableHandler.class, "SELECT * FROM RTHSeq WHERE SEQNAME = ?", con, "c").isEmpty()); //No I18N
		}
	}
}
