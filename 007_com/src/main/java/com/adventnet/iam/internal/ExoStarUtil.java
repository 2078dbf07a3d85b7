package com.adventnet.iam.internal;

import com.adventnet.iam.User;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Plain stand-in for the client of the outside Exostar second-factor service, which checks the
 * codes of the users who set it up (user property IAM_EXO_PROPERTY). The service can't be had
 * here, so no code is ever accepted: every check answers the error "exo_service_unavailable".
 */
public class ExoStarUtil {
	private static final Logger LOGGER = Logger.getLogger(ExoStarUtil.class.getName());

	static final String SERVICE_UNAVAILABLE = "exo_service_unavailable"; //No I18N

	/**
	 * "success" when the service accepts the code of the given type for the user, else the error.
	 */
	public static String validateEXO(User user, String code, String type) {
		LOGGER.log(Level.WARNING, "Exostar service is not reachable; {0} code of user {1} not verified", new Object[] {type, user != null ? user.getZuid() : null}); //No I18N
		return SERVICE_UNAVAILABLE;
	}
}
