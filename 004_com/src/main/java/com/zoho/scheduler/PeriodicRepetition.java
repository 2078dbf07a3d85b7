package com.zoho.scheduler;

import java.util.Map;

/**
 * A repetition that fires every fixed number of seconds, optionally bounded by start and end dates
 * in epoch milliseconds.
 */
public class PeriodicRepetition extends Repetition {

	/**
	 * The rescheduling modes of a {@link PeriodicRepetition}.
	 */

	public enum ReschedulePolicy {
		EXECUTION_START_TIME, EXECUTION_FINISH_TIME
	}

	PeriodicRepetition(Map<String, Object> map) {
		super(map);
	}

	/**
	 * Constructs a <code>PeriodicRepetition</code> with the specified name.
	 *
	 * @param scheduleName
	 *            A name for the schedule that should be unique.
	 *
	 */

	public PeriodicRepetition(String scheduleName) {
		super(scheduleName);
		// The policy is stored as its ordinal, so reordering the ReschedulePolicy constants
		// changes the meaning of stored schedules.
		super.valueStore.set("SCHEDULE_MODE", ReschedulePolicy.EXECUTION_FINISH_TIME.ordinal());
	}

	private void validatePeriodicity(int seconds) {
		// maxPeriodicity acts as the lower bound here: values below it are rejected and equal
		// values pass.
		if (seconds < SGServiceInitializer.maxPeriodicity) {
			throw new IllegalArgumentException(
					"Periodicity [" + seconds + "] cannot be less than " + SGServiceInitializer.maxPeriodicity + " seconds");
		}
	}

	/**
	 * Sets the start date of the Periodic Schedule.
	 * 
	 * @param startDate
	 *            startDate
	 */
	public void setStartDate(Long startDate) {
		valueStore.set("START_DATE", startDate);
	}

	/**
	 * Returns the start date of the Periodic Schedule.
	 * 
	 * 
	 * @return the start date, or <code>null</code> if it is not set.
	 */
	public Long getStartDate() {
		Long time = (Long) valueStore.get("START_DATE");
		return time == null ? null : time;
	}

	/**
	 * Sets the end date of the Periodic Schedule.
	 * 
	 * @param endDate
	 *            endDate System in Millis Time.
	 */
	public void setEndDate(Long endDate) {
		valueStore.set("END_DATE", endDate);
	}

	/**
	 * Returns the end date of the Periodic Schedule.
	 * 
	 * 
	 * @return the end date, or <code>null</code> if it is not set.
	 */
	public Long getEndDate() {
		Long time = (Long) valueStore.get("END_DATE");
		return time == null ? null : time;
	}

	/**
	 * This method is used to set the periodicity in seconds for the schedule.
	 *
	 * @param seconds the periodicity in seconds.
	 */
	public void setPeriodicity(int seconds) {
		// Checked before storing, so a rejected value never reaches valueStore.
		validatePeriodicity(seconds);
		valueStore.set("TIME_PERIOD", seconds);
	}

	/**
	 * This method is used to get the periodicity of the schedule.
	 *
	 *
	 * @return the periodicity in seconds.
	 */
	public Integer getPeriodicity() {
		return (Integer) valueStore.get("TIME_PERIOD");
	}

	/**
	 * Sets the mode of rescheduling. By default the mode is
	 * {@link ReschedulePolicy#EXECUTION_FINISH_TIME}.
	 *
	 * 
	 * @param scheduleMode The schedule mode. Should be any one of the values of
	 *                     {@link ReschedulePolicy} enum.
	 */
	public void setReschedulePolicy(ReschedulePolicy scheduleMode) {
		valueStore.set("SCHEDULE_MODE", scheduleMode.ordinal());
	}

	/**
	 * Returns the mode of rescheduling. Any one of the values of
	 * {@link ReschedulePolicy} enum.
	 *
	 * 
	 * @return scheduleMode. As setted by user.
	 */
	public ReschedulePolicy getReschedulePolicy() {
		// Unboxing throws NullPointerException if no mode is stored. That can happen for instances
		// built from a map, since that constructor sets no default.
		return ReschedulePolicy.values()[(Integer) this.valueStore.get("SCHEDULE_MODE")];
	}

	private void validateStartAndEndDate() {
		Long sd = this.getStartDate();
		Long ed = this.getEndDate();
		// Equal start and end dates are allowed. A null on either side skips the check that needs
		// it.
		if (sd != null && ed != null && ed < sd) {
			throw new IllegalArgumentException("In a Periodic schedule, EndDate cannot be less than StartDate.");
		}
		if (ed != null && ed < System.currentTimeMillis()) {
			throw new IllegalArgumentException(
					"In a Periodic schedule, EndDate cannot be less than currentTime.");
		}

	}

	boolean validateForAdd() {
		if (super.validateForAdd()) {
			// Periodicity must appear among the changed values; being readable from the store is
			// not enough.
			if (valueStore.changedValues.containsKey("TIME_PERIOD") == false) {
				throw new IllegalArgumentException(
						"Periodicity is a mandatory attribute for Periodic Schedule but it is not set here.");
			}
			validatePeriodicity(getPeriodicity());
			validateStartAndEndDate();
			return true;
		}
		return false;
	}

	boolean validateForUpdate() {
		// Periodicity is not rechecked on update, since setPeriodicity validates every value it
		// stores.
		if (super.validateForUpdate()) {
			validateStartAndEndDate();
			return true;
		}
		return false;
	}

}
