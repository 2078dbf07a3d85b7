/*
 * Emails reminders to users whose email address is still unconfirmed while its
 * account-confirmation digest is inside the confirmation period. execute skips the run when a
 * cache marker for this id and today's date already exists; otherwise it sets the marker and runs
 * the selection. On failure it sends an alarm and rethrows.
 * sendUnconfirmedEmailNotificationToUsers pages through the digests and keeps those on a
 * configured day of age whose user is active, is not a client portal user and still has the email
 * unconfirmed. It groups them under a key made of domain and timezone. sendNotification then
 * queues delayed UnconfirmedEmailNotificationRunnable tasks of up to 50 digests each, and each
 * task builds and sends the reminder mails.
 */
package com.zoho.accounts.scheduler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.NotificationTaskRunnable;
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
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.DBUtil;
import com.zoho.resource.task.TaskExecutor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class UnconfirmedEmailNotification extends SchedulerSetUp
{
    private static final Logger LOGGER = Logger.getLogger(UnconfirmedEmailNotification.class.getName());
    
    @Override
    public void execute(long id) throws Exception {
		LOGGER.log(Level.INFO, "@@@@UNCONFIRMED USER EMAIL NOTIFCATION: Scheduler started. Id - {0}", id);
		try
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd_MM_YYYY");
			// The key joins the scheduler id and the current date, so a second trigger on the same
			// date finds the marker.
			String lastScheduledTimeKey = id+"_"+dateFormat.format(new Date());
			String lastExecutedTime = null;
		
			lastExecutedTime = Util.cacheInternalAPI.getCache(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getUnconfirmedEmailNotification(lastScheduledTimeKey));
			
			if(lastExecutedTime == null)
			{
				// The marker is written before any mail work and expires after 24 hours, so a
				// later trigger that day is skipped even if this run throws.
				Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getUnconfirmedEmailNotification(lastScheduledTimeKey), "true" , 24*60*60*1000L);
			}
			// lastExecutedTime still holds the value read before the write, so the run that just
			// set the marker proceeds.
			if(lastExecutedTime == null)
			{
				int count = sendUnconfirmedEmailNotificationToUsers();
				LOGGER.log(Level.INFO, "@@@@UNCONFIRMED USER EMAIL NOTIFCATION: Scheduler finished. Id - {0}, No of users sent - {1}", new Object[] {id, count});
			}
			else
			{
				LOGGER.log(Level.INFO, "@@@@UNCONFIRMED USER EMAIL NOTIFCATION: Scheduler already finished on this date Id - {0}", id);
			}
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.WARNING, "@@@@UNCONFIRMED USER EMAIL NOTIFCATION: Scheduler exception. Id - {0}, Exception - {1}", new Object[] {id, ex});
			String subject = "Exception at Unconfirmed User Email Notification scheduler" ;
			// The alarm is sent and the exception is rethrown, so the failure reaches both the
			// alarm and the caller.
			com.zoho.accounts.internal.util.Util.sendAlarm(subject, ex.getMessage());
			throw ex;
		}
    }

    /**
     * Returns the number of digests handed to sendNotification for scheduling, summed over all
     * pages. This counts mails queued, not mails delivered.
     */
    public static int sendUnconfirmedEmailNotificationToUsers() throws Exception
	{
		int confirmationPeriod = AccountsConfiguration.CONFIRMATION_PERIOD.toIntValue();

		// For example, a 7-day confirmation period gives 7 × 86,400,000 = 604,800,000 ms.
		long digestExpiryTime = confirmationPeriod * (24 * 60 * 60 * 1000L);
		
	    List<String> tableNames = new ArrayList<String>();
	    tableNames.add(Accounts.RESOURCE.DIGEST.sqlname());
	    long timeDiff = System.currentTimeMillis() - digestExpiryTime;
	    
	    // Selects unvalidated account-confirmation digests for users that were created at or after
	    // now minus the confirmation period, that is, digests whose period has not yet run out.
	    Criteria cri = new Criteria(Column.getColumn(Accounts.RESOURCE.DIGEST.sqlname(), Accounts.RESOURCE.DIGEST.IS_VALIDATED.column()), false, com.zoho.resource.Criteria.Comparator.EQUALS.getOperatorType());
	    cri = cri.and(Column.getColumn(Accounts.RESOURCE.DIGEST.sqlname(), Accounts.RESOURCE.DIGEST.DIGEST_TYPE.column()), AccountsConstants.DigestType.ACCOUNT_CONFIRMATION, com.zoho.resource.Criteria.Comparator.EQUALS.getOperatorType());
        cri = cri.and(Column.getColumn(Accounts.RESOURCE.DIGEST.sqlname(), Accounts.RESOURCE.DIGEST.ZID_TYPE.column()), AccountsConstants.UserType.USER, com.zoho.resource.Criteria.Comparator.EQUALS.getOperatorType(),false);
	    cri = cri.and(Column.getColumn(Accounts.RESOURCE.DIGEST.sqlname(), Accounts.RESOURCE.DIGEST.CREATED_TIME.column()), timeDiff , com.zoho.resource.Criteria.Comparator.GREATER_EQUALS.getOperatorType());
	    
	    SelectQuery sq = QueryConstructor.get(tableNames,cri);
	    sq.setDistinct(true);
	    
	    int startIdx = 1;
		int limit = 1000;
		
		int totalMailSentCount = 0;
		// domainCount lives outside the page loop, so counts for a domain+timezone key accumulate
		// across pages, and sendNotification uses those totals to offset later tasks.
		Map<String, Integer> domainCount = new HashMap<>();
		int count = 0;
		DataObject dO;
		do
		{
			sq.setRange(new Range(startIdx, limit));
			dO = DBUtil.getDataObjectForScheduler(UnconfirmedEmailNotification.class.getSimpleName(), sq);
			
			if(dO == null || dO.isEmpty())
			{
				return totalMailSentCount;
			}
			else
			{
				Iterator<Row> rows = dO.getRows(Accounts.RESOURCE.DIGEST.sqlname());
                // The digest groups and the email list are rebuilt for each page, so each call to
                // sendNotification sees only this page's groups.
                Map<String,List<AccountsDataObject.IAMAccountDigest>> emailsDigestList = new HashMap<>();
                count = 0;
                Map<String, Object> map = null;
                ArrayList<String> emails = new ArrayList<>();
				while (rows.hasNext())
				{
					// Every row read is counted, including skipped or failed ones, so startIdx
					// advances by the full page and the loop repeats only after a page of 1000
					// rows.
					count++;
                    try 
                    {
                         Row digestRow = rows.next();
                         AccountsDataObject.IAMAccountDigest digestObject = new AccountsDataObject.IAMAccountDigest(digestRow);
                         Long createdTime = digestObject.getCreatedTime();
                         // Age is in whole days, truncated, so a digest created 2.9 days ago is 2.
                         // Ages above 0 pass when they appear in the comma-separated notify-days
                         // setting; for example, with "1,3,5" a digest aged 3 days is kept.
                         int createdTimeInInt = (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - createdTime);
                         if(createdTimeInInt > 0 && AccountsConfiguration.UNCONFIRMED_EMAIL_NOTIFY_DAYS.checkCommaSpearatedList(String.valueOf(createdTimeInInt),false))
                         {
                          
						    User user = null;
						    try
						    {
							 // If the user lookup throws an IAMException, user stays null and this
							 // digest is skipped.
							 user = Util.USERAPI.getUser(IAMUtil.getLong(digestObject.getZid()));
						    }
						    catch(IAMException e)
						    {
							 LOGGER.log(Level.WARNING, "@@@@UNCONFIRMED USER EMAIL NOTIFCATION: exception in getting user ", e);
						    }
						
						    if(user != null && user.isActive() && !user.isClientPortalUser())
						    {
						        UserEmail emailObject  = user.getEmail(digestObject.getEmailId());
						        if(emailObject != null && !emailObject.isConfirmed())
						        {
							         String timeZone = user.getTimezone();
							         if(!IAMUtil.isValid(timeZone))
							         {
							        	 // A user without a valid timezone is grouped under the
							        	 // default timezone.
							        	 timeZone = Util.getDefaultTimeZone().toString();
							         }
							 	 
							         String emailID = emailObject.getEmailId();
							         emails.add(emailID);
							         String split[] = emailID.split("@");
                                        
							         // An address with no "@" part is still added to emails for
							         // the bounce lookup but is never grouped, so it receives no
							         // mail.
							         if(split.length > 1)
							         {
							         	String domain = split[1];
							        	// The key looks like "example.com+Asia/Kolkata";
							        	// sendNotification splits it on "+" to recover the domain
							        	// and the timezone.
							        	String tzDomain = domain+"+"+timeZone;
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
						        	}
						        	}
                              
						        }
                            
                            }
                    catch (Exception ex) 
                    {
                        LOGGER.log(Level.WARNING, "@@@@UNCONFIRMED USER EMAIL NOTIFCATION: exception in sending mail to user ", ex);
                    }
				}
                // Bounce statuses for all kept emails are read in one cache call; map stays null
                // when no email on the page qualified.
                if(emails != null && emails.size()>0)
                {
                	MemCacheKey mcKeyArray[] = new MemCacheKey[emails.size()];
                	int i = 0;
                	for(String email : emails)
                	{
                		mcKeyArray[i] = MemCacheConstants.getBouncedEmailStatus(email);
                		i++;
                	}
                	map = Util.cacheInternalAPI.getCache(MemCacheConstants.OPTIONAL_POOL, mcKeyArray);
                }
				totalMailSentCount += sendNotification(emailsDigestList,domainCount,map);
				startIdx += count;
			}
		}
		while(count >= limit);
		return totalMailSentCount;
	}       	    

    /**
     * Handles each domain+timezone group. If the first digest's email has any cached bounce
     * status, the whole group is skipped. Otherwise the group is cut into chunks of 50, and each
     * chunk is scheduled as a delayed task. It returns the total size of the scheduled groups; an
     * exception stops the remaining groups and returns the total so far.
     */
    public static int  sendNotification(Map<String,List<AccountsDataObject.IAMAccountDigest>> emailsDigestList,Map<String,Integer> domainCount,Map<String, Object> map)
    {
    	// Time-of-day delay is on unless this setting is something other than "true".
    	String istimeDelayEnabled = AccountsConfiguration.getConfiguration("scheduler.user.timezone.delay", "true");
    	int totalMails = 0;
    	// limit is the chunk size per task, timeLimit is the spacing in minutes between chunks,
    	// and lowerLimit to upperLimit is the hour window in which no extra delay is added.
    	int limit = 50;
    	int timeLimit = 5;
    	int startHour = 10;
        int lowerLimit = 9;
        int upperLimit = 21;
    	int timeDelay = 0;
    	try
    	{
    		for(Map.Entry<String,List<AccountsDataObject.IAMAccountDigest>> entry : emailsDigestList.entrySet())
    		{
    			List<AccountsDataObject.IAMAccountDigest> ls = entry.getValue();
   	    		String unconfirmedEmailStatus = null;
   	    		String email = ls.get(0).getEmailId();
				if(map != null)
				{
					String key = MemCacheConstants.getBouncedEmailStatus(email).getKey();
					unconfirmedEmailStatus =  map.containsKey(key) ? map.get(key).toString() : null;
				}
   	    		if(unconfirmedEmailStatus == null)
   	    		{
    				Calendar time = Calendar.getInstance();
    				
    				String tzdomain = entry.getKey();
    				String[] domain = tzdomain.split("\\+");
    				
    				if("true".equalsIgnoreCase(istimeDelayEnabled)) // Incase we need to disable time delay
    				{
    					String timeZone = domain[1];
				        long currentTime = System.currentTimeMillis();
    					// The current instant is shifted by the system offset minus the user
    					// offset before its hour is read. For example, a system offset of 0 and a
    					// user offset of +19,800,000 ms moves it back 5.5 hours.
    					int sytemTZ = time.getTimeZone().getOffset(currentTime);
    					int userTZ = TimeZone.getTimeZone(timeZone).getOffset(currentTime);
    					long timeDiff = sytemTZ-userTZ;
    					time.setTimeInMillis(currentTime+timeDiff);
				
    					// The hour becomes a delay in hours. Hour 23 is above 21, giving (24 − 23)
    					// + 10 = 11. Hour 6 is below 9, giving 9 − 6 = 3. Hours 9 to 21 give 0.
    					timeDelay = time.get(Calendar.HOUR_OF_DAY);
    					if(timeDelay > upperLimit)
    					{
    						timeDelay=(24-timeDelay) + startHour;
    					}
    					else if(lowerLimit>timeDelay)
    					{
    						timeDelay=lowerLimit-timeDelay;
    					}
    					else
    					{
    						timeDelay=0;
    					}
    				} 
    			
    				int countOfMails = ls.size();
    				// Example: an accumulated domainCount of 120 and a group of 70 give 120/50 −
    				// 70/50 = 2 − 1 = 1, which pushes every chunk of this group 5 minutes later.
    				int totalDelay = (domainCount.get(tzdomain)/limit)-(countOfMails/limit);
    				// The loop runs at most countOfMails/50 + 1 times; for 70 mails it yields the
    				// chunks 0–50 and 50–70.
    				int delay = (countOfMails/limit);
    				int i=0;
    				int start =0;
    				while(delay >= 0)
    				{
    					int to = start+limit;
    					List<AccountsDataObject.IAMAccountDigest> mailsToBeSend = new ArrayList<AccountsDataObject.IAMAccountDigest>();
    					// The end of each slice is capped at countOfMails, and a start past the
    					// end stops the loop.
    					mailsToBeSend = (start > countOfMails) ? null : ls.subList(start,(countOfMails >= to) ? to : countOfMails);
    					if(mailsToBeSend == null)
    					{
    						break;
    					}
    					// The delay in minutes is 60 × timeDelay + 5 × (|totalDelay| + i). For
    					// example, timeDelay 3 and totalDelay 1 give 185 minutes for the first
    					// chunk and 190 for the second.
    					TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.NotificationExecutor).scheduleTaskDelay(new UnconfirmedEmailNotificationRunnable(domain[0], mailsToBeSend), (60*timeDelay + timeLimit*(Math.abs(totalDelay)+i)),TimeUnit.MINUTES);
    					i++;
    					start+=limit;
    					delay--;   				
    				}
    				// The group's full size is counted once its chunks are scheduled, whatever
    				// each task later sends.
    				totalMails +=countOfMails;
    			}
    			else
    			{
    				LOGGER.log(Level.INFO, "@@@@UNCONFIRMED USER EMAIL NOTIFCATION: Mail send to this email already in bounced state  - {0}", email);
    			}
		    }
    	}
    	catch(Exception ex)
    	{
    		LOGGER.log(Level.WARNING, "@@@@UNCONFIRMED USER EMAIL NOTIFCATION: exception in scheduling task ", ex);
    	}
    	return totalMails;
    }

    

    /**
     * A scheduled task that carries one chunk of digests and their shared domain, and sends a
     * confirmation reminder for each digest.
     */
    public static class UnconfirmedEmailNotificationRunnable extends NotificationTaskRunnable
    {
    	List<AccountsDataObject.IAMAccountDigest> listOfDigest;
    	String domain = null;
    	/**
    	 * The no-argument constructor leaves listOfDigest null, so runTask needs the two-argument
    	 * form.
    	 */
    	public UnconfirmedEmailNotificationRunnable(){}

    	public UnconfirmedEmailNotificationRunnable(String domainName,List<AccountsDataObject.IAMAccountDigest> digestList)
    	{
    		domain = domainName;
    		listOfDigest = digestList;
    	}

    	/**
    	 * A failure on one digest is counted and logged, and the loop moves on to the next digest.
    	 */
    	public void runTask()
		{
			int successCount = 0;
			int failedCount = 0;
			LOGGER.log(Level.INFO, "@@@@UNCONFIRMED USER EMAIL NOTIFCATION: Thread started, no.of mails - {0},domain - {1}", new Object[] { listOfDigest.size(), domain });
			
			for (AccountsDataObject.IAMAccountDigest digest : listOfDigest) 
			{
	           
				try
				{
					String emailID = digest.getEmailId();
					String digestString = digest.getDigest();
					digestString = getDigest(digestString);
					// Age is recomputed at send time, so it can be larger than at selection when
					// the task was delayed by hours.
					int createdTimeInInt = (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - digest.getCreatedTime());
					
					// The link carries the encoded digest and its age in days as sch.
					String url = Util.getIAMURL() + "/signupconfirm?digest=" + com.zoho.accounts.internal.util.Util.encode(digestString) + "&sch=" + createdTimeInInt;
					
					JSONObject jsonMessage = new JSONObject();
					User user = Util.USERAPI.getUser(IAMUtil.getLong(digest.getZid()));
					
					jsonMessage.put(MailUtil.MailConstants.FIRST_NAME.toString(), user.getDisplayName());
					int cperiod = AccountsConfiguration.CONFIRMATION_PERIOD.toIntValue();
					// For example, a 7-day period and an age of 3 give 4 days remaining.
					int daysRemaining = cperiod - createdTimeInInt;
					
					jsonMessage.put(MailUtil.MailConstants.EXPIRY_DAYS.toString(), daysRemaining);
					jsonMessage.put(MailUtil.MailConstants.URL.toString(), url);
					jsonMessage.put("CONTACT_ID", Util.getSupportEmailId(user));
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(digest.getCreatedTime());
					jsonMessage.put("CREATED_TIME", calendar.getTime().toString());
					jsonMessage.put(MailUtil.MailConstants.EMAIL_ID.toString(), emailID);
					jsonMessage.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome()+ File.separator + ".."+ File.separator + "images");
					
					SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.CONFIRMATION_REMINDER,emailID,jsonMessage);				
					sendMail.setLanguage(user.getLanguage());
					if(IAMUtil.isValid(digest.getAppName()))
					{
						sendMail.setAppName(digest.getAppName());
					}
					else
					{
						// Digests without a valid app name are mailed under the fallback app name.
						sendMail.setAppName("AaaServer");
					}
					sendMail.send();
					// The audit counter is keyed by age in days and the digest's own app name,
					// even when the mail used the fallback.
					AuditUtil.incrementConfirmationMailSentInRedis(String.valueOf(createdTimeInInt), digest.getAppName());
										
					successCount++;
					try
					{
					// A 1 ms pause separates sends; an interrupt is logged and the loop continues.
					Thread.sleep(1);
					}
					catch(InterruptedException e)
					{
						LOGGER.log(Level.WARNING, "@@@@UNCONFIRMED USER EMAIL NOTIFCATION: exception, Exception - ",e);
					}
				}
				catch (Exception e)
				{
					failedCount++;
					LOGGER.log(Level.WARNING, "@@@@UNCONFIRMED USER EMAIL NOTIFCATION: Exception : ", e);
				}
			}
			LOGGER.log(Level.INFO, "@@@@UNCONFIRMED USER EMAIL NOTIFCATION: Thread ended,Failed Mails - {0}, success Mails - {1},domain - {2}", new Object[] { failedCount, successCount, domain });
		}

		
		/**
		 * Returns the decrypted form only when it carries the expected prefix. Otherwise, or if
		 * decryption throws, it returns the input unchanged.
		 */
		public String getDigest(String digest)
		{
			try
			{
				// To get RawString.
				String decryptedString = CryptoUtil.EARDecryptWithBackwardCompatibility("iamsecret", digest, true);
				if(!com.zoho.accounts.internal.util.Util.hasPrefixInDigest(decryptedString))
				{
					return digest;
				}
				digest = decryptedString;
			}
			catch (Exception e)
			{
				LOGGER.log(Level.FINE, "@@@@UNCONFIRMED USER EMAIL NOTIFCATION: Exception : ", e);
			}
			return digest;
		}

    }
}
