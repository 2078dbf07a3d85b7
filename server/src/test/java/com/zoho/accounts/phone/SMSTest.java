package com.zoho.accounts.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.sun.net.httpserver.HttpServer;
import com.zoho.protobuf.ByteString;
import com.zoho.resource.Transferer;
import com.zoho.resource.internal.HandlerInfo;
import com.zoho.resource.util.RESTConstants;
import com.zoho.resource.util.ThreadLocalObjects;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.User;
import com.zoho.accounts.AccountsProto.Account.User.UserMobile;
import com.zoho.accounts.AccountsProto.Account.User.UserVerificationCode;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto.ZAID;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto.App;
import com.zoho.accounts.handler.SmsHandler;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.SystemResourceProto.ISDCode;
import com.zoho.accounts.SystemResourceProto.UniqueId;
import com.zoho.accounts.internal.util.AccountsInternalConst.MobileSMSUseCase;
import com.zoho.accounts.internal.util.AccountsInternalConst.UserMobileMode;
import com.zoho.accounts.mail.LocalServer;
import com.zoho.iam2.rest.ServiceAPIRestProtoImpl;

/** A verification code sent by SMS: stored, its text formed and posted to the provider (a local HTTP server here). */
public class SMSTest {

	static HttpServer provider;
	static final BlockingQueue<String> RECEIVED = new LinkedBlockingQueue<>();

	@BeforeClass
	public static void setUp() throws Exception {
		provider = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); //No I18N
		provider.createContext("/", exchange -> {
			RECEIVED.add(exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] body = "{\"verifycode\":{\"status\":\"success\"}}".getBytes(StandardCharsets.UTF_8); //No I18N
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		provider.start();
		LocalServer.start("enable.sms=true", "enable.sms.provider.mts=true", "mts.supported.operations=sms,voice_call", "mts.appid=app1", "mts.appsecret=secret1", //No I18N
				"mts.url=http://127.0.0.1:" + provider.getAddress().getPort()); //No I18N
		SMSUtil.clearCache();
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
	public void verificationCodeIsQueuedToTheProviderAndCheckedOnce() throws Exception {
		RECEIVED.clear();
		String vcid = "v" + System.nanoTime(); //No I18N
		Accounts.getUserVerificationCodeURI("31", "3101").addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(UserVerificationCode.newBuilder().setVcid(vcid).setMobileNo("7400123456").setVerificationCode("482913").setCreatedTime(System.currentTimeMillis()).build()); //No I18N
		if(AgentResource.getZUIDURI("_@DOUBLE_SLASH@", "3101").GET() == null) { //No I18N
			AgentResource.getZUIDURI("_@DOUBLE_SLASH@").POST(ZAID.ZUID.newBuilder().setZuid("3101").setZaid("31").build()); //No I18N
		}
		assertEquals(vcid, SMS.sendVerificationCode("31", "3101", null, "7400123456", "GB", "en", null, null, null, SMS.SMSType.verification_sms, vcid, MobileSMSUseCase.signup, null)); //No I18N
		String request = RECEIVED.poll(20, TimeUnit.SECONDS);
		while(request != null && !request.startsWith("/api/v1/verifycode?")) { //No I18N
			request = RECEIVED.poll(20, TimeUnit.SECONDS);
		}
		assertNotNull("the provider got no code", request);
		assertTrue(request, request.startsWith("/api/v1/verifycode?app_id=app1&app_secret=secret1")); //No I18N
		JSONObject sms = new JSONObject(request.substring(request.indexOf(' ') + 1)).getJSONObject("verifycode"); //No I18N
		assertEquals("447400123456", sms.getString("mobile_no")); //No I18N
		assertEquals("GB", sms.getString("country_code")); //No I18N
		String code = sms.getString("code"); //No I18N
		assertEquals("482913", code); //No I18N
		assertTrue(sms.getString("message"), sms.getString("message").length() > 0); //No I18N
		assertFalse(SMS.validateCode("3101", code + "0", vcid)); //No I18N
		assertTrue(SMS.validateCode("3101", code, vcid)); //No I18N
		assertFalse(SMS.validateCode("3101", code, vcid)); //No I18N
	}

	@Test
	public void codeGoesOnlyToAVerifiedNumberOfTheUser() throws Exception {
		Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.newBuilder().setZaid("32").setAccountName("acme32").setAccountType("ORG").setIsEnabled(true).build()); //No I18N
		Accounts.getUserURI("32").addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(User.newBuilder().setZuid("3201").build()); //No I18N
		Accounts.getUserMobileURI("32", "3201").POST(UserMobile.newBuilder().setMobile("7400123457").setCountryCode("GB").setIsVerified(false).setMode(UserMobileMode.RECOVERY_NUMBER.getValue()).setVerifyType(SMS.SMSType.verification_sms.getIntegerValue()).build()); //No I18N
		if(AgentResource.getZUIDURI("_@DOUBLE_SLASH@", "3201").GET() == null) { //No I18N
			AgentResource.getZUIDURI("_@DOUBLE_SLASH@").POST(ZAID.ZUID.newBuilder().setZuid("3201").setZaid("32").build()); //No I18N
		}
		String[][] cases = {{"3201", "7400123457", "PH106"}, {"3201", "7400999999", "PH105"}, {"3201", "", "PH105"}, {"3999", "7400123457", "PH107"}}; //No I18N
		for(String[] c : cases) {
			try {
				SMS.sendVerificationCodeSMS(c[0], c[1], null, MobileSMSUseCase.tfa_setup, null);
				fail(c[2]);
			} catch (IAMException e) {
				assertEquals(c[2], e.getErrorCode());
			}
		}
	}

	/** Job 144: a mobile whose code its caller keeps and sends (SEND.VERIFICATION.CODE, as a recovery mobile is added) gets no SMS of the write's own. */
	@Test
	public void aMobileWhoseCodeTheCallerSendsGetsNoOtherSMS() throws Exception {
		Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.newBuilder().setZaid("33").setAccountName("acme33").setAccountType("ORG").setIsEnabled(true).build()); //No I18N
		Accounts.getUserURI("33").addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(User.newBuilder().setZuid("3301").build()); //No I18N
		Accounts.UserMobileURI uri = Accounts.getUserMobileURI("33", "3301"); //No I18N
		uri.addAttribute("SEND.VERIFICATION.CODE", "true"); //No I18N
		uri.POST(UserMobile.newBuilder().setMobile("7400123458").setCountryCode("GB").setIsVerified(false).setMode(UserMobileMode.RECOVERY_NUMBER.getValue()).setVerifyType(SMS.SMSType.verification_sms.getIntegerValue()).build()); //No I18N
		assertNotNull(uri.getAttribute("GET.VCID"));
		for(String request = RECEIVED.poll(5, TimeUnit.SECONDS); request != null; request = RECEIVED.poll(5, TimeUnit.SECONDS)) {
			assertFalse(request, request.contains("447400123458")); //No I18N
		}
	}

