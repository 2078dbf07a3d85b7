/*
 * Scheduled job that emails password-expiry reminders to users of organization accounts whose
 * policy turns the reminder on. run logs the run and delegates to
 * sendPasswordExpiryNotificationToUsers, which pages through matching account rows 1000 at a time.
 * For each account it loads active users with verified emails and measures each password's age
 * against the first password policy returned for that user. isNotifiableDay chooses, by
 * configuration, between a fixed daily window and isNotifiableDayUsingAlgo, which reminds only on
 * some days as expiry nears. Any exception raises an alarm and is rethrown to the scheduler.
 */
package com.zoho.accounts.scheduler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.SchedulerSetUp;
import com.zoho.accounts.internal.alert.AlertUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.DBUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ProtoToZliteUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PasswordExpiryNotification extends SchedulerSetUp {

	private static final Logger LOGGER = Logger
			.getLogger(PasswordExpiryNotification.class.getName());

	/**
	 * Logs start and finish with the job id and the number of alerts sent. On failure it logs the
	 * trace, sends an alarm with the exception message and rethrows, so the scheduler still sees
	 * the failure; alerts already sent stay sent.
	 */
	@Override
	public void run(long id) throws Exception {
		LOGGER.log(Level.INFO, "@@@@PASSWORDEXPIRYNOTIFICATION: Scheduler started. Id - {0}, Current time - {1}",
					new Object[]{id, new Date()});
		try {
			int count = PasswordExpiryNotification
					.sendPasswordExpiryNotificationToUsers();
			LOGGER.log(Level.INFO,
			"@@@@PASSWORDEXPIRYNOTIFICATION: Scheduler finished. Id - {0}, Current time - {1}, No of users sent - {2}", new Object[]{id, new Date(), count});
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "@@@@PASSWORDEXPIRYNOTIFICATION: Scheduler exception. Id - {0}, Current time - {1}, Exception - {2}",
						new Object[]{id, new Date(), ex});
			LOGGER.log(Level.WARNING, "@@@@PASSWORDEXPIRYNOTIFICATION:Exception trace", ex);
			String subject = "Exception at Password Expiry Notification scheduler";
			Util.sendAlarm(subject, ex.getMessage());
			throw ex;
		}

	}

	/**
	 * Returns how many alerts were sent, not how many users were examined; an exception from any
	 * account or user ends the whole run.
	 */
	public static int sendPasswordExpiryNotificationToUsers() throws Exception {
		List<String> tableNames = new ArrayList<String>();
		tableNames.add(Accounts.RESOURCE.ACCOUNT.sqlname());
		tableNames.add(Accounts.RESOURCE.POLICY.sqlname());

		// Only ORG and CENTRALORG accounts qualify, and the two criteria added below also require
		// the reminder policy key set to "true", so accounts without that policy row are skipped.
		Criteria criteria = new Criteria(Column.getColumn(
				Accounts.RESOURCE.ACCOUNT.sqlname(),
				Accounts.RESOURCE.ACCOUNT.ACCOUNT_TYPE.column().toUpperCase()), new String[] {
				AccountsConstants.AccountType.ORG.name(), AccountsConstants.AccountType.CENTRALORG.name() },
				com.zoho.resource.Criteria.Comparator.IN.getOperatorType(), false);

		criteria = criteria.and(Column.getColumn(
				Accounts.RESOURCE.POLICY.sqlname(),
				Accounts.RESOURCE.POLICY.POLICY_KEY.column().toUpperCase()),
				OrgPolicy.Policy.ENABLE_PASSWORD_EXPIRY_REMINDER_NOTIFICATION.getName(),
				com.zoho.resource.Criteria.Comparator.EQUALS.getOperatorType(), false);

		criteria = criteria.and(Column.getColumn(
				Accounts.RESOURCE.POLICY.sqlname(),
				Accounts.RESOURCE.POLICY.POLICY_VALUE.column().toUpperCase()), Boolean.TRUE
				.toString(), com.zoho.resource.Criteria.Comparator.EQUALS.getOperatorType(), false);

		SelectQuery sq = QueryConstructor.get(tableNames, criteria);
		
		// startIdx advances by the number of account rows read, and a page shorter than limit is
		// taken as the last; a page of exactly 1000 triggers one more query, which stops the loop
		// when it comes back empty.
		int startIdx = 0;
		final int limit = 1000;
		int totalMailSentCount = 0;
		while(true) {
			sq.setRange(new Range(startIdx, limit));
			DataObject dataObject = DBUtil.getDataObjectForScheduler(PasswordExpiryNotification.class.getSimpleName(), sq);
			if (dataObject == null || dataObject.isEmpty()) {
				break;
			}
			Iterator<Row> rows = dataObject.getRows(Accounts.RESOURCE.ACCOUNT.sqlname());
			int count = 0;
			while(rows.hasNext()) {
				count++;
				Row row = rows.next();
				AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(row);
				// Users must have status 1 and a verified email; the same email criteria also
				// filters the USEREMAIL sub-resource, so only verified addresses come back with
				// each user.
				com.zoho.resource.Criteria ueCriteria = new com.zoho.resource.Criteria(Accounts.RESOURCE.USEREMAIL.IS_VERIFIED, true);
				com.zoho.resource.Criteria userCriteria = new com.zoho.resource.Criteria(Accounts.RESOURCE.USER.USER_STATUS,1).and(ueCriteria);
				Accounts.UserURI userURI = Accounts.getUserURI(account.getZaid()).getQueryString().setCriteria(userCriteria).build();
				userURI.addSubResource(Accounts.RESOURCE.PASSWORD.table()).addSubResource(Accounts.RESOURCE.USEREMAIL.table(), ueCriteria).addSubResource(Accounts.RESOURCE.PREFERENCE.table());
				AccountsProto.Account.User[] users = null;
				// The user URI is read in batches until next() returns null.
				while((users = userURI.next()) != null) {
					for(AccountsProto.Account.User user : users) {
						if(user.hasPassword()) {
							boolean sendNotify = true;
							// With no stored preference the user is reminded by default; a
							// preference can switch reminders off.
							if(user.hasPreference()) {
								sendNotify = user.getPreference().getPasswordExpiryNotification();
							}
							if(sendNotify) {
								AccountsProto.Account.User.Password password = user.getPassword();
								if(!password.getIsOneTimePassword()) {
									// Password age counts from its last change, or from user
									// creation when the modified time is 0 or less; one-time
									// passwords get no reminder at all.
									long lastAccessedTime = password.getModifiedTime() > 0 ? password.getModifiedTime() : user.getCreatedTime();
									ArrayList<AccountsProto.Account.AuthDomain.PasswordPolicy> pps = CSPersistenceAPIImpl.getAllPasswordPoliciesInOrder(account.getZaid(), user.getZuid());
									AccountsProto.Account.AuthDomain.PasswordPolicy passwordPolicy = null;
									// Only the first policy in the returned order is used; a null
									// or empty list, or an expiry of 0 or less, means no alert.
									if(pps != null && pps.size() > 0) {
										passwordPolicy = pps.get(0);
										if ((passwordPolicy.getPassExpiry() > 0)
												&& isNotifiableDay(lastAccessedTime,
														passwordPolicy.getPassExpiry())) {
											String accountName = Util.isValid(account.getDisplayName()) ? account
													.getDisplayName() : account.getAccountName();
											// Example: expiry 90 days and a password changed 81.9
											// days ago gives 90 - 81 = 9, since the elapsed days
											// are truncated.
											long remaining_days = passwordPolicy.getPassExpiry()
													- TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis()
							                        - lastAccessedTime);
											AlertUtil.sendPasswordExpiryAlert(ProtoToZliteUtil.toUser(user), accountName, passwordPolicy.getPassExpiry(), remaining_days);
											totalMailSentCount++;
										}
									}
								}
							}
						}
					}
				}
				
			}
			if(count < limit) {
				break;
			} else {
				startIdx += count;
			}
		}
		
		return totalMailSentCount;
	}

	/**
	 * When passexpiry.enable.algo is "true" in any case (the default), uses the interval algorithm
	 * with 25 percent capped at 10 days. Otherwise reminds every day while 1 to
	 * passexpiry.notify.days (default 3) days remain, never on the expiry day itself, whereas the
	 * algorithm also accepts 0 days left.
	 */
	private static boolean isNotifiableDay(long lastAccessedTime, int passwordExpiryDays) {
		boolean isAlgoEnabled = "true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("passexpiry.enable.algo", "true"));
		if(isAlgoEnabled) {
			return isNotifiableDayUsingAlgo(lastAccessedTime, passwordExpiryDays, 25, 10); 
		} else {
        	final int lastModifiedTimeDiffInDays = (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis()
                    - lastAccessedTime);
        	int remainDaysToExpire = passwordExpiryDays - lastModifiedTimeDiffInDays;
        	return (remainDaysToExpire > 0) && (remainDaysToExpire <= Integer.parseInt(AccountsConfiguration.getConfiguration("passexpiry.notify.days", "3")));
		}
	}

	/**
	  This algorithm is used to find whether the given day in recent N days or not based on the period intervals.
	 */
	 public static boolean isNotifiableDayUsingAlgo(long lastAccessedTime, int passwordExpiryDays, int percentage, int lowerThreshold){
	        /*
	        Split the notification period into at most N intervals (N is defined in intervalperiod.maxdays) and notify only on the interval days.
	        */


	        int lastAccessedTimeDiffInDays = (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis()
	                - lastAccessedTime);

	        /*
	        The number of days left for password expiry
	        */
	        int remainDaysToExpire = passwordExpiryDays - lastAccessedTimeDiffInDays;

	        /*
	         * The number of days before expiry from which notifications start: the given percentage of the
	         * password expiry period, capped at lowerThreshold.
	         *
	         * Eg : If the password expiry policy is 200 days and the percentage is 25%, this is 25% of 200 = 50 days,
	         * which is then capped at lowerThreshold.
	         */

	        double thresholdDaysToNotifyBeforeExpiry = Math.round(percentage * passwordExpiryDays / 100);

	        // Example: expiry 90 days gives 25 * 90 / 100 = 22 under integer division, so
	        // Math.round has nothing to round, and this check lowers it to 10; expiry 30 gives 7,
	        // which stays 7.
	        if(lowerThreshold < thresholdDaysToNotifyBeforeExpiry)
	            thresholdDaysToNotifyBeforeExpiry = lowerThreshold;


	        if ((remainDaysToExpire >= 0) && (remainDaysToExpire <= thresholdDaysToNotifyBeforeExpiry)) {

	            int periodDays;
	            long indexPercentRange;
	            // Days left as a percent of the threshold; the threshold is a double, so this
	            // division is not truncated. A zero threshold only gets here with 0 days left,
	            // where 0 / 0.0 is NaN and Math.round turns it into 0.
	            long remainPercentage = Math.round(remainDaysToExpire * 100 / thresholdDaysToNotifyBeforeExpiry);
	            int intervalPeriodMax = Integer.parseInt(AccountsConfiguration.getConfiguration("intervalperiod.maxdays", "3"));

	            // With intervalPeriodMax 3 the bands are 33, 66 and 100 percent, with periods 1, 2
	            // and 3. For threshold 10: 9 days left is 90 percent, period 3, reminded; 8 and 7
	            // are not multiples of 3; 6, 5 and 4 fall in the 66 band and only 6 and 4 remind;
	            // 3 down to 0 fall in the 33 band and all remind. The last band is 100 and
	            // remainPercentage never exceeds 100, so the loop returns a result unless
	            // intervalPeriodMax is 0 or less.
	            for (periodDays = 1; periodDays <= intervalPeriodMax; periodDays++) {
	                indexPercentRange = Math.round(periodDays * 100 / intervalPeriodMax);
	                if (indexPercentRange >= remainPercentage) {
	                    return (remainDaysToExpire % periodDays == 0);
	                }
	            }
	        }

	        return false;
	    }

}
