package com.zoho.iam2.rest;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Service-org operations that attach a service org to a parent account and carry its members
 * across, writing results through RestProtoUtil proto calls.
 */
public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI
{
    private static final Logger LOGGER = Logger.getLogger(ServiceOrgAPIRestProtoImpl.class.getName());
    
	/**
	 * Only a service org with no parent yet can be associated; the parent link is written last,
	 * after all members have been processed.
	 */
	public boolean associateToParentAccount(int orgType, String zsoid, String owner, String parentZid, int parentOrgType, boolean retainAdminRole) throws IAMException {
		// When parentOrgType is -1, SORG123 is thrown even if parentZid is also invalid.
		if (!IAMUtil.isValid(parentZid) || parentOrgType == -1) {
			throw new IAMException(parentOrgType == -1 ? IAMException.IAMErrorCode.SORG123 : IAMException.IAMErrorCode.SORG117);
		}
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, Long.parseLong(zsoid));
		if (serviceOrg == null) {
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
		if (!serviceOrg.isEnabled()) {
			throw new IAMException(IAMException.IAMErrorCode.SORG111);
		}
		// Both parent fields must still be -1; a service org that already has any parent falls
		// through to SORG120.
		if (serviceOrg.getParentOrgType() == -1 && serviceOrg.getParentZaaid() == -1) {
			// A service org that already has a directory cannot take a directory-type parent.
			if (serviceOrg.getDirectoryZaaid() != -1 && parentOrgType == AccountsConstants.OrgType.DIRECTORY.getType()) {
				throw new IAMException(IAMException.IAMErrorCode.SORG120);
			}
			boolean addToOrg = false;
			String zoid = null;
			// An app-account parent always turns on addToOrg, with zoid taken from the parent's
			// zaid.
			if (AccountsConstants.OrgType.isAppAccountType(parentOrgType)) {
				AppAccount parent = Util.appAccountVOAPI.getAppAccount(parentOrgType, Long.parseLong(parentZid));
				if (parent == null) {
					throw new IAMException(IAMException.IAMErrorCode.SORG117);
				}
				// A migrated service org may only join an app account whose zaid matches the ID
				// derived from zsoid.
				if (serviceOrg.isMigratedToOrg()) {
					String sorgZoid = RestProtoUtil.getZAIDFromZAAID(zsoid);
					if (!parent.getZaid().equals(sorgZoid)) {
						throw new IAMException(IAMException.IAMErrorCode.SORG116);
					}
				}
				addToOrg = true;
				zoid = parent.getZaid();
				// Without a valid owner, the parent's owner is used; that user supplies the
				// domains below.
				owner = IAMUtil.isValid(owner) ? owner : String.valueOf(parent.getOwner());
			}
			else {
				ServiceOrg parent = Util.serviceOrgAPI.getServiceOrg(parentOrgType,  Long.parseLong(parentZid));
				if (parent == null) {
					throw new IAMException(IAMException.IAMErrorCode.SORG117);
				}
				
				// When both sides are migrated, their derived IDs must match and addToOrg stays
				// false. If the parent's derived ID is invalid, only a warning is logged and
				// association goes on.
				if (serviceOrg.isMigratedToOrg() && parent.isMigratedToOrg()) {
					String sorgZoid = RestProtoUtil.getZAIDFromZAAID(zsoid);
					String parentZoid = RestProtoUtil.getZAIDFromZAAID(parentZid);
					if (IAMUtil.isValid(parentZoid)) {
						if (!parentZoid.equals(sorgZoid)) {
							throw new IAMException(IAMException.IAMErrorCode.SORG116);
						}
					}else {
						LOGGER.log(Level.WARNING, "Invalid parent zsoid org: {0} during associate soid {1}", new Object[] {parentZid, zsoid});
					}
				}
				else if (parent.isMigratedToOrg()) {
					addToOrg = true;
					zoid = RestProtoUtil.getZAIDFromZAAID(parentZid);
				}
				owner = IAMUtil.isValid(owner) ? owner : String.valueOf(parent.getOwner());
				
			}
			
			Set<String> parentZuidSet = getParentMembers(parentOrgType, parentZid);
			Map<String, ServiceOrgMember> memberMap = new HashMap<String, ServiceOrgMember>();
			Iterator<ServiceOrgMember> membersIterator = serviceOrg.getMembersIterator();
			if (membersIterator != null) {
				while (membersIterator.hasNext()) {
					ServiceOrgMember member = membersIterator.next();
					// Members with user type 5 or 6, or with the external-user role, are never
					// carried over.
					if (member.getUserType() != 5 && member.getUserRole() != AppServiceMember.UserRole.EXTERNAL_USER.getRoleInt() && member.getUserType() != 6) {
						memberMap.put(member.getZuid(), member);
					}
				}
			}
			// Members already in the parent are dropped so that only new members are associated.
			for (String zuid : parentZuidSet) {
				if (memberMap.containsKey(zuid)) {
					memberMap.remove(zuid);
				}
			}
			User user = Util.USERAPI.getUserFromZUID(owner);
			// With no members left, no policy or member change is made, but the parent link is
			// still written.
			if (!memberMap.isEmpty()) {
				Set<String> domains = getDomains(user, true);
				if(addToOrg) {
					// The limit is raised by the number of remaining members before any is
					// associated. A failed update is only logged and does not stop the
					// association.
					boolean policyUpdate = updateMaxOrgUsersCount(Long.valueOf(zoid), memberMap.size());
					if (!policyUpdate) {
						LOGGER.log(Level.WARNING, "Failed to update maxAllowedUsers for zoid {0} during migrateToOrg for zsoid: {1}", new Object[] {zoid, zsoid});		
					}
				}
				checkAndAssociate(orgType, zsoid, parentOrgType, parentZid, zoid, memberMap, domains, addToOrg, retainAdminRole);
			}
			
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder sorgB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder();
			// A directory parent is stored as the directory zaaid, not as parent type and zaaid.
			if (parentOrgType == AccountsConstants.OrgType.DIRECTORY.getType()) {
				sorgB.setDirectoryZaaid(parentZid);
			}
			else {
				sorgB.setParentOrgType(parentOrgType).setParentZaaid(parentZid);
			}
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			RestProtoUtil.PUT(AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zsoid, orgType), sorgB.build());
		} else {
			throw new IAMException(IAMException.IAMErrorCode.SORG120);
		}
		
		return true;
	}
    
    /**
     * Returns false only for a missing parent type or ID. Otherwise it returns true even if every
     * member fails, because each member's exception is logged inside the loop.
     */
    private boolean checkAndAssociate(int orgType, String zsoid, int parentOrgType, String parentZid, String zoid, Map<String, ServiceOrgMember> memberMap, Set<String> domains, boolean addToOrg, boolean retainAdmin) throws IAMException {
    	if (parentOrgType == -1 || !IAMUtil.isValid(parentZid)) {
    		return false;
    	}
    	
		boolean isAppAccount = AccountsConstants.OrgType.isAppAccountType(parentOrgType);
		long parentZidLong = Long.valueOf(parentZid);
		long zsoidLong = Long.valueOf(zsoid);
		long zoidLong = -1;
		if (addToOrg) {
			zoidLong = Long.valueOf(zoid);	
			// Called outside the per-member try, so anything it throws aborts the whole call
			// before any member is touched.
			Util.getValidatedOrg(zoid);
		}
		
		int parentOrgOrgType = ServiceOrgUtil.getconvertedOrgType(parentOrgType);

		for (String zuid : memberMap.keySet()) {
			try {
				User userObj = Util.USERAPI.getUserFromZUID(zuid);
				if (userObj == null) {
					LOGGER.log(Level.WARNING, "User {0} Not found during associateToParent for zsoid: {1} to ZID", new Object[] {zuid, zsoid, parentZid});
					continue;
				}
				// Only statuses 0 and 1 go on; every other status skips the member with a warning.
				switch (userObj.getUserRealStatus()) {
				case 2: // closed user
					LOGGER.log(Level.WARNING, "Closed User found {0} during associateToParent for zsoid: {1} to ZID {2}", new Object[] {zuid, zsoid, parentZid});
					continue;
				case 0:
				case 1:
					break;
				default :
					LOGGER.log(Level.WARNING, "Non Normal User found {0} during associateToParent for zsoid: {1} to ZID {2}", new Object[] {zuid, zsoid, parentZid});
					continue;
				}
				ServiceOrgMember member = memberMap.get(zuid);
				// Admin and moderator both collapse to role 1. Which role name 1 gets depends on
				// whether the ADMIN or the MODERATOR role int equals 1.
				int role = (member.isAdmin()||member.isModerator()) ? 1 : 0;
				String newUserRoleName = null;
				// Without retainAdmin, every member joins as a plain user.
				if (!retainAdmin) {
					role = 0;
					newUserRoleName = "User";
				}
				else if (role == AppServiceMember.UserRole.ADMIN.getRoleInt()) {
					newUserRoleName = "SuperAdmin";
				}
				else if (role == AppServiceMember.UserRole.MODERATOR.getRoleInt()) {
					newUserRoleName = "Admin";
				}
				else {
					newUserRoleName = "User";
				}
				
				// Mail goes only to active users, and is turned off below when the user has no
				// contact email.
				boolean sendMail = userObj.isActive();
				
				if (addToOrg) {
					if (userObj.isOrgUser()) {
						// A user already in the target org is not invited. For a service-org
						// parent it is only added as a member, and for an app-account parent
						// nothing is done.
						if (userObj.getZoid().equalsIgnoreCase(zoid)) { //same org user
							if (!isAppAccount) {
								AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
								memberB.setZuid(String.valueOf(member.getZUID())).setIsActive(member.getUserStatus());
								RestProtoUtil.POST( AccountsInternal.getServiceOrgMemberURI(parentOrgOrgType, parentZid, parentOrgType)
										.addAttribute("add_member_to_user", false), memberB.build());
							}
							continue;
						}else { //From External users of other org
							// The first listed email stands in for a missing contact email, with
							// mail suppressed. With no email at all, the member is skipped without
							// an invite.
							String contactEmail = null;
							if (userObj.getContactEmail() != null) {
								contactEmail = userObj.getContactEmail();
							}else {
								//No Contact email found
								if (userObj.getEmails() != null && userObj.getEmails().size() > 0) {
									contactEmail = ((UserEmail) userObj.getEmails().get(0)).getEmailId();
								}
								sendMail = false;
								LOGGER.log(Level.WARNING, "Org User found {0} has no contact email hence sending to {1}, associate for zsoid: {2}", new Object[] {zuid, (contactEmail != null ? contactEmail : "NoNE"), zsoid });
							}
							
							if (IAMUtil.isValid(contactEmail)) {
								if(isAppAccount) {
									Invitation invite = new Invitation(zoidLong, contactEmail, member.getUserStatus(), parentZidLong, newUserRoleName, role , null, null, -1, null);
									invite.setUserType(7);
									String ipAddress = null;
									if (IAMUtil.getCurrentRequest() != null) {
										ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
									}
									JSONObject args = new JSONObject();
									args.put("ZUID", zuid);
									args.put("ZOID", zoid);
									invite.setArgsData(args.toString());
									Util.appAccountVOAPI.inviteUserToAppAccount(parentOrgType, invite,ipAddress, null, sendMail);
								}else {
									// An existing invitation for this email is updated rather than
									// duplicated.
									AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation existingInvite = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation) RestProtoUtil.GET(AccountsInternal.getServiceOrgInvitationURI(parentOrgOrgType, parentZid, parentOrgType, contactEmail));
									if (existingInvite != null) {
										AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.Builder invDetails = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.newBuilder().mergeFrom(existingInvite);
										invDetails.setUserType(7);
										// Existing ZUID and ZOID args are kept and only missing
										// ones are added. Unparsable args are logged, left
										// unchanged, and the invite is still saved.
										if (IAMUtil.isValid(existingInvite.getArgsData())) {
											try {
												JSONObject args = new JSONObject(existingInvite.getArgsData());
												if (!args.has("ZUID")) {
													args.put("ZUID", zuid);
												}
												if (!args.has("ZOID")) {
													args.put("ZOID", zoid);
												}
												invDetails.setArgsData(args.toString());
											}catch (Exception e) {
												LOGGER.log(Level.WARNING, "Exception while processing user {0} , zsoid {1}",  new Object[] {zuid, zsoid});
											}
										}else {
											JSONObject args = new JSONObject();
											args.put("ZUID", zuid);
											args.put("ZOID", zoid);
											invDetails.setArgsData(args.toString());
										}
										
										com.zoho.accounts.AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(parentOrgOrgType, parentZid, parentOrgType, contactEmail);
										// allow.restrict is sent as "true"; send.mail follows
										// sendMail.
										RestProtoUtil.PUT(invUri
												.addAttribute("allow.restrict", "true")
												.addAttribute("send.mail", sendMail?"true":"false"), invDetails.build());
									}else {
										Invitation invite = new Invitation(parentZidLong, contactEmail, role, null, null, null);
										invite.setUserType(7);
										String ipAddress = null;
										if (IAMUtil.getCurrentRequest() != null) {
											ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
										}
										JSONObject args = new JSONObject();
										args.put("ZUID", zuid);
										args.put("ZOID", zoid);
										invite.setArgsData(args.toString());
										inviteUser(parentOrgType, invite, ipAddress, null, sendMail);
									}
									// The member is added with user type 7 whether the invite was
									// new or updated.
									AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
									memberB.setZuid(String.valueOf(member.getZUID())).setIsActive(member.getUserStatus());
									memberB.setUserType(7);
									RestProtoUtil.POST( AccountsInternal.getServiceOrgMemberURI(parentOrgOrgType, parentZid, parentOrgType).addAttribute("add_member_to_user", false), memberB.build());
								}
							}
							continue;
						}
					}else {
						// A personal user accepted by addOrInviteUser joins the org directly, and
						// add_member_to_user is true here only. Otherwise the same invite flow as
						// for other-org users follows.
						if (addOrInviteUser(userObj, domains)) {
							Util.USERAPI.assignUserToOrg(userObj.getZUID(), zoidLong, role, false, true);
							AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
							memberB.setZuid(String.valueOf(member.getZUID())).setIsActive(member.getUserStatus());
							RestProtoUtil.POST( AccountsInternal.getServiceOrgMemberURI(parentOrgOrgType, parentZid, parentOrgType).addAttribute("add_member_to_user", true), memberB.build());
							continue;
						}else {
							String contactEmail = null;
							if (userObj.getContactEmail() != null) {
								contactEmail = userObj.getContactEmail();
							}else {
								//No Contact email found
								if (userObj.getEmails() != null && userObj.getEmails().size() > 0) {
									contactEmail = ((UserEmail) userObj.getEmails().get(0)).getEmailId();
								}
								sendMail = false;
								LOGGER.log(Level.WARNING, "Personal User found {0} has no contact email hence sending to {1}, associate for zsoid: {2}", new Object[] {zuid, (contactEmail != null ? contactEmail : "NoNE"), zsoid });
							}
							
							if (IAMUtil.isValid(contactEmail)) {
								if(isAppAccount) {
									Invitation invite = new Invitation(zoidLong, contactEmail, member.getUserStatus(), parentZidLong, newUserRoleName, role, null, null, -1, null);
									invite.setUserType(7);
									String ipAddress = null;
									if (IAMUtil.getCurrentRequest() != null) {
										ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
									}
									JSONObject args = new JSONObject();
									args.put("ZUID", zuid);
									args.put("ZOID", zoid);
									invite.setArgsData(args.toString());
									Util.appAccountVOAPI.inviteUserToAppAccount(parentOrgType, invite,ipAddress, null, sendMail);
								}else {
									AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation existingInvite = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation) RestProtoUtil.GET(AccountsInternal.getServiceOrgInvitationURI(parentOrgOrgType, parentZid, parentOrgType, contactEmail));
									if (existingInvite != null) {
										AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.Builder invDetails = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.newBuilder().mergeFrom(existingInvite);
										invDetails.setUserType(7);
										if (IAMUtil.isValid(existingInvite.getArgsData())) {
											try {
												JSONObject args = new JSONObject(existingInvite.getArgsData());
												if (!args.has("ZUID")) {
													args.put("ZUID", zuid);
												}
												if (!args.has("ZOID")) {
													args.put("ZOID", zoid);
												}
												invDetails.setArgsData(args.toString());
											}catch (Exception e) {
												LOGGER.log(Level.WARNING, "Exception while processing user {0} , zsoid {1}",  new Object[] {zuid, zsoid});
											}
										}else {
											JSONObject args = new JSONObject();
											args.put("ZUID", zuid);
											args.put("ZOID", zoid);
											invDetails.setArgsData(args.toString());
										}
										
										com.zoho.accounts.AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(parentOrgOrgType, parentZid, parentOrgType, contactEmail);
										RestProtoUtil.PUT(invUri
												.addAttribute("allow.restrict", "true")
												.addAttribute("send.mail", sendMail?"true":"false"), invDetails.build());
									}else {
										Invitation invite = new Invitation(parentZidLong, contactEmail, role, null, null, null);
										invite.setUserType(7);
										String ipAddress = null;
										if (IAMUtil.getCurrentRequest() != null) {
											ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
										}
										JSONObject args = new JSONObject();
										args.put("ZUID", zuid);
										args.put("ZOID", zoid);
										invite.setArgsData(args.toString());
										inviteUser(parentOrgType, invite, ipAddress, null, sendMail);
									}
									AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
									memberB.setZuid(String.valueOf(member.getZUID())).setIsActive(member.getUserStatus());
									memberB.setUserType(7);
									RestProtoUtil.POST( AccountsInternal.getServiceOrgMemberURI(parentOrgOrgType, parentZid, parentOrgType).addAttribute("add_member_to_user", false), memberB.build());
								}
							}
							continue;
						}
					}
				}else {
					// Without addToOrg, the member is added straight to the parent with the
					// computed role; role names are not used here.
					Util.serviceOrgAPI.addMember(parentOrgType, Long.valueOf(parentZid), member.setUserRole(role));
				}
					
			}catch (Exception e) {
				// A failure affects only this member; the loop goes on with the next one.
				String msg = "Exception while associte user "+zuid+ " of zsoid: "+zsoid+" to parent "+parentZid;
				LOGGER.log(Level.WARNING, msg, e);
			}
		}

		return true;
    }

    /**
     * Delegates with a fixed third argument of 1.
     */
    private Set<String> getParentMembers(int orgType, String zid) throws IAMException {
    	return getParentMembers(orgType, zid, 1);
    }
}
