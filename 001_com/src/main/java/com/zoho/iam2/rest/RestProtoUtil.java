/*
 * Wraps REST resource calls and uses them to translate between account, user, group and
 * app-account identifiers and to load member and id lists into memcache. The GETS, COUNT, DELETE,
 * POST, PUT and POSTonPUT wrappers first pass the URI through setAuthHeader, which adds a
 * mail-disabling header and an auth header taken from the current thread's ticket or auth header;
 * they then turn a ResourceException into an IAMException through throwIAMException. Several
 * lookups read memcache first when BeanProxy reports caching enabled, and write results back,
 * including a "null" text for misses. The load methods page through users, groups, group members,
 * app account members or invitations and join the ids with commas. They cache that string, or null
 * when nothing is found, under a key built from their arguments.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.Group;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.VO;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.util.CSUtil;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Util class for REST API and Proto
 *
 */
public class RestProtoUtil {

	private static final Logger LOGGER = Logger.getLogger(RestProtoUtil.class.getName());

	@Deprecated
	public static final String SAML_AUTH_DOMAIN_NAME = "saml";

	/**
	 * Read once, when the class is initialised, from the system property max.authtoken.validity,
	 * with 25920000 as the default; a property that is not a plain number makes Long.parseLong
	 * throw during class initialisation.
	 */
	public static final long MAX_AUTHTOKEN_VALIDITY = Long.parseLong(System.getProperty("max.authtoken.validity", String.valueOf(25920000)));

	/**
	 * Set the name user builders
	 * @param   ub    User.Builder obj
	 * @param   name  Full name (First name + Last name)
	 */
	public static void setName(AccountsProto.Account.User.Builder ub,String name){
		// A null name leaves the builder untouched, so any first and last name already set on it
		// stay as they were.
		if(name != null)
		{
			// Only the first space splits the name: "Ana Maria Lee" gives first name "Ana" and
			// last name "Maria Lee"; a name with no space becomes the first name, with an empty
			// last name.
			if(name.contains(" "))
			{
				ub.setFirstName(name.substring(0,name.indexOf(' ')));
				// The substring starts at the space itself, so trim() removes it; with a leading
				// space, as in " Ann", the first name becomes "" and the last name "Ann".
				ub.setLastName(name.substring(name.indexOf(' '),name.length()).trim());
			}
			else
			{
				ub.setFirstName(name);
				ub.setLastName("");
			}
		}
	}

	/**
	 * Both overloads end in Util.USERAPI.getZAIDFromZUID, so the long form just converts the id to
	 * its decimal text.
	 */
	public static String getZAIDFromZUID(long zuid) throws IAMException
	{
		return getZAIDFromZUID(String.valueOf(zuid));
	}
	
	public static String getZAIDFromZUID(String zuid) throws IAMException
	{
		return Util.USERAPI.getZAIDFromZUID(zuid);
	}
	
	/**
	 * Returns the user password set time in milliseconds
	 * @param zuid
	 * @return password set time
	 */
	public static long getUserPasswordSetTime(long zuid) {
		// -1 means unknown. It is returned for a zuid of -1, for a user with no password record,
		// for a cached null marker, and for any exception.
		long PasswordSetTime = -1;

		try {
			if(zuid == -1) {
				return PasswordSetTime;
			}

			// The cache is checked before the store; a hit returns at once, and a cached null
			// marker gives -1 without any REST call.
			if (BeanProxy.isCacheEnabled()) {
				String passwordSetTimeStr = MemCacheUtil.get(MemCacheConstants.USER,
						MemCacheConstants.getUserPasswordSetTimeKey(zuid));

				if (passwordSetTimeStr != null) {
					LOGGER.log(Level.FINE,"getUserPasswordSetTime: From memcache passwordSetTimeStr is {0}, ZUID is {1}", new Object[]{passwordSetTimeStr, zuid});
					return MemCacheUtil.isNullValue(passwordSetTimeStr) ? -1 : Util
							.getLong(passwordSetTimeStr);
				}
				LOGGER.log(Level.FINE,"getUserPasswordSetTime: password set time is not available in memcache. ZUID is {0}", zuid);
			}

			// A zuid with no ZAID skips the fetch, leaves u null, and so ends with -1, which is
			// then cached as "null".
			String zaid = getZAIDFromZUID(String.valueOf(zuid));
			AccountsProto.Account.User u = (zaid != null)? (AccountsProto.Account.User) GET(Accounts.getUserURI(zaid, zuid).addSubResource(Accounts.RESOURCE.PASSWORD.table())) : null;
			if (u != null && u.hasPassword()) {
				AccountsProto.Account.User.Password p = u.getPassword();
				if (p.getPassword().length() == 32) {
					// 32-char password: the salt holds the set time
					PasswordSetTime = VO.getLong(p.getSalt());
				}
				else {
					// For other passwords the modified time is used, falling back to the user's
					// created time when the password has no modified time set.
					PasswordSetTime = p.hasModifiedTime() ? p.getModifiedTime() : u.getCreatedTime();					
				}
				LOGGER.log(Level.FINE,"getUserPasswordSetTime: From DB password set time is {0}, ZUID is {1}", new Object[]{PasswordSetTime, zuid});
			}
			else {
				LOGGER.log(Level.FINE,"getUserPasswordSetTime: Password object is not present in DB. ZUID is {0}, user is {1}", new Object[]{zuid, u});
			}

			if (BeanProxy.isCacheEnabled()) {
				// The result is cached even when it is -1, stored as the text "null", so the next
				// call returns from the cache branch instead of querying again.
				MemCacheInternalUtil.putString(MemCacheConstants.USER, MemCacheConstants.getUserPasswordSetTimeKey(zuid), PasswordSetTime == -1 ? "null" : String.valueOf(PasswordSetTime));
			}

		}catch (Exception e) {
			// Every failure, including cache or ZAID lookup errors, is logged and mapped to -1;
			// nothing is cached on this path.
			LOGGER.log(Level.WARNING,"Exception occurred while getting the password set time. ZUID " + zuid, e);
			return -1;
		}

		return PasswordSetTime;
	}
	
	/**
	 * Resolves an email address or a user name to the ZUID entry that counts as the primary one;
	 * returns null for a null name or when no entry qualifies.
	 */
	public static AgentResourceProto.ZAID.ZUID getActualZUIDFromUserName(String userName) throws ResourceException
	{
		if(userName != null)
	    {
			Criteria c;
			
			// The presence of "@" alone decides whether the value is matched as an email address
			// or as a user name.
			if(userName.contains("@")){
				c = new Criteria(AgentResource.RESOURCE.EMAIL.EMAIL_ID, userName);
			}
			else {
				c = new Criteria(AgentResource.RESOURCE.USERNAME.USER_NAME, userName);
			}
			
			AgentResourceProto.ZAID.ZUID[] zUIDs = AgentResource.getZUIDURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@").getQueryString().setCriteria(c).build().GETS();
			 if(zUIDs != null && zUIDs.length > 0)
			    {
			        for(AgentResourceProto.ZAID.ZUID zUID : zUIDs)
			        {
			            // The first entry that either has no valid primary ZUID or whose ZUID
			            // equals its own primary ZUID is returned; entries pointing to another
			            // primary are skipped.
			            if(!Util.isValid(zUID.getPrimaryZuid())||zUID.getZuid().equals(zUID.getPrimaryZuid()))
			            {
			                return zUID;
			            }
			        }
			    }	        
	    }
	    return null;
	}

        /**
         * Any value getActualZUIDFromUserName accepts works here, so a plain user name also
         * resolves.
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

        public static String getZUIDFromScreenName(String zaid,String screenName) throws IAMException
        {
                AccountsProto.Account.User.ScreenName sname = (AccountsProto.Account.User.ScreenName) GET(Accounts.getScreenNameURI(zaid,"_@DOUBLE_SLASH@",screenName));
                // The ZUID comes from the screen name's parent user; null when the screen name is
                // not found.
                return sname!=null?sname.getParent().getZuid():null;
        }

        /**
         * An invalid zaid returns null before any lookup; an unknown screen name also gives null.
         */
        public static User getUserFromScreenName(String zaid, String screenName) throws IAMException
        {
            if(IAMUtil.isValid(zaid))
            {
                String zuid = getZUIDFromScreenName(zaid, screenName);
                return (User)(IAMUtil.isValid(zuid)?Util.USERAPI.getUserFromZUID(zuid):null); 
            }
            return null;
        }

