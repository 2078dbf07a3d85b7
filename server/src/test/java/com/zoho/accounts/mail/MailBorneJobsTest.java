package com.zoho.accounts.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.iam.IAMPDU;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.messaging.RedisMessageHandle;
import com.zoho.accounts.onprem.mail.OnPremSendSMTPMail;
import com.zoho.jedis.v390.Jedis;
import com.zoho.jedis.v390.JedisPubSub;
import com.zoho.resource.RedisMessageProto.IAMNotification;
import com.zoho.resource.util.RESTConstants;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs that travel by mail and captcha, through the web application as WEB-INF deploys it on
 * the shipped install data, with its mail server a local SMTP listener: the sign-in code that the
 * email factor sends reaches the mail server and signs the user in; a sign-up answers the
 * captcha whose image the captcha handler draws, and the new account signs in; a changed key store
 * sends the cache-clear notice of the shipped message templates, which this server handles.
 */
public class MailBorneJobsTest {

	private static final String ZAID = "9101", CARA = "9102", PASSWORD = "Secret#2024x"; //No I18N

	private static final TemporaryFolder DIR = new TemporaryFolder();
	private static final BlockingQueue<String> RECEIVED = new LinkedBlockingQueue<>();
	private static ServerSocket smtp;
	private static Tomcat tomcat;
	private static Path conf, homeConf, views;
	private static Properties properties;
	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		smtp = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1")); //No I18N
		new Thread(MailBorneJobsTest::serve).start();
		DIR.create();
		properties = (Properties) System.getProperties().clone();
		System.setProperty("mail.smtp.host", "127.0.0.1"); //No I18N
		System.setProperty("mail.smtp.port", String.valueOf(smtp.getLocalPort())); //No I18N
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
		views = Files.createSymbolicLink(DIR.getRoot().toPath().resolve("home/webapps/iam/v2"), new File("src/main/webapp/v2").getAbsoluteFile().toPath()); //No I18N
		System.setProperty("server.home", DIR.getRoot() + "/home"); //No I18N
		System.setProperty("accounts.setup.class", "com.zoho.accounts.onprem.util.OnPremiseAccountsSetup"); //No I18N
		tomcat.start();
		port = tomcat.getConnector().getLocalPort();
		OnPremSendSMTPMail.reInitSMTPProperties();
	}

	@AfterClass
	public static void stop() throws Exception {
		try {
			Files.delete(conf);
			Files.delete(homeConf);
			Files.delete(views);
			tomcat.stop();
			tomcat.destroy();
			smtp.close();
		} finally {
			Main.confPath = null;
			System.setProperties(properties);
			DIR.delete();
		}
	}

	@Test
	public void theEmailSigninCodeArrivesByMailAndSignsIn() throws Exception {
		Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(AccountsProto.Account.newBuilder().setZaid(ZAID).setAccountName("acme").setAccountType("ORG").setIsEnabled(true).build()); //No I18N
		Accounts.getUserURI(ZAID).addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(AccountsProto.Account.User.newBuilder().setZuid(CARA).setUserStatus(1).setFirstName("Cara").setDisplayName("Cara").build()); //No I18N
		Accounts.getUserEmailURI(ZAID, CARA).POST(AccountsProto.Account.User.UserEmail.newBuilder().setEmailId("cara@acme.example").setIsPrimary(true).setIsVerified(true).build()); //No I18N
		Accounts.getPasswordURI(ZAID, CARA).POST(AccountsProto.Account.User.Password.newBuilder().setPassword(PASSWORD).setModifiedTime(System.currentTimeMillis()).build());

		JSONObject lookup = new JSONObject(read(send("POST", "/signin/v2/lookup/cara@acme.example", "{}"))).getJSONObject("lookup"); //No I18N
		String factor = "/signin/v2/primaryauth/" + CARA + "/otpauth/" + lookup.getJSONObject("modes").getJSONObject("email").getJSONArray("data").getJSONObject(0).getString("e_email") + "?digest=" + lookup.getString("digest"); //No I18N
		RECEIVED.clear();
		assertEquals("SI201", new JSONObject(read(send("POST", factor, "{\"otpauth\":{}}"))).getString("code")); //No I18N
		String mail = RECEIVED.poll(30, TimeUnit.SECONDS);
		assertNotNull("the code reached the mail server", mail); //No I18N
		assertTrue(mail, mail.contains("RCPT TO:<cara@acme.example>")); //No I18N
		Matcher code = Pattern.compile("Subject: Your sign-in code: (\\d+)").matcher(mail); //No I18N
		assertTrue(mail, code.find());

		HttpURLConnection verify = send("PUT", factor, new JSONObject().put("otpauth", new JSONObject().put("code", code.group(1))).toString()); //No I18N
		assertTrue(new JSONObject(read(verify)).getString("code").startsWith("SI30")); //No I18N
		assertTrue(String.valueOf(verify.getHeaderFields().get("Set-Cookie")), cookie(verify, "_iamadt=")); //No I18N
	}

	@Test
	public void aSignupAnswersTheCaptchaOfItsImageAndTheAccountSignsIn() throws Exception {
		String digest = new JSONObject(read(send("POST", "/webclient/v1/captcha", "{\"captcha\":{\"usecase\":\"signup\",\"servicename\":\"AaaServer\"}}"))).getString("digest"); //No I18N
		String image = new JSONObject(read(send("GET", "/webclient/v1/captcha/" + digest, null))).getJSONObject("captcha").getString("image_bytes"); //No I18N
		assertNotNull("the captcha is drawn", ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(image.substring(image.indexOf(',') + 1))))); //No I18N
		// The text drawn in the image, as the one who reads it would type it.
		String text = Util.AUTHAPI.getCaptcha(digest);

		JSONObject signup = new JSONObject().put("email", "dora@acme.example").put("password", PASSWORD).put("firstname", "Dora").put("servicename", "AaaServer") //No I18N
				.put("mode", "01").put("tos", true).put("cdigest", digest).put("captcha", text); //No I18N
		JSONObject answer = new JSONObject(read(send("POST", "/webclient/v1/register/signup", new JSONObject().put("signup", signup).toString()))); //No I18N
		assertEquals(answer.toString(), "SIGNUP201", answer.getString("code")); //No I18N
		String zuid = answer.getJSONObject("signup").getString("zuid"); //No I18N

		String lookup = new JSONObject(read(send("POST", "/signin/v2/lookup/dora@acme.example", "{}"))).getJSONObject("lookup").getString("digest"); //No I18N
		HttpURLConnection signin = send("POST", "/signin/v2/primaryauth/" + zuid + "/passwordauth?digest=" + lookup, new JSONObject().put("passwordauth", new JSONObject().put("password", PASSWORD)).toString()); //No I18N
		assertTrue(new JSONObject(read(signin)).getString("code").startsWith("SI30")); //No I18N
	}

	/**
	 * A new account's welcome mail carries the confirmation link of its email (the digest row and
	 * the mail are the writes' own handlers', the mail read from the new user's rows), and the
	 * link confirms the account.
	 */
	@Test
	public void theWelcomeMailOfASignupCarriesTheLinkThatConfirmsTheAccount() throws Exception {
		String digest = new JSONObject(read(send("POST", "/webclient/v1/captcha", "{\"captcha\":{\"usecase\":\"signup\",\"servicename\":\"AaaServer\"}}"))).getString("digest"); //No I18N
		JSONObject signup = new JSONObject().put("email", "eve@acme.example").put("password", PASSWORD).put("firstname", "Eve").put("servicename", "AaaServer") //No I18N
				.put("mode", "01").put("tos", true).put("cdigest", digest).put("captcha", Util.AUTHAPI.getCaptcha(digest)); //No I18N
		RECEIVED.clear();
		assertEquals("SIGNUP201", new JSONObject(read(send("POST", "/webclient/v1/register/signup", new JSONObject().put("signup", signup).toString()))).getString("code")); //No I18N
		String mail;
		do {
			mail = RECEIVED.poll(30, TimeUnit.SECONDS);
			assertNotNull("the welcome mail reached the mail server", mail); //No I18N
		} while (!mail.contains("RCPT TO:<eve@acme.example>")); //No I18N
		Matcher link = Pattern.compile("digest=(ac-[\\w-]+)").matcher(mail.replace("=\n", "")); //No I18N
		assertTrue(mail, link.find());

		JSONObject confirmed = new JSONObject(read(send("PUT", "/webclient/v1/confirmation/" + link.group(1), new JSONObject().put("confirmation", new JSONObject().put("password", PASSWORD)).toString()))); //No I18N
		assertEquals(confirmed.toString(), "AC200", confirmed.getString("code")); //No I18N
	}

	/**
	 * A sign-up by email code: the page's sign-up token asks for the code, which reaches the mail
	 * server, and the token of the code's step (system.system_zuid.digest) with the code makes the
	 * account and its session.
	 */
	@Test
	public void aSignupByEmailCodeVerifiesTheMailedCodeAndMakesTheSession() throws Exception {
		String digest = new JSONObject(read(send("POST", "/webclient/v1/captcha", "{\"captcha\":{\"usecase\":\"signup\",\"servicename\":\"AaaServer\"}}"))).getString("digest"); //No I18N
		JSONObject signup = new JSONObject().put("email", "fay@acme.example").put("password", PASSWORD).put("firstname", "Fay").put("servicename", "AaaServer") //No I18N
				.put("mode", "21").put("tos", true).put("cdigest", digest).put("captcha", Util.AUTHAPI.getCaptcha(digest)); //No I18N
		RECEIVED.clear();
		// The sign-up token that SignupAction hands the sign-up page.
		JSONObject answer = new JSONObject(read(send("POST", "/webclient/v1/register/signup", new JSONObject().put("signup", signup).toString(), SignupUtil.generateTokenDigestForAudit()))); //No I18N
		assertEquals(answer.toString(), "SIGNUP202", answer.optString("code")); //No I18N
		String mail = RECEIVED.poll(30, TimeUnit.SECONDS);
		assertNotNull("the code reached the mail server", mail); //No I18N
		Matcher code = Pattern.compile("verification code: (\\d+)").matcher(mail); //No I18N
		assertTrue(mail, code.find());

		HttpURLConnection verify = send("POST", "/webclient/v1/register/otp/signupotpverify", new JSONObject().put("signupotpverify", signup.put("otp", code.group(1))).toString(), answer.getJSONObject("signup").getString("otptoken")); //No I18N
		JSONObject verified = new JSONObject(read(verify));
		assertEquals(verified.toString(), 201, verify.getResponseCode());
		assertTrue(verified.toString(), verified.getJSONObject("signupotpverify").getString("redirecturl").contains("/register/session?ticket=")); //No I18N
	}

	/**
	 * An org made by sign-up (account type ORG) is active once its admin confirms by the mailed
	 * link, and its first user is its contact.
	 */
	@Test
	public void aSignedUpOrgIsActiveWithItsAdminAsContact() throws Exception {
		String[] org = signupOrg("gil@orgone.example", "Gil"); //No I18N
		com.adventnet.iam.Org got = Util.ORGAPI.getOrg(Long.parseLong(org[0]));
		assertEquals(1, got.getOrgStatus());
		assertEquals(Long.parseLong(org[1]), got.getOrgContact());
	}

	/**
	 * An org's merge invitation mails the link of the merge page; its user accepts there, is moved
	 * into the inviting org and signs in as its user.
	 */
	@Test
	public void anOrgMergesFromTheMailedLinkAndItsUserMoves() throws Exception {
		String[] to = signupOrg("hal@orgtwo.example", "Hal"); //No I18N
		String[] from = signupOrg("ivy@orgthree.example", "Ivy"); //No I18N
		RECEIVED.clear();
		// The inviting org's admin asks through the invoker, with the token pair of its session.
		String session = signin("hal@orgtwo.example"); //No I18N
		Matcher adt = Pattern.compile("_iamadt=([^;]+)").matcher(session), bdt = Pattern.compile("_iambdt=([^;]+)").matcher(session); //No I18N
		assertTrue(session, adt.find() && bdt.find());
		String call = IAMPDU.getNewRequestData(com.adventnet.iam.OrgAPI.class.getMethod("inviteOrg", Long.class, Long.class, List.class, boolean.class, String.class, String.class, com.adventnet.iam.VOMap.class), //No I18N
				new Object[] {Long.valueOf(to[0]), Long.valueOf(from[0]), null, true, null, null, null}, 1);
		HttpURLConnection invite = (HttpURLConnection) new URL("http://localhost:" + port + "/invoker/AaaServer/OrgAPI/inviteOrg").openConnection(); //No I18N
		invite.setRequestMethod("POST"); //No I18N
		invite.setDoOutput(true);
		try (OutputStream out = invite.getOutputStream()) {
			out.write(("invoker_method=" + URLEncoder.encode(call, "UTF-8") + "&tokenType=ticket&ticket=" + URLEncoder.encode(adt.group(1) + "#" + bdt.group(1), "UTF-8")).getBytes(StandardCharsets.UTF_8)); //No I18N
		}
		assertEquals("null", read(invite).trim()); //No I18N
		Matcher link = Pattern.compile("http://[^/\"]+(/invitation/org/merge/([\\w-]+))").matcher(mailTo("ivy@orgthree.example")); //No I18N
		assertTrue(link.find());
		String cookies = signin("ivy@orgthree.example"); //No I18N
		assertEquals(200, send("GET", link.group(1), null, null, cookies).getResponseCode()); //No I18N
		HttpURLConnection accept = send("PUT", "/webclient/v1/orgmerge/" + link.group(2), "{\"orgmerge\":{}}", null, cookies); //No I18N
		assertEquals("OM200", new JSONObject(read(accept)).getString("code")); //No I18N
		assertEquals(to[0], Util.USERAPI.getUserFromZUID(from[1]).getZaid());
		assertTrue(signin("ivy@orgthree.example").contains("_iamadt=")); //No I18N
	}

	/** Signs up an org with the address and confirms it by the mailed link; gives its ZAID and ZUID. */
	private static String[] signupOrg(String email, String name) throws Exception {
		String digest = new JSONObject(read(send("POST", "/webclient/v1/captcha", "{\"captcha\":{\"usecase\":\"signup\",\"servicename\":\"AaaServer\"}}"))).getString("digest"); //No I18N
		JSONObject signup = new JSONObject().put("email", email).put("password", PASSWORD).put("firstname", name).put("servicename", "AaaServer").put("accountType", "ORG") //No I18N
				.put("mode", "01").put("tos", true).put("cdigest", digest).put("captcha", Util.AUTHAPI.getCaptcha(digest)); //No I18N
		RECEIVED.clear();
		JSONObject answer = new JSONObject(read(send("POST", "/webclient/v1/register/signup", new JSONObject().put("signup", signup).toString()))).getJSONObject("signup"); //No I18N
		Matcher link = Pattern.compile("digest=(ac-[\\w-]+)").matcher(mailTo(email)); //No I18N
		assertTrue(link.find());
		assertEquals("AC200", new JSONObject(read(send("PUT", "/webclient/v1/confirmation/" + link.group(1), new JSONObject().put("confirmation", new JSONObject().put("password", PASSWORD)).toString()))).getString("code")); //No I18N
		return new String[] {answer.getString("zaid"), answer.getString("zuid")}; //No I18N
	}

	/** The first mail that reaches the mail server for the address, its soft line breaks joined. */
	private static String mailTo(String email) throws Exception {
		String mail;
		do {
			mail = RECEIVED.poll(30, TimeUnit.SECONDS);
			assertNotNull("a mail reached " + email, mail); //No I18N
		} while (!mail.contains("RCPT TO:<" + email + ">")); //No I18N
		return mail.replace("=\n", "").replace("=3D", "="); //No I18N
	}

	/** Signs the user in by password; gives the session's cookies. */
	private static String signin(String email) throws Exception {
		JSONObject lookup = new JSONObject(read(send("POST", "/signin/v2/lookup/" + email, "{}"))).getJSONObject("lookup"); //No I18N
		HttpURLConnection signin = send("POST", "/signin/v2/primaryauth/" + lookup.getString("identifier") + "/passwordauth?digest=" + lookup.getString("digest"), new JSONObject().put("passwordauth", new JSONObject().put("password", PASSWORD)).toString()); //No I18N
		StringBuilder cookies = new StringBuilder();
		for (String cookie : signin.getHeaderFields().getOrDefault("Set-Cookie", Collections.emptyList())) { //No I18N
			cookies.append(cookies.length() > 0 ? "; " : "").append(cookie.split(";")[0]); //No I18N
		}
		return cookies.toString();
	}

	@Test
	public void aChangedKeyStoreSendsTheClearCacheNoticeThatThisServerHandles() throws Exception {
		BlockingQueue<IAMNotification> notices = new LinkedBlockingQueue<>();
		JedisPubSub listener = new JedisPubSub() {
			@Override
			public void onSubscribe(String channel, int count) {
				notices.add(IAMNotification.getDefaultInstance());
			}

			@Override
			public void onMessage(String channel, String message) {
				try {
					notices.add(IAMNotification.parseFrom(message.getBytes(StandardCharsets.ISO_8859_1)));
				} catch (Exception e) {
					// not a notice
				}
			}
		};
		Thread subscriber = new Thread(() -> {
			try (Jedis jedis = new Jedis("127.0.0.1", 6379)) { //No I18N
				jedis.subscribe(listener, "GLOBAL"); //No I18N
			}
		});
		subscriber.start();
		try {
			assertNotNull("subscribed", notices.poll(10, TimeUnit.SECONDS)); //No I18N
			assertTrue(Util.SERVICEAPI.updateKeyStore("AaaServer", "probe", "00")); //No I18N
			IAMNotification notice;
			do {
				notice = notices.poll(10, TimeUnit.SECONDS);
				assertNotNull("the clear-cache notice was sent", notice); //No I18N
			} while (!"clearappconfig".equals(notice.getMessage())); //No I18N
			Method handle = Class.forName(notice.getHandler()).getMethod(notice.getMethod(), IAMNotification.class);
			assertTrue(handle + " is a message handle", handle.isAnnotationPresent(RedisMessageHandle.class)); //No I18N
		} finally {
			listener.unsubscribe();
			subscriber.join(10000);
		}
	}

	@Test
	public void everyMailcapHandlerIsOfTheMailApiTheCodeUses() throws Exception {
		// Jakarta Activation reads every META-INF/mailcap; a handler of another mail API there is
		// refused with a ClassCastException when a mail is built.
		for (URL mailcap : Collections.list(getClass().getClassLoader().getResources("META-INF/mailcap"))) { //No I18N
			for (String line : new String(mailcap.openStream().readAllBytes(), StandardCharsets.UTF_8).split("\n")) { //No I18N
				Matcher handler = Pattern.compile("x-java-content-handler=([\\w.$]+)").matcher(line); //No I18N
				if (!line.startsWith("#") && handler.find()) { //No I18N
					assertTrue(mailcap + ": " + line, jakarta.activation.DataContentHandler.class.isAssignableFrom(Class.forName(handler.group(1)))); //No I18N
				}
			}
		}
	}

	private static boolean cookie(HttpURLConnection con, String name) {
		List<String> cookies = con.getHeaderFields().get("Set-Cookie"); //No I18N
		return cookies != null && cookies.stream().anyMatch(c -> c.startsWith(name) && !c.startsWith(name + ";")); //No I18N
	}

	/** Answers one SMTP session a connection and keeps its envelope and message. */
	private static void serve() {
		while (!smtp.isClosed()) {
			try (Socket s = smtp.accept(); BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)); PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
				StringBuilder mail = new StringBuilder();
				out.print("220 test\r\n"); //No I18N
				out.flush();
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					String cmd = line.toUpperCase();
					if (cmd.startsWith("DATA")) { //No I18N
						out.print("354 go\r\n"); //No I18N
						out.flush();
						for (String d = in.readLine(); d != null && !".".equals(d); d = in.readLine()) {
							mail.append(d).append('\n');
						}
					} else if (cmd.startsWith("QUIT")) { //No I18N
						out.print("221 bye\r\n"); //No I18N
						out.flush();
						break;
					} else if (cmd.startsWith("MAIL") || cmd.startsWith("RCPT")) { //No I18N
						mail.append(line).append('\n');
					}
					out.print("250 ok\r\n"); //No I18N
					out.flush();
				}
				RECEIVED.add(mail.toString());
			} catch (Exception e) {
				// the listener is closed
			}
		}
	}

	private static HttpURLConnection send(String method, String path, String body) throws Exception {
		return send(method, path, body, null);
	}

	private static HttpURLConnection send(String method, String path, String body, String ticket) throws Exception {
		return send(method, path, body, ticket, null);
	}

	private static HttpURLConnection send(String method, String path, String body, String ticket, String cookies) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection(); //No I18N
		con.setRequestMethod(method);
		if (cookies != null) {
			con.setRequestProperty("Cookie", cookies); //No I18N
		}
		if (ticket != null) {
			con.setRequestProperty("Z-Authorization", "Zoho-ticket " + ticket); //No I18N
		}
		if (body != null) {
			con.setRequestProperty("Content-Type", "application/json"); //No I18N
			con.setDoOutput(true);
			try (OutputStream out = con.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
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
