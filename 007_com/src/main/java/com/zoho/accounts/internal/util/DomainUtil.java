/*
 * Finds the user email addresses in one account whose domain matches given domains, and counts
 * them, returns them per user as JSON pages, or deletes them in batches. The count query is built
 * inline. The paged fetch and the batch removal share the query from getSelectQueryForDomain,
 * where the boolean flag adds last-login data and sorting for the paged view. Every read goes
 * through DBUtil.getDataObjectForScheduler, keyed by the UnverifiedDomainCleaner class name and
 * the zaid. A small helper formats epoch times with a fallback pattern.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.scheduler.UnverifiedDomainCleaner;
import com.zoho.data.DBUtil;
import com.zoho.iam2.rest.RestProtoUtil;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DomainUtil
{
    public static final Logger LOGGER = Logger.getLogger(DomainUtil.class.getName());

    /**
     * Used to fetch the email and user count for the particular domain
     * @param zaid
     * @param domain
     * @return JSON Object with email count and zuid count
     */
    public static JSONObject fetchDomainAssociatedEmailCount(String zaid, String domain) throws Exception 
    {
        // The count query starts from ACCOUNT and inner-joins USEREMAIL on ACCOUNT_AUTO_ID, so
        // only accounts that have email rows contribute to the counts.
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(Accounts.RESOURCE.ACCOUNT.sqlname()));

        Join join1 = new Join(Accounts.RESOURCE.ACCOUNT.sqlname(), Accounts.RESOURCE.USEREMAIL.sqlname(), new String[]{"ACCOUNT_AUTO_ID"}, new String[]{"ACCOUNT_AUTO_ID"}, Join.INNER_JOIN);
        selectQuery.addJoin(join1);

       Column column = Column.getColumn(Accounts.RESOURCE.USEREMAIL.sqlname(), Accounts.RESOURCE.USEREMAIL.EMAIL_ID.column());
       column = Column.createFunction("COUNT", column);
       // The alias and column name are overwritten so the aggregated value can be read back below
       // under the USEREMAIL table and the EMAIL_ID column name.
       column.setTableAlias(Accounts.RESOURCE.USEREMAIL.sqlname());
       column.setColumnName(Accounts.RESOURCE.USEREMAIL.EMAIL_ID.column());
       selectQuery.addSelectColumn(column);


       Column column2 = Column.createFunction("regexp", Column.getColumn(Accounts.RESOURCE.USEREMAIL.sqlname(), Accounts.RESOURCE.USEREMAIL.EMAIL_ID.column()),("@" + domain + "$"));
              column2.setType(Types.VARCHAR);
              
              // regexp result must equal 1
              Criteria criteria3 = new Criteria(column2, Integer.valueOf(1), 0);
              
              // Limits the match to the single account identified by zaid, so the counts never mix
              // organizations.
              Criteria criteria1 = new Criteria(Column.getColumn(Accounts.RESOURCE.ACCOUNT.sqlname(), Accounts.RESOURCE.ACCOUNT.ZAID.column().toUpperCase()), zaid, com.zoho.resource.Criteria.Comparator.EQUALS.getOperatorType());
        
              selectQuery.setCriteria(criteria1.and(criteria3));
              column = Column.getColumn(Accounts.RESOURCE.USEREMAIL.sqlname(), "USER_AUTO_ID");
              // COUNT over DISTINCT USER_AUTO_ID counts users, not addresses. One user with two
              // matching emails adds 2 to EMAIL_COUNT but only 1 to ZUID_COUNT.
              column = Column.createFunction("DISTINCT", column);
              column = Column.createFunction("COUNT", column);
              column.setTableAlias(Accounts.RESOURCE.USEREMAIL.sqlname());
              column.setColumnName("USER_AUTO_ID");
              selectQuery.addSelectColumn(column);


        
        // The scheduler variant of the fetch is called with the cleaner's class name and the zaid,
        // the same way as in the other query methods here.
        DataObject unlinkEmailsList = DBUtil.getDataObjectForScheduler(UnverifiedDomainCleaner.class.getSimpleName(), selectQuery, zaid);

        if (unlinkEmailsList != null && !unlinkEmailsList.isEmpty()) 
        {
            Iterator<Row> userEmailRows = unlinkEmailsList.getRows(Accounts.RESOURCE.USEREMAIL.sqlname());
            // The query aggregates without grouping, so only the first row is read for both
            // counts.
            if (userEmailRows.hasNext()) 
            {

                JSONObject jsonObject = new JSONObject();
                Row userEmailRow =  userEmailRows.next();
                String emailCount = (String) userEmailRow.get(Accounts.RESOURCE.USEREMAIL.EMAIL_ID.column());
                String userCount = (String) userEmailRow.get("USER_AUTO_ID");
                jsonObject.put("EMAIL_COUNT", emailCount);
                jsonObject.put("ZUID_COUNT", userCount);
                return jsonObject;
            }
        }
        // Returns null, not an empty object, when nothing comes back, so callers must check for
        // null before reading the counts.
        return null;
    }
    
    /**
     * Used to fetch the emails associated with the given domains
     * @param zaid
     * @param domainList
     * @param start
     * @param limit
     * @return Users with their emails in pages
     */
    public static JSONArray fetchDomainAssociatedEmails(String zaid, Set<String> domainList, int start, int limit) throws IAMException
    {
        try
        {
            // Passing true adds the left join to account properties and the last-login sort, which
            // the loop below relies on for LAST_LOGIN_TIME.
            SelectQuery selectQuery = getSelectQueryForDomain(zaid, domainList, true);
            // Paging is pushed into the query through Range, so each call reads only one window of
            // joined rows.
            selectQuery.setRange(new Range(start, limit));
            DataObject unlinkEmailsList = DBUtil.getDataObjectForScheduler(UnverifiedDomainCleaner.class.getSimpleName(), selectQuery, zaid);
            JSONArray userArray = new JSONArray();

            // Unlike the count method, an empty result gives an empty array rather than null.
            if(unlinkEmailsList == null || unlinkEmailsList.isEmpty())
            {
                return userArray;
            }

            Iterator<Row> userRows = unlinkEmailsList.getRows(Accounts.RESOURCE.USER.sqlname());

            while (userRows.hasNext()) 
            {
                JSONObject userJson = new JSONObject();
                Row userRow = userRows.next();
                String zuid = (String) userRow.get(Accounts.RESOURCE.USER.ZUID.column().toUpperCase());
                // Passing userRow returns only the email rows linked to that user through the
                // join, which groups the addresses under their owner.
                Iterator<Row> userEmailRows = unlinkEmailsList.getRows(Accounts.RESOURCE.USEREMAIL.sqlname(), userRow);
                JSONArray emailArray = new JSONArray();
                
                while (userEmailRows.hasNext()) 
                {
                    JSONObject emailInfo = new JSONObject();
                    Row emailIdRow = userEmailRows.next();

                    String emailId = (String) emailIdRow.get(Accounts.RESOURCE.USEREMAIL.EMAIL_ID.column().toUpperCase());
                    // The email and ZUID are HTML-encoded inside each email entry. The top-level
                    // ZUID added later is stored as read.
                    emailInfo.put("EMAIL_ID",IAMEncoder.encodeHTML(emailId));
                    emailInfo.put("ZUID",IAMEncoder.encodeHTML(zuid));
                    emailInfo.put("CREATED_TIME",(Long) emailIdRow.get(Accounts.RESOURCE.USEREMAIL.CREATED_TIME.column().toUpperCase()));
                    // The Boolean columns are unboxed directly. A null value would throw, and the
                    // catch below would turn that into Z101.
                    emailInfo.put("EMAIL_STATUS",((Boolean) emailIdRow.get(Accounts.RESOURCE.USEREMAIL.IS_VERIFIED.column().toUpperCase())).booleanValue());
                    emailInfo.put("EMAIL_IS_PRIMARY_IN_DB",((Boolean) emailIdRow.get(Accounts.RESOURCE.USEREMAIL.IS_PRIMARY.column().toUpperCase())).booleanValue());
                    emailArray.put(emailInfo);
                }
                userJson.put("EMAIL_ARRAY",emailArray);
                Iterator<Row>  userAccountsProperties = unlinkEmailsList.getRows(Accounts.RESOURCE.USERACCOUNTSPROPERTIES.sqlname(), userRow);
                // Because properties come from a left join, a user may have no such row, and
                // LAST_LOGIN_TIME is then left out of that user's JSON.
                if(userAccountsProperties.hasNext())
                {
                    userJson.put("LAST_LOGIN_TIME",userAccountsProperties.next().get(Accounts.RESOURCE.USERACCOUNTSPROPERTIES.LAST_LOGIN_TIME.column().toUpperCase()));
                }
                userJson.put("ZUID",zuid);
                userArray.put(userJson);
            }
            return userArray;
        }
        catch(Exception ex)
        {
            // Any failure, including in building or running the query, is logged with the zaid.
            // The caller only sees the generic Z101 code.
            LOGGER.log(Level.SEVERE, "!!!!Exception while unlink emails from accounts zaid : " + zaid, ex);
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }
    }

    /**
     * Util method to be used to remove the emails based on the expired domain list in pages of 1000
     * @param zaid
     * @param expiredDomainList
     * @throws Exception
     */
    public static void removeExpiredDomainEmails(String zaid, Set<String> expiredDomainList) throws Exception
    {
        // The whole removal is controlled by this configuration flag; when it is off, the method
        // returns without querying.
        if(AccountsConfiguration.REMOVE_EXPIRED_DOMAIN_EMAILS.toBooleanValue())
        {
            // Passing false builds the plain query without the properties join or sorting, since
            // only user and email rows are needed here.
            SelectQuery selectQuery = getSelectQueryForDomain(zaid, expiredDomainList, false);
            while (true) 
            {
                List<String> emailIds = new ArrayList<>();
                // Each pass asks again for the first 1000 rows. Progress depends on deleted emails
                // no longer matching, and the loop ends only when the query returns nothing.
                selectQuery.setRange(new Range(1, 1000));
                DataObject unlinkEmailsList = DBUtil.getDataObjectForScheduler(UnverifiedDomainCleaner.class.getSimpleName(), selectQuery, zaid);
                if(unlinkEmailsList == null || unlinkEmailsList.isEmpty())
                {
                    break;
                }
                Iterator<Row> userRows = unlinkEmailsList.getRows(Accounts.RESOURCE.USER.sqlname());
                while (userRows.hasNext()) 
                {
                    Row userRow = userRows.next();
                    String zuid = (String) userRow.get(Accounts.RESOURCE.USER.ZUID.column().toUpperCase());
                    Iterator<Row> userEmailRows = unlinkEmailsList.getRows(Accounts.RESOURCE.USEREMAIL.sqlname(), userRow);
                    while (userEmailRows.hasNext()) 
                    {
                        Row emailIdRow = userEmailRows.next();
                        String emailId = (String) emailIdRow.get(Accounts.RESOURCE.USEREMAIL.EMAIL_ID.column().toUpperCase());
                        emailIds.add(emailId);
                    }
                    // Sends one REST DELETE per user on that user's email resource. An IN criteria
                    // carries the collected addresses, and an attribute marks the call as
                    // expired-domain deletion.
                    if(RestProtoUtil.DELETE(Accounts.getUserEmailURI(zaid, zuid).addAttribute("expired.domain.associated.email.deletion","true").getQueryString().setCriteria(new com.zoho.resource.Criteria(Accounts.RESOURCE.USEREMAIL.EMAIL_ID, com.zoho.resource.Criteria.Comparator.IN, emailIds.toArray())).build()))
                    {
                        // Only when the delete reports success is the user's cached data cleared.
                        com.adventnet.iam.internal.Util.notifyUserClearCache(zuid);
                    }
                }
            }
        }
    }
    
    /**
     * Used to return SelectQuery based on domain list 
     * @param zaid
     * @param expiredDomainList
     * @param isAdminPanelFetch
     * @return
     */
    public static SelectQuery getSelectQueryForDomain(String zaid, Set<String> expiredDomainList, boolean isAdminPanelFetch)
    {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(Accounts.RESOURCE.ACCOUNT.sqlname()));
        // Both joins are inner joins, so only users with at least one email row can appear in the
        // result.
        Join join1 = new Join(Accounts.RESOURCE.ACCOUNT.sqlname(), Accounts.RESOURCE.USER.sqlname(), new String[]{"ACCOUNT_AUTO_ID"}, new String[]{"ACCOUNT_AUTO_ID"}, Join.INNER_JOIN);
        Join join2 = new Join(Accounts.RESOURCE.USER.sqlname(), Accounts.RESOURCE.USEREMAIL.sqlname(), new String[]{"USER_AUTO_ID"}, new String[]{"USER_AUTO_ID"}, Join.INNER_JOIN);
        selectQuery.addJoin(join1);
        selectQuery.addJoin(join2);
        if(isAdminPanelFetch)
        {
            // A left join keeps users that have no properties row, and sorting on LAST_LOGIN_TIME
            // orders the admin pages by last login.
            Join join3 = new Join(Accounts.RESOURCE.USER.sqlname(), Accounts.RESOURCE.USERACCOUNTSPROPERTIES.sqlname(), new String[]{"USER_AUTO_ID"}, new String[]{"USER_AUTO_ID"}, Join.LEFT_JOIN);
            selectQuery.addJoin(join3);
            selectQuery.addSortColumn(new SortColumn(Accounts.RESOURCE.USERACCOUNTSPROPERTIES.sqlname(), Accounts.RESOURCE.USERACCOUNTSPROPERTIES.LAST_LOGIN_TIME.column().toUpperCase(),false));
        }
        ArrayList<Column> colList = new ArrayList<>();
        // Selecting "*" fills the DataObject with rows from every joined table, which the callers
        // read back per table.
        colList.add( new Column(null,  "*"));
        selectQuery.addSelectColumns(colList);
        Criteria criteria1 = new Criteria(Column.getColumn(Accounts.RESOURCE.ACCOUNT.sqlname(), Accounts.RESOURCE.ACCOUNT.ZAID.column().toUpperCase()), zaid, com.zoho.resource.Criteria.Comparator.EQUALS.getOperatorType());
        // The domains are joined into one alternation. For example, {a.com, b.org} becomes
        // "@a.com$|@b.org$", so one regexp call tests every domain in the set.
        Column column2 = Column.createFunction("regexp", Column.getColumn(Accounts.RESOURCE.USEREMAIL.sqlname(), Accounts.RESOURCE.USEREMAIL.EMAIL_ID.column()),("@" + String.join("$|@", expiredDomainList) + "$"));
        column2.setType(Types.VARCHAR);
        // regexp result must equal 1
        Criteria criteria2 = new Criteria(column2, Integer.valueOf(1), 0);
        // Both the account restriction and the regexp condition must hold.
        selectQuery.setCriteria(criteria1.and(criteria2));
        return selectQuery;
    }

    /**
     * Util method to format a date safely, falling back to the default date format
     * @param date
     * @param date_format
     * @return
     */
    public static String getSafeDateFormat(long date, String date_format)
    {
        try
        {
            // A date_format that IAMUtil.isValid rejects is replaced by the default pattern before
            // formatting.
            if( !IAMUtil.isValid(date_format))
            {
                date_format = com.adventnet.iam.internal.Util.getDefaultDateFormat();
            }
            // The date is taken as epoch milliseconds and formatted with the chosen pattern.
            return DateFormatUtils.format(date, date_format);
        }
        catch (IllegalArgumentException e)
        {
            // A pattern that DateFormatUtils cannot parse throws IllegalArgumentException, and the
            // date is then formatted with the default pattern instead. An exception from the
            // default pattern itself is not caught here.
            return DateFormatUtils.format(date, com.adventnet.iam.internal.Util.getDefaultDateFormat());
        }
    }
}
