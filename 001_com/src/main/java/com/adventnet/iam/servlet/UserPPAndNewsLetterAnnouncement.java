/*
 * Handles a POST that marks the "pp-newsletter-update" app announcement as USED for the current
 * user. When the nl_opted parameter is "true", it also sets that user's newsletter subscription
 * preference to 1. The response body is a small JSON object whose status is "success" or
 * "failure". Any exception in either step is logged and produces "failure".
 */
package com.adventnet.iam.servlet;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.announcement.Announcement;
import com.zoho.accounts.internal.util.AccountsInternalConst;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class UserPPAndNewsLetterAnnouncement extends HttpServlet
{
    public static final Logger LOGGER = Logger.getLogger(UserPPAndNewsLetterAnnouncement.class.getName());
    
    @Override
    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        try
        {
            User milesUser = IAMUtil.getCurrentUser();
            
            // The status is updated before the opt-in is read, so an exception here skips the
            // preference update and the request reports failure.
            Announcement.updateAnnouncmentStatus(milesUser, AccountsInternalConst.AppAnnouncementStatus.USED, Announcement.getAppAnnouncement("pp-newsletter-update"));
            
            String isNotificationOpted = req.getParameter("nl_opted");
            // Comparing against the literal keeps a missing parameter (null) from throwing, and
            // any value other than "true" in any case leaves the subscription untouched.
            if ("true".equalsIgnoreCase(isNotificationOpted))
            {
                Accounts.getPreferenceURI(milesUser.getZaid(), milesUser.getZUID()).POSTONPUT(AccountsProto.Account.User.Preference.newBuilder().setNewsLetterSubscription(1).build());
            }
            
            JSONObject response = new JSONObject();
            response.put("status", "success");
            resp.getWriter().print(response.toString());
            return;
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception while update PP-Newsletter Announcemnt", e);
            // Writing the failure body is guarded as well, so a broken writer is only logged and
            // doPost does not propagate the exception.
            try
            {
                JSONObject response = new JSONObject();
                response.put("status", "failure");
                resp.getWriter().print(response.toString());
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.SEVERE, "Exception while sending JSON response", ex);
            }
            return;
        }
    }
}
