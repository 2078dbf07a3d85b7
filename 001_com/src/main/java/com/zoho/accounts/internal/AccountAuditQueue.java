/*
 * Buffers audit protobuf messages in one static bounded queue and writes them from a background
 * consumer thread, so callers only enqueue. Each public enQueue method wraps a message with its
 * audit kind and passes it to offerAccountAudit. That method starts a consumer when the started
 * flag is unset, then offers the entry without blocking. The consumer's run() sets the flag, then
 * loops forever, taking entries and dispatching each by kind to a private audit method. Each audit
 * method posts to its AuditResource URI and logs failures rather than rethrowing them.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.internal.audit.WriteAuditToKafka;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AuditResource;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.protobuf.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Instances play two roles: the no-argument one is the consumer thread, and the others are queue
 * entries carrying a kind, a message and optional attributes.
 */
public final class AccountAuditQueue extends Thread{
	
	private static final Logger LOGGER = Logger.getLogger(AccountAuditQueue.class.getSimpleName());
	/**
	 * Only run() sets this to true, from the consumer thread once it begins; offerAccountAudit
	 * reads it to decide whether to start a consumer.
	 */
	private static boolean accountAuditStarted = false;
	/**
	 * Capacity is 100000 entries, and offer() returns false once it is full.
	 */
	private static LinkedBlockingQueue<AccountAuditQueue> accountAuditQueue = new LinkedBlockingQueue<>(100000);
	
	private AccountAuditType accountAuditType = null;
	private Message message = null;
	private Map<String, JSONObject> attributes = null;
	
	/**
	 * Builds the consumer thread, which carries no payload.
	 */
	private AccountAuditQueue() 
	{
	}
	
	private AccountAuditQueue(AccountAuditType aaT, Message msg)
	{
		this.accountAuditType = aaT;
		this.message = msg;
	}
		
	/**
	 * Only sign-up account audits use this form, attaching request attributes that auditAccount
	 * later receives.
	 */
	private AccountAuditQueue(AccountAuditType aaT, Message msg, Map<String, JSONObject> attrs)
	{
		this.accountAuditType = aaT;
		this.message = msg;
		this.attributes = attrs;
	}
	
	private static void offerAccountAudit(AccountAuditQueue aaQ)
	{
		
		if(!accountAuditStarted)
		{
			// check and start accountaudit Queue
			new AccountAuditQueue().start();
		}
		// offer() does not wait, so when the queue is full the entry is dropped and only logged.
		if(!accountAuditQueue.offer(aaQ))
		{
			LOGGER.log(Level.INFO, "Account Auditing error occurred {0}", aaQ);
		}
		
	}
	
	public static void enQueueAccountAudit(AuditResourceProto.AccountAuditTemplate aa, AccountsConstants.AuditOperation operation)
	{
		AccountAuditQueue aaQ = null;
		// Non-sign-up operations carry no attributes, so auditAccount receives a null map for
		// them.
		if(operation != AccountsConstants.AuditOperation.SIGN_UP ) { 
			aaQ = new AccountAuditQueue(AccountAuditType.ACCOUNT_AUDIT, aa);
		}
		else
		{
			Map<String, JSONObject> attributes = new HashMap<String, JSONObject>();
			// Only JSONObject-valued ipinfo and source attributes are copied. Without a current
			// request the map stays empty rather than null.
			if(IAMUtil.getCurrentRequest() != null)
			{
				if(IAMUtil.getCurrentRequest().getAttribute("ipinfo") != null && IAMUtil.getCurrentRequest().getAttribute("ipinfo") instanceof JSONObject) {
					JSONObject ipinfo = (JSONObject) IAMUtil.getCurrentRequest().getAttribute("ipinfo");
					attributes.put("ipinfo", ipinfo);
				}
				if(IAMUtil.getCurrentRequest().getAttribute("source") != null && IAMUtil.getCurrentRequest().getAttribute("source") instanceof JSONObject) {
					JSONObject source = (JSONObject) IAMUtil.getCurrentRequest().getAttribute("source");
					attributes.put("source", source);
				}
			}
			aaQ = new AccountAuditQueue(AccountAuditType.ACCOUNT_AUDIT, aa, attributes);
		}
		offerAccountAudit(aaQ);
	}
	public static void enQueueRegistrationAudit(AuditResourceProto.RegistrationAuditTemplate ra)
	{
		AccountAuditQueue aaQ = new AccountAuditQueue(AccountAuditType.REGISTRATION_AUDIT, ra);
		offerAccountAudit(aaQ);
	}

