package com.zoho.accounts.internal.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UserPreference;
import com.adventnet.zoho.BeanUtil;
import com.adventnet.zoho.Main;
import com.zoho.resource.util.RESTConstants;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.internal.AuthResponse;
import com.zoho.accounts.internal.AuthenticationParams;
import com.zoho.accounts.internal.Authenticator;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTConfiguration;
import com.zoho.iam.rest.ICRESTManager;
import com.zoho.iam.utils.codec.HashTypes;
import com.zoho.iam.utils.otp.TOTP;
import com.zoho.iam2.rest.AuthAPIRestProtoImpl;
import com.zoho.iam2.rest.OAuthAPIRestProtoImpl;
import com.zoho.protobuf.ByteString;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.CodecUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sign-in through the REST APIs of conf/Accounts/rest/resources.yml: the login id is looked up,
 * then the password is posted with the lookup's digest. The server is started as Main starts it,
 * with the beans of the user, org, auth and cache APIs; the org, its users, their passwords, an
 * authenticator app's key and the accounts server's own app and secret keys are written as
 * resources.
 */
public class PasswordSigninTest {

	private static final String ZAID = "9001", ANN = "9002", BOB = "9003", CARA = "9004", DAN = "9005", EVE = "9006", GUS = "9007", PASSWORD = "Secret#2024x"; //No I18N
	private static final byte[] TOTP_KEY = "12345678901234567890".getBytes(StandardCharsets.US_ASCII); //No I18N

	@BeforeClass
	public static void start() throws Exception {
		Main.confPath = new File("conf").getAbsolutePath(); //No I18N
		File dir = Files.createTempDirectory("conf").toFile(); //No I18N
		File configuration = new File(dir, AccountsConfiguration.CONFIGURATION_FILE);
		String text = new String(Files.readAllBytes(new File(Main.confPath, AccountsConfiguration.CONFIGURATION_FILE).toPath()), StandardCharsets.UTF_8);
		Files.write(configuration.toPath(), (text + "\niam.cookie.domain=localhost\nuser.geo.ip.validation.enable=true\n").getBytes(StandardCharsets.UTF_8)); //No I18N
		configuration.deleteOnExit();
		dir.deleteOnExit();
		System.setProperty("conf.dir", dir.getPath()); //No I18N
		System.setProperty("accounts.setup.class", "com.zoho.accounts.onpremise.OnPremiseAccountsSetup"); //No I18N
		AccountsConfiguration.clearConfiguration();

		StringBuilder beans = new StringBuilder("proxy.handler=com.adventnet.zoho.ProxyHandlerImpl\n"); //No I18N
		for (String bean : new String[] {"user", "auth", "org", "service", "cacheInternal", "authDomain", "appAccountVO", "group", "serviceOrg", "crypto", "conditionalPolicy", "multiDC", "cache", "oauth"}) { //No I18N
			beans.append("restbean.").append(bean.toLowerCase()).append("api.classname=com.zoho.iam2.rest.").append(Character.toUpperCase(bean.charAt(0))).append(bean.substring(1)).append("APIRestProtoImpl\n"); //No I18N
		}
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
		Util.initAccountsConf();
		Util.initialConfigurations();
		ICRESTConfiguration.initRESTConfig(new File(Main.confPath, "Accounts/rest/resources.yml").getPath()); //No I18N

		Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(AccountsProto.Account.newBuilder().setZaid(ZAID).setAccountName("acme").setAccountType("ORG").setIsEnabled(true).build()); //No I18N
		addUser(ANN, "ann@acme.example", 1); //No I18N
		addUser(BOB, "bob@acme.example", 0); //No I18N
		addUser(CARA, "cara@acme.example", 1); //No I18N
		addUser(DAN, "dan@acme.example", 1); //No I18N
		addUser(EVE, "eve@acme.example", 1); //No I18N
		addUser(GUS, "gus@acme.example", 1); //No I18N
		Accounts.getUserAuthorizedIpURI(ZAID, GUS).POST(AccountsProto.Account.User.UserAuthorizedIp.newBuilder().setIpid(1L).setIpName("office").setFromIp("81.2.69.0").setToIp("81.2.69.255").setAllowedClients(1).build()); //No I18N
		Accounts.getUserExtendedInfoURI(ZAID, EVE).POST(AccountsProto.Account.User.UserExtendedInfo.newBuilder().setLockedUntil(System.currentTimeMillis() + 600000L).build()); //No I18N
		Accounts.getPasswordURI(ZAID, DAN).PUT(AccountsProto.Account.User.Password.newBuilder().setIsOneTimePassword(true).build());
		Accounts.getPreferenceURI(ZAID, CARA).POST(AccountsProto.Account.User.Preference.newBuilder().setUserTfaStatus(UserPreference.TFA_ENABLED).build()); //No I18N
		Accounts.getUserSecretKeyURI(ZAID, CARA).POST(AccountsProto.Account.User.UserSecretKey.newBuilder().setTokenId("t1").setKeyType(0).setIsVerified(true).setHmacAlgorithm("HmacSHA1").setTimePeriod(30).setCodeSize(6)
				.setSecretKey(CryptoUtil.EAREncrypt("recovery_secret", CodecUtil.BASE32_ENCODE(TOTP_KEY), false)).build()); //No I18N
	}

