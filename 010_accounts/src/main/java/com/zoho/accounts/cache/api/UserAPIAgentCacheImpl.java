/*
 * Answers user, account, group, session, ticket, device and geo-restriction lookups for an agent.
 * It reads them from cache pools through MemCacheUtil, keyed by MemCacheConstants builders. Many
 * single-user queries go through the UserAPI obtained from IAMProxy instead of reading a key here.
 * Bulk methods do one multi-get, then one API call for the keys the cache lacked, so results can
 * mix cached and fetched entries. Several methods throw AGENT_CACHE_MISS_404 to tell the caller
 * the cache could not answer. Cached strings are split on fixed separators such as ",", ";;",
 * "--", "$" and "~$".
 */
package com.zoho.accounts.cache.api;

import com.adventnet.iam.Address;
import com.adventnet.iam.AppPassword;
import com.adventnet.iam.Arg;
import com.adventnet.iam.ConditionalPolicy.ClientApp;
import com.adventnet.iam.CustomField;
import com.adventnet.iam.GeoInfo;
import com.adventnet.iam.GeoInfo.GeoAttribute;
import com.adventnet.iam.GeoLocation;
import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.ISCTicket;
import com.adventnet.iam.OrgLocation;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAPIAgentCache;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.UserDevice;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserInfo;
import com.adventnet.iam.UserMultiDCInfo;
import com.adventnet.iam.UserOrgLocation;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.UserPhoto;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.UserSession;
import com.adventnet.iam.VO;
import com.adventnet.iam.VOMap;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.AuthMode;
import com.zoho.accounts.AccountsConstants.ConfigLevels;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsConstants.UnifiedGroupType;
import com.zoho.accounts.AccountsConstants.UnifiedSmartGroup;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.User.Properties;
import com.zoho.accounts.AccountsProto.Account.User.UserExtendedInfo;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentConfigurations;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;

/**
 * The zaid given at construction is held by AgentCache and read back through getZaid(). Only
 * getUserEmail(long) and getUsers(Long[]) pass it onward; every other method ignores it.
 */
public class UserAPIAgentCacheImpl extends AgentCache implements UserAPIAgentCache
{
    /**
     * Creates an instance with no zaid, so getZaid() yields whatever AgentCache keeps for a null
     * argument.
     */
    public UserAPIAgentCacheImpl()
    {
        this(null);
    }
    
    /**
     * Stores the zaid in the base class for the methods that forward it.
     */
    public UserAPIAgentCacheImpl(String zaid)
    {
        super(zaid);
    }
	
    /**
     * Used for the invalid-range notice, the FINER call-site traces and warnings from per-item
     * fallbacks.
     */
    private static final Logger LOGGER = Logger.getLogger(UserAPIAgentCacheImpl.class.getName());

	@Override
	public User getUser(long ZUID) throws IAMException
	{
		// Converts to text so the numeric overload goes through the same validity and range checks
		// as the string form.
		return getUserFromZUID(String.valueOf(ZUID));
	}

	@Override
	public User getUserFromZUID(String ZUID) throws IAMException
	{
        // A malformed id returns null at once, before any configuration lookup or cache access.
        if( !IAMUtil.isValidZid( ZUID ) )
        {
            return null;
        }
		// A well-formed id outside the valid range is handled by the BLOCK_INVALID_UNIQUEID
		// setting of the calling service. "false" or IGNORE returns null, AGENT_LOG logs and then
		// goes on to the cache read, and "true" or THROW raises U166. Any other value goes on to
		// the read without logging.
		if( !IAMUtil.isValidZidRange( ZUID ) )
		{
			// Falls back to a fixed name so the configuration lookup and the log line never get a
			// null service; the setting defaults to "false", which means return null.
			String seviceName = IAMProxy.getServiceName() != null ? IAMProxy.getServiceName() : "Unknown Service";
			String configValue = AgentConfigurations.BLOCK_INVALID_UNIQUEID.getConfigValue(seviceName,"false");
			if( configValue.equals("false") || configValue.equals(ConfigLevels.IGNORE.getLevelAsString()))
			{
				return null;
			}
			else if( configValue.equals(ConfigLevels.AGENT_LOG.getLevelAsString()) )
			{
				LOGGER.log(Level.INFO, "Zuid {0} parameter given by the {1} was invalid", 
                                                                                        new Object[]
                                                                                        {
                                                                                            ZUID,
                                                                                            seviceName
                                                                                        });
			}
			else if( configValue.equals("true") || configValue.equals(ConfigLevels.THROW.getLevelAsString()) )
			{
				throw new IAMException(IAMErrorCode.U166);
			}
		}
        String msg = "get user from getUserFromZUID : "+ZUID;
        // A new Exception is attached only so the FINER record carries the caller's stack trace;
        // the Exception object is built on every call even when FINER is off.
        LOGGER.log(Level.FINER, msg, new Exception());
        // Reads the User VO from the USER pool under the key derived from the ZUID.
        return (User) MemCacheUtil.getVOForAgentCache( MemCacheConstants.USER, MemCacheConstants.getUserZUIDKey( ZUID ) );
	}

	@Override
	public User getUser(String emailIdOrUserName) throws IAMException
	{
        // Null or otherwise invalid input returns null without touching the cache.
        if( !IAMUtil.isValid( emailIdOrUserName ))
        {
            return null;
        }
        
        String msg = "get user email/username/mobilenumber : "+emailIdOrUserName;
        LOGGER.log(Level.FINER, msg, new Exception());
        // One key builder serves every kind of identifier, so an email, a username and a mobile
        // number are each looked up as if they were an email key.
        return (User) MemCacheUtil.getVOForAgentCache( MemCacheConstants.USER, MemCacheConstants.getUserEmailKey( emailIdOrUserName ) );
	}

	@Override
	public UserEmail getPrimaryEmail(long ZUID) throws IAMException
	{
		return getPrimaryEmail(String.valueOf(ZUID));
	}

	@Override
	public UserEmail getPrimaryEmail(String ZUID) throws IAMException
	{
		// Goes through the UserAPI rather than a key of its own, so the user comes from whatever
		// that API resolves. The string id is parsed with IAMUtil.getLong first.
		User user = IAMProxy._getIAMInstance().getUserAPI().getUser(IAMUtil.getLong(ZUID));
        UserEmail email = null;
        if( user != null )
        {
            // getPrimaryEmail() gives the address string, and getEmail(...) picks the matching
            // UserEmail record out of the user's emails.
            email = user.getEmail(user.getPrimaryEmail());
        }
		return email;
	}

	@Override
	public String getUserName(long ZUID) throws IAMException
	{
		User user = IAMProxy._getIAMInstance().getUserAPI().getUser(ZUID);
        String userName = null;
        if( user != null )
        {
            userName = user.getLoginName();
            if( userName != null && userName.equals(user.getPrimaryEmail()) )
        	{
        		userName = null;
        	}
        }
		return userName;
	}
	
	@Override
	public List<UserEmail> getUserEmail(long ZUID) throws IAMException
	{
		// Unlike the other single-user lookups, this one scopes the UserAPI to this instance's
		// zaid.
		User user = IAMProxy._getIAMInstance().getUserAPI(getZaid()).getUser(ZUID);
        List<UserEmail> emails = null;
        if( user != null )
        {
        	emails = user.getEmails();
        }
		return emails;
	}
	
	@Override
	public UserPreference getUserPreference(long ZUID) throws IAMException
	{
		// Reads the preference VO straight from the USER pool.
		return (UserPreference) MemCacheUtil.getVOForAgentCache( MemCacheConstants.USER, MemCacheConstants.getUserPreferenceKey(ZUID) );
	}

	@Override
	public int getUserRole(long ZUID, long ZOID) throws IAMException
	{
		User user = IAMProxy._getIAMInstance().getUserAPI().getUser(ZUID);
		// The user must belong to the given org; a user found under a different ZOID gets the same
		// -1 as a missing user.
		if (user != null && user.getZOID() == ZOID)
		{
			return user.getUserRole();
		}
		else
			return -1; // no user found with this zuid,zoid combination
	}

	@Override
	public long getZOID(long ZUID) throws IAMException
	{
		User user = IAMProxy._getIAMInstance().getUserAPI().getUser(ZUID);
        if( user != null )
        {
            // Returns the user's org id; -1 means no user was found for the ZUID.
            return user.getZOID();
        }
        return -1;
	}
	
	@Override
	public boolean isEmailExist(String emailId) throws IAMException
	{
		// Any user found under the email counts, whatever its status.
		return (IAMProxy._getIAMInstance().getUserAPI().getUser(emailId)!= null);
	}

	@Override
	public boolean isOrgUser(long ZUID) throws IAMException
	{
		// Relies on the -1 sentinel that getZOID returns when no user is found.
		return (IAMProxy._getIAMInstance().getUserAPI().getZOID(ZUID) != -1);
	}
	
