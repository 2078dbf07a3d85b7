package com.zoho.accounts.ediscovery.common;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The host hands the program's own CollaborationBean out under its name, and the check for a
 * reserved data space reaches it.
 */
public class EDUtilTest {

	@Test
	public void aDataSpaceIsCheckedThroughTheCollaborationBean() throws Exception {
		assertTrue(EDUtil.isDataSpaceReserved("iamdb")); //No I18N
	}
}
