/*
 * Stand-in for the security filter library's JSONTemplateRule (com.adventnet.iam.security), which
 * no registry serves: a named <jsontemplate> of the security configuration, whose <key> elements
 * are the rules of the JSON object's keys.
 */
package com.adventnet.iam.security;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JSONTemplateRule {

    private static final Map<String, JSONTemplateRule> TEMPLATES = new ConcurrentHashMap<>();

    private final Map<String, ParameterRule> keyRules = new LinkedHashMap<>();

    private JSONTemplateRule(Element el) {
        NodeList keys = el.getElementsByTagName("key"); //No I18N
        for (int i = 0; i < keys.getLength(); i++) {
            ParameterRule rule = new ParameterRule((Element) keys.item(i));
            keyRules.put(rule.getParamName(), rule);
        }
    }

    static void addTemplate(Element el) {
        TEMPLATES.put(el.getAttribute("name"), new JSONTemplateRule(el)); //No I18N
    }

    /**
     * The template of that name.
     *
     * @throws IllegalArgumentException when no template has the name
     */
    public static JSONTemplateRule getKeyRule(String name) {
        JSONTemplateRule template = TEMPLATES.get(name);
        if (template == null) {
            throw new IllegalArgumentException("No JSON template named " + name); //No I18N
        }
        return template;
    }

    /**
     * The rules of the template's keys, by key name.
     */
    public Map<String, ParameterRule> getKeyValueRule() {
        return Collections.unmodifiableMap(keyRules);
    }
}
