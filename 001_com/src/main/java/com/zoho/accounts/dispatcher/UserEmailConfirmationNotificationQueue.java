/*
 * Pushes a user's email confirmation or account status change to outside services as a queued
 * task: a newsletter campaign service, a CRM contacts API on two target accounts, and a help desk
 * portal when an account is closed. runTask runs the newsletter step and then the CRM step. Each
 * step runs on the first execution, and on later ones only if its own previous attempt failed,
 * which hasCampaignException and hasCRMException track. On failure the task re-queues itself with
 * a growing delay until the configured retry cap, then writes an audit record. CRM calls share a
 * static, per-target token cache that is refreshed once when the API answers INVALID_TOKEN; the
 * search step fills ids and the update step drains it.
 */
package com.zoho.accounts.dispatcher;

import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.internal.AccessTokenGenerator;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.task.TaskRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instance fields hold one user's sync request and its retry state, so the same object is pushed
 * back onto the queue and resumes where it failed.
 */
public class UserEmailConfirmationNotificationQueue extends TaskRunnable
{
	private static final Logger LOGGER = Logger.getLogger(UserEmailConfirmationNotificationQueue.class.getName());
	
	private String newEmail;
	/**
	 * Set to true once an address from the unsubscribe list matches CRM contacts, which adds the
	 * Email field to the update records; nothing resets it, so it stays true on later retries of
	 * this task.
	 */
	private boolean updateCRMEmail = false;
	private String emailUnsubscribe;
	private String contactEmail;
	private String ipAddress;
	/**
	 * Stays -1 until the campaign step runs; it is then 1 when the country's ISD code uses double
	 * opt-in mode and 0 otherwise, and is reported in the final failure audit.
	 */
	private int isDoubleOpt_in = -1;
	private String country;
	private AccountsInternalConst.UserDetailsSyncUseCases usecase;
	/**
	 * 0 on the first run and raised by one per re-queue; it gates which steps rerun and scales the
	 * re-queue delay.
	 */
	private int executionCount = 0;
	private boolean hasCRMException = false;
	private boolean hasCampaignException = false;
	/**
	 * CRM contact ids whose status still needs changing; filled by fetchDataFromCRMV2 results and
	 * emptied entry by entry by updateDataIntoCRMV2.
	 */
	private List<String> ids = new ArrayList<String>();
	/**
	 * token/expiry serve the default CRM account and
	 * newSalesAccountToken/newSAlesAccountTokenExpiry the new sales account; being static, every
	 * queued task shares them.
	 */
	private static String token = null;
	private static String newSalesAccountToken = null;
	private static long expiry = -1;
	private static long newSAlesAccountTokenExpiry = -1;
	private static AccessTokenGenerator deskAccessTokenGenerator = null;

	/**
	 * contactEmail stays null with this constructor, so a close-account use case only logs and
	 * skips the help desk step.
	 */
	public UserEmailConfirmationNotificationQueue(AccountsInternalConst.UserDetailsSyncUseCases usecase, String emailId, String emailUnSubList, String userCountry,
			String ipAddress) 
	{
		this.newEmail = emailId;
		this.emailUnsubscribe = emailUnSubList;
		this.ipAddress = ipAddress;
		this.usecase = usecase;
		this.country = userCountry;
	}
	
	public UserEmailConfirmationNotificationQueue(AccountsInternalConst.UserDetailsSyncUseCases usecase, String emailId, String emailUnSubList, String contactEmail, String userCountry,
			String ipAddress) 
	{
		this.newEmail = emailId;
		this.emailUnsubscribe = emailUnSubList;
		this.ipAddress = ipAddress;
		this.usecase = usecase;
		this.country = userCountry;
		this.contactEmail = contactEmail;
	}

