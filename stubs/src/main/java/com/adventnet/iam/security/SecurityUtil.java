/*
 * Stand-in for the security filter library's SecurityUtil, which no registry serves. Written from
 * its callers: loads named regexes from security files and signs this server's internal calls.
 */
package com.adventnet.iam.security;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SecurityUtil {

    /**
     * The key this server signs its internal calls with: the iam.isc.key property, else one
     * random key a process.
     */
    private static final byte[] ISC_KEY = System.getProperty("iam.isc.key") != null //No I18N
            ? System.getProperty("iam.isc.key").getBytes(StandardCharsets.UTF_8) : new SecureRandom().generateSeed(32); //No I18N

    public static boolean isValid(Object value) {
        return value != null && !value.toString().trim().isEmpty();
    }

    /**
     * Reads each file's {@code <regex name="..." value="..."/>} elements into the properties
     * registered under the given name.
     */
    public static void initSecurityConfiguration(String[] files, String name) throws Exception {
        SecurityFilterProperties props = SecurityFilterProperties.getInstance(name);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //No I18N
        for (String file : files) {
            NodeList regexes = factory.newDocumentBuilder().parse(new File(file)).getElementsByTagName("regex"); //No I18N
            for (int i = 0; i < regexes.getLength(); i++) {
                Element regex = (Element) regexes.item(i);
                props.addRegex(regex.getAttribute("name"), regex.getAttribute("value")); //No I18N
            }
        }
    }

    /**
     * The signature of an internal call: the signing service, the time and their HMAC-SHA256,
     * joined by '-'.
     */
    public static String sign() {
        String data = System.getProperty("service.name", "Accounts") + "-" + System.currentTimeMillis(); //No I18N
        try {
            Mac mac = Mac.getInstance("HmacSHA256"); //No I18N
            mac.init(new SecretKeySpec(ISC_KEY, "HmacSHA256")); //No I18N
            return data + "-" + Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8))); //No I18N
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
