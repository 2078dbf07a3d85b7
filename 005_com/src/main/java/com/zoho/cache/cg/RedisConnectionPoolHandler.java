/*
 * Keeps a static registry of named Jedis connection pools and hands out traced connections from
 * them. A pool's name is the caller's base name, plus "_<shard>" for sharded pools. Pools come
 * from the initialize overloads or are built lazily on first borrow, aimed at the configured
 * default Redis server or at the IP listed for a category and shard in a database table. A second
 * table maps cluster IPs to TLS ports, which decide the port and whether SSL is used. Lookup
 * tables load lazily while empty and are cleared and reloaded by the two Propagator tasks, and
 * connections go back through returnRedis, which ends tracing and closes them.
 */
package com.zoho.cache.cg;

import com.adventnet.sas.ds.GridComponents;
import com.adventnet.sas.ds.QueryProvider;
import com.adventnet.sas.ds.SASInitializer;
import com.adventnet.sas.ds.SASThreadLocal;
import com.adventnet.sas.provisioning.Configuration;
import com.adventnet.sas.provisioning.cluster.Cluster;
import com.adventnet.sas.server.Propagator;
import com.adventnet.sas.sqgen.SASPreProcessor;
import com.adventnet.sas.util.DBUtil;
import com.zoho.instrument.redis.RedisConnectionCall;
import com.zoho.redis.instrument.WrappedJedis;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocketFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * Every member is static, so all callers in the JVM share one set of pools and lookup tables.
 */
public class RedisConnectionPoolHandler {

	/**
	 * Keys are full pool names such as "cache" or "cache_3"; an existing key makes init refuse a
	 * second pool with that name.
	 */
	protected static Map<String,JedisPool> poolNameVSPool = new ConcurrentHashMap<>();
	/**
	 * This map and the next three are filled together in init and cleared together in
	 * removePoolNameEntries, always under the same full pool name.
	 */
	protected static Map<String,String> poolNameVSIp = new ConcurrentHashMap<>();
	protected static Map<String,Integer> poolNameVSDBNo = new ConcurrentHashMap<>();
	/**
	 * A trace map is created only for pools initialized while tracing is on, and disableTracing
	 * empties this whole map.
	 */
	protected static Map<String,Map<Jedis, RedisTraceInfo>> poolNameVSRedisTrace = new ConcurrentHashMap<>();
	protected static Map<String,Integer> poolNameVSMaxConnection = new ConcurrentHashMap<>();
	/**
	 * Keyed by base pool name without shard suffix; set by initCategoryPoolname and read when a
	 * shard pool of that base name is built lazily.
	 */
	private static Map<String,RedisPoolConfig> poolnameVSPoolConfig = new ConcurrentHashMap<>();
	/**
	 * Base pool name to lowercase category, set by initCategoryPoolname or, on first sharded
	 * borrow, defaulted to DEFAULT_CATEGORY.
	 */
	private static Map<String,String> poolNameVSCategoryName = new ConcurrentHashMap<>();
	/**
	 * Keys have the form "<category>_<shard>"; values are cluster IPs loaded by
	 * loadCategoryShardIP.
	 */
	private static Map<String,String> categoryShardVSIp = new ConcurrentHashMap<>();
	private static Map<String,Integer> categoryVSMaxShard = new ConcurrentHashMap<>();
	/**
	 * Cluster IP to TLS port; an IP with no entry, or with 0, falls back to PORT in getRedisPort.
	 */
	private static Map<String,Integer> clusterIpVsTlsPort = new ConcurrentHashMap<>();
	private static final Logger LOGGER = Logger.getLogger(RedisConnectionPoolHandler.class.getName());

	/**
	 * Used for non-TLS pools and always for the short-lived connections that read and delete the
	 * pool-name reservation hash.
	 */
	private static final int PORT = 6379;
	
	/**
	 * An empty or null value means the default server IP has not been loaded yet, and
	 * getDefaultRedisIP loads it.
	 */
	private static String defaulIP = "";
	private static String defaultPoolName = "Default";
	private static final String DEFAULT_CATEGORY = "default";
	private static final int DEFAULT_DB_NAME = 1; 
	
	private static int defaultMaxActiveConn = 8;
	private static int defaultMaxIdleConn = 8;
	private static int defaultReadTimeOut = 2000;
	private static int defaultConnectionTimeoutMillis = 2000;
	private static int defaultMaxWaitMillis = 2000;
	
	/**
	 * Volatile so a toggle from one thread is seen by threads borrowing and returning connections.
	 */
	private static volatile boolean redisTracing = true;
	private static String mainDBIP = null;
	/**
	 * Counts consecutive failures while talking to Redis in checkPoolNameConflict; once it reaches
	 * 5 the reservation check is skipped, and a successful check resets it to 0.
	 */
	private static AtomicInteger initPoolExceptionCount = new AtomicInteger();
    
	/**
	 * Labels used as keys of the change map built during a category reload.
	 */
	private static final String REMOVED="REMOVED", MODIFIED="MODIFIED", ADDED="ADDED";
	
	/**
	 * Built from the defaults above and used when a caller supplies no config and for shard pools
	 * whose base name has none registered.
	 */
	private static final RedisPoolConfig DEFAULT_POOL_CONFIG = new RedisPoolConfig(DEFAULT_DB_NAME, defaultMaxActiveConn, defaultReadTimeOut, defaultConnectionTimeoutMillis, defaultMaxWaitMillis, defaultMaxIdleConn);
	private static final String GET_GRID_CONFDB_PROPVAL = "com.zoho.cache.cg.RedisConnectionPoolHandler.GetGridConfDBPropValue";
	private static final String GET_GRID_CONF_PROP_NAME_N_VAL = "com.zoho.cache.cg.RedisConnectionPoolHandler.GetGridConfDBPropNameAndValue";
	private static final String GET_REDIS_CATEGORY_SHARD_CIP = "com.zoho.cache.cg.RedisConnectionPoolHandler.getRedisCategoryShardCIPInfo";
	private static final String GET_REDIS_CLUSTER_TLS_PORT = "com.zoho.cache.cg.RedisConnectionPoolHandler.getRedisClusterTlsPort";
	/**
	 * Schema passed to QueryProvider for every category, shard and TLS port query.
	 */
	private static final String STARTUP_SCHEMA = SASInitializer.getProp("schemaname");
	