	/** Job 122: an org invitation to a mobile number is texted to that number with its short URL, in plain text. */
	@Test
	public void aMobileInvitationIsTextedWithItsShortURL() throws Exception {
		invitationKeys();
		RECEIVED.clear();
		Invitation invitation = new Invitation(34L, "44-7400123460", 0, -1L, null, 0, null, null, 0, null); //No I18N
		invitation.setOrgName("O'Brien's Org"); //No I18N
		Account.Digest.Builder digest = Account.Digest.newBuilder().setZid("34").setZidType("account").setEmailId("44-7400123460").setExpiryTime(System.currentTimeMillis() + 60000L).setDigestType(AccountsConstants.DigestType.ACCOUNT_INVITATION.dbValue()); //No I18N
		SmsHandler.sendInvitation(new HandlerInfo(Accounts.getAccountURI(), Transferer.Method.POST, null, null, null, null, null, null), digest, "en", invitation, true); //No I18N
		String request = RECEIVED.poll(20, TimeUnit.SECONDS);
		assertNotNull("the provider got no SMS", request);
		JSONObject sms = new JSONObject(request.substring(request.indexOf(' ') + 1)).getJSONObject("batchsms"); //No I18N
		assertEquals("447400123460", sms.getJSONArray("details").getJSONObject(0).getJSONArray("mobile_no").getString(0)); //No I18N
		assertTrue(sms.getString("template"), sms.getString("template").startsWith("You are invited to join O'Brien's Org. Accept at ")); //No I18N
		Matcher shortURL = Pattern.compile("/i/([\\w-]+)").matcher(sms.getString("template")); //No I18N
		assertTrue(sms.getString("template"), shortURL.find()); //No I18N
		assertTrue(SystemResource.getShortenURLURI(shortURL.group(1)).GET().getUrl().contains("/invitation/org/user/")); //No I18N
	}

	/** Jobs 39, 122: the invitation SMS of an org without a display name (one made by sign-up) names the org as its mail does. */
	@Test
	public void anInvitationSMSNamesAnOrgWithoutADisplayName() throws Exception {
		invitationKeys();
		Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.newBuilder().setZaid("35").setAccountName("acme35").setAccountType("ORG").setIsEnabled(true).build()); //No I18N
		DCLUtil.setDeployment();
		RECEIVED.clear();
		ThreadLocalObjects.addToThreadLocal("ignore_api_acl", "true"); //No I18N
		try {
			Accounts.getInvitationURI("35").addAttribute("send.mail", "true").POST(Account.Invitation.newBuilder().setEmailId("44-7400123461").setInviteStatus(0).setSendMail(true).build()); //No I18N
		} finally {
			ThreadLocalObjects.clear();
		}
		String request = RECEIVED.poll(20, TimeUnit.SECONDS);
		assertNotNull("the provider got no SMS", request);
		String text = new JSONObject(request.substring(request.indexOf(' ') + 1)).getJSONObject("batchsms").getString("template"); //No I18N
		assertTrue(text, text.startsWith("You are invited to join acme35.")); //No I18N
	}

	private static void invitationKeys() throws Exception {
		if(Accounts.getSecretKeyURI("system", "iamsecret").GET() == null) { //No I18N
			Accounts.getSecretKeyURI("system").POST(Account.SecretKey.newBuilder().setKeyLabel("iamsecret").setSecretKey(ByteString.copyFromUtf8("iamsecret-0123456789abcdef")).build()); //No I18N
		}
		if(AppResource.getAppURI("AaaServer").GET() == null) { //No I18N
			AppResource.getAppURI().POST(App.newBuilder().setAppId("1").setAppName("AaaServer").setDefaultSubDomain("http://localhost:8080").build()); //No I18N
			ServiceAPIRestProtoImpl.reinitServiceCache();
		}
	}

	@Test
	public void mobileNumbersAreCheckedForTheirCountry() {
		assertEquals(44, SMSUtil.getISDCode("gb")); //No I18N
		assertEquals(-1, SMSUtil.getISDCode("ZZ")); //No I18N
		assertTrue(MobileNoValidator.isValidMobile("7400123456", "GB")); //No I18N
		assertFalse("a national prefix is not part of the number", MobileNoValidator.isValidMobile("07400123456", "GB")); //No I18N
		assertFalse(MobileNoValidator.isValidMobile("74001", "GB")); //No I18N
		assertFalse(MobileNoValidator.isValidMobile("7400123456", "ZZ")); //No I18N
	}
}
