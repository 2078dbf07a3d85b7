package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.UserSession;
import com.adventnet.iam.internal.PhoneUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.phone.SMS;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

public class CSPersistenceAPIImpl {

    private static final Logger LOGGER = Logger.getLogger(CSPersistenceAPIImpl.class.getName());

    /**
     * Reuses a still-valid code when the user's token pair details map this mobile number to a
     * verification id. Otherwise it generates and stores a new code. Returns false only when um is
     * null.
     */
    public static boolean sendVerificationCode(HttpServletRequest request, User user, AccountsProto.Account.User.UserMobile um, AccountsInternalConst.MobileSMSUseCase usecase) throws Exception {
        if (um != null) {
            String mobileNo = um.getMobile();
            String countryCode = um.getCountryCode();
            long createdTime = -1;
            String oldVcid = null;
            String vcid = null;
            AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails tokenPairDetail = getUserTokenPairDetails(user);
            if (tokenPairDetail != null && tokenPairDetail.hasDetails()) {
                String details = tokenPairDetail.getDetails();
                JSONObject json = new JSONObject(details);
                oldVcid = json.optString(mobileNo);
            }
            AccountsProto.Account.User.UserVerificationCode vcode = null;
            if (Util.isValid(oldVcid)) {
                vcode = Util.getValidUserVerificationCode(user.getZaid(), user.getZUID() + "", oldVcid);
            }
            String verCode;
            // Resending a reused code keeps its original createdTime, so the send does not look
            // newer than the code is.
            if (vcode == null) {
                verCode = MailUtil.Generator.VerificationCode.generate();
                createdTime = System.currentTimeMillis();
                vcid = SMS.addVerificationCode(user.getZaid(), String.valueOf(user.getZUID()), mobileNo, verCode);
            } else {
                verCode = vcode.getVerificationCode();
                vcid = oldVcid;
                createdTime = vcode.getCreatedTime();
            }
            SMS.sendUserPhoneVerification(user.getZaid(), String.valueOf(user.getZUID()), user.getZoid(), mobileNo, verCode, SMS.SMSType.sms.getIntegerValue(), countryCode, user.getLanguage(), user.getLanguageVariant(), null, usecase, createdTime, user);
            // The id is written back only when it changed; oldVcid may be null, which never equals
            // a new id. The JSON written holds only this number's entry.
            if (!vcid.equals(oldVcid)) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put(mobileNo, vcid);
                // A detail record with no details text is updated, not created a second time.
                if (tokenPairDetail != null) {
                    updateUserTokenPairDetails(user, jsonObj.toString());
                } else {
                    generateUserTokenPairDetails(user, jsonObj.toString());
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Checks the code without marking the number verified. On success it stamps the recovery
     * last-updated time. A failure to stamp is only logged and still returns true.
     */
    public static boolean verifyUserMobileForTFA(User user, String code, String mobile) throws IAMException {
        if (!verifyUserMobile(user, code, mobile, false)) {
            return false;
        }
        try {
            String zaid = user.getZaid();
            Long zuid = user.getZUID();
            Accounts.getPropertiesURI(zaid, zuid, Util.appendIAMPropertyPrefix("TFA_RECOVERY_LAST_UPDATED_TIME")).POSTONPUT(AccountsProto.Account.User.Properties.newBuilder().setPropValue(System.currentTimeMillis() + "").build());
        } catch (ResourceException e) {
            LOGGER.log(Level.SEVERE, "Error while updating TFA Recovery last modified property for ZUID ::" + user.getZUID(), e);
        }
        return true;
    }

    /**
     * Only an existing, verified number can become the TFA number. It is made primary, and then
     * the SMS preference is stored.
     */
    public static boolean setAsTFANumber(User user, String mobileNo) throws IAMException, ResourceException {
        AccountsProto.Account.User.UserMobile um = (AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(RestProtoUtil.getZAID(user), user.getZUID(), mobileNo));
        if (um != null && um.getIsVerified()) {
            changePrimaryUserMobile(user, mobileNo);
            changeTFAPreference(user.getZUID(), 1, AccountsConstants.MFAPreference.SMS.dbValue());
            return true;
        }

        return false;
    }

    public static boolean verifyUserMobile(User user, String code, String mobile) throws IAMException {
        return verifyUserMobile(user, code, mobile, true);
    }

    /**
     * When the stored code is "0" nothing is pending, so any submitted code fails. On a match the
     * code is reset to "0" so it cannot be used again. isVerified is written from makeVerified, so
     * the TFA path stores false.
     */
    public static boolean verifyUserMobile(User user, String code, String mobile, boolean makeVerified) throws IAMException {
        AccountsProto.Account.User.UserMobile um = (AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(RestProtoUtil.getZAID(user), user.getZUID(), mobile));
        if (um != null && !um.getVerificationCode().equals("0") && um.getVerificationCode().equals(code)) {
            boolean primary = um.getIsPrimary();
            // If no other number is verified, this one becomes primary; otherwise it keeps its
            // current primary flag.
            if (RestProtoUtil.COUNT(Accounts.getUserMobileURI(RestProtoUtil.getZAID(user), user.getZUID())
                    .getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERMOBILE.IS_VERIFIED, true).and(new Criteria(Accounts.RESOURCE.USERMOBILE.MOBILE, Criteria.Comparator.NOT_EQUALS, um.getMobile()))).build()) == 0) {
                primary = true;
            }
            RestProtoUtil.PUT(Accounts.getUserMobileURI(RestProtoUtil.getZAID(user), user.getZUID(), mobile), AccountsProto.Account.User.UserMobile.newBuilder().setIsPrimary(primary).setIsVerified(makeVerified).setVerificationCode("0").build());
            return true;
        }
        return false;
    }

    /**
     * Adds the number as an already verified, primary TFA number. Blank input, or a number that is
     * already the primary TFA number, is a no-op.
     */
    public static void changeTFAPrimaryMobile(User user, String mobile, String countryCode) throws IAMException, ResourceException {
        if (!Util.isValid(mobile) || !Util.isValid(countryCode)) {
            return;
        }

        AccountsProto.Account.User.UserMobile tfaNumber = PhoneUtil.getUserPrimaryTFANumber(user);
        if (tfaNumber != null && mobile.equals(tfaNumber.getMobile())) {
            return;
        }

        AccountsProto.Account.User.UserMobile.Builder mob = AccountsProto.Account.User.UserMobile.newBuilder()
                .setCountryCode(countryCode)
                .setMobile(mobile)
                .setVerifyType(SMS.SMSType.verification_sms.getIntegerValue())
                .setMode(AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue())
                .setIsPrimary(true)
                .setIsVerified(true)
                .setVerificationCode("0");

        // The new number is posted before the old one is demoted. If the POST throws, the old
        // primary is left as it was.
        Accounts.getUserMobileURI(user.getZaid(), user.getZUID(), mobile).POST(mob.build());

        if (tfaNumber != null) {
            RestProtoUtil.PUT(Accounts.getUserMobileURI(user.getZaid(), user.getZUID(), tfaNumber.getMobile()),
                    AccountsProto.Account.User.UserMobile.newBuilder().setIsPrimary(false).build());
        }
    }

    public static boolean deleteUserMobile(User user, String mobile) throws IAMException {
        return RestProtoUtil.DELETE(Accounts.getUserMobileURI(RestProtoUtil.getZAID(user), user.getZUID(), mobile));
    }

    public static boolean resendUserMobileVerification(User user, String phoneNo, AccountsInternalConst.MobileSMSUseCase usecase) throws IAMException {
        try {
            AccountsProto.Account.User.UserMobile um = (AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(RestProtoUtil.getZAID(user), user.getZUID(), phoneNo));
            if (um == null) {
                return false;
            }
            // A pending code is resent unchanged; only "0" (nothing pending) makes a fresh one.
            String verifyCode = um.getVerificationCode().equals("0") ? MailUtil.Generator.VerificationCode.generate() : um.getVerificationCode();
            // For a reused code, the time falls back from modified to created time to now,
            // skipping zero values.
            long createdTime = um.getVerificationCode().equals("0") ? System.currentTimeMillis() : (um.getModifiedTime() != 0 ? um.getModifiedTime() : (um.getCreatedTime() != 0 ? um.getCreatedTime() : System.currentTimeMillis()));

            AccountsProto.Account.User.UserMobile newUm = AccountsProto.Account.User.UserMobile.newBuilder().setVerificationCode(verifyCode).build();
            RestProtoUtil.PUT(Accounts.getUserMobileURI(RestProtoUtil.getZAID(user), user.getZUID(), phoneNo), newUm);
            // Codes first sent by voice call are resent with the call use case, whatever use case
            // was passed in.
            if (um.getVerifyType() == SMS.SMSType.verification_call.getIntegerValue()) {
                usecase = AccountsInternalConst.MobileSMSUseCase.tfa_setup_resend_call;
            }
            SMS.sendUserPhoneVerification(RestProtoUtil.getZAID(user), um.getParent().getZuid(), user.getZoid(), phoneNo, verifyCode, um.getVerifyType(), um.getCountryCode(), user.getLanguage(), user.getLanguageVariant(), null, usecase, createdTime, user);
            return true;
        } catch (ResourceException ex) {
            // Converts the resource error into an IAMException; the false below is reached only if
            // that call returns.
            com.zoho.accounts.internal.util.Util.throwIAMException(ex);
        }
        return false;
    }

    /**
     * Demotes the current primary TFA number first, then promotes the given one. Between the two
     * PUTs no number is primary. Returns true at once if the number is already primary.
     */
    public static boolean changePrimaryUserMobile(User user, String mobile) throws IAMException, ResourceException {
        AccountsProto.Account.User.UserMobile primary = PhoneUtil.getUserPrimaryTFANumber(user);
        if (primary != null && primary.getIsPrimary() && primary.getMobile().equals(mobile)) {
            return true;
        }
        if (primary != null) {
            AccountsProto.Account.User.UserMobile.Builder usermobileBuilder = AccountsProto.Account.User.UserMobile.newBuilder()
                    .setIsPrimary(false);
            // With TFA on, the old number stays a TFA number; without it, the old number becomes a
            // recovery number.
            if (Util.isTFAEnabled(user)) {
                usermobileBuilder.setMode(AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue()).setIsPrimary(false);
            } else {
                usermobileBuilder.setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue());
            }
            RestProtoUtil.PUT(Accounts.getUserMobileURI(RestProtoUtil.getZAID(user), user.getZUID(), primary.getMobile()), usermobileBuilder.build());
        }
        RestProtoUtil.PUT(Accounts.getUserMobileURI(RestProtoUtil.getZAID(user), user.getZUID(), mobile), AccountsProto.Account.User.UserMobile.newBuilder().setIsPrimary(true).setMode(AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue()).build());
        return true;

    }

