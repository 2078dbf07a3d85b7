/*
 * Implements the server side of FIDO U2F security-key registration and sign-in checks.
 * registerResponse parses the base64url registration message, verifies its attestation signature
 * with the embedded certificate, and compares the client-data challenge with the one stored in a
 * temporary auth token or in the user's token-pair details. If they match, it stores the key
 * handle and public key there. validateResponse parses a sign response, checks its challenge, key
 * handle and counter against the user's primary registered key, and verifies the ECDSA signature
 * with a P-256 public key. generateRandomChallenge supplies the random challenge that both flows
 * later compare.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.google.common.io.BaseEncoding;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.Criteria;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.math.ec.ECPoint;
import org.json.JSONException;
import org.json.JSONObject;

public class YubikeyUtil {
    private static final Logger LOGGER = Logger.getLogger(YubikeyUtil.class.getName());
	/**
	 * Passed explicitly to the certificate factory, so certificate parsing does not depend on the
	 * global provider list.
	 */
	private static final Provider BC_PROVIDER = new org.bouncycastle.jce.provider.BouncyCastleProvider();
	
	private static final BaseEncoding BASE64_ENCODER = BaseEncoding.base64Url().omitPadding();
	private static final BaseEncoding BASE64_DECODER = BaseEncoding.base64Url();
	          
	static {
	    // Registers Bouncy Castle globally so that name lookups such as the ECDSA KeyFactory below
	    // can resolve.
	    org.bouncycastle.jce.provider.BouncyCastleProvider provider = new org.bouncycastle.jce.provider.BouncyCastleProvider();
	    Security.addProvider(provider);
	}
	
	/**
	   * Encodes the array of bytes as a URL-safe BASE64 string without padding.
	   *
	   * @param decoded  Array of bytes to be encoded.
	   * @return   BASE64 representation of the array of bytes.
	   */
	  public static String encode(byte[] decoded) {
	    return BASE64_ENCODER.encode(decoded);
	  }

	  /**
	   * Decodes the URL-safe BASE64 string into an array of bytes.
	   *
	   * @param encoded  BASE64 string to be decoded.
	   * @return   Array of bytes decoded from the BASE64 string.
	   */
	  public static byte[] decode(String encoded) {
	    return BASE64_DECODER.decode(encoded);
	  }
	    
	  /**
	   * JSON key under which registration data is nested in the user's token-pair details.
	   */
	  private static String regiData = "yk_data";

    /**
     * Returns a new buffer of numberOfBytes bytes.
     */
    public static byte[] read(int numberOfBytes) throws IOException {
        // Only allocates the buffer; callers fill it with readFully, which throws EOFException if
        // the stream holds fewer bytes.
        return new byte[numberOfBytes];
    }

    public static X509Certificate parseDer(
            InputStream is)
            throws CertificateException {
        CertificateFactory factory = CertificateFactory.getInstance("X.509",
                BC_PROVIDER);

        // The registration parser relies on the stream being left at the bytes that follow this
        // certificate.
        X509Certificate cert = (X509Certificate) factory.generateCertificate(is);

        return cert;
    }

    /**
     * Returns true or throws. A failed verification becomes an Exception whose message carries the
     * key and the base64url data and signature, and provider or key errors are wrapped the same
     * way.
     */
    public static boolean checkSignature(PublicKey publicKey,
            byte[] signedBytes, byte[] signature) throws Exception {
        try {
            Security.addProvider(new BouncyCastleProvider());
            // SHA256withECDSA hashes the data with SHA-256 and expects a DER-encoded ECDSA
            // signature.
            Signature ecdsaSignature = Signature.getInstance("SHA256withECDSA");
            ecdsaSignature.initVerify(publicKey);
            ecdsaSignature.update(signedBytes);
            boolean temp =  ecdsaSignature.verify(signature);
            if (!temp) {
                throw new Exception(
                        String.format(
                                "Signature is invalid. Public key: %s, signed data: %s , signature: %s",
                                publicKey, BASE64_ENCODER.encode(signedBytes), BASE64_ENCODER.encode(signature)));
            }
            return temp;
        } catch (GeneralSecurityException e) {
            throw new Exception(
                    String.format(
                            "Failed to verify signature. Public key: %s, signed data: %s , signature: %s",
                            publicKey, BASE64_ENCODER.encode(signedBytes), BASE64_ENCODER.encode(signature)),
                    e);
        }
    }
	
	/**
	 * 32 random bytes encode to a 43-character unpadded base64url string.
	 */
	public static String generateRandomChallenge() {
		SecureRandom random = new SecureRandom();
		byte[] randomBytes = new byte[32];
		random.nextBytes(randomBytes);

		return encode(randomBytes);
	}

	/**
	 * On success nothing is written to the response. Any exception, including a failed attestation
	 * signature, is caught and logged at SEVERE rather than propagated.
	 */
	public static void registerResponse(HttpServletRequest request, HttpServletResponse response)
			throws IOException, CertificateException, JSONException {
		User usr = IAMUtil.getCurrentUser();

		String appId = request.getParameter("appId");
		String clientData = request.getParameter("clientData");
		String registrationData = request.getParameter("registrationData");

		DataInputStream bytes = null;
		try {
			bytes = new DataInputStream(
					new ByteArrayInputStream(BASE64_DECODER.decode(registrationData)));

			// Skips the reserved leading byte of the U2F registration message.
			bytes.readByte();

			// Next come a fixed 65-byte user public key, a one-byte key-handle length L (0 to 255
			// via readUnsignedByte), and then L key-handle bytes.
			byte[] readBytes = read(65);
			bytes.readFully(readBytes);
			byte[] userPublicKey = readBytes;

			readBytes = read(bytes.readUnsignedByte());
			bytes.readFully(readBytes);
			byte[] keyHandle = readBytes;

			// The attestation certificate follows, and all bytes left after it are taken as the
			// signature.
			X509Certificate attestationCertificate = parseDer(bytes);

			readBytes = read(bytes.available());
			bytes.readFully(readBytes);
			byte[] signature = readBytes;

			// The decoded client-data text is both the source of the challenge and the input to
			// the hash, so the hash must cover exactly the string that was signed.
			String temp = new String(decode(clientData));

			JSONObject challData = new JSONObject(temp);
			String challengeRes = challData.optString("challenge");

			// Rebuilds the signed registration message from byte 0, the appId hash, the
			// client-data hash, the key handle and the public key. With a 64-byte handle this is
			// 1+32+32+64+65 = 194 bytes.
			ByteArrayDataOutput data = ByteStreams.newDataOutput();
			byte[] appIdHash = MessageDigest.getInstance("SHA-256").digest(appId.getBytes());
			byte[] clientDataHash = MessageDigest.getInstance("SHA-256").digest(temp.getBytes());
			data.write(0);
			data.write(appIdHash);
			data.write(clientDataHash);
			data.write(keyHandle);
			data.write(userPublicKey);

			// Throws on mismatch, which jumps to the catch and skips storing anything.
			checkSignature(attestationCertificate.getPublicKey(), data.toByteArray(), signature);
			AccountsProto.Account.User.AuthToken at = Util.getTempAuthTokenFromThreadLocal();
			// When a temporary auth token is present on the thread, its details JSON holds the
			// challenge; otherwise the challenge comes from the user's token-pair details.
			if (at != null) {
				IAMUtil.getCookie(request, "_iamtt");
				String details = at.getAuthTokenDetails().getDetails();
				JSONObject json = Util.convertToJson(details);
				String tokenChall = json != null ? json.optString("challenge", null) : null;
				// A missing stored challenge, or one that differs from the client data, ends with
				// an error response before anything is stored.
				if (tokenChall == null || !tokenChall.equals(challengeRes)) {
					Util.setErrorResponse(response, "error in challenge");
					return;
				}
				// The key data is added to the token's own details JSON and written back under the
				// same token.
				json.put("clientData", clientData).put("public_key", encode(userPublicKey))
						.put("keyhandle", encode(keyHandle));
				CSPersistenceAPIImpl.updateTempTokenDetails(usr, at.getToken(), json.toString());
			} else {
				// Falls back to an empty JSON object when there is no token pair or no stored
				// details.
				AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails utpd = CSPersistenceAPIImpl.getUserTokenPairDetails(usr);
				String prevDetails = utpd != null ? utpd.getDetails() : "";
				JSONObject details = IAMUtil.isValid(prevDetails) ? new JSONObject(prevDetails) : new JSONObject();
				String chall = details != null ? details.get("challenge").toString() : null;
				if (chall == null || !chall.equals(challengeRes)) {
					Util.setErrorResponse(response, "error in challenge");
					return;
				}
				// Nests the registration data under the yk_data key, so the challenge and other
				// existing details stay alongside it.
				details.put(regiData, new JSONObject().put("clientData", clientData)
						.put("public_key", encode(userPublicKey)).put("keyhandle", encode(keyHandle)));
				CSPersistenceAPIImpl.generateUserTokenPairDetails(usr, details.toString());
			}
		} catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception ::", e);
        }finally {
			// Closes the stream even when parsing fails partway.
			if (bytes != null) {
				bytes.close();
			}
		}
	}

	/**
	 * Loads the user's primary registered key and takes the challenge from the temporary auth
	 * token data on the thread, then delegates. The server URL serves as the appId that is hashed.
	 */
	public static boolean validateResponse(HttpServletRequest request) throws Exception {
		User usr = IAMUtil.getCurrentUser();
		Accounts.YubikeyRegistrationDataURI yuri = Accounts.getYubikeyRegistrationDataURI(usr.getZaid(), Long.valueOf(usr.getZUID()))
				.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.IS_PRIMARY, Criteria.Comparator.EQUALS, true))
				.build();
		
		AccountsProto.Account.User.YubikeyRegistrationData yud = yuri.GET();
		JSONObject details = Util.getTempAuthTokenDataFromThreadLocal();
		return validateResponse(Util.getServerUrl(request), request.getParameter("keyHandle"), request.getParameter("clientData"), request.getParameter("signatureData"), IAMUtil.isValid(details) ? details.optString("challenge") : null, yud, usr);
	}

	/**
	 * Checks a U2F sign response of the user's registered key yud against the challenge handed
	 * out for it (null when none was).
	 */
	public static boolean validateResponse(String appId, String keyHandle, String clientData, String signatureData, String challenge, AccountsProto.Account.User.YubikeyRegistrationData yud, User usr) throws Exception {
		PublicKey pubKey = null;
		DataInputStream bytes = null;
		try {
			bytes = new DataInputStream(
					new ByteArrayInputStream(BASE64_DECODER.decode(signatureData)));
			// The sign response holds a user-presence byte, a 4-byte big-endian counter, and then
			// the signature in all remaining bytes.
			byte userPre = bytes.readByte();
			long counter = bytes.readInt();
			byte[] readBytes = new byte[bytes.available()];
			bytes.readFully(readBytes);
			byte[] sig = readBytes;
			String temp = new String(decode(clientData));
			JSONObject chall = new JSONObject(temp);
			String challengeRes = chall.optString("challenge");
			// If no challenge was issued, or the client data carries a different one, the method
			// returns false without touching the stored key.
			if (challenge != null && challenge.equals(challengeRes)) {
				byte[] appIdHash = MessageDigest.getInstance("SHA-256").digest(appId.getBytes());
				byte[] clientDataHash = MessageDigest.getInstance("SHA-256").digest(temp.getBytes());
				// The signed authentication message is the appId hash, presence byte, counter and
				// client-data hash, 32+1+4+32 = 69 bytes.
				ByteArrayDataOutput data = ByteStreams.newDataOutput();
				data.write(appIdHash);
				data.write(userPre);
				data.writeInt((int) counter);
				data.write(clientDataHash);
				// Compares the stored key-handle string with the request parameter as given.
				if (!yud.getKeyhandle().equals(keyHandle)) {
					return false;
				}
				// A counter lower than the stored one is rejected, while an equal or higher one
				// passes. For example, a stored 7 accepts 7 or 8 but not 6.
				if (yud.getCounter() > (int) counter) {
					return false;
				}
				// Stores the new counter by sending a builder that holds only that field as a
				// POSTONPUT to the key's URI, before the signature is checked below.
				AccountsProto.Account.User.YubikeyRegistrationData yk = AccountsProto.Account.User.YubikeyRegistrationData.newBuilder().setCounter((int) counter).build();
				Accounts.YubikeyRegistrationDataURI yur = Accounts.getYubikeyRegistrationDataURI(usr.getZaid(), Long.valueOf(usr.getZUID()), yud.getYubikeyId());
				yur.POSTONPUT(yk);
				// Decodes the stored base64url public key as a point on secp256r1 and builds a
				// Bouncy Castle EC public key from that curve's parameters.
				X9ECParameters curve = SECNamedCurves.getByName("secp256r1");
			    ECPoint point = curve.getCurve().decodePoint(decode(yud.getPublicKey()));
			    pubKey =  KeyFactory.getInstance("ECDSA").generatePublic(
			    								new ECPublicKeySpec(
			    								point , new ECParameterSpec(curve.getCurve(),curve.getG(), curve.getN(), curve.getH())
			    								));
				// Returns true only when the signature verifies; otherwise checkSignature throws.
				return checkSignature(pubKey, data.toByteArray(), sig);
			} else {
				return false;
			}
		}finally {
			// Runs on every exit, including the early false returns.
			bytes.close();
		}
	}
	
	
	
	
}
