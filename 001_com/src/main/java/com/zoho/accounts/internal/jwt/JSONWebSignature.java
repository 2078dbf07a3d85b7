/*
 * Parses three-part signed tokens and signs or verifies data with HMAC-SHA256 or RSA-SHA256. The
 * constructor splits the token, decodes the header and payload into JSON through JSONWebToken, and
 * keeps the raw Base64 header, payload and signature strings, so callers can work with the exact
 * encoded text. JWSAlgorithm.getAlgorithm turns a header alg name into a constant whose
 * verifySignature or generateSignature does the work. Failures inside these methods are logged
 * rather than thrown.
 */
package com.zoho.accounts.internal.jwt;

import com.zoho.accounts.internal.saml.SamlSignatureUtil;
import com.zoho.resource.CodecUtil;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class JSONWebSignature extends JSONWebToken {

    private static final Logger LOGGER = Logger.getLogger(JSONWebSignature.class.getName());
    private String signature;
    private String base64Header;
    private String base64PayLoad;

    public JSONWebSignature(String jwsToken) {

        super(jwsToken);
        // split drops trailing empty pieces, so an unsigned "h.p." gives two pieces and is
        // rejected like any count other than three.
        String[] pieces = getToken().split(Pattern.quote("."));

        if (pieces.length != 3) {
            throw new RuntimeException("Invalid JSON Web Token");
        }

        // Decoding errors from getJsonObject, whether bad Base64 or bad JSON, propagate out of the
        // constructor.
        setHeader(getJsonObject(pieces[0]));
        setPayload(getJsonObject(pieces[1]));
        // The raw pieces are kept exactly as received, without re-encoding the parsed JSON.
        this.base64Header = pieces[0];
        this.base64PayLoad = pieces[1];
        this.signature = pieces[2];
    }

    public String getSignature() {

        return this.signature;
    }

    public String getBase64Header() {
        return this.base64Header;
    }

    public String getBase64PayLoad() {
        return this.base64PayLoad;
    }

    public static enum JWSAlgorithm {

        HS256(0) {

            public boolean verifySignature(String key, String sign, String data) {

                try {

                    // The UTF-8 bytes of the key string are the HMAC secret. The digest is
                    // Base64-URL-encoded without padding and compared as a string, so a padded or
                    // standard-alphabet signature never matches.
                    byte[] digest = CodecUtil.HMAC.SHA256.hash(key.getBytes(StandardCharsets.UTF_8), data.getBytes(StandardCharsets.UTF_8));
                    String signature = Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
                    return signature.equals(sign);
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception while verify signature", e);
                }
                return false;
            }
            
            public String generateSignature(String key, String data) {
                byte[] digest = null;
                try {

                    // This uses the same encoding as verifySignature, so a value produced here
                    // verifies under HS256 with the same key and data. Any exception yields null.
                    digest = CodecUtil.HMAC.SHA256.hash(key.getBytes(StandardCharsets.UTF_8), data.getBytes(StandardCharsets.UTF_8));
                    return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception while generating signature", e);
                }
                return null;
            }

        },
        RS256(1) {

            public boolean verifySignature(String key, String sign, String data) {

                try {
                    // SamlSignatureUtil turns the key string into a PublicKey. The data bytes use
                    // the platform default charset, unlike the UTF-8 bytes in HS256.
                    PublicKey publicKey = SamlSignatureUtil.getPublicKey(key);

                    Signature signature = Signature.getInstance("SHA256withRSA");
                    signature.initVerify(publicKey);
                    signature.update(data.getBytes());

                    // The signature is Base64-URL-decoded before checking. Any exception, such as
                    // a bad key or bad encoding, ends in false.
                    byte[] sigToVerify = CodecUtil.BASE64_URL_DECODE(sign);
                    return signature.verify(sigToVerify);
                } catch (Exception e) {

                    LOGGER.log(Level.SEVERE, "Exception while verify signature", e);
                }
                return false;
            }

            public String generateSignature(String key, String data) {

                try {

                    PrivateKey privateKey = SamlSignatureUtil.getPrivateKey(key);
                    Signature signature = Signature.getInstance("SHA256withRSA");
                    signature.initSign(privateKey);
                    signature.update(data.getBytes());
                    byte[] signatureBytes = signature.sign();
                    // The RSA signature is returned Base64-URL-encoded, matching the decoding in
                    // verifySignature. On any exception, null is returned.
                    return CodecUtil.BASE64_URL_ENCODE(signatureBytes);

                } catch (Exception e) {

                    LOGGER.log(Level.SEVERE, "Exception while generating signature", e);
                }
                return null;
            }
        };

        int value = 0;

        public abstract boolean verifySignature(String key, String sign, String data);
        public abstract String generateSignature(String key, String data);

        JWSAlgorithm(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * valueOf needs the exact constant name, so "HS256" works but "hs256" does not. An unknown
         * name, or null (for which valueOf throws NullPointerException), is logged at INFO and
         * returns null.
         */
        public static JWSAlgorithm getAlgorithm(String alg) {

            try {
                return valueOf(alg);
            } catch (Exception e) {
                LOGGER.log(Level.INFO, "{0} algorithm not supported yet", new Object[]{alg});
            }             
            return null;
        }
    }
}
