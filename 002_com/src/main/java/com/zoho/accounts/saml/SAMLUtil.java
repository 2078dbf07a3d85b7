/*
 * Evaluates a caller-supplied FreeMarker expression against a user's attribute map and returns the
 * printed result as a SAML name identifier. The expression is wrapped in one interpolation, with
 * the user map as "user" and the string helpers from getStringMap as "String". Every failure is
 * logged and rethrown as an IAMException: parse, model and reference errors get code SAML114 and
 * anything else gets Z101.
 */
package com.zoho.accounts.saml;

import com.adventnet.iam.IAMException;

import freemarker.cache.StringTemplateLoader;
import freemarker.core.InvalidReferenceException;
import freemarker.core.ParseException;
import freemarker.core.TemplateClassResolver;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateModelException;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SAMLUtil {

    public static final Logger LOGGER = Logger.getLogger(SAMLUtil.class.getName());


    /**
     * Arrays.asList gives a fixed-size list, so add or remove on it throws
     * UnsupportedOperationException.
     */
    public static final List<String> SAML_RESPONSE_FIELDS = Arrays.asList("saml_login_url","saml_logout_url","login_binding","logout_binding","saml_service", "name_identifier", "is_signature_enabled", "jit_attributes", "is_saml_logout_enabled", "is_saml_enabled");

    public static String validateSamlNameIdRegex(String expRegex, Map<String,String> userMap) throws IAMException {

        try {
            Configuration config = new Configuration(Configuration.DEFAULT_INCOMPATIBLE_IMPROVEMENTS);
            config.setLocalizedLookup(false);
            // FreeMarker does not log template errors itself, so the catch block below is the only
            // place they are logged.
            config.setLogTemplateExceptions(false);
            StringTemplateLoader templateLoader = new StringTemplateLoader();
            // The expression becomes the body of a single interpolation. For expRegex user.email
            // the template is ${user.email}, which prints the userMap value under key email.
            templateLoader.putTemplate("saml_nameid", "${" + expRegex + "}");
            config.setTemplateLoader(templateLoader);

            // With this resolver the ?new built-in cannot instantiate any Java class from inside
            // the expression.
            config.setNewBuiltinClassResolver(TemplateClassResolver.ALLOWS_NOTHING_RESOLVER);
            // The c format prints numbers as plain computer literals, so 1234567 comes out as
            // 1234567 rather than a grouped 1,234,567.
            config.setNumberFormat("c");
            Template template = config.getTemplate("saml_nameid");
            Map<String, Object> rootMap = new HashMap<>();

            rootMap.put("String", getStringMap());
            rootMap.put("user", userMap);

            StringWriter stringWriter = new StringWriter();
            template.process(rootMap, stringWriter);
            return stringWriter.toString();

        } catch (Exception e){

            LOGGER.log(Level.INFO, "Expression Regex : {0}", new Object[]{expRegex});
            LOGGER.log(Level.SEVERE, "Error Occured ", e);
            // Only model errors pass FreeMarker's own message on to the caller; parse errors get a
            // fixed text instead.
            if (e instanceof TemplateModelException) {

                TemplateModelException ex = (TemplateModelException) e;
                throw new IAMException(IAMException.IAMErrorCode.SAML114, ex.getMessageWithoutStackTop());

            } else if (e instanceof ParseException) {

                throw new IAMException(IAMException.IAMErrorCode.SAML114, "Syntax error couldn't parse the expression");

            } else if (e instanceof InvalidReferenceException) {

                InvalidReferenceException ex = (InvalidReferenceException) e;
                String expMessage = ex.getMessageWithoutStackTop();
                // Keeps the text between the first ==> and the next [in, and the line below trims
                // it. For a message ending ==> user.mail [in template the caller sees Syntax error
                // near user.mail.
                String message = expMessage.split("==>")[1].split("\\[in")[0];
                throw new IAMException(IAMException.IAMErrorCode.SAML114, "Syntax error near " + message.trim());

            } else {
                throw new IAMException(IAMException.IAMErrorCode.Z101, e.getMessage());
            }

        }

    }

    /**
     * A new map and new helper objects are built on every evaluation, so no helper state is shared
     * between calls.
     */
    private static Map<String, Object> getStringMap() {
        Map<String, Object> stringMap = new HashMap<>();
        stringMap.put("append", new FreeMarkerStringExp.StringAppend());
        stringMap.put("join", new FreeMarkerStringExp.StringJoin());
        stringMap.put("substring", new FreeMarkerStringExp.SubString());
        stringMap.put("toUpperCase", new FreeMarkerStringExp.StringUpperCase());
        stringMap.put("toLowerCase", new FreeMarkerStringExp.StringLowerCase());
        stringMap.put("replace", new FreeMarkerStringExp.StringReplace());
        return stringMap;
    }
    
}