	private static final String TLS_V_1_2 = "TLSv1.2";
	/**
	 * Built once from the main DB IP by getJedisPoolMappingKey, so reservations are scoped to one
	 * main database.
	 */
	private static String jedisPoolMappingKey = null;

	/**
	 * Shared SSL objects, created lazily only when some pool resolves to the TLS port.
	 */
	private static SSLSocketFactory sslSocketFactory = null;
	private static SSLParameters sslParameters = null;

	/**
	 * Builds one pool and records it in the four per-pool maps. Pass the base name and the shard
	 * separately, since the shard suffix is added here; a ready-made "cache_3" with shard 3 would
	 * become "cache_3_3".
	 */
	private static void init(String cip,String poolName,Integer shard,RedisPoolConfig poolConfig ) throws Exception {
		poolName = getPoolName(poolName,shard);
		// Throws if the full name already has a pool, so a pool is never replaced silently.
		poolExist(poolName);
		// Only unsharded pools are checked against the reservation hash; sharded base names are
		// reserved against their category in initCategoryPoolname.
		if(Objects.isNull(shard)) {
			checkPoolNameConflict(poolName,cip);
		}
		// Each setting left null in the supplied config falls back to its own default, so a
		// partial config is enough.
		poolConfig = getDefaultIfNull(poolConfig,DEFAULT_POOL_CONFIG); 
		int maxActiveConnections = getDefaultIfNull(poolConfig.getMaxActiveConn(), defaultMaxActiveConn);
		int readTimeOut = getDefaultIfNull(poolConfig.getReadTimeout(), defaultReadTimeOut);
		int connectionTimeoutMillis = getDefaultIfNull(poolConfig.getConnectionTimeoutMillis(), defaultConnectionTimeoutMillis);
		int maxWaitMillis = getDefaultIfNull(poolConfig.getMaxWaitMillis(), defaultMaxWaitMillis);
		
		// Port comes from the TLS table, e.g. an IP mapped to 6380 gives 6380 and SSL below, while
		// an unmapped IP gives 6379 without SSL.
		int portNo= getRedisPort(cip);
		JedisPoolConfig jedisConfig = new JedisPoolConfig();
		jedisConfig.setMaxTotal(maxActiveConnections);
		jedisConfig.setMaxWaitMillis(maxWaitMillis);
		// Max idle is set only when configured; otherwise JedisPoolConfig keeps its own default.
		if(Objects.nonNull(poolConfig.getMaxIdleConn())) {
			jedisConfig.setMaxIdle(poolConfig.getMaxIdleConn());
		}
		// With no db number in the config, getDBName picks one from the pool name; an explicit
		// number is checked against the reserved dbs 0 and 15.
		Integer dbName = poolConfig.getDbName();
		if(dbName == null) {
			dbName = getDBName(poolName);
		}else {
			int dbno = dbName.intValue();
			// Only the "redisspacedetail" pool and RedisWrapper's pool may ask for db 0 or 15
			// explicitly.
			if( (dbno == 0 || dbno == 15) && !poolName.equals("redisspacedetail") && !poolName.equals(RedisWrapper.poolName)) {
				throw new Exception("Unable to initialize the redis connection pool for redis db 0 or redis db 15. These two dbs are reserved for SAS.");
			}
		}

		// SSL is turned on only when the resolved port is exactly 6380; other TLS port values
		// connect without SSL.
		boolean ssl = false;
		SSLSocketFactory sslSocketFactory = null;
		SSLParameters sslParameters = null;
		if(portNo == 6380){
			ssl = true;
			sslSocketFactory = getSSLSocketFactory();
			sslParameters = getSSLParameters();
		}
		// Password and client name are passed as null, so connections authenticate with no
		// password.
		JedisPool pool = new JedisPool(jedisConfig, cip, portNo,connectionTimeoutMillis, readTimeOut, null, dbName, null, ssl, sslSocketFactory, sslParameters, null);
		poolNameVSPool.put(poolName,pool);
		poolNameVSIp.put(poolName,cip);
		poolNameVSDBNo.put(poolName,dbName);
		poolNameVSMaxConnection.put(poolName,maxActiveConnections);
		// The per-pool trace map exists only if tracing is on at creation time; enabling tracing
		// later does not add maps for existing pools.
		if(redisTracing) {
			poolNameVSRedisTrace.put(poolName, new ConcurrentHashMap<>());
		}

		LOGGER.log(Level.INFO,  "JedisPool has been initialized successfully.... Cluster IP: {0}, Port: {1}, PoolName: {2}, DB No: {3}, Shard: {4}", new Object[]{cip, portNo, poolName, dbName, Objects.nonNull(shard) ? shard : "-"});
	}

	/**
	 * Lazily builds one TLSv1.2 socket factory shared by all TLS pools, with double-checked
	 * locking on the class. A null key manager and trust manager make JSSE use its default ones.
	 */
	private static SSLSocketFactory getSSLSocketFactory() throws Exception {
		if(Objects.isNull(sslSocketFactory)) {
			synchronized (RedisConnectionPoolHandler.class) {
				if(Objects.isNull(sslSocketFactory)) {
					SSLContext ctx = SSLContext.getInstance(TLS_V_1_2);
					ctx.init(null, null, new SecureRandom());
					sslSocketFactory = ctx.getSocketFactory();
				}
			}
		}
		return sslSocketFactory;
	}