	public static void enQueueCloseAudit(AuditResourceProto.AccountCloseAudit aca)
	{
		AccountAuditQueue aaQ = new AccountAuditQueue(AccountAuditType.CLOSE_AUDIT, aca);
		offerAccountAudit(aaQ);
	}

	public static void enQueueOAuthAudit(AuditResourceProto.OAuthAuditTemplate aama)
	{
		AccountAuditQueue aaQ = new AccountAuditQueue(AccountAuditType.OAUTH_AIDIT, aama);
		offerAccountAudit(aaQ);
	}
	public static boolean isAccountAuditStarted()
	{
		return accountAuditStarted;
	}
	
	public static void setAccountAuditStarted(boolean aAccountAuditStarted)
	{
		accountAuditStarted = aAccountAuditStarted;
	}

	 /**
     *  Run method to process data for account auditing 
     */
	@Override
	public void run() {
		setAccountAuditStarted(true);
		LOGGER.log(Level.FINE, "Account Auditing thread started !!!");
		while(true)
		{
			// Both catches log and continue, so neither an interrupt nor a failing audit ends the
			// consumer loop.
			try
			{
				// Blocks until an entry is available.
				AccountAuditQueue aaQ = accountAuditQueue.take();
				switch(aaQ.accountAuditType)
		        {
		            case ACCOUNT_AUDIT:
		            	auditAccount((AuditResourceProto.AccountAuditTemplate)aaQ.message, aaQ.attributes);
		                break;
					case REGISTRATION_AUDIT:
		            	auditRegistration((AuditResourceProto.RegistrationAuditTemplate)aaQ.message);
		            	break;
					case CLOSE_AUDIT:
						auditAccountClose((AuditResourceProto.AccountCloseAudit)aaQ.message);
						break;
		            case OAUTH_AIDIT:
		            	auditOAuth((AuditResourceProto.OAuthAuditTemplate)aaQ.message);
		            	break;
		        }
			}
			catch (InterruptedException ex) 
			{
				LOGGER.log(Level.SEVERE, "Exception Occurred in Account Auditing :: {0}",  ex);
			}
			catch(Exception ex)
			{
				LOGGER.log(Level.SEVERE, "Exception Occurred in Account Auditing :: {0}",  ex);
			}
		}
	}
	
	private void auditAccount(AuditResourceProto.AccountAuditTemplate aa, Map<String, JSONObject> attrs) 
	{
		// validate null
		if(aa != null && (aa.getOperationId() >= 0)) {
			// When the configuration flag is on, this secondary write happens before the POST and
			// regardless of whether the POST succeeds. The operation id is turned into its name
			// and then back into the AuditOperation value.
			if(AccountsConfiguration.ENABLE_DFS_AUDIT.toBooleanValue()) {
				WriteAuditToKafka.enqAccountAudit(aa.getZaid(), aa.getZuid(), null, aa.getCreatedTime(), AccountsConstants.AuditOperation.getAuditOperation(AccountsConstants.AuditOperation.getOperationName(aa.getOperationId())), aa.getIpAddress(), 
						aa.getReferrer(), aa.getAppId(), aa.getUserAgent(), aa.getTokenDigest(), -1L, null, null, null, -1L, -1L);
			}
			try 
			{
	
					AuditResource.getAccountAuditTemplateURI().POST(aa);
				} 
				catch (Exception ex) 
				{
					LOGGER.log(Level.SEVERE, "Exception Occurred while user account close auditing :: {0} - audit proto :: {1}", new Object[]{ex, aa});
				}
			}
	}

