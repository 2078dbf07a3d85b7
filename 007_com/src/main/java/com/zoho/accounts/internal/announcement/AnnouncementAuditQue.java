/*
 * Saves per-user announcement status records, either right away on the caller's thread or as a
 * task on the audit executor. Each instance holds one status message and a delete flag. runTask
 * then deletes every record for the zuid, or updates by record id when one is known, or else looks
 * up the zuid and announcement id pair and updates or inserts. Failures are logged at each stage
 * and not rethrown.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.internal.NotificationTaskRunnable;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.resource.Criteria;
import com.zoho.resource.task.TaskExecutor;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AnnouncementAuditQue extends NotificationTaskRunnable
{
	private static final Logger LOGGER = Logger.getLogger(AnnouncementAuditQue.class.getName());
	
	/**
	 * A null status makes runTask do nothing.
	 */
	private SystemResourceProto.UserAnnouncementStatus userAnnouncementStatus = null; 
	private boolean delete = false;
	
	private AnnouncementAuditQue(SystemResourceProto.UserAnnouncementStatus aaAudit, boolean delete)
	{
		this.userAnnouncementStatus = aaAudit;
		this.delete = delete;
	}
	
	/**
	 * If submission fails the status is only logged and never saved.
	 */
	private static void enqueue(AnnouncementAuditQue announcementAuditQue)
	{
		try 
		{
			TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.AuditExecutor).submitTask(announcementAuditQue);
		} 
		catch (Exception ex) 
		{
			LOGGER.log(Level.SEVERE,"Exception in AnnouncementAudit ::",ex);
		}
	}
	
	@Override
	public void runTask() 
	{
		try
		{
			if(userAnnouncementStatus != null)
			{
				// The delete criteria hold only the zuid, so the user's status for every
				// announcement is removed.
				if(this.delete) //delete record
				{
					SystemResource.getUserAnnouncementStatusURI()
						.getQueryString()
							.setCriteria(new Criteria(SystemResource.RESOURCE.USERANNOUNCEMENTSTATUS.ZUID, userAnnouncementStatus.getZuid()))
						.build().DELETE();
				}
				else if(userAnnouncementStatus.getArid() != 0) //already audit record available
					SystemResource.getUserAnnouncementStatusURI(userAnnouncementStatus.getArid()).PUT(userAnnouncementStatus);
				else //new record
    			{
    				// With no record id known, looking up by zuid and announcement id lets a
    				// repeated call update the existing record instead of posting a duplicate.
    				SystemResourceProto.UserAnnouncementStatus  status = SystemResource.getUserAnnouncementStatusURI()
    						.getQueryString()
        					.setCriteria(new Criteria(SystemResource.RESOURCE.USERANNOUNCEMENTSTATUS.ZUID, userAnnouncementStatus.getZuid())
                            .and(SystemResource.RESOURCE.USERANNOUNCEMENTSTATUS.ANNOUNCEMENT_ID, userAnnouncementStatus.getAnnouncementId()))
        					.build().GET();
    				if(status != null)
        				SystemResource.getUserAnnouncementStatusURI(status.getArid()).PUT(userAnnouncementStatus);
        			else
        				SystemResource.getUserAnnouncementStatusURI().POST(userAnnouncementStatus);
    			}
			}
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING, "Error in AnnouncementAudit ", e);
		}
	}

	/**
	 * An arid of 0 means the record id is unknown. updateImmediate true runs the resource calls on
	 * the caller's thread and blocks it; false queues them on the audit executor.
	 */
	public static void updateUserAnnouncementStatus(long zuid, String announcementId, int status, long visitedTime, long arid, boolean updateImmediate)
	{
		try
		{
			SystemResourceProto.UserAnnouncementStatus.Builder userAnnouncementStatus = SystemResourceProto.UserAnnouncementStatus.newBuilder()
					.setZuid(String.valueOf(zuid))
					.setAnnouncementId(announcementId)
					.setStatus(status)
					.setVisitedTime(visitedTime);
			// Left unset when 0 because runTask reads 0 as no known record and takes the lookup
			// path.
			if(arid != 0)
				userAnnouncementStatus.setArid(arid);
			
			AnnouncementAuditQue announcementAuditQue = new AnnouncementAuditQue(userAnnouncementStatus.build(), false);
			if(updateImmediate)
				announcementAuditQue.runTask();
			else
				enqueue(announcementAuditQue);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception while adding announcement audit ::",e);
		}
	}
	
	public static void deleteUserAnnouncementStatus(String zuid)
	{
		try
		{
			// Only the zuid is set because the delete path in runTask reads nothing else.
			SystemResourceProto.UserAnnouncementStatus userAnnouncementStatus = SystemResourceProto.UserAnnouncementStatus.newBuilder().setZuid(zuid).build();
			AnnouncementAuditQue announcementAuditQue = new AnnouncementAuditQue(userAnnouncementStatus, true);
			// Deletes are always queued, never run right away.
			enqueue(announcementAuditQue);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception while adding announcement audit ::",e);
		}
	}
}
