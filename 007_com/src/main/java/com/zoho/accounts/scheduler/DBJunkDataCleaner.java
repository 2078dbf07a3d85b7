/*
 * Runs as a scheduled job that purges expired or orphaned records from several account tables. The
 * job entry point computes each cut-off time, either from a configured number of days or from the
 * current time, and then calls the cleaners one after another in a fixed order. Digests, captchas
 * and short URLs are removed by a single criteria-based DELETE on a resource URI. Operations,
 * accounts, schedule details and authorized IPs are fetched first, in pages of 1000, and deleted
 * per operation, account or user. The only shared state is the static logger, and most cleaners
 * catch and log their own failures.
 */
package com.zoho.accounts.scheduler;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.iam.IAMUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.internal.AccountsService;
import com.zoho.accounts.internal.SchedulerSetUp;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.DBUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * None of the cleaners reads instance state, so the public ones can be called on their own;
 * execute is what chains them together for the scheduled run.
 */
public class DBJunkDataCleaner extends SchedulerSetUp {

    public static final Logger LOGGER = Logger.getLogger(DBJunkDataCleaner.class.getName());

    /**
     * <p>
     * cleaning Digest Table
     * </p>
     *
     * @param toBeDeletedTime - expire time of Digest data
     */
    public void cleanDigest(long toBeDeletedTime) {
        try {
            // The digest URI is built for the "system" scope and given a criteria instead of an
            // id. The single DELETE therefore removes every digest whose expiry time is at or
            // before the cut-off, with the exclude.audit attribute set on this bulk call.
            Accounts.DigestURI uri = Accounts.getDigestURI("system");
            Criteria criteria = new Criteria(Accounts.RESOURCE.DIGEST.EXPIRY_TIME, Criteria.Comparator.LESS_EQUALS, toBeDeletedTime);
            uri.getQueryString().setCriteria(criteria);
            uri.addAttribute("exclude.audit", "true");
            uri.DELETE();
        } catch (ResourceException e) {
            // Failures are logged and swallowed, so execute goes on to the next cleaner.
            LOGGER.log(Level.SEVERE, "ResourceException in cleaning Digest :: {0}", e);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception in cleaning Digest :: {0}", ex);
        }
    }

    /**
     * <p>
     * cleaning AppResource Operation Table
     * </p>
     *
     * @param toBeDeletedTime - expire time of Opertion Data data
     */
    public void cleanOperations(long toBeDeletedTime) {
        try {
            AppResource.OperationURI operUri = AppResource.getOperationURI();
            Criteria criteria = new Criteria(AppResource.RESOURCE.OPERATION.CREATED_TIME, Criteria.Comparator.LESS_EQUALS, toBeDeletedTime);
            operUri.getQueryString().setCriteria(criteria);
            // Unlike the digest and captcha cleaners, operations are fetched first and removed one
            // by one by operation id. GETS returns the first page, and hasNext/next walk the
            // remaining pages of the same query.
            AppResourceProto.Operation[] operation = operUri.GETS();
            // When the first page is null, no later pages are requested and nothing is deleted.
            if (operation != null) {
                for (AppResourceProto.Operation op : operation) {
                    AppResource.getOperationURI(op.getOperationId()).DELETE();
                }
                while (operUri.hasNext()) {
                    operation = operUri.next();
                    if (operation != null) {
                        for (AppResourceProto.Operation op : operation) {
                            AppResource.getOperationURI(op.getOperationId()).DELETE();
                        }
                    }
                }
            }
        } catch (ResourceException e) {
            LOGGER.log(Level.SEVERE, "ResourceException in cleaning Opeartion :: {0}", e);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception in cleaning OPeration :: {0}", ex);
        }
    }

