package com.zoho.accounts;

import com.zoho.conf.Configuration;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The eDiscovery agent of a service: the requests whose URI it matches are first validated, then
 * handled by it. A service names its implementation in the configuration key
 * com.zoho.accounts.ediscovery.handler; one instance serves the whole server.
 */
public abstract class EDiscoveryRequestHandler {

	private static final Logger LOGGER = Logger.getLogger(EDiscoveryRequestHandler.class.getName());

	private static volatile EDiscoveryRequestHandler instance;

	/**
	 * The service's handler, or null when none is configured or it cannot be created.
	 */
	public static EDiscoveryRequestHandler getInstance() {
		if (instance == null) {
			synchronized (EDiscoveryRequestHandler.class) {
				String className = Configuration.getString("com.zoho.accounts.ediscovery.handler"); //No I18N
				if (instance == null && className != null) {
					try {
						instance = (EDiscoveryRequestHandler) Class.forName(className).getDeclaredConstructor().newInstance();
					} catch (Exception e) {
						LOGGER.log(Level.SEVERE, "Cannot create the eDiscovery handler " + className, e); //No I18N
					}
				}
			}
		}
		return instance;
	}

	/**
	 * The URIs that this handler serves.
	 */
	public abstract Pattern getURIPattern();

	/**
	 * Whether the request may be handled.
	 */
	public abstract boolean validateRequest(HttpServletRequest request);

	/**
	 * Handles the request; false when the URI is not one of the handler's.
	 */
	public abstract boolean handle(HttpServletRequest request, HttpServletResponse response, String uri);
}
