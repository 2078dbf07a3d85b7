package com.zoho.cache.cg;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sas.ds.SASThreadLocal;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.Assume;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/**
 * Invalidating a cache segment moves the user's version of it on in the grid's Redis (the server
 * on 127.0.0.1:6379 that .ci/run starts), through RedisWrapper and the connection pool handler.
 */
public class CGCacheTest {

    @Test
    public void invalidateMovesTheUsersSegmentVersionOnInRedis() throws Exception {
        try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
            jedis.ping();
        } catch (Exception e) {
            // assumeNoException reports the test as skipped, not failed.
            Assume.assumeNoException("no Redis server", e);
        }
        try (Connection c = RelationalAPI.newConnection(); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE IF NOT EXISTS GridConfiguration (NAME VARCHAR(255) PRIMARY KEY, VALUE VARCHAR(4000))");
            // MERGE with KEY updates existing names, so a second run on the same database does not
            // break the primary key.
            s.execute("MERGE INTO GridConfiguration KEY (NAME) VALUES ('redis-server-ip', '127.0.0.1'), ('redis-server-port', '6379')");
        }
        String segment = "segment" + System.nanoTime();
        // The key asserted below is prefixed with this id.
        SASThreadLocal.setThreadLocalForSQId(42L);
        CGCache.getInstance(segment).invalidate();
        CGCache.getInstance(segment).invalidate();
        try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
            assertEquals("2", jedis.get("42_" + segment));
            jedis.del("42_" + segment);
        }
    }
}
