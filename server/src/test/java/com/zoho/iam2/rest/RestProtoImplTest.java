package com.zoho.iam2.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.iam.GroupAPI;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.IAMPDU;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.OrgAPI;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAPI;
import com.adventnet.iam.XMLData;
import com.adventnet.iam.internal.Invoker;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Main;
import com.zoho.resource.util.RESTConstants;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto.App;
import com.zoho.accounts.cache.IAMCacheFactory;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.cache.LocalRedisCacheHandler;
import com.zoho.iam.cache.CacheHandler;

/**
 * The server APIs, as Main sets them up from the beans of zoholite.properties and IAMProxy and
 * Util hand them out, over the store (the embedded database) and the cache (the Redis server on
 * this machine). The rows that the jobs start from are written to the store here, with their ids.
 */
public class RestProtoImplTest {

	private static CacheHandler previous;
	private static String confDir;

	@BeforeClass
	public static void startServerAPIs() throws Exception {
		File conf = Files.createTempDirectory("conf").toFile(); //No I18N
		Files.write(new File(conf, AccountsConfiguration.CONFIGURATION_FILE).toPath(), "iam2.memcache=true\n".getBytes()); //No I18N
		confDir = System.setProperty("conf.dir", conf.getPath()); //No I18N
		AccountsConfiguration.clearConfiguration();
		previous = IAMCacheFactory.getCacheHandler();
		IAMCacheFactory.setCacheHandler(new LocalRedisCacheHandler(13));
		IAMCacheFactory.clearCache(MemCacheConstants.USER.getPoolName());
		Main.confPath = new File("conf").getAbsolutePath(); //No I18N
		com.zoho.accounts.SystemResource.getUniqueIdURI().POST(com.zoho.accounts.SystemResourceProto.UniqueId.newBuilder().setName("defaultlong").setBatchSize(50).setReservedUpto(3000000000L).setCurrentRangeMaxValue(Long.MAX_VALUE).build()); //No I18N
		com.zoho.accounts.SystemResource.getUniqueIdURI().POST(com.zoho.accounts.SystemResourceProto.UniqueId.newBuilder().setName("CLIENTZID").setBatchSize(50).setReservedUpto(2000000000L).setCurrentRangeMaxValue(Long.MAX_VALUE).build()); //No I18N
		com.zoho.accounts.SystemResource.getUniqueIdURI().POST(com.zoho.accounts.SystemResourceProto.UniqueId.newBuilder().setName("ZID").setBatchSize(50).setReservedUpto(4000000000L).setCurrentRangeMaxValue(Long.MAX_VALUE).build()); //No I18N
		AppResource.getAppURI().POST(App.newBuilder().setAppId("8501").setAppName("OpsDesk").build()); //No I18N
		Main.main();
		com.zoho.accounts.internal.util.Util.initAccountsConf();
		ServiceAPIRestProtoImpl.reinitServiceCache();

		RestProtoUtil.POST(Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true"), Account.newBuilder().setZaid("8001").setAccountName("acme").setAccountType("ORG").setIsEnabled(true).build()); //No I18N
		addUser("8101", "Cara", "cara@example.com"); //No I18N
		addUser("8102", "Dan", "dan@example.com"); //No I18N
		addUser("8103", "Eve", "eve@example.com"); //No I18N
	}

	private static void addUser(String zuid, String firstName, String emailId) throws Exception {
		RestProtoUtil.POST(Accounts.getUserURI("8001").addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true"), Account.User.newBuilder().setZuid(zuid).setFirstName(firstName).setUserStatus(1).addUserEmail(Account.User.UserEmail.newBuilder().setEmailId(emailId).setIsPrimary(true).setIsVerified(true)).build()); //No I18N
	}

	@AfterClass
	public static void restore() {
		IAMCacheFactory.clearCache(MemCacheConstants.USER.getPoolName());
		IAMCacheFactory.setCacheHandler(previous);
		if (confDir == null) {
			System.clearProperty("conf.dir"); //No I18N
		} else {
			System.setProperty("conf.dir", confDir); //No I18N
		}
		AccountsConfiguration.clearConfiguration();
	}

	/**
	 * A captcha is verified once by its text (as the image shows it): its row gets its created
	 * time, within whose validity it verifies.
	 */
	@Test
	public void aCaptchaIsVerifiedOnceByItsText() throws Exception {
		String digest = Util.AUTHAPI.generateCAPTCHA();
		String text = Util.AUTHAPI.getCaptcha(digest);
		assertFalse(Util.AUTHAPI.verifyCAPTCHA(Util.AUTHAPI.generateCAPTCHA(), text + "x")); //No I18N
		assertTrue(Util.AUTHAPI.verifyCAPTCHA(digest, text));
		assertFalse(Util.AUTHAPI.verifyCAPTCHA(digest, text));
	}

	@Test
	public void aUserIsReadByIdAndByEmailFromTheStoreThenFromTheCache() throws Exception {
		MemCacheUtil.getCache(MemCacheConstants.USER).remove(MemCacheConstants.getUserZUIDKey("8103")); //No I18N
		UserAPI api = IAMProxy.getInstance().getUserAPI();
		User user = api.getUser(8103L);
		assertEquals("Eve", user.getFirstName()); //No I18N
		assertEquals(XMLData.DataSource.SERVER, user.getDataSource());
		assertEquals(XMLData.DataSource.CACHE, api.getUser(8103L).getDataSource());
		assertEquals("8103", api.getUser("eve@example.com").getZuid()); //No I18N
		assertEquals(XMLData.DataSource.CACHE, api.getUser("eve@example.com").getDataSource()); //No I18N
	}

	@Test
	public void anOrgAndItsUsersAreRead() throws Exception {
		OrgAPI api = IAMProxy.getInstance().getOrgAPI();
		assertEquals("acme", api.getOrg(8001L).getOrgName()); //No I18N
		assertEquals(3, api.getOrgUsers(8001L, 0, 10).size());
	}

	@Test
	public void usersAreReadTogether() throws Exception {
		Map<String, User> users = IAMProxy.getInstance().getBulkUserAPI().getUsers(new HashSet<>(Arrays.asList("8101", "8102"))); //No I18N
		assertEquals("Dan", users.get("8102").getFirstName()); //No I18N
		assertEquals(2, IAMProxy.getInstance().getBulkUserAPI().getUsers(new HashSet<>(Arrays.asList("8101", "8102"))).size()); //No I18N
	}

	/** A service asking for one user of a larger org, by id or by email, gets that user alone (job 126). */
	@Test
	public void oneUserOfALargerOrgIsReadAlone() throws Exception {
		UserAPI api = IAMProxy.getInstance().getUserAPI();
		MemCacheUtil.getCache(MemCacheConstants.USER).remove(MemCacheConstants.getUserZUIDKey("8102")); //No I18N
		List<User> users = api.getUsers(new Long[] {8102L});
		assertEquals(1, users.size());
		assertEquals("Dan", users.get(0).getFirstName()); //No I18N
		MemCacheUtil.getCache(MemCacheConstants.USER).remove(MemCacheConstants.getUserZUIDKey("8102")); //No I18N
		assertEquals("8102", api.getUsers(new String[] {"dan@example.com"}).get(0).getZuid()); //No I18N
	}

	/**
	 * A partner's user adds a user of a verified domain to the partner's child org: the user is
	 * that org's (job 105).
	 */
	@Test
	public void aChildOrgUserOfAVerifiedDomainJoinsTheChildOrg() throws Exception {
		RestProtoUtil.POST(Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true"), Account.newBuilder().setZaid("8002").setAccountName("kid").setAccountType("ORG").setIsEnabled(true).setParentZaid("8001").addUser(Account.User.newBuilder().setZuid("8104").setFirstName("Kim").setUserStatus(1).addUserEmail(Account.User.UserEmail.newBuilder().setEmailId("kim@kid.example").setIsPrimary(true).setIsVerified(true))).build()); //No I18N
		RestProtoUtil.POST(Accounts.getDomainURI("8002"), Account.Domain.newBuilder().setDomain("kid.example").setIsVerified(true).setIsPrimary(0).build()); //No I18N
		// The child org's path of the shipped resources.yml, as ICRESTManager parses it.
		File yml = File.createTempFile("resources", ".yml"); //No I18N
		yml.deleteOnExit();
		Files.write(yml.toPath(), "apis:\n  - path: /webclient/v1\n    resources:\n      childorg:\n        resources:\n          childorguser:\n            handler: com.zoho.accounts.webclient.handlers.childorg.ChildOrgUserResource\n".getBytes()); //No I18N
		com.zoho.iam.rest.ICRESTConfiguration.initRESTConfig(yml.getPath());
		Map<String, Object> attributes = new HashMap<String, Object>();
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletRequest.class}, (proxy, m, args) -> {
			switch (m.getName()) {
			case "getRequestURI": return "/webclient/v1/childorg/8002/childorguser"; //No I18N
			case "getContextPath": return ""; //No I18N
			case "getMethod": return "POST"; //No I18N
			case "getAttribute": return attributes.get(args[0]); //No I18N
			case "setAttribute": attributes.put((String) args[0], args[1]); return null; //No I18N
			default: return null;
			}
		});
		com.adventnet.iam.IAMUtil.setCurrentUser(Util.USERAPI.getUser(8101L));
		try {
			new com.zoho.accounts.webclient.handlers.childorg.ChildOrgUserResource().create(com.zoho.iam.rest.ICRESTManager.getRestURI(request), new com.zoho.iam.rest.representation.DefaultResourceObject(new JSONObject().put("emailIds", new org.json.JSONArray().put("nia@kid.example")))); //No I18N
		} finally {
			com.adventnet.iam.IAMUtil.setCurrentUser((User) null);
		}
		assertEquals("8002", com.zoho.accounts.AgentResource.getEmailURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", "nia@kid.example").GET().getParent().getZaid()); //No I18N
	}

	@Test
	public void aGroupsMembersAreReadFromTheStoreThenFromTheCache() throws Exception {
		RestProtoUtil.POST(Accounts.getGroupURI("8001").addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true"), Account.Group.newBuilder().setZgid("8401").setGroupName("ops").setGroupType(AccountsConstants.GroupType.IAM.getType()).setIsActive(1).build()); //No I18N
		for (String zuid : new String[]{"8101", "8102"}) { //No I18N
			RestProtoUtil.POST(Accounts.getGroupMemberURI("8001", "8401"), Account.Group.GroupMember.newBuilder().setZuid(zuid).setIsActive(1).setType(1).setIsModerator(0).build()); //No I18N
		}

		GroupAPI api = IAMProxy.getInstance().getGroupAPI();
		assertEquals(2, api.getGroupMembers(8401L, 0, 10).size());
		List<GroupMember> cached = api.getGroupMembers(8401L, 0, 10);
		assertEquals(XMLData.DataSource.CACHE, cached.get(0).getDataSource());
		assertEquals("8102", cached.get(1).getZuid()); //No I18N
	}

	@Test
	public void aUnifiedGroupInvitationIsConfirmed() throws Exception {
		RestProtoUtil.POST(Accounts.getUnifiedGroupURI("8001").addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true"), Account.UnifiedGroup.newBuilder().setZgid(8301).setGroupName("team").setGroupType(AccountsConstants.UnifiedGroupType.IAMGROUP.getValue()).setSourceService(8501).setGroupStatus(1).setSmartGroupType(AccountsConstants.UnifiedSmartGroup.DISABLED.getSmartGroupStatus()).setSuperAdminZuid("8101").build()); //No I18N
		String zgrid = String.valueOf(Util.unifiedGroupAPI.getGroupRealm("8301", "DEFAULTREALM").getZGRID()); //No I18N
		assertNotNull("the super admin is a member of the new group's default realm", RestProtoUtil.GET(Accounts.getUnifiedGroupMemberURI("8001", "8301", zgrid, "8101"))); //No I18N
		RestProtoUtil.POST(Accounts.getUnifiedGroupPrivateInvitationURI("8001", "8301"), Account.UnifiedGroup.UnifiedGroupPrivateInvitation.newBuilder().setInviteEmailId("dan@example.com").setAddedBy("8101").setRole("MEMBER").build()); //No I18N

		assertTrue(Util.unifiedGroupAPI.confirmGroupMembership("8301", "MEMBER", "dan@example.com", "8101")); //No I18N
		Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember member = (Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember) RestProtoUtil.GET(Accounts.getUnifiedGroupMemberURI("8001", "8301", zgrid, "8102")); //No I18N
		assertEquals(4, member.getMemberRole());
		Account.UnifiedGroup.UnifiedGroupPrivateInvitation invitation = (Account.UnifiedGroup.UnifiedGroupPrivateInvitation) RestProtoUtil.GET(Accounts.getUnifiedGroupPrivateInvitationURI("8001", "8301", "dan@example.com")); //No I18N
		assertEquals(AccountsConstants.UnifiedGroupInvitationStatus.ACCEPTED.getValue(), invitation.getInviteStatus());
		assertEquals(8102L, invitation.getInviteZuid());
	}

	/**
	 * A service's inter-server public key is its own: a service with no key of its own gets none,
	 * not the key that another service stored.
	 */
	@Test
	public void aServiceGetsOnlyItsOwnPublicKey() throws Exception {
		AppResource.getAppURI().POST(App.newBuilder().setAppId("8502").setAppName("KeyDesk").build()); //No I18N
		AppResource.getAppURI().POST(App.newBuilder().setAppId("8503").setAppName("PlainDesk").build()); //No I18N
		new ServiceAPIRestProtoImpl().updateKeyStore("KeyDesk", "isc", "KEYDESK-PUBLIC-KEY"); //No I18N
		ServiceAPIRestProtoImpl.reinitServiceCache();
		assertEquals("KEYDESK-PUBLIC-KEY", Util.SERVICEAPI.getService("KeyDesk").getPublicKey()); //No I18N
		assertEquals(null, Util.SERVICEAPI.getService("PlainDesk").getPublicKey()); //No I18N
	}

	/** A reserved name of the shipped list (conf/Accounts/reserved-usernames.txt) is not given as a user name. */
	@Test
	public void aReservedUserNameIsRefused() throws Exception {
		try {
			IAMProxy.getInstance().getUserAPI().addUserName("postmaster", -1L); //No I18N
			fail("postmaster is reserved"); //No I18N
		} catch (com.adventnet.iam.IAMException e) {
			assertEquals("U105", e.getErrorCode()); //No I18N
		}
	}

	/**
	 * A domain's expiry is read from the RDAP server that the shipped RDAPInfo.json names for its
	 * top-level domain (this machine's, port 8091, for "example"), as the domain renewal reads it.
	 */
	@Test
	public void aDomainsExpiryComesFromTheRdapServerOfItsTopLevelDomain() throws Exception {
		com.sun.net.httpserver.HttpServer rdap = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 8091), 0); //No I18N
		rdap.createContext("/domain/acme.example", exchange -> { //No I18N
			byte[] body = "{\"events\":[{\"eventAction\":\"registration\",\"eventDate\":\"2020-01-02T00:00:00Z\"},{\"eventAction\":\"expiration\",\"eventDate\":\"2031-01-02T00:00:00Z\"}]}".getBytes(); //No I18N
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		rdap.start();
		try {
			com.zoho.accounts.scheduler.UnverifiedDomainCleaner.clearCache();
			assertEquals(java.time.Instant.parse("2031-01-02T00:00:00Z").toEpochMilli(), com.zoho.accounts.scheduler.UnverifiedDomainCleaner.getExpiryDate("acme.example", false)); //No I18N
		} finally {
			rdap.stop(0);
		}
	}

	/**
	 * A client portal of the new model (an app account of the IAM service's type, 3) keeps the
	 * admin email that createPortal is given, and its domain on its CLIENT account, where the
	 * sign-in's trust check reads it; the portal, with no users, is deleted: its account is disabled.
	 */
	@Test
	public void aNewModelPortalKeepsItsAdminEmailAndDomainAndIsDeletedWithoutUsers() throws Exception {
		AppResource.getAppURI().POST(App.newBuilder().setAppId("1").setAppName("AaaServer").build()); //No I18N
		ServiceAPIRestProtoImpl.reinitServiceCache();
		ClientPortalAPIRestProtoImpl api = new ClientPortalAPIRestProtoImpl();
		String zaaid = api.createPortal(3, null, null, "deskportal", "Desk Portal", "admin@desk.example"); //No I18N
		assertEquals("admin@desk.example", api.getClientPortalConfiguration(zaaid, "admin.emailid")); //No I18N
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		assertTrue(api.addClientPortalConfiguration(zaaid, "custom.domain.name", "localhost")); //No I18N
		assertEquals("localhost", com.zoho.accounts.internal.util.ClientPortalUtil.getClientTrustedDomain(zaid)); //No I18N
		assertTrue(api.deleteClientPortal(3, zaaid));
		assertFalse(((Account) RestProtoUtil.GET(Accounts.getAccountURI(zaid))).getIsEnabled());
	}

	/** An org's domain is deleted by its name and is then gone (jobs 136, 111). */
	@Test
	public void anOrgsDomainIsDeletedByItsName() throws Exception {
		RestProtoUtil.POST(Accounts.getDomainURI("8001"), Account.Domain.newBuilder().setDomain("shop.example").setIsVerified(false).setIsPrimary(0).build()); //No I18N
		assertTrue(Util.ORGAPI.deleteOrgDomain("8001", "shop.example")); //No I18N
		assertEquals(null, Util.ORGAPI.getOrgDomain("8001", "shop.example")); //No I18N
	}

	/** A client portal of the old model (a CLIENT account) starts disabled and keeps its admin email (job 136). */
	@Test
	public void anOldModelPortalStartsDisabledAndKeepsItsAdminEmail() throws Exception {
		ClientPortalAPIRestProtoImpl api = new ClientPortalAPIRestProtoImpl();
		String zaid = api.createPortal(3, null, null, "oldportal", "Old Portal", "admin@old.example", true); //No I18N
		assertEquals("admin@old.example", api.getClientPortalConfiguration(zaid, "admin.emailid")); //No I18N
		assertFalse(((Account) RestProtoUtil.GET(Accounts.getAccountURI(zaid))).getIsEnabled());
	}

	/**
	 * A remote call in the JSON form (format 2), as IAMProxy sends it, is read and answered in JSON
	 * by the invoker servlet.
	 */
	@Test
	public void invokerAnswersAJSONCall() throws Exception {
		String answer = invoke(UserAPI.class.getMethod("getUserFromZUID", String.class), "8101"); //No I18N
		assertTrue(answer, answer.contains("Cara")); //No I18N
	}

	/** A set argument reaches a method over the invoker as the set its parameter takes (job 126). */
	@Test
	public void invokerHandsASetToASetParameter() throws Exception {
		String answer = invoke(com.adventnet.iam.BulkUserAPI.class.getMethod("_getUsers", HashSet.class), new HashSet<>(Arrays.asList("8101", "8102"))); //No I18N
		assertTrue(answer, answer.contains("Cara") && answer.contains("Dan")); //No I18N
	}

	/**
	 * The answer of the invoker servlet to a remote call in the JSON form (format 2), as IAMProxy
	 * sends it.
	 */
	private String invoke(Method method, Object... args) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("invoker_method", IAMPDU.getNewRequestData(method, args, 2)); //No I18N
		params.put("format", "2"); //No I18N
		String uri = "/accounts/invoker/AaaServer/" + method.getDeclaringClass().getSimpleName() + "/" + method.getName(); //No I18N
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletRequest.class},
				(proxy, m, a) -> "getParameter".equals(m.getName()) ? params.get(a[0]) : "getRequestURI".equals(m.getName()) ? uri : null); //No I18N
		StringWriter out = new StringWriter();
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletResponse.class},
				(proxy, m, a) -> "getWriter".equals(m.getName()) ? new PrintWriter(out, true) : null); //No I18N
		new Invoker().doPost(request, response);
		return new JSONObject(out.toString().trim()).toString();
	}

	/**
	 * An org's password policy makes its DEFAULT auth domain and stores no order of domains; its
	 * member's OAuth token is still checked, against that domain's authorized IPs (jobs 98, 127).
	 */
	@Test
	public void aMembersTokenIsCheckedAgainstTheDefaultDomainOfAnOrgWithAPasswordPolicy() throws Exception {
		RestProtoUtil.POST(Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true"), Account.newBuilder().setZaid("8009").setAccountName("policed").setAccountType("ORG").setIsEnabled(true).addUser(Account.User.newBuilder().setZuid("8109").setFirstName("Pia").setUserStatus(1)).build()); //No I18N
		assertTrue(new OrgAPIRestProtoImpl().addPasswordPolicy("8009", new com.adventnet.iam.PasswordPolicy(new HashMap<String, Object>(Map.of("MIN_LEN", 10, "MAX_LEN", 100))))); //No I18N
		RestProtoUtil.POST(Accounts.getAuthorizedIpURI("8009", AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME), Account.AuthDomain.AuthorizedIp.newBuilder().setName("office").setFromIp("10.9.9.1").setToIp("10.9.9.9").build()); //No I18N
		assertEquals(AccountsConstants.DeviceVerificationMode.ORG_IP_ADDRESS, com.zoho.accounts.internal.oauth2.OAuth2Util.getVerificationMode(Util.USERAPI.getUser(8109L), "")); //No I18N
	}
}
