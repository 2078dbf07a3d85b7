/*
 * Stand-in for the security library's CacheConfiguration (com.zoho.security), which no registry
 * serves: a named Redis node that holds the service-wide throttle counts, with the part of the key
 * hashes (Range) that it serves.
 */
package com.zoho.security.cache;

import com.zoho.security.api.Range;

public class CacheConfiguration {

    private final String name;
    private final String host;
    private final int port;
    private int db;
    private int maxIdle;
    private int readTimeoutInMilliSeconds;
    private Range<?> range;

    public CacheConfiguration(String name, String host, int port) {
        this.name = name;
        this.host = host;
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public void setDb(int db) {
        this.db = db;
    }

    public void setMaxIdle(int maxIdle) {
        this.maxIdle = maxIdle;
    }

    public void setReadTimeoutInMilliSeconds(int readTimeoutInMilliSeconds) {
        this.readTimeoutInMilliSeconds = readTimeoutInMilliSeconds;
    }

    /**
     * The range of key hashes served, with bounds given as numbers or as their text.
     */
    public void setRange(Range<?> range) {
        this.range = range;
    }

    /**
     * True when the key hash falls in this node's range; a node without a range takes every hash.
     */
    public boolean isInRange(long hash) {
        return range == null || (toLong(range.getStart()) <= hash && hash <= toLong(range.getEnd()));
    }

    private static long toLong(Object bound) {
        return bound instanceof Number ? ((Number) bound).longValue() : Long.parseLong(bound.toString().trim());
    }

    @Override
    public String toString() {
        return name + "@" + host + ":" + port + "/" + db + " maxIdle=" + maxIdle + " readTimeout=" + readTimeoutInMilliSeconds; //No I18N
    }
}