	public void runTask() 
	{
		// Null when no list is given, which skips both unsubscribe loops below.
		String[] unsubcribeList = emailUnsubscribe != null ? emailUnsubscribe.split(",") : null;
		
		// A retry triggered only by a CRM failure does not repeat the newsletter calls, because
		// hasCampaignException is then false.
		if(executionCount == 0 || hasCampaignException)
		{
			try 
			{
				// Requires both the use case flag and the configuration value being exactly "true"
				// (default "false"); otherwise nothing runs and the flag below is left unchanged.
				if(usecase.getIsCampaignSyncNeed() && "true".equals(AccountsConfiguration.getConfiguration("campaign.newsletter.api.enabeled", "false")))
				{
					SystemResourceProto.ISDCode isdCode = SMSUtil.getISDCodeProto(this.country);
					// Countries with no ISD code record count as single opt-in, so isDoubleOpt_in
					// becomes 0 and no subscription is attempted.
					this.isDoubleOpt_in = (isdCode != null && (isdCode.getNewsletterSubscriptionMode() == AccountsInternalConst.NewsLetterSubscriptionMode.DOUBLE_OPT_IN.getType()))?1:0;
					
					if (unsubcribeList != null && unsubcribeList.length> 0 ){                
						for (String tempEmail : unsubcribeList) {
							if (Util.isValidEmailId(tempEmail))
							{
								// When the use case subscribes, the new address is left out so it
								// is not unsubscribed right before subscribing; otherwise every
								// valid listed address, the new one included, is unsubscribed.
								boolean isUnsubscribeNeed = (!usecase.getIsCampaignSubscribe()? true: !newEmail.equals( tempEmail));
								if (isUnsubscribeNeed){                        
									unsubscribeNewsLetter(tempEmail);
								}                        
							}
						}
					}
					if( newEmail!=null && (usecase.getIsCampaignSubscribe() && this.isDoubleOpt_in==1)) {
						int value = fetchCampaignsData(newEmail);
						// fetchCampaignsData returns 1 when already subscribed and -2 when the
						// lookup failed or is not configured; only 0 (unsubscribed) and -1 (other
						// status) lead to a subscribe call.
						if (value != -2 && value != 1 ) {
							subscribeNewsLetter(newEmail);
						}
					}	
					// The subscribe and unsubscribe helpers and the status lookup catch their own
					// errors, so the flag is set only by failures outside them, such as the ISD
					// code lookup.
					hasCampaignException = false;
				}
			} 
			catch (Exception e) 
			{
				LOGGER.log(Level.WARNING,"@@@@@CAMPAIGNS check:"+newEmail+": sync problem", e);
				hasCampaignException = true;
			}  
		}
		
		if(executionCount == 0 || hasCRMException)
		{
			// Pass i = 0 targets the new sales account and pass i = 1 the default account; each
			// pass uses its own base URL, signature and token cache.
			for(int i = 0; i < 2; i++)
			{
				final boolean pushNewAccount = i == 0;
				// The new-account pass is skipped while the configuration value is "false", which
				// is the default; the default-account pass always runs.
				if(!pushNewAccount || !("false".equals(AccountsConfiguration.getConfiguration("user.status.sync.to.new.account", "false"))))
				{
					try 
					{
						if(usecase.getIsCrmSyncNeeded() && AccountsConfiguration.CRM_UPDATE_USERACCOUNTSTATUS_ENABLE.toBooleanValue())
						{
							if(!pushNewAccount)
							{
								// Clears ids left by the new-account pass so the default-account
								// update sends only its own search results.
								ids = new ArrayList<>();
								
								if("true".equals(AccountsConfiguration.getConfiguration("user.status.push.to.crm.sales.acccount", "true")))
								{
									try
								    {
								    	// Sends the status change through the audit API; a failure
								    	// here is only logged and does not mark the task for
								    	// retry.
								    	AuditProxy.getAuditAPI().sendCRMUserStatusUpdateNotification(newEmail, unsubcribeList, usecase.getCRMStatus());
								    }
								    catch (Exception e) 
							    	{
								    	LOGGER.log(Level.WARNING, "Exception while making update call to kafka for CRM status update");
								    }
								}
							}
							
							// When status pushes are configured to go through the other route, the
							// direct search and update are skipped and hasCRMException is not
							// touched here.
							if(!"true".equals(AccountsConfiguration.getConfiguration("user.status.push.to.crm.sales.acccount.by.arm", "false")))
							{
								// Returns null when no token or no response was obtained and
								// throws when the response has no data, which sends control to the
								// catch below.
								List<String> newEmailIds = fetchDataFromCRMV2(newEmail, pushNewAccount);
								if(newEmailIds != null)
								{
									ids.addAll(newEmailIds);
								}
								if(unsubcribeList != null)
								{
									for (String tempEmail : unsubcribeList) 
									{
										if (Util.isValidEmailId(tempEmail))
										{
											List<String> emailIds = fetchDataFromCRMV2(tempEmail, pushNewAccount);
											if(emailIds != null)
											{
												ids.addAll(emailIds);
												updateCRMEmail = true;
											}
										}
									}
								}
								
								LOGGER.log(Level.FINE,"@@@@@CRMDATAPUSH check: {0} :fetch happend::{1} isNewAccount {2}", new Object[]{newEmail,ids,pushNewAccount});
								
								// With no contacts left to change, no update call is made, and the
								// step still counts as successful.
								if(ids.size() > 0)
								{
									if(!updateDataIntoCRMV2(newEmail, pushNewAccount))
									{
										LOGGER.log(Level.WARNING,"@@@@CRMEMAILUPDATE: Update into CRM failed {0}, id {1} isNewAccount {2}",
						                		new Object[]{newEmail, ids, pushNewAccount});
									}
								}
								
								hasCRMException = false;
							}
						}
					}
					catch(Exception e)
					{
						LOGGER.log(Level.WARNING,"@@@@CRMEMAILUPDATE check:"+ newEmail+" in updating UserEmail confirm status to CRM ",e);
						// Only default-account failures mark the task for retry; new-account pass
						// failures are just logged.
						if(!pushNewAccount)
						{
							hasCRMException = true;
						}
					}
				}
			}
		}
		
		// Runs on every execution, retries included, and its errors never affect the retry
		// decision.
		if(usecase.isCloseAccont())
		{
			try
			{
				notifyDeskForCloseAccount(contactEmail);
			}
			catch(Exception e)
			{
				String msg = "Exception when notifying desk for close sync of " + contactEmail;
				LOGGER.log(Level.WARNING, msg, e);
			}
		}
		
		if(hasCRMException || hasCampaignException)
		{
			
			// Example with a cap of 3: failures re-queue the task with delays of 2, 4 and 6, and a
			// fourth failing run writes the audit instead.
			if(executionCount < AccountsConfiguration.CAMPAGINS_CRM_MAX_RETRY.toIntValue())
			{
				executionCount++;
				HandlerUtil.pushToConfirmationQueue(this,  executionCount*2);
			}
			else
			{
				try
				{
					AuditProxy.getAuditAPI().doCampaignCRMSynFailedAudit(newEmail, emailUnsubscribe, this.isDoubleOpt_in, usecase.name(),
							hasCRMException, hasCampaignException,
							AccountsConstants.AuditOperation.CAMPAIGNS_CRM_SYSNC_ISSUE_AUDIT.operationId(), System.currentTimeMillis());
				}
				catch(Exception e)
				{
					LOGGER.log(Level.SEVERE, "Excpetion in posting audit", e);
				}
			}
		}
	}

