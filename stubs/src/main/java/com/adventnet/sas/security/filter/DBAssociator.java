/*
 * Stand-in for the application-server framework's DBAssociator (com.adventnet.sas.security.filter),
 * which no registry serves: it keeps, for the thread that serves a request, the URL of that
 * request, so that what the thread does in the database can be told apart by request.
 */
package com.adventnet.sas.security.filter;

import javax.servlet.http.HttpServletRequest;

public class DBAssociator {

    private static final ThreadLocal<String> REQUEST_URL = new ThreadLocal<String>();

    /**
     * The URL of the request that the current thread serves, without its query string.
     */
    public static void setRequestURL(HttpServletRequest request) {
        REQUEST_URL.set(request.getRequestURI());
    }
}
