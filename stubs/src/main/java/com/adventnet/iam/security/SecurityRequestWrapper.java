/*
 * Stand-in for the security filter library's request wrapper (com.adventnet.iam.security), which
 * no registry serves: the filtered request that the program's handlers receive.
 */
package com.adventnet.iam.security;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.Part;

import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;

public class SecurityRequestWrapper extends HttpServletRequestWrapper {

    private static final Logger LOGGER = Logger.getLogger(SecurityRequestWrapper.class.getName());

    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    private String remoteUser;
    private String streamContent;
    private String cspNonce;
    private List<UploadedFileItem> multipartFiles;

    public SecurityRequestWrapper(HttpServletRequest request) {
        super(request);
        request.setAttribute(SecurityRequestWrapper.class.getName(), this);
        SecurityUtil.setCurrentRequest(this);
    }

    /**
     * The wrapper of the request: the request itself or one it wraps when that is a wrapper, else
     * the wrapper made for it before, else a new one.
     */
    public static SecurityRequestWrapper getInstance(HttpServletRequest request) {
        ServletRequest current = request;
        while (current != null) {
            if (current instanceof SecurityRequestWrapper) {
                return (SecurityRequestWrapper) current;
            }
            current = current instanceof ServletRequestWrapper ? ((ServletRequestWrapper) current).getRequest() : null;
        }
        Object made = request.getAttribute(SecurityRequestWrapper.class.getName());
        return made instanceof SecurityRequestWrapper ? (SecurityRequestWrapper) made : new SecurityRequestWrapper(request);
    }

    /**
     * The nonce that the request's Content-Security-Policy allows inline scripts by: 16 random
     * bytes, Base64, made once a request.
     */
    public synchronized String getCSPNonce() {
        if (cspNonce == null) {
            byte[] bytes = new byte[16];
            NONCE_RANDOM.nextBytes(bytes);
            cspNonce = Base64.getEncoder().encodeToString(bytes);
        }
        return cspNonce;
    }

    /**
     * The user that the request acts for from now on, as getRemoteUser gives it.
     */
    public void addRemoteUser(String user) {
        remoteUser = user;
    }

    @Override
    public String getRemoteUser() {
        return remoteUser != null ? remoteUser : super.getRemoteUser();
    }

    /**
     * Whether the request's user holds the role: one of the user's IAM roles of this server's
     * service, by its name (as the program names them, e.g. "IAMSupportAdmin"), or a role of the
     * container's realm.
     */
    @Override
    public boolean isUserInRole(String role) {
        try {
            if (Util.isUserinIAMRole(IAMUtil.getCurrentUser(), new String[] {role})) {
                return true;
            }
        } catch (IAMException e) {
            LOGGER.log(Level.WARNING, "The IAM roles of the user can't be read", e); //No I18N
        }
        return super.isUserInRole(role);
    }

