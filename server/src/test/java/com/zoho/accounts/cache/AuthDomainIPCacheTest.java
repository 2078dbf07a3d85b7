package com.zoho.accounts.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.iam.Arg;
import com.adventnet.iam.IAMException;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.AuthorizedIp;
import com.zoho.iam.cache.CacheHandler;

/**
 * The authorized IPs of an org's auth domains, as the server caches them in the Redis server on
 * this machine, read together by the agent cache; a domain that the cache misses sends the caller
 * to the server.
 */
public class AuthDomainIPCacheTest {

	private static CacheHandler previous;

	@BeforeClass
	public static void useLocalRedis() {
		previous = IAMCacheFactory.getCacheHandler();
		IAMCacheFactory.setCacheHandler(new LocalRedisCacheHandler(11));
	}

	@AfterClass
	public static void restore() {
		IAMCacheFactory.clearCache(MemCacheConstants.AUTHDOMAIN.getPoolName());
		IAMCacheFactory.setCacheHandler(previous);
	}

	@Test
	public void cachedDomainsAreReadTogetherAndAMissGoesToTheServer() throws Exception {
		AuthorizedIp office = AuthorizedIp.newBuilder().setName("office").setFromIp("10.1.0.1").setToIp("10.1.0.9").build(); //No I18N
		IAMCacheClusterNode cache = MemCacheUtil.getCache(MemCacheConstants.AUTHDOMAIN);
		cache.put(MemCacheConstants.getAuthDomainIPListKey("1001", "corp"), new Arg(0, Arrays.asList(office)).toXMLString()); //No I18N
		cache.remove(MemCacheConstants.getAuthDomainIPListKey("1001", "lab")); //No I18N

		List<AuthorizedIp> ips = MemCacheUtil.loadAuthDomainIPs("1001", new String[]{"corp"}, "svc", false); //No I18N
		assertEquals(Arrays.asList(office), ips);
		try {
			MemCacheUtil.loadAuthDomainIPs("1001", new String[]{"corp", "lab"}, "svc", false); //No I18N
			fail();
		} catch (IAMException e) {
			assertEquals(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404, e.getErrorCodeObj());
		}
	}
}
