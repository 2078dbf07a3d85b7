/*
 * Answers organization lookups from the memcache-backed agent cache: orgs, domains, locations,
 * policies, user and invitation lists, contacts, and SAML, JWT, MFA and IP sign-in settings. Most
 * methods build a key with MemCacheConstants, read a string, VO, Arg or Message through
 * MemCacheUtil, and return null when the read yields nothing. A few throw AGENT_CACHE_MISS_404 so
 * the caller can fall back. List data is stored as one entry of ids or names plus one entry per
 * item; missed items are fetched with the org API's underscore-prefixed server methods. Several
 * methods call back through getOrgAPI() or IAMProxy, so one lookup is built on another.
 */
package com.zoho.accounts.cache.api;

import com.adventnet.iam.Arg;
import com.adventnet.iam.ConditionalAccess;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.CustomField;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.IdentityProviderApp;
import com.adventnet.iam.JWTAuthentication;
import com.adventnet.iam.ManagedDeviceDetails;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgAPIAgentCache;
import com.adventnet.iam.OrgContact;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgIPRange;
import com.adventnet.iam.OrgInvitation;
import com.adventnet.iam.OrgLocation;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.SAMLAuthentication;
import com.adventnet.iam.User;
import com.adventnet.iam.UserLite;
import com.adventnet.iam.VO;
import com.adventnet.iam.VOMap;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.Transferer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The zaid passed to the constructor goes to AgentCache; the user and invitation loaders below
 * read it back through getZaid().
 */
public class OrgAPIAgentCacheImpl extends AgentCache implements OrgAPIAgentCache{
	public OrgAPIAgentCacheImpl()
	{
		// The no-argument form leaves the zaid null, so getZaid() gives null to the loaders.
		super(null);
	}
	
	public OrgAPIAgentCacheImpl(String zaid)
	{
		super(zaid);
	}
	private static final Logger LOGGER = Logger.getLogger(OrgAPIAgentCacheImpl.class.getName());

