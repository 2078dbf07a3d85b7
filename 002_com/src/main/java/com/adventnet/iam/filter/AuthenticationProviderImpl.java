package com.adventnet.iam.filter;

import javax.servlet.http.HttpServletRequest;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.security.Authenticator;
import com.zoho.resource.AuthHeader;

/**
 * Reads the credentials that a request carries in its Authorization header, and gives the public
 * key that another service signs its internal calls with.
 */
public class AuthenticationProviderImpl implements Authenticator {

	/**
	 * The key label that Util.updatePrivateKeyAndPublicKey stores a service's internal call key
	 * under.
	 */
	private static final String ISC_KEY_LABEL = "isc"; //No I18N

	@Override
	public String getServicePublicKey(String serviceName) throws Exception {
		return IAMProxy._getIAMInstance().getServiceAPI().getServicePublicKey(serviceName, ISC_KEY_LABEL);
	}

	/**
	 * The Authorization header of the request as an AuthHeader, null when the request sends none.
	 */
	public static AuthHeader getAuthrizationHeader(HttpServletRequest request) {
		if (request == null) {
			return null;
		}
		String header = request.getHeader("Authorization"); //No I18N
		if (header == null || header.trim().isEmpty()) {
			return null;
		}
		return new AuthHeader(header);
	}
}
