/*
 * Stand-in for the application server's load-balancer health-check metrics
 * (com.zoho.sas.appserver), which no registry serves: when the server started, when a load
 * balancer last checked it, and how many checks came from each address.
 */
package com.zoho.sas.appserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LbHealthCheck {

    private volatile long serverStartupTime;
    private volatile long lbCheckTime;
    private final Map<String, Long> lbCheckCounter = new ConcurrentHashMap<String, Long>();

    public void setServerStartupTime(long time) {
        serverStartupTime = time;
    }

    public void setLbCheckTime(long time) {
        lbCheckTime = time;
    }

    /**
     * Counts one more check from the address.
     */
    public void setLbCheckCounter(String remoteAddress) {
        lbCheckCounter.merge(String.valueOf(remoteAddress), 1L, Long::sum);
    }

    @Override
    public String toString() {
        return "startup=" + serverStartupTime + ", lastCheck=" + lbCheckTime + ", checks=" + lbCheckCounter; //No I18N
    }
}
