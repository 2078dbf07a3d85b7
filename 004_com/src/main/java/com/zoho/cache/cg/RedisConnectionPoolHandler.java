package com.zoho.cache.cg;

import com.adventnet.sas.ds.GridComponents;
import com.adventnet.sas.ds.QueryProvider;
import com.adventnet.sas.ds.SASInitializer;
import com.adventnet.sas.ds.SASThreadLocal;
import com.adventnet.sas.provisioning.Configuration;
import com.adventnet.sas.provisioning.cluster.Cluster;
import com.adventnet.sas.server.Propagator;
import com.adventnet.sas.util.DBUtil;
import com.zoho.instrument.redis.RedisConnectionCall;
import com.zoho.redis.instrument.WrappedJedis;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * Keeps static, process-wide registries of Jedis pools keyed by pool name, where a sharded pool's
 * key is the base name plus "_" and the shard number. Pool names without a shard map to a cluster
 * IP, and names bound to a category resolve an IP per category and shard.
 */
public class RedisConnectionPoolHandler {
	protected static Map<String,JedisPool> poolNameVSPool = new ConcurrentHashMap<>();
	protected static Map<String,String> poolNameVSIp = new ConcurrentHashMap<>();
	protected static Map<String,Integer> poolNameVSDBNo=new ConcurrentHashMap<>();
 	protected static Map<String,Map<Jedis,RedisTraceInfo>> poolNameVSRedisTrace = new ConcurrentHashMap<>();
	protected static Map<String,Integer> poolNameVSMaxConnection = new ConcurrentHashMap<>();
	private static Map<String,RedisPoolConfig> poolnameVSPoolConfig = new ConcurrentHashMap<>();
	private static Map<String,String> poolNameVSCategoryName = new ConcurrentHashMap<>();
	private static Map<String,String> categoryShardVSIp = new ConcurrentHashMap<>();
	private static Map<String,Integer> categoryVSMaxShard = new ConcurrentHashMap<>();

	private static final Logger LOGGER = Logger.getLogger(RedisConnectionPoolHandler.class.getName());
	private static final String PORT = "6379";
	private static String defaulIP= "";
	private static String defaultPoolName="Default";
	private static final String DEFAULT_CATEGORY="default";
	private static final int DEFAULT_DB_NAME=1;
	private static int defaultMaxActiveConn = 8;
	private static int defaultReadTimeOut = 2000;
	private static int defaultConnectionTimeoutMillis = 2000;
	private static int defaultMaxWaitMillis = 2000;
	private static volatile boolean redisTracing = true;
	private static String mainDBIP= null;
	private static AtomicInteger initPoolExceptionCount = new AtomicInteger();
	
	private static final String REMOVED= "REMOVED";
	private static final String MODIFIED= "MODIFIED";
	private static final String ADDED= "ADDED";

	/**
	 * Built once from the default values at class load, and used whenever a pool name has no
	 * explicit RedisPoolConfig.
	 */
	private static final RedisPoolConfig DEFAULT_POOL_CONFIG = new RedisPoolConfig(DEFAULT_DB_NAME,defaultMaxActiveConn,defaultReadTimeOut,defaultConnectionTimeoutMillis,defaultMaxWaitMillis);

	private static final String GET_GRID_CONFDB_PROPVAL="com.zoho.cache.cg.RedisConnectionPoolHandler.GetGridConfDBPropValue";
	private static final String GET_REDIS_CATEGORY_SHARD_CIP="com.zoho.cache.cg.RedisConnectionPoolHandler.getRedisCategoryShardCIPInfo";
	private static final String STARTUP_SCHEMA=SASInitializer.getProp("schemaname");
	private static String jedisPoolMappingKey=null;

	private static void init( String cip, String port, String poolName, int maxActiveConnections, int readTimeOut, Integer dbName, int connectionTimeoutMillis, int maxWaitMillis, Integer shard)
	throws Exception
	{
		// The shard suffix is applied here, so callers must pass the base name; passing an
		// already-suffixed name would produce a key like "cache_2_2".
		poolName = getPoolName(poolName, shard);
		// A second init under the same key throws instead of replacing the registered pool.
		poolExist(poolName);
		// Only unsharded pools reserve their name against a cluster IP here. Sharded pools are
		// reserved against their category in initCategoryPoolname.
		if(Objects.isNull(shard)) {
			checkPoolNameConflict( poolName, cip);
		}
		int portNo = Integer.parseInt(port);
		JedisPoolConfig jedisConfig = new JedisPoolConfig();
		jedisConfig.setMaxTotal(maxActiveConnections);
		jedisConfig.setMaxWaitMillis(maxWaitMillis);

		if(dbName==null)
		{
			// With no explicit db, "redisspacedetail" gets db 15, the RedisWrapper pool gets db 0,
			// and every other pool gets db 1.
			dbName= getDBName(poolName);
		}
		else
		{
			int dbno = dbName;
			// Dbs 0 and 15 may only be passed explicitly for the two pools that own them.
			if((dbno==0 || dbno==15)&& !poolName.equals("redisspacedetail") && !poolName.equals(RedisWrapper.poolName))
			{
				throw new Exception("Unable to initialize the redis connection pool for redis db 0 or redis db 15. These two dbs are reserved for SAS.");
			}
		}
		// The db number is handed to the pool, so every connection it creates starts on that db
		// without a separate select.
		JedisPool pool = new JedisPool(jedisConfig, cip, portNo, connectionTimeoutMillis, readTimeOut, null, dbName, null, false, null, null, null);
		poolNameVSPool.put(poolName, pool);
		poolNameVSIp.put(poolName,cip);
		poolNameVSDBNo.put(poolName,dbName);
		poolNameVSMaxConnection.put(poolName, maxActiveConnections);
		// The trace map is created only if tracing is on at init time. Enabling tracing later does
		// not add one for pools that already exist.
		if(redisTracing){
			poolNameVSRedisTrace.put(poolName, new ConcurrentHashMap<>());
		}

		LOGGER.log(Level.INFO,"JedisPool has been initialized successfully.... Cluster IP: {0}, PoolName: {1}, Shard: {2} DB No: {3}",new Object[] {cip, poolName, shard, dbName});
	}	
	