        public static User getUser(String zaid, String loginID) throws IAMException
        {
            if(IAMUtil.isValid(zaid) &&  IAMUtil.isValid(loginID))
            {
                // The portal lookup by zaid and login ID is tried first.
                User user =  Util.clientPortalAPI.getUser(zaid, loginID);
                if(user == null)
                {
                    AccountsProto.Account acc = (AccountsProto.Account) GET(Accounts.getAccountURI(zaid));
                    // Only for a PARTNER account, compared case-insensitively, does the lookup
                    // fall back to a global search by login ID alone; other account types return
                    // the portal result, which may be null.
                    if(acc!=null && AccountsConstants.AccountType.PARTNER.name().equalsIgnoreCase(acc.getAccountType()))
                    {
                        user = Util.USERAPI.getUser(loginID);
                    }
                }
                return user;
            }
            return null;
        }

        
        public static String getZAIDFromZGID(String zgid) throws IAMException
        {
            if(zgid == null)
            {
                return null;
            }
            // GET returns a Message, so the result is cast through Object to the ZGID type; a
            // missing record gives null.
            AgentResourceProto.ZAID.ZGID zgidObj = (AgentResourceProto.ZAID.ZGID) (Object) GET(AgentResource.getZGIDURI("_@DOUBLE_SLASH@", zgid));
            return (zgidObj==null)?null:zgidObj.getZaid();
        }
        
        public static String getZAIDFromZGID(long zgid) throws IAMException
        {
            return getZAIDFromZGID(String.valueOf(zgid));
        }
        
        
        public static String getZAIDFromZAAID(long zaaid) throws IAMException
        {
            return getZAIDFromZAAID(String.valueOf(zaaid));
        }
        
        public static String getZAIDFromZAAID(String zaaid) throws IAMException
        {	            
        	if(zaaid == null) {
        		return null;
        	}
        	
        	String zaid = null;
            // With caching disabled zaid stays null, so the lookup always goes to the store.
            if (BeanProxy.isCacheEnabled()){
                zaid = MemCacheUtil.get(MemCacheConstants.APPACCOUNT, MemCacheConstants.getZAIDZAAIDKey(IAMUtil.getLong(zaaid)));
                if (MemCacheUtil.isNullValue(zaid)){
                	return null;
                }
            }
            
            // A cache miss, or a cached value isValidFromCache rejects, leads to a REST lookup of
            // the ZAAID record.
            if (!IAMUtil.isValidFromCache(zaid)) {
                AgentResourceProto.ZAID.ZAAID zaaidObj = (AgentResourceProto.ZAID.ZAAID) (Object) GET(AgentResource.getZAAIDURI("_@DOUBLE_SLASH@", zaaid));    	            
	            zaid = (zaaidObj==null)?null:zaaidObj.getZaid();
	               
	            if (BeanProxy.isCacheEnabled()) {
                    // String.valueOf turns a missing zaid into the text "null", so a ZAAID with no
                    // ZAID is cached as well, under the key built from the numeric zaaid.
                    MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getZAIDZAAIDKey(IAMUtil.getLong(zaaid)), String.valueOf(zaid));
	            }     
            }
            
