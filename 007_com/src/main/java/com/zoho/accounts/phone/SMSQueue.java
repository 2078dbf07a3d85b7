/*
 * Queues and sends one SMS, OTP, voice call or notification per task, and keeps the spam,
 * rate-limit and resend counters used around that send. The static enqueue methods build the audit
 * record and message and work out the retry number. They then submit a new instance to the
 * notification executor and store its Future on it. Later, runTask validates the number through
 * checkSpamStatus, picks a provider for the use case and type, records the response and sends the
 * audit. Hit limits and resend counts live in the memcache optional pool when that pool and
 * caching are on; without it, hit limits are skipped and resend counts fall back to a local LRU
 * map. After each run, queue wait time and queue occupancy decide whether the executor's core pool
 * size changes.
 */
package com.zoho.accounts.phone;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.LRUCacheMap;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.NotificationTaskRunnable;
import com.adventnet.iam.internal.PhoneUtil;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.adventnet.zoho.BeanProxy;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.resource.ResourceException;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.util.ThreadLocalObjects;
import com.zoho.resource.util.logs.LogsRequestThreadlocal;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Each instance carries exactly one message; its runTask may run twice, because the first run that
 * throws a general exception schedules the same instance again.
 */
public class SMSQueue extends NotificationTaskRunnable{
    
    private static final Logger LOGGER = Logger.getLogger(SMSQueue.class.getName());

    /**
     * Shared by every instance in the JVM: maps an exception's toString text to its occurrence
     * counter so handleException can space out alerts. Aged entries are replaced on the next
     * occurrence, not removed.
     */
    private static HashMap<String,ExObject> exMonitorMap = new HashMap<String,ExObject>();
    /**
     * Local fallback for resend counts when the memcache optional pool is off, keyed
     * "zuid_mobile_usecase". Its expiry comes from the same config key that sets the memcache
     * expiry, default 15 minutes.
     */
    private static final LRUCacheMap<String,Integer> MOBILE_NUMBER_USECASE_RETRY_COUNT = new LRUCacheMap<String,Integer>(5000,1000,IAMUtil.getInt(AccountsConfiguration.getConfiguration("mobile.retry.count.cleanup.duration.minutes", "15")),TimeUnit.MINUTES);
    
    /**
     * Holds the full mobile number, ids, type and language for the audit; runTask reads the mobile
     * and type back from it, and checkSpamStatus may rewrite the mobile.
     */
    private AuditResourceProto.ZAIDSMSAuditTemplate.Builder smsAuditBuilder = null;
    
    /**
     * The one executor used for submission, the delayed retry, queue information and core pool
     * size changes.
     */
    private static final TaskExecutor.ExecutorConstants SMS_EXECUTOR = TaskExecutor.ExecutorConstants.NotificationExecutor;
    /**
     * Counts runs that ended in a general exception; runTask schedules a retry only while it is
     * still 0, so each task retries at most once.
     */
    private int attempt=0;
    /**
     * Captured on the enqueuing thread, so log lines written later on the executor thread still
     * carry the originating request ID.
     */
    private String requestID=null;
    /**
     * Set by enqueue right after submission; runTask hands it to TaskMonitor with a timeout.
     */
    private Future futureTask = null;
    private MobileNoValidator validator = null;
	/**
	 * Replaced as a whole by checkSpamStatus when the national number is normalised, so callers
	 * read it through getSMSData each time rather than keeping a copy.
	 */
	private SMSData smsData = null; 
	
	

    /**
     * Takes the mobile and language code for SMSData from the audit builder, so the builder must
     * already hold the full number with its dialing code. The SMSData's creation time is what
     * runTask later measures queue wait against.
     */
    public SMSQueue(AuditResourceProto.ZAIDSMSAuditTemplate.Builder smsAuditBuilder,String verifyCode,String langVariant,String message,String validity,AccountsInternalConst.MobileSMSUseCase usecase,String countryCode,String ipAddress,int retryNumber,int useCaseType,User user,MobileNoValidator validator ) {
        this.smsAuditBuilder = smsAuditBuilder;
        attempt=0;
        requestID = LogsRequestThreadlocal.getRequestID();
        this.validator = validator;
        smsData = new SMSData(verifyCode, langVariant, user, message, validity, usecase, countryCode, ipAddress, retryNumber, useCaseType, SMSUtil.getTermsVersion(user), smsAuditBuilder.getMobileNo(), smsAuditBuilder.getLanguageCode());
    }
    
    public AuditResourceProto.ZAIDSMSAuditTemplate.Builder getSmsAuditBuilder(){
    	return this.smsAuditBuilder;
    }
    public String getRequestID(){
    	return this.requestID;
    }
    /**
     * May be null when the task starts running before enqueue has stored the Future.
     */
    public Future getFutureTask() {
    	return futureTask;
    }
    public void setFutureTask(Future futureTask) {
    	this.futureTask = futureTask;
    }
    public MobileNoValidator getMobileNoValidator() {
    	return validator;
    }
	public SMSData getSMSData() {
		return this.smsData;
	}

    /**
     * Same as the full form, with a null validity.
     */
    public static boolean enqueue(SMS.SMSType type,String zaid,String zuid,String mobileNo, String countryCode, String langCode,String langVariant,String verifyCode,String message,AccountsInternalConst.MobileSMSUseCase usecase, User user){
    	return enqueue(type, zaid, zuid, mobileNo, countryCode, langCode, langVariant, verifyCode, message, null, usecase, user);
    }

    /**
     * Builds the message from the use-case template and params. It uses the given mobile or else
     * the user's SMS mobile, and enqueues with the user's SMS-supported locale. Returns false when
     * the user or mobile is null or the message lookup throws ResourceException.
     */
    public static boolean customSMSQueue(SMS.SMSType type,User user,AccountsInternalConst.MobileSMSUseCase usecase, final AccountsProto.Account.User.UserMobile userMobile, String... params) {
        try {
            DataHandler dataHandler =  DataHandler.getInstance();
            String message = dataHandler.getSMSMessageByUser(usecase,user, null,dataHandler.getServiceName(IAMUtil.getCurrentRequest()),params);
            if(user == null){
                return false;
            }
            AccountsProto.Account.User.UserMobile mobile = userMobile;
            if(mobile == null) {
                mobile = PhoneUtil.getMobileNumberForSMS(user);
            }
            if(mobile == null){
                return false;
            }
            // The locale's language becomes the language code and its country becomes the language
            // variant.
            Locale locale = SMSUtil.getSMSSupportedLocale(user.getLanguageWithVariant());
            return enqueue(type, user.getZaid(), user.getZuid(), mobile.getMobile(), mobile.getCountryCode(), locale.getLanguage(), locale.getCountry(), null, message, usecase, user);
        } catch (ResourceException rex) {
            LOGGER.log(Level.WARNING, "Exception whlile scheduling the SMS task {0}", rex);
        }
        return false;
    }

