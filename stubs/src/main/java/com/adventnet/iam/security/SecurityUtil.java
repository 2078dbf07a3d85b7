/*
 * Stand-in for the security filter library's SecurityUtil, which no registry serves. Written from
 * its callers: loads named regexes from security files and signs this server's internal calls,
 * and checks those signatures; gives the CSRF names, the current request, safe XML parsers and
 * the small codecs that the program uses.
 */
package com.adventnet.iam.security;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.adventnet.iam.xss.XSSUtil;

public class SecurityUtil {

    /**
     * The key this server signs its internal calls with: the iam.isc.key property, else one
     * random key a process.
     */
    private static final byte[] ISC_KEY = System.getProperty("iam.isc.key") != null //No I18N
            ? System.getProperty("iam.isc.key").getBytes(StandardCharsets.UTF_8) : new SecureRandom().generateSeed(32); //No I18N

    /**
     * The signature check failed: the signature is missing, malformed, forged or out of date.
     */
    public static class GridSecurityException extends Exception {
        public GridSecurityException(String message) {
            super(message);
        }
    }

    /**
     * How long a signature stays valid after it is made: the iam.isc.validity.ms property, else
     * five minutes.
     */
    private static final long SIGNATURE_VALIDITY_MS = Long.getLong("iam.isc.validity.ms", 5 * 60 * 1000L); //No I18N

    private static final ThreadLocal<HttpServletRequest> CURRENT_REQUEST = new ThreadLocal<>();

