package com.zoho.iam2.rest.memcache;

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
import com.adventnet.iam.PartnerAccount;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserLite;
import com.adventnet.iam.VO;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.Invitation;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OrgAPICacheImpl is a caching implementation on top of {@link OrgAPIRestProtoImpl}.
 * <p>
 * The get API calls delegate to the actual implementation and, once the actual
 * implementation returns the value, store it into memcache.
 */
public class OrgAPICacheImpl extends OrgAPIRestProtoImpl {
    private static final Logger LOGGER = Logger.getLogger(OrgAPICacheImpl.class.getName());
	/**
	 * Backend calls go through this separate plain instance rather than super, so any calls the
	 * delegate makes to its own methods run the uncached versions and never re-enter these
	 * overrides.
	 */
	private OrgAPIRestProtoImpl orgAPRestImpl;
	
	public OrgAPICacheImpl(){
		orgAPRestImpl = new OrgAPIRestProtoImpl();
	}
	
	/**
	 * Gets the Org object corresponding to the Organization id passed. Returns
	 * null if there is no organization corresponding to the id passed.
	 *
	 * @param ZOID
	 * 			The organization id for which the Org object is to be retrieved
	 * @return Org VO.
	 */
	
	public Org getOrg(long ZOID) throws IAMException{
		Org org = orgAPRestImpl.getOrg(ZOID);
		// The result is written even when it is null, so a missing org is cached as well.
		MemCacheInternalUtil.put(MemCacheConstants.ORG, MemCacheConstants.getOrgZOIDKey(ZOID), org);
		return org;
	}
	
	/**
	 * Gets the SAML configuration Object for the Organization corresponding to id and domain name  passed
	 *
	 * @param zoid
	 *                                        The organization id for which the Saml object is to be retrieved
	 * @param authDomain
	 *                                        The domain name of the organization for which saml configuration is to be retrieved
	 * @return Saml VO.
	 */
	
	public AccountsProto.Account.AuthDomain.Saml getSaml(String zoid,String authDomain) throws IAMException {
		if(zoid != null && authDomain != null){
			AccountsProto.Account.AuthDomain.Saml saml = null;
			Message valueMessage = MemCacheUtil.getMessage(MemCacheConstants.ORG,MemCacheConstants.getSamlKey(zoid,authDomain));
			if(valueMessage != null && !MemCacheUtil.isNullValue(valueMessage)){
				saml = (AccountsProto.Account.AuthDomain.Saml) valueMessage;
			}
			if(saml == null){
				saml = orgAPRestImpl.getSaml(zoid, authDomain);
				if(saml != null){ //when saml info is null, no need to put anything into cache
					// The key is built from the domain name of the returned record's parent, not
					// from the authDomain argument. The cache is read under the argument's key, so
					// the two agree only when those names match.
					MemCacheInternalUtil.putMessage(MemCacheConstants.ORG,MemCacheConstants.getSamlKey(zoid,saml.getParent().getDomainName()), saml);
				}
			}
			return saml;
		}
		return null;
	}
	
	
	
	
	/**
	 * Gets the Org object corresponding to the Organization screen name passed.
	 * Returns null if there is no organization corresponding to the screen
	 * name passed.
	 *
	 * @param screenName
	 * 			  The organization screen name for which the Org object is to be retrieved
	 * @return Org VO.
	 */
	
	public Org getOrg(String screenName) throws IAMException{
		Org org = orgAPRestImpl.getOrg(screenName);
		// As in getOrg(long), a null result is cached too.
		MemCacheInternalUtil.put(MemCacheConstants.ORG, MemCacheConstants.getOrgScreenNameKey(screenName), org);
		return org;
	}
	

	public OrgDomain fetchOrgDomain(String orgdomain) throws IAMException {
		OrgDomain domain = orgAPRestImpl.getOrgDomain(orgdomain);
		// A null domain is written to the cache as well.
		MemCacheInternalUtil.put(MemCacheConstants.ORG_DOMAIN,MemCacheConstants.getOrgDomainKey(orgdomain),domain);
		return domain;
	}
	
	public OrgDomain getOrgDomain(String orgdomain) throws IAMException {
		// Same as fetchOrgDomain; both names read from and write to the same key.
		return fetchOrgDomain(orgdomain);
	}	
	
	
	/**
	 * Gets the OrgDomain objects for the given domain names of the organization and
	 * caches them, except for client accounts.
	 *
	 * @param zoid
	 * @param domains
	 * @throws IAMException
	 */
	
