/*
 * Decides whether to prompt a user to add recovery details, and builds the data the prompt page
 * needs. isAnnouncementRequired checks in order. First, when the config flag is on, it checks for
 * a verified mobile if the user is an org super admin or service admin. Next it looks for a
 * suspicious sign-in completed with a recovery code by a user without two-factor enabled. Last it
 * checks whether the user already has another-domain email or recovery numbers. Any exception is
 * logged and read as no announcement. getDataMap repeats the verified-mobile query to mark the
 * prompt as mobile only.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.PhoneUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.SuspiciousSignin;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.resource.Criteria;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class AddRecoveryAnnouncement extends AnnouncementInterface {

    private static final Logger LOGGER = Logger.getLogger(AddRecoveryAnnouncement.class.getName());

    @Override
    public boolean isAnnouncementRequired(HttpServletRequest req, User user, AppResourceProto.App.AppAnnouncement appAnnouncement) {
        try {
            if (AccountsConfiguration.ENABLE_VERIFIED_MOBILE_POST_ANNOUNCEMENT.toBooleanValue() && Util.isOrgSuperAdminOrServiceAdmin(user)) {
                AccountsProto.Account.User.UserMobile userMobile = Accounts.getUserMobileURI(user.getZaid(), user.getZuid()).getQueryString()
                        .setCriteria(new Criteria(Accounts.RESOURCE.USERMOBILE.IS_VERIFIED, Boolean.valueOf(true)))
                        .build().GET();

                // An admin with no verified mobile is prompted whatever the later checks would
                // say.
                if (userMobile == null) {
                    return true;
                }
            }

            // A null preference counts as two-factor not enabled, so such a user signing in with a
            // recovery code is prompted.
            if((user.getUserPreference() == null || !user.getUserPreference().isTFAEnabled()) && isAMFAVerifiedUsingRecoveryCode()) {
                return true;
            }

            // Org members who are not super admins stop here, but the two checks above can already
            // have prompted them.
            if(user.isOrgUser() && !user.isOrgSuperAdmin()) {
                return false;
            }

            List<UserEmail> userEmails = Util.getOtherDomainUserEmails(user);
            // Either one other-domain email or one recovery number is enough to skip the prompt.
            if (userEmails.size() > 0 || PhoneUtil.hasRecoveryNumbers(user)) {
                return false;
            }

            return true;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "@@@@Exception while fetching recovery email or mobile for @zoho users :: ZUID : {0}, Exception : {1} ", new Object[]{user.getZuid(), e});
            return false;
        }
    }

    /**
     * Reads the sign-in state from the temp-token params when they exist, else from the current
     * user if it is a Ticket; both paths need a suspicious sign-in whose secondary mode was a
     * recovery code.
     */
    private static boolean isAMFAVerifiedUsingRecoveryCode() {
        SignInParams params = SigninUtil.getSigninParamsFromTempToken();
        if(params != null) {
            return SuspiciousSignin.Suspicious.SUSPICIOUS.getType() == params.getIsSuspiciousSignin() &&
                    AccountsConstants.MFAPreference.RECOVERY_CODE == params.getSecondarySignInMode();
        } else {
            // The instanceof test keeps a non-Ticket or null current user from causing a cast
            // failure; such users count as not verified by recovery code.
            Ticket t = (IAMUtil.getCurrentUser() instanceof Ticket) ? (Ticket) IAMUtil.getCurrentUser() : null;
            return t != null && t.isSuspiciousSignIn() && AccountsConstants.MFAPreference.RECOVERY_CODE == t.getSecondaySignInMode();
        }
    }

    @Override
    public HashMap<String, Object> getDataMap(HttpServletRequest req, User user) {
        HashMap<String, Object> dataMap = new HashMap<String, Object>();
        try {
            if (AccountsConfiguration.ENABLE_VERIFIED_MOBILE_POST_ANNOUNCEMENT.toBooleanValue() && Util.isOrgSuperAdminOrServiceAdmin(user)) {
            	AccountsProto.Account.User.UserMobile userMobile = Accounts.getUserMobileURI(user.getZaid(), user.getZuid()).getQueryString()
            		    .setCriteria(new Criteria(Accounts.RESOURCE.USERMOBILE.IS_VERIFIED, Boolean.valueOf(true)))
            		    .build().GET();
                if (userMobile == null) {
                    // Stored as the string "true", not a Boolean.
                    dataMap.put("mobile_only", "true");
                }
            }
            dataMap.put("otp_length", MailUtil.Generator.VerificationCode.getLength());
            dataMap.put("country_list", com.adventnet.iam.internal.Util.getCountryList());
            dataMap.put("req_country", com.adventnet.iam.internal.Util.getCountryCodeFromRequestUsingIP(req));

            return dataMap;

        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while fetching details for add-recovery announcement", e);
        }
        // On any failure callers get null rather than a partly filled map.
        return null;
    }

}
