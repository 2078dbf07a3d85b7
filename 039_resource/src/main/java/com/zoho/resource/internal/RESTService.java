package com.zoho.resource.internal;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.zoho.resource.RESTProperties;

/**
 * The start of a service's resources: the service named so (its settings are those of its name
 * in lower case) serves its resources from then on.
 */
public class RESTService {

	private static final Logger LOGGER = Logger.getLogger(RESTService.class.getName());

	public static RESTProperties init(String serviceName) {
		RESTProperties rp = RESTProperties.getInstance(serviceName.toLowerCase());
		LOGGER.log(Level.INFO, "REST service {0} started with {1}", new Object[] {serviceName, rp.getLocalTransferer().getClass().getSimpleName()}); //No I18N
		return rp;
	}
}
