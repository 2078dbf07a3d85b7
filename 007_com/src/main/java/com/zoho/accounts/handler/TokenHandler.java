/*
 * Handlers that run on a HandlerInfo for token records. They mint user, all-domains, base-domain
 * and token-pair tokens, keep a per-user session counter in the optional cache pool, send sign-in
 * alerts, write sign-in and sign-out audits, and spread clean-up when tickets or sessions are
 * deleted. Most operations come in two forms. One reads a persisted Row and reaches its related
 * USER and ACCOUNT rows through the DataObject. The other reads a protobuf message or builder
 * whose parent carries zaid and zuid. Many Row-based handlers return early for the cache-migration
 * header or a user migration, so replayed data keeps its tokens and raises no counters, alerts or
 * audits.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ISCScope;
import com.adventnet.iam.Org;
import com.adventnet.iam.Service;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.api.internal.OIDCBackChannelLogoutJWTCreator;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.OIDCOutBoundConnector;
import com.adventnet.iam.internal.PresenceDispatcher;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.AccountType;
import com.zoho.accounts.AccountsConstants.AuditOperation;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.SamlAppSessionIndex;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto.ZAID.ZUID.ISCTicket;
import com.zoho.accounts.AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.AuditResourceProto.AccountAuditTemplate;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.OAuthRefreshTokenURI;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.LastLoginTimeUpdater;
import com.zoho.accounts.internal.alert.AlertUtil;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.audit.AuditSubscriber;
import com.zoho.accounts.internal.audit.InternalAuditUtil;
import com.zoho.accounts.internal.notification.NotificationAlert;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthTokenRevokeReason;
import com.zoho.accounts.internal.util.AccountsInternalConst.TokenPairAuthoTokenType;
import com.zoho.accounts.internal.util.BiValue;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.internal.util.OIDCConstants;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.AccountsDataObject.IAMAccount;
import com.zoho.data.AccountsDataObject.IAMISCUserTicket;
import com.zoho.data.AccountsDataObject.IAMOrgUPAuthToken;
import com.zoho.data.AccountsDataObject.IAMUser;
import com.zoho.data.AccountsDataObject.IAMUserAllDomainsToken;
import com.zoho.data.AccountsDataObject.IAMUserBaseDomainToken;
import com.zoho.data.AccountsDataObject.IAMUserToken;
import com.zoho.data.AccountsDataObject.IAMUserTokenPairAuthToken;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.Criteria.Comparator;
import com.zoho.resource.RedisMessageProto.IAMNotification;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;
import com.zoho.resource.util.RESTConstants;
import com.zoho.resource.util.logs.LogsRequestThreadlocal;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Holds only static handler methods and a logger, so it keeps no state between calls.
 */
public class TokenHandler {
	
	private static final Logger LOGGER = Logger.getLogger(TokenHandler.class.getName());

	
	/**
	 * Fills the TOKEN column of an auth-token row and returns that same row. If the row already
	 * has a token and the cache-migration header is "true", the row comes back unchanged before
	 * any authorization check. Otherwise authorization is checked for the owning user. A token is
	 * built only when the column is empty, so an existing token is never replaced here.
	 */
	public static Row generateUserToken(HandlerInfo handlerInfo) throws Exception {
		
		Row iamUserTokenRow = handlerInfo.getRow();

		IAMUserToken iamUserToken = new IAMUserToken(iamUserTokenRow);
		
		if(iamUserToken.getToken() != null && "true".equalsIgnoreCase(handlerInfo.getURI().getHeader(RESTConstants.HTTPHeader.CACHE_MIGRATION))){
			return iamUserTokenRow; 
		}
		
		DataObject dobj = handlerInfo.getDataObject();
		
		// The cast holds only when the framework passes an AccountsDataObject. The zaid comes from
		// its IAMAccount, and the user comes from the USER row related to this token row.
		AccountsDataObject ado = (AccountsDataObject) dobj;
		String zaid = ado.getIAMAccount().getZaid();
		IAMUser iamUser = new IAMUser(dobj.getRow(RESOURCE.USER.sqlname(), iamUserTokenRow));
		String zuid  = iamUser.getZuid();
		
		// Runs after the migration shortcut, so migrated rows that already hold a token never
		// reach it.
		HandlerUtil.checkAuthorization(handlerInfo, zuid);

		// Example: zaid "10" and zuid "20" give "10.20." followed by the value of
		// Util.generateSHA512Ticket("10", "20").
		if(iamUserToken.getToken() == null){
			String token = zaid + "." + zuid + "." + Util.generateSHA512Ticket(zaid, zuid);

			iamUserTokenRow.set(RESOURCE.AUTHTOKEN.TOKEN.column(), token);
		}
		
		
		return iamUserTokenRow;
	}
	
	/**
	 * The method is used to increment the counter
	 * 
	 * @param handlerInfo
	 * @throws Exception
	 */
	public static void incrementTicketCount(HandlerInfo handlerInfo) throws Exception {
		// Does nothing when caching is off, for cache-migration requests and for user migrations,
		// so replayed sessions do not raise the per-user session count.
		if (BeanProxy.isCacheEnabled()) {
			if ("true".equalsIgnoreCase(handlerInfo.getURI().getHeader(RESTConstants.HTTPHeader.CACHE_MIGRATION))) {
				return;
			}
			if (HandlerUtil.isUserMigration(handlerInfo.getURI())) {
				return;
			}
			try {
				DataObject dObj = handlerInfo.getDataObject();
				// The user and account rows are found from the handled row, and the account row is
				// reached through the user row.
				Row userRow = dObj.getRow(RESOURCE.USER.sqlname(), handlerInfo.getRow());
				IAMUser user = new IAMUser(userRow);
				IAMAccount iamaccount = new IAMAccount(dObj.getRow(RESOURCE.ACCOUNT.sqlname(), userRow));
				// The account-locking setting for this account and user is passed on as the
				// isIncrementSuccessfulSigninCount argument of the counter call.
				boolean isIncrementSuccessfulSigninCount = com.adventnet.iam.internal.Util
						.isEnabledAccountLocking(iamaccount.getZaid(), user.getZuid());

				// The token passed with the increment comes from the all-domains token row related
				// to the handled row.
				IAMUserAllDomainsToken userAllDomainsToken = new IAMUserAllDomainsToken(
						dObj.getRow(RESOURCE.USERALLDOMAINSTOKEN.sqlname(), handlerInfo.getRow()));
				HandlerUtil.incrementTicketCount(user.getZuid(), isIncrementSuccessfulSigninCount, userAllDomainsToken.getToken());
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while incrementing ticket count ", e);

			}
		}
	}

	/**
	 * Message-form counterpart of incrementTicketCount. It reads zaid, zuid and token from the
	 * UserAllDomainsToken builder and its parent. Only the cache-enabled check gates it; cache and
	 * user migrations are not skipped here.
	 */
	public static void incrementTicketCountForMessage(HandlerInfo handlerInfo) throws Exception {
		if (BeanProxy.isCacheEnabled()) {
			try {
				UserAllDomainsToken.Builder iamUserADT = (UserAllDomainsToken.Builder) handlerInfo.getMessageBuilder();
				String zuid = iamUserADT.getParent().getZuid();
				boolean isIncrementSuccessfulSigninCount = com.adventnet.iam.internal.Util
						.isEnabledAccountLocking(iamUserADT.getParent().getZaid(), zuid);
				HandlerUtil.incrementTicketCount(zuid, isIncrementSuccessfulSigninCount, iamUserADT.getToken());
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while incrementing ticket count ", e);

			}
		}
	}


