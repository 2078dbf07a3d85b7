package com.zoho.accounts.internal.oauth2.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.api.internal.OIDCJWTCreator;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthTokenManager.OAuthScopeOperation;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Main;
import com.zoho.resource.util.RESTConstants;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto.App;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam2.rest.ServiceAPIRestProtoImpl;

/**
 * A client's tokens as the introspection, revocation and JWKS endpoints and the token validation
 * APIs see them, with the server APIs wired by Main from conf/Accounts/IAM/zoholite.properties and
 * the tokens stored by their hash.
 */
public class OAuthTokenServletsTest {

	private static final String CLIENT_ID = "1000.R2CLIENT"; //No I18N
	private static final String SECRET = "r2secret"; //No I18N

	@BeforeClass
	public static void setUp() throws Exception {
		Main.confPath = new File("conf").getAbsolutePath(); //No I18N
		com.zoho.accounts.SystemResource.getUniqueIdURI().POST(com.zoho.accounts.SystemResourceProto.UniqueId.newBuilder().setName("defaultlong").setBatchSize(50).setReservedUpto(3000000000L).setCurrentRangeMaxValue(Long.MAX_VALUE).build()); //No I18N
		AppResource.getAppURI().POST(App.newBuilder().setAppId("9701").setAppName("R2Notes").build()); //No I18N
		AppResource.getScopeURI("R2Notes").addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(App.Scope.newBuilder().setScopeId("9702").setScope("notes").setInternal(AccountsInternalConst.ScopeType.OAUTH.getScopeAsInt()).build()); //No I18N
		Main.main();
		com.zoho.accounts.internal.util.Util.initAccountsConf();
		ServiceAPIRestProtoImpl.reinitServiceCache();
		OAuthScope.clearScopeCache();
		Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(AccountsProto.Account.newBuilder().setZaid("9705").setAccountName("r2").setAccountType("ORG").setIsEnabled(true).build()); //No I18N
		Accounts.getUserURI("9705").addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(AccountsProto.Account.User.newBuilder().setZuid("9704").setUserStatus(1).build()); //No I18N
		Accounts.getUserEmailURI("9705", "9704").POST(AccountsProto.Account.User.UserEmail.newBuilder().setEmailId("r2@example.com").setIsPrimary(true).setIsVerified(true).build()); //No I18N
		OAuthResource.getOAuthClientURI("1000").addHeader("X-OAuth-Sync", "true").addHeader("X-OAuth-unified-secret", "true").POST(OAuthClient.newBuilder().setClientId(CLIENT_ID).setClientSecret(SECRET).setClientZid("9703").setZid("9704").setClientName("R2 App").setClientType(1).setIsRestricted(0).setStatus(1).build()); //No I18N
	}

	private static String storeAccessToken(String token, long expiryTime) throws Exception {
		String hash = OAuth2Util.getTokenHash(token, false);
		OAuthResource.getOAuthAccessTokenURI("1000", CLIENT_ID).POST(OAuthAccessToken.newBuilder().setAccessToken(hash).setUserZid("9704").setZidType(1).setExpiryTime(expiryTime).build()); //No I18N
		OAuthResource.getOAuthAccessTokenScopesURI("1000", CLIENT_ID, hash).POST(OAuthAccessTokenScopes.newBuilder().setScopeId("9702").setAllowedOperations(1 << OAuthScopeOperation.READ.getValue()).build()); //No I18N
		return token;
	}

	/** The user's approval of the client, which the user's tokens stand on. */
	private static void grant() throws Exception {
		if(Accounts.getOAuthAccessGrantURI("9705", "9704", "9703").GET() == null) { //No I18N
			Accounts.getOAuthAccessGrantURI("9705", "9704").POST(AccountsProto.Account.User.OAuthAccessGrant.newBuilder().setClientZid("9703").build()); //No I18N
		}
	}

