package com.zoho.scheduler;

import java.util.Map;
import java.util.TimeZone;

/**
 * A repetition that fires at a time of day on the days its calendar rule picks: every day, on
 * days of the week (optionally of given weeks of the month), on dates of the month, or on dates of
 * given months. Days of the week and months are numbered as java.util.Calendar numbers them.
 */
public class CalendarRepetition extends Repetition {

	public enum RepetitionType {
		DAILY, WEEKLY, MONTHLY, YEARLY
	}

	CalendarRepetition(Map<String, Object> map) {
		super(map);
	}

	public CalendarRepetition(String scheduleName) {
		super(scheduleName);
	}

	public void setRepetitionType(RepetitionType type) {
		valueStore.set("REPEAT_FREQUENCY", type.name());
	}

	public RepetitionType getRepetitionType() {
		Object type = valueStore.get("REPEAT_FREQUENCY");
		return type == null ? RepetitionType.DAILY : RepetitionType.valueOf(type.toString());
	}

	/**
	 * Sets the time of day, in the repetition's time zone, at which it fires.
	 */
	public void setExecutionTime(int hours, int minutes, int seconds) {
		valueStore.set("TIME_OF_DAY", (hours * 60 + minutes) * 60 + seconds);
	}

	/**
	 * The time of day at which it fires, in seconds after midnight.
	 */
	public int getExecutionTime() {
		Integer time = (Integer) valueStore.get("TIME_OF_DAY");
		return time == null ? 0 : time;
	}

	/**
	 * How many matching periods are skipped between two firings (0 fires on every one).
	 */
	public void setSkipFrequency(int skipFrequency) {
		valueStore.set("SKIP_FREQUENCY", skipFrequency);
	}

	public int getSkipFrequency() {
		Integer skip = (Integer) valueStore.get("SKIP_FREQUENCY");
		return skip == null ? 0 : skip;
	}

	public void setTimeZone(String timeZoneID) {
		valueStore.set("TIME_ZONE", timeZoneID);
	}

	public TimeZone getTimeZone() {
		String id = (String) valueStore.get("TIME_ZONE");
		return id == null ? TimeZone.getDefault() : TimeZone.getTimeZone(id);
	}

	public void setFirstDayOfWeek(int firstDayOfWeek) {
		valueStore.set("FIRST_DAY_OF_WEEK", firstDayOfWeek);
	}

	public int getFirstDayOfWeekValue() {
		Integer day = (Integer) valueStore.get("FIRST_DAY_OF_WEEK");
		return day == null ? java.util.Calendar.SUNDAY : day;
	}

	public void setDaysOfWeek(int[] daysOfWeek) {
		valueStore.set("DAY_OF_WEEK", daysOfWeek);
	}

	public int[] getDaysOfWeek() {
		return (int[]) valueStore.get("DAY_OF_WEEK");
	}

	public void setWeeksOfMonth(int[] weeksOfMonth) {
		valueStore.set("WEEK", weeksOfMonth);
	}

	public int[] getWeeksOfMonth() {
		return (int[]) valueStore.get("WEEK");
	}

	public void setWeeksOfYear(int[] weeksOfYear) {
		valueStore.set("WEEK_OF_YEAR", weeksOfYear);
	}

	public int[] getWeeksOfYear() {
		return (int[]) valueStore.get("WEEK_OF_YEAR");
	}

	public void setDates(int[] dates) {
		valueStore.set("DATE_OF_MONTH", dates);
	}

	public int[] getDates() {
		return (int[]) valueStore.get("DATE_OF_MONTH");
	}

	public void setMonths(int[] months) {
		valueStore.set("MONTH_OF_YEAR", months);
	}

	public int[] getMonths() {
		return (int[]) valueStore.get("MONTH_OF_YEAR");
	}

	/**
	 * Counts the dates from the end of the month: 1 is its last day.
	 */
	public void useDatesInReverseOrder() {
		valueStore.set("DATES_REVERSED", true);
	}

	public boolean isDatesInReverseOrder() {
		return Boolean.TRUE.equals(valueStore.get("DATES_REVERSED"));
	}

	/**
	 * Makes a job on this repetition run once even when its first firing has passed.
	 */
	public void runOnceAtleast() {
		valueStore.set("RUN_ONCE", true);
	}

	public boolean isRunOnceAtleastSet() {
		return Boolean.TRUE.equals(valueStore.get("RUN_ONCE"));
	}
}