	/**
	 * Lowers or clears the per-user session counter in the optional cache pool when an all-domains
	 * token is deleted. If the URI names a resource instance, the count goes down by one. If it
	 * names none, the key is cleared and the URI is marked with skip.ticket.count.decrement, so
	 * later calls with the same URI return at once. Errors are logged and never thrown.
	 */
	public static void decrementTicketCount(HandlerInfo handlerInfo){
		if (BeanProxy.isCacheEnabled()) {
			// String.valueOf turns a missing attribute into "null", which parses as false.
			// Boolean.parseBoolean also treats a missing header as false.
			if (Boolean.parseBoolean(String.valueOf(handlerInfo.getURI().getAttribute("skip.ticket.count.decrement"))) 
					|| Boolean.parseBoolean(handlerInfo.getURI().getHeader(RESTConstants.HTTPHeader.CACHE_MIGRATION))) {
				return;
			}
			if (HandlerUtil.isUserMigration(handlerInfo.getURI())) {
				return;
			}
			try{
			// The message, not a builder, is read here because the token is being removed, and its
			// parent gives the zuid that the counter key is built from.
			UserAllDomainsToken uadt = (UserAllDomainsToken) handlerInfo.getMessage();
			MemCacheKey cKey = MemCacheConstants.getUserSessionsCountKey(uadt.getParent().getZuid());
			// -1 marks that no read-modify-write happened. The debug log below uses it to decide
			// whether to read the cache again.
			long decrementCount = -1;
			if (IAMUtil.isValid(handlerInfo.getURI().getResourceInstance())) {
				// With enable.tcnt.cache.incdec the cache's own decrement is used. Otherwise the
				// value is read and written back one lower only when it is above zero, so a count
				// of 0 is left as is rather than going negative. Example: a stored 3 is rewritten
				// as "2".
				if ((boolean) AccountsConfiguration.getConfigurationTyped("enable.tcnt.cache.incdec", false)) {
					MemCacheInternalUtil.decrement(MemCacheConstants.getOptionalPool(), cKey);
				}else{
					decrementCount = IAMUtil.getLong(MemCacheUtil.get(MemCacheConstants.getOptionalPool(), cKey));

					if (decrementCount > 0) {
						MemCacheInternalUtil.putString(MemCacheConstants.getOptionalPool(), cKey,
								String.valueOf(decrementCount - 1));
					}
				}

				// After a read-modify-write, decrementCount still holds the old value, so old
				// minus one is logged. In the other case the current cached value is read again
				// just for the log. The token appears in the log only in masked form.
				if ((boolean) AccountsConfiguration.getConfigurationTyped("debug.tcnt.cache", false)) {
					decrementCount = decrementCount==-1?IAMUtil.getLong(MemCacheUtil.get(MemCacheConstants.getOptionalPool(), cKey)):(decrementCount-1);
					
					LOGGER.log(Level.INFO,
							"@@@Ticket Decrement cache: ticket counter is decremented for user zuid : {0} and current count {1} and masked adt : {2}",
							new String[] { uadt.getParent().getZuid(), String.valueOf(decrementCount),
									TicketManager.maskTicket(uadt.getToken()) });
				}

			} else {
				MemCacheInternalUtil.clear(MemCacheConstants.getOptionalPool(), cKey);

				if ((boolean) AccountsConfiguration.getConfigurationTyped("debug.tcnt.cache", false)) {
					LOGGER.log(Level.INFO, "@@@Ticket cache Cleared: ticket counter cleared for user zuid : {0}",
							new String[] { uadt.getParent().getZuid() });
				}
				// Set after the clear so that further calls sharing this URI stop at the check at
				// the top and do not touch the cleared key again.
				handlerInfo.getURI().addAttribute("skip.ticket.count.decrement",
						true);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while decrementing ticket count ", e);

			}
		}
	}


	/**
	 * Sends a sign-in notice for a newly stored all-domains token. It is skipped for cache or user
	 * migrations and when the servlet request has skipSigninNotification set to "true". One audit
	 * auto-id and one timestamp are taken first and stored on the current URI request. The new
	 * notification flow or the older alert path is chosen by ENABLE_NOTIFICATION_NEW_FLOW, and the
	 * alert mail goes out in both cases. Every failure is logged and swallowed.
	 */
	public static void sendSuspiciousAlert(HandlerInfo handlerInfo) {

		try {
			if ("true".equalsIgnoreCase(handlerInfo.getURI().getHeader(RESTConstants.HTTPHeader.CACHE_MIGRATION))
					|| HandlerUtil.isUserMigration(handlerInfo.getURI())) {
				return;
			}
			HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
			// With no servlet request the alert is still sent. Only an attribute equal to the
			// String "true" suppresses it; a Boolean attribute would not match equals.
			if (currentRequest == null
					|| !"true".equals(currentRequest.getAttribute("skipSigninNotification"))) {
				DataObject dobj = handlerInfo.getDataObject();
				
				IAMUser iamUser = new IAMUser(dobj.getRow(RESOURCE.USER.sqlname(), handlerInfo.getRow()));
		
				// The handled row is itself the all-domains token row, while the user comes from
				// its related USER row.
				IAMUserAllDomainsToken iamUserADT =new IAMUserAllDomainsToken(handlerInfo.getRow());
				long auditId = InternalAuditUtil.getNextAutoId("IAMArmAccountAudit.ACCOUNTAUDIT_AUTO_ID");

				// To keep the autoid and auditedtime be same for both mail and push chain
				long auditedTime = System.currentTimeMillis();
				// The id and time are stored as request attributes accountaudit.autoid and
				// notification.auditedtime only when a current URI request exists.
				if (IAMUtil.isValid(URI.getCurrentRequest())) {
					URI.getCurrentRequest().setAttribute("accountaudit.autoid", auditId);
					URI.getCurrentRequest().setAttribute("notification.auditedtime", auditedTime);
				}
				if (AccountsConfiguration.ENABLE_NOTIFICATION_NEW_FLOW.toBooleanValue()) {
					NotificationAlert.sendSigninNotification(iamUser.getZuid(), iamUserADT, (String) handlerInfo.getURI().getAttribute("device_token"), auditId, auditedTime, handlerInfo.getURI());
				} else {
					AlertUtil.sendSigninAlert(iamUser.getZuid(), iamUserADT, (String) handlerInfo.getURI().getAttribute("device_token"), auditId, auditedTime, handlerInfo.getURI());
				}
				
				HandlerUtil.sendAlertMail(iamUser.getZuid(), iamUserADT);

			}

		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while sending login alert ", e);

		}
	}

	/**
	 * Message-form counterpart of sendSuspiciousAlert working on the UserAllDomainsToken builder.
	 * It has no migration check, so only skipSigninNotification suppresses it. The zuid is read
	 * from the builder's parent for each of the three send calls.
	 */
	public static void sendSuspiciousAlertForMessage(HandlerInfo handlerInfo) {

		try {
			
			HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
			if (currentRequest == null
					|| !"true".equals(currentRequest.getAttribute("skipSigninNotification"))) {

				UserAllDomainsToken.Builder iamUserADT = (UserAllDomainsToken.Builder) handlerInfo.getMessageBuilder();
				long auditId = InternalAuditUtil.getNextAutoId("IAMArmAccountAudit.ACCOUNTAUDIT_AUTO_ID");

				// To keep the autoid and auditedtime be same for both mail and push chain
				long auditedTime = System.currentTimeMillis();
				if (IAMUtil.isValid(URI.getCurrentRequest())) {
					URI.getCurrentRequest().setAttribute("accountaudit.autoid", auditId);
					URI.getCurrentRequest().setAttribute("notification.auditedtime", auditedTime);
				}
				if (AccountsConfiguration.ENABLE_NOTIFICATION_NEW_FLOW.toBooleanValue()) {
					NotificationAlert.sendSigninNotification(iamUserADT.getParent().getZuid(), iamUserADT, (String) handlerInfo.getURI().getAttribute("device_token"), auditId, auditedTime, handlerInfo.getURI());
				} else {
					AlertUtil.sendSigninAlert(iamUserADT.getParent().getZuid(), iamUserADT, (String) handlerInfo.getURI().getAttribute("device_token"), auditId, auditedTime, handlerInfo.getURI());
				}
				
				HandlerUtil.sendAlertMail(iamUserADT.getParent().getZuid(), iamUserADT);

			}

		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while sending login alert ", e);

		}
	}

	/**
	 * Copies the value that IAMISCUserTicket exposes as the ISC ticket into the CS_TICKET column
	 * of the same row, and returns that row.
	 */
	public static Row handleAddIAMISCUserTicket(HandlerInfo handlerInfo) throws Exception {
		Row scopeRow = handlerInfo.getRow();
		IAMISCUserTicket iscUserTicket = new IAMISCUserTicket(scopeRow);
		scopeRow.set(AgentResource.RESOURCE.ISCTICKET.CS_TICKET.column(), iscUserTicket.getIscTicket());
		return scopeRow;
	}

	/**
	 * Runs only when the deleted ISC ticket message carries a ticket value. The ticket's usage
	 * record is deleted first. An ISC_DELETE API audit follows when ENABLE_ISCTICKET_DELETE_AUDIT
	 * is on. Last, a clearISCTickets message is sent for each scope that can be resolved. A
	 * failure in the usage delete propagates and stops the later steps.
	 */
	public static void handleDeleteIAMISCUserTicket(HandlerInfo handlerInfo) throws Exception {
		ISCTicket iscUserTicket = (ISCTicket) handlerInfo.getMessage();
		if (iscUserTicket.hasIscTicket()) {
			AccountsInternal.getISCUserTicketUsageURI(iscUserTicket.getIscTicket()).DELETE();

			if(AccountsConfiguration.ENABLE_ISCTICKET_DELETE_AUDIT.toBooleanValue()) {
				try {
					HttpServletRequest req = IAMUtil.getCurrentRequest();
					// Defaults for the audit: -1 for ids and empty strings for text. They stay in
					// place when the zuid is not numeric or there is no servlet request.
					long zuid = -1;
					long time = System.currentTimeMillis();
					int serviceId = -1;
					String ipAddress = "";
					String threadId = "";
					String userAgent = "";
					String zid = iscUserTicket.getParent().getZuid();
					if(zid != null) {
						try {
							zuid = Long.parseLong(zid);
						} catch (Exception e) {
							LOGGER.log(Level.WARNING, "Exception while parsing zuid for auditing ISC Ticket", e);
						}
					}
					if(req != null) {
						ipAddress = req.getRemoteAddr() == null ? ipAddress : req.getRemoteAddr();
						userAgent = req.getHeader("User-Agent") == null ? userAgent : req.getHeader("User-Agent");
						// servicename is mapped to a service id only when the parameter is
						// present; otherwise -1 stays.
						serviceId = req.getParameter("servicename") == null ? serviceId : ProtoUtil.getServiceId(req.getParameter("servicename"));
					}
					threadId = Thread.currentThread().getName();
					// Any failure while building or writing the audit is caught below, so it
					// cannot stop the scope notices that follow.
					AuditProxy.getAuditAPI().doApiAudit(iscUserTicket.getParent().getZaid(), zid, "", time, AuditOperation.ISC_DELETE, ipAddress, threadId, serviceId, userAgent, iscUserTicket.getIscTicket(), null, false);
				}catch (Exception e) {
					LOGGER.log(Level.WARNING, "Exception while auditing ISC Ticket", e);
				}
			}
			// Scopes with no id, or whose ISCScope lookup returns null, are skipped. Each
			// remaining scope sends its own message, so two scopes of one service notify that
			// service twice.
			for (ISCTicketScope scope : iscUserTicket.getISCTicketScopeList()) {
				if (scope != null && scope.hasScopeId()) {
					ISCScope iamISCScope = CSPersistenceAPIImpl.getISCScope(scope.getScopeId());
					if (iamISCScope != null) {
						String serviceName = HandlerUtil.getServiceName(iamISCScope.serviceID);
						// Each notice names RedisMessageHandler.clearISCTickets as the target,
						// this service as the source and the deleted ticket as the payload.
						IAMNotification.Builder b_notification = IAMNotification.newBuilder();
						b_notification.setCreatedtime(System.currentTimeMillis());
						b_notification.setHandler("com.zoho.accounts.messaging.RedisMessageHandler");
						b_notification.setMethod("clearISCTickets");
						b_notification.setSource(IAMProxy.getServiceName());
						// When the scope's service id has no name, the destination becomes GLOBAL,
						// but sendMessageHelper is still given the null serviceName.
						if (serviceName != null) {
							b_notification.setDestination(serviceName);
						} else {
							b_notification.setDestination("GLOBAL");
						}

						b_notification.setMessage(iscUserTicket.getIscTicket());
						RedisMessageInterface.sendMessageHelper(serviceName, b_notification.build());
					}
				}
			}
		}
	}
	/**
	 * Same pattern as handleAddIAMISCUserTicket, for org user-password auth tokens: the auth token
	 * is copied into CS_AUTH_TOKEN.
	 */
	public static Row handleAddIAMOrgUPAuthToken(HandlerInfo handlerInfo) throws Exception {
		Row orgUpAuthTokenRow = handlerInfo.getRow();
		IAMOrgUPAuthToken orgUpAuthToken = new IAMOrgUPAuthToken(orgUpAuthTokenRow);
		orgUpAuthTokenRow.set(AgentResource.RESOURCE.ORGUPAUTHTOKEN.CS_AUTH_TOKEN.column(), orgUpAuthToken.getAuthToken());
		return orgUpAuthTokenRow;
	}
	
	/**
	 * Message-form token builder for an AuthToken. Authorization is checked first, even when a
	 * token is already present. A non-empty token on the builder is returned as is; otherwise a
	 * new zaid.zuid.ticket value is built just as in generateUserToken. The builder is left
	 * unmodified, and the caller gets the string.
	 */
	public static String generateUserTokenForMessage(HandlerInfo handlerInfo) throws Exception {
		AuthToken.Builder atb = (AuthToken.Builder) handlerInfo.getMessageBuilder();
		
		String zaid = atb.getParent().getZaid();
		String zuid = atb.getParent().getZuid();
		
		HandlerUtil.checkAuthorization(handlerInfo, zuid);

		String token = null;
		
		if(IAMUtil.isValid(atb.getToken())){
			token = atb.getToken();
		} else {
			token = zaid + "." + zuid + "." + Util.generateSHA512Ticket(zaid, zuid);
		}
		
		return token;
	}
	
	/**
	 * Returns the all-domains token value for a row. An existing token is kept only for cache or
	 * user migrations. For any other request, HandlerUtil.generateADToken makes a new one from the
	 * account zaid and user zuid, even if the row already had a token.
	 */
	public static String generateADToken(HandlerInfo handlerInfo) throws Exception {
		
		IAMUserAllDomainsToken iamUserAllDomainsToken = new IAMUserAllDomainsToken(handlerInfo.getRow());

		// The null check comes first, so a migration row with no token still falls through to
		// generation.
		if (iamUserAllDomainsToken.getToken() != null && ("true".equalsIgnoreCase(handlerInfo.getURI().getHeader(RESTConstants.HTTPHeader.CACHE_MIGRATION)) 
				|| HandlerUtil.isUserMigration(handlerInfo.getURI()))) {
			return iamUserAllDomainsToken.getToken();
		}
		DataObject dobj = handlerInfo.getDataObject();
		
		IAMUser iamUser = new IAMUser(dobj.getRow(RESOURCE.USER.sqlname(), handlerInfo.getRow()));
		// The ACCOUNT row is reached through the USER row rather than straight from the token row.
		IAMAccount iamAccount = new IAMAccount(dobj.getRow(RESOURCE.ACCOUNT.sqlname(), iamUser.getRow()));

		return HandlerUtil.generateADToken(handlerInfo, iamAccount.getZaid(), iamUser.getZuid());
	}
	
	/**
	 * Message-form counterpart: it checks authorization for the parent zuid and then always
	 * generates a fresh token, with no migration shortcut.
	 */
	public static String generateADTokenForMessage(HandlerInfo handlerInfo) throws Exception {
		UserAllDomainsToken.Builder uadt = (UserAllDomainsToken.Builder) handlerInfo.getMessageBuilder();

		String zaid = uadt.getParent().getZaid();
		String zuid = uadt.getParent().getZuid();
		
		HandlerUtil.checkAuthorization(handlerInfo, zuid);
		
		return HandlerUtil.generateADToken(handlerInfo, zaid, zuid);
	
	}
	
	/**
	 * Sets the base-domain token on the row and returns the row. The migration shortcut keeps an
	 * existing value. Otherwise the chain token row, then all-domains token row, then USER, then
	 * ACCOUNT supplies zaid, zuid and the parent all-domains token. HandlerUtil.generateBDToken
	 * combines these with the domain the base-domain token was created for.
	 */
	public static Row generateBDToken(HandlerInfo handlerInfo) throws Exception {
		
		IAMUserBaseDomainToken userBaseDomainToken = new IAMUserBaseDomainToken(handlerInfo.getRow());
		
		// Same shortcut rule as generateADToken: it needs an existing value and either the
		// cache-migration header or a user migration.
		if(userBaseDomainToken.getBaseDomainToken()!= null && ("true".equalsIgnoreCase(handlerInfo.getURI().getHeader(RESTConstants.HTTPHeader.CACHE_MIGRATION))
		|| HandlerUtil.isUserMigration(handlerInfo.getURI()))){
			return handlerInfo.getRow();	
		}
		DataObject dobj = handlerInfo.getDataObject();
		IAMUserAllDomainsToken iamUserADT= new IAMUserAllDomainsToken(dobj.getRow(RESOURCE.USERALLDOMAINSTOKEN.sqlname(), handlerInfo.getRow()));
		IAMUser iamUser = new IAMUser(dobj.getRow(RESOURCE.USER.sqlname(), iamUserADT.getRow()));
		IAMAccount iamAccount = new IAMAccount(dobj.getRow(RESOURCE.ACCOUNT.sqlname(), iamUser.getRow()));
		
		
		String bdtToken = HandlerUtil.generateBDToken(handlerInfo, iamAccount.getZaid(), iamUser.getZuid(), iamUserADT.getToken(),
				userBaseDomainToken.getCreatedDomain());
		
		// The token is set through the wrapper, and the wrapper's row is returned instead of
		// handlerInfo.getRow().
		userBaseDomainToken.setBaseDomainToken(bdtToken);	
		
		return userBaseDomainToken.getRow();
	
	}
	
	/**
	 * Message form. Zaid, zuid and the all-domains token all come from the builder's parent, and
	 * the created domain from the builder itself. Authorization is checked before generation, and
	 * the builder is not modified.
	 */
	public static String generateBDTokenForMessage(HandlerInfo handlerInfo) throws Exception {
		UserBaseDomainToken.Builder ubdt = (UserBaseDomainToken.Builder) handlerInfo.getMessageBuilder();

	

		String zaid = ubdt.getParent().getZaid();
		String zuid = ubdt.getParent().getZuid();
		String iamUserADTToken = ubdt.getParent().getToken();
		
		HandlerUtil.checkAuthorization(handlerInfo, zuid);
		
		String iamUserBDTDomain = ubdt.getCreatedDomain();
		
		
		String bdtToken = HandlerUtil.generateBDToken(handlerInfo, zaid, zuid ,iamUserADTToken,iamUserBDTDomain);
		
		return bdtToken;
	}
	
	/**
	 * Records a sign-in for a new all-domains token row; cache and user migrations are skipped. It
	 * queues a last-login update and builds an account audit from the token's IP and user agent
	 * plus request data. It then resolves sign-in parameters, picks the audit operation from the
	 * identity provider, the account and the mobile-SSO cookie, and writes a client-portal or
	 * regular sign-in audit. When critical-event pushing is on for the whole DC or for this zaid,
	 * the audit is also pushed to AuditSubscriber.
	 */
	public static void auditSignInAccountForTokenPair(HandlerInfo handlerInfo) throws Exception {
		if ("true".equalsIgnoreCase(handlerInfo.getURI().getHeader(RESTConstants.HTTPHeader.CACHE_MIGRATION))
				|| HandlerUtil.isUserMigration(handlerInfo.getURI())) {
			return;
		}

		DataObject dobj = handlerInfo.getDataObject();
		IAMUserAllDomainsToken iamUserADT = new IAMUserAllDomainsToken(handlerInfo.getRow());
		IAMUser iamUser = new IAMUser(dobj.getRow(RESOURCE.USER.sqlname(), handlerInfo.getRow()));
		IAMAccount iamAccount = new IAMAccount(dobj.getRow(RESOURCE.ACCOUNT.sqlname(), iamUser.getRow()));


		// The token's own creation time and IP are queued, not the current time, so the last-login
		// value matches the session record.
		LastLoginTimeUpdater.enqueue(iamAccount.getZaid(), iamUser.getZuid(), iamUserADT.getCreatedTime(),
				iamUserADT.getIpAddress()); // To update last login time
		
		AccountAuditTemplate.Builder accountAuditBuilder = AccountAuditTemplate.newBuilder()
				.setZaid(iamAccount.getZaid())
				.setZuid(iamUser.getZuid())
				.setIpAddress(iamUserADT.getIpAddress())
				.setUserAgent(iamUserADT.getUserAgent());
		
		HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
		IdentityProvider idp = null;
		String cookieValue = null;
		// Without a servlet request the audit has no app id or referrer, idp stays null and the
		// mobile cookie counts as absent.
		if(currentRequest != null) {
			Service service = com.adventnet.iam.internal.Util.getServiceObject(currentRequest, handlerInfo.getURI());
			accountAuditBuilder.setAppId(service.getServiceId());
			accountAuditBuilder.setReferrer(com.adventnet.iam.internal.Util.getReferrer(currentRequest));
			idp = com.adventnet.iam.internal.Util.getIDP(currentRequest);
			cookieValue = IAMUtil.getCookie(currentRequest, "_mobile_app_sign_in");
		}
		
		// set isSSOMobileSignIn flag 
		boolean isSSOMobileSignIn = false;
		// Only a non-empty cookie whose value parses as "true", in any case, turns mobile SSO on;
		// every other value gives false.
		if(cookieValue != null && ! cookieValue.isEmpty()) {
			isSSOMobileSignIn = Boolean.parseBoolean(cookieValue);		// setting the value from cookie
		}
		boolean isClientPortal = false;
		// Account type CLIENT, compared ignoring case, sends the audit to the client-portal audit
		// methods below.
		if(iamAccount.getAccountType().equalsIgnoreCase(AccountType.CLIENT.name())) {
			isClientPortal = true;
		}
		// params stays null without a servlet request, and the audit calls then receive null.
		SignInParams params = null;
		if(currentRequest != null) {	
			params = new SignInParams(currentRequest);
			JSONObject mfaData = null;
			// When the thread-local temp token details are used, they replace the request-built
			// params entirely, so nothing read from the request survives.
			if (!IAMUtil.isValid(params.getSigninIdentifier())					// no sign-in identifier in the request: use the temp token details from the thread local
					&& (mfaData = CSPersistenceAPIImpl.getTempTokenDetailFromThreadLocal()) != null) {
				params = SigninUtil.getSigninParamsFromJSON(mfaData);
			} else if(!IAMUtil.isValid(params.getModeOfSigninV1())) {			// fall back to the sign-in info stored with the token
				params.setModeOfSigninV1(iamUserADT.getSigninInfo());
			}
		}
		
		// Only logs. A mode of sign-in still missing after both fallbacks is reported with a stack
		// trace from a new IAMException, but the audit still goes ahead.
		if(params != null && ! IAMUtil.isValid(params.getModeOfSigninV1())) {
			String logName = "MOS Loggger - Client portal : " + Boolean.toString(isClientPortal)
					+ " MOS old : " + params.getModeOfSignin();
			LOGGER.log(Level.WARNING, logName, new IAMException("SP Mode Not Found"));

		}
		// This overload takes the IAMAccount itself, while the message form passes a client-portal
		// flag it has already computed.
		AuditOperation auditOp = HandlerUtil.getIdpSigninOperationForTokenPair( idp , iamAccount, isSSOMobileSignIn);
		// The token digest is built from zuid, token and creation time. auditUserAccessAccount
		// returns the audit template paired with its auto id.
		BiValue<AuditResourceProto.AccountAuditTemplate, Long> biValue = HandlerUtil.auditUserAccessAccount(auditOp, accountAuditBuilder, handlerInfo.getURI(), 
				AuditHandler.digestTokenForWeb(iamUser.getZuid(), iamUserADT.getToken(), iamUserADT.getCreatedTime()));
		AuditResourceProto.AccountAuditTemplate aat = null;
		long autoId = -1;
		try {
			// Both the pair and its template must be valid before an audit is written; otherwise
			// the warning logs aat while it is still null. Exceptions from the audit API are
			// logged, not thrown.
			if(com.adventnet.iam.internal.Util.isValid(biValue) && com.adventnet.iam.internal.Util.isValid(biValue.v1)) {
				aat = biValue.v1;
				autoId = biValue.v2;
				if(isClientPortal) {
					// The request id from the logging thread-local is passed as a long so the
					// audit can be tied to this request's logs.
					AuditProxy.getAuditAPI().doAccountSignInAuditClient(aat,auditOp,params, IAMUtil.getLong(LogsRequestThreadlocal.getRequestID()), autoId);
				}else {
					AuditProxy.getAuditAPI().doAccountSignInAudit(aat,auditOp,params, IAMUtil.getLong(LogsRequestThreadlocal.getRequestID()), autoId);
				}
			} else {
				LOGGER.log(Level.WARNING,"Invalid Account Audit Proto-{0} Operation-{1} Portal-{2}" , new Object[] {aat, auditOp, isClientPortal});

			}
		} catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception On Account Auidt Proto-{0} Operation-{1} Portal-{2}" , new Object[] {aat, auditOp, isClientPortal});
		}
		// The zaid checked against the critical-events list comes from aat, the template returned
		// by auditUserAccessAccount.
		if((Boolean) AccountsConfiguration.getConfigurationTyped("critical.events.audit.push.whole.dc", false)
				|| AccountsConfiguration.CRITICAL_EVENTS_AUDIT_PUSH_ZAIDS.checkCommaSpearatedList(
						aat.getZaid(), false)) {		
			try {
				// The sign-in identifier is passed only when params holds a non-empty one;
				// otherwise null goes out.
				String identifier = null;
				if(params != null && IAMUtil.isValid(params.getSigninIdentifier())){
					identifier = params.getSigninIdentifier();
				}
				AuditSubscriber.pushAudit(auditOp.name(), aat.getZaid(), aat.getZuid(), AuditSubscriber.AuditEvents.SigninAudit, 
						aat.getIpAddress(), aat.getUserAgent(), aat.getReferrer(), null, aat.getTokenDigest(), null, null , identifier);
			} catch (Exception e) {
				String msg = "!!!Exception while hashing token digest Zuid : "+ aat.getZuid();
				LOGGER.log(Level.WARNING , msg,e);
			}		
		}
	}

