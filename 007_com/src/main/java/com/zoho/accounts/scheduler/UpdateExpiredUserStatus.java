/*
 * Runs as a scheduled job that handles user expiry and, when enabled, idle-user deactivation in
 * organization accounts. execute runs three phases in order, each with its own error handling.
 * First, expireUser sets status 8 on users whose expiry time has passed. Next,
 * sendUserExpiryNotification alerts users whose expiry falls on configured days ahead. Last, the
 * two inactive cleaners set status 0 on active users in org accounts whose idle-days auth-domain
 * policy has elapsed; they batch user ids in groups of 300 through filterInactiveUsers, which
 * drops anyone with recent web, API or login activity, before changeUserStatus writes the update.
 */
package com.zoho.accounts.scheduler;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.SchedulerSetUp;
import com.zoho.accounts.internal.alert.AlertUtil;
import com.zoho.accounts.internal.notification.NotificationAlert;
import com.zoho.accounts.internal.util.Util;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.DBUtil;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Instances hold only the notification-days setting; the cleaner, filter and status helpers are
 * static and receive all their state as arguments.
 */
public class UpdateExpiredUserStatus extends SchedulerSetUp {

	private static final Logger LOGGER = Logger.getLogger(UpdateExpiredUserStatus.class.getName());

	/**
	 * Read once when the instance is built, defaulting to 1; getNotificationFrequencyWithInterval
	 * always puts days 1 through this value into every account's reminder days.
	 */
	int userExpiryNotifyDaysInterval = (Integer) AccountsConfiguration.getConfigurationTyped("userexpiry.notify.days", 1);

