/*
 * Turns restore requests into signed HTTP callbacks to the owning app service and records each
 * outcome in the user-update audit. notifyAppServices filters the requests and hands each one to
 * UserUpdateDispatcher under the service name of its org type. notifyRestoreAppService takes a
 * UserUpdateInfo holding that service name and request, posts it to the service's agent callback,
 * and audits whether the reply parsed as JSON.
 */
package com.adventnet.iam.internal;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class RestoreResourcesUtil {

    private static final Logger LOGGER = Logger.getLogger(RestoreResourcesUtil.class.getName());

    public static void notifyAppServices(Collection<RestoreAppService> restoredAppsAndMembers) {
        if (!IAMUtil.isValidCollection(restoredAppsAndMembers)) {
            return;
        }

        for (RestoreAppService restoreData : restoredAppsAndMembers) {
            if (!restoreData.isValidForNotification()) {
                LOGGER.log(Level.WARNING, "Request is neither app restoration nor member restoration, {0}", restoreData);
                continue;
            }
            // Requests whose org type number maps to no OrgType are logged and dropped instead of
            // queued.
            AccountsConstants.OrgType orgType = AccountsConstants.OrgType.valueOf(restoreData.getOrgType(), true, true, true);
            if (orgType == null) {
                LOGGER.log(Level.WARNING, "Invalid orgType, {0}", restoreData.toString());
                continue;
            }
            UserUpdateDispatcher.enqueueAppRestoration(orgType.getServiceName(), restoreData);
        }
    }

    static void notifyRestoreAppService(UserUpdateDispatcher.UserUpdateInfo uInfo) {
        Service service = Util.SERVICEAPI.getService(uInfo.serviceName);
        // An unknown service name ends the call with a warning and no audit entry.
        if (service == null) {
            LOGGER.log(Level.WARNING, "No service found for name:{0}, restore data:{1}", new Object[]{uInfo.serviceName, uInfo.restoreAppData});
            return;
        }
        RestoreAppService appToBeRestored = uInfo.restoreAppData;
        try {
            // Sending is opt-in per service. Only the exact string "true" for
            // appserv.restore.notification enables it, and a null value returns silently without
            // auditing.
            boolean isAppserviceRestoreNotificationEnabled = "true".equals(AppConfiguration.getInstance(service.getServiceName()).getAccountsValueIfNull("appserv.restore.notification", null));
            if (!isAppserviceRestoreNotificationEnabled) {
                return;
            }
            String iscSignature = SecurityUtil.sign();
            Map<String, String> headers = new HashMap<>();
            headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature);
            if (LOGGER.isLoggable(Level.INFO)) {
                LOGGER.log(Level.INFO, "Restore Info : {0}", appToBeRestored.toString());
            }
            String serviceHandlerURL = service.getWebUrl() + "/internal/iam/agentcallback";
            StringBuilder invokeURLBuilder = new StringBuilder();

            // Builds the post body, e.g. action=RESTORE_APP&orgtype=2&zid=123&dataJson=<encoded
            // {"new_users":[...]}>&restoreapp_aswell=true. dataJson appears only when a member set
            // exists, and restoreapp_aswell only for app restoration.
            invokeURLBuilder.append("action=RESTORE_APP");
            invokeURLBuilder.append("&orgtype=").append(appToBeRestored.getOrgType());
            invokeURLBuilder.append("&zid=").append(appToBeRestored.getZID());
            if (appToBeRestored.getZuidsToRestore() != null) {
                JSONObject json = new JSONObject();
                json.put("new_users", new JSONArray(appToBeRestored.getZuidsToRestore()));
                invokeURLBuilder.append("&dataJson=").append(Util.encode(json.toString()));
            }
            if (appToBeRestored.isAppRestoration()) {
                invokeURLBuilder.append("&restoreapp_aswell=").append("true");
            }

            // The timeout comes from appser.restore.notify.timeout, with a default of 10000. Any
            // exception thrown here skips the audit and is logged without its stack trace.
            String serviceResponse = CSUtil.connectAndPostwithException(serviceHandlerURL, invokeURLBuilder.toString(), headers, (int) AccountsConfiguration.getConfigurationTyped("appser.restore.notify.timeout", 10000), null, null);
            // Success means only that the reply parses as JSON; its content is not inspected. Both
            // outcomes are audited with the handler URL followed directly by the body.
            if (IAMUtil.tryParseJson(serviceResponse) != null) {
                if (LOGGER.isLoggable(Level.INFO)) {
                    LOGGER.log(Level.INFO, "Service:{0}, response:{1}", new Object[]{uInfo.serviceName, serviceResponse});
                }
                audit(appToBeRestored, serviceHandlerURL + invokeURLBuilder.toString(), true);
            } else {
                if (LOGGER.isLoggable(Level.INFO)) {
                    LOGGER.log(Level.INFO, "Service:{0}, Invalid response:{1}, Restore Info:{2}", new Object[]{uInfo.serviceName, serviceResponse, appToBeRestored});
                }
                audit(appToBeRestored, serviceHandlerURL + invokeURLBuilder.toString(), false);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while sending restore account notification, data::{0}", appToBeRestored.toString());
        }
    }

    private static void audit(RestoreAppService appToBeRestored, String invokeURLBuilder, boolean status) {
        try {
            // Status is stored as 1 or 0, and the zid is converted with IAMUtil.getLong. Audit
            // failures are logged and never reach the caller.
            CSPersistenceAPIImpl.addUserUpdateAudit(appToBeRestored.getZAID(), IAMUtil.getLong(appToBeRestored.getZID()), invokeURLBuilder.toString(), status ? 1 : 0);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, null, e);
        }
    }

}
