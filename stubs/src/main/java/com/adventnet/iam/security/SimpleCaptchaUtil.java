/*
 * Stand-in for the security filter library's SimpleCaptchaUtil (com.adventnet.iam.security), which
 * no registry serves. Written from its callers: a captcha is the IAM service's own (AuthAPI), so its
 * digest is the one whose image the program's captcha handlers draw; it can be answered once.
 */
package com.adventnet.iam.security;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;

public class SimpleCaptchaUtil {

    private static final Logger LOGGER = Logger.getLogger(SimpleCaptchaUtil.class.getName());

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
        try {
            return IAMProxy.getInstance().getAuthAPI().generateCAPTCHA();
        } catch (IAMException e) {
            LOGGER.log(Level.WARNING, "No captcha made", e); //No I18N
            return null;
        }
    }

    static boolean verify(String digest, String captcha) {
        try {
            return IAMProxy.getInstance().getAuthAPI().verifyCAPTCHA(digest, captcha == null ? null : captcha.trim());
        } catch (IAMException e) {
            LOGGER.log(Level.WARNING, "Captcha not verified", e); //No I18N
            return false;
        }
    }
}
