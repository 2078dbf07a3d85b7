/*
 * Stand-in for the security filter library's SimpleCaptchaUtil (com.adventnet.iam.security), which
 * no registry serves. Written from its callers: a captcha is a random text kept under a random
 * digest for ten minutes; it can be answered once, ignoring case.
 */
package com.adventnet.iam.security;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

public class SimpleCaptchaUtil {

    private static final long VALIDITY_MS = 10 * 60 * 1000L;
    private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"; //No I18N
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Object[]> CAPTCHAS = new ConcurrentHashMap<>();

    /**
     * A new captcha for the request; gives its digest.
     */
    public static String generateCAPTCHA(HttpServletRequest request) {
        return newCaptcha();
    }

    /**
     * True when the captcha answers the digest; the digest can't be answered again.
     */
    public static boolean verifyCAPTCHA(HttpServletRequest request, String digest, String captcha) {
        return verify(digest, captcha);
    }

    static String newCaptcha() {
        long now = System.currentTimeMillis();
        CAPTCHAS.values().removeIf(entry -> (Long) entry[1] < now);
        StringBuilder text = new StringBuilder(6);
        for (int i = 0; i < 6; i++) {
            text.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
        }
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        String digest = SecurityUtil.BASE16_ENCODE(bytes);
        CAPTCHAS.put(digest, new Object[] {text.toString(), now + VALIDITY_MS});
        return digest;
    }

    static boolean verify(String digest, String captcha) {
        Object[] entry = digest == null ? null : CAPTCHAS.remove(digest);
        return entry != null && captcha != null && (Long) entry[1] >= System.currentTimeMillis()
                && ((String) entry[0]).equalsIgnoreCase(captcha.trim());
    }
}
