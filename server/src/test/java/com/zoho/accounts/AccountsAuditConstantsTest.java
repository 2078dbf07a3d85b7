package com.zoho.accounts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A failed sign-in is audited under the request type of its stored code; the relogin codes count
 * as relogin.
 */
public class AccountsAuditConstantsTest {

	@Test
	public void storedCodesGiveTheirRequestTypes() {
		AccountsAuditConstants.SignInFailedRequestType relogin = AccountsAuditConstants.SignInFailedRequestType.getInstance(4);
		assertSame(AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_RELOGIN, relogin);
		assertTrue(relogin.isRelogin());
		assertFalse(AccountsAuditConstants.SignInFailedRequestType.getInstance(8).isRelogin());
	}
}
