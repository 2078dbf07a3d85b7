/*
 * Decides whether to prompt a TFA user to review or regenerate their backup recovery codes, and
 * builds the data for that prompt. After a sign-in that used a recovery code, it prompts when an
 * admin set the codes up or at most one code is left. Otherwise it prompts when the codes are
 * older than the regeneration interval and the last visit to the announcement is past its quiet
 * period. Both methods read the announcement id and period from static fields.
 * isAnnouncementRequired fills those fields, so it must run before getDataMap.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class TFARecoveryModesUpdate extends AnnouncementInterface {
    private static final Logger LOGGER = Logger.getLogger(TFARecoveryModesUpdate.class.getName());
   
    /**
     * Static fields shared by every instance and thread; each call to isAnnouncementRequired
     * overwrites them with the current announcement's id and period of days.
     */
    private static String announcementID = "";
    private static int announcementDays = 0;

    @Override
    public boolean isAnnouncementRequired(HttpServletRequest req, User user, AppResourceProto.App.AppAnnouncement appAnnouncement) {
        try {
          
            // Stored before any early return so getDataMap can use them even when the result is
            // false.
            announcementID = appAnnouncement.getAnnouncementId();
            announcementDays = appAnnouncement.getPeriodOfDays();
            if(Util.isMobileUserAgent(req)) {
                return false;
            }
            if(!Util.isTFAEnabled(user)) {
                return false;
            }
            
            // The auth token of the current request, if any, carries the sign-in details as JSON
            // with an optional "params" object.
            AccountsProto.Account.User.AuthToken at = (AccountsProto.Account.User.AuthToken) ThreadLocalObjects.getThreadLocal("token");
            
            if(at != null && at.hasAuthTokenDetails() && at.getAuthTokenDetails().hasDetails()) {   
                String details = at.getAuthTokenDetails().getDetails();
                JSONObject json = new JSONObject(details);
                if(json.has("params")) {
                    SignInParams params = new SignInParams(new JSONObject(json.optString("params")));
                    // When an admin has restricted backup codes, the prompt is never shown.
                    if(params.isBkpcodeRestrictedByAdmin()) {
                        return false;
                    }
    
                    if(params != null && params.getModeOfSignin() != null) {
                        // The sign-in mode string is split on '-'; a value such as "a-b-c" gives
                        // three parts, and the third is parsed as the MFA mode.
                        ArrayList<String> modeOfSignIn = new ArrayList<>(Arrays.asList(params.getModeOfSignin().split("-")));
                        if(modeOfSignIn != null && modeOfSignIn.size() >= 3) {
                    
                            AccountsConstants.MFAPreference mfaMode = AccountsConstants.MFAPreference.valueOfInt(IAMUtil.getInt(modeOfSignIn.get(2)));
                    
                            if(mfaMode.dbValue() == AccountsConstants.MFAPreference.RECOVERY_CODE.dbValue()) {
                                // After a recovery-code sign-in, the prompt is forced when the
                                // recovery preference is the support-admin value.
                                AccountsProto.Account.User.Properties prop = (AccountsProto.Account.User.Properties) RestProtoUtil.GET(Accounts.getPropertiesURI(user.getZaid(), user.getZuid(), Util.appendIAMPropertyPrefix("TFA_RECOVERY_PREFERENCE")));
                                if((prop != null) && (AccountsInternalConst.TFARecoveryPreference.SUPPORT_ADMIN.getValue().equals(prop.getPropValue()))) {
                                    return true;
                                }
                                // It is also forced when at most one recovery code remains.
                                if((RestProtoUtil.COUNT(Accounts.getRecoveryCodeURI(user.getZaid(), user.getZuid())) <= 1)){
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            int lastVisitiedTimeInDays = 0;
            
            // Days since the user last visited this announcement, truncated; with no status record
            // it stays 0.
            SystemResourceProto.UserAnnouncementStatus status = Util.USERAPI.getUserAnnouncementStatus(user.getZUID(), announcementID);
            if (status != null) {
                lastVisitiedTimeInDays = (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - status.getVisitedTime());
            }
            AccountsProto.Account.User.Properties prop = null;
             prop = Accounts.getPropertiesURI(user.getZaid(), user.getZuid(), Util.appendIAMPropertyPrefix("TFA_RECOVERY_LAST_UPDATED_TIME")).GET();
            
            // No visit record and no recorded code update means the user has never been prompted.
            if(status == null && prop == null) {
                return true;
            }
            // Codes never updated, and the quiet period since the last visit is over.
            if(status != null && prop == null && announcementDays < lastVisitiedTimeInDays) {
               return true;
            }
            // Still inside the quiet period: with 30 days, a visit 30 or fewer days ago suppresses
            // the prompt.
            if(status != null && (announcementDays >= lastVisitiedTimeInDays)) {
                return false;
            }
            // Every path reaching here has a non-null prop, since both null-prop cases returned
            // above; the value is the last update time in milliseconds.
            final long createdTime = (prop != null) ? Long.parseLong(prop.getPropValue()) : System.currentTimeMillis();
            // The configured days, 180 by default, are converted to milliseconds: 180 × 86,400,000
            // = 15,552,000,000.
            final long interval = (int) AccountsConfiguration.getConfigurationTyped(AccountsConfiguration.BACKUPCODE_REGENERATION_INTERVAL_DAYS.getConfigName(), 180) * 24 * 60 * 60 * 1000L;
            // Because && binds tighter than ||, this means: codes older than the interval, and
            // either no status or a visited-or-used status past the quiet period.
            if((System.currentTimeMillis() - createdTime > interval) && (status == null || (status.getStatus() == AccountsInternalConst.AppAnnouncementStatus.VISITED.getType() || status.getStatus() == AccountsInternalConst.AppAnnouncementStatus.USED.getType()) && (announcementDays < lastVisitiedTimeInDays))) {
                
                return true;
            }
            return false;
        } catch (Exception e) {
             LOGGER.log(Level.WARNING, "@@@@TFARecoveryModeUpdate exception : ZUID : {0}, Exception : {1} ",new Object[]{user.getZuid(),e});
        }
        return false;
    }
    @Override
    public HashMap<String, Object> getDataMap(HttpServletRequest req, User user) 
    {
        long count = 0;
        HashMap<String, Object> data = new HashMap<>();
        SystemResourceProto.UserAnnouncementStatus status = null;
        try {
            // Number of recovery codes the user still has; it is reported as "count" and also used
            // in the regenerate check.
            count = RestProtoUtil.COUNT(Accounts.getRecoveryCodeURI(user.getZaid(), user.getZuid()));
            data.put("count", count);
            // Sign-in details are read only when the current user is a Ticket; otherwise no
            // sign-in flags are added.
            if(IAMUtil.getCurrentUser() instanceof Ticket) {
            Ticket ticket = (Ticket) IAMUtil.getCurrentUser();
            if(ticket != null) {
                AccountsConstants.MFAPreference mfaMode = ticket.getSecondaySignInMode();
                
                if(IAMUtil.isValid(mfaMode) && mfaMode.dbValue() == AccountsConstants.MFAPreference.RECOVERY_CODE.dbValue()) {
                    data.put("signin_using_bkp", true);
                    AccountsProto.Account.User.Properties prop = Accounts.getPropertiesURI(user.getZaid(), user.getZuid(), Util.appendIAMPropertyPrefix("TFA_RECOVERY_PREFERENCE")).GET();
                    if((prop != null) && AccountsInternalConst.TFARecoveryPreference.SUPPORT_ADMIN.getValue().equals(prop.getPropValue())) {
                        data.put("createdByAdmin", true);
                    }
                    if (count == 0) {
                        LOGGER.log(Level.INFO, "TFADEBUG--> Mandatory announcement shown : ", user.getZuid());
                    }
                }
            }
             }
             
             // Uses the announcement id last stored by isAnnouncementRequired.
             status = Util.USERAPI.getUserAnnouncementStatus(user.getZUID(), announcementID);
             int lastVisitiedTimeInDays = 0;
                if (status != null) {
                    lastVisitiedTimeInDays = (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - status.getVisitedTime());
                }

             AccountsProto.Account.User.Properties prop = Accounts.getPropertiesURI(user.getZaid(), user.getZuid(), Util.appendIAMPropertyPrefix("TFA_RECOVERY_LAST_UPDATED_TIME")).GET();
             // With no update record, createdTime is now and the elapsed time is 0, so only the
             // "prop == null && count > 0" branch below can set regenerate.
             final long createdTime = (prop != null) ? Long.parseLong(prop.getPropValue()) : System.currentTimeMillis();
             final long interval = (int) AccountsConfiguration.getConfigurationTyped(AccountsConfiguration.BACKUPCODE_REGENERATION_INTERVAL_DAYS.getConfigName(), 180) * 24 * 60 * 60 * 1000L;

                if ((System.currentTimeMillis() - createdTime > interval || (prop == null && count > 0))
                    && (status == null
                            || (status.getStatus() == AccountsInternalConst.AppAnnouncementStatus.VISITED.getType()
                                    || status.getStatus() == AccountsInternalConst.AppAnnouncementStatus.USED.getType())
                            && (announcementDays < lastVisitiedTimeInDays))) {
                    // codes are due for renewal and the announcement is not in its quiet period
                    data.put("regenerate", true);
                }
        }catch(Exception e) {
            LOGGER.log(Level.WARNING, "Error while fetching Backupcodes count", e);
        }
        // Added after the try, so these three entries are present even when the lookups above
        // fail.
        data.put("username", user.getDisplayName());
        data.put("primary_email", user.getPrimaryEmail());
        data.put("visited_url", Announcement.getVisitedNextURL(req));
        return data;
    }
    
}
