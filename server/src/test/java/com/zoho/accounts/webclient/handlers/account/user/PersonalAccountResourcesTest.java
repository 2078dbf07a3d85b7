package com.zoho.accounts.webclient.handlers.account.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto.App;
import com.zoho.accounts.internal.GroupUtil;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.resource.util.RESTConstants;

/**
 * The account screens' handlers for a signed-in user of a personal account, through the web
 * application as WEB-INF deploys it: the user's photo (job 54) and the members of the user's
 * personal group and the photo that its creator sets (job 60).
 */
public class PersonalAccountResourcesTest {

	private static final String ZAID = "9501", ZUID = "9502", EMAIL = "pat@personal.example", PASSWORD = "Secret#2024x"; //No I18N

	private static final TemporaryFolder DIR = new TemporaryFolder();
	private static Tomcat tomcat;
	private static Path conf, homeConf;
	private static Properties properties;
	private static int port;
	private static String cookies;

	@BeforeClass
	public static void start() throws Exception {
		DIR.create();
		properties = (Properties) System.getProperties().clone();
		tomcat = new Tomcat();
		tomcat.setBaseDir(DIR.newFolder("tomcat").getPath()); //No I18N
		tomcat.setPort(0);
		tomcat.setAddDefaultWebXmlToWebapp(false);
		Context ctx = tomcat.addWebapp("", new File("src/main/webapp").getAbsolutePath()); //No I18N
		((StandardJarScanner) ctx.getJarScanner()).setScanClassPath(false);
		tomcat.getConnector();
		conf = DIR.getRoot().toPath().resolve("home/webapps/iam/WEB-INF/conf"); //No I18N
		Files.createDirectories(conf.getParent());
		Files.createSymbolicLink(conf, new File("conf").getAbsoluteFile().toPath()); //No I18N
		homeConf = Files.createSymbolicLink(DIR.getRoot().toPath().resolve("home/conf"), new File("conf").getAbsoluteFile().toPath()); //No I18N
		System.setProperty("server.home", DIR.getRoot() + "/home"); //No I18N
		System.setProperty("accounts.setup.class", "com.zoho.accounts.onprem.util.OnPremiseAccountsSetup"); //No I18N
		tomcat.start();
		port = tomcat.getConnector().getLocalPort();
		Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.newBuilder().setZaid(ZAID).setAccountName("pat").setAccountType("PERSONAL").setIsEnabled(true).build()); //No I18N
		Accounts.getUserURI(ZAID).addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.User.newBuilder().setZuid(ZUID).setUserStatus(1).setFirstName("Pat").build()); //No I18N
		Accounts.getUserEmailURI(ZAID, ZUID).POST(Account.User.UserEmail.newBuilder().setEmailId(EMAIL).setIsPrimary(true).setIsVerified(true).build());
		Accounts.getPasswordURI(ZAID, ZUID).POST(Account.User.Password.newBuilder().setPassword(PASSWORD).setModifiedTime(System.currentTimeMillis()).build());
		String digest = new JSONObject(read(send("POST", "/signin/v2/lookup/" + EMAIL, "application/json", "{}".getBytes(StandardCharsets.UTF_8)))).getJSONObject("lookup").getString("digest"); //No I18N
		HttpURLConnection signin = send("POST", "/signin/v2/primaryauth/" + ZUID + "/passwordauth?digest=" + digest, "application/json", new JSONObject().put("passwordauth", new JSONObject().put("password", PASSWORD)).toString().getBytes(StandardCharsets.UTF_8)); //No I18N
		StringBuilder session = new StringBuilder();
		for (String setCookie : signin.getHeaderFields().get("Set-Cookie")) { //No I18N
			String pair = setCookie.split(";", 2)[0]; //No I18N
			if (pair.startsWith("_iamadt=") || pair.startsWith("_iambdt=")) { //No I18N
				session.append(session.length() == 0 ? "" : "; ").append(pair); //No I18N
			}
		}
		cookies = session.toString();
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

	/** A personal account's user uploads a photo, with org policies validated, and reads it back (job 54). */
	@Test
	public void aPersonalAccountsUserUploadsAPhotoAndReadsItBack() throws Exception {
		AppResource.getConfigurationURI("AaaServer").POST(App.Configuration.newBuilder().setConfigName("enable.org.policy.validation").setConfigValue("true").build()); //No I18N
		AppConfiguration.getInstance("AaaServer").clearConfiguration(); //No I18N
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB), "png", png); //No I18N
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String[] field : new String[][] {{"height", "100"}, {"width", "100"}, {"x_point", "0"}, {"y_point", "0"}, {"r_value", "0"}, {"photo_Permission", "-1"}}) { //No I18N
			body.write(("--b1\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n" + field[1] + "\r\n").getBytes(StandardCharsets.UTF_8)); //No I18N
		}
		body.write("--b1\r\nContent-Disposition: form-data; name=\"picture\"; filename=\"p.png\"\r\nContent-Type: image/png\r\n\r\n".getBytes(StandardCharsets.UTF_8)); //No I18N
		body.write(png.toByteArray());
		body.write("\r\n--b1--\r\n".getBytes(StandardCharsets.UTF_8)); //No I18N
		HttpURLConnection upload = send("POST", "/webclient/v1/account/self/user/self/photo", "multipart/form-data; boundary=b1", body.toByteArray()); //No I18N
		assertEquals("PIC200", new JSONObject(read(upload)).getString("code")); //No I18N
		HttpURLConnection photo = send("GET", "/file?ID=" + ZUID + "&fs=original", null, null); //No I18N
		assertEquals(200, photo.getResponseCode());
		assertEquals(100, ImageIO.read(photo.getInputStream()).getWidth());
	}

	/** The members of a personal group are listed to its member (job 60). */
	@Test
	public void aPersonalGroupsMembersAreListed() throws Exception {
		String zgid = GroupUtil.createPersonalGroup("Readers", "book club", AccountsConstants.GroupType.IAM, ZUID); //No I18N
		JSONObject members = new JSONObject(read(send("GET", "/webclient/v1/account/self/user/self/groups/" + zgid + "/members/" + ZUID, null, null))); //No I18N
		assertTrue(members.toString(), members.getJSONObject("members").getJSONObject("group_members").has(EMAIL));
	}

	/** The list of the user's personal groups counts each group's members (job 60). */
	@Test
	public void aPersonalGroupsListCountsItsMembers() throws Exception {
		String zgid = GroupUtil.createPersonalGroup("Walkers", "hikes", AccountsConstants.GroupType.IAM, ZUID); //No I18N
		String list = read(send("GET", "/webclient/v1/account/self/user/self/groups", null, null)); //No I18N
		org.json.JSONArray groups = new JSONObject(list).getJSONArray("groups"); //No I18N
		for (int i = 0; i < groups.length(); i++) {
			if (zgid.equals(groups.getJSONObject(i).getString("group_id"))) { //No I18N
				assertEquals(list, 1, groups.getJSONObject(i).getInt("group_strength")); //No I18N
				return;
			}
		}
		throw new AssertionError(list);
	}

	/** The creator of a personal group moderates it: it sets the group's photo (job 60). */
	@Test
	public void aPersonalGroupsCreatorSetsItsPhoto() throws Exception {
		String zgid = GroupUtil.createPersonalGroup("Painters", "art", AccountsConstants.GroupType.IAM, ZUID); //No I18N
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write("--b1\r\nContent-Disposition: form-data; name=\"picture\"; filename=\"g.png\"\r\nContent-Type: image/png\r\n\r\n".getBytes(StandardCharsets.UTF_8)); //No I18N
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", body); //No I18N
		body.write("\r\n--b1--\r\n".getBytes(StandardCharsets.UTF_8)); //No I18N
		JSONObject upload = new JSONObject(read(send("POST", "/webclient/v1/account/self/user/self/groups/" + zgid + "/uploadphoto", "multipart/form-data; boundary=b1", body.toByteArray()))); //No I18N
		assertEquals(upload.toString(), "GP200", upload.getString("code")); //No I18N
	}

	private static HttpURLConnection send(String method, String path, String contentType, byte[] body) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection(); //No I18N
		con.setInstanceFollowRedirects(false);
		con.setRequestMethod(method);
		if (cookies != null) {
			con.setRequestProperty("Cookie", cookies); //No I18N
		}
		if (body != null) {
			con.setRequestProperty("Content-Type", contentType); //No I18N
			con.setDoOutput(true);
			try (OutputStream out = con.getOutputStream()) {
				out.write(body);
			}
		}
		return con;
	}

	private static String read(HttpURLConnection con) throws Exception {
		try (InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
