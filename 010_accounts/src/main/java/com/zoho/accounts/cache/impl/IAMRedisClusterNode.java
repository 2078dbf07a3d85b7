/*
 * Implements one Redis node of a cache cluster on Jedis connection pools, mapping the node API for
 * strings, bytes, hashes, sets, sorted sets, lists and counters onto Redis commands whose keys are
 * prefixed with the cluster name. The constructor always builds a write pool and then picks the
 * route for reads: a separate read host, a circuit-breaker pool handler shared by every node of
 * the same service, or the write pool itself. Most operations take a connection from getResource,
 * passing true for lookups, run one or a few commands, and hand the connection back in a finally
 * block through safeReturn. Failures are logged with the host and root cause attached as
 * thread-local log fields. Most methods then return a null, false, -1 or empty default, while the
 * hash, set and map-size calls rethrow as IAMCacheException. Connections can be wrapped in
 * IAMWrappedJedis, or in a subclass registered with setWrappedJedis, when the instrument setting
 * is on.
 */
package com.zoho.accounts.cache.impl;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.VOMap;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.cache.IAMCacheClusterNode;
import com.zoho.accounts.cache.IAMCacheException;
import com.zoho.accounts.cache.IAMCacheFactory;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.cache.framework.LuaScriptExecutor;
import com.zoho.instrument.redis.RedisConnectionCall;
import com.zoho.jedis.v448.HostAndPort;
import com.zoho.jedis.v448.Jedis;
import com.zoho.jedis.v448.JedisPool;
import com.zoho.jedis.v448.JedisPoolConfig;
import com.zoho.jedis.v448.Pipeline;
import com.zoho.jedis.v448.Response;
import com.zoho.jedis.v448.exceptions.JedisConnectionException;
import com.zoho.jedis.v448.exceptions.JedisException;
import com.zoho.jedis.v448.params.SetParams;
import com.zoho.jedis.v448.resps.Tuple;
import com.zoho.logs.logclient.LogClientThreadLocal;
import com.zoho.zcp.cache.cp.v100.ConnectionPoolFactory;
import com.zoho.zcp.cache.cp.v100.ConnectionPoolHandler;
import com.zoho.zcp.cache.cp.v100.RedisPoolConfig;
import com.zoho.zcp.cache.cp.v100.auth.CacheCredential;
import com.zoho.zcp.cache.cp.v100.auth.CachePrivilege;
import com.zoho.zcp.cache.cp.v100.auth.Credential;
import com.zoho.zcp.cache.cp.v100.auth.CredentialProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Cluster name, node name, ip, port and the hyper read-host fields used below are inherited from
 * IAMCacheClusterNode and set by its constructor before this class builds any pool.
 */
public class IAMRedisClusterNode extends IAMCacheClusterNode {

    /**
     * Pool for every write and for reads that have no separate route; also the pool whose active,
     * idle and waiter counts are logged when any checkout fails.
     */
    private JedisPool jedisPool;
    /**
     * Pool that getResource(true) draws from: a pool to the hyper read host, or the same object as
     * jedisPool. Stays null when the circuit-breaker pool is in use, because reads then go through
     * poolHandler and never consult it.
     */
    private JedisPool readPool;
    /**
     * Set only after the shared handler accepted a pool for this node; while true, every read goes
     * through getZCPResource.
     */
    private boolean slavePoolInitialized = false;
    /**
     * Class instantiated by instrumentJedis for each wrapped connection; it is static, so
     * setWrappedJedis changes it for every node in the JVM.
     */
    private static Class<IAMWrappedJedis> wrappedClass = IAMWrappedJedis.class;
    /**
     * Keys of the thread-local log fields that carry the failing host and the root-cause message.
     */
    private static final String CACHE_HOST = "iam_redis_host";
    private static final String CACHE_EXCEPTION = "iam_redis_exception";
    /**
     * Redis database index used by both pools and the circuit-breaker config; the constructor
     * replaces any value outside 0..15, so -1 only lasts until then.
     */
    protected int db = -1;
    /**
     * Circuit-breaker handler shared with other nodes of the same service; null when that mode is
     * off or its setup failed, and getZCPResource then falls back to a write-pool connection.
     */
    private ConnectionPoolHandler poolHandler = null;
    /**
     * One handler per service name for the whole JVM, so each service's credential is initialised
     * once and each node only registers its own pool with it.
     */
    private static final ConcurrentHashMap<String, ConnectionPoolHandler> SERVICE_POOL_HANDLERS = new ConcurrentHashMap<>();
    /**
     * Per-service monitor objects guarding the first creation of a handler; computeIfAbsent makes
     * every thread lock the same object for a given service.
     */
    private static final ConcurrentHashMap<String, Object> SERVICE_LOCKS = new ConcurrentHashMap<>();

    private static final Logger LOGGER = Logger.getLogger(IAMRedisClusterNode.class.getName());

    /**
     * The connection handed to callers when instrumentation is on: a Jedis over the pooled
     * connection of the given node, handing it back to its pool on close.
     */
    public static class IAMWrappedJedis extends Jedis {
        /**
         * Pooled connection whose socket this wrapper reuses; it is the object that gets closed,
         * so the pool receives back exactly what it handed out.
         */
        private final Jedis pooled;
        private final String clusterNodeName;

        /**
         * Hands the pooled connection's socket to the Jedis superclass, so commands on the wrapper
         * travel over the pooled connection rather than a new one. instrumentJedis looks up
         * exactly this (Jedis, String, String) signature by reflection, so a subclass must declare
         * a matching constructor of its own.
         */
        public IAMWrappedJedis(Jedis pooled, String ip, String clusterNodeName) {
            super(pooled.getConnection());
            this.pooled = pooled;
            this.clusterNodeName = clusterNodeName;
        }

        /**
         * Node name passed in by instrumentJedis, taken from the owning node's getClusterNodeName.
         */
        public String getClusterNodeName() {
            return clusterNodeName;
        }

