package com.adventnet.iam;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.zoho.accounts.AccountsConstants;

/**
 * AUTH_MODES of a geo location is a bit set of AuthMode values; the user API adds ALL_OTHER for
 * the orgs that enforce locations on every other sign-in.
 */
public class GeoLocationTest {

	@Test
	public void geoLocationAllOtherAuthModeAddsItsBit() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("AUTH_MODES", 1 << AccountsConstants.AuthMode.SIGNIN.getValue()); //No I18N
		GeoLocation location = new GeoLocation(map);
		assertTrue(location.isAllowedFor(AccountsConstants.AuthMode.SIGNIN));
		assertFalse(location.isAllowedFor(AccountsConstants.AuthMode.ALL_OTHER));
		location.addAllOtherAuthMode();
		assertTrue(location.isAllowedFor(AccountsConstants.AuthMode.ALL_OTHER));
		assertTrue(location.isAllowedFor(AccountsConstants.AuthMode.SIGNIN));
		assertTrue(location.toJSONString().contains("\"AUTH_MODES\":9")); //No I18N
	}
}
