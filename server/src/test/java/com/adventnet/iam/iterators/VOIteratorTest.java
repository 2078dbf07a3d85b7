package com.adventnet.iam.iterators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.adventnet.iam.DirectoryAPI;
import com.adventnet.iam.GroupAPI;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.RadiusVOAPI;
import com.adventnet.iam.UnifiedGroupAPI;
import com.adventnet.iam.UserAPI;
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
		int total = 2 * limit + 3;
		List<Object[]> calls = new ArrayList<>();
		InvocationHandler api = (proxy, method, args) -> {
			assertEquals("getGroupMembers", method.getName());
			calls.add(args);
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

	/**
	 * The iterator forms of the user, unified group, directory and RADIUS APIs fetch through the
	 * paged method beside them (a user's personal groups: job 60).
	 */
	@Test
	public void eachIteratorFetchesThroughItsPagedMethod() throws Exception {
		Object[][] iterators = {
			{UserAPI.class, "getUserPersonalGroupsIterator", "getUserPersonalGroups"}, //No I18N
			{UnifiedGroupAPI.class, "getGroupMembersIterator", "getAllMembersInGroup"}, //No I18N
			{UnifiedGroupAPI.class, "getSmartGroupManualMembersIterator", "getManualMembersOfSmartGroup"}, //No I18N
			{DirectoryAPI.class, "getLDAPClientUsersIterator", "getLDAPClientUsers"}, //No I18N
			{RadiusVOAPI.class, "getRadiusClientMemberIterator", "getRadiusClientMembers"}, //No I18N
			{RadiusVOAPI.class, "getRadiusSSIDMemberIterator", "getRadiusSSIDMembers"}, //No I18N
			{RadiusVOAPI.class, "getRadiusPolicyMemberIterator", "getRadiusPolicyMembers"}}; //No I18N
		for (Object[] each : iterators) {
			Method method = null;
			for (Method m : ((Class<?>) each[0]).getMethods()) {
				method = m.getName().equals(each[1]) ? m : method;
			}
			Object[] args = new Object[method.getParameterCount()];
			for (int i = 0; i < args.length; i++) {
				Class<?> type = method.getParameterTypes()[i];
				args[i] = type == long.class ? (Object) 7L : type == int.class ? (Object) 1 : "7"; //No I18N
			}
			List<String> called = new ArrayList<>();
			InvocationHandler api = (proxy, m, callArgs) -> {
				called.add(m.getName());
				return new ArrayList<VO>();
			};
			assertFalse(new VOIterator(api, method, args).hasNext());
			assertEquals(each[2], called.get(0));
		}
	}
}
