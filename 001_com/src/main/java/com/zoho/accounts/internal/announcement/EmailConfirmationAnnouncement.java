/*
 * Shows an announcement when the user has at least one unconfirmed email address, apart from the
 * account's own address on a blocked email domain.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.zoho.accounts.AppResourceProto;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class EmailConfirmationAnnouncement extends AnnouncementInterface {

    @Override
    public boolean isAnnouncementRequired(HttpServletRequest req, User user, AppResourceProto.App.AppAnnouncement appannouncement) {

        if (user != null) {
            List<UserEmail> email = user.getEmails();

            for (UserEmail ue : email) {
                if (ue != null && ue.isEmailId() && !ue.isConfirmed()) {
                    // The part before "@" is compared with the user's ID, ignoring case. For
                    // example, user ID "jo" with an unconfirmed "jo@" address on a blocked domain
                    // is skipped, and the next address is checked.
                    boolean iszohoEmail = IAMUtil.isEmailHavingBlockedEmailDomain(ue.getEmailId()) && (ue.getEmailId().split("@")[0].equalsIgnoreCase(user.getZohoID()));
                    if (!iszohoEmail) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
