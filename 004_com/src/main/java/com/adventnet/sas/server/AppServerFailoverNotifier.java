package com.adventnet.sas.server;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tells the services of every server of the grid that an application server has failed, so that
 * they move its work elsewhere: a topology change propagated with the failed server's ID, run by
 * the task that each server registers for it with Propagator.
 */
public class AppServerFailoverNotifier {

	private static final Logger LOGGER = Logger.getLogger(AppServerFailoverNotifier.class.getName());

	/**
	 * A failure to propagate is logged; the failure handling goes on.
	 */
	public static void handleFailover(long failedAppServerId) {
		try {
			Propagator.propagate(failedAppServerId, Propagator.PropagationType.TOPOLOGY_CHANGE_PROPAGATION);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot propagate the failover of application server " + failedAppServerId, e); //No I18N
		}
	}
}
