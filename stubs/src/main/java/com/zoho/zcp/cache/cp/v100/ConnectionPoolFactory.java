/*
 * Stand-in for the cache connection-pool library's factory (com.zoho.zcp), which no registry
 * serves: one ConnectionPoolHandler a service.
 */
package com.zoho.zcp.cache.cp.v100;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectionPoolFactory {

    private static final Map<String, ConnectionPoolHandler> HANDLERS = new ConcurrentHashMap<>();

    public static ConnectionPoolHandler getInstance(String service) {
        return HANDLERS.computeIfAbsent(service, s -> new ConnectionPoolHandler());
    }
}
