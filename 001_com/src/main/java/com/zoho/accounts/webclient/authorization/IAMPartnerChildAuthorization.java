package com.zoho.accounts.webclient.authorization;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lets a partner's admin through to the users of the partner's child orgs only: the child org of
 * the URI (its id, or the email address of one of its users) must have the partner's org as its
 * parent.
 */
public class IAMPartnerChildAuthorization extends IAMResourceAuthorization {

	private static final Logger LOGGER = Logger.getLogger(IAMPartnerChildAuthorization.class.getName());

	@Override
	public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation representation) throws ICRESTException {
		User partner = IAMUtil.getCurrentUser();
		if (partner == null || !partner.isPartnerAdmin()) {
			throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorMessage("This action is limited to the partner admin"); //No I18N
		}
		String childOrg = restUri.getParentIdentifier();
		if (childOrg == null) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).addCustomData("error", "child org  contact required"); //No I18N
		}
		Org org = null;
		try {
			if (childOrg.matches("\\d+")) { //No I18N
				org = Util.ORGAPI.getOrg(Long.parseLong(childOrg));
			} else {
				User contact = Util.USERAPI.getUser(childOrg);
				org = contact != null && contact.isOrgUser() ? Util.ORGAPI.getOrg(contact.getZOID()) : null;
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Unable to find the child org " + childOrg, e); //No I18N
		}
		if (org == null || org.getParentZAID() != partner.getZOID()) {
			throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorMessage("Not a child org of the partner"); //No I18N
		}
	}
}