	//---------------------------------------------ORG---------------------------------------------------------
		public List<OrgDomain> getAllOrgDomain(long ZOID) throws IAMException 
		{
			// A caller that gives no type gets only the DEFAULT domain-type group.
			return getAllOrgDomain(ZOID,AccountsConstants.OrgDomainType.DEFAULT);
		}		
		/**
		 * Two batch reads. The first fetches one list entry per allowed type, each a
		 * comma-separated list of domain names. The second fetches each domain's VO. DEFAULT-type
		 * names are keyed with a null zaid and other types with the org id. When the first read
		 * returns nothing at all, the method throws AGENT_CACHE_MISS_404 instead of returning
		 * null.
		 */
		public List<OrgDomain> getAllOrgDomain(long ZOID,AccountsConstants.OrgDomainType domainType) throws IAMException 
		{
			// -1 means no org, so the cache is not read.
			if(ZOID == -1){
				return null;
			}
			List<Integer> types=domainType.getAllowedTypes();
			// Keys are built in the same order as types, so the second loop below can rebuild each
			// key to look up its value.
			MemCacheKey listKeys[]=new MemCacheKey[types.size()];
			int i=0;
			for(Integer integer:types){
				int type=integer;
				listKeys[i++]=MemCacheConstants.getOrgDomainListKey(ZOID,type);
			}
			Map<String,Object> map=MemCacheUtil.get(MemCacheConstants.ORG_DOMAIN,listKeys);
			if(map!=null && !map.isEmpty()){
				String domainNames=null,otherDomains="";
				List<Integer> missedTypes=null;
				for(Integer integer:types){
					int type=integer;
					MemCacheKey key=MemCacheConstants.getOrgDomainListKey(ZOID,type);
					if(map.containsKey(key.getKey())){
						String val=(String)map.get(key.getKey());
						// DEFAULT names are kept apart because their domain entries use the global
						// key with no zaid.
						if(type==AccountsConstants.OrgDomainType.DEFAULT.getType()){
							// A stored null marker means the list is known to be empty, so the
							// type counts as cached but adds no names.
							if(!MemCacheUtil.isNullValue(val)){
								domainNames=val;
							}
						}else if(!MemCacheUtil.isNullValue(val)){
							otherDomains+=val+",";
						}
					}else{
						// A type absent from the map is recorded so its domains can be loaded from
						// the server in one call.
						if(missedTypes==null){
							missedTypes=new ArrayList<>();
						}
						missedTypes.add(type);
					}
				}
				List<OrgDomain> allOrgDomain=null;
				if(missedTypes==null){
					// Every type is cached here. Null is returned when there are no DEFAULT names
					// and either DEFAULT was asked for, or the type includes default domains and
					// no other names exist.
					if(domainNames==null && (domainType.getType()==AccountsConstants.OrgDomainType.DEFAULT.getType()
							|| (domainType.hasDefaultDomains() && !IAMUtil.isValid(otherDomains)))){
						return null;
					}
				}else{
					// Server results for the missed types seed the list, and cached domains are
					// appended after them.
					allOrgDomain=getOrgAPI()._getMissedOrgDomainsFromType(ZOID,missedTypes);
				}
				List<MemCacheKey> mcs=new ArrayList<>();
				String[] domainNamesArray=null;
				if(domainNames!=null){
					domainNamesArray=domainNames.split(",");
					for(String domainName:domainNamesArray){
						// Empty pieces from doubled or stray commas are skipped.
						if(domainName!=null && !"".equals(domainName)){
							mcs.add(MemCacheConstants.getOrgDomainKey(null,domainName));
						}
					}
				}
				String zaid=String.valueOf(ZOID);
				String[] otherDomainsArray=null;
				if(IAMUtil.isValid(otherDomains)){
					otherDomainsArray=otherDomains.substring(0,otherDomains.length()-1).split(",");
					for(String domainName:otherDomainsArray){
						if(domainName!=null && !"".equals(domainName)){
							mcs.add(MemCacheConstants.getOrgDomainKey(zaid,domainName));
						}
					}
				}
				// The second batch read replaces map with the per-domain entries; keys must be
				// rebuilt the same way to read them.
				map=MemCacheUtil.get(MemCacheConstants.ORG_DOMAIN,mcs.toArray(new MemCacheKey[mcs.size()]));
				List<String> missedDomains=null;
				if(domainNamesArray!=null){
					if(allOrgDomain==null){
						allOrgDomain=new ArrayList<>();
					}
					for(String domainName:domainNamesArray){
						if(domainName!=null && !"".equals(domainName)){
							// A null VO means no cache entry and the name joins missedDomains; a
							// null-marker VO means known absent and is dropped.
							VO vo=MemCacheUtil.convertToVO((String)map.get(MemCacheConstants.getOrgDomainKey(null,domainName).getKey()));
							if(vo==null){
								if(missedDomains==null){
									missedDomains=new ArrayList<>();
								}
								missedDomains.add(domainName);	
							}else {
								if(!MemCacheUtil.isNullValue(vo)){
									allOrgDomain.add((OrgDomain)vo);
								}
							}
						}
					}
				}
				if(otherDomainsArray!=null){
					if(allOrgDomain==null){
						allOrgDomain=new ArrayList<>();
					}
					for(String domainName:otherDomainsArray){
						if(domainName!=null && !"".equals(domainName)){
							VO vo=MemCacheUtil.convertToVO((String)map.get(MemCacheConstants.getOrgDomainKey(zaid,domainName).getKey()));
							if(vo==null){
								if(missedDomains==null){
									missedDomains=new ArrayList<>();
								}
								missedDomains.add(domainName);	
							}else {
								if(!MemCacheUtil.isNullValue(vo)){
									allOrgDomain.add((OrgDomain)vo);
								}
							}
						}
					}
				}
				// Missed domains are fetched in one server call and appended last. The final order
				// is missed-type results, DEFAULT domains, other-type domains, then server-fetched
				// missed domains.
				if(missedDomains!=null && !missedDomains.isEmpty()){
					if(allOrgDomain==null){
						allOrgDomain=new ArrayList<>();
					}
					List<OrgDomain> serverInfo=getOrgAPI()._getOrgDomains(ZOID,missedDomains);
					if(serverInfo!=null && !serverInfo.isEmpty()){
						allOrgDomain.addAll(serverInfo);
					}
				}
				return allOrgDomain;
			}
			throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
		}
		/**
		 * The list entry holds '$'-separated location names or APLs. Each piece is resolved
		 * through the org API's getOrgLocation, and whatever that returns is added, so the list
		 * has one element per stored piece.
		 */
		public List<OrgLocation> getAllOrgLocation(long ZOID) throws IAMException
		{
			if(IAMUtil.isValidZid(ZOID))
			{
				String locationNameAPLs = MemCacheUtil.getStringForAgentCache(MemCacheConstants.ORG_LOCATION, MemCacheConstants.getOrgLocationListKey(ZOID));
				if(locationNameAPLs == null)
					return null;
				// split takes a regex, so '$' is escaped to match it literally.
				String[] locationNameAPLArray = locationNameAPLs.split("\\$");
				List<OrgLocation> allOrgLocation = new ArrayList<>(locationNameAPLArray.length);
				for (String eachLocationNameAPL: locationNameAPLArray) {
					allOrgLocation.add(IAMProxy._getIAMInstance().getOrgAPI().getOrgLocation(String.valueOf(ZOID), eachLocationNameAPL));
				}
				return allOrgLocation;
			}
			return null;
		}
		public Org getOrg(long ZOID) throws IAMException
		{
			if(ZOID == -1){
				return null;
			}
			return (Org) MemCacheUtil.getVOForAgentCache(MemCacheConstants.ORG, MemCacheConstants.getOrgZOIDKey(ZOID));
		}

		public Org getOrg(String screenName) throws IAMException
		{
			if(!IAMUtil.isValid(screenName))
			{
				return null;
			}
			return (Org) MemCacheUtil.getVOForAgentCache(MemCacheConstants.ORG, MemCacheConstants.getOrgScreenNameKey(screenName));
		}
		/**
		 * Needs both values and keys the domain under the org, unlike fetchOrgDomain, which uses
		 * the null-zaid global key also used for DEFAULT names above.
		 */
		public OrgDomain getOrgDomain(String zoid,String orgdomain) throws IAMException 
		{
			if(!IAMUtil.isValid(zoid, orgdomain))
			{
				return null;
			}
			return (OrgDomain) MemCacheUtil.getVOForAgentCache(MemCacheConstants.ORG_DOMAIN, MemCacheConstants.getOrgDomainKey(zoid,orgdomain));
		}
		public OrgDomain fetchOrgDomain(String orgdomain) throws IAMException 
		{
			return (OrgDomain) MemCacheUtil.getVOForAgentCache(MemCacheConstants.ORG_DOMAIN, MemCacheConstants.getOrgDomainKey(null,orgdomain));
		}
		public OrgDomain getOrgDomain(String orgdomain) throws IAMException 
		{
			return fetchOrgDomain(orgdomain);
		}

