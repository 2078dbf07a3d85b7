package com.zoho.scheduler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Adds and fetches the repetitions of one queue (thread pool) on the task engine server. Each call
 * goes to the server through HTTPRequestInvoker.
 */
public class RepetitionManager extends RemoteQueue {

	private static final Map<String, RepetitionManager> INSTANCES = new ConcurrentHashMap<String, RepetitionManager>();

	private RepetitionManager(Long queueID) {
		super(queueID);
	}

	public static RepetitionManager getInstance(String queueName) throws Exception {
		RepetitionManager manager = INSTANCES.get(queueName);
		if (manager == null) {
			manager = new RepetitionManager(getQueueID(queueName));
			INSTANCES.put(queueName, manager);
		}
		return manager;
	}

	public void addPeriodic(PeriodicRepetition repetition) throws Exception {
		repetition.validateForAdd();
		call("addPeriodic", new Class<?>[] {PeriodicRepetition.class}, repetition); //No I18N
	}

	public void addCalendar(CalendarRepetition repetition) throws Exception {
		repetition.validateForAdd();
		call("addCalendar", new Class<?>[] {CalendarRepetition.class}, repetition); //No I18N
	}

	/**
	 * The named repetition, a PeriodicRepetition or a CalendarRepetition.
	 */
	public Repetition getRepetition(String repetitionName) throws Exception {
		return (Repetition) call("getRepetition", new Class<?>[] {String.class}, repetitionName); //No I18N
	}

	public PeriodicRepetition getPeriodic(String repetitionName) throws Exception {
		return (PeriodicRepetition) call("getPeriodic", new Class<?>[] {String.class}, repetitionName); //No I18N
	}

	public CalendarRepetition getCalendar(String repetitionName) throws Exception {
		return (CalendarRepetition) call("getCalendar", new Class<?>[] {String.class}, repetitionName); //No I18N
	}

	/**
	 * The repetitions of the user in this queue; the server answers "No repetitions found for user"
	 * when there are none.
	 */
	@SuppressWarnings("unchecked")
	public List<Repetition> fetchRepetitionsOfUser(Long userID) throws Exception {
		return (List<Repetition>) call("fetchRepetitionsOfUser", new Class<?>[] {Long.class}, userID); //No I18N
	}
}
