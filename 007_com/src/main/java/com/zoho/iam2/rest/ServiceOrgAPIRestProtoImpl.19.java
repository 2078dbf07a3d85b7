package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppService;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.InvitationTemplate;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Service org operations over the accounts REST proto layer: associating a service org with a
 * parent, inviting existing members into an org, and reading invitation templates.
 */
public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI
{
	private static final Logger LOGGER = Logger.getLogger(ServiceOrgAPIRestProtoImpl.class.getName());


	/**
	 * Collects the zuids of the parent's members, using the app-account API for app-account types
	 * and the service-org API otherwise. A null iterator yields an empty set, and the set drops
	 * duplicates.
	 */
	private Set<String> getParentMembers(int orgType,  String zid, int memberType)throws IAMException
	{
		Set<String> zuids = new HashSet<String>();

		if(AccountsConstants.OrgType.isAppAccountType(orgType))
		{
			String ALL_ZARID = "-1"; //NO I18N
			Iterator<AccountMember> membersIterator = Util.appAccountVOAPI.getMembersIterator(orgType, Long.valueOf(zid), -1, ALL_ZARID, memberType);
			if(membersIterator!=null)
			{
				while(membersIterator.hasNext())
				{
					AccountMember member = membersIterator.next();
					zuids.add(member.getZuid());
				}
			}
		}
		else
		{
			Iterator<ServiceOrgMember> membersIterator = Util.serviceOrgAPI.getMembersIterator(orgType, Long.valueOf(zid));
			if(membersIterator!=null)
			{
				while(membersIterator.hasNext())
				{
					ServiceOrgMember member = membersIterator.next();
					zuids.add(member.getZuid());
				}
			}
		}
		return zuids;
	}
	
	/**
	 * Links a service org to a parent service org and copies over members the parent lacks. An
	 * invalid parent throws, but an invalid zsoid or orgType of -1 returns false.
	 */
	public boolean associateServiceOrgParent(int orgType, String zsoid,String owner, String parentZid, int parentOrgType, boolean retainAdminRole) throws IAMException
	{
		if(! IAMUtil.isValid(parentZid) || parentOrgType == -1)
		{
			// A parentOrgType of -1 reports SORG123 even if parentZid is also invalid.
			throw new IAMException(parentOrgType == -1 ? IAMErrorCode.SORG123 : IAMErrorCode.SORG117);
		}

		if(!IAMUtil.isValid(zsoid) || orgType==-1 )
		{
			return false;
		}

		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, Long.parseLong(zsoid));
		if(serviceOrg==null)
		{
			throw new IAMException(IAMErrorCode.SORG108);
		}
		else if(! serviceOrg.isEnabled())
		{
			throw new IAMException(IAMErrorCode.SORG111);
		}
		else if(serviceOrg.getParentOrgType()!=-1 || serviceOrg.getParentZaaid()!=-1 || serviceOrg.getDirectoryZaaid()!=-1)
		{
			// Any existing parent type, parent zaaid or directory link blocks a new association.
			throw new IAMException(IAMErrorCode.SORG120);
		}

		if(AccountsConstants.OrgType.isAppAccountType(parentOrgType))
		{
			throw new UnsupportedOperationException("Method is Not Supported for AppAccount parent");
		}


		ServiceOrg parentServiceOrg = Util.serviceOrgAPI.getServiceOrg(parentOrgType, Long.parseLong(parentZid));
		if(parentServiceOrg==null || !parentServiceOrg.isEnabled())
		{
			throw new IAMException(IAMErrorCode.SORG117);
		}

		// With no valid owner given, the parent's owner is used.
		owner = IAMUtil.isValid(owner)?owner:String.valueOf(parentServiceOrg.getOwner());

		// Operation types: 1 means both orgs are migrated to the same org, 2 means only the parent
		// is migrated, 3 means only this service org is migrated, and 4 (the default) means
		// neither is migrated.
		int operationType = 4;
		String zoid = null;

		if(serviceOrg.isMigratedToOrg() && parentServiceOrg.isMigratedToOrg()) // parent and from sorg both as orgID
		{
			// Both ids must resolve to the same zaid; otherwise SORG116 is thrown.
			String sorgZoid = RestProtoUtil.getZAIDFromZAAID(zsoid);
			String parentZoid =  RestProtoUtil.getZAIDFromZAAID(parentZid);

			if(!IAMUtil.isValid(parentZoid)) //NO I18N
			{
				LOGGER.log(Level.WARNING, "Invalid parent zsoid org: {0} during associate soid {1}", new Object[]{parentZid, zsoid}); //NO I18N
				// Here an unresolvable parent zoid returns false. In the parent-only branch below,
				// it throws SORG117 instead.
				return false;
			}
			if(!parentZoid.equals(sorgZoid)) //NO I18N
			{
				throw new IAMException(IAMErrorCode.SORG116);
			}
			operationType = 1; // same orgs ids
			zoid = parentZoid;
		}
		else if(parentServiceOrg.isMigratedToOrg()) // only the parent is migrated to an org
		{
			zoid = RestProtoUtil.getZAIDFromZAAID(parentZid);
			if(!IAMUtil.isValid(zoid)) //NO I18N
			{
				LOGGER.log(Level.WARNING, "Parent soid mig issue : {0} during associate soid {1}", new Object[]{parentZid, zsoid}); //NO I18N
				throw new IAMException(IAMErrorCode.SORG117);
			}
			operationType = 2; // associate from sorg to parent
		}
		else if(serviceOrg.isMigratedToOrg()) // only the sorg is migrated to an org
		{
			operationType = 3;
		}




		//get users of parent
		Set<String> parentZuidSet = getParentMembers(parentOrgType, parentZid);

		// Keyed by zuid. User types 5 and 6 and external-role members are never copied to the
		// parent.
		Map<String, ServiceOrgMember> memberMap = new HashMap<String,ServiceOrgMember>();
		Iterator<ServiceOrgMember> membersIterator = serviceOrg.getMembersIterator();
		if(membersIterator!=null)
		{
			while(membersIterator.hasNext())
			{
				ServiceOrgMember member = membersIterator.next();
				if(member.getUserType()==5 || member.getUserRole()==AppServiceMember.UserRole.EXTERNAL_USER.getRoleInt() || member.getUserType()==6)
				{
					continue;
				}
				memberMap.put(member.getZuid(), member);
			}
		}
		
		//memberMap contains final result to associate
		for(String zuid : parentZuidSet)
		{
			// Drops members the parent already has, so only new ones are added.
			if(memberMap.containsKey(zuid))
			{
				memberMap.remove(zuid);
			}
		}
		if(memberMap.size()>0)
		{
			User user = Util.USERAPI.getUserFromZUID(owner);

			if(operationType == 2) 
			{
				// Raises the org's user limit by the number of members about to be added. Failure
				// is only logged and the association continues.
				boolean policyUpdate = updateMaxOrgUsersCount(Long.valueOf(zoid), memberMap.size());
				if(!policyUpdate)
				{
					LOGGER.log(Level.WARNING, "Failed to update maxAllowedUsers for zoid {0} during migrateToOrg for zsoid: {1}",new Object[]{zoid, zsoid});
				}
			}

			Set<String> domains = getDomains(user, true);
			long parentZidLong = Long.parseLong(parentZid);
			long zsoidLong = Long.parseLong(zsoid);
			// zoid is only known when the parent is migrated to an org
			long zoidLong = IAMUtil.isValid(zoid) ? Long.parseLong(zoid) : -1L;
			for(String zuid : memberMap.keySet())
			{
				ServiceOrgMember member = memberMap.get(zuid);
				// Admins and moderators map to role 1, everyone else to 0. If retainAdminRole is
				// false, everyone gets 0.
				int role = member.isAdmin() || member.isModerator() ? 1 : 0 ;

				if(!retainAdminRole)
				{
					role = 0;
				}

				if(operationType == 1)
				{
					Util.serviceOrgAPI.addMember(parentOrgType, Long.valueOf(parentZid), member.setUserRole(role));
				}
				else if(operationType == 2)
				{
					// For type 2, an org user already in the parent's zoid is added directly.
					// Other org users with real status 0 or 1 are invited as user type 7, with
					// ZUID/ZOID args, and their member type in this service org becomes 7 even
					// when they have no contact email. Any other status is only logged.
					User userObj = Util.USERAPI.getUserFromZUID(zuid);
					if(userObj!=null)
					{
						if(userObj.isOrgUser())
						{
							if(zoid.equalsIgnoreCase(userObj.getZoid()))
							{
								Util.serviceOrgAPI.addMember(parentOrgType, Long.valueOf(parentZid), member.setUserRole(role));
							}
							else if(userObj.getUserRealStatus() == 1 || userObj.getUserRealStatus() == 0)
							{
								// The invitation mail is sent only to active users.
								boolean sendMail = userObj.isActive();
								if(userObj.getContactEmail()!=null)
								{
									Invitation invite = new Invitation(parentZidLong, userObj.getContactEmail(), role, null, null,null);
									invite.setUserType(7);
									String ipAddress = null;
									// Without a current request, such as on a background thread,
									// the invite carries a null IP.
									if(IAMUtil.getCurrentRequest() != null)
									{
										ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
									}
									JSONObject args = new JSONObject();
									args.put("ZUID",zuid);
									args.put("ZOID",zoid);
									invite.setArgsData(args.toString());
									inviteUser(parentOrgType, invite, ipAddress, null,sendMail);
								}
								else
								{
									LOGGER.log(Level.WARNING, "Org User found {0} has no contact email, associate for zsoid: {1}",new Object[]{zuid, zsoid});
								}
								updateMemberType(orgType, zsoidLong, userObj.getZUID(), 7);
							}
							else
							{
								LOGGER.log(Level.WARNING, "Non Normal User found {0} during associateToParent for zsoid: {1} to ZID {2}",new Object[]{zuid, zsoid, parentZid});
							}
						}
						else
						{
							// A non-org user who passes addOrInviteUser is assigned to the zoid
							// and then added. Otherwise it falls through to the same invite path
							// used for org users.
							if(addOrInviteUser(userObj, domains))
							{
								Util.USERAPI.assignUserToOrg(userObj.getZUID(), zoidLong,role, false, true);
								Util.serviceOrgAPI.addMember(parentOrgType, Long.valueOf(parentZid), member.setUserRole(role));
							}
							else if(userObj.getUserRealStatus() == 1 || userObj.getUserRealStatus() == 0)
							{
								boolean sendMail = userObj.isActive();
								if(userObj.getContactEmail()!=null)
								{
									Invitation invite = new Invitation(parentZidLong, userObj.getContactEmail(), role, null, null,null);
									invite.setUserType(7);
									String ipAddress = null;
									if(IAMUtil.getCurrentRequest() != null)
									{
										ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
									}
									JSONObject args = new JSONObject();
									args.put("ZUID",zuid);
									args.put("ZOID",zoid);
									invite.setArgsData(args.toString());
									inviteUser(parentOrgType, invite, ipAddress, null,sendMail);
								}
								else
								{
									LOGGER.log(Level.WARNING, "Org User found {0} has no contact email, associate for zsoid: {1}",new Object[]{zuid, zsoid});
								}
								updateMemberType(orgType, zsoidLong, userObj.getZUID(), 7);
							}
							else
							{
								LOGGER.log(Level.WARNING, "Non Normal User found {0} during associateToParent for zsoid: {1} to ZID {2}",new Object[]{zuid, zsoid, parentZid});
							}
						}
					}
					else
					{
						LOGGER.log(Level.WARNING, "User {0} Not found during associateToParent for zsoid: {1} to ZID",new Object[]{zuid, zsoid, parentZid});
					}
				}
				else if(operationType == 3)
				{
					Util.serviceOrgAPI.addMember(parentOrgType, Long.valueOf(parentZid), member.setUserRole(role));
				}
				else //operationType == 4
				{	
				    Util.serviceOrgAPI.addMember(parentOrgType, Long.valueOf(parentZid), member.setUserRole(role));
				}
			}
		}

		// The parent link is written only after every remaining member has been handled. It is
		// written even when no member needed adding.
		ServiceOrgSubService.Builder sorgB = ServiceOrgSubService.newBuilder();
		// A directory parent is stored as the directory zaaid. Any other parent is stored as
		// parent org type plus zaaid.
		if(parentOrgType == AccountsConstants.OrgType.DIRECTORY.getType())
		{
			sorgB.setDirectoryZaaid(parentZid);
		}
		else
		{
			sorgB.setParentOrgType(parentOrgType);
			sorgB.setParentZaaid(parentZid);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		RestProtoUtil.PUT(AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zsoid, orgType), sorgB.build() );
		return true;
	}
	
	/**
	 * Invites an active member of the service org into the owner's org. Unless ignore_api_acl is
	 * already "true", the caller must be an active, non-normal member of childZsoid if given,
	 * otherwise of zsoid. Returns false when the owner has no zoid.
	 */
	public boolean inviteExistingMember(int orgType, String zsoid, int childOrgType, String childZsoid, String emailId, String ipAddress, VOMap<Object> customParam, boolean sendMail, boolean useServiceOrgLogo, int expiryDays, String acceptUrl, String rejectUrl, String replyToEmail) throws IAMException 
	{
	    if(!Util.isOrgConversionSupportedService(orgType)) //conditions checking if service not supported
        {
	        throw new IAMException(IAMErrorCode.SORG161);
        }
	    if(!Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl"))) 
	    {
    	    //Check if current user is admin or moderator of the child zsoid, or of the zsoid when no child is given.
    	    if(IAMUtil.getCurrentUser()==null)
            {
    	        throw new IAMException(IAMErrorCode.AA126);
            }
    	    if(IAMUtil.isValid(childZsoid))
            {
    	        long zuid = IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid());
    	        long childZSOID =  IAMUtil.getLong(childZsoid);
                ServiceOrgMember serviceOrgMember = Util.serviceOrgAPI.getMember(childOrgType, childZSOID,zuid);
                if(serviceOrgMember==null || ! serviceOrgMember.isActive() || serviceOrgMember.isNormalUser())
                {
                    throw new IAMException(IAMErrorCode.ACL01);
                }
            }
    	    else 
    	    {
    	        long zuid = IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid());
                long zsoidLong = IAMUtil.getLong(zsoid);
    	        ServiceOrgMember serviceOrgMember = Util.serviceOrgAPI.getMember(orgType, zsoidLong,zuid);
    	        if(serviceOrgMember==null || ! serviceOrgMember.isActive() || serviceOrgMember.isNormalUser())
                {
                    throw new IAMException(IAMErrorCode.ACL01);
                }
    	    }
    	    // Marks the ACL check as done on this thread, so later calls on the same thread skip
    	    // it; nothing here clears the flag.
    	    ThreadLocalObjects.addToThreadLocal("ignore_api_acl", Boolean.TRUE.toString());
	    }
	    // Set on every call, unlike the ACL flag above.
	    ThreadLocalObjects.addToThreadLocal("skip_invitation_rolecheck", Boolean.TRUE.toString());
	    long zsoidLong = IAMUtil.getLong(zsoid);
		AppService sorg = AppModelUtil.checkAndGetAppService(orgType, zsoidLong);
		if(sorg==null || !sorg.isEnabled())
		{
			throw new IAMException(IAMErrorCode.SORG111);
		}
		// check if parent available
		if(sorg.getParentZaaid()!=-1)
		{
			// A service org with a parent may invite only without mail, unless the service ignores
			// the parent for invites.
			if(sendMail && ! Util.ignoreParentForInvite(orgType))
			{
				throw new IAMException(IAMErrorCode.SORG130);
			}
		}
		
		User user = Util.USERAPI.getUser(emailId);
		ServiceOrgMember member = null;
		if(user != null && user.isActive())
		{
			// check if user is part of service org for the route
			member = Util.serviceOrgAPI.getMember(orgType, zsoidLong, user.getZUID());
			if(member == null || ! member.isActive())
			{
				throw new IAMException(IAMErrorCode.SORG103);
			}
		}
		else
		{
			throw new IAMException(IAMErrorCode.U101);
		}
		
		/* Get invitation language which has been set while invitation is sent as individual user  */
		Invitation existingInvite = Util.serviceOrgAPI.getInvitation(orgType, zsoidLong, emailId);
		//Check whether reply to  domain is Authorized.
		boolean isValidReplyTo = false;
		// A reply-to is considered only when it differs from the invitee, and used only if
		// checkReplyto accepts it.
		if(IAMUtil.isValid(replyToEmail) && !replyToEmail.equalsIgnoreCase(emailId))
		{
			isValidReplyTo = checkReplyto(orgType,sorg.getZid(),replyToEmail);
		}
		 
		JSONObject argsDataObj = null;
		// Starts from the existing invitation's args so its keys survive. EXPIRY_DAYS is added
		// only when expiryDays is not -1.
		if(existingInvite != null && IAMUtil.isValid(existingInvite.getArgsData()))
		{
			argsDataObj = new JSONObject(existingInvite.getArgsData());
		}
		else
		{
			argsDataObj = new JSONObject();
		}
		if(expiryDays!= -1)
		{
			argsDataObj.put("EXPIRY_DAYS", expiryDays); //NO I18N
		}
		if(isValidReplyTo)
		{
			argsDataObj.put("REPLY_TO",replyToEmail); //NO I18N
		}
		if(existingInvite != null && IAMUtil.isValid(existingInvite.getInvitationLanguage()))
		{
			argsDataObj.put("invitation_language", existingInvite.getInvitationLanguage()); //NO I18N
		}
		String zoid = getSorgOwnerZOID(orgType, zsoid, String.valueOf(sorg.getOwner()));
		if(IAMUtil.isValid(zoid))
		{
			argsDataObj.put(AccountsConstants.DigestParams.ADD_TO_ORG.dbValue(),true);
			argsDataObj.put(AccountsConstants.DigestParams.ZOID.dbValue(), zoid);

			int sorgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			ServiceOrgSubService.ServiceOrgInvitation.Builder inv = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.newBuilder().setEmailId(emailId)
			.setUserType(7);
			// The invite keeps the member's current role and starts with status 0.
			inv.setUserRole(member.getUserRole()).setStatus(0);
			inv.setIdp(AccountsConstants.IdentityProvider.ZOHO.dbValue());
			inv.setFirstName(user.getFirstName());
			inv.setLastName(user.getLastName());
			if(IAMUtil.isValid(acceptUrl))
			{
			    inv.setAcceptUrl(acceptUrl);
			}
			if(IAMUtil.isValid(rejectUrl))
            {
                inv.setRejectUrl(rejectUrl);
            }

			// Always true here, since ADD_TO_ORG and ZOID were just put.
			if(argsDataObj.length() > 0)
			{
				inv.setArgsData(argsDataObj.toString());
			}
			AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(sorgType, zsoidLong, orgType, emailId);
			invUri.addAttribute("send.mail", sendMail?"true":"false");
			if(useServiceOrgLogo)
	    	{
	    		// The attribute carries whether a logo exists, and is sent only when requested.
	    		invUri.addAttribute("use.serviceorg.logo", Util.serviceOrgAPI.isServiceOrgLogoExist(orgType, zsoidLong));
	    	}
			JSONObject job = AppModelUtil.validateCustomParams(orgType, sorg.getZid(), customParam);
			if(job != null && job.length() > 0)
			{
				invUri.addAttribute("CUSTOM_PARAM", job);
			}
			RestProtoUtil.POSTonPUT(invUri, inv.build());
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns null when no templates are returned or on any exception, which is logged. Each
	 * template's file path is built from its template id.
	 */
	public List<InvitationTemplate> getAllInvitationTemplates(int orgType, String zsoid) throws IAMException 
	{
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		try 
		{
			ServiceOrgInvitationTemplate[] tpls = AccountsInternal.getServiceOrgInvitationTemplateURI(orgOrgType, zsoid, orgType).GETS();
			if(tpls == null)
			{
				return null;
			}
			List<InvitationTemplate> list= new ArrayList<InvitationTemplate>();
			for(ServiceOrgInvitationTemplate tpl :tpls)
			{
				String filePath = AppModelUtil.constructInvitationTemplateDFSFilePath(orgType, zsoid, tpl.getTemplateId());
				list.add(AppModelUtil.getInvitationTemplate(filePath,tpl.getTemplateId(),tpl.getTemplateName(),tpl.getSenderEmailId(),tpl.getReplyToEmailId() ,tpl.getEmailSubject()));
			}
			return list;
		}
		catch (Exception e) 
		{
			String message = "!!!Exception while fetching invitation template from DFS orgType  : "+orgType+" , zsoid : "+zsoid;
			LOGGER.log(Level.SEVERE,message,e);
			return null;
		}
		
	}
	@Override
	public InvitationTemplate getInvitationTemplate(int orgType, String zsoid, long templateID) throws IAMException 
	{
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		// Built before the try, so a failure's log line can name the path; null is returned on a
		// missing template or any exception.
		String filePath = AppModelUtil.constructInvitationTemplateDFSFilePath(orgType, zsoid, templateID);
		try 
		{
			ServiceOrgInvitationTemplate tpl = AccountsInternal.getServiceOrgInvitationTemplateURI(orgOrgType, zsoid, orgType, templateID).GET();
			if(tpl == null)
			{
				return null;
			}
			return AppModelUtil.getInvitationTemplate(filePath, tpl.getTemplateId(), tpl.getTemplateName(), tpl.getSenderEmailId(),tpl.getReplyToEmailId(), tpl.getEmailSubject());
		}
		catch (Exception e) 
		{
			String message = "!!!Exception while fetching invitation template from DFS FilePath : "+filePath;
			LOGGER.log(Level.SEVERE,message,e);
			return null;
		}
	}
	

}
