/*
 * Validates auth-domain settings before they are stored. A comma-separated MFA mode list is
 * checked, and a JWT configuration key is either encrypted (HS256) or required to parse as a
 * certificate (all other algorithms).
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.internal.jwt.JSONWebSignature.JWSAlgorithm;
import com.zoho.accounts.internal.saml.SamlSignatureUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.resource.internal.HandlerInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AuthDomainHandler {

    private static final Logger LOGGER = Logger.getLogger(AuthDomainHandler.class.getName());

    public static String validateMFAModes(HandlerInfo handlerInfo) throws IAMException {
        String allowedModes = (String) handlerInfo.getColumnValue();
        if (IAMUtil.isValid(allowedModes)) {
            // Each comma-separated entry must map to an MFAPreference (otherwise MFA101) and
            // appear only once (otherwise Z102). Duplicates are compared as raw strings, so if 1
            // and 2 are valid, "1,2,1" fails on the third entry.
            List<String> modeList = Arrays.asList(allowedModes.split(","));
            List<String> temp = new ArrayList<String>(modeList.size());
            for (String mode : modeList) {
                MFAPreference pref = AccountsConstants.MFAPreference
                        .valueOfInt(IAMUtil.getInt(mode));
                if (pref == null) {
                    throw new IAMException(IAMErrorCode.MFA101);
                }
                if (!temp.contains(mode)) {
                    temp.add(mode);
                } else {
                    throw new IAMException(IAMErrorCode.Z102);
                }
            }
        }
        // The input is returned unchanged, and an empty or invalid value skips all checks.
        return allowedModes;
    }

    public static Row handleJWTAlgBasedKey(HandlerInfo handlerInfo) throws Exception{
        Row row = handlerInfo.getRow();
        int alg = (Integer) row.get(RESOURCE.JWTCONFIGURATION.ALGORITHM.name());
        String key = (String) row.get(RESOURCE.JWTCONFIGURATION.KEY.name());
        if(!IAMUtil.isValid(key)){
            // A missing key is rejected with Z106 for every algorithm.
            throw new IAMException(IAMErrorCode.Z106);
        }
        if (alg == JWSAlgorithm.HS256.getValue()) {
            // An unchanged key is returned as is, because the stored value was encrypted when
            // first saved and would otherwise be encrypted a second time.
            if(key.equals(row.getOriginalValue(RESOURCE.JWTCONFIGURATION.KEY.name()))){
                return row;
            }
            // The HS256 shared secret is stored encrypted under the accounts.ear.secret.label
            // label.
            key = CryptoUtil.EAREncrypt("accounts.ear.secret.label", key, false);
            row.set(RESOURCE.JWTCONFIGURATION.KEY.name(), key);
        } else {
            try {
                // For other algorithms the key is kept as sent and only checked to parse as a
                // certificate. Any parse failure is logged and reported as Z105.
                SamlSignatureUtil.getCertificate(key);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while updating certificate :", e);
                throw new IAMException(IAMErrorCode.Z105);
            }
        }
        return row;
    }

}
