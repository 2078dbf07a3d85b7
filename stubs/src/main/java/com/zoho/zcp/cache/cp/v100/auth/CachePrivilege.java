/*
 * Stand-in for the cache connection-pool library's privileges (com.zoho.zcp), which no registry
 * serves: what a Redis credential is allowed to do.
 */
package com.zoho.zcp.cache.cp.v100.auth;

public enum CachePrivilege {
    AGENT_READ_ONLY
}
