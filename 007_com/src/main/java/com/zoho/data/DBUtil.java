package com.zoho.data;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;

/**
 * Reads and writes of the accounts service's data spaces through the persistence beans.
 */
public class DBUtil
{
	private static final Logger LOGGER = Logger.getLogger(DBUtil.class.getName());

	/**
	 * The persistence bean that joins the thread's transaction.
	 */
	public static Persistence getPersistence()
	{
		return DataAccess.lookupBean("Persistence"); //No I18N
	}

	/**
	 * The persistence bean of the given data space.
	 */
	public static Persistence getPersistence(String space)
	{
		return getPersistenceBean(space);
	}

	/**
	 * The persistence bean of a data space (AccountsService.Space: IAMDB, IAMSUB, ...). All data
	 * spaces live in the one database that the persistence beans reach.
	 */
	public static Persistence getPersistenceBean(String space)
	{
		return getPersistence();
	}

	/**
	 * The rows that a scheduled job's query selects; the job's name goes to the log with the time
	 * the query took.
	 */
	public static DataObject getDataObjectForScheduler(String jobName, SelectQuery query) throws DataAccessException
	{
		long start = System.currentTimeMillis();
		DataObject dataObject = DataAccess.get(query);
		LOGGER.log(Level.FINE, "Scheduler {0} read in {1} ms", new Object[]{jobName, System.currentTimeMillis() - start}); //No I18N
		return dataObject;
	}

	/**
	 * The rows that a query selects, for a caller that is no named job.
	 */
	public static DataObject getDataObjectForScheduler(SelectQuery query) throws DataAccessException
	{
		return getDataObjectForScheduler(null, query);
	}

	/**
	 * The same, read from the given data space.
	 */
	public static DataObject getDataObjectForScheduler(String jobName, SelectQuery query, String space) throws DataAccessException
	{
		return getDataObjectForScheduler(jobName, query);
	}
}
