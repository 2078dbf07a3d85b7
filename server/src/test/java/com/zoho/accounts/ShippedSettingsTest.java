package com.zoho.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;

import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Main;

/** The settings and files that jobs read, as the server's configuration folder ships them. */
public class ShippedSettingsTest {

	@After
	public void restore() {
		System.clearProperty("conf.dir"); //No I18N
		AccountsConfiguration.clearConfiguration();
	}

	/** Jobs 44/145 and 105: the password-changed alert reads its help link, the child org stats their address. */
	@Test
	public void alertsFindTheirSettings() {
		System.setProperty("conf.dir", new File("conf").getAbsolutePath()); //No I18N
		AccountsConfiguration.clearConfiguration();
		assertTrue(String.valueOf((Object) AccountsConfiguration.TFA_HELP_DOCUMENT.getValue()).startsWith("https://")); //No I18N
		assertEquals("admin@localhost", AccountsConfiguration.ALERT_PICKER.getValue()); //No I18N
	}

	/** Job 123: the public region details list each country of the shipped regions. */
	@Test
	public void regionDetailsListTheShippedRegions() {
		Main.confPath = new File("conf").getAbsolutePath(); //No I18N
		JSONArray regions = Util.getIAMRegionDetails().getJSONArray("region_details"); //No I18N
		assertEquals(6, regions.length());
		assertTrue(regions.toString(), regions.toString().contains("{\"country_code\":\"GB\",\"region_code\":\"EU\"}")); //No I18N
	}
}
