package com.zoho.iam2.rest;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppService;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.InvitationDetails;
import com.adventnet.iam.User;
import com.adventnet.iam.VO;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Service org invitation operations carried out through REST proto calls to the accounts internal
 * resources.
 */
public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI
{

    private static final Logger LOGGER = Logger.getLogger(ServiceOrgAPIRestProtoImpl.class.getName());

    /**
     * Re-sends an existing invitation. Returns true only when the PUT response names a resource
     * instance.
     */
    @Override
    public boolean reInviteUser(int orgType, long zsoid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail,boolean useServiceOrgLogo, String replyToEmail,boolean addUserToOrg) throws IAMException
    {
        // getAppService returns null for zsoid -1, so an unset id fails here with SORG111, the
        // same as a missing or disabled org.
        AppService sorg = getAppService(orgType, zsoid);
        if (sorg == null || !sorg.isEnabled())
        {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }
        Invitation inv = Util.serviceOrgAPI.getInvitation(orgType, zsoid, emailID);
        if (inv == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.A102);
        }
        // zarid in argsData creation
        String oldargData = inv.getArgsData();

        // The stored argsData is the base. Keys in the caller's argsData overwrite matching keys,
        // and all other stored keys are kept.
        org.json.JSONObject newargJson = null;
        if (IAMUtil.isValid(oldargData))
        {
            newargJson = new org.json.JSONObject(oldargData);
        }
        else
        {
            newargJson = new org.json.JSONObject();
        }
        if (IAMUtil.isValid(argsData))
        {
            JSONObject serviceArgData = new JSONObject(argsData);
            Iterator<String> keys = serviceArgData.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                newargJson.put(key, serviceArgData.get(key));
            }
        }

        ServiceOrgInvitation.Builder invDetails = ServiceOrgInvitation.newBuilder();        
        // App account types carry the role only as a zarid inside argsData and never set userRole.
        // A role name with no zarid fails with AA105 before anything is sent.
        if (ServiceOrgUtil.isAppAccountAndExternalSupported(orgType))
        {
            String zarid = ProtoUtil.getZarid(ServiceOrgUtil.getServiceNameFromOrgType(orgType, true), roleName);
            if (zarid == null)
            {
                throw new IAMException(IAMException.IAMErrorCode.AA105);
            }
            newargJson.put("zarid", zarid);
        }
        else if (roleName != null && "admin".equalsIgnoreCase(roleName))
        {

            invDetails.setUserRole(AppServiceMember.UserRole.MODERATOR.getRoleInt());
        }
        else if (roleName != null && "superadmin".equalsIgnoreCase(roleName))
        {
            invDetails.setUserRole(AppServiceMember.UserRole.ADMIN.getRoleInt());
        }
        else
        {
            invDetails.setUserRole(inv.getOrgRole());

        }
        boolean isValidReplyTo = false;
        // A reply-to equal to the invitee's own address, ignoring case, is dropped without being
        // checked.
        if(IAMUtil.isValid(replyToEmail) && ! replyToEmail.equalsIgnoreCase(inv.getEmailId())){
            isValidReplyTo = checkReplyto(orgType, sorg.getZid(), replyToEmail);
        }
        // Status is set to 0 on every re-invite, whatever it was before.
        invDetails.setStatus(0);
        // An idp of -1, or one IdentityProvider does not recognise, falls back to ZOHO.
        if (idp != -1 && AccountsConstants.IdentityProvider.valueOfInt(idp) != null)
        {
            invDetails.setIdp(idp);
        }
        else
        {
            invDetails.setIdp(AccountsConstants.IdentityProvider.ZOHO.dbValue());
        }
        // Names are sent only when isChangeinValue reports a difference, so unchanged fields stay
        // unset in the update.
        if (isChangeinValue(firstName, inv.getFirstName()))
        {
            invDetails.setFirstName(firstName);
        }
        if (isChangeinValue(lastName, inv.getLastName()))
        {
            invDetails.setLastName(lastName);
        }
        // URLs are compared ignoring case, so a URL that differs only in case is not sent.
        if (Util.isValid(acceptURL) && !inv.getAcceptUrl().equalsIgnoreCase(acceptURL))
        {
            invDetails.setAcceptUrl(acceptURL);
        }
        if (Util.isValid(rejectURL) && !inv.getRejectUrl().equalsIgnoreCase(rejectURL))
        {
            invDetails.setRejectUrl(rejectURL);
        }
        if(isValidReplyTo){
            newargJson.put("REPLY_TO",replyToEmail);
        }
        // An empty merged object is not sent, so argsData is left unset rather than set to "{}".
        if (newargJson.length() > 0)
        {
            invDetails.setArgsData(newargJson.toString());
        }
        
        int sorgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        AccountsInternal.ServiceOrgInvitationURI invUri = AccountsInternal.getServiceOrgInvitationURI(sorgType, zsoid,orgType,emailID);
        
        if(useServiceOrgLogo)
        {
            // The attribute carries whether the org actually has a logo, not the caller's flag.
            invUri.addAttribute("use.appservice.logo", Util.serviceOrgAPI.isServiceOrgLogoExist(orgType, zsoid));
        }
        JSONObject job       = null;
        // A failure while copying customParam is logged and not rethrown. The invitation is still
        // sent.
        if (customParam != null)
        {
            try
            {
                Set<String> keys = customParam.keySet();
                job = new JSONObject();
                for (String key : keys)
                {
                    job.put(key, customParam.get(key));
                }
            }
            catch (Exception e)
            {
                LOGGER.log(Level.WARNING, "Invalid param map", e);
            }
        }
        if(job != null && job.length()>0)
        {
            invUri.addAttribute("CUSTOM_PARAM", job);
        }

        // Flag the invitation to add the invitee to the service org owner's org
        if (addUserToOrg)
        {
            User sorgOwner = Util.USERAPI.getUser(sorg.getOwner());
            if (sorgOwner != null)
            {
                if (sorgOwner.isOrgUser())
                {
                    if (Util.serviceOrgAPI.isMember(orgType, zsoid, sorgOwner.getZUID()))
                    {
                        JSONObject argsDataObj = null;
                        if (IAMUtil.isValid(invDetails.getArgsData()))
                        {
                            argsDataObj = new JSONObject(invDetails.getArgsData());
                        }
                        else
                        {
                            argsDataObj = new JSONObject();
                        }
                        argsDataObj.put(AccountsConstants.DigestParams.ADD_TO_ORG.dbValue(), true);
                        argsDataObj.put(AccountsConstants.DigestParams.ZOID.dbValue(), sorgOwner.getZoid());
                        invDetails.setArgsData(argsDataObj.toString());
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
        }
        // allow.restrict is always "true". send.mail is passed as the string "true" or "false".
        URI invu = RestProtoUtil.PUT(invUri.addAttribute("allow.restrict","true").addAttribute("send.mail", sendMail ? "true": "false"),invDetails.build());

        String email = invu.getResourceInstance();
        if (email != null)
        {
            return true;
        }
        return false;
    }

    /**
     * Returns null, not an empty list, when the lookup yields no array.
     */
    public List<Invitation> _getInvitations(int orgType, long zsoid, String[] emails) throws IAMException
    {
        AppService sorg = getAppService(orgType, zsoid);
        if (sorg == null || !sorg.isEnabled())
        {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }

        int sorgType =  ServiceOrgUtil.getconvertedOrgType(orgType);
        ServiceOrgInvitation[] invs = (ServiceOrgInvitation[]) RestProtoUtil.GETS(AccountsInternal.getServiceOrgInvitationURI(sorgType, zsoid,orgType).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGINVITATION.EMAIL_ID, Criteria.Comparator.IN, (Object[]) emails)).build());

        if (invs != null)
        {
            ArrayList<Invitation> inv = new ArrayList<>(invs.length);
            for (ServiceOrgInvitation in : invs)
            {
                inv.add(ProtoToZliteUtil.toInvitation(in));
            }
            return inv;
        }
        return null;
    }
    
    public List<InvitationDetails> _getUserInvitedOrgDetails(int orgType, String[] zsoids, String emailId) throws IAMException
    {

        // Either an email address or an IAM-format mobile number is accepted as the identifier.
        if (!IAMUtil.isValidEmailId(emailId) && !IAMUtil.isValidIAMMobileFormat(emailId))
        {
            throw new IAMException(IAMException.IAMErrorCode.U128, "Invalid mail-id/iamFormatMobileNo :: " +emailId);
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // -1 from the conversion means the org type has no mapping.
        if (orgOrgType == -1)
        {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        // Matches rows whose org id is in zsoids and whose email equals emailId.
        URI uri = AccountsInternal.getInvitedOrgDetailsURI(orgOrgType).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.INVITEDORGDETAILS.ORG_ID, Criteria.Comparator.IN, (Object[])zsoids).and((new Criteria(AccountsInternal.RESOURCE.INVITEDORGDETAILS.EMAIL_ID, emailId)))).build();
        InvitedOrgDetails[] invitedOrgDetails = (InvitedOrgDetails[]) RestProtoUtil.GETS(uri);

        if (invitedOrgDetails == null)
        {
            return null;
        }
        List<InvitationDetails> invitationDetails = new ArrayList<>(invitedOrgDetails.length);
        for (InvitedOrgDetails orgDetails : invitedOrgDetails)
        {
            invitationDetails.add(ProtoToZliteUtil.toInvitationDetails(orgDetails));
        }
        return invitationDetails;
    }

    /**
     * Resolves a service org or an app account as an AppService. Returns null for zid -1, and also
     * for a type that is neither kind. ResourceException is re-raised as IAMException with the
     * same code, and any other non-IAM exception becomes Z101.
     */
    private AppService getAppService(int type, long zid) throws IAMException
    {
        if (zid == -1)
        {
            return null;
        }

        try
        {
            VO vo = null;
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(type,true);
            AccountsConstants.OrgType oit = AccountsConstants.OrgType.valueOf(orgOrgType,false,true,true);
            if (oit.isServiceOrg())
            {
                vo = Util.serviceOrgAPI.getServiceOrg(type, zid);
            }
            else if (oit.isAppAccountType())
            {
                AccountsInternalConst.OrgTypeDetail det = AccountsInternalConst.OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(oit);
                // App account types without external user support are rejected with AA121.
                if (!det.isExternalUserSupportAdded())
                {
                    throw new IAMException(IAMException.IAMErrorCode.AA121);
                }
                AppModelUtil.addOrgType(orgOrgType);
                AppAccount app = Util.appAccountVOAPI.getAppAccount(type, zid);
                
                // Register the app account as a service org sub service when it is missing
                if(app != null  && AccountsInternal.getServiceOrgURI(orgOrgType,zid).addSubResource(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.table(), new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE, type)).GET() == null)
                {
                    AccountsInternalProto.ServiceOrgType.ServiceOrg.Builder serviceOrgB = AccountsInternalProto.ServiceOrgType.ServiceOrg.newBuilder();
                    AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(app.isExposed());
                    // A missing exposed mapping defaults to NORMAL_ORG.
                    if(exposedType == null)
                    {
                        exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
                    }
                    int isExposed = exposedType.getType();
                    int environment = AccountsConstants.Environment.getValidEnvironment(app.getEnvironment());
                    serviceOrgB.setOrgName(app.getOrgName()).setDescription(app.getDescription()).setCreatedBy(String.valueOf(app.getCreatedBy())).setIsExposed(isExposed)
                    .setEnvironment(environment);
                    // The service org reuses the app account's zaaid as its zsoid, so later
                    // lookups by zid find the same record.
                    serviceOrgB.setZsoid(app.getZaaid());
                    AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder suborg = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder().setSubOrgType(type);
                    suborg.setDescription(app.getDescription()).setZuid(String.valueOf(app.getCreatedBy()))
                    .setIsExposed(isExposed).setEnvironment(environment);
                    serviceOrgB.addServiceOrgSubService(suborg);
                    RestProtoUtil.POST(AccountsInternal.getServiceOrgURI(orgOrgType).addHeader(AccountsConstants.Header.SERVICE_MIGRATION_MODE.getValue(),"true"), serviceOrgB.build());
                    
                }
                vo = app;
            }
            return (AppService) vo;
        }
        catch (IAMException e)
        {
            throw e;
        }
        catch (ResourceException e)
        {
            throw new IAMException(e.getErrorCodeObj().getErrorCode(),e.getErrorMessage());
        }
        catch (Exception e)
        {
            throw new com.adventnet.iam.IAMException(IAMException.IAMErrorCode.Z101,e);
        }
    }

    @Override
    public boolean inviteUser(int type, Invitation invitation, String ipAddress, com.adventnet.iam.VOMap<Object> customParam, boolean sendMail)
            throws com.adventnet.iam.IAMException
    {
        // The overloads fill defaults in turn: useCallback false, skipAddingToServiceOrg false,
        // useServiceOrgLogo false, replyToEmail null, addUserToOrg false, and null as the last
        // argument.
        return inviteUser(type, invitation, ipAddress, customParam, sendMail, false, false);
    }

    public boolean inviteUser(int type, Invitation invitation, String ipAddress, com.adventnet.iam.VOMap<Object> customParam, boolean sendMail, boolean useCallback)
            throws com.adventnet.iam.IAMException
    {
        return inviteUser(type, invitation, ipAddress, customParam, sendMail, useCallback, false);
    }

    public boolean inviteUser(int type, Invitation invitation, String ipAddress, com.adventnet.iam.VOMap<Object> customParam, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg)
            throws com.adventnet.iam.IAMException
    {

        return inviteUser(type, invitation, ipAddress, customParam, sendMail, useCallback, skipAddingToServiceOrg,false);
    }
    public boolean inviteUser(int type, Invitation invitation, String ipAddress, com.adventnet.iam.VOMap<Object> customParam, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg,boolean useServiceOrgLogo)
            throws com.adventnet.iam.IAMException
    {
        return inviteUser(type, invitation, ipAddress, customParam, sendMail, useCallback, skipAddingToServiceOrg,useServiceOrgLogo,null,false);

    }
    public boolean inviteUser(int type, Invitation invitation, String ipAddress, com.adventnet.iam.VOMap<Object> customParam, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg, boolean useServiceOrgLogo, String replyToEmail)throws com.adventnet.iam.IAMException
    {
        return inviteUser(type, invitation, ipAddress, customParam, sendMail, useCallback, skipAddingToServiceOrg, useServiceOrgLogo, replyToEmail,false);
    }
    public boolean inviteUser(int type, Invitation invitation, String ipAddress, com.adventnet.iam.VOMap<Object> customParam, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg, boolean useServiceOrgLogo, String replyToEmail,boolean addUserToOrg) throws com.adventnet.iam.IAMException{
        return inviteUser(type, invitation, ipAddress, customParam, sendMail, useCallback, skipAddingToServiceOrg, useServiceOrgLogo, replyToEmail,addUserToOrg,null);
    }  
}
