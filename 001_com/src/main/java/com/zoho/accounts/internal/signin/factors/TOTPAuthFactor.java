/*
 * Verifies a time-based one-time code for both MFA sign-in and account recovery. Both entry points
 * run the same verify check against the user's secret key record and the "code" in the resource
 * object.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import javax.servlet.http.HttpServletRequest;

public class TOTPAuthFactor extends AuthFactor {
	private AccountsProto.Account.User.UserSecretKey usk = null;

	/**
	 * Leaves usk null, so verify returns INVALID_INPUT until a key is supplied.
	 */
	public TOTPAuthFactor() {
	}

	public TOTPAuthFactor(ResourceObject resourceObject, User user, AccountsProto.Account.User.UserSecretKey usk,
						  HttpServletRequest request) {
		super(resourceObject, user, request);
		this.usk = usk;
	}

	@Override
	public IAMStatusCode.StatusCode verifySecondaryAuthentication(AccountsProto.Account.User.AuthToken at) throws IAMException {
		return verify();
	}

	@Override
	public IAMStatusCode.StatusCode verifyRecoveryAuthentication(AccountsInternalConst.AuthType authType) throws IAMException {
		return verify();
	}

	public IAMStatusCode.StatusCode verify() throws IAMException {
		// The secret key must exist and be marked verified before any code is checked; otherwise
		// the result is INVALID_INPUT rather than an invalid-code status.
		if (usk == null || !usk.getIsVerified()) { return IAMStatusCode.StatusCode.INVALID_INPUT; }
		if (getResourceObject() != null && getResourceObject().get("code") != null) {
			String c = String.valueOf((Object) getResourceObject().get("code"));
			if (CSPersistenceAPIImpl.verifyTOTP(getUser(), c, AccountsInternalConst.TotpType.totp)) {
				return null;
			}
		}
		// Reached when the code is missing or fails the TOTP check.
		return IAMStatusCode.StatusCode.INVALID_VERIFICATION_CODE;
	}

	@Override
	public AccountsConstants.MFAPreference getMFASigninMode() {
		return AccountsConstants.MFAPreference.TOTP;
	};

	@Override
	public AccountsConstants.RecoveryAuditData getRecoveryMode() {
		return AccountsConstants.RecoveryAuditData.TOTP;
	}
}