	/**
	 * Posts the address to the do-not-mail API as form data; the email is URL-encoded before it
	 * goes into the contact JSON. Any error is caught and logged here, so it never reaches
	 * runTask.
	 */
	private void unsubscribeNewsLetter(String email) {
		//Method call to unsubscribe campaigns
        try
        {
        	if(email == null) {
        		LOGGER.log(Level.WARNING, "@@@@@CAMPAIGNS check: {0} email came null usecase: unsubscribe", newEmail);
        		return;
        	}
            LOGGER.log(Level.INFO, "@@@@@@@@@@@@@@@@@@  Newsletter UnSubscription  Started. Email id :: {0}", email);
            String apiRespStr = null;
            String url = AccountsConfiguration.CAMPAIGNS_CONTACTDONOTMAIL_API.toStringValue(); 
            // With no API URL configured the call is skipped silently.
            if(url!=null){         
            	String params = "&resfmt=JSON";
                JSONObject json_contact = new JSONObject().put("Contact Email", Util.encode(email));
                params = params+"&contactinfo="+json_contact.toString();           
                Map<String, String> headers = Util.getCampaignsHeaders();
               	int timeOut = Integer.parseInt(AccountsConfiguration.getConfiguration("campaigns.timeout", "5000"));
               	apiRespStr = CSUtil.connectAndPostwithException(url, params, headers, timeOut, this.ipAddress,"application/x-www-form-urlencoded");
               	
               	LOGGER.log(Level.FINE,"Url : {0}  params : {1}\nResponse : {2}",new Object[]{url,params,apiRespStr});
               	if(apiRespStr == null) {
               		LOGGER.log(Level.WARNING, "@@@@@CAMPAIGNS check: {0} Null api response.Email id :: {1} :: unsubscribe ", new Object[]{newEmail,email});
               		return;
               	}
               	JSONObject json = new JSONObject(apiRespStr);
               	String result = json.getString("status");
               	// A reply without a status key throws inside the try and is logged as an
               	// exception, not as a failed unsubscription.
               	if(!"success".equalsIgnoreCase(result)){
               		LOGGER.log(Level.WARNING, "@@@@@CAMPAIGNS check: {0} Newsletter UnSubscription to Campaigns Failed.Email id {1} :: Error  :: {2}", new Object[]{newEmail,email,json.get("message")});
               	}               	
            }
        }
        catch(Exception e) {
        	LOGGER.log(Level.WARNING, "@@@@@CAMPAIGNS check: "+newEmail+" Error while unsubscribing newsletter "+email,e);
        }
	}
	
