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
import com.zoho.accounts.AccountsInternal.ServiceOrgInvitationURI;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Service-org REST implementation that adds members to a service org. It posts a member record
 * and, for users who cannot be added directly, creates or updates an email invitation.
 */
public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI {

	private static final Logger LOGGER = Logger.getLogger(ServiceOrgAPIRestProtoImpl.class.getName());

	/**
	 * Acts only when orgType is not -1, serviceOrg is non-null and the org is migrated or
	 * invite-mandated; otherwise returns false. addUserToOrg is not read. Exceptions from the
	 * remote calls propagate to the caller.
	 */
	private boolean checkAndAddMember(int orgType, ServiceOrg serviceOrg, ServiceOrgMember member,
			boolean addUserToOrg) throws IAMException {
		boolean status = false;
		if (orgType != -1 && serviceOrg != null) {
			if ((serviceOrg.isMigratedToOrg() || serviceOrg.isInviteMandate())) {
				// zoid is derived from getZsoid here, while the bulk method derives it from
				// getZaid.
				int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
				String zoid = RestProtoUtil.getZAIDFromZAAID(serviceOrg.getZsoid());
				String zsoid = serviceOrg.getZsoid();

				User userObj = Util.USERAPI.getUserFromZUID(member.getZuid());
				if (userObj != null) {
					// Set before any remote call, so a POST or PUT that throws leaves the method
					// by exception rather than returning false.
					status = true;
					AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
					memberB.setZuid(member.getZuid()).setUserRole(member.getUserRole());
					switch (userObj.getUserRealStatus()) {
						case 0:
						case 1:

						{
							// Both status 0 and 1 are processed, but mail goes out only for status
							// 1.
							boolean sendMail = userObj.getUserRealStatus() == 1;
							if (userObj.isOrgUser()) {
								// Same-org users (case-insensitive zoid match) are posted with
								// add_member_to_user true; the bulk path posts false in this
								// branch.
								if (userObj.getZoid().equalsIgnoreCase(zoid)) {
									RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid,
											orgType).addAttribute("add_member_to_user", true), memberB.build());
								} else {
									// Type 7 is set on the member record here and again on the
									// invitation below, so both carry the same type.
									memberB.setUserType(7);
									RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid,
											orgType).addAttribute("add_member_to_user", false), memberB.build());
									// Without a contact email the member record is still posted,
									// but no invitation is created; only a warning is logged.
									if (userObj.getContactEmail() != null) {
										String emailId = userObj.getContactEmail();
										// An existing invitation for this email is updated in
										// place rather than a second one being created.
										ServiceOrgInvitation existingInvite = (ServiceOrgInvitation) RestProtoUtil.GET(
												AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zsoid, orgType,
														emailId));
										if (existingInvite != null) {
											ServiceOrgInvitation.Builder invDetails = ServiceOrgInvitation.newBuilder()
													.mergeFrom(existingInvite);
											invDetails.setUserType(7);
											// ZUID and ZOID already in the args are kept; only
											// missing keys are filled. If the stored args are not
											// valid JSON, the failure is logged and the PUT still
											// sends the original args with type 7.
											if (IAMUtil.isValid(existingInvite.getArgsData())) {
												try {
													JSONObject args = new JSONObject(existingInvite.getArgsData());
													if (!args.has("ZUID")) {
														args.put("ZUID", userObj.getZuid());
													}
													if (!args.has("ZOID")) {
														args.put("ZOID", zoid);
													}
													invDetails.setArgsData(args.toString());
												} catch (Exception e) {
													LOGGER.log(Level.WARNING,
															"Exception while processing user {0} , zsoid {1}",
															new Object[] { userObj.getZuid(), zsoid });
												}
											} else {
												JSONObject args = new JSONObject();
												args.put("ZUID", userObj.getZuid());
												args.put("ZOID", zoid);
												invDetails.setArgsData(args.toString());
											}
											ServiceOrgInvitationURI invUri = AccountsInternal
													.getServiceOrgInvitationURI(orgOrgType, zsoid, orgType, emailId);
											// send.mail mirrors sendMail, so status 0 users get
											// their invitation updated silently.
											RestProtoUtil
													.PUT(invUri.addAttribute("allow.restrict", "true")
															.addAttribute("send.mail", sendMail ? "true" : "false"),
															invDetails.build());
										} else {
											// Long.parseLong throws NumberFormatException if zsoid
											// is not numeric.
											Invitation invite = new Invitation(Long.parseLong(zsoid), emailId,
													member.getUserRole(), null, null, null);
											invite.setUserType(7);
											String ipAddress = null;
											// Outside a request thread there is no current
											// request, so the invitation carries a null IP.
											if (IAMUtil.getCurrentRequest() != null) {
												ipAddress = IAMUtil
														.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
											}
											JSONObject args = new JSONObject();
											args.put("ZUID", userObj.getZuid());
											args.put("ZOID", zoid);
											invite.setArgsData(args.toString());
											inviteUser(orgType, invite, ipAddress, null, sendMail);
										}
									} else {
										LOGGER.log(Level.WARNING,
												"User found {0} has no contact email, add to zsoid: {1}",
												new Object[] { userObj.getZuid(), zsoid });
									}
								}

							} else {
								// Non-org users are checked against the owner's domains first,
								// falling back to the org's domains when that lookup returns null.
								User sorgOwner = Util.USERAPI.getUserFromZUID(String.valueOf(serviceOrg.getOwner()));
								Set<String> domains = getDomains(sorgOwner, true);
								if (domains == null) {
									domains = getOrgDomains(Long.parseLong(zoid));
								}
								// addOrInviteUser decides between a direct add and an invitation
								// using the resolved domain set.
								if (addOrInviteUser(userObj, domains)) {
									RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid,
											orgType).addAttribute("add_member_to_user", true), memberB.build());
								} else {
									memberB.setUserType(7);
									RestProtoUtil.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid,
											orgType).addAttribute("add_member_to_user", false), memberB.build());
									if (userObj.getContactEmail() != null) {
										String emailId = userObj.getContactEmail();
										ServiceOrgInvitation existingInvite = (ServiceOrgInvitation) RestProtoUtil.GET(
												AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zsoid, orgType,
														emailId));
										if (existingInvite != null) {
											ServiceOrgInvitation.Builder invDetails = ServiceOrgInvitation.newBuilder()
													.mergeFrom(existingInvite);
											invDetails.setUserType(7);
											if (IAMUtil.isValid(existingInvite.getArgsData())) {
												try {
													JSONObject args = new JSONObject(existingInvite.getArgsData());
													if (!args.has("ZUID")) {
														args.put("ZUID", userObj.getZuid());
													}
													if (!args.has("ZOID")) {
														args.put("ZOID", zoid);
													}
													invDetails.setArgsData(args.toString());
												} catch (Exception e) {
													LOGGER.log(Level.WARNING,
															"Exception while processing user {0} , zsoid {1}",
															new Object[] { userObj.getZuid(), zsoid });
												}
											} else {
												JSONObject args = new JSONObject();
												args.put("ZUID", userObj.getZuid());
												args.put("ZOID", zoid);
												invDetails.setArgsData(args.toString());
											}
											ServiceOrgInvitationURI invUri = AccountsInternal
													.getServiceOrgInvitationURI(orgOrgType, zsoid, orgType, emailId);
											RestProtoUtil
													.PUT(invUri.addAttribute("allow.restrict", "true")
															.addAttribute("send.mail", sendMail ? "true" : "false"),
															invDetails.build());
										} else {
											Invitation invite = new Invitation(Long.parseLong(zsoid), emailId,
													member.getUserRole(), null, null, null);
											invite.setUserType(7);
											String ipAddress = null;
											if (IAMUtil.getCurrentRequest() != null) {
												ipAddress = IAMUtil
														.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
											}
											JSONObject args = new JSONObject();
											args.put("ZUID", userObj.getZuid());
											args.put("ZOID", zoid);
											invite.setArgsData(args.toString());
											// Passes true rather than sendMail, so in this branch
											// a new invitation is always mailed, even for status 0
											// users.
											inviteUser(orgType, invite, ipAddress, null, true);
										}
									} else {
										LOGGER.log(Level.WARNING,
												"User {0} has no contact email addMember for zsoid: {1}",
												new Object[] { userObj.getZuid(), zsoid });
									}
								}
							}

							break;
						}
						// Status 2 is logged as a closed user and the method returns false.
						case 2:
							status = false;
							LOGGER.log(Level.WARNING, "Closed User found {0} during addMember for zsoid: {1}",
									new Object[] { member.getZuid(), zsoid });
							break;

						// Any status other than 0, 1 or 2 is rejected the same way.
						default:
							status = false;
							LOGGER.log(Level.WARNING, "Non Normal User found {0} during migrateToOrg for zsoid: {1}",
									new Object[] { member.getZuid(), zsoid });
							break;
					}

				} else {
					status = false;
					LOGGER.log(Level.WARNING, "User {0} Not found during addMember for migrated zsoid: {1}",
							new Object[] { member.getZuid(), serviceOrg.getZsoid() });
				}

			}
		}
		return status;
	}

	/**
	 * Bulk form of checkAndAddMember. The owner and domain lookups run once for the whole list
	 * instead of once per member. Each member's failure is caught and logged so the rest still
	 * run. A null or empty list returns false.
	 */
	private boolean checkAndAddMembers(int orgType, ServiceOrg serviceOrg, List<ServiceOrgMember> members,
			boolean addUser) throws IAMException {
		boolean status = false;
		if (orgType != -1 && serviceOrg != null) {
			if ((serviceOrg.isMigratedToOrg() || serviceOrg.isInviteMandate())) {
				if (members != null && !members.isEmpty()) {
					int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
					// Here zoid comes from getZaid, while the single-member method uses getZsoid.
					String zoid = RestProtoUtil.getZAIDFromZAAID(serviceOrg.getZaid());
					String zsoid = serviceOrg.getZsoid();
					// The owner and domain lookups sit outside the per-member try, so a failure
					// here aborts the whole call.
					User sorgOwner = Util.USERAPI.getUserFromZUID(String.valueOf(serviceOrg.getOwner()));
					Set<String> domains = getDomains(sorgOwner, true);
					if (domains == null) {
						domains = getOrgDomains(Long.parseLong(zoid));
					}

					// The per-member try/catch keeps one bad user or remote error from stopping
					// the loop.
					for (ServiceOrgMember member : members) {
						try {
							User userObj = Util.USERAPI.getUserFromZUID(member.getZuid());
							if (userObj != null) {
								AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
								memberB.setZuid(member.getZuid()).setUserRole(member.getUserRole());
								switch (userObj.getUserRealStatus()) {
									case 0:
									case 1:

									{
										boolean sendMail = userObj.getUserRealStatus() == 1;
										if (userObj.isOrgUser()) {
											// Same-org users are posted with add_member_to_user
											// false in the bulk path.
											if (userObj.getZoid().equalsIgnoreCase(zoid)) {
												RestProtoUtil
														.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType,
																zsoid, orgType).addAttribute("add_member_to_user",
																		false),
																memberB.build());
											} else {
												memberB.setUserType(7);
												RestProtoUtil
														.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType,
																zsoid, orgType).addAttribute("add_member_to_user",
																		false),
																memberB.build());
												if (userObj.getContactEmail() != null) {
													String emailId = userObj.getContactEmail();
													ServiceOrgInvitation existingInvite = (ServiceOrgInvitation) RestProtoUtil
															.GET(AccountsInternal.getServiceOrgInvitationURI(orgOrgType,
																	zsoid, orgType, emailId));
													if (existingInvite != null) {
														ServiceOrgInvitation.Builder invDetails = ServiceOrgInvitation.newBuilder()
																.mergeFrom(existingInvite);
														invDetails.setUserType(7);
														if (IAMUtil.isValid(existingInvite.getArgsData())) {
															try {
																JSONObject args = new JSONObject(
																		existingInvite.getArgsData());
																if (!args.has("ZUID")) {
																	args.put("ZUID", userObj.getZuid());
																}
																if (!args.has("ZOID")) {
																	args.put("ZOID", zoid);
																}
																invDetails.setArgsData(args.toString());
															} catch (Exception e) {
																LOGGER.log(Level.WARNING,
																		"Exception while processing user {0} , zsoid {1}",
																		new Object[] { userObj.getZuid(), zsoid });
															}
														} else {
															JSONObject args = new JSONObject();
															args.put("ZUID", userObj.getZuid());
															args.put("ZOID", zoid);
															invDetails.setArgsData(args.toString());
														}
														ServiceOrgInvitationURI invUri = AccountsInternal
																.getServiceOrgInvitationURI(orgOrgType, zsoid,
																		orgType, emailId);
														RestProtoUtil.PUT(
																invUri.addAttribute("allow.restrict", "true")
																		.addAttribute("send.mail",
																				sendMail ? "true" : "false"),
																invDetails.build());
													} else {
														Invitation invite = new Invitation(Long.parseLong(zsoid),
																emailId, member.getUserRole(), null, null, null);
														invite.setUserType(7);
														String ipAddress = null;
														if (IAMUtil.getCurrentRequest() != null) {
															ipAddress = IAMUtil
																	.getRemoteUserIPAddress(
																			IAMUtil.getCurrentRequest());
														}
														JSONObject args = new JSONObject();
														args.put("ZUID", userObj.getZuid());
														args.put("ZOID", zoid);
														invite.setArgsData(args.toString());
														// The new invitation's mail follows sendMail here,
														// unlike the non-org branch of the single-member
														// method.
														inviteUser(orgType, invite, ipAddress, null, sendMail);
													}
												} else {
													LOGGER.log(Level.WARNING,
															"User found {0} has no contact email, add to zsoid: {1}",
															new Object[] { userObj.getZuid(), zsoid });
												}
											}

										} else {
											if (addOrInviteUser(userObj, domains)) {
												RestProtoUtil
														.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType,
																zsoid, orgType).addAttribute("add_member_to_user",
																		true),
																memberB.build());
											} else {
												memberB.setUserType(7);
												RestProtoUtil
														.POST(AccountsInternal.getServiceOrgMemberURI(orgOrgType,
																zsoid, orgType).addAttribute("add_member_to_user",
																		false),
																memberB.build());
												if (userObj.getContactEmail() != null) {
													String emailId = userObj.getContactEmail();
													ServiceOrgInvitation existingInvite = (ServiceOrgInvitation) RestProtoUtil
															.GET(AccountsInternal.getServiceOrgInvitationURI(orgOrgType,
																	zsoid, orgType, emailId));
													if (existingInvite != null) {
														ServiceOrgInvitation.Builder invDetails = ServiceOrgInvitation.newBuilder()
																.mergeFrom(existingInvite);
														invDetails.setUserType(7);
														if (IAMUtil.isValid(existingInvite.getArgsData())) {
															try {
																JSONObject args = new JSONObject(
																		existingInvite.getArgsData());
																if (!args.has("ZUID")) {
																	args.put("ZUID", userObj.getZuid());
																}
																if (!args.has("ZOID")) {
																	args.put("ZOID", zoid);
																}
																invDetails.setArgsData(args.toString());
															} catch (Exception e) {
																LOGGER.log(Level.WARNING,
																		"Exception while processing user {0} , zsoid {1}",
																		new Object[] { userObj.getZuid(), zsoid });
															}
														} else {
															JSONObject args = new JSONObject();
															args.put("ZUID", userObj.getZuid());
															args.put("ZOID", zoid);
															invDetails.setArgsData(args.toString());
														}
														ServiceOrgInvitationURI invUri = AccountsInternal
																.getServiceOrgInvitationURI(orgOrgType, zsoid,
																		orgType, emailId);
														RestProtoUtil.PUT(
																invUri.addAttribute("allow.restrict", "true")
																		.addAttribute("send.mail",
																				sendMail ? "true" : "false"),
																invDetails.build());
													} else {
														Invitation invite = new Invitation(Long.parseLong(zsoid),
																emailId, member.getUserRole(), null, null, null);
														invite.setUserType(7);
														String ipAddress = null;
														if (IAMUtil.getCurrentRequest() != null) {
															ipAddress = IAMUtil
																	.getRemoteUserIPAddress(
																			IAMUtil.getCurrentRequest());
														}
														JSONObject args = new JSONObject();
														args.put("ZUID", userObj.getZuid());
														args.put("ZOID", zoid);
														invite.setArgsData(args.toString());
														inviteUser(orgType, invite, ipAddress, null, sendMail);
													}
												} else {
													LOGGER.log(Level.WARNING,
															"User found {0} has no contact email, add to zsoid: {1}",
															new Object[] { userObj.getZuid(), zsoid });
												}
											}
										}

										break;
									}
									// Closed and other non-normal users are skipped with a warning
									// and do not change the result.
									case 2:
										LOGGER.log(Level.WARNING, "Closed User found {0} during addMember for zsoid: {1}",
												new Object[] { member.getZuid(), zsoid });
										break;

									default:
										LOGGER.log(Level.WARNING,
												"Non Normal User found {0} during migrateToOrg for zsoid: {1}",
												new Object[] { member.getZuid(), zsoid });
										break;
								}

							} else {
								LOGGER.log(Level.WARNING, "User {0} Not found during addMember for migrated zsoid: {1}",
										new Object[] { member.getZuid(), serviceOrg.getZsoid() });
							}
						} catch (Exception e) {
							LOGGER.log(Level.WARNING,
									"Exception while addingMember in zsoid: {0} zuid: {1}. Exception: {2}",
									new Object[] { zsoid, member.getZuid(), e });
						}

					}
					// True whenever a non-empty list was processed, even if every member was
					// skipped or failed; callers cannot tell per-member outcomes from this value.
					status = true;
				}
			}
		}
		return status;
	}
}
