/*
 * Validates and defaults the column values of a unified group, its members and its smart formulas
 * before they are stored. Each method reads its row from the handler's AccountsDataObject and
 * checks it against users, services or the stored member fetched through Util or RestProtoUtil. It
 * then returns the value to keep or throws an IAMException with a specific error code. The super
 * admin and department head checks follow one pattern: fall back to another user when the stored
 * ZUID is invalid, then require that user to exist, share the account's ZAID and be active and
 * confirmed.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.DataAccessException;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;

public class UGColumnValidationHandler
{
    public static Object validateGroupName(HandlerInfo handlerInfo) throws Exception
    {
        AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
        AccountsDataObject.IAMUnifiedGroup group = new AccountsDataObject.IAMUnifiedGroup(ado.getRow(Accounts.RESOURCE.UNIFIEDGROUP.sqlname()));
        String groupName = group.getGroupName();
        // A name that IAMUtil.isValid rejects is refused with UG105 and is never defaulted.
        if(!IAMUtil.isValid(groupName))
        {
            throw new IAMException(IAMException.IAMErrorCode.UG105);
        }
        return groupName;
    }

    public static Object validateGroupSuperAdmin(HandlerInfo handlerInfo) throws IAMException, DataAccessException
    {
        // When the URI disables super admin addition, null is returned before any row is read or
        // any user is looked up.
        if(HandlerUtil.isSuperAdminAdditionDisabled(handlerInfo.getURI()))
        {
            return null;
        }
        AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
        AccountsDataObject.IAMAccount iamAccount = new AccountsDataObject.IAMAccount(ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname()));
        AccountsDataObject.IAMUnifiedGroup group = new AccountsDataObject.IAMUnifiedGroup(ado.getRow(Accounts.RESOURCE.UNIFIEDGROUP.sqlname()));
        
        String superAdminZuid = group.getSuperAdminZuid();
        // A missing or malformed ZUID is replaced by the current user's ZUID, so the requesting
        // user becomes the default super admin.
        if(!IAMUtil.isValidZid(superAdminZuid))
        {
            // get super admin from cur_user
            User user = IAMUtil.getCurrentUser();
            superAdminZuid = user.getZuid();
        }
        // validate superAdmin from the db
        User user = Util.USERAPI.getUserFromZUID(superAdminZuid);
        // The ZUID is looked up whether it was stored or defaulted, so a defaulted current user
        // passes through the same three checks.
        if(user == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.UGM104);
        }
        // The user's getZaid must equal the account row's; a user from another account fails with
        // UGM103 even if active and confirmed.
        if(!user.getZaid().equals(iamAccount.getZaid()))
        {
            throw new IAMException(IAMException.IAMErrorCode.UGM103);
        }
        // An inactive user and an unconfirmed user both end in UGM107; only a user passing all
        // three checks has its ZUID returned.
        if(user.isActive() && user.isConfirmed())
        {
            return superAdminZuid;
        }
        throw new IAMException(IAMException.IAMErrorCode.UGM107);
    }


    public static Object validateDepartmentHead(HandlerInfo handlerInfo) throws IAMException, DataAccessException
    {
        AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
        AccountsDataObject.IAMAccount iamAccount = new AccountsDataObject.IAMAccount(ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname()));
        AccountsDataObject.IAMUnifiedGroup group = new AccountsDataObject.IAMUnifiedGroup(ado.getRow(Accounts.RESOURCE.UNIFIEDGROUP.sqlname()));

        // Only department-type groups have a head; for any other group type null is returned and
        // no user is checked.
        if(group.getGroupType() != AccountsConstants.UnifiedGroupType.DEPARTMENT.getValue())
        {
            return null;
        }
        
        String departmentHeadUuid = group.getDepartmentHead();
        
        // An invalid head ZUID falls back to the group's super admin ZUID when IAMUtil.isValid
        // accepts it, otherwise to the current user's ZUID.
        if(!IAMUtil.isValidZid(departmentHeadUuid))
        {
            //get user from super admin
            departmentHeadUuid = IAMUtil.isValid(group.getSuperAdminZuid())? group.getSuperAdminZuid():IAMUtil.getCurrentUser().getZuid();
        }
        // validate department head from the db
        User user = Util.USERAPI.getUserFromZUID(departmentHeadUuid);
        // These are the same existence, account and active-and-confirmed checks as for the super
        // admin, reported with UGM120, UGM121 and UGM122 instead.
        if(user == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.UGM120);
        }
        if(!user.getZaid().equals(iamAccount.getZaid()))
        {
            throw new IAMException(IAMException.IAMErrorCode.UGM121);
        }
        if(user.isActive() && user.isConfirmed())
        {
            return departmentHeadUuid;
        }
        throw new IAMException(IAMException.IAMErrorCode.UGM122);
    }

    public static Object validateGroupSourceService(HandlerInfo handlerInfo) throws IAMException, DataAccessException
    {
        AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
        AccountsDataObject.IAMUnifiedGroup group = new AccountsDataObject.IAMUnifiedGroup(ado.getRow(Accounts.RESOURCE.UNIFIEDGROUP.sqlname()));

        int sourceservice = group.getSourceService();

        // The id must resolve to a service through SERVICEAPI; an unknown id throws S101, and a
        // known id is returned unchanged as a boxed Integer.
        if(Util.SERVICEAPI.getService(sourceservice) == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.S101);
        }

        return sourceservice;
    }

    public static Object validateSuperAdminUpdation(HandlerInfo handlerInfo) throws Exception
    {
        AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
        AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname()));
        AccountsDataObject.IAMUnifiedGroup group = new AccountsDataObject.IAMUnifiedGroup(ado.getRow(Accounts.RESOURCE.UNIFIEDGROUP.sqlname()));
        URI uri = handlerInfo.getURI();
        AccountsDataObject.IAMUnifiedGroupMember groupMember = new AccountsDataObject.IAMUnifiedGroupMember(ado.getRow(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.sqlname()));

        // Cleaner or scheduler runs, and requests that skip group super admin validation, bypass
        // both role checks and keep the incoming role.
        if(!HandlerUtil.isCleanerOrSchedulerRunning(uri) && !HandlerUtil.isGroupSuperAdminValidationSkipped(uri))
        {
            // The incoming row may not assign the SUPERADMIN role to a member through this update.
            if(groupMember.getMemberRole() == AccountsConstants.UnifiedGroupMemberRole.SUPERADMIN.getValue())
            {
                throw new IAMException(IAMException.IAMErrorCode.UGM102);
            }
            //need to get from db
            AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember existingGroupMember = (AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember) RestProtoUtil.GET(Accounts.getUnifiedGroupMemberURI(account.getZaid(), group.getZgid(), "_@DOUBLE_SLASH@",groupMember.getZuid()));
            // The stored member is fetched by account ZAID, group ZGID and member ZUID; if it is
            // already SUPERADMIN its role cannot be changed, while a null result passes.
            if(existingGroupMember != null && existingGroupMember.getMemberRole() == AccountsConstants.UnifiedGroupMemberRole.SUPERADMIN.getValue())
            {
                throw new IAMException(IAMException.IAMErrorCode.UGM102);
            }
        }
        // The incoming role is returned, not the stored one.
        return groupMember.getMemberRole();
    }

    public static Object validateStatusUpdationOnSuperAdmin(HandlerInfo handlerInfo) throws Exception
    {
        AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
        AccountsDataObject.IAMUnifiedGroupMember groupMember = new AccountsDataObject.IAMUnifiedGroupMember(ado.getRow(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.sqlname()));
        if(!HandlerUtil.isCleanerOrSchedulerRunning(handlerInfo.getURI()) && !HandlerUtil.isGroupSuperAdminValidationSkipped(handlerInfo.getURI()))
        {
            // Only the incoming row's role is checked, so a row carrying SUPERADMIN cannot have
            // its status changed outside cleaner, scheduler or skip mode.
            if(groupMember.getMemberRole() == AccountsConstants.UnifiedGroupMemberRole.SUPERADMIN.getValue())
            {
                throw new IAMException(IAMException.IAMErrorCode.UGM102);
            }
        }
        return groupMember.getMemberStatus();
    }

    public static Object validateMemberRoleForSmartFormula(HandlerInfo handlerInfo) throws IAMException, DataAccessException
    {
        AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
        AccountsDataObject.IAMUnifiedGroupSmartFormula format = new AccountsDataObject.IAMUnifiedGroupSmartFormula(ado.getRow(Accounts.RESOURCE.UNIFIEDGROUPSMARTFORMULA.sqlname()));

        if (IAMUtil.isValid(format))
        {
            // A formula row that IAMUtil.isValid accepts must carry a role; a null role and
            // SUPERADMIN both throw UGSG104.
            if ((format.getMemberRole() != null) && (format.getMemberRole() != AccountsConstants.UnifiedGroupMemberRole.SUPERADMIN.getValue()))
            {
                return format.getMemberRole();
            }
            else
            {
                throw new IAMException(IAMException.IAMErrorCode.UGSG104);
            }
        }

        // When the formula object is not valid, no role is checked and null is returned.
        return null;
    }
}