	/**
	 * Adds the address to the double opt-in list through the subscribe API; both the API URL and
	 * the list key must be configured, or nothing happens. Errors are caught and logged here.
	 */
	private void subscribeNewsLetter(String email) {
		//Method call to subscribe campaigns
        try
        {
        	if(email == null) {
        		LOGGER.log(Level.WARNING, "@@@@@CAMPAIGNS check: {0} email came null usecase: subscribe", email);
        		return;
        	}
            LOGGER.log(Level.FINE, "@@@@@@@@@@@@@@@@@@  Newsletter Subscription  Started. Email id :: {0}", email);
            String apiRespStr = null;
            String listkey = AccountsConfiguration.getConfiguration("campaign.list.key.double.optin", null);
            String url = AccountsConfiguration.CAMPAIGNS_SUBSCRIBE_API.toStringValue();
            if(url!= null && listkey!=null){            
                Map<String, String> headers = Util.getCampaignsHeaders();
                // donotmail_resub=true is sent along with the list key in the form parameters.
                String params = "&donotmail_resub=true&resfmt=JSON&listkey=" + listkey;
                JSONObject json_contact = new JSONObject().put("Contact Email", email);
                // Here the whole contact JSON is URL-encoded, whereas the unsubscribe call encodes
                // only the address inside it.
                params +="&contactinfo="+Util.encode(json_contact.toString());
                int timeOut = Integer.parseInt(AccountsConfiguration.getConfiguration("campaigns.timeout", "5000"));
                apiRespStr= CSUtil.connectAndPostwithException(url, params, headers,timeOut,this.ipAddress,"application/x-www-form-urlencoded");
                LOGGER.log(Level.FINE,"Url : {0}  params : {1}\nResponse : {2}",new Object[]{url,params,apiRespStr});
                
                if(apiRespStr == null) {
                	LOGGER.log(Level.WARNING, "@@@@@CAMPAIGNS check: {0} Null api response :: subscribe ", email);
               		return;
               	}
                JSONObject json = new JSONObject(apiRespStr);
               	String result = json.getString("status");
               	if(!"success".equalsIgnoreCase(result)){
               		LOGGER.log(Level.WARNING, "@@@@@CAMPAIGNS check: {0} Newsletter Subscription to Campaigns Failed :: Error :: {1} ", new Object[]{email,json.get("message")});
               	}               	                
            }
        }
        catch(Exception e) {
        	LOGGER.log(Level.WARNING, "@@@@@CAMPAIGNS check: "+email+" Error while subscribing newsletter ",e);
        }
	}
	
