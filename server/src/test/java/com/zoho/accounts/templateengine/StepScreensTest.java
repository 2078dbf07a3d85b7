package com.zoho.accounts.templateengine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import freemarker.template.SimpleHash;

import com.zoho.accounts.internal.announcement.AnnouncementInterface;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst.ScreenFileTemplate;
import com.zoho.accounts.mail.LocalServer;

/**
 * The screens of the web application carry the next step that their handlers' answers name: the
 * second factor of a sign-in, the password of a confirmation, the new user of a group invitation,
 * the steps of a recovery, the code of an unconfirmed address; and every shipped announcement has
 * a screen that renders.
 */
public class StepScreensTest {

	private static String home;

	@BeforeClass
	public static void start() throws Exception {
		home = System.getProperty("server.home"); //No I18N
		Path other = Files.createTempDirectory("home"); //No I18N
		Files.createDirectories(other.resolve("webapps/iam")); //No I18N
		Files.createSymbolicLink(other.resolve("webapps/iam/v2"), new File("src/main/webapp/v2").getAbsoluteFile().toPath()); //No I18N
		Files.createDirectories(other.resolve("webapps/iam/WEB-INF")); //No I18N
		Files.createSymbolicLink(other.resolve("webapps/iam/WEB-INF/conf"), new File("conf").getAbsoluteFile().toPath()); //No I18N
		System.setProperty("server.home", other.toString()); //No I18N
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

	private static String render(ScreenFileTemplate screen, Map<String, Object> data) throws Exception {
		StringWriter out = new StringWriter();
		DataHandler.getInstance().loadScreenContent(request(), screen, data, out);
		return out.toString();
	}

	private static HttpServletRequest request() {
		return (HttpServletRequest) Proxy.newProxyInstance(StepScreensTest.class.getClassLoader(), new Class[] {HttpServletRequest.class},
				(proxy, method, args) -> TemplateLoaderTest.REQUEST.get(method.getName()));
	}

	/** Job 20: the sign-in screen takes the code of the second factor and sends it to the secondary handlers. */
	@Test
	public void signinScreenTakesTheSecondFactor() throws Exception {
		SimpleHash signin = new SimpleHash();
		signin.put("jsURLs", "/iam/v2/components/js/signin.js"); //No I18N
		Map<String, Object> data = new HashMap<>();
		data.put("signin", signin); //No I18N
		String page = render(ScreenFileTemplate.SIGNIN, data);
		assertTrue(page, page.contains("data-secondaryauth=\"/iam/signin/v2/secondaryauth/\"")); //No I18N
		assertTrue(page, page.contains("<select name=\"mfa_mode\">") && page.contains("name=\"mfa_code\"") && page.contains("name=\"trust\"")); //No I18N
	}

	/** Job 38: an account without a password, or one that must enter it again, is asked for it; one that has it and need not is not. */
	@Test
	public void confirmationAsksThePasswordItNeeds() throws Exception {
		String field = "<input type=\"password\" name=\"password\">"; //No I18N
		for(ScreenFileTemplate screen : new ScreenFileTemplate[] {ScreenFileTemplate.ACCOUNT_EMAIL_CONFIRMATION, ScreenFileTemplate.NEW_ACCOUNT_EMAIL_CONFIRMATION}) {
			Map<String, Object> data = new HashMap<>();
			data.put("digest", "ac-x"); //No I18N
			data.put("hasPassword", false); //No I18N
			data.put("isPasswordRequired", false); //No I18N
			assertTrue(render(screen, data).contains(field));
			data.put("hasPassword", true); //No I18N
			data.put("isPasswordRequired", true); //No I18N
			assertTrue(render(screen, data).contains(field));
			data.put("isPasswordRequired", false); //No I18N
			assertFalse(render(screen, data).contains(field));
		}
	}

	/** Job 40: a new user's group invitation screen posts every field that the accept reads (GInvitationResource.processNewUser). */
	@Test
	public void groupInvitationScreenPostsWhatTheAcceptReads() throws Exception {
		Map<String, Object> data = new HashMap<>();
		data.put("digest", "gi-x"); //No I18N
		data.put("signupRequired", "true"); //No I18N
		data.put("Countries", List.of(new JSONObject().put("code", "GB").put("display_name", "United Kingdom"))); //No I18N
		String page = render(ScreenFileTemplate.GROUP_INVITATION, data);
		for(String field : new String[] {"text\" name=\"firstname", "text\" name=\"lastname", "password\" name=\"password", "text\" name=\"country_state", "checkbox\" name=\"newsletter", "checkbox\" name=\"tos"}) { //No I18N
			assertTrue(field, page.contains("<input type=\"" + field + "\">")); //No I18N
		}
		assertTrue(page, page.contains("<select name=\"country\"><option value=\"GB\">United Kingdom</option></select>")); //No I18N
	}

	/** Job 42: the recovery screen holds the steps after the lookup: the captcha, the code, a second factor and the new password. */
	@Test
	public void recoveryScreenHoldsItsSteps() throws Exception {
		String page = render(ScreenFileTemplate.ACCOUNT_RECOVERY, new HashMap<>());
		assertTrue(page, page.contains("<script src=\"/iam/v2/components/js/recovery.js\"></script>")); //No I18N
		for(String row : new String[] {"captcharow", "emailrow", "coderow", "mfarow", "passwordrow"}) { //No I18N
			assertTrue(row, page.contains("id=\"" + row + "\" hidden")); //No I18N
		}
	}

	/** Job 94: the unconfirmed address goes to the handler's create, and its code by PUT to the answer's encrypted address. */
	@Test
	public void blockUnconfirmedSendsTheAddressThenTheCode() throws Exception {
		Map<String, Object> data = new HashMap<>();
		data.put("email", "ann@acme.example"); //No I18N
		String page = render(ScreenFileTemplate.BLOCK_UNCONFIRMED, data);
		assertTrue(page, page.contains("<input type=\"email\" name=\"email_id\" value=\"ann@acme.example\">")); //No I18N
		assertTrue(page, page.contains("data-next=\"codeform\"")); //No I18N
		assertTrue(page, page.contains("data-method=\"PUT\" action=\"/iam/webclient/v1/announcement/blockunconfirmeduser\" data-path-field=\"encrypted_data\"")); //No I18N
	}

	/** Jobs 99 and 102: every shipped announcement names a class of the program and has a screen that renders, of its own or by its name. */
	@Test
	public void everyAnnouncementHasAScreen() throws Exception {
		String rows = new String(Files.readAllBytes(new File("conf/Accounts/data/system/announcement.xml").toPath()), "UTF-8"); //No I18N
		Matcher row = Pattern.compile("NAME=\"([^\"]+)\" CLASS_NAME=\"([^\"]+)\"").matcher(rows); //No I18N
		int count = 0;
		while(row.find()) {
			count++;
			assertTrue(row.group(2), AnnouncementInterface.class.isAssignableFrom(Class.forName(row.group(2))));
			if(ScreenFileTemplate.getTemplate(row.group(1).replaceAll("-", "_")) == null) {
				Map<String, Object> data = new HashMap<>();
				data.put("announcement", new HashMap<>(Map.of("user_name", "Ann", "skip_url", "/iam/skip"))); //No I18N
				StringWriter out = new StringWriter();
				TemplateLoader.loadScreenContent(request(), null, "AaaServer", row.group(1), data, out, false); //No I18N
				assertTrue(row.group(1), out.toString().contains("<a href=\"/iam/skip\">Skip</a>")); //No I18N
				// Its script and forms are the host's, not under za.contextpath (<context>/accounts).
				assertFalse(row.group(1), out.toString().contains("\"/iam/accounts/")); //No I18N
			}
		}
		assertTrue(count >= 27);
	}
}
