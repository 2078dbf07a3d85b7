/*
 * Implements the stream operations over a pool of Redis connections. The constructor builds that
 * pool from integer pool properties and chooses the database index. Each operation borrows a
 * connection, issues one stream command, and releases the connection in finally, even when the
 * command throws. Exceptions from the command are rethrown to the caller.
 */
package com.zoho.accounts.notification.impl;

import com.zoho.accounts.notification.IAMStreamUtil;
import com.zoho.accounts.notification.RedisStream;
import com.zoho.accounts.notification.RedisStreamEntry;
import com.zoho.jedis.v320.Jedis;
import com.zoho.jedis.v320.JedisPool;
import com.zoho.jedis.v320.JedisPoolConfig;
import com.zoho.jedis.v320.StreamEntry;
import com.zoho.jedis.v320.StreamEntryID;
import com.zoho.jedis.v320.StreamPendingEntry;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RedisStreamImpl implements RedisStream {

	private static final Logger LOGGER = Logger.getLogger(RedisStreamImpl.class.getName());
	
	private JedisPool pool = null;
	private String host = null;
	private int port = 6379;
	private Properties props = new Properties();
	
	/**
	 * Every pool property read here must be present and a decimal integer. Otherwise
	 * Integer.parseInt throws NumberFormatException and no pool is built. A null serviceName
	 * becomes AaaServer and is passed to the pool as the client name.
	 */
	public RedisStreamImpl(String serviceName,String host,int port,Properties props) {
		if(serviceName == null) {
			serviceName = "AaaServer";
		}
		
		this.host = host;
		this.port = port;
		this.props = props;
		
		JedisPoolConfig config = new JedisPoolConfig();
		config.setMaxTotal(Integer.parseInt(props.getProperty(IAMStreamUtil.PoolProperties.MAX_ACTIVE.getPropName())));
		config.setMaxWaitMillis(Integer.parseInt(props.getProperty(IAMStreamUtil.PoolProperties.MAX_WAIT_MILLIS.getPropName())));
		config.setMinIdle(Integer.parseInt(props.getProperty(IAMStreamUtil.PoolProperties.MIN_IDLE.getPropName())));
		
		int db = Integer.parseInt(props.getProperty(IAMStreamUtil.PoolProperties.DB.getPropName()));
		// An out-of-range database index falls back to the default one
		if(db < 0 || db > 15) {
			// Only indexes above 15 are logged; a negative one is replaced without a log. For
			// example, 20 logs and becomes 1, -1 becomes 1, and 15 is kept.
			if(db > 15) {
				LOGGER.log(Level.SEVERE, "Invalid Database for {0}", serviceName);
			}
			db = getDefaultDatabase();
		}
		
		// The arguments are the connect and read timeouts, a null password, the chosen database
		// and the client name. SSL is off, and the socket factory, SSL parameters and hostname
		// verifier are null.
		pool = new JedisPool(
				config, host, port,
				Integer.parseInt(props.getProperty(IAMStreamUtil.PoolProperties.TIMEOUT.getPropName())),
				Integer.parseInt(props.getProperty(IAMStreamUtil.PoolProperties.READ_TIMEOUT.getPropName())),
				null, db, serviceName, false, null, null, null
			);
	}
	
	private int getDefaultDatabase() {
		return 1;
	}

	/**
	 * When borrowing fails, the host, port, properties and the pool's active and idle counts are
	 * logged at WARNING, and null is returned instead of throwing.
	 */
	private Jedis getResource() throws Exception {
		Jedis tmp = null;
		try {
			tmp =pool.getResource();
		} catch(Exception e) {
			LOGGER.log(Level.WARNING, 
					"Exception during get resource in streams cluster "
							+ "::: ip :{0}  port{1}  props {2}  Active Clients : {3}  Idle Clients : {4} ",
							new Object[] {host,port,props, pool.getNumActive(),pool.getNumIdle()});
		}
		return tmp;
	}
	
	/**
	 * Calling close on a client borrowed from a JedisPool returns it to the pool rather than
	 * discarding the connection.
	 */
	private void safeClose(Jedis cli) {
		if(cli != null) {
			cli.close();
		}
	}
	
	@Override
	public void xadd(String streamName, long maxLength, boolean isApprox, Map<String, String> message) throws Exception {
		Jedis cli = null;
		try {
			cli = getResource();
			// NEW_ENTRY lets the server assign the entry id. maxLength caps the stream's length,
			// and isApprox lets that trimming be approximate.
			cli.xadd(streamName, StreamEntryID.NEW_ENTRY, message, maxLength, isApprox);
		} catch(Exception e) {
			throw e;
		} finally {
			safeClose(cli);
		}
	}

	@Override
	public List<StreamEntry> xrange(String streamName, StreamEntryID start, StreamEntryID end, int count) throws Exception {
		Jedis cli = null;
		try {
			cli = getResource();
			List<StreamEntry> result = cli.xrange(streamName, start, end, count);
			return result;
		} catch(Exception e) {
			throw e;
		} finally {
			safeClose(cli);
		}
	}

	@Override
	public List<Map.Entry<String, List<StreamEntry>>> xread(int count, long wait, RedisStreamEntry<String, StreamEntryID>... entries) throws Exception {
		Jedis cli = null;
		try {
			cli = getResource();
			List<Map.Entry<String, List<StreamEntry>>> result = cli.xread(count, wait, entries);
			return result;
		} catch(Exception e) {
			throw e;
		} finally {
			safeClose(cli);
		}
	}

	@Override
	public List<Map.Entry<String, List<StreamEntry>>> xreadGroup(String groupName, String consumerName, int count, long waitMillis, RedisStreamEntry<String, StreamEntryID>... entries) throws Exception {
		Jedis cli = null;
		try {
			cli = getResource();
			// The false argument leaves NOACK off, so delivered entries stay pending for the group
			// until xack is called.
			List<Map.Entry<String, List<StreamEntry>>> result = cli.xreadGroup(groupName, consumerName, count, waitMillis, false, entries);
			return result;
		} catch(Exception e) {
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
			// Jedis takes the stream before the group, the reverse of this method's parameter
			// order; the group methods below swap them the same way.
			cli.xack(streamName, groupName, ids);
		} catch (Exception e) {
			throw e;
		} finally {
			safeClose(cli);
		}

	}

	@Override
	public void xgroupCreate(String groupName, String streamName) throws Exception {
		Jedis cli = null;
		try {
			cli = getResource();
			// LAST_ENTRY makes the group read only entries added after it is created. true creates
			// the stream if it does not exist yet.
			cli.xgroupCreate(streamName, groupName, StreamEntryID.LAST_ENTRY, true);
		} catch (Exception e) {
			throw e;
		} finally {
			safeClose(cli);
		}

	}

	@Override
	public void xgroupDeleteConsumer(String groupName, String streamName,String consumerName) throws Exception {
		Jedis cli = null;
		try {
			cli = getResource();
			cli.xgroupDelConsumer(streamName, groupName, consumerName);
		} catch (Exception e) {
			throw e;
		} finally {
			safeClose(cli);
		}

	}

	@Override
	public void xgroupDestroy(String groupName, String streamName) throws Exception {
		Jedis cli = null;
		try {
			cli = getResource();
			cli.xgroupDestroy(streamName, groupName);
		} catch (Exception e) {
			throw e;
		} finally {
			safeClose(cli);
		}

	}
	
	@Override
	public List<StreamEntry> xclaim(String stream, String group, String consumer, long minIdleTime,
									long newIdleTime, int retries, boolean force, StreamEntryID... ids) throws Exception {
		Jedis cli = null;
		try {
			cli = getResource();
			// Pending entries idle for at least minIdleTime ms are reassigned to consumer. force
			// also claims listed ids that are not yet pending.
			return cli.xclaim(stream, group, consumer, minIdleTime, newIdleTime, retries, force, ids);
		} catch (Exception e) {
			throw e;
		} finally {
			safeClose(cli);
		}
	}

	@Override
	public long xlen(String streamName) throws Exception {
		Jedis cli = null;
		try {
			cli = getResource();
			return cli.xlen(streamName);
		} catch (Exception e) {
			throw e;
		} finally {
			safeClose(cli);
		}
	}

	@Override
	public List<StreamPendingEntry>xpending(String streamName, String groupName, String consumerName,
											StreamEntryID start, StreamEntryID end, int count)throws Exception {
		Jedis cli = null;
		try {
			cli = getResource();
			// Jedis takes consumerName last. start, end and count bound the pending entries
			// returned for that consumer.
			return cli.xpending(streamName, groupName, start, end, count, consumerName);
		} catch (Exception e) {
			throw e;
		} finally {
			safeClose(cli);
		}
	}
}
