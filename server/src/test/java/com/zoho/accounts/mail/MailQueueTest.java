package com.zoho.accounts.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

/**
 * The on-premise setup's mail sender (OnPremSendSMTPMail) under the queue that sends the mails:
 * a mail that did not leave is tried again, and the command-line test mail goes out.
 */
public class MailQueueTest {

	/** With the mail server down, the queue sees the failure and sends the mail again, up to its limit. */
	@Test
	public void mailIsRetriedWhileTheServerIsDown() throws Exception {
		int port;
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		System.setProperty("server.home", new File(".").getAbsolutePath()); //No I18N
		System.setProperty("accounts.setup.class", "com.zoho.accounts.onprem.util.OnPremiseAccountsSetup"); //No I18N
		System.setProperty("mail.smtp.host", "127.0.0.1"); //No I18N
		System.setProperty("mail.smtp.port", String.valueOf(port)); //No I18N
		CountDownLatch failures = new CountDownLatch(3);
		Logger logger = Logger.getLogger(MailQueue.class.getName());
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				if (record.getLevel() == Level.WARNING && String.valueOf(record.getMessage()).contains("Error in send transporting message")) { //No I18N
					failures.countDown();
				}
			}
			public void flush() { }
			public void close() { }
		};
		logger.addHandler(handler);
		try {
			new MailQueue(new SendMail(SendMail.MailType.IAM_ALERT, new MailContent("admin@localhost", "ann@localhost", "retry", "<p>retry</p>", "retry", "admin@localhost", "UTF-8"))).runTask(); //No I18N
			assertTrue(failures.await(30, TimeUnit.SECONDS));
		} finally {
			logger.removeHandler(handler);
		}
	}

	/** SendMail's main sends the test mail from the first argument to the second. */
	@Test
	public void mainSendsTheTestMail() throws Exception {
		SendMailTest.smtp = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1")); //No I18N
		new Thread(SendMailTest::serve).start();
		try {
			// main names the mail server "smtp": the JVM's hosts file points that name at this machine.
			File hosts = File.createTempFile("hosts", ".txt"); //No I18N
			hosts.deleteOnExit();
			Files.write(hosts.toPath(), "127.0.0.1 smtp\n".getBytes()); //No I18N
			String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString(); //No I18N
			Process p = new ProcessBuilder(java, "-Djdk.net.hosts.file=" + hosts, "-Dmail.smtp.port=" + SendMailTest.smtp.getLocalPort(), "-Dserver.home=" + new File(".").getAbsolutePath(), //No I18N
					"-Daccounts.setup.class=com.zoho.accounts.onprem.util.OnPremiseAccountsSetup", "-cp", System.getProperty("java.class.path"), SendMail.class.getName(), //No I18N
					"admin@localhost", "ann@localhost", "platform test", "hello there").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start(); //No I18N
			assertEquals(0, p.waitFor());
			String mail = SendMailTest.RECEIVED.poll(20, TimeUnit.SECONDS);
			assertNotNull("no mail reached the SMTP server", mail);
			assertTrue(mail, mail.contains("MAIL FROM:<admin@localhost>")); //No I18N
			assertTrue(mail, mail.contains("RCPT TO:<ann@localhost>")); //No I18N
			assertTrue(mail, mail.contains("Subject: platform test")); //No I18N
		} finally {
			SendMailTest.smtp.close();
		}
	}
}
