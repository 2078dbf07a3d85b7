/*
 * Hands out long sequence numbers from blocks reserved in the SeqGenState table, so the database
 * is touched once per block rather than once per number. init reads the block size and reserves
 * the first block. nextValue serves numbers from an in-memory counter and calls setNextBatch when
 * the block runs out. setValue moves the counter forward and may raise the stored block end past a
 * given value. Each database write runs in its own transaction after suspending the caller's,
 * which is resumed in a finally block.
 */
package com.zoho.accounts.internal;

import com.adventnet.db.persistence.SequenceGenerator;
import com.adventnet.ds.DataSourceBean;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.PersistenceException;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.util.Util;
import com.zoho.resource.internal.ResultTableHandler;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Transaction;

public class LongSequenceGenerator implements SequenceGenerator {

	protected String name;
	/**
	 * Numbers reserved per database round trip; init replaces it, so the 5 only holds before init
	 * runs.
	 */
	protected long batchSize = 5;
	/**
	 * Last number of the block this instance has reserved; it starts at 0, so the first insert
	 * reserves 1 through batchSize.
	 */
	protected long batchEnd = 0l;
    /**
     * Next number to hand out; it stays null until setNextBatch succeeds, so init must run before
     * nextValue or setValue.
     */
    private AtomicLong longSequenceNumber;
	/**
	 * Time the last failure alarm was sent, or -1 if none has been; it is static, so the
	 * ten-minute throttle covers all instances.
	 */
	private static long lastAlarmSentTime = -1;
	private static final int TEN_MINUTES = 10*60*1000;
	private static final Logger LOGGER = Logger.getLogger(LongSequenceGenerator.class.getName());

    public Object getCurrentValue() {
        return null;
    }

    public int getBatchSize() {
        return -1;
    }

    public Object getStartValue() {
        return null;
    }

    public Object getMaxValue() {
        return null;
    }

    public String getName() {
        return null;
    }

	@Override
	public void init(String name) throws PersistenceException
	{
		this.name = name;
        AccountsConfiguration config = AccountsConfiguration.AUTOID_BATCHSIZE;
		// Uses the configuration's default value when configuration is not yet loaded.
		batchSize = AccountsConfiguration.isInited() ? config.toLongValue() : (long) config.getDefaultValue();
		// Reserves the first block now, so a reservation failure surfaces from init as a
		// RuntimeException.
		setNextBatch();
	}
	
	@Override
	public synchronized Object nextValue()
	{
		// The counter is one past batchEnd once the block's last number has been served. With
		// batchSize 5 and batchEnd 10, the counter serves 6 to 10, and at 11 a new block is
		// reserved before returning.
		if (batchEnd == (longSequenceNumber.longValue() -1) )
		{
			setNextBatch();
		}

        long retValue = longSequenceNumber.getAndIncrement();
        // Kept for currentValue, which returns -1 until the first call here.
        currentValue = retValue;
		LOGGER.log( Level.FINE, "{0} :  RETURNING {1}" ,new Object[]{this,retValue});
		return retValue;
	}

	/**
	 * Moves the sequence so later values exceed val and never moves it backward. A val below the
	 * counter is ignored and the counter is returned. A val inside the reserved block only
	 * advances the counter. Otherwise the stored block end is raised past val in a separate
	 * transaction before the counter moves. val must be a Long, or the cast throws
	 * ClassCastException.
	 */
	@Override
	public synchronized Object setValue(Object val) throws DataAccessException
	{
		LOGGER.log(Level.FINE, " Current Val {0} Set Val {1}",
                   new Object[] { longSequenceNumber.longValue(),val});
		Long longVal = (Long)val;
		long plongVal = (long) longVal;
		if (longSequenceNumber.longValue() > plongVal)
		{
			LOGGER.log(Level.FINE, " Returning back as Current Val {0} is greater than Set Val {1}",
                       new Object[] { longSequenceNumber.longValue(),val} );
			return longSequenceNumber.longValue();
		}
		
		if(plongVal < batchEnd  && plongVal >= longSequenceNumber.longValue())
		{
			LOGGER.log(Level.FINE, " Assigning Current Val to {0} as CurrentVal {1} is less than the Set Val",
                       new Object[] { val,longSequenceNumber.longValue()});
			longSequenceNumber.set(plongVal + 1);
			return longSequenceNumber.longValue();
		}
		
		Transaction oldTransaction = null;
		try
		{
			oldTransaction = suspendTransaction();
	        DataAccess.getTransactionManager().begin();
	        
	        // Rounds up to the next multiple of batchSize above val: with batchSize 5, val 23
	        // gives multiplier 5 and a stored end of 25, and val 25 gives 30.
	        long multiplier = (plongVal)/batchSize;
	        multiplier += 1;
	        executeUpdate("update SeqGenState set CURRENTBATCHEND = ? where SEQNAME = ?",
	                      new Object[]{(batchSize *multiplier), name});
	        DataAccess.getTransactionManager().commit();
		}
		catch(Exception pe)
		{
			try
			{
				if(DataAccess.getTransactionManager().getTransaction() != null)
				{
					DataAccess.getTransactionManager().rollback();
				}
			}
			catch(Exception exc)
			{
				LOGGER.log(Level.INFO,"Error while rollback : ",exc);
			}
			// Any failure, commit included, is rethrown after rollback, and the counter is left
			// unchanged.
			throw new DataAccessException(pe.getMessage(),pe);
		}
		finally
		{
			try 
			{
				// Runs on both paths, so the caller's transaction is restored even when the update
				// failed; a resume failure is only logged.
				resumeTransaction(oldTransaction);
			}
			catch (PersistenceException ex) 
			{
				LOGGER.log(Level.SEVERE,"Error while resuming the old transaction after updaing the sequence generator",ex);
			}
		}
        // Only reached after a successful commit. This branch returns the given object, while the
        // earlier branches return the counter.
        longSequenceNumber.set(plongVal + 1);
		LOGGER.log(Level.FINEST, " Assigned Current Val is {0}",val);
		return val;
	}

