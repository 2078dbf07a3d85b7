/*
 * Sends and checks SMS one-time codes for a user's mobile number across primary sign-in, MFA,
 * re-authentication and account recovery. Each generate path first runs validateMobile. It then
 * reuses a stored encrypted JSON holding the code ("otp") and its creation time ("ct"), or creates
 * and stores a new one, and sends the code by SMS. Each verify path reads the same stored value,
 * decrypts it and compares it with the submitted "code". Sign-in flows keep the value in cache
 * under the user's ZUID and a session id, so generate and verify must be given the same id.
 * Recovery flows read it from the thread-local "ar_data" map, keyed by the request attribute
 * "e_mobile". Callers must set thread-locals such as "type", "token", "recovery_type", "ar_data"
 * and "sid" before calling in.
 */
package com.zoho.accounts.internal.signin.factors;

import static com.adventnet.iam.IAMException.IAMErrorCode.U136;
import static com.adventnet.iam.IAMException.IAMErrorCode.Z101;
import static com.adventnet.iam.IAMStatusCode.StatusCode.INVALID_VERIFICATION_CODE;
import static com.adventnet.iam.IAMStatusCode.StatusCode.USER_MOBILE_NOT_EXISTS;

import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.AccountsConstants.RecoveryAuditData;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken;
import com.zoho.accounts.AccountsProto.Account.User.MobileScreenName;
import com.zoho.accounts.AccountsProto.Account.User.UserMobile;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.SuspiciousSignin;
import com.zoho.accounts.internal.util.AccountsInternalConst.Attributes;
import com.zoho.accounts.internal.util.AccountsInternalConst.AuthType;
import com.zoho.accounts.internal.util.AccountsInternalConst.MobileSMSUseCase;
import com.zoho.accounts.internal.util.AccountsInternalConst.RecoveryType;
import com.zoho.accounts.internal.util.AccountsInternalConst.UserMobileMode;
import com.zoho.accounts.mail.MailUtil.Generator;
import com.zoho.accounts.phone.SMS;
import com.zoho.accounts.phone.SMS.SMSType;
import com.zoho.accounts.phone.SMSQueue;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Authentication factor built around one UserMobile. Every method except the three mode getters
 * reads that mobile, so an instance needs one of the constructors that takes a mobile before it
 * generates, verifies or serializes.
 */
public class MobileAuthFactor extends AuthFactor {

    private static final Logger LOGGER = Logger.getLogger(MobileAuthFactor.class.getName());

    /**
     * Stays null when the no-argument constructor is used.
     */
    private UserMobile mobile = null;

    public MobileAuthFactor() {

    }

    public MobileAuthFactor(UserMobile mobile, User user, HttpServletRequest request) {
        // Passes a null resource object. The generate methods then treat the request as a first
        // send, but the verify methods read "code" from the resource object, so instances built
        // this way fit generation and toJson.
        this(null, mobile, user, request);
    }

    public MobileAuthFactor(ResourceObject resourceObject, UserMobile mobile, User user, HttpServletRequest request) {
        super(resourceObject, user, request);
        this.mobile = mobile;
    }

    @Override
    public JSONObject generateForPrimaryAuthentication() throws IAMException {
        // A missing resource object or a false "is_resend" selects the plain signin use case. The
        // request's "digest" parameter is the session id, and verifyPrimaryAuthentication reads
        // the same parameter, so both build the same cache key.
        MobileSMSUseCase useCase = (getResourceObject() != null && getResourceObject().getBoolean("is_resend")) ? MobileSMSUseCase.signin_resend : MobileSMSUseCase.signin;
        return generateForSignin(AuthType.primary, getRequest().getParameter("digest"), useCase);
    }

    @Override
    public JSONObject generateForSecondaryAuthentication(AuthToken at) throws IAMException {
        // The auth token string serves as the session id, which verifySecondaryAuthentication
        // passes back with the same token.
        MobileSMSUseCase useCase = (getResourceObject() != null && getResourceObject().getBoolean("is_resend")) ? MobileSMSUseCase.mfa_signin_resend : MobileSMSUseCase.mfa_signin;
        return generateForSignin(AuthType.mfa, at.getToken(), useCase);
    }

