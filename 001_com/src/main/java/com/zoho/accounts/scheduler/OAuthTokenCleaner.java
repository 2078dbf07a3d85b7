/*
 * Purges expired OAuth and auth-token records on each scheduler run through four independent
 * passes: auth-token deletion entries, access tokens, grant tokens and device tokens. Each pass
 * pages through a select of token rows joined to their client, gathers the tokens into batches and
 * sends a resource DELETE for each token. Access-token batches can go to a shared static
 * fixed-size thread pool running OAuthTokenCleanerWorker. They are deleted inline when pooling is
 * off or the pool's one-slot queue is full. The pooling switch is cached in a static field until
 * it is cleared.
 */
package com.zoho.accounts.scheduler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.internal.SchedulerSetUp;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.data.DBUtil;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OAuthTokenCleaner extends SchedulerSetUp{
	
	private static final Logger LOGGER = Logger.getLogger(OAuthTokenCleaner.class.getName());
	
	/**
	 * Thread count of the pool, also used to size the access-token page. The default of 3 gives
	 * (3+2)*400 = 2000 rows per read.
	 */
	private static int corepoolsize = (Integer) AccountsConfiguration.getConfigurationTyped("thread.pool.size.oauth.throttler", 3); //No I18N
	/**
	 * Lazily filled cache of the pooling switch. Null means configuration has not been read yet,
	 * so threadPoolingAllowed reads it on its next call.
	 */
	private static Boolean allowThreadPool = null;
	
	private static boolean threadPoolingAllowed() {
		if(allowThreadPool == null) {
			allowThreadPool = (Boolean) AccountsConfiguration.getConfigurationTyped("enable.multi.thread.token.cleaner", true);
		}
		return allowThreadPool;
	}
	
	/**
	 * Resetting the cache to null makes the next batch re-read the switch, so a configuration
	 * change takes effect without a restart.
	 */
	public static void clearOAuthTokenThreadPoolingCache() {
		allowThreadPool = null;
	}
	
	/**
	 * Runs the passes in a fixed order, each in its own try block. A failure in one pass is logged
	 * and alarmed with the IAM domain in the subject, and the later passes still run.
	 */
	@Override
	public void run(long id) throws Exception {
		LOGGER.log(Level.INFO, "@@@@OAuthTokenCleaner: Scheduler started. Id - {0}, Current time - {1}", new Object[] {id, new Date()});
		try 
		{
			int count = cleanAuthToken();
			LOGGER.log(Level.INFO, "@@@@AuthTokenCleaner: Scheduler finished. Id - {0}, Current time - {1},  completed - {2}", new Object[] {id, new Date(), count});
		} 
		catch (Exception ex) 
		{
			LOGGER.log(Level.WARNING, "@@@@AuthTokenCleaner: Scheduler exception. Id - {0}, Current time - {1}, Exception - {2}", new Object[] {id, new Date(), ex});
			String subject = "Exception at AuthTokenCleaner scheduler (" + IAMUtil.getDomain(Util.getIAMURL()) + ")";
			com.zoho.accounts.internal.util.Util.sendAlarm( subject, ex.getMessage());
		}
		try 
		{
			int count = cleanOAuthAccessToken();
			LOGGER.log(Level.INFO, "@@@@OAuthTokenCleaner: cleanOAuthAccessToken Scheduler finished. Id - {0}, Current time - {1},  completed - {2}", new Object[] {id, new Date(), count});
		} 
		catch (Exception ex) 
		{
			LOGGER.log(Level.WARNING, "@@@@OAuthTokenCleaner: cleanOAuthAccessToken Scheduler exception. Id - {0}, Current time - {1}, Exception - {2}", new Object[] {id, new Date(), ex});
			String subject = "Exception at OAuthTokenCleaner scheduler (" + IAMUtil.getDomain(Util.getIAMURL()) + ")";
			com.zoho.accounts.internal.util.Util.sendAlarm( subject, ex.getMessage());
		}
		try 
		{
			// Grant tokens are purged only after they have been expired for more than 10 minutes
			// (600000 ms).
			long setOffTime = 10 * 60 * 1000;
			int count = cleanOAuthGrantToken(setOffTime);
			LOGGER.log(Level.INFO, "@@@@OAuthTokenCleaner: cleanOAuthGrantToken Scheduler finished. Id - {0}, Current time - {1},  completed - {2}", new Object[] {id, new Date(), count});
		} 
		catch (Exception ex) 
		{
			LOGGER.log(Level.WARNING, "@@@@OAuthTokenCleaner: cleanOAuthGrantToken Scheduler exception. Id - {0}, Current time - {1}, Exception - {2}", new Object[] {id, new Date(), ex});
			String subject = "Exception at OAuthTokenCleaner scheduler (" + IAMUtil.getDomain(Util.getIAMURL()) + ")";
			com.zoho.accounts.internal.util.Util.sendAlarm( subject, ex.getMessage());
		}
		try 
		{
			// Device tokens are purged once they were created more than 20 minutes (1200000 ms)
			// ago.
			long setOffTime = 20 * 60 * 1000;
			int count = cleanOAuthDeviceToken(setOffTime);
			LOGGER.log(Level.INFO, "@@@@OAuthTokenCleaner: cleanOAuthDeviceToken Scheduler finished. Id - {0}, Current time - {1},  completed - {2}", new Object[] {id, new Date(), count});
		} 
		catch (Exception ex) 
		{
			LOGGER.log(Level.WARNING, "@@@@OAuthTokenCleaner: cleanOAuthDeviceToken Scheduler exception. Id - {0}, Current time - {1}, Exception - {2}", new Object[] {id, new Date(), ex});
			String subject = "Exception at OAuthTokenCleaner scheduler (" + IAMUtil.getDomain(Util.getIAMURL()) + ")";
			com.zoho.accounts.internal.util.Util.sendAlarm( subject, ex.getMessage());
		}
	}

	/**
	 * Static, so it is shared across runs and with other callers of consumeAccessTokenDeletion. It
	 * is created on demand.
	 */
	private static ThreadPoolExecutor poolExecuter = null;
    /**
     * Reads expired access tokens in pages and deletes them in groups of 400, either on a pool
     * thread or inline. It returns the number of rows read, not the number confirmed deleted.
     */
    private int cleanOAuthAccessToken() throws Exception {
    	// The page is a whole number of 400-token batches, one per pool thread plus two more.
    	int limit = ((corepoolsize + 2) * 400);  
		int count = 0;
		// Start is never advanced, so every read takes the first rows that still match. The loop
		// depends on earlier rows having been removed.
		int start = 1;
		long currentTime = System.currentTimeMillis();
		List<String> selectTableNames = new ArrayList<>();
		selectTableNames.add(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.sqlname());
		selectTableNames.add(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname());
		String utTableName = OAuthResource.RESOURCE.OAUTHACCESSTOKEN.sqlname();
		Criteria c1 = new Criteria(Column.getColumn(utTableName, OAuthResource.RESOURCE.OAUTHACCESSTOKEN.EXPIRY_TIME.column().toUpperCase()), currentTime, com.zoho.resource.Criteria.Comparator.LESS_THAN.getOperatorType());
		// An expiry of -1 marks a token that never expires, so it is excluded from the query.
		Criteria c = c1.and(new Criteria(Column.getColumn(utTableName, OAuthResource.RESOURCE.OAUTHACCESSTOKEN.EXPIRY_TIME.column().toUpperCase()), -1, com.zoho.resource.Criteria.Comparator.NOT_EQUALS.getOperatorType()));
		SelectQuery selectQuery = QueryConstructor.get(selectTableNames, c);
		// The only exit is an empty or null result, so rows that are never removed would keep this
		// loop reading.
		while(true) {
			selectQuery.setRange(new Range(start, limit));
			DataObject dataObject = DBUtil.getDataObjectForScheduler(OAuthTokenCleaner.class.getSimpleName(), selectQuery);
			if (dataObject == null || dataObject.isEmpty()) {
				break;
			}
			Iterator<Row> rows = dataObject.getRows(utTableName);
			int size = dataObject.size(utTableName);
			Map<String, Object[]> tokens = new HashMap<String, Object[]>();
			while(rows.hasNext()) {
				Row row = rows.next();
				Row oauthrow = dataObject.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
				Object[] details = new Object[]{oauthrow.get(OAuthResource.RESOURCE.OAUTHCLIENT.CLIENT_ID.column()), row.get(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.EXPIRY_TIME.column())};
				tokens.put((String) row.get(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.ACCESS_TOKEN.column()), details);
				if (tokens.size() == 400) {
					// The worker gets a copy because this map is cleared and reused right after
					// the hand-off. If the pool refuses the batch, it is deleted on this thread
					// instead.
					if(!OAuthTokenCleaner.consumeAccessTokenDeletion(new HashMap<String, Object[]>(tokens))) {
						OAuthTokenCleaner.deleteAccessToken(tokens);
					}
					tokens.clear();
				}
			}
			if(!tokens.isEmpty()) {
				if(!OAuthTokenCleaner.consumeAccessTokenDeletion(new HashMap<String, Object[]>(tokens))) {
					OAuthTokenCleaner.deleteAccessToken(tokens);
				}
				tokens.clear();
			}
			// Adds the rows read in this page, including those handed to worker threads that may
			// still be running.
			count += size;
		}
        return count;
    }
	
    /**
     * Synchronized, so two callers racing on a null field create only one pool. An existing pool
     * is left as it is.
     */
    private static synchronized void initThreadPoolExecuter() {
		if(poolExecuter == null) {  
			// The pool has a fixed number of threads and a queue of one. With 3 threads, three
			// batches can run and one can wait, and the fifth is refused by the check in
			// consumeAccessTokenDeletion.
			poolExecuter = new ThreadPoolExecutor(corepoolsize, corepoolsize, 0L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(1));
		}
	}
	
	/**
	 * Returns true only when the batch was queued to the pool. On false the caller must delete the
	 * tokens itself. Turning pooling off also shuts down any existing pool.
	 */
	public static boolean consumeAccessTokenDeletion(Map<String, Object[]> tokens) {
		if(!threadPoolingAllowed()) {
			if(poolExecuter != null) {
				poolExecuter.shutdown();
			}
			return false;
		} 
		if(poolExecuter == null || poolExecuter.isShutdown()) {
			initThreadPoolExecuter();
		}
		// A full queue means every thread is busy and one batch is already waiting. The caller
		// then deletes inline, which slows the paging loop instead of overloading the pool.
		if(poolExecuter.getQueue().remainingCapacity() == 0) {
			return false;
		}
		poolExecuter.execute(new OAuthTokenCleanerWorker(tokens));
		return true;
	}
    
    /**
     * Deletes each token through its client's OAuth group and returns how many DELETE calls were
     * made. A ResourceException stops the loop and reaches run.
     */
    private static int deleteAccessToken(Map<String, Object[]> tokens) throws ResourceException {
		int deletedcc = 0;
		if(tokens != null) {
			for(String accesstoken : tokens.keySet()) {
				Object[] cIDAndExpiryTime = tokens.get(accesstoken);
				String clientID = (String) cIDAndExpiryTime[0];
				// Skips tokens that never expire, matching the filter in the query.
				if((long)cIDAndExpiryTime[1] != -1) {
					OAuthResource.getOAuthAccessTokenURI(OAuth2Util.getOAuthGroupForClientID(clientID), clientID, accesstoken).DELETE();
					deletedcc++;
				}
			}
		}
		return deletedcc;
	}
    
    /**
     * Pages through grant tokens expired before the offset cutoff, deleting them in groups of 300,
     * and returns the number of deletions.
     */
    private int cleanOAuthGrantToken(long setOffTime) throws Exception { 
    	int limit = 1000;
		int count = 0;
		int start = 1;
		long currentTime = System.currentTimeMillis() - setOffTime;
		List<String> selectTableNames = new ArrayList<>();
		selectTableNames.add(OAuthResource.RESOURCE.OAUTHGRANTTOKEN.sqlname());
		selectTableNames.add(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname());
		String utTableName = OAuthResource.RESOURCE.OAUTHGRANTTOKEN.sqlname();
		// This filter does not exclude -1, so never-expiring grant tokens are read but kept by
		// deleteGrantToken. That is why start must skip over them.
		Criteria c = new Criteria(Column.getColumn(utTableName, OAuthResource.RESOURCE.OAUTHGRANTTOKEN.EXPIRY_TIME.column().toUpperCase()), currentTime, com.zoho.resource.Criteria.Comparator.LESS_THAN.getOperatorType());
		SelectQuery selectQuery = QueryConstructor.get(selectTableNames, c);
		while(true) {
			selectQuery.setRange(new Range(start, limit));
			DataObject dataObject = DBUtil.getDataObjectForScheduler(OAuthTokenCleaner.class.getSimpleName(), selectQuery);
			if (dataObject == null || dataObject.isEmpty()) {
				break;
			}
			Iterator<Row> rows = dataObject.getRows(utTableName);
			int size = dataObject.size(utTableName);
			Map<String, Object[]> tokens = new HashMap<String, Object[]>();
			int deletedCount = 0;
			while(rows.hasNext()) {
				Row row = rows.next();
				Row oauthRow = dataObject.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
				Object[] details = new Object[]{oauthRow.get(OAuthResource.RESOURCE.OAUTHCLIENT.CLIENT_ID.column()), row.get(OAuthResource.RESOURCE.OAUTHGRANTTOKEN.EXPIRY_TIME.column())};
				tokens.put((String) row.get(OAuthResource.RESOURCE.OAUTHGRANTTOKEN.GRANT_TOKEN.column()), details);
				if (tokens.size() == 300) {
					deletedCount += deleteGrantToken(tokens);
					tokens.clear();
				}
			}
			if (!tokens.isEmpty()) {
				deletedCount += deleteGrantToken(tokens);
			}
			count += deletedCount;
			// A short page means no rows are left past this one.
			if (size < limit) {
				break;
			}
			// Deleted rows drop out of the next result, so start only moves past the rows that
			// were kept. For example, if 995 of 1000 rows are deleted, start goes from 1 to 6.
			start += limit - deletedCount;//As there are chances of few token having invalid expiry-time(-1) which are not deleted
		}
        return count;
    }
    
    /**
     * Same as deleteAccessToken but for grant tokens. Entries with expiry -1 are not deleted and
     * are not counted.
     */
    private static int deleteGrantToken(Map<String, Object[]> tokens) throws ResourceException {
		int deletedcc = 0;
		if(tokens != null) {
			for(String grantToken : tokens.keySet()) {
				Object[] cIDAndExpiryTime = tokens.get(grantToken);
				String clientID = (String) cIDAndExpiryTime[0];
				if((long)cIDAndExpiryTime[1] != -1) {
					OAuthResource.getOAuthGrantTokenURI(OAuth2Util.getOAuthGroupForClientID(clientID), clientID, grantToken).DELETE();
					deletedcc++;
				}
			}
		}
		return deletedcc;
	}
    
    /**
     * Pages through device tokens created before the offset cutoff, deleting them in groups of
     * 300, and returns the number of deletions.
     */
    private int cleanOAuthDeviceToken(long setOffTime) throws Exception { 
    	int limit = 1000;
		int count = 0;
		int start = 1;
		long currentTime = System.currentTimeMillis() - setOffTime;
		List<String> selectTableNames = new ArrayList<>();
		selectTableNames.add(OAuthResource.RESOURCE.OAUTHDEVICETOKEN.sqlname());
		selectTableNames.add(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname());
		String utTableName = OAuthResource.RESOURCE.OAUTHDEVICETOKEN.sqlname();
		// Selects by creation time, not expiry, so the age of the token alone decides removal.
		Criteria c = new Criteria(Column.getColumn(utTableName, OAuthResource.RESOURCE.OAUTHDEVICETOKEN.CREATED_TIME.column().toUpperCase()), currentTime, com.zoho.resource.Criteria.Comparator.LESS_THAN.getOperatorType());
		SelectQuery selectQuery = QueryConstructor.get(selectTableNames, c);
		while(true) {
			selectQuery.setRange(new Range(start, limit));
			DataObject dataObject = DBUtil.getDataObjectForScheduler(OAuthTokenCleaner.class.getSimpleName(), selectQuery);
			if (dataObject == null || dataObject.isEmpty()) {
				break;
			}
			Iterator<Row> rows = dataObject.getRows(utTableName);
			int size = dataObject.size(utTableName);
			Map<String, Object[]> tokens = new HashMap<String, Object[]>();
			int deletedCount = 0;
			while(rows.hasNext()) {
				Row row = rows.next();
				Row oauthRow = dataObject.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
				Object[] details = new Object[]{oauthRow.get(OAuthResource.RESOURCE.OAUTHCLIENT.CLIENT_ID.column()), row.get(OAuthResource.RESOURCE.OAUTHDEVICETOKEN.CREATED_TIME.column())};
				tokens.put((String) row.get(OAuthResource.RESOURCE.OAUTHDEVICETOKEN.DEVICE_TOKEN.column()), details);
				if (tokens.size() == 300) {
					deletedCount += deleteDeviceToken(tokens);
					tokens.clear();
				}
			}
			if (!tokens.isEmpty()) {
				deletedCount += deleteDeviceToken(tokens);
			}
			count += deletedCount;
			if (size < limit) {
				break;
			}
			start += limit - deletedCount;//As there are chances of few token having invalid created-time(-1) which are not deleted
		}
        return count;
    }
    
    /**
     * Skips entries whose created time is -1 and deletes the rest through the device-token URI of
     * each client's group.
     */
    private static int deleteDeviceToken(Map<String, Object[]> tokens) throws ResourceException {
		int deletedcc = 0;
		if(tokens != null) {
			for(String grantToken : tokens.keySet()) {
				Object[] cIDAndExpiryTime = tokens.get(grantToken);
				String clientID = (String) cIDAndExpiryTime[0];
				if((long)cIDAndExpiryTime[1] != -1) {
					OAuthResource.getOAuthDeviceTokenURI(OAuth2Util.getOAuthGroupForClientID(clientID), clientID, grantToken).DELETE();
					deletedcc++;
				}
			}
		}
		return deletedcc;
	}
    
	/**
	 * Pages through auth-token deletion entries whose expiry has passed, deleting the matching ISC
	 * ticket and the entry itself. It returns the number of tokens processed.
	 */
	private int cleanAuthToken() throws Exception {
		int limit = 1000;  
		int count = 0;
		int start = 1;
		long currentTime = System.currentTimeMillis();
		SelectQuery sq = new SelectQueryImpl(Table.getTable(OAuthResource.RESOURCE.AUTHTOKENDELETION.sqlname()));
        sq.addSelectColumn(Column.getColumn(null, "*")); //No I18N
        Criteria cr = new Criteria(Column.getColumn(OAuthResource.RESOURCE.AUTHTOKENDELETION.sqlname(),OAuthResource.RESOURCE.AUTHTOKENDELETION.EXPIRY_TIME.column()), currentTime, com.zoho.resource.Criteria.Comparator.LESS_THAN.getOperatorType());
        sq.setCriteria(cr);
        String processtable =  OAuthResource.RESOURCE.AUTHTOKENDELETION.sqlname();
		while(true) { 
			sq.setRange(new Range(start, limit));
			DataObject dataObject = DBUtil.getDataObjectForScheduler(OAuthTokenCleaner.class.getSimpleName(), sq);
			if (dataObject == null || dataObject.isEmpty()) {
				break;
			}
			Iterator<Row> rows = dataObject.getRows(processtable);
			int size = dataObject.size(processtable);
			List<String> tokens = new ArrayList<String>();
			int deletedCount = 0;
			while(rows.hasNext()) {
				Row row = rows.next();
				// The token value is read from this row using the ISC_TICKET column name of the
				// ISCTICKET resource.
				tokens.add((String) row.get(AgentResource.RESOURCE.ISCTICKET.ISC_TICKET.column()));
				if (tokens.size() == 300) {
					deletedCount += deleteAuthToken(tokens);
					tokens.clear();
				}
			}
			if (!tokens.isEmpty()) {
				deletedCount += deleteAuthToken(tokens);
			}
			count += deletedCount;
			if (size < limit) {
				break;
			}
			// Every listed token is deleted, so a full page normally leaves start at 1 and the
			// next read begins again at the first remaining row.
			start += limit - deletedCount;
		}
		return count;
	}
    
	/**
	 * Deletes the ISC ticket before its deletion entry. If the ticket DELETE fails, the entry and
	 * all later tokens stay in the table, where the next run finds them again.
	 */
	private static int deleteAuthToken(List<String> tokens) throws ResourceException {
		int deletedcc = 0;
		if(tokens != null) {
			for(String authToken : tokens) {
				AgentResource.getISCTicketURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", authToken).DELETE();
				OAuthResource.getAuthTokenDeletionURI(authToken).DELETE();
				deletedcc++;
			}
		}
		return deletedcc;
	}
	
}
