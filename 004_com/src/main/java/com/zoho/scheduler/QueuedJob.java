/*
 * Represents a job taken from the queue. It adds queue and schedule IDs, start and finish times,
 * an execution status, a repetition name and a reschedule flag to the inherited job data. The full
 * constructor also fills in the base job's execution time, task, schema, transaction timeout,
 * retry schedule and audit flag. The shorter constructors leave those to setters, which is how
 * QueuedJobMarshaller rebuilds jobs. Equality and hashing use only job ID and schema.
 */
package com.zoho.scheduler;

/**
 * @hidden
 */
public class QueuedJob extends Job 
{
	long queueID;
	long scheduleID;
	long jobFinishTime;
	/**
	 * Stays false until setExecutionStatus is called.
	 */
	boolean status=false;
	long jobStartTime;
	String repetitionName;
	/**
	 * Defaults to true, the same value the marshaller uses when key "9" is absent.
	 */
	boolean rescheduleFlag=true;
	public QueuedJob( long queueID , long timeOfExec , long jobID , long scheduleID , long taskID , long schema , int txtTime , Long retryScheduleID , boolean auditFlag )
	{
		super(jobID);
		this.queueID = queueID;
		setExecutionTime( timeOfExec );
		this.scheduleID = scheduleID;
		setTaskID( taskID );
		setSchema( schema );
		setTransactionTimeout( txtTime );
		setRetryScheduleID(retryScheduleID);
                setAuditFlag(auditFlag);
	}
	public QueuedJob( long jobID )
	{
		super( jobID );
	}
        public QueuedJob( long jobId , String className )
        {
            super( jobId , className );

        }
	void setExecutionTime( long timeOfExec )
	{
		// Kept in the inherited valueStore under "SCHEDULED_TIME" rather than in a field of this
		// class.
		valueStore.set("SCHEDULED_TIME" , timeOfExec );
	}
	public void setQueueID(long queueID)
	{
		this.queueID=queueID;
	}
	public void setJobStartTime(long time)
	{
		jobStartTime = time;
	}
	public long getJobStartTime()
	{
		return jobStartTime;
	}
	public long getQueueID()
	{
		return queueID;
	}
	public long getJobFinishTime()
	{
		return jobFinishTime;
	}
	public void setJobFinishTime(long jobFinishTime)
	{
		this.jobFinishTime = jobFinishTime;
	}
	public void setExecutionStatus(boolean status)
	{
		this.status=status;
	}
	 public boolean getExecutionStatus()
	{
		 return status;
	}

	 public long getScheduleID(){
		 return scheduleID;
	 }
	void setScheduleID(long scheduleID){
		this.scheduleID=scheduleID;
	}
     
    /**
     * @exclude
     */
     public String getRepetitionName(){
         return repetitionName;
     }
        
    /**
     * @exclude
     */
    public void setRepetitionName(String repetitionName){
         this.repetitionName=repetitionName;
    }
       
    /**
     * @exclude
     */
     public boolean getRescheduleFlag(){
         return rescheduleFlag;
    }
    
    /**
     * @exclude
     */
     public void setRescheduleFlag(boolean rescheduleFlag){
         this.rescheduleFlag=rescheduleFlag;
    }
     
        
        
	@Override 
	public boolean equals(Object obj)
	{
		QueuedJob element = (QueuedJob)obj;
		// Queue ID is ignored, so two queue entries of the same job in the same schema compare
		// equal and collapse to one element in a set.
		return getJobID().equals( element.getJobID() ) && getSchema().equals( element.getSchema() );   
	}
 
	@Override
	public int hashCode()
	{
		// Built from the same two values as equals, so equal jobs always hash alike; job 12 in
		// schema 3 and job 1 in schema 23 both hash the string "123" but are not equal.
		return ( getJobID()+"" + getSchema()+"" ).hashCode();
	}   
}