	@Override
	public void cleanup() throws PersistenceException {
		LOGGER.log(Level.FINEST,"{0} : Clean  called.",this);
	}
	
	/**
	 * Deletes this sequence's row in its own transaction and rethrows any failure as
	 * PersistenceException after rollback.
	 */
	@Override
	public void remove() throws PersistenceException {
		
		Transaction oldTransaction = null;
		try
		{
			oldTransaction = suspendTransaction();
	        DataAccess.getTransactionManager().begin();
			LOGGER.log(Level.FINEST, "{0} : remove called." ,this);
			executeUpdate("delete from SeqGenState where SEQNAME = ?", new Object[]{name});
			DataAccess.getTransactionManager().commit();
		}
		catch(Exception ex)
		{
			try
			{
				if(DataAccess.getTransactionManager().getTransaction() != null)
				{
					DataAccess.getTransactionManager().rollback();
				}
			}
			catch(Exception exc)
			{
				LOGGER.log(Level.INFO,"Error while rollback : ",exc);
			}
			throw new PersistenceException("Excepion on removing the sequence genrator",ex);
		}
		finally
		{
			try 
			{
				resumeTransaction(oldTransaction);
			}
			catch (PersistenceException ex) 
			{
				LOGGER.log(Level.SEVERE,"Error while resuming the old transaction after updaing the sequence generator",ex);
			}
		}
	}

	@Override
	public void renameTo(String newName) throws PersistenceException 
	{
		
	}
	
	DataSourceBean dsb = null;
	
	/**
	 * Looks up the data source once per instance and caches it in dsb.
	 */
	private DataSourceBean getDataSourceBean() throws Exception
	{
		if(dsb == null)
		{
			dsb = (DataSourceBean)BeanUtil.lookup("DataSourceBean", "system");
		}
		return dsb;
	}

