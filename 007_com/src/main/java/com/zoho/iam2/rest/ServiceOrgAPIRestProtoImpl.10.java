package com.zoho.iam2.rest;
import com.adventnet.iam.AppService;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.EmailValidator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Implements the service-org invitation API by checking the inviter, the app service and the
 * invitee locally, then posting each invitation as a protobuf message through RestProtoUtil.POST.
 */
public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI {

  private static final Logger LOGGER = Logger.getLogger(ServiceOrgAPIRestProtoImpl.class.getName());
  /**
   * Gatekeeper for every invite path. The inviter is checked strictly only when the
   * "invite.user.validate" setting is "true" (the default is "false"). Otherwise a missing or
   * unconfirmed inviter is only logged.
   */
  public void validateCurrentUserForInvite(int servicetype, long  serviceOrgId) throws IAMException{
    User currentUser = IAMUtil.getCurrentUser();
    if(currentUser == null){
      if("true".equals(AccountsConfiguration.getConfiguration("invite.user.validate","false"))) {
        throw new IAMException(IAMException.IAMErrorCode.AA126);
      }else {
        LOGGER.log(Level.INFO, "Current user not present during invite. Service:{0}, OT: {1} , ZSOID: {2}", new Object[]{Util.getCurrentService() != null ? Util.getCurrentService().getServiceName() : "Null", servicetype, serviceOrgId});
        // With no current user there is nothing to test for confirmation, so the lenient path
        // stops here instead of falling through to currentUser.isConfirmed().
        return;
      }
    }
    if(!currentUser.isConfirmed()) {
      if ("true".equals(AccountsConfiguration.getConfiguration("invite.user.validate", "false"))) {
        throw new IAMException(IAMException.IAMErrorCode.G141);
      }else{
        // In lenient mode an unconfirmed inviter is logged and the invite still proceeds.
        LOGGER.log(Level.INFO, "Current user is not confirmed for invite. Service:{0}, OT: {1} , ZSOID: {2}", new Object[]{Util.getCurrentService() != null ? Util.getCurrentService().getServiceName() : "Null", servicetype, serviceOrgId});
      }
    }
  }
  
  @Override
  public boolean inviteUser(
      int servicetype, Invitation invmodel, String ipAddress, VOMap<Object> customParams,
      boolean sendMail)
      throws IAMException {
    // The overloads below each fill the next argument with its default (false or null) and end in
    // the twelve-argument version, so a new option needs a default added along the chain.
    return inviteUser(servicetype, invmodel, ipAddress, customParams, sendMail, false, false);
  }
  
  public boolean inviteUser(
      int servicetype, Invitation invmodel, String ipAddress, VOMap<Object> customParams,
      boolean sendMail, boolean useCallback)
      throws IAMException {
    return inviteUser(servicetype, invmodel, ipAddress, customParams, sendMail, useCallback, false);
  }
  
  public boolean inviteUser(int servicetype, Invitation invmodel, String ipAddress, VOMap<Object> customParams, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg) throws IAMException{
    return inviteUser(servicetype, invmodel, ipAddress, customParams, sendMail, useCallback, skipAddingToServiceOrg, false);
  }
  
  public boolean inviteUser(int servicetype, Invitation invmodel, String ipAddress, VOMap<Object> customParams, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg, boolean useServiceOrgLogo) throws IAMException{
    return inviteUser(servicetype, invmodel, ipAddress, customParams, sendMail, useCallback, skipAddingToServiceOrg, useServiceOrgLogo, null, false);
  }
  
  public boolean inviteUser(int servicetype, Invitation invmodel, String ipAddress, VOMap<Object> customParams, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg, boolean useServiceOrgLogo, String replyToEmail) throws IAMException{
    return inviteUser(servicetype, invmodel, ipAddress, customParams, sendMail, useCallback, skipAddingToServiceOrg, useServiceOrgLogo, replyToEmail, false);
  }
  
  public boolean inviteUser(
      int servicetype, Invitation invmodel, String ipAddress, VOMap<Object> customParams,
      boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg, boolean useServiceOrgLogo, String replyToEmail, boolean addUserToOrg)
      throws IAMException {

    return inviteUser(servicetype, invmodel, ipAddress, customParams, sendMail, useCallback, skipAddingToServiceOrg, useServiceOrgLogo, replyToEmail, addUserToOrg, null);
  }

  @Override
  public boolean inviteUser(
    int servicetype, Invitation invmodel, String ipAddress, VOMap<Object> customParams,
    boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg, boolean useServiceOrgLogo, String replyToEmail, boolean addUserToOrg, String orgName)
    throws IAMException {
    
    return inviteUser(servicetype, invmodel, ipAddress, customParams, sendMail, useCallback, skipAddingToServiceOrg, useServiceOrgLogo, replyToEmail, addUserToOrg, orgName,false);
  }
  
  /**
   * Full single-invite path. Checks run in order: model, ZID, inviter, org-conversion support, app
   * service, parent. Each failure throws before any argsData is merged or any request is sent.
   */
  public boolean inviteUser(int servicetype, Invitation invmodel, String ipAddress, VOMap<Object> customParams, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg, boolean useServiceOrgLogo, String replyToEmail, boolean addUserToOrg, String orgName, boolean preCallback)
      throws IAMException {
    
    if (invmodel == null) {
      throw new IAMException(IAMException.IAMErrorCode.INV001);
    }
    if (!IAMUtil.isValidZid(invmodel.getZID())) {
      throw new IAMException(IAMException.IAMErrorCode.SORG108);
    }
    validateCurrentUserForInvite(servicetype,invmodel.getZSOID());
    if(sendMail){
      LOGGER.log(Level.INFO, "Invitation Mail send as true");
    }
    if (addUserToOrg && !Util.isOrgConversionSupportedService(servicetype)) {
      throw new IAMException(IAMException.IAMErrorCode.SORG161);
    }
    AppService sorg = AppModelUtil.checkAndGetAppService(servicetype, invmodel.getZID());
    
    if (sorg == null || !sorg.isEnabled()) {
      throw new IAMException(IAMException.IAMErrorCode.SORG111);
    }
    // A getParentZaaid() value other than -1 blocks sending mail, unless the service is set to
    // ignore the parent for invites.
    if (sorg.getParentZaaid() != -1 && sendMail && !Util.ignoreParentForInvite(servicetype)) {
      throw new IAMException(IAMException.IAMErrorCode.SORG130);
    }
    
    String emailID = invmodel.getEmailId();
    User invuser = Util.USERAPI.getUser(emailID);
    
    // Signup, email format and domain rules apply only to invitees with no existing account. A
    // known user skips them.
    if (invuser == null) {
      
      if (!DataHandler.getInstance().isSignupAllowed()) {
        throw new IAMException(IAMException.IAMErrorCode.SIGNUP101, "Account creation was disabled");
      }
      
      if (!com.zoho.accounts.internal.util.Util.isValidEmailId(emailID)) {
        if (!IAMUtil.isValidIAMMobileFormat(emailID)) {
          throw new IAMException(IAMException.IAMErrorCode.U128, "Invalid mail-id/iamFormatMobileNo " + emailID);
        }
      } else {
        // Only this local copy is lowercased for the checks. The invitation still carries the
        // address as given, and that original form is what is sent.
        emailID = emailID.toLowerCase();
        if (IAMUtil.isEmailHavingBlockedEmailDomain(emailID) || DCLUtil.isBlockedEmailDomain(emailID)) {
          throw new IAMException(IAMException.IAMErrorCode.U112, IAMUtil.getBlockedEmailDomainsPattern() + " mail id cannot be added");
        }
        if (emailID.contains("+") && emailID.split("@").length == 2 && !EmailValidator.isPlusCharacterAllowed(emailID.split("@")[1])) {
          throw new IAMException(IAMException.IAMErrorCode.U131);
        }
      }
    }
    int sorgType = ServiceOrgUtil.getconvertedOrgType(servicetype);
    AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(sorgType, invmodel.getZID(), servicetype);
    
    // A non-zero member addition mode needs an existing user who is already a member of this
    // service org with user status 3. A missing user gives U107, and a missing or other-status
    // member gives SORG103.
    if (invmodel.getMemberAdditionMode() != 0) {
      if (invuser == null) {
        throw new IAMException(IAMException.IAMErrorCode.U107);
      }
      ServiceOrgMember member = Util.serviceOrgAPI.getMember(servicetype, invmodel.getZID(), invuser.getZUID());
      if (member == null || (member.getUserStatus() != 3)) {
        throw new IAMException(IAMException.IAMErrorCode.SORG103);
      }
    }
    boolean isValidReplyTo = false;
    // A reply-to equal to the invitee's own address (ignoring case) is dropped without checking.
    if (IAMUtil.isValid(replyToEmail) && !replyToEmail.equalsIgnoreCase(invmodel.getEmailId())) {
      isValidReplyTo = checkReplyto(servicetype, sorg.getZid(), replyToEmail);
    }
    // Caller-supplied argsData is kept and extended. Malformed JSON here makes the org.json
    // constructor throw an unchecked JSONException.
    JSONObject argsDataObj = null;
    String argsData = invmodel.getArgsData();
    if (IAMUtil.isValid(argsData)) {
      argsDataObj = new JSONObject(argsData);
    } else {
      argsDataObj = new JSONObject();
    }
    // Boolean flags are written only when true. A false argument never clears a value already
    // present in the caller's argsData.
    if (skipAddingToServiceOrg) {
      argsDataObj.put("skipAddingToServiceOrg", skipAddingToServiceOrg);
    }
    
    if (useCallback) {
      argsDataObj.put("callback", useCallback);
    }
    
    if(preCallback){
      argsDataObj.put("precallback", preCallback);
    }
    
    if (invmodel.getDisplayName() != null) {
      argsDataObj.put("DISPLAY_NAME", invmodel.getDisplayName());
    }
    
    // -1 means no expiry was set, so the key is left out.
    if (invmodel.getExpiryDays() != -1) {
      argsDataObj.put("EXPIRY_DAYS", invmodel.getExpiryDays());
    }
    
    if (isValidReplyTo) {
      argsDataObj.put("REPLY_TO", replyToEmail);
    }
    
    if (IAMUtil.isValid(orgName)) {
      argsDataObj.put("ORG_NAME", orgName);
    }
  
    if (IAMUtil.isValid(invmodel.getInvitationLanguage())) {
      argsDataObj.put("invitation_language", invmodel.getInvitationLanguage());
    }
  
    if (invmodel.getMemberAdditionMode() != 0) {
      argsDataObj.put("member_addition_mode", invmodel.getMemberAdditionMode());
    }
    
    // Adding to the org applies only to normal invites (mode 0). If the owner's ZOID cannot be
    // resolved, the flags are skipped without an error.
    if(invmodel.getMemberAdditionMode() == 0 && addUserToOrg) {
      String zoid = getSorgOwnerZOID(servicetype, String.valueOf(invmodel.getZID()), String.valueOf(sorg.getOwner()));
      if(IAMUtil.isValid(zoid)) {
        argsDataObj.put(AccountsConstants.DigestParams.ADD_TO_ORG.dbValue(), true);
        argsDataObj.put(AccountsConstants.DigestParams.ZOID.dbValue(), zoid);
      }
    }
    // For these services the role name must map to a zarid. An unknown role fails with AA105
    // before anything is posted.
    if (ServiceOrgUtil.isAppAccountAndExternalSupported(servicetype)) {
      String roleName = invmodel.getRoleName();
      String zarid = ProtoUtil.getZarid(ServiceOrgUtil.getServiceNameFromOrgType(servicetype, true), roleName);
      if (zarid == null) {
        throw new IAMException(IAMException.IAMErrorCode.AA105);
      }
      argsDataObj.put("zarid", zarid);
    }
    
    if (invmodel.getInvitationTemplateID() > 0) {
      argsDataObj.put("TEMPLATE_ID", invmodel.getInvitationTemplateID());
    }
    
    // The model is rewritten only when there is something to store, so an invitation with no args
    // is not given "{}".
    if (argsDataObj.length() > 0) {
      invmodel.setArgsData(argsDataObj.toString());
    }
    
    AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation inv = toServiceOrgInvitation(invmodel, ipAddress, sendMail);
    // send.mail is always set explicitly, so the false case is sent too.
    invUri.addAttribute("send.mail", sendMail ? "true" : "false");
   
    if (invmodel.getUserType() == 7) {
      invUri.addAttribute("send.default.template", "true");
    }
    if(useServiceOrgLogo){
      invUri.addAttribute("use.appservice.logo", Util.serviceOrgAPI.isServiceOrgLogoExist(servicetype, invmodel.getZID()));
    }
    JSONObject job = null;
    // Custom params are attached only if validation returns a non-empty object.
    if ((job = AppModelUtil.validateCustomParams(servicetype, sorg.getZid(), customParams)) != null && job.length() > 0) {
      invUri.addAttribute("CUSTOM_PARAM", job);
    }
    // Success means the POST returned a non-null response. No other content of the reply is
    // inspected.
    return RestProtoUtil.POST(invUri,inv) != null;
  }
  
  public void inviteUser(
      int servicetype, List<Invitation> invmodel, String ipAddress,
      VOMap<VOMap<Object>> customParams, boolean sendMail)
      throws IAMException {
    inviteUser(servicetype, invmodel, ipAddress, customParams, sendMail, false, false);
  }
  
  public void inviteUser(
      int servicetype, List<Invitation> invmodel, String ipAddress,
      VOMap<VOMap<Object>> customParams, boolean sendMail, boolean useCallback)
      throws IAMException {
    inviteUser(servicetype, invmodel, ipAddress, customParams, sendMail, useCallback, false);
  }
  
  /**
   * Batch invite. The inviter, app service and parent rules are checked once, against the first
   * invitation's ZSOID and ZID. Each request is then addressed with that invitation's own ZID.
   */
  public void inviteUser(
      int servicetype, List<Invitation> invmodel, String ipAddress,
      VOMap<VOMap<Object>> customParams, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg)
      throws IAMException {
    
    // An empty list is rejected instead of silently doing nothing.
    if (invmodel == null || invmodel.isEmpty()) {
      throw new IAMException(IAMException.IAMErrorCode.Z101, "Invalid invitations");
    }
    
    validateCurrentUserForInvite(servicetype, invmodel.get(0).getZSOID());
    AppService sorg = AppModelUtil.checkAndGetAppService(servicetype, invmodel.get(0).getZID());
    if (sorg == null || !sorg.isEnabled()) {
      throw new IAMException(IAMException.IAMErrorCode.SORG111);
    }
    if (sorg.getParentZaaid() != -1 && sendMail && !Util.ignoreParentForInvite(servicetype)) {
      throw new IAMException(IAMException.IAMErrorCode.SORG130);
    }
    
    int sorgType = ServiceOrgUtil.getconvertedOrgType(servicetype);
    // Read once for the whole batch, so a change during the loop is not seen.
    boolean isSignupAllowed = DataHandler.getInstance().isSignupAllowed();
    // Invitations are posted one at a time. An exception on one of them stops the loop, and those
    // already posted stay posted. POST results are not checked.
    for (Invitation invitation : invmodel) {
      String emailID = invitation.getEmailId();
      User invuser = Util.USERAPI.getUser(emailID);
      if (invuser == null) {
        if (!isSignupAllowed) {
          throw new IAMException(IAMException.IAMErrorCode.SIGNUP101, "Account creation was disabled");
        }
        if (!com.zoho.accounts.internal.util.Util.isValidEmailId(emailID)) {
          if (!IAMUtil.isValidIAMMobileFormat(emailID)) {
            throw new IAMException(IAMException.IAMErrorCode.U128, "Invalid mail-id/iamFormatMobileNo " + emailID);
          }
        } else {
          emailID = emailID.toLowerCase();
          if (IAMUtil.isEmailHavingBlockedEmailDomain(emailID) || DCLUtil.isBlockedEmailDomain(emailID)) {
            throw new IAMException(IAMException.IAMErrorCode.U112, IAMUtil.getBlockedEmailDomainsPattern() + " mail id cannot be added");
          }
          if (emailID.contains("+") && emailID.split("@").length == 2 && !EmailValidator.isPlusCharacterAllowed(emailID.split("@")[1])) {
            throw new IAMException(IAMException.IAMErrorCode.U131);
          }
        }
      }
      AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(sorgType, invitation.getZID(), servicetype);
      invUri.addAttribute("send.mail", sendMail ? "true" : "false");
      // Custom params are looked up by the invitation's email exactly as given, not by the
      // lowercased form.
      VOMap<Object> cp = customParams != null ? customParams.get(invitation.getEmailId()) : null;
      JSONObject argsDataObj = null;
      String argsData = invitation.getArgsData();
      if (IAMUtil.isValid(argsData)) {
        argsDataObj = new JSONObject(argsData);
      } else {
        argsDataObj = new JSONObject();
      }
      
      if (skipAddingToServiceOrg) {
        argsDataObj.put("skipAddingToServiceOrg", skipAddingToServiceOrg);
      }
      
      if (useCallback) {
        argsDataObj.put("callback", useCallback);
      }
  
      // This path adds only the skip, callback, language, zarid and template keys. Reply-to,
      // display name, expiry, org name, member addition mode and logo options are not applied.
      if (IAMUtil.isValid(invitation.getInvitationLanguage())) {
        argsDataObj.put("invitation_language", invitation.getInvitationLanguage());
      }
      
      if (ServiceOrgUtil.isAppAccountAndExternalSupported(servicetype)) {
        String roleName = invitation.getRoleName();
        String zarid = ProtoUtil.getZarid(ServiceOrgUtil.getServiceNameFromOrgType(servicetype, true), roleName);
        if (zarid == null) {
          throw new IAMException(IAMException.IAMErrorCode.AA105);
        }
        argsDataObj.put("zarid", zarid);
      }
      
      if (invitation.getInvitationTemplateID() > 0) {
        argsDataObj.put("TEMPLATE_ID", invitation.getInvitationTemplateID());
      }
      
      if (argsDataObj.length() > 0) {
        invitation.setArgsData(argsDataObj.toString());
      }
      
      JSONObject job = null;
      if ((job = AppModelUtil.validateCustomParams(servicetype, sorg.getZid(), cp)) != null && job.length() > 0) {
        invUri.addAttribute("CUSTOM_PARAM", job);
      }
      AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation inv = toServiceOrgInvitation(invitation, ipAddress, sendMail);
      RestProtoUtil.POST(invUri, inv);
    }
  }
  
  /**
   * Defaults useCallback and skipAddingToServiceOrg to false. Like the overloads after it, this
   * passes through to the next longer signature.
   */
  @Override
  public Map<String, List<String>> inviteUsers(
      int servicetype, List<Invitation> invmodel, String ipAddress,
      VOMap<VOMap<Object>> customParams, boolean sendMail)
      throws IAMException {
    return inviteUsers(servicetype, invmodel, ipAddress, customParams, sendMail, false, false);
  }
  
  public Map<String, List<String>> inviteUsers(
      int servicetype, List<Invitation> invmodel, String ipAddress,
      VOMap<VOMap<Object>> customParams, boolean sendMail, boolean useCallback)
      throws IAMException {
    return inviteUsers(servicetype, invmodel, ipAddress, customParams, sendMail, useCallback,
        false);
  }
  
  public Map<String, List<String>> inviteUsers(
      int servicetype, List<Invitation> invmodel, String ipAddress,
      VOMap<VOMap<Object>> customParams, boolean sendMail, boolean useCallback,
      boolean skipAddingToServiceOrg)
      throws IAMException {
    return inviteUsers(servicetype, invmodel, ipAddress, customParams, sendMail, useCallback, skipAddingToServiceOrg, false);
  }
  
  public Map<String, List<String>> inviteUsers(
      int servicetype, List<Invitation> invmodel, String ipAddress, VOMap<VOMap<Object>> customParams,
      boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg, boolean useServiceOrgLogo)
      throws IAMException {
    return inviteUsers(servicetype, invmodel, ipAddress, customParams, sendMail, useCallback, skipAddingToServiceOrg, useServiceOrgLogo, null, false);
  }
  
  public Map<String, List<String>> inviteUsers(
      int servicetype, List<Invitation> invmodel, String ipAddress, VOMap<VOMap<Object>> customParams,
      boolean sendMail, boolean useCallback,
      boolean skipAddingToServiceOrg, boolean useServiceOrgLogo, String replyToEmail)
      throws IAMException {
    
    return inviteUsers(servicetype, invmodel, ipAddress, customParams, sendMail, useCallback, skipAddingToServiceOrg, useServiceOrgLogo, replyToEmail, false);
  }

  public Map<String, List<String>> inviteUsers(
    int servicetype, List<Invitation> invmodel, String ipAddress, VOMap<VOMap<Object>> customParams,
    boolean sendMail, boolean useCallback,
    boolean skipAddingToServiceOrg, boolean useServiceOrgLogo, String replyToEmail, boolean addUserToOrg)
    throws IAMException {
    
    return inviteUsers(servicetype, invmodel, ipAddress, customParams, sendMail, useCallback, skipAddingToServiceOrg, useServiceOrgLogo, replyToEmail, addUserToOrg,false);
  }

}
