/*
 * Stand-in for the cache connection-pool library's pool settings (com.zoho.zcp), which no registry
 * serves: the limits, timeouts, database, client name, port and privilege of one Redis pool.
 */
package com.zoho.zcp.cache.cp.v100;

import com.zoho.zcp.cache.cp.v100.auth.CachePrivilege;

public class RedisPoolConfig {

    final int maxIdleConn;
    final int maxActiveConn;
    final int maxWaitMillis;
    final int readTimeoutMillis;
    final int connectionTimeoutMillis;
    final int dbName;
    final String clientName;
    final int redisPort;
    final CachePrivilege cachePrivilege;

    private RedisPoolConfig(Builder b) {
        maxIdleConn = b.maxIdleConn;
        maxActiveConn = b.maxActiveConn;
        maxWaitMillis = b.maxWaitMillis;
        readTimeoutMillis = b.readTimeoutMillis;
        connectionTimeoutMillis = b.connectionTimeoutMillis;
        dbName = b.dbName;
        clientName = b.clientName;
        redisPort = b.redisPort;
        cachePrivilege = b.cachePrivilege;
    }

    public static class Builder {
        private int maxIdleConn = 8;
        private int maxActiveConn = 8;
        private int maxWaitMillis = -1;
        private int readTimeoutMillis = 2000;
        private int connectionTimeoutMillis = 2000;
        private int dbName;
        private String clientName;
        private int redisPort = 6379;
        private CachePrivilege cachePrivilege = CachePrivilege.AGENT_READ_ONLY;

        public Builder setMaxIdleConn(int value) {
            maxIdleConn = value;
            return this;
        }

        public Builder setMaxActiveConn(int value) {
            maxActiveConn = value;
            return this;
        }

        public Builder setMaxWaitMillis(int value) {
            maxWaitMillis = value;
            return this;
        }

        public Builder setReadTimeoutMillis(int value) {
            readTimeoutMillis = value;
            return this;
        }

        public Builder setConnectionTimeoutMillis(int value) {
            connectionTimeoutMillis = value;
            return this;
        }

        public Builder setDbName(int value) {
            dbName = value;
            return this;
        }

        public Builder setClientName(String value) {
            clientName = value;
            return this;
        }

        public Builder setRedisPort(int value) {
            redisPort = value;
            return this;
        }

        public Builder setCachePrivilege(CachePrivilege value) {
            cachePrivilege = value;
            return this;
        }

        public RedisPoolConfig build() {
            return new RedisPoolConfig(this);
        }
    }
}
