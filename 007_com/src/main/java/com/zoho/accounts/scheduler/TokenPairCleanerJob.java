/*
 * Removes expired and idle session tokens in a scheduled job. Each pass reads joined token, user,
 * account and token-pair detail rows in pages of 1000 and deletes tokens per user through the
 * token resource URI. execute runs the expiry pass and, when configuration allows, the
 * idle-timeout pass, both judged against one timestamp taken at start. Each pass groups a user's
 * tokens into batches of at most 300, filters them by last-access times read from a cache, and
 * advances the page offset only by the rows it kept, since deleted rows drop out of the next
 * query. Per-thread statistics collected during filtering are logged and then cleared when each
 * pass ends.
 */
package com.zoho.accounts.scheduler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.iam.IAMUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.handler.AuditHandler;
import com.zoho.accounts.internal.SchedulerSetUp;
import com.zoho.accounts.internal.util.Util;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.DBUtil;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class TokenPairCleanerJob extends SchedulerSetUp
{

    public static final Logger LOGGER = Logger.getLogger(com.zoho.accounts.scheduler.TokenPairCleanerJob.class.getName());
    /**
     * Maximum number of tokens sent in one delete call; a user with more tokens in a page is split
     * into several calls.
     */
    private static final int TOKENS_BATCH_REMOVE_LIMIT = 300;
	/**
	 * Per-thread map from statistic name to a running total. incrementStatistics creates it
	 * lazily, and it is reset to null after each pass prints it, so counts do not carry into the
	 * next run on the same thread.
	 */
	static ThreadLocal<HashMap> statistics = new ThreadLocal<HashMap>();

    @Override
    public void execute(long scheduleId) throws Exception
    {

        // The same cutoff is passed to both passes, so tokens are judged against the job's start
        // time rather than the time each page is read.
        long time = System.currentTimeMillis();

        LOGGER.log(Level.INFO, "@@@@ Job :: clearing TokenPairTokens started time :: scheduleId - {0}, TokenPairTokensToBeDeletedTime - {1}", new Object[]{scheduleId, time});
        clearTokenPairTokens(time);
        LOGGER.log(Level.INFO, "@@@@ Job :: clearing TokenPairTokens ended time :: scheduleId - {0}, TokenPairTokensToBeDeletedTime - {1}", new Object[]{scheduleId, time});

        // The idle pass runs only when smart ticket caching is on and "delete.idle.sessions" is
        // "true", which is its default when unset.
        if(Util.isSmartTicketCachingEnabled() && "true".equals(AccountsConfiguration.getConfiguration("delete.idle.sessions","true")))
        {
            LOGGER.log(Level.INFO, "@@@@ Job :: clearing Idle TokenPairTokens based on Authdomain policy, started time :: scheduleId - {0}, TokenPairTokensToBeDeletedTime - {1}", new Object[]{scheduleId, time});
            deleteIdleTokens(time);
            LOGGER.log(Level.INFO, "@@@@ Job :: clearing Idle TokenPairTokens based on Authdomain policy, ended time :: scheduleId - {0}, TokenPairTokensToBeDeletedTime - {1}", new Object[]{scheduleId, time});
        }

    }

    /**
     * Deletes tokens whose validity period ends before time. Rows are paged with an offset, each
     * user's tokens are filtered by getIdleTokens and removed in batches, and rows that survive
     * push the offset forward so the next page skips them. Paging stops when a page is empty or
     * holds fewer than 1000 token rows.
     */
    public static void clearTokenPairTokens(long time)
    {

        List<String> tableNames = new ArrayList<>(3);
        String adtTableName = Accounts.RESOURCE.USERALLDOMAINSTOKEN.sqlname();
        tableNames.add(adtTableName);
        tableNames.add(Accounts.RESOURCE.USERTOKENPAIRDETAILS.sqlname());
        tableNames.add(Accounts.RESOURCE.ACCOUNT.sqlname());
        tableNames.add(Accounts.RESOURCE.USER.sqlname());

        // adding optional join table
        List<String> optionalTableNames = new ArrayList<>(1);
        // Token-pair details are joined optionally, so tokens without a details row still match;
        // tpdRow below can therefore be null.
        optionalTableNames.add(Accounts.RESOURCE.USERTOKENPAIRDETAILS.sqlname());

        int count;

        try
        {
            Criteria c = new Criteria(Column.getColumn(adtTableName, Accounts.RESOURCE.USERALLDOMAINSTOKEN.VALIDITY_PERIOD.column().toUpperCase()), time, com.zoho.resource.Criteria.Comparator.LESS_THAN.getOperatorType());
            SelectQuery sq = QueryConstructor.get(tableNames, optionalTableNames, c);

            // startIdx counts only rows left in place by earlier batches, because deleted rows no
            // longer appear when the same query runs again.
            int startIdx = 0, limit = 1000;
            do
            {
                sq.setRange(new Range(startIdx, limit));
                DataObject dO = DBUtil.getDataObjectForScheduler(TokenPairCleanerJob.class.getSimpleName(), sq);
                if (dO == null || dO.isEmpty())
                {
                    break;
                }
                // count totals the token rows in this page across all users; the loop condition
                // uses it to tell whether the page was full.
                count = 0;
                Iterator<Row> rows = dO.getRows(Accounts.RESOURCE.USER.sqlname());
                while (rows.hasNext())
                {
                    Row userRow = rows.next();
                    Row accountRow = dO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRow);
                    Object zaid = accountRow.get(Accounts.RESOURCE.ACCOUNT.ZAID.column());
                    Object zuid = userRow.get(Accounts.RESOURCE.USER.ZUID.column());

                    Iterator<Row> authTokenRow = dO.getRows(Accounts.RESOURCE.USERALLDOMAINSTOKEN.sqlname(), userRow);
                    List<Token> tokens = new ArrayList<>();

                    while (authTokenRow.hasNext())
                    {
                        count++;
                        Row row  = authTokenRow.next();

                        AccountsDataObject.IAMUserAllDomainsToken token = new AccountsDataObject.IAMUserAllDomainsToken(row);
                        String rawADT = token.getToken();

                        Row tpdRow = dO.getRow(Accounts.RESOURCE.USERTOKENPAIRDETAILS.sqlname(), row);
                        // -1 marks a token with no session timeout in its details; getIdleTokens
                        // treats any value not above zero as the default policy.
                        int sessionTimeoutPolicy = -1;
                        String details = tpdRow != null ? tpdRow.getString(Accounts.RESOURCE.USERTOKENPAIRDETAILS.DETAILS.column()) : null;
                        if(Util.isValid(details))
                        {
                            JSONObject detailsJSON = new JSONObject(details);
                            sessionTimeoutPolicy = detailsJSON.optInt("session_timeout", -1);
                        }

                        // The validity period becomes the Token's expiry time, which getIdleTokens
                        // uses to compute how many days past expiry the token is.
                        Token ticket = new Token(zaid.toString(), zuid.toString(),rawADT, (long)token.getCreatedTime(), (long)token.getValidityPeriod(), sessionTimeoutPolicy);
                        tokens.add(ticket);

                        // Flushes a full batch in the middle of a user. For example, if 300 tokens
                        // are sent and 120 are deleted, the 180 kept rows are added to startIdx.
                        if (tokens.size() == TOKENS_BATCH_REMOVE_LIMIT)
                        {
                            int deletedCount = deleteTokenPairTokens(zaid, zuid, tokens);
                            startIdx += (TOKENS_BATCH_REMOVE_LIMIT-deletedCount);
                            tokens.clear();

                        }
                    }

                    if (!tokens.isEmpty())
                    {
                        // size is captured before the call so the offset uses the number of tokens
                        // sent.
                        int size = tokens.size();
                        int deletedCount = deleteTokenPairTokens(zaid, zuid, tokens);
                        startIdx += (size - deletedCount);
                    }

                }
            }
            while (count >= limit);
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.SEVERE, "Exception in cleaning TokenPair tokens :: {0}", ex);
        }
        finally
        {
            LOGGER.log(Level.INFO, "@@@@ Job :: Token Pair Tokens Stats");
            // Statistics are printed and cleared even when the pass fails, leaving the thread's
            // map empty for the next caller.
            printStatsAndClearThreadLocalCache();
        }
    }

    /**
     * Filters tokens with getIdleTokens and deletes the chosen ones for one user in a single
     * request whose criteria match TOKEN against the collection. It returns the number chosen,
     * which the caller subtracts from the batch size to advance its offset. This count is returned
     * even when the delete throws, because that exception is logged and raised as an alarm instead
     * of propagating.
     */
    private static int deleteTokenPairTokens(Object zaid, Object zuid, List<Token> tokens) throws ResourceException
    {
        Collection<Token> idleTokens = getIdleTokens(tokens) ;
        try
        {
            // getIdleTokens returns null when smart delete is on and no token qualified, so both
            // null and empty skip the request.
            if (idleTokens != null && idleTokens.size() > 0)
            {
                URI authtokenURI = Accounts.getUserAllDomainsTokenURI(zaid, zuid);
             	// Records the removal as a scheduler sign-out, unlike the idle-timeout sign-out
             	// type set in deleteIdleTokenPairTokens.
             	authtokenURI.addAttribute("signout_type", AccountsConstants.AuditOperation.SIGN_OUT_SCHEDULER.dbValue());
				authtokenURI.addAttribute("arm.only.exclude.sql", "true");
                authtokenURI.getQueryString().setCriteria(new com.zoho.resource.Criteria(Accounts.RESOURCE.USERALLDOMAINSTOKEN.TOKEN, com.zoho.resource.Criteria.Comparator.IN, idleTokens));
                authtokenURI.DELETE();
            }
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.SEVERE, "Exception in cleaning TokenPair tokens :: {0}", ex);
            String subject = "Exception at TokenPair Cleaner Job scheduler";
            Util.sendAlarm(subject, ex.getMessage());
        }

        return idleTokens != null ? idleTokens.size() : 0;
    }

    /**
     * Deletes tokens whose session details set an idle timeout above zero, using last-access times
     * from the cache. It pages like clearTokenPairTokens, but all four tables are joined as
     * required and there is no full-page test. The loop ends only when a page comes back empty or
     * a step throws.
     */
    public static void deleteIdleTokens(long time)
    {
        List<String> tableNames = new ArrayList<>(5);
        String userTPDetailsTableName = Accounts.RESOURCE.USERTOKENPAIRDETAILS.sqlname();
        tableNames.add(Accounts.RESOURCE.USERALLDOMAINSTOKEN.sqlname());
        tableNames.add(Accounts.RESOURCE.USER.sqlname());
        tableNames.add(Accounts.RESOURCE.ACCOUNT.sqlname());
        tableNames.add(userTPDetailsTableName);

        try
        {
            Criteria c = new Criteria(Column.getColumn(userTPDetailsTableName, Accounts.RESOURCE.USERTOKENPAIRDETAILS.IDLE_SESSION_TIMEOUT.column().toUpperCase()), 0, com.zoho.resource.Criteria.Comparator.GREATER_THAN.getOperatorType());
            SelectQuery sq = QueryConstructor.get(tableNames, c);

            // The offset begins at 1 and, as in the expiry pass, grows only by rows kept after
            // each delete.
            int startIdx = 1, limit = 1000;
            do
            {
                sq.setRange(new Range(startIdx, limit));
                DataObject dO = DBUtil.getDataObjectForScheduler(TokenPairCleanerJob.class.getSimpleName(), sq);
                if (dO == null || dO.isEmpty())
                {
                    break;
                }
                Iterator<Row> rows = dO.getRows(Accounts.RESOURCE.USER.sqlname());
                while (rows.hasNext())
                {
                    Row userRow = rows.next();
                    Row accountRow = dO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRow);
                    Object zaid = accountRow.get(Accounts.RESOURCE.ACCOUNT.ZAID.column());
                    Object zuid = userRow.get(Accounts.RESOURCE.USER.ZUID.column());
                    Iterator<Row> adtRow = dO.getRows(Accounts.RESOURCE.USERALLDOMAINSTOKEN.sqlname(), userRow);

                    List<Token> tokens = new ArrayList<>();
                    while (adtRow.hasNext())
                    {
                        Row row  = adtRow.next();

                        Row tpdRow = dO.getRow(Accounts.RESOURCE.USERTOKENPAIRDETAILS.sqlname(), row);
                        // The stored timeout is in minutes; for example, 15 becomes 15*60*1000 =
                        // 900000 milliseconds.
                        long idleTimeoutInMillis = (IAMUtil.getLong(String.valueOf(tpdRow.get(Accounts.RESOURCE.USERTOKENPAIRDETAILS.IDLE_SESSION_TIMEOUT.column())))*60*1000);

                        Token token = new Token(zaid.toString(), zuid.toString(), String.valueOf(row.get(Accounts.RESOURCE.USERALLDOMAINSTOKEN.TOKEN.column())), idleTimeoutInMillis);
                        tokens.add(token);

                        if (tokens.size() == TOKENS_BATCH_REMOVE_LIMIT)
                        {
                            int deletedCount = deleteIdleTokenPairTokens(String.valueOf(zaid), String.valueOf(zuid), tokens, time);
                            // tokens.size() is read before the clear, so the offset grows by the
                            // tokens kept from this batch.
                            startIdx += tokens.size() - deletedCount;
                            tokens.clear();
                        }
                    }

                    if (!tokens.isEmpty())
                    {
                        int deletedCount = deleteIdleTokenPairTokens(String.valueOf(zaid), String.valueOf(zuid), tokens, time);
                        startIdx += tokens.size() - deletedCount;
                    }
                }
            }
            while (true);
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.SEVERE, "Exception in cleaning TokenPair tokens :: {0}", ex);
        }
        finally
        {
            LOGGER.log(Level.INFO, "@@@@ Job :: Token Pair Tokens Stats");
            printStatsAndClearThreadLocalCache();
        }
    }

    /**
     * Keeps the tokens whose last access plus idle timeout falls before currTime and deletes them
     * for one user with an idle-timeout sign-out type. A token with no cached last-access time
     * counts as 0, so it is chosen whenever its timeout is shorter than currTime. The returned
     * count is the number chosen, even when the delete fails and is logged and alarmed.
     */
    private static int deleteIdleTokenPairTokens(String zaid, String zuid, List<Token> tokens, long currTime) throws ResourceException
    {
        List<Token> idleTokens = new ArrayList<>(tokens.size()) ;
        try
        {
            // The map is null when caching or the related cache flag is off; every lookup then
            // falls back to 0.
            Map<String, Object> map = fetchIdleTimeFromMemcache(tokens);

            for(Token token : tokens)
            {
                long lastAccessedTime = getLongValue(map, MemCacheConstants.getLastAccesedTimeSuffix(token.getRawADT()).getKey(), 0);
                // Missing cache entries are logged with a masked digest only when the debug flag
                // is set.
                if(lastAccessedTime == 0 && (Boolean)AccountsConfiguration.getConfigurationTyped("debug.scheduler.logout.info", false))
                {
                    try
                    {
                        LOGGER.log(Level.INFO, "@@@TokenPairCleanerJob LastAccessedTime Cache non-existent for zaid: {0}, zuid: {1}, ticketDigest: {2}", token.getLogInfo());
                    }
                    catch (Exception e)
                    {
                        LOGGER.log(Level.WARNING, "Exception while hashing token", e);
                    }
                }
                // Example: last access 1000000, timeout 1800000 and currTime 3000000 give 2800000,
                // which is below currTime, so the token is idle.
                if((lastAccessedTime + token.getIdleTimeOutInMillis()) < currTime)
                {
                    idleTokens.add(token);
                }
            }

            if (idleTokens.size() > 0)
            {
                URI authtokenURI = Accounts.getUserAllDomainsTokenURI(zaid, zuid);
                authtokenURI.addAttribute("signout_type", AccountsConstants.AuditOperation.SIGN_OUT_IDLE_TIMEOUT.dbValue());
				authtokenURI.addAttribute("arm.only.exclude.sql", "true");
                authtokenURI.getQueryString().setCriteria(new com.zoho.resource.Criteria(Accounts.RESOURCE.USERALLDOMAINSTOKEN.TOKEN, com.zoho.resource.Criteria.Comparator.IN, idleTokens));
                authtokenURI.DELETE();
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception in cleaning Idle TokenPair tokens :: {0}", e);
            String subject = "Exception at Idle TokenPair Cleaner Job scheduler";
            Util.sendAlarm(subject, e.getMessage());
        }
        return idleTokens.size();
    }

    /**
     * Carries one token and its owner identifiers into the filtering and delete helpers. The
     * four-argument form, used by the idle pass, sets only the idle timeout. The six-argument
     * form, used by the expiry pass, sets creation time, expiry time and session timeout policy.
     * Fields a constructor does not set keep -1, or 0 for the session timeout.
     */
    static class Token
    {
        private int routingPolicySessionTimeout;
        private String rawADT;
        private String zaid;
        private String zuid;
        private long createdTime = -1, expiredTime = -1, idleTimeOutInMillis = -1;

        public Token(String zaid, String zuid, String rawADT, long idleTimeOutInMillis)
        {
            this.zaid = zaid;
            this.zuid = zuid;
            this.rawADT = rawADT;
            this.idleTimeOutInMillis = idleTimeOutInMillis;
        }

        public Token(String zaid, String zuid, String rawADT, long createdTime, long expiredTime, int routingPolicySessionTimeout)
        {
            this.zaid = zaid;
            this.zuid = zuid;
            this.rawADT = rawADT;
            this.createdTime = createdTime;
            this.expiredTime = expiredTime;
            this.routingPolicySessionTimeout = routingPolicySessionTimeout;
        }

        public String getRawADT()
        {
            return rawADT;
        }

        public long getCreatedTime()
        {
            return createdTime;
        }

        public long getExpiredTime()
        {
            return expiredTime;
        }

        public long getIdleTimeOutInMillis()
        {
            return idleTimeOutInMillis;
        }

        public int getRoutingPolicySessionTimeout()
        {
            return routingPolicySessionTimeout;
        }

        public String getZaid()
        {
            return zaid;
        }

        public String getZuid()
        {
            return zuid;
        }

        /**
         * Returns the owner ids and a masked digest of the token as log parameters, or null if
         * masking throws.
         */
        public Object[] getLogInfo()
        {
            try
            {
                return new Object[]{zaid, zuid, AuditHandler.maskTokenDigest(zuid, rawADT)};
            }
            catch (Exception e)
            {
                LOGGER.log(Level.WARNING, "Exception while masking ticket", e);
                return null;
            }
        }

        @Override
        public String toString()
        {
            return rawADT;
        }
    }

	/**
	 * Adds value to key's running total in this thread's map. When no map exists yet, one is
	 * created and value is stored as the first total. Stored values are read back through
	 * toString, so any numeric type in the map is accepted.
	 */
	public static void incrementStatistics(String key, long value)
	{
		HashMap map = getThreadLocalCache();
		if ( map == null)
		{
			map = new HashMap<String, Long>();
			statistics.set(map);
		}
		else if (map.containsKey(key))
		{
			long value1 = Long.valueOf(map.get(key).toString());
			value = value + value1;
		}
		map.put(key, value);
	}


	/**
	 * Sets the thread's map to null rather than emptying it, so the next incrementStatistics
	 * starts a new map.
	 */
	public static void clearThreadLocalCache()
	{
		statistics.set(null);
	}


	public static HashMap getThreadLocalCache()
	{
		return (HashMap)statistics.get();
	}

	/**
	 * Builds one last-access cache key per token, in token order, and fetches them in a single
	 * bulk call. It returns null when smart ticket caching is off, tokens is null or empty, or
	 * SMART_TICKET_DELETE_USE_IAM2_MC is false, and callers treat null as every key missing.
	 */
	public static Map<String, Object> fetchIdleTimeFromMemcache(Collection<Token> tokens) {
		Map<String, Object> map = null;
		if(Util.isSmartTicketCachingEnabled())
		{
			LOGGER.log(Level.FINE, "Smart ticket enabled");
			if(tokens != null && tokens.size() > 0)
			{
				MemCacheKey[] mcKeyArray = new MemCacheKey[tokens.size()];
				int i = 0;
				for(Token token : tokens)
				{
					mcKeyArray[i] = MemCacheConstants.getLastAccesedTimeSuffix(token.getRawADT());
					++i;
				}
				if(AccountsConfiguration.SMART_TICKET_DELETE_USE_IAM2_MC.toBooleanValue())
				{
					map = com.adventnet.iam.internal.Util.cacheInternalAPI.getCache(MemCacheConstants.TICKET, mcKeyArray);
				}
			}
		}
		return map;
	}

	/**
	 * Returns defValue for a null map, a missing key or a null value. A Long is returned as is;
	 * any other value is parsed from its string form, which throws if that form is not numeric.
	 */
	public static long getLongValue(Map<String, Object> map, String key, long defValue)
	{
		Object value = map != null && map.containsKey(key) ? map.get(key) : null;

		return value == null ? defValue : (value instanceof Long ? (Long) value : Long.valueOf(value.toString()));
	}

	/**
	 * Chooses which expired tokens to delete. If SMART_TICKET_DELETE is off, the input list itself
	 * is returned, so every token goes. Otherwise a token is idle when it has no cached last
	 * access, or when its idle time exceeds an allowance that shrinks with each day past expiry.
	 * Returns null for null input, and in smart mode also when no token is idle.
	 */
	public static Collection<Token> getIdleTokens(List<Token> tokens) {
		if(tokens == null)
			return null;

		// Every call adds the batch size to TOTAL, in both modes.
		incrementStatistics("TOTAL" , tokens.size());
		List<Token> idleTokens = null;
		if(!AccountsConfiguration.SMART_TICKET_DELETE.toBooleanValue())
		{
			idleTokens = tokens;
		}
		else
		{
			Map<String, Object> map = fetchIdleTimeFromMemcache(tokens);
			for(Token token : tokens)
			{
				String ticket = token.getRawADT();
				long lastAccessedTime = getLongValue(map, MemCacheConstants.getLastAccesedTimeSuffix(ticket).getKey(), 0);
				boolean isIdle = false;
				if(lastAccessedTime == 0)
				{
					isIdle = true;
					if((Boolean)AccountsConfiguration.getConfigurationTyped("debug.scheduler.logout.info", false))
					{
						try
						{
							LOGGER.log(Level.INFO, "@@@TokenPairCleanerJob LastAccessedTime Cache non-existent for zaid: {0}, zuid: {1}, ticketDigest: {2}", token.getLogInfo());

						}
						catch (Exception e)
						{
							LOGGER.log(Level.WARNING, "Exception while hashing token", e);
						}
					}
				}
				else
				{
					long idleTime = System.currentTimeMillis() - lastAccessedTime;
					// Whole days since the token's validity period ended, truncated; for example,
					// 2.7 days past expiry gives 2.
					long exceededDays = (System.currentTimeMillis() - token.getExpiredTime())/86400000; //24*60*60*1000
					incrementStatistics("ACTIVE_DAYS_"+exceededDays, 1);

					// Sessions with a positive session timeout policy get the MIN_DAYS allowance
					// and others get the MAX_DAYS allowance.
					long allowedIdleDays =  token.getRoutingPolicySessionTimeout() > 0 ? AccountsConfiguration.SMART_TICKET_DELETE_MIN_DAYS.toLongValue() : AccountsConfiguration.SMART_TICKET_DELETE_MAX_DAYS.toLongValue();
					// Example: an allowance of 7 and 2 days past expiry give (7-2)*60*60*1000 =
					// 18000000, so the token is idle once unused for longer than that. When
					// exceededDays exceeds the allowance the result is negative and the token is
					// always idle.
					long allowedIdleTime = (allowedIdleDays-exceededDays)*60*60*1000;

					if(allowedIdleTime < idleTime)
					{
						isIdle = true;
					}
					else if((Boolean)AccountsConfiguration.getConfigurationTyped("debug.scheduler.logout.info", false))
					{
						boolean isDefaultSessionValidity = token.getRoutingPolicySessionTimeout() <= 0;
						// Idle time is bucketed into thirty-minute windows for the debug statistic
						// key; for example, 95 minutes gives window 3.
						long thirtyMinWindows = idleTime/(TimeUnit.MINUTES.toMillis(30));
						incrementStatistics("NON_IDLE_"+exceededDays+"_DEFAULT_"+isDefaultSessionValidity+"_ACTIVE_"+thirtyMinWindows, 1);
					}
				}

				if(isIdle)
				{
					if(idleTokens == null)
					{
						idleTokens = new ArrayList<Token>(tokens.size());
					}
					idleTokens.add(token);
				}
				else
				{
					incrementStatistics("NON_IDLE_TOKENS" , 1) ;
				}
			}
		}

		// In non-smart mode this counts the whole batch as idle.
		if(idleTokens != null)
		{
			incrementStatistics("IDLE_TOKENS" , idleTokens.size()) ;
		}
		return idleTokens;
	}
	/**
	 * Called from the finally block of each pass, so the per-thread totals are logged once and
	 * then dropped.
	 */
	public static void printStatsAndClearThreadLocalCache()
	{
		printStatistics();
		clearThreadLocalCache();
	}

	public static void printStatistics()
	{
		LOGGER.log(Level.INFO, "Ticket cleaner statistics : {0}" ,  getThreadLocalCache());
	}

}
