package com.adventnet.sas.server;

import com.zoho.conf.Configuration;

import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The identity of this application server in its grid: the user name it presents to the grid's
 * services (com.adventnet.sas.server.username, else the process owner) and its address.
 */
public class GridService {

	private static final Logger LOGGER = Logger.getLogger(GridService.class.getName());

	public static final String USERNAME = Configuration.getString("com.adventnet.sas.server.username") != null ? Configuration.getString("com.adventnet.sas.server.username") : System.getProperty("user.name"); //No I18N

	public static String localAddress = findLocalAddress();

	/**
	 * The group of application servers this one belongs to (com.adventnet.sas.server.groupname),
	 * or null when it is in none.
	 */
	public static String appServerGroupName = Configuration.getString("com.adventnet.sas.server.groupname"); //No I18N

	private static String findLocalAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Local address is not known, using the loopback address", e); //No I18N
			return InetAddress.getLoopbackAddress().getHostAddress();
		}
	}
}