	@Override
	public void execute(long id) throws Exception {
		LOGGER.log(Level.INFO, "@@@@UPDATEEXPIREDUSERSTATUS: Scheduler started. Id - {0}", id);
		try {
			expireUser();
			LOGGER.log(Level.INFO, "@@@@UPDATEEXPIREDUSERSTATUS: Scheduler finished. ID - {0}", id);
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "@@@@UPDATEEXPIREDUSERSTATUS: Scheduler exception. Id - {0}, Exception - {1}",
					new Object[] { id, ex });
			LOGGER.log(Level.WARNING, "@@@@UPDATEEXPIREDUSERSTATUS: Exception trace", ex);
		}
		try {
			LOGGER.log(Level.INFO, "@@@@USEREXPIRYNOTIFICATION: Scheduler started. Id - {0}, Current time - {1}",
					new Object[] { id, new Date() });
			sendUserExpiryNotification();
			LOGGER.log(Level.INFO, "@@@@USEREXPIRYNOTIFICATION: Scheduler finished. ID - {0}", id);
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "@@@@USEREXPIRYNOTIFICATION: Scheduler exception. Id - {0}, Exception - {1}",
					new Object[] { id, ex });
			LOGGER.log(Level.WARNING, "@@@@USEREXPIRYNOTIFICATION: Exception trace", ex);
			String subject = "Exception at User Expiry Notification scheduler";
			Util.sendAlarm(subject, ex.getMessage());
		}
		// The idle-user cleaners run only when this setting is the string true; a missing setting
		// reads as false.
		if (Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.inactive.cleaner.scheduler", "false"))) {
		// One timestamp is shared by both cleaners, so their idle windows and grace-period cutoffs
		// are measured from the same instant.
		long time = System.currentTimeMillis();
		LOGGER.log(Level.INFO, "@@@@InactiveOrgUserCleaner: Scheduler started. Id - {0}, Current time - {1}",
				new Object[] { id, time });
		int totalDeactivatedDefaultDomUser = clearInactiveDefaultDomainUsers(time);

		LOGGER.log(Level.INFO,
				"@@@@InactiveOrgUserCleaner: Scheduler Completed. Id - {0}, Current time - {1}, Total Deactivated Default domain Users - {2}",
				new Object[] { id, System.currentTimeMillis(), totalDeactivatedDefaultDomUser });

		int totalDeactivatedAuthDomUser = clearInactiveOtherAuthDomainUsers(time);

		LOGGER.log(Level.INFO,
				"@@@@InactiveOrgUserCleaner: Scheduler Completed. Id - {0}, Current time - {1}, Total Deactivated Other domain Users - {2}",
				new Object[] { id, System.currentTimeMillis(), totalDeactivatedAuthDomUser });
	}
	}

	/**
	 * Fetches expired users in pages of 1000 and updates them per account in slices of 100. Each
	 * pass reads from offset 0 again, because users it has moved to status 8 no longer match the
	 * fetch criteria. The loop stops on an empty result or a page shorter than 1000.
	 */
	private void expireUser() throws Exception {
		int count = 0;
		int limit = 1000;
		int updateBatchSize = 100;
		// Guard placed on the REST update itself, so a user already in status 2, 5 or 8 is not
		// rewritten even if its status changed after the fetch.
		Criteria userUpdateStatusCri = new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.NOT_IN,
				new Object[] { 2, 5, 8 });
		// Database filter: an expiry time is set (not -1) and the status is not 2, 5 or 8; the
		// upper time bound is added on each pass below.
		com.adventnet.ds.query.Criteria expiryAndUserStatusCriteria = new com.adventnet.ds.query.Criteria(
				Column.getColumn(Accounts.RESOURCE.USEREXTENDEDINFO.sqlname(),
						Accounts.RESOURCE.USEREXTENDEDINFO.EXPIRY_TIME.column()),
				-1, Criteria.Comparator.NOT_EQUALS.getOperatorType())
				.and(new com.adventnet.ds.query.Criteria(
						Column.getColumn(Accounts.RESOURCE.USER.sqlname(),
								Accounts.RESOURCE.USER.USER_STATUS.column()),
						new Integer[] { 2, 5, 8 }, Criteria.Comparator.NOT_IN.getOperatorType()));

		AccountsProto.Account.User.Builder ub = AccountsProto.Account.User.newBuilder();
		// Every matched user gets status 8, which is in the excluded set, so updated users fall
		// out of later passes.
		ub.setUserStatus(8);
		List<String> selectTableNames = new ArrayList<>();
		selectTableNames.add(Accounts.RESOURCE.ACCOUNT.sqlname());
		selectTableNames.add(Accounts.RESOURCE.USER.sqlname());
		selectTableNames.add(Accounts.RESOURCE.USEREXTENDEDINFO.sqlname());
		int rowCount;
		do {
			// Rebuilt on each pass so the cutoff uses the current time; users whose expiry passes
			// during the run are picked up by a later pass.
			com.adventnet.ds.query.Criteria expiringUsersFetchCriteria = (new com.adventnet.ds.query.Criteria(
					Column.getColumn(Accounts.RESOURCE.USEREXTENDEDINFO.sqlname(),
							Accounts.RESOURCE.USEREXTENDEDINFO.EXPIRY_TIME.column()),
					Long.valueOf(System.currentTimeMillis()), Criteria.Comparator.LESS_THAN.getOperatorType()))
							.and(expiryAndUserStatusCriteria);
			SelectQuery selectQuery = QueryConstructor.get(selectTableNames, expiringUsersFetchCriteria);
			selectQuery.setRange(new Range(0, limit));
			DataObject dataObject = DBUtil.getDataObjectForScheduler(UpdateExpiredUserStatus.class.getSimpleName(),
					selectQuery);
			if (dataObject == null || dataObject.isEmpty())
				break;
			Iterator<Row> userRows = dataObject.getRows(Accounts.RESOURCE.USER.sqlname());
			// Groups zuids by account id so each account receives one update per 100 users instead
			// of one call per user.
			HashMap<String, ArrayList<String>> zuidGroupingMap = new HashMap<>(1000, 1.0F);
			// Counts rows on this page only; it drives both the loop exit and the running total.
			rowCount = 0;
			while (userRows.hasNext()) {
				rowCount++;
				Row eachUserRow = userRows.next();
				Row accRow = dataObject.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), eachUserRow);
				String zuid = (new AccountsDataObject.IAMUser(eachUserRow)).getZuid();
				String zaid = (new AccountsDataObject.IAMAccount(accRow)).getZaid();
				ArrayList<String> zuidList = zuidGroupingMap.get(zaid);
				if (zuidList == null) {
					zuidList = new ArrayList<>(1000);
					zuidGroupingMap.put(zaid, zuidList);
				}
				zuidList.add(zuid);
			}
			if (IAMUtil.isValidMap(zuidGroupingMap)) {
				for (Map.Entry<String, ArrayList<String>> eachZuidGroup : zuidGroupingMap.entrySet()) {
					String zaid = eachZuidGroup.getKey();
					ArrayList<String> zuidList = eachZuidGroup.getValue();
					// Slices the account's list into runs of at most 100: 250 zuids give slices
					// 0-100, 100-200 and 200-250, so three PUT calls.
					for (int start = 0; start < zuidList.size(); start += updateBatchSize) {
						int end = Math.min(start + updateBatchSize, zuidList.size());
						List<String> subZuidList = zuidList.subList(start, end);
						// A failed slice is logged and skipped; the remaining slices and accounts
						// are still updated.
						try {
							RestProtoUtil
									.PUT(Accounts.getUserURI(zaid, "_@DOUBLE_SLASH@")
											.getQueryString()
											.setCriteria(
													(new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN,
															subZuidList))
															.and(userUpdateStatusCri))
									.build(), ub.build());
						} catch (Exception e) {
							LOGGER.log(Level.WARNING, "Exception while updating user status : ", e);
							LOGGER.log(Level.WARNING, "Exception while updating user status zuids list : ", zuidList);
						}
					}
				}
				// callsAvoided is rows minus accounts: 1000 rows spread over 40 accounts logs 960.
				String logMsg = "###IAMPerf :: UserExpiryUpdate :: TotalZaid = " + zuidGroupingMap.size()
						+ ", callsAvoided = " + (rowCount - zuidGroupingMap.size());
				LOGGER.log(Level.INFO, logMsg);
			}
			// A full page of 1000 means more expired users may remain, so the loop runs again.
			count += rowCount;
		} while (rowCount >= limit);
		LOGGER.log(Level.INFO,
				"@@@@UPDATEEXPIREDUSERSTATUS: Total accounts expiry reset and user status expired = {0}",
				new Object[] { count });
	}

	/**
	 * Deactivates idle active users in org accounts whose default or saml auth domain carries an
	 * idle-days policy. For each domain whose policy span has passed since the policy was last
	 * modified, it reads that domain's exclusion rows, pages through the account's status-1 users,
	 * skips individually excluded ones and sends the rest in batches of 300 to
	 * filterGroupUsersAndChangeStatus. Returns the number of users sent for update; an exception
	 * ends the run and the count reached so far is returned.
	 */
	public static int clearInactiveDefaultDomainUsers(long time) {
		int totalDeactivatedUser = 0;
		List<String> tableNames = new ArrayList<>();
		tableNames.add(Accounts.RESOURCE.ACCOUNT.sqlname());
		tableNames.add(Accounts.RESOURCE.AUTHDOMAIN.sqlname());
		tableNames.add(Accounts.RESOURCE.AUTHDOMAINPOLICY.sqlname());
		tableNames.add(Accounts.RESOURCE.USERDOMAIN.sqlname());
		try {
			com.adventnet.ds.query.Criteria criteria = new com.adventnet.ds.query.Criteria(
					Column.getColumn(Accounts.RESOURCE.ACCOUNT.sqlname(),
							Accounts.RESOURCE.ACCOUNT.ACCOUNT_TYPE.column().toUpperCase()),
					AccountsConstants.AccountType.ORG.name(), Criteria.Comparator.EQUALS.getOperatorType(), false);
			criteria = criteria.and(Column.getColumn(Accounts.RESOURCE.AUTHDOMAIN.sqlname(),
					Accounts.RESOURCE.AUTHDOMAIN.DOMAIN_NAME.column().toUpperCase()),
					new String[] { AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME, "saml" },
					Criteria.Comparator.IN.getOperatorType(), false);
			criteria = criteria
					.and(Column.getColumn(Accounts.RESOURCE.AUTHDOMAINPOLICY.sqlname(),
							Accounts.RESOURCE.AUTHDOMAINPOLICY.POLICY_KEY.column().toUpperCase()),
							AccountsConstants.AuthDomainPolicy.IDLE_DAYS_ALLOWED.getPolicyName(),
							Criteria.Comparator.EQUALS.getOperatorType(), false);
			// Only policies modified before time minus the configured grace period in days are
			// fetched, so a recently changed policy is left alone for at least that period.
			criteria = criteria.and(Column.getColumn(Accounts.RESOURCE.AUTHDOMAINPOLICY.sqlname(),
					Accounts.RESOURCE.AUTHDOMAINPOLICY.MODIFIED_TIME.column().toUpperCase()),
					time - TimeUnit.DAYS.toMillis(AccountsConfiguration.IDLE_DAYS_GRACE_PERIOD.toLongValue()),
					Criteria.Comparator.LESS_THAN.getOperatorType(), false);
			SelectQuery sq = QueryConstructor.get(tableNames, new boolean[] { false, false, false, true }, criteria);
			// Pages the joined account, domain, policy and user-domain rows 1000 at a time until
			// an empty result.
			int startIdx = 0;
			int limit = 1000;
			while (true) {
				sq.setRange(new Range(startIdx, limit));
				LOGGER.log(Level.FINE, "Query: ", (RelationalAPI.getInstance()).getSelectSQL(sq));
				DataObject dataObject = DBUtil.getDataObjectForScheduler(UpdateExpiredUserStatus.class.getSimpleName(),
						sq);
				if (dataObject == null || dataObject.isEmpty())
					break;
				Iterator<Row> rows = dataObject.getRows(Accounts.RESOURCE.ACCOUNT.sqlname());

				while (rows.hasNext()) {
					Row row = rows.next();
					AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(row);
					Iterator<Row> authDomainRows = dataObject.getRows(Accounts.RESOURCE.AUTHDOMAIN.sqlname(), row);

					while (authDomainRows.hasNext()) {
						Row authDomRow = authDomainRows.next();
						Row policyRow = dataObject.getRow(Accounts.RESOURCE.AUTHDOMAINPOLICY.sqlname(), authDomRow);
						String days = policyRow
								.getString(Accounts.RESOURCE.AUTHDOMAINPOLICY.POLICY_VALUE.column());
						long policyAddedTime = policyRow
								.getLong(Accounts.RESOURCE.AUTHDOMAINPOLICY.MODIFIED_TIME.column());
						long maxInactiveDaysinMilliSecs = TimeUnit.DAYS
								.toMillis(AccountsUtil.getLong(days, 0L));
						// Skips the domain until the policy's day count has fully elapsed since
						// its modification: a 90-day policy modified 60 days ago gives 60 <= 90
						// and is skipped.
						if (time - policyAddedTime <= maxInactiveDaysinMilliSecs)
							continue;
						// zuids holds individually excluded users, excludedzgids holds excluded
						// group ids, and uZuids is the pending batch for this domain.
						List<Long> zuids = new ArrayList<>();
						List<String> excludedzgids = new ArrayList<>();
						List<Long> uZuids = new ArrayList<>();
						Iterator<Row> authUserDomainRows = dataObject.getRows(Accounts.RESOURCE.USERDOMAIN.sqlname(),
								authDomRow);

						while (authUserDomainRows.hasNext()) {
							Row authUserDomRow = authUserDomainRows.next();
							// Only excluded rows are collected; a ZID_TYPE of 2 marks the id as a
							// group, whose members are removed later from each batch, and any
							// other type is a single excluded user.
							if ("true".equals(authUserDomRow.get(
									Accounts.RESOURCE.USERDOMAIN.IS_EXCLUDED.column().toUpperCase()).toString())) {
								if (IAMUtil.getInt(authUserDomRow.get(
										Accounts.RESOURCE.USERDOMAIN.ZID_TYPE.column().toUpperCase()).toString()) == 2) {
									excludedzgids.add(authUserDomRow
											.get(Accounts.RESOURCE.USERDOMAIN.ZUID.column().toUpperCase()).toString());
									continue;
								}
								zuids.add(IAMUtil.getLong(authUserDomRow
										.get(Accounts.RESOURCE.USERDOMAIN.ZUID.column().toUpperCase()).toString()));

							}
						}
						// Selects the account's users with status 1, the only ones
						// changeUserStatus will move to 0.
						com.adventnet.ds.query.Criteria criteria1 = new com.adventnet.ds.query.Criteria(
								Column.getColumn(Accounts.RESOURCE.ACCOUNT.sqlname(),
										Accounts.RESOURCE.ACCOUNT.ZAID.column().toUpperCase()),
								row.getString(Accounts.RESOURCE.ACCOUNT.ZAID.column()),
								Criteria.Comparator.EQUALS.getOperatorType(), false);
						criteria1 = criteria1.and(
								Column.getColumn(Accounts.RESOURCE.USER.sqlname(),
										Accounts.RESOURCE.USER.USER_STATUS.column().toUpperCase()),
								Integer.valueOf(1), Criteria.Comparator.EQUALS.getOperatorType(), false);
						int sIndex = 0;
						SelectQuery sq1 = QueryConstructor.get(Accounts.RESOURCE.USER.sqlname(), criteria1);
						while (true) {
							sq1.setRange(new Range(sIndex, limit));
							DataObject dataObject1 = DBUtil
									.getDataObjectForScheduler(UpdateExpiredUserStatus.class.getSimpleName(), sq1);
							if (dataObject1 == null || dataObject1.isEmpty())
								break;
							Iterator<Row> userRows = dataObject1.getRows(Accounts.RESOURCE.USER.sqlname(), row);
							while (userRows.hasNext()) {
								Row userRow = userRows.next();
								Long zuid = IAMUtil
										.getLong(userRow.get(Accounts.RESOURCE.USER.ZUID.column().toUpperCase())
												.toString());

								// Users not excluded individually are queued; at 300 the batch is
								// sent and cleared, keeping each IN criteria to at most 300 ids.
								if (!zuids.contains(zuid)) {
									uZuids.add(zuid);
									if (uZuids.size() == 300) {
										totalDeactivatedUser += filterGroupUsersAndChangeStatus(account.getZaid(),
												excludedzgids, uZuids, maxInactiveDaysinMilliSecs, policyAddedTime,
												time);

										uZuids.clear();
									}
								}

							}
							// Sends the partial batch left after each user page, so the next page
							// starts from an empty batch.
							if (uZuids != null && !uZuids.isEmpty()) {
								totalDeactivatedUser += filterGroupUsersAndChangeStatus(account.getZaid(), excludedzgids,
										uZuids, maxInactiveDaysinMilliSecs, policyAddedTime, time);

								uZuids.clear();
							}
							// Moves to the next window of 1000 users for this account.
							sIndex += limit;
						}
					}
				}
				// Advances the account window by 1000 minus the running deactivated total: with 40
				// users deactivated so far, the first step moves the start from 0 to 960.
				startIdx = startIdx + limit - totalDeactivatedUser;
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while inactive user CleanUp ", e);
		}
		return totalDeactivatedUser;
	}

	/**
	 * Runs the same idle cleanup for auth domains other than the default and saml ones. It works
	 * from included user-domain rows (IS_EXCLUDED 0) instead of the account's full user list.
	 * Group entries are expanded to their members, and every collected zuid goes in batches of 300
	 * through filterAndChangeStatus, with no group-exclusion step. Returns the count sent for
	 * update; an exception stops the run.
	 */
	public static int clearInactiveOtherAuthDomainUsers(long time) {
		int totalDeactivatedUser = 0;
		List<String> tableNames = new ArrayList<>();
		tableNames.add(Accounts.RESOURCE.ACCOUNT.sqlname());
		tableNames.add(Accounts.RESOURCE.USERDOMAIN.sqlname());
		tableNames.add(Accounts.RESOURCE.AUTHDOMAIN.sqlname());
		tableNames.add(Accounts.RESOURCE.AUTHDOMAINPOLICY.sqlname());
		try {
			// Included user-domain entries on a non-default domain whose idle-days policy was
			// modified before the grace-period cutoff; the org account type is added on top below.
			com.adventnet.ds.query.Criteria criteria1 = new com.adventnet.ds.query.Criteria(
					Column.getColumn(Accounts.RESOURCE.USERDOMAIN.sqlname(),
							Accounts.RESOURCE.USERDOMAIN.IS_EXCLUDED.column().toUpperCase()),
					Integer.valueOf(0), Criteria.Comparator.EQUALS.getOperatorType(), false)
							.and(Column.getColumn(Accounts.RESOURCE.AUTHDOMAINPOLICY.sqlname(),
									Accounts.RESOURCE.AUTHDOMAINPOLICY.POLICY_KEY.column().toUpperCase()),
									AccountsConstants.AuthDomainPolicy.IDLE_DAYS_ALLOWED.getPolicyName(),
									Criteria.Comparator.EQUALS.getOperatorType(), false)
							.and(Column.getColumn(Accounts.RESOURCE.AUTHDOMAIN.sqlname(),
									Accounts.RESOURCE.AUTHDOMAIN.DOMAIN_NAME.column().toUpperCase()),
									new String[] { AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME, "saml" },
									Criteria.Comparator.NOT_IN.getOperatorType(), false)
							.and(Column.getColumn(Accounts.RESOURCE.AUTHDOMAINPOLICY.sqlname(),
									Accounts.RESOURCE.AUTHDOMAINPOLICY.MODIFIED_TIME.column().toUpperCase()),
									time - TimeUnit.DAYS
											.toMillis(AccountsConfiguration.IDLE_DAYS_GRACE_PERIOD.toLongValue()),
									Criteria.Comparator.LESS_THAN.getOperatorType(), false);
			com.adventnet.ds.query.Criteria criteria = new com.adventnet.ds.query.Criteria(
					Column.getColumn(Accounts.RESOURCE.ACCOUNT.sqlname(),
							Accounts.RESOURCE.ACCOUNT.ACCOUNT_TYPE.column().toUpperCase()),
					AccountsConstants.AccountType.ORG.name(), Criteria.Comparator.EQUALS.getOperatorType(), false)
							.and(criteria1);
			SelectQuery sq = QueryConstructor.get(tableNames, criteria);
			int startIdx = 0;
			int limit = 1000;
			while (true) {
				sq.setRange(new Range(startIdx, limit));
				LOGGER.log(Level.FINE, "Query: ", (RelationalAPI.getInstance()).getSelectSQL(sq));
				DataObject dataObject = DBUtil.getDataObjectForScheduler(UpdateExpiredUserStatus.class.getSimpleName(),
						sq);
				if (dataObject == null || dataObject.isEmpty())
					break;
				Iterator<Row> rows = dataObject.getRows(Accounts.RESOURCE.ACCOUNT.sqlname());

				while (rows.hasNext()) {
					Row row = rows.next();
					AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(row);
					Iterator<Row> authDomainRows = dataObject.getRows(Accounts.RESOURCE.AUTHDOMAIN.sqlname(), row);

					while (authDomainRows.hasNext()) {
						Row authDomRow = authDomainRows.next();
						Row policyRow = dataObject.getRow(Accounts.RESOURCE.AUTHDOMAINPOLICY.sqlname(), authDomRow);
						String days = policyRow
								.getString(Accounts.RESOURCE.AUTHDOMAINPOLICY.POLICY_VALUE.column());
						Long policyAddedTime = policyRow
								.getLong(Accounts.RESOURCE.AUTHDOMAINPOLICY.MODIFIED_TIME.column());
						long maxInactiveDaysinMilliSecs = TimeUnit.DAYS
								.toMillis(AccountsUtil.getLong(days, 0L));
						// Same elapsed check as for default domains: the policy's day span must
						// have passed since its modification time.
						if (time - policyAddedTime.longValue() <= maxInactiveDaysinMilliSecs)
							continue;
						List<Long> uZuids = new ArrayList<>();
						Iterator<Row> userRows = dataObject.getRows(Accounts.RESOURCE.USERDOMAIN.sqlname(), authDomRow);
						while (userRows.hasNext()) {
							Row userRow = userRows.next();
							Long zuid = IAMUtil
									.getLong(userRow.get(Accounts.RESOURCE.USERDOMAIN.ZUID.column().toUpperCase())
											.toString());
							// A ZID_TYPE of 2 means the id is a group; its members are queued
							// instead of the group id, and a null member list adds nothing.
							if (IAMUtil.getInt(userRow
									.get(Accounts.RESOURCE.USERDOMAIN.ZID_TYPE.column().toUpperCase()).toString()) == 2) {
								List<GroupMember> gmembers = com.adventnet.iam.internal.Util.GROUPAPI
										.getGroupMembers(zuid);
								if (gmembers != null) {
									Iterator<GroupMember> groupIterator = gmembers.iterator();
									while (groupIterator.hasNext()) {
										uZuids.add(groupIterator.next().getZUID());
										if (uZuids.size() == 300) {
											totalDeactivatedUser += filterAndChangeStatus(account.getZaid(), uZuids,
													maxInactiveDaysinMilliSecs, time);
											uZuids.clear();
										}
									}
								}
								continue;
							}
							// A plain user id is queued directly; reaching 300 flushes the batch
							// mid-domain.
							uZuids.add(zuid);
							if (uZuids.size() == 300) {
								totalDeactivatedUser += filterAndChangeStatus(account.getZaid(), uZuids,
										maxInactiveDaysinMilliSecs, time);
								uZuids.clear();
							}
						}
						// Sends whatever remains for this domain before moving to the next one.
						if (uZuids != null && !uZuids.isEmpty()) {
							totalDeactivatedUser += filterAndChangeStatus(account.getZaid(), uZuids,
									maxInactiveDaysinMilliSecs, time);

							uZuids.clear();
						}
					}
				}
				// Same window step as the default-domain cleaner: 1000 minus the running
				// deactivated total.
				startIdx = startIdx + limit - totalDeactivatedUser;
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while inactive user CleanUp ", e);
		}
		return totalDeactivatedUser;
	}

	/**
	 * Removes from uZuids, in place, each user that the group API reports as a member of group
	 * zgid among those ids, and returns the same list. On an IAMException the list comes back
	 * unchanged, so nobody is excluded for that group.
	 */
	private static List<Long> removeGroupMembers(String zaid, String zgid, List<Long> uZuids) {
		try {
			List<GroupMember> groupMembers = com.adventnet.iam.internal.Util.GROUPAPI._getGroupMembers(zaid,
					IAMUtil.getLong(zgid), uZuids.toArray(new Long[uZuids.size()]));
			if (groupMembers != null)
				for (GroupMember gm : groupMembers)
					uZuids.remove(gm.getZUID());
		} catch (IAMException e) {
			LOGGER.log(Level.SEVERE, "Exception while fetching groupmembers:: {0} , Group id - {1}",
					new Object[] { e, zgid });
		}
		return uZuids;
	}

	/**
	 * Narrows zuids, in place, to users with no activity inside the idle window and returns that
	 * list, or null on any exception. A user is dropped as active if last_web_accessed_time, last
	 * API access or last login plus the window reaches time. With a 30-day window, a login 10 days
	 * before time gives login plus 30 days past time, so that user is dropped. Users with no
	 * recorded times stay in the list.
	 */
	public static List<Long> filterInactiveUsers(String zaid, List<Long> zuids, long maxInactiveDaysinMilliSecs,
			long time) {
		try {
			Map<Long, List<AccountsProto.Account.User.Properties>> propValue = com.adventnet.iam.internal.Util.USERAPI
					.getUserProperties(zaid, zuids);
			if (com.adventnet.iam.internal.Util.isValidMap(propValue))
				for (Map.Entry<Long, List<AccountsProto.Account.User.Properties>> prop : propValue.entrySet()) {
					List<AccountsProto.Account.User.Properties> properties = prop.getValue();
					String lastWebAccessedTimeStored = null;
					for (AccountsProto.Account.User.Properties property : properties) {
						// Only the first last_web_accessed_time property found for the user is
						// used.
						if ("last_web_accessed_time".equalsIgnoreCase(property.getPropName())) {
							lastWebAccessedTimeStored = property.getPropValue();
							break;
						}
					}
					if (IAMUtil.isValid(lastWebAccessedTimeStored)) {
						long lat = AccountsUtil.getLong(lastWebAccessedTimeStored, 0L);
						if (lat + maxInactiveDaysinMilliSecs >= time)
							zuids.remove(prop.getKey());
					}
				}
			// A second pass runs only for users left after the web-access check, fetching rows
			// where API access time or login time is positive.
			if (zuids != null && !zuids.isEmpty()) {
				Accounts.UserAccountsPropertiesURI puri = Accounts
						.getUserAccountsPropertiesURI(zaid, "_@DOUBLE_SLASH@").getQueryString()
						.setCriteria((new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN,
								zuids.toArray(new Long[zuids.size()]))).and(new Criteria(
										Accounts.RESOURCE.USERACCOUNTSPROPERTIES.LAST_API_ACCESS_TIME,
										Criteria.Comparator.GREATER_THAN, Integer.valueOf(0))
										.or(new Criteria(Accounts.RESOURCE.USERACCOUNTSPROPERTIES.LAST_LOGIN_TIME,
												Criteria.Comparator.GREATER_THAN, Integer.valueOf(0)))))
						.build();
				AccountsProto.Account.User.UserAccountsProperties[] props = (AccountsProto.Account.User.UserAccountsProperties[]) RestProtoUtil
						.getAllMessages(puri);
				if (props != null)
					for (AccountsProto.Account.User.UserAccountsProperties p : props) {
						long lastAPIAccessTime = p.getLastApiAccessTime();
						long lastLoginTime = p.getLastLoginTime();
						// Either time alone falling within the window is enough to keep the user
						// out of deactivation.
						if ((lastAPIAccessTime > 0L && lastAPIAccessTime + maxInactiveDaysinMilliSecs >= time)
								|| (lastLoginTime > 0L && lastLoginTime + maxInactiveDaysinMilliSecs >= time))
							zuids.remove(Long.valueOf(IAMUtil.getLong(p.getParent().getZuid())));
					}
			}
			return zuids;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while filtering user status ", e);
			return null;
		}
	}

	/**
	 * Writes status 0 for the given users of account zaid, matched only where the status is still
	 * 1. Returns the size of the list as the count, or logs and returns 0 on any exception.
	 */
	private static int changeUserStatus(String zaid, List<Long> zuids) {
		try {
			Accounts.UserURI userURI = Accounts.getUserURI(zaid).getQueryString()
					.setCriteria((new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, zuids))
							.and(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.EQUALS, Integer.valueOf(1))))
									.build();
			RestProtoUtil.PUT(userURI, AccountsProto.Account.User.newBuilder().setUserStatus(0).build());
			return zuids.size();
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while updating user status :{0}, zaid - {1}",
					new Object[] { e, zaid });
			return 0;
		}
	}

	/**
	 * Filters the batch down to idle users, then deactivates them; a null or empty filter result
	 * counts 0.
	 */
	private static int filterAndChangeStatus(String zaid, List<Long> uZuids, long maxInactiveDaysinMilliSecs,
			long time) {
		uZuids = filterInactiveUsers(zaid, uZuids, maxInactiveDaysinMilliSecs, time);
		int totalDeactivatedUser = 0;
		if (uZuids != null && !uZuids.isEmpty())
			totalDeactivatedUser = changeUserStatus(zaid, uZuids);
		return totalDeactivatedUser;
	}

	/**
	 * Strips members of every excluded group from the batch before the activity filter. An empty
	 * batch, before or after stripping, returns 0. The list is changed in place and the callers
	 * clear it afterwards.
	 */
	private static int filterGroupUsersAndChangeStatus(String zaid, List<String> excludedzgids, List<Long> uZuids,
			long maxInactiveDaysinMilliSecs, long policyAddedTime, long time) {
		int totalDeactivatedUser = 0;
		if (uZuids != null && !uZuids.isEmpty()) {
			for (String zgid : excludedzgids)
				uZuids = removeGroupMembers(zaid, zgid, uZuids);
			if (!uZuids.isEmpty())
				totalDeactivatedUser = filterAndChangeStatus(zaid, uZuids, maxInactiveDaysinMilliSecs, time);
		}
		return totalDeactivatedUser;
	}

	/**
	 * Sends expiry reminders for each org account that has a notification-interval policy, paging
	 * accounts 1000 at a time. For each account it builds one time window per reminder day and
	 * finds status-1 users whose expiry falls in any window. It then loads those users with email
	 * and preference data and sends each one an alert carrying that user's expiry time. An error
	 * in one account or one user is logged and the loop moves on.
	 */
	private void sendUserExpiryNotification() throws Exception {
		List<String> selectTableNames = new ArrayList<>();
		selectTableNames.add(Accounts.RESOURCE.ACCOUNT.sqlname());
		selectTableNames.add(Accounts.RESOURCE.POLICY.sqlname());

		com.adventnet.ds.query.Criteria criteria = new com.adventnet.ds.query.Criteria(
				Column.getColumn(Accounts.RESOURCE.ACCOUNT.sqlname(),
						Accounts.RESOURCE.ACCOUNT.ACCOUNT_TYPE.column().toUpperCase()),
				AccountsConstants.AccountType.getOrgAccountTypes().toArray(), Criteria.Comparator.IN.getOperatorType(),
				false);
		criteria = criteria.and(Column.getColumn(Accounts.RESOURCE.POLICY.sqlname(),
				Accounts.RESOURCE.POLICY.POLICY_KEY.column().toUpperCase()),
				OrgPolicy.Policy.USER_EXPIRY_NOTIFICATION_INTERVAL.getName(), Criteria.Comparator.EQUALS.getOperatorType(), false);
		SelectQuery selectQuery = QueryConstructor.get(selectTableNames, criteria);
		int startIdx = 0;
		int limit = 1000;
		// Only users with status 1 receive reminders.
		Criteria userCriteria = new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(1));
		while (true) {
			selectQuery.setRange(new Range(startIdx, limit));
			DataObject dataObject = DBUtil.getDataObjectForScheduler(UpdateExpiredUserStatus.class.getSimpleName(),
					selectQuery);
			if (dataObject == null || dataObject.isEmpty())
				break;
			Iterator<Row> rows = dataObject.getRows(Accounts.RESOURCE.ACCOUNT.sqlname());
			int count = 0;
			while (rows.hasNext()) {
				count++;
				Row row = rows.next();
				AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(row);
				try {
					Row policy = dataObject.getRow(Accounts.RESOURCE.POLICY.sqlname(), row);
					AccountsDataObject.IAMAccountPolicy accPolicy = new AccountsDataObject.IAMAccountPolicy(policy);
					String notificationInterval = accPolicy.getPolicyValue();
					ArrayList<Integer> notificationFrequency = getNotificationFrequencyWithInterval(
							notificationInterval);

					if (IAMUtil.isValidCollection(notificationFrequency)) {
						Criteria userExpiryTimeCriteria = null;
						// Today's midnight in the server's default zone, computed once per account
						// and used as the base for every window.
						long midNightMillis = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant()
								.toEpochMilli();
						for (Iterator<Integer> iterator = notificationFrequency.iterator(); iterator.hasNext();) {
							int eachFrequency = iterator.next().intValue();
							// Reminder day d covers the whole local day d days after today: for d
							// = 3 the window runs from midnight three days on to one millisecond
							// before the following midnight.
							long fromTime = midNightMillis + TimeUnit.DAYS.toMillis(eachFrequency);
							long endTime = fromTime + 86400000L - 1L;
							Criteria freqCriteria = new Criteria(Accounts.RESOURCE.USEREXTENDEDINFO.EXPIRY_TIME,
									Criteria.Comparator.BETWEEN,
									new Object[] { Long.valueOf(fromTime), Long.valueOf(endTime) });
							// Windows are OR-ed, so a user matches if the expiry lands on any
							// reminder day.
							userExpiryTimeCriteria = (userExpiryTimeCriteria == null) ? freqCriteria
									: userExpiryTimeCriteria.or(freqCriteria);
						}
						Accounts.UserExtendedInfoURI userExtURI = Accounts
								.getUserExtendedInfoURI(account.getZaid(), "_@DOUBLE_SLASH@").getQueryString()
								.setCriteria(userCriteria.and(userExpiryTimeCriteria)).build();

						AccountsProto.Account.User.UserExtendedInfo[] userExtendedInfos = null;
						HashMap<String, Long> zuidWithexpTime = null;
						int totalRmdSentCount = 0;
						// next() returns pages of matching users until it yields null; each page's
						// users are looked up and alerted together.
						while ((userExtendedInfos = userExtURI.next()) != null) {
							if (IAMUtil.isValidArray(userExtendedInfos)) {
								zuidWithexpTime = new HashMap<>(1001, 1.0F);
								for (AccountsProto.Account.User.UserExtendedInfo eachUserExtendedInfo : userExtendedInfos) {
									zuidWithexpTime.put(eachUserExtendedInfo.getParent().getZuid(),
											eachUserExtendedInfo.getExpiryTime());
								}
								// Loads the page's users with email and preference sub-resources,
								// which the alert conversion below reads.
								AccountsProto.Account.User[] users = (AccountsProto.Account.User[]) Accounts
										.getUserURI(account.getZaid())
										.getQueryString()
										.setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID,
												Criteria.Comparator.IN, zuidWithexpTime.keySet()))
										.addSubResource(Accounts.RESOURCE.USEREMAIL.table())
										.addSubResource(Accounts.RESOURCE.PREFERENCE.table()).build().GETS();
								if (IAMUtil.isValidArray(users)) {
									totalRmdSentCount += users.length;
									for (AccountsProto.Account.User eachUser : users) {
										try {
											User user = ProtoToZliteUtil
													.toUser(IAMUtil.getLong(account.getZaid()), eachUser);

											user.setUserPreference(ProtoToZliteUtil.toUserPreference(
													user.getZuid(),
													eachUser.getPreference(),
													eachUser.getUserPhoto()));
											// The configuration flag picks which alert path sends
											// the reminder; both get the user and the expiry time
											// from the map.
											if (AccountsConfiguration.ENABLE_NOTIFICATION_NEW_FLOW
													.toBooleanValue()) {
												NotificationAlert.sendUserExpiryAlert(user,
														zuidWithexpTime.get(user.getZuid())
																.longValue());
											} else {
												AlertUtil.sendUserExpiryAlert(user, zuidWithexpTime
														.get(user.getZuid()).longValue());
											}
										} catch (Exception e) {
											LOGGER.log(Level.WARNING,
													"Exception while sending user expiry alert for zuid {0} Exp : {1} ",
													new Object[] { eachUser.getZuid(), e });
											// A failed alert is taken back out of the count, so
											// the logged figure counts only alerts that did not
											// throw.
											totalRmdSentCount--;
										}
									}
								}
							}
						}
						LOGGER.log(Level.INFO,
								"@@@@USEREXPIRYNOTIFICATION : User expiry alert sent for the account users zoid : {0}, count : {1}",
								new Object[] { account.getZaid(), Integer.valueOf(totalRmdSentCount) });
					}

				} catch (Exception e) {
					LOGGER.log(Level.WARNING,
							"@@@@USEREXPIRYNOTIFICATION : Exception while processing user expiry notification for the account zoid : {0}",
							new Object[] { account.getZaid() });

					LOGGER.log(Level.WARNING,
							"@@@@USEREXPIRYNOTIFICATION : Exception while processing user expiry notification, Exception trace",
							e);
				}
			}
			// A page shorter than 1000 accounts is the last one.
			if (count < limit)
				break;
			startIdx += count;
		}
	}

	/**
	 * Builds the reminder-day list: days 1 through userExpiryNotifyDaysInterval first, then each
	 * comma-separated policy value not already present, in policy order. With the setting at 3 and
	 * a policy of "7,2,5" the result is [1, 2, 3, 7, 5].
	 */
	public ArrayList<Integer> getNotificationFrequencyWithInterval(String notificationInterval) {
		String[] intervals = notificationInterval.split(",");
		ArrayList<Integer> notificationIntervals = new ArrayList<>(intervals.length);

		for (int i = 1; i <= userExpiryNotifyDaysInterval; i++) {
			notificationIntervals.add(Integer.valueOf(i));
		}

		for (String eachInterval : intervals) {
			int interval = IAMUtil.getInt(eachInterval);
			if (!notificationIntervals.contains(Integer.valueOf(interval)))
				notificationIntervals.add(Integer.valueOf(interval));
		}
		return notificationIntervals;
	}

}
