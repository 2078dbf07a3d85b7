package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.PhoneUtil;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.util.Util;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Checks if user has other domain email or phone
 * If user is not an org user or is an org super admin, and has no other domain email and no recovery phone number,
 * this returns true else false
 */
public class AddRecoveryAnnouncement extends AnnouncementInterface {
    private static final Logger LOGGER = Logger.getLogger(AddRecoveryAnnouncement.class.getName());

    @Override
    public boolean isAnnouncementRequired (HttpServletRequest req, User user, AppResourceProto.App.AppAnnouncement appAnnouncement) {

        // show add recovery email or mobile for orgusers who are superadmins
        // if the admin has other recovery email / phone, disable the announcement
        try {
            // Only non-org users and org super admins can see this announcement.
            if (user.isOrgUser() && !user.isOrgSuperAdmin()) {
                return false;
            }
            List<UserEmail> userEmails =  Util.getOtherDomainUserEmails(user);
            // Any other-domain email or any recovery number is enough to suppress it.
            if (userEmails.size() > 0 || PhoneUtil.hasRecoveryNumbers(user)) {
                return  false;
            }
            return true;
        } catch (Exception e) {
            // A failure hides the announcement.
            LOGGER.log(Level.WARNING, "@@@@Exception while fetching recovery email or mobile for @zoho users :: ZUID : {0}, Exception : {1} ", new Object[] { user.getZUID(), e } );
        }
        return false;
    }
}
