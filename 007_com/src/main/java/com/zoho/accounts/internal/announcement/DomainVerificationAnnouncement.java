/*
 * Decides whether an org admin should see a banner about the org's domains, and builds the domain
 * lists for it. isAnnouncementRequired shows the banner in two cases. The first is when
 * expired-domain reporting is switched on and the org has expired or expiring domains, and it
 * records a visit time as a side effect. The second is when the org has unverified domains.
 * getDataMap makes the same choice over the org's full domain list, preferring expired and
 * expiring domains and falling back to unverified ones. It then sorts them into maps from domain
 * name to formatted date.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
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
            // Only org admins qualify; other users return false before any domain lookup.
            if (!user.isOrgAdmin()) {
                return false;
            }
            if (AccountsConfiguration.SHOW_EXPIRED_DOMAIN_ANNOUNCEMENT.toBooleanValue() && Util.hasExpiredOrExpiringDomains(user.getZoid())) {
                // This writes the current time under domain_ann_visited_time each time the
                // expired-domain check passes, so calling this method changes stored configuration
                // and does not only read it.
                RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(user.getZaid(), "domain_ann_visited_time"), AccountsProto.Account.AccountConfiguration.newBuilder().setConfigName("domain_ann_visited_time").setConfigValue("" + System.currentTimeMillis()).build());
                return true;
            }
            List<OrgDomain> domains = Util.getUnVerfiedDomains(user.getZOID());
            if (domains == null || domains.isEmpty()) {
                return false;
            }
        } catch (Exception e) {
            // Any failure, including one in the visit-time write, suppresses the banner.
            LOGGER.log(Level.SEVERE, "Exception while checking need for domain verification announcement");
            return false;
        }
        return true;
    }

    @Override
    public HashMap<String, Object> getDataMap(HttpServletRequest req, User user) {
        HashMap<String, Object> hm = null;
        try {
            boolean isUnverifiedAnnouncement = false;
            List<OrgDomain> orgDomains = com.adventnet.iam.internal.Util.ORGAPI.getAllOrgDomain(user.getZOID(), AccountsConstants.OrgDomainType.ALL);
            // The list is null when the switch is off, which forces the unverified-domain fallback
            // below.
            List<OrgDomain> domains = AccountsConfiguration.SHOW_EXPIRED_DOMAIN_ANNOUNCEMENT.toBooleanValue() ? Util.getExpiredAndExpiringDomains(orgDomains) : null;
            if (domains == null || domains.isEmpty()) {
                domains = Util.getUnVerifiedDomains(orgDomains);
                // This marks the fallback, so limited_days later takes DOMAIN_GRACE_PERIOD instead
                // of the repurchase grace period.
                isUnverifiedAnnouncement = true;
            }
            DateFormat dateFormat = com.adventnet.iam.internal.Util.getDateFormat(req, user);
            // Returning null when neither kind of domain exists leaves the caller with no data to
            // render.
            if (domains == null || domains.isEmpty()) {
                return null;
            }
            HashMap<String, String> expired = new HashMap<>(), aboutToExpire = new HashMap<>(), unverified = new HashMap<>();
            hm = new HashMap<>();
            for (OrgDomain domain : domains) {
                if (domain.isVerified()) {
                    if (domain.getExpiryDate() > 0) {
                        if (System.currentTimeMillis() > domain.getExpiryDate()) {
                            expired.put(domain.getDomainName(), WebClientUtil.returnDateString(dateFormat, domain.getExpiryDate()));
                        } else if (System.currentTimeMillis() > domain.getExpiryDate() - AccountsConfiguration.REPURCHASE_DOMAIN_GRACE_PERIOD.toIntValue() * 86400000L) {
                            aboutToExpire.put(domain.getDomainName(), WebClientUtil.returnDateString(dateFormat, domain.getExpiryDate()));
                        }
                    }
                } else {
                    // Unverified domains are paired with their creation date, since they have no
                    // expiry to show.
                    unverified.put(domain.getDomainName(), WebClientUtil.returnDateString(dateFormat, domain.getCreatedTime()));
                }
            }
            // Empty groups are left out, so the map holds only keys that have entries.
            if (!expired.isEmpty()) {
                hm.put("expired", expired);
            }
            if (!aboutToExpire.isEmpty()) {
                hm.put("aboutToExpire", aboutToExpire);
            }
            if (!unverified.isEmpty()) {
                hm.put("unverified", unverified);
            }
            hm.put("limited_days", isUnverifiedAnnouncement ? AccountsConfiguration.DOMAIN_GRACE_PERIOD.toIntValue() : AccountsConfiguration.REPURCHASE_DOMAIN_GRACE_PERIOD.toIntValue());
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting client recruitments for domain verification announcement", e);
            // A partly filled map is discarded, so the result is either complete or null.
            hm = null;
        }
        return hm;
    }
}
