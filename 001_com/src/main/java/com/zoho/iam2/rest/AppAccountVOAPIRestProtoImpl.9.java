package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppAccountVOAPI;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrgDomain;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings({"serial","unused"})
public class AppAccountVOAPIRestProtoImpl extends Cacheable implements AppAccountVOAPI 
{
	public static final Logger LOGGER = Logger.getLogger(AppAccountVOAPIRestProtoImpl.class.getName());
	
	private AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember getAsSorgMember(long zuid, String[] zarids) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
		AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(Accounts.getUserURI(zaid, Long.valueOf(zuid)));
		// A missing, closed or spam user is only logged. The member is still built and returned.
		if(user == null || user.getUserStatus() == 2 || user.getUserStatus() == 5) //2 and 5 are the closed and spam statuses
		{
			LOGGER.log(Level.INFO,"User with zuid - {0} is marked closed/spam with status- {1}",new Object[]{zuid, user == null ? null : Integer.valueOf(user.getUserStatus())});
		}
		
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
		memberB.setZuid(String.valueOf(zuid));
		memberB.setUserRole(AppServiceMember.UserRole.EXTERNAL_USER.getRoleInt());
		memberB.setUserType(4);
		// Each zarid becomes one role entry. An empty array gives a member with no roles.
		for(String zarid : zarids)
		{
			memberB.addServiceOrgMemberRole(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole.newBuilder().setZarid(zarid));
		}
		return memberB.build();
	}
	
	public List<AccountMember> getExternalMembers(int orgType, long zaaid, String zarid, int start, int limit) throws IAMException
	{
		return getExternalMembers(orgType, zaaid, -1 , zarid, start, limit);
	}
	private List<AccountMember> getExternalMembers(int orgType, long zaaid, int memberStatus, String zarid, int start, int limit) throws IAMException
	{
		int orgOrgType = getParentOrgType(orgType, false);
		
		// Fails with AA122 before any member query when the app account does not exist.
		AppAccount currAppAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		
		if(currAppAcc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA122);
		}
		
		AccountsInternal.ServiceOrgMemberURI uri =  AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType);
		AccountsInternal.ServiceOrgMemberURI.ServiceOrgMemberURIQueryString qs =  uri.getQueryString();
		qs.setLimit(start, limit);
		
		Criteria criteria = null;
		
		// A zarid of null, invalid or "-1" means no role filter. Any other zarid must be a valid
		// role for orgType, or AA105 is thrown.
		if(IAMUtil.isValid(zarid) && !"-1".equals(zarid) )
		{
			if(!ServiceOrgUtil.isValidRole(orgType, zarid))
			{
				throw new IAMException(IAMException.IAMErrorCode.AA105);
			}
			criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.ZARID,zarid);
		}
		Criteria criteria2 = null;
		// A memberStatus of -1, or any value without a case here, adds no status filter. Values 0,
		// 1 and 2 are matched against IS_ACTIVE as given.
		switch(memberStatus)
		{
			case 0 :
			case 1 :
            case 2 :
            	criteria2 = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, memberStatus);
            	break;
            	
            case -2 : //both active and inactive
            	criteria2 = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, 1).or(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, 0));
            	break;
		}
		
		// A status filter alone is set here. When a role filter is also present, the two are
		// joined into criteria and set below.
		if(criteria == null && criteria2 != null)
		{
			qs.setCriteria(criteria2);
		}
		else if(criteria != null && criteria2 != null)
		{
			criteria.and(criteria2);
		}
		
		if(criteria != null)
		{
			qs.setCriteria(criteria);
		}
		
		qs.addSubResource(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.table());
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] members = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[]) RestProtoUtil.GETS(uri);
		// Null, not an empty list, when the GET gives no array.
		if(members == null)
		{
			return null;
		}
		List<AccountMember> serviceOrgList = new ArrayList<>(members.length);

		for( AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember  member :  members)
		{
			serviceOrgList.add(ProtoToZliteUtil.toAccountMember(member));
		}
		return serviceOrgList;
	}
	
	private List<Long> getExternalAppAccountIds(int orgType, long zuid) throws IAMException
	{
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
		AccountsConstants.OrgType oit = AccountsConstants.OrgType.valueOf(orgOrgType, false, true);
		
		AccountsInternalConst.OrgTypeDetail det = AccountsInternalConst.OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(oit);
		// Null here means the org type has no external user support. It is kept apart from an
		// empty result.
		if(!det.isExternalUserSupportAdded())
		{
			return null;
		}
		// The literal stands where a zaaid goes in the other calls, so the lookup is by orgType
		// and zuid only.
		AccountsInternal.ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType,"_@DOUBLE_SLASH@",orgType, zuid);
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] members = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[]) RestProtoUtil.GETS(uri);
		if(members == null)
		{
			return null;
		}
		List<Long> zaaids = new ArrayList<>();
		for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember mem : members )
		{
			// The zaaid is taken from the parent's zsoid of each membership.
			zaaids.add(Long.valueOf(IAMUtil.getLong(mem.getParent().getZsoid())));
		}
		return zaaids;
	}
	
	private AccountMember getExternalMember(int orgType, long zaaid, long zuid) throws IAMException
	{
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
		AccountsConstants.OrgType oit = AccountsConstants.OrgType.valueOf(orgOrgType, false, true);
		
		AccountsInternalConst.OrgTypeDetail det = AccountsInternalConst.OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(oit);
		// Null when external users are not supported or the member does not exist.
		if(!det.isExternalUserSupportAdded())
		{
			return null;
		}
		
		AccountsInternal.ServiceOrgMemberURI uri = (AccountsInternal.ServiceOrgMemberURI) AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType, zuid).getQueryString().addSubResource(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.table()).build();
		
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember) RestProtoUtil.GET(uri);
		
		if(member == null)
		{
			return null;
		}
		return ProtoToZliteUtil.toAccountMember(member);
	}
	
	@Override
	public boolean deleteExternalMember( int orgType, long zaaid, long zuid) throws IAMException
	{
		int orgOrgType = getParentOrgType(orgType, false);
		
		try
		{
			return AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType, zuid).DELETE();
		}
		catch (ResourceException e)
		{
			// The resource error code and message are carried over into the IAMException.
			throw new IAMException(e.getErrorCodeObj().getErrorCode() , e.getErrorMessage());
		}
	}
	
	public boolean deleteExternalData( int orgType, long zaaid) throws IAMException
	{
		int orgOrgType = getParentOrgType(orgType, false);
		
		try
		{
			// Deletes the whole sub-service of orgType under zaaid. Returns true whenever no
			// ResourceException is thrown.
			AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zaaid, orgType).DELETE();
			return true;
		}
		catch (ResourceException e)
		{
			throw new IAMException(e.getErrorCodeObj().getErrorCode() , e.getErrorMessage());
		}
	}
	
	public List<AccountMember> getMembers(int orgType, long zaaid, String zarid, int type, int start, int limit) throws IAMException
	{
		return getMembers(orgType, zaaid, -1, zarid, type, start, limit);
	}
	
	public List<AccountMember> getMembers(int orgType, long zaaid, int memberStatus, String zarid, int type, int start, int limit) throws IAMException
	{
		if(type == 1)
		{
			return Util.appAccountVOAPI.getMembers(orgType, zaaid, memberStatus, zarid, start, limit);
		}
		else if(type == 2)
		{
			return getExternalMembers(orgType, zaaid, memberStatus, zarid, start, limit);
		}
		else if(type == 0)
		{
			int count = (int) Util.appAccountVOAPI.getMemberCount(orgType, zaaid, memberStatus, zarid);
			// Type 0 pages over org members followed by external members. The org member count
			// decides whether the page lies wholly in one list or spans both.
			if(count >= (start + limit) )
			{
				return Util.appAccountVOAPI.getMembers(orgType, zaaid, memberStatus, zarid, start, limit);
			}
			else if( count < start )
			{
				start = start - count;
				return getExternalMembers(orgType, zaaid, memberStatus, zarid, start, limit);
			}
			else //mixed case
			{
				// Mixed page: org members come first, then external members fill what is left.
				// With count 10, start 8, limit 5: start becomes 7, appacount is 3, org members 7
				// to 9 are read, then external members from 0 with limit 2.
				if(start != 0)
				{
					start--;
				}
				int appacount = count - start;
				List<AccountMember> allmem = new ArrayList<>();
				if(appacount > 0)
				{
					List<AccountMember> ormem = Util.appAccountVOAPI.getMembers(orgType, zaaid, memberStatus, zarid, start, appacount);
					if(ormem != null)
					{
						allmem.addAll(ormem);
					}
					
					start = 0;
					limit -= appacount;
				}
				else
				{
					start -= count;
				}
				if(limit > 0)
				{
					List<AccountMember> extmem = getExternalMembers(orgType, zaaid, memberStatus, zarid, start, limit);
					if(extmem != null)
					{
						allmem.addAll(extmem);
					}
				}
				return allmem;
			}
		}
		// Any type other than 0, 1 or 2 gets null, not an empty list.
		return null;
		
	}
	
	// These iterator forms always throw. Callers must use the paged getMembers calls instead.
	public Iterator<AccountMember> getMembersIterator(int orgType, long zaaid, String zarid, int userType) throws IAMException
	{
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}
	
	public Iterator<AccountMember> getMembersIterator(int orgType, long zaaid, int memberStatus, String zarid, int userType) throws IAMException
	{
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}
	
	@Override
	public Iterator<AccountMember> getExternalMembersIterator(int orgType, long zaaid, String zarid) throws IAMException
	{
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}
	
	@Override
	public List<AccountMember> getAccountMembers(int orgType, long zaaid, Long[] zuids) throws IAMException
	{
		return Util.appAccountVOAPI._getMembers(orgType, zaaid, zuids);
	}
	
	public List<AccountMember> getExternalMembers(int orgType,long zaaid,Long[] zuids) throws IAMException
	{
		return Util.appAccountVOAPI._getMembers(orgType, zaaid, 2, zuids);
	}
	
	public List<Long> getExternalZAAIDsForUser(int orgType, long zuid) throws IAMException
	{
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
		AccountsConstants.OrgType oit = AccountsConstants.OrgType.valueOf(orgOrgType, false, true);
				
		AccountsInternalConst.OrgTypeDetail det = AccountsInternalConst.OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(oit);
		if(!det.isExternalUserSupportAdded())
		{
			return null;
		}
		
		// The sub-service criteria is applied both to the top-level query and to the sub-resource.
		// This keeps both limited to orgType.
		Criteria subSercriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE, orgType);
		Criteria memberCriteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID,zuid);
		
		AccountsInternal.ServiceOrgURI sorgUri =(AccountsInternal.ServiceOrgURI) AccountsInternal.getServiceOrgURI(orgOrgType, "_@DOUBLE_SLASH@").getQueryString().setCriteria(memberCriteria.and(subSercriteria))
												.addSubResource(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.table(),subSercriteria).build();
		try
		{
			AccountsInternalProto.ServiceOrgType.ServiceOrg[] serviceOrgs = sorgUri.GETS();
			// Null for both no result and an empty result.
			if(serviceOrgs == null || serviceOrgs.length==0)
			{
				return null;
			}
			List<Long> zaaids = new ArrayList<>();
			for(AccountsInternalProto.ServiceOrgType.ServiceOrg sorg : serviceOrgs)
			{
				zaaids.add(Long.valueOf(sorg.getZsoid()));
			}
			// Results can come in more than one batch. Every later batch is read so that no zaaid
			// is dropped.
			if(sorgUri.hasNext())
			{
				while(sorgUri.hasNext())
				{
					serviceOrgs = sorgUri.next();
					for(AccountsInternalProto.ServiceOrgType.ServiceOrg sorg : serviceOrgs)
					{
						zaaids.add(Long.valueOf(sorg.getZsoid()));
					}
					
				}
			}
			
			return zaaids;
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.INFO,"Exception while fetching external appaccounts for {0} - {1}",new Object[]{zuid,e});
		}
		return null;
	}
	
	public void setAppAccountUserLicense(int type, long zaaid, String licValue) throws IAMException, ResourceException 
	{
		// Checks run in order: a valid value, a zaid resolved from zaaid, then the app account
		// status. Only after all three is the NO_OF_USERS license written.
		if(!IAMUtil.isValid(licValue))
		{	
			throw new IAMException(IAMException.IAMErrorCode.L105);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid)){
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		validateAppAccountStatus( type,zaaid);
		com.zoho.accounts.Accounts.getAppAccountLicenseURI(zaid, zaaid, type, AccountsConstants.LicenseAttributes.NO_OF_USERS.dbValue())
				.POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense.newBuilder().setLicenseAttributeValue(licValue).build());
	}
	
	public String getAppAccountUserLicense(int type,long zaaid) throws IAMException, ResourceException 
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		validateAppAccountStatus(type, zaaid);
		AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense lic = com.zoho.accounts.Accounts.getAppAccountLicenseURI(zaid, zaaid, type,  AccountsConstants.LicenseAttributes.NO_OF_USERS.dbValue()).GET();
		// Null when no valid license record is found.
		if(IAMUtil.isValid(lic))
		{
			return lic.getLicenseAttributeValue();
		}
		else
		{	
			return null;
		}
	}
	
	@Override
	public ServiceOrgDomain getDomain(int orgType,String domain) throws IAMException
	{
		int orgOrgType = getParentOrgType(orgType, false);
		return ProtoToZliteUtil.toServiceOrgDomain( (AccountsInternalProto.ServiceOrgType.ServiceOrgDomain)RestProtoUtil.GET(AccountsInternal.getServiceOrgDomainURI(orgOrgType, domain)));
	}
	
	public List<ServiceOrgDomain> getDomains(int orgType,long zsoid) throws IAMException
	{
		int orgOrgType = getParentOrgType(orgType, false);
		AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[] domains = (AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[]) RestProtoUtil.GETS(AccountsInternal.getServiceOrgDomainURI(orgOrgType).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGDOMAIN.ZSOID, zsoid)).build());
		if(domains == null)
		{
			return null;
		}
		
		List<ServiceOrgDomain> domainList = new ArrayList<>(domains.length);
		
		for(AccountsInternalProto.ServiceOrgType.ServiceOrgDomain domain : domains)
		{
			domainList.add(ProtoToZliteUtil.toServiceOrgDomain(domain));
		}
		
		return domainList;
	}
	
  public AppAccount getAppAccount(int orgType, String domain) throws IAMException
  {
	  ServiceOrgDomain sod = Util.appAccountVOAPI.getDomain(orgType,domain);
	  // Null when the domain is not registered for orgType.
	  if(sod == null)
	  {
		  return null;
	  }
	  return Util.appAccountVOAPI.getAppAccount(orgType, sod.getZSOID());
  }
  
  public boolean isDomainExists( int orgType,String domain) throws IAMException
  {
	  return Util.appAccountVOAPI.getDomain(orgType, domain) != null;
  }
  
  public VOMap<AppAccount> getAppAccounts( int orgType, String[] domains) throws IAMException
  {
	  int orgOrgType = getParentOrgType(orgType, false);
	  
	  // Null for a null or empty list. More than 1000 domains is refused before any lookup.
	  if(domains == null || domains.length < 1) //just returning null (no error yet) if list is empty. Doesn't make sense bothering the DB
	  {
		  return null;
	  }
	  else if(domains.length > 1000)
	  {
		  throw new IAMException(IAMException.IAMErrorCode.U122);
	  }
	  AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[] sods = (AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[]) RestProtoUtil.GETS(AccountsInternal.getServiceOrgDomainURI(orgOrgType).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGDOMAIN.DOMAIN, Criteria.Comparator.IN, (Object[])domains)).build());
	
	  if(sods == null || sods.length < 1)
	  {
		  return null;
	  }
	  
	  Map<String,String> domainVsZaaid = new HashMap<String, String>(sods.length);
	  List<Long> zaaids = new ArrayList<>(sods.length);
	  
	  for(AccountsInternalProto.ServiceOrgType.ServiceOrgDomain sod : sods)
	  {
		  Long zaaid = IAMUtil.getLong(sod.getZsoid());
		  // Several domains can map to one zaaid. Each zaaid is requested only once.
		  if(!zaaids.contains(zaaid))
		  {
			  zaaids.add(zaaid);//This is to avoid duplicates . 
		  }
		  domainVsZaaid.put(sod.getDomain(), sod.getZsoid());
	  }
	  
	  List<AppAccount> appAccounts = Util.appAccountVOAPI.getAppAccounts(orgType, zaaids.toArray(new Long[zaaids.size()]));
	  
	  if(appAccounts == null || appAccounts.size() < 1)
	  {
		  LOGGER.log(Level.WARNING,"AppAccounts not found for the list of ZAAIDs : {0}",domainVsZaaid);
		  return null;
	  }
	  
	  VOMap<AppAccount> voMap = new VOMap<AppAccount>();
	  Map<String,AppAccount> zaaidVsAppAccount = new HashMap<>(appAccounts.size());
	  
	  for(AppAccount app : appAccounts)
	  {
		  // Keyed by the zaaid string so it matches the zsoid strings in domainVsZaaid.
		  zaaidVsAppAccount.put(app.getZaaid(),  app);
	  }
	  
	  // Keys are the caller's domain strings as given. Domains with no match, or whose app account
	  // was not found, are left out of the map.
	  for(String domain : domains)
	  {
		  // Stored domains are lowercase, so the lookup lowercases. The original spelling is kept
		  // as the key.
		  String zaaid = domainVsZaaid.get(domain.toLowerCase());//stored domains are lowercase
		  
		  if(zaaid != null)
		  {
			 AppAccount app = zaaidVsAppAccount.get(zaaid);
			 if(app != null)
			 {
				 voMap.put(domain, app);
			 }
		  }
	  }
	  return voMap;
  }
}
