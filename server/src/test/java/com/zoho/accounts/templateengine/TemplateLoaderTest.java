package com.zoho.accounts.templateengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import freemarker.template.SimpleHash;

import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.mail.LocalServer;

/** A system screen rendered from its file under the server home with the caller's values. */
public class TemplateLoaderTest {

	static final Map<String, Object> REQUEST = Map.of("getContextPath", "/iam", "getServerName", "localhost", "getScheme", "http", "getServerPort", 8080, "getRequestURI", "/iam/x"); //No I18N

	static String home;

	@BeforeClass
	public static void start() throws Exception {
		home = System.getProperty("server.home"); //No I18N
		System.setProperty("server.home", Files.createTempDirectory("home").toString()); //No I18N
		LocalServer.start();
	}

	@AfterClass
	public static void stop() {
		LocalServer.stop();
		if(home != null) {
			System.setProperty("server.home", home); //No I18N
		} else {
			System.clearProperty("server.home"); //No I18N
		}
	}

	@Test
	public void screenIsRenderedFromItsFile() throws Exception {
		String name = "screen" + System.nanoTime(); //No I18N
		File tpl = new File(Util.getAsSystemFilePath(false, Util.getServerHome(), "conf", "Accounts", "data", "system", "screen", name) + TemplateLoader.SCREEN_TEMPLATE); //No I18N
		tpl.getParentFile().mkdirs();
		Files.write(tpl.toPath(), "<p>${user} ${za.contextpath} ${userPassword.minlen}</p><#if x??>x</#if>".getBytes(StandardCharsets.UTF_8)); //No I18N
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
				(proxy, method, args) -> REQUEST.get(method.getName()));
		Map<String, Object> data = new HashMap<>();
		data.put("user", "Ann"); //No I18N
		StringWriter out = new StringWriter();
		TemplateLoader.loadScreenContent(request, "AaaServer", name, data, out); //No I18N
		assertEquals("<p>Ann /iam/accounts 8</p>", out.toString()); //No I18N
	}

	/**
	 * The sign-in screen of the web application, rendered with the sign-in values, holds the
	 * script of the sign-in page and the form that it sends to the lookup and password handlers.
	 */
	@Test
	public void signinScreenHoldsTheFormOfTheSigninHandlers() throws Exception {
		String before = System.getProperty("server.home"); //No I18N
		Path other = Files.createTempDirectory("home"); //No I18N
		Files.createDirectories(other.resolve("webapps/iam")); //No I18N
		Files.createSymbolicLink(other.resolve("webapps/iam/v2"), new File("src/main/webapp/v2").getAbsoluteFile().toPath()); //No I18N
		System.setProperty("server.home", other.toString()); //No I18N
		try {
			HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
					(proxy, method, args) -> REQUEST.get(method.getName()));
			SimpleHash signin = new SimpleHash();
			signin.put("app_display_name", "Accounts"); //No I18N
			signin.put("jsURLs", "/iam/v2/components/js/signin.js"); //No I18N
			Map<String, Object> data = new HashMap<>();
			data.put("signin", signin); //No I18N
			StringWriter out = new StringWriter();
			DataHandler.getInstance().loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.SIGNIN, data, out);
			String page = out.toString();
			assertTrue(page, page.contains("<h1>Sign in to Accounts</h1>")); //No I18N
			assertTrue(page, page.contains("<script src=\"/iam/v2/components/js/signin.js\"></script>")); //No I18N
			assertTrue(page, page.contains("data-lookup=\"/iam/signin/v2/lookup/\" data-primaryauth=\"/iam/signin/v2/primaryauth/\"")); //No I18N
			assertTrue(page, page.contains("<input type=\"password\" name=\"password\"")); //No I18N
		} finally {
			System.setProperty("server.home", before); //No I18N
		}
	}

	/**
	 * An announcement screen after sign-in, rendered whole: the screen's reader stops at the first
	 * empty line of its file (Util.getAsString), so the links that go on must come through.
	 */
	@Test
	public void announcementScreenHoldsItsLinks() throws Exception {
		String before = System.getProperty("server.home"); //No I18N
		Path other = Files.createTempDirectory("home"); //No I18N
		Files.createDirectories(other.resolve("webapps/iam")); //No I18N
		Files.createSymbolicLink(other.resolve("webapps/iam/v2"), new File("src/main/webapp/v2").getAbsoluteFile().toPath()); //No I18N
		System.setProperty("server.home", other.toString()); //No I18N
		try {
			HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
					(proxy, method, args) -> REQUEST.get(method.getName()));
			Map<String, Object> data = new HashMap<>();
			data.put("user_name", "Ann"); //No I18N
			data.put("skip_url", "/iam/announcement/tfa-banner/next?status=2"); //No I18N
			StringWriter out = new StringWriter();
			DataHandler.getInstance().loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.TFA_BANNER, data, out);
			String page = out.toString();
			assertTrue(page, page.contains("<a href=\"/iam/announcement/tfa-banner/next?status=2\">Skip</a>")); //No I18N
			assertTrue(page, page.endsWith("</html>")); //No I18N
		} finally {
			System.setProperty("server.home", before); //No I18N
		}
	}

	/**
	 * #98: the password-policy screen for a user whose current password the policy only checks
	 * holds the form that sends a new one to the reset handler (PUT), shown once the check answers.
	 */
	@Test
	public void passwordPolicyScreenAsksForANewPasswordAfterTheCheck() throws Exception {
		String before = System.getProperty("server.home"); //No I18N
		Path other = Files.createTempDirectory("home"); //No I18N
		Files.createDirectories(other.resolve("webapps/iam/WEB-INF")); //No I18N
		Files.createSymbolicLink(other.resolve("webapps/iam/WEB-INF/conf"), new File("conf").getAbsoluteFile().toPath()); //No I18N
		System.setProperty("server.home", other.toString()); //No I18N
		try {
			HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
					(proxy, method, args) -> REQUEST.get(method.getName()));
			Map<String, Object> data = new HashMap<>();
			data.put("announcement", Map.of("loginid", "9402", "current_password_required", true)); //No I18N
			StringWriter out = new StringWriter();
			TemplateLoader.loadScreenContent(request, "AaaServer", "password-policy-enforcement", data, out); //No I18N
			String page = out.toString();
			assertTrue(page, page.contains("/webclient/v1/announcement/passwordreset\" data-next=\"newpwdform\">")); //No I18N
			assertTrue(page, page.contains("<form id=\"newpwdform\" hidden data-resource=\"passwordreset\" data-method=\"PUT\" action=\"/iam/webclient/v1/announcement/passwordreset/9402\">")); //No I18N
		} finally {
			System.setProperty("server.home", before); //No I18N
		}
	}
}
