/*
 * Gets the client-portal account id from the request by setting up the client-portal thread local,
 * and logs it at FINE level.
 */
package com.zoho.accounts.internal;

import com.zoho.accounts.internal.util.ClientPortalUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class OnpremiseClientUserAPILoginHandler extends ClientUserAPILoginHandler {

	
	private static final Logger LOGGER = Logger.getLogger(OnpremiseClientUserAPILoginHandler.class.getName());
	
	@Override
	public String getClientPortalZAID(HttpServletRequest request) {
		String zaid = ClientPortalUtil.initClientPortalThreadLocal(request);
		LOGGER.log(Level.FINE, "Zaid Returned : {0}", new Object[]{zaid});
		return zaid;
	}

	

}
