/*
 * Stand-in for the security filter library's DbCacheRollingAccessInfo (com.adventnet.iam.security),
 * which no registry serves: takes the cache configuration under which the HIP (captcha) locks of
 * rolling-window throttles are kept. This stand-in keeps those locks in AccessInfo, in this JVM,
 * so the configuration is only recorded.
 */
package com.adventnet.iam.security;

import com.zoho.security.cache.CacheConfiguration;

public class DbCacheRollingAccessInfo {

    private static volatile CacheConfiguration hipConfiguration;

    public static void setRedisCacheConfigurationOfHip(CacheConfiguration configuration) {
        hipConfiguration = configuration;
    }
}
