/*
 * Verifies a one-time recovery code, either as a second sign-in factor or during account recovery.
 * Both paths read the "code" field of the request's resource object and check it against the
 * user's stored codes. The recovery path first requires recoverycode to be among the allowed modes
 * listed in the thread-local "ar_data" map. A null result means success; otherwise a status code
 * gives the reason for refusal.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;

public class RecoveryCodeAuthFactor extends AuthFactor {

    public RecoveryCodeAuthFactor(ResourceObject resourceObject, User user, HttpServletRequest request) {
        super(resourceObject, user, request);
    }

    @Override
    public IAMStatusCode.StatusCode verifySecondaryAuthentication() throws IAMException {
        return verifyRecoveryCode();
    }

    @Override
    public IAMStatusCode.StatusCode verifyRecoveryAuthentication(AccountsInternalConst.AuthType type) throws IAMException {
        // The mode check runs first, so a recovery code that is not allowed is refused without
        // ever being checked or consumed.
        IAMStatusCode.StatusCode code = recoveryCodeAllowed();
        if (code != null) {
            return code;
        }
        return verifyRecoveryCode();
    }

    /**
     * A missing resource object or missing code returns INVALID_BACKUPCODE, the same as a wrong
     * code; String.valueOf lets a numeric code be compared as text.
     */
    public IAMStatusCode.StatusCode verifyRecoveryCode() throws IAMException {
        if (getResourceObject() != null && getResourceObject().get("code") != null) {
            String code = String.valueOf((Object) getResourceObject().get("code"));
            if (CSPersistenceAPIImpl.verifyRecoveryCode(code, getUser())) {
                return null;
            }
        }
        return IAMStatusCode.StatusCode.INVALID_BACKUPCODE;
    }
    
    /**
     * "ar_data" must be set for this thread before the call. allowed.modes is parsed as a JSON
     * array only when valid; otherwise null is passed, and RecoveryUtil decides what null allows.
     */
    public IAMStatusCode.StatusCode recoveryCodeAllowed() {
        HashMap<String, String> arData = (HashMap<String, String>) ThreadLocalObjects.getThreadLocal("ar_data");
        JSONArray allowedModes = IAMUtil.isValid(arData.get("allowed.modes")) ? new JSONArray(arData.get("allowed.modes")) : null;
        if (RecoveryUtil.isCurrentModeAllowedForRecovery(allowedModes, AccountsConstants.AuthModes.recoverycode)) {
            return null;
        }
        return IAMStatusCode.StatusCode.BACKUPCODES_NOT_ALLOWED_IN_RECOVERY_MFA;
    }

    @Override
    public AccountsConstants.MFAPreference getMFASigninMode() {
        return AccountsConstants.MFAPreference.RECOVERY_CODE;
    }

    @Override
    public AccountsConstants.RecoveryAuditData getRecoveryMode() {
        return AccountsConstants.RecoveryAuditData.RECOVERY_CODE;
    }
}