    /**
     * The request body, read once.
     */
    public synchronized String getFilteredStreamContent() {
        if (streamContent == null) {
            try {
                streamContent = new String(getRequest().getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return streamContent;
    }

    /**
     * The files of a multipart/form-data request, each saved to a temporary file that is deleted
     * when the JVM exits; an empty list for any other request. The list is also kept in the
     * request attribute "MULTIPART_FORM_REQUEST".
     */
    public synchronized List<UploadedFileItem> getMultipartFiles() {
        if (multipartFiles == null) {
            multipartFiles = new ArrayList<>();
            String contentType = getContentType();
            if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) { //No I18N
                try {
                    for (Part part : getParts()) {
                        if (part.getSubmittedFileName() == null) {
                            continue;
                        }
                        File file = File.createTempFile("upload", ".tmp"); //No I18N
                        file.deleteOnExit();
                        try (InputStream in = part.getInputStream()) {
                            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        }
                        multipartFiles.add(new UploadedFileItem(part.getName(), part.getSubmittedFileName(), file));
                    }
                } catch (IOException | ServletException e) {
                    throw new IllegalStateException("The multipart request can't be read", e); //No I18N
                }
            }
            setAttribute("MULTIPART_FORM_REQUEST", multipartFiles); //No I18N
        }
        return multipartFiles;
    }

    /**
     * The URL rule that matched the request, as the filter keeps it in the "urlrule" attribute;
     * null when none did.
     */
    public ActionRule getURLActionRule() {
        Object rule = getAttribute("urlrule"); //No I18N
        return rule instanceof ActionRule ? (ActionRule) rule : null;
    }

    /**
     * The parameter read as a JSON object, or null when it is missing.
     */
    public JSONObject getJSONObjectParameter(String name) {
        String value = getParameter(name);
        return value == null ? null : new JSONObject(value);
    }

    /**
     * The parameter as a number, or -1 when it is missing.
     */
    public long getLongParameter(String name) {
        String value = getParameter(name);
        return value == null || value.trim().isEmpty() ? -1 : Long.parseLong(value.trim());
    }

    /**
     * The request body read as JSON: a JSONObject or a JSONArray; null for an empty body.
     */
    public Object getFilteredStreamObject() {
        String body = getFilteredStreamContent().trim();
        if (body.isEmpty()) {
            return null;
        }
        return body.startsWith("[") ? new JSONArray(body) : new JSONObject(body); //No I18N
    }

    /**
     * True once DoSController has counted this request.
     */
    public boolean isThrottled() {
        return Boolean.TRUE.equals(getAttribute(DoSController.class.getName()));
    }

    /**
     * The parameter decrypted by the web application's PayloadEncryptionKeyManager; the value as
     * sent when none is configured.
     */
    public String getDecryptedParameter(String name) {
        return decrypt(getParameter(name));
    }

    /**
     * The request body as getFilteredStreamObject reads it, with encrypted values decrypted: the
     * whole body when the rule's input stream is encrypted, else each key of the input stream's
     * JSON template that is marked encrypted.
     */
    public Object getDecryptedAndFilteredStreamObject() {
        ActionRule rule = getURLActionRule();
        ParameterRule streamRule = rule != null ? rule.getInputStreamRule() : null;
        if (streamRule != null && streamRule.isEncryptedParam()) {
            String body = decrypt(getFilteredStreamContent().trim());
            return body == null || body.isEmpty() ? null : body.startsWith("[") ? new JSONArray(body) : new JSONObject(body); //No I18N
        }
        Object stream = getFilteredStreamObject();
        if (streamRule != null && streamRule.getJSONTemplate() != null) {
            decryptKeys(stream, JSONTemplateRule.getKeyRule(streamRule.getJSONTemplate()));
        }
        return stream;
    }

    private void decryptKeys(Object stream, JSONTemplateRule template) {
        if (stream instanceof JSONArray) {
            for (Object item : (JSONArray) stream) {
                decryptKeys(item, template);
            }
        } else if (stream instanceof JSONObject) {
            JSONObject object = (JSONObject) stream;
            for (ParameterRule keyRule : template.getKeyValueRule().values()) {
                if (keyRule.isEncryptedParam() && object.opt(keyRule.getParamName()) instanceof String) {
                    object.put(keyRule.getParamName(), decrypt(object.getString(keyRule.getParamName())));
                }
            }
        }
    }

    private String decrypt(String value) {
        PayloadEncryptionKeyManager manager = SecurityFilterProperties.getInstance(this).getPayloadEncryptionKeyManager();
        if (value == null || manager == null) {
            return value;
        }
        try {
            return manager.decrypt(this, getURLActionRule(), null, value);
        } catch (Exception e) {
            IAMSecurityException refused = new IAMSecurityException("PAYLOAD_DECRYPTION_FAILED", getRequestURI(), getRemoteAddr(), getHeader("Referer")); //No I18N
            refused.initCause(e);
            throw refused;
        }
    }
}
