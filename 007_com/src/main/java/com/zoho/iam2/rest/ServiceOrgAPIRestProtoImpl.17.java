package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Service org member operations that write members and invitations through proto REST calls.
 */
public class ServiceOrgAPIRestProtoImpl extends Cacheable  implements ServiceOrgInternalAPI {
	
	private static final Logger LOGGER = Logger.getLogger(ServiceOrgAPIRestProtoImpl.class.getName());
	
	/**
	 * Adds each member of a migrated or invite-mandated service org; returns false without any
	 * remote call when the org type is -1, the org is null, or there are no members.
	 */
	private boolean checkAndAddMembers(int orgType , ServiceOrg serviceOrg,List<ServiceOrgMember> members,boolean addUser) throws IAMException {
		if(orgType == -1 || serviceOrg == null) {
			return false;
		}
		
		// Orgs that are neither migrated nor invite-mandated are left untouched.
		if (!serviceOrg.isMigratedToOrg() && !serviceOrg.isInviteMandate()) {
			return false;
		}
		
		if (members == null || members.isEmpty()) {
			return false;//No Members
		}
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		// The org id is derived from the service org id, and every same-org check below compares
		// against it.
		String zoid = RestProtoUtil.getZAIDFromZAAID(serviceOrg.getZsoid());
		
		Util.getValidatedOrg(zoid);
		
		String zsoid = serviceOrg.getZsoid();
		
		User sorgOwner = Util.USERAPI.getUserFromZUID(String.valueOf(serviceOrg.getOwner()));
		// Domains are looked up once before the loop and shared by all members.
		Set<String> domains = getDomains(sorgOwner, true);
		// The org's domains are used only when the owner lookup returns null; an empty set is kept
		// as is.
		if (domains == null) {
			domains = getOrgDomains(Long.parseLong(zoid));
		}
		
		
		for(ServiceOrgMember member : members) {
			try {
				User userObj = Util.USERAPI.getUserFromZUID(member.getZuid());
				if(userObj != null ) {
					AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
					memberB.setZuid(member.getZuid()).setUserRole(member.getUserRole());
					switch(userObj.getUserRealStatus()) {
						case 0 : 
						case 1 : 
							// Status 0 and 1 take the same path; they differ only in whether
							// invitation mail is sent.
							boolean sendMail = (userObj.getUserRealStatus() == 1);
							if(userObj.isOrgUser()) {
								// The org match ignores case; a user of this org is posted
								// directly, with no invitation.
								if(userObj.getZoid().equalsIgnoreCase(zoid)) {
									RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType).addAttribute("add_member_to_user", false), memberB.build());
								} else {
									// A user belonging to another org is still written as a
									// member, marked with user type 7 and not linked to the user,
									// and is then invited by contact email.
									memberB.setUserType(7);
									RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType).addAttribute("add_member_to_user", false), memberB.build());
									// With no contact email, the member record above is kept but
									// no invitation is created or updated.
									if(userObj.getContactEmail() != null) {
										String emailId = userObj.getContactEmail();
										AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation existingInvite = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation) RestProtoUtil.GET(AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zsoid, orgType, emailId));
										if(existingInvite != null) {
											// Copies every field of the stored invitation and then
											// overrides only the user type, so role and other
											// fields already on it are kept.
											AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.Builder invDetails = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.newBuilder().mergeFrom(existingInvite);
											invDetails.setUserType(7);
											if (IAMUtil.isValid(existingInvite.getArgsData())){
												try {
								                    JSONObject args = new JSONObject(existingInvite.getArgsData());
								                    // ZUID and ZOID are added only when absent, so
								                    // values already in the stored args are never
								                    // overwritten.
								                    if (!args.has("ZUID")) {
								                        args.put("ZUID", userObj.getZuid());
								                    }
								                    if (!args.has("ZOID")) {
								                        args.put("ZOID", zoid);
								                    }
								                    invDetails.setArgsData(args.toString());
								                }catch(Exception e) {
								                	LOGGER.log(Level.WARNING, "Exception while processing user {0} , zsoid {1}", new Object[] {userObj.getZuid(),zsoid});
								                }
											} else {
												JSONObject args = new JSONObject();
							                    args.put("ZUID", userObj.getZuid());
							                    args.put("ZOID", zoid);
							                    invDetails.setArgsData(args.toString());
											}
											
											AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zsoid, orgType, emailId);
											// The invitation is updated in place rather than
											// created again; mail goes out only when the user's
											// status is 1.
											RestProtoUtil.PUT(invUri.addAttribute("allow.restrict", "true").addAttribute("send.mail", sendMail?"true":"false"), invDetails.build());
											
										} else {
											// Long.parseLong throws for a non-numeric zsoid; here
											// the per-member catch logs it and moves on.
											Invitation invite = new Invitation(Long.parseLong(zsoid), emailId, member.getUserRole(),null , null, null);
											invite.setUserType(7);
											// The IP is filled in only when this runs inside a
											// request; otherwise the invitation is sent with a
											// null IP.
											String ipAddress = null;
											if(IAMUtil.getCurrentRequest() != null) {
												ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
				                            }
							                JSONObject args = new JSONObject();
						                    args.put("ZUID", userObj.getZuid());
						                    args.put("ZOID", zoid);
						                    invite.setArgsData(args.toString());
											inviteUser(orgType, invite, ipAddress, null, sendMail);
										}
									} else {
										LOGGER.log(Level.WARNING, "User found {0} has no contact email, add to zsoid: {1}", new Object[] {userObj.getZuid(),zsoid});
									}
								}
							} else {
								// For users outside any org, the domain check decides between
								// linking the member to the user and the type 7 member plus
								// invitation path.
								if (addOrInviteUser(userObj, domains)) {
									RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType).addAttribute("add_member_to_user", true), memberB.build());
								} else {
									memberB.setUserType(7);
									RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType).addAttribute("add_member_to_user", false), memberB.build());
									if(userObj.getContactEmail() != null) {
										String emailId = userObj.getContactEmail();
										AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation existingInvite = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation) RestProtoUtil.GET(AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zsoid, orgType, emailId));
										if(existingInvite != null) {
											AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.Builder invDetails = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.newBuilder().mergeFrom(existingInvite);
											invDetails.setUserType(7);
											if (IAMUtil.isValid(existingInvite.getArgsData())){
												try {
								                    JSONObject args = new JSONObject(existingInvite.getArgsData());
								                    if (!args.has("ZUID")) {
								                        args.put("ZUID", userObj.getZuid());
								                    }
								                    if (!args.has("ZOID")) {
								                        args.put("ZOID", zoid);
								                    }
								                    invDetails.setArgsData(args.toString());
								                }catch(Exception e) {
								                	LOGGER.log(Level.WARNING, "Exception while processing user {0} , zsoid {1}", new Object[] {userObj.getZuid(),zsoid});
								                }
											} else {
												JSONObject args = new JSONObject();
							                    args.put("ZUID", userObj.getZuid());
							                    args.put("ZOID", zoid);
							                    invDetails.setArgsData(args.toString());
											}
											
											AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zsoid, orgType, emailId);
											RestProtoUtil.PUT(invUri.addAttribute("allow.restrict", "true").addAttribute("send.mail", sendMail?"true":"false"), invDetails.build());
										} else {
											Invitation invite = new Invitation(Long.parseLong(zsoid), emailId, member.getUserRole(),null , null, null);
											invite.setUserType(7);
											String ipAddress = null;
											if(IAMUtil.getCurrentRequest() != null) {
												ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
				                            }
							                JSONObject args = new JSONObject();
						                    args.put("ZUID", userObj.getZuid());
						                    args.put("ZOID", zoid);
						                    invite.setArgsData(args.toString());
											inviteUser(orgType, invite, ipAddress, null, sendMail);
										}
									} else {
										LOGGER.log(Level.WARNING, "User found {0} has no contact email, add to zsoid: {1}", new Object[] {userObj.getZuid(),zsoid});
									}
								}
							}
							break;
						// Closed and other statuses are only logged and skipped; nothing is posted
						// for them.
						case 2:
							LOGGER.log(Level.WARNING, "Closed User found {0} during addMember for zsoid: {1}", new Object[] {member.getZuid(),zsoid});
							break;
						default:
							LOGGER.log(Level.WARNING, "Non Normal User found {0} during migrateToOrg for zsoid: {1}", new Object[] {member.getZuid(),zsoid});
							break;
					}
				} else {
					LOGGER.log(Level.WARNING, "User {0} Not found during addMember for migrated zsoid: {1}", new Object[] {member.getZuid(),serviceOrg.getZsoid()});
				}
			} catch(Exception e) {
				LOGGER.log(Level.WARNING, "Exception while addingMember in zsoid: {0} zuid: {1}. Exception: {2}", new Object[] {zsoid,member.getZuid(),e});
			}
		}
		// True means the batch was attempted, not that every member was added.
		return true;
	}
	
	/**
	 * Single-member form of the batch method; unlike it, failures are not caught here and reach
	 * the caller.
	 */
	private boolean checkAndAddMember(int orgType , ServiceOrg serviceOrg,ServiceOrgMember member, boolean addUserToOrg) throws IAMException {
		if(orgType == -1 || serviceOrg == null) {
			return false;
		}
		
		if (!serviceOrg.isMigratedToOrg() && !serviceOrg.isInviteMandate()) {
			return false;//Not Migrated
		}
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		String zoid = RestProtoUtil.getZAIDFromZAAID(serviceOrg.getZsoid());
		
		Util.getValidatedOrg(zoid);
		
		String zsoid = serviceOrg.getZsoid();
		
		// Stays true for status 0 and 1; becomes false for closed, other or unknown users.
		boolean status = true;
		
		User userObj = Util.USERAPI.getUserFromZUID(member.getZuid());
		if(userObj != null ) {
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
			memberB.setZuid(member.getZuid()).setUserRole(member.getUserRole());
			switch(userObj.getUserRealStatus()) {
				case 0 : 
				case 1 : 
					boolean sendMail = (userObj.getUserRealStatus() == 1);
					if(userObj.isOrgUser()) {
						if(userObj.getZoid().equalsIgnoreCase(zoid)) {
							// A user of the same org is posted as a member linked to the user,
							// with no invitation.
							RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType).addAttribute("add_member_to_user", true), memberB.build());
						} else {
							memberB.setUserType(7);
							RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType).addAttribute("add_member_to_user", false), memberB.build());
							if(userObj.getContactEmail() != null) {
								String emailId = userObj.getContactEmail();
								AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation existingInvite = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation) RestProtoUtil.GET(AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zsoid, orgType, emailId));
								if(existingInvite != null) {
									AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.Builder invDetails = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.newBuilder().mergeFrom(existingInvite);
									invDetails.setUserType(7);
									if (IAMUtil.isValid(existingInvite.getArgsData())){
										try {
						                    JSONObject args = new JSONObject(existingInvite.getArgsData());
						                    if (!args.has("ZUID")) {
						                        args.put("ZUID", userObj.getZuid());
						                    }
						                    if (!args.has("ZOID")) {
						                        args.put("ZOID", zoid);
						                    }
						                    invDetails.setArgsData(args.toString());
						                }catch(Exception e) {
						                	LOGGER.log(Level.WARNING, "Exception while processing user {0} , zsoid {1}", new Object[] {userObj.getZuid(),zsoid});
						                }
									} else {
										JSONObject args = new JSONObject();
					                    args.put("ZUID", userObj.getZuid());
					                    args.put("ZOID", zoid);
					                    invDetails.setArgsData(args.toString());
									}
									
									AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zsoid, orgType, emailId);
									RestProtoUtil.PUT(invUri.addAttribute("allow.restrict", "true").addAttribute("send.mail", sendMail?"true":"false"), invDetails.build());
								} else {
									// A non-numeric zsoid makes Long.parseLong throw here, and
									// nothing in this method catches it.
									Invitation invite = new Invitation(Long.parseLong(zsoid), emailId, member.getUserRole(), null, null, null);
									invite.setUserType(7);
									String ipAddress = null;
									if(IAMUtil.getCurrentRequest() != null) {
										ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
		                            }
					                JSONObject args = new JSONObject();
				                    args.put("ZUID", userObj.getZuid());
				                    args.put("ZOID", zoid);
				                    invite.setArgsData(args.toString());
									inviteUser(orgType, invite, ipAddress, null, sendMail);
								}
							} else {
								LOGGER.log(Level.WARNING, "User found {0} has no contact email, add to zsoid: {1}", new Object[] {userObj.getZuid(),zsoid});
							}
						}
					} else {
						// Domains are fetched only on this branch, so same-org and other-org users
						// never trigger the owner lookup.
						User sorgOwner = Util.USERAPI.getUserFromZUID(String.valueOf(serviceOrg.getOwner()));
						Set<String> domains = getDomains(sorgOwner, true);
						if (domains == null) {
							domains = getOrgDomains(Long.parseLong(zoid));
						}
						if (addOrInviteUser(userObj, domains)) {
							RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType).addAttribute("add_member_to_user", true), memberB.build());
						} else {
							memberB.setUserType(7);
							RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType).addAttribute("add_member_to_user", false), memberB.build());
							if(userObj.getContactEmail() != null) {
								String emailId = userObj.getContactEmail();
								AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation existingInvite = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation) RestProtoUtil.GET(AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zsoid, orgType, emailId));
								if(existingInvite != null) {
									AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.Builder invDetails = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.newBuilder().mergeFrom(existingInvite);
									invDetails.setUserType(7);
									if (IAMUtil.isValid(existingInvite.getArgsData())){
										try {
						                    JSONObject args = new JSONObject(existingInvite.getArgsData());
						                    if (!args.has("ZUID")) {
						                        args.put("ZUID", userObj.getZuid());
						                    }
						                    if (!args.has("ZOID")) {
						                        args.put("ZOID", zoid);
						                    }
						                    invDetails.setArgsData(args.toString());
						                }catch(Exception e) {
						                	LOGGER.log(Level.WARNING, "Exception while processing user {0} , zsoid {1}", new Object[] {userObj.getZuid(),zsoid});
						                }
									} else {
										JSONObject args = new JSONObject();
					                    args.put("ZUID", userObj.getZuid());
					                    args.put("ZOID", zoid);
					                    invDetails.setArgsData(args.toString());
									}
									
									AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zsoid, orgType, emailId);
									RestProtoUtil.PUT(invUri.addAttribute("allow.restrict", "true").addAttribute("send.mail", sendMail?"true":"false"), invDetails.build());
								} else {
									Invitation invite = new Invitation(Long.parseLong(zsoid), emailId, member.getUserRole(), null, null, null);
									invite.setUserType(7);
									String ipAddress = null;
									if(IAMUtil.getCurrentRequest() != null) {
										ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
		                            }
					                JSONObject args = new JSONObject();
				                    args.put("ZUID", userObj.getZuid());
				                    args.put("ZOID", zoid);
				                    invite.setArgsData(args.toString());
									inviteUser(orgType, invite, ipAddress, null, true);
								}
							} else {
								LOGGER.log(Level.WARNING, "User {0} has no contact email addMember for zsoid: {1}", new Object[] {userObj.getZuid(),zsoid});
							}
						}
					}
					break;
				case 2:
					LOGGER.log(Level.WARNING, "Closed User found {0} during addMember for zsoid: {1}", new Object[] {member.getZuid(),zsoid});
					status = false;
					break;
				default:
					LOGGER.log(Level.WARNING, "Non Normal User found {0} during migrateToOrg for zsoid: {1}", new Object[] {member.getZuid(),zsoid});
					status = false;
					break;
			}
		} else {
			LOGGER.log(Level.WARNING, "User {0} Not found during addMember for migrated zsoid: {1}", new Object[] {member.getZuid(),serviceOrg.getZsoid()});
			// An unknown ZUID is logged and reported as false rather than thrown.
			status = false;
		}
		return status;
	}
	
}
