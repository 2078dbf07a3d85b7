/*
 * Syncs newsletter subscription states from the campaigns subscriber-changes API into user
 * preferences. `execute` runs the sync only when a configuration flag is "true", and on failure it
 * sends an alarm and rethrows. The sync reads a stored from-time, queries two lists for changes up
 * to now, and writes changed preference values. After each successful response it saves now as the
 * next from-time.
 */
package com.zoho.accounts.scheduler;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.SchedulerSetUp;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.resource.ResourceException;

import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsletterSubscribtionUpdate extends SchedulerSetUp{
	private static final Logger LOGGER = Logger.getLogger(NewsletterSubscribtionUpdate.class.getName());
	private static final String FROM_TIME_NAME = "campaigns.getsubscribers.fromtime";
	
	@Override
	public void execute(long id)throws Exception{
		LOGGER.log(Level.FINE, "@@@@NEWSLETTER getsubscriberchanges API : Scheduler started. Id - {0}, Current time - {1}", new Object[]{id,new Date()});
		try
		{
			int count = 0;
			// Any value other than the exact string "true", including the default, skips the sync
			// and logs a count of 0.
			if("true".equals(AccountsConfiguration.getConfiguration("campaign.newsletter.api.enabeled", "false")))
			{
				count = updateNewsletterSubscriptionFromCampaign();
			}
			LOGGER.log(Level.FINE, "@@@@Newsletter Subscription details synched campaigns to iam : Scheduler finished. Id - {0}, Current time - {1}, No of users subscription and unsubscription - {2}", new Object[]{id,new Date(),count});
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.WARNING, "@@@@Newsletter Subscription details synched campaigns to iam: Scheduler exception. Id - {0}, Current time - {1}, Exception - {2}", new Object[]{id,new Date(),ex});
			String subject = "Exception at Newsletter Subscription details synched campaigns to iam "+ "scheduler ("+IAMUtil.getDomain(Util.getIAMURL())+")";
			com.zoho.accounts.internal.util.Util.sendAlarm(subject, ex.getMessage());
			throw ex;
		}
	}
	
	/**
	 * Returns how many user preferences were written across both lists. Per-user write failures
	 * and per-list parse failures are logged and do not stop the run.
	 */
	public static int updateNewsletterSubscriptionFromCampaign() throws ResourceException,IOException{
		long currentTime = System.currentTimeMillis();
		AppResourceProto.App.Configuration config = AppResource.getConfigurationURI("AaaServer", FROM_TIME_NAME).GET();
		// On the first run, with no stored value, the window starts one hour before now.
		String fromTime = (config == null)? (currentTime - 3600000L)+"" :config.getConfigValue();
		int timeout = Integer.parseInt(AccountsConfiguration.getConfiguration("campaigns.timeout", "5000"));
		String apiRespStr = null;
		String url = AccountsConfiguration.CAMPAIGNS_SUBSCRIBERSCHANGES_API.toStringValue();
		// Index 0 is the plain list and index 1 is the double opt-in list; both default to "--"
		// when not configured.
		String[] listkey = new String[2];
		
		listkey[0] = AccountsConfiguration.getConfiguration("campaign.list.key","--");
		listkey[1] = AccountsConfiguration.getConfiguration("campaign.list.key.double.optin","--");
		
		String time_zone = AccountsConfiguration.getConfiguration("campaigns.push.timezone",TimeZone.getDefault().getID());
		
		int count = 0;
		
		
		for(int j = 0;j<listkey.length;j++)
		{
		
		// Every request covers the same window, because fromTime is read once before the loop and
		// later writes to the stored value do not change it.
		String params = "listkey=" + Util.encode(listkey[j]) + 
				"&fromtime="+fromTime+"&totime="+currentTime+"&timezone="+time_zone
				+"&resfmt=JSON&sort=asc";	
		
		
		Map<String,String> headers = null;
		// When the headers can't be built, the request is still sent with null headers.
		try {
			headers = com.zoho.accounts.internal.util.Util.getCampaignsHeaders();
		}
		catch (Exception e) {
			LOGGER.log(Level.INFO,"Exception while getting campaigns headers");
		}
		
		apiRespStr = CSUtil.connectAndGetWithException(url+"?"+params, timeout,headers); 
		LOGGER.log(Level.FINE, "Url : {0}  params : {1}\nResponse : {2}", new Object[]{url, params, apiRespStr});
		if(apiRespStr == null){
			LOGGER.log(Level.FINE, "@@@@@@@@@@@@@@@@ Newsletter subscription and unsubscription sceduler :: response null from campaign  @@@@@@@@@@@@@@@");
		}
		else{
			try{
				JSONObject json = new JSONObject(apiRespStr);
				String result = json.get("status").toString();
				boolean isSuccess =  result.equalsIgnoreCase("success");
				// Only a "success" status (any case) updates preferences and moves the stored
				// from-time forward; otherwise the window is queried again on the next run.
				if(isSuccess)
				{
					JSONArray listOfDetails = new JSONArray(json.get("list_of_details").toString());
					for(int i = 0; i < listOfDetails.length(); i++)
					{
						JSONObject innerJson = listOfDetails.getJSONObject(i);
						String subscriptionStatus = innerJson.getString("subscribers_status");
						String email_id = innerJson.getString("contact_email");
						// Any status other than "subscribed" maps to 0. "subscribed" maps to 1 on
						// list 0 and 3 on list 1; since list 1 is processed second, its value wins
						// for an email present in both lists.
						int value = 0;
						if(subscriptionStatus.equals("subscribed")&& j==0 ){
							value = 1;
						}
						else if(subscriptionStatus.equals("subscribed")&& j==1){
							value =3;
						}
						if(Util.isValid(email_id))
						{
							User user =  Util.USERAPI.getUser(email_id);
							if(user!=null)
							{
								String zaid = user.getZaid();
								String zuid = user.getZUID() +"";
								
								AccountsProto.Account.User.Preference subscription =  Accounts.getPreferenceURI(zaid,zuid).GET();
								
								// The preference is written only when it is missing or differs
								// from the value, so repeated changes with the same value are not
								// counted again.
								if(subscription == null||subscription.getNewsLetterSubscription()!=value)
								{
									try
									{
										Accounts.getPreferenceURI(zaid,zuid).POSTONPUT(AccountsProto.Account.User.Preference.newBuilder().setNewsLetterSubscription(value).build());
										count++;
									}
									catch(Exception ex)
									{
										LOGGER.log(Level.WARNING, "@@@@@@@@@@@@@@@@@@@@@   Error while update newsletter @@@@@@@@@@@@@@@@@@@@@@@",ex);
									}
								}
							}
						}
					}
					// Saves this run's end time as the start of the next window.
					AppResource.getConfigurationURI("AaaServer", FROM_TIME_NAME).POSTONPUT(AppResourceProto.App.Configuration.newBuilder().setConfigName(FROM_TIME_NAME).setConfigValue(String.valueOf(currentTime)).build());
				}
			}
			catch(Exception ex)
			{
				LOGGER.log(Level.WARNING, "@@@@@@@@@@@@@@@@@@ NEWSLETTER SCHEDULER ERROR @@@@@@@@@@@@@@@@@@@@@@", ex);
			}
		}
		}
		return count;
	}
}
