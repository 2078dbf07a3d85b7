/*
 * Scheduled cleanup that changes user status in two passes. The first pass reads user-expiry
 * records whose expiry time has passed. It sets each such user to status 8 unless the user is at
 * status 2 or 5, then deletes the record. The second pass runs only when the
 * enable.inactive.cleaner.scheduler setting is true. It finds org accounts whose IDLE_DAYS_ALLOWED
 * auth-domain policy is older than the grace period, collects candidate users in pages and batches
 * of 300, drops users with recent web or API access, and moves the rest from status 1 to status 0.
 * Default and saml domains take every status-1 user of the account except excluded users and
 * groups; other domains take only the users and group members listed for that domain.
 */
package com.zoho.accounts.scheduler;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.internal.SchedulerSetUp;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.DBUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs as a scheduled job through run(long), which overrides the SchedulerSetUp hook; the class
 * keeps no state between runs apart from the logger.
 */
public class UpdateExpiredUserStatus extends SchedulerSetUp {

	private static final Logger LOGGER = Logger.getLogger(UpdateExpiredUserStatus.class.getName());
	
	/**
	 * The expiry pass runs first. Its exceptions are logged and swallowed, so the inactive passes
	 * still run after it fails. Both inactive passes get one shared timestamp, so every idle check
	 * is measured against the same instant.
	 */
	@Override
	public void run(long id) throws Exception {
		LOGGER.log(Level.INFO, "@@@@UPDATEEXPIREDUSERSTATUS: Scheduler started. Id - {0}", id);

		try {
			expireUser();
			LOGGER.log(Level.INFO, "@@@@UPDATEEXPIREDUSERSTATUS: Scheduler finished. ID - {0}", id);
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "@@@@UPDATEEXPIREDUSERSTATUS: Scheduler exception. Id - {0}, Exception - {1}", new Object[] { id, ex });
			LOGGER.log(Level.WARNING, "@@@@UPDATEEXPIREDUSERSTATUS: Exception trace", ex);
		}
		
