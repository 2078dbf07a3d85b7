/*
 * Declares string lookups of a Redis stream configuration and a pub-sub node.
 */
package com.adventnet.iam;

	public interface CacheAPIAgentCache 
	{
		public String getRedisStreamConfiguration(String zone_url,String group,String stream)throws IAMException;

    	public String  getPubSubNode(String Roleconfigzone) throws IAMException;

	}
