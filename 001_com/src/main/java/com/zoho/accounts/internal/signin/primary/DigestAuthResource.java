package com.zoho.accounts.internal.signin.primary;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.DigestAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.util.ThreadLocalObjects;

import javax.servlet.http.HttpServletRequest;

/**
 * Magic-link primary sign-in: create verifies the link's digest, the resource identifier (as the
 * lookup in digest mode reads it), and handles the new session.
 */
public class DigestAuthResource extends ICRESTResourceHandler {

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		User user = (User) ThreadLocalObjects.getThreadLocal("user");
		DigestAuthFactor factor = new DigestAuthFactor(String.valueOf(restURI.getResourceIdentifer()), user, request);
		return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(
				SigninUtil.verifyAndHandleNewSession(user, AccountsInternalConst.AuthType.primary, factor, request, restURI)));
	}
}