	public List<OrgDomain> _getOrgDomains(long zoid, List<String> domains) throws IAMException {
		List<OrgDomain> orgDomains = orgAPRestImpl._getOrgDomains(zoid,domains);
		Org org = Util.ORGAPI.getOrg(zoid);		
		// Client accounts are returned uncached, but the backend fetch has already been done.
		// getOrg must return non-null here, or this line throws.
		if(com.zoho.accounts.AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(org.getAccountType())) {
			return orgDomains;
		}
		
		if(orgDomains != null){
			// All domains are written in one multi-put. A null list writes nothing.
			HashMap<MemCacheKey, VO> data = new HashMap<MemCacheKey, VO>();	
			for (OrgDomain domain : orgDomains) {			
				data.put(MemCacheConstants.getOrgDomainKey(domain.getDomainName()), domain);
			}                    
			MemCacheInternalUtil.putMultiVO(MemCacheConstants.ORG_DOMAIN,data);
		}
		return orgDomains;
	}
	
	
	
	/**
	 * Gets the count of number of users inside Org based on their Status. The
	 * role of the users will be ignored.
	 *
	 * @param ZOID
	 * 				The {@link Org} id
	 * @param userStatus
	 * 				The Status of the users
	 * @return Returns the number of users matching the org id and status.
	 */

	public long getOrgUsersCountByStatus(String ZOID, int userStatus) throws IAMException {
		long count = orgAPRestImpl.getOrgUsersCountByStatus(ZOID, userStatus);
		// The count is stored as a decimal string, for example 42 becomes "42".
		MemCacheInternalUtil.putString(MemCacheConstants.ORG,MemCacheConstants.getOrgUsersCountKey(ZOID, userStatus),count+"");
		return count;
	}
	
	
	
	public long getOrgUsersCount(long ZOID, int userStatus) throws IAMException{
		return getOrgUsersCountByStatus(String.valueOf(ZOID),userStatus);
	}
	
	
	
	
	/**
	 * Gets the OrgLocation Object for the Organization corresponding to id and location name passed
	 *
	 * @param ZOID
	 * 				The organization id for which location object is to be retrieved
	 * @param locationName
	 * 				The location name of the organization for which locaiton object is to be retrieved
	 * @return OrgLocation VO.
	 */
	
	public OrgLocation getOrgLocation(String ZOID, String locationName) throws IAMException {
		OrgLocation location = orgAPRestImpl.getOrgLocation(ZOID, locationName);
		// Written even when null.
		MemCacheInternalUtil.put(MemCacheConstants.ORG_LOCATION, MemCacheConstants.getOrgLocationKey(ZOID,locationName), location);
		return location;
	}
	
	
	public OrgLocation getOrgLocation(long ZOID, String locationName) throws IAMException{
		return getOrgLocation(String.valueOf(ZOID),locationName);
	}
	
	
	/**
	 * Gets all the OrgLocation Object for the Organization corresponding to id passed
	 *
	 * @param ZOID
	 * 				The organization id for which all the location object is to be retrieved
	 * @return List of OrgLocation VO.
	 */
	
	
	public List<OrgLocation> getAllOrgLocation(long ZOID) throws IAMException {
		// -1 is rejected before any backend call or cache write.
		if (ZOID == -1)
			throw new IAMException(IAMException.IAMErrorCode.O101,"Org ID cannot be -1");
		List<OrgLocation> allOrgLocation = orgAPRestImpl.getAllOrgLocation(ZOID);
		if(allOrgLocation == null){
			// A null list is cached as a null string under the list key. Individual locations are
			// cached only on the non-null path.
			MemCacheInternalUtil.putString(MemCacheConstants.ORG_LOCATION, MemCacheConstants.getOrgLocationListKey(ZOID), null);
			return null;
		}
		StringBuilder sb = new StringBuilder();		
		for (OrgLocation location : allOrgLocation) {
			sb.append(location.getLocationName());
			// The list key holds each location name followed by "$", for example "HQ$Branch$",
			// with a trailing separator.
			sb.append("$");
			MemCacheInternalUtil.put(MemCacheConstants.ORG_LOCATION, MemCacheConstants.getOrgLocationKey(ZOID,location.getLocationName()), location);
		}			
		MemCacheInternalUtil.putString(MemCacheConstants.ORG_LOCATION, MemCacheConstants.getOrgLocationListKey(ZOID), sb.toString());
		return allOrgLocation;
	}
	
	
	
	/**
	 * Gets all the OrgDomain object for the Organization corresponding to id passed
	 *
	 * @param ZOID
	 * 			  The organization id for which all the domain object is to be retrieved
	 * @return List of OrgDomain VO.
	 */
	
	
	public List<OrgDomain> getAllOrgDomain(long ZOID) throws IAMException {
		if (ZOID == -1)
			throw new IAMException(IAMException.IAMErrorCode.O101,"Org ID cannot be -1");
		StringBuilder builder = new StringBuilder(); //when no org domains, we are caching null
		List<OrgDomain> allOrgDomain = orgAPRestImpl.getAllOrgDomain(ZOID);
		Org org = Util.ORGAPI.getOrg(ZOID);
		// Same client-account exception as _getOrgDomains: nothing is cached, and getOrg must
		// return non-null.
		if (com.zoho.accounts.AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(org.getAccountType())) {
			return allOrgDomain;
		}
		if(allOrgDomain != null) {
			for (OrgDomain domain : allOrgDomain) {			
				MemCacheInternalUtil.put(MemCacheConstants.ORG_DOMAIN, MemCacheConstants.getOrgDomainKey(domain.getDomainName()), domain);
				// The list value is comma-terminated, for example "a.com,b.com,". Each domain is
				// also cached on its own.
				builder.append(domain.getDomainName());
				builder.append(',');
			}
			MemCacheInternalUtil.putString(MemCacheConstants.ORG_DOMAIN, MemCacheConstants.getOrgDomainListKey(ZOID), builder.toString());
		}
		else{
		    MemCacheInternalUtil.putString(MemCacheConstants.ORG_DOMAIN, MemCacheConstants.getOrgDomainListKey(ZOID), null);
		}
		return allOrgDomain;
	}
	
	
	
