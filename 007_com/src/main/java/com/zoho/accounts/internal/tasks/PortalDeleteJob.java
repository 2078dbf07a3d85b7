/*
 * Runs as a one-time scheduled job that deletes a client portal whose zaid is read from the cache
 * under the job id. It loads the job's operation data and sets the portal thread-local. In the
 * zaaid model it closes the app account and checks whether any active app account remains. Unless
 * one does, it deactivates the portal user and account and deletes their mobile and email records.
 * It then deletes the service-org mapping in its own try, and the finally block reports
 * successInfo and errorInfo through handlePostSchedulerJob.
 */
package com.zoho.accounts.internal.tasks;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.OneTimeJob;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.protobuf.ByteString;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PortalDeleteJob extends OneTimeJob{

	private static final Logger LOGGER = Logger.getLogger(PortalDeleteJob.class.getName());

	@Override
	public void run(long jobId) throws Exception
	{
		LOGGER.log(Level.INFO, "PortalDeleteJob jobId - {0} invoked at {1}", new Object[]{jobId, System.currentTimeMillis()});

		String zaid = Util.cacheInternalAPI.getCache(MemCacheConstants.CLIENT, MemCacheConstants.getZaidJobIdKey(jobId));
		String zaaid = null;
		String appName = null;
		// The -1 default reaches handlePostSchedulerJob if the job fails before the operation data
		// is read.
		int orgType = -1;
		String zsoidOrZaaid = null;
		boolean isZaaidModel = false;
		JSONObject successInfo = new JSONObject();
		JSONObject errorInfo = new JSONObject();
		
		try
		{
			if(IAMUtil.isValid(zaid))
			{
				AccountsProto.Account.AccountScheduleDetails schDet = (AccountsProto.Account.AccountScheduleDetails) RestProtoUtil.GET(Accounts.getAccountScheduleDetailsURI(zaid, jobId));
				ByteString operationData = schDet.getOperationData();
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
				zsoidOrZaaid = (String) dataMap.get("zsoidOrZaaid"); 
				isZaaidModel = (boolean) dataMap.get("isZaaidModel");
				
				ClientPortalUtil.updateClientPortalThreadLocal(Util.isValid(zaaid) ? zaaid : zaid, orgType);

				// The true default only matters together with isZaaidModel. Outside that model the
				// portal is always deactivated, and inside it only when no active app account
				// remains.
				boolean isActiceAppAccountExist = true;
				if(isZaaidModel)
				{
					Util.appAccountVOAPI.closeAppAccount(orgType, IAMUtil.getLong(zaaid));
					isActiceAppAccountExist = ClientPortalUtil.isActiveAppAccountExists(zaid);
				}

				// Disable the portal account and drop its contact details unless another active app account still uses it
				if(!(isActiceAppAccountExist && isZaaidModel))
				{
					// Sets the user status to 2 and, in the next call, disables the account.
					AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder().setUserStatus(2);
					RestProtoUtil.PUT(Accounts.getUserURI(zaid), uB.build());
					RestProtoUtil.PUT(Accounts.getAccountURI(zaid), AccountsProto.Account.newBuilder().setIsEnabled(false).build());

					// Mobile numbers and mobile screen names are deleted only when the lookup
					// returns mobile records.
					AccountsProto.Account.User.UserMobile[] ums = Accounts.getUserMobileURI(zaid, "_@DOUBLE_SLASH@").GETS();
					if(ums != null)
					{
						RestProtoUtil.DELETE(Accounts.getUserMobileURI(zaid, "_@DOUBLE_SLASH@"));
						RestProtoUtil.DELETE(Accounts.getMobileScreenNameURI(zaid, "_@DOUBLE_SLASH@"));
					}

					RestProtoUtil.DELETE(Accounts.getUserEmailURI(zaid, "_@DOUBLE_SLASH@"));
				}
				// Success is recorded before the service-org deletion, so a failure there leaves
				// zaid in successInfo and the job id in errorInfo.
				successInfo.put(zaid, true);
				try{
					// The org type is converted before the service-org URI is built from
					// zsoidOrZaaid and zaaid.
					int parentOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
					RestProtoUtil.DELETE(AccountsInternal.getServiceOrgZAIDURI(
							parentOrgType, zsoidOrZaaid, zaaid));
				}catch(Exception e){
					errorInfo.put(String.valueOf(jobId), e.getMessage());	
				}
			}
			else
			{
				errorInfo.put(String.valueOf(jobId), "zaid is null");
			}
		}
		catch(Exception e)
		{
			// Any earlier failure skips the remaining steps, and its message is stored under the
			// job id.
			LOGGER.log(Level.SEVERE, "Exception while deleting portal-" + zaid, e);
			errorInfo.put(String.valueOf(jobId), e.getMessage());
		}
		finally{
		ClientPortalUtil.handlePostSchedulerJob(orgType, successInfo, errorInfo, String.valueOf(jobId), appName, zaid, zaaid);
		LOGGER.log(Level.INFO, "PortalDeleteJob jobId - {0} Ended at {1}", new Object[]{jobId, System.currentTimeMillis()});
		}
	}

}
