/*
 * Deletes aged rows from the auth token table, one token type at a time. execute works out a
 * created-time cutoff for each type as now minus that type's validity, then calls a clear method
 * for it. Each clear method builds a criteria of token type equal to the name and created time at
 * or before the cutoff, and hands it to clearTickets. clearTickets pages through a join of auth
 * token, account and user rows and deletes each user's tokens through that user's auth token
 * resource. For primary and mfaauth tokens it first audits sign-ins that never completed, and it
 * logs its own errors, so execute goes on to the next type.
 */
package com.zoho.accounts.scheduler;

import static com.zoho.accounts.Accounts.RESOURCE.*;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants.SignInFailedRequestType;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.TokenType;
import com.zoho.accounts.internal.AuthenticationUtil;
import com.zoho.accounts.internal.SchedulerSetUp;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.data.AccountsDataObject.IAMAccount;
import com.zoho.data.DBUtil;
import com.zoho.resource.Criteria.Comparator;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Scheduled job; the scheduler id given to execute is used only in log lines.
 */
public class TicketCleanerJob extends SchedulerSetUp {


	public static final Logger LOGGER = Logger.getLogger(TicketCleanerJob.class.getName());

	/**
	 * Selects rows of the literal type ticket whose created time, in epoch milliseconds, is at or
	 * before the cutoff; no token name is passed on, so no sign-in audit runs.
	 */
	public static void clearIAM3Tickets(long toBeDeletedTime) {

		String atTableName = AUTHTOKEN.sqlname();

		Criteria c = new Criteria(Column.getColumn(atTableName, AUTHTOKEN.TOKEN_TYPE.column().toUpperCase()), "ticket", Comparator.EQUALS.getOperatorType(), false);
		c = c.and(new Criteria(Column.getColumn(atTableName, AUTHTOKEN.CREATED_TIME.column().toUpperCase()), toBeDeletedTime, Comparator.LESS_EQUALS.getOperatorType(), false));

		clearTickets(c);

	}

	/**
	 * Same cutoff rule for tfaticket rows; execute passes a cutoff of TFA_TRUSTED_DAYS days before
	 * now.
	 */
	public static void clearTFATickets(long toBeDeletedTime) {

		String atTableName = AUTHTOKEN.sqlname();

		Criteria c = new Criteria(Column.getColumn(atTableName, AUTHTOKEN.TOKEN_TYPE.column().toUpperCase()), TokenType.tfaticket.name(), Comparator.EQUALS.getOperatorType(), false)
		.and(new Criteria(Column.getColumn(atTableName, AUTHTOKEN.CREATED_TIME.column().toUpperCase()), toBeDeletedTime, Comparator.LESS_EQUALS.getOperatorType(), false));

		clearTickets(c);

	}

	/**
	 * Same cutoff rule for reauth rows, with the cutoff taken from the password token validity.
	 */
	public static void clearPWDTokens(long toBeDeletedTime) {

		String atTableName = AUTHTOKEN.sqlname();

		Criteria c = new Criteria(Column.getColumn(atTableName, AUTHTOKEN.TOKEN_TYPE.column().toUpperCase()), TokenType.reauth.name(), Comparator.EQUALS.getOperatorType(), false)
		.and(new Criteria(Column.getColumn(atTableName, AUTHTOKEN.CREATED_TIME.column().toUpperCase()), toBeDeletedTime, Comparator.LESS_EQUALS.getOperatorType(), false));

		clearTickets(c);

	}

	/**
	 * Returns without querying when the type is in the disabled list. The name is passed on so
	 * clearTickets can join the details table for primary and mfaauth; schedulerID feeds only the
	 * log line.
	 */
	public static void clearTempToken(long toBeDeletedTime, String tokenName, long schedulerID) {

		if(isTempTokenDisbled(tokenName))	return;

		long startTime = System.currentTimeMillis();
		String tableName = AUTHTOKEN.sqlname();

		Criteria c = new Criteria(Column.getColumn(tableName, AUTHTOKEN.TOKEN_TYPE.column().toUpperCase()), tokenName, Comparator.EQUALS.getOperatorType(), false)
		.and(new Criteria(Column.getColumn(tableName, AUTHTOKEN.CREATED_TIME.column().toUpperCase()), toBeDeletedTime, Comparator.LESS_EQUALS.getOperatorType(), false));

		clearTickets(c, tokenName);
		// Duration is the wall-clock milliseconds spent in clearTickets for this one type.
		LOGGER.log(Level.INFO,"@@@@ Job :: Cleared {0} temp tokens :: Duration - {1}, TokenToBeDeletedTime - {2} , Scheduler id - {3}", new Object[] { tokenName, (System.currentTimeMillis() - startTime), toBeDeletedTime, schedulerID});
	}

