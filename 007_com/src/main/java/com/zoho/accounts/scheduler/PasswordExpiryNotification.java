package com.zoho.accounts.scheduler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.iam.IAMUtil;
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
import com.zoho.accounts.internal.notification.NotificationAlert;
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

/**
 * Scheduler job that emails password expiry reminders. A failing run raises an alarm and is then
 * rethrown to the scheduler.
 */
public class PasswordExpiryNotification extends SchedulerSetUp
{

    private static final Logger LOGGER = Logger.getLogger(PasswordExpiryNotification.class.getName());

    @Override
    public void execute(final long id) throws Exception
    {
        LOGGER.log(Level.INFO, "@@@@PASSWORDEXPIRYNOTIFICATION: Scheduler started. Id - {0}, Current time - {1}", new Object[]
        {
                id, new Date()
        });
        try
        {
            final int count = sendPasswordExpiryNotificationToUsers();
            LOGGER.log(Level.INFO, "@@@@PASSWORDEXPIRYNOTIFICATION: Scheduler finished. Id - {0}, Current time - {1}, No of users sent - {2}", new Object[]
            {
                    id, new Date(), count
            });
        }
        catch (final Exception ex)
        {
            LOGGER.log(Level.WARNING, "@@@@PASSWORDEXPIRYNOTIFICATION: Scheduler exception. Id - {0}, Current time - {1}, Exception - {2}", new Object[]
            {
                    id, new Date(), ex
            });
            LOGGER.log(Level.WARNING, "@@@@PASSWORDEXPIRYNOTIFICATION:Exception trace", ex);
            final String subject = "Exception at Password Expiry Notification scheduler";
            Util.sendAlarm(subject, ex.getMessage());
            // Rethrown after the alarm so the scheduler also sees the run as failed. Users
            // notified before the failure stay notified, and their count is not logged.
            throw ex;
        }
    }

