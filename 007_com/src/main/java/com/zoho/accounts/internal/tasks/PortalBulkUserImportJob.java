/*
 * Runs a one-time scheduled job that bulk-creates portal users for one job id. It finds the org id
 * in the cache under the job id, then reads the schedule details' operation data to get the org
 * type, app name, app account and role ids, and an encrypted, serialized user list. It also loads
 * an invitation template from a stored file. For each user it checks the portal user limit, builds
 * a PORTAL user from selected fields and the first email, and creates it. A verified email domain
 * adds the user straight to the app account; otherwise an invitation is mailed. Results collect in
 * successInfo (email to zuid) and errorInfo (email or job id to error), which the finally block
 * always hands to handlePostSchedulerJob.
 */
package com.zoho.accounts.internal.tasks;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.TemplateMessageProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.OneTimeJob;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.protobuf.ByteString;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class PortalBulkUserImportJob extends OneTimeJob
{
	private static final Logger LOGGER = Logger.getLogger(PortalBulkUserImportJob.class.getName());	  
	
	@Override
	public void run(long jobID)
	{
		LOGGER.log(Level.INFO, "PortalBulkUserImportJob jobId - {0} , invoked at {1}", new Object[]{jobID, System.currentTimeMillis()});

		// Declared before the try so the finally block can pass them on even after an early
		// return, in which case they keep these defaults.
		int orgType = -1;
		String appName = null;
		String zaid = null,zaaid = null, zarid = null;
		List<AccountsProto.Account.User> users = null;
		TemplateMessageProto.TemplateMessage message = null;
		String filePath = null;
		JSONObject successInfo = new JSONObject();
		JSONObject errorInfo = new JSONObject();

		try {
			// Without a cached org id for this job the job ends at once, with the error recorded
			// under the job id.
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

			// The operation data is a UTF-8 string that deserializes to a map holding orgType,
			// appName, zaaid, zarid and the encrypted users entry.
			Map<String, Object> dataMap = (Map<String, Object>) Util.deserializeToObject(operationData.toStringUtf8());

			// The (int) cast unboxes, so a missing orgType throws NullPointerException, which the
			// outer catch records under the job id.
			orgType 		= (int) dataMap.get("orgType");
			appName 		= (String) dataMap.get("appName");
			zaaid 			= (String) dataMap.get("zaaid");
			zarid 			= (String) dataMap.get("zarid");
			// The users entry is decrypted first and the plain text then deserialized into the
			// list of user protos.
			users 			= (List<AccountsProto.Account.User>) Util.deserializeToObject(CryptoUtil.EARDecrypt("iamsecret", (String) dataMap.get("users"), true));

        	// The stored file lives under zaaid when present, otherwise under zaid.
        	filePath = ClientPortalUtil.getFilePathToWritePortalSchedulerData(zaaid!=null ? zaaid : zaid,String.valueOf(jobID), "AddUsersTPL.txt");

			InputStream inStream = AccountsSetup.getInstance().getDFile(filePath);
			if (inStream == null) {
				LOGGER.log(Level.SEVERE, "Input file is null for jobId {0}", new Object[] {jobID});
				errorInfo.put(String.valueOf(jobID), "Input file is null");
				return;
			}
			byte[] encryptedBytes = IOUtils.toByteArray(inStream);
			// The file holds another serialized map; if it has no template entry, message stays
			// null and no invitations are sent below.
			Map<String, Object> zfsDataMap = (Map<String, Object>) Util.deserializeToObject(new String(encryptedBytes, "UTF-8"));
			message = (TemplateMessageProto.TemplateMessage) zfsDataMap.get("template");

			// The portal thread-local is keyed the same way as the file path: zaaid when valid,
			// otherwise zaid.
			ClientPortalUtil.updateClientPortalThreadLocal(com.zoho.accounts.internal.util.Util.isValid(zaaid) ? zaaid : zaid, orgType);

			for (AccountsProto.Account.User user : users) {
				try {
					
					boolean isEmailDomainVerified = false;
					// The limit is checked before each user. Once it is reached, that user's email
					// is recorded with O116 and the return ends the whole job, so the remaining
					// users appear in neither map, though the finally block still runs.
					if(!ClientPortalUtil.isUserAllowedForMaxUsers(zaid, zaaid)){
						errorInfo.put(user.getUserEmail(0).getEmailId(), IAMException.IAMErrorCode.O116.getErrorCode());
						LOGGER.log(Level.SEVERE, "Maximum user limit reached for the portal");
						return;
					}
					
					// Only the fields copied below are carried over from the input proto, and
					// authType is always PORTAL.
					AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder().setAuthType("PORTAL");

					if(user.hasFirstName()) 
                    { 
                        userBuilder.setFirstName(user.getFirstName()); 
                    } 
                    if(user.hasLastName()) 
                    { 
                        userBuilder.setLastName(user.getLastName()); 
                    } 
					if(user.hasDisplayName()) 
                    { 
                        userBuilder.setDisplayName(user.getDisplayName()); 
                    }
					if(user.hasLanguageCode()) 
                    { 
                        userBuilder.setLanguageCode(user.getLanguageCode()); 
                    } 
					if(user.hasCountryCode()) 
                    { 
                        userBuilder.setCountryCode(user.getCountryCode()); 
                    } 
					if(user.hasTimezone())
                    { 
                        userBuilder.setTimezone(user.getTimezone()); 
                    } 
					// A user without any email is only logged and appears in neither successInfo
					// nor errorInfo.
					if(user.getUserEmailCount() != 0) {
						if(com.zoho.accounts.internal.util.Util.isValidEmailId(user.getUserEmail(0).getEmailId())) { 

							// This check decides the rest of the path: a verified domain marks the
							// email verified and adds the account member directly, while an
							// unverified one sends an invitation instead.
							isEmailDomainVerified = ClientPortalUtil.isEmailDomainVerified(zaid, zaaid, user.getUserEmail(0).getEmailId());

							// Only the first email is used, and it is forced to be primary.
							userBuilder.addUserEmail(AccountsProto.Account.User.UserEmail.newBuilder().mergeFrom(user.getUserEmail(0)).setIsPrimary(true).setIsVerified(isEmailDomainVerified));

							if(user.hasPassword()) { 
		                        userBuilder.setPassword(AccountsProto.Account.User.Password.newBuilder().mergeFrom(user.getPassword())); 
		                    }

							// The new zuid is the resource instance id returned by the POST. A
							// failure after this point is caught below, so the same email can
							// appear in both successInfo and errorInfo.
							String zuid = RestProtoUtil.POST(Accounts.getUserURI(zaid), userBuilder.build()).getResourceInstance();
							successInfo.put(user.getUserEmail(0).getEmailId(),zuid);
								
							if(!isEmailDomainVerified && message!=null) {
								ClientPortalUtil.sendInvitationMail(user.getUserEmail(0).getEmailId(), zaid, zuid, appName, message, orgType, zaaid, zarid, null);
							}

							if(isEmailDomainVerified) {
								Util.appAccountVOAPI.addMember(orgType, Long.parseLong(zaaid), Long.parseLong(zuid), zarid);
							}
						}else {
							// A badly formed email is raised as U104 so the IAMException handler
							// records that code against the email.
							throw new IAMException(IAMException.IAMErrorCode.U104);
						}
					}else {
						LOGGER.log(Level.WARNING, "User proto doesn't have an email id");
					}
				}catch (IAMException e) {
					LOGGER.log(Level.SEVERE, "Exception while adding user to portal whose emailId is " + user.getUserEmail(0).getEmailId(), e);
					errorInfo.put(user.getUserEmail(0).getEmailId(), e.getErrorCode());
				}
				catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Exception while adding user to portal whose emailId is " + user.getUserEmail(0).getEmailId(), e);
					errorInfo.put(user.getUserEmail(0).getEmailId(), e.getMessage());
				}
		
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while adding bulk users for jobId : {0}", new Object[] { jobID });
			errorInfo.put(String.valueOf(jobID), e.getMessage());	
		}
		finally {
			// Runs after every early return as well, so the post-job handler always receives both
			// result objects.
			ClientPortalUtil.handlePostSchedulerJob(orgType, successInfo, errorInfo, String.valueOf(jobID), appName, zaid, zaaid);
			LOGGER.log(Level.INFO, "PortalBulkUserImportJob jobId - {0} Ended at {1}", new Object[]{jobID, System.currentTimeMillis()});
		}
	}
}
