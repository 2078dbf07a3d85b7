package com.adventnet.iam.internal.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adventnet.iam.IAMPDU;
import com.adventnet.iam.OnpremiseAPI;
import com.adventnet.iam.OnpremiseUserAPI;
import com.adventnet.iam.api.ClientPortalDeprecatedApi;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.resource.util.RESTConstants;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The access rules of resources.yml and security.xml, through the web application as WEB-INF
 * deploys it on one request thread, so that what a request leaves on its thread would meet the
 * next: the settings and the enforced-setup handlers run for the session's user, the announcement
 * screens for the user of the sign-in's temp token, the mobile endpoints and /oauthapp/v1 for the
 * OAuth token of the Authorization header, and a caller without credentials is no client.
 */
public class AccessRulesTest {

	private static final String ZAID = "9401", ZUID = "9402", EMAIL = "ivy@rules.example", PASSWORD = "Secret#2024x", REDIRECT = "https://app.example.com/cb"; //No I18N

	private static final TemporaryFolder DIR = new TemporaryFolder();
	private static Tomcat tomcat;
	private static Path conf, homeConf, views;
	private static Properties properties;
	private static int port;
	private static String session;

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
		// the container's default servlet, which the paths that only the Struts filter serves need
		Tomcat.addServlet(ctx, "default", "org.apache.catalina.servlets.DefaultServlet"); //No I18N
		ctx.addServletMappingDecoded("/", "default"); //No I18N
		tomcat.getConnector().setProperty("maxThreads", "1"); //No I18N
		conf = DIR.getRoot().toPath().resolve("home/webapps/iam/WEB-INF/conf"); //No I18N
		Files.createDirectories(conf.getParent());
		Files.createSymbolicLink(conf, new File("conf").getAbsoluteFile().toPath()); //No I18N
		homeConf = Files.createSymbolicLink(DIR.getRoot().toPath().resolve("home/conf"), new File("conf").getAbsoluteFile().toPath()); //No I18N
		views = Files.createSymbolicLink(DIR.getRoot().toPath().resolve("home/webapps/iam/v2"), new File("src/main/webapp/v2").getAbsoluteFile().toPath()); //No I18N
		System.setProperty("server.home", DIR.getRoot() + "/home"); //No I18N
		System.setProperty("accounts.setup.class", "com.zoho.accounts.onprem.util.OnPremiseAccountsSetup"); //No I18N
		tomcat.start();
		port = tomcat.getConnector().getLocalPort();
		Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(AccountsProto.Account.newBuilder().setZaid(ZAID).setAccountName("rules").setAccountType("ORG").setIsEnabled(true).build()); //No I18N
		Accounts.getUserURI(ZAID).addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(AccountsProto.Account.User.newBuilder().setZuid(ZUID).setUserStatus(1).setFirstName("Ivy").setDisplayName("Ivy").build()); //No I18N
		Accounts.getUserEmailURI(ZAID, ZUID).POST(AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(EMAIL).setIsPrimary(true).setIsVerified(true).build());
		Accounts.getPasswordURI(ZAID, ZUID).POST(AccountsProto.Account.User.Password.newBuilder().setPassword(PASSWORD).setModifiedTime(System.currentTimeMillis()).build());
		session = cookies(signin(EMAIL, ZUID, PASSWORD), "_iamadt=", "_iambdt="); //No I18N
	}

	@AfterClass
	public static void stop() throws Exception {
		try {
			Files.delete(conf);
			Files.delete(homeConf);
			Files.delete(views);
			tomcat.stop();
			tomcat.destroy();
		} finally {
			Main.confPath = null;
			System.setProperties(properties);
			DIR.delete();
		}
	}

	/** #47: the settings password is changed for the session's user. */
	@Test
	public void theSettingsPasswordChangesForTheSessionsUser() throws Exception {
		Accounts.getUserURI(ZAID).addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(AccountsProto.Account.User.newBuilder().setZuid("9403").setUserStatus(1).setFirstName("Joe").build()); //No I18N
		Accounts.getUserEmailURI(ZAID, "9403").POST(AccountsProto.Account.User.UserEmail.newBuilder().setEmailId("joe@rules.example").setIsPrimary(true).setIsVerified(true).build()); //No I18N
		Accounts.getPasswordURI(ZAID, "9403").POST(AccountsProto.Account.User.Password.newBuilder().setPassword(PASSWORD).setModifiedTime(System.currentTimeMillis()).build()); //No I18N
		String joe = cookies(signin("joe@rules.example", "9403", PASSWORD), "_iamadt=", "_iambdt="); //No I18N
		JSONObject changed = json(send("PUT", "/webclient/v1/account/self/user/self/password", "{\"password\":{\"currpwd\":\"" + PASSWORD + "\",\"pwd\":\"Other#2025y\"}}", joe, null)); //No I18N
		assertEquals(changed.toString(), "PR200", changed.getString("code")); //No I18N
		assertTrue(json(signin("joe@rules.example", "9403", "Other#2025y")).getString("code").startsWith("SI30")); //No I18N
	}

	/** #51: an email address is added in settings for the session's user, its code mailed. */
	@Test
	public void anEmailIsAddedInSettingsForTheSessionsUser() throws Exception {
		JSONObject sent = json(send("POST", "/webclient/v1/account/self/user/self/email", "{\"email\":{\"email_id\":\"ivy2@rules.example\"}}", session, null)); //No I18N
		assertEquals(sent.toString(), "EMAIL200", sent.getString("code")); //No I18N
	}

	/** #95: the enforced MFA setup checks the session user's authenticator code (not a partner's). */
	@Test
	public void theEnforcedMfaCodeIsCheckedForTheSessionsUser() throws Exception {
		HttpURLConnection verify = send("POST", "/webclient/v1/announcement/mfa/totp/verify", "{\"verify\":{\"code\":\"000000\"}}", session, null); //No I18N
		assertEquals(400, verify.getResponseCode());
		assertEquals("IN105", json(verify).getJSONArray("errors").getJSONObject(0).getString("code")); //No I18N
	}

	/** #97: the enforced primary sign-in modes are set up for the session's user. */
	@Test
	public void theEnforcedPrimaryModesAreSetUpForTheSessionsUser() throws Exception {
		assertEquals("EMAIL200", json(send("POST", "/webclient/v1/announcement/pfa/email", "{\"email\":{\"email_id\":\"ivy3@rules.example\"}}", session, null)).getString("code")); //No I18N
		assertEquals(201, send("POST", "/webclient/v1/announcement/pfa/password", "{\"password\":{\"newpassword\":\"Third#2026z\"}}", session, null).getResponseCode()); //No I18N
	}

	/**
	 * #94: a new account that is not confirmed is sent to a pre-announcement, whose screen and
	 * handler find its user by the temp token of the cookie.
	 */
	@Test
	public void aPreAnnouncementFindsTheUserOfItsCookie() throws Exception {
		String digest = json(send("POST", "/webclient/v1/captcha", "{\"captcha\":{\"usecase\":\"signup\",\"servicename\":\"AaaServer\"}}", null, null)).getString("digest"); //No I18N
		JSONObject signup = new JSONObject().put("email", "kim@rules.example").put("password", PASSWORD).put("firstname", "Kim").put("servicename", "AaaServer") //No I18N
				.put("mode", "01").put("tos", true).put("cdigest", digest).put("captcha", Util.AUTHAPI.getCaptcha(digest)); //No I18N
		String zuid = json(send("POST", "/webclient/v1/register/signup", new JSONObject().put("signup", signup).toString(), null, null)).getJSONObject("signup").getString("zuid"); //No I18N
		HttpURLConnection signin = signin("kim@rules.example", zuid, PASSWORD); //No I18N
		String pa = cookies(signin, "_iamtt="); //No I18N
		assertEquals("SI303", json(signin).getString("code")); //No I18N

		HttpURLConnection screen = send("GET", "/preannouncement/block-unconfirmed", null, pa, null); //No I18N
		assertEquals(200, screen.getResponseCode());
		assertTrue(read(screen).contains("blockunconfirmeduser")); //No I18N
		assertEquals("EMAIL200", json(send("POST", "/webclient/v1/announcement/blockunconfirmeduser", "{\"blockunconfirmeduser\":{\"email_id\":\"kim@rules.example\"}}", pa, null)).getString("code")); //No I18N
	}

	/**
	 * #83, #81, #89: a console client's token is taken from the Authorization header by the user
	 * info, the mobile and the /oauthapp/v1 endpoints; once the request that carried it ends, an
	 * introspection without credentials on the same thread is refused, as is the nonce.
	 */
	@Test
	public void anOAuthTokenServesItsOwnRequestOnly() throws Exception {
		JSONObject client = json(send("POST", "/apiconsole/v1/oauthclient", new JSONObject().put("oauthclient", new JSONObject().put("client_name", "Rules App").put("client_redirect_uri", new String[] {REDIRECT})).toString(), session, null)).getJSONObject("oauthclient"); //No I18N
		String query = "response_type=code&client_id=" + client.getString("client_id") + "&scope=openid,email&redirect_uri=" + URLEncoder.encode(REDIRECT, "UTF-8") + "&state=s1"; //No I18N
		HttpURLConnection approve = post("/actions/oauthuseraction/handelAppove?" + query, "approvedScope=openid&approvedScope=email", session); //No I18N
		String code = approve.getHeaderField("Location").split("code=", 2)[1].split("&", 2)[0]; //No I18N
		String token = json(post("/oauth/v2/token", "grant_type=authorization_code&client_id=" + client.getString("client_id") + "&client_secret=" + client.getString("client_secret") + "&redirect_uri=" + URLEncoder.encode(REDIRECT, "UTF-8") + "&code=" + code, null)).getString("access_token"); //No I18N

		assertEquals(EMAIL, json(send("POST", "/oauth/v2/userinfo", null, null, token)).getString("email")); //No I18N
		HttpURLConnection introspect = post("/oauth/v2/introspect", "token_type_hint=access_token&token=" + token, null); //No I18N
		assertEquals(401, introspect.getResponseCode());
		assertFalse(read(introspect).contains(EMAIL));
		assertEquals(400, send("POST", "/noncegenerator", null, null, null).getResponseCode()); //No I18N
		// a web client's token is bound, and the nonce is for internal mobile clients only
		assertEquals(404, send("POST", "/noncegenerator", null, null, token).getResponseCode()); //No I18N

		send("POST", "/apiconsole/v1/oauthclient/" + client.getString("client_id") + "/properties", "{\"properties\":{\"key\":\"ALLOW_TO_GET_PUBLIC_KEY\",\"value\":\"true\"}}", session, null).getResponseCode(); //No I18N
		assertTrue(json(send("GET", "/oauthapp/v1/devicepublickey", null, null, token)).getJSONArray("devicepublickey").getJSONObject(0).has("publicKey")); //No I18N

		HttpURLConnection mobile = send("GET", "/oauth/v2/mobile/auth?" + query + "&ss_id=key", null, session, null); //No I18N
		assertEquals(200, mobile.getResponseCode());
		assertTrue(read(mobile).contains("Allow access")); //No I18N
	}

	/**
	 * #80, #78: a service org's access and refresh tokens are introspected at the org path, which
	 * answers their org; the users' path answers them inactive.
	 */
	@Test
	public void aServiceOrgsTokensAreIntrospectedAtTheOrgPath() throws Exception {
		int crm = AccountsConstants.OrgType.CRM.getType();
		String zsoid = String.valueOf(Util.serviceOrgAPI.addServiceOrg(crm, "Rules Ops", Long.parseLong(ZUID), null)); //No I18N
		OAuthResource.getOAuthClientURI("1000").addHeader("X-OAuth-Sync", "true").addHeader("X-OAuth-unified-secret", "true").POST(OAuthClient.newBuilder().setClientId("1000.RULESORG").setClientSecret("orgsecret").setClientZid("9411").setZid(zsoid).setClientName("Rules Org").setClientType(1).setIsRestricted(0).setStatus(1).build()); //No I18N
		String refresh = OAuth2Util.getTokenHash("1000.rules.refresh", false); //No I18N
		OAuthResource.getOAuthRefreshTokenURI("1000", "1000.RULESORG").addAttribute("IGNORE_REFRESH_TOKEN", true).POST(OAuthRefreshToken.newBuilder().setRefreshToken(refresh).setUserZid(zsoid).setZidType(3).setOrgType(crm).setIsActive(1).build()); //No I18N
		OAuthResource.getOAuthAccessTokenURI("1000", "1000.RULESORG").POST(OAuthAccessToken.newBuilder().setAccessToken(OAuth2Util.getTokenHash("1000.rules.access", false)).setRefreshToken(refresh).setUserZid(zsoid).setZidType(3).setExpiryTime(System.currentTimeMillis() + 600000).build()); //No I18N
		for (String type : new String[] {"access", "refresh"}) { //No I18N
			String form = "token=1000.rules." + type + "&token_type_hint=" + type + "_token"; //No I18N
			JSONObject org = json(introspect("/oauth/v2/org/introspect", form)); //No I18N
			assertTrue(org.toString(), org.getBoolean("active")); //No I18N
			assertEquals("Rules Ops", org.getJSONArray("org_info").getJSONObject(0).getString("org_name")); //No I18N
			assertFalse(json(introspect("/oauth/v2/introspect", form)).getBoolean("active")); //No I18N
		}
	}

	/**
	 * #111: an IAM administrator made by the on-premise createOrg adds the support role and gives
	 * it over the invoker (role-restricted APIs, for a signed-in caller), and its holder's support
	 * console answers; a caller without the administrator role is refused.
	 */
	@Test
	public void anIAMAdministratorGivesTheSupportConsolesRole() throws Exception {
		Method createOrg = OnpremiseAPI.class.getMethod("createOrg", String.class, String.class, boolean.class, String.class, String.class, String.class, boolean.class); //No I18N
		String org = invoke("OnpremiseAPI", null, createOrg, "Admins", "ada@admins.example", true, "Ada", null, PASSWORD, false); //No I18N
		String zoid = org.split("\"ZOID\":\"", 2)[1].split("\"", 2)[0]; //No I18N
		for (String zaid : new String[] {zoid, ZAID}) {
			AppResource.getConfigurationURI("AaaServer").POST(AppResourceProto.App.Configuration.newBuilder().setConfigName(zaid + ".org.allowed.roles").setConfigValue("all").build()); //No I18N
		}
		AppConfiguration.getInstance("AaaServer").clearConfiguration(); //No I18N
		String adaZuid = json(send("POST", "/signin/v2/lookup/ada@admins.example", "{}", null, null)).getJSONObject("lookup").getString("identifier"); //No I18N
		String ada = cookies(signin("ada@admins.example", adaZuid, PASSWORD), "_iamadt=", "_iambdt="); //No I18N
		Method addRole = OnpremiseUserAPI.class.getMethod("addRole", String.class, String.class, String.class); //No I18N
		Method assignRole = OnpremiseUserAPI.class.getMethod("assignRole", String.class, String[].class, String.class); //No I18N

		assertTrue(invoke("OnpremiseUserAPI", session, addRole, "AaaServer", "IAMSupportAdmin", "Support").startsWith("IAMError:ACL01")); //No I18N
		assertEquals(401, post("/support/email/fetch", "email=" + EMAIL, session).getResponseCode()); //No I18N
		assertTrue(invoke("OnpremiseUserAPI", ada, addRole, "AaaServer", "IAMSupportAdmin", "Support").contains("\"value\":\"true\"")); //No I18N
		invoke("OnpremiseUserAPI", ada, assignRole, "AaaServer", new String[] {EMAIL}, "IAMSupportAdmin"); //No I18N
		assertTrue(read(post("/support/email/fetch", "email=" + EMAIL, session)).contains("\"EMAILS\"")); //No I18N
	}

	/**
	 * #136: a signed-in caller makes a client portal (the restricted createPortal refuses a caller
	 * without a user); one of the old model (a CLIENT account) is enabled and takes its OAuth client
	 * and a user, by email or by phone alone.
	 */
	@Test
	public void aSignedInCallerMakesAClientPortal() throws Exception {
		Method restricted = ClientPortalDeprecatedApi.class.getMethod("createPortal", int.class, String.class, String.class, String.class); //No I18N
		assertTrue(invoke("ClientPortalAPI", null, restricted, 3, null, "noportal", "No Portal").startsWith("IAMError:ACL01")); //No I18N
		assertTrue(value(invoke("ClientPortalAPI", session, restricted, 3, null, "newportal", "New Portal")).matches("\\d+")); //No I18N
		Method createPortal = ClientPortalDeprecatedApi.class.getMethod("createPortal", int.class, String.class, String.class, String.class, String.class, String.class, boolean.class); //No I18N
		String portal = value(invoke("ClientPortalAPI", session, createPortal, 3, null, null, "rulesportal", "Rules Portal", null, true)); //No I18N
		assertEquals("true", value(invoke("ClientPortalAPI", session, ClientPortalDeprecatedApi.class.getMethod("updatePortalstatus", String.class, boolean.class), portal, true))); //No I18N
		JSONObject client = json(send("POST", "/webclient/v1/portal/" + portal + "/clients", new JSONObject().put("clients", new JSONObject().put("client_name", "Portal App").put("home_page_url", "https://app.example.com") //No I18N
				.put("client_redirect_uri", new String[] {REDIRECT}).put("scopes", new String[] {"openid"}).put("jsdomains", new String[0])).toString(), session, null)).getJSONObject("clients"); //No I18N
		assertTrue(client.getString("client_id").startsWith(portal + ".")); //No I18N
		Method adduser = ClientPortalDeprecatedApi.class.getMethod("adduser", int.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, com.zoho.accounts.TemplateMessageProto.TemplateMessage.class, boolean.class); //No I18N
		assertTrue(value(invoke("ClientPortalAPI", session, adduser, 3, portal, "Admin", "pat@rulesportal.example", PASSWORD, "Pat", "Doe", "Pat", "US", "en", "UTC", "127.0.0.1", null, "test", null, false)).matches("\\d+")); //No I18N
		Method byPhone = com.adventnet.iam.ClientPortalAPI.class.getMethod("adduser", int.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class); //No I18N
		assertTrue(value(invoke("ClientPortalAPI", session, byPhone, 3, portal, null, "9876543213", "IN", "Wes", "Roe", "en", null)).matches("\\d+")); //No I18N
	}

	/**
	 * #85: a portal's user signs in in the portal's path (/accounts/p/<portal>/...) and grants the
	 * portal's OAuth client there; the portal's token endpoint exchanges the code, and the portal's
	 * user info answers for the token.
	 */
	@Test
	public void aPortalsUserSignsInOnThePortalAndGrantsItsClient() throws Exception {
		String[] portal = portal("grantportal", "localhost"); //No I18N
		String path = "/accounts/p/" + portal[0]; //No I18N
		JSONObject lookup = json(send("POST", path + "/signin/v2/lookup/pat@grantportal.example", "{}", null, null)).getJSONObject("lookup"); //No I18N
		String pat = cookies(send("POST", path + "/signin/v2/primaryauth/" + lookup.getString("identifier") + "/passwordauth?digest=" + lookup.getString("digest"), //No I18N
				new JSONObject().put("passwordauth", new JSONObject().put("password", PASSWORD)).toString(), null, null), "_iamadt_client_" + portal[0] + "=", "_iambdt_client_" + portal[0] + "="); //No I18N
		String grant = "response_type=code&client_id=" + portal[1] + "&scope=openid&redirect_uri=" + URLEncoder.encode(REDIRECT, "UTF-8"); //No I18N
		assertEquals(200, send("GET", path + "/oauth/v2/auth?" + grant, null, pat, null).getResponseCode()); //No I18N
		String code = post(path + "/actions/oauthuseraction/handelAppove?" + grant, "approvedScope=openid", pat).getHeaderField("Location").split("code=", 2)[1].split("&", 2)[0]; //No I18N
		JSONObject token = json(post("/clientoauth/v2/" + portal[0] + "/token", "grant_type=authorization_code&code=" + code + "&client_id=" + portal[1] + "&client_secret=" + portal[2] //No I18N
				+ "&redirect_uri=" + URLEncoder.encode(REDIRECT, "UTF-8"), null)); //No I18N
		assertTrue(token.toString(), token.getString("access_token").startsWith(portal[0] + ".")); //No I18N
		// the user info at the portal's own address answers the claims of the token's user
		JSONObject info = json(send("POST", path + "/oauth/v2/userinfo", null, null, token.getString("access_token"))); //No I18N
		assertTrue(info.toString(), info.getString("sub").startsWith(lookup.getString("identifier") + ".")); //No I18N
	}

	/**
	 * #35: a portal's sign-in through its IdP goes to the IdP with the portal's client, and the
	 * IdP's answer (here a cancelled sign-in) comes back to the sign-in it started, found by its
	 * state; a new-model portal's request carries its client too.
	 */
	@Test
	public void aPortalsIdPSignInComesBackToItsRequest() throws Exception {
		String[] portal = portal("idpportal", "localhost"); //No I18N
		invoke("ClientPortalAPI", session, CONFIGURATION, portal[0], "client.zoho.clientid", "1000.IDP"); //No I18N
		HttpURLConnection request = open("/accounts/p/" + portal[0] + "/clientidprequest?provider=ZOHO", "GET", null, null); //No I18N
		String location = request.getHeaderField("Location"); //No I18N
		assertTrue(location, location.contains("/oauth/v2/auth?") && location.contains("client_id=1000.IDP")); //No I18N
		String state = location.split("state=", 2)[1].split("&", 2)[0]; //No I18N
		String fs = cookies(request, "fs_tmpcook" + portal[0] + "="); //No I18N
		String back = open("/accounts/pfs/" + portal[0] + "/clientidpcallback?error=access_denied&state=" + state, "GET", fs, null).getHeaderField("Location"); //No I18N
		assertTrue(back, back.contains("error=A103")); //No I18N
		// a portal of the new model is named by its app account, whose IdP client the request reads too
		Method newModel = ClientPortalDeprecatedApi.class.getMethod("createPortal", int.class, String.class, String.class, String.class, String.class, String.class); //No I18N
		String zaaid = value(invoke("ClientPortalAPI", session, newModel, 3, null, null, "idpnewportal", "idpnewportal", null)); //No I18N
		invoke("ClientPortalAPI", session, CONFIGURATION, zaaid, "client.zoho.clientid", "1000.NEWIDP"); //No I18N
		location = open("/accounts/p/3-" + zaaid + "/clientidprequest?provider=ZOHO", "GET", null, null).getHeaderField("Location"); //No I18N
		assertTrue(location, location.contains("client_id=1000.NEWIDP")); //No I18N
	}

	/**
	 * #120: with the portal request guard on, a portal's request from a host that is neither this
	 * server's nor the portal's is refused, and passes once that host is the portal's domain.
	 */
	@Test
	public void thePortalRequestGuardLetsThePortalsDomainIn() throws Exception {
		String[] portal = portal("guardportal", null); //No I18N
		Path conf = Files.createTempDirectory("conf"); //No I18N
		Files.write(conf.resolve(AccountsConfiguration.CONFIGURATION_FILE), (Files.readString(Path.of("conf", AccountsConfiguration.CONFIGURATION_FILE)) //No I18N
				+ "\nclientportal.check.trustedDomain=true\nenable.reqdomain.val.exp=true\n").getBytes(StandardCharsets.UTF_8)); //No I18N
		String confDir = System.setProperty("conf.dir", conf.toString()); //No I18N
		AccountsConfiguration.clearConfiguration();
		try {
			URL lookup = new URL("http://127.0.0.1:" + port + "/accounts/accounts/p/" + portal[0] + "/signin/v2/lookup/pat@guardportal.example"); //No I18N
			assertEquals(400, lookup(lookup));
			invoke("ClientPortalAPI", session, CONFIGURATION, portal[0], "custom.domain.name", "127.0.0.1"); //No I18N
			assertEquals(201, lookup(lookup));
		} finally {
			if (confDir == null) {
				System.clearProperty("conf.dir"); //No I18N
			} else {
				System.setProperty("conf.dir", confDir); //No I18N
			}
			AccountsConfiguration.clearConfiguration();
		}
	}

	/**
	 * #33: an org's OpenID Connect sign-in comes back to /signin/oidc/<org>/<id> with the state of
	 * its request, whose secret its temp token (the _iamtt cookie) holds: only then is the code
	 * taken to the provider's token endpoint (here a local server that records it).
	 */
	@Test
	public void anOrgsOIDCSignInComesBackToItsRequest() throws Exception {
		BlockingQueue<String> tokenRequests = new LinkedBlockingQueue<>();
		HttpServer idp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); //No I18N
		idp.createContext("/token", exchange -> { //No I18N
			tokenRequests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
		});
		idp.start();
		try {
			String id = Accounts.getOIDCAuthenticationURI(ZAID).POST(AccountsProto.Account.OIDCAuthentication.newBuilder().setDisplayName("IdP").setClientId("idp").setClientSecret("secret").setScopes("openid") //No I18N
					.setAuthorizationUrl("http://127.0.0.1/authorize").setTokenUrl("http://127.0.0.1:" + idp.getAddress().getPort() + "/token").setIsEnabled(true).build()).getResourceInstance(); //No I18N
			HttpURLConnection request = open("/oidcauthrequest/" + ZAID + "/" + id, "GET", null, null); //No I18N
			request.setRequestProperty("Referer", "http://localhost/"); //No I18N
			String location = request.getHeaderField("Location"); //No I18N
			assertTrue(location, location.startsWith("http://127.0.0.1/authorize?client_id=idp&")); //No I18N
			String callback = "/signin/oidc/" + ZAID + "/" + id + "?code=c1&state=" + location.split("state=", 2)[1].split("&", 2)[0]; //No I18N
			open(callback, "GET", null, null).getResponseCode(); //No I18N
			assertTrue(tokenRequests.isEmpty());
			open(callback, "GET", cookies(request, "_iamtt="), null).getResponseCode(); //No I18N
			assertTrue(String.valueOf(tokenRequests.peek()).contains("code=c1")); //No I18N
		} finally {
			idp.stop(0);
		}
	}

	/**
	 * #33, #57: a signed-in user sent to a service on an untrusted domain is led to /authorize-domain,
	 * which web.xml serves by its page, whose form posts the page's query to the trusted-domain
	 * handler: the browser goes on to the service's domain with a ticket.
	 */
	@Test
	public void anUntrustedServiceIsReachedThroughTheAuthorizeDomainPage() throws Exception {
		String page = open("/signin?serviceurl=" + URLEncoder.encode("https://svc.example.org/home", "UTF-8"), "GET", session, null).getHeaderField("Location"); //No I18N
		assertTrue(page, page.contains("/authorize-domain?serviceurl=https%3A%2F%2Fsvc.example.org%2Fhome")); //No I18N
		Context ctx = (Context) tomcat.getHost().findChild("/accounts"); //No I18N
		assertTrue(new File("src/main/webapp" + ((Wrapper) ctx.findChild(ctx.findServletMapping("/authorize-domain"))).findInitParameter("jspFile")).isFile()); //No I18N
		JSONObject next = json(send("POST", "/webclient/v1/account/self/user/self/trusteddomain", "{\"trusteddomain\":{\"atd\":false,\"serviceurl\":\"https://svc.example.org/home\"}}", session, null)); //No I18N
		String redirect = next.getJSONObject("trusteddomain").getString("redirect_uri"); //No I18N
		assertTrue(redirect, redirect.startsWith("https://svc.example.org/oauthorize?state=") && redirect.contains("&ticket=")); //No I18N
	}

	/**
	 * #57: a domain that the user trusts from now on (atd) is kept as the user's: the next sign-in
	 * to it goes straight on to the service instead of to /authorize-domain again.
	 */
	@Test
	public void aDomainTrustedFromNowOnGoesStraightThrough() throws Exception {
		String signin = "/signin?serviceurl=" + URLEncoder.encode("https://kept.example.org/home", "UTF-8"); //No I18N
		assertTrue(open(signin, "GET", session, null).getHeaderField("Location").contains("/authorize-domain?")); //No I18N
		assertEquals(201, send("POST", "/webclient/v1/account/self/user/self/trusteddomain", "{\"trusteddomain\":{\"atd\":true,\"serviceurl\":\"https://kept.example.org/home\"}}", session, null).getResponseCode()); //No I18N
		String next = open(signin, "GET", session, null).getHeaderField("Location"); //No I18N
		assertTrue(next, next.startsWith("https://kept.example.org/")); //No I18N
	}

	/**
	 * #33, #57: an org's OIDC sign-in started from an untrusted page is led to /authorize-domain,
	 * whose digest the page checks for a user not signed in (Util.validateAuthorizeRequest) before
	 * it offers the address sealed in it: the provider's, for the provider's domain only.
	 */
	@Test
	public void anOIDCSignInFromAnUntrustedPageIsSealedForTheAuthorizeDomainPage() throws Exception {
		String id = Accounts.getOIDCAuthenticationURI(ZAID).POST(AccountsProto.Account.OIDCAuthentication.newBuilder().setDisplayName("Far IdP").setClientId("far").setClientSecret("secret").setScopes("openid") //No I18N
				.setAuthorizationUrl("https://idp.example.org/authorize").setTokenUrl("https://idp.example.org/token").setIsEnabled(true).build()).getResourceInstance(); //No I18N
		HttpURLConnection request = open("/oidcauthrequest/" + ZAID + "/" + id, "GET", null, null); //No I18N
		request.setRequestProperty("Referer", "https://elsewhere.example.net/"); //No I18N
		String page = request.getHeaderField("Location"); //No I18N
		assertTrue(page, page.contains("/authorize-domain?digest=") && page.endsWith("&domain=idp.example.org")); //No I18N
		String digest = page.split("digest=", 2)[1].split("&", 2)[0]; //No I18N
		assertTrue(com.zoho.accounts.internal.util.Util.validateAuthorizeRequest(digest, "idp.example.org", null).getString("serviceurl").startsWith("https://idp.example.org/authorize?client_id=far&")); //No I18N
		try {
			com.zoho.accounts.internal.util.Util.validateAuthorizeRequest(digest, "elsewhere.example.net", null); //No I18N
			fail();
		} catch (ICRESTException e) {
			// another domain than the sealed one
		}
	}

	/** #140: the migration console's own form posts its action as the JSON "data". */
	@Test
	public void theMigrationConsoleAnswersItsFormsPost() throws Exception {
		HttpURLConnection status = post("/migrationcontroller", "data=" + URLEncoder.encode("{\"info\":\"status\"}", "UTF-8"), session); //No I18N
		assertEquals(200, status.getResponseCode());
		assertEquals("YET_TO_START", read(status)); //No I18N
		// the console's own delete takes the migration's folder (made under the working folder)
		post("/migrationcontroller", "data=" + URLEncoder.encode("{\"migrate\":\"delete\"}", "UTF-8"), session).getResponseCode(); //No I18N
		Files.deleteIfExists(Path.of("migration")); //No I18N
	}

	private static final Method CONFIGURATION;
	static {
		try {
			CONFIGURATION = ClientPortalDeprecatedApi.class.getMethod("addClientPortalConfiguration", String.class, String.class, String.class); //No I18N
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A client portal of the old model made by the session's user and enabled, with its OAuth client
	 * and its user pat@<name>.example, and the domain it is served at (none: null): its id, its
	 * client's id and secret.
	 */
	private static String[] portal(String name, String domain) throws Exception {
		Method createPortal = ClientPortalDeprecatedApi.class.getMethod("createPortal", int.class, String.class, String.class, String.class, String.class, String.class, boolean.class); //No I18N
		String portal = value(invoke("ClientPortalAPI", session, createPortal, 3, null, null, name, name, null, true)); //No I18N
		invoke("ClientPortalAPI", session, ClientPortalDeprecatedApi.class.getMethod("updatePortalstatus", String.class, boolean.class), portal, true); //No I18N
		if (domain != null) {
			invoke("ClientPortalAPI", session, CONFIGURATION, portal, "custom.domain.name", domain); //No I18N
		}
		JSONObject client = json(send("POST", "/webclient/v1/portal/" + portal + "/clients", new JSONObject().put("clients", new JSONObject().put("client_name", name).put("home_page_url", "https://app.example.com") //No I18N
				.put("client_redirect_uri", new String[] {REDIRECT}).put("scopes", new String[] {"openid"}).put("jsdomains", new String[0])).toString(), session, null)).getJSONObject("clients"); //No I18N
		Method adduser = ClientPortalDeprecatedApi.class.getMethod("adduser", int.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, com.zoho.accounts.TemplateMessageProto.TemplateMessage.class, boolean.class); //No I18N
		invoke("ClientPortalAPI", session, adduser, 3, portal, "Admin", "pat@" + name + ".example", PASSWORD, "Pat", "Doe", "Pat", "US", "en", "UTC", "127.0.0.1", null, "test", null, false); //No I18N
		return new String[] {portal, client.getString("client_id"), client.getString("client_secret")}; //No I18N
	}

	/** The status of a sign-in lookup posted to the URL. */
	private static int lookup(URL url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setRequestMethod("POST"); //No I18N
		con.setRequestProperty("Content-Type", "application/json"); //No I18N
		con.setDoOutput(true);
		try (OutputStream out = con.getOutputStream()) {
			out.write("{}".getBytes(StandardCharsets.UTF_8)); //No I18N
		}
		return con.getResponseCode();
	}

	/** The answer of an internal API called over the invoker in the JSON form, as the user of the session cookies (none: null). */
	private static String invoke(String api, String cookies, Method method, Object... args) throws Exception {
		StringBuilder form = new StringBuilder("format=2&invoker_method=").append(URLEncoder.encode(IAMPDU.getNewRequestData(method, args, 2), "UTF-8")); //No I18N
		if (cookies != null) {
			String ticket = cookies.split("_iamadt=", 2)[1].split(";", 2)[0] + "#" + cookies.split("_iambdt=", 2)[1].split(";", 2)[0]; //No I18N
			form.append("&tokenType=ticket&ticket=").append(URLEncoder.encode(ticket, "UTF-8")); //No I18N
		}
		return read(post("/invoker/AaaServer/" + api + "/" + method.getName(), form.toString(), null)).trim(); //No I18N
	}

	private static String value(String answer) {
		return new JSONObject(answer).getString("value"); //No I18N
	}

	private static HttpURLConnection signin(String email, String zuid, String password) throws Exception {
		String digest = json(send("POST", "/signin/v2/lookup/" + email, "{}", null, null)).getJSONObject("lookup").getString("digest"); //No I18N
		return send("POST", "/signin/v2/primaryauth/" + zuid + "/passwordauth?digest=" + digest, new JSONObject().put("passwordauth", new JSONObject().put("password", password)).toString(), null, null); //No I18N
	}

	private static String cookies(HttpURLConnection con, String... names) {
		StringBuilder cookies = new StringBuilder();
		List<String> set = con.getHeaderFields().get("Set-Cookie"); //No I18N
		for (String setCookie : set) {
			String pair = setCookie.split(";", 2)[0]; //No I18N
			for (String name : names) {
				if (pair.startsWith(name) && pair.length() > name.length()) {
					cookies.append(cookies.length() == 0 ? "" : "; ").append(pair); //No I18N
				}
			}
		}
		return cookies.toString();
	}

	private static HttpURLConnection post(String path, String form, String cookies) throws Exception {
		HttpURLConnection con = open(path, "POST", cookies, null); //No I18N
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); //No I18N
		con.setDoOutput(true);
		try (OutputStream out = con.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return con;
	}

	private static HttpURLConnection introspect(String path, String form) throws Exception {
		HttpURLConnection con = open(path, "POST", null, null); //No I18N
		con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("1000.RULESORG:orgsecret".getBytes(StandardCharsets.UTF_8))); //No I18N
		con.setDoOutput(true);
		try (OutputStream out = con.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return con;
	}

	private static HttpURLConnection send(String method, String path, String body, String cookies, String token) throws Exception {
		HttpURLConnection con = open(path, method, cookies, token);
		if (body != null) {
			con.setRequestProperty("Content-Type", "application/json"); //No I18N
			con.setDoOutput(true);
			try (OutputStream out = con.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		return con;
	}

	private static HttpURLConnection open(String path, String method, String cookies, String token) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + port + "/accounts" + path).openConnection(); //No I18N
		con.setInstanceFollowRedirects(false);
		con.setRequestMethod(method);
		if (cookies != null) {
			con.setRequestProperty("Cookie", cookies); //No I18N
		}
		if (token != null) {
			con.setRequestProperty("Authorization", "Zoho-oauthtoken " + token); //No I18N
		}
		return con;
	}

	private static JSONObject json(HttpURLConnection con) throws Exception {
		return new JSONObject(read(con));
	}

	private static String read(HttpURLConnection con) throws Exception {
		try (InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
