/*
 * Puts a memcache layer in front of a REST-backed authentication implementation: each method calls
 * the wrapped AuthAPIRestProtoImpl instance and then writes the result, or derived entry strings,
 * into cache regions (TICKET, USER, AUDIT, DIRECTORY). Only the mdm-aware validate overload reads
 * the ticket cache. On a hit it re-runs the per-request access checks in checkAccessAndGetTicket,
 * and on a miss it falls back to REST and refills the cache through setTicketInfoToCache. A ticket
 * cache entry is two parts: the ticket VO under one key, and a set of entry strings recording the
 * domain and service combinations it was validated for. CAPTCHA text is kept only in the cache,
 * with its creation time appended. Password checks and RADIUS checks record hashed outcomes in
 * per-user maps, from finally blocks, so failures are recorded too.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.AuthAPI;
import com.adventnet.iam.ConditionalAccessUtil;
import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMSuspiciousValidation;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ISCTicket;
import com.adventnet.iam.RadiusPolicy;
import com.adventnet.iam.RadiusUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.VO;
import com.adventnet.iam.api.AuthInternalAPI;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.actions.unauth.JCaptcha;
import com.zoho.accounts.cache.AgentAuditUpdater;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.cache.api.AuthAPIAgentCacheImpl;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam2.rest.AuditAPIMySQLImpl;
import com.zoho.iam2.rest.AuthAPIRestProtoImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.CodecUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
* @exclude
*/
public class AuthAPICacheImpl extends AuthAPIRestProtoImpl implements AuthAPI, AuthInternalAPI {

    /**
     * Delegate for every cache miss and every write path. Methods call this instance rather than
     * super, so the inherited REST behaviour is reached only through it.
     */
    private  AuthAPIRestProtoImpl authAPIRestImpl =new AuthAPIRestProtoImpl();
    
    private static final Logger LOGGER=Logger.getLogger(AuthAPICacheImpl.class.getName());
    
    /**
     * Joins CAPTCHA text to its creation time in milliseconds. generateCAPTCHA appends it and
     * getCaptcha splits on it. Example: stored "XYZ_TIME_SEP_1000" splits into ["XYZ", "1000"].
     */
    private static final String SEP="_TIME_SEP_";

    /**
     * Cache-first validation. The cache path does not receive mdmValidationSkip; it re-checks
     * access with IP restriction on. An IAMException from those checks propagates instead of
     * falling back to REST. Only a null, meaning no usable cache entry, triggers the REST call.
     */
    @Override
    public Ticket validate(String ticket, String serviceName, String domain, String ipaddress, String userAgent, boolean isClientUser, String zaid, String mdmToken, boolean mdmValidationSkip) throws IAMException
    {
        Ticket ticketObj=getTicketfromCache(ticket, serviceName, domain,ipaddress,userAgent,isClientUser, zaid, mdmToken);
        if(ticketObj == null){
            ticketObj=authAPIRestImpl.validate(ticket, serviceName, domain, ipaddress, userAgent,isClientUser, zaid, mdmToken, mdmValidationSkip);
            // The cache keys are derived from the ticket string, so a REST result for an invalid
            // ticket string is returned without being cached.
            if(!Util.isValid(ticket)){
                return ticketObj;
            }
            setTicketInfoToCache(ticket,ticketObj,domain,serviceName);
        }
        return ticketObj;
    }
    
    /**
     * Returns null on any miss: the (ticket, domain, service) entry is not in the ticket's
     * keys-list set, the VO is absent, or a client user's zaid differs. The ticket is first mapped
     * to its token-pair DB value so cookie and DB forms share the same keys, matching
     * setTicketInfoToCache.
     */
    public Ticket getTicketfromCache(String ticket, String serviceName, String domain, String ipaddress, String userAgent, boolean isClientUser, String zaid, String mdmToken) throws IAMException
    {
        ticket=AccountsUtil.getTokenPairDBValue(ticket);
        String entry = MemCacheConstants.getTicketEntry(new Object[]{ticket,domain,serviceName});
        MemCacheKey keysListKey = MemCacheConstants.getTicketKeysListKey(ticket);
        boolean isInSet = MemCacheUtil.isInSet(MemCacheConstants.TICKET, keysListKey, entry);
        // Set membership proves this exact domain and service pair was validated through REST
        // before. A VO alone is not enough, because the same VO key serves every domain and
        // service.
        if (isInSet) {
           MemCacheKey key = MemCacheConstants.getTicketVOKey(ticket);
           VO vo = MemCacheUtil.getVOForAgentCache(MemCacheConstants.TICKET, key);
           if(vo != null){
        	   // Non-client users skip the zaid comparison. Client users reuse the cached ticket
        	   // only when it belongs to the requested zaid.
        	   if(!isClientUser || ((Ticket)vo).getZaid().equals(zaid)) {
	        	   Ticket tktObj=checkAccessAndGetTicket((Ticket) vo, serviceName, ipaddress, true, mdmToken, userAgent);
	               // The audit uses the server name of the bound request when there is one, while
	               // the cache lookup above used the domain argument.
	               if(IAMUtil.getCurrentRequest() != null){
	                   domain = IAMUtil.getCurrentRequest().getServerName();
	               }
	               AgentAuditUpdater.enqUserTicketValidate(tktObj,domain,serviceName,ipaddress,userAgent,isClientUser);
	               return tktObj;
        	   }
           }
        }
        return null;
    }
    