    @Override
    public JSONObject generateForReauthPrimaryAuthentication() throws IAMException {
        // Hashing the current ticket with SHA-512 hex gives a session id that
        // verifyReauthPrimaryAuthentication recomputes in the same way within the same session.
        String sessionId = CryptoUtil.sha512Hex(IAMUtil.getCurrentTicket());
        MobileSMSUseCase useCase = (getResourceObject() != null && getResourceObject().getBoolean("is_resend")) ? MobileSMSUseCase.relogin_resend : MobileSMSUseCase.relogin;
        return generateForSignin(AuthType.primary, sessionId, useCase);
    }

    @Override
    public JSONObject generateForRecoveryAuthentication(AuthType type) throws IAMException {
        return generateForAccountRecovery(type);
    }

    /**
     * Returns null when this mobile may be used for the given flow, and USER_MOBILE_NOT_EXISTS in
     * every other case. It never returns any other status.
     */
    StatusCode validateMobile(AuthType authType) throws ResourceException {
        if (authType == AuthType.primary) {
            // With this flag on (its default is "false"), primary flows accept only a verified
            // number in recovery-number mode, whatever the screen name or thread-local type.
            if (Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.recovery.number.signin", "false"))) {
                if (mobile.getIsVerified() && mobile.getMode() == UserMobileMode.RECOVERY_NUMBER.getValue()) {
                    /**
                     *If the user mobile is verified and added as recovery number then can allow him to sign in with that
                     */
                } else { 
                    return USER_MOBILE_NOT_EXISTS;
                }
            } else {
                // With the flag off, three cases pass. The first is a verified recovery number
                // during account recovery or with a confirmed mobile screen name. The second is an
                // unconfirmed mobile screen name when unconfirmed sign-in is allowed. The third is
                // an unverified recovery number during account recovery.
                UserEmail mobileScreenName = getUser().getMobileScreenName();
                if (mobile.getIsVerified() && mobile.getMode() == UserMobileMode.RECOVERY_NUMBER.getValue() && ("account_recovery".equals(ThreadLocalObjects.getThreadLocal("type")) || (mobileScreenName != null && mobileScreenName.isMobileLoginNameConfirmed()))) {
                    /**
                     *If the user mobile is a verified recovery number and either recovery is in progress or the mobile screen name is confirmed, allow sign-in with that
                     */
                } else if (mobileScreenName != null && !mobileScreenName.isMobileLoginNameConfirmed() && DataHandler.getInstance().isUnconfirmedSigninModeAllowed()) {
                    /**
                     *If the user mobilesn is unverified allow sign-in so that he can confirm the same and start signing in with same
                     **/
                } else if (!mobile.getIsVerified() && mobile.getMode() == UserMobileMode.RECOVERY_NUMBER.getValue() && "account_recovery".equals(ThreadLocalObjects.getThreadLocal("type"))) {
                    /**
                     * If the recovery has been initiated for unverified number, allow the signing to redirect to SSP
                    */
                } else {
                    return USER_MOBILE_NOT_EXISTS;
                }
            }
        } else {
            // Every non-primary type takes this branch, and a verified number in TFA mode passes
            // at once.
            if (mobile.getIsVerified() && mobile.getMode() == UserMobileMode.TFA_NUMBER.getValue()) {
                /**
                 *If the user mobile is verified and added as TFA number then can allow him to sign in with that
                 */
            }else {
                // Otherwise allow only when the sign-in was flagged as suspicious
                AuthToken at = (AuthToken) ThreadLocalObjects.getThreadLocal("token");
                // A missing thread-local token rejects the number outright.
                if(at != null) {
                    JSONObject json = new JSONObject(at.getAuthTokenDetails().getDetails());
                    // The sign-in params are a JSON string nested under "params" in the token
                    // details. When they are absent, the comparison uses -1.
                    SignInParams params = json.has("params") ? new SignInParams(new JSONObject(json.optString("params"))) : null;
                    if(SuspiciousSignin.Suspicious.SUSPICIOUS.getType() != (params != null ? params.getIsSuspiciousSignin() : -1)) {
                        return USER_MOBILE_NOT_EXISTS;
                    }
                } else {
                    return USER_MOBILE_NOT_EXISTS;
                }
            }
        }
        // Null signals that the number is allowed.
        return null;
    }

