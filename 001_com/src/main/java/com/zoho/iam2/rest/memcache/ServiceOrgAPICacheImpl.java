/*
 * Wraps a REST-backed service org API so that each lookup fetches from a delegate instance of the
 * parent implementation and then writes the answer into memcache, mostly in the SERVICEORG
 * namespace. Single objects are cached under their own key. Lists are cached as a comma-joined
 * string of ids, and usually each element is also cached under its own key. Most lookups also
 * cache a null entry when nothing is found, so an absent answer is cached as well. Methods that
 * update or delete data clear the matching key once the delegate call has run. The member-list
 * query with filters and the member lookup by ZUID array read through MemCacheInternalUtil and
 * MemCacheUtil rather than the delegate.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.Address;
import com.adventnet.iam.AppServiceTempAccess;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.InvitationDetails;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgDomain;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.VO;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.iam2.rest.ServiceOrgAPIRestProtoImpl;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.util.RESTConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Overrides each supported lookup of the parent. An override returns exactly what the delegate
 * returned, or what the cache utilities loaded, and caching is done only as a side effect. Callers
 * therefore get the same value whether or not the cache write took effect.
 */
public class ServiceOrgAPICacheImpl extends ServiceOrgAPIRestProtoImpl {

	/**
	 * All data comes from this separate parent-class instance rather than from super calls, so the
	 * overrides in this class never run again for the delegate's own lookups.
	 */
	private ServiceOrgAPIRestProtoImpl serviceOrgAPIImpl = new ServiceOrgAPIRestProtoImpl();
	private static final Logger LOGGER = Logger.getLogger(ServiceOrgAPICacheImpl.class.getName());

