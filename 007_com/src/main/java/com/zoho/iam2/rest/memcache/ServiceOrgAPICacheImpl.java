/*
 * Puts a cache-filling layer in front of the service-org REST lookups. Most methods pass their
 * arguments to a separate ServiceOrgAPIRestProtoImpl instance, write what it returns into memcache
 * under keys from MemCacheConstants, and return the same value. A null or empty answer is usually
 * written as a null entry so later readers can tell "known absent" from "not cached". List results
 * are stored twice: one comma-joined string of ids under a list key, plus each object under its
 * own key. getMembers, _getMembers, getServiceOrgProperties(long) and getChildAppServices read the
 * cache themselves before or instead of going to the delegate.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.Address;
import com.adventnet.iam.AppServiceTempAccess;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.InvitationDetails;
import com.adventnet.iam.InvitationTemplate;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgDomain;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.ServiceOrgProps;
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
import com.zoho.iam2.rest.AppModelUtil;
import com.zoho.iam2.rest.ServiceOrgAPIRestProtoImpl;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.util.RESTConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A memcache implementation of the service org API.
 */
public class ServiceOrgAPICacheImpl extends ServiceOrgAPIRestProtoImpl {
    
    /**
     * Delegate that does the real lookups. It is a separate plain ServiceOrgAPIRestProtoImpl, not
     * this object, so any internal calls it makes dispatch to its own uncached methods and never
     * back into these overrides.
     */
    private ServiceOrgAPIRestProtoImpl serviceOrgAPIImpl = new ServiceOrgAPIRestProtoImpl();
    private static final Logger LOGGER = Logger.getLogger(ServiceOrgAPICacheImpl.class.getName());
    
