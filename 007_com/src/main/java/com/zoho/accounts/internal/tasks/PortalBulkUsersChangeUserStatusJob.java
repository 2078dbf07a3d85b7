/*
 * Runs a one-time scheduled job that activates or deactivates a list of portal users. It finds the
 * org id in the cache by job id, then loads the schedule details' operation data, which supplies
 * the org type, ids, zuid list, target state and model flag. In the zaaid model the app-account
 * membership status is changed and sessions are closed on deactivation. Otherwise the user is
 * looked up in the org and activated or deactivated through the user API. Per-user results and
 * errors are keyed by zuid, whole-job errors by job id, and the finally block always hands both to
 * handlePostSchedulerJob.
 */
package com.zoho.accounts.internal.tasks;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.OneTimeJob;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.protobuf.ByteString;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PortalBulkUsersChangeUserStatusJob extends OneTimeJob
{
	private static final Logger LOGGER = Logger.getLogger(PortalBulkUsersChangeUserStatusJob.class.getName());	  
	
	@Override
	public void run(long jobID)
	{
		LOGGER.log(Level.INFO, "PortalBulkUsersChangeUserStatusJob jobId - {0} invoked at {1}", new Object[]{jobID, System.currentTimeMillis()});
		// Initialised before the try so the finally block can use them even when the job returns
		// early.
		int orgType = -1;
		String zaid = null,zaaid = null;
		List<String> zuids = null;
		boolean activateOrDeactivate = false;
		boolean isZaaidModel = false;
		String appName = null;
		JSONObject successInfo = new JSONObject();
		JSONObject errorInfo = new JSONObject();
		try {
			// The cached zaid is used only to read the schedule details; the operation data then
			// supplies the zaid used for the rest of the job.
			zaid = Util.cacheInternalAPI.getCache(MemCacheConstants.CLIENT, MemCacheConstants.getZaidJobIdKey(jobID));

			if (!IAMUtil.isValid(zaid)) {
				LOGGER.log(Level.INFO, "zaid is null for jobId {0}", new Object[] {jobID});
				errorInfo.put(String.valueOf(jobID), "zaid is null");
				return;
			}

			AccountsProto.Account.AccountScheduleDetails schDet =  (AccountsProto.Account.AccountScheduleDetails) RestProtoUtil.GET(Accounts.getAccountScheduleDetailsURI(zaid,Long.valueOf(jobID)));
			ByteString operationData = schDet.getOperationData();
			if (operationData == null) {
				LOGGER.log(Level.SEVERE, "Operation Data is null for jobId {0}", new Object[] {jobID});
				errorInfo.put(String.valueOf(jobID), "Operation Data is null");
				return;
			}

			Map<String, Object> dataMap = (Map<String, Object>) Util.deserializeToObject(operationData.toStringUtf8());
			orgType 					= (int) dataMap.get("orgType");
			// The map's value replaces the cached zaid for the per-user calls and for the finally
			// block; if the key is absent, zaid becomes null.
			zaid 						= (String) dataMap.get("zaid");
			zaaid 						= (String) dataMap.get("zaaid");
			zuids 						= (List<String>)dataMap.get("zuids");
			// These boolean casts unbox, so a missing isActive or isZaaidModel entry throws
			// NullPointerException, which the outer catch records under the job id.
			activateOrDeactivate 		= (boolean)dataMap.get("isActive");
			appName 					= (String) dataMap.get("appName");
			isZaaidModel 				= (boolean)dataMap.get("isZaaidModel");

			ClientPortalUtil.updateClientPortalThreadLocal(com.zoho.accounts.internal.util.Util.isValid(zaaid) ? zaaid : zaid, orgType);

			// A null zuid list also fails here and lands in the outer catch, so no user is
			// processed.
			for (String zuid : zuids) {
				try {
					AccountMember member = null;
					boolean isChanged = false;

					if (!isZaaidModel) {
						AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(Accounts.getUserURI(zaid,zuid));

						// An unknown user is recorded with U101's description and skipped.
						if (user == null) {
							LOGGER.log(Level.INFO, "No Such user zuid - {0}", new Object[] {zuid});
							errorInfo.put(zuid, IAMException.IAMErrorCode.U101.getDescription());
							continue;
						}
						// isChanged is stored as given, so a user whose state did not change still
						// gets a successInfo entry with false.
						isChanged = Util.USERAPI.activateUser(Long.parseLong(zuid), activateOrDeactivate);
						successInfo.put(zuid, isChanged);
					}
					else {

						member = Util.appAccountVOAPI.getMember(orgType, Long.parseLong(zaaid), Long.parseLong(zuid));
						
						// A missing membership is recorded with AA123's description and skipped.
						if(member == null) {
							LOGGER.log(Level.INFO, "AccountMember does not exist zuid - {0}", new Object[] {zuid});
							errorInfo.put(zuid, IAMException.IAMErrorCode.AA123.getDescription());
							continue;
						}
						
						isChanged = Util.appAccountVOAPI.updateMemberStatus(orgType, Long.parseLong(zaaid), Long.parseLong(zuid), activateOrDeactivate);

						successInfo.put(zuid, isChanged);

						// Only deactivation in the zaaid model closes the user's sessions;
						// activation leaves them alone.
						if (!activateOrDeactivate) {
							Util.USERAPI.closeAllSessions(Long.parseLong(zuid));
						}
					}
				} 
				catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Exception changing user status of the user zuid - " + zuid, e);
					errorInfo.put(zuid, e.getMessage());
				}
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while inserting data in schedule details table during PortalBulkUsersChangeUserStatusJob", e);
			errorInfo.put(String.valueOf(jobID), e.getMessage());
		}
		finally {
			// Runs after early returns too, so the post-job handler always receives both result
			// objects.
			ClientPortalUtil.handlePostSchedulerJob(orgType, successInfo, errorInfo, String.valueOf(jobID), appName, zaid, zaaid);
			LOGGER.log(Level.INFO, "PortalBulkUsersChangeUserStatusJob jobId - {0} Ended at {1}", new Object[]{jobID, System.currentTimeMillis()});
		}
	}
	
}