	/**
	 * Lazily builds SSL parameters that allow only TLSv1.2, filling a local object before
	 * publishing it to the shared field.
	 */
	private static SSLParameters getSSLParameters() {
		if(Objects.isNull(sslParameters)) {
			synchronized (RedisConnectionPoolHandler.class) {
				if(Objects.isNull(sslParameters)) {
					SSLParameters sslParams = new SSLParameters();
					sslParams.setProtocols(new String[]{TLS_V_1_2});
					sslParameters = sslParams;
				}
			}
		}
		return sslParameters;
	}

	/**
	 * Loads the TLS table if empty, so each call can hit the database while the table stays empty.
	 */
	public static int getRedisPort(String cip) throws Exception {
		loadClusterIpVsTlsPort();
		Integer tlsPort = clusterIpVsTlsPort.get(cip);
		if(Objects.nonNull(tlsPort) && tlsPort != 0) {
			return tlsPort;
		}else {
			return PORT;
		}
	}
	
	/**
	 * Checks only the pool map, not category registrations; those are checked by poolNameExist.
	 */
	private static void poolExist(String key) throws Exception {
		if(poolNameVSPool.containsKey(key)) {
			throw new Exception("Already intialized a redis connection pool with pool name :"+key+". Please initialize with a new pool name.");
		}
	}
	
	/**
	 * The initialize overloads all end in init with no shard; those without a cip resolve it
	 * through getDefaultRedisIP, and unspecified values take the static defaults.
	 */
	public static void initialize(String cip, String poolName, int maxActiveConn, int readTimeOut) throws Exception {
		RedisPoolConfig poolConfig = new RedisPoolConfig();
		poolConfig.setMaxActiveConn(maxActiveConn);
		poolConfig.setReadTimeout(readTimeOut);
		init(cip, poolName, null, poolConfig);
		
	}
	
	public static void initialize(String poolName, int maxActiveConn, int readTimeOut) throws Exception {
		initialize(getDefaultRedisIP(), poolName, maxActiveConn, readTimeOut);
	}
	
	public static void initialize(String cip, String poolName) throws Exception {
		initialize(cip, poolName, defaultMaxActiveConn, defaultReadTimeOut);
	}
	
	public static void initialize(String poolName) throws Exception {
		initialize(getDefaultRedisIP(), poolName);
	}
	
	public static void initialize() throws Exception {
		initialize(defaultPoolName);
	}
	
	/**
	 * The int argument is a db number for the "Default" pool, not a connection count.
	 */
	public static void initialize(int dbname) throws Exception {
		initialize(defaultPoolName, dbname);
	}
	
	public static void initialize(String poolName, int dbname) throws Exception {
		initialize(getDefaultRedisIP(), poolName, dbname);
	}
	
	public static void initialize(String cip,String poolName, int dbname) throws Exception {
		initialize(cip, poolName, defaultMaxActiveConn, defaultReadTimeOut, dbname);
	}
	
	public static void initialize(String poolName, int maxActiveConn, int readTimeOut,int dbname) throws Exception {
		initialize(getDefaultRedisIP(), poolName, maxActiveConn, readTimeOut, dbname);
		
	}
	
	public static void initialize(String cip, String poolName, int maxActiveConn, int readTimeOut,int dbname) throws Exception {
		RedisPoolConfig poolConfig = new RedisPoolConfig();
		poolConfig.setDbName(dbname);
		poolConfig.setMaxActiveConn(maxActiveConn);
		poolConfig.setReadTimeout(readTimeOut);
		init(cip, poolName, null, poolConfig);
		
	}
	
	public static void initialize(String poolName, int maxActiveConn, int readTimeOut,int dbname ,int connectionTimeoutMillis) throws Exception {
		initialize(getDefaultRedisIP(), poolName, maxActiveConn, readTimeOut, dbname, connectionTimeoutMillis);
		
	}
	
	public static void initialize(String cip, String poolName, int maxActiveConn, int readTimeOut,int dbname ,int connectionTimeoutMillis) throws Exception {
		initialize(cip, poolName, maxActiveConn, readTimeOut, dbname, connectionTimeoutMillis, defaultMaxWaitMillis);
		
	}
	
	public static void initialize(String poolName, int maxActiveConn, int readTimeOut,int dbname ,int connectionTimeoutMillis, int maxWaitMillis) throws Exception {
		initialize(getDefaultRedisIP(), poolName, maxActiveConn, readTimeOut, dbname, connectionTimeoutMillis, maxWaitMillis);
		
	}
	
	public static void initialize(String cip, String poolName, int maxActiveConn, int readTimeOut,int dbname ,int connectionTimeoutMillis, int maxWaitMillis) throws Exception {
		RedisPoolConfig poolConfig = new RedisPoolConfig();
		poolConfig.setDbName(dbname);
		poolConfig.setMaxActiveConn(maxActiveConn);
		poolConfig.setReadTimeout(readTimeOut);
		poolConfig.setConnectionTimeoutMillis(connectionTimeoutMillis);
		poolConfig.setMaxWaitMillis(maxWaitMillis);
		init(cip, poolName, null, poolConfig);
		
	}
	
	/**
	 * A null poolConfig is allowed and is replaced by DEFAULT_POOL_CONFIG inside init.
	 */
	public static void initialize(String cip,String poolName, RedisPoolConfig poolConfig) throws Exception {
		init(cip, poolName, null, poolConfig);
	}
	
	public static void initialize(String poolName, RedisPoolConfig poolConfig) throws Exception {
		initialize(getDefaultRedisIP(), poolName, poolConfig);
	}
	
