package com.adventnet.iam.api;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppAccountVOAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.ManagedDeviceDetails;
import com.adventnet.iam.UserMembershipInfo;
import com.zoho.accounts.IAMAPIAccessHandler;

import java.util.List;
import java.util.Map;

public interface AppAccountVOInternalAPI extends AppAccountVOAPI,AppServiceInternalAPI<AppAccount, AccountMember> {

    /**
     * APIName:updateManagedDeviceStatus
     * Summary:update user's device status.
     * @param zaid {@link Long} - Z-user's account Id
     * @param orgType {@link Integer}
     * @param deviceId - Him device id
     * @param deviceStatus - Authorized, Blocked ..etc.
     * @param deviceRestrictType {@link ManagedDeviceDetails.ManagedDeviceRestrictedType}
     * @return {@link Boolean}
     */
    @IAMAPIAccessHandler.nonOrgTypeAPI(orgTypePosition = 1)
    @Deprecated
    public boolean updateManagedDeviceStatus(long zaid, int orgType, String deviceId, ManagedDeviceDetails.DeviceTokenStatus deviceStatus, ManagedDeviceDetails.ManagedDeviceRestrictedType deviceRestrictType)throws IAMException;

    /**
     * APIName: removeDevice
     * summary: removes user device from the account devices list.
     * @param zaid - Z-user's account id
     * @param orgType {@link Integer}
     * @param deviceId - Him device id
     * @return {@link Boolean}
     */
    @IAMAPIAccessHandler.nonOrgTypeAPI(orgTypePosition = 1)
    @Deprecated
    public boolean removeDevice(long zaid, int orgType, String deviceId)throws IAMException;

    /**
     * APIName: removeUserFromDevice
     * @param zaid - Z-user's account id
     * @param orgType {@link Integer}
     * @param deviceId - Him device id
     * @param zuid - z-userid
     * @return {@link Boolean}
     */
    @IAMAPIAccessHandler.nonOrgTypeAPI(orgTypePosition = 1)
    @Deprecated
    public boolean removeUserFromDevice(long zaid, int orgType, String deviceId, String zuid) throws IAMException;

    /**
     * <p>summary: update SAML App certificate for the service associated with the provided app id and service id.</p>
     * @param zaaid  -{@link String} z-super admin account id.
     * @param appId -unique id of the application
     * @param serviceId -unique id of the service
     * @return {@link Boolean} - boolean stating the success of update operation.
     * @throws IAMException
     */
    @IAMAPIAccessHandler.RoleConfig(value = "restrict", allowedOrgRoles = "1,2")
    @IAMAPIAccessHandler.LoggableInvokerParam
    @IAMAPIAccessHandler.nonOrgTypeAPI
    @Deprecated
    public boolean regenerateSAMLAppCertificate(@IAMAPIAccessHandler.zaaidAdminValidation String zaaid, String appId, String serviceId)
            throws IAMException;

    /**
     * APIName: getAppAccounts
     * @param memberships {@link List} of user memberships
     * @return {@link List<AppAccount>} app accounts of the given memberships
    */
    @IAMAPIAccessHandler.LoggableInvokerParam
    public List<AppAccount> getAppAccounts(List<UserMembershipInfo> memberships) throws IAMException;

	/**
    * getChildAppServices
    * @param parentSID {@link Integer} parent service id
    * @param serviceKey {@link String}
    * @return {@link Map<Integer, List<String>>} child service map
    * @throw IAMException
    **/
    @Override
    public Map<Integer, List<String>> getChildAppServices(int parentSID, String serviceKey) throws IAMException;
}