		public long getOrgUsersCount(String ZOID) throws IAMException
		{
			// Status -1 is passed to getOrgUsersCountKey; the unfiltered getOrgUsers and
			// getOrgUserLites overloads pass the same value to their list keys.
			return getOrgUsersCountByStatus(ZOID, -1);		  
		}
		
		public long getOrgUsersCount(long ZOID) throws IAMException {
			return getOrgUsersCountByStatus(String.valueOf(ZOID),-1);
		}

		public long getOrgUsersCount(long ZOID,int userStatus) throws IAMException
		{
			return getOrgUsersCountByStatus(String.valueOf(ZOID),userStatus);
		}

		/**
		 * An invalid zid and an absent count both give 0, so a caller cannot tell a cache miss
		 * from an empty org.
		 */
		public long getOrgUsersCountByStatus(String ZOID,int userStatus) throws IAMException
		{
			if(!IAMUtil.isValidZid(ZOID))
			{
				return 0;
			}
			String count =  MemCacheUtil.getStringForAgentCache(MemCacheConstants.ORG, MemCacheConstants.getOrgUsersCountKey(ZOID,userStatus));
			if(count != null)
				return IAMUtil.getLong(count);
			return 0;
		}

		public OrgLocation getOrgLocation(long ZOID, String locationName) throws IAMException
		{
			return getOrgLocation(String.valueOf(ZOID), locationName);
		}

		public OrgLocation getOrgLocation(String ZOID,String locationNameOrAPL) throws IAMException 
		{
			if(IAMUtil.isValidZid(ZOID) && IAMUtil.isValid(locationNameOrAPL))
			{
				// The name is first normalized by computeAutoPermaLink, so a location name and its
				// APL map to the same key.
				return (OrgLocation) MemCacheUtil.getVOForAgentCache(MemCacheConstants.ORG_LOCATION, MemCacheConstants.getOrgLocationKey(ZOID,AccountsUtil.computeAutoPermaLink(locationNameOrAPL)));
			}
			return null;
		}
		/**
		 * Existence is decided by a non-null getOrgAPI().getOrgDomain result; orgDomainExist below
		 * behaves identically.
		 */
		public boolean isOrgDomainExist(String orgdomain) throws IAMException
		{
			if(!IAMUtil.isValid(orgdomain)){
				return false;
			}
			return getOrgAPI().getOrgDomain(orgdomain)!=null;
		}
		public boolean orgDomainExist(String orgdomain) throws IAMException
		{
			if(!IAMUtil.isValid(orgdomain)){
				return false;
			}
			return getOrgAPI().getOrgDomain(orgdomain)!=null;
		}

		public boolean isOrgScreenNameExist(String screenName) throws IAMException
		{
			if(!IAMUtil.isValid(screenName)){
				return false;
			}
			return getOrgAPI().getOrg(screenName)!=null;
		}

