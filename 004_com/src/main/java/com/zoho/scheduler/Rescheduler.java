/*
 * Computes the first epoch-millisecond time, after the current time, at which a periodic or
 * calendar repetition fires. A periodic repetition is solved arithmetically from its start date
 * and period. A calendar repetition is found by stepping one day at a time at the rule's time of
 * day and testing each day with matches, which checks the rule's parts through contains.
 */
package com.zoho.scheduler;

import java.util.Calendar;

/**
 * Works out when a repetition fires.
 */
public class Rescheduler {

	/**
	 * The days searched for a calendar repetition's next firing: more than four years, so that a
	 * rule on 29 February is found too.
	 */
	private static final int MAX_DAYS = 4 * 366 + 1;

	/**
	 * The first time, in epoch milliseconds, at which the repetition fires from now on.
	 */
	public static long getFirstScheduleTime(Repetition repetition) throws TaskEngineException {
		long now = System.currentTimeMillis();
		if (repetition instanceof PeriodicRepetition) {
			PeriodicRepetition periodic = (PeriodicRepetition) repetition;
			Long start = periodic.getStartDate();
			Integer period = periodic.getPeriodicity();
			// Periodicity is in seconds, and an unset one counts as zero.
			long periodMillis = (period == null ? 0 : period) * 1000L;
			if (start != null && start > now) {
				return start;
			}
			if (start != null && periodMillis > 0) {
				// This gives the next whole period after now: start 1000, period 60 s and now
				// 130000 give 1000 + (129000 / 60000 + 1) * 60000 = 181000.
				return start + ((now - start) / periodMillis + 1) * periodMillis;
			}
			// With no start date or no period, the first firing is one period from now, or now
			// itself when the period is zero.
			return now + periodMillis;
		}
		if (repetition instanceof CalendarRepetition) {
			CalendarRepetition rule = (CalendarRepetition) repetition;
			Calendar day = Calendar.getInstance(rule.getTimeZone());
			day.setFirstDayOfWeek(rule.getFirstDayOfWeekValue());
			int time = rule.getExecutionTime();
			// Execution time is seconds into the day in the rule's time zone, so 3723 becomes
			// 01:02:03.
			day.set(Calendar.HOUR_OF_DAY, time / 3600);
			day.set(Calendar.MINUTE, time / 60 % 60);
			day.set(Calendar.SECOND, time % 60);
			day.set(Calendar.MILLISECOND, 0);
			for (int i = 0; i < MAX_DAYS; i++, day.add(Calendar.DATE, 1)) {
				if (day.getTimeInMillis() > now && matches(rule, day)) {
					return day.getTimeInMillis();
				}
			}
		}
		throw new TaskEngineException("Repetition " + repetition.getScheduleName() + " never fires"); //No I18N
	}

	private static boolean matches(CalendarRepetition rule, Calendar day) {
		int[] dates = rule.getDates();
		int date = day.get(Calendar.DAY_OF_MONTH);
		if (rule.isDatesInReverseOrder()) {
			// Dates are then counted back from the month's end, so day 30 of a 31-day month
			// becomes 2.
			date = day.getActualMaximum(Calendar.DAY_OF_MONTH) - date + 1;
		}
		switch (rule.getRepetitionType()) {
		case DAILY:
			return true;
		case WEEKLY:
			return contains(rule.getDaysOfWeek(), day.get(Calendar.DAY_OF_WEEK)) && contains(rule.getWeeksOfMonth(), day.get(Calendar.WEEK_OF_MONTH))
					&& contains(rule.getWeeksOfYear(), day.get(Calendar.WEEK_OF_YEAR));
		case MONTHLY:
			if (dates != null) {
				return contains(dates, date);
			}
			return contains(rule.getDaysOfWeek(), day.get(Calendar.DAY_OF_WEEK)) && contains(rule.getWeeksOfMonth(), day.get(Calendar.DAY_OF_WEEK_IN_MONTH));
		case YEARLY:
			// Months follow Calendar's numbering, which starts at 0 for January.
			return contains(rule.getMonths(), day.get(Calendar.MONTH)) && (dates != null ? contains(dates, date)
					: contains(rule.getDaysOfWeek(), day.get(Calendar.DAY_OF_WEEK)) && contains(rule.getWeeksOfMonth(), day.get(Calendar.DAY_OF_WEEK_IN_MONTH)));
		default:
			return false;
		}
	}

	/**
	 * An unset rule part matches every value.
	 */
	private static boolean contains(int[] values, int value) {
		if (values == null || values.length == 0) {
			return true;
		}
		for (int v : values) {
			if (v == value) {
				return true;
			}
		}
		return false;
	}
}