    //Service Org
    @Override
    public List<ServiceOrg> getAllServiceOrgs(int orgType, long zuid) throws IAMException
    {
        // A failed org-type check is only logged as a warning, not rethrown, so the lookup and the
        // caching below still run for that org type.
        try
        {
            AppModelUtil.isValidOrgTypeUsage(orgType, "sorg", "getAllServiceOrgs", true);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception occured while validating OrgType : {0} ex : {1}", new Object[] {orgType, e});
        }
        // The delegate result is the source of truth here; the cache is only written from it,
        // never read.
        List<ServiceOrg> serviceOrgs = serviceOrgAPIImpl.getAllServiceOrgs(orgType, zuid);
        if(serviceOrgs != null && serviceOrgs.size()>0)
        {
            // The initial capacity of six characters per org is only a sizing guess for the
            // comma-joined id string; the builder grows past it as needed.
            StringBuilder sb = new StringBuilder(serviceOrgs.size()*6);
            for (ServiceOrg serviceOrg : serviceOrgs)
            {
                // Each org is cached under its own per-org key and its id is appended to the list,
                // so a reader of the list key can resolve every id with a per-org lookup.
                MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(orgType, serviceOrg.getZSOID()), serviceOrg);
                if (sb.length() > 0)
                {
                    sb.append(',');
                }
                sb.append(serviceOrg.getZSOID());

            }
            // Written only after the loop, so the list key names ids whose per-org entries were
            // all written above. Example: orgs 11 and 12 give the string "11,12".
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAllServiceOrgsListKey(orgType,zuid), sb.toString());
        }
        else
        {
            // Debug aid driven by configuration: for the PHONEBRIDGE org type, an empty answer is
            // logged with a new Exception so the log carries the stack trace of the caller.
            if("true".equals(AccountsConfiguration.getConfigurationValue("debug.sorg.allsorg.type")) && orgType == AccountsConstants.OrgType.PHONEBRIDGE.getType())
            {
                String msg = "All Sorgs for Zuid : "+zuid+" Set null ";
                LOGGER.log(Level.INFO, msg, new Exception());
            }
            // Both a null and an empty list from the delegate end up as a null list entry for this
            // user and org type.
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAllServiceOrgsListKey(orgType,zuid), null);
        }
        return serviceOrgs;
    }
    
    /**
     * Like getAllServiceOrgs, but the list key also includes memberStatus, so each status filter
     * has its own cached list.
     */
    @Override
    public List<ServiceOrg> getMemberServiceOrgs(int orgType, long zuid, int memberStatus) throws IAMException
    {
        List<ServiceOrg> serviceOrgs = serviceOrgAPIImpl.getMemberServiceOrgs(orgType,zuid,memberStatus);
        if(serviceOrgs == null)
        {
            // Only a null result gets a null list entry; an empty list goes through the loop and
            // stores an empty string instead.
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAllServiceOrgsListKey(orgType,zuid,memberStatus), null);
            return serviceOrgs;
        }
        
        StringBuilder sb = new StringBuilder();
        // Per-org entries are gathered into a map and sent in one putMultiVO call after the loop,
        // instead of one put per org.
        HashMap<MemCacheKey,VO> serviceOrgCache = new HashMap();
        for (ServiceOrg serviceOrg : serviceOrgs)
        {
            MemCacheKey cacheKey = MemCacheConstants.getServiceOrgKey(orgType, serviceOrg.getZSOID());
            serviceOrgCache.put(cacheKey, serviceOrg);
            if (sb.length() > 0)
            {
                sb.append(',');
            }
            sb.append(serviceOrg.getZsoid());
        }
        // The list string goes in before the batch of per-org entries. With an empty list the
        // string is empty and the batch map is empty too.
        MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAllServiceOrgsListKey(orgType,zuid,memberStatus),sb.toString());
        MemCacheInternalUtil.putMultiVO(MemCacheConstants.SERVICEORG,serviceOrgCache);
        return serviceOrgs;
    }
    //Service Org
    @Override
    public ServiceOrg getServiceOrg(int orgType, long zsoid) throws IAMException
    {
        // Same validation as getAllServiceOrgs: a failure is logged and the lookup goes ahead.
        try
        {
            AppModelUtil.isValidOrgTypeUsage(orgType, "sorg", "getServiceOrg", true);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception occured while validating OrgType : {0} ex : {1}", new Object[] {orgType, e});
        }
        ServiceOrg serviceOrg = serviceOrgAPIImpl.getServiceOrg(orgType, zsoid);
        // The delegate's answer is cached under the requested orgType key before the type check
        // below. An org whose real type differs is therefore still stored, even though this call
        // then returns null.
        MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(orgType, zsoid), serviceOrg);
        // Returns null when the org's own type differs from the one asked for. Example: asking
        // with type 3 for an org whose getOrgType() is 5 logs a warning and returns null.
        if(serviceOrg != null && serviceOrg.getOrgType() != orgType)
        {
            LOGGER.log(Level.WARNING,"ZSOID is not part of the given OrgType. ZSOID : {0}, Org Type : {1}, Wrong Type : {2}",new Object[]{zsoid,serviceOrg.getOrgType(),orgType});
            serviceOrg = null;
        }                
        return serviceOrg;
    }
    
    //Default Service ORg
    @Override
    public ServiceOrg getDefaultServiceOrg(int orgType, long zuid,int environment) throws IAMException
    {
        // The zsoid of the default org is cached as a string under a key that includes the
        // environment, not the org object itself.
        ServiceOrg serviceOrg = serviceOrgAPIImpl.getDefaultServiceOrg(orgType, zuid, environment);
        if(serviceOrg != null)
        {
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getDefaultServiceOrgKey(orgType, zuid,environment), String.valueOf(serviceOrg.getZSOID()));
            // For the production environment the same zsoid is also written under a second key
            // built by MemCacheInternalUtil without an environment, so lookups that pass no
            // environment see the same value.
            if(environment==AccountsConstants.Environment.PRODUCTION.getasInt()) {
                MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheInternalUtil.getDefaultServiceOrgKey(orgType, zuid),String.valueOf(serviceOrg.getZSOID()));
            }
            
        }
        else
        {
            // A missing default org is negatively cached under the same keys, including the second
            // key for production.
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getDefaultServiceOrgKey(orgType, zuid,environment),null);
            if(environment==AccountsConstants.Environment.PRODUCTION.getasInt()) {
                MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheInternalUtil.getDefaultServiceOrgKey(orgType, zuid) ,null);
            }
        }
        return serviceOrg;
        
    }
    
    //ZAID Key
    @Override
    public ServiceOrg getServiceOrgByZAID(int orgType, long zaid) throws IAMException
    {
        // Two entries are written on a hit: the ZAID key stores only the zsoid as a string, and
        // the org object goes under its normal per-org key, so a ZAID lookup needs two cache
        // reads.
        ServiceOrg serviceOrg = serviceOrgAPIImpl.getServiceOrgByZAID(orgType, zaid);
        if(serviceOrg != null)
        {
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgByZAIDKey(orgType, zaid), String.valueOf(serviceOrg.getZSOID()));
            MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(orgType, serviceOrg.getZSOID()), serviceOrg);
        }
        else
        {
            // Only the ZAID key gets a null; no per-org entry is touched because no zsoid is
            // known.
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgByZAIDKey(orgType, zaid),null);
        }
        return serviceOrg;
    }
    
    //Service Org member
    @Override
    public ServiceOrgMember getMember(int orgType, long zsoid, long zuid) throws IAMException
    {
        // Configuration-driven diagnostic: when the flag is "true", a null member is logged at
        // SEVERE before it is cached.
        ServiceOrgMember member = serviceOrgAPIImpl.getMember(orgType, zsoid, zuid);
        if(member == null && Boolean.valueOf(AccountsConfiguration.getConfiguration("debug.appaccount.null.issue", "false")))
        {
            LOGGER.log(Level.SEVERE, "Setting Null for Account Member {0}, {1}, {2}", new Object[]{orgType, zsoid, zuid});
        }
        // Written unconditionally, so a null member is cached as absent for this org, zsoid and
        // zuid.
        MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMemberKey(orgType, zsoid, zuid), member);
        return member;
    }
    
    //member count
    @Override
    public long getMemberCount(int orgType, long zsoid) throws IAMException
    {
        // Status -1 is the "no status filter" value passed on to the string overload.
        return getMemberCount(orgType, String.valueOf(zsoid), -1);
    }
    //Member Count
    @Override
    public long getMemberCount(int orgType, String zsoid,int status) throws IAMException {
        long count = serviceOrgAPIImpl.getMemberCount(orgType, zsoid, status);
        // The count goes in two places: as a field named by the status inside the per-org
        // members-count hash, and under a plain count key that does not include the status. Both
        // are written for every status.
        MemCacheInternalUtil.putStringInMap(MemCacheConstants.SERVICEORG, MemCacheConstants.getMembersCountHashKey(orgType, zsoid), MemCacheConstants.getMemCountEntryKey(status, null, 1), String.valueOf(count));
        // Long.valueOf throws NumberFormatException if the zsoid string is not numeric, and that
        // happens only after the hash entry above has been written.
        MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMembersCountKey(orgType, Long.valueOf(zsoid)), String.valueOf(count));
        return count;
    }
    
    //Members
    @Override
    public List<ServiceOrgMember> getMembers(int orgType, long zsoid, int start, int limit) throws IAMException
    {
        // Both -1 values mean no status filter and no role filter in the core getMembers below.
        return getMembers(orgType,String.valueOf(zsoid),-1,-1,start,limit);
    }
    //member list
    @Override
    public List<ServiceOrgMember> getMembers(int orgType, long zsoid,int userRole, int start, int limit) throws IAMException
    {
        // Keeps the role filter but passes -1 for status, so the status switch adds no criteria.
        return getMembers(orgType, String.valueOf(zsoid), -1, userRole , start, limit);
    }
    
    /**
     * Does not call the delegate. It builds a REST member URI with optional role and status
     * criteria, fetches only the matching zuids, caches that id list, and then loads member
     * objects through MemCacheUtil with paging by start and limit.
     */
    @Override
    public List<ServiceOrgMember> getMembers(int orgType, String zsoid,int memberStatus,int userRole, int start, int limit) throws IAMException
    {
        // The URI needs both the converted org type and the original one. The conversion is done
        // by ServiceOrgUtil and is used only to build the URI.
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        AccountsInternal.ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType);
        AccountsInternal.ServiceOrgMemberURI.ServiceOrgMemberURIQueryString qs = uri.getQueryString();
        Criteria criteria = null;
        // -1 means any role; any other value becomes an equality criterion on USER_ROLE.
        if(userRole != -1)
        {
            criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.USER_ROLE,userRole);
        }
        Criteria sorgcriteria = null;
        // memberStatus selects the IS_ACTIVE filter. Negative values are special cases, and values
        // that match no case (including -1) add no status criterion.
        switch(memberStatus)
        {
            // -3 matches members whose IS_ACTIVE is 1, 0 or 3.
            case -3:
                sorgcriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, Criteria.Comparator.IN,new Object[]{1,0,3});
                break;
            // -2 adds no criterion at all. Instead the header asks the REST layer to skip its
            // default criteria, so every member is returned.
            case -2:
                uri.addHeader(RESTConstants.HTTPHeader.IGNORE_DEFAULT_CRITERIA, "true");
                //include all members
                break;                
            // These statuses filter on an exact IS_ACTIVE value.
            case 0:
            case 1:
            case 3:
            case 4:
                sorgcriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, memberStatus);
                break;
            // Status 2 uses a prebuilt criteria from AppModelUtil instead of a plain IS_ACTIVE
            // comparison.
            case 2:
                sorgcriteria = AppModelUtil.getCriteriaForClosedServiceOrgMember();
                break;
            // Any other value, -1 included, leaves sorgcriteria null.
            default:
                break;                
        }
        // Role and status criteria are merged: either one alone is used as is, and both are
        // combined with AND. Example: role 1 with status 0 gives USER_ROLE = 1 AND IS_ACTIVE = 0.
        if(criteria==null&&sorgcriteria!=null)
        {
            criteria= sorgcriteria;
        }
        else if(criteria!=null&&sorgcriteria!=null)
        {
            criteria = criteria.and(sorgcriteria);
        }
        if(criteria != null)
        {
            qs.setCriteria(criteria);
        }
        // Fetches just the matching zuids as a string through the URI, not full member records.
        String zuids = MemCacheInternalUtil.getIds(uri, MemCacheInternalUtil.Resource.SERVICEORG_MEMBER);
        if(zuids!=null&&!zuids.isEmpty())
        {
            // The list key includes both memberStatus and userRole, so each filter pair is cached
            // on its own. Paging is applied only when members are loaded, not to the stored id
            // list.
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid,memberStatus,userRole), zuids);
            // The final true flag and the start and limit values go to MemCacheUtil, which turns
            // the id string into member objects.
            return MemCacheUtil.loadServiceOrgMembers(null,orgType,zsoid,zuids,start,limit,true);
        }
        // A null or empty id string is cached as null and the method returns null, not an empty
        // list.
        MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMemberListKey(orgType, zsoid,memberStatus,userRole), null);
        return null;
    }
    
    /**
     * Turns the numeric zsoid into a string and hands the array to the overload that checks its
     * size.
     */
    @Override
    public List<ServiceOrgMember> getMembers(int orgType, long zsoid,Long[] zuids) throws IAMException
    {
        return getMembers(orgType,String.valueOf(zsoid),zuids);
    }
    
    @Override
    public List<ServiceOrgMember> _getMembers(int orgType, String zsoid,List<String> zuids) throws IAMException
    {
        // An orgType below 1, an invalid zsoid or an invalid zuid collection returns null without
        // touching the cache.
        if(orgType < 1 || !IAMUtil.isValidZid(zsoid)||!IAMUtil.isValidCollection(zuids))
        {
            return null;
        }
        // At most 1000 zuids per call; larger requests fail with error U122 instead of being
        // split.
        if(zuids.size() > 1000)
        {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        try
        {
            // Tries the cache first. The false flag goes to MemCacheUtil, and this overload passes
            // no paging values.
            return MemCacheUtil.loadServiceOrgMembers(null,orgType,zsoid,zuids,false);
        }
        catch(IAMException e)
        {
            // Only an agent cache miss is handled here. It triggers a delegate lookup whose
            // results are written back to the cache; every other IAMException is rethrown
            // unchanged.
            if(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404 == e.getErrorCodeObj()) //Agent Cache Miss
            {
                List<ServiceOrgMember> members = serviceOrgAPIImpl.getMembers(orgType, zsoid, zuids);
                // Starts from a copy of the requested zuids and removes each zuid the delegate
                // returned; whatever remains is treated as not found.
                List<String> unresolvedZuids = new ArrayList(zuids);
                Map<MemCacheKey,ServiceOrgMember> zuidKeyToMember = new HashMap(zuids.size());
                if(members != null)
                {
                    for(ServiceOrgMember som : members)
                    {
                        unresolvedZuids.remove(som.getZuid());
                        zuidKeyToMember.put(MemCacheConstants.getServiceOrgMemberKey(orgType, zsoid, som.getZuid()), som);
                    }
                }
                //Set Null For Unresolved
                if(!unresolvedZuids.isEmpty())
                {
                    for(String zuid : unresolvedZuids)
                    {
                        // Unresolved zuids get null member entries so the next lookup sees them as
                        // known absent.
                        zuidKeyToMember.put(MemCacheConstants.getServiceOrgMemberKey(orgType, zsoid, zuid), null);
                    }
                }
                if(!zuidKeyToMember.isEmpty())
                {
                    // Found and absent members are written together in one putMultiVO call.
                    MemCacheInternalUtil.putMultiVO(MemCacheConstants.SERVICEORG, zuidKeyToMember);
                }
                return members;
            }
            // Rethrows errors other than a cache miss, for example a failed load.
            throw e;
        }
    }
    
    @Override
    public List<ServiceOrgMember> getMembers(int orgType, String zsoid,Long[] zuids) throws IAMException
    {
        // An empty array returns null at once.
        if(zuids.length < 1)
        {
            return null;
        }
        if(zuids.length > 1000)
        {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        // The same 1000 limit is enforced here before the array is turned into a string list for
        // _getMembers.
        return _getMembers(orgType,zsoid,IAMUtil.convertToStringList(zuids));
    }
    
    //Domain object
    @Override
    public ServiceOrgDomain getDomain(int orgType, String domain) throws IAMException
    {
        // Domain lookups are logged only when the log.sorgdomain_api configuration flag is true;
        // the log records whether a domain was found.
        ServiceOrgDomain sod = serviceOrgAPIImpl.getDomain(orgType, domain);
        if ((Boolean) AccountsConfiguration.getConfigurationTyped("log.sorgdomain_api", false))
        {
            LOGGER.log(Level.INFO, "getDomain : {0}_{1} - {2}", new Object[]{orgType, domain, sod != null});
        }
        // Cached whether or not a domain was found, so a null domain is negatively cached.
        MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgDomainKey(orgType, domain), sod);
        return sod;
    }
    
    //Domain list
    @Override
    public List<ServiceOrgDomain> getDomains(int orgType, long zsoid,int environment) throws IAMException
    {
       // The domain list is keyed by org type, zsoid and environment.
       List<ServiceOrgDomain> domainList = serviceOrgAPIImpl.getDomains(orgType, zsoid, environment);
       if ((Boolean) AccountsConfiguration.getConfigurationTyped("log.sorgdomain_api", false))
       {
            LOGGER.log(Level.INFO, "getDomains : {0}_{1} - {2}", new Object[]{orgType, zsoid, domainList != null && domainList.size() > 0});
        }
       // Each domain is cached under its own domain key, and the domain names are comma-joined
       // into the list entry.
       if(domainList != null && domainList.size()>0)
       {
           StringBuilder sb = new StringBuilder(domainList.size()*6);
           for (ServiceOrgDomain sod : domainList)
            {
                MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgDomainKey(orgType, sod.getDomain()), sod);
                if (sb.length() > 0)
                {
                    sb.append(',');
                }
                sb.append(sod.getDomain());

            }
           MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgDomainListKey(orgType, zsoid,environment), sb.toString());
       }
       else
       {
           // A null or empty list stores null under the list key, using put instead of putString.
           MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgDomainListKey(orgType, zsoid,environment), null);
       }
       return domainList;
    }
    
    @Override
    public VO getServiceOrgProperties(int orgType, long zsoid) throws IAMException
    {
        // Reads the cache before the delegate. A stored null marker returns null without calling
        // the delegate; a real cache miss loads from the delegate and caches whatever it returns.
        VO vo =null;
        MemCacheKey key = MemCacheConstants.getServiceOrgProperties(orgType, zsoid);
        VO cacheValue = MemCacheUtil.getVO(MemCacheConstants.SERVICEORG, key);
        if(cacheValue != null)
        {
            // MemCacheUtil.isNullValue tells a stored "absent" marker apart from real properties.
            if(MemCacheUtil.isNullValue(cacheValue))
            {
                return null;
            }
            vo = cacheValue;
        }
        else
        {
            // On a miss the delegate result is cached even when it is null, so the next call takes
            // the null-marker branch above.
            vo = serviceOrgAPIImpl.getServiceOrgProperties(orgType, zsoid);
            MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, key, vo);
        }
        return vo;
    }
    
    @Override
    public Map<String, ServiceOrgProps> getServiceOrgProperties(int orgType, String zsoid) throws IAMException
    {
        // This overload caches each property in a hash under the properties key, and only when the
        // delegate's map is valid.
        Map<String, ServiceOrgProps> sorgPropsMap = serviceOrgAPIImpl.getServiceOrgProperties(orgType, zsoid) ;
        if(IAMUtil.isValidMap(sorgPropsMap))
        {
            HashMap<MemCacheKey, VO> hash = new HashMap();
            for(Map.Entry<String, ServiceOrgProps> sorgProp : sorgPropsMap.entrySet())
            {
                // Each map key becomes the hash field, and the value is stored as a VO.
                hash.put(new MemCacheKey(sorgProp.getKey()), (VO) sorgProp.getValue());
            }
            // The old hash is cleared before the new one is written, so fields that no longer
            // exist in the map do not stay in the cache.
            MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgProperties(orgType, zsoid));
            MemCacheInternalUtil.putHashMapVO(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgProperties(orgType, zsoid),hash);
        }
        return sorgPropsMap;
    }
    
    
    
    @Override
    public List<Long> getServiceOrgZAIDs(int orgType, long zsoid) throws IAMException
    {
        // A non-null list, even an empty one, is stored as a comma-joined ZAID string. Example:
        // ZAIDs 5 and 9 give "5,9", and an empty list gives "".
        List<Long> serviceOrgZAIDs = serviceOrgAPIImpl.getServiceOrgZAIDs(orgType, zsoid);
        if(serviceOrgZAIDs != null)
        {
           StringBuilder sb = new StringBuilder();
                for (Long  zaid : serviceOrgZAIDs)
                {
                    if (sb.length() > 0)
                    {
                        sb.append(',');
                    }
                    sb.append(zaid);
                }
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgZAIDListKey(orgType, zsoid), sb.toString());
        }
        else
        {
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgZAIDListKey(orgType, zsoid),null);
        }
        return serviceOrgZAIDs;
    }

    @Override
    public long getZAID(int orgType, long zsoid) throws IAMException
    {
        // -1 is the "no ZAID" value; it is cached as null instead of the string "-1".
        long zaid = serviceOrgAPIImpl.getZAID(orgType, zsoid);
        if(zaid != -1)
        {
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getZSOIDZAIDKey(orgType, zsoid), String.valueOf(zaid));
        }
        else
        {
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getZSOIDZAIDKey(orgType, zsoid), null);
        }
        return zaid;
    }
    
    @Override
    public int getRunAsGroupServiceOrgType(long zsoid) throws IAMException
    {
        // -1 from the delegate also means not found here and is stored as a null entry. The key
        // uses only the zsoid, not an org type.
        int orgType =serviceOrgAPIImpl.getRunAsGroupServiceOrgType(zsoid);
        MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getZSOIDOrgTypeKey(zsoid), orgType == -1 ? null : String.valueOf(orgType));
        return orgType;
    }
    
    @Override
    public List<String> getAccountNames(int orgType, long zsoid, int accountType ) throws IAMException {
        List<String> properties = serviceOrgAPIImpl.getAccountNames(orgType, zsoid, accountType);
        if(properties != null)
        {
           // Account names are joined with "," by VO.concatList under a key that includes the
           // account type.
           MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgAccountNamesKey(orgType, zsoid, accountType), VO.concatList(",", properties));
        }
        else
        {
           MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgAccountNamesKey(orgType, zsoid, accountType), null);
        }
        return properties;
    }
    
    @Override
    public List<ServiceOrg> getServiceOrgs(int orgType, int accountType, String accountName) throws IAMException
    {
        // Only the zsoids of the matching orgs are cached under the account-name key; the org
        // objects are not written here.
        List<ServiceOrg> serviceOrgs = serviceOrgAPIImpl.getServiceOrgs(orgType, accountType, accountName);
        if(serviceOrgs != null)
        {
            StringBuilder zsoidsSB = new StringBuilder();
            for(ServiceOrg so :serviceOrgs)
            {
                if(zsoidsSB.length() > 0)
                {
                    zsoidsSB.append(',');
                }
                zsoidsSB.append(so.getZSOID());
            }
           MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgListByAccountName(orgType, accountType, accountName), zsoidsSB.toString());
           
        }
        else
        {
           MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgListByAccountName(orgType, accountType, accountName), null);
        }
        return serviceOrgs;
    }
    
    @Override
    public boolean isServiceOrgLogoExist(int orgType, long zsoid) throws IAMException
    {
        // The boolean is stored as the string "true" or "false", so a false answer is cached too.
        // The logo key uses only the zsoid.
        boolean serviceOrgLogoExists = serviceOrgAPIImpl.isServiceOrgLogoExist(orgType, zsoid);
        MemCacheKey mkey = MemCacheConstants.getServiceOrgLogoKey(zsoid);
        MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, mkey, String.valueOf(serviceOrgLogoExists));
        return serviceOrgLogoExists;
    }
    
    @Override
    public VOMap<Object> getServiceOrgLogoInfo(int orgType, long zsoid) throws IAMException
    {
        // Cached unconditionally, so a null logo info is negatively cached.
        VOMap<Object> logoInfo = serviceOrgAPIImpl.getServiceOrgLogoInfo(orgType, zsoid);
        MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgLogoInfoKey(orgType, zsoid), logoInfo);
        return logoInfo;
    }
    
    @Override
    public boolean updateServiceOrgAddress(int orgType, long zsoid, int addressType, Address address) throws IAMException
    {
        // The address entry is cleared only after a successful update, so the next
        // getServiceOrgAddress reloads it. A failed update leaves the cached value as it was.
        boolean result = serviceOrgAPIImpl.updateServiceOrgAddress(orgType, zsoid, addressType, address);
        if(result)
        {
            MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgAddressKey(orgType, zsoid, addressType));
        }
        return result;
    }
    
    //Sorg Address
    @Override
    public Address getServiceOrgAddress(int orgType, long zsoid, int addressType) throws IAMException
    {
        // Cached unconditionally per address type, null included.
        Address address = serviceOrgAPIImpl.getServiceOrgAddress(orgType, zsoid, addressType);
        MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgAddressKey(orgType, zsoid, addressType) , address);
        return address;
    }
    
    @Override
    public List<ServiceOrg>_getServiceOrgs(int orgType, Long[] zsoids) throws IAMException
    {
        // A null or empty zsoid array returns null without calling the delegate.
        if(zsoids == null || zsoids.length <1)
        {
            return null;
        }
        // Orgs that were found are cached one by one under their own keys, and their zsoids are
        // collected to detect which requested ones are missing.
        List<ServiceOrg> list = serviceOrgAPIImpl._getServiceOrgs(orgType, zsoids);
        List<Long> fetchedZSOIDs = new ArrayList(zsoids.length);
        if(list != null)
        {
            for(ServiceOrg sorg : list)
            {
                fetchedZSOIDs.add(sorg.getZSOID());
                MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(orgType, sorg.getZSOID()), sorg);
            }
        }
        // Example: request zsoids 10, 20 and 30 with 10 and 30 returned, and zsoid 20 gets a null
        // entry.
        for(Long zsoid : zsoids)     //Set null for not found sorgs
        {
            if(!fetchedZSOIDs.contains(zsoid))
            {
                MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgKey(orgType, zsoid.longValue()), null);
            }
        }
        return list;
    }
    
    //check for service org favicon
    @Override
    public boolean isServiceOrgFaviconExist(int orgType, long zsoid) throws IAMException
    {
        // Both outcomes are cached, as the string "true" or "false".
        boolean isFavIconExist = serviceOrgAPIImpl.isServiceOrgFaviconExist(orgType, zsoid);
        if(isFavIconExist)
        {
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgFavIconKey(orgType, zsoid),"true");
        }
        else
        {
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgFavIconKey(orgType, zsoid),"false");
        }
        return isFavIconExist;
    }
    
    @Override
    public boolean deleteServiceOrgFavicon(int orgType, long zsoid) throws IAMException
    {
        // -1 for either zsoid or orgType is a "no value" marker; the call returns false without
        // deleting or clearing anything.
        if(zsoid != -1 && orgType != -1)
        {
            boolean result = serviceOrgAPIImpl.deleteServiceOrgFavicon(orgType, zsoid);
            // Both cache entries are cleared whatever the delete returned: the favicon flag in
            // SERVICEORG and the favicon last-modified time in PHOTO.
            MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgFavIconKey(orgType, zsoid));
            MemCacheInternalUtil.clear(MemCacheConstants.PHOTO, MemCacheConstants.getFavKeyForLastModifiedTime(String.valueOf(zsoid)));
            return result;
        }
        else
        {
            return false;
        }
    }
    
    @Override
    public Invitation getInvitation(int orgType, long zsoid, String emailId) throws IAMException
    {
        // Only found invitations are cached; a null result writes nothing, so no negative entry is
        // kept.
        Invitation inv = serviceOrgAPIImpl.getInvitation(orgType, zsoid, emailId);
        if(inv != null)
        {
            MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountInvitationForServiceKey(zsoid,emailId,orgType), inv);
        }
        return inv;
    }
    
    @Override
    public List<Invitation> getInvitations(int orgType,long zsoid) throws IAMException
    {
        // Status -1 is passed through to the delegate and becomes part of the list key.
        return getInvitations(orgType, String.valueOf(zsoid) , -1);
    }
    
    
    @Override
    public List<Invitation> getInvitations(int orgType, String zsoid, int status) throws IAMException {
        // Each invitation is cached under a zsoid and email key, and the email ids form the list
        // string for this zsoid and status.
        List<Invitation> invList = serviceOrgAPIImpl.getInvitations(orgType, zsoid, status);
        if(invList != null)
        {
            StringBuilder sb = new StringBuilder();
            for(Invitation inv : invList)
            {
                MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountInvitationForServiceKey(zsoid,inv.getEmailId(),orgType), inv);
                if (sb.length() > 0)
                {
                    sb.append(',');
                }
                sb.append(inv.getEmailId());
            }
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountInvitationListKey(zsoid, orgType, status), sb.toString());
        }
        else
        {
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountInvitationListKey(zsoid, orgType, status), null);
        }
        return invList;
    }
    
    @Override
    public List<Invitation> _getInvitations(int orgType, long zsoid, String[] emails) throws IAMException
    {
        // A null or empty emails array returns null without calling the delegate.
        if(emails == null || emails.length <1)
        {
            return null;
        }
        List<Invitation> sorgInvs = serviceOrgAPIImpl._getInvitations(orgType,zsoid, emails);
        List<String> fetchedEmails = new ArrayList();
        if(sorgInvs != null)
        {
            for(Invitation sorgInv : sorgInvs)
            {
                fetchedEmails.add(sorgInv.getEmailId());
                MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountInvitationForServiceKey(zsoid,sorgInv.getEmailId(),orgType), sorgInv);
            }
        }
        // Requested emails without a returned invitation get null entries, the same way missing
        // orgs do in _getServiceOrgs.
        for(String email : emails)     //Set null for not found invitations
        {
            if(!fetchedEmails.contains(email))
            {
                MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountInvitationForServiceKey(zsoid,email,orgType), null);
            }
        }
        return sorgInvs;
    }
    
    @Override
    public List<InvitationDetails> getUserInvitedOrgDetails(int orgType, String emailId, int inviteStatus) throws IAMException
    {
        // Per-org details are keyed by org ZID and this email. The list for the email and status
        // holds the ZIDs, comma-joined.
        List<InvitationDetails> invitationDetails = serviceOrgAPIImpl.getUserInvitedOrgDetails(orgType, emailId, inviteStatus);
        if(invitationDetails != null)
        {
            StringBuilder sb = new StringBuilder();
            for(InvitationDetails invDetails : invitationDetails)
            {
                MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgInvitationDetailsKey(orgType, invDetails.getZIDStr(), emailId), invDetails);
                if (sb.length() > 0)
                {
                    sb.append(',');
                }
                sb.append(invDetails.getZID());
            }
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getInvitedServiceOrgListKey(orgType, emailId, inviteStatus), sb.toString());
        }
        else
        {
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getInvitedServiceOrgListKey(orgType, emailId, inviteStatus), null);
        }
        return invitationDetails;
    }
    
    @Override
    public List<InvitationDetails> _getUserInvitedOrgDetails(int orgType, String[] zsoids, String emailId) throws IAMException{
        if(zsoids == null || zsoids.length <1)
        {
            return null;
        }
        // fetchedDetails stays null when the delegate returns null. The check below then treats
        // every requested zsoid as not found.
        List<InvitationDetails> invitationDetails = serviceOrgAPIImpl._getUserInvitedOrgDetails(orgType, zsoids, emailId);
        List<String> fetchedDetails = null;
        if(invitationDetails != null)
        {
            fetchedDetails = new ArrayList(zsoids.length);
            for(InvitationDetails details : invitationDetails)
            {
                fetchedDetails.add(details.getZIDStr());
                MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgInvitationDetailsKey(orgType, details.getZIDStr(), emailId), details);
            }
        }
        for(String zsoid : zsoids)     //Set null for not found sorgs
        {
            // Requested zsoids without returned details get a null details entry for this email.
            if(fetchedDetails == null || !fetchedDetails.contains(zsoid))
            {
                MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgInvitationDetailsKey(orgType, zsoid,emailId), null);
            }
        }
        return invitationDetails;
    }
    
    @Override
    public List<InvitationDetails> _getServiceOrgInvitedDetails(int orgType, String[] emails, int inviteStatus) throws IAMException
    {
        // Every write in this method is gathered into one map and sent in a single putMulti at the
        // end. Values are strings made by convertVOtoString.
        List<InvitationDetails> invitationDetails = serviceOrgAPIImpl._getServiceOrgInvitedDetails(orgType, emails, inviteStatus);
        HashMap<String,String> result = null;
        HashMap<MemCacheKey,String> data = new HashMap<MemCacheKey,String>();
        if(invitationDetails != null) {
            result = new HashMap<String,String>();
            for(InvitationDetails invDetails : invitationDetails)
            {
                data.put(MemCacheConstants.getServiceOrgInvitationDetailsKey(orgType, invDetails.getZIDStr(), invDetails.getEmailId()), MemCacheInternalUtil.convertVOtoString(invDetails));
                String identifier = invDetails.getZIDStr();
                // Groups the returned ZIDs by email. Example: details for (org 1, email A) and
                // (org 2, email A) give result A -> "1,2".
                if(result.containsKey(invDetails.getEmailId())) {
                    identifier = result.get(invDetails.getEmailId());
                    identifier += (","+invDetails.getZIDStr());
                }
                result.put(invDetails.getEmailId(), identifier);
            }
        }
        // Each requested email gets a list entry, either the grouped ZIDs or a null marker; there
        // is no per-org null entry.
        for(String email :emails)     //Set null for emails without invitations
        {
            if(result != null && result.containsKey(email)) {
                data.put(MemCacheConstants.getInvitedServiceOrgListKey(orgType, email, inviteStatus), result.get(email));
            }
            else
            {
                // convertVOtoString(null) supplies the string that marks a null value, because
                // putMulti takes strings instead of VOs.
                data.put(MemCacheConstants.getInvitedServiceOrgListKey(orgType, email, inviteStatus), MemCacheInternalUtil.convertVOtoString(null));
            }
        }
        if(data != null && !data.isEmpty()) {
            MemCacheInternalUtil.putMulti(MemCacheConstants.SERVICEORG, data);
        }
        return invitationDetails;
    }
    
    @Override
    public List<InvitationDetails> _getServiceOrgInvitedDetails(int orgType, HashMap<String,String> emailZsoids, int inviteStatus) throws IAMException{
        // emailZsoids maps each email to a comma-joined zsoid string. The results are cached as
        // per-(org, email) details, with null markers for pairs that were asked for but not
        // returned.
        List<InvitationDetails> invitationDetails = serviceOrgAPIImpl._getServiceOrgInvitedDetails(orgType, emailZsoids, inviteStatus);
        HashMap<String,ArrayList<String>> result = null;
        HashMap<MemCacheKey,String> data = new HashMap<MemCacheKey,String>();
        if(invitationDetails != null) {
            result = new HashMap<String,ArrayList<String>>();
            for(InvitationDetails invDetails : invitationDetails)
            {
                data.put(MemCacheConstants.getServiceOrgInvitationDetailsKey(orgType, invDetails.getZIDStr(), invDetails.getEmailId()), MemCacheInternalUtil.convertVOtoString(invDetails));
                String identifier = invDetails.getZIDStr();
                if(!result.containsKey(invDetails.getEmailId())) {
                    result.put(invDetails.getEmailId(), new ArrayList<String>());
                }
                result.get(invDetails.getEmailId()).add(identifier);
            }
        }
        // Example: request A -> "1,2" with only (1, A) returned, and the details key for (2, A)
        // gets a null marker. If an email has no returned details, all its zsoids get null
        // markers.
        for(String email : emailZsoids.keySet())     //Set null for not found invitation details
        {
            if(result != null && result.containsKey(email)) {
                // Here result holds a list of ZIDs per email, so contains checks for a whole ZID
                // and not a substring.
                String[] zsoids = emailZsoids.get(email).split(",");
                for(String zsoid :zsoids) {
                    if(!result.get(email).contains(zsoid)) {
                        data.put(MemCacheConstants.getServiceOrgInvitationDetailsKey(orgType, zsoid, email), MemCacheInternalUtil.convertVOtoString(null));
                    }
                }
            }
            else
            {
                String[] zsoids = emailZsoids.get(email).split(",");
                for(String zsoid :zsoids) {
                    data.put(MemCacheConstants.getServiceOrgInvitationDetailsKey(orgType, zsoid, email), MemCacheInternalUtil.convertVOtoString(null));
                }
            }
        }
        if(data != null && !data.isEmpty()) {
            MemCacheInternalUtil.putMulti(MemCacheConstants.SERVICEORG, data);
        }
        return invitationDetails;
    }
    
    @Override
    public String getUserServicePreference(int orgType, String zuid, String key) throws IAMException
    {
        // The preference string is cached as is, a null value included.
        String pref = serviceOrgAPIImpl.getUserServicePreference(orgType, zuid, key);
        MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getUserServicePreferenceKey(orgType, zuid, key), pref);
        return pref;
    }
    
    @Override
    public Map<String , String> getAllServiceOrgForPartner(int orgType, String partnerZaid) throws IAMException{
        // Calls this class's getRelatedZids, so partner-to-customer relations are cached.
        return getRelatedZids(orgType, partnerZaid, AccountsConstants.ZIDRelationType.P2C.getType());
    }
    
    @Override
    public Map<String , String> getDirectCustomersForDistributor(int orgType, String partnerZid) throws IAMException{
        // Goes straight to the delegate, so distributor-to-customer relations are not written to
        // the cache here.
        return serviceOrgAPIImpl.getRelatedZids(orgType,partnerZid,AccountsConstants.ZIDRelationType.D2C.getType());
    }
    
    @Override
    public Map<String , String> getSubDistributors(int orgType, String partnerZid) throws IAMException{
        return serviceOrgAPIImpl.getRelatedZids(orgType,partnerZid,AccountsConstants.ZIDRelationType.D2D.getType());
    }
    
    @Override
    public Map<String , String> getRelatedZids(int orgType, String partnerZaid, int relType) throws IAMException{
        // The relation map is stored as a memcache hash under a key of org type, partner ZID and
        // relation type.
        Map<String, String> serviceOrgs = serviceOrgAPIImpl.getRelatedZids(orgType, partnerZaid, relType);
        MemCacheKey key = MemCacheConstants.getPartnerZIDsKey(orgType, partnerZaid, relType);
        if(serviceOrgs != null && !serviceOrgs.isEmpty())
        {
            MemCacheInternalUtil.putHashMap(MemCacheConstants.SERVICEORG, key, (HashMap)serviceOrgs);
        }
        else
        {
            // A null or empty map is stored as a null hash, so an empty relation set is cached as
            // absent.
            MemCacheInternalUtil.putHashMap(MemCacheConstants.SERVICEORG, key, null);
        }
        return serviceOrgs;
    }
    
    @Override
    public AppServiceTempAccess getTempAccess(int orgType, long zsoid) throws IAMException{
        // Cached unconditionally, null included.
        AppServiceTempAccess temp = serviceOrgAPIImpl.getTempAccess(orgType, zsoid);
        MemCacheInternalUtil.put(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppServiecTempAccessKey(orgType, zsoid),temp);
        return temp;
    }
    
    @Override
    public List<ServiceOrg> getAssociatedServiceOrgs(int orgType , long productionZsoid) throws IAMException{
        
        // Only the associated zsoids come from the delegate; the org objects are then loaded
        // through Util.serviceOrgAPI.
        Long[] zsoids = serviceOrgAPIImpl.getAssociatedZSOIDS(orgType, productionZsoid);
        if(zsoids != null && zsoids.length > 0)
        {
            StringBuilder builder = new StringBuilder();
            for(Long zsoid : zsoids)
            {
                // Each zsoid is written with a comma after it. Example: 7 and 8 give "7,8,".
                builder.append(zsoid+",");
            }
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgSubZsoidsKey(orgType,productionZsoid ),builder.toString());
            // The org objects come from Util.serviceOrgAPI, not from this class's delegate.
            return Util.serviceOrgAPI.getServiceOrgs(orgType, zsoids);
        }
        else
        {
            MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgSubZsoidsKey(orgType,productionZsoid), null);
            return null;
        }
    }
    
    @Override
    public String getServiceOrgConfiguration(int orgType, String zsoid, String configName) throws IAMException{
        // The configuration value is cached as is, null included, under a key of org type, zsoid
        // and configuration name.
        String configValue = serviceOrgAPIImpl.getServiceOrgConfiguration(orgType, zsoid, configName);
        MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountConfigurationKey(orgType,zsoid,configName), configValue);
        return configValue;
    }
    
    @Override
    public List<InvitationTemplate> getAllInvitationTemplates(int orgType, String zsoid) throws IAMException
    {
        // Templates go to the FILE cache namespace, not SERVICEORG, both as a comma-joined
        // template-id list and as per-template entries written in one putMultiVO.
        List<InvitationTemplate> templates = serviceOrgAPIImpl.getAllInvitationTemplates(orgType, zsoid);
        if(templates != null && templates.size() > 0)
        {
            HashMap<MemCacheKey,VO> templateCache = new HashMap();
            StringBuilder sb = new StringBuilder();
            for (InvitationTemplate template : templates)
            {
                MemCacheKey cacheKey = MemCacheConstants.getAppServiceInvitationTemplateKey(orgType, zsoid, template.getTemplateID());
                templateCache.put(cacheKey, template);
                if (sb.length() > 0)
                {
                    sb.append(',');
                }
                sb.append(template.getTemplateID());
            }
            // The list string is written before the batch of templates, the same order as in
            // getMemberServiceOrgs.
            MemCacheInternalUtil.putString(MemCacheConstants.FILE, MemCacheConstants.getAppServiceInvitationTemplatesListKey(orgType, zsoid),sb.toString());
            MemCacheInternalUtil.putMultiVO(MemCacheConstants.FILE,templateCache);
        }
        else
        {
            MemCacheInternalUtil.putString(MemCacheConstants.FILE, MemCacheConstants.getAppServiceInvitationTemplatesListKey(orgType, zsoid), null);
        }        
        return templates;
    }

    @Override
    public InvitationTemplate getInvitationTemplate(int orgType, String zsoid, long templateID) throws IAMException {
        // A single template is cached under the same FILE key the list method uses, null included.
        InvitationTemplate template = serviceOrgAPIImpl.getInvitationTemplate(orgType, zsoid, templateID);
        MemCacheInternalUtil.put(MemCacheConstants.FILE, MemCacheConstants.getAppServiceInvitationTemplateKey(orgType, zsoid, templateID),template);
        return template;
    }
    
    @Override
	public Map<Integer , List<String>> getChildAppServices(int orgType,String bundleZid)throws IAMException{
		// Reads the cache first. The value is a comma-joined list of "type:zid" pairs that this
		// method writes on a miss and parses back into a map from type to zids on a hit.
		Map<Integer , List<String>> result = null;
		MemCacheKey key = MemCacheConstants.getBundleChildZIDsKey(orgType,bundleZid);
		String value = MemCacheUtil.get(MemCacheConstants.SERVICEORG, key);
		if(value != null)
		{
			// A stored null marker means the bundle is known to have no children, so null is
			// returned without calling the delegate.
			if(MemCacheUtil.isNullValue(value))
			{
				return null;
			}
			result = new HashMap();
			// Parses the cached pairs back into the map. Example: "1:a,1:b,2:c" gives 1 -> [a, b]
			// and 2 -> [c].
			String[] temp = value.split(",");
			for(String data : temp)
			{
				// The part before the first colon is the integer type; the part after it is the
				// child zid.
				String[] typeData = data.split(":");
				int type = IAMUtil.getInt(typeData[0]);
				if(!result.containsKey(type))
				{
					result.put(type, new ArrayList());
				}
				result.get(type).add(typeData[1]);
			}
		}
		else
		{
			// On a cache miss the delegate's map is encoded back into the same "type:zid" format.
			// A null or empty map is stored as null.
			result = serviceOrgAPIImpl.getChildAppServices(orgType,bundleZid);
			if(result != null && !result.isEmpty())
			{
				StringBuilder sb = new StringBuilder();
				for(Integer type : result.keySet())
				{
					for(String zid : result.get(type))
					{
						if (sb.length() > 0)
						{
							sb.append(',');
						}
						// Every zid under a type is written as its own pair, so a type with three
						// zids produces three pairs.
						sb.append(type+":"+zid);
					}
				}
				MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, key, sb.toString());
			}
			else
			{
				// Caching null here lets the null-marker check above skip the delegate on later
				// calls.
				MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, key, null);
			}
		}
		return result;
	}

}
