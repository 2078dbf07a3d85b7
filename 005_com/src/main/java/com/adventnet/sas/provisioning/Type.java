package com.adventnet.sas.provisioning;

import java.util.List;
import java.util.Locale;

/**
 * The place of a server in its database cluster's chain: master, slave, then secondary slaves.
 */
public class Type {

	public static final Integer MASTER = 1;
	public static final Integer SLAVE = 2;
	public static final Integer SECONDARY_SLAVE = 3;

	/**
	 * The name under which the fail-over service knows a cluster of the types (such as redis).
	 */
	public static String getTypeForFOS(List<String> type) {
		return String.join(",", type).toLowerCase(Locale.ENGLISH); //No I18N
	}
}
