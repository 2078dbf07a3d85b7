/*
 * Deletes user verification codes created at or before a cutoff, and unverified user secret keys
 * created at or before a cutoff. The cutoff is the current time minus the temporary-token
 * validity, given in minutes. Both passes page through an account, user and target-table join
 * 10000 rows at a time. Each groups the target ids per account and sends one DELETE per account
 * through a URI with an IN criteria. execute runs verification codes first, then recomputes the
 * cutoff and runs secret keys.
 */
package com.zoho.accounts.scheduler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.SchedulerSetUp;
import com.zoho.data.DBUtil;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TFACodeCleaner extends SchedulerSetUp{

	public static final Logger LOGGER = Logger.getLogger(TicketCleanerJob.class.getName());
	
	/**
	 * Stops either on an empty page or when a page holds fewer than limit verification-code rows.
	 * An exception ends the pass and is only logged.
	 */
	public static void clearVerificationCodes(long  toBeDeletedTime) {
		String atTableName = Accounts.RESOURCE.USERVERIFICATIONCODE.sqlname();
		Criteria c = new Criteria(Column.getColumn(atTableName, Accounts.RESOURCE.USERVERIFICATIONCODE.CREATED_TIME.column().toUpperCase()), toBeDeletedTime, com.zoho.resource.Criteria.Comparator.LESS_EQUALS.getOperatorType());
		List<String> tableNames =new ArrayList<String>(3);
		tableNames.add(Accounts.RESOURCE.ACCOUNT.sqlname());
		tableNames.add(Accounts.RESOURCE.USER.sqlname());
		tableNames.add(atTableName);
		// start begins at 0, and end is always start plus limit.
		int limit = 10000, start = 0, end = limit;
		try {
			SelectQuery sq = QueryConstructor.get(tableNames,c);
			while(true) {
				sq.setRange(new Range(start, end));
				DataObject dO = DBUtil.getDataObjectForScheduler(TFACodeCleaner.class.getSimpleName(), sq);
				if(dO == null || dO.isEmpty()) {
					break;
				}
				// The loop's stop test counts only the USERVERIFICATIONCODE rows on the page, not
				// the account or user rows.
				int size = dO.size(Accounts.RESOURCE.USERVERIFICATIONCODE.sqlname());
				if(dO != null && !dO.isEmpty()) {
					Iterator<Row> rows = dO.getRows(Accounts.RESOURCE.ACCOUNT.sqlname());
					while (rows.hasNext()) {
						Row accountRow = rows.next();
						Iterator<Row> userRows = dO.getRows(Accounts.RESOURCE.USER.sqlname(),accountRow);					
						// One list per account. It collects the VCID of every code under every
						// user of that account.
						List<String> verificationcodes = new ArrayList<>();
						while(userRows.hasNext()){
							Row userRow = userRows.next();
							Iterator<Row> userVerificationCodeRow = dO.getRows(Accounts.RESOURCE.USERVERIFICATIONCODE.sqlname(),userRow);						
							while(userVerificationCodeRow.hasNext())
							{
								Row row = userVerificationCodeRow.next();
								verificationcodes.add((String)row.get(Accounts.RESOURCE.USERVERIFICATIONCODE.VCID.column()));
							}
						}
						// Only accounts with at least one collected code get a DELETE call.
						if(!verificationcodes.isEmpty()) {
							Object zaid =accountRow.get(Accounts.RESOURCE.ACCOUNT.ZAID.column());
							URI userVerificationCodeURI = Accounts.getUserVerificationCodeURI(zaid,"_@DOUBLE_SLASH@");
							userVerificationCodeURI.getQueryString().setCriteria(new com.zoho.resource.Criteria(Accounts.RESOURCE.USERVERIFICATIONCODE.VCID, com.zoho.resource.Criteria.Comparator.IN, verificationcodes));
							userVerificationCodeURI.DELETE();
						}
					}
				}
				// A short page means no rows remain. For example, 10000 rows moves the window to
				// start 10000, end 20000, while 4000 rows stops the loop.
				if(size < limit) {
					break;
				}
				// The window moves forward by the full limit, since no deletion count is
				// subtracted here.
				start += limit;
				end = start + limit;
			}
		}
		catch(Exception ex) {
			LOGGER.log(Level.SEVERE,"Exception in cleaning UserVerificationCodes :: {0}",ex);
		}
	}
	
	/**
	 * Works like clearVerificationCodes, but targets USERSECRETKEY rows and gathers SECRET_KEY
	 * values per account.
	 */
	public static void clearUnverifiedUserSecretKeys(long toBeDeletedTime) {
		String atTableName = Accounts.RESOURCE.USERSECRETKEY.sqlname();
		// Matches rows where IS_VERIFIED equals false and CREATED_TIME is at or before the cutoff,
		// so verified keys are never selected.
		Criteria c = new Criteria(Column.getColumn(atTableName, Accounts.RESOURCE.USERSECRETKEY.IS_VERIFIED.column().toUpperCase()), false, com.zoho.resource.Criteria.Comparator.EQUALS.getOperatorType(),false).and(new Criteria(Column.getColumn(atTableName, Accounts.RESOURCE.USERSECRETKEY.CREATED_TIME.column().toUpperCase()), toBeDeletedTime, com.zoho.resource.Criteria.Comparator.LESS_EQUALS.getOperatorType()));
		List<String> tableNames =new ArrayList<String>(3);
		tableNames.add(atTableName);
		tableNames.add(Accounts.RESOURCE.ACCOUNT.sqlname());
		tableNames.add(Accounts.RESOURCE.USER.sqlname());
		int limit = 10000, start = 0, end = limit;
		try {
			SelectQuery sq = QueryConstructor.get(tableNames,c);
			while(true) {
				sq.setRange(new Range(start, end));
				DataObject dO = DBUtil.getDataObjectForScheduler(TFACodeCleaner.class.getSimpleName(), sq);
				if(dO == null || dO.isEmpty()) {
					break;
				}
				int size = dO.size(Accounts.RESOURCE.USERSECRETKEY.sqlname());
				if(dO != null && !dO.isEmpty()) {
					Iterator<Row> accountrows = dO.getRows(Accounts.RESOURCE.ACCOUNT.sqlname());
					while (accountrows.hasNext()) {
						Row accountRow = accountrows.next();
						Iterator<Row> userRows = dO.getRows(Accounts.RESOURCE.USER.sqlname(),accountRow);
						Object zaid = accountRow.get(Accounts.RESOURCE.ACCOUNT.ZAID.column());
						List<String> secretKeys = new ArrayList<>();
						while(userRows.hasNext()){
							Row userRow = userRows.next();
							Iterator<Row> userSecretKeyRow = dO.getRows(Accounts.RESOURCE.USERSECRETKEY.sqlname(),userRow);
							while(userSecretKeyRow.hasNext())
							{
								Row row = userSecretKeyRow.next();
								secretKeys.add((String)row.get(Accounts.RESOURCE.USERSECRETKEY.SECRET_KEY.column()));
							}
						}
						// Accounts with no collected keys are skipped. The others get one DELETE
						// covering all their keys.
						if(!secretKeys.isEmpty()) {
							URI userSecretKeyURI = Accounts.getUserSecretKeyURI(zaid,"_@DOUBLE_SLASH@");
							userSecretKeyURI.getQueryString().setCriteria(new com.zoho.resource.Criteria(Accounts.RESOURCE.USERSECRETKEY.SECRET_KEY, com.zoho.resource.Criteria.Comparator.IN, secretKeys));
							userSecretKeyURI.DELETE();
						}
					}
				}
				// Same stop rule, measured on the number of USERSECRETKEY rows in the page.
				if(size < limit) {
					break;
				}
				start+= limit;
				end = start + limit;
			}
		}
		catch(Exception ex) {
			LOGGER.log(Level.SEVERE,"Exception in cleaning UserSecretKeys :: {0}",ex);
		}
	}

	@Override
	public void execute(long jobid) throws Exception {
		// The config value is in minutes: the int product value*60 is widened by 1000L to long
		// milliseconds. For example, 15 gives 900000 ms.
		long expirationTime = AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue() * 60 * 1000L; 
		long deleteDataFromTime = (System.currentTimeMillis()) - expirationTime;
		LOGGER.log(Level.INFO,"@@@@ Job :: clearing VerificationCodes started time :: scheduleId - {0}, VerificationCodes:Datas deleted from {1} to {2}",new Object[]{jobid, deleteDataFromTime,System.currentTimeMillis()});
		clearVerificationCodes(deleteDataFromTime);
		LOGGER.log(Level.INFO,"@@@@ Job :: clearing VerificationCodes Complete :: scheduleId - {0}",jobid);
		// The cutoff is recomputed after the first pass, so the secret-key cutoff reflects the
		// time when that second pass begins.
		deleteDataFromTime = (System.currentTimeMillis()) - expirationTime;
		LOGGER.log(Level.INFO,"@@@@ Job :: clearing UnVerifiedUserSecretKeys started time :: scheduleId - {0}, UserSecretKeys:Datas deleted from {1} to {2}",new Object[]{jobid, deleteDataFromTime,System.currentTimeMillis()});
		clearUnverifiedUserSecretKeys(deleteDataFromTime);
		LOGGER.log(Level.INFO,"@@@@ Job :: clearing UnVerifiedUserSecretKeys Complete :: scheduleId - {0}",jobid);
	}

}
