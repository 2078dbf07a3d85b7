/*
 * Static hooks, each taking a HandlerInfo, run around the persistence of token resources: user
 * auth tokens, all-domains session tokens, base-domain tokens, token-pair auth tokens, ISC
 * tickets, org UP auth tokens and SAML/OIDC session indexes. Most come in pairs. The row variant
 * reads the record from handlerInfo.getRow() and walks parent rows (token to user to account)
 * through handlerInfo.getDataObject(). The "ForMessage" variant reads the same ids from the
 * protobuf builder's getParent(). Several row variants, and a few message variants, do nothing or
 * return existing values unchanged when the CACHE_MIGRATION header is "true" or
 * HandlerUtil.isUserMigration holds, so copied records keep their tokens. Side effects include the
 * cached session count, sign-in alerts, audits, Redis notifications and OIDC back-channel logout.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ISCScope;
import com.adventnet.iam.Org;
import com.adventnet.iam.api.internal.OIDCBackChannelLogoutJWTCreator;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.OIDCOutBoundConnector;
import com.adventnet.iam.internal.PresenceDispatcher;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.LastLoginTimeUpdater;
import com.zoho.accounts.internal.alert.AlertUtil;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.internal.util.OIDCConstants;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.RedisMessageProto;
import com.zoho.resource.internal.HandlerInfo;
import com.zoho.resource.util.RESTConstants;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Holds only static methods and a logger. Calls coordinate through the request URI attributes, the
 * current servlet request, thread-locals and memcache keys, not through fields.
 */
public class TokenHandler {
	
	 private static final Logger LOGGER = Logger.getLogger(TokenHandler.class.getName());
	
    /**
     * Returns the token row with its TOKEN column filled only when that column is null; an
     * existing token is kept. The token is "zaid.zuid.<ticket>", where the ticket comes from
     * Util.generateSHA512Ticket. For example, zaid "10" and zuid "20" give "10.20." followed by
     * that ticket.
     */
    public static Row generateUserToken(HandlerInfo handlerInfo) throws Exception {
    	Row row = handlerInfo.getRow();
    	AccountsDataObject.IAMUserToken userToken = new AccountsDataObject.IAMUserToken(row);
    	// A migrated row that already carries a token is returned before the authorization check,
    	// so copying records neither regenerates nor rechecks the token.
    	if(userToken.getToken() != null && "true".equalsIgnoreCase(handlerInfo.getURI().getHeader(RESTConstants.HTTPHeader.CACHE_MIGRATION))) {
    		return row;
    	}
    	DataObject dO = handlerInfo.getDataObject();
    	AccountsDataObject ado = (AccountsDataObject) dO;
    	String zaid = ado.getIAMAccount().getZaid();
    	// The user row is found as the related USER row of the token row in the same DataObject,
    	// so the DataObject must contain it.
    	AccountsDataObject.IAMUser iamUser = new AccountsDataObject.IAMUser(dO.getRow(Accounts.RESOURCE.USER.sqlname(), row));
        String zuid = iamUser.getZuid();
        // Runs before any token is written and even when the token already exists. Anything it
        // throws leaves the row without a generated token.
        HandlerUtil.checkAuthorization(handlerInfo,zuid);
        if(userToken.getToken() == null) {
    	String token = zaid + "." + zuid + "." + Util.generateSHA512Ticket(zaid,zuid);
    	row.set(Accounts.RESOURCE.AUTHTOKEN.TOKEN.column(),token);
        }
        return row;
    }
    