	@Override
	public boolean isValidZUID(long ZUID) throws IAMException
	{
		User user = IAMProxy._getIAMInstance().getUserAPI().getUser(ZUID);

		// A user whose status is 3 or 4 is not valid; any other status of an existing user is.
		return (user != null) &&
						(user.getUserStatus() != 3) &&
						(user.getUserStatus() != 4);
	}

	@Override
	public UserEmail getUserEmail(String emailId) throws IAMException
	{
		// Alias kept for the interface; the lookup itself is in getEmail.
		return getEmail(emailId);
	}
	
	@Override
	public UserEmail getEmail(String emailId) throws IAMException
	{
		UserEmail userEmail = null;
		if (emailId !=null ) 
		{
			emailId = emailId.toLowerCase();
			User user = IAMProxy._getIAMInstance().getUserAPI().getUser(emailId);

			userEmail = user != null ? user.getEmail(emailId) : null;
		}
		return userEmail;
	}
	
	@Override
	public List<Group> getInvitedGroups(long ZUID) throws IAMException
	{
		// The cache holds the invited group ids as one comma-joined string. An absent key returns
		// null rather than an empty list; otherwise loadGroups resolves the ids into Group
		// objects.
		String zgids = MemCacheUtil.getStringForAgentCache( MemCacheConstants.GROUP, MemCacheConstants.getUserInvitedGroupListKey( ZUID ) );
		if( zgids == null )
		{
			return null;
		}
		return MemCacheUtil.loadGroups( zgids );
	}
	
	@Override
	public User getTicketUser(String ticket) throws IAMException 
	{
		// The raw ticket is first turned into its token-pair DB form, and the cache key is built
		// from that form.
		ticket = AccountsUtil.getTokenPairDBValue(ticket);
		return (User) MemCacheUtil.getVOForAgentCache( MemCacheConstants.TICKET, MemCacheConstants.getTicketKey(ticket) );
	}

	@Override
	public int getUserGroupsCount(long ZUID) throws IAMException
	{
		// The count is stored as text; an absent key gives 0 instead of a cache miss.
		String count = MemCacheUtil.getStringForAgentCache( MemCacheConstants.GROUP, MemCacheConstants.getUserGroupsCountKey( ZUID ) );
		if( count != null )
		{
			return IAMUtil.getInt( count );
		}
		return 0;
	}
	
	@Override
	public List<UserEmail> getLoginNames(Long[] ZUIDs) throws IAMException
	{
		// A null or empty id array returns null.
		if( !IAMUtil.isValidArray( ZUIDs ) )//No I18N
		{
			return null;
		}
		// Turns the ids into strings in a set so duplicates are fetched once; for example, {5, 5,
		// 7} becomes {"5", "7"}.
		HashSet<String> uniqueZuids = (HashSet<String>) Arrays.stream(ZUIDs).map(String::valueOf).collect(Collectors.toSet());
		// One bulk call fetches all the users; the result is keyed by ZUID string.
		Map<String, User> users = IAMProxy._getIAMInstance().getBulkUserAPI().getUsers(uniqueZuids);
		List<UserEmail> userEmails = null;
		if( IAMUtil.isValidMap(users) )
		{
			userEmails = new ArrayList<>( users.size() );
			for(User user : users.values())
			{
				if( user.getEmails() != null )
				{
					for(UserEmail email : user.getEmails())
					{
						// Only emails whose status is 0 are returned, and every such email of
						// every user is collected, so one user can add several entries.
						if( email.getStatus() == 0 )
						{
							userEmails.add(email);
						}
					}
				}
			}
		}
		// An empty result becomes null, which matches the null returned for invalid input.
		return IAMUtil.isValidCollection(userEmails) ? userEmails : null;
	}

	@Override
	public List<UserEmail> getPrimaryEmails(Long[] ZUIDs) throws IAMException
	{
		if( !IAMUtil.isValidArray( ZUIDs ) )//No I18N
		{
			return null;
		}
		// Same de-duplication as in getLoginNames, so each user is fetched once.
		HashSet<String> uniqueZuids = (HashSet<String>) Arrays.stream(ZUIDs).map(String::valueOf).collect(Collectors.toSet());
		Map<String, User> users = IAMProxy._getIAMInstance().getBulkUserAPI().getUsers(uniqueZuids);
		List<UserEmail> userList = null;
		if( IAMUtil.isValidMap(users) )
		{
			userList = new ArrayList<>( users.size() );
			for(User user : users.values())
			{
				if( user.getEmails() != null )
				{
    				for(UserEmail userEmail : user.getEmails())
    				{
    					// Takes the first email marked primary and breaks out, so each user adds
    					// at most one entry; a user with no primary email adds none.
    					if(userEmail.isPrimary())
    					{
    						userList.add(userEmail);
    						break;
    					}    				
    				}
				}
			}
		}
		// An empty list is reported as null.
		return IAMUtil.isValidCollection(userList) ? userList : null;
	}

	@Override
	public boolean isUserExist(String userName) throws IAMException 
	{
		// A user found by the identifier counts as existing; status is not checked.
		return (IAMProxy._getIAMInstance().getUserAPI().getUser(userName)!= null);
	}

	@Override
	public List<User> getUsers(Long[] userZUIDs) throws IAMException
	{
		// Joins the ids with a "," separator and passes them to loadUsers with start 0, limit 0
		// and this instance's zaid.
		return MemCacheUtil.loadUsers(getZaid(), VO.concatList(",", Arrays.asList(userZUIDs)), 0, 0);
	}

	@Override
	public List<User> getUsers(String[] userNames) throws IAMException 
	{
		// A null array returns null; null entries inside the array are skipped further down.
		if( userNames == null )
		{
			return null;
		}
		// Rejects batches larger than the configured GETUSERS_API_ARRAY_VALUE with U122 before any
		// cache work.
		if( userNames.length > AccountsConfiguration.GETUSERS_API_ARRAY_VALUE.toIntValue() )
		{
			throw new IAMException( IAMErrorCode.U122 );
		}
		// Builds an ordered list of distinct names. The contains check keeps only the first
		// occurrence, so ["a", "a", "b"] becomes ["a", "b"].
		List<String> uniqueUserName = new ArrayList(userNames.length);
		for(String userName : userNames)
		{
			if( userName != null )
			{
				// A blocked-email form is replaced by the username that
				// getUserNameFromBlockedEmail extracts; when it gives nothing valid, the name is
				// kept as passed.
				String temp = IAMUtil.getUserNameFromBlockedEmail(userName);
				userName = IAMUtil.isValid(temp) ? temp : userName;
				if(!uniqueUserName.contains(userName))
				{
					uniqueUserName.add(userName);
				}
			}
		}
		// If every entry was null, nothing is looked up and null is returned.
		if(uniqueUserName.size()<=0)
		{
			return null;
		}

        // One key per distinct name so that all of them are fetched in a single multi-get.
        MemCacheKey keys[] = new MemCacheKey[uniqueUserName.size()];
        int i = 0;
        for(String key : uniqueUserName)
        {
            keys[i] = MemCacheConstants.getUserEmailKey(key);
            i++;
        }
    	// The multi-get returns a map keyed by each MemCacheKey's string key, holding serialized
    	// VO text.
    	Map userMap = MemCacheUtil.get( MemCacheConstants.USER, keys );
    	
    	List<User> usersToReturn = new ArrayList(userNames.length);
    	List<String> missedUserNames = new ArrayList(userNames.length);
    	for(String userName : uniqueUserName)
    	{
    		// The key is rebuilt from the name to find its entry; a missing entry is a cache miss,
    		// not a missing user.
    		String xmlString =  (String) userMap.get( MemCacheConstants.getUserEmailKey(userName+"").getKey() );
		if( xmlString != null )
    		{
    			VO vo = MemCacheUtil.convertToVO(xmlString);
    			// A cached null marker means the user is known not to exist, so it is skipped and
    			// not fetched again.
    			if( !MemCacheUtil.isNullValue( vo ) )
    			{
    				usersToReturn.add( (User)vo );
    			}
    		}
    		else
    		{
    			// Names absent from the cache are kept for one server request below.
    			missedUserNames.add( userName );
    		}
    	}
		if( missedUserNames != null && !missedUserNames.isEmpty() )
		{
			// All misses go in one _getUsers call. The fetched users are appended after the cached
			// hits, so the result is not in the input order.
			List<User> missedUsers = IAMProxy._getIAMInstance().getUserAPI()._getUsers( missedUserNames.toArray( new String[ missedUserNames.size() ] ) );
			if( missedUsers != null && !missedUsers.isEmpty() )
			{
				usersToReturn.addAll( missedUsers );
			}
		}
		// Can be an empty list when every name mapped to a cached null marker or the fallback
		// found nothing.
		return usersToReturn;
	}

	@Override
    public Address getUserAddress(long zuid) throws IAMException
    {
        // The home address lives in the USER_ADDRESS pool under a key built from the ZUID.
        MemCacheKey userAddressKey = MemCacheConstants.getUserAddressKey(zuid);
        return (Address) MemCacheUtil.getVOForAgentCache( MemCacheConstants.USER_ADDRESS, userAddressKey );
    }

