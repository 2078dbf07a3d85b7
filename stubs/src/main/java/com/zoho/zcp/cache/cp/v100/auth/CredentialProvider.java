/*
 * Stand-in for the cache connection-pool library's credential source (com.zoho.zcp), which no
 * registry serves: gives the current credential of each privilege, asked again when Redis refuses
 * the one in use.
 */
package com.zoho.zcp.cache.cp.v100.auth;

import java.util.Map;

public interface CredentialProvider {

    Map<CachePrivilege, Credential> getCredentials() throws Exception;
}
