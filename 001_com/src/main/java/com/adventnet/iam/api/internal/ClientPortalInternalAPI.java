package com.adventnet.iam.api.internal;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.internal.util.AccountsInternalConst;

/**
 * Internal API for the client portals' customized screens, looked up as "clientportalinternalapi".
 */
public interface ClientPortalInternalAPI {

	/**
	 * Returns the customized html of the given screen of a client portal, or null when the portal
	 * has none.
	 */
	String getTemplate(String clientID, String portalID, AccountsInternalConst.ScreenFileTemplate templateName) throws IAMException;
}
