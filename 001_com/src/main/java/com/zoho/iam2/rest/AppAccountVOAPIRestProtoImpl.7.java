package com.zoho.iam2.rest;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppAccountVOAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * REST/protobuf backed implementation of the app account VOAPI.
 */
public class AppAccountVOAPIRestProtoImpl extends Cacheable implements AppAccountVOAPI
{
    public static final Logger LOGGER = Logger.getLogger(AppAccountVOAPIRestProtoImpl.class.getName());

    public void inviteUserToAppAccount(int type, List<Invitation> invitations,String ipAddress,VOMap<VOMap<Object>> customParams,String orgName,boolean useCallback,boolean sendMail,boolean useAppAccountLogo) throws IAMException
    {
        // A null list is a no-op. More than 100 invitations are rejected before any is sent.
        if (invitations == null)
        {
            return;
        }
        if (invitations.size() > 100)
        {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        List<String> addedEmailIDS = new ArrayList<String>();
        StringBuilder otherDCEmails = new StringBuilder();
        for(Invitation inv : invitations)
        {
            // Only successfully invited emails are recorded, so a repeated email whose first
            // attempt failed with Z112 is tried again.
            if(addedEmailIDS.contains(inv.getEmailId()))
            {
               continue;
            }
            VOMap<Object> customParam = null;
            if(customParams != null)
            {
                customParam = customParams.get(inv.getEmailId());
            }
            try
            {
                inviteUserToAppAccount(type,inv, ipAddress,customParam, orgName, useCallback, sendMail, useAppAccountLogo);
                addedEmailIDS.add(inv.getEmailId()); //remember invited emails so duplicates are skipped
            }
            catch (IAMException e)
            {
                // A Z112 failure does not stop the loop; the email is collected and the rest are
                // still invited. Any other error is rethrown at once, and invitations already sent
                // stay in place.
                if(e.getErrorCode().equals(IAMException.IAMErrorCode.Z112.getErrorCode()))
                {
                    if (otherDCEmails.length() > 0)
                    {
                        otherDCEmails.append(",");
                    }
                    otherDCEmails.append(inv.getEmailId());
                }
                else
                {
                    throw e;
                }
            }
        }
        if(otherDCEmails.length() > 0)
        {
            LOGGER.log(Level.WARNING, "Z112 error affected emails : {0}", otherDCEmails.toString());
            throw new IAMException(IAMException.IAMErrorCode.Z112);
        }
    }

    @Override
    public boolean deleteInvitation(int orgType, long zaaid, String emailID) throws IAMException
    {
        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
        validateAppAccountStatus(appAcc);
        //only the invitation details of this app account and service are deleted
        String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType ,true);
        // Deletion is limited to details of this ZAAID and this service, so invitations from other
        // app accounts under the same org survive.
        Criteria detCrt = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, serviceName);
        boolean deleteStatus = RestProtoUtil.DELETE(Accounts.getInvitationDetailsURI(appAcc.getZOID(),emailID).getQueryString().setCriteria(detCrt).build());
        if (deleteStatus)
        {
            AccountsProto.Account.Invitation invLis = RestProtoUtil.GET(Accounts.getInvitationURI(appAcc.getZOID(), emailID).addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table()));
            // The invitation itself is removed only when no details remain and it has no fromUrl.
            // If the read returns null, it is kept.
            if ((invLis != null && invLis.getInvitationDetailsCount() == 0 )&& !invLis.hasFromUrl())
            {
                RestProtoUtil.DELETE(Accounts.getInvitationURI(appAcc.getZOID(),emailID));
            }
        }
        // Reflects only the details delete; the parent invitation delete at 102 does not change
        // the result.
        return deleteStatus;
    }

    public boolean deleteExternalInvitation(int orgType, String zaaid, String emailID) throws IAMException {
        // zaaid arrives as a string and is parsed with IAMUtil.getLong before delegating.
        return Util.serviceOrgAPI.deleteInvitation(orgType, IAMUtil.getLong(zaaid), emailID);
    }

    public boolean updateAppAccountInvitationStatus(int orgType, long zaaid, String emailID, boolean status) throws IAMException
    {
        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
        validateAppAccountStatus(appAcc);
        String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType,true);
        Criteria criteria = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, serviceName);
        int invitationStatus = status ? 1 : 0;
        // Any failure of the PUT is logged and reported as false. Errors from the lookup and
        // validation above still propagate.
        try
        {
            Accounts.getInvitationDetailsURI(appAcc.getZOID(),emailID).getQueryString().setCriteria(criteria).build().PUT(AccountsProto.Account.Invitation.InvitationDetails.newBuilder().setStatus(invitationStatus).build());
            return true;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception occured while updating AppAccountInvitation status, ZAAID : {0}, Status : {1}, ex - {2} " ,new Object[]{zaaid, status, e});
        }
        return false;
    }

    @Override
    public boolean reInviteUserToAppAccount(int orgType, long zaaid, String emailID,String firstName,String lastName,String roleName,String ipAddress,String acceptURL, String rejectURl, int idp) throws IAMException
    {
        // sendMail defaults to true.
        return reInviteUserToAppAccount(orgType, zaaid, emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURl, idp, true);
    }

    @Override
    public boolean reInviteUserToAppAccount(int orgType, long zaaid, String emailID,String firstName,String lastName,String roleName,String ipAddress,String acceptURL, String rejectURl, int idp, boolean sendMail) throws IAMException
    {
        // Passes no extra argsData or custom params, and does not use the app account logo.
        return reInviteUserToAppAccount(orgType, zaaid, emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURl, null,null,idp,sendMail,false);
    }

    public boolean reInviteUserToAppAccount(int orgType, long zaaid, String emailID,String firstName,String lastName,String roleName,String ipAddress,String acceptURL, String rejectURl, String argsData,VOMap<Object> customParam, int idp, boolean sendMail,boolean useAppAccountLogo) throws IAMException
    {
        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
        validateAppAccountStatus(appAcc);
        Invitation inv = Util.appAccountVOAPI.getAppAccountInvitation(orgType, zaaid, emailID);
        if(inv == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.A102);
        }
        // The stored argsData is the base. Keys from the new argsData overwrite matching keys and
        // the rest are kept, e.g. stored {"a":1,"b":2} plus new {"b":3} gives {"a":1,"b":3}.
        String oldargData = inv.getArgsData();  //Need to use old one
        JSONObject newargJson = null;
        if(IAMUtil.isValid(oldargData))
        {
            newargJson = new JSONObject(oldargData);
        }
        else
        {
            newargJson = new JSONObject();
        }
        if(IAMUtil.isValid(argsData))
        {
            JSONObject serviceArgData = new JSONObject(argsData);
            Iterator<String> keys = serviceArgData.keys();
            while(keys.hasNext())
            {
                String key = keys.next();
                newargJson.put(key,serviceArgData.get(key));
            }
        }
        // -1, or a value that maps to no IdentityProvider, falls back to ZOHO.
        if (idp == -1 || AccountsConstants.IdentityProvider.valueOfInt(idp) == null)
        {
            idp = AccountsConstants.IdentityProvider.ZOHO.dbValue();
        }
        // Invite status is reset to 0 on every re-invite.
        AccountsProto.Account.Invitation.Builder invbuilder = AccountsProto.Account.Invitation.newBuilder().setIpAddress(ipAddress).setIdp(idp).setInviteStatus(0);
        AccountsProto.Account.Invitation.InvitationDetails.Builder invDetails = AccountsProto.Account.Invitation.InvitationDetails.newBuilder();
        // Role, accept URL and reject URL are sent only when they differ case-insensitively from
        // the stored invitation, so unchanged values stay out of the update.
        if(!(inv.getRoleName().equalsIgnoreCase(roleName)))
        {
            invDetails.setRoleName(roleName);
        }
        if(firstName != null)
        {
            invbuilder.setFirstName(firstName);
        }
        if(lastName != null)
        {
            invbuilder.setLastName(lastName);
        }
        if(Util.isValid(acceptURL) && !(inv.getAcceptUrl().equalsIgnoreCase(acceptURL)))
        {
            invDetails.setAcceptUrl(acceptURL);
        }
        if(Util.isValid(rejectURl) && !(inv.getRejectUrl().equalsIgnoreCase(rejectURl)))
        {
            invDetails.setRejectUrl(rejectURl);
        }
        if(newargJson.length() > 0)
        {
            invDetails.setArgsData(newargJson.toString());
        }

        // Details are written first and read back at 204, so the invitation PUT below carries the
        // stored details, including fields this call left unchanged, as its INVITATION_DETAILS
        // attribute.
        RestProtoUtil.PUT(Accounts.getInvitationDetailsURI(appAcc.getZOID(), emailID,inv.getAppaccountInvitationId()).addAttribute("allow.restrict", "true"),invDetails.build());
        AccountsProto.Account.Invitation.InvitationDetails invDet =  RestProtoUtil.GET(Accounts.getInvitationDetailsURI(appAcc.getZOID(),emailID,inv.getAppaccountInvitationId()));

        Accounts.InvitationURI invUri = (Accounts.InvitationURI)  Accounts.getInvitationURI(appAcc.getZOID(),emailID).addAttribute("send.mail",sendMail ? "true":"false" ).addAttribute("INVITATION_DETAILS", invDet);
        // The attribute carries whether the app account has a logo, not just the caller's flag.
        if(useAppAccountLogo)
        {
            invUri.addAttribute("use.appservice.logo",Util.appAccountVOAPI.isAppAccountLogoExist(orgType, zaaid));
        }
        URI invu = RestProtoUtil.PUT(invUri, invbuilder.build());
        String retzuid = invu.getResourceInstance();
        // Success means the PUT returned a resource instance. A null instance yields false rather
        // than an exception.
        if(retzuid != null)
        {
         return true;
        }
        return false;
    }

    public boolean reInviteExternalUser(int orgType, String zaaid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURl, String argsData, VOMap<Object> customParam, int idp, boolean sendMail) throws IAMException {
        // zaaid arrives as a string and is parsed with IAMUtil.getLong before delegating.
        return Util.serviceOrgAPI.reInviteUser(orgType ,IAMUtil.getLong(zaaid), emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURl, argsData, customParam, idp, sendMail,false,null,false);
    }

    public boolean syncUserToAccountMember(int orgType, long zaaid, long zid, int zidType, String zidAppAccountServiceName, boolean syncUsersInitailly) throws IAMException
    {
        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
        validateAppAccountStatus(appAcc);
        long zaid = appAcc.getZOID();
        URI uri = null;
        Message message = null;
        String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType,true);
        // On a development setup the current service's name, when present, replaces the name
        // derived from orgType. It is also the key written into the sync configuration.
        if(Util.isDevelopmentSetup())
        {
            serviceName = Util.getCurrentService() != null ? Util.getCurrentService().getServiceName() : serviceName;
        }
        URI usersUri = null;
        if(zidType == 34)
        {
            // When zidType is 34, zid must equal the app account's ZOID, otherwise O121.
            if(zaid != zid)
            {
                throw new IAMException(IAMException.IAMErrorCode.O121);
            }
            AccountsProto.Account.AccountConfiguration conf = RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
            String oldValue = conf != null ? conf.getConfigValue() : null;
            // A missing configuration is passed as null, so the first sync builds a fresh value.
            String polVal = CSUtil.getAddedSyncConfiguration(oldValue, String.valueOf(zaaid),serviceName,true);
            uri = Accounts.getAccountConfigurationURI(String.valueOf(zaid),AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName());
            message = AccountsProto.Account.AccountConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()).setConfigValue(polVal).build();
            // SAML auto-provisioning is switched on before the configuration write at 273.
            RestProtoUtil.POSTonPUT(Accounts.getPolicyURI(zaid,OrgPolicy.Policy.AUTO_PROVISION_SAML_USERS.getName()), AccountsProto.Account.Policy.newBuilder().setPolicyValue("true").build());
            usersUri = Accounts.getUserURI(zaid);
        }
        else  if(AccountsConstants.OrgType.isAppAccountType(zidType))
        {
            // An app-account source must belong to the same org, otherwise AA111.
            long zaidZid = Util.appAccountAPI.getZaid(zidType, zid);
            if(zaid != zaidZid)
            {
                throw new IAMException(IAMException.IAMErrorCode.AA111);
            }
            AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf = RestProtoUtil.GET(Accounts.getAppAccountConfigurationURI(zaid,zid,zidType,AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
            String oldValue = conf != null ? conf.getConfigValue() : null;
            String polVal = CSUtil.getAddedSyncConfiguration(oldValue, String.valueOf(zaaid),serviceName,true);
            uri = Accounts.getAppAccountConfigurationURI(String.valueOf(zaid),String.valueOf(zid),zidType,AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName());
            message = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()).setConfigValue(polVal).build();
            AccountsProto.Account.AppAccount.AppAccountService dAppAcc = RestProtoUtil.GET(Accounts.getAppAccountServiceURI(zaid,zid,zidType));
            // Returning here leaves the configuration unwritten, because the write happens only at
            // 273.
            if(dAppAcc == null)
            {
                LOGGER.log(Level.WARNING, "Source AppAccount is Not available");
                return false;
            }
            // Members whose IS_ACTIVE is 2 are excluded, and their roles are fetched with them.
            usersUri = Accounts.getAccountMemberURI(zaid,zid,dAppAcc.getSubServiceType()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE,Criteria.Comparator.NOT_EQUALS,2)).addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table()).build();
        }
        // For any other zidType no configuration is written.
        if(uri != null && message != null)
        {
            RestProtoUtil.POSTonPUT(uri,message);
        }
        // The target service is read again before syncing. If it is missing, the configuration is
        // still saved but no users are copied.
        if(syncUsersInitailly)
        {
            AccountsProto.Account.AppAccount.AppAccountService aps = RestProtoUtil.GET(Accounts.getAppAccountServiceURI(zaid,zaaid,orgType));
            if(aps != null)
            {
                Message[] users = RestProtoUtil.GETS(usersUri);
                syncUserAsMembers(users,String.valueOf(zaid),String.valueOf(zaaid),orgType,zidAppAccountServiceName,zidType);
                // Pages after the first are fetched through usersUri.next(). A failure aborts the
                // sync, but pages already processed keep their members.
                while (usersUri.hasNext())
                {
                    try {
                        users = usersUri.next();
                        syncUserAsMembers(users,String.valueOf(zaid),String.valueOf(zaaid),orgType,zidAppAccountServiceName,zidType);
                    } catch (ResourceException e) {
                        LOGGER.log(Level.WARNING,"Exception while syncing users",e);
                        throw new IAMException(e.getErrorCodeObj().getErrorCode(),e.getErrorCodeObj().getDescription());
                    }
                }
            }
        }
        return true;
    }

    /**
     * Adds one page of users or members to the target app account. Returns false when the target
     * service is missing. For a zidType outside both branches it does nothing and returns true.
     */
    private static boolean syncUserAsMembers(Message[] users, String zaid, String zaaid, int orgType,String appAccountServiceName,int zidType) throws IAMException
    {
        try
        {
            AccountsProto.Account.AppAccount.AppAccountService aps = Accounts.getAppAccountServiceURI(zaid,zaaid,orgType).GET();
            if(aps == null)
            {
                return false;
            }
            // The array is cast to the element type fetched by the matching zidType branch of
            // syncUserToAccountMember.
            if(zidType == 34)
            {
                CSUtil.addUserToAccountMember(zaid,zaaid,orgType,(AccountsProto.Account.User[])users);
            }
            else if(AccountsConstants.OrgType.isAppAccountType(zidType))
            {
                CSUtil.addAccountMemberToAccountMember(zaid,zaaid,orgType,(AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])users);
            }
            return true;
        }
        catch (ResourceException e)
        {
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        }
    }

    /**
     * Reverses syncUserToAccountMember for one source. Throws AA114 when no sync configuration
     * exists for that source.
     */
    public boolean removeAccountMemberSync(int orgType, long zaaid, long zid, int zidType,String zidAppAccountServiceName) throws IAMException
    {
        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
        validateAppAccountStatus(appAcc);
        URI uri = null;
        String newpolVal = null;
        Message message = null;
        long zaid = appAcc.getZOID();
        String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType,true);
        if(Util.isDevelopmentSetup())
        {
            serviceName = Util.getCurrentService() != null ? Util.getCurrentService().getServiceName() : serviceName;
        }
        if(zidType == 34)
        {
            if(appAcc.getZOID() != zid)
            {
                throw new IAMException(IAMException.IAMErrorCode.O121);
            }
            AccountsProto.Account.AccountConfiguration conf = RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
            if(conf != null)
            {
                newpolVal = CSUtil.getRemovedSyncConfiguration(conf.getConfigValue(),String.valueOf(zaaid),serviceName,true);
                uri = Accounts.getAccountConfigurationURI(String.valueOf(zaid),AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName());
                message = AccountsProto.Account.AccountConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()).setConfigValue(newpolVal).build();
                // Once no synced entries remain, SAML auto-provisioning is turned off for the org.
                // The app-account branch never touches this policy.
                if (!IAMUtil.isValid(newpolVal))
                {
                    RestProtoUtil.DELETE(Accounts.getPolicyURI(zaid,OrgPolicy.Policy.AUTO_PROVISION_SAML_USERS.getName()));
                }
            }
        }
        else if(AccountsConstants.OrgType.isAppAccountType(zidType))
        {
            AppAccount syncAcc = Util.appAccountVOAPI.getAppAccount(zidType,zid);
            if(syncAcc == null)
            {
                throw new IAMException(IAMException.IAMErrorCode.AA103);
            }
            if(zaid != syncAcc.getZOID())
            {
                throw new IAMException(IAMException.IAMErrorCode.AA111);
            }
            AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf = RestProtoUtil.GET(Accounts.getAppAccountConfigurationURI(zaid,zid,zidType,AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
            if(conf != null)
            {
                newpolVal = CSUtil.getRemovedSyncConfiguration(conf.getConfigValue(),String.valueOf(zaaid),serviceName,true);
                uri = Accounts.getAppAccountConfigurationURI(zaid,zid,zidType,AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName());
                message = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()).setConfigValue(newpolVal).build();
            }
        }
        if(uri != null && newpolVal != null)
        {
            // An empty result deletes the configuration instead of storing an empty value.
            if(newpolVal.isEmpty())
            {
                RestProtoUtil.DELETE(uri);
            }
            else
            {
                RestProtoUtil.POSTonPUT(uri,message);
            }
            return true;
        }
        else
        {
            throw new IAMException(IAMException.IAMErrorCode.AA114);
        }
    }

}
