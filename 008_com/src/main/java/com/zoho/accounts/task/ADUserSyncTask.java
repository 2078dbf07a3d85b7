/*
 * Scheduled task that imports Active Directory users into org accounts. executeTask runs
 * addNewUsers, which pages through org accounts whose AD sync policy is true and reads each
 * account's LDAP configuration rows. When the sync interval has passed since the last sync, it
 * calls syncUsers with the decrypted bind password. syncUsers binds to the directory and runs a
 * paged search for person objects created since the last sync. It creates unknown users in batches
 * of 50 until the org's user limit is reached, and adds a login screen name to users that already
 * exist. It then stores the current time as the last sync time.
 */
package com.zoho.accounts.task;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.LDAPAuthentication;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.signin.factors.LDAPAuthFactor;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.DBUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.util.RESTConstants;

import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

public class ADUserSyncTask implements Task{
	
	private static final Logger LOGGER = Logger.getLogger(ADUserSyncTask.class.getName());
	/**
	 * Directory attributes requested for each search result; syncUsers reads only these.
	 */
	private static String[] attrs= new String[]{"mail","samaccountname","displayname","name"};
	
	/**
	 * Task engine entry point that logs the schedule id and time around one full sync pass.
	 */
	@Override
	public void executeTask(TaskContext task) throws TaskExecutionException
	{
		LOGGER.log(Level.INFO, "@@@@ Job :: Sync AD users started time :: scheduleId - {0},CurrentTime - {1}", new Object[]{task.getID(),System.currentTimeMillis()});
		addNewUsers();
		LOGGER.log(Level.INFO, "@@@@ Job :: Sync AD users ended time :: scheduleId - {0},CurrentTime - {1}", new Object[]{task.getID(),System.currentTimeMillis()});
	}
	@Override
	public void stopTask() throws TaskExecutionException
	{
		
	}
	
