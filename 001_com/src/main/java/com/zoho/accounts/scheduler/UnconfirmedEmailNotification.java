/*
 * Finds account-confirmation digests that are still unvalidated, belong to users and were created
 * within the confirmation period, then reminds the owners of the matching unconfirmed addresses.
 * run lets the work happen at most once per id and day by checking and then setting a cache flag.
 * sendUnconfirmedEmailNotificationToUsers reads the digest table in pages of 1000 rows. It keeps
 * only digests whose age in days is in a configured list, and groups them by email domain plus
 * user timezone. sendNotification then schedules UnconfirmedEmailNotificationRunnable tasks in
 * batches of 50, delayed into a daytime window and staggered every five minutes. Each task builds
 * and sends one reminder mail per digest.
 */
package com.zoho.accounts.scheduler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.AuditUtil;
import com.zoho.accounts.internal.SchedulerSetUp;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.AccountsDataObject.IAMAccountDigest;
import com.zoho.data.DBUtil;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.task.TaskExecutor.ExecutorConstants;
import com.zoho.resource.task.TaskRunnable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

	/**
 * Scheduler to send email notification for unconfirmed user email id
 */
public class UnconfirmedEmailNotification extends SchedulerSetUp {

	private static final Logger LOGGER = Logger
			.getLogger(UnconfirmedEmailNotification.class.getName());
	