    /**
     * <p>
     * cleaning Captcha Table
     * </p>
     *
     *
     * @param toBeDeletedTime - expire time of Captcha data
     */
    public void cleanCaptchDigest(long toBeDeletedTime) {
        try {
            // Uses the same bulk-delete pattern as cleanDigest: one DELETE on the system captcha
            // URI with a created-time cut-off, but without the audit attribute.
            Accounts.CaptchaURI uri = Accounts.getCaptchaURI("system");
            Criteria criteria = new Criteria(Accounts.RESOURCE.CAPTCHA.CREATED_TIME, Criteria.Comparator.LESS_EQUALS, toBeDeletedTime);
            uri.getQueryString().setCriteria(criteria);
            uri.DELETE();
        } catch (ResourceException e) {
            LOGGER.log(Level.SEVERE, "ResourceException in cleaning Digest :: {0}", e);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception in cleaning Digest :: {0}", ex);
        }
    }

    public void cleanExpiredShortenUrl(long currentTime){
        try {
            SystemResource.ShortenURLURI uri = SystemResource.getShortenURLURI();
            // Here the cut-off is the given time itself, not that time minus a retention period,
            // so a short URL is removed as soon as its own expiry time has passed.
            uri.getQueryString().setCriteria(new Criteria(SystemResource.RESOURCE.SHORTENURL.EXPIRY_TIME, Criteria.Comparator.LESS_EQUALS, currentTime));
            uri.DELETE();
        }catch (ResourceException re){
            LOGGER.log(Level.SEVERE,"ResourceException in cleaning ShortenUrls :: {0}",re);
        }
    }

    /**
     * <p>
     * Runs all cleanup tasks of this scheduler job
     * </p>
     *
     * @param jobID - ID of the scheduled job
     * @throws java.lang.Exception
     */
    @Override
    public void execute(long jobID) throws Exception {

        LOGGER.log(Level.INFO, "Job ID :: {0}", jobID);
        // The (long) cast makes the multiplication run in long. For 30 days the result is 30 *
        // 86,400,000 = 2,592,000,000 ms, which would exceed the int range.
        long digestAterexpiryTime = AccountsConfiguration.DIGEST_CLEAN_AFTER_EXPIRY_DAYS.toIntValue() * (long) 24 * 60 * 60 * 1000;
        // The cut-off is now minus the retention window, so only digests that expired more than
        // that many days ago are removed.
        long digestExpireTime = System.currentTimeMillis() - digestAterexpiryTime;
        LOGGER.log(Level.INFO, "@@@@ Job :: Digest Cleaning  started  time :: {0}, ExpiryTime {1}", new Object[]{new Date(System.currentTimeMillis()),digestExpireTime});
        cleanDigest(digestExpireTime);
        LOGGER.log(Level.INFO, "@@@@ Job :: Digest Cleaning  ended time :: {0}", new Date(System.currentTimeMillis()));

        long operationAfterExpiryTime = AccountsConfiguration.OPERATION_CLEANER_DAYS.toIntValue() * (long) 24 * 60 * 60 * 1000;
        long operationExpireTime = System.currentTimeMillis() - operationAfterExpiryTime;
        LOGGER.log(Level.INFO, "@@@@ Job :: Operation Cleaning  started  time :: {0}, ExpiryTime {1}", new Object[]{new Date(System.currentTimeMillis()),operationExpireTime});
        cleanOperations(operationExpireTime);
        LOGGER.log(Level.INFO, "@@@@ Job :: Operation Cleaning  ended time :: {0}", new Date(System.currentTimeMillis()));

        long captchaAfterExpiryTime = AccountsConfiguration.CAPTCHA_CLEANER_DAYS.toIntValue() * (long) 24 * 60 * 60 * 1000;
        long captchaExpireTime = System.currentTimeMillis() - captchaAfterExpiryTime;
        LOGGER.log(Level.INFO, "@@@@ Job :: Captcha Cleaning  started  time :: {0}, ExpiryTime {1}", new Object[]{new Date(System.currentTimeMillis()),captchaExpireTime});
        cleanCaptchDigest(captchaExpireTime);
        LOGGER.log(Level.INFO, "@@@@ Job :: Captcha Cleaning  ended time :: {0}", new Date(System.currentTimeMillis()));

        // Captured once and shared by the shorten-URL, cache-store and schedule-details cleaners,
        // so all three compare against the same instant.
        long currentTime = System.currentTimeMillis();
        LOGGER.log(Level.INFO, "@@@@ Job :: ExpiredShortenURL Cleaning  started  time :: {0}",new Date(currentTime));
        cleanExpiredShortenUrl(currentTime);
        LOGGER.log(Level.INFO, "@@@@ Job :: ExpiredShortenURL Cleaning  ended time :: {0}", new Date(System.currentTimeMillis()));

        // Computes its own cut-offs from configuration and is not passed currentTime.
        cleanOrphanedAccounts();

        LOGGER.log(Level.INFO, "@@@@ Job :: clearCacheDataStore Cleaning  started  ");
        clearCacheDataStore(currentTime);
        LOGGER.log(Level.INFO, "@@@@ Job :: clearCacheDataStore Cleaning  ended ");

        LOGGER.log(Level.INFO, "@@@@ Job :: ScheduleDetails cleanup started :: scheduleJobId - {0}", new Object[]{jobID});
        cleanScheduleDetails(currentTime);
        LOGGER.log(Level.INFO, "@@@@ Job :: ScheduleDetails cleanup Completed :: scheduleJobId - {0}", new Object[]{jobID});

        // Off by default. Only when this flag is set are expired authorized IPs removed, and the
        // returned count is used only for logging.
        boolean isCleanUserIp = AccountsConfiguration.getConfigurationTyped("expired.userips.cleaner.enable", false);
        if (isCleanUserIp) {
            LOGGER.log(Level.INFO, "@@@@ Job :: UserAuthorizedIP Cleaning  started  ");
            int totalDeletedIPs = clearExpiredUserAuthorizedIP();
            LOGGER.log(Level.INFO, "@@@@ Job :: UserAuthorizedIP Cleaning  ended and Deleted Count :: {0}", totalDeletedIPs);
        }
    }