    /**
     * Returns true once the task is submitted and false when the number is empty, SMS is off or
     * anything throws. The send itself happens later, so true does not mean delivery.
     */
    public static boolean enqueue(SMS.SMSType type,String zaid,String zuid,String mobileNo, String countryCode, String langCode,String langVariant,String verifyCode,String message,String validity,AccountsInternalConst.MobileSMSUseCase usecase, User user){
    	try {
    		// getISDCode gives -1 when no code is known, and the number is then used as given.
    		// Otherwise the dialing code is prefixed: a code of 44 and "7700900000" give
    		// "447700900000". originalNo keeps the national form for MobileNoValidator.
    		int dialingCode = SMSUtil.getISDCode(countryCode);
        	String originalNo = mobileNo;
            if(dialingCode!=-1){
            	mobileNo=dialingCode+mobileNo;
            }
            if(!IAMUtil.isValid(mobileNo)){
            	return false;
            }
            
            // On a client portal server, a valid current ZAAID replaces the passed zaid in the
            // audit.
            if (ClientPortalUtil.isClientServer()) {
		        String zaaid = ClientPortalUtil.getCurrentZAAID();
		        if (Util.isValid(zaaid)) {
		        	zaid = zaaid;
		        }
		    }

        /********************************************************************************/
        /*	Checking if SMS provider is enabled   										*/
        /********************************************************************************/
        if(!SMSUtil.isSMSEnabled()){
            return false;
        }
	        // Every field runTask and checkSpamStatus later read back (mobile, type, ids) is set
	        // here.
	        AuditResourceProto.ZAIDSMSAuditTemplate.Builder smsAuditBuilder = AuditResourceProto.ZAIDSMSAuditTemplate.newBuilder().setZaid(zaid).setZid(zuid).setMobileNo(mobileNo).setType(type.getIntegerValue()).setLanguageCode(langCode);
        
        // A fresh send resets the resend counter for this user, number and use case, while a
        // resend increments it. The new count becomes the retry number, and -1 marks a send that
        // is not a resend.
        boolean isResendOperation = usecase.isResendOperation();
        if(!isResendOperation) {
        	//If queueing the task as a part of resend OTP operation, do not clear the mobile number usecase retry count
            clearMobileNumberUseCaseRetryCount(zuid, mobileNo, usecase);
        }
        // useCaseType is 0 for setup operations and 1 otherwise; the remote address is null when
        // there is no current request.
        SMSQueue smsQueue = new SMSQueue(smsAuditBuilder, verifyCode, langVariant, message, validity, usecase, countryCode,IAMUtil.getCurrentRequest()!=null?IAMUtil.getCurrentRequest().getRemoteAddr():null,(isResendOperation?incrementAndGetMobileNumberUseCaseRetryCount(zuid, mobileNo, usecase):-1),usecase.isSetupOperation()?0:1,user, MobileNoValidator.getInstance(countryCode, originalNo, usecase, IAMUtil.getCurrentRequest(), user));
        /********************************************************************************/
        /*	Scheduling SMS sending 	task												*/
        /********************************************************************************/
         FutureTask  future = (FutureTask)(TaskExecutor.getInstance(SMS_EXECUTOR).submitTask(smsQueue));
         // Set after submission; if the executor starts the task first, runTask sees null, skips
         // TaskMonitor and logs at FINE.
         smsQueue.setFutureTask(future);
        return true;
    	} catch (Exception e) {
    		LOGGER.log(Level.WARNING, "Exception whlile scheduling the SMS task {0}", e);
		}
    	return false;

    }
    