		/**
		 * The org must exist, be active, and have an org-or-client account type; any failure is
		 * reported as a cache miss rather than a specific error.
		 */
		public OrgPolicy getOrgPolicy(long ZOID) throws IAMException 
		{
			Org org = getOrgAPI().getOrg(ZOID);
			if(org==null || !AccountsConstants.AccountType.getAccountType(org.getAccountType()).isOrgOrClient() || !org.isActive()){
				throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
			}
			return (OrgPolicy) MemCacheUtil.getVOForAgentCache(MemCacheConstants.ORG_POLICY, MemCacheConstants.getOrgPolicyKey(org.getZOID()));
		}
		/**
		 * Errors are checked in order: O130 for a missing policy, O101 for an unknown org, then
		 * O123 for an inactive org unless the policy skips org validation. One field, named by the
		 * policy id, is read from the org's policy map and converted by policy.getValue.
		 */
		public Object getOrgPolicy(String ZOID, OrgPolicy.Policy policy) throws IAMException 
		{
			if(!IAMUtil.isValid(policy))
				throw new IAMException(IAMException.IAMErrorCode.O130);

			Org org = getOrgAPI().getOrg(IAMUtil.getLong(ZOID));
			if(org == null)
				throw new IAMException(IAMException.IAMErrorCode.O101);
			if(!org.isActive() && !policy.isOrgValidationSkipped())
				throw new IAMException(IAMException.IAMErrorCode.O123);
			// The key uses the loaded Org's ZOID rather than the caller's string.
			String policyVal = MemCacheUtil.getStringFromMap(MemCacheConstants.ORG_POLICY, 
															 MemCacheConstants.getOrgPolicyMapKey(String.valueOf(org.getZOID())),
															 policy.getPolicyID()
															 );
			if(policyVal == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
			}
			return policy.getValue(policyVal);
		}
		/**
		 * Unlike the enum overload, an inactive org is rejected with O101 and the raw stored
		 * string is returned.
		 */
		public String getOrgPolicyByName(String ZOID, String policyName) throws IAMException 
		{
			if(!IAMUtil.isValid(policyName))
				throw new IAMException(IAMException.IAMErrorCode.O130);

			Org org = getOrgAPI().getOrg(IAMUtil.getLong(ZOID));
			if(org == null || !org.isActive())
				throw new IAMException(IAMException.IAMErrorCode.O101);
			
			String policyVal = MemCacheUtil.getStringFromMap(MemCacheConstants.ORG_POLICY, 
															 MemCacheConstants.getOrgPolicyMapKey(String.valueOf(org.getZOID())),
															 policyName
															 );
			if(policyVal == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
			}
			return policyVal;
		}
		/**
		 * Goes through getOrgAPI().getAllOrgDomain, so only the DEFAULT type group is searched,
		 * and the first domain flagged primary wins.
		 */
		public OrgDomain getPrimaryOrgDomain(long ZOID) throws IAMException 
		{
			List<OrgDomain> domains = getOrgAPI().getAllOrgDomain(ZOID);
			if(domains == null)
				return null;
			for(OrgDomain domain : domains)
			{
				if(domain.isPrimary())
					return domain;
			}
			return null;
		}
		/**
		 * The entry is JSON. A true "null" flag means the org is known to have no IPs. Otherwise
		 * "ips" is an array of strings, each parsed by OrgIPRange.initialize. A JSONException is
		 * logged, and the ranges parsed before it are returned (null if the outer JSON failed).
		 */
		public List<OrgIPRange> getAllowedIPsForOrg(long ZOID) throws IAMException
		{	
			List<OrgIPRange> ranges = null;
			try
			{
				String json = MemCacheUtil.getStringForAgentCache(MemCacheConstants.ALLOWED_IP, MemCacheConstants.getOrgAllowedIPKey(ZOID));
				if(json == null) {
					return null;
				}
				JSONObject orgJson = new JSONObject(json);
				if(orgJson.optBoolean("null")) {
					return null;
				}
				JSONArray ips = orgJson.optJSONArray("ips");
				// Without an "ips" array, ranges stays null.
				if(ips != null) {
					ranges = new ArrayList<OrgIPRange>(ips.length());
					for(int i = 0; i < ips.length(); i++) {
						OrgIPRange range = new OrgIPRange();
						range.initialize(ips.getString(i));
						ranges.add(range);
					}							
				}
			}
			catch(JSONException e)
			{
				LOGGER.log(Level.WARNING, null, e);
			}
			return ranges;
		}
		public PasswordPolicy getPasswordPolicy(long ZOID) throws IAMException 
		{
			return (PasswordPolicy) MemCacheUtil.getVOForAgentCache(MemCacheConstants.PASSWORD_POLICY, MemCacheConstants.getPasswordPolicyKey(ZOID));
		}
		public PasswordPolicy getPasswordPolicy(String ZOID) throws IAMException 
		{
			return (PasswordPolicy) MemCacheUtil.getVOForAgentCache(MemCacheConstants.PASSWORD_POLICY, MemCacheConstants.getPasswordPolicyKey(ZOID));
		}
		public boolean isPasswordPolicyExists(long ZOID) throws IAMException 
		{
			// Existence is a non-null result from getOrgAPI().getPasswordPolicy.
			return  getOrgAPI().getPasswordPolicy(ZOID)!=null;
		}
		public Collection<User> getOrgUsers(long zoid,int start,int limit) throws IAMException
		{
			return getOrgUsers(zoid,-1,start,limit);
		}
		public Collection<User> getOrgUsers(String zoid,int start,int limit) throws IAMException
		{
			return getOrgUsers(IAMUtil.getLong(zoid),-1,start,limit);
		}
		public Collection<User> getOrgUsers(long zoid,int userStatus,int start,int limit) throws IAMException
		{
			return getOrgUsers(zoid,userStatus,null,start,limit);
		}
		/**
		 * The list entry is a ZUID list that loadUsers pages with start and limit. The three- and
		 * four-argument overloads reach here with a null userType.
		 */
		public Collection<User> getOrgUsers(long zoid,int userStatus,AccountsConstants.UserType userType,int start,int limit) throws IAMException
		{
			MemCacheKey usersListKey = MemCacheConstants.getOrgUserListKey(zoid, userStatus,userType);
			String zuidlist = MemCacheUtil.getStringForAgentCache(MemCacheConstants.ORG, usersListKey);

			if(zuidlist != null)
				return MemCacheUtil.loadUsers(getZaid(), zuidlist, start, limit);
			else
				return null;	
		}
		public Collection<UserLite> getOrgUserLites(long zoid, int start, int limit) throws IAMException
		{
			return getOrgUserLites(zoid,-1,start,limit);
		}
		/**
		 * The key here is built without a user type, unlike getOrgUsers.
		 */
		public Collection<UserLite> getOrgUserLites(long zoid,int userStatus,int start,int limit) throws IAMException
		{
			MemCacheKey usersListKey = MemCacheConstants.getOrgUserListKey(zoid, userStatus);
			String zuidlist = MemCacheUtil.getStringForAgentCache(MemCacheConstants.ORG, usersListKey);
			if(zuidlist == null)
				return null;
			return MemCacheUtil.loadUserLites(getZaid(), zoid, zuidlist, start, limit);
		}
		public boolean isOrgLogoExist(String zoid) throws IAMException
		{
			if(!IAMUtil.isValidZid(zoid)){
				return false;
			}
			MemCacheKey mkey = MemCacheConstants.getOrgLogoExistKey(IAMUtil.getLong(zoid));
			String logoExists = MemCacheUtil.getStringForAgentCache(MemCacheConstants.ORG, mkey);
			// parseBoolean is false for any text but "true" in any case, and a missing entry is
			// also false.
			if(logoExists != null)
				return Boolean.parseBoolean(logoExists);
			else 
				return false;
		}
		public boolean isOrgLogoExist(long zoid) throws IAMException
		{
			return isOrgLogoExist(String.valueOf(zoid));
		}
		/**
		 * The entry is a comma-separated email list, and each invitation is resolved through
		 * getOrgAPI().getUserInvitation. Blank pieces and unresolved invitations are dropped. Null
		 * is returned only when the list entry is absent; if nothing resolves, the result is an
		 * empty list.
		 */
		public List<OrgInvitation> getUserInvitations(long zoid) throws IAMException
		{
			MemCacheKey mkey = MemCacheConstants.getUserInvitationsKey(zoid);
			String invList = MemCacheUtil.getStringForAgentCache(MemCacheConstants.ORG, mkey);
			if(invList != null) {
				String[] emailIds = invList.split(",");
				List<OrgInvitation> invs = new ArrayList<OrgInvitation>(emailIds.length);
				for(String emailId : emailIds)
				{
					if(IAMUtil.isValid(emailId))
					{
						OrgInvitation invitation = getOrgAPI().getUserInvitation(zoid, emailId);
						if(invitation != null)
						invs.add(invitation);
					}
				}
				return invs;
			} else {
				return null;
			}
		}
		public OrgInvitation getUserInvitation(long zoid,String emailId) throws IAMException
		{
			MemCacheKey emailKey = MemCacheConstants.getUserInvitationKey(zoid, emailId);
			return (OrgInvitation) MemCacheUtil.getVOForAgentCache(MemCacheConstants.ORG, emailKey);
		}
		
