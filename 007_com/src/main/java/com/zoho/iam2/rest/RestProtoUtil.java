/*
 * Static helpers that read and write account, user, group, tenant and app-account records through
 * REST resource URIs and keep the matching memcache entries in step. GET, GETS, COUNT, DELETE,
 * PUT, POST and POSTonPUT pass each URI through setAuthHeader and turn a ResourceException into an
 * IAMException, and most lookups here are built on them. Cached lookups read memcache first when
 * BeanProxy reports caching enabled, query on a miss, and write back either the value or a null
 * marker, so a known absence is answered from cache next time. The load* methods page through
 * URIs, join ids into comma-terminated text and cache it under org, group or app-account keys,
 * while the group-member loaders merge direct, sub-group and parent-department members, keeping
 * the first source seen for each ZUID. cleanUpResource copies protobuf messages without chosen
 * fields.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.UnifiedGroupMemberVO;
import com.adventnet.iam.UnifiedGroupVO;
import com.adventnet.iam.User;
import com.adventnet.iam.VO;
import com.adventnet.iam.internal.AccountsCacheTransaction;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.NotificationUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.UnifiedGroupUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.protobuf.Descriptors;
import com.zoho.protobuf.Message;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;
import com.zoho.resource.util.RESTConstants;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RestProtoUtil {

	private static final Logger LOGGER = Logger.getLogger(RestProtoUtil.class.getName());
	@Deprecated
    public static final String SAML_AUTH_DOMAIN_NAME = "saml";
    /**
     * Read once, when the class loads, from the max.authtoken.validity system property, defaulting
     * to 25920000; a value Long.parseLong cannot parse makes class initialisation fail.
     */
    public static final long MAX_AUTHTOKEN_VALIDITY = Long.parseLong(System.getProperty("max.authtoken.validity", String.valueOf(25920000)));

	/**
	 * Splits at the first space: "Ana Maria Lopez" gives first name "Ana" and last name "Maria
	 * Lopez". A null name leaves the builder untouched, and a leading space, as in " Bob", gives
	 * an empty first name and the last name "Bob".
	 */
	public static void setName(AccountsProto.Account.User.Builder uB, String fullName)
    {
        if(fullName != null)
        {
            if(fullName.contains(" "))
            {
                uB.setFirstName(fullName.substring(0, fullName.indexOf(' ')));
                // The substring starts at the space itself, so trim drops it together with any
                // further padding, e.g. "Ana  Lopez" yields "Lopez".
                uB.setLastName(fullName.substring(fullName.indexOf(' '), fullName.length()).trim());
            }
            else
            {
                uB.setFirstName(fullName);
                // A single-word name overwrites any last name already on the builder with an empty
                // one.
                uB.setLastName("");
            }
        }
    }


    /**
     * Converts the number to its decimal text and reuses the string overload, so both share the
     * USERAPI lookup.
     */
    public static String getZAIDFromZUID(long ZUID) throws IAMException
    {
        return getZAIDFromZUID(String.valueOf(ZUID));
    }
    public static String getZAIDFromZUID(String ZUID) throws IAMException
    {
        return Util.USERAPI.getZAIDFromZUID(ZUID);
    }

    
    /**
     * Returns -1 for the ZUID -1, when no account or password record exists, and when anything
     * throws, so callers cannot tell a failure from a missing password. With caching enabled a hit
     * is answered without a resource call; otherwise the value is read from the user's password
     * sub-resource and written back to the cache.
     */
    public static long getUserPasswordSetTime(long ZUID) {
		try {
			if (ZUID == -1) {
				return -1;
			}
			if (BeanProxy.isCacheEnabled()) {
				String passwordSetTimeStr = MemCacheUtil.get(MemCacheConstants.USER,
						MemCacheConstants.getUserPasswordSetTimeKey(ZUID));
				if (passwordSetTimeStr != null) {
					LOGGER.log(Level.FINE, "getUserPasswordSetTime: From memcache passwordSetTimeStr is {0}, ZUID is {1}", new Object[] {passwordSetTimeStr, ZUID });
					// A cached null marker means an earlier lookup found nothing, so -1 is
					// returned without querying again.
					return MemCacheUtil.isNullValue(passwordSetTimeStr) ? -1 : Util.getLong(passwordSetTimeStr);
				}
				else {
					LOGGER.log(Level.FINE, "getUserPasswordSetTime: password set time is not available in memcache. ZUID is {0}", ZUID);
				}
			}
			// Reached on a cache miss or when caching is off; the ZUID must first be resolved to
			// its ZAID because the user URI is addressed under the account.
			String zaid = getZAIDFromZUID(String.valueOf(ZUID));
			// Only the password sub-resource is requested; with no ZAID the user stays null and
			// the method falls through to -1.
			AccountsProto.Account.User u = zaid != null ? (AccountsProto.Account.User) GET(Accounts.getUserURI(zaid, Long.valueOf(ZUID)).addSubResource(Accounts.RESOURCE.PASSWORD.table())) : null;
			long passwordSetTime = -1;
			if (u != null && u.hasPassword()) {
				AccountsProto.Account.User.Password p = u.getPassword();
				// Three sources are tried in order: when the stored password text is exactly 32
				// characters the salt field is parsed as the time, otherwise the password's
				// modified time if present, otherwise the user's created time.
				passwordSetTime = p.getPassword().length() == 32 ? VO.getLong(p.getSalt()) :
									p.hasModifiedTime() ? p.getModifiedTime() : u.getCreatedTime();
				LOGGER.log(Level.FINE, "getUserPasswordSetTime: From DB password set time is {0}, ZUID is {1}", new Object[] {passwordSetTime, ZUID});
			}
			else {
				LOGGER.log(Level.FINE, "getUserPasswordSetTime: Password object is not present in DB. ZUID is {0}, user is {1}", new Object[] {ZUID, u});
			}
			if (BeanProxy.isCacheEnabled()) {
				// Stores -1 as the text "null", matching the marker checked above, so a user
				// without a password is not looked up again; the exception path returns before
				// this write, so failures are never cached.
				MemCacheInternalUtil.putString(MemCacheConstants.USER, MemCacheConstants.getUserPasswordSetTimeKey(ZUID), passwordSetTime == -1 ? "null" : String.valueOf(passwordSetTime));
			}
			return passwordSetTime;
		}
		catch (Exception e) {
			// Every exception, whether from the cache, the ZAID lookup or the resource call, ends
			// here as -1.
			LOGGER.log(Level.WARNING, "Exception occurred while getting the password set time. ZUID " + ZUID, e);
			return -1;
		}
	}
    
    /**
     * Picks the lookup column from the input: text containing "@" is matched as an email address,
     * anything else as a user name. Null input, no matches, or matches where none qualifies as
     * primary all give null.
     */
    public static AgentResourceProto.ZAID.ZUID getActualZUIDFromUserName(String userName) throws ResourceException
    {
        if(userName != null) 
        {
            Criteria c;
            if(userName.contains("@"))
            {
                c = new Criteria(AgentResource.RESOURCE.EMAIL.EMAIL_ID, userName);
            }
            else
            {
                c = new Criteria(AgentResource.RESOURCE.USERNAME.USER_NAME, userName);
            }
            // Calls GETS on the resource URI itself rather than this class's GETS, so no auth
            // header is added here and a ResourceException reaches the caller unchanged.
            AgentResourceProto.ZAID.ZUID[] zUIDs = AgentResource.getZUIDURI("__DOUBLE_SLASH_", "__DOUBLE_SLASH_").getQueryString().setCriteria(c).build().GETS();
            if(zUIDs != null && zUIDs.length > 0)
            {
                for (AgentResourceProto.ZAID.ZUID zUID : zUIDs) {
                    // An entry wins when it has no valid primary ZUID or is its own primary.
                    // Example: entries {zuid 5, primary 3} then {zuid 3, primary 3} return the
                    // second, since the first points at another primary.
                    if (!Util.isValid(zUID.getPrimaryZuid()) || zUID.getZuid().equals(zUID.getPrimaryZuid())) {
                        return zUID;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only the ZUID string of the chosen entry is returned; the ZAID on it is discarded.
     */
    public static String getZUIDFromEmail(String emailid) throws ResourceException
    {
        AgentResourceProto.ZAID.ZUID zUID = getActualZUIDFromUserName(emailid);
        if(zUID != null)
        {
            return zUID.getZuid();
        }
        return null;
    }
    
    /**
     * Fetches the screen-name record under the given ZAID and returns the ZUID of the user it
     * belongs to, or null when no record matches.
     */
    public static String getZUIDFromScreenName(String zaid, String screenName) throws IAMException
    {
        AccountsProto.Account.User.ScreenName sname = (AccountsProto.Account.User.ScreenName) GET(Accounts.getScreenNameURI(zaid, "__DOUBLE_SLASH_", screenName));
        return sname != null ? sname.getParent().getZuid() : null;
    }
    
    /**
     * Both the ZAID and the resolved ZUID must pass IAMUtil.isValid before the full User is
     * fetched; otherwise null is returned.
     */
    public static User getUserFromScreenName(String zaid, String screenName) throws IAMException
    {
        if(IAMUtil.isValid(zaid)) {
            String zuid = getZUIDFromScreenName(zaid, screenName);
            if(IAMUtil.isValid(zuid)) {
                return Util.USERAPI.getUserFromZUID(zuid);
            }
        }
        return null;
    }
    /**
     * Looks the login id up inside the given account, using the client-portal API when DataHandler
     * reports a client portal. If nothing is found and the account's type is PARTNER (compared
     * ignoring case), the login id is looked up again without the account restriction.
     */
    public static User getUser(String zaid, String loginID) throws IAMException
    {
        if(IAMUtil.isValid(zaid) && IAMUtil.isValid(loginID)) {
            User user = DataHandler.getInstance().isClientPortal() ? Util.clientPortalAPI.getUser(zaid, loginID) : Util.USERAPI.getUser(zaid, loginID);
            if(user == null) {
                AccountsProto.Account acc = (AccountsProto.Account) GET(Accounts.getAccountURI(zaid));
                if(acc != null && AccountsConstants.AccountType.PARTNER.name().equalsIgnoreCase(acc.getAccountType())) {
                    user = Util.USERAPI.getUser(loginID);
                }
            }
            return user;
        }
        return null;
    }
    /**
     * Null input returns null without a request; otherwise the ZAID on the ZGID record, or null
     * when no record exists.
     */
    public static String getZAIDFromZGID(String zgid) throws IAMException
    {
        if(zgid == null) {
            return null;
        }
        AgentResourceProto.ZAID.ZGID Zgid = (AgentResourceProto.ZAID.ZGID) GET(AgentResource.getZGIDURI("__DOUBLE_SLASH_", zgid));
        return Zgid == null ? null : Zgid.getZaid();
    }
    
    public static String getZAIDFromZGID(long zgid) throws IAMException
    {
        return getZAIDFromZGID(String.valueOf(zgid));
    }
    
    public static String getZAIDFromZAAID(long zaaid) throws IAMException
    {
        return getZAIDFromZAAID(String.valueOf(zaaid));
    }
    
    /**
     * Returns null for an input that com.zoho.accounts.internal.util.Util.isValidString rejects,
     * and for a ZAAID with no record.
     */
    public static String getZAIDFromZAAID(String zaaid) throws IAMException
    {
        if(!com.zoho.accounts.internal.util.Util.isValidString(zaaid)) {
            return null;
        }
	    String zaid = null;
	    // The cache is bypassed entirely while an AccountsCacheTransaction is inited, so inside
	    // such a transaction the value is always read from the resource and nothing is written
	    // back.
	    boolean isCacheEnabled = BeanProxy.isCacheEnabled() && !AccountsCacheTransaction.isAccountsCacheTransactionInited();
	    if (isCacheEnabled) {
	        zaid = MemCacheUtil.get(MemCacheConstants.APPACCOUNT, MemCacheConstants.getZAIDZAAIDKey(IAMUtil.getLong(zaaid)));
	        // A cached null marker ends the lookup with null and no request.
	        if (MemCacheUtil.isNullValue(zaid)) {
	            return null;
	        }
	    }

        // A miss, or a cached value IAMUtil.isValidFromCache rejects, falls through to the
        // resource query.
        if(!IAMUtil.isValidFromCache(zaid)) {
	        AgentResourceProto.ZAID.ZAAID zaaidObj = (AgentResourceProto.ZAID.ZAAID) GET(AgentResource.getZAAIDURI("__DOUBLE_SLASH_", zaaid));
	        zaid = zaaidObj == null ? null : zaaidObj.getZaid();
			if (isCacheEnabled) {
				// String.valueOf turns a null ZAID into the text "null", so an unknown ZAAID is
				// cached as absent, just as a found one is cached as its ZAID.
				MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getZAIDZAAIDKey(IAMUtil.getLong(zaaid)), String.valueOf(zaid));
			}
	    }
        return zaid;
    }
    
    /**
     * Resolves a ZAAID to a ZAID through the client cache pool, answering only for accounts whose
     * auth type is PORTAL; any other account is treated, and cached, as absent. Null input returns
     * null without a request.
     */
    public static String getPortalZAIDFromZAAID(String zaaid) throws IAMException
    {
        if(zaaid == null) {
            return null;
        }
	    String zaid = null;

        if(BeanProxy.isCacheEnabled()) {
            zaid = MemCacheUtil.get(MemCacheConstants.CLIENT, MemCacheConstants.getClientPortalZaidkey(zaaid));
            if (MemCacheUtil.isNullValue(zaid)) {
                return null;
            }
        }

	    if(!IAMUtil.isValidFromCache(zaid)) {
	    	Criteria crit = new Criteria(AgentResource.RESOURCE.ZAAID.ZAAID, zaaid);
	        // Queries the ZAID collection filtered by ZAAID and takes the first match through GET.
	        AgentResourceProto.ZAID zaidObj = (AgentResourceProto.ZAID) GET(AgentResource.getZAIDURI("__DOUBLE_SLASH_").getQueryString().setCriteria(crit).build());
	        // Auth type is compared ignoring case, so "portal" passes too; a match with any other
	        // auth type yields null.
	        zaid = zaidObj == null || !zaidObj.getAuthType().equalsIgnoreCase("PORTAL") ? null : zaidObj.getZaid();
			if (BeanProxy.isCacheEnabled()) {
				MemCacheInternalUtil.putString(MemCacheConstants.CLIENT, MemCacheConstants.getClientPortalZaidkey(zaaid), String.valueOf(zaid));
			}
	    }
        return zaid;
    }


     /**
      * Cache-first tenant lookup by name; names IAMUtil.isValid rejects return null without a
      * request. A cached null marker returns null, a cached message is returned as the tenant, and
      * otherwise the tenant is fetched and cached, a null result included, so the absence is
      * remembered.
      */
     public static SystemResourceProto.Tenant getTenantFromName(String tenantName) {

        SystemResourceProto.Tenant tenant = null;
        if (IAMUtil.isValid(tenantName)) {
            try {
                if (BeanProxy.isCacheEnabled()) {
                    Message cachedTenant = MemCacheUtil.getMessage(MemCacheConstants.ORG, MemCacheConstants.getTenantNameKey(tenantName));
                    if (MemCacheUtil.isNullValue(cachedTenant)) {
                        return tenant;
                    } else if (cachedTenant != null ) {
                        return (SystemResourceProto.Tenant) cachedTenant;
                    }
                }
                tenant = SystemResource.getTenantURI(tenantName).GET();

                if (BeanProxy.isCacheEnabled()) {
                    MemCacheInternalUtil.putMessage(MemCacheConstants.ORG, MemCacheConstants.getTenantNameKey(tenantName), tenant != null ? (Message) tenant : null);
                }
            } catch (Exception e) {
                // Exceptions are logged at INFO and swallowed; if the failure happens while
                // caching, the tenant already fetched is still returned.
                LOGGER.log(Level.INFO, "Exception occured while getting tenant for tenant name: " + tenantName, e);
            }
        }

        return tenant;
    }

    /**
     * Same cache-first pattern as getTenantFromName, but the query filters tenants by domain and
     * the cache entry uses the domain key.
     */
    public static SystemResourceProto.Tenant getTenantFromDomain(String domain) {

        SystemResourceProto.Tenant tenant = null;
        if (IAMUtil.isValid(domain)) {
            try {
                if (BeanProxy.isCacheEnabled()) {
                    Message cachedTenant = MemCacheUtil.getMessage(MemCacheConstants.ORG, MemCacheConstants.getTenantDomainKey(domain));
                    if (MemCacheUtil.isNullValue(cachedTenant)) {
                        return tenant;
                    }  else if (cachedTenant != null) {
                        return (SystemResourceProto.Tenant) cachedTenant;
                    }
                }
                // GET keeps only the first tenant whose domain matches.
                tenant = SystemResource.getTenantURI().getQueryString().setCriteria(new Criteria(SystemResource.RESOURCE.TENANT.TENANT_DOMAIN, domain)).build().GET();
                if (BeanProxy.isCacheEnabled()) {
                    MemCacheInternalUtil.putMessage(MemCacheConstants.ORG, MemCacheConstants.getTenantDomainKey(domain), tenant != null ? (Message) tenant : null);
                }
            } catch (Exception e) {
                LOGGER.log(Level.INFO, "Exception occured while getting tenant for domain: " + domain, e);
            }
        }

        return tenant;
    }
    
    /**
     * Null input, no match or any exception gives null; the ZAID comes from the same primary-ZUID
     * choice getActualZUIDFromUserName makes.
     */
    public static String getZAIDFromEmail(String emailid)
    {
        try
        {
            if(emailid == null){
                return null;
            }
            AgentResourceProto.ZAID.ZUID zUID = getActualZUIDFromUserName(emailid);
            if(zUID == null){
                return null;
            }
            return zUID.getZaid();
        }
        catch(Exception ex)
        {
            // Failures are logged at INFO with no message text and reported to the caller as null.
            LOGGER.log(Level.INFO, null, ex);
            return null;
        }
    }
    
    /**
     * Returns null for names IAMUtil.isValid rejects, for unknown names, and on any exception.
     */
    public static String getZAIDFromAccountName(String acname)
    {
        try {
            if(!IAMUtil.isValid(acname)){
                return null;
            }
            AgentResourceProto.ZAID.AccountName a = (AgentResourceProto.ZAID.AccountName) GET(AgentResource.getAccountNameURI("__DOUBLE_SLASH_", acname));
            return a == null ? null : a.getZaid();
        }
        catch(Exception ex)
        {
            LOGGER.log(Level.INFO, null, ex);
            return null;
        }
    }
    
    /**
     * Narrows the query to one row from offset zero, runs GETS and casts the first element to the
     * caller's expected type; a null or empty result gives null.
     */
    public static <T extends Message> T GET(URI uri) throws IAMException
    {
        uri.getQueryString().setLimit(0, 1);
        Message[] m = GETS(uri);
        return m != null && m.length > 0 ? (T) m[0] : null;
    }
    
    /**
     * Prepares a URI for sending: mail is suppressed through the DISABLE_MAIL header unless the
     * URI's send.mail attribute is "true" in any case, then an auth header is attached. A null URI
     * is returned as it is.
     */
    public static URI setAuthHeader(URI uri)
    {
        if(uri != null)
        {
            // The attribute is cast to String, so it must be stored as text.
            if(!"true".equalsIgnoreCase((String)uri.getAttribute("send.mail")))
            {
                uri.addHeader(RESTConstants.HTTPHeader.DISABLE_MAIL.getName(), "true");
            }
            // The ticket branch runs only when the URI has no header (null or empty text); when
            // the URI already carries one, the else branch still replaces it with
            // AccountsUtil.getCurrentAuthHeader if that is non-empty.
            if((uri.getAuthHeader() == null || "".equals(uri.getAuthHeader().toString())) && IAMUtil.getCurrentTicket() != null)
            {
                // The header carries the current ticket and the configured cookie domain, plus the
                // current user's ZAID and ZUID when a user is set.
                AuthHeader ah = AuthHeader.getInstance(IAMUtil.getCurrentTicket(), (String) AccountsConfiguration.COOKIE_DOMAIN.getValue());
                if(IAMUtil.getCurrentUser() != null){
                    ah.setZaid(IAMUtil.getCurrentUser().getZaid());
                    ah.setZuid(IAMUtil.getCurrentUser().getZuid());
                }
                return uri.setAuthHeader(ah);
            }
            else if(AccountsUtil.getCurrentAuthHeader() != null && !"".equals(AccountsUtil.getCurrentAuthHeader().toString()))
            {
                return uri.setAuthHeader(AccountsUtil.getCurrentAuthHeader());
            }
        }
        return uri;
    }
    /**
     * Builds the same header setAuthHeader creates from the current ticket, or returns null when
     * there is no ticket; AccountsUtil.getCurrentAuthHeader is not consulted.
     */
    public static AuthHeader getAuthHeader()
    {
        if(IAMUtil.getCurrentTicket() != null)
        {
            AuthHeader ah = AuthHeader.getInstance(IAMUtil.getCurrentTicket(), (String) AccountsConfiguration.COOKIE_DOMAIN.getValue());
            if(IAMUtil.getCurrentUser() != null){
                ah.setZaid(IAMUtil.getCurrentUser().getZaid());
                ah.setZuid(IAMUtil.getCurrentUser().getZuid());
            }
            return ah;
        }
        return null;
    }
    
    /**
     * Runs the query with the auth header applied and returns the page the URI yields, cast to the
     * caller's array type. A ResourceException is logged at FINE and passed to throwIAMException;
     * null is returned only if that call comes back without throwing.
     */
    public static <T extends Message> T[] GETS(URI uri) throws IAMException
    {
		try {
			return (T[]) setAuthHeader(uri).GETS();
		}
		catch (ResourceException ex) {
			LOGGER.log(Level.FINE, null, ex);
			com.zoho.accounts.internal.util.Util.throwIAMException(ex);
		}
        return null;
    }
    
    /**
     * Returns the row count for the URI's criteria; -1 only if throwIAMException returns without
     * throwing.
     */
    public static long COUNT(URI uri) throws IAMException
    {
		try {
			return setAuthHeader(uri).COUNT();
		}
		catch (ResourceException ex) {
			LOGGER.log(Level.FINE, null, ex);
			com.zoho.accounts.internal.util.Util.throwIAMException(ex);
		}
        return -1;
    }
    
    /**
     * A failure whose response code on the URI's representation is 404 is reported as false rather
     * than thrown, so deleting something already gone is not an error; other failures become
     * IAMException.
     */
    public static boolean DELETE(URI uri) throws IAMException
    {
		try {
			return setAuthHeader(uri).DELETE();
		}
		catch (ResourceException ex) {
			if(uri.getRepresentation() != null && uri.getRepresentation().getPBROrBuilder().getHttpResponseCode() == 404) {
                return false;
            }
			LOGGER.log(Level.FINE, null, ex);
			com.zoho.accounts.internal.util.Util.throwIAMException(ex);
		}
        return false;
    }
    
    /**
     * Sends the message with POSTONPUT after applying the auth header; errors become IAMException.
     */
    public static URI POSTonPUT(URI uri, Message m) throws IAMException
    {
		try {
			return setAuthHeader(uri).POSTONPUT(m);
		}
		catch (ResourceException ex) {
			LOGGER.log(Level.FINE, null, ex);
			com.zoho.accounts.internal.util.Util.throwIAMException(ex);
		}
        return null;
    }
    
    /**
     * Sends the message with PUT after applying the auth header; errors become IAMException.
     */
    public static URI PUT(URI uri, Message m) throws IAMException
    {
		try {
            return setAuthHeader(uri).PUT(m);
		}
		catch (ResourceException ex) {
			LOGGER.log(Level.FINE, null, ex);
			com.zoho.accounts.internal.util.Util.throwIAMException(ex);
		}
        return null;
    }
    
    /**
     * Fetches the next page of an already-run query. Unlike the other wrappers it does not call
     * setAuthHeader, so it uses whatever header the URI already carries from the first request.
     */
    public static <T extends Message> T[] next(URI uri) throws IAMException
    {
		try {
			return (T[]) uri.next();
		}
		catch (ResourceException ex) {
			LOGGER.log(Level.FINE, "Exception while getting next for uri " + (uri != null ? uri.toString() : " Null URI"), ex);
			com.zoho.accounts.internal.util.Util.throwIAMException(ex);
		}
        return null;
    }
    
    /**
     * Creates the message at the URI and returns the URI from POST, from which callers such as
     * createAppAccount read the new instance id.
     */
    public static URI POST(URI uri, Message m) throws IAMException
    {
		try {
            return setAuthHeader(uri).POST(m);
		}
		catch (ResourceException ex) {
			LOGGER.log(Level.FINE, null, ex);
			com.zoho.accounts.internal.util.Util.throwIAMException(ex);
		}
        return null;
    }
    
    /**
     * Treats error code Z102 as success: the failure is logged at FINE and the request URI is
     * returned as passed, so in that case callers cannot read a new instance id from it.
     */
    public static URI POST_NoDuplicateError(URI uri, Message m) throws IAMException
    {
        try {
            return setAuthHeader(uri).POST(m);
        }
        catch(ResourceException ex) {
            if(ResourceException.ResourceErrorCode.Z102 == ex.getErrorCodeObj()) {
                LOGGER.log(Level.FINE, null, ex);
                return uri;
            }
            LOGGER.log(Level.FINE, null, ex);
            com.zoho.accounts.internal.util.Util.throwIAMException(ex);
        }
        
        return null;
    }
    
    /**
     * Batch form that sends several messages in one POST.
     */
    public static URI POST(URI uri, Message[] m) throws IAMException
    {
        try {
            return setAuthHeader(uri).POST(m);
        }
        catch (ResourceException ex)
        {
            LOGGER.log(Level.FINE, null, ex);
            com.zoho.accounts.internal.util.Util.throwIAMException(ex);
        }
        return null;
    }

    /**
     * Long.parseLong throws NumberFormatException for null or non-numeric text; the result is
     * boxed.
     */
    public static Long castZID(String createdBy) {
        return Long.parseLong(createdBy); 
    }
    
    /**
     * Returns the ZOID's decimal text unchanged, so here a ZOID and the ZAID it maps to are the
     * same number.
     */
    public static String getZAIDFromZOID(long ZOID) {
        return String.valueOf(ZOID);
    }

    /**
     * Both id positions hold the ZUID itself. Example: ZUID 42 gives the elements [account table +
     * "." + user table, 42, user table, 42], so no ZAID lookup is needed.
     */
    public static URI getUserURI(long ZUID)
    {
        return Accounts.setPath(new Object[]{Accounts.RESOURCE.ACCOUNT.table()+"."+Accounts.RESOURCE.USER.table(), ZUID, Accounts.RESOURCE.USER.table(), ZUID});
    }

    /**
     * Resolves the address through getActualZUIDFromUserName, then fetches that user with the
     * sub-resources ProtoToZliteUtil.toUserURIWithSubResources adds. Null input, no match and any
     * exception all give null, the last logged at FINE.
     */
    public static AccountsProto.Account.User getUser(String emailid)
    {
        try
        {
            if(emailid == null){
                return null;
            }
            AgentResourceProto.ZAID.ZUID zUID = getActualZUIDFromUserName(emailid);
            if(zUID == null){
                return null;
            }
            URI uri = Accounts.getUserURI(zUID.getZaid(), zUID.getZuid());
            return (AccountsProto.Account.User) GET(ProtoToZliteUtil.toUserURIWithSubResources(uri));
        }
        catch(Exception e)
        {
            LOGGER.log(Level.FINE, null, e);
            return null;
        }
    }
    
    /**
     * Both the ZUID and the ZAID resolved from it must pass Util.isValid; the assignment inside
     * the condition runs only when the ZUID is valid. Any exception is logged at FINE and returned
     * as null.
     */
    public static AccountsProto.Account.User getUserByZUID(String ZUID) {
        try {
            String ZAID;
            if(!Util.isValid(ZUID) || !Util.isValid(ZAID = getZAIDFromZUID(ZUID))){
                return null;
            }
            URI uri = Accounts.getUserURI(ZAID, ZUID);
            return (AccountsProto.Account.User) GET(uri);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.FINE, null, e);
            return null;
        }
    }
    
    /**
     * Makes sure the user is an admin member of the service's app account in the given account,
     * creating whatever is missing, and returns the ZAAID. Running it twice creates neither a
     * second app account nor a second member, since each step first looks for an existing one.
     */
    public static String createAppAccount(String zaid, String zuid, String servicename, int type) throws IAMException
    {
        try
        {
            Accounts.AppAccountURI apuri = Accounts.getAppAccountURI(zaid);
            // The existing app account is found by APP_NAME equal to the service name.
            apuri = apuri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.APP_NAME, servicename)).build();
            AccountsProto.Account.AppAccount aa = (AccountsProto.Account.AppAccount) GET(apuri);
            String zaaid;
            if(aa == null)
            {
                // A new app account uses the service name as both app name and screen name.
                aa = AccountsProto.Account.AppAccount.newBuilder().setAppName(servicename).setScreenName(servicename).setZuid(zuid).setServiceType(type).build();
                // The new ZAAID is read from the URI the POST returns.
                zaaid = POST(Accounts.getAppAccountURI(zaid), aa).getResourceInstance();
            }
            else
            {
                zaaid = aa.getZaaid();
            }
            Accounts.AccountMemberURI aamuri = Accounts.getAccountMemberURI(zaid, zaaid, Integer.valueOf(type), zuid);
            // GET on the typed URI is called directly, not through this class's GET, so a
            // ResourceException here is wrapped below as Z101.
            AccountsProto.Account.AppAccount.AppAccountService.AccountMember aam = aamuri.GET();
            
            if(aam == null)
            {
                // The member is given the service's "Admin" role; without such a role the method
                // fails with Z101 instead of adding a member with no role.
                String zarid = ProtoUtil.getZarid(servicename,"Admin");
                if(zarid == null)
                {
                    LOGGER.log(Level.SEVERE, "@@@@ Admin ZARID not exists for this service :: {0}", servicename);
                    throw new IAMException(IAMException.IAMErrorCode.Z101, "Admin ZARID not exists for "+servicename);
                }
                AccountsProto.Account.AppAccount.AppAccountService.AccountMember m = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder().setZid(zuid).setZidType("user").addAccountMemberRole(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid)).build();
                Accounts.getAccountMemberURI(zaid, zaaid, Integer.valueOf(type)).POST(m);
            }
            return zaaid;
        }
        catch(IAMException ex)
        {
            // Rethrown unchanged so specific error codes survive; everything else is wrapped as
            // Z101.
            throw ex;
        }
        catch(Exception ex)
        {
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }
    
    /**
     * Looks the service up by name and enables it for the user with status 1.
     */
    public static boolean createAccount(long ZUID, String serviceName) throws IAMException
    {
        Service service = Util.SERVICEAPI.getService(serviceName);
        return createAccount(ZUID, service, 1);
    }
    
    /**
     * Looks the service up by id and passes the caller's status through.
     */
    public static boolean createAccount(long ZUID, int serviceId, int status) throws IAMException
    {
        Service service = Util.SERVICEAPI.getService(serviceId);
        return createAccount(ZUID, service, status);
    }
    
    /**
     * Writes the user's service-details record with POSTonPUT, so one call both creates and
     * updates it. A null service fails with S101, an IAMException with code API109 yields false,
     * other IAMExceptions are rethrown and any other exception is wrapped as Z101.
     */
    public static boolean createAccount(long ZUID, Service service, int status) throws IAMException
    {
        try
        {
            if(service == null){
                throw new IAMException(IAMException.IAMErrorCode.S101);
            }
            String zuidStr = String.valueOf(ZUID);
            String zaid = getZAIDFromZUID(zuidStr);
            String serviceIDStr = String.valueOf(service.getServiceId());
            Accounts.UserServiceDetailsURI usduri = Accounts.getUserServiceDetailsURI(zaid, zuidStr, serviceIDStr);
            POSTonPUT(usduri, AccountsProto.Account.User.UserServiceDetails.newBuilder().setIsActive(status).setAppId(serviceIDStr).build());
            return true;
        }
        catch(IAMException ex)
        {
            if(IAMException.IAMErrorCode.API109 == ex.getErrorCodeObj()){
                return false;
            }
            throw ex;
        }
        catch(Exception ex)
        {
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }
    
    /**
     * Returns one service-details record, or null when the user has none for that service id.
     */
    public static AccountsProto.Account.User.UserServiceDetails getAccounts(String zaid, String zuid, String serviceId) throws IAMException
    {
        return (AccountsProto.Account.User.UserServiceDetails) GET(Accounts.getUserServiceDetailsURI(zaid, zuid, serviceId));
    }
    
    /**
     * A null ZAID is resolved from the ZUID first, so callers without it need no separate lookup.
     */
    public static AccountsProto.Account.User.UserServiceDetails[] getAllUserServiceDetails(String zaid, long ZUID) throws IAMException
    {
        if(zaid == null) {
            zaid = getZAIDFromZUID(String.valueOf(ZUID));
        }
        String zuidStr = String.valueOf(ZUID);
        return (AccountsProto.Account.User.UserServiceDetails[])GETS(Accounts.getUserServiceDetailsURI(zaid, zuidStr));
    }
    
    /**
     * Parses the token into an AuthHeader with no cookie domain and addresses the token under the
     * ZAID and ZUID that header yields.
     */
    public static Accounts.AuthTokenURI getAuthTokenURI(String authToken)
    {
        AuthHeader ah = AuthHeader.getInstance(authToken, null);
        return Accounts.getAuthTokenURI(ah.getZaid(), ah.getZuid(), authToken);
    }
      
    /**
     * Returns -1 for a null account and for account types PERSONAL or ED (case ignored); any other
     * account gives its ZAID as a long, e.g. an org account with ZAID "123" gives 123.
     */
    public static long checkPersonalAccount(AccountsProto.Account account){
        if(account != null){
            if(account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.PERSONAL.toString()) || account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.ED.toString())){
                return -1;
            }else{
                return IAMUtil.getLong(account.getZaid());
            }
        }
        return -1;
    }
  
    
    /**
     * True only for PERSONAL, ORG and CENTRALORG accounts (case ignored) whose ZAID is not the
     * CLOSED_ACCOUNT constant; null gives false.
     */
    public static boolean isPartnerConversionAllowed(AccountsProto.Account account){
        if (account != null && (account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.PERSONAL.toString()) || 
                account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.ORG.toString()) ||
                account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CENTRALORG.toString())) && 
                    !AccountsConstants.CLOSED_ACCOUNT.equalsIgnoreCase(account.getZaid())) {
           return true;
        }
        return false;
    }
    
    /**
     * Addresses the user with the same ZUID-in-both-positions path as getUserURI(long); null input
     * or no record gives -1.
     */
    public static int getUserStatus(String zuid) throws IAMException {
        if(zuid != null) {
            AccountsProto.Account.User user = (AccountsProto.Account.User) GET(Accounts.setPath(new Object[]{Accounts.RESOURCE.ACCOUNT.table()+"."+Accounts.RESOURCE.USER.table(), zuid, Accounts.RESOURCE.USER.table(), zuid}));
            return user != null ? user.getUserStatus() : -1;
        }
        return -1;
    }
    /**
     * DELETE maps to "delete", PUT to "update", and every other method, POST and null included, to
     * "insert".
     */
    public static String getOperation(Transferer.Method method)
    {
        String operation = "insert";
        if(method == Transferer.Method.DELETE){
            operation = "delete";
        }else if(method == Transferer.Method.PUT){
            operation = "update";
        }
        return operation;
    }

    /**
     * Prefixes the operation with a resource name, renaming "account" to "org" and "screenname" to
     * "useremail". Example: ("account", "update") gives "org.update", while ("user", "delete")
     * gives "user.delete".
     */
    public static String getListenerStatement(String resourceType, String operation)
    {
        String iamResType = resourceType;
        if("account".equals(resourceType)){
            iamResType = "org";
        }else if("screenname".equals(resourceType)) {
        	iamResType = "useremail";
        }
        return iamResType+"."+operation;
    }

	/**
	 * Collects every page of the query into one array. The first page comes through GETS, so its
	 * errors throw; later pages come straight from uri.next(), and a failing page is logged at
	 * FINE and left out. A null or empty first page returns null without reading further.
	 */
	public static <T> T[] getAllMessages(URI uri) throws IAMException {
		@SuppressWarnings("unchecked")
		T[] retArray = (T[]) GETS(uri);
		T[] nextVals;
		if(retArray == null || retArray.length <= 0) {
			return null;
		}
		while(uri.hasNext()) {
			try {
				nextVals = (T[]) uri.next();
				if(nextVals != null) {
	                // Each page grows the result by copying into a new array of the first page's
	                // element type; e.g. pages of 2 and 3 messages give a 5-element array. A later
	                // page whose elements do not fit that type fails with ArrayStoreException.
	                T[] dest = (T[]) Array.newInstance(retArray.getClass().getComponentType(), retArray.length + nextVals.length);
	                System.arraycopy(retArray, 0, dest, 0, retArray.length);
	                System.arraycopy(nextVals, 0, dest, retArray.length, nextVals.length);
					retArray = dest;
				}
			} catch (ResourceException rex) {
				LOGGER.log(Level.FINE, rex.getMessage(), rex);
			}
		}
		return retArray;
	}

	/**
	 * Reads up to limit rows from offset start in requests of at most 1000. Example: start 10,
	 * limit 2500 requests (10, 1000), (1010, 1000), then (2010, 500). The first null or empty page
	 * stops the loop; a limit of zero or less, or no rows, gives null.
	 */
	public static <T> T[] getAllMessages(URI uri, int start, int limit) throws IAMException {
		int l = 1000;
		ArrayList<Message> list = null;
		for(int idx=0; idx<limit; idx+=l) {
			int d = (limit - idx);
			uri.getQueryString().setLimit(start+idx, d > l ? l : d).build();
			Message[] messages = GETS(uri);
			if(messages == null || messages.length == 0){
				break;
			}
			if(list == null){
				list = new ArrayList<>(limit);
			}
			list.addAll(Arrays.asList(messages));
		}
		if(list != null){
			// The result array's element type is the runtime class of the first message, so every
			// message must be of that class.
			return list.toArray((T[]) Array.newInstance(list.get(0).getClass(), list.size()));
		}
		return null;
	}
	
	/**
	 * Joins every id the URI yields with commas, e.g. ids "7" and "9" give "7,9"; no ids gives
	 * null. A null URI is reported through throwIAMException with R103, and a ResourceException
	 * while paging is logged at SEVERE and rethrown as IAMException.
	 */
	public static String getAllIds(URI uri) throws IAMException {
		if (uri == null) {
			LOGGER.log(Level.FINE, "Invalid URI");
			com.zoho.accounts.internal.util.Util.throwIAMException(new ResourceException(ResourceException.ResourceErrorCode.R103));
		}
		StringBuilder result = new StringBuilder();
		
		String delimiter = ",";
		try {
			String id;
			// The do-while asks for nextID at least once even when hasNext would already be false;
			// a null or empty id ends the loop early.
			do {
				id = uri.nextID();
				if (id == null || id.isEmpty()) {
					break;
				}
				if (result.length() > 0) {
					result.append(delimiter);
				}
				result.append(id);
			} while (uri.hasNext());
		} catch (ResourceException exception) {
			LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
			com.zoho.accounts.internal.util.Util.throwIAMException(exception);
		}
				
		return result.length() == 0 ? null : result.toString();
	}

	/**
	 * Splits getAllIds' text back apart; the list from Arrays.asList is fixed-size, so adding or
	 * removing elements throws UnsupportedOperationException. Null when there are no ids.
	 */
	public static List<String> getAllIdsAsList(URI uri) throws IAMException {
		String identifiers = getAllIds(uri);
		if (identifiers != null) {
			String[] ids = identifiers.split(",");
			return Arrays.asList(ids);
		}
		return null;
	}

	/**
	 * Formats the error as error code, error message and exception message joined by colons.
	 */
	public static String getMessage(ResourceException ex){
		 return ex.getErrorCodeObj().getErrorCode()+":"+ex.getErrorMessage()+":"+ex.getMessage();
	 }
	 
    public static String getZAID(User user) {
        if(user != null) {
            return user.getZaid();
        }
        return null;
    }
    
	/**
	 * Loads the org's user ZUIDs for one status with no user-type filter.
	 */
	public static String loadOrgUserZUIDs(long zoid, int userStatus) throws IAMException {
		return loadOrgUserZUIDs(zoid, userStatus, null);
	}

	/**
	 * Queries the org's users by status and, optionally, user type, caches the joined ZUIDs under
	 * a key built from all three arguments, and caches a null value when nothing matches.
	 */
	public static String loadOrgUserZUIDs(long zoid, int userStatus, AccountsConstants.UserType userType) throws IAMException {
		Accounts.UserURI userURI = Accounts.getUserURI(Long.valueOf(zoid));
		Criteria criteria = null;
		MemCacheKey cacheKey = MemCacheConstants.getOrgUserListKey(zoid, userStatus, userType);
		// A specific status is matched alone, except status 0, which also matches 5, 7 and 6:
		// userStatus 0 filters USER_STATUS IN (0, 5, 7, 6) and userStatus 3 filters IN (3). A
		// status of -1 matches the fixed list of eight statuses instead.
		if (userStatus != -1) {
			List<Integer> userStatusList = new ArrayList<>();
			userStatusList.add(userStatus);
			if(userStatus == 0) {
				userStatusList.add(5);
				userStatusList.add(7);
				userStatusList.add(6);
			}
			criteria = new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.IN, userStatusList);
		} else {		
			List<Integer> userStatusList = Arrays.asList(1, 0, 5, 7, 6, 9, 11, 8);
			criteria = new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.IN, userStatusList);
		}
		// The user-type condition is ANDed on, so both must hold.
		if (userType != null){
			Criteria userTypeCriteria = new Criteria(Accounts.RESOURCE.USER.USER_TYPE, userType.getValue());
			criteria = criteria.and(userTypeCriteria);
		}
		if (criteria != null) {
			userURI = userURI.getQueryString().setCriteria(criteria).build();
		}
		String zuids = MemCacheInternalUtil.getIds(userURI, MemCacheInternalUtil.Resource.USER);
		// A valid id list is cached and returned; otherwise a null value is cached so the empty
		// result is remembered.
		if (Util.isValid(zuids)) {
			MemCacheInternalUtil.putString(MemCacheConstants.ORG, cacheKey, zuids);
			return zuids;
		} else {
			MemCacheInternalUtil.putString(MemCacheConstants.ORG, cacheKey, null);
		}
		return null;
	}

	/**
	 * Builds comma-terminated ZGID lists of the org's groups by type, caches each type's list in
	 * the group pool and returns their concatenation. A ZOID of -1 throws O101, null or empty
	 * types return null without caching, and -1 in types means all groups and must then be the
	 * only entry, else G118.
	 */
	public static String loadOrgGroupZGIDs(long zoid, List<Integer> types) throws IAMException {
		if (zoid == -1) {
			throw new IAMException(IAMException.IAMErrorCode.O101, "Org ID cannot be -1");
		}
		if(types == null || types.isEmpty()) {
			return null;
		}
		boolean allGroups = types.contains(-1);
		if(allGroups && types.size() > 1) {
			throw new IAMException(IAMException.IAMErrorCode.G118);
		}

		Accounts.GroupURI groupURI = null;
		// An all-groups request covers these three group types.
		Integer[] groupTypes = {AccountsConstants.GroupType.IAM.getType(), AccountsConstants.GroupType.DEPARTMENT.getType(), AccountsConstants.GroupType.ADHOC.getType()};
		if (allGroups) {
			groupURI = Accounts.getGroupURI(Long.valueOf(zoid)).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, Criteria.Comparator.IN, groupTypes)).build();
		} else {
			groupURI = Accounts.getGroupURI(Long.valueOf(zoid)).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, Criteria.Comparator.IN, types.toArray())).build();
		}

		// Unified group types matching the requested group types
		List<Integer> ugTypes = new ArrayList<>();
		// Each requested group type is mapped to its unified-group type for a second query.
		for(Integer type : types) {
			ugTypes.add(UnifiedGroupUtil.getRespectiveUnifiedGroupTypeForGroupType(AccountsConstants.GroupType.valueOf(type.intValue())).getValue());
		}
		Accounts.UnifiedGroupURI ugURI = Accounts.getUnifiedGroupURI(Long.valueOf(zoid)).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUP.GROUP_TYPE, Criteria.Comparator.IN, ugTypes.toArray())).build();

		try {
			AccountsProto.Account.Group[] groups = (AccountsProto.Account.Group[]) GETS(groupURI);
			AccountsProto.Account.UnifiedGroup[] unifiedGroups = (AccountsProto.Account.UnifiedGroup[]) GETS(ugURI);

			// Unified groups are used only in this emptiness test; their ids are not added to the
			// lists below. When neither query finds anything, every requested type is cached as
			// "null", and an all-groups request also caches "null" in the org group pool when the
			// org.group.data.in.org.pool setting is "true", its default.
			if ((groups == null || groups.length == 0) && (unifiedGroups == null || unifiedGroups.length == 0)) {
				HashMap<MemCacheKey, String> dataMap = new HashMap<>(types.size());
				for (Integer integer : types) {
					int type = integer;
					MemCacheKey key = MemCacheConstants.getOrgGroupListKey(zoid, type);
					dataMap.put(key, "null");
				}
				MemCacheInternalUtil.putMulti(MemCacheConstants.GROUP, dataMap);
				if ("true".equals(AccountsConfiguration.getConfiguration("org.group.data.in.org.pool", "true")) && allGroups) {
                    MemCacheKey key = MemCacheConstants.getOrgGroupListKey(zoid);
                    MemCacheInternalUtil.putString(MemCacheConstants.ORG_GROUP, key, "null");
                }
				return null;
			}
			Map<Integer, StringBuilder> typesGroup = new HashMap<>(types.size());
			// Fills the per-type buffers from the first page and then from each remaining page; a
			// failing page surfaces as ResourceException and is rethrown below as IAMException.
			loadGroupMap(typesGroup, groups);
			while (groupURI.hasNext()) {
				groups = groupURI.next();
				loadGroupMap(typesGroup, groups);
			}
			HashMap<MemCacheKey, String> dataMap = new HashMap<>(types.size());
			StringBuilder sb = new StringBuilder();

			// For an all-groups request each of the three types gets its own key, "null" for a
			// type with no groups, and the -1 key gets the concatenation of the values
			// Util.isValid accepts, mirrored into the org group pool when the setting allows.
			if (allGroups) {
				for (int type : groupTypes) {
					MemCacheKey key = MemCacheConstants.getOrgGroupListKey(zoid, type);
					String value = typesGroup.containsKey(type) ? typesGroup.get(type).toString() : "null";
					dataMap.put(key, value);
					if (Util.isValid(value)) {
						sb.append(value);
					}
				}
				MemCacheKey key = MemCacheConstants.getOrgGroupListKey(zoid, -1);
				dataMap.put(key, sb.toString());
				if ("true".equals(AccountsConfiguration.getConfiguration("org.group.data.in.org.pool", "true")) && allGroups) {
                    MemCacheInternalUtil.putString(MemCacheConstants.ORG_GROUP, key, sb.toString());
                }
			} else
				for (int type : types) {
					// Otherwise only the requested types are cached, again as "null" for a type
					// with no groups; e.g. requesting IAM with IAM groups 11 and 13 stores
					// "11,13,".
					MemCacheKey key = MemCacheConstants.getOrgGroupListKey(zoid, type);
					String value = typesGroup.containsKey(type) ? typesGroup.get(type).toString() : "null";
					dataMap.put(key, value);
					if (Util.isValid(value)) {
						sb.append(value);
					}
				}
			MemCacheInternalUtil.putMulti(MemCacheConstants.GROUP, dataMap);

			return sb.toString();

		} catch (ResourceException re) {
			com.zoho.accounts.internal.util.Util.throwIAMException(re);
		}
		return null;
	}

	/**
	 * Buckets each group's ZGID under its group type, each followed by a comma; e.g. groups 11 and
	 * 13 of one type and 12 of another give "11,13," and "12,". A null array adds nothing.
	 */
	private static void loadGroupMap(Map<Integer, StringBuilder> typesGroup, AccountsProto.Account.Group[] groups) {
		if (groups != null) {
			for (AccountsProto.Account.Group group : groups) {
				if (!typesGroup.containsKey(group.getGroupType())) {
					typesGroup.put(group.getGroupType(), new StringBuilder());
				}
				typesGroup.get(group.getGroupType()).append(group.getZgid()).append(",");
			}
		}
	}

	/**
	 * Returns and caches the comma-terminated ZUIDs of a group's direct members, e.g. "5,8,". A
	 * plain group is tried first and a unified group second; when neither exists, null is returned
	 * and nothing is cached.
	 */
	public static String loadDirectGroupMembers(String zaid, long ZGID) throws IAMException {
		String zgid = String.valueOf(ZGID);
		AccountsProto.Account.Group group = (AccountsProto.Account.Group) GET(Accounts.getGroupURI(zaid, zgid));
		if (group != null) {
			// Only members with TYPE 1 whose role is not EXTERNAL_MEMBER are listed.
			Accounts.GroupMemberURI gmuri = Accounts.getGroupMemberURI(zaid, zgid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE, Integer.valueOf(1)).and(new Criteria(Accounts.RESOURCE.GROUPMEMBER.IS_MODERATOR, Criteria.Comparator.NOT_EQUALS , Integer.valueOf(AccountsConstants.GroupMemberRole.EXTERNAL_MEMBER.getValue())))).build();
			StringBuilder sb = new StringBuilder();
			// A URI with no page at all caches a null value; when pages exist but the joined text
			// fails Util.isValid, nothing is cached and null is returned.
			if (gmuri.hasNext()) {
				while (gmuri.hasNext()) {
					AccountsProto.Account.Group.GroupMember[] gms = null;
					try {
						gms = gmuri.next();
						if (gms != null && gms.length > 0) {
							for (AccountsProto.Account.Group.GroupMember gm : gms) {
								sb.append(gm.getZuid()).append(",");
							}
						}
					} catch (ResourceException e) {
						// A failing page is logged at WARNING and skipped, so the list may be
						// partial yet still cached.
						LOGGER.log(Level.WARNING, "Exception while getting direct group members", e);
					}
				}
				String zuids = sb.toString();
				if (Util.isValid(zuids)) {
					MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getDirectGroupMemberZUIDsKey(ZGID), zuids);
					return zuids;
				}
			} else {
				MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getDirectGroupMemberZUIDsKey(ZGID), null);
			}
		} else {
			AccountsProto.Account.UnifiedGroup unifiedGroup = (AccountsProto.Account.UnifiedGroup) GET(Accounts.getUnifiedGroupURI(zaid, zgid));
			if (unifiedGroup != null) {
				// Unified groups contribute only MEMBER-type entries.
				Accounts.UnifiedGroupMemberURI ugmURI = Accounts.getUnifiedGroupMemberURI(zaid, zgid, "__DOUBLE_SLASH_").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_TYPE, Integer.valueOf(AccountsConstants.UnifiedGroupMemberType.MEMBER.getValue()))).build();
				StringBuilder sb = new StringBuilder();
				if (ugmURI.hasNext()) {
					while (ugmURI.hasNext()) {
						AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember[] gms = null;
						try {
							gms = ugmURI.next();
							if (gms != null && gms.length > 0) {
								for (AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember gm : gms) {
									// Each member's User is loaded so that only members whose ZAID
									// equals the given one are listed.
									User user = Util.USERAPI.getUser(IAMUtil.getLong(gm.getZuid()));
									// only members belonging to this account
 									if (user.getZaid().equals(zaid)) {
										sb.append(gm.getZuid()).append(",");
									}
								}
							}
						} catch (ResourceException e) {
							LOGGER.log(Level.WARNING, "Exception while getting direct unified group members", e);
						}
					}
					String zuids = sb.toString();
					if (Util.isValid(zuids)) {
						MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getDirectGroupMemberZUIDsKey(ZGID), zuids);
						return zuids;
					}
				} else {
					MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getDirectGroupMemberZUIDsKey(ZGID), null);
				}
			}
		}
		return null;
	}

	/**
	 * Renders loadMemberIDsWithSubGroups' map: a member of the group itself appears as its ZUID,
	 * an inherited one as ZUID-g-ZGID of the group it came through. Example: for group 100 with
	 * {5→100, 6→200} the text is "5,6-g-200,". It is cached under the group-member key; a null or
	 * empty map is cached as null.
	 */
	public static String loadGroupMemberIDs(String zaid, long ZGID) throws IAMException {
		
		LinkedHashMap<String, String> u_grpID = loadMemberIDsWithSubGroups(zaid, ZGID);
		if (u_grpID != null && !u_grpID.isEmpty()) {
			String zgid = String.valueOf(ZGID);
			StringBuilder sb = new StringBuilder();
			for (String zuid : u_grpID.keySet()) {
				if(u_grpID.get(zuid).equals(zgid))
					sb.append(zuid).append(",");
				else
					sb.append(zuid).append("-g-").append(u_grpID.get(zuid)).append(",");
			}
			String zuids = sb.toString();
			if(Util.isValid(zuids)) {
				MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getGroupMemberZUIDsKey(ZGID), zuids);
				return zuids;
			}
		}
		else
			MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getGroupMemberZUIDsKey(ZGID), null);
		return null;
	}

	/**
	 * Maps each member ZUID to the ZGID it was found through, in insertion order, the first source
	 * winning: direct members, then sub-group members, then members of parent departments. Returns
	 * null when nothing is found or neither a group nor a unified group exists; IAMExceptions such
	 * as D104 pass through and other exceptions become Z101.
	 */
	public static LinkedHashMap<String, String> loadMemberIDsWithSubGroups(String zaid, long ZGID) throws IAMException {

		try {

            String zgid = String.valueOf(ZGID);
            AccountsProto.Account.Group group = (AccountsProto.Account.Group) GET(Accounts.getGroupURI(zaid, zgid));
            if (group != null) {
                Accounts.GroupMemberURI guri = Accounts.getGroupMemberURI(zaid, zgid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE, Integer.valueOf(1)).and(new Criteria(Accounts.RESOURCE.GROUPMEMBER.IS_MODERATOR, Criteria.Comparator.NOT_EQUALS , Integer.valueOf(AccountsConstants.GroupMemberRole.EXTERNAL_MEMBER.getValue())))).build();
                // getAllMessages reads every page, so the direct member list is complete rather
                // than a single page.
                AccountsProto.Account.Group.GroupMember[] gms = (AccountsProto.Account.Group.GroupMember[]) getAllMessages(guri);
                LinkedHashMap<String, String> zuidsMap = new LinkedHashMap<>();

                if (gms != null) {
                    for (AccountsProto.Account.Group.GroupMember gm : gms) {
                        // Direct members record the ZGID of their parent, which is the group
                        // itself.
                        zuidsMap.put(gm.getZuid(), gm.getParent().getZgid());
                    }
                }

                List<Long> sub_groups = Util.GROUPAPI.getAllSubGroupIDs(ZGID);
                if (sub_groups != null) {
                    for (Long subGrpID : sub_groups) {
                        // Each sub-group contributes at most Util.getProxyAPIResultsThreshold() of
                        // its direct members.
                        List<com.adventnet.iam.GroupMember> gmems = Util.GROUPAPI.getDirectGroupMembers(subGrpID, 0, Util.getProxyAPIResultsThreshold());
                        if (gmems != null) {
                            for (com.adventnet.iam.GroupMember gm : gmems) {
                                if (!zuidsMap.containsKey(gm.getZUID().toString())) {
                                    zuidsMap.put(String.valueOf(gm.getZUID()), String.valueOf(gm.getZGID()));
                                }
                            }
                        }
                    }
                }

                AccountsProto.Account.Group grp = (AccountsProto.Account.Group) GET(Accounts.getGroupURI(zaid, zgid));
                // Department groups also inherit members from above: with DEPT_ID set the parent
                // chain is climbed until that department is reached, otherwise NO_OF_DEPT_LEVELS
                // decides how many levels are climbed.
                if (grp.getGroupType() == AccountsConstants.GroupType.DEPARTMENT.getType()) {

                    String deptID = Util.GROUPAPI.getGroupProperty(ZGID, AccountsConstants.GroupPropertiesName.DEPT_ID.getPropName());
                    if (IAMUtil.isValid(deptID)) {
                        long dept_ID = Long.valueOf(deptID);
                        com.adventnet.iam.Group dept = Util.GROUPAPI.getGroup(dept_ID);
                        // If the DEPT_ID group does not exist, no parents are added and no error
                        // is raised.
                        if (dept != null) {
                            List<String> parent_zgids = new ArrayList<>();
                            boolean isFound = false;
                            long zgid1 = ZGID;
                            // Climbs at most 20 parents, recording each, the department included.
                            // Example: group 100 with parent 200, whose parent 300 is the
                            // department, records [200, 300] and marks it found. A chain that
                            // ends, or runs 20 steps, without reaching the department throws D104.
                            for (int i = 0; i < 20; i++) {
                                AccountsProto.Account.Group.ParentGroup pg = (AccountsProto.Account.Group.ParentGroup) GET(Accounts.getParentGroupURI(zaid, Long.valueOf(zgid1)));
                                if (pg == null) {
                                    break;
                                } else {
                                    parent_zgids.add(pg.getParentZgid());
                                    zgid1 = Long.valueOf(pg.getParentZgid());
                                    if (dept_ID == zgid1) {
                                        isFound = true;
                                        break;
                                    }
                                }
                            }
                            if (isFound) {
                                for (String p_zgid : parent_zgids) {
                                    List<com.adventnet.iam.GroupMember> gmem = Util.GROUPAPI.getDirectGroupMembers(Long.valueOf(p_zgid), 0, Util.getProxyAPIResultsThreshold());
                                    if (gmem != null) {
                                        for (com.adventnet.iam.GroupMember gm : gmem) {
                                            if (!zuidsMap.containsKey(String.valueOf(gm.getZUID()))) {
                                                zuidsMap.put(gm.getZUID().toString(), String.valueOf(gm.getZGID()));
                                            }
                                        }
                                    }
                                }
                            } else {
                                throw new IAMException(IAMException.IAMErrorCode.D104);
                            }
                        }
                    } else {
                        String propValue = Util.GROUPAPI.getGroupProperty(ZGID, AccountsConstants.GroupPropertiesName.NO_OF_DEPT_LEVELS.getPropName());
                        if (IAMUtil.isValid(propValue)) {
                            int no_of_levels = Integer.valueOf(propValue);
                            // A level count of zero or less adds nothing.
                            if (no_of_levels > 0) {
                                long zgid1 = ZGID;
                                for (int i = 0; i < no_of_levels; i++) {
                                    AccountsProto.Account.Group.ParentGroup pg = (AccountsProto.Account.Group.ParentGroup) GET(Accounts.getParentGroupURI(zaid, Long.valueOf(zgid1)));
                                    if (pg == null) {
                                        break;
                                    } else {
                                        com.adventnet.iam.Group g = Util.GROUPAPI.getGroup(IAMUtil.getLong(pg.getParentZgid()));
                                        // Only department-type parents contribute members, and
                                        // zgid1 moves up only when the parent is a department
                                        // group.
                                        if (IAMUtil.isValid(g) && g.getType() == AccountsConstants.GroupType.DEPARTMENT.getType()) {
                                            zgid1 = Long.valueOf(pg.getParentZgid());
                                            List<com.adventnet.iam.GroupMember> gmem = Util.GROUPAPI.getDirectGroupMembers(zgid1, 0, Util.getProxyAPIResultsThreshold());
                                            if (gmem != null) {
                                                for (com.adventnet.iam.GroupMember gm : gmem) {
                                                    if (!zuidsMap.containsKey(String.valueOf(gm.getZUID()))) {
                                                        zuidsMap.put(String.valueOf(gm.getZUID()), String.valueOf(gm.getZGID()));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }
                }

                return zuidsMap.isEmpty() ? null : zuidsMap;

            } else {
            	AccountsProto.Account.UnifiedGroup unifiedGroup = (AccountsProto.Account.UnifiedGroup) GET(Accounts.getUnifiedGroupURI(zaid, zgid));
				if (unifiedGroup != null) {
					Accounts.UnifiedGroupMemberURI guri = Accounts.getUnifiedGroupMemberURI(zaid, zgid, "__DOUBLE_SLASH_").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_TYPE, Integer.valueOf(AccountsConstants.UnifiedGroupMemberType.MEMBER.getValue()))).build();
               		AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember[] gms = (AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember[]) getAllMessages(guri);
               		LinkedHashMap<String, String> zuidsMap = new LinkedHashMap<>();

					if (gms != null) {
						for (AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember gm : gms) {
							// Direct unified-group members are loaded as Users and kept only when
							// their ZAID matches the given one.
							User user = Util.USERAPI.getUser(IAMUtil.getLong(gm.getZuid()));
							// only members belonging to this account
 							if (user.getZaid().equals(zaid)) {
								zuidsMap.put(gm.getZuid(), String.valueOf(gm.getParent().getZgid()));
							}
						}
					}

                	UnifiedGroupVO ugVO = Util.unifiedGroupAPI.getGroup(zgid);
					// Sub-groups of the unified group are expanded into their members irrespective
					// of role, capped by the proxy threshold, again keeping only users of this
					// account and ZUIDs not already present.
					Iterator<UnifiedGroupMemberVO> subGroupsIterator = Util.unifiedGroupAPI.getGroupMembersIterator(ugVO, AccountsConstants.UnifiedGroupMemberType.SUB_GROUP);
					if (subGroupsIterator != null) {
						while (subGroupsIterator.hasNext()) {
							UnifiedGroupMemberVO subGroup = subGroupsIterator.next();
							com.adventnet.iam.Group subGroupEntry = Util.GROUPAPI.getGroup(IAMUtil.getLong(subGroup.getZGID()));
							List<com.adventnet.iam.GroupMember> subGroupMembers = Util.GROUPAPI.getGroupMembersIrrespectiveOfRole(String.valueOf(subGroupEntry.getZGID()), 0, Util.getProxyAPIResultsThreshold());
							if (IAMUtil.isValidCollection(subGroupMembers)) {
								for (com.adventnet.iam.GroupMember subGroupMember : subGroupMembers) {
									if (!zuidsMap.containsKey(String.valueOf(subGroupMember.getZUID()))) {
										User user = Util.USERAPI.getUser(subGroupMember.getZUID().longValue());
										// only members belonging to this account
 										if (user.getZaid().equals(zaid)) {
											zuidsMap.put(String.valueOf(subGroupMember.getZUID()), String.valueOf(subGroupMember.getZGID()));
										}
									}
								}
							}
						}
					}
					return zuidsMap.isEmpty() ? null : zuidsMap;
				}

			}
		} catch (Exception ex) {
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
		return null;
	}

	/**
	 * Returns one window of a group's merged member list: direct members, then sub-group members,
	 * then parent-department members, each ZUID counted once. start is the number of distinct
	 * members to skip and limit the window size; a null ZAID gives null.
	 */
	public static List<com.adventnet.iam.GroupMember> loadGroupMembers(String zaid, long ZGID, int start, int limit) throws IAMException {

		String zgid = String.valueOf(ZGID);

		if (zaid == null) {
			return null;
		}

		// Turns start into a 1-based position so that zuids.size() >= start admits members from
		// the next one on. Example: start 0 becomes 1 and admits the first distinct member; start
		// 2 becomes 3, so the first two distinct ZUIDs are counted but skipped.
		start++;

		AccountsProto.Account.Group g = (AccountsProto.Account.Group) GET(Accounts.getGroupURI(zaid, Long.valueOf(ZGID)));
		if (g != null) {

			// The set holds every distinct ZUID seen across all sources, skipped ones included, so
			// skipping and deduplication run over the merged sequence.
			Set<String> zuids = new HashSet<>();
			List<com.adventnet.iam.GroupMember> list = new ArrayList<>();
			Accounts.GroupMemberURI gmuri = Accounts.getGroupMemberURI(zaid, zgid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE, Integer.valueOf(1)).and(new Criteria(Accounts.RESOURCE.GROUPMEMBER.IS_MODERATOR, Criteria.Comparator.NOT_EQUALS, Integer.valueOf(AccountsConstants.GroupMemberRole.EXTERNAL_MEMBER.getValue())))).build();

			// Only the page GETS returns is read for direct members.
			AccountsProto.Account.Group.GroupMember[] gms = (AccountsProto.Account.Group.GroupMember[]) GETS(gmuri);
			// The group's creator is passed so each converted member carries it.
			list = checkForLimit(gms, g.getCreatedBy(), zuids, list, start, limit);

			// A window already filled by direct members returns early without touching sub-groups
			// or departments.
			if (list.size() >= limit) {
				return list;
			} else {

				List<com.adventnet.iam.Group> sub_groups = Util.GROUPAPI.getAllSubGroups(ZGID);
				if (IAMUtil.isValidCollection(sub_groups)) {
					for (com.adventnet.iam.Group grp : sub_groups) {
						// Sub-group members come from GROUPAPI, capped by the proxy threshold, and
						// follow the same skip-and-count rule.
						List<com.adventnet.iam.GroupMember> gmems = Util.GROUPAPI.getDirectGroupMembers(grp.getZGID(), 0, Util.getProxyAPIResultsThreshold());
						for (com.adventnet.iam.GroupMember gmem : gmems) {
							if (!zuids.contains(String.valueOf(gmem.getZUID()))) {
								zuids.add(String.valueOf(gmem.getZUID()));
								if (zuids.size() >= start) {
									list.add(gmem);
									if (list.size() >= limit) {
										break;
									}
								}
							}
						}
					}
				}

				if (g.getGroupType() == AccountsConstants.GroupType.DEPARTMENT.getType()) {

					String deptID = Util.GROUPAPI.getGroupProperty(ZGID, AccountsConstants.GroupPropertiesName.DEPT_ID.getPropName());

					if (IAMUtil.isValid(deptID)) {
						long dept_ID = Long.valueOf(deptID);
						com.adventnet.iam.Group dept = Util.GROUPAPI.getGroup(dept_ID);
						if (dept != null) {
							List<String> parent_zgids = new ArrayList<>();
							boolean isFound = false;
							long zgid1 = ZGID;
							// Same 20-step climb towards the DEPT_ID department as in
							// loadMemberIDsWithSubGroups; not reaching it throws D104.
							for (int i = 0; i < 20; i++) {
								AccountsProto.Account.Group.ParentGroup pg = (AccountsProto.Account.Group.ParentGroup) GET(Accounts.getParentGroupURI(zaid, Long.valueOf(zgid1)));
								if (pg == null) {
									break;
								} else {
									parent_zgids.add(pg.getParentZgid());
									zgid1 = Long.valueOf(pg.getParentZgid());
									if (dept_ID == zgid1) {
										isFound = true;
										break;
									}
								}
							}
							if (isFound) {
								for (String p_zgid : parent_zgids) {
									// Parent-department members are fetched with the FOLLOWER,
									// MODERATOR, NONE and OWNER roles, with start and limit passed
									// to the API as well.
									List<AccountsConstants.GroupMemberRole> roles = new ArrayList<>(Arrays.asList(AccountsConstants.GroupMemberRole.FOLLOWER, AccountsConstants.GroupMemberRole.MODERATOR, AccountsConstants.GroupMemberRole.NONE, AccountsConstants.GroupMemberRole.OWNER));
									List<com.adventnet.iam.GroupMember> gmems = Util.GROUPAPI.getGroupMembersBasedOnRole(p_zgid, roles, start, limit);
									if (gmems != null) {
										for (com.adventnet.iam.GroupMember gmem : gmems) {
											if (!zuids.contains(String.valueOf(gmem.getZUID()))) {
												zuids.add(String.valueOf(gmem.getZUID()));
												if (zuids.size() >= start) {
													list.add(gmem);
													if (list.size() >= limit) {
														break;
													}
												}
											}
										}
										if (list != null && list.size() >= limit) {
											break;
										}
									}
								}
							} else {
								throw new IAMException(IAMException.IAMErrorCode.D104);
							}
						}
					} else {
						String propValue = Util.GROUPAPI.getGroupProperty(ZGID, AccountsConstants.GroupPropertiesName.NO_OF_DEPT_LEVELS.getPropName());
						if (IAMUtil.isValid(propValue)) {
							int no_of_levels = Integer.valueOf(propValue);
							// More than 20 configured levels fails with U122 before any parent is
							// read.
							if (no_of_levels > 20) {
								throw new IAMException(IAMException.IAMErrorCode.U122);
							}
							if (no_of_levels > 0) {
								long zgid1 = ZGID;
								for (int i = 0; i < no_of_levels; i++) {
									AccountsProto.Account.Group.ParentGroup pg = (AccountsProto.Account.Group.ParentGroup) GET(Accounts.getParentGroupURI(zaid, Long.valueOf(zgid1)));
									if (pg == null) {
										break;
									} else {
										com.adventnet.iam.Group grp = Util.GROUPAPI.getGroup(IAMUtil.getLong(pg.getParentZgid()));
										if (IAMUtil.isValid(grp) && grp.getType() == AccountsConstants.GroupType.DEPARTMENT.getType()) {
											zgid1 = Long.valueOf(pg.getParentZgid());
											List<AccountsConstants.GroupMemberRole> roles = new ArrayList<>(Arrays.asList(AccountsConstants.GroupMemberRole.FOLLOWER, AccountsConstants.GroupMemberRole.MODERATOR, AccountsConstants.GroupMemberRole.NONE, AccountsConstants.GroupMemberRole.OWNER));
											List<com.adventnet.iam.GroupMember> gmems = Util.GROUPAPI.getGroupMembersBasedOnRole(String.valueOf(zgid1), roles, start, limit);
											if (gmems != null) {
												for (com.adventnet.iam.GroupMember gmem : gmems) {
													if (!zuids.contains(String.valueOf(gmem.getZUID()))) {
														zuids.add(String.valueOf(gmem.getZUID()));
														if (zuids.size() >= start) {
															list.add(gmem);
															if (list.size() >= limit) {
																break;
															}
														}
													}
												}
												if (list != null && list.size() >= limit) {
													break;
												}
											}
										}
									}
								}
							}
						}
					}
				}
				// A group whose merged list is empty falls through and returns null.
				if (!list.isEmpty()) {
					return list;
				}
			}
		} else {
			// Unified groups: direct MEMBER entries first through the unified checkForLimit, then
			// sub-group members irrespective of role; this branch returns the list even when it is
			// empty.
			AccountsProto.Account.UnifiedGroup unifiedGroup = (AccountsProto.Account.UnifiedGroup) GET(Accounts.getUnifiedGroupURI(zaid, zgid));
			if (unifiedGroup != null) {
				Set<String> zuids = new HashSet<>();
				List<com.adventnet.iam.GroupMember> list = new ArrayList<>();
				Accounts.UnifiedGroupMemberURI gmuri = Accounts.getUnifiedGroupMemberURI(zaid, zgid, "__DOUBLE_SLASH_").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_TYPE, Integer.valueOf(AccountsConstants.UnifiedGroupMemberType.MEMBER.getValue()))).build();
				AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember[] gms = (AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember[]) GETS(gmuri);
				list = checkForLimit(gms, zuids, list, start, limit);
				if (list.size() >= limit) {
					return list;
				}

           		UnifiedGroupVO ugVO = ProtoToZliteUtil.toUnifiedGroupVO(unifiedGroup);
				Iterator<UnifiedGroupMemberVO> subGroupsIterator = Util.unifiedGroupAPI.getGroupMembersIterator(ugVO, AccountsConstants.UnifiedGroupMemberType.SUB_GROUP);
				if (subGroupsIterator != null) {
					while (subGroupsIterator.hasNext()) {
						UnifiedGroupMemberVO subGroup = subGroupsIterator.next();
						// start and limit are passed to the API as well as applied by the local
						// count.
						List<com.adventnet.iam.GroupMember> gmems = Util.GROUPAPI.getGroupMembersIrrespectiveOfRole(subGroup.getZGID(), start, limit);
						if (gmems != null) {
							for (com.adventnet.iam.GroupMember gmem : gmems) {
								if (!zuids.contains(String.valueOf(gmem.getZUID()))) {
									zuids.add(String.valueOf(gmem.getZUID()));
									if (zuids.size() >= start) {
										list.add(gmem);
										if (list.size() >= limit) {
											break;
										}
									}
								}
							}
							if (list != null && list.size() >= limit) {
								return list;
							}
						}
					}
					return list;
				}
				return list;
			}
		}
		// Reached when neither a group nor a unified group exists, or when a plain group yields no
		// members.
		return null;
	}

	/**
	 * Adds the group members whose zuids are not yet in zuids to the members
	 * list, once the number of collected zuids reaches start, until limit is reached.
	 * 
	 * @param gms
	 *            the group members to add
	 * @param createdBy
	 *            the creator of the group
	 * @param zuids
	 *            zuids already collected
	 * @param members
	 * @param start
	 * @param limit
	 * @return the updated members list
	 * @throws IAMException
	 */
	public static List<com.adventnet.iam.GroupMember> checkForLimit(AccountsProto.Account.Group.GroupMember[] gms, String createdBy, Set<String> zuids, List<com.adventnet.iam.GroupMember> members, int start, int limit) throws IAMException {
		// Null input leaves the list as it is. Example: with start 2, limit 2, an empty set and
		// member ZUIDs a, a, b, c, the repeated a is ignored, a is counted and skipped, b and c
		// are added, and the method returns once the list holds two.
		if (gms != null) {
			for (AccountsProto.Account.Group.GroupMember gm : gms) {
				if (!zuids.contains(gm.getZuid())) {
					zuids.add(gm.getZuid());
					if (zuids.size() >= start) {
						// The group's creator is handed to the conversion together with each
						// member.
						members.add(ProtoToZliteUtil.toGroupMember(createdBy, gm));
						if (members.size() >= limit) {
							return members;
						}
					}
				}
			}
		}
		return members;
	}

	/**
	 * Adds the unified group members of the group's own account whose zuids are
	 * not yet in zuids to the members list, once the number of collected zuids
	 * reaches start, until limit is reached.
	 * 
	 * @param gms
	 *            the unified group members to add
	 * @param zuids
	 *            zuids already collected
	 * @param members
	 * @param start
	 * @param limit
	 * @return the updated members list
	 * @throws IAMException
	 */
	public static List<com.adventnet.iam.GroupMember> checkForLimit(AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember[] gms, Set<String> zuids, List<com.adventnet.iam.GroupMember> members, int start, int limit) throws IAMException {
		if (gms != null) {
			for (AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember gm : gms) {
				if (!zuids.contains(gm.getZuid())) {
					// only members belonging to the group's account
 					User user = Util.USERAPI.getUser(IAMUtil.getLong(gm.getZuid()));
					// Members whose User belongs to another account are neither added to the set
					// nor counted towards start.
					if (user.getZaid().equals(gm.getParent().getZaid())) {
						zuids.add(gm.getZuid());
						if (zuids.size() >= start) {
							// Each member is converted to a unified-group member VO and then to a
							// GroupMember.
							members.add(ProtoToZliteUtil.unifiedGroupMemberToGroupMember(ProtoToZliteUtil.toUnifiedGroupMemberVO(gm)));
							if (members.size() >= limit) {
								return members;
							}
						}
					}
				}
			}
		}
		return members;
	}
    
	/**
	 * Loads all members of an app account for one member status, caches each member message and
	 * the joined zid list, and returns that list, e.g. "5,8,". The service type comes from the
	 * client-portal lookup, and -1 fails with AA100; an empty first page caches a null list.
	 */
	public static String loadAccountmembers(long zaaid, String appName, int appMemberStaus) throws IAMException {

		String zaid = RestProtoUtil.getZAIDFromZAAID("" + zaaid);

		int serviceType = CSUtil.getAppAccountTypeForClientPortalByServiceName(appName);
		if (serviceType == -1) {
			throw new IAMException(IAMException.IAMErrorCode.AA100);
		}
		Accounts.AccountMemberURI accMemUri = Accounts.getAccountMemberURI(zaid, Long.valueOf(zaaid), Integer.valueOf(serviceType));
		// The status filter comes from AppModelUtil, and the role and info sub-resources are
		// requested with each member.
		Criteria memCriteria = AppModelUtil.getCriteriaForAccountMemberStatus(appMemberStaus);
		accMemUri = accMemUri.getQueryString().setCriteria(memCriteria).build();
		accMemUri.addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table());
		accMemUri.addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERINFO.table());
		AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] accMembers = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[]) GETS(accMemUri);
		if (accMembers != null && accMembers.length > 0) {
			StringBuilder sb = new StringBuilder();
			HashMap<MemCacheKey, Message> membersToCache = new HashMap<>();
			for (AccountsProto.Account.AppAccount.AppAccountService.AccountMember accMem : accMembers) {
				long zuid;
				// Members whose zid IAMUtil.getLong turns into -1 are not cached one by one but
				// still appear in the joined list.
				if ((zuid = IAMUtil.getLong(accMem.getZid())) != -1) {
					membersToCache.put(MemCacheConstants.getAccountMemberKey(zaaid, zuid, appName), accMem);
				}
				sb.append(accMem.getZid()).append(",");
			}
			// Each page is written to the app-account pool in one putMultiMessage call.
			MemCacheInternalUtil.putMultiMessage(MemCacheConstants.APPACCOUNT, membersToCache);
			while (accMemUri.hasNext()) {
				// Clearing the map keeps each batch to that page's members only.
				membersToCache.clear();
				// Later pages come through next(), which does not reapply the auth header.
				accMembers = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[]) next(accMemUri);
				if (accMembers != null && accMembers.length > 0) {
					for (AccountsProto.Account.AppAccount.AppAccountService.AccountMember accMem : accMembers) {
						long zuid;
						if ((zuid = IAMUtil.getLong(accMem.getZid())) != -1) {
							membersToCache.put(MemCacheConstants.getAccountMemberKey(zaaid, zuid, appName), accMem);
						}
						sb.append(accMem.getZid()).append(",");
					}
					MemCacheInternalUtil.putMultiMessage(MemCacheConstants.APPACCOUNT, membersToCache);
				}
			}
			String zids = sb.toString();
			if (Util.isValid(zids)) {
				// The list key combines the ZAAID, the app name and the member status.
				MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAccountMemberListKey(zaaid, appName, appMemberStaus), zids);
				return zids;
			}
		} else {
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAccountMemberListKey(zaaid, appName, appMemberStaus), null);
		}
		return null;
	}

	/**
	 * Like the status-only overload but limited to members holding the role zarid, with the role
	 * part of the list's cache key. An invalid app name or zarid, a ZAAID or zarid of -1, an
	 * unknown role name or an unresolvable ZAID return null without caching.
	 */
	public static String loadAccountmembers(int type, long zaaid, String appName, int appMemberStatus, String zarid)
			throws IAMException {

		if (!IAMUtil.isValid(appName) || !IAMUtil.isValid(zarid) || zaaid == -1 || "-1".equalsIgnoreCase(zarid)) {
			return null;
		}
		String role = ProtoUtil.getRoleName(appName, zarid);
		if (role == null) { // Invalid role.
			return null;
		}

		String zaid = RestProtoUtil.getZAIDFromZAAID("" + zaaid);
		if (!IAMUtil.isValid(zaid)) {
			return null;
		}

		// The service type comes from IAMUtil.getAppAccountTypeByServiceName here, not the
		// client-portal lookup of the other overload; -1 fails with AA100.
		int serviceType = IAMUtil.getAppAccountTypeByServiceName(appName);
		if (serviceType == -1) {
			throw new IAMException(IAMException.IAMErrorCode.AA100);
		}
		Accounts.AccountMemberURI accMemUri = Accounts.getAccountMemberURI(zaid, Long.valueOf(zaaid), Integer.valueOf(serviceType));
		Criteria criteria = AppModelUtil.getCriteriaForAccountMemberStatus(appMemberStatus);
		// Member status and role must both match.
		criteria = criteria.and(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID, zarid));
		accMemUri.addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table());
		accMemUri.addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERINFO.table());
		accMemUri = accMemUri.getQueryString().setCriteria(criteria).build();
		AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] accMembers = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[]) GETS(accMemUri);
		if (accMembers != null && accMembers.length > 0) {
			StringBuilder sb = new StringBuilder();
			HashMap<MemCacheKey, Message> membersToCache = new HashMap<>();
			for (AccountsProto.Account.AppAccount.AppAccountService.AccountMember accMem : accMembers) {
				long zuid;
				if ((zuid = IAMUtil.getLong(accMem.getZid())) != -1) {
					membersToCache.put(MemCacheConstants.getAccountMemberKey(zaaid, zuid, appName), accMem);
				}
				sb.append(accMem.getZid()).append(",");
			}
			MemCacheInternalUtil.putMultiMessage(MemCacheConstants.APPACCOUNT, membersToCache);
			while (accMemUri.hasNext()) {
				membersToCache.clear();
				accMembers = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[]) next(accMemUri);
				if (accMembers != null && accMembers.length > 0) {
					for (AccountsProto.Account.AppAccount.AppAccountService.AccountMember accMem : accMembers) {
						long zuid;
						if ((zuid = IAMUtil.getLong(accMem.getZid())) != -1) {
							membersToCache.put(MemCacheConstants.getAccountMemberKey(zaaid, zuid, appName), accMem);
						}
						sb.append(accMem.getZid()).append(",");
					}
					MemCacheInternalUtil.putMultiMessage(MemCacheConstants.APPACCOUNT, membersToCache);
				}
			}
			String zids = sb.toString();
			if (Util.isValid(zids)) {
				// Unlike the other overload, the cache key also includes zarid, so lists for
				// different roles are kept apart.
				MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAccountMemberListKey(zaaid, appName, appMemberStatus, zarid), zids);
				return zids;
			}
		} else {
			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAccountMemberListKey(zaaid, appName, appMemberStatus, zarid), null);
		}
		return null;
	}
    
    /**
     * Loads the org's invitation email addresses, caches the comma-terminated text under a key of
     * ZOID and status, and returns it. A status of -1 matches statuses 1, 3, 0 and 2 instead of a
     * single one.
     */
    public static String loadOrgInvitedEmails(long zoid, int inviteStatus) throws IAMException{
        Accounts.InvitationURI invURI = Accounts.getInvitationURI(Long.valueOf(zoid));
        if(inviteStatus != -1) {
            Criteria statusCri = new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, Integer.valueOf(inviteStatus));
            invURI = invURI.getQueryString().setCriteria(statusCri).build();
        }
    	else {
    		Criteria cri = new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, Integer.valueOf(1)).or
    		(new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, Integer.valueOf(3)))
    		.or(new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, Integer.valueOf(0))).or
    		(new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, Integer.valueOf(2)));
    		invURI = invURI.getQueryString().setCriteria(cri).build();
    	}
        StringBuilder sb = new StringBuilder();
       // No page at all caches a null value; a failing page is logged and ends the method with
       // null, caching nothing, so a partial list is never stored.
       if (invURI.hasNext()) { 
            while(invURI.hasNext()) {
                AccountsProto.Account.Invitation[] invites = null;
                try {
                    invites = invURI.next();
                    if(invites != null && invites.length >0) {
                        for(AccountsProto.Account.Invitation inv : invites) {
                            sb.append(inv.getEmailId()).append(",");
                        }
                    }
                } catch (ResourceException e) {
                    LOGGER.log(Level.WARNING, "Exception while getting orginvite email list for zoid " +  zoid, e);
                    return null;
                }
            }
        
        // Joined text that fails Util.isValid is not cached and null is returned.
        String invEmails = sb.toString();
			if (Util.isValid(invEmails)) {
				MemCacheInternalUtil.putString(MemCacheConstants.ORG, MemCacheConstants.getOrgInvitationsKey(zoid, inviteStatus), invEmails);
				return invEmails;
			}
		} else {
			MemCacheInternalUtil.putString(MemCacheConstants.ORG, MemCacheConstants.getOrgInvitationsKey(zoid, inviteStatus), null);
		}
		return null;
	}
    
    /**
     * Sets a user's role to 0, 1 or 2, clears the user's tickets through NotificationUtil and
     * returns true whenever it does not throw. A null user fails with U101 and any other role with
     * U156.
     */
    public static boolean changeUserRole(User user,int userRole, boolean skipUserValidation) throws IAMException{
        //Validation
        if(user == null) {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }

        if(userRole != 0 && userRole != 1 && userRole != 2 && userRole != 2) {
            throw new IAMException(IAMException.IAMErrorCode.U156);
        }
        // Unless skipped, the user is checked by Util.getValidatedUser and must be accepted by
        // CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole, else ACL01.
        if(!skipUserValidation) {
            Util.getValidatedUser(user);
            if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, false, true)) {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }
        }
        //Change DB
        Accounts.UserURI uuri = Accounts.getUserURI(user.getZaid(), user.getZuid());
        // The message carries only the role and is sent to the user's URI with PUT.
        AccountsProto.Account.User protoUser = AccountsProto.Account.User.newBuilder().setUserRole(userRole).build();
        PUT(uuri, protoUser);
        // Tickets are cleared after the write, so the new role is already stored when that
        // happens.
        NotificationUtil.notifyUserTicketClear(user.getZuid());
        return true;
    }

	/**
	 * Splits ids into batches of at most 1000; null input throws NullPointerException with the
	 * given message. Up to 1000 ids come back as one batch holding the same array, not a copy.
	 */
	public static <T> Object[][] splitIds(final T[] ids) throws IAMException {
		Objects.requireNonNull(ids, "Ids to be split cannot be null");
		if (ids.length > 1000) {
			int index = 0;
			final int batchSize = 1000;
			// Example: 2500 ids give (2500 + 999) / 1000 = 3 batches, copied from the ranges [0,
			// 1000), [1000, 2000) and [2000, 2500).
			int numBatches = (ids.length + batchSize - 1) / batchSize; // Ceiling division
			Object[][] result = new Object[numBatches][];
			for (int i = 0; i < ids.length; i += batchSize) {
				int end = Math.min(i + batchSize, ids.length);
				result[index++] = Arrays.copyOfRange(ids, i, end);
			}
			return result;
		} else {
			return new Object[][] { ids };
		}
	}

    /*
     * Copies the message without the named fields (always including parent and
     * ip_audit_info) unless onlyChild is set, cleaning nested messages the same way.
     */
    
    public static Message cleanUpResource(Message message, List<String> names, boolean onlyChild) {
    	// The names list is changed in place: "parent" and "ip_audit_info" are appended on every
    	// call, nested ones included, so the caller's list grows; a fixed-size list such as one
    	// from Arrays.asList makes the add throw, and the catch then returns the original message.
    	// Field names are lowercased before matching, so entries must be lowercase. A null message
    	// gives null.
    	Message.Builder builder = null;
    	try {
			if (message != null) {
				builder = message.newBuilderForType();
				if (names == null) {
					names = new ArrayList<String>();
				}
				names.add("parent");
				names.add("ip_audit_info");
				Map<Descriptors.FieldDescriptor, Object> msgCache = message.getAllFields();
				String name;
				Descriptors.FieldDescriptor fd;
				// Only the fields getAllFields returns are visited and copied.
				for (Map.Entry<Descriptors.FieldDescriptor, Object> fe : msgCache.entrySet()) {
					name = fe.getKey().getName().toLowerCase();
					// onlyChild keeps the named fields on this message; nested messages are always
					// cleaned with onlyChild false.
					if (names.contains(name) && !onlyChild) {
						continue;
					}
					fd = fe.getKey();
					// Message-typed fields are rebuilt recursively, repeated ones element by
					// element, and all other fields are copied as they are. Example: names
					// ["zuid"] on a message with zuid, name and a nested parent drops zuid and
					// parent and keeps name.
					if (fd.getType() == Descriptors.FieldDescriptor.Type.MESSAGE) {
						if (fd.isRepeated()) {
							builder.setField(fd, cleanUpResource((List) fe.getValue(), names));
						} else {
							builder.setField(fd, cleanUpResource((Message) fe.getValue(), names, false));
						}
					} else {
						builder.setField(fd, fe.getValue());
					}
				}
			}
			return builder != null ? builder.build() : null;
		} catch (Exception e) {
			// Any failure is logged at SEVERE, the message itself at FINE, and the original
			// message is returned.
			LOGGER.log(Level.SEVERE, "Clean up failed for message ", e);
			LOGGER.log(Level.FINE, "Clean up message {0}", new Object[] { message });
		}
    	return message;
    }

    /**
     * Cleans each element with onlyChild false, keeping the order; null or empty input gives null.
     */
    private static List<Message> cleanUpResource(List<? extends Message> messages, List<String> names) {
        if(messages != null && !messages.isEmpty()) {
            List<Message> mar = new ArrayList<>(messages.size());
            for(Message msg : messages) {
                mar.add(cleanUpResource(msg, names, false));
            }
            return mar;
        }
        return null;
    }
    
    /**
     * Array form of the same: null or empty input gives null, otherwise a new array of the cleaned
     * messages in the same order.
     */
    public static Message[] cleanUpResource(Message[] messages, List<String> names) {
        if(messages != null && messages.length >= 1) {
            Message[] mar = new Message[messages.length];
            int i = 0;
            for(Message msg : messages) {
                mar[i++] = cleanUpResource(msg,names,false);
            }
            return mar;
        }
        return null;
    }
}
