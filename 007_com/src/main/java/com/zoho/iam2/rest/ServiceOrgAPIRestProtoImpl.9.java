package com.zoho.iam2.rest;
import com.adventnet.iam.AppService;
import com.adventnet.iam.AppServiceMember.UserRole;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.InvitationDetails;
import com.adventnet.iam.User;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternal.ServiceOrgInvitationURI;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation;
import com.zoho.resource.Criteria;
import com.zoho.resource.Criteria.Comparator;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI
{
    private static final Logger LOGGER = Logger.getLogger(ServiceOrgAPIRestProtoImpl.class.getName());

    // Updates an existing invitation with the changed details and re-sends it; returns the invited email.
    private String setInvitationParams(int type, long zsoid, String emailId, String firstName, String lastName, String roleName, String ipaddress, String acceptURL,String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail, boolean useLogo, String replyTo,boolean createUserToOwnerOrg, JSONObject addon, int orgRole) throws IAMException
    {
        // Both a missing invitation (A102) and, unless the type skips the check, one whose status
        // is 1 (OP118) abort before anything is written.
        Invitation inv = Util.serviceOrgAPI.getInvitation(type, zsoid, emailId);
        if(inv == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.A102);
        }
        if(inv.getStatus() == 1 && !Util.toSkipInvitationStatusCheck(type))
        {
            throw new IAMException(IAMException.IAMErrorCode.OP118);
        }
        String oldargData = inv.getArgsData();
        JSONObject newargJson = null;
        if(IAMUtil.isValid(oldargData))
        {
            newargJson = new JSONObject(oldargData);
        }
        else
        {
            newargJson = new JSONObject();
        }
        // Read before the service arguments are merged, so a language passed by the caller cannot
        // change the baseline it is compared against further down.
        String oldInvLanguage = IAMUtil.isValid(inv.getInvitationLanguage())?inv.getInvitationLanguage(): newargJson.optString("invitation_language");
        // Caller keys overwrite stored keys of the same name. Stored keys absent from the caller's
        // JSON are kept. With nothing stored, the caller's JSON is used as is.
        if(IAMUtil.isValid(argsData))
        {
            JSONObject serviceArgData = new JSONObject(argsData);
            if(newargJson.length() > 0)
            {
                Iterator<String> keys = serviceArgData.keys();
                while( keys.hasNext()) {
                    String key = keys.next();
                    newargJson.put(key, serviceArgData.get(key));
                }
            }
            else
            {
                newargJson =  serviceArgData;
            }
                
        }
        ServiceOrgInvitation.Builder invDetails = ServiceOrgInvitation.newBuilder(); 
       
        // For app-account types the role travels as a zarid inside the args data, and no user role
        // is set on the builder. A role name with no zarid fails with AA105.
        if(ServiceOrgUtil.isAppAccountAndExternalSupported(type))
        {
            String appZarId = ProtoUtil.getZarid(ServiceOrgUtil.getServiceNameFromOrgType(type, true), roleName);
            
            if(appZarId == null)
            {
                throw new IAMException(IAMException.IAMErrorCode.AA105);
            }
            newargJson.put("zarid", appZarId);

        }
        else if(orgRole != -1 && orgRole >= UserRole.NORMAL.getRoleInt() && orgRole <= UserRole.ADMIN.getRoleInt())
        {
            invDetails.setUserRole(orgRole);
        }
        else
        {
            // Starts from the stored role, so a null or unrecognised role name keeps it. Note the
            // mapping: "admin" is MODERATOR and "superadmin" is ADMIN. reInviteUsers reverses this
            // mapping and must stay in step.
            int roleValue = inv.getOrgRole();
            if(roleName != null)
            {
                if("admin".equalsIgnoreCase(roleName))
                {
                    roleValue = UserRole.MODERATOR.getRoleInt();
                }
                else if("superadmin".equalsIgnoreCase(roleName))
                {
                    roleValue = UserRole.ADMIN.getRoleInt();
                }
                else if("user".equalsIgnoreCase(roleName))
                {
                    roleValue = UserRole.NORMAL.getRoleInt();
                }
            }
            invDetails.setUserRole(roleValue);
        }
        
        // Status goes back to 0 on every re-invite.
        invDetails.setStatus(0);
        // A missing (-1) or unknown provider value falls back to ZOHO rather than failing.
        if(idp != -1 && IdentityProvider.valueOfInt(idp) != null)
        {
            invDetails.setIdp(idp);
        }
        else
        {
            invDetails.setIdp(IdentityProvider.ZOHO.dbValue());
        }
        // Names and URLs are only put on the builder when they differ from the stored invitation.
        // URLs are compared ignoring case.
        if(isChangeinValue(firstName, inv.getFirstName()))
        {
            invDetails.setFirstName(firstName);
        }
        if(isChangeinValue(lastName, inv.getLastName()))
        {
            invDetails.setLastName(lastName);
        }
        if(Util.isValid(acceptURL) && !inv.getAcceptUrl().equalsIgnoreCase(acceptURL))
        {
            invDetails.setAcceptUrl(acceptURL);
        }
        if(Util.isValid(rejectURL) && !inv.getRejectUrl().equalsIgnoreCase(rejectURL))
        {
            invDetails.setRejectUrl(rejectURL);
        }
        // The expiry is only recomputed from the stored expiry days when a mail goes out.
        if(sendMail)
        {
            long expiryDayinMilliseconds = ServiceOrgUtil.getExpiryDayinMilliseconds(inv.getExpiryDays());
            invDetails.setExpiryTime(expiryDayinMilliseconds);
        }
        
        if(addon != null)
        {
            // REPLY_TO is only written when the caller already validated the address via
            // checkReplyto.
            if(addon.has("isValidReplyTo") && addon.getBoolean("isValidReplyTo"))
            {
                newargJson.put("REPLY_TO", replyTo);
            }

            // The language is written only when it differs from the one in effect before, whether
            // that came from the invitation or from its stored args data.
            if(addon.has("invitation_language") && isChangeinValue(addon.getString("invitation_language"), oldInvLanguage))
            {
                newargJson.put("invitation_language", addon.getString("invitation_language"));
            }

            if(addon.has("TEMPLATE_ID"))
            {
                long templateId =  addon.getLong("TEMPLATE_ID");
                // Non-positive template ids are ignored, so the stored one, if any, stays in the
                // args data.
                if(templateId > 0)
                    newargJson.put("TEMPLATE_ID", templateId);
            }

        }
        
        // An empty JSON is not sent as args data.
        if (newargJson.length() > 0)
        {
           invDetails.setArgsData(newargJson.toString());
        }

        int sorgType = ServiceOrgUtil.getconvertedOrgType(type);
        ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(sorgType,zsoid,type,emailId);
        if (useLogo&& addon != null && addon.has("isLogoExist"))
        {
            invUri.addAttribute("use.appservice.logo",addon.getBoolean("isLogoExist"));
        }
        
        JSONObject job = AppModelUtil.validateCustomParams(type, String.valueOf(zsoid), customParam);
        if (job != null && job.length() > 0)
        {
            invUri.addAttribute("CUSTOM_PARAM", job);
        }
        
        String zoid = null;
        if(addon != null && addon.has("ownerZOID"))
            zoid = addon.getString("ownerZOID");
        
        // This runs after the args data was set on the builder, so the add-to-org flags are
        // layered on the merged JSON. A null owner zoid skips it even when createUserToOwnerOrg is
        // true.
        if(createUserToOwnerOrg && IAMUtil.isValid(zoid))
        {
            JSONObject argsDataObj = null;
            if(IAMUtil.isValid(invDetails.getArgsData()))
                argsDataObj = new JSONObject(invDetails.getArgsData());
            else
                argsDataObj = new JSONObject();
            
            argsDataObj.put(AccountsConstants.DigestParams.ADD_TO_ORG.dbValue(), true);
            argsDataObj.put(AccountsConstants.DigestParams.ZOID.dbValue(), zoid);
            invDetails.setArgsData(argsDataObj.toString());
        }
        
        // Returns the resource instance of the updated invitation, which the callers treat as the
        // invited email. An empty value counts as failure.
        URI invu = RestProtoUtil.PUT(invUri.addAttribute("allow.restrict", "true").addAttribute("send.mail", sendMail ? "true" : "false"), invDetails.build());
        String email = invu.getResourceInstance();
        return email;
    }

    /**
     * Defaults: mail is sent and no logo is used.
     */
    public boolean reInviteUser(int type, long zsoid, String emailId,String firstName, String lastName, String roleName, String ipaddress, String acceptURL, String rejectURL,int idp) throws IAMException 
    {
       return reInviteUser(type, zsoid, emailId, firstName, lastName, roleName, ipaddress, acceptURL, rejectURL, idp, true, false);
        
    }

    public boolean reInviteUser(int type, long zsoid, String emailId,String firstName, String lastName, String roleName, String ipaddress, String acceptURL, String rejectURL,int idp, boolean sendMail) throws IAMException
    {
        return reInviteUser(type, zsoid, emailId, firstName, lastName, roleName, ipaddress, acceptURL, rejectURL, idp, sendMail, false);
    }

    public boolean reInviteUser(int type, long zsoid, String emailId,String firstName, String lastName, String roleName, String ipaddress, String acceptURL, String rejectURL,int idp, boolean sendMail, boolean useLogo) throws IAMException
    {
        // Defaults: no extra args data, custom params, reply-to or owner-org addition.
        return reInviteUser(type, zsoid, emailId, firstName, lastName, roleName, ipaddress, acceptURL, rejectURL, null, null, idp, sendMail, useLogo, null, false);
    }

    public boolean reInviteUser(int type, long zsoid, String emailId, String firstName, String lastName, String roleName, String ipaddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail, boolean useLogo, String loggedInRequestReplyTo) throws IAMException
    {
        return reInviteUser(type, zsoid, emailId, firstName, lastName, roleName, ipaddress, acceptURL, rejectURL, argsData, customParam, idp, sendMail, useLogo, loggedInRequestReplyTo, false);
        
    }

    @Override
    public boolean reInviteUser(int type, long zsoid, String emailId, String firstName, String lastName, String roleName, String ipaddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail, boolean useLogo, String loggedInRequestReplyTo,boolean createUserToOwnerOrg) throws IAMException
    {
        return reInviteUser(type, zsoid, emailId, firstName, lastName, roleName, ipaddress, acceptURL, rejectURL, argsData, customParam, idp, sendMail, useLogo, loggedInRequestReplyTo, createUserToOwnerOrg, null);
    }
    
    public boolean reInviteUser(int type, long zsoid, String emailId, String firstName, String lastName, String roleName, String ipaddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail, boolean useLogo, String loggedInRequestReplyTo,boolean createUserToOwnerOrg, String invitation_language) throws IAMException
    {
        // -1 means no explicit org role, so the role name decides.
        return reInviteUser(type, zsoid, emailId, firstName, lastName, roleName, ipaddress, acceptURL, rejectURL, argsData, customParam, idp, sendMail, useLogo, loggedInRequestReplyTo, createUserToOwnerOrg, invitation_language, -1);
    }

    public boolean reInviteUser(int type, long zsoid, String emailId, String firstName, String lastName, String roleName, String ipaddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail, boolean useLogo, String loggedInRequestReplyTo,boolean createUserToOwnerOrg, String invitation_language, int orgRole) throws IAMException
    {
        // -1 means no template id.
        return reInviteUser(type, zsoid, emailId, firstName, lastName, roleName, ipaddress, acceptURL, rejectURL, argsData, customParam, idp, sendMail, useLogo, loggedInRequestReplyTo, createUserToOwnerOrg, invitation_language, orgRole, -1L);
    }
    
    @Override
    public boolean reInviteUser(int type, long zsoid, String emailId, String firstName, String lastName, String roleName, String ipaddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail, boolean useLogo, String loggedInRequestReplyTo,boolean createUserToOwnerOrg, String invitation_language, int orgRole, long templateId) throws IAMException
    {
        // The caller's permission is checked first, before org conversion support or org status.
        validateCurrentUserForInvite(type, zsoid);
        if(sendMail)
        {
            LOGGER.log(Level.INFO, "Reinvitation Mail send as true");
        }
        
        if(createUserToOwnerOrg)
        {
            if(!Util.isOrgConversionSupportedService(type))
            {
                throw new IAMException(IAMException.IAMErrorCode.SORG161);
            }
        }
       
        AppService sorg = AppModelUtil.checkAndGetAppService(type, zsoid);
        validateServiceOrgStatus(sorg);
        
        String zoid = null;
        // May be null if the owner cannot be used; the add-to-org step is then skipped.
        if(createUserToOwnerOrg)
            zoid = getSorgOwnerZOID(type, String.valueOf(zsoid), String.valueOf(sorg.getOwner()));
        
        // Logo existence is only looked up when the logo is requested.
        boolean isLogoExist = useLogo?Util.serviceOrgAPI.isServiceOrgLogoExist(type, sorg.getZID()):false;

        boolean isValidReplyTo = false;
        
        if (IAMUtil.isValid(loggedInRequestReplyTo))
            isValidReplyTo = checkReplyto(type, sorg.getZid(), loggedInRequestReplyTo);

        JSONObject addonDetails = new JSONObject();

        addonDetails.put("isLogoExist", isLogoExist);
        addonDetails.put("isValidReplyTo", isValidReplyTo);
        // A null zoid is not stored by JSONObject.put, so has("ownerZOID") is then false.
        addonDetails.put("ownerZOID",zoid);
        
        if(IAMUtil.isValid(invitation_language))
            addonDetails.put("invitation_language", invitation_language);

        if(templateId > 0)
            addonDetails.put("TEMPLATE_ID", templateId);

        String email = setInvitationParams(type, zsoid, emailId, firstName, lastName, roleName, ipaddress, acceptURL, rejectURL, argsData, customParam, idp, sendMail, useLogo, loggedInRequestReplyTo, createUserToOwnerOrg, addonDetails, orgRole);
        if(IAMUtil.isValid(email))
        {
            return true;
        }
        return false;
    }

    public Map<String, List<String>> reInviteUsers(int type, List<Invitation> invitations, String ipaddress, VOMap<VOMap<Object>> customParams, boolean useLogo, boolean sendMail, String loggedInRequestReplyTo,boolean createUserToOwnerOrg) throws IAMException
    {
        // A null or empty list returns null instead of an empty map.
        if(!IAMUtil.isValidCollection(invitations))
        {
            return null;
        }
        // At most 1000 invitations per call; larger batches fail as a whole with U122.
        if(invitations.size() > 1000)
        {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        
        if(createUserToOwnerOrg)
        {
            if(!Util.isOrgConversionSupportedService(type))
            {
                throw new IAMException(IAMException.IAMErrorCode.SORG161);
            }
        }
        
        // The permission check and org lookup use only the first invitation, so all invitations
        // are expected to belong to the same service org.
        validateCurrentUserForInvite(type, invitations.get(0).getZSOID());
        if(sendMail)
        {
            LOGGER.log(Level.FINE, "Reinvitation Mail send as true");
        }
        AppService sorg = AppModelUtil.checkAndGetAppService(type, invitations.get(0).getZID());
        // A missing or disabled org rejects the whole batch with SORG111, unlike the
        // per-invitation errors below.
        if(sorg == null || !sorg.isEnabled())
        {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }

        Map<String, List<String>> result = new HashMap<String, List<String>>();
       
        String zoid = null;
            
        // Resolved once for the whole batch; every invitation reuses the same addonDetails.
        if(createUserToOwnerOrg)
            zoid = getSorgOwnerZOID(type, String.valueOf(invitations.get(0).getZID()), String.valueOf(sorg.getOwner()));
        
        boolean isLogoExist = useLogo?Util.serviceOrgAPI.isServiceOrgLogoExist(type, sorg.getZID()):false;
        
        boolean isValidReplyTo = false;
        
        if (IAMUtil.isValid(loggedInRequestReplyTo))
            isValidReplyTo = checkReplyto(type, sorg.getZid(), loggedInRequestReplyTo);
        
        JSONObject addonDetails = new JSONObject();
        
        addonDetails.put("isLogoExist", isLogoExist);
        addonDetails.put("isValidReplyTo", isValidReplyTo);
        addonDetails.put("ownerZOID",zoid);

        // One failing invitation does not stop the batch. Each email is reported under SUCCESS or
        // under its error key.
        for(Invitation inv : invitations)
        {
            try
            {
                VOMap<Object> customParam = customParams != null ? customParams.get(inv.getEmailId()) : null;

                // The stored role is also passed as orgRole, where it takes precedence over the
                // role name whenever it is in range.
                int sorgRole = inv.getOrgRole();
                String roleName = null;
                if(sorgRole == UserRole.MODERATOR.getRoleInt())
                {
                    roleName = "admin";
                }
                else if (sorgRole == UserRole.ADMIN.getRoleInt())
                {
                    roleName = "superadmin";
                }
                else
                {
                    roleName = "user";
                }

                // The language is per invitation, so one from a previous invitation must not carry over
                if(IAMUtil.isValid(inv.getInvitationLanguage()))
                    addonDetails.put("invitation_language", inv.getInvitationLanguage());
                else
                    addonDetails.remove("invitation_language");

                String email = setInvitationParams(type, inv.getZSOID(), inv.getEmailId(), inv.getFirstName(), inv.getLastName(), roleName,ipaddress, inv.getAcceptUrl(), inv.getRejectUrl(), inv.getArgsData(), customParam, inv.getIDP(), sendMail, useLogo, loggedInRequestReplyTo, createUserToOwnerOrg,addonDetails, sorgRole);
                if(IAMUtil.isValid(email))
                {
                    if(!result.containsKey("SUCCESS"))
                    {
                        result.put("SUCCESS", new ArrayList<String>());
                    }
                    result.get("SUCCESS").add(email);
                }
            }
            catch(Exception e)
            {
                LOGGER.log(Level.INFO, "Exception while re-invite user to sorg {0}, email {1} -- {2}", new Object[]{inv.getZSOID(), inv.getEmailId(), e});
                // Non-IAM exceptions are keyed by their message, which may be null; HashMap
                // accepts a null key.
                String errorKey = e instanceof IAMException ? ((IAMException) e).getErrorCode() : e.getMessage();
                if(!result.containsKey(errorKey))
                {
                    result.put(errorKey, new ArrayList<String>());
                }
                result.get(errorKey).add(inv.getEmailId());
            }
        }
        // Null when no invitation produced a result, for example when every PUT returned an empty
        // email.
        return result.size() > 0 ? result : null;
    }    

    public List<Invitation> _getInvitations(int type, long zsoid, String[] emails) throws IAMException
    {
        AppService sorg = AppModelUtil.checkAndGetAppService(type, zsoid);
        validateServiceOrgStatus(sorg);
        int sorgType = ServiceOrgUtil.getconvertedOrgType(type);
        // One GET filtered with IN over all the given emails. Emails with no invitation are simply
        // absent from the list.
        ServiceOrgInvitation[] invs = (ServiceOrgInvitation[]) RestProtoUtil.GETS(AccountsInternal.getServiceOrgInvitationURI(sorgType, zsoid, type).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGINVITATION.EMAIL_ID, Comparator.IN, (Object[]) emails)).build());
        if(invs != null)
        {
            ArrayList<Invitation> inv = new ArrayList<Invitation>(invs.length);
            for(ServiceOrgInvitation in : invs)
            {
                inv.add(ProtoToZliteUtil.toInvitation(in));
            }
            return inv;
        }
        // Null, not an empty list, when the GET returns nothing.
        return null;
    }

    public List<InvitationDetails> _getUserInvitedOrgDetails(int appType, String[] zsoidList, String emailIdOrIAMMobileNo) throws IAMException
    {
        // Accepts either an email or an IAM-format mobile number and fails with U128 otherwise.
        if(!IAMUtil.isValidEmailId(emailIdOrIAMMobileNo) && !IAMUtil.isValidIAMMobileFormat(emailIdOrIAMMobileNo))
        {
            throw new IAMException(IAMException.IAMErrorCode.U128, "Invalid mail-id/iamFormatMobileNo :: "+emailIdOrIAMMobileNo);
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(appType);
        // -1 means the app type has no converted org type.
        if(orgOrgType == -1)
        {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        
        URI uri = AccountsInternal.getInvitedOrgDetailsURI(orgOrgType).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.INVITEDORGDETAILS.ORG_ID, Comparator.IN, (Object[]) zsoidList).and(new Criteria(AccountsInternal.RESOURCE.INVITEDORGDETAILS.EMAIL_ID, emailIdOrIAMMobileNo))).build();
        InvitedOrgDetails[] invitedOrgDetails = (InvitedOrgDetails[]) RestProtoUtil.GETS(uri);
        if(invitedOrgDetails == null)
        {
            // Null, not an empty list, when nothing matches.
            return null;
        }
        List<InvitationDetails> invitationDetails = new ArrayList<InvitationDetails>(invitedOrgDetails.length);
        for(InvitedOrgDetails orgDetails : invitedOrgDetails)
        {
            invitationDetails.add(ProtoToZliteUtil.toInvitationDetails(orgDetails));
        }
        
        return invitationDetails;
    }
    
    /**
     * Returns the owner's zoid only if the owner exists, is an org user and is a member of this
     * service org. Otherwise it logs a warning and returns null, which turns off the add-to-org
     * step.
     */
    private String getSorgOwnerZOID(int sorgType, String zsoid, String ownerZuid) throws IAMException
    {
        User sorgOwnerObj = Util.USERAPI.getUserFromZUID(ownerZuid);
        if(sorgOwnerObj != null)
        {
            if(sorgOwnerObj.isOrgUser())
            {
                boolean isMember = Util.serviceOrgAPI.isMember(sorgType, IAMUtil.getLong(zsoid), IAMUtil.getLong(ownerZuid));
                if(isMember)
                {
                    String zoid = sorgOwnerObj.getZoid();
                    // The org is validated before its zoid is handed back to the invitation.
                    Util.getValidatedOrg(zoid);
                    return zoid;
                }
                else
                {
                    LOGGER.log(Level.WARNING, "Owner not member hence not adding to org");
                }
            }
            else
            {
                LOGGER.log(Level.WARNING, "Owner not org user");
            }
        }
        else
        {
            LOGGER.log(Level.WARNING, "ServiceOrg owner not present so ignore org addition");
        }
        
        return null;
    }
}
