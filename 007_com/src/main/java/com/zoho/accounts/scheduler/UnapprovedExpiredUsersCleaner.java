/*
 * Deletes users who have been pending approval for longer than the configured retention period.
 * execute wraps a call to clearUnapprovedUsers with the current time in start and end log lines.
 * clearUnapprovedUsers queries the user and account tables together and reads the matches in pages
 * of 1000. It deletes each user through a URI built from its account's zaid and its own zuid, then
 * moves the page window back by the number of rows it removed. A ResourceException on one user is
 * logged and that user is skipped; any other exception ends the run and is logged, not rethrown.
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
import com.zoho.accounts.internal.SchedulerSetUp;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.DBUtil;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UnapprovedExpiredUsersCleaner extends SchedulerSetUp {
    
    private static final Logger LOGGER = Logger.getLogger(UnapprovedExpiredUsersCleaner.class.getName()); 
    
    @Override
    public void execute(long jobid) throws Exception 
    {
        LOGGER.log(Level.INFO, "@@@@ Job :: scheduleId - {0}, clearing unapproved expired Accounts started ", new Object[] { jobid });
        // Because the reference time is passed in, clearUnapprovedUsers can also be run directly
        // against any chosen instant.
        clearUnapprovedUsers(System.currentTimeMillis());
        LOGGER.log(Level.INFO, "@@@@ Job :: scheduleId - {0}, clearing unapproved expired Accounts ended", new Object[] { jobid });
    }
    
    /**
     * A user qualifies when its status is 11 and its creation time is at or before currTime minus
     * the retention period. For example, 30 retention days puts the cutoff 30 × 86,400,000 =
     * 2,592,000,000 ms before currTime.
     */
    public static void clearUnapprovedUsers( long currTime ) throws Exception
    {
        int retentionPeriodInDays = AccountsConfiguration.UNAPPROVED_USER_RETENTION_DAYS.toIntValue();
        // Multiplying by a long constant makes the whole product long, so large day counts do not
        // overflow int.
        long retentionPeriodInMillis = retentionPeriodInDays * (24 * 60 * 60 * 1000L);
        
        long timeDiff = currTime - retentionPeriodInMillis;

        // User status 11: pending approval
        Criteria criteria = new Criteria(Column.getColumn(Accounts.RESOURCE.USER.sqlname(), Accounts.RESOURCE.USER.USER_STATUS.column()), Integer.valueOf(11), com.zoho.resource.Criteria.Comparator.EQUALS.getOperatorType());
        criteria = criteria.and(Column.getColumn(Accounts.RESOURCE.USER.sqlname(), Accounts.RESOURCE.USER.CREATED_TIME.column()), timeDiff, com.zoho.resource.Criteria.Comparator.LESS_EQUALS.getOperatorType());
        
        // The account table is fetched alongside users so that each user row can be reached
        // through its account row, which supplies the zaid the delete URI needs.
        List<String> tableNames = new ArrayList<>(2);
        tableNames.add(Accounts.RESOURCE.USER.sqlname());
        tableNames.add(Accounts.RESOURCE.ACCOUNT.sqlname());
        
        SelectQuery selectQuery = QueryConstructor.get(tableNames, criteria);
        
        int limit = 1000;
        int count = 0;
        
        int start = 0;
        int end = limit;
        
        try 
        {
            while (true)
            {
                selectQuery.setRange(new Range(start, end));
                DataObject dataObject = DBUtil.getDataObjectForScheduler(UnapprovedExpiredUsersCleaner.class.getSimpleName(), selectQuery);
                
                // A null or empty page means nothing more matches, so paging stops.
                if (dataObject == null || dataObject.isEmpty())
                {
                    break;
                }
                
                Iterator<Row> accountRows = dataObject.getRows(Accounts.RESOURCE.ACCOUNT.sqlname());
                // The number of user rows, not account rows, is compared with limit to decide
                // whether another page may exist.
                int size = dataObject.size(Accounts.RESOURCE.USER.sqlname());
                int deletedCount = 0;
                
                while ( accountRows.hasNext() )
                {
                    Row accountRow = accountRows.next();
                    String zaid = new AccountsDataObject.IAMAccount(accountRow).getZaid();

                    // Passing accountRow restricts the iterator to the user rows joined to that
                    // account.
                    Iterator<Row> unapprovedExpiredUserRows = dataObject.getRows(Accounts.RESOURCE.USER.sqlname(),accountRow);
                    
                    while ( unapprovedExpiredUserRows.hasNext() )
                    {
                        try 
                        {
                            AccountsDataObject.IAMUser unapprovedExpiredUser = new AccountsDataObject.IAMUser(unapprovedExpiredUserRows.next());
                            long zuid = IAMUtil.getLong( unapprovedExpiredUser.getZuid() );
                            
                            // Only deletes that return true are counted, and that count is what
                            // shifts the next page window.
                            if ( Accounts.getUserURI( zaid, zuid ).DELETE() )
                            {
                                deletedCount++;
                            }
                        }
                        catch (ResourceException ex) 
                        {
                            LOGGER.log(Level.WARNING, "@@@@ Job :: Exception in deleting unapproved expired Account row data" , ex);
                        }
                    }
                }
                
                count += deletedCount;
                
                // Example: a full page of 1000 users with 990 deleted gives start = 0 + 1000 − 990
                // = 10 and end = 1010, so the 10 users that remain and still match are not read
                // again.
                if ( size >= limit )
                {
                    // Deleted rows no longer match, so the next page starts earlier by that many
                    start += limit - deletedCount;
                    
                    end = start + limit;
                }
                else
                {
                    // A page with fewer than 1000 user rows is the last one.
                    break;
                }
            }
            
            LOGGER.log(Level.INFO, "@@@@ Job :: cleared {0} unapproved expired Accounts", count);
        }
        catch( Exception ex ) 
        {
            // Because this catch does not rethrow, execute still returns normally, and the
            // cleared-count log line is skipped.
            LOGGER.log(Level.WARNING, "Exception in deleting unapproved expired Account Data :: ", ex);
        }
    }
}