    public static boolean validateVerificationCode(long zuid, String code, String vcid) throws IAMException {
        try {
            String zuidStr = String.valueOf(zuid);
            return SMS.validateCode(zuidStr, code, vcid);
        } catch (ResourceException ex) {
            com.zoho.accounts.internal.util.Util.throwIAMException(ex);
        }
        return false;
    }

    /**
     * A ticket is valid for the policy's trust days, or the configured default when there is no
     * policy or the policy gives -1. A value of 0 or less rejects every ticket. Expired tickets
     * are deleted.
     */
    public static boolean validateTFATicket(User user, String ticket, AccountsProto.Account.AuthDomain.MFAPolicy mfaPolicy) throws IAMException {
        if (Util.isValid(ticket)) {
            AccountsProto.Account.User.AuthToken at = (AccountsProto.Account.User.AuthToken) RestProtoUtil.GET(Accounts.getAuthTokenURI(user.getZaid(), user.getZuid(), ticket)
                    .getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.AUTHTOKEN.TOKEN_TYPE, AccountsConstants.TokenType.tfaticket)).build());
            if (at != null) {
                int trustMFASess = (mfaPolicy != null && mfaPolicy.getTrustMfaSessionValidity() != -1) ? mfaPolicy.getTrustMfaSessionValidity() : AccountsConfiguration.TFA_TRUSTED_DAYS.toIntValue();
                // For example, 30 days allows 30 * 86,400,000 = 2,592,000,000 ms since the ticket
                // was created. The 1000L makes the last multiplication long.
                boolean isValid = trustMFASess > 0 && (System.currentTimeMillis() - at.getCreatedTime()) <= trustMFASess * 24 * 60 * 60 * 1000L;

                if (isValid) {
                    return true;
                } else {
                    LOGGER.log(Level.FINE, "@@@@@TFA ticket gets invalidated. tokenid :: {0}, isValidTicket :: {1}", new Object[]{at.getTokenId(), isValid});
                    RestProtoUtil.DELETE(Accounts.getAuthTokenURI(at.getParent().getZaid(), at.getParent().getZuid(), at.getToken()));
                }
            }
        }
        return false;
    }

    /**
     * Returns null, never an empty array, when the account is unknown or the user has no devices.
     */
    public static AccountsProto.Account.User.UserDevice[] getUserDevices(long zuid) throws IAMException {
        String zuidstr = String.valueOf(zuid);
        String zaid = RestProtoUtil.getZAIDFromZUID(zuidstr);
        if (zaid != null) {
            AccountsProto.Account.User.UserDevice[] uds = (AccountsProto.Account.User.UserDevice[]) RestProtoUtil.GETS(Accounts.getUserDeviceURI(zaid, zuid));
            if (uds != null && uds.length > 0) {
                return uds;
            }
        }
        return null;
    }

    public static UserPhone getUserPhone(long zuid, String phoneNo) throws IAMException {
        String zuidstr = String.valueOf(zuid);
        String zaid = RestProtoUtil.getZAIDFromZUID(zuidstr);
        if (zaid != null) {
            return ProtoToZliteUtil.toUserPhoneNumber((AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(zaid, zuid, phoneNo)));
        }
        return null;
    }

    public static List<UserSession> getUserTFASession(long zuid) throws IAMException {
        String zuidStr = String.valueOf(zuid);
        String zaid = RestProtoUtil.getZAIDFromZUID(zuidStr);
        if (zaid != null) {
            return ProtoToZliteUtil.toUserSessions((AccountsProto.Account.User.AuthToken[]) RestProtoUtil.GETS(Accounts.getAuthTokenURI(zaid, zuid)
                    .getQueryString()
                    .setCriteria(new Criteria(Accounts.RESOURCE.AUTHTOKEN.TOKEN_TYPE, AccountsConstants.TokenType.tfaticket.name()))
                    .build()));
        }
        return null;
    }

    public static boolean closeAllTFASessions(long zuid) throws IAMException {
        String zuidStr = String.valueOf(zuid);
        String zaid = RestProtoUtil.getZAIDFromZUID(zuidStr);
        if (zaid != null) {
            return RestProtoUtil.DELETE(Accounts.getAuthTokenURI(zaid, zuidStr)
                    .getQueryString()
                    .setCriteria(new Criteria(Accounts.RESOURCE.AUTHTOKEN.TOKEN_TYPE, AccountsConstants.TokenType.tfaticket.name()))
                    .build());
        }
        return false;
    }

    public static boolean isRecoveryCodeExist(User user) throws ResourceException {
        return isRecoveryCodeExist(user, false);
    }

    /**
     * When the org policy restricts backups, no lookup is made and false is returned. If the
     * caller asked for it, the restriction is also flagged in a thread local. Non-org users have
     * no policy.
     */
    public static boolean isRecoveryCodeExist(User user, boolean returnRestrictBackupStatus) throws ResourceException {
        if (user != null) {
            AccountsProto.Account.AuthDomain.MFAPolicy mfaPolicy = user.isOrgUser() ? Util.getUserAuthDomainMFAPolicy(user) : null;
            if (returnRestrictBackupStatus && (mfaPolicy != null && mfaPolicy.getRestrictBackup())) {
                ThreadLocalObjects.addToThreadLocal("restrictBackup", true);
            } else if (mfaPolicy == null || !mfaPolicy.getRestrictBackup()) {
                return Accounts.getRecoveryCodeURI(user.getZaid(), user.getZuid()).GET() != null;
            }
        }
        return false;
    }

    /**
     * Replaces all recovery codes. Existing codes are deleted, then limit empty records are
     * posted; no code values are set here. Blocked by an org policy that restricts backups.
     */
    public static boolean generateRecoveryCodes(User user) throws IAMException {
        if (user != null) {
            String zuid = user.getZuid();
            String zaid = user.getZaid();
            AccountsProto.Account.AuthDomain.MFAPolicy mfaPolicy = user.isOrgUser() ? Util.getUserAuthDomainMFAPolicy(user) : null;
            if (mfaPolicy != null && mfaPolicy.getRestrictBackup()) {
                LOGGER.log(Level.WARNING, "Recovery codes not allowed in Org Policy");
                return false;
            }
            int limit = Util.getRecoveryCodeLimit();
            RestProtoUtil.DELETE(Accounts.getRecoveryCodeURI(zaid, zuid));
            AccountsProto.Account.User.RecoveryCode recoveryCodes[] = new AccountsProto.Account.User.RecoveryCode[limit];
            for (int i = 0; i < limit; i++) {
                recoveryCodes[i] = AccountsProto.Account.User.RecoveryCode.newBuilder().build();
            }
            RestProtoUtil.POST(Accounts.getRecoveryCodeURI(zaid, zuid), recoveryCodes);

            // Property failures are logged only; the new codes stay and true is still returned.
            try {
                Accounts.getPropertiesURI(zaid, zuid, Util.appendIAMPropertyPrefix("TFA_RECOVERY_LAST_UPDATED_TIME")).POSTONPUT(AccountsProto.Account.User.Properties.newBuilder().setPropValue(System.currentTimeMillis() + "").build());
                // The old recovery preference and backup code info are cleared so they do not
                // refer to the replaced codes.
                Accounts.getPropertiesURI(zaid, zuid, Util.appendIAMPropertyPrefix("TFA_RECOVERY_PREFERENCE")).DELETE();
                Accounts.getPropertiesURI(zaid, zuid, Util.appendIAMPropertyPrefix("TFA_BKPCODES_INFO")).DELETE();
            } catch (ResourceException e) {
                LOGGER.log(Level.SEVERE, "Error while updating TFA Recovery last modified property for ZUID ::" + zuid, e);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the decrypted codes joined by ":" under RECOVERY_CODES, plus CREATED_TIME. Returns
     * null when backups are restricted, when there are no records, or when none decrypt.
     */
    public static Map<String, String> getRecoveryCodes(User user) throws IAMException {
        String zuid = user.getZuid();
        String zaid = user.getZaid();
        AccountsProto.Account.AuthDomain.MFAPolicy mfaPolicy = user.isOrgUser() ? Util.getUserAuthDomainMFAPolicy(user) : null;
        if (mfaPolicy != null && mfaPolicy.getRestrictBackup()) {
            LOGGER.log(Level.WARNING, "Recovery codes not allowed in Org Policy");
            return null;
        }
        if (zaid != null) {
            int limit = Util.getRecoveryCodeLimit();
            AccountsProto.Account.User.RecoveryCode recoveryCodes[] = (AccountsProto.Account.User.RecoveryCode[]) RestProtoUtil.GETS(Accounts.getRecoveryCodeURI(zaid, zuid).getQueryString().setLimit(0, limit).build());
            if (recoveryCodes != null) {
                Map<String, String> codes = new HashMap<>(2);
                String code = null;
                StringBuilder sb = new StringBuilder();
                long createdTime = -1L;
                for (AccountsProto.Account.User.RecoveryCode recoveryCode : recoveryCodes) {
                    if (recoveryCode.getRecoveryCode() != null) {
                        // A code that fails to decrypt is logged and left out; the rest are still
                        // returned.
                        try {
                            code = com.zoho.accounts.internal.util.CryptoUtil.EARDecryptWithBackwardCompatibility("recovery_secret", recoveryCode.getRecoveryCode(), false);
                            sb.append(code).append(":");
                            // CREATED_TIME ends up as the time of the last code that decrypted.
                            createdTime = recoveryCode.getCreatedTime();
                        } catch (Exception ex) {
                            LOGGER.log(Level.SEVERE, "Exception while decrypting recovery code ::" + ex);
                        }
                    }
                }

                String codesList = sb.toString();
                if (Util.isValid(codesList)) {
                    // Drops the trailing separator, so codes a and b give "a:b".
                    if (codesList.endsWith(":")) {
                        codesList = codesList.substring(0, codesList.length() - 1);
                    }
                    codes.put("RECOVERY_CODES", codesList);
                    codes.put("CREATED_TIME", String.valueOf(createdTime));
                    return codes;
                }
            }
        }
        return null;
    }
}
