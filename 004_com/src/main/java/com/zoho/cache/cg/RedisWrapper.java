/*
 * Keeps coarse-grained cache version counters in Redis through one named connection pool.
 * initialize reads the server and port from provisioning configuration and refuses to start when
 * either is "default". Otherwise it sets up the pool that every counter method borrows from. Each
 * counter method takes a connection, runs one Redis command on the key string, records the outcome
 * in the shared metrics and hands the connection back in a finally block. Read and add failures
 * turn into null, while update failures are rethrown to the caller.
 */
package com.zoho.cache.cg;

import com.adventnet.sas.provisioning.Configuration;
import com.zoho.metrics.Metrics;

import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.util.SafeEncoder;

public class RedisWrapper extends CGCacheWrapper{
	/**
	 * The same name goes to the pool handler in initialize, in every borrow and return, and in
	 * getJedisPool, so they all address one pool.
	 */
	public static String poolName = "sascgcache";
	private static final Logger LOGGER = Logger.getLogger(RedisWrapper.class.getName());
	/**
	 * Each counter operation has one success counter and one failure counter; flushAll is not
	 * counted.
	 */
	enum RedisStats{
		get,
		update,
		add,
		failed_get,
		failed_update,
		failed_add
	}
	static Metrics<RedisStats> metrics = new Metrics<RedisStats>(RedisStats.class);
	@Override
	void initialize() throws Exception {
		String server = Configuration.get("redis-server-ip");
		String port = Configuration.get("redis-server-port");
		// The literal "default" in either value means Redis is not configured, so callers get
		// CacheDBNotConfiguredException and no pool is created.
		if ("default".equals(server) || "default".equals(port)) {
			LOGGER.log(Level.INFO, "Redis server details are not configured. So Redis has been disabled. Server :"+server+",Port :"+port);
			throw new CacheDBNotConfiguredException("Redis server details are not configured");
		}
		CacheLogger.info(LOGGER, "initialize called for server:" + server + " port:" + port);
		CacheLogger.info(LOGGER, "Going to initialize jedis pool.");
		// Each of the three timeouts falls back to 200 when its property is absent.
		int readTimeOut = com.zoho.conf.Configuration.getInteger(RedisWrapper.class.getName() + ".readtimeout", 200);
		int connectTimeOut = com.zoho.conf.Configuration.getInteger(RedisWrapper.class.getName() + ".connTimeout", 200);
		int waitTimeOut = com.zoho.conf.Configuration.getInteger(RedisWrapper.class.getName() + ".waitTimeout", 200);
		RedisConnectionPoolHandler.initialize(server, poolName, getMaxActiveConnections(), readTimeOut, 0, connectTimeOut, waitTimeOut);
		CacheLogger.info(LOGGER, "Jedis pool has been configured.");
		LOGGER.log(Level.INFO, "JedisPool has been initialized successfully....");
	}
	private int getMaxActiveConnections() {
		String property = RedisWrapper.class.getName() + ".max-active-connection";
		// Falls back to 8 pooled connections when the property is absent.
		return com.zoho.conf.Configuration.getInteger(property, 8);
	}
	@Override
	public boolean isCacheDBEnabled() {
		return true;
	}
	@Override
	public Long addAndFetchCacheVersion(CacheKey key,long versionNum) throws Exception {
		Jedis jedis = null;
		try {
			jedis = RedisConnectionPoolHandler.getRedisConnection(poolName);
			// INCRBY adds versionNum to the stored counter and starts from 0 when the key is
			// missing, so with the counter at 5 and versionNum 3 this returns 8. A missing key
			// returns 3.
			versionNum = (long) jedis.incrBy(SafeEncoder.encode(key.getKey()), versionNum);
			metrics.inc(RedisStats.add);
			return versionNum;
		} catch (Exception excp) {
			LOGGER.log(Level.INFO, "Exception while doing addAndFetchCacheVersion number operation in redis. Exception details - ", excp);
			metrics.inc(RedisStats.failed_add);
			// Failures are not rethrown here despite the throws clause, so callers must treat null
			// as "no version".
			return null;
		} finally {
			// Runs on success and on failure, so a borrowed connection always goes back to the
			// pool; if the borrow itself failed, jedis is still null at this point.
			RedisConnectionPoolHandler.returnRedis(jedis, poolName);
		}
	}
	@Override
	public Long getCacheVersionNum(CacheKey key) {
		Jedis jedis = null;
		try {
			jedis = RedisConnectionPoolHandler.getRedisConnection(poolName);
			// A missing key gives null, which is passed on as null. A non-numeric value makes
			// parseLong throw, which is counted as failed_get and also returns null.
			String versionNum = (String) jedis.get(key.getKey());
			Long cacheVersionNum = versionNum!=null ? Long.parseLong(versionNum):null;
			metrics.inc(RedisStats.get);
			CacheLogger.debug(LOGGER, "Cache Version number got from redis is {0}", cacheVersionNum);
			return cacheVersionNum;
		} catch (Exception excp) {
			metrics.inc(RedisStats.failed_get);
			LOGGER.log(Level.INFO, "Exception while getting version number from redis. This is harmless and can be ignored for coarse-grained cache. Exception details - ", excp);
			return null;
		} finally {
			RedisConnectionPoolHandler.returnRedis(jedis, poolName);
		}
	}
	@Override
	public void updateCacheVersionNum(CacheKey key) throws Exception {
		Jedis jedis = null;
		try {
			jedis = RedisConnectionPoolHandler.getRedisConnection(poolName);
			// Increments by exactly one. Unlike the add path, a failure is counted and then
			// rethrown so the caller sees it.
			Long updatedVersion = jedis.incr(SafeEncoder.encode(key.getKey()));
			metrics.inc(RedisStats.update);
			CacheLogger.debug(LOGGER, "Updating Cache version number in Redis, key : {0}, updatedVersion : {1}", key, updatedVersion);
		} catch (Exception excp) {
			metrics.inc(RedisStats.failed_update);
			throw excp;
		} finally {
			RedisConnectionPoolHandler.returnRedis(jedis, poolName);
		}
	}
	@Override
	String flushAll() throws Exception {
		Jedis jedis = null;
		try {
			jedis = RedisConnectionPoolHandler.getRedisConnection(poolName);
			// Clears the currently selected Redis database and returns the server's status reply;
			// exceptions propagate, but the connection is still returned.
			return jedis.flushDB();
		} finally {
			RedisConnectionPoolHandler.returnRedis(jedis, poolName);
		}
	}
	public static JedisPool getJedisPool() {
		return RedisConnectionPoolHandler.getPool(poolName);
	}
}
