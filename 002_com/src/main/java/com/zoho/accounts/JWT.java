package com.zoho.accounts;

import com.adventnet.iam.IAMException;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.PublicKey;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jose4j.jwk.HttpsJwks;
import org.jose4j.jwk.JsonWebKey;
import org.jose4j.jwk.PublicJsonWebKey;
import org.jose4j.lang.JoseException;
import org.json.JSONObject;

/**
 * Makes, reads and verifies JSON web tokens.
 */
public class JWT {

	private static final Logger LOGGER = Logger.getLogger(JWT.class.getName());

	private static final String OPENID_CONFIGURATION = "/.well-known/openid-configuration"; //No I18N

	/** The published keys of each issuer whose tokens were verified without a given key. */
	private static final Map<String, HttpsJwks> ISSUER_KEYS = new ConcurrentHashMap<String, HttpsJwks>();

	private JWT() {
	}

	public static JWTCreator.Builder getJWTBuilder() {
		return new JWTCreator.Builder();
	}

	public static DecodedJWT getDecodedJWT(String token) throws IAMException {
		return new DecodedJWT(token);
	}

	/**
	 * Whether jwt is signed by alg's key; without alg, by the key that its issuer publishes (its
	 * OpenID configuration's jwks_uri) under the header's kid. The verifier's header and claim
	 * checks throw an IAMException for a token they refuse.
	 */
	public static boolean verify(DefaultJWTVerifier verifier, DecodedJWT jwt, Algorithm alg) throws IAMException {
		verifier.validateHeaderClaims(jwt.getHeader());
		if(alg == null) {
			alg = getIssuerKey(jwt);
		}
		if(jwt.getHeader().getAlgorithm() != alg.getAlgorithm() || !alg.verify(jwt)) {
			LOGGER.log(Level.INFO, "Invalid signature for the JWT of kid {0}", jwt.getHeader().getKeyId()); //No I18N
			return false;
		}
		verifier.validatePayloadClaims(jwt.getPayload());
		return true;
	}

	private static Algorithm getIssuerKey(DecodedJWT jwt) throws IAMException {
		String issuer = jwt.getPayload().getIssuer();
		String kid = jwt.getHeader().getKeyId();
		if(issuer == null || issuer.isEmpty()) {
			throw new IAMException(IAMException.IAMErrorCode.JWT110);
		}
		if(kid == null) {
			throw new IAMException(IAMException.IAMErrorCode.JWT115);
		}
		try {
			HttpsJwks keys = ISSUER_KEYS.get(issuer);
			if(keys == null) {
				keys = new HttpsJwks(getJwksUri(issuer));
				ISSUER_KEYS.put(issuer, keys);
			}
			PublicKey key = findKey(keys, kid);
			if(key == null) {
				// A key rotated in since the keys were fetched: fetch them once more.
				keys.refresh();
				key = findKey(keys, kid);
			}
			if(key == null) {
				throw new IAMException(IAMException.IAMErrorCode.JWT106);
			}
			RSAlgorithm rsa = new RSAlgorithm(key);
			rsa.setJWTAlgorithm(jwt.getHeader().getAlgorithm());
			return rsa;
		}
		catch(IOException | JoseException | org.json.JSONException e) {
			LOGGER.log(Level.WARNING, "Unable to fetch the keys of issuer " + issuer, e); //No I18N
			throw new IAMException(IAMException.IAMErrorCode.JWT114, e);
		}
		catch(InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IAMException(IAMException.IAMErrorCode.JWT114, e);
		}
	}

	private static PublicKey findKey(HttpsJwks keys, String kid) throws IOException, JoseException {
		for(JsonWebKey key : keys.getJsonWebKeys()) {
			if(kid.equals(key.getKeyId()) && key instanceof PublicJsonWebKey) {
				return ((PublicJsonWebKey) key).getPublicKey();
			}
		}
		return null;
	}

	private static String getJwksUri(String issuer) throws IOException, InterruptedException {
		String base = issuer.startsWith("http://") || issuer.startsWith("https://") ? issuer : "https://" + issuer; //No I18N
		HttpRequest request = HttpRequest.newBuilder(URI.create(base + OPENID_CONFIGURATION)).timeout(Duration.ofSeconds(10)).GET().build();
		HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
		if(response.statusCode() != 200) {
			throw new IOException("OpenID configuration of " + issuer + " answered " + response.statusCode()); //No I18N
		}
		return new JSONObject(response.body()).getString("jwks_uri"); //No I18N
	}
}
