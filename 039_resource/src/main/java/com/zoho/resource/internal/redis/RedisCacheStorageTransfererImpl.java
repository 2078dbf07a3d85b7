/*
 * Keeps protobuf resource messages in Redis under keys of the form identifier_resourcename_id.
 * Each parent keeps a list (suffix _keys) of its children's data keys, so children can be paged
 * and unlinked. Request metadata (method, uri, optional message) is held in per-key hashes,
 * indexed by a sorted set scored by insert time. A lock key and a per-resource counter hash decide
 * when primary-storage copies may be removed. Reads, updates and deletes decode the stored bytes
 * with the resource type's builder and apply Criteria filters first, and every node lookup goes
 * through the pool chosen by the read-only mode.
 */
package com.zoho.resource.internal.redis;

import static com.zoho.resource.Criteria.Comparator.ENDS_WITH;
import static com.zoho.resource.Criteria.Comparator.EQUALS;
import static com.zoho.resource.Criteria.Comparator.NOT_EQUALS;
import static com.zoho.resource.ResourceException.ResourceErrorCode.A102;
import static com.zoho.resource.ResourceException.ResourceErrorCode.R109;
import static com.zoho.resource.redis.JedisPoolUtil.getCorrectNode;
import static com.zoho.resource.util.RESTUtil.isReadOnlyMode;

import com.zoho.jedis.v320.Tuple;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.ResourceMetaDataUtil;
import com.zoho.resource.ResourceProto;
import com.zoho.resource.ResourceType;
import com.zoho.resource.cluster.RedisNode;
import com.zoho.resource.internal.CacheStorageTransfererInterface;
import com.zoho.resource.redis.JedisPoolUtil.Pools;
import com.zoho.resource.util.RESTUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no instance state; everything shared between calls lives in Redis, so separate instances
 * see the same data.
 */
public class RedisCacheStorageTransfererImpl implements CacheStorageTransfererInterface {

	public static final String ID = "_id";
	public static final String METADATA = "metadata";
	public static final String URISTRING = "uri"; 
	public static final String METHOD = "method";
	public static final String MESSAGE = "message";
	public static final String TOKENRESOURCEMETADATA = "TOKEN_RESOURCE_METADATA";
	/**
	 * Suffix of the Redis list on a parent that holds its children's data keys.
	 */
	public static final String KEY = "_keys";
	public static final String MD = "_md";
	/**
	 * Stored on the node chosen for TOKENRESOURCEMETADATA rather than routed by its own name, so
	 * lock and unlock must resolve the node the same way.
	 */
	public static final String PRIMARY_STORAGE_LOCK = "primary_storage_lock";
	/**
	 * Hash whose fields are identifier keys (without the _id suffix) and whose values count
	 * pending updates, consumed by canDeleteData.
	 */
	public static final String TOKEN_COUNTER_ENTRY = "TOKEN_COUNTER_ENTRY";
	private static final Logger LOGGER = Logger.getLogger(RedisCacheStorageTransfererImpl.class.getName());

	/**
	 * Does nothing for a null message; if the node cannot be resolved it only logs, so callers get
	 * no error.
	 */
	public void insertData(String dbName, String poolName,
			Message m, boolean isParentResourceAllowed, String parentOrCustomIdentifier) throws Exception {
		if (m != null) {
			
			ResourceProto.ResourceMetaData rmd = ResourceMetaDataUtil.getInstance(poolName);
			// to resolve parent identifier if its null
			if (!RESTUtil.isValid(parentOrCustomIdentifier)) {
				String parentKey = ResourceMetaDataUtil.getInstance(rmd.getParentResourceName()).getIdentifier();
				Message parentField = (Message) RESTUtil.getField(m, "parent");
				// Casting to Object selects String.valueOf(Object), so a missing parent field
				// yields the text "null", not an exception.
				parentOrCustomIdentifier = String.valueOf((Object) RESTUtil.getField(parentField, parentKey));
			}
			
			// Resources without their own identifier field are stored under the parent or custom
			// identifier instead.
			String identifier = rmd.hasIdentifier() ? String.valueOf((Object) RESTUtil.getField(m, rmd.getIdentifier())) : parentOrCustomIdentifier;
			
			// For example identifier "42" and pool "Token" give "42_token_id".
			String nodeKey = getIdentifierKey(identifier, poolName) + ID;
			
			Pools redisPool = getRedisPool();
			
			RedisNode node = (RedisNode) getCorrectNode(redisPool, nodeKey);
			
			if(node != null) {
			
				// 86400 seconds (one day) in read-only mode, 2592000 seconds (30 days) otherwise;
				// the parent list below gets the same expiry.
				int expireSec = isReadOnlyMode()? 24 * 60 * 60 : 30 * 24 * 60 * 60;
				
				node.set(nodeKey, m.toByteArray(), expireSec);
				
				if (isParentResourceAllowed && RESTUtil.isValid(parentOrCustomIdentifier)) {
					
					String parentNodeKey = getIdentifierKey(parentOrCustomIdentifier, poolName) + KEY;
					
					RedisNode parentNode = (RedisNode) getCorrectNode(redisPool, parentNodeKey);
					
					if(parentNode != null) {
						parentNode.rpush(parentNodeKey, expireSec, nodeKey);
					}
				}
			}
			else {
				LOGGER.log(Level.WARNING, "@@@@REDISCACHESTORAGETRANSFERER: Redis pool {0} for nodekey {1} is null", new Object[] { redisPool, nodeKey });
			}
		}
	}

