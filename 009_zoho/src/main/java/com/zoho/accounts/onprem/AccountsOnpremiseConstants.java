package com.zoho.accounts.onprem;

/**
 * The constants of the on-premise setup: the units and frequencies that its schedules are stored
 * with (in lower case).
 */
public class AccountsOnpremiseConstants {

	/**
	 * The units of time of a periodic schedule, of a calendar schedule's time of day and of a
	 * retry's delay.
	 */
	public enum UnitOfTime {
		SECONDS, MINUTES, HOURS, DAYS
	}

	/**
	 * How often a calendar schedule repeats.
	 */
	public enum RepeatFrequency {
		DAILY, WEEKLY, MONTHLY, YEARLY
	}
}