	/**
	 * Throws if a pool is already registered under this exact key, including any shard suffix.
	 */
	private static void poolExist(String key) throws Exception
	{
		if(poolNameVSPool.containsKey(key)){
			throw new Exception("Already intialized a redis connection pool with pool name :"+key +". Please initialize with a new pool name.");
		}
	}
	
		
	/**
	 * Initializes a redis connection pool with the given pool name and max active connections.
	 * Used to maintain multiple redis connection pools if needed.
	 * When redis is not available in the server, the initialization fails and there won't be any proper handling until the redis server is running.
	 * @param poolName
	 * @param maxActiveConn - Maximum number of active redis connections at a time (<=0 means no limit.)
	 * @param readTimeOut - Redis server reading timeout in millisecond
	 * @throws Exception
	 */
	public static void initialize(String cip, String poolName, int maxActiveConn, int readTimeOut)throws Exception{

		init(cip, PORT, poolName, maxActiveConn, readTimeOut, null, defaultConnectionTimeoutMillis, defaultMaxWaitMillis, null);

	}
	 
	/**
	 * Initializes a redis connection pool with the given pool name on the default redis server IP and given max active connections.
	 * Used to maintain multiple redis connection pools if needed.
	 * When redis is not available in the server, the initialization fails and there won't be any proper handling until the redis server is running.
	 * @param poolName
	 * @param maxActiveConn - Maximum number of active redis connections at a time (<=0 means no limit.)
	 * @param readTimeOut - Redis server reading timeout in millisecond
	 * @throws Exception
	 */
	public static void initialize(String poolName, int maxActiveConn, int readTimeOut)throws Exception{
		
		initialize(getDefaultRedisIP(), poolName, maxActiveConn, readTimeOut);
		
	}
	
	
	/**
	 * Initializes a redis connection pool with the given pool name and default max active connections (8).
	 * Used to maintain multiple redis connection pools if needed.
	 * When redis is not available in the server, the initialization fails and there won't be any proper handling until the redis server is running.
	 * @param cip
	 * @param poolName
	 * @throws Exception
	 */
	public static void initialize(String cip, String poolName)throws Exception{
		initialize(cip, poolName, defaultMaxActiveConn, defaultReadTimeOut);
	}
	 
	
	/**
	 * Initializes a redis connection pool with the given pool name and default max active connections (8).
	 * Used to maintain multiple redis connection pools if needed.
	 * When redis is not available in the server, the initialization fails and there won't be any proper handling until the redis server is running.
	 * @param poolName
	 * @throws Exception
	 */
	public static void initialize(String poolName)throws Exception{
		
		initialize(getDefaultRedisIP(), poolName);
	}
	
	/**
	 * Initializes a redis connection pool with default pool name (Default), default IP and default max active connections (8).
	 * When redis is not available in the server, the initialization fails and there won't be any proper handling until the redis server is running.
	 * @throws Exception
	 */
	public static void initialize()throws Exception{
		
		initialize(defaultPoolName);
	}
	
	/**
	 * Initializes a redis connection pool with the db name on the default IP and default pool name (Default) and default max active connections (8).
	 * When redis is not available in the server, the initialization fails and there won't be any proper handling until the redis server is running.
	 * @param dbname
	 * @throws Exception
	 */
	public static void initialize(int dbname)throws Exception{
		
		initialize(defaultPoolName, dbname);
	}
	
	public static void initialize(String poolName, int dbname)throws Exception{
		
		initialize(getDefaultRedisIP(),poolName, dbname);
	}
	
	public static void initialize(String cip, String poolName, int dbname)throws Exception{
		
		initialize(cip,poolName,defaultMaxActiveConn, defaultReadTimeOut, dbname);
	}
	
	/**
	 * Initializes a redis connection pool with the given pool name and max active connections.
	 * Used to maintain multiple redis connection pools if needed.
	 * When redis is not available in the server, the initialization fails and there won't be any proper handling until the redis server is running.
	 * @param poolName
	 * @param maxActiveConn - Maximum number of active redis connections at a time (<=0 means no limit.)
	 * @param readTimeOut - Redis server reading timeout in millisecond
	 * @throws Exception
	 */
	public static void initialize(String poolName, int maxActiveConn, int readTimeOut, int dbname)throws Exception{
		
		initialize(getDefaultRedisIP(), poolName, maxActiveConn, readTimeOut, dbname);
		
	}
	
	/**
	 * Initializes a redis connection pool with the given pool name and max active connections.
	 * Used to maintain multiple redis connection pools if needed.
	 * When redis is not available in the server, the initialization fails and there won't be any proper handling until the redis server is running.
	 * @param cip
	 * @param poolName
	 * @param maxActiveConn - Maximum number of active redis connections at a time (<=0 means no limit.)
	 * @param readTimeOut - Redis server reading timeout in millisecond
	 * @throws Exception
	 */
	public static void initialize(String cip, String poolName, int maxActiveConn, int readTimeOut, int dbname)throws Exception{

		init(cip, PORT, poolName, maxActiveConn, readTimeOut, dbname, defaultConnectionTimeoutMillis, defaultMaxWaitMillis, null);

	}
	