	/**
	 * Writes the sign-out audit for a deleted all-domains token message, skipping cache and user
	 * migrations. The request supplies IP, user agent, app id and referrer. The referrer taken
	 * from the Referer header is then replaced by Util.getReferrer. Scheduler sign-outs are never
	 * pushed to AuditSubscriber.
	 */
	public static void auditSignOutAccountForTokenPair(HandlerInfo handlerInfo) throws Exception {
		if ("true".equalsIgnoreCase(handlerInfo.getURI().getHeader(RESTConstants.HTTPHeader.CACHE_MIGRATION))
				|| HandlerUtil.isUserMigration(handlerInfo.getURI())) {
			return;
		}
		UserAllDomainsToken uadt = (UserAllDomainsToken) handlerInfo.getMessage();

		AccountAuditTemplate.Builder accountAuditBuilder = AccountAuditTemplate.newBuilder().setZaid(uadt.getParent().getZaid()).setZuid(uadt.getParent().getZuid());
		HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
		if(currentRequest != null) {
			accountAuditBuilder.setIpAddress(currentRequest.getRemoteAddr()).setUserAgent(currentRequest.getHeader("User-Agent"))
			.setReferrer(currentRequest.getHeader("Referer"));
			Service service = com.adventnet.iam.internal.Util.getServiceObject(currentRequest, handlerInfo.getURI());
			accountAuditBuilder.setAppId(service.getServiceId());
			accountAuditBuilder.setReferrer(com.adventnet.iam.internal.Util.getReferrer(currentRequest));
		} 
		
		AuditOperation auditOperation = AuditOperation.SIGN_OUT;
		// The operation defaults to SIGN_OUT and is replaced when signout_type exactly names an
		// AuditOperation constant. Example: "SIGN_OUT_SCHEDULER" becomes that constant, while a
		// lower-case or unknown name makes valueOf throw, which is logged, and SIGN_OUT is kept.
		if (handlerInfo.getURI().hasAttribute("signout_type".toString())) {
			try {
				Object attribute = handlerInfo.getURI().getAttribute("signout_type".toString());
				auditOperation = AuditOperation.valueOf(String.valueOf(attribute));
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception in setting audit operation", e);
				
			}
		}
		// Unlike the message form, the account type comes from the AccountsDataObject, and a
		// DataAccessException leaves isClientPortal false.
		AccountsDataObject dObj = (AccountsDataObject) handlerInfo.getDataObject();
		boolean isClientPortal = false;
		try {
			if (dObj.getIAMAccount().getAccountType().equalsIgnoreCase(AccountType.CLIENT.name())) {
				isClientPortal = true;
			}
		} catch (DataAccessException e1) {
			LOGGER.log(Level.WARNING,"Excpetion in getting account type in signOut",e1);

		}
		// The digest here uses the parent zuid together with the token and its creation time, the
		// same inputs as the sign-in audit, so both audits of one session share a digest.
		BiValue<AuditResourceProto.AccountAuditTemplate, Long> biValue = HandlerUtil.auditUserAccessAccount(
				auditOperation, accountAuditBuilder, handlerInfo.getURI(),
				AuditHandler.digestTokenForWeb(uadt.getParent().getZuid(), uadt.getToken(), uadt.getCreatedTime()));
		AuditResourceProto.AccountAuditTemplate aat = null;
		long autoId = -1;
		if (com.adventnet.iam.internal.Util.isValid(biValue) && com.adventnet.iam.internal.Util.isValid(biValue.v1)) {
			aat = biValue.v1;
			autoId = biValue.v2;
			if(isClientPortal) {
				AuditProxy.getAuditAPI().doAccountSignOutAuditClient(aat,auditOperation, IAMUtil.getLong(LogsRequestThreadlocal.getRequestID()), autoId, uadt.getCreatedTime());
			}else {
				// The token's creation time is passed as well, so the sign-out audit can refer
				// back to when the session began.
				AuditProxy.getAuditAPI().doAccountSignOutAudit(aat, auditOperation, IAMUtil.getLong(LogsRequestThreadlocal.getRequestID()), autoId, uadt.getCreatedTime());				
			}
		} else {
			LOGGER.log(Level.WARNING,"Invalid Account Audit Proto-{0} Operation-{1} Portal-{2}" , new Object[] {aat, auditOperation, isClientPortal});

		}
		// Scheduler sign-outs are excluded first. Only then are the whole-DC flag and the per-zaid
		// list consulted.
		if( auditOperation != AuditOperation.SIGN_OUT_SCHEDULER
				&& ((Boolean) AccountsConfiguration.getConfigurationTyped("critical.events.audit.push.whole.dc", false)
				|| AccountsConfiguration.CRITICAL_EVENTS_AUDIT_PUSH_ZAIDS.checkCommaSpearatedList(aat.getZaid(), false))) {
			try {
				AuditSubscriber.pushAudit(auditOperation.name(), aat.getZaid(), aat.getZuid(),
						AuditSubscriber.AuditEvents.SignOutAudit, aat.getIpAddress(), aat.getUserAgent(), aat.getReferrer(), null, aat.getTokenDigest(), null, null , null);
			} catch (Exception e) {
				String msg = "!!!Exception while hashing token digest Zuid : " + aat.getZuid();
				LOGGER.log(Level.WARNING, msg, e);
			}
		}
	}
	