    /**
     * Retrieves users with passwords nearing expiration and triggers notification emails to them.
     *
     * <p>
     * This method queries the persistence layer for org and central-org accounts that have the
     * password expiry reminder notification policy enabled. For each such account, its active users
     * are checked, and a notification is sent to those whose password expiry preference allows it
     * and whose password meets the expiry conditions. The accounts are processed in a paginated
     * manner.
     * </p>
     *
     * <p>
     * The following workflow is executed:
     * </p>
     * <ul>
     * <li>Constructs a query to filter accounts with enabled 'Password Expiry Reminder Notification'.</li>
     * <li>Retrieves accounts using a paginated SelectQuery.</li>
     * <li>Filters users based on password expiry criteria, such as upcoming expiry within a set number of days.</li>
     * <li>Sends a notification to eligible users.</li>
     * </ul>
     *
     * <p>
     * Logs the notified user ids for each account.
     * </p>
     *
     * @return the total number of users notified about upcoming password expiry.
     * @throws Exception if any error occurs during data retrieval or notification processing.
     *
     * @see SelectQuery
     * @see Criteria
     * @see Range
     * @see DataObject
     * @see AccountsProto.Account.User.Password
     * @see AccountsProto.Account.User.UserEmail
     * @see AlertUtil#sendPasswordExpiryAlert
     */
    public static int sendPasswordExpiryNotificationToUsers() throws Exception
    {
        // Prepare table names
        List<String> tableNames = new ArrayList<>();
        tableNames.add(Accounts.RESOURCE.ACCOUNT.sqlname());
        tableNames.add(Accounts.RESOURCE.POLICY.sqlname());

        // Filter org accounts with the reminder policy enabled
        Criteria criteria = new Criteria(Column.getColumn(Accounts.RESOURCE.ACCOUNT.sqlname(), Accounts.RESOURCE.ACCOUNT.ACCOUNT_TYPE.column().toUpperCase()), new String[]
        {
                AccountsConstants.AccountType.ORG.name(), AccountsConstants.AccountType.CENTRALORG.name()
        }, com.zoho.resource.Criteria.Comparator.IN.getOperatorType(), false);

        // The policy value is matched against the text "true".
        criteria = criteria.and(Column.getColumn(Accounts.RESOURCE.POLICY.sqlname(), Accounts.RESOURCE.POLICY.POLICY_KEY.column().toUpperCase()), OrgPolicy.Policy.ENABLE_PASSWORD_EXPIRY_REMINDER_NOTIFICATION.getName(), com.zoho.resource.Criteria.Comparator.EQUALS.getOperatorType(), false).and(Column.getColumn(Accounts.RESOURCE.POLICY.sqlname(), Accounts.RESOURCE.POLICY.POLICY_VALUE.column().toUpperCase()), Boolean.TRUE.toString(), com.zoho.resource.Criteria.Comparator.EQUALS.getOperatorType(), false);

        SelectQuery sq = QueryConstructor.get(tableNames, criteria);
        int startIdx = 0;
        // Page size. A page shorter than this ends the loop below.
        final int limit = 1000;
        int totalMailSentCount = 0;

        do
        {

            // Pagination
            sq.setRange(new Range(startIdx, limit));
            DataObject dataObject = DBUtil.getDataObjectForScheduler(PasswordExpiryNotification.class.getSimpleName(), sq);

            // A missing or empty result means no more matching accounts, which ends the run.
            if (dataObject == null || dataObject.isEmpty())
            {
                break;
            }

            Iterator<Row> rows = dataObject.getRows(Accounts.RESOURCE.ACCOUNT.sqlname());

            // Counts the account rows of this page. This count decides both the end of paging and
            // the next offset.
            int count = 0;
            while (rows.hasNext())
            {
                count++;
                Row row = rows.next();
                AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(row);

                // Only users with status 1 are considered.
                com.zoho.resource.Criteria userCriteria = new com.zoho.resource.Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(1));

                Accounts.UserURI userURI = Accounts.getUserURI(account.getZaid()).getQueryString().setCriteria(userCriteria).build();

                // Password and preference are read by the checks below. The whole user, with
                // emails, is handed to the alert.
                userURI.addSubResource(Accounts.RESOURCE.PASSWORD.table()).addSubResource(Accounts.RESOURCE.USEREMAIL.table()).addSubResource(Accounts.RESOURCE.PREFERENCE.table());

                AccountsProto.Account.User[] users;
                StringBuilder zuidList = new StringBuilder();
                // next() returns users in batches until it yields null.
                while ((users = userURI.next()) != null)
                {
                    for (final AccountsProto.Account.User user : users)
                    {
                        if (user.hasPassword())
                        {
                            // A user without a preference record is notified by default.
                            final boolean sendNotify = user.hasPreference() ? user.getPreference().getPasswordExpiryNotification() : true;
                            if (sendNotify)
                            {
                                final AccountsProto.Account.User.Password password = user.getPassword();
                                // One-time passwords get no reminder.
                                if (!password.getIsOneTimePassword())
                                {
                                    // A modified time of 0 or less is treated as unset, so the
                                    // expiry period runs from user creation.
                                    final long lastAccessedTime = password.getModifiedTime() > 0 ? password.getModifiedTime() : user.getCreatedTime();

                                    // The first policy in order applies to the user
                                    ArrayList<AccountsProto.Account.AuthDomain.PasswordPolicy> pps = CSPersistenceAPIImpl.getAllPasswordPoliciesInOrder(account.getZaid(), user.getZuid());
                                    AccountsProto.Account.AuthDomain.PasswordPolicy passwordPolicy = null;
                                    // Users with no password policy get no reminder.
                                    if (pps != null && pps.size() > 0)
                                    {
                                        passwordPolicy = pps.get(0);
                                        // An expiry of 0 days or less is skipped.
                                        if (passwordPolicy.getPassExpiry() > 0 && isNotifiableDay(lastAccessedTime, passwordPolicy.getPassExpiry()))
                                        {
                                            // The zuid is listed before the send. If the send
                                            // throws, the run aborts and this account's list is
                                            // never logged. The logged list keeps a trailing
                                            // comma.
                                            zuidList.append(user.getZuid() + ",");
                                            String accountName = Util.isValid(account.getDisplayName()) ? account.getDisplayName() : account.getAccountName();
                                            // Elapsed days are truncated. For example, with a
                                            // 90-day expiry and a change 85.7 days ago, 85 days
                                            // have elapsed and 5 remain.
                                            long remaining_days = passwordPolicy.getPassExpiry() - TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - lastAccessedTime);
                                            if (AccountsConfiguration.ENABLE_NOTIFICATION_NEW_FLOW.toBooleanValue())
                                            {
                                                NotificationAlert.sendPasswordExpiryNotification(ProtoToZliteUtil.toUser(IAMUtil.getLong(account.getZaid()), user), accountName, passwordPolicy.getPassExpiry(), remaining_days);
                                            }
                                            else
                                            {
                                                AlertUtil.sendPasswordExpiryAlert(ProtoToZliteUtil.toUser(IAMUtil.getLong(account.getZaid()), user), accountName, passwordPolicy.getPassExpiry(), remaining_days);
                                            }
                                            // Counted only after the send call returns.
                                            totalMailSentCount++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Logged for every account, with an empty list when no user qualified.
                LOGGER.log(Level.INFO, "Pwd expiry mail sent for zoid : {0} zuid list: {1}", new Object[]
                { account.getZaid(), zuidList.toString() });
            }
            if (count < limit)
            {
                break;
            }
            // The offset advances by the account rows just read.
            startIdx += count;
        } while (true);
        return totalMailSentCount;
    }

    /**
     * This method checks whether the given day is a day when any notification must be sent.
     *
     * When the algorithm is enabled in application configuration, the decision is made by
     * {@link #isNotifiableDayUsingAlgo(long, int, int, int)}. Otherwise the notification is sent when the
     * remaining days to password expiry are within the threshold days count configured in application configuration.
     *
     * @param lastAccessedTime The time at which the password was last modified (or the user was created). Should be epoch in milliseconds
     * @param passwordExpiryDays The number of days the modifiedTime must be added to get the expire date.
     *
     * @return true if the today is on the threshold days to notify.
     *         false otherwise.
     */
    private static boolean isNotifiableDay(final long lastAccessedTime, int passwordExpiryDays)
    {
        // Any configured value other than "true" (in any case) selects the fixed-window rule
        // below. When unset, the algorithm is used.
        boolean isAlgoEnabled = "true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("passexpiry.enable.algo", "true"));
        if (isAlgoEnabled)
        {
            // The window is 25% of the expiry period, at most 10 days.
            return isNotifiableDayUsingAlgo(lastAccessedTime, passwordExpiryDays, 25, 10);
        }
        int lastModifiedTimeDiffInDays = (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - lastAccessedTime);
        int remainDaysToExpire = passwordExpiryDays - lastModifiedTimeDiffInDays;
        // A reminder goes out on each of the last N days, where N comes from config (default 3).
        // With N=3 that is at 3, 2 and 1 days left. The expiry day (0 left) and later get none. A
        // non-numeric setting throws NumberFormatException.
        return remainDaysToExpire > 0 && remainDaysToExpire <= Integer.parseInt(AccountsConfiguration.getConfiguration("passexpiry.notify.days", "3"));
    }

    /**
     * Tells whether the user must be notified today.
     *
     * The notification window is {@code percentage} percent of the expiry period (integer division),
     * capped at {@code lowerThreshold} days. Inside the window, the remaining days are mapped to one of
     * the configured interval bands ({@code intervalperiod.maxdays}); in band {@code i} a notification is
     * sent when the remaining days are divisible by {@code i}, so notifications get sparser the further
     * away the expiry is.
     *
     * @param lastAccessedTime The time at which the password was last modified (or the user was created). Should be epoch in milliseconds
     * @param passwordExpiryDays The number of days the modifiedTime must be added to get the expire date.
     * @param percentage The share of the expiry period, in percent, used as the notification window.
     * @param lowerThreshold The maximum number of days of the notification window.
     *
     * @return true if the today is on the threshold days to notify.
     *         false otherwise.
     */
    public static boolean isNotifiableDayUsingAlgo(long lastAccessedTime, int passwordExpiryDays, int percentage, int lowerThreshold)
    {
        // Elapsed days truncate toward zero, so 9.9 days counts as 9.
        int lastAccessedTimeDiffInDays = (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - lastAccessedTime);
        int remainDaysToExpire = passwordExpiryDays - lastAccessedTimeDiffInDays;
        // The multiplication and division are integer, so the fraction is dropped before rounding.
        // 25% of 90 days gives 22, not 23, and 25% of 30 gives 7.
        double thresholdDaysToNotifyBeforeExpiry = Math.round((double) (percentage * passwordExpiryDays / 100));
        // For example, a 90-day expiry gives 22, which is capped to 10 when lowerThreshold is 10.
        if (lowerThreshold < thresholdDaysToNotifyBeforeExpiry)
        {
            thresholdDaysToNotifyBeforeExpiry = lowerThreshold;
        }

        // The expiry day itself (0 left) passes, but an already expired password does not. With a
        // 3-day expiry the threshold is 0, so only the expiry day passes.
        if (remainDaysToExpire < 0 || remainDaysToExpire > thresholdDaysToNotifyBeforeExpiry)
        {
            /*
             * If the remainDaysToExpire > thresholdDaysToNotifyBeforeExpiry then we don't want send notification
             * even though remainDaysToExpire might be perfectly divisible by one of the intervalPeriod.
             */
            return false;
        }

        // This is real division: 7 days left of 10 gives 70. With a threshold of 0, 0/0.0 is NaN,
        // which Math.round turns into 0, so band 1 applies.
        long remainPercentage = Math.round(remainDaysToExpire * 100 / thresholdDaysToNotifyBeforeExpiry);

        // Number of bands. A value below 1 skips the loop and gives false.
        int intervalPeriodMax = Integer.parseInt(AccountsConfiguration.getConfiguration("intervalperiod.maxdays", "3"));

        for (int i = 1; i <= intervalPeriodMax; i++)
        {
            // Band upper bounds are integer percents: with 3 bands they are 33, 66 and 100. The
            // last band is always 100, so any remainPercentage of 100 or less finds a band.
            long indexPercentRange = Math.round((double) (i * 100 / intervalPeriodMax));
            if (indexPercentRange >= remainPercentage)
            {
                // Worked example with threshold 10 and 3 bands: a reminder goes out at 9, 6, 4, 3,
                // 2, 1 and 0 days left. Days 10, 8, 7 and 5 are skipped.
                return remainDaysToExpire % i == 0;
            }
        }
        // Reached only when the band count is below 1.
        return false;
    }
}