	/**
	 * Initializes a redis connection pool with the given pool name and max active connections.
	 * Used to maintain multiple redis connection pools if needed.
	 * When redis is not available in the server, the initialization fails and there won't be any proper handling until the redis server is running.
	 * @param poolName
	 * @param maxActiveConn - Maximum number of active redis connections at a time (<=0 means no limit.)
	 * @param readTimeOut - Redis server reading timeout in millisecond
	 * @param dbname - The db with the given db name will be selected by default
	 * @param connectionTimeoutMillis - Connection timeout for the redis server in millisecond.
	 * @throws Exception
	 */
	public static void initialize(String poolName, int maxActiveConn, int readTimeOut, int dbname, int connectionTimeoutMillis)throws Exception{
		
		initialize(getDefaultRedisIP(), poolName, maxActiveConn, readTimeOut, dbname, connectionTimeoutMillis);
		
	}
	
	/**
	 * Initializes a redis connection pool with the given pool name and max active connections.
	 * Used to maintain multiple redis connection pools if needed.
	 * When redis is not available in the server, the initialization fails and there won't be any proper handling until the redis server is running.
	 * @param poolName
	 * @param maxActiveConn - Maximum number of active redis connections at a time (<=0 means no limit.)
	 * @param readTimeOut - Redis server reading timeout in millisecond
	 * @param dbname - The db with the given db name will be selected by default
	 * @param connectionTimeoutMillis - Connection timeout for the redis server in millisecond.
	 * @throws Exception
	 */
	public static void initialize(String cip, String poolName, int maxActiveConn, int readTimeOut, int dbname, int connectionTimeoutMillis)throws Exception{
		
		initialize( cip, poolName, maxActiveConn, readTimeOut, dbname, connectionTimeoutMillis, defaultMaxWaitMillis);
		
	}
	
	/**
	 * Initializes a redis connection pool with the given pool name and max active connections.
	 * Used to maintain multiple redis connection pools if needed.
	 * When redis is not available in the server, the initialization fails and there won't be any proper handling until the redis server is running.
	 * @param poolName
	 * @param maxActiveConn - Maximum number of active redis connections at a time (<=0 means no limit.)
	 * @param readTimeOut - Redis server reading timeout in millisecond
	 * @param dbname - The db with the given db name will be selected by default
	 * @param connectionTimeoutMillis - Connection timeout for the redis server in millisecond.
	 * @param maxWaitMillis - Maximum waiting time for redis connection from pool.
	 * @throws Exception
	 */
	public static void initialize(String poolName, int maxActiveConn, int readTimeOut, int dbname, int connectionTimeoutMillis, int maxWaitMillis)throws Exception{
		
		initialize(getDefaultRedisIP(), poolName, maxActiveConn, readTimeOut, dbname, connectionTimeoutMillis, maxWaitMillis);
		
	}
	
	/**
	 * Initializes a redis connection pool with the given pool name and max active connections.
	 * Used to maintain multiple redis connection pools if needed.
	 * When redis is not available in the server, the initialization fails and there won't be any proper handling until the redis server is running.
	 * @param poolName
	 * @param maxActiveConn - Maximum number of active redis connections at a time (<=0 means no limit.)
	 * @param readTimeOut - Redis server reading timeout in millisecond
	 * @param dbname - The db with the given db name will be selected by default
	 * @param connectionTimeoutMillis - Connection timeout for the redis server in millisecond.
	 * @param maxWaitMillis - Maximum waiting time for redis connection from pool.
	 * @throws Exception
	 */
	public static void initialize(String cip, String poolName, int maxActiveConn, int readTimeOut, int dbname, int connectionTimeoutMillis, int maxWaitMillis)throws Exception{

		init(cip, PORT, poolName, maxActiveConn, readTimeOut, dbname, connectionTimeoutMillis, maxWaitMillis, null);

	}
	
	/**
	 * <p> Method to initialize pool name vs category. Cluster-ip will be retrieved based on the category. </p>
	 * Allows us to reserve production data on poolname. Eg: ProductionSessionStore on that pool name.
	 * @param category - Category / fearture name
	 * @param poolName
	 * @throws Exception SQLException
	 */
	public static void initCategoryPoolname(String poolName, String category, RedisPoolConfig poolConfig) throws Exception {
		if(Objects.isNull(category) || Objects.isNull(poolName)) {
			throw new NullPointerException("CategoryName / PoolName can't be NULL");
		}
		// Categories are stored lower-case, so lookups are case-insensitive.
		category = category.toLowerCase();
		// Called only for its check: it throws when the category is unknown, before any
		// reservation is written.
		getMaxShard(category);
		poolName = getPoolName(poolName, null);
		poolNameExist(poolName);
		checkPoolNameConflict(poolName, category);
		poolNameVSCategoryName.put(poolName, category);
		// A null config falls back to the shared defaults.
		poolnameVSPoolConfig.put(poolName, getDefaultIfnull(poolConfig, DEFAULT_POOL_CONFIG));
		LOGGER.log(Level.INFO,"Category ({0}) initialized for poolName ({1}).", new Object[]{ category, poolName });
	}
	
	private static void poolNameExist(String poolName) throws Exception
	{
		if(poolNameVSCategoryName.containsKey(poolName)){
			throw new Exception("Already intialized a redis category with pool name :"+poolName +". Please initialize with a new pool name.");
		}
	}
	
