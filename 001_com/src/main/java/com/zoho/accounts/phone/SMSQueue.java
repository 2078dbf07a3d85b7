/*
 * Queues outgoing SMS messages and verification calls as tasks on the notification executor, and
 * runs them there. The static enqueue methods run on the request thread: they build the audit
 * builder and SMSData, submit the task, then store its Future back on it. Each task checks the
 * per-user send limit and validates the mobile number, picks a transaction implementation for the
 * use case and SMS type, sends, and writes an SMS audit record. Retry counts per user, number and
 * parent use case, and the hit counters, live in the optional memcache pool when it is enabled;
 * retry counts fall back to a local LRU map otherwise. After each run the task may resize the
 * executor's core pool based on queueing delay and queue occupancy.
 */
package com.zoho.accounts.phone;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.security.LRUCacheMap;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.adventnet.zoho.BeanProxy;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.OAuthClientCategory;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AuditResourceProto.ZAIDSMSAuditTemplate;
import com.zoho.accounts.AuditResourceProto.ZAIDSMSAuditTemplate.Builder;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst.MobileSMSUseCase;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthClientPropertiesConstants;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.phone.SMS.MobileTransactionTypes;
import com.zoho.accounts.phone.SMS.SMSType;
import com.zoho.accounts.phone.SMSUtil.SMSLoad;
import com.zoho.resource.ResourceException;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.task.TaskExecutor.ExecutorConstants;
import com.zoho.resource.task.TaskExecutor.QueueInfoKey;
import com.zoho.resource.task.TaskRunnable;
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

public class SMSQueue extends TaskRunnable {
    
    private static final Logger LOGGER = Logger.getLogger(SMSQueue.class.getName());
    
    /**
     * Shared by every SMSQueue task and keyed by the exception's toString(), so alerts for the
     * same failure are counted together across tasks within one monitoring window.
     */
    private static HashMap<String, ExObject> exMonitorMap = new HashMap<String, ExObject>();
    
    /**
     * Local fallback for retry counts, used only when the memcache pool is disabled or its
     * increment gives -1. Entries expire after the same configured minutes (default 15) that the
     * cache entries use.
     */
    private static final LRUCacheMap<String, Integer> MOBILE_NUMBER_USECASE_RETRY_COUNT = new LRUCacheMap<>(5000, 1000,IAMUtil.getInt(AccountsConfiguration.getConfiguration("mobile.retry.count.cleanup.duration.minutes", "15")), TimeUnit.MINUTES);
    
    private static final ExecutorConstants SMS_EXECUTOR = ExecutorConstants.NotificationExecutor;
    
    private Builder smsAuditBuilder = null;
    /**
     * Counts failed sends of this task; only the first failure reschedules the task, so a task is
     * retried at most once.
     */
    private int attempt = 0;
    /**
     * Captured in the constructor, which runs on the request thread, so log lines written later
     * from executor threads still carry the originating request ID.
     */
    private String requestID = null;
    /**
     * Set by enqueue only after submission, so runTask can start while this is still null; runTask
     * checks for that.
     */
    private Future futureTask = null;
    
    private MobileNoValidator validator = null;
    private SMSData smsData = null;
    
    public SMSQueue( Builder smsAuditBuilder, String verifyCode, String langVariant, String zuid, String zoid, String message, String validity, MobileSMSUseCase usecase, String countryCode, String ipAddress, int retryNumber, int useCaseType, User user,MobileNoValidator validator ){
        this.smsAuditBuilder = smsAuditBuilder;
        this.attempt = 0;
        this.requestID = LogsRequestThreadlocal.getRequestID();
        this.validator = validator;
        // The mobile number and language code are taken from the audit builder, so the number
        // stored in SMSData already carries the dialing-code prefix added by enqueue.
        this.smsData = new SMSData(verifyCode, langVariant, zuid, zoid, message, validity, usecase, countryCode, ipAddress, retryNumber, useCaseType, SMSUtil.getTermsVersion(user), smsAuditBuilder.getMobileNo(), smsAuditBuilder.getLanguageCode());
    }

    public Builder getSmsAuditBuilder()
    {
		return smsAuditBuilder;
	}

    public String getRequestID() {
		return requestID;
	}

	public Future getFutureTask() {
		return futureTask;
	}

	public void setFutureTask(Future futureTask) {
		this.futureTask = futureTask;
	}

	public MobileNoValidator getMobileNoValidator()
	{
		return validator;
	}

	public SMSData getSMSData()
	{
		return smsData;
	}

	public static boolean enqueue(SMS.SMSType type,String zaid,String zuid,String zoid,String mobileNo,String countryCode, String langCode,String langVariant, String verifyCode,String message,MobileSMSUseCase usecase, User user){
		// Delegates with no validity, retry number -1 (not a resend), and use-case type 0 for
		// setup operations or 1 otherwise.
		return enqueue(type,zaid,zuid,zoid,mobileNo,countryCode,langCode,langVariant,verifyCode,message, null,usecase,-1,usecase.isSetupOperation()?0:1,user);
	}
	public static boolean enqueue(SMS.SMSType type,String zaid,String zuid,String zoid,String mobileNo,String countryCode, String langCode,String langVariant, String verifyCode,String message,String validity,MobileSMSUseCase usecase, User user){
		return enqueue(type,zaid,zuid,zoid,mobileNo,countryCode,langCode,langVariant,verifyCode,message,validity,usecase,-1,usecase.isSetupOperation()?0:1,user);
	}
	
