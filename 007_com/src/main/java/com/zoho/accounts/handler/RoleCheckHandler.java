/*
 * Checks whether an account invitation may go ahead: it returns the incoming row unchanged when
 * allowed and otherwise throws IAMException U143. Bypasses are tested first: two thread-local
 * flags, client accounts, a missing URI, a user migration and a configuration switch. After that
 * the current user must be an org admin of the same account, a partner admin whose ZOID is the
 * account's parent, or pass the current-distributor check for the account's org.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.internal.HandlerInfo;
import com.zoho.resource.util.ThreadLocalObjects;

public class RoleCheckHandler
{
    public static Row checkAllowedRoleForAccountInvitation(HandlerInfo handlerInfo) throws Exception
    {
        Row row = handlerInfo.getRow();
        DataObject dataObj = handlerInfo.getDataObject();
        AccountsDataObject accDataObj = (AccountsDataObject) dataObj;
        AccountsDataObject.IAMAccount account = accDataObj.getIAMAccount();
        String zaid = account.getZaid();
        
        // Each thread-local value must equal the String "true" exactly. A Boolean object stored
        // under either key does not match, because String.equals with a non-String is false.
        if (Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("skip_invitation_rolecheck")) || (Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl"))))
        {
            return row;
        }
        
        boolean isClientAcc = AccountsConstants.AccountType.CLIENT.toString().equalsIgnoreCase(account.getAccountType());
        
        // With the default "false", the role check runs unless the configuration value is exactly
        // "true".
        if(isClientAcc || handlerInfo.getURI() == null || HandlerUtil.isUserMigration(handlerInfo.getURI()) || "true".equals(AccountsConfiguration.getConfiguration("disable.ivitation.rolecheck", "false")) )
        {
            return row;
        }
        
        // With no current user none of the allow rules apply, so the method falls through to the
        // exception.
        User user = IAMUtil.getCurrentUser();

        if (user != null)
        {
            if (user.getZaid().equals(zaid) && user.isOrgAdmin())
            {
                return row;
            }
            
            // A partner admin on an account with a parent zaid passes only on a ZOID match. A
            // mismatch goes straight to the exception and never reaches the distributor check,
            // which runs only in the else branch.
            if(user.isPartnerAdmin() && account.getParentZaid() != null)
            {
                if (IAMUtil.getLong(account.getParentZaid()) == user.getZOID()) 
                {
                    return row;
                }
            }
            else
            {
                Org apiOrg = Util.ORGAPI.getOrg(Util.getLong(zaid));
                if (CSPersistenceAPIImpl.isCurrentDistributorValid(apiOrg))
                {
                    return row;
                }
            }
        }
        
        throw new IAMException(IAMException.IAMErrorCode.U143);
    }
}