	/**
	 * Gets the OrgPolicy object corresponding to the Organization Id passed.
	 * Returns null if there is no OrgPolicy object corresponding to the
	 * Organization Id passed.
	 *
	 * @param ZOID
	 * @return The OrgPolicy object corresponding to the org id passed. Returns
	 * null if there is no OrgPolicy corresponding to the org id passed.
	 * @see OrgPolicy
	 */
	
	public OrgPolicy getOrgPolicy(long ZOID) throws IAMException {
		OrgPolicy policy = orgAPRestImpl.getOrgPolicy(ZOID);
		// Written even when null.
		MemCacheInternalUtil.put(MemCacheConstants.ORG_POLICY, MemCacheConstants.getOrgPolicyKey(ZOID), policy);
		return policy;
	}

	
	/**
	 * Returns the IPID of the first allowed range for the role. Returns -1 when the lookup throws,
	 * returns null, or returns an empty list.
	 */
	protected long getOrgIPID(long ZOID,int roleId) {
		List<IPRange> ranges = null;
		try {
			ranges = Util.ORGAPI.getAllowedIPsForOrgRole(ZOID,roleId);
		} catch (IAMException e) {
	           LOGGER.log(Level.WARNING,"Error while fetching the org IPID", e);
			return -1;
		}
		if(ranges == null)
			return -1;
		
		if(ranges != null && ranges.size() > 0)
			return ranges.get(0).getIPID();
		
		return -1;
	}
	
		
	
	/**
	 * Gets the List of IPRange objects that are allowed for the Organization.
	 * Returns null if there are no IPRange objects.
	 *
	 * @param ZOID
	 * @return The List of IPRange objects that are allowed for the
	 * Organization.Returns null if there are no IPRange objects.
	 * @see IPRange
	 */
		
	public List<OrgIPRange> getAllowedIPsForOrg(long ZOID) throws IAMException {
		List<OrgIPRange> ranges = null;
		try {
			JSONObject orgJson = new JSONObject();			
			ranges = orgAPRestImpl.getAllowedIPsForOrg(ZOID);
			if(ranges == null) {
				// A null result is recorded as {"null":true}, so the cached string itself shows
				// that the backend returned nothing.
				orgJson.put("null",true);
			}
			else {
				JSONArray ipArray = new JSONArray();
				for (OrgIPRange orgIPRange : ranges) {
					// Each range is stored as its XML string inside the "ips" array, for example
					// {"ips":["<range…>","<range…>"]}.
					ipArray.put(orgIPRange.toXMLString());
				}				
				orgJson.put("ips", ipArray);				
			}
			MemCacheInternalUtil.putString(MemCacheConstants.ALLOWED_IP, MemCacheConstants.getOrgAllowedIPKey(ZOID), orgJson.toString());
		} catch (JSONException e) {
	           LOGGER.log(Level.WARNING,null, e);
	           // When building the JSON fails, nothing is cached and the ranges are fetched again
	           // from the backend.
	           ranges = orgAPRestImpl.getAllowedIPsForOrg(ZOID);
		}	
		return ranges;
	}
	
	
	
	/**
	 * Gets the PasswordPolicy object corresponding to the Organization Id
	 * passed. Returns null if the ID passed is not valid.
	 *
	 * @param ZOID
	 * 			  The organization id for which the password policy is to be retrieved
	 * @return The PasswordPolicy object corresponding to the org id passed.
	 * @see PasswordPolicy
	 */
	
	public PasswordPolicy getPasswordPolicy(String ZOID) throws IAMException {
		// An invalid id returns null without calling the backend or writing to the cache.
		if(!IAMUtil.isValid(ZOID))
			return null;
		PasswordPolicy pp = orgAPRestImpl.getPasswordPolicy(ZOID);
		MemCacheInternalUtil.put(MemCacheConstants.PASSWORD_POLICY, MemCacheConstants.getPasswordPolicyKey(ZOID), pp);
		return pp;
	}
	
	
	/**
	 * Gets the PasswordPolicy object corresponding to the Organization Id
	 * passed.
	 *
	 * @param ZOID
	 * 			  The organization id for which the password policy is to be retrieved
	 * @return The PasswordPolicy object corresponding to the org id passed.
	 * @see PasswordPolicy
	 */

