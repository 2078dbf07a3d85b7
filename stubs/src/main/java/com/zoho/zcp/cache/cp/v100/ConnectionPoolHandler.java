/*
 * Stand-in for the cache connection-pool library's pool handler (com.zoho.zcp), which no registry
 * serves. It keeps one Jedis pool (the relocated Jedis 4.4.8) a Redis node name, logged in with
 * the credential of the pool's privilege; when Redis refuses that credential, it asks the
 * credential provider for a fresh one and builds the pool again.
 */
package com.zoho.zcp.cache.cp.v100;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.zoho.jedis.v448.Jedis;
import com.zoho.jedis.v448.JedisPool;
import com.zoho.jedis.v448.JedisPoolConfig;
import com.zoho.jedis.v448.exceptions.JedisAccessControlException;
import com.zoho.zcp.cache.cp.v100.auth.CacheCredential;
import com.zoho.zcp.cache.cp.v100.auth.Credential;

public class ConnectionPoolHandler {

    private static final Logger LOGGER = Logger.getLogger(ConnectionPoolHandler.class.getName());

    private static final class Pool {
        private final String host;
        private final RedisPoolConfig config;
        private volatile JedisPool jedisPool;

        private Pool(String host, RedisPoolConfig config) {
            this.host = host;
            this.config = config;
        }
    }

    private final Map<String, Pool> pools = new ConcurrentHashMap<>();
    private volatile CacheCredential cacheCredential;

    ConnectionPoolHandler() {
    }

    public void initCacheCredential(CacheCredential credential) {
        this.cacheCredential = credential;
    }

    public void initializeJedisPool(String name, String host, RedisPoolConfig config) {
        Pool pool = new Pool(host, config);
        pool.jedisPool = newJedisPool(pool, currentCredential());
        Pool old = pools.put(name, pool);
        if (old != null) {
            old.jedisPool.close();
        }
    }

    /**
     * A connection of the named pool; a refused credential is replaced once by the provider's.
     */
    public Jedis getRedisConnection(String name) throws Exception {
        Pool pool = pools.get(name);
        if (pool == null) {
            throw new IllegalStateException("No Redis pool named " + name); //No I18N
        }
        try {
            return pool.jedisPool.getResource();
        } catch (JedisAccessControlException e) {
            Credential fresh = freshCredential(pool);
            if (fresh == null) {
                throw e;
            }
            LOGGER.log(Level.INFO, "Redis refused the credential of pool {0}; using a fresh one", name); //No I18N
            JedisPool stale = pool.jedisPool;
            pool.jedisPool = newJedisPool(pool, fresh);
            stale.close();
            return pool.jedisPool.getResource();
        }
    }

    private Credential currentCredential() {
        return cacheCredential != null ? cacheCredential.getReadOnlyCredential() : null;
    }

    private Credential freshCredential(Pool pool) throws Exception {
        if (cacheCredential == null || cacheCredential.getCredentialProvider() == null) {
            return null;
        }
        Map<?, Credential> credentials = cacheCredential.getCredentialProvider().getCredentials();
        return credentials != null ? credentials.get(pool.config.cachePrivilege) : null;
    }

    private static JedisPool newJedisPool(Pool pool, Credential credential) {
        RedisPoolConfig c = pool.config;
        JedisPoolConfig poolConfig = new JedisPoolConfig();
        poolConfig.setMaxTotal(c.maxActiveConn);
        poolConfig.setMaxIdle(c.maxIdleConn);
        poolConfig.setMaxWait(Duration.ofMillis(c.maxWaitMillis));
        String user = credential != null ? credential.getUser() : null;
        String password = credential != null ? credential.getPassword() : null;
        return new JedisPool(poolConfig, pool.host, c.redisPort, c.connectionTimeoutMillis, c.readTimeoutMillis, user, password, c.dbName, c.clientName);
    }
}
