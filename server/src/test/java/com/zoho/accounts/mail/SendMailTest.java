package com.zoho.accounts.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto.App.AppTemplate;

/** A mail built from its app template with the user's values and handed to the SMTP sender (a local SMTP listener here). */
public class SendMailTest {

	static ServerSocket smtp;
	static final BlockingQueue<String> RECEIVED = new LinkedBlockingQueue<>();

	/** Answers one SMTP session a connection and keeps the envelope and the message. */
	static void serve() {
		while(!smtp.isClosed()) {
			try (Socket s = smtp.accept(); BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)); PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
				StringBuilder mail = new StringBuilder();
				out.print("220 test\r\n"); //No I18N
				out.flush();
				for(String line = in.readLine(); line != null; line = in.readLine()) {
					String cmd = line.toUpperCase();
					if(cmd.startsWith("DATA")) { //No I18N
						out.print("354 go\r\n"); //No I18N
						out.flush();
						for(String d = in.readLine(); d != null && !".".equals(d); d = in.readLine()) {
							mail.append(d).append('\n');
						}
					} else if(cmd.startsWith("QUIT")) { //No I18N
						out.print("221 bye\r\n"); //No I18N
						out.flush();
						break;
					} else if(cmd.startsWith("MAIL") || cmd.startsWith("RCPT")) { //No I18N
						mail.append(line).append('\n');
					}
					if(!cmd.startsWith("DATA") || mail.length() > 0) { //No I18N
						out.print("250 ok\r\n"); //No I18N
						out.flush();
					}
				}
				RECEIVED.add(mail.toString());
			} catch (Exception e) {
				// closed
			}
		}
	}

	@BeforeClass
	public static void setUp() throws Exception {
		smtp = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1")); //No I18N
		new Thread(SendMailTest::serve).start();
		LocalServer.start("mail.smtp.host=127.0.0.1", "mail.smtp.port=" + smtp.getLocalPort(), "SIGNIN_USING_EMAIL_OTP.email.throttle=true", "allowed.mail.sending.limit=2"); //No I18N
		SendSMTPMail.reInitSMTPProperties();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		smtp.close();
		LocalServer.stop();
		SendSMTPMail.reInitSMTPProperties();
	}

	@Test
	public void mailIsBuiltFromItsTemplateAndSent() throws Exception {
		String app = "MailApp" + System.nanoTime(); //No I18N
		String name = MailUtil.getTemplateName(SendMail.MailType.OTP_VERIFICATION.name(), com.zoho.accounts.internal.util.AccountsInternalConst.Notify.MAIL);
		AppResource.getAppTemplateURI(app).POST(AppTemplate.newBuilder().setTemplateName(name).setTemplate("<p>Hello ${ztpl.FIRST_NAME}, your code is ${ztpl.VERIFICATION_CODE}</p>").build()); //No I18N
		AppResource.getMailTemplatePropsURI(app, name).POST(AppTemplate.MailTemplateProps.newBuilder().setSubject("Code for ${ztpl.sub.FIRST_NAME}").setFromAddress("sender@localhost").build()); //No I18N
		RECEIVED.clear();
		SendMail.getNewInstance(SendMail.MailType.OTP_VERIFICATION, "ann@localhost", new JSONObject().put("FIRST_NAME", "Ann <b>").put("VERIFICATION_CODE", "731904")).setAppName(app).send(); //No I18N
		String mail = RECEIVED.poll(20, TimeUnit.SECONDS);
		while(mail != null && !mail.contains("<ann@localhost>")) { //No I18N
			mail = RECEIVED.poll(20, TimeUnit.SECONDS);
		}
		assertNotNull("no mail reached the SMTP server", mail);
		assertTrue(mail, mail.contains("RCPT TO:<ann@localhost>")); //No I18N
		assertTrue(mail, mail.contains("Subject: Code for Ann <b>")); //No I18N
		assertTrue(mail, mail.contains("your code is 731904")); //No I18N
		assertTrue(mail, mail.contains("Hello Ann &lt;b&gt;")); //No I18N
	}

	/**
	 * The sign-in code mail is built from its template under the server home, with the subject of
	 * templates.yml, and carries the code to the user's address.
	 */
	@Test
	public void signinCodeMailIsBuiltFromTheShippedTemplate() throws Exception {
		String home = System.getProperty("server.home"); //No I18N
		Path dir = Files.createTempDirectory("home"); //No I18N
		Path conf = dir.resolve("webapps/iam/WEB-INF/conf"); //No I18N
		Files.createDirectories(conf.getParent());
		Files.createSymbolicLink(conf, new File("conf").getAbsoluteFile().toPath()); //No I18N
		System.setProperty("server.home", dir.toString()); //No I18N
		try {
			RECEIVED.clear();
			SendMail.getNewInstance(SendMail.MailType.SIGNIN_USING_EMAIL_OTP, "cara@localhost", new JSONObject().put("FIRST_NAME", "Cara").put("VERIFICATION_CODE", "482913")).send(); //No I18N
			String mail = RECEIVED.poll(20, TimeUnit.SECONDS);
			while(mail != null && !mail.contains("<cara@localhost>")) { //No I18N
				mail = RECEIVED.poll(20, TimeUnit.SECONDS);
			}
			assertNotNull("no mail reached the SMTP server", mail); //No I18N
			assertTrue(mail, mail.contains("Subject: Your sign-in code: 482913")); //No I18N
			assertTrue(mail, mail.contains("Hello Cara,")); //No I18N
			assertTrue(mail, mail.contains("Your verification code: 482913")); //No I18N
		} finally {
			System.setProperty("server.home", home); //No I18N
		}
	}

	@Test
	public void mailsToOneAddressStopAtTheLimit() throws Exception {
		String email = "bob" + System.nanoTime() + "@localhost"; //No I18N
		for(int i = 0; i < 2; i++) {
			SendMail.getNewInstance(SendMail.MailType.SIGNIN_USING_EMAIL_OTP, email, new JSONObject()).send();
		}
		try {
			SendMail.getNewInstance(SendMail.MailType.SIGNIN_USING_EMAIL_OTP, email, new JSONObject());
			fail("the third mail within the window");
		} catch (IAMException e) {
			assertEquals("AS115", e.getErrorCode()); //No I18N
		}
		SendMail.getNewInstance(SendMail.MailType.SIGNIN_USING_EMAIL_OTP, "other" + email, new JSONObject()); //No I18N
		SendMail.getNewInstance(SendMail.MailType.OTP_VERIFICATION, email, new JSONObject());
	}
}