	@Override
	public List<ServiceOrg> getAllServiceOrgs(int orgType, long zuid) throws IAMException {
		// A null or empty result takes the else branch, where the list key is cached as null
		// instead of as an empty string.
		List<ServiceOrg> serviceOrgs = serviceOrgAPIImpl.getAllServiceOrgs(orgType, zuid);
		if (serviceOrgs != null && (serviceOrgs.size() > 0)) {
			// The capacity is only an initial size guess of six characters per id; the builder
			// still grows for longer ids.
			StringBuilder sb = new StringBuilder(serviceOrgs.size() * 6);
			for (ServiceOrg serviceOrg : serviceOrgs) {
				// Each org is cached under its own key so that a later single-org lookup for the
				// same orgType and ZSOID can be answered from memcache.
				MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(orgType, serviceOrg.getZSOID()), serviceOrg);
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(serviceOrg.getZSOID());
			}

			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAllServiceOrgsListKey(orgType, zuid), sb.toString());
		} else {

			// The flag is read on every empty result, and only PHONEBRIDGE orgs are logged; the
			// new Exception() is passed only so that the log entry carries the calling stack
			// trace.
			if ("true".equals(AccountsConfiguration.getConfigurationValue("debug.sorg.allsorg.type"))
					&& orgType == AccountsConstants.OrgType.PHONEBRIDGE.getType()) {
				String msg = "All Sorgs for Zuid : " + zuid + " Set null ";
				LOGGER.log(Level.INFO, msg, new Exception());
			}

			// Caches the null list entry for this orgType and zuid, so an empty result is stored
			// too.
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAllServiceOrgsListKey(orgType, zuid), null);
		}
		return serviceOrgs;
	}

	@Override
	public List<ServiceOrg> getMemberServiceOrgs(int orgType, long zuid, int memberStatus) throws IAMException {
		List<ServiceOrg> serviceOrgs = serviceOrgAPIImpl.getMemberServiceOrgs(orgType, zuid, memberStatus);
		// A null result caches null for the status-specific list key. An empty list instead falls
		// through and caches an empty string, together with an empty batch for putMultiVO.
		if (serviceOrgs == null) {
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAllServiceOrgsListKey(orgType, zuid, memberStatus), null);
			return serviceOrgs;
		}

		StringBuilder sb = new StringBuilder();
		// Orgs are gathered into one map so that they are written in a single putMultiVO call
		// instead of one put per org.
		HashMap<MemCacheKey, VO> serviceOrgCache = new HashMap<MemCacheKey, VO>();
		for (ServiceOrg serviceOrg : serviceOrgs) {

			MemCacheKey cacheKey = MemCacheConstants.getServiceOrgKey(orgType, serviceOrg.getZSOID());
			serviceOrgCache.put(cacheKey, serviceOrg);

			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(serviceOrg.getZsoid());
		}

		MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAllServiceOrgsListKey(orgType, zuid, memberStatus),
				sb.toString());

		MemCacheInternalUtil.putMultiVO(MemCacheConstants.SERVICEORG, serviceOrgCache);

		return serviceOrgs;
	}

	@Override
	public ServiceOrg getServiceOrg(int orgType, long zsoid) throws IAMException {
		ServiceOrg serviceOrg = serviceOrgAPIImpl.getServiceOrg(orgType, zsoid);

		// The org is cached before the type check, so a mismatched org is still stored under the
		// requested orgType key, while the caller receives null.
		MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(orgType, zsoid), serviceOrg);

		// Example: asking for zsoid 7 with orgType 2 when the fetched org has type 5 logs a
		// warning, returns null, and leaves the org cached under the type-2 key.
		if (serviceOrg != null && serviceOrg.getOrgType() != orgType) {
			LOGGER.log(java.util.logging.Level.WARNING,
					"ZSOID is not part of the given OrgType. ZSOID : {0}, Org Type : {1}, Wrong Type : {2}",
					new Object[] { zsoid, serviceOrg.getOrgType(), orgType });
			serviceOrg = null;
		}

		return serviceOrg;
	}

	@Override
	public ServiceOrg getDefaultServiceOrg(int orgType, long zuid, int environment) throws IAMException {
		ServiceOrg serviceOrg = serviceOrgAPIImpl.getDefaultServiceOrg(orgType, zuid, environment);
		if (serviceOrg != null) {
			// The cache stores only the default org's ZSOID as a string, not the org object
			// itself.
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getDefaultServiceOrgKey(orgType, zuid, environment),
					String.valueOf(serviceOrg.getZSOID()));
			
			// For the production environment, a second key that has no environment part is filled
			// with the same value, so lookups that do not pass an environment see the same
			// default.
			if(environment == AccountsConstants.Environment.PRODUCTION.getasInt()) {
				MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheInternalUtil.getDefaultServiceOrgKey(orgType, zuid),
						String.valueOf(serviceOrg.getZSOID()));
			}
		} else {
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getDefaultServiceOrgKey(orgType, zuid, environment), null);
			
			if(environment == AccountsConstants.Environment.PRODUCTION.getasInt()) {
				// The environment-less key is set to null for production only, matching the write
				// in the found branch.
				MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheInternalUtil.getDefaultServiceOrgKey(orgType, zuid), null);
			}
		}
		return serviceOrg;
	}

	@Override
	public ServiceOrg getServiceOrgByZAID(int orgType, long zaid) throws IAMException {
		ServiceOrg serviceOrg = serviceOrgAPIImpl.getServiceOrgByZAID(orgType, zaid);
		if (serviceOrg != null) {

			// The ZAID key maps to the ZSOID string, and the org object itself goes under its
			// ZSOID key, so a cached ZAID lookup needs a second read to get the object.
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgByZAIDKey(orgType, zaid),
					String.valueOf(serviceOrg.getZSOID()));

			MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(orgType, serviceOrg.getZSOID()), serviceOrg);

		} else {
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgByZAIDKey(orgType, zaid), null);
		}
		return serviceOrg;
	}

	@Override
	public ServiceOrgMember getMember(int orgType, long zsoid, long zuid) throws IAMException {

		ServiceOrgMember member = serviceOrgAPIImpl.getMember(orgType, zsoid, zuid);
		// Logging a null member depends on a config flag parsed with Boolean.valueOf. A missing or
		// unrecognised value counts as false.
		if (member == null && Boolean.valueOf(AccountsConfiguration.getConfiguration("debug.appaccount.null.issue", "false"))) {
			LOGGER.log(Level.SEVERE, "Setting Null for Account Member {0}, {1}, {2}",
					new Object[] { orgType, zsoid, zuid });
		}
		
		// A null member is cached as well, so a repeated lookup for a missing member does not call
		// the delegate again.
		MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMemberKey(orgType, zsoid, zuid), member);
		return member;
	}

	@Override
	public long getMemberCount(int orgType, long zsoid) throws IAMException {

		// A status of -1 is passed through to the delegate and to the count-entry key as given;
		// this overload adds no filter of its own.
		return getMemberCount(orgType, String.valueOf(zsoid), -1);
	}

	@Override
	public long getMemberCount(int orgType, String zsoid, int status) throws IAMException {

		long count = serviceOrgAPIImpl.getMemberCount(orgType, zsoid, status);

		// The count is written twice: as one field of a per-org hash keyed by status, and as a
		// standalone count key that does not depend on status.
		MemCacheInternalUtil.putStringInMap(MemCacheConstants.SERVICEORG, MemCacheConstants.getMembersCountHashKey(orgType, zsoid),
				MemCacheConstants.getMemCountEntryKey(status, null, 1), String.valueOf(count));

		// Long.valueOf throws NumberFormatException if zsoid is not a decimal number. That happens
		// after the hash entry has already been written.
		MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMembersCountKey(orgType, Long.valueOf(zsoid)), String.valueOf(count));
		return count;
	}

	@Override
	public List<ServiceOrgMember> getMembers(int orgType, long zsoid, int start, int limit) throws IAMException {

		// A memberStatus and userRole of -1 both mean no filter in the general overload below.
		return getMembers(orgType, String.valueOf(zsoid), -1, -1, start, limit);
	}

	@Override
	public List<ServiceOrgMember> getMembers(int orgType, long zsoid, int userRole, int start, int limit)
			throws IAMException {

		return getMembers(orgType, String.valueOf(zsoid), -1, userRole, start, limit);
	}

	@Override
	public List<ServiceOrgMember> getMembers(int orgType, String zsoid, int memberStatus, int userRole, int start, int limit) throws IAMException {
		
		int orgOrgType;

		// The URI is built from the converted org type and also from the caller's orgType.
		orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);

		AccountsInternal.ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType);
		AccountsInternal.ServiceOrgMemberURI.ServiceOrgMemberURIQueryString qs = uri.getQueryString();
		Criteria criteria = null;
		// A userRole of -1 skips the role filter. Any other value becomes an equality criterion on
		// USER_ROLE.
		if (userRole != -1) {
			criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.USER_ROLE, userRole);

		}
		Criteria sorgcriteria = null;
		// A memberStatus of 0, 1 or 2 filters IS_ACTIVE to that value, and -2 sends a header
		// instead of a criterion. Any value with no case, such as -1, adds no status criterion.
		switch (memberStatus) {

		case -2:
			// Skip the default criteria so members of every status are returned
			uri.addHeader(RESTConstants.HTTPHeader.IGNORE_DEFAULT_CRITERIA, "true");

			break;

		case -3:
			sorgcriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, 1)
					.and(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, 0));

			sorgcriteria.and(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, 3));
			break;

		case 0:
		case 1:
		case 2:

			sorgcriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, memberStatus);
			break;
		}

		// Merges the two filters. Example: userRole 3 with memberStatus 1 gives USER_ROLE=3 AND
		// IS_ACTIVE=1; with memberStatus -1 only the role filter remains.
		if ((criteria == null) && (sorgcriteria != null)) {
			criteria = sorgcriteria;
		} else if ((criteria != null) && (sorgcriteria != null)) {
			criteria = criteria.and(sorgcriteria);

		}

		if (criteria != null) {
			qs.setCriteria(criteria);
		}

		// Fetches only the matching ZUIDs as a string. The members themselves are loaded next,
		// from that id list.
		String zuids = MemCacheInternalUtil.getIds(uri, MemCacheInternalUtil.Resource.SERVICEORG_MEMBER);

		if ((zuids != null) && (!zuids.isEmpty())) {

			// The full id list is cached under a key that includes status and role, but not start
			// or limit. Paging is applied only when the members are loaded.
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG,
					MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, memberStatus, userRole),
					zuids);

			return MemCacheUtil.loadServiceOrgMembers(null, orgType, zsoid, zuids,
					start, limit, true);
		}
		// A null or empty id list caches null for the filter key, and the method returns null
		// rather than an empty list.
		MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG,
				MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid, memberStatus, userRole), null);

		return null;
	}

	@Override
	public List<ServiceOrgMember> getMembers(int orgType, long zsoid, Long[] zuids) throws IAMException {

		return getMembers(orgType, String.valueOf(zsoid), zuids);
	}

	@Override
	public List<ServiceOrgMember> getMembers(int orgType, String zsoid, Long[] zuids) throws IAMException {

		// An empty array returns null without touching the cache. More than 1000 ZUIDs is rejected
		// with U122; for example, 1001 ids throw before any lookup.
		if ((zuids.length < 1)) {
			return null;
		}

		if ((zuids.length > 1000)) {

			throw new IAMException(IAMException.IAMErrorCode.U122);
		}

		try {
			// The members are read from memcache first; the delegate is called only when the load
			// fails with AGENT_CACHE_MISS_404.
			return MemCacheUtil.loadServiceOrgMembers(null, orgType, zsoid, Arrays.asList(zuids), false);
		} catch (IAMException ex) {
			if (IAMException.IAMErrorCode.AGENT_CACHE_MISS_404 == ex.getErrorCodeObj()) {
				// On a miss, every requested member is refetched from the delegate, including any
				// that may already be cached. Each returned member is then cached under its own
				// member key.
				List<ServiceOrgMember> members = serviceOrgAPIImpl.getMembers(orgType, zsoid, zuids);
				if (members != null) {
					for (ServiceOrgMember som : members) {
						MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMemberKey(orgType, zsoid, som.getZUID()), som);
					}
				}

				return members;
			}
			// Any other IAMException is rethrown unchanged, and the delegate is not called.
			throw ex;
		}

	}

	@Override
	public ServiceOrgDomain getDomain(int orgType, String domain) throws IAMException {
		ServiceOrgDomain sod = serviceOrgAPIImpl.getDomain(orgType, domain);
		// Logging needs the typed config value to be exactly Boolean.TRUE, so a missing value,
		// which defaults to false, disables it.
		if(Boolean.TRUE.equals((AccountsConfiguration.getConfigurationTyped("log.sorgdomain_api", false)))) {
			LOGGER.log(Level.INFO, "getDomain : {0}_{1} - {2}", new Object[] {orgType, domain, sod != null});
		}
		// A null domain is cached as well, under the domain key.
		MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgDomainKey(orgType, domain), sod);
		return sod;
	}

	@Override
	public List<ServiceOrgDomain> getDomains(int orgType, long zsoid, int environment) throws IAMException {
		List<ServiceOrgDomain> domainList = serviceOrgAPIImpl.getDomains(orgType, zsoid, environment);
		if(Boolean.TRUE.equals((AccountsConfiguration.getConfigurationTyped("log.sorgdomain_api", false)))) {
			LOGGER.log(Level.INFO, "getDomains : {0}_{1} - {2}", new Object[] {orgType, zsoid, domainList != null && domainList.size() > 0});
		}
		if (domainList != null && domainList.size() > 0) {
			StringBuilder sb = new StringBuilder(domainList.size() * 6);
			for (ServiceOrgDomain sod : domainList) {
				// Each domain object is cached under its domain-name key, and the list key holds
				// the comma-joined domain names rather than ids.
				MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgDomainKey(orgType, sod.getDomain()), sod);
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(sod.getDomain());
			}

			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgDomainListKey(orgType, zsoid, environment), sb.toString());
		} else {
			// The empty case stores null through put, whereas the found case stores a string
			// through putString.
			MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgDomainListKey(orgType, zsoid, environment), null);
		}
		return domainList;
	}

	@Override
	public VO getServiceOrgProperties(int orgType, long zsoid) throws IAMException {
		VO vo = serviceOrgAPIImpl.getServiceOrgProperties(orgType, zsoid);
		// The properties VO is cached as returned, including when it is null.
		MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgProperties(orgType, zsoid), vo);
		return vo;
	}
	
	@Override
	public List<Long> getServiceOrgZAIDs(int orgType, long zsoid) throws IAMException {
		List<Long> serviceOrgZAIDs = serviceOrgAPIImpl.getServiceOrgZAIDs(orgType, zsoid);
		// An empty, non-null list caches an empty string, while a null list caches null, so the
		// two stay distinct in the cache.
		if (serviceOrgZAIDs != null) {
			StringBuilder sb = new StringBuilder();
			for (Long zaid : serviceOrgZAIDs) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(zaid);
			}
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgZAIDListKey(orgType, zsoid), sb.toString());
		} else {
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgZAIDListKey(orgType, zsoid), null);
		}
		return serviceOrgZAIDs;
	}

	@Override
	public long getZAID(int orgType, long zsoid) throws IAMException {
		long zaid = serviceOrgAPIImpl.getZAID(orgType, zsoid);
		// The delegate signals that no ZAID was found with -1, and that case is cached as null
		// rather than as "-1".
		if (zaid != -1) {
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getZSOIDZAIDKey(orgType, zsoid), String.valueOf(zaid));
		} else {
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getZSOIDZAIDKey(orgType, zsoid), null);			
		}
		return zaid;
	}
	
	@Override
	public int getRunAsGroupServiceOrgType(long zsoid) throws IAMException {
		int orgType = serviceOrgAPIImpl.getRunAsGroupServiceOrgType(zsoid);
		// An org type of -1 is cached as null; any other value is cached as its decimal string.
		MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getZSOIDOrgTypeKey(zsoid), orgType == -1 ? null : String.valueOf(orgType));
		return orgType;
	}
	
	@Override
	public List<String> getAccountNames(int orgType, long zsoid, int accountType) throws IAMException {
		List<String> properties = serviceOrgAPIImpl.getAccountNames(orgType, zsoid, accountType);
		if(properties != null) {
			// Names are joined with commas by VO.concatList. For a null list the key is cached as
			// null.
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgAccountNamesKey(orgType, zsoid, accountType), VO.concatList(",", properties));
		} else {
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgAccountNamesKey(orgType, zsoid, accountType), null);
		}
		return properties;
	}
	
	@Override
	public List<ServiceOrg> getServiceOrgs(int orgType, int accountType, String accountName) throws IAMException {
		List<ServiceOrg> serviceOrgs = serviceOrgAPIImpl.getServiceOrgs(orgType, accountType, accountName);
		if(serviceOrgs != null) {
			StringBuilder zsoidsSB = new StringBuilder();
			for(ServiceOrg so : serviceOrgs) {
				if(zsoidsSB.length() > 0) {
					zsoidsSB.append(',');
				}
				zsoidsSB.append(so.getZSOID());
			}
			
			// Only the ZSOIDs are cached for an account name; the org objects themselves are not
			// written here.
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgListByAccountName(orgType, accountType, accountName), zsoidsSB.toString());
		} else {
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgListByAccountName(orgType, accountType, accountName), null);
		}
		return serviceOrgs;
	}
	
	@Override
	public boolean isServiceOrgLogoExist(int orgType, long zsoid) throws IAMException {
		boolean serviceOrgLogoExists = serviceOrgAPIImpl.isServiceOrgLogoExist(orgType, zsoid);
		MemCacheKey mkey = MemCacheConstants.getServiceOrgLogoKey(zsoid);
		// Both outcomes are cached, as the strings "true" and "false".
		MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, mkey, String.valueOf(serviceOrgLogoExists));
		return serviceOrgLogoExists;
	}
	
	@Override
	public VOMap<Object> getServiceOrgLogoInfo(int orgType, long zsoid) throws IAMException {
		VOMap<Object> logoInfo = serviceOrgAPIImpl.getServiceOrgLogoInfo(orgType, zsoid);
		// Logo info is cached as returned, including when it is null.
		MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgLogoInfoKey(orgType, zsoid), logoInfo);
		return logoInfo;
	}
	
	@Override
	public boolean updateServiceOrgAddress(int orgType, long zsoid, int addressType, Address address) throws IAMException {
		boolean result = serviceOrgAPIImpl.updateServiceOrgAddress(orgType, zsoid, addressType, address);
		// The cached address is cleared only when the delegate reports success, so the next
		// getServiceOrgAddress reloads and re-caches it.
		if(result) {
			MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgAddressKey(orgType, zsoid, addressType));
		}
		return result;
	}
	
	@Override
	public Address getServiceOrgAddress(int orgType, long zsoid, int addressType) throws IAMException {
		Address address = serviceOrgAPIImpl.getServiceOrgAddress(orgType, zsoid, addressType);
		// A null address is cached as well, under the address key.
		MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgAddressKey(orgType, zsoid, addressType), address);
		return address;
	}

	@Override
	public List<ServiceOrg> _getServiceOrgs(int orgType, Long[] zsoids) throws IAMException {
		// A null or empty ZSOID array returns null without calling the delegate.
		if(zsoids == null || zsoids.length < 1) {
			return null;
		}
		List<ServiceOrg> list = serviceOrgAPIImpl._getServiceOrgs(orgType, zsoids);
		List<Long> fetchedZSOIDs = new ArrayList<>(zsoids.length);
		if(list != null) {
			for(ServiceOrg sorg : list) {			
				fetchedZSOIDs.add(sorg.getZSOID());
				MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(orgType, sorg.getZSOID()), sorg);
			}
		}
		// Cache a null entry for every requested ZSOID that was not found
		for(Long zsoid : zsoids) {			
			// Example: requesting ZSOIDs 10, 20 and 30 when the delegate returns orgs 10 and 30
			// caches null for 20. The returned list still holds only the two found orgs.
			if(!fetchedZSOIDs.contains(zsoid)) {
				MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(orgType, zsoid.longValue()), null);
			}
		}
		return list;
	}
	
	@Override
	public boolean isServiceOrgFaviconExist(int orgType, long zsoid) throws IAMException {
		boolean isFavIconExist = serviceOrgAPIImpl.isServiceOrgFaviconExist(orgType, zsoid);
		// Both outcomes are cached, as the strings "true" and "false".
		if (isFavIconExist) {
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgFavIconKey(orgType, zsoid), "true");
		} else {
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgFavIconKey(orgType, zsoid), "false");
		}
		return isFavIconExist;
	}

	@Override
	public boolean deleteServiceOrgFavicon(int orgType, long zsoid) throws IAMException {
		
		// If either argument is -1, the method returns false without calling the delegate or
		// clearing anything.
		if (zsoid != -1 && orgType != -1) {
			boolean result = serviceOrgAPIImpl.deleteServiceOrgFavicon(orgType, zsoid);
			// Both keys are cleared whatever the delete returned: the favicon flag, and the
			// last-modified entry in the PHOTO namespace.
			MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgFavIconKey(orgType, zsoid));
			MemCacheInternalUtil.clear(MemCacheConstants.PHOTO, MemCacheConstants.getFavKeyForLastModifiedTime(String.valueOf(zsoid)));
			return result;
		}
		return false;
	}
	
	@Override
	public Invitation getInvitation(int orgType, long zsoid, String emailId) throws IAMException {
		Invitation inv = serviceOrgAPIImpl.getInvitation(orgType, zsoid, emailId);
		// Unlike most lookups here, a missing invitation is not cached, so each later lookup for
		// it reaches the delegate again.
		if(inv != null) {
			MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountInvitationForServiceKey(zsoid, emailId, orgType), inv);
		}
		return inv;
	}
	
	@Override
	public List<Invitation> getInvitations(int orgType, long zsoid) throws IAMException {
		List<Invitation> invList = serviceOrgAPIImpl.getInvitations(orgType, zsoid);
		if(invList != null) {
			StringBuilder sb = new StringBuilder();
			for(Invitation inv : invList) {
				// Each invitation is cached under its email key, and the list key holds the
				// comma-joined email ids.
				MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountInvitationForServiceKey(zsoid, inv.getEmailId(), orgType), inv);
				if(sb.length() > 0) {
					sb.append(',');
				}
				sb.append(inv.getEmailId());
			}
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountInvitationForServiceListKey(zsoid, orgType), sb.toString());
		} else {
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountInvitationForServiceListKey(zsoid, orgType), null);
		}
		return invList;
	}
	
	@Override
	public List<Invitation> _getInvitations(int orgType, long zsoid, String[] emails) throws IAMException {
		// A null or empty email array returns null without calling the delegate.
		if(emails == null || emails.length < 1) {
			return null;
		}
		List<Invitation> sorgInvs = serviceOrgAPIImpl._getInvitations(orgType, zsoid, emails);
		List<String> fetchedEmails = new ArrayList<>();
		if(sorgInvs != null) {
			for(Invitation sorgInv : sorgInvs) {
				fetchedEmails.add(sorgInv.getEmailId());
				MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountInvitationForServiceKey(zsoid, sorgInv.getEmailId(), orgType), sorgInv);
			}
		}
		for(String email : emails) {
			// Each requested email with no returned invitation gets a null entry, so later misses
			// are answered from the cache.
			if(!fetchedEmails.contains(email)) {
				MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountInvitationForServiceKey(zsoid, email, orgType), null);
			}
		}
		return sorgInvs;
	}
	
	@Override
	public List<InvitationDetails> getUserInvitedOrgDetails(int orgType, String emailId, int inviteStatus) throws IAMException {
		List<InvitationDetails> invitationDetails = serviceOrgAPIImpl.getUserInvitedOrgDetails(orgType, emailId, inviteStatus);
		if(invitationDetails != null) {
			StringBuilder sb = new StringBuilder();
			for(InvitationDetails invDetails : invitationDetails) {
				// The details are keyed by their ZID string, while the list entry appends
				// getZID(), so both must produce the same text for the list and the per-item keys
				// to match.
				MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgInvitationDetailsKey(orgType, invDetails.getZIDStr(), emailId), invDetails);
				if(sb.length() > 0) {
					sb.append(',');
				}
				sb.append(invDetails.getZID());
			}
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getInvitedServiceOrgListKey(orgType, emailId, inviteStatus), sb.toString());
		} else {
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getInvitedServiceOrgListKey(orgType, emailId, inviteStatus), null);
		}
		return invitationDetails;
	}
	
	@Override
	public List<InvitationDetails> _getUserInvitedOrgDetails(int orgType, String[] zsoids, String emailId) throws IAMException {
		if(zsoids == null || zsoids.length < 1) {
			return null;
		}
		List<InvitationDetails> invitationDetails = serviceOrgAPIImpl._getUserInvitedOrgDetails(orgType, zsoids, emailId);
		// fetchedDetails stays null when the delegate returns null, and in that case every
		// requested ZSOID is cached as null below.
		List<String> fetchedDetails = null;
		if(invitationDetails != null) {
			fetchedDetails = new ArrayList<>(zsoids.length);
			for(InvitationDetails details : invitationDetails) {
				fetchedDetails.add(details.getZIDStr());
				MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgInvitationDetailsKey(orgType, details.getZIDStr(), emailId), details);
			}
		}
		for(String zsoid : zsoids) {
			if(fetchedDetails == null || !fetchedDetails.contains(zsoid)) {
				MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgInvitationDetailsKey(orgType, zsoid, emailId), null);
			}
		}
		return invitationDetails;
	}
	
	@Override
	public String getUserServicePreference(int orgType, String zuid, String key) throws IAMException {
		String pref = serviceOrgAPIImpl.getUserServicePreference(orgType, zuid, key);
		// Only a found preference is cached; a null preference leaves the cache untouched.
		if(pref != null) {
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getUserServicePreferenceKey(orgType, zuid, key), pref);
		}
		return pref;
	} 
	
	@Override
	public Map<String, String> getAllServiceOrgForPartner(int orgType, String partnerZaid) throws IAMException {
		Map<String, String> serviceOrgs = serviceOrgAPIImpl.getAllServiceOrgForPartner(orgType, partnerZaid);
		MemCacheKey key = MemCacheConstants.getPartnerZAAIDsKey(orgType, partnerZaid);
		if(serviceOrgs != null && !serviceOrgs.isEmpty()) {
			// The partner map is stored in the APPACCOUNT namespace, not in SERVICEORG. It is cast
			// to HashMap, so the delegate must return that type.
			MemCacheInternalUtil.putHashMap(MemCacheConstants.APPACCOUNT, key, (HashMap<String, String>) serviceOrgs);
		}
		else {
			// A null or empty map both cache null.
			MemCacheInternalUtil.putHashMap(MemCacheConstants.APPACCOUNT, key, null);
		}
		return serviceOrgs;

	}
	
	@Override
	public AppServiceTempAccess getTempAccess(int orgType, long zsoid) throws IAMException {
		AppServiceTempAccess temp = serviceOrgAPIImpl.getTempAccess(orgType, zsoid);
		MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppServiecTempAccessKey(orgType, zsoid), temp);
		return temp;
	}
	
	@Override
	public List<ServiceOrg> getAssociatedServiceOrgs(int orgType, long productionZsoid)  throws IAMException
	{
		// Only the associated ZSOIDs come from the delegate; the org objects are loaded afterwards
		// through Util.serviceOrgAPI.
		Long[] zsoids = serviceOrgAPIImpl.getAssociatedZSOIDS(orgType, productionZsoid);
		if(zsoids != null && zsoids.length > 0) {
			StringBuilder builder = new StringBuilder();
			for(Long zsoid : zsoids) {
				// Every id is followed by a comma, so the cached string ends with one; for
				// example, ids 5 and 7 give "5,7,".
				builder.append(zsoid+",");
			}
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgSubZsoidsKey(orgType, productionZsoid), builder.toString());
			return Util.serviceOrgAPI.getServiceOrgs(orgType, zsoids);
		
		}else {
			// With no associated ZSOIDs, null is cached for the key and the method returns null
			// rather than an empty list.
			MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgSubZsoidsKey(orgType, productionZsoid), null);
			return null;
		}
	}
	
}
