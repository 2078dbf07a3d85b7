package com.zoho.accounts.cache.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.iam.AppService;
import com.adventnet.iam.AppServiceAPIAgentCache;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.zoho.accounts.cache.IAMCacheFactory;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.LocalRedisCacheHandler;
import com.zoho.iam.cache.CacheHandler;

/**
 * The agent cache of the app service API, as IAMProxy makes it, reads an org that the server
 * cached in Redis under its org type, and never hands out an org of another type.
 */
public class AppServiceAPIAgentCacheImplTest {

	private static CacheHandler previous;

	@BeforeClass
	public static void useLocalRedis() {
		previous = IAMCacheFactory.getCacheHandler();
		IAMCacheFactory.setCacheHandler(new LocalRedisCacheHandler(12));
	}

	@AfterClass
	public static void restore() {
		IAMCacheFactory.clearCache(MemCacheConstants.SERVICEORG.getPoolName());
		IAMCacheFactory.setCacheHandler(previous);
	}

	@Test
	public void anOrgIsReadUnderItsOwnTypeOnly() throws Exception {
		Map<String, Object> columns = new HashMap<>();
		columns.put("ZID", "9001"); //No I18N
		columns.put("ORG_TYPE", 3); //No I18N
		columns.put("ORG_NAME", "Acme"); //No I18N
		AppService acme = new AppService(columns);
		MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppServiceKey(3, "9001"), acme); //No I18N
		MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppServiceKey(4, "9001"), acme); //No I18N

		AppServiceAPIAgentCache<?, ?> cache = (AppServiceAPIAgentCache<?, ?>) IAMProxy.AgentCacheImpl.AppServiceAPIAgentCache.getInstance();
		assertEquals("Acme", cache.getAppServiceFromZID(3, "9001").getOrgName()); //No I18N
		assertNull(cache.getAppServiceFromZID(4, "9001")); //No I18N
	}
}
