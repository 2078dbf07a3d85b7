package com.adventnet.iam.api;

import com.adventnet.iam.BulkUserAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.UserPhoto;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.IAMAPIAccessHandler;

import java.util.List;
import java.util.Map;

/**
 * Adds a photo presence check to BulkUserAPI. Callers need the USER_MANAGEMENT operation and org
 * role 1 or 2, and zaid is checked with zaidParentAdminUsingzaid.
 */
public interface BulkUserInternalAPI extends BulkUserAPI {


    /**
     * <p>summary:check if photo exists for the given User IDs</p>
     * @param zaid {@link String} z-account id 
     * @param zuids {@link List} z-user ids
     * @return Map of zuid:UserPhoto
     * @throws IAMException
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", operation = AccountsConstants.AppRoleOperation.USER_MANAGEMENT, allowedOrgRoles = "1,2")
    public Map<String,UserPhoto> getUserPhotoExists(@IAMAPIAccessHandler.zaidParentAdminUsingzaid String zaid, List<String> zuids) throws IAMException;
}