	/**
	 * True when the name is found in the configured comma-separated list of temp token types the
	 * job must skip.
	 */
	public static boolean isTempTokenDisbled(String tokenName) {
		return AccountsConfiguration.DISABLED_SCHEDULER_TEMP_TOKEN_LIST.checkCommaSpearatedList(tokenName, false);
	}

	/**
	 * Passes no token name, so the details join and the audit step are left out.
	 */
	public static void clearTickets(Criteria c){
		clearTickets(c, null);
	}

	public static void clearTickets(Criteria c, String tokenName) {


		String atTableName = AUTHTOKEN.sqlname();

		// The join gives each token row its user and account rows, which supply the zaid and zuid
		// for the delete resource and the account type for the audit.
		List<String> tableNames = new ArrayList<String>(3);
		tableNames.add(atTableName);
		tableNames.add(ACCOUNT.sqlname());
		tableNames.add(USER.sqlname());

		// Only primary and mfaauth get the details table and the audit; a null name counts as
		// neither.
		boolean isPrimaryOrMfaAuthToken = (tokenName!=null)? (TokenType.primary.name().equalsIgnoreCase(tokenName) || TokenType.mfaauth.name().equalsIgnoreCase(tokenName)): false;

		if(isPrimaryOrMfaAuthToken)
		{
			tableNames.add(AUTHTOKENDETAILS.sqlname());
		}

		try{

				// Pages hold up to 1000 rows; count adds up the deletions of all pages for the
				// final log.
				int limit = 1000;
		        int count = 0;
		        int start = 0;
		        int end = limit;
		        // The query is built once; only its range changes from page to page.
		        SelectQuery sq = QueryConstructor.get(tableNames, c);

		        while (true) {
		        	sq.setRange(new Range(start, end));
		        	LOGGER.log(Level.FINE, "Query: ", RelationalAPI.getInstance().getSelectSQL(sq));
		        	DataObject dataObject = DBUtil.getDataObjectForScheduler(TicketCleanerJob.class.getSimpleName(), sq);

					if (dataObject == null || dataObject.isEmpty()) {
						break;
					}
					Iterator<Row> rows = dataObject.getRows(USER.sqlname());
					// Number of token rows in this page, compared with limit below to spot the
					// last page.
					int size = dataObject.size(atTableName);
					int deletedCount = 0;
					while (rows.hasNext()) {
						Row userRow = rows.next();
						// Rows are walked per user, so each user's tokens can be deleted through a
						// resource scoped to that user's zaid and zuid.
						Row accountRow = dataObject.getRow(ACCOUNT.sqlname(), userRow);
						Object zaid = accountRow.get(ACCOUNT.ZAID.column());
						Object zuid = userRow.get(USER.ZUID.column());
						boolean isClientAccount =  false;
						IAMAccount acc = new IAMAccount(accountRow);
						// isClientAccount is used only by the audit call.
						if(AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(acc.getAccountType())) {
							isClientAccount = true;
						}
						Iterator<Row> authTokenRow = dataObject.getRows(AUTHTOKEN.sqlname(), userRow);
						// Holds only this user's tokens, since each delete call is scoped to one
						// zaid and zuid.
						List<String> tokens = new ArrayList<String>();

						while (authTokenRow.hasNext()) {
							Row row = authTokenRow.next();
							try
							{
								if(isPrimaryOrMfaAuthToken)
								{
									Iterator<Row> authTokenDetailRows = dataObject.getRows(AUTHTOKENDETAILS.sqlname(), row);
									while(authTokenDetailRows.hasNext())
									{
										Row authTokenDetailsRow = authTokenDetailRows.next();

										String tokenDetails = (String)authTokenDetailsRow.get(AUTHTOKENDETAILS.DETAILS.column());
										// Only details with a signin_status key are parsed. A
										// status other than 1, with request_data present, is
										// audited as a pending sign-in, and a status that optInt
										// cannot read counts as 0, so it is audited too.
										if(IAMUtil.isValid(tokenDetails) && tokenDetails.contains("signin_status"))
										{
											JSONObject authTokenDetails = Util.convertToJson(tokenDetails);
											if(authTokenDetails.optInt("signin_status") != 1 && authTokenDetails.has("request_data"))
											{
												JSONObject requestData = authTokenDetails.getJSONObject("request_data");
												// Stays null unless params is present, in which case
												// the audit falls back to AaaServer.
												String serviceName = null;

												if(com.adventnet.iam.internal.Util.isValid(authTokenDetails.opt("params")))
												{
													JSONObject paramsJson = com.adventnet.iam.internal.Util.convertToJson(authTokenDetails.getString("params"));
													SignInParams params = new SignInParams(paramsJson);
													serviceName = params.getServiceName();

												}
												try
												{
													// The failure time is when the token lapsed: created
													// time plus the temp token validity turned from
													// seconds to milliseconds, e.g. created at 1,000,000
													// with 120 s validity gives 1,120,000.
													AuditProxy
													.getAuditAPI()
													.doWebSignInFailedAudit(null,
																		String.valueOf(zuid),
																		String.valueOf(zaid),
																		requestData.getString("ipAddress"),
																		serviceName != null ? serviceName : "AaaServer",
																		requestData.getString("referer"),
																		requestData.getString("userAgent"),
																		(Long)row.get(AUTHTOKEN.CREATED_TIME.column()) + Util.getTempTokenValidity() * 1000L,
																		StatusCode.DEVICE_PUSH_PENDING.getAuditCode(),
																		requestData.getString("stk"),
																		SignInFailedRequestType.FAILURE_VIA_WEB_LOGIN.getValue(), null,
																		isClientAccount, null, null, null);

												}
												catch(Exception e)
												{
													// A failed audit is only logged; the token is still
													// queued for deletion below.
													LOGGER.log(Level.WARNING,"Exception in Auditing",e);
												}


											}
										}
									}
								}
							}
							catch(Exception e)
							{
								// Parse or lookup errors are logged, and the token is still added
								// to the delete list, so a bad details row never keeps a token
								// alive.
								LOGGER.log(Level.SEVERE,"Exception occured while audit Signin Push Failure::",e);
							}


							tokens.add((String) row.get(AUTHTOKEN.TOKEN.column()));

							// Deletes in batches of 300 through an IN criteria on the token value;
							// e.g. 650 tokens for one user go out as 300 and 300 here, then 50
							// after the loop.
							if (tokens.size() == 300) {
								URI authtokenURI = Accounts.getAuthTokenURI(zaid, zuid);
								authtokenURI.getQueryString().setCriteria(new com.zoho.resource.Criteria(AUTHTOKEN.TOKEN, com.zoho.resource.Criteria.Comparator.IN, tokens));
								authtokenURI.DELETE();
								deletedCount += tokens.size();
								tokens = new ArrayList<String>();
							}
						}
						// Sends the remainder smaller than 300 for this user.
						if (!tokens.isEmpty()) {
							URI authtokenURI = Accounts.getAuthTokenURI(zaid, zuid);
							authtokenURI.getQueryString().setCriteria(new com.zoho.resource.Criteria(AUTHTOKEN.TOKEN, com.zoho.resource.Criteria.Comparator.IN, tokens));
							authtokenURI.DELETE();
							deletedCount += tokens.size();
						}

					}
					count += deletedCount;
					// A page short of the limit means no further matching rows, so the loop ends.
					if (size < limit) {
						break;
					}
		        	// Deleted rows drop out of the matching set, so the window moves on only by
		        	// rows fetched but not deleted. If all 1000 rows in a page were deleted, start
		        	// stays 0; if 990 were deleted, it moves on by 10.
		        	start = start + (limit - deletedCount);
		        	end = start + limit;
				}
				LOGGER.log(Level.INFO,"@@@@ Job :: clearing IAM3 normal and service specific Tickets count {0}", count);

        } catch (Exception ex) {
            // Any exception ends the run for this criteria; batches already deleted stay deleted,
            // and a later run picks up the rest.
            LOGGER.log(Level.SEVERE,"Exception in cleaning IAM3 normal and service specific tickets :: {0}", ex);
        }

	}