	/**
	 * Adds the key to the sorted-set index before writing the hash, so a failed hash write leaves
	 * an index entry that getMultiData later drops for lacking uri or method.
	 */
	public void insertMetaData(String dbName, String poolName, String metaKey, Map<String, Object> metaData)
			throws Exception {

		RedisNode node = (RedisNode) getCorrectNode(getRedisPool(), TOKENRESOURCEMETADATA);
		
		if(node != null) {
			
			Map<String, Double> set = new HashMap<>();
			
			// Score is the current time in milliseconds, which getMultiData compares against its
			// sync start time.
			set.put(metaKey, Double.parseDouble(""+System.currentTimeMillis()));
			node.putIntoSortedSet(TOKENRESOURCEMETADATA, set);
			
			RedisNode metaNode = (RedisNode) getCorrectNode(getRedisPool(), metaKey);
			
			if (metaNode != null) {
				try {
					metaNode.hset(metaKey,METHOD, (String) metaData.get(METHOD));
					metaNode.hset(metaKey,URISTRING, (String) metaData.get(URISTRING));
					if (metaData.containsKey(MESSAGE)){
						Message m = (Message) metaData.get(MESSAGE);
						if (m != null) {
							// The byte-array overload keeps the serialized message as raw bytes
							// instead of text.
							metaNode.hset(metaKey.getBytes("UTF-8"), MESSAGE.getBytes("UTF-8"), m.toByteArray());
						}
					}
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "@@@@REDISCACHESTORAGETRANSFERER: Exception while inserting metadata to redis ", e);
					LOGGER.log(Level.FINE, "@@@@REDISCACHESTORAGETRANSFERER: Meta data is " + metaData);
				}
			}
		}
	}

	/**
	 * Returns null when the node or key is missing, and throws A102 when the stored message fails
	 * the criteria instead of returning it.
	 */
	public Message getData(String dbName, String poolName,
			String identifier, String identifierValue, Criteria criteria)
					throws Exception {
		String key = getIdentifierKey(identifierValue, poolName) + ID;

		RedisNode node = (RedisNode) getCorrectNode(getRedisPool(), key);

		if (node != null) {


			byte[] bs = node.get(key.getBytes("UTF-8"));

			if (bs != null) {

				// original message from cache
				Message m = ResourceType.getInstance(poolName).getNewBuilder().mergeFrom(bs).build();

				if (m != null && criteria != null) {
					if (!checkCriterias(m, criteria)) {
						throw new ResourceException(A102);
					}
				}
				return m;
			}
		}
		return null;
	}

	/**
	 * Two modes: with both identifier arguments null it lists metadata hashes from the index;
	 * otherwise it lists the children of identifierValue's parent list.
	 */
	public List<Object> getMultiData(String dbName,
			String poolName, String identifier, String identifierValue,
			Criteria criteria, long syncAllStartTime, int start, int count) throws Exception {

		if (identifier == null && identifierValue == null) {

			RedisNode node = (RedisNode) getCorrectNode(getRedisPool(), TOKENRESOURCEMETADATA);

			if (node != null) {
				
				// A fixed 100 is passed here where the other branch passes count.
				Set<Tuple> tupleSet = node.getFromSortedSet(TOKENRESOURCEMETADATA, start, 100, true);
				
				if(tupleSet != null && tupleSet.size() > 0) {
					
					List<Object> messages = new ArrayList<>();
					
					Iterator<Tuple> itr = tupleSet.iterator();
					while (itr.hasNext()) {

						Tuple t = itr.next();

						// Only entries scored more than ten minutes before syncAllStartTime are
						// returned; with start 1,000,000, a score of 300,000 (difference 700,000)
						// passes and 500,000 (difference 500,000) does not.
						if(Double.parseDouble(""+syncAllStartTime)-t.getScore() > 10 * 60 * 1000) {

							String metaKey = t.getElement();
							
							RedisNode metaNode = (RedisNode) getCorrectNode(getRedisPool(), metaKey);

							if (metaNode != null) {

								Map<String, byte[]> metaData = metaNode.hgetall(metaKey.getBytes("UTF-8"));

								if (metaData != null && !metaData.isEmpty() && metaData.containsKey(URISTRING) && metaData.containsKey(METHOD)) {

									// The metadata key is added under _id so the caller can later
									// delete this entry.
									metaData.put(ID, metaKey.getBytes());

									messages.add(metaData);
								}
								else {
									// Index entries whose hash is gone or incomplete are pruned as
									// they are met.
									node.delFromSortedSet(TOKENRESOURCEMETADATA, metaKey);
								}
							}
						}
					}
					// May return an empty list here, while the child branch returns null when
					// nothing matches.
					return messages;
				}
			}
		} else {

			String parentKey = getIdentifierKey(identifierValue, poolName) + KEY;

			RedisNode node = (RedisNode) getCorrectNode(getRedisPool(), parentKey);


			if(node != null) {

				List<String> listOfMsg = node.lrange(parentKey, start, count);

				if (listOfMsg != null && listOfMsg.size() > 0) {

					List<Object> messages = new ArrayList<>();
					for(String nodeKey : listOfMsg) {

						RedisNode dataNode = (RedisNode) getCorrectNode(getRedisPool(), nodeKey);

						if (dataNode != null) {
															
							// Children whose data key has expired are skipped but stay in the
							// parent list.
							byte[] bs = dataNode.get(nodeKey.getBytes("UTF-8"));

							if (bs != null) {

								Message m = ResourceType.getInstance(poolName).getNewBuilder().mergeFrom(bs).build();

								if(m != null) {

									if ((criteria == null) || checkCriterias(m, criteria)) {
										// The raw bytes are collected; the decoded message is used
										// only for the criteria test.
										messages.add(bs);
									}
								}
							}
						}
					}

					if (messages.size() > 0) {
						return messages;
					}
				}
			}
		}

		return null;
	}


	/**
	 * Only overwrites an existing entry: returns false when the node or key is missing, and throws
	 * A102 if the criteria fail.
	 */
	public boolean updateData(String dbName, String poolName, String identifier,
			String identifierValue, Criteria criteria, Message updateMessage, boolean isPrimaryStorageDeleteEnabled) throws Exception {

		String nodeKey = getIdentifierKey(identifierValue, poolName) + ID;

		RedisNode node = (RedisNode) getCorrectNode(getRedisPool(), nodeKey);
		
		if(node != null) { 

			byte[] msg = node.get(nodeKey.getBytes("UTF-8"));

			if (msg != null) {

				Message message = ResourceType.getInstance(poolName).getNewBuilder().mergeFrom(msg).build();

				if (message != null && criteria != null) {

					if (!checkCriterias(message, criteria)) {
						throw new ResourceException(A102);
					}
				}

				// Each update bumps a counter for this identifier, and each canDeleteData call
				// consumes one count.
				if (isPrimaryStorageDeleteEnabled && !isReadOnlyMode()) {
					
					RedisNode putNode = (RedisNode) getCorrectNode(getRedisPool(), TOKEN_COUNTER_ENTRY);
					
					int count = 1;
					String countStr;
					if ((countStr = putNode.hget(TOKEN_COUNTER_ENTRY, getIdentifierKey(identifierValue, poolName))) != null) {
						count = Integer.parseInt(countStr) + 1;
					}
					
					putNode.hset(TOKEN_COUNTER_ENTRY, getIdentifierKey(identifierValue, poolName), "" + count );
				}

				// Rewriting the value also resets its expiry to the full period.
				int expireSec = isReadOnlyMode()? 24 * 60*60 : 30 * 24 * 60 * 60;

				return node.set(nodeKey, updateMessage.toByteArray(), expireSec);
			}
		}

		return false;
	}

	/**
	 * For the metadata pool identifierValue is the raw hash key and only the method, uri and
	 * message fields are removed; for other pools the whole data key is deleted after the criteria
	 * check.
	 */
	public boolean deleteData(String dbName, String poolName,
			String identifier, String identifierValue, String parentIdenVal,
			Criteria criteria) throws Exception {

		boolean deleted = false;
		String nodeKey = poolName.equals(METADATA) ? identifierValue : getIdentifierKey(identifierValue, poolName)+ID;

		RedisNode node = (RedisNode) getCorrectNode(getRedisPool(), nodeKey);
		
		if (poolName.equals(METADATA) && node != null &&
				node.hget(nodeKey, METHOD) != null && node.hget(nodeKey, METHOD).length() > 0 ) {
			deleted = node.hdel(nodeKey, METHOD, URISTRING, MESSAGE);
		} else  if(node != null) {

			byte[] msg = node.get(nodeKey.getBytes("UTF-8"));

			if (msg != null) {

				Message message = ResourceType.getInstance(poolName).getNewBuilder().mergeFrom(msg).build();

				if (message != null && criteria != null) {

					if (!checkCriterias(message, criteria)) {
						throw new ResourceException(A102);
					}
				}

				deleted = node.del(nodeKey);

			}
		}

		// Unlinking from the parent runs only when something was deleted; the result then reflects
		// the unlink rather than the delete.
		if (parentIdenVal != null && deleted) {

			String parentKey = poolName.equals(METADATA) ? parentIdenVal : getIdentifierKey(parentIdenVal, poolName)+ KEY;
			RedisNode parentNode = (RedisNode) getCorrectNode(getRedisPool(), parentKey);

			if (poolName.equals(METADATA)) {
				// For metadata, parentIdenVal names the sorted set holding the key, and success
				// means at least one member was removed.
				return parentNode.delFromSortedSet(parentKey, nodeKey) > 0 ;
			} else {
				// A count of 0 in Redis LREM removes every occurrence of the key from the list.
				return parentNode.lrem(parentKey, 0, nodeKey);
			}
		}

		return deleted;
	}
	
	/**
	 * Returns true and sets the lock only when no lock value exists; the 1800-second expiry clears
	 * a lock whose holder never calls unLockMetaData.
	 */
	public boolean canLockMetaData()  throws Exception {
		
		RedisNode node = (RedisNode) getCorrectNode(getRedisPool(), TOKENRESOURCEMETADATA);
		
		if (node != null && node.get(PRIMARY_STORAGE_LOCK) == null) {
			node.set(PRIMARY_STORAGE_LOCK, "true", 30 * 60);//converting 30 minutes to seconds
			return true;
		}
		
		return false;
	}
	
	public void unLockMetaData()  throws Exception {
		
		RedisNode node = (RedisNode) getCorrectNode(getRedisPool(), TOKENRESOURCEMETADATA);
		
		node.del(PRIMARY_STORAGE_LOCK);
	}
	
	/**
	 * Returns true only when no counter exists; otherwise returns false and consumes one count.
	 * For example a count of 3 is stored back as 2, a count of 1 removes the field, and the next
	 * call returns true.
	 */
	public boolean canDeleteData(String poolName, String identifierValue) throws Exception {
		
		RedisNode putNode = (RedisNode) getCorrectNode(getRedisPool(), TOKEN_COUNTER_ENTRY);
		
		boolean canDelete = true;
		
		String key = getIdentifierKey(identifierValue, poolName);
		
		String countStr;
		if ((countStr = putNode.hget(TOKEN_COUNTER_ENTRY, key)) != null) {
			
			int count = Integer.parseInt(countStr);
			
			canDelete = false;
			
			if (count <= 1) {
				putNode.hdel(TOKEN_COUNTER_ENTRY, key);
			} else {
				count--;
				putNode.hset(TOKEN_COUNTER_ENTRY, key, ""+count);
			}
		}
		
		return canDelete;
	}

	private static String getIdentifierKey(final String identifier, final String resourceName) {
		// For example identifier "42" and resource "Token" give "42_Token" lowercased to
		// "42_token".
		return identifier +"_"+ resourceName.toLowerCase();
	}

	/**
	 * Supports only EQUALS, NOT_EQUALS and ENDS_WITH (any other throws R109), and rejects a node
	 * that has both AND and OR children.
	 */
	private static boolean checkCriterias(Message m, Criteria c) throws ResourceException {

		if (c.getComparator() == EQUALS || c.getComparator() == NOT_EQUALS || c.getComparator() == ENDS_WITH) {

			//TODO validate here whether SQL, Bool or Int

			if ((c.hasAND() && c.hasOR())) {
				throw new ResourceException(R109);
			}

			Object field = RESTUtil.getField(m, c.getColumn().getColumnName().toLowerCase()); // field names are lowercase
			boolean passed = false;

			// When value and field share a class, strings honour the case-sensitivity flag, and
			// ENDS_WITH falls back to a suffix test that is always case-sensitive.
			if (field.getClass().equals(c.getValue().getClass())) {
				if (field instanceof String) {
					passed = c.isCaseSenitive() ? c.getValue().equals(field)
							: String.valueOf((Object) c.getValue()).equalsIgnoreCase((String) field);
							if (!passed && c.getComparator() == Criteria.Comparator.ENDS_WITH) {
								passed = ((String) field).endsWith(String.valueOf((Object) c.getValue()));
							}
				} else {
					passed = c.getValue().equals(field);
				}
			} else {
				// Across classes the text forms are compared ignoring case, so an Integer 5
				// matches the value "5"; the finally block still tries equals when that fails.
				try {
					if (RESTUtil.isValid(field) && RESTUtil.isValid(c.getValue()) && field.toString().equalsIgnoreCase(c.getValue().toString())){
						passed = true;
					}
				} finally {
					if (!passed) {
						passed = c.getValue().equals(field);
					}
				}
			}

			// Only NOT_EQUALS inverts the result; ENDS_WITH is never inverted.
			if (c.getComparator() == NOT_EQUALS) {
				passed = !passed;
			}

			// Short-circuits: a pass with OR children returns true, and a failure with AND
			// children returns false. Otherwise any failing AND child returns false and any
			// passing OR child returns true. With none of these, the node's own result stands; for
			// example a failed node whose second OR child passes returns true.
			if (!(passed && c.hasOR()) && !(!passed && c.hasAND())) {
				if (c.hasAND()) {

					List<Criteria> andS = c.getANDs();

					// The whole subtree is validated before any child is evaluated, so a mixed
					// tree throws R109 even if evaluation would stop early.
					for (Criteria ac : andS) {
						checkOneAndOnlyANDs(ac);
					}

					for (Criteria ac : andS) {
						if (!checkCriterias(m, ac)) {
							return false;
						}
					}
				}

				if (c.hasOR()) {

					List<Criteria> orS = c.getORs();

					for (Criteria oc : orS) {
						checkOneAndOnlyORs(oc);
					}

					for (Criteria oc : orS) {
						if (checkCriterias(m, oc)) {
							return true;
						}
					}
				}
			}
			return passed;
		}

		throw new ResourceException(R109);
	}

	/**
	 * Throws R109 if an OR appears anywhere beneath an AND branch.
	 */
	private static void checkOneAndOnlyANDs(Criteria c) throws ResourceException {
		if (c.hasOR()) {
			throw new ResourceException(R109);
		}

		if (c.hasAND()) {
			for (Criteria ac : c.getANDs()) {
				checkOneAndOnlyANDs(ac);
			}
		}
	}

	/**
	 * Mirror of checkOneAndOnlyANDs: throws R109 if an AND appears anywhere beneath an OR branch.
	 */
	private static void checkOneAndOnlyORs(Criteria c) throws ResourceException {
		if (c.hasAND()) {
			throw new ResourceException(R109);
		}

		if (c.hasOR()) {
			for (Criteria oc : c.getORs()) {
				checkOneAndOnlyORs(oc);
			}
		}
	}
	
	/**
	 * Read-only mode routes every lookup to the read-only pool, including lookups for writes such
	 * as the lock.
	 */
	private static Pools getRedisPool() {
		if (isReadOnlyMode())
			return Pools.OPT_POOL_RO;
		return Pools.OPT_POOL;
	}
}
