package com.zoho.accounts.internal;

import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.protobuf.ByteString;
import com.zoho.resource.Criteria;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Base for jobs scheduled once; run(long) has the signature SchedulerSetUp invokes by reflection.
 * On premise a job waits as a schedule row of "system" until the scheduled Runner runs it.
 */
public abstract class OneTimeJob {
	
	public static void add (String schedulerName,Class schedulerClass,long jobId,String space) throws Exception
	{
		AccountsSetup.getInstance().addOneTimeJob(schedulerName, schedulerClass, jobId, space);
	}
	
	public static void addClientJob (String schedulerName,Class schedulerClass,long jobId,String space) throws Exception
	{
		AccountsSetup.getInstance().addClientOneTimeJob(schedulerName, schedulerClass, jobId, space);
	}
	
	/**
	 * Keys of the JSON payload built by addOnPremSchedule.
	 */
	public static class JobConstants {
		static String SCHEDULER_NAME = "Scheduler_Name";
		static String CLASS = "Class";
		static String JOB_ID = "Job_Id";
		static String SPACE = "Space";
	}
	
	
	private static final Logger LOGGER = Logger.getLogger(OneTimeJob.class.getName());
	public void run(long l) throws Exception {
		LOGGER.log(Level.WARNING,"OneTimeJob Setup...Run method called");
	}
	
	public static void addOnPremSchedule (String schedulerName,Class schedulerClass,long jobId,String space) throws Exception
	{
			JSONObject job = new JSONObject();
			job.put(JobConstants.SCHEDULER_NAME, schedulerName);
			job.put(JobConstants.CLASS,schedulerClass.getName());
			job.put(JobConstants.JOB_ID,jobId);
			job.put(JobConstants.SPACE,space);
			
			// Stored under the "system" account with scheduler type 10. The record id is freshly
			// generated; the given jobId travels only inside the UTF-8 JSON operation data.
			Accounts.getAccountScheduleDetailsURI("system").POST(AccountsProto.Account.AccountScheduleDetails.newBuilder().setJobid(String.valueOf(UniqueIDGenerator.getNextLongID())).setOperationData(ByteString.copyFromUtf8(job.toString())).setSchedulerType(10).build()); 
	}

	/**
	 * Runs each job that addOnPremSchedule stored, once: its row is removed, then its class is
	 * made and run with its job id. A failing job is logged and the next one still runs.
	 */
	public static void runOnPremSchedules() throws Exception
	{
		AccountsProto.Account.AccountScheduleDetails[] jobs = Accounts.getAccountScheduleDetailsURI("system").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTSCHEDULEDETAILS.SCHEDULER_TYPE, 10)).build().GETS(); //No I18N
		if (jobs == null) {
			return;
		}
		for (AccountsProto.Account.AccountScheduleDetails details : jobs) {
			Accounts.getAccountScheduleDetailsURI("system", details.getJobid()).DELETE(); //No I18N
			JSONObject job = new JSONObject(details.getOperationData().toStringUtf8());
			try {
				LOGGER.log(Level.INFO, "Running the one time job {0} of {1}, job id {2}", new Object[] {job.getString(JobConstants.SCHEDULER_NAME), job.getString(JobConstants.CLASS), job.getLong(JobConstants.JOB_ID)}); //No I18N
				((OneTimeJob) Class.forName(job.getString(JobConstants.CLASS)).getDeclaredConstructor().newInstance()).run(job.getLong(JobConstants.JOB_ID));
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "The one time job " + job + " failed", e); //No I18N
			}
		}
	}

	/**
	 * The scheduled task that runs the stored one time jobs.
	 */
	public static class Runner extends SchedulerSetUp
	{
		@Override
		protected void execute(long scheduleId) throws Exception
		{
			runOnPremSchedules();
		}
	}
	

	
}
