package com.zoho.accounts.cache.api;

import com.adventnet.iam.AuthAPIAgentCache;
import com.adventnet.iam.ConditionalAccessUtil;
import com.adventnet.iam.ConditionalPolicyAgentCache;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMSuspiciousValidation;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IAMUtil.TokenType;
import com.adventnet.iam.RadiusClient;
import com.adventnet.iam.RadiusClient.EAPProtocol;
import com.adventnet.iam.RadiusPolicy.RadiusAttribute;
import com.adventnet.iam.RadiusUtil;
import com.adventnet.iam.RadiusUtil.AuthStatus;
import com.adventnet.iam.RadiusUtil.RadiusEntity;
import com.adventnet.iam.RadiusVOAPIAgentCache;
import com.adventnet.iam.Service;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.VO;
import com.zoho.accounts.AccountsAuditConstants.AuditRequestType;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.DeviceVerificationMode;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsConstants.PasswordType;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AuthDomain;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.TokenPairManager.TokenPairAuthHeader;
import com.zoho.accounts.cache.AgentAuditUpdater;
import com.zoho.accounts.cache.IAMAuditLimiterUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.resource.CodecUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * This class extends {@link AgentCache} and contains the basic implementation for {@link AuthAPIAgentCache}
 */
public class AuthAPIAgentCacheImpl extends AgentCache implements AuthAPIAgentCache {

	public AuthAPIAgentCacheImpl() {
		// A null zaid is handed to AgentCache.
		super(null);
	}

	public AuthAPIAgentCacheImpl(String zaid) {
		super(zaid);
	}

	private static final Logger LOGGER = Logger.getLogger(AuthAPIAgentCacheImpl.class.getName());

	/**
	 * 1000 * 60 * 30 = 1,800,000 ms between ISC usage-time updates.
	 */
	private static int authISCUsageAuditIntervalTimeInMS = 1000 * 60 * 30; // 30 min

	/**
	 * The re-auth token that the server cached for the current user.
	 */
	@Override
	public AccountsProto.Account.User.AuthToken validateReAuthToken(String accessString) throws IAMException {
		return MemCacheUtil.getMessageForAgentCache(MemCacheConstants.TICKET, MemCacheConstants.getAuthTokenKey(IAMUtil.getCurrentUser().getZuid(), accessString));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Ticket validate(String ticket, String serviceName, String domain, String ipaddress, String userAgent, boolean isClientUser, String zaid, String mdmToken) throws IAMException {
		if (!IAMUtil.isValid(ticket)) {
			throw new IAMException(IAMErrorCode.T101, "INVALID_TICKET");
		}
		// The gate runs only when the property is on. It trips on a non-IP or private address or a
		// missing user agent, and throws only while the block property is true (its default).
		if(Boolean.parseBoolean(IAMProxy.getProperty("enable.internal.ipaddress.log", "false")) && (!IAMUtil.isIP(ipaddress) || IAMUtil.isPrivateIP(ipaddress) || !IAMUtil.isValid(userAgent))) {
			LOGGER.log(Level.INFO, "@@@validate - Internal IP address {0} OR, User Agent {1} not allowed", new Object[]{ipaddress, userAgent});
			LOGGER.log(Level.SEVERE, "@@@validate - Internal IP address not allowed", new IAMException(IAMErrorCode.IP104));
			if(Boolean.parseBoolean(IAMProxy.getProperty("block.validate.api.internal.ipaddress", "true"))) {
				throw new IAMException(IAMErrorCode.IP104);
			}
		}
		// All cache keys and the thread-local log info use the token-pair DB value, not the raw
		// ticket string.
		ticket = AccountsUtil.getTokenPairDBValue(ticket);
		String entry  = MemCacheConstants.getTicketEntry(ticket, domain, serviceName);
		MemCacheKey keysListKey = MemCacheConstants.getTicketKeysListKey(ticket);
		// The ticket's key-list set must contain this ticket/domain/service entry before the VO is
		// read. A set miss throws AGENT_CACHE_MISS_404, while a hit with no VO returns null.
		if(MemCacheUtil.isInSet(MemCacheConstants.TICKET, keysListKey, entry)) {
			MemCacheKey key = MemCacheConstants.getTicketVOKey(ticket);
			Ticket vo = (Ticket)MemCacheUtil.getVOForAgentCache(MemCacheConstants.TICKET, key);
			// For client users a ticket from another zaid yields null rather than an error.
			if(vo == null || (isClientUser && !vo.getZaid().equals(zaid))) {
				return null;
			}
			Ticket tktObj = checkAccessAndGetTicket(vo, serviceName, ipaddress, true, mdmToken, userAgent);
			// The request host replaces domain only for the audit call, after access was checked
			// against the caller's domain.
			if(IAMUtil.getCurrentRequest() != null){
				domain=IAMUtil.getCurrentRequest().getServerName();
			}
			if (IAMProxy.isAccountsService()) {
				LogsThreadLocal.setUserInfo(ticket, tktObj.getZuid(), tktObj.getZaid());
			}
			AgentAuditUpdater.enqUserTicketValidate(tktObj, domain, serviceName, ipaddress, userAgent, isClientUser);
			return tktObj;
		}
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	/**
	 * Changes the given ticket in place (accessed IP, MDM token, roles) and returns that same
	 * object. ipRestriction is true for session tickets and false for ISC tickets.
	 */
	private Ticket checkAccessAndGetTicket(Ticket ticket,String serviceName, String ipAddress, boolean ipRestriction, String mdmToken, String userAgent) throws IAMException {
		Service service = IAMProxy._getIAMInstance().getServiceAPI().getService(serviceName);
		if(service == null) {
			throw new IAMException(IAMErrorCode.S101, "SERVICE_NOT_CONFIGURED");
		}
		// An expired session is reported as a cache miss, not as a ticket error.
		if (ticket.isSessionExpired()) {
			throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
		}
		if(ipRestriction) {
			if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue()) && "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_TICKET_FLOW.getValue())){
				ConditionalAccessUtil.validateRequest(TokenType.TICKET, ticket, ipAddress, mdmToken, userAgent);
			}else{
				DeviceVerificationMode vMode = null;
				vMode = IAMUtil.getUserVerificationMode(ticket,ipAddress,mdmToken);
				// Vmode cases: mismatches carry the IP_NOT_ALLOWED message, other modes with an
				// error code are rejected, non-device modes record the IP. Null or device modes
				// clear it, and only AUTHORIZEDDEVICE keeps the MDM token.
				if(vMode == DeviceVerificationMode.USER_IP_ADDRESS_MISMATCH || vMode == DeviceVerificationMode.USER_GEO_LOCATION_MIS_MATCH){
					throw new IAMException(vMode.getIAMErrorCode(), "IP_NOT_ALLOWED");
				}else if(vMode != null && vMode.getIAMErrorCode() != null) {
					throw new IAMException(vMode.getIAMErrorCode());
				}else if(vMode != null && vMode.isNonDeviceMode()){
					ticket.setAccessedIp(ipAddress);
				}
				else{
					ticket.setAccessedIp(null);
					if(vMode == DeviceVerificationMode.AUTHORIZEDDEVICE){
						ticket.setValidMDMToken(mdmToken);
					}
				}
			}
		}
		//When it is unconfirmed ticket and to confirm user deadline has passed then session got expired
		if(!ticket.isConfirmed() && ticket.getUnconfirmedUserExpiryTime() != -1 && ticket.getUnconfirmedUserExpiryTime() < System.currentTimeMillis() ) {
			// An expiry time of -1 means the unconfirmed ticket has no deadline.
			throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
		}
		UserAccount ua = IAMProxy._getIAMInstance().getUserAPI().getAccount(ticket.getZUID(), service.getServiceId());
		if (!ua.isEnabled()) {
			throw new IAMException(IAMErrorCode.U120, "ACCOUNT_NOT_ACTIVE");
		}
		String rolestr = IAMProxy._getIAMInstance().getServiceAPI().getRoleNames(ua.getRoleIds());
		if(ticket.isOrgAdmin()){
			// Example: "Admin" becomes "Admin;OrgAdmin", and a null or empty role string becomes
			// "OrgAdmin".
			rolestr=(rolestr==null||rolestr.isEmpty()?"":rolestr+";")+"OrgAdmin";
		}
		ticket.setRoles(rolestr);
		// The mismatch is only checked for token-pair cookies with relogin enabled. It is always
		// logged but rejected only when the property is true (default false).
		if((AccountsUtil.isTokenPairCookie(ticket.getTicket()))  && (IAMSuspiciousValidation.isUserAgentMismatch(userAgent, ticket.getUserAgent())) && (IAMSuspiciousValidation.SuspiciousAttributes.USER_AGENT.isReloginEnabled(ticket))){
			LOGGER.log(Level.WARNING, "UserAgent Mismatch found. LastValidated UserAgent: {0}, Request: {1} for zuid: {2}", new Object[]{ticket.getUserAgent(), userAgent, ticket.getZuid()});
			LOGGER.log(Level.WARNING, "@@@UserAgent Mismatch", new IAMException(IAMErrorCode.T104, IAMErrorCode.T104.getErrorCode()));
			if(Boolean.parseBoolean(IAMProxy.getProperty("enable.relogin.useragent.mismatch", "false"))){
				throw new IAMException(IAMErrorCode.T104, IAMErrorCode.T104.getErrorCode());
			}
		}
		return ticket;
	}