	public PasswordPolicy getPasswordPolicy(long ZOID) throws IAMException{
		return getPasswordPolicy(String.valueOf(ZOID));
	}
        
    
    public static Comparator<User> fullNameComparatorAsc = new Comparator<User>() {
        
        public int compare(User u1, User u2){
            // A null user or a null full name always sorts after named users, in this order and in
            // the descending one.
            if(u1 == null || u1.getFullName() == null)
                return 1;
            if(u2 == null || u2.getFullName() == null)
                return -1;
            return u1.getFullName().compareToIgnoreCase(u2.getFullName());
        }
    };
    
    public static Comparator<User> fullNameComparatorDesc = new Comparator<User>() {
        
        public int compare(User u1, User u2){
            // Null users and null names still go last here; only the named entries are reversed.
            if(u1 == null || u1.getFullName() == null)
                return 1;
            if(u2 == null || u2.getFullName() == null)
                return -1;
            return u2.getFullName().compareToIgnoreCase(u1.getFullName());
        }
    };
    
    
    /**
     * Gets the list of Users belong to an Org. The list will be sorted by full name
     * (ignoring case) in the given order.
     *
     * @param ZOID : The org id from which the user list to be fetched.
     * @param ascending : indicates the order of the list. If true, the list
     *        will be sorted in ascending order, else it will be sorted in
     *        descending order.
     * @return the list of users
     * @throws IAMException
     */
    
    public Collection<User> getOrgUsersByName(long ZOID, boolean ascending) throws IAMException {
        // -1 is rejected before the users are fetched.
        if(ZOID == -1)
            throw new IAMException(IAMException.IAMErrorCode.O101,"Org ID cannot be -1");
        
        Collection<User> users = Util.ORGAPI.getOrgUsers(ZOID);
        if(users == null)
            return null;
        // The sort works on a copy, so the collection returned by getOrgUsers is left in its
        // original order.
        ArrayList<User> list = new ArrayList<User>(users);
        if(ascending) {
          Collections.sort(list, fullNameComparatorAsc);
        }
        else  Collections.sort(list, fullNameComparatorDesc);
        return list;
    }
    
    
    public static Comparator<User> emailComparatorAsc = new Comparator<User>() {
        
        public int compare(User u1, User u2){
            if(u1 == null || u1.getPrimaryEmail() == null)
                return 1;
            if(u2 == null || u2.getPrimaryEmail() == null)
                return -1;
            return u1.getPrimaryEmail().compareToIgnoreCase(u2.getPrimaryEmail());
        }
        
    };
    
    
    public static Comparator<User> emailComparatorDesc = new Comparator<User>() {
        
        public int compare(User u1, User u2){
            // Null users and null emails go last in descending order too.
            if(u1 == null || u1.getPrimaryEmail() == null)
                return 1;
            if(u2 == null || u2.getPrimaryEmail() == null)
                return -1;
            return u2.getPrimaryEmail().compareToIgnoreCase(u1.getPrimaryEmail());
        }
        
    };
    
    
    /**
     *
     * Gets the list of Users belong to an Org. The list will be sorted by primary
     * email (ignoring case) in the given order.
     *
     * @param ZOID : The org id from which the user list to be fetched.
     * @param ascending : indicates the order of the list. If true, the list
     *        will be sorted in ascending order, else it will be sorted in
     *        descending order.
     * @return the list of users
     * @throws IAMException
     */
    
    
    public Collection<User> getOrgUsersByEmail(long ZOID, boolean ascending) throws IAMException {
        if(ZOID == -1)
            throw new IAMException(IAMException.IAMErrorCode.O101,"Org ID cannot be -1");
        
        Collection<User> users = Util.ORGAPI.getOrgUsers(ZOID);
        if(users == null)
            return null;
        // The sort works on a copy, so the source collection keeps its order.
        ArrayList<User> list = new ArrayList<User>(users);
        if(ascending) {
        Collections.sort(list, emailComparatorAsc);
        }
        else   Collections.sort(list, emailComparatorDesc);
        return list;
    }


	
	
	
	/**
	 * Gets the users of an org based on their status. The roles of the users
	 * are ignored.
	 *
	 * @param  zoid
	 * 			The id of the organization whose users are to be fetched
	 * @param  userStatus
	 * 			The status of the users to be fetched
	 * @param  start
	 * 			The starting point of the users list
	 * @param  limit
	 * 			The no. of users to be fetched
	 * @return Returns list of UserLite objects.
	 */

	public Collection<UserLite> getOrgUserLites(long zoid, int userStatus, int start, int limit) throws IAMException {

		// The zuid list is loaded and paged by MemCacheUtil. This method writes nothing to the
		// cache itself, and it returns null when the list is not valid.
		String zuids = RestProtoUtil.loadOrgUserZUIDs(zoid, userStatus);
		if (Util.isValid(zuids))
			return MemCacheUtil.loadUserLites(Util.getCurrentClientPortalZAID(), zoid, zuids, start, limit);
		return null;
	}
	
	
	/* (non-Javadoc)
	 * @see com.zoho.iam2.rest.OrgAPIRestProtoImpl#internalGetOrgUsers(long, int, int, int)
	 */
	
