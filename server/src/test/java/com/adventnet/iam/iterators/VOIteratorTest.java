/*
 * Drives a VOIterator over a fake GroupAPI handler that serves group members from a virtual list
 * of 2*limit+3 entries, then checks the names come back in order, that the count matches the total
 * and how the pages were requested.
 */
package com.adventnet.iam.iterators;

import static org.junit.Assert.assertEquals;

import com.adventnet.iam.GroupAPI;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.VO;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/**
 * GroupAPI.getGroupMembersIterator names GroupAPIAgentCache.getGroupMembers as its paged method:
 * the iterator fetches the members a page at a time through the API proxy until a short page.
 */
public class VOIteratorTest {

	@Test
	public void walksTheGroupMembersPageByPage() throws Exception {
		int limit = VOIterator.getLimit();
		// With a limit of L the pages hold L, L and 3 members, so the third, short page ends the
		// walk: three calls, the last starting at 2L.
		int total = 2 * limit + 3;
		List<Object[]> calls = new ArrayList<>();
		InvocationHandler api = (proxy, method, args) -> {
			assertEquals("getGroupMembers", method.getName());
			calls.add(args);
			// The handler's arguments are the group id, the start index and the page size.
			int start = (Integer) args[1];
			List<GroupMember> page = new ArrayList<>();
			for (int i = start; i < Math.min(start + (Integer) args[2], total); i++) {
				page.add(new GroupMember((Long) args[0], "member" + i + "@example.com", i));
			}
			return page;
		};
		Method method = GroupAPI.class.getMethod("getGroupMembersIterator", long.class);
		Iterator<VO> members = new VOIterator(api, method, new Object[] {7L});
		int count = 0;
		while (members.hasNext()) {
			assertEquals("member" + count + "@example.com", ((GroupMember) members.next()).getUserName());
			count++;
		}
		assertEquals(total, count);
		assertEquals(3, calls.size());
		assertEquals(2 * limit, calls.get(2)[1]);
	}
}