	private static JSONObject introspect(String token, String hint, String secret, int status) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token); //No I18N
		params.put("token_type_hint", hint); //No I18N
		String body = call(new OAuthIntrospection(), params, secret, status);
		return new JSONObject(body);
	}

	private static String call(HttpServlet servlet, Map<String, String> params, String secret, int expectedStatus) throws Exception {
		StringWriter body = new StringWriter();
		int[] status = {200};
		String auth = "Basic " + Base64.getEncoder().encodeToString((CLIENT_ID + ":" + secret).getBytes(StandardCharsets.UTF_8)); //No I18N
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(OAuthTokenServletsTest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class}, (proxy, m, args) -> {
			switch(m.getName()) {
			case "getMethod": return servlet instanceof OIDCKeys ? "GET" : "POST"; //No I18N
			case "getParameter": return params.get(args[0]);
			case "getHeader": return "Authorization".equals(args[0]) ? auth : null; //No I18N
			case "getRequestURI": return "/oauth/v2/token"; //No I18N
			case "getProtocol": return "HTTP/1.1"; //No I18N
			case "getRemoteAddr": return "127.0.0.1"; //No I18N
			default: return null;
			}
		});
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(OAuthTokenServletsTest.class.getClassLoader(), new Class<?>[] {HttpServletResponse.class}, (proxy, m, args) -> {
			switch(m.getName()) {
			case "setStatus": status[0] = (Integer) args[0]; return null;
			case "getWriter": return new PrintWriter(body, true);
			case "getOutputStream": return new ServletOutputStream() {
				public void write(int b) { body.write(b); }
				public boolean isReady() { return true; }
				public void setWriteListener(WriteListener listener) { }
			};
			default: return null;
			}
		});
		IAMUtil.setCurrentRequest(request);
		try {
			servlet.service(request, response);
		} finally {
			IAMUtil.setCurrentRequest(null);
		}
		assertEquals(expectedStatus, status[0]);
		return body.toString().trim();
	}

	/** A stored access token is active for its client, with its expiry and granted scope. */
	@Test
	public void accessTokenIsIntrospected() throws Exception {
		long expiry = System.currentTimeMillis() + 600000;
		JSONObject json = introspect(storeAccessToken("1000.r2a.valid", expiry), "access_token", SECRET, 200); //No I18N
		assertTrue(json.getBoolean("active")); //No I18N
		assertEquals(CLIENT_ID, json.getString("client_id")); //No I18N
		assertEquals(expiry / 1000, json.getLong("exp")); //No I18N
		assertEquals("R2Notes.notes.READ", json.getString("scope")); //No I18N
		assertEquals("r2@example.com", json.getString("username")); //No I18N
	}

	/** The client must present its own secret: a wrong one is refused before any token is read. */
	@Test
	public void wrongClientSecretIsDenied() throws Exception {
		JSONObject json = introspect(storeAccessToken("1000.r2b.valid", System.currentTimeMillis() + 600000), "access_token", "wrong", 401); //No I18N
		assertEquals("access_denied", json.getString("error")); //No I18N
		assertFalse(json.has("active")); //No I18N
	}

	/** Expired, unknown and revoked tokens, and a token named by an unknown hint, are not active. */
	@Test
	public void expiredUnknownAndRevokedTokensAreInactive() throws Exception {
		assertFalse(introspect(storeAccessToken("1000.r2c.expired", System.currentTimeMillis() - 1000), "access_token", SECRET, 200).getBoolean("active")); //No I18N
		assertFalse(introspect("1000.r2c.unknown", "access_token", SECRET, 200).getBoolean("active")); //No I18N
		assertEquals("invalid_token_type_hint", introspect("1000.r2c.unknown", "id_token", SECRET, 200).getString("error")); //No I18N

		String token = storeAccessToken("1000.r2c.revoked", System.currentTimeMillis() + 600000); //No I18N
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token); //No I18N
		params.put("token_type", "access_token"); //No I18N
		call(new RevokeOAuthToken(), params, "wrong", 400); //No I18N
		assertTrue(introspect(token, "access_token", SECRET, 200).getBoolean("active")); //No I18N
		assertEquals("", call(new RevokeOAuthToken(), params, SECRET, 200)); //No I18N
		assertNull(OAuthResource.getOAuthAccessTokenURI("1000", CLIENT_ID, OAuth2Util.getTokenHash(token, false)).GET()); //No I18N
		assertFalse(introspect(token, "access_token", SECRET, 200).getBoolean("active")); //No I18N
	}

	/**
	 * A refresh token is reported active while it is, and inactive once it is deactivated; revoking
	 * it (the default token type) removes it, and a second revocation finds nothing.
	 */
	@Test
	public void refreshTokenFollowsItsState() throws Exception {
		String token = "1000.r2d.refresh"; //No I18N
		OAuthResource.getOAuthRefreshTokenURI("1000", CLIENT_ID).addAttribute("IGNORE_REFRESH_TOKEN", true).POST(OAuthRefreshToken.newBuilder().setRefreshToken(OAuth2Util.getTokenHash(token, false)).setUserZid("9704").setZidType(1).setIsActive(1).build()); //No I18N
		JSONObject json = introspect(token, "refresh_token", SECRET, 200); //No I18N
		assertTrue(json.getBoolean("active")); //No I18N
		assertEquals(CLIENT_ID, json.getString("client_id")); //No I18N
		OAuthResource.getOAuthRefreshTokenURI("1000", CLIENT_ID, OAuth2Util.getTokenHash(token, false)).PUT(OAuthRefreshToken.newBuilder().setIsActive(0).build()); //No I18N
		assertFalse(introspect(token, "refresh_token", SECRET, 200).getBoolean("active")); //No I18N

		call(new RevokeOAuthToken(), Collections.singletonMap("token", token), SECRET, 200); //No I18N
		assertNull(OAuthResource.getOAuthRefreshTokenURI("1000", CLIENT_ID, OAuth2Util.getTokenHash(token, false)).GET()); //No I18N
		call(new RevokeOAuthToken(), Collections.singletonMap("token", token), SECRET, 400); //No I18N
	}

	/** An ID token is signed with one of the group's keys, which the JWKS endpoint publishes by its kid. */
	@Test
	public void idTokenVerifiesWithPublishedKey() throws Exception {
		OIDCJWTCreator creator = new OIDCJWTCreator();
		creator.setIssuer("https://accounts.example.com"); //No I18N
		String[] jwt = creator.buildJWT(null).split("\\."); //No I18N
		String kid = new JSONObject(new String(Base64.getUrlDecoder().decode(jwt[0]), StandardCharsets.UTF_8)).getString("kid"); //No I18N
		assertEquals("https://accounts.example.com", new JSONObject(new String(Base64.getUrlDecoder().decode(jwt[1]), StandardCharsets.UTF_8)).getString("iss")); //No I18N

		JSONObject jwk = null;
		for(Object key : new JSONObject(call(new OIDCKeys(), new HashMap<String, String>(), SECRET, 200)).getJSONArray("keys")) { //No I18N
			jwk = kid.equals(((JSONObject) key).getString("kid")) ? (JSONObject) key : jwk; //No I18N
		}
		RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(1, Base64.getUrlDecoder().decode(jwk.getString("n"))), new BigInteger(1, Base64.getUrlDecoder().decode(jwk.getString("e")))); //No I18N
		Signature verifier = Signature.getInstance("SHA256withRSA"); //No I18N
		verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(spec)); //No I18N
		verifier.update((jwt[0] + "." + jwt[1]).getBytes(StandardCharsets.US_ASCII)); //No I18N
		assertTrue(verifier.verify(Base64.getUrlDecoder().decode(jwt[2])));
	}

	/**
	 * A resource server's check of a bearer token: a live token gives its user and client while
	 * the user's grant to the client stands, and nothing once it is withdrawn; an expired one gives
	 * nothing and is removed from the store.
	 */
	@Test
	public void bearerTokenIsValidatedForItsUser() throws Exception {
		String valid = storeAccessToken("1000.r2f.valid", System.currentTimeMillis() + 600000); //No I18N
		grant();
		OAuthToken token = Util.oAuthInternalAPI.validate(valid, "AaaServer", "127.0.0.1", "junit"); //No I18N
		assertEquals(9704L, token.getUser().getZUID());
		assertEquals("9703", token.getClientZID()); //No I18N
		Accounts.getOAuthAccessGrantURI("9705", "9704", "9703").DELETE(); //No I18N
		assertNull(Util.oAuthInternalAPI.validate(valid, "AaaServer", "127.0.0.1", "junit")); //No I18N

		grant();
		String expired = storeAccessToken("1000.r2f.expired", System.currentTimeMillis() - 1000); //No I18N
		assertNull(Util.oAuthInternalAPI.validate(expired, "AaaServer", "127.0.0.1", "junit")); //No I18N
		assertNull(OAuthResource.getOAuthAccessTokenURI("1000", CLIENT_ID, OAuth2Util.getTokenHash(expired, false)).GET()); //No I18N
	}

	/** A service's check of a bearer token allows the granted operation of a scope and nothing more. */
	@Test
	public void serviceChecksTheGrantedScope() throws Exception {
		String token = storeAccessToken("1000.r2g.valid", System.currentTimeMillis() + 600000); //No I18N
		grant();
		OAuthToken validated = Util.oauthAPI.validate(token, "R2Notes", Arrays.asList("R2Notes.notes"), null, OAuthScopeOperation.READ, "127.0.0.1", "junit", null); //No I18N
		assertEquals(9704L, validated.getUser().getZUID());
		try {
			Util.oauthAPI.validate(token, "R2Notes", Arrays.asList("R2Notes.notes"), null, OAuthScopeOperation.CREATE, "127.0.0.1", "junit", null); //No I18N
			fail();
		} catch (IAMException e) {
			assertTrue(e.getMessage().contains("OA106")); //No I18N
		}
	}
}