    /**
     * Unlike the sign-in path, this returns null both when validateMobile rejects the number and
     * when the SMS send fails. An empty JSON object means the code went out.
     */
    public JSONObject generateForAccountRecovery(AuthType type) throws IAMException {
        RecoveryType recType = (RecoveryType) ThreadLocalObjects.getThreadLocal("recovery_type");

        try {
            StatusCode code = validateMobile(type);
            if (code != null) {
                return null;
            }

            User user = getUser();
            String verCode = null;
            String mdigest = null;
            long createdTime = -1;
            // A password recovery type selects the fp use cases; any other value, including null,
            // selects resetip.
            MobileSMSUseCase smstype = RecoveryType.password == recType ? MobileSMSUseCase.fp : MobileSMSUseCase.resetip;

            // The "ar_data" map must be set for this thread, because a null map throws here and is
            // rethrown as Z101.
            HashMap<String, String> arData = (HashMap<String, String>) ThreadLocalObjects.getThreadLocal("ar_data");
            String hashedMobile = (String) getRequest().getAttribute("e_mobile");
            // An existing entry for this number means a resend. The stored code and its original
            // creation time are reused, so the user receives the same code, and only the use case
            // changes to the resend variant.
            if (arData.containsKey(hashedMobile)) {
                smstype = RecoveryType.password == recType ? MobileSMSUseCase.fp_resend : MobileSMSUseCase.resetip_resend;

                mdigest = arData.get(hashedMobile);
                JSONObject decryptedJson = new JSONObject( com.zoho.accounts.internal.util.CryptoUtil.EARDecrypt( "accounts.ear.secret.label", mdigest, false ) );
                verCode = decryptedJson.optString("otp");
                // If "ct" is missing, createdTime becomes -1.
                createdTime = decryptedJson.optLong("ct", -1);
            } else {

                verCode = Generator.VerificationCode.generate();
                createdTime = System.currentTimeMillis();
                // Encrypts a JSON object such as {"otp":"123456","ct":1700000000000}, which
                // verifyForAccountRecovery later decrypts to read "otp".
                mdigest = com.zoho.accounts.internal.util.CryptoUtil.EAREncrypt("accounts.ear.secret.label", new JSONObject().put("otp", verCode).put("ct", createdTime).toString(),false);
                // Stores the digest in a cache map whose key combines the ZUID and the SHA-512 hex
                // of the thread-local "sid", with the hashed mobile as the field name.
                Util.cacheInternalAPI.putStringInMap(MemCacheConstants.getOptionalPool(),MemCacheConstants.getAccountRecoveryKey(user.getZuid(),CodecUtil.sha512Hex((String) ThreadLocalObjects.getThreadLocal("sid"))),
                    hashedMobile, mdigest);
            }

            if (!SMS.sendVerificationCode(user, mobile.getCountryCode(), mobile.getMobile(), verCode, SMSType.verification_sms, smstype, createdTime)) {
                return null;
            }
        } catch (Exception e) {
            // Every failure is logged. An IAMException is rethrown unchanged, and any other
            // exception is wrapped as Z101.
            LOGGER.log(Level.WARNING, "Exception while generating OTP for account recovery", e);
            if (e instanceof IAMException) {
                throw (IAMException) e;
            } else {
                throw new IAMException(Z101, e);
            }
        }

        return new JSONObject();
    }

