/*
 * Checks that a password-reset code sent by SMS reaches the SMS provider and is kept for the
 * mobile's user. setUp starts a local HTTP server as the provider and then starts the server's
 * APIs through LocalServer, with SMS settings that point at it. It also adds the GB ISD code and
 * the defaultlong unique-id rows when they are absent. The test adds its account, user, mobile and
 * agent rows only when they are missing, so a rerun against the same store reuses them. tearDown
 * stops the provider and restores LocalServer's configuration.
 */
package com.zoho.accounts.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.User;
import com.zoho.accounts.AccountsProto.Account.User.UserMobile;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto.ZAID;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto.ISDCode;
import com.zoho.accounts.SystemResourceProto.UniqueId;
import com.zoho.accounts.internal.util.AccountsInternalConst.UserMobileMode;
import com.zoho.accounts.phone.SMS;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.resource.util.RESTConstants;

/** The reset code that the forgot-password page sends by SMS: stored for the mobile's user and posted to the provider (a local HTTP server here). */
public class SendMailSMSTest {

	static HttpServer provider;
	/**
	 * Holds each request the provider gets as its URI, one space, then its body; the test later
	 * splits on that first space.
	 */
	static final BlockingQueue<String> RECEIVED = new LinkedBlockingQueue<>();

	@BeforeClass
	public static void setUp() throws Exception {
		provider = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); //No I18N
		// Every path answers 200 with a success verifycode body, so the sender sees each post as
		// accepted.
		provider.createContext("/", exchange -> {
			RECEIVED.add(exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] body = "{\"verifycode\":{\"status\":\"success\"}}".getBytes(StandardCharsets.UTF_8); //No I18N
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		provider.start();
		// The provider must already be started, because mts.url carries its port, which is picked
		// by the system and known only after binding.
		LocalServer.start("enable.sms=true", "enable.sms.provider.mts=true", "mts.supported.operations=sms,voice_call", "mts.appid=app1", "mts.appsecret=secret1", //No I18N
				"mts.url=http://127.0.0.1:" + provider.getAddress().getPort()); //No I18N
		SMSUtil.clearCache();
		// The POST runs only when GET returns null, so a row left by an earlier run is kept rather
		// than posted twice.
		if(SystemResource.getISDCodeURI("GB").GET() == null) { //No I18N
			SystemResource.getISDCodeURI().POST(ISDCode.newBuilder().setCountryCode("GB").setCountryName("United Kingdom").setDialingCode(44).build()); //No I18N
		}
		if(SystemResource.getUniqueIdURI("defaultlong").GET() == null) { //No I18N
			SystemResource.getUniqueIdURI().POST(UniqueId.newBuilder().setName("defaultlong").setBatchSize(50).setReservedUpto(3000000000L).setCurrentRangeMaxValue(Long.MAX_VALUE).build()); //No I18N
		}
	}

	@AfterClass
	public static void tearDown() {
		provider.stop(0);
		LocalServer.stop();
		SMSUtil.clearCache();
	}

	@Test
	public void resetCodeGoesToTheMobileOfTheAccountsUser() throws Exception {
		if(Accounts.getAccountURI("36").GET() == null) { //No I18N
			Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.newBuilder().setZaid("36").setAccountName("portal36").setAccountType("CLIENT").setIsEnabled(true).build()); //No I18N
		}
		if(Accounts.getUserURI("36", "3601").GET() == null) { //No I18N
			Accounts.getUserURI("36").addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(User.newBuilder().setZuid("3601").build()); //No I18N
		}
		if(Accounts.getUserMobileURI("36", "3601", "7400123461").GET() == null) { //No I18N
			Accounts.getUserMobileURI("36", "3601").POST(UserMobile.newBuilder().setMobile("7400123461").setCountryCode("GB").setIsVerified(true).setMode(UserMobileMode.RECOVERY_NUMBER.getValue()).setVerifyType(SMS.SMSType.verification_sms.getIntegerValue()).build()); //No I18N
		}
		if(AgentResource.getZUIDURI("_@DOUBLE_SLASH@", "3601").GET() == null) { //No I18N
			AgentResource.getZUIDURI("_@DOUBLE_SLASH@").POST(ZAID.ZUID.newBuilder().setZuid("3601").setZaid("36").build()); //No I18N
		}
		RECEIVED.clear();
		// The returned vcid is needed later, since validateCode checks the code against it.
		String vcid = SendMail.getNewInstance(SendMail.MailType.RESET_PASSWORD, "7400123461").setZaid("36").setLanguage("en").sendSMS(); //No I18N
		String request = RECEIVED.poll(20, TimeUnit.SECONDS);
		// Requests to other paths are skipped; if none matches within 20 seconds, poll returns
		// null, the loop ends, and the assertNotNull below fails.
		while(request != null && !request.startsWith("/api/v1/verifycode?")) { //No I18N
			request = RECEIVED.poll(20, TimeUnit.SECONDS);
		}
		assertNotNull("the provider got no code", request);
		JSONObject sms = new JSONObject(request.substring(request.indexOf(' ') + 1)).getJSONObject("verifycode"); //No I18N
		// The GB row's dialing code 44 is prefixed to 7400123461, which gives 447400123461.
		assertEquals("447400123461", sms.getString("mobile_no")); //No I18N
		assertTrue("the code is kept for the mobile's user", SMS.validateCode("3601", sms.getString("code"), vcid)); //No I18N
	}
}
