package com.adventnet.iam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.zoho.accounts.AccountsConstants;

/**
 * The rules that the group jobs read off a GroupMember built as ProtoToZliteUtil builds it: the
 * role held in IS_MODERATOR, and an invitation by email keyed by its email id (zuid -1).
 */
public class GroupMemberTest {

	private static GroupMember member(int role) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ZGID", "1001"); //No I18N
		map.put("ZUID", "2002"); //No I18N
		map.put("IS_MODERATOR", role); //No I18N
		map.put("IS_OWNER", 0); //No I18N
		return new GroupMember(map);
	}

	@Test
	public void ownersAndModeratorsModerate() {
		assertTrue(member(AccountsConstants.GroupMemberRole.OWNER.getValue()).isModerator());
		assertTrue(member(AccountsConstants.GroupMemberRole.MODERATOR.getValue()).isModerator());
		assertFalse(member(AccountsConstants.GroupMemberRole.NONE.getValue()).isModerator());
		assertFalse(member(AccountsConstants.GroupMemberRole.FOLLOWER.getValue()).isModerator());
		assertEquals(AccountsConstants.GroupMemberRole.EXTERNAL_MEMBER.getValue(), member(AccountsConstants.GroupMemberRole.EXTERNAL_MEMBER.getValue()).getMemberRole());
	}

	@Test
	public void emailInvitationIsKeyedByEmail() {
		GroupMember invited = new GroupMember(1001L, "a@example.com", 5L); //No I18N
		assertEquals(-1L, invited.getZUID().longValue());
		assertEquals("a@example.com", invited.getUserName()); //No I18N
		assertEquals(1001L, invited.getZGID());
		assertFalse(invited.isConfirmed());
		assertEquals(2002L, member(0).getZUID().longValue());
	}
}