		public boolean isUserInDomain(long ZUID,String domainName) throws IAMException{
			return IAMUtil.isUserInDomain(String.valueOf(ZUID), domainName);
		}
		/**
		 * Always returns a list, empty when the entry is absent. Long.valueOf throws
		 * NumberFormatException on a non-numeric piece.
		 */
		public List<Long> getEmailIDInvitedOrgs(String emailId, int org_type) throws IAMException
		{
			List<Long> orgIds = new ArrayList<Long>();
			MemCacheKey mCacheKey = MemCacheConstants.getInvitedUserDetailsKey(emailId, org_type);
			String invitedUserOrgList = MemCacheUtil.getStringForAgentCache(MemCacheConstants.ORG, mCacheKey);
			if(invitedUserOrgList != null)
			{
				String[] orgIDs = invitedUserOrgList.split(",");
				for(String orgID : orgIDs)
				{
					orgIds.add(Long.valueOf(orgID));
				}
			}
			return orgIds;
		}
		public List<AccountsProto.Account.Invitation> getAllInvitedUserDetails(int orgType, long orgId) throws IAMException{
			// Identical to the two-argument getInvitedUserDetails: status -1 is passed.
			return getInvitedUserDetails(orgType, orgId, -1);
		}
		public List<AccountsProto.Account.Invitation> getInvitedUserDetails(int orgType, long orgId) throws IAMException{
			return getInvitedUserDetails(orgType, orgId, -1);	
		}
		/**
		 * Reads the comma-separated email list for the status, then resolves the emails in one
		 * batch through the String[] overload.
		 */
		public List<AccountsProto.Account.Invitation> getInvitedUserDetails(int orgType, long orgId, int status) throws IAMException{
			MemCacheKey mck = MemCacheConstants.getAllInvitedUserDetailsKey(orgType,orgId,status);
			String value = MemCacheUtil.getStringForAgentCache(MemCacheConstants.ORG,mck);
			if(value == null){
				return null;	
			}
			return getInvitedUserDetails(orgType,orgId,value.split(","));
		}
		public List<AccountsProto.Account.Invitation> getAllInvitedUserDetails(int orgType,long orgId, int status) throws IAMException{
			return getInvitedUserDetails(orgType,orgId,status);
		}
		/**
		 * Batch-reads one Arg per email. A null-marker Arg is skipped. A missing Arg queues the
		 * email for one server fetch, whose results are appended after the cached ones. An empty
		 * result is returned as null.
		 */
		public List<AccountsProto.Account.Invitation> fetchInvitedUserDetails(int orgType, long orgId, String[] emailIds) throws IAMException{
			if(emailIds == null || emailIds.length < 1){
				return null;
			}
			MemCacheKey [] invKeys=new MemCacheKey[emailIds.length];
			int i=0;
			for (String emaild : emailIds) {
				invKeys[i]=MemCacheConstants.getInvitedUserDetailsKey(orgType, orgId, emaild);
				i++;
			}
			List<String> missingEmailsList=null;
			List<AccountsProto.Account.Invitation> invList=new ArrayList<>(emailIds.length);
			Map<String,Object> map=MemCacheUtil.get(MemCacheConstants.ORG,invKeys);
			for(String emailId : emailIds){
				Arg arg=MemCacheUtil.convertToArg((String)map.get(MemCacheConstants.getInvitedUserDetailsKey(orgType, orgId,emailId).getKey()));
				// The null-marker check comes first, so a known-absent email is neither returned
				// nor fetched again.
				if(!MemCacheUtil.isNullValue(arg)){
					if(arg==null){
						if(missingEmailsList==null){
							missingEmailsList=new ArrayList<>();
						}
						missingEmailsList.add(emailId);
					}else {
						invList.add(MemCacheUtil.convertToMessage(arg));
					}	
				}
			}
			if(missingEmailsList!=null){
				List<AccountsProto.Account.Invitation> list=getOrgAPI()._getInvitedUserDetails(orgType, orgId, missingEmailsList.toArray(new String[missingEmailsList.size()]));
				if(list!=null){
					invList.addAll(list);
				}
			}
			return invList.isEmpty()?null:invList;
		}
		public List<AccountsProto.Account.Invitation> getInvitedUserDetails(int orgType, long orgId, String[] emailIds) throws IAMException{
			return fetchInvitedUserDetails(orgType,orgId,emailIds);
		}
		public AccountsProto.Account.Invitation getInvitedUserDetails(int orgType, long orgId, String emailId) throws IAMException
		{	
			// The stored Message is cast to Invitation; any other message type fails with
			// ClassCastException.
			Message message = MemCacheUtil.getMessageForAgentCache(MemCacheConstants.ORG, MemCacheConstants.getInvitedUserDetailsKey(orgType, orgId, emailId));
			if(message == null)
				return null;
			return (AccountsProto.Account.Invitation) message;
		}
		public List<AccountsProto.Account.Invitation> getAllOrgMergeInvitations(Long ZOID) throws IAMException{
			MemCacheKey mCacheKey = MemCacheConstants.getOrgMergeInvitaionsKey(ZOID);
			// The whole invitation list is stored as one Arg and converted in one step.
			Arg invArg = MemCacheUtil.getArgForAgentCache(MemCacheConstants.ORG, mCacheKey);
			if(invArg != null)
			{
				return MemCacheUtil.convertToMessageList(invArg);
			}
			else
			{
				return null;
			}
		}
		/**
		 * Each set member is a JSON object copied key by key into a VOMap. A cache-miss
		 * IAMException becomes null, and other IAMExceptions are rethrown. A JSONException is
		 * logged, and the rows converted before it are returned.
		 */
		public List<VOMap<Object>> getUsersMigratedInOrgMerge(Long invitingZoid) throws IAMException{
			List<VOMap<Object>> migratedUserData = null;
			try {
				MemCacheKey mCacheKey = MemCacheConstants.getOrgMergeMigratedUsersKey(invitingZoid);
				List<String> dataList = MemCacheUtil.getSetForAgentCache(MemCacheConstants.ORG, mCacheKey);
				if(dataList != null)
				{
					migratedUserData = new ArrayList<VOMap<Object>>();
					for(String data : dataList){
						VOMap<Object> vo = new VOMap<Object>();
						JSONObject jobj = new JSONObject(data);
						@SuppressWarnings("unchecked")
						Iterator<String> keys = jobj.keys();
						while(keys.hasNext()){
							String key = keys.next();
							vo.put(key, jobj.get(key));
						}
						migratedUserData.add(vo);
					}
				}
			}
			catch (IAMException iamEx) {
				if(iamEx.getErrorCodeObj() == IAMException.IAMErrorCode.AGENT_CACHE_MISS_404) {
					return null;
				}
				throw iamEx;
			} catch (JSONException je) {
				LOGGER.log(Level.WARNING, null, je);
			}
			return migratedUserData;
		}		
		public Collection<OrgInvitation> getOrgInvitations(long zoid,int start,int limit) throws IAMException
		{
			// Status 0 is passed for the unfiltered overload.
			return getOrgInvitations(zoid,0,start,limit);
		}
		public Collection<OrgInvitation> getOrgInvitations(long zoid,int inviteStatus,int start,int limit) throws IAMException
		{
			MemCacheKey inviteListKey = MemCacheConstants.getOrgInvitationsKey(zoid, inviteStatus);
			String inviteList = MemCacheUtil.getStringForAgentCache(MemCacheConstants.ORG, inviteListKey);

			// An empty list string is treated like a missing entry, and paging is left to
			// loadOrgInvitations.
			if(inviteList != null && !inviteList.isEmpty())
				return MemCacheUtil.loadOrgInvitations(getZaid(), zoid, inviteList, start, limit);
			else
				return null;	
		}
		public boolean hasUserDomainsforSAML(String ZOID) throws IAMException
		{
			MemCacheKey mkey = MemCacheConstants.getHasSamlUserDomain(ZOID);
			String getSamlUserDomainCount = MemCacheUtil.getStringForAgentCache(MemCacheConstants.ORG, mkey);
			// Only a valid stored string is parsed; otherwise the answer is false.
			if(IAMUtil.isValid(getSamlUserDomainCount)) 
			{
				return Boolean.parseBoolean(getSamlUserDomainCount);    
			}
			else 
			{
				return false;
			}
		}
		public AccountsProto.Account.Logo getOrgAccountLogo(String zaid) throws IAMException
		{
			MemCacheKey mkey = MemCacheConstants.getOrgLogoKey(zaid);
			return (AccountsProto.Account.Logo) MemCacheUtil.getMessageForAgentCache(MemCacheConstants.ORG, mkey);
		}
		public com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml getSaml(String ZOID) throws IAMException
		{
			return (AccountsProto.Account.AuthDomain.Saml) MemCacheUtil.getMessageForAgentCache(MemCacheConstants.ORG, MemCacheConstants.getSamlKey(ZOID,"saml"));
		}
		/**
		 * When toBeEncrypted is false, mdmToken is first mapped to the raw token through a
		 * separate entry. The device record is returned only when its zaaid matches zid, ignoring
		 * case.
		 */
		public ManagedDeviceDetails getManagedDeviceDetails(String zid, String mdmToken, boolean toBeEncrypted) throws IAMException 
		{	
			if(IAMUtil.isValid(zid) && IAMUtil.isValid(mdmToken))
			{
				String rawToken = mdmToken;
				if(!toBeEncrypted)
				{
					rawToken = MemCacheUtil.getStringForAgentCache(MemCacheConstants.ORG, MemCacheConstants.getRawManagedDeviceKey(mdmToken));
				}
				ManagedDeviceDetails deviceDetails = (ManagedDeviceDetails) MemCacheUtil.getVOForAgentCache(MemCacheConstants.ORG, MemCacheConstants.getManagedDeviceKey(rawToken));
				if(deviceDetails != null && deviceDetails.getZaaid().equalsIgnoreCase(zid))
				{
					return deviceDetails;
				}
			}
			return null;
		}
		/**
		 * Reads the SAML settings under the default policy id. The routing policy is read under
		 * the OLD_SAML id, with a fallback to the default routing policy. The identity provider is
		 * validated before the object is returned.
		 */
		public SAMLAuthentication getSAMLAuthentication(String zaid) throws IAMException 
		{
			if(IAMUtil.isValid(zaid))
			{
				SAMLAuthentication samlAuth = (SAMLAuthentication) MemCacheUtil.getVOForAgentCache(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getSAMLAuthenticationKey(zaid,ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId()));
				if(samlAuth != null)
				{
					RoutingPolicy rPolicy = (RoutingPolicy) MemCacheUtil.getVOForAgentCache(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getRoutingPolicyKey(zaid,ConditionalPolicy.DefaultPolicy.OLD_SAML.getPolicyId()));
					if(rPolicy == null) 
					{
						rPolicy = getDefaultRoutingPolicy(zaid);
					}
					AccountsUtil.validateIdentityProvider(zaid, rPolicy, IdentityProviderApp.IDPAuthType.SAML, Transferer.Method.GET);
					// The SP private key is cleared on the object handed back, so callers never
					// receive it.
					samlAuth.setNullSpPrivateKey();
					
					if(samlAuth.isEnabled())
					{
						// SAML stays enabled only if the routing policy is enabled and its
						// enforced primary sign-in modes include SAML; otherwise the flag is
						// turned off.
						List<AccountsConstants.SignInPrimaryModes> primaryModes = (rPolicy != null && rPolicy.isEnabled()) ? rPolicy.getEnforcedSigninPrimaryModes() : null;
						if(primaryModes == null || !primaryModes.contains(AccountsConstants.SignInPrimaryModes.SAML))
						samlAuth.setEnabled(false);	
					}
				}
				return samlAuth;
			}
			return null;
		}
		public JWTAuthentication getJWTAuthentication(String zaid) throws IAMException 
		{
			if(IAMUtil.isValid(zaid))
			{
				// Same flow as getSAMLAuthentication, but only the default routing policy is
				// consulted and no key is cleared.
				JWTAuthentication jwtAuth = (JWTAuthentication) MemCacheUtil.getVOForAgentCache(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getJWTAuthenticationKey(zaid,ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId()));
				if(jwtAuth != null)
				{
					RoutingPolicy rPolicy = getDefaultRoutingPolicy(zaid);
					AccountsUtil.validateIdentityProvider(zaid, rPolicy, IdentityProviderApp.IDPAuthType.JWT, Transferer.Method.GET);
					
					if(jwtAuth.isEnabled())
					{
						// JWT stays enabled only when an enabled routing policy enforces JWT as a
						// primary sign-in mode.
						List<AccountsConstants.SignInPrimaryModes> primaryModes = (rPolicy != null && rPolicy.isEnabled()) ? rPolicy.getEnforcedSigninPrimaryModes() : null;
						if(primaryModes == null || !primaryModes.contains(AccountsConstants.SignInPrimaryModes.JWT))
						jwtAuth.setIsEnable(false);	
					}
				}
				return jwtAuth;
			}
			return null;
		}
		public RoutingPolicy getDefaultRoutingPolicy(String zaid) throws IAMException
		{
			if(IAMUtil.isValid(zaid))
			{
				return (RoutingPolicy) MemCacheUtil.getVOForAgentCache(MemCacheConstants.ROUTING_POLICY, MemCacheConstants.getRoutingPolicyKey(zaid,ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId()));
			}
			return null;
		}		
		@Override
		public ConditionalPolicy getMFAPolicy(String zaid) throws IAMException
		{
			if(IAMUtil.isValid(zaid))
			{
				ConditionalPolicy policy = (ConditionalPolicy) MemCacheUtil.getVOForAgentCache(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getConditionalPolicyKey(zaid,ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId()));					
				// A policy is returned only when its access control is ALLOW_WITH_MFA; any other
				// control gives null.
				return policy != null && ConditionalPolicy.AccessControl.ALLOW_WITH_MFA == policy.getAccessControl() ? policy : null;
			}
			return null;
		}
		@Override
		public VOMap<CustomField> getCustomFields(String zoid) throws IAMException
		{
			// An invalid zoid throws Z103 instead of returning null.
			if(!IAMUtil.isValidZid(zoid))
				throw new IAMException(IAMException.IAMErrorCode.Z103);
			
			VOMap<CustomField> convertedData = (VOMap<CustomField>) MemCacheUtil.getVOForAgentCache(MemCacheConstants.ORG, MemCacheConstants.getOrgCustomFieldsKey(zoid));
			
			// A null or empty map is returned as is.
			if(convertedData == null || convertedData.isEmpty())
				return convertedData;
			
			VOMap<CustomField> orgCustomFields = new VOMap<>();
			// The result is re-keyed by custom field name; two fields with the same name leave
			// only the later one.
			for(Map.Entry<String, CustomField> orgCustomField : convertedData.getAllData().entrySet())
			{
				CustomField cf = (CustomField) orgCustomField.getValue();
				orgCustomFields.put(cf.getCustomFieldName(), (CustomField)cf);
			}
			return orgCustomFields;
		}
		@Override
		public OrgLocation getOrgLocationByID(String ZOID, String locationID) throws IAMException
		{
			if(IAMUtil.isValidZid(ZOID) && IAMUtil.isValid(locationID))
			{
				return (OrgLocation) MemCacheUtil.getVOForAgentCache(MemCacheConstants.ORG_LOCATION, MemCacheConstants.getOrgLocationIDKey(ZOID, locationID));
			}
			return null;
		}
		/**
		 * Unlike the long overload, this reads the location ID list and resolves each
		 * '$'-separated ID through getOrgLocationByID.
		 */
		@Override
		public List<OrgLocation> getAllOrgLocation(String ZOID) throws IAMException
		{
			if(IAMUtil.isValidZid(ZOID))
			{
				String locationIDs = MemCacheUtil.getStringForAgentCache(MemCacheConstants.ORG_LOCATION, MemCacheConstants.getOrgLocationIDListKey(ZOID));
				if(locationIDs == null)
					return null;
				String[] locationIDArray = locationIDs.split("\\$");
				List<OrgLocation> allOrgLocation = new ArrayList<>(locationIDArray.length);
				for (String eachLocationID: locationIDArray) {
					allOrgLocation.add(IAMProxy._getIAMInstance().getOrgAPI().getOrgLocationByID(ZOID, eachLocationID));
				}
				return allOrgLocation;
			}
			return null;
		
		}
		/**
		 * The order of ids comes from getOrgContactIds, and details come from one map with a field
		 * per ZUID and contact type. A null-marker field is skipped. Missing fields are fetched
		 * from the server and inserted at their id's position. An absent or empty detail map gives
		 * null even when ids exist.
		 */
		public List<OrgContact> getAllOrgContacts(String zaid, OrgContact.OrgContactType orgContactType) throws IAMException
		{
			if(!IAMUtil.isValid(zaid) || orgContactType==null) {
				return null;
			}
			List<String> orgContactIds = IAMProxy._getIAMInstance().getOrgAPI().getOrgContactIds(zaid, orgContactType);
			if(orgContactIds == null || orgContactIds.isEmpty())
				return null;
			Map<String, String> rMap = MemCacheUtil.getMapForAgentCache(MemCacheConstants.ORG, MemCacheConstants.getOrgContactDetailMapKey(zaid));
			List<String> missingKeys = new ArrayList<String>();
			LinkedList<OrgContact> orgContactList = new LinkedList<OrgContact>();
			if(rMap == null || rMap.isEmpty()) {
				return null;
			}
			for(String zuid: orgContactIds)
			{
				String xmlString = rMap.get(MemCacheConstants.getOrgContactDetailKey(zuid,orgContactType.getContactType()+"").getKey());
				if(xmlString == null) {
					missingKeys.add(zuid);
					continue;
				}
				if(!MemCacheUtil.isNullValue(xmlString)) {
					orgContactList.add((OrgContact) MemCacheUtil.convertToVO(xmlString));
				}
			}
			if(!missingKeys.isEmpty()) {
				List<OrgContact> orgContacts = IAMProxy._getIAMInstance().getOrgAPI()._getAllOrgContacts(zaid, orgContactType, missingKeys);
				for(OrgContact orgContact: orgContacts) {
					// Insertion at the id's index restores order. For example, ids [a,b,c] with b
					// missing give [a,c], and inserting b at index 1 gives [a,b,c].
					int indexOfOrgContact = orgContactIds.indexOf(orgContact.getContactId());
					orgContactList.add(indexOfOrgContact, orgContact);
				}
			}
			return orgContactList;
		}
		/**
		 * A null type or invalid zaid throws Z103. The ids are one comma-separated hash field
		 * named by the numeric contact type, returned as a fixed-size list from Arrays.asList.
		 */
		public List<String> getOrgContactIds(String zaid, OrgContact.OrgContactType orgContactType) throws IAMException
		{
			if(orgContactType == null || !IAMUtil.isValidZid(zaid)) {
				throw new IAMException(IAMException.IAMErrorCode.Z103);
			}
			String orgContactZuids = MemCacheUtil.getStringFromMapForAgentCache(MemCacheConstants.ORG, MemCacheConstants.getOrgContactOrderIdsKey(zaid), orgContactType.getContactType()+"");
			if(IAMUtil.isValid(orgContactZuids)) {
				return Arrays.asList(orgContactZuids.split(","));
			}
			return null;
		}
		@Override
		public List<IPRange> getIPRestrictedRange(String zaid) throws IAMException {
			
			// The deny policy's id is the default policy id prefixed with "deny_".
			String denyPolicyID = "deny_" + ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId();
			ConditionalPolicy denyIPPolicy = MemCacheUtil.getVOForAgentCache(MemCacheConstants.CONDITIONAL_POLICY, MemCacheConstants.getConditionalPolicyKey(zaid, denyPolicyID));
			ConditionalAccess ipAccess = AccountsUtil.getIPConditionalAccessFromPolicy(denyIPPolicy);
			// The list is non-null only when the policy has an IP conditional access with values.
			ArrayList<String> conditionIPList =  (ipAccess != null && ipAccess.getConditionValues() != null) ? new ArrayList<>(Arrays.asList(ipAccess.getConditionValues())) : null ;			
			if(IAMUtil.isValidCollection(conditionIPList)){
				AccountsUtil.validateIPRestriction(zaid, denyIPPolicy, conditionIPList, Transferer.Method.GET);
				
				// A disabled deny policy raises IP113 after validation instead of returning
				// ranges.
				if (!denyIPPolicy.isEnabled())
				{
					throw new IAMException(IAMException.IAMErrorCode.IP113);
				}
				
				// Only the first condition value is used, as a key into the org's IP address map;
				// a missing key gives null.
				String ipid = conditionIPList.get(0);
				Map<String,List<IPRange>> orgIPRange = IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAllOrgIPAddress(zaid);
				return IAMUtil.isValidMap(orgIPRange) && orgIPRange.containsKey(ipid)?orgIPRange.get(ipid):null;
			}
			return null; 
		}	
}
