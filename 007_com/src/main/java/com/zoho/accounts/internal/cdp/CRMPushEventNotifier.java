/*
 * Sends an owner-change event for an app service to the CRM push pipeline through the audit API.
 * getInstance hands out one eagerly created instance. Its only operation, notifyOwnerChange, first
 * drops invalid or unchanged owners and then checks the push configuration through CRMPushUtil. It
 * then builds a JSON payload and hands it off to be sent.
 */
package com.zoho.accounts.internal.cdp;

import com.adventnet.iam.AppService;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.Util;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class CRMPushEventNotifier {
    private static final Logger LOGGER = Logger.getLogger(CRMPushEventNotifier.class.getName());
    private static final CRMPushEventNotifier INSTANCE = new CRMPushEventNotifier();

    private CRMPushEventNotifier() {
        LOGGER.log(Level.INFO, "CRMPushEventNotifier instance initiated");
    }

    public static CRMPushEventNotifier getInstance() {
        return INSTANCE;
    }

    public void notifyOwnerChange(AppService appService, String oldOwnerZuid, String newOwnerZuid) {
        // Both ZUIDs must be valid and must differ, so a call with the same ZUID twice, or with
        // either one missing, sends nothing.
        if (!IAMUtil.isValid(newOwnerZuid) || !IAMUtil.isValid(oldOwnerZuid) || newOwnerZuid.equals(oldOwnerZuid)) {
            return;
        }

        if (!CRMPushUtil.isCRMPushEnabled(appService)) {
            return;
        }

        try {
            String serviceName = CRMPushUtil.getServiceNameForCDP(appService);

            if (!IAMUtil.isValid(serviceName)) {
                LOGGER.log(Level.WARNING, "Invalid service name for CRM Push");
                return;
            }

            JSONObject crmPushData = new JSONObject();

            crmPushData.put(AccountsInternalConst.CRMPushDataKey.ZID.getKey(), appService.getZid());
            crmPushData.put(AccountsInternalConst.CRMPushDataKey.SERVICE_NAME.getKey(), serviceName);
            // The previous owner goes under the admin key and the new owner under its own key, so
            // the receiver sees both sides of the change.
            crmPushData.put(AccountsInternalConst.CRMPushDataKey.ADMIN_ZUID.getKey(), oldOwnerZuid);
            crmPushData.put(AccountsInternalConst.CRMPushDataKey.NEW_OWNER_ZUID.getKey(), newOwnerZuid);
            crmPushData.put(AccountsInternalConst.CRMPushDataKey.IP_ADDRESS.getKey(), Util.getRemoteIpAddress(appService.getZid()));
            
            AuditProxy.getAuditAPI().sendCRMPushData(AccountsConstants.CRMDataPushType.UPDATE_APP_SERVICE_OWNER, crmPushData);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception in CRMPush - Admin change", e);
        }
    }
}
