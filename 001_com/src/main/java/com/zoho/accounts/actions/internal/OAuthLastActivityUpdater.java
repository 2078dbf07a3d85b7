/*
 * Accepts a POSTed batch of last-activity records and hands each one to an asynchronous queue
 * instead of doing the work inline. doPost reads the responseData parameter as a JSON array and
 * the accessType parameter as a selector. updateLastActivityTime then walks the array and routes
 * every element: mobile records go to UserLastAccessTimeOfMobileApp.enqueue, all others go to
 * OAuthLastActivityTimeUpdater.enqueue as a client or refresh-token update. Nothing is written to
 * the response.
 */
package com.zoho.accounts.actions.internal;

import com.zoho.accounts.internal.OAuthLastActivityTimeUpdater;
import com.zoho.accounts.internal.util.AccountsInternalConst;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives last activity data posted as a JSON array and queues the matching
 * last accessed time updates for OAuth clients, refresh tokens or mobile app users.
 *
 */
public class OAuthLastActivityUpdater extends HttpServlet {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(OAuthLastActivityUpdater.class.getName());

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Any failure, including a body that does not parse as a JSON array, is only logged, so
        // the caller gets no error status.
        try {
            String lastActivityData = request.getParameter("responseData"); // No I18N
            String accessType = request.getParameter("accessType"); // No I18N
            updateLastActivityTime(lastActivityData, accessType);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "@OAuthLastActivityUpdater : Exception ", e); // No I18N
        }
    }

    private void updateLastActivityTime(String lastActivityData, String accessType) throws Exception {
        JSONArray jArray = new JSONArray(lastActivityData);
        // Each element has its own try block, so a record with a missing key or a wrong type is
        // logged with its data and skipped while the rest are still queued; an empty array queues
        // nothing.
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jObject = null;
            try {
                jObject = jArray.getJSONObject(i);
                if (accessType.equalsIgnoreCase("MobileLastAccessTime")) { // No I18N
                    UserLastAccessTimeOfMobileApp.enqueue(jObject.getString("Zuid"), jObject.getString("Zaid"), jObject.getString("CountryName"), jObject.getLong("LastAccessTime")); // No I18N
                } else {
                    String clientZid = jObject.getString("ClientZid");
                    long lastAccessedTime = jObject.getLong("AuditedTime");
                    if (accessType.equalsIgnoreCase(AccountsInternalConst.OAuthLastActivityType.ClientZid.toString())) {
                        // Client-level updates pass a null token ID because only the client is
                        // tracked.
                        OAuthLastActivityTimeUpdater.enqueue(clientZid, null, lastAccessedTime, AccountsInternalConst.OAuthLastActivityType.ClientZid);
                    } else {
                        String tokenAID = jObject.getString("TokenAID");
                        OAuthLastActivityTimeUpdater.enqueue(clientZid, tokenAID, lastAccessedTime, AccountsInternalConst.OAuthLastActivityType.RefreshTokenAID);
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "@OAuthLastActivityUpdater : Data : {0} , Exception: {1} ", new Object[]{jObject, e}); //No I18N
            }
        }
    }

}
