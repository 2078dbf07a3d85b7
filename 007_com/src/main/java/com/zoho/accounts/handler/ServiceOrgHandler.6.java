package com.zoho.accounts.handler;
import com.adventnet.iam.AccountMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handlers that carry changes to a service-org member over to the AccountMembers or external
 * members of every entry in that org's auto-provision config. Every public handler returns without
 * doing anything when isTempUser is true.
 */
public class ServiceOrgHandler {
    private static final Logger LOGGER = Logger.getLogger(ServiceOrgHandler.class.getName());
    /**
     * Gives the synced member, in each configured AppAccount, the single role matching the
     * service-org member's userRole. Failures are logged and never rethrown.
     */
    public static void updateSorgMemRoleToAccountMember(HandlerInfo handlerInfo) {
        try
        {
            if( isTempUser(handlerInfo.getURI()))
            {
                return;
            }
            AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
            int sorgOrgType = ado.getIAMServiceOrgType().getOrgType();
            String zsoid = ado.getIAMServiceOrg().getZsoid();
            int subOrgType = ado.getIAMServiceOrgSubService().getSubOrgType();
            String zuid = ado.getIAMServiceOrgMember().getZuid();
            int userRole = ado.getIAMServiceOrgMember().getUserRole();
            // A null config means the org has no auto-provisioned AppAccounts, and nothing is
            // synced.
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration) RestProtoUtil.GET(AccountsInternal.getServiceOrgConfigurationURI(sorgOrgType, zsoid, subOrgType,AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
            if (conf != null) {
                String polVal = conf.getConfigValue();
                // The config value is a comma-separated list of entries, each "orgType--id", so
                // "5--100,6--200" yields two entries. An entry without "--" or with a non-numeric
                // orgType throws, and the outer catch then ends the whole loop, so later entries
                // are not processed.
                String[] apps = polVal.split(",");
                for (String app : apps) {
                    String[] appDetails= app.split("--");
                    int orgType = Integer.parseInt(appDetails[0]);
                    String zaaid = appDetails[1];
                    AccountsInternalConst.OrgTypeDetail otd =  ServiceOrgUtil.getconvertedOrgTypeDetails(orgType);
                    if(otd == null)
                    {
                        //OrgType not supported
                        LOGGER.log(Level.INFO, "Invalid OrgType while update sorgMember role to synced AccountMember/External Member, OrgType:: {0}", new Object[]{orgType});
                        continue;
                    }
                    String appName = otd.getServiceOrgType().getServiceName();
                    if(!otd.isExternalUserSupportAdded())
                    {
                        //Sync Dont support for the Service Type
                        LOGGER.log(Level.INFO, "ServiceOrg Sync Not supported for the OrgType :: {0} , ServiceName :: {1} , ZAAID :: {2}", new Object[]{orgType, appName, zaaid});
                        continue;
                    }
                    int orgOrgType = otd.getParentOrgType();
                    boolean isExternalUser = false; 
                    String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
                    if(zaid == null)
                    {
                        LOGGER.log(Level.INFO, "AppAccount ZAID is null while Sync sorgMember role to synced AccountMember/External Member, ZAAID :: {0} , ServiceType :: {1}", new Object[]{zaaid, orgType});
                        continue;
                    }
                    String userZAID = RestProtoUtil.getZAIDFromZUID(zuid);
                    if(userZAID == null)
                    {
                        LOGGER.log(Level.INFO, "User ZAID is null while Sync sorgMember role to synced AccountMember/External Member, ZUID :: {0} , ServiceType :: {1} , ServiceName :: {2}", new Object[]{zuid, orgType, appName});
                        continue;
                    }

                    //check ServiceType is support for the Role Update
                    String zarid = ProtoUtil.getZarid(appName,"User");
                    if(com.zoho.accounts.internal.util.Util.isServiceOrgRoleUpdateNeeded(appName))
                    {
                        //a user from another account than the AppAccount's is an external user
                        if (!zaid.equalsIgnoreCase(userZAID)) {
                            isExternalUser = true;
                        }
                        //if user role is 1 or 2, assign the Admin role
                        if(userRole == 1 || userRole == 2){
                            zarid = ProtoUtil.getZarid(appName,"Admin");
                        }
                        //Skip update Member Role,User/admin Role Not Exist in the Service
                        if(!IAMUtil.isValid(zarid))
                        {
                            LOGGER.log(Level.INFO, "User/Admin role not Added to the Service, So skiping member role update ZUID :: {0} , ServiceType :: {1}, ServiceName :: {2}", new Object[]{zuid, orgType, appName});
                            continue;
                        }
                        URI memRoleURI = null;
                        Message newMemObj = null; 
                        URI deleteURI = null;
                        // An external user's role lives under the service-org member. An account
                        // user's role lives under the AppAccount's AccountMember.
                        if(isExternalUser)
                        {
                            memRoleURI = AccountsInternal.getServiceOrgMemberRoleURI(orgOrgType, zaaid, orgType, zuid);
                            // Same member-role URI narrowed by a NOT_EQUALS criteria. Deleting
                            // through it clears every other role the member holds, leaving only
                            // zarid.
                            deleteURI = AccountsInternal.getServiceOrgMemberRoleURI(orgOrgType, zaaid, orgType, zuid).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.ZARID, Criteria.Comparator.NOT_EQUALS, zarid)).build();
                            newMemObj = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole.newBuilder().setZarid(zarid).build();
                        }else{
                            memRoleURI = Accounts.getAccountMemberRoleURI(zaid, zaaid, orgType, zuid);
                            deleteURI = Accounts.getAccountMemberRoleURI(zaid, zaaid, orgType, zuid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID, Criteria.Comparator.NOT_EQUALS, zarid)).build();
                            newMemObj = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid).build();
                        }
                        if (memRoleURI != null) {
                            if(newMemObj != null)
                            {
                                // The new role is posted before the delete. The delete criteria
                                // match every role except zarid, so the role just added survives
                                // and the member is never left without a role between the two
                                // calls.
                                RestProtoUtil.POST(memRoleURI, newMemObj);
                                RestProtoUtil.DELETE(deleteURI);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error While sync sorg member role to Account Member", e);
        }
    }

    /**
     * Runs only when the member's user type changes away from 7. Moving to 1 turns each synced
     * external member into an AccountMember. Moving to 4 marks it external. Any other new type
     * changes nothing.
     */
    public static void updateMemberUserType(HandlerInfo handlerInfo) {
        try
        {
            if(isTempUser(handlerInfo.getURI()) )
            {
                return;
            }
            AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
            int newUserType = ado.getIAMServiceOrgMember().getUserType();
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember oldmem = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember)handlerInfo.getOldMessage();
            int oldUserType = oldmem.getUserType();
            // Trigger only if the old user type is 7
            if(oldUserType != 7){
                return;
            }
            int sorgOrgType = ado.getIAMServiceOrgType().getOrgType();
            String zsoid = ado.getIAMServiceOrg().getZsoid();
            int subOrgType = ado.getIAMServiceOrgSubService().getSubOrgType();
            String zuid = ado.getIAMServiceOrgMember().getZuid();
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration) RestProtoUtil.GET(AccountsInternal.getServiceOrgConfigurationURI(sorgOrgType, zsoid, subOrgType,AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
            if (conf != null) {
                String polVal = conf.getConfigValue();
                String[] apps = polVal.split(",");
                for (String app : apps) {
                    String[] appDetails= app.split("--");
                    int orgType = Integer.parseInt(appDetails[0]);
                    String zaaid = appDetails[1];
                    AccountsInternalConst.OrgTypeDetail otd =  ServiceOrgUtil.getconvertedOrgTypeDetails(orgType);
                    if(otd == null)
                    {
                        //OrgType not supported
                        LOGGER.log(Level.INFO, "Invalid OrgType While sync ServiceOrg Member UserType to Synced to External Member, OrgType:: {0}", new Object[]{orgType});
                        continue;
                    }
                    String appName = otd.getServiceOrgType().getServiceName();
                    if(!otd.isExternalUserSupportAdded())
                    {
                        //Sync Dont support for the Service Type
                        LOGGER.log(Level.INFO, "ServiceOrg Sync Not supported for the OrgType :: {0} , ServiceName :: {1} , ZAAID :: {2}", new Object[]{orgType, appName, zaaid});
                        continue;
                    }

                    if(!com.zoho.accounts.internal.util.Util.isUserTypeUpdateNeeded(appName))
                    {
                        continue;
                    }

                    int orgOrgType = otd.getParentOrgType();
                    URI memberURI = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType, zuid); 
                    // The member is read with its role sub-resource so that its role list is
                    // available to copy into the new AccountMember.
                    AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember oldSorgMem = ((AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember)memberURI.addSubResource(AccountsInternal.RESOURCE.SERVICEORGMEMBERROLE.table()).GET());
                    if(oldSorgMem == null)
                    {
                        //Member not found
                        LOGGER.log(Level.INFO, "No such External Member, While sync ServiceOrg Member UserType to Synced to External Member, ZUID :: {0} , ServiceType :: {1} , ZAAID :: {2}", new Object[]{zuid, orgType, zaaid});
                        continue;
                    }
                    // The synced member must itself still be type 7. Otherwise it has already been
                    // changed and is left alone.
                    int memberUserType = oldSorgMem.getUserType();
                    // only sync members whose existing user type is 7
                    if(memberUserType != 7){
                        continue;
                    }
                    if(newUserType == 1)
                    {
                        // The value object is taken before the delete, because the member's roles
                        // and status are copied from it once the member no longer exists.
                        AccountMember oldSorgMemVO = ProtoToZliteUtil.toAccountMember(oldSorgMem);
                        boolean isDeleted = false;
                        try {
                            //deleting ServiceOrgMember
                            isDeleted = RestProtoUtil.DELETE(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType, zuid));  
                        } catch (Exception e) {
                            LOGGER.log(Level.WARNING,"Exception occured while Deleting the ServiceOrg Member in UserType Sync",e);   
                        }
                        // The AccountMember is added only if the delete succeeded. A failed delete
                        // leaves the external member in place and adds nothing.
                        if (isDeleted) {
                            AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Builder accMemBuilder = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder();
                            // The new AccountMember keeps the old member's zuid as its zid and its
                            // user status as isActive.
                            accMemBuilder.setZid(oldSorgMemVO.getZuid()).setIsActive(oldSorgMemVO.getUserStatus());
                            try
                            {
                                for(String zarid : oldSorgMemVO.getZarids())
                                {
                                    // Every role must be valid for orgType. One invalid role
                                    // throws AA105 and skips the add for this entry, after the
                                    // member has already been deleted.
                                    if(!ServiceOrgUtil.isValidRole(orgType, zarid))
                                    {
                                        throw new IAMException(IAMException.IAMErrorCode.AA105);
                                    }
                                    accMemBuilder.addAccountMemberRole(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid));
                                }
                                String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
                                if(zaid == null)
                                {
                                    LOGGER.log(Level.INFO, "AppAccount ZAID is Not Valid while add user to appaccount, ServiceType :: {0} , ZAAID :: {1}",new Object[]{orgType, zaaid});
                                    // This continue moves on to the next configured entry. It is
                                    // not caught by the surrounding try.
                                    continue;
                                }
                                URI newuri = Accounts.getAccountMemberURI(zaid, zaaid, orgType);
                                RestProtoUtil.POST(newuri, accMemBuilder.build());
                            } catch (Exception ex){
                                LOGGER.log(Level.WARNING,"Exception occured while add user to AppAccount ",ex);   
                            }
                        }
                    }
                    else if(newUserType == 4) {
                        // Only userType is set in the PUT body, and the member's other fields are
                        // not part of it.
                        try {
                            RestProtoUtil.PUT(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType, zuid), AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder().setUserType(4).build());
                        } catch (Exception ex){
                            LOGGER.log(Level.WARNING,"Exception occured while put serviceOrgMember UserType as External",ex);   
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error While sync ServiceOrg Member UserType to Synced to External Member", e);
        }
    }

    /**
     * Deletes the synced copy of a deleted service-org member from each configured AppAccount,
     * either as an external member or as an AccountMember.
     */
    public static void deleteSyncAccountMember(HandlerInfo handlerInfo) {
        try
        {
            if( isTempUser(handlerInfo.getURI()) )
            {
                return;
            }
            // The message holds the member being removed, so the org keys below come from its
            // parent instead of the data object.
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember sorgMem = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember) handlerInfo.getMessage();
            if(sorgMem == null)
            {
                LOGGER.log(Level.WARNING, "ServiceOrgMember not valid while Deleting AccountMember/ExternalMember");
                return;
            }
            int sorgOrgType = sorgMem.getParent().getOrgType();
            String zsoid = sorgMem.getParent().getZsoid();
            int subOrgType = sorgMem.getParent().getSubOrgType();

            String zuid = sorgMem.getZuid();
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration) RestProtoUtil.GET(AccountsInternal.getServiceOrgConfigurationURI(sorgOrgType, zsoid, subOrgType,AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
            if (conf != null) {
                String polVal = conf.getConfigValue();
                String[] apps = polVal.split(",");
                for (String app : apps) {
                    String[] appDetails= app.split("--");
                    int orgType = Integer.parseInt(appDetails[0]);
                    String zaaid = appDetails[1];
                    AccountsInternalConst.OrgTypeDetail otd =  ServiceOrgUtil.getconvertedOrgTypeDetails(orgType);
                    if(otd == null)
                    {
                        //OrgType not supported
                        LOGGER.log(Level.INFO, "Invalid OrgType while Delete synced AccountMember/External Member, OrgType:: {0}", new Object[]{orgType});
                        continue;
                    }
                    String appName = otd.getServiceOrgType().getServiceName();
                    if(!otd.isExternalUserSupportAdded())
                    {
                        //Sync Dont support for the Service Type
                        LOGGER.log(Level.INFO, "ServiceOrg Sync Not supported for the OrgType :: {0} , ServiceName :: {1} , ZAAID :: {2}", new Object[]{orgType, appName, zaaid});
                        continue;
                    }
                    int orgOrgType = otd.getParentOrgType();
                    boolean isExternalUser = false; 
                    String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
                    if(zaid == null)
                    {
                        LOGGER.log(Level.INFO, "AppAccount ZAID is null while Delete synced AccountMember/External Member, ZAAID :: {0} , ServiceType :: {1}", new Object[]{zaaid, orgType});
                        continue;
                    }
                    String userZAID = RestProtoUtil.getZAIDFromZUID(zuid);
                    if(userZAID == null)
                    {
                        LOGGER.log(Level.INFO, "User ZAID is null while Delete synced AccountMember/External Member, ZUID :: {0} , ServiceType :: {1} , ServiceName :: {2}", new Object[]{zuid, orgType, appName});
                        continue;
                    }
                    //a user from another account than the AppAccount's is an external user
                    if (!zaid.equalsIgnoreCase(userZAID)) {
                        isExternalUser = true;
                    }

                    URI memberURI = null;
                    // The same zaid comparison as the role sync decides which resource holds the
                    // synced member. A wrong choice would delete nothing.
                    if(isExternalUser)
                    {
                        memberURI = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType, zuid);
                    }else{
                        memberURI = Accounts.getAccountMemberURI(zaid, zaaid, orgType, zuid);
                    }

                    if (memberURI != null) {
                        RestProtoUtil.DELETE(memberURI);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error While Deleting synced AccountMember/External Member", e);
        }
    }
    /**
     * Carries a service-org member's removal, or its status change to 3, over to the members
     * synced into other service orgs.
     */
    public static void deleteInSyncSorgMember(HandlerInfo handlerInfo) {
        // A PUT only triggers this handler when the new column value is 3. This check runs outside
        // the try, so an exception thrown here reaches the caller.
        if(isTempUser(handlerInfo.getURI()) || ((handlerInfo.getOperationType() == Transferer.Method.PUT) && (((Integer) handlerInfo.getColumnValue()).intValue() != 3)  ))
        {
            return;
        }
        try
        {
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember som = null;
            boolean isPutMethod = false;
            // A DELETE carries the removed member in the message. A PUT has to read the zuid from
            // the old message instead.
            if(handlerInfo.getOperationType() == Transferer.Method.DELETE){
                som = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember) handlerInfo.getMessage();
            }else{
                som = ((AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember)handlerInfo.getOldMessage());
                isPutMethod = true;
            }
            String zuid = som.getZuid();
            // This reads the AUTO_PROVISION_SERVICEORG_ID list, not the AppAccount list used by
            // the other handlers. Its entries are "orgType--zsoid".
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration) RestProtoUtil.GET(AccountsInternal.getServiceOrgConfigurationURI(som.getParent().getOrgType(), som.getParent().getZsoid(), som.getParent().getSubOrgType(),AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()));
            if (conf != null) {
                String polVal = conf.getConfigValue();
                String[] apps = polVal.split(",");
                for (String app : apps) {
                    String[] appDetails= app.split("--");
                    String zsoid = appDetails[1];
                    int orgType = Integer.parseInt(appDetails[0]);
                    // A null result means the orgType is not recognised. The entry is then only
                    // logged and nothing is removed.
                    AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf(orgType, true, false);
                    if(ot != null)
                    {
                        String serviceName = ot.getServiceName();
                        //On PUT the synced member's status is set to 3, otherwise it is deleted
                        if(com.zoho.accounts.internal.util.Util.isSorgRoleUpdateNeeded(serviceName))
                        {
                            // Each entry has its own try, so a failure on one entry is logged and
                            // the remaining entries are still processed.
                            try{
                                // The parent org type for the member URI is derived from the
                                // entry's orgType.
                                int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
                                if(isPutMethod)
                                {
                                    AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember serviceOrgMember = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder().setIsActive(3).build();
                                    RestProtoUtil.PUT(AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, zuid), serviceOrgMember);   
                                }else{
                                    AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType, zuid).DELETE();
                                }
                            } catch (Exception e) {
                                LOGGER.log(Level.WARNING, "Exception while syncing user role", e);
                            }
                        }
                    }
                    else
                    {
                        LOGGER.log(Level.INFO, "Unable to remove member {0} from {1}. Invalid Config.", new Object[]{zuid, app});				
                    }
                }
            }
        }
        catch(Exception e) {
            LOGGER.log(Level.INFO, "Exception while Deleting sorgMember sync" , e);
        }
    }
}