    /**
     * OTP form: builds the message from the use-case template with an expiry text based on
     * otpCreatedTime, appends the client's auto-fill hash key when one is found, and enqueues.
     * Returns false when SMS is off or anything throws.
     */
    public static boolean enqueue(SMS.SMSType type,User user, String mobileNo, String countryCode, String verifyCode, AccountsInternalConst.MobileSMSUseCase usecase, long otpCreatedTime){
    	try {
	    	if(!SMSUtil.isSMSEnabled()){
	            return false;
	        }
	    	Locale local = I18NUtil.getLocale(user);
	    	int dialingCode = SMSUtil.getISDCode(countryCode);
	    	String originalNo = mobileNo;
	        if(dialingCode!=-1){
	        	mobileNo=dialingCode+mobileNo;
	        }
	        // The audit language is taken from the user's locale; ids are filled in by the
	        // branches below.
	        AuditResourceProto.ZAIDSMSAuditTemplate.Builder smsAuditBuilder = AuditResourceProto.ZAIDSMSAuditTemplate.newBuilder().setMobileNo(mobileNo).setType(type.getIntegerValue()).setLanguageCode(local.getLanguage());

	        String zuid = null;
	        String auditZAID = null;
	        // Audit ids: on a client portal server, the ZAAID if valid, else the ZAID, with the
	        // user's ZUID or "<id>_zuid". Otherwise the user's own ids are used, and with no user
	        // "system" and "system_zuid". The chosen zuid also keys the resend counter.
	        if(ClientPortalUtil.isClientServer()) {
	            String zaid = ClientPortalUtil.getCurrentZAID();
	            String zaaid = ClientPortalUtil.getCurrentZAAID();
	            auditZAID = Util.isValid(zaaid) ? zaaid : zaid;
	            zuid = user != null ? user.getZuid() : auditZAID + "_zuid";
	            smsAuditBuilder.setZaid(auditZAID).setZid(zuid);
	        } else if (user != null) {
		        zuid = user.getZuid();
		        smsAuditBuilder.setZaid(user.getZaid()).setZid(zuid);
	        } else {
	            auditZAID = "system";
                zuid = auditZAID + "_zuid";
                smsAuditBuilder.setZaid(auditZAID).setZid(zuid);
	        }
	        // The service name is read from the current request, so a call without one throws here
	        // and the method returns false.
	        HttpServletRequest request = IAMUtil.getCurrentRequest();
	        String validitydatetime = SMSUtil.getExpiryForMessage(user, local.toString(), otpCreatedTime);
	        String message = DataHandler.getInstance().getSMSTemplate(usecase, local, validitydatetime, request.getParameter("servicename"));

	        /*Fetch hashkey if otp is from oauth2*/
	        String hashCode = null;
	        boolean isResendOperation = usecase.isResendOperation();
	        // Thread-local OAuthParams take precedence; otherwise the hash key is read only for a
	        // current token whose client category is MOBILE_APP. A failure here only drops the
	        // hash key and the SMS is still queued.
	        try {
	        	OAuthToken token = AccountsUtil.getCurrentOAuthToken();
	        	OAuthParams oauthParams = (OAuthParams) ThreadLocalObjects.getThreadLocal("OAuthParams");
	        	if(oauthParams != null) {
	        		hashCode = OAuth2Util.getClientPropertyValue(oauthParams.getOAuthClientObject(), AccountsInternalConst.OAuthClientPropertiesConstants.OTP_AUTO_FILL_HASHKEY.getOAuthClientProperty());
	        	}else if (token != null && AccountsConstants.OAuthClientCategory.getOAuthClientCategory(token.getClientType()) == AccountsConstants.OAuthClientCategory.MOBILE_APP) {
					hashCode = OAuth2Util.getClientPropertyValue(token.getClientZID(), true, AccountsInternalConst.OAuthClientPropertiesConstants.OTP_AUTO_FILL_HASHKEY.getOAuthClientProperty());
				}

			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception occured whlile fetching hashcode", e);
			}
	        // The hash key goes at the very end of the message, after one space.
	        if(hashCode != null) {
	        	message += " " + hashCode;
	        }
	        if(!isResendOperation) {
	        	//If queueing the task as a part of resend OTP operation, do not clear the mobile number usecase retry count
	        	clearMobileNumberUseCaseRetryCount(zuid, mobileNo, usecase);
	        }
	        // The locale's country is passed as the language variant, and the computed expiry text
	        // as validity.
	        SMSQueue smsQueue = new SMSQueue(smsAuditBuilder, verifyCode, local.getCountry(), message, validitydatetime, usecase, countryCode,IAMUtil.getCurrentRequest()!=null?IAMUtil.getCurrentRequest().getRemoteAddr():null,(isResendOperation?incrementAndGetMobileNumberUseCaseRetryCount(zuid, mobileNo, usecase):-1),usecase.isSetupOperation()?0:1,user, MobileNoValidator.getInstance(countryCode, originalNo, usecase, request, user));
	        /********************************************************************************/
	        /*	Scheduling SMS sending	task												*/
	        /********************************************************************************/
	        FutureTask  future = (FutureTask)(TaskExecutor.getInstance(SMS_EXECUTOR).submitTask(smsQueue));
	        smsQueue.setFutureTask(future);
	        return true;
    	} catch (Exception e) {
    		LOGGER.log(Level.WARNING, "Exception whlile scheduling the SMS task {0}", e);
		}
    	return false;

    }
    /**
     * Runs on the executor thread, or on the caller's thread for sendInstantSMS. The spam and
     * limit checks must pass before any provider call. An IAMException from them ends the task
     * with no audit and no load handling, while every other outcome reaches both.
     */
    public void runTask() {
    	if (smsAuditBuilder == null) {
    		return;
    	}
    	long runTime = System.currentTimeMillis();
    	try {
    		if (futureTask != null) {
                // The monitor timeout is the configured SMS timeout plus 5000.
                TaskMonitor.invoke(futureTask,com.zoho.resource.task.ExecutorConstants.valueOf(SMS_EXECUTOR.name()),AccountsConfiguration.SMS_TIMEOUT.toIntValue()+5000,toString());
            } else {
            	LOGGER.log(Level.FINE,"Null value for futureTask received while sending SMS. {0}",toString());
            }
            
            // The type is read back as an index into values(), so the integer stored through
            // getIntegerValue must equal each type's position.
            SMS.SMSType smsType = SMS.SMSType.values()[smsAuditBuilder.getType()];
            try {
            	// Passing this selects the queued-send path, which applies the ZUID limit and
            	// validateSMS and may replace smsData and the audit mobile, so later steps read
            	// both afresh.
            	checkSpamStatus(smsAuditBuilder.getMobileNo(), smsAuditBuilder.getZid(), smsAuditBuilder.getZaid(), smsData.getUseCase(),smsData.getCountryCode(),smsData.getIpAddress(), this);
			} 
			catch(IAMException e) {
				LOGGER.log(Level.WARNING, "User identified as Spam and blocked. "+toString()+" Exception :: ", e);
				AccountsSetup.getInstance().incrementAuditStats("MOBILE_SPAM_BLOCK");
				return;
			}

            // The use case is recorded on the audit only after the spam check has passed.
            smsAuditBuilder.setUsecase(smsData.getUseCase().getIntValue());
            // When the chosen provider is disabled, nothing is sent and no stat is counted, but
            // the audit still goes out without a response.
            MobileTransactionApi impl = SMSUtil.getMobileTransactionImplForUseCase(smsData.getUseCase(), smsType.getTransactionType());
            if(impl.getProvider().isEnabled()) {
                String response=null;
                switch(smsType){
                    case sms:
                    	smsData.setVerifyCode("ACME");
    					response = impl.sendSMS(smsData);
    					// Stat key is "usecase_transactiontype_provider".
    					AccountsSetup.getInstance().incrementAuditStats(smsData.getUseCase()+"_"+smsType.getTransactionType()+"_"+impl.getProvider().name());
                        break;
					// On a client portal, OTP and verification messages go through the portal's
					// own provider, yet the stat below still names impl's provider.
					case verification_sms:
					case one_time_password:
						if(DataHandler.getInstance().isClientPortal()) {
							response = ClientPortalUtil.getPortalSMSProvider(smsAuditBuilder.getZaid()).sendSMS(smsData);
						} else {
							response = impl.sendSMS(smsData);
						}
    					AccountsSetup.getInstance().incrementAuditStats(smsData.getUseCase()+"_"+smsType.getTransactionType()+"_"+impl.getProvider().name());
                        break;
                    case verification_call:
                        response = impl.sendCall(smsData);
                        AccountsSetup.getInstance().incrementAuditStats(smsData.getUseCase()+"_"+smsType.getTransactionType()+"_"+impl.getProvider().name());
                        break;
                    // Notification SMS use the bulk send, on either provider.
                    case notification_sms:
                    	if (DataHandler.getInstance().isClientPortal()) {
							response = ClientPortalUtil.getPortalSMSProvider(smsAuditBuilder.getZaid()).sendBulkSMS(smsData);
						} else {
							response = impl.sendBulkSMS(smsData);
						}
						AccountsSetup.getInstance().incrementAuditStats(smsData.getUseCase()+"_"+smsType.getTransactionType()+"_"+impl.getProvider().name());
                        break;
                }
                // Off by default; when on, the full message body is logged at INFO.
                if((Boolean)AccountsConfiguration.getConfigurationTyped("enable.sms.content.debug.log", false)){
                    LOGGER.log(Level.INFO,"SMS sent. {0} | Message {1}",new Object[]{toString(),smsData.getMessage()});
                }
                 if(response!=null){
                     smsAuditBuilder.setResponse(response);
                 }
            }
        }
        catch (ResourceException ex) {
            smsAuditBuilder.setResponse(ex.getErrorCodeObj().getErrorCode()+":"+ex.getErrorMessage());
            LOGGER.log(Level.WARNING,"Error in Resource. "+toString()+" Exception :: ",ex);
        }
        catch (Exception e) {
        	LOGGER.log(Level.WARNING,"Error in sending the sms. "+toString()+" Exception :: ",e);
            // The first failure schedules this same instance again after the configured delay in
            // seconds. attempt is raised just after, so a retried run that fails again is not
            // rescheduled.
            if(attempt==0) {
                try {
                    TaskExecutor.getInstance(SMS_EXECUTOR).scheduleTaskDelay(this,AccountsConfiguration.TELESIGN_RETRY_DURATION_THRESHOLD.toIntValue(),TimeUnit.SECONDS);
                } catch (Exception e1) {
                    LOGGER.log(Level.WARNING,"Exception while scheduling the SMS task. "+toString()+" Exception :: ",e1);
                }
            }
            attempt++;
            // handleException throttles alerts per exception text; the audit response then holds
            // the exception message.
            handleException(e);
            smsAuditBuilder.setResponse(e.getMessage());
        }
        try {
            // Audit failures are only logged and do not stop the load-handling step.
            AuditProxy.getAuditAPI().doSMSAudit(smsAuditBuilder, ClientPortalUtil.isClientServer());
        } catch (Exception rex) {
            LOGGER.log(Level.WARNING, "Error in auditing sms audit :: ", rex);
        }
        try {

        	// Handling concurrent load on SMS executor by managing the Core Pool Size dynamically based on the queue depth.
        	SMSUtil.SMSLoad calcLoad = null;
        	// Checking time taken to run a SMS task based on its creation time.
        	long timeDiff = runTime - smsData.getCreatedTime();

        	// Bands from queue wait: below the low timeout is LOW, above the high timeout is HIGH,
        	// above the medium timeout is MEDIUM, and anything else leaves calcLoad null. High is
        	// tested before medium, so the longest waits pick HIGH.
        	if( timeDiff < AccountsConfiguration.SMS_EXECUTOR_LOW_LOAD_HANDLING_TIMEOUT.toIntValue())
        		calcLoad = SMSUtil.SMSLoad.LOW;
        	else if(timeDiff > AccountsConfiguration.SMS_EXECUTOR_HIGH_LOAD_HANDLING_TIMEOUT.toIntValue())
        		calcLoad = SMSUtil.SMSLoad.HIGH;
        	else if(timeDiff > AccountsConfiguration.SMS_EXECUTOR_MEDIUM_LOAD_HANDLING_TIMEOUT.toIntValue())
        		calcLoad = SMSUtil.SMSLoad.MEDIUM;

        	if(calcLoad != null) {
        		// Supplies the occupied percent and the current core pool size used to confirm the
        		// band.
        		JSONObject queueInfo = TaskExecutor.getQueueInfo(SMS_EXECUTOR);

        		// LOW is kept only when occupancy is under the medium lower limit; a missing value
        		// defaults to 100 and drops it. MEDIUM is kept only when stepping down from the
        		// HIGH core size with occupancy under the high lower limit, or up from the LOW
        		// core size with occupancy over the low upper limit. HIGH is kept only when
        		// occupancy is over the medium upper limit, where a missing value counts as 0.
        		if( calcLoad == SMSUtil.SMSLoad.LOW) {
        			// Checking for low queue depth
        			calcLoad = queueInfo.optInt(TaskExecutor.QueueInfoKey.QUEUE_OCCUPIED_PERCENT.getValue(), 100) < AccountsConfiguration.SMS_EXECUTOR_MEDIUM_QUEUE_OCCUPANCY_LOWER_LIMIT.toIntValue() ? calcLoad : null;
        		} 
        		else if( calcLoad == SMSUtil.SMSLoad.MEDIUM)
        			// Checking for medium queue depth
        			calcLoad =  queueInfo.optInt(TaskExecutor.QueueInfoKey.CORE_POOL_SIZE.getValue(),0) == SMSUtil.SMSLoad.HIGH.getConfig().toIntValue() && queueInfo.optInt(TaskExecutor.QueueInfoKey.QUEUE_OCCUPIED_PERCENT.getValue(), 0) < AccountsConfiguration.SMS_EXECUTOR_HIGH_QUEUE_OCCUPANCY_LOWER_LIMIT.toIntValue() || queueInfo.optInt(TaskExecutor.QueueInfoKey.CORE_POOL_SIZE.getValue(),0) == SMSUtil.SMSLoad.LOW.getConfig().toIntValue() && queueInfo.optInt(TaskExecutor.QueueInfoKey.QUEUE_OCCUPIED_PERCENT.getValue(), 100) > AccountsConfiguration.SMS_EXECUTOR_LOW_QUEUE_OCCUPANCY_UPPER_LIMIT.toIntValue() ? calcLoad : null;
        		else
        			// Checking for high queue depth
        			calcLoad = queueInfo.optInt(TaskExecutor.QueueInfoKey.QUEUE_OCCUPIED_PERCENT.getValue(), 0) > AccountsConfiguration.SMS_EXECUTOR_MEDIUM_QUEUE_OCCUPANCY_UPPER_LIMIT.toIntValue() ? calcLoad : null;

        		if(calcLoad != null) {
        			boolean result = false;
        			synchronized (this) {
        				// The lock is this task instance. The call reports whether the size was
        				// changed, and only an actual change is logged.
        				result = TaskExecutor.getInstance(SMS_EXECUTOR).setCorePoolSize(calcLoad.getConfig().toIntValue());
        			}
        			if(result) {
        				LOGGER.log(Level.WARNING, "SMS Load Handling - core pool size has been set to {0} ({1}) for {2}. Current active threads: {3}. Current {4}", new Object[] {calcLoad.getConfig().toIntValue(), calcLoad.toString(), SMS_EXECUTOR.toString(), TaskExecutor.getInstance(SMS_EXECUTOR).getThreadPoolInstance().getActiveCount(), toString()});
        			}
        		}
        	}
        }
        catch (Exception e) {
        	LOGGER.log(Level.WARNING,"Exception while handling SMS load. "+toString()+" Exception :: ",e);
        }

    }
    /**
     * Alerts on the first occurrence of an exception text, then counts repeats within the window.
     * For example, the 3rd occurrence is only counted and the 4th alerts with count 4. Once the
     * entry is older than the configured hours (default 1), the next occurrence replaces it and
     * alerts with count 1 again.
     */
    public void handleException(Exception e) {
    	try {
    		String errMsg = "Exception while attempting mobile transaction. "+toString();
			LOGGER.log(Level.WARNING, errMsg, e);
    		ExObject exObj = exMonitorMap.get(e.toString());
			if (exObj != null && !exObj.isEvicted()) {
				exObj.incrementCount();
				// Alert only when the count reaches a power of two
				if ((exObj.getCount() & (exObj.getCount() - 1)) == 0) {
					com.adventnet.iam.internal.Util.sendExceptionAlert(e,exObj.getCount(),toString());
				}
			} else {
				exMonitorMap.put(e.toString(), new ExObject(e.toString()));
				com.adventnet.iam.internal.Util.sendExceptionAlert(e,1,toString());
			}
		} catch (Exception e1) {
				LOGGER.log(Level.WARNING, "Exception while handling exception for mobile transaction failure. "+toString()+" Exception :: ", e1);
		}
    }
    