	private static void addUser(String zuid, String email, int status) throws Exception {
		Accounts.getUserURI(ZAID).addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(AccountsProto.Account.User.newBuilder().setZuid(zuid).setUserStatus(status).setDisplayName(email).build());
		Accounts.getUserEmailURI(ZAID, zuid).POST(AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(email).setIsPrimary(true).setIsVerified(true).build());
		Accounts.getPasswordURI(ZAID, zuid).POST(AccountsProto.Account.User.Password.newBuilder().setPassword(PASSWORD).setModifiedTime(System.currentTimeMillis()).build());
	}

	@AfterClass
	public static void stop() {
		System.setProperty("conf.dir", Main.confPath); //No I18N
		System.clearProperty("accounts.setup.class"); //No I18N
		AccountsConfiguration.clearConfiguration();
	}

	/**
	 * A known login id is answered with the user's id, the modes the user may sign in with and
	 * the digest that the password step needs.
	 */
	@Test
	public void lookupOffersThePasswordOfAKnownLoginId() throws Exception {
		JSONObject json = lookup("ann@acme.example"); //No I18N
		assertEquals("U200", json.getString("code")); //No I18N
		JSONObject lookup = json.getJSONObject("lookup"); //No I18N
		assertEquals(ANN, lookup.getString("identifier")); //No I18N
		assertTrue(lookup.getJSONObject("modes").getJSONArray("allowed_modes").toList().contains("password")); //No I18N
		assertTrue(lookup.getString("digest").length() > 0); //No I18N
	}

	/**
	 * An inactive user, a user locked after too many failures and an unknown login id are refused
	 * at the lookup; the unknown one with the English message of its key.
	 */
	@Test
	public void lookupRefusesInactiveLockedAndUnknownUsers() throws Exception {
		assertEquals("U402", error(lookup("bob@acme.example"))); //No I18N
		assertEquals("SI505", error(lookup("eve@acme.example"))); //No I18N
		JSONObject unknown = lookup("nobody@acme.example"); //No I18N
		assertEquals("U401", error(unknown)); //No I18N
		assertTrue(unknown.toString(), unknown.getString("localized_message").startsWith("No account exists for this address.")); //No I18N
	}

	/**
	 * A wrong password, posted with the digest of the lookup, is refused as an invalid password;
	 * the digest of one user's lookup does not let a password of another user be tried.
	 */
	@Test
	public void wrongPasswordIsRefused() throws Exception {
		String digest = lookup("ann@acme.example").getJSONObject("lookup").getString("digest"); //No I18N
		assertEquals("IN102", error(password(ANN, digest, "Wrong#2024x"))); //No I18N
		assertEquals("IN101", error(password(BOB, digest, PASSWORD))); //No I18N
	}

