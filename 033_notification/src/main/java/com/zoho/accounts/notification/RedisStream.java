/*
 * Declares the Redis stream commands that the consumers and IAMStreamUtil run against one node:
 * adding entries, reading by range or from positions, group reads with acknowledgement, group and
 * consumer management, claiming, length and pending queries. Each method may throw any exception,
 * which callers catch and log.
 */
package com.zoho.accounts.notification;

import com.zoho.jedis.v390.StreamEntry;
import com.zoho.jedis.v390.StreamEntryID;
import com.zoho.jedis.v390.StreamPendingEntry;

import java.util.List;
import java.util.Map;

public interface RedisStream {
	public void xadd(String streamName, long maxLen, boolean approximate, Map<String,String> fields) throws Exception;

	public List<StreamEntry> xrange (String streamName, StreamEntryID start, StreamEntryID end, int count) throws Exception;
	
	/**
	 * Each RedisStreamEntry pairs a stream name with the ID after which to read. The consumer loop
	 * passes -1 as blockMillis.
	 */
	public List<Map.Entry<String, List<StreamEntry>>> xread(final int count, final long blockMillis, RedisStreamEntry<String, StreamEntryID>...entries) throws Exception;
	
	public List<Map.Entry<String, List<StreamEntry>>> xreadGroup(final String groupName, final String consumerName, final int count, final long blockMillis, RedisStreamEntry<String, StreamEntryID>... entries) throws Exception;

    public void xack(final String groupName, final String streamName, final StreamEntryID... ids) throws Exception;
	
	public void xgroupCreate(final String groupName, final String streamName) throws Exception;

	public void xgroupDeleteConsumer(final String groupName, final String streamName, final String consumerName) throws Exception;
	/**
	 * Takes the stream before the group, the reverse of xgroupCreate and xgroupDeleteConsumer.
	 */
	public void xgroupDestroy(final String streamName, final String groupName) throws Exception;
	public List<StreamEntry> xclaim (final String streamName, final String groupName, final String newOwner, final long minIdleTime, final long newIdleTime, final int retryCount, final boolean force, final StreamEntryID... ids) throws Exception; 
	
	public long xlen(final String streamName) throws Exception;

    public List<StreamPendingEntry> xpending(String streamName, String groupName, String consumerName, StreamEntryID start, StreamEntryID end, int count) throws Exception;
}
