/*
 * Stand-in for the grid security library's SecurityUtil (com.adventnet.sas.security.util), which
 * no registry serves. A grid signature is issuer-time-nonce-mac, the mac being the hex
 * HMAC-SHA256 of "issuer-time-nonce" under the grid's secret (system property sas.grid.secret).
 * With no secret configured no signature verifies.
 */
package com.adventnet.sas.security.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtil {

    public static class GridSecurityException extends Exception {

        public GridSecurityException(String message) {
            super(message);
        }
    }

    public static void verifySignature(String signature) throws GridSecurityException {
        String secret = System.getProperty("sas.grid.secret"); //No I18N
        if (secret == null || secret.isEmpty()) {
            throw new GridSecurityException("No grid secret is configured"); //No I18N
        }
        int macStart = signature == null ? -1 : signature.lastIndexOf('-');
        if (macStart <= 0 || signature.split("-").length != 4) {
            throw new GridSecurityException("Malformed grid signature"); //No I18N
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256"); //No I18N
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256")); //No I18N
            byte[] expected = mac.doFinal(signature.substring(0, macStart).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : expected) {
                hex.append(String.format("%02x", b)); //No I18N
            }
            if (!MessageDigest.isEqual(hex.toString().getBytes(StandardCharsets.UTF_8), signature.substring(macStart + 1).getBytes(StandardCharsets.UTF_8))) {
                throw new GridSecurityException("Grid signature does not verify"); //No I18N
            }
        } catch (GridSecurityException e) {
            throw e;
        } catch (Exception e) {
            throw new GridSecurityException("Grid signature could not be checked: " + e); //No I18N
        }
    }

    /**
     * Verifies the grid signature that a request from another server of the grid carries, in its
     * header "signature" (else its parameter of that name).
     */
    public static void verifySignature(javax.servlet.http.HttpServletRequest request) throws GridSecurityException {
        String signature = request.getHeader("signature"); //No I18N
        verifySignature(signature != null ? signature : request.getParameter("signature")); //No I18N
    }
}
