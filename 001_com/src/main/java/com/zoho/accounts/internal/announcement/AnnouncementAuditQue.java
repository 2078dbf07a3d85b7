/*
 * Stores per-user announcement status records, either on the caller's thread or as a task on the
 * audit executor. The static methods build a UserAnnouncementStatus, wrap it in a task with a
 * delete flag and run or submit it. runTask then deletes every record for the ZUID, updates by
 * arid when one is set, or looks up by ZUID and announcement id and updates the match or inserts a
 * new record. Failures are logged and never thrown to callers.
 */
package com.zoho.accounts.internal.announcement;

import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.resource.Criteria;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.task.TaskRunnable;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AnnouncementAuditQue extends TaskRunnable {

	private static final Logger LOGGER = Logger.getLogger(AnnouncementAuditQue.class.getName());
	private SystemResourceProto.UserAnnouncementStatus userAnnouncementStatus = null;

	private boolean delete = false;

	/**
	 * Private, so tasks are created only by the static methods below.
	 */
	private AnnouncementAuditQue(SystemResourceProto.UserAnnouncementStatus aaAudit, boolean delete) {
		this.userAnnouncementStatus = aaAudit;
		this.delete = delete;
	}
	
	/**
	 * If submission fails the error is logged and the update is lost.
	 */
	private static void enqueue(AnnouncementAuditQue announcementAuditQue) {

		try {
			TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.AuditExecutor).submitTask(announcementAuditQue);
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception in AnnouncementAudit ::", ex);
		}
	}

	@Override
	public void runTask() {

		try {
			if (userAnnouncementStatus != null) {
				if (delete) {
					// Matches on ZUID alone, so the records for all of that user's announcements
					// are removed.
					SystemResource.getUserAnnouncementStatusURI()
							.getQueryString().setCriteria(new Criteria(
									SystemResource.RESOURCE.USERANNOUNCEMENTSTATUS.ZUID, userAnnouncementStatus.getZuid()))
							.build().DELETE();
					return;
				} else {
					// A nonzero arid, set by the caller, lets the record be updated directly
					// without a lookup.
					if (userAnnouncementStatus.getArid() != 0) { // if arid is present, means already record is present,
																	// so update the data
						SystemResource.getUserAnnouncementStatusURI(userAnnouncementStatus.getArid())
								.PUT(userAnnouncementStatus);
						return;
					} else { // check if entry present in db
						// Looking up by ZUID and announcement id keeps a second record from being
						// inserted for the same pair.
						SystemResourceProto.UserAnnouncementStatus status = SystemResource.getUserAnnouncementStatusURI()
								.getQueryString()
								.setCriteria(
										new Criteria(
												SystemResource.RESOURCE.USERANNOUNCEMENTSTATUS.ZUID,
												userAnnouncementStatus.getZuid())
														.and(SystemResource.RESOURCE.USERANNOUNCEMENTSTATUS.ANNOUNCEMENT_ID,
																userAnnouncementStatus.getAnnouncementId()))
								.build().GET();
						if (status != null) { // if present update else insert
							SystemResource.getUserAnnouncementStatusURI(status.getArid())
									.PUT(userAnnouncementStatus);
							return;
						} else {
							SystemResource.getUserAnnouncementStatusURI().POST(userAnnouncementStatus);
							return;
						}
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error in AnnouncementAudit ", e);
		}

	}
	
	/**
	 * Pass arid 0 when it is unknown; updateImmediate true runs the write on the calling thread
	 * instead of queueing it.
	 */
	public static void updateUserAnnouncementStatus (long zuid, String announcementId, int status, long visitedTime, long arid, boolean updateImmediate) {
        try {
        	SystemResourceProto.UserAnnouncementStatus.Builder userAnnouncementStatus = SystemResourceProto.UserAnnouncementStatus.newBuilder()
                    .setZuid(String.valueOf(zuid))
                    .setAnnouncementId(announcementId)
                    .setStatus(status)
                    .setVisitedTime(visitedTime);
                    // Leaving arid unset when it is 0 keeps getArid() at 0, which sends runTask
                    // down the lookup path.
                    if(arid != 0) {
                    	userAnnouncementStatus.setArid(arid);
                    }
                    AnnouncementAuditQue anncAuditQue = new AnnouncementAuditQue(userAnnouncementStatus.build(), false);
			if (updateImmediate) {
				anncAuditQue.runTask();
			} else {
				enqueue(anncAuditQue);
			}
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while adding announcement audit ::", e);
        }
    }

	/**
	 * Always queued, never run inline; only the ZUID is set because the delete matches on it
	 * alone.
	 */
	public static void deleteUserAnnouncementStatus(String zuid) {
		try {
			SystemResourceProto.UserAnnouncementStatus userAnnouncementStatus = SystemResourceProto.UserAnnouncementStatus.newBuilder()
					.setZuid(zuid).build();

			AnnouncementAuditQue anncAuditQue = new AnnouncementAuditQue(userAnnouncementStatus, true); // passing
																										// true as a
																										// delete
																										// request


			enqueue(anncAuditQue);

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while adding announcement audit ::", e);
		}
	}

	
}
