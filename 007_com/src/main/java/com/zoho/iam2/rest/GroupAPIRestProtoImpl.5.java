package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.Group;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.User;
import com.adventnet.iam.api.GroupInternalAPI;
import com.adventnet.iam.internal.BruteForceController;
import com.adventnet.iam.internal.DosControllerUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.internal.GroupUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.resource.Criteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Serves group operations through REST proto calls. IAMExceptions pass through, and any other
 * failure is wrapped as Z101.
 */
public class GroupAPIRestProtoImpl extends Cacheable implements GroupInternalAPI {

    private static final Logger LOGGER = Logger.getLogger(GroupAPIRestProtoImpl.class.getName());

    @Override
    public Group getGroup(long ZGID) throws IAMException {
        try {
            String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
            if(zaid == null) {
				return null;
			}
            AccountsProto.Account.Group g;
            Accounts.GroupURI guri = Accounts.getGroupURI(zaid, ZGID);
            // With lazy loading, only the bare group is fetched. Otherwise the URI includes its
            // sub-resources.
            g = Util.isEnabledLazyGroupLoading() ? (AccountsProto.Account.Group) RestProtoUtil.GET(guri) : (AccountsProto.Account.Group) RestProtoUtil.GET(ProtoToZliteUtil.toGroupURIWithSubResources(guri));
            return ProtoToZliteUtil.toGroup(g);
        } catch(IAMException ex) {
            throw ex;
        } catch(Exception ex) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

    @Override
    public List<GroupMember> getGroupMembers(long ZGID) throws IAMException {
        // Only the first page is returned, capped at the proxy results threshold.
        return Util.GROUPAPI.iGetGroupMembers(ZGID, 0, Util.getProxyAPIResultsThreshold());
    }

    public GroupMember getGroupMemberIrrespectiveOfRole(String zgid , String zuid) throws IAMException {
        if(IAMUtil.isValidZid(zgid) && IAMUtil.isValidZid(zuid)) {
            Group grp = Util.GROUPAPI.getGroup(IAMUtil.getLong(zgid));
            if(!IAMUtil.isValid(grp)) {
                return null;
            }

            GroupMember grpMem = null;
            // Criteria type 1 limits the lookup to user members. Sub-group entries (type 2) are
            // not returned.
            AccountsProto.Account.Group.GroupMember member = (AccountsProto.Account.Group.GroupMember) RestProtoUtil.GET(Accounts.getGroupMemberURI(grp.getZaid(),zgid,zuid).getQueryString().
                setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE,1)).build());
            
            
            if(IAMUtil.isValid(member)) {
                grpMem = ProtoToZliteUtil.toGroupMember(null, member);
            }
            
            return grpMem;
        }
        return null;
    }

    /**
     * Returns one page of the group's user members (member type 1).
     */
    public List<GroupMember> getGroupMembersIrrespectiveOfRole(String zgid ,int start,int limit) throws IAMException {
        
        // Paging is checked first: start must be 0 or more and limit between 1 and the iterator
        // threshold, else U122.
        if(start < 0 || (limit <=0 || limit > IAMUtil.getIteratorThreshold())) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }

        if(!IAMUtil.isValidZid(zgid)) {
            return null;
        }

        Group grp = Util.GROUPAPI.getGroup(IAMUtil.getLong(zgid));
        if(!IAMUtil.isValid(grp)) {
            return null;
        }
        List<GroupMember> grpMembers = null;

        Accounts.GroupMemberURI gmuri = Accounts.getGroupMemberURI(grp.getZaid(), zgid).getQueryString()
        .setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE, 1)).build();

        AccountsProto.Account.Group.GroupMember[] gms = (AccountsProto.Account.Group.GroupMember[]) RestProtoUtil.getAllMessages(gmuri,start,limit);

        
        // When no members come back, null is returned, not an empty list.
        if(IAMUtil.isValidArray(gms)) {
            grpMembers = new ArrayList<>(); 
            for(AccountsProto.Account.Group.GroupMember gm : gms) {
                grpMembers.add(ProtoToZliteUtil.toGroupMember(null, gm));
            }
        }
        return grpMembers;
    }    

    @Override
    public boolean isGroupLogoExists(long ZGID) throws IAMException {
        try {
            String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
            if(zaid == null) {
				return false;
			}
            Accounts.GroupLogoURI guri = Accounts.getGroupLogoURI(zaid, ZGID);
            return (RestProtoUtil.GET(guri) != null);
        } catch(IAMException ex) {
            // API109 from the logo lookup means no logo, so false is returned instead of an error.
            if(IAMException.IAMErrorCode.API109 == ex.getErrorCodeObj()) {
                return false;
            } else {
                throw ex;
            }
        } catch(Exception ex) {
            if(ex instanceof IAMException) {
				throw (IAMException) ex;
			} else {
				throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
			}
        }
    }

    public boolean updateGroupName(long ZGID, String newName) throws IAMException {
        
        if(!IAMUtil.isValid(newName)) {
            throw new IAMException(IAMException.IAMErrorCode.G136);
        } else if(newName.length()>100) {
            throw new IAMException(IAMException.IAMErrorCode.G144);
        } else {
            // A null description leaves the stored description unchanged.
            return this.updateGroup(ZGID, newName, null);
        }
    }

    public boolean updateGroup(long ZGID, String newName, String description) throws IAMException {
        Group grp = Util.GROUPAPI.getGroup(ZGID);
        if(grp == null) {
            throw new IAMException(IAMException.IAMErrorCode.G101);
        }else if(!grp.isActive()) {
            throw new IAMException(IAMException.IAMErrorCode.G131);
        } else {
            
            Org org = Util.ORGAPI.getOrg(grp.getZOID());
            boolean isUserAppRoleOperationAllowed = false;
            
            AccountMember accountMember = IAMUtil.getCurrentAccountMember();
			if (IAMUtil.isValid(accountMember)) {
				String accountMemberZAID = RestProtoUtil.getZAIDFromZUID(accountMember.getZuid());
				if (IAMUtil.isValid(accountMemberZAID)) {
					// The caller's account differs from the group's. An org group then needs the
					// caller's account to be the org's parent account and the current user to be a
					// partner admin. Any other group needs the current user to be a group admin.
					if (!accountMemberZAID.equals(grp.getZaid())) {
						if(grp.isOrgGroup()) {
							
							if (org != null && accountMemberZAID.equals(String.valueOf(org.getParentZAID()))) {
								
								if (IAMUtil.getCurrentUser() != null && IAMUtil.getCurrentUser().isPartnerAdmin()) {
									isUserAppRoleOperationAllowed = true;
								} else {
									throw new IAMException(IAMException.IAMErrorCode.ACL01);
								}
							}else {
								throw new IAMException(IAMException.IAMErrorCode.ACL01);
							}
						}else if(!grp.isGroupAdmin(IAMUtil.getCurrentUser().getZUID())) {
							throw new IAMException(IAMException.IAMErrorCode.ACL01);
						}else {
							isUserAppRoleOperationAllowed = true;
						}
					}
					// Callers not already allowed, whether in the same account or not, can still
					// pass through the GROUP_MANAGEMENT app role.
					if (!isUserAppRoleOperationAllowed && CSPersistenceAPIImpl.isAccountMemberAllowedForAppRoleOperation(IAMUtil
							.getCurrentAccountMember(), AccountsConstants.AppRoleOperation.GROUP_MANAGEMENT)) {
						isUserAppRoleOperationAllowed = true;
					}
				}
			}
			
			// Last check: there must be a current user who is either a group admin or allowed by
			// role in the group's org.
			if(!isUserAppRoleOperationAllowed && (IAMUtil.getCurrentUser() == null || (!grp.isGroupAdmin(IAMUtil.getCurrentUser().getZUID()) && !CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), grp.getZOID(), true, null)))){
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
        }
        // A status of -1 and a null department head leave those fields untouched.
        return this.updateGroup(ZGID, newName, description, -1, null);
    }
    
    
    public boolean updateGroup(long ZGID, String groupName, String description,int status,String departmentHead)
            throws IAMException {
        try {        
            Group grp = Util.GROUPAPI.getGroup(ZGID);
            if(grp == null) {
                throw new IAMException(IAMException.IAMErrorCode.G101);
            }
            // Only fields that differ from the stored group go into the PUT. When nothing changed,
            // no request is made and true is still returned.
            boolean doPut = false;
            AccountsProto.Account.Group.Builder g = AccountsProto.Account.Group.newBuilder();
            if(IAMUtil.isValid(groupName) && !groupName.equals(grp.getGroupName())) {
                doPut = true;
                g.setGroupName(groupName);
            }
            if(description != null && !description.equals(grp.getDescription())) {
                doPut = true;
                g.setGroupDescription(description);
            }
            // Only 1 (activate) or 0 (deactivate) act, and only when they change the current
            // state. Any other status is ignored.
            if((status == 1 && !grp.isActive()) || (status == 0 && grp.isActive())){
            	doPut = true;
            	g.setIsActive(status);
            }
            // A department head is set only on DEPARTMENT-type groups and only when that user is
            // in the group's org. A non-numeric value ends up as Z101.
            if(departmentHead != null && grp.getType() == AccountsConstants.GroupType.DEPARTMENT.getType() && Util.USERAPI.getUser(Long.parseLong(departmentHead)).getZOID()==grp.getZOID()){
            	doPut = true;
            	g.setDepartmentHead(departmentHead);
            }
            if(doPut) {
                RestProtoUtil.PUT(Accounts.getGroupURI(grp.getZaid(), ZGID), g.build());
            }
            return true;
        } catch(IAMException ex) {
            // A duplicate error whose message contains the requested name is reported as G103,
            // name already in use.
            if(ex.getMessage().indexOf("Duplicate") != -1 ) {
                if(ex.getMessage().indexOf(groupName) != -1) {
                    throw new IAMException(IAMException.IAMErrorCode.G103);
                }
            }
            throw ex;
        } catch(Exception ex) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }
    
    @Override
    public boolean rejectGroupMembership(long ZGID, long ZUID) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZGID(ZGID);
        if(zaid == null) {
            return false;
        }
        Accounts.GroupInvitationURI grpinviuri = Accounts.getGroupInvitationURI(zaid, ZGID).getQueryString().
        setCriteria(new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_ZUID, ZUID)).build();
        // Invitations in this group matching the ZUID get status 2. true is returned once the PUT
        // completes.
        AccountsProto.Account.Group.GroupInvitation grpinvi = AccountsProto.Account.Group.GroupInvitation.newBuilder().setInviteStatus(2).build();
        RestProtoUtil.PUT(grpinviuri, grpinvi);
        return true;
    }

    @Override
    public String addMembersInGroup(long ZGID, long ZUID1, String emailIds) throws IAMException {

        try {
            Group g = Util.GROUPAPI.getGroup(ZGID);
            if(g == null) {
                throw new IAMException(IAMException.IAMErrorCode.G101);
            }
            if(!Util.isValid(emailIds)) {
                throw new IAMException(IAMException.IAMErrorCode.G107);
            }
            emailIds = emailIds.replaceAll("\n", ""); //No I18N
            String[] emailIdArray = emailIds.split(","); //No I18N
            Criteria c = new Criteria(AgentResource.RESOURCE.EMAIL.EMAIL_ID, Criteria.Comparator.IN, (Object[]) emailIdArray);
            AgentResource.EmailURI euri = AgentResource.getEmailURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@").getQueryString().setCriteria(c).build();
            AgentResourceProto.ZAID.ZUID.Email[] emails = (AgentResourceProto.ZAID.ZUID.Email[]) RestProtoUtil.getAllMessages(euri);

            // When no email matches a known account, the result is null rather than an empty
            // string.
            if(emails == null || emails.length <= 0) {
                return null;
            }

            Map<String, String> emailMap = new HashMap<>(emails.length);
            String addZuids[] = new String[emails.length];
            int i = 0;
            for(AgentResourceProto.ZAID.ZUID.Email email: emails) {
                addZuids[i] = email.getZuid();
                i++;
                emailMap.put(email.getZuid(), email.getEmailId());
            }

            Accounts.GroupMemberURI gmuri = Accounts.getGroupMemberURI(g.getZaid(), ZGID).getQueryString()
                    .setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, Criteria.Comparator.IN, (Object[]) addZuids))
                    .build();
            AccountsProto.Account.Group.GroupMember[] gms = (AccountsProto.Account.Group.GroupMember[]) RestProtoUtil.getAllMessages(gmuri);
            // ZUIDs that are already group members are removed, so only new members are added and
            // reported.
            List<String> addZuidsList = new ArrayList<>(Arrays.asList(addZuids));
            if(gms != null && gms.length > 0) {
                for(AccountsProto.Account.Group.GroupMember gm: gms) {
                    if(addZuidsList.contains(gm.getZuid())) {
                        addZuidsList.remove(gm.getZuid());
                    }
                }
            }
            this.addMembersInGroup(null, addZuidsList.toArray(new String[addZuidsList.size()]), ZGID);

            StringBuilder builder = new StringBuilder(addZuidsList.size() * 10);
            for(String eachZuid: addZuidsList) {
                builder.append(emailMap.get(eachZuid)).append(",");
            }
            return builder.toString();
        } catch(Exception ex) {
            if(ex instanceof IAMException) {
                throw (IAMException) ex;
            } else {
                throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
            }
        }
    }
    
    @Override
    public String addMembersInGroup(long ZGID, String emailIds) throws IAMException {
        // -1 fills the ZUID1 argument.
        return this.addMembersInGroup(ZGID, -1, emailIds);
    }

    public Long getGroupOwner(long ZGID) throws IAMException {
        String zaid=RestProtoUtil.getZAIDFromZGID(ZGID);
        // A group without a valid ZAID is treated as not found.
        if(!IAMUtil.isValidZid(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.G101);
        }
        try {
            if(zaid != null)
            {
                AccountsProto.Account.Group g = (AccountsProto.Account.Group) RestProtoUtil.GET(Accounts.getGroupURI(zaid, ZGID));
                if(g != null) {
                    return Long.valueOf(g.getCreatedBy());
                }
            }
            // A missing group, or API109 from the service, gives -1 rather than an owner.
            return -1L;
        } catch(IAMException ex) {
            if(IAMException.IAMErrorCode.API109 == ex.getErrorCodeObj()) {
                return -1L;
            } else {
                throw ex;
            }
        } catch(Exception ex) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }
    
    public Long getGroupMemberCount(long ZGID) throws IAMException {
    	try {
    		long count = 0L;
    		  String zaid=RestProtoUtil.getZAIDFromZGID(ZGID);  	
    		  // An unknown ZAID gives 0, while API109 from the service gives -1, so callers can
    		  // tell the two apart.
    		  if(zaid==null) {
  				return 0L;
  			}
    		  // With sub-groups, the count is the number of distinct IDs in the loaded member map.
    		  // Without them, only direct type-1 members are counted.
    		  if(this.hasSubGroups(ZGID)) {
				Map<String,String> mp = RestProtoUtil.loadMemberIDsWithSubGroups(zaid, ZGID);
				count = (mp!=null)?mp.size():0;
			} else {
				count = RestProtoUtil.COUNT(Accounts.getGroupMemberURI(zaid,ZGID).getQueryString()
						.setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE,1)).build());
				}
             
    		  return count;
    	} catch(IAMException ex) {
            if(IAMException.IAMErrorCode.API109 == ex.getErrorCodeObj()) {
                return -1L;
            } else {
                throw ex;
            }
        } catch(Exception ex) {

           throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }
    
    public Long getSubGroupCount(long ZGID) throws IAMException {
    	try {
    		  long count = 0L;
    		  String zgid = String.valueOf(ZGID);
    		  String zaid= RestProtoUtil.getZAIDFromZGID(zgid);  	
    		  if(zaid==null) {
  				return 0L;
  			  }
  			  count = RestProtoUtil.COUNT(Accounts.getGroupMemberURI(zaid, zgid).getQueryString()
           .setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.TYPE,2)).build());      
    		  return count;
    	} catch(IAMException ex) {
            if(IAMException.IAMErrorCode.API109 == ex.getErrorCodeObj()) {
                return -1L;
            } else {
                throw ex;
            }
        } catch(Exception ex) {

           throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }
    
    public boolean updateGroupDescription(long ZGID, String description) throws IAMException {
        return this.updateGroup(ZGID, null, description); 
    }
    
    @Override
    public boolean isGroupMember(long ZGID, long ZUID) throws IAMException {
        
        try {
            return getGroupMember(ZGID, ZUID) != null;
        } catch(IAMException ex) {
            // U127 from the member lookup means not a member.
            if(IAMException.IAMErrorCode.U127 == ex.getErrorCodeObj()) {
                return false;
            } else {
                throw ex;
            }
        }
    }

    public void inviteUsersToGroup(long ZGID, long ownerZUID, String[] emailIds) throws IAMException {
        // No mail is sent, and redirect, message, language and IP are left null.
        this.inviteUsersToGroup(ZGID, ownerZUID, emailIds, false, null, null, null, null);
    }

    @SuppressWarnings("unused")
    public void inviteUsersToGroup(long ZGID, long ownerZUID, String[] emailIds, boolean sendMail, String redirectUrl, String message, String language, String ipAddress)
            throws IAMException {
        try {
            // A null array fails, but an empty array returns without any permission or group
            // checks.
            if(emailIds == null) {
                throw new IAMException(IAMException.IAMErrorCode.Z101, "Email Ids cannot be null"); //No I18N
            }
            if(emailIds.length > 0) {
                User currentUser = IAMUtil.getCurrentUser();
                if(currentUser == null) {
                    throw new IAMException(IAMException.IAMErrorCode.ACL01);
                }
                if(!IAMUtil.isValid(currentUser.getVerifiedEmail())) {
                    throw new IAMException(IAMException.IAMErrorCode.G145);
                }
                Group grp = Util.GROUPAPI.getGroup(ZGID);
                if(grp == null) {
                    throw new IAMException(IAMException.IAMErrorCode.G101);
                } else if(!grp.isActive()) {
                    throw new IAMException(IAMException.IAMErrorCode.G131);
                }
                if(!grp.isGroupAdmin(IAMUtil.getCurrentUser().getZUID()) && !CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), grp.getZOID(), false, null)) {
                    throw new IAMException(IAMException.IAMErrorCode.ACL01);
                }

                String[] params = new String[] {IAMUtil.getCurrentUser().getZuid()};
                // The per-user transaction limit is checked before any lookup or mail. The counter
                // below is incremented once per call, however many emails are invited.
                if(DosControllerUtil.isUserTransactionLimitExceeded(params)) {
                    LOGGER.log(Level.INFO, "@@@@@Email sent is blocked due to threshold reach - zuid:{0}, mail_type:{1}",new Object[]{IAMUtil.getCurrentUser().getZuid(),SendMail.MailType.GROUP_INVITATION.name()});
                    throw new IAMException(IAMException.IAMErrorCode.U148);
                }
                
                Criteria c = new Criteria(AgentResource.RESOURCE.EMAIL.EMAIL_ID, Criteria.Comparator.IN, (Object[]) emailIds);
                AgentResource.EmailURI euri = AgentResource.getEmailURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@").getQueryString().setCriteria(c).build();
                AgentResourceProto.ZAID.ZUID.Email[] emails = (AgentResourceProto.ZAID.ZUID.Email[]) RestProtoUtil.GETS(euri);

                Map<String, AgentResourceProto.ZAID.ZUID.Email> emailMap = null;
                if(emails != null && emails.length > 0) {
                    emailMap = new HashMap<>(emails.length);
                    for(AgentResourceProto.ZAID.ZUID.Email email: emails) {
                        User user = Util.USERAPI.getUser(email.getEmailId());
                        if(user == null) {
                            LOGGER.log(Level.INFO, "No such user for given email-id : {0} ", new Object [] {String.valueOf(email.getEmailId())});
                            continue;
                        }
                        if(user.getUserStatus() == 3) {
                            LOGGER.log(Level.INFO, "Cannot invite a Group Mail Id : {0} ", new Object [] {String.valueOf(email.getEmailId())});
                            continue;
                        }
                        // real status 5 marks a spam account
                        if(5 == user.getUserRealStatus()) {
                            LOGGER.log(Level.INFO, "User has been marked as spam email-id : {0} ", new Object [] {String.valueOf(email.getEmailId())});
                            continue;
                        }
                        // A group with ZOID -1 accepts users from any org. Otherwise one user from
                        // another org aborts the whole call with G130 before any invitation is
                        // stored or mail is sent.
                        if(grp.getZOID() != -1 && grp.getZOID() != user.getZOID()) {
                            throw new IAMException(IAMException.IAMErrorCode.G130);
                        } else {
                            // Keys are lowercased, and the lookup below lowercases too, so an
                            // email in the input matches its record whatever its case.
                            emailMap.put(email.getEmailId().toLowerCase(), email);
                        }
                    }
                }
                List<AccountsProto.Account.Group.GroupInvitation> grpInvList = new ArrayList<>();
                // memberCount starts at 1 and grows only when an invitation is queued, so at most
                // memberlimit invitations are made. With a limit of 3, emails are queued at counts
                // 1, 2 and 3, and the loop breaks at 4. A limit of zero or less means no cap.
                int memberCount = 1;
                long memberlimit = GroupUtil.isEnabledGroupMemberLimitCheck() ? GroupUtil.getMaxAllowedGroupsMembersCount() : -1;
                boolean isSignupAllowed = DataHandler.getInstance().isSignupAllowed();
                for(String emailId: emailIds) {
                    if(memberlimit > 0 && memberCount > memberlimit) {
                        break;
                    }
                    String zuid = RestProtoUtil.getZUIDFromEmail(emailId);
                    // When the email has no ZUID and signup is disabled, the entry is skipped
                    // rather than invited.
                    if(!IAMUtil.isValid(zuid) && !isSignupAllowed) {
                        LOGGER.log(Level.WARNING, "Account creation was disabled"); //No I18N
                        continue;
                    }
                    GroupMember mem = Util.GROUPAPI.getGroupMember(ZGID, IAMUtil.getLong(zuid));
                    if(mem == null) {
                        String invZuid = (emailMap != null && emailMap.containsKey(emailId.toLowerCase())) ?
                                emailMap.get(emailId.toLowerCase()).getZuid() : null;
                        // New invitations carry status 0. When a matching email record passed the
                        // checks above, its ZUID is attached.
                        AccountsProto.Account.Group.GroupInvitation.Builder giB = AccountsProto.Account.Group.GroupInvitation.newBuilder().setInviteEmailId(emailId).setInviteStatus(0);
                        if(invZuid != null) {
                            giB.setInviteZuid(invZuid);
                        }
                        if(sendMail) {
                            LOGGER.log(Level.FINE, "Send mail {0}", sendMail);
                            MailUtil.sendGroupConfirmation(String.valueOf(ZGID), emailId, redirectUrl, language, message, ipAddress);
                        }
                        grpInvList.add(giB.build());
                        memberCount++;
                    }
                }
                
                // This runs after mails may already have been sent but before the invitations are
                // stored, so a failure while storing leaves mails sent.
                BruteForceController.increment(AccountsInternalConst.AdvanceBruteForceControllerUsecases.userTn.name(), params);
                
                if(grpInvList.size() > 0) {
                    GroupUtil.addGroupInvitations(grp.getZaid(), String.valueOf(ZGID),
                            grpInvList.toArray(new AccountsProto.Account.Group.GroupInvitation[grpInvList.size()]));
                }
            }
        } catch(IAMException ex) {
            throw ex;
        } catch(Exception ex) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

}
