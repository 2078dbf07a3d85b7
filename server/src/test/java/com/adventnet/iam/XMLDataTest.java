package com.adventnet.iam;

import static org.junit.Assert.assertEquals;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.zoho.accounts.cache.MemCacheKey;

/**
 * An API argument or result (Arg) travels as XML or as JSON and is read back by Arg.getValue: a
 * value object comes back as the one-element collection that IAMPDU unwraps, a number as itself, a
 * cache key as a cache key.
 */
public class XMLDataTest {

	@Test
	public void anArgTravelsAsXMLAndAsJSON() throws Exception {
		Map<String, Object> columns = new HashMap<>();
		columns.put("ZUID", "42");
		columns.put("FIRST_NAME", "Ann");
		Arg sent = new Arg(0, new User(columns));

		Arg fromXML = new Arg();
		fromXML.initialize(sent.toXMLString());
		User user = (User) ((Collection<?>) fromXML.getValue()).iterator().next();
		assertEquals("42", user.getZuid());
		assertEquals("Ann", user.getFirstName());

		Arg fromJSON = new Arg();
		fromJSON.initializeJSON(sent.toJSONString());
		assertEquals("Ann", ((User) ((Collection<?>) fromJSON.getValue()).iterator().next()).getFirstName());

		Arg number = new Arg();
		number.initialize(new Arg(1, 5L).toXMLString());
		assertEquals(5L, number.getValue());

		Arg key = new Arg();
		key.initialize(new Arg(2, new MemCacheKey("otp_42")).toXMLString()); //No I18N
		assertEquals("otp_42", ((MemCacheKey) key.getValue()).getKey()); //No I18N
	}
}
