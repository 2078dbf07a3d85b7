/*
 * Runs cache commands against one server through a JedisPool built from the pool properties given
 * to the constructor. Each command method borrows a connection through getResource, issues one or
 * two commands, and hands the connection back in a finally block through returnResource.
 * Connection failures mark the borrowed connection broken; depending on the method, a failure is
 * either rethrown or logged with a null, false or zero result. Lua script text comes from LuaUtil,
 * and the identifiers the server returns are cached in scriptMap, so evalSHA loads a script on its
 * first use. Pipelines from openPipeLine hold their own borrowed connection until they are
 * committed.
 */
package com.zoho.resource.cluster.impl;

import com.zoho.instrument.redis.RedisConnectionCall;
import com.zoho.jedis.v320.Jedis;
import com.zoho.jedis.v320.JedisPool;
import com.zoho.jedis.v320.JedisPoolConfig;
import com.zoho.jedis.v320.Tuple;
import com.zoho.jedis.v320.exceptions.JedisConnectionException;
import com.zoho.jedis.v320.exceptions.JedisException;
import com.zoho.resource.cluster.ClusterPipeline;
import com.zoho.resource.cluster.LuaUtil;
import com.zoho.resource.cluster.Node;
import com.zoho.resource.cluster.RedisNode;
import com.zoho.resource.monitoring.IAMWrappedJedis;
import com.zoho.resource.redis.JedisPoolUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RedisNodeImpl extends Node implements RedisNode{
	
	/**
	 * Charset used to turn string keys and script identifiers into bytes and to decode hash field
	 * names back into strings.
	 */
	static final String ENCODING="UTF-8";
	
	/**
	 * Class that getResource instantiates to wrap connections when instrumentation is on; it is
	 * static, so every node shares it.
	 */
	private static Class<IAMWrappedJedis> wrappedClass = IAMWrappedJedis.class;

	/**
	 * Maps a script name to the identifier the server returned for it; filled by both scriptLoad
	 * overloads and by evalSHA on a cache miss.
	 */
	ConcurrentHashMap<String,String> scriptMap=new ConcurrentHashMap<String,String>();

	/**
	 * Created once in the constructor; every command borrows from it and destroy shuts it down.
	 */
	JedisPool connectionPool;

	private static final Logger LOGGER = Logger.getLogger(RedisNodeImpl.class.getName());

	/**
	 * Static, so one value is shared by every instance and each constructor overwrites it;
	 * getResource passes it to the call record.
	 */
	private static int db = -1;
	/**
	 * Constructor initializes the cluster and the node configuration
	 * of the corresponding cluster.
	 * 
	 * @param nodeName Name of the node
	 * @param ip Ip address of the node.
	 * @param port Port of the node.
	 * @param props Pool configuration properties.
	 */
	
	public RedisNodeImpl(String nodeName, String ip, int port, Properties props){
		//initialize node
		super(nodeName, ip, port);
		setProperties(props);
		
		JedisPoolConfig poolConfig = new JedisPoolConfig();
		
		// Each setting is read with Integer.parseInt, so a missing or non-numeric property throws
		// NumberFormatException and no node is built.
		poolConfig.setMaxTotal(Integer.parseInt(props.getProperty(PoolProperties.MAX_ACTIVE.getPropName())));
		poolConfig.setMinIdle(Integer.parseInt(props.getProperty(PoolProperties.MIN_IDLE.getPropName())));
		String serviceName = (String) "AaaServer";
		poolConfig.setMaxWaitMillis(Integer.parseInt(props.getProperty(PoolProperties.MAX_WAIT_MILLIS.getPropName())));
		db = Integer.parseInt(props.getProperty(PoolProperties.DB.getPropName()));
		// Only database indexes 0 through 15 are accepted; any other value, for example 20 or -3,
		// is logged and replaced by 1.
		if(db < 0 || db > 15)
		{
			String log = "Invalid Database for Node: " + nodeName;
			LOGGER.log( Level.SEVERE, log);
			db = 1;
		}
		// The checked index is passed by value here, so a later constructor that changes the
		// static db does not change this pool's database.
		connectionPool = new JedisPool(poolConfig, ip, port, Integer.parseInt(props.getProperty(PoolProperties.TIMEOUT.getPropName())),Integer.parseInt(props.getProperty(PoolProperties.READ_TIMEOUT.getPropName())), null, db,serviceName, false, null, null, null);
	}

	/**
	 * A class that is not an IAMWrappedJedis subtype is ignored and the current wrapper is kept; a
	 * change applies to every node.
	 */
	public static void setWrappedJedis(final Class classInstance) {

		if (IAMWrappedJedis.class.isAssignableFrom(classInstance)) {
			wrappedClass = (Class<IAMWrappedJedis>) classInstance;
		}
	}
	
	@Override
	public Jedis getResource() throws Exception {

		// Each borrow is recorded against this node's ip, cluster node name and the shared db
		// index, and is completed with the error if anything below throws.
		RedisConnectionCall call = RedisConnectionCall.newInstance(getIp(), getClusterNodeName(),db);
		Jedis jedis = null;
		try {
			call.start();
			// get the resource
			jedis = connectionPool.getResource();
			// With instrumentation off, or when the pool gives null, the raw connection is handed
			// out unwrapped.
			if (jedis == null || !JedisPoolUtil.isInstrumentEnabled())
			{
				call.complete();
				return jedis;
			}

			IAMWrappedJedis instrumentJedis = null;
			try {
				 // The wrapper class needs a constructor taking the ip String and must also be a
				 // Jedis for the cast below. A reflection failure becomes a RuntimeException,
				 // which the outer catch records on the call and rethrows.
				 instrumentJedis = (IAMWrappedJedis) wrappedClass.getDeclaredConstructor(
					(String.class)).newInstance(getIp());
				 instrumentJedis.setWrappedJedis(jedis,getIp());
				 return (Jedis) instrumentJedis;
			}
			catch (Exception e)
			{
					  throw new RuntimeException(e);
			}
		}catch(Exception e){
			call.complete(e);

			throw e;
		}
	}

	@Override
	public void returnResource(Jedis client, boolean isBroken){
		try{
			if(client!=null){
				// Closing a pooled Jedis hands it back to its pool; failures are only logged, so
				// the callers' finally blocks do not throw from here.
				client.close();
			}
		} catch (Exception e) {
			LOGGER.log( Level.WARNING, "exception when returning client to "+getNodeName()+" of " + getClusterName(), e);
		}
	}

	@Override
	public void destroy(){
		try{
			connectionPool.destroy();
		} catch (Exception e) {
			LOGGER.log( Level.WARNING, "exception when destroying "+getNodeName()+" of " + getClusterName(), e);
		}
	}
	
	@Override
	public Long incr(String key) throws Exception{
		Jedis cli = null;
		boolean isBroken = false;
		try {
			cli = getResource();
			// Returns the value after the increment; a missing key counts as 0, so the first call
			// returns 1.
			return cli.incr(key);
		} catch (JedisConnectionException jce) {
			isBroken=true;
			throw jce;
		} catch (Exception e) {
			throw e;
		} finally {
			returnResource(cli, isBroken);
		}
	}
	
	@Override
	public Long decr(String key) throws Exception{
		Jedis cli = null;
		boolean isBroken = false;
		try {
			cli = getResource();
			return cli.decr(key);
		} catch (JedisConnectionException jce) {
			isBroken=true;
			throw jce;
		} catch (Exception e) {
			throw e;
		} finally {
			returnResource(cli, isBroken);
		}
	}
	
	@Override
	public String get(String key) {
		Jedis cli = null;
		boolean isBroken = false;
		String value = null;
		try {
			cli = getResource();
			// Connection failures propagate, but other failures are logged and leave null, so null
			// means either a missing key or a logged error.
			value = cli.get(key);
		} catch (JedisConnectionException jce) {
			isBroken=true;
			throw jce;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception during get from cache", e );
		} finally {
			returnResource(cli, isBroken);
		}
		return value;
	}

	@Override
	public byte[] get(byte[] key) {
		Jedis cli = null;
		boolean isBroken = false;
		byte[] value = null;
		try {
			cli = getResource();
			value = cli.get(key);
		} catch (JedisConnectionException jce) {
			isBroken=true;
			throw jce;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception during get from cache", e);
		} finally {
			returnResource(cli, isBroken);
		}
		return value;
	}

	@Override
	public boolean set(String key, String value) throws Exception{
		Jedis cli = null;
		boolean isBroken = false;
		try {
			cli = getResource();
			cli.set(key, value);
			return true;
		} catch (JedisConnectionException jce) {
			isBroken=true;
			throw jce;
		} catch (Exception e) {
			throw e;
		} finally {
			returnResource(cli, isBroken);
		}
	}

	@Override
	public boolean set(String key, byte[] value) throws Exception{
		return set( key, value, -1);
	}

	@Override
	public boolean set(String key, byte[] value, int expireSec) throws Exception {
		Jedis cli = null;
		boolean isBroken = false;
		try {
			cli = getResource();
			// The value is stored under the UTF-8 bytes of key, and the String form used by expire
			// encodes to the same bytes, so both reach the same key.
			cli.set(key.getBytes(ENCODING), value);
			// -1 means no expiry. SET and EXPIRE are separate commands, so if EXPIRE fails the
			// value stays stored without a timeout.
			if(expireSec!=-1){
				cli.expire(key, expireSec);
			}
			return true;
		} catch (JedisConnectionException jce) {
			isBroken=true;
			throw jce;
		} catch (Exception e) {
			throw e;
		} finally {
			returnResource(cli, isBroken);
		}

	}
	
		@Override
		public boolean set(String key, String value, int validity) throws Exception{
				Jedis cli = null;
			boolean isBroken = false;
			try {
				cli = getResource();
				// SETEX stores the value and its validity in seconds in a single command.
				cli.setex(key, validity,value);
				return true;
			} catch (JedisConnectionException jce) {
				isBroken=true;
				throw jce;
			} catch (Exception e) {
				throw e;
			} finally {
				returnResource(cli, isBroken);
			}
		}

	@Override
	public boolean hset(String key, String field,String value) throws Exception{
		Jedis cli = null;
		boolean isBroken = false;
		try {
			cli = getResource(); 
			cli.hset(key,field,value);
			return true;
		} catch (JedisConnectionException jce) {
			isBroken=true;
			throw jce;
		} catch (Exception e) {
			throw e;
		} finally {
			returnResource(cli, isBroken);
		}
	}

	@Override
	public boolean hset(byte[] key, byte[] field,byte[] value) throws Exception{
		Jedis cli = null;
		boolean isBroken = false;
		try {
			cli = getResource();
			cli.hset(key,field,value);
			return true;
		} catch (JedisConnectionException jce) {
			isBroken=true;
			throw jce;
		} catch (Exception e) {
			throw e;
		} finally {
			returnResource(cli, isBroken);
		}
	}
	
	@Override
	public boolean hmset(String key,HashMap<String,String> keyValueMap) throws Exception{
		Jedis cli = null;
		boolean isBroken = false;
		try {
			cli = getResource();
			cli.hmset(key, keyValueMap);
			return true;
		} catch (JedisConnectionException jce) {
			isBroken=true;
			throw jce;
		} catch (Exception e) {
			throw e;
		} finally {
			returnResource(cli, isBroken);
		}
	}
	
	@Override
	public boolean scriptLoad(String name) {
		
		Jedis cli = null;
		boolean isBroken = false;
		try {
			cli = getResource();
			// The script text is looked up by this node's cluster name and the script name; a null
			// text returns false and nothing is loaded or cached.
			String script = LuaUtil.getLuaScript(getClusterName(),name);
			if(script == null)
			{
				return false;
			}
			// Caching the identifier lets evalSHA skip the load on later calls.
			addLuaScript(name, cli.scriptLoad(script));
			return true;
		} catch (JedisConnectionException jce) {
			isBroken=true;
			throw jce;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "exception during loading lua script", e);
		} finally {
			returnResource(cli, isBroken);
		}
		return false;
	}
	
	@Override
	public boolean scriptLoad(String name,String scriptIdentifier)
	{
		// Only records the identifier without contacting the server; if the script is not loaded
		// there, evalsha gets a server error, which is logged and leaves null.
		scriptMap.put(name, scriptIdentifier);
		return true;
	}

	@Override
	public String evalSHA(String scriptName,int argc,String... args){
		Jedis cli = null;
		String value=null;
		boolean isBroken = false;

		try {
			cli = getResource();
			String identifier = scriptMap.get(scriptName);
			// Lazy load on first use: the first call for a name with nothing cached loads the
			// script, caches its identifier and then runs it, while later calls go straight to
			// evalsha.
			if(identifier==null){
				identifier=cli.scriptLoad(LuaUtil.getLuaScript(getClusterName(),scriptName));
				addLuaScript(scriptName, identifier);
			}
			// argc is the count of leading args the script receives as keys; a reply that is not a
			// String fails this cast, which is logged and leaves null.
			value=(String)cli.evalsha(identifier, argc, args);
		} catch (JedisConnectionException jce) {
			isBroken=true;
			throw jce;
		} catch (Exception e) {
			LOGGER.log( Level.WARNING, "exception in getting data via evalsha", e);
		} finally {
			returnResource(cli, isBroken);
		}
		return value;
	}
	
	@Override
	public byte[] evalSHA(String scriptName,int argc,byte[]... args)
	{
		Jedis cli = null;
		byte[] value=null;
		boolean isBroken = false;

		try {
			cli = getResource();
			String identifier = scriptMap.get(scriptName);
			if(identifier==null){
				identifier=cli.scriptLoad(LuaUtil.getLuaScript(getClusterName(),scriptName));
				addLuaScript(scriptName, identifier);
			}
			
			// The cached identifier is sent as UTF-8 bytes to match the byte[] form of evalsha.
			value=(byte[])cli.evalsha(identifier.getBytes(ENCODING), argc, args);
		} catch (JedisConnectionException jce) {
			isBroken=true;
			throw jce;
		} catch (Exception e) {
			LOGGER.log( Level.WARNING, "exception in getting data via evalsha", e);
		} finally {
			returnResource(cli, isBroken);
		}
		return value;
	}
	
	private synchronized void addLuaScript(String scriptName,String scriptIdentifier){
		// A later put for the same name replaces the earlier identifier.
		scriptMap.put(scriptName, scriptIdentifier);
	}
		
	@Override
	public String hget(String key,String field){
		Jedis cli = null;
		String value=null;
		boolean isBroken = false;
		try {
			cli = getResource();
			value = cli.hget(key, field);
		} catch (JedisConnectionException jce) {
			isBroken=true;
			throw jce;
		} catch (Exception e) {
			LOGGER.log( Level.WARNING, "exception in hget", e);
		} finally {
			returnResource(cli, isBroken);
		}
		return value;
	}

	public byte[] hget(byte[] key,byte[] field){
		Jedis cli = null;
		byte[] value=null;
		boolean isBroken = false;
		try {
			cli = getResource();
			value = cli.hget(key, field);
		} catch (JedisConnectionException jce) {
			isBroken=true;
			throw jce;
		} catch (Exception e) {
			LOGGER.log( Level.WARNING, "exception in hget", e);
		} finally {
			returnResource(cli, isBroken);
		}
		return value;
	}

	public Map<String, String> hgetall(String key){
		Jedis cli = null;
		Map<String, String> data = null;
		
		boolean isBroken = false;
		try {
			cli = getResource();
			// A missing hash gives an empty map, so a null result means a logged failure other
			// than a connection failure.
			data = cli.hgetAll(key);
		} catch (JedisConnectionException jce) {
			isBroken=true;
			throw jce;
		} catch (Exception e) {
			LOGGER.log( Level.WARNING, "exception in hgetall", e);
		} finally {
			returnResource(cli, isBroken);
		}
		return data;
	}
	
	@Override
	public Map<String, byte[]> hgetall(byte[] key){
		Jedis cli = null; 
		Map<String, byte[]> data = null;
		
		boolean isBroken = false;
		try {
			
			cli = getResource();
			
			Map<byte[], byte[]> d =cli.hgetAll(key);
			if(d != null){
				// Field names are decoded from UTF-8 while values stay raw bytes; decoding lets
				// callers look entries up by content, which byte[] keys do not allow since arrays
				// compare by identity.
				data = new HashMap<String, byte[]>(d.size());
				Iterator<Map.Entry<byte[], byte[]>> itr = d.entrySet().iterator();
				while(itr.hasNext()){
					Map.Entry<byte[], byte[]> entry = itr.next();
					String mapKey = new String((byte[])entry.getKey(),ENCODING);
		
					data.put(mapKey, entry.getValue());
				}
			}
			
		} catch (JedisConnectionException jce) {
			isBroken=true;
			throw jce;
		} catch (Exception e) {
			LOGGER.log( Level.WARNING, "exception in hgetall", e);
		} finally {
			returnResource(cli, isBroken);
		}
		return data;
	}

	@Override
	public boolean del(String... key) throws Exception{
		Jedis cli = null;
		boolean isBroken = false;
		try {
			cli = getResource();
			// UNLINK removes the keys and frees their memory in the background; true is returned
			// even when none of the keys existed.
			cli.unlink(key);
			return true;
		} catch (JedisConnectionException jce) {
			isBroken=true;
			throw jce;
		} catch (Exception e) {
			throw e;
		} finally {
			returnResource(cli, isBroken);
		}
	}

	@Override
	public boolean hdel(String key, String... field) throws Exception{
		Jedis cli = null;
		boolean isBroken = false;
		try {
			cli = getResource();
			// true is returned whatever count of fields was actually removed.
			cli.hdel(key, field);
			return true;
		} catch (JedisConnectionException jce) {
			isBroken=true;
			throw jce;
		} catch (Exception e) {
			throw e;
		} finally {
			returnResource(cli, isBroken);
		}
	}
	
	@Override
	public Set<String> smembers(String key) {
		
		Jedis cli = null;
		Set<String> data = null;
		
		boolean isBroken = false;
		try {
			cli = getResource();
			// A missing key gives an empty set; null means a logged non-connection failure.
			data = cli.smembers(key);
		} catch (JedisConnectionException jce) {
			isBroken=true;
			throw jce;
		} catch (Exception e) {
			LOGGER.log( Level.WARNING, "exception in getting set", e);
		

		} finally {
			returnResource(cli, isBroken);
		}
		return data;
	}
	
	@Override
	public boolean sadd(String key,String... value) throws Exception{
		return sadd(key,-1,value);
	}

	@Override
	public boolean sadd(String key,int expireSec,String... value) throws Exception{
		Jedis cli = null;
		boolean isBroken = false;
		
		try {
			cli = getResource();
			cli.sadd(key, value);
			// The expiry covers the whole set and is reset on every call that passes a timeout; if
			// EXPIRE fails, the members stay added.
			if(expireSec!=-1){
				cli.expire(key, expireSec);
			}
			
			return true;
		} catch (JedisConnectionException jce) {
			isBroken=true;
			throw jce;
		} catch (Exception e) {
			// Unlike the read methods, other failures are logged and also rethrown.
			LOGGER.log( Level.WARNING, "exception in sadd", e);
			throw e;
		} finally {
			returnResource(cli, isBroken);
		}
	}
	
	@Override
	public boolean srem(String key,String... value) throws Exception{
		Jedis cli = null;
		boolean isBroken = false;
		
		try {
			cli = getResource();
			cli.srem(key, value);
			return true;
		} catch (JedisConnectionException jce) {
			isBroken=true;
			throw jce;
		} catch (Exception e) {
			LOGGER.log( Level.WARNING, "exception in srem", e);
			throw e;
		} finally {
			returnResource(cli, isBroken);
		}
	}
	
	@Override
	public ClusterPipeline openPipeLine() throws Exception{
		// The pipeline borrows its own connection from this node's pool when it is built; only
		// commitPipeline hands it back.
		return new RedisClusterPipeline(this);
	}
	
	@Override
	public long hincrby(byte[] key, byte[] field, long value) throws Exception{
		Jedis cli = null;
		boolean isBroken = false;
		try {
			cli = getResource();
			// Returns the field's value after the addition; a missing field starts at 0, so adding
			// 5 returns 5.
			return cli.hincrBy(key, field, value);
		} catch (JedisConnectionException jce) {
			isBroken=true;
			throw jce;
		} catch (Exception e) {
			LOGGER.log( Level.WARNING, "exception in srem", e);
			throw e;
		} finally {
			returnResource(cli, isBroken);
		}
	}
	
	@Override
	public long hincrby(String key, String field, long value) throws Exception{
		Jedis cli = null;
		boolean isBroken = false;
		try {
			cli = getResource();
			return cli.hincrBy(key, field, value);
		} catch (JedisConnectionException jce) {
			isBroken=true;
			throw jce;
		} catch (Exception e) {
			LOGGER.log( Level.WARNING, "exception in srem", e);
			throw e;
		} finally {
			returnResource(cli, isBroken);
		}
	}
	
	/**
	 *  Redis Sorted set Features
	 */
	
	@Override
	public long putIntoSortedSet(String key, Map<String,Double> map) throws Exception {
		long changedKeys = 0;
		Jedis cli = null;
		boolean isBroken = false;
		try
		{
			cli = getResource();
			// Each map entry is a member with its score; a member already present gets its score
			// updated.
			cli.zadd(key, map);
		}
		catch (JedisException jce)
		{
			// Any JedisException, not only a connection one, marks the connection broken; no
			// failure here is rethrown.
			isBroken=true;
			LOGGER.log( Level.WARNING, "{Redis Cluster} Connection error {0}", jce);
		}
		catch (Exception e) 
		{
			LOGGER.log( Level.WARNING, "{Redis Cluster}error in ismember from set {0} exception {1}",new Object[] {key,e});
		} 
		finally 
		{
			returnResource(cli, isBroken);
		}
		
		return changedKeys;
	}
	
	@Override
	public Set<Tuple> getFromSortedSet(String key, long start, long limit, boolean isAsc) {
		// Invalid paging returns null before any connection is borrowed.
		if(limit <= 0 || start < 0)
		{
			return null;
		}
		Jedis cli = null;
		boolean isBroken = false;
		Set<Tuple> set = null;
		try
		{
			cli = getResource();
			if(isAsc)
			{
				// Ranges are inclusive, so the end index is start+limit-1: start 10 with limit 5
				// reads ranks 10 to 14, lowest score first.
				set = cli.zrangeWithScores(key, start, (start+limit)-1);
			}
			else
			{ 
				// Same ranks, counted from the highest score down.
				set = cli.zrevrangeWithScores(key, start, (start+limit)-1);
			}
		}
		catch (JedisException jce)
		{
			isBroken=true;
			LOGGER.log( Level.WARNING, "{Redis Cluster} Connection error {0}", jce);
		}
		catch (Exception e) 
		{
			LOGGER.log( Level.WARNING, "{Redis Cluster}error in ismember from set {0} exception {1}",new Object[] {key,e});
		} finally 
		{
			returnResource(cli, isBroken);
		} 
		
		return set;
	}
	
	@Override
	public Long delFromSortedSet(String key,String value) {
		// A null key or value returns 0 without contacting the server.
		if( key==null || value==null)
		{
			return (long) 0;
		}
		
		Jedis cli = null;
		boolean isBroken = false;
			
		try {
			cli = getResource();
			// ZREM's count of removed members: 1 if value was a member, 0 if not.
			return cli.zrem(key, value);
		} catch (JedisException jce) {
			isBroken = true;
			LOGGER.log( Level.WARNING, "{Redis Cluster} Connection error {0}", jce);
			
		} catch (Exception e) {
			LOGGER.log( Level.WARNING, "{Redis Cluster}error in ismember from set {0} exception {1}",new Object[] {key,e});
		} finally {
			returnResource(cli, isBroken);
		}
		
		// Reached only after a logged failure.
		return (long) 0;
	}
	
	@Override
	public boolean rpush(String key,int expireSec,String... values) throws Exception{
		Jedis cli = null;
		boolean isBroken = false;
		
		try {
			cli = getResource();
			cli.rpush(key, values);
			// The expiry covers the whole list and is reset on each call that passes a timeout.
			if(expireSec!=-1){
				cli.expire(key, expireSec);
			}
			
			return true;
		} catch (JedisConnectionException jce) {
			isBroken=true;
			// Connection failures are logged and reported as false rather than thrown, while other
			// failures are rethrown.
			LOGGER.log( Level.WARNING, "{Redis Cluster} Connection error {0}", jce);
		} catch (Exception e) {
			LOGGER.log( Level.WARNING, "{Redis Cluster}error in rpush into list {0} exception {1}",new Object[] {key,e});
			throw e;
		} finally {
			returnResource(cli, isBroken);
		}
		
		return false;
	}
	
	@Override
	public List<String> lrange(String key, int start, int count) throws Exception{

		Jedis cli = null;
		boolean isBroken = false;
		try
		{
			cli = getResource();
			if(count > 0)
			{
				 // A positive count becomes an inclusive end index: start 2 with count 3 reads
				 // indexes 2 to 4. A count of 0 or less is used as the end index itself, so -1
				 // reads through the last element.
				 count = (start + count) - 1;
			}
			return cli.lrange(key, start, count);
		}
		catch (JedisConnectionException jce) 
		{
			isBroken=true;
			LOGGER.log( Level.WARNING, "{Redis Cluster} Connection error {0}", jce);
		}
		catch (Exception e) 
		{
			LOGGER.log( Level.WARNING, "{Redis Cluster}error in lrange from list {0} exception {1}",new Object[] {key,e});
			throw e;
		}
		finally
		{
			returnResource(cli, isBroken);
		}

		// Reached only after a logged connection failure.
		return null;
	}
	
	@Override
	public boolean lrem(String key, int count, String value) throws Exception{
		Jedis cli = null;
		boolean isBroken = false;
		
		try {
			cli = getResource();
			// A positive count removes that many matches from the head, a negative one from the
			// tail, and 0 removes all matches; the count removed is not returned.
			cli.lrem(key, count, value);			
			return true;
		} catch (JedisConnectionException jce) {
			isBroken=true;
			LOGGER.log( Level.WARNING, "{Redis Cluster} Connection error {0}", jce);
		} catch (Exception e) {
			LOGGER.log( Level.WARNING, "{Redis Cluster}error in rpush into list {0} exception {1}",new Object[] {key,e});
			throw e;
		} finally {
			returnResource(cli, isBroken);
		}
		
		return false;

	}

}
