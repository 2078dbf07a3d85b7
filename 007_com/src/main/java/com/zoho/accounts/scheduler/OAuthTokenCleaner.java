/*
 * Removes expired records in four independent passes started by execute: AuthTokenDeletion entries
 * with their ISC tickets, OAuth access tokens, grant tokens and device tokens. Each pass pages
 * through the matching rows with a Range query, gathers them into fixed-size batches and deletes
 * each batch, either by row or through resource DELETE calls. Access token batches also drop their
 * cache entries. When pooling is enabled and a worker is free, a batch is handed to
 * OAuthTokenCleanerWorker on a shared static pool instead of being deleted inline. Configuration
 * flags are read on first use and kept in static fields.
 */
package com.zoho.accounts.scheduler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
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

/**
 * Scheduler that deletes expired entries from the AuthTokenDeletion,
 * OAuthAccessToken, OAuthGrantToken and OAuthDeviceToken tables.
 */
public class OAuthTokenCleaner extends SchedulerSetUp {

	private static final Logger LOGGER = Logger.getLogger(OAuthTokenCleaner.class.getName());
	private static final long ONE_HOUR_TIME = 60 * 60;

	/**
	 * Used both as the pool's thread count and to size non-bulk access token pages; with the
	 * default of 3, a page holds (3 + 2) * 400 = 2000 rows.
	 */
	private static int corepoolsize = (int) AccountsConfiguration
			.getConfigurationTyped("thread.pool.size.oauth.throttler", 3);

	/**
	 * Null means the flag has not been read yet; clearOAuthTokenThreadPoolingCache sets it back to
	 * null so the next call rereads configuration.
	 */
	private static Boolean allowThreadPool = null;
	/**
	 * Read once and never reset in this class, unlike allowThreadPool.
	 */
	private static Boolean bulkDBDeleteConfigured = null;

	private static boolean threadPoolingAllowed() {
		if (allowThreadPool == null) {
			allowThreadPool = (Boolean) AccountsConfiguration.getConfigurationTyped("enable.multi.thread.token.cleaner",
					true);
		}
		return allowThreadPool;
	}

	private static boolean bulkDBDeleteConfigured() {
		if (bulkDBDeleteConfigured == null) {
			bulkDBDeleteConfigured = (Boolean) AccountsConfiguration
					.getConfigurationTyped("oauth.token.bulk.db.delete", false);
		}
		return bulkDBDeleteConfigured;
	}

	/**
	 * Only the pooling flag is reset; the bulk delete flag stays as first read.
	 */
	public static void clearOAuthTokenThreadPoolingCache() {
		allowThreadPool = null;
	}

	/**
	 * Runs the four cleanups in a fixed order, each in its own try block, so an exception in one
	 * is logged and alarmed but does not stop the later ones.
	 */
	@Override
	public void execute(long id) throws Exception {
		LOGGER.log(Level.INFO, "@@@@OAuthTokenCleaner: Scheduler started. Id - {0}, Current time - {1}",
				new Object[] { id, new Date() });
		try {
			int count = cleanAuthToken();
			LOGGER.log(Level.INFO,
					"@@@@AuthTokenCleaner: Scheduler finished. Id - {0}, Current time - {1},  completed - {2}",
					new Object[] { id, new Date(), count });
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING,
					"@@@@AuthTokenCleaner: Scheduler exception. Id - {0}, Current time - {1}, Exception - {2}",
					new Object[] { id, new Date(), ex });
			String subject = "Exception at AuthTokenCleaner scheduler (" + IAMUtil.getDomain(Util.getIAMURL()) + ")";
			com.zoho.accounts.internal.util.Util.sendAlarm(subject, ex.getMessage());
		}