    /**
     * Builds one PUT record per entry in ids and returns the raw response body, or null without
     * any call when the token fails IAMUtil.isValid. Each record carries the target
     * Account_Status, the new Email only when updateCRMEmail is set, and IAM_Account_Closed for
     * close-account use cases.
     */
    private String getUpdateResponseCRMV2(String emailId, String token, boolean pushToNewAccount) throws Exception
	{
		if(!IAMUtil.isValid(token))
		{
			return null;
		}
		
		String url = getCRMBaseDomainURL(pushToNewAccount) + "/crm/v2/Contacts";
		Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", token);
        headers.put("X-ZOHO-SERVICE",AccountsConfiguration.getConfiguration("crm.useremail.sync.token.url.new.header","crm"));
        
        JSONArray dataArray = new JSONArray();
        
        for(String id : this.ids)
        {
        	JSONObject data = new JSONObject();
        	data.put("Account_Status", this.usecase.getCRMStatus());
        	if(this.updateCRMEmail)
        	{
        		data.put("Email", emailId);
        	}
        	if(usecase.isCloseAccont())
			{
        		data.put("IAM_Account_Closed", true);
			}
        	data.put("id", id);
        	
        	dataArray.put(data);
        }
        
        JSONObject json = new JSONObject();
        json.put("data", dataArray);
        
        // Lists workflow, approval and blueprint in the trigger array of the request body.
        JSONArray trigger = new JSONArray();
        trigger.put("workflow");
        trigger.put("approval");
        trigger.put("blueprint");
        json.put("trigger", trigger);
        
        return CSUtil.connectAndPutwithException(url, json.toString(), headers, "application/json;charset=UTF-8");
	}
    
    /**
     * Tries the cached token first; on an INVALID_TOKEN code it forces a fresh token and retries
     * once. Each SUCCESS entry removes its details id from ids, and true is returned only when ids
     * is empty. Example: ids [A, B] with A succeeding and B failing leaves ids as [B] and returns
     * false.
     */
    private boolean updateDataIntoCRMV2(String emailId, boolean pushNewAccount) throws Exception
	{
    	String resp = getUpdateResponseCRMV2(emailId, getSignupDataToken(false, pushNewAccount), pushNewAccount);
		
    	if(IAMUtil.isValid(resp))
    	{
    		JSONObject res = new JSONObject(resp);
    		if(res.has("code") && "INVALID_TOKEN".equals(res.getString("code")))
    		{
    			resp = getUpdateResponseCRMV2(emailId, getSignupDataToken(true, pushNewAccount), pushNewAccount);
    			if(IAMUtil.isValid(resp))
    			{
    				res = new JSONObject(resp);
    			}
    		}
    		
    		// A missing data key, including a second INVALID_TOKEN reply, counts as a failed
    		// update.
    		if(!res.has("data"))
    		{
    			LOGGER.log(Level.WARNING,"@@@@@CRMDATA Update Record with v2 API Failed for the email id:{0} with response:{1}",new Object[]{emailId, resp});
    			
        		return false;
    		}
    		
    		JSONArray dataArray = res.getJSONArray("data");
    		
    		for(int i = 0; i < dataArray.length(); i++)
    		{
    			JSONObject json = dataArray.getJSONObject(i);
    			if("SUCCESS".equals(json.getString("code")))
    			{
    				ids.remove(json.getJSONObject("details").get("id"));
    			}
    		}
    		
    		if(ids.size() == 0)
    		{
    			return true;
    		}
    	}
    	
    	return false;
	}
    
    /**
     * Searches contacts by exact email, asking only for Account_Status, with a 5000 ms timeout;
     * returns null without calling when the token is not valid.
     */
    private String getCRMV2SearchAPIResponse(String email, String token, boolean pushToNewAccount) throws Exception
	{
		if(!IAMUtil.isValid(token))
		{
			return null;
		}
		
		String url = getCRMBaseDomainURL(pushToNewAccount) + "/crm/v2/Contacts/search?";
		StringBuilder params = new StringBuilder();
		
		params.append("fields=Account_Status&criteria=(Email:equals:").append(Util.encode(email)).append(")");
		Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", token);
        headers.put("X-ZOHO-SERVICE",AccountsConfiguration.getConfiguration("crm.useremail.sync.token.url.new.header","crm"));
        
        String apiRespStr = CSUtil.connectAndGet(url+params.toString(),5000,headers);
        
        return apiRespStr;
	}
	
