package com.zoho.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Base64;
import java.util.BitSet;

import org.junit.Test;

/**
 * A policy's allowed sign-in modes travel as a base64url encoded bit set, one bit a mode.
 */
public class SignInPrimaryModesTest {

	@Test
	public void allowedModesDecodeFromTheirBitSet() {
		BitSet bits = new BitSet();
		bits.set(AccountsConstants.SignInPrimaryModes.PASSWORD.getPrimaryMode());
		bits.set(AccountsConstants.SignInPrimaryModes.SAML.getPrimaryMode());
		bits.set(AccountsConstants.SignInPrimaryModes.GOOGLE.getPrimaryMode());
		String encoded = Base64.getUrlEncoder().encodeToString(bits.toByteArray());

		assertEquals(Arrays.asList(AccountsConstants.SignInPrimaryModes.PASSWORD, AccountsConstants.SignInPrimaryModes.SAML, AccountsConstants.SignInPrimaryModes.GOOGLE),
				AccountsConstants.SignInPrimaryModes.toPrimaryModes(encoded));
		assertTrue(AccountsConstants.SignInPrimaryModes.toPrimaryModes("").isEmpty());
	}

	/** Job 35: a portal's ZOHO IdP sign-in goes on with the federated mode of its provider. */
	@Test
	public void portalZohoIdPHasItsSignInMode() {
		AccountsConstants.SignInPrimaryModes mode = AccountsConstants.SignInPrimaryModes.valueOf(AccountsConstants.IdentityProvider.ZOHO_FS.name());
		assertEquals(AccountsConstants.AuthModes.federated, mode.getAuthMode());
		assertEquals(AccountsConstants.IdentityProvider.ZOHO_FS, mode.getIDP());
	}

	@Test
	public void auditFamiliesHoldTheirOperations() {
		assertTrue(AccountsConstants.AuditOperationConstants.AUDIT_SIGN_UP.contains(AccountsConstants.AuditOperation.MOB_SIGNUP_SUC));
		assertTrue(AccountsConstants.AuditOperationConstants.getAuditOperationIDs(AccountsConstants.AuditOperationConstants.AUDIT_SIGN_OUT)
				.contains(AccountsConstants.AuditOperation.SIGN_OUT_IDLE_TIMEOUT.operationId()));
		assertTrue(!AccountsConstants.AuditOperationConstants.AUDIT_SIGN_IN.contains(AccountsConstants.AuditOperation.SIGN_OUT));
	}
}