		try {
			long startTime = System.currentTimeMillis();
			int count = cleanOAuthAccessToken();
			long finishTime = System.currentTimeMillis();
			long totalTime = finishTime - startTime;
			// Only the access token pass is timed; for example 3,725,000 ms gives 3725 s, which is
			// over 3600, and is reported as 62m:5s.
			if ((totalTime / 1000) > 3600) {
				String subject = "OAuthTokenCleaner is taking more than 1 hour to clean expired tokens";
				String info = "OAuthTokenCleaner scheduler id :" + id + " ran for " + (totalTime / 60000) + "m:"
						+ ((totalTime / 1000) % 60) + "s" + " to delete:" + count + " tokens.";
				com.zoho.accounts.internal.util.Util.sendAlarm(subject, info);
			}
			LOGGER.log(Level.INFO,
					"@@@@OAuthTokenCleaner: cleanOAuthAccessToken Scheduler finished. Id - {0}, Current time - {1},  completed - {2}",
					new Object[] { id, new Date(), count });
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING,
					"@@@@OAuthTokenCleaner: cleanOAuthAccessToken Scheduler exception. Id - {0}, Current time - {1}, Exception - {2}",
					new Object[] { id, new Date(), ex });
			String subject = "Exception at OAuthTokenCleaner scheduler (" + IAMUtil.getDomain(Util.getIAMURL()) + ")";
			com.zoho.accounts.internal.util.Util.sendAlarm(subject, ex.getMessage());
		}
		try {
			// Grant tokens are deleted only once their expiry is more than 10 minutes in the past.
			long setOffTime = 10 * 60 * 1000; // 10 mins
			int count = cleanOAuthGrantToken(setOffTime);
			LOGGER.log(Level.INFO,
					"@@@@OAuthTokenCleaner: cleanOAuthGrantToken Scheduler finished. Id - {0}, Current time - {1},  completed - {2}",
					new Object[] { id, new Date(), count });

		} catch (Exception ex) {
			LOGGER.log(Level.WARNING,
					"@@@@OAuthTokenCleaner: cleanOAuthGrantToken Scheduler exception. Id - {0}, Current time - {1}, Exception - {2}",
					new Object[] { id, new Date(), ex });
			String subject = "Exception at OAuthTokenCleaner scheduler (" + IAMUtil.getDomain(Util.getIAMURL()) + ")";
			com.zoho.accounts.internal.util.Util.sendAlarm(subject, ex.getMessage());
		}
		try {
			// Device tokens are selected by creation time, so a token goes once it was created
			// more than 20 minutes ago.
			long setOffTime = 20 * 60 * 1000; // 20 mins
			int count = cleanOAuthDeviceToken(setOffTime);
			LOGGER.log(Level.INFO,
					"@@@@OAuthTokenCleaner: cleanOAuthDeviceToken Scheduler finished. Id - {0}, Current time - {1},  completed - {2}",
					new Object[] { id, new Date(), count });

		} catch (Exception ex) {
			LOGGER.log(Level.WARNING,
					"@@@@OAuthTokenCleaner: cleanOAuthDeviceToken Scheduler exception. Id - {0}, Current time - {1}, Exception - {2}",
					new Object[] { id, new Date(), ex });
			String subject = "Exception at OAuthTokenCleaner scheduler (" + IAMUtil.getDomain(Util.getIAMURL()) + ")";
			com.zoho.accounts.internal.util.Util.sendAlarm(subject, ex.getMessage());
		}
	}

	/**
	 * Shared by every instance and call; created lazily by initThreadPoolExecuter and shut down
	 * when pooling is turned off.
	 */
	private static ThreadPoolExecutor poolExecuter = null;

	/**
	 * Returns the number of rows read, not confirmed deletions, because pooled batches are counted
	 * as soon as they are handed off.
	 */
	private int cleanOAuthAccessToken() throws Exception {
		int count = 0;
		long currentTime = System.currentTimeMillis();
		// start never changes, so each page is read from the first match again and the loop ends
		// only when a select returns nothing; progress depends on earlier batches having removed
		// their rows.
		int start = 1;
		List<String> selectTableNames = new ArrayList<String>();
		selectTableNames.add(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.sqlname());

		String utTableName = OAuthResource.RESOURCE.OAUTHACCESSTOKEN.sqlname();
		Criteria c = new Criteria(
				Column.getColumn(utTableName, OAuthResource.RESOURCE.OAUTHACCESSTOKEN.EXPIRY_TIME.column().toUpperCase()),
				currentTime, com.zoho.resource.Criteria.Comparator.LESS_THAN.getOperatorType());
		// Bulk mode deletes every 500-token batch inline; the other mode uses 400-token batches
		// that may go to the pool.
		if (bulkDBDeleteConfigured()) {
			int limit = 1000;
			SelectQuery selectQuery = QueryConstructor.get(selectTableNames, c);
			while (true) {
				selectQuery.setRange(new Range(start, limit));
				DataObject dataObject = DBUtil.getDataObjectForScheduler(OAuthTokenCleaner.class.getSimpleName(),
						selectQuery);
				if (dataObject == null || dataObject.isEmpty()) {
					break;
				}
				Iterator<Row> rows = dataObject.getRows(utTableName);
				int size = dataObject.size(utTableName);
				List<String> tokensAutoId = new ArrayList<>();
				// Keyed by access token with the user ZID as value; a repeated token overwrites
				// its entry, so the size check counts distinct tokens while tokensAutoId keeps
				// every row.
				Map<String, String> tokens = new HashMap<String, String>();

				while (rows.hasNext()) {
					Row row = rows.next();
					tokensAutoId.add(String.valueOf(row.get("OAUTH_ACCESS_TOKEN_AUTO_ID")));
					tokens.put((String) row.get(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.ACCESS_TOKEN.column()),
							(String) row.get(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.USER_ZID.column()));

					if (tokens.size() == 500) {
						deleteAccessToken(tokensAutoId);
						unWindCache(tokens);
						tokens.clear();
						tokensAutoId.clear();
					}
				}

				// Flushes the last partial batch of the page.
				if (!tokens.isEmpty()) {
					deleteAccessToken(tokensAutoId);
					unWindCache(tokens);
					tokens.clear();
					tokensAutoId.clear();
				}
				count = count + size;
			}
		} else {
			// With the default pool size of 3 this is 2000 rows, which is five 400-token batches
			// per page.
			int limit = (corepoolsize + 2) * 400;
			SelectQuery selectQuery = QueryConstructor.get(selectTableNames, c);
			while (true) {
				selectQuery.setRange(new Range(start, limit));
				DataObject dataObject = DBUtil.getDataObjectForScheduler(OAuthTokenCleaner.class.getSimpleName(),
						selectQuery);
				if (dataObject == null || dataObject.isEmpty()) {
					break;
				}
				Iterator<Row> rows = dataObject.getRows(utTableName);
				int size = dataObject.size(utTableName);
				List<String> tokensAutoId = new ArrayList<>();
				Map<String, String> tokens = new HashMap<String, String>();

				while (rows.hasNext()) {
					Row row = rows.next();
					tokensAutoId.add(String.valueOf(row.get("OAUTH_ACCESS_TOKEN_AUTO_ID")));
					tokens.put((String) row.get(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.ACCESS_TOKEN.column()),
							(String) row.get(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.USER_ZID.column()));

					if (tokens.size() == 400) {
						// Copies are passed because the worker runs later while this loop clears
						// and refills the originals; false means the batch was not queued and is
						// deleted here instead.
						if (!consumeAccessTokenDeletion(new ArrayList<>(tokensAutoId),
								new HashMap<String, String>(tokens))) {
							deleteAccessToken(tokensAutoId);
							unWindCache(tokens);
						}
						tokens.clear();
						tokensAutoId.clear();
					}
				}

				if (!tokens.isEmpty()) {
					if (!consumeAccessTokenDeletion(new ArrayList<>(tokensAutoId), new HashMap<String, String>(tokens))) {
						deleteAccessToken(tokensAutoId);
						unWindCache(tokens);
					}
					tokens.clear();
					tokensAutoId.clear();
				}
				count = count + size;
			}
		}

		return count;
	}

	/**
	 * Synchronized and re-checked, so concurrent callers create at most one pool; core and maximum
	 * size are both corepoolsize and the queue holds a single waiting task.
	 */
	private static synchronized void initThreadPoolExecuter() {
		if (poolExecuter == null || poolExecuter.isShutdown()) {
			poolExecuter = new ThreadPoolExecutor(corepoolsize, corepoolsize, 0, TimeUnit.SECONDS,
					new ArrayBlockingQueue<Runnable>(1));
		}
	}

	/**
	 * Returns true only when the batch was given to the pool; false tells the caller to delete it
	 * itself.
	 */
	public static boolean consumeAccessTokenDeletion(List<String> tokensAutoId, Map<String, String> tokens) {

		if (!threadPoolingAllowed()) {
			// Turning pooling off shuts the pool down: tasks it has already accepted still run,
			// but it takes no new ones.
			if (poolExecuter != null) {
				poolExecuter.shutdown();
			}
			return false;
		}

		if (poolExecuter == null || poolExecuter.isShutdown()) {
			initThreadPoolExecuter();
		}
		if (poolExecuter.getQueue().remainingCapacity() == 0) {
			// All the {corepoolsize} threads are busy, we then signal the caller
			// to cleanup the remaining tokens
			return false;
		}
		poolExecuter.execute(new OAuthTokenCleanerWorker(tokensAutoId, tokens));
		return true;
	}

	/**
	 * Deletes every access token row whose auto id is in the list with one delete query through
	 * the Persistence bean.
	 */
	public static void deleteAccessToken(List<String> tokensAutoId) throws Exception {
		DeleteQuery dq = new DeleteQueryImpl(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.sqlname());
		// 8 is the IN comparator
		Criteria deleteCriteria = new Criteria(
				new Column(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.sqlname(), "OAUTH_ACCESS_TOKEN_AUTO_ID"),
				tokensAutoId.toArray(new String[] {}), 8);
		dq.setCriteria(deleteCriteria);
		Persistence currentSpacePers = (Persistence) BeanUtil.lookup("Persistence");
		currentSpacePers.delete(dq);
	}

	/**
	 * Clears the cache for each access token key, using the map value as the user ZID whose
	 * tickets are cleared.
	 */
	public static void unWindCache(Map<String, String> tokens) {
		for(String tok : tokens.keySet()) {
			String accToken = tok;
			// Resolves the cached OAuth token from the access token's hash; when none is found, a
			// valid JTI key marks the access token itself as the token to remove.
			String oauthToken = MemCacheInternalUtil.getOAuthTokenFromOAuthTokenHash(accToken, true);
			if (!com.zoho.accounts.internal.util.Util.isValid(oauthToken)) {
				MemCacheKey jtiValidKey = MemCacheConstants.getJTIIDValidKey(accToken);
				String isJti = MemCacheUtil.get(MemCacheConstants.OAUTH, jtiValidKey);
				if (com.zoho.accounts.internal.util.Util.isValid(isJti)) {
					oauthToken = accToken;
				}
			}
			// Tokens with neither a cached OAuth token nor a JTI key are left alone.
			if (com.zoho.accounts.internal.util.Util.isValid(oauthToken)) {
				MemCacheInternalUtil.removeOAuthAccessToken(oauthToken);
				MemCacheInternalUtil.clearOAuthTickets(tokens.get(tok), oauthToken, true, false);
			}
		}
	}

	/**
	 * Deletes expired grant tokens
	 * 
	 * @param setOffTime time in milliseconds a token is kept after its expiry
	 */
	private int cleanOAuthGrantToken(long setOffTime) throws Exception {
		int limit = 1000;
		int count = 0;
		int start = 1;
		// The cutoff is now minus the set-off, so with 10 minutes a token that expired 5 minutes
		// ago is kept until a later run.
		long currentTime = System.currentTimeMillis() - setOffTime;
		List<String> selectTableNames = new ArrayList<String>();
		selectTableNames.add(OAuthResource.RESOURCE.OAUTHGRANTTOKEN.sqlname());
		// OAuthClient is joined so each grant row can be matched to its client ID for the resource
		// URI.
		selectTableNames.add(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname());

		String utTableName = OAuthResource.RESOURCE.OAUTHGRANTTOKEN.sqlname();
		Criteria c = new Criteria(Column.getColumn(utTableName,
				OAuthResource.RESOURCE.OAUTHGRANTTOKEN.EXPIRY_TIME.column().toUpperCase()), currentTime,
				com.zoho.resource.Criteria.Comparator.LESS_THAN.getOperatorType());

		SelectQuery selectQuery = QueryConstructor.get(selectTableNames, c);

		while (true) {
			selectQuery.setRange(new Range(start, limit));
			DataObject dataObject = DBUtil.getDataObjectForScheduler(OAuthTokenCleaner.class.getSimpleName(),
					selectQuery);
			if (dataObject == null || dataObject.isEmpty()) {
				break;
			}
			Iterator<Row> rows = dataObject.getRows(utTableName);
			int size = dataObject.size(utTableName);
			Map<String, Object[]> tokens = new HashMap<String, Object[]>();
			int deletedCount = 0;
			while (rows.hasNext()) {
				Row row = rows.next();
				Row oauthRow = dataObject.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
				Object[] details = new Object[] { oauthRow.get(OAuthResource.RESOURCE.OAUTHCLIENT.CLIENT_ID.column()),
						row.get(OAuthResource.RESOURCE.OAUTHGRANTTOKEN.EXPIRY_TIME.column()) };
				tokens.put((String) row.get(OAuthResource.RESOURCE.OAUTHGRANTTOKEN.GRANT_TOKEN.column()), details);

				// Deletes in batches of 300 distinct tokens; a repeated token key overwrites the
				// earlier entry.
				if (tokens.size() == 300) {
					deletedCount += deleteGrantToken(tokens);
					tokens.clear();
				}
			}

			if (!tokens.isEmpty()) {
				deletedCount += deleteGrantToken(tokens);
			}
			count = count + deletedCount;

			// A short page is the last one.
			if (size < limit) {
				break;
			}
			// Deleted rows drop out of the next select, so start only moves past rows that were
			// kept; with 1000 rows and 970 deleted, start goes from 1 to 31.
			start = start + (limit - deletedCount);
		}
		return count;

	}

	/**
	 * Deletes each grant token through its resource URI, built from the client's OAuth group and
	 * client ID, and returns how many were deleted; a null map gives 0.
	 */
	private static int deleteGrantToken(Map<String, Object[]> tokens) throws ResourceException {
		int deletedcc = 0;
		if (tokens != null) {
			for (String grantToken : tokens.keySet()) {
				Object[] cIDAndExpiryTime = tokens.get(grantToken);
				String clientID = (String) cIDAndExpiryTime[0];
				// Rows whose expiry is -1 are skipped and not counted, so they stay in the table
				// and start steps over them.
				if ((long) cIDAndExpiryTime[1] != -1) {

					OAuthResource
							.getOAuthGrantTokenURI(OAuth2Util.getOAuthGroupForClientID(clientID), clientID, grantToken)
							.DELETE();
					deletedcc = deletedcc + 1;
				}
			}
		}
		return deletedcc;
	}

	/**
	 * Deletes device tokens created before the set-off time
	 * 
	 * @param setOffTime age in milliseconds after which a device token is deleted
	 */
	private int cleanOAuthDeviceToken(long setOffTime) throws Exception {
		int limit = 1000;
		int count = 0;
		int start = 1;
		// The cutoff is creation time, not expiry: with 20 minutes, a token created 25 minutes ago
		// is deleted.
		long currentTime = System.currentTimeMillis() - setOffTime;
		List<String> selectTableNames = new ArrayList<String>();
		selectTableNames.add(OAuthResource.RESOURCE.OAUTHDEVICETOKEN.sqlname());
		selectTableNames.add(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname());

		String utTableName = OAuthResource.RESOURCE.OAUTHDEVICETOKEN.sqlname();
		Criteria c = new Criteria(Column.getColumn(utTableName,
				OAuthResource.RESOURCE.OAUTHDEVICETOKEN.CREATED_TIME.column().toUpperCase()), currentTime,
				com.zoho.resource.Criteria.Comparator.LESS_THAN.getOperatorType());

		SelectQuery selectQuery = QueryConstructor.get(selectTableNames, c);

		while (true) {
			selectQuery.setRange(new Range(start, limit));
			DataObject dataObject = DBUtil.getDataObjectForScheduler(OAuthTokenCleaner.class.getSimpleName(),
					selectQuery);
			if (dataObject == null || dataObject.isEmpty()) {
				break;
			}
			Iterator<Row> rows = dataObject.getRows(utTableName);
			int size = dataObject.size(utTableName);
			Map<String, Object[]> tokens = new HashMap<String, Object[]>();
			int deletedCount = 0;
			while (rows.hasNext()) {
				Row row = rows.next();
				// The joined client row supplies the client ID that the device token URI needs.
				Row oauthRow = dataObject.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
				Object[] details = new Object[] { oauthRow.get(OAuthResource.RESOURCE.OAUTHCLIENT.CLIENT_ID.column()),
						row.get(OAuthResource.RESOURCE.OAUTHDEVICETOKEN.CREATED_TIME.column()) };
				tokens.put((String) row.get(OAuthResource.RESOURCE.OAUTHDEVICETOKEN.DEVICE_TOKEN.column()), details);

				if (tokens.size() == 300) {
					deletedCount += deleteDeviceToken(tokens);
					tokens.clear();
				}
			}

			if (!tokens.isEmpty()) {
				deletedCount += deleteDeviceToken(tokens);
			}
			count = count + deletedCount;

			if (size < limit) {
				break;
			}
			// Same paging as grant tokens: start advances only by the rows left undeleted on a
			// full page.
			start = start + (limit - deletedCount);
		}
		return count;

	}

	/**
	 * Mirrors deleteGrantToken for device token URIs; here the second element is the creation
	 * time, so only rows with a creation time of -1 are kept.
	 */
	private static int deleteDeviceToken(Map<String, Object[]> tokens) throws ResourceException {
		int deletedcc = 0;
		if (tokens != null) {
			for (String grantToken : tokens.keySet()) {
				Object[] cIDAndExpiryTime = tokens.get(grantToken);
				String clientID = (String) cIDAndExpiryTime[0];
				if ((long) cIDAndExpiryTime[1] != -1) {

					OAuthResource
							.getOAuthDeviceTokenURI(OAuth2Util.getOAuthGroupForClientID(clientID), clientID, grantToken)
							.DELETE();
					deletedcc = deletedcc + 1;
				}
			}
		}
		return deletedcc;
	}

	/**
	 * Unlike the other passes, it selects all columns from AuthTokenDeletion alone, with no join.
	 */
	private int cleanAuthToken() throws Exception {
		int limit = 1000;
		int count = 0;
		int start = 1;
		long currentTime = System.currentTimeMillis();

		SelectQuery sq = new SelectQueryImpl(Table.getTable(OAuthResource.RESOURCE.AUTHTOKENDELETION.sqlname()));
		sq.addSelectColumn(Column.getColumn(null, "*"));
		Criteria cr = new Criteria(
				Column.getColumn(OAuthResource.RESOURCE.AUTHTOKENDELETION.sqlname(),
						OAuthResource.RESOURCE.AUTHTOKENDELETION.EXPIRY_TIME.column()),
				currentTime, com.zoho.resource.Criteria.Comparator.LESS_THAN.getOperatorType());
		sq.setCriteria(cr);
		String processtable = OAuthResource.RESOURCE.AUTHTOKENDELETION.sqlname();

		while (true) {
			sq.setRange(new Range(start, limit));
			DataObject dataObject = DBUtil.getDataObjectForScheduler(OAuthTokenCleaner.class.getSimpleName(), sq);
			if (dataObject == null || dataObject.isEmpty()) {
				break;
			}
			Iterator<Row> rows = dataObject.getRows(processtable);
			int size = dataObject.size(processtable);
			List<String> tokens = new ArrayList<>();
			int deletedCount = 0;
			while (rows.hasNext()) {
				Row row = rows.next();
				// The ticket value is read from the AuthTokenDeletion row using the ISC_TICKET
				// column name.
				tokens.add((String) row.get(AgentResource.RESOURCE.ISCTICKET.ISC_TICKET.column()));
				if (tokens.size() == 300) {
					deletedCount += deleteAuthToken(tokens);
					tokens.clear();
				}
			}
			if (!tokens.isEmpty()) {
				deletedCount += deleteAuthToken(tokens);
			}
			count = count + deletedCount;

			if (size < limit) {
				break;
			}
			// deleteAuthToken counts every token it is given, so on a full page deletedCount
			// equals limit and start stays unchanged.
			start = start + (limit - deletedCount);
		}

		return count;
	}

	/**
	 * Deletes the ISC ticket first and then the AuthTokenDeletion record; if either DELETE throws,
	 * the exception ends the pass and that record remains for the next run.
	 */
	private static int deleteAuthToken(List<String> tokens) throws ResourceException {
		int deletedcc = 0;
		if (tokens != null) {
			for (String authToken : tokens) {
				AgentResource.getISCTicketURI("__DOUBLE_SLASH_", "__DOUBLE_SLASH_", authToken).DELETE();
				OAuthResource.getAuthTokenDeletionURI(authToken).DELETE();
				deletedcc = deletedcc + 1;
			}
		}
		return deletedcc;
	}
}