    private void cleanOrphanedAccounts(){
        // Both account types are enabled by default; personal accounts use a 90-day window and org
        // accounts 180 days unless configured otherwise.
        if ((boolean)AccountsConfiguration.getConfigurationTyped("personalaccount.cleaner.enable",true)) {
            // The trailing 1000L lifts the product to long: 90 * 24 * 60 * 60 = 7,776,000, and
            // times 1000 gives 7,776,000,000 ms, above the int maximum.
            long accountValidity = ((int) AccountsConfiguration.getConfigurationTyped("personalaccount.cleaner.interval.days", 90)) * 24 * 60 * 60 * 1000L;
            long accountExpiryTime = System.currentTimeMillis() - accountValidity;
            LOGGER.log(Level.INFO, "@@@@ Job :: Personal Account Cleaning  started  time :: {0}, ExpiryTime {1}", new Object[]{new Date(System.currentTimeMillis()), accountExpiryTime});
            cleanOrphanedAccountData(accountExpiryTime, AccountsConstants.AccountType.PERSONAL);
            LOGGER.log(Level.INFO, "@@@@ Job :: Personal Account Cleaning  ended time :: {0}", new Date(System.currentTimeMillis()));
        }
        if ((boolean)AccountsConfiguration.getConfigurationTyped("orgaccount.cleaner.enable",true)) {
            long accountValidity = ((int) AccountsConfiguration.getConfigurationTyped("orgaccount.cleaner.interval.days", 180)) * 24 * 60 * 60 * 1000L;
            long accountExpiryTime = System.currentTimeMillis() - accountValidity;
            LOGGER.log(Level.INFO, "@@@@ Job :: Org Account Cleaning  started  time :: {0} ", new Date(System.currentTimeMillis()));
            cleanOrphanedAccountData(accountExpiryTime, AccountsConstants.AccountType.ORG);
            LOGGER.log(Level.INFO, "@@@@ Job :: Org Account Cleaning  ended time :: {0}", new Date(System.currentTimeMillis()));
        }
    }

