package com.zoho.accounts.internal.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.resource.util.RESTConstants;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A session through the web application as WEB-INF deploys it, on the shipped install data: the
 * password sign-in of a user written as a resource sets the session cookies, and with them the
 * security filter of web.xml finds the signed-in user, whose own user the self call answers and
 * whose session keeps its address;
 * without them the self call and the re-authentication page are refused. A sign-in for a service
 * URL on this server returns to it once the announcements are done.
 */
public class SignedInSessionTest {

	private static final String ZAID = "9001", ANN = "9002", PASSWORD = "Secret#2024x"; //No I18N

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private int port;
	private String home;

	@Test
	public void passwordSignInGivesTheSessionOfTheSelfCall() throws Exception {
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(dir.newFolder("tomcat").getPath()); //No I18N
		tomcat.setPort(0);
		tomcat.setAddDefaultWebXmlToWebapp(false);
		Context ctx = tomcat.addWebapp("/accounts", new File("src/main/webapp").getAbsolutePath()); //No I18N
		((StandardJarScanner) ctx.getJarScanner()).setScanClassPath(false);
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
			home = "http://localhost:" + port + "/accounts/home";
			Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(AccountsProto.Account.newBuilder().setZaid(ZAID).setAccountName("acme").setAccountType("ORG").setIsEnabled(true).build()); //No I18N
			Accounts.getUserURI(ZAID).addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(AccountsProto.Account.User.newBuilder().setZuid(ANN).setUserStatus(1).setDisplayName("Ann").build()); //No I18N
			Accounts.getUserEmailURI(ZAID, ANN).POST(AccountsProto.Account.User.UserEmail.newBuilder().setEmailId("ann@acme.example").setIsPrimary(true).setIsVerified(true).build()); //No I18N
			Accounts.getPasswordURI(ZAID, ANN).POST(AccountsProto.Account.User.Password.newBuilder().setPassword(PASSWORD).setModifiedTime(System.currentTimeMillis()).build());

			String digest = new JSONObject(read(post("/signin/v2/lookup/ann@acme.example", "{}"))).getJSONObject("lookup").getString("digest"); //No I18N
			HttpURLConnection signin = post("/signin/v2/primaryauth/" + ANN + "/passwordauth?digest=" + digest, new JSONObject().put("passwordauth", new JSONObject().put("password", PASSWORD)).toString()); //No I18N
			assertEquals(201, signin.getResponseCode());
			StringBuilder cookies = new StringBuilder();
			List<String> setCookies = signin.getHeaderFields().get("Set-Cookie"); //No I18N
			for (String setCookie : setCookies) {
				String pair = setCookie.split(";", 2)[0]; //No I18N
				if (pair.startsWith("_iamadt=") || pair.startsWith("_iambdt=")) { //No I18N
					cookies.append(cookies.length() == 0 ? "" : "; ").append(pair); //No I18N
				}
			}

			HttpURLConnection self = open("/webclient/v1/account/self/user/self"); //No I18N
			self.setRequestProperty("Cookie", cookies.toString()); //No I18N
			assertEquals(200, self.getResponseCode());
			assertEquals("ann@acme.example", new JSONObject(read(self)).getJSONObject("user").getJSONObject("User").getString("primary_email")); //No I18N
			// The session keeps the address it was signed in from, which the device logins' delete
			// reads; a loopback address has no location, so none is kept and nothing is deleted.
			assertTrue(new JSONObject(Accounts.getUserAllDomainsTokenURI(ZAID, ANN).GETS()[0].getIpAuditInfo()).has("IP_ADDRESS")); //No I18N
			HttpURLConnection devices = open("/webclient/v1/account/self/user/self/devicelogins"); //No I18N
			devices.setRequestMethod("DELETE"); //No I18N
			devices.setRequestProperty("Cookie", cookies.toString()); //No I18N
			assertEquals("DL500", new JSONObject(read(devices)).getJSONArray("errors").getJSONObject(0).getString("code")); //No I18N
			assertEquals(401, open("/webclient/v1/account/self/user/self").getResponseCode()); //No I18N
			// The re-authentication page is the signed-in user's.
			assertEquals(401, open("/account/relogin").getResponseCode()); //No I18N

			// A sign-in within the session reads the session's token pair by the current ticket.
			digest = new JSONObject(read(post("/signin/v2/lookup/ann@acme.example", "{}"))).getJSONObject("lookup").getString("digest"); //No I18N
			HttpURLConnection again = open("/signin/v2/primaryauth/" + ANN + "/passwordauth?digest=" + digest + "&serviceurl=" + URLEncoder.encode(home, "UTF-8")); //No I18N
			again.setRequestProperty("Cookie", cookies.toString()); //No I18N
			assertEquals(201, send(again, new JSONObject().put("passwordauth", new JSONObject().put("password", PASSWORD)).toString()).getResponseCode()); //No I18N
			// After the announcements, the sign-in returns to the service URL on this server itself.
			StringBuilder session = new StringBuilder();
			for (String setCookie : again.getHeaderFields().get("Set-Cookie")) { //No I18N
				session.append(setCookie.split(";", 2)[0]).append("; "); //No I18N
			}
			HttpURLConnection next = open("/announcement/tfa-banner/next?status=1&servicename=AaaServer&serviceurl=" + URLEncoder.encode(home, "UTF-8")); //No I18N
			next.setInstanceFollowRedirects(false);
			next.setRequestProperty("Cookie", session.toString()); //No I18N
			assertEquals(home, next.getHeaderField("Location")); //No I18N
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
		return (HttpURLConnection) new URL("http://localhost:" + port + "/accounts" + path).openConnection(); //No I18N
	}

	private HttpURLConnection post(String path, String body) throws Exception {
		return send(open(path), body);
	}

	private static HttpURLConnection send(HttpURLConnection con, String body) throws Exception {
		con.setRequestMethod("POST"); //No I18N
		con.setRequestProperty("Content-Type", "application/json"); //No I18N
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