	/**
	 * Reserves the pool name in a Redis hash on the default server, mapped to a cluster IP or
	 * category, and throws if it is already mapped to a different value. Redis errors are logged
	 * and counted, not thrown. After 5 consecutive failures the check is skipped entirely until a
	 * later success resets the count.
	 */
	private static void checkPoolNameConflict(String poolName, String categoryOrCip)throws Exception {
		int count = initPoolExceptionCount.get();
		boolean poolNameConflict = false;
		String reserved = null;
		if(count<5) {
			try(Jedis jedis = new Jedis(getDefaultRedisIP(), Integer.parseInt(PORT), 4000)){
				reserved = jedis.hget(getJedisPoolMappingKey(), poolName);
				if(Objects.isNull(reserved)) {
					// hsetnx followed by a re-read means two processes racing for the same name
					// both end up comparing against the single value that won.
					jedis.hsetnx(getJedisPoolMappingKey(), poolName, categoryOrCip);
					reserved = jedis.hget(getJedisPoolMappingKey(), poolName);
				}
				if(categoryOrCip.equals(reserved)) {
					// A successful check clears the failure count, so the check becomes active
					// again.
					initPoolExceptionCount.set(0);
				}else {
					poolNameConflict = true;
				}
			}catch (Exception e) {
				// Swallowed so that an unreachable Redis does not block pool creation. Only a
				// confirmed mismatch below makes this method fail.
				LOGGER.log(Level.WARNING,"Exception occured while poolName ("+poolName+") and cip/category ("+categoryOrCip+") initialization. Error count : ("+initPoolExceptionCount.incrementAndGet()+") ", e);
			}
		}else {
			LOGGER.log(Level.INFO,"Poolname vs CIP/Category initialization skipped. Earlier exception occured while init count is : {0} poolName : {1} ", new Object[]{count, poolName});
		}
		if(poolNameConflict) {
			throw new Exception("Poolname ("+poolName+") already reserved for cip/category ("+reserved+"). Can't reserve for cip/category ("+categoryOrCip+") try with different poolname");
		}
	}
	
	
	
	
	private static <T> T getDefaultIfnull(T val,T defaultVal) {
		if(Objects.nonNull(val)) {
			return val;
		}
		return defaultVal;
	}
	
	/**
	 * Get the redis server details from configurations.
	 * @throws Exception
	 */
	private static void getRedisDetails() throws Exception{
		
		// The thread-local is switched to the main database for the Configuration reads and always
		// restored in the finally block, even when this method throws.
		Object savedThreadLocal = null;
		try
		{
			savedThreadLocal = SASThreadLocal.getThreadLocal();
			SASThreadLocal.setToMainDatabase();
		
			String server=Configuration.get("redis-server-ip");
			String port=Configuration.get("redis-server-port");
		
			// The literal "default" in either setting means Redis is not configured, so
			// initialization fails.
			if("default".equals(server) || "default".equals(port)){
				LOGGER.log(Level.SEVERE,"Redis server details are not configured. So Redis has been disabled. Server :"+server+",Port :"+port);
				throw new Exception("Redis server details are not configured.");
			}
			defaulIP = server;
		}
		finally
		{
			SASThreadLocal.setThreadLocal(savedThreadLocal);
		}
	}
	
	
	/**
	 * Get the redis connection instance from the redis connection pool with the default pool name (Default).
	 * After using the redis connection returned from this method, that must be returned back using the returnRedis method.
	 * @return - An instance of Jedis
	 * @throws Exception
	 */
	public static Jedis getRedisConnection()throws Exception {
		
		return getRedisConnection(defaultPoolName);
	
	}
	
	/**
	 * Get the redis connection instance from the redis connection pool with the db name and default pool name (Default).
	 * After using the redis connection returned from this method, that must be returned back using the returnRedis method.
	 * @return - An instance of Jedis
	 * @throws Exception
	 */
	public static Jedis getRedisConnection(int dbName)throws Exception {
		
		Jedis jedis = getRedisConnection(defaultPoolName);
		jedis = selectDB(jedis, dbName, defaultPoolName);
		return jedis;
	
	}
	
	/**
	 * Get the redis connection instance from the redis connection pool with the given pool name and shard no.
	 * Initializes the pool if it is not yet initialized.
	 * @param poolName
	 * @param shard - redis cluster shard no
	 * @return - An instance of Jedis
	 * @throws Exception
	 */
	private static Jedis getRedisConnection_(String pName, Integer shard) throws Exception {
		// Pools are created lazily on first use. The re-check inside the lock keeps two threads
		// from both calling init, which would throw on the second pool.
		String poolName = getPoolName(pName, shard);
		JedisPool pool = poolNameVSPool.get(poolName);
		if (pool == null) {
			synchronized (poolNameVSPool) {
				pool = poolNameVSPool.get(poolName);
				if (pool == null) {
					LOGGER.log(Level.INFO, "JedisPool for PoolName ({0}) not yet initialized. shard ({1})", new Object[] {poolName, shard});
					// Unsharded pools use the default server. Sharded pools resolve their IP by
					// the base pool name, because category bindings are stored without the shard
					// suffix.
					String cip= Objects.isNull(shard) ? getDefaultRedisIP() : getIPForPoolnameShard(getPoolName(pName, null), shard);
					RedisPoolConfig poolConfig = getRedisPoolConfig(getPoolName(pName, null));
					// pName is passed rather than poolName because init appends the shard itself.
					// Null values in the config fall back to the defaults, but a null db number
					// lets init choose one by pool name.
					init(cip, PORT, pName, getDefaultIfnull(poolConfig.getMaxActiveConn(), defaultMaxActiveConn), getDefaultIfnull(poolConfig.getReadTimeout(),defaultReadTimeOut), poolConfig.getDbName(), getDefaultIfnull(poolConfig.getConnectionTimeoutMillis(), defaultConnectionTimeoutMillis), getDefaultIfnull(poolConfig.getMaxWaitMillis(), defaultMaxWaitMillis), shard);
					pool = poolNameVSPool.get(poolName);
					LOGGER.log(Level.INFO, "JedisPool for PoolName ({0}) got intialized and returning connection. shard ({1})",
							new Object[] { poolName, shard });
				}
			}
		}
		return pool.getResource();
	}
	