	public Collection<User> internalGetOrgUsers(long zoid, int userStatus, int start, int limit) throws IAMException {
		String zuids = RestProtoUtil.loadOrgUserZUIDs(zoid, userStatus);
		// Only a null zuid string is rejected here; any other value is passed on for loading.
		if (zuids != null) {
			return MemCacheUtil.loadUsers(Util.getCurrentClientPortalZAID(), zuids, start, limit);
		}
		return null;
	}
	
	
	/* (non-Javadoc)
	 * @see com.zoho.iam2.rest.OrgAPIRestProtoImpl#_getOrgUserLites(long, Long[])
	 */
	
	public Collection<UserLite> _getOrgUserLites(long zoid, Long[] zuids) throws IAMException {
		// A zoid of -1 returns null without calling the backend or caching anything.
		if(zoid == -1)
			return null;
		Collection<UserLite> users = orgAPRestImpl._getOrgUserLites(zoid, zuids);		
		List<Long> fetchedZuids = new ArrayList<Long>();
		if(users != null && users.size() > 0){			
			for(UserLite u : users) {
				if(u != null) {
					MemCacheKey ukey = MemCacheConstants.getUserLiteKey(String.valueOf(u.getZuid()));
					MemCacheInternalUtil.put(MemCacheConstants.USERLITE,ukey,u);
					fetchedZuids.add(u.getZuid());
				}
			}
		}
		// zuids must not be null. This loop runs even when the backend returned nothing, so every
		// requested zuid that came back without a user lite gets a null entry.
		for(Long zuid: zuids) {
			// This is a linear search of a list, so the cost grows with both the number of
			// requested and fetched zuids.
			if(!fetchedZuids.contains(zuid)) {
				MemCacheKey ukey = MemCacheConstants.getUserLiteKey(String.valueOf(zuid));
				MemCacheInternalUtil.put(MemCacheConstants.USERLITE, ukey, null);
			}
		}
		return users;
	}
	
	
	/**
	 *Gets the boolean value indicating whether organization logo exists or not
	 *corresponding to ID passed.
	 *
	 * @param zoid
	 *            The organisation ID for which existence of logo is to be verified
	 *
     * @return The boolean value of existence of organization logo corresponding to ID passed.
     *
	 */
	
	public boolean isOrgLogoExist(String zoid) throws IAMException {
		// An invalid zid returns false without calling the backend or writing to the cache.
		if(!IAMUtil.isValidZid(zoid))
			return false;
		boolean orgLogoExists = orgAPRestImpl.isOrgLogoExist(zoid);
		MemCacheKey mkey = MemCacheConstants.getOrgLogoExistKey(zoid);
		// The result is stored as "true" or "false".
		MemCacheInternalUtil.putString(MemCacheConstants.ORG, mkey, String.valueOf(orgLogoExists));
		return orgLogoExists;
	}
	
	
	public boolean isOrgLogoExist(long zoid) throws IAMException {
		return isOrgLogoExist(String.valueOf(zoid));
	}
	
	
	
	
	
	
	/**
	 * Gets the List of OrgInvitation objects corresponding to the organization id passed.
	 * Returns null if there are no OrgInvitation objects
	 *
	 * @param zoid
	 * @return The List of OrgInvitation objects corresponding to the organization id passed.
	 * Returns null if there are no OrgInvitation objects.
	 */
	
	public List<OrgInvitation> getUserInvitations(long zoid) throws IAMException {
	
		List<OrgInvitation> invitations = orgAPRestImpl.getUserInvitations(zoid);
		MemCacheKey mkey = MemCacheConstants.getUserInvitationsKey(zoid);
		// An empty list is cached as null, the same as a null result.
		if(invitations != null && invitations.size() > 0) {  
			StringBuilder sb = new StringBuilder();
			for (OrgInvitation inv : invitations) {
				sb.append(inv.getEmailId()).append(",");
				MemCacheKey emailKey = MemCacheConstants.getUserInvitationKey(zoid,inv.getEmailId());
				MemCacheInternalUtil.put(MemCacheConstants.ORG, emailKey, inv);
			}
			MemCacheInternalUtil.putString(MemCacheConstants.ORG, mkey, sb.toString());
		}
		else{
			MemCacheInternalUtil.putString(MemCacheConstants.ORG, mkey, null);	
		}	
		return invitations;
	}
	
	
	
	/**
	 * Gets the OrgInvitation object corresponding to emailId of the user and the Organization id
	 * passed. It returns null if there is no OrgInvitation object corresponding
	 * to the corresponding args.
	 *
	 * @param zoid
	 * @param emailId
	 * @return The OrgInvitation object corresponding to the corresponding args
	 * passed. Returns null if there is no OrgInvitation object.
	 * @see OrgInvitation
	 */
	
