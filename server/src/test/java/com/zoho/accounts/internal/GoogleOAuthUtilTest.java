package com.zoho.accounts.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import com.zoho.resource.ResourceException;

/**
 * The id_token of a Google sign-in (job 25) as the provider sends it: its parts in URL-safe
 * Base64 without padding, signed RS256 with the key that its kid names.
 */
public class GoogleOAuthUtilTest {

	@Test
	@SuppressWarnings("unchecked")
	public void aBase64UrlIdTokenIsReadAndATamperedOneRefused() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA"); //No I18N
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		// The provider's published keys, as the sign-in has fetched them.
		Field cache = GoogleOAuthUtil.class.getDeclaredField("googlePublicKeyCache"); //No I18N
		cache.setAccessible(true);
		((Map<String, PublicKey>) cache.get(null)).put("k1", keys.getPublic()); //No I18N

		Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
		String token = null;
		for (int i = 0; token == null || !(token.contains("-") && token.contains("_")); i++) { //No I18N
			String signed = url.encodeToString("{\"alg\":\"RS256\",\"kid\":\"k1\"}".getBytes(StandardCharsets.UTF_8)) + "." + url.encodeToString(("{\"sub\":\"" + i + "\",\"email\":\"gina@gmail.example\",\"email_verified\":true}").getBytes(StandardCharsets.UTF_8)); //No I18N
			Signature rs256 = Signature.getInstance("SHA256withRSA"); //No I18N
			rs256.initSign(keys.getPrivate());
			rs256.update(signed.getBytes(StandardCharsets.UTF_8));
			token = signed + "." + url.encodeToString(rs256.sign());
		}
		JSONObject claims = GoogleOAuthUtil.getJsonFromJWT(token);
		assertEquals("gina@gmail.example", claims.getString("email")); //No I18N
		assertTrue(claims.getBoolean("email_verified")); //No I18N

		String[] parts = token.split("\\."); //No I18N
		String forged = url.encodeToString("{\"sub\":\"1\",\"email\":\"eve@gmail.example\",\"email_verified\":true}".getBytes(StandardCharsets.UTF_8)); //No I18N
		try {
			GoogleOAuthUtil.getJsonFromJWT(parts[0] + "." + forged + "." + parts[2]); //No I18N
			fail();
		} catch (ResourceException e) {
			assertEquals("OA104", e.getErrorCode()); //No I18N
		}
	}
}
