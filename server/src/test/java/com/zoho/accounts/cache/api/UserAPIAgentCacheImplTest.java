package com.zoho.accounts.cache.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAPIAgentCache;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.zoho.accounts.cache.IAMCacheFactory;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.cache.LocalRedisCacheHandler;
import com.zoho.iam.cache.CacheHandler;

/**
 * The agent cache of the user API, as IAMProxy makes it, reads the users that the server cached
 * in the Redis server on this machine, by id and by email address; a cached absence is null and a
 * miss sends the caller to the server.
 */
public class UserAPIAgentCacheImplTest {

	private static CacheHandler previous;

	@BeforeClass
	public static void useLocalRedis() {
		previous = IAMCacheFactory.getCacheHandler();
		IAMCacheFactory.setCacheHandler(new LocalRedisCacheHandler(12));
	}

	@AfterClass
	public static void restore() {
		IAMCacheFactory.clearCache(MemCacheConstants.USER.getPoolName());
		IAMCacheFactory.setCacheHandler(previous);
	}

	@Test
	public void aCachedUserIsReadByIdAndByEmail() throws Exception {
		Map<String, Object> columns = new HashMap<>();
		columns.put("ZUID", "7001"); //No I18N
		columns.put("FIRST_NAME", "Ann"); //No I18N
		User ann = new User(columns);
		MemCacheInternalUtil.put(MemCacheConstants.USER, MemCacheConstants.getUserZUIDKey("7001"), ann); //No I18N
		MemCacheInternalUtil.put(MemCacheConstants.USER, MemCacheConstants.getUserEmailKey("ann@example.com"), ann); //No I18N

		UserAPIAgentCache cache = (UserAPIAgentCache) IAMProxy.AgentCacheImpl.UserAPIAgentCache.getInstance();
		assertEquals("Ann", cache.getUser(7001L).getFirstName()); //No I18N
		assertEquals("7001", cache.getUser("ann@example.com").getZuid()); //No I18N
	}

	@Test
	public void aCachedAbsenceIsNullAndAMissGoesToTheServer() throws Exception {
		MemCacheInternalUtil.putString(MemCacheConstants.USER, MemCacheConstants.getUserEmailKey("gone@example.com"), null); //No I18N
		MemCacheUtil.getCache(MemCacheConstants.USER).remove(MemCacheConstants.getUserZUIDKey("7002")); //No I18N
		UserAPIAgentCache cache = (UserAPIAgentCache) IAMProxy.AgentCacheImpl.UserAPIAgentCache.getInstance();
		assertNull(cache.getUser("gone@example.com")); //No I18N
		try {
			cache.getUser(7002L);
			fail();
		} catch (IAMException e) {
			assertEquals(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404, e.getErrorCodeObj());
		}
	}
}
