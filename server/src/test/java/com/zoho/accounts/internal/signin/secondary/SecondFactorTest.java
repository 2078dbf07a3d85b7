package com.zoho.accounts.internal.signin.secondary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.BeanUtil;
import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.iam.rest.ICRESTConfiguration;
import com.zoho.iam.rest.ICRESTManager;
import com.zoho.iam.utils.codec.HashTypes;
import com.zoho.iam.utils.otp.TOTP;
import com.zoho.protobuf.ByteString;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.util.RESTConstants;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A user who set up an authenticator app (preference 1, TOTP, as TOTP setup writes it): the sign-in
 * that the second factor finishes, the backup codes that such a user may make and download, and the
 * org resources that an org's super admin names as self. Requests go through ICRESTManager with
 * the current request, and for the signed-in calls the current user, set as the server's filters
 * set them. The user's change of the primary MFA mode keeps MFA on, and the user's OneAuth app
 * syncs an authenticator key.
 */
public class SecondFactorTest {

	private static final String ZAID = "9101", ANN = "9102", PASSWORD = "Secret#2024x"; //No I18N
	private static final byte[] TOTP_KEY = "12345678901234567890".getBytes(StandardCharsets.US_ASCII); //No I18N

	@BeforeClass
	public static void start() throws Exception {
		Main.confPath = new File("conf").getAbsolutePath(); //No I18N
		File dir = Files.createTempDirectory("conf").toFile(); //No I18N
		File configuration = new File(dir, AccountsConfiguration.CONFIGURATION_FILE);
		String text = new String(Files.readAllBytes(new File(Main.confPath, AccountsConfiguration.CONFIGURATION_FILE).toPath()), StandardCharsets.UTF_8);
		Files.write(configuration.toPath(), (text + "\niam.cookie.domain=localhost\n").getBytes(StandardCharsets.UTF_8)); //No I18N
		configuration.deleteOnExit();
		dir.deleteOnExit();
		System.setProperty("conf.dir", dir.getPath()); //No I18N
		System.setProperty("accounts.setup.class", "com.zoho.accounts.onpremise.OnPremiseAccountsSetup"); //No I18N
		AccountsConfiguration.clearConfiguration();

		StringBuilder beans = new StringBuilder("proxy.handler=com.adventnet.zoho.ProxyHandlerImpl\n"); //No I18N
		for (String bean : new String[] {"user", "auth", "org", "service", "cacheInternal", "authDomain", "appAccountVO", "group", "serviceOrg", "crypto", "conditionalPolicy", "multiDC", "cache", "oauth"}) { //No I18N
			beans.append("restbean.").append(bean.toLowerCase()).append("api.classname=com.zoho.iam2.rest.").append(Character.toUpperCase(bean.charAt(0))).append(bean.substring(1)).append("APIRestProtoImpl\n"); //No I18N
		}
		beans.append("restbean.auditapi.classname=com.zoho.iam2.rest.AuditAPIMySQLImpl\n"); //No I18N
		File file = File.createTempFile("zoholite", ".properties"); //No I18N
		file.deleteOnExit();
		Files.write(file.toPath(), beans.toString().replace("OauthAPI", "OAuthAPI").getBytes(StandardCharsets.UTF_8)); //No I18N
		BeanUtil.initialize(file.getPath());
		BeanUtil.setUpBeans();
		Main.start();

		long start = 1000000000L;
		for (String sequence : new String[] {"ZID", "CLIENTZID", "defaultlong", "defaultlong1"}) { //No I18N
			SystemResource.getUniqueIdURI().POST(SystemResourceProto.UniqueId.newBuilder().setName(sequence).setBatchSize(50).setReservedUpto(start).setCurrentRangeStartingValue(start).setCurrentRangeMaxValue(Long.MAX_VALUE).build());
			start += 1000000000L;
		}
		for (String label : new String[] {"accounts.ear.secret.label", "recovery_secret", "iamsecret"}) { //No I18N
			Accounts.getSecretKeyURI("system").POST(AccountsProto.Account.SecretKey.newBuilder().setKeyLabel(label).setSecretKey(ByteString.copyFromUtf8(label + "-0123456789abcdef")).build()); //No I18N
		}
		AppResource.getAppURI().POST(AppResourceProto.App.newBuilder().setAppId("1").setAppName("AaaServer").setDisplayName("Accounts").setDefaultSubDomain("https://accounts.localhost").build()); //No I18N
		com.zoho.accounts.internal.util.Util.initAccountsConf();
		com.zoho.accounts.internal.util.Util.initialConfigurations();
		ICRESTConfiguration.initRESTConfig(new File(Main.confPath, "Accounts/rest/resources.yml").getPath()); //No I18N

		Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(AccountsProto.Account.newBuilder().setZaid(ZAID).setAccountName("acme").setAccountType("ORG").setIsEnabled(true).build()); //No I18N
		Accounts.getUserURI(ZAID).addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(AccountsProto.Account.User.newBuilder().setZuid(ANN).setUserStatus(1).setUserRole(2).setDisplayName("ann@acme.example").build()); //No I18N
		Accounts.getUserEmailURI(ZAID, ANN).POST(AccountsProto.Account.User.UserEmail.newBuilder().setEmailId("ann@acme.example").setIsPrimary(true).setIsVerified(true).build()); //No I18N
		Accounts.getPasswordURI(ZAID, ANN).POST(AccountsProto.Account.User.Password.newBuilder().setPassword(PASSWORD).setModifiedTime(System.currentTimeMillis()).build());
		Accounts.getPreferenceURI(ZAID, ANN).POST(AccountsProto.Account.User.Preference.newBuilder().setUserTfaStatus(UserPreference.TFA_ENABLED).setTfaPrefOption(AccountsConstants.TFAPrefOption.ENABLE_TFA_TOTP).build());
		Accounts.getUserSecretKeyURI(ZAID, ANN).POST(AccountsProto.Account.User.UserSecretKey.newBuilder().setTokenId("t1").setKeyType(0).setIsVerified(true).setIsPrimary(true).setHmacAlgorithm("HmacSHA1").setTimePeriod(30).setCodeSize(6)
				.setSecretKey(CryptoUtil.EAREncrypt("recovery_secret", CodecUtil.BASE32_ENCODE(TOTP_KEY), false)).build()); //No I18N
	}

