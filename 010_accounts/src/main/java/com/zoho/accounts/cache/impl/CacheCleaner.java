/*
 * Scheduled job that removes idle keys from the configured caches. cleanCache() reads a
 * comma-separated list of cache names and looks up each cluster. It passes every node of that
 * cluster to the per-node cleanCache. That method opens its own connection and SCANs the default
 * database. It collects keys whose OBJECT IDLETIME is greater than the threshold and deletes them
 * in batches. Each node's failure is logged inside the per-node method, so the loop continues with
 * the next node.
 */
package com.zoho.accounts.cache.impl;

import com.adventnet.iam.IAMProxy;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AppResourceProto;
import com.zoho.jedis.v320.Jedis;
import com.zoho.jedis.v320.ScanResult;
import com.zoho.resource.redis.JedisPoolUtil;
import com.zoho.scheduler.RunnableJob;
import com.zoho.zat.guava.common.net.HostAndPort;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Class CacheCleaner.
 */
public class CacheCleaner implements RunnableJob{

	/** The Constant LOGGER. */
	public static final Logger LOGGER = Logger.getLogger(CacheCleaner.class.getName());

	/**
	 * Clean cache.
	 *
	 * @param cachename the cachename
	 * @param clusternode the clusternode
	 * @param threshold idle time in seconds beyond which keys are deleted
	 * @return the number of keys cleared
	 */
	private static long cleanCache(String cachename, AppResourceProto.CacheCluster.ClusterNode clusternode, long threshold)
	{
		Jedis tmpCli = null;
		// clearedCnt counts the keys sent to DEL, cnt counts SCAN calls, and count counts keys
		// examined.
		long clearedCnt = 0, cnt = 0, count = 0;
		try
		{
			HostAndPort hostPort = HostAndPort.fromString(clusternode.getServerIpPort());
			// Opens a direct, unpooled connection with a 3000 ms timeout; the finally block closes
			// it.
			tmpCli = new Jedis(hostPort.getHost(), hostPort.getPort(),3000);
			tmpCli.select(JedisPoolUtil.getDefaultDatabase());
			ScanResult<String> cursor;
			// A cursor of "0" starts the scan, and SCAN returns "0" again once the whole keyspace
			// has been covered.
			String nextCursor = "0";
			ArrayList<String> keysToDel = new ArrayList<>();
			do
			{
				cursor = tmpCli.scan(nextCursor);
				if(cursor.getResult().size() > 0)
				{
					for(String key : cursor.getResult())
					{
						// Issues one OBJECT IDLETIME call per key. Only idle time strictly greater
						// than the threshold (in seconds) marks a key.
						if(tmpCli.objectIdletime(key)>threshold)
						{
							keysToDel.add(key);
						}

					}
				}
				count+= cursor.getResult().size();
				cnt++;
				// Flushes pending deletes every 1000 SCAN calls, or as soon as 1000 or more keys
				// are pending. This bounds both memory use and the size of each DEL.
				if(cnt % 1000 == 0 || keysToDel.size() >= 1000)
				{
					if(keysToDel.size()>0)
					{
						tmpCli.del(keysToDel.toArray(new String[keysToDel.size()]));
						clearedCnt+=keysToDel.size();
					}
					if (LOGGER.isLoggable(Level.FINE)) 
					{	
						LOGGER.log(Level.FINE,"NAME:: "+cachename+":"+clusternode.getNodeName()+"::PROCESSED:::"+count+":::CLEARED:::"+clearedCnt);
					}	
					keysToDel.clear();
				}
				nextCursor = cursor.getCursor();
			}while(!nextCursor.equals("0"));
			// Leftover keys are added to clearedCnt before the final DEL runs.
			clearedCnt+=keysToDel.size();
			if(keysToDel.size()>0)
			{
				tmpCli.del(keysToDel.toArray(new String[keysToDel.size()]));
			}	

			LOGGER.log(Level.INFO,"NAME:: "+cachename+":"+clusternode.getNodeName()+"::PROCESSED:::"+count+":::CLEARED:::"+clearedCnt);
		}
		catch(Exception e)
		{
			// An exception stops this node's scan. The value returned is clearedCnt as counted up
			// to that point.
			LOGGER.log(Level.WARNING, "exception occured during cleaning "+clusternode.getNodeName(), e);
		}
		finally 
		{
			if(tmpCli!=null)
				tmpCli.close();
		}
		return clearedCnt;

	}


	/**
	 * Cleans every node of each cache listed in the configuration, deleting keys
	 * whose idle time exceeds the configured threshold in seconds.
	 */
	public static void cleanCache()
	{
		try
		{
			String cacheToClean = AccountsConfiguration.getConfiguration("iam.cache.cleaner.list",null);
			// The default threshold is 86400*10 = 864000 seconds, which is ten days.
			long threshold = (Integer) AccountsConfiguration.getConfigurationTyped("iam.cache.cleaner.threshold",(Integer)86400*10);
			long startTime = System.currentTimeMillis();
			// A missing or empty list skips all cleaning, but the job duration is still logged.
			if(cacheToClean!= null && !cacheToClean.isEmpty()) 
			{
				// Names are split on commas without trimming, so any surrounding spaces stay part
				// of the name.
				for(String cachename:cacheToClean.split(","))
				{
					AppResourceProto.CacheCluster c = IAMProxy._getIAMInstance().getServiceAPI().getCacheCluster(cachename, null);
					// A cache name for which getCacheCluster returns null is skipped without a log
					// entry.
					if(null != c)
					{
						for(int i=0; i< c.getClusterNodeCount(); i++)
						{
							long jobStart = System.currentTimeMillis();
							long clearedcount = cleanCache(cachename, c.getClusterNode(i), threshold);
							LOGGER.log(Level.INFO, "Finished cleaning cache for :: " + cachename + ":" + c.getClusterNode(i).getNodeName()
							+ " ::cleared::" + clearedcount + " ::: timetaken ::"
							+ (System.currentTimeMillis() - jobStart));
						}
					}
				}
			}
			LOGGER.log(Level.INFO, "Finished cache cleaner job in " + (System.currentTimeMillis() - startTime)
			+ " millis");
		}
		catch(Exception e)
		{
			// An exception here abandons all caches not yet processed.
			LOGGER.log(Level.WARNING, "exception while cleaning cache",e);
		}
	}


	/* (non-Javadoc)
	 * @see com.zoho.scheduler.RunnableJob#run(long)
	 */
	@Override
	public void run(long jobID) {
		// The job ID is not used.
		cleanCache();
	}
}
