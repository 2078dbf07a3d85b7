package com.adventnet.iam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The sign-in checks (Authenticator's UserActivePolicy) and the mails read a user's state, role
 * and addresses from the map that ProtoToZliteUtil.toUser fills: statuses 5 to 7 come as 0 with
 * the real one beside it, the locale as country|language|timezone|variant.
 */
public class UserTest {

	private static Map<String, Object> userMap(int status, int realStatus, long zoid, int role) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ZUID", "1001"); //No I18N
		map.put("ZOID", zoid); //No I18N
		map.put("USER_STATUS", status); //No I18N
		map.put("USER_REAL_STATUS", realStatus); //No I18N
		map.put("USER_ROLE", role); //No I18N
		map.put("LOCALE_INFO", "in|ta|Asia/Kolkata|null"); //No I18N
		map.put("EMAILS", Arrays.asList( //No I18N
				new UserEmail("old@example.com", 1001L, 1L, UserEmail.UNCONFIRMED_SECONDARY), //No I18N
				new UserEmail("me@example.com", 1001L, 2L, UserEmail.CONFIRMED_PRIMARY))); //No I18N
		return map;
	}

	@Test
	public void stateAndRole() {
		User spam = new User(userMap(0, 5, -1, 0));
		assertFalse(spam.isActive());
		assertEquals(5, spam.getUserRealStatus());
		assertFalse(spam.isOrgUser());

		User admin = new User(userMap(1, 1, 20L, 2));
		assertTrue(admin.isActive());
		assertTrue(admin.isOrgAdmin());
		assertTrue(admin.isOrgSuperAdmin());
		assertFalse(new User(userMap(2, 2, 20L, 0)).isActive());
		assertTrue(new User(userMap(2, 2, 20L, 0)).isClosed());
	}

	@Test
	public void addressesAndLocale() {
		User user = new User(userMap(1, 1, -1, 0));
		assertEquals(1001L, user.getZUID());
		assertEquals("me@example.com", user.getContactEmail()); //No I18N
		assertTrue(user.isConfirmed());
		assertEquals(1, user.getUnConfirmedEmailIds().size());
		assertEquals("ta", user.getLanguage()); //No I18N
		assertEquals(null, user.getLanguageVariant());
		assertEquals("Asia/Kolkata", user.getTimezone()); //No I18N
	}
}
