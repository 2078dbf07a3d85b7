/*
 * Stand-in for the log client's LogClientThreadLocal, which no registry serves. Written from its
 * callers: the id of the request the current thread serves, made when first asked for, and the
 * custom fields added to the log lines of the thread.
 */
package com.zoho.logs.logclient;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LogClientThreadLocal {

    private static final ThreadLocal<String> REQUEST_ID = ThreadLocal.withInitial(() -> UUID.randomUUID().toString());

    public static String getRequestID() {
        return REQUEST_ID.get();
    }

    private static final ThreadLocal<Map<String, Map<String, String>>> CUSTOM_FIELDS = ThreadLocal.withInitial(HashMap::new);

    /**
     * A field added to the log lines of the current thread, under its category.
     */
    public static void addCustomField(String category, String name, String value) {
        CUSTOM_FIELDS.get().computeIfAbsent(category, k -> new HashMap<>()).put(name, value);
    }

    public static void removeCustomFields(String category, String[] names) {
        Map<String, String> fields = CUSTOM_FIELDS.get().get(category);
        if (fields != null) {
            for (String name : names) {
                fields.remove(name);
            }
        }
    }
}