	/**
	 * Message-form twin of auditSignInAccountForTokenPair with no migration check. Zaid and zuid
	 * come from the builder's parent. The client-portal flag comes from an Org lookup on the
	 * numeric zaid, and it stays false if the zaid does not parse, the lookup throws, or no Org
	 * comes back.
	 */
	public static void auditSignInAccountForTokenPairForMessage(HandlerInfo handlerInfo) throws Exception {
		UserAllDomainsToken.Builder uadt = (UserAllDomainsToken.Builder) handlerInfo.getMessageBuilder();
		
		String zaid = uadt.getParent().getZaid();
		String zuid = uadt.getParent().getZuid();

		LastLoginTimeUpdater.enqueue(zaid, zuid, uadt.getCreatedTime(),
				uadt.getIpAddress()); // To update last login time
		
		AccountAuditTemplate.Builder accountAuditBuilder = AccountAuditTemplate.newBuilder()
				.setZaid(zaid)
				.setZuid(zuid)
				.setIpAddress(uadt.getIpAddress())
				.setUserAgent(uadt.getUserAgent());
		
		HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
		IdentityProvider idp = null;
		String cookieValue = null;
		if(currentRequest != null) {
			Service service = com.adventnet.iam.internal.Util.getServiceObject(currentRequest, handlerInfo.getURI());
			accountAuditBuilder.setAppId(service.getServiceId());
			accountAuditBuilder.setReferrer(com.adventnet.iam.internal.Util.getReferrer(currentRequest));
			idp = com.adventnet.iam.internal.Util.getIDP(currentRequest);
			cookieValue = IAMUtil.getCookie(currentRequest, "_mobile_app_sign_in");
		}
		
		// set isSSOMobileSignIn flag 
		boolean isSSOMobileSignIn = false;
		if(cookieValue != null && ! cookieValue.isEmpty()) {
			isSSOMobileSignIn = Boolean.parseBoolean(cookieValue);		// setting the value from cookie
		}
		boolean isClientPortal = false;
		try {
			Org org = com.adventnet.iam.internal.Util.ORGAPI.getOrg(Long.parseLong(uadt.getParent().getZaid()));
			if (org != null) {
				isClientPortal = AccountType.CLIENT.name().equalsIgnoreCase(org.getAccountType());
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception in getting org object {0} {1}", new Object[] {uadt.getParent().getZaid(), e});
		}
		SignInParams params = null;
		if(currentRequest != null) {	
			params = new SignInParams(currentRequest);
			JSONObject mfaData = null;
			if (!IAMUtil.isValid(params.getSigninIdentifier())					// no sign-in identifier in the request: use the temp token details from the thread local
					&& (mfaData = CSPersistenceAPIImpl.getTempTokenDetailFromThreadLocal()) != null) {
				params = SigninUtil.getSigninParamsFromJSON(mfaData);
			} else if(!IAMUtil.isValid(params.getModeOfSigninV1())) {			// fall back to the sign-in info stored with the token
				params.setModeOfSigninV1(uadt.getSigninInfo());
			}
		}
		if(params != null && ! IAMUtil.isValid(params.getModeOfSigninV1())) {
			String logName = "MOS Loggger - Client portal : " + Boolean.toString(isClientPortal)
					+ " MOS old : " + params.getModeOfSignin();
			LOGGER.log(Level.WARNING, logName, new IAMException("SP Mode Not Found"));
		}
		// This overload takes the boolean client-portal flag in place of the account object.
		AuditOperation auditOp = HandlerUtil.getIdpSigninOperationForTokenPair(idp, isClientPortal, isSSOMobileSignIn );
		BiValue<AuditResourceProto.AccountAuditTemplate, Long> biValue = HandlerUtil.auditUserAccessAccount(auditOp, accountAuditBuilder, handlerInfo.getURI(), 
				AuditHandler.digestTokenForWeb(zuid, uadt.getToken(), uadt.getCreatedTime()));
		AuditResourceProto.AccountAuditTemplate aat = null;
		long autoId = -1;
		// Unlike the Row form, the audit API calls here are not wrapped in a try, so their
		// exceptions reach the caller.
		if(com.adventnet.iam.internal.Util.isValid(biValue) && com.adventnet.iam.internal.Util.isValid(biValue.v1)) {
			aat = biValue.v1;
			autoId = biValue.v2;
			if(isClientPortal) {
				AuditProxy.getAuditAPI().doAccountSignInAuditClient(aat,auditOp,params, IAMUtil.getLong(LogsRequestThreadlocal.getRequestID()), autoId);
			}else {
				AuditProxy.getAuditAPI().doAccountSignInAudit(aat,auditOp,params, IAMUtil.getLong(LogsRequestThreadlocal.getRequestID()), autoId);
			}
		} else {
			LOGGER.log(Level.WARNING,"Invalid Account Audit Proto-{0} Operation-{1} Portal-{2}" , new Object[] {aat, auditOp, isClientPortal});
		}
		if((Boolean) AccountsConfiguration.getConfigurationTyped("critical.events.audit.push.whole.dc", false)
				|| AccountsConfiguration.CRITICAL_EVENTS_AUDIT_PUSH_ZAIDS.checkCommaSpearatedList(
						aat.getZaid(), false)) {		
			try {
				String identifier = null;
				if(params != null && IAMUtil.isValid(params.getSigninIdentifier())){
					identifier = params.getSigninIdentifier();
				}
				AuditSubscriber.pushAudit(auditOp.name(), aat.getZaid(), aat.getZuid(), AuditSubscriber.AuditEvents.SigninAudit, 
						aat.getIpAddress(), aat.getUserAgent(), aat.getReferrer(), null, aat.getTokenDigest(), null, null , identifier);
			} catch (Exception e) {
				String msg = "!!!Exception while hashing token digest Zuid : "+ aat.getZuid();
				LOGGER.log(Level.WARNING , msg,e);
			}		
		}
	}

	/**
	 * Message-form twin of auditSignOutAccountForTokenPair. It has the same signout_type handling
	 * and scheduler exclusion, uses the Org lookup for client-portal detection, and has no
	 * migration check.
	 */
	public static void auditSignOutAccountForTokenPairForMessage(HandlerInfo handlerInfo) throws Exception {
		UserAllDomainsToken.Builder uadt = (UserAllDomainsToken.Builder) handlerInfo.getMessageBuilder();

		AccountAuditTemplate.Builder accountAuditBuilder = AccountAuditTemplate.newBuilder().setZaid(uadt.getParent().getZaid()).setZuid(uadt.getParent().getZuid());
		HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
		if(currentRequest != null) {
			// IP and user agent come from the live request; the referrer is set only from
			// Util.getReferrer, not from the Referer header.
			accountAuditBuilder.setIpAddress(currentRequest.getRemoteAddr()).setUserAgent(currentRequest.getHeader("User-Agent"));
			Service service = com.adventnet.iam.internal.Util.getServiceObject(currentRequest, handlerInfo.getURI());
			accountAuditBuilder.setAppId(service.getServiceId());
			accountAuditBuilder.setReferrer(com.adventnet.iam.internal.Util.getReferrer(currentRequest));
		} 
		AuditOperation auditOperation = AuditOperation.SIGN_OUT;
		if (handlerInfo.getURI().hasAttribute("signout_type".toString())) {
			try {
				Object attribute = handlerInfo.getURI().getAttribute("signout_type".toString());
				auditOperation = AuditOperation.valueOf(String.valueOf(attribute));
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception in setting audit operation", e);
				
			}
		}
		boolean isClientPortal = false;
		try {
			Org org = com.adventnet.iam.internal.Util.ORGAPI.getOrg(Long.parseLong(uadt.getParent().getZaid()));
			if (org != null) {
				isClientPortal = AccountType.CLIENT.name().equalsIgnoreCase(org.getAccountType());
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception in getting org object {0} {1}", new Object[] {uadt.getParent().getZaid(), e});
		}
		BiValue<AuditResourceProto.AccountAuditTemplate, Long> biValue = HandlerUtil.auditUserAccessAccount(auditOperation, accountAuditBuilder, handlerInfo.getURI(), 
				AuditHandler.digestTokenForWeb(uadt.getParent().getZuid(), uadt.getToken(), uadt.getCreatedTime()));
		AuditResourceProto.AccountAuditTemplate aat = null;
		long autoId = -1;
		if(com.adventnet.iam.internal.Util.isValid(biValue) && com.adventnet.iam.internal.Util.isValid(biValue.v1)) {
			aat = biValue.v1;
			autoId = biValue.v2;
			if(isClientPortal) {
				AuditProxy.getAuditAPI().doAccountSignOutAuditClient(aat,auditOperation, IAMUtil.getLong(LogsRequestThreadlocal.getRequestID()), autoId, uadt.getCreatedTime());
			}else {
				AuditProxy.getAuditAPI().doAccountSignOutAudit(aat,auditOperation, IAMUtil.getLong(LogsRequestThreadlocal.getRequestID()), autoId, uadt.getCreatedTime());				
			}
		} else {
			LOGGER.log(Level.WARNING,"Invalid Account Audit Proto-{0} Operation-{1} Portal-{2}" , new Object[] {aat, auditOperation, isClientPortal});
		}
		if(auditOperation != AuditOperation.SIGN_OUT_SCHEDULER
				&& ((Boolean) AccountsConfiguration.getConfigurationTyped("critical.events.audit.push.whole.dc", false)
				|| AccountsConfiguration.CRITICAL_EVENTS_AUDIT_PUSH_ZAIDS.checkCommaSpearatedList(aat.getZaid(), false))) {		
			try {
				AuditSubscriber.pushAudit(auditOperation.name(), aat.getZaid(), aat.getZuid(), AuditSubscriber.AuditEvents.SignOutAudit, 
						aat.getIpAddress(), aat.getUserAgent(), aat.getReferrer(), null, aat.getTokenDigest(), null, null , null);
			} catch (Exception e) {
				String msg = "!!!Exception while hashing token digest Zuid : "+ aat.getZuid();
				LOGGER.log(Level.WARNING , msg,e);
			}		
		}
	}
	/**
	 * Returns the auth token for a token-pair row. An existing non-empty token is kept for a cache
	 * migration, a user migration, or when the URI attribute use.existing.tokenpair.token is the
	 * String "true". Otherwise HandlerUtil.generateTokenPairAuthToken builds one from the account
	 * zaid, user zuid, parent all-domains token and the row's created domain.
	 */
	public static String generateTokenPairAuthToken(HandlerInfo handlerInfo) throws Exception {
		IAMUserTokenPairAuthToken tknPairAuthTkn = new IAMUserTokenPairAuthToken(handlerInfo.getRow());
		if (IAMUtil.isValid(tknPairAuthTkn.getAuthToken()) && ("true".equalsIgnoreCase(handlerInfo.getURI().getHeader(RESTConstants.HTTPHeader.CACHE_MIGRATION))
				|| HandlerUtil.isUserMigration(handlerInfo.getURI())
				|| "true".equals(handlerInfo.getURI().getAttribute("use.existing.tokenpair.token")))) {
			return tknPairAuthTkn.getAuthToken();
		}

		DataObject dobj = handlerInfo.getDataObject();
		IAMUserAllDomainsToken iamUserADT = 
				new IAMUserAllDomainsToken(dobj.getRow(RESOURCE.USERALLDOMAINSTOKEN.sqlname(), handlerInfo.getRow()));
		IAMUser iamUser = new IAMUser(dobj.getRow(RESOURCE.USER.sqlname(), iamUserADT.getRow()));
		IAMAccount iamAccount = new IAMAccount(dobj.getRow(RESOURCE.ACCOUNT.sqlname(), iamUser.getRow()));

		// A second wrapper over the same row is read only for its created domain.
		IAMUserTokenPairAuthToken iamUserTT = new IAMUserTokenPairAuthToken(handlerInfo.getRow());
		String authToken = HandlerUtil.generateTokenPairAuthToken(iamAccount.getZaid(), iamUser.getZuid(),
				iamUserADT.getToken(), iamUserTT.getCreatedDomain());

		HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
		if(currentRequest != null) {
			// Makes the new token available as request attribute API_TICKET for the rest of this
			// request.
			currentRequest.setAttribute("API_TICKET", authToken);
		}
		
		return authToken;
	}

	/**
	 * Message form. It reuses a non-empty existing token only when use.existing.tokenpair.token is
	 * "true"; the cache-migration header is not consulted. Authorization for the parent zuid is
	 * checked after that early return and before generation.
	 */
	public static String generateTokenPairAuthTokenForMessage(HandlerInfo handlerInfo) throws Exception {
		AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken.Builder tpat = (AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken.Builder) handlerInfo.getMessageBuilder();
		if (tpat.hasAuthToken() && IAMUtil.isValid(tpat.getAuthToken())
				&& "true".equals(handlerInfo.getURI().getAttribute("use.existing.tokenpair.token"))) {
			return tpat.getAuthToken();
		}
		
		String zaid = tpat.getParent().getZaid();
		String zuid = tpat.getParent().getZuid();
		String iamUserADTToken = tpat.getParent().getToken();
		
		HandlerUtil.checkAuthorization(handlerInfo, zuid);
		
		String iamUserTTDomain = tpat.getCreatedDomain();
		
		String authToken = HandlerUtil.generateTokenPairAuthToken(zaid, zuid, iamUserADTToken,iamUserTTDomain);

		HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
		if(currentRequest != null) {
			currentRequest.setAttribute("API_TICKET", authToken);
		}

		return authToken;
	}

	/**
	 * On deletion of a token-pair token of type API or CLIENT, queues a presence logout for the
	 * user through PresenceDispatcher. Other types are ignored.
	 */
	public static void handleDeleteTokenPairAuthToken(HandlerInfo handlerInfo) throws Exception {

		TokenPairAuthToken tpaToken = (TokenPairAuthToken) handlerInfo.getMessage();
		boolean isApiTicket = TokenPairAuthoTokenType.API.getIntValue() == tpaToken.getType();
		if(isApiTicket || TokenPairAuthoTokenType.CLIENT.getIntValue() == tpaToken.getType()) {
			long zuid = IAMUtil.getLong(tpaToken.getParent().getZuid());
			try {
				// The last flag tells the dispatcher whether this is an API ticket. A failure to
				// queue is logged and does not stop the cache clear that follows.
				PresenceDispatcher.enQ(zuid, tpaToken.getAuthToken(), false, true, isApiTicket);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while notififying WMS logout in handleDeleteTokenPairAuthToken API for the ZUID "+zuid, e);
			}
			if(isApiTicket) {
				// clear the cached trusted domain entry of this API ticket
				MemCacheInternalUtil.clear(MemCacheConstants.TICKET,MemCacheConstants.getTPSessionTrustedDomainKey(tpaToken.getParent().getZuid(), tpaToken.getAuthToken()));
			}
		}
	}

	/**
	 * Reports the deleted all-domains token to HandlerUtil.monitorTicketDelete when a message is
	 * present, and returns the row untouched either way.
	 */
	public static Row ignoreMonitorTokenPairDeletion(HandlerInfo handlerInfo) throws Exception {
		
		if (handlerInfo.getMessage() != null) {
			UserAllDomainsToken adt = (UserAllDomainsToken) handlerInfo.getMessage();
			HandlerUtil.monitorTicketDelete(adt.getToken());
		}
		return handlerInfo.getRow();
	}
	
	/**
	 * For widget tickets, looks up the token-pair details of the parent all-domains token and
	 * parses them as JSON. It then revokes the access token stored under this ticket's auth token
	 * as key, with reason widget_ticket_delete. All errors are logged, and the row is always
	 * returned.
	 */
	public static Row deleteWidgetAccessToken(HandlerInfo handlerInfo) throws Exception {
		TokenPairAuthToken tpaToken = (TokenPairAuthToken) handlerInfo.getMessage();
		try {
			if(TokenPairAuthoTokenType.WIDGET_TICKET.getIntValue() == tpaToken.getType()) {
				// Null details mean there is nothing to revoke. optString does not throw when the
				// key is missing.
				AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails details = Accounts.getUserTokenPairDetailsURI(tpaToken.getParent().getZaid(), tpaToken.getParent().getZuid(),tpaToken.getParent().getToken()).GET();
				if(details != null) {
					JSONObject obj = new JSONObject(details.getDetails());
					String accessToken = obj.optString(tpaToken.getAuthToken());
					OAuth2Util.deleteAccessToken(accessToken, false, OAuthTokenRevokeReason.widget_ticket_delete);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while deleting access token associated with widget ticket", e);
		}
		
		return handlerInfo.getRow();
	}
	
	/**
	 * 
	 * @param handlerInfo
	 * It will clear previous UserAllDomainsToken of user. 
     * Need to call this method only for OnPremise users
	 * @throws Exception
	 */
	public static void clearPreviousSessions(HandlerInfo handlerInfo) throws Exception {

		// Runs only outside user migrations and when onpremise.clear.previous.sessions is exactly
		// "true". It then deletes every all-domains token of this user whose TOKEN differs from
		// the one just handled, so only the current session remains. Example: with tokens A, B and
		// C stored and C being handled, A and B are deleted.
		if(!HandlerUtil.isUserMigration(handlerInfo.getURI())
				&& "true".equals(AccountsConfiguration.getConfiguration("onpremise.clear.previous.sessions", "false"))){
			DataObject dobj = handlerInfo.getDataObject();
			IAMUserAllDomainsToken domainsToken = 
					new IAMUserAllDomainsToken(dobj.getRow(RESOURCE.USERALLDOMAINSTOKEN.sqlname(), handlerInfo.getRow()));
			IAMUser iamUser = new IAMUser(dobj.getRow(RESOURCE.USER.sqlname(), handlerInfo.getRow()));
			IAMAccount iamAccount = new IAMAccount(dobj.getRow(RESOURCE.ACCOUNT.sqlname(), iamUser.getRow()));
			// A single criteria-based DELETE on the user's all-domains token collection removes
			// all the other sessions in one call.
			RestProtoUtil.DELETE(Accounts.getUserAllDomainsTokenURI(iamAccount.getZaid(), iamUser.getZuid()).getQueryString().setCriteria(new Criteria(RESOURCE.USERALLDOMAINSTOKEN.TOKEN,Comparator.NOT_EQUALS,domainsToken.getToken())).build());
		}

	}

	/**
	 * For a session index belonging to an OIDC app, builds a logout-token JWT and sends it
	 * fire-and-forget as form parameter logout_token to the client's back-channel logout URL.
	 * Other app types are ignored.
	 */
	public static void handleOIDCBackChannelLogout(HandlerInfo handlerInfo) throws Exception {

		SamlAppSessionIndex samlAppSessionIndex = (SamlAppSessionIndex) handlerInfo.getMessage();
		 if( samlAppSessionIndex.getAppType() == AccountsInternalConst.IdentityProviderType.OIDC.getIDPType()) {

			String clientZid = samlAppSessionIndex.getAppId();
			// The app group id is derived from the client zid, and the client is then loaded by
			// group and zid.
			OAuthClient client = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getAppGroupIDFromClientZID(clientZid),clientZid, true);
			// An org's OIDC app client (zid type 3) is signed out at its app's URI, the one its ID
			// token's sid was made for; another client at its own back-channel redirect URI.
			String groupId = client.getParent().getOauthAppGroupId();
			String logoutUrl = (String) OAuth2Util.getServiceBasedClaims(client, client.getZidType() == 3 ? com.adventnet.iam.internal.Util.appAccountVOAPI.getOIDCApp(OAuth2Util.getAppAccountOrgType(groupId), groupId, client.getZid()) : null, OIDCConstants.OIDCServiceBasedConfs.OAUTH_OIDC_BACKCHANNEL_LOGOUT);

			OIDCBackChannelLogoutJWTCreator jwt = new OIDCBackChannelLogoutJWTCreator();
			// The issuer is set only when an account id of type CLIENT or ORG is found for the
			// client's app group.
			String zaid = OAuth2Util.getAccountIdForGroupId(client.getParent().getOauthAppGroupId(),AccountsConstants.AccountType.CLIENT,AccountsConstants.AccountType.ORG);
			if(zaid != null){
				jwt.setIssuer(OIDCConstants.DiscoveryEnum.issuer.getUrl(null, zaid));
			}
			// Audience is the client id, and both jti and sid carry the session index. Subject is
			// the user's claim id as this client sees it.
			jwt.setAudience(client.getClientId());
			jwt.setJTI(samlAppSessionIndex.getSessionIndex());
			jwt.setSessionId(samlAppSessionIndex.getSessionIndex());
			jwt.setSubject(OAuth2Util.getUserClaimID(samlAppSessionIndex.getParent().getZuid(), client));

			// The JWT is built for the client's app group.
			String token = jwt.buildJWT(client.getParent().getOauthAppGroupId());

			try {

				// The JWT is URL-encoded so it travels as a single form value. A send failure is
				// logged at INFO and not rethrown.
				String params = "logout_token=" + IAMEncoder.encodeURL(token);
				OIDCOutBoundConnector.fireAndForget(logoutUrl, params, OIDCOutBoundConnector.OIDCOutBoundCases.BACK_CHANNEL_LOGOUT);

			} catch (Exception e) {
				LOGGER.log(Level.INFO, "Exception while sending backChannel logout request , zuid {0}, url {1}, client {2}, ",
						new Object[]{samlAppSessionIndex.getParent().getZuid(), logoutUrl, client.getClientId()});
			}
		}
	}

	/**
	 * For a session index belonging to an OAuth app, deletes the refresh token whose auto id
	 * equals the session index, under the client's app group and client id. A null client is
	 * skipped, and the GET check turns a missing token into a no-op.
	 */
	public static void handleOAuthSessionClearance(HandlerInfo handlerInfo) throws Exception {

		SamlAppSessionIndex idx = (SamlAppSessionIndex) handlerInfo.getMessage();
		if (idx.getAppType() == AccountsInternalConst.IdentityProviderType.OAUTH.getIDPType()) {
			String clientZid = idx.getAppId();
			OAuthClient client = com.adventnet.iam.internal.Util.oAuthInternalAPI
					.getOAuthClient(OAuth2Util.getAppGroupIDFromClientZID(clientZid), clientZid, true);
			if (client != null) {
				OAuthRefreshTokenURI ortUri = OAuthResource.getOAuthRefreshTokenURI(
						client.getParent().getOauthAppGroupId(), client.getClientId())
						.getQueryString().setCriteria(
								new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.OAUTH_REFRESH_TOKEN_AUTO_ID,
										idx.getSessionIndex()))
						.build();
				if (ortUri.GET() != null) {
					ortUri.DELETE();
				}
			}
		}
	}

	/**
	 * Forwards a logout to another data centre for multi-DC parent or child token-pair tokens;
	 * other types return at once. The auth token is encrypted with the cross-DC label and appended
	 * to the created domain's server URL and multi-DC logout path. The request is sent as a DELETE
	 * with a system signature, user agent, remote IP, service name and sign-out type. Every
	 * failure is logged and swallowed.
	 */
	public static void handleMultiDCLogout(HandlerInfo handlerInfo) throws Exception {
		TokenPairAuthToken tpaToken = (TokenPairAuthToken) handlerInfo.getMessage();
		try {
			if(TokenPairAuthoTokenType.MULTIDC_PARENT.getIntValue() != tpaToken.getType() && TokenPairAuthoTokenType.MULTIDC_CHILD.getIntValue() != tpaToken.getType()){
				return;
			}
			URI uri = handlerInfo.getURI();
			Map<String, String> headers = null;
			if(TokenPairAuthoTokenType.MULTIDC_PARENT.getIntValue() == tpaToken.getType()) {
				// skip the logout call to the DC marked as the one to ignore
				String initDC = String.valueOf(uri.getAttribute("X-Ignore-ChildDC"));
				if(tpaToken.getCreatedDomain().equalsIgnoreCase(initDC)) {
					return;
				}
				headers = new HashMap<String, String>();
				// pass the zuid of the user cloned in the origin DC
				AccountsProto.Account.User.UserMultiDCInfo info = DCLUtil.getClonedUserInfoInOriginDC(tpaToken.getParent().getZaid(), tpaToken.getParent().getZuid(), tpaToken.getCreatedDomain());
				// The cloned user's zuid from the origin DC is sent as CLONED_ZUID only when that
				// info is found.
				if(info != null) {
					headers.put("CLONED_ZUID", info.getMultidcZuid());						
				}
			} else if(TokenPairAuthoTokenType.MULTIDC_CHILD.getIntValue() == tpaToken.getType()) {
				// skip when the multi DC logout is to be ignored
				if(Boolean.parseBoolean(String.valueOf(uri.getAttribute("X-Ignore-MultiDC-Logout")))) {
					return;
				}
				headers = new HashMap<String, String>();
				// A child token tells the target which location the logout comes from.
				headers.put("CHILD_DC", DCLUtil.getLocation());				
			}
			// The token is sent only in encrypted form in the URL path, so the plain token never
			// shows up in the URL.
			String digest = CryptoUtil.EAREncrypt(AccountsInternalConst.AccountsEARLabel.CROSSDC_ACCOUNTS_EAR_SECRET_LABEL.getLabel(), tpaToken.getAuthToken(), false);

			// Example: the server URL of the token's created domain, then the MULTIDC_LOGOUT path,
			// then "/", then the encrypted digest.
			String url = new StringBuilder(DCLUtil.getServerUrl(DCLUtil.getDCLocation(tpaToken.getCreatedDomain()))).append(com.adventnet.iam.internal.Util.AccountsUIURLs.MULTIDC_LOGOUT.getURI()).append("/").append(digest).toString();
			LOGGER.log(Level.INFO, "@@@@ MultiDC Logout URL : {0}", url);

			// headers is non-null here, because both branches above that fall through create the
			// map.
			headers.put("Authorization","SystemAuth "+SecurityUtil.getDCSignature());
			headers.put("Z-UserAgent", uri.getHeader("User-Agent"));
			headers.put("REMOTE_USER_IP", uri.getRemoteIp());
			if(IAMUtil.isValid(uri.getAppName())) {
				headers.put("SERVICE_NAME", uri.getAppName());
			}
			String signoutAttr = String.valueOf(uri.getAttribute("signout_type".toString()));
			if(IAMUtil.isValid(signoutAttr)) {
				headers.put("signout_type".toString(), signoutAttr);
			}

			// The timeout comes from multidc.origin.validate and defaults to 10000.
			CSUtil.connectAndDelete(url, ((Integer) AccountsConfiguration.getConfigurationTyped("multidc.origin.validate", Integer.valueOf(10000))).intValue(),headers );
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while deleting token", e);
			return;
		}
		
	}

}
