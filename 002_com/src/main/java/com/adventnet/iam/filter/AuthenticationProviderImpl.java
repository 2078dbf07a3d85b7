package com.adventnet.iam.filter;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.Authenticator;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.internal.ClientUserAPILoginHandler;
import com.zoho.accounts.internal.OnpremiseClientUserAPILoginHandler;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.util.ThreadLocalObjects;

/**
 * The authenticator of the security filter: for each request it sets the current request, the
 * service that signed the request and the user of the session that the request's cookies carry;
 * it reads the credentials that a request carries in its Authorization header, and gives the
 * public key that another service signs its internal calls with.
 */
public class AuthenticationProviderImpl implements Authenticator {

	private static final Logger LOGGER = Logger.getLogger(AuthenticationProviderImpl.class.getName());

	/**
	 * The key label that Util.updatePrivateKeyAndPublicKey stores a service's internal call key
	 * under.
	 */
	private static final String ISC_KEY_LABEL = "isc"; //No I18N

	/**
	 * On premise, one server serves the client portals: the portal that a request's path names
	 * (/accounts/p/<portal>/..., /clientoauth/v2/<portal>/...) is set on the thread for the request.
	 */
	private static final ClientUserAPILoginHandler ON_PREMISE_PORTALS = new OnpremiseClientUserAPILoginHandler();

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
	 * The user of the session cookies (the token pair), found in the ticket cache or else
	 * validated by the auth API for this service and its ticket domain. A session that is not
	 * valid (IAMSecurityException) leaves the request without a user.
	 */
	@Override
	public boolean authenticate(HttpServletRequest request, HttpServletResponse response) {
		IAMUtil.cleanupThreadCredentials();
		IAMUtil.setCurrentRequest(request);
		String service = SecurityUtil.getServiceNameFromISCSignature(request);
		if (service != null) {
			Util.setCurrentService(Util.SERVICEAPI.getService(service));
		}
		if (Util.isOnPremise() && ClientPortalUtil.getZAIDFromURI(request) != null) {
			ON_PREMISE_PORTALS.getClientPortalZAID(request);
		}
		// The user of a client portal's request is that of the portal's own session cookies.
		String portal = ClientPortalUtil.getCurrentZAID();
		TokenPairManager.TokenPairAuthHeader header = TokenPairManager.initTokenPairAuthHeaderFromCookie(request, portal, portal != null);
		if (header == null) {
			return false;
		}
		String cookie = header.getAuthtoken();
		try {
			Ticket ticket = TicketManager.getTicket(cookie, request, portal, IAMProxy.getServiceName(), IAMProxy.getAPITicketDomain());
			if (ticket == null) {
				ticket = TicketManager.loadTicket(cookie, IAMProxy.getServiceName(), request, portal, IAMProxy.getAPITicketDomain());
			}
			if (ticket == null) {
				return false;
			}
			IAMUtil.setCurrentUser(ticket);
			// The session's API ticket (its token pair's API token, which the code looks the pair up
			// by); the cookie's own value stays IAMUtil.getCurrentCookieValue.
			IAMUtil.setCurrentTicket(ticket.getAPIServiceTicket() != null ? ticket.getAPIServiceTicket() : ticket.getTicket());
			IAMUtil.setCurrentTokenType(IAMUtil.TokenType.TICKET);
			IAMUtil.setCurrentIAMTicketValue(com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(header));
			return true;
		} catch (IAMSecurityException e) {
			LOGGER.log(Level.INFO, "The session cookie is not valid: {0}", e.getErrorCode()); //No I18N
			return false;
		}
	}

	/**
	 * At the end of the request: its credentials, its current request and service, the server
	 * that made it (an internal call's, which would make the thread's next request remote), and
	 * the values that its steps handed each other on the thread.
	 */
	@Override
	public void clearCredentials() {
		IAMUtil.cleanupThreadCredentials();
		IAMUtil.setCurrentRequest(null);
		Util.setCurrentService(null);
		AuthHeader.setRemoteRequest(null);
		ThreadLocalObjects.clear();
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
