/*
 * Verifies a recovery code offered as a second factor. It takes the "code" value from the resource
 * object and checks it against the user through CSPersistenceAPIImpl; null means the code was
 * accepted.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import javax.servlet.http.HttpServletRequest;

public class RecoveryCodeAuthFactor extends AuthFactor {
	public RecoveryCodeAuthFactor(ResourceObject resourceObject, User user, HttpServletRequest request) {
		super(resourceObject, user, request);
	}

	@Override
	public IAMStatusCode.StatusCode verifySecondaryAuthentication(AccountsProto.Account.User.AuthToken at) throws IAMException {
		if (getResourceObject() != null && getResourceObject().get("code") != null) {
			String code = String.valueOf((Object) getResourceObject().get("code"));
			if (CSPersistenceAPIImpl.verifyRecoveryCode(code, getUser())) {
				return null;
			}
		}
		// A missing resource object, a missing code or a failed check all give INVALID_BACKUPCODE.
		return IAMStatusCode.StatusCode.INVALID_BACKUPCODE;
	}

	@Override
	public AccountsConstants.MFAPreference getMFASigninMode() {
		return AccountsConstants.MFAPreference.RECOVERY_CODE;
	};
}
