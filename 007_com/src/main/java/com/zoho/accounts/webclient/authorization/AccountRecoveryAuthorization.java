/*
 * Authorizes account-recovery REST calls. It checks a recovery JWE token from the Z-Authorization
 * header against the zuid and recovery type in the URI, then loads the recovery session map from
 * the cache and gates each recovery step on the progress flags stored there. On success it places
 * the session id, the session map, the user and the marker "account_recovery" in thread-local
 * storage. Every failure inside the try is logged, audited with its custom error code, and
 * rethrown as an ICRESTException.
 */
package com.zoho.accounts.webclient.authorization;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.AuditUtil;
import com.zoho.accounts.internal.recovery.RecoveryJWEToken;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.recovery.factors.RecoveryFactor;
import com.zoho.accounts.internal.signin.Authenticator;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class AccountRecoveryAuthorization extends IAMResourceAuthorization {
    
    private final static Logger LOGGER = Logger.getLogger(AccountRecoveryAuthorization.class.getName());
    
    @Override
    public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException {
        
        // The zuid comes from the parent identifier and the recovery type from the current base
        // URI segment, and the token must match both.
        String zuid = (String) restUri.getParentIdentifier();
        String type = restUri.getCurrentBaseURI();
        
        // valueOf throws IllegalArgumentException for a segment that names no RecoveryType, and
        // since this runs before the try, such a failure is neither logged nor audited here.
        AccountsInternalConst.RecoveryType rtype = AccountsInternalConst.RecoveryType.valueOf(type);
        // Declared outside the try so the catch block can audit it; it stays null when no token
        // header was sent.
        String sessionID = null;
        try {
            HttpServletRequest request = IAMUtil.getCurrentRequest();
            // Without a usable header the whole block is skipped and control falls through to the
            // INVALID_TOKEN exception at the end.
            if (IAMUtil.isValid(request.getHeader("Z-Authorization"))) {
                RecoveryJWEToken tokenObj =  new RecoveryJWEToken(request.getHeader("Z-Authorization"));
                sessionID = tokenObj.getSessionId();
                // The token must belong to the zuid in the URI and to the recovery type named by
                // the URI segment.
                if (!tokenObj.validate(zuid) || !tokenObj.validateType(rtype)) {
                    throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
                    .setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_JWT_ID.getCode())
                    .setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_JWT_ID.getMessage())
                    .addCustomData("localized_message", I18NUtil.getMessage(type.equals("resetip") ? "IAM.NEW.IP.RECOVERY.ERROR.INVALID.TOKEN" : "IAM.NEW.RECOVERY.ERROR.INVALID.TOKEN"));
                }
                
                // The session id is hashed with SHA-512 before it forms the cache key, so the
                // cached map is found only through a token carrying the same session id.
                Map<String,String> data = (Map<String,String>) Util.cacheInternalAPI.getHashMap(MemCacheConstants.getOptionalPool(), MemCacheConstants.getAccountRecoveryKey(zuid, CodecUtil.sha512Hex(sessionID)));
                // An empty or missing map rejects the call, and so does a stored rec_type that
                // differs from the URI type. A map without rec_type accepts any type.
                if(!IAMUtil.isValid(data) || ( data.containsKey("rec_type") && !type.equals(data.get("rec_type"))) ) {
                throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
                        .setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_JWT_TOKEN.getCode())
                        .setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_JWT_TOKEN.getMessage())
                        .addCustomData("localized_message", I18NUtil.getMessage(type.equals("resetip") ? "IAM.NEW.IP.RECOVERY.ERROR.INVALID.TOKEN" : "IAM.NEW.RECOVERY.ERROR.INVALID.TOKEN"));
                }
                
                // Only the string "true", in any letter case, sets the request flag; a missing
                // entry defaults to "false".
                if ("true".equalsIgnoreCase(data.getOrDefault(AccountsInternalConst.Attributes.IS_PORTAL_INVITED_USER.getValue(), "false"))) {
                    IAMUtil.getCurrentRequest().setAttribute(AccountsInternalConst.Attributes.IS_PORTAL_INVITED_USER.getValue(), "true");
                }
                
                User user = DataHandler.getInstance().getUserByZUID(zuid);
                if(user == null) {
                    throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
                            .setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_EXISTS.getCode())
                            .setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_EXISTS.getMessage())
                            .addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.USERNAME.NOT.EXIST"));
                }
                
                // Only password recovery applies the user's allowed-IP policy. A non-null code
                // rejects the call with a policy-specific localized message.
                if(AccountsInternalConst.RecoveryType.password == rtype) {
                    IAMStatusCode.StatusCode code = Authenticator.AuthPolicy.UserAllowedIPsPolicy.checkPolicyAllowed(user, request, null, null);
                    if(code != null) {
                        throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                                .setCustomErrorCode(code.getCode())
                                .setCustomErrorMessage(code.getMessage())
                                .addCustomData("localized_message", RecoveryUtil.getI18NKeyForPolicyError(request, code, user, null));
                    }
                }
                
                boolean isValid = true;
                // The parent resource name decides which progress flags may or must be present,
                // and names not listed keep isValid true. For example, a map holding rec.verified
                // but not rec.update passes Reset/Password but fails SecondaryAuth and
                // Reset/PasswordSessionTerminate.
                switch(restUri.getRMD().getParent().getResourceName()) {
                    case "PrimaryAuth":
                        if(data.containsKey("rec.mode")) {
                            isValid = false;
                        }
                    break;
                    
                    case "SecondaryAuth":
                        if(data.containsKey("rec.verified")) {
                            isValid = false;
                        }
                    break;
                    
                    case "Reset":
                        // Under Reset, the child resource name selects which pair of flag checks
                        // applies.
                        String resName =  restUri.getRMD().getResourceName();
                        if( "Password".equalsIgnoreCase(resName) ||
                            "ResetIp".equalsIgnoreCase(resName)) {
                            // a reset is allowed only after verification and before the update
                            if(!data.containsKey("rec.verified") || data.containsKey("rec.update")) {
                                isValid = false;
                            }
                        }
                        else if( "PasswordSessionTerminate".equalsIgnoreCase(resName) ||
                            "AddAuthorizedIp".equalsIgnoreCase(resName)) {
                            // Session termination and adding an authorized IP are allowed only
                            // once the update flag is recorded.
                            if(!data.containsKey("rec.update")) {
                                isValid = false;
                            }
                        }
                    break;
                }
                
                if(isValid) {
                    // The stored digest is validated only while no update has been recorded.
                    if(data.containsKey("rec.digest") && !data.containsKey("rec.update")) {
                        RecoveryUtil.validateDigest(data.get("rec.digest"), RecoveryFactor.getInstance().getDigestType(data.get("rec.digest")));
                    }
                    // These four thread-local entries are set only on this success path, which
                    // returns without throwing.
                    ThreadLocalObjects.addToThreadLocal("sid", sessionID);
                    ThreadLocalObjects.addToThreadLocal("ar_data", data);
                    ThreadLocalObjects.addToThreadLocal("user", user);
                    ThreadLocalObjects.addToThreadLocal("type", "account_recovery");
                    return;
                }
                
            }
            // Reached when the header is absent or the step check failed. The message key depends
            // on type: "resetip" gives the IP recovery key, "password" gives the recovery key, and
            // any other type gives the contact-admin key.
            throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
                .setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode())
                .setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage())
                .addCustomData("localized_message", I18NUtil.getMessage(type.equals("resetip") ? "IAM.NEW.IP.RECOVERY.ERROR.INVALID.TOKEN" :
                                     type.equals("password")?"IAM.NEW.RECOVERY.ERROR.INVALID.TOKEN":
                                          "IAM.NEW.CONTACT.ADMIN.ERROR.INVALID.TOKEN"));
        }  catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in Account Recovery Authorzation", e);
            // Every exception, including the ICRESTExceptions thrown above, passes through here.
            // It is converted to an ICRESTException, and that exception's custom error code is
            // audited along with the session id, if one was read.
            ICRESTException ie = com.zoho.accounts.internal.util.Util.getICRESTException(e);
            AuditUtil.doAudit(null, zuid, sessionID, AccountsConstants.RecoveryRequestTypes.NONE.getType(), AccountsConstants.RecoveryAuditData.NONE.getMode(), 0, ie.getCustomErrorCode(), null, AccountsAuditConstants.FeatureStatisticsAudit.AccountRecoveryAudit);
            throw ie;
        }
    }
}
