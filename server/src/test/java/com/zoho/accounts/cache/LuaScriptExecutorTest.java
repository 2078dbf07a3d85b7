package com.zoho.accounts.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.zoho.accounts.cache.framework.LuaScriptExecutor;
import com.zoho.jedis.v448.Jedis;

/**
 * The cache's Lua scripts on the Redis server of this machine: a list is written whole and
 * replaced whole, the script is run by its SHA once loaded, and an absent sorted set is told apart.
 */
public class LuaScriptExecutorTest {

	private static final String LIST = "cacheparts_lua_list"; //No I18N
	private Jedis cli;

	@Before
	public void connect() {
		cli = new Jedis("127.0.0.1", 6379); //No I18N
		cli.select(11);
		cli.del(LIST, "cacheparts_lua_zset"); //No I18N
	}

	@After
	public void close() {
		cli.del(LIST);
		cli.close();
	}

	@Test
	public void listIsWrittenThenReplacedByItsLoadedScript() throws Exception {
		LuaScriptExecutor.eval(cli, LuaScriptExecutor.SET_LIST_WITH_EXPIRY, 2, LIST, "60", "a", "b"); //No I18N
		assertEquals(Arrays.asList("a", "b"), cli.lrange(LIST, 0, -1)); //No I18N
		assertNotNull(LuaScriptExecutor.SET_LIST_WITH_EXPIRY.getSHA());

		LuaScriptExecutor.eval(cli, LuaScriptExecutor.SET_LIST_WITH_EXPIRY, 2, LIST, "60", "c", "d", "e"); //No I18N
		List<String> list = cli.lrange(LIST, 0, -1);
		assertEquals(3, list.size());
		assertEquals(Arrays.asList("c", "d", "e"), Arrays.asList(list.get(2), list.get(1), list.get(0))); //No I18N
		assertEquals(true, cli.ttl(LIST) > 0);
	}

	@Test
	public void absentSortedSetIsReportedNotEmpty() throws Exception {
		List<?> reply = (List<?>) LuaScriptExecutor.eval(cli, LuaScriptExecutor.SORTEDSET_MULTI_GET_WITH_SCORE, 1, "cacheparts_lua_zset", "m1"); //No I18N
		assertEquals(Arrays.asList("status", "ACM-404"), reply.get(0)); //No I18N
	}
}