	/**
	 * Returns the ids of contacts whose Account_Status differs, ignoring case, from the use case's
	 * CRM status, so contacts already in that state are not updated. Uses the same single
	 * INVALID_TOKEN retry as the update. Returns null for an empty or invalid first response and
	 * throws when data is absent.
	 */
	private List<String> fetchDataFromCRMV2(String email, boolean pushToNewAccount) throws Exception
	{
		String apiRespStr = getCRMV2SearchAPIResponse(email, getSignupDataToken(false, pushToNewAccount), pushToNewAccount);
		
		if(IAMUtil.isValid(apiRespStr))
		{
			JSONObject res = new JSONObject(apiRespStr);
    		if(res.has("code") && "INVALID_TOKEN".equals(res.getString("code")))
    		{
    			apiRespStr = getCRMV2SearchAPIResponse(email, getSignupDataToken(true, pushToNewAccount), pushToNewAccount);
    			if(IAMUtil.isValid(apiRespStr))
    			{
    				res = new JSONObject(apiRespStr);
    			}
    		}
    		
    		if(!res.has("data"))
    		{
    			LOGGER.log(Level.WARNING,"@@@@@CRMDATAFetch for v2 API Failed for the email id:{0} with response:{1}",new Object[]{email, apiRespStr});
        		throw new Exception("CRM Search API v2 Fetch Failed");
    		}
    		
    		JSONArray dataArray = res.getJSONArray("data");
    		List<String> ids = new ArrayList<String>();
    		
    		for(int i = 0; i < dataArray.length(); i++)
    		{
    			JSONObject data = dataArray.getJSONObject(i);
    			
    			// Example: with target status S, contacts X (status T) and Y (status s) give [X],
    			// because Y already matches.
    			if(!(this.usecase.getCRMStatus().equalsIgnoreCase(data.optString("Account_Status"))))
    			{
    				ids.add(data.getString("id"));
    			}
    		}
    		
    		return ids;
		}
		
		return null;
	}
	
    /**
     * Maps the subscriber's contact_status to 1 for subscribed, 0 for unsubscribed and -1 for any
     * other or missing status. Returns -2 when the URL or list key is not configured, the response
     * is empty, or the call throws.
     */
    private int fetchCampaignsData(String email) {    	
    	String listkey = AccountsConfiguration.getConfiguration("campaign.list.key.double.optin", null);
    	String url = AccountsConfiguration.CAMPAIGNS_SUBSCRIBERSTATUS_API.toStringValue();        
        if(url != null && listkey != null){	
        	String params= "&listkey="+Util.encode(listkey)+"&resfmt=JSON&type=json&contactemail="+Util.encode(email);
        	url = url+"?"+params;
        	try {
        		Map<String, String> headers = Util.getCampaignsHeaders();
        		int timeOut = Integer.parseInt(AccountsConfiguration.getConfiguration("campaigns.timeout", "5000"));
        		String apiRespStr =  CSUtil.connectAndGetWithException(url, timeOut, headers);
        		LOGGER.log(Level.FINE,"Url : {0}\nResponse : {1}",new Object[]{url, apiRespStr});
        		if(Util.isValid(apiRespStr)) {
        			JSONObject apiResp = new JSONObject(apiRespStr);
        			JSONObject resp = apiResp.optJSONObject("response");
        			String status = (resp != null)? resp.optString("contact_status") : null;
        			if (status!=null && "subscribed".equals(status)) {
        				return 1;
        			}
        			if (status!=null && "unsubscribed".equals(status)) {
        				return 0;
        			}
        			return -1;
        		}
        		else
        		{
        			LOGGER.log(Level.SEVERE,"Failed to get response for url ::{0} on CAMPIAGNS check : {1} ", new Object[] { com.zoho.security.api.Util.getMaskedUrl(url) , email } );
        		}
        	}catch(Exception e) {
        		LOGGER.log(Level.WARNING,"@@@@CAMPAIGNS check:"+email+" Exception @fetch",e);
        	}
        	return -2;
        }
        return -2;
    }
    