    private void cleanOrphanedAccountData(long accountExpiryTime, AccountsConstants.AccountType type){
        try{
            String accountTableName = Accounts.RESOURCE.ACCOUNT.sqlname();
            String userTableName = Accounts.RESOURCE.USER.sqlname();

            // There are two age branches. An account with a null modified time qualifies by its
            // created time, and a modified account qualifies by its modified time; either value
            // must be at or before the cut-off.
            com.adventnet.ds.query.Criteria timeLeftCritria = new com.adventnet.ds.query.Criteria(Column.getColumn(accountTableName, Accounts.RESOURCE.ACCOUNT.MODIFIED_TIME.column().toUpperCase()), null, Criteria.Comparator.EQUALS.getOperatorType());
            timeLeftCritria = timeLeftCritria.and(Column.getColumn(accountTableName, Accounts.RESOURCE.ACCOUNT.CREATED_TIME.column().toUpperCase()), accountExpiryTime, Criteria.Comparator.LESS_EQUALS.getOperatorType());

            com.adventnet.ds.query.Criteria timeRightCritria = new com.adventnet.ds.query.Criteria(Column.getColumn(accountTableName, Accounts.RESOURCE.ACCOUNT.MODIFIED_TIME.column().toUpperCase()), null, Criteria.Comparator.NOT_EQUALS.getOperatorType());
            timeRightCritria =  timeRightCritria.and(Column.getColumn(accountTableName, Accounts.RESOURCE.ACCOUNT.MODIFIED_TIME.column().toUpperCase()), accountExpiryTime, Criteria.Comparator.LESS_EQUALS.getOperatorType());

            // The account type is compared by enum name and ANDed with either age branch. This
            // gives: type AND ((modified null AND created <= cut-off) OR (modified set AND
            // modified <= cut-off)).
            com.adventnet.ds.query.Criteria c = new com.adventnet.ds.query.Criteria(Column.getColumn(accountTableName, Accounts.RESOURCE.ACCOUNT.ACCOUNT_TYPE.column().toUpperCase()), (type.name()),Criteria.Comparator.EQUALS.getOperatorType());
            c = c.and(timeLeftCritria.or(timeRightCritria));
            SelectQuery selectQuery =  QueryConstructor.get(accountTableName, c);

            //userTable

            com.adventnet.ds.query.Criteria jc = new com.adventnet.ds.query.Criteria(Column.getColumn(accountTableName, "ACCOUNT_AUTO_ID"), Column.getColumn(userTableName, "ACCOUNT_AUTO_ID"), Criteria.Comparator.EQUALS.getOperatorType());
            // Joins user rows on ACCOUNT_AUTO_ID so the null-ZUID test below can pick out accounts
            // that have no matching user.
            Join j = new Join(accountTableName, userTableName,jc, 1);
            selectQuery.addJoin(j);

            // accounts without any user
            com.adventnet.ds.query.Criteria nc = new com.adventnet.ds.query.Criteria(Column.getColumn(userTableName, Accounts.RESOURCE.USER.ZUID.column().toUpperCase()), null, Criteria.Comparator.EQUALS.getOperatorType());
            // Reads back the criteria that QueryConstructor placed on the query and ANDs the user
            // test onto it, so the type and age filter is kept.
            nc =  selectQuery.getCriteria().and(nc);
            selectQuery.setCriteria(nc);

            // Works in windows of 1000 rows: count totals the successful deletes across windows,
            // while start and end bound the current window.
            int limit = 1000;
            int count = 0;
            int start = 0;
            int end = limit;
            while (true) {
                selectQuery.setRange(new Range(start, end));
                DataObject dataObject = DBUtil.getDataObjectForScheduler(DBJunkDataCleaner.class.getSimpleName(), selectQuery);
                if (dataObject != null && !dataObject.isEmpty()) {
                    Iterator<Row> rows = dataObject.getRows(accountTableName);
                    int size =  dataObject.size(accountTableName);
                    int deletedCount = 0;
                    while (rows.hasNext()) {
                        Row row = rows.next();
                        AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(row);
                        try {
                            long zaid = IAMUtil.getLong(account.getZaid());
                            // A ZAID for which IAMUtil.getLong yields -1 is skipped. Otherwise the
                            // account URI DELETE is called, and only a true result is counted. A
                            // ResourceException for one account is logged, and the loop moves on
                            // to the next row.
                            if(zaid != -1 && Accounts.getAccountURI(account.getZaid()).DELETE()){
                                deletedCount++;
                            }
                        } catch (ResourceException e) {
                            LOGGER.log(Level.WARNING, "@@@@ Job :: Exception in deleting Orphan Account row data ", e);
                        }
                    }
                    count += deletedCount;
                    // A page shorter than the limit is the last one, so the loop stops without
                    // another query.
                    if(size < limit){
                        break;
                    }
                    // deleted rows drop out of the result, so skip only the ones left behind
                    start = start + limit - deletedCount;
                    // Example: the first window 0..1000 returns 1000 rows and 990 are deleted. The
                    // 10 survivors stay in the result, so start becomes 0 + 1000 - 990 = 10 and
                    // end becomes 1010.
                    end = start + limit;
                }else{
                    break;
                }
            }
            LOGGER.log(Level.INFO, "@@@@ Job :: clearing {0} Account data {1}", new Object[]{type.name(),count});
        }catch (Exception ex){
            LOGGER.log(Level.WARNING, "Exception in deleting Orphan Account Data :: ", ex);
        }
    }

