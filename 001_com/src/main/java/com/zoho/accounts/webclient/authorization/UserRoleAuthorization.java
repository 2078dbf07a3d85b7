package com.zoho.accounts.webclient.authorization;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;

/**
 * Lets through the users of an org to their org's resources: any user of the org may read the org
 * itself; its domains and SAML settings, and every change, are for the org's admins.
 */
public class UserRoleAuthorization extends IAMResourceAuthorization {

	@Override
	public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation representation) throws ICRESTException {
		User user = IAMUtil.getCurrentUser();
		if (user == null || !user.isOrgUser()) {
			throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorMessage("This action is limited to the users of an org"); //No I18N
		}
		boolean orgRead = method == ICRESTConstants.Method.GET && "org".equalsIgnoreCase(restUri.getRMD().getResourceName()); //No I18N
		if (!orgRead && !user.isOrgAdmin()) {
			throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorMessage("This action is limited to the admins of the org"); //No I18N
		}
	}
}
