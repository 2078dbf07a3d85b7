/*
 * Finds organisations, filtered by an auth-type criterion and an optional configured exclude list,
 * and emails each one's admins a CSV of users whose most recent recorded access is older than a
 * cutoff. Control flows from the scheduler's execute to executeInternal, which pages through
 * organisations and submits one OrgDormantUserMailerRunner per numeric id to a shared executor. It
 * then waits on a CountDownLatch before fetching the next page. Each runner uses a memcache flag
 * holding the last mailed run's start time to avoid re-mailing within a buffer window. It then
 * looks up admins and scans users via fetchDormantUserAndLastAccessedTime before calling
 * sendDormantDetailsMailToAdmin.
 */
package com.zoho.accounts.scheduler;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.VO;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.NotificationTaskRunnable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.SchedulerSetUp;
import com.zoho.accounts.internal.contactadmin.primary.MobileVerifyResource;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.mail.Attachment;
import com.zoho.accounts.mail.SendMail;
import com.zoho.protobuf.ByteString;
import com.zoho.resource.Criteria;
import com.zoho.resource.task.ExecutorConstants;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.util.RESTConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Scheduled job; execute is the entry point, and the static methods can also be called directly
 * with an explicit cutoff.
 */
public class OrgDormantUserMailer extends SchedulerSetUp {

    private static final Logger LOGGER = Logger.getLogger(OrgDormantUserMailer.class.getName());

    @Override
    protected void execute(long arg) throws Exception {
        
        // A configuration switch (default false) stops the whole run before any organisation is
        // read.
        Boolean isDisable = (Boolean)AccountsConfiguration.getConfigurationTyped("scheduler.dormant.mailer.disable", false);
        if(isDisable) {
            LOGGER.log(Level.INFO, "In-Active User's Mailer Disabled");
            return;
        }
        
        int dayBefore = (int)AccountsConfiguration.getConfigurationTyped("scheduler.dormant.mailer.before.days", 30);
        
        // The cutoff lies dayBefore days back (30 by default) and is then moved to the start of
        // that day, so any access on or after that day's start counts as recent.
        long beforeTimeStamp = Util.addDay(-(dayBefore));
        beforeTimeStamp = Util.getDayStartingTime(beforeTimeStamp);
        
        executeInternal(beforeTimeStamp);
        
    }

    /**
     * startTime is captured once and handed to every runner, so all organisations in one run share
     * the same reference time for the buffer check and the value stored in the cache.
     */
    public static void executeInternal(long timeBefore) throws Exception {
        
        long startTime = System.currentTimeMillis();
        
        AgentResource.ZAIDURI zaidURI = AgentResource.getZAIDURI();
        zaidURI.addAttribute(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), true);
        // Only organisations whose AUTH_TYPE equals the fixed value in this criterion are
        // iterated.
        zaidURI = zaidURI.getQueryString().setCriteria(new Criteria(AgentResource.RESOURCE.ZAID.AUTH_TYPE, Criteria.Comparator.EQUALS, "ZOHO")).build();
        
        String execludeZaid = AccountsConfiguration.getConfiguration("scheduler.dormant.mailer.exclude.orgs", "");
        if(IAMUtil.isValid(execludeZaid)) {
            // Entries are split on commas exactly as written, with no trimming, and passed as a
            // NOT_IN list.
            String[] exeZaids = execludeZaid.split(",");
            zaidURI = zaidURI.getQueryString().setCriteria(new Criteria(AgentResource.RESOURCE.ZAID.ZAID, Criteria.Comparator.NOT_IN, exeZaids)).build();
        }
        