	@Override
    public OrgLocation getUserWorkAddress( long zuid ) throws IAMException 
    {
        // The work address is read from the same USER_ADDRESS pool as an OrgLocation VO.
        MemCacheKey orgLocationKey = MemCacheConstants.getUserWorkAddressKey( zuid );
        return (OrgLocation) MemCacheUtil.getVOForAgentCache( MemCacheConstants.USER_ADDRESS, orgLocationKey );
    }
	
	@Override
	public List<Group> getUserOrgGroups(long zuid, int start, int limit) throws IAMException
	{
		// The cache holds the org group ids as a comma-joined string; an absent key returns null.
		// Otherwise loadGroups applies start and limit while resolving the ids.
		String zgids = MemCacheUtil.getStringForAgentCache( MemCacheConstants.GROUP, MemCacheConstants.getUserOrgGroupZGIDsListKey( zuid ) );
		if( zgids == null )
		{
			return null;
		}
		return (List<Group>) MemCacheUtil.loadGroups( zgids, start, limit ); 
	}

	
	@Override
	public List<Group> getUserPersonalGroups(long zuid, int start, int limit) throws IAMException
	{
		// Same as the org variant but under the personal-group list key.
		String zgids = MemCacheUtil.getStringForAgentCache( MemCacheConstants.GROUP, MemCacheConstants.getUserPersonalGroupZGIDsListKey( zuid ) );
		if( zgids == null )
		{
			return null;
		}
		return (List<Group>) MemCacheUtil.loadGroups( zgids, start, limit ); 
	}
	
	@Override
	public List<Long> getUserGroupIds(long ZUID) throws IAMException
	{
		// Delegates to the string overload, which merges org and personal ids.
		return getUserGroupIds(String.valueOf(ZUID));
	}

	@Override
	public List<Long> getUserGroupIds(String ZUID) throws IAMException
	{
		// Both lists are fetched through the UserAPI, which may be served by getOrgGroupIds and
		// getPersonalGroupIds below.
		long zuid = IAMUtil.getLong( ZUID );
		List<Long> groupList 			= IAMProxy._getIAMInstance().getUserAPI().getOrgGroupIds(zuid);  
		List<Long> personalGroupList 	= IAMProxy._getIAMInstance().getUserAPI().getPersonalGroupIds(zuid);
		// With no org list the personal list is returned as is, so the result is null when both
		// are null.
		if( groupList == null )
		{
			return personalGroupList;
		}
		if( personalGroupList != null )
		{
			// Personal ids are appended to the org list object itself, so org ids come first in
			// the result.
			groupList.addAll(personalGroupList); 
		}
		return groupList;
	}
	
	@Override
	public List<Long> getOrgGroupIds(long ZUID) throws IAMException 
	{
		String zgids = MemCacheUtil.getStringForAgentCache( MemCacheConstants.GROUP, MemCacheConstants.getUserOrgGroupZGIDsListKey( ZUID ) );
		if( zgids == null )
		{
			return null;
		}
		// String.split drops trailing empty pieces but keeps a leading one, and the empty-string
		// check skips it; for example, ",12,34" gives [12, 34].
		String[] zgidsArr = zgids.split(",");
		List<Long> orgGroupIds = new ArrayList<Long>( zgidsArr.length );
		for(String zgidStr : zgidsArr)
		{
			if( !"".equals( zgidStr ) )
			{
				orgGroupIds.add( IAMUtil.getLong( zgidStr ));
			}
		}
		return orgGroupIds;
	}

	@Override
	public List<Long> getPersonalGroupIds(long ZUID) throws IAMException 
	{
		// Same parsing as getOrgGroupIds, under the personal-group list key.
		String zgids = MemCacheUtil.getStringForAgentCache( MemCacheConstants.GROUP, MemCacheConstants.getUserPersonalGroupZGIDsListKey( ZUID ) );
		if( zgids == null )
		{
			return null;
		}
		String[] zgidsArr = zgids.split(",");
		List<Long> personalGroupIds = new ArrayList<Long>( zgidsArr.length );
		for(String zgidStr : zgidsArr)
		{
			if( !"".equals( zgidStr ) )
			{
				personalGroupIds.add( IAMUtil.getLong( zgidStr ));
			}
		}
		return personalGroupIds;
	}
	
	@Override
	public List<String> getTrustedDomains(long zuid) throws IAMException 
	{
		// Trusted domains are stored as one comma-joined string; an absent key returns null.
		String domains = MemCacheUtil.getStringForAgentCache( MemCacheConstants.USER, MemCacheConstants.getTrustedDomainsKey( zuid ) );
		if( domains == null )
		{
			return null;
		}
		String[] ds = domains.split(",");
		List<String> domainList = new ArrayList<String>( ds.length );
		for(String domain : ds)
		{
			// Pieces that IAMUtil.isValid rejects are dropped, so blank segments never reach the
			// list.
			if( IAMUtil.isValid( domain ) )
			{
				domainList.add( domain );
			}
		}
		return domainList;
	}

	@Override
	public List<String> getScreenNames(long ZUID) throws IAMException 
	{
		// Screen names are email entries of the user rather than a separate key, so the user is
		// loaded first.
		User user = IAMProxy._getIAMInstance().getUserAPI().getUser(ZUID);
		if( user == null )
		{
			return null;
		}
		List<UserEmail> emails = user.getEmails();
		if( emails == null )
		{
			return null;
		}
		List<String> screenNames = null;
		for(UserEmail ue : emails)
		{
			// The list is created only when a matching entry appears, so a user with no screen
			// names gets null, not an empty list.
			if( ue.getStatus() == 5 ) // screen name status
			{
				if( screenNames == null )
				{
					screenNames = new ArrayList<String>();
				}
				screenNames.add( ue.getEmailId() );
			}
		}
		return screenNames;
	}
	
	@Override
	public List<UserAccount> getUsedAccounts(long zuid) throws IAMException
	{
		// Delegates to the string overload, which validates the id.
		return getUsedAccounts(String.valueOf(zuid));
	}
	
	@Override
	public List<UserAccount> getUsedAccounts(String zuid) throws IAMException
	{
		// An id that fails isValidZid returns null before any cache access.
		if( !IAMUtil.isValidZid( zuid ) )
		{
			return null;
		}
        // The cache keeps the ids of the services the user has used as a comma-joined string; an
        // absent key returns null.
        String serviceIds = MemCacheUtil.getStringForAgentCache(MemCacheConstants.USER, MemCacheConstants.getUsedUserAccountsListKey( zuid ));
        if (serviceIds == null) 
        {
            return null;
        }
        String[] serviceIdsArr = serviceIds.split(",");
        List<MemCacheKey> memKeys = new ArrayList<MemCacheKey>();
        for(String serviceId : serviceIdsArr)
        {
        	// One account key per service id, so all accounts come back in one multi-get.
        	memKeys.add(MemCacheConstants.getUsedUserAccountKey(zuid, IAMUtil.getInt(serviceId)));
        }
        
        Map<String, Object> appsMap = MemCacheUtil.get(MemCacheConstants.USER, memKeys.toArray(new MemCacheKey[memKeys.size()]));
        if (appsMap != null) 
        {
        	List<UserAccount> userAccounts = new ArrayList<UserAccount>(appsMap.size());
			// Walks the id array rather than the returned map, so the accounts keep the order of
			// the cached service list.
			for(String serviceIdStr : serviceIdsArr)
            {
				int serviceId = IAMUtil.getInt(serviceIdStr);
            	MemCacheKey mck = MemCacheConstants.getUsedUserAccountKey(zuid, serviceId);
            	String xmlString = (String) appsMap.get(mck.getKey());
            	if( xmlString != null )
				{
					// A cached null marker means the account is known not to exist, so it adds
					// nothing.
					if( !MemCacheUtil.isNullValue( xmlString ) )
					{
						VO vo = MemCacheUtil.convertToVO(xmlString);
            			userAccounts.add((UserAccount)vo);
					}
				}
				else
				{
	   				// A missed key is fetched on its own through getAccount. An IAMException there
	   				// is logged and that service is left out, so one failure does not abort the
	   				// whole list.
	   				try
	   				{
	   					UserAccount account = IAMProxy._getIAMInstance().getUserAPI().getAccount(IAMUtil.getLong( zuid ), serviceId);
	   					if( account != null )
	   						userAccounts.add( account );
	   				}
	   				catch ( IAMException ex )
	   				{
	    				LOGGER.log(Level.WARNING, "Exception occured while service details service id : {0} msg : {1}", new Object[]{serviceId, ex.getMessage()});
	   				}
				}
            }
        	return userAccounts;
        }
        // A null multi-get result gives null rather than an empty list.
        return null;
	}
	