	/**
	 * API for validating the given ISC ticket.
	 * @param iscTicket ISC ticket to be validated
	 * @param zuid user ID for whom the ticket is given
	 * @param serviceName name of the service that is given this ticket
	 * @param iscScope scope of usage for this ticket
	 * @param ipaddress client IP-address
	 * @return the OID {@link Ticket} object
	 * @throws IAMException if ISC ticket does not exist or invalid
	 */
	@Override
	public Ticket validateISC(String iscTicket, long zuid, String serviceName, String iscScope, String ipaddress) throws IAMException {
		return validateISC(iscTicket, zuid, serviceName, iscScope, true, ipaddress);
	}


	/**
	 * API for validating the given ISC ticket.
	 * @param iscTicket ISC ticket to be validated
	 * @param zuid user ID for whom the ticket is given
	 * @param serviceName name of the service that is given this ticket
	 * @param iscScope scope of usage for this ticket
	 * @param internal true if the service is internal or false
	 * @param ipaddress client IP-address
	 * @return the OID {@link Ticket} object
	 * @throws IAMException if ISC ticket does not exist or invalid
	 */
	@Override
	public Ticket validateISC(String iscTicket, long zuid, String serviceName, String iscScope, boolean internal, String ipaddress) throws IAMException {
		return validateISC(iscTicket, zuid, serviceName, iscScope, internal, ipaddress, null);

	}

