package com.adventnet.sas.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;

/**
 * The grid's access to the persistence layer.
 */
public class SASPersistenceUtil {

	/**
	 * The Persistence bean, which writes in the thread's transaction.
	 */
	public static Persistence getPersistence() throws Exception {
		return (Persistence) BeanUtil.lookup("Persistence"); //No I18N
	}

	/**
	 * The rows of the table whose column holds the value.
	 */
	public static DataObject getDataObject(String tableName, String columnName, Long value) throws Exception {
		return getPersistence().get(tableName, new Criteria(new Column(tableName, columnName), value, QueryConstants.EQUAL));
	}

	/**
	 * Begins a transaction on the thread.
	 */
	public static void beginTransaction() throws Exception {
		com.adventnet.persistence.DataAccess.getTransactionManager().begin();
	}

	public static void commitTransaction() throws Exception {
		com.adventnet.persistence.DataAccess.getTransactionManager().commit();
	}

	/**
	 * Rolls back the thread's transaction, when it has one.
	 */
	public static void rollback() throws Exception {
		javax.transaction.TransactionManager tm = com.adventnet.persistence.DataAccess.getTransactionManager();
		if (tm.getStatus() != javax.transaction.Status.STATUS_NO_TRANSACTION) {
			tm.rollback();
		}
	}

	/**
	 * The next value of the grid's own sequence (counter "SASSequence"), for the IDs of its jobs.
	 */
	public static Long getNextSequenceValue() throws Exception {
		return com.adventnet.persistence.Counter.nextValue("SASSequence"); //No I18N
	}
}
