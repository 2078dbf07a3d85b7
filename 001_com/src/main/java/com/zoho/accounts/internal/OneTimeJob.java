package com.zoho.accounts.internal;

import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.protobuf.ByteString;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Base for jobs scheduled once; run(long) has the signature SchedulerSetUp invokes by reflection.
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
			job.put(JobConstants.CLASS,schedulerClass);
			job.put(JobConstants.JOB_ID,jobId);
			job.put(JobConstants.SPACE,space);
			
			// Stored under the "system" account with scheduler type 10. The record id is freshly
			// generated; the given jobId travels only inside the UTF-8 JSON operation data.
			Accounts.getAccountScheduleDetailsURI("system").POST(AccountsProto.Account.AccountScheduleDetails.newBuilder().setJobid(String.valueOf(UniqueIDGenerator.getNextLongID())).setOperationData(ByteString.copyFromUtf8(job.toString())).setSchedulerType(10).build()); 
	}
	

	
}