	/**
	 * API for validating the given ISC ticket.
	 * @param iscTicket ISC ticket to be validated
	 * @param zuid user ID for whom the ticket is given
	 * @param serviceName name of the service that is given this ticket
	 * @param iscScope scope of usage for this ticket
	 * @param internal true if the service is internal or false
	 * @param ipaddress client IP-address
	 * @param userAgent Runtime User-Agent
	 * @return the OID {@link Ticket} object
	 * @throws IAMException if ISC ticket does not exist or invalid
	 */
	@Override
	public Ticket validateISC(String iscTicket, long zuid, String serviceName, String iscScope, boolean internal, String ipaddress, String userAgent) throws IAMException {
		if (!IAMUtil.isValid(iscTicket)) {
			throw new IAMException(IAMErrorCode.T101, "INVALID_TICKET");
		}
		// The entry includes zuid, scope and the internal flag, so the same ticket under another
		// scope misses.
		String entry  = MemCacheConstants.getTicketEntry(iscTicket, zuid, serviceName, iscScope, internal);
		MemCacheKey keysListKey = MemCacheConstants.getISCTicketKeysListKey(iscTicket);
		if(MemCacheUtil.isInSet(MemCacheConstants.TICKET, keysListKey, entry)) {
			MemCacheKey key = MemCacheConstants.getISCTicketKey(iscTicket);
			Ticket vo = (Ticket)MemCacheUtil.getVOForAgentCache(MemCacheConstants.TICKET, key);
			if (vo == null) {
				return null;
			}
			// Device and IP checks are skipped here. Non-internal tickets get a separate IP check
			// and an audit below.
			Ticket tktObj = checkAccessAndGetTicket(vo, serviceName, ipaddress, false, null, userAgent);
			if (!internal) {
				IAMErrorCode errorCode = null;
				if (AccountsConfiguration.ENABLE_AUTHTOKEN_IPCHECK.toBooleanValue() && (errorCode = IAMUtil.isIPAllowed(TokenType.ISCTICKET, tktObj, ipaddress)) != null) {
					throw new IAMException(errorCode, "IP_NOT_ALLOWED");
				}

				AgentAuditUpdater.enqAuthTokenValidate(tktObj, serviceName, ipaddress, userAgent, iscScope, internal);
			}

			long validatedTime = System.currentTimeMillis();
			String lastAccessedTimeStr = MemCacheUtil.get(MemCacheConstants.TICKET, MemCacheConstants.getISCTicketLastAccessedTimeKey(iscTicket));
			// A missing last-access time becomes -1, so the first validation always enqueues a
			// usage update.
			long tokenLastAccessedTime = (lastAccessedTimeStr != null && !MemCacheUtil.isNullValue(lastAccessedTimeStr)) ? IAMUtil.getLong(lastAccessedTimeStr) : -1;
			// Usage updates are enqueued at most once per 1,800,000 ms as seen by the cached time.
			// A gap of 20 minutes skips it, 31 minutes enqueues it.
			if(validatedTime - tokenLastAccessedTime > authISCUsageAuditIntervalTimeInMS) {
				AgentAuditUpdater.enQUpdateAuthISCTicketUsageTime(iscTicket, serviceName, iscScope, internal, ipaddress, validatedTime, userAgent);
			}
			return tktObj;
		}
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	/**
	 * This api will check whether the given ticket is valid or not
	 * It doesn't check for the validity of the session,instead directly validate the ticket from the cache level
	 * @param iscTicket
	 * @param zuid
	 * @param iscScope
	 * @param serviceId
	 * @param internal
	 * @return
	 * @throws IAMException
	 */
	@Override
	public boolean isValidISCTicket(String iscTicket, long zuid, String iscScope, int serviceId, boolean internal) throws IAMException {
		if (!IAMUtil.isValid(iscTicket)) {
			return false;
		}
		// This entry uses the service id, not the name. The session and access checks are skipped:
		// an invalid string gives false, and a set miss throws.
		String entry  = MemCacheConstants.getTicketEntry(iscTicket, zuid, serviceId, iscScope, internal);
		MemCacheKey keysListKey = MemCacheConstants.getISCTicketKeysListKey(iscTicket);
		if(MemCacheUtil.isInSet(MemCacheConstants.TICKET, keysListKey, entry)) {
			MemCacheKey key = MemCacheConstants.getISCTicketKey(iscTicket);
			Ticket vo = (Ticket)MemCacheUtil.getVOForAgentCache(MemCacheConstants.TICKET, key);
			if(vo == null) {
				return false;
			}
			return true;
		}
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	/**
	 * Check for user allowed for the specific operation
	 * @param toZUID The user ID for whom the org policy is checked
	 * @param operationName Specific the operation
	 * @return true if the user is allowed for the user else return false
	 * @throws IAMException if unable handle the request, further details will be in the error message.
	 */
	@Override
	public boolean isUserAllowed(long toZUID, String operationName) throws IAMException {
		User u = IAMProxy._getIAMInstance().getUserAPI().getUser(toZUID);
		return IAMUtil.checkOrgPolicy(u, operationName);
	}

	/**
	 * Check for user allowed for the specific operation
	 * @param toEmailId The user emailId for whom the org policy is checked
	 * @param operationName Specific the operation
	 * @return true if the user is allowed for the user else return false
	 * @throws IAMException if unable handle the request, further details will be in the error message.
	 */
	@Override
	public boolean isUserAllowed(String toEmailId, String operationName) throws IAMException {
		User u = IAMProxy._getIAMInstance().getUserAPI().getUser(toEmailId);
		return IAMUtil.checkOrgPolicy(u, operationName);
	}

	/**
	 * API to get TokenPair DB Value
	 * @param cookieValue cookie value
	 * @return TokenPair DB Value
	 * @throws IAMException if unable handle the request, further details will be in the error message.
	 */
	@Override
	public String getTokenPairDBValue(String cookieValue) throws IAMException {

		// The cookie is first reduced to its token-pair ticket, since the cache key is built from
		// that.
		cookieValue = TokenPairAuthHeader.SDTCookieEncodingFormat.getTokenPairTicketFromSessionCookie(cookieValue);
		MemCacheKey tpcvKey = MemCacheConstants.getTokenPairCookieValueKey(cookieValue);
		return MemCacheUtil.getStringForAgentCache(MemCacheConstants.TICKET,tpcvKey);
	}

	/**
	 * API for validating the ticket.
	 * @param clientToken WMS token
	 * @param serviceName name of the service to which the clientToken belongs
	 * @param domain serviceURL to which the ticket is scoped
	 * @param ipAddress
	 * @param mdmToken
	 * @param zaid
	 * @return the OID {@link Ticket} object
	 * @throws IAMException if ticket is invalid due to time expiry or removed from cache or throttle request or unable to handle the request, further details will be in the error message.
	 */
	@Override
	public Ticket validateClientTokenAndGetTicket(String clientToken, String serviceName, String domain, String ipAddress, String mdmToken, String zaid) throws IAMException {
		if(!IAMUtil.isValid(clientToken) || !AccountsUtil.isTokenPairAPI(clientToken)) {
			LOGGER.log(Level.WARNING, "@@@validateClientTokenAndGetTicket - Invalid WMS Token : {0}, serviceName {1}, domain {2}, ipaddress {3}, zaid {4}", new Object[]{TicketManager.maskTicket(clientToken), serviceName, domain, ipAddress, zaid});
			throw new IAMException(IAMErrorCode.T101);
		}
		Service service = IAMProxy._getIAMInstance().getServiceAPI().getService(serviceName);
		if(service == null) {
			throw new IAMException(IAMErrorCode.S101);
		}
		DeviceVerificationMode verificationMode = null;
		boolean enableRoutingPolicy = "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue()) && "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_TICKET_FLOW.getValue());

		// The entry holds no token. It binds service, domain, IP and zaid, so the same token from
		// another IP misses.
		String entry  = MemCacheConstants.getTicketEntry(serviceName, domain, ipAddress, zaid);
		MemCacheKey keysListKey = MemCacheConstants.getTicketKeysListKey(clientToken);
		if(MemCacheUtil.isInSet(MemCacheConstants.TICKET, keysListKey, entry)) {
			MemCacheKey key = MemCacheConstants.getClientTicketKey(clientToken);
			Ticket user = (Ticket) MemCacheUtil.getVOForAgentCache(MemCacheConstants.TICKET, key);
			if(user == null) {
				return null;
			}
			if(enableRoutingPolicy) {
				// On this path the ticket is not changed, unlike the session-ticket path.
				ConditionalAccessUtil.validateRequest(TokenType.WMSTOKEN, user, ipAddress, mdmToken);
			}
			else {
				verificationMode = IAMUtil.getUserVerificationMode(user,ipAddress, mdmToken);
				if(verificationMode != null && verificationMode.getIAMErrorCode() != null){
					throw new IAMException(verificationMode.getIAMErrorCode());
				}
			}
			return user;
		}
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	/**
	 * Authenticates the user against the cached password hash.
	 * @param emailId service specific username
	 * @param password given password in plain-text
	 * @param serviceName name of the service to which the user is authenticating, used for password-hashing
	 * @param ipAddress client IP address of the mail-client request
	 * @param userAgent user agent of the mail-client request
	 * @param isMailClient whether the password authentication is requested by mail-client service
	 * @return the {@link User} object corresponding to the emaildId
	 * @throws IAMException handled generic exception
	 */
	@Override
	public User authenticateV1(String emailId, String password, String serviceName, String ipAddress, String userAgent, boolean isMailClient) throws IAMException {
		HttpServletRequest req = IAMUtil.getCurrentRequest();
		// Only a live request from a private remote address counts as internal, and never in
		// AaaServer itself.
		boolean isInternalReq = req != null && !"AaaServer".equalsIgnoreCase(IAMProxy.getServiceName()) && IAMUtil.isPrivateIP(req.getRemoteAddr());
		return authenticateV1(emailId, password, serviceName, ipAddress, userAgent, isMailClient,isInternalReq);
	}

	@Override
	public User authenticateV1(String emailId, String password, String serviceName, String ipAddress, String userAgent, boolean isMailClient,boolean isInternalReq) throws IAMException {
		return authenticateV1(emailId, password, serviceName, ipAddress, userAgent, isMailClient,isInternalReq, null);
	}

	public User authenticateV1(String emailId, String password, String serviceName, String ipAddress, String userAgent, boolean isMailClient,boolean isInternalReq, String mdmToken) throws IAMException {
		User user = IAMProxy._getIAMInstance().getUserAPI().getUser(emailId);
		return authenticateUser(user, null, emailId, password, serviceName, ipAddress, userAgent, isMailClient, isInternalReq, mdmToken);
	}

	@Override
	public User authenticateV1ForPortal(int orgType, String portalID, String emailId, String password, String serviceName, String ipAddress, String userAgent, boolean isMailClient, boolean isInternalReq, String mdmToken) throws IAMException {
		User user = IAMProxy._getIAMInstance().getClientPortalAPI(portalID).getMailClientUser(orgType, portalID, emailId);
		return authenticateUser(user, portalID, emailId, password, serviceName, ipAddress, userAgent, isMailClient, isInternalReq, mdmToken);
	}

	private User authenticateUser(User user, String portalID, String emailId, String password, String serviceName, String ipAddress, String userAgent, boolean isMailClient, boolean isInternalReq, String mdmToken) throws IAMException {
		if (user == null) {
			throw new IAMException(IAMErrorCode.U101);
		}
		// User status 4 is rejected. Groups skip the isActive check but must be active groups.
		if (user.isClosed() || (!user.isGroup() && !user.isActive()) || user.getUserStatus() == 4) {
			throw new IAMException(IAMErrorCode.U120);
		}
		if(user.isGroup() && !user.isActiveGroup()) {
			throw new IAMException(IAMErrorCode.G131);
		}

		boolean isUserThrottled = false;
		String successIpCount = null;
		String failureIpCount = null;

		if (AccountsConfiguration.MAIL_CLIENT_INCREMENTAL_THROTTLE_ENABLED.toBooleanValue()) {
			MemCacheKey failureCountKey = MemCacheConstants.getMUFailureCountIncrThrottleKey(user.getZuid());
			String failureCount = MemCacheUtil.get(MemCacheConstants.USER,failureCountKey);
			int count = -1;
			long lastFailureTime = 0;
			
			// "mc_block" contains an underscore, so it passes this check. The permanent-block test
			// must stay inside it. Other values are "<lastFailureTime>_<count>".
			if (IAMUtil.isValid(failureCount) && failureCount.contains("_")) {
				if(AccountsConfiguration.MAIL_CLIENT_PERMANENT_BLOCK_ENABLED.toBooleanValue() && failureCount.equals("mc_block")) {
					throw new IAMException(IAMErrorCode.U168);
				}
				String[] splitResp = failureCount.split("_");
				lastFailureTime = IAMUtil.getLong(splitResp[0]);
				count = IAMUtil.getInt(splitResp[1]);
			}
			int throttleLimit = AccountsConfiguration.MAIL_CLIENT_INCR_THROTTLE_LIMIT.toIntValue();
			// The throttle window grows with each full multiple of the limit. With limit 5, count
			// 10 and 3 hours, violationCount is 2 and logins are refused for 6 hours after the
			// last failure. A count of 0 gives a zero-length window.
			if (count % throttleLimit == 0) {
				long timeDiff = System.currentTimeMillis() - lastFailureTime;
				int violationCount = count / throttleLimit;
				int throttleDurationInHours = AccountsConfiguration.MAIL_CLIENT_THROTTLE_DURATION_HOURS.toIntValue();

				isUserThrottled = timeDiff < (violationCount * TimeUnit.HOURS.toMillis(throttleDurationInHours));
				// A throttled user may still log in from an IP already on their success list.
				if (isUserThrottled) { //temporary allow if success mail client ip already exists
					MemCacheKey ipListKey = MemCacheConstants.getUserAccessedIpListKey(user.getZuid(), true);
					successIpCount = MemCacheUtil.getStringFromMap(MemCacheConstants.USER, ipListKey, ipAddress);
					if(successIpCount == null) {
						throw new IAMException(IAMErrorCode.U151, "Exceeds allowed threshold limit");
					}
				}
			}
		} else {
			MemCacheKey failureCountKey = MemCacheConstants.getUserMailFetchFailureCount(user.getZuid());
			int failureCount = IAMUtil.getInt(MemCacheUtil.get(MemCacheConstants.USER,failureCountKey));
			// The legacy counter throttles only when failures strictly exceed the limit.
			isUserThrottled = failureCount > AccountsConfiguration.MAIL_CLIENT_THROTTLE_LIMIT.toIntValue();
			if(isUserThrottled) { //temporary allow if success mail client ip already exists
				MemCacheKey ipListKey = MemCacheConstants.getUserAccessedIpListKey(user.getZuid(), true);
				successIpCount = MemCacheUtil.getStringFromMap(MemCacheConstants.USER, ipListKey, ipAddress);
				if(successIpCount == null) {
					throw new IAMException(IAMErrorCode.U151, "Exceeds allowed threshold limit");
				}
			}
		}
		boolean isV1hash = AccountsConfiguration.MAIL_CLIENT_V1_PASSWORD_HASH_ENABLED.toBooleanValue();
		MemCacheKey userkey = isV1hash ? MemCacheConstants.getPwdHashV1Key(user.getZuid()) : MemCacheConstants.getPwdHashKey(user.getZuid());
		String response, passwordHash = null;
		try {
			// A missing user agent becomes "" so the hash stays stable. The same value is passed
			// to the audit.
			userAgent = IAMUtil.isValid(userAgent) ? userAgent : "";
			// The cache map is keyed by a hash of password, service name and user agent. A
			// different user agent therefore produces a lookup miss, not a wrong-password result.
			passwordHash =  CodecUtil.sha512Hex(password, serviceName, userAgent);
		}catch (Exception exp) {
			LOGGER.log(Level.WARNING, "@@@AuthAPIAgentCacheImpl - Exception while getting sha for email id {0}, exception - {1}", new Object[]{emailId, exp});
		}
		if (passwordHash != null) {
			response = MemCacheUtil.getStringFromMap(MemCacheConstants.USER, userkey, passwordHash);
			boolean isPwdAuth = false;
			// No entry for this hash falls through to the throttle check and then to a cache miss,
			// never to a wrong-password error.
			if (IAMUtil.isValid(response)) {
				try {
					PasswordType type = null;
					long passwordSetTime = -1;
					if(isV1hash){
						// V1 entries look like "<status>_<type>_<setTime>$<cachedTime>". For
						// example, "true_0_5000$6000" is a user password set at 5000 and cached at
						// 6000. The part after "$" is read only for org users.
						String[] splitResp = response.split("\\$");
						if(user.isOrgUser()) {
							Map<String, String> conditionMap = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAuthPolicyModifiedTime(user.getZaid());
							String modifiedTime =null;
							if(conditionMap != null){
								long cachedTime =  IAMUtil.getLong(splitResp[1]);
								// If a conditional or routing policy changed after the entry was
								// cached (for example con_pol 7000 > 6000), the cached result is
								// treated as a miss. It is not used as a verdict.
								if(IAMUtil.isValid(modifiedTime = conditionMap.get("con_pol")) && IAMUtil.getLong(modifiedTime) > cachedTime) {
									throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
								}
								if( IAMUtil.isValid(modifiedTime = conditionMap.get("rou_pol")) && IAMUtil.getLong(modifiedTime) > cachedTime) {
									throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
								}
							}
						}
						// Of the "_" parts, type 1 means an app password and anything else a user
						// password. The set time is read only when the status is true.
						splitResp = splitResp[0].split("_");
						response = splitResp[0];
						if (Boolean.valueOf(response)) {
							type = IAMUtil.getInt(splitResp[1]) == 1 ? PasswordType.APP_PASSORD : PasswordType.USER_PASSORD;
							passwordSetTime = IAMUtil.getLong(splitResp[2]);
						}
					}else {
						// Legacy entries look like "<status>_<setTime>". The type is set only when
						// a set time is present, so a bare "true" skips the expiry and MFA checks.
						String[] splitResp = response.split("_");
						response = splitResp[0];
						if (splitResp.length > 1) {
							type = PasswordType.USER_PASSORD;
							passwordSetTime = IAMUtil.getLong(splitResp[1]);
						}
					}
					// A non-true status holds an error-code name, which is thrown as is.
					// Boolean.valueOf accepts only "true", ignoring case.
					if (!Boolean.valueOf(response)) {
						throw new IAMException(IAMErrorCode.getErrorCode(response));
					}
					if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())  && "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_MAILCLIENT_FLOW.getValue())){
						IAMErrorCode errorCode  = IAMUtil.isIPAllowed(isMailClient?TokenType.MAILCLIENT :TokenType.PASSWORD , user, ipAddress,mdmToken);
						if(errorCode != null){
							// The error code replaces response so the audit in finally records the
							// reason and a false status.
							response = errorCode.getErrorCode();
							throw new IAMException(errorCode);
						}
					}else{
						IAMErrorCode erorCode = isMailClient? IAMUtil.isIPAllowedForMailClient(user, ipAddress) : IAMUtil.isIPAllowed(TokenType.PASSWORD, user, ipAddress);
						if (erorCode != null) {
							response = erorCode.getErrorCode();
							throw new IAMException(erorCode);
						}
					}

					// App passwords skip both password expiry and the MFA rule. isPwdAuth is set
					// before these checks so the audit reflects it even on rejection.
					if (type == PasswordType.USER_PASSORD) { //Password (not App password)
						isPwdAuth = true;
						if(!user.isGroup()) { //typically users can authenticate using password
							AuthDomain.PasswordPolicy passwordPolicy = IAMUtil.getHighPriorityPasswordPolicy(user);
							if (passwordPolicy != null && passwordPolicy.getPassExpiry() > 0) {
								// Whole elapsed days are compared. With passExpiry 90, a password
								// set exactly 90 days ago is already rejected.
								long days = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - passwordSetTime);
								if (days >= passwordPolicy.getPassExpiry()) {
									response = IAMErrorCode.PP105.getErrorCode();
									throw new IAMException(IAMErrorCode.PP105);
								}
							}
						}
						
						if(IAMProxy._getIAMInstance().getUserAPI().isTFAEnabled(user.getZUID())) {
							LOGGER.log(Level.FINE, "@@@AuthAPIAgentCacheImpl - MFA was enabled, the UserPassword was not allowed");
							// A correct user password is refused when MFA is enabled. The U110
							// code also enables the password hash in the audit below.
							response = IAMErrorCode.U110.getErrorCode(); // MFA flow so pass userPassword as not allowed method
							throw new IAMException(IAMErrorCode.U110);
						}
					}
					return user;
				} finally {
					// This runs on the return and on every throw inside the try. It audits with
					// whatever response holds last, which is why each rejection overwrites
					// response with its error code first.
					boolean status = Boolean.valueOf(response);
					// Only mail-client attempts are audited, and while throttled only successful
					// ones.
					if(isMailClient && (!isUserThrottled || status)) {
						long lastAuditedTime = 0;
						int counter = 0;
						String accessedIpCount = null;
						if(status && successIpCount != null) {
							accessedIpCount = successIpCount;
						} else if(!status && failureIpCount != null) {
							accessedIpCount = failureIpCount;
						} else {
							accessedIpCount = MemCacheUtil.getStringFromMap(MemCacheConstants.USER, MemCacheConstants.getUserAccessedIpListKey(user.getZuid(), status), ipAddress);
						}
						if(accessedIpCount != null) {
							// Accessed-IP entries look like "<lastAuditedTime>_<counter>".
							String[] ipResult = accessedIpCount.split("_");
							lastAuditedTime = IAMUtil.getLong(ipResult[0]); //last audited time
							counter = IAMUtil.getInt(ipResult[1]); //non-audit mode request count
						}
						String hashedPassword = null;
						try {
							if(IAMUtil.isValid(password) && IAMErrorCode.U110.getErrorCode().equals(response)) {
								hashedPassword =  CodecUtil.sha512Hex(password);
							}
						} catch(Exception e) {
							LOGGER.log(Level.WARNING, "Exception occured while hashing password ", e);
						}
						// Portal logins are never audited here.
						if(portalID == null){
							AgentAuditUpdater.enQPasswordVerifyAudit(emailId, user, serviceName, ipAddress, System.currentTimeMillis(), lastAuditedTime, userAgent, response, counter, isPwdAuth, isInternalReq, hashedPassword);
						}
					}
				}
			}
			// A throttled user whose hash is not cached gets U151 instead of a cache miss.
			if(isUserThrottled) {
				throw new IAMException(IAMErrorCode.U151, "Exceeds allowed threshold limit");
			}
		}
		throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
	}

	/**
	 * The API verifies the password with the current authenticated user.
	 * @param password given password in plain-text
	 * @param serviceName the service where the user is logged-in
	 * @return true only when the password is valid
	 * @throws IAMException if the password hash could not be computed, further details will be in the error message.
	 */
	@Override
	public boolean verifyCurrentUserPassword(String password, String serviceName) throws IAMException {
		User currentUser = IAMUtil.getCurrentActualUser();
		if (currentUser == null) {
			return false;
		}
		String passwordHash = null;
		try {
			// Unlike mail-client hashes, this is unsalted. A missing cached hash returns false,
			// while a hashing failure reports a cache miss.
			passwordHash =  CodecUtil.sha512Hex(password);
		}catch (Exception exp) {
			LOGGER.log(Level.WARNING, "@@@AuthAPIAgentCacheImpl - Exception while getting sha", exp);
		}
		if (IAMUtil.isValid(passwordHash)) {
			MemCacheKey pwdHashKey = MemCacheConstants.getUserPasswordHashKey(currentUser.getZUID());
			String pwdHashVal = MemCacheUtil.getStringForAgentCache(MemCacheConstants.USER, pwdHashKey);
			if (passwordHash.equals(pwdHashVal)) {
				return true;
			}
			return false;
		} else {
			throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
		}
	}

	@Override
	public String validateOneTimeToken(String tempToken, String tokenType) throws IAMException {
		if (tempToken != null) {
			// A null token returns null without a cache lookup.
			return MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getTempTokenKey(tempToken, tokenType));
		}
		return null;
	}


    @Override
    public String generateClientToken(User user, String tpAPIToken, String serviceName, String serviceDomain, String ipAddress) throws IAMException {
        if (user == null || !IAMUtil.isValid(tpAPIToken) || !IAMUtil.isValid(serviceDomain)) {
            LOGGER.log(Level.WARNING, "@@@AuthAPIRestProtoImpl - generateClientToken : Current Ticket/User is null, ZAID : {0}, ZUID : {1}, TPAPIToken : {2}, Domain : {3}, ServiceName : {4}", new Object[]{(user != null) ? user.getZaid() : null, (user != null) ? user.getZuid() : null, TicketManager.maskTicket(tpAPIToken), serviceDomain, serviceName});
            throw new IAMException(IAMErrorCode.T101);
        }

        Service service = IAMProxy._getIAMInstance().getServiceAPI().getService(serviceName);
        if (service == null) {
            throw new IAMException(IAMErrorCode.S101);
        }
        // Portal users get a different entry, so their tokens do not match non-portal lookups.
        String entry  = MemCacheConstants.getTicketEntry(serviceName, serviceDomain, ipAddress, user.isClientPortalUser());
        MemCacheKey keysListKey = MemCacheConstants.getClientTicketKeysListKey(tpAPIToken);
        if(MemCacheUtil.isInSet(MemCacheConstants.TICKET, keysListKey, entry)) {
            MemCacheKey key = MemCacheConstants.getTPClientTicketKey(tpAPIToken);
            String clientToken = MemCacheUtil.getStringForAgentCache(MemCacheConstants.TICKET, key);
            // A set hit with an empty token is an invalid ticket, not a miss.
            if (!IAMUtil.isValid(clientToken)) {
                throw new IAMException(IAMErrorCode.T101);
            }
            return clientToken;
        }
        throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
    }

    /**
     * Returns the domains which are set as trusted for the caller specified by the  Token Pair ticket
     * <p>
     * Will return ```NULL``` in case the Token Pair is invalid
     * </p>
     * @param zaid Zaid of the user
     * @param zuid Zuid of the user
     * @param tpAPITicket Token-pair ticket value
     * @return List of trusted domains or null
     */
    @Override
    public List<String> getSessionTrustedDomains(String zaid, String zuid, String tpAPITicket) throws IAMException {
        if(!IAMUtil.isValid(zaid) || !IAMUtil.isValid(zuid) || !IAMUtil.isValid(tpAPITicket)) {
            return null;
        }
        String domains = MemCacheUtil.getStringForAgentCache(MemCacheConstants.TICKET, MemCacheConstants.getTPSessionTrustedDomainKey(zuid,tpAPITicket));
        if(domains!=null) {
            // Blank parts are dropped, so "a.com,,b.com" gives [a.com, b.com]. An all-blank value
            // gives an empty list, and an uncached value gives null.
            String[] ds = domains.split(",");
            List<String> domainList=new ArrayList<>(ds.length);
            for(String domain :ds) {
                if(IAMUtil.isValid(domain)) {
                    domainList.add(domain);
                }
            }
            return domainList;
        }
        return null;
    }

	@Override
	public String getCurrentUserReauthData() throws IAMException {

		MemCacheKey key = MemCacheConstants.getCurrentUserReauthDataKey();
		String reauthSessionData = MemCacheUtil.get(MemCacheConstants.USER_AUX, key);
		if (reauthSessionData != null) {
			return reauthSessionData;
		}
		// Report a cache miss only when reauth data is configured as persisted
		if ((Boolean) AccountsConfiguration.getConfigurationTyped("reauth.data.persisted.v1", false)) {
			throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
		}
		return null;
	}

	@Override
	public long getLastReauthTimeUsingActionID(String actionId) throws IAMException {

		String str = getCurrentUserReauthData();
		if (IAMUtil.isValid(str)) {
			JSONObject reauthJson = new JSONObject(str);
			long lastReauthTime = -1;
			if (reauthJson != null) {
				// org.json getLong throws if "lrt" is absent. lrt is returned only when the action
				// id or service name is invalid.
				lastReauthTime = reauthJson.getLong("lrt");
				
				String serviceName = IAMProxy.getServiceName() != null ? IAMProxy.getServiceName() : "AaaServer";
				HttpServletRequest req = IAMUtil.getCurrentRequest();
				// On Accounts invoker calls the hash uses the calling service named in the
				// request, not this service.
				if(IAMProxy.isAccountsService() && req != null
							&& req.getRequestURI().startsWith(req.getContextPath()+ "/invoker/") && req.getAttribute("remoteService") != null) {
						serviceName = (String) req.getAttribute("remoteService");
				}
				if(IAMUtil.isValid(actionId) && IAMUtil.isValid(serviceName)) {
					// The per-action time is keyed by a hash of action id and service name, and -1
					// means never reauthenticated for that action.
					return reauthJson.optLong(IAMUtil.getReauthActionIdHash(actionId, serviceName), -1);
				}
			}
			return lastReauthTime;
		}
		return -1;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AuthStatus _verifyRadiusCredentials(int orgType, String zaid, String zaaid, String zuid, String packetSourceIPAddress, String certificate, Map<String, String> attributes) throws IAMException {
		//Validate Request
		if((orgType != OrgType.DIRECTORY.getType() && orgType != OrgType.ONE.getType()) || !IAMUtil.isValidZid(zaaid) ||  !IAMUtil.isIP4(packetSourceIPAddress)) {
			throw new IAMException(IAMErrorCode.Z103);
		}
		//get CallingStationId
		String callingStationId = attributes.get(RadiusAttribute.CALLING_STATION_ID.getName());
		if(!IAMUtil.isValid(callingStationId)) {
			throw new IAMException(IAMErrorCode.RADIUS019);
		}
		String calledStationId = attributes.get(RadiusAttribute.CALLED_STATION_ID.getName());
		if(!IAMUtil.isValid(calledStationId)) {
			throw new IAMException(IAMErrorCode.RADIUS023);
		}

		String passwordAndTotp = attributes.get(RadiusAttribute.USER_PASSWORD.getName());
		// A certificate takes precedence over a password, selecting EAP_TLS and making it the
		// digest key.
		if (!IAMUtil.isValid(passwordAndTotp) && !IAMUtil.isValid(certificate)) {
			throw new IAMException(IAMErrorCode.RADIUS028);
		}
		//Check cache is valid or not
		//Get auth policy, client and SSID last modified time
		ConditionalPolicyAgentCache condtionalPolicyAPI = (ConditionalPolicyAgentCache) IAMProxy.AgentCacheImpl.ConditionalPolicyAgentCache.getInstance();
		Map<String, String> conditionMap = condtionalPolicyAPI.getAuthPolicyModifiedTime(zaid);

		RadiusVOAPIAgentCache radiusAPI = (RadiusVOAPIAgentCache) IAMProxy.AgentCacheImpl.RadiusVOAPIAgentCache.getInstance();
		List<RadiusEntity> entityNames = new ArrayList<RadiusEntity>();
		entityNames.add(RadiusEntity.CLIENT);
		entityNames.add(RadiusEntity.SSID);

		Map<RadiusEntity, Long> lmtMap = radiusAPI.getRadiusEntityModifiedTime(orgType, zaaid, entityNames);

		RadiusClient client = RadiusUtil.getAllowedRadiusClientForUser(orgType, zaaid, zuid, packetSourceIPAddress, radiusAPI, lmtMap);

		EAPProtocol protocol = null;
		String digestKey = null;
		if (IAMUtil.isValid(certificate)) {
			protocol = EAPProtocol.EAP_TLS;
			digestKey = certificate;
		} else {
			protocol = EAPProtocol.EAP_TTLS;
			digestKey = passwordAndTotp;
		}
		String digest = getDigest(zuid, digestKey, getSSID(calledStationId), callingStationId);

		//Get user auth cache
		MemCacheKey radiusAuthKey = MemCacheConstants.getRadiusUserAuthStatusMapKey(zuid, protocol);
		String authStatusCache = MemCacheUtil.getStringFromMapForAgentCache(MemCacheConstants.DIRECTORY, radiusAuthKey, digest);

		if(!IAMUtil.isValid(authStatusCache)) {
			throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
		}

		// Cached values are "<status>_<loadedTime>" or "<status>_<errorCode>_<loadedTime>". The
		// load time is always the last part.
		String[] statusSplit = authStatusCache.split("_");
		long userAuthCacheLoadedTime = IAMUtil.getLong(statusSplit[statusSplit.length - 1]);
		checkAuthPolicyModifiedTime(conditionMap, lmtMap, userAuthCacheLoadedTime, client);
		IAMException e = null;
		if(statusSplit.length == 3) {
			e = new IAMException(statusSplit[1]);
		}
		//Audit
		String hashedPassword = null;
		try {
			hashedPassword = IAMAuditLimiterUtil.maskTokenDigest(zuid, digestKey);
		} catch(Exception ex) {
			LOGGER.log(Level.WARNING, "!!!Exception occured while hashing password or certificate", ex);
		}
		String useremail = attributes.get(RadiusAttribute.USER_NAME.getName());
		String[] arr = calledStationId.split(":");
		AuthStatus authStatus = AuthStatus.fromCode(IAMUtil.getInt(statusSplit[0]));
		StatusCode statusCode = RadiusUtil.getStatusCode(authStatus, e);
		// The called-station id is split on ":" into two audit fields, for example "ap1:Corp"
		// gives "ap1" and "Corp".
		AgentAuditUpdater.enQRadiusAuditint(orgType, zaid, zaaid, zuid, useremail, System.currentTimeMillis(), packetSourceIPAddress,
								arr != null && arr.length > 0 ? arr[0] : null,
								arr != null && arr.length > 1 ? arr[1] : null, 
								callingStationId, statusCode.getAuditCode(), hashedPassword, protocol.getBitPosition(), AuditRequestType.IS_AGENT.getType(), RadiusUtil.getAuditRadiusAttributes(attributes));
		// The cached failure is rethrown only after it has been audited.
		if(e != null) {
			throw e;
		}
		return authStatus;
	}

	/**
	 * The digest of the credential the user signed in with: the certificate (EAP-TLS) when one is
	 * given, else the password and TOTP (EAP-TTLS).
	 */
	public static String getDigest(String zuid, String passwordAndTotp, String certificate, String ssid, String callingStationId) throws IAMException {
		return getDigest(zuid, IAMUtil.isValid(certificate) ? certificate : passwordAndTotp, ssid, callingStationId);
	}

	/**
	 * Builds the SHA-512 digest of the zuid and the digest key joined with the SSID and calling station id.
	 * @param zuid
	 * @param digestKey
	 * @param ssid
	 * @param callingStationId
	 * @return
	 * @throws IAMException
	 */
	public static String getDigest(String zuid, String digestKey, String ssid, String callingStationId) throws IAMException {
		// With ssid "Corp" and station "st", the key becomes key + "Corp" + "st", then hashed with
		// zuid. Any change in SSID or station changes the digest.
		digestKey = digestKey+ssid;
		digestKey = digestKey+callingStationId;
		String digest = null;
		try {
			digest = CodecUtil.sha512Hex(zuid, digestKey);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "!!!Exception occured while generate digest : {"+zuid+"} ", e);
			throw new IAMException(IAMErrorCode.Z103);
		}
		return digest;
	}

	/**
	 * Returns the part after the colon only when there is exactly one colon. "ap1:Corp" gives
	 * "Corp", and "a:b:c" or "ap1" give null.
	 */
	public static String getSSID(String calledStationId) throws IAMException {
		if(!IAMUtil.isValid(calledStationId)) {
			throw new IAMException(IAMErrorCode.RADIUS023);
		}

		String[] arr = calledStationId.split(":");
		if(arr.length == 2) {
			return arr[1];
		}
		return null;
	}

	/**
	 * The cache entry is usable only if it is under a day old and nothing it depends on changed
	 * after it was loaded. lmtMap must hold an SSID time, since unboxing a missing one throws
	 * NullPointerException.
	 */
	public static void checkAuthPolicyModifiedTime(Map<String, String> conditionMap, Map<RadiusEntity, Long> lmtMap, long userAuthCacheLoadedTime, RadiusClient client) throws IAMException {

		// 24 * 60 * 60 * 1000 = 86,400,000 ms. Older entries are treated as a miss.
		if(userAuthCacheLoadedTime < System.currentTimeMillis() - (24 * 60 * 60 * 1000L)) {
			throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
		}
		String modifiedTime =null;
		if(conditionMap != null){

			if(IAMUtil.isValid(modifiedTime = conditionMap.get("con_pol")) && IAMUtil.getLong(modifiedTime) > userAuthCacheLoadedTime) {
				throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
			}
			if( IAMUtil.isValid(modifiedTime = conditionMap.get("rou_pol")) && IAMUtil.getLong(modifiedTime) > userAuthCacheLoadedTime) {
				throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
			}
		}

		if(lmtMap.get(RadiusEntity.SSID) > userAuthCacheLoadedTime) {
			throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
		}

		if(client.getModifiedTime() > userAuthCacheLoadedTime) {
			throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
		}
	}

}
