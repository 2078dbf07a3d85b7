/*
 * Periodically purges expired email-domain export requests. It reads the whole per-domain request
 * map from the AUDIT cache. For each entry whose EXPIRE_TIME has passed, it deletes that job's DFS
 * folder (path from ExportEmailDomainSchedularJob.getFolderPath) and the job-id cache key. The
 * surviving entries are then written back as a fresh map.
 */
package com.zoho.accounts.scheduler;

import com.adventnet.iam.internal.Util;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.SchedulerSetUp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class EmailDomainExportDataCleaner extends SchedulerSetUp
{

	private static final Logger LOGGER = Logger.getLogger(EmailDomainExportDataCleaner.class.getName());
	
	@SuppressWarnings("unchecked")
	@Override
	public void execute(long jobId) throws Exception 
	{
		int count = 0;
		LOGGER.log( Level.INFO, "@@@@ Job :: scheduleId - {0}, EmailDomainExportDataCleaner started time {1} ",new Object[]{jobId,System.currentTimeMillis()});
		
		try
		{
			List<String> expiredKeys = null;
			
			// Each value is a JSON string carrying EXPIRE_TIME in epoch milliseconds and JOB_ID;
			// if either is missing, getLong throws and the whole run ends in the catch below with
			// the map not rewritten.
			Map<String,String> result = (Map<String, String>) Util.cacheInternalAPI.getHashMap(MemCacheConstants.AUDIT,MemCacheConstants.getViewEmailsByDomain());
			
			if(result != null && result.size() > 0)
			{
				Set<String> keys = result.keySet();
				
				for(String key: keys)
				{
					String value = result.get(key);
					
					JSONObject jsonObject = new JSONObject(value);
					
					long expiry = jsonObject.getLong("EXPIRE_TIME");
					
					// The clock is read again for each entry, and an EXPIRE_TIME equal to now does
					// not count as expired.
					if(expiry < System.currentTimeMillis())
					{
						if(expiredKeys == null)
						{
							expiredKeys = new ArrayList<String>();
						}
						// The key is queued for removal before the folder delete is tried, so the
						// entry leaves the map even when that delete fails; only the job-key
						// cleanup and the count depend on success.
						expiredKeys.add(key);
						
						String folderPath = ExportEmailDomainSchedularJob.getFolderPath(String.valueOf(jsonObject.getLong("JOB_ID")));
						
						boolean isDeleted = AccountsSetup.getInstance().deleteDFolderPermanently(folderPath);
						
						if(isDeleted)
						{
							Util.cacheInternalAPI.deleteCache(MemCacheConstants.AUDIT,MemCacheConstants.getViewEmailDomainsJobKey(jsonObject.getLong("JOB_ID")));
							
							count++;
						}
						else
						{
							LOGGER.log( Level.INFO, "DFS Folder Deletion failed for the path {0}", folderPath);
						}
					}
				}
				
				if(expiredKeys != null && expiredKeys.size() > 0)
				{
					for(String expiredKey: expiredKeys)
					{
						result.remove(expiredKey);
					}
					
					// The cached map is replaced rather than edited: the old entry is dropped and
					// the remaining entries are put back, and when none remain no map is stored.
					Util.cacheInternalAPI.deleteCache(MemCacheConstants.AUDIT,MemCacheConstants.getViewEmailsByDomain());
					
					if(result.size() > 0)
					{
						Util.cacheInternalAPI.putHashMap(MemCacheConstants.AUDIT,MemCacheConstants.getViewEmailsByDomain(),(HashMap<String, String>)result);
					}
				}
				
			}
			
			LOGGER.log( Level.INFO, "@@@@ Job :: scheduleId - {0}, EmailDomainDataCleaner ended time {1}, Total Folders Deleted - {2}",new Object[]{jobId,System.currentTimeMillis(),count});


		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Expection occured while DomainDataCleanup in DFS", e);
		}
	}
}
