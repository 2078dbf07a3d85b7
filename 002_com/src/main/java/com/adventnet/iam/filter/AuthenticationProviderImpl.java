package com.adventnet.iam.filter;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.security.Authenticator;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.resource.AuthHeader;

/**
 * Reads the credentials that a request carries in its Authorization header, and gives the public
 * key that another service signs its internal calls with.
 */
public class AuthenticationProviderImpl implements Authenticator {

	private static final Logger LOGGER = Logger.getLogger(AuthenticationProviderImpl.class.getName());

	/**
	 * The key label that Util.updatePrivateKeyAndPublicKey stores a service's internal call key
	 * under.
	 */
	private static final String ISC_KEY_LABEL = "isc"; //No I18N

	/**
	 * A failed lookup is logged and gives null, as for a service with no key.
	 */
	@Override
	public String getServicePublicKey(String serviceName) {
		try {
			return IAMProxy._getIAMInstance().getServiceAPI().getServicePublicKey(serviceName, ISC_KEY_LABEL);
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, "Unable to get the public key of the service " + serviceName, e); //No I18N
			return null;
		}
	}

	/**
	 * What the "clearappconfig" message asks of a server, done on this one: the app configurations
	 * it has read, keys among them, are dropped and read anew on next use.
	 */
	public static void redisMessageClearAppConfig() {
		AppConfiguration.clearAllConfiguration();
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