    private static final Pattern URL_PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}"); //No I18N

    private static final Pattern XSS_PATTERN = Pattern.compile(
            "<\\s*/?\\s*(script|iframe|object|embed|style|svg|img|body|meta|link)\\b|\\bon[a-z]+\\s*=|(javascript|vbscript)\\s*:", //No I18N
            Pattern.CASE_INSENSITIVE);

    public static boolean isValid(Object value) {
        return value != null && !value.toString().trim().isEmpty();
    }

    /**
     * Reads each file's {@code <regex name="..." value="..."/>}, {@code <xss-filter name="..."/>}
     * and {@code <response-headers name="..."><header name="..." value="..."/></response-headers>}
     * elements and the class named by {@code <payload-encryption-key-manager class="..."/>} into
     * the properties registered under the given name, with its
     * {@code <property name="..." value="..."/>} elements, and its
     * {@code <jsontemplate name="..."><key .../></jsontemplate>} elements into JSONTemplateRule.
     * Then, once the regexes of every file are read, the classes named by
     * {@code <security-provider class="..."/>} and {@code <authentication-provider class="..."/>}
     * and each {@code <url path="..." method="..."/>}, built as the security provider's rule
     * (see SecurityFilter for how a rule's path is matched).
     */
    public static void initSecurityConfiguration(String[] files, String name) throws Exception {
        SecurityFilterProperties props = SecurityFilterProperties.getInstance(name);
        props.setFiles(files);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //No I18N
        List<Document> docs = new ArrayList<>();
        for (String file : files) {
            Document doc = factory.newDocumentBuilder().parse(new File(file));
            docs.add(doc);
            NodeList regexes = doc.getElementsByTagName("regex"); //No I18N
            for (int i = 0; i < regexes.getLength(); i++) {
                Element regex = (Element) regexes.item(i);
                props.addRegex(regex.getAttribute("name"), regex.getAttribute("value")); //No I18N
            }
            NodeList xssFilters = doc.getElementsByTagName("xss-filter"); //No I18N
            for (int i = 0; i < xssFilters.getLength(); i++) {
                props.addXSSUtil(((Element) xssFilters.item(i)).getAttribute("name"), new XSSUtil()); //No I18N
            }
            NodeList managers = doc.getElementsByTagName("payload-encryption-key-manager"); //No I18N
            if (managers.getLength() > 0) {
                String className = ((Element) managers.item(0)).getAttribute("class"); //No I18N
                props.setPayloadEncryptionKeyManager((PayloadEncryptionKeyManager) Class.forName(className).getDeclaredConstructor().newInstance());
            }
            NodeList templates = doc.getElementsByTagName("jsontemplate"); //No I18N
            for (int i = 0; i < templates.getLength(); i++) {
                JSONTemplateRule.addTemplate((Element) templates.item(i));
            }
            NodeList properties = doc.getElementsByTagName("property"); //No I18N
            for (int i = 0; i < properties.getLength(); i++) {
                Element property = (Element) properties.item(i);
                props.addProperty(property.getAttribute("name"), property.getAttribute("value")); //No I18N
            }
            NodeList headerGroups = doc.getElementsByTagName("response-headers"); //No I18N
            for (int i = 0; i < headerGroups.getLength(); i++) {
                Element group = (Element) headerGroups.item(i);
                NodeList headers = group.getElementsByTagName("header"); //No I18N
                for (int j = 0; j < headers.getLength(); j++) {
                    Element header = (Element) headers.item(j);
                    props.addResponseHeaderRule(group.getAttribute("name"), new ResponseHeaderRule(header.getAttribute("name"), header.getAttribute("value"))); //No I18N
                }
            }
        }
        for (Document doc : docs) {
            NodeList providers = doc.getElementsByTagName("security-provider"); //No I18N
            if (providers.getLength() > 0) {
                props.setSecurityProvider((DefaultSecurityProvider) newInstance((Element) providers.item(0)));
            }
            NodeList authenticators = doc.getElementsByTagName("authentication-provider"); //No I18N
            if (authenticators.getLength() > 0) {
                props.setAuthenticator((Authenticator) newInstance((Element) authenticators.item(0)));
            }
        }
        for (Document doc : docs) {
            NodeList urls = doc.getElementsByTagName("url"); //No I18N
            for (int i = 0; i < urls.getLength(); i++) {
                Element url = (Element) urls.item(i);
                Set<String> methods = new HashSet<>();
                for (String method : url.getAttribute("method").split(",")) { //No I18N
                    if (!method.trim().isEmpty()) {
                        methods.add(method.trim().toUpperCase());
                    }
                }
                props.addURLRule(props.getSecurityProvider().getActionRule(props, url), getURLPattern(props, url), methods);
            }
        }
    }

    private static Object newInstance(Element el) throws Exception {
        return Class.forName(el.getAttribute("class")).getDeclaredConstructor().newInstance(); //No I18N
    }

    /**
     * The pattern of the request URIs that a URL rule serves: its prefix, a regex, then its path,
     * where each ${name} stands for the regex of that name (one path segment when there is none)
     * and the rest is taken as written.
     */
    private static Pattern getURLPattern(SecurityFilterProperties props, Element url) {
        StringBuilder regex = new StringBuilder();
        if (url.hasAttribute("prefix")) { //No I18N
            regex.append("(?:").append(url.getAttribute("prefix")).append(')'); //No I18N
        }
        String path = url.getAttribute("path"); //No I18N
        Matcher names = URL_PLACEHOLDER.matcher(path);
        int from = 0;
        while (names.find()) {
            regex.append(Pattern.quote(path.substring(from, names.start())));
            Pattern named = props.getRegexPattern(names.group(1));
            regex.append("(?:").append(named != null ? named.pattern() : "[^/]+").append(')'); //No I18N
            from = names.end();
        }
        regex.append(Pattern.quote(path.substring(from)));
        return Pattern.compile(regex.toString());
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

    /**
     * The signature of an internal call made as the given service.
     */
    public static String sign(String serviceName) {
        String data = serviceName + "-" + System.currentTimeMillis(); //No I18N
        return data + "-" + hmac(data); //No I18N
    }

    /**
     * The signature this server sends with a call to another data centre of the same deployment.
     */
    public static String getDCSignature() {
        return sign(System.getProperty("service.name", "Accounts") + ".dc"); //No I18N
    }

    /**
     * Signs the data for a custom OAuth header: service, time, data and their HMAC, joined by ':'.
     */
    public static String generateSignature(String data) {
        String signed = System.getProperty("service.name", "Accounts") + ":" + System.currentTimeMillis() + ":" + data; //No I18N
        return signed + ":" + hmac(signed); //No I18N
    }

    /**
     * The data of a header made by generateSignature, when its HMAC holds, it is in date and its
     * service is one of the allowed; else null.
     */
    public static String verifySignatureAndGetData(String header, Collection<String> allowedServices, SecurityRequestWrapper request) {
        if (header == null || allowedServices == null) {
            return null;
        }
        int last = header.lastIndexOf(':');
        String[] fields = header.split(":", 3); //No I18N
        if (fields.length < 3 || last <= fields[0].length() + fields[1].length() + 1 || !macEquals(hmac(header.substring(0, last)), header.substring(last + 1))) {
            return null;
        }
        try {
            if (!inDate(Long.parseLong(fields[1])) || !allowedServices.contains(fields[0])) {
                return null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return header.substring(fields[0].length() + fields[1].length() + 2, last);
    }

    /**
     * Checks a signature made by sign and gives the service that made it.
     */
    public static String verifySignature(String signature) throws GridSecurityException {
        if (signature == null) {
            throw new GridSecurityException("No signature"); //No I18N
        }
        // The HMAC is 43 Base64url characters, which may hold '-' themselves.
        int macAt = signature.length() - 44;
        int timeAt = macAt > 0 && signature.charAt(macAt) == '-' ? signature.lastIndexOf('-', macAt - 1) : -1;
        if (timeAt <= 0) {
            throw new GridSecurityException("Malformed signature"); //No I18N
        }
        String data = signature.substring(0, macAt);
        if (!macEquals(hmac(data), signature.substring(macAt + 1))) {
            throw new GridSecurityException("Signature does not match"); //No I18N
        }
        try {
            if (!inDate(Long.parseLong(signature.substring(timeAt + 1, macAt)))) {
                throw new GridSecurityException("Signature out of date"); //No I18N
            }
        } catch (NumberFormatException e) {
            throw new GridSecurityException("Malformed signature time"); //No I18N
        }
        return signature.substring(0, timeAt);
    }

    /**
     * Checks the signature that the request carries in its ZS-SystemAuthorization header
     * ("SystemAuth <signature>") or its iscsignature parameter, and gives the signing service.
     */
    public static String verifySignature(HttpServletRequest request) throws GridSecurityException {
        String header = request.getHeader("ZS-SystemAuthorization"); //No I18N
        String signature = header != null && header.startsWith("SystemAuth ") ? header.substring("SystemAuth ".length()).trim() : request.getParameter("iscsignature"); //No I18N
        return verifySignature(signature);
    }

    /**
     * The service that signed the request, or null when the request carries no valid signature.
     */
    public static String getServiceNameFromISCSignature(HttpServletRequest request) {
        if (request == null) {
            return null;
        }
        try {
            return verifySignature(request);
        } catch (GridSecurityException e) {
            return null;
        }
    }

    private static String hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256"); //No I18N
            mac.init(new SecretKeySpec(ISC_KEY, "HmacSHA256")); //No I18N
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean macEquals(String expected, String given) {
        return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), given.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean inDate(long time) {
        return Math.abs(System.currentTimeMillis() - time) <= SIGNATURE_VALIDITY_MS;
    }

    /**
     * The name of the parameter that carries the CSRF token: the csrf.param.name property, else
     * "iamcsrcoo".
     */
    public static String getCSRFParamName(HttpServletRequest request) {
        return System.getProperty("csrf.param.name", "iamcsrcoo"); //No I18N
    }

    /**
     * The name of the cookie that holds the CSRF token: the csrf.cookie.name property, else
     * "iamcsr".
     */
    public static String getCSRFCookieName(HttpServletRequest request) {
        return System.getProperty("csrf.cookie.name", "iamcsr"); //No I18N
    }

    /**
     * The CSRF token of the request's cookie, or null when it has none.
     */
    public static String getCSRFCookie(HttpServletRequest request) {
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            String name = getCSRFCookieName(request);
            for (Cookie cookie : cookies) {
                if (name.equals(cookie.getName())) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }

    public static String getCSPNonce(HttpServletRequest request) {
        return SecurityRequestWrapper.getInstance(request).getCSPNonce();
    }

    static void setCurrentRequest(HttpServletRequest request) {
        if (request == null) {
            CURRENT_REQUEST.remove();
        } else {
            CURRENT_REQUEST.set(request);
        }
    }

    /**
     * The request this thread serves, as the last SecurityRequestWrapper made on it holds it.
     */
    public static HttpServletRequest getCurrentRequest() {
        return CURRENT_REQUEST.get();
    }

    /**
     * The name of the current request's web application: its context path without the leading
     * '/', "ROOT" for the root context, null without a request.
     */
    public static String getCurrentWebApp() {
        HttpServletRequest request = getCurrentRequest();
        if (request == null) {
            return null;
        }
        String context = request.getContextPath();
        return context == null || context.isEmpty() ? "ROOT" : context.substring(1); //No I18N
    }

    /**
     * The request's URI within its web application, with repeated '/' collapsed.
     */
    public static String getRequestURI(HttpServletRequest request) {
        String uri = request.getRequestURI();
        String context = request.getContextPath();
        if (context != null && !context.isEmpty() && uri.startsWith(context)) {
            uri = uri.substring(context.length());
        }
        return uri.replaceAll("/{2,}", "/"); //No I18N
    }

    public static boolean detectXSS(String value) {
        return value != null && XSS_PATTERN.matcher(value).find();
    }

    public static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
        Properties features = new Properties();
        features.put("http://apache.org/xml/features/disallow-doctype-decl", true); //No I18N
        return getDocumentBuilder(false, false, features);
    }

    /**
     * A document builder with external entities off and the given parser features (name to
     * Boolean or "true"/"false") set.
     */
    public static DocumentBuilder getDocumentBuilder(boolean validating, boolean expandEntityReferences, Properties features) throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setValidating(validating);
        factory.setExpandEntityReferences(expandEntityReferences);
        factory.setXIncludeAware(false);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //No I18N
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //No I18N
        if (features != null) {
            for (Map.Entry<Object, Object> feature : features.entrySet()) {
                boolean on = Boolean.parseBoolean(String.valueOf(feature.getValue()));
                if ("http://xml.org/sax/features/namespaces".equals(feature.getKey())) { //No I18N
                    factory.setNamespaceAware(on);
                } else {
                    factory.setFeature(feature.getKey().toString(), on);
                }
            }
        }
        return factory.newDocumentBuilder();
    }

    public static KeyFactory getKeyFactory() throws GeneralSecurityException {
        return KeyFactory.getInstance("RSA"); //No I18N
    }

    public static String BASE16_ENCODE(byte[] bytes) {
        StringBuilder out = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            out.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return out.toString();
    }

    public static byte[] BASE16_DECODE(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd number of hex digits"); //No I18N
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex digit in " + hex); //No I18N
            }
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }

    /**
     * URL-encodes the value in UTF-8.
     */
    public static String encode(String value) {
        return value == null ? null : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    public static String getFileAsString(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
