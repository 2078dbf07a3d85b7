package com.zoho.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zoho.resource.util.RESTConstants;
import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.User;
import com.zoho.accounts.AccountsProto.Account.User.UserEmail;

/**
 * A URI names a resource by its path of types and ids, and its query string (criteria, limit,
 * sub-resources) survives the text form that URI subclasses rebuild it from.
 */
public class URITest {

	/** The server's APIs, which the writes of a user's email call, and the accounts and users that the emails belong to. */
	@BeforeClass
	public static void start() throws Exception {
		Main.confPath = new java.io.File("conf").getAbsolutePath(); //No I18N
		Main.main();
		com.zoho.accounts.internal.util.Util.initAccountsConf();
		for (String zaid : new String[] {"70", "72", "74"}) { //No I18N
			Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.newBuilder().setZaid(zaid).setAccountName("acme" + zaid).setAccountType("ORG").setIsEnabled(true).build()); //No I18N
		}
		Accounts.getUserURI("72").addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(User.newBuilder().setZuid("73").setUserStatus(1).build()); //No I18N
		Accounts.getUserURI("74").addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(User.newBuilder().setZuid("75").setUserStatus(1).build()); //No I18N
	}

	enum USEREMAIL {
		ZUID,
		EMAIL_ID,
		IS_PRIMARY
	}

	@Test
	public void pathNamesResourceAndParents() {
		URI uri = new URI("accounts", URI.combine('/', new Object[]{"Account", 1, "User", 2, "UserEmail"})); //No I18N
		assertEquals("Account/1/User/2/UserEmail", uri.getUniqueResourceName()); //No I18N
		assertEquals("UserEmail", uri.getResourceType()); //No I18N
		assertNull(uri.getResourceInstance());
		assertEquals("2", uri.getParentResourceInstance()); //No I18N
		assertEquals("1", uri.getIdentifier("account")); //No I18N
		assertEquals("Account", uri.getRootResource()); //No I18N

		URI row = new URI("accounts", URI.combine('/', "Account", 1, "User", 2, "UserEmail", "a@b.c")); //No I18N
		assertEquals("UserEmail", row.getResourceType()); //No I18N
		assertEquals("a@b.c", row.getResourceInstance()); //No I18N
	}

	@Test
	public void queryStringSurvivesItsTextForm() throws Exception {
		URI uri = new URI("accounts", "Account/1/User/2/UserEmail"); //No I18N
		Criteria criteria = new Criteria(USEREMAIL.IS_PRIMARY, true)
				.and(USEREMAIL.EMAIL_ID, Criteria.Comparator.IN, new Object[]{"a@b.c", "x&y(z)"}) //No I18N
				.or(new Criteria(USEREMAIL.ZUID, Criteria.Comparator.GREATER_THAN, 5L));
		uri.getQueryString().setCriteria(criteria).setLimit(10, 5).addSubResource("UserMobile").build(); //No I18N

		URI copy = URI.getInstance(uri.getRESTContext(), null, uri.toString());
		assertEquals(uri.getUniqueResourceName(), copy.getUniqueResourceName());
		assertEquals("accounts", copy.getServiceName()); //No I18N
		QueryString qs = copy.getQueryString();
		assertEquals(10, qs.getStartIndex());
		assertEquals(5, qs.getNoOfResults());
		assertEquals("UserMobile", qs.getSubResources().get(0)); //No I18N

		Criteria c = qs.getCriteria();
		assertEquals("useremail", c.getColumn().getTableName()); //No I18N
		assertEquals("IS_PRIMARY", c.getColumn().getColumnName()); //No I18N
		assertEquals(Boolean.TRUE, c.getValue());
		assertTrue(c.hasAND() && c.hasOR());
		assertEquals(Criteria.Comparator.IN, c.getANDs().get(0).getComparator());
		assertEquals("x&y(z)", c.getANDs().get(0).getValues().get(1)); //No I18N
		assertEquals(5L, c.getORs().get(0).getValue());
		assertEquals(criteria.toString(), c.toString());
	}

	/**
	 * The sign-in lookup: the user of an account that holds an email (the joined path
	 * User.UserEmail), fetched with only that email as its sub-resource.
	 */
	@Test
	public void userByJoinedEmailWithSubResource() throws Exception {
		Accounts.getUserURI("70").addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(User.newBuilder().setZuid("71").setFirstName("Ann").setUserStatus(1).build()); //No I18N
		Accounts.getUserEmailURI("70", "71").POST(UserEmail.newBuilder().setEmailId("ann@example.com").setIsPrimary(true).build()); //No I18N
		Accounts.getUserEmailURI("70", "71").POST(UserEmail.newBuilder().setEmailId("ann2@example.com").build()); //No I18N

		User user = Accounts.setPath(Accounts.RESOURCE.ACCOUNT.table(), "70", Accounts.RESOURCE.USER.table() + "." + Accounts.RESOURCE.USEREMAIL.table(), "ann2@example.com") //No I18N
				.addSubResource(Accounts.RESOURCE.USEREMAIL.table(), new Criteria(Accounts.RESOURCE.USEREMAIL.EMAIL_ID, "ann2@example.com")).GET(); //No I18N
		assertEquals("Ann", user.getFirstName()); //No I18N
		assertEquals(1, user.getUserEmailCount());
		assertEquals("ann2@example.com", user.getUserEmail(0).getEmailId()); //No I18N
		assertNull(Accounts.setPath(Accounts.RESOURCE.ACCOUNT.table(), "70", Accounts.RESOURCE.USER.table() + "." + Accounts.RESOURCE.USEREMAIL.table(), "none@example.com").GET()); //No I18N
	}

	/**
	 * Rows added at once are all added; DELETE tells whether it deleted a row.
	 */
	@Test
	public void postManyAndDeleteTellsWhetherDeleted() throws Exception {
		URI uri = Accounts.getUserEmailURI("72", "73").POST(new UserEmail[] {UserEmail.newBuilder().setEmailId("p@example.com").build(), UserEmail.newBuilder().setEmailId("q@example.com").build()}); //No I18N
		assertEquals(2, uri.getAddedMessages().size());
		assertEquals(2, Accounts.getUserEmailURI("72", "73").COUNT()); //No I18N
		assertTrue(Accounts.getUserEmailURI("72", "73", "p@example.com").DELETE()); //No I18N
		assertFalse(Accounts.getUserEmailURI("72", "73", "p@example.com").DELETE()); //No I18N
	}

	/**
	 * The service's REST handler runs before each request: a request that it refuses fails with
	 * A103 and leaves the rows as they are.
	 */
	@Test
	public void restHandlerRefusesRequests() throws Exception {
		Accounts.getUserEmailURI("74", "75").POST(UserEmail.newBuilder().setEmailId("h@example.com").build()); //No I18N
		RESTProperties rp = RESTProperties.getInstance("accounts"); //No I18N
		rp.setRESTHandler(new RESTHandler() {
			public boolean init() {
				return true;
			}

			public boolean isAllowed(URI uri, Transferer.Method method) {
				return method != Transferer.Method.DELETE;
			}

			public String setResourceSpaceAndGetRootResource(URI uri, Transferer.Method operation) {
				return uri.getIdentifier(uri.getRootResource());
			}

			public URI canonicalize(String rootResourceValue, URI uri, Transferer.Method method) {
				return uri;
			}

			public String getResourceSpace(URI uri) {
				return null;
			}

			public void setSkeletonURIForIntrumentationRequest() {
			}

			public void blockCUDForMigratingPortal(URI uri, Transferer.Method httpMethod) {
			}
		});
		try {
			Accounts.getUserEmailURI("74", "75", "h@example.com").DELETE(); //No I18N
			fail();
		} catch (ResourceException e) {
			assertEquals(ResourceException.ResourceErrorCode.A103, e.getErrorCodeObj());
		} finally {
			rp.setRESTHandler(null);
		}
		assertEquals(1, Accounts.getUserEmailURI("74", "75").COUNT()); //No I18N
	}

	/**
	 * Through the accounts REST handler, a GET of a joined URI whose row is missing reads
	 * nothing: a user looked up by an OpenID that no user holds is none (job 35).
	 */
	@Test
	public void restHandlerReadsNoRowForAMissingJoinedRow() throws Exception {
		RESTProperties rp = RESTProperties.getInstance("accounts"); //No I18N
		rp.initRESTHandler();
		try {
			assertNull(com.zoho.accounts.internal.AuthenticationUtil.getOpenIdUser("72", "no-such-openid")); //No I18N
		} finally {
			rp.setRESTHandler(null);
		}
	}

	/**
	 * A password's bcrypt hash matches the password alone.
	 */
	@Test
	public void bCryptHashMatchesItsPassword() {
		CodecUtil.setBCryptLogRounds(4);
		String hash = CodecUtil.bCrypt("secret-1"); //No I18N
		assertTrue(CodecUtil.bCrypt("secret-1", hash)); //No I18N
		assertFalse(CodecUtil.bCrypt("secret-2", hash)); //No I18N
		assertFalse(CodecUtil.bCrypt("secret-1", "not a hash")); //No I18N
	}
}