    /**
     * Re-applies the checks that a cached ticket has not gone through for this request, in this
     * order: service exists, conditional access or IP/device mode, unconfirmed-user expiry,
     * account enabled for the service, user-agent mismatch. The roles are recomputed as well. It
     * sets fields on the given Ticket and returns that same instance.
     */
    private Ticket checkAccessAndGetTicket(Ticket ticket, String serviceName, String ipAddress, boolean ipRestriction, String mdmToken,
            String userAgent) throws IAMException {
        Service service = IAMProxy._getIAMInstance().getServiceAPI().getService(serviceName);
        if (service == null) {
            throw new IAMException(IAMException.IAMErrorCode.S101, "SERVICE_NOT_CONFIGURED");
        }
        // Both configuration values must be exactly "true" to use conditional access. Anything
        // else, including unset, takes the verification-mode path.
        if ("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue()) && "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_TICKET_FLOW.getValue())) {
            ConditionalAccessUtil.validateRequest(IAMUtil.TokenType.MDM_SKIP_INTERNAL_TICKET, ticket, ipAddress, mdmToken, userAgent);
        } else {
            AccountsConstants.DeviceVerificationMode vMode = null;
            // vMode is assigned only when ipRestriction is true, which is what getTicketfromCache
            // passes. A null mode then means the IP is not allowed.
            if (ipRestriction && (vMode = IAMUtil.getUserVerificationMode(ticket, ipAddress, mdmToken)) == null) {
                throw new IAMException(IAMException.IAMErrorCode.T102, "IP_NOT_ALLOWED");
            }
            
            // Modes carrying an error code stop the call, unless the error is device-based.
            // Device-based errors are only logged and the ticket is still returned.
            if(vMode != null && vMode.getIAMErrorCode() != null) {
                if(!vMode.isDeviceBasedError()) {
                    throw new IAMException(vMode.getIAMErrorCode());                    
                }else {
                    LOGGER.log(Level.INFO,"Allowing IAM2 calls for device based restriction {0}",new Object[] {vMode.name()});
                }
            }

            // Non-device modes record the caller IP on the ticket. Every other case clears it, and
            // only AUTHORIZEDDEVICE also stores the MDM token.
            if (vMode != null && vMode.isNonDeviceMode()) {
                ticket.setAccessedIp(ipAddress);
            } else {
                ticket.setAccessedIp(null);
                if (vMode == AccountsConstants.DeviceVerificationMode.AUTHORIZEDDEVICE) {
                    ticket.setValidMDMToken(mdmToken);
                }
            }
        }
       
        // Applies only to unconfirmed users whose expiry time is not -1. Once that time has
        // passed, the hit is rejected with AGENT_CACHE_MISS_404 rather than a null return, so
        // validate does not fall back to REST.
        if (!ticket.isConfirmed() && ticket.getUnconfirmedUserExpiryTime() != -1l && ticket.getUnconfirmedUserExpiryTime() < System.currentTimeMillis()) {
            throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
        }

