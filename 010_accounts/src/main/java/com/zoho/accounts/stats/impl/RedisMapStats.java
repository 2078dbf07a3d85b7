/*
 * Pushes cache statistics gathered by CacheStats into Redis, opening a new connection for each
 * operation from the host, port, database and credentials stored by updateStatsCluster.
 * onStatsThreadInited registers this server's IP in the service's "_ips" set. dumpStats replays
 * the nested map: keys ending in "_ips" become set members, and all other keys become hash counter
 * increments. If anything throws, the map goes to handleFailure.
 */
package com.zoho.accounts.stats.impl;

import com.zoho.accounts.stats.CacheStats;
import com.zoho.jedis.v390.util.MurmurHash;

import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RedisMapStats extends CacheStats {

	private String host = null;
	private String userName = null;
    private String password = null;
	private int port = -1;
    private int db = DEFAULT_DB;
    private static final int DEFAULT_DB = 1;
	private static final Logger LOGGER = Logger.getLogger(RedisMapStats.class.getName());

	public RedisMapStats() {
		super();
	}

	public RedisMapStats(String redisIp, int redisPort, Properties props, String authString) {
		super();
        int database;
        if (props != null) {
            // A missing "database" property gives 1, and a non-numeric value makes the constructor
            // throw NumberFormatException.
            database = Integer.parseInt(props.getProperty("database", "1"));
        } else {
            database = this.db;
        }
		updateStatsCluster(redisIp, redisPort, database, authString);
	}

	@Override
	protected void onStatsThreadInited() {
		try (RedisConnection redisConnection = getConnection()) {
			redisConnection.sadd(this.currentServiceId + "_ips", this.currentServerIP);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "@@@$exception during starting redis Map Stats", e);
		}
	}

    private RedisConnection getConnection() {
        return new RedisConnection(host, port, db, userName, password);
    }

	protected void updateStatsCluster(String ip, int port, int db, String authString) {
		host = ip;
		this.port = port;
        this.db = db;
		if(authString != null) {
			try {
				// Expects "user:@:pass", so "svc:@:pw" gives user svc and password pw. The user
				// "default" leaves both null, so no AUTH is sent. Without the separator, data[1]
				// throws, the password stays null, and AUTH is skipped.
				String[] data = authString.split(":@:");
				if (!"default".equalsIgnoreCase(data[0])) {
					userName = data[0];
					password = data[1];
					LOGGER.log(Level.INFO, "Redis auth user_name {0}", userName);
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "");
			}
		}
	}

	/**
	 * Redis service params are saved under hashes. So key name can get very big.
	 * Convert it to Long
	 */
	@Override
	protected long getHash(String key) {
		// 64-bit MurmurHash with seed 0 over the key's bytes in the platform default charset.
		return MurmurHash.hash64A(key.getBytes(), 0);
	}

	@Override
	public void dumpStats(ConcurrentHashMap<String, ConcurrentHashMap<String, Long>> statsDump) throws Exception {
		if (statsDump == null || statsDump.isEmpty()) {
			return;
		}

		try (RedisConnection redisConnection = getConnection()) {
			//dump the data to redis one by one
			synchronized (statsDump) {
				for (String key : statsDump.keySet()) {
					ConcurrentHashMap<String, Long> map = statsDump.get(key);
					if (key.endsWith("_ips")) {
						for (String ipAdresses : map.keySet()) {
							redisConnection.sadd(key, ipAdresses);
						}
					} else {
						for (String field : map.keySet()) {
							redisConnection.hincrBy(key, field, map.get(field));
                            // Each field is removed once its HINCRBY is sent, so a mid-dump
                            // failure leaves only unsent fields for handleFailure; for example,
                            // {hits: {a: 3}} sends HINCRBY hits a 3.
                            map.remove(field);
                        }
					}
                    statsDump.remove(key);
				}
				statsDump.clear();
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error in stats monitor", e);
			// Receives whatever the loop had not yet removed.
			handleFailure(statsDump);
		}
	}

}