    /**
     * Returns null if the number is rejected, an empty JSON object once the SMS is queued, and
     * throws on failure. The session id must match the one later given to verify.
     */
    public JSONObject generateForSignin (AuthType authType, String sessionId, MobileSMSUseCase usecase) throws IAMException {
        try {
            StatusCode code = validateMobile(authType);
            if (code != null) {
                return null;
            }

            long createdTime = -1;
            // The key is the user's ZUID plus the session id, the same pair that verify rebuilds.
            MemCacheKey memCacheKey = MemCacheConstants.getOTPVerifyKey(getUser().getZuid(), sessionId);
            String eVcode = Util.cacheInternalAPI.getCache(MemCacheConstants.getOptionalPool(), memCacheKey);
            String vcode = null;
            // A cached code is reused, so a resend delivers the same digits and keeps the original
            // "ct". This branch leaves the expiry as it is.
            if(eVcode != null) {
                JSONObject decryptedJson = new JSONObject( com.zoho.accounts.internal.util.CryptoUtil.EARDecrypt( "accounts.ear.secret.label", eVcode, false ) );
                vcode = decryptedJson.optString("otp");
                 createdTime = decryptedJson.optLong("ct", -1);

            } else {
                vcode = Generator.VerificationCode.generate();
                createdTime = System.currentTimeMillis();
                eVcode = com.zoho.accounts.internal.util.CryptoUtil.EAREncrypt("accounts.ear.secret.label", new JSONObject().put("otp", vcode).put("ct", createdTime).toString(),false);
                // The validity is multiplied by 1000 before being passed as the expiry, so a value
                // of 300 becomes 300000.
                Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.getOptionalPool(), memCacheKey, eVcode, (Util.getTempTokenValidity() * 1000));
            }

            // The SMS is queued rather than sent directly, so this path has no send result to
            // check.
            SMSQueue.enqueue(SMSType.verification_sms, getUser(), mobile.getMobile(), mobile.getCountryCode(), vcode, usecase, createdTime);
        } catch (Exception ex) {
            // Unlike the other handlers, this one rethrows without logging.
            if(ex instanceof IAMException) {
                throw (IAMException) ex;
            } else {
                throw new IAMException(Z101, ex);
            }
        }
        return new JSONObject();
    }

    @Override
    public StatusCode verifyPrimaryAuthentication() throws IAMException {
        return verify(AuthType.primary, getRequest().getParameter("digest"));
    }

    @Override
    public StatusCode verifySecondaryAuthentication(AuthToken at) throws IAMException {
        return verify(AuthType.mfa, at.getToken());
    }

    @Override
    public StatusCode verifyReauthPrimaryAuthentication() throws IAMException {
        return verify(AuthType.primary, CryptoUtil.sha512Hex(IAMUtil.getCurrentTicket()));
    }

    @Override
    public StatusCode verifyRecoveryAuthentication(AuthType authType) throws IAMException {
        return verifyForAccountRecovery(authType);
    }

    /**
     * Returns null on a match and INVALID_VERIFICATION_CODE on a mismatch or a badly formed code,
     * and throws U136 when no code is stored for the session.
     */
    StatusCode verify(AuthType authType, String sessionId) throws IAMException {
        try {
            String vcode = String.valueOf( getResourceObject().get("code"));
            // Format is checked before mobile validation, so a malformed code reports
            // INVALID_VERIFICATION_CODE even for a rejected number.
            if(!IAMUtil.isValid(vcode)) {
                return INVALID_VERIFICATION_CODE;
            }

            StatusCode code = validateMobile(authType);
            if (code != null) {
                return code;
            }

            MemCacheKey memCacheKey = MemCacheConstants.getOTPVerifyKey(getUser().getZuid(), sessionId);
            String eVcode = Util.cacheInternalAPI.getCache(MemCacheConstants.getOptionalPool(), memCacheKey);
            // If the entry is absent, because it expired or was never generated for this session
            // id, the method throws instead of returning a status.
            if(eVcode == null) {
                throw new IAMException(U136);
            }

            String vercode = new JSONObject( com.zoho.accounts.internal.util.CryptoUtil.EARDecrypt( "accounts.ear.secret.label", eVcode, false ) ).optString("otp");

            // Exact string comparison. On a mismatch the cache entry is kept, so the user can
            // retry with the same code.
            if(vcode.equals(vercode)) {

                // A first successful code for an unconfirmed mobile screen name confirms that
                // screen name and marks the mobile verified through two PUTs.
                if(getUser().getMobileScreenName() != null && !getUser().getMobileScreenName().isMobileLoginNameConfirmed()) {
                    RestProtoUtil.PUT(Accounts.getMobileScreenNameURI(getUser().getZaid(), getUser().getZuid(), getUser().getMobileScreenName().getEmailId()), MobileScreenName.newBuilder().setUserMobileStatus(1).build());
                    RestProtoUtil.PUT(Accounts.getUserMobileURI(getUser().getZaid(), getUser().getZuid(), mobile.getMobile()), UserMobile.newBuilder().setIsVerified(true).build());
                }

                // The entry is deleted only after a match, which makes each code usable once.
                Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(), memCacheKey);
                return null;
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while verifying OTP ", e);
            if (e instanceof IAMException) {
                throw (IAMException) e;
            } else {
                throw new IAMException(Z101, e);
            }
        }

        return IAMStatusCode.StatusCode.INVALID_VERIFICATION_CODE;
    }

    /**
     * Mirrors verify but reads the stored digest from the thread-local "ar_data" map instead of
     * the sign-in cache.
     */
    public StatusCode verifyForAccountRecovery(AuthType type) throws IAMException {
        try {

            String vcode = String.valueOf( getResourceObject().get("code"));
            if( !IAMUtil.isValid( vcode ) ) {
                return IAMStatusCode.StatusCode.INVALID_VERIFICATION_CODE;
            }

            StatusCode code = validateMobile(type);
            if (code != null) {
                return code;
            }

            HashMap<String, String> data = (HashMap<String, String>) ThreadLocalObjects.getThreadLocal("ar_data");
            String hashedMobile = (String) getRequest().getAttribute("e_mobile");
            // The lookup key is the request attribute "e_mobile", the same key
            // generateForAccountRecovery used.
            String mdigest = data.containsKey(hashedMobile) ? data.get(hashedMobile) : null;

            if (mdigest == null) {
                throw new IAMException(U136);
            }

            String vercode = new JSONObject( com.zoho.accounts.internal.util.CryptoUtil.EARDecrypt( "accounts.ear.secret.label", mdigest, false ) ).optString("otp");
            if(vercode.equals(vcode)) {
                // On a match an unverified number is marked verified. If it equals the unconfirmed
                // mobile screen name (ISD code plus number, in IAM format), the PUT also asks for
                // it to be added as the mobile screen name.
                if(!mobile.getIsVerified()) {
                    Accounts.UserMobileURI muri = Accounts.getUserMobileURI(getUser().getZaid(), getUser().getZuid(), mobile.getMobile());
                    if(getUser().getMobileScreenName() != null && getUser().getMobileScreenName().getEmailId().equals(UserPhone.formatToIAMMobile(SMSUtil.getISDCode(mobile.getCountryCode()) + "", mobile.getMobile())) && !getUser().getMobileScreenName().isMobileLoginNameConfirmed()) {
                        muri.addAttribute(Attributes.ADD_AS_MOBILESCREENNAME.getValue(), Boolean.TRUE.toString());
                    }
                    RestProtoUtil.PUT(muri, UserMobile.newBuilder().setIsVerified(true).build());
                }
                return null;
            }

        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while verifying Mobile OTP ", e);
            if (e instanceof IAMException) {
                throw (IAMException) e;
            } else {
                throw new IAMException(Z101, e);
            }
        }

        return IAMStatusCode.StatusCode.INVALID_VERIFICATION_CODE;
    }

    @Override
    public JSONObject toJson() {
        // Builds the client-facing entry. "r_mobile" is the ISD-formatted number after
        // SigninUtil.getMorphedMobile, and "e_mobile" is the raw number encrypted.
        JSONObject mjson = new JSONObject();
        mjson.put("r_mobile", UserPhone.formatToIAMMobile(SMSUtil.getISDCode(mobile.getCountryCode()) + "", SigninUtil.getMorphedMobile(mobile.getMobile())));

            String eMobile = null;
            try {
                // If encryption fails, the error is logged and eMobile stays null. JSONObject.put
                // with a null value removes the key, so "e_mobile" is then left out.
                eMobile = com.zoho.accounts.internal.util.CryptoUtil.EAREncrypt("accounts.ear.secret.label", mobile.getMobile(),false );
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while encrypting device token : ", e);
            }
        mjson.put("e_mobile", eMobile);

        // "is_primary" appears only when true. Non-primary numbers omit the key rather than
        // setting it to false.
        if(mobile.getIsPrimary()) {
            mjson.put("is_primary", true);
        }
        return mjson;
    }

    /**
     * Like toJson, but "r_mobile" holds the full number without morphing, in IAM format only when
     * formatToIAMMobile is true.
     */
    public JSONObject toJsonData(boolean formatToIAMMobile){
        JSONObject mjson = new JSONObject();
        mjson.put("r_mobile",(formatToIAMMobile?UserPhone.formatToIAMMobile(SMSUtil.getISDCode(mobile.getCountryCode()) + "", mobile.getMobile()):mobile.getMobile()));
            String eMobile = null;
            try {
                eMobile = com.zoho.accounts.internal.util.CryptoUtil.EAREncrypt("accounts.ear.secret.label", mobile.getMobile(),false);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while encrypting device token : ", e);
            }
        mjson.put("e_mobile", eMobile);

        if(mobile.getIsPrimary()) {
            mjson.put("is_primary", true);
        }
        return mjson;
    }

    @Override
    public SignInPrimaryModes getPrimarySigninMode() {
        // A fixed mode value with no mobile access, so it is usable even on instances built
        // without a mobile.
        return SignInPrimaryModes.OTP;
    }

    @Override
    public MFAPreference getMFASigninMode() {
        return MFAPreference.SMS;
    }

    @Override
    public RecoveryAuditData getRecoveryMode() {
        return RecoveryAuditData.MOBILE;
    }
}
