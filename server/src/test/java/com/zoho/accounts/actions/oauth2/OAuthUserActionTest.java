package com.zoho.accounts.actions.oauth2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.iam.IAMUtil;
import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.resource.util.RESTConstants;

/**
 * The token endpoint as the action runs it (validate, then the access token request), with the
 * server APIs wired by Main and the client and tokens stored by their hash.
 */
public class OAuthUserActionTest {

	private static final String CLIENT_ID = "1000.R2ACTION", SECRET = "r2secret", REDIRECT = "https://app.example.com/cb"; //No I18N

	@BeforeClass
	public static void setUp() throws Exception {
		Main.confPath = new File("conf").getAbsolutePath(); //No I18N
		Main.main();
		// The client's owner, an active user (the client of a user: zid type 1).
		Accounts.getAccountURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.newBuilder().setZaid("9712").setAccountName("r2action").setAccountType("PERSONAL").setIsEnabled(true).build()); //No I18N
		Accounts.getUserURI("9712").addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(Account.User.newBuilder().setZuid("9714").setUserStatus(1).build()); //No I18N
		OAuthResource.getOAuthClientURI("1000").addHeader("X-OAuth-Sync", "true").addHeader("X-OAuth-unified-secret", "true").POST(OAuthClient.newBuilder().setClientId(CLIENT_ID).setClientSecret(SECRET).setClientZid("9713").setZid("9714").setClientName("R2 Action").setClientType(1).setIsRestricted(0).setStatus(1).build()); //No I18N
	}

	private static JSONObject token(String... nameValues) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		for(int i = 0; i < nameValues.length; i += 2) {
			params.put(nameValues[i], nameValues[i + 1]);
		}
		StringWriter body = new StringWriter();
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(OAuthUserActionTest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class}, (proxy, m, args) -> {
			switch(m.getName()) {
			case "getMethod": return "POST"; //No I18N
			case "getParameter": return params.get(args[0]);
			case "getParameterMap": return Collections.emptyMap();
			case "getRequestURI": return "/oauth/v2/token"; //No I18N
			case "getRemoteAddr": return "127.0.0.1"; //No I18N
			default: return null;
			}
		});
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(OAuthUserActionTest.class.getClassLoader(), new Class<?>[] {HttpServletResponse.class}, (proxy, m, args) -> {
			return "getOutputStream".equals(m.getName()) ? new ServletOutputStream() { //No I18N
				public void write(int b) { body.write(b); }
				public boolean isReady() { return true; }
				public void setWriteListener(WriteListener listener) { }
			} : null;
		});
		IAMUtil.setCurrentRequest(request);
		try {
			OAuthUserAction action = new OAuthUserAction();
			action.setServletRequest(request);
			action.setServletResponse(response);
			action.validate();
			action.handelAccessTokenRequest();
		} finally {
			IAMUtil.setCurrentRequest(null);
		}
		return new JSONObject(body.toString().trim());
	}

	private static String storeCode(String code) throws Exception {
		OAuthResource.getOAuthGrantTokenURI("1000", CLIENT_ID).addAttribute("IGNORE_GRANT_TOKEN", true).POST(OAuthGrantToken.newBuilder().setGrantToken(OAuth2Util.getTokenHash(code, false)).setUserZid("9714").setZidType(1).setRedirectUrl(REDIRECT).setAccessType(0).setExpiryTime(System.currentTimeMillis() + 120000).setGrantTokenInfo("{}").build()); //No I18N
		return code;
	}

	/**
	 * A grant code is taken out of the store when it is presented, so a call with a wrong secret
	 * spends it; an unknown client is refused before any code is read.
	 */
	@Test
	public void codeGrantRefusesWrongSecretAndSpentCode() throws Exception {
		String code = storeCode("1000.r2code.one"); //No I18N
		assertEquals("invalid_client_secret", token("grant_type", "authorization_code", "client_id", CLIENT_ID, "client_secret", "wrong", "code", code, "redirect_uri", REDIRECT).getString("error")); //No I18N
		assertEquals("invalid_code", token("grant_type", "authorization_code", "client_id", CLIENT_ID, "client_secret", SECRET, "code", code, "redirect_uri", REDIRECT).getString("error")); //No I18N
		assertEquals("invalid_client", token("grant_type", "authorization_code", "client_id", "1000.R2NONE", "client_secret", SECRET, "code", storeCode("1000.r2code.two")).getString("error")); //No I18N
	}

	/**
	 * A code that the grant token's handler made when its row was added is exchanged for an
	 * access token that the access token's handler made.
	 */
	@Test
	public void codeGrantIssuesAnAccessToken() throws Exception {
		OAuthResource.OAuthGrantTokenURI uri = OAuthResource.getOAuthGrantTokenURI("1000", CLIENT_ID); //No I18N
		uri.POST(OAuthGrantToken.newBuilder().setUserZid("9714").setZidType(1).setRedirectUrl(REDIRECT).setAccessType(0).setExpiryTime(System.currentTimeMillis() + 120000).setGrantTokenInfo("{}").build()); //No I18N
		JSONObject json = token("grant_type", "authorization_code", "client_id", CLIENT_ID, "client_secret", SECRET, "code", (String) uri.getAttribute("Token"), "redirect_uri", REDIRECT); //No I18N
		assertTrue(json.toString(), json.getString("access_token").startsWith("1000.")); //No I18N
	}

	/** A refresh token gives nothing to a wrong secret, nor when it is inactive or unknown. */
	@Test
	public void refreshGrantRefusesWrongSecretInactiveAndUnknownTokens() throws Exception {
		String refresh = "1000.r2rt.one"; //No I18N
		OAuthResource.getOAuthRefreshTokenURI("1000", CLIENT_ID).addAttribute("IGNORE_REFRESH_TOKEN", true).POST(OAuthRefreshToken.newBuilder().setRefreshToken(OAuth2Util.getTokenHash(refresh, false)).setUserZid("9714").setZidType(1).setIsActive(0).build()); //No I18N
		assertEquals("invalid_client_secret", token("grant_type", "refresh_token", "client_id", CLIENT_ID, "client_secret", "wrong", "refresh_token", refresh).getString("error")); //No I18N
		assertEquals("inactive_refreshtoken", token("grant_type", "refresh_token", "client_id", CLIENT_ID, "client_secret", SECRET, "refresh_token", refresh).getString("error")); //No I18N
		assertEquals("invalid_code", token("grant_type", "refresh_token", "client_id", CLIENT_ID, "client_secret", SECRET, "refresh_token", "1000.r2rt.none").getString("error")); //No I18N
	}
}
