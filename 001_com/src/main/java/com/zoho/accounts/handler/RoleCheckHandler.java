/*
 * Row handler that lets an account invitation through only when the current user may manage the
 * inviting account, and throws IAMException U143 otherwise.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.data.AccountsDataObject;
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
		// The whole check is bypassed when the thread-local flag skip_invitation_rolecheck or
		// ignore_api_acl equals "true".
		if (!"true".equals(ThreadLocalObjects.getThreadLocal("skip_invitation_rolecheck")) && !"true".toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl"))){ // No I18N
			boolean isClientAcc = AccountsConstants.AccountType.CLIENT.toString().equalsIgnoreCase(account.getAccountType());
			// Client accounts, a null URI, user migrations and the disable.ivitation.rolecheck
			// configuration set to "true" each skip the check and return the row.
			if (!isClientAcc && handlerInfo.getURI() != null && !HandlerUtil.isUserMigration(handlerInfo.getURI()) && !"true".equals(AccountsConfiguration.getConfiguration("disable.ivitation.rolecheck","false"))) // No I18N
			{
				User user = IAMUtil.getCurrentUser();
				if(user != null)
				{
					// When the account has a parent zaid, a partner admin passes only if that zaid
					// parses to the user's ZOID. Otherwise the user falls through to the exception
					// without trying the org-admin branch. A non-numeric parent zaid makes
					// parseLong throw NumberFormatException.
					if(user.isPartnerAdmin() && account.getParentZaid() != null)
					{
						Long parentZOID = Long.parseLong(account.getParentZaid());
						if(parentZOID != null && parentZOID == user.getZOID())
						{
							return row;
						}
					}				
					else if(user.getZaid().equals(zaid) && user.isOrgAdmin())
					{
						return row;
					}
				}
				// Reached by a null current user or by any user matching neither rule.
				throw new IAMException(IAMException.IAMErrorCode.U143);
			}
		}	
		return row;
	}	
}
