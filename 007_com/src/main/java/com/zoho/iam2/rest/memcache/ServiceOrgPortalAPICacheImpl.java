/*
 * Caches service-org lookups for the portal. Most methods call a plain, uncached
 * ServiceOrgPortalAPIRestProtoImpl, write the result into the SERVICEORG cache namespace under a
 * key built by MemCacheConstants, and return the result unchanged. Many methods also pass null for
 * the key when nothing is found. Org, default-org, member and ZAID lookups instead go through
 * AppServiceAPICacheImpl and convert the AppService or AppServiceMember it returns. Batch member
 * lookups read the cache first and fall back to the uncached API only on an agent cache miss. The
 * one write method clears the cache only after the update succeeds.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.Address;
import com.adventnet.iam.AppService;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgDomain;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.ServiceOrgProps;
import com.adventnet.iam.VO;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.iam2.rest.OrgModelPortalUtil;
import com.zoho.iam2.rest.ServiceOrgPortalAPIRestProtoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class ServiceOrgPortalAPICacheImpl extends ServiceOrgPortalAPIRestProtoImpl {

    /**
     * Delegate for the real lookups. It is a separate base-class instance, not this object, so
     * calling it runs the uncached parent methods rather than the caching overrides here.
     */
    private     ServiceOrgPortalAPIRestProtoImpl serviceOrgAPIImpl = new ServiceOrgPortalAPIRestProtoImpl();
    private OrgModelPortalUtil util = new OrgModelPortalUtil();
    private AppServiceAPICacheImpl serviceAPICacheImpl = new AppServiceAPICacheImpl();
    private static final Logger LOGGER = Logger.getLogger(ServiceOrgAPICacheImpl.class.getName());

    @Override
    public List<ServiceOrg> getAllServiceOrgs(int orgType, long zuid) throws IAMException {
        // Goes through the app-service cache by user ZUID. A null list is returned as null, and
        // each AppService is converted one by one into a list sized to match.
        List<AppService> appAccounts = serviceAPICacheImpl.getAllAppServicesForUser(orgType, String.valueOf(zuid));
        if(appAccounts == null) {
            return null;
        }
        List<ServiceOrg> serviceOrgs = new ArrayList<ServiceOrg>(appAccounts.size());
        for(AppService app : appAccounts) {
            serviceOrgs.add(app.toServiceOrg());
        }
        return serviceOrgs;
    }


    @Override
    public ServiceOrg getServiceOrg(int orgType, long zsoid) throws IAMException {
        // Looks the org up as an app service by its ZSOID. A missing service returns null,
        // otherwise the converted ServiceOrg.
        AppService app = serviceAPICacheImpl.getAppServiceFromZID(orgType, String.valueOf(zsoid));
        if(app == null) {
            return null;
        }
        return app.toServiceOrg();
    }

    @Override
    public ServiceOrg getDefaultServiceOrg(int orgType, long zuid, int environment) throws IAMException {
        // The environment is passed through unchanged to the app-service lookup, and a null result
        // short-circuits before the conversion.
        AppService appService = serviceAPICacheImpl.getDefaultAppService(orgType, String.valueOf(zuid), environment);
        if(appService == null) {
            return null;
        }
        return appService.toServiceOrg();
    }

    @Override
    public ServiceOrg getServiceOrgByZAID(int orgType, long zaid) throws IAMException {
        ServiceOrg serviceOrg = serviceOrgAPIImpl.getServiceOrgByZAID(orgType, zaid);
        if(serviceOrg != null) {
            // One fetch fills two entries: a ZAID-to-ZSOID index holding the ZSOID as a string,
            // and the org itself under its own ZSOID key.
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgByZAIDKey(orgType, zaid), String.valueOf(serviceOrg.getZSOID()));
            MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(orgType, serviceOrg.getZSOID()), serviceOrg);
        }
        else {
            // On a miss, only the ZAID index key gets a null value. No org key is written because
            // no ZSOID is known.
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgByZAIDKey(orgType, zaid), null);
        }
        return serviceOrg;
    }

    @Override
    public Invitation getInvitation(int orgType, long zsoid, String emailId) throws IAMException{
        Invitation inv = serviceOrgAPIImpl.getInvitation(orgType, zsoid, emailId);
        if(inv != null) {
            // Only a found invitation is written, keyed by ZSOID, email and org type. A null
            // result leaves the cache untouched.
            MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountInvitationForServiceKey(zsoid, emailId, orgType), inv);
        }
        
        return inv;
    }
    
    @Override
    public List<Invitation> getInvitations(int orgType, long zsoid) throws IAMException{
        // Each invitation is cached under its own email key, and the emails are joined with commas
        // under the list key. For example, invitations for a@x and b@y store "a@x,b@y".
        List<Invitation> invList = serviceOrgAPIImpl.getInvitations(orgType, zsoid);
        if(invList != null) {
            StringBuilder sb = new StringBuilder();
            for(Invitation inv : invList) {
                MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountInvitationForServiceKey(zsoid, inv.getEmailId(), orgType), inv);
                if(sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(inv.getEmailId());
            }
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountInvitationForServiceListKey(zsoid, orgType), sb.toString());
        }
        else {
            // A null list from the API passes null for the list key. Per-email entries are not
            // touched.
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountInvitationForServiceListKey(zsoid, orgType), null);
        }
        return invList;
    }

    
    @Override
    public ServiceOrgMember getMember(int orgType, long zsoid, long zuid) throws IAMException {
        AppServiceMember member = serviceAPICacheImpl.getAppServiceMember(orgType, String.valueOf(zsoid), String.valueOf(zuid));
        if(member == null) {
            return null;
        }
        return member.toServiceOrgMember();
    }

    @Override
    public long getMemberCount(int orgType, long zsoid) throws IAMException {
        long count = serviceOrgAPIImpl.getMemberCount(orgType, zsoid);
        // The count is a primitive long, so it is always written, as its decimal string.
        MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMembersCountKey(orgType, zsoid), String.valueOf(count));
        return count;
    }
    
    @Override
    public long getMemberCount(int orgType, String zsoid, int status) throws IAMException {
        long count = serviceOrgAPIImpl.getMemberCount(orgType, zsoid, status);
        // The same count is written twice: as a hash entry for this status inside the
        // members-count hash, and as a plain string under the count key built with -1 and null.
        // Long.valueOf throws NumberFormatException if zsoid is not numeric, and that happens
        // after the API call.
        MemCacheInternalUtil.putStringInMap(MemCacheConstants.SERVICEORG, MemCacheConstants.getMembersCountHashKey(orgType, zsoid), MemCacheConstants.getMemCountEntryKey(status, null, 1), String.valueOf(count));
        MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMembersCountKey(orgType, Long.valueOf(zsoid), -1, null), String.valueOf(count));
        return count;
    }

    @Override
    public List<ServiceOrgMember> getMembers(int orgType, long zsoid, int userRole, int start, int limit) throws IAMException {
        // Converts the ZSOID to a string and uses -1 as the member status, so the string overload
        // does the work.
        return getMembers(orgType, String.valueOf(zsoid), -1, userRole, start, limit);
    }
    
    @Override
    public List<ServiceOrgMember> getMembers(int orgType, String zsoid, int memberStatus, int userRole, int start, int limit) throws IAMException {
        // The cached load is keyed by the ZAID that util resolves from this ZSOID, with status,
        // role and paging passed through.
        return MemCacheInternalUtil.loadPortalServiceOrgMembers(util.getZaid(zsoid), orgType, zsoid, memberStatus, userRole, start, limit);
    }

    @Override
    public List<ServiceOrgMember> getMembers(int orgType, long zsoid, Long[] zuids) throws IAMException {
        return getMembers(orgType, String.valueOf(zsoid), zuids);
    }

    @Override
    public List<ServiceOrgMember> getMembers(int orgType, String zsoid, Long[] zuids) throws IAMException {
        // zuids must not be null. An empty array returns null, and more than 1000 ids, such as
        // 1001, throws U122.
        if(zuids.length < 1) {
            return null;
        }
        if(zuids.length > 1000) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }

        // The ids are turned into strings and resolved by _getMembers, which tries the cache
        // first.
        return _getMembers(orgType, zsoid, IAMUtil.convertToStringList(zuids));
    }

    @Override
    public ServiceOrgDomain getDomain(int orgType, String domain) throws IAMException {
        ServiceOrgDomain sod = serviceOrgAPIImpl.getDomain(orgType, domain);
        // The domain is written even when the API returns null, so a miss is recorded the same way
        // as a hit.
        MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgDomainKey(orgType, domain), sod);
        return sod;
    }

    @Override
    public List<ServiceOrgDomain> getDomains(int orgType, long zsoid) throws IAMException {
        List<ServiceOrgDomain> domainList = serviceOrgAPIImpl.getDomains(orgType, zsoid);
        // A null or empty list takes the else branch. The capacity of size times 6 only presizes
        // the builder.
        if(domainList != null && domainList.size() > 0) {
            StringBuilder sb = new StringBuilder(domainList.size()*6);
            for(ServiceOrgDomain sod : domainList) {
                // Each domain is cached on its own key and then appended to the comma-joined list
                // stored for this ZSOID.
                MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgDomainKey(orgType, sod.getDomain()), sod);
                if(sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(sod.getDomain());
            }
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgDomainListKey(orgType, zsoid), sb.toString());
        }
        else {
            MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgDomainListKey(orgType, zsoid), null);
        }
        return domainList;
    }

    @Override
    public VO getServiceOrgProperties(int orgType, long zsoid) throws IAMException {
        VO vo = serviceOrgAPIImpl.getServiceOrgProperties(orgType, zsoid);
        // The properties VO is written whatever the API returned, null included.
        MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgProperties(orgType, zsoid), vo);
        return vo;
    }

    @Override
    public Map<String, ServiceOrgProps> getServiceOrgProperties(int orgType, String zsoid) throws IAMException {
        Map<String, ServiceOrgProps> sorgPropsMap = serviceOrgAPIImpl.getServiceOrgProperties(orgType, zsoid);
        HashMap<MemCacheKey, VO> hash = new HashMap<>();
        if (IAMUtil.isValidMap(sorgPropsMap)) {
            for (Map.Entry<String, ServiceOrgProps> sorgProp : sorgPropsMap.entrySet()) {
                // Each value is cast to VO and keyed by its map key. A value that is not a VO
                // throws ClassCastException before anything is written.
                hash.put(new MemCacheKey(sorgProp.getKey()), (VO) sorgProp.getValue());
            }
        }
        // The old hash is cleared first so that properties missing from the new result do not
        // linger. An empty or invalid map then passes null instead of an empty hash.
        MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgProperties(orgType, zsoid));
        MemCacheInternalUtil.putHashMapVO(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgProperties(orgType, zsoid), !hash.isEmpty() ? hash : null);
        return sorgPropsMap;
    }
    
    @Override
    public List<Long> getServiceOrgZAIDs(int orgType, long zsoid) throws IAMException {
        // The ZAIDs are joined with commas. For example, [7, 9] stores "7,9", and a null list
        // passes null.
        List<Long> serviceOrgZAIDs = serviceOrgAPIImpl.getServiceOrgZAIDs(orgType, zsoid);
        if(serviceOrgZAIDs != null) {
            StringBuilder sb = new StringBuilder();
            for(Long zaid : serviceOrgZAIDs) {
                if(sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(zaid);
            }
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgZAIDListKey(orgType, zsoid), sb.toString());
        }
        else {
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgZAIDListKey(orgType, zsoid), null);
        }
        return serviceOrgZAIDs;
    }
    
    @Override
    public long getZAID(int orgType, long zsoid) throws IAMException {
        // The ZAID string from the app-service cache is parsed with IAMUtil.getLong, and -1 is
        // treated as not found, so null is written for the key.
        long zaid =  IAMUtil.getLong(serviceAPICacheImpl.getZAIDFromZID(orgType, String.valueOf(zsoid)));
        if(zaid != -1) {
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getZSOIDZAIDKey(orgType, zsoid), String.valueOf(zaid));
        }
        else {
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getZSOIDZAIDKey(orgType, zsoid), null);
        }
        return zaid;
    }   
    
    @Override
    public int getRunAsGroupServiceOrgType(long zsoid) throws IAMException {
        int orgType = serviceOrgAPIImpl.getRunAsGroupServiceOrgType(zsoid);
        // An org type of -1 from the API is written as null. Any other value is written as its
        // decimal string.
        MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getZSOIDOrgTypeKey(zsoid), orgType == -1 ? null : String.valueOf(orgType));
        return orgType;
    }

    @Override
    public List<String> getAccountNames(int orgType, long zsoid, int accountType) throws IAMException {
        List<String> properties = serviceOrgAPIImpl.getAccountNames(orgType, zsoid, accountType);
        if(properties != null) {
            // VO.concatList joins the names with commas. A null list passes null for the key.
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgAccountNamesKey(orgType, zsoid, accountType), VO.concatList(",", properties));
        }
        else {
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgAccountNamesKey(orgType, zsoid, accountType), null);
        }
        return properties;
    }

    @Override
    public List<ServiceOrg> getServiceOrgs(int orgType, int accountType, String accountName) throws IAMException {
        // Stores only the ZSOIDs, comma-joined, under the account-type and account-name key. For
        // example, orgs 11 and 12 give "11,12". The ServiceOrg objects themselves are not cached
        // here.
        List<ServiceOrg> serviceOrgs = serviceOrgAPIImpl.getServiceOrgs(orgType, accountType, accountName);
        if(serviceOrgs != null) {
            StringBuilder zsoidsSB = new StringBuilder();
            for(ServiceOrg so : serviceOrgs) {
                if(zsoidsSB.length() > 0) {
                    zsoidsSB.append(',');
                }
                zsoidsSB.append(so.getZSOID());
            }
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgListByAccountName(orgType, accountType, accountName), zsoidsSB.toString());
        }
        else {
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgListByAccountName(orgType, accountType, accountName), null );
        }
        return serviceOrgs;
    }

 
    @Override
    public boolean isServiceOrgLogoExist(int orgType, long zsoid) throws IAMException {
        boolean serviceOrgLogoExists = serviceOrgAPIImpl.isServiceOrgLogoExist(orgType, zsoid);
        MemCacheKey mkey = MemCacheConstants.getServiceOrgLogoKey(zsoid);
        // The flag is stored as the string "true" or "false" under a key built from the ZSOID
        // alone, without the org type.
        MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG,mkey,String.valueOf(serviceOrgLogoExists));
        return serviceOrgLogoExists;
    }


    @Override
    public VOMap<Object> getServiceOrgLogoInfo(int orgType, long zsoid) throws IAMException {
        VOMap<Object> logoInfo = serviceOrgAPIImpl.getServiceOrgLogoInfo(orgType, zsoid);
        // The logo info map is written as returned, null included.
        MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG,MemCacheConstants.getServiceOrgLogoInfoKey(orgType, zsoid),logoInfo);
        return logoInfo;
    }
   
    @Override
    public boolean updateServiceOrgAddress(int orgType, long zsoid, int addressType,Address address) throws IAMException {
    	boolean result = serviceOrgAPIImpl.updateServiceOrgAddress(orgType, zsoid,addressType,address);
        // The address entry is cleared only after a successful update. On a false result the
        // cached value stays as it was.
        if(result) {
            MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgAddressKey(orgType, zsoid, addressType));
        }
        return result;
    }
    
    @Override
    public Address getServiceOrgAddress(int orgType, long zsoid, int addressType) throws IAMException{
    	Address address= serviceOrgAPIImpl.getServiceOrgAddress(orgType, zsoid, addressType);
    	// The address is written as returned, so a missing address is also stored for this address
    	// type.
    	MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG,MemCacheConstants.getServiceOrgAddressKey(orgType, zsoid, addressType),address);
    	return address;
    }

    @Override
    public List<ServiceOrg> _getServiceOrgs(int orgType, Long[] zsoids) throws IAMException {
        // A null or empty array returns null without calling the API or touching the cache.
        if (zsoids == null || zsoids.length < 1) {
            return null;
        }
        List<ServiceOrg> list = serviceOrgAPIImpl._getServiceOrgs(orgType,zsoids);
        List<Long> fetchedZSOIDs = new ArrayList<>(zsoids.length);
        if (list != null) {
            // Each fetched org is cached under its ZSOID, and that ZSOID is recorded to find which
            // requested ids came back.
            for (ServiceOrg sorg : list) {
                fetchedZSOIDs.add(sorg.getZSOID());
                MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(orgType, sorg.getZSOID()), sorg);
            }
        }
        // Requested ids the API did not return get null for their org key. For example, a request
        // for [1, 2, 3] that returns orgs 1 and 3 writes null only for 2. The check is a linear
        // List.contains for each requested id.
        for (Long zsoid : zsoids) {
            if (!fetchedZSOIDs.contains(zsoid)) {
                MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(orgType, zsoid), null);
            }
        }
        return list;
    }

    @Override
    public boolean isServiceOrgFaviconExist(int orgType, long zsoid) throws IAMException {
        boolean isFavIconExist = serviceOrgAPIImpl.isServiceOrgFaviconExist(orgType, zsoid);
        if(isFavIconExist) {
            // The result is stored as the literal string "true" or "false".
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgFavIconKey(orgType, zsoid), "true");
	}
	else {
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgFavIconKey(orgType, zsoid), "false");
	}
        return isFavIconExist;
    }
    
    @Override
    public boolean deleteServiceOrgFavicon(int orgType, long zsoid) throws IAMException  {
        // Either id being -1 returns false before the API call and without clearing any cache
        // entry.
        if(zsoid == -1 || orgType == -1) {
            return false;
        }
        boolean result = serviceOrgAPIImpl.deleteServiceOrgFavicon(orgType, zsoid);
        // Both the favicon flag and the favicon last-modified entry in the PHOTO namespace are
        // cleared whatever the delete returned.
        MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgFavIconKey(orgType, zsoid));
        MemCacheInternalUtil.clear(MemCacheConstants.PHOTO, MemCacheConstants.getFavKeyForLastModifiedTime(String.valueOf(zsoid)));
        return result;
    }


    /**
     * Loads the members from the cache; on a cache miss they are fetched from the API
     * and cached, with a null entry for each zuid that was not found.
     */
    @Override
    public List<ServiceOrgMember> _getMembers(int orgType, String zsoid, List<String> zuids) throws IAMException {
        // A non-positive org type, an invalid ZSOID or an invalid zuid collection returns null
        // before any cache or API access.
        if(orgType < 1 || !IAMUtil.isValidZid(zsoid) || !IAMUtil.isValidCollection(zuids)) {
            return null;
        }
        // This repeats the 1000-id limit for callers that reach this method directly with a list.
        if(zuids.size() > 1000) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        try {
            // The cache read is scoped to the current portal ZAID from ClientPortalUtil.
            return MemCacheUtil.loadServiceOrgMembers(ClientPortalUtil.getCurrentZAID(),orgType, zsoid,zuids,false);
        } catch (IAMException e) {
            // Only AGENT_CACHE_MISS_404 falls through to the API. Any other IAMException is
            // rethrown unchanged.
            if(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404 != e.getErrorCodeObj()) {
                throw e;
            }
            List<ServiceOrgMember> members = serviceOrgAPIImpl.getMembers(orgType, zsoid, zuids);
            // Starts with every requested zuid and removes each one the API returned. Whatever
            // remains was not found.
            Set<String> unresolvedZuids = new HashSet<>(zuids);
            Map<MemCacheKey, ServiceOrgMember> zuidKeyToMember = new HashMap<MemCacheKey, ServiceOrgMember>(zuids.size());
            if(members != null) {
                for(ServiceOrgMember som : members) {
                    unresolvedZuids.remove(som.getZuid());
                    // Found members are keyed by org type, ZSOID and the member's own zuid, the
                    // same key form as the null entries below.
                    zuidKeyToMember.put(MemCacheConstants.getServiceOrgMemberKey(orgType, zsoid, som.getZuid()), som);
                }
            }
            if(!unresolvedZuids.isEmpty()) {
                for(String zuid : unresolvedZuids) {
                    // Each unresolved zuid gets a null value. For example, requesting "5" and "6"
                    // when only 5 is a member puts member 5 and null for 6.
                    zuidKeyToMember.put(MemCacheConstants.getServiceOrgMemberKey(orgType, zsoid, zuid), null);
                }
            }
            if(!zuidKeyToMember.isEmpty()) {
                // All found and null entries go to the cache in one multi-put. The list returned
                // is the API result, without the null entries.
                MemCacheInternalUtil.putMultiVO(MemCacheConstants.SERVICEORG, zuidKeyToMember);
            }
            return members;
        }
    }

    @Override
    public String getServiceOrgConfiguration(int orgType, String zsoid, String configName) throws IAMException {
        String result = serviceOrgAPIImpl.getServiceOrgConfiguration(orgType, zsoid, configName);
        // The configuration value is written as returned. A null value passes null for the key
        // built from org type, ZSOID and config name.
        MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountConfigurationKey(orgType, zsoid, configName), result);
        return result;
    }

}