	public OrgInvitation getUserInvitation(long zoid, String emailId) throws IAMException {
		OrgInvitation invitation = orgAPRestImpl.getUserInvitation(zoid, emailId);
		MemCacheKey emailKey = MemCacheConstants.getUserInvitationKey(zoid, emailId);
		// A missing invitation is cached as null under the same key the list method uses for each
		// email.
		MemCacheInternalUtil.put(MemCacheConstants.ORG, emailKey, invitation);
		return invitation;							
	}
	
	
	/**
	 * Gets all the Org IDs of organizations which have sent invitation
	 * notification to the email ID passed for the given org type.
	 * 
	 * @param emailId : the email ID of the user...
	 * @param inviteStatus : the org type of the invitations to be fetched
	 * @return the list of Org IDs
	 */
	
	public List<Long> getEmailIDInvitedOrgs(String emailId, int inviteStatus) throws IAMException {
		List<Long> invitedUserOrg = orgAPRestImpl.getEmailIDInvitedOrgs(emailId, inviteStatus);
		// An empty or null result is cached as a null string.
		if (invitedUserOrg != null &&  invitedUserOrg.size() > 0 && !invitedUserOrg.isEmpty()) {
			StringBuilder orgIDs = new StringBuilder();
			for (long orgID : invitedUserOrg) {			
				// The separator is added before every id except the first, so [101, 205] becomes
				// "101,205" with no trailing comma.
				if (orgIDs.length() > 0) {
		          					orgIDs.append("," );
				}
				orgIDs.append(orgID);
			}	
			MemCacheInternalUtil.putString(MemCacheConstants.ORG, MemCacheConstants.getInvitedUserDetailsKey(emailId,inviteStatus), orgIDs.toString());    		
		}
		else    {
		    MemCacheInternalUtil.putString(MemCacheConstants.ORG, MemCacheConstants.getInvitedUserDetailsKey(emailId,inviteStatus), null);
		}
		return invitedUserOrg;
	}
	
	
	
	/**
	 * Gets the user invitation details, if any
	 *
	 * @param type
	 * @param ZOID
	 * @param invitedEmailID
	 * @return the invitation details of the email ID for the given type and org
	 * @throws IAMException
	 * @see Invitation
	 */
	
	public Invitation getInvitedUserDetails(int type, long ZOID, String invitedEmailID) throws IAMException {
		Invitation inv = orgAPRestImpl.getInvitedUserDetails(type, ZOID, invitedEmailID);
		// Written even when null.
		MemCacheInternalUtil.putMessage(MemCacheConstants.ORG,MemCacheConstants.getInvitedUserDetailsKey(type, ZOID, invitedEmailID),inv);		
		return inv;
	}
	
	
	/**
	 * Gets the EmailInvitation details for a set of emails, if any
	 *
	 * @param type
	 * @param ZOID
	 * @param invitedEmailIDs
	 * @return
	 * @throws IAMException
	 */
	
	
	public List<Invitation> fetchInvitedUserDetails(int type, long ZOID, String[] invitedEmailIDs) throws IAMException {
		List<Invitation> invList = orgAPRestImpl.getInvitedUserDetails(type, ZOID, invitedEmailIDs);
		if(invList != null) {	
			for (Invitation invitation : invList) {
				// Each invitation is keyed by the email as returned, which may differ in case from
				// the requested one.
				MemCacheInternalUtil.putMessage(MemCacheConstants.ORG,MemCacheConstants.getInvitedUserDetailsKey(type, ZOID, invitation.getEmailId()),invitation);	
			}
		}	
		// Null entries are written only when the count of results differs from the count of
		// requested emails. If the sizes match, no email is treated as missing, so invitedEmailIDs
		// must not be null on either path.
		if(invList == null || invList.size() != invitedEmailIDs.length) {
		//CACHING NOT FOUND EMAILS AS NULL VALUE WITHOUT CALLING INDIVIDUAL EMAIL API
			List<String> emailList = new ArrayList<String>(invList == null ? 0 : invList.size());
			if(invList != null) {
				for (Invitation invitation : invList) {
					emailList.add(invitation.getEmailId().toLowerCase());
				}
			}
			for(String emailId : invitedEmailIDs) {
				if(!emailList.contains(emailId.toLowerCase())) {
					MemCacheInternalUtil.putMessage(MemCacheConstants.ORG,MemCacheConstants.getInvitedUserDetailsKey(type, ZOID, emailId),(Invitation) null);
				}
			}
		}
		return invList;
	}
	
	
	/**
	 * Gets the EmailInvitation details for a set of emails, if any
	 *
	 * @param type
	 * @param ZOID
	 * @param invitedEmailIDs
	 * @return
	 * @throws IAMException
	 */
	
