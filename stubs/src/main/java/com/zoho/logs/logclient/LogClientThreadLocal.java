/*
 * Stand-in for the log client's LogClientThreadLocal, which no registry serves. Written from its
 * callers: the id of the request the current thread serves, made when first asked for.
 */
package com.zoho.logs.logclient;

import java.util.UUID;

public class LogClientThreadLocal {

    private static final ThreadLocal<String> REQUEST_ID = ThreadLocal.withInitial(() -> UUID.randomUUID().toString());

    public static String getRequestID() {
        return REQUEST_ID.get();
    }
}
