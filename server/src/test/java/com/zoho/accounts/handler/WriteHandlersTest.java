package com.zoho.accounts.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.servlet.PasswordValidator;
import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto.App;
import com.zoho.accounts.SmartGroupFormulaProto.SmartGroupFormula;
import com.zoho.accounts.SmartGroupFormulaProto.SmartGroupFormulaComponent;
import com.zoho.accounts.SmartGroupFormulaProto.SmartGroupFormulaRoleMapper;
import com.zoho.accounts.internal.contactadmin.primary.MobileVerifyResource;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.onprem.internal.AccountsService;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.OnpremiseAPIRestProtoImpl;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.ServiceAPIRestProtoImpl;
import com.zoho.resource.Criteria;
import com.zoho.resource.util.RESTConstants;

/**
 * The handlers that Accounts/extended-db-functions.conf names for the writes of passwords, app
 * passwords, domains, sessions and users run on those writes.
 */
public class WriteHandlersTest {

	private static final String ZAID = "7201", ZUID = "7202"; //No I18N

	private static final TemporaryFolder DIR = new TemporaryFolder();
	private static Tomcat tomcat;
	private static Path conf, homeConf;
	private static Properties properties;

	/** The web application as WEB-INF deploys it, on the shipped install data. */
	@BeforeClass
	public static void start() throws Exception {
		DIR.create();
		properties = (Properties) System.getProperties().clone();
		tomcat = new Tomcat();
		tomcat.setBaseDir(DIR.newFolder("tomcat").getPath()); //No I18N
		tomcat.setPort(0);
		tomcat.setAddDefaultWebXmlToWebapp(false);
		Context ctx = tomcat.addWebapp("/accounts", new File("src/main/webapp").getAbsolutePath()); //No I18N
		((StandardJarScanner) ctx.getJarScanner()).setScanClassPath(false);
		tomcat.getConnector();
		conf = DIR.getRoot().toPath().resolve("home/webapps/iam/WEB-INF/conf"); //No I18N
		Files.createDirectories(conf.getParent());
		Files.createSymbolicLink(conf, new File("conf").getAbsoluteFile().toPath()); //No I18N
		homeConf = Files.createSymbolicLink(DIR.getRoot().toPath().resolve("home/conf"), new File("conf").getAbsoluteFile().toPath()); //No I18N
		System.setProperty("server.home", DIR.getRoot() + "/home"); //No I18N
		System.setProperty("accounts.setup.class", "com.zoho.accounts.onprem.util.OnPremiseAccountsSetup"); //No I18N
		tomcat.start();
		Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.newBuilder().setZaid(ZAID).setAccountName("zylker").setAccountType("ORG").setIsEnabled(true).build()); //No I18N
		Accounts.getUserURI(ZAID).addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.User.newBuilder().setZuid(ZUID).setUserStatus(1).setFirstName("Zoe").build()); //No I18N
		Accounts.getUserEmailURI(ZAID, ZUID).POST(Account.User.UserEmail.newBuilder().setEmailId("zoe@zylker.example").setIsPrimary(true).setIsVerified(true).build()); //No I18N
		Accounts.getPasswordURI(ZAID, ZUID).POST(Account.User.Password.newBuilder().setPassword("Secret#2024x").build()); //No I18N
	}

	@AfterClass
	public static void stop() throws Exception {
		try {
			Files.delete(conf);
			Files.delete(homeConf);
			tomcat.stop();
			tomcat.destroy();
		} finally {
			Main.confPath = null;
			System.setProperties(properties);
			DIR.delete();
		}
	}

	/** A changed password goes to the history, and the user's reset-password digest goes (jobs 48, 148). */
	@Test
	public void aPasswordChangeIsKeptInTheHistoryAndEndsTheResetDigest() throws Exception {
		Accounts.getDigestURI("system").POST(Account.Digest.newBuilder().setZid(ZUID).setZidType("user").setEmailId("zoe@zylker.example").setDigestType(AccountsConstants.DigestType.RESET_PASSWORD.dbValue()).build()); //No I18N
		Accounts.DigestURI resetDigest = Accounts.getDigestURI("system").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.DIGEST.ZID, ZUID)).build(); //No I18N
		assertEquals(1, resetDigest.COUNT());
		long history = Accounts.getPasswordHistoryURI(ZAID, ZUID).COUNT();
		assertTrue(CSPersistenceAPIImpl.changePassword(com.adventnet.iam.internal.Util.USERAPI.getUser(Long.parseLong(ZUID)), "Secret#2024x", "Second#2024y", false)); //No I18N
		assertEquals(history + 1, Accounts.getPasswordHistoryURI(ZAID, ZUID).COUNT());
		assertTrue("the reset digest is removed", waitFor(() -> resetDigest.COUNT() == 0)); //No I18N
	}

	/** A user's password history is the user's own: the last password comes back only to another user (job 48). */
	@Test
	public void aUsersPasswordHistoryIsItsOwn() throws Exception {
		Accounts.getUserURI(ZAID).addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.User.newBuilder().setZuid("7203").setUserStatus(1).setFirstName("Yan").build()); //No I18N
		Accounts.getUserEmailURI(ZAID, "7203").POST(Account.User.UserEmail.newBuilder().setEmailId("yan@zylker.example").setIsPrimary(true).setIsVerified(true).build()); //No I18N
		Accounts.getPasswordURI(ZAID, "7203").POST(Account.User.Password.newBuilder().setPassword("Other#2024z").build()); //No I18N
		assertEquals(1, Accounts.getPasswordHistoryURI(ZAID, "7203").COUNT()); //No I18N
		assertTrue(reusesAPassword("Other#2024z", "7203")); //No I18N
		assertFalse(reusesAPassword("Other#2024z", ZUID)); //No I18N
	}

	private static boolean reusesAPassword(String password, String zuid) throws Exception {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("user", com.adventnet.iam.internal.Util.USERAPI.getUser(Long.parseLong(zuid))); //No I18N
		return new PasswordValidator(password, null, data).getErrorCodes().contains(IAMException.IAMErrorCode.PP103);
	}

	/** A system role gets an id, and a user given it holds it (job 111). */
	@Test
	public void aUserGivenASystemRoleHoldsIt() throws Exception {
		new ServiceAPIRestProtoImpl().addRole("AaaServer", "IAMSupportAdmin", "Support", false); //No I18N
		AppResource.getUserSystemRolesURI("AaaServer", "IAMSupportAdmin", ZUID).POST(App.AppSystemRole.UserSystemRoles.newBuilder().setZuid(ZUID).build()); //No I18N
		AppResource.getConfigurationURI("AaaServer").POST(App.Configuration.newBuilder().setConfigName(ZAID + ".org.allowed.roles").setConfigValue("all").build()); //No I18N
		AppConfiguration.getInstance("AaaServer").clearConfiguration(); //No I18N
		User user = com.adventnet.iam.internal.Util.USERAPI.getUser(Long.parseLong(ZUID));
		assertTrue(com.adventnet.iam.internal.Util.isUserinIAMRole(user, new String[] {"IAMSupportAdmin"})); //No I18N
		assertFalse(com.adventnet.iam.internal.Util.isUserinIAMRole(user, new String[] {"IAMAdmininistrator"})); //No I18N
	}

	/** An org's allowed IAM roles set by updateSystemConfigurations go to the deployment's file, and once it is read its users hold their roles (job 111). */
	@Test
	public void anOrgsAllowedRolesSetOnPremiseCount() throws Exception {
		Path deployment = Paths.get("../conf"); //No I18N
		Files.copy(Paths.get("conf/onpremise_configurations.yml"), DIR.newFolder("deployment").toPath().resolve("onpremise_configurations.yml")); //No I18N
		Files.createSymbolicLink(deployment, DIR.getRoot().toPath().resolve("deployment").toAbsolutePath()); //No I18N
		try {
			Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.newBuilder().setZaid("7211").setAccountName("admins").setAccountType("ORG").setIsEnabled(true).build()); //No I18N
			Accounts.getUserURI("7211").addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.User.newBuilder().setZuid("7212").setUserStatus(1).setFirstName("Ada").build()); //No I18N
			AppResource.getUserSystemRolesURI("AaaServer", "IAMAdmininistrator", "7212").POST(App.AppSystemRole.UserSystemRoles.newBuilder().setZuid("7212").build()); //No I18N
			User user = com.adventnet.iam.internal.Util.USERAPI.getUser(7212L);
			assertFalse(com.adventnet.iam.internal.Util.isUserinIAMRole(user, new String[] {"IAMAdmininistrator"})); //No I18N
			assertEquals(1, new OnpremiseAPIRestProtoImpl().updateSystemConfigurations(new VOMap<Object>(Collections.singletonMap("7211.org.allowed.roles", "all")))); //No I18N
			AccountsService.updateDB("../conf/onpremise_configurations.yml"); //No I18N
			assertTrue(com.adventnet.iam.internal.Util.isUserinIAMRole(user, new String[] {"IAMAdmininistrator"})); //No I18N
		} finally {
			Files.delete(deployment);
		}
	}

	/** A user named in user.role.authorized.zids, as the on-premise settings store it, holds his IAM roles (jobs 111, 105). */
	@Test
	public void aUserNamedInTheAuthorizedZidsSetOnPremiseHoldsHisRoles() throws Exception {
		Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.newBuilder().setZaid("7221").setAccountName("partners").setAccountType("ORG").setIsEnabled(true).build()); //No I18N
		Accounts.getUserURI("7221").addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.User.newBuilder().setZuid("7222").setUserStatus(1).setFirstName("Pat").build()); //No I18N
		AppResource.getUserSystemRolesURI("AaaServer", "IAMAdmininistrator", "7222").POST(App.AppSystemRole.UserSystemRoles.newBuilder().setZuid("7222").build()); //No I18N
		User user = com.adventnet.iam.internal.Util.USERAPI.getUser(7222L);
		assertFalse(com.adventnet.iam.internal.Util.isUserinIAMRole(user, new String[] {"IAMAdmininistrator"})); //No I18N
		AppResource.getConfigurationURI("aaaserver", "user.role.authorized.zids").POSTONPUT(App.Configuration.newBuilder().setConfigValue("7222").build()); //No I18N
		AppConfiguration.getInstance("AaaServer").clearConfiguration(); //No I18N
		assertTrue(com.adventnet.iam.internal.Util.isUserinIAMRole(user, new String[] {"IAMAdmininistrator"})); //No I18N
	}

	/** A policy's modes as setPrimaryModes writes them are stored, and a change that adds one mode and removes another keeps the rest (jobs 131, 33). */
	@Test
	public void aRoutingPolicysModesAreStoredAndChanged() throws Exception {
		RoutingPolicy policy = new RoutingPolicy("modes", RoutingPolicy.ALL_USERS, 0, 0); //No I18N
		policy.setPrimaryModes(Arrays.asList(AccountsConstants.SignInPrimaryModes.PASSWORD, AccountsConstants.SignInPrimaryModes.EMAIL_OTP), null, null);
		String id = com.adventnet.iam.internal.Util.routingPolicyAPI.addRoutingPolicy(ZAID, policy, null);
		RoutingPolicy change = new RoutingPolicy();
		change.setPrimaryModes(Arrays.asList(AccountsConstants.SignInPrimaryModes.PASSKEY), null, null);
		change.removePrimaryModes(Arrays.asList(AccountsConstants.SignInPrimaryModes.EMAIL_OTP));
		assertTrue(com.adventnet.iam.internal.Util.routingPolicyAPI.updateRoutingPolicy(ZAID, id, change, null, null));
		assertEquals(Arrays.asList(AccountsConstants.SignInPrimaryModes.PASSWORD, AccountsConstants.SignInPrimaryModes.PASSKEY), com.adventnet.iam.internal.Util.routingPolicyAPI.getRoutingPolicy(ZAID, id).getSigninPrimaryModes());
	}

	/** A service's new OAuth scope gets an id and is found at once (job 80). */
	@Test
	public void aNewScopeGetsAnIdAndIsFound() throws Exception {
		assertNull(OAuthScope.getOAuthScope("AaaServer", "notes", false)); //No I18N
		assertTrue(new OnpremiseAPIRestProtoImpl().addScope("AaaServer", "notes", "Notes", new ArrayList<String>(Collections.singletonList("READ")), null, 0, 1)); //No I18N
		OAuthScope scope = OAuthScope.getOAuthScope("AaaServer", "notes", false); //No I18N
		assertNotNull(scope);
		assertTrue(scope.getGroupID(), scope.getGroupID().matches("\\d+")); //No I18N
	}

	/** An app password gets its id (job 59). */
	@Test
	public void anAppPasswordGetsAnId() throws Exception {
		IAMUtil.setCurrentUser(com.adventnet.iam.internal.Util.USERAPI.getUser(Long.parseLong(ZUID)));
		try {
			String id = Accounts.getAppPasswordURI(ZAID, ZUID).POST(Account.User.AppPassword.newBuilder().setKeyLabel("mail").setPassword("abcdefgh").build()).getResourceInstance(); //No I18N
			assertNotNull(Accounts.getAppPasswordURI(ZAID, ZUID, id).GET());
		} finally {
			IAMUtil.setCurrentUser((User) null);
		}
	}

	/** A new domain gets its verification code, and a deleted one can be added again (job 104). */
	@Test
	public void aDomainGetsItsVerificationCodeAndCanBeAddedAgainOnceDeleted() throws Exception {
		Accounts.getDomainURI(ZAID).POST(Account.Domain.newBuilder().setDomain("Zylker.example").setIsVerified(false).setIsPrimary(0).build()); //No I18N
		assertEquals(8, Accounts.getDomainURI(ZAID, "zylker.example").GET().getVerificationCode().length()); //No I18N
		Accounts.getDomainURI(ZAID, "zylker.example").DELETE(); //No I18N
		assertNull(AgentResource.getAccountNameURI(ZAID, "zylker.example").GET()); //No I18N
		Accounts.getDomainURI(ZAID).POST(Account.Domain.newBuilder().setDomain("zylker.example").setIsVerified(true).setIsPrimary(0).build()); //No I18N
		assertNotNull(Accounts.getDomainURI(ZAID, "zylker.example").GET().getVerificationDate()); //No I18N
	}

	/** A session's sign-in is audited and sets the last login time (jobs 146, 147). */
	@Test
	public void aSessionAuditsTheSigninAndSetsTheLastLoginTime() throws Exception {
		Accounts.getUserAllDomainsTokenURI(ZAID, ZUID).POST(Account.User.UserAllDomainsToken.newBuilder().setIpAddress("127.0.0.1").setUserAgent("Firefox").setValidityPeriod(System.currentTimeMillis() + 60000).build()); //No I18N
		assertTrue("the last login time is set", waitFor(() -> { //No I18N
			Account.User.UserAccountsProperties properties = Accounts.getUserAccountsPropertiesURI(ZAID, ZUID).GET();
			return properties != null && properties.getLastLoginTime() > 0;
		}));
	}

	/** A profile update reaches the user that it updates (job 50). */
	@Test
	public void aProfileUpdateIsStored() throws Exception {
		Accounts.getUserURI(ZAID, ZUID).PUT(Account.User.newBuilder().setLastName("Stone").build()); //No I18N
		assertEquals("Stone", Accounts.getUserURI(ZAID, ZUID).GET().getLastName()); //No I18N
	}

	/** A service org gets its id, is read with its service, active, and takes an active member (job 129). */
	@Test
	public void aServiceOrgGetsItsIdAndItsMembers() throws Exception {
		long zsoid = com.adventnet.iam.internal.Util.serviceOrgAPI.addServiceOrg(AccountsConstants.OrgType.CRM.getType(), "Sales", Long.parseLong(ZUID), null); //No I18N
		assertTrue(com.adventnet.iam.internal.Util.serviceOrgAPI.getServiceOrg(AccountsConstants.OrgType.CRM.getType(), zsoid).isEnabled());
		assertTrue(com.adventnet.iam.internal.Util.serviceOrgAPI.addMember(AccountsConstants.OrgType.CRM.getType(), zsoid, Long.parseLong(ZUID), 1));
		assertTrue(com.adventnet.iam.internal.Util.serviceOrgAPI.getMember(AccountsConstants.OrgType.CRM.getType(), zsoid, Long.parseLong(ZUID)).isActive());
	}

	/** A member who owns no service org finds the org among the user's service orgs, which a close notifies (job 141). */
	@Test
	public void aServiceOrgMemberFindsTheOrg() throws Exception {
		Accounts.getUserURI(ZAID).addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.User.newBuilder().setZuid("7206").setUserStatus(1).setFirstName("Max").build()); //No I18N
		long zsoid = com.adventnet.iam.internal.Util.serviceOrgAPI.addServiceOrg(AccountsConstants.OrgType.CRM.getType(), "Support", Long.parseLong(ZUID), null); //No I18N
		assertTrue(com.adventnet.iam.internal.Util.serviceOrgAPI.addMember(AccountsConstants.OrgType.CRM.getType(), zsoid, 7206L, 0));
		java.util.Set<String> found = new java.util.HashSet<String>();
		com.zoho.iam2.rest.ServiceOrgUtil.getUserServiceOrgsFromDB(new Long[] {7206L}, -1, found);
		assertEquals(Collections.singleton(zsoid + "-" + AccountsConstants.OrgType.CRM.getType()), found); //No I18N
	}

	/** An org's app account is active and takes a member with a role of the app, and its ContactAdmin members are the org's delegated admins (jobs 129, 115). */
	@Test
	public void anAppAccountTakesMembersAndNamesTheDelegatedAdmins() throws Exception {
		int accounts = AccountsConstants.OrgType.ACCOUNTS.getType();
		long zaaid = com.adventnet.iam.internal.Util.appAccountVOAPI.addAppAccount(accounts, new AppAccount(Long.parseLong(ZAID), 0, "Zylker", "AaaServer." + ZAID, accounts, Long.parseLong(ZUID))); //No I18N
		assertTrue(com.adventnet.iam.internal.Util.appAccountVOAPI.getAppAccount(accounts, zaaid).isEnabled());
		assertTrue(com.adventnet.iam.internal.Util.appAccountVOAPI.addMember(accounts, zaaid, Long.parseLong(ZUID), ProtoUtil.getZarid("AaaServer", "ContactAdmin"))); //No I18N
		assertEquals(ZUID, MobileVerifyResource.getDelegatedAdmins(ZAID, 10).get(0).getZuid());
	}

	/** An ISC ticket keeps its scopes: it is valid for its user and scope, a common service's scope also without a service id (job 130). */
	@Test
	public void anISCTicketIsValidForItsUserAndScope() throws Exception {
		String ticket = ProtoUtil.generateISCTicket(ZAID, Long.parseLong(ZUID), new String[] {"AaaServer/profile"}, "test", "127.0.0.1", null, null); //No I18N
		int aaaServer = com.adventnet.iam.internal.Util.SERVICEAPI.getService("AaaServer").getServiceId(); //No I18N
		assertTrue(com.adventnet.iam.internal.Util.AUTHAPI.isValidISCTicket(ticket, Long.parseLong(ZUID), "profile", aaaServer, true)); //No I18N
		assertFalse(com.adventnet.iam.internal.Util.AUTHAPI.isValidISCTicket(ticket, 7299L, "profile", aaaServer, true)); //No I18N
		String common = ProtoUtil.generateISCTicket(ZAID, Long.parseLong(ZUID), new String[] {"ZohoCommonService/profile"}, "test", "127.0.0.1", null, null); //No I18N
		assertTrue(com.adventnet.iam.internal.Util.AUTHAPI.isValidISCTicket(common, Long.parseLong(ZUID), "profile")); //No I18N
	}

	/** An auth domain holds the users it names, as users (job 131). */
	@Test
	public void anAuthDomainHoldsTheUserItNames() throws Exception {
		Accounts.getAuthDomainURI(ZAID).POST(Account.AuthDomain.newBuilder().setDomainName("lab").addUserDomain(Account.AuthDomain.UserDomain.newBuilder().setZuid(ZUID)).build()); //No I18N
		assertEquals(IAMUtil.ZIDType.USER.getOperationType(), Accounts.getUserDomainURI(ZAID, "lab", ZUID).GET().getZidType()); //No I18N
	}

	/** A new user whom a smart group's formula names joins the group, and leaves it once the formula no longer names the user (job 114). */
	@Test
	public void aSmartGroupGetsTheUsersItsFormulaNames() throws Exception {
		SmartGroupFormula formula = SmartGroupFormula.newBuilder().setSmartFormulaOperator(SmartGroupFormula.PBSmartGroupFormulaOperations.AND).addSmartFormulaComponent(SmartGroupFormulaComponent.newBuilder()
				.setSmartField(SmartGroupFormulaComponent.PBSmartGroupFormulaIAMFields.TIMEZONE).setFormulaComparator(SmartGroupFormulaComponent.PBSmartGroupFormulaComparators.EQUALS).addSmartFieldValue("Asia/Tokyo")).build(); //No I18N
		IAMUtil.setCurrentUser(com.adventnet.iam.internal.Util.USERAPI.getUser(Long.parseLong(ZUID)));
		String zgid;
		try {
			zgid = com.adventnet.iam.internal.Util.unifiedGroupAPI.createSmartIAMGroup(ZAID, ZUID, "Tokyo", null, false, Collections.singletonList(SmartGroupFormulaRoleMapper.newBuilder().setSmartFormula(formula) //No I18N
					.setMemberRole(SmartGroupFormulaRoleMapper.PBUnifiedGroupMemberRoles.MEMBER).setSmartFormulaName("in Tokyo").setSmartFormulaChangeType(SmartGroupFormulaRoleMapper.PBSmartGroupFormulaChangeType.POST).build())); //No I18N
		} finally {
			IAMUtil.setCurrentUser((User) null);
		}
		assertTrue("the new group is unlocked", waitFor(() -> com.adventnet.iam.internal.Util.unifiedGroupAPI.isSmartGroupUnlocked(zgid))); //No I18N
		Accounts.getUserURI(ZAID).addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.User.newBuilder().setZuid("7205").setUserStatus(1).setFirstName("Kai").setTimezone("Asia/Tokyo").build()); //No I18N
		assertTrue("the new user joins", waitFor(() -> Accounts.getUnifiedGroupMemberURI(ZAID, zgid, "_@DOUBLE_SLASH@", "7205").GET() != null)); //No I18N
		Accounts.getUserURI(ZAID, "7205").PUT(Account.User.newBuilder().setTimezone("Europe/Paris").build()); //No I18N
		assertTrue("the user leaves", waitFor(() -> Accounts.getUnifiedGroupMemberURI(ZAID, zgid, "_@DOUBLE_SLASH@", "7205").GET() == null)); //No I18N
	}

	/** A smart group reads its own formulae alone: a user of the country of another group's formula stays out of it (job 114). */
	@Test
	public void aSmartGroupReadsItsOwnFormulaeAlone() throws Exception {
		Accounts.getUserURI(ZAID).addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.User.newBuilder().setZuid("7207").setUserStatus(1).setFirstName("Ada").setCountryCode("us").build()); //No I18N
		String zgid = null;
		IAMUtil.setCurrentUser(com.adventnet.iam.internal.Util.USERAPI.getUser(Long.parseLong(ZUID)));
		try {
			for (String country : new String[] {"us", "jp"}) { //No I18N
				SmartGroupFormula formula = SmartGroupFormula.newBuilder().setSmartFormulaOperator(SmartGroupFormula.PBSmartGroupFormulaOperations.AND).addSmartFormulaComponent(SmartGroupFormulaComponent.newBuilder()
						.setSmartField(SmartGroupFormulaComponent.PBSmartGroupFormulaIAMFields.COUNTRY_CODE).setFormulaComparator(SmartGroupFormulaComponent.PBSmartGroupFormulaComparators.EQUALS).addSmartFieldValue(country)).build();
				zgid = com.adventnet.iam.internal.Util.unifiedGroupAPI.createSmartIAMGroup(ZAID, ZUID, "in " + country, null, false, Collections.singletonList(SmartGroupFormulaRoleMapper.newBuilder().setSmartFormula(formula) //No I18N
						.setMemberRole(SmartGroupFormulaRoleMapper.PBUnifiedGroupMemberRoles.MEMBER).setSmartFormulaName(country).setSmartFormulaChangeType(SmartGroupFormulaRoleMapper.PBSmartGroupFormulaChangeType.POST).build()));
			}
		} finally {
			IAMUtil.setCurrentUser((User) null);
		}
		String jp = zgid;
		assertTrue("the group is unlocked", waitFor(() -> com.adventnet.iam.internal.Util.unifiedGroupAPI.isSmartGroupUnlocked(jp))); //No I18N
		assertEquals(1, com.adventnet.iam.internal.Util.unifiedGroupAPI.getAllSmartFormulaeInTheGroup(jp).size());
		assertNull(Accounts.getUnifiedGroupMemberURI(ZAID, jp, "_@DOUBLE_SLASH@", "7207").GET()); //No I18N
	}

	private static boolean waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 50 && !done.call(); i++) {
			Thread.sleep(100);
		}
		return done.call();
	}
}
