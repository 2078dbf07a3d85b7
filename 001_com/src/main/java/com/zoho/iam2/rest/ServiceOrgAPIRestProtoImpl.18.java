package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppService;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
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
import com.zoho.accounts.internal.AccountsSetup;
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
 * Service org operations backed by REST proto calls. Parent association, re-invitation of existing
 * members and invitation template lookups are implemented here.
 */
public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI {
  private static final Logger LOGGER = Logger.getLogger(
      ServiceOrgAPIRestProtoImpl.class.getName());
  
  /**
   * Returns the ZUIDs of every member of the given org, read from the app account store or the
   * service org store depending on orgType. A null iterator yields an empty set. A non-numeric zid
   * throws NumberFormatException.
   */
  private  HashSet<String> getParentMembers(int orgType, String zid) throws IAMException
  {
    HashSet<String> parentZuidSet = new HashSet<String>();
    if(AccountsConstants.OrgType.isAppAccountType(orgType))
    {
      Iterator<AccountMember> membersIterator = Util.appAccountVOAPI.getMembersIterator(orgType, Long.valueOf(zid));
      if(membersIterator != null)
      {
        AccountMember member = null;
        while(membersIterator.hasNext())
        {
          member = membersIterator.next();
          parentZuidSet.add(member.getZuid());
        }
      }
    }
    else
    {
      Iterator<ServiceOrgMember> membersIterator = Util.serviceOrgAPI.getMembersIterator(orgType, Long.valueOf(zid));
      if(membersIterator != null)
      {
        ServiceOrgMember member = null;
        while(membersIterator.hasNext())
        {
          member = membersIterator.next();
          parentZuidSet.add(member.getZuid());
        }
      }
    }
    return parentZuidSet;
  }
  
  /**
   * Parent arguments are checked first and throw. Child arguments are checked next and only return
   * false.
   */
  public boolean associateServiceOrgParent(int orgType, String zsoid, String owner, String parentZid, int parentOrgType, boolean retainAdminRole) throws IAMException {
    if(!IAMUtil.isValid(parentZid) || parentOrgType==-1)
    {
      throw new IAMException(parentOrgType == -1 ? IAMException.IAMErrorCode.SORG123 : IAMException.IAMErrorCode.SORG117);
    }
    if(!IAMUtil.isValid(zsoid) || orgType==-1)
    {
      return false;
    }
     
    ServiceOrg serviceOrg =  Util.serviceOrgAPI.getServiceOrg(orgType, Long.parseLong(zsoid));
    if(serviceOrg == null)
    {
      throw new IAMException(IAMException.IAMErrorCode.SORG108);//Invalid ZSOID
    }
    if(!serviceOrg.isEnabled())
    {
      throw new IAMException(IAMException.IAMErrorCode.SORG111);
    }
    // An org counts as already parented if any one of parent type, parent ZAAID or directory ZAAID
    // is set.
    if(serviceOrg.getParentOrgType() != -1 || serviceOrg.getParentZaaid() != -1 || serviceOrg.getDirectoryZaaid() != -1 )
    {
      //Already has parent
      throw new IAMException(IAMException.IAMErrorCode.SORG120);
    }
    if(AccountsConstants.OrgType.isAppAccountType(parentOrgType))
    {
      throw new UnsupportedOperationException("Method is Not Supported for AppAccount parent");
    }
    ServiceOrg parentServiceOrg =  Util.serviceOrgAPI.getServiceOrg(parentOrgType, Long.parseLong(parentZid));
    if(parentServiceOrg == null || !parentServiceOrg.isEnabled())
    {
      throw new IAMException(IAMException.IAMErrorCode.SORG117);
    }
    owner = IAMUtil.isValid(owner) ? owner : String.valueOf(parentServiceOrg.getOwner()); 
    String zoid = null;
    // Operation type 1 means both orgs are migrated and must share one ZOID. Type 2 means only the
    // parent is migrated. Type 3 means only the child is migrated. Type 4, the default, means
    // neither is. Types 1, 3 and 4 copy members straight into the parent. Type 2 may assign users
    // to the org or invite them instead.
    int operationType = 4;
    if(serviceOrg.isMigratedToOrg() && parentServiceOrg.isMigratedToOrg())
    {
      String sorgZoid = RestProtoUtil.getZAIDFromZAAID(zsoid);
      String parentZoid = RestProtoUtil.getZAIDFromZAAID(parentZid);
      if(!IAMUtil.isValid(parentZoid))
      {
        LOGGER.log(Level.WARNING, "Invalid parent zsoid org: {0} during associate soid {1}", new Object[]{parentZid, zsoid}); 
        return false;
      }
      if(!parentZoid.equals(sorgZoid))
      {
        throw new IAMException(IAMException.IAMErrorCode.SORG116);
      }
      operationType = 1;
      zoid = parentZoid;
    }
    else if(parentServiceOrg.isMigratedToOrg())
    {
      zoid = RestProtoUtil.getZAIDFromZAAID(parentZid);
      if(!IAMUtil.isValid(zoid))
      {
        LOGGER.log(Level.WARNING, "Parent soid mig issue : {0} during associate soid {1}", new Object[]{parentZid, zsoid}); 
        throw new IAMException(IAMException.IAMErrorCode.SORG117);
      }
      operationType= 2;
    }
    else if(serviceOrg.isMigratedToOrg())
    {
      operationType= 3;
    }
    // Only child members not already in the parent are carried over. User types 5 and 6 and
    // external users are never carried over.
    HashSet<String> parentZuidSet = getParentMembers(parentOrgType, parentZid);
    Map<String, ServiceOrgMember> memberMap = new HashMap<String, ServiceOrgMember>();
    Iterator<ServiceOrgMember> membersIterator = serviceOrg.getMembersIterator();
    if(membersIterator != null)
    {
      ServiceOrgMember member = null;
      while(membersIterator.hasNext())
      {
        member = membersIterator.next();
        if(member.getUserType() != 5 && member.getUserRole() != AppServiceMember.UserRole.EXTERNAL_USER.getRoleInt() && member.getUserType() != 6)
        {
          memberMap.put(member.getZuid(), member);
        }
      }
    }
    for(String zuid : parentZuidSet)
    {
      if(memberMap.containsKey(zuid))
      {
        memberMap.remove(zuid);
      }
    }
    if(memberMap.size() > 0)
    {
      User user = Util.USERAPI.getUserFromZUID(owner);
      if(operationType == 2)
      {
        // A failed limit update is only logged. Members are still processed after it.
        boolean policyUpdate = updateMaxOrgUsersCount(Long.valueOf(zoid), memberMap.size());
        if(!policyUpdate)
        {
          LOGGER.log(Level.WARNING, "Failed to update maxAllowedUsers for zoid {0} during migrateToOrg for zsoid: {1}", new Object[]{zoid, zsoid});
        }
      }
      Set<String> domains = getDomains(user, true);
      long parentZidLong = Long.parseLong(parentZid);
      long zsoidLong = Long.parseLong(zsoid);
      // zoid is only known when the parent is migrated to an org
      long zoidLong = zoid != null ? Long.parseLong(zoid) : -1L;
      for(String zuid : memberMap.keySet())
      {
        ServiceOrgMember member = memberMap.get(zuid);
        // Admins and moderators map to role 1 and everyone else to 0. When retainAdminRole is
        // false, every carried member gets 0.
        int role = (member.isAdmin() || member.isModerator()) ? 1 : 0;
        role = (retainAdminRole) ? role : 0;
        if(operationType == 1)
        {
          Util.serviceOrgAPI.addMember(parentOrgType, Long.valueOf(parentZid), member.setUserRole(role));
        }
        else if(operationType == 2)
        {
          User userObj = Util.USERAPI.getUserFromZUID(zuid);
          if(userObj != null)
          {
            // An org user in the parent's ZOID is added directly. An org user in another org, with
            // real status 0 or 1, is invited as user type 7 instead.
            if(userObj.isOrgUser())
            {
              if(zoid.equalsIgnoreCase(userObj.getZoid()))
              {
                Util.serviceOrgAPI.addMember(parentOrgType, Long.valueOf(parentZid), member.setUserRole(role));
              }
              else if(userObj.getUserRealStatus() == 1 || userObj.getUserRealStatus() == 0)
              {
                boolean sendMail = userObj.isActive();
                if(userObj.getContactEmail() != null)
                {
                  Invitation invite = new Invitation(parentZidLong, userObj.getContactEmail(), role, null, null, null);
                  invite.setUserType(7);
                  String ipAddress = null;
                  if(IAMUtil.getCurrentRequest()!=null) {
                    ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
                  }
                  JSONObject args =  new JSONObject();
                  // The invitation carries the invitee's ZUID and the target ZOID in its args
                  // data.
                  args.put("ZUID", zuid);
                  args.put("ZOID", zoid);
                  invite.setArgsData(args.toString());
                  inviteUser(parentOrgType, invite, ipAddress, null, sendMail);
                }
                else
                {
                  LOGGER.log(Level.WARNING, "Org User found {0} has no contact email, associate for zsoid: {1}", new Object[]{zuid, zsoid});
                }
                // The child membership is marked type 7 even when no invitation was sent because
                // the user has no contact email.
                updateMemberType(orgType, zsoidLong, userObj.getZUID(), 7);
              }
              else
              {
                LOGGER.log(Level.WARNING, "Non Normal User found {0} during associateToParent for zsoid: {1} to ZID {2}", new Object[]{zuid, zsoid, parentZid});
              }
            }
            else if(addOrInviteUser(userObj, domains))
            {
              // The user is assigned to the org before being added to the parent.
              Util.USERAPI.assignUserToOrg(userObj.getZUID(), zoidLong, role, false, true);
              Util.serviceOrgAPI.addMember(parentOrgType, Long.valueOf(parentZid), member.setUserRole(role));
            }
            else if(userObj.getUserRealStatus() == 1 || userObj.getUserRealStatus() == 0)
            {
              boolean sendMail = userObj.isActive();
              if(userObj.getContactEmail() != null)
              {
                Invitation invite = new Invitation(parentZidLong, userObj.getContactEmail(), role, null, null, null);
                invite.setUserType(7);
                String ipAddress = null;
                if(IAMUtil.getCurrentRequest()!=null) {
                  ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
                }
                JSONObject args =  new JSONObject();
                args.put("ZUID", zuid);
                args.put("ZOID", zoid);
                invite.setArgsData(args.toString());
                inviteUser(parentOrgType, invite, ipAddress, null, sendMail);
              }
              else
              {
                LOGGER.log(Level.WARNING, "Org User found {0} has no contact email, associate for zsoid: {1}", new Object[]{zuid, zsoid});
              }
              updateMemberType(orgType, zsoidLong, userObj.getZUID(), 7);
            } 
            else
            {
              LOGGER.log(Level.WARNING, "Non Normal User found {0} during associateToParent for zsoid: {1} to ZID {2}", new Object[]{zuid, zsoid, parentZid});
            }
          }
          else
          {
            LOGGER.log(Level.WARNING, "User {0} Not found during associateToParent for zsoid: {1} to ZID {2}", new Object[]{zuid, zsoid, parentZid});
          }
        }
        else if(operationType == 3)
        {
          Util.serviceOrgAPI.addMember(parentOrgType, Long.valueOf(parentZid), member.setUserRole(role));
        }
        else
        {
          Util.serviceOrgAPI.addMember(parentOrgType, Long.valueOf(parentZid), member.setUserRole(role));
        }
      }
    }
    AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder sorgB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder();
    // A directory parent is stored only as the directory ZAAID. Any other parent is stored as its
    // type and ZAAID. This link is written only after all members are processed, so a failure
    // during member handling leaves the child without a parent.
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
    RestProtoUtil.PUT(AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, zsoid, orgType), sorgB.build());
    return true;
  }

  

  public boolean inviteExistingMember(int orgType, String zsoid, int childOrgType,
      String childZsoid, String emailId, String ipAddress, VOMap<Object> customParam,
      boolean sendMail, boolean useServiceOrgLogo, int expiryDays, String acceptUrl,
      String rejectUrl, String replyToEmail)
          throws IAMException {
    // The ACL check runs unless the thread-local flag is already "true". The caller must be an
    // active, non-normal member of the child org when childZsoid is given, and of zsoid otherwise.
    if(!Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl")))
    {
      if(IAMUtil.getCurrentUser() == null)
      {
        throw new IAMException(IAMException.IAMErrorCode.AA126);
      }
      if(IAMUtil.isValid(childZsoid))
      {
        long zuid = IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid());
        long childZSOID = IAMUtil.getLong(childZsoid);
        ServiceOrgMember serviceOrgMember = Util.serviceOrgAPI.getMember(childOrgType, childZSOID, zuid);
        if(serviceOrgMember == null || !serviceOrgMember.isActive() || serviceOrgMember.isNormalUser())
        {
          throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
      }
      else
      {
        long zuid = IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid());
        long zsoidLong = IAMUtil.getLong(zsoid);
        ServiceOrgMember serviceOrgMember = Util.serviceOrgAPI.getMember(orgType, zsoidLong, zuid);
        if(serviceOrgMember == null || !serviceOrgMember.isActive() || serviceOrgMember.isNormalUser())
        {
          throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
      }
      // Once the check passes, the flag stays set on this thread, so later calls on the same
      // thread skip the ACL check.
      ThreadLocalObjects.addToThreadLocal("ignore_api_acl", Boolean.TRUE.toString());
    }
    ThreadLocalObjects.addToThreadLocal("skip_invitation_rolecheck", Boolean.TRUE.toString());
    long zsoidLong = IAMUtil.getLong(zsoid);
    AppService sorg = getAppService(orgType, zsoidLong);
    
    // A missing org and a disabled org both report SORG111.
    if(sorg == null)
    {
      throw new IAMException(IAMException.IAMErrorCode.SORG111);
    }
    if(!sorg.isEnabled())
    {
      throw new IAMException(IAMException.IAMErrorCode.SORG111);
    }
    // An org with a parent cannot send invitation mail unless the org type is configured to ignore
    // the parent for invites.
    if(sorg.getParentZaaid() != -1 && sendMail && !Util.ignoreParentForInvite(orgType))
    {
      throw new IAMException(IAMException.IAMErrorCode.SORG130);
    }
    User user = Util.USERAPI.getUser(emailId);
    if(user == null || !user.isActive())
    {
      throw new IAMException(IAMException.IAMErrorCode.U101);
    }
    // Only an active user who is already an active member can be re-invited. The invitation reuses
    // that member's current role.
    ServiceOrgMember member = Util.serviceOrgAPI.getMember(orgType, zsoidLong, user.getZUID());
    if(member == null || !member.isActive())
    {
      throw new IAMException(IAMException.IAMErrorCode.SORG103);
    }
    Invitation existingInvite = Util.serviceOrgAPI.getInvitation(orgType, zsoidLong, emailId);
    boolean isValidReplyTo = false;
    // A reply-to address equal to the invitee's own address is ignored. Any other reply-to is used
    // only if checkReplyto accepts it.
    if(IAMUtil.isValid(replyToEmail) && !replyToEmail.equalsIgnoreCase(emailId))
    {
      isValidReplyTo = checkReplyto(orgType, sorg.getZid(), replyToEmail);
    }
    JSONObject argsDataObj = null;
    // Args data from an existing invitation is kept, and the new keys below are merged into it.
    if(existingInvite != null && IAMUtil.isValid(existingInvite.getArgsData()))
    {
      argsDataObj = new JSONObject(existingInvite.getArgsData());
    }
    else
    {
      argsDataObj = new JSONObject();
    }
    
    if(expiryDays != -1)
    {
      argsDataObj.put("EXPIRY_DAYS", expiryDays);
    }
    if(isValidReplyTo)
    {
      argsDataObj.put("REPLY_TO", replyToEmail);
    }
    if(existingInvite != null && IAMUtil.isValid(existingInvite.getInvitationLanguage()))
    {
      argsDataObj.put("invitation_language", existingInvite.getInvitationLanguage());
    }
    // No invitation is sent unless the owner exists, is an org user and is a member of this org.
    // The owner's ZOID becomes the org the invitee is added to.
    User sorgOwner = Util.USERAPI.getUser(sorg.getOwner());
    if(sorgOwner != null)
    {
      if(!sorgOwner.isOrgUser())
      {
        LOGGER.log(Level.WARNING, "Owner not org user");
        return false;
      }
      if(!Util.serviceOrgAPI.isMember(orgType, zsoidLong, sorgOwner.getZUID()))
      {
        LOGGER.log(Level.WARNING, "Owner not member hence not adding to org");
        return false;
      }
      argsDataObj.put(AccountsConstants.DigestParams.ADD_TO_ORG.dbValue(), true);//NO I18N
      argsDataObj.put(AccountsConstants.DigestParams.ZOID.dbValue(), sorgOwner.getZoid());
    }
    else
    {
      LOGGER.log(Level.WARNING, "ServiceOrg owner not present so ignore org addition");
      return false;
    }
    int sorgType = ServiceOrgUtil.getconvertedOrgType(orgType);
    AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.Builder inv = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.newBuilder()
        .setEmailId(emailId).setUserType(7);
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
    if(argsDataObj.length() > 0)
    {
      inv.setArgsData(argsDataObj.toString());
    }
    AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(sorgType, zsoidLong, orgType, emailId);
    invUri.addAttribute("send.mail", sendMail ? "true" : "false");
    if(useServiceOrgLogo)
    {
      invUri.addAttribute("use.serviceorg.logo", Util.serviceOrgAPI.isServiceOrgLogoExist(orgType, zsoidLong));
    }
    JSONObject job = null;
    if(customParam != null)
    {
      try
      {
        Set<String> keys = customParam.keySet();
        // If conversion throws partway through, the keys copied before the failure are still
        // attached below.
        job = new JSONObject();
        for (String key : keys) {
          job.put(key, (Object) customParam.get(key));
        }
      }
      catch(Exception e)
      {
        LOGGER.log(Level.WARNING,"Invalid param map", e);
      }
    }
    if(job != null && job.length() > 0)
    {
      invUri.addAttribute("CUSTOM_PARAM", job);
    }
    RestProtoUtil.POSTonPUT(invUri, inv.build());
    return true;
  }

  /**
   * Templates whose DFS file is missing are skipped, so the list can be empty. Null is returned
   * when no templates are found or when any exception occurs, including IAMException.
   */
  public List<InvitationTemplate> getAllInvitationTemplates(int orgType, String zsoid) throws IAMException {
    int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
    try{
      AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate[] tpls = AccountsInternal.getServiceOrgInvitationTemplateURI(orgOrgType, zsoid, orgType).GETS();
      if(tpls == null)
      {
        return null;
      }
      String filePath = null;
      List<InvitationTemplate> list = new ArrayList<InvitationTemplate>();
      for (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate tpl : tpls) {
        filePath = com.zoho.accounts.internal.util.Util.constructSorgTemplateDFSFilePath(orgOrgType, zsoid, orgType, tpl.getTemplateId());
        byte[] templateArray = AccountsSetup.getInstance().getDFileBytes(filePath);
        if(templateArray != null)
        {
          list.add(new InvitationTemplate(tpl.getTemplateId(), tpl.getTemplateName(), 
              tpl.getSenderEmailId(), tpl.getReplyToEmailId(), 
              tpl.getEmailSubject(), templateArray));
        }
      }
      return list;
    }
    catch (Exception e) 
    {
      String message = "!!!Exception while fetching invitation template from DFS orgType  : "+orgType+" , zsoid : "+zsoid;
      LOGGER.log(Level.SEVERE, message, e);
    }
    return null;
  }
  
  @Override
  public InvitationTemplate getInvitationTemplate(int orgType, String zsoid, long templateID) throws IAMException {
    int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
    // The path is built outside the try block so that the failure log can include it.
    String filePath = com.zoho.accounts.internal.util.Util.constructSorgTemplateDFSFilePath(orgOrgType, zsoid, orgType, templateID);
    try {
      AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate tpl = AccountsInternal.getServiceOrgInvitationTemplateURI(orgOrgType, zsoid, orgType, templateID).GET();
      if(tpl == null)
      {
        return null;
      }
      byte[] templateArray = AccountsSetup.getInstance().getDFileBytes(filePath);
      if(templateArray == null)
      {
        return null;
      }
      else
      {
        return new InvitationTemplate(tpl.getTemplateId(), tpl.getTemplateName(), 
            tpl.getSenderEmailId(), tpl.getReplyToEmailId(), 
            tpl.getEmailSubject(), templateArray);
      }
    } 
    catch (Exception e) 
    {
      String message = "!!!Exception while fetching invitation template from DFS FilePath : "+filePath;
      LOGGER.log(Level.SEVERE, message, e);
    }
    return null;
  }
  

}
