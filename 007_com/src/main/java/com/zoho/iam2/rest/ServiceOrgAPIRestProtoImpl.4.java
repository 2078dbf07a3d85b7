package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgDomain;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.ServiceOrgProps;
import com.adventnet.iam.VO;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.RESTConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Service org operations carried out as REST calls with protobuf payloads. Iterator-style member
 * listing is not supported here.
 */
public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI
{
	@Override
	public List<ServiceOrgMember> getMembers(int orgType, String serviceOrgID, int memberStatus, int role, int startIndex, int limit) throws IAMException 
	{
		// A blank id or the "-1" sentinel returns null without any remote call.
		if(!IAMUtil.isValid(serviceOrgID) || "-1".equalsIgnoreCase(serviceOrgID))
		{
			return null;
		}
	
		OrgModelPortalUtil.isValidServiceOrgAPIUsage(orgType, serviceOrgID);
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternal.ServiceOrgMemberURI uri = AppModelUtil.getServiceOrgMemberURI(orgOrgType, serviceOrgID, orgType, null);
		AccountsInternal.ServiceOrgMemberURI.ServiceOrgMemberURIQueryString qs = uri.getQueryString();
		Criteria criteria = null;
		// A role of -1 means no role filter.
		if(role != -1){
			criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.USER_ROLE, role);
		}
		Criteria sorgcriteria=null;
		// Statuses 0, 1, 3 and 4 match IS_ACTIVE exactly. Status 2 uses the closed-member
		// criteria. Status -3 matches any of 1, 0 or 3. Any other value adds no status filter.
		switch(memberStatus)
		{
			case 0		 	:    
			case 1			:    
			case 3		 	: 	
			case 4		 	: 	sorgcriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, memberStatus);break;
			case 2		 	: 	sorgcriteria = AppModelUtil.getCriteriaForClosedServiceOrgMember();break;
			case -3	 		:	sorgcriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, Criteria.Comparator.IN, new Object[]{1, 0, 3});break;
			// -2: fetch every member regardless of the default criteria
			case -2		 	:	uri.addHeader(RESTConstants.HTTPHeader.IGNORE_DEFAULT_CRITERIA, "true");break;
			default			:	break;
		}
		// When both role and status filters exist they are ANDed, otherwise whichever one exists
		// is used alone.
		if(criteria == null && sorgcriteria != null) 
		{
			criteria = sorgcriteria;
		}
		else if(criteria != null && sorgcriteria != null)
		{
			criteria = criteria.and(sorgcriteria);
		}
		if(criteria != null){
			qs.setCriteria(criteria);
		}
		// startIndex and limit page the results on the remote side.
		qs.setLimit(startIndex, limit);
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] members = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[])(RestProtoUtil.GETS(uri));
		// A null result from GETS is returned as null, not as an empty list.
		if(members == null)
		{
			return null;
		}
		List<ServiceOrgMember> serviceOrgList = new ArrayList<ServiceOrgMember>(members.length);
		for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member :members)
		{
			serviceOrgList.add(ProtoToZliteUtil.toServiceOrgMember(member));
		}
		return serviceOrgList;
	}
	
	@Override
	public Iterator<ServiceOrgMember> getMembersIterator(int orgType, long serviceOrgID) throws IAMException {
		
		// Every iterator overload throws, so callers must page with getMembers instead.
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}
	
	public Iterator<ServiceOrgMember> getMembersIterator(int orgType, long serviceOrgId, int role) throws IAMException {
		
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}
	
	public Iterator<ServiceOrgMember> getMembersIterator(int orgType, String serviceOrgID, int memberStatus, int role) throws IAMException {
		
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}
	
	@Override
	public long getMemberCount(int orgType, long serviceOrgID) throws IAMException 
	{
		// The -1 sentinel returns a count of -1 rather than 0, so callers can tell it apart from
		// an empty org.
		if(serviceOrgID == -1)
		{
			return -1;
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		return RestProtoUtil.COUNT(AccountsInternal.getServiceOrgMemberURI(Integer.valueOf(orgOrgType), Long.valueOf(serviceOrgID), Integer.valueOf(orgType)));
	}
	
	@Override
	public long getMemberCount(int orgType, String serviceOrgID, int status) throws IAMException 
	{
		// Blank or "-1" ids return -1 without a remote call.
		if(!IAMUtil.isValid(serviceOrgID) || "-1".equals(serviceOrgID))
		{
			return -1;
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternal.ServiceOrgMemberURI sorgMem = AccountsInternal.getServiceOrgMemberURI(Integer.valueOf(orgOrgType), serviceOrgID, Integer.valueOf(orgType));
		AccountsInternal.ServiceOrgMemberURI.ServiceOrgMemberURIQueryString queryString = sorgMem.getQueryString();
		Criteria criteria = null;
		switch(status)
		{
			// -2: count every member regardless of the default criteria
			case -2		: sorgMem.addHeader(RESTConstants.HTTPHeader.IGNORE_DEFAULT_CRITERIA, "true");break;
			case -3		: criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, Criteria.Comparator.IN, new Object[]{1, 0, 3});break;
			case 0		: 
			case 1		: 
			case 4		: criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, status);break;
			case 2		: criteria = AppModelUtil.getCriteriaForClosedServiceOrgMember();break;
			default		: break;
		}
		if(criteria != null) 
		{
			queryString.setCriteria(criteria);
		}
		return RestProtoUtil.COUNT(sorgMem);
	}
	
	public boolean isDomainExists(int orgType, String portalName) throws IAMException
	{
		return Util.serviceOrgAPI.getDomain(orgType, portalName) != null;
	}
	
	public boolean addDomain(int orgType, long serviceOrgId, ServiceOrgDomain serviceOrgDomainVO) throws IAMException
	{
		// The domain name is checked before the org lookup, so an invalid name fails with SORG104
		// even when the org does not exist.
		if(!IAMUtil.isValidPortalName(serviceOrgDomainVO.getDomain()))
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG104);
		}
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, serviceOrgId);
		if(serviceOrg == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		if(!serviceOrg.isEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG111);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.Builder domainB = AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.newBuilder();
		domainB.setZsoid(String.valueOf(serviceOrgId)).setDomain(serviceOrgDomainVO.getDomain()).setIsPrimary(serviceOrgDomainVO.isPrimary()).setEnvironment(serviceOrgDomainVO.getEnvironment()).setDomainType(serviceOrgDomainVO.getDomainType());
		RestProtoUtil.POST(AccountsInternal.getServiceOrgDomainURI(orgOrgType), domainB.build());
		return true;
	}
	
	public boolean updateDomain(int orgType, long serviceOrgId, String oldportalName, String portalName) throws IAMException
	{
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, serviceOrgId);
		if(serviceOrg == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		if(!serviceOrg.isEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG111);
		}
		// Here the org checks run first, so a missing or disabled org is reported before bad
		// portal names.
		if(!IAMUtil.isValid(oldportalName) || !IAMUtil.isValidPortalName(portalName))
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG104);
		}
		AccountsInternalProto.ServiceOrgType.ServiceOrgDomain sod = AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.newBuilder().setDomain(portalName).build();
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		// The PUT is addressed by the old portal name and limited by ZSOID, so only that org's
		// domain record is renamed.
		RestProtoUtil.PUT(AccountsInternal.getServiceOrgDomainURI(orgOrgType, oldportalName).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGDOMAIN.ZSOID, serviceOrgId)).build(), sod);
		return true;
	}
	
	public boolean updateDomainInfo(int orgType, long serviceOrgId, String portalName, boolean isPrimary) throws IAMException
	{
		// SORG108 and SORG111 thrown inside this try also reach the catch, and they are rethrown
		// unless their code is A102.
		try
		{
			ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, serviceOrgId);
			if(serviceOrg == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.SORG108);
			}
			if(!serviceOrg.isEnabled())
			{
				throw new IAMException(IAMException.IAMErrorCode.SORG111);
			}
			AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.Builder domainB = AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.newBuilder();
			domainB.setIsPrimary(isPrimary);
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			RestProtoUtil.PUT(AccountsInternal.getServiceOrgDomainURI(orgOrgType, portalName).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGDOMAIN.ZSOID, serviceOrgId)).build(), domainB.build());
			return true;
		}
		catch (IAMException iex)
		{
			// Error A102 is turned into a false return. Every other IAMException propagates.
			if(ResourceException.ResourceErrorCode.A102.getErrorCode().equals(iex.getErrorCodeObj().getErrorCode()))
			{
				return false;
			}
			else
			{
				throw iex;
			}
		}
	}
	
	public boolean deleteDomain(int orgType, long serviceOrgID, String portalName) throws IAMException
	{
		// Only existence is checked, so a disabled org's domains can still be deleted.
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, serviceOrgID);
		if(serviceOrg == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgDomainURI(orgOrgType, portalName).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGDOMAIN.ZSOID, serviceOrgID)).build());
	}
	
	@Override
	public ServiceOrgDomain getDomain(int orgType, String portalName) throws IAMException
	{
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		return ProtoToZliteUtil.toServiceOrgDomain((AccountsInternalProto.ServiceOrgType.ServiceOrgDomain)RestProtoUtil.GET(AccountsInternal.getServiceOrgDomainURI(orgOrgType, portalName)));
	}
	
	public List<ServiceOrgDomain> getAllDomains(int orgType, long serviceOrgId) throws IAMException
	{
		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, serviceOrgId);
		if(sorg == null)
		{
			return null;
		}
		List<ServiceOrgDomain> result = Util.serviceOrgAPI.getDomains(orgType, serviceOrgId);
		// A non-production org that has a production zid also gets the production org's domains,
		// filtered to this org's own environment. If its own list is null, the production list is
		// returned on its own.
		if(sorg.getEnvironment() != AccountsConstants.Environment.PRODUCTION.getasInt() && sorg.getProductionZid() != -1)
		{
			List<ServiceOrgDomain> prodDomains = Util.serviceOrgAPI.getDomains(orgType, sorg.getProductionZid(), sorg.getEnvironment());
			if(prodDomains != null && !prodDomains.isEmpty())
			{
				if(result == null)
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
	public List<ServiceOrgDomain> getDomains(int orgType, long orgID, int envCode) throws IAMException
	{
		// The -1 org id returns null. An envCode of -1 means no environment filter.
		if(orgID == -1)
		{
			return null;
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		Criteria crit = new Criteria(AccountsInternal.RESOURCE.SERVICEORGDOMAIN.ZSOID, orgID);
		if(envCode != -1)
		{
			crit=crit.and(new Criteria(AccountsInternal.RESOURCE.SERVICEORGDOMAIN.ENVIRONMENT, envCode));
		}
		AccountsInternal.ServiceOrgDomainURI uri = AccountsInternal.getServiceOrgDomainURI(orgOrgType).getQueryString().setCriteria(crit).build();
		AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[] domains = (AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[])(RestProtoUtil.GETS(uri));
		if(domains == null)
		{
			return null;
		}
		// This is a fresh list, so callers may append to it.
		List<ServiceOrgDomain> domainList = new ArrayList<ServiceOrgDomain>(domains.length);
		for(AccountsInternalProto.ServiceOrgType.ServiceOrgDomain domain:domains)
		{
			domainList.add(ProtoToZliteUtil.toServiceOrgDomain(domain));
		}
		return domainList;
	}
	
	@Override
	public List<ServiceOrgDomain> getDomains(int orgType, long serviceOrgId) throws IAMException
	{
		// This passes -1 so domains from every environment are returned.
		return Util.serviceOrgAPI.getDomains(orgType, serviceOrgId, -1);
	}
	
	public boolean updateServiceOrgProperty(int orgType, long sorgID, String key, String val) throws IAMException
	{
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, sorgID);
		if(serviceOrg == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		if(!serviceOrg.isEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG111);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		RestProtoUtil.POSTonPUT(AccountsInternal.getServiceOrgPropertiesURI(orgOrgType, sorgID, key), AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties.newBuilder().setPropName(key).setPropValue(val).build());
		return true;
	}
	
	public boolean deleteServiceOrgProperty(int orgType, long serviceOrgID, String propName) throws IAMException
	{
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, serviceOrgID);
		if(serviceOrg == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgPropertiesURI(orgOrgType, serviceOrgID, propName));
	}
	
	@Override
	public VO getServiceOrgProperties(int orgType, long serviceOrgID) throws IAMException
	{
		if(serviceOrgID == -1)
		{
			return null;
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties[] props = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties[])(RestProtoUtil.GETS(AccountsInternal.getServiceOrgPropertiesURI(orgOrgType, serviceOrgID)));
		if(props == null)
		{
			return null;
		}
		// If the response repeats a property name, the later value overwrites the earlier one.
		Map<String, Object> map = new HashMap<String,Object>(props.length);
		for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties prop :props)
		{
			map.put(prop.getPropName(), prop.getPropValue());
		}
		return new VO(map);
	}
	
	public ServiceOrgProps getServiceOrgProperty(int orgType, String serviceOrgID, String propName) throws IAMException
	{
		if(!IAMUtil.isValid(propName))
		{
			return null;
		}
		Map<String, ServiceOrgProps> sorgPropsMap=Util.serviceOrgAPI.getServiceOrgProperties(orgType, serviceOrgID);
		// Keys are stored lowercased in getServiceOrgProperties, so the lookup lowercases too and
		// is case-insensitive.
		if(IAMUtil.isValidMap(sorgPropsMap) && sorgPropsMap.containsKey(propName.toLowerCase()))
		{
			return sorgPropsMap.get(propName.toLowerCase());
		}
		else
		{
			return null;
		}
	}
	
	@Override
	public Map<String, ServiceOrgProps> getServiceOrgProperties(int orgType, String serviceOrgId) throws IAMException
	{
		// An orgType of -1 or a blank id returns null.
		if(orgType == -1 || !IAMUtil.isValid(serviceOrgId))
		{
			return null;
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternal.ServiceOrgPropertiesURI sorgPropsURI = AccountsInternal.getServiceOrgPropertiesURI(orgOrgType, serviceOrgId);
		Map<String, ServiceOrgProps> serviceOrgPropsMap = new HashMap<String, ServiceOrgProps>();
		// This walks every page of the properties URI, and a ResourceException on any page aborts
		// with an IAMException carrying the same error code.
		while(sorgPropsURI.hasNext())
		{
			try
			{
				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties[] sorgProps = sorgPropsURI.next();
				if(IAMUtil.isValidArray(sorgProps))
				{
					for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties sorgProp:sorgProps)
					{
						// Names that differ only in case collapse to one key, and the last one
						// read wins.
						serviceOrgPropsMap.put(sorgProp.getPropName().toLowerCase(),ProtoToZliteUtil.toServiceOrgProperty(sorgProp));
					}
				}
			}
			catch(ResourceException re)
			{
				throw new IAMException(re.getErrorCodeObj().getErrorCode(),re.getMessage());
			}
		}
		// An empty result is returned as null, not as an empty map.
		return !serviceOrgPropsMap.isEmpty()?serviceOrgPropsMap : null;
	}
	
	public boolean addServiceOrgZAID(int orgType, long orgId, long zaid) throws IAMException
	{
		if(orgId == -1)
		{
			return false;
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		// a client account's zaid is looked up through its parent org
		String clientZaid = RestProtoUtil.getZAIDFromZAAID(zaid);
		// If a client zaid is resolved, the org is looked up by that id. Otherwise the given zaid
		// itself is used as the org id.
		long orgId1 = Util.isValid(clientZaid)? IAMUtil.getLong(clientZaid):zaid;
		Org org = Util.ORGAPI.getOrg(orgId1);
		// When a client zaid was resolved, the org must have account type CLIENT. A missing org or
		// any other type fails with O101.
		if(org != null && (!Util.isValid(clientZaid) || AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(org.getAccountType())))
		{
			// Only org status 1 may be linked. Any other status fails with O123.
			if(org.getOrgStatus() != 1)
			{
				throw new IAMException(IAMException.IAMErrorCode.O123);
			}
			ServiceOrg so = Util.serviceOrgAPI.getServiceOrg(orgType, orgId);
			// A missing or disabled service org gives false instead of an exception.
			if(so != null && so.isEnabled())
			{
				// The original zaid is posted, not the resolved client zaid.
				RestProtoUtil.POST(AccountsInternal.getServiceOrgZAIDURI(orgOrgType, orgId), AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID.newBuilder().setZaid(String.valueOf(zaid)).build());
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
	}
	
	public boolean deleteServiceOrgZAID(int orgType, long orgId, long zaid) throws IAMException
	{
		// Either id being -1 returns false without a remote call.
		if(orgId == -1 || zaid == -1)
		{
			return false;
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgZAIDURI(orgOrgType, orgId, zaid));
	}
	
	public List<Long> getServiceOrgZAIDs(int orgType, long orgId) throws IAMException
	{
		// The -1 org id returns null.
		if(orgId == -1)
		{
			return null;
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		return ServiceOrgUtil.getServiceOrgZAIDs(orgType, orgOrgType, orgId);
	}
}