	static final int MAX_TRIES = 10;
	/**
	 * Reserves the next block optimistically. It reads the current end, then updates only if the
	 * row still holds that end, so a writer that moved the end in between makes the update match
	 * no rows. A zero-row result retries, up to MAX_TRIES reads. When no row exists, it inserts
	 * batchEnd + batchSize.
	 */
	private void setNextBatch()
	{
		Transaction oldTransaction = null;
		int tries = 0;
		try
	    {
	    	oldTransaction = suspendTransaction();
	        DataAccess.getTransactionManager().begin();
	        boolean updated = false;
	        while(tries < MAX_TRIES)
	        {	
	        	// Logs from the third attempt on.
	        	if(tries > 1)
	        	{
	        		LOGGER.log(Level.INFO, "Trying to update the SeqGenState for {0} {1} time", new Object[]{name,tries});
	        	}
	        	
	        	ResultTableHandler queryResult = getDataSourceBean().executeQuery(ResultTableHandler.class, "select * from SeqGenState where SEQNAME = ?",new Object[]{name});
					
	        	Map map  = queryResult.getMap();
	        	if (map !=null && !map.isEmpty())
				{
	        		LOGGER.log(Level.FINER,"Entry already present for sequence {0}", name);
					Long curBatchEnd =(Long) map.get("CURRENTBATCHEND");
					// With a stored end of 40 and batchSize 5, this reserves 41 through 45.
					long toBeReservedUpto = curBatchEnd + batchSize;
					LOGGER.log(Level.FINER,"Current batch end for  sequence {0} is {1}",new Object[]{name,curBatchEnd});
	                // increment the batch end for the sequence
					int rows  = executeUpdate("update SeqGenState set CURRENTBATCHEND = ? where SEQNAME= ? and CURRENTBATCHEND = ?",
					              new Object[]{toBeReservedUpto, name, curBatchEnd});
					if(rows > 0)
					{
						// sequence number reserved
						batchEnd = toBeReservedUpto;
						updated = true;
						break;
					}
					
				}
	        	else//no entry present for this sequence
				{
	        		LOGGER.log(Level.FINER,"No Entry present for sequence {0}", name);
					long toBeReservedUpto = batchEnd +batchSize;
					int rows  = executeUpdate("insert into SeqGenState (SEQNAME,CURRENTBATCHEND) values (?, ?)",
						              new Object[]{name, toBeReservedUpto});
					if(rows > 0)
					{
						// sequence number reserved
						batchEnd = toBeReservedUpto;
						updated = true;
						break;
					}
				}
	        	tries++;
	        }
		    // Commits even when every try failed, before the updated check throws.
		    DataAccess.getTransactionManager().commit();
            if(updated)
            {
                // Start of the new block: batchEnd 45 and batchSize 5 give 41, so numbers 41 to 45
                // are served.
                longSequenceNumber = new AtomicLong(batchEnd + 1 - batchSize);
            }
            else
            {
                // Thrown inside the try, so it also passes through the rollback, alarm and
                // wrapping below.
                throw new RuntimeException("Max number of retry attempts exceeded in sequence generation of " + name);
            }
	    }
	    catch(Exception ex)
	    {
	    	try
			{
				if(DataAccess.getTransactionManager().getTransaction() != null)
				{
					DataAccess.getTransactionManager().rollback();
				}
			}
			catch(Exception exc)
			{
				LOGGER.log(Level.INFO,"Error while rollback : ",exc);
			}
	        LOGGER.log(Level.SEVERE,"@@@LongSequenceGenerator : Exception while generating Sequence",ex);
	        
	    	// Sends at most one alarm per ten minutes across all instances; -1 means no alarm has
	    	// been sent yet.
	    	if(lastAlarmSentTime == -1 || lastAlarmSentTime + TEN_MINUTES <  System.currentTimeMillis())
    		{
    			lastAlarmSentTime = System.currentTimeMillis();
    			String msg = "Exception while generating Sequence.";
    			Util.sendAlarm(msg, ex.getMessage());
    		}
	        // Wraps the cause, so callers such as nextValue and init receive an unchecked
	        // exception.
	        throw new RuntimeException(ex);
	    }
		finally
		{
			try 
			{
				resumeTransaction(oldTransaction);
			}
			catch (PersistenceException ex) 
			{
				LOGGER.log(Level.SEVERE,"Error while resuming the old transaction after updaing the sequence generator",ex);
			}
		}
	}
	
	/**
	 * Logs and rethrows a PersistenceException as it is; any other exception from the lookup or
	 * the update is wrapped in a new PersistenceException.
	 */
	private int executeUpdate(String query, Object[] args) throws SQLException, PersistenceException {
		try {
			return getDataSourceBean().executeUpdate(query, args);
		}
		catch (PersistenceException e) {
			LOGGER.log(Level.WARNING, "Exception in updaing the sequence", e);
			throw e;
		}
		catch (Exception e) {
			throw new PersistenceException("Exception when removing sequence", e);
		}
	}
	
	/**
	 * Detaches the caller's transaction so the sequence writes commit independently of it. Returns
	 * null when the thread has no transaction, and resumeTransaction treats null as nothing to
	 * restore.
	 */
	private static Transaction suspendTransaction() throws PersistenceException
	{
		try
		{
			Transaction tx = DataAccess.getTransactionManager().getTransaction();
			if(tx == null)
			{
				return null;
			}
			return DataAccess.getTransactionManager().suspend();
		}
		catch(Exception exc)
		{
			LOGGER.log(Level.WARNING,exc.getMessage(),exc);
			throw new PersistenceException(exc.getMessage());
		}
	}
	
	private static void resumeTransaction(Transaction oldTransaction) throws PersistenceException
	{
		if (oldTransaction != null)
		{
			try
			{
			    DataAccess.getTransactionManager().resume(oldTransaction);
			}
			catch(Exception exc)
			{
				LOGGER.log(Level.WARNING,exc.getMessage(),exc);
				throw new PersistenceException(exc.getMessage());
			}
		}
	}

    /**
     * Last value returned by nextValue, or -1 before the first call; setValue does not change it.
     */
    private long currentValue = -1;


    @Override
    public Object currentValue() {
        return currentValue;
    }
}
