/*
 * Runs as a one-time scheduled job that removes a list of users from one client portal, whose zaid
 * is read from the cache under the job id. It loads the job's schedule details, deserializes their
 * operation data into a map of settings and sets the portal thread-local before touching any user.
 * Each login identifier is resolved to a zuid and then deleted from the portal directly or, in the
 * zaaid model, first as an app account member and then from the portal. Results are keyed by
 * identifier in successInfo or errorInfo, and the finally block passes both to
 * handlePostSchedulerJob, even after the early return.
 */
package com.zoho.accounts.internal.tasks;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.OneTimeJob;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.protobuf.ByteString;
import com.zoho.resource.Criteria;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PortalBulkUsersDeleteJob extends OneTimeJob{

	private static final Logger LOGGER = Logger.getLogger(PortalBulkUsersDeleteJob.class.getName());

	@Override
	public void run(long jobId) throws Exception
	{
		LOGGER.log(Level.INFO, "PortalBulkUsersDeleteJob jobId - {0} invoked at {1}", new Object[]{jobId, System.currentTimeMillis()});

		// If nothing valid is cached, the job does no deletions and records "zaid is null" under
		// the job id.
		String zaid = Util.cacheInternalAPI.getCache(MemCacheConstants.CLIENT, MemCacheConstants.getZaidJobIdKey(jobId));
		String zaaid = null;
		String appName = null;
		// The -1 default is what handlePostSchedulerJob receives when the job fails before the
		// operation data is read.
		int orgType = -1;
		boolean isZaaidModel = false, isZuid = false;
		List<String> loginIdentifiers = null;
		JSONObject successInfo = new JSONObject();
		JSONObject errorInfo = new JSONObject();
		
		try
		{
			if(IAMUtil.isValid(zaid))
			{
				AccountsProto.Account.AccountScheduleDetails schDet = (AccountsProto.Account.AccountScheduleDetails) RestProtoUtil.GET(Accounts.getAccountScheduleDetailsURI(zaid, jobId));
				ByteString operationData =  schDet.getOperationData();
				// Returning here still runs the finally block, so this error is reported.
				if(operationData == null)
				{
					LOGGER.log(Level.SEVERE, "Operation Data is null for jobId {0}", new Object[]{jobId});
					errorInfo.put(String.valueOf(jobId), "Operation Data is null");
					return;
				}
				@SuppressWarnings("unchecked")
				Map<String, Object> dataMap = (Map<String, Object>) Util.deserializeToObject(operationData.toStringUtf8());
				appName = (String) dataMap.get("appName");
				zaaid = (String) dataMap.get("zaaid");
				orgType = (int) dataMap.get("orgType");
				isZaaidModel = (boolean) dataMap.get("isZaaidModel");
				loginIdentifiers = (List<String>) dataMap.get("loginIdentifiers");
				isZuid = (boolean) dataMap.get("isZuid");
				
				// The thread-local uses zaaid when it is valid and falls back to zaid.
				ClientPortalUtil.updateClientPortalThreadLocal(Util.isValid(zaaid) ? zaaid : zaid, orgType);

				for(String loginIdentifier : loginIdentifiers)
				{
					// The per-identifier try lets one failing identifier be recorded without
					// stopping the rest of the loop.
					try
					{
						User user = null;
						// When isZuid is true the identifiers are already zuids, so no lookup is
						// done and user stays null.
						if(!isZuid)
						{
							user = Util.clientPortalAPI.getUser(zaid, loginIdentifier);
							if(user == null)
							{
								// An unknown identifier becomes an IAMException that the catch
								// below records against that identifier.
								throw new IAMException(IAMException.IAMErrorCode.U101);
							}
						}
						if(!isZaaidModel)
						{
							// A true result goes to successInfo and a false one to errorInfo, both
							// keyed by the identifier.
							boolean isDeleted = Util.clientPortalAPI.deleteUser(zaid, isZuid ? loginIdentifier : user.getZuid());
							(isDeleted ? successInfo : errorInfo).put(loginIdentifier, isDeleted);
						}
						else
						{
							// zaaid and the zuid are parsed as longs, so a non-numeric value
							// throws and is recorded for this identifier only.
							boolean isDeleted = Util.appAccountVOAPI.deleteMember(orgType, Long.parseLong(zaaid), Long.parseLong(isZuid ? loginIdentifier : user.getZuid()));
							
							Criteria memberCriteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, (isZuid ? loginIdentifier : user.getZuid()));
							Criteria serviceCrt = new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.SUB_SERVICE_TYPE, Criteria.Comparator.NOT_EQUALS, AccountsConstants.OrgType.ACCOUNTS.getType());
							// Matches app accounts of this portal whose sub-service type is not
							// ACCOUNTS and which list the member's zuid.
							Accounts.AppAccountURI appAccountURI = Accounts.getAppAccountURI(zaid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(serviceCrt.and(memberCriteria)).build();
							AccountsProto.Account.AppAccount[] aas = (AccountsProto.Account.AppAccount[]) RestProtoUtil.getAllMessages(appAccountURI);
							// The portal user itself is removed only when no other app account still lists the member
							if(aas == null)
							{
								// The deleteMember result is replaced by the portal deletion
								// result, and is kept as is when matching accounts remain.
								isDeleted = Util.clientPortalAPI.deleteUser(zaid, isZuid ? loginIdentifier : user.getZuid());
							}
							(isDeleted ? successInfo : errorInfo).put(loginIdentifier, isDeleted);
						}
					}
					catch(Exception e)
					{
						// A repeated identifier is processed again and overwrites its earlier
						// entry.
						errorInfo.put(loginIdentifier, e.getMessage());
				}
				}

			}
			else
			{
				errorInfo.put(String.valueOf(jobId), "zaid is null");
			}
		}
		catch(Exception e)
		{
			// The log names the portal by zaaid when it is valid, otherwise by zaid.
			LOGGER.log(Level.SEVERE, "Exception while deleting portal users, portal - "
					+ (IAMUtil.isValid(zaaid) ? zaaid : zaid), e);
			errorInfo.put(String.valueOf(jobId), e.getMessage());
		}
		finally{
			ClientPortalUtil.handlePostSchedulerJob(orgType, successInfo, errorInfo, String.valueOf(jobId), appName, zaid, zaaid);
			LOGGER.log(Level.INFO, "PortalBulkUsersDeleteJob jobId - {0} Ended at {1}", new Object[]{jobId, System.currentTimeMillis()});
		}
	}

}
