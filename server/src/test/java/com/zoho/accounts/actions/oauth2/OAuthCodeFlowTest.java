package com.zoho.accounts.actions.oauth2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.api.internal.OIDCJWTCreator;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.JWT;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.client.ZohoOAuthConsumer;
import com.zoho.resource.util.RESTConstants;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The OAuth 2.0 code flow through the web application as WEB-INF deploys it, on the shipped install
 * data: a signed-in user registers a client in the API console, the authorization endpoint shows
 * the consent page, approving it sends the browser back with a code, the token endpoint exchanges
 * the code for an access token and an ID token of the discovery document's issuer, and the user
 * info endpoint answers that token's user; a mobile app's consent posts to the same approve step.
 * An org that the app account API adds, with OpenID Connect on, has its own document and
 * publishes the keys that its ID tokens are signed with.
 */
public class OAuthCodeFlowTest {

	private static final String ZAID = "9301", ZUID = "9302", EMAIL = "oli@oauth.example", PASSWORD = "Secret#2024x", REDIRECT = "https://app.example.com/cb"; //No I18N

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private int port;

	@Test
	public void codeIsExchangedForATokenOfTheSignedInUser() throws Exception {
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(dir.newFolder("tomcat").getPath()); //No I18N
		tomcat.setPort(0);
		tomcat.setAddDefaultWebXmlToWebapp(false);
		Context ctx = tomcat.addWebapp("", new File("src/main/webapp").getAbsolutePath()); //No I18N
		((StandardJarScanner) ctx.getJarScanner()).setScanClassPath(false);
		// the container's default servlet, which a path that only the Struts filter serves needs; it also hands out the consent view
		Tomcat.addServlet(ctx, "default", "org.apache.catalina.servlets.DefaultServlet"); //No I18N
		ctx.addServletMappingDecoded("/", "default"); //No I18N
		tomcat.getConnector();
		Path conf = dir.getRoot().toPath().resolve("home/webapps/iam/WEB-INF/conf"); //No I18N
		Files.createDirectories(conf.getParent());
		Files.createSymbolicLink(conf, new File("conf").getAbsoluteFile().toPath()); //No I18N
		Path homeConf = Files.createSymbolicLink(dir.getRoot().toPath().resolve("home/conf"), new File("conf").getAbsoluteFile().toPath()); //No I18N
		Properties properties = (Properties) System.getProperties().clone();
		System.setProperty("server.home", dir.getRoot() + "/home"); //No I18N
		System.setProperty("accounts.setup.class", "com.zoho.accounts.onprem.util.OnPremiseAccountsSetup"); //No I18N
		try {
			tomcat.start();
			port = tomcat.getConnector().getLocalPort();
			Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(AccountsProto.Account.newBuilder().setZaid(ZAID).setAccountName("oauthorg").setAccountType("ORG").setIsEnabled(true).build()); //No I18N
			Accounts.getUserURI(ZAID).addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(AccountsProto.Account.User.newBuilder().setZuid(ZUID).setUserStatus(1).setDisplayName("Oli").build()); //No I18N
			Accounts.getUserEmailURI(ZAID, ZUID).POST(AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(EMAIL).setIsPrimary(true).setIsVerified(true).build());
			Accounts.getPasswordURI(ZAID, ZUID).POST(AccountsProto.Account.User.Password.newBuilder().setPassword(PASSWORD).setModifiedTime(System.currentTimeMillis()).build());

			String digest = new JSONObject(read(post("/signin/v2/lookup/" + EMAIL, "application/json", "{}", null))).getJSONObject("lookup").getString("digest"); //No I18N
			HttpURLConnection signin = post("/signin/v2/primaryauth/" + ZUID + "/passwordauth?digest=" + digest, "application/json", new JSONObject().put("passwordauth", new JSONObject().put("password", PASSWORD)).toString(), null); //No I18N
			StringBuilder cookies = new StringBuilder();
			for (String setCookie : signin.getHeaderFields().get("Set-Cookie")) { //No I18N
				String pair = setCookie.split(";", 2)[0]; //No I18N
				if (pair.startsWith("_iamadt=") || pair.startsWith("_iambdt=")) { //No I18N
					cookies.append(cookies.length() == 0 ? "" : "; ").append(pair); //No I18N
				}
			}

			JSONObject client = new JSONObject(read(post("/apiconsole/v1/oauthclient", "application/json", new JSONObject().put("oauthclient", new JSONObject().put("client_name", "Notes App").put("client_redirect_uri", new String[] {REDIRECT})).toString(), cookies.toString()))).getJSONObject("oauthclient"); //No I18N
			String query = "response_type=code&client_id=" + client.getString("client_id") + "&scope=openid,email&redirect_uri=" + URLEncoder.encode(REDIRECT, "UTF-8") + "&state=s1"; //No I18N

			HttpURLConnection consent = open("/oauth/v2/auth?" + query); //No I18N
			consent.setRequestProperty("Cookie", cookies.toString()); //No I18N
			assertEquals(200, consent.getResponseCode());
			assertTrue(read(consent).contains("/actions/oauthuseraction/handelAppove")); //No I18N

			// A mobile app's consent (job 81) posts to the same approve step, with the scopes it asks for.
			String mobile = new JSONObject(read(post("/apiconsole/v1/oauthclient", "application/json", new JSONObject().put("oauthclient", new JSONObject().put("client_name", "Notes Mobile").put("client_type", "Mobile").put("client_redirect_uri", new String[] {REDIRECT})).toString(), cookies.toString()))).getJSONObject("oauthclient").getString("client_id"); //No I18N
			HttpURLConnection mobileConsent = open("/oauth/v2/mobile/auth?" + query.replace(client.getString("client_id"), mobile) + "&ss_id=key1"); //No I18N
			mobileConsent.setRequestProperty("Cookie", cookies.toString()); //No I18N
			String page = read(mobileConsent);
			assertTrue(page, page.contains("/actions/oauthuseraction/handelAppove") && page.contains("name=\"approvedScope\"")); //No I18N

			HttpURLConnection approve = post("/actions/oauthuseraction/handelAppove?" + query, "application/x-www-form-urlencoded", "approvedScope=openid&approvedScope=email", cookies.toString()); //No I18N
			assertEquals(302, approve.getResponseCode());
			String location = approve.getHeaderField("Location"); //No I18N
			assertTrue(location, location.startsWith(REDIRECT + "?state=s1&code=")); //No I18N
			String code = location.split("code=", 2)[1].split("&", 2)[0]; //No I18N

			JSONObject token = new JSONObject(read(post("/oauth/v2/token", "application/x-www-form-urlencoded", "grant_type=authorization_code&client_id=" + client.getString("client_id") + "&client_secret=" + client.getString("client_secret") + "&redirect_uri=" + URLEncoder.encode(REDIRECT, "UTF-8") + "&code=" + code, null))); //No I18N
			assertEquals("openid email", token.getString("scope")); //No I18N
			// The ID token names its issuer as the discovery document does; an org's document, at its
			// own path, names the org's.
			String issuer = new JSONObject(read(open("/.well-known/openid-configuration"))).getString("issuer"); //No I18N
			assertEquals(issuer, JWT.getDecodedJWT(token.getString("id_token")).getPayload().getIssuer()); //No I18N
			long zaaid = Util.appAccountVOAPI.addAppAccount(3, new AppAccount(Long.parseLong(ZAID), -1, "oauthorg", null, 3, Long.parseLong(ZUID))); //No I18N
			Accounts.getAppAccountPolicyURI(ZAID, zaaid).POST(AccountsProto.Account.AppAccount.AppAccountPolicy.newBuilder().setPolicyKey("oidc_enabled").setPolicyValue("true").build()); //No I18N
			String org = Base64.getUrlEncoder().encodeToString(("3." + zaaid).getBytes(StandardCharsets.UTF_8)); //No I18N
			assertEquals(issuer + "/oauthapp/" + org, new JSONObject(read(open("/oauthapp/" + org + "/.well-known/openid-configuration"))).getString("issuer")); //No I18N
			// The org's keys endpoint publishes the key that its ID tokens are signed with.
			String kid = new JSONObject(new String(Base64.getUrlDecoder().decode(new OIDCJWTCreator().buildJWT(String.valueOf(zaaid)).split("\\.")[0]), StandardCharsets.UTF_8)).getString("kid"); //No I18N
			String keys = read(open("/oauthapp/" + org + "/oauth/v2/keys")); //No I18N
			assertTrue(keys, keys.contains(kid));
			// Job 88: a member of the app account adds the org's OAuth clients and OIDC apps under the
			// org's path, where OIDCFilter reads the org.
			Util.appAccountVOAPI.changeAppAccountStatus(3, zaaid, 1);
			String zarid = com.zoho.accounts.AppResource.getRoleURI(Util.getIAMServiceName()).GETS()[0].getZarid();
			String appName = Accounts.getAppAccountServiceURI(ZAID, zaaid, 3).GET().getAppName();
			Accounts.getAccountMemberURI(ZAID, zaaid, 3).POST(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder().setZid(ZUID).setZarid(zarid).setIsActive(1)
					.setParent(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Parent.newBuilder().setAppName(appName)).build());
			HttpURLConnection orgClient = post("/oauthapp/" + org + "/orgclientcreation", "application/x-www-form-urlencoded", "details=" + URLEncoder.encode(new JSONObject().put("client_name", "Org App").put("redirect_uris", new String[] {REDIRECT}).toString(), "UTF-8"), cookies.toString()); //No I18N
			assertEquals(201, orgClient.getResponseCode());
			assertTrue(new JSONObject(read(orgClient)).has("client_zid")); //No I18N
			HttpURLConnection oidcApp = post("/oauthapp/" + org + "/manageoidcapp", "application/x-www-form-urlencoded", "oidcAppMeta=" + URLEncoder.encode(new JSONObject().put("app_name", "Org SSO").put("identifier", "https://sso.example.com").put("description", "SSO").put("back_channel_logout_uri", "https://sso.example.com/bcl").toString(), "UTF-8"), cookies.toString()); //No I18N
			String app = read(oidcApp);
			assertEquals(app, 201, oidcApp.getResponseCode());
			assertTrue(app, new JSONObject(app).has("appId")); //No I18N
			// The app's back-channel logout URI and a redirect URI that a client's PUT adds are kept
			// under the perma-links of their names, as their readers look them up (job 88).
			String appId = new JSONObject(app).getString("appId"); //No I18N
			assertEquals("https://sso.example.com/bcl", Accounts.getSAMLSpAppAttributeURI(ZAID, zaaid, appId, AccountsUtil.computeAutoPermaLink("bcl_uri")).GET().getCustomAttributeValue()); //No I18N
			// The app's PUT names its attributes by their names: it updates the stored one and adds
			// a missing one under that name, one row each.
			HttpURLConnection appUpdate = open("/oauthapp/" + org + "/manageoidcapp/" + appId + "?oidcAppMeta=" + URLEncoder.encode(new JSONObject().put("back_channel_logout_uri", "https://sso.example.com/bcl2").put("bcl_uri_enabled", true).put("status", true).put("id_custom", new JSONObject[] {new JSONObject().put("serviceName", "AaaServer").put("claims", new String[] {"email"})}).toString(), "UTF-8")); //No I18N
			appUpdate.setRequestMethod("PUT"); //No I18N
			appUpdate.setRequestProperty("Cookie", cookies.toString()); //No I18N
			assertEquals(200, appUpdate.getResponseCode());
			AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute[] attributes = Accounts.getSAMLSpAppAttributeURI(ZAID, zaaid, appId).GETS();
			assertEquals(2, attributes.length);
			assertEquals("https://sso.example.com/bcl2", Accounts.getSAMLSpAppAttributeURI(ZAID, zaaid, appId, AccountsUtil.computeAutoPermaLink("bcl_uri")).GET().getCustomAttributeValue()); //No I18N
			assertEquals("id_custom", Accounts.getSAMLSpAppAttributeURI(ZAID, zaaid, appId, AccountsUtil.computeAutoPermaLink("id_custom")).GET().getAttributeName()); //No I18N
			// The app reads back the URI under the name both its writers use, not a row the REST handler
			// once wrote under the client property's name, and the claims' texts by service name (issue 57).
			Accounts.getSAMLSpAppAttributeURI(ZAID, zaaid, appId).POST(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute.newBuilder().setAttributeName("OAUTH_OIDC_BACKCHANNEL_LOGOUT").setAttributeValue(1).setCustomAttributeValue("https://sso.example.com/old").build()); //No I18N
			com.adventnet.iam.OIDCAppVO appVO = Util.appAccountVOAPI.getOIDCApp(3, String.valueOf(zaaid), appId);
			assertEquals("https://sso.example.com/bcl2", appVO.getBCLUri()); //No I18N
			assertEquals("[\"email\"]", appVO.getIdCustomClaims().getJSONArray("AaaServer").toString()); //No I18N
			String clientZid = new JSONObject(read(post("/oauthapp/" + org + "/manageoidcapp/" + appId + "/manageoidcclientapp", "application/x-www-form-urlencoded", "oauthClientMeta=" + URLEncoder.encode(new JSONObject().put("client_type", "code").put("redirect_uris", new String[] {REDIRECT}).toString(), "UTF-8"), cookies.toString()))).getString("client_zid"); //No I18N
			HttpURLConnection update = open("/oauthapp/" + org + "/manageoidcapp/" + appId + "/manageoidcclientapp/" + clientZid + "?updateClientMeta=" + URLEncoder.encode(new JSONObject().put("redirect_uris", new String[] {REDIRECT + "2"}).toString(), "UTF-8")); //No I18N
			update.setRequestMethod("PUT"); //No I18N
			update.setRequestProperty("Cookie", cookies.toString()); //No I18N
			assertEquals(200, update.getResponseCode());
			String groupId = clientZid.split("\\.")[0]; //No I18N
			assertEquals(REDIRECT + "2", OAuthResource.getOAuthRedirectURLURI(groupId, Util.oAuthInternalAPI.getOAuthClient(groupId, clientZid, true).getClientId(), AccountsUtil.computeAutoPermaLink(REDIRECT + "2")).GET().getRedirectUrl()); //No I18N
			// The enabled app's client signs in a user assigned to it: the ID token names the org's
			// issuer, and the org's user info answers the client's token (job 88).
			HttpURLConnection enable = open("/oauthapp/" + org + "/manageoidcapp/" + appId + "?oidcAppMeta=" + URLEncoder.encode("{\"status\":true}", "UTF-8")); //No I18N
			enable.setRequestMethod("PUT"); //No I18N
			enable.setRequestProperty("Cookie", cookies.toString()); //No I18N
			assertEquals(200, enable.getResponseCode());
			Accounts.getSAMLSpUserURI(ZAID, zaaid, appId).POST(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser.newBuilder().setZid(ZUID).setIsEnabled(true).build());
			com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient appClient = Util.oAuthInternalAPI.getOAuthClient(groupId, clientZid, true);
			String appCode = post("/actions/oauthuseraction/handelAppove?" + query.replace(client.getString("client_id"), appClient.getClientId()), "application/x-www-form-urlencoded", "approvedScope=openid&approvedScope=email", cookies.toString()).getHeaderField("Location").split("code=", 2)[1].split("&", 2)[0]; //No I18N
			JSONObject appToken = new JSONObject(read(post("/oauth/v2/token", "application/x-www-form-urlencoded", "grant_type=authorization_code&client_id=" + appClient.getClientId() + "&client_secret=" + appClient.getClientSecret() + "&redirect_uri=" + URLEncoder.encode(REDIRECT, "UTF-8") + "&code=" + appCode, null))); //No I18N
			assertEquals(issuer + "/oauthapp/" + org, JWT.getDecodedJWT(appToken.getString("id_token")).getPayload().getIssuer()); //No I18N
			// It has a sid, as the app has a back-channel logout URI (issue 57).
			assertTrue(appToken.toString(), JWT.getDecodedJWT(appToken.getString("id_token")).getClaim("sid", null) != null); //No I18N
			HttpURLConnection appUserinfo = open("/oauthapp/" + org + "/oauth/v2/userinfo"); //No I18N
			appUserinfo.setRequestMethod("POST"); //No I18N
			appUserinfo.setRequestProperty("Authorization", "Zoho-oauthtoken " + appToken.getString("access_token")); //No I18N
			assertEquals(EMAIL, new JSONObject(read(appUserinfo)).getString("email")); //No I18N
			// An app without clients is renamed, and the rest of its update is kept.
			String bare = new JSONObject(read(post("/oauthapp/" + org + "/manageoidcapp", "application/x-www-form-urlencoded", "oidcAppMeta=" + URLEncoder.encode(new JSONObject().put("app_name", "Bare").put("identifier", "https://bare.example.com").put("description", "no clients").toString(), "UTF-8"), cookies.toString()))).getString("appId"); //No I18N
			HttpURLConnection rename = open("/oauthapp/" + org + "/manageoidcapp/" + bare + "?oidcAppMeta=" + URLEncoder.encode(new JSONObject().put("app_name", "Bare Two").put("status", true).toString(), "UTF-8")); //No I18N
			rename.setRequestMethod("PUT"); //No I18N
			rename.setRequestProperty("Cookie", cookies.toString()); //No I18N
			assertEquals(200, rename.getResponseCode());
			assertTrue(Accounts.getSAMLSpAppURI(ZAID, zaaid, bare).GET().getIsEnabled());

			// Job 35: a portal's ZOHO IdP has its code exchanged at this server's token endpoint, not at
			// the portal's own URL of the callback request.
			IAMUtil.setCurrentClientPortal(ZAID);
			IAMUtil.setCurrentRequest((HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class},
					(proxy, method, args) -> method.getName().equals("getScheme") ? "http" : method.getName().equals("getRequestURL") ? new StringBuffer("http://localhost:" + port + "/accounts/pfs/" + ZAID + "/clientidpcallback") : null)); //No I18N
			try {
				assertEquals(Util.SERVICEAPI.getService(Util.getIAMServiceName()).getWebUrl() + "/oauth/v2/token", ZohoOAuthConsumer.getTokenURL("us")); //No I18N
			} finally {
				IAMUtil.setCurrentClientPortal(null);
				IAMUtil.setCurrentRequest(null);
			}

			HttpURLConnection userinfo = open("/oauth/v2/userinfo"); //No I18N
			userinfo.setRequestMethod("POST"); //No I18N
			userinfo.setRequestProperty("Authorization", "Zoho-oauthtoken " + token.getString("access_token")); //No I18N
			assertEquals(EMAIL, new JSONObject(read(userinfo)).getString("email")); //No I18N
		} finally {
			Files.delete(conf);
			Files.delete(homeConf);
			tomcat.stop();
			tomcat.destroy();
			Main.confPath = null;
			System.setProperties(properties);
		}
	}

	private HttpURLConnection open(String path) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection(); //No I18N
		con.setInstanceFollowRedirects(false);
		return con;
	}

	private HttpURLConnection post(String path, String contentType, String body, String cookies) throws Exception {
		HttpURLConnection con = open(path);
		con.setRequestMethod("POST"); //No I18N
		con.setRequestProperty("Content-Type", contentType); //No I18N
		if (cookies != null) {
			con.setRequestProperty("Cookie", cookies); //No I18N
		}
		con.setDoOutput(true);
		try (OutputStream out = con.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		return con;
	}

	private static String read(HttpURLConnection con) throws Exception {
		try (InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
