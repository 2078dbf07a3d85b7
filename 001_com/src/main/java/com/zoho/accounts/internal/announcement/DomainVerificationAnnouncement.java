/*
 * Alerts org admins about domains that are unverified or, when SHOW_EXPIRED_DOMAIN_ANNOUNCEMENT is
 * on, expired or near expiry, and builds lists of them grouped for display. isAnnouncementRequired
 * checks expiry first. Each time it returns true for that reason, it writes the current time to
 * the account configuration "domain_ann_visited_time". getDataMap repeats the same choice: expired
 * and expiring domains first, otherwise unverified ones. It sorts each domain into a name-to-date
 * map and sets limited_days from the grace period that matches the path taken.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam2.rest.RestProtoUtil;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class DomainVerificationAnnouncement extends AnnouncementInterface {

    private static final Logger LOGGER = Logger.getLogger(DomainVerificationAnnouncement.class.getName());

    @Override
    public boolean isAnnouncementRequired(HttpServletRequest req, User user, AppResourceProto.App.AppAnnouncement appAnnouncement) {
        try {
            // Only org admins can get this announcement; every other user gets false at once.
            if (!user.isOrgAdmin()) {
                return false;
            }

            // The configuration write is a side effect of checking. It happens on every call that
            // returns true here, not only the first.
            if (AccountsConfiguration.SHOW_EXPIRED_DOMAIN_ANNOUNCEMENT.toBooleanValue() && Util.hasExpiredOrExpiringDomains(user.getZoid())) {
                RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(user.getZaid(), "domain_ann_visited_time"), AccountsProto.Account.AccountConfiguration.newBuilder().setConfigName("domain_ann_visited_time").setConfigValue(System.currentTimeMillis() + "").build());
                return true;
            }

            // This runs only when the expiry flag is off or no expired or expiring domains exist.
            List<OrgDomain> domains = Util.getUnVerfiedDomains(user.getZOID());

            if (domains == null || domains.isEmpty()) {
                return false;
            }

            return true;

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while checking need for domain verification announcement");
        }

        return false;
    }

    @Override
    public HashMap<String, Object> getDataMap(HttpServletRequest req, User user) {
        HashMap<String, Object> hm = null;
        try {
            boolean isUnverifiedAnnouncement = false;
            List<OrgDomain> domains;

            // With the flag off, domains starts as null, so the unverified list below is always
            // used.
            domains = AccountsConfiguration.SHOW_EXPIRED_DOMAIN_ANNOUNCEMENT.toBooleanValue() ? Util.getExpiredAndExpiringDomains(user.getZOID()) : null;

            if (domains == null || domains.isEmpty()) {
                domains = Util.getUnVerfiedDomains(user.getZOID());
                // The flag is set whenever the fallback runs. If the fallback list is also empty,
                // the method returns null below.
                isUnverifiedAnnouncement = true;
            }

            DateFormat dateFormat = com.adventnet.iam.internal.Util.getDateFormat(req, user);

            if (domains == null || domains.isEmpty()) {
                return null;
            }

            HashMap<String, String> expired = new HashMap<>();
            HashMap<String, String> aboutToExpire = new HashMap<>();
            HashMap<String, String> unverified = new HashMap<>();
            hm = new HashMap<>();

            // Verified domains with no expiry date (zero or less), or with expiry beyond the grace
            // window, appear in no map. Unverified domains are dated by their creation time
            // instead.
            for (OrgDomain domain : domains) {
                if (domain.isVerified()) {
                    if (domain.getExpiryDate() > 0) {
                        if (System.currentTimeMillis() > domain.getExpiryDate()) {
                            expired.put(domain.getDomainName(), WebClientUtil.returnDateString(dateFormat, domain.getExpiryDate()));
                        } else if (System.currentTimeMillis() > domain.getExpiryDate() - AccountsConfiguration.REPURCHASE_DOMAIN_GRACE_PERIOD.toIntValue() * (24 * 60 * 60 * 1000L)) {
                            aboutToExpire.put(domain.getDomainName(), WebClientUtil.returnDateString(dateFormat, domain.getExpiryDate()));
                        }
                    }
                } else {
                    unverified.put(domain.getDomainName(), WebClientUtil.returnDateString(dateFormat, domain.getCreatedTime()));
                }
            }

            // Only non-empty groups are added, so the template sees a missing key rather than an
            // empty map.
            if (!expired.isEmpty()) {
                hm.put("expired", expired);
            }

            if (!aboutToExpire.isEmpty()) {
                hm.put("aboutToExpire", aboutToExpire);
            }

            if (!unverified.isEmpty()) {
                hm.put("unverified", unverified);
            }

            // The unverified path reports DOMAIN_GRACE_PERIOD. The expiry path reports
            // REPURCHASE_DOMAIN_GRACE_PERIOD, the same value used for the window above.
            hm.put("limited_days", isUnverifiedAnnouncement ? AccountsConfiguration.DOMAIN_GRACE_PERIOD.toIntValue() : AccountsConfiguration.REPURCHASE_DOMAIN_GRACE_PERIOD.toIntValue());

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting client recruitments for domain verification announcement", e);
            // Any failure gives null, the same result as having no domains.
            return null;
        }
        return hm;
    }

}
