package com.zoho.accounts.handler;
import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.ParentAccountUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternal.RESOURCE;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.AccountsDataObject.IAMServiceOrgMember;
import com.zoho.data.AccountsDataObject.IAMServiceOrgSubService;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.Transferer.Method;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceOrgHandler
{
    private static final Logger LOGGER = Logger.getLogger(ServiceOrgHandler.class.getName());
    /**
     * Column handler for the parent (or, with isDirectory, the directory) ZAAID of a sub service.
     * Every path that does not throw returns the incoming value unchanged, so the handler only
     * validates and causes side effects. A value of -1 means "no parent".
     */
    private static Object handleAssociateParentAppAccount(HandlerInfo handlerInfo, boolean isDirectory)  throws Exception
    {
        String parentZaaidStr = (String) handlerInfo.getColumnValue();
        if(parentZaaidStr == null)
        {
            return parentZaaidStr;
        }
        URI uri = handlerInfo.getURI();
        boolean isBCMSync = (uri != null && uri.isMigrationMode());
        if (isBCMSync || HandlerUtil.isUserMigration(uri))
        {
            return parentZaaidStr;
        }
        AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
        AccountsDataObject.IAMServiceOrgSubService serviceOrgSubService = new AccountsDataObject.IAMServiceOrgSubService(handlerInfo.getRow());
        AccountsDataObject.IAMServiceOrg serviceOrg = new AccountsDataObject.IAMServiceOrg(ado.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), serviceOrgSubService.getRow()));
        int orgType = serviceOrgSubService.getSubOrgType();
        long zsoid = IAMUtil.getLong(serviceOrg.getZsoid());
        long parentZaaid = IAMUtil.getLong(parentZaaidStr);
        // A missing parent org type becomes -1. For a directory, the type is always forced to
        // DIRECTORY, whatever the row holds.
        int parentOrgType = serviceOrgSubService.getParentOrgType() != null ? serviceOrgSubService.getParentOrgType() : -1;
        if (isDirectory)
        {
            parentOrgType = OrgType.DIRECTORY.getType();
        }
        long existingParentZaaid = -1;
        int existingOrgType = -1;
        if(handlerInfo.getOperationType() == Method.PUT)
        {
            ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
            if (isDirectory)
            {
                existingParentZaaid = sorg.getDirectoryZaaid();
                existingOrgType = OrgType.DIRECTORY.getType();
            }
            else
            {
                existingParentZaaid = sorg.getParentZaaid();
                existingOrgType = sorg.getParentOrgType();
            }
        }
        // This runs before the equality check below. So for a directory, any non -1 value on a sub
        // service that already has one is rejected, even the same id.
        if (isDirectory && existingParentZaaid != -1 && parentZaaid != -1)
        {
            throw new IAMException(IAMErrorCode.SORG120);
        }
        boolean isDisAssociateAppAccount = uri != null ? "true".equals(uri.getAttribute("sorg.disassociate.parentappaccount"))  : false;
        // Only a PUT loads the existing parent, so on a create these rules never apply. A set
        // parent may be kept, or cleared when the disassociate attribute is set. Clearing it
        // without that attribute throws SORG121, and switching it to another id throws SORG120.
        if (existingParentZaaid != -1)
        {
            if (existingParentZaaid == parentZaaid)
            {
                return parentZaaidStr;
            }
            if (parentZaaid == -1 && !isDisAssociateAppAccount)
            {
                throw new IAMException(IAMErrorCode.SORG121);
            }
            if (parentZaaid != -1)
            {
                throw new IAMException(IAMErrorCode.SORG120);
            }
        }
        // The new parent must already exist. App account types are looked up as app accounts and
        // other types as service orgs. Either lookup failing throws SORG117.
        if (parentZaaid != -1)
        {
            if(OrgType.isAppAccountType(parentOrgType))
            {
                AppAccount parentAA = Util.appAccountVOAPI.getAppAccount(parentOrgType, parentZaaid);
                if(parentAA == null)
                {
                    throw new IAMException(IAMErrorCode.SORG117);
                }
            }
            else
            {
                OrgType sot = OrgType.valueOf(parentOrgType, true, false);
                ServiceOrg parentSOrg = sot != null ? Util.serviceOrgAPI.getServiceOrg(sot.getType(), parentZaaid) : null;
                if (parentSOrg == null)
                {
                    throw new IAMException(IAMErrorCode.SORG117);
                }
            }
        }
        // A sub service migrated to an org mirrors the new parent onto its app account service.
        // The aa.sync attribute marks that PUT as a sync.
        boolean isMigrateToOrg = serviceOrgSubService.getMigratedToOrg() != null && serviceOrgSubService.getMigratedToOrg();
        if (isMigrateToOrg)
        {
            String zaid = RestProtoUtil.getZAIDFromZAAID(zsoid);
            if (zaid != null)
            {
                AppAccountService.Builder appServiceBuilder = AppAccountService.newBuilder();
                if (isDirectory)
                {
                    appServiceBuilder.setDirectoryZaaid(parentZaaidStr);
                }
                else
                {
                    appServiceBuilder.setParentZaaid(parentZaaidStr).setParentOrgType(parentOrgType);
                }
                RestProtoUtil.PUT(Accounts.getAppAccountServiceURI(zaid, zsoid, serviceOrgSubService.getSubOrgType()).addAttribute("aa.sync.parentappaccount", "true"), appServiceBuilder.build());
            }
            else
            {
                LOGGER.log(Level.WARNING, "@@@@AssociateParentAppAccount: No Such ZAAID {0}, ServiceName {1}", new Object[]
                {
                    zsoid, ServiceOrgUtil.getServiceNameFromOrgType(orgType, true)
                });
            }
        }
        // This flag is read by handleDisassociateFromOrg on the same URI. It is only set when the
        // old parent was an app account type and the sub service was not migrated. uri cannot be
        // null here, because isDisAssociateAppAccount is only true for a non-null uri.
        if (isDisAssociateAppAccount && !isDirectory && AccountsConstants.OrgType.isAppAccountType(existingOrgType) && !isMigrateToOrg)
        {
            uri.addAttribute("sorg.disassociate.org.delete.aa", "true");
        }
        return parentZaaidStr;
    }
    /**
     * Removes the org's app account service when the disassociate flag was set or the account
     * status is 2. When the status is 2, it also deletes members and temp access.
     */
    public static void handleDisassociateFromOrg(HandlerInfo handlerInfo) throws Exception
    {
        URI uri = handlerInfo.getURI();
        boolean isDeleteSyncAppAccount = uri != null ? "true".equals(uri.getAttribute("sorg.disassociate.org.delete.aa")) : false;
        AccountsDataObject.IAMServiceOrgSubService sorgsubs = new AccountsDataObject.IAMServiceOrgSubService(handlerInfo.getRow());
        boolean isClose = sorgsubs.getAccountStatus().intValue() == 2;
        if (isDeleteSyncAppAccount || isClose)
        {
            AccountsDataObject adO = (AccountsDataObject)handlerInfo.getDataObject();
            AccountsDataObject.IAMServiceOrg sorg = new AccountsDataObject.IAMServiceOrg(adO.getRow(RESOURCE.SERVICEORG.sqlname() , handlerInfo.getRow()));
            String zsoid = sorg.getZsoid();
            String zaid = RestProtoUtil.getZAIDFromZAAID(zsoid);
            LOGGER.log(Level.FINE, "Gonna remove AppAccount of dissassociated ServiceOrg. ZAID : {0}, ZSOID : {1}", new Object[]{zaid, zsoid});
            if(zaid != null && !zaid.isEmpty())
            {
                // The service is deleted first, so that the GETS below sees only the services that
                // remain. The app account itself is deleted only once it has none left.
                CSUtil.deleteAppAccountService(zaid, zsoid, sorgsubs.getSubOrgType());
                if(Accounts.getAppAccountServiceURI(zaid, zsoid).GETS()  == null)
                {
                    Accounts.getAppAccountURI(zaid, zsoid).DELETE();
                }
            }
            if (isClose)
            {
                // sorg.close.flow lets member handlers recognise this cascade through
                // isCloseServiceOrgFlow.
                URI memberURI = AccountsInternal.getServiceOrgMemberURI(adO.getIAMServiceOrgType().getOrgType(), zsoid, sorgsubs.getSubOrgType()).addAttribute("skip.member.audit", "true").addAttribute("sorg.close.flow", true);
                if (RestProtoUtil.DELETE(memberURI))
                {
                    if (memberURI.getDeletedMessages() != null)
                    {
                        long count = 0;
                        // Only ServiceOrgMember messages are counted. For example, 3 member
                        // messages and 1 other deleted message record a count of 3.
                        for (Message message : memberURI.getDeletedMessages())
                        {
                            if (message instanceof AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember)
                            {
                                count++;
                            }
                        }
                        uri.addAttribute("delete.account.member.count", count);
                    }
                }
                // Temp access is deleted only for this sub org type, not for the whole service
                // org.
                Criteria crit = new Criteria(RESOURCE.SERVICEORGTEMPACCESS.SUB_ORG_TYPE, sorgsubs.getSubOrgType());
                AccountsInternal.getServiceOrgTempAccessURI(adO.getIAMServiceOrgType().getOrgType(), zsoid).getQueryString().setCriteria(crit).build().DELETE();
            }
        }
    }
    public static boolean isTempUser(URI uri)
    {
        // Only a Boolean true counts. A String "true" is treated as false.
        return uri != null && (uri.getAttribute("temp_user") instanceof Boolean) && (boolean) uri.getAttribute("temp_user");
    }

    public static boolean isCloseServiceOrgFlow(URI uri)
    {
        return (uri != null && (uri.getAttribute("sorg.close.flow") instanceof Boolean) && (boolean) uri.getAttribute("sorg.close.flow"));
    }

    /**
     * Row handler that makes sure a new service org member also belongs to the parent account,
     * adding it there when needed. Migrations and temp users skip all checks. Without a parent,
     * only the directory check runs.
     */
    public static Row checkParentAppAccount(HandlerInfo handlerInfo) throws Exception
    {
        Row memberRow = handlerInfo.getRow();
        URI uri = handlerInfo.getURI();
        if (memberRow == null || uri == null || HandlerUtil.isUserMigration(uri) || isTempUser(uri))
        {
            return memberRow;
        }
        AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
        IAMServiceOrgSubService subServiceOrg = new IAMServiceOrgSubService(adO.getRow(RESOURCE.SERVICEORGSUBSERVICE.sqlname(), memberRow));
        String parentZaaidStr = subServiceOrg.getParentZaaid();
        long parentZaaid = IAMUtil.getLong(parentZaaidStr);
        String directoryIDStr = subServiceOrg.getDirectoryZaaid();
        long directoryID = IAMUtil.getLong(directoryIDStr);
        Integer parentOrgType = subServiceOrg.getParentOrgType();
        IAMServiceOrgMember som = new IAMServiceOrgMember(memberRow);
        String memberZuidStr = som.getZuid();
        long memberZuid = Long.parseLong(memberZuidStr);
        if (parentZaaid == -1)
        {
            checkDirectoryAppAccount(handlerInfo, directoryID, memberZuid);
            return memberRow;
        }
        boolean isMemberInParent = false;
        boolean isActiveMember = false;
        if (OrgType.isAppAccountType(parentOrgType))
        {
            // For DEFAULT or DIRECTORY, the stored type may not be the account's real type. The
            // account is fetched without a type and its own org type is used for the member
            // lookup.
            if (parentOrgType == OrgType.DEFAULT.getType() || parentOrgType == OrgType.DIRECTORY.getType())
            {
                AppAccount parentAppAccount = CSUtil.getAppAccountSkippedType(parentZaaid);
                if (parentAppAccount != null)
                {
                    if (parentOrgType != OrgType.DEFAULT.getType())
                    {
                        LOGGER.log(Level.INFO, "Non default type {0}, {1}", new Object[]{parentOrgType, parentAppAccount.getOrgType()});
                    }
                    parentOrgType = parentAppAccount.getOrgType();
                }
            }
            AccountMember member = Util.appAccountVOAPI.getMember(parentOrgType, parentZaaid, memberZuid);
            if (member != null)
            {
                isMemberInParent = true;
                isActiveMember = member.isActive();
            }
        }
        else
        {
            com.adventnet.iam.ServiceOrgMember member = IAMProxy._getIAMInstance().getServiceOrgAPI().getMember(parentOrgType, parentZaaid, memberZuid);
            if (member != null)
            {
                isMemberInParent = true;
                isActiveMember = member.isActive();
            }
        }
        // An inactive member of the parent is only logged, never rejected.
        if (!isActiveMember)
        {
            LOGGER.log(Level.INFO, "###Inactive User {0} in ZAAID {1} being returned", new Object[] {memberZuid, parentZaaid});
        }
        if (!isMemberInParent)
        {
            // Group users may be skipped, depending on the sub org type. That applies only when
            // the user exists and is a group.
            boolean ignoreGroupUser = skipGroupUsersForParentAccount(subServiceOrg.getSubOrgType());
            if (ignoreGroupUser)
            {
                User user = IAMProxy._getIAMInstance().getUserAPI().getUser(memberZuid);
                ignoreGroupUser = user != null && user.isGroup();
            }
            if (!ignoreGroupUser)
            {
                // Members can be auto-added only to app account parents. A service org parent
                // rejects a non-member with SORG119.
                if (!OrgType.isAppAccountType(parentOrgType))
                {
                    throw new IAMException(IAMErrorCode.SORG119);
                }
                AppAccount parentAppAccount = Util.appAccountVOAPI.getAppAccount(parentOrgType, parentZaaid);
                boolean restrictMemberAddition = ParentAccountUtil.canRestrictNewMemberAddition(parentAppAccount.getZaid(), parentZaaidStr);
                if (restrictMemberAddition)
                {
                    throw new IAMException(IAMErrorCode.SORG119);
                }
                try
                {
                    CSPersistenceAPIImpl.addMemberInAppAccount(parentAppAccount.getZaid(), parentAppAccount.getZaaid(), memberZuid, 0, false, null, false, parentOrgType);
                }
                catch(IAMException e)
                {
                    // SORG113 and SORG114 are tolerated only when the parent account allows
                    // conflict users. Then the error is logged and the member row still proceeds.
                    // Any other error fails the add.
                    if(e.getErrorCodeObj() == IAMErrorCode.SORG113 || e.getErrorCodeObj() == IAMErrorCode.SORG114)
                    {
                        boolean allowConflictUsersInChildAccount = ParentAccountUtil.canSkipConflictUsers(parentAppAccount.getZaid(), parentZaaidStr);
                        if (!allowConflictUsersInChildAccount)
                        {
                            throw e;
                        }
                        LOGGER.log(Level.WARNING, null, e);
                    }
                    else
                    {
                        throw e;
                    }
                }
            }
        }
        // The directory check also runs after a successful parent check, so both parents are
        // enforced.
        checkDirectoryAppAccount(handlerInfo, directoryID, memberZuid);
        return memberRow;
    }

    /**
     * A user missing from the directory is not added here. It is recorded on the URI, flagged as a
     * conflict user when it is not an org user of the directory's org.
     */
    private static void checkDirectoryAppAccount(HandlerInfo handlerInfo, long directoryID, long memberZuid) throws IAMException
    {
        if (directoryID == -1)
        {
            return;
        }
        AppAccount directoryAppAccount = Util.appAccountVOAPI.getAppAccount(OrgType.DIRECTORY.getType(), directoryID);
        boolean isConflictUser = false;
        // The user must exist even when it is already a directory member, otherwise U101 is
        // thrown.
        User user = Util.USERAPI.getUser(memberZuid);
        if (user == null)
        {
            throw new IAMException(IAMErrorCode.U101);
        }
        long zoid = Long.parseLong(directoryAppAccount.getZaid());
        if(!user.isOrgUser() || user.getZOID() != zoid)
        {
            isConflictUser = true;
        }
        AccountMember member = com.adventnet.iam.internal.Util.appAccountVOAPI.getMember(directoryAppAccount.getOrgType(), directoryID, memberZuid);
        if (member != null)
        {
            if (!member.isActive())
            {
                LOGGER.log(Level.INFO, "###Inactive User {0} in ZAAID {1} being returned", new Object[] {memberZuid, directoryID});
            }
            return;
        }
        ParentAccountUtil.addUserToURI(handlerInfo.getURI(), String.valueOf(memberZuid), isConflictUser);
    }
    /**
     * Column handler for a member's user type. It passes the value through unless the parent
     * account has the same user with type 2 and the new type is not 2.
     */
    public static Object verifyMemberUserType(HandlerInfo handlerInfo) throws Exception
    {
        Integer userTypeInt = (Integer) handlerInfo.getColumnValue();
        if (userTypeInt == null)
        {
            return userTypeInt;
        }
        Row memberRow = handlerInfo.getRow();
        AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
        IAMServiceOrgSubService subServiceOrg = new IAMServiceOrgSubService(adO.getRow(RESOURCE.SERVICEORGSUBSERVICE.sqlname(), memberRow));
        String parentZaaidStr = subServiceOrg.getParentZaaid();
        long parentZaaid = IAMUtil.getLong(parentZaaidStr);
        if (parentZaaid == -1)
        {
            return userTypeInt;
        }
        Integer parentOrgType = subServiceOrg.getParentOrgType();
        IAMServiceOrgMember som = new IAMServiceOrgMember(memberRow);
        long memberZuid = Long.parseLong(som.getZuid());
        int userTypeInParent = -1;
        String parentAccountZaid = null;
        if (OrgType.isAppAccountType(parentOrgType))
        {
            com.adventnet.iam.AppAccountVOAPI aaAPI = IAMProxy._getIAMInstance().getAppAccountVOAPI();
            // A null parent org type falls back to BCOrgType. If no account matches that type, it
            // is looked up again without a type.
            int parentType = parentOrgType != null ? parentOrgType.intValue() : OrgType.BCOrgType.getType();
            com.adventnet.iam.AppAccount parentAppAccount = aaAPI.getAppAccount(parentType, parentZaaid);
            if(parentAppAccount == null)
            {
                parentAppAccount = CSUtil.getAppAccountSkippedType(parentZaaid);
                if (parentAppAccount != null)
                {
                    if (parentType != OrgType.DEFAULT.getType())
                    {
                        LOGGER.log(Level.INFO, "Non default type {0}, {1}", new Object[]{ parentType, parentAppAccount.getOrgType() });
                    }
                    parentType = parentAppAccount.getOrgType();
                }
            }
            AccountMember members = aaAPI.getMember(parentAppAccount.getOrgType(), parentZaaid, memberZuid);
            if (members != null && members.getUserType() != -1)
            {
                userTypeInParent = members.getUserType();
                parentAccountZaid = members.getZaid();
            }
        }
        else
        {
            com.adventnet.iam.ServiceOrgMember soMem = IAMProxy._getIAMInstance().getServiceOrgAPI().getMember(parentOrgType, parentZaaid, memberZuid);
            if (soMem != null)
            {
                userTypeInParent = soMem.getUserType();
            }
        }
        if (userTypeInParent == -1)
        {
            return userTypeInt;
        }
        if (userTypeInt != 2 && userTypeInParent == 2)
        {
            // parentAccountZaid is only set for app account parents. For a service org parent,
            // this mismatch therefore always throws SORG125.
            if (parentAccountZaid == null || ParentAccountUtil.canRestrictNewMemberAddition(parentAccountZaid, parentZaaidStr))
            {
                throw new IAMException(IAMErrorCode.SORG125);
            }
        }
        return userTypeInt;
    }
}
