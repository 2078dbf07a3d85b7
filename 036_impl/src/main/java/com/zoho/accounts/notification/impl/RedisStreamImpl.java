/*
 * Gives the notification code Redis stream operations over a pooled client: adding entries, range
 * and blocking reads, consumer-group reads, acknowledgement, claiming, pending inspection and
 * group management. The constructor builds one JedisPool from the given properties. Every
 * operation borrows a connection through getResource, runs one stream command and passes the
 * connection to safeClose in a finally block. Exceptions from the command are rethrown unchanged.
 * The host, port and properties are kept only so that a failed borrow can be logged.
 */
package com.zoho.accounts.notification.impl;

import com.zoho.accounts.notification.IAMStreamUtil;
import com.zoho.accounts.notification.IAMStreamUtil.PoolProperties;
import com.zoho.accounts.notification.RedisStream;
import com.zoho.accounts.notification.RedisStreamEntry;
import com.zoho.jedis.v390.Jedis;
import com.zoho.jedis.v390.JedisPool;
import com.zoho.jedis.v390.JedisPoolConfig;
import com.zoho.jedis.v390.StreamEntry;
import com.zoho.jedis.v390.StreamEntryID;
import com.zoho.jedis.v390.StreamPendingEntry;
import com.zoho.jedis.v390.params.XAddParams;
import com.zoho.jedis.v390.params.XClaimParams;
import com.zoho.jedis.v390.params.XReadGroupParams;
import com.zoho.jedis.v390.params.XReadParams;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RedisStreamImpl implements RedisStream{

    private static final Logger LOGGER = Logger.getLogger(RedisStreamImpl.class.getName());
    
    private JedisPool pool = null;
    private String host = null;
    private int port = 6379;
    private Properties props = new Properties();
    
    /**
     * Each pool setting is read with Integer.parseInt. A missing or non-numeric max-active,
     * max-wait, min-idle, max-idle, database, timeout or read-timeout value throws
     * NumberFormatException, and then no pool is built. A null service name falls back to
     * AaaServer, which is passed to the pool and used in the database warning.
     */
    public RedisStreamImpl(String serviceName,String host,int port,Properties props) {
    	
    	if (serviceName == null) {
			serviceName = "AaaServer";
		}
    	this.host = host;
    	this.port = port;
    	this.props = props;
    	JedisPoolConfig config = new JedisPoolConfig();
    	config.setMaxTotal(Integer.parseInt(props.getProperty(PoolProperties.MAX_ACTIVE.getPropName())));
    	config.setMaxWait(Duration.ofMillis(Integer.parseInt(props.getProperty(PoolProperties.MAX_WAIT_MILLIS.getPropName()))));
    	config.setMinIdle(Integer.parseInt(props.getProperty(PoolProperties.MIN_IDLE.getPropName())));
    	config.setMaxIdle(Integer.parseInt(props.getProperty(PoolProperties.MAX_IDLE.getPropName())));
    	int db = Integer.parseInt(props.getProperty(PoolProperties.DB.getPropName()));
    	// Database indexes outside 0 to 15 fall back to the default of 1. Only values above 15 are
    	// logged, so 20 logs SEVERE and uses 1, while -1 silently uses 1.
    	if(db < 0 || db > 15){
            if(db > 15){
                LOGGER.log(Level.SEVERE,"Invalid Database for {0}",serviceName);
            }
            db = getDefaultDatabase();
        }
    	String userName = null;
		String password = null;
		// Credentials are optional. Without the key, the user name and password stay null. With
		// it, the value is split on the :@: marker, the first two parts become the user name and
		// password, and only the user name is logged.
		if (props.containsKey(PoolProperties.AUTH_CRED.getPropName())) {
			String[] authCred = PoolProperties.AUTH_CRED.compareSplit(props.getProperty(PoolProperties.AUTH_CRED.getPropName()),
					":@:");
	        userName = authCred[0];
	        password = authCred[1];
	        LOGGER.log(Level.INFO,"Redis auth user_name {0}",userName);
        }
    	pool = new JedisPool(config, host,port, Integer.parseInt(props.getProperty(PoolProperties.TIMEOUT.getPropName())),Integer.parseInt(props.getProperty(PoolProperties.READ_TIMEOUT.getPropName())), userName, password, db, serviceName, false, null, null, null);
    }
    private int getDefaultDatabase() {
        return 1;
    }
    /**
     * Borrows a connection from the pool. A failure is logged with the active and idle counts and
     * returns null instead of throwing. The log uses a clone of the properties with the credential
     * key removed, so the shared props object is not altered.
     */
    private Jedis getResource() throws Exception{
        Jedis tmp = null;
        try{
            tmp = pool.getResource();
        }catch (Exception e) {
            // Credentials are kept out of the log
            Properties loggedProps = (Properties) props.clone();
            loggedProps.remove(PoolProperties.AUTH_CRED.getPropName());
            LOGGER.log(Level.WARNING, "Exception during get resource in streams cluster ::: ip :{0}  port{1}  props {2}  Active Clients : {3}  Idle Clients : {4} ",
                    new Object[]{host, port,loggedProps,pool.getNumActive(),pool.getNumIdle()});
        }
        return tmp;
    }
    /**
     * Tolerates null so the finally blocks below can run even when no connection was assigned.
     */
    private void safeClose(Jedis cli){
        if(cli != null){
            cli.close();
        }
    }

	@Override
	public void xadd(String streamName, long maxLength, boolean isApprox, Map<String, String> message) throws Exception{
		Jedis cli = null;
            try {
            	cli = getResource();
                XAddParams addparams = new XAddParams();
                // With approximate trimming, Redis may trim lazily, so the stream can hold
                // somewhat more than maxLength entries; without it, trimming to maxLength is exact
                // on each add.
                addparams.maxLen(maxLength);
                if(isApprox) {
                    addparams.approximateTrimming();
                }
                cli.xadd(streamName, message, addparams);
            }catch (Exception e) {
                throw e;
            }finally {
            	safeClose(cli);
            }		
	}

	/**
	 * Returns at most count entries between start and end, both inclusive, following Redis XRANGE.
	 */
	@Override
	public List<StreamEntry> xrange(String streamName, StreamEntryID start, StreamEntryID end, int count) throws Exception {
		Jedis cli = null;
        try {
        	cli = getResource();
            List<StreamEntry> result = cli.xrange(streamName, start, end, count);
            return result;
        }catch (Exception e) {
            throw e;
        }finally {
        	safeClose(cli);
        }
	}

	@Override
	public List<Map.Entry<String, List<StreamEntry>>> xread(int count, long block, RedisStreamEntry<String, StreamEntryID>... entries) throws Exception{
		Jedis cli = null;
		// Built outside the try, so a failure here propagates before any connection is borrowed.
		Map<String, StreamEntryID> entry = toMap(entries);
        try {
        	cli = getResource();
        	XReadParams readParams = new XReadParams();
    		//Max Items in every stream
    		readParams.count(count);
    		//If Nothing pending wait for next items (ms)
    		if(block > 0) {
    			// Only a positive block is set; with 0 or less, the read returns at once with
    			// whatever is available.
    			readParams.block((int) block);
    		}
            List<Map.Entry<String,List<StreamEntry>>> result = cli.xread(readParams,entry);
            return result;
        }catch (Exception e) {
            throw e;
        }finally {
            safeClose(cli);
        }
	}

	@Override
	public List<Map.Entry<String,List<StreamEntry>>> xreadGroup(String groupName, String consumerName,int count,long waitMillis,RedisStreamEntry<String, StreamEntryID>... streams) throws Exception {
		Jedis cli = null;
		Map<String, StreamEntryID> entries = toMap(streams);
		try {
			cli = getResource();
			XReadGroupParams groupReadParams = new XReadGroupParams();
			// Max Items in every stream
			groupReadParams.count(count);
			// Blocking is used only when the wait is positive and fits in an int. For example,
			// 5000 blocks up to 5000 ms, while 0, a negative value or 3000000000 logs at FINE and
			// reads without waiting.
			if (waitMillis > 0 && waitMillis <= Integer.MAX_VALUE) {
				int block = (int) waitMillis;
				groupReadParams.block(block);
			} else {
				LOGGER.log(Level.FINE, "Wait time should be non-negative Integer");
			}
			List<Map.Entry<String,List<StreamEntry>>> result = cli.xreadGroup(groupName, consumerName, groupReadParams, entries);
			return result;
		} catch (Exception e) {
			throw e;
		} finally {
			safeClose(cli);
		}
	}
	
	@Override
	public void xack(String groupName, String streamName, StreamEntryID... ids) throws Exception {
		Jedis cli = null;
        try {
        	cli = getResource();
			// Jedis takes the stream before the group, the reverse of this method's parameters.
			cli.xack(streamName, groupName, ids);
        }catch (Exception e) {
            throw e;
        }finally {
        	safeClose(cli);
        }
	}

	@Override
	public void xgroupCreate(String groupName, String streamName) throws Exception {
		Jedis cli = null;
        try {
        	cli = getResource();
			// LAST_ENTRY makes the group see only entries added after it is created. The true flag
			// asks Redis to create the stream if it does not exist yet. Creating a group that
			// already exists makes Redis report an error, which is rethrown.
			cli.xgroupCreate(streamName, groupName, StreamEntryID.LAST_ENTRY, true);
        }catch (Exception e) {
            throw e;
        }finally {
        	safeClose(cli);
        }
	}

	@Override
	public void xgroupDeleteConsumer(String groupName, String streamName, String consumerName) throws Exception {
		Jedis cli = null;
        try {
        	cli = getResource();
        	// The stream and group are again passed in the reverse of this method's parameter
        	// order.
        	cli.xgroupDelConsumer(streamName, groupName, consumerName);
        }catch (Exception e) {
            throw e;
        }finally {
        	safeClose(cli);
        }
	}

	@Override
	public void xgroupDestroy(String streamName, String groupName) throws Exception {
		Jedis cli = null;
        try {
        	cli = getResource();
        	cli.xgroupDestroy(streamName, groupName);
        }catch (Exception e) {
            throw e;
        }finally {
        	safeClose(cli);
        }
	}

	@Override
	public List<StreamEntry> xclaim(String streamName, String groupName, String consumerName,
			long minIdleTime, long newIdleTime, int retries, boolean force, StreamEntryID... ids)
			throws Exception {
		Jedis cli = null;
        try {
        	cli = getResource();
        	XClaimParams claimParams = new XClaimParams();
        	// Only entries idle for at least minIdleTime are moved to consumerName. Claimed
        	// entries get newIdleTime as their idle time and retries as their delivery count, and
        	// force claims IDs even when they are not pending for the group.
        	claimParams.idle(newIdleTime);
        	claimParams.retryCount(retries);
        	if(force) {
        		claimParams.force();
        	}
        	return cli.xclaim(streamName, groupName, consumerName, minIdleTime, claimParams, ids);
        }catch (Exception e) {
            throw e;
        }finally {
        	safeClose(cli);
        }
	}

	@Override
	public long xlen(String streamName) throws Exception {
		Jedis cli = null;
        try {
            cli = getResource();
            return cli.xlen(streamName);
        }catch (Exception e) {
            throw e;
        }finally {
            safeClose(cli);
        }
	}

	@Override
	public List<StreamPendingEntry> xpending(String streamName, String groupName, String consumerName, 
			StreamEntryID start, StreamEntryID end, int count) throws Exception {
		Jedis cli = null;
        try {
            cli = getResource();
            // The consumer name moves to the last argument, where it limits the result to that
            // consumer's pending entries between start and end.
            return cli.xpending(streamName, groupName, start, end, count, consumerName);
        }catch (Exception e) {
            throw e;
        }finally {
            safeClose(cli);
        }
	}


	/**
	 * A later entry with the same stream name replaces an earlier one, so each stream is read from
	 * a single ID. An empty array yields an empty map, and the HashMap does not keep the argument
	 * order.
	 */
	private static Map<String, StreamEntryID> toMap(RedisStreamEntry<String, StreamEntryID>[] entries) {
		Map<String, StreamEntryID> map = new HashMap<>();
		for (RedisStreamEntry<String, StreamEntryID> entry : entries) {
			map.put(entry.getKey(), entry.getValue());
		}
		return map;
	}
}
