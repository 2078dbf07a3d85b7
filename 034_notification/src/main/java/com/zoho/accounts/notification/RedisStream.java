/*
 * Declares the stream operations this package uses, named after the Redis stream commands. Each
 * can throw any Exception, which the callers here catch and log.
 */
package com.zoho.accounts.notification;

import com.zoho.jedis.v390.StreamEntry;
import com.zoho.jedis.v390.StreamEntryID;
import com.zoho.jedis.v390.StreamPendingEntry;

import java.util.List;
import java.util.Map;

public interface RedisStream {

	/**
	 * streamLen and approxmateLen set the trimming applied when an entry is added.
	 */
	void xadd(String streamName, long streamLen, boolean approxmateLen, Map<String, String> fields) throws Exception;
	List<StreamEntry> xrange(String key, StreamEntryID start, StreamEntryID end, int count) throws Exception;
	/**
	 * Each RedisStreamEntry pairs a stream name with the ID after which to read; count caps the
	 * entries returned and block is the wait passed to the command.
	 */
	List<Map.Entry<String, List<StreamEntry>>> xread(int count, long block, RedisStreamEntry<String, StreamEntryID>... streams) throws Exception;
	List<Map.Entry<String, List<StreamEntry>>> xreadGroup(String group, String consumer, int count, long block, RedisStreamEntry<String, StreamEntryID>... streams) throws Exception;
	void xack(String streamName, String group, StreamEntryID... ids) throws Exception;
	void xgroupCreate(String streamName, String groupName) throws Exception;
	void xgroupDeleteConsumer(String streamName, String groupName,String consumerName) throws Exception;
	void xgroupDestroy(String streamName, String groupName) throws Exception;
	List<StreamEntry> xclaim(String name, String group, String consumerName, long minIdleTime, long newIdleTime, int retries, boolean force, StreamEntryID... ids) throws Exception;
	long xlen(String key) throws Exception;
	List<StreamPendingEntry> xpending(String key,String group,String startName, StreamEntryID start, StreamEntryID end, int count) throws Exception;
	
}