	/**
	 * Registers a base pool name for a category without creating any pool; shard pools are built
	 * on the first getRedisConnection(poolName, shard). Checks run in order: nulls, category
	 * existence, duplicate registration, then the shared reservation.
	 */
	public static void initCategoryPoolname (String poolName, String category, RedisPoolConfig poolConfig) throws Exception {
		if(Objects.isNull(category) || Objects.isNull(poolName)) {
			throw new NullPointerException("CategoryName / PoolName can't be NULL");
		}
		category = category.toLowerCase();
		getMaxShard(category); // Throws exception if category doesn't exists
		poolName = getPoolName(poolName,null);
		// Rejects a base name already bound to a category in this JVM, before the shared
		// reservation is touched.
		poolNameExist(poolName);
		// Reserves the base name against the lowercase category, so a later attempt to bind it to
		// an IP or another category fails.
		checkPoolNameConflict(poolName,category);
		poolNameVSCategoryName.put(poolName, category);
		poolnameVSPoolConfig.put(poolName, getDefaultIfNull(poolConfig,DEFAULT_POOL_CONFIG));
		LOGGER.log(Level.INFO, "Category ({0}) initialized for poolName ({1}).", new Object[]{category, poolName});
	}
	
	private static void poolNameExist(String poolName) throws Exception {
		if(poolNameVSCategoryName.containsKey(poolName)) {
			throw new Exception("Already intialized a redis category with pool name :"+poolName+". Please initialize with a new pool name.");
		}
	}

	/**
	 * Reserves poolName in a shared Redis hash with HSETNX, so the first IP or category stored for
	 * a name is the one kept. A later call with a different value throws, e.g. "cache" reserved
	 * for category "session" then asked for "orders". Redis errors are logged and counted but
	 * never block init.
	 */
	private static void checkPoolNameConflict(String poolName, String categoryOrCip) throws Exception {
		int count = initPoolExceptionCount.get();
		boolean poolNameConflict = false;
		String reserved = null;
		if(count < 5) {
			// Always uses the default server on plain port 6379 with a 4000 ms timeout, whatever
			// the pool's own IP or TLS port.
			try (Jedis jedis = new Jedis(getDefaultRedisIP(), PORT, 4000)){
				reserved = jedis.hget(getJedisPoolMappingKey(),poolName);
				// HSETNX writes only if the field is still absent, so when two callers race, the
				// reread value is whichever was stored first.
				if(Objects.isNull(reserved)) {
					jedis.hsetnx(getJedisPoolMappingKey(), poolName, categoryOrCip);
					reserved = jedis.hget(getJedisPoolMappingKey(), poolName);
				} 
				if(categoryOrCip.equals(reserved)) {
					initPoolExceptionCount.set(0);
				} else {
					poolNameConflict = true;
				}
			}catch(Exception e) {
				// The count grows with each failed attempt; a later successful match sets it back
				// to 0.
				LOGGER.log(Level.WARNING,"Exception occured while poolName ("+poolName+") and cip/category ("+categoryOrCip+") initialization. Error count : ("+ initPoolExceptionCount.incrementAndGet()+") ",e);
			}
		} else {
			LOGGER.log(Level.INFO,"Poolname vs CIP/Category initialization skipped. Earlier exception occured while init count is : {0} poolName : {1} ",new Object[]{count, poolName});
		}
		// The exception is thrown after the try block so the catch above doesn't swallow it as a
		// connection error.
		if(poolNameConflict) {
			throw new Exception("Poolname ("+poolName+") already reserved for cip/category ("+reserved+"). Can't reserve for cip/category ("+categoryOrCip+") try with different poolname");
		}
	}

	/**
	 * Returns actualVal unless it is null; a null default with a null value gives null.
	 */
	private static <T> T getDefaultIfNull(T actualVal, T defaultVal) {
		if(Objects.nonNull(actualVal)) {
			return actualVal;
		}else {
			return defaultVal;
		}
	}
	
	/**
	 * Reads the server IP from Configuration with the thread local pointed at the main database,
	 * restoring the caller's thread local in finally even when it throws.
	 */
	private static void getRedisDetails() throws Exception
	{
		Object obj = null;
		try {
			obj = SASThreadLocal.getThreadLocal();
			SASThreadLocal.setToMainDatabase();
			String server = Configuration.get("redis-server-ip");
			String port = Configuration.get("redis-server-port");
			// A "default" server or port means Redis was never configured; defaulIP stays empty,
			// so the next call tries again.
			if("default".equals(server) || "default".equals(port)) {
				LOGGER.log(Level.SEVERE, "Redis server details are not configured. So Redis has been disabled. Server :"+server+",Port :"+port);
				throw new Exception("Redis server details are not configured.");
			}
			defaulIP=server;
		} finally {
			SASThreadLocal.setThreadLocal(obj);
		}
	}

	public static Jedis getRedisConnection() throws Exception{
		return getRedisConnection(defaultPoolName);
	}

	/**
	 * Borrows from the "Default" pool and switches that connection to dbName; a value outside 1 to
	 * 14 returns the connection and throws.
	 */
	public static Jedis getRedisConnection(int dbName) throws Exception{
		Jedis jedis = getRedisConnection(defaultPoolName);
		jedis = selectDB(jedis, dbName, defaultPoolName);
		return jedis;
	}
	
	/**
	 * Returns a raw connection, creating the pool on first use. The pool map is read again inside
	 * the lock, so only one thread builds a given pool when it is created lazily.
	 */
	private static Jedis getRedisConnection_(String pName, Integer shard) throws Exception {
	 	String poolName= getPoolName(pName, shard);
		JedisPool pool = poolNameVSPool.get(poolName);
		if(pool==null) {
			synchronized (poolNameVSPool) {
				pool = poolNameVSPool.get(poolName);
				if(pool==null){
					LOGGER.log(Level.INFO, "JedisPool for PoolName ({0}) not yet initialized. shard ({1})", new Object[]{poolName, shard});	
					// An unsharded pool uses the default server IP; a shard pool looks up its IP
					// by base name, category and shard.
					String cip = Objects.isNull(shard) ? getDefaultRedisIP() : getIPForPoolnameShard(getPoolName(pName, null),shard) ;
					// Config is registered per base name, so every shard of a base name shares one
					// config.
					RedisPoolConfig poolConfig = getRedisPoolConfig(getPoolName(pName, null));
					init(cip,pName,shard,poolConfig);
					pool=poolNameVSPool.get(poolName);
					LOGGER.log(Level.INFO, "JedisPool for PoolName ({0}) got intialized and returning connection. shard ({1})", new Object[]{poolName, shard});	
				}
			}
		}
		// Borrowing may block up to the pool's max wait and then fails with the pool-exhausted
		// error that getRedisConnection inspects.
		return pool.getResource();
	}
	
