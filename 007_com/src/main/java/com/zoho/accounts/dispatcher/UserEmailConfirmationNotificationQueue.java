/*
 * Runs as a queued notification task that pushes a user's email and account-status changes to an
 * external newsletter (campaign) service, a CRM and a help desk, based on the use case it was
 * built with. runTask first unsubscribes the listed addresses from the newsletter and may
 * subscribe the new address under double opt-in. It then searches CRM contacts for the new and old
 * addresses, collects those whose status differs, and updates them. Last, it anonymises the help
 * desk contact when the use case closes the account. The campaign and CRM sections each keep their
 * own failure flag, and the task re-queues itself until a configured retry limit, then posts a
 * failure audit. CRM tokens are cached in static fields, and one help desk token generator is
 * shared by every instance.
 */
package com.zoho.accounts.dispatcher;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.NotificationTaskRunnable;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.internal.AccessTokenGenerator;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.resource.task.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserEmailConfirmationNotificationQueue extends NotificationTaskRunnable {
	
	private static final Logger LOGGER = Logger.getLogger(UserEmailConfirmationNotificationQueue.class.getName());
	private String newEmail;
	/**
	 * Set to true only when an unsubscribed address matched CRM records, and never reset, so later
	 * updates on this instance, retries included, also write the new email into the matched
	 * records.
	 */
	private boolean updateCRMEmail = false;
	private String emailUnsubscribe;
	private String contactEmail;
	private String ipAddress;
	private String billingcountry;
	/**
	 * Stays -1 until the campaign section runs. It then becomes 1 when the country's ISD code uses
	 * double opt-in and 0 otherwise, and this value is passed to the failure audit.
	 */
	private int isDoubleOpt_in=-1;
	private String country;
	private AccountsInternalConst.UserDetailsSyncUseCases usecase;
	private String userStatus;
	/**
	 * Counts how many times this task has re-queued itself; at 0, on the first run, every section
	 * runs whatever the failure flags say.
	 */
	private int executionCount = 0;
	/**
	 * Per-section failure flags; on a retry, a section runs again only while its own flag is true.
	 */
	private boolean hasCRMException= false, hasCampaignException = false;
	/**
	 * Ids of CRM contact records that still need an update; the search fills it, successful
	 * updates shrink it, and the search and update helpers both read it.
	 */
	private List<String> ids = new ArrayList<String>();
	/**
	 * Cached authorization header value and its expiry in epoch millis for the original CRM
	 * account; being static, these are shared by every task instance.
	 */
	private static String token = null;
	/**
	 * Same cache as token and expiry, but for the new CRM account, so the two accounts never
	 * overwrite each other's token.
	 */
	private static String newSalesAccountToken = null;
	private static long expiry=-1;
	private static long newSAlesAccountTokenExpiry = -1;
	/**
	 * Created on first use by checkAndInitialiseAccessTokenGenerator and reused by all instances
	 * after that.
	 */
	private static AccessTokenGenerator deskAccessTokenGenerator=null;
	/**
	 * Leaves contactEmail, billingcountry and userStatus null. With a null userStatus the CRM
	 * status comes from the use case, and a close-account use case finds no contact email and
	 * skips the help desk step.
	 */
	public UserEmailConfirmationNotificationQueue(AccountsInternalConst.UserDetailsSyncUseCases usecase, String emailId, String emailUnSubList, String userCountry, String ipAddress) {
		this.newEmail = emailId;
		this.emailUnsubscribe = emailUnSubList;
		this.ipAddress = ipAddress;
		this.usecase = usecase;
		this.country = userCountry;
	}

	public UserEmailConfirmationNotificationQueue(AccountsInternalConst.UserDetailsSyncUseCases usecase, String emailId, String emailUnSubList, String contactEmail, String userCountry, String ipAddress, String billingcountry, String userStatus) {
		this.newEmail = emailId;
		this.emailUnsubscribe = emailUnSubList;
		this.ipAddress = ipAddress;
		this.usecase = usecase;
		this.country = userCountry;
		this.contactEmail = contactEmail;
		this.billingcountry = billingcountry;
		this.userStatus = userStatus;
	}
	
	@Override
	public void runTask() {
		String [] unsubcribeList = null;
		if(emailUnsubscribe!= null) {
			unsubcribeList = emailUnsubscribe.split(",");
		}
		// Runs on the first execution, and after that only while the previous campaign attempt
		// failed.
		if(executionCount == 0 || hasCampaignException) {
			try {
				if(this.usecase.getIsCampaignSyncNeed() && "true".equals(AccountsConfiguration.getConfiguration("campaign.newsletter.api.enabeled","false"))) {
					SystemResourceProto.ISDCode isdCode = SMSUtil.getISDCodeProto(country);
					// A null ISD code counts as single opt-in, which also means isdCode cannot be
					// null where the subscribe call below reads its country name.
					isDoubleOpt_in = isdCode != null && isdCode.getNewsletterSubscriptionMode() == AccountsInternalConst.NewsLetterSubscriptionMode.DOUBLE_OPT_IN.getType() ? 1 : 0;
					
					if(unsubcribeList != null && unsubcribeList.length > 0) {
						for(String tempEmail : unsubcribeList) {
							if(Util.isValidEmailId(tempEmail)) {
								// When the use case subscribes, the new address is left subscribed
								// even if it appears in the list; in every other case each valid
								// listed address is unsubscribed.
								boolean isUnsubscribeNeed = !this.usecase.getIsCampaignSubscribe() || !(this.newEmail.equals(tempEmail)); // usecase unsubscribe
								if(isUnsubscribeNeed) {
									unsubscribeNewsLetter(tempEmail);	
								}
							}
						}
					}
					
					if(newEmail != null && this.usecase.getIsCampaignSubscribe() && isDoubleOpt_in == 1) {
						
						int value = fetchCampaignsData(newEmail); // value -2 and 1 cases no need _in api call 
						if(!(value == -2 || value == 1)) {
							subscribeNewsLetter(newEmail, isdCode.getCountryName());
						}
											
					}
					// The newsletter helpers catch and log their own errors, so only failures in
					// the ISD lookup or configuration reach the handler; getting here clears any
					// failure flag left by an earlier run.
					hasCampaignException = false;
				}
			}catch (Exception e) {
				LOGGER.log(Level.WARNING,"@@@@@CAMPAIGNS check:"+newEmail+": sync problem",e);
				hasCampaignException = true;
			}
		}
		
		// Pass i = 0 targets the new CRM account and i = 1 the original one; the new-account pass
		// is skipped unless its sync setting is something other than "false".
		if(executionCount == 0 || hasCRMException) {
			for(int i = 0; i< 2; i++) {
				
				boolean pushNewAccount = (i == 0);
				if(pushNewAccount && "false".equals(AccountsConfiguration.getConfiguration("user.status.sync.to.new.account", "false"))) {
					continue;
				}
				
				try {
					
					if(this.usecase.getIsCrmSyncNeeded() && AccountsConfiguration.CRM_UPDATE_USERACCOUNTSTATUS_ENABLE.toBooleanValue()) {
						
						if(!pushNewAccount) {
							// The original-account pass starts from an empty id list, so a retry
							// searches again rather than reusing ids left over from a failed
							// update.
							this.ids = new ArrayList<String>();
							if("true".equals(AccountsConfiguration.getConfiguration("user.status.push.to.crm.sales.acccount", "true"))) {
								try {
									// A non-empty userStatus overrides the use case's CRM status;
									// the search and update helpers make the same choice.
									String status = IAMUtil.isValid(userStatus) ? userStatus : this.usecase.getCRMStatus();			
									AuditProxy.getAuditAPI().sendCRMUserStatusUpdateNotification(newEmail, unsubcribeList, status, billingcountry, getCRMUpdateData());
								}
								catch(Exception e) {
									// A failed status notification is only logged and does not set
									// hasCRMException, so it alone never causes a retry.
									LOGGER.log(Level.WARNING,"Exception while making update call to kafka for CRM status update");
								}
							}
						}
						
						if("true".equals(AccountsConfiguration.getConfiguration("user.status.push.to.crm.sales.acccount.by.arm", "false"))) { // Direct CRM sync is skipped when it is done by ARM
							continue;
						}
						
						// A null result means there was no token or the response was empty, and it
						// adds nothing; a response without data throws, which fails this pass.
						List<String> newEmailIds = fetchDataFromCRM(newEmail, pushNewAccount);
						if(newEmailIds != null) {
							this.ids.addAll(newEmailIds);
						}
						if(unsubcribeList != null ) {
							for(String tempEmail : unsubcribeList) {
								if(Util.isValidEmailId(tempEmail)) {
									List<String> emailIds = fetchDataFromCRM(tempEmail, pushNewAccount);
									if(emailIds != null) {
										this.ids.addAll(emailIds);
										// A match on any old address makes every later update also
										// overwrite the record's Email with the new address.
										this.updateCRMEmail = true;
									}
								}
							}
						}
						
						LOGGER.log(Level.FINE,"@@@@@CRMDATAPUSH check: {0} :fetch happend::{1} isNewAccount {2}",new Object[]{newEmail, ids, pushNewAccount});
						// A failed update is only logged and leaves hasCRMException clear, so ids
						// that stayed unchanged are not retried.
						if(ids.size() > 0 ) {
							if(!updateDataIntoCRM(newEmail, pushNewAccount)) {
								LOGGER.log(Level.WARNING,"@@@@CRMEMAILUPDATE: Update into CRM failed {0}, id {1} isNewAccount {2}", new Object[]{newEmail, ids, pushNewAccount});
							}
						}
						hasCRMException = false;
						
					}
				} catch (Exception e) {
					LOGGER.log(Level.WARNING,"@@@@CRMEMAILUPDATE check:" + newEmail + " in updating UserEmail confirm status to CRM ", e);
					if(!pushNewAccount) { // Only a failure for the old account marks the task for retry
						hasCRMException = true;
					}
				}
			}
		}
		
		// Has no failure flag of its own, so it runs on every execution, retries included; its
		// errors are logged and never cause a retry.
		if(this.usecase.isCloseAccont()) {
			try {
				notifyDeskForCloseAccount(contactEmail);
			} catch (Exception e) {
				String msg = "Exception when notifying desk for close sync of " + contactEmail;
				LOGGER.log(Level.WARNING, msg ,e);
			}
		}

		if(hasCRMException || hasCampaignException) {
			// With a limit of 3, failing runs re-queue with delay arguments 2, 4 and 6, and the
			// fourth failing run posts the audit instead.
			if(this.executionCount < AccountsConfiguration.CAMPAGINS_CRM_MAX_RETRY.toIntValue()) {
				this.executionCount += 1;
				// The same instance is queued again, so the failure flags, ids, executionCount and
				// updateCRMEmail carry over to the next run.
				HandlerUtil.pushToConfirmationQueue(this, this.executionCount * 2);
			} else {
				try {
					AuditProxy.getAuditAPI().doCampaignCRMSynFailedAudit(newEmail,emailUnsubscribe, isDoubleOpt_in, usecase.name(), hasCRMException, hasCampaignException, AccountsConstants.AuditOperation.CAMPAIGNS_CRM_SYSNC_ISSUE_AUDIT.operationId(), System.currentTimeMillis());
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Excpetion in posting audit", e);
				}
			}
		}
	}
	/**
	 * Builds the consent field sent with the status notification: true for the subscribe use
	 * cases, false for unsubscribe, and null for every other use case.
	 */
	private JSONObject getCRMUpdateData() {
		switch(usecase) {
			case NEWS_LETTER_SUBSCRIBE: case NEWS_LETTER_AND_CRM_SYNC:
				return new JSONObject().put("Marketing_and_Newsletter_Consent", true);
			case NEWS_LETTER_UNSUBSCRIBE:
				return new JSONObject().put("Marketing_and_Newsletter_Consent", false);
			default:
				return null;
		}
	}
	/**
	 * Posts the address as form data to the configured do-not-mail endpoint. With no URL set it
	 * does nothing, and every error, a non-success status included, is only logged, so it never
	 * fails the campaign section.
	 */
	private void unsubscribeNewsLetter(String email) {
		try {
			if(email==null) {
				LOGGER.log(Level.WARNING,"@@@@@CAMPAIGNS check: {0} email came null usecase: unsubscribe",newEmail);
				return;
			}
			LOGGER.log(Level.INFO,"@@@@@@@@@@@@@@@@@@  Newsletter UnSubscription" +"  Started. Email id :: {0}", email);
			String url = AccountsConfiguration.CAMPAIGNS_CONTACTDONOTMAIL_API.toStringValue();
			if(url != null) {
				String params = "&resfmt=JSON";
				JSONObject jsonContact = new JSONObject().put("Contact Email", Util.encode(email));
				params += ("&contactinfo="+jsonContact.toString());
				String apiRespStr = null;
				Map<String, String> headers = Util.getCampaignsHeaders();
				int timeOut = Integer.parseInt(AccountsConfiguration.getConfiguration("campaigns.timeout","5000"));
				apiRespStr = CSUtil.connectAndPostwithException(url, params, headers,timeOut , ipAddress,"application/x-www-form-urlencoded");
				LOGGER.log(Level.FINE,"Url : {0}  params : {1}\nResponse : {2}",new Object[]{ url,params,apiRespStr});
				if(apiRespStr != null) {
					JSONObject json = new JSONObject(apiRespStr);
					String result = json.getString("status");
					if(!"success".equalsIgnoreCase(result)){
						LOGGER.log(Level.WARNING,"@@@@@CAMPAIGNS check: {0} Newsletter UnSubscription to Campaigns Failed.Email id {1} :: Error  :: {2}",new Object[]{newEmail,email,json.get("message")});
					}
				} else {
					LOGGER.log(Level.WARNING,"@@@@@CAMPAIGNS check: {0} Null api response.Email id :: {1} :: unsubscribe ",new Object[]{newEmail,email});
				}
			}
		}catch(Exception e) {
			LOGGER.log(Level.WARNING, "@@@@@CAMPAIGNS check: "+newEmail+ " Error while unsubscribing newsletter " + email, e);
		}
	}

	/**
	 * Subscribes the address to the double opt-in list. It needs both the endpoint URL and the
	 * list key configured, otherwise it does nothing, and errors are logged, never thrown.
	 */
	private void subscribeNewsLetter(String email, String countryName) {
		try {
			if(email==null) {
				LOGGER.log(Level.WARNING,"@@@@@CAMPAIGNS check: {0} email came null usecase: subscribe",email);
				return;
			}
			LOGGER.log(Level.FINE,"@@@@@@@@@@@@@@@@@@  Newsletter Subscription" +"  Started. Email id :: {0}", email);
			String listkey = AccountsConfiguration.getConfiguration("campaign.list.key.double.optin", null);
			String url = AccountsConfiguration.CAMPAIGNS_SUBSCRIBE_API.toStringValue();
			String params = null;
			if(url != null && listkey != null) {
				Map<String, String> headers = Util.getCampaignsHeaders();
				params = "&donotmail_resub=true&resfmt=JSON&listkey="+listkey;
				JSONObject jsonContact = new JSONObject().put("Contact Email",email);
				// The country is added only when the name is non-empty, so an ISD code without a
				// name still subscribes with the email alone.
				if(IAMUtil.isValid(countryName)) {
					jsonContact.put("Address Country",countryName);
				}
				params+=("&contactinfo="+Util.encode(jsonContact.toString()));
				String apiRespStr = null;
				int timeOut = Integer.parseInt(AccountsConfiguration.getConfiguration("campaigns.timeout","5000"));
				apiRespStr = CSUtil.connectAndPostwithException(url, params, headers,timeOut , ipAddress,"application/x-www-form-urlencoded");
				LOGGER.log(Level.FINE,"Url : {0}  params : {1}\nResponse : {2}",new Object[]{ url,params,apiRespStr});
				if(apiRespStr != null) {
					JSONObject json = new JSONObject(apiRespStr);
					String result = json.getString("status");
					if(!"success".equalsIgnoreCase(result)){
						LOGGER.log(Level.WARNING,"@@@@@CAMPAIGNS check: {0} Newsletter Subscription to Campaigns Failed :: Error :: {1} ",new Object[]{email,json.get("message")});
					}
				} else {
					LOGGER.log(Level.WARNING,"@@@@@CAMPAIGNS check: {0} Null api response :: subscribe ",email);
				}
			}
		}catch(Exception e) {
			LOGGER.log(Level.WARNING, "@@@@@CAMPAIGNS check: "+email+ " Error while subscribing newsletter ", e);
		}
	}
	
	/**
	 * Builds one PUT body covering every id still in ids, each with the target Account_Status,
	 * plus Email when updateCRMEmail is set and IAM_Account_Closed for close-account use cases. It
	 * returns null without calling out when the token is empty.
	 */
	private String getUpdateResponseCRM(String emailId, String token, boolean pushToNewAccount) throws Exception{
		if(!IAMUtil.isValid(token)) {
			return null;
		}
		String version = AccountsConfiguration.getConfiguration("crm.push.api.version", "v4");
		String url = getCRMBaseDomainURL(pushToNewAccount) + "/crm/" + version + "/Contacts";
		Map<String, String> headers = new HashMap<>();
		headers.put("Authorization", token);
		headers.put("X-ZOHO-SERVICE",AccountsConfiguration.getConfiguration("crm.useremail.sync.token.url.new.header", "crm"));
		JSONArray dataArray = new JSONArray();
		for(String id : ids) {
			JSONObject data = new JSONObject();
			String status = IAMUtil.isValid(userStatus) ? userStatus : this.usecase.getCRMStatus(); 
			data.put("Account_Status",status);
			if(updateCRMEmail) {
				data.put("Email",emailId);
			}
			if(usecase.isCloseAccont()) {
				data.put("IAM_Account_Closed", true);
			}
			data.put("id",id);
			dataArray.put(data);
		}
		
		JSONObject json = new JSONObject();
		json.put("data",dataArray);
		JSONArray trigger = new JSONArray();
		trigger.put("workflow");
		trigger.put("approval");
		trigger.put("blueprint");
		json.put("trigger",trigger);
		 
		return CSUtil.connectAndPutwithException(url, json.toString(), headers, "application/json;charset=UTF-8");
	}
	
	/**
	 * Tries the cached token first and, on an INVALID_TOKEN code, once more with a freshly fetched
	 * one. If that retry returns an empty body, the first response is kept and, having no data,
	 * gives false. Each entry coded SUCCESS removes its id from ids, so true means every pending
	 * id was updated.
	 */
	private boolean updateDataIntoCRM(String emailId, boolean pushNewAccount) throws Exception{ // Returns true if update was successfull else false
		String resp = getUpdateResponseCRM(emailId, getSignupDataToken(false, pushNewAccount), pushNewAccount);
		if(IAMUtil.isValid(resp)) {
			JSONObject res = new JSONObject(resp);
			if(res.has("code") && "INVALID_TOKEN".equals(res.getString("code"))){
				resp = getUpdateResponseCRM(emailId, getSignupDataToken(true, pushNewAccount), pushNewAccount);
				if(IAMUtil.isValid(resp)) {
					res = new JSONObject(resp);
				}
			}
			
			if(!res.has("data")) {
				LOGGER.log(Level.WARNING,"@@@@@CRMDATA Update Record Failed for the email id:{0} with response:{1}",new Object[]{emailId, resp});
				return false;
			}
			JSONArray dataArray = res.getJSONArray("data");
			for(int i = 0; i< dataArray.length(); i++) {
				JSONObject json = dataArray.getJSONObject(i);
				if("SUCCESS".equals(json.getString("code"))) {
					ids.remove(json.getJSONObject("details").get("id"));
				}
			}
			
			if(ids.size() == 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Searches contacts by exact email and asks only for Account_Status. It returns null without a
	 * call when the token is empty, and uses a fixed 5000 ms timeout rather than the campaigns
	 * setting.
	 */
	private String getCRMSearchAPIResponse(String email, String token, boolean pushToNewAccount) throws Exception{
		if(!IAMUtil.isValid(token)) {
			return null;
		}
		String version = AccountsConfiguration.getConfiguration("crm.push.api.version", "v4");
		String url = getCRMBaseDomainURL(pushToNewAccount) + "/crm/" + version + "/Contacts/search?";
		StringBuilder params = new StringBuilder();
		params.append("fields=Account_Status&criteria=(Email:equals:").append(Util.encode(email)).append(")");
		Map<String, String> headers = new HashMap<>();
		headers.put("Authorization", token);
		headers.put("X-ZOHO-SERVICE",AccountsConfiguration.getConfiguration("crm.useremail.sync.token.url.new.header", "crm"));
		String apiRespStr =  CSUtil.connectAndGet(url + params.toString(), 5000, headers);
		return apiRespStr;
	}
	
	/**
	 * Returns the ids of matching contacts whose Account_Status differs from the target status,
	 * ignoring case; with a target of Active, a record already at active is left out. Null means
	 * no token or an empty response, and a response lacking data, even after a token refresh,
	 * throws.
	 */
	private List<String> fetchDataFromCRM(String email, boolean pushToNewAccount) throws Exception{
		String apiRespStr = getCRMSearchAPIResponse(email, getSignupDataToken(false, pushToNewAccount), pushToNewAccount);
		if(IAMUtil.isValid(apiRespStr)) {
			JSONObject res = new JSONObject(apiRespStr);
			if(res.has("code") && "INVALID_TOKEN".equals(res.getString("code"))){
				apiRespStr = getCRMSearchAPIResponse(email, getSignupDataToken(true, pushToNewAccount), pushToNewAccount);
				if(IAMUtil.isValid(apiRespStr)) {
					res = new JSONObject(apiRespStr);
				}
			}
			
			if(!res.has("data")) {
				LOGGER.log(Level.WARNING,"@@@@@CRMDATAFetch for the email id:{0} with response:{1}",new Object[]{email, apiRespStr});
				throw new Exception("CRM Search API Fetch Failed");
			}
			JSONArray dataArray = res.getJSONArray("data");
			// This local list is separate from the ids field; the caller merges it in.
			List<String> ids = new ArrayList<String>();
			for(int i = 0; i< dataArray.length(); i++) {
				JSONObject data = dataArray.getJSONObject(i);
				String status = IAMUtil.isValid(userStatus) ? userStatus : this.usecase.getCRMStatus();
				if(!status.equalsIgnoreCase(data.optString("Account_Status"))) {
					ids.add(data.getString("id"));
				}
			}
			return ids;
		}
		return null;
	}
	/**
	 * Returns contact_status from the subscriber-status response, or 0 when that field is absent.
	 * It returns -2 when configuration is missing, the request throws, or the body or its response
	 * object is empty.
	 */
	private int fetchCampaignsData(String email) {
		
		String listkey = AccountsConfiguration.getConfiguration("campaign.list.key.double.optin", null);
		String url = AccountsConfiguration.CAMPAIGNS_SUBSCRIBERSTATUS_API.toStringValue();
		if(url != null && listkey != null) {
			String params="&listkey="+Util.encode(listkey)+"&resfmt=JSON&type=json&contactemail="+Util.encode(email);
			url=url+"?"+params;
			try {
				Map<String, String> headers = Util.getCampaignsHeaders();
				int timeOut = Integer.parseInt(AccountsConfiguration.getConfiguration("campaigns.timeout","5000"));
				String apiRespStr =  CSUtil.connectAndGetWithException(url, timeOut, headers);
				LOGGER.log(Level.FINE,"Url : {0}\nResponse : {1}",new Object[]{ url, apiRespStr});
				if(!(Util.isValid(apiRespStr))) {
					LOGGER.log(Level.SEVERE,"Failed to get response for url ::{0} on CAMPIAGNS check : {1} ", new Object[]{com.zoho.security.api.Util.getMaskedUrl(url), email});
					return -2;
				}
				JSONObject apiResp=new JSONObject(apiRespStr);
				JSONObject resp=apiResp.optJSONObject("response");
				if(!IAMUtil.isValid(resp)) {
					return -2;
				}
				return resp.optInt("contact_status");
			}catch(Exception e) {
				LOGGER.log(Level.WARNING,"@@@@CAMPAIGNS check:"+email+" Exception @fetch",e);
				return -2;
			}
		}
		return -2;
	}
	
	/**
	 * Returns the cached value for the chosen account while its expiry is still in the future,
	 * unless newTokenNeeded forces a fetch. A fetched token gets the scheme prefix and a one-hour
	 * expiry, 1000 * 60 * 60 = 3,600,000 ms; a null fetch returns null and leaves the cache
	 * untouched.
	 */
	public String getSignupDataToken(boolean newTokenNeeded, boolean pushToNewAccount) throws Exception{
		
		if(!newTokenNeeded) {
			if(pushToNewAccount) {
				if(newSAlesAccountTokenExpiry > System.currentTimeMillis()) {
					return newSalesAccountToken;
				}
			} else if(expiry > System.currentTimeMillis()) {
				return token;
			}
		}
		
		String sign = pushToNewAccount ? AccountsConfiguration.getConfiguration("crm.useremail.sync.account.key.new",null) : AccountsConfiguration.getConfiguration("crm.useremail.sync.account.key",null);
		
		String url = getCRMBaseDomainURL(pushToNewAccount) +"/crm/GetSalesOrgToken?&signature="+sign;
		
		// This local variable hides the static field of the same name, so the cache is written
		// below through this.token, which still refers to the static field.
		String token = CSUtil.connectAndGet(url);
		if(token != null) {
			if(pushToNewAccount) {
				newSalesAccountToken = "Zoho-oauthtoken "+token;
				newSAlesAccountTokenExpiry = System.currentTimeMillis() + (1000 * 60 * 60);
				return newSalesAccountToken;
			} else {
				this.token = "Zoho-oauthtoken "+token;
				this.expiry = System.currentTimeMillis() +(1000*60*60);
				return this.token;
			}
		}
		return null;
	}
	
	public static String getCRMBaseDomainURL(boolean pushToNewAccount) {
		String url = pushToNewAccount ? AccountsConfiguration.getConfigurationValue("crm.useremail.sync.token.url.new") : AccountsConfiguration.getConfigurationValue("crm.useremail.sync.token.url");
		if(IAMUtil.isValid(url) && url.startsWith("http")) {
			return url;
		}
		return  "https://"+url; 
	}
	
	/**
	 * Returns -1 when looking up the executor throws.
	 */
	public static long getQueueSize(){
		try {
			TaskExecutor te= TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.NotificationExecutor);
			return te.getQueueSize();
		}catch(Exception ex) {
			LOGGER.log(Level.WARNING ,"Exception while getting QueueSize ", ex);
		}
		return -1;
	}

	public static JSONObject getQueueInfo(){
		return TaskExecutor.getQueueInfo(TaskExecutor.ExecutorConstants.NotificationExecutor);
	}

	/**
	 * Creates the shared help desk token generator once; the null check runs inside the locks, so
	 * later calls keep the existing instance. Credentials come from the stored
	 * authentication-token record after decryption, and fall back to configuration values when the
	 * record is absent or reading it throws.
	 */
	private static synchronized void checkAndInitialiseAccessTokenGenerator() {
        final String synchStr = "deskaccesstoken";
        synchronized(synchStr.intern()) {
            if(deskAccessTokenGenerator==null) {
				boolean fetchValueFromConfig = true;
				try{
                    String authenticationTokenName = "helpdesk.close.account.sync";
					AppResourceProto.App.AuthenticationTokens at = AppResource.getAuthenticationTokensURI("AaaServer", authenticationTokenName).GET();
                    if(at!=null) {
						String refreshToken = CryptoUtil.EARDecrypt("iamsecret", at.getTokenValue(), true);
						String clientSecret = CryptoUtil.EARDecrypt("iamsecret", at.getClientSecret(), true);
						String cacheKey = "desk_sync_close";
						String url = AccountsConfiguration.getConfiguration("accounts.us.access.token.url", "https://accounts.zoho.com/oauth/v2/token");	
                        deskAccessTokenGenerator = new AccessTokenGenerator(at.getClientId(), clientSecret, refreshToken, cacheKey, url);
						fetchValueFromConfig = false;
                    }
                } catch(Exception e){
					LOGGER.log(Level.WARNING, "Exception while getting Authentication Tokens of app - {0} , ex - {1}", new Object[] { "AaaServer", e });
				}
				if(fetchValueFromConfig) {
					LOGGER.log(Level.INFO, "Invaild Value/exception from AuthenticationTokens resource");
					String clientId = AccountsConfiguration.getConfigurationValue("desk.close.account.sync.clientid");
					String clientSecret = AccountsConfiguration.getConfigurationValue("desk.close.account.sync.clientsecret");
					String refreshToken = AccountsConfiguration.getConfigurationValue("desk.close.account.sync.refreshtoken");
					String cacheKey = "desk_sync_close";
					String url = AccountsConfiguration.getConfiguration("accounts.us.access.token.url", "https://accounts.zoho.com/oauth/v2/token");	
                    deskAccessTokenGenerator = new AccessTokenGenerator(clientId, clientSecret, refreshToken, cacheKey, url);
				}
            }
        }
	}
	
	/**
	 * Returns null when the org id or the access token is missing, and both help desk callers then
	 * log and stop.
	 */
	private Map<String, String> getDeskHeaders() {
		String orgId = AccountsConfiguration.getConfigurationValue("desk.close.account.sync.orgid");
		checkAndInitialiseAccessTokenGenerator();
		String token = deskAccessTokenGenerator.getAccessToken(); 
		if(orgId !=null && token != null) {
			Map<String, String> headers = new HashMap<>();
			headers.put("orgId",orgId);
			headers.put("Authorization","Zoho-oauthtoken "+ token);
			return headers;
		}
		return null;
	}
	
	/**
	 * Looks up the help desk contact by contactEmail and returns the first result's id only when
	 * its emailAddress matches, ignoring case. An empty data array returns null without a warning,
	 * while a missing data field or an unparsable response logs and returns null.
	 */
	private String findDeskUser() {
		String url = AccountsConfiguration.getConfiguration("desk.close.account.sync.find.url", null);
		if(url == null) {
			LOGGER.log(Level.WARNING, "Invalid desk url");
			return null;
		}
		String params="emailAddress="+Util.encode(contactEmail);
		url = url+"?"+params;
		Map<String, String> headers = getDeskHeaders();
		if(headers == null) {
			LOGGER.log(Level.WARNING, "Not able to fetch headers");
			return null;
		}
		String resp = CSUtil.connectAndGet(url, headers);
		JSONObject jsonresp = com.adventnet.iam.internal.Util.convertToJson(resp);
		if(jsonresp != null) {
			if(jsonresp.has("data")) {
				JSONArray jar = jsonresp.getJSONArray("data");
				if(jar.length() > 0 ) {
					JSONObject job = jar.getJSONObject(0);
					if(job.getString("emailAddress").equalsIgnoreCase(this.contactEmail)) {
						return job.getString("id");
					}
					LOGGER.log(Level.WARNING, "Invalid data returned from desk {0} for email {1}", new Object[]{ job, newEmail});
					return null;
				} else {
					return null;
				}
			} else {
				LOGGER.log(Level.WARNING, "Exception in fetching data from desk {0} for user {1}", new Object[] {jsonresp, newEmail});
			}
		}
		LOGGER.log(Level.WARNING, "Response not received from desk for email {0}, response from desk {1}", new Object[] {newEmail, resp});
		return null;
	}
	
	/**
	 * Posts to the anonymize endpoint under the same base URL as the lookup, sending the task's
	 * newEmail as the anonymized name.
	 */
	private void anonymiseUser(String id) throws Exception{
		String url = AccountsConfiguration.getConfiguration("desk.close.account.sync.find.url", null);
		if(url == null) {
			LOGGER.log(Level.WARNING, "Invalid url");
			return;
		}
		url = url+"/"+id+"/anonymize";
		Map<String, String> headers = getDeskHeaders();
		if(headers == null) {
			LOGGER.log(Level.WARNING, "Not able to fetch headers");
			return;
		}
		JSONObject param = new JSONObject();
		param.put("anonymizedName", newEmail);
		String resp = CSUtil.connectAndPost(url, param.toString(), headers);
		if(!IAMUtil.isValid(resp)) {
			LOGGER.log(Level.INFO, "Help Portal user anonymised {0} zuid {1}", new Object[] {contactEmail, newEmail});
		} else {
			LOGGER.log(Level.WARNING, "Help Portal user anonymise failed {0} zuid {1} response : {2}", new Object[] {contactEmail, newEmail, resp});
		}
	}
	
	/**
	 * Does nothing unless the help desk sync setting is enabled, contactEmail is set and a
	 * matching contact is found.
	 */
	private void notifyDeskForCloseAccount(String email) throws Exception{
		boolean isEnabled = (Boolean)AccountsConfiguration.getConfigurationTyped("desk.close.account.sync.enabled", false); 
		if(isEnabled) {
			if(this.contactEmail == null) {
				LOGGER.log(Level.WARNING, "No Contact Email present for the user {0}", newEmail);
				return;
			}
			String id = findDeskUser();
			if(id==null) {
				LOGGER.log(Level.INFO, "User not found in help desk portal {0}", newEmail);
				return;
			}
			anonymiseUser(id);
		}
	}
	
}