	/**
	 * For example, ("session", 2) gives "session_2", and ("session", null) gives "session"
	 * unchanged.
	 */
	private static String getPoolName(String pName, Integer shard) throws Exception {
		StringBuilder sb = new StringBuilder(pName);
		if(Objects.nonNull(shard)) {
			sb.append("_").append(String.valueOf(shard));
		}
		return sb.toString();
	}
	
	private static RedisPoolConfig getRedisPoolConfig(String poolName) {
		RedisPoolConfig poolConfig = poolnameVSPoolConfig.get(poolName);
		if(Objects.isNull(poolConfig)) {
			return DEFAULT_POOL_CONFIG;
		}
		return poolConfig;
	}
	
	/**
	 * Get the configured default redis server ip, loading it on first use.
	 * @return - Default redis server IP
	 * @throws Exception
	 */
	private static String getDefaultRedisIP() throws Exception {
		// Loaded on first use. A null or empty value means not loaded yet, so failed loads are
		// retried on the next call.
		if(Objects.isNull(defaulIP) || defaulIP.equals("")) {
			if(Configuration.isAppReadOnly) {
				getRedisDetailsForRO();
			} else {
				getRedisDetails();
			}
		}
		return defaulIP;
	}
	
	/**
	 * Get the redis server details from gridconf database.
	 * @throws Exception
	 */
	private static void getRedisDetailsForRO() throws Exception{
		Connection gridconfigdbConnection = Cluster.getDedicatedConnectionForROAppServer();
		try(Statement statement = gridconfigdbConnection.createStatement(); ResultSet resultSet = statement.executeQuery(QueryProvider.get(GET_GRID_CONFDB_PROPVAL, "gridconfigdb","redis-server-ip"))){
			String serverIP = null;
			// If no row comes back, serverIP stays null, and the next call queries again.
			if(resultSet.next()){
				serverIP = (resultSet.getString(1));
			}
			
			if("default".equalsIgnoreCase(serverIP)){
				LOGGER.log(Level.SEVERE,"Redis server details are not configured. So Redis Connection Pool Init has been disabled. ServerIp : {0}",new Object[] {serverIP});
				throw new Exception("Redis server details are not configured.");
			}
			defaulIP = serverIP;
		}
	}
	
	/**
	 * Get IP implicitly based on the poolname and shard. Initialize category for the poolname implicitly with default category ( If category not initialized explicitly ).<br>
	 * Throws exception if no redis cluster IP exists for the category and shard.
	 * @param poolName
	 * @param shard - Redis cluster shard no
	 * @return - Redis Cluster IP Address
	 * @throws Exception SQLException
	 */
	private static String getIPForPoolnameShard(String poolName, Integer shard) throws Exception {
		// A pool name never bound to a category falls back to the default category.
		String category = poolNameVSCategoryName.get(poolName);
		if (Objects.isNull(category)) {
			LOGGER.log(Level.INFO, "No category exist for the poolname : {0}. So, Initializing with category : {1}. ", new Object[] {poolName, DEFAULT_CATEGORY});
			category = DEFAULT_CATEGORY;
		}
		loadCategoryShardIP();
		// Shard IPs are keyed as category + "_" + shard, for example "default_3".
		String cip = categoryShardVSIp.get(new StringBuilder(category).append("_").append(shard).toString());
		if (Objects.isNull(cip)) {
			throw new Exception("JedisPool initialization failed for poolName(" + poolName + "). Redis cluster IP not exist for category(" + category + ") and shard(" + shard + ") combination");
		}
		// The pool is bound to the default category only after an IP was found, so a failed lookup
		// leaves the pool unbound.
		if (Objects.isNull(poolNameVSCategoryName.get(poolName))) {
			LOGGER.log(Level.INFO, "Category {0} successfully initialized for the poolname : {1}.", new Object[] {DEFAULT_CATEGORY, poolName});
			poolNameVSCategoryName.put(poolName, DEFAULT_CATEGORY);
		}
		return cip;
	}
	
	private static void loadCategoryShardIP() throws Exception {
		// Loaded only while the map is empty. The double check under the lock prevents two
		// concurrent loads, and a query that yields no rows is repeated on every call.
		if (categoryShardVSIp.isEmpty()) {
			synchronized (categoryShardVSIp) {
				if (categoryShardVSIp.isEmpty()) {
					final Map<String, String> mapIpVsCategory = getResultSetAsMap(QueryProvider.get(GET_REDIS_CATEGORY_SHARD_CIP, STARTUP_SCHEMA));
					for (Map.Entry<String, String> map : mapIpVsCategory.entrySet()) {
						// Rows with a null key or value are skipped.
						if (Objects.nonNull(map.getKey()) && Objects.nonNull(map.getValue())) {
							categoryShardVSIp.put(map.getKey(), map.getValue());
						}
					}
				}
			}
		}
	}
	
	/**
	 * {@summary Get Category based Max shard info }
	 * @throws Exception SQLException
	 */
	public static Integer getMaxShard(String category) throws Exception {
		loadCategoryMaxShard();
		category = category.toLowerCase();
		Integer maxShard = categoryVSMaxShard.get(category);
		if (Objects.isNull(maxShard)) {
			throw new Exception("Category : (" + category + ") Not Exist");
		}
		return maxShard;
	}

	/**
	 * {@summary Check Category exist/not exist }
	 * @throws Exception SQLException
	 */
	public static boolean isCategoryExists(String category) throws Exception {
		loadCategoryMaxShard();
		return categoryVSMaxShard.containsKey(category.toLowerCase());
	}
	
