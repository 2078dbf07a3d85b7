/*
 * Decides whether to ask a user to review the email addresses and mobile numbers on their profile,
 * and builds the data the review page shows. The check starts only after a configured hold period
 * from registration. It then asks for review if any confirmed email is outside the org's verified
 * domains, or if the user has verified mobiles. getDataMap lists those same out-of-domain emails,
 * plus every verified mobile, as display entries with masked forms and creation dates. It also
 * adds page links.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.PhoneUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.resource.ResourceException;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Announcement hook whose yes/no check and data map read the same email, domain and mobile
 * sources, so the listed profiles match the reasons for showing it.
 */
public class ProfileReviewAnnouncement extends AnnouncementInterface
{
    private static final Logger LOGGER = Logger.getLogger(ProfileReviewAnnouncement.class.getName());
    
    @Override
    public boolean isAnnouncementRequired(HttpServletRequest req, User user, AppResourceProto.App.AppAnnouncement appAnnouncement)
    {
        try
        {
            // No review during the hold period: with a hold of 7 days, a user registered at time T
            // is skipped until T plus 7 days has passed.
            if (System.currentTimeMillis() <= user.getRegisteredTime() + AccountsConfiguration.PROFILE_REVIEW_HOLD_PERIOD_MILLIS.toLongValue())
            {
                return false;
            }
            List<UserEmail> emailIds = user.getConfirmedEmailIds();
            // When there are no confirmed emails, only the mobile check below decides the result.
            if (emailIds != null)
            {
                // Users outside an org have no verified domains to compare against, so any
                // confirmed email list triggers the review.
                if (!user.isOrgUser())
                {
                    return true;
                }
                // The org's verified domain names go into a set so each email's domain is checked
                // with one lookup.
                List<OrgDomain> domains = Util.getVerfiedOrgDomains(IAMUtil.getLong(user.getZoid()));
                if (domains != null && !domains.isEmpty()) 
                {
                    HashSet<String> verifiedDomains = new HashSet<>();
                    for (OrgDomain domain : domains) 
                    {
                        verifiedDomains.add(domain.getDomainName());
                    }

                    for (UserEmail emailId : emailIds)
                    {
                        if (emailId.isEmailId())
                        {
                            final String orgDomainStr = emailId.getEmailId().split("@")[1];
                            if (!verifiedDomains.contains(orgDomainStr))
                            {
                                return true;
                            }
                        }
                    }
                }
                else 
                {
                    // An org with no verified domains is treated like a non-org user: every
                    // confirmed email needs review.
                    return true;
                }
            }
            // Reached when there are no confirmed emails or every email is inside a verified
            // domain; the review is then required only if the user has verified mobiles.
            AccountsProto.Account.User.UserMobile[] mobiles = PhoneUtil.getUserVerifiedNumbers(user);
            if (mobiles == null)
            {
                return false;
            }

            return true;
        } 
        catch (ResourceException e) 
        {
            // A resource lookup failure suppresses the announcement instead of failing the
            // request.
            LOGGER.log(Level.WARNING, "Exception during profile review announcement",e);
            return false;
        }
    }
    @Override
    public HashMap<String, Object> getDataMap(HttpServletRequest req, User user) {
        HashMap<String, Object> dataMap = new HashMap<>();
        // Both links are the server URL of this request followed by the path of a fixed accounts
        // page.
        dataMap.put("email_url",
                new StringBuilder(com.adventnet.iam.internal.Util.getServerUrl(req)).append(com.adventnet.iam.internal.Util.AccountsUIURLs.USER_EMAILS_PAGE.getURI())
                        .toString());
        dataMap.put("myc_url",
                new StringBuilder(com.adventnet.iam.internal.Util.getServerUrl(req)).append(com.adventnet.iam.internal.Util.AccountsUIURLs.MYC_PRIVACY_PAGE.getURI())
                        .toString());
        try {
            JSONObject hiddenObject = null;
            List<JSONObject> profiles = new ArrayList<>();
            // One date format, chosen for this request and user, is used for every email and
            // mobile date.
            DateFormat dateFormat = com.adventnet.iam.internal.Util.getDateFormat(req, user, false, false);
            List<UserEmail> userEmails = user.getConfirmedEmailIds();
            if (userEmails != null) {
                HashSet<String> verifiedDomains = null;
                // verifiedDomains stays null for non-org users and for orgs without verified
                // domains, and the filter below then keeps every email.
                if (user.isOrgUser()) 
                {
                    final List<OrgDomain> domainList = Util.getVerfiedOrgDomains(IAMUtil.getLong(user.getZoid()));
                    if (domainList != null && !domainList.isEmpty()) 
                    {
                        verifiedDomains = new HashSet<>(domainList.size());
                        for (OrgDomain domain : domainList) 
                        {
                            verifiedDomains.add(domain.getDomainName());
                        }
                    }
                }
                for (UserEmail userEmail : userEmails) {
                    if (userEmail.isEmailId())
                    {         
                        // Same domain rule as in isAnnouncementRequired, so the list holds exactly
                        // the emails that triggered the review.
                        if (verifiedDomains == null || !verifiedDomains.contains(userEmail.getEmailId().split("@")[1])) {
                            hiddenObject = new JSONObject();
                            hiddenObject.putOpt("email", userEmail.getEmailId());
                            hiddenObject.putOpt("morph_email", SigninUtil.getMorphedEmail(userEmail.getEmailId()));
                            hiddenObject.putOpt("created_time", WebClientUtil.returnDateString(dateFormat, userEmail.getCreatedTime(), req));
                            profiles.add(hiddenObject);
                        }
                    }
                }
            }

            AccountsProto.Account.User.UserMobile[] userMobileArray = PhoneUtil.getUserVerifiedNumbers(user);
            if (userMobileArray != null) {
                String code = null;
                for (AccountsProto.Account.User.UserMobile userMobile : userMobileArray) {
                    // The country code is turned into its dialling code so both the real and the
                    // masked number are shown in full international display form.
                    code = String.valueOf(SMSUtil.getISDCode(userMobile.getCountryCode()));
                    hiddenObject = new JSONObject();
                    hiddenObject.putOpt("mobile", UserPhone.formatToDisplayMobile(code, userMobile.getMobile()));
                    hiddenObject.putOpt("morph_mobile",
                            UserPhone.formatToDisplayMobile(code, SigninUtil.getMorphedMobile(userMobile.getMobile())));
                    hiddenObject.putOpt("created_time", WebClientUtil.returnDateString(dateFormat, userMobile.getCreatedTime(), req));                  
                    profiles.add(hiddenObject);
                }
            }
            // If any step above throws, "profiles" is never added and the map holds only the two
            // URLs.
            dataMap.put("profiles", profiles);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while getting profile emails and mobiles of user ", e);
        }

        return dataMap;
    }
}
