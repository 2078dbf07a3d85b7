/*
 * Runs Lua scripts on Redis through a Jedis client and caches each script's SHA after its first
 * run. The three predefined scripts each return a list of name/value pairs that starts with a
 * status pair. The status is 'WOP' when the arguments are unusable, 'ACM-404' when the key is
 * missing (lookup script only), 'FAIL' when DEL removed nothing, and 'OK' otherwise. eval is the
 * only entry point; evalString and getSHA are helpers that log a failure and rethrow it.
 */
package com.zoho.accounts.cache.framework;

import com.zoho.jedis.v448.Jedis;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LuaScriptExecutor {
	private static final Logger LOGGER = Logger.getLogger(LuaScriptExecutor.class.getName());
	/**
	 * Reads the score of each ARGV member in the sorted set KEYS[1]. For example, ARGV a,b on an
	 * existing key gives {status,OK},{a,score-of-a},{b,score-of-b}.
	 */
	public static final LuaScript SORTEDSET_MULTI_GET_WITH_SCORE = new LuaScript("SORTEDSET_MULTI_GET_WITH_SCORE", "local memCount=#ARGV local exist=tonumber(redis.call('EXISTS',KEYS[1])) "
																									+ "local response={} if memCount == 0 then response[1]={'status','WOP'} elseif exist == 0 then response[1]={'status','ACM-404'} "
																									+"else response[1]={'status','OK'} for i=1,memCount,1 do response[i+1]={ARGV[i],redis.call('ZSCORE',KEYS[1],ARGV[i])} end end return response");
	/**
	 * Replaces the list at KEYS[1] with the ARGV values, and count is the list length after the
	 * last push. A new key is filled with RPUSH, so the order is kept. An existing key is deleted
	 * and refilled with LPUSH, so ARGV a,b,c leaves c,b,a.
	 */
	public static final LuaScript SET_LIST = new LuaScript("SET_LIST", "local memCount=#ARGV local exist=tonumber(redis.call('EXISTS',KEYS[1])) local response={} if memCount == 0 then "
																							+ "response[1]={'status','WOP'} elseif exist == 0 then local count=0 for i=1,memCount,1 do count=redis.call('RPUSH',KEYS[1],ARGV[i]) end "
																							+ "response[1]={'status','OK'} response[2]={'count',count} else local delStatus = redis.call('DEL',KEYS[1]) if delStatus ~= 0 then "
																							+ "local count=0 for i=1,memCount,1 do count=redis.call('LPUSH',KEYS[1],ARGV[i]) end "
																							+ "response[1]={'status','OK'} response[2]={'count',count} else response[1]={'status','FAIL'} end end return response");
	/**
	 * Works like SET_LIST, but needs exactly two keys. KEYS[2] is the expiry in seconds that
	 * EXPIRE sets on KEYS[1] after filling, and any other key count gives 'WOP'.
	 */
	public static final LuaScript SET_LIST_WITH_EXPIRY = new LuaScript("SET_LIST_WITH_EXPIRY", "local memCount=#ARGV local keyCount=#KEYS local exist=tonumber(redis.call('EXISTS',KEYS[1])) local response={} "
																								+"if memCount == 0 or keyCount ~= 2 then response[1]={'status','WOP'} elseif exist == 0 then local count=0 for i=1,memCount,1 "
																								+"do count=redis.call('RPUSH',KEYS[1],ARGV[i]) end redis.call('EXPIRE',KEYS[1],KEYS[2]) "
																								+"response[1]={'status','OK'} response[2]={'count',count} else local delStatus = redis.call('DEL',KEYS[1]) "
																								+"if delStatus ~= 0 then local count=0 for i=1,memCount,1 do count=redis.call('LPUSH',KEYS[1],ARGV[i]) end "
																								+"redis.call('EXPIRE',KEYS[1],KEYS[2]) "
																								+"response[1]={'status','OK'} response[2]={'count',count} else response[1]={'status','FAIL'} end end return response");


	/**
	 * Runs the script by its cached SHA when known; otherwise evaluates the
	 * script source and caches the SHA returned by SCRIPT LOAD.
	 */
	public static Object eval(Jedis cli, LuaScript script, int keyCount, String... params) throws Exception
	{
		// The first keyCount params become KEYS and the rest become ARGV. Once a SHA is cached, a
		// failing evalsha is logged and rethrown; the script source is not tried again here.
		if (script.getSHA() != null) {
			try {
				return cli.evalsha(script.getSHA(), keyCount, params);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Redis Cluster error in EVAL for {0}"+ " exception {1}", new Object[]{script.getScriptName(), e});
				throw e;
			}
		}
		// The source runs before SCRIPT LOAD, so the SHA is stored only after both succeed. If the
		// load throws, the already computed result is not returned.
		Object result = evalString(cli, script.getScript(), keyCount, params);
		script.setSHA(getSHA(cli, script.getScript()));
		return result;
	}

	private static Object evalString(Jedis cli, String script, int keycount, String... params) throws Exception {
		try {
			return cli.eval(script, keycount, params);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Redis Cluster error in EVAL", e);
			throw e;
		}
	}

	private static String getSHA(Jedis cli, String script) throws Exception{
		try {
			return cli.scriptLoad(script);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Redis Cluster error in Script Load", e);
			throw e;
		}
	}
}
