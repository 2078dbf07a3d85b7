/*
 * Decides whether a member of an organization should see a custom terms-of-service announcement,
 * and builds the data needed to show it. isAnnouncementRequired checks the org's custom-TOS mode
 * and whether the user already has a status for this announcement. For the auth-domain mode it
 * also reads the user's highest-priority auth policy. getDataMap loads the org's own template
 * through AccountsSetup.getDFile, JavaScript-encodes its text, and adds the org display name and a
 * logo URL. Both methods catch and log every exception, so a failure means false or a map missing
 * the keys.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.util.RESTUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;

public class CustomTOSUpdateAnnouncement extends AnnouncementInterface {

    private static final Logger LOGGER = Logger.getLogger(CustomTOSUpdateAnnouncement.class.getName());

    @Override
    public boolean isAnnouncementRequired(HttpServletRequest req, User user, AppResourceProto.App.AppAnnouncement appAnnouncement) {
        if (user.isOrgUser()) {
            try {
                OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(user.getZoid()));

                // A missing policy or the NONE mode turns the announcement off. Any status already
                // stored for this user and announcement also turns it off.
                if (orgPolicy == null || AccountsInternalConst.CustomTOSEnabled.NONE.getValue() == orgPolicy.getCustomTOSEnabled()) {
                    return false;
                } else if (Util.USERAPI.getUserAnnouncementStatus(IAMUtil.getLong(user.getZuid()), appAnnouncement.getAnnouncementId()) != null) {
                    return false;
                }

                // Every other mode defaults to showing it. Only AUTHDOMAIN_BASED defers to the
                // policy value: a missing value or anything other than "true" parses to false.
                boolean customTOSEnabled = true;

                if (AccountsInternalConst.CustomTOSEnabled.AUTHDOMAIN_BASED.getValue() == orgPolicy.getCustomTOSEnabled()) {
                    customTOSEnabled = Boolean.parseBoolean(Util.getHighPriorityAuthPolicy(user.getZuid(), AccountsConstants.AuthDomainPolicy.DISPLAY_CUSTOM_TOS));
                }

                return customTOSEnabled;

            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while checking CustomTOSUpdateAnnouncement ", e);
            }
        }
        return false;
    }

    @Override
    public HashMap<String, Object> getDataMap(HttpServletRequest req, User user) {
        // Users outside an org get null. Org users get an empty map when the template is absent or
        // reading it fails.
        HashMap<String, Object> dataMap = null;
        InputStream template = null;

        if (user.isOrgUser()) {
            dataMap = new HashMap<>();

            try {

                // For example, zoid 123 gives "template/announcement_customtos_zoid_123.tpl".
                String filePath = new StringBuilder("template/announcement_customtos_zoid_").append(user.getZoid()).append(".tpl").toString();

                template = AccountsSetup.getInstance().getDFile(filePath);

                if (template != null) {
                    byte[] tos = IOUtils.toByteArray(template);

                    dataMap.put("tos", IAMEncoder.encodeJavaScript(new String(tos, AccountsConstants.CharacterEncoding.UTF_8.getValue())));

                    Org org = Util.ORGAPI.getOrg(IAMUtil.getLong(user.getZoid()));

                    dataMap.put("org_name", org.getDisplayName());

                    // The current-millis nocache value makes every generated URL distinct, so the
                    // logo is fetched again rather than served from an earlier cached copy.
                    String logoURL = IAMProxy.getContactsServerURL(true) + "/static/file?t=org&ID=" + user.getZoid() + "&nocache=" + System.currentTimeMillis();
                    dataMap.put("logo_url", IAMEncoder.encodeHTMLAttribute(logoURL));
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while retrieving TOS template from DFS ", e);
            } finally {
                // Runs whether reading succeeded or threw, so the stream opened above is released
                // on every path.
                RESTUtil.safeClose(template);
            }
        }

        return dataMap;
    }

}
