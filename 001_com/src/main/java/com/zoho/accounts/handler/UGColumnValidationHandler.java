/*
 * Column validators for unified group rows: each reads the group, account or member row from the
 * handler's data object, checks it, and either throws an IAMException or returns the value to
 * store for that column. Name, super admin and source service are checked against the row and user
 * or service lookups. Member role and status changes are blocked for super admins unless the URI
 * marks a cleaner or scheduler run or asks to skip super admin validation.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.DataAccessException;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsConstants.UnifiedGroupMemberRole;
import com.zoho.accounts.AccountsConstants.UnifiedGroupStatus;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.AccountsDataObject.IAMAccount;
import com.zoho.data.AccountsDataObject.IAMUnifiedGroup;
import com.zoho.data.AccountsDataObject.IAMUnifiedGroupMember;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;

public class UGColumnValidationHandler {
	
    /**
     * Reads the name from the UNIFIEDGROUP row rather than from the handler's column value, and
     * returns it unchanged once IAMUtil.isValid accepts it.
     */
    public static Object validateGroupName(HandlerInfo info) throws Exception {
        
    	AccountsDataObject ado = (AccountsDataObject) info.getDataObject();
        IAMUnifiedGroup groupRow = new IAMUnifiedGroup(ado.getRow(RESOURCE.UNIFIEDGROUP.sqlname()));
        
        String name = groupRow.getGroupName();
        
        if(!IAMUtil.isValid(name)) {
            throw new IAMException(IAMErrorCode.UG105);
        }
        return name;
    }
    
    public static Object validateGroupSuperAdmin(HandlerInfo info) throws IAMException, DataAccessException {
        
        AccountsDataObject ado = (AccountsDataObject) info.getDataObject();
        IAMAccount accountRow = new IAMAccount(ado.getRow(RESOURCE.ACCOUNT.sqlname()));
        IAMUnifiedGroup groupRow = new IAMUnifiedGroup(ado.getRow(RESOURCE.UNIFIEDGROUP.sqlname()));
        String superAdmin = groupRow.getSuperAdminZuid();
        
        // A missing or invalid zuid falls back to the current user, so a group created without an
        // explicit super admin is owned by its creator.
        if(!IAMUtil.isValidZid(superAdmin)) {
            superAdmin = IAMUtil.getCurrentUser().getZuid();
        }
        
        User user = Util.USERAPI.getUserFromZUID(superAdmin);
        
        // An unknown zuid, whether given or taken from the current user, fails here with UGM104
        // before the account check.
        if(user == null) {
            throw new IAMException(IAMErrorCode.UGM104);
        }
        
        // The super admin must belong to the same account (zaid) as the ACCOUNT row; a user from
        // another account is rejected with UGM103.
        if(!user.getZaid().equals(accountRow.getZaid())){
            throw new IAMException(IAMErrorCode.UGM103);
        }
        
        return superAdmin;
    } 
    
    public static Object validateGroupSourceService(HandlerInfo info) throws IAMException, DataAccessException {
        
        AccountsDataObject ado = (AccountsDataObject) info.getDataObject();
        IAMUnifiedGroup groupRow = new IAMUnifiedGroup(ado.getRow(RESOURCE.UNIFIEDGROUP.sqlname()));
        
        int sourceService = groupRow.getSourceService();
        
        // The source service id must resolve to a registered service; otherwise S101 is thrown and
        // the id is not stored.
        if(Util.SERVICEAPI.getService(sourceService) == null) {
            throw new IAMException(IAMErrorCode.S101);
        }
        
        return sourceService;
    }

    public static Object validateSuperAdminUpdation(HandlerInfo info) throws Exception {
        
        AccountsDataObject ado = (AccountsDataObject) info.getDataObject();
        IAMAccount account = new IAMAccount(ado.getRow(RESOURCE.ACCOUNT.sqlname()));
        IAMUnifiedGroup group = new IAMUnifiedGroup(ado.getRow(RESOURCE.UNIFIEDGROUP.sqlname()));
        
        URI uri = info.getURI();
        
        IAMUnifiedGroupMember groupMemberRow = new IAMUnifiedGroupMember(ado.getRow(RESOURCE.UNIFIEDGROUPMEMBER.sqlname()));
        
    	// Both skip flags come from the URI; when either is set, no check runs and the incoming
    	// role is returned as is.
    	if(!HandlerUtil.isCleanerOrSchedulerRunning(uri) && !HandlerUtil.isGroupSuperAdminValidationSkipped(uri)) {
            
            // A member already marked for removal cannot have its role changed.
            if(groupMemberRow.getMemberStatus() == UnifiedGroupStatus.MARKED_FOR_REMOVAL.getValue()) {
                throw new IAMException(IAMErrorCode.UGM101);
            }
            
            // The incoming row may not assign the super admin role through this path.
            if(groupMemberRow.getMemberRole() == UnifiedGroupMemberRole.SUPERADMIN.getValue()) {
                throw new IAMException(IAMErrorCode.UGM102);
            }
            
            // Reject when the stored member is already the super admin.
            
            UnifiedGroupMember groupMemberFromDB = (UnifiedGroupMember) RestProtoUtil.GET(Accounts.getUnifiedGroupMemberURI(account.getZaid(), group.getZgid(), "_@DOUBLE_SLASH@", groupMemberRow.getZuid()));
            
            // A null result means no stored member was found for this zuid, so only the checks on
            // the incoming row apply.
            if(groupMemberFromDB != null) {
            	
            	if(groupMemberFromDB.getMemberRole() == UnifiedGroupMemberRole.SUPERADMIN.getValue())
            	{
            		throw new IAMException(IAMErrorCode.UGM102);
            	}
            }
            
        }
        // The returned value becomes the stored role for the member column.
        return groupMemberRow.getMemberRole();
    }
    
    public static Object validateStatusUpdationOnSuperAdmin(HandlerInfo info) throws Exception {
        
        AccountsDataObject ado = (AccountsDataObject) info.getDataObject();
        IAMUnifiedGroupMember groupMember = new IAMUnifiedGroupMember(ado.getRow(RESOURCE.UNIFIEDGROUPMEMBER.sqlname()));
        
    	// Same skip rules as validateSuperAdminUpdation: status changes on a super admin member
    	// are refused with UGM102, otherwise the incoming status is returned.
    	if(!HandlerUtil.isCleanerOrSchedulerRunning(info.getURI()) && !HandlerUtil.isGroupSuperAdminValidationSkipped(info.getURI())) {
            if(groupMember.getMemberRole() == UnifiedGroupMemberRole.SUPERADMIN.getValue()) {
                throw new IAMException(IAMErrorCode.UGM102);
            }
        }
        return groupMember.getMemberStatus();
    }
}