        /**
         * Closes the pooled Jedis instead of running the superclass close, so closing a wrapper
         * returns the underlying connection to its pool rather than shutting the shared socket.
         */
        @Override
        public void close() {
            pooled.close();
        }
    }
    /**
     * Every Integer.parseInt here throws if its property is missing or not a number, so
     * MAX_ACTIVE, MAX_WAIT_MILLIS, MIN_IDLE, MAX_IDLE, DB, TIMEOUT and READ_TIMEOUT must all be
     * present in props. The write pool is always created; the read route is then chosen in order:
     * hyper read host, circuit-breaker handler, write pool.
     */
    public IAMRedisClusterNode(String cluster, String node,
                               String ip, int port,
                               Properties props) {
        super(cluster, node, ip, port, props);

        JedisPoolConfig config = new JedisPoolConfig();
        config.setMaxTotal(Integer.parseInt(props.getProperty(PoolProperties.MAX_ACTIVE.getPropName())));
        String clientName=null;
        config.setMaxWait(Duration.ofMillis(Integer.parseInt(props.getProperty(PoolProperties.MAX_WAIT_MILLIS.getPropName()))));
        config.setMinIdle(Integer.parseInt(props.getProperty(PoolProperties.MIN_IDLE.getPropName())));
        config.setMaxIdle(Integer.parseInt(props.getProperty(PoolProperties.MAX_IDLE.getPropName())));

        // The service name, when known, becomes the Redis client name on both pools and on the
        // circuit-breaker config.
        if(IAMProxy.getServiceName() != null) {
            clientName= IAMProxy.getServiceName();
        }
        this.db = Integer.parseInt(props.getProperty(PoolProperties.DB.getPropName()));
        // Out-of-range databases are replaced by the configured default, 1 unless overridden. Only
        // values above 15 are logged; a negative value is replaced silently. Example: 20 logs
        // SEVERE and becomes the default, while 3 is kept.
        if(db<0 || db > 15) {
            if(db>15) {
                LOGGER.log(Level.SEVERE, "Invalid Database for "+cluster+" cluster. Node: "+node);
            }
            db =  getDefaultDatabase();
        }
        // Logs the resolved settings with the raw property strings; no password is part of the
        // message.
        LOGGER.log(Level.INFO, "Logging the pool configs :: ip : {0}, port : {1}, timeout : {2}, readtimeout : {3}, clientname : {4}, db : {5}, maxwaitmillis : {6}, maxactive : {7}, minidle : {8}, maxidle : {9}", new Object[]{ip, port, props.getProperty(PoolProperties.TIMEOUT.getPropName()), props.getProperty(PoolProperties.READ_TIMEOUT.getPropName()), clientName, db, props.getProperty(IAMCacheClusterNode.PoolProperties.MAX_WAIT_MILLIS.getPropName()), props.getProperty(IAMCacheClusterNode.PoolProperties.MAX_ACTIVE.getPropName()), props.getProperty(IAMCacheClusterNode.PoolProperties.MIN_IDLE.getPropName()), props.getProperty(IAMCacheClusterNode.PoolProperties.MAX_IDLE.getPropName())});

        String userName = null;
        String password = null;
        String[] authCred = new String[]{null, null, null, null};
        // AUTH_CRED is split on ':@:' into four slots: user and password for this node, then user
        // and password for the read host. Without it all four stay null, and the pools are built
        // with a null user and password.
        if(props.containsKey(PoolProperties.AUTH_CRED.getPropName())) {
            authCred = PoolProperties.AUTH_CRED.compareSplit(props.getProperty(PoolProperties.AUTH_CRED.getPropName()), ":@:");
            userName = authCred[0];
            password = authCred[1];

            LOGGER.log(Level.INFO, "Redis auth user_name {0}", userName);
        }
        // Connection and socket read timeouts in milliseconds, shared by the write pool, the
        // read-host pool and the circuit-breaker config.
        int timeout = Integer.parseInt(props.getProperty(PoolProperties.TIMEOUT.getPropName()));
        int readTimeout = Integer.parseInt(props.getProperty(PoolProperties.READ_TIMEOUT.getPropName()));

        // Write pool; the trailing false and three nulls turn SSL off and leave its socket
        // factory, parameters and hostname verifier unset.
        jedisPool = new JedisPool(config, ip, port,  timeout, readTimeout, userName, password, db, clientName, false, null, null, null);

        // A separate read host is used only outside the accounts service, and only when
        // hyperenabled is exactly "true"; an absent property counts as false.
        boolean hyperEnabled = !IAMProxy.isAccountsService()
                && "true".equals(props.getProperty("hyperenabled", "false"));

        String readCluster = props.getProperty("hypercluster");

        // check if read cluster is present
        if(readCluster != null && ! readCluster.isEmpty()) {
            // hypercluster is parsed as host:port; together with the third and fourth credential
            // slots it describes the read host.
            HostAndPort host = HostAndPort.from(readCluster);
            hyperIp = host.getHost();
            hyperPort = host.getPort();
            hyperUserName = authCred[2];
            hyperPassword = authCred[3];
        }

        // Reads get their own pool only when the flag is on and a read host is known; that pool
        // reuses the write pool's sizing, timeouts, database and client name.
        if (hyperEnabled && hyperIp != null) {

            LOGGER.log(Level.INFO, "Redis hyper auth user_name {0}", hyperUserName);

            readPool = new JedisPool(config, hyperIp, hyperPort, timeout, readTimeout, hyperUserName, hyperPassword, db, clientName, false, null, null, null);

        } else if("true".equals(props.getProperty("nodeCircuitBreaker","false"))) {
            LOGGER.log(Level.INFO, "Circuit Breaker enabled for the Cluster : {0}",new Object[]{cluster});
            try {
                String service = null;
                // Four contacts-related pools share one service handler name and every other
                // cluster uses the other, so all nodes in the JVM register with at most two
                // handlers.
                if (!cluster.equalsIgnoreCase(MemCacheConstants.CONTACTS.getPoolName()) && !cluster.equals(MemCacheConstants.CONTACTS_SORTEDSET.getPoolName()) && !cluster.equals(MemCacheConstants.ZC_CACHE_POOL.getPoolName())
                        && !cluster.equals(MemCacheConstants.ZC_PHOTO.getPoolName())) {
                    service = "AaaServer";
                } else {
                    service = "ZohoContacts";
                }

                // Double-checked creation: the unlocked containsKey skips the lock once a handler
                // exists, and the second check inside the lock stops two nodes of the same service
                // from both creating and initialising a handler.
                Object serviceLock = SERVICE_LOCKS.computeIfAbsent(service, k -> new Object());

                if(!SERVICE_POOL_HANDLERS.containsKey(service)) {
                    synchronized (serviceLock) {
                        if (!SERVICE_POOL_HANDLERS.containsKey(service)) {
                            ConnectionPoolHandler handler = ConnectionPoolFactory.getInstance(service);
                            // A null handler is not stored, so a later node of the same service
                            // asks the factory again; this node then keeps poolHandler null.
                            if (handler != null) {
                                // The handler gets this node's read-only user and password plus a
                                // provider that can fetch current credentials again from the cache
                                // API.
                                handler.initCacheCredential(getROCredential(userName,password,service));
                                SERVICE_POOL_HANDLERS.put(service, handler);
                            }
                        }
                    }
                }
                // Read after the block, so a node whose handler was created by another node still
                // picks it up.
                poolHandler = SERVICE_POOL_HANDLERS.get(service);

                if(poolHandler  != null) {
                    CachePrivilege privilege = CachePrivilege.AGENT_READ_ONLY;
                    // Read-only pool config with the same sizing, timeouts, database and client
                    // name as the write pool.
                    RedisPoolConfig cbPoolConfig = new RedisPoolConfig.Builder().setMaxIdleConn(Integer.parseInt(props.getProperty(PoolProperties.MAX_IDLE.getPropName())))
                            .setReadTimeoutMillis(readTimeout)
                            .setConnectionTimeoutMillis(timeout)
                            .setDbName(db)
                            .setMaxWaitMillis(Integer.parseInt(props.getProperty(PoolProperties.MAX_WAIT_MILLIS.getPropName())))
                            .setMaxActiveConn(Integer.parseInt(props.getProperty(PoolProperties.MAX_ACTIVE.getPropName())))
                            .setCachePrivilege(privilege)
                            .setClientName(clientName)
                            .setRedisPort(port)
                            .build();

                    // Registers the pool under this node's name; getZCPResource later asks the
                    // handler for connections by that same name.
                    poolHandler.initializeJedisPool(getClusterNodeName(), ip, cbPoolConfig);
                    // Set last, so a failure anywhere above leaves reads on the write pool.
                    slavePoolInitialized=true;
                }
            } catch (Exception e) {
                // Setup failures are only logged; the node keeps working and serves reads from the
                // write pool.
                LOGGER.log(Level.INFO, "ZCP : Exception while initializing Redis pool config {0}", new Object[]{e});
            }
        }
        // Reached with readPool null whenever the read-host branch did not run and the
        // circuit-breaker branch did not finish.
        if(!slavePoolInitialized && readPool == null) {
            readPool = jedisPool; // reads fall back to the write pool
        }
    }


    /**
     * Builds the credential for a shared handler: the node's read-only user and password as the
     * fixed credential, plus a provider that looks up the current user and password for
     * serviceName and this process's service and deployment. When that lookup returns nothing, the
     * provider maps AGENT_READ_ONLY to a null credential.
     */
    private static CacheCredential getROCredential(String username, String password, String serviceName) {

        CredentialProvider provider = () -> {
            String user = null;
            String pass = null;
            Credential cred = null;
            VOMap<String> authData = IAMProxy._getIAMInstance().getCacheAPI().getRedisAuthMap(serviceName, IAMProxy.getServiceName(), IAMProxy.getDeploymentName());
            if (authData != null && !authData.isEmpty()) {
                user = (String)authData.get(MemCacheConstants.RedisAuth.AUTH_USER.getConfigName());
                pass = (String)authData.get(MemCacheConstants.RedisAuth.AUTH_PASS.getConfigName());

                cred = new Credential(user, pass);
            }

            LOGGER.log(Level.INFO, "ZCP : RO cred called for username fetched as: {0}", new Object[]{user});
            Map<CachePrivilege, Credential> map = new HashMap<>();
            map.put(CachePrivilege.AGENT_READ_ONLY, cred);
            return map;


        };

        CacheCredential cacheCred = new CacheCredential.Builder().setReadOnlyCredential(new Credential(username, password))
                .setCredentialProvider(provider).build();

        return cacheCred;

    }


    /**
     * Database used when the configured one is outside 0..15; 1 unless REDIS_CLUSTER_DB is set.
     */
    private int getDefaultDatabase() {
        return AccountsConfiguration.getConfigurationTyped(AccountsConfiguration.REDIS_CLUSTER_DB.getConfigName(), 1);
    }

    /**
     * Largest number of members sent in one ZADD by putIntoSortedSet(key, map); 1000 unless
     * configured.
     */
    private int getZSETCount() {
        return AccountsConfiguration.getConfigurationTyped(AccountsConfiguration.REDIS_ZADD_COUNT.getConfigName(), 1000);
    }

    /**
     * Number of queued keys after which remove(List) flushes a batch; 1000 unless configured.
     */
    private int getUnlinkCount() {
        return AccountsConfiguration.getConfigurationTyped(AccountsConfiguration.REDIS_UNLINK_COUNT.getConfigName(), 1000);
    }

    /**
     * Keys per MGET in getMulti; 1000 unless configured, and -1 switches getMulti to the
     * single-MGET getMulti_Old.
     */
    private int getMgetCount() {
        return AccountsConfiguration.getConfigurationTyped(AccountsConfiguration.REDIS_MGET_COUNT.getConfigName(), 1000);
    }

