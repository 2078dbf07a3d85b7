/*
 * Implements RedisStream over a Jedis connection pool built from a Properties object. The
 * constructor reads the pool size, wait, idle, timeout, database and optional credential settings.
 * Each stream method borrows one connection through getResource, runs a single stream command on
 * it, and hands it back through safeClose in a finally block. The host, port and properties fields
 * are read only when logging a failed borrow.
 */
package com.zoho.accounts.notification.impl;

import com.zoho.accounts.notification.IAMStreamUtil;
import com.zoho.accounts.notification.RedisStream;
import com.zoho.accounts.notification.RedisStreamEntry;
import com.zoho.jedis.v390.Jedis;
import com.zoho.jedis.v390.JedisPool;
import com.zoho.jedis.v390.JedisPoolConfig;
import com.zoho.jedis.v390.StreamEntry;
import com.zoho.jedis.v390.StreamEntryID;
import com.zoho.jedis.v390.StreamPendingEntry;

import java.time.Duration;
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

    public RedisStreamImpl(String serviceName, String host, int port, Properties props) {
        // A null service name falls back to this default, which appears in the invalid-database
        // log and is passed to the pool as the client name.
        if (serviceName == null) {
            serviceName = "AaaServer";
        }
        this.host = host;
        this.port = port;
        this.props = props;
        //Jedis pooling configuration
        JedisPoolConfig config = new JedisPoolConfig();
        // Each of these pool properties, and TIMEOUT and READ_TIMEOUT below, must be present and
        // numeric, because Integer.parseInt throws NumberFormatException on null or non-digit
        // input.
        config.setMaxTotal(Integer.parseInt(props.getProperty(IAMStreamUtil.PoolProperties.MAX_ACTIVE.getPropName())));
        config.setMaxWait(Duration.ofMillis(Integer.parseInt(props.getProperty(IAMStreamUtil.PoolProperties.MAX_WAIT_MILLIS.getPropName()))));
        config.setMinIdle(Integer.parseInt(props.getProperty(IAMStreamUtil.PoolProperties.MIN_IDLE.getPropName())));

        //Out-of-range database index falls back to the default database
        int db = Integer.parseInt(props.getProperty(IAMStreamUtil.PoolProperties.DB.getPropName()));
        // Only indexes 0 to 15 are kept: 20 is logged and becomes 1, while -1 becomes 1 with no
        // log line.
        if (db < 0 || db > 15) {
            if (db > 15) {
                LOGGER.log(Level.SEVERE, "Invalid Database for {0}", serviceName);
            }
            db = getDefaultDatabase();
        }

        //Optional auth credentials, stored as user and password joined by ":@:"
        String userName = null;
        String password = null;
        if(props.containsKey(IAMStreamUtil.PoolProperties.AUTH_CRED.getPropName())) {
            // The split result must have at least two parts; only the user name is logged here,
            // never the password.
            String[] authCred = IAMStreamUtil.PoolProperties.AUTH_CRED.compareSplit(props.getProperty(IAMStreamUtil.PoolProperties.AUTH_CRED.getPropName()), ":@:");
            userName = authCred[0];
            password = authCred[1];
            LOGGER.log(Level.INFO, "Redis auth user_name {0}", userName);
        }
            
        // The arguments after the credentials are the database index, the client name, SSL turned
        // off, and no SSL socket factory, parameters or hostname verifier.
        this.pool = new JedisPool(
            config, host, port,
            Integer.parseInt(props.getProperty(IAMStreamUtil.PoolProperties.TIMEOUT.getPropName())),
            Integer.parseInt(props.getProperty(IAMStreamUtil.PoolProperties.READ_TIMEOUT.getPropName())),
            userName, password, 
            db, serviceName,false,null,null,null
        );
    }

    
    /**
     * Default database used when the configured one is out of range.
     * @return the default database index
     */
    
    private int getDefaultDatabase() {
        return 1;
    }
    
    /**
     * Returns null instead of throwing when the pool cannot supply a connection, after logging the
     * active and idle counts; safeClose accepts that null.
     */
    private Jedis getResource() throws Exception {
        Jedis tmp = null;
        try {
            tmp = this.pool.getResource();
        } catch (Exception e) {
            //Credentials are left out of the logged properties
            Properties loggedProps = (Properties) this.props.clone();
            loggedProps.remove(IAMStreamUtil.PoolProperties.AUTH_CRED.getPropName());
            LOGGER.log(Level.WARNING,
                    "Exception during get resource in streams cluster ::: ip :{0}  port{1}  props {2}  Active Clients : {3}  Idle Clients : {4} ",
                    new Object[]{this.host, this.port, loggedProps, this.pool.getNumActive(), this.pool.getNumIdle()});
        }
        return tmp;
    }

    /**
     * Closing a pooled Jedis returns it to the pool rather than dropping the connection.
     */
    private void safeClose(Jedis cli) {
        if (cli != null) {
            cli.close();
        }
    }
    @Override
    public void xadd(String streamName, long maxLength, boolean isApprox, Map<String,String> map) throws Exception {
        Jedis cli = null;
        try{
            cli = this.getResource();
            // NEW_ENTRY lets Redis assign the entry ID, and maxLength caps the stream length,
            // trimmed approximately when isApprox is true. The finally block returns the
            // connection even when the command throws.
            cli.xadd(streamName, StreamEntryID.NEW_ENTRY, map, maxLength, isApprox);
        }catch(Exception ex){
            throw ex;
        }finally{
            this.safeClose(cli);
        }
    }

    @Override
    public List<StreamEntry> xrange(String streamName, StreamEntryID start, StreamEntryID end, int count) throws Exception {
        Jedis cli = null;
        try{
            cli = this.getResource();
            List<StreamEntry> ls = cli.xrange(streamName, start, end, count);
            return ls;
        }catch(Exception ex){
            throw ex;
        }finally{
            this.safeClose(cli);
        }
    }

    @Override
    public List<Map.Entry<String,List<StreamEntry>>> xread(int count, long wait, RedisStreamEntry<String,StreamEntryID>... stream) throws Exception {
        Jedis cli = null;
        try{
            cli = this.getResource();
            // count and wait are passed straight to XREAD as its COUNT and BLOCK values.
            List<Map.Entry<String,List<StreamEntry>>> entries = cli.xread(count, wait, stream);
            return entries;
        }catch(Exception ex){
            throw ex;
        }finally{
            this.safeClose(cli);
        }

    }

    @Override
    public List<Map.Entry<String,List<StreamEntry>>> xreadGroup(String groupName, String consumerName, int count, long waitMillis, RedisStreamEntry<String,StreamEntryID>... stream) throws Exception{
        Jedis cli = null;
        try{
            cli = this.getResource();
            // noAck is false, so delivered entries stay in the group's pending list until xack is
            // called for them.
            List<Map.Entry<String,List<StreamEntry>>> entries = cli.xreadGroup(groupName, consumerName, count, waitMillis, false, stream);
            return entries;
        }catch(Exception ex){
            throw ex;
        }finally{
            this.safeClose(cli);
        }
    }

    @Override
    public void xack(String groupName, String streamName, StreamEntryID... ids) throws Exception{
        Jedis cli = null;
        try{
            cli = this.getResource();
            // Jedis takes the stream name before the group name, the reverse of this method's
            // parameter order.
            cli.xack(streamName, groupName, ids);
        }catch(Exception ex){
            throw ex;
        }finally{
            this.safeClose(cli);
        }
    }

    @Override
    public void xgroupCreate(String groupName, String streamName) throws Exception {
        Jedis cli = null;
        try{
            cli = this.getResource();
            // LAST_ENTRY makes the group see only entries added after it is created, and true
            // creates the stream if it does not exist yet. Creating a group that already exists
            // makes Redis return an error, which is rethrown.
            cli.xgroupCreate(streamName, groupName, StreamEntryID.LAST_ENTRY, true);
        }catch(Exception ex){
            throw ex;
        }finally{
            this.safeClose(cli);
        }
    }

    @Override
    public void xgroupDeleteConsumer(String groupName, String streamName, String consumerName) throws Exception{
        Jedis cli = null;
        try{
            cli = this.getResource();
            // Removes the consumer from the group, and Redis drops its pending entries along with
            // it.
            cli.xgroupDelConsumer(streamName, groupName, consumerName);
        }catch(Exception ex){
            throw ex;
        }finally{
            this.safeClose(cli);
        }
    }

    @Override
    public void xgroupDestroy(String groupName, String streamName) throws Exception{
        Jedis cli = null;
        try{
            cli = this.getResource();
            // Deletes the whole group with its consumers and pending list, while the stream
            // entries themselves stay.
            cli.xgroupDestroy(streamName, groupName);
        }catch(Exception ex){
            throw ex;
        }finally{
            this.safeClose(cli);
        }
    }

    @Override
    public List<StreamEntry> xclaim(String streamName, String groupName, String consumerName, long minIdleTime, long newIdleTime, int retries, boolean force, StreamEntryID... ids) throws Exception {
        Jedis cli = null;
        try{
            cli = this.getResource();
            // Entries idle for at least minIdleTime milliseconds move to consumerName;
            // newIdleTime, retries and force set the idle time, the delivery count and the FORCE
            // flag on the claimed entries.
            return cli.xclaim(streamName, groupName, consumerName, minIdleTime, newIdleTime, retries, force, ids);
        }catch(Exception ex){
            throw ex;
        }finally{
            this.safeClose(cli);
        }
    }

    @Override
    public long xlen(String streamName) throws Exception {
        Jedis cli = null;
        try{
            cli = this.getResource();
            // Returns the number of entries currently in the stream, or 0 when the key does not
            // exist.
            return cli.xlen(streamName);
        }catch(Exception ex){
            throw ex;
        }finally{
            this.safeClose(cli);
        }
    }

    @Override
    public List<StreamPendingEntry> xpending(String streamName, String groupName, String consumerName, StreamEntryID startId, StreamEntryID endId, int pageSize) throws Exception {
        Jedis cli = null;
        try{
            cli = this.getResource();
            // consumerName moves to the last position for Jedis, and pageSize limits how many
            // pending entries between startId and endId are listed.
            return cli.xpending(streamName, groupName, startId, endId, pageSize,consumerName);
        }catch(Exception ex){
            throw ex;
        }finally{
            this.safeClose(cli);
        }
    }
    

}
