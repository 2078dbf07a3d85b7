/*
 * Runs as a scheduled job that carries out three cleanup passes in turn: refresh tokens, API
 * tokens, and then, unless disabled by configuration, mobile device records with no linked client
 * row. Each pass reads matching rows in pages of 1000 through DBUtil.getDataObjectForScheduler. It
 * collects the keys from each page into batches of at most 300 and deletes each key with an
 * OAuthResource URI DELETE call, counting the calls that return true. Each pass has its own
 * try/catch, so a failure logs a warning and mails an alert without stopping the passes after it.
 */
package com.zoho.accounts.scheduler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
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
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.RESOURCE;
import com.zoho.accounts.internal.SchedulerSetUp;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.mail.SendMail;
import com.zoho.data.DBUtil;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OAuthMonthlyCleaner extends SchedulerSetUp {
	private static final Logger LOGGER = Logger.getLogger(OAuthMonthlyCleaner.class.getName());

	@Override
	public void execute(long id) throws Exception {
		LOGGER.log(Level.INFO, "@@@@OAuthMonthlyCleaner: Scheduler started. Id - {0}, Current time - {1}", new Object[] { id, new Date() });

		{
			try {
				// 10*60*1000 ms is 600000 ms, or ten minutes; tokens created within the last ten
				// minutes are left out of the pass.
				long setOffTime = 10*60*1000l;
				int count = cleanInactiveRefreshTokens(setOffTime);
				LOGGER.log(Level.INFO, "@@@@OAuthMonthlyCleaner: cleanInactiveRefreshTokens Scheduler finished. Id - {0}, Current time - {1},  completed - {2}", new Object[] { id, new Date(), count });
			}
			catch (Exception ex) {
				LOGGER.log(Level.WARNING, "@@@@OAuthMonthlyCleaner: cleanInactiveRefreshTokens Scheduler exception. Id - {0}, Current time - {1}, Exception - {2}", new Object[] { id, new Date(), ex });
				// The subject names the IAM domain so alerts from different deployments can be
				// told apart; the body is only the exception message.
				String subject = "Exception at InactiveOAuthTokenCleaner scheduler (" + IAMUtil.getDomain(Util.getIAMURL()) + ")";
				SendMail.sendMAIL((String) AccountsConfiguration.MAIL_SMTP_FROM.getValue(), (String) AccountsConfiguration.ALERT_PICKER.getValue(), subject, ex.getMessage());
			}
		}

		{
			try {
				long setOffTime = 10*60*1000l;
				int count = cleanInactiveApiTokens(setOffTime);
				LOGGER.log(Level.INFO, "@@@@OAuthMonthlyCleaner: cleanInactiveApiTokens Scheduler finished. Id - {0}, Current time - {1},  completed - {2}", new Object[] { id, new Date(), count });
			}
			catch (Exception ex) {
				LOGGER.log(Level.WARNING, "@@@@OAuthMonthlyCleaner: cleanInactiveApiTokens Scheduler exception. Id - {0}, Current time - {1}, Exception - {2}", new Object[] { id, new Date(), ex });
				String subject = "Exception at InactiveApiTokenCleaner scheduler (" + IAMUtil.getDomain(Util.getIAMURL()) + ")";
				SendMail.sendMAIL((String) AccountsConfiguration.MAIL_SMTP_FROM.getValue(), (String) AccountsConfiguration.ALERT_PICKER.getValue(), subject, ex.getMessage());
			}
		}
		
		// The pass runs unless the setting parses as true, ignoring case; when the setting is
		// absent the default "false" applies and the pass runs.
		if (!Boolean.parseBoolean(AccountsConfiguration.getConfiguration("disable.oauth.orphan.id.scheduler", "false"))) 
		{
			try {
				int count = cleanOrphanDeviceIds();
				LOGGER.log(Level.INFO, "@@@@OAuthMonthlyCleaner: cleanOrphanDeviceIDs Scheduler finished. Id - {0}, Current time - {1},  completed - {2}", new Object[] { id, new Date(), count });
			}
			catch (Exception ex) {
				LOGGER.log(Level.WARNING, "@@@@OAuthMonthlyCleaner: cleanOrphanDeviceIDs Scheduler exception. Id - {0}, Current time - {1}, Exception - {2}", new Object[] { id, new Date(), ex });
				String subject = "Exception at OrphanDeviceIDCleaner scheduler (" + IAMUtil.getDomain(Util.getIAMURL()) + ")";
				SendMail.sendMAIL((String) AccountsConfiguration.MAIL_SMTP_FROM.getValue(), (String) AccountsConfiguration.ALERT_PICKER.getValue(), subject, ex.getMessage());
			}
		}
	}

	/**
	 * Selects refresh tokens whose IS_ACTIVE equals 4 and whose CREATED_TIME is before now minus
	 * setOffTime, joined to their client. It returns the number of successful deletes across all
	 * pages. Any exception from a delete ends the whole pass.
	 */
	private int cleanInactiveRefreshTokens(long setOffTime) throws Exception 
	{
		int limit = 1000;
		int count = 0;
		int start = 1;
		long currentTime = System.currentTimeMillis() - setOffTime;
		List<String> selectTableNames = new ArrayList<String>();
		selectTableNames.add(RESOURCE.OAUTHREFRESHTOKEN.sqlname());
		selectTableNames.add(RESOURCE.OAUTHCLIENT.sqlname());
		String processtable = RESOURCE.OAUTHREFRESHTOKEN.sqlname();
		// The same query object is reused on every page; only its range changes.
		Criteria cr1 = new Criteria(Column.getColumn(processtable, RESOURCE.OAUTHREFRESHTOKEN.IS_ACTIVE.column()), 4, com.zoho.resource.Criteria.Comparator.EQUALS.getOperatorType());
		Criteria cr2 = cr1.and(new Criteria(Column.getColumn(processtable, RESOURCE.OAUTHREFRESHTOKEN.CREATED_TIME.column()), currentTime, com.zoho.resource.Criteria.Comparator.LESS_THAN.getOperatorType()));
		SelectQuery selectQuery = QueryConstructor.get(selectTableNames, cr2);
		while (true) 
		{
			selectQuery.setRange(new Range(start, limit));
			DataObject dataObject = DBUtil.getDataObjectForScheduler(OAuthMonthlyCleaner.class.getSimpleName(), selectQuery);
			// A null or empty page ends the pass with the count so far, which can be zero on the
			// first page.
			if (dataObject == null || dataObject.isEmpty()) {
				return count;
			}
			Iterator<Row> rttokens = dataObject.getRows(processtable);
			Map<String, String> tokens = new HashMap<>();
			// The page size is read before any deletes, so it reflects what was fetched and is
			// used later to detect the last page.
			int size = dataObject.size(processtable);
			int deletedCount = 0;
			while (rttokens.hasNext()) 
			{
				Row row = rttokens.next();
				// The client row joined to this token supplies the client id that the delete URI
				// needs.
				Row oauthclient = dataObject.getRow(RESOURCE.OAUTHCLIENT.sqlname(), row);
				// Because the map is keyed by token, a repeated token overwrites the earlier entry
				// and is deleted only once.
				tokens.put((String) row.get(RESOURCE.OAUTHREFRESHTOKEN.REFRESH_TOKEN.column()), (String) oauthclient.get(RESOURCE.OAUTHCLIENT.CLIENT_ID.column()));
				// A batch is flushed as soon as it reaches 300 entries; the map is then cleared
				// for the next batch.
				if(tokens.size()==300)
				{
					deletedCount += deleteInactiveRefreshToken(tokens);
					tokens.clear();
				}
			}
			// This sends any remainder under 300 that the in-loop flush did not cover.
			if(!tokens.isEmpty())
			{
				deletedCount += deleteInactiveRefreshToken(tokens);
			}
			count += deletedCount;
			// A page shorter than the limit is treated as the last one, which avoids one extra
			// query.
			if (size < limit) {
				break;
			}
			// Deleted rows no longer match the criteria, so the offset moves forward only past the
			// rows that were kept. For example, if start is 1 and 950 of 1000 rows are deleted,
			// the next start is 51, which skips the 50 rows that remain.
			start += (limit - deletedCount);
		}
		return count;
	}
	
	/**
	 * Resolves each client's OAuth group and then issues a DELETE on the token's URI, counting
	 * only true results. A null map yields 0, and a ResourceException stops the loop partway
	 * through.
	 */
	private static int deleteInactiveRefreshToken (Map<String,String> tokens) throws ResourceException 
	{
		int deletedcc = 0;
		if (tokens != null) 
		{
			for (String refreshtoken : tokens.keySet()) 
			{
				String clientID = tokens.get(refreshtoken);
				
				if(OAuthResource.getOAuthRefreshTokenURI(OAuth2Util.getOAuthGroupForClientID(clientID), clientID, refreshtoken).DELETE()) {
					deletedcc++;
				}
			}
		}
		return deletedcc;
	}

	/**
	 * Follows the same paging and batching flow as the refresh-token pass, but on API tokens whose
	 * IS_ACTIVE equals 2, keyed by API_KEY.
	 */
	private int cleanInactiveApiTokens(long setOffTime) throws Exception 
	{
		int limit = 1000;
		int count = 0;
		int start = 1;
		long currentTime = System.currentTimeMillis() - setOffTime;
		List<String> selectTableNames = new ArrayList<String>();
		selectTableNames.add(RESOURCE.OAUTHAPITOKEN.sqlname());
		selectTableNames.add(RESOURCE.OAUTHCLIENT.sqlname());
		String processtable = RESOURCE.OAUTHAPITOKEN.sqlname();
		Criteria cr1 = new Criteria(Column.getColumn(processtable, RESOURCE.OAUTHAPITOKEN.IS_ACTIVE.column()), 2, com.zoho.resource.Criteria.Comparator.EQUALS.getOperatorType());
		Criteria cr2 = cr1.and(new Criteria(Column.getColumn(processtable, RESOURCE.OAUTHAPITOKEN.CREATED_TIME.column()), currentTime, com.zoho.resource.Criteria.Comparator.LESS_THAN.getOperatorType()));
		SelectQuery selectQuery = QueryConstructor.get(selectTableNames, cr2);
		while (true) {
			selectQuery.setRange(new Range(start, limit));
			DataObject dataObject = DBUtil.getDataObjectForScheduler(OAuthMonthlyCleaner.class.getSimpleName(), selectQuery);
			if (dataObject == null || dataObject.isEmpty()) {
				return count;
			}
			Iterator<Row> rows = dataObject.getRows(processtable);
			Map<String, String> tokens = new HashMap<>();
			int size = dataObject.size(processtable);
			int deletedCount = 0;
			while (rows.hasNext()) 
			{
				Row row = rows.next();
				Row oauthclient = dataObject.getRow(RESOURCE.OAUTHCLIENT.sqlname(), row);
				// The API key is the map key, so duplicate keys collapse into one delete.
				tokens.put((String) row.get(RESOURCE.OAUTHAPITOKEN.API_KEY.column()), (String) oauthclient.get(RESOURCE.OAUTHCLIENT.CLIENT_ID.column()));
				if(tokens.size()==300)
				{
					deletedCount += deleteInactiveApiToken(tokens);
					tokens.clear();
				}
			}
			if(!tokens.isEmpty())
			{
				deletedCount += deleteInactiveApiToken(tokens);
			}
			count += deletedCount;
			if (size < limit) {
				break;
			}
			// Same offset rule as before: the next start skips only the undeleted rows of this
			// page.
			start += (limit - deletedCount);
		}
		return count;
	}
	
	/**
	 * Deletes each API key through its client-group URI and counts only the DELETE calls that
	 * return true.
	 */
	private static int deleteInactiveApiToken (Map<String,String> tokens) throws ResourceException 
	{
		int deletedcc = 0;
		if (tokens != null) 
		{
			for (String apitoken : tokens.keySet()) 
			{
				String clientID = tokens.get(apitoken);
				
				if(OAuthResource.getOAuthApiTokenURI(OAuth2Util.getOAuthGroupForClientID(clientID), clientID, apitoken).DELETE()) {
					deletedcc++;
				}
			}
		}
		return deletedcc;
	}
	
	/**
	 * Pages through device rows that have no matching row in the device-clients table. Each such
	 * device id is deleted without any client lookup, and the method returns the number of
	 * successful deletes.
	 */
	private int cleanOrphanDeviceIds() throws Exception 
	{
		int limit = 1000;
		int count = 0;
		int start = 1;
		String processtable = RESOURCE.OAUTHMOBILEUSERDEVICE.sqlname();
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(processtable));
		// Only the auto id and device id columns are fetched; the device id is the only one used
		// for deletion.
		selectQuery.addSelectColumn(Column.getColumn(processtable, "OAUTH_MOBILE_USER_DEVICE_AUTO_ID"));
		selectQuery.addSelectColumn(Column.getColumn(processtable, RESOURCE.OAUTHMOBILEUSERDEVICE.DEVICE_ID.column()));
		
		// Devices with no linked client row are orphans
		Criteria cr1 = new Criteria(Column.getColumn(RESOURCE.OAUTHMOBILEUSERDEVICE.sqlname(), "OAUTH_MOBILE_USER_DEVICE_AUTO_ID"), Column.getColumn(RESOURCE.OAUTHMOBILEUSERDEVICECLIENTS.sqlname(), "OAUTH_MOBILE_USER_DEVICE_AUTO_ID"), com.zoho.resource.Criteria.Comparator.EQUALS.getOperatorType());
		// A left join keeps every device row and fills the client side with null when no client
		// row matches.
		Join jn = new Join(RESOURCE.OAUTHMOBILEUSERDEVICE.sqlname(), RESOURCE.OAUTHMOBILEUSERDEVICECLIENTS.sqlname(), cr1, Join.LEFT_JOIN);
		selectQuery.addJoin(jn);
		// Testing the joined client column for null keeps only the device rows that found no match
		// in the join.
		Criteria cr2 = new Criteria(Column.getColumn(RESOURCE.OAUTHMOBILEUSERDEVICECLIENTS.sqlname(), "OAUTH_MOBILE_USER_DEVICE_AUTO_ID"), null, com.zoho.resource.Criteria.Comparator.EQUALS.getOperatorType());
		selectQuery.setCriteria(cr2);

		while (true) 
		{
			selectQuery.setRange(new Range(start, limit));
			DataObject dataObject = DBUtil.getDataObjectForScheduler(OAuthMonthlyCleaner.class.getSimpleName(), selectQuery);
			if (dataObject == null || dataObject.isEmpty()) {
				return count;
			}
			Iterator<Row> rows = dataObject.getRows(processtable);
			List<String> deviceids = new ArrayList<>();
			int size = dataObject.size(processtable);
			int deletedCount = 0;
			while (rows.hasNext()) 
			{
				Row row = rows.next();
				// Unlike the token maps, this list keeps duplicates, so a repeated device id is
				// sent to delete more than once.
				deviceids.add((String) row.get(RESOURCE.OAUTHMOBILEUSERDEVICE.DEVICE_ID.column()));
				if(deviceids.size()==300)
				{
					deletedCount += deleteOrphanDeviceIds(deviceids);
					deviceids.clear();
				}
			}
			if(!deviceids.isEmpty())
			{
				deletedCount += deleteOrphanDeviceIds(deviceids);
			}
			count += deletedCount;
			if (size < limit) {
				break;
			}
			// Deleted devices fall out of the join result, so the offset advances only by the rows
			// that survived this page.
			start += (limit - deletedCount);
		}
		
		return count;
	}

	/**
	 * Deletes each device by its id alone and counts the true results. A null list yields 0.
	 */
	private static int deleteOrphanDeviceIds(List<String> orphanDeviceIds) throws ResourceException 
	{
		int deletedcc = 0;
		if(orphanDeviceIds!=null)
		{
			for(String orphandeviceID:orphanDeviceIds)
			{
				if(OAuthResource.getOAuthMobileUserDeviceURI(orphandeviceID).DELETE())
				{
					deletedcc++;
				}
			}
		}
		
		return deletedcc;
	}
}
