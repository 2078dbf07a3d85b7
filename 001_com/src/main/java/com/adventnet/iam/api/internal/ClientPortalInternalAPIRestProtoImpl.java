/*
 * Fetches the HTML of a screen template for a client and portal through the Accounts REST
 * resource, and returns null when any argument is null or no template exists.
 */
package com.adventnet.iam.api.internal;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.ResourceException;

public class ClientPortalInternalAPIRestProtoImpl implements ClientPortalInternalAPI
{
	public String getTemplate(String clientID, String portalID, AccountsInternalConst.ScreenFileTemplate templateName) throws IAMException
	{
		try
		{
			if(clientID == null || portalID == null || templateName == null)
			{
				return null;
			}

			// The enum is turned into the stored name through ScreenTemplateMapping.getDbName
			// before the URI is built, and GET() performs the fetch.
			AccountsProto.Account.AppAccount.Template template = Accounts.getTemplateURI(clientID, portalID, AccountsInternalConst.ScreenTemplateMapping.getDbName(templateName)).GET();
			if (template == null)
				return null;
			return template.getTemplateHtml();
		}
		catch (ResourceException e)
		{
			// Only the error message of the ResourceException is carried into the IAMException.
			throw new IAMException(e.getErrorMessage());
		}
	}
}