    private void clearCacheDataStore(long time) {
        try{
            // When BeanProxy reports the cache as enabled, the table is left untouched and only a
            // log line is written.
            if(!BeanProxy.isCacheEnabled()) {
                String tablename = AccountsInternal.RESOURCE.CACHEDATASTORE.sqlname();
                // The direct delete uses the current time read here, while the existence check
                // below uses the time passed in by execute. Each delete removes at most 1000 rows.
                com.adventnet.ds.query.Criteria c = new com.adventnet.ds.query.Criteria(Column.getColumn(tablename, AccountsInternal.RESOURCE.CACHEDATASTORE.EXPIRY_TIME.column().toUpperCase()), System.currentTimeMillis(), Criteria.Comparator.LESS_EQUALS.getOperatorType());
                int limit = 1000;

                DeleteQuery deleteQuery = new DeleteQueryImpl(tablename);
                deleteQuery.setLimit(limit);
                deleteQuery.setCriteria(c);
                Criteria criteria = new Criteria(AccountsInternal.RESOURCE.CACHEDATASTORE.EXPIRY_TIME, Criteria.Comparator.LESS_EQUALS, time);
                AccountsInternal.CacheDataStoreURI uri = AccountsInternal.getCacheDataStoreURI().getQueryString().setCriteria(criteria).build();
                // delete in batches as long as expired entries remain
                while (true) {
                    // The GET with the expiry criteria serves as an existence check. While it
                    // returns an entry, another batch delete runs through the IAMSUB space's
                    // persistence bean; a null result ends the loop.
                    AccountsInternalProto.CacheDataStore cache = uri.GET();
                    if (cache == null) {
                        break;
                    }
                    DBUtil.getPersistenceBean(AccountsService.Space.IAMSUB.getDefaultValue()).delete(deleteQuery);
                }
            }else{
                LOGGER.log(Level.INFO,"Redis Cache Enabled");
            }
        }catch (Exception e){
            LOGGER.log(Level.SEVERE, "Exception while deleting CacheDataStore :: {0} ", e);
        }
    }