	/**
	 * Selects ORG accounts joined with their AD_SYNC_ENABLED=true policy and their configuration
	 * rows whose names start with the LDAP prefix. It reads them 1000 joined rows at a time. An
	 * exception for one account is logged at INFO, and the loop moves on to the next account.
	 */
	public static void addNewUsers() {
		String tablename = Accounts.RESOURCE.ACCOUNTCONFIGURATION.sqlname();
		List<String> tableNames = new ArrayList<>();
		tableNames.add(Accounts.RESOURCE.ACCOUNT.sqlname());
		tableNames.add(Accounts.RESOURCE.POLICY.sqlname());
		tableNames.add(tablename);
		try {
			Criteria criteria = new Criteria(Column.getColumn(Accounts.RESOURCE.ACCOUNT.sqlname(), Accounts.RESOURCE.ACCOUNT.ACCOUNT_TYPE.column().toUpperCase()), AccountsConstants.AccountType.ORG.name(),com.zoho.resource.Criteria.Comparator.EQUALS.getOperatorType(),false);
			criteria = criteria.and(Column.getColumn(Accounts.RESOURCE.POLICY.sqlname(), Accounts.RESOURCE.POLICY.POLICY_KEY.column().toUpperCase()), OrgPolicy.Policy.AD_SYNC_ENABLED.getName(), com.zoho.resource.Criteria.Comparator.EQUALS.getOperatorType(),false);
			criteria = criteria.and(Column.getColumn(Accounts.RESOURCE.POLICY.sqlname(), Accounts.RESOURCE.POLICY.POLICY_VALUE.column().toUpperCase()), java.lang.Boolean.TRUE.toString(), com.zoho.resource.Criteria.Comparator.EQUALS.getOperatorType(),false);
			criteria = criteria.and(new Criteria(Column.getColumn(tablename,Accounts.RESOURCE.ACCOUNTCONFIGURATION.CONFIG_NAME.column().toUpperCase()), LDAPAuthentication.LDAPConfiguration.getConfigurationPrefix(), com.zoho.resource.Criteria.Comparator.STARTS_WITH.getOperatorType(), true));
			SelectQuery sq = QueryConstructor.get(tableNames, criteria);
			int startIdx = 0;
			int limit = 1000;
			long lastSyncTime = 0;
			long syncInterval = 0;
			String domainController = null;
			String credentials = null;
			String username = null;
			String basedomain = null;
			// Paging advances by the number of configuration rows consumed. For example, a page of
			// 1000 rows moves startIdx from 0 to 1000, while a page of 400 rows ends the loop.
			while(true) {
				sq.setRange(new Range(startIdx, limit));
				LOGGER.log(Level.FINE, "Query: ", RelationalAPI.getInstance().getSelectSQL(sq));
				DataObject dataObject = DBUtil.getDataObjectForScheduler(sq);
				if(dataObject == null || dataObject.isEmpty()) {
					break;
				}
				int count = 0;
				Iterator<Row> accountRows = dataObject.getRows(Accounts.RESOURCE.ACCOUNT.sqlname());
				while(accountRows.hasNext()) {
					try {
						Row accountRow = accountRows.next();
						AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);
						Iterator<Row> rows = dataObject.getRows(tablename,accountRow);
						while(rows.hasNext()) {
							count++;
							Row row = rows.next();
							AccountsDataObject.IAMAccountConfiguration conf = new AccountsDataObject.IAMAccountConfiguration(row);
							// valueOf throws for a configuration name outside the enum. The catch
							// below logs it and skips the rest of that account.
							LDAPAuthentication.LDAPConfiguration confName = LDAPAuthentication.LDAPConfiguration.valueOf(conf.getConfigName());
							switch(confName) {
								case AD_LAST_SYNCTIME:
									lastSyncTime = IAMUtil.getLong(conf.getConfigValue());
									continue;
								case AD_SYNC_INTERVAL:
									syncInterval = IAMUtil.getLong(conf.getConfigValue());
									continue;
								case AD_DOMAIN_CONTROLLER:
									domainController = conf.getConfigValue();
									continue;
								case AD_BASEDOMAIN:
									basedomain = conf.getConfigValue();
									continue;
								case AD_USERNAME:
									username = conf.getConfigValue();
									continue;
								case AD_PASSWORD:
									credentials = conf.getConfigValue();
									continue;
								default :
									continue;
							}
						}
						// All four connection settings must be non-empty before a sync is tried.
						if(IAMUtil.isValid(domainController) && IAMUtil.isValid(basedomain) && IAMUtil.isValid(username) && IAMUtil.isValid(credentials)) {
							// With lastSyncTime 0 and interval 0, the sum is 0, so the sync always
							// runs. With interval 7, the sync runs only once 604,800,000 ms have
							// passed since lastSyncTime.
							if(lastSyncTime + TimeUnit.DAYS.toMillis(syncInterval) <= System.currentTimeMillis()) {
								// The stored password is decrypted with the accounts EAR label
								// just before binding.
								syncUsers(IAMUtil.getLong(account.getZaid()),domainController, basedomain, username, CryptoUtil.EARDecrypt("accounts.ear.secret.label", credentials, false), lastSyncTime);
							}
						}
					}
					catch (Exception e) {
						LOGGER.log(Level.INFO, "Exception during AD Users sync ",e);
					}
				}
				if(count < limit) {
					break;
				}
				startIdx = startIdx + count;
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in AD sync :: {0}",e);
		}
	}
	