	@Override
	public UserAccount getUsedAccount(long zuid, String serviceName) throws IAMException
	{
		// -1 is treated as no user and returns null without a lookup.
		if( zuid == -1 )
		{
			return null;
		}
		Service service = IAMProxy._getIAMInstance().getServiceAPI().getService( serviceName );
        // The service name is resolved to its id first; an unknown service gives null.
        return service != null ? (UserAccount)MemCacheUtil.getVOForAgentCache(MemCacheConstants.USER, MemCacheConstants.getUsedUserAccountKey( zuid, service.getServiceId() ) ) : null;
	}
	
	@Override
	public UserAccount getAccount(long ZUID, int serviceId) throws IAMException 
	{
		// Loading the user first means an unknown ZUID fails with U101 before the account key is
		// read.
		User user = IAMProxy._getIAMInstance().getUserAPI().getUserFromZUID( String.valueOf(ZUID) );
		if ( user == null )
		{
			throw new IAMException(IAMErrorCode.U101);
		}
		
		HttpServletRequest req = IAMUtil.getCurrentRequest();
        boolean isAllowed = false;
    	if (req != null)
    	{
                // Only a current request whose userInfoAdmin attribute is the string "true" lifts
                // the closed-user check; with no request or any other value, Boolean.valueOf gives
                // false.
                isAllowed = Boolean.valueOf((String)req.getAttribute("userInfoAdmin"));
    	}
		// A closed user fails with U127 unless the request flag above allowed it.
		if ( !isAllowed && user.isClosed() ) // user closed
		{
			throw new IAMException(IAMErrorCode.U127);
		}
		// The account comes from the USER_SERVICE pool, keyed by ZUID and service id.
		return (UserAccount) MemCacheUtil.getVOForAgentCache( MemCacheConstants.USER_SERVICE, MemCacheConstants.getUserServiceKey( ZUID, serviceId ) );
	}

	@Override
	public List<UserAccount> getAccounts(long ZUID) throws IAMException
	{
		List<UserAccount> accounts = new ArrayList<UserAccount>();
		List <MemCacheKey> keys = new ArrayList<MemCacheKey>();
		// Builds one key for every known service, so the cost grows with the number of services
		// rather than the user's accounts.
		Collection<Service> allServices = IAMProxy._getIAMInstance().getServiceAPI().getAllServices();
		for( Service service : allServices )
		{
			keys.add( MemCacheConstants.getUserServiceKey( ZUID, service.getServiceId() ) );
		}
		Map voMap = MemCacheUtil.get( MemCacheConstants.USER_SERVICE, keys.toArray( new MemCacheKey[ keys.size() ] ) );
		// If the multi-get returns null, no fallback runs and an empty list is returned.
		if( voMap != null )
		{
			List<Integer> missedServices = new ArrayList<Integer>( allServices.size() );
			for( Service service : allServices )
			{
				VO vo = MemCacheUtil.convertToVO( (String)voMap.get( MemCacheConstants.getUserServiceKey( ZUID, service.getServiceId() ).getKey() ) );
				// A null VO is counted as a miss; a cached null marker is a known absence and is
				// skipped.
				if( vo == null )
				{
					missedServices.add( service.getServiceId() );
				}
				else
				{
					if( !MemCacheUtil.isNullValue( vo ) )
					{
						accounts.add( (UserAccount) vo );
					}
				}
			}
			if( missedServices != null && !missedServices.isEmpty() )
			{
				// All missed services are resolved in one _getAccounts call, and those accounts
				// are appended after the cached ones.
				List<UserAccount> missedAccounts = IAMProxy._getIAMInstance().getUserAPI()._getAccounts( ZUID, missedServices );
				if( missedAccounts != null && !missedAccounts.isEmpty() )
				{
					accounts.addAll( missedAccounts );
				}
			}
		}
		return accounts;
	}
	
	@Override
	public List<UserSession> getAllSessions(long ZUID) throws IAMException
	{
		// Delegates to the string overload.
		return getAllSessions(String.valueOf(ZUID));
	}

	@Override
	public List<UserSession> getAllSessions(String ZUID) throws IAMException {
		List<String> sessionsStr = null;
		// The hash.api.token setting chooses between the V1 session-set key and the older key;
		// both are read from the TICKET pool.
		if((boolean) AccountsConfiguration.getConfigurationTyped("hash.api.token", false)){
			sessionsStr = MemCacheUtil.getSetForAgentCache( MemCacheConstants.TICKET, MemCacheConstants.getUserSessionZUIDV1Key( ZUID ) );
		}else {
			sessionsStr = MemCacheUtil.getSetForAgentCache(MemCacheConstants.TICKET, MemCacheConstants.getUserSessionZUIDKey(ZUID));
		}

		// An absent set returns null rather than an empty list.
		if (sessionsStr == null) {
			return null;
		}
		List<UserSession> userSessions = new ArrayList<UserSession>();
		for (String session : sessionsStr) {
			// Empty set members are skipped.
			if (session.length() == 0) {
				continue;
			}

			HashMap<String, Object> map = new HashMap();
			map.put("ZUID", ZUID);
			//TICKET,IP_ADDRESS,GENERATED_TIME,USER_AGENT,API_TOKEN
			String[] sessionDetails = session.split(",");
			if (sessionDetails.length > 1) {
				map.put("IP_ADDRESS", sessionDetails[1]);
			}
			if (sessionDetails.length > 2) {
			map.put("GENERATED_TIME", sessionDetails[2]);
			}
			if (sessionDetails.length > 3) {
			map.put("USER_AGENT", sessionDetails[3]);
			}
			if (sessionDetails.length > 4) {
				map.put("API_TOKEN", sessionDetails[4]);
			}
			// split drops trailing empty pieces, so an entry of only commas such as ",," gives a
			// zero-length array and creates no session.
			if (sessionDetails.length > 0) {
				map.put("TICKET", sessionDetails[0]);
				UserSession userSession = new UserSession();
				userSession.initialize(map);
				userSessions.add(userSession);
			}
		}
		return userSessions;
	}
	
	@Override
	public User getISCTicketUser( String iscTicket, long zuid, String scope, int serviceID, boolean internal ) throws IAMException
	{
		VO vo = null;
		try
		{
			// The user lookup key combines ticket, zuid, service id, scope and the internal flag.
			// It is read from a hash stored under the ticket's clearable-keys list key.
			MemCacheKey key = MemCacheConstants.getISCTicketUserKey( iscTicket, zuid, serviceID, scope, internal );
			MemCacheKey listKey = MemCacheConstants.getISCTicketClearableKeysListKey( iscTicket );
			vo = MemCacheUtil.getVOFromMapForAgentCache( MemCacheConstants.TICKET, listKey, key );
			// A found lookup that yields null returns null at once instead of throwing.
			if( vo == null )
			{
				return null;
			}
		}
		catch( IAMException ex )
		{
			// Only a cache miss gets the second path: if the ticket's key set contains this exact
			// combination, the user is read from the plain ticket key. Any other IAMException is
			// logged and ends in the 404 below.
			if( IAMErrorCode.AGENT_CACHE_MISS_404 == ex.getErrorCodeObj() )
			{
				String entry = MemCacheConstants.getTicketEntry( new Object[]{ iscTicket, zuid, serviceID, scope, internal } );
				MemCacheKey keysListKey = MemCacheConstants.getISCTicketKeysListKey( iscTicket );
				if( MemCacheUtil.isInSet( MemCacheConstants.TICKET, keysListKey, entry ) )
				{
					MemCacheKey key = MemCacheConstants.getISCTicketKey(iscTicket);
					vo = MemCacheUtil.getVOForAgentCache(MemCacheConstants.TICKET, key);
					// The combination was recorded, but the plain ticket key yields null, so null
					// is returned rather than a miss.
					if( vo == null )
					{
						return null;
					}
				}
			}
			else
			{
				LOGGER.log(Level.WARNING, "@@@@USERAPIAGENTCACHE: Exception @ getISCTicketUser : ",ex);
			}
		}
		if( vo != null )
		{
			return (User) vo;
		}
		// Reached when the fallback could not prove the combination or an unrelated error was
		// logged, so callers see a cache miss.
		throw new IAMException( IAMErrorCode.AGENT_CACHE_MISS_404 );
	}

	@Override
	public ISCTicket getISCTicket(String iscTicket, boolean internal) throws IAMException
	{
		// The key includes the internal flag, so internal and external lookups of one ticket are
		// cached apart. A null result returns null.
		MemCacheKey key = MemCacheConstants.getISCTicketKey(iscTicket,internal);
		MemCacheKey listKey = MemCacheConstants.getISCTicketClearableKeysListKey( iscTicket );
		VO vo = MemCacheUtil.getVOFromMapForAgentCache( MemCacheConstants.TICKET, listKey, key );
		if( vo == null )
		{
			return null;
		}
		return (ISCTicket) vo;
	}

