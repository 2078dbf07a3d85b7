/*
 * Sends magic-link sign-in emails to a list of client-portal users as a scheduled one-time job,
 * then records the per-user results against the job. The job's zaid comes from a cache entry keyed
 * by job id, and that zaid is used to fetch the schedule record, whose operation data names the
 * portal, app, recipients and link validity. A stored file supplies the mail template and optional
 * per-email parameters. For each address a fresh digest is created and mailed as a sign-in URL.
 * The finally block writes a status and result summary back to the schedule record, notifies the
 * app, and removes the cache entry and file.
 */
package com.zoho.accounts.internal.tasks;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.TemplateMessageProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.OneTimeJob;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.protobuf.ByteString;
import com.zoho.resource.Criteria;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class PortalBulkUsersSendSigninLinkJob extends OneTimeJob{

	private static final Logger LOGGER = Logger.getLogger(PortalBulkUsersSendSigninLinkJob.class.getName());

	/**
	 * Early returns still reach the finally block, so a failed lookup is still written to the
	 * schedule record and the app is still notified.
	 */
	@Override
	public void run(long jobID) {
		LOGGER.log(Level.INFO, "PortalBulkUsersSendSigninLinkJob jobId - {0} invoked at {1}", new Object[] {jobID, System.currentTimeMillis()});
		int type = -1;
		String appName = null;
		String zaid = null;
		String zaaid = null;
		List<String> userEmails = null;
		TemplateMessageProto.TemplateMessage message = null;
		Map<String, Object> customParams = null;
		int magicLinkValidityHours = -1;
		String filePath = null;
		JSONObject resultInfo = new JSONObject();
		JSONObject successInfo = new JSONObject();
		JSONObject errorInfo = new JSONObject();
		try {
			zaid = Util.cacheInternalAPI.getCache(MemCacheConstants.CLIENT, MemCacheConstants.getZaidJobIdKey(jobID));
			if(!IAMUtil.isValid(zaid)) {
				LOGGER.log(Level.INFO, "zaid is null for jobId {0}", new Object[] {jobID});
				errorInfo.put(String.valueOf(jobID), "zaid is null");
				return;
			}
			AccountsProto.Account.AccountScheduleDetails schDet = (AccountsProto.Account.AccountScheduleDetails) RestProtoUtil.GET(Accounts.getAccountScheduleDetailsURI(zaid, Long.valueOf(jobID)));
			ByteString operationData = schDet.getOperationData();
			if(operationData == null) {
				LOGGER.log(Level.SEVERE, "Operation Data is null for jobId {0}", new Object[] {jobID});
				errorInfo.put(String.valueOf(jobID), "Operation Data is null");
				return;
			}
			// The operation data is the UTF-8 text of a serialized map; the keys read below must
			// be present with these exact types, or the cast or unboxing throws and the outer
			// catch ends the whole job.
			Map<String,Object> dataMap = (Map) Util.deserializeToObject(operationData.toStringUtf8());
			type = (Integer) dataMap.get("orgType");
			appName = (String) dataMap.get("appName");
			zaid = (String) dataMap.get("zaid");
			zaaid = (String) dataMap.get("zaaid");
			userEmails = (List)dataMap.get("userEmails");
			magicLinkValidityHours = (Integer) dataMap.get("magicLinkValidityInHours");
			// The file is keyed by portal id: zaaid when present, otherwise zaid, plus the job id
			// and a fixed file name.
			filePath = ClientPortalUtil.getFilePathToWritePortalSchedulerData(zaaid !=null ? zaaid : zaid, String.valueOf(jobID), "SigninUsingMLTPL.txt");
			InputStream inStream = AccountsSetup.getInstance().getDFile(filePath);
			if(inStream==null) {
				LOGGER.log(Level.SEVERE, "Input file is null for jobId {0}", new Object[] {jobID});
				errorInfo.put(String.valueOf(jobID), "Input file is null");
				return;
			}
			byte[] encryptedBytes = IOUtils.toByteArray(inStream);
			// The file holds a serialized map with the key "template" and an optional
			// "customParams" map keyed by email address.
			Map<String, Object> zfsDataMap = (Map<String, Object>) Util.deserializeToObject(new String(encryptedBytes, "UTF-8"));
			message = (TemplateMessageProto.TemplateMessage) zfsDataMap.get("template");
			customParams =(Map<String, Object>) zfsDataMap.get("customParams");
			VOMap<VOMap<Object>> deserializedCustomParams = new VOMap<>();
			if(customParams!=null) {
				deserializedCustomParams.initialize(customParams);
			}
			// Sets the portal and org type on the current thread before the per-user lookups and
			// mail sending below.
			ClientPortalUtil.updateClientPortalThreadLocal(com.zoho.accounts.internal.util.Util.isValid(zaaid)?zaaid : zaid, type);
			String portalId = zaaid != null ? zaaid : zaid;
			// Each address is handled in its own try, so one failure is recorded under that
			// address in errorInfo and the loop continues with the next one.
			for(String userEmail : userEmails) {
				try {
					if(!IAMUtil.isValidEmailId(userEmail)) {
						LOGGER.log(Level.INFO, "Invalid to Address emailId - {0}", new Object[] {userEmail});
						errorInfo.put(userEmail, IAMException.IAMErrorCode.CP137.getDescription());
						continue;
					}
					User user = Util.clientPortalAPI.getUserByEmail(type,portalId,userEmail);
					if(user==null) {
						LOGGER.log(Level.INFO, "No such User emailId - {0}", new Object[] {userEmail});
						errorInfo.put(userEmail, IAMException.IAMErrorCode.U101.getDescription());
						continue;
					}
					// Remove any magic link digests previously issued to this user
					Criteria crit = new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, Criteria.Comparator.EQUALS, AccountsConstants.DigestType.MAGIC_LINK).and(Accounts.RESOURCE.DIGEST.ZID,user.getZuid());
					// Deleting earlier magic-link digests before issuing a new one leaves the user
					// with only the link sent in this run.
					Accounts.getDigestURI("system").getQueryString().setCriteria(crit).build().DELETE();
					JSONObject params = null;
					// Without customParams every user gets an empty parameter object; with them,
					// an address lacking its own entry is reported as an error and skipped rather
					// than mailed.
					if(customParams==null) {
						params = new JSONObject();
					} else {
						if(deserializedCustomParams.get(userEmail)==null) {
							LOGGER.log(Level.INFO, "No such emailId - {0} key in present in custom params", new Object[] {userEmail});
							errorInfo.put(userEmail, "No such emailId key present in custom params");
							continue;
						}
						params = customParamsToJSON((VOMap) deserializedCustomParams.get(userEmail));
					}
					ClientPortalUtil.initMailDataJson(params, message);
					// service_url must be present in params after initMailDataJson, since
					// getString throws otherwise and that address lands in errorInfo.
					String serviceurl =  params.getString("service_url");
					int validityHours = magicLinkValidityHours;
					// For example, 24 validity hours gives 24 * 3600000 = 86,400,000 ms added to
					// the current time.
					long validityPeriodinMilliseconds = System.currentTimeMillis() + validityHours * 3600000;
					AccountsProto.Account.Digest digest = AccountsProto.Account.Digest.newBuilder().setZid(user.getZuid()).setExpiryTime(validityPeriodinMilliseconds).setZidType("user").setEmailId(userEmail).setAppName(appName).setServiceUrl(serviceurl).setDigestType(AccountsConstants.DigestType.MAGIC_LINK.dbValue()).build();
					Accounts.DigestURI digestUri = Accounts.getDigestURI("system").POST(digest);
					// The resource instance returned by the POST is decrypted to obtain the digest
					// value that is placed both in the mail parameters and in the sign-in URL.
					String digestUriInstance = CryptoUtil.EARDecrypt("iamsecret",digestUri.getResourceInstance(),true);
					params.put("DIGEST", digestUriInstance);
					OrgDomain domain=Util.ORGAPI.getPrimaryOrgDomain(Long.valueOf(zaid));
					String url = domain!=null? "https://"+domain.getDomainName():IAMProxy.getClientServerURL();
					url = url + "/accounts/p/" + portalId+"/signin?digest="+digestUriInstance+"&orgtype="+type;
					params.put("URL", url);
					SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.MAGIC_LINK_SIGNIN, userEmail, AccountsConstants.AccountType.CLIENT, params);
					sendMail.setZaid(zaid).setZaaid(portalId).setIsClientPortalMail(true).setAppName(appName);
					sendMail.sendOperationMail();
					successInfo.put(userEmail, true);
				} catch(Exception e) {
					LOGGER.log(Level.SEVERE, "Exception while sending signin link for the emailID - " + userEmail, e);
					errorInfo.put(userEmail, e.getMessage());
				}	
			}
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while sending signin link for bulk users for jobId : ", new Object[] {jobID});
		} finally {
			// Only non-empty sections are added, so resultInfo stays empty when nothing was
			// attempted.
			if(!successInfo.isEmpty()) {
				resultInfo.put("successInfo", successInfo);
			}
			if(!errorInfo.isEmpty()) {
				resultInfo.put("errorInfo", errorInfo);
			}
			ByteString resultData = null;
			if(resultInfo.length() > 0) {
				resultData = ByteString.copyFromUtf8(resultInfo.toString());
			}
			// With the default of 7 days the record expires 7 * 24 * 60 * 60 * 1000 = 604,800,000
			// ms from now.
			long expiryTime = System.currentTimeMillis() + ((Integer.parseInt(AccountsConfiguration.getConfiguration("portal.scheduled.job.data.expiry.days", "7")) * 24 * 60 * 60 * 1000L));
			AccountsProto.Account.AccountScheduleDetails.Builder schDetails = AccountsProto.Account.AccountScheduleDetails.newBuilder().setJobid(String.valueOf(jobID)).setExpiryTime(expiryTime);
			// ERROR only when nobody succeeded and some result exists; any success, or no result
			// at all, marks the job PROCESSED.
			if(successInfo.isEmpty() && resultData!=null) {
				schDetails.setStatus(AccountsInternalConst.SheduledJobStatus.ERROR.getValue());
			}
			else {
				schDetails.setStatus(AccountsInternalConst.SheduledJobStatus.PROCESSED.getValue());
			}
			if(resultData!=null) {
				schDetails.setResultData(resultData);
			}
			try {
				// The status update, app notification and cleanup share one try, so a failure in
				// any step skips the steps after it, including deleting the cache key and file.
				RestProtoUtil.PUT(Accounts.getAccountScheduleDetailsURI(zaid, Long.valueOf(jobID)), schDetails.build());
				Service service = Util.SERVICEAPI.getService(appName);
				if(service != null) {
					String url = service.getWebUrl() + "/internal/cphandler/handleaction?action="+AccountsConstants.ClientHandlerOperation.JOB_NOTIFICATION.getOperation()+"&jobid="+jobID+"&portal_id="+zaaid+"&org_type="+type;
					// The notification call is signed and sent as a SystemAuth header to the app's
					// internal handler with the job id, portal id and org type.
					String iscSignature = SecurityUtil.sign();
					Map<String, String> headers = new HashMap<>();
					headers.put("ZS-SystemAuthorization", "SystemAuth "+iscSignature);
					CSUtil.connectAndPost(url, null, headers);
				}
				Util.cacheInternalAPI.deleteCache(MemCacheConstants.CLIENT, MemCacheConstants.getZaidJobIdKey(jobID));
				AccountsSetup.getInstance().deleteDFile(filePath);
				LOGGER.log(Level.INFO, "PortalBulkUsersSendSigninLinkJob jobId - {0} Ended at {1}", new Object[] {jobID, System.currentTimeMillis()});
			} catch(Exception e) {
				LOGGER.log(Level.WARNING, "Exception occured while triggering job notification", e);
			}
		}	
	}
	/**
	 * Copies every key and value of one user's custom parameters into a new JSON object; null or
	 * empty input returns null instead of an empty object.
	 */
	private JSONObject customParamsToJSON(VOMap<Object> customParam) throws IAMException {
		JSONObject job=null;
		if(customParam!=null && !customParam.isEmpty()) {
			Set<String> keys=customParam.keySet();
			job=new JSONObject();
			for(String key : keys){
				Object value = customParam.get(key);
				job.put(key,value);
			}
			return job;
		}
		else {
			return null;
		}
	}
}