	public List<Invitation> getInvitedUserDetails(int type, long ZOID, String[] invitedEmailIDs) throws IAMException {			
		// Same as fetchInvitedUserDetails.
		return fetchInvitedUserDetails(type, ZOID, invitedEmailIDs);
	}
	
	
	/**
	 * Gets the List of Invitation objects corresponding to the Organization id
	 * passed and the status of the invitation. Returns null if there are no
	 * Invitation objects.
	 *
	 * @param type
	 * @param ZOID
	 * @param status
	 * @return The List of Invitation objects corresponding to the Organization id
	 * passed and the status of the invitation. Returns null if there are no
	 * Invitation objects.
	 */
	
	public List<Invitation> getInvitedUserDetails(int type, long ZOID, int status) throws IAMException {
		List<Invitation> invList = orgAPRestImpl.getAllInvitedUserDetails(type, ZOID, status);
		if(invList != null) { 
			StringBuilder sb = new StringBuilder();
			for (Invitation inv : invList) {
				if(sb.length() > 0) 
					sb.append(',');
				sb.append(inv.getEmailId());	
				MemCacheInternalUtil.putMessage(MemCacheConstants.ORG,MemCacheConstants.getInvitedUserDetailsKey(type, ZOID, inv.getEmailId()),inv);				
			}
			MemCacheInternalUtil.putString(MemCacheConstants.ORG, MemCacheConstants.getAllInvitedUserDetailsKey(type, ZOID, status), sb.toString());
		}
		else{
			MemCacheInternalUtil.putString(MemCacheConstants.ORG, MemCacheConstants.getAllInvitedUserDetailsKey(type, ZOID, status), null);
		}
		return invList;
	}
	
	
	
	
	/**
	 * Gets the List of Invitation objects corresponding to the Organization id
	 * passed and the status of the invitation. Returns null if there are no
	 * Invitation objects.
	 *
	 * @param type
	 * @param ZOID
	 * @param status
	 * @return The List of Invitation objects corresponding to the Organization id
	 * passed and the status of the invitation. Returns null if there are no
	 * Invitation objects.
	 */
	
	public List<Invitation> getAllInvitedUserDetails(int type, long ZOID, int status) throws IAMException {
		// Same as getInvitedUserDetails with a status argument; both write the same keys.
		return getInvitedUserDetails(type, ZOID, status);
	}
	

	/**
	 * Gets the List of org merge Invitation objects corresponding to the
	 * Organization id passed. Returns null if there are no Invitation objects.
	 *
	 * @param zoid
	 * 			The zoid of the organization for which all the invitations for org merge are to be retrieved
	 * @return The List of org merge Invitation objects of the Organization.
	 * Returns null if there are no Invitation objects.
	 */
	
	public List<Invitation> getAllOrgMergeInvitations(Long zoid) throws IAMException {
		List<Invitation> invitations = orgAPRestImpl.getAllOrgMergeInvitations(zoid);
		if (invitations != null) { 
			// The whole list is stored as one message under a single key. The null case uses
			// putString instead.
			MemCacheInternalUtil.putMessage(MemCacheConstants.ORG, MemCacheConstants.getOrgMergeInvitaionsKey(zoid), invitations);
		}
		else {
			MemCacheInternalUtil.putString(MemCacheConstants.ORG, MemCacheConstants.getOrgMergeInvitaionsKey(zoid), null);
		}
		return invitations;
	}
	
	/**
	 * Gets the collection of {@link OrgInvitation} object based on the limits passed,
	 * using the invitation status 0.
	 * @param zoid the org id for which the invitations has to be fetched.
	 * @param start the limit from which the search has to be done on the org's invitation.
	 * @param limit the number of records need fetch from the given starting point.
	 * @return Collection of {@link OrgInvitation} will be returned.
	 * @throws IAMException
	 */
	
	public Collection<OrgInvitation> getOrgInvitations(long zoid, int start, int limit) throws IAMException {
		// Status 0 is the fixed invitation status for this overload.
		return getOrgInvitations(zoid,0,start,limit);
	}
	
	
	/**
	 * Gets the List of Invitation objects corresponding to the Organization id
	 * passed and the status of the invitation. Returns null if there are no
	 * Invitation objects.
	 *
	 * @param ZOID
	 * 			The organization id for which all the invitations are to be fetched
	 * @param inviteStatus
	 * 			The status of the invitations to be fetched
	 * @param start
	 * 			The starting point from where the org invitations are to be returned
	 * @param limit
	 * 			The no. of results to be fetched
	 * @return The List of Invitation objects corresponding to the Organization id
	 * passed and the status of the invitation. Returns null if there are no
	 * Invitation objects.
	 */
		
	public Collection<OrgInvitation> getOrgInvitations(long ZOID, int inviteStatus, int start, int limit) throws IAMException {
		// Returns null when no valid email list exists for the status. Otherwise the emails are
		// paged from the cache loader.
		String emailds = RestProtoUtil.loadOrgInvitedEmails(ZOID, inviteStatus);
		if (Util.isValid(emailds))
			return  MemCacheUtil.loadOrgInvitations(null, ZOID, emailds, start, limit);
		return null;		
	}
	
	
	/**
	 * Gets the OrgInvitation objects of the Organization id passed for the given
	 * email ids and caches them. When some invitations are found, the email ids
	 * without an invitation are cached as null.
	 *
	 * @param zoid
	 * 			The organization id for which all the invitations are to be fetched
	 * @param  emailIds
	 * 			The user invitation details for the email ids need to be retrieved
	 * @return The collection of OrgInvitation objects found for the email ids.
	 */
	