	@Override
	public boolean isUserPhotoExist( long zuid ) throws IAMException
	{
		MemCacheKey mkey = MemCacheConstants.getUserPhotoKey( zuid );
		// Only a stored value that parses as true gives true; an absent key also gives false
		// rather than a miss.
		String photoExists = MemCacheUtil.getStringForAgentCache( MemCacheConstants.USER, mkey );
		if( photoExists != null )
		{
			return Boolean.parseBoolean( photoExists );
		}
		return false;
	}

	@Override
	public List<String> getOpenIDEmailList( long zuid, int idp ) throws IAMException
	{
		MemCacheKey mkey = MemCacheConstants.getUserOpenIDEmailsKey( zuid, idp );
		// Stored as one comma-joined string per provider; an absent key returns null and invalid
		// pieces are dropped.
		String emails = MemCacheUtil.getStringForAgentCache( MemCacheConstants.IAM_OPENID, mkey );
		if( emails == null )
		{
			return null;
		}
		String[] es = emails.split(",");
		List<String> emailList = new ArrayList<String>( es.length );
		for(String email : es)
		{
			if( IAMUtil.isValid( email ) )
			{
				emailList.add( email );
			}
		}
		return emailList;
	}

	@Override
	public boolean isCaptchaEnteredUser( long zuid ) throws IAMException
	{
		MemCacheKey mkey = MemCacheConstants.getUserSystemPropsKey( zuid );
		// The flag comes from the user's system-properties key; absent or non-"true" values give
		// false.
		String captchaEntered = MemCacheUtil.getStringForAgentCache( MemCacheConstants.USER, mkey );
		if( captchaEntered != null )
		{
			return Boolean.parseBoolean( captchaEntered );
		}
		return false;
	}

	@Override
	public List<Properties> getUserProperties( long zuid ) throws IAMException
	{
		// Properties are cached as an Arg and turned into protobuf Properties messages; an absent
		// key returns null.
		Arg arg = MemCacheUtil.getArgForAgentCache( MemCacheConstants.USER, MemCacheConstants.getUserPropsKey( zuid ) );
		if( arg == null )
		{
			return null;
		}
		return MemCacheUtil.convertToMessageList( arg );
	}

	@Override
	public boolean hasVerifiedMobile(String ZUID) throws IAMException 
	{
		MemCacheKey key = MemCacheConstants.getHasVerifiedMobileKey( ZUID );
		// Boolean.parseBoolean(null) is false, so an absent key reads as no verified mobile.
		return Boolean.parseBoolean( MemCacheUtil.getStringForAgentCache( MemCacheConstants.USER, key ) );
	}

	/**
	 * The partner's ZUID as the server cached it for the domain; -1 for none.
	 */
	@Override
	public long getPartnerZUID(String partnerDomain) throws IAMException
	{
		// The cached id is parsed with IAMUtil.getLong.
		String partnerZUID = MemCacheUtil.getStringForAgentCache(MemCacheConstants.PARTNER, MemCacheConstants.getPartnerDomainKey(partnerDomain));
		return partnerZUID != null ? IAMUtil.getLong(partnerZUID) : -1;
	}

	@Override
	public String getPartnerDomain(Long partnerZUID) throws IAMException
	{
		// The reverse of getPartnerZUID: the domain cached for a partner ZUID, or whatever the
		// cache read returns when none is stored.
		return MemCacheUtil.getStringForAgentCache(MemCacheConstants.PARTNER, MemCacheConstants.getPartnerZUIDKey(partnerZUID));
	}

	@Override
	public VOMap getFederatedSigninProviderResponse(String zuid, String emailId, IdentityProvider idp)	throws IAMException 
	{
		// For the TWITTER provider the email is left out of the key, so one token entry serves any
		// email for that zuid. It is read with the plain getVO from the OPTIONAL_POOL.
		MemCacheKey key = MemCacheConstants.getFederatedSigninTokenKey(zuid, IdentityProvider.TWITTER == idp ? "" : emailId , idp.dbValue());
		return (VOMap) MemCacheUtil.getVO(MemCacheConstants.OPTIONAL_POOL, key);
	}

	@Override
	public boolean isTrustedDomain( long zuid, String serviceurl ) throws IAMException 
	{
		// Delegates entirely to IAMUtil.isTrustedDomain.
		return IAMUtil.isTrustedDomain( zuid, serviceurl );
	}

	@Override
	public boolean isTFAEnabled( long zuid ) throws IAMException
	{
		// TFA_STATUS_V1_ENABLED chooses both the key and the value format. The V1 key is built
		// from the ZUID as text.
		boolean isV1Status = AccountsConfiguration.TFA_STATUS_V1_ENABLED.toBooleanValue(); //No i18n
		MemCacheKey key =  isV1Status ? MemCacheConstants.getIsTFAEnabledV1Key(String.valueOf(zuid)) : MemCacheConstants.getIsTFAEnabledKey(zuid);
		String isTFAEnabled = MemCacheUtil.getStringForAgentCache( MemCacheConstants.USER, key );
		if( isV1Status )
		{
			// A V1 value has the form "status$time"; the "$" is escaped because split takes a
			// regex.
			String [] splitResp = isTFAEnabled.split("\\$"); //No i18n
			User user = IAMProxy._getIAMInstance().getUserAPI().getUserFromZUID( String.valueOf( zuid ) );
			if (user != null && user.isOrgUser()) 
			{
				Map<String, String> conditionMap = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAuthPolicyModifiedTime(user.getZaid());
				String modifiedTime = null;
				// For org users, a conditional policy ("con_pol") changed after the cached time
				// makes the cached status stale. With "true$1000", a con_pol of 1500 raises a
				// cache miss, while a con_pol of 900 returns true.
				if (conditionMap != null && IAMUtil.isValid(modifiedTime = conditionMap.get("con_pol"))
						&& IAMUtil.getLong(modifiedTime) > IAMUtil.getLong(splitResp[1])) 
				{
					throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
				}
			}
			isTFAEnabled = splitResp[0];
		}
		else if( !IAMUtil.isValid(isTFAEnabled) )
		{
			throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
		}
		return Boolean.parseBoolean( isTFAEnabled );
	}

	@Override
	public String getZuidFromOpenID(String openID, IdentityProvider idp) throws IAMException 
	{
		// The key pairs the open id with the provider's DB value and is read from the
		// OPTIONAL_POOL.
		MemCacheKey key = MemCacheConstants.getOpenIdToZuidKey(openID, idp.dbValue());
		String zuid = MemCacheUtil.getStringForAgentCache( MemCacheConstants.OPTIONAL_POOL, key );
		// An absent or invalid zuid raises a cache miss instead of returning null.
		if( !IAMUtil.isValid(zuid) )
		{
			throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
		}
		return zuid;
	}

	@Override
	public long getUserLastLoginTimeUsingZuid( String zuid ) throws IAMException , ResourceException
	{
		// Alias of getUserLastLoginTime.
		return getUserLastLoginTime(zuid);
	}

	@Override
	public long getUserLastLoginTime( String zuid ) throws IAMException, ResourceException
	{
		// Applies the same missing-user (U101) and closed-user (U127) gate as getAccount before
		// reading the time.
		User user = IAMProxy._getIAMInstance().getUserAPI().getUserFromZUID( zuid );
		if ( user == null )
		{
			throw new IAMException(IAMErrorCode.U101);
		}
		HttpServletRequest req = IAMUtil.getCurrentRequest();
		boolean isAllowed = false;
		if (req != null)
		{
			isAllowed = Boolean.valueOf((String)req.getAttribute("userInfoAdmin"));
		}
		if ( !isAllowed && user.isClosed() ) // user closed
		{
			throw new IAMException(IAMErrorCode.U127);
		}

        // The login time is cached as text and parsed with IAMUtil.getLong.
        MemCacheKey key = MemCacheConstants.getUserLoginTimeKey( zuid );
		String loginTime = MemCacheUtil.getStringForAgentCache(MemCacheConstants.USER, key);
		return IAMUtil.getLong(loginTime);
	}

	@Override
	public VOMap<String> getCustomFields( String ZUID ) throws IAMException
	{
		// A null ZUID returns null; any other value goes straight to the key builder.
		if( ZUID != null )
		{
			MemCacheKey key = MemCacheConstants.getUserCustomFieldsKey( ZUID );
			return (VOMap<String>) MemCacheUtil.getVOForAgentCache( MemCacheConstants.USER, key );
		}
		return null;
	}

	@Override
	public UserInfo _getUserInfo(String ZUID) throws IAMException 
	{
		// Same null guard as getCustomFields, here for the UserInfo VO.
		if( ZUID != null )
		{
			MemCacheKey key = MemCacheConstants.getUserInfoKey( ZUID );
			return (UserInfo) MemCacheUtil.getVOForAgentCache( MemCacheConstants.USER, key );
		}
		return null;
	}

	@Override
	public AccountsProto.Account.User.UserPhoto getUserLogo(String zaid, String zid) throws IAMException 
	{
		MemCacheKey mkey = MemCacheConstants.getUserLogoKey( zid );
		// Reads a protobuf UserPhoto message from the USER pool rather than a VO.
		return (AccountsProto.Account.User.UserPhoto) MemCacheUtil.getMessageForAgentCache( MemCacheConstants.USER, mkey );
	}
	
