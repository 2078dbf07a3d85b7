/*
 * Stand-in for the cache connection-pool library's credential (com.zoho.zcp), which no registry
 * serves: a Redis ACL user and its password.
 */
package com.zoho.zcp.cache.cp.v100.auth;

public class Credential {

    private final String user;
    private final String password;

    public Credential(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
