/*
 * Deletes sign-in user-agent records whose last access is older than the trusted-device validity
 * window, then deletes sign-in location records whose joined user-agent id is null. Each pass
 * reads a four-table join of the target table, its related sign-in table, user and account, 1000
 * rows per page. It walks the rows from account down to the target rows and deletes the collected
 * ids through a URI-based DELETE marked with exclude.audit. A third static method removes two
 * alert-disabling account configurations that are at least a month old.
 */
package com.zoho.accounts.scheduler;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.internal.SchedulerSetUp;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.data.DBUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SuspiciousLocationCleaner extends SchedulerSetUp{

	public static final Logger LOGGER = Logger.getLogger(SuspiciousLocationCleaner.class.getName());
	
	/**
	 * The current time is read once and reused, so the start and end log lines print the same
	 * value and say nothing about duration. The user-agent pass runs first, so locations whose
	 * user agents it just deleted can already match the null user-agent criteria in
	 * clearLocations.
	 */
	@Override
	public void execute(long jobid) throws Exception {
		long time = System.currentTimeMillis();
		LOGGER.log(Level.INFO, "@@@@ Job :: clearing ExpiredUserAgents started time :: scheduleId - {0}, ExpiredUserAgentsToBeDeletedTime - {1}",new Object[]{jobid,time});
		clearExpiredUserAgents(time);
		LOGGER.log(Level.INFO, "@@@@ Job :: clearing ExpiredUserAgents ended time :: scheduleId - {0}, ExpiredUserAgentsDeletedTime - {1}",new Object[]{jobid,time});
		LOGGER.log(Level.INFO, "@@@@ Job :: clearing ExpiredLocations started time :: scheduleId - {0}, ExpiredLocationsToBeDeletedTime - {1}",new Object[]{jobid,time});
		clearLocations();
		LOGGER.log(Level.INFO, "@@@@ Job :: clearing ExpiredLocations ended time :: scheduleId - {0}, ExpiredLocationsDeletedTime - {1}",new Object[]{jobid,time});
	}
	
	/**
	 * Selects user-agent rows with LAST_ACCESSED_TIME at or before the cutoff, joined to their
	 * location, user and account rows, and deletes them one account at a time. Any exception ends
	 * this pass and is only logged, so execute still goes on to clearLocations.
	 */
	public static void clearExpiredUserAgents(long time)
	{
		try
		{
			List<String> tableNames = new ArrayList<>(4);
			tableNames.add(Accounts.RESOURCE.USERSIGNINUSERAGENT.sqlname());
			tableNames.add(Accounts.RESOURCE.USERSIGNINLOCATION.sqlname());
			tableNames.add(Accounts.RESOURCE.USER.sqlname());
			tableNames.add(Accounts.RESOURCE.ACCOUNT.sqlname());
			
			// The cutoff is time minus the trusted-device validity. With time T and validity V, an
			// agent last accessed at T−V is selected and one accessed at T−V+1 is kept.
			Criteria criteria = new Criteria(com.adventnet.ds.query.Column.getColumn(Accounts.RESOURCE.USERSIGNINUSERAGENT.sqlname(),
							Accounts.RESOURCE.USERSIGNINUSERAGENT.LAST_ACCESSED_TIME.column().toUpperCase()), (time - SigninUtil.getTrustedDeviceValidityTime()),
							com.zoho.resource.Criteria.Comparator.LESS_EQUALS.getOperatorType());
			
			
			SelectQuery selectQuery = QueryConstructor.get(tableNames, criteria);
			// Paging starts at 1 here. The same query object is reused and only its Range changes
			// on each page.
			int start = 1, limit= 1000;
			while(true)
			{
				selectQuery.setRange(new Range(start,limit));
				LOGGER.log(Level.FINE,"Query: ",RelationalAPI.getInstance().getSelectSQL(selectQuery));
				DataObject dO = DBUtil.getDataObjectForScheduler(SuspiciousLocationCleaner.class.getSimpleName(), selectQuery);
				// An empty or null page is the only normal way out of the loop.
				if( dO == null || dO.isEmpty())
				{
					break;
				}
				// Counts deletions across every account on this page, so the next page start can
				// be adjusted.
				int deletedUserAgentCount = 0;
				Iterator<Row> accountRows = dO.getRows(Accounts.RESOURCE.ACCOUNT.sqlname());
				while(accountRows.hasNext())
				{
					Row accountRow = accountRows.next();
					Object zaid = accountRow.get(Accounts.RESOURCE.ACCOUNT.ZAID.column().toUpperCase());
					// Each getRows call with a parent row returns only that parent's children, so
					// the walk goes account, then users, then locations, then user agents, and
					// gathers every id for the whole account.
					Iterator<Row> userRows = dO.getRows(Accounts.RESOURCE.USER.sqlname(), accountRow);
					List<Object> userAgentIds = new ArrayList<>();					
					while(userRows.hasNext())
					{
						Row userRow = userRows.next();
						Iterator<Row> locationRows = dO.getRows(Accounts.RESOURCE.USERSIGNINLOCATION.sqlname(), userRow);
						while(locationRows.hasNext())
						{
							Row locationRow = locationRows.next();
							Iterator<Row> userSigninUserAgents =dO.getRows(Accounts.RESOURCE.USERSIGNINUSERAGENT.sqlname(), locationRow);
							while(userSigninUserAgents.hasNext())
							{
								Row userSiginUserAgent =userSigninUserAgents.next();
								userAgentIds.add(userSiginUserAgent.get(Accounts.RESOURCE.USERSIGNINUSERAGENT.USER_AGENT_ID.column().toUpperCase()));
							}
						}
					}
					// One DELETE per account removes every gathered id through an IN criteria on
					// USER_AGENT_ID.
					URI uri = Accounts.getUserSigninUserAgentURI(zaid, "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@").getQueryString().setCriteria((new com.zoho.resource.Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.USER_AGENT_ID, com.zoho.resource.Criteria.Comparator.IN, userAgentIds))).build().addAttribute("exclude.audit", "true" );
					// Only deletions confirmed by a true result and a non-empty list of deleted
					// messages are counted. The count is the number of messages.
					if(uri.DELETE() && uri.getDeletedMessages() != null && uri.getDeletedMessages().size() > 0)
					{
						deletedUserAgentCount = deletedUserAgentCount + uri.getDeletedMessages().size();
					}
				}
				// Deleted rows no longer match the query, so the next window moves back by the
				// number deleted. For example, with start 1, limit 1000 and 300 deleted, the next
				// start is 701: it skips the 700 rows that still match and picks up the rows that
				// moved down.
				start = (start+limit)-deletedUserAgentCount;
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while deleting user agents :: {0} ",e);
		}
	}
	
	/**
	 * Takes no time argument. The criteria selects rows whose user-agent id is null, and the
	 * boolean array sets the second table, the user agents, apart from the other three. Locations
	 * are deleted one user at a time, not one account at a time.
	 */
	public static void clearLocations()
	{
		try
		{
			List<String> tableNames = new ArrayList<>(4);
			tableNames.add(Accounts.RESOURCE.USERSIGNINLOCATION.sqlname());
			tableNames.add(Accounts.RESOURCE.USERSIGNINUSERAGENT.sqlname());
			tableNames.add(Accounts.RESOURCE.USER.sqlname());
			tableNames.add(Accounts.RESOURCE.ACCOUNT.sqlname());
			int start = 1, limit =1000;
			
			Criteria criteria = new Criteria(com.adventnet.ds.query.Column.getColumn(Accounts.RESOURCE.USERSIGNINUSERAGENT.sqlname(),
							Accounts.RESOURCE.USERSIGNINUSERAGENT.USER_AGENT_ID.column().toUpperCase()), null,com.zoho.resource.Criteria.Comparator.EQUALS.getOperatorType());
			SelectQuery selectQuery = QueryConstructor.get(tableNames, new boolean[]{false, true, false, false}, criteria);
			while(true)
			{
				selectQuery.setRange(new Range(start,limit));
				LOGGER.log(Level.FINE,"Query: ",RelationalAPI.getInstance().getSelectSQL(selectQuery));
				DataObject dO = DBUtil.getDataObjectForScheduler(SuspiciousLocationCleaner.class.getSimpleName(), selectQuery);
				if( dO == null || dO.isEmpty()) 
				{
					break;
				}
				Iterator<Row> accountRows = dO.getRows(Accounts.RESOURCE.ACCOUNT.sqlname());
				int deletedUserSigninLocations = 0;
				while(accountRows.hasNext())
				{
					Row accountRow = accountRows.next();
					Object zaid = accountRow.get(Accounts.RESOURCE.ACCOUNT.ZAID.column().toUpperCase());
					Iterator<Row> userRows = dO.getRows(Accounts.RESOURCE.USER.sqlname(), accountRow);
					while(userRows.hasNext())
					{
						// A new list for each user, so every DELETE covers only one user's
						// LOCATION values.
						List<Object> userSigninLocations = new ArrayList<>();
						Row userRow = userRows.next();
						Object zuid = userRow.get(Accounts.RESOURCE.USER.ZUID.column().toUpperCase());
						Iterator<Row> locationRows = dO.getRows(Accounts.RESOURCE.USERSIGNINLOCATION.sqlname(), userRow);
						while(locationRows.hasNext())
						{
							Row locationRow = locationRows.next();
							userSigninLocations.add(locationRow.get(Accounts.RESOURCE.USERSIGNINLOCATION.LOCATION.column().toUpperCase()));
						}
						// The URI is scoped to both the account and the user, and an IN criteria
						// on LOCATION selects the rows to remove.
						URI userSigninLocationURI = Accounts.getUserSigninLocationURI(zaid,zuid).getQueryString().setCriteria((new com.zoho.resource.Criteria(Accounts.RESOURCE.USERSIGNINLOCATION.LOCATION, com.zoho.resource.Criteria.Comparator.IN, userSigninLocations))).build().addAttribute("exclude.audit", "true" );
						if(userSigninLocationURI.DELETE() && userSigninLocationURI.getDeletedMessages() != null && userSigninLocationURI.getDeletedMessages().size() > 0)
						{
							deletedUserSigninLocations+=userSigninLocationURI.getDeletedMessages().size();
						}
					}
				}
				// Moves back by the confirmed deletions, as in clearExpiredUserAgents. Example:
				// start 1001, limit 1000 and 50 deleted gives a next start of 1951.
				start = (start+limit)-deletedUserSigninLocations;
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while deleting locations :: {0} ",e);
		}
	}
	
	/**
	 * Removes account configurations named disable.new.signin.alert or disable.mailfetch.alert
	 * whose CREATED_TIME is at or before one calendar month before time. Calendar.add moves back
	 * by a month, not by a fixed number of days. The chain builds (name A or name B) and
	 * created-time. A single query with no paging reads every match, and each account gets one
	 * DELETE with an IN list of its matching names. Exceptions are logged and swallowed.
	 */
	public static void clearDisableSiginAlertConfig(long time) {
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);
			calendar.add(Calendar.MONTH,-1);
			Criteria cri = new Criteria(Column.getColumn(
					Accounts.RESOURCE.ACCOUNTCONFIGURATION.sqlname(),
					Accounts.RESOURCE.ACCOUNTCONFIGURATION.CONFIG_NAME.column().toUpperCase()),
					"disable.new.signin.alert", com.zoho.resource.Criteria.Comparator.EQUALS.getOperatorType()).or(new Criteria(Column.getColumn(
							Accounts.RESOURCE.ACCOUNTCONFIGURATION.sqlname(),
							Accounts.RESOURCE.ACCOUNTCONFIGURATION.CONFIG_NAME.column().toUpperCase()),
							"disable.mailfetch.alert", com.zoho.resource.Criteria.Comparator.EQUALS.getOperatorType())).and(new Criteria(Column.getColumn(
									Accounts.RESOURCE.ACCOUNTCONFIGURATION.sqlname(),
									Accounts.RESOURCE.ACCOUNTCONFIGURATION.CREATED_TIME.column().toUpperCase()),
									calendar.getTimeInMillis(), com.zoho.resource.Criteria.Comparator.LESS_EQUALS.getOperatorType()));
			List<String> tableNames = new ArrayList<>(2);
			tableNames.add(Accounts.RESOURCE.ACCOUNTCONFIGURATION.sqlname());
			tableNames.add(Accounts.RESOURCE.ACCOUNT.sqlname());
			SelectQuery selectQuery  = QueryConstructor.get(tableNames, cri);
			DataObject dataObj = DBUtil.getDataObjectForScheduler(SuspiciousLocationCleaner.class.getSimpleName(), selectQuery);
			if(null != dataObj && !dataObj.isEmpty()) {
				Iterator<Row> accountRows =	dataObj.getRows(Accounts.RESOURCE.ACCOUNT.sqlname());
				while (accountRows.hasNext())
				{
					Row accountRow = accountRows.next();
					String zaid = (String)accountRow.get(Accounts.RESOURCE.ACCOUNT.ZAID.column().toUpperCase());
					List<String> configList = new ArrayList<String>();
					Iterator<Row> configRows = dataObj.getRows(Accounts.RESOURCE.ACCOUNTCONFIGURATION.sqlname(),accountRow);
					while(configRows.hasNext()) {
						Row configRow =configRows.next();
						configList.add((String)configRow.get(Accounts.RESOURCE.ACCOUNTCONFIGURATION.CONFIG_NAME.column().toUpperCase()));
					}
					RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(zaid).getQueryString().setCriteria(new com.zoho.resource.Criteria(Accounts.RESOURCE.ACCOUNTCONFIGURATION.CONFIG_NAME, com.zoho.resource.Criteria.Comparator.IN, configList)).build());
				}
			}
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while enabling the Signin Alert",e);
		}
	}
}
