/*
 * Tracks which threads hold pooled Redis connections and turns that into reports.
 * startRedisTracing records a RedisTraceInfo for each borrowed Jedis in the shared
 * RedisConnectionPoolHandler.poolNameVSRedisTrace map, and endRedisTracing removes it again. The
 * report methods read those entries together with the handler's pool, IP, DB-number and
 * max-connection maps to build a text dump or a JSON stats string. handleRedisConnectionIssue
 * keeps per-pool error state so that a dump, and on exhaustion a file, script run, thread dump and
 * mail, happens once per error episode rather than on every failure. When enabled,
 * handleRedisConnectionAbort hands back long-held connections, but only when the pool is full.
 */
package com.zoho.cache.cg;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sas.audit.AuditMonitorTask;
import com.adventnet.sas.audit.ConnectionAuditHandler;
import com.adventnet.sas.ds.QueryProvider;
import com.adventnet.sas.ds.SASInitializer;
import com.adventnet.sas.ds.SASThreadLocal;
import com.adventnet.sas.provisioning.cluster.Cluster;
import com.adventnet.sas.server.GridService;
import com.adventnet.sas.util.APIFactory;
import com.adventnet.sas.util.DBUtil;
import com.adventnet.sas.util.SASPersistenceUtil;
import com.zoho.conf.Configuration;
import com.zoho.redis.instrument.WrappedJedis;
import com.zoho.sas.container.ThreadInformation;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class RedisConnectionTracer 
{
    private static final Logger LOGGER = Logger.getLogger(RedisConnectionTracer.class.getName());
    private static final String NEWLINE = System.getProperty("line.separator");
    /**
     * Hold time in ms above which abortJedisConnection returns a traced connection; with the
     * default 0, every trace whose getDuration() is above zero qualifies.
     */
    private static volatile int redisAbortMaxWaitMillies = Configuration.getInteger("com.zoho.sas.redis.connection.abort.maxwaitmillies", 0);
    /**
     * Read by handleRedisConnectionAbort and flipped at runtime by enable/disableAbortConnection;
     * volatile so a flip is seen by other threads without locking.
     */
    private static volatile boolean redisConnectionAbort = Configuration.getBoolean("com.zoho.sas.redis.connection.abort", "false");
    /**
     * Gates only the mail step of exhaustion handling; the dump and thread dump still happen when
     * this is false.
     */
    private static volatile boolean redisSendEmail = Configuration.getBoolean("com.zoho.sas.redis.connection.sendemail", "true");
    /**
     * Cache of Redis IP to category, filled once by loadRedisCIPAndCategory and read by sendMail
     * and getRedisConnStats; an IP missing here yields a null category.
     */
    protected static Map<String, String> redisIpVsCategory = new ConcurrentHashMap<>();
    /**
     * %s is replaced by the pool name, so each pool has its own file, and FileWriter without
     * append overwrites it on every dump.
     */
    private static final String REDIS_CONNECTIONS_LOG_FILE = System.getProperty("user.home") + File.separator + "dad"+ File.separator + "AdventNet" + File.separator + "Sas" + File.separator + "bin" + File.separator + "redis-conn-trace-%s.log";
    /**
     * Per-pool throttling state for handleRedisConnectionIssue; entries are created on first error
     * and never removed.
     */
    private static Map<String, ErrorDetail> errorMap =  new ConcurrentHashMap<>();
    /**
     * Guards creation of per-pool trace maps in startRedisTracing and also serialises abort passes
     * in handleRedisConnectionAbort.
     */
    private static Object lock = new Object();
    /**
     * These four keys name the per-pool and per-IP counters in getRedisStats, addRedisIPStats and
     * the JSON output.
     */
    private static final String ACTIVE = "active";
    private static final String WAITER = "waiter";
    private static final String IDLE = "idle";
    private static final String MAX = "max";
    
    /**
     * Called when a connection is borrowed; records who took it and when, so the dump can show
     * long holders.
     */
    public static void startRedisTracing(String poolName, Jedis jedis) 
    {
        try
        {
            // Double-checked creation: the unlocked get is the fast path, and the second get under
            // lock stops two threads from each installing a map and losing the other's entries.
            Map<Jedis, RedisTraceInfo> jedisVSRedisTraceInfo = RedisConnectionPoolHandler.poolNameVSRedisTrace.get(poolName); 
            if(Objects.isNull(jedisVSRedisTraceInfo))
            {
                synchronized (lock) {
                	jedisVSRedisTraceInfo = RedisConnectionPoolHandler.poolNameVSRedisTrace.get(poolName);
                	if(Objects.isNull(jedisVSRedisTraceInfo))
                	{
                	    jedisVSRedisTraceInfo = new ConcurrentHashMap<>();
                	    RedisConnectionPoolHandler.poolNameVSRedisTrace.put(poolName, jedisVSRedisTraceInfo);
                	}
    			}
            }
            RedisTraceInfo redisTraceInfo = new RedisTraceInfo();
            redisTraceInfo.startTime = System.currentTimeMillis();
            // The stack trace is captured at borrow time, which costs one stack walk on every
            // borrow while tracing is on.
            redisTraceInfo.stackTrace = Thread.currentThread().getStackTrace();
            redisTraceInfo.threadName = Thread.currentThread().getName(); 
            redisTraceInfo.poolName = poolName;
            redisTraceInfo.jedis = jedis;
            // Keyed by the Jedis instance itself, so endRedisTracing can remove the entry with the
            // same object on return.
            jedisVSRedisTraceInfo.put(jedis, redisTraceInfo);
            
            // A successful borrow clears connectionError, so the next failure on this pool counts
            // as a new episode and triggers a fresh dump.
            ErrorDetail errorDetail = errorMap.get(poolName);
            if(Objects.nonNull(errorDetail)) 
            {
            	errorDetail.connectionError.set(false);
            }
        }
        catch(Exception ex)
        {
            // Errors are only logged at FINEST so tracing can never make a borrow fail.
            LOGGER.log(Level.FINEST," Exception occured while start redis tracing."
                + "  Ex : ", ex);
        }
    }
    
    /**
     * Called when a connection is returned; the pool name comes from the WrappedJedis, so a plain
     * Jedis throws ClassCastException, which is caught and logged at FINEST.
     */
    public static void endRedisTracing(Jedis jedis)
    {
        try
        {
            String poolName = ((WrappedJedis) jedis).getPoolName();
            // A null pool name or a pool with no trace map means nothing was recorded, so there is
            // nothing to remove.
            if(Objects.nonNull(poolName))
            {
                Map<Jedis, RedisTraceInfo> jedisVSRedisTraceInfo = RedisConnectionPoolHandler.poolNameVSRedisTrace.get(poolName);
                if(Objects.nonNull(jedisVSRedisTraceInfo))
                {
                    jedisVSRedisTraceInfo.remove(jedis);
                }
            }
        }
        catch(Exception ex)
        {
            LOGGER.log(Level.FINEST," Exception occured while end redis tracing."
                + "  Ex : ", ex);
        }
    }
    
    /**
     * Builds the full report for all pools, grouped by Redis IP; TreeMap and TreeSet keep the
     * output sorted by IP and then by pool name.
     */
    public static String getTrace()
    {
        StringBuilder sb = new StringBuilder();
        
        Map<String, Set<String>> ipVSPoolNames = new TreeMap<String, Set<String>>();
        for(Map.Entry<String, String> entry : RedisConnectionPoolHandler.poolNameVSIp.entrySet())
        {
            // Inverts poolName to IP into IP to pool names; for example pools a and b on the same
            // IP give one entry holding {a, b}.
            Set<String> poolNames = ipVSPoolNames.get(entry.getValue());
            if(Objects.isNull(poolNames))
            {
                poolNames = new TreeSet<String>();
            }
            poolNames.add(entry.getKey());
            ipVSPoolNames.put(entry.getValue(), poolNames);
        }

        for(Map.Entry<String, Set<String>> entry : ipVSPoolNames.entrySet())
        {
        	// With tracing off, all pools of one IP share a single stats table; with tracing on,
        	// each pool gets its own section with traces.
        	if(!RedisConnectionPoolHandler.isRedisTracingEnabled())
        	{
        		sb.append(getRedisConnectionStats(entry.getValue(), true)).append(NEWLINE);
        		continue;
        	}
            Iterator<String> i = entry.getValue().iterator();
            while(i.hasNext())
            {
                sb.append(getTrace(i.next(), true).toString());
            }
        }
        
        if(!RedisConnectionPoolHandler.isRedisTracingEnabled())
        {
           sb.append("<b>").append("Enable RedisDB tracing to get more details about connection.").append("</b>").append(NEWLINE);
        }
        return sb.toString();
    }    
    
    /**
     * Builds one pool's section, made of a stats table, a summary line per held connection, and
     * the full details of each trace.
     */
    public static StringBuilder getTrace(String poolName, boolean isHeaderBold)
    {
        StringBuilder sbSummary = new StringBuilder();
        // The stats table is always produced, so a pool without traces still reports its counters.
        StringBuilder jedisPoolDetails = getRedisConnectionStats(Arrays.asList(poolName), isHeaderBold).append(NEWLINE);
        sbSummary.append(jedisPoolDetails);
        Map<Jedis, RedisTraceInfo> jedisVSRedisTraceInfo  = RedisConnectionPoolHandler.poolNameVSRedisTrace.get(poolName);
        // Without traces only the stats are returned, and the category query is skipped.
        if(Objects.isNull(jedisVSRedisTraceInfo) || Objects.isNull(jedisVSRedisTraceInfo.values()) || jedisVSRedisTraceInfo.values().isEmpty())
        {
            return sbSummary;
        }
        
        // Fills the category cache that sendMail later reads; a failure is logged and the dump
        // goes on without it.
        try {
        	loadRedisCIPAndCategory();
        }catch(Exception e) {
        	LOGGER.log(Level.SEVERE, "Unable to load redis vip vs category information : ", e);
        }
        
        sbSummary.append("Redis Connection Dump Summary :-").append(NEWLINE).append(NEWLINE);
        sbSummary.append(String.format("%-2s | %-10s | %-30s | %-15s | %s %n", "#", "DB Number", "Start Time", "Duration (ms)", "Thread"));
        // The copy into a TreeSet orders traces by RedisTraceInfo's natural ordering and is a
        // snapshot, so borrows and returns during the loop do not disturb it; traces that compare
        // equal collapse into one.
        TreeSet<RedisTraceInfo> sortedTraces = new TreeSet<>(jedisVSRedisTraceInfo.values());

        // A new SimpleDateFormat per call, because that class is not safe to share between
        // threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
        int counter = 0;
        StringBuilder sb = new StringBuilder();
        for(RedisTraceInfo redisTraceInfo : sortedTraces)
        {
        	// The formatted time is stored on the trace itself before it is appended to the
        	// details.
        	redisTraceInfo.startTimeString = sdf.format(new Date(redisTraceInfo.startTime));
            sb.append(NEWLINE).append(" Trace Info ").append(++counter).append(redisTraceInfo).append(NEWLINE);
            // One summary row per trace, for example "01 | 3 | <start time> | 1500 | worker-7",
            // numbered by the same counter used in the details.
            sbSummary.append(String.format("%02d | %-10s | %-30s | %15d | %s %n", counter, RedisConnectionPoolHandler.poolNameVSDBNo.get(poolName), redisTraceInfo.startTimeString, redisTraceInfo.getDuration(), redisTraceInfo.threadName));
        }
        
        // Counter can only be 0 if the snapshot ended up empty, in which case only the stats are
        // returned.
        if(counter == 0)
        {
        	return jedisPoolDetails;
        }
        
        // The header is built after the loop because the trace count is only known then; it is
        // then inserted at the front of the details.
        StringBuilder sbPrefix = new StringBuilder();
        sbPrefix.append("----------------------------------------------------------------------------------------------").append(NEWLINE);
        if(isHeaderBold)
        {
            sbPrefix.append("<b>");
        }
        sbPrefix.append("REDIS IP: ").append(RedisConnectionPoolHandler.poolNameVSIp.get(poolName)).append(", POOLNAME : ").append(poolName).append(", ").append(counter).append(" trace(s)").append(NEWLINE);
        if(isHeaderBold)
        {
            sbPrefix.append("</b>");
        }
        sbPrefix.append(NEWLINE).append(sbSummary).append(NEWLINE).append("DETAILS").append(NEWLINE);
        sb.insert(0, sbPrefix);
        
        sb.append("----------------------------------------------------------------------------------------------").
        append(NEWLINE).append(NEWLINE);
        return sb;
    }
    
    /**
     * Renders one table row per known pool; the header goes in only before the first pool found,
     * so an empty builder comes back when none of the names has a pool.
     */
    private static StringBuilder getRedisConnectionStats(Collection<String> poolNames, boolean isHeaderBold) 
    {
        StringBuilder sb = new StringBuilder();
        String header = String.format("%-30s | %-15s | %-10s | %-8s | %-12s | %-10s | %s %n", "Pool Name", "Redis IP", "DB Number", "Max Conn", "Active Conn", "Idle Conn", "Num Of Waiters");

        for(String poolName : poolNames)
        {
            JedisPool jedisPool = RedisConnectionPoolHandler.poolNameVSPool.get(poolName);
            if(Objects.nonNull(jedisPool))
            {
                if(sb.length() == 0)
                {
                    if(isHeaderBold)
                    {
                        sb.append("<b>").append(header).append("</b>");
                    }
                    else
                    {
                        sb.append(header);
                    }
                }
                // Live counters come from the JedisPool at call time, while IP, DB number and max
                // come from the handler's maps.
                sb.append(String.format("%-30s | %-15s | %-10d | %8d | %12d | %10d | %d %n", poolName, RedisConnectionPoolHandler.poolNameVSIp.get(poolName),
                        RedisConnectionPoolHandler.poolNameVSDBNo.get(poolName), RedisConnectionPoolHandler.poolNameVSMaxConnection.get(poolName), 
                        jedisPool.getNumActive(), jedisPool.getNumIdle(), jedisPool.getNumWaiters()));
            }
            else
            {
                LOGGER.log(Level.WARNING, "Jedis pool is null for the pool name : {0}", new Object[]{poolName});
            }
        }
        return sb;
    }
    
    /**
     * Called on a connection failure; throttles how often dumps, files, thread dumps and mail are
     * produced for a pool.
     */
    public static void handleRedisConnectionIssue(String poolName, boolean connExhaust) 
    {
    	ErrorDetail detail = errorMap.get(poolName);
    	String cip = RedisConnectionPoolHandler.poolNameVSIp.get(poolName);
        // Same double-checked creation as the trace maps, here locked on errorMap, so only one
        // ErrorDetail exists per pool.
        if(Objects.isNull(detail)) 
        {
        	synchronized(errorMap) {
        		detail = errorMap.get(poolName);
        		if(Objects.isNull(detail)) 
        		{
        			detail = new ErrorDetail();
        			errorMap.put(poolName, detail);
        		}
        	}
        }
        
        final long time = System.currentTimeMillis();
        // The 10-minute window (600000 ms) is measured from the last reset, not from the last
        // error. For example, a reset at T and an error at T+11 min starts a new window with the
        // count back at 0.
        if((detail.prevErrorTime + (60000 * 10) < time))
        {
            LOGGER.log(Level.INFO, "Setting redis connection issue errCount of pool name : {0} ip : {1} to 0", new Object[]{poolName, cip});
            detail.errCount.set(0);
            detail.prevErrorTime = time;
        }

        // After any reset the first failure gets count 1, which always triggers the dump below.
        final long count = detail.errCount.incrementAndGet();
        // Later failures in a window dump again only if a borrow succeeded since the last dump and
        // cleared connectionError. Two failures in a row with no success in between give count 2
        // with the flag still set, so the second one is only logged.
        if((count == 1) || (!detail.connectionError.get()))
        {
        	detail.connectionError.set(true);
        	String trace = RedisConnectionTracer.getTrace(poolName, false).toString();
        	LOGGER.severe("Dumping Redis Connection traces ...");
        	LOGGER.severe(trace);
        	// A plain error only logs the trace; file dump, script, thread dump and mail happen
        	// only when the pool is exhausted.
        	if(connExhaust) 
        	{
	        	// The file and the copy script run only when the "production" setting is true,
	        	// which is its default.
	        	if(Configuration.getBoolean("production", "true"))
	        	{
	        		dumpTraceToFile(trace, poolName);
	        		copyFilesForMI();
	        	}
	        	ThreadInformation.takeThreadDump();
	            if (redisSendEmail)
	            {
	                LOGGER.log(Level.INFO, "Sending mail.... redis connection issue errcount of pool name : {0} ip : {1} is {2}", new Object[]{poolName, cip, count});
	                // Mail failures are caught here, so they never stop exhaustion handling.
	                try 
	                {
	                    sendMail(poolName, trace);
	                }
	                catch(Exception e)
	                {
	                    LOGGER.log(Level.SEVERE,"Exception occurred while sending redis connection trace Mail. Ex : ", e);
	                }
	            }
        	}
        }
        else
        {
            LOGGER.log(Level.INFO, "Not sending mail / taking threaddump.... Just incrementing redis connection issue errcount for pool name : {0} ip :{1} to {2}", new Object[]{poolName, cip, count});
        }
    }

    /**
     * Runs the shared copy script with the REDIS argument and blocks the calling thread until the
     * script exits; failures are only logged.
     */
    private static void copyFilesForMI() 
    {
        try
        {
            Process p = Runtime.getRuntime().exec("sh " + ConnectionAuditHandler.MI_COPY_FILES_SCRIPT_FILE + " REDIS");
            int exitCode = p.waitFor();
            LOGGER.log(Level.INFO, "Executed mi_copy_files.sh. Exit code: {0}", new Object[]{exitCode});
        }
        catch(IOException | InterruptedException e)
        {
            LOGGER.info("Exception occurred while copying redis connection trace for MI "+e);
        }
    }

    /**
     * Writes the trace to this pool's file, replacing earlier content; an IOException is logged
     * and not rethrown.
     */
    private static void dumpTraceToFile(String trace, String poolName) 
    {
        String fileName = String.format(REDIS_CONNECTIONS_LOG_FILE, poolName);
        try(BufferedWriter bw = new BufferedWriter(new FileWriter(fileName)))
        {
            bw.write(trace);
            LOGGER.log(Level.INFO,"Dumped the redis trace info into file : {0} ", new Object[]{fileName});
        } 
        catch (IOException e)
        {
            LOGGER.info("Exception occurred while dumping the redis connection trace info in "+ fileName);
        }
    }

    /**
     * Builds a plain-text body from the server address, optional group name, Redis IP, category
     * and pool name, followed by the trace.
     */
    private static void sendMail(String pooName, String trace) throws Exception
    {
        String localIP = GridService.USERNAME+"@"+APIFactory.getGridRemote().getLocalServerAddress();
        StringBuilder sb=new StringBuilder();
        sb.append("Redis DB connections exhausted!\n");
        sb.append("Application Server: ").append(localIP).append("\n");
        if(GridService.appServerGroupName != null)
        {
            sb.append("Group name : ").append(GridService.appServerGroupName).append("\n");
        }
        String redisIp = RedisConnectionPoolHandler.poolNameVSIp.get(pooName);
        // The category is appended as "null" when the cache has no entry for this IP.
        sb.append("Redis IP   : ").append(redisIp).append("\n").append("Category : ").append(redisIpVsCategory.get(redisIp)).append("\n");
        sb.append("Pool Name : ").append(pooName).append("\n");
        sb.append(trace);
        String message = sb.toString();

        String subject=  "Redis DB Connections exhausted";

        // Mail goes out if at least one recipient field is non-empty; both fields are joined into
        // the address list regardless of which one is set.
        if ((!Objects.isNull(ConnectionAuditHandler.zohoMailID) &&  !ConnectionAuditHandler.zohoMailID.isEmpty()) || (!Objects.isNull(ConnectionAuditHandler.zorroMailID) &&  !ConnectionAuditHandler.zorroMailID.isEmpty())) 
        {
        	String toAddresses = ConnectionAuditHandler.zohoMailID + "," + ConnectionAuditHandler.zorroMailID;
            AuditMonitorTask.sendPlainTextMail(message, subject, toAddresses, ConnectionAuditHandler.fromZohoMailID);
		}
		else 
		{
			LOGGER.log(Level.INFO, "Mail sending failed for subject \"{0}\". Both zohoMailID \"{1}\" and zorroMailID \"{2}\" is null or empty. Please check and configure.", new Object[]{subject, ConnectionAuditHandler.zohoMailID, ConnectionAuditHandler.zorroMailID});
		}
    }

    /**
     * Throttling state of one pool: errCount counts failures in the current window,
     * connectionError says a dump was taken and no borrow has succeeded since, and prevErrorTime
     * is the start of the window.
     */
    private static class ErrorDetail
    {
    	AtomicLong errCount = new AtomicLong(0L);
    	AtomicBoolean connectionError = new AtomicBoolean(false);
    	/**
    	 * A plain long written without a lock; it starts at creation time, so the first window
    	 * opens when the first error arrives.
    	 */
    	long prevErrorTime = System.currentTimeMillis();
    }
    
    /**
     * Returns to the pool every traced connection held longer than redisAbortMaxWaitMillies, but
     * only when the pool is full.
     */
    private static void abortJedisConnection(String poolName)
    {
    	LOGGER.log(Level.INFO,"Aborting Connection for the PoolName : {0}",new Object[] {poolName});
        Integer maxConnection = RedisConnectionPoolHandler.poolNameVSMaxConnection.get(poolName);
        Integer activeConnection = RedisConnectionPoolHandler.poolNameVSPool.get(poolName).getNumActive();
       
        // Compares boxed values with equals; for example max 20 and active 19 skips the abort, and
        // a pool with no max mapping (null) always skips.
        if(!activeConnection.equals(maxConnection))
        {
        	LOGGER.log(Level.INFO,"Max connection for the poolname : {0} is not equals to Num of Active connection in the jedisPool : {1}",new Object[] {maxConnection,activeConnection});
        	return;
        }
        
        Map<Jedis, RedisTraceInfo> jedisVSRedisTraceInfo= RedisConnectionPoolHandler.poolNameVSRedisTrace.get(poolName);
        if(Objects.isNull(jedisVSRedisTraceInfo) || Objects.isNull(jedisVSRedisTraceInfo.values()) || jedisVSRedisTraceInfo.values().isEmpty())
        {
            LOGGER.log(Level.INFO,"Redis Connection Trace Info is Null or Empty for PoolName : {0}",new Object[] {poolName});
            return;
        }
        
        // Works on a sorted snapshot, so connections returned during the pass do not disturb the
        // iteration.
        TreeSet<RedisTraceInfo> sortedTraces = new TreeSet<>(jedisVSRedisTraceInfo.values());
        for(RedisTraceInfo redisTraceInfo : sortedTraces)
        {
            // Strictly greater: a trace held exactly redisAbortMaxWaitMillies ms is kept.
            if(redisTraceInfo.getDuration() > redisAbortMaxWaitMillies)
            {
            	LOGGER.log(Level.INFO,"Redis Threshold breach, So closing Redis Connection : {0}",new Object[] {redisTraceInfo});
            	RedisConnectionPoolHandler.returnRedis(redisTraceInfo.jedis);
            }
        }          
    }

	/**
	 * Runtime switch; it only affects later calls to handleRedisConnectionAbort.
	 */
	public static void disableAbortConnection() 
	{
		redisConnectionAbort = false;
		LOGGER.info("Redis Abort Connection Disabled.");
	}

	public static void enableAbortConnection() 
	{
		redisConnectionAbort = true;
		LOGGER.info("Redis Abort Connection Enabled");
	}

	/**
	 * Produces a JSON string with per-pool and per-IP counters, pool counts per IP, categories and
	 * the tracing flag.
	 */
	public static String getRedisConnStats()
	{
		Map<String, Object> jsonObject = new HashMap<String, Object>();
		Map<String, List<String>> redisIpVSPoolName = new HashMap<>();
		// Local map, separate from the redisIpVsCategory cache, holding categories only for IPs
		// that have pools.
		Map<String, String> redisIpVSCategory = new HashMap<>();
		Map<String, Map<String, Integer>> poolNameVSRedisStats = new HashMap<>();
		Map<String, Map<String, Integer>> redisIpVSRedisStats = new HashMap<>();
		try {
        	loadRedisCIPAndCategory();
        }catch(Exception e) {
        	LOGGER.log(Level.SEVERE, "Unable to load redis vip vs category information : ", e);
        }
		for(String poolName : RedisConnectionPoolHandler.poolNameVSPool.keySet())
		{
			String redisIP = RedisConnectionPoolHandler.poolNameVSIp.get(poolName);
			List<String> poolNames = redisIpVSPoolName.get(redisIP);
			if(Objects.isNull(poolNames))
			{
				poolNames = new ArrayList<>();
				redisIpVSPoolName.put(redisIP, poolNames);
			}
			
			poolNames.add(poolName);
			// A missing category stores null, and convertMap skips null values, so that IP is left
			// out of redisIpVSCategory in the JSON.
			redisIpVSCategory.put(redisIP, redisIpVsCategory.get(redisIP));
			
			Map<String, Integer> redisStats = getRedisStats(poolName);
			poolNameVSRedisStats.put(poolName, redisStats);
			
			// The first pool of an IP seeds the IP totals with a copy, and later pools are added
			// to it. For example, two pools on one IP with 3 and 2 active give 5 active.
			Map<String, Integer> redisIPStats = redisIpVSRedisStats.get(redisIP);
			if(Objects.isNull(redisIPStats))
			{
				redisIPStats = new HashMap<String, Integer>();
				redisIPStats.put(ACTIVE, redisStats.get(ACTIVE));
				redisIPStats.put(IDLE, redisStats.get(IDLE));
				redisIPStats.put(WAITER, redisStats.get(WAITER));
				redisIPStats.put(MAX, redisStats.get(MAX));
				redisIpVSRedisStats.put(redisIP, redisIPStats);
			}
			else
			{
				addRedisIPStats(redisIPStats, redisStats);
			}
		}
		
		// totalPoolCount counts pools; redisPoolCount breaks that count down by IP.
		jsonObject.put("totalPoolCount", RedisConnectionPoolHandler.poolNameVSPool.size());
		jsonObject.put("redisPoolCount", getRedisPoolCount());
		jsonObject.put("redisIpVSPoolName", redisIpVSPoolName);
		jsonObject.put("redisIpVSCategory", redisIpVSCategory);
		jsonObject.put("poolNameVSRedisStats", poolNameVSRedisStats);
		jsonObject.put("redisIpVSRedisStats", redisIpVSRedisStats); 
		jsonObject.put("tracing", RedisConnectionPoolHandler.isRedisTracingEnabled());
		return writeValue(new StringBuilder(), jsonObject).toString();
	}
	
	/**
	 * Loads the category cache from the database only while it is empty; if the query returns no
	 * rows the cache stays empty and the next call queries again.
	 */
	public static void loadRedisCIPAndCategory() throws Exception 
	{
		if(redisIpVsCategory.isEmpty())
		{
			synchronized(redisIpVsCategory)
			{
				// Rechecked under the map's monitor so concurrent callers run the query once.
				if(redisIpVsCategory.isEmpty())
				{
					// Reads four columns per row; column index 1 is used as the IP and index 2 as
					// the category.
					List<List<String>> redisClusterInfo = getResultAsList(QueryProvider.get("com.zoho.sas.util.GridUtil.getRedisCategoryInfo", SASInitializer.getProp("schemaname")), 4);
					for(List<String> obj : redisClusterInfo)
					{
						// Rows with a null IP or category are skipped; rows read through a
						// dedicated connection already carry "" instead of null.
						if(Objects.nonNull(obj.get(1)) && Objects.nonNull(obj.get(2)))
						{
							redisIpVsCategory.put(obj.get(1), obj.get(2));
						}
					}
				}
			}
		}
	}
	
	/**
	 * A read-only app server reads through a dedicated connection; otherwise the thread is pointed
	 * at the main database for the query.
	 */
	private static List<List<String>> getResultAsList(String query, int noOfCol) throws Exception 
    {
        if(com.adventnet.sas.provisioning.Configuration.isAppReadOnly) 
        {
            return getResultListUsingDedicatedConn(query, noOfCol, Cluster.getDedicatedConnectionForROAppServer());
        }

        Object previousThreadLocal = null;
        try
        {
            previousThreadLocal = SASThreadLocal.getThreadLocal();
            SASThreadLocal.setToMainDatabase();
            return DBUtil.getResultAsList(query, noOfCol);
        } 
        finally
        {
            // Restores the caller's thread-local in finally, so its database context is unchanged
            // even when the query throws.
            SASThreadLocal.setThreadLocal(previousThreadLocal);
        }
    }
	
	/**
	 * Returns each row as its first noofcol columns turned into strings, with SQL NULL as "";
	 * Statement and ResultSet are closed here, while the connection stays open and belongs to the
	 * caller.
	 */
	public static List<List<String>> getResultListUsingDedicatedConn(String query, int noofcol, Connection connection)
			throws Exception {
		List<List<String>> rows = new ArrayList<List<String>>();
		try (Statement stmt = connection.createStatement()) {
			try (ResultSet rs = stmt.executeQuery(query)) {

				while (rs.next()) {
					List<String> row = new ArrayList<String>();
					for (int i = 1; i <= noofcol; i++) {
						if (rs.getObject(i) != null) {
							row.add(String.valueOf(rs.getObject(i)));
						} else {
							row.add("");
						}
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}
	
	/**
	 * Counts pools per IP from poolNameVSIp; for example three pools with IPs A, A, B give {A=2,
	 * B=1}.
	 */
	private static Map<String, Integer> getRedisPoolCount()
	{
		Map<String, Integer> redisIpVSPoolCount = new HashMap<>();
		for(String redisIP : RedisConnectionPoolHandler.poolNameVSIp.values())
		{
			Integer count = redisIpVSPoolCount.get(redisIP);
			if(Objects.isNull(count))
			{
				redisIpVSPoolCount.put(redisIP, 1);
			}
			else
			{
				redisIpVSPoolCount.put(redisIP, ++count);
			}
		}
		return redisIpVSPoolCount;
	}
	
	/**
	 * Adds one pool's counters into the IP totals in place; a null in either map throws
	 * NullPointerException on unboxing.
	 */
	private static void addRedisIPStats(Map<String, Integer> redisIPStats, Map<String, Integer> redisStats) 
	{
		redisIPStats.put(ACTIVE, redisIPStats.get(ACTIVE) + redisStats.get(ACTIVE));
		redisIPStats.put(IDLE, redisIPStats.get(IDLE) + redisStats.get(IDLE));
		redisIPStats.put(WAITER, redisIPStats.get(WAITER) + redisStats.get(WAITER));
		redisIPStats.put(MAX, redisIPStats.get(MAX) + redisStats.get(MAX));
	}

	/**
	 * Takes a snapshot of one pool's counters; the caller passes only names taken from
	 * poolNameVSPool, so the pool lookup finds a pool.
	 */
	private static Map<String, Integer> getRedisStats(String poolName) 
	{
		JedisPool jedisPool = RedisConnectionPoolHandler.poolNameVSPool.get(poolName);
        Map<String, Integer> redisStats = new HashMap<>();
		redisStats.put(ACTIVE, jedisPool.getNumActive());
		redisStats.put(IDLE , jedisPool.getNumIdle());
		redisStats.put(WAITER , jedisPool.getNumWaiters());
		redisStats.put(MAX, RedisConnectionPoolHandler.poolNameVSMaxConnection.get(poolName));
		return redisStats;
	}

	/**
	 * Ensures this app server and context have a RedisConnectionTracing row, inserting one with
	 * RCTSTATUS 0 when missing. It then disables tracing when the row's third value is 0.
	 */
	public static void addNewAppServerEntryInRCT(long appServerId) 
	{
	    try 
	    {
	        Persistence  pers = SASPersistenceUtil.getPersistence();
	        String context = Configuration.getString("app.context");
	        Criteria criteria = new Criteria(Column.getColumn("RedisConnectionTracing", "APPLICATIONSERVERID"), appServerId, 0);
	        criteria = criteria.and(new Criteria(Column.getColumn("RedisConnectionTracing", "CONTEXT"), context, 0));
	        DataObject obj = pers.get("RedisConnectionTracing", criteria);
	        if(obj.isEmpty())
	        {
	            LOGGER.log(Level.INFO,"RCT dataobject is empty.So insert a new row");
	            Row row= new Row("RedisConnectionTracing");
	            row.set("APPLICATIONSERVERID", (Object)appServerId);
	            row.set("RCTSTATUS", (Object)0);
	            row.set("CONTEXT", context);
	            obj.addRow(row);
	            pers.add(obj);
	        }
	        // For a freshly inserted row, getRow reads the row just added to obj.
	        List<String> list = obj.getRow("RedisConnectionTracing").getValues();
	        if(Integer.parseInt(String.valueOf(list.get(2))) == 0)
	        {
	            RedisConnectionPoolHandler.disableTracing();
	        }
	        LOGGER.log(Level.INFO,"RCT Status updated in memory for appServerId : {0} context : {1}",new Object[] {appServerId,context});
	    }
	    catch(Exception e)
	    {
	        LOGGER.log(Level.SEVERE, "Exception occured while setting Redis Tracing. Ex : ", e);
	        // Any failure, including a parse failure, leaves tracing disabled.
	        RedisConnectionPoolHandler.disableTracing();
	    }
	}
	
	/**
	 * Abort passes run under lock, so two exhaustion events never return the same connections
	 * twice at once.
	 */
	public static void  handleRedisConnectionAbort(String poolName)
	{
		if(redisConnectionAbort)
		{
			synchronized(lock) {
				abortJedisConnection(poolName);
			}
		}
	}

	public static int getRedisAbortMaxWaitMillies() {
		return redisAbortMaxWaitMillies;
	}
	
	/**
	 * Minimal JSON writer: maps, collections, Integers and Booleans are written natively, and
	 * anything else (for example a Long) is written as a quoted string.
	 */
	private static StringBuilder writeValue(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof Map) {
			convertMap(sb, (Map<String, Object>) value);
		} else if (value instanceof Collection) {
			// A collection is copied into an ArrayList so convertList can index it.
			convertList(sb, new ArrayList<>((Collection<?>) value));
		} else if (value instanceof Integer || value instanceof Boolean) {
			sb.append(value);
		} else {
			quote(String.valueOf(value), sb);
		}
		return sb;
	}

	/**
	 * Entries with null values are skipped, and a comma is written only between entries actually
	 * emitted; keys are quoted through String.valueOf.
	 */
	private static void convertMap(StringBuilder sb, Map<String, Object> map) {
		boolean commanate = false;
		int length = map.size();
		Iterator keys = map.keySet().iterator();
		sb.append('{');
		if (length > 0) {
			while (keys.hasNext()) {
				Object key = keys.next();
				if (map.get(key) != null) {
					if (commanate) {
						sb.append(',');
					}
					quote(String.valueOf(key), sb);
					sb.append(':');
					writeValue(sb, map.get(key));
					commanate = true;
				}
			}
		}
		sb.append('}');
	}

	/**
	 * Null elements are written as the literal null by writeValue.
	 */
	private static void convertList(StringBuilder sb, List list) {
		boolean commanate = false;
		int length = list.size();
		sb.append('[');
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				if (commanate) {
					sb.append(',');
				}
				writeValue(sb, list.get(i));
				commanate = true;
			}

		}
		sb.append(']');
	}

	/**
	 * Escapes quote, backslash and the five named control characters; other control characters
	 * pass through unchanged, and null or empty gives "".
	 */
	private static void quote(String val, StringBuilder sb) {
		if (val == null || val.length() == 0) {
			sb.append("\"\"");
			return;
		}
		int len = val.length();
		sb.append('"');

		for (int i = 0; i < len; i++) {
			char c = val.charAt(i);
			switch (c) {

			case '"':
			case '\\':
				sb.append('\\');
				sb.append(c);
				break;

			case '\b':
				sb.append("\\b");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\f':
				sb.append("\\f");
				break;
			case '\r':
				sb.append("\\r");
				break;
			default:
				sb.append(c);
			}
		}
		sb.append('"');
	}
}