	/**
	 * Entry point called by the scheduler framework; the id only serves to build the per-day guard
	 * key and to label log lines.
	 */
	@Override
	public void run(long id) throws Exception {
		LOGGER.log(Level.INFO,"@@@@UNCONFIRMED USER EMAIL NOTIFCATION: Scheduler started. Id - {0}",id);
        try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd_MM_YYYY");
            // The key joins the scheduler id and today's date, so each id gets a separate guard
            // for each calendar day.
            String lastScheduledTimeKey = id+"_"+dateFormat.format(new Date());
			String lastExecutedTime=null;
			// A non-null value means an earlier run already set the flag today, so the mail pass
			// is skipped.
			lastExecutedTime = Util.cacheInternalAPI.getCache(MemCacheConstants.OPTIONAL_POOL,MemCacheConstants.getUnconfirmedEmailNotification(lastScheduledTimeKey));
			if(lastExecutedTime == null)
			{
				// The flag is stored before any mail work starts and expires after 24 hours. If
				// the pass later fails, a rerun on the same day still sees the flag and does
				// nothing.
				Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getUnconfirmedEmailNotification(lastScheduledTimeKey), "true",24*60*60*1000L);
			}
			if(lastExecutedTime == null){
                int count = sendUnconfirmedEmailNotificationToUsers();
                LOGGER.log(Level.INFO,"@@@@UNCONFIRMED USER EMAIL NOTIFCATION: Scheduler finished. Id - {0}, No of users sent - {1}",new Object[]{id,count});
            }
            else{
                LOGGER.log(Level.INFO,"@@@@UNCONFIRMED USER EMAIL NOTIFCATION: Scheduler already finished on this date Id - {0}",id);
            }
		} catch (Exception ex) {
			// Any failure is logged and raised as an alarm, then rethrown so the scheduler also
			// sees it.
			LOGGER.log(Level.WARNING,"@@@@UNCONFIRMED USER EMAIL NOTIFCATION: Scheduler exception. Id - {0}, Exception - {1}",new Object[]{id,ex});
			String subject = "Exception at Unconfirmed User Email Notification scheduler";
			com.zoho.accounts.internal.util.Util.sendAlarm(subject, ex.getMessage());
			throw ex;
		}
	}

	/**
	 * send notification to user for non confirmed email id
	 *
	 * @throws Exception
	 */
	 public static int sendUnconfirmedEmailNotificationToUsers() throws Exception {

		 int confirmationPeriod = AccountsConfiguration.CONFIRMATION_PERIOD.toIntValue();
		 // Confirmation period in days turned into milliseconds; for example, 7 days gives
		 // 604,800,000 ms.
		 long digestExpiryTime = confirmationPeriod * 24 * 60 * 60 * 1000L;

		 List<String> tableNames = new ArrayList<String>();
		 tableNames.add(Accounts.RESOURCE.DIGEST.sqlname());

		 long timeDiff = System.currentTimeMillis() - digestExpiryTime;

		 // Only unvalidated account-confirmation digests of user type, created no earlier than now
		 // minus the confirmation period, are selected.
		 Criteria criteria = new Criteria(Column.getColumn(Accounts.RESOURCE.DIGEST.sqlname(), Accounts.RESOURCE.DIGEST.IS_VALIDATED.column()), false, com.zoho.resource.Criteria.Comparator.EQUALS.getOperatorType());
			criteria = criteria.and(Column.getColumn(Accounts.RESOURCE.DIGEST.sqlname(), Accounts.RESOURCE.DIGEST.DIGEST_TYPE.column()), AccountsConstants.DigestType.ACCOUNT_CONFIRMATION, com.zoho.resource.Criteria.Comparator.EQUALS.getOperatorType());
			criteria = criteria.and(Column.getColumn(Accounts.RESOURCE.DIGEST.sqlname(), Accounts.RESOURCE.DIGEST.ZID_TYPE.column()), AccountsConstants.UserType.USER,com.zoho.resource.Criteria.Comparator.EQUALS.getOperatorType(), false);
			criteria = criteria.and(Column.getColumn(Accounts.RESOURCE.DIGEST.sqlname(), Accounts.RESOURCE.DIGEST.CREATED_TIME.column()), timeDiff, com.zoho.resource.Criteria.Comparator.GREATER_EQUALS.getOperatorType());

		 SelectQuery sq = QueryConstructor.get(tableNames, criteria);
		 sq.setDistinct(true);

		 // Range start is 1-based; each page asks for up to 1000 rows.
		 int startIdx = 1;
		 int limit = 1000;

		 int count = 0;
		 int totalMailSentCount = 0;		 
		 // domainCount lives across all pages, while emailsDigestList is rebuilt for each page.
		 // sendNotification uses the difference between them to stagger batches after those of
		 // earlier pages.
		 Map<String,Integer> domainCount = new HashMap<String,Integer>();
		 do {
			 sq.setRange(new Range(startIdx, limit));

			 DataObject dO = DBUtil.getDataObjectForScheduler(UnconfirmedEmailNotification.class.getSimpleName(), sq);

			 if (dO == null || dO.isEmpty()) {
				 break;
			 }
			 Iterator<Row> rows = dO.getRows(Accounts.RESOURCE.DIGEST.sqlname());
			 Map<String,List<AccountsDataObject.IAMAccountDigest>> emailsDigestList = new HashMap<String, List<AccountsDataObject.IAMAccountDigest>>();
			  // count tallies every row read, skipped or not, so it reflects the page size for the
			  // paging test below.
			  count = 0;
			 Map<String, Object> map = null;
			 ArrayList<String> emails = new ArrayList<String>();
			 while (rows.hasNext()) {
				 count++;
				 try {
					 Row digestRow = rows.next();
					 IAMAccountDigest digestObject = new IAMAccountDigest(digestRow);

					 Long createdTime = digestObject.getCreatedTime();
					 // Whole days since the digest was created, rounded down.
					 int createdTimeInInt =  (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - createdTime);

						// Digests less than one day old, or whose age is not in the configured
						// list, get no mail. For example, if the list holds 3 and 7, only digests
						// exactly 3 or 7 days old pass.
						if (createdTimeInInt <= 0 || !AccountsConfiguration.UNCONFIRMED_EMAIL_NOTIFY_DAYS.checkCommaSpearatedList(String.valueOf(createdTimeInInt),false))
							 continue;

					 User user = null;
					 try {
						 // A lookup failure is only logged, and the null user is then skipped.
						 user = Util.USERAPI.getUser(IAMUtil.getLong(digestObject.getZid()));
					 } catch (IAMException e) {
						 LOGGER.log(Level.WARNING,"@@@@UNCONFIRMED USER EMAIL NOTIFCATION: exception in getting user ", e);
					 }
					 if (user == null || !user.isActive() || user.isClientPortalUser()) {
						 continue;
					 }
					 UserEmail emailObject = user.getEmail(digestObject.getEmailId());
					 // The digest's address must still be on the user and still unconfirmed.
					 if (emailObject == null || emailObject.isConfirmed()) {
						 continue;
					 }
					 String timeZone = user.getTimezone();
					 // When the user has no valid timezone, the JVM default zone is used in the
					 // grouping key instead.
					 if (!IAMUtil.isValid(timeZone)) {
						 timeZone = TimeZone.getDefault().toString();
					 }
					 String emailID = emailObject.getEmailId();
					 // Every surviving address goes into the bounce lookup, even one without an
					 // '@' that is left out of the groups.
					 emails.add(emailID);
					 String[] parts = emailID.split("@");

					 if(parts.length>1)
					 {
						 String domain = parts[1];
						 // The group key has the form domain+timezone; sendNotification splits it
						 // on '+' to get both parts back.
						 String tzDomain = domain +"+"+ timeZone ;
						 if(!domainCount.containsKey(tzDomain))
						 {
							 domainCount.put(tzDomain, 1);
						 }
						 else
						 {
							 domainCount.put(tzDomain, domainCount.get(tzDomain)+1);
						 }
						 
						 if(!emailsDigestList.containsKey(tzDomain))
						 {
							List<AccountsDataObject.IAMAccountDigest> email = new ArrayList<AccountsDataObject.IAMAccountDigest>();
							email.add(digestObject);
							emailsDigestList.put(tzDomain,email);
						 }
						 else
						 {
							 emailsDigestList.get(tzDomain).add(digestObject);
						 }
					 }
				 } catch (Exception e) {
					 // A failure on one row is logged and the loop moves on to the next row.
					 LOGGER.log(Level.WARNING,"@@@@UNCONFIRMED USER EMAIL NOTIFCATION: exception in sending mail to user ", e);
				 }
			 }

             // When the bounced-mail webhook setting is on, all the page's addresses are looked up
             // in a single batched cache read. The result map stays null otherwise.
             if(AccountsConfiguration.ENABLE_ZEPTO_MAIL_BOUNCED_WEBHOOK.toBooleanValue() && emails != null && emails.size() >0)
             {
                 MemCacheKey[] mcKeyArray = new MemCacheKey[emails.size()]; int i = 0;
                 for(String email: emails)
                 {
                     mcKeyArray[i] = MemCacheConstants.getBouncedEmailStatus(email);
                     i++;
                 }
                 map = Util.cacheInternalAPI.getCache(MemCacheConstants.OPTIONAL_POOL, mcKeyArray);
             }

              // Groups from this page are scheduled before the next page is read; the return adds
              // up the mails scheduled.
              totalMailSentCount += sendNotification(emailsDigestList,domainCount,map);

			 // The next page starts after the rows just read; a page shorter than 1000 rows ends
			 // the loop.
			 startIdx += count;

		 } while (count >= limit);
		 return totalMailSentCount;
	 }


	 /**
	  * Schedules delayed send tasks for each domain+timezone group and returns how many digests
	  * were handed to tasks. An exception stops scheduling for the remaining groups and returns
	  * the count so far.
	  */
	 public static int sendNotification(Map<String,List<AccountsDataObject.IAMAccountDigest>> emailsDigestList, Map<String,Integer> domainCount, Map<String, Object> map)
	 {
		 // When this setting is anything other than "true", timeDelay stays 0 and only the batch
		 // stagger applies.
		 String istimeDelayEnabled = AccountsConfiguration.getConfiguration("scheduler.user.timezone.delay","true");
		 int totalMails =0;
		 
         // Batches hold up to 50 digests and are spaced 5 minutes apart; hours 9 and 21 bound the
         // send window, and 10 is the restart hour after a late run.
         int limit =50;
         int timeLimit = 5;
         int startHour = 10;
         int lowerLimit = 9;
         int upperLimit =21;
         int timeDelay=0;
         
		 try
		 {	         
			 for(Entry<String, List<AccountsDataObject.IAMAccountDigest>> entry : emailsDigestList.entrySet())
			 {
				 List<AccountsDataObject.IAMAccountDigest> ls = entry.getValue();
				 
				 // Only the group's first address is checked in the bounce map; a bounced status
				 // on it skips the whole group.
				 String unconfirmedEmailStatus = null; String email = ls.get(0).getEmailId();
				 if(map !=null)
				 {
					 String key = MemCacheConstants.getBouncedEmailStatus(email).getKey();
					 unconfirmedEmailStatus = map.containsKey(key) ? map.get(key).toString() : null;
				 }
				 if(unconfirmedEmailStatus ==null)
				 {
					 Calendar time = Calendar.getInstance();
					 String tzdomain = entry.getKey();
					 String[] domain = tzdomain.split("\\+");
					 if("true".equalsIgnoreCase(istimeDelayEnabled))
					 {
						 String timeZone = domain[1];
						 long currentTime = System.currentTimeMillis();
						 // The current time is shifted by the system offset minus the user zone's
						 // offset, and its hour is read in the system zone.
						 int sytemTZ = time.getTimeZone().getOffset(currentTime);
						 int userTZ = TimeZone.getTimeZone(timeZone).getOffset(currentTime);
						 long timeDiff = sytemTZ - userTZ;
						 time.setTimeInMillis(currentTime+timeDiff);
						 timeDelay = time.get(Calendar.HOUR_OF_DAY);
						 // For example, hour 22 gives 24 - 22 + 10 = 12 hours, and hour 6 gives 9
						 // - 6 = 3 hours; hours 9 to 21 give no wait.
						 if(timeDelay > upperLimit) // SCHEDULE to 10 AM if time exceeds from 9 PM
						 {
							 timeDelay = 24 - timeDelay + startHour;
						 } else if (lowerLimit > timeDelay) //Schedule to 9 AM if time is before 9 AM
						 {
							 timeDelay = lowerLimit - timeDelay;
						 }else{
							 timeDelay =0;
						 }
					 }
					 int countOfMails = ls.size();
					 // Counts the batches earlier pages already used for this key. For example,
					 // 120 earlier digests plus 30 now give 150/50 - 30/50 = 3, so this page's
					 // first batch starts 15 minutes in.
					 int totalDelay = (domainCount.get(tzdomain)/limit)-(countOfMails/limit);
					 // Number of extra loop passes; 120 digests give 2, so three batches cover
					 // 0-50, 50-100 and 100-120.
					 int delay = (countOfMails/limit);
					 int i = 0 ;
					 int start = 0;
					 while(delay>=0)
					 {
					 int to = start +limit;
					 List<IAMAccountDigest> mailsToBeSend = new ArrayList<IAMAccountDigest>();
					 // subList shares the group list, and its end is capped at the group size.
					 mailsToBeSend = start > countOfMails ? null: ls.subList(start, countOfMails >= to ? to : countOfMails);
					 if(mailsToBeSend== null)
					 {
						 break;
					 }
					 // Delay in minutes is the hour wait times 60 plus five minutes per earlier
					 // batch. For example, a 3-hour wait and batch index 1 with no earlier pages
					 // give 180 + 5 = 185 minutes.
					 TaskExecutor.getInstance(ExecutorConstants.NotificationExecutor).scheduleTaskDelay(new UnconfirmedEmailNotificationRunnable(domain[0],mailsToBeSend), (timeDelay*60) + ((Math.abs(totalDelay) + i) * timeLimit), TimeUnit.MINUTES);
					 i += 1;
					 delay -= 1;
					 start +=limit;
					 }
					 // Counts the whole group, whether or not every batch's task later sends
					 // successfully.
					 totalMails += countOfMails;

				 }
				 else
				 {
					 LOGGER.log(Level.INFO,"@@@@UNCONFIRMED USER EMAIL NOTIFCATION: Mail send to this email already in bounced state  - {0}",email);
				 }
			 }
		 }catch(Exception e)
		 {
			 LOGGER.log(Level.WARNING,"@@@@UNCONFIRMED USER EMAIL NOTIFCATION: exception in scheduling task ", e);
		 }
		 return totalMails;
	 }


	 /**
	  * Task that sends one reminder per digest in its batch; the domain is kept only for log
	  * lines.
	  */
	 public static class UnconfirmedEmailNotificationRunnable extends TaskRunnable{

	 List<IAMAccountDigest> listOfDigest;
	 String domain =null;
	 public UnconfirmedEmailNotificationRunnable()
	 {

	 }

	 public UnconfirmedEmailNotificationRunnable(String domainName,List<IAMAccountDigest> digestList)
	 {
		 this.domain= domainName;
		 this.listOfDigest = digestList;
	 }

	 /**
	  * Sends the mails one by one, so a failure on one digest is counted and logged and the rest
	  * still go out.
	  */
	 public void runTask() {
	 	int successCount = 0;
	 	int failedCount=0;
		 LOGGER.log(Level.INFO, "@@@@UNCONFIRMED USER EMAIL NOTIFCATION: Thread started, no.of mails - {0},domain - {1}", new Object[]{listOfDigest.size(),this.domain});
		 for(IAMAccountDigest digest : listOfDigest)
		 {
             try
             {
                 String emailID  = digest.getEmailId();
                  String digestString = digest.getDigest();
                 // Uses the decrypted form when it carries the expected prefix, and the stored
                 // value otherwise.
                 digestString = getDigest(digestString);
                 int createdTimeInInt = (int)TimeUnit.MILLISECONDS.toDays((System.currentTimeMillis()-digest.getCreatedTime()));
                 // The link carries the encoded digest and its age in days as sch.
                 String url = Util.getIAMURL() + "/confirm?DIGEST=" + com.zoho.accounts.internal.util.Util.encode(digestString)+"&sch="+createdTimeInInt;
                 JSONObject jsonMessage = new JSONObject();
                 User user = Util.USERAPI.getUser(IAMUtil.getLong(digest.getZid()));
                 jsonMessage.put(MailUtil.MailConstants.FIRST_NAME.toString(), user.getDisplayName());
                 int cperiod = AccountsConfiguration.CONFIRMATION_PERIOD.toIntValue();
                 // Days left before expiry; for example, a period of 7 and an age of 3 give 4.
                 int daysRemaining = cperiod - createdTimeInInt;
                 jsonMessage.put(MailUtil.MailConstants.EXPIRY_DAYS.toString(), daysRemaining);
                 jsonMessage.put(MailUtil.MailConstants.URL.toString(), url);
                 jsonMessage.put("CONTACT_ID",Util.getSupportEmailId(user));
                 Calendar calendar = Calendar.getInstance();
                 calendar.setTimeInMillis(digest.getCreatedTime());
                 jsonMessage.put("CREATED_TIME",calendar.getTime().toString());
				 jsonMessage.put(MailUtil.MailConstants.EMAIL_ID.toString(), emailID);
				 jsonMessage.put("IMG_PATH",com.zoho.accounts.internal.util.Util.getServerHome() + File.separator +".."+File.separator+"images");
                 SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.CONFIRMATION_REMINDER,emailID, jsonMessage);
                 sendMail.setLanguage(user.getLanguage());
                 // The digest's app name is used when valid, otherwise a fixed default name; the
                 // audit counter below still gets the raw app name.
                 if(IAMUtil.isValid(digest.getAppName())){
                	 sendMail.setAppName(digest.getAppName());
                 }else{
                	 sendMail.setAppName("AaaServer");
                 }
                 sendMail.send();
                 // The per-age counter is increased only after send returns without an exception.
                 AuditUtil.incrementConfirmationMailSentInRedis(String.valueOf(createdTimeInInt),digest.getAppName());
                 successCount++;
                 // A one-millisecond pause between sends; if it is interrupted, the event is
                 // logged and the loop goes on.
                 try {
                     Thread.sleep(1);
                 } catch (InterruptedException e) {
                     LOGGER.log(Level.WARNING,"@@@@UNCONFIRMED USER EMAIL NOTIFCATION: exception, Exception - ", e);
                 }
             }
             catch (Exception e)
             {
                 failedCount++;
                 LOGGER.log(Level.WARNING,"@@@@UNCONFIRMED USER EMAIL NOTIFCATION: Exception : ", e);
             }
		 }
         LOGGER.log(Level.INFO,"@@@@UNCONFIRMED USER EMAIL NOTIFCATION: Thread ended,Failed Mails - {0}, success Mails - {1},domain - {2}",new Object[]{failedCount,successCount,this.domain});
	 }
	/**
	 * Tries to decrypt the stored digest and returns the decrypted text only when it has the
	 * expected prefix. A failed decryption or a missing prefix both return the input unchanged.
	 */
	public String getDigest(String digest) {
         try {
             String decryptedString = CryptoUtil.decrypt("iamsecret", digest);
              if(!com.zoho.accounts.internal.util.Util.hasPrefixInDigest(decryptedString)){
                       return digest;
               }else{
                       return decryptedString;
                 }
         } catch(Exception e) {
            LOGGER.log(Level.FINE,"@@@@UNCONFIRMED USER EMAIL NOTIFCATION: Exception : ", e); 
         }
        return digest;
     }
}
}
