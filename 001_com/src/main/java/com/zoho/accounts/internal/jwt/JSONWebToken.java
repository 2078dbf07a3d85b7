/*
 * Holds a token's raw string with its parsed header and payload, and checks its time claims.
 * Subclasses either pass a token string and then call setHeader and setPayload after parsing, or
 * pass a header and payload and later call setJWT with the built string. Those setters cache the
 * header alg and the payload nbf, exp and iat, so the getters need no JSON lookups.
 * verifyTimeCriteria checks the cached second-based claims against the clock once and remembers
 * the answer. The nested enums hold claim and header key names, and getPayLoadInstance builds a
 * payload with iat and exp.
 */
package com.zoho.accounts.internal.jwt;

import com.zoho.accounts.AccountsConfiguration;

import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class JSONWebToken {

    private static final Logger LOGGER = Logger.getLogger(JSONWebToken.class.getName());
    private JSONObject header;
    private JSONObject payLoad;
    /**
     * isTimeValidated marks that isValidTime holds a computed answer. Both start false.
     */
    private boolean isTimeValidated;
    private boolean isValidTime;
    private String token = null;
    private String alg = null;
    private long exp = 0L;
    private long nbf = 0L;
    private long iat = 0L;

    /**
     * Header, payload and cached claims stay unset until a subclass parses the string.
     */
    public JSONWebToken(String token) {
        this.token = token;
    }

    /**
     * token stays null, so hasValidToken returns false, until setJWT is called.
     */
    public JSONWebToken(JSONObject header, JSONObject payLoad) {

        setHeader(header);
        setPayload(payLoad);
    }

    public String getToken() {

        return this.token;
    }
    
    protected void setJWT(String token) {
        this.token = token;
    }

    /**
     * Checks only that a token string is present, not its format or signature.
     */
    public boolean hasValidToken() {

        return getToken() != null;
    }

    public JSONObject getHeader() {
        return this.header;
    }

    protected void setHeader(JSONObject header) {
        this.header = header;
        initHeader();
    }

    public JSONObject getPayLoad() {
        return this.payLoad;
    }

    protected void setPayload(JSONObject payload) {
        this.payLoad = payload;
        initPayLoad();
    }

    private void initHeader() {

        if (this.header != null) {
            // optString yields an empty string when the header has no alg.
            this.alg = header.optString(JWTHeader.ALGORITHM.getValue());
        }
    }

    private void initPayLoad() {

        if (this.payLoad != null) {

            // optLong yields 0 for a missing or non-numeric claim, and validateCriteria treats 0
            // as absent.
            this.nbf = this.payLoad.optLong(JWTClaim.NOT_BEFORE.getValue());
            this.exp = this.payLoad.optLong(JWTClaim.EXPIRY_TIME.getValue());
            this.iat = this.payLoad.optLong(JWTClaim.ISSUED_AT.getValue());
        }
    }

    public String getAlgorithm() {
        return this.alg;
    }

    public long getNotBefore() {

        return this.nbf;
    }

    public long getExpiryTime() {

        return this.exp;
    }

    public long getIssuedAt() {

        return this.iat;
    }

    public boolean verifyTimeCriteria() {

        // The first result is cached for the object's lifetime, so a token that passed just before
        // its exp keeps reporting true afterwards.
        if (!this.isTimeValidated) {
            this.isValidTime = validateCriteria();
            this.isTimeValidated = true;
        }

        return this.isValidTime;
    }

    private boolean validateCriteria() {

        long currentTime = System.currentTimeMillis();

        // Checks nbf <= currentTime <= exp; without exp, iat must lie within the allowed clock drift. nbf is optional.
        if (getNotBefore() != 0) {

            // For milli-seconds conversion.
            long notBefore = getNotBefore() * 1000L;

            // For example, nbf 100 becomes 100000 ms, and with the clock at 99999 ms the token is
            // not yet valid. Equal values pass.
            if (notBefore > currentTime) {
                LOGGER.log(Level.FINE, "NotBefore condition failed.");
                return false;
            }
        }

        if (getExpiryTime() != 0L) {

            // For milli-seconds conversion.
            long expTime = getExpiryTime() * 1000L;

            // An exp equal to the current millisecond still passes. Only a strictly earlier expiry
            // fails.
            if (expTime < currentTime) {
                LOGGER.log(Level.FINE, "Expiry Time condition failed.");
                return false;
            }
        } else if (getIssuedAt() != 0L) {

            // For milli-seconds conversion.
            long issuedTime = getIssuedAt() * 1000L;

            // Configured drift in minutes, converted to milli-seconds.
            int max_drift = AccountsConfiguration.JWT_MAX_CLOCK_DRIFT.toIntValue() * 60 * 1000;

            // For example, a drift of 5 gives 300000 ms, so an iat 301 seconds old fails, as does
            // any iat in the future.
            if ((issuedTime > currentTime) || ((currentTime - issuedTime) > max_drift)) {
                LOGGER.log(Level.FINE, "Issued Time condition failed.");
                return false;
            }
        } else {
            // With neither exp nor iat the token fails, even if nbf is set and already reached.
            LOGGER.log(Level.INFO, "No JWT Claim was found");
            return false;
        }

        return true;
    }
    
    /**
     * Unlike setPayload, this skips initPayLoad, so getNotBefore, getExpiryTime, getIssuedAt and
     * verifyTimeCriteria keep using the earlier claims. Returns this for chaining.
     */
    public JSONWebToken setJWTPayLoad(JSONObject payLoad) {
        
        this.payLoad = payLoad;
        return this;
    }
        
    public static JSONObject getJsonObject(String headerOrPlayload) {
        
        // The URL-safe decoder accepts input without padding. Invalid Base64 throws
        // IllegalArgumentException and invalid JSON throws JSONException. The bytes become text in
        // the platform default charset.
        final byte[] decodedJson = Base64.getUrlDecoder().decode(headerOrPlayload);
        final String jsonString = new String(decodedJson);

        return new JSONObject(jsonString);
    }

    /**
     * Payload key names. exp, nbf and iat are read by initPayLoad as seconds.
     */
    public static enum JWTClaim {
        EXPIRY_TIME("exp"),
        NOT_BEFORE("nbf"),
        ISSUED_AT("iat"),
        ISSUER("iss"),
        EMAIL("email"),
        JTI("jti"),
        SUB("sub"),
        FIRST_NAME("given_name"),
        LAST_NAME("family_name"),
        DISPLAY_NAME("name"),
        PICTURE("picture");

        private String value;

        JWTClaim(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Header key names. alg, kid and enc select the algorithms in the subclasses.
     */
    public static enum JWTHeader {
        ALGORITHM("alg"),
        KEY_ID("kid"),
        ENCRYPTION("enc"),
        TYPE("typ");

        private String value;

        JWTHeader(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }
    
    /**
     * Claims are whole seconds. At 10500 ms with a validity of 300, iat is 10 and exp is 310, so
     * validateCriteria accepts the token until 310000 ms.
     */
    public static JSONObject getPayLoadInstance(int validityInSeconds) {
        
        JSONObject payLoad = new JSONObject();
        long startTime = System.currentTimeMillis()/1000;
        
        payLoad.put(JWTClaim.ISSUED_AT.getValue(), startTime);
        payLoad.put(JWTClaim.EXPIRY_TIME.getValue(), startTime + validityInSeconds);
        
        return payLoad;
    }
}