    public void cleanScheduleDetails(long currentTimeMillis) {
        // Selects ACCOUNT rows together with ACCOUNTSCHEDULEDETAILS rows whose expiry time is at
        // or before currentTimeMillis.
        com.adventnet.ds.query.Criteria c = new com.adventnet.ds.query.Criteria(Column.getColumn(Accounts.RESOURCE.ACCOUNTSCHEDULEDETAILS.sqlname(), Accounts.RESOURCE.ACCOUNTSCHEDULEDETAILS.EXPIRY_TIME.column().toUpperCase()), currentTimeMillis, Criteria.Comparator.LESS_EQUALS.getOperatorType());
        List<String> tableNames = new ArrayList<>(2);
        tableNames.add(Accounts.RESOURCE.ACCOUNT.sqlname());
        tableNames.add(Accounts.RESOURCE.ACCOUNTSCHEDULEDETAILS.sqlname());
        int limit = 1000;
        int start = 0;
        try {
            SelectQuery sq = QueryConstructor.get(tableNames, c);
            // The range is set once to (0, 1000) and never moved. Each pass re-reads the front of
            // the result and relies on the deletes below to remove the rows just processed.
            sq.setRange(new Range(start, limit));
            int size;
            do {
                DataObject dataObject = DBUtil.getDataObjectForScheduler(DBJunkDataCleaner.class.getSimpleName(), sq);
                if (dataObject != null && !dataObject.isEmpty()) {
                    // The loop condition counts schedule-detail rows, not account rows, so a full
                    // page of 1000 details triggers another pass.
                    size = dataObject.size(Accounts.RESOURCE.ACCOUNTSCHEDULEDETAILS.sqlname());
                    Iterator<Row> accoutRows= dataObject.getRows(Accounts.RESOURCE.ACCOUNT.sqlname());
                    while (accoutRows.hasNext()) {
                        Row accountRow = accoutRows.next();
                        Object zaid = accountRow.get(Accounts.RESOURCE.ACCOUNT.ZAID.column());
                        // Deletes through each account's schedule-details URI with the same expiry
                        // criteria, so one DELETE removes all of that account's expired entries.
                        URI accountScheduleDetailsURI = Accounts.getAccountScheduleDetailsURI(zaid);
                        accountScheduleDetailsURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTSCHEDULEDETAILS.EXPIRY_TIME, Criteria.Comparator.LESS_EQUALS, currentTimeMillis));
                        accountScheduleDetailsURI.DELETE();
                    }
                }else {
                    break;
                }
            }while (size >= limit);
        } catch (Exception ex) {
            // Any failure, including a single delete, ends the whole cleanup here and is only
            // logged.
            LOGGER.log(Level.SEVERE, "Exception in cleaning ScheduleDetails :: {0}", ex);
        }
    }

    public int clearExpiredUserAuthorizedIP() {
        int totalDeletedIPS = 0;
        try {
            List<String> tableNames = new ArrayList<>(3);
            tableNames.add(Accounts.RESOURCE.USERAUTHORIZEDIP.sqlname());
            tableNames.add(Accounts.RESOURCE.USER.sqlname());
            tableNames.add(Accounts.RESOURCE.ACCOUNT.sqlname());
            // Like cleanScheduleDetails, the range is not advanced between passes. Each pass
            // re-queries after the previous deletes, starting at 1 with a limit of 1000.
            int start = 1;
            int limit = 1000;
            // Rows with an expiry time of 0 are excluded. Only a nonzero expiry strictly before
            // now qualifies, using LESS_THAN rather than the at-or-before test of the other
            // cleaners.
            com.adventnet.ds.query.Criteria criteria = new com.adventnet.ds.query.Criteria(Column.getColumn(Accounts.RESOURCE.USERAUTHORIZEDIP.sqlname(), Accounts.RESOURCE.USERAUTHORIZEDIP.EXPIRY_TIME.column().toUpperCase()), 0, Criteria.Comparator.NOT_EQUALS.getOperatorType());
            criteria = criteria.and(Column.getColumn(Accounts.RESOURCE.USERAUTHORIZEDIP.sqlname(), Accounts.RESOURCE.USERAUTHORIZEDIP.EXPIRY_TIME.column().toUpperCase()), System.currentTimeMillis(), Criteria.Comparator.LESS_THAN.getOperatorType());
            SelectQuery selectQuery = QueryConstructor.get(tableNames, criteria);
            int size;
            do {
                selectQuery.setRange(new Range(start, limit));
                LOGGER.log(Level.FINE, "Query: {0}", RelationalAPI.getInstance().getSelectSQL(selectQuery));
                DataObject dO = DBUtil.getDataObjectForScheduler(DBJunkDataCleaner.class.getSimpleName(), selectQuery);
                // An empty or null result returns the running total immediately, which is the
                // normal way the loop ends.
                if (dO == null || dO.isEmpty()) {
                    return totalDeletedIPS;
                }
                size = dO.size(Accounts.RESOURCE.USERAUTHORIZEDIP.sqlname());
                Iterator<Row> accountRows = dO.getRows(Accounts.RESOURCE.ACCOUNT.sqlname()); // accounts of the fetched USERAUTHORIZEDIP rows
                int deletedUserAuthorizedIps = 0;
                while (accountRows.hasNext()) {
                    Row accountRow = accountRows.next();
                    Object zaid = accountRow.get(Accounts.RESOURCE.ACCOUNT.ZAID.column().toUpperCase());
                    Iterator<Row> userRows = dO.getRows(Accounts.RESOURCE.USER.sqlname(), accountRow); // users of this account
                    while (userRows.hasNext()) {
                        // A fresh list for each user collects that user's expired FROM_IP values,
                        // so they can be removed with a single IN-criteria delete per user.
                        List<Object> userFromIPS = new ArrayList<>();
                        Row userRow = userRows.next();
                        Object zuid = userRow.get(Accounts.RESOURCE.USER.ZUID.column().toUpperCase());
                        Iterator<Row> userAuthorizedIps = dO.getRows(Accounts.RESOURCE.USERAUTHORIZEDIP.sqlname(), userRow); // expired authorized IP rows of this user
                        while (userAuthorizedIps.hasNext()) {
                            Row userAuthorizedIPSRows = userAuthorizedIps.next();
                            userFromIPS.add(userAuthorizedIPSRows.get(Accounts.RESOURCE.USERAUTHORIZEDIP.FROM_IP.column().toUpperCase()));
                        }
                        URI userAuthorizedIPURI = Accounts.getUserAuthorizedIpURI(zaid, zuid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERAUTHORIZEDIP.FROM_IP, Criteria.Comparator.IN, userFromIPS)).build();
                        // The count grows by the number of deleted messages the URI reports, not
                        // by the number of IPs collected. A false DELETE, or no messages, adds
                        // nothing.
                        if (userAuthorizedIPURI.DELETE() && userAuthorizedIPURI.getDeletedMessages() != null && userAuthorizedIPURI.getDeletedMessages().size() > 0) {
                            deletedUserAuthorizedIps = deletedUserAuthorizedIps + userAuthorizedIPURI.getDeletedMessages().size();
                        }
                    }
                }
                totalDeletedIPS = totalDeletedIPS + deletedUserAuthorizedIps;
            }while (size >= limit);
        } catch (Exception e) {
            // On failure the total so far is logged and still returned below, so the caller gets a
            // partial count instead of an exception.
            String message = "Exception while deleting UserAuthorizedIP  Delete Count :: " + totalDeletedIPS;
            LOGGER.log(Level.SEVERE, message, e);
        }
        return totalDeletedIPS;
    }
}