	@Override
	public com.adventnet.iam.UserPhoto getUserLogoVO( String zaid, String zuid ) throws IAMException
	{
		// Both ids must be valid because the photo-info key is built from the pair; the VO sits in
		// the USER_AUX pool.
		if( !IAMUtil.isValid( zaid ) || !IAMUtil.isValid( zuid ) )
		{
			return null;
		}
		MemCacheKey mkey = MemCacheConstants.getUserPhotoInfo( zaid, zuid );
		return (UserPhoto) MemCacheUtil.getVOForAgentCache( MemCacheConstants.USER_AUX, mkey );
	}
	
	@Override
	public UserExtendedInfo getUserExtendedInfo( String ZUID ) throws IAMException
	{
		// Reads the protobuf message straight from the USER pool by ZUID.
		return (UserExtendedInfo) MemCacheUtil.getMessageForAgentCache( MemCacheConstants.USER, MemCacheConstants.getUserExtendedInfoKey( ZUID ) );
	}

	@Override
	public VOMap<UserExtendedInfo> getUsersExtendedInfo( List<String> zuids ) throws IAMException
	{
		// A null list returns null, and lists over GETUSERS_API_ARRAY_VALUE fail with U122, as in
		// getUsers.
		if( zuids == null )
		{
			return null;
		}
		if( zuids.size() > AccountsConfiguration.GETUSERS_API_ARRAY_VALUE.toIntValue() )
		{
			throw new IAMException( IAMErrorCode.U122 );
		}
		
        // One key per zuid for a single multi-get; duplicate zuids share a key and end up as one
        // map entry.
        MemCacheKey keys[] = new MemCacheKey[ zuids.size() ];
        int i = 0;
        for(String zuid : zuids)
        {
        	keys[i] = MemCacheConstants.getUserExtendedInfoKey( zuid );
            i++;
        }
    	Map<String, Object> cacheData = MemCacheUtil.get( MemCacheConstants.USER, keys );
    	List<String> missedZuids = null;
    	VOMap<UserExtendedInfo> infos = new VOMap<UserExtendedInfo>();
    	for(String ZUID : zuids)
    	{
    		String data =  (String) cacheData.get( MemCacheConstants.getUserExtendedInfoKey( ZUID ).getKey() );
    		Arg arg = MemCacheUtil.convertToArg( data );
    		// A null marker is checked before plain null: a cached absence is skipped, while a
    		// missing entry is queued for the server.
    		if( MemCacheUtil.isNullValue( arg ) )
    		{
    			continue;
    		}
    		else if( arg == null )
    		{
    			if( missedZuids == null )
    			{
    				missedZuids = new ArrayList<String>();
    			}
    			missedZuids.add( ZUID );
    			continue;
    		}
    		
    		// A found Arg is converted to its protobuf message and stored under the zuid.
    		infos.put( ZUID, (UserExtendedInfo) MemCacheUtil.convertToMessage( arg ) );
    	}
		if( missedZuids != null && !missedZuids.isEmpty() )
		{
			// All misses are fetched in one _getUsersExtendedInfo call and merged into the same
			// map.
			VOMap<UserExtendedInfo> serverInfo = IAMProxy._getIAMInstance().getUserAPI()._getUsersExtendedInfo(missedZuids);
			if( serverInfo != null && !serverInfo.isEmpty() )
			{
				infos.putAll( serverInfo.getAllData() );
			}
		}
		return infos;
	}
	
	@Override
	public long getUserExpiryTimeInMillis(String zuid) throws IAMException
	{
		// The expiry time is cached as text and parsed with IAMUtil.getLong.
		String userExpTime = MemCacheUtil.getStringForAgentCache( MemCacheConstants.USER, MemCacheConstants.getUserExpiryTimeKey( zuid ) );
		return IAMUtil.getLong( userExpTime );
	}

	@Override
	public boolean isOriginAccountExist( String emailOrUserName ) throws IAMException 
	{
		User u = IAMProxy._getIAMInstance().getUserAPI().getUser(emailOrUserName);
		// A cloned user does not count as the origin account, so a match on a clone gives false.
		return u != null && !u.isClonedUser();
	}

	@Override
	public boolean isUserIPAllowed(AuthMode authMode, String zaid, String zuid, boolean isOrgUser, String ipaddress) throws IAMException 
	{
    	// The per-user geo restriction data is built by _getGeoInfoV1, which mixes cached fields
    	// with fetched ones.
    	GeoInfo geoInfo = IAMProxy._getIAMInstance().getUserAPI()._getGeoInfoV1(authMode, zaid, zuid, isOrgUser);
    	// Restrictions apply only when geo data is present.
    	if(geoInfo!=null) 
    	{
    		// Only the TPCLIENT auth mode is checked against third-party ranges; every other mode
    		// uses the web-client ranges.
    		ClientApp clientApp = AuthMode.TPCLIENT == authMode ? ClientApp.TPCLIENT:ClientApp.WEBCLIENT;
    		List<IPRange> matchedIPRanges = geoInfo.getIPRanges(clientApp);
    		if(clientApp == ClientApp.TPCLIENT && geoInfo.isUserAllowedIPEnforced() && (matchedIPRanges == null || matchedIPRanges.isEmpty())) 
    		{
        		// User IP restricted from 3rd party clients and their applications, org admin needs to configure IP addresses to allow 3rd party application access.
        		throw new IAMException(IAMErrorCode.IP107);
        	}
    		
            // IP restriction for user.
            if(!GeoInfo.isIPWithinRange(ipaddress, matchedIPRanges)) 
            {
            	throw new IAMException(IAMErrorCode.T102);
            }
            // Geo locations are chosen by auth mode, so one user can be fenced for some modes and
            // not others.
            List<GeoLocation> geoLocations = geoInfo.getGeoLocations(authMode);

            //No country geo fencing so return true .
    		if(geoLocations == null || geoLocations.isEmpty()) {
    			return true;
    		}
    		// The fencing result is cached per IP in a map. The text before the first "_" decides:
    		// true allows the IP, false raises GEO100, and no valid entry raises a cache miss so
    		// the caller can evaluate it.
    		String value = MemCacheUtil.getStringFromMap(MemCacheConstants.USER_AUX, MemCacheConstants.getUserGeoFencingStatusMapKey(zuid), ipaddress);
            if(IAMUtil.isValid(value)) {
                String[] arr = value.split("_");
                if(Boolean.parseBoolean(arr[0])) {
                	return true;
                } else {
                	throw new IAMException(IAMErrorCode.GEO100);
                }
            } else {
            	throw new IAMException(IAMErrorCode.AGENT_CACHE_MISS_404);
            }
    	}
    	// Without geo info no restriction applies.
    	return true;
    }

	@Override
	public List<UserDevice> getAllUserDevices(String zuid) throws IAMException 
	{
		if (IAMUtil.isValid(zuid)) 
		{
			// Devices are stored as one string of entries separated by ";;"; a null split result
			// falls through to return null.
			List<String> userDevices = URI.split(MemCacheUtil.getStringForAgentCache(MemCacheConstants.USER, MemCacheConstants.getUserDevicesList(zuid)), ";;");
			if (userDevices != null) 
			{
				List<UserDevice> allUserDevices = new ArrayList<UserDevice>();
				for(String userDevice: userDevices) 
				{
					if (IAMUtil.isValid(userDevice)) 
					{
						// Each entry holds fields separated by "--", mapped by position.
						List<String> devices = URI.split(userDevice, "--");

						if (devices.size() > 0) 
						{
							Map<String, Object> map = new HashMap();
							// Nine or more fields fill the named columns and a tenth adds
							// PREF_OPTION. An entry with one to eight fields still adds a
							// UserDevice, built from an empty map.
							if (devices.size() > 8) 
							{
								map.put("DEVICE_NAME", devices.get(0));
								map.put("DEVICE_INFO", devices.get(1));
								map.put("DEVICE_TOKEN", devices.get(2));
								map.put("DEVICE_TYPE", devices.get(3));
								map.put("DEVICE_OS_VERSION", devices.get(4));
								map.put("IS_PRIMARY", devices.get(5));
								map.put("APP_VERSION", devices.get(6));
								map.put("CREATED_TIME", devices.get(7));
								map.put("SETUP_MODE", devices.get(8));
								if (devices.size() > 9) 
								{
									map.put("PREF_OPTION", devices.get(9));
								}
							}
							allUserDevices.add(new UserDevice(map));
						}
					}
				}
				return allUserDevices;
			}
		} 
		else 
		{
			// An invalid zuid returns null without reading the cache.
			return null;
		}
		return null;
	}

