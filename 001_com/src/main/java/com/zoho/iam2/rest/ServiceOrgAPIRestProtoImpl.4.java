package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgDomain;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.VO;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternal.RESOURCE;
import com.zoho.accounts.AccountsInternal.ServiceOrgDomainURI;
import com.zoho.accounts.AccountsInternal.ServiceOrgMemberURI;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.RESTConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * REST proto implementation of the service organisation API.
 */
public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI
{

    private static final Logger LOGGER = Logger.getLogger(ServiceOrgAPIRestProtoImpl.class.getName());

    public List<ServiceOrgMember> getMembers (int orgType, String orgIdentifier, int memberStatus, int userRole, int start, int limit) throws IAMException 
    {
        // A blank identifier or "-1" means "no org", so null is returned without any request being
        // made.
        if(!(IAMUtil.isValid(orgIdentifier)) || "-1".equalsIgnoreCase(orgIdentifier))
        {
            return null;
        }

        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType,orgIdentifier,orgType);
        ServiceOrgMemberURI.ServiceOrgMemberURIQueryString qs = uri.getQueryString();
        Criteria criteria = null;
        if(userRole != -1 )
        {
            criteria = new Criteria(RESOURCE.SERVICEORGMEMBER.USER_ROLE,userRole);
        }
        
        Criteria sorgcriteria = null;
        // Only -3, -2, 0, 1 and 2 are handled. Any other value, such as -1, adds neither a filter
        // nor the header, so the server's default criteria stay in force.
        switch (memberStatus)
        {
            case -3:
                sorgcriteria = new Criteria(RESOURCE.SERVICEORGMEMBER.IS_ACTIVE,1);
                sorgcriteria = sorgcriteria.and(new Criteria(RESOURCE.SERVICEORGMEMBER.IS_ACTIVE,0));
                sorgcriteria.and(new Criteria(RESOURCE.SERVICEORGMEMBER.IS_ACTIVE,3));
                break;
            case -2:
                // Status -2 adds no IS_ACTIVE filter and instead sends a header asking the server
                // to skip its default criteria, so members are not narrowed by status.
                uri.addHeader(RESTConstants.HTTPHeader.IGNORE_DEFAULT_CRITERIA, "true"); 
                break;
            case 0:
            case 1:
            case 2:
                sorgcriteria = new Criteria(RESOURCE.SERVICEORGMEMBER.IS_ACTIVE,memberStatus);
                break;  
        }
        // Role and status filters are ANDed when both exist, and either is used alone otherwise.
        // With neither, no criteria are set on the query.
        if(criteria == null && sorgcriteria != null)
        {
            criteria = sorgcriteria;
        }
        else if(criteria != null && sorgcriteria != null)
        {
            criteria = criteria.and(sorgcriteria);
        }
        if(criteria != null)
        {
           qs.setCriteria(criteria); 
        }
        // Paging values go to the query unchanged, with no bounds check here.
        qs.setLimit(start, limit);
        
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] members = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[]) RestProtoUtil.GETS(uri);
        
        // A null response is passed on as null, not as an empty list, so callers must handle both
        // null and an empty result.
        if (members == null)
        {
            return null;
        }
        
        List<ServiceOrgMember> serviceOrgList = new ArrayList<>(members.length);
        
        for (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member : members)
        {
            serviceOrgList.add(ProtoToZliteUtil.toServiceOrgMember(member));
        }
        
        return serviceOrgList;
        
    }


    @Override
    public Iterator<ServiceOrgMember> getMembersIterator(int orgType, long zsoid) throws IAMException
    {
        throw new UnsupportedOperationException("VOIterator is not Supported here."); // No I18N
    }

    public Iterator<ServiceOrgMember> getMembersIterator(int orgType, long zsoid, int userRole) throws IAMException
    {
        throw new UnsupportedOperationException("VOIterator is not Supported here."); // No I18N
    }

    public Iterator<ServiceOrgMember> getMembersIterator(int orgType, String orgIdentifier, int memberStatus, int userRole) throws IAMException
    {
        throw new UnsupportedOperationException("VOIterator is not Supported here."); // No I18N
    }

    @Override
    public long getMemberCount(int orgType, long zsoid) throws IAMException
    {
        // -1 is returned as a marker without a request, so it can be told apart from an org with
        // zero members.
        if(zsoid == -1)
        {
            return -1;
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        return RestProtoUtil.COUNT(AccountsInternal.getServiceOrgMemberURI(orgOrgType,zsoid,orgType));
    }


    @Override
    public long getMemberCount(int orgType, String orgIdentifier, int status) throws IAMException 
    {
        if(!(IAMUtil.isValid(orgIdentifier)) || "-1".equals(orgIdentifier))
        {
            return -1;
        }

        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        ServiceOrgMemberURI sorgMem = AccountsInternal.getServiceOrgMemberURI(orgOrgType,orgIdentifier,orgType);
        ServiceOrgMemberURI.ServiceOrgMemberURIQueryString queryString = sorgMem.getQueryString();
        Criteria criteria = null;
        // Uses the same status codes as getMembers, but there is no role filter. Unhandled codes
        // leave the default criteria in place.
        switch (status){
            case -3:
                criteria = new Criteria(RESOURCE.SERVICEORGMEMBER.IS_ACTIVE,1);
                criteria = criteria.and(new Criteria(RESOURCE.SERVICEORGMEMBER.IS_ACTIVE,0));
                criteria.and(new Criteria(RESOURCE.SERVICEORGMEMBER.IS_ACTIVE,3));
                break;
            case -2:
                sorgMem.addHeader(RESTConstants.HTTPHeader.IGNORE_DEFAULT_CRITERIA, "true"); 
                break;
            case 0:
            case 1:
            case 2:
                criteria = new Criteria(RESOURCE.SERVICEORGMEMBER.IS_ACTIVE,status);
                break;
        }
        if(criteria != null)
        {
            queryString.setCriteria(criteria);
        }
        return RestProtoUtil.COUNT(sorgMem);
    }

    public boolean isDomainExists(int orgType, String domain) throws IAMException
    {
        // A domain exists when the lookup through the shared service-org API returns a non-null
        // result.
        return Util.serviceOrgAPI.getDomain(orgType, domain)!=null;
    }

    public boolean addDomain(int orgType, long zsoid, ServiceOrgDomain serviceOrgDomain) throws IAMException
    {
        // The name is validated before the org is looked up, so a malformed domain fails with
        // SORG104 without any remote call. After that, a missing org gives SORG108 and a disabled
        // org gives SORG111.
        if(!IAMUtil.isValidPortalName(serviceOrgDomain.getDomain()))
        {
            throw new IAMException(IAMErrorCode.SORG104);
        }
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if(serviceOrg == null)
        {
            throw new IAMException(IAMErrorCode.SORG108);
        }
        if(!serviceOrg.isEnabled())
        {
            throw new IAMException(IAMErrorCode.SORG111);
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.Builder domainB = AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.newBuilder();
        // The org id is sent in its string form, and every other field is copied from the caller's
        // domain object.
        domainB.setZsoid(String.valueOf(zsoid)).setDomain(serviceOrgDomain.getDomain()).setIsPrimary(serviceOrgDomain.isPrimary()).setEnvironment(serviceOrgDomain.getEnvironment()).setDomainType(serviceOrgDomain.getDomainType());
        RestProtoUtil.POST(AccountsInternal.getServiceOrgDomainURI(orgOrgType), domainB.build());
        return true;
    }

    public boolean updateDomain(int orgType, long zsoid, String oldDomain, String newDomain) throws IAMException 
    {
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if(serviceOrg == null)
        {
            throw new IAMException(IAMErrorCode.SORG108);
        }
        if(!serviceOrg.isEnabled())
        {
            throw new IAMException(IAMErrorCode.SORG111);
        }
        // Unlike addDomain, the org checks run before name validation here, so a missing or
        // disabled org is reported even when the names are bad.
        if(!IAMUtil.isValid(oldDomain) || !IAMUtil.isValidPortalName(newDomain))
        {
            throw new IAMException(IAMErrorCode.SORG104);
        }
        AccountsInternalProto.ServiceOrgType.ServiceOrgDomain sod = AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.newBuilder().setDomain(newDomain).build();
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // The PUT targets the old domain and is filtered by zsoid, so it cannot match the same
        // domain under a different org. Only the domain field is sent.
        RestProtoUtil.PUT(AccountsInternal.getServiceOrgDomainURI(orgOrgType, oldDomain).getQueryString().setCriteria(new Criteria(RESOURCE.SERVICEORGDOMAIN.ZSOID, zsoid)).build(), sod);
        return true;
    }

    public boolean updateDomainInfo(int orgType, long zsoid, String domain, boolean primary) throws IAMException
    {
        try
        {
            ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
            if(serviceOrg == null)
            {
                throw new IAMException(IAMErrorCode.SORG108);
            }
            if(!serviceOrg.isEnabled())
            {
                throw new IAMException(IAMErrorCode.SORG111);
            }
            AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.Builder domainB = AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.newBuilder();
            domainB.setIsPrimary(primary);
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            RestProtoUtil.PUT(AccountsInternal.getServiceOrgDomainURI(orgOrgType,domain).getQueryString().setCriteria(new Criteria(RESOURCE.SERVICEORGDOMAIN.ZSOID, zsoid)).build(), domainB.build());
            return true;
        } 
        catch(IAMException e)
        {
            // Only resource error A102 is turned into false. Every other IAMException is rethrown,
            // including the SORG108 and SORG111 raised inside this try.
            if(ResourceException.ResourceErrorCode.A102.getErrorCode().equals(e.getErrorCodeObj().getErrorCode()))
            {
                return false;
            }
            throw e;
        }
    }

    public boolean deleteDomain(int orgType, long zsoid, String domain) throws IAMException
    {
        // Only existence is checked here, so a disabled org can still have its domains deleted.
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if(serviceOrg == null)
        {
            throw new IAMException(IAMErrorCode.SORG108);
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        return RestProtoUtil.DELETE( AccountsInternal.getServiceOrgDomainURI(orgOrgType,domain).getQueryString().setCriteria(new Criteria(RESOURCE.SERVICEORGDOMAIN.ZSOID, zsoid)).build());
    }

    @Override
    public ServiceOrgDomain getDomain(int orgType, String domain) throws IAMException
    {
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        return ProtoToZliteUtil.toServiceOrgDomain((AccountsInternalProto.ServiceOrgType.ServiceOrgDomain)RestProtoUtil.GET(AccountsInternal.getServiceOrgDomainURI(orgOrgType,domain)));
    }

    public List<ServiceOrgDomain> getAllDomains(int orgType, long zsoid) throws IAMException
    {
        ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if(sorg == null)
        {
            return null;
        }
        List<ServiceOrgDomain> result = Util.serviceOrgAPI.getDomains(orgType, zsoid); 
        // A non-production org that is linked to a production org also gets the production org's
        // domains for this org's environment. These are appended to its own list, which is
        // modified in place, or returned alone when its own lookup gave null.
        if(sorg.getEnvironment()!=AccountsConstants.Environment.PRODUCTION.getasInt() && sorg.getProductionZid()!=-1)
        {
            List<ServiceOrgDomain> prodDomains = Util.serviceOrgAPI.getDomains(orgType, sorg.getProductionZid(),sorg.getEnvironment());
            if(prodDomains!=null && !prodDomains.isEmpty())
            {
                if(result==null)
                {
                    result = prodDomains;
                }
                else
                {
                    result.addAll(prodDomains);
                }
            }
        }
        return result;
    }

    @Override
    public List<ServiceOrgDomain> getDomains(int orgType, long zsoid, int environment) throws IAMException
    {
        if(zsoid == -1)
        {
            return null;
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        Criteria crit = new Criteria(RESOURCE.SERVICEORGDOMAIN.ZSOID, zsoid);
        // -1 means any environment, so only the zsoid filter applies.
        if(environment != -1)
        {
            crit = crit.and(new Criteria(RESOURCE.SERVICEORGDOMAIN.ENVIRONMENT,environment));    
        }
        ServiceOrgDomainURI uri = AccountsInternal.getServiceOrgDomainURI(orgOrgType).getQueryString().setCriteria(crit).build();
        AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[] domains = (AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[]) RestProtoUtil.GETS(uri);
        if (domains == null)
        {
            return null;
        }

        List<ServiceOrgDomain> domainList = new ArrayList<>(domains.length);
        for (AccountsInternalProto.ServiceOrgType.ServiceOrgDomain domain : domains)
        {
            domainList.add(ProtoToZliteUtil.toServiceOrgDomain(domain));                
        }
        return domainList;
    }

    @Override
    public List<ServiceOrgDomain> getDomains(int orgType, long zsoid) throws IAMException {
        // Passing -1 as the environment returns domains from all environments.
        return Util.serviceOrgAPI.getDomains(orgType, zsoid, -1);
    }

    public boolean updateServiceOrgProperty(int orgType, long zsoid, String name, String value) throws IAMException
    {
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if(serviceOrg == null)
        {
            throw new IAMException(IAMErrorCode.SORG108);
        }
        if(!serviceOrg.isEnabled())
        {
            throw new IAMException(IAMErrorCode.SORG111);
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // The property name goes both into the URI and into the body.
        RestProtoUtil.POSTonPUT(AccountsInternal.getServiceOrgPropertiesURI(orgOrgType,zsoid,name), AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties.newBuilder().setPropName(name).setPropValue(value).build());
        return true;
    }

    public boolean deleteServiceOrgProperty(int orgType, long zsoid, String name) throws IAMException
    {
        // Only existence is checked here, so a disabled org can still have properties deleted.
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if(serviceOrg == null)
        {
            throw new IAMException(IAMErrorCode.SORG108);
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgPropertiesURI(orgOrgType,zsoid,name));
    }

    public VO getServiceOrgProperties(int orgType, long zsoid) throws IAMException
    {
        if(zsoid == -1)
        {
            return null;
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties[] props = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties[]) RestProtoUtil.GETS(AccountsInternal.getServiceOrgPropertiesURI(orgOrgType,zsoid));
        if(props == null)
        {
            return null;
        }
        // If property names repeat, the later value replaces the earlier one in the map.
        Map<String, Object> map = new HashMap<>(props.length);
        for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties prop : props)
        {
            map.put(prop.getPropName(), prop.getPropValue());
        }
        return new VO(map);
    }

    public boolean addServiceOrgZAID(int orgType, long zsoid, long zaid) throws IAMException
    {
        // A -1 service org returns false, while a missing org throws O101 and an org whose status
        // is not 1 throws O123. The org is checked before the service org, and a missing or
        // disabled service org returns false instead of throwing.
        if(zsoid == -1)
        {
            return false;
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        Org org = Util.ORGAPI.getOrg(zaid);
        if(org == null)
        {
            throw new IAMException(IAMErrorCode.O101);
        }
        if(org.getOrgStatus() != 1)
        {
            throw new IAMException(IAMErrorCode.O123);
        }
        ServiceOrg so = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if(so==null || !so.isEnabled())
        {
            return false;
        }
        RestProtoUtil.POST(AccountsInternal.getServiceOrgZAIDURI(orgOrgType, zsoid), AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID.newBuilder().setZaid(String.valueOf(zaid)).build());
        return true;
    }

    public boolean deleteServiceOrgZAID(int orgType, long zsoid, long zaid) throws IAMException
    {
        // A -1 for either id returns false without making a request.
        if(zsoid == -1 || zaid == -1)
        {
            return false;
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgZAIDURI(orgOrgType, zsoid, zaid));
    }

    public List<Long> getServiceOrgZAIDs(int orgType, long zsoid) throws IAMException
    {
        if(zsoid == -1)
        {
            return null;
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        return ServiceOrgUtil.getServiceOrgZAIDs(orgType, orgOrgType, zsoid);
    }

    /**
     * Makes one remote user lookup per member. Closed or spam users are only logged and are still
     * added to the result. A role or type of -1 is left unset on the builder.
     */
    private List<AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember> convertToMemberProto(List<ServiceOrgMember> members) throws IAMException
    {
        List<AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember> newMembersList = new ArrayList<>(members.size());
        for (ServiceOrgMember member : members)
        {
            String zaid = RestProtoUtil.getZAIDFromZUID(member.getZUID());
            AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(Accounts.getUserURI(zaid, member.getZUID()));
            // status 2 is closed, 5 is spam
            if(user == null || (user.getUserStatus() == 2 || user.getUserStatus() == 5))
            {
                // When the user lookup returns null, the member's own ZUID and a status of -1 are
                // logged.
                LOGGER.log(Level.INFO,"User with zuid - {0} is marked closed/spam with status- {1}",new Object[]{user == null ? String.valueOf(member.getZUID()) : user.getZuid(), user == null ? -1 : user.getUserStatus()});
            }
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
            memberB.setZuid(String.valueOf(member.getZUID()));
            if(member.getUserRole() != -1)
            {
                memberB.setUserRole(member.getUserRole());
            }
            if(member.getUserType() != -1)
            {
                memberB.setUserType(member.getUserType());
            }
            newMembersList.add(memberB.build());
        }
        return newMembersList;
    }
}
