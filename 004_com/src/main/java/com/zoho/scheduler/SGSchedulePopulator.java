package com.zoho.scheduler;

import com.adventnet.sas.ds.SASThreadLocal;
import com.adventnet.sas.provisioning.Configuration;

import java.util.List;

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

	/**
	 * The jobs, in the given queue, of the user that this thread works for.
	 */
	public static List<Job> fetchJobsForCurrentUser(String queueName) throws Exception {
		return JobScheduler.getInstance(queueName).fetchJobsOfUser(SASThreadLocal.getUserId());
	}

	/**
	 * The repetitions, in the given queue, of the user that this thread works for.
	 */
	public static List<Repetition> fetchRepetitionsForCurrentUser(String queueName) throws Exception {
		return RepetitionManager.getInstance(queueName).fetchRepetitionsOfUser(SASThreadLocal.getUserId());
	}

	/**
	 * The grid's own queue (grid configuration "sas-default-queue").
	 */
	public static String getSASDefaultQueue() throws Exception {
		return getConfigured("sas-default-queue");
	}

	/**
	 * The name under which HandShake keeps the category ID of the sub grid of the version.
	 */
	public static String getSubGridPropName(String versionID) {
		return "sub-grid-" + versionID + "-category-id"; //No I18N
	}

	/**
	 * The grid's own repetitive jobs, in its default queue.
	 */
	public static List<RepetitiveJob> getSASRepetitiveJobList() throws Exception {
		List<RepetitiveJob> jobs = new java.util.ArrayList<RepetitiveJob>();
		for (Job job : JobScheduler.getInstance(getSASDefaultQueue()).fetchJobsOfUser(null)) {
			if (job instanceof RepetitiveJob) {
				jobs.add((RepetitiveJob) job);
			}
		}
		return jobs;
	}

	/**
	 * Checks, before the jobs of accounts are changed, that the grid's default queue is known to
	 * the task engine server.
	 */
	public static void checkAndParseDefaultAppXMLForAccCreation() throws Exception {
		JobScheduler.getInstance(getSASDefaultQueue());
	}

	/**
	 * As updateAppJobs(Long, Long, Integer), for the jobs of every user of the customer schema.
	 */
	public static void updateAppJobs(long schema, Integer status) throws Exception {
		updateAppJobs(null, schema, status);
	}

	/**
	 * Moves the user's jobs from one customer schema to another, when the user's data space moves.
	 */
	public static void updateSchemaIDForUser(Long userID, Long fromSchema, Long toSchema) throws Exception {
		JobScheduler.getInstance(getSASDefaultQueue()).updateSchemaForUser(userID, fromSchema, toSchema);
	}

	/**
	 * Stops (status 0) or lets run again (status 1) the jobs of the user's applications in the
	 * customer schema.
	 */
	public static void updateAppJobs(Long userID, Long schema, Integer status) throws Exception {
		JobScheduler.getInstance(getSASDefaultQueue()).updateCommisionStatusForUser(userID, schema, Integer.valueOf(1).equals(status));
	}

	private static String getConfigured(String name) throws Exception {
		String value = Configuration.get(name);
		if (value == null) {
			throw new Exception("Task engine category " + name + " is not configured in the grid configuration");
		}
		return value;
	}
}
