package com.zoho.accounts.cache;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.iam.Arg;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.zoho.iam.cache.CacheHandler;

/**
 * The cached value objects as the agent caches read them from the Redis server on this machine:
 * the members of a group, those through a sub group among them, and a cached list.
 */
public class MemCacheUtilTest {

	private static CacheHandler previous;

	@BeforeClass
	public static void useLocalRedis() {
		previous = IAMCacheFactory.getCacheHandler();
		IAMCacheFactory.setCacheHandler(new LocalRedisCacheHandler(14));
	}

	@AfterClass
	public static void restore() {
		IAMCacheFactory.clearCache(MemCacheConstants.GROUP.getPoolName());
		IAMCacheFactory.setCacheHandler(previous);
	}

	private static GroupMember member(long zgid, String zuid) {
		Map<String, Object> columns = new HashMap<>();
		columns.put("ZGID", zgid); //No I18N
		columns.put("ZUID", zuid); //No I18N
		return new GroupMember(columns);
	}

	@Test
	public void aMemberThroughASubGroupIsReadAsAMemberOfThatGroup() throws Exception {
		MemCacheInternalUtil.put(MemCacheConstants.GROUP, MemCacheConstants.getGroupMemberKey(9401L, 9101L), member(9401L, "9101")); //No I18N
		MemCacheInternalUtil.put(MemCacheConstants.GROUP, MemCacheConstants.getGroupMemberKey(9402L, 9103L), member(9402L, "9103")); //No I18N

		List<GroupMember> members = MemCacheUtil.loadGroupMembers("9001", 9401L, "9101,9103-g-9402,", 0, 0); //No I18N
		assertEquals(2, members.size());
		assertEquals("9101", members.get(0).getZuid()); //No I18N
		assertEquals(9402L, members.get(1).getZGID());
	}

	@Test
	public void aCachedListStaysAList() {
		List<?> members = MemCacheUtil.convertToVO(new Arg(0, Arrays.asList(member(9401L, "9101"), member(9401L, "9102"))).toXMLString()); //No I18N
		assertEquals(2, members.size());
		assertEquals("9102", ((GroupMember) members.get(1)).getZuid()); //No I18N
	}
}
