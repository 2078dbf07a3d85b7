package com.zoho.iam2.rest;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Attaches a service org to a parent (an app account, a directory or another service org) and
 * carries over the members the parent does not already have.
 */
public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI {
	private static final Logger LOGGER = Logger.getLogger(ServiceOrgAPIRestProtoImpl.class.getName());

	/**
	 * Returns true or throws IAMException. The parent link is written only after the members are
	 * processed. Failures for individual members are logged and do not stop the link from being
	 * saved.
	 */
	public boolean associateToParentAccount(int orgType, String zsoid, String owner, String parentZid, int parentOrgType, boolean retainAdminRole) throws IAMException {
		// When both checks fail, the missing parent type wins and SORG123 is thrown instead of
		// SORG117.
		if(!IAMUtil.isValid(parentZid) || parentOrgType == -1) {
			throw new IAMException(parentOrgType == -1 ? IAMErrorCode.SORG123 : IAMErrorCode.SORG117);
		}
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, Long.parseLong(zsoid));

		if (serviceOrg == null) {
			throw new IAMException(IAMErrorCode.SORG108);
		}
		if (!serviceOrg.isEnabled()) {
			throw new IAMException(IAMErrorCode.SORG111);
		}
		// An org that already has a parent cannot be re-parented. SORG120 is thrown before any
		// member is touched.
		if(serviceOrg.getParentOrgType() != -1 || serviceOrg.getParentZaaid() != -1) {
			throw new IAMException(IAMErrorCode.SORG120);
		}
		// A directory link is stored apart from the parent link (see the builder below), so an
		// existing directory only blocks another directory parent.
		if(serviceOrg.getDirectoryZaaid() != -1 && parentOrgType == OrgType.DIRECTORY.getType()) {
			throw new IAMException(IAMErrorCode.SORG120);
		}
		boolean addToOrg = false;
		String zoid = null;

		// An app account parent always pulls members into its own org, so addToOrg is set and zoid
		// comes from the parent.
		if(OrgType.isAppAccountType(parentOrgType)) {
			AppAccount parent = Util.appAccountVOAPI.getAppAccount(parentOrgType, Long.parseLong(parentZid));
			if (parent == null) {
				throw new IAMException(IAMErrorCode.SORG117);
			}
			// A migrated org may only join an app account of the same org, or SORG116 is thrown.
			if(serviceOrg.isMigratedToOrg()) {
				String sorgZoid = RestProtoUtil.getZAIDFromZAAID(zsoid);
				if(!parent.getZaid().equals(sorgZoid)) {
					throw new IAMException(IAMErrorCode.SORG116);
				}
			}
			addToOrg = true;
			zoid = parent.getZaid();
			owner = IAMUtil.isValid(owner) ? owner : String.valueOf(parent.getOwner());
		} else {
			ServiceOrg parent = Util.serviceOrgAPI.getServiceOrg(parentOrgType, Long.parseLong(parentZid));

			if (parent == null) {
				throw new IAMException(IAMErrorCode.SORG117);
			}
			// When both are migrated, addToOrg stays false and members are added straight to the
			// parent service org. An unresolvable parent org only logs a warning and the
			// association goes ahead.
			if(serviceOrg.isMigratedToOrg() && parent.isMigratedToOrg()) {
				String sorgZoid = RestProtoUtil.getZAIDFromZAAID(zsoid);
				String parentZoid = RestProtoUtil.getZAIDFromZAAID(parentZid);
				if(IAMUtil.isValid(parentZoid)) {
					if(!parentZoid.equals(sorgZoid)) {
						throw new IAMException(IAMErrorCode.SORG116);
					}
				} else {
					LOGGER.log(Level.WARNING, "Invalid parent zsoid org: {0} during associate soid {1}", new Object[] {parentZid, zsoid});
				}
			} else if(parent.isMigratedToOrg()) {
				addToOrg = true;
				zoid = RestProtoUtil.getZAIDFromZAAID(parentZid);
			}
			// With no owner given, the parent's owner is used.
			owner = IAMUtil.isValid(owner) ? owner : String.valueOf(parent.getOwner());
		}
		HashSet<String> parentZuidSet = getParentMembers(parentOrgType, parentZid);
		Map<String, ServiceOrgMember> memberMap = new HashMap<>();

		Iterator<ServiceOrgMember> membersIterator = serviceOrg.getMembersIterator();
		if (membersIterator != null) {
			while (membersIterator.hasNext()) {
				ServiceOrgMember member = membersIterator.next();
				// Members with user type 5 or 6, or with the external-user role, are never carried
				// over.
				if (member.getUserType() != 5 && member.getUserRole() != AppServiceMember.UserRole.EXTERNAL_USER.getRoleInt() && member.getUserType() != 6) {
					memberMap.put(member.getZuid(), member);
				}
			}
		}
		// Members already in the parent are dropped, so only new members are processed and
		// counted.
		for (String zuid : parentZuidSet) {
			if (memberMap.containsKey(zuid)) {
				memberMap.remove(zuid);
			}
		}
		User user = Util.USERAPI.getUserFromZUID(owner);
		if (!memberMap.isEmpty()) {
			Set<String> domains = getDomains(user, true);
			if(addToOrg) {
				// The parent org's user limit is raised by the number of incoming members before
				// they are added. If the update fails, it is only logged.
				boolean policyUpdate = updateMaxOrgUsersCount(Long.valueOf(zoid), memberMap.size());
				if(!policyUpdate) {
					LOGGER.log(Level.WARNING, "Failed to update maxAllowedUsers for zoid {0} during migrateToOrg for zsoid: {1}", new Object[] {zoid, zsoid});
				}
			}
			checkAndAssociate(orgType, zsoid, parentOrgType, parentZid, zoid, memberMap, domains, addToOrg, retainAdminRole);
		}
		ServiceOrgSubService.Builder sorgB = ServiceOrgSubService.newBuilder();
		
		// A directory parent is recorded as directoryZaaid. Every other parent type is recorded as
		// parentOrgType plus parentZaaid.
		if(parentOrgType == OrgType.DIRECTORY.getType()) {
			sorgB.setDirectoryZaaid(parentZid);
		} else {
			sorgB.setParentOrgType(parentOrgType);
			sorgB.setParentZaaid(parentZid);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		RestProtoUtil.PUT(AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zsoid, orgType), sorgB.build());

		return true;
	}
	
	
	/**
	 * Returns false only for a missing parent type or id. Otherwise it returns true even if some
	 * members failed. Each member's exception is caught and logged so the loop continues.
	 */
	private boolean checkAndAssociate(int orgType, String zsoid, int parentOrgType, String parentZaaid, String zoid,
			Map<String, ServiceOrgMember> memberMap, Set<String> domains, boolean addInvite, boolean retainAdmin) {
		if(parentOrgType == -1 || !IAMUtil.isValid(parentZaaid)) {
			return false;
		}
		boolean isAppAccount = OrgType.isAppAccountType(parentOrgType);
		long parentZidLong = Long.valueOf(parentZaaid);
		long orgZoidlong = Long.valueOf(zsoid);
		long createdOrgZOID = -1;
		if(addInvite) {
			// zoid is parsed only when members must join an org, so it may be null when addInvite
			// is false.
			createdOrgZOID = Long.valueOf(zoid);
		}
		int parentOrgOrgType = ServiceOrgUtil.getconvertedOrgType(parentOrgType);
		for (String zuid : memberMap.keySet()) {
			try {
				User userObj = Util.USERAPI.getUserFromZUID(zuid);
				if (userObj != null) {
					// Only real status 0 and 1 are associated. Status 2 and any other value are
					// logged and skipped.
					switch (userObj.getUserRealStatus()) {
						case 0:
						case 1: {
							ServiceOrgMember member = memberMap.get(zuid);
							// Admins and moderators both collapse to role 1 and everyone else gets
							// 0. With retainAdmin false, every member becomes role 0, named
							// "User".
							int role = (member.isAdmin() || member.isModerator()) ? 1 : 0;
							String newUserRoleName = null;
							if(!retainAdmin) {								
								role = 0;
								newUserRoleName = "User";
							} else if(role == AppServiceMember.UserRole.ADMIN.getRoleInt()) {
								newUserRoleName = "SuperAdmin";
							} else if(role == AppServiceMember.UserRole.MODERATOR.getRoleInt()) {
								newUserRoleName = "Admin";
							} else {
								newUserRoleName = "User";
							}
							// Mail goes only to active users, and it is also turned off below when
							// the address is not a contact email.
							boolean sendMail = userObj.isActive();
							if (addInvite) {
								// A user with no org is added directly when addOrInviteUser allows
								// it. Otherwise the user is invited by email.
								if (!userObj.isOrgUser()) {
									if (addOrInviteUser(userObj, domains)) {
										Util.USERAPI.assignUserToOrg(userObj.getZUID(), createdOrgZOID, role, false, true);
										ServiceOrgSubService.ServiceOrgMember.Builder memberB = ServiceOrgSubService.ServiceOrgMember.newBuilder();
										memberB.setZuid(String.valueOf(member.getZUID())).setIsActive(member.getUserStatus());
										RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(parentOrgOrgType, parentZaaid, parentOrgType).addAttribute("add_member_to_user", true), memberB.build());

									} else {
										// The contact email is preferred. If there is none, the
										// first listed email is used with mail turned off. If
										// there is no email at all, the member is skipped with
										// only a warning.
										String contactEmail = null;
										if(userObj.getContactEmail() != null) {
											contactEmail = userObj.getContactEmail();
										} else {
											if (userObj.getEmails() != null && userObj.getEmails().size() > 0) {
												contactEmail = ((UserEmail) userObj.getEmails().get(0)).getEmailId();
											} 
											sendMail = false;
											LOGGER.log(Level.WARNING, "Personal User found {0} has no contact email hence sending to {1}, associate for zsoid: {2}", new Object[] {zuid, (contactEmail != null ? contactEmail : "NoNE"), zsoid});
										}

										if (IAMUtil.isValid(contactEmail)) {
											if(isAppAccount) {
												// The invitation is user type 7 and carries ZUID and
												// ZOID in its args data.
												Invitation invite = new Invitation(createdOrgZOID, contactEmail, member.getUserStatus(), parentZidLong, newUserRoleName, role, null, null, -1, null);									
												invite.setUserType(7);
												String ipAddress = null;
												if(IAMUtil.getCurrentRequest() != null) {
													ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
												}
												JSONObject args = new JSONObject();
												args.put("ZUID", zuid);
												args.put("ZOID", zoid);
												invite.setArgsData(args.toString());
												Util.appAccountVOAPI.inviteUserToAppAccount(parentOrgType, invite, ipAddress, null, sendMail);
												
											} else {
												// An existing invitation for the same email is
												// updated rather than duplicated. ZUID and ZOID
												// already in its args are kept.
												ServiceOrgInvitation existingInvite = (ServiceOrgInvitation) RestProtoUtil.GET(AccountsInternal.getServiceOrgInvitationURI(parentOrgOrgType, parentZaaid, parentOrgType, contactEmail));
												if(existingInvite != null) {										
													ServiceOrgInvitation.Builder invDetails = ServiceOrgInvitation.newBuilder().mergeFrom(existingInvite);
													invDetails.setUserType(7);
													if(IAMUtil.isValid(existingInvite.getArgsData())) {
														try {
															JSONObject args = new JSONObject(existingInvite.getArgsData());
															if(!args.has("ZUID")) {
																args.put("ZUID", zuid);
															}
															if(!args.has("ZOID")) {
																args.put("ZOID", zoid);
															}
															invDetails.setArgsData(args.toString());
														} catch (Exception e) {
															LOGGER.log(Level.WARNING, "Exception while processing user {0} , zsoid {1}", new Object[] {zuid, zsoid});
														}
													} else {
														JSONObject args = new JSONObject();
														args.put("ZUID", zuid);
														args.put("ZOID", zoid);
														invDetails.setArgsData(args.toString());
													}
													AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(parentOrgOrgType, parentZaaid, parentOrgType, contactEmail);
													RestProtoUtil.PUT(invUri.addAttribute("allow.restrict", "true").addAttribute("send.mail", sendMail ? "true" : "false"), invDetails.build());															

												} else {
													Invitation invite = new Invitation(parentZidLong, contactEmail, role, null, null, null);									
													invite.setUserType(7);
													String ipAddress = null;
													if(IAMUtil.getCurrentRequest() != null) {
														ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
													}
													JSONObject args = new JSONObject();
													args.put("ZUID", zuid);
													args.put("ZOID", zoid);
													invite.setArgsData(args.toString());
													inviteUser(parentOrgType, invite, ipAddress, null, sendMail);
												}	
												// After the invitation, the user is recorded as a
												// type 7 member of the parent service org without
												// being added to the user.
												ServiceOrgSubService.ServiceOrgMember.Builder memberB = ServiceOrgSubService.ServiceOrgMember.newBuilder();
												memberB.setZuid(String.valueOf(member.getZUID())).setIsActive(member.getUserStatus());
												memberB.setUserType(7);
												RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(parentOrgOrgType, parentZaaid, parentOrgType).addAttribute("add_member_to_user", false), memberB.build());
											}
										}
									}
								} else {
									// A user already in the target org needs no invitation. Only a
									// service org parent gets the member record, and an app
									// account parent gets nothing.
									if(userObj.getZoid().equalsIgnoreCase(zoid)) {
										if(!isAppAccount) {
											ServiceOrgSubService.ServiceOrgMember.Builder memberB = ServiceOrgSubService.ServiceOrgMember.newBuilder();
											memberB.setZuid(String.valueOf(member.getZUID())).setIsActive(member.getUserStatus());											
											RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(parentOrgOrgType, parentZaaid, parentOrgType).addAttribute("add_member_to_user", false), memberB.build());
										}
		
									}else {
										// A user in a different org follows the same invitation
										// path as an org-less user who cannot be added directly.
										String contactEmail = null;
										if(userObj.getContactEmail() != null) {
											contactEmail = userObj.getContactEmail();
										} else {
											if (userObj.getEmails() != null && userObj.getEmails().size() > 0) {
												contactEmail = ((UserEmail) userObj.getEmails().get(0)).getEmailId();
											} 
											sendMail = false;
											LOGGER.log(Level.WARNING, "Org User found {0} has no contact email hence sending to {1}, associate for zsoid: {2}", new Object[] {zuid, (contactEmail != null ? contactEmail : "NoNE"), zsoid});
										}
			
										if (IAMUtil.isValid(contactEmail)) {
											if(isAppAccount) {
												Invitation invite = new Invitation(createdOrgZOID, contactEmail, member.getUserStatus(), parentZidLong, newUserRoleName, role, null, null, -1, null);									
												invite.setUserType(7);
												String ipAddress = null;
												if(IAMUtil.getCurrentRequest() != null) {
													ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
												}
												JSONObject args = new JSONObject();
												args.put("ZUID", zuid);
												args.put("ZOID", zoid);
												invite.setArgsData(args.toString());
												Util.appAccountVOAPI.inviteUserToAppAccount(parentOrgType, invite, ipAddress, null, sendMail);
												
											} else {
												ServiceOrgInvitation existingInvite = (ServiceOrgInvitation) RestProtoUtil.GET(AccountsInternal.getServiceOrgInvitationURI(parentOrgOrgType, parentZaaid, parentOrgType, contactEmail));
												if(existingInvite != null) {										
													ServiceOrgInvitation.Builder invDetails = ServiceOrgInvitation.newBuilder().mergeFrom(existingInvite);
													invDetails.setUserType(7);
													if(IAMUtil.isValid(existingInvite.getArgsData())) {
														try {
															JSONObject args = new JSONObject(existingInvite.getArgsData());
															if(!args.has("ZUID")) {
																args.put("ZUID", zuid);
															}
															if(!args.has("ZOID")) {
																args.put("ZOID", zoid);
															}
															invDetails.setArgsData(args.toString());
														} catch (Exception e) {
															LOGGER.log(Level.WARNING, "Exception while processing user {0} , zsoid {1}", new Object[] {zuid, zsoid});
														}
													} else {
														JSONObject args = new JSONObject();
														args.put("ZUID", zuid);
														args.put("ZOID", zoid);
														invDetails.setArgsData(args.toString());
													}
													AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(parentOrgOrgType, parentZaaid, parentOrgType, contactEmail);
													RestProtoUtil.PUT(invUri.addAttribute("allow.restrict", "true").addAttribute("send.mail", sendMail ? "true" : "false"), invDetails.build());															
			
												} else {
													Invitation invite = new Invitation(parentZidLong, contactEmail, role, null, null, null);									
													invite.setUserType(7);
													String ipAddress = null;
													if(IAMUtil.getCurrentRequest() != null) {
														ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
													}
													JSONObject args = new JSONObject();
													args.put("ZUID", zuid);
													args.put("ZOID", zoid);
													invite.setArgsData(args.toString());
													inviteUser(parentOrgType, invite, ipAddress, null, sendMail);
												}	
												ServiceOrgSubService.ServiceOrgMember.Builder memberB = ServiceOrgSubService.ServiceOrgMember.newBuilder();
												memberB.setZuid(String.valueOf(member.getZUID())).setIsActive(member.getUserStatus());
												memberB.setUserType(7);
												RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(parentOrgOrgType, parentZaaid, parentOrgType).addAttribute("add_member_to_user", false), memberB.build());
											}
										}
									}
								}
							} else {
								// When no org is involved, the member is added to the parent
								// service org with the collapsed role.
								Util.serviceOrgAPI.addMember(parentOrgType, Long.valueOf(parentZaaid), member.setUserRole(role));											
							}
							break;
						}
						case 2: {
							LOGGER.log(Level.WARNING, "Closed User found {0} during associateToParent for zsoid: {1} to ZID {2}", new Object[] {zuid, zsoid, parentZaaid});
							break;
						}
						default: {
							LOGGER.log(Level.WARNING, "Non Normal User found {0} during associateToParent for zsoid: {1} to ZID {2}", new Object[] {zuid, zsoid, parentZaaid});
							break;
						}
					}
                } else {
                	LOGGER.log(Level.WARNING, "User {0} Not found during associateToParent for zsoid: {1} to ZID {2}", new Object[] {zuid, zsoid, parentZaaid});
                }

			} catch (Exception e) {
				String msg = "Exception while associte user "+ zuid+" of zsoid: "+zsoid+" to parent "+parentZaaid;
				LOGGER.log(Level.WARNING, msg, e);
			}
		}
		return true;
	}

}
