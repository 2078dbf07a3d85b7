/*
 * Promotes the OneAuth app to users who have MFA enabled. SMS and TOTP users see it unless their
 * org's auth-domain MFA policy lists modes and none of them is a Myzoho app mode. Users already on
 * an app mode see a new-version banner only if the feature rollout includes them and they have no
 * OneAuth V3 device. getDataMap marks app-mode users for the new-version banner, adds whether the
 * request is from a mobile user agent, and always adds the banner URL.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.util.UserDeviceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class OneAuthBanner extends AnnouncementInterface {

    private static final Logger LOGGER = Logger.getLogger(OneAuthBanner.class.getName());

    @Override
    public boolean isAnnouncementRequired(HttpServletRequest req, User user, AppResourceProto.App.AppAnnouncement appAnnouncement) {
        try {
            if (!Util.isTFAEnabled(user)) {
                return false;
            }

            UserPreference up = Util.USERAPI.getUserPreference(IAMUtil.getLong(user.getZuid()));

            if (AccountsConstants.MFAPreference.SMS.dbValue() == up.getTFAPrefOption() || AccountsConstants.MFAPreference.TOTP.dbValue() == up.getTFAPrefOption()) {
                if (user.isOrgUser()) {
                    List<String> userAllowedMFAModeList = com.zoho.accounts.internal.util.Util.getUserAuthDomainMFAPolicyModesList(user);
                    if (userAllowedMFAModeList != null && !userAllowedMFAModeList.isEmpty()) {
                        boolean isAllowed = false;

                        for (String mode : userAllowedMFAModeList) {
                            int tfaPrefOption = Integer.parseInt(mode);

                            if (AccountsConstants.MFAPreference.isMyzohoAppMode(tfaPrefOption)) {
                                isAllowed = true;
                                break;
                            }
                        }

                        // A non-empty policy list decides the result directly. A null or empty
                        // list falls through to true below.
                        return isAllowed;
                    }
                }

                return true;
            }

            // All three conditions must hold: the user is in app mode, the org and user are
            // enabled for the rollout, and no V3 device is found.
            return ((AccountsConstants.MFAPreference.isMyzohoAppMode(up.getTFAPrefOption())) && (Util.isUserAllowedForFeature("oneauth.new.version.banner.release", "oneauth.new.banner.enabled.orgs", user.getZoid(), user.getZuid())) && (!UserDeviceUtil.hasOneAuthV3(user)));
        } catch (IAMException e) {
            LOGGER.log(Level.WARNING, "@@@@ONEAUTHBANNER: Exception while showing OneAuthBanner Announcement " + user.getZuid(), e);
        }

        return false;
    }

    @Override
    public HashMap<String, Object> getDataMap(HttpServletRequest req, User user) {
        HashMap<String, Object> dataMap = new HashMap<>();

        try {
            UserPreference up = Util.USERAPI.getUserPreference(IAMUtil.getLong(user.getZuid()));

            if (AccountsConstants.MFAPreference.isMyzohoAppMode(up.getTFAPrefOption())) {
                dataMap.put("new_version_banner", true);
                dataMap.put("is_mobile", Util.isMobileUserAgent(req));
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "@@@@ONEAUTHBANNER: Exception while fetching userdevice details for promotion banner " + user.getZuid(), e);
        }

        // Added even when the preference lookup failed, so the map always holds at least this URL.
        dataMap.put("one_auth_url", AccountsConfiguration.TFA_BANNER_ONE_AUTH_URL.getValue());

        return dataMap;
    }
}
