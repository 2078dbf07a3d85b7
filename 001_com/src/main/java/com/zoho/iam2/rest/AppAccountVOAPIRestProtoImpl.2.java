package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.Address;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppAccountVOAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Serves app account membership, roles, policies, addresses and logo info through the Accounts
 * REST resources. Most methods throw AA103 when the app account is missing and AA111 when it is
 * disabled.
 */
public class AppAccountVOAPIRestProtoImpl extends Cacheable implements AppAccountVOAPI
{
	public static final Logger LOGGER = Logger.getLogger(AppAccountVOAPIRestProtoImpl.class.getName());

	// Closes the app account (status 2) only when every one of its services is already closed.
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private boolean checkAndCloseAppAccount(AppAccount app,long memberCount)
	{
		boolean isClosed = false;

		try
		{
			String zaaid = app.getZaaid();
			String zaid = app.getZaid();

			AccountsProto.Account.AppAccount ap = (AccountsProto.Account.AppAccount) Accounts.getAppAccountURI(zaid,app.getZaaid()).addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table()).GET();
			// Returns false without closing when the account is missing, already closed, or has no
			// services at all.
			if(ap != null && ap.getAccountStatus() != 2 && ap.getAppAccountServiceCount() > 0)
			{
				for(AccountsProto.Account.AppAccount.AppAccountService s :ap.getAppAccountServiceList())
				{
					if(s.getAccountStatus()!= 2)
					{
						return false;
					}
				}
			}
			else
			{
				return isClosed;	
			}

			// Renames the screen name on close with a millisecond suffix, e.g. "acme" becomes
			// "acme_closed_12345", and passes the member count as a request attribute.
			Accounts.getAppAccountURI(zaid,zaaid).addAttribute("delete.account.member.count",memberCount).PUT(AccountsProto.Account.AppAccount.newBuilder().setAccountStatus(2).setScreenName(app.getScreenName()+"_closed_"+System.currentTimeMillis()).build());
			isClosed = true;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Exception when closing AppAccount and setting its screenname",e);
		}
		return isClosed;
	}

	@Override
	public boolean addMember(int orgType,long zaaid,long zuid,String zarid) throws IAMException
	{
		// -1 is treated as "no user" and returns false without error.
		if(zuid == -1)
		{
			return false;
		}

		if(!ServiceOrgUtil.isValidRole(orgType, zarid))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA105);
		}

		List<String> zarids = new ArrayList<>();
		zarids.add(zarid);
		return addMember(orgType,zaaid,new AccountMember(String.valueOf(zuid),zarids));	
	}

	@Override
	public boolean addMember(int orgType,long zaaid,AccountMember member) throws IAMException
	{
		if(member == null)
		{
			return false;
		}

		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAcc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		if(!appAcc.isEnabled()) {
			throw new IAMException(IAMException.IAMErrorCode.AA111);
		}

		AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Builder memberB = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder();
		memberB.setZid(String.valueOf(member.getZUID()));
		// A member with no roles is added without any role entries. Every role is validated before
		// the POST, so one invalid role sends nothing.
		if(member.getZarids() != null)
		{
			for(String zarid :member.getZarids())
			{
				if(!ServiceOrgUtil.isValidRole(orgType, zarid))
				{
					throw new IAMException(IAMException.IAMErrorCode.AA105);
				}
				memberB.addAccountMemberRole(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid));
			}
		}
		// -1 means no user type, and the field is left unset.
		if(member.getUserType() != -1)
		{
			memberB.setUserType(member.getUserType());
		}

		RestProtoUtil.POST(Accounts.getAccountMemberURI(Long.valueOf(appAcc.getZOID()), Long.valueOf(zaaid), Integer.valueOf(appAcc.getOrgType())), memberB.build());
		return true;
	}

	public boolean addMembers(int orgType,long zaaid,List<AccountMember> members) throws IAMException
	{
		// Null or empty input returns false before the account lookup.
		if(members == null || members.isEmpty())
		{
			return false;
		}

		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAcc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		if(!appAcc.isEnabled()) 
		{
			throw new IAMException(IAMException.IAMErrorCode.AA111);
		}
		List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> newMembersList = convertToMemberProto(orgType, members);

		// All members are sent in a single POST.
		RestProtoUtil.POST(Accounts.getAccountMemberURI(Long.valueOf(appAcc.getZOID()), Long.valueOf(zaaid), Integer.valueOf(appAcc.getOrgType())), newMembersList.toArray(new AccountsProto.Account.AppAccount.AppAccountService.AccountMember[newMembersList.size()]));

		return true;
	}

	@Override
	public List<AccountMember> _getMembers(int orgType,long zaaid,Long[] zuids) throws IAMException
	{
		// An empty array gives null, not an empty list. More than 1000 ids are rejected with U122.
		if(zuids.length < 1)
		{
			return null;
		}
		else if(zuids.length>1000)
		{
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}

		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAcc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		Accounts.AccountMemberURI uri = (Accounts.AccountMemberURI) Accounts.getAccountMemberURI(Long.valueOf(appAcc.getZOID()), Long.valueOf(zaaid), Integer.valueOf(appAcc.getOrgType())).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID,Criteria.Comparator.IN,(Object[])zuids)).addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table()).build();
		AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] members = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])RestProtoUtil.GETS(uri);
		if(members == null)
		{
			return null;
		}
		List<AccountMember> memberList = new ArrayList<>(members.length);
		for(AccountsProto.Account.AppAccount.AppAccountService.AccountMember member :members)
		{
			memberList.add(ProtoToZliteUtil.toAccountMember(member));
		}
		return memberList;	
	}

	@Override
	public List<AccountMember> _getMembers(int orgType,long zaaid,int type,Long[] zuids) throws IAMException
	{
		if(zuids == null || zuids.length<1)
		{
			return null;
		}
		if(zuids.length>1000)
		{
			throw new IAMException(IAMException.IAMErrorCode.U122);	
		}
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAcc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		// type 2: external members only; type 0: split the users into org and external members
		if(type == 2)
		{

			// External members are read from the service-org member table under the parent org
			// type, not from the account member table.
			int orgOrgType = getParentOrgType(orgType, false);
			AccountsInternal.ServiceOrgMemberURI uri = (AccountsInternal.ServiceOrgMemberURI) AccountsInternal.getServiceOrgMemberURI(Integer.valueOf(orgOrgType), Long.valueOf(zaaid), Integer.valueOf(orgType)).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID,Criteria.Comparator.IN,(Object[])zuids)).addSubResource(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.table()).build();
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] sorgmembers = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[])RestProtoUtil.GETS(uri);
			List<AccountMember> externalMembers = null;
			if(sorgmembers != null)
			{
				externalMembers = new ArrayList<>(sorgmembers.length);
				for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member : sorgmembers)
				{
					externalMembers.add(ProtoToZliteUtil.toAccountMember(member));
				}
				return externalMembers;
			}
		}
		else if(type == 0)
		{
			String orgZaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
			List<Long> orgUsers = new ArrayList<>();
			List<Long> externalUsers = new ArrayList<>();
			// A user whose zaid matches the account's zaid is an org member; every other user is
			// treated as external.
			for(Long zuid :zuids)
			{
				String userZaid = RestProtoUtil.getZAIDFromZUID(zuid);
				if(userZaid.equals(orgZaid))
				{
					orgUsers.add(zuid);	
				}
				else
				{
					externalUsers.add(zuid);
				}
			}
			List<AccountMember> allmem = new ArrayList<>();
			if(!orgUsers.isEmpty())
			{
				// Each part is at most as large as the input, so the 1000 limit checked above
				// still holds for both calls.
				List<AccountMember>	orgMembers = _getMembers(orgType,zaaid,orgUsers.toArray(new Long[orgUsers.size()]));
				if(orgMembers != null)
				{
					allmem.addAll(orgMembers);
				}
			}

			if(!externalUsers.isEmpty())
			{
				List<AccountMember> externalMembers = _getMembers(orgType,zaaid, 2, externalUsers.toArray(new Long[externalUsers.size()]));
				if(externalMembers != null)
				{
					allmem.addAll(externalMembers);
				}
			}

			// Returns null instead of an empty list, matching the other lookups.
			return !allmem.isEmpty() ? allmem : null;
		}

		return null;
	}

	@Override
	public boolean updateMemberRole(int orgType,long zaaid,long zuid, String zarid) throws IAMException
	{
		return updateMembersRole(orgType,zaaid,new Long[]{zuid},zarid);
	}

	@Override
	public boolean updateMembersRole(int orgType,long zaaid,Long[] zuids,String zarid) throws IAMException
	{
		if(zuids == null || zuids.length<1)
		{
			return false;
		}
		// Role updates accept at most 500 ids, half the read limit.
		if(zuids.length > 500)
		{
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}

		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAcc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		if(!appAcc.isEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.AA111);
		}
		if(! ServiceOrgUtil.isValidRole(orgType, zarid))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA105);
		}
		List<AccountMember> members = Util.appAccountVOAPI.getAccountMembers(orgType, zaaid, zuids);
		if(members == null)
		{
			return false;
		}

		try
		{
			// Zuids that are not members are absent from this list and are skipped silently.
			// Failures are not rolled back, so members handled before a ResourceException keep
			// their new role.
			for(AccountMember member : members)
			{
				List<String> roles = member.getZarids();
				if(roles != null && roles.size()>0)
				{
					// the member already has exactly this role
					if(roles.size()==1 && roles.contains(zarid))
					{
						continue;
					}
					Accounts.getAccountMemberRoleURI(Long.valueOf(appAcc.getZOID()), Long.valueOf(appAcc.getZAAID()),Integer.valueOf(appAcc.getOrgType()),member.getZuid()).DELETE();
				}
				Accounts.getAccountMemberRoleURI(Long.valueOf(appAcc.getZOID()), appAcc.getZaaid(),Integer.valueOf(appAcc.getOrgType()),member.getZuid()).POST(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid).build());
			}
		}
		catch(ResourceException re)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101,re);
		}
		return true;
	}

	public boolean updateMemberRoles(int orgType, String zaaid, String zuid, String[] zarids) throws IAMException
	{
		if(zarids == null || zarids.length < 1){
			return false;
		}
		AccountMember member = Util.appAccountVOAPI.getMember(orgType,IAMUtil.getLong(zaaid),IAMUtil.getLong(zuid));
		if(member == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA123);
		}

		List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole> memberRolesList = new ArrayList<AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole>();

		for(String zarid : zarids)
		{
			// Only roles the member lacks are validated and posted; roles already held are kept as
			// they are.
			if(!member.getZarids().contains(zarid))
			{
				if(!ServiceOrgUtil.isValidRole(orgType, zarid))
				{
					throw new IAMException(IAMException.IAMErrorCode.AA105);
				}
				memberRolesList.add(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid).build());
			}
		}
		Accounts.AccountMemberRoleURI uri = Accounts.getAccountMemberRoleURI(member.getZaid(), zaaid,Integer.valueOf(orgType), zuid);
		if(!memberRolesList.isEmpty())
		{
			RestProtoUtil.POST(uri, memberRolesList.toArray(new AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole[memberRolesList.size()])) ;
		}	
		// remove every role that is not in the given list
		uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID,Criteria.Comparator.NOT_IN,(Object[])zarids));
		RestProtoUtil.DELETE(uri);
		return true;
	}

	public boolean changeOrgUserRole(int orgType,long zaaid, long zuid) throws IAMException
	{
		String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true);
		return Util.appAccountAPI.changeOrgUserRole(orgType, zaaid,zuid,serviceName);
	}

	public Map<String, List<Long>> changeOrgUserRole(int orgType,long zaaid, List<Long> zuids) throws IAMException
	{
		Map<String, List<Long>> result = new HashMap<>();
		String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true);
		// Checked once here, before any user is processed.
		if(serviceName == null)
			throw new IAMException(IAMException.IAMErrorCode.AA100);

		for(long zuid : zuids) 
		{

			String output = null;
			try
			{
				// The key is "true" or "false" from the boolean, or the IAMException error code,
				// e.g. {"true":[1,2], "AA103":[3]}. Any other exception type stops the loop.
				output = Util.appAccountAPI.changeOrgUserRole(orgType,zaaid,zuid,serviceName)+"";
			}
			catch(IAMException e)
			{
				output = e.getErrorCode();
			}
			if(result.get(output) == null)
			{
				result.put(output,new ArrayList<>());
			}
			result.get(output).add(zuid);
		}
		return result;
	}

	public boolean updateAppAccountPolicy(int orgType,long zaaid,String policyName,String policyValue) throws IAMException
	{
		AppAccount appAc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		if(!appAc.isEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.AA111);
		}
		RestProtoUtil.POSTonPUT(Accounts.getAppAccountPolicyURI(Long.valueOf(appAc.getZOID()), Long.valueOf(zaaid),policyName), AccountsProto.Account.AppAccount.AppAccountPolicy.newBuilder().setPolicyKey(policyName).setPolicyValue(policyValue).build());
		return true;
	}

	public boolean deleteAppAccountPolicy(int orgType,long zaaid,String policyName) throws IAMException
	{
		AppAccount appAc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		if(!appAc.isEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.AA111);
		}
		return RestProtoUtil.DELETE(Accounts.getAppAccountPolicyURI(Long.valueOf(appAc.getZOID()), Long.valueOf(zaaid), policyName));

	}

	public boolean updateAppAccountAddress(int orgType,long zaaid,int addressType,Address address) throws IAMException
	{
		AppAccount appAc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		// The type is checked before the null test, so deleting an address also needs a valid
		// type.
		if(!AccountsConstants.AddressType.isValidType(addressType))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z227);
		}
		// a null address removes the stored one
		if(address != null)
		{
			AccountsProto.Account.AppAccount.AppAccountAddress appAccountAddress = ProtoToZliteUtil.toAppAccountAddress(addressType,address);

			RestProtoUtil.POSTonPUT(Accounts.getAppAccountAddressURI(appAc.getZOID(),zaaid, addressType), appAccountAddress);
		}
		else
		{
			RestProtoUtil.DELETE(Accounts.getAppAccountAddressURI(appAc.getZOID(),zaaid, addressType));	
		}
		return true;
	}

	public List<AppAccount> getAppAccounts(int orgType,long zuid, String zarid) throws IAMException
	{
		if(!IAMUtil.isValid(zarid) && !ServiceOrgUtil.isValidRole(orgType, zarid))
		{
			return null;
		}

		int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
		// -1 means the org type has no parent type to query under.
		if(porgType == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}

		String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
		if(zaid == null)
		{
			return null;
		}

		// Matches accounts where this user is a member holding exactly this role.
		Criteria criteria  = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID,Long.valueOf(zuid)).and(Accounts.RESOURCE.ACCOUNTMEMBER.ZARID,zarid);
		AccountsProto.Account.AppAccount[] appAccounts = (AccountsProto.Account.AppAccount[]) RestProtoUtil.GETS(AppModelUtil.getAppAccountURI(zaid,porgType,-1L,orgType,criteria));
		if(appAccounts == null)
		{
			return null;
		}

		List<AppAccount> appAccountList = new ArrayList<>(appAccounts.length);
		for(AccountsProto.Account.AppAccount appAccount :appAccounts)
		{
			appAccountList.add(ProtoToZliteUtil.toAppAccount(appAccount));
		}
		return appAccountList;	
	}

	@Override
	public AccountMember getMember(int orgType,long zaaid,long zuid) throws IAMException
	{
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAcc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		AccountsProto.Account.AppAccount.AppAccountService.AccountMember memb = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember) RestProtoUtil.GET(Accounts.getAccountMemberURI(Long.valueOf(appAcc.getZOID()), Long.valueOf(zaaid), Integer.valueOf(orgType), Long.valueOf(zuid)).getQueryString().addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table()).build());
		if(memb != null){
			return ProtoToZliteUtil.toAccountMember(memb);
		}
		else{
			// A user who is not a direct member may still be an external member.
			return getExternalMember(orgType, zaaid, zuid);
		}
	}

	@Override
	public boolean isMember(int orgType,long zaaid,long zuid) throws IAMException
	{
		return Util.appAccountVOAPI.getMember(orgType, zaaid, zuid) != null;
	}

	@Override
	public boolean isAppAccountLogoExist(int orgType,long zaaid) throws IAMException
	{
		
		// Returns false when the zaid cannot be resolved.
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(zaid != null)
		{
			return RestProtoUtil.GET(Accounts.getAppAccountLogoURI(zaid,zaaid)) != null;
		}
		return false;
	}

	
	public VOMap<Object> getAppAccountLogoInfo(int orgType,long zaaid) throws IAMException
	{
		
		// Returns null when the zaid cannot be resolved or no logo is stored.
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(zaid != null)
		{
			AccountsProto.Account.AppAccount.AppAccountLogo logo = (AccountsProto.Account.AppAccount.AppAccountLogo) RestProtoUtil.GET(Accounts.getAppAccountLogoURI(zaid,zaaid));
			if(logo == null)
			{
				return null;
			}
			VOMap<Object> vomap = new VOMap<>();
			// Defaults when a field is absent: the public permission value as a string, and -1 for
			// both times.
			vomap.put("view_permission",logo.hasViewPermission() ? String.valueOf(logo.getViewPermission()) : PhotoUtil.Permission.PUBLIC.value+"");
			vomap.put("modified_time", logo.hasModifiedTime() ? logo.getModifiedTime() : -1L);
			vomap.put("created_time",logo.hasCreatedTime() ? logo.getCreatedTime() : -1L);
			return vomap;
		}
		return null;
	}

}