	/**
	 * Returns true whenever no exception occurs, including when SMS is disabled and nothing is
	 * queued; false means scheduling itself threw. The caller's address is read from the current
	 * request, so this must run on a request thread.
	 */
	public static boolean enqueue(SMS.SMSType type,String zaid,String zuid,String zoid,String mobileNo,String countryCode, String langCode,String langVariant, String verifyCode,String message,String validity,MobileSMSUseCase usecase,int retryNumber,int useCaseType, User user)
	{
		 try {
			// When a dialing code is found it is prefixed with no separator, e.g. code 44 and
			// number 7700900123 give 447700900123; with -1 the number stays as given. originalNo
			// keeps the unprefixed form for the validator.
			int dialingCode = SMSUtil.getISDCode(countryCode);
			String originalNo = mobileNo;
			if (dialingCode != -1) {
				mobileNo = dialingCode + mobileNo;
			}
			// On a client server a valid current ZAAID replaces the passed zaid for auditing.
			if(ClientPortalUtil.isClientServer()){
			    String zaaid = ClientPortalUtil.getCurrentZAAID();
				if(Util.isValid(zaaid))	{ zaid = zaaid; }
			}
			if (SMSUtil.isSMSEnabled()) {

				Builder smsAuditBuilder = ZAIDSMSAuditTemplate.newBuilder().setZaid(zaid).setZid(zuid).setMobileNo(mobileNo).setType(type.getIntegerValue()).setLanguageCode(langCode);
				
				boolean isResendOperation =  ((MobileSMSUseCase) usecase).isResendOperation();
				// A fresh (non-resend) request restarts the retry count for this user, number and
				// use case; a resend increments it and passes the new value as retryNumber, and
				// other requests pass -1.
				if(!isResendOperation) {
				    clearMobileNumberUseCaseRetryCount(zuid, mobileNo, usecase);
				}
				
				SMSQueue smsQueue = new SMSQueue(smsAuditBuilder, verifyCode, langVariant, zuid, zoid, message,validity, usecase, countryCode, IAMUtil.getCurrentRequest().getRemoteAddr(), isResendOperation ? incrementAndGetMobileNumberUseCaseRetryCount(zuid, mobileNo, usecase) : -1, useCaseType,user, MobileNoValidator.getInstance(countryCode, originalNo, usecase, IAMUtil.getCurrentRequest(),user));
				Future future = (FutureTask) TaskExecutor.getInstance(SMS_EXECUTOR).submitTask(smsQueue);
				// Stored after submitTask returns, which is why runTask tolerates a null future.
				smsQueue.setFutureTask(future);
			}
        	return true;
        } 
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING, "Exception whlile scheduling the SMS task {0}", e);
			return false;
        }
    }
    
    
    
    /**
     * Variant that derives the message from the use case's template in the user's locale, appends
     * an app hash code when one is configured, and works out zaid and zuid itself. Returns true on
     * success or when SMS is disabled, and false only when an exception is caught.
     */
    public static boolean enqueue(SMS.SMSType type, User user,String mobileNo,String countryCode,String verifyCode,MobileSMSUseCase usecase,long otpCreatedTime ) 
    {
    	
    	try 
    	{
    		 if (SMSUtil.isSMSEnabled()) 
    		 { 		 
				Locale local = I18NUtil.getLocale(user);
				int dialingCode = SMSUtil.getISDCode(countryCode);
				String originalNo = mobileNo;
				if (dialingCode != -1) 
				{
					mobileNo = dialingCode + mobileNo;
				}
    			Builder smsAuditBuilder = ZAIDSMSAuditTemplate.newBuilder().setMobileNo(mobileNo).setType(type.getIntegerValue()).setLanguageCode(local.getLanguage());
    			String zoid = null, zuid = null, auditZAID = null;	
    			// Three ways to fill the audit IDs: on a client server the ZAAID is preferred over
    			// the ZAID, and with no user a zuid of the form "<zaid>_zuid" is made up; with a
    			// user elsewhere the user's own IDs and zoid are used; otherwise "system" and
    			// "system_zuid". toString shows the mobile number unmasked for the made-up IDs,
    			// since they contain "zuid".
    			if (ClientPortalUtil.isClientServer()) 
				{
					String zaid = ClientPortalUtil.getCurrentZAID();
					String zaaid = ClientPortalUtil.getCurrentZAAID();
					auditZAID = Util.isValid(zaaid) ? zaaid : zaid;
					zuid = user != null ? user.getZuid() : (auditZAID + "_zuid");
					smsAuditBuilder.setZaid(auditZAID).setZid(zuid);
				}
				else if (user != null) 
				{
					zoid = user != null ? user.getZoid() : null;
					zuid = user.getZuid();
					smsAuditBuilder.setZaid(user.getZaid()).setZid(zuid);
				}
				else 
				{
					auditZAID="system";
					zuid = auditZAID + "_zuid";
					smsAuditBuilder.setZaid(auditZAID).setZid(zuid);	
				}
				
				HttpServletRequest request = IAMUtil.getCurrentRequest();
				String validitydatetime= SMSUtil.getExpiryForMessage(user,local.toString(), otpCreatedTime);
				// The template gets the expiry text computed from otpCreatedTime and the request's
				// "servicename" parameter.
				String message =DataHandler.getInstance().getSMSTemplate(usecase, local, validitydatetime,request.getParameter("servicename"));
				String hashCode = null;
				
				boolean isResendOperation =  ((MobileSMSUseCase) usecase).isResendOperation();
				
				// Hash code lookup prefers the client from the OAuthParams thread local; otherwise
				// it reads the client property of the current token, and only for mobile-app
				// clients. Any failure is logged and the message is sent without a hash.
				try
				{
				    OAuthToken token = AccountsUtil.getCurrentOAuthToken();
				    OAuthParams oauthParams = (OAuthParams)ThreadLocalObjects.getThreadLocal("OAuthParams");
				    if(oauthParams != null)
				    {
				    	hashCode = OAuth2Util.getClientPropertyValue(oauthParams.getOAuthClientObject(), OAuthClientPropertiesConstants.OTP_AUTO_FILL_HASHKEY.getOAuthClientProperty());				    	
				    }
				    else
				    {
	
				        if(token != null && OAuthClientCategory.getOAuthClientCategory(token.getClientType()) == AccountsConstants.OAuthClientCategory.MOBILE_APP)
				        {
				            hashCode = OAuth2Util.getClientPropertyValue(token.getClientZID(), true, OAuthClientPropertiesConstants.OTP_AUTO_FILL_HASHKEY.getOAuthClientProperty());
				        }
				    }   
				}

				catch (Exception e)
				{
				    LOGGER.log(Level.WARNING,"Exception occured whlile fetching hashcode",e);
				}
				
				// The hash is appended after a single space at the very end of the message.
				if(hashCode!=null)message=message+" "+hashCode;
				
				if(!isResendOperation) {
				    clearMobileNumberUseCaseRetryCount(zuid, mobileNo, usecase);
				}
				
				// The locale's country is passed in the langVariant position.
				SMSQueue smsQueue = new SMSQueue(smsAuditBuilder, verifyCode, local.getCountry() , zuid, zoid, message,validitydatetime, usecase, countryCode, IAMUtil.getCurrentRequest().getRemoteAddr(), isResendOperation ? incrementAndGetMobileNumberUseCaseRetryCount(zuid, mobileNo, usecase) : -1, usecase.isSetupOperation()?0:1, user,MobileNoValidator.getInstance(countryCode, originalNo, usecase,request,user));
				Future future = (FutureTask) TaskExecutor.getInstance(SMS_EXECUTOR).submitTask(smsQueue);
				smsQueue.setFutureTask(future);

    		 }	
        	return true;
        }
    	catch (Exception e) 
    	{
    		LOGGER.log(Level.WARNING,"Exception whlile scheduling the SMS task {0}",e);
    		return false;
        }
	}

	@Override
	public void runTask() {
		
		// Everything, including audit and load handling, is skipped when there is no audit
		// builder.
		if(smsAuditBuilder != null) 
		{
		    long runTime = System.currentTimeMillis();
			
			try
			{				
				if(futureTask == null)
				{
					LOGGER.log(Level.FINE, "Null value for futureTask received while sending SMS. {0}", toString());
				}
				else 
				{
					// The monitor is given the configured SMS timeout plus 5000 as its limit,
					// together with this task's description.
					TaskMonitor.invoke(futureTask, SMS_EXECUTOR, AccountsConfiguration.SMS_TIMEOUT.toIntValue()+5000,toString()); 
				}

				// The stored type integer is used as an index into SMSType.values(), so it must
				// equal the enum constant's position.
				SMSType smsType = SMS.SMSType.values()[smsAuditBuilder.getType()];
				
				// An IAMException here means the user or number is blocked: the task returns at
				// once, records a MOBILE_SPAM_BLOCK stat, and writes neither an audit record nor a
				// load adjustment. Other errors are already swallowed inside checkSpamStatus.
				try {
					checkSpamStatus(smsAuditBuilder.getMobileNo(), smsAuditBuilder.getZid() , smsAuditBuilder.getZaid(), smsData.getUseCase(), smsData.getCountryCode(), smsData.getIpAddress(), true, this);
				}
				catch(IAMException e) 
				{
					LOGGER.log(Level.WARNING, "User identified as Spam and blocked. " + toString() + " Exception :: ", e);
					AccountsSetup.getInstance().incrementAuditStats("MOBILE_SPAM_BLOCK");
					return ;
				}
					
				smsAuditBuilder.setUsecase(smsData.getUseCase().getIntValue());
				MobileTransactionApi impl = SMSUtil.getMobileTransactionImplForUseCase(smsData.getUseCase(),smsType.getTransactionType());
				
				// With a disabled provider nothing is sent and no response is set, but the audit
				// below still runs.
				if(impl.getProvider().isEnabled())
				{        
					String response = null;
					
					// Each branch bumps a stat named "<usecase>_<transaction type>_<provider>".
					// For client-portal verification SMS the portal's provider sends, but the stat
					// still names the provider of impl.
					switch(smsType){
						case sms :
							smsData.setVerifyCode("ZOHO");
							response = impl.sendSMS(smsData);
							AccountsSetup.getInstance().incrementAuditStats(smsData.getUseCase()+"_"+smsType.getTransactionType()+"_"+impl.getProvider().name());
							break;
						case verification_sms : case one_time_password :
							if(DataHandler.getInstance().isClientPortal()) response = ClientPortalUtil.getPortalSMSProvider(smsAuditBuilder.getZaid()).sendSMS(smsData);
							else response = impl.sendSMS(smsData);
							AccountsSetup.getInstance().incrementAuditStats(smsData.getUseCase()+"_"+smsType.getTransactionType()+"_"+impl.getProvider().name());
							break;
						case verification_call :
							response = impl.sendCall(smsData);
							AccountsSetup.getInstance().incrementAuditStats(smsData.getUseCase()+"_"+smsType.getTransactionType()+"_"+impl.getProvider().name());
							break;
						case notification_sms :
							response = impl.sendBulkSMS(smsData);
							AccountsSetup.getInstance().incrementAuditStats(smsData.getUseCase()+"_"+smsType.getTransactionType()+"_"+impl.getProvider().name());
							break;
					}
					
					if (response != null) 
					{
						smsAuditBuilder.setResponse(response);
					}
				}
			}
			catch(ResourceException ex)
			{
				smsAuditBuilder.setResponse(ex.getErrorCodeObj().getErrorCode()+":"+ex.getErrorMessage());
				LOGGER.log(Level.WARNING, "Error in Resource. " + toString() + " Exception :: ", ex);
			}
			catch(Exception e)
			{
				LOGGER.log(Level.WARNING, "Error in sending the sms. Mobile: " + smsAuditBuilder.getMobileNo() + " " + toString() + " Exception :: ", e);
				// Only the first failure schedules this same task again after the configured delay
				// in seconds; attempt is raised before the rerun, so a second failure is only
				// logged and audited.
				if (attempt == 0) {
					try {
						TaskExecutor.getInstance(SMS_EXECUTOR).scheduleTaskDelay(this, AccountsConfiguration.TELESIGN_RETRY_DURATION_THRESHOLD.toIntValue(),TimeUnit.SECONDS);
					} catch (Exception e1) {
						LOGGER.log(Level.WARNING, "Exception while scheduling the SMS task. " +toString() + " Exception :: ",e1);
					}
				}
				attempt++;
				handleException(e, smsAuditBuilder.getMobileNo());
				smsAuditBuilder.setResponse(e.getMessage());
			}
			
			try 
			{       
				// Runs after both success and failure, so each run of the task, retries included,
				// produces an audit record.
				AuditProxy.getAuditAPI().doSMSAudit(smsAuditBuilder, ClientPortalUtil.isClientServer());
			} 
			catch (Exception rex) 
			{
				LOGGER.log(Level.WARNING, "Error in auditing sms audit :: ", rex);
			}

			try {
				
				SMSLoad calcLoad = null;
				
				// Delay between creation of SMSData and the start of this run. Below the low
				// timeout the load is LOW. Above the high timeout it is HIGH, and that test comes
				// before the MEDIUM test, so a long delay is never treated as MEDIUM. Between the
				// low and medium timeouts no change is made.
				long timeDiff = runTime - smsData.getCreatedTime();
				if(timeDiff < AccountsConfiguration.SMS_EXECUTOR_LOW_LOAD_HANDLING_TIMEOUT.toIntValue()) {
					calcLoad = SMSLoad.LOW;
				}
				else if(timeDiff > AccountsConfiguration.SMS_EXECUTOR_HIGH_LOAD_HANDLING_TIMEOUT.toIntValue()) {
					calcLoad = SMSLoad.HIGH;
				}
				else if(timeDiff > AccountsConfiguration.SMS_EXECUTOR_MEDIUM_LOAD_HANDLING_TIMEOUT.toIntValue()) {
					calcLoad = SMSLoad.MEDIUM;
				}
				
				if(calcLoad != null) 
				{
					JSONObject queueInfo = TaskExecutor.getQueueInfo(SMS_EXECUTOR);
					if(calcLoad == SMSLoad.LOW) {
						// LOW shrinks the pool only while occupancy is under the medium lower
						// limit; a missing occupancy value defaults to 100, which blocks
						// shrinking.
						calcLoad = queueInfo.optInt(QueueInfoKey.QUEUE_OCCUPIED_PERCENT.getValue(), 100) < AccountsConfiguration.SMS_EXECUTOR_MEDIUM_QUEUE_OCCUPANCY_LOWER_LIMIT.toIntValue() ? calcLoad : null;
					}
					else if(calcLoad == SMSLoad.MEDIUM) {
						// MEDIUM applies when stepping down from a pool at the HIGH size with
						// occupancy under the high lower limit, or stepping up from a pool at the
						// LOW size with occupancy over the low upper limit; the defaults keep a
						// missing value from triggering either case.
						calcLoad = ((queueInfo.optInt(QueueInfoKey.CORE_POOL_SIZE.getValue(), 0) == SMSLoad.HIGH.getConfig().toIntValue() && queueInfo.optInt(QueueInfoKey.QUEUE_OCCUPIED_PERCENT.getValue(), 0) < AccountsConfiguration.SMS_EXECUTOR_HIGH_QUEUE_OCCUPANCY_LOWER_LIMIT.toIntValue() )	|| (queueInfo.optInt(QueueInfoKey.CORE_POOL_SIZE.getValue(), 0) == SMSLoad.LOW.getConfig().toIntValue() && queueInfo.optInt(QueueInfoKey.QUEUE_OCCUPIED_PERCENT.getValue(), 100) > AccountsConfiguration.SMS_EXECUTOR_LOW_QUEUE_OCCUPANCY_UPPER_LIMIT.toIntValue())) ? calcLoad : null;
					}
					else {
						// HIGH grows the pool only when occupancy is above the medium upper limit;
						// a missing value defaults to 0, so it never grows on missing data.
						calcLoad = queueInfo.optInt(QueueInfoKey.QUEUE_OCCUPIED_PERCENT.getValue(), 0) > AccountsConfiguration.SMS_EXECUTOR_MEDIUM_QUEUE_OCCUPANCY_UPPER_LIMIT.toIntValue() ? calcLoad : null;
					}
					if(calcLoad != null) 
					{
						boolean result = false;
						synchronized (this) {
							result = TaskExecutor.getInstance(SMS_EXECUTOR).setCorePoolSize(calcLoad.getConfig().toIntValue());
						}
						// Only a change that setCorePoolSize reports as applied is logged.
						if(result) {
							LOGGER.log(Level.WARNING, "SMS Load Handling - core pool size has been set to {0} ({1}) for {2}. Current active threads: {3}. Current {4}", new Object[] {calcLoad.getConfig().toIntValue(), calcLoad.toString(), SMS_EXECUTOR.toString(), TaskExecutor.getInstance(SMS_EXECUTOR).getThreadPoolInstance().getActiveCount(), toString()});
						}
					}
				}
			}
			catch(Exception e) {
				LOGGER.log(Level.WARNING, "Exception while handling SMS load. " + toString() + " Exception :: ", e);
			}
		}
	}
	
	/**
	 * Logs the failure and sends an alert the first time an exception text is seen in its window,
	 * then again when its count reaches a power of two. Errors inside this method are logged and
	 * never propagate.
	 */
	public void handleException(Exception e, String phone){
		
		try{
			String errMsg = "Exception while attempting mobile transaction. " + toString();
			LOGGER.log(Level.WARNING, errMsg, e);

			ExObject exObj = exMonitorMap.get(e.toString());
			// A missing or expired entry starts a new window with count 1 and alerts immediately.
			if(exObj == null || exObj.isEvicted()){
				exMonitorMap.put(e.toString(), new ExObject(e.toString()));
				com.adventnet.iam.internal.Util.sendExceptionAlert(e, phone, 1, toString());
			}
			else {
				exObj.incrementCount();
				// For counts 2, 4, 8, 16 the bitwise test is zero and an alert goes out; 3, 5, 6
				// and 7 are skipped, so alerts thin out as a failure repeats.
				if((exObj.getCount() & (exObj.getCount()-1)) == 0){ // alert only when the count is a power of two
					com.adventnet.iam.internal.Util.sendExceptionAlert(e, phone, exObj.getCount(), toString());
				}
			}
		}
		catch(Exception e1){
			LOGGER.log(Level.WARNING,"Exception while handling exception for mobile transaction failure. " + toString() + " Exception :: ", e1);
		}
	}
	
	/**
	 * Tracks one exception text: when its window began and how many times it occurred.
	 */
	class ExObject{
		String name = null;
		long monitorTime = -1;
		int count = -1;
		
		public ExObject(String name){
			this.name = name;
			this.monitorTime = System.currentTimeMillis();
			this.count = 1;
		}
		
		public String getName(){
			return name;
		}
		
		public int getCount(){
			return count;
		}
		
		public void incrementCount(){
			count = count + 1 ;
		}
		
		/**
		 * The window length is read from config on each call (default 1 hour). Elapsed time is
		 * truncated to whole hours, so after 59 minutes 0 < 1 and the entry is kept, while after
		 * 90 minutes 1 is not < 1 and it is evicted.
		 */
		public boolean isEvicted(){
			int durationInConfig = IAMUtil.getInt(AccountsConfiguration.getConfiguration("exception.monitor.validity.hours","1"));
			if(TimeUnit.MILLISECONDS.toHours((System.currentTimeMillis() - monitorTime)) < durationInConfig){
				return false;
			}
			return true;
		}
	}
	
	/**
	 * Returns the phone identity response, served from the cache when present. It returns null
	 * when the provider is disabled or an error is caught.
	 */
	public static String getPhoneIDResponse(String phoneNo,MobileSMSUseCase usecase,String ipAddress,String countryCode,String zuid,String zoid, User user){
	
		String response = null;
		try
		{
			
			// The cache is used only when both the optional pool config and bean-level caching are
			// on.
			boolean isCacheEnabled = (boolean) AccountsConfiguration.getConfigurationTyped("optional.pool.enabled",false) &&  BeanProxy.isCacheEnabled();
			
			if (isCacheEnabled) { 
				response = MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL,MemCacheConstants.getPhoneIdkey(phoneNo));
				if(Util.isValid(response))
					return response;
			}
																		
			MobileTransactionApi impl = SMSUtil.getMobileTransactionImplForUseCase(usecase,MobileTransactionTypes.phoneid);
			
			if(impl.getProvider().isEnabled())
			{  
				response = impl.getPhoneIdentity(new SMSData(null, null, zuid, zoid, null, null, null, countryCode,ipAddress, -1, -1, SMSUtil.getTermsVersion(user), phoneNo, null));
				
				if(isCacheEnabled) {
					// Only valid JSON with status_code 200 is cached, for the configured number of
					// days (default 45), so failed lookups are fetched again next time.
					if(Util.isValid(response) && com.adventnet.iam.internal.Util.isValidJSON(response) && new JSONObject(response).optInt("status_code") == 200)
					{
						MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getPhoneIdkey(phoneNo), response, TimeUnit.DAYS.toMillis(IAMUtil.getInt(AccountsConfiguration.getConfiguration("phoneid.cleanup.duration.days", "45"))));
					}
				}			
				// Counted only when the provider is enabled, whether the result came back valid or
				// not.
				AccountsSetup.getInstance().incrementAuditStats(usecase+"_phoneid_"+impl.getProvider().name());
			}
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING,"Exception while obtaining Phone Identity for the mobile number "+phoneNo, e);
		}

		return response;
	}
	
	public static boolean checkSpamStatus(String mobile, String zuid, String zaid, MobileSMSUseCase usecase, String countryCode, String ipAddress) throws IAMException
	{
		return checkSpamStatus(mobile, zuid , zaid, usecase, countryCode, ipAddress, false, null);
	}
	
	/**
	 * Blocking is signalled only by throwing IAMException; every path that returns gives false.
	 * The per-user hit check runs only for SMS checks made with a queue object.
	 */
	public static boolean checkSpamStatus(String mobile, String zuid, String zaid, MobileSMSUseCase usecase, String countryCode, String ipAddress,boolean isSMScheck, SMSQueue smsQueueObj) throws IAMException
	{
		try {
			if( isSMScheck && IAMUtil.isValid(smsQueueObj) && isZuidHitLimitExceeded(smsQueueObj))
			{
				LOGGER.log(Level.WARNING, "User ZUID limit exceeded. Blocked user from sending SMS/voicecall transaction. {0}", smsQueueObj.toString());
				throw new IAMException(IAMErrorCode.AS108);
			}

			PhoneNumber pn = null;
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			String orginalNo = null;
			// If libphonenumber cannot parse the number for the country code, the raw input is
			// passed to the validator; otherwise its national significant number is used.
			try {
				pn = phoneUtil.parse(mobile, countryCode);
			} catch (NumberParseException e1) {
				LOGGER.log(Level.SEVERE, "Number parse exception for mobile :" + mobile + ": country" + countryCode);
			}

			if (pn != null) {
				orginalNo = String.valueOf(pn.getNationalNumber());
			} else {
				orginalNo = mobile;
			}
			

			User user = IAMProxy._getIAMInstance().getUserAPI().getUser(IAMUtil.getLong(zuid));
			MobileNoValidator mnv = MobileNoValidator.getInstance(countryCode, orginalNo, usecase,IAMUtil.getCurrentRequest(),user);
			// SMS checks call validateSMS, other checks call validateMobile.
			if(isSMScheck)
			{
				mnv.validateSMS();
			}
			else
			{
				mnv.validateMobile();
			}
		}
		catch(Exception e) 
		{
			// An IAMException is rethrown as a new exception carrying only its error code object.
			// Any other exception is logged and treated as not blocked.
			if(e instanceof IAMException) 
			{
				IAMException ie = (IAMException) e;
				throw new IAMException(ie.getErrorCodeObj());
			}
			String errMsg = smsQueueObj != null ? smsQueueObj.toString() : "Mobile: " + mobile + " CountryCode: " + countryCode + " USER_ZUID : " + zuid;
			LOGGER.log(Level.WARNING, "Exception while checking if the user is spam. {0}", errMsg);
		}
		return false;
	}
	
	/**
	 * Sends an alarm mail when count is a nonzero multiple of the alert count: the per-user
	 * setting when a queue object is given, the per-number setting otherwise. With the default
	 * 100, counts 100, 200 and so on alert, and 0 or 150 do not.
	 */
	private static void sendMobileLimitExceededMail(SMSQueue smsQueueObj, String mobile, int count)
	{
		int alertCount = smsQueueObj != null ? IAMUtil.getInt(AccountsConfiguration.getConfiguration("zuid.sms.alert.count","100")) : IAMUtil.getInt(AccountsConfiguration.getConfiguration("mobile.sms.alert.count","100"));
		
		if(count % alertCount == 0 && count >= alertCount)
		{
			String subject = "[IAM - Alert] SMS attempts limit exceeded";
			
			String message ="Hello team,<br><br>Too many attempts to send SMS have been made ";
			   
            message += smsQueueObj != null ? ("by the following user.<br><br>User's ZUID: <b>"
        		+ smsQueueObj.getSmsAuditBuilder().getZid() + "</b><br>No of attempts: <b>"
        		+ count + "</b><br>Mobile number: <b>" + mobile+ "</b> (last attempted number)" 
        		+ "<br>Time of last attempt: <b>" + new Date(System.currentTimeMillis()) 
        		+ "</b><br>" + smsQueueObj.toString() + "<br><br>") : ("using the following mobile number."
        		+ "<br><br>Mobile number: <b>" + mobile + "</b><br>No of attempts: <b>" + count 
        		+ "</b><br>Time of last attempt: <b>" + new Date(System.currentTimeMillis()) + "</b><br><br>");
    
			message += "Regards,<br>Zoho Accounts Team.<br><br>This e-mail is generated from Zoho Accounts.<br><br>";
    
			Util.sendAlarm(subject, message);
    
		}
		return;	
	}
	
	
	/**
	 * Counts hits per number in the cache as "count_startMillis", with a window of configured
	 * hours (default 24). With no cache this always returns false.
	 */
	public static boolean isMobileHitLimitExceeded(String phoneNo) 
	{ 
		if ((boolean) AccountsConfiguration.getConfigurationTyped("optional.pool.enabled",false) &&  BeanProxy.isCacheEnabled()) 
		{
			int durationInConfig = IAMUtil.getInt(AccountsConfiguration.getConfiguration("sms.limit.duration.hours", "24"));
			String mobileHitCount = MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL,MemCacheConstants.getMobileThresholdkey(phoneNo));
			if (Util.isValid(mobileHitCount)) {
				int mobileCount = 0;
				long mobileInitialTime = -1;
				String[] mobileHitDetails= mobileHitCount.split("_");
				// A value without an underscore would throw here and propagate to the caller.
				mobileCount =IAMUtil.getInt(mobileHitDetails[0]);
				mobileInitialTime= IAMUtil.getLong(mobileHitDetails[1]);
				long timediff = TimeUnit.MILLISECONDS.toHours((System.currentTimeMillis() - mobileInitialTime));
				int mobileSMSLimitInConfig = IAMUtil.getInt(AccountsConfiguration.getConfiguration("mobile.sms.limit.count", "20"));
				// Once the window has passed, the count restarts at 0 and the start time moves to
				// now.
				if (timediff >= durationInConfig) {
					mobileInitialTime = System.currentTimeMillis();
					mobileCount = 0;
				}
				// The mail is checked with the count before this hit is added.
				sendMobileLimitExceededMail(null,phoneNo,mobileCount);
				mobileCount++;
				// The TTL is reset to the full window on each write, while the stored start time
				// keeps the window anchored. Example: limit 20 and a stored "20_t" inside the
				// window give 21 > 20, so true.
				MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getMobileThresholdkey(phoneNo),String.valueOf(mobileCount)+"_"+mobileInitialTime,TimeUnit.HOURS.toMillis(durationInConfig));
				if (mobileCount > mobileSMSLimitInConfig) {
					return true;
				}
			} else {
				// The first hit stores "1_now" and is never treated as over the limit.
				MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getMobileThresholdkey(phoneNo),"1_"+System.currentTimeMillis(),TimeUnit.HOURS.toMillis(durationInConfig)); 
			}
		}
		return false;
	}
	
	/**
	 * The per-user version of the counter, keyed by the audit builder's zid. It runs only when
	 * that zid parses to something other than -1 and caching is enabled.
	 */
	public static boolean isZuidHitLimitExceeded(SMSQueue smsQueueObj) 
	{
		String zuid = smsQueueObj.getSmsAuditBuilder().getZid();		
		if (IAMUtil.getLong(zuid) != -1 && (boolean) AccountsConfiguration.getConfigurationTyped("optional.pool.enabled",false) &&  BeanProxy.isCacheEnabled()) {
			int durationInConfig = IAMUtil.getInt(AccountsConfiguration.getConfiguration("sms.limit.duration.hours", "24")); 
			String zuidHitCount = MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL,MemCacheConstants.getZuidTFAThresholdkey(zuid));
			if (Util.isValid(zuidHitCount)) {
				int zuidCount= 0;
				long zuidInitialTime = -1;
				String[] zuidHitDetails = zuidHitCount.split("_");
				zuidCount= IAMUtil.getInt(zuidHitDetails[0]);
				zuidInitialTime= IAMUtil.getLong(zuidHitDetails[1]); 
				long timediff = TimeUnit.MILLISECONDS.toHours((System.currentTimeMillis() - zuidInitialTime));		
				if (timediff >= durationInConfig)
				{
					zuidInitialTime = System.currentTimeMillis();
					zuidCount = 0;
				}
				int zuidSMSLimitInConfig = IAMUtil.getInt(AccountsConfiguration.getConfiguration("zuid.sms.limit.count", "10"));
				// Reaching the limit is only logged here; the result depends on the count after
				// this hit. Example: default limit 10 and a stored count of 10 log, become 11 >
				// 10, and return true.
				if (zuidCount >= zuidSMSLimitInConfig)
				{
					LOGGER.log(Level.INFO,"SMS Transaction limit exceeded for the day. {0} Count :: {1}", new Object[]{smsQueueObj.toString(), zuidCount});
				}
				
				sendMobileLimitExceededMail(smsQueueObj,smsQueueObj.getSmsAuditBuilder().getMobileNo(),zuidCount);
				
				zuidCount++;
				MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getZuidTFAThresholdkey(zuid),String.valueOf(zuidCount)+"_"+zuidInitialTime,TimeUnit.HOURS.toMillis(durationInConfig));			
				if (zuidCount > zuidSMSLimitInConfig) {
					return true;
				} 
			} else {
				MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getZuidTFAThresholdkey(zuid),"1_"+System.currentTimeMillis(),TimeUnit.HOURS.toMillis(durationInConfig));
			}
		}
		return false;
	}
	
	
	/**
	 * Keys use the parent use case, so child use cases share one count. Returns the count
	 * including this call, and 1 if anything fails.
	 */
	public static int incrementAndGetMobileNumberUseCaseRetryCount(String zuid, String mobileNo, MobileSMSUseCase useCase) {
	    
	    int retryCount = -1;
	    useCase = useCase.getParentUseCase();
	    
	    try {
	        
	        if ((boolean) AccountsConfiguration.getConfigurationTyped("optional.pool.enabled", false) && BeanProxy.isCacheEnabled()) {
                // A missing key is incremented with an expiry in seconds (default 15 minutes gives
                // 900); an existing key is incremented without resetting its expiry.
                if (!IAMUtil.isValid(MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getMobileNumberUseCaseRetryKey(zuid, mobileNo, useCase.toString())))) {
                    retryCount = (int) MemCacheInternalUtil.increment(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getMobileNumberUseCaseRetryKey(zuid, mobileNo, useCase.toString()), (int) TimeUnit.MINUTES.toSeconds(IAMUtil.getInt(AccountsConfiguration.getConfiguration("mobile.retry.count.cleanup.duration.minutes", "15"))));
                }
                else {
                    retryCount = (int) MemCacheInternalUtil.increment(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getMobileNumberUseCaseRetryKey(zuid, mobileNo, useCase.toString()));
                } 
                // An increment result of -1 falls through to the local map instead of being
                // returned.
                if(retryCount!=-1) {
                    return retryCount;
                }
            }
	        // The local map stores the next value to hand out. A missing key returns 1 and stores
	        // 2; the following call returns 2 and stores 3.
	        retryCount = 1;
	        String key = zuid+"_"+mobileNo+"_"+useCase.toString();
	        if(MOBILE_NUMBER_USECASE_RETRY_COUNT.containsKey(key)) {
	            retryCount = MOBILE_NUMBER_USECASE_RETRY_COUNT.get(key);
	        }
	        MOBILE_NUMBER_USECASE_RETRY_COUNT.put(key, retryCount+1);	        
	    }
	    catch(Exception e) {
	        LOGGER.log(Level.WARNING, "Exception while incrementing and getting Mobile Usecase Retry Count for the mobile number : " + mobileNo + " and usecase : " + useCase.toString() + " for user zuid : " + zuid, e);
	        retryCount = 1;
	    }
	    return retryCount;
	}
	
	/**
	 * Reads the current count without changing it. A valid cache value wins; otherwise the local
	 * map is consulted, and -1 means no count or an error.
	 */
	public static int getMobileNumberUseCaseRetryCount(String zuid, String mobileNo, MobileSMSUseCase useCase) {
	    
	    int retryCount = -1;
	    useCase = useCase.getParentUseCase();
	    
	    try {
	        if ((boolean) AccountsConfiguration.getConfigurationTyped("optional.pool.enabled", false) && BeanProxy.isCacheEnabled()) {
	            String count = MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL,MemCacheConstants.getMobileNumberUseCaseRetryKey(zuid, mobileNo, useCase.toString()));
                if(IAMUtil.isValid(count)) {
                    return Integer.valueOf(count);
                }
            }
	        String key = zuid+"_"+mobileNo+"_"+useCase.toString();
	        if(MOBILE_NUMBER_USECASE_RETRY_COUNT.containsKey(key)) {
	            retryCount = MOBILE_NUMBER_USECASE_RETRY_COUNT.get(key);
	        }      
	    }
	    catch(Exception e) {
            LOGGER.log(Level.WARNING, "Exception while obtaining Mobile Usecase Retry Count for the mobile number : " + mobileNo + " and usecase : " + useCase.toString() + " for user zuid : " + zuid, e);
            retryCount = -1;
        }
        return retryCount;
	}
	
	/**
	 * Clears whichever store is active, the cache when enabled and the local map otherwise.
	 * Returns false only when an exception is caught.
	 */
	public static boolean clearMobileNumberUseCaseRetryCount(String zuid, String mobileNo, MobileSMSUseCase useCase) {
	    
	    try {
	        if ((boolean) AccountsConfiguration.getConfigurationTyped("optional.pool.enabled", false) && BeanProxy.isCacheEnabled()) {
	            MemCacheInternalUtil.clear(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getMobileNumberUseCaseRetryKey(zuid, mobileNo, useCase.toString()));  
	            return true;
            }
	        MOBILE_NUMBER_USECASE_RETRY_COUNT.remove(zuid+"_"+mobileNo+"_"+useCase.toString());
	        return true;
	    }
	    catch(Exception e) {
            LOGGER.log(Level.WARNING, "Exception while clearing Mobile Usecase Retry Count for the mobile number : " + mobileNo + " and usecase : " + useCase.toString() + " for user zuid : " + zuid, e);
        }
        return false;
	}
	
	/**
	 * Used in log lines and alerts. The mobile number is masked only when the zid is valid and
	 * does not contain "zuid", so the made-up "_zuid" IDs show the number unmasked.
	 */
	@Override
	public String toString()
	{
	    StringBuilder sb = new StringBuilder("SMS Info:");
		sb.append(" RequestID ").append(requestID);
		sb.append(" | Usecase ").append(smsData.getUseCase().name());
		sb.append(" | ZOID ").append(smsData.getZoid());
		sb.append(" | ZUID ").append(smsAuditBuilder.getZid());
		sb.append(" | Mobile ").append(IAMUtil.isValid(smsAuditBuilder.getZid()) && !smsAuditBuilder.getZid().contains("zuid") ? SigninUtil.getMorphedMobile(smsAuditBuilder.getMobileNo()) :smsAuditBuilder.getMobileNo());
        
		return sb.toString();
	}

}
