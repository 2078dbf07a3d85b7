/*
 * Runs the MFA policy validator against a local server. A POST with an unrecognised allowed-modes
 * value must fail with MFA101, and the later GET shows that no policy row was stored.
 */
package com.zoho.accounts.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.MFAPolicy;
import com.zoho.accounts.mail.LocalServer;

/** The validators that Accounts/extended-db-functions.conf lists for a table run on its writes. */
public class OrgHandlersTest {

	/**
	 * One local server serves every test in the class and is stopped after the last one.
	 */
	@BeforeClass
	public static void start() throws Exception {
		LocalServer.start();
	}

	@AfterClass
	public static void stop() {
		LocalServer.stop();
	}

	@Test
	public void anUnknownMFAModeIsRefusedAndNothingIsStored() throws Exception {
		Accounts.MFAPolicyURI uri = Accounts.getMFAPolicyURI("7001", "corp"); //No I18N
		try {
			uri.POST(MFAPolicy.newBuilder().setEnable(1).setAllowedModes("999").build()); //No I18N
			fail();
		} catch (IAMException e) {
			assertEquals(IAMException.IAMErrorCode.MFA101, e.getErrorCodeObj());
		}
		// A null from GET means the refused write left nothing behind.
		assertNull(uri.GET());
	}
}