    /**
     * Raises the cached session count for the token's user, but only with caching on and outside
     * cache or user migration, so copied sessions are not counted again. Every failure inside is
     * logged and swallowed, so a counter problem never fails the token insert.
     */
    public static void incrementTicketCount(HandlerInfo handlerInfo)throws Exception {
    	
    	if(BeanProxy.isCacheEnabled()){
	        if(!("true".equalsIgnoreCase(handlerInfo.getURI().getHeader(RESTConstants.HTTPHeader.CACHE_MIGRATION))) && (!HandlerUtil.isUserMigration(handlerInfo.getURI()))){
        			try {	
        				DataObject dO = handlerInfo.getDataObject();
        				Row userRow = dO.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
        				AccountsDataObject.IAMUser iamUser = new AccountsDataObject.IAMUser(userRow);
            	        // The account row is reached through the user row, not the token row, and
            	        // supplies the zaid for the account-locking check.
            	        AccountsDataObject.IAMAccount iamAccount = new AccountsDataObject.IAMAccount(dO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(),userRow));
            	        // This account-locking flag for the zaid/zuid pair is passed straight to
            	        // HandlerUtil.incrementTicketCount along with the zuid.
            	        boolean isIncrementSuccessfulSigninCount = com.adventnet.iam.internal.Util.isEnabledAccountLocking(iamAccount.getZaid(), iamUser.getZuid());
            	        HandlerUtil.incrementTicketCount(iamUser.getZuid(), isIncrementSuccessfulSigninCount); 
        			}catch(Exception ex) {
        				LOGGER.log(Level.WARNING,"Exception while incrementing ticket count ",ex);
        			}
		        
	        }
    	}
    }
    
    /**
     * Message counterpart of incrementTicketCount. Only the cache switch gates it: the migration
     * header and user migration are not consulted here. The ids come from the builder's parent.
     */
    public static void incrementTicketCountForMessage(HandlerInfo handlerInfo)throws Exception {
    	if(BeanProxy.isCacheEnabled()){
        			try {	
		        		AccountsProto.Account.User.UserAllDomainsToken.Builder iamUserADT = (AccountsProto.Account.User.UserAllDomainsToken.Builder)handlerInfo.getMessageBuilder();
		        		String zuid = iamUserADT.getParent().getZuid();
        				boolean isIncrementSuccessfulSigninCount = com.adventnet.iam.internal.Util.isEnabledAccountLocking(iamUserADT.getParent().getZaid(),zuid);
        				HandlerUtil.incrementTicketCount(zuid,isIncrementSuccessfulSigninCount); 
        			}catch(Exception ex) {
        				LOGGER.log(Level.WARNING,"Exception while incrementing ticket count ",ex);
        				
        			}
		        
    	}
    }
    
    /**
     * Lowers or resets the cached session count when a session token is deleted. It is skipped
     * once the URI attribute "skip.ticket.count.decrement" is true, and during cache or user
     * migration. String.valueOf of a missing attribute gives "null", which parses as false, so an
     * unset attribute does not skip.
     */
    public static void decrementTicketCount(HandlerInfo handlerInfo) {
    	
    	if(BeanProxy.isCacheEnabled()){
    			if(Boolean.parseBoolean(String.valueOf(handlerInfo.getURI().getAttribute("skip.ticket.count.decrement"))) || 
    					Boolean.parseBoolean(handlerInfo.getURI().getHeader(RESTConstants.HTTPHeader.CACHE_MIGRATION))
    					|| HandlerUtil.isUserMigration(handlerInfo.getURI())) {
    				return;
    			}
        			try {
		        		AccountsProto.Account.User.UserAllDomainsToken uadt = (AccountsProto.Account.User.UserAllDomainsToken) handlerInfo.getMessage();
		        		String zuid = uadt.getParent().getZuid();
		        		// The same per-user key that incrementTicketCount raises through
		        		// HandlerUtil is lowered here.
		        		MemCacheKey tcntKey = MemCacheConstants.getUserSessionsCountKey(zuid);
		        		// A single session is being removed; otherwise the whole count is reset
		        		if(IAMUtil.isValid(handlerInfo.getURI().getResourceInstance())) {
		        			// With "enable.tcnt.cache.incdec" on, the cache's own decrement is
		        			// used. Otherwise the count is read, lowered and written back.
		        			if((Boolean)AccountsConfiguration.getConfigurationTyped("enable.tcnt.cache.incdec", false)) {
		        				MemCacheInternalUtil.decrement(MemCacheConstants.OPTIONAL_POOL,tcntKey);
		        			}else {
		        				long count = IAMUtil.getLong(MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL,tcntKey));
		        				// The guard keeps the stored count from going below zero. For
		        				// example, 3 becomes "2", while 0 is left untouched.
		        				if(count > 0) {
		        					MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL,tcntKey, String.valueOf(count - 1));
		        				}
		        			}
		        		}else {
		        			// Clearing the whole key covers a bulk delete of all sessions.
		        			MemCacheInternalUtil.clear(MemCacheConstants.OPTIONAL_POOL,tcntKey);
		        			// Setting the skip attribute makes any further decrement in the same
		        			// request return early, so the cleared key is not lowered again per
		        			// removed session.
		        			handlerInfo.getURI().addAttribute("skip.ticket.count.decrement",true);
		        		}
        			}catch(Exception ex) {
        				LOGGER.log(Level.WARNING,"Exception while decrementing ticket count ",ex);
        			}
    	}
    }
    
    /**
     * Sends the sign-in alert, carrying the "device_token" URI attribute, and then the alert mail
     * for a newly stored session row. This is skipped during cache or user migration. Any failure
     * is logged and does not fail the insert.
     */
    public static void sendSuspiciousAlert(HandlerInfo handlerInfo) {
    	try {
    		if((!"true".equalsIgnoreCase(handlerInfo.getURI().getHeader(RESTConstants.HTTPHeader.CACHE_MIGRATION))) && (!HandlerUtil.isUserMigration(handlerInfo.getURI()))){
	    		AccountsDataObject.IAMUserAllDomainsToken iamUserADT = new AccountsDataObject.IAMUserAllDomainsToken(handlerInfo.getRow());
	    		DataObject dO = handlerInfo.getDataObject();
	    		// The user is looked up as the USER row related to the session row.
	    		AccountsDataObject.IAMUser iamUser = new AccountsDataObject.IAMUser(dO.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow()));
	    		AlertUtil.sendSigninAlert(iamUser.getZuid(), iamUserADT, (String)handlerInfo.getURI().getAttribute("device_token"));
	    		HandlerUtil.sendAlertMail(iamUser.getZuid(), iamUserADT);
    		}
    	}catch(Exception ex) {
    		LOGGER.log(Level.WARNING,"Exception while sending login alert ",ex);
    	}
    }
    
    /**
     * Message counterpart of sendSuspiciousAlert. It has no migration check, and both calls use
     * the builder's parent zuid.
     */
    public static void sendSuspiciousAlertForMessage(HandlerInfo handlerInfo) {
    	try {
    			AccountsProto.Account.User.UserAllDomainsToken.Builder iamUserADT = (AccountsProto.Account.User.UserAllDomainsToken.Builder) handlerInfo.getMessageBuilder();
		        AlertUtil.sendSigninAlert(iamUserADT.getParent().getZuid(), iamUserADT, (String)handlerInfo.getURI().getAttribute("device_token"));
		        HandlerUtil.sendAlertMail(iamUserADT.getParent().getZuid(), iamUserADT);
    	}catch(Exception ex) {
    		LOGGER.log(Level.WARNING,"Exception while sending login alert ",ex);
    	}
    }
    
    /**
     * Copies the ISC ticket value into the CS_TICKET column, so both columns of the returned row
     * hold the same ticket.
     */
    public static Row handleAddIAMISCUserTicket(HandlerInfo handlerInfo) throws Exception {
    	Row row = handlerInfo.getRow();
    	AccountsDataObject.IAMISCUserTicket iscUserTicket = new AccountsDataObject.IAMISCUserTicket(row);
    	row.set(AgentResource.RESOURCE.ISCTICKET.CS_TICKET.column(), iscUserTicket.getIscTicket());
    	return  row;
    }
    
    /**
     * Runs when an ISC ticket is deleted, and only if the message carries the ticket value. It
     * deletes the ticket's usage records first, then optionally writes an audit entry, then
     * notifies the service of each scope. A failing DELETE propagates and stops the audit and the
     * notifications, while audit failures are only logged.
     */
    public static void handleDeleteIAMISCUserTicket(HandlerInfo handlerInfo) throws Exception {
    	AgentResourceProto.ZAID.ZUID.ISCTicket  ticket = (AgentResourceProto.ZAID.ZUID.ISCTicket)handlerInfo.getMessage();
    	if(ticket.hasIscTicket()) {
    		AccountsInternal.getISCUserTicketUsageURI(ticket.getIscTicket()).DELETE();
    		if(AccountsConfiguration.ENABLE_ISCTICKET_DELETE_AUDIT.toBooleanValue()){
	    		 try {
	    	        	HttpServletRequest req = IAMUtil.getCurrentRequest();
	    	        	// These defaults (-1 and empty strings) reach the audit when there is no
	    	        	// current request or the zuid does not parse as a long.
	    	        	long zuid = -1;
	    	        	long time = System.currentTimeMillis();
	    	        	int serviceId = -1;
	    	        	String ipAddress = "", threadId = "", userAgent = "";
	            		String zid = ticket.getParent().getZuid();
	            		if (zid != null) {
	            			try {
	            	            zuid = Long.parseLong(zid);
	            	        } catch (Exception e) {
	            	        	LOGGER.log(Level.WARNING, "Exception while parsing zuid for auditing ISC Ticket", e);
	            	        }
	            		}
	            		if (req != null) {
	            			ipAddress = req.getRemoteAddr() == null? ipAddress : req.getRemoteAddr();
	            			userAgent = req.getHeader("User-Agent") == null? userAgent : req.getHeader("User-Agent");
	            			// The service id is taken from the "servicename" request parameter
	            			// when present, otherwise it stays -1.
	            			serviceId = req.getParameter("servicename") == null? serviceId : ProtoUtil.getServiceId(req.getParameter("servicename"));
	            		}
	            		threadId = Thread.currentThread().getName();
	    	            // The audit receives the raw zid string along with the ISC ticket value as
	    	            // the audited detail.
	    	            AuditProxy.getAuditAPI().doApiAudit(ticket.getParent().getZaid(), zid, "", time, AccountsConstants.AuditOperation.ISC_DELETE, ipAddress, threadId, serviceId, userAgent, ticket.getIscTicket(), null, false);
	    	        }
	    	        catch (Exception e) {
	    	            LOGGER.log(Level.WARNING, "Exception while auditing ISC Ticket", e);
	    	        }
            }
    	      // Notify each scope's service to drop its cached copy of the ticket
    	      for( AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope scope : ticket.getISCTicketScopeList() ) {
    	    	  // Scopes without a scope id, or whose id resolves to no ISCScope, are skipped
    	    	  // without notice.
    	    	  if(scope != null && scope.hasScopeId()) {
    	    		  ISCScope  iscScope = CSPersistenceAPIImpl.getISCScope(scope.getScopeId());
    	    		  if(iscScope != null) {
    	    			   // The destination falls back to "GLOBAL" when the scope's service id
    	    			   // has no name. sendMessageHelper still receives serviceName itself,
    	    			   // which may be null.
    	    			   String serviceName = HandlerUtil.getServiceName(iscScope.serviceID);
    	    		    	RedisMessageProto.IAMNotification.Builder builder = RedisMessageProto.IAMNotification.newBuilder();
    	    		    	builder.setCreatedtime(System.currentTimeMillis());
    	    		    	builder.setHandler("com.zoho.accounts.messaging.RedisMessageHandler");
    	                    // The message asks the receiving RedisMessageHandler to run
    	                    // "clearISCTickets" for the ticket carried as the message body.
    	                    builder.setMethod("clearISCTickets");
    	                    builder.setSource(IAMProxy.getServiceName());
    	                    if( serviceName != null )
    	                    {
    	                    	builder.setDestination(serviceName);
    	                    }
    	                    else {
    	                    	builder.setDestination("GLOBAL");
    	                    }
    	                    builder.setMessage(ticket.getIscTicket());
    	                    RedisMessageInterface.sendMessageHelper(serviceName, builder.build());	
    	                    
    	    		  }
    	    	  }
    	      }
    	}
    }
    
    /**
     * Copies the org UP auth token into the CS_AUTH_TOKEN column, so both columns of the returned
     * row hold the same value.
     */
    public static Row handleAddIAMOrgUPAuthToken(HandlerInfo handlerInfo) throws Exception {
    	Row row = handlerInfo.getRow();
    	AccountsDataObject.IAMOrgUPAuthToken orgUpAuthToken = new AccountsDataObject.IAMOrgUPAuthToken(row);
    	row.set(AgentResource.RESOURCE.ORGUPAUTHTOKEN.CS_AUTH_TOKEN.column(), orgUpAuthToken.getAuthToken());
    	return  row;
    }
    
    /**
     * Returns the token to store for an AuthToken message. Authorization is checked first in every
     * case. A valid token already on the builder is reused; otherwise it builds the same
     * "zaid.zuid.<ticket>" form as generateUserToken.
     */
    public static String generateUserTokenForMessage(HandlerInfo handlerInfo) throws Exception {
    	AccountsProto.Account.User.AuthToken.Builder atb = (AccountsProto.Account.User.AuthToken.Builder)(handlerInfo.getMessageBuilder());
        String zaid = atb.getParent().getZaid();
        String zuid = atb.getParent().getZuid();
        HandlerUtil.checkAuthorization(handlerInfo,zuid);
        String token = null;
        if(IAMUtil.isValid(atb.getToken())) {
        	token = atb.getToken();
        }
        else {
        	token = zaid + "." + zuid + "." + Util.generateSHA512Ticket(zaid,zuid);
        }
        return token;
    }
    
    /**
     * Returns the all-domains token for a new session row. During cache or user migration a row
     * that already has a token keeps it. Otherwise the user and account rows are found through the
     * DataObject, and HandlerUtil.generateADToken produces the token from zaid and zuid. No
     * checkAuthorization call is made on this path.
     */
    public static String generateADToken(HandlerInfo handlerInfo) throws Exception {
    	
    	AccountsDataObject.IAMUserAllDomainsToken userAllDomainsToken = new AccountsDataObject.IAMUserAllDomainsToken(handlerInfo.getRow());
    	if(userAllDomainsToken.getToken() != null && 
    			("true".equalsIgnoreCase(handlerInfo.getURI().getHeader(RESTConstants.HTTPHeader.CACHE_MIGRATION)) || HandlerUtil.isUserMigration(handlerInfo.getURI()))) {
    		return userAllDomainsToken.getToken();
    	}
    	DataObject dO = handlerInfo.getDataObject();
		AccountsDataObject.IAMUser iamUser = new AccountsDataObject.IAMUser(dO.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow()));
		// The account row is reached from the user row, not from the session row.
		AccountsDataObject.IAMAccount iamAccount = new AccountsDataObject.IAMAccount(dO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), iamUser.getRow()));
		
    	
		return HandlerUtil.generateADToken(handlerInfo, iamAccount.getZaid(), iamUser.getZuid());
    }
    
    /**
     * Message counterpart of generateADToken. It checks authorization against the parent zuid
     * before generating.
     */
    public static String generateADTokenForMessage(HandlerInfo handlerInfo) throws Exception {
    	AccountsProto.Account.User.UserAllDomainsToken.Builder uadt = (AccountsProto.Account.User.UserAllDomainsToken.Builder)(handlerInfo.getMessageBuilder());
        String zaid = uadt.getParent().getZaid();
        String zuid = uadt.getParent().getZuid();
        HandlerUtil.checkAuthorization(handlerInfo,zuid);
        return HandlerUtil.generateADToken(handlerInfo, zaid, zuid);
    }
    
    /**
     * Fills the base-domain token on a new row and returns that row. Migrated rows that already
     * have one are returned unchanged. Otherwise it walks the parent all-domains token row, then
     * its user, then the account. The token is derived from zaid, zuid, the parent session token
     * and the row's created domain.
     */
    public static Row generateBDToken(HandlerInfo handlerInfo) throws Exception {
    	AccountsDataObject.IAMUserBaseDomainToken userBaseDomainToken = new AccountsDataObject.IAMUserBaseDomainToken(handlerInfo.getRow());
    	if(userBaseDomainToken.getBaseDomainToken() != null 
    			&& ("true".equalsIgnoreCase(handlerInfo.getURI().getHeader(RESTConstants.HTTPHeader.CACHE_MIGRATION)) ||
    					HandlerUtil.isUserMigration(handlerInfo.getURI()))) {
    		return handlerInfo.getRow();
    	}
    	DataObject dO = handlerInfo.getDataObject();
    	AccountsDataObject.IAMUserAllDomainsToken iamUserADT = new AccountsDataObject.IAMUserAllDomainsToken(dO.getRow(Accounts.RESOURCE.USERALLDOMAINSTOKEN.sqlname(), handlerInfo.getRow()));
    	AccountsDataObject.IAMUser iamUser = new AccountsDataObject.IAMUser(dO.getRow(Accounts.RESOURCE.USER.sqlname(),iamUserADT.getRow()));
    	AccountsDataObject.IAMAccount iamAccount = new AccountsDataObject.IAMAccount(dO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(),iamUser.getRow()));
    	String bdToken = HandlerUtil.generateBDToken(handlerInfo, iamAccount.getZaid(), iamUser.getZuid(), iamUserADT.getToken(),
    			userBaseDomainToken.getCreatedDomain());
    	// The generated value is written into the wrapper, so the returned row is the one that
    	// carries it.
    	userBaseDomainToken.setBaseDomainToken(bdToken);
    	return userBaseDomainToken.getRow();
    }
    
    /**
     * Message counterpart of generateBDToken. It checks authorization, then generates from the
     * parent session token and the builder's created domain, and returns the string without
     * setting it.
     */
    public static String generateBDTokenForMessage(HandlerInfo handlerInfo) throws Exception {
    	AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken.Builder ubdt = (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken.Builder)(handlerInfo.getMessageBuilder());
        String zaid = ubdt.getParent().getZaid();
        String zuid = ubdt.getParent().getZuid();
        String iamUserADTToken = ubdt.getParent().getToken();
        HandlerUtil.checkAuthorization(handlerInfo,zuid);
        String iamUserBDTDomain = ubdt.getCreatedDomain();
        String bdtToken = HandlerUtil.generateBDToken(handlerInfo, zaid, zuid, iamUserADTToken, iamUserBDTDomain);
        return bdtToken;
    }
    
    /**
     * Records a sign-in for a new session row, skipped during cache or user migration. It first
     * queues the last-login update with the session's created time and IP. It then builds the
     * account audit from the session and the current request, resolves the sign-in params, and
     * hands everything to HandlerUtil.auditUserAccessAccount. Exceptions here propagate.
     */
    public static void auditSignInAccountForTokenPair(HandlerInfo handlerInfo) throws Exception {
    	if((!"true".equalsIgnoreCase(handlerInfo.getURI().getHeader(RESTConstants.HTTPHeader.CACHE_MIGRATION))) && !HandlerUtil.isUserMigration(handlerInfo.getURI())) {
    		DataObject dO = handlerInfo.getDataObject();
	    	AccountsDataObject.IAMUserAllDomainsToken iamUserADT = new AccountsDataObject.IAMUserAllDomainsToken(handlerInfo.getRow());
	        AccountsDataObject.IAMUser iamUser = new AccountsDataObject.IAMUser(dO.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow()));
	        AccountsDataObject.IAMAccount iamAccount = new AccountsDataObject.IAMAccount(dO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), iamUser.getRow()));
	        LastLoginTimeUpdater.enqueue(iamAccount.getZaid(),iamUser.getZuid(), iamUserADT.getCreatedTime(),iamUserADT.getIpAddress());
	        com.zoho.accounts.AuditResourceProto.AccountAuditTemplate.Builder accountAuditBuilder = AuditResourceProto.AccountAuditTemplate.newBuilder().setZaid(iamAccount.getZaid()).setZuid(iamUser.getZuid()).setIpAddress(iamUserADT.getIpAddress()).setUserAgent(iamUserADT.getUserAgent());
	        HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
	        AccountsConstants.IdentityProvider idp = null;
	        String cookieValue = null;
	        // Without a current request, no app id, referrer, IDP or mobile-app cookie is
	        // recorded, and the params stay null.
	        if( currentRequest != null )
	        {
	        	com.adventnet.iam.Service service = com.adventnet.iam.internal.Util.getServiceObject(currentRequest,handlerInfo.getURI());
	            accountAuditBuilder.setAppId(service.getServiceId());
	            accountAuditBuilder.setReferrer(com.adventnet.iam.internal.Util.getReferrer(currentRequest));
	            idp = com.adventnet.iam.internal.Util.getIDP(currentRequest);
	            cookieValue = IAMUtil.getCookie(currentRequest,"_mobile_app_sign_in");
	        }
	        boolean isSSOMobileSignIn = false;
	        if(cookieValue != null && !cookieValue.isEmpty())
	        {
	            // Only a cookie value that parses as "true", in any case, marks a mobile SSO
	            // sign-in; any other non-empty value gives false.
	            isSSOMobileSignIn = Boolean.parseBoolean(cookieValue);
	        }
	        boolean isClientPortal = false;
	    	// A CLIENT account type marks the sign-in as a client portal one, which affects both
	    	// the chosen operation and the audit call.
	    	if( iamAccount.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name()) ) {
	    		isClientPortal = true;
	    	}
	    	SignInParams params = null;
	    	if(currentRequest != null) {
		    	params = new SignInParams(currentRequest);
	    		// The AuthToken, if any, comes from the thread-local "token" slot set elsewhere in
	    		// the same thread.
	    		AccountsProto.Account.User.AuthToken at = (AccountsProto.Account.User.AuthToken) ThreadLocalObjects.getThreadLocal("token");
		    	// When that token exists and the request has no sign-in identifier, the params are
		    	// rebuilt from the stored "params" JSON inside the token's details. Only in the
		    	// other case is a missing V1 mode filled from the session's signin info.
		    	if(at != null && !IAMUtil.isValid(params.getSigninIdentifier())) {
		    		String details = at.getAuthTokenDetails().getDetails();
		    		JSONObject json = new JSONObject(details);
		    		// The params are replaced only when the details JSON has a "params" key, whose
		    		// value is parsed as its own JSON object.
		    		if(json.has("params") && json.optString("params") != null) {
		    			params = new SignInParams(new JSONObject(json.optString("params")));
		    		}
		    	}else if(!IAMUtil.isValid(params.getModeOfSigninV1())) {
		    		params.setModeOfSigninV1(iamUserADT.getSigninInfo());
		    	}	    		
	    	}	    	 
	    	// A missing V1 mode is only logged, with a new IAMException to capture a stack trace.
	    	// The audit still proceeds.
	    	if(params != null && !IAMUtil.isValid(params.getModeOfSigninV1())) {
	    		String logName = "MOS Loggger - Client portal : " + Boolean.toString(isClientPortal) + " MOS old : " + params.getModeOfSignin();
	    		LOGGER.log(Level.WARNING, logName, new IAMException("SP Mode Not Found"));
	    	}
	        HandlerUtil.auditUserAccessAccount(HandlerUtil.getIdpSigninOperationForTokenPair(idp,iamAccount,isSSOMobileSignIn),accountAuditBuilder,handlerInfo.getURI(), iamUserADT.getToken(),isClientPortal,params);
    	}
    }
    
    /**
     * Records a sign-out when a session is deleted, skipped during cache or user migration. The
     * deleted session comes from handlerInfo.getMessage(), not from a row. Failures in the
     * account-type lookup are logged, and the audit goes on without sign-in params.
     */
    public static void auditSignOutAccountForTokenPair(HandlerInfo handlerInfo) {
    	if((!"true".equalsIgnoreCase(handlerInfo.getURI().getHeader(RESTConstants.HTTPHeader.CACHE_MIGRATION))) && !HandlerUtil.isUserMigration(handlerInfo.getURI())) {
    		AccountsProto.Account.User.UserAllDomainsToken uadt = (AccountsProto.Account.User.UserAllDomainsToken) (handlerInfo.getMessage());
    		com.zoho.accounts.AuditResourceProto.AccountAuditTemplate.Builder accountAuditBuilder = AuditResourceProto.AccountAuditTemplate.newBuilder().setZaid(uadt.getParent().getZaid()).setZuid(uadt.getParent().getZuid());
	        HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
	        if(currentRequest != null) {
	    		 accountAuditBuilder.setIpAddress(currentRequest.getRemoteAddr());
	    		 accountAuditBuilder.setUserAgent(currentRequest.getHeader("User-Agent"));
	    		 // The referrer is set twice; the value from Util.getReferrer, set last, is the
	    		 // one kept.
	    		 accountAuditBuilder.setReferrer(currentRequest.getHeader("Referer"));
	    		 com.adventnet.iam.Service service = com.adventnet.iam.internal.Util.getServiceObject(currentRequest,handlerInfo.getURI());
	    		 accountAuditBuilder.setAppId(service.getServiceId());
	    		 accountAuditBuilder.setReferrer(com.adventnet.iam.internal.Util.getReferrer(currentRequest));
	    	}
	    	AccountsConstants.AuditOperation audit = AccountsConstants.AuditOperation.SIGN_OUT;
	    	// A "signout_type" URI attribute can replace SIGN_OUT by enum name. An unknown name
	    	// makes valueOf throw, which is logged, and SIGN_OUT is kept.
	    	if(handlerInfo.getURI().hasAttribute("signout_type".toString())) {
	            try {
	            	Object attribute = handlerInfo.getURI().getAttribute("signout_type".toString());
	            	audit = AccountsConstants.AuditOperation.valueOf(String.valueOf(attribute));
	            }catch(Exception e) {
	            	LOGGER.log(Level.WARNING,"Exception in setting audit operation",e);
	            }
	        }
	    	AccountsDataObject ado = (AccountsDataObject)handlerInfo.getDataObject();
	    	boolean isClientPortal = false;
	    	// Only a DataAccessException is caught here, and it leaves isClientPortal false.
	    	try {
	    		if( ado.getIAMAccount().getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name())) {
	    	    	isClientPortal = true;
	    	    }
	    	}catch(DataAccessException e1) {
	    		LOGGER.log(Level.WARNING,"Excpetion in getting account type in signOut", e1);
	    	}
	    	HandlerUtil.auditUserAccessAccount(audit,accountAuditBuilder,handlerInfo.getURI(),uadt.getToken(),isClientPortal,null);
    	}
    }
    
    /**
     * Message counterpart of auditSignInAccountForTokenPair, without the migration check. Client
     * portal status comes from the org looked up by the parent zaid, not from an account row. A
     * non-numeric zaid or a failed lookup is logged and leaves it false.
     */
    public static void auditSignInAccountForTokenPairForMessage(HandlerInfo handlerInfo) throws Exception {
    	com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.Builder uadt = (AccountsProto.Account.User.UserAllDomainsToken.Builder)(handlerInfo.getMessageBuilder());
    	String zaid = uadt.getParent().getZaid();
        String zuid = uadt.getParent().getZuid();
        LastLoginTimeUpdater.enqueue(zaid,zuid, uadt.getCreatedTime(),uadt.getIpAddress());
        com.zoho.accounts.AuditResourceProto.AccountAuditTemplate.Builder accountAuditBuilder = AuditResourceProto.AccountAuditTemplate.newBuilder().setZaid(zaid).setZuid(zuid).setIpAddress(uadt.getIpAddress()).setUserAgent(uadt.getUserAgent());
        HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
        AccountsConstants.IdentityProvider idp = null;
        String cookieValue = null;
        if( currentRequest != null )
        {
        	com.adventnet.iam.Service service = com.adventnet.iam.internal.Util.getServiceObject(currentRequest,handlerInfo.getURI());
            accountAuditBuilder.setAppId(service.getServiceId());
            accountAuditBuilder.setReferrer(com.adventnet.iam.internal.Util.getReferrer(currentRequest));
            idp = com.adventnet.iam.internal.Util.getIDP(currentRequest);
            cookieValue = IAMUtil.getCookie(currentRequest,"_mobile_app_sign_in");
        }
        boolean isSSOMobileSignIn = false;
        if(cookieValue != null && !cookieValue.isEmpty()) {
            isSSOMobileSignIn = Boolean.parseBoolean(cookieValue);
        }
        boolean isClientPortal = false;
		try {
			// Long.parseLong throws for a non-numeric zaid, which the catch below handles.
			Org org = com.adventnet.iam.internal.Util.ORGAPI.getOrg(Long.parseLong(uadt.getParent().getZaid()));
			if(org != null) {
			isClientPortal = AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(org.getAccountType());
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception in getting org object {0} {1}",new Object[] {uadt.getParent().getZaid(),e});
		}        
		SignInParams params = null;
    	if(currentRequest != null) {
	    	params = new SignInParams(currentRequest);
    		AccountsProto.Account.User.AuthToken at = (AccountsProto.Account.User.AuthToken) ThreadLocalObjects.getThreadLocal("token");
	    	if(at != null && !IAMUtil.isValid(params.getSigninIdentifier())) {
	    		String details = at.getAuthTokenDetails().getDetails();
	    		JSONObject json = new JSONObject(details);
	    		if(json.has("params") && json.optString("params") != null) {
	    			params = new SignInParams(new JSONObject(json.optString("params")));
	    		}
	    	}else if(!IAMUtil.isValid(params.getModeOfSigninV1())) {
	    		params.setModeOfSigninV1(uadt.getSigninInfo());
	    	}	    		
    	}	    	 
    	if(params != null && !IAMUtil.isValid(params.getModeOfSigninV1())) {
    		String logName = "MOS Loggger - Client portal : " + Boolean.toString(isClientPortal) + " MOS old : " + params.getModeOfSignin();
    		LOGGER.log(Level.WARNING, logName, new IAMException("SP Mode Not Found"));
    	}
    	// This overload of getIdpSigninOperationForTokenPair takes the client-portal boolean in
    	// place of the account object.
    	HandlerUtil.auditUserAccessAccount(HandlerUtil.getIdpSigninOperationForTokenPair(idp,isClientPortal,isSSOMobileSignIn),accountAuditBuilder,handlerInfo.getURI(), uadt.getToken(),isClientPortal,params);
    }
    
     /**
      * Message counterpart of auditSignOutAccountForTokenPair, without the migration check. The
      * referrer comes only from Util.getReferrer, and client portal status comes from the org
      * lookup. Unknown "signout_type" names keep SIGN_OUT.
      */
     public static void auditSignOutAccountForTokenPairForMessage(HandlerInfo handlerInfo) {
    	com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.Builder uadt = (AccountsProto.Account.User.UserAllDomainsToken.Builder)(handlerInfo.getMessageBuilder());
    	com.zoho.accounts.AuditResourceProto.AccountAuditTemplate.Builder accountAuditBuilder = AuditResourceProto.AccountAuditTemplate.newBuilder().setZaid(uadt.getParent().getZaid()).setZuid(uadt.getParent().getZuid());
        HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
        if(currentRequest != null) {
    		 accountAuditBuilder.setIpAddress(currentRequest.getRemoteAddr());
    		 accountAuditBuilder.setUserAgent(currentRequest.getHeader("User-Agent"));
    		 com.adventnet.iam.Service service = com.adventnet.iam.internal.Util.getServiceObject(currentRequest,handlerInfo.getURI());
    		 accountAuditBuilder.setAppId(service.getServiceId());
    		 accountAuditBuilder.setReferrer(com.adventnet.iam.internal.Util.getReferrer(currentRequest));
    	}
    	AccountsConstants.AuditOperation audit = AccountsConstants.AuditOperation.SIGN_OUT;
    	if(handlerInfo.getURI().hasAttribute("signout_type".toString())) {
            try {
            	Object attribute = handlerInfo.getURI().getAttribute("signout_type".toString());
            	audit = AccountsConstants.AuditOperation.valueOf(String.valueOf(attribute));
            }catch(Exception e) {
            	LOGGER.log(Level.WARNING,"Exception in setting audit operation",e);
            }
        }
    	boolean isClientPortal = false;
		try {
			Org org = com.adventnet.iam.internal.Util.ORGAPI.getOrg(Long.parseLong(uadt.getParent().getZaid()));
			if(org != null) {
				isClientPortal = AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(org.getAccountType());
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception in getting org object {0} {1}",new Object[] {uadt.getParent().getZaid(),e});
		}
    	HandlerUtil.auditUserAccessAccount(audit,accountAuditBuilder,handlerInfo.getURI(),uadt.getToken(),isClientPortal,null);
    }
    
    /**
     * Returns the token-pair auth token for a new row. Migrated rows that already have one keep
     * it. Otherwise it walks the parent session row, then the user, then the account, and
     * generates the token from zaid, zuid, the parent session token and the row's created domain.
     */
    public static String generateTokenPairAuthToken(HandlerInfo handlerInfo) throws Exception {
    	AccountsDataObject.IAMUserTokenPairAuthToken tknPairAuthTkn = new AccountsDataObject.IAMUserTokenPairAuthToken(handlerInfo.getRow());
    	if(tknPairAuthTkn.getAuthToken() != null && 
    			("true".equalsIgnoreCase(handlerInfo.getURI().getHeader(RESTConstants.HTTPHeader.CACHE_MIGRATION)) || HandlerUtil.isUserMigration(handlerInfo.getURI()))){
    		return tknPairAuthTkn.getAuthToken();
    	}
    	DataObject dO = handlerInfo.getDataObject();
    	AccountsDataObject.IAMUserAllDomainsToken iamUserADT = new AccountsDataObject.IAMUserAllDomainsToken(dO.getRow(Accounts.RESOURCE.USERALLDOMAINSTOKEN.sqlname(), handlerInfo.getRow()));
    	AccountsDataObject.IAMUser iamUser = new AccountsDataObject.IAMUser(dO.getRow(Accounts.RESOURCE.USER.sqlname(),iamUserADT.getRow()));
    	AccountsDataObject.IAMAccount iamAccount = new AccountsDataObject.IAMAccount(dO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(),iamUser.getRow()));
    	// A second wrapper over the same row, read only for its created domain.
    	AccountsDataObject.IAMUserTokenPairAuthToken iamUserTT = new AccountsDataObject.IAMUserTokenPairAuthToken(handlerInfo.getRow());
    	String authToken = HandlerUtil.generateTokenPairAuthToken(iamAccount.getZaid(), 
    			iamUser.getZuid(), iamUserADT.getToken(), iamUserTT.getCreatedDomain());
    	HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
       	if(currentRequest != null)
    	{
    		// The token is also exposed as the "API_TICKET" request attribute, so later code
    		// handling the same request can read it.
    		currentRequest.setAttribute("API_TICKET", authToken);
    	}
    	return authToken;
    }
    
    /**
     * Message counterpart of generateTokenPairAuthToken. It checks authorization, generates from
     * the builder's parent token and created domain, and also sets "API_TICKET" on the current
     * request.
     */
    public static String generateTokenPairAuthTokenForMessage(HandlerInfo handlerInfo) throws Exception {
    	com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken.Builder tpat = (AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken.Builder)(handlerInfo.getMessageBuilder());
        String zaid = tpat.getParent().getZaid();
        String zuid = tpat.getParent().getZuid();
        String iamUserADTToken = tpat.getParent().getToken();
        HandlerUtil.checkAuthorization(handlerInfo,zuid);
        String iamUserTTDomain = tpat.getCreatedDomain();
        String authToken = HandlerUtil.generateTokenPairAuthToken(zaid, zuid, iamUserADTToken, iamUserTTDomain);
        HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
       	if(currentRequest != null)
    	{
    		currentRequest.setAttribute("API_TICKET", authToken);
    	}
    	return authToken;

    }
    
    /**
     * Acts only on deleted token-pair auth tokens of type API or CLIENT; other types are ignored.
     * It enqueues a presence logout and, for API only, clears the cached trusted-domain entry for
     * that zuid and token.
     */
    public static void handleDeleteTokenPairAuthToken(HandlerInfo handlerInfo) throws Exception {
    	AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken tpaToken = (AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken)handlerInfo.getMessage();
    	if(AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue() == tpaToken.getType() || 
    			AccountsInternalConst.TokenPairAuthoTokenType.CLIENT.getIntValue() == tpaToken.getType())
    	{
	    	// The zuid string is turned into the long that PresenceDispatcher expects.
	    	long zuid = IAMUtil.getLong(tpaToken.getParent().getZuid());
	    	try {
	    	 	// The last argument tells the dispatcher whether the token is of CLIENT type. A
	    	 	// failing enqueue is logged and does not stop the cache clear below.
	    	 	PresenceDispatcher.enQ(zuid, tpaToken.getAuthToken(), false,AccountsInternalConst.TokenPairAuthoTokenType.CLIENT.getIntValue() == tpaToken.getType());
	    	}catch(Exception e) {
	    		LOGGER.log(Level.WARNING,"Exception while notififying WMS logout in handleDeleteTokenPairAuthToken API for the ZUID "+zuid, e);
	    	}
	    	if(AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue() == tpaToken.getType()) {
	    		MemCacheInternalUtil.clear(MemCacheConstants.TICKET,MemCacheConstants.getTPSessionTrustedDomainKey(tpaToken.getParent().getZuid(), tpaToken.getAuthToken()));
	    	}
    	}

    }
    
    /**
     * Passes the deleted session token to HandlerUtil.monitorTicketDelete. It does nothing when
     * the handler carries no message.
     */
    public static void ignoreMonitorTokenPairDeletion(HandlerInfo handlerInfo) throws Exception {
    	if(handlerInfo.getMessage() != null) {
	    	AccountsProto.Account.User.UserAllDomainsToken adt = (AccountsProto.Account.User.UserAllDomainsToken)handlerInfo.getMessage();
	        HandlerUtil.monitorTicketDelete(adt.getToken());
    	}
    }
    
    /**
     * On deletion of a WIDGET_TICKET token-pair entry, it finds the access token tied to it and
     * deletes that token with the widget_ticket_delete reason. The parent session's token-pair
     * details hold a JSON object keyed by widget auth token. Every failure, including missing
     * details, is logged and swallowed.
     */
    public static void deleteWidgetAccessToken(HandlerInfo handlerInfo) throws Exception {
    	AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken tpaToken = (AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken)handlerInfo.getMessage();
    	try {
    		if(AccountsInternalConst.TokenPairAuthoTokenType.WIDGET_TICKET.getIntValue() == tpaToken.getType()) {
    			AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails details = Accounts.getUserTokenPairDetailsURI(tpaToken.getParent().getZaid(),  tpaToken.getParent().getZuid(), tpaToken.getParent().getToken()).GET();
    			if(details != null) {
    				JSONObject obj = new JSONObject(details.getDetails());
    				// The access token is looked up with the widget ticket's own auth token as the
    				// key.
    				String accessToken = obj.optString(tpaToken.getAuthToken());
    				OAuth2Util.deleteAccessToken(accessToken, false, AccountsInternalConst.OAuthTokenRevokeReason.widget_ticket_delete);
    			}
    		}
    	}catch(Exception ex) {
    		LOGGER.log(Level.WARNING,"Exception while deleting access token associated with widget ticket",ex);
    	}
    }
    
    /**
     * After a session is stored, it deletes the user's other sessions. This runs only when
     * "onpremise.clear.previous.sessions" is exactly "true" (case-sensitive, default "false") and
     * not during user migration.
     */
    public static void clearPreviousSessions(HandlerInfo handlerInfo) throws Exception {
    	
    	if(HandlerUtil.isUserMigration(handlerInfo.getURI()) || (!"true".equals(AccountsConfiguration.getConfiguration("onpremise.clear.previous.sessions", "false")))) {
    		return;
    	}
    	DataObject dO = handlerInfo.getDataObject();
    	AccountsDataObject.IAMUserAllDomainsToken domainToken = new AccountsDataObject.IAMUserAllDomainsToken(dO.getRow(Accounts.RESOURCE.USERALLDOMAINSTOKEN.sqlname(), handlerInfo.getRow()));
    	// The user row is found directly from the session row, and the account from the user row.
    	AccountsDataObject.IAMUser iamUser = new AccountsDataObject.IAMUser(dO.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow()));
    	AccountsDataObject.IAMAccount iamAccount = new AccountsDataObject.IAMAccount(dO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(),iamUser.getRow()));
    	// Delete every other session of the user, keeping the current one
    	RestProtoUtil.DELETE(Accounts.getUserAllDomainsTokenURI(iamAccount.getZaid(), iamUser.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERALLDOMAINSTOKEN.TOKEN, Criteria.Comparator.NOT_EQUALS, domainToken.getToken())).build());
    }
    
	  /**
	   * For an OIDC session index being deleted, it builds a signed back-channel logout token and
	   * sends it to the client's back-channel logout URL. Other app types are ignored. Client
	   * lookup and token build errors propagate, while send failures are only logged at INFO.
	   */
	  public static void handleOIDCBackChannelLogout(HandlerInfo handlerInfo) throws Exception {

	        AccountsProto.Account.User.UserAllDomainsToken.SamlAppSessionIndex idx = (AccountsProto.Account.User.UserAllDomainsToken.SamlAppSessionIndex) handlerInfo.getMessage();
	        if (idx.getAppType() == AccountsInternalConst.IdentityProviderType.OIDC.getIDPType()) {
	            String clientZid = idx.getAppId();
	            // The client is fetched within its app group, which is derived from the client zid
	            // stored as the session's app id.
	            OAuthResourceProto.OAuthAppGroup.OAuthClient client = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getAppGroupIDFromClientZID(clientZid), clientZid, true);
	            String logoutUrl = OAuth2Util.getClientRedirectUrl(client, AccountsInternalConst.OAuthConstants.OAuthRedirectType.BACKCHANNEL_LOGOUT_URI);
	            OIDCBackChannelLogoutJWTCreator jwt = new OIDCBackChannelLogoutJWTCreator();
	            String zaid = OAuth2Util.getAccountIdForGroupId(client.getParent().getOauthAppGroupId(), AccountsConstants.AccountType.CLIENT, AccountsConstants.AccountType.ORG);
	            // The token keeps the builder's issuer, this server, when no client or org account is
	            // found for the app group.
	            if (zaid != null) {
	                jwt.setIssuer(OIDCConstants.DiscoveryEnum.issuer.getUrl(null, zaid));
	            }
	            jwt.setAudience(client.getClientId());
	            // The jti and the session id claim both carry the session index, so repeated
	            // logouts of one session index produce the same jti.
	            jwt.setJTI(idx.getSessionIndex());
	            jwt.setSessionId(idx.getSessionIndex());
	            // The subject is the user's claim id as computed for this client from the parent
	            // zuid.
	            jwt.setSubject(OAuth2Util.getUserClaimID(idx.getParent().getZuid(), client));
	            // The token is built for the client's app group id.
	            String token = jwt.buildJWT(client.getParent().getOauthAppGroupId());
	            try {
	                // The JWT is URL-encoded so it can travel as the value of the "logout_token"
	                // form parameter.
	                String params = "logout_token=" + IAMEncoder.encodeURL(token);
	                OIDCOutBoundConnector.fireAndForget(logoutUrl, params, OIDCOutBoundConnector.OIDCOutBoundCases.BACK_CHANNEL_LOGOUT);
	            } catch (Exception e) {
	                LOGGER.log(Level.INFO, "Exception while sending backChannel logout request , zuid {0}, url {1}, client {2}, ", new Object[]{idx.getParent().getZuid(), logoutUrl, client.getClientId()});
	            }
	        }
	    }

}