	private void auditAccountClose(AuditResourceProto.AccountCloseAudit aca)
	{
		try
		{
			if(aca != null)
			{
				// Collects the ids of services whose accounts the user has used, skipping null
				// accounts and services that cannot be looked up.
				List<UserAccount> userAccounts = Util.USERAPI.getUsedAccounts(IAMUtil.getLong(aca.getZuid()));
				String services = "";
				if(userAccounts != null && !userAccounts.isEmpty())
				{
					for(UserAccount ua : userAccounts)
					{
						if(ua != null)
						{
							Service service = Util.SERVICEAPI.getService(ua.getServiceId());
							if(service != null)
							{
								services += service.getServiceId()+",";
							}
						}
					}
				}
				// Trims the trailing comma. For example, services 3 and 7 give "3,7," and then
				// "3,7"; no services leave an empty string.
				services = services.endsWith(",") ? services.substring(0,services.length()-1) :  services;
				// Protobuf messages are immutable, so a rebuilt copy carrying usedServices
				// replaces aca before it is posted.
				aca = aca.toBuilder().setUsedServices(services).build();
				AuditResource.getAccountCloseAuditURI().POST(aca);
				// Runs only after the POST returns, so a failing POST also skips this write.
				if(AccountsConfiguration.ENABLE_DFS_AUDIT.toBooleanValue()) {
					WriteAuditToKafka.enqAccountCloseAudit(aca.getZaid(), Long.valueOf(aca.getZuid()), services, aca.getComments(), aca.getUsername(), 
						aca.getReason(), aca.getRegisteredTime(), aca.getCreatedTime(), null, null, null, null, null, false, null, null, AccountsAuditConstants.CloseAuditOperation.ACCOUNT_CLOSE.getValue());
				}
			}
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.SEVERE, "Exception Occurred while user account close auditing :: {0} - audit proto :: {1}", new Object[]{ex, aca});
		}
	}

	private void auditRegistration(AuditResourceProto.RegistrationAuditTemplate ra)
	{
		try
		{
			if(ra != null)
				AuditResource.getRegistrationAuditTemplateURI().POST(ra);
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.SEVERE, "Exception Occurred while user account close auditing :: {0} - audit proto :: {1}", new Object[]{ex, ra});
		}
	}
    private void auditOAuth(AuditResourceProto.OAuthAuditTemplate aama)
    {
        try
        {
			if(aama == null)
                return;
			
            int id = aama.getAppId();

            // Checks the app id, as a string, against the configured comma-separated exclusion
            // list. With a list of "5,9", app 9 is only logged at FINE, while app 4 is posted.
            if(!AccountsConfiguration.OAUTH_AUDIT_EXCLUDE_SERVICES.checkCommaSpearatedList(Integer.toString(id), false))
            {
                AuditResource.getOAuthAuditTemplateURI().POST(aama);
            }
			else
			{
				LOGGER.log(Level.FINE, "Skipping oauth audit of {0}", new Object[]{id});
			}
        }
        catch(Exception ex)
        {
            LOGGER.log(Level.SEVERE, "Exception Occurred while app account member auditing :: {0} - audit proto :: {1}", new Object[]{ex, aama});
        }
    }


	/**
	 * A point-in-time count that may change as soon as it is returned.
	 */
	public static long getQueueSize()
	{
		return accountAuditQueue.size();
	}

	/**
	 * Selects the branch in run() that handles each queued entry.
	 */
	private enum AccountAuditType
	{
		ACCOUNT_AUDIT, REGISTRATION_AUDIT, CLOSE_AUDIT, APP_ACCOUNT_MEMBER_AUDIT, OAUTH_AIDIT
	}
}