	private static void loadCategoryMaxShard() throws Exception {
		if (categoryVSMaxShard.isEmpty()) {
			synchronized (categoryVSMaxShard) {
				if (categoryVSMaxShard.isEmpty()) {
					final Map<String, String> categoryNVsShardNo = getResultSetAsMap(QueryProvider.get("com.adventnet.sas.util.MigrationUtil.getRedisCategoryMaxShard", STARTUP_SCHEMA));
					for (Map.Entry<String, String> map : categoryNVsShardNo.entrySet()) {
						// Categories with a shard count of zero or less are ignored. A non-numeric
						// count throws NumberFormatException and aborts the load.
						if (Objects.nonNull(map.getKey()) && Objects.nonNull(map.getValue()) && Integer.parseInt(map.getValue()) > 0) {
							categoryVSMaxShard.put(map.getKey(), Integer.parseInt(map.getValue()));
						}
					}
				}
			}
		}
	}
	
	private static Jedis selectDB(Jedis jedis, int dbName, String pName) throws Exception{
		
		try{
			// Only dbs 1 to 14 may be selected on a borrowed connection. On any failure the
			// connection goes back to the pool before the exception is rethrown, so it is not left
			// checked out.
			if (dbName <= 0 || dbName >= 15) {
				throw new Exception("DB No : " + dbName + " is not in the allowed range. The dbs that are allowed to be used in redis are 1 to 14.");
			}
			jedis.select(dbName);
			return jedis;
		}catch(Exception e){
			returnRedis(jedis, pName);
			throw e;
		}
	}
	
	/**
	 * Get the redis connection instance from the redis connection pool with the given pool name and db no(1-14).
	 * After using the redis connection returned from this method, that must be returned back using the returnRedis method.
	 * @param dbName
	 * @param pName
	 * @return - Instance of Jedis
	 * @throws Exception
	 */
	public static Jedis getRedisConnection(int dbName, String pName)throws Exception {
		
		Jedis jedis = getRedisConnection(pName);
		jedis = selectDB(jedis, dbName, pName);
		return jedis;
	
	}
	
	/**
	 * Get the redis connection instance from the redis connection pool with given pool name and default db no.
	 * After using the redis connection returned from this method, that must be returned back using the returnRedis method.
	 * @return - An instance of Jedis
	 * @throws Exception
	 */
	public static Jedis getRedisConnection(String pName)throws Exception {
		
		return getRedisConnection(pName, null);
	
	}
	
	/**
	 * Return the given redis connection instance back to redis connection pool.
	 * @param jedis
	 * @deprecated 
	 */
	@Deprecated
	public static void returnRedis(Jedis jedis, String pName){
		// The pool name is ignored, because the connection returns to the pool it came from.
		returnRedis(jedis);
	}
	
	/**
	 * Return the given redis connection instance back to redis connection pool.
	 * @param jedis
	 */
	public static void returnRedis(Jedis jedis){
		try{
			if (jedis != null) {
				// Tracing ends before close, because close hands the connection back to the pool.
				if (redisTracing) {
					RedisConnectionTracer.endRedisTracing(jedis);
				}
				jedis.close();
			}
		}catch(Exception ex){
			LOGGER.log(Level.SEVERE, "Exception returning redis connection"+ex);
			LOGGER.log(Level.FINE, ex.getMessage(), ex);
		}
	}
	
	/**
	 * Get JedisPool instance of the given pool name.
	 * @param poolName
	 * @return - Instance of JedisPool (Jedis library)
	 */
	public static JedisPool getPool(String poolName){
		
		return poolNameVSPool.get(poolName);
	}
	
	/**
	 * {@summary Instrument the connection object }
	 */
	
	private static Jedis instrumentJedis(Jedis jedis, String ip, String poolName) {
		WrappedJedis wrappedJedis = new WrappedJedis("");
		wrappedJedis.setWrappedJedis(jedis, ip);
		wrappedJedis.setPoolName(poolName);
		return wrappedJedis;
	}

	/**
	 * Get the redis connection instance from the redis connection pool with given pool name and default db no.
	 * After using the redis connection returned from this method, that must be returned back using the returnRedis method.
	 * @param poolName
	 * @param shard - redis cluster shard no
	 * @return - An instance of Jedis
	 * @throws Exception
	 */
	public static Jedis getRedisConnection(String pName, Integer shard) throws Exception {
		Jedis jedis = null;
		String poolName = getPoolName(pName, shard);
		String ip = poolNameVSIp.get(poolName);
		// Before the pool exists, the IP is null and the db falls back to 1; these values only
		// label the instrumentation call.
		Integer dbNo =  getDefaultIfnull(poolNameVSDBNo.get(poolName), DEFAULT_DB_NAME);
		RedisConnectionCall call = RedisConnectionCall.newInstance(ip, poolName, dbNo);
		try {
			call.start();
			jedis = getRedisConnection_(pName, shard);
			// The pooled connection is wrapped before timing completes and before tracing starts.
			// The wrapper is what callers receive and pass back to returnRedis.
			jedis = instrumentJedis(jedis, ip, poolName);
			call.complete();
			if (redisTracing) {
				RedisConnectionTracer.startRedisTracing(poolName, jedis);
			}
		} catch (Exception ex) {
			call.complete(ex);
			// Exhaustion is detected by matching exception text. A "Timeout waiting for idle
			// object" cause means the pool hit its max, rather than the connection failing.
			if (redisTracing && String.valueOf(ex).indexOf("Could not get a resource from the pool") != -1) {
				boolean connExhaust = String.valueOf(ex.getCause()).indexOf("Timeout waiting for idle object") != -1;
				handleRedisConnectionIssue(poolName, connExhaust);
			}
			throw ex;
		}
		return jedis;
	}
	
