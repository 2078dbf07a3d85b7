/*
 * Stand-in for the security filter library's Authenticator (com.adventnet.iam.security), which no
 * registry serves: what the web application gives the filter to check who a request comes from;
 * here, the public key that another service signs its internal calls with.
 */
package com.adventnet.iam.security;

public interface Authenticator {

    /**
     * The service's public key (X.509, hex), or null when none is configured.
     */
    String getServicePublicKey(String serviceName);
}