        // Pages are handled one at a time; the next page is fetched only after the current page's
        // latch reaches zero or times out.
        while(zaidURI.hasNext()) {
            AgentResourceProto.ZAID[] zaidsItr = zaidURI.next();
            
            List<String> zaids = filterZaids(zaidsItr);
            
            if(IAMUtil.isValidCollection(zaids)) {
                
                // The latch is sized to the filtered list, which matches the number of runners
                // submitted, so it reaches zero only when every runner of this page has counted
                // down.
                CountDownLatch latch = new CountDownLatch(zaids.size());
                
                for(String zaid: zaids) {
                    OrgDormantUserMailerRunner runner = new OrgDormantUserMailerRunner(latch, startTime, zaid, timeBefore);
                    TaskExecutor.getInstance(ExecutorConstants.InActiveAlertMailExecutor).submitTask(runner);
                }
                
                // The wait is in minutes (default 10); if it runs out, the loop moves on while the
                // remaining tasks keep running, and the await result is only logged.
                int latchTime = (int)AccountsConfiguration.getConfigurationTyped("scheduler.dormant.mailer.wait.latch.timeout", 10);
                
                // Wait for this batch of orgs before fetching the next one
                boolean sucess = latch.await(latchTime, TimeUnit.MINUTES);
                LOGGER.log(Level.INFO , "Latch Finished with Size: {0}, Status: {1}", new Object[] { zaids.size(), sucess });
                
            }
        }
        
    }

    /**
     * Builds a map of user id to last access time for users with status 1 or 0. The query matches
     * users with any of the three times before the cutoff, and the loop then keeps only those
     * whose latest time is still before it. Example: login 40 days before the cutoff but API
     * access 2 days after it matches the query, yet laTime is the later API time, so the user is
     * dropped.
     */
    public static Map<String,Long> fetchDormantUserAndLastAccessedTime(String zaid, long timeBefore) throws Exception {
        
        Criteria accessTimeCriteria = new Criteria(Accounts.RESOURCE.USERACCOUNTSPROPERTIES.LAST_LOGIN_TIME, Criteria.Comparator.LESS_THAN, timeBefore).or(Accounts.RESOURCE.USERACCOUNTSPROPERTIES.LAST_PASSWORD_VERIFIED_TIME, Criteria.Comparator.LESS_THAN, timeBefore).or(Accounts.RESOURCE.USERACCOUNTSPROPERTIES.LAST_API_ACCESS_TIME, Criteria.Comparator.LESS_THAN, timeBefore);
        
        Accounts.UserURI uri = (Accounts.UserURI) Accounts.getUserURI(zaid).addSubResource(Accounts.RESOURCE.USERACCOUNTSPROPERTIES.table()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.IN, new Object[] { 1, 0 }).and(accessTimeCriteria)).build().addAttribute(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), true);
        Map<String,Long> userDetails = new HashMap<String, Long>();
        
        while(uri.hasNext()) {
            AccountsProto.Account.User[] users = uri.next();
            if(IAMUtil.isValidArray(users)) {
                for(AccountsProto.Account.User user: users) {
                    // Latest of login, password verification and API access times; -1 if none is known
                    long laTime = -1;
                    AccountsProto.Account.User.UserAccountsProperties uProperties = user.getUserAccountsProperties();
                    if(uProperties != null) {
                        if(uProperties.hasLastLoginTime()) {
                            laTime = uProperties.getLastLoginTime();
                        }
                        if(uProperties.hasLastPasswordVerifiedTime()) {
                            laTime = uProperties.getLastPasswordVerifiedTime() > laTime ? uProperties.getLastPasswordVerifiedTime() : laTime;
                        }
                        if(uProperties.hasLastApiAccessTime()) {
                            laTime = uProperties.getLastApiAccessTime() > laTime ? uProperties.getLastApiAccessTime() : laTime;
                        }
                    }
                    // Users with none of the three times set are kept with -1.
                    if(laTime == -1 || laTime < timeBefore) {
                        userDetails.put(user.getZuid(), laTime);
                    }
                }
            }
        }
        
        return userDetails;
    }
    
    /**
     * Builds the CSV before resolving recipients, so the per-user lookups in getUserDetailsAsCSV
     * run even when no admin address is found. The mail goes out once, addressed to every
     * collected admin address.
     */
    public static void sendDormantDetailsMailToAdmin(long runningTime, String zaid, Map<String,Long> userDetails, List<AccountMember> admins) throws IAMException {
        
        String csvAttachment = getUserDetailsAsCSV(userDetails);
        String subject = "Important: Dormant and Inactive user account summary for your organisation";
        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append("<div style=\"line-height: 22px;\">")
                      .append("Dear Sir/ Madam,")
                      .append("<br><br>")
                      .append("Greetings from Acme Mail Team!")
                      .append("<br><br>")
                      .append("Please find attached in this email the summary of the user email accounts that have been dormant for more than <b>ONE month</b> in your organisation.")
                      .append("<br><br>")
                      .append("<div style=\"padding-left: 30px;\">")
                      .append("<b>Dormant user accounts</b>: These are the email accounts that are active but not logged in by the user for more than a period of one month.")
                      .append("<br>")
                      .append("</div>")
                      .append("<br><br>")
                      .append("Please refer to the summary and take necessary action as per your organisation policy.")
                      .append("<br><br>")
                      .append("In case of any further queries, feel free to reach out to <a href=\"mailto:support@acme-mail.example\">support@acme-mail.example<a>")
                      .append("<br><br>")
                      .append("<b>Note</b>: Please do not reply to this email as this is an automated email.")
                      .append("<br><br>")
                      .append("Regards,")
                      .append("<br>")
                      .append("Acme Mail Team.")
                      .append("<br><br><br><br>")
                      .append("</div>");
        
        String mailFrom = (String) AccountsConfiguration.ADMIN_EMAIL_ID.getValue();
        StringBuilder mailToBuilder = new StringBuilder();
        
        // Admins whose user lookup returns null or who have no valid verified primary email are
        // skipped.
        for(AccountMember admin : admins) {
            User aUser = IAMProxy._getIAMInstance().getUserAPI().getUserFromZUID(admin.getZuid());
            if(aUser != null) {
                if(IAMUtil.isValid(aUser.getVerifiedPrimaryEmail())) {
                    // A comma is added only before the second and later addresses, giving a list
                    // such as "a@x,b@x".
                    if(mailToBuilder.length() != 0) { 
                        mailToBuilder.append(","); 
                    }
                    mailToBuilder.append(aUser.getVerifiedPrimaryEmail());
                }
            }
        }
        
        // Returns normally without sending, so the caller cannot tell this case from a sent mail.
        if(mailToBuilder.length() == 0) {
            LOGGER.log(Level.INFO, "No Admin Emails for Org {0}", new Object[] { zaid });
            return;
        }
        
        // The CSV string is encoded with the platform default charset via getBytes().
        Attachment statsAttachment = new Attachment(ByteString.copyFrom(csvAttachment.getBytes()), "Dormant_InActive_Users.csv", "text/plain");
        
        SendMail.sendMAIL(mailFrom, mailToBuilder.toString(), null, null, subject, messageBuilder.toString(), SendMail.MailType.ACCOUNT_STATS, statsAttachment);
        
    }

    /**
     * Writes a header row, then one line per user id with the primary email (not the verified one)
     * and the time as text from Util.getDateAsText. A -1 time is passed through unchanged. Ids
     * whose lookup returns null are left out, and row order follows HashMap iteration, so it is
     * unspecified.
     */
    public static String getUserDetailsAsCSV(Map<String, Long> userDetails) throws IAMException {
        
        StringBuilder sb = new StringBuilder();
        sb.append("Email,Last Accessed Time");
        
        for(String zuid : userDetails.keySet()) {
            User user = IAMProxy._getIAMInstance().getUserAPI().getUserFromZUID(zuid);
            if(user == null) {
                continue;
            }
            String pEmail = user.getPrimaryEmail();
            long time = userDetails.get(zuid);
            String sTime = Util.getDateAsText(time);
            
            sb.append("\n").append(pEmail).append(",").append(sTime);
        }
        
        return sb.toString();
        
    }

    /**
     * One runner per organisation; every field is final and set in the constructor.
     */
    public static class OrgDormantUserMailerRunner extends NotificationTaskRunnable {
        
        private final CountDownLatch latch;
        private final long startTime;
        private final String zaid;
        private final long timeBefore;
        
        public OrgDormantUserMailerRunner(CountDownLatch latch, long startTime, String zaid, long timeBefore) {
            this.latch = latch;
            this.startTime = startTime;
            this.zaid = zaid;
            this.timeBefore = timeBefore;
        }
        
        @Override
        public void runTask() {
            try {
                
                // The cache value is the startTime of the last run that reached the send step for
                // this organisation.
                String sLastRunTime = MemCacheUtil.get(MemCacheConstants.ORG, MemCacheConstants.getOrgDormantUserMailerFlagKey(zaid));
                
                // Skip orgs already mailed within the configured buffer window
                if(IAMUtil.isValid(sLastRunTime)) {
                    long slrTime = VO.getLongValue(sLastRunTime);
                    long bufferTime = TimeUnit.HOURS.toMillis((int)AccountsConfiguration.getConfigurationTyped("scheduler.dormant.mailer.next.run.buffer.hour", 12));
                    // With the default 12-hour buffer, a flag stored 10 hours before this
                    // startTime gives slrTime + 12h > startTime, so the organisation is skipped; a
                    // flag 13 hours old lets it proceed.
                    if(slrTime + bufferTime > startTime) {
                        LOGGER.log(Level.INFO, "Last Run Time less than buffer {0}: {1}", new Object[] { zaid, sLastRunTime });
                        return;
                    }
                }
                
                // Admins are fetched before the user scan so that organisations without any admins
                // skip the heavier query.
                List<AccountMember> admins = MobileVerifyResource.getDelegatedAdmins(zaid, 1000);
                if(!IAMUtil.isValidCollection(admins)) {
                    LOGGER.log(Level.INFO, "No Admins for Org {0}", new Object[] { zaid });
                    return;
                }
                
                Map<String,Long> userDetails = OrgDormantUserMailer.fetchDormantUserAndLastAccessedTime(zaid, timeBefore);
                if(IAMUtil.isValidMap(userDetails)) {
                    OrgDormantUserMailer.sendDormantDetailsMailToAdmin(startTime, zaid, userDetails, admins);
                    // The flag is written only after the send call returns, including when it
                    // returned early for lack of admin emails; an exception from the send leaves
                    // the previous flag in place.
                    MemCacheInternalUtil.putString(MemCacheConstants.ORG, MemCacheConstants.getOrgDormantUserMailerFlagKey(zaid), startTime+"");
                }
                
            }
            catch(Exception e) {
                // Exceptions are caught per organisation so one failure does not stop the others,
                // and the finally block still counts down the latch.
                LOGGER.log(Level.WARNING, "Exception in Running, Zaid: "+zaid, e);
            }
            finally {
                latch.countDown();
            }
        }
        
    }
    
    /**
     * Keeps only ids that fully match IAMUtil.onlyNumbers; a null or empty page gives an empty
     * list, which executeInternal skips without creating a latch.
     */
    private static List<String> filterZaids(AgentResourceProto.ZAID[] zaids) {
        List<String> filteredZaid = new ArrayList<String>();
        if(IAMUtil.isValidArray(zaids)) {
            for(AgentResourceProto.ZAID zaid: zaids) {
                if(IAMUtil.onlyNumbers.matcher(zaid.getZaid()).matches()) {
                    filteredZaid.add(zaid.getZaid());
                }
            }
        }
        return filteredZaid;
    }
    
}
