package com.zoho.iam2.rest;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.InvitedUser;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.CloseAccountUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CloseAccountInternalUtil;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI
{
	private static final Logger LOGGER = Logger.getLogger(ServiceOrgAPIRestProtoImpl.class.getName());

	/**
	 * Updates the close account handler response in the cache.
	 */
	public boolean updateCloseAccountHandlerResponse(CloseAccountUtil.HandlerType handlerType, String requestId, int orgType, String zsoidOrZaaid, JSONObject response) throws IAMException {
		MemCacheKey caKey = MemCacheConstants.getCloseAccountRequestInfo(requestId);
		String json = MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL, caKey);
		if (!Util.isValid(json)) {
			LOGGER.log(Level.FINE, "Invalid close account requestId {1} received for handlertype {0} zsoid/zaaid {2}", new Object[] { handlerType.toString(), requestId, zsoidOrZaaid });
			throw new IAMException(IAMException.IAMErrorCode.CA100);
		}
		if(response!=null && response.has("status_code"))
		{
			String orgTypeKey = null;
			AccountsConstants.OrgType ot = null;
			try
			{
				ot = AccountsConstants.OrgType.valueOf(orgType,false,true,true);
				orgTypeKey = String.valueOf(ot.getType());
			}
			catch (Exception e)
			{
				LOGGER.log(Level.WARNING, "Exception while fetching the OrgType {0} :: {1}", new Object[] { orgType,e.getMessage()});
			}
			if(ot==null)
			{
				Service service = Util.SERVICEAPI.getService(orgType);
				if(service==null)
				{
					throw new IAMException(IAMException.IAMErrorCode.AA115);
				}
				orgTypeKey = service.getServiceName();
			}
			try
			{
				MemCacheKey cachekey = CloseAccountInternalUtil.getMemCacheKeyForHandlerResponse(handlerType, requestId);
				String key = orgTypeKey+"_"+zsoidOrZaaid;
				MemCacheInternalUtil.putStringInMap(MemCacheConstants.OPTIONAL_POOL, cachekey, key, response.toString());
				return true;
			}
			catch (Exception e)
			{
				LOGGER.log(Level.WARNING, "Exception occured while updating close account handler response for handlertype {0} requestId {1} zsoid/zaaid {2}. exception {3}", new Object[] { handlerType, requestId, zsoidOrZaaid, e });
			}
			return false;
		}
		else
		{
			throw new IAMException(IAMException.IAMErrorCode.CA103);
		}
		
	}

	private boolean checkReplyto(int orgType, String zsoid, String replyToEmail) throws IAMException
	{
		if(Util.isValid(replyToEmail))
		{
			User user = Util.USERAPI.getUser(replyToEmail);
			if(user==null)
			{
				return false;
			}
			UserEmail email = user.getEmail(replyToEmail);
			if(email==null || !email.isConfirmed())
			{
				return false;
			}
			if(user.isActiveGroup()&&user.getZuid().equalsIgnoreCase(zsoid))
			{
				return true;
			}
			else if(!user.isActive())
			{
				return false;
			}
			ServiceOrgMember sorgMem = Util.serviceOrgAPI.getMember(orgType, Long.valueOf(zsoid), user.getZUID());
			if(sorgMem != null && sorgMem.isAdmin())
			{
				return true;
			}
		}
		return false;
	}

	public boolean inviteUserToAssociatedServiceOrg(int orgType, int childOrgType, String childZsoid, Invitation invitation, String ipAddress, VOMap<Object> customParam, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg, boolean useServiceOrgLogo) throws IAMException {
		if (!Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl"))) 
		{
			if (IAMUtil.getCurrentUser() == null) 
			{
				throw new IAMException(IAMException.IAMErrorCode.AA126);
			}
			long zuid = IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid());
			long childZSOID = IAMUtil.getLong(childZsoid);
			ServiceOrgMember serviceOrgMember = Util.serviceOrgAPI.getMember(childOrgType, childZSOID, zuid);
			if((serviceOrgMember == null) || (!serviceOrgMember.isActive()) || (serviceOrgMember.isNormalUser()) ) 
			{
				throw new IAMException(IAMException.IAMErrorCode.ACL01);

			}
			ThreadLocalObjects.addToThreadLocal("ignore_api_acl", Boolean.TRUE.toString());
		}
		ThreadLocalObjects.addToThreadLocal("skip_invitation_rolecheck", Boolean.TRUE.toString());
		return this.inviteUser(orgType, invitation, ipAddress, customParam, sendMail, useCallback, skipAddingToServiceOrg, useServiceOrgLogo);
	}
	
	public void inviteUsersToAssociatedServiceOrg(int orgType, int childOrgType, String childZsoid, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParam, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg) throws IAMException {
		if (!Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl"))) 
		{
			if (IAMUtil.getCurrentUser() == null) 
			{
				throw new IAMException(IAMException.IAMErrorCode.AA126);
			}
			long zuid = IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid());
			long childZSOID = IAMUtil.getLong(childZsoid);
			ServiceOrgMember serviceOrgMember = Util.serviceOrgAPI.getMember(childOrgType, childZSOID, zuid);
			if((serviceOrgMember == null) || (!serviceOrgMember.isActive()) || (serviceOrgMember.isNormalUser()) ) 
			{
				throw new IAMException(IAMException.IAMErrorCode.ACL01);

			}
			ThreadLocalObjects.addToThreadLocal("ignore_api_acl", Boolean.TRUE.toString());
		}
		ThreadLocalObjects.addToThreadLocal("skip_invitation_rolecheck", Boolean.TRUE.toString());
		this.inviteUser(orgType, invitations, ipAddress, customParam, sendMail, useCallback, skipAddingToServiceOrg);
	}

	public boolean addUserToAssociatedServiceOrg(int orgType, String zsoid, int childOrgType, String childZsoid, InvitedUser invitedUser) throws IAMException {
		if (!Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl"))) 
		{
			if (IAMUtil.getCurrentUser() == null) 
			{
				throw new IAMException(IAMException.IAMErrorCode.AA126);
			}
			long zuid = IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid());
			long childZSOID = IAMUtil.getLong(childZsoid);
			ServiceOrgMember serviceOrgMember = Util.serviceOrgAPI.getMember(childOrgType, childZSOID, zuid);
			if((serviceOrgMember == null) || (!serviceOrgMember.isActive()) || (serviceOrgMember.isNormalUser()) ) 
			{
				throw new IAMException(IAMException.IAMErrorCode.ACL01);

			}
			ThreadLocalObjects.addToThreadLocal("ignore_api_acl", Boolean.TRUE.toString());
		}
		ThreadLocalObjects.addToThreadLocal("skip_invitation_rolecheck", Boolean.TRUE.toString());
		if (invitedUser == null) 
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		long ZSOID = IAMUtil.getLong(zsoid);
		long zuid = IAMUtil.getLong(invitedUser.getZuid());
		ServiceOrgMember sorgMember = new ServiceOrgMember(zuid, invitedUser.getUserRole());
		return  this.addMember(orgType, ZSOID, sorgMember);		
	}
	
	public boolean addUsersToAssociatedServiceOrg(int orgType, String zsoid, int childOrgType, String childZsoid, List<InvitedUser> invitedUsers) throws IAMException {
		if (!Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl"))) 
		{
			if (IAMUtil.getCurrentUser() == null) 
			{
				throw new IAMException(IAMException.IAMErrorCode.AA126);
			}
			long zuid = IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid());
			long childZSOID = IAMUtil.getLong(childZsoid);
			ServiceOrgMember serviceOrgMember = Util.serviceOrgAPI.getMember(childOrgType, childZSOID, zuid);
			if((serviceOrgMember == null) || (!serviceOrgMember.isActive()) || (serviceOrgMember.isNormalUser()) ) 
			{
				throw new IAMException(IAMException.IAMErrorCode.ACL01);

			}
			ThreadLocalObjects.addToThreadLocal("ignore_api_acl", Boolean.TRUE.toString());
		}
		ThreadLocalObjects.addToThreadLocal("skip_invitation_rolecheck", Boolean.TRUE.toString());
		if (invitedUsers == null || invitedUsers.size() == 0) 
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		long ZSOID = IAMUtil.getLong(zsoid);
		List<ServiceOrgMember> sorgMembers = new ArrayList<ServiceOrgMember> ();
		ServiceOrgMember sorgMember;
		long zuid;
		for (InvitedUser invitedUser : invitedUsers) {
			zuid = IAMUtil.getLong(invitedUser.getZuid());
			sorgMember = new ServiceOrgMember(zuid, invitedUser.getUserRole());
			sorgMembers.add(sorgMember);
		}
		
		return this.addMembers(orgType, ZSOID, sorgMembers);		
	}
	
	private JSONObject checkAndSetIPInCRMMarkData(long zsoid,JSONObject crmMarkData)
	{
		String remoteIP = null;
		try 
		{
			if(crmMarkData==null||!crmMarkData.has("IP_Address"))
			{
				if(IAMUtil.getCurrentRequest()!=null)
				{
					remoteIP = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
					if(IAMUtil.isValid(remoteIP) && !IAMUtil.isPrivateIP(remoteIP))
					{
						if(crmMarkData!=null)
						{
							crmMarkData.put("IP_Address",remoteIP);
						}
						else
						{
							crmMarkData = new JSONObject();
							crmMarkData.put("IP_Address",remoteIP);
						}
					}
					else
					{
						LOGGER.log(Level.INFO, "Current IP invalid or private for zsoid {0} ip {1}", new Object[] { zsoid,remoteIP });
					}
				}
				else
				{
					LOGGER.log(Level.INFO, "Current request not found while creating zsoid {0}", new Object[] { zsoid });
				}
			}
		}catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while trying to set remote ip for zsoid {0}. Exception: {1}", new Object[] { zsoid,e });
		}
		return crmMarkData;
	}

	public boolean reInviteUserToAssociatedServiceOrg(int orgType, String zsoid, int assOrgType, String assZsoid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail, boolean useServiceOrgLogo, boolean addUserToOrg) throws IAMException {
		if (!Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl"))) 
		{
			if (IAMUtil.getCurrentUser() == null) 
			{
				throw new IAMException(IAMException.IAMErrorCode.AA126);
			}
			long zuid = IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid());
			long assZSOID = IAMUtil.getLong(assZsoid);
			ServiceOrgMember serviceOrgMember = Util.serviceOrgAPI.getMember(assOrgType, assZSOID, zuid);
			if((serviceOrgMember == null) || (!serviceOrgMember.isActive()) || (serviceOrgMember.isNormalUser()) ) 
			{
				throw new IAMException(IAMException.IAMErrorCode.ACL01);

			}
			ThreadLocalObjects.addToThreadLocal("ignore_api_acl", Boolean.TRUE.toString());
		}
		ThreadLocalObjects.addToThreadLocal("skip_invitation_rolecheck", Boolean.TRUE.toString());		
		return this.reInviteUser(orgType, Long.parseLong(zsoid), emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURL, argsData, customParam, idp, sendMail, useServiceOrgLogo, null, addUserToOrg);
	}

	public boolean convertToOrg(int orgType, String zsoid, String ownerZuid, boolean retainAdminRole) throws IAMException
	{
		if(!Util.isConvertToOrgSupported(orgType))
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG124);
		}
		if(!IAMUtil.isValid(zsoid))
		{
			LOGGER.log(Level.INFO, "Invalid ZSOID provided for convert to org");
			return false;
		}
		zsoid = zsoid.trim();
		long zsoidLongVal = Long.valueOf(zsoid);
		long zuidLongVal = -1L;
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoidLongVal);
		if(serviceOrg == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		if(!serviceOrg.isEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG111);
		}
		if(serviceOrg.isMigratedToOrg())
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG116);
		}
		if(serviceOrg.getParentZaaid() != -1L || serviceOrg.getDirectoryZaaid() != -1L)
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG120);
		}
		ownerZuid = IAMUtil.isValid(ownerZuid) ? ownerZuid : String.valueOf(serviceOrg.getOwner());
		zuidLongVal = Long.parseLong(ownerZuid);
		ServiceOrgMember adminMemberObject = Util.serviceOrgAPI.getMember(orgType, zsoidLongVal, zuidLongVal);
		if(adminMemberObject == null || !(adminMemberObject.isAdmin() || (Util.isModeratorAllowedToMigrate(orgType) && adminMemberObject.isModerator())))
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG124);
		}
		if(Util.serviceOrgAPI.getMemberCount(orgType, Long.valueOf(zsoid).longValue()) > 0L)
		{
			User user = Util.USERAPI.getUserFromZUID(ownerZuid);
			if(user == null || (user.isOrgUser() && !user.isOrgAdmin()))
			{
				// a non admin org user may still migrate when the service is supported in a closed central org
				boolean allowedToMigrate = false;
				if(user != null)
				{
					OrgPolicy op = Util.ORGAPI.getOrgPolicy(user.getZOID());
					if(op.isClosedCentralOrg() && CSPersistenceAPIImpl.isServiceSupportedInCentralOrg(user.getZOID(), user.getZUID(), AccountsConstants.OrgType.valueOf(orgType, false, false).getServiceName()))
					{
						allowedToMigrate = true;
					}
				}
				if(!allowedToMigrate)
				{
					throw new IAMException(IAMException.IAMErrorCode.SORG110);
				}
			}
			String zoid = checkAndGetZoid(user, orgType, serviceOrg);
			if(zoid != null)
			{
				// members to migrate: everyone except the owner, external users and user types 5 and 6
				Map<String, ServiceOrgMember> memberMap = new HashMap<>();
				Iterator<ServiceOrgMember> membersIterator = serviceOrg.getMembersIterator();
				if(membersIterator != null)
				{
					while(membersIterator.hasNext())
					{
						ServiceOrgMember member = membersIterator.next();
						if(member.getZUID() != user.getZUID() && member.getUserType() != 5 && member.getUserRole() != AppServiceMember.UserRole.EXTERNAL_USER.getRoleInt() && member.getUserType() != 6)
						{
							memberMap.put(member.getZuid(), member);
						}
					}
				}
				if(!memberMap.isEmpty())
				{
					Set<String> domains = getDomains(user, true);
					boolean policyUpdate = updateMaxOrgUsersCount(Long.valueOf(zoid), memberMap.size());
					if(!policyUpdate)
					{
						LOGGER.log(Level.WARNING, "Failed to update maxAllowedUsers for zoid {0} during migrateToOrg for zsoid: {1}", new Object[] { zoid, zsoid });
					}
					checkAndMigrate(orgType, serviceOrg.getZsoid(), zoid, memberMap, domains, retainAdminRole);
				}
				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder sorgB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder();
				sorgB.setMigratedToOrg(true);
				int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
				RestProtoUtil.PUT(AccountsInternal.getServiceOrgSubServiceURI(Integer.valueOf(orgOrgType), zsoid, Integer.valueOf(orgType)), sorgB.build());
				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration.newBuilder()
						.setConfigName(AccountsInternalConst.AppServiceConfiguration.IS_INVITE_MANDATE.getConfigName())
						.setConfigValue("true").build();
				RestProtoUtil.POSTonPUT(AccountsInternal.getServiceOrgConfigurationURI(Integer.valueOf(orgOrgType), zsoid, Integer.valueOf(orgOrgType), AccountsInternalConst.AppServiceConfiguration.IS_INVITE_MANDATE.getConfigName()), conf);
				serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoidLongVal);
				String logString = null;
				if(serviceOrg != null)
				{
					logString = "ServiceOrg Object" + serviceOrg.toXMLString();
				}
				else
				{
					logString = "ServiceOrg Null" + zsoid;
				}
				LOGGER.log(Level.INFO, logString);
				return true;
			}
		}
		return false;
	}

}
