/*
 * Decides whether a privacy-policy announcement is shown to a user, and supplies the values for
 * rendering it. isAnnouncementRequired filters by registration time, organization role and the
 * stored announcement status. getDataMap builds the template values and uses isEUCustomer to
 * decide whether a newsletter checkbox is offered.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class UserGDPRPPAnnouncement extends  AnnouncementInterface{

    final private static Logger LOGGER = Logger.getLogger(UserGDPRPPAnnouncement.class.getName());

    @Override
    public boolean isAnnouncementRequired(HttpServletRequest req, User user,AppResourceProto.App.AppAnnouncement announcement ) {
        try {
            // Users registered after the configured cutoff (epoch millis) are skipped. The
            // comparison is strict, so a user registered exactly at the cutoff still qualifies.
            if(user.getRegisteredTime() > IAMUtil.getLong(AccountsConfiguration.getConfiguration("gdpr.initiated.time", "1527186600000"))) {
                return false;
            }
            SystemResourceProto.UserAnnouncementStatus status = Util.USERAPI.getUserAnnouncementStatus(user.getZUID(), announcement.getAnnouncementId());
            // Org users who aren't admins never see it, although the status lookup above still
            // runs for them.
            if(user.isOrgUser() && !user.isOrgAdmin())
                return false;
            // It is shown when no status is stored or the stored status isn't USED, so any other
            // status keeps it showing.
            return (status == null || status.getStatus() != AccountsInternalConst.AppAnnouncementStatus.USED.getType());

        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while checking gdpr announment ",e);
        }
        // Reached only after an exception, so a failure hides the announcement.
        return false;

    }
    public  boolean isEUCustomer(String countryCode) {  // Membership states of the European Union (and European Economic Area, Swiss Confederation and United Kingdom)
        // A null code returns false without reading the configuration. Otherwise the code is
        // matched against the configured pipe-separated list.
        if (countryCode != null && AccountsUtil.isMatches(AccountsConfiguration.getConfiguration("europe.country.codes", "AT|BE|BG|HR|CY|CZ|DK|EE|FI|FR|DE|GR|HU|IE|IT|LV|LT|LU|MT|NL|PL|PT|RO|SK|SI|ES|SE|GB|IS|NO|CH"), countryCode)) return true;
        return false;
    }

    @Override
    public HashMap<String, Object> getDataMap(HttpServletRequest req, User user) {
        HashMap<String,Object> dataMap = new HashMap<>();
        // The checkbox is needed only for listed countries whose preference is missing or whose
        // subscription value is 0.
        dataMap.put("newslettercheckbox_needed",isEUCustomer(user.getCountry()) && (user.getUserPreference() == null || user.getUserPreference().getNewsLetterSubscription() == 0));
        dataMap.put("short_banner_url",Util.getTOSURL(req, "privacy.policy.short.banner"));
        dataMap.put("long_banner_url",Util.getTOSURL(req, "privacy.policy.long.banner"));
        return dataMap;
    }
}
