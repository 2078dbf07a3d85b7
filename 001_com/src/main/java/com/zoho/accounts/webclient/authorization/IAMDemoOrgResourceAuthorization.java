package com.zoho.accounts.webclient.authorization;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;

/**
 * Lets through to the demo org resource, which creates orgs with verified domains, only the users
 * named in "demo.org.allowed.zuids" (comma-separated); with none named, no one.
 */
public class IAMDemoOrgResourceAuthorization extends IAMResourceAuthorization {

	private static final Logger LOGGER = Logger.getLogger(IAMDemoOrgResourceAuthorization.class.getName());

	@Override
	public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException {
		User user = IAMUtil.getCurrentUser();
		String allowedZuids = AccountsConfiguration.getConfiguration("demo.org.allowed.zuids", ""); //No I18N
		if (user == null || !Arrays.asList(allowedZuids.split("\\s*,\\s*")).contains(user.getZuid())) { //No I18N
			LOGGER.log(Level.WARNING, "Demo org access denied for {0}", user == null ? null : user.getZuid()); //No I18N
			throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION, "Not allowed to manage demo orgs"); //No I18N
		}
	}
}