	/**
	 * Appends "_<shard>" only when shard is non-null, e.g. ("cache", 3) gives "cache_3" and
	 * ("cache", null) gives "cache".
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
		return Objects.isNull(poolConfig) ? DEFAULT_POOL_CONFIG : poolConfig ;
	}
	
	/**
	 * Loads the default server IP on first use, through a dedicated grid config connection on
	 * read-only app servers and through Configuration otherwise.
	 */
	private static String getDefaultRedisIP() throws Exception{
		if(Objects.isNull(defaulIP) || defaulIP.equals("")) {
			if(Configuration.isAppReadOnly) {
				getRedisDetailsForRO();
			}else {
				getRedisDetails();
			}
		}
		return defaulIP;
	}
	
	/**
	 * Reads redis-server-ip from gridconfigdb. If no row comes back, defaulIP becomes null, which
	 * getDefaultRedisIP treats as unset next time; "default" in any case throws.
	 */
	private static void getRedisDetailsForRO() throws Exception{
		Connection gridconfigdbConnection = Cluster.getDedicatedConnectionForROAppServer();
		try (Statement statement = gridconfigdbConnection.createStatement();) {
			try (ResultSet resultSet = statement.executeQuery(QueryProvider.get(GET_GRID_CONFDB_PROPVAL, "gridconfigdb", "redis-server-ip"))) {
				String serverIP = null;
				if(resultSet.next()) {
					serverIP = resultSet.getString(1);
				}
				if("default".equalsIgnoreCase(serverIP)) {
					LOGGER.log(Level.SEVERE, "Redis server details are not configured. So Redis Connection Pool Init has been disabled. ServerIp : {0}", new Object[] {serverIP});
					throw new Exception("Redis server details are not configured.");
				}
				defaulIP = serverIP;
			}
		}
	}

	/**
	 * Finds the IP for a base name and shard through its category, falling back to
	 * DEFAULT_CATEGORY. E.g. base "cache" in "session" with shard 2 reads key "session_2".
	 */
	private static String getIPForPoolnameShard(String poolName, Integer shard) throws Exception {
		String category = poolNameVSCategoryName.get(poolName);
		if(Objects.isNull(category)) {
			LOGGER.log(Level.INFO, "No category exist for the poolname : {0}. So, Initializing with category : {1}. ", new Object[] {poolName, DEFAULT_CATEGORY});
			category = DEFAULT_CATEGORY;
		}
		loadCategoryShardIP();
		String cip = categoryShardVSIp.get(new StringBuilder(category).append("_").append(shard).toString());
		if(Objects.isNull(cip)) {
			throw new Exception("JedisPool initialization failed for poolName("+poolName+"). Redis cluster IP not exist for category("+category+") and shard("+shard+") combination");
		}else if(Objects.isNull(poolNameVSCategoryName.get(poolName))) {
			LOGGER.log(Level.INFO, "Category {0} successfully initialized for the poolname : {1}.", new Object[] {DEFAULT_CATEGORY, poolName});
			poolNameVSCategoryName.put(poolName, DEFAULT_CATEGORY);
		}
		return cip;
	}

	/**
	 * Fills the category-shard table once while it is empty, skipping rows with a null key or
	 * value; an empty query result leaves it empty, so later calls query again.
	 */
	private static void loadCategoryShardIP() throws Exception {
		if(categoryShardVSIp.isEmpty()) {
			synchronized(categoryShardVSIp) {
				if(categoryShardVSIp.isEmpty()) {
					Map<String, String> categoryShardCIP = getResultSetAsMap(QueryProvider.get(GET_REDIS_CATEGORY_SHARD_CIP, STARTUP_SCHEMA));
					for(Entry<String,String> map : categoryShardCIP.entrySet()) {
						if(Objects.nonNull(map.getKey()) && Objects.nonNull(map.getValue())) {
							categoryShardVSIp.put(map.getKey(),map.getValue());
						}
					}
				}
			} 
		}
	}
	
	/**
	 * Throws when the category is missing, which initCategoryPoolname relies on to validate its
	 * input.
	 */
	public static Integer getMaxShard(String category) throws Exception {
		loadCategoryMaxShard();
		category = category.toLowerCase();
		Integer maxShard = categoryVSMaxShard.get(category);
		if(Objects.isNull(maxShard)) {
			throw new Exception("Category : (" +category+ ") Not Exist" );
		}
		return maxShard;
	}
	
	/**
	 * The name is lowercased before lookup, so only lowercase keys from the query can ever match.
	 */
	public static boolean isCategoryExists(String category) throws Exception {
		loadCategoryMaxShard();
		return categoryVSMaxShard.containsKey(category.toLowerCase());
	}
	
	/**
	 * Fills the category to shard count table once while it is empty. Rows with a zero or negative
	 * count are dropped, and a non-numeric count makes parseInt throw out of this method.
	 */
	private static void loadCategoryMaxShard() throws Exception  {
		if(categoryVSMaxShard.isEmpty()) {
			synchronized(categoryVSMaxShard) {
				if(categoryVSMaxShard.isEmpty()) {
					Map<String, String> categoryVSMaxShardNo = getResultSetAsMap(QueryProvider.get("com.adventnet.sas.util.MigrationUtil.getRedisCategoryMaxShard", STARTUP_SCHEMA));
					for(Entry<String,String> map : categoryVSMaxShardNo.entrySet()) {
						if(Objects.nonNull(map.getKey()) && Objects.nonNull(map.getValue()) && Integer.parseInt(map.getValue()) > 0) {
							categoryVSMaxShard.put(map.getKey(),Integer.parseInt(map.getValue()));
						}
					}
				}
			} 
		}
	}