	@AfterClass
	public static void stop() {
		System.setProperty("conf.dir", Main.confPath); //No I18N
		System.clearProperty("accounts.setup.class"); //No I18N
		AccountsConfiguration.clearConfiguration();
	}

	/**
	 * After the password and the code of the authenticator app, trusting the browser finishes the
	 * sign-in with the temp token that the second factor validated: the session is made.
	 */
	@Test
	public void trustMFAFinishesTheSignIn() throws Exception {
		String digest = call("POST", "/signin/v2/lookup/ann@acme.example", Collections.<String, String>emptyMap(), null, "{}").json().getJSONObject("lookup").getString("digest"); //No I18N
		JSONObject password = call("POST", "/signin/v2/primaryauth/" + ANN + "/passwordauth", Collections.singletonMap("digest", digest), null, new JSONObject().put("passwordauth", new JSONObject().put("password", PASSWORD)).toString()).json(); //No I18N
		assertEquals("MFA302", password.getString("code")); //No I18N
		Map<String, String> headers = Collections.singletonMap("Z-Authorization", "Zoho-ticket " + password.getJSONObject("passwordauth").getString("token")); //No I18N
		String code = TOTP.generateTOTP(TOTP_KEY, HashTypes.HMAC.getHMAC("HmacSHA1"), System.currentTimeMillis() / 1000 / 30, 6); //No I18N
		assertEquals("success", call("POST", "/signin/v2/secondaryauth/" + ANN + "/totpsecauth", Collections.<String, String>emptyMap(), headers, new JSONObject().put("totpsecauth", new JSONObject().put("code", code)).toString()).json().getJSONObject("totpsecauth").getString("status")); //No I18N

		Response trusted = call("POST", "/signin/v2/secondaryauth/" + ANN + "/trustmfa", Collections.<String, String>emptyMap(), headers, new JSONObject().put("trustmfa", new JSONObject().put("trust", true)).toString()); //No I18N
		JSONObject trust = trusted.json();
		assertTrue(trust.toString(), trust.getString("code").startsWith("SI30")); //No I18N
		assertTrue(Accounts.getUserAllDomainsTokenURI(ZAID, ANN).GET().getToken().length() > 0);

		// The session's user, as the request's cookies give it, keeps the user's preference: MFA
		// is turned on for it.
		HttpServletRequest withCookies = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletRequest.class}, (proxy, m, args) -> {
			switch (m.getName()) {
			case "getCookies": return trusted.cookies.entrySet().stream().map(c -> new Cookie(c.getKey(), c.getValue())).toArray(Cookie[]::new);
			case "getServerName": return "accounts.localhost"; //No I18N
			case "getRemoteAddr": return "127.0.0.1"; //No I18N
			case "getHeader": return "User-Agent".equals(args[0]) ? "Mozilla/5.0" : null; //No I18N
			default: return null;
			}
		});
		TokenPairManager.TokenPairAuthHeader session = TokenPairManager.initTokenPairAuthHeaderFromCookie(withCookies, null, false);
		IAMUtil.setCurrentRequest(withCookies);
		try {
			IAMUtil.setCurrentUser(TicketManager.loadTicket(session.getAuthtoken(), IAMProxy.getServiceName(), withCookies, null, IAMProxy.getAPITicketDomain()));
		} finally {
			IAMUtil.setCurrentRequest(null);
		}
		try {
			assertEquals("MFA200", call("PUT", "/webclient/v1/account/self/user/self/mfa/x", Collections.<String, String>emptyMap(), null, "{\"mfa\":{\"activate\":true}}").json().getString("code")); //No I18N
		} finally {
			IAMUtil.setCurrentUser(null);
		}
	}

	/**
	 * The mobile number step of the second factor is authorized like the others: without a temp
	 * token it is refused before the handler reads the user.
	 */
	@Test
	public void mobileSecondFactorNeedsTheTempToken() throws Exception {
		Response response = call("POST", "/signin/v2/secondaryauth/" + ANN + "/mobilesecauth/x", Collections.<String, String>emptyMap(), null, "{\"mobilesecauth\":{}}"); //No I18N
		assertEquals(401, response.status);
	}

	/**
	 * The domain link step of the second factor is authorized as its siblings are: without a temp
	 * token it is refused before the handler reads the user.
	 */
	@Test
	public void domainSecondFactorNeedsTheTempToken() throws Exception {
		assertEquals(401, call("POST", "/signin/v2/secondaryauth/" + ANN + "/domainsecauth", Collections.<String, String>emptyMap(), null, "{\"domainsecauth\":{\"domain\":\"acme.example\"}}").status); //No I18N
	}

	/**
	 * A user of the authenticator app has MFA data: the backup codes are made, and their download
	 * is written as a file.
	 */
	@Test
	public void backupCodesOfAnAuthenticatorAppUser() throws Exception {
		IAMUtil.setCurrentUser(Util.USERAPI.getUser(Long.parseLong(ANN)));
		try {
			JSONObject codes = call("PUT", "/webclient/v1/account/self/user/self/backupcodes/x", Collections.<String, String>emptyMap(), null, "{\"backupcodes\":{}}").json(); //No I18N
			assertEquals(codes.toString(), "BC200", codes.optString("code")); //No I18N
			Response download = call("GET", "/webclient/v1/account/self/user/self/backupcodes/x/download", Collections.<String, String>emptyMap(), null, null); //No I18N
			assertTrue(download.headers.get("Content-Disposition").startsWith("attachment")); //No I18N
			assertTrue(download.file.toString("UTF-8").contains("1. ")); //No I18N
		} finally {
			IAMUtil.setCurrentUser(null);
		}
	}

	/**
	 * Making the authenticator app the primary mode updates the user's one preference row: MFA
	 * stays on.
	 */
	@Test
	public void makingTheAppPrimaryKeepsMFAOn() throws Exception {
		IAMUtil.setCurrentUser(Util.USERAPI.getUser(Long.parseLong(ANN)));
		try {
			assertEquals("MFA201", call("PUT", "/webclient/v1/account/self/user/self/mfa/x", Collections.<String, String>emptyMap(), null, "{\"mfa\":{\"makeprimary\":true,\"mode\":1}}").json().getString("code")); //No I18N
		} finally {
			IAMUtil.setCurrentUser(null);
		}
		assertEquals(1, Accounts.getPreferenceURI(ZAID, ANN).GETS().length);
		assertEquals(UserPreference.TFA_ENABLED, Accounts.getPreferenceURI(ZAID, ANN).GET().getUserTfaStatus());
	}

	/**
	 * The org and the MFA policies of the signed-in super admin's org are named as self.
	 */
	@Test
	public void orgResourcesOfSelf() throws Exception {
		IAMUtil.setCurrentUser(Util.USERAPI.getUser(Long.parseLong(ANN)));
		try {
			assertEquals(200, call("GET", "/webclient/v1/org/self", Collections.singletonMap("include", "domain"), null, null).status); //No I18N
			assertEquals("IAM197", call("PUT", "/webclient/v1/announcement/tfapolicy/update/self", Collections.<String, String>emptyMap(), null, "{\"update\":{}}").json().getString("code")); //No I18N
		} finally {
			IAMUtil.setCurrentUser(null);
		}
	}

	/**
	 * A user with one authenticator key syncs it from the app's signed device: the one key, posted
	 * alone, is stored (job 73).
	 */
	@Test
	public void oneAuthenticatorKeyIsSynced() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA"); //No I18N
		generator.initialize(2048);
		KeyPair phone = generator.generateKeyPair();
		Accounts.getUserDeviceURI(ZAID, ANN, AccountsUtil.computeAutoPermaLink("phone1")).POSTONPUT(AccountsProto.Account.User.UserDevice.newBuilder().setDeviceToken("phone1").setDeviceType(1).setAppVersion("3.0") //No I18N
				.setPublicKey(Base64.getEncoder().encodeToString(phone.getPublic().getEncoded())).build());
		String nonce = String.valueOf(System.currentTimeMillis());
		Signature signature = Signature.getInstance("SHA256withRSA"); //No I18N
		signature.initSign(phone.getPrivate());
		signature.update(("phone1:" + nonce).getBytes(StandardCharsets.UTF_8)); //No I18N
		Map<String, String> params = new HashMap<String, String>();
		params.put("nonce", nonce); //No I18N
		params.put("device_token", CryptoUtil.EAREncrypt("accounts.ear.secret.label", "phone1", false)); //No I18N
		IAMUtil.setCurrentUser(Util.USERAPI.getUser(Long.parseLong(ANN)));
		AccountsUtil.setCurrentOAuthToken(new OAuthToken(Collections.<String, Object>singletonMap("CLIENT_TYPE", AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType()))); //No I18N
		try {
			JSONObject synced = call("POST", "/api/v1/account/self/user/self/tpsecret", params, Collections.singletonMap("Z-Authorization", "Zoho-device " + Base64.getEncoder().encodeToString(signature.sign())), //No I18N
					"{\"tpsecret\":[{\"app_name\":\"GitHub\",\"app_secret\":\"JBSWY3DPEHPK3PXP\",\"label\":\"ann@github\",\"durations\":30}]}").json(); //No I18N
			assertEquals(synced.toString(), "TP200", synced.getString("code")); //No I18N
		} finally {
			IAMUtil.setCurrentUser(null);
			AccountsUtil.setCurrentOAuthToken(null);
		}
		assertEquals("ann@github", Accounts.getUserThirdPartySecretKeysURI(ZAID, ANN, "_@DOUBLE_SLASH@").GETS()[0].getLabel()); //No I18N
	}

	private static class Response {
		int status = 200;
		StringWriter body = new StringWriter();
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		Map<String, String> headers = new HashMap<String, String>();
		Map<String, String> cookies = new HashMap<String, String>();

		JSONObject json() {
			return new JSONObject(body.toString());
		}
	}

	/**
	 * The request as the servlet container hands it to ICRESTManager, with the current request
	 * set as the server's filter sets it.
	 */
	private static Response call(String method, String path, Map<String, String> params, Map<String, String> headers, String body) throws Exception {
		int servlet = path.indexOf('/', path.indexOf('/', 1) + 1);
		Map<String, Object> attributes = new HashMap<String, Object>();
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(SecondFactorTest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class}, (proxy, m, args) -> {
			switch (m.getName()) {
			case "getRequestURI": return "/accounts" + path; //No I18N
			case "getRequestURL": return new StringBuffer("https://accounts.localhost/accounts" + path); //No I18N
			case "getContextPath": return "/accounts"; //No I18N
			case "getServletPath": return path.substring(0, servlet);
			case "getPathInfo": return path.substring(servlet);
			case "getMethod": return method;
			case "getReader": return new BufferedReader(new StringReader(body == null ? "" : body));
			case "getParameter": return params.get(args[0]);
			case "getHeader": return "User-Agent".equals(args[0]) ? "Mozilla/5.0" : headers == null ? null : headers.get(args[0]); //No I18N
			case "getAttribute": return attributes.get(args[0]);
			case "setAttribute": attributes.put((String) args[0], args[1]); return null;
			case "removeAttribute": attributes.remove(args[0]); return null;
			case "getRemoteAddr": return "127.0.0.1"; //No I18N
			case "getServerName": return "accounts.localhost"; //No I18N
			case "getScheme": return "https"; //No I18N
			case "getServerPort": return 443;
			case "isSecure": return true;
			case "getLocale": return Locale.ENGLISH;
			default: return null;
			}
		});
		Response result = new Response();
		ServletOutputStream out = new ServletOutputStream() {
			@Override
			public void write(int b) {
				result.file.write(b);
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setWriteListener(WriteListener listener) {
			}
		};
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(SecondFactorTest.class.getClassLoader(), new Class<?>[] {HttpServletResponse.class}, (proxy, m, args) -> {
			switch (m.getName()) {
			case "getWriter": return new PrintWriter(result.body, true);
			case "getOutputStream": return out;
			case "setStatus": result.status = (Integer) args[0]; return null;
			case "setHeader": result.headers.put((String) args[0], (String) args[1]); return null;
			case "addCookie": result.cookies.put(((Cookie) args[0]).getName(), ((Cookie) args[0]).getValue()); return null;
			case "addHeader":
				if ("Set-Cookie".equalsIgnoreCase((String) args[0])) { //No I18N
					String cookie = ((String) args[1]).split(";")[0];
					result.cookies.put(cookie.substring(0, cookie.indexOf('=')), cookie.substring(cookie.indexOf('=') + 1));
				}
				return null;
			default: return null;
			}
		});
		IAMUtil.setCurrentRequest(request);
		try {
			new ICRESTManager().service(request, response);
		} finally {
			IAMUtil.setCurrentRequest(null);
		}
		return result;
	}
}