	@Override
	public List<AppPassword> getAllAppPasswords(String zuid) throws IAMException 
	{
		if (IAMUtil.isValid(zuid)) 
		{
			// Same ";;" and "--" layout as devices, under the app-password list key.
			List<String> appPasswords = URI.split(MemCacheUtil.getStringForAgentCache(MemCacheConstants.USER, MemCacheConstants.getUserAppPasswordList(zuid)), ";;");
			if (appPasswords != null) 
			{
				List<AppPassword> allAppPasswords = new ArrayList<AppPassword>();
				for (String appPassword : appPasswords) 
				{
					if (IAMUtil.isValid(appPassword)) 
					{
						List<String> passwords = URI.split(appPassword, "--");
						// Entries need at least five fields; shorter ones are dropped, and fields
						// past the fifth are ignored.
						if (passwords.size() > 4) 
						{
							Map<String, Object> map = new HashMap();
							map.put("PASSWORD_ID", passwords.get(0));
							map.put("APP_NAME", passwords.get(1));
							map.put("IP_ADDRESS", passwords.get(2));
							map.put("CREATED_TIME", passwords.get(3));
							map.put("LOCATION", passwords.get(4));
							allAppPasswords.add(new AppPassword(map));
						}
					}
				}
				return allAppPasswords;
			}
		} 
		else 
		{
			return null;
		}
		return null;
	}
	
	/**
     * The method returns the allowed IP Ranges for a User based on "WEBCLIENT" Client.
     * @param ZUID
     * @return IPRanges
     * @throws IAMException
     */
	@Override
	public List<IPRange> getAllowedIPRanges(String ZUID) throws IAMException
	{
		// Goes through the UserAPI with WEBCLIENT instead of calling the two-argument overload
		// here directly.
		return IAMProxy._getIAMInstance().getUserAPI().getAllowedIPRanges(ZUID, ClientApp.WEBCLIENT);
	}
	
	@Override
	public List<IPRange> getAllowedIPRanges(String ZUID , ClientApp clientApp) throws IAMException
	{
		// A missing ZUID or client app returns null rather than an empty list.
		if(IAMUtil.isValid(ZUID) && clientApp != null) 
		{
			// Pass IP's only of the matched client side and the default values(GLOBAL).
			return IPRange.getAllowedIPRangesIfPresent(getAllIPRanges(ZUID), clientApp);
		}
		return null;
	}
	
	@Override
	public List<IPRange> getAllIPRanges(String ZUID) throws IAMException 
	{
		List<IPRange> ipRanges = null;
		if(IAMUtil.isValidZid( ZUID )) 
		{
			// Reads only the IP_LIST field of the user's geo map; a ZUID that fails isValidZid
			// returns null.
			String jsonString = MemCacheUtil.getStringFromMapForAgentCache(MemCacheConstants.USER_AUX , MemCacheConstants.getGeoInfoV1MapKey(ZUID) , GeoAttribute.IP_LIST.getKeyName());
			ipRanges =  convertJSONStringToVOList(jsonString);
		} 
		return ipRanges;
	}
	
	@Override
	public List<GeoLocation> getGeoLocations(String ZUID) throws IAMException 
	{
		List<GeoLocation> geoLocations = null;
		if(IAMUtil.isValid( ZUID )) 
		{
			// Reads only the GEO_LIST field of the same geo map; the ZUID check here is the weaker
			// isValid.
			String geoLocationString  = MemCacheUtil.getStringFromMapForAgentCache(MemCacheConstants.USER_AUX, MemCacheConstants.getGeoInfoV1MapKey(ZUID) , GeoAttribute.GEO_LIST.getKeyName());
			if("absent".equals(geoLocationString)) // "absent" marker is treated as a cache miss
			{
				throw new IAMException( IAMErrorCode.AGENT_CACHE_MISS_404 );
			}
			// Any other value, including a null marker, is parsed as a JSON list of VOs.
			geoLocations =  convertJSONStringToVOList(geoLocationString);
		}
		return geoLocations;
	}
	
	@Override
	public GeoInfo _getGeoInfoV1(AuthMode authMode, String zaid, String zuid, boolean isOrgUser) throws IAMException 
	{
		List<IPRange> ipInfos = null;
		List<GeoLocation> geoLocations = null; 
		boolean isIPEnforced = false;
		// Returns null without a lookup when the zaid or zuid is invalid or the auth mode is null.
		if(!IAMUtil.isValid(zaid) || !IAMUtil.isValid(zuid) || authMode == null) 
		{
			return null;
		}
		// The whole geo hash is read at once, and each field is then checked on its own so only
		// the missing ones are fetched.
		Map<String, String> cacheMap = MemCacheUtil.getMapForAgentCache(MemCacheConstants.USER_AUX,MemCacheConstants.getGeoInfoV1MapKey(zuid));
		List<GeoAttribute> cacheMissingAttributes = new ArrayList<GeoAttribute>(3); //Since there are only 3 GeoAttribute fields.
		if(cacheMap.containsKey(GeoAttribute.IP_LIST.getKeyName())) 
		{
			String allowedIPString = cacheMap.get(GeoAttribute.IP_LIST.getKeyName());
			ipInfos = convertJSONStringToVOList(allowedIPString);
		} 
		else 
		{
			cacheMissingAttributes.add(GeoAttribute.IP_LIST);
		}

		if(cacheMap.containsKey(GeoAttribute.GEO_LIST.getKeyName())) 
		{
			String geoLocationString = cacheMap.get(GeoAttribute.GEO_LIST.getKeyName());
			// An "absent" GEO_LIST counts as missing for every auth mode except ALL_OTHER, which
			// keeps it as no geo locations (null).
			if("absent".equals(geoLocationString)) 
			{
				if(!AuthMode.ALL_OTHER.equals(authMode)) 
				{
					cacheMissingAttributes.add(GeoAttribute.GEO_LIST);
				}
			} 
			else 
			{
				geoLocations = convertJSONStringToVOList(geoLocationString);
			}
		} 
		else 
		{
			cacheMissingAttributes.add(GeoAttribute.GEO_LIST);
		}

		// IS_IPENFORCED is read only for org users; for everyone else it stays false and is never
		// fetched.
		if(isOrgUser) 
		{
			if(cacheMap.containsKey(GeoAttribute.IS_IPENFORCED.getKeyName())) 
			{
				isIPEnforced = Boolean.parseBoolean(cacheMap.get(GeoAttribute.IS_IPENFORCED.getKeyName()));
			} 
			else 
			{
				cacheMissingAttributes.add(GeoAttribute.IS_IPENFORCED);
			}
		} 
		
		if(!cacheMissingAttributes.isEmpty()) 
		{
			// The missing fields go to the API in one call. If it returns null, those fields keep
			// their defaults: null lists and false.
			GeoInfo geoInfo = IAMProxy._getIAMInstance().getUserAPI()._getGeoInfoV1(authMode, zaid, zuid, isOrgUser, cacheMissingAttributes);
			if (geoInfo != null) 
			{
				for (GeoAttribute geoAttribure : cacheMissingAttributes) 
				{
					switch (geoAttribure) 
					{
					case IP_LIST:
						ipInfos = geoInfo.getAllAllowedIPList();
						break;
					case GEO_LIST:
						geoLocations = geoInfo.getAllGeoLocationList();
						break;
					case IS_IPENFORCED:
						isIPEnforced = geoInfo.isUserAllowedIPEnforced();
						break;
					default:
						break;
					}
				}
			}
		}
		// Builds the result from the cached and fetched parts.
		return new GeoInfo(ipInfos, geoLocations, isIPEnforced);
	}
	
