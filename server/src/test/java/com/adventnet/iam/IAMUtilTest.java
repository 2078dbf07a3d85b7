package com.adventnet.iam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

/**
 * Callers parse ids with IAMUtil.getLong and treat -1 as "not found"; they guard request values
 * with IAMUtil.isValid, which must reject blanks and the text "null" from String.valueOf.
 */
public class IAMUtilTest {

	@Test
	public void idsParseOrGiveMinusOne() {
		assertEquals(10012345L, IAMUtil.getLong(" 10012345 ")); //No I18N
		assertEquals(-1L, IAMUtil.getLong("abc")); //No I18N
		assertEquals(-1L, IAMUtil.getLong(null));
		assertEquals(-1, IAMUtil.getInt(String.valueOf((Object) null)));
		assertTrue(IAMUtil.isValidZid("10012345")); //No I18N
		assertFalse(IAMUtil.isValidZid("-1")); //No I18N
	}

	@Test
	public void validityOfValues() {
		assertFalse(IAMUtil.isValid("  ")); //No I18N
		assertFalse(IAMUtil.isValid(String.valueOf((Object) null)));
		assertFalse(IAMUtil.isValid(Collections.emptyList()));
		assertTrue(IAMUtil.isValid("x")); //No I18N
		assertTrue(IAMUtil.isValidEmailId("a.b@example.com")); //No I18N
		assertFalse(IAMUtil.isValidEmailId("a.b@example")); //No I18N
		assertEquals("example.com", IAMUtil.getDomainFromEmail("a@Example.com")); //No I18N
		assertEquals("accounts.example.com", IAMUtil.getDomain("https://Accounts.example.com/signin?x=1")); //No I18N
	}

	@Test
	public void appendParamKeepsQueryAndFragment() {
		assertEquals("https://h/p?a=1&b=2#f", IAMUtil.appendParam("https://h/p?a=1#f", "b", "2")); //No I18N
		assertEquals("https://h/p?b=2", IAMUtil.appendParam("https://h/p", "b", "2")); //No I18N
		assertTrue(IAMUtil.isPrivateIP("192.168.1.4")); //No I18N
		assertFalse(IAMUtil.isPrivateIP("8.8.8.8")); //No I18N
		assertTrue(IAMUtil.isIPWithinRange("10.0.0.5", "10.0.0.1", "10.0.0.9")); //No I18N
	}
}