    /**
     * Registers the wrapper class for all nodes; a class that is not IAMWrappedJedis or a subclass
     * of it is ignored without error.
     */
    public static void setWrappedJedis(Class classInstance) {
    	if(IAMWrappedJedis.class.isAssignableFrom(classInstance)) {
    		wrappedClass = classInstance;
    	}
    }

    /**
     * Creates the wrapper through the registered class's own declared (Jedis, String, String)
     * constructor, passing the pooled connection, host and node name. Any reflection failure,
     * including a subclass that lacks that constructor, comes out as an unchecked
     * RuntimeException.
     */
    public static Jedis instrumentJedis(Jedis jedis,String ip,String clusterNodeName) {
    	IAMWrappedJedis wrappedJedis = null;
		try {
			wrappedJedis = wrappedClass.getDeclaredConstructor(Jedis.class,String.class,String.class).newInstance(jedis,ip,clusterNodeName);
			return wrappedJedis;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
    }

    /**
     * Destroys the write pool, then the read pool; an exception from either is only logged, and
     * one thrown by the first skips the second.
     */
    public void destroy() {
        try {
            if (jedisPool != null) {
                jedisPool.destroy();
            }
            if (readPool != null) {
                readPool.destroy();
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception when destroying", ex);
        }

    }

    /**
     * Write connection; same as getResource(false).
     */
    public Jedis getResource() throws IAMCacheException {
        return getResource(false);
    }

    /**
     * Asks the shared circuit-breaker handler for a connection by this node's name. Without a
     * handler it logs and falls back to a write-pool connection. A handler failure is rethrown as
     * IAMCacheException with the cluster name in its message and the failure's own cause as the
     * cause.
     */
    public Jedis getZCPResource() throws IAMCacheException {
        Jedis tmp = null;
        if (poolHandler == null) {
            LOGGER.log(Level.WARNING, "Circuit breaker pool handler not initialized for cluster: " + getClusterName());
            return getResource();
        }
        try {
            tmp = poolHandler.getRedisConnection(getClusterNodeName());
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception is getting connection from circuit breaker connention pool", e);
            IAMCacheException ice = new IAMCacheException("IAM " + getClusterName() + " : " + e.getMessage(), e.getCause());
            throw ice;
        }
        return tmp;
    }

    /**
     * read=true picks the read route: the circuit-breaker handler when it was set up, otherwise
     * readPool, which may be the write pool itself. The checkout is timed by a RedisConnectionCall
     * for this host, node and database. Failures here are logged, not thrown, so a caller gets
     * null when no connection could be taken; only the circuit-breaker route throws.
     */
    public Jedis getResource(boolean read) throws IAMCacheException {
        if (read && slavePoolInitialized) {
            return getZCPResource();
        }
        Jedis tmp = null;
        RedisConnectionCall call = RedisConnectionCall.newInstance(ip, getClusterNodeName(), db);
        try {
        	call.start();
        	if(read) {
        		tmp = readPool.getResource();
        	}
        	else {
        		tmp = jedisPool.getResource();
        	}
        	// Wrapping is on unless iam.cache.cluster.instrument is set false. If wrapping throws,
        	// tmp still holds the unwrapped pooled connection, and that is what gets returned.
        	if((boolean) AccountsConfiguration.getConfigurationTyped("iam.cache.cluster.instrument", true)) {
        		tmp = instrumentJedis(tmp,ip,getClusterNodeName());
        	}
            call.complete();
        } catch (Exception e) {
            IAMCacheException ice =
                    new IAMCacheException("IAM " + getClusterName() + " : " + e.getMessage(), e.getCause());
            // The call is completed with the wrapped exception, so the failed checkout is recorded
            // with its cause.
            call.complete(ice);
            addCustomLogFields(ip, findRootCause(e));
            // Pool counts always come from the write pool, even when the failed checkout was a
            // read.
            String msg = "Execption during get resource in cluster::"+ clusterName + " ip :::" + ip + " "
                    +"pooldata::: "+jedisPool.getNumActive() + " "+ jedisPool.getNumIdle() + " "+ jedisPool.getNumWaiters();
            LOGGER.log(Level.WARNING,msg,e);
            removeCustomLogFields();
        }
        return tmp;
    }

    /**
     * Walks the cause chain to its end and returns the message of the innermost throwable.
     * Example: a JedisConnectionException caused by a SocketTimeoutException yields the timeout's
     * message. If the innermost message is null, null is returned even when outer throwables had
     * text.
     */
    public static String findRootCause(Throwable throwable) {
        Throwable temp = throwable;
        String rootCause = null;
        while (temp != null) {
            rootCause = temp.getMessage();
            temp = temp.getCause();
        }
        return rootCause;
    }

    /**
     * Attaches host and root cause to the current thread's log context under the application
     * scope, so the next log line carries them; every caller removes them again right after
     * logging.
     */
    public void addCustomLogFields(String ip, String cause) {
        LogClientThreadLocal.addCustomField("application", IAMRedisClusterNode.CACHE_HOST, ip);
        LogClientThreadLocal.addCustomField("application", IAMRedisClusterNode.CACHE_EXCEPTION, cause);
    }

    /**
     * Clears both fields from this thread's log context; without this they would stay attached to
     * later, unrelated log lines on the same thread.
     */
    public void removeCustomLogFields() {
        String[] redisKeys = new String[]{CACHE_HOST, CACHE_EXCEPTION};
        LogClientThreadLocal.removeCustomFields("application", redisKeys);
    }

    /**
     * Deletes one key with DEL when unlink is disabled in configuration, otherwise with UNLINK;
     * both reply with the number removed, so 1 means the key existed. A missing connection or a
     * connection error goes to retry, which only logs the key. The finally block always runs the
     * debug logger in clear mode without a connection, so it only logs, then returns the
     * connection.
     */
    @Override
    public void remove(MemCacheKey key) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        boolean isCleared = false;
        try {
            cli = getResource();
            if (cli == null) {
                retry(key);
                return;
            }
            if (AccountsConfiguration.DISABLE_REDIS_UNLINK_COMMAND.toBooleanValue()) {
                isCleared = cli.del(getKeyWithClusterName(key)) == 1L;
            } else {
                isCleared = cli.unlink(getKeyWithClusterName(key)) == 1L;
            }

            // A reply of 0, meaning the key was already absent, hands the prefixed key to
            // syncHyperMem.
            if (!isCleared) {
                syncHyperMem(getKeyWithClusterName(key));
            }
        } catch (JedisConnectionException jce) {
            broken = true;
            addCustomLogFields(ip, findRootCause(jce));
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            retry(key);
            return;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in removing key {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
        } finally {
            iam2RedisDebugSuffixLogger(null, key, null, false, isCleared);
            safeReturn(cli, broken);
        }
    }

    /**
     * Sends pending keys: UNLINK for keyList and DEL for delList, except that with unlink disabled
     * the UNLINK keys are moved into delList and sent with DEL. A reply count lower than the batch
     * size hands the whole batch to syncHyperMem.
     */
    private void clearBulkKeys(List<String> keyList,List<String> delList, Jedis cli) {
        if (!keyList.isEmpty()) {
            if (AccountsConfiguration.DISABLE_REDIS_UNLINK_COMMAND.toBooleanValue()) {
                delList.addAll(keyList);
            } else {
                String clearKeys[] = keyList.toArray(new String[keyList.size()]);
                long clearCount = cli.unlink(clearKeys);
                if (keyList.size() != clearCount) {
                    syncHyperMem(clearKeys);
                }
            }
        }

        if (!delList.isEmpty()) {
            String clearKeys[] = delList.toArray(new String[delList.size()]);
            long clearCount = cli.del(clearKeys);
            if (delList.size() != clearCount) {
                syncHyperMem(clearKeys);
            }
        }
    }

    /**
     * Removes many keys over one connection, routing each to DEL when the key asks for it and to
     * UNLINK otherwise, and calling clearBulkKeys every maxCount queued keys and once more at the
     * end. Example with the default 1000 and 2500 queued keys: clearBulkKeys runs when tcount
     * reaches 1000 and 2000, then after the loop. Null or empty input returns before any
     * connection is taken.
     */
    public void remove(List<MemCacheKey> keys) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        try {
            if (keys == null || keys.size() < 1) {
                return;
            }
            List<String> keyList = new ArrayList<>();
            List<String> delList = new ArrayList<>();
            int tcount = 0;
            int maxCount = getUnlinkCount();
            cli = getResource();
            if(cli == null) {
                // No connection: the whole list goes to the retry hook, which only logs it.
                retry(MemCacheConstants.Operation.UNLINK, keys);
                return;
            }
            for(MemCacheKey key:keys) {
                // A true return means the debug logger already deleted and logged this key itself,
                // so it is neither counted nor queued.
                if(iam2RedisDebugSuffixLogger(cli, key, null, false,false)){continue;}
                tcount++;
                if (key.useDeleteCommand()) {
                    delList.add(getKeyWithClusterName(key));
                } else {
                    keyList.add(getKeyWithClusterName(key));
                }
                // tcount only counts queued keys, so keys handled by the debug logger do not
                // shorten a batch.
                if (tcount%maxCount==0){
                    clearBulkKeys(keyList, delList, cli);
                }
            }
            clearBulkKeys(keyList, delList, cli);
        } catch (JedisConnectionException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            retry(MemCacheConstants.Operation.UNLINK, keys);
            return;
        } catch (Exception e) {
            // Non-connection errors are logged with all the keys and swallowed; the caller sees no
            // exception.
            MemCacheKey[] keysArray = keys.toArray(new MemCacheKey[keys.size()]);
            LOGGER.log(Level.WARNING, "Redis Cluster error in removing keys {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(keysArray), e});
        } finally {
            safeReturn(cli, broken);
        }
    }

    /**
     * Byte form of the prefixed key, encoded with the platform default charset.
     */
    public byte[] getBytesKeyWithClusterName(MemCacheKey key) {
        return getKeyWithClusterName(key).getBytes();
    }

    /**
     * Every Redis key this node touches comes from here or its byte form, prefixed with
     * clusterName by the key's own rule.
     */
    public String getKeyWithClusterName(MemCacheKey key) {
        return key.getKeyWithPoolPrefix(clusterName);
    }

    /**
     * Put-mode shortcut used by the write paths; with no connection and isCleared false, it can
     * only log.
     */
    public void iam2RedisDebugSuffixLogger(MemCacheKey key, String value, boolean isPut) {
        iam2RedisDebugSuffixLogger(null, key, value, isPut, false);
    }


    /**
     * Debug hook, active only when ENABLE_IAM2_REDIS_DEBUG is on and key is non-null. In put mode
     * it logs the key with a stack trace when the key's log flags ask for it, and always returns
     * false. In clear mode it returns false unless the key has its cache-key or delete-key log
     * flag. Otherwise, given a connection and isCleared false, it deletes the key itself, logs
     * whether that removed it, and returns true so remove(List) skips the key.
     */
    public boolean iam2RedisDebugSuffixLogger(Jedis cli, MemCacheKey key, String value, boolean isPut, boolean isCleared) {
        try {
            String message;
            if(key == null || !AccountsConfiguration.ENABLE_IAM2_REDIS_DEBUG.toBooleanValue()) {
                return false;
            }
            if(isPut) {
                // A literal "null" value is logged only for keys that opt in to null logging.
                if(key.isCacheKeyLogEnabled() || (key.isNullCacheKeyLogEnabled() && "null".equals(value))) {
                    String cacheKey = MemCacheUtil.getMorphedMemCacheKey(key);
                    message = "IAM2 debug put key -- " + cacheKey + " :: value -- " + value + ", trace -- ";
                    // The new Exception() is never thrown; it only makes the log record carry the
                    // caller's stack trace.
                    MemCacheUtil.LOGGER.log(Level.INFO, message, new Exception());
                }
                if (key.isDataCacheKeyLogEnabled()) {
                    String cacheKey = MemCacheUtil.getMorphedMemCacheKey(key);
                    // Logs only whether a value is present, with a timestamp, not the value
                    // itself.
                    boolean isValidValue = value != null;
                    message = "Is valid cache exists for the -- " + cacheKey + " :: value -- " + isValidValue + " :: time -- " + System.currentTimeMillis() + ", trace -- ";
                    MemCacheUtil.LOGGER.log(Level.INFO, message, new Exception());
                }
                return false;
            } else {
                if (!(key.isCacheKeyLogEnabled() || key.isDeleteCacheKeyLogEnabled())) {
                    return false;
                }
                String cacheKey = MemCacheUtil.getMorphedMemCacheKey(key);
                if(cli != null && !isCleared) {
                    String keyStr = getKeyWithClusterName(key);
                    // Same command choice as remove(key), plus DEL whenever the key itself asks
                    // for it.
                    if (key.useDeleteCommand() || AccountsConfiguration.DISABLE_REDIS_UNLINK_COMMAND.toBooleanValue()) {
                        isCleared = cli.del(keyStr) == 1L;
                    } else {
                        isCleared = cli.unlink(keyStr) == 1L;
                    }
                    if (!isCleared) {
                        syncHyperMem(keyStr);
                    }
                }
                message = "IAM2 debug clear key -- " + cacheKey + ", isCleared -- " + isCleared + ", trace -- ";
                MemCacheUtil.LOGGER.log(Level.INFO, message, new Exception());
                return true;
            }
        } catch (Exception e) {
            // A failure here is logged and counts as not handled, so remove(List) still deletes
            // the key the normal way.
            String msg = isPut ? "Issue in iam2 put debug" : "Issue in iam2 clear debug";
            LOGGER.log(Level.WARNING, msg, e);
        }
        return false;
    }

    /**
     * Plain SET with no expiry; the debug hook runs before a connection is taken. Every error,
     * including a null connection, is logged and swallowed, so the declared IAMCacheException is
     * never thrown from here.
     */
    @Override
    public void put(MemCacheKey key, String value) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        try {
            iam2RedisDebugSuffixLogger(key, value, true);
            cli = getResource();
            cli.set(getKeyWithClusterName(key), value);
        } catch (JedisConnectionException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            broken = true;
            return;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in putting key {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
        } finally {
            safeReturn(cli, broken);
        }
    }

    /**
     * SETEX with validity converted from milliseconds to whole seconds by integer division: 90500
     * ms becomes 90 s.
     */
    @Override
    public void put(MemCacheKey key, String value, long validity) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        try {
            iam2RedisDebugSuffixLogger(key, value, true);
            cli = getResource();
            cli.setex(getKeyWithClusterName(key), (int) (validity / 1000L), value);
        } catch (JedisConnectionException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            broken = true;
            return;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in putting key {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
        } finally {
            safeReturn(cli, broken);
        }
    }

    /**
     * SET with KEEPTTL, so a value overwritten here keeps the expiry the key already had, and a
     * key without one stays without.
     */
    @Override
    public void put(MemCacheKey key, String value, boolean keepTTL) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        try {
            iam2RedisDebugSuffixLogger(key, value, true);
            cli = getResource();
            cli.set(getKeyWithClusterName(key), value, new SetParams().keepttl());
        } catch (JedisConnectionException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            broken = true;
            return;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in putting key {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
        } finally {
            safeReturn(cli, broken);
        }
    }

    /**
     * Byte read through the read route; a miss, a connection error and any other error all return
     * null.
     */
    @Override
    public byte[] getBytes(MemCacheKey key) throws IAMCacheException {
        Jedis cli = null;
        byte[] ret = null;
        boolean broken = false;
        try {
            cli = getResource(true);
            ret = cli.get(getBytesKeyWithClusterName(key));
        } catch (JedisConnectionException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            broken = true;
            return ret;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in getting key {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            return ret;
        } finally {
            safeReturn(cli, broken);
        }
        return ret;
    }

    /**
     * String read through the read route, with the same null result for a miss or any error as
     * getBytes.
     */
    @Override
    public Object get(MemCacheKey key) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        String obj = null;
        try {
            cli = getResource(true);
            obj = cli.get(getKeyWithClusterName(key));
        } catch (JedisConnectionException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            return obj;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in getting key {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            return obj;
        } finally {
            safeReturn(cli, broken);
        }
        return obj;
    }

    /**
     * -1 is the no-expiry marker understood by the overload below.
     */
    @Override
    public void put(MemCacheKey key, byte[] value) throws IAMCacheException {
        put(key, value, -1);
    }

    /**
     * expirySec of -1 means SET with no expiry; any other value, including 0, goes to SETEX.
     * Unlike the String puts, every JedisException, not only connection errors, marks the
     * connection broken.
     */
    @Override
    public void put(MemCacheKey key, byte[] value, int expirySec) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        try {
            // Fenced separately so a failure building the String for the debug hook cannot stop
            // the write.
            try{
                iam2RedisDebugSuffixLogger(key, new String(value), true);
            }catch (Exception e){
                LOGGER.log(Level.WARNING, "Issue in iam2 put debug", e);
            }
            cli = getResource();
            if (expirySec == -1) {
                cli.set(getBytesKeyWithClusterName(key), value);
            } else {
                cli.setex(getBytesKeyWithClusterName(key), expirySec, value);
            }
        } catch (JedisException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            return;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in putting key {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
        } finally {
            safeReturn(cli, broken);
        }
    }

    /**
     * Writes all pairs in one MSET as a flat key, value, key, value array with prefixed keys, and
     * sets no expiry. A null map does nothing; an empty map still takes and returns a connection
     * but sends no command.
     */
    @Override
    public void putMulti(HashMap<MemCacheKey, String> keyValues) {
        if (keyValues != null) {
            Jedis jedis = null;
            boolean broken = false;
            try {
                List<String> keyValuesList = new ArrayList<>(keyValues.size() * 2);
                for (Map.Entry<MemCacheKey, String> entry : keyValues.entrySet()) {
                    iam2RedisDebugSuffixLogger(entry.getKey(), entry.getValue(), true);
                    keyValuesList.add(getKeyWithClusterName(entry.getKey()));
                    keyValuesList.add(entry.getValue());
                }
                jedis = getResource();
                if (keyValuesList.size() > 0) {
                    jedis.mset(keyValuesList.toArray(new String[keyValuesList.size()]));
                }
            } catch (JedisException jce) {
                addCustomLogFields(ip, findRootCause(jce));
                broken = true;
                LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
                removeCustomLogFields();
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Redis Cluster error in putMulti {0}", e);
            } finally {
                safeReturn(jedis, broken);
            }
        }
    }

    /**
     * Batched MGET over the read route. Keys are prefixed in order and sent maxCount at a time,
     * and replies are appended in that order, so values.get(i) belongs to keys[i]. Example with
     * maxCount 1000 and 2500 keys: MGETs of 1000, 1000 and 500. Only hits are kept, keyed by the
     * unprefixed getKey(). The map is filled only after every batch, so an error in any batch
     * returns it empty.
     */
    @Override
    public Map<String, Object> getMulti(MemCacheKey[] keys) {
        if(getMgetCount() == -1) {
            return getMulti_Old(keys);
        }
        Map<String, Object> map = new HashMap<>();
        if (keys == null) {
            return map;
        }
        Jedis cli = null;
        boolean broken = false;
        int maxCount = getMgetCount();
        int keysLength = keys.length;
        List<String> values = new ArrayList<>(keysLength);
        // Initial capacity is the smaller of the key count and the batch size.
        List<String> cacheableKeys = new ArrayList<>(keysLength < maxCount ? keysLength : maxCount);
        try {
            cli = getResource(true);
            for (var memCacheKey : keys) {
                cacheableKeys.add(getKeyWithClusterName(memCacheKey));
                if (cacheableKeys.size() == maxCount) {
                    values.addAll(cli.mget(cacheableKeys.toArray(new String[maxCount])));
                    cacheableKeys.clear();
                }
            }
            if (cacheableKeys.size() > 0) {
                values.addAll(cli.mget(cacheableKeys.toArray(new String[cacheableKeys.size()])));
            }
            if (!values.isEmpty()) {
                for (int i = 0; i < keysLength; i++) {
                    if (values.get(i) != null) {
                        map.put(keys[i].getKey(), values.get(i));
                    }
                }
            }
        } catch (JedisConnectionException e) {
            addCustomLogFields(ip, findRootCause(e));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", e);
            removeCustomLogFields();
            return map;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in mget {0}", e);
            return map;
        } finally {
            safeReturn(cli, broken);
        }
        return map;
    }

    /**
     * Single-MGET path used when the batch size is configured as -1. Only cacheable keys are
     * prefixed, packed from the front of keysArray; replies are then mapped back to keys[i] by
     * position, keeping hits only.
     */
    private Map<String, Object> getMulti_Old(MemCacheKey[] keys) {
        Map<String, Object> map = new HashMap<>();
        if (keys == null) {
            return map;
        }
        String keysArray[] = new String[keys.length];
        int i = 0;
        for (var memCacheKey : keys) {
            if (memCacheKey.isCacheable()) {
                keysArray[i] = getKeyWithClusterName(memCacheKey);
                i++;
            }
        }
        Jedis jedis = null;
        boolean broken = false;
        try {
            jedis = getResource(true);
            List<String> values = jedis.mget(keysArray);
            if (values != null) {
                for (i = 0; i < keysArray.length; i++) {
                    if (values.get(i) != null) {
                        map.put(keys[i].getKey(), values.get(i));
                    }
                }
            }
        } catch (JedisConnectionException e) {
            addCustomLogFields(ip, findRootCause(e));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", e);
            removeCustomLogFields();
            return map;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in mget {0}", e);
            return map;
        } finally {
            safeReturn(jedis, broken);
        }
        return map;
    }

    /**
     * Byte-valued counterpart of getMulti_Old: always one MGET whatever the batch-size setting,
     * with the same packing of cacheable keys and the same hits-only result keyed by getKey().
     */
    @Override
    public Map<String, byte[]> getMultiBytes(MemCacheKey[] keys) {
        Map<String, byte[]> map = new HashMap<>();
        if (keys == null) {
            return map;
        }
        byte keysArray[][] = new byte[keys.length][];
        int i = 0;
        for (var memCacheKey : keys) {
            if (memCacheKey.isCacheable()) {
                keysArray[i] = getBytesKeyWithClusterName(memCacheKey);
                i++;
            }
        }
        Jedis jedis = null;
        boolean broken = false;
        try {
            jedis = getResource(true);
            List<byte[]> values = jedis.mget(keysArray);
            if (values != null) {
                for (i = 0; i < keysArray.length; i++) {
                    if (values.get(i) != null) {
                        map.put(keys[i].getKey(), values.get(i));
                    }
                }
            }
        } catch (JedisConnectionException e) {
            addCustomLogFields(ip, findRootCause(e));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", e);
            removeCustomLogFields();
            return map;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in putMulti {0}", e);
            return map;
        } finally {
            safeReturn(jedis, broken);
        }
        return map;
    }

    /**
     * Returns a connection by closing it; for a pooled or wrapped Jedis this hands it back to its
     * pool. A null cli, left by a failed checkout, is skipped. Failures while closing are logged
     * and never propagate, so they cannot replace the caller's result or exception.
     */
    public void safeReturn(Jedis cli, boolean broken) {
        try {
            if (cli != null) {
                cli.close();
            }
        } catch (JedisException e) {
            addCustomLogFields(ip, findRootCause(e));
            LOGGER.log(Level.WARNING, "Exception " + e.getMessage(), e);
            removeCustomLogFields();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in returning cli cluster {0} node{1}.", new Object[]{clusterName, nodeName});
        }
    }

    /**
     * Sets one hash field from byte name and value, leaving any expiry alone; any JedisException
     * marks the connection broken, and every error is swallowed.
     */
    @Override
    public void putInHashMap(MemCacheKey key, String field, byte[] value) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        try {
            cli = getResource();
            cli.hset(getBytesKeyWithClusterName(key), field.getBytes(), value);
        } catch (JedisException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            return;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in putting key {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
        } finally {
            safeReturn(cli, broken);
        }

    }

    /**
     * String form of the single hash-field write; errors are logged and swallowed.
     */
    @Override
    public void putInHashMap(MemCacheKey key, String field, String value) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        try {
            cli = getResource();
            cli.hset(getKeyWithClusterName(key), field, value);
        } catch (JedisException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            return;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in putting key {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
        } finally {
            safeReturn(cli, broken);
        }
    }

    /**
     * HSET, then a separate EXPIRE on the whole hash only for a positive expirySec, so each such
     * write restarts the hash's lifetime; zero or negative leaves any existing expiry as it is.
     */
    @Override
    public void putInHashMap(MemCacheKey key, String field, String value, int expirySec) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        try {
            cli = getResource();
            cli.hset(getKeyWithClusterName(key), field, value);
            if (expirySec > 0) {
                cli.expire(getKeyWithClusterName(key), expirySec);
            }
        } catch (JedisException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            return;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in putting key {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
        } finally {
            safeReturn(cli, broken);
        }
    }

    /**
     * HDEL of the given fields on the write route; fields absent from the hash do not cause an
     * error.
     */
    @Override
    public void removeFromHashMap(MemCacheKey key, String... fields) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        try {
            cli = getResource();
            cli.hdel(getKeyWithClusterName(key), fields);

        } catch (JedisException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            return;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in putting key {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
        } finally {
            safeReturn(cli, broken);
        }

    }

    /**
     * Unlike the string reads, this hash read rethrows every failure as IAMCacheException, so
     * callers can tell an error apart from a missing field, which gives null.
     */
    @Override
    public Object getFromHashMap(MemCacheKey key, String field) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        try {
            cli = getResource(true);
            return cli.hget(getKeyWithClusterName(key), field);
        } catch (JedisException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            throw new IAMCacheException(jce);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in putting key {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            throw new IAMCacheException(e);
        } finally {
            safeReturn(cli, broken);
        }
    }

    /**
     * HGETALL through the read route; a missing key gives an empty map, while failures are
     * rethrown.
     */
    @Override
    public Map<String, String> getMap(MemCacheKey key) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        try {
            cli = getResource(true);
            return cli.hgetAll(getKeyWithClusterName(key));
        } catch (JedisException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            throw new IAMCacheException(jce);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error while get map with key {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            throw new IAMCacheException(e);
        } finally {
            safeReturn(cli, broken);
        }
    }

    /**
     * HMGET on a connection taken straight from the write pool, bypassing getResource, so it uses
     * neither the read route, the wrapper nor the checkout timing. The reply list lines up with
     * fields, so list.get(i) is the value of fields[i]. Returns null both for null fields and when
     * none of the fields exist, never an empty map.
     */
    @Override
    public Map<String, String> getMultiFromHashMap(MemCacheKey key, String... fields) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        try {
            if (fields == null) {
                return null;
            }
            cli = jedisPool.getResource();
            List<String> list = cli.hmget(getKeyWithClusterName(key), fields);
            Map<String, String> map = new HashMap<>();
            for (int i = 0; i < fields.length; i++) {
                if (list.get(i) != null) {
                    map.put(fields[i], list.get(i));
                }
            }
            return map.isEmpty() ? null : map;
        } catch (JedisException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            throw new IAMCacheException(jce);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in putting key {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            throw new IAMCacheException(e);
        } finally {
            safeReturn(cli, broken);
        }
    }

    /**
     * Returns a lazy IAMCacheHashIterator bound to this node with count and pattern passed
     * through; no connection is taken here, so the finally block has nothing to return.
     */
    @Override
    public Iterator<Map.Entry<String, String>> getMultiFromHashMap(MemCacheKey key, int count, String pattern) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        try {
            return new IAMCacheHashIterator(this, key, count, pattern);
        } catch (JedisException jce) {
            broken = true;
            addCustomLogFields(ip, findRootCause(jce));
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            throw new IAMCacheException(jce);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in putting key {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            throw new IAMCacheException(e);
        } finally {
            safeReturn(cli, broken);
        }
    }

    /**
     * Byte-valued HGET through the read route, rethrowing failures like getFromHashMap.
     */
    @Override
    public byte[] getBytesFromHashMap(MemCacheKey key, String field) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        try {
            cli = getResource(true);
            return cli.hget(getBytesKeyWithClusterName(key), field.getBytes());
        } catch (JedisException jce) {
            broken = true;
            addCustomLogFields(ip, findRootCause(jce));
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            throw new IAMCacheException(jce);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in putting key {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            throw new IAMCacheException(e);
        } finally {
            safeReturn(cli, broken);
        }
    }

    /**
     * Whole-hash iterator: an IAMCacheHashIterator given -1 as count and null as pattern.
     */
    @Override
    public Iterator<Map.Entry<String, String>> getHashMap(MemCacheKey key) throws IAMCacheException {
        try {
            return new IAMCacheHashIterator(this, key, -1, null);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in putting key {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            throw new IAMCacheException(e);
        }
    }

    /**
     * -1 is the no-expiry marker.
     */
    @Override
    public long addToSet(MemCacheKey key, String... values) throws IAMCacheException {
        return addToSet(key, -1, values);
    }

    /**
     * SADD returns how many values were new, so re-adding existing members gives 0. Any expirySec
     * other than -1, including 0, is then sent to EXPIRE as its own command. Failures are rethrown
     * as IAMCacheException.
     */
    @Override
    public long addToSet(MemCacheKey key, int expirySec, String... values) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        try {
            cli = getResource();
            long processLen = cli.sadd(getKeyWithClusterName(key), values);
            if (expirySec != -1) {
                cli.expire(getKeyWithClusterName(key), expirySec);
            }
            return processLen;
        } catch (JedisException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            throw new IAMCacheException(jce);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in adding to set {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            throw new IAMCacheException(e);
        } finally {
            safeReturn(cli, broken);
        }
    }

    /**
     * Pops up to count random members with SPOP; a count outside 0..1000 is refused before any
     * connection is taken, and a smaller set returns fewer members.
     */
    @Override
    public Set<String> fetchAndRemoveFromSet(MemCacheKey key, int count) throws IAMCacheException {
        if (count > 1000 || count < 0) {
            throw new IAMCacheException("Invalid Count Passed");
        }
        Jedis cli = null;
        boolean broken = false;
        try {
            cli = getResource();
            return cli.spop(getKeyWithClusterName(key), count);
        } catch (JedisException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            throw new IAMCacheException(jce);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in pop from set {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            throw new IAMCacheException(e);
        } finally {
            safeReturn(cli, broken);
        }
    }

    /**
     * SCARD through the read route; a missing key counts 0 and failures are rethrown.
     */
    @Override
    public long getCountInSet(MemCacheKey key) throws IAMCacheException {

        Jedis cli = null;
        boolean broken = false;
        try {
            cli = getResource(true);
            return cli.scard(getKeyWithClusterName(key));
        } catch (JedisException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            throw new IAMCacheException(jce);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in pop from set {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            throw new IAMCacheException(e);
        } finally {
            safeReturn(cli, broken);
        }
    }

    /**
     * True when at least one of the values was present and removed.
     */
    @Override
    public boolean removeFromSet(MemCacheKey key, String... values) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        try {
            cli = getResource();
            return cli.srem(getKeyWithClusterName(key), values) > 0;
        } catch (JedisException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            throw new IAMCacheException(jce);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in remove from set {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            throw new IAMCacheException(e);
        } finally {
            safeReturn(cli, broken);
        }
    }

    /**
     * Set iterator over this node, created lazily with -1 as count and null as pattern.
     */
    @Override
    public Iterator<String> getSet(MemCacheKey key) throws IAMCacheException {
        try {
            return new IAMCacheSetIterator(this, key, -1, null);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in get from set {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            throw new IAMCacheException(e);
        }
    }

    /**
     * SISMEMBER through the read route; failures are rethrown.
     */
    @Override
    public boolean isInSet(MemCacheKey key, String value) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        try {
            cli = getResource(true);
            return cli.sismember(getKeyWithClusterName(key), value);
        } catch (JedisException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            throw new IAMCacheException(jce);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in ismember from set {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            throw new IAMCacheException(e);
        } finally {
            safeReturn(cli, broken);
        }
    }

    /**
     * Turns an offset and page size into Redis's inclusive rank range: start 10 and limit 5 read
     * ranks 10 through 14. Ascending uses ZRANGE, otherwise ZREVRANGE. A non-positive limit or a
     * negative start returns null without touching Redis, as does any error.
     */
    @Override
    public List<String> getFromSortedSet(MemCacheKey key, long start, long limit, boolean isAsc) {
        if (limit <= 0 || start < 0) {
            return null;
        }
        Jedis cli = null;
        boolean broken = false;
        List<String> set = null;
        try {
            cli = getResource(true);
            if (isAsc) {
                set = cli.zrange(getKeyWithClusterName(key), start, start + limit - 1);
            } else {
                set = cli.zrevrange(getKeyWithClusterName(key), start, start + limit - 1);
            }
        } catch (JedisException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            return set;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in ismember from set {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            return set;
        } finally {
            safeReturn(cli, broken);
        }
        return set;
    }

    /**
     * Same paging rule as getFromSortedSet, returning each member with its score.
     */
    @Override
    public List<Tuple> getSortedSetWithScore(MemCacheKey key, long start, long limit, boolean isAsc) {
        if (limit <= 0 || start < 0) {
            return null;
        }
        Jedis cli = null;
        boolean broken = false;
        List<Tuple> tres = null;
        try {
            cli = getResource(true);
            if (isAsc) {
                tres = cli.zrangeWithScores(getKeyWithClusterName(key), start, start + limit - 1);
            } else {
                tres = cli.zrevrangeWithScores(getKeyWithClusterName(key), start, start + limit - 1);
            }
        } catch (JedisException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            return tres;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in SortedSetWithScore from set {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            return tres;
        } finally {
            safeReturn(cli, broken);
        }
        return tres;
    }

    /**
     * ZSCORE through the read route; null when the member is absent or the call failed.
     */
    @Override
    public Double getScore(MemCacheKey key, String field) {
        Jedis cli = null;
        boolean broken = false;
        Double score = null;
        try {
            cli = getResource(true);
            score = cli.zscore(getKeyWithClusterName(key), field);
        } catch (JedisException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            return score;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in ismember from set {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            return score;
        } finally {
            safeReturn(cli, broken);
        }
        return score;
    }

    /**
     * Adds one member or updates its score; errors are logged and swallowed.
     */
    @Override
    public void putIntoSortedSet(MemCacheKey key, String member, Double score) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        try {
            cli = getResource();
            cli.zadd(getKeyWithClusterName(key), score, member);
        } catch (JedisException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            return;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in ZADD to SortedSet {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
        } finally {
            safeReturn(cli, broken);
        }

    }

    /**
     * Sends a large map in chunks so no ZADD carries more than getZSETCount members. Example with
     * the default 1000 and 2500 entries: ZADDs of 1000, 1000 and then the remaining 500. A map at
     * or under the limit goes in one call.
     */
    @Override
    public long putIntoSortedSet(MemCacheKey key, Map<String, Double> map) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        long changedKeys = 0L;
        try {
            cli = getResource();
            if (map.size() > getZSETCount()) {
                int tcount = 0;
                Map<String, Double> tmap = new HashMap<>();
                for (String mkey : map.keySet()) {
                    tmap.put(mkey, map.get(mkey));
                    tcount++;
                    if (tcount == getZSETCount()) {
                        tcount = 0;
                        cli.zadd(getKeyWithClusterName(key), tmap);
                        tmap.clear();
                    }
                }
                if (tmap.size() > 0) {
                    cli.zadd(getKeyWithClusterName(key), tmap);
                }
            } else {
                cli.zadd(getKeyWithClusterName(key), map);
            }
        } catch (JedisException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            return changedKeys;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in ismember from set {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            return changedKeys;
        } finally {
            safeReturn(cli, broken);
        }
        return changedKeys;

    }

    /**
     * ZINCRBY returns the member's new score and creates an absent member at the increment; null
     * on error.
     */
    @Override
    public Double incrSortedSet(MemCacheKey key, String field, Double increment) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        Double score = null;
        try {
            cli = getResource();
            score = cli.zincrby(getKeyWithClusterName(key), increment, field);
        } catch (JedisException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            return score;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in ismember from set {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            return score;
        } finally {
            safeReturn(cli, broken);
        }
        return score;
    }

    /**
     * EXISTS through the read route; false both for a missing key and for a failure.
     */
    public boolean exists(MemCacheKey key) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        boolean isExists = false;
        try {
            cli = getResource(true);
            isExists = cli.exists(getBytesKeyWithClusterName(key));
        } catch (JedisConnectionException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            broken = true;
            removeCustomLogFields();
            return isExists;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in getting key {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            return isExists;
        } finally {
            safeReturn(cli, broken);
        }
        return isExists;
    }

    /**
     * ZCARD through the read route, with a follow-up EXISTS so a missing key reports -1 instead of
     * 0. An error leaves -1 unless ZCARD had already answered.
     */
    @Override
    public long getCountinSortedSet(MemCacheKey key) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        Long count = -1L;
        try {
            cli = getResource(true);
            count = cli.zcard(getBytesKeyWithClusterName(key));
            if (count == 0 && !cli.exists(getBytesKeyWithClusterName(key))) {
                return -1;
            }
        } catch (JedisConnectionException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            broken = true;
            removeCustomLogFields();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in getting key {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
        } finally {
            safeReturn(cli, broken);
        }
        return count;
    }

    /**
     * INCR returns the new value and treats a missing key as 0, so the first call yields 1; -1 on
     * error.
     */
    @Override
    public long increment(MemCacheKey key) throws IAMCacheException {
        Jedis cli = null;
        long incr = -1;
        boolean broken = false;
        try {
            cli = getResource();
            incr = cli.incr(getBytesKeyWithClusterName(key));
        } catch (JedisException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            return incr;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in ismember from set {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            return incr;
        } finally {
            safeReturn(cli, broken);
        }
        return incr;
    }

    /**
     * INCR, then a separate EXPIRE whenever expirySec is positive, so every increment restarts the
     * window rather than only the first.
     */
    @Override
    public long increment(MemCacheKey key, int expirySec) throws IAMCacheException {
        Jedis cli = null;
        long incr = -1;
        boolean broken = false;
        try {
            cli = getResource();
            incr = cli.incr(getBytesKeyWithClusterName(key));
            if (expirySec > 0) {
                cli.expire(getBytesKeyWithClusterName(key), expirySec);
            }
        } catch (JedisException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            return incr;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in increment with expiry for {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            return incr;
        } finally {
            safeReturn(cli, broken);
        }
        return incr;
    }

    /**
     * DECR returns the new value and treats a missing key as 0, so the first call yields -1, the
     * same value this method returns on error.
     */
    @Override
    public long decrement(MemCacheKey key) throws IAMCacheException {
        Jedis cli = null;
        long incr = -1;
        boolean broken = false;
        try {
            cli = getResource();
            incr = cli.decr(getBytesKeyWithClusterName(key));
        } catch (JedisException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            return incr;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in decrement for {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            return incr;
        } finally {
            safeReturn(cli, broken);
        }
        return incr;
    }

    /**
     * 0 means no expiry.
     */
    @Override
    public void putHashMap(MemCacheKey key, HashMap<String, String> hash) throws IAMCacheException {
        putHashMap(key, hash, 0);
    }

    /**
     * HMSET of all entries, then EXPIRE for a positive expirySec. The debug hook gets the field
     * names joined with commas, or "Null" for a null map, never the values.
     */
    @Override
    public void putHashMap(MemCacheKey key, HashMap<String, String> hash, int expirySec) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        try {
            cli = getResource();
            iam2RedisDebugSuffixLogger(key, hash != null? String.join(",",  hash.keySet()) : "Null", true);
            cli.hmset(getKeyWithClusterName(key), hash);
            if (expirySec > 0) {
                cli.expire(getKeyWithClusterName(key), expirySec);
            }
        } catch (JedisException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            return;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in hmset for {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            return;
        } finally {
            safeReturn(cli, broken);
        }
    }

    /**
     * RPUSH appends the values, in order, to the list's tail; no expiry is set.
     */
    @Override
    public void addToList(MemCacheKey key, List<String> values) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        try {
            cli = getResource();
            cli.rpush(getKeyWithClusterName(key), convertToArray(values));
        } catch (JedisException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            return;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in LPUSH for {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            return;
        } finally {
            safeReturn(cli, broken);
        }
    }

    /**
     * RPUSH, then EXPIRE for a positive expirySec, restarting the list's lifetime on each append.
     */
    @Override
    public void addToList(MemCacheKey key, int expirySec, List<String> values) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        try {
            cli = getResource();
            cli.rpush(getKeyWithClusterName(key), convertToArray(values));
            if (expirySec > 0) {
                cli.expire(getKeyWithClusterName(key), expirySec);
            }

        } catch (JedisException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            return;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in LPUSH for {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            return;
        } finally {
            safeReturn(cli, broken);
        }
    }

    /**
     * LRANGE 0 -1 reads the whole list through the read route; a missing key gives an empty list,
     * an error null.
     */
    @Override
    public List<String> getList(MemCacheKey key) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        try {
            cli = getResource(true);
            return cli.lrange(getKeyWithClusterName(key), 0, -1);
        } catch (JedisException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            return null;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in LRANGE for {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            return null;
        } finally {
            safeReturn(cli, broken);
        }
    }

    /**
     * limit goes to LRANGE as the inclusive end index, not a count: start 0 and limit 9 read up to
     * ten elements, and a negative limit counts back from the tail.
     */
    @Override
    public List<String> getList(MemCacheKey key, int start, int limit) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        try {
            cli = getResource(true);
            return cli.lrange(getKeyWithClusterName(key), start, limit);
        } catch (JedisException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            return null;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in LRANGE for {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            return null;
        } finally {
            safeReturn(cli, broken);
        }
    }

    /**
     * Runs a Lua script with the prefixed key as its only key and the elements as arguments. The
     * caller's elements list is changed: the prefixed key is inserted at index 0 and stays there.
     * The first reply row is a status header whose second entry is checked against two markers,
     * either of which gives null; the other rows are member and value pairs turned into a map from
     * member to long.
     */
    @Override
    public Map<String, Long> getMultiWithRankFromSortedSet(MemCacheKey key, List<String> elements) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        try {
            cli = getResource(true);
            elements.add(0, getKeyWithClusterName(key));
            ArrayList<ArrayList<Object>> result = (ArrayList<ArrayList<Object>>) LuaScriptExecutor.eval(cli, LuaScriptExecutor.SORTEDSET_MULTI_GET_WITH_SCORE, 1, convertToArray(elements));
            // An empty reply has no header to read.
            if (result.isEmpty()) {
                return null;
            }
            if (result.get(0).get(1).equals("WOP")) {
                LOGGER.log(Level.WARNING, "Wrong params sent for getMultiSSET key {0}", key);
                return null;
            }
            if (result.get(0).get(1).equals("ACM-404")) {
                return null;
            }
            // Drops the header so only data rows remain.
            result.remove(0);
            HashMap<String, Long> output = new HashMap<>();
            for (var data : result) {
                if (data.get(1) != null) {
                    // Missing values and values of an unknown type are reported as -1.
                    Long value = -1L;
                    if (data.get(1) instanceof String) {
                        String val = (String) data.get(1);
                        // Decimal strings are parsed as doubles and truncated toward zero: "12.7"
                        // becomes 12, while "42" is parsed directly as 42.
                        if (val.contains(".")) {
                            Double doubled = Double.parseDouble(val);
                            value = doubled.longValue();
                        } else {
                            value = Long.parseLong(val);
                        }
                    } else if (data.get(1) instanceof Long) {
                        value = (Long) data.get(1);
                    } else if (data.get(1) instanceof Double) {
                        Double doubled = (Double) data.get(1);
                        value = doubled.longValue();
                    } else if (data.get(1) instanceof Integer) {
                        Integer integ = (Integer) data.get(1);
                        value = integ.longValue();
                    } else {
                        LOGGER.log(Level.INFO, "Invalid type found in {0} for key {1} -- value {2}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), data.get(0), data.get(1)});
                    }
                    output.put(String.valueOf(data.get(0)), value);
                } else {
                    output.put(String.valueOf(data.get(0)), -1L);
                }
            }
            return output;
        } catch (JedisException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            return null;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in ZSET MULTI for {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            return null;
        } finally {
            safeReturn(cli, broken);
        }
    }

    /**
     * Replaces the list through the SET_LIST script, with the prefixed key as its one key and the
     * values as arguments; values are copied first, so the caller's list is not changed.
     */
    @Override
    public void setList(MemCacheKey key, List<String> values) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        try {
            cli = getResource();
            List<String> luaArgs = new ArrayList();
            luaArgs.addAll(values);
            luaArgs.add(0, getKeyWithClusterName(key));
            LuaScriptExecutor.eval(cli, LuaScriptExecutor.SET_LIST, 1, convertToArray(luaArgs));
        } catch (JedisException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            return;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in ZSET MULTI for {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            return;
        } finally {
            safeReturn(cli, broken);
        }
    }

    /**
     * Like setList, but the script gets two keys, the prefixed key and then the expiry seconds as
     * a string, followed by the values.
     */
    @Override
    public void setList(MemCacheKey key, int expirySec, List<String> values) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        try {
            cli = getResource();
            List<String> luaArgs = new ArrayList();
            luaArgs.addAll(values);
            luaArgs.add(0, getKeyWithClusterName(key));
            luaArgs.add(1, String.valueOf(expirySec));
            LuaScriptExecutor.eval(cli, LuaScriptExecutor.SET_LIST_WITH_EXPIRY, 2, convertToArray(luaArgs));
        } catch (JedisException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            return;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in ZSET MULTI for {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            return;
        } finally {
            safeReturn(cli, broken);
        }
    }

    /**
     * Counts members whose scores fall in the range; minRank and maxRank go to Redis as score
     * bounds, so forms such as "-inf" or "(5" work. -1 after any error.
     */
    @Override
    public Long zcount(MemCacheKey key, String minRank, String maxRank) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        try {
            cli = getResource(true);
            return cli.zcount(getKeyWithClusterName(key), minRank, maxRank);
        } catch (JedisException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in ZCOUNT for {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
        } finally {
            safeReturn(cli, broken);
        }
        return -1L;
    }

    /**
     * Takes its connection straight from the write pool, bypassing getResource. ZADD, then EXPIRE
     * on the whole set with validity turned into whole seconds, so each added member restarts the
     * set's lifetime: 60999 ms becomes 60 s.
     */
    @Override
    public void putIntoSortedSetWithExpiry(MemCacheKey key, String member, Double score, long validity) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        try {
            cli = jedisPool.getResource();
            cli.zadd(getKeyWithClusterName(key), score, member);
            cli.expire(getKeyWithClusterName(key), (int) (validity / 1000));
        } catch (JedisException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            return;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in ZADD to SortedSet {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
        } finally {
            safeReturn(cli, broken);
        }

    }

    /**
     * Copies into a String array for the varargs Jedis and script calls.
     */
    private String[] convertToArray(Collection<String> elements) {
        return elements.toArray(new String[elements.size()]);
    }

    /**
     * HLEN through the read route; a missing key counts 0 and failures are rethrown.
     */
    @Override
    public long getMapSize(MemCacheKey key) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        try {
            cli = getResource(true);
            return cli.hlen(getKeyWithClusterName(key));
        } catch (JedisException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            throw new IAMCacheException(jce);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in hlen {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            throw new IAMCacheException(e);
        } finally {
            safeReturn(cli, broken);
        }
    }

    /**
     * Failure hook for single-key removal: it only logs the key and does not repeat the removal.
     */
    @Override
    public void retry(MemCacheKey key) {
        LOGGER.log(Level.INFO, "Failed key:{0}", MemCacheUtil.getMorphedMemCacheKey(key));
    }

    /**
     * Failure hook for bulk operations: UNLINK entries are cast to a key list and logged, and any
     * other operation is only reported as unhandled. Errors here, a failed cast included, are
     * logged so the hook itself never throws.
     */
    @Override
    public void retry(MemCacheConstants.Operation operation, Object cacheEntry) {
        try {
            switch (operation) {
                case UNLINK:
                    List<MemCacheKey> keys = (List<MemCacheKey>) cacheEntry;
                    MemCacheKey[] keysArray = keys.toArray(new MemCacheKey[keys.size()]);
                    LOGGER.log(Level.INFO, "Failed key:{0}", MemCacheUtil.getMorphedMemCacheKey(keysArray));
                    break;
                default:
                    LOGGER.log(Level.WARNING, "Operation:{0} not handled.", operation);
                    break;
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while logging retry. op {0} entry {1} :: ex - {2}", new Object[]{operation, cacheEntry, e});
        }
    }

    /**
     * Sets an expiry given in milliseconds, truncated to whole seconds: 2500 ms becomes 2 s.
     * Negative input returns -1 without contacting Redis. Otherwise EXPIRE's reply is returned, 1
     * when set and 0 for a missing key, or -1 on error.
     */
    public long expire(MemCacheKey key, long expiry) throws IAMCacheException {
        if (expiry < 0) {
            return -1;
        }
        Jedis cli = null;
        long ttl = -1;
        boolean broken = false;
        try {
            cli = getResource();
            ttl = cli.expire(getBytesKeyWithClusterName(key), ((int) (expiry / 1000)));
        } catch (JedisException jedisException) {
            addCustomLogFields(ip, findRootCause(jedisException));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jedisException);
            removeCustomLogFields();
            return ttl;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in key expiry for {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            return ttl;
        } finally {
            safeReturn(cli, broken);
        }
        return ttl;
    }

    /**
     * Called by the remove paths whenever fewer keys were removed than asked for; this node does
     * nothing with them.
     */
    @Override
    public void syncHyperMem(String... keys) {
        // keys are already prefixed with the cluster name
    }

    /**
     * TTL in seconds through the write route; Redis answers -2 for a missing key and -1 for a key
     * with no expiry, and -1 is also returned on error.
     */
    @Override
    public long getKeyExpiry(MemCacheKey key) throws IAMCacheException {
        Jedis cli = null;
        long ttl = -1;
        boolean broken = false;
        try {
            cli = getResource();
            ttl = cli.ttl(getKeyWithClusterName(key));
        } catch (JedisException jedisException) {
            addCustomLogFields(ip, findRootCause(jedisException));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jedisException);
            removeCustomLogFields();
            return ttl;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in get expiry for {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            return ttl;
        } finally {
            safeReturn(cli, broken);
        }
        return ttl;
    }

    /**
     * Adds 1 to a hash field. With a positive expirySec, HINCRBY and EXPIRE go out in one
     * pipeline, and sync must wait for both replies before the Response can be read. Without
     * expiry only HINCRBY runs. -1 on error.
     */
    @Override
    public long incrementHashFieldSetExpiry(MemCacheKey key, String field,long expirySec) throws IAMCacheException {
        Jedis cli = null;
        boolean broken = false;
        long returnValue = -1L;
        try {
            cli = getResource();
            if(expirySec > 0) {
                Pipeline pipe = cli.pipelined();
                Response<Long> hincryByResp = pipe.hincrBy(getKeyWithClusterName(key), field, 1L);
                pipe.expire(getKeyWithClusterName(key), expirySec);
                pipe.sync();
                returnValue = hincryByResp.get();
            }
            else {
                returnValue = cli.hincrBy(getKeyWithClusterName(key), field, 1L);
            }
        } catch (JedisException jce) {
            addCustomLogFields(ip, findRootCause(jce));
            broken = true;
            LOGGER.log(Level.WARNING, "Redis Cluster Connection error {0}", jce);
            removeCustomLogFields();
            return returnValue;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis Cluster error in hincrBy key {0} exception {1}", new Object[]{MemCacheUtil.getMorphedMemCacheKey(key), e});
            return returnValue;
        } finally {
            safeReturn(cli, broken);
        }
        return returnValue;
    }

}