	/**
	 * Shared by the geo methods to decode a cached JSON array of serialized VOs.
	 */
	public static <T extends VO> List<T> convertJSONStringToVOList(String jsonString) throws IAMException 
	{
		// A null marker means there are no entries.
		if(MemCacheUtil.isNullValue(jsonString)) 
		{
			return new ArrayList<T>(0);
		}
		// Each array element must be a JSON string holding one serialized VO, because it is cast
		// to String before convertToVO.
		JSONArray jsonArray = new JSONArray(jsonString);
		List<T> voList = new ArrayList<T>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) 
		{
	    	voList.add(MemCacheUtil.convertToVO((String)jsonArray.get(i)));
	    }
	    return voList;
	}
	
	@Override
	public Group getDepartment( String zuid ) throws IAMException
	{
		// The department id comes from the user's extended info.
		UserExtendedInfo ueinfo = IAMProxy._getIAMInstance().getUserAPI().getUserExtendedInfo( zuid );
		if( ueinfo != null && ueinfo.hasDeptId() )
		{
			return IAMProxy._getIAMInstance().getGroupAPI().getGroup( IAMUtil.getLong( ueinfo.getDeptId() ) );
		}
		// No extended info, or no department id in it, is reported as a cache miss rather than
		// null.
		throw new IAMException( IAMErrorCode.AGENT_CACHE_MISS_404 );
	}
	
	@Override
	public List<UserPhone> getUserRecoveryMobileNumbers(String zuid) throws IAMException 
	{
		if(IAMUtil.isValidZid( zuid )) 
		{
			// Phones are cached as a map whose values are XML; the keys are not used, and the
			// order follows the map's values.
			Map<String, String> phoneNumbersMap = MemCacheUtil.getMapForAgentCache(MemCacheConstants.USER,MemCacheConstants.getUserPhonekey(zuid));
			if(phoneNumbersMap != null && !phoneNumbersMap.isEmpty()) 
			{
				List<UserPhone> list = new ArrayList<UserPhone>(phoneNumbersMap.size());
				for (String xmlString : phoneNumbersMap.values()) 
				{
					UserPhone phone = new UserPhone();
					// Each XML value is loaded into a new UserPhone; an empty or absent map gives
					// null.
					phone.initialize(xmlString);
					list.add(phone);
				}
				return list;
			}
		}
		return null;
	}	

	@Override
	public long getUserUnifiedGroupsCount(String zuid, List<UnifiedGroupType> groupTypes, List<UnifiedSmartGroup> smartGroupStatus) throws IAMException 
	{
		// Always throws AGENT_CACHE_MISS_404, so the cache never answers this count.
		throw new IAMException( IAMErrorCode.AGENT_CACHE_MISS_404 );
	}

	@Override
	public List<UserMultiDCInfo> _getUserMultiDCInfoList(String zuid) throws IAMException
	{
		if (IAMUtil.isValidZid(zuid) ) 
		{
			// Each member of the cached set is one multi-DC record.
			List<String> multiDcInfoStringList = MemCacheUtil.getSetForAgentCache(MemCacheConstants.USER, MemCacheConstants.getUserMultiDCInfoListKey(zuid));
			if(IAMUtil.isValidCollection(multiDcInfoStringList)) 
			{
				List<UserMultiDCInfo> multiDCInfoVOList = new ArrayList<UserMultiDCInfo>(multiDcInfoStringList.size());
				for (String infoString : multiDcInfoStringList) 
				{
					// The regex matches the literal "~$", so "a~$b~$c~$d~$e" splits into five
					// values.
					String[] values = infoString.split("\\~\\$"); // NO I18N
					// Records with fewer than five fields are skipped; a sixth field, if present,
					// is MULTIDC_ZOID.
					if (values != null && values.length > 4) 
					{
						Map<String, Object> map = new HashMap<>();
						map.put("ZUID", zuid);
						map.put("MULTIDC_ZUID", values[0]);
						map.put("DC", values[1]);
						map.put("MULTIDC_TYPE", values[2]);
						map.put("CREATED_TIME", values[3]);
						map.put("MODIFIED_TIME", values[4]);
						if (values.length > 5) 
						{
							map.put("MULTIDC_ZOID", values[5]);
						}
						multiDCInfoVOList.add(new UserMultiDCInfo(map));
					}
				}
				// If no record was usable, null is returned instead of an empty list.
				return !multiDCInfoVOList.isEmpty() ? multiDCInfoVOList : null;
			}
		}
		return null;
	}
	
	
	/**
	 * Puts the user's value under "cfValue" in the field's data map and wraps that map in a new
	 * CustomField. A null field or invalid value returns the field unchanged.
	 */
	private CustomField toUserCustomField(CustomField customField, String customFieldValue)
	{
		if(customField != null &&IAMUtil.isValid(customFieldValue)) 
		{			
			 Map<String, Object> dataMap = customField.getData();
			 dataMap.put( "cfValue", customFieldValue );
			 return new CustomField( dataMap );
		}
		return customField;
	}
	
	@Override
	public VOMap<CustomField> getUserCustomFields(String zuid) throws IAMException 
	{
		// Unlike most lookups here, bad input raises an error: Z103 for an invalid id, U101 for an
		// unknown user and U120 for an inactive user.
		if(!IAMUtil.isValidZid(zuid)) 
		{
			throw new IAMException( IAMErrorCode.Z103 );
		}
		User user = IAMProxy._getIAMInstance().getUserAPI().getUserFromZUID(zuid);
		if (user == null) 
		{
			throw new IAMException( IAMErrorCode.U101 );
		}
		if (!user.isActive()) 
		{
			throw new IAMException( IAMErrorCode.U120 );
		}

		// The org's field definitions are the base; with none defined, that empty or null result
		// is returned.
		VOMap<CustomField> orgCustomFields = IAMProxy._getIAMInstance().getOrgAPI().getCustomFields(user.getZoid());
		if (orgCustomFields == null || orgCustomFields.isEmpty()) 
		{
			return orgCustomFields;
		}
		Map<String, String> userCustomFieldsMap = MemCacheUtil.getMapForAgentCache(MemCacheConstants.USER,MemCacheConstants.getUserCustomFieldsMapKey(zuid));		
		// Without cached user values, the org definitions are returned without values.
		if(!IAMUtil.isValidMap(userCustomFieldsMap))
		{
			return orgCustomFields;
		}
		
		VOMap<CustomField> userCustomFields = new VOMap<CustomField>();
		CustomField cf;
		for (Map.Entry<String, CustomField> orgCustomField : orgCustomFields.getAllData().entrySet()) 
		{
			cf = (CustomField) orgCustomField.getValue();
			// User values are matched to fields by column identifier, but the result map is keyed
			// by field name.
			String customFieldValue = userCustomFieldsMap.get(cf.getColumnIdentifier());
			if (customFieldValue != null) 
			{
				userCustomFields.put(cf.getCustomFieldName(), toUserCustomField(cf, customFieldValue));
			} 
			else 
			{
				// A field with no user value is returned as the org definition.
				userCustomFields.put(cf.getCustomFieldName(), cf);
			}
		}

		return userCustomFields;
	}

	@Override
	public Address getUserWorkAddress(String zuid) throws IAMException
	{
		// Reads the work address as an Address from the USER_ADDRESS pool; an invalid zuid returns
		// null.
		if(IAMUtil.isValidZid( zuid )) 
		{
			return (Address) MemCacheUtil.getVOForAgentCache( MemCacheConstants.USER_ADDRESS, MemCacheConstants.getUserWorkAddressKey( zuid ) );
		}
		return null;
	}

	@Override
	public UserOrgLocation getUserOrgLocation(String zuid) throws IAMException 
	{
		// The org location comes from the USER_ADDRESS pool; an invalid zuid returns null.
		if(IAMUtil.isValidZid( zuid )) 
		{
			return (UserOrgLocation) MemCacheUtil.getVOForAgentCache( MemCacheConstants.USER_ADDRESS, MemCacheConstants.getUserLocationKey( zuid ) );
		}
		return null;
	}
	
	@Override
	public long getPasswordLastModifiedTime( String zuid ) throws IAMException 
	{
		// The modified time is cached as text and parsed with IAMUtil.getLong; an invalid zuid
		// gives -1.
		if(IAMUtil.isValidZid( zuid ))
		{
			return IAMUtil.getLong( MemCacheUtil.getStringForAgentCache( MemCacheConstants.USER, MemCacheConstants.getUserPasswordModifiedKey(zuid) ) );
		}
		return -1L;
	}	

	@Override
	public List<Long> getExistingGroupIdsOfUser( String ZUID ) throws IAMException 
	{
		// Always a cache miss; this data is never answered here.
		throw new IAMException( IAMErrorCode.AGENT_CACHE_MISS_404 );
	}

	@Override
	public List<Group> getUserExternalOrgGroups(String zoid, String zuid, int start, int limit) throws IAMException 
	{
		// Always a cache miss, like getExistingGroupIdsOfUser.
		throw new IAMException( IAMErrorCode.AGENT_CACHE_MISS_404 );
	}

	@Override
	public int getUserRestrictionStatus(String zuid) throws IAMException
	{
		// An invalid zuid fails with Z233 instead of returning a default.
		if( !IAMUtil.isValidZid( zuid ) )//No I18N
		{
			throw new IAMException(IAMErrorCode.Z233);
		}
		String restrictionStatus = MemCacheUtil.getStringForAgentCache(MemCacheConstants.USER_AUX, MemCacheConstants.getUserRestrictionStateKey(zuid));
		// The cached status is parsed with Integer.parseInt, which accepts only a decimal integer
		// string.
		return Integer.parseInt(restrictionStatus);
	}
	
	@Override
	public List<String> getUserRestrictAccessGroupIds(String zuid) throws IAMException 
	{
		if( IAMUtil.isValidZid( zuid ) )
		{
			// The access group ids are cached as one comma-joined string; an absent or invalid
			// value returns null. An invalid zuid raises Z233.
			String zagids = MemCacheUtil.getStringForAgentCache(MemCacheConstants.GROUP, MemCacheConstants.getZuidAccessGroupListKey( zuid ));
			if( IAMUtil.isValid( zagids ) )
			{
				return IAMUtil.convertDelimitedStringToList( zagids , ","); //No I18N
			}
		}
		else
		{
			throw new IAMException(IAMErrorCode.Z233);
		}
		return null;
	}

}