    /**
     * Returns the cached token for the chosen target while it is still within its expiry, unless
     * newTokenNeeded forces a refetch. A fetched token is stored with an authorization scheme
     * prefix and a one-hour expiry; when the fetch returns null, null is returned and the cache is
     * left as it was.
     */
    public String getSignupDataToken(boolean newTokenNeeded, boolean pushToNewAccount) throws Exception {
    	if(!newTokenNeeded)
    	{
	    	if(pushToNewAccount)
	    	{
	    		if(newSAlesAccountTokenExpiry > System.currentTimeMillis())
	    		{
	    			return newSalesAccountToken;
	    		}
	    	}
	    	else if(expiry > System.currentTimeMillis())
	    	{
	    		return UserEmailConfirmationNotificationQueue.token;
	    	}
    	}
    	
    	String sign = pushToNewAccount ? AccountsConfiguration.getConfiguration("crm.useremail.sync.account.key.new", null) : AccountsConfiguration.getConfiguration("crm.useremail.sync.account.key", null);
    	
    	String url = getCRMBaseDomainURL(pushToNewAccount) + "/crm/GetSalesOrgToken?&signature=" + sign;
    	
    	String token = CSUtil.connectAndGet(url);
    	if(token != null)
    	{
    		if(pushToNewAccount)
    		{
    			newSalesAccountToken = "Zoho-oauthtoken " + token;
    			// Example: a token fetched at time T is reused until T + 3,600,000 ms.
    			newSAlesAccountTokenExpiry = System.currentTimeMillis() + (60 * 60 * 1000);
    			return newSalesAccountToken;
    		}
    		else
    		{
    			UserEmailConfirmationNotificationQueue.token = "Zoho-oauthtoken " + token;
        		expiry = System.currentTimeMillis() + (60 * 60 * 1000);
        		
        		return UserEmailConfirmationNotificationQueue.token;
    		}
    	}
    	
    	return null;
     }
    
    /**
     * The configured value is a host name only; the https scheme is added here.
     */
    public static String getCRMBaseDomainURL(boolean pushToNewAccount)
    {
    	String url = pushToNewAccount ? AccountsConfiguration.getConfigurationValue("crm.useremail.sync.token.url.new") : AccountsConfiguration.getConfigurationValue("crm.useremail.sync.token.url");
		return "https://" + url;
    }
    