	/**
	 * Accepts db numbers 1 to 14 only. On a bad number or a failed SELECT, the connection is
	 * returned through returnRedis before the exception is rethrown, so the caller is left holding
	 * no connection.
	 */
	private static Jedis selectDB(Jedis jedis, int dbName, String pName) throws Exception{
		try {
			if((dbName <= 0 || dbName >= 15) ){
				throw new Exception("DB No : "+dbName + " is not in the allowed range. The dbs that are allowed to be used in redis are 1 to 14.");
			}
			jedis.select(dbName);
		}catch(Exception e) {
			returnRedis(jedis, pName);
			throw e;
		}
		return jedis;
	}
	
	public static Jedis getRedisConnection(int dbName, String pName) throws Exception{
		Jedis jedis = getRedisConnection(pName);
		jedis = selectDB(jedis, dbName, pName);
		return jedis;
	}

	/**
	 * Ignores pName and delegates to the single-argument form.
	 */
	@Deprecated
	public static void returnRedis(Jedis jedis,String pName) {
		returnRedis(jedis);
	}
	
	/**
	 * Ends tracing before closing, so the tracer sees the connection still open; a null connection
	 * does nothing, and errors are logged, not thrown.
	 */
	public static void returnRedis(Jedis jedis){
		try {
			if(jedis != null) {
				if (redisTracing) {
					RedisConnectionTracer.endRedisTracing(jedis);
				}
				jedis.close();
			}
		}catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception returning redis connection" + ex);
			LOGGER.log(Level.FINE, ex.getMessage(), ex);
		}
	}
	
	/**
	 * Takes the full pool name including any shard suffix, and gives null for a pool not yet
	 * created.
	 */
	public static JedisPool getPool(String poolName) {
		return poolNameVSPool.get(poolName);
	}
	
	public static Jedis getRedisConnection(String pName) throws Exception {
		return getRedisConnection(pName, null);
	}

	/**
	 * Wraps the borrow in a RedisConnectionCall and a WrappedJedis and starts tracing. IP and db
	 * are read before a lazy pool exists, so on a first borrow ip is null and dbNo falls back to
	 * DEFAULT_DB_NAME.
	 */
	public static Jedis getRedisConnection(String pName, Integer shard) throws Exception{
		Jedis jedis = null;
		String poolName= getPoolName(pName, shard);
		String ip = poolNameVSIp.get(poolName);
		Integer dbNo = getDefaultIfNull(poolNameVSDBNo.get(poolName), DEFAULT_DB_NAME);
		RedisConnectionCall call = RedisConnectionCall.newInstance(ip, poolName, dbNo);
		try {
			call.start();
			jedis = getRedisConnection_(pName, shard);
			jedis = new WrappedJedis(jedis, ip, poolName);
			call.complete();
			if(redisTracing) {
				RedisConnectionTracer.startRedisTracing(poolName, jedis);
			}
		} catch(Exception ex) {
			call.complete(ex);
			// When tracing is on, a pool-exhausted failure is reported; it is treated as full
			// exhaustion only if the cause mentions a timeout waiting for an idle object.
			if(redisTracing && String.valueOf(ex).indexOf("Could not get a resource since the pool is exhausted") != -1) {
				boolean connExhaust = String.valueOf(ex.getCause()).indexOf("Timeout waiting for idle object") != -1;
				handleRedisConnectionIssue(poolName, connExhaust);
			}
			throw ex;
		}
		return jedis;
	}
	
	/**
	 * selectDB gets the full pool name here, but returnRedis ignores it, so either form works.
	 */
	public static Jedis getRedisConnection(String pName, Integer shard, int dbName) throws Exception{
		Jedis jedis = getRedisConnection(pName,shard);
		return selectDB(jedis, dbName, getPoolName(pName, shard));
	}

	/**
	 * Reports the pool problem to the tracer and, for full exhaustion, also calls its abort
	 * handling.
	 */
	private static void handleRedisConnectionIssue(String poolName, boolean connExhaust) {
		try {
			RedisConnectionTracer.handleRedisConnectionIssue(poolName, connExhaust);
			if(connExhaust) {
				RedisConnectionTracer.handleRedisConnectionAbort(poolName);
			}
		}catch (Exception e){}		// failures while reporting the issue are ignored
	}
	
	/**
	 * Used only when the config carries no db number: 15 for "redisspacedetail", 0 for
	 * RedisWrapper's pool, otherwise 1.
	 */
	private static int getDBName(String poolName) throws Exception {
		int dbName = DEFAULT_DB_NAME;
		if(poolName.equals("redisspacedetail")) {
			dbName = 15;
		}else if(poolName.equals(RedisWrapper.poolName)) {
			dbName = 0;
		}

		return dbName;
	}
	
	/**
	 * Clearing drops every pool's trace map; pools created while tracing is off get none.
	 */
	public static void disableTracing() {
		redisTracing = false;
		poolNameVSRedisTrace.clear();
		LOGGER.info("Redis Connection Tracing Disabled.");
	}
	
	public static void enableTracing() {
		redisTracing = true;
		LOGGER.info("Redis Connection Tracing Enabled.");
	}
	
	public static boolean isRedisTracingEnabled() {
		return redisTracing;
	}
	
	public static String getDefaultCategory() {
		return DEFAULT_CATEGORY;
	}
	
	/**
	 * Run through Propagator; if the reload fails, all category caches are cleared so the lazy
	 * loaders fetch fresh data on next use.
	 */
	public static class RedisCategoryReloadTask implements Propagator.Task {
		@Override
		public void executeTask(List<Long> work, List<String> arg1) throws Exception {
			try {
				RedisConnectionPoolHandler.reloadRedisCategoryShardInfo();
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception occured while reloading category information. So, Clearing cache. Ex : ",e);
				RedisConnectionPoolHandler.redisCategoryCacheClear();
			}
		}
    }

	/**
	 * Diffs fresh category-shard IPs against the cached ones. E.g. cache {a_1:X, a_2:Y} and
	 * database {a_1:X, a_2:Z, b_1:W} give MODIFIED {a_2:Z} and ADDED {b_1:W}, with nothing
	 * REMOVED.
	 */
	private static void reloadRedisCategoryShardInfo() throws Exception {
		LOGGER.info("Reloading category Shard informations : Started");
		Map<String, String> categoryShardCIP = getResultSetAsMap(QueryProvider.get(GET_REDIS_CATEGORY_SHARD_CIP, STARTUP_SCHEMA));
		Map<String,Map<String,String>> changesMap = new HashMap<>();
		// Works on a copy, so keys left in it after the loop are exactly those missing from the
		// database.
		Map<String,String> localCategoryShardVsIp = new HashMap<>(categoryShardVSIp);
		// Collects the category part of every current key; only categories missing from this set
		// lose their pool registrations.
		Set<String> retainingCategory = new HashSet<>();
		String type=null; 
		for(Entry<String,String> map : categoryShardCIP.entrySet()) {
			if(Objects.nonNull(map.getKey()) && Objects.nonNull(map.getValue())) {
				String cip = localCategoryShardVsIp.get(map.getKey());
				// Splits at the last underscore, so a category name may itself contain
				// underscores.
				retainingCategory.add(map.getKey().substring(0, map.getKey().lastIndexOf('_')));
				if(Objects.isNull(cip)) {
					type = ADDED;
				}else { 
					// Each matched key is removed from the copy before comparing, so neither
					// unchanged nor modified keys count as removed.
					localCategoryShardVsIp.remove(map.getKey());
					if(map.getValue().equals(cip)) {
						continue;
					}else {
						type = MODIFIED;
						LOGGER.log(Level.INFO, "CIP modified for category -> {0} new cip -> {1} old cip -> {2} ", new Object[] {map.getKey(),map.getValue(),cip});
					}
				}
				// Entries of one change type gather in a single inner map keyed by that type.
				Map<String,String> changes = changesMap.get(type);
				if(Objects.isNull(changes)) {
					changes = new HashMap<String,String>();
				}
				LOGGER.log(Level.INFO, "type -> {0} category -> {1} cip -> {2}", new Object[] {type, map.getKey(), map.getValue()});
				changes.put(map.getKey(),map.getValue());
				changesMap.put(type, changes);
			}
		}
		if(!localCategoryShardVsIp.isEmpty()) {
			LOGGER.log(Level.INFO, "type -> REMOVED map -> {0}", new Object[] {localCategoryShardVsIp});
			changesMap.put(REMOVED, localCategoryShardVsIp);
		}
		// With no changes at all, nothing is cleared or reloaded.
		updateCategoryChanges(changesMap,retainingCategory);
		LOGGER.info("Reloading category Shard informations : Completed");
	}

	/**
	 * Runs a two-column query into a key-value map, through the read-only dedicated connection or
	 * the main database with the thread local restored afterwards.
	 */
	private static Map<String, String> getResultSetAsMap(String query) throws Exception {
		if(Configuration.isAppReadOnly) {
			return getResultMapUsingDedicatedConn(query, Cluster.getDedicatedConnectionForROAppServer());
		}else {
			Object obj = null;
			try {
				obj = SASThreadLocal.getThreadLocal();
				SASThreadLocal.setToMainDatabase();
				return DBUtil.getResultSetAsMap(query);
			}finally {
				SASThreadLocal.setThreadLocal(obj);
			}
		}
	}
	
	/**
	 * Closes only the statement and result set; the caller keeps the connection. A repeated key in
	 * column 1 keeps the value of the later row.
	 */
	public static Map<String,String> getResultMapUsingDedicatedConn(String query, java.sql.Connection connection) throws Exception {
		Map<String, String> map = new HashMap<>();
		try (Statement statement = connection.createStatement();){
			try (ResultSet resultSet = statement.executeQuery(query);) {
					while (resultSet.next()) {
						map.put(resultSet.getString(1), resultSet.getString(2));
				}
			}
		}
		return map;
	}
	/**
	 * Drops pools only for REMOVED and MODIFIED entries, since added shards get pools lazily. It
	 * then clears every cache, including the shared reservation hash, and reloads them so the next
	 * borrow of a dropped pool rebuilds it against the new IP.
	 */
	private static void updateCategoryChanges(Map<String, Map<String, String>> changesMap,Set<String> retainingCategory) throws  Exception {
		if(!changesMap.isEmpty()) {
			for(Entry<String, Map<String, String>> entry : changesMap.entrySet()) {
				LOGGER.info(entry.getKey()+" ---> "+entry.getValue());
				// Removal happens before the caches are cleared, while poolNameVSCategoryName
				// still maps base names to categories.
				if(REMOVED.equals(entry.getKey()) || MODIFIED.equals(entry.getKey())) {
					removePoolNameEntries(entry.getValue(),retainingCategory);
				}
			}
			
			redisCategoryCacheClear();
			loadCategoryShardIP();
			loadCategoryMaxShard();
			RedisConnectionTracer.loadRedisCIPAndCategory();
			loadClusterIpVsTlsPort();
			
		}
	}

	/**
	 * Also used as the failure path of the reload task; each table is refilled by its loader on
	 * next access.
	 */
	private static void redisCategoryCacheClear() {
		categoryShardVSIp.clear();
		categoryVSMaxShard.clear();
		RedisConnectionTracer.redisIpVsCategory.clear();
		clusterIpVsTlsPort.clear();
		// Deleting the reservation hash lets pool names be reserved again by later
		// initializations.
		removeJedisPoolMapping();
	}
	
	private static void updateCategoryShardVsIP(String type, Map<String, String> categoryShardVsIp) {
		if(type.equals(ADDED) || type.equals(MODIFIED)) {
			categoryShardVSIp.putAll(categoryShardVsIp);
		}else if(type.equals(REMOVED)) {
			for(String key:categoryShardVsIp.keySet()) {
				categoryShardVSIp.remove(key);
			}
		}
	}

	/**
	 * Here categoryShardVSIp is the parameter holding changed keys, not the static table. For each
	 * "<category>_<shard>" key, every base name in that category loses its pool "<base>_<shard>"
	 * and that pool's metadata.
	 */
	private static void removePoolNameEntries(Map<String, String> categoryShardVSIp, Set<String> retainingCategory) throws Exception {
		Set<String> removingCategory = new HashSet<>();
		String category=null;
		Integer shard=null;
		for(Entry<String, String> map : categoryShardVSIp.entrySet()) {
			category = map.getKey().substring(0, map.getKey().lastIndexOf('_'));
			// A key without a numeric part after its last underscore throws NumberFormatException.
			shard = Integer.parseInt(map.getKey().substring(map.getKey().lastIndexOf('_')+1));
			// A category that still has some shard in the database keeps its pool config and
			// category binding.
			if(!retainingCategory.contains(category)) {
				removingCategory.add(category);
			}
			for(String pName : getKeysByValue(poolNameVSCategoryName, category)) {
				String poolName = getPoolName(pName, shard);
				poolNameVSPool.remove(poolName);
				poolNameVSIp.remove(poolName);
				poolNameVSDBNo.remove(poolName);
				poolNameVSMaxConnection.remove(poolName);
				poolNameVSRedisTrace.remove(poolName);
			}
		}
		// Drops config and category binding only for categories no longer present anywhere in the
		// database.
		removeCategory(removingCategory);
	}

	/**
	 * Collects each removed base name so a single log line lists them all.
	 */
	private static void removeCategory(Set<String> removingCategory) throws Exception {
		if(!removingCategory.isEmpty()) {
			LOGGER.log(Level.INFO,"Removing poolconfig and pool for Categories ({0})", new Object[] {removingCategory});
			List<String> poolNames = new ArrayList<>();
			for(String category : removingCategory) {
				for(String pName : getKeysByValue(poolNameVSCategoryName, category)) {
					poolnameVSPoolConfig.remove(pName);
					poolNameVSCategoryName.remove(pName);
					poolNames.add(pName);
				}
			}
			LOGGER.log(Level.INFO, "Removed poolName entries : {0}", new Object[]{poolNames});
		}
	}
	
	/**
	 * Linear scan returning keys in map iteration order; ConcurrentHashMap holds no null values,
	 * so the equals call cannot hit null.
	 */
	private static List<String> getKeysByValue(Map<String,String> map, String value) {
		List<String> keys = new ArrayList<>();
		for(Entry<String,String> entry : map.entrySet()) {
			if(entry.getValue().equals(value)) {
				keys.add(entry.getKey());
			}
		}
		return keys;
	}

	/**
	 * Deletes the whole reservation hash for this main DB on the default server, port 6379, 5000
	 * ms timeout; a failure is logged only.
	 */
	private static void removeJedisPoolMapping() {
		try (Jedis jedis = new Jedis(getDefaultRedisIP(), PORT, 5000)){
			Long count = jedis.del(getJedisPoolMappingKey());
			LOGGER.log(Level.INFO, "The jedispool mapping key has been removed. Count : {0}", new Object[] {count});
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to remove the jedispool mapping key. Ex : ", e);
		}
	}
	
	/**
	 * Cached with a leading underscore so it can be appended straight onto the mapping key.
	 */
	private static String getMainDBIP() throws Exception {
		if(mainDBIP == null) {
			mainDBIP = "_" + GridComponents.getMainDBIP();
		}
		return mainDBIP;
	}
	
	/**
	 * Produces "jedispoolmapping_" followed by the main DB IP, built once and reused.
	 */
	private static String getJedisPoolMappingKey() throws Exception {
		if(jedisPoolMappingKey == null) {
			jedisPoolMappingKey = "jedispoolmapping"+getMainDBIP();
		}
		return jedisPoolMappingKey;
	}
	
	/**
	 * Loads TLS ports once while the table is empty. When not a cold start and
	 * "migrations-completed" is absent or below 37, no ports are read and every cluster uses 6379.
	 */
	private static void loadClusterIpVsTlsPort() throws Exception {
		if(clusterIpVsTlsPort.isEmpty()) {
			synchronized(clusterIpVsTlsPort) {
				if(clusterIpVsTlsPort.isEmpty()) {
					Map<String, String> gridConf = getResultSetAsMap(QueryProvider.get(GET_GRID_CONF_PROP_NAME_N_VAL, STARTUP_SCHEMA, "'migrations-completed'"));
					String migrationCompleted = gridConf.get("migrations-completed");
					// A non-numeric migrations-completed value makes parseInt throw out of this
					// method and out of getRedisPort.
					if(!SASPreProcessor.isColdStart && (!Objects.nonNull(migrationCompleted) || Integer.parseInt(migrationCompleted) < 37)) {
						LOGGER.log(Level.INFO, "The TLS_PORT column is not added in RedisCluster table.");
					}else {
						Map<String, String> cipVsPort = getResultSetAsMap(QueryProvider.get(GET_REDIS_CLUSTER_TLS_PORT, STARTUP_SCHEMA));
						for(Entry<String,String> map : cipVsPort.entrySet()) {
							if(Objects.nonNull(map.getKey()) && Objects.nonNull(map.getValue())) {
								clusterIpVsTlsPort.put(map.getKey(),Integer.valueOf(map.getValue()));
							}
						}
					}
				}
			} 
		}
	}

	/**
	 * Run through Propagator to pick up TLS port changes. Pools already built keep their old port
	 * until they are created again.
	 */
	public static class RedisTlsPortReloadTask implements Propagator.Task {
		@Override
		public void executeTask(List<Long> work, List<String> arg1) throws Exception {
			try {
				// Clears first so the emptiness check inside the loader forces a fresh query.
				clusterIpVsTlsPort.clear();
				loadClusterIpVsTlsPort();
				LOGGER.info("Redis tls port informations reloaded.");
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception occured while reloading tls port information.",e);
			}
		}
    }
}
