/*
 * Decides whether to show a prompt asking the user to add a verified recovery mobile, and builds
 * the data that prompt needs. isAnnouncementRequired returns false when org policy forbids
 * configuring a recovery mobile. When a config flag is on, org super admins and service org admins
 * whose verified-mobile query returns null are prompted. Otherwise org users whose auth policy
 * requires a recovery number are prompted unless they already have a verified recovery-mode
 * number. getDataMap repeats the admin check to set isPolicy and lists unverified numbers and
 * country data; exceptions are logged and give false or a partly filled map.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.Criteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Checks if user has verified mobile number, if yes return false else true
 *
 */
public class AddMobileRecoveryAnnouncement extends AnnouncementInterface {
    private static final Logger LOGGER = Logger.getLogger(AddMobileRecoveryAnnouncement.class.getName());

    @Override
    public boolean isAnnouncementRequired (HttpServletRequest req, User user, AppResourceProto.App.AppAnnouncement appannouncement) {
        try {
            if (user != null) {
                // Carries the verified-mobile list from the admin branch into the auth-policy
                // branch so it is fetched at most once; it is still null here only if the admin
                // branch never queried.
                AccountsProto.Account.User.UserMobile[] userMobiles = null;
                if (!IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ALLOW_CONFIGURE_RECOVERY_MOBILE_NUMBER.getName())) {
                    return false;
                }
                // The flag is read as a string and compared ignoring case; a missing key falls
                // back to "false", which skips the admin check.
                if ("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("enable.verified.mobile.announcement", "false"))) {
                    boolean isServiceOrgAdmin = false;
                    List<ServiceOrg> serviceOrgs = ServiceOrgUtil.getUserServiceOrgs(user.getZUID());
                    if (serviceOrgs != null) {
                        // Stops at the first service org where the user is an admin; one is
                        // enough.
                        for (ServiceOrg sorg : serviceOrgs) {
                            ServiceOrgMember member = Util.serviceOrgAPI.getMember(sorg.getOrgType(), sorg.getZSOID(), user.getZUID());
                            if (member.isAdmin()) {
                                isServiceOrgAdmin = true;
                                break;
                            }
                        }
                    }
                    if (user.isOrgSuperAdmin() || isServiceOrgAdmin) {
                        // Fetches only verified numbers of any mode; a null result prompts the
                        // admin at once.
                        userMobiles = Accounts.getUserMobileURI(user.getZaid(), user.getZUID()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERMOBILE.IS_VERIFIED, 1)).build().GETS();
                        if (userMobiles == null) {
                            return true;
                        }
                    }
                }
                // Boolean.valueOf counts only "true", ignoring case, so a null or other policy
                // value skips this branch.
                if (user.isOrgUser() && Boolean.valueOf(Util.getHighPriorityAuthPolicy(user.getZuid(), AccountsConstants.AuthDomainPolicy.ADD_RECOVERY_MOBILENUMBER))) {
                    if (userMobiles == null) {
                        // No list was fetched, so one query asks directly for a verified number in
                        // recovery mode.
                        AccountsProto.Account.User.UserMobile userMobile = Accounts.getUserMobileURI(user.getZaid(), user.getZUID()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERMOBILE.MODE, AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).and(new Criteria(Accounts.RESOURCE.USERMOBILE.IS_VERIFIED, 1))).build().GET();
                        if (userMobile == null) {
                            return true;
                        }
                        return false;
                    } else {
                        // The list already holds only verified numbers, so only the mode needs
                        // checking; an empty array gives no match and reaches the true return.
                        for (AccountsProto.Account.User.UserMobile userMobile : userMobiles) {
                            if (userMobile.getMode() == AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()) {
                                return false;
                            }
                        }
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "@@@Exception while checking AddRecoveryMobilePreAnnouncement", e);
        }
        // Reached for a null user, when neither branch applies, or after an exception.
        return false;
    }

    @Override
    public HashMap<String, Object> getDataMap (HttpServletRequest req, User user ) {
        HashMap<String, Object> dataMap = new HashMap<String, Object>();
        try {
            // Fetches unverified numbers; each becomes a JSON entry with its country code, number
            // and the dialing code that SMSUtil.getISDCode derives from the country code.
            AccountsProto.Account.User.UserMobile[] userMobiles = Accounts.getUserMobileURI(user.getZaid(), user.getZUID()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERMOBILE.IS_VERIFIED, 0)).build().GETS();
            if (userMobiles != null && userMobiles.length > 0) {
                List<JSONObject> mobiles = new ArrayList<>(userMobiles.length);
                for (AccountsProto.Account.User.UserMobile userMobile : userMobiles) {
                    mobiles.add(new JSONObject()
                            .putOpt("countryCode", userMobile.getCountryCode())
                            .putOpt("mobile", userMobile.getMobile())
                            .putOpt("dialCode", String.valueOf(SMSUtil.getISDCode(userMobile.getCountryCode()))));
                }
                dataMap.put("mobiles", mobiles);
            }
            // Defaults to true and turns false only under the same conditions that make
            // isAnnouncementRequired prompt an admin.
            boolean isPolicy = true;
            if ("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("enable.verified.mobile.announcement", "false"))) {
                boolean isServiceOrgAdmin = false;
                List<ServiceOrg> serviceOrgs = ServiceOrgUtil.getUserServiceOrgs(user.getZUID());
                if (serviceOrgs != null) {
                    for (ServiceOrg sorg : serviceOrgs) {
                        ServiceOrgMember member = Util.serviceOrgAPI.getMember(sorg.getOrgType(), sorg.getZSOID(), user.getZUID());
                        if (member.isAdmin()) {
                            isServiceOrgAdmin = true;
                            break;
                        }
                    }
                }
                if (user.isOrgSuperAdmin() || isServiceOrgAdmin) {
                    // Reassigning userMobiles here does not change the unverified list already
                    // stored under "mobiles".
                    userMobiles = Accounts.getUserMobileURI(user.getZaid(), user.getZUID()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERMOBILE.IS_VERIFIED, 1)).build().GETS();
                    if (userMobiles == null) {
                        isPolicy = false;
                    }
                }
            }
            dataMap.put("isPolicy", isPolicy);
            // Country list and the country guessed from the request IP are added whether or not
            // any mobiles were found.
            dataMap.put("country_list", Util.getCountryList());
            dataMap.put("req_country", Util.getCountryCodeFromRequestUsingIP(req));
        } catch (Exception e) {
            // Keys put before the failure stay in the returned map.
            LOGGER.log(Level.WARNING, "Exception while getting mobile data of user ", e);
        }
        return dataMap;
    }
}