    /**
     * Returns -1 when the executor cannot report its queue size.
     */
    public static long getQueueSize()
	{
		try 
		{
			return TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.NotificationExecutor).getQueueSize();
		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING, "Exception while getting QueueSize ", e);
		}
		
		return -1;
	}
	
	public static JSONObject getQueueInfo()
	{
		return TaskExecutor.getQueueInfo(TaskExecutor.ExecutorConstants.NotificationExecutor);
	}
	
	/**
	 * Creates the shared help desk token generator once, on first use, from the configured client
	 * credentials and refresh token; later calls find it set and return.
	 */
	private static synchronized void checkAndInitialiseAccessTokenGenerator()
	{
		synchronized("deskaccesstoken".intern())
		{
			if(null == deskAccessTokenGenerator)
			{
				String clientId = AccountsConfiguration.getConfigurationValue("desk.close.account.sync.clientid");
				String clientSecret = AccountsConfiguration.getConfigurationValue("desk.close.account.sync.clientsecret");
				String refreshToken = AccountsConfiguration.getConfigurationValue("desk.close.account.sync.refreshtoken");
				String cacheKey = "desk_sync_close";
				String url = AccountsConfiguration.getConfiguration("accounts.us.access.token.url", "https://accounts.zoho.com/oauth/v2/token");
				deskAccessTokenGenerator = new AccessTokenGenerator(clientId, clientSecret, refreshToken, cacheKey, url);
			}
		}
	}
	
	/**
	 * Returns null when the org id or the access token is missing; callers then log and stop.
	 */
	private Map<String, String> getDeskHeaders()
	{
		String orgId = AccountsConfiguration.getConfigurationValue("desk.close.account.sync.orgid");
		checkAndInitialiseAccessTokenGenerator();
		String token = deskAccessTokenGenerator.getAccessToken();
		if(orgId != null && token != null)
		{
			Map<String, String> headers = new HashMap<>();
			headers.put("orgId", orgId);
			headers.put("Authorization", "Zoho-oauthtoken " + token);
			return headers;
		}
		
		return null;
	}
	
	/**
	 * Looks up the help desk user by contactEmail and returns the id of the first record, but only
	 * if that record's emailAddress equals contactEmail ignoring case. An empty data array returns
	 * null without a warning; other unusable replies are logged before null is returned.
	 */
	private String findDeskUser()
	{
		String url = AccountsConfiguration.getConfiguration("desk.close.account.sync.find.url", null);
		if(url == null)
		{
			LOGGER.log(Level.WARNING, "Invalid desk url");
			return null;
		}
		
		String params = "emailAddress="+Util.encode(this.contactEmail);
		url = url+"?"+params;
		
		Map<String, String> headers = getDeskHeaders();
		if(headers == null)
		{
			LOGGER.log(Level.WARNING, "Not able to fetch headers");
			return null;
		}
		
		String resp = CSUtil.connectAndGet(url, headers);
		JSONObject jsonresp = com.adventnet.iam.internal.Util.convertToJson(resp);
		if(jsonresp != null)
		{
			if(jsonresp.has("data"))
			{
				JSONArray jar = jsonresp.getJSONArray("data");
				if(jar.length() > 0)
				{
					JSONObject job = jar.getJSONObject(0);
					if(job.getString("emailAddress").equalsIgnoreCase(this.contactEmail))
					{
						return job.getString("id");
					}
					else
					{
						LOGGER.log(Level.WARNING, "Invalid data returned from desk {0} for email {1}", 
								new Object[] {job,this.newEmail});
						return null;
					}
				}
				else
				{
					return null;
				}
			}
			else
			{
				LOGGER.log(Level.WARNING, "Exception in fetching data from desk {0} for user {1}", 
						new Object[] {jsonresp,this.newEmail});
			}
		}
		LOGGER.log(Level.WARNING, "Response not received from desk for email {0}, response from desk {1}", 
				new Object[] {this.newEmail,resp});
		
		return null;
	}

	/**
	 * Posts to the find URL extended with the user id and anonymize, with the anonymized name set
	 * to newEmail. An empty reply is logged at INFO level and a non-empty one as a warning.
	 */
	private void anonymiseUser(String id) throws Exception
	{
		String url = AccountsConfiguration.getConfiguration("desk.close.account.sync.find.url", null);
		if(url == null)
		{
			LOGGER.log(Level.WARNING, "Invalid url" );
			return;
		}
		
		url = url+"/"+id+"/anonymize";
		
		Map<String, String> headers = getDeskHeaders();
		if(headers == null)
		{
			LOGGER.log(Level.WARNING, "Not able to fetch headers");
			return;
		}
		
		JSONObject param = new JSONObject();
		param.put("anonymizedName", this.newEmail);
		
		String resp = CSUtil.connectAndPost(url, param.toString(), headers);
		if(!IAMUtil.isValid(resp))
		{
			LOGGER.log(Level.INFO, "Help Portal user anonymised {0} zuid {1}", 
					new Object[] {this.contactEmail,this.newEmail});
		}
		else
		{
			LOGGER.log(Level.WARNING, "Help Portal user anonymise failed {0} zuid {1} response : {2}", 
					new Object[] {this.contactEmail,this.newEmail,resp});
		}
	}

	/**
	 * Runs only when the desk sync flag is enabled (default false); it works from
	 * this.contactEmail, finds the desk user and then anonymises that user.
	 */
	private void notifyDeskForCloseAccount(String email) throws Exception
	{
		boolean isEnabled = (Boolean) AccountsConfiguration.getConfigurationTyped("desk.close.account.sync.enabled", false);
		if(isEnabled)
		{
			if(this.contactEmail == null)
			{
				LOGGER.log(Level.WARNING, "No Contact Email present for the user {0}", this.newEmail);
				return;
			}
			
			String id = findDeskUser();
			if(id == null)
			{
				LOGGER.log(Level.INFO, "User not found in help desk portal {0}", this.newEmail);
				return;
			}
			
			anonymiseUser(id);
		}
	}
}
