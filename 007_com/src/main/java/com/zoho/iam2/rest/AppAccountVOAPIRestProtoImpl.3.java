package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.Address;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.VO;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.AppAccountVOInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements the app account operations by building Accounts resource URIs and sending them
 * through RestProtoUtil. Most methods first require the app account to exist (AA103), and many
 * also require it to be enabled (AA111).
 */
public class AppAccountVOAPIRestProtoImpl extends Cacheable implements AppAccountVOInternalAPI
{
	public static final Logger LOGGER = Logger.getLogger(AppAccountVOAPIRestProtoImpl.class.getName());

	public boolean deleteAppAccountPolicy(int orgType, long zaaid, String policyName) throws IAMException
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
		return RestProtoUtil.DELETE(Accounts.getAppAccountPolicyURI(appAc.getZOID(), zaaid, policyName));
	}
	
	public boolean updateAppAccountAddress(int orgType, long zaaid, int addressType, Address address) throws IAMException
	{
		AppAccount appAc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		// The address type is checked before any write or delete is sent.
		if(!AccountsConstants.AddressType.isValidType(addressType))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z227);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		// A null address deletes the stored address of this type instead of writing one.
		if(address != null)
		{
			AccountsProto.Account.AppAccount.AppAccountAddress appAccountAddress = ProtoToZliteUtil.toAppAccountAddress(addressType, address);
			Accounts.AppAccountAddressURI appAccountAddressUri = Accounts.getAppAccountAddressURI(appAc.getZOID(), zaaid, addressType);
			// When the converted org type differs from the caller's, the original org type is sent
			// along as ORG_TYPE.
			if(orgOrgType != orgType) // converted org type differs, so pass the original one along
			{
				appAccountAddressUri.addAttribute("ORG_TYPE", String.valueOf(orgType));
			}
			RestProtoUtil.POSTonPUT(appAccountAddressUri, appAccountAddress);
		}
		else
		{
			RestProtoUtil.DELETE(Accounts.getAppAccountAddressURI(appAc.getZOID(), zaaid, addressType));
		}
		return true;
	}
	
	public List<AppAccount> getAppAccounts(int orgType, long zuid, String zarid) throws IAMException
	{
		// Returns null only when zarid fails both the general validity check and the role check
		// for this org type.
		if(!IAMUtil.isValid(zarid) && !ServiceOrgUtil.isValidRole(orgType, zarid))
		{
			return null;
		}
		// A converted org type of -1 means the org type has no parent org, which is reported as
		// AA115.
		int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
		if(porgType == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
		if(zaid == null)
		{
			return null;
		}
		Criteria criteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, zuid).and(Accounts.RESOURCE.ACCOUNTMEMBER.ZARID, zarid);
		AccountsProto.Account.AppAccount[] appAccounts = (AccountsProto.Account.AppAccount[]) RestProtoUtil.GETS(AppModelUtil.getAppAccountURI(zaid, porgType, -1L, orgType, criteria));
		if(appAccounts == null)
		{
			return null;
		}
		List<AppAccount> appAccountList = new ArrayList<AppAccount>(appAccounts.length);
		for(AccountsProto.Account.AppAccount appAccount: appAccounts)
		{
			appAccountList.add(ProtoToZliteUtil.toAppAccount(appAccount));
		}

		return appAccountList;
	}
	
	@Override
	public AccountMember getMember(int orgType, long zaaid, long zuid) throws IAMException
	{
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAcc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		// The role sub-resource is requested so the returned member carries its roles.
		AccountsProto.Account.AppAccount.AppAccountService.AccountMember memb = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember) RestProtoUtil.GET(Accounts.getAccountMemberURI(appAcc.getZOID(), zaaid, orgType, zuid).getQueryString().addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table()).build());
		if(memb != null)
		{
			return ProtoToZliteUtil.toAccountMember(memb);
		}
		// When there is no direct member record, the lookup falls back to external membership, so
		// a null result means neither exists.
		return getExternalMember(orgType, zaaid, zuid);
	}
	
	@Override
	public boolean isMember(int orgType, long zaaid, long zuid) throws IAMException
	{
		// Membership is tested through the shared app account API, so external members count as
		// members as well.
		return Util.appAccountVOAPI.getMember(orgType, zaaid, zuid) != null;
	}
	
	@Override
	public boolean isAppAccountLogoExist(int orgType, long zaaid) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(zaid != null)
		{
			return RestProtoUtil.GET(Accounts.getAppAccountLogoURI(zaid, zaaid)) != null;
		}
		return false;
	}
	
	@Override
	public VOMap<Object> getAppAccountLogoInfo(int orgType, long zaaid) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(zaid != null)
		{
			AccountsProto.Account.AppAccount.AppAccountLogo logo = (AccountsProto.Account.AppAccount.AppAccountLogo) RestProtoUtil.GET(Accounts.getAppAccountLogoURI(zaid, zaaid));
			if(logo == null)
			{
				return null;
			}
			VOMap<Object> vomap = new VOMap<Object>();
			// A logo without an explicit view permission is reported as public. Missing timestamps
			// are reported as -1.
			vomap.put("view_permission", logo.hasViewPermission() ? String.valueOf(logo.getViewPermission()): String.valueOf(PhotoUtil.Permission.PUBLIC.value));
			vomap.put("modified_time", logo.hasModifiedTime()? logo.getModifiedTime() : -1L);
			vomap.put("created_time", logo.hasCreatedTime() ? logo.getCreatedTime() : -1L);
			return vomap;
		}
		return null;
	}
	
	@Override
	public List<AppAccount> getAppAccounts(int orgType, Long[] zaaids) throws IAMException
	{
		// A null or empty id array returns null. More than 1000 ids are rejected with U122.
		if(zaaids == null || zaaids.length < 1)
		{
			return null;
		}
		if(zaaids.length > 1000)
		{
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		
		return _getAppAccounts(orgType, zaaids);
	}

	
	public VOMap<List<Long>> getZAAIDS(int orgType, Long[] zuids) throws IAMException
	{
		if(zuids == null || zuids.length < 1)
		{
			return null;
		}

		// More than 1000 zuids are rejected outright rather than split into batches.
		if(zuids.length > 1000)
		{
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		
		int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
		if(porgType == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		
		// The zaid comes from the first zuid only, so the whole member lookup runs under that one
		// zaid.
		String zaid = RestProtoUtil.getZAIDFromZUID(zuids[0].longValue());
		Criteria criteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, (Object[])zuids);
		AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] members = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[]) RestProtoUtil.GETS(Accounts.getAccountMemberURI(zaid, "_@DOUBLE_SLASH@", orgType).getQueryString().setCriteria(criteria).build());
		if(members == null)
		{
			return null;
		}
		
		// Keys are the member zid strings, each mapping to every zaaid that zid belongs to. A zuid
		// with no membership gets no key.
		VOMap<List<Long>> voMap = new VOMap<List<Long>>();
		for(AccountsProto.Account.AppAccount.AppAccountService.AccountMember member: members)
		{
			String zuid = member.getZid();
			List<Long> zaaids = (List<Long>) voMap.get(zuid);
			if(zaaids == null)
			{
				zaaids = new ArrayList<Long>();
				voMap.put(zuid, zaaids);
			}
			zaaids.add(IAMUtil.getLong(member.getParent().getZaaid()));
		}
		
		return voMap;
	}

	
	@Override
	public AppAccount getAppAccount(int orgType, long zaaid, long zuid) throws IAMException
	{
		// The org type is validated before the app account is looked up.
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
		if(orgOrgType == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA115);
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
		Criteria memberCriteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, zuid);
		// Only an active membership of zuid is included in the fetched app account.
		memberCriteria.and(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, 1);
		AccountsProto.Account.AppAccount appAccount = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(AppModelUtil.getAppAccountURI(appAcc.getZaid(), orgOrgType, zaaid, orgType, memberCriteria));
		return ProtoToZliteUtil.toAppAccount(appAccount);
	}

	
	@Override
	public List<UserEmail> getAppAccountEmails(int orgType, long zaaid) throws IAMException
	{
		return Util.USERAPI.getUserEmail(zaaid);
	}

	public long getMemberCount(int orgType, long zaaid) throws IAMException
	{
		// A status of -1 counts members of every status.
		return Util.appAccountVOAPI.getMemberCount(orgType, zaaid, -1);
	}

	
	@Override
	public long getMemberCount(int orgType, long zaaid, int status) throws IAMException
	{
		return getMemberCount(orgType, zaaid, status, null);
	}

	
	@Override
	public long getMemberCount(int orgType, long zaaid, int status, String zarid) throws IAMException
	{
		return getMemberCount(orgType, zaaid, status, zarid, 1);
	}

	
	@Override
	public long getMemberCount(int orgType, long zaaid, int status, String zarid, int type) throws IAMException
	{
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAcc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		if(!appAcc.isEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.AA111);
		}
		long memCount = 0;
		// A type of 1 counts only app account members, a type of 2 counts only the parent service
		// org members, and any other value sums both counts. The public overloads pass a type of
		// 1.
		if(type != 2) // app account members
		{
			Accounts.AccountMemberURI accURI = Accounts.getAccountMemberURI(appAcc.getZOID(), zaaid, orgType);
			Criteria criteria = null;
			Accounts.AccountMemberURI.AccountMemberURIQueryString queryString = accURI.getQueryString();
			// A status of 2 uses the shared closed-member criteria, -1 applies no status filter,
			// and any other value must equal IS_ACTIVE.
			if(status == 2)
			{
				criteria = AppModelUtil.getCriteriaForClosedAppAccountMember();
			}
			else if(status != -1)
			{
				criteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, status);
			}
			// A null, empty or "-1" zarid means no role filter. Otherwise the role must be valid
			// for this org type, and the role sub-resource is added so the ZARID criteria can be
			// applied.
			if(IAMUtil.isValid(zarid) && !"-1".equals(zarid))
			{
				if(!ServiceOrgUtil.isValidRole(orgType, zarid))
				{
					throw new IAMException(IAMException.IAMErrorCode.AA105);
				}
				if(criteria == null)
				{
					criteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID, zarid);
				}
				else
				{
					criteria.and(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID, zarid));
				}
				queryString.addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table());
			}
			if(criteria != null)
			{
				queryString.setCriteria(criteria);
			}
			memCount += RestProtoUtil.COUNT(accURI);	

		}
		if(type != 1) // members of the parent service org
		{
			int orgOrgType = getParentOrgType(orgType, true);
			// When the org type has no parent org type, the service org count is skipped and adds
			// nothing.
			if(orgOrgType != -1)
			{
				Criteria criteria = null;
				AccountsInternal.ServiceOrgMemberURI sorgMem = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType);
				AccountsInternal.ServiceOrgMemberURI.ServiceOrgMemberURIQueryString queryString = sorgMem.getQueryString();
				if(status == 2)
				{
					criteria = AppModelUtil.getCriteriaForClosedServiceOrgMember();
				}
				else if(status != -1)
				{
					criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE, status);
				}
				// These role rules match the app account branch so that both counts are filtered
				// the same way.
				if(IAMUtil.isValid(zarid) && !"-1".equals(zarid))
				{
					if(!ServiceOrgUtil.isValidRole(orgType, zarid))
					{
						throw new IAMException(IAMException.IAMErrorCode.AA105);
					}
					if(criteria == null)
					{
						criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.ZARID, zarid);
					}
					else
					{
						criteria.and(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.ZARID, zarid));
					}
					queryString.addSubResource(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.table());
				}	
				if(criteria != null)
				{
					queryString.setCriteria(criteria);
				}
				memCount += RestProtoUtil.COUNT(sorgMem);
			}
		}
		return memCount;
	}

	@Override
	public long getInvitedUserCount(int orgType, String zid, int status) throws IAMException
	{
		// An invalid zid yields a count of 0 rather than an error.
		if(!IAMUtil.isValidZid(zid))
		{
			return 0;
		}
		URI uri = null;
		
		if(34 == orgType)
		{
			if(Util.ORGAPI.getOrg(Long.valueOf(zid).longValue()) == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.O101);
			}
			uri = Accounts.getInvitationURI(zid);
			if(status != -1)
			{
				uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, status)).build();
			}
		}
		else
		{
			AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, Long.valueOf(zid).longValue());
			validateAppAccountStatus(appAccount);
			// Invitations are matched through their details rows, using this zaaid and the service
			// name for the org type.
			Criteria detailsCriteria = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zid).and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, ServiceOrgUtil.getServiceNameFromOrgType(orgType, true));
			if(status != -1)
			{
				// For app accounts the status filters REJECT_STATUS, not INVITE_STATUS.
				detailsCriteria.and(Accounts.RESOURCE.INVITATIONDETAILS.REJECT_STATUS, status);
			}
			uri = Accounts.getInvitationURI(appAccount.getZaid()).getQueryString().setCriteria(detailsCriteria).build();
		}
		return RestProtoUtil.COUNT(uri);
	}

	
	@Override
	public boolean isAppAccountFaviconExist(int orgType, long zaaid) throws IAMException
	{
		try
		{
			if(Util.appAccountVOAPI.getAppAccount(orgType, zaaid) == null)
			{
				return false;
			}
			return AccountsSetup.getInstance().isDFileExist(PhotoUtil.Size.FAVICON.getFileName(PhotoUtil.Type.APPACCOUNT, String.valueOf(zaaid)));
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, null, e);
			return false;
		}
		
	}

	
	@Override
	public VO getAppAccountPolicies(int orgType, long zaaid) throws IAMException
	{
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAcc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		if(!appAcc.isEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.AA111);
		}
		AccountsProto.Account.AppAccount.AppAccountPolicy[] pols = (AccountsProto.Account.AppAccount.AppAccountPolicy[]) RestProtoUtil.GETS(Accounts.getAppAccountPolicyURI(appAcc.getZOID(), zaaid));
		if(pols == null)
		{
			return null;
		}
		// A policy key that appears more than once keeps the value of the last policy with that
		// key.
		Map<String, Object> map = new HashMap<String, Object>(pols.length);
		for(AccountsProto.Account.AppAccount.AppAccountPolicy policy: pols)
		{
			map.put(policy.getPolicyKey(), policy.getPolicyValue());
		}
		return new VO(map);
	}

	
	@Override
	public Address getAppAccountAddress(int orgType, long zaaid, int addressType) throws IAMException
	{
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAcc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		if(!appAcc.isEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.AA111);
		}
		if(!AccountsConstants.AddressType.isValidType(addressType))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z227);
		}
		AccountsProto.Account.AppAccount.AppAccountAddress appAccountAddress = (AccountsProto.Account.AppAccount.AppAccountAddress) RestProtoUtil.GET(Accounts.getAppAccountAddressURI(appAcc.getZOID(), zaaid, addressType));
		return ProtoToZliteUtil.toAddress(appAccountAddress);
	}

	
	@Override
	public Invitation getAppAccountInvitation(int orgType, long zaaid, String emailId) throws IAMException
	{
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAcc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		if(!appAcc.isEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.AA111);
		}
		Criteria detCrt = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).
				and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, ServiceOrgUtil.getServiceNameFromOrgType(orgType, true));
		// The same criteria filter both the invitation and its details sub-resource, so the
		// details returned belong to this zaaid and service.
		AccountsProto.Account.Invitation inv = (AccountsProto.Account.Invitation) RestProtoUtil.GET(Accounts.getInvitationURI(appAcc.getZOID(), emailId).getQueryString().setCriteria(detCrt).addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table(), detCrt).build());
		if(inv==null)
		{
			return null;
		}
		// Only the first matching details entry is used.
		return ProtoToZliteUtil.toInvitation(String.valueOf(appAcc.getZOID()), inv, inv.getInvitationDetails(0));
	}
	@Override
	public List<Invitation> getAppAccountInvitations(int orgType, long zaaid) throws IAMException
	{
		return getAppAccountInvitations(orgType, zaaid, -1);
	}

	@Override
	public List<Invitation> getAppAccountInvitations(int orgType, long zaaid, int status) throws IAMException
	{
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAcc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		if(!appAcc.isEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.AA111);
		}
		Criteria detCrt = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, ServiceOrgUtil.getServiceNameFromOrgType(orgType, true));
		// A status of -1 returns invitations of every status.
		if(status != -1) {
        	detCrt.and(new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, status));
        }
		AccountsProto.Account.Invitation[] inv = (AccountsProto.Account.Invitation[]) RestProtoUtil.getAllMessages(Accounts.getInvitationURI(appAcc.getZOID()).getQueryString().setCriteria(detCrt).addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table(), detCrt).build());
		// An empty result is returned as null, not as an empty list.
		if(inv==null || inv.length == 0)
		{
			return null;
		}
		ArrayList<Invitation> invs = new ArrayList<Invitation>(inv.length);
		String zaid=String.valueOf(appAcc.getZOID());
		for(AccountsProto.Account.Invitation in:inv)
		{
			invs.add(ProtoToZliteUtil.toInvitation(zaid, in, in.getInvitationDetails(0)));
		}
		return invs;
	}
}