    /**
     * Returns a cached response when present, otherwise asks the provider. A response is cached
     * only when its status_code is 201 with the new API config on, or 200 with it off. Returns
     * null when the provider is disabled or the call fails.
     */
    public static String getPhoneIDResponse(String phoneNo,AccountsInternalConst.MobileSMSUseCase usecase,String ipAddress,String countryCode,User user){
    	String response=null;
    	try {
    		boolean isCacheEnabled = (Boolean)AccountsConfiguration.getConfigurationTyped("optional.pool.enabled",false) && BeanProxy.isCacheEnabled();
    		if(isCacheEnabled) {
				response = MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL,MemCacheConstants.getPhoneIdkey(phoneNo));
				if(Util.isValid(response)) {
				  return response;  
				}
    		}
			MobileTransactionApi impl = SMSUtil.getMobileTransactionImplForUseCase(usecase,SMS.MobileTransactionTypes.phoneid);
			if(impl.getProvider().isEnabled()) {
                response = impl.getPhoneIdentity(new SMSData(null, null, user, null, null, usecase, countryCode, ipAddress, -1, -1, SMSUtil.getTermsVersion(user), phoneNo, null));
				if(isCacheEnabled) {
					JSONObject responseJson = com.adventnet.iam.internal.Util.convertToJson(response);
					int validstatus = (Boolean)AccountsConfiguration.getConfigurationTyped("use.new.mts.phoneid.api",false)?201:200;
					if(responseJson != null && responseJson.optInt("status_code") == validstatus) {
						// The default cache lifetime is 45 days; the 45L keeps the product in long
						// arithmetic, since 3,888,000,000 ms would overflow an int.
						MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getPhoneIdkey(phoneNo), response, (Long)AccountsConfiguration.getConfigurationTyped("phoneid.cleanup.duration.in.millis",45L*24L*60L*60L*1000));
					}
				}
				// Counted only on provider calls; cache hits return before this.
				AccountsSetup.getInstance().incrementAuditStats(usecase+"_phoneid_"+impl.getProvider().name());
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while obtaining Phone Identity for the mobile number "+phoneNo, e);
		}
    	return response;
    }

    /**
     * Asks the provider to score this transaction. Gives null when the provider is disabled or
     * the call fails.
     */
    public static String getAnomalyScoreResponse(String phoneNo,AccountsInternalConst.MobileSMSUseCase usecase,String ipAddress,String countryCode,User user,String userAgent){
    	String response=null;
    	try {
			MobileTransactionApi impl = SMSUtil.getMobileTransactionImplForUseCase(usecase,SMS.MobileTransactionTypes.anomaly);
			if(impl.getProvider().isEnabled()) {
				// Unlike the phone identity lookup, scores are not cached, so every call reaches
				// the provider.
				response = impl.getAnomalyScore(new SMSData(null, null, user, null, null, usecase, countryCode, ipAddress, userAgent, -1, -1, SMSUtil.getTermsVersion(user), phoneNo, null, null));
				AccountsSetup.getInstance().incrementAuditStats(usecase+"_anomaly_"+impl.getProvider().name());
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while obtaining anomaly score for the mobile number "+phoneNo, e);
		}
    	return response;
    }


	/**
	 * Form without a queued task: it validates the number as a user mobile or mobile screen name
	 * and skips the ZUID limit.
	 */
	public static boolean checkSpamStatus(String mobile,String zuid,String zaid,AccountsInternalConst.MobileSMSUseCase usecase,String countryCode,String ipAddress) throws IAMException{
		return checkSpamStatus(mobile, zuid, zaid, usecase, countryCode, ipAddress, null);

	}
	/**
	 * Returns false on every path that completes. A block is signalled only by an IAMException,
	 * rebuilt here from its error code alone. Other exceptions are logged and swallowed, so a
	 * failure inside the checks lets the send go on.
	 */
	public static boolean checkSpamStatus(String fullMobile,String zuid,String zaid,AccountsInternalConst.MobileSMSUseCase usecase,String countryCode,String ipAddress,SMSQueue smsQueueObj) throws IAMException{
    	try {
			boolean isSMScheck = IAMUtil.isValid(smsQueueObj);
			//if exceeding limit for the day,then block SMS
	        if(isSMScheck && isZuidHitLimitExceeded(smsQueueObj)){
	        	LOGGER.log(Level.WARNING,"User ZUID limit exceeded. Blocked user from sending SMS/voicecall transaction. {0}",smsQueueObj.toString());
	        	throw new IAMException(IAMException.IAMErrorCode.AS108);
	        }
	        User user = isSMScheck?smsQueueObj.getSMSData().getUser():null;
	        //log SMS sent although the org policy disallows SMS operations
            if((Boolean)AccountsConfiguration.getConfigurationTyped("enable.logger.for.sms.operations.org.policy",true)){
                if(!IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ALLOW_SMS_OPERATIONS.getName())){
                    String errMsg = isSMScheck ? smsQueueObj.toString() : "Mobile: " + fullMobile + " CountryCode: " + countryCode; 
                    LOGGER.log(Level.INFO, "SMS being sent bypassing org policy for {0}", errMsg);
                }
            }

			// Strips as many leading characters as the dialing code has digits: a code of 44 turns
			// "447700900000" into "7700900000".
			String nationalNo = fullMobile.substring((""+SMSUtil.getISDCode(countryCode)).length());
			MobileNoValidator mnv = isSMScheck ? smsQueueObj.getMobileNoValidator() : MobileNoValidator.getInstance(countryCode, nationalNo, usecase, IAMUtil.getCurrentRequest(), user);
			if(isSMScheck) {
				// When the number fails validation and this fallback is on (default), it is parsed
				// with libphonenumber. The parsed national number is a long, so leading zeros
				// drop: "07700900000" becomes "7700900000". If the result differs, a new validator
				// is built, and the task's SMSData and audit mobile are replaced with its complete
				// number.
				if(!mnv.isValidMobileWithCountryCode() && (Boolean)AccountsConfiguration.getConfigurationTyped("enable.old.sms.num.zero.handling", true)) {
					PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		            Phonenumber.PhoneNumber pn = null;
					String originalNo = null;
					try {
						pn = phoneUtil.parse(nationalNo, countryCode);
					} catch (NumberParseException e) {
		    			LOGGER.log(Level.SEVERE, "Number parse exception for {0}", smsQueueObj.toString());
					}
					if(pn != null && !nationalNo.equals(originalNo = String.valueOf(pn.getNationalNumber()))) {
						LOGGER.log(Level.INFO, "@@@@Fallback : SMS being sent to user with invalid national number. {0}", smsQueueObj.toString());
						mnv = MobileNoValidator.getInstance(countryCode, originalNo, usecase, IAMUtil.getCurrentRequest(), user);
						SMSData oldSMSData = smsQueueObj.getSMSData();
						smsQueueObj.smsData = new SMSData(oldSMSData.getVerifyCode(), oldSMSData.getLangVariant(), oldSMSData.getUser(), oldSMSData.getMessage(), oldSMSData.getValidity(), oldSMSData.getUseCase(), oldSMSData.getCountryCode(), oldSMSData.getIpAddress(), oldSMSData.getRetryNumber(), oldSMSData.getUseCaseType(), oldSMSData.getTermsVersion(), mnv.getCompleteMobileNo(), oldSMSData.getLangCode());
						smsQueueObj.getSmsAuditBuilder().setMobileNo(mnv.getCompleteMobileNo());
					}
				}
				// Runs on the validator as possibly rebuilt above and throws IAMException to block
				// the send.
				mnv.validateSMS();
			} else {
				if(usecase.isMobileScreenNameSetupCase()){
				mnv.validateMobileScreenName();
				}
				else{
					mnv.validateUserMobile();
				}
			}
    	} catch (Exception e) {
			if(e instanceof IAMException) {
				IAMException ie = (IAMException)e;
				throw new IAMException(ie.getErrorCodeObj());
			}
			String errMsg = smsQueueObj!=null?smsQueueObj.toString():"Mobile: "+fullMobile+" CountryCode: "+countryCode+" USER_ZUID : "+zuid;
			LOGGER.log(Level.WARNING, "Exception while checking if the user is spam. {0}", errMsg);
	    	
    	}

		return false;
	}
	
	/**
	 * Mails an alarm only at whole multiples of the alert count: with the default 100, at counts
	 * 100, 200 and 300. The ZUID path reads zuid.sms.alert.count and the mobile path reads
	 * mobile.sms.alert.count. Callers pass the stored count before their increment.
	 */
	private static void sendMobileLimitExceededMail(SMSQueue smsQueueObj,String mobile,int count) {
		int alertCount = smsQueueObj!=null?IAMUtil.getInt(AccountsConfiguration.getConfiguration("zuid.sms.alert.count", "100")):IAMUtil.getInt(AccountsConfiguration.getConfiguration("mobile.sms.alert.count", "100"));
		if(count%alertCount==0 && count>=alertCount) {
			String subject = "[IAM - Alert] SMS attempts limit exceeded";
			String message = "Hello team,<br><br>Too many attempts to send SMS have been made ";
			message +=smsQueueObj!=null?"by the following user.<br><br>User's ZUID: <b>"+smsQueueObj.getSmsAuditBuilder().getZid()+"</b><br>No of attempts: <b>"+count+"</b><br>Time of last attempt: <b>"+new Date(System.currentTimeMillis())+"</b><br>"+smsQueueObj.toString()+"<br><br>"
					:"using the following mobile number.<br><br>Mobile number: <b>"+mobile+"</b><br>No of attempts: <b>"+count+"</b><br>Time of last attempt: <b>"+new Date(System.currentTimeMillis())+"</b><br><br>";
			message += "Regards,<br>Acme Identity Team.<br><br>This e-mail is generated from Acme Identity.<br><br>";
			Util.sendAlarm(subject, message);
		} 
	}
	
	/**
	 * The hit limit of the number for a channel (see isMobileHitLimitExceeded(String)).
	 */
	public static boolean isMobileHitLimitExceeded(String phoneNo, SMS.SMSType smsType) {
		// Hits of other channels than SMS are counted apart, on the number and the channel.
		return isMobileHitLimitExceeded(smsType == null || smsType == SMS.SMSType.sms ? phoneNo : phoneNo + "_" + smsType.name());
	}

	/**
	 * Counts sends per number in the memcache pool as "count_windowStart"; returns false without
	 * counting when the pool or caching is off. The first call stores "1_now", and each later call
	 * in the window stores one more. It returns true once that passes the limit (default 10), so
	 * the 11th call in a window is refused.
	 */
	public static boolean isMobileHitLimitExceeded(String phoneNo) {
		if((Boolean)AccountsConfiguration.getConfigurationTyped("optional.pool.enabled", false) && BeanProxy.isCacheEnabled()){
			int durationInConfig = IAMUtil.getInt(AccountsConfiguration.getConfiguration("sms.limit.duration.hours", "24"));
			String mobileHitCount = MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL,MemCacheConstants.getMobileThresholdkey(phoneNo));
			if(Util.isValid(mobileHitCount)){
				int mobileCount = 0;
				long mobileInitialTime = -1;
				String[] mobileHitDetails = mobileHitCount.split("_");
				mobileCount = IAMUtil.getInt(mobileHitDetails[0]);
				mobileInitialTime = IAMUtil.getLong(mobileHitDetails[1]);
				long timediff = TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis()-mobileInitialTime);
				int mobileSMSLimitInConfig = IAMUtil.getInt(AccountsConfiguration.getConfiguration("mobile.sms.limit.count", "10"));
				// After the window passes (default 24 hours), the count and start reset before the
				// increment. Every write renews the cache expiry to a full window, while the
				// stored start time is kept.
				if(timediff>=durationInConfig){
					mobileInitialTime = System.currentTimeMillis();
			        mobileCount = 0;
				}
				sendMobileLimitExceededMail(null, phoneNo, mobileCount);
				mobileCount = mobileCount + 1;
				MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getMobileThresholdkey(phoneNo), String.valueOf(mobileCount)+"_"+mobileInitialTime, TimeUnit.HOURS.toMillis(durationInConfig));
				if(mobileCount>mobileSMSLimitInConfig){
					return true;
				}
				
			}else{
				MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getMobileThresholdkey(phoneNo), "1"+"_"+System.currentTimeMillis(),TimeUnit.HOURS.toMillis(durationInConfig));
			}
		}
		return false;
	}
	/**
	 * Same counting scheme per ZUID, with a default limit of 15, so the 16th call in a window
	 * returns true. Skipped when IAMUtil.getLong(zuid) gives -1 or the pool is off.
	 */
	public static boolean isZuidHitLimitExceeded(SMSQueue smsQueueObj){
		String zuid = smsQueueObj.getSmsAuditBuilder().getZid();
		if(IAMUtil.getLong(zuid)!=-1 && (Boolean)AccountsConfiguration.getConfigurationTyped("optional.pool.enabled", false) && BeanProxy.isCacheEnabled()){
			int durationInConfig = IAMUtil.getInt(AccountsConfiguration.getConfiguration("sms.limit.duration.hours", "24"));
			String zuidHitCount = MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL,MemCacheConstants.getZuidTFAThresholdkey(zuid));
			if(Util.isValid(zuidHitCount)){
				int zuidCount = 0;
				long zuidInitialTime = -1;
				String[] zuidHitDetails = zuidHitCount.split("_");
				zuidCount = IAMUtil.getInt(zuidHitDetails[0]);
				zuidInitialTime = IAMUtil.getLong(zuidHitDetails[1]);
				long timediff = TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis()-zuidInitialTime);
				if(timediff>=durationInConfig){
					zuidInitialTime = System.currentTimeMillis();
			        zuidCount = 0;
				}
				int zuidSMSLimitInConfig = IAMUtil.getInt(AccountsConfiguration.getConfiguration("zuid.sms.limit.count", "15"));
				// At or above the limit, the count before increment is only logged; the refusal
				// comes from the check after the increment.
				if(zuidCount>=zuidSMSLimitInConfig){
					LOGGER.log(Level.INFO, "SMS Transaction limit exceeded for the day. {0} Count :: {1}", new Object[]{smsQueueObj.toString(),zuidCount});
				}
				sendMobileLimitExceededMail(smsQueueObj, smsQueueObj.getSmsAuditBuilder().getMobileNo(), zuidCount);
				zuidCount = zuidCount + 1;
				MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getZuidTFAThresholdkey(zuid), String.valueOf(zuidCount)+"_"+zuidInitialTime, TimeUnit.HOURS.toMillis(durationInConfig));
				if(zuidCount>zuidSMSLimitInConfig){
					return true;
				}
				
			}else{
				MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getZuidTFAThresholdkey(zuid), "1"+"_"+System.currentTimeMillis(),TimeUnit.HOURS.toMillis(durationInConfig));
			}
		}
		return false;
	}
	
	/**
	 * Keyed by the parent use case, so use cases sharing a parent share one counter. With the pool
	 * on, the memcache increment gives the new count; when no count exists, the overload with an
	 * expiry in seconds is used (default 15 minutes, 900 s). A -1 result, or the pool being off,
	 * falls to the local map, where the first call returns 1 and stores 2, and the next returns 2.
	 * Any exception returns 1.
	 */
	public static int incrementAndGetMobileNumberUseCaseRetryCount(String zuid, String mobileNo, AccountsInternalConst.MobileSMSUseCase useCase) {
		int retryCount = -1;
		useCase = useCase.getParentUseCase();
		try {
			if ((Boolean) AccountsConfiguration.getConfigurationTyped("optional.pool.enabled", false) && BeanProxy.isCacheEnabled()) {
				String count = MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getMobileNumberUseCaseRetryKey(zuid, mobileNo, useCase.toString()));
				if(IAMUtil.isValid(count)) {
					retryCount = (int) MemCacheInternalUtil.increment(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getMobileNumberUseCaseRetryKey(zuid, mobileNo, useCase.toString()));
				} else {
					retryCount = (int) MemCacheInternalUtil.increment(MemCacheConstants.OPTIONAL_POOL,  MemCacheConstants.getMobileNumberUseCaseRetryKey(zuid, mobileNo, useCase.toString()),(int)TimeUnit.MINUTES.toSeconds(IAMUtil.getInt(AccountsConfiguration.getConfiguration("mobile.retry.count.cleanup.duration.minutes", "15"))));
				}
				if(retryCount != -1)
					return retryCount;
			}
			retryCount = 1;
			String key = zuid + "_" + mobileNo + "_" + useCase.toString();
			if (MOBILE_NUMBER_USECASE_RETRY_COUNT.containsKey(key)) {
				retryCount = MOBILE_NUMBER_USECASE_RETRY_COUNT.get(key);
			}
			MOBILE_NUMBER_USECASE_RETRY_COUNT.put(key, retryCount + 1);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while incrementing and getting Mobile Usecase Retry Count for the mobile number : " + (useCase.isSetupOperation() ? mobileNo : SigninUtil.getMorphedMobile(mobileNo)) + " and usecase : " + useCase.toString() + " for user zuid : " + zuid, e);
			retryCount = 1;
		}
		return retryCount;
	}

	/**
	 * Reads without changing anything: the memcache value when present, else the local map entry,
	 * else -1. A lookup or parse failure also gives -1.
	 */
	public static int getMobileNumberUseCaseRetryCount(String zuid, String mobileNo, AccountsInternalConst.MobileSMSUseCase useCase) {
		int retryCount = -1;
		useCase = useCase.getParentUseCase();
		try {
			if ((Boolean) AccountsConfiguration.getConfigurationTyped("optional.pool.enabled", false) && BeanProxy.isCacheEnabled()) {
				String count = MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getMobileNumberUseCaseRetryKey(zuid, mobileNo, useCase.toString()));
				if(IAMUtil.isValid(count)) {
					return Integer.valueOf(count);
				}
			}
			String key = zuid + "_" + mobileNo + "_" + useCase.toString();
			if (MOBILE_NUMBER_USECASE_RETRY_COUNT.containsKey(key)) {
				retryCount = MOBILE_NUMBER_USECASE_RETRY_COUNT.get(key);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while obtaining Mobile Usecase Retry Count for the mobile number : " + (useCase.isSetupOperation() ? mobileNo : SigninUtil.getMorphedMobile(mobileNo)) + " and usecase : " + useCase.toString() + " for user zuid : " + zuid, e);
			retryCount = -1;
		}
		return retryCount;
	}

	/**
	 * Clears the memcache key when the pool is on, else the local entry. Returns false only when
	 * clearing throws.
	 */
	public static boolean clearMobileNumberUseCaseRetryCount(String zuid, String mobileNo, AccountsInternalConst.MobileSMSUseCase useCase) {
		try {			
			if ((Boolean) AccountsConfiguration.getConfigurationTyped("optional.pool.enabled", false) && BeanProxy.isCacheEnabled()) {
				MemCacheInternalUtil.clear(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getMobileNumberUseCaseRetryKey(zuid, mobileNo, useCase.toString()));
				return true;
			}
			MOBILE_NUMBER_USECASE_RETRY_COUNT.remove(zuid + "_" + mobileNo + "_" + useCase.toString());
			return true;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while clearing Mobile Usecase Retry Count for the mobile number : " + (useCase.isSetupOperation() ? mobileNo : SigninUtil.getMorphedMobile(mobileNo)) + " and usecase : " + useCase.toString() + " for user zuid : " + zuid, e);
		}
		return false;
	}
	
    @Override
    public String toString() {
    	StringBuilder sb = new StringBuilder("SMS Info:");
        sb.append(" RequestID ").append(requestID);
        sb.append(" | Usecase ").append(smsData.getUseCase().name());
        sb.append(" | ZOID ").append(smsData.getUserZoid());
        sb.append(" | ZUID ").append(smsAuditBuilder.getZid());
        sb.append(" | Mobile ").append((IAMUtil.isValid(smsAuditBuilder.getZid()) && !smsData.getUseCase().isSetupOperation())?SigninUtil.getMorphedMobile(smsAuditBuilder.getMobileNo()):smsAuditBuilder.getMobileNo());
        return sb.toString();
    
    }
    /**
     * Counter for one exception text, starting at 1 when created; isEvicted re-reads the validity
     * hours from config on each call.
     */
    class ExObject{
    	String name = null;
    	long monitorTime = -1;
    	int count  = -1;
		public ExObject(String name) {
			this.name = name;
			this.monitorTime = System.currentTimeMillis();
			this.count = 1;
		}
		public String getName() {
			return name;
		}
		public int getCount() {
			return count;
		}
		public void incrementCount() {
			this.count =  this.count+1;
		}
		public boolean isEvicted() {
			int durationInConfig = IAMUtil.getInt(AccountsConfiguration.getConfiguration("exception.monitor.validity.hours", "1"));
			return (System.currentTimeMillis()-this.monitorTime >= TimeUnit.HOURS.toMillis(durationInConfig));
		}
		
    }
    /**
     * Sends a notification SMS through runTask on the calling thread. No Future is set, so
     * TaskMonitor is skipped, though a general failure still schedules one retry on the executor.
     * The audit builder has no ZAID or ZUID here, and nothing happens when the user has no SMS
     * mobile.
     */
    public static void sendInstantSMS (AccountsInternalConst.MobileSMSUseCase useCase, User user, String... params) {
    	try {
    		DataHandler dataHandler = DataHandler.getInstance();
			String message = dataHandler.getSMSMessageByUser(useCase, user, null,dataHandler.getServiceName(IAMUtil.getCurrentRequest()), params);
			AccountsProto.Account.User.UserMobile userMobile = PhoneUtil.getMobileNumberForSMS(user);
			if(userMobile != null) {
				String originalNo = userMobile.getMobile();
				int dialingCode = SMSUtil.getISDCode(userMobile.getCountryCode());
				String mobile = dialingCode != -1 ? dialingCode + originalNo : originalNo;
	            Locale locale = SMSUtil.getSMSSupportedLocale(user.getLanguageWithVariant());
				AuditResourceProto.ZAIDSMSAuditTemplate.Builder smsAuditBuilder = AuditResourceProto.ZAIDSMSAuditTemplate.newBuilder().setMobileNo(mobile).setType(SMS.SMSType.notification_sms.getIntegerValue()).setLanguageCode(locale.getLanguage());
				// No request is involved: the remote address and the validator's request are null,
				// the retry number is -1 and useCaseType is 1.
				SMSQueue smsQueue = new SMSQueue(smsAuditBuilder, null, locale.getCountry(), message, null, useCase, userMobile.getCountryCode(),null, -1, 1,user, MobileNoValidator.getInstance(userMobile.getCountryCode(), originalNo, useCase, null, user));
				smsQueue.runTask();
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured in sending SMS user expiry alert", e);
		}
    }

}