	/**
	 * The right password of a user with an authenticator app is answered with the MFA modes and
	 * a temp token; with that token a wrong code is refused and the code of the current period
	 * is taken.
	 */
	@Test
	public void secondFactorIsCheckedAfterThePassword() throws Exception {
		String digest = lookup("cara@acme.example").getJSONObject("lookup").getString("digest"); //No I18N
		JSONObject json = password(CARA, digest, PASSWORD);
		assertEquals("MFA302", json.getString("code")); //No I18N
		assertTrue(json.getJSONObject("passwordauth").getJSONObject("modes").getJSONArray("allowed_modes").toList().contains("totp")); //No I18N
		Map<String, String> headers = Collections.singletonMap("Z-Authorization", "Zoho-ticket " + json.getJSONObject("passwordauth").getString("token")); //No I18N
		String code = TOTP.generateTOTP(TOTP_KEY, HashTypes.HMAC.getHMAC("HmacSHA1"), System.currentTimeMillis() / 1000 / 30, 6); //No I18N
		String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000); //No I18N
		assertEquals("IAM184", error(totp(headers, wrong))); //No I18N
		assertEquals("success", totp(headers, code).getJSONObject("totpsecauth").getString("status")); //No I18N
	}

	/**
	 * A user's own allowed IPs (job 57): the auth API's password check refuses an address outside
	 * them with T102, the sign-in and the OAuth access check refuse it, while an address inside is
	 * taken; a user with no allowed IPs comes from anywhere.
	 */
	@Test
	public void allowedIPsOfTheUserKeepOtherAddressesOut() throws Exception {
		AuthAPIRestProtoImpl auth = new AuthAPIRestProtoImpl();
		assertEquals(GUS, auth.authenticateV1("gus@acme.example", PASSWORD, "AaaServer", "81.2.69.160", "Mozilla/5.0", false).getZuid()); //No I18N
		try {
			auth.authenticateV1("gus@acme.example", PASSWORD, "AaaServer", "89.160.20.112", "Mozilla/5.0", false); //No I18N
			fail();
		} catch (IAMException e) {
			assertEquals(IAMException.IAMErrorCode.T102, e.getErrorCodeObj());
		}
		assertEquals(ANN, auth.authenticateV1("ann@acme.example", PASSWORD, "AaaServer", "89.160.20.112", "Mozilla/5.0", false).getZuid()); //No I18N
		// The sign-in from this machine's address, outside them, stops at the lookup (U404).
		assertEquals("U404", error(lookup("gus@acme.example"))); //No I18N
		assertNull(new OAuthAPIRestProtoImpl().validateRequestForAccess(null, GUS, null, "89.160.20.112")); //No I18N
		assertEquals("IP_ADDRESS", new OAuthAPIRestProtoImpl().validateRequestForAccess(null, GUS, null, "81.2.69.160")); //No I18N
	}

	private static JSONObject totp(Map<String, String> headers, String code) throws Exception {
		return call("POST", "/signin/v2/secondaryauth/" + CARA + "/totpsecauth", Collections.<String, String>emptyMap(), headers, new JSONObject().put("totpsecauth", new JSONObject().put("code", code)).toString()); //No I18N
	}

	/**
	 * The right password signs the user in: the session is stored, its token and its base domain
	 * token made by their handlers.
	 */
	@Test
	public void rightPasswordCreatesASession() throws Exception {
		String digest = lookup("ann@acme.example").getJSONObject("lookup").getString("digest"); //No I18N
		assertEquals("SI301", password(ANN, digest, PASSWORD).getString("code")); //No I18N
		AccountsProto.Account.User.UserAllDomainsToken session = Accounts.getUserAllDomainsTokenURI(ZAID, ANN).GET();
		assertTrue(session.getToken().length() > 0);
		assertTrue(Accounts.getUserBaseDomainTokenURI(ZAID, ANN, session.getToken()).GET().getBaseDomainToken().length() > 0);
	}

	/**
	 * A user whom the user API adds to the org (with the handlers of the write: the id, the login
	 * name, the digest of the password) signs in with the password given.
	 */
	@Test
	public void userAddedToTheOrgSignsIn() throws Exception {
		Accounts.getDomainURI(ZAID).POST(AccountsProto.Account.Domain.newBuilder().setDomain("acme.example").setIsVerified(true).setIsPrimary(1).setIsRegisteredByZoho(1).build()); //No I18N
		String added = com.adventnet.iam.internal.Util.USERAPI.addUserToOrg("fay@acme.example", "fay", Long.parseLong(ZAID), PASSWORD, "Fay Fox", "Fay", "us", "en", "UTC", "127.0.0.1", null); //No I18N
		String zuid = added.split(":")[1];
		JSONObject lookup = lookup("fay@acme.example").getJSONObject("lookup"); //No I18N
		assertEquals(zuid, lookup.getString("identifier")); //No I18N
		assertEquals("SI301", password(zuid, lookup.getString("digest"), PASSWORD).getString("code")); //No I18N
	}

	/**
	 * The header that a portal's remote login and its IdP sign-in hand the authenticator (a zuid
	 * and an openid: ClientUserOAuth, ClientOpenIDHandler) is checked by its openid scheme: an
	 * active user of a client portal passes the sign-in checks (job 85).
	 */
	@Test
	public void openIdHeaderOfAPortalUserPassesTheSignInChecks() throws Exception {
		Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(AccountsProto.Account.newBuilder().setZaid("9011").setAccountName("portal").setAccountType("CLIENT").setIsEnabled(true) //No I18N
				.addUser(AccountsProto.Account.User.newBuilder().setZuid("9012").setUserStatus(1).addUserEmail(AccountsProto.Account.User.UserEmail.newBuilder().setEmailId("olga@portal.example").setIsPrimary(true).setIsVerified(true))).build()); //No I18N
		HttpServletRequest request = request("POST", "/p/9011/actions/clientuseroauth", Collections.<String, String>emptyMap(), Collections.<String, String>emptyMap(), ""); //No I18N
		IAMUtil.setCurrentRequest(request);
		try {
			AuthenticationParams params = new AuthenticationParams(request);
			params.setClientUser(true);
			AuthResponse authResponse = new AuthResponse((HttpServletResponse) null, params);
			Authenticator.getInstance(Accounts.getAccountURI("9011").GET(), Accounts.getUserURI("9011", "9012").GET(), authResponse, new AuthHeader().setZuid("9012").setOpenid("9011.client")).validateUser(); //No I18N
			assertEquals(AuthResponse.AuthResponseErrorCode.NONE, authResponse.getErrroCode());
		} finally {
			IAMUtil.setCurrentRequest(null);
		}
	}

	/**
	 * A sign-up (a Register posted while a request is served) is served by the resource's own
	 * handler, which makes the account and its user; the user then signs in with the password.
	 */
	@Test
	public void registeredUserSignsIn() throws Exception {
		IAMUtil.setCurrentRequest(request("POST", "/webclient/v1/register/signup", Collections.<String, String>emptyMap(), Collections.<String, String>emptyMap(), "{}")); //No I18N
		try {
			Accounts.getRegisterURI().POST(AccountsProto.Register.newBuilder().setEmail("sam@signup.example").setPassword(PASSWORD).setFirstName("Sam").setAcceptTos(true).build()); //No I18N
		} finally {
			IAMUtil.setCurrentRequest(null);
		}
		JSONObject lookup = lookup("sam@signup.example").getJSONObject("lookup"); //No I18N
		assertEquals("SI301", password(lookup.getString("identifier"), lookup.getString("digest"), PASSWORD).getString("code")); //No I18N
	}

	/**
	 * The right one-time password that an admin set is not a sign-in: the user is sent to set a
	 * password of the policy, with the token of that step, which sets it; the new password signs in.
	 */
	@Test
	public void oneTimePasswordLeadsToANewPassword() throws Exception {
		String digest = lookup("dan@acme.example").getJSONObject("lookup").getString("digest"); //No I18N
		JSONObject json = password(DAN, digest, PASSWORD);
		assertEquals("P501", json.getString("code")); //No I18N
		assertTrue(json.getJSONObject("passwordauth").getString("token").length() > 0); //No I18N
		assertTrue(json.getJSONObject("passwordauth").getJSONObject("pwdpolicy").getInt("min_length") > 0); //No I18N
		Map<String, String> headers = Collections.singletonMap("Z-Authorization", "Zoho-ticket " + json.getJSONObject("passwordauth").getString("token")); //No I18N
		JSONObject expiry = call("POST", "/signin/v2/Password/" + DAN + "/expiry", Collections.<String, String>emptyMap(), headers, "{\"expiry\":{\"newpwd\":\"Newer#2024z\"}}"); //No I18N
		assertEquals(expiry.toString(), "success", expiry.getJSONObject("expiry").getString("status")); //No I18N
		assertEquals("SI301", password(DAN, lookup("dan@acme.example").getJSONObject("lookup").getString("digest"), "Newer#2024z").getString("code")); //No I18N
	}

	/**
	 * A magic link's digest, as ClientPortalAPI.sendSigninLink stores it, is looked up in digest
	 * mode and signs its user in once; the used link is refused.
	 */
	@Test
	public void magicLinkSignsInOnce() throws Exception {
		String link = CryptoUtil.EARDecrypt("iamsecret", Accounts.getDigestURI("system").POST(AccountsProto.Account.Digest.newBuilder().setZid(ANN).setZidType("user").setEmailId("ann@acme.example") //No I18N
				.setExpiryTime(System.currentTimeMillis() + 600000L).setAppName("AaaServer").setServiceUrl("https://accounts.localhost/home").setDigestType(AccountsConstants.DigestType.MAGIC_LINK.dbValue()).build()).getResourceInstance(), true); //No I18N
		JSONObject lookup = call("POST", "/signin/v2/lookup/" + link, Collections.singletonMap("mode", "digest"), "{}").getJSONObject("lookup"); //No I18N
		assertEquals(ANN, String.valueOf(lookup.get("identifier"))); //No I18N
		String path = "/signin/v2/primaryauth/" + ANN + "/digestauth/" + link; //No I18N
		assertEquals("SI301", call("POST", path, Collections.singletonMap("digest", lookup.getString("digest")), "{\"digestauth\":{}}").getString("code")); //No I18N
		assertEquals("IN101", error(call("POST", path, Collections.singletonMap("digest", lookup.getString("digest")), "{\"digestauth\":{}}"))); //No I18N
	}

	/**
	 * The recovery of a forgotten password starts with the same lookup under /password/v2: a known
	 * login id gets the recovery token, an unknown one is refused.
	 */
	@Test
	public void recoveryLookup() throws Exception {
		JSONObject lookup = call("POST", "/password/v2/lookup/ann@acme.example", Collections.singletonMap("mode", "primary"), "{}").getJSONObject("lookup"); //No I18N
		assertEquals(ANN, lookup.getString("identifier")); //No I18N
		assertTrue(lookup.getString("token").length() > 0); //No I18N
		assertEquals("U401", error(call("POST", "/password/v2/lookup/nobody@acme.example", Collections.singletonMap("mode", "primary"), "{}"))); //No I18N
	}

	private static JSONObject lookup(String loginId) throws Exception {
		return call("POST", "/signin/v2/lookup/" + loginId, Collections.<String, String>emptyMap(), "{}"); //No I18N
	}

	private static JSONObject password(String zuid, String digest, String password) throws Exception {
		return call("POST", "/signin/v2/primaryauth/" + zuid + "/passwordauth", Collections.singletonMap("digest", digest), new JSONObject().put("passwordauth", new JSONObject().put("password", password)).toString()); //No I18N
	}

	private static String error(JSONObject json) {
		return json.getJSONArray("errors").getJSONObject(0).getString("code"); //No I18N
	}

	/**
	 * The request as the servlet container hands it to ICRESTManager (mapped to /signin/v2/*),
	 * with the current request set as the server's filter sets it; the JSON of the response.
	 */
	private static JSONObject call(String method, String path, Map<String, String> params, String body) throws Exception {
		return call(method, path, params, Collections.<String, String>emptyMap(), body);
	}

	private static JSONObject call(String method, String path, Map<String, String> params, Map<String, String> headers, String body) throws Exception {
		HttpServletRequest request = request(method, path, params, headers, body);
		StringWriter out = new StringWriter();
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(PasswordSigninTest.class.getClassLoader(), new Class<?>[] {HttpServletResponse.class},
				(proxy, m, args) -> "getWriter".equals(m.getName()) ? new PrintWriter(out, true) : null); //No I18N
		IAMUtil.setCurrentRequest(request);
		try {
			new ICRESTManager().service(request, response);
		} finally {
			IAMUtil.setCurrentRequest(null);
		}
		return new JSONObject(out.toString());
	}

	private static HttpServletRequest request(String method, String path, Map<String, String> params, Map<String, String> headers, String body) {
		int servlet = path.indexOf('/', path.indexOf('/', 1) + 1);
		Map<String, Object> attributes = new HashMap<String, Object>();
		return (HttpServletRequest) Proxy.newProxyInstance(PasswordSigninTest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class}, (proxy, m, args) -> {
			switch (m.getName()) {
			case "getRequestURI": return "/accounts" + path; //No I18N
			case "getRequestURL": return new StringBuffer("https://accounts.localhost/accounts" + path); //No I18N
			case "getContextPath": return "/accounts"; //No I18N
			case "getServletPath": return path.substring(0, servlet);
			case "getPathInfo": return path.substring(servlet);
			case "getMethod": return method;
			case "getReader": return new BufferedReader(new StringReader(body));
			case "getParameter": return params.get(args[0]);
			case "getHeader": return "User-Agent".equals(args[0]) ? "Mozilla/5.0" : headers.get(args[0]); //No I18N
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
	}
}