	/**
	 * Get the redis connection instance from the redis connection pool with given pool name and shard, selecting the given db no.
	 * After using the redis connection returned from this method, that must be returned back using the returnRedis method.
	 * @param poolName
	 * @param shard - redis cluster shard no
	 * @return - An instance of Jedis
	 * @throws Exception
	 */
	public static Jedis getRedisConnection(String pName, Integer shard, int dbName) throws Exception {
		Jedis jedis = getRedisConnection(pName, shard);
		// The suffixed name is passed only so a failed select can return the connection.
		return selectDB(jedis, dbName, getPoolName(pName, shard));
	}
	
	
	/**
	 * Failures in the tracer are swallowed so that the caller still receives the original
	 * exception. A pool abort is requested only on exhaustion.
	 */
	private static void handleRedisConnectionIssue(String poolName, boolean connExhaust) {
		try{
			RedisConnectionTracer.handleRedisConnectionIssue(poolName, connExhaust);
			if(connExhaust){
				RedisConnectionTracer.handleRedisConnectionAbort(poolName);
			}
		}catch(Exception ex){
			;
		}
	}
	private static int getDBName(String poolName) throws Exception
	{
		int dbName=DEFAULT_DB_NAME;
		if(poolName.equals("redisspacedetail"))
		{
			dbName=15;
		}
		else if(poolName.equals(RedisWrapper.poolName))
		{
			dbName=0;
		}
		return dbName;
	}
	
	/**
	 * Disables the Redis Instrumentation. Clears the existing instrumentation data.
	 */
	public static void disableTracing() {
		// Disabling also drops collected trace data. Enabling again starts from empty maps only
		// for pools created afterwards.
		redisTracing = false;
		poolNameVSRedisTrace.clear();
		LOGGER.info("Redis Connection Tracing Disabled.");
	}
	
	/**
	 * Enables the Redis Instrumentation. 
	 */
	public static void enableTracing() {
		redisTracing = true;
		LOGGER.info("Redis Connection Tracing Enabled.");
	}	
	
	/**
	 * {@summary Check Redis Tracing enabled/disabled}
	 */
	public static boolean isRedisTracingEnabled() {
		return redisTracing;
	}

	/**
	 * {@summary Get default category name }
	 */
	public static String getDefaultCategory() {
		return DEFAULT_CATEGORY;
	}
	
	/**
	 * Compares the category/shard to IP table with the cached copy and sorts keys into ADDED,
	 * MODIFIED and REMOVED. Only MODIFIED and REMOVED keys cause pools to be dropped.
	 */
	private static void reloadRedisCategoryShardInfo() throws Exception {
		LOGGER.info("Reloading category Shard informations : Started");
		final Map<String, String> mapIpVsCategory = getResultSetAsMap(QueryProvider.get(GET_REDIS_CATEGORY_SHARD_CIP, STARTUP_SCHEMA));
		final Map<String, Map<String,String>> changesMap = new HashMap<>();
		// A working copy: every key found in the DB is removed from it, so whatever remains
		// afterwards was deleted from the DB.
		final Map<String, String> localCategoryShardVsIp = new HashMap<>(categoryShardVSIp);
		final Set<String> retainingCategory = new HashSet<>();
		String type = null;
		for (Map.Entry<String, String> map : mapIpVsCategory.entrySet()) {
			if (Objects.nonNull(map.getKey()) && Objects.nonNull(map.getValue())) {
				String cip = localCategoryShardVsIp.get(map.getKey());
				// The category is everything before the last underscore, for example "user_data_2"
				// gives "user_data", so category names may themselves contain underscores.
				retainingCategory.add(map.getKey().substring(0, map.getKey().lastIndexOf('_')));
				if (Objects.isNull(cip)) {
					type = ADDED;
				} else {
					localCategoryShardVsIp.remove(map.getKey());
					// An unchanged IP is neither recorded nor acted on.
					if (map.getValue().equals(cip)) {
						continue;
					}
					type = MODIFIED;
					LOGGER.log(Level.INFO, "CIP modified for category -> {0} new cip -> {1} old cip -> {2} ", new Object[] { map.getKey(), map.getValue(), cip });
				}
				Map<String, String> changes = changesMap.get(type);
				if (Objects.isNull(changes)) {
					changes = new HashMap<>();
				}
				LOGGER.log(Level.INFO, "type -> {0} category -> {1} cip -> {2}", new Object[] { type, map.getKey(), map.getValue() });
				changes.put(map.getKey(), map.getValue());
				changesMap.put(type, changes);
			}
		}
		if (!localCategoryShardVsIp.isEmpty()) {
			LOGGER.log(Level.INFO, "type -> {0} map -> {1}", new Object[] { REMOVED, localCategoryShardVsIp });
			changesMap.put(REMOVED, localCategoryShardVsIp);
		}
		updateCategoryChanges(changesMap, retainingCategory);
		LOGGER.info("Reloading category Shard informations : Completed");
	}
	
	private static Map<String, String> getResultSetAsMap(String query) throws Exception {
		Map<String, String> mapResult;
		if (Configuration.isAppReadOnly) {
			// GridConfigDB conn
			Connection connection = Cluster.getDedicatedConnectionForROAppServer();
			mapResult = getResultMapUsingDedicatedConn(query, connection);
		} else {
			Object savedThreadLocal = null;
			try {
				savedThreadLocal = SASThreadLocal.getThreadLocal();
				SASThreadLocal.setToMainDatabase();
				mapResult = DBUtil.getResultSetAsMap(query);
			} finally {
				SASThreadLocal.setThreadLocal(savedThreadLocal);
			}
		}
		return mapResult;
	}
	
	public static Map<String, String> getResultMapUsingDedicatedConn(String query, Connection connection) throws Exception {
		Map<String, String> map = new HashMap<>();
		try (Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery(query)) {
			while (resultSet.next()) {
				map.put(resultSet.getString(1), resultSet.getString(2));
			}
		}
		return map;
	}
	
