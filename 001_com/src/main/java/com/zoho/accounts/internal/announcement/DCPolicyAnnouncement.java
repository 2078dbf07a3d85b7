/*
 * Decides whether a user sees a privacy-policy announcement and supplies the values it shows. Both
 * methods read the same per-user property, which holds the location the account was migrated from,
 * and set it against the current location.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResourceProto;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.ResourceException;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * {@link DCPolicyAnnouncement} this class is used to check whether user needs to View GDPR Announcement or not.
 * 
 */
public class DCPolicyAnnouncement extends AnnouncementInterface {
    private static final Logger LOGGER = Logger.getLogger(DCPolicyAnnouncement.class.getName());

    @Override
    public boolean isAnnouncementRequired(HttpServletRequest req, User user, AppResourceProto.App.AppAnnouncement appAnnouncement) {
        try {
            // Organization members who are not admins never see the announcement; individual users
            // and admins go on to the property check.
            if ((user.isOrgUser() && !user.isOrgAdmin())) {
                return false;
            }
            AccountsProto.Account.User.Properties properties = (AccountsProto.Account.User.Properties) RestProtoUtil.GET(Accounts.getPropertiesURI(user.getZaid(), user.getZUID(), "iam.gdpr.policy.migrated.from.dc"));

            // Shown only when the property exists and its value differs from the current location,
            // ignoring case; a missing or matching value falls through to false.
            if (properties != null && !(properties.getPropValue().equalsIgnoreCase(com.zoho.accounts.dcl.DCLUtil.getLocation()))) {
                return true;
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while checking gdpr announment ", e);
            return false;
        }
        return false;
    }

    @Override
    public HashMap<String, Object> getDataMap(HttpServletRequest req, User user) {
        HashMap<String, Object> dataMap = new HashMap<String, Object>();
        try {
            AccountsProto.Account.User.Properties properties = (AccountsProto.Account.User.Properties) RestProtoUtil.GET(Accounts.getPropertiesURI(user.getZaid(), user.getZUID(), "iam.gdpr.policy.migrated.from.dc"));
            // The map holds user_migrated_from_dc only when the lookup succeeds; a
            // ResourceException is logged and the remaining keys are still filled.
            if (properties != null) {
                dataMap.put("user_migrated_from_dc", properties.getPropValue().toUpperCase());
            }
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while checking migrated user status in gdpr announment ", e);
        }
        // Both location values are stored upper-cased, whatever case their sources return.
        dataMap.put("current_dc", com.zoho.accounts.dcl.DCLUtil.getLocation().toUpperCase());
        dataMap.put("short_banner_url", Util.getTOSURL(req, "privacy.policy.short.banner"));
        dataMap.put("long_banner_url", Util.getTOSURL(req, "privacy.policy.long.banner"));
        return dataMap;
    }
}