	/**
	 * Clears each token type in turn, each with its own cutoff taken from the clock at that
	 * moment.
	 */
	@Override
	public void execute(long schedulerId) throws Exception {

		// IAM3 Token table Clean up
		long expiryTime = (((AccountsConfiguration.TICKET_EXPIRY_DAYS.toIntValue()+1) * 24 * 60 * 60 * 1000L));
		// Tickets are kept one day past TICKET_EXPIRY_DAYS; with 7 days, expiryTime is 8 ×
		// 86,400,000 = 691,200,000 ms.
		long toBeDeletedTime = System.currentTimeMillis() - expiryTime;

		LOGGER.log(Level.INFO,"@@@@ Job :: clearing IAM3 Tickets started time :: scheduleId - {0}, TicketsToBeDeletedTime - {1}, CurrentTime - {2}", new Object[] { schedulerId, toBeDeletedTime, System.currentTimeMillis() });
		clearIAM3Tickets(toBeDeletedTime);
		LOGGER.log(Level.INFO,"@@@@ Job :: clearing IAM3 Tickets ended time :: scheduleId - {0}, TicketsToBeDeletedTime - {1}, CurrentTime - {2}", new Object[] { schedulerId, toBeDeletedTime, System.currentTimeMillis() });

		// TFA Token Table Clean up
		long tfaExpiryTime = AccountsConfiguration.TFA_TRUSTED_DAYS.toIntValue() * 24 *60 *60 *1000L;
		// TFA_TRUSTED_DAYS is read as days; 30 days gives 2,592,000,000 ms.
		long expiredtime = System.currentTimeMillis() - tfaExpiryTime;

		LOGGER.log(Level.INFO,"@@@@ Job :: clearing TFA Tickets started time :: scheduleId - {0}, TFATicketsToBeDeletedTime - {1}, CurrentTime - {2}", new Object[] { schedulerId, tfaExpiryTime, System.currentTimeMillis() });
		clearTFATickets(expiredtime);
		LOGGER.log(Level.INFO,"@@@@ Job :: clearing TFA Tickets ended time :: scheduleId - {0}, TFATicketsToBeDeletedTime - {1}, CurrentTime - {2}", new Object[] { schedulerId, tfaExpiryTime, System.currentTimeMillis() });

		// PWD Token Table Clean up
		long pwdTokenExpirytime = (AccountsConfiguration.PASSWORD_TOKEN_VALIDITY.toIntValue()*1000);
		// PASSWORD_TOKEN_VALIDITY is read as seconds; 900 gives a cutoff 900,000 ms before now.
		long tokenexpirytime = System.currentTimeMillis() - pwdTokenExpirytime;

		LOGGER.log(Level.INFO,"@@@@ Job :: clearing PWT Tokens started time :: scheduleId - {0}, PWDTokenToBeDeletedTime - {1}, CurrentTime - {2}", new Object[] { schedulerId, tokenexpirytime, System.currentTimeMillis() });
		clearPWDTokens(tokenexpirytime);
		LOGGER.log(Level.INFO,"@@@@ Job :: Cleaning PWT Tokens ended time :: scheduleId -{0}, PWDTokenToBeDeletedTime - {1} , CurrentTime - {2}", new Object[] { schedulerId, tokenexpirytime, System.currentTimeMillis() });

			
		// One cutoff, from the shared temp token validity in seconds, serves every type cleared in
		// the calls below; each call runs its own query and delete pass.
		long tempTokenValidityTime = Util.getTempTokenValidity() * 1000L;
		long defaultTempTokenExpiryTime = System.currentTimeMillis() - tempTokenValidityTime;

		clearTempToken(defaultTempTokenExpiryTime, TokenType.customauth.name(), schedulerId);
		clearTempToken(defaultTempTokenExpiryTime, TokenType.mfaauth.name(), schedulerId);
		clearTempToken(defaultTempTokenExpiryTime, TokenType.ms.name(), schedulerId);
		clearTempToken(defaultTempTokenExpiryTime, TokenType.pa.name(), schedulerId);
		clearTempToken(defaultTempTokenExpiryTime, TokenType.passexp.name(), schedulerId);
		clearTempToken(defaultTempTokenExpiryTime, TokenType.primary.name(), schedulerId);
		clearTempToken(defaultTempTokenExpiryTime, TokenType.extension.name(), schedulerId);
		clearTempToken(defaultTempTokenExpiryTime, TokenType.mreauth.name(), schedulerId);
		clearTempToken(defaultTempTokenExpiryTime, TokenType.signup.name(), schedulerId);
		clearTempToken(defaultTempTokenExpiryTime, TokenType.fs.name(), schedulerId);
		clearTempToken(defaultTempTokenExpiryTime, TokenType.invite.name(), schedulerId);
		clearTempToken(defaultTempTokenExpiryTime, "smartsignin", schedulerId);
		clearTempToken(defaultTempTokenExpiryTime, "pwdauth", schedulerId);
		clearTempToken(defaultTempTokenExpiryTime, "ssticket", schedulerId);
		clearTempToken(defaultTempTokenExpiryTime, "mobleLogin", schedulerId);
		clearTempToken(defaultTempTokenExpiryTime, "inviticket", schedulerId);

		//TmpTicketToken
		long tempTicketTokenValidityTime = AuthenticationUtil.TEMP_TOKEN_VALIDITY_IN_MILLI_SECONDS;
		// The AuthenticationUtil constant is already in milliseconds, so it is subtracted as it
		// stands.
		long tempTicketTokenExpiryTime = System.currentTimeMillis() - tempTicketTokenValidityTime;
		clearTempToken(tempTicketTokenExpiryTime, TokenType.tmpticket.name(), schedulerId);

		//Active Refresh Token
		long activerefreshTokenValidityTime = 300L;
		long activerefreshTokenExpiryTime = System.currentTimeMillis() - activerefreshTokenValidityTime;
		// scopeenhancement, in the next call, reuses this same cutoff rather than computing its
		// own.
		clearTempToken(activerefreshTokenExpiryTime, TokenType.actrefToken.name(), schedulerId);

		//scopeenhancement
		clearTempToken(activerefreshTokenExpiryTime, TokenType.scopeenhancement.name(), schedulerId);

		//mobile login
		long mobileLoginTokenValidityTime = 300L;
		long mobileLoginTokenExpiryTime = System.currentTimeMillis() - mobileLoginTokenValidityTime;
		clearTempToken(mobileLoginTokenExpiryTime, TokenType.mobileLogin.name(), schedulerId);

		//Mobile Unconfirmed token time
		long mobileUnconfirmedTokenValidityTime = 300000; //mobile uncomfirmed token validity in milliseconds
		long mobileUnconfirmedTokenExpiryTime = System.currentTimeMillis() - mobileUnconfirmedTokenValidityTime;
		clearTempToken(mobileUnconfirmedTokenExpiryTime, TokenType.mobile_uncomfirmed.name(), schedulerId);

		long remoteLoginTokenValidityTime = 300L;
		long remoteLoginTokenExpiryTime = System.currentTimeMillis() - remoteLoginTokenValidityTime;
		clearTempToken(remoteLoginTokenExpiryTime, TokenType.remotelogin.name(), schedulerId);

		//REAUTHTEMP
		long reauthTempTokenValidityTime = AccountsConfiguration.PASSWORD_TOKEN_VALIDITY.toIntValue()*1000;
		long reauthTempTokenExpiryTime = System.currentTimeMillis() - reauthTempTokenValidityTime;
		// reauthtemp uses the same validity as reauth but goes through clearTempToken, so
		// configuration can disable it.
		clearTempToken(reauthTempTokenExpiryTime, TokenType.reauthtemp.name(), schedulerId);
		
		long fsNativeTokenValidityTime = 300L;
		long fsNativeTokenExpiryTime = System.currentTimeMillis() - fsNativeTokenValidityTime;
		clearTempToken(fsNativeTokenExpiryTime, TokenType.fs_native.name(), schedulerId);
		
		long mobilessoTokenValidityTime = 120000L; // Mobile SSO Token Validity Time: 2mins
		long mobilessTokenExpiryTime = System.currentTimeMillis() - mobilessoTokenValidityTime;
		clearTempToken(mobilessTokenExpiryTime, TokenType.mobilesso.name(), schedulerId);
	}
}
