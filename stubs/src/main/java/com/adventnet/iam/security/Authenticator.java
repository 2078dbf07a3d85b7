/*
 * Stand-in for the security filter library's Authenticator (com.adventnet.iam.security), which no
 * registry serves: what the web application gives the filter (named by the security configuration)
 * to check who a request comes from. SecurityFilter asks it for the user of each request before the
 * chain runs, and has it forget the request's credentials after; the program also asks it for the
 * public key that another service signs its internal calls with.
 */
package com.adventnet.iam.security;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface Authenticator {

    /**
     * The service's public key (X.509, hex), or null when none is configured.
     */
    String getServicePublicKey(String serviceName);

    /**
     * Finds who the request comes from by the credentials it carries and makes that its user for
     * the rest of the request; true when it found a user.
     */
    boolean authenticate(HttpServletRequest request, HttpServletResponse response);

    /**
     * Forgets what authenticate kept for the request on this thread.
     */
    void clearCredentials();
}