	/**
	 * Binds with the given credentials and searches the subtree under the DN built from
	 * baseDomain. A non-zero time limits the search to entries created at or after it. Connection,
	 * authentication and other naming failures become IAMException Z101 with a specific message.
	 * Any other exception is only logged.
	 */
	public static void syncUsers(long zoid, String domainController, String baseDomain, String username, String password, long time) throws IAMException {
		int count = 0;
		int userBuilderCount = 0;
		int fetchedRows = 0;
		int failedUsers = 0;
		byte[] page = null;
		int pageSize = 1000;
		try {
			LdapContext context = LDAPAuthFactor.getContextInstance(domainController, baseDomain, username, password);
			// The first request carries a null cookie, which asks for the first page of up to 1000
			// entries. The control is marked critical.
			context.setRequestControls(new Control[]{ new PagedResultsControl(pageSize,page,true)});
			String searchFilter = "(&(objectClass=User)(objectCategory=person)";
			// whencreated is compared in generalized-time form: the yyyyMMddHHmmss digits followed
			// by ".0Z".
			if(time != 0){
				SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
				String timeFormat=sdf.format(new Date(time));
				searchFilter = searchFilter + "(whencreated>=" + timeFormat.toString()+ ".0Z)";
			}
			SearchControls search = new SearchControls();	  
			search.setReturningAttributes(attrs);
			search.setSearchScope(SearchControls.SUBTREE_SCOPE);
			NamingEnumeration<SearchResult> results = null;
			Attributes data = null;
			SearchResult obj = null;
			String email = null;
			String baseDn = "";
			// Turns the dotted domain into a DN; for example, "sales.local" becomes
			// "DC=sales,DC=local".
			String arr[] = baseDomain.split("\\.");
			for(String s : arr){
				if(baseDn != "")
					baseDn = baseDn + ",";
				baseDn = baseDn + "DC=" + s; 
			}
			OrgPolicy policy = Util.ORGAPI.getOrgPolicy(zoid);
			// The current user count, plus the users built so far, is checked against the policy's
			// maximum before each batch is posted.
			long orgUsersCount = Util.ORGAPI.getOrgUsersCount(zoid,1);
			List<AccountsProto.Account.User> userList = new ArrayList<AccountsProto.Account.User>();
			Accounts.UserURI userUri = (Accounts.UserURI) Accounts.getUserURI(zoid).addHeader(RESTConstants.HTTPHeader.DISABLE_MAIL, "false");
			do{
				// The appended ")" closes the "(&" group opened in searchFilter, whether or not
				// the whencreated clause was added.
				results = context.search(baseDn, searchFilter+")", search);
				while(results.hasMore()){
					obj = results.next();
					data = obj.getAttributes();
					fetchedRows++;
					Object o = data.get("mail");
					// Entries without a mail attribute are counted as fetched but otherwise
					// ignored.
					if(o == null)
						continue;
					// Attribute.toString yields "id: value", so the part after ": " is the value
					// itself.
					email = data.get("mail").toString().split(": ")[1];
					User user = Util.USERAPI.getUser(email);
					String userScreenname = (data.get("samaccountname") != null ? data.get("samaccountname").toString().split(": ")[1].toLowerCase() : null);
					// Unknown email: a new user is built. The email is attached only if it is
					// valid and its domain is not blocked. The screen name is attached only if it
					// is valid and not already taken.
					if(user == null) {
						try {
							AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder();
							if(data.get("name") != null)
								userBuilder.setFirstName(data.get("name").toString().split(": ")[1]);
							if(data.get("displayname") != null)
								userBuilder.setDisplayName(data.get("displayname").toString().split(": ")[1]);
							if(IAMUtil.isValidEmailId(email) && !IAMUtil.isEmailHavingBlockedEmailDomain(email) && !DCLUtil.isBlockedEmailDomain(email)) {
								AccountsProto.Account.User.UserEmail userEmail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(email).setIsPrimary(true).setIsVerified(true).build();
								userBuilder.addUserEmail(userEmail);
							}
							if(IAMUtil.isValidUserName(userScreenname) && (RestProtoUtil.getActualZUIDFromUserName(userScreenname) == null)){
								AccountsProto.Account.User.ScreenName sn = AccountsProto.Account.User.ScreenName.newBuilder().setScreenName(userScreenname).setIsLoginName(true).setIsZohoEmailId(false).build();
								userBuilder.addScreenName(sn);
							}
							userList.add(userBuilder.build());
							userBuilderCount++;
						}
						catch( Exception e) {
							LOGGER.info("Error while adding user : "+e);
						}
					}
					else {
						// An existing user only gains the sAMAccountName as a login screen name,
						// and only when that name is valid and unused. Each POST adds to count.
						if(IAMUtil.isValidUserName(userScreenname) && (RestProtoUtil.getActualZUIDFromUserName(userScreenname) == null)){
							AccountsProto.Account.User.ScreenName.Builder snameBuilder = AccountsProto.Account.User.ScreenName.newBuilder().setScreenName(userScreenname).setIsLoginName(true);
							Accounts.ScreenNameURI snameuri = Accounts.getScreenNameURI(user.getZaid(), user.getZuid());
							RestProtoUtil.POST(snameuri, snameBuilder.build());
							count++;
						}
					}
					// A batch is flushed each time userBuilderCount reaches a multiple of 50. The
					// userList.size() check stops the same multiple from triggering again while
					// only existing users are being processed.
					if(userBuilderCount > 0 && userBuilderCount % 50 == 0 && userList.size() > 0) {
						// For example, with a maximum of 100, 60 current users and 50 built, 110
						// >= 100, so the batch is not posted. The break ends processing of the
						// current page's results.
						if(policy.getMaxAllowedUsers() <= orgUsersCount + userBuilderCount) { 
							LOGGER.info("Max allowed users count reached for zoid : "+ zoid);
							break;
						}
						try {
							// The first POST that throws leaves the loop. failedUsers rises by
							// one, and the list is then replaced, dropping the rest of the batch.
							for(AccountsProto.Account.User userBuilder : userList) {
								RestProtoUtil.POST(userUri, userBuilder);
								count++;
							}
						}
						catch(Exception e)
						{
							failedUsers++;
							LOGGER.info("Error while adding user : "+e);
						}
						userList = new ArrayList<AccountsProto.Account.User>();
					}
				}
				// The server returns a cookie for the next page; the loop ends once no cookie is
				// returned.
				Control[] controls = context.getResponseControls();
				if(controls!= null) {
					for (int i = 0; i < controls.length; i++) {
						if (controls[i] instanceof PagedResultsResponseControl) {
							PagedResultsResponseControl prrc = (PagedResultsResponseControl)controls[i];
							page = prrc.getCookie();
						}
					}
				}
				// The next search must carry the cookie in a new paged control to continue where
				// this page ended.
				context.setRequestControls(new Control[]{ new PagedResultsControl(pageSize,page,true)});
			}while(page != null);
			// add the users of the last, incomplete batch
			if(userList.size() > 0 && policy.getMaxAllowedUsers() > orgUsersCount + userBuilderCount) {
				try {
					for(AccountsProto.Account.User userBuilder : userList) {
						RestProtoUtil.POST(userUri, userBuilder);
						count++;
					}
				}
				catch(Exception e)
				{
					failedUsers++;
					LOGGER.info("Error while adding user : "+e);
				}
			}
			context.close();
			// Stored only when every page was processed without exception, so a failed run is
			// retried from the previous sync time.
			RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(zoid, LDAPAuthentication.LDAPConfiguration.AD_LAST_SYNCTIME), AccountsProto.Account.AccountConfiguration.newBuilder().setConfigValue(System.currentTimeMillis()+"").build()); 
		}
		catch (CommunicationException e) {
			LOGGER.log(Level.SEVERE, "Unable to communicate with the directory", e);
			if(e.getCause() instanceof UnknownHostException) {
				throw new IAMException(IAMException.IAMErrorCode.Z101, "unable to communicate with the directory.Check the network is same");
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, "unable to communicate with the directory. Recheck the domain details & credentials");
		}
		catch (AuthenticationException e) {
			LOGGER.log(Level.SEVERE, "Authentication failed for given credentials", e);
			throw new IAMException(IAMException.IAMErrorCode.Z101, "Authentication failed for given credentials");
		}
		catch (NamingException e) {
			LOGGER.log(Level.SEVERE, "Failed to bind to LDAP / get account information: ", e);
			throw new IAMException(IAMException.IAMErrorCode.Z101, "Failed to bind to LDAP / get account information. Check username details");
		}
		catch (Exception e) {
			// Non-directory failures are logged with the running count and are not rethrown to the
			// caller.
			LOGGER.log(Level.SEVERE, "Exception in AD sync. Total added users : "+count, e);
		}
		finally {
			// count includes both created users and screen names added to existing users.
			LOGGER.info(count+" users added in AD sync.Failed users :"+failedUsers+" for zoid " + zoid );
			LOGGER.info(fetchedRows+" fetched rows for "+ zoid );
		}
	}
}
