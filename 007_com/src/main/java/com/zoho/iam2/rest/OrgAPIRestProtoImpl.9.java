package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgInvitation;
import com.adventnet.iam.User;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import org.json.JSONException;
import org.json.JSONObject;

public class OrgAPIRestProtoImpl extends Cacheable implements OrgInternalAPI
{
	private static final Logger LOGGER = Logger.getLogger(OrgAPIRestProtoImpl.class.getName());

	/**
	 * Returns null, never an empty list, for an invalid email, for no matches, and for a
	 * ResourceException, which is logged rather than thrown.
	 */
	public List<Long> getEmailIDInvitedOrgs(String emailId, int org_type) throws IAMException {
		List<Long> orgIDs = new ArrayList<Long>();
		if (!(Util.isValid(emailId))) {
			return null;
		}
		try {
			Criteria invitedUserOrgcriteria = new Criteria(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.EMAIL_ID, Criteria.Comparator.EQUALS, emailId)
				.and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_TYPE, Criteria.Comparator.EQUALS, org_type);
			AccountsInternalProto.InvitedUserDetails[] invitedUserDetails_orgtype = AccountsInternal.getInvitedUserDetailsURI().getQueryString().setCriteria(invitedUserOrgcriteria).build().GETS();
    		if (invitedUserDetails_orgtype != null && invitedUserDetails_orgtype.length > 0) 
    		{
    			for (AccountsInternalProto.InvitedUserDetails invitedUserOrg : invitedUserDetails_orgtype) 
				{
					orgIDs.add(Long.valueOf(invitedUserOrg.getOrgId()));
				}
				return orgIDs;
    		}
    		return null;
		}
		catch(ResourceException e) {
			LOGGER.log(Level.WARNING,"Exception occured while getting the  user invited orgs" + emailId, e);
		}
		return null;
	}

	public boolean addInvitedEmailId(String emailId, long orgId, int orgType) throws IAMException {
		return addInvitedUserDetail(orgType,orgId,emailId, -1, null);
	}

	public boolean removeInviteEmailIdOrg(String emailId, long orgId) throws IAMException {
		// Deletes by email and org across all org types. An invalid email or orgId -1 returns
		// false without a request.
		if(IAMUtil.isValidEmailId(emailId) && orgId != -1)
		{
			Criteria criteria = new Criteria(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.EMAIL_ID, Criteria.Comparator.EQUALS, emailId)
			.and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_ID, Criteria.Comparator.EQUALS, orgId);
			AccountsInternal.InvitedUserDetailsURI deleteuri = AccountsInternal.getInvitedUserDetailsURI().getQueryString().setCriteria(criteria).build();
			return RestProtoUtil.DELETE(deleteuri);
		}
		else
		{
			return false;
		}
	}
	
	public boolean deleteInviteEmailIdOrg(String emailId, long orgId) throws IAMException {
		return removeInviteEmailIdOrg(emailId, orgId);
	}

	public boolean createInvitedUserDetail(int orgType, long orgId, String emailId, int status, String argsData) throws IAMException
	{
		if(IAMUtil.isValidEmailId(emailId) && orgType != -1 && orgId != -1)
		{
			String zoid = String.valueOf(orgId);
			// The org check runs by default. It is skipped only when the calling service's config
			// sets the flag to something other than "true".
			if("true".equals(AppConfiguration.getConfiguration(InvokerUtil.getRequestServiceName(), "enable.service.based.org.validation", "true")))
			{
				Util.getValidatedOrg(zoid);
			}
			AccountsInternal.InvitedUserDetailsURI uri = AccountsInternal.getInvitedUserDetailsURI();
			AccountsInternalProto.InvitedUserDetails.Builder invitedUsersB = AccountsInternalProto.InvitedUserDetails.newBuilder().setEmailId(emailId)
					.setOrgId(zoid)
					.setOrgType(orgType)
					.setInvitationTime(System.currentTimeMillis());
			// Status -1, or any value above 1, is stored as 1. For example, 0 stays 0, 5 becomes
			// 1, and -3 passes through as -3.
			invitedUsersB.setStatus(status != -1 && status <= 1 ? status : 1);
			if(Util.isValid(argsData))
			{
				invitedUsersB.setArgsData(argsData);
			}
			RestProtoUtil.POST(uri, invitedUsersB.build());
			return true;
		}
		return false;
	}

	public boolean addInvitedUserDetail(int orgType, long orgId, String emailId, int status, String argsData) throws IAMException
	{
		return createInvitedUserDetail(orgType,orgId,emailId, status, argsData);
	}

	public boolean updateInvitedUserDetail(int orgType, long orgId, String emailId, int status, String argsData) throws IAMException
	{
		// At least one of status or argsData must be supplied. Only the fields that are supplied
		// are set on the update, so the others keep their stored values.
		if(IAMUtil.isValidEmailId(emailId) && (status != -1 || argsData != null) && orgType != -1 && orgId != -1)
		{
			if("true".equals(AppConfiguration.getConfiguration(InvokerUtil.getRequestServiceName(), "enable.service.based.org.validation", "true")))
			{
				Util.getValidatedOrg(String.valueOf(orgId));
			}
			AccountsInternalProto.InvitedUserDetails.Builder invitedUsersB = AccountsInternalProto.InvitedUserDetails.newBuilder();
			if(status != -1)
			{
				invitedUsersB.setStatus(status);
			}
			if(argsData != null)
			{
				invitedUsersB.setArgsData(argsData);
			}
			// The match is on email and org only, so every org type for that pair is updated.
			Criteria criteria = new Criteria(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.EMAIL_ID, emailId)
					.and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_ID, orgId);
			URI uri = AccountsInternal.getInvitedUserDetailsURI().getQueryString().setCriteria(criteria).build();
			RestProtoUtil.PUT(uri, invitedUsersB.build());
			return true;
		}
		return false;
	}

	public com.zoho.accounts.AccountsProto.Account.Invitation getInvitedUserDetails(int orgType, long orgId, String emailId) throws IAMException
	{
		// orgType is not validated here; -1 is passed into the criteria as it is.
		if(Util.isValid(emailId) && orgId != -1)
		{
			Criteria criteria = new Criteria(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_ID, orgId)
					.and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_TYPE, orgType)
					.and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.EMAIL_ID, emailId);
			AccountsInternal.InvitedUserDetailsURI uri = AccountsInternal.getInvitedUserDetailsURI().getQueryString().setCriteria(criteria).build();
			AccountsInternalProto.InvitedUserDetails invDetails = (AccountsInternalProto.InvitedUserDetails) RestProtoUtil.GET(uri);
			return ProtoToZliteUtil.toInvitation(invDetails);
		}
		return null;
	}

	public List<com.zoho.accounts.AccountsProto.Account.Invitation> getInvitedUserDetails(int orgType, long orgId,String []emailIds) throws IAMException {
		return _getInvitedUserDetails(orgType, orgId, emailIds);
	}
	
	public List<com.zoho.accounts.AccountsProto.Account.Invitation> fetchInvitedUserDetails(int orgType, long orgId,String []emailIds) throws IAMException 
	{
		return _getInvitedUserDetails(orgType, orgId, emailIds);
	}
	
	public List<com.zoho.accounts.AccountsProto.Account.Invitation> _getInvitedUserDetails(int orgType, long orgId,String []emailIds) throws IAMException
	{
		// A null or empty emailIds array returns null before any query.
		if(emailIds == null || emailIds.length < 1)
		{
			return null;
		}
		
		Criteria criteria = new Criteria(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_ID, orgId)
				.and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_TYPE, orgType);
		criteria.and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.EMAIL_ID, Criteria.Comparator.IN, emailIds);
		AccountsInternal.InvitedUserDetailsURI uri = AccountsInternal.getInvitedUserDetailsURI().getQueryString()
													.setCriteria(criteria)
													.build();
		AccountsInternalProto.InvitedUserDetails[] invDetails = (AccountsInternalProto.InvitedUserDetails[]) RestProtoUtil.getAllMessages(uri);
		
		// A null server result is passed on as null, not as an empty list.
		if(invDetails == null)
		{
			return null;
		}
		
		List<com.zoho.accounts.AccountsProto.Account.Invitation> invList = new ArrayList<>(invDetails.length);
		for(AccountsInternalProto.InvitedUserDetails invDet: invDetails)
		{
			invList.add(ProtoToZliteUtil.toInvitation(invDet));
		}		
		return invList;
	}

	public List<com.zoho.accounts.AccountsProto.Account.Invitation> getAllInvitedUserDetails(int orgType,long orgId) throws IAMException
	{
		return getInvitedUserDetails(orgType, orgId,-1);
	}

	public List<com.zoho.accounts.AccountsProto.Account.Invitation> getInvitedUserDetails(int orgType, long orgId) throws IAMException
	{
		return getInvitedUserDetails(orgType, orgId,-1);
	}

	public List<com.zoho.accounts.AccountsProto.Account.Invitation> getInvitedUserDetails(int orgType, long orgId, int status) throws IAMException
	{
		Criteria criteria = new Criteria(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_ID, orgId)
				.and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_TYPE, orgType);
		// -1 means any status, so the status criterion is left out.
		if(status != -1)
		{
			criteria.and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.STATUS, status);
		}
		AccountsInternal.InvitedUserDetailsURI uri = AccountsInternal.getInvitedUserDetailsURI().getQueryString().setCriteria(criteria).build();
		AccountsInternalProto.InvitedUserDetails[] invDetails = (AccountsInternalProto.InvitedUserDetails[]) RestProtoUtil.getAllMessages(uri);
		if(invDetails == null)
		{
			return null;
		}
		List<com.zoho.accounts.AccountsProto.Account.Invitation> invList = new ArrayList<>(invDetails.length);
		for(AccountsInternalProto.InvitedUserDetails invDet: invDetails)
		{
			invList.add(ProtoToZliteUtil.toInvitation(invDet));
		}		
		return invList;	
	}

	public List<com.zoho.accounts.AccountsProto.Account.Invitation> getAllInvitedUserDetails(int orgType,long orgId,int status) throws IAMException
	{
		return getInvitedUserDetails(orgType, orgId, status);
	}
	
	@Override
	public boolean recoverDeletedUsers(int orgType, long zid, String serviceName, Long[] zuids, boolean skipIfMemberNotPresent) throws IAMException
	{
		LOGGER.log(Level.INFO, "Gonna restore completely deleted users from DB when the deleted user present in AppAccount / ServiceOrg.");
		LOGGER.log(Level.INFO, "Gonna validate and add the users which are all deleted completely. ORG TYPE ::: {0}, ZID ::: {1}, ZUIDS ::: {2}", new Object[] {orgType, zid, zuids != null ? Arrays.asList(zuids) : "~NULL~"});
		
		// App account types also need serviceName. Any missing input returns false without
		// touching data.
		if(zuids == null || zuids.length == 0 || orgType == -1 || (AccountsConstants.OrgType.isAppAccountType(orgType) && serviceName == null))
		{
			return false;
		}
		
		// Only app account types resolve a real ZAID from zid. Every other type runs under the
		// closed-account constant.
		String zaid = AccountsConstants.OrgType.isAppAccountType(orgType) ? RestProtoUtil.getZAIDFromZAAID(zid) : AccountsConstants.CLOSED_ACCOUNT;
		// The role check runs before any membership lookup, so a caller without user-management
		// rights gets ACL01 without any member data being read.
		if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), zaid, true, null, AccountsConstants.AppRoleOperation.USER_MANAGEMENT))
		{
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		
		List<Long> zuidList = new ArrayList<>(zuids.length);
		if(AccountsConstants.OrgType.isAppAccountType(orgType))
		{
			Accounts.AccountMemberURI accMemUri = Accounts.getAccountMemberURI(zaid, zid, orgType).getQueryString()
																							   .setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, (Object[]) zuids))
																							   .build();
			AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] accMembers = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[]) RestProtoUtil.getAllMessages(accMemUri);
			if(accMembers != null)
			{
				for(AccountsProto.Account.AppAccount.AppAccountService.AccountMember accMember: accMembers)
				{
					long memberZuid = IAMUtil.getLong(accMember.getZid());
					zuidList.add(memberZuid);
				}
			}
		}
		else
		{
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			AccountsInternal.ServiceOrgMemberURI servOrgMemUri = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zid, orgType).getQueryString()
																												  .setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, (Object[]) zuids))
																												  .build();
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] serviceOrgMembers = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[]) RestProtoUtil.getAllMessages(servOrgMemUri);
			if(serviceOrgMembers != null)
			{
				for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember serviceOrgMember: serviceOrgMembers)
				{
					long memberZuid = IAMUtil.getLong(serviceOrgMember.getZuid());
					zuidList.add(memberZuid);
				}
			}
		}
		
		// Unless skipping is allowed, every requested ZUID must be a member. The check compares
		// counts only, so a duplicate id in zuids counts twice and can raise A102.
		if(!skipIfMemberNotPresent && (zuids.length != zuidList.size()))
		{
			throw new IAMException(IAMException.IAMErrorCode.A102);
		}
		// None of the requested ZUIDs are members, so there is nothing to restore, which counts as
		// success.
		if(zuidList.isEmpty())
		{
			return true;
		}

		HashSet<String> zuidsSet = (HashSet<String>) zuidList.stream().map(String::valueOf).collect(Collectors.toSet());
		Map<String, User> users = Util.bulkUserAPI.getUsers(zuidsSet);
		if(IAMUtil.isValidMap(users))
		{
			for(User user: users.values())
			{
				long memberZuid = user.getZUID();
				// The argument is a long, so this boxes to Long and calls remove(Object), deleting
				// by value rather than by index. Only the first matching entry goes, leaving just
				// ZUIDs that have no user record.
				zuidList.remove(memberZuid);
			}
		}
		if(!zuidList.isEmpty())
		{
			for(Long zuid : zuidList)
			{
				try
				{
					String memberZuid = String.valueOf(zuid);
					//recreate the ZUID entry in migration mode.
					AgentResource.getZUIDURI(zaid, memberZuid).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").POSTONPUT(AgentResourceProto.ZAID.ZUID.newBuilder().setZuid(memberZuid).build());
					//recreate the user record in migration mode with first name 'Closed User' and status 2.
					URI uri = Accounts.getUserURI(zaid).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true");
					uri.POST(AccountsProto.Account.User.newBuilder().setFirstName("Closed User").setZuid(memberZuid).setUserStatus(2).build());
				}
				catch(Exception ex)
				{
					LOGGER.log(Level.WARNING, "Error occurred while restoring user. User ZUID ::: " + zuid, ex);
				}
			}
			LOGGER.log(Level.INFO, "Successfully restored deleted users. Restored Users List ::: {0}", zuidList);
		}
		return true;
	}
	
	public boolean restoreDeletedUsers(int orgType, long zid, String serviceName, Long[] zuids, boolean skipIfMemberNotPresent) throws IAMException
	{
		return recoverDeletedUsers(orgType, zid, serviceName, zuids, skipIfMemberNotPresent);
	}

	/**
	 * Counts auth domains of the org that have SAML enabled and are marked excluded. Any count
	 * above zero means true.
	 */
	public boolean hasUserDomainsforSAML(String zoid) throws IAMException
	{
		long count = 0;
		try 
		{
			count = Accounts.getAuthDomainURI(zoid)
			.getQueryString()
			.setCriteria(new Criteria(Accounts.RESOURCE.SAML.IS_SAML_ENABLED, true)
					.and(Accounts.RESOURCE.USERDOMAIN.IS_EXCLUDED, true))
					.build()
					.COUNT();
		
			return count > 0;
		}
		catch (ResourceException e) 
		{
			// ResourceException is converted into Z101, carrying the resource error message.
			throw new IAMException(IAMException.IAMErrorCode.Z101,e.getErrorMessage());
		}
	}

	public void inviteOrg(Long invitingZoid,Long inviteZoid,List<String> ccEmails,boolean sendMail,String notifyUrl,String ipAddress,VOMap<Object> customData) throws IAMException
	{
		// Both ids must be set and must differ, since an org cannot invite itself.
		if(invitingZoid==-1||inviteZoid==-1||invitingZoid.longValue()==inviteZoid.longValue())
		{
			throw new IAMException(IAMException.IAMErrorCode.O121);
		}
		Org inviteOrg=Util.ORGAPI.getOrg(inviteZoid);
		if(inviteOrg==null)
		{
			throw new IAMException(IAMException.IAMErrorCode.O121);
		}
		// The invited org's contact user is the invitee. That user's primary email goes into the
		// args data.
		Long inviteZuid=inviteOrg.getOrgContact();
		User user=Util.USERAPI.getUser(inviteZuid);
		if(user==null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		// An existing invitation from the inviting org decides the request below: PUT updates it,
		// otherwise POST creates one.
		OrgInvitation invitation=Util.ORGAPI.getUserInvitation(invitingZoid, String.valueOf(inviteZoid));
		if (!Util.isValid(notifyUrl) || (Util.isValid(notifyUrl) && !(notifyUrl.startsWith("http://") || notifyUrl.startsWith("https://")))) 
		{
			notifyUrl = Util.getIAMURL();
		}
		JSONObject argsJson=new JSONObject();
		try
		{
			if(ccEmails!=null)
			{
				StringBuilder data = new StringBuilder();
				for(String d : ccEmails) 
				{
					if (data.length() > 0) 
					{
						data.append(",");
					}
					data = data.append(d);
				}
				argsJson.put("Cc",data.toString());
			}
			argsJson.put(AccountsConstants.DigestParams.IS_ORG_MERGE.dbValue(),"true");
			argsJson.put(AccountsConstants.DigestParams.EMAIL_ID.dbValue(), user.getPrimaryEmail());
			JSONObject customDataJson = null;
			if(customData != null) 
			{
				try
				{
					Set<String> keys = customData.keySet();
					customDataJson = new JSONObject();
					for(String key : keys) 
					{
						customDataJson.put(key, (Object) customData.get(key));
					}
				}
				catch(Exception e)
				{
					// A failure while copying custom data is only logged. Whatever entries were
					// copied before the failure still count in the length check below.
					LOGGER.log(Level.WARNING,"Invalid param map",e);
				}
			}
			if (customDataJson != null && customDataJson.length() > 0) 
			{
				argsJson.put("customdata",customData.toString());
			}
			// Invite status 3 with the org-merge flag in argsData marks this as an org invitation
			// rather than a user one.
			com.zoho.accounts.AccountsProto.Account.Invitation.Builder invBuilder=com.zoho.accounts.AccountsProto.Account.Invitation.newBuilder().setInviteStatus(3).setSendMail(sendMail);
			if(argsJson!=null)
			{
				invBuilder.setArgsData(argsJson.toString());
			}
			if(ipAddress!=null)
			{
				invBuilder.setIpAddress(ipAddress);
			}
			if(Util.isValid(notifyUrl))
			{
				invBuilder.setFromUrl(notifyUrl);
			}
			if(invitation==null)
			{
				// The email field carries the invited org id as a string, which is also the key
				// the PUT branch uses.
				invBuilder.setEmailId(String.valueOf(inviteZoid));
				URI invitationUri=Accounts.getInvitationURI(RestProtoUtil.getZAIDFromZOID(invitingZoid));
				if(sendMail)
				{
					invitationUri=invitationUri.addAttribute("send.mail", "true");
				}
				// The org-merge attribute is added on both the create and the update path.
				// send.mail is added only when mail is requested.
				invitationUri=invitationUri.addAttribute("X-Org-Merge", "true");
				RestProtoUtil.POST(invitationUri,invBuilder.build());
			}
			else
			{
				URI invitationUri=Accounts.getInvitationURI(RestProtoUtil.getZAIDFromZOID(invitingZoid), String.valueOf(inviteZoid));
				if(sendMail)
				{
					invitationUri=invitationUri.addAttribute("send.mail", "true");
				}
				invitationUri=invitationUri.addAttribute("X-Org-Merge", "true");
				RestProtoUtil.PUT(invitationUri,invBuilder.build());
			}
		}
		catch(JSONException e)
		{
			LOGGER.log(Level.WARNING,"JSONException while inviting org "+inviteZoid,e);
		}
	}
}
