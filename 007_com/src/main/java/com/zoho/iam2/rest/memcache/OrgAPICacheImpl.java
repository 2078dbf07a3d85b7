/*
 * Wraps the organization REST API with a layer that fills the cache. Most overrides forward the
 * call to a separate OrgAPIRestProtoImpl instance, write the result into a memcache region under a
 * key built by MemCacheConstants, and return that same result. Absent results are usually recorded
 * too, as a null value or the string "null", so a known miss is written like any other value. List
 * lookups write an entry for each item and a list entry holding the item names joined by commas or
 * dollar signs. getSaml reads the cache before fetching, and several user and invitation listings
 * load through RestProtoUtil and MemCacheUtil instead of the delegate.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.Arg;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.ManagedDeviceDetails;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgIPRange;
import com.adventnet.iam.OrgInvitation;
import com.adventnet.iam.OrgLocation;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserLite;
import com.adventnet.iam.VO;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.iam2.rest.OrgAPIRestProtoImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.protobuf.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrgAPICacheImpl extends OrgAPIRestProtoImpl{
	private static final Logger LOGGER = Logger.getLogger(OrgAPICacheImpl.class.getName());
	/**
	 * Delegate that does the actual fetches. Because it is a separate base-class instance, any
	 * calls it makes internally go to the base implementations rather than back into these caching
	 * overrides.
	 */
	private OrgAPIRestProtoImpl orgAPRestImpl = new OrgAPIRestProtoImpl();

	/**
	 * Fetches the org by numeric ID and passes the result to the cache under the ZOID key even
	 * when it is null; the cache is not consulted first.
	 */
	@Override
	public Org getOrg(long ZOID) throws IAMException
	{
		Org org = orgAPRestImpl.getOrg(ZOID);
		MemCacheInternalUtil.put(MemCacheConstants.ORG,MemCacheConstants.getOrgZOIDKey(ZOID),org);
		return org;
	}
	
	/**
	 * Reads the cache first: a cached message that is not the null marker is returned directly,
	 * and otherwise the delegate is asked.
	 */
	@Override
	public AccountsProto.Account.AuthDomain.Saml getSaml(String zoid, String authDomain) throws IAMException
	{
	    // If either key part is null, the method returns null without touching the cache or the
	    // delegate.
	    if(zoid==null || authDomain==null)
	    {
	        return null;
	    }
	    AccountsProto.Account.AuthDomain.Saml saml = null;
	    Message value = MemCacheUtil.getMessage(MemCacheConstants.ORG,MemCacheConstants.getSamlKey(zoid, authDomain));
	    // A cached null marker is treated like a miss, so it still leads to a delegate fetch.
	    if(value!=null && !MemCacheUtil.isNullValue(value))
	    {
	        saml=(AccountsProto.Account.AuthDomain.Saml)value;
	    }
	    if(saml==null)
	    {
	        saml = orgAPRestImpl.getSaml(zoid, authDomain);
	        if(saml!=null)
	        {
	            // The entry is keyed by the SAML parent's domain name rather than the authDomain
	            // argument, so a later read hits only when the two match; a null fetch result is
	            // not cached.
	            MemCacheInternalUtil.putMessage(MemCacheConstants.ORG,MemCacheConstants.getSamlKey(zoid, saml.getParent().getDomainName()),saml);
	        }
	    }
	    return saml;
	}

	/**
	 * Same as the ID variant but keyed by screen name, so one org can end up under two separate
	 * keys.
	 */
	@Override
	public Org getOrg(String screenName) throws IAMException
	{
		Org org = orgAPRestImpl.getOrg(screenName);
		MemCacheInternalUtil.put(MemCacheConstants.ORG,MemCacheConstants.getOrgScreenNameKey(screenName),org);
		return org;
	}

	/**
	 * Alias that goes through getOrgDomain, so the fetched domain is also cached.
	 */
	@Override
	public OrgDomain fetchOrgDomain(String orgdomain) throws IAMException
	{
		return getOrgDomain(orgdomain);
	}

	/**
	 * Caches under a key built with a null zoid, the same form used below for domains that are not
	 * shared.
	 */
	@Override
	public OrgDomain getOrgDomain(String orgdomain) throws IAMException 
	{
		OrgDomain domain = orgAPRestImpl.getOrgDomain(orgdomain);
		MemCacheInternalUtil.put(MemCacheConstants.ORG_DOMAIN,MemCacheConstants.getOrgDomainKey(null,orgdomain),domain);
		return domain;
	}
	
	/**
	 * Caches under a key that includes the zoid, the form used below for shared domains.
	 */
	@Override
	public OrgDomain getOrgDomain(String zoid,String orgdomain) throws IAMException 
	{
		OrgDomain domain = orgAPRestImpl.getOrgDomain(zoid,orgdomain);
		MemCacheInternalUtil.put(MemCacheConstants.ORG_DOMAIN,MemCacheConstants.getOrgDomainKey(zoid,orgdomain),domain);
		return domain;
	}


	@Override
	public List<OrgDomain> _getOrgDomains(long zoid, List<String> domains) throws IAMException {
		List<OrgDomain> orgDomains =  orgAPRestImpl._getOrgDomains(zoid, domains);
		Org org = Util.ORGAPI.getOrg(zoid);
		// Orgs of account type CLIENT get the fetched list back with nothing cached.
		if(AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(org.getAccountType()))
		{
			return orgDomains;
		}
		String zaid = String.valueOf(zoid);
		if(orgDomains!=null)
		{
			HashMap<MemCacheKey,VO> data = new HashMap<MemCacheKey,VO>();
			for(OrgDomain domain:orgDomains)
			{
				// Shared domains are keyed per org (zoid plus name), while other domains are keyed
				// by name alone, matching the two getOrgDomain variants.
				if(domain.getDomainType().isSharedDomain())
				{
					data.put(MemCacheConstants.getOrgDomainKey(zaid,domain.getDomainName()),domain);
				}
				else
				{
					data.put(MemCacheConstants.getOrgDomainKey(null,domain.getDomainName()),domain);
				}
			}
			// All entries go out in one multi-put into the ORG_DOMAIN region.
			MemCacheInternalUtil.putMultiVO(MemCacheConstants.ORG_DOMAIN,data);
		}
		return orgDomains;
	}

	/**
	 * Stores the count as a decimal string, so 42 becomes "42", under a key that combines the org
	 * ID and the status.
	 */
	@Override
	public long getOrgUsersCountByStatus(String ZOID, int userStatus) throws IAMException 
	{
		long count = orgAPRestImpl.getOrgUsersCountByStatus(ZOID, userStatus);
		MemCacheInternalUtil.putString(MemCacheConstants.ORG,MemCacheConstants.getOrgUsersCountKey(ZOID,userStatus), ""+count);
		return count;
	}
	@Override
	public long getOrgUsersCount(long ZOID, int userStatus) throws IAMException {
		return getOrgUsersCountByStatus(String.valueOf(ZOID), userStatus);
	}

	@Override
	public OrgLocation getOrgLocation(String ZOID, String locationName) throws IAMException
	{
		OrgLocation location = orgAPRestImpl.getOrgLocation(ZOID, locationName);
		MemCacheInternalUtil.put(MemCacheConstants.ORG_LOCATION,MemCacheConstants.getOrgLocationKey(ZOID,locationName),location);
		return location;
	}

	@Override
	public OrgLocation getOrgLocation(long ZOID, String locationName) throws IAMException 
	{
		return getOrgLocation(String.valueOf(ZOID), locationName);
	}

    @Override
    public List<OrgLocation> getAllOrgLocation( long ZOID ) throws IAMException 
    {
        // An ID of -1 is rejected with O101 before any fetch.
        if ( ZOID == -1 )
        {
            throw new IAMException(IAMException.IAMErrorCode.O101, "Org ID cannot be -1"); //No I18N
        }
        List<OrgLocation> allOrgLocation = orgAPRestImpl.getAllOrgLocation(ZOID);
        if (allOrgLocation==null) 
        {
        	// A null list is still written for the list key, so the miss is recorded before
        	// returning null.
        	MemCacheInternalUtil.putString(MemCacheConstants.ORG_LOCATION,MemCacheConstants.getOrgLocationListKey(ZOID),null);
        	return null;
        }
        StringBuilder sb = new StringBuilder();
        for (OrgLocation orgLoc : allOrgLocation) 
        {
        	// Each name is followed by a dollar sign, so locations "HQ" and "Lab" give "HQ$Lab$".
        	// Each location is also cached under its own key.
        	sb.append(orgLoc.getLocationName()).append("$");
			MemCacheInternalUtil.put(MemCacheConstants.ORG_LOCATION,MemCacheConstants.getOrgLocationKey(ZOID,orgLoc.getLocationName()),orgLoc);
		}
		MemCacheInternalUtil.putString(MemCacheConstants.ORG_LOCATION,MemCacheConstants.getOrgLocationListKey(ZOID),sb.toString());
        return allOrgLocation;
    }

    @Override
    public List<OrgDomain> getAllOrgDomain( long ZOID ) throws IAMException 
    {
        return getAllOrgDomain(ZOID, AccountsConstants.OrgDomainType.DEFAULT);
    }
    
    /**
     * Expands the requested type into its allowed type codes and loads all of them in one call.
     */
    @Override
    public List<OrgDomain> getAllOrgDomain(long ZOID, AccountsConstants.OrgDomainType orgDomainType) throws IAMException
    {
    	return  _getMissedOrgDomainsFromType(ZOID,orgDomainType.getAllowedTypes());
    }

    @Override
    public List<OrgDomain> _getMissedOrgDomainsFromType(long ZOID, List<Integer> types) throws IAMException
    {
    	if ( ZOID == -1 )
    	{
    		throw new IAMException(IAMException.IAMErrorCode.O101, "Org ID cannot be -1"); //No I18N
    	}
    	List<OrgDomain> allOrgDomain  = orgAPRestImpl._getMissedOrgDomainsFromType(ZOID, types);
		// Client-type orgs get the fetched list back uncached, as in _getOrgDomains.
		Org org = Util.ORGAPI.getOrg(ZOID);
		if(AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(org.getAccountType()))
		{
			return allOrgDomain;
		}
		// dataMap collects every write for one multi-put: the serialized domains under their
		// domain keys, plus a name list for each type.
		HashMap<MemCacheKey, String> dataMap = new HashMap<MemCacheKey, String>();
    	if (allOrgDomain != null) 
    	{	
    	    // builderMap holds one comma-joined name list for each domain type found.
    	    Map<MemCacheKey,String> builderMap = new HashMap<MemCacheKey,String>(types.size());
            String zaid = String.valueOf(ZOID);
            for (OrgDomain domain : allOrgDomain) 
            {
                MemCacheKey key =null;
                AccountsConstants.OrgDomainType odt = domain.getDomainType();
                MemCacheKey typeKey = MemCacheConstants.getOrgDomainListKey(ZOID,odt.getType());
                // An equal key already in the map is found through MemCacheUtil and reused, so
                // domains of the same type append to one entry instead of starting a new one.
                MemCacheKey existingKeyFromMap = MemCacheUtil.getExistingKeyFromCollection(builderMap.keySet(), typeKey);
                if(existingKeyFromMap==null){
                    builderMap.put(typeKey, "");
                }else{
                    typeKey=existingKeyFromMap;
                }
                // Each name gets a trailing comma: two domains a.com and b.com of one type yield
                // "a.com,b.com,".
                String newVal = builderMap.get(typeKey) + domain.getDomainName()+',';
                builderMap.put(typeKey, newVal);
                if(odt.isSharedDomain())
                {
                    key = MemCacheConstants.getOrgDomainKey(zaid, domain.getDomainName());
                }
                else
                {
                    key = MemCacheConstants.getOrgDomainKey(null, domain.getDomainName());
                }
                // Domains are stored as the XML string of an Arg wrapping the domain, not as the
                // object itself.
                dataMap.put(key, new Arg(0,domain).toXMLString());
            }
            // Requested types with no domain get the string "null" so their list key records an
            // empty result. For example, types {1,2} with only type-1 domains leave type 2 as
            // "null".
            for (int type : types)
            {
                MemCacheKey typeKey = MemCacheConstants.getOrgDomainListKey(ZOID,type);
                if(!MemCacheUtil.isCacheKeyExistsInCollection(builderMap.keySet(),typeKey)){
                    builderMap.put(typeKey, "null");
                }
            }
            dataMap.putAll(builderMap);
    	}
        else
        {
            // With no domains at all, every requested type key gets "null".
            for(int type:types){
                dataMap.put(MemCacheConstants.getOrgDomainListKey(ZOID,type), "null");
            }            
        }
    	
        MemCacheInternalUtil.putMulti(MemCacheConstants.ORG_DOMAIN, dataMap);
        return allOrgDomain;
    }

	@Override
	public OrgPolicy getOrgPolicy(long ZOID) throws IAMException
	{
		OrgPolicy policy = null;
		try
		{
			policy = orgAPRestImpl.getOrgPolicy(ZOID);
			MemCacheInternalUtil.put(MemCacheConstants.ORG_POLICY,MemCacheConstants.getOrgPolicyKey(ZOID),policy);
		}
		catch(IAMException e)
		{
			// On error code O101 or O123 the cached policy is cleared and a new IAMException
			// carrying only the error code is thrown. Any other IAMException is caught here,
			// leaving policy null and the cache untouched.
			if(e.getErrorCodeObj().equals(IAMException.IAMErrorCode.O101) || e.getErrorCodeObj().equals(IAMException.IAMErrorCode.O123))
			{
				MemCacheInternalUtil.clear(MemCacheConstants.ORG_POLICY,MemCacheConstants.getOrgPolicyKey(ZOID));
				throw new IAMException(e.getErrorCode());
			}
		}
		return policy;
	}

	@Override
	public Object getOrgPolicy(String ZOID, OrgPolicy.Policy policy) throws IAMException
	{
		Object policyVal = orgAPRestImpl.getOrgPolicy(ZOID,policy);
		// Stores the value as text inside a map entry for each org, in the field named by the
		// policy ID. The expiry argument 7*24*60*60 equals 604800, the number of seconds in a
		// week. A null value becomes the text "null" through String.valueOf.
		MemCacheInternalUtil.putStringInMap(MemCacheConstants.ORG_POLICY,MemCacheConstants.getOrgPolicyMapKey(ZOID),policy.getPolicyID(),String.valueOf(policyVal),7*24*60*60);
		return policyVal;
	}
	
	/**
	 * Uses the same map entry as the Policy variant, but the field is the policy name, so one
	 * policy read by ID and by name lands in two fields.
	 */
	@Override
	public String getOrgPolicyByName(String ZOID, String policyName) throws IAMException
	{
		String policyVal = orgAPRestImpl.getOrgPolicyByName(ZOID,policyName);
		MemCacheInternalUtil.putStringInMap(MemCacheConstants.ORG_POLICY,MemCacheConstants.getOrgPolicyMapKey(ZOID),policyName,String.valueOf(policyVal),7*24*60*60);
		return policyVal;
	}

	/**
	 * Returns the IP ID of the first range the org allows for the role. It returns -1 when the
	 * lookup throws, returns null or returns an empty list; failures are logged, not rethrown.
	 */
	protected long getOrgIPID(long ZOID, int roleId) {
		List<IPRange> ranges = null;
		try {
			ranges = Util.ORGAPI.getAllowedIPsForOrgRole(ZOID, roleId);
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING,"Error while fetching the org IPID",e); //No I18N
			return -1;
		}
		if(ranges==null)
			return -1;
		if(ranges!=null && ranges.size()>0) {
			return ranges.get(0).getIPID();
		}
		return -1;
	}
	
	/**
	 * Caches a JSON text: {"null":true} when the delegate returns null, otherwise {"ips":[...]}
	 * holding each range's XML string in list order.
	 */
	@Override
	public List<OrgIPRange> getAllowedIPsForOrg(long ZOID) throws IAMException 
	{
		List<OrgIPRange> ranges = null;
		try
		{
			JSONObject orgJson = new JSONObject();
			
			ranges = orgAPRestImpl.getAllowedIPsForOrg(ZOID);
			if(ranges==null)
			{
			orgJson.put("null", true); //No I18N
			}
			else
			{
				JSONArray ipArray = new JSONArray();
				for(OrgIPRange orgIPRange: ranges)
				{
					ipArray.put(orgIPRange.toXMLString());
				}
				orgJson.put("ips", ipArray);
			}
			MemCacheInternalUtil.putString(MemCacheConstants.ALLOWED_IP,MemCacheConstants.getOrgAllowedIPKey(ZOID),orgJson.toString());
		}
		catch(JSONException e)
		{
			LOGGER.log(Level.WARNING,null,e);
			// If building the JSON fails, the ranges are fetched a second time and returned
			// without caching.
			ranges = orgAPRestImpl.getAllowedIPsForOrg(ZOID);
		}
		return ranges;
	}

	@Override
	public PasswordPolicy getPasswordPolicy(String ZOID) throws IAMException
	{
		// IDs that fail IAMUtil.isValid return null with no fetch and no cache write.
		if(!IAMUtil.isValid(ZOID))
		{
			return null;
		}
		PasswordPolicy pp = orgAPRestImpl.getPasswordPolicy(ZOID);
		MemCacheInternalUtil.put(MemCacheConstants.PASSWORD_POLICY,MemCacheConstants.getPasswordPolicyKey(ZOID), pp);
		return pp;
	}

	@Override
	public PasswordPolicy getPasswordPolicy(long ZOID) throws IAMException 
	{
		return getPasswordPolicy(String.valueOf(ZOID));
	}

	/**
	 * Sorts by full name in ascending, case-insensitive order. A null user or null name compares
	 * as greater, so such entries sort to the end.
	 */
	public static Comparator<User> fullNameComparatorAsc = new Comparator<User>() {
		
		@Override
		public int compare(User u1, User u2)
		{
			if(u1 == null || u1.getFullName() == null)
			{
				return 1;
			}
			if(u2 == null || u2.getFullName() == null)
			{
				return -1;
			}
			return u1.getFullName().compareToIgnoreCase(u2.getFullName());
		}
	};
	
	/**
	 * Reverses the name order, but null users or names still go to the end because the null checks
	 * are not swapped.
	 */
	public static  Comparator<User> fullNameComparatorDesc = new Comparator<User>() {
		
		@Override
		public int compare(User u1, User u2)
		{
			if(u1 == null || u1.getFullName() == null)
			{
				return 1;
			}
			if(u2 == null || u2.getFullName() == null)
			{
				return -1;
			}
			return u2.getFullName().compareToIgnoreCase(u1.getFullName());
		}
	};
	/**
	 * Loads users through Util.ORGAPI and returns a sorted copy, so the source collection keeps
	 * its order. An ID of -1 throws O101, and a null user collection gives null.
	 */
	@Override
	public Collection<User> getOrgUsersByName(long ZOID, boolean ascending) throws IAMException 
	{
        if ( ZOID == -1 )
        {
            throw new IAMException(IAMException.IAMErrorCode.O101, "Org ID cannot be -1"); //No I18N
        }
		Collection<User> users = Util.ORGAPI.getOrgUsers(ZOID);
		if(users == null)
			return null;
		ArrayList<User> list = new ArrayList<User>(users);
		if(ascending)
		{
			Collections.sort(list, fullNameComparatorAsc);
		}
		else
		{
			Collections.sort(list, fullNameComparatorDesc);
		}
		return list;
	}
	
	/**
	 * Sorts by primary email in the same way as the name comparators, with null users or emails
	 * sorting last.
	 */
	public static Comparator<User> emailComparatorAsc = new Comparator<User>() {
		
		@Override
		public int compare(User u1, User u2)
		{
			if(u1 == null || u1.getPrimaryEmail() == null)
			{
				return 1;
			}
			if(u2 == null || u2.getPrimaryEmail() == null)
			{
				return -1;
			}
			return u1.getPrimaryEmail().compareToIgnoreCase(u2.getPrimaryEmail());
		}
	};
	
	/**
	 * Descending by email, again with null users or emails sorting last.
	 */
	public static  Comparator<User> emailComparatorDesc = new Comparator<User>() {
		
		@Override
		public int compare(User u1, User u2)
		{
			if(u1 == null || u1.getPrimaryEmail() == null)
			{
				return 1;
			}
			if(u2 == null || u2.getPrimaryEmail() == null)
			{
				return -1;
			}
			return u2.getPrimaryEmail().compareToIgnoreCase(u1.getPrimaryEmail());
		}
	};
	/**
	 * Same flow as getOrgUsersByName, ordered by primary email instead of name.
	 */
	@Override
	public Collection<User> getOrgUsersByEmail(long ZOID, boolean ascending) throws IAMException 
	{
        if ( ZOID == -1 )
        {
            throw new IAMException(IAMException.IAMErrorCode.O101, "Org ID cannot be -1"); //No I18N
        }
		Collection<User> users = Util.ORGAPI.getOrgUsers(ZOID);
		if(users == null)
			return null;
		ArrayList<User> list = new ArrayList<User>(users);
		if(ascending)
		{
			Collections.sort(list, emailComparatorAsc);
		}
		else
		{
			Collections.sort(list, emailComparatorDesc);
		}
		return list;
	}

	/**
	 * Reads the org's ZUID string for the status through RestProtoUtil, then lets MemCacheUtil
	 * build the start/limit page using the current client portal ZAID. If the string is not valid,
	 * the result is null.
	 */
	@Override
	public Collection<UserLite> getOrgUserLites(long zoid,int userStatus, int start, int limit) throws IAMException
	{
        String zuids = RestProtoUtil.loadOrgUserZUIDs(zoid, userStatus);
        if (Util.isValid(zuids))
        {
            return MemCacheUtil.loadUserLites(Util.getCurrentClientPortalZAID(), zoid,zuids, start, limit);
        }
        return null;
	}

	/**
	 * Like getOrgUserLites, but loads full users and only requires the ZUID string to be non-null.
	 */
	@Override
	public Collection<User> internalGetOrgUsers(long zoid,int userStatus, int start, int limit) throws IAMException
	{
        String zuids = RestProtoUtil.loadOrgUserZUIDs(zoid, userStatus);
        if (zuids != null)
        {
            return MemCacheUtil.loadUsers(Util.getCurrentClientPortalZAID(), zuids, start, limit);
        }
        return null;
	}

	@Override
	public Collection<UserLite> _getOrgUserLites(long zoid,Long[] zuids) throws IAMException 
	{
		// A zoid of -1 returns null with no fetch and no cache write.
		if(zoid==-1)
		{
			return null;
		}
        Collection<UserLite> users = orgAPRestImpl._getOrgUserLites(zoid, zuids);
		List<Long> fetchedZuids=new ArrayList<Long>();
        if (users != null && users.size() > 0) 
        {
            for (UserLite u : users) 
            {
                if (u != null) 
                {
					// Each returned user lite is cached by its ZUID, and that ZUID is recorded as
					// found.
					MemCacheKey ukey=MemCacheConstants.getUserLiteKey(String.valueOf(u.getZuid()));
					MemCacheInternalUtil.put(MemCacheConstants.USERLITE, ukey, u);
					fetchedZuids.add(u.getZUID());
                }
            }
        }
        // Every requested ZUID missing from the result gets a null entry. For example, asking for
        // 5 and 7 when only 5 comes back writes null for 7.
        for(Long zuid : zuids)
        {
            if(!fetchedZuids.contains(zuid))
            {
            	MemCacheKey ukey=MemCacheConstants.getUserLiteKey(String.valueOf(zuid));
            	MemCacheInternalUtil.put(MemCacheConstants.USERLITE, ukey, null);
            }
        }
		return users;
	}

	@Override
	public boolean isOrgLogoExist(String zoid) throws IAMException 
	{
        // Invalid org IDs return false without fetching. Otherwise the flag is cached as the text
        // "true" or "false".
        if(!IAMUtil.isValidZid(zoid))
        {
            return false;
        }
        boolean orgLogoExists = orgAPRestImpl.isOrgLogoExist(zoid);
        MemCacheKey mkey=MemCacheConstants.getOrgLogoExistKey(zoid);
        MemCacheInternalUtil.putString(MemCacheConstants.ORG, mkey, String.valueOf(orgLogoExists));
        return orgLogoExists;
	}

	@Override
	public boolean isOrgLogoExist(long zoid) throws IAMException
	{
		return isOrgLogoExist(String.valueOf(zoid));
	}

	@Override
	public List<OrgInvitation> getUserInvitations(long zoid) throws IAMException 
	{
		List<OrgInvitation> invitations = orgAPRestImpl.getUserInvitations(zoid);
		MemCacheKey mkey=MemCacheConstants.getUserInvitationsKey(zoid);
		// Each invitation is cached under its email key, and the list key holds the emails each
		// followed by a comma, such as "a@x,b@x,". A null or empty list stores null for the list
		// key.
		if(invitations!=null && invitations.size() >0)
		{
			StringBuilder sb = new StringBuilder();
			for(OrgInvitation inv:invitations)
			{
				sb.append(inv.getEmailId()).append(",");
				MemCacheKey emailKey=MemCacheConstants.getUserInvitationKey(zoid, inv.getEmailId());
				MemCacheInternalUtil.put(MemCacheConstants.ORG, emailKey, inv);
			}
			MemCacheInternalUtil.putString(MemCacheConstants.ORG,mkey,sb.toString());
		}
		else
		{
			MemCacheInternalUtil.putString(MemCacheConstants.ORG,mkey,null);
		}
		return invitations;
	}

	@Override
	public OrgInvitation getUserInvitation(long zoid, String emailId) throws IAMException
	{
		// Caches the single invitation under the same email key that getUserInvitations writes,
		// even when it is null.
		OrgInvitation invitation = orgAPRestImpl.getUserInvitation(zoid, emailId);
		MemCacheKey emailKey=MemCacheConstants.getUserInvitationKey(zoid, emailId);
		MemCacheInternalUtil.put(MemCacheConstants.ORG, emailKey, invitation);
		return invitation;
	}
	
	@Override
	public List<Long> getEmailIDInvitedOrgs(String emailId,int org_type) throws IAMException 
	{
		List<Long> invitedUserOrg = orgAPRestImpl.getEmailIDInvitedOrgs(emailId,org_type);
		// Joins the org IDs with commas and no trailing comma, so 101 and 205 give "101,205". A
		// null or empty list stores null instead.
		if(invitedUserOrg!=null && invitedUserOrg.size()>0 && !invitedUserOrg.isEmpty())
		{
            StringBuilder orgIDs=new StringBuilder();
            for (long orgID : invitedUserOrg)
            {
            	if(orgIDs.length() > 0)
            	{
            		orgIDs.append(",");
            	}
            	orgIDs.append(orgID);
            }
            MemCacheInternalUtil.putString(MemCacheConstants.ORG, MemCacheConstants.getInvitedUserDetailsKey(emailId,org_type), orgIDs.toString());
		}
		else
		{
			MemCacheInternalUtil.putString(MemCacheConstants.ORG, MemCacheConstants.getInvitedUserDetailsKey(emailId,org_type), null);
		}
		return invitedUserOrg;
	}

	@Override
	public AccountsProto.Account.Invitation getInvitedUserDetails(int orgType, long orgId, String emailId) throws IAMException
	{
		AccountsProto.Account.Invitation inv = orgAPRestImpl.getInvitedUserDetails(orgType, orgId, emailId);
		// Caches one invitation message under a key made from the org type, org ID and email.
		MemCacheInternalUtil.putMessage(MemCacheConstants.ORG,MemCacheConstants.getInvitedUserDetailsKey(orgType,orgId,emailId), inv);
		return inv;
	}
	
	@Override
	public List<AccountsProto.Account.Invitation> fetchInvitedUserDetails(int orgType, long orgId, final String[] emailIds) throws IAMException
	{
		List<AccountsProto.Account.Invitation> invList = orgAPRestImpl.getInvitedUserDetails(orgType, orgId, emailIds);
		if(invList!=null)
		{
			for(AccountsProto.Account.Invitation invitation:invList){
				MemCacheInternalUtil.putMessage(MemCacheConstants.ORG,MemCacheConstants.getInvitedUserDetailsKey(orgType,orgId,invitation.getEmailId()), invitation);
			}
		}
		// Null entries are written only when fewer invitations came back than emails were asked
		// for. Matching ignores case, so asking for "A@x" and "b@x" when only "a@x" is returned
		// writes a null message for "b@x" alone.
		if(invList==null || invList.size()!=emailIds.length){
			List<String> emailList = new ArrayList<String>(invList!=null ? invList.size() : 0);
			if(invList!=null){
				for(AccountsProto.Account.Invitation invitation:invList){
					emailList.add(invitation.getEmailId().toLowerCase());
				}
			}
			for(String emailId:emailIds){
				if(!emailList.contains(emailId.toLowerCase())){
					// The null entry is keyed by the email exactly as passed in, keeping its
					// original case.
					MemCacheInternalUtil.putMessage(MemCacheConstants.ORG, MemCacheConstants.getInvitedUserDetailsKey(orgType, orgId, emailId), (AccountsProto.Account.Invitation)null);
				}
			}
		}
		return invList;
	}
	
	/**
	 * Alias that caches through fetchInvitedUserDetails.
	 */
	@Override
	public List<AccountsProto.Account.Invitation> getInvitedUserDetails(int orgType, long orgId, final String[] emailIds) throws IAMException
	{
		return fetchInvitedUserDetails(orgType, orgId, emailIds);		
	}

	@Override
	public List<AccountsProto.Account.Invitation> getInvitedUserDetails(int orgType, long orgId, int status) throws IAMException
	{
	    // Caches each invitation, plus a list key of emails joined by commas with no trailing one.
	    // An empty list stores an empty string, and a null list stores null under the list key.
	    List<AccountsProto.Account.Invitation> invList = orgAPRestImpl.getAllInvitedUserDetails(orgType, orgId, status);
        if(invList!=null)
        {
            StringBuilder sb = new StringBuilder();
            for(AccountsProto.Account.Invitation inv:invList)
            {
                if(sb.length()>0)
                    sb.append(',');
                sb.append(inv.getEmailId());
                MemCacheInternalUtil.putMessage(MemCacheConstants.ORG,MemCacheConstants.getInvitedUserDetailsKey(orgType, orgId, inv.getEmailId()), inv);
            }
            MemCacheInternalUtil.putString(MemCacheConstants.ORG, MemCacheConstants.getAllInvitedUserDetailsKey(orgType, orgId, status), sb.toString());
        }
        else
        {
            MemCacheInternalUtil.putString(MemCacheConstants.ORG, MemCacheConstants.getAllInvitedUserDetailsKey(orgType, orgId, status), null);
        }
        return invList;
	}

	@Override
	public List<AccountsProto.Account.Invitation> getAllInvitedUserDetails(int orgType, long orgId, int status) throws IAMException
	{
	    // Alias that caches through the status variant of getInvitedUserDetails.
	    return getInvitedUserDetails(orgType, orgId, status);
	}

	@Override
	public List<AccountsProto.Account.Invitation> getAllOrgMergeInvitations(Long ZOID) throws IAMException
	{
		List<AccountsProto.Account.Invitation> invitations = orgAPRestImpl.getAllOrgMergeInvitations(ZOID);
		// A non-null list is written as a message under the merge invitations key; null writes a
		// null string under the same key.
		if(invitations!=null)
		{
			MemCacheInternalUtil.putMessage(MemCacheConstants.ORG,MemCacheConstants.getOrgMergeInvitaionsKey(ZOID), invitations);
		}
		else
		{
			MemCacheInternalUtil.putString(MemCacheConstants.ORG, MemCacheConstants.getOrgMergeInvitaionsKey(ZOID),null);
		}
		return invitations;
	}

	@Override
	public Collection<OrgInvitation> getOrgInvitations(long zoid, int start, int limit) throws IAMException
	{
		// Uses an inviteStatus of 0 and otherwise behaves like the four-argument variant.
		return getOrgInvitations(zoid, 0, start, limit);
	}
	@Override
	public Collection<OrgInvitation> getOrgInvitations(long zoid,int inviteStatus, int start, int limit) throws IAMException
	{
        // Loads invited emails for the status through RestProtoUtil and builds the page through
        // MemCacheUtil, passing null as its first argument.
        String emailds = RestProtoUtil.loadOrgInvitedEmails(zoid, inviteStatus);
        if (Util.isValid(emailds))
        {
            return MemCacheUtil.loadOrgInvitations(null, zoid, emailds, start, limit);
        }
        return null;
	}
	
	@Override
	public Collection<OrgInvitation> _getOrgInvitations(long zoid,String[] emailIds)throws IAMException
	{
		Collection<OrgInvitation> invitations = orgAPRestImpl._getOrgInvitations(zoid, emailIds);
		HashMap<MemCacheKey, String> data = new HashMap<MemCacheKey, String>();
		// Found invitations go out in one multi-put as converted strings. Only when at least one
		// came back do requested but missing emails get null entries, and that match is
		// case-sensitive.
		if(invitations!=null && invitations.size()>0)
		{
			List<String> fetchedEmails = new ArrayList<String>(invitations.size());
			for(OrgInvitation inv: invitations)
			{
				data.put(MemCacheConstants.getUserInvitationKey(zoid, inv.getEmailId()), MemCacheInternalUtil.convertVOtoString(inv));
				fetchedEmails.add(inv.getEmailId());
			}
			if(!data.isEmpty())
			{
				MemCacheInternalUtil.putMulti(MemCacheConstants.ORG,data);
			}
			for(String email: emailIds)
			{
				if(!fetchedEmails.contains(email))
				{
					MemCacheInternalUtil.put(MemCacheConstants.ORG,MemCacheConstants.getUserInvitationKey(zoid, email),null);
				}
			}
		}
		return invitations;
	}
	
	@Override
	public boolean hasUserDomainsforSAML(String ZOID) throws IAMException
	{
		boolean hasSamlUserDomains = orgAPRestImpl.hasUserDomainsforSAML(ZOID);
		MemCacheKey mkey=MemCacheConstants.getHasSamlUserDomain(ZOID);
		// Caches the flag as the text "true" or "false" under the SAML user-domain key.
		MemCacheInternalUtil.putString(MemCacheConstants.ORG, mkey, String.valueOf(hasSamlUserDomains));
		return hasSamlUserDomains;
	}

	@Override
	public AccountsProto.Account.Logo getOrgAccountLogo(String zaid) throws IAMException
	{
		AccountsProto.Account.Logo accountLogo = orgAPRestImpl.getOrgAccountLogo(zaid);
		MemCacheKey mkey=MemCacheConstants.getOrgLogoKey(zaid);
		// Caches the logo message under the org logo key, even when it is null.
		MemCacheInternalUtil.putMessage(MemCacheConstants.ORG, mkey, accountLogo);
		return accountLogo;
	}

	@Override
	public ManagedDeviceDetails getManagedDeviceDetails(String zid,String mdmToken, boolean toBeEncrypted) throws IAMException
	{
		// Runs only when both zid and token pass Util.isValid; otherwise it returns null with no
		// cache write.
		if(Util.isValid(zid) && Util.isValid(mdmToken))
		{
			ManagedDeviceDetails details = orgAPRestImpl.getManagedDeviceDetails(zid, mdmToken,toBeEncrypted);
			if(details!=null)
			{
				// A found device gets two entries: one from the encrypted token to the plain token
				// text, and one from the plain token to the details.
				MemCacheInternalUtil.putString(MemCacheConstants.ORG, MemCacheConstants.getRawManagedDeviceKey(details.getEncMdmToken()), details.getMdmToken());
				MemCacheInternalUtil.put(MemCacheConstants.ORG, MemCacheConstants.getManagedDeviceKey(details.getMdmToken()),details);
			}
			else
			{
				// A miss writes null under the token exactly as passed in.
				MemCacheInternalUtil.put(MemCacheConstants.ORG, MemCacheConstants.getManagedDeviceKey(mdmToken),null);
			}
			return details;
		}
		return null;
	}

}
