package com.zoho.resource.internal;

import java.util.List;
import java.util.Map;

import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;

/**
 * A cache that keeps the rows of resources as their primary storage (in place of the database):
 * each row under its resource (poolName) and its id (identifier, identifierValue), in the space
 * dbName, with the metadata of what it keeps beside them.
 */
public interface CacheStorageTransfererInterface {

	void insertData(String dbName, String poolName, Message message, boolean isParentResourceAllowed, String parentOrCustomIdentifier) throws Exception;

	void insertMetaData(String dbName, String poolName, String metaKey, Map<String, Object> metaData) throws Exception;

	/**
	 * The row of the id, if it meets criteria; null otherwise.
	 */
	Message getData(String dbName, String poolName, String identifier, String identifierValue, Criteria criteria) throws Exception;

	/**
	 * The rows (or, without an id, the metadata entries) from start, count of them.
	 */
	List<Object> getMultiData(String dbName, String poolName, String identifier, String identifierValue, Criteria criteria, long syncAllStartTime, int start, int count) throws Exception;

	boolean updateData(String dbName, String poolName, String identifier, String identifierValue, Criteria criteria, Message updateMessage, boolean isPrimaryStorageDeleteEnabled) throws Exception;

	boolean deleteData(String dbName, String poolName, String identifier, String identifierValue, String parentIdenVal, Criteria criteria) throws Exception;

	/**
	 * Takes the lock of the metadata; false when another holds it.
	 */
	boolean canLockMetaData() throws Exception;

	void unLockMetaData() throws Exception;

	boolean canDeleteData(String poolName, String identifierValue) throws Exception;
}
