package com.zoho.iam.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.zoho.Main;

/**
 * The registrations of the web application as WEB-INF deploys it: a Struts action of struts.xml
 * through StructsFilter, a servlet of web.xml, a client-portal servlet of iam-servlets.yml and a
 * JAX-RS resource through Jersey, each answering from its own code.
 */
public class RegistrationsTest {

	private static Tomcat tomcat;

	private static Path root, conf, homeConf;

	private static Properties properties;

	@BeforeClass
	public static void start() throws Exception {
		root = Files.createTempDirectory("registrations"); //No I18N
		tomcat = new Tomcat();
		tomcat.setBaseDir(root.resolve("tomcat").toString()); //No I18N
		tomcat.setPort(0);
		tomcat.setAddDefaultWebXmlToWebapp(false);
		Context ctx = tomcat.addWebapp("", new File("src/main/webapp").getAbsolutePath()); //No I18N
		((StandardJarScanner) ctx.getJarScanner()).setScanClassPath(false);
		// the container's default servlet, as Tomcat's own web.xml maps it: a path that only a filter serves needs one
		Tomcat.addServlet(ctx, "default", "org.apache.catalina.servlets.DefaultServlet"); //No I18N
		ctx.addServletMappingDecoded("/", "default"); //No I18N
		tomcat.getConnector();
		conf = root.resolve("home/webapps/iam/WEB-INF/conf"); //No I18N
		Files.createDirectories(conf.getParent());
		Files.createSymbolicLink(conf, new File("conf").getAbsoluteFile().toPath()); //No I18N
		homeConf = Files.createSymbolicLink(root.resolve("home/conf"), new File("conf").getAbsoluteFile().toPath()); //No I18N
		properties = (Properties) System.getProperties().clone();
		System.setProperty("server.home", root + "/home"); //No I18N
		System.setProperty("accounts.setup.class", "com.zoho.accounts.onprem.util.OnPremiseAccountsSetup"); //No I18N
		tomcat.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		Files.delete(conf);
		Files.delete(homeConf);
		tomcat.stop();
		tomcat.destroy();
		Main.confPath = null;
		System.setProperties(properties);
	}

	private static HttpURLConnection open(String method, String path) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + path).openConnection(); //No I18N
		con.setRequestMethod(method);
		con.setInstanceFollowRedirects(false);
		return con;
	}

	private static String body(HttpURLConnection con) throws Exception {
		try (InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The authorization endpoint is OAuthUserAction.handelGetRequest: with no one signed in it sends the browser to sign in, and back. */
	@Test
	public void authorizationEndpointIsTheUserAction() throws Exception {
		HttpURLConnection con = open("GET", "/oauth/v2/auth?response_type=code&client_id=1000.NOSUCH&scope=AaaServer.profile.READ&redirect_uri=https://app.example.com/cb"); //No I18N
		assertEquals(302, con.getResponseCode());
		String location = con.getHeaderField("Location"); //No I18N
		assertTrue(location, location.contains("/signin?servicename=AaaServer&")); //No I18N
		assertTrue(location, location.contains("serviceurl=") && location.contains("%2Foauth%2Fv2%2Fauth%3Fresponse_type%3Dcode")); //No I18N
	}

	/** The discovery document that OIDCDiscovery serves names the endpoints that the actions answer. */
	@Test
	public void discoveryDocumentIsServed() throws Exception {
		HttpURLConnection con = open("GET", "/.well-known/openid-configuration"); //No I18N
		assertEquals(200, con.getResponseCode());
		JSONObject doc = new JSONObject(body(con));
		assertTrue(doc.getString("authorization_endpoint").endsWith("/oauth/v2/auth")); //No I18N
		assertTrue(doc.getString("token_endpoint").endsWith("/oauth/v2/token")); //No I18N
	}

	/** A portal's IdP request carries the portal id in its path: IAMServletFilter finds PortalIDPRequest by its pattern. */
	@Test
	public void portalServletIsFoundByItsPattern() throws Exception {
		HttpURLConnection con = open("GET", "/accounts/p/4242/clientidprequest"); //No I18N
		assertEquals(302, con.getResponseCode());
		assertTrue(con.getHeaderField("Location").endsWith("/accounts/clienterror")); //No I18N
	}

	/** UserActions (JAX-RS) answers through Jersey; with no one signed in it refuses. */
	@Test
	public void jaxRsResourceAnswers() throws Exception {
		HttpURLConnection con = open("DELETE", "/rest/v1/user/sessions"); //No I18N
		assertEquals(200, con.getResponseCode());
		assertEquals("exception", new JSONObject(body(con)).getString("status")); //No I18N
	}
}
