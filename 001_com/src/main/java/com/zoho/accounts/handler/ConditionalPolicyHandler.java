/*
 * Keeps an account's comma-separated order of conditional policy IDs, stored as the
 * conditional.policy.order account configuration, in step with policy deletes and adds. Both
 * handlers read the current order from the conditional policy API and take the list under the
 * con_pol key. They edit that list in memory and write it back through a POST-on-PUT to the
 * configuration URI, or delete the configuration when the list is empty. Any exception is logged
 * at SEVERE and swallowed, so the policy operation itself goes on even if the order is left
 * unchanged.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Transferer;
import com.zoho.resource.internal.HandlerInfo;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConditionalPolicyHandler 
{
    private static final Logger LOGGER = Logger.getLogger(ConditionalPolicyHandler.class.getName());
    
    public static void handleDeleteConditionalPolicy(HandlerInfo handlerInfo)
    {
        try
        {
            // Calls for other resource types return here without touching the stored order.
            if (!Accounts.RESOURCE.CONDITIONALPOLICY.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType()))
            {
                return;
            }
            AccountsProto.Account.ConditionalPolicy policy = (AccountsProto.Account.ConditionalPolicy) handlerInfo.getMessage();
            Map<String, List<String>> mapOrder = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAuthPolicyOrder(policy.getParent().getZaid());
            // A missing map or a missing con_pol entry leaves the stored order as it is.
            List<String> policyIds = mapOrder != null ? mapOrder.get("con_pol") : null;
            if(policyIds != null) 
            {
                policyIds.remove(policy.getConditionId());
                // Remaining IDs are written back as one joined string, e.g. [p1,p3] becomes
                // "p1,p3"; an emptied list deletes the configuration instead of storing an empty
                // value.
                if(policyIds.size() > 0) 
                {
                    RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(policy.getParent().getZaid(),"conditional.policy.order"),
                            AccountsProto.Account.AccountConfiguration.newBuilder().setConfigValue(String.join(",", policyIds)).build());
                } 
                else 
                {
                    RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(policy.getParent().getZaid(),"conditional.policy.order"));
                }
            }
        } 
        catch (Exception e) 
        {
            LOGGER.log(Level.SEVERE, "Exception while removing the policy Id:", e);
        }
    }

    public static void handleAddConditionalPolicy(HandlerInfo handlerInfo)
    {
        try
        {
            AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
            AccountsDataObject.IAMConditionalPolicy policy = ado.getIAMConditionalPolicy();
            AccountsDataObject.IAMAccount account = ado.getIAMAccount();
            Map<String, List<String>> mapOrder = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAuthPolicyOrder(account.getZaid());
            List<String> policyIds = mapOrder != null ? mapOrder.get("con_pol") : null;
            if (policyIds != null) {
                // On update the ID is removed first, so adding it back below leaves no duplicate
                // and its place is worked out again from its current access control.
                if (Transferer.Method.PUT == handlerInfo.getOperationType()) {
                    policyIds.remove(policy.getConditionId());
                }
                // DENY goes to the front and ALLOW to the end; any other access control value is
                // placed right after the leading run of DENY entries.
                if (ConditionalPolicy.AccessControl.DENY.getValue() == policy.getAccessControl()) {
                    policyIds.add(0, policy.getConditionId());
                } else if (ConditionalPolicy.AccessControl.ALLOW.getValue() != policy.getAccessControl()) {
                    boolean isAdded = false;
                    for (int index = 0; index < policyIds.size(); index++) {
                        ConditionalPolicy existPolicy = Util.conditionalPolicyAPI.getConditionalPolicy(account.getZaid(), policyIds.get(index));
                        // Each existing policy is fetched to learn its access control, and IDs
                        // that resolve to null are skipped. With order d1,d2,a1, where only d1 and
                        // d2 are DENY, the first match is a1 at index 2, giving d1,d2,new,a1.
                        if (existPolicy != null && ConditionalPolicy.AccessControl.DENY != existPolicy.getAccessControl()) {
                            policyIds.add(index, policy.getConditionId());
                            isAdded = true;
                            break;
                        }
                    }
                    if (!isAdded) {
                        policyIds.add(policy.getConditionId());
                    }
                } else {
                    policyIds.add(policy.getConditionId());
                }
                RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(account.getZaid(),"conditional.policy.order"),
                        AccountsProto.Account.AccountConfiguration.newBuilder().setConfigValue(String.join(",", policyIds)).build());
            } else {
                // With no stored order yet, the new policy ID alone becomes the whole order.
                RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(account.getZaid(),"conditional.policy.order"),
                        AccountsProto.Account.AccountConfiguration.newBuilder().setConfigValue(policy.getConditionId()).build());
            }
        } 
        catch(Exception e) 
        {
            LOGGER.log(Level.SEVERE, "Exception while removing the policy Id:", e);
        }
    }
}
