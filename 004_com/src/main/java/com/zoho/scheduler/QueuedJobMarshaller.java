/*
 * Converts QueuedJob to and from java.util.Properties keyed by the strings "1" to "9", with two
 * separate layouts. The server layout carries run results: times, execution and commission status,
 * and the reschedule flag. The client layout carries what is needed to run the job: timeout, class
 * name, execution time and repetition name. Each getJobFor method reads the keys its matching
 * getPropsTo method writes, so the key numbers must change on both sides together. Keep-alive
 * messages use key "1" alone.
 */
package com.zoho.scheduler;

import java.util.Properties;

/**
 * @hidden
 */
public class QueuedJobMarshaller 
{
	public static Properties getPropsToSendToServer(QueuedJob job)
	{
		Properties property = new Properties();
		// Values are written as their string form so the reading side can parse them back with
		// Long and Boolean.
		property.setProperty("1" , job.getQueueID()+"");
		property.setProperty("2" , job.getJobID()+"");
		property.setProperty("3" , job.getJobFinishTime()+"");
		property.setProperty("4" , job.getJobStartTime()+"");
		property.setProperty("5" , job.getExecutionStatus()+"");
		property.setProperty("6" , job.getCommisionStatus() + "");
		property.setProperty("7" , job.getSchema()+"");
		property.setProperty("8" , job.getUserID() + "");
		// Readers treat this key as optional, so the layout stays compatible with senders that
		// leave it out.
		property.setProperty("9", job.getRescheduleFlag() + "");
		return property;
	}
        
	public static Properties getPropsToSendToClient(QueuedJob job)
	{
		Properties property = new Properties();
		property.setProperty("1" , job.getQueueID()+"");
		property.setProperty("2" , job.getJobID() + "");
		property.setProperty("3" , job.getTransactionTimeout() + "");
		property.setProperty("4" , job.getClassName()+"");
		property.setProperty("5" , job.getSchema() + "");
		property.setProperty("6" , job.getTimeOfExecution() + "");
		property.setProperty("7" , job.getUserID() + "");
		String repName=job.getRepetitionName();
		// Key "8" is left out rather than set to null, because Properties rejects null values.
		if(repName!=null)
		{
			property.setProperty("8", repName);
		}
		return property;
	}
        
	public static QueuedJob getJobForServer(Properties prop)
	{
		// new Long on a missing or non-numeric value throws NumberFormatException, so keys "1" to
		// "4", "7" and "8" must all be present.
		long queueID         = new Long( prop.getProperty("1") );
		long jobID           = new Long( prop.getProperty("2") );
        long jobFinishTime   = new Long( prop.getProperty("3") );
		long jobStartTime    = new Long( prop.getProperty("4") );
                // Boolean.valueOf yields true only for "true" in any case; a missing key reads as
                // false.
                boolean executionStatus = Boolean.valueOf( prop.getProperty("5") );
                boolean adminStatus  = Boolean.valueOf( prop.getProperty("6") );
                Long schema = new Long( prop.getProperty("7") );
                Long user_id = new Long( prop.getProperty("8") );
                // A missing key "9" means true, matching the field default, so the job stays
                // eligible for rescheduling.
                boolean reschedulefalg = prop.getProperty("9")==null?true:Boolean.valueOf(prop.getProperty("9"));
                // Uses the job-ID-only constructor, so class name, timeout and execution time are
                // left unset on the server copy.
                QueuedJob job = new QueuedJob( jobID );
                job.setQueueID( queueID );
                job.setJobFinishTime( jobFinishTime );
                job.setJobStartTime( jobStartTime );
                job.setExecutionStatus( executionStatus );
                job.setCommisionStatus( adminStatus );
                job.setSchema( schema );
                job.setUserID( user_id );
                job.setRescheduleFlag(reschedulefalg);
                return job;
	}
	      
   
    public static QueuedJob getJobForClient(Properties prop)
    {
        long queueID = new Long( prop.getProperty("1") );
        long jobID = new Long( prop.getProperty("2") );
        int txtTime = new Integer( prop.getProperty("3") );
        String className = prop.getProperty("4");
        long schema = new Long( prop.getProperty("5") );
        long startTime = new Long( prop.getProperty("6") );
        long user_id = new Long( prop.getProperty("7") );
        String repetitionName=prop.getProperty("8");
        // className may be null if key "4" is missing; it is passed through without a check.
        QueuedJob job = new QueuedJob( jobID  , className ); 
        job.setTransactionTimeout( txtTime );
        job.setSchema( schema );
        job.setQueueID( queueID );
        // Key "6" holds the execution time written by getPropsToSendToClient.
        job.setTimeOfExecution( startTime );
        job.setUserID( user_id );
        // The repetition name stays null when key "8" was omitted.
        if(repetitionName!=null)
        {
        	job.setRepetitionName(repetitionName);
        }
        return job;
    }
	
    public static long getKeepAlivePacket(Properties prop)
    {
		long queueID   = new Long( prop.getProperty("1") );
		// Returns the queue ID sent under key "1".
		return queueID;
    }
	
    public static Properties getKeepAliveProps()
    {
		Properties property = new Properties();
		// Sends the constant "1", so getKeepAlivePacket applied to these props returns 1.
		property.setProperty("1" , new String("1"));
		return property;
    }
	
}
