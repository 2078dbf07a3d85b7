/*
 * Stand-in for the security filter library's ParameterRule (com.adventnet.iam.security), which no
 * registry serves: one <param> (or <inputstream>, or a JSON template's <key>) element of the
 * security configuration, read from its attributes name, type, template, encrypted and secret.
 */
package com.adventnet.iam.security;

import org.w3c.dom.Element;

public class ParameterRule {

    private final String paramName;
    private final String dataType;
    private final String jsonTemplate;
    private final boolean encrypted;
    private final boolean secret;

    ParameterRule(Element el) {
        this.paramName = el.getAttribute("name"); //No I18N
        this.dataType = el.hasAttribute("type") ? el.getAttribute("type") : "String"; //No I18N
        this.jsonTemplate = el.hasAttribute("template") ? el.getAttribute("template") : null; //No I18N
        this.encrypted = Boolean.parseBoolean(el.getAttribute("encrypted")); //No I18N
        this.secret = Boolean.parseBoolean(el.getAttribute("secret")); //No I18N
    }

    public String getParamName() {
        return paramName;
    }

    /**
     * The declared type: "String" unless the element says otherwise (e.g. "JSONObject",
     * "JSONArray").
     */
    public String getDataType() {
        return dataType;
    }

    /**
     * The name of the JSON template that the value follows, or null.
     */
    public String getJSONTemplate() {
        return jsonTemplate;
    }

    public boolean isEncryptedParam() {
        return encrypted;
    }

    /**
     * True for a value that must never be logged.
     */
    public boolean isSecret() {
        return secret;
    }
}