	public Collection<OrgInvitation> _getOrgInvitations(long zoid, String[] emailIds) throws IAMException {
		Collection<OrgInvitation> invitations = orgAPRestImpl._getOrgInvitations(zoid, emailIds);
		HashMap<MemCacheKey, String> data = new HashMap<MemCacheKey, String>();			
		// Missing emails are cached as null only when at least one invitation came back; an empty
		// or null result writes nothing. The match at contains() is case-sensitive.
		if(invitations != null && invitations.size() > 0){
			List<String> fetchedEmails = new ArrayList<String>(invitations.size());
			for (OrgInvitation inv : invitations) {
				// putMulti takes string values, so each invitation is converted to its string form
				// first.
				data.put(MemCacheConstants.getUserInvitationKey(zoid, inv.getEmailId()),MemCacheInternalUtil.convertVOtoString(inv));
			fetchedEmails.add(inv.getEmailId());
			}
			if(!data.isEmpty())
				MemCacheInternalUtil.putMulti(MemCacheConstants.ORG, data);
			for(String email: emailIds) {
				if(!fetchedEmails.contains(email)) {
					MemCacheInternalUtil.put(MemCacheConstants.ORG, MemCacheConstants.getUserInvitationKey(zoid, email), null);
				}
			}
		}
		return invitations;
		
	}
	
	
	
	/**
	 * Gets whether the organization has user domains for SAML sign-in.
	 *
	 * @param ZOID
	 * 				The organization id for which the existence of user domains for SAML sign-in is to be verified
	 * @return Returns true if the user domain exists for the org for SAML sign-in
	 */
	public boolean hasUserDomainsforSAML(String ZOID) throws IAMException{
		boolean hasSamlUserDomains = orgAPRestImpl.hasUserDomainsforSAML(ZOID);
		MemCacheKey mkey = MemCacheConstants.getHasSamlUserDomain(ZOID);
		// The result is stored as "true" or "false".
		MemCacheInternalUtil.putString(MemCacheConstants.ORG, mkey, String.valueOf(hasSamlUserDomains));
		return hasSamlUserDomains;
	}
	
	
	
	/**
	 * Gets the organization logo associated with the account.
	 *
	 * @param zid
	 * 				The account id for which the logo is to be retrieved
	 * 				
	 * @return The organization logo associated with the account
	 */
	
	public AccountsProto.Account.Logo getOrgAccountLogo(String zid) throws IAMException{
		AccountsProto.Account.Logo accountLogo= orgAPRestImpl.getOrgAccountLogo(zid);
		MemCacheKey mkey = MemCacheConstants.getOrgLogoKey(zid);
    	// Written even when null.
    	MemCacheInternalUtil.putMessage(MemCacheConstants.ORG, mkey, accountLogo);
	    return accountLogo;
	}
	
	
	
	/**
	 * Gets the Partner Account for the given domain name or the partner id
	 *
	 * @param partner
	 * 			  The  domain name or the partner id for which the partner account details need to be retrieved
	 * @return {@link PartnerAccount}
	 */
	
	public PartnerAccount getOrgPartnerAccount(String partner) {
		PartnerAccount pacc = orgAPRestImpl.getOrgPartnerAccount(partner);
		// Keyed by the raw argument, so a domain name and a partner id for the same account are
		// stored as separate entries.
		MemCacheInternalUtil.put(MemCacheConstants.ORG, MemCacheConstants.getPartnerAccountKey(partner), pacc);
		return pacc;
	}
	
	
	/**
	 * Gets the managed device details for the given id and MDM token, and caches them
	 * against the token.
	 *
	 * @param zid 
	 * 			  The association id for which device details needs to be fetched.
	 * @param mdmToken 
	 * 			  The MDM token of the device
	 * @param isZAAID 
	 * 			  whether zid is a ZAAID
	 * @return ManagedDeviceDetails, or null if zid or mdmToken is not valid
	 */
	
	public ManagedDeviceDetails getManagedDeviceDetails(String zid, String mdmToken, boolean isZAAID) throws IAMException {
    	// If either id is not valid, the backend is not called, nothing is cached, and null is
    	// returned.
    	if(Util.isValid(zid) && Util.isValid(mdmToken)) {    		
    		ManagedDeviceDetails details = orgAPRestImpl.getManagedDeviceDetails(zid, mdmToken, isZAAID);
    		// The key uses only mdmToken. The same token used with another zid or isZAAID value
    		// overwrites this entry.
    		MemCacheInternalUtil.put(MemCacheConstants.ORG, MemCacheConstants.getManagedDeviceKey(mdmToken), details);
    		return details;
    	}
    	return null;
    }

}
