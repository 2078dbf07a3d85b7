/*
 * Purges stale OAuth refresh tokens for one app group using a producer and a pool of five workers.
 * execute starts the workers, then runs the producer on the calling thread. The producer pages
 * through the replica with the subclass's queries and feeds token ids into a queue of at most
 * 2000. Workers pass each id to tryDeleteToken until the producer is done and the queue is empty;
 * subclasses supply that method and getSQLQuery.
 */
package com.zoho.accounts.scheduler;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.iam.IAMException;
import com.zoho.accounts.internal.SchedulerSetUp;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.data.DBUtil;

import java.sql.Connection;
import java.util.Calendar;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class OAuthMonthlyRTCleanupScheduler extends SchedulerSetUp {

	protected final OAuth2Util.OAuthAppGroup appGroup;
	protected final String sqlQuery;
	protected final String dbSpace;
	/**
	 * Never reset, so after one run it stays false, and a later execute on the same instance runs
	 * no query.
	 */
	private boolean hasRows = true;
	
	
	
	static final int WORKER_THREADS = 5;
	static final int MAX_IN_MEMORY_TOKENS = 2000; 
	static final int DB_BATCH_SIZE = 1000;

	public static final Logger LOGGER = Logger.getLogger(OAuthMonthlyRTCleanupScheduler.class.getName());

	protected OAuthMonthlyRTCleanupScheduler(OAuth2Util.OAuthAppGroup appGroup,  String sqlQuery, String dbSpace) {
		this.appGroup = appGroup;
		this.sqlQuery = sqlQuery;
		this.dbSpace = dbSpace;
	}

	final AtomicInteger deletedCount = new AtomicInteger(0);
	final BlockingQueue<String> queue = new ArrayBlockingQueue<>(MAX_IN_MEMORY_TOKENS);
	final AtomicBoolean producerDone = new AtomicBoolean(false);
	ExecutorService executor = null;
	
	@Override
	public void execute(long jobID) {
		try {
			LOGGER.log(Level.INFO,"{0} cleanup started",new Object[] {appGroup.name()});
			// Workers must start first: with no consumer, the producer would block forever once
			// the queue held 2000 ids.
			spawnWorkerThreads();
			spawnProducer(sqlQuery);
			LOGGER.log(Level.INFO,"{0} cleanup ended",new Object[] {appGroup.name()});
			
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception in {0} cleanup : {1}", new Object[] {appGroup.name(),e});
		}		

	}

	
	protected void spawnWorkerThreads() {
        executor = Executors.newFixedThreadPool(WORKER_THREADS);
        for (int i = 0; i < WORKER_THREADS; i++) {
            executor.submit(() -> {
                try {
                    while (!producerDone.get() || !queue.isEmpty()) {
                        // The timed poll lets an idle worker wake each second to recheck
                        // producerDone, instead of blocking forever on an empty queue.
                        String tokenAutoId = queue.poll(1000, TimeUnit.MILLISECONDS);
                        if (tokenAutoId == null) continue;
                        tryDeleteToken(tokenAutoId, deletedCount);
                    }
                    // The first worker to see the queue drained after the producer finished stops
                    // the pool, interrupting any worker still waiting in poll.
                    if(producerDone.get() && queue.isEmpty() && executor != null) {
                    	executor.shutdownNow();
                    }
                    
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }
                catch(Exception e) {
                	LOGGER.warning("Worker exception: " + e.getMessage());
                }
            });
        }
	}
	 
	protected Connection getConnectionObject() throws Exception {
		return DBUtil.getSlaveDataSourceBean(dbSpace).getConnection();
	}
	 
	protected void spawnProducer(String sql) throws Exception {
		
		while(hasRows) {
			// Cleared before each query, so the loop ends when a batch yields no rows or the query
			// fails before the first row.
			hasRows = false;
			Connection conn =  getConnectionObject();
			DataSet ds = null ;
			long toTime = 0l ;
			try {
				
				ds = RelationalAPI.getInstance().executeQuery(sql,conn);
				String tokenId, timeStamp;
				while(ds != null && ds.next()) {
					hasRows = true;
					tokenId = ds.getString(1);
					timeStamp = ds.getString(2);
					tokenId = tokenId.split("\\.")[1];
					queue.put(tokenId);
					// With an ascending query, toTime ends at the newest timestamp in the batch.
					toTime = Long.valueOf(timeStamp) ;
				}
				
			}
			catch(Exception e) {
				LOGGER.log(Level.SEVERE,"Error during stale token cleanup for {0} : {1}",new Object[] {appGroup.name(),e});
			}
			finally {
				conn.close();
				if( ds != null)
					ds.close();	
				
				// Runs even after an error, so the next query is always built; if no row was read,
				// toTime is 0 and the next query starts from 1.
				toTime += 1;
				sql = getSQLQuery(toTime);
			}
			
		 }
		 if(executor != null) {
			 // Set only after the last batch is queued; shutdown lets running workers finish, and
			 // the wait is capped at five minutes.
			 producerDone.set(true);
			 LOGGER.log(Level.INFO, "Initiating OAuthMonthlyRTCleanupScheduler shutdown");
			 executor.shutdown();
			 try {
				 executor.awaitTermination(5, TimeUnit.MINUTES);
			 }
			 catch(InterruptedException e) {
				 Thread.currentThread().interrupt();
			 } 
		 }
	}

	protected static long getTimeStamp(int months) {
		// Passing -6 moves the current time back six calendar months; Calendar clamps the day, so
		// Aug 31 becomes Feb 28 or 29.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, months);
		return cal.getTimeInMillis();
	}
	
	protected void tryDeleteToken(String tokenId, AtomicInteger deletedCount) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.Z101);
	}

	protected String getSQLQuery(long time) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.Z101);
	}

}
