package com.zoho.scheduler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Adds, changes, fetches and deletes the jobs of one queue (thread pool) on the task engine server.
 * Each call goes to the server through HTTPRequestInvoker.
 */
public class JobScheduler extends RemoteQueue {

	private static final Map<String, JobScheduler> INSTANCES = new ConcurrentHashMap<String, JobScheduler>();

	private JobScheduler(Long queueID) {
		super(queueID);
	}

	/**
	 * The scheduler of the named queue of this service; throws when the server holds no such queue.
	 */
	public static JobScheduler getInstance(String queueName) throws Exception {
		JobScheduler scheduler = INSTANCES.get(queueName);
		if (scheduler == null) {
			scheduler = new JobScheduler(getQueueID(queueName));
			INSTANCES.put(queueName, scheduler);
		}
		return scheduler;
	}

	public void submitOneTimeJob(OneTimeJob job) throws Exception {
		call("submitOneTimeJob", new Class<?>[] {OneTimeJob.class}, job); //No I18N
	}

	public void submitOneTimeJob(List<OneTimeJob> jobs) throws Exception {
		call("submitOneTimeJob", new Class<?>[] {List.class}, jobs); //No I18N
	}

	public void submitRepetitiveJob(List<RepetitiveJob> jobs) throws Exception {
		call("submitRepetitiveJob", new Class<?>[] {List.class}, jobs); //No I18N
	}

	public void updateOneTimeJob(List<OneTimeJob> jobs) throws Exception {
		call("updateOneTimeJob", new Class<?>[] {List.class}, jobs); //No I18N
	}

	public void updateRepetitiveJob(RepetitiveJob job) throws Exception {
		call("updateRepetitiveJob", new Class<?>[] {RepetitiveJob.class}, job); //No I18N
	}

	public void updateRepetitiveJob(List<RepetitiveJob> jobs) throws Exception {
		call("updateRepetitiveJob", new Class<?>[] {List.class}, jobs); //No I18N
	}

	public RepetitiveJob fetchRepetitiveJob(long jobID) throws Exception {
		return (RepetitiveJob) call("fetchRepetitiveJob", new Class<?>[] {long.class}, jobID); //No I18N
	}

	@SuppressWarnings("unchecked")
	public List<Job> fetchJob(List<Long> jobIDs) throws Exception {
		return (List<Job>) call("fetchJob", new Class<?>[] {List.class}, jobIDs); //No I18N
	}

	/**
	 * The job that runs on the named repetition.
	 */
	public Job fetchJob(String repetitionName) throws Exception {
		return (Job) call("fetchJob", new Class<?>[] {String.class}, repetitionName); //No I18N
	}

	/**
	 * The jobs of the user in this queue (null: the grid's own jobs); the server answers "No jobs were present" when there are none.
	 */
	@SuppressWarnings("unchecked")
	public List<Job> fetchJobsOfUser(Long userID) throws Exception {
		return (List<Job>) call("fetchJobsOfUser", new Class<?>[] {Long.class}, userID); //No I18N
	}

	public void delete(List<Long> jobIDs) throws Exception {
		call("delete", new Class<?>[] {List.class}, jobIDs); //No I18N
	}

	public void updateSchemaForUser(Long userID, Long fromSchema, Long toSchema) throws Exception {
		call("updateSchemaForUser", new Class<?>[] {Long.class, Long.class, Long.class}, userID, fromSchema, toSchema); //No I18N
	}

	/**
	 * Sets the commission status of the user's jobs in the schema (see Job.setCommisionStatus).
	 */
	public void updateCommisionStatusForUser(Long userID, Long schema, boolean status) throws Exception {
		call("updateCommisionStatusForUser", new Class<?>[] {Long.class, Long.class, boolean.class}, userID, schema, status); //No I18N
	}
}
