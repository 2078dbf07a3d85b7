/*
 * Stand-in for the Redis instrumentation's WrappedJedis (com.zoho.redis.instrument), which no
 * registry serves: a Jedis taken from a pool (of the given cluster IP), tagged with the pool's name. Commands
 * run on the pooled connection; close hands the pooled Jedis back.
 */
package com.zoho.redis.instrument;

import redis.clients.jedis.Jedis;

public class WrappedJedis extends Jedis {

    private final Jedis jedis;
    private final String poolName;

    public WrappedJedis(Jedis jedis, String ip, String poolName) {
        super(jedis.getConnection());
        this.jedis = jedis;
        this.poolName = poolName;
    }

    public String getPoolName() {
        return poolName;
    }

    /**
     * Selects on the pooled Jedis, so the pool knows which database its connection is on.
     */
    @Override
    public String select(int index) {
        return jedis.select(index);
    }

    @Override
    public int getDB() {
        return jedis.getDB();
    }

    @Override
    public void close() {
        jedis.close();
    }
}
