package com.adventnet.sas.server;

import com.adventnet.mfw.service.Service;
import com.adventnet.persistence.DataObject;
import com.zoho.conf.Configuration;

import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The identity of this application server in its grid: the user name it presents to the grid's
 * services (com.adventnet.sas.server.username, else the process owner) and its address.
 */
public class GridService implements Service {

	private static final Logger LOGGER = Logger.getLogger(GridService.class.getName());

	public static final String USERNAME = Configuration.getString("com.adventnet.sas.server.username") != null ? Configuration.getString("com.adventnet.sas.server.username") : System.getProperty("user.name"); //No I18N

	public static String localAddress = findLocalAddress();

	/**
	 * The group of application servers this one belongs to (com.adventnet.sas.server.groupname),
	 * or null when it is in none.
	 */
	public static String appServerGroupName = Configuration.getString("com.adventnet.sas.server.groupname"); //No I18N

	/**
	 * True while the grid service runs, from its start to its stop.
	 */
	public static volatile boolean isStarted;

	public void create(DataObject serviceDO) {
	}

	public void start() {
		isStarted = true;
		LOGGER.log(Level.INFO, "Grid service started on {0}", localAddress); //No I18N
	}

	public void stop() {
		isStarted = false;
	}

	public void destroy() {
	}

	private static String findLocalAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Local address is not known, using the loopback address", e); //No I18N
			return InetAddress.getLoopbackAddress().getHostAddress();
		}
	}
}
