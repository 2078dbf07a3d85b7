package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.api.AppAccountVOInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppAccountVOAPIRestProtoImpl extends Cacheable implements
		AppAccountVOInternalAPI 
{
	public static final Logger LOGGER = Logger.getLogger(AppAccountVOAPIRestProtoImpl.class.getName());
	/**
	 * Removes zaaid from the auto-provision sync config of the target zid, which is the account
	 * itself, an app account or a service org. Every target must belong to the same account as
	 * zaaid. Returns true only when a config was rewritten or deleted.
	 */
	public boolean removeAccountMemberSync(int orgType, long zaaid, long zid, int zidType, String zidAppAccountServiceName) throws IAMException 
	{
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		validateAppAccountStatus(appAcc);
		
		URI uri = null;
		String newpolVal = null;
		Message message = null;
		final long zaid = appAcc.getZOID();
		
		String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true);
		
		// On a development setup the current service's name is used when one is set, so the entry
		// removed is the one that service wrote.
		if(Util.isDevelopmentSetup()) {
			serviceName = (Util.getCurrentService() != null)? Util.getCurrentService().getServiceName(): serviceName;
		}
		AccountsConstants.OrgType zidTypeObj = null;
		// zidType 34 refers to the account itself
		if (zidType != 34) {
			 zidTypeObj = AccountsConstants.OrgType.valueOf(zidType, true, true,
					true);
			if (zidTypeObj == null) {
				throw new IAMException(IAMException.IAMErrorCode.AA115);
			}
		}
		if (zidType == 34) 
		{
			// For type 34 the zid must be the account's own ZOID.
			if (appAcc.getZOID() != zid) {
				throw new IAMException(IAMException.IAMErrorCode.O121);
			}
						
			AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(Long.valueOf(zaid),			// No I18N
					AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
			if(conf != null) 
			{				
				newpolVal = CSUtil.getRemovedSyncConfiguration(conf.getConfigValue(), String.valueOf(zaaid), serviceName, true);
				uri = Accounts.getAccountConfigurationURI(String.valueOf(zaid), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName());
				message = AccountsProto.Account.AccountConfiguration.newBuilder()
						.setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName())
						.setConfigValue(newpolVal)
						.build();
				// An empty or invalid remaining value also deletes the account's SAML
				// auto-provision policy, so that policy exists only while at least one sync entry
				// is left.
				if(!IAMUtil.isValid(newpolVal)) {
					// delete policy
					RestProtoUtil.DELETE(Accounts.getPolicyURI(Long.valueOf(zaid), OrgPolicy.Policy.AUTO_PROVISION_SAML_USERS.getName()));
				}
			}
		} 
		else if (zidTypeObj.isAppAccountType())
		{
				AppAccount syncAcc = Util.appAccountVOAPI.getAppAccount(zidType, zid);
				if(syncAcc == null) {
					throw new IAMException(IAMException.IAMErrorCode.AA103);
				}
				// The synced app account must sit under the same account as zaaid, or AA111 is
				// thrown.
				if(zaid != syncAcc.getZOID()) {
					throw new IAMException(IAMException.IAMErrorCode.AA111);
				}
		
				AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf = (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) RestProtoUtil.GET(Accounts.getAppAccountConfigurationURI(zaid, zid, zidType, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
				if(conf != null) 
				{				
					newpolVal = CSUtil.getRemovedSyncConfiguration(conf.getConfigValue(), String.valueOf(zaaid), serviceName, true);
					uri = Accounts.getAppAccountConfigurationURI(zaid, zid, zidType, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName());
					message = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder()
							.setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName())
							.setConfigValue(newpolVal)
							.build();
					
				}
		} 
		else if (zidTypeObj.isServiceOrg())
		{
			AccountsInternalConst.OrgTypeDetail det = ServiceOrgUtil
					.getconvertedOrgTypeDetails(orgType);
			if (det == null) {
				throw new IAMException(IAMException.IAMErrorCode.SORG101);
			}
			if (!det.isExternalUserSupportAdded()) {
				throw new IAMException(IAMException.IAMErrorCode.SORG133);
			}
			ServiceOrg sorg = Util.serviceOrgAPI
					.getServiceOrg(zidType, zid);
			if (sorg == null) {
				throw new IAMException(
						IAMException.IAMErrorCode.SORG134);
			}
			// The config URI takes the parent org type of zidType, while zidType itself is passed
			// as the sub-type.
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(zidType);
			
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration) RestProtoUtil.GET(AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zid, zidType, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));					
			if(conf != null)
			{				
				// Service org entries are removed by orgType rather than by service name.
				newpolVal = CSUtil.getRemovedSorgSyncConfiguration(conf.getConfigValue(), orgType, String.valueOf(zaaid), true);
				uri = AccountsInternal.getServiceOrgConfigurationURI(orgOrgType, zid, zidType, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName());
				message = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration.newBuilder()
						.setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName())
						.setConfigValue(newpolVal)
						.build();	
			}				
		}		
		// Both values stay null when no config exists for the target or the type is neither an app
		// account nor a service org, and that ends in AA114. An empty remaining value deletes the
		// config instead of storing an empty string.
		if(uri != null && newpolVal != null) 
		{
			if(!newpolVal.isEmpty()) {
				RestProtoUtil.POSTonPUT(uri, message);
			}
			else  {
				RestProtoUtil.DELETE(uri);
			}
			return true;
		}
		throw new IAMException(IAMException.IAMErrorCode.AA114);
	}
	
	public void removeAllAccountMemberSync(int orgType, long zaaid) throws IAMException 
	{
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		// The app account is validated before its members' sync entries are removed.
		validateAppAccountStatus(appAcc);
		AppModelUtil.removeAllAccountMemberSync(appAcc.getZaid(), orgType, appAcc.getZaaid());
	}
	@Override
	public boolean addExternalMember(int orgType, long zaaid, long zuid, String zarid) throws IAMException
	{
		// A single role is wrapped as a one-element array.
		return addExternalMember(orgType,zaaid,zuid, new String[]{zarid});
	}
	public boolean addExternalMember(int orgType, long zaaid, long zuid, String[] zarids) throws IAMException
	{
		// Arrays.asList gives a fixed-size list backed by zarids.
		return addExternalMember(orgType, String.valueOf(zaaid),new AccountMember(String.valueOf(zuid),Arrays.asList(zarids)));
	}
	@Override
	public boolean addExternalMember(int orgType, String zaaid, AccountMember member) throws IAMException
	{
		if(member == null) 
		{
			throw new IAMException(IAMException.IAMErrorCode.AA132);
		}
		if(!IAMUtil.isValidCollection(member.getZarids())) 
		{
			throw new IAMException(IAMException.IAMErrorCode.AA105);
		}
		int orgOrgType = getParentOrgType(orgType, false);
		AppAccount currAppAcc = (AppAccount) AppModelUtil.checkAndGetAppService(orgType, IAMUtil.getLong(zaaid));
		if(currAppAcc == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA122);
		}
		else
		{
			// Every role is checked before anything is written, so one invalid zarid rejects the
			// whole member.
			for(String zarid: member.getZarids())
			{				
				if(!ServiceOrgUtil.isValidRole(orgType, zarid)) 
				{
					throw new IAMException(IAMException.IAMErrorCode.AA105);
				}
			}			
			Util.getValidatedUser(member.getZuid());			
			// Adding an existing member is rejected with AA128 rather than merged.
			if(isMemberPresentInInternalType(orgType, currAppAcc, member.getZUID())) 
			{
				throw new IAMException(IAMException.IAMErrorCode.AA128);
			}
			try
			{
				AccountsInternal.getServiceOrgMemberURI(Integer.valueOf(orgOrgType), zaaid, Integer.valueOf(orgType)).POST(getAsSorgMember(member).build());
				return true;
			} 
			catch (ResourceException e) {
				LOGGER.log(Level.INFO,"Exception while adding External Member {0} -- {1}",new Object[] {member.getZuid(),e});
				throw new IAMException(IAMException.IAMErrorCode.SORG142);
			}
		}
	}
	
	public Map<String,List<String>> addExternalMembers(int orgType, long zaaid, List<AccountMember> members) throws IAMException
	{
		// A null list gives null, and an empty list gives an empty map.
		if(members == null)
		{
			return null;
		}
		int orgOrgType = getParentOrgType(orgType, false);
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAccount == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		// The external app account must be registered under the parent org before any member can
		// be posted. SORG141 is thrown otherwise.
		boolean isAdded = CSUtil.checkAndAddExternalAppAccount(orgOrgType, zaaid, orgType, appAccount);
		if(!isAdded)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG141);
		}
		Map<String, List<String>> result = new HashMap<>();
		// A failure for one member is recorded and the loop moves on. Keys are "SUCCESS", AA128
		// for existing members, the IAMException code, or SORG142 for any other exception. A
		// member with a null role list fails here and lands under SORG142.
		for(AccountMember member : members)
		{
			try {
				Util.getValidatedUser(member.getZuid());
				List<String> zarids = member.getZarids();
				for(String zarid: zarids) {			
					if(!ServiceOrgUtil.isValidRole(orgType, zarid)) {
						throw new IAMException(IAMException.IAMErrorCode.AA105);
					}
				}
				if(isMemberPresentInInternalType(orgType, appAccount, member.getZUID())) {
					if(!result.containsKey(IAMException.IAMErrorCode.AA128.getErrorCode())) {
						result.put(IAMException.IAMErrorCode.AA128.getErrorCode(),new ArrayList<>());
					}
					result.get(IAMException.IAMErrorCode.AA128.getErrorCode()).add(member.getZuid());
					continue;
				}
				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder sorgmem = getAsSorgMember(member.getZUID(), zarids.toArray(new String[zarids.size()]));
				AccountsInternal.getServiceOrgMemberURI(Integer.valueOf(orgOrgType), Long.valueOf(zaaid), Integer.valueOf(orgType)).POST(sorgmem.build());
				if(!result.containsKey("SUCCESS")) {
					result.put("SUCCESS", new ArrayList<>());
				}
				result.get("SUCCESS").add(member.getZuid());
			} catch(Exception ex) {
				LOGGER.log(Level.INFO, "Exception while adding External Member {0} -- {1}", new Object[] {member.getZuid(), ex});
				String errorKey = ((ex instanceof IAMException) ? ((IAMException) ex).getErrorCode() : IAMException.IAMErrorCode.SORG142.getErrorCode());
				if(!result.containsKey(errorKey)) {
					result.put(errorKey, new ArrayList<>());
				}
				result.get(errorKey).add(member.getZuid());
			}
		}
		return result;
	}
		
	public boolean updateExternalMemberRoles(int orgType, long zaaid, long zuid, String[] zarids, boolean removeExistingRoles) throws IAMException
	{
		AccountMember member = Util.appAccountVOAPI.getMember(orgType, zaaid, zuid);
		if(member == null) 
		{
			throw new IAMException(IAMException.IAMErrorCode.AA123);
		}
		if (zarids == null || zarids.length < 1) 
		{
			return false;
		}		
		List<AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole> memberRolesList = new ArrayList<AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole>();
		for (String zarid: zarids) 
		{			  
			// Only roles the member lacks are validated and added. If every requested role is
			// already held, this returns false before removeExistingRoles is applied.
			if(!member.getZarids().contains(zarid)) 
			{				
				if(!ServiceOrgUtil.isValidRole(orgType, zarid)) 
				{
					throw new IAMException(IAMException.IAMErrorCode.AA105);
				}				
				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole memberRole = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole.newBuilder().setZarid(zarid).build();
				memberRolesList.add(memberRole);				
			}
		}
		if(memberRolesList.isEmpty()) 
		{
			return false;			
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		
		try {
			RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberRoleURI(Integer.valueOf(orgOrgType), Long.valueOf(zaaid), Integer.valueOf(orgType), Long.valueOf(zuid)), memberRolesList.toArray(new AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole[memberRolesList.size()]));
			// Roles are added before stale ones are deleted. If a DELETE fails, the new roles stay
			// in place and SORG143 is still thrown.
			if(removeExistingRoles) {
				List<String> zaridsList =  Arrays.asList(zarids);
				for(String zarid: member.getZarids()) {
					if(!zaridsList.contains(zarid)) {
				        RestProtoUtil.DELETE(AccountsInternal.getServiceOrgMemberRoleURI(Integer.valueOf(orgOrgType), Long.valueOf(zaaid), Integer.valueOf(orgType), Long.valueOf(zuid),zarid));
					}
				}
			}
		}
		catch(ResourceException re)
		{
			LOGGER.log(Level.WARNING,"Exception while updating external member roles",re);
			throw new IAMException(IAMException.IAMErrorCode.SORG143);
		}
		return true;
	}
	public boolean updateExternalMemberRole(int orgType, long zaaid, long zuid, String zarid, boolean removeExistingRoles) throws IAMException
	{
		AccountMember member = Util.appAccountVOAPI.getMember(orgType, zaaid, zuid);
		if(member == null) 
		{
			throw new IAMException(IAMException.IAMErrorCode.AA123);
		}
		if (!ServiceOrgUtil.isValidRole(orgType, zarid)) 
		{
			throw new IAMException(IAMException.IAMErrorCode.AA105);
		}
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		// A user removed by the spam filter gets false and no role change.
		if(!IAMUtil.isValidCollection(Util.getSpamFilteredZuids(new Long[]{zuid}))) {
			return false;
		}
		try {
			// All existing roles are deleted before the new one is posted. If the POST fails, the
			// member is left without those roles.
			if(removeExistingRoles) {
				AccountsInternal.getServiceOrgMemberRoleURI(Integer.valueOf(orgOrgType), Long.valueOf(zaaid), Integer.valueOf(orgType), Long.valueOf(zuid)).DELETE();
			}
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole memberRole = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole.newBuilder().setZarid(zarid).build();
			AccountsInternal.getServiceOrgMemberRoleURI(Integer.valueOf(orgOrgType), Long.valueOf(zaaid), Integer.valueOf(orgType), Long.valueOf(zuid)).POST(memberRole);
		}
		catch(ResourceException re) {
			LOGGER.log(Level.WARNING,"Exception while updating external members role",re);
			throw new IAMException(IAMException.IAMErrorCode.SORG143);
		}
		return true;
	}	
	public Map<String,List<Long>> updateExternalMembersRole(int orgType, long zaaid, Long[] zuids, String zarid, boolean removeExistingRoles) throws IAMException
	{
		// Null or empty input and an all-spam-filtered list both return null rather than an empty
		// map.
		if(zuids == null || zuids.length < 1) {
			return null;
		}
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAccount == null) 
		{
			throw new IAMException(IAMException.IAMErrorCode.AA122);
		}
		// A disabled app account is rejected with AA111 before any role is touched.
		if(!appAccount.isEnabled()) 
		{
			throw new IAMException(IAMException.IAMErrorCode.AA111);
		}
		
		if (!ServiceOrgUtil.isValidRole(orgType, zarid)) 
		{
			throw new IAMException(IAMException.IAMErrorCode.AA105);
		}
		ArrayList<Long> filteredZuids = Util.getSpamFilteredZuids(zuids);
		if(!IAMUtil.isValidCollection(filteredZuids)) {
			return null;
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		Map<String,List<Long>> result = new HashMap<>();
		// One role message is built and reused for every zuid.
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole memberRole = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole.newBuilder().setZarid(zarid).build();
	
		for(Long zuid: filteredZuids) 
		{
			try
			{
				if(removeExistingRoles)
				{
					// Per zuid, roles are deleted before the POST. A failed POST leaves that
					// user's old roles gone, and the user is recorded under the error key.
					AccountsInternal.getServiceOrgMemberRoleURI(Integer.valueOf(orgOrgType), Long.valueOf(zaaid), Integer.valueOf(orgType), zuid).DELETE();
				}
				AccountsInternal.getServiceOrgMemberRoleURI(Integer.valueOf(orgOrgType), Long.valueOf(zaaid), Integer.valueOf(orgType), zuid).POST(memberRole);
				if(!result.containsKey("SUCCESS"))   //No I18N
				{
					result.put("SUCCESS", new ArrayList<>());//No I18N
				}
				result.get("SUCCESS").add(zuid);//No I18N
			}
			catch(Exception ex)
			{
				LOGGER.log(Level.WARNING,"Exception while updating external members role :: zuid {0}, ex {1}",new Object[]{zuid,ex});
				// Non-IAM exceptions are grouped under SORG143, so callers see one code per
				// failure kind.
				String errorKey = ((ex instanceof IAMException) ? ((IAMException ) ex).getErrorCode() : IAMException.IAMErrorCode.SORG143.getErrorCode());
				if(!result.containsKey(errorKey))
				{
					result.put(errorKey,new ArrayList<>());
				}
				result.get(errorKey).add(zuid);
			}
		}
		return result;
	}
	public Map<String,List<Long>> updateExternalMembersStatus(int orgType, long zaaid, Long[] zuids, int status) throws IAMException
	{
		if(zuids == null || zuids.length < 1) {
			return null;
		}
		// More than 500 ids are rejected with U122 before any lookup.
		if(zuids.length > 500) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}	
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAccount == null) 
		{
			throw new IAMException(IAMException.IAMErrorCode.AA122);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);		
		ArrayList<Long> filteredZuids = null;
		// Only activation (status 1) passes through the spam filter, and ids filtered out are
		// absent from the result map. Other statuses apply to every id given.
		if(status == 1) 
		{
			filteredZuids = Util.getSpamFilteredZuids(zuids);
			if(!IAMUtil.isValidCollection(filteredZuids)) {
				return null;
			}
		} else {
			filteredZuids = new ArrayList<Long>(zuids.length);
			for(Long zuid : zuids) {
				filteredZuids.add(zuid);
			}
		}
		Map<String,List<Long>> result = new HashMap<>();
		for(Long zuid: filteredZuids)
		{
			try
			{
				// The body sets only isActive, so the PUT carries no other member fields.
				RestProtoUtil.PUT(AccountsInternal.getServiceOrgMemberURI(Integer.valueOf(orgOrgType), Long.valueOf(zaaid), Integer.valueOf(orgType), zuid),AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder().setIsActive(status).build());
				if(!result.containsKey("SUCCESS"))   //No I18N
				{
					result.put("SUCCESS", new ArrayList<>());//No I18N
				}
				result.get("SUCCESS").add(zuid);//No I18N
			}
			catch(Exception ex)
			{
				LOGGER.log(Level.WARNING,"Exception while updating external member status :: {0} , ex {1}",new Object[] {zuid,ex});
				// Non-IAM exceptions are grouped under SORG144.
				String errorKey = ((ex instanceof IAMException) ? ((IAMException ) ex).getErrorCode() : IAMException.IAMErrorCode.SORG144.getErrorCode());
				if(!result.containsKey(errorKey))
				{
					result.put(errorKey,new ArrayList<>());
				}
				result.get(errorKey).add(zuid);
			}
		}
		return result;
	}
	
	public boolean updateExternalMemberStatus(int orgType,long zaaid,long zuid, int status) throws IAMException
	{
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAccount == null) 
		{
			throw new IAMException(IAMException.IAMErrorCode.AA122);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);		
		try {
			// Activation of a spam-filtered user returns false without a PUT. Other statuses skip
			// the check.
			if(status == 1 &&!IAMUtil.isValidCollection(Util.getSpamFilteredZuids(new Long[]{zuid}))) {
				return false;
			}
			AccountsInternal.ServiceOrgMemberURI uri = AccountsInternal.getServiceOrgMemberURI(Integer.valueOf(orgOrgType), Long.valueOf(zaaid), Integer.valueOf(orgType), Long.valueOf(zuid));
			RestProtoUtil.PUT(uri,AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder().setIsActive(status).build());
		}
		catch(ResourceException re)
		{
			LOGGER.log(Level.WARNING,"Exception while updating external member status",re);
			throw new IAMException(IAMException.IAMErrorCode.SORG144);
		}		
		return true;
	}
}