        // Account state is looked up per service on every hit, so a disabled account fails even
        // when its ticket is cached.
        UserAccount ua = IAMProxy._getIAMInstance().getUserAPI().getAccount(ticket.getZUID(), service.getServiceId());
        if (!ua.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.U120, "ACCOUNT_NOT_ACTIVE");
        }
        String rolestr = IAMProxy._getIAMInstance().getServiceAPI().getRoleNames(ua.getRoleIds());
        // OrgAdmin is appended with a ";" separator. Example: "Admin" becomes "Admin;OrgAdmin",
        // while null or empty becomes "OrgAdmin".
        if (ticket.isOrgAdmin()) {
            rolestr = (rolestr != null && !rolestr.isEmpty() ? rolestr + ";" : "") + "OrgAdmin";
        }
        ticket.setRoles(rolestr);

        // Checked only for token-pair cookies whose user agent differs and whose ticket enables
        // re-login on this attribute. The mismatch is always logged, but it fails the call only
        // when the service-specific setting is "true".
        if (AccountsUtil.isTokenPairCookie(ticket.getTicket()) && IAMSuspiciousValidation.isUserAgentMismatch(userAgent, ticket.getUserAgent()) && IAMSuspiciousValidation.SuspiciousAttributes.USER_AGENT.isReloginEnabled(ticket)){
            LOGGER.log(Level.WARNING, "UserAgent Mismatch found. LastValidated UserAgent: {0}, Request: {1}", new Object[]{ticket.getUserAgent(), userAgent});
            LOGGER.log(Level.WARNING, "@@@UserAgent Mismatch",new IAMException(IAMException.IAMErrorCode.T104,IAMException.IAMErrorCode.T104.getErrorCode()));
            if ("true".equals(AccountsInternalConst.ServiceSpecificConfigurations.ENABLE_RELOGIN_ON_USERAGENT_MISMATCH.getValue(serviceName))) {
                throw new IAMException(IAMException.IAMErrorCode.T104,IAMException.IAMErrorCode.T104.getErrorCode());
            }
        }
        return ticket;
    }

    

    /**
     * This overload never reads the cache. It always validates through REST and then overwrites
     * the cached VO and adds the entry, so it refreshes what the other overload reads.
     */
    @Override
    public Ticket validate(String ticket, String serviceName, String domain, String ipaddress, String userAgent, boolean isClientUser, String zaid, String mdmToken) throws IAMException
    {
        Ticket ticketObj=authAPIRestImpl.validate(ticket, serviceName, domain, ipaddress, userAgent,isClientUser, zaid, mdmToken);
        if(!Util.isValid(ticket)){
            return ticketObj;
        }
        setTicketInfoToCache(ticket,ticketObj,domain,serviceName);
        return ticketObj;
    }
    
        
    /**
     * Writes with the same key scheme getTicketfromCache reads: normalized ticket, VO key, and an
     * entry in the keys-list set. The VO is put before the entry is added; a reader that finds the
     * entry but no VO treats it as a miss.
     */
    private void setTicketInfoToCache(String ticket,Ticket ticketObj,String domain,String serviceName) throws IAMException{
        
         ticket=AccountsUtil.getTokenPairDBValue(ticket);
         MemCacheKey ticketKey = MemCacheConstants.getTicketVOKey(ticket);
         // Drops the "LAT" value from the ticket data before the VO is stored, so it is not
         // cached.
         ticketObj.getData().remove("LAT");
         MemCacheInternalUtil.put(MemCacheConstants.TICKET, ticketKey, ticketObj);
         String entry = MemCacheConstants.getTicketEntry(new Object[]{ticket,domain,serviceName});
         MemCacheKey listKey = MemCacheConstants.getTicketKeysListKey(ticket);
         MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.TICKET, listKey, new String[]{entry});
    }

    /**
     * Caches an ISC ticket after REST validation. Invalid ticket strings are returned uncached.
     * Two entries go into the set: one with the service name and one with the numeric service id,
     * which is -1 when the service is unknown, so either form can match later. Unlike regular
     * tickets, the ISC ticket is not mapped to a token-pair DB value.
     */
    @Override
    public Ticket validateISC(String iscTicket, long zuid, String serviceName, String iscScope, boolean internal, String ipaddress, String userAgent) throws IAMException{
    	Ticket ticketObj =authAPIRestImpl.validateISC(iscTicket, zuid, serviceName, iscScope, internal, ipaddress, userAgent);
    	if(!Util.isValid(iscTicket)){
    		return ticketObj;
        }
        MemCacheKey key = MemCacheConstants.getISCTicketKey(iscTicket);
        MemCacheInternalUtil.put(MemCacheConstants.TICKET, key, ticketObj);
        Service service = Util.SERVICEAPI.getService(serviceName);
        int serviceId = service != null ? service.getServiceId() : -1;
        String entry = MemCacheConstants.getTicketEntry(new Object[]{iscTicket,zuid,serviceName, iscScope, internal});
        String entry1 = MemCacheConstants.getTicketEntry(new Object[]{iscTicket, zuid, serviceId, iscScope, internal});
        MemCacheKey listKey = MemCacheConstants.getISCTicketKeysListKey(iscTicket);
        MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.TICKET, listKey, new String[]{entry,entry1});
      
        return ticketObj;
    }

	/**
	 * Uses level 1 as the digest prefix; see generateCAPTCHA(int).
	 */
	@Override
	public String generateCAPTCHA() throws IAMException {
		return this.generateCAPTCHA(1);
	}
	
	/**
	 * Returns the text without its timestamp, or null once it is older than
	 * captcha.digest.expiry.time, which defaults to 300000 ms. An expired entry is deleted as it
	 * is read. Example: created at 1000 and read at 301500 gives 300500 > 300000, so it is deleted
	 * and null is returned. A value without the separator is returned unchanged.
	 */
	@Override
	public String getCaptcha(String digest) throws IAMException
	{
		if(!IAMUtil.isValid(digest))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		String captchaWithCreatedTime=MemCacheUtil.get(MemCacheConstants.AUDIT, MemCacheConstants.getCaptchaKey(digest));
		// Debug logging masks the cached value before writing it.
		if((Boolean) AccountsConfiguration.getConfigurationTyped("debug.captcha.cache", false))
		{
			String captcha = Util.isValid(captchaWithCreatedTime) ? TicketManager.maskTicket(captchaWithCreatedTime) : null;
			LOGGER.log(Level.INFO, "@@@debug ::: AuthAPICacheImpl - Captcha retrieved from cache for the digest {0} and captcha is {1}", new Object[] {digest, captcha});
		}
		if(Util.isValid(captchaWithCreatedTime))
		{
			String[] captcha=captchaWithCreatedTime.split(SEP);
			if(captcha.length > 1)
			{
				if(System.currentTimeMillis()-IAMUtil.getLong(captcha[1]) > IAMUtil.getInt(AccountsConfiguration.getConfiguration("captcha.digest.expiry.time", "300000")))
				{
					this.deleteCAPTCHA(digest);
					return null;
				}
				else
				{
					return captcha[0];
				}
			}
		}
		return captchaWithCreatedTime;
	}
	
	/**
	 * Single use: any attempt with a non-empty captcha deletes the digest, whether or not it
	 * matched, so a digest cannot be retried. An empty captcha returns false and leaves the digest
	 * in place. The comparison is an exact, case-sensitive equals.
	 */
	@Override
	public boolean verifyCAPTCHA(String digest, String captcha) throws IAMException {
		boolean result = false;
		if(Util.isValid(captcha))
		{
			result=captcha.equals(this.getCaptcha(digest));
			this.deleteCAPTCHA(digest);
		}
		if((Boolean) AccountsConfiguration.getConfigurationTyped("enable.iam.captcha.api.logger", true))
		{
			LOGGER.log(Level.INFO, "CAPTCHA verification status ::: {0}", result);
		}
		return result;
	}

	/**
	 * An invalid digest throws Z103. Otherwise the key is cleared and true is returned, whether or
	 * not it existed.
	 */
	@Override
	public boolean deleteCAPTCHA(String digest) throws IAMException {
		if(!IAMUtil.isValid(digest))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		MemCacheInternalUtil.clear(MemCacheConstants.AUDIT, MemCacheConstants.getCaptchaKey(digest));
		if((Boolean) AccountsConfiguration.getConfigurationTyped("debug.captcha.cache", false))
		{
			LOGGER.log(Level.INFO, "@@@debug ::: AuthAPICacheImpl - Captcha deleted from cache for the digest {0}", new Object[] {digest});
		}
		return true;
	}

    /**
     * Reads the ISC ticket record through REST before deleting; it supplies the zuid and internal
     * flag for the per-ZUID cache key cleared afterwards. Every failure, including the Z101 thrown
     * here for a missing record, is logged and rethrown as Z101 wrapping the cause.
     */
    @Override
    public void deleteISCTicket(String iscTicket) throws IAMException {
        try {
            AgentResourceProto.ZAID.ZUID.ISCTicket iscMessage  = null;
            if (!Util.isValid(iscTicket) || (iscMessage = (AgentResourceProto.ZAID.ZUID.ISCTicket) RestProtoUtil.GET(AgentResource.getISCTicketURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", iscTicket))) == null) {
                throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_TICKET");
            }
            // The record stores the internal flag as an integer; only 1 counts as internal.
            boolean internal = iscMessage.getInternal() == 1 ;

            authAPIRestImpl.deleteISCTicket(iscTicket);
            // Removes the per-ticket cache entries first, then the per-user ISC key for this zuid
            // and internal flag.
            MemCacheInternalUtil.removeISCTicket(iscTicket);
            MemCacheInternalUtil.clear(MemCacheConstants.TICKET, MemCacheConstants.getISCTicketZUIDKey(IAMUtil.getLong(iscMessage.getZuid()), internal));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING,"",e);
            throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }
    }

    /**
     * The ticket list is fetched before the REST delete so each ticket's cache entries can still
     * be found. The cache is cleared only when REST reports success and the list is non-null.
     */
    @Override
    public boolean deleteAllISCTicket(long ZUID, boolean internal) throws IAMException {
        List<ISCTicket> tickets = null;
        tickets = Util.USERAPI.getAllISCTickets(ZUID, internal);
        boolean result = authAPIRestImpl.deleteAllISCTicket(ZUID, internal);
        if(tickets != null && result){
            for(ISCTicket ticket:tickets){
                MemCacheInternalUtil.removeISCTicket(ticket.getTicket());
            }
            MemCacheInternalUtil.clear(MemCacheConstants.TICKET, MemCacheConstants.getISCTicketZUIDKey(ZUID, internal));
        }
        

        return result;
    }
    	
    /**
     * Caches the cookie-to-DB mapping only when the two values differ, so identity mappings are
     * not stored. An invalid cookie value is passed through from REST without caching.
     */
    @Override
    public String getTokenPairDBValue(String cookieValue) {
        String dbValue = authAPIRestImpl.getTokenPairDBValue(cookieValue);
        if (Util.isValid(cookieValue) && !cookieValue.equals(dbValue)) {
            MemCacheKey tpcvKey = MemCacheConstants.getTokenPairCookieValueKey(cookieValue);
            MemCacheInternalUtil.putString(MemCacheConstants.TICKET, tpcvKey, dbValue);
        }
        return dbValue;
    }
    
    /**
     * When enable.password.verify.cache is "true" (the default), a SHA-512 hex of the password
     * matching the cached hash for this zuid returns true without REST. Only successful REST
     * checks are cached, and zaid is not part of the key. If hashing fails, passwordHash stays
     * null, REST still decides, and nothing is cached.
     */
    @Override
    public boolean verifyPasswordInternal(String zaid, long zuid, String password) {
        MemCacheKey pwdHashKey = MemCacheConstants.getUserPasswordHashKey(zuid);
        String passwordHash = null;
        if ("true".equals(AccountsConfiguration.getConfiguration("enable.password.verify.cache", "true"))){
            try {
                passwordHash = CodecUtil.sha512Hex(new String[] { password });
                String pwdHashVal = MemCacheUtil.get(MemCacheConstants.USER, pwdHashKey);
                if (passwordHash.equals(pwdHashVal)) {
                    return true;
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "@@@@AUTHAPICACHEIMPL: validatePasswordInternal - Exception while caching the password hash for ZUID " + zuid, e);
            }
        }

        boolean isAuth = authAPIRestImpl.verifyPasswordInternal(zaid, zuid, password);
        if (isAuth && Util.isValid(passwordHash)) {
            MemCacheInternalUtil.putString(MemCacheConstants.USER, pwdHashKey, passwordHash, 86400000L);
        }
        
        return isAuth;
    }

    
    /**
     * App passwords are cached as a set of hashes per zuid, so several app passwords can each hit.
     * A match against any value returns true. The set is read before the configuration check, and
     * its iterator also decides the expiry used below.
     */
    @Override
    public boolean verifyAppPasswordInternal(String zaid, long zuid, String password) throws IAMException {
        MemCacheKey appPwdHashKey = MemCacheConstants.getUserAppPasswordHashKey(zuid);
        Iterator<String> appPwdHashIter = MemCacheUtil.getValuesFromSet(MemCacheConstants.USER, appPwdHashKey);
        String passwordHash = null;
        if ("true".equals(AccountsConfiguration.getConfiguration("enable.password.verify.cache", "true"))){
            try {
                passwordHash = CodecUtil.sha512Hex(new String[] { password });
                if (appPwdHashIter != null) {
                    while (appPwdHashIter.hasNext()) {
                        if (passwordHash.equals(appPwdHashIter.next())) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "@@@@AUTHAPICACHEIMPL: Exception while caching the app password hash for ZUID " + zuid, e);
            }
        }

        boolean isAuth = authAPIRestImpl.verifyAppPasswordInternal(zaid, zuid, password);
        if (isAuth && Util.isValid(passwordHash)) {
            // Passes 86400 when the iterator is null or has no further values. Otherwise it passes
            // -1.
            int expirySec = -1;
            if(appPwdHashIter == null || !appPwdHashIter.hasNext()) {
                expirySec = 86400;
            }
            MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.USER, appPwdHashKey, expirySec, new String[] {passwordHash});
        }
        
        return isAuth;
    }

    
    /**
     * Overload chain: defaults are isInternalReq false, then mdmToken null, then orgType -1 with
     * no portal.
     */
    @Override
    public User authenticateV1(String emailId, String password, String serviceName, String ipAddress, String userAgent, boolean isMailClient) throws IAMException
    {
        return this.authenticateV1(emailId, password, serviceName, ipAddress, userAgent, isMailClient, false);
    }
    
    @Override
    public User authenticateV1(String emailId, String password, String serviceName, String ipAddress, String userAgent, boolean isMailClient, boolean isInternalReq) throws IAMException
    {
    	return this.authenticateV1(emailId, password, serviceName, ipAddress, userAgent, isMailClient, isInternalReq, null);
    }
    
    @Override
    public User authenticateV1(String emailId, String password, String serviceName, String ipAddress, String userAgent, boolean isMailClient, boolean isInternalReq, String mdmToken) throws IAMException
    {
    	return authenticateUser(-1, null, emailId, password, serviceName, ipAddress, userAgent, isMailClient, isInternalReq, mdmToken);
    }

    @Override
    public User authenticateV1ForPortal(int orgType, String portalID, String emailId, String password, String serviceName, String ipAddress, String userAgent, boolean isMailClient, boolean isInternalReq, String mdmToken)
            throws IAMException {
        return authenticateUser(orgType, portalID, emailId, password, serviceName, ipAddress, userAgent, isMailClient, isInternalReq, mdmToken);
    }
    
    /**
     * A valid portalID selects portal authentication. status becomes "true" for a user, the Z101
     * code for null, or the IAMException's code. The finally block then records the outcome even
     * when the call throws. U101 and Z101 skip all recording, including the audit.
     */
    private User authenticateUser(int orgType, String portalID, String emailId, String password, String serviceName, String ipAddress, String userAgent, boolean isMailClient, boolean isInternalReq, String mdmToken)
            throws IAMException
    {
        String status = null;
        User user = null;
        try
        {
            if (Util.isValid(portalID)) {
                user = authAPIRestImpl.authenticateV1ForPortal(orgType, portalID, emailId, password, serviceName, ipAddress, userAgent, isMailClient, isInternalReq, mdmToken);
            }
            else {
                user = authAPIRestImpl.authenticateV1(emailId, password, serviceName, ipAddress, userAgent, isMailClient, isInternalReq, mdmToken);
            }
            if (user != null) {
                status = Boolean.TRUE.toString();
            }
            else {
                status = IAMException.IAMErrorCode.Z101.getErrorCode();
            }
            return user;
        }
        catch (IAMException e)
        {
            status = e.getErrorCode();
            // Debug-only diagnostics. A failure while hashing for the log is ignored, so logging
            // cannot replace the original exception.
            if ((boolean) AccountsConfiguration.getConfigurationTyped("debug.mailclient", false))
            {
                try
                {
                    LOGGER.log(Level.INFO, "@@@AuthAPICacheImpl - Exception while validating password for email id {0}, {1}, {2}, {3}, {4}, {5}", new Object[] { emailId, serviceName, userAgent, ipAddress, e.getErrorCode(), CodecUtil.sha512Hex(new String[] { password }) });
                    LOGGER.log(Level.INFO, "@@@AuthAPICacheImpl - Exception while validating password", e);
                }
                catch (Exception ex) {}
            }
            throw e;
        }
        finally
        {
            // Cache the verification result for this password hash, except for invalid credentials and access restrictions
            if ((!IAMException.IAMErrorCode.U101.getErrorCode().equals(status)) && (!IAMException.IAMErrorCode.Z101.getErrorCode().equals(status)))
            {
                // After an exception the user is still null, so it is loaded by email (portal or
                // global) to obtain the zuid for the cache keys and the audit.
                if (user == null) {
                    user = Util.isValid(portalID) ? Util.clientPortalAPI.getMailClientUser(orgType, portalID, emailId) : Util.USERAPI.getUser(emailId);
                }
                
                boolean excludeCachePopulation = false;
                // Codes listed here skip only the hash cache; the audit below still records them.
                IAMException.IAMErrorCode excludeErrCode = IAMException.IAMErrorCode.getErrorCode(status);
                if (excludeErrCode != null) {
                    switch (excludeErrCode) {
                        case U164:
                        case T102:
                        case IP107:
                        case GEO100:
                        case MDM001:
                        case MDM002:
                        case MDM003:
                        case MDM004:
                        case MDM005:
                        case MDM006:
                            excludeCachePopulation = true;
                            break;
                    }
                }
                if (!excludeCachePopulation) {
                    String passwordHash = null;
                    try {
                        userAgent = IAMUtil.isValid(userAgent) ? userAgent : "";
                        // The hash covers password, service name and user agent, with an invalid
                        // user agent treated as "". The same password from another service or user
                        // agent therefore lands in a different map field.
                        passwordHash = CodecUtil.sha512Hex(new String[] { password, serviceName, userAgent });
                    }
                    catch (Exception e) {
                        LOGGER.log(Level.INFO, "@@@AuthAPICacheImpl - Exception while getting sha for email id {0}, {1}, {2}", new Object[] { emailId, serviceName, userAgent });
                        LOGGER.log(Level.WARNING, "@@@AuthAPICacheImpl - Exception while getting sha", e);
                    }
                    if (passwordHash != null) {
                        String pwdStatus = status;
                        // Applies only to success. It consumes VALIDATE_PWD_EXPIRY from the user's
                        // data and then appends the password set time. Example: "true_" followed
                        // by the set time.
                        boolean validatePwdExpiry = Boolean.valueOf(status) && Boolean.valueOf((String) user.getData().remove("VALIDATE_PWD_EXPIRY"));
                        if (validatePwdExpiry) {
                            pwdStatus = status + "_" + RestProtoUtil.getUserPasswordSetTime(user.getZUID());
                        }
                        // Per-zuid map from input hash to outcome, so failures are cached as their
                        // error code.
                        MemCacheInternalUtil.putStringInMap(MemCacheConstants.USER, MemCacheConstants.getPwdHashKey(user.getZuid()), passwordHash, pwdStatus);
                        // V1 format: success becomes "true_", then the USER_PASSORD ordinal and
                        // set time when expiry is validated, otherwise the APP_PASSORD ordinal and
                        // -1. Error codes stay as they are. Every value then gets "$" and the
                        // current milliseconds. Example: "true_<app ordinal>_-1$<now>".
                        if (AccountsConfiguration.MAIL_CLIENT_V1_PASSWORD_HASH_ENABLED.toBooleanValue()) {
                            if (Boolean.valueOf(status)) {
                                if (validatePwdExpiry) {
                                    pwdStatus = status + "_" + AccountsConstants.PasswordType.USER_PASSORD.ordinal() + "_" + RestProtoUtil.getUserPasswordSetTime(user.getZUID());
                                }
                                else {
                                    pwdStatus = status + "_" + AccountsConstants.PasswordType.APP_PASSORD.ordinal() + "_-1";
                                }
                            }
                            pwdStatus = pwdStatus + "$" + System.currentTimeMillis();
                            MemCacheInternalUtil.putStringInMap(MemCacheConstants.USER, MemCacheConstants.getPwdHashV1Key(user.getZuid()), passwordHash, pwdStatus);
                        }
                    }
                }
                // The audit receives the raw status: "true", an error code, or a restriction code.
                AuditAPIMySQLImpl.updatePasswordVerifyAuditedTime(user.getZuid(), ipAddress, status, System.currentTimeMillis(), false);
            }
        } 
     }

    /**
     * A null ticket is returned uncached. Otherwise the ticket is stored under the client-token
     * key, and its (service, domain, ip, zaid) entry goes into the keys-list set built by the same
     * function used for regular tickets. mdmToken is not part of the entry.
     */
    @Override
    public Ticket validateClientTokenAndGetTicket(String clientToken, String serviceName, String domain, String ipAddress, String mdmToken, String zaid) throws IAMException {
        Ticket ticket = authAPIRestImpl.validateClientTokenAndGetTicket(clientToken, serviceName, domain, ipAddress, mdmToken, zaid);
        if(ticket == null) return ticket;
        MemCacheKey ticketKey = MemCacheConstants.getClientTicketKey(clientToken);
        MemCacheInternalUtil.put(MemCacheConstants.TICKET, ticketKey, ticket);
        String entry = MemCacheConstants.getTicketEntry(new Object[]{serviceName,domain,ipAddress,zaid});
        MemCacheKey listKey = MemCacheConstants.getTicketKeysListKey(clientToken);
        MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.TICKET, listKey, new String[]{entry});
        return ticket;
    }

    /**
     * Delegates with a null mdmToken.
     */
    @Override
    public Ticket validateClientTokenAndGetTicket(String clientToken, String serviceName, String domain, String ipAddress, String zaid) throws IAMException {
        
        return validateClientTokenAndGetTicket(clientToken, serviceName, domain, ipAddress, null, zaid);
    }

    /**
     * The digest hashes the text together with its creation time, so equal texts yield different
     * digests. Example: level 1 gives "1_C_<hex>". Only the digest is returned; the text stays in
     * the AUDIT cache for getCaptcha.
     */
    @Override
    public String generateCAPTCHA(int level)
    {
        String captcha=JCaptcha.getCaptchaString();
        captcha+=SEP+System.currentTimeMillis();
        String digest=level+"_C_"+CryptoUtil.sha512Hex(captcha);
        MemCacheInternalUtil.putString(MemCacheConstants.AUDIT, MemCacheConstants.getCaptchaKey(digest), captcha);
        if((Boolean) AccountsConfiguration.getConfigurationTyped("debug.captcha.cache", false))
        {
        	LOGGER.log(Level.INFO, "@@@debug ::: AuthAPICacheImpl - Captcha posted to cache for the digest {0} and captcha is {1}", new Object[] {digest, TicketManager.maskTicket(captcha)});
        }
        return digest;
    }

    /**
     * REST runs first, so a failure leaves the cache untouched. The API token maps to the client
     * token, and the entry records service, domain, IP and the client-portal flag, which is false
     * for a null user.
     */
    @Override
    public String generateClientToken(User user, String tpAPIToken, String serviceName, String serviceDomain, String ipAddress) throws IAMException {
        String clientToken = authAPIRestImpl.generateClientToken(user, tpAPIToken, serviceName, serviceDomain, ipAddress);
        MemCacheKey ticketKey = MemCacheConstants.getTPClientTicketKey(tpAPIToken);
        MemCacheInternalUtil.putString(MemCacheConstants.TICKET, ticketKey, clientToken);
        String entry = MemCacheConstants.getTicketEntry(new Object[]{serviceName, serviceDomain, ipAddress, user != null ? user.isClientPortalUser() :  false});
        MemCacheKey listKey = MemCacheConstants.getClientTicketKeysListKey(tpAPIToken);
        MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.TICKET, listKey, new String[]{entry});
        return clientToken;
    }

    /**
     * Domains are joined with a trailing comma. Example: ["a.com","b.com"] becomes "a.com,b.com,".
     * A null or empty list stores null under the key instead.
     */
    @Override
    public List<String> getSessionTrustedDomains(String zaid, String zuid, String tpAPITicket) throws IAMException {
        List<String> sessionTrustedDomains = authAPIRestImpl.getSessionTrustedDomains(zaid, zuid, tpAPITicket);
        if(sessionTrustedDomains != null && sessionTrustedDomains.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for(String domain : sessionTrustedDomains) {
                sb.append(domain).append(",");
            }
            MemCacheInternalUtil.putString(MemCacheConstants.TICKET, MemCacheConstants.getTPSessionTrustedDomainKey(zuid, tpAPITicket), sb.toString());
        } else {
            MemCacheInternalUtil.putString(MemCacheConstants.TICKET, MemCacheConstants.getTPSessionTrustedDomainKey(zuid, tpAPITicket), null);
        }
        return sessionTrustedDomains;
    }


    /**
     * Status stays FAILURE when an exception escapes. Only IAMException fills errorCode. The
     * finally block records every outcome in a per-zuid map keyed by a digest of the password plus
     * TOTP attribute, the certificate, the SSID taken from the called station id, and the calling
     * station id.
     */
    @Override
    public RadiusUtil.AuthStatus _verifyRadiusCredentials(int orgType, String zaid, String zaaid, String zuid,
                                                          String certificate, Map<String, String> attributes) throws IAMException {
        String errorCode = "";
        RadiusUtil.AuthStatus status = RadiusUtil.AuthStatus.FAILURE;
        try {
            status = authAPIRestImpl._verifyRadiusCredentials(orgType, zaid, zaaid, zuid, certificate, attributes);
            return status;
        } catch (IAMException e) {
            errorCode = e.getErrorCodeObj().getErrorCode();
            throw e;
        } finally {
            MemCacheKey radiusAuthKey = MemCacheConstants.getRadiusUserAuthStatusMapKey(zuid);
            String callingStationId = attributes.get(RadiusPolicy.RadiusAttribute.CALLING_STATION_ID.getName());
            String calledStationId = attributes.get(RadiusPolicy.RadiusAttribute.CALLED_STATION_ID.getName());
            String passwordAndTotp = attributes.get(RadiusPolicy.RadiusAttribute.USER_PASSWORD.getName());
            String digest = AuthAPIAgentCacheImpl.getDigest(zuid,passwordAndTotp,certificate, AuthAPIAgentCacheImpl.getSSID(calledStationId), callingStationId);

            // The underscore is added only when a code exists. Example: "<status>_<code>_<millis>"
            // with a code, "<status>_<millis>" without.
            if(IAMUtil.isValid(errorCode))
                errorCode = errorCode + "_";

            // The expiry is one day, converted to seconds and narrowed to int.
            MemCacheInternalUtil.putStringInMap(MemCacheConstants.DIRECTORY, radiusAuthKey,
                    digest, status.getStatus() + "_" + errorCode + System.currentTimeMillis(), (int)TimeUnit.DAYS.toSeconds(1));
        }
    }
}
