/*
 * Signs tokens with RSA and HMAC keys through the builder and checks that verification passes only
 * with the matching key and an unaltered payload. It also checks that an expired token is refused
 * with a coded error and that RSA encryption round-trips. The token helper fixes the type,
 * subject, audience and one client-type claim, so each test varies only the algorithm, leeway and
 * key.
 */
package com.zoho.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adventnet.iam.IAMException;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;

public class JWTTest {

	private static KeyPair rsaKeys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// Every call creates a new, unrelated 2048-bit pair, which the wrong-key checks rely on.
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	private static String token(JWTConstants.JWTAlgs alg, long leeway, Algorithm key) throws Exception {
		JWTCreator.Builder builder = JWT.getJWTBuilder();
		builder.setType("JWT");
		builder.setAlgorithm(alg);
		builder.setSubject("1234");
		builder.setAudience(Arrays.asList("accounts"));
		builder.setClaims(JWTUtil.OAuthJWTConstants.CLIENT_TYPE.getName(), 3);
		builder.setLeeway(leeway);
		return builder.build().sign(key);
	}

	@Test
	public void rsaSignedTokenVerifiesAndTamperedOneIsRefused() throws Exception {
		KeyPair keys = rsaKeys();
		String token = token(JWTConstants.JWTAlgs.RS256, 3600, new RSAlgorithm(keys.getPrivate()));
		DecodedJWT decoded = JWT.getDecodedJWT(token);
		assertTrue(JWT.verify(new DefaultJWTVerifier(), decoded, new RSAlgorithm(keys.getPublic())));
		assertEquals("1234", decoded.getPayload().getSubject());
		// The claim was stored as 3, so the default of 1 is not used.
		assertEquals(Integer.valueOf(3), decoded.getClaim(JWTUtil.OAuthJWTConstants.CLIENT_TYPE.getName(), 1));
		assertEquals("accounts", decoded.getPayload().getAudience().get(0));

		String[] parts = token.split("\\.");
		// The forged payload is the decoded payload with subject 1234 changed to 9999 and
		// re-encoded as unpadded base64url. The original header and signature are kept, so the
		// signature no longer covers the payload.
		String forged = Base64.getUrlEncoder().withoutPadding().encodeToString(decoded.getPayload().toString().replace("1234", "9999").getBytes("UTF-8"));
		assertFalse(JWT.verify(new DefaultJWTVerifier(), JWT.getDecodedJWT(parts[0] + "." + forged + "." + parts[2]), new RSAlgorithm(keys.getPublic())));
		// A public key from a freshly generated pair does not verify the signature made with the
		// first private key.
		assertFalse(JWT.verify(new DefaultJWTVerifier(), decoded, new RSAlgorithm(rsaKeys().getPublic())));
	}

	@Test
	public void sharedSecretMustMatchAndHeaderCannotChooseTheAlgorithm() throws Exception {
		String token = token(JWTConstants.JWTAlgs.HS256, 600, new HSAlgorithm("secret"));
		assertTrue(JWT.verify(new DefaultJWTVerifier(), new DecodedJWT(token), new HSAlgorithm("secret")));
		assertFalse(JWT.verify(new DefaultJWTVerifier(), new DecodedJWT(token), new HSAlgorithm("other")));
		// An RSA key supplied for an HS256 token gives false rather than a pass.
		assertFalse(JWT.verify(new DefaultJWTVerifier(), new DecodedJWT(token), new RSAlgorithm(rsaKeys().getPublic())));
	}

	@Test
	public void expiredTokenIsRefused() throws Exception {
		KeyPair keys = rsaKeys();
		JWTCreator.Builder builder = JWT.getJWTBuilder();
		builder.setIssuedAtLeeway(7200);
		// The expiry is in seconds: current milliseconds / 1000, minus 3600, puts it one hour in
		// the past.
		builder.setClaims(JWTConstants.PayloadClaims.EXPIRES_AT.getKey(), System.currentTimeMillis() / 1000L - 3600);
		String expired = builder.build().sign(new RSAlgorithm(keys.getPrivate()));
		// An expired token makes verify throw rather than return false; fail marks the case where
		// no exception is raised.
		try {
			JWT.verify(new DefaultJWTVerifier(), JWT.getDecodedJWT(expired), new RSAlgorithm(keys.getPublic()));
			fail("expired token verified");
		} catch(IAMException e) {
			assertEquals(IAMException.IAMErrorCode.JWT105, e.getErrorCodeObj());
		}
	}

	@Test
	public void encryptedTextDecryptsWithThePrivateKey() throws Exception {
		KeyPair keys = rsaKeys();
		// Encryption uses the public key and decryption uses the private key of the same pair.
		String encrypted = new RSAlgorithm(keys.getPublic()).encrypt("id_client_token");
		assertEquals("id_client_token", new RSAlgorithm(keys.getPrivate()).decrypt(encrypted));
	}
}