	/**
	 * Drops pools for changed keys, then clears every cache and reloads from the DB. The clear is
	 * required because the loaders only fill empty maps.
	 */
	private static void updateCategoryChanges(Map<String, Map<String,String>> changesMap, Set<String> retainingCategory) throws Exception {
		if (!changesMap.isEmpty()) {
			for (Map.Entry<String, Map<String,String>> entry : changesMap.entrySet()) {
				LOGGER.info(entry.getKey() + " ---> " + entry.getValue());
				if (REMOVED.equals(entry.getKey()) || MODIFIED.equals(entry.getKey())) {
					removePoolNameEntries(entry.getValue(), retainingCategory);
				}
			}
			// This also deletes the pool-name reservation hash, so names are reserved again on the
			// next init.
			redisCategoryCacheClear();
			loadCategoryShardIP();
			loadCategoryMaxShard();
			RedisConnectionTracer.loadRedisCIPAndCategory();
		}
	}
	
	private static void redisCategoryCacheClear() {
		categoryShardVSIp.clear();
		categoryVSMaxShard.clear();
		RedisConnectionTracer.redisIpVsCategory.clear();
		removeJedisPoolMapping();
	}	
	
	private static void updateCategoryShardVsIP(String type, Map<String,String> categoryShardVsIp) {
		if (type.equals(ADDED) || type.equals(MODIFIED)) {
			categoryShardVSIp.putAll(categoryShardVsIp);
		} else if (type.equals(REMOVED)) {
			for (String key : categoryShardVsIp.keySet()) {
				categoryShardVSIp.remove(key);
			}
		}
	}
	
	private static void removePoolNameEntries(Map<String, String> categoryShardVSIp, Set<String> retainingCategory) throws Exception {
		final Set<String> removingCategory = new HashSet<>();
		String category = null;
		Integer shard = null;
		for (Map.Entry<String, String> map : categoryShardVSIp.entrySet()) {
			category = map.getKey().substring(0, map.getKey().lastIndexOf('_'));
			// The shard is the text after the last underscore, for example "default_3" gives 3. A
			// non-numeric suffix throws NumberFormatException.
			shard = Integer.parseInt(map.getKey().substring(map.getKey().lastIndexOf('_') + 1));
			// Categories that still have rows in the DB keep their pool-name bindings and configs;
			// only their affected shard pools are dropped.
			if (!retainingCategory.contains(category)) {
				removingCategory.add(category); // Remove only for removed categories from DB
			}
			for (String pName : getKeysByValue(poolNameVSCategoryName, category)) {
				String poolName = getPoolName(pName, shard);
				// Pools are only removed from the registry. The next getRedisConnection for that
				// name builds a new pool against the current IP.
				poolNameVSPool.remove(poolName);
				poolNameVSIp.remove(poolName);
				poolNameVSDBNo.remove(poolName);
				poolNameVSMaxConnection.remove(poolName);
				poolNameVSRedisTrace.remove(poolName);
			}
		}
		removeCategory(removingCategory);
	}

	private static void removeCategory(final Set<String> removingCategory) throws Exception {
		if (!removingCategory.isEmpty()) {
			LOGGER.log(Level.INFO, "Removing poolconfig and pool for Categories ({0})", new Object[] { removingCategory });
			List<String> poolNames = new ArrayList<>();
			for (String category : removingCategory) {
				for (String pName : getKeysByValue(poolNameVSCategoryName, category)) {
					poolnameVSPoolConfig.remove(pName);
					poolNameVSCategoryName.remove(pName);
					poolNames.add(pName);
				}
			}
			LOGGER.log(Level.INFO, "Removed poolName entries : {0}", new Object[] { poolNames });
		}
	}
	
	/**
	 * A linear scan that returns every pool name bound to the given category.
	 */
	private static List<String> getKeysByValue(Map<String, String> map, String value) {
		List<String> keys = new ArrayList<>();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (entry.getValue().equals(value)) {
				keys.add(entry.getKey());
			}
		}
		return keys;
	}
	
	/**
	 * Runs the category reload when propagated. If the reload fails, all category caches are
	 * cleared so the next lookup reads fresh data from the DB.
	 */
	public static class RedisCategoryReloadTask implements Propagator.Task {
		@Override
		public void executeTask(List<Long> longWork, List<String> stringWork) throws Exception {
			try {
				reloadRedisCategoryShardInfo();
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception occured while reloading category information. So, Clearing cache. Ex : ", e);
				redisCategoryCacheClear();
			}
		}
	}
	
	private static void removeJedisPoolMapping() {
		// Deleting the whole hash releases every pool-name reservation for this main DB.
		try(Jedis jedis = new Jedis(getDefaultRedisIP(), Integer.parseInt(PORT), 5000)){
			Long count = jedis.del(getJedisPoolMappingKey());
			LOGGER.log(Level.INFO,"The jedispool mapping key has been removed. Count : {0}", new Object[] { count });
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE,"Unable to remove the jedispool mapping key. Ex : ",e);
		}
	}
	
	private static String getMainDBIP() throws Exception {
		if (mainDBIP == null) {
			mainDBIP = "_" + GridComponents.getMainDBIP();
		}
		return mainDBIP;
	}

	private static String getJedisPoolMappingKey() throws Exception {
		if (jedisPoolMappingKey == null) {
			// Scoped by the main DB IP, giving "jedispoolmapping_" + main DB IP, so processes
			// using different main DBs keep separate reservations on a shared Redis server.
			jedisPoolMappingKey = "jedispoolmapping" + getMainDBIP();
		}
		return jedisPoolMappingKey;
	}
}