		// The setting defaults to "false", and Boolean.parseBoolean treats any value other than
		// "true" (in any case) as false, so the inactive cleanup stays off unless it is set
		// explicitly.
		if(Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.inactive.cleaner.scheduler", "false"))) {
			long time = System.currentTimeMillis();
			LOGGER.log(Level.INFO, "@@@@InactiveOrgUserCleaner: Scheduler started. Id - {0}, Current time - {1}", new Object[] { id, time });
			// Each pass catches its own exceptions and returns the count it reached, so a failure
			// in the default-domain pass doesn't stop the other-domain pass.
			int totalDeactivatedDefaultDomUser = clearInactiveDefaultDomainUsers(time);
			LOGGER.log(Level.INFO, "@@@@InactiveOrgUserCleaner: Scheduler Completed. Id - {0}, Current time - {1}, Total Deactivated Default domain Users - {2}", new Object[] { id, System.currentTimeMillis(), totalDeactivatedDefaultDomUser });
			int totalDeactivatedAuthDomUser = clearInactiveOtherAuthDomainUsers(time);
			LOGGER.log(Level.INFO, "@@@@InactiveOrgUserCleaner: Scheduler Completed. Id - {0}, Current time - {1}, Total Deactivated Other domain Users - {2}", new Object[] { id, System.currentTimeMillis(), totalDeactivatedAuthDomUser });			
		}
	}
	
	/**
	 * Pages through expiry records with the URI iterator and updates each user on its own, so one
	 * bad record doesn't block the rest.
	 */
	private void expireUser() throws Exception {
		long currentTime = System.currentTimeMillis();
		// The comparison is strict, so a record whose expiry time equals the current millisecond
		// waits for the next run.
		Criteria criteria = new Criteria(SystemResource.RESOURCE.USEREXPIRY.EXPIRY_TIME, Criteria.Comparator.LESS_THAN, currentTime);
		SystemResource.UserExpiryURI uExURI = SystemResource.getUserExpiryURI().getQueryString().setCriteria(criteria).build();
		AccountsProto.Account.User.Builder ub = AccountsProto.Account.User.newBuilder();
		// One builder carrying only the status field is reused for every user; it is rebuilt on
		// each PUT but never changed.
		ub.setUserStatus(8);
		while (uExURI.hasNext()) {
			SystemResourceProto.UserExpiry uEx[] = uExURI.next();
			for (SystemResourceProto.UserExpiry userExpiry : uEx) {
				String zuid = userExpiry.getZuid();
				// The account id is looked up per user because expiry records carry only the user
				// id.
				String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
				try {
					// The criteria leave users at status 2 or 5 untouched; every other status is
					// moved to 8.
					RestProtoUtil.PUT(Accounts.getUserURI(zaid, zuid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.NOT_EQUALS, 2).and(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.NOT_EQUALS, 5))).build(), ub.build());
					// DELETE follows the PUT inside the same try. If the PUT throws, the expiry
					// record stays and the user is picked up again on the next run.
					SystemResource.getUserExpiryURI(zuid).DELETE();
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "Exception while updating user status {0} for zuid {1}", new Object[] { e, zuid });
				}
			}
		}
	}
	
	/**
	 * @param time
	 * @description To update inactive default and saml domain users to Inactive status
	 * @return count of total deactivated users
	 */
	public static int clearInactiveDefaultDomainUsers(long time) {
		int totalDeactivatedUser=0;
		List<String> tableNames = new ArrayList<>();
		tableNames.add(Accounts.RESOURCE.ACCOUNT.sqlname());
		tableNames.add(Accounts.RESOURCE.AUTHDOMAIN.sqlname());
		tableNames.add(Accounts.RESOURCE.AUTHDOMAINPOLICY.sqlname());
		tableNames.add(Accounts.RESOURCE.USERDOMAIN.sqlname());
		SelectQuery sq = null;
		try {
			// The first criterion limits the joined rows to ORG accounts; the next ones narrow
			// them to the default and saml domains that have an idle-days policy.
			com.adventnet.ds.query.Criteria criteria = new com.adventnet.ds.query.Criteria(Column.getColumn(Accounts.RESOURCE.ACCOUNT.sqlname(), Accounts.RESOURCE.ACCOUNT.ACCOUNT_TYPE.column().toUpperCase()), AccountsConstants.AccountType.ORG.name(),	Criteria.Comparator.EQUALS.getOperatorType(), false);
			criteria = criteria.and(Column.getColumn(Accounts.RESOURCE.AUTHDOMAIN.sqlname(), Accounts.RESOURCE.AUTHDOMAIN.DOMAIN_NAME.column().toUpperCase()), new String[] { AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME, "saml" }, Criteria.Comparator.IN.getOperatorType(), false); 	
			criteria = criteria.and(Column.getColumn(Accounts.RESOURCE.AUTHDOMAINPOLICY.sqlname(), Accounts.RESOURCE.AUTHDOMAINPOLICY.POLICY_KEY.column().toUpperCase()), "IDLE_DAYS_ALLOWED", Criteria.Comparator.EQUALS.getOperatorType(), false);
			// Only policies last modified more than the grace period before time qualify. With a
			// grace period of 7 days, a policy changed 3 days ago is skipped until a later run.
			criteria = criteria.and(Column.getColumn(Accounts.RESOURCE.AUTHDOMAINPOLICY.sqlname(), Accounts.RESOURCE.AUTHDOMAINPOLICY.MODIFIED_TIME.column().toUpperCase()), (time - java.util.concurrent.TimeUnit.DAYS.toMillis(AccountsConfiguration.IDLE_DAYS_GRACE_PERIOD.toLongValue())), Criteria.Comparator.LESS_THAN.getOperatorType(), false);
			sq = QueryConstructor.get(tableNames, new boolean[] { false, false, false, true }, criteria);
			// The same page size of 1000 is used for the account/domain query and for the
			// per-account user query below.
			int startIdx = 0, limit = 1000;			
			while(true) {
				sq.setRange(new Range(startIdx, limit));
				LOGGER.log(Level.FINE, "Query: ", RelationalAPI.getInstance().getSelectSQL(sq));
				DataObject dataObject = DBUtil.getDataObjectForScheduler(UpdateExpiredUserStatus.class.getSimpleName(), sq);
				// The outer loop ends only when a page comes back null or empty.
				if (dataObject == null || dataObject.isEmpty()) {
					break;
				}
				Iterator<Row> rows = dataObject.getRows(Accounts.RESOURCE.ACCOUNT.sqlname());
				while (rows.hasNext()) {		
					Row row = rows.next();	
					AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(row);
					Iterator<Row> authDomainRows = dataObject.getRows(Accounts.RESOURCE.AUTHDOMAIN.sqlname(), row);
					while (authDomainRows.hasNext()) {
						Row authDomRow = authDomainRows.next();
						// Each auth-domain row is read with its single policy row, whose value
						// holds the allowed idle days.
						Row policyRow = dataObject.getRow(Accounts.RESOURCE.AUTHDOMAINPOLICY.sqlname(), authDomRow);
						String days = policyRow.getString(Accounts.RESOURCE.AUTHDOMAINPOLICY.POLICY_VALUE.column());
						long policyAddedTime = policyRow.getLong(Accounts.RESOURCE.AUTHDOMAINPOLICY.MODIFIED_TIME.column());
						// An unparsable or missing value becomes 0 days. For example, "30" gives
						// 30 × 86,400,000 = 2,592,000,000 ms.
						long maxInactiveDaysinMilliSecs = TimeUnit.DAYS.toMillis(AccountsUtil.getLong(days, 0L));
						List<Long> zuids = new ArrayList<Long>();
						List<String> excludedzgids = new ArrayList<String>();
						List<Long> uZuids = new ArrayList<Long>();
						Iterator<Row> authUserDomainRows = dataObject.getRows(Accounts.RESOURCE.USERDOMAIN.sqlname(), authDomRow);
						while (authUserDomainRows.hasNext()) {
							Row authUserDomRow = authUserDomainRows.next();						
							// The exclusion flag is compared as the string "true", so any other
							// value means the row is not an exclusion.
							if ("true".equals(authUserDomRow.get(Accounts.RESOURCE.USERDOMAIN.IS_EXCLUDED.column().toUpperCase()).toString())) {	
								// ZID type 2 marks a group id
								if (IAMUtil.getInt(authUserDomRow.get(Accounts.RESOURCE.USERDOMAIN.ZID_TYPE.column().toUpperCase()).toString()) == 2){
									// Excluded groups are only recorded here. Their members are
									// removed later, per batch, in
									// filterGroupUsersAndChangeStatus.
									excludedzgids.add(authUserDomRow.get(Accounts.RESOURCE.USERDOMAIN.ZUID.column().toUpperCase()).toString());
								}else{								
									zuids.add(IAMUtil.getLong(authUserDomRow.get(Accounts.RESOURCE.USERDOMAIN.ZUID.column().toUpperCase()).toString()));
								}
							}
						}					
						// Candidates are every user of this account at status 1. The account's
						// excluded users are skipped below, and members of excluded groups are
						// dropped later.
						com.adventnet.ds.query.Criteria criteria1 = new com.adventnet.ds.query.Criteria(Column.getColumn(Accounts.RESOURCE.ACCOUNT.sqlname(), Accounts.RESOURCE.ACCOUNT.ZAID.column().toUpperCase()), row.getString(Accounts.RESOURCE.ACCOUNT.ZAID.column()), Criteria.Comparator.EQUALS.getOperatorType(), false);
						criteria1 = criteria1.and(Column.getColumn(Accounts.RESOURCE.USER.sqlname(), Accounts.RESOURCE.USER.USER_STATUS.column().toUpperCase()), 1, Criteria.Comparator.EQUALS.getOperatorType(), false);
						int sIndex = 0;
						SelectQuery sq1 = QueryConstructor.get(Accounts.RESOURCE.USER.sqlname(), criteria1);
						while (true) {
							sq1.setRange(new Range(sIndex, limit));
							DataObject dataObject1 = DBUtil.getDataObjectForScheduler(UpdateExpiredUserStatus.class.getSimpleName(), sq1);
							if (dataObject1 == null || dataObject1.isEmpty()) {
								break;
							}
							Iterator<Row> userRows = dataObject1.getRows(Accounts.RESOURCE.USER.sqlname(), row);
							while (userRows.hasNext()) {
								Row userRow = userRows.next();													
								Long zuid = IAMUtil.getLong(userRow.get(Accounts.RESOURCE.USER.ZUID.column().toUpperCase()).toString());
								// Directly excluded users are skipped before batching; contains is
								// a linear scan of the excluded list.
								if (!zuids.contains(zuid)){
									uZuids.add(zuid);
									// Users are sent in batches of 300, so each call to the user
									// APIs covers at most 300 ids.
									if (uZuids.size() == 300) {
										totalDeactivatedUser += filterGroupUsersAndChangeStatus(account.getZaid(), excludedzgids, uZuids, maxInactiveDaysinMilliSecs, policyAddedTime, time);
										uZuids.clear();
									}
								}														
							}
							// Flushes the partial batch at the end of every user page, so no batch
							// mixes users from different pages.
							if (uZuids != null && !uZuids.isEmpty()) {
								totalDeactivatedUser += filterGroupUsersAndChangeStatus(account.getZaid(), excludedzgids, uZuids, maxInactiveDaysinMilliSecs, policyAddedTime, time);
								uZuids.clear();
							}
							sIndex += limit;
							
						}						
					}
				}	
				startIdx = startIdx + limit - totalDeactivatedUser;
			}
		} catch (Exception e) {
			// Any exception ends the whole pass, and the count reached so far is still returned.
			LOGGER.log(Level.SEVERE, "Exception while inactive user CleanUp :: {0} ", e);
		}
		return totalDeactivatedUser;
	}
	
	/**
	 * @param time
	 * @description To update inactive users of domains other than the default and saml domains to Inactive status
	 * @return count of total deactivated users
	 */
	public static int clearInactiveOtherAuthDomainUsers(long time) {
		int totalDeactivatedUser=0;
		List<String> tableNames = new ArrayList<>();
		tableNames.add(Accounts.RESOURCE.ACCOUNT.sqlname());
		tableNames.add(Accounts.RESOURCE.USERDOMAIN.sqlname());
		tableNames.add(Accounts.RESOURCE.AUTHDOMAIN.sqlname());
		tableNames.add(Accounts.RESOURCE.AUTHDOMAINPOLICY.sqlname());

		SelectQuery sq = null;
		try {
			// Unlike the default-domain pass, this pass takes only user-domain rows whose
			// exclusion flag is 0, so candidates are the users and groups listed for the domain.
			com.adventnet.ds.query.Criteria criteria = new com.adventnet.ds.query.Criteria(Column.getColumn(Accounts.RESOURCE.USERDOMAIN.sqlname(), Accounts.RESOURCE.USERDOMAIN.IS_EXCLUDED.column().toUpperCase()), 0, Criteria.Comparator.EQUALS.getOperatorType(), false);
			criteria = criteria.and(Column.getColumn(Accounts.RESOURCE.AUTHDOMAINPOLICY.sqlname(), Accounts.RESOURCE.AUTHDOMAINPOLICY.POLICY_KEY.column().toUpperCase()), "IDLE_DAYS_ALLOWED", Criteria.Comparator.EQUALS.getOperatorType(), false);
			// NOT_IN takes the complement of the default-domain pass, so the two passes never
			// handle the same domain.
			criteria = criteria.and(Column.getColumn(Accounts.RESOURCE.AUTHDOMAIN.sqlname(), Accounts.RESOURCE.AUTHDOMAIN.DOMAIN_NAME.column().toUpperCase()), new String[] { AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME, "saml" }, Criteria.Comparator.NOT_IN.getOperatorType(), false);
			criteria = criteria.and(Column.getColumn(Accounts.RESOURCE.AUTHDOMAINPOLICY.sqlname(), Accounts.RESOURCE.AUTHDOMAINPOLICY.MODIFIED_TIME.column().toUpperCase()), (time - java.util.concurrent.TimeUnit.DAYS.toMillis(AccountsConfiguration.IDLE_DAYS_GRACE_PERIOD.toLongValue())), Criteria.Comparator.LESS_THAN.getOperatorType(), false);		
			// The ORG account-type check is placed ahead of the domain and policy criteria with
			// one AND.
			com.adventnet.ds.query.Criteria criteria2 = new com.adventnet.ds.query.Criteria(Column.getColumn(Accounts.RESOURCE.ACCOUNT.sqlname(), Accounts.RESOURCE.ACCOUNT.ACCOUNT_TYPE.column().toUpperCase()), AccountsConstants.AccountType.ORG.name(), Criteria.Comparator.EQUALS.getOperatorType(), false).and(criteria);
			sq = QueryConstructor.get(tableNames, criteria2);
			
			int startIdx = 0, limit = 1000;			
			while(true) {
				sq.setRange(new Range(startIdx, limit));
				LOGGER.log(Level.FINE, "Query: ", RelationalAPI.getInstance().getSelectSQL(sq));
				DataObject dataObject = DBUtil.getDataObjectForScheduler(UpdateExpiredUserStatus.class.getSimpleName(), sq);
				if (dataObject == null || dataObject.isEmpty()) {
					break;
				}
				Iterator<Row> rows = dataObject.getRows(Accounts.RESOURCE.ACCOUNT.sqlname());
				while (rows.hasNext()) {		
					Row row = rows.next();	
					AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(row);
					Iterator<Row> authDomainRows = dataObject.getRows(Accounts.RESOURCE.AUTHDOMAIN.sqlname(), row);
					while (authDomainRows.hasNext()) {
						Row authDomRow = authDomainRows.next();
						Row policyRow = dataObject.getRow(Accounts.RESOURCE.AUTHDOMAINPOLICY.sqlname(), authDomRow);
						String days = policyRow.getString(Accounts.RESOURCE.AUTHDOMAINPOLICY.POLICY_VALUE.column());
						Long policyAddedTime = policyRow.getLong(Accounts.RESOURCE.AUTHDOMAINPOLICY.MODIFIED_TIME.column());
						long maxInactiveDaysinMilliSecs = TimeUnit.DAYS.toMillis(AccountsUtil.getLong(days, 0L));
						List<Long> uZuids = new ArrayList<Long>();
						Iterator<Row> userRows = dataObject.getRows(Accounts.RESOURCE.USERDOMAIN.sqlname(), authDomRow);
						while (userRows.hasNext()) {
							Row userRow = userRows.next();													
							Long zuid = IAMUtil.getLong(userRow.get(Accounts.RESOURCE.USERDOMAIN.ZUID.column().toUpperCase()).toString());
							// ZID type 2 marks a group id
							if (IAMUtil.getInt(userRow.get(Accounts.RESOURCE.USERDOMAIN.ZID_TYPE.column().toUpperCase()).toString()) == 2){
								// A listed group expands to its members through the group API.
								// Members are added without any exclusion check and go through the
								// same 300-user batching.
								List<GroupMember> gmembers = Util.GROUPAPI.getGroupMembers(zuid);
								if (gmembers != null) {
									Iterator<GroupMember> groupIterator = gmembers.iterator();
									while (groupIterator.hasNext()) {
										uZuids.add(groupIterator.next().getZUID());
										if (uZuids.size() == 300) {
											totalDeactivatedUser += filterAndChangeStatus(account.getZaid(), uZuids, maxInactiveDaysinMilliSecs, policyAddedTime, time);
											uZuids.clear();
										}
									}
								}
							}else{
								uZuids.add(zuid);
								if (uZuids.size() == 300) {
									totalDeactivatedUser += filterAndChangeStatus(account.getZaid(), uZuids, maxInactiveDaysinMilliSecs, policyAddedTime, time);
									uZuids.clear();
								}
							}
						}
						// Leftover users are flushed once per auth domain, so a batch never mixes
						// users governed by different idle-day policies.
						if (uZuids != null && !uZuids.isEmpty()) {
							totalDeactivatedUser += filterAndChangeStatus(account.getZaid(), uZuids, maxInactiveDaysinMilliSecs, policyAddedTime, time);
							uZuids.clear();
						}
					}
				}
				startIdx = startIdx + limit - totalDeactivatedUser;
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while inactive user CleanUp :: {0} ", e);
		}
		return totalDeactivatedUser;
	}
	
	/**
	 * @param zaid
	 * @param zgid
	 * @param uZuids
	 * @return uZuids
	 * @description To remove group members from user list
	 */
	private static List<Long> removeGroupMembers(String zaid, String zgid, List<Long> uZuids) {	
		// Asks the group API which of the listed users belong to zgid, then removes each returned
		// member by value. The caller's list is changed in place and then returned. On
		// IAMException the list comes back unchanged.
		try {
			List<GroupMember> groupMembers = Util.GROUPAPI._getGroupMembers(zaid, IAMUtil.getLong(zgid), uZuids.toArray(new Long[uZuids.size()]));
			if (groupMembers != null){
				for (GroupMember gm : groupMembers){
					uZuids.remove(gm.getZUID());
				}
			}
		} catch (IAMException e) {
			LOGGER.log(Level.SEVERE, "Exception while fetching groupmembers:: {0} , Group id - {1}", new Object[]{e,zgid});
		}
		return uZuids;
	}
	
	/**
	 * @param zaid
	 * @param zuids
	 * @param maxInactiveDaysinMilliSecs
	 * @param policyAddedTime
	 * @param time
	 * @description To filter out active users before updating inactive status
	 * @return list of filtered users
	 */
	public static List<Long> filterInactiveUsers(String zaid, List<Long> zuids, long maxInactiveDaysinMilliSecs, long policyAddedTime, long time){

		try {
			
			// rZuids collects the users judged inactive. Meanwhile zuids is trimmed in place down
			// to the users still undecided, which also changes the caller's list.
			List<Long> rZuids=new ArrayList<Long>();
			// Properties are fetched for the whole batch in one call and keyed by user id.
			Map<Long, List<AccountsProto.Account.User.Properties>> propValue = Util.USERAPI.getUserProperties(zaid, zuids);			
			if(Util.isValidMap(propValue)){
				Iterator<Map.Entry<Long, List<AccountsProto.Account.User.Properties>>> itr=propValue.entrySet().iterator();
				while(itr.hasNext()){
					Map.Entry<Long, List<AccountsProto.Account.User.Properties>> prop=itr.next();
					List<AccountsProto.Account.User.Properties> properties = prop.getValue();
					String lastWebAccessedTimeStored=null;
					for(AccountsProto.Account.User.Properties property: properties){
						if("last_web_accessed_time".equalsIgnoreCase(property.getPropName())){
							lastWebAccessedTimeStored=property.getPropValue();
							break;
						}
					}
					// A missing or unparsable web-access time becomes 0, so that user counts as
					// web-inactive for any realistic current time.
					long lat = AccountsUtil.getLong(lastWebAccessedTimeStored, 0L);
					// With a 30-day limit, a last web access 10 days before time keeps the user;
					// one 40 days before time adds the user to rZuids, and the user stays in zuids
					// for the API check.
					if(lat+maxInactiveDaysinMilliSecs >= time){
						zuids.remove(prop.getKey());
					}else{
						rZuids.add(prop.getKey());
					}
				}
				/*
				 * Users not recently active on the web are checked against their last API access time;
				 * a recent API access keeps the user active. Users with no recorded API access are
				 * deactivated only when the policy is older than the allowed idle period.
				 */
				if(zuids != null && !zuids.isEmpty()){
					// Only users that are still undecided or web-inactive are queried, and only
					// those with a nonzero last API access time come back.
					Accounts.UserAccountsPropertiesURI puri = Accounts.getUserAccountsPropertiesURI(zaid,"_@DOUBLE_SLASH@").getQueryString()
							.setCriteria((new Criteria(Accounts.RESOURCE.USER.ZUID,Criteria.Comparator.IN,(Object[]) zuids.toArray(new Long[zuids.size()]))).and(new Criteria(Accounts.RESOURCE.USERACCOUNTSPROPERTIES.LAST_API_ACCESS_TIME,Criteria.Comparator.NOT_EQUALS,0)))
							.build();
					AccountsProto.Account.User.UserAccountsProperties props[] = (AccountsProto.Account.User.UserAccountsProperties[]) RestProtoUtil.getAllMessages(puri);
					if(props!=null){
						for(AccountsProto.Account.User.UserAccountsProperties p:props){
							// A recent API access clears the user from both lists even when web
							// access was old. This check is strict, while the web check above uses
							// >=.
							if(p.getLastApiAccessTime() + maxInactiveDaysinMilliSecs > time){
								zuids.remove(IAMUtil.getLong(p.getParent().getZuid()));
								rZuids.remove(IAMUtil.getLong(p.getParent().getZuid()));
							}
							else{
								// The contains check stops a user already added by the web check
								// from being added twice.
								if(!rZuids.contains(IAMUtil.getLong(p.getParent().getZuid()))){
									rZuids.add(IAMUtil.getLong(p.getParent().getZuid()));
								}					
								zuids.remove(IAMUtil.getLong(p.getParent().getZuid()));
							}
								
						}
					}
				}
				// Example: with a 30-day limit, a policy modified 45 days before time lets the
				// remaining users through, while one modified 20 days before time keeps them out.
				if(zuids != null && !zuids.isEmpty() && (time - policyAddedTime) > maxInactiveDaysinMilliSecs) {
					rZuids.addAll(zuids);
				}
				return rZuids;				
			}			
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while updatig user status :: {0} ", e);
		}
		// Reached after an exception or when the properties map fails Util.isValidMap. It returns
		// the possibly trimmed input list when the policy is old enough, and null otherwise.
		if(zuids != null && !zuids.isEmpty() && (time - policyAddedTime) > maxInactiveDaysinMilliSecs) {
			return zuids;
		} else {
			return null;
		}
	}
	
	/**
	 * @param zaid
	 * @param zuids
	 * @description To update users status to Inactive status
	 * @return count of total deactivated users
	 */	
	private static int changeUserStatus(String zaid, List<Long> zuids){
		try {
			// The status-1 criterion means only users still at status 1 are moved to 0.
			Accounts.UserURI userURI = Accounts.getUserURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID,Criteria.Comparator.IN,zuids).and(new Criteria(Accounts.RESOURCE.USER.USER_STATUS,Criteria.Comparator.EQUALS,1))).build();
			RestProtoUtil.PUT(userURI, AccountsProto.Account.User.newBuilder().setUserStatus(0).build());
			// The count returned is the size of the list passed in, not a count reported by the
			// PUT. Any exception gives 0.
			return zuids.size();
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while updating user status :{0}, zaid - {1}", new Object[] {e, zaid});
			return 0;
		}
	}
	
	/**
	 * @param zaid
	 * @param uZuids
	 * @param maxInactiveDaysinMilliSecs
	 * @param policyAddedTime
	 * @param time
	 * @description To filter inactive users and update their status
	 * @return count of deactivated users
	 */
	private static int filterAndChangeStatus(String zaid, List<Long> uZuids, long maxInactiveDaysinMilliSecs, long policyAddedTime, long time){
		// filterInactiveUsers may return null, or may trim the list the caller passed; callers
		// clear their list after this call anyway.
		uZuids = filterInactiveUsers(zaid, uZuids, maxInactiveDaysinMilliSecs, policyAddedTime, time);
		int totalDeactivatedUser=0;
		if (uZuids != null && !uZuids.isEmpty()) {
			totalDeactivatedUser = changeUserStatus(zaid, uZuids);
		}
		return totalDeactivatedUser;
	}
	
	/**
	 * @param zaid
	 * @param excludedzgids
	 * @param uZuids
	 * @param maxInactiveDaysinMilliSecs
	 * @param policyAddedTime
	 * @param time
	 * @description To skip members of excluded groups and update the remaining inactive users
	 * @return count of deactivated users
	 */
	private static int filterGroupUsersAndChangeStatus(String zaid, List<String> excludedzgids, List<Long> uZuids,long maxInactiveDaysinMilliSecs, long policyAddedTime, long time){
		int totalDeactivatedUser=0;
		if (uZuids != null && !uZuids.isEmpty()) {
			// Each excluded group trims the same list in turn, which means one group-API call per
			// excluded group per batch.
			for (String zgid : excludedzgids){
				uZuids = removeGroupMembers(zaid, zgid, uZuids);	
			}
			// Skips the property lookups when the excluded groups have removed every candidate.
			if (!uZuids.isEmpty()) {
				totalDeactivatedUser = filterAndChangeStatus(zaid, uZuids, maxInactiveDaysinMilliSecs, policyAddedTime, time);
			}
		}
		return totalDeactivatedUser;
	}
}
