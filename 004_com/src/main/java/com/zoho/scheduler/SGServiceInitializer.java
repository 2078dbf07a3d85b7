package com.zoho.scheduler;

import com.zoho.conf.Configuration;

/**
 * Settings of the schedules of this service.
 */
public class SGServiceInitializer {

	/**
	 * The shortest periodicity, in seconds, that a periodic repetition may have
	 * (com.zoho.scheduler.min.periodicity, 60 when not configured).
	 */
	static int maxPeriodicity = Integer.parseInt(Configuration.getString("com.zoho.scheduler.min.periodicity") == null ? "60" : Configuration.getString("com.zoho.scheduler.min.periodicity"));
}
