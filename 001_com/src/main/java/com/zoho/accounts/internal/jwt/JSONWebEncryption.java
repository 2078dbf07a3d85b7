/*
 * Builds and reads five-part encrypted tokens on top of JSONWebToken. Building from a header and
 * payload runs init, which picks the content algorithm from the header's enc value, encrypts the
 * payload with it, and joins the Base64-URL-encoded header, encrypted key, IV, cipher text and
 * auth tag with dots before storing the result through setJWT. Reading from a string runs parse,
 * which splits the token, restores the header, decodes the binary parts and asks the same
 * algorithm to decrypt them into the payload. The nested enums map header strings to key and
 * content algorithms, and getHeaderInstance builds a header that selects the direct-key path.
 */
package com.zoho.accounts.internal.jwt;

import com.adventnet.iam.internal.Util;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.resource.CodecUtil;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class JSONWebEncryption extends JSONWebToken {

    private static final Logger LOGGER = Logger.getLogger(JSONWebEncryption.class.getName());
    /**
     * Shared zero-length array that the direct-key encrypt returns for the parts it does not
     * produce: the encrypted key, the IV and the auth tag.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];    

    /**
     * These binary token parts are filled by init from the algorithm's result or by parse from the
     * decoded token. In init they stay null when no content algorithm matches or it returns no
     * four-part result.
     */
    private byte[] encryptedKey;
    private byte[] iv;
    private byte[] cipherText;
    private byte[] authTag;

    public JSONWebEncryption(String jweToken) throws Exception {

        super(jweToken);
        // parse reads getToken, so the superclass must store the string first. parse throws for a
        // token that does not split into five parts.
        parse();
    }

    public JSONWebEncryption(JSONObject header, JSONObject payload) throws Exception {

        super(header, payload);
        // init reads the header and payload through getHeader and getPayLoad, so it must run after
        // super has set them.
        init();
    }

    private void init() throws Exception {

        // getString throws JSONException when the header has no enc or kid entry. alg is read with
        // optString and becomes an empty string when absent.
        JWEContentEncryptAlg algorithm = JWEContentEncryptAlg.getEncAlgorithm(getHeader().getString(JWTHeader.ENCRYPTION.getValue()));
        if (algorithm != null) {
            String keyid = getHeader().getString(JWTHeader.KEY_ID.getValue());
            String algo = getHeader().optString(JWTHeader.ALGORITHM.getValue());
            byte[][] data = algorithm.encrypt(keyid, algo, getPayLoad());

            // Only a four-element result is unpacked, in the order key, IV, cipher text, tag. A
            // null result, returned when alg is not dir, leaves the fields untouched.
            if (data != null && data.length == 4) {

                this.encryptedKey = data[0];
                this.iv = data[1];
                this.cipherText = data[2];
                this.authTag = data[3];
            }
        }

        // The header bytes come from getBytes(), which uses the platform default charset.
        StringBuilder builder = new StringBuilder(CodecUtil.BASE64_URL_ENCODE(getHeader().toString().getBytes()));
        builder.append(".").append(CodecUtil.BASE64_URL_ENCODE(getEncryptedKey()));
        builder.append(".").append(CodecUtil.BASE64_URL_ENCODE(getIv()));
        builder.append(".").append(CodecUtil.BASE64_URL_ENCODE(getChiperText()));
        builder.append(".").append(CodecUtil.BASE64_URL_ENCODE(getAuthTag()));

        String jwe = builder.toString();
        setJWT(jwe);

    }

    public void parse() throws Exception {

        // Pattern.quote makes the dot literal. String.split drops trailing empty pieces, so
        // "a.b.c.d." yields four pieces, which the padding below turns back into five with an
        // empty last part.
        String[] pieces = getToken().split(Pattern.quote("."));

        if (pieces.length != 5) {

            if (pieces.length == 4 && getToken().endsWith(".")) { // Token may end with '.', leaving the last part (auth tag) empty
                String[] temp = new String[pieces.length + 1];
                System.arraycopy(pieces, 0, temp, 0, pieces.length);
                temp[pieces.length] = "";
                pieces = temp;
            } else {
                // Any other count is rejected, for example "a.b.c" with three pieces or "a.b.c.d"
                // with four and no trailing dot.
                throw new RuntimeException("Invalid JSON Web Token");
            }
        }

        JSONObject header = getJsonObject(pieces[0]);
        setHeader(header);
        this.encryptedKey = CodecUtil.BASE64_URL_DECODE(pieces[1]);
        this.iv = CodecUtil.BASE64_URL_DECODE(pieces[2]);
        this.cipherText = CodecUtil.BASE64_URL_DECODE(pieces[3]);

        // Decryption uses the same enc, kid and alg header entries as init. When the enc value is
        // unknown, the payload stays unset.
        JWEContentEncryptAlg algorithm = JWEContentEncryptAlg.getEncAlgorithm(getHeader().getString(JWTHeader.ENCRYPTION.getValue()));
        if (algorithm != null) {
            String keyid = getHeader().getString(JWTHeader.KEY_ID.getValue());
            String algo = getHeader().optString(JWTHeader.ALGORITHM.getValue());
            setPayload(algorithm.decrypt(keyid, algo, this.encryptedKey, this.iv, this.cipherText, this.authTag));
        }

        this.authTag = CodecUtil.BASE64_URL_DECODE(pieces[4]);
    }

    public byte[] getEncryptedKey() {

        return this.encryptedKey;
    }

    public byte[] getIv() {
        return this.iv;
    }

    public byte[] getChiperText() {
        return this.cipherText;
    }

    public byte[] getAuthTag() {
        return this.authTag;
    }

    /**
     * Key-management names. DIR is the only constant, and its value "dir" is what encrypt and
     * decrypt compare the header alg against, ignoring case.
     */
    public enum JWEKeyEncryptAlg {

        DIR("dir");

        private String value;
        
        JWEKeyEncryptAlg(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    public static enum JWEContentEncryptAlg {

        ZOHO_A256CBC("A256CBC") {

            public byte[][] encrypt(String keyid, String alg, JSONObject payLoad) throws Exception {
                // Any alg other than dir, including an empty one, makes encrypt return null, so
                // init keeps its fields null.
                if (JWEKeyEncryptAlg.DIR.getValue().equalsIgnoreCase(alg)) {
                    // The cipher text is the string from CryptoUtil.EAREncrypt keyed by the kid
                    // label, stored as UTF-8 bytes. No separate key, IV or tag is produced.
                    String encrypt = CryptoUtil.EAREncrypt(keyid, payLoad.toString(), false);
                    return new byte[][] {JSONWebEncryption.EMPTY_BYTES, JSONWebEncryption.EMPTY_BYTES, encrypt.getBytes("UTF-8"), JSONWebEncryption.EMPTY_BYTES};
                }
                
                return null;
            }

            public JSONObject decrypt(String keyid, String alg, byte[] encryptedKey, byte[] iv, byte[] cipherText, byte[] authTag) throws Exception {
                if (JWEKeyEncryptAlg.DIR.getValue().equalsIgnoreCase(alg)) {
                    // Rebuilds the string with the platform default charset and parses it as JSON.
                    // The encryptedKey, iv and authTag arguments are not read.
                    String decrypt = CryptoUtil.EARDecrypt(keyid, new String(cipherText), false);
                    return new JSONObject(decrypt);
                }
                return null;
            }
        };

        private String value;

        JWEContentEncryptAlg(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

        public abstract byte[][] encrypt(String keyid, String alg, JSONObject payLoad) throws Exception;
        public abstract JSONObject decrypt(String keyid, String alg, byte[] encryptedKey, byte[] iv, byte[] cipherText, byte[] authTag) throws Exception;

        /**
         * Compares the header enc value exactly and case-sensitively with each constant's value,
         * so only "A256CBC" matches. Anything else, null included, is logged at INFO and yields
         * null.
         */
        public static JWEContentEncryptAlg getEncAlgorithm(String value) {

            for (JWEContentEncryptAlg encAlg : values()) {
                if (encAlg.getValue().equals(value)) {
                    return encAlg;
                }
            }
            LOGGER.log(Level.INFO, "{0} algorithm not supported yet", new Object[]{value});
            return null;
        }
    }

    /**
     * Checks shape only. A token that passes Util.isValid and splits into five parts, or into four
     * with a trailing dot, returns true. "a.b.c.d" or six parts give false, and nothing is decoded
     * or decrypted.
     */
    public static boolean isValidToken(String token) {

        if (!Util.isValid(token)) {
            return false;
        }

        String[] pieces = token.split(Pattern.quote("."));

        if (pieces.length != 5) {

            if (pieces.length == 4 && token.endsWith(".")) { // Token may end with '.', leaving the last part (auth tag) empty
                String[] temp = new String[pieces.length + 1];
                System.arraycopy(pieces, 0, temp, 0, pieces.length);
                temp[pieces.length] = "";
                pieces = temp;
            }
        }

        return pieces.length == 5;
    }

    /**
     * Sets enc to A256CBC and alg to dir, so init takes the direct-key encrypt path. The flag only
     * chooses which of two kid label strings CryptoUtil receives.
     */
    public static JSONObject getHeaderInstance(boolean isCrossDCJWE) {

        JSONObject header = new JSONObject();
        header.put(JWTHeader.ENCRYPTION.getValue(), JWEContentEncryptAlg.ZOHO_A256CBC.getValue());
        header.put(JWTHeader.ALGORITHM.getValue(), JWEKeyEncryptAlg.DIR.getValue());
        header.put(JWTHeader.KEY_ID.getValue(), isCrossDCJWE ? "crossdc.accounts.ear.secret.label" : "accounts.ear.secret.label");

        return header;
    }

}
