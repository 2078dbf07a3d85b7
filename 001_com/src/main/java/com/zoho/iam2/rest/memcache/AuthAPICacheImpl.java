/*
 * Wraps an inner REST-backed authentication implementation with a memcache layer. Most methods
 * call the inner instance first and then write its result, or entries derived from it, into the
 * TICKET, USER or AUDIT cache regions. Password checks first compare a SHA-512 hash against values
 * cached after earlier successful checks, and fall back to the inner call. Captchas live only in
 * the cache, stored with their creation time and checked for expiry on read. Delete methods remove
 * data through the inner instance before clearing the related cache keys.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.AuthAPI;
import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ISCTicket;
import com.adventnet.iam.Service;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.User;
import com.adventnet.iam.api.AuthInternalAPI;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.actions.unauth.JCaptcha;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.iam2.rest.AuditAPIMySQLImpl;
import com.zoho.iam2.rest.AuthAPIRestProtoImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.CodecUtil;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AuthAPICacheImpl extends AuthAPIRestProtoImpl implements AuthAPI, AuthInternalAPI {
	/**
	 * Inner implementation that does the real work. Because the cache writes come after its call,
	 * nothing is cached when it throws.
	 */
	private AuthAPIRestProtoImpl authAPIRestImpl = new AuthAPIRestProtoImpl();
	private static final Logger LOGGER = Logger.getLogger(AuthAPICacheImpl.class.getName());
	/**
	 * Joins captcha text to its creation time in milliseconds, e.g. "ab12" + SEP + "5000".
	 */
	private static final String SEP = "_TIME_SEP_";

	@Override
	public Ticket validate(String ticket, String serviceName, String domain, String ipaddress, String userAgent, boolean isClientUser, String zaid) throws IAMException
	{
		// Same as the full overload with a null mdm token.
		return validate(ticket, serviceName, domain, ipaddress, userAgent, isClientUser, zaid, null);
	}

	@Override
	public Ticket validate(String ticket, String serviceName, String domain, String ipaddress, String userAgent, boolean isClientUser, String zaid, String mdmToken) throws IAMException
	{
		Ticket ticketObj = authAPIRestImpl.validate(ticket, serviceName, domain, ipaddress, userAgent, isClientUser, zaid, mdmToken);
		// For an invalid ticket string the delegate's result is returned uncached.
		if(!Util.isValid(ticket)) {
			return ticketObj;
		}

		// Cache keys below are built from the token-pair database value, not the raw ticket passed
		// in.
		ticket = AccountsUtil.getTokenPairDBValue(ticket);
		MemCacheKey ticketKey = MemCacheConstants.getTicketVOKey(ticket);
		MemCacheInternalUtil.put(MemCacheConstants.TICKET, ticketKey, ticketObj);
		String entry = MemCacheConstants.getTicketEntry(ticket, domain, serviceName);
		MemCacheKey listKey = MemCacheConstants.getTicketKeysListKey(ticket);
		// The per-ticket set gathers one entry for each domain and service combination the ticket
		// was validated against.
		MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.TICKET, listKey, entry);
		return ticketObj;
	}

	@Override
	public Ticket validateISC(String iscTicket, long zuid, String serviceName, String iscScope, boolean internal, String ipaddress, String userAgent) throws IAMException
	{
		Ticket ticketObj = authAPIRestImpl.validateISC(iscTicket, zuid, serviceName, iscScope, internal, ipaddress, userAgent);
		if(!Util.isValid(iscTicket)) {
			return ticketObj;
		}

		MemCacheKey key= MemCacheConstants.getISCTicketKey(iscTicket);
		MemCacheInternalUtil.put(MemCacheConstants.TICKET, key, ticketObj);

		Service service = Util.SERVICEAPI.getService(serviceName);
		// An unknown service name gives serviceId -1, which still becomes part of the second
		// entry.
		int serviceId = (service!=null)?service.getServiceId():-1;
		String entry = MemCacheConstants.getTicketEntry(iscTicket, zuid, serviceName, iscScope, internal);
		String entry1 = MemCacheConstants.getTicketEntry(iscTicket, zuid, serviceId, iscScope, internal);
		MemCacheKey listKey = MemCacheConstants.getISCTicketKeysListKey(iscTicket);
		// Two entries for the same ISC ticket are added, one naming the service and one using its
		// numeric id.
		MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.TICKET, listKey, entry, entry1);

		return ticketObj;
	}

	@Override
	public String generateCAPTCHA() throws IAMException {
		return generateCAPTCHA(1);
	}

	@Override
	public String getCaptcha(String digest) throws IAMException {
		// The cached value has the form captcha + SEP + creation millis, as written by
		// generateCAPTCHA(int).
		String captchaWithCreatedTime = MemCacheUtil.get(MemCacheConstants.AUDIT, MemCacheConstants.getCaptchaKey(digest));
		if((Boolean)AccountsConfiguration.getConfigurationTyped("debug.captcha.cache", false)) {
			// The captcha is masked before it is logged.
			String captcha = Util.isValid(captchaWithCreatedTime)? TicketManager.maskTicket(captchaWithCreatedTime) : null;
			LOGGER.log(Level.INFO, "@@@debug ::: AuthAPICacheImpl - Captcha retrieved from cache for the digest {0} and captcha is {1}", new Object[] {digest, captcha});
		}
		if(Util.isValid(captchaWithCreatedTime)) {
			String[] captcha = captchaWithCreatedTime.split(SEP);
			if(captcha.length > 1) {
				// Example: "ab12" + SEP + "1000" splits into ["ab12", "1000"]. If now minus 1000
				// exceeds the configured expiry (default 300000 ms), the entry is deleted and null
				// is returned.
				if(System.currentTimeMillis() - IAMUtil.getLong(captcha[1]) > IAMUtil.getInt(AccountsConfiguration.getConfiguration("captcha.digest.expiry.time", "300000"))) {
					deleteCAPTCHA(digest);
					return null;
				}
				else {
					return captcha[0];
				}
			}
		}
		// Reached for a null or empty value, or one without SEP, which is returned unchanged.
		return captchaWithCreatedTime;
	}

	@Override
	public boolean verifyCAPTCHA(String digest, String captcha) throws IAMException {
		boolean result = false;
		// An empty captcha returns false and leaves the cache entry in place.
		if(Util.isValid(captcha))
		{
			result = captcha.equals(getCaptcha(digest));
			// The entry is deleted whatever the comparison gives, so each digest can be checked
			// only once and a wrong answer also uses it up.
			deleteCAPTCHA(digest);
		}
		return result;
	}

	@Override
	public boolean deleteCAPTCHA(String digest) throws IAMException {
		MemCacheInternalUtil.clear(MemCacheConstants.AUDIT, MemCacheConstants.getCaptchaKey(digest));
		if((Boolean)AccountsConfiguration.getConfigurationTyped("debug.captcha.cache", false)) {
			LOGGER.log(Level.INFO, "@@@debug ::: AuthAPICacheImpl - Captcha deleted from cache for the digest {0}", new Object[] {digest});
		}
		// Returns true without checking the outcome of the clear.
		return true;
	}

	@Override
	public void deleteISCTicket(String iscTicket) throws IAMException {
		try {
			AgentResourceProto.ZAID.ZUID.ISCTicket iscMessage = null;
			// The ticket is read before it is deleted because its zuid and internal flag are
			// needed to build the per-user key cleared afterwards.
			if(!Util.isValid(iscTicket) || (iscMessage = (AgentResourceProto.ZAID.ZUID.ISCTicket) RestProtoUtil.GET(AgentResource.getISCTicketURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", iscTicket)))==null) {
				throw new IAMException(IAMErrorCode.Z101, "INVALID_TICKET");
			}
			// The internal flag is stored as the number 1.
			boolean internal = iscMessage.getInternal() == 1;
			authAPIRestImpl.deleteISCTicket(iscTicket);
			MemCacheInternalUtil.removeISCTicket(iscTicket);
			MemCacheInternalUtil.clear(MemCacheConstants.TICKET, MemCacheConstants.getISCTicketZUIDKey(IAMUtil.getLong(iscMessage.getZuid()), internal));
		}
		catch(Exception e) {
			// Every failure, including the INVALID_TICKET error above, is logged and thrown again
			// as Z101 with the original as cause.
			LOGGER.log(Level.WARNING,"",e);
			throw new IAMException(IAMErrorCode.Z101,e);
		}
	}

	@Override
	public boolean deleteAllISCTicket(long ZUID, boolean internal) throws IAMException {
		List<ISCTicket> tickets;
		// The list is read before the delete call so the ticket strings are still known when they
		// are removed from the cache.
		tickets = Util.USERAPI.getAllISCTickets(ZUID, internal);
		boolean result = authAPIRestImpl.deleteAllISCTicket(ZUID, internal);
		// The cache is cleaned only after a successful delete. An empty list still clears the
		// per-zuid key.
		if(tickets != null && result) {
			for(ISCTicket ticket : tickets) {
				MemCacheInternalUtil.removeISCTicket(ticket.getTicket());
			}
			MemCacheInternalUtil.clear(MemCacheConstants.TICKET, MemCacheConstants.getISCTicketZUIDKey(ZUID, internal));
		}
		return result;
	}

	@Override
	public String getTokenPairDBValue(String cookieValue) {
		String dbValue = authAPIRestImpl.getTokenPairDBValue(cookieValue);
		// A mapping is cached only when the database value differs from the cookie value.
		if(Util.isValid(cookieValue) && !cookieValue.equals(dbValue)) {
			MemCacheKey tpcvKey = MemCacheConstants.getTokenPairCookieValueKey(cookieValue);
			MemCacheInternalUtil.putString(MemCacheConstants.TICKET, tpcvKey, dbValue);
		}
		return dbValue;
	}

	@Override
	public boolean verifyPasswordInternal(String zaid, long zuid, String password) {
		MemCacheKey pwdHashKey = MemCacheConstants.getUserPasswordHashKey(zuid);
		String passwordHash = null, pwdHashVal = null;

		// The cache lookup is on unless the setting says otherwise.
		if("true".equals(AccountsConfiguration.getConfiguration("enable.password.verify.cache", "true"))) {
			try {
				passwordHash = CodecUtil.sha512Hex(password);
				pwdHashVal = MemCacheUtil.get(MemCacheConstants.USER, pwdHashKey);

				// A match with the hash saved after the last successful check returns true without
				// calling the inner instance.
				if(passwordHash.equals(pwdHashVal)) {
					return true;
				}
			}
			catch(Exception e) {
				// Hashing or cache errors fall through to full verification. If hashing itself
				// failed, passwordHash stays null and nothing is written later.
				LOGGER.log(Level.WARNING, "@@@@AUTHAPICACHEIMPL: validatePasswordInternal - Exception while caching the password hash for ZUID " + zuid, e);
			}
		}

		boolean isAuth = authAPIRestImpl.verifyPasswordInternal(zaid, zuid, password);

		// Nothing is cached when the lookup is disabled, because passwordHash then stays null.
		if(isAuth && Util.isValid(passwordHash)) {
			//store hash the of the valid password for a day
			MemCacheInternalUtil.putString(MemCacheConstants.USER, pwdHashKey, passwordHash,24 * 60 * 60 * 1000L);
		}

		return isAuth;
	}

	@Override
	public boolean verifyAppPasswordInternal(String zaid, long zuid, String password) throws IAMException {
		MemCacheKey appPwdHashKey = MemCacheConstants.getUserAppPasswordHashKey(zuid);
		// The iterator is read before the config check and reused below to choose the expiry. The
		// loop may have used it up.
		Iterator<String> appPwdHashIter = MemCacheUtil.getValuesFromSet(MemCacheConstants.USER, appPwdHashKey);
		String passwordHash = null;

		if("true".equals(AccountsConfiguration.getConfiguration("enable.password.verify.cache", "true"))) {
			try {
				passwordHash = CodecUtil.sha512Hex(password);
				if(appPwdHashIter != null) {
					while(appPwdHashIter.hasNext()) {
						if(passwordHash.equals(appPwdHashIter.next())) {
							return true;
						}
					}
				}
			}
			catch(Exception e) {
				LOGGER.log(Level.WARNING, "@@@@AUTHAPICACHEIMPL: Exception while caching the app password hash for ZUID " + zuid, e);
			}
		}

		boolean isAuth = authAPIRestImpl.verifyAppPasswordInternal(zaid, zuid, password);

		if(isAuth && Util.isValid(passwordHash)) {
			int expirySec = -1;
			// After a scan with no match the iterator is exhausted, so expirySec becomes 86400. It
			// stays -1 only when the scan stopped early on an exception.
			if(appPwdHashIter == null || (appPwdHashIter != null && !appPwdHashIter.hasNext())) {
				expirySec = 24 * 60 * 60;
			}
			MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.USER, appPwdHashKey, expirySec, passwordHash);
		}

		return isAuth;
	}


	@Override
	public User authenticateV1(String emailId, String password, String serviceName, String ipAddress, String userAgent, boolean isMailClient) throws IAMException
	{
		// Treats the call as not internal.
		return authenticateV1(emailId, password, serviceName, ipAddress, userAgent, isMailClient, false);
	}

	@Override
	public User authenticateV1(String emailId, String password, String serviceName, String ipAddress, String userAgent, boolean isMailClient, boolean isInternalReq) throws IAMException
	{
		String status = null;
		User user = null;
		try {
			user = authAPIRestImpl.authenticateV1(emailId, password, serviceName, ipAddress, userAgent, isMailClient, isInternalReq);
			// Status is "true" for a user and the Z101 code for a null result.
			status = (user!=null)?"true":IAMErrorCode.Z101.getErrorCode();
			return user;
		}
		catch(IAMException e) {
			status = e.getErrorCode();
			if((Boolean)AccountsConfiguration.getConfigurationTyped("debug.mailclient", false)) {
				try {
					// Only a hash of the password is logged, never the plaintext.
					LOGGER.log(Level.INFO, "@@@AuthAPICacheImpl - Exception while validating password for email id {0}, {1}, {2}, {3}, {4}, {5}", new Object[] {emailId, serviceName, userAgent, ipAddress, e.getErrorCode(), CodecUtil.sha512Hex(password)});
					LOGGER.log(Level.INFO, "@@@AuthAPICacheImpl - Exception while validating password", e);
				}
				catch(Exception e1) {}
			}
			// The finally block below runs both for this rethrow and for the normal return.
			throw e;
		}
		finally {
			// U101 and Z101 outcomes skip both caching and auditing. Success and every other error
			// code go on.
			if(!(IAMErrorCode.U101.getErrorCode().equals(status)) &&  !(IAMErrorCode.Z101.getErrorCode().equals(status))) {
				// On failure no user came back from the delegate, so it is loaded by email.
				user = (user==null)?Util.USERAPI.getUser(emailId) : user;
				// T102 and U164 outcomes are audited but their hash is not cached.
				if(!(IAMErrorCode.T102.getErrorCode().equals(status)) && !(IAMErrorCode.U164.getErrorCode().equals(status))) {
					String passwordHash = null;
					try {
						userAgent = IAMUtil.isValid(userAgent)? userAgent : "";
						// The hash mixes in the service name and user agent, so the same password
						// gets a separate entry for each service and agent.
						passwordHash = CodecUtil.sha512Hex(password, serviceName, userAgent);
					}
					catch(Exception e1) {
						LOGGER.log(Level.INFO, "@@@AuthAPICacheImpl - Exception while getting sha for email id {0}, {1}, {2}", new Object[] {emailId,serviceName,userAgent});
						LOGGER.log(Level.WARNING, "@@@AuthAPICacheImpl - Exception while getting sha", e1);
					}

					if(passwordHash != null) {
						String pwdStatus = status;
						// Boolean.valueOf is true only for the "true" status. The expiry flag is
						// removed from user data as it is read, and the status becomes e.g.
						// "true_12345" with the password set time appended.
						if(Boolean.valueOf(status) && Boolean.valueOf((String)user.getData().remove("VALIDATE_PWD_EXPIRY"))) {
							pwdStatus = status+"_"+RestProtoUtil.getUserPasswordSetTime(user.getZUID());
						}
						// Within the user's map, each password hash points to the last status seen
						// for it.
						MemCacheInternalUtil.putStringInMap(MemCacheConstants.USER, MemCacheConstants.getPwdHashKey(user.getZuid()), passwordHash, pwdStatus);
					}
				}
				// Audit time is updated for every status that passed the first check, whether or
				// not a hash was cached.
				AuditAPIMySQLImpl.updatePasswordVerifyAuditedTime(user.getZuid(), ipAddress, status, System.currentTimeMillis(), false);
			}
		}
	}

	@Override
	public Ticket validateClientTokenAndGetTicket(String clientToken, String serviceName, String domain, String ipAddress, String zaid) throws IAMException {
		Ticket ticket = authAPIRestImpl.validateClientTokenAndGetTicket(clientToken, serviceName, domain, ipAddress, zaid);
		// A null ticket is returned uncached.
		if (ticket == null) {
			return ticket;
		}
		MemCacheKey ticketKey = MemCacheConstants.getClientTicketKey(clientToken);
		MemCacheInternalUtil.put(MemCacheConstants.TICKET, ticketKey, ticket);
		String entry = MemCacheConstants.getTicketEntry(serviceName, domain, ipAddress, zaid);
		MemCacheKey listKey = MemCacheConstants.getTicketKeysListKey(clientToken);
		MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.TICKET, listKey, entry);
		return ticket;
	}

	@Override
	public String generateCAPTCHA(int level) {
		String captcha = JCaptcha.getCaptchaString();
		captcha = captcha + SEP + System.currentTimeMillis();
		String digest = level + "_C_" + CryptoUtil.sha512Hex(captcha);
		MemCacheInternalUtil.putString(MemCacheConstants.AUDIT, MemCacheConstants.getCaptchaKey(digest), captcha);
		if((Boolean)AccountsConfiguration.getConfigurationTyped("debug.captcha.cache", false)) {
			LOGGER.log(Level.INFO, "@@@debug ::: AuthAPICacheImpl - Captcha posted to cache for the digest {0} and captcha is {1}", new Object[] {digest, TicketManager.maskTicket(captcha)});
		}
		return digest;
	}

	@Override
	public String generateClientToken(User user, String tpAPIToken, String serviceName, String serviceDomain, String ipAddress) throws IAMException {
		String clientToken = authAPIRestImpl.generateClientToken(user, tpAPIToken, serviceName, serviceDomain, ipAddress);
		MemCacheKey ticketKey = MemCacheConstants.getTPClientTicketKey(tpAPIToken);
		// The new client token is stored under a key built from the third-party API token.
		MemCacheInternalUtil.putString(MemCacheConstants.TICKET, ticketKey, clientToken);
		// A null user is recorded as not being a client portal user.
		String entry = MemCacheConstants.getTicketEntry(serviceName, serviceDomain, ipAddress, (user!=null)? user.isClientPortalUser() : false);
		MemCacheKey listKey = MemCacheConstants.getClientTicketKeysListKey(tpAPIToken);
		MemCacheInternalUtil.putStringsIntoSet(MemCacheConstants.TICKET, listKey, entry);
		return clientToken;
	}

	@Override
	public List<String> getSessionTrustedDomains(String zaid, String zuid, String tpAPITicket) throws IAMException {
		List<String> sessionTrustedDomains = authAPIRestImpl.getSessionTrustedDomains(zaid, zuid, tpAPITicket);
		if (sessionTrustedDomains != null && sessionTrustedDomains.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (String domain : sessionTrustedDomains) {
				sb.append(domain).append(",");
			}
			// Domains are joined with a trailing comma, e.g. ["a.com","b.com"] becomes
			// "a.com,b.com,".
			MemCacheInternalUtil.putString(MemCacheConstants.TICKET, MemCacheConstants.getTPSessionTrustedDomainKey(zuid, tpAPITicket), sb.toString());
		}
		else {
			// A null or empty list still writes a null value under the key.
			MemCacheInternalUtil.putString(MemCacheConstants.TICKET, MemCacheConstants.getTPSessionTrustedDomainKey(zuid, tpAPITicket), null);
		}
		return sessionTrustedDomains;
	}

	@Override
	public AccountsProto.Account.User.AuthToken validateReAuthToken(String authToken) throws IAMException {
		AccountsProto.Account.User.AuthToken at = authAPIRestImpl.validateReAuthToken(authToken);
		// The key uses the zuid of the current user from IAMUtil, not a value read from the
		// validated token.
		MemCacheKey key = MemCacheConstants.getAuthTokenKey(IAMUtil.getCurrentUser().getZuid(), authToken);
		MemCacheInternalUtil.putMessage(MemCacheConstants.TICKET, key, at);
		return at;

	}
}
