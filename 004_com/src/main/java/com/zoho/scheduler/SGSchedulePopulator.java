package com.zoho.scheduler;

import com.adventnet.sas.provisioning.Configuration;

/**
 * The task engine categories of this server, from the grid configuration.
 */
public class SGSchedulePopulator {

	/**
	 * The category of the grid's own schedules (grid configuration "default-grid-schedules-category").
	 */
	static String getDefaultGridSchedulesCategory() throws Exception {
		return getConfigured("default-grid-schedules-category");
	}

	/**
	 * The category of this service's schedules (grid configuration "scheduler-category-name").
	 */
	static String getCategoryNamefromDB() throws Exception {
		return getConfigured("scheduler-category-name");
	}

	private static String getConfigured(String name) throws Exception {
		String value = Configuration.get(name);
		if (value == null) {
			throw new Exception("Task engine category " + name + " is not configured in the grid configuration");
		}
		return value;
	}
}
