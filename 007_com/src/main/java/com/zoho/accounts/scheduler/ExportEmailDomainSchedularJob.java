/*
 * Runs one email-domain export job and notifies the requester. The job id leads through the AUDIT
 * cache to a domain name, and that name to a JSON request in the shared per-domain map. Matching
 * users are fetched in pages of 1000, and each page is written as a JSON file under the job's DFS
 * folder; EmailDomainExportDataCleaner deletes that folder once the request's EXPIRE_TIME passes.
 * Finally the request entry is rewritten without IS_RUNNING and a completion mail goes to the
 * requester.
 */
package com.zoho.accounts.scheduler;

import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.DeploymentSpecificConfiguration;
import com.zoho.accounts.internal.SchedulerSetUp;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExportEmailDomainSchedularJob extends SchedulerSetUp
{

	private static final Logger LOGGER = Logger.getLogger(ExportEmailDomainSchedularJob.class.getName());

	@Override
	public void execute(long jobId) throws Exception
	{
		LOGGER.log( Level.INFO,"@@@@ Job :: EmailDomain Schedular Job started time :: scheduleId - {0},  - {1}", new Object[]{jobId,System.currentTimeMillis()});
		
		// Both lookups must succeed: the job key yields the domain name, and that name is the key
		// into the per-domain request map.
		String domainName = (String)(Util.cacheInternalAPI.getCache(MemCacheConstants.AUDIT,MemCacheConstants.getViewEmailDomainsJobKey(jobId)));

		String data= null;
		
		if(domainName != null)
		{
			data = (String)Util.cacheInternalAPI.getStringFromMap(MemCacheConstants.AUDIT,MemCacheConstants.getViewEmailsByDomain(),domainName);
		}

		if(domainName == null || data == null)
		{
			LOGGER.log( Level.SEVERE ,"UserEmails request data is empty for jobid {0}, value - {1}", new Object[]{jobId, domainName});

			// The alarm is sent only when an alert setting is configured, and a failure to send it
			// is logged without failing the job.
			if(Util.isValid(AccountsConfiguration.ALERT_PICKER.getValue()))
			{
				try
				{
					com.zoho.accounts.internal.util.Util.sendAlarm("EmailDomain Schedular Job Failed for the JobId "+jobId, "View UserEmail Domain aborted; request data is empty.");
				} 
				catch (Exception e)
				{
					LOGGER.log(Level.WARNING, "Exception on while sending ALert Mail: ", e);
				}
			}
		}

		else 
		{
			try
			{
				JSONArray response = null;

				JSONObject reqJson = new JSONObject(data);

				String excludedZoids = reqJson.getString("EXCLUDED_ORG_IDS");

				String domain = reqJson.getString("DOMAIN_NAME");

				String currentUserZuid = reqJson.getString("CURRENT_USER_ZUID");

				boolean isSubDomainNeeded = reqJson.getBoolean("IS_SUBDOMAIN_NEEDED");

				// The fourth search argument advances by 1000 per page while the fifth stays 1000,
				// and each file is named from both; for example, 2500 users give files 0_1000,
				// 1000_1000 and 2000_1000, the last holding 500.
				int start = 0;

				int end =   1000;

				long total = 0;

				long startTime = System.currentTimeMillis();

				do 
				{
					response = CSPersistenceAPIImpl.searchUsersByDomain(excludedZoids, domain, isSubDomainNeeded, start, end);

					total = total + response.length();

					String filePath = getFilePath(String.valueOf(jobId), start+"_"+end);

					boolean isAdded = AccountsSetup.getInstance().addDFile(filePath, response.toString().getBytes());

					if(!isAdded)
					{
						// A failed write stops paging, but the request is still rewritten and the
						// mail still sent, reporting only the users fetched so far.
						LOGGER.log( Level.SEVERE ,"UserEmails Data Addition failed for jobid {0}", jobId);
						break;
					}

					// Paging stops at the first page shorter than 1000, so when the total is an
					// exact multiple of 1000, one more empty page is fetched and stored.
					start += 1000;

				}
				while(response.length() == 1000);

				// The entry is written back under DOMAIN_NAME with its other fields, such as
				// EXPIRE_TIME and JOB_ID, kept for the cleaner.
				reqJson.remove("IS_RUNNING");

				Util.cacheInternalAPI.putStringInMap(MemCacheConstants.AUDIT,MemCacheConstants.getViewEmailsByDomain(),domain,reqJson.toString());

				long timeTaken = System.currentTimeMillis() - startTime;

				User user = Util.USERAPI.getUserFromZUID(currentUserZuid);

				//send email Job Completed mail to requested user
				sendMailNotification(user, domain, total, timeTaken, jobId);

				LOGGER.log( Level.INFO,"@@@@ Job :: EmailDomain Schedular Job finished time :: scheduleId - {0},  - {1}", new Object[]{jobId,System.currentTimeMillis()});

			} 
			catch (Exception e) 
			{
				LOGGER.log(Level.SEVERE, "Exception while fetch userEmails", e);
			}
		} 
	}     
	
    /**
     * The trailing slash lets getFilePath append a name directly; for job 42 and page 0_1000 the
     * file is AaaServer/viewEmailDomain/42/0_1000.json.
     */
    public static String getFolderPath(String jobId)
    {
        return new StringBuilder("AaaServer").append("/").append("viewEmailDomain").append("/").append(jobId).append("/").toString();
    }

    public static String getFilePath(String jobId, String fileName)
    {
        return getFolderPath(jobId)+fileName+".json";
    }
	
	/**
	 * Builds the mail data from the requester and job figures; TIME_TAKEN is whole seconds by
	 * integer division, so 4500 ms is sent as 4.
	 */
	public static void sendMailNotification(User user, String domainName, long count, long time, long jobId)
	{
		try 
		{
			JSONObject dataJson = new JSONObject();
			dataJson.put(MailUtil.MailConstants.FIRST_NAME.toString(), user.getFirstName(true));
			dataJson.put(MailUtil.MailConstants.EMAIL_ID.toString(), user.getContactEmail());
			dataJson.put("DOMAIN_NAME", domainName);
			dataJson.put("DOMAINS_COUNT", count);
			dataJson.put("TIME_TAKEN", time/1000);
			dataJson.put("JOB_ID", jobId);
			
			String deployment = DeploymentSpecificConfiguration.getDeployment();
			dataJson.put("DC_NAME", deployment);
			
			String toEmailId = user.getContactEmail();
			
			// Only the local part of the contact email is kept, and the host is chosen by
			// environment; a contact email without '@' gives index -1, substring throws, and the
			// mail is skipped with a warning.
			int index = toEmailId.indexOf("@");
			String userName = toEmailId.substring(0, index);
			
			if(Util.isLocal() || !Util.isProduction())
			{
				toEmailId = userName+"@mail-test.example";
			}
			else
			{
				toEmailId = userName+"@mail-corp.example";
			}
			
			SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.EMAIL_JOB_COMPLETION_NOTIFICATION, toEmailId, dataJson);
			sendMail.setLanguage(user.getLanguage());
			sendMail.send();
			
			LOGGER.log( Level.INFO ,"Email notification sent to {0}", toEmailId);
		} 
		catch (Exception e) 
		{
			LOGGER.log( Level.WARNING ,"Exception occured while sending mail notification", e);
		}
	}
}