            return zaid;
        }
        
        /**
         * Resolves a ZAAID to its ZAID only when that ZAID's auth type is PORTAL, using its own
         * cache key separate from getZAIDFromZAAID.
         */
        public static String getPortalZAIDFromZAAID(String zaaid) throws IAMException
        {
        	if(zaaid == null) {
        		return null;
        	}
        	
        	String zaid = null;
            if(BeanProxy.isCacheEnabled()) {
                zaid = MemCacheUtil.get(MemCacheConstants.APPACCOUNT, MemCacheConstants.getClientPortalZaidkey(zaaid));
                if(MemCacheUtil.isNullValue(zaid)){
                	return null;
                }
            }
            
            if (!IAMUtil.isValidFromCache(zaid)) {
                Criteria crit = new Criteria(AgentResource.RESOURCE.ZAAID.ZAAID, zaaid);
                // Unlike getZAIDFromZAAID, this queries the ZAID collection with a ZAAID criterion
                // and takes the first result.
                AgentResourceProto.ZAID zaidObj = (AgentResourceProto.ZAID) (Object) GET(AgentResource.getZAIDURI("_@DOUBLE_SLASH@").getQueryString().setCriteria(crit).build());
	            
	            // A ZAID whose auth type is not PORTAL (compared case-insensitively) is treated as
	            // not found and cached as "null".
	            zaid = (zaidObj != null && zaidObj.getAuthType().equalsIgnoreCase("PORTAL"))?zaidObj.getZaid():null;	                  
                
        		if(BeanProxy.isCacheEnabled()) {
        			MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getClientPortalZaidkey(zaaid), String.valueOf(zaid));
        		}   
            }

            return zaid;
        }

        /**
         * Never throws: a null email, an unresolvable email or any exception gives null, with
         * exceptions logged at INFO.
         */
        public static String getZAIDFromEmail(String emailid) {
            try {
                if (emailid == null) {
                    return null;
                }

                AgentResourceProto.ZAID.ZUID zUID = getActualZUIDFromUserName(emailid);
                if (zUID == null) {
                    return null;
                }

                return zUID.getZaid();
            } catch (Exception ex) {
                LOGGER.log(Level.INFO, null, ex);
            }
            return null;
        }
        
        /**
         * An invalid account name returns null without a call; lookup errors are logged at INFO
         * and also give null.
         */
        public static String getZAIDFromAccountName(String acname) 
        {
            try {
                if(!IAMUtil.isValid(acname)) {
                    return null;
                }
                AgentResourceProto.ZAID.AccountName accountNameObj = (AgentResourceProto.ZAID.AccountName) GET(AgentResource.getAccountNameURI("_@DOUBLE_SLASH@", acname));
                return (accountNameObj==null)?null:accountNameObj.getZaid();
            } catch (Exception ex) {
                LOGGER.log(Level.INFO, null, ex);
            }
            return null;

        }
        
        /**
         * Only the first message of the result is kept; a null or empty result gives null.
         */
        public static Message GET(URI uri) throws IAMException
        {
            Message m[] = GETS(uri);
            return (m==null||m.length<=0)?null:m[0];
        }
        /**
         * Changes the given URI in place. The DISABLE_MAIL header is added unless the URI's
         * "send.mail" attribute is the text "true" in any case. A null URI is returned unchanged.
         */
        public static URI setAuthHeader(URI uri)
        {
        	if(uri!=null) 
        	{
        		if(!"true".equalsIgnoreCase((String)uri.getAttribute("send.mail")))
        		{
        			uri.addHeader(RESTConstants.HTTPHeader.DISABLE_MAIL.getName(),"true");
        		}
				// A header from the current ticket is built only when the URI has no auth header,
				// or an empty one. Otherwise the thread's current auth header, if non-empty, is
				// set, and it replaces any header the URI already carried.
				if((uri.getAuthHeader()==null || "".equals(uri.getAuthHeader().toString())) && IAMUtil.getCurrentTicket()!=null)
				{
					AuthHeader ah=AuthHeader.getInstance(IAMUtil.getCurrentTicket(),(String)AccountsConfiguration.COOKIE_DOMAIN.getValue());
					// The zaid and zuid are set on the header only when a current user is present;
					// a ticket without a user gives a header without them.
					if(IAMUtil.getCurrentUser()!=null)
					{
						ah.setZaid(IAMUtil.getCurrentUser().getZaid()); 
						ah.setZuid(IAMUtil.getCurrentUser().getZUID()+"");
					}
					return uri.setAuthHeader(ah);
				}
				else if(AccountsUtil.getCurrentAuthHeader()!=null && !"".equals(AccountsUtil.getCurrentAuthHeader().toString())) 
				{
					return uri.setAuthHeader(AccountsUtil.getCurrentAuthHeader()); 
				}
			}
			return uri;
        }
        /**
         * Builds the same ticket-based header as setAuthHeader without touching a URI; null when
         * the thread has no current ticket.
         */
        public static AuthHeader getAuthHeader()
        {
            if(IAMUtil.getCurrentTicket()!=null)
            {
                AuthHeader ah=AuthHeader.getInstance(IAMUtil.getCurrentTicket(),(String)AccountsConfiguration.COOKIE_DOMAIN.getValue());
                if(IAMUtil.getCurrentUser()!=null)
                {
                    ah.setZaid(IAMUtil.getCurrentUser().getZaid());
                    ah.setZuid(IAMUtil.getCurrentUser().getZUID()+"");
                }
                return ah;
            }
            return null;
        }
        /**
         * A ResourceException is logged at FINE and handed to throwIAMException; null is returned
         * only if that call returns normally.
         */
        public static Message[] GETS(URI uri) throws IAMException
        {
            try{
               return setAuthHeader(uri).GETS();
            }catch(ResourceException ex)
            {
                LOGGER.log(Level.FINE, null, ex);
                com.zoho.accounts.internal.util.Util.throwIAMException(ex);
            }
            return null;
        }
        /**
         * Same error handling as GETS, with -1 as the value returned if throwIAMException returns.
         */
        public static long COUNT(URI uri) throws IAMException
        {
            try{
               return setAuthHeader(uri).COUNT();
            }catch(ResourceException ex)
            {
                LOGGER.log(Level.FINE, null, ex);
                com.zoho.accounts.internal.util.Util.throwIAMException(ex);
            }
            return -1;
        }
        /**
         * Returns true only when the DELETE itself reports true; a false report falls through to
         * false without an exception.
         */
        public static boolean DELETE(URI uri) throws IAMException
        {
            try{
               if(setAuthHeader(uri).DELETE() == true){
                   return true;
               }
            }catch(ResourceException ex)
            {
                // A 404 code recorded in the URI's representation is turned into false instead of
                // an exception; other errors go to throwIAMException.
                if(uri.getRepresentation()!=null && uri.getRepresentation().getPBROrBuilder().getHttpResponseCode()==404)
                return false;
                LOGGER.log(Level.FINE, null, ex);
                com.zoho.accounts.internal.util.Util.throwIAMException(ex);
            }
            return false;
        }
        public static URI POSTonPUT(URI uri,Message m) throws IAMException
        {
            try{
               return setAuthHeader(uri).POSTONPUT(m);
            }catch(ResourceException ex)
            {
                LOGGER.log(Level.FINE, null, ex);
                com.zoho.accounts.internal.util.Util.throwIAMException(ex);
            }
            return null;
        }
        public static URI PUT(URI uri,Message m) throws IAMException
        {
            try{
               return setAuthHeader(uri).PUT(m);
            }catch(ResourceException ex)
            {
                LOGGER.log(Level.FINE, null, ex);
                com.zoho.accounts.internal.util.Util.throwIAMException(ex);
            }
            return null;
        }

        /**
         * Does not call setAuthHeader, so later pages are requested with whatever headers the URI
         * was given on the first call.
         */
        public static Message[] next(URI uri) throws IAMException
        {
            try{
               return uri.next();
            }catch(ResourceException ex)
            {
                LOGGER.log(Level.FINE, "Exception while getting next for uri "+(uri != null ? uri.toString() : " Null URI" ), ex);
                com.zoho.accounts.internal.util.Util.throwIAMException(ex);
            }
            return null;
        }
        public static URI POST(URI uri,Message m) throws IAMException
        {
            try{
               return setAuthHeader(uri).POST(m);
            }catch(ResourceException ex)
            {
                LOGGER.log(Level.FINE, null, ex);
                com.zoho.accounts.internal.util.Util.throwIAMException(ex);
            }
            return null;
        }
        
        /**
         * Error code Z102 is logged and the request URI itself is returned, so callers get a
         * non-null URI in that case too.
         */
        public static URI POST_NoDuplicateError(URI uri,Message m) throws IAMException
        {
            try{
               return setAuthHeader(uri).POST(m);
            }catch(ResourceException ex)
            {
            	if(ex.getErrorCodeObj() == ResourceException.ResourceErrorCode.Z102) {
            		LOGGER.log(Level.FINE, null, ex);
            		return uri;
            	}
                LOGGER.log(Level.FINE, null, ex);
                com.zoho.accounts.internal.util.Util.throwIAMException(ex);
            }
            return null;
        }
        
        public static URI POST(URI uri,Message[] m) throws IAMException
        {
            try{
               return setAuthHeader(uri).POST(m);
            }catch(ResourceException ex)
            {
                LOGGER.log(Level.FINE, null, ex);
                com.zoho.accounts.internal.util.Util.throwIAMException(ex);
            }
            return null;
        }




        /**
         * Long.parseLong throws NumberFormatException for null or non-numeric text.
         */
        public static Long castZID(String createdBy)
        {
            return Long.parseLong(createdBy);
        }
        /**
         * No lookup is made: the numeric id is returned as its decimal text.
         */
        public static String getZAIDFromZOID(long zoid) 
        {
        	return String.valueOf(zoid);
        }




        
        /**
         * The path places the zuid both as the parent id under the combined account.user table
         * name and as the user id; getUserStatus builds the same path.
         */
        public static URI getUserURI(long zuid) 
        {
        	return Accounts.setPath(new Object[]{Accounts.RESOURCE.ACCOUNT.table()+"."+Accounts.RESOURCE.USER.table(), zuid, Accounts.RESOURCE.USER.table(), zuid});
        }
        
        /**
         * Resolves the email to its primary ZUID entry and fetches that user with the
         * sub-resources ProtoToZliteUtil adds; every failure is logged at FINE and gives null.
         */
        public static AccountsProto.Account.User getUser(String emailid) 
        {
            try {
                if (emailid == null) {
                    return null;
                }

                AgentResourceProto.ZAID.ZUID zUID = getActualZUIDFromUserName(emailid);
                if (zUID == null) {
                    return null;
                }

                URI uri = Accounts.getUserURI(zUID.getZaid(), zUID.getZuid());
                return (AccountsProto.Account.User) GET(ProtoToZliteUtil.toUserURIWithSubResources(uri));
            } catch (Exception e) {
                LOGGER.log(Level.FINE, null, e);
            }
            return null;
        }
	
        public static AccountsProto.Account.User getUserByZUID(String zuid) 
        {
            try {
            	String zaid;
                // zaid is assigned inside the condition, so the ZAID lookup runs only for a valid
                // zuid; an invalid zuid or ZAID gives null.
                if (!Util.isValid(zuid) || !Util.isValid((zaid = getZAIDFromZUID(zuid)))) {
                    return null;
                }

                URI uri = Accounts.getUserURI(zaid, zuid);
                return (AccountsProto.Account.User) GET(uri);
            } catch (Exception e) {
                LOGGER.log(Level.FINE, null, e);
            }
            return null;
        }        
        
        /**
         * Returns the ZAAID of the app account named after the service, creating it if absent, and
         * makes sure the zuid is a member with the service's Admin role.
         */
        public static String createAppAccount(String zaid,String zuid,String servicename,int type) throws IAMException
        {
        	try
            {
            	Accounts.AppAccountURI apuri = Accounts.getAppAccountURI(zaid);
            	// The existing app account is found by app name; GET keeps only the first match.
            	apuri = apuri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.APP_NAME, servicename)).build();
            	
            	AccountsProto.Account.AppAccount aa = (AccountsProto.Account.AppAccount) GET(apuri);     	    	
	            
            	String zaaid;
            	// A new app account uses the service name both as app name and as screen name, and
            	// its ZAAID is read from the URI the POST returns.
            	if(aa == null){
	            	aa = (AccountsProto.Account.AppAccount.newBuilder().setAppName(servicename).setScreenName(servicename).setZuid(zuid).setServiceType(type).build());
	                zaaid = POST(Accounts.getAppAccountURI(zaid), aa).getResourceInstance();
            	}
            	else{
            		zaaid = aa.getZaaid();
            	}
            	
            	// The member URI and its GET and POST are called directly, not through the
            	// wrappers here, so setAuthHeader is not applied to them.
            	Accounts.AccountMemberURI aamuri = Accounts.getAccountMemberURI(zaid, zaaid,type, zuid);
            	AccountsProto.Account.AppAccount.AppAccountService.AccountMember aam = aamuri.GET();
            	if(aam == null){
            		
            		// The Admin role is required; without it the method throws Z101 and adds no
            		// member, although an app account created above stays in place.
            		String zarid = ProtoUtil.getZarid(servicename, "Admin");
            		
	            	if(zarid == null){
	            		LOGGER.log(Level.SEVERE, "@@@@ Admin ZARID not exists for this service :: {0}", servicename);
	            		throw new IAMException(IAMException.IAMErrorCode.Z101, "Admin ZARID not exists for "+servicename);
	            	}
	            	
	            	AccountsProto.Account.AppAccount.AppAccountService.AccountMember member = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder().setZid(zuid).setZidType("user").addAccountMemberRole(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid)).build();
	            	aamuri.POST(member);
            	}            	
	            return zaaid;   
            }
        	catch(IAMException ex)
            {
        		// IAMException is rethrown unchanged so its error code survives; any other
        		// exception is wrapped as Z101.
        		throw ex;
            }
            catch (Exception ex)
            {
            	throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
            }
        }  
       
        /**
         * Defaults the status to 1 and looks the service up by name; an unknown service reaches
         * the null check below.
         */
        public static boolean createAccount(long zuid, String serviceName) throws IAMException {
            Service service = Util.SERVICEAPI.getService(serviceName);
            return createAccount(zuid, service, 1);
        }

        public static boolean createAccount(long zuid, int serviceId, int status) throws IAMException {
            Service service = Util.SERVICEAPI.getService(serviceId);
            return createAccount(zuid, service, status);
        }

        /**
         * A null service throws S101. Otherwise the user's service details for that service are
         * written with the given status, and the method returns true.
         */
        public static boolean createAccount(long zuid, Service service, int status) throws IAMException 
        {
            try 
            {
                if(service==null) {
                    throw new IAMException(IAMException.IAMErrorCode.S101);
                }
                
                String zuidStr = String.valueOf(zuid);
                String zaid = getZAIDFromZUID(zuidStr);
                
                String serviceIDStr = String.valueOf(service.getServiceId());
                Accounts.UserServiceDetailsURI usduri = Accounts.getUserServiceDetailsURI(zaid, zuidStr, serviceIDStr);
                // POSTonPUT is used for both a new and an existing entry, keyed by the service id
                // as text.
                POSTonPUT(usduri,AccountsProto.Account.User.UserServiceDetails.newBuilder().setIsActive(status).setAppId(serviceIDStr).build());	            
                return true;
            } catch(IAMException ex) {
                // Error code API109 is the one failure reported as false; other IAMExceptions
                // propagate, and other exceptions become Z101.
                if(IAMException.IAMErrorCode.API109 == ex.getErrorCodeObj()) {
                    return false;
                }
                throw ex;
            } catch (Exception ex) {
                throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
            }
        } 
        
        public static AccountsProto.Account.User.UserServiceDetails getAccounts(String zaid , String zuid,String serviceId) throws IAMException
        {  
        	return (AccountsProto.Account.User.UserServiceDetails) GET(Accounts.getUserServiceDetailsURI(zaid,zuid, serviceId));
        }
        
        /**
         * A null zaid is looked up from the zuid first, then every service-details entry of the
         * user is fetched.
         */
        public static AccountsProto.Account.User.UserServiceDetails[] getAllUserServiceDetails(String zaid , long zuid) throws IAMException
        {  
        	if(zaid == null){
        		zaid = getZAIDFromZUID(String.valueOf(zuid));
        	}
        	String zuidStr = String.valueOf(zuid);
        	return (AccountsProto.Account.User.UserServiceDetails[]) GETS(Accounts.getUserServiceDetailsURI(zaid, zuidStr));
        }
        /**
         * The zaid and zuid come from an AuthHeader built from the token alone, with no cookie
         * domain.
         */
        public static Accounts.AuthTokenURI getAuthTokenURI(String authToken)
        {
        	AuthHeader ah =  AuthHeader.getInstance(authToken, null);
        	return Accounts.getAuthTokenURI(ah.getZaid(), ah.getZuid(), authToken);
        }
        
        /**
         * Returns the account's zaid as a long for any account type other than PERSONAL or ED,
         * compared case-insensitively; those two types and a null account give -1.
         */
        public static long checkPersonalAccount(AccountsProto.Account account)
        {
        	if(account != null)
        	{
        		if (!account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.PERSONAL.toString())&& !account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.ED.toString())) 
        		{
        			return IAMUtil.getLong(account.getZaid());			
        		}
        		return -1;
        	}
        	return -1;
        }
        
        /**
         * Conversion is allowed only for PERSONAL, ORG or CENTRALORG accounts whose zaid is not
         * AccountsConstants.CLOSED_ACCOUNT; a null account gives false.
         */
        public static boolean isPartnerConversionAllowed(AccountsProto.Account account)
        {
            if (account!=null && (account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.PERSONAL.toString())||
								  account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.ORG.toString())||
								  account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CENTRALORG.toString()) ) &&
								  !AccountsConstants.CLOSED_ACCOUNT.equalsIgnoreCase(account.getZaid()))
            {
                return true;
            }
        	return false;
        }
        
        
    
    /**
     * Fetches the user through the same path shape as getUserURI; -1 for a null zuid or a missing
     * user.
     */
    public static int getUserStatus(String zuid) throws IAMException
    {
    	if(zuid != null)
    	{
    		AccountsProto.Account.User user = (AccountsProto.Account.User) GET(Accounts.setPath(new Object[]{Accounts.RESOURCE.ACCOUNT.table()+"."+Accounts.RESOURCE.USER.table(), zuid, Accounts.RESOURCE.USER.table(), zuid}));
    		
    		return user != null ? user.getUserStatus() : -1;
    	}
    	return -1;    	
    }
    
    /**
     * DELETE maps to "delete", PUT to "update", and any other method, including null, to "insert".
     */
    public static String getOperation(Transferer.Method method)
    {
    	String operation = "insert";
    	if(method == Transferer.Method.DELETE)
    		operation = "delete";
    	else if(method == Transferer.Method.PUT)
    		operation = "update";
    	return operation;
    }
    /**
     * Two resource types are renamed before joining: ("account", "delete") gives "org.delete",
     * ("screenname", "insert") gives "useremail.insert"; others pass through as given.
     */
    public static String getListenerStatement(String resourceType, String operation) {
		String iamResType = resourceType;
		if ("account".equals(resourceType)) {
			iamResType = "org";
		} else if ("screenname".equals(resourceType)) {
			iamResType = "useremail";
		}
		return iamResType + "." + operation;
	}
    
    /**
     * Returns every page as one array, or null when the first page is null or empty.
     */
    public static <T> T[] getAllMessages(URI uri)throws IAMException
    {
        T[] retArray = (T[])RestProtoUtil.GETS(uri);
        if(retArray != null && retArray.length > 0)
        {
            // The first page comes from GETS, which sets the auth header; later pages come from
            // uri.next directly.
            while(uri.hasNext())
            {
                try
                {
                    T [] nextVals = (T[])uri.next();
                    if(nextVals != null)
                    {
                        // Each page grows the result by copying both arrays into a new one whose
                        // component type matches the first page's array: 3 and 2 messages give a
                        // 5-element array.
                        T[] dest = (T[]) Array.newInstance(retArray.getClass().getComponentType(), retArray.length + nextVals.length);
                        System.arraycopy(retArray,0,dest,0,retArray.length);
                        System.arraycopy(nextVals,0,dest,retArray.length,nextVals.length);
                        retArray = dest;
                    }
                }
                catch(ResourceException rex)
                {
                    // A failing page is logged and skipped, and the loop asks hasNext again.
                    LOGGER.log(Level.FINE, rex.getMessage(), rex);
                }
            }
            return retArray;
        }
        return null;
    }
    
    /**
     * Fetches up to limit messages from offset start in chunks of at most 1000. With start=0 and
     * limit=2500 the limits set are (0,1000), (1000,1000) and (2000,500).
     */
    public static <T> T[] getAllMessages(URI uri,int start,int limit) throws IAMException
    {
    	int l = 1000;
    	List<Message> list = null;
    	// The loop stops early at the first null or empty chunk, so fewer than limit messages may
    	// come back.
    	for(int idx = 0; idx < limit; idx+= l) 
    	{    		
    		int d = limit - idx;
    		// The query string of the same URI is rebuilt on each pass, so the URI holds the last
    		// chunk's limit afterwards.
    		uri.getQueryString().setLimit(start+idx, (d > l ? l : d)).build();
    		Message[] messages = GETS(uri);
    		if(messages == null || messages.length == 0) 
    		{
    			break;
    		}
    		if(list == null)
			{
				 list = new ArrayList<>(limit);
			}
    		list.addAll(Arrays.asList(messages));
    	}
    	if(list != null) 
    	{
    		// The array's element type is the runtime class of the first message; null is returned
    		// when no chunk had messages.
    		return (T[])list.toArray((T[])Array.newInstance(list.get(0).getClass(), list.size()));
    	}
    	
    	return null;
    }
    
    /**
     * Joins every id the URI yields with commas; ids "11" and "12" give "11,12", with no trailing
     * comma.
     */
    public static String getAllIds(URI uri) throws IAMException{
        
        if(uri == null) 
        {
            LOGGER.log(Level.FINE, "Invalid URI");
            // A null URI is reported as a ResourceException with code R103.
            com.zoho.accounts.internal.util.Util.throwIAMException(new ResourceException(ResourceException.ResourceErrorCode.R103));
        }
        String id;
        StringBuilder result = new StringBuilder();
        String delimiter = ",";
        try {
            while(true) 
            {
                // The loop ends on the first null or empty id, or right after appending an id when
                // the URI reports no more.
                id = uri.nextID();
                if(id == null || id.isEmpty()) 
                {
                    break;
                }
                if(result.length() > 0)
                {
                    result.append(delimiter);
                }
                result.append(id);
                if(!uri.hasNext()) 
                {
                    break;
                }
            }
        } catch (ResourceException exception) {
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
            com.zoho.accounts.internal.util.Util.throwIAMException(exception);
        }
        // No ids gives null rather than an empty string.
        return result.length() == 0 ? null : result.toString();
     }
    
    /**
     * Joins error code, error message and exception message with colons, as
     * "code:errorMessage:message".
     */
    public static String getMessage(ResourceException ex){
        return ex.getErrorCodeObj().getErrorCode()+":"+ex.getErrorMessage()+":"+ex.getMessage();
    }
    
    public static String getZAID(User user){

        if(user != null){
            return user.getZaid();
        }
        return null;
    }
    
	/**
	 * Loads the org's user ZUIDs for a status filter and caches them under a key that includes
	 * userStatus as passed, so -1, 0 and other values are cached separately.
	 */
	public static String loadOrgUserZUIDs(long zoid, int userStatus) throws IAMException
	{
		Accounts.UserURI userURI = Accounts.getUserURI(zoid);
		// A specific status matches just that value, except 0, which also matches 5, 7 and 6.
		if(userStatus != -1) 
		{
			Criteria statusCri = new Criteria(Accounts.RESOURCE.USER.USER_STATUS, userStatus);
			if(userStatus == 0) 
			{
				statusCri = statusCri
				.or(Accounts.RESOURCE.USER.USER_STATUS, 5)
				.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 7))
				.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 6));  
			}
			userURI = userURI.getQueryString().setCriteria(statusCri).build();
		}
		else 
		{
			// -1 selects statuses 1, 0, 5, 7, 6 and 9.
			Criteria cri = new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 1)
				.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 0))
				.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 5))
				.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 7))
				.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 6))
				.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 9));
			userURI = userURI.getQueryString().setCriteria(cri).build();
		}

		// The ids are fetched through MemCacheInternalUtil.getIds, which returns a string checked
		// here with Util.isValid.
		String zuids = MemCacheInternalUtil.getIds(userURI, MemCacheInternalUtil.Resource.USER);
		if(Util.isValid(zuids))	{
			MemCacheInternalUtil.putString(MemCacheConstants.ORG, MemCacheConstants.getOrgUserListKey(zoid, userStatus), zuids);
			return zuids;
		}
		else {
			// An invalid or empty result is still cached, as null, before null is returned.
			MemCacheInternalUtil.putString(MemCacheConstants.ORG, MemCacheConstants.getOrgUserListKey(zoid, userStatus), null);
			return null;
		}
	}

	/**
	 * Builds comma-terminated ZGID lists of the org's groups by type and caches one per type. A
	 * zoid of -1 throws O101, and a null or empty type list returns null without caching. Type -1
	 * means all groups and may not be combined with other types.
	 */
	public static String loadOrgGroupZGIDs(long zoid, List<Integer> types) throws IAMException
	{
		if(zoid != -1)
		{

			if(types != null && !types.isEmpty()) 
			{
				boolean allGroups = types.contains(-1);
				// Having other criteria with all criteria is not allowed.
				if(allGroups && types.size()>1)
				{
					throw new IAMException(IAMException.IAMErrorCode.G118);
				}

				Accounts.GroupURI groupURI = null;
				final Integer[] groupTypes = new Integer[] { AccountsConstants.GroupType.IAM.getType(), AccountsConstants.GroupType.DEPARTMENT.getType(),
						AccountsConstants.GroupType.ADHOC.getType() };

				// All groups means the three fixed types IAM, DEPARTMENT and ADHOC, queried with
				// an IN criterion; otherwise the requested types are used directly.
				if (allGroups) {
					groupURI = Accounts.getGroupURI(zoid).getQueryString()
							.setCriteria(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, Criteria.Comparator.IN, groupTypes))
							.build();
				} else {
					groupURI = Accounts.getGroupURI(zoid).getQueryString()
							.setCriteria(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, Criteria.Comparator.IN, types.toArray()))
							.build();
				}

				try {
					AccountsProto.Account.Group[] groups = (AccountsProto.Account.Group[]) GETS(groupURI);
					
					// With no groups, each requested type key is cached as "null"; for -1 that is
					// only the -1 key.
					if(groups == null || groups.length == 0) 
					{
						HashMap<MemCacheKey, String> dataMap = new HashMap<MemCacheKey, String>(types.size());
						for(int type : types) 
						{
							MemCacheKey key = MemCacheConstants.getOrgGroupListKey(zoid, type);
							dataMap.put(key, "null");
						}
						MemCacheInternalUtil.putMulti(MemCacheConstants.GROUP, dataMap);
						
						// The org-pool entry is written only for an all-groups request and when
						// the configuration value, "true" by default, is the exact text "true".
						if("true".equals(AccountsConfiguration.getConfiguration("org.group.data.in.org.pool", "true")) && allGroups) {
							MemCacheKey allKey= MemCacheConstants.getOrgGroupListKey(zoid);
							MemCacheInternalUtil.putString(MemCacheConstants.ORG_GROUP, allKey, "null");
						}
						return null;
					}
					
					Map<Integer,StringBuilder> typesGroup = new HashMap<Integer,StringBuilder>(types.size());
					loadGroupMap(typesGroup, groups);
					
					// Every further page is merged into the same per-type map before anything is
					// cached.
					while(groupURI.hasNext()) {
						groups = groupURI.next();
						loadGroupMap(typesGroup, groups);
					}

					HashMap<MemCacheKey, String> dataMap = new HashMap<MemCacheKey, String>(types.size());
					StringBuilder sb = new StringBuilder();
					// For an all-groups request the per-type keys of the three fixed types are
					// written, plus a -1 key holding all their lists concatenated; for IAM 10,11
					// and ADHOC 12 that is "10,11,12,".
					if (allGroups) {
						for (int type : groupTypes) {
							MemCacheKey key = MemCacheConstants.getOrgGroupListKey(zoid, type);
							// A type with no groups is cached as "null".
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
					} else {
						// For specific types only the requested keys are written, and no combined
						// key is cached, though the concatenation is still returned.
						for (int type : types) {
							MemCacheKey key = MemCacheConstants.getOrgGroupListKey(zoid, type);
							String value = typesGroup.containsKey(type) ? typesGroup.get(type).toString() : "null";
							dataMap.put(key, value);
							if (Util.isValid(value)) {
								sb.append(value);
							}
						}
					}

					MemCacheInternalUtil.putMulti(MemCacheConstants.GROUP, dataMap);

					return sb.toString();
				} 
				catch (ResourceException re) 
				{
					// A paging failure goes to throwIAMException; null follows only if that call
					// returns.
					com.zoho.accounts.internal.util.Util.throwIAMException(re);

				}
				return null;
			} else {
				return null;
			}
		} else {
			throw new IAMException(IAMException.IAMErrorCode.O101, "Org ID cannot be -1");
		}
	}

	/**
	 * Buckets ZGIDs by group type, appending a comma after each, so type 1 with groups 10 and 11
	 * becomes "10,11,"; a null array changes nothing.
	 */
	private static void loadGroupMap(Map<Integer, StringBuilder> typesGroup, AccountsProto.Account.Group[] groups) 
	{
		if(groups != null) 
		{
			for (AccountsProto.Account.Group group : groups) {

				if(!typesGroup.containsKey(group.getGroupType())) {
					typesGroup.put(group.getGroupType(), new StringBuilder());
				}
				typesGroup.get(group.getGroupType()).append(group.getZgid()).append(",");
			}
		}
	}

	/**
	 * Collects the ZUIDs of a group's direct members matching GROUPMEMBER.TYPE 1,
	 * comma-terminated, and caches them.
	 */
	public static String loadDirectGroupMembers(String zaid, long groupZgid) throws IAMException
	{
		String zgid = String.valueOf(groupZgid);
		Accounts.GroupMemberURI gmuri = Accounts.getGroupMemberURI(zaid,zgid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE,1)).build();
        StringBuilder sb = new StringBuilder();
        // When the URI reports no first page, null is cached and returned.
        if(gmuri.hasNext())
        {
            while(gmuri.hasNext())
            {
            	AccountsProto.Account.Group.GroupMember[] gms = null;
                try
                {
                    gms = gmuri.next();
                    if(gms != null && gms.length > 0)
                    {
                    	for(AccountsProto.Account.Group.GroupMember gm : gms)
                    	{
                    		sb.append(gm.getZuid()).append(",");
                    	}                   	
                    }
                }
                catch(ResourceException e)
                {
                	// A failing page is logged and skipped; the ZUIDs already gathered are kept.
                	LOGGER.log(Level.WARNING, "Exception while getting direct group members", e);
                }
            }
            String zuids = sb.toString();
            if(Util.isValid(zuids))
            {
            	MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getDirectGroupMemberZUIDsKey(groupZgid), zuids);
            	return zuids;
            }
        }
        else {
        	MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getDirectGroupMemberZUIDsKey(groupZgid), null);
        }
        return null;
	}
	
	/**
	 * Caches and returns the group's members, including those from sub-groups and department
	 * parents. A ZUID whose source is this group is written plain; other ZUIDs carry their source
	 * group.
	 */
	public static String loadGroupMemberIDs(String zaid, long groupZgid) throws IAMException
	{
		LinkedHashMap<String,String> u_grpID = loadMemberIDsWithSubGroups(zaid, groupZgid);
		if(u_grpID != null && !u_grpID.isEmpty())
        {
			String zgid = String.valueOf(groupZgid);
            StringBuilder sb = new StringBuilder();
            for(String zuid : u_grpID.keySet()) 
            {
            	if(u_grpID.get(zuid).equals(zgid)) 
            	{
            		sb.append(zuid).append(",");
            	}
            	else 
            	{
            		// A member found through another group is written as "zuid-g-zgid": with
            		// direct member 1 and member 2 of group 200, the result is "1,2-g-200,".
            		sb.append(zuid).append("-g-").append(u_grpID.get(zuid)).append(",");
            	}
            }
            
            String zuids = sb.toString();
            if(Util.isValid(zuids))
            {
            	MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getGroupMemberZUIDsKey(groupZgid), zuids);
            	return zuids;
            }
        }
        else {
        	// A null or empty map caches null for the group.
        	MemCacheInternalUtil.putString(MemCacheConstants.GROUP, MemCacheConstants.getGroupMemberZUIDsKey(groupZgid), null);
        }
        return null;
	}
	
	/**
	 * Maps each member ZUID to the group it came from. Direct members come first, then members of
	 * all sub-groups, then members of department parent groups. A ZUID keeps the first group it
	 * was found in, and the LinkedHashMap keeps that order.
	 */
	public static LinkedHashMap<String,String> loadMemberIDsWithSubGroups(String zaid, long groupZgid) throws IAMException
	{
    	try{
			String zgid = String.valueOf(groupZgid);
    		Accounts.GroupMemberURI guri = Accounts.getGroupMemberURI(zaid,zgid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE,1)).build();
    		AccountsProto.Account.Group.GroupMember gms[] =(AccountsProto.Account.Group.GroupMember[]) RestProtoUtil.getAllMessages(guri);
                LinkedHashMap<String,String> zuidsMap = new LinkedHashMap<String,String>();

                if(gms != null)
                {       
                    for(AccountsProto.Account.Group.GroupMember gm : gms){
                        // Direct members are mapped to the ZGID of their parent group record.
                        zuidsMap.put(gm.getZuid(), gm.getParent().getZgid());
                    }
                }
                
                // Sub-group members are read through Util.GROUPAPI, each call capped by the proxy
                // results threshold.
                List<Long> sub_groups = Util.GROUPAPI.getAllSubGroupIDs(groupZgid);
                if(sub_groups != null)
                {
                    for(Long subGrpID : sub_groups)
                    {
                        List<GroupMember> gmems = Util.GROUPAPI.getDirectGroupMembers(subGrpID, 0, Util.getProxyAPIResultsThreshold());
                        if(gmems != null)
                        {
                	    for(GroupMember gm : gmems)
                            {
                        	if(!zuidsMap.containsKey(gm.getZUID().toString()))
                        	{
                        		zuidsMap.put(String.valueOf(gm.getZUID()), String.valueOf(gm.getZGID()));
                        	}                       
                            }
                        }
                    }
                }
                
        		AccountsProto.Account.Group grp = (AccountsProto.Account.Group) GET(Accounts.getGroupURI(zaid, zgid));
                if(grp.getGroupType() == AccountsConstants.GroupType.DEPARTMENT.getType()){
                    
                    // A department group with a valid DEPT_ID property walks up its parent chain
                    // to that department; otherwise NO_OF_DEPT_LEVELS decides how far up to go.
                    String deptID = Util.GROUPAPI.getGroupProperty(groupZgid, AccountsConstants.GroupPropertiesName.DEPT_ID.getPropName()); 
                    if(IAMUtil.isValid(deptID))
                    {
                        long dept_ID = Long.valueOf(deptID);
                        Group dept =Util.GROUPAPI.getGroup(dept_ID);
                        if(dept != null)
                        {
                            List<String> parent_zgids = new ArrayList<>();
                            boolean isFound = false;
                            long zgid1 = groupZgid;
                            // At most 20 parents are followed. For group 300 with parent 200 whose
                            // parent is department 100, parent_zgids ends as [200, 100]. Reaching
                            // the end of the chain or the 20th step without meeting DEPT_ID throws
                            // D104.
                            for(int i = 0; i < 20; i++){
                            	AccountsProto.Account.Group.ParentGroup pg = (AccountsProto.Account.Group.ParentGroup) (Object) GET(Accounts.getParentGroupURI(zaid, zgid1));
                                if(pg != null)
                                {         
                                    parent_zgids.add(pg.getParentZgid());
                                    zgid1 = Long.valueOf(pg.getParentZgid());
                                    if(dept_ID == zgid1){
                                        isFound = true;
                                        break;
                                    }
                                }
                                else {
                                    break;
                                }
                            }
                            if(!isFound){
                                throw new IAMException(IAMException.IAMErrorCode.D104);
                            }

                            // Direct members of every group on that path, the department included,
                            // are added unless already present.
                            for(String p_zgid : parent_zgids)
                            {
                                List<GroupMember> gmem = Util.GROUPAPI.getDirectGroupMembers(Long.valueOf(p_zgid), 0, Util.getProxyAPIResultsThreshold());
                                if(gmem != null){
                                        for(GroupMember gm : gmem)
                                        {
                                            if(!zuidsMap.containsKey(String.valueOf(gm.getZUID())))
                                            {
                                                zuidsMap.put(gm.getZUID().toString(), String.valueOf(gm.getZGID()));
                                            }
                                        }
                                }
                            }
                        }
                    }
                    else
                    {
                        String propValue = Util.GROUPAPI.getGroupProperty(groupZgid, AccountsConstants.GroupPropertiesName.NO_OF_DEPT_LEVELS.getPropName());
                        if(IAMUtil.isValid(propValue))
                        {
                            int no_of_levels =  Integer.valueOf(propValue);
                            if(no_of_levels >0)
                            {
                                long zgid1 = groupZgid;
                                        // Each level fetches the parent group; zgid1 moves up and
                                        // members are added only when that parent is a department
                                        // group, and a missing parent ends the walk.
                                        for(int i =0; i < no_of_levels; i++)
                                        {
                                        	AccountsProto.Account.Group.ParentGroup pg = (AccountsProto.Account.Group.ParentGroup) (Object) GET(Accounts.getParentGroupURI(zaid, zgid1));
                                            if(pg != null)
                                            {
                                                AccountsProto.Account.Group g = (AccountsProto.Account.Group) GET(Accounts.getGroupURI(zaid, pg.getParentZgid()));
                                                if(IAMUtil.isValid(g) && g.getGroupType() == AccountsConstants.GroupType.DEPARTMENT.getType() )
                                                {
                                                    zgid1 = Long.valueOf(pg.getParentZgid());
                                                    List<GroupMember> gmem = Util.GROUPAPI.getDirectGroupMembers(zgid1, 0, Util.getProxyAPIResultsThreshold());
                                                    if(gmem != null)
                                                    {
                                                        for(GroupMember gm : gmem)
                                                        {
                                                            if(!zuidsMap.containsKey(gm.getZUID().toString()))
                                                            {
                                                                zuidsMap.put(String.valueOf(gm.getZUID()), String.valueOf(gm.getZGID()));
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        else{
                                            break;
                                        }
                                    }
                            }
                        }
                    }
                }
                // An empty map gives null.
                return zuidsMap.isEmpty() ? null : zuidsMap;
    	} catch(Exception ex) {
    		// IAMException, such as D104, keeps its code; anything else is wrapped as Z101.
    		if(ex instanceof IAMException) {
    			throw (IAMException)ex;
    		}
    		throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
    	}
	}
	
	/**
	 * Returns one page of distinct group members, in the same source order as
	 * loadMemberIDsWithSubGroups: direct members, sub-groups, then department parents. It stops as
	 * soon as limit members are gathered. Null comes back for a null zaid, a missing group or no
	 * members.
	 */
	public static List<GroupMember> loadGroupMembers(String zaid, long groupZgid,int start,int limit) throws IAMException
	{
		String zgid = String.valueOf(groupZgid);
		if(zaid == null)
		{
			return null;
		}
		// start becomes 1-based because checkForLimit compares it with the count of distinct ZUIDs
		// seen: start 0 admits the first ZUID, start 5 the sixth.
		start = start + 1;
		AccountsProto.Account.Group g = (AccountsProto.Account.Group) GET(Accounts.getGroupURI(zaid, groupZgid));
		if(g != null)
		{
			// The same set and list are passed to every checkForLimit call, so duplicates across
			// sources are counted once and the offset spans all sources.
			Set<String> zuids = new HashSet<>();	
			List<GroupMember> list = new ArrayList<GroupMember>();
			Accounts.GroupMemberURI gmuri = Accounts.getGroupMemberURI(zaid,zgid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE,1)).build();
			AccountsProto.Account.Group.GroupMember[] gms = (AccountsProto.Account.Group.GroupMember[]) GETS(gmuri); 
	        // Direct members are credited to the group's creator.
	        list = checkForLimit(gms,g.getCreatedBy(),zuids,list, start, limit);
	        if(list.size() == limit)
	        {
	        	return list;
	        }   
	        // Members of sub-groups are read from each sub-group's own zaid and credited to that
	        // sub-group's owner.
	        List<Group> sub_groups =  Util.GROUPAPI.getAllSubGroups(groupZgid);
	        if(sub_groups != null)
	        {
	        	for(Group grp : sub_groups)
	        	{
	        		Accounts.GroupMemberURI uri = Accounts.getGroupMemberURI(grp.getZaid(),grp.getZGID()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE,1)).build();
	        		gms = (AccountsProto.Account.Group.GroupMember[]) GETS(uri);
	        		list = checkForLimit(gms,grp.getGroupOwnerZUID()+"",zuids,list, start, limit);
	        		if(list != null && list.size() == limit)
			        {
			        	break;
			        }
	        	}
	        	
	        }
	        // The department branches mirror loadMemberIDsWithSubGroups but add members through
	        // checkForLimit with the parent group's creator.
	        if(g.getGroupType() == AccountsConstants.GroupType.DEPARTMENT.getType())
	        {
	           String deptID = Util.GROUPAPI.getGroupProperty(groupZgid, AccountsConstants.GroupPropertiesName.DEPT_ID.getPropName()); 
	           if(IAMUtil.isValid(deptID))
	           {
	        	   long dept_ID = Long.valueOf(deptID);
	        	   Group dept =Util.GROUPAPI.getGroup(dept_ID);
	        	   if(dept != null)
	        	   {
	        		   List<String> parent_zgids = new ArrayList<>();
	        		   boolean isFound = false;
	        		   long zgid1 = groupZgid;
	        		   // The walk is bounded at 20 parents, and D104 is thrown when the DEPT_ID
	        		   // group is not reached.
	        		   for(int i = 0; i < 20; i++){
	        			   AccountsProto.Account.Group.ParentGroup pg = (AccountsProto.Account.Group.ParentGroup) (Object) GET(Accounts.getParentGroupURI(zaid, zgid1));
	        			   if(pg != null)
	        			   {         
	        				   parent_zgids.add(pg.getParentZgid());
	        				   zgid1 = Long.valueOf(pg.getParentZgid());
	        				   if(dept_ID == zgid1){
	        					   isFound = true;
	        					   break;
	        				   }
	        			   }
	        			   else {
	        				   break;
	        			   }
	        		   }
	        		   if(!isFound){
	        			   throw new IAMException(IAMException.IAMErrorCode.D104);
	        		   }
	        		   

	        		   for(String p_zgid : parent_zgids)
	        		   {
	        			   // Each parent's zaid is looked up from its ZGID, so parents are read
	        			   // from their own account.
	        			   String p_zaid = getZAIDFromZGID(p_zgid);
	        			   AccountsProto.Account.Group g1 = (AccountsProto.Account.Group) GET(Accounts.getGroupURI(p_zaid, p_zgid));
	        			   AccountsProto.Account.Group.GroupMember[] gmem = (AccountsProto.Account.Group.GroupMember[]) GETS(Accounts.getGroupMemberURI(p_zaid,p_zgid).getQueryString()
	        					   .setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE,1))
	        					   .build());
	        			   if(gmem != null)
	        			   {
	        				   list = checkForLimit(gmem,g1.getCreatedBy(),zuids,list, start, limit);
	        				   if(list != null && list.size() == limit)
	        				   {
	        					   break;
	        				   }
	        			   }
	        		   }
                            }
                        }
                    else
                    {
                        String propValue = Util.GROUPAPI.getGroupProperty(groupZgid, AccountsConstants.GroupPropertiesName.NO_OF_DEPT_LEVELS.getPropName());
                        if(IAMUtil.isValid(propValue))
                        {
                            int no_of_levels =  Integer.valueOf(propValue);
                            // More than 20 levels throws U122 before any parent is read.
                            if(no_of_levels > 20)
                        	{
                        		throw new IAMException(IAMException.IAMErrorCode.U122);
                        	}
                            if(no_of_levels >0){
                            long zgid1 = groupZgid;
                                    for(int i = 0; i < no_of_levels; i++){
                                    	AccountsProto.Account.Group.ParentGroup pg = (AccountsProto.Account.Group.ParentGroup) (Object) GET(Accounts.getParentGroupURI(zaid, zgid1));
                                        if(pg != null)
                                        {
                                            AccountsProto.Account.Group grp = (AccountsProto.Account.Group) GET(Accounts.getGroupURI(zaid, pg.getParentZgid()));
                                            if(IAMUtil.isValid(grp) && grp.getGroupType() == AccountsConstants.GroupType.DEPARTMENT.getType() )
                                            {
                                                zgid1 = Long.valueOf(pg.getParentZgid());
                                                // Members of a department parent are read using the
                                                // zaid of the starting group's parent account.
                                                AccountsProto.Account.Group.GroupMember[] gmem = (AccountsProto.Account.Group.GroupMember[]) GETS(Accounts.getGroupMemberURI(g.getParent().getZaid(), zgid1).getQueryString()
												.setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE,1))
												.build());
                                                if(gmem != null)
                                                {
                                                    list = checkForLimit(gmem,grp.getCreatedBy(),zuids,list, start, limit);
                                                    if(list != null && list.size() == limit)
                                                    {
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    else{
                                        break;
                                    }
                                    
                                }
                        	}
                        }
                    }
                }	  
                // An empty list gives null, as do the earlier exits.
                if(!list.isEmpty()){
                    return list;
                }   
	    }
	    return null;    
	}
	/**
	 * Adds distinct members to the list until it holds limit entries and returns that same list.
	 * zuids records every distinct ZUID seen, including ones skipped before start. With start 3,
	 * limit 2 and ZUIDs a,b,c,d,e: a and b are skipped, c and d are added, and it returns before
	 * e.
	 */
	public static List<GroupMember> checkForLimit(AccountsProto.Account.Group.GroupMember[] gms,String createdBy,Set<String> zuids,List<GroupMember> members,int start,int limit) throws IAMException
	{
		if(gms != null)
		{
			for(AccountsProto.Account.Group.GroupMember gm : gms)
			{
				// A ZUID already seen in any earlier source is ignored entirely.
				if(!zuids.contains(gm.getZuid()))
				{
					zuids.add(gm.getZuid());
					if(zuids.size() >= start)
					{
						members.add(ProtoToZliteUtil.toGroupMember(createdBy,gm));
						// The check runs only after an add; with limit 0 the first qualifying
						// member is still added before returning.
						if(members.size() >= limit)
						{
							return members;
						}
					}
				}
			}
		}
		return members;
	}
	
	/**
	 * Loads the ZIDs of an app account's members for one client-portal app and member status. Each
	 * page's members are cached one by one, and the joined list is cached under (zaaid, appName,
	 * status).
	 */
	public static String loadAccountmembers(long zaaid, String appName, int appMemberStaus) throws IAMException
	{
		String zaid = getZAIDFromZAAID(zaaid+"");	  
        // An app with no client-portal service type (-1) throws AA100.
        int serviceType = CSUtil.getAppAccountTypeForClientPortalByServiceName(appName);
        if(serviceType == -1){
        	throw new IAMException(IAMException.IAMErrorCode.AA100);
            
        }
        
        Accounts.AccountMemberURI accMemUri = Accounts.getAccountMemberURI(zaid, zaaid, serviceType);       
        // A specific status matches IS_ACTIVE exactly; -1 matches every IS_ACTIVE value except 2.
        if(appMemberStaus != -1)
        {
        	accMemUri = accMemUri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE , appMemberStaus)).build();   	
        }
        else
        {
        	accMemUri = accMemUri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE , Criteria.Comparator.NOT_EQUALS, 2)).build();   	
        }  
        
        // The role sub-resource is added so cached members include their roles.
        accMemUri.addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table());	
        
        AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] accMembers = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[]) GETS(accMemUri);
        if(accMembers != null && accMembers.length > 0)
        {
        	StringBuilder sb = new StringBuilder();
        	HashMap<MemCacheKey, Message> membersToCache = new HashMap<MemCacheKey, Message>();
        	long zuid;
        	for(AccountsProto.Account.AppAccount.AppAccountService.AccountMember accMem : accMembers) 
        	{
        		// Only members whose ZID parses as a long are cached individually, but every ZID
        		// is appended to the list.
        		if((zuid = IAMUtil.getLong(accMem.getZid())) !=  -1) 
        		{
                   membersToCache.put(MemCacheConstants.getAccountMemberKey(zaaid, zuid, appName), accMem);
        		}
                sb.append(accMem.getZid()).append(",");
            }
        	MemCacheInternalUtil.putMultiMessage(MemCacheConstants.APPACCOUNT, membersToCache);

        	// Later pages are read through next, which keeps the headers set by the first GETS.
        	while(accMemUri.hasNext()) 
        	{ 
        		// The map is cleared per page, so each putMultiMessage writes only that page's
        		// members.
        		membersToCache.clear();
        		accMembers = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[]) next(accMemUri);
        		if(accMembers != null && accMembers.length > 0) 
        		{
        			for(AccountsProto.Account.AppAccount.AppAccountService.AccountMember accMem : accMembers) 
        			{
        				if((zuid = IAMUtil.getLong(accMem.getZid())) !=  -1) 
        				{
        					membersToCache.put(MemCacheConstants.getAccountMemberKey(zaaid, zuid, appName), accMem);
        				}
        				sb.append(accMem.getZid()).append(",");
        			}
        			MemCacheInternalUtil.putMultiMessage(MemCacheConstants.APPACCOUNT, membersToCache);
        		}
        	}
        	
        	String zids = sb.toString();
        	if(Util.isValid(zids))
        	{
        		MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAccountMemberListKey(zaaid, appName, appMemberStaus), zids);
        		return zids;
        	}
        }
        else  {
        	// An empty first page caches null for the list key.
        	MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAccountMemberListKey(zaaid, appName, appMemberStaus), null);
        }
        return null;
	}	
	
	/**
	 * Does the same for members holding one role. The role filter joins the status filter, and
	 * zarid is part of the list key.
	 */
	public static String loadAccountmembers(int type, long zaaid, String appName, int appMemberStatus, String zarid) throws IAMException
	{		  
        // Invalid appName or zarid, a zaaid of -1, or a zarid of "-1" return null without caching,
        // as do an unknown role name or ZAID below.
        if(!IAMUtil.isValid(appName) || !IAMUtil.isValid(zarid) || zaaid == -1 ||"-1".equalsIgnoreCase(zarid)) {
        	return null;
        }
        String role = ProtoUtil.getRoleName(appName, zarid);
        if(role == null) {
        	return null;
        }

        String zaid = getZAIDFromZAAID(zaaid+"");	 
        if(!IAMUtil.isValid(zaid)) {
        	return null;
        }
        
        // Unlike the other overload, the service type comes from getAppAccountTypeByServiceName;
        // -1 throws AA100.
        int serviceType = CSUtil.getAppAccountTypeByServiceName(appName);
        if(serviceType == -1){
        	throw new IAMException(IAMException.IAMErrorCode.AA100);
            
        }
        
        Accounts.AccountMemberURI accMemUri = Accounts.getAccountMemberURI(zaid,  zaaid, serviceType);       
        Criteria criteria = null;
        if(appMemberStatus != -1)
        {
        	criteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE , appMemberStatus);
        }
        else
        {
        	criteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE ,Criteria.Comparator.NOT_EQUALS, 2);
        }  
        // The role criterion on ACCOUNTMEMBERROLE.ZARID is combined with AND, using the role
        // sub-resource added next.
        criteria = criteria.and(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID, zarid));
        accMemUri.addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table());	
        accMemUri = accMemUri.getQueryString().setCriteria(criteria).build();
        AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] accMembers = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])GETS(accMemUri);
        if(accMembers != null && accMembers.length > 0)
        {
        	StringBuilder sb = new StringBuilder();
        	HashMap<MemCacheKey, Message> membersToCache = new HashMap<MemCacheKey, Message>();
        	long zuid;
        	for(AccountsProto.Account.AppAccount.AppAccountService.AccountMember accMem : accMembers) 
        	{
        		if((zuid = IAMUtil.getLong(accMem.getZid())) !=  -1) 
        		{
                   membersToCache.put(MemCacheConstants.getAccountMemberKey(zaaid, zuid, appName), accMem);
        		}
                sb.append(accMem.getZid()).append(",");
            }
        	MemCacheInternalUtil.putMultiMessage(MemCacheConstants.APPACCOUNT, membersToCache);

        	while(accMemUri.hasNext()) 
        	{ 
        		membersToCache.clear();
        		accMembers = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[]) next(accMemUri);
        		if(accMembers != null && accMembers.length > 0) 
        		{
        			for(AccountsProto.Account.AppAccount.AppAccountService.AccountMember accMem : accMembers) 
        			{
        				if((zuid = IAMUtil.getLong(accMem.getZid())) !=  -1) 
        				{
        					membersToCache.put(MemCacheConstants.getAccountMemberKey(zaaid, zuid, appName), accMem);
        				}
        				sb.append(accMem.getZid()).append(",");
        			}
        			MemCacheInternalUtil.putMultiMessage(MemCacheConstants.APPACCOUNT, membersToCache);
        		}
        	}
        	
        	String zids = sb.toString();
        	if(Util.isValid(zids))
        	{
        		// The list key includes zarid, so lists for different roles are cached separately.
        		MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAccountMemberListKey(zaaid, appName, appMemberStatus, zarid), zids);
        		return zids;
        	}
        }
        else  {
        	MemCacheInternalUtil.putString(MemCacheConstants.APPACCOUNT, MemCacheConstants.getAccountMemberListKey(zaaid, appName, appMemberStatus, zarid), null);
        }
        return null;
	}
	
	/**
	 * Collects invited email ids for an org and status filter, comma-terminated, and caches them
	 * under a key that includes inviteStatus as passed.
	 */
	public static String loadOrgInvitedEmails(long zoid, int inviteStatus) throws IAMException {
		Accounts.InvitationURI invURI = Accounts.getInvitationURI(Long.valueOf(zoid));
		// A specific status matches only that value; -1 selects statuses 1, 3, 0 and 2.
		if(inviteStatus != -1) 
		{
			Criteria statusCri = new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, inviteStatus);
			invURI = invURI.getQueryString().setCriteria(statusCri).build();
		}
		else {
			Criteria cri = new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, 1)
			.or(new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, 3))
			.or(new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, 0))
			.or(new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, 2));
			invURI = invURI.getQueryString().setCriteria(cri).build();
		}
		StringBuilder sb = new StringBuilder();
		
		// When the URI reports no first page, null is cached and returned.
		if(invURI.hasNext())
		{
			while(invURI.hasNext())
			{
				AccountsProto.Account.Invitation[] invites = null;
		        try
		        {
		        	invites = invURI.next();
		            if(invites != null && invites.length > 0)
		            {
		            	for(AccountsProto.Account.Invitation inv : invites)
		            	{
		            		sb.append(inv.getEmailId()).append(",");
		            	}                   	
		            }
		        }
		        catch(ResourceException e)
		        {
		        	LOGGER.log(Level.WARNING,"Exception while getting orginvite email list for zoid " + zoid,  e);
		        	// Any paging failure returns null immediately, dropping emails already
		        	// gathered and caching nothing.
		        	return null;
		        }
			}
			String invEmails = sb.toString();
			if(Util.isValid(invEmails))
			{
				// Only a valid joined string is cached and returned; otherwise null is returned
				// with nothing cached.
				MemCacheInternalUtil.putString(MemCacheConstants.ORG, MemCacheConstants.getOrgInvitationsKey(zoid, inviteStatus), invEmails);
            	return invEmails;
            }
        }
        else {
        	MemCacheInternalUtil.putString(MemCacheConstants.ORG, MemCacheConstants.getOrgInvitationsKey(zoid, inviteStatus), null);
        }
        return null;
	}
}
