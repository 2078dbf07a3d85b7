/*
 * Flags users whose MFA method is SMS and who have had SMS OTP resends on one of their TFA
 * numbers. The announcement points them to the OneAuth app. For org users whose auth-domain MFA
 * policy lists modes, it shows only if that list includes a OneAuth app mode. getDataMap supplies
 * the app link, taken from the "tfa.banner.one.auth.url" configuration with a default that depends
 * on the user agent.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.internal.PhoneUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.phone.SMSQueue;
import com.zoho.accounts.phone.SMSUtil;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class OTPFailureAnnouncement extends AnnouncementInterface {

    private static final Logger LOGGER = Logger.getLogger(OTPFailureAnnouncement.class.getName());

    @Override
    public boolean isAnnouncementRequired(HttpServletRequest req, User user, AppResourceProto.App.AppAnnouncement appAnnouncement) {
        if (user != null) {
            try {
                UserPreference userPref = user.getUserPreference();
                if (userPref != null && userPref.isTFAEnabled() && userPref.getTFAPrefOption() == AccountsConstants.MFAPreference.SMS.dbValue()) {
                    if (user.isOrgUser()) {
                        List<String> allowedModes = Util.getUserAuthDomainMFAPolicyModesList(user);
                        // A null or empty mode list means the org places no restriction, so the
                        // resend check below still runs.
                        if (allowedModes != null && !allowedModes.isEmpty()) {
                            int mode = -1;
                            boolean isOneAuthPresent = false;
                            for (String allowedMode : allowedModes) {
                                // A mode that is not a number throws NumberFormatException. The
                                // catch below turns that into false.
                                mode = Integer.parseInt(allowedMode);
                                if (AccountsConstants.MFAPreference.isOneAuthAppMode(mode)) {
                                    isOneAuthPresent = true;
                                    break;
                                }
                            }
                            if (!isOneAuthPresent) {
                                return false;
                            }
                        }
                    }
                    AccountsProto.Account.User.UserMobile[] userMobiles = PhoneUtil.getUserTFANumbers(user);
                    for (AccountsProto.Account.User.UserMobile um : userMobiles) {
                        // Each number is keyed as its ISD code followed by the mobile number. The
                        // first number with a nonzero resend count for mfa_signin_resend decides
                        // true.
                        if (SMSQueue.getMobileNumberUseCaseRetryCount(user.getZuid(), SMSUtil.getISDCode(um.getCountryCode()) + um.getMobile(), AccountsInternalConst.MobileSMSUseCase.mfa_signin_resend) > 0) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception during otp failure announcement", e);
            }
        }
        return false;
    }

    @Override
    public HashMap<String, Object> getDataMap(HttpServletRequest req, User user) {
        HashMap<String, Object> dataMap = new HashMap<>();
        // The configured value overrides both defaults. Only the default changes between mobile
        // and other user agents.
        dataMap.put("oneauth_url", AccountsConfiguration.getConfiguration("tfa.banner.one.auth.url", com.adventnet.iam.internal.Util.isMobileUserAgent(req) ? "https://shortlink.example/oa_acc_mfa_otpdelay" : "https://shortlink.example/MFA_OTPdelay"));
        return dataMap;
    }
}
