/*
 * Declares three deprecated device operations on an internal extension of AppAccountVOAPI. Each
 * takes a user id, service id and device id, returns a boolean and can throw IAMException.
 */
package com.adventnet.iam.api;

import com.adventnet.iam.AppAccountVOAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.ManagedDeviceDetails;
import com.zoho.accounts.IAMAPIAccessHandler;

public interface AppAccountVOInternalAPI extends AppAccountVOAPI {
    /**
     * Takes two separate ManagedDeviceDetails enums: a token status and a restricted type.
     */
    @IAMAPIAccessHandler.nonOrgTypeAPI(orgTypePosition = 1)
    @Deprecated
    boolean updateManagedDeviceStatus(long userId, int serviceId, String deviceId, ManagedDeviceDetails.DeviceTokenStatus status, ManagedDeviceDetails.ManagedDeviceRestrictedType deviceStatus) throws IAMException;

    @IAMAPIAccessHandler.nonOrgTypeAPI(orgTypePosition = 1)
    @Deprecated
    boolean removeDevice(long userId, int serviceId, String deviceId) throws IAMException;

    /**
     * Takes the same identifying parameters as removeDevice plus a revokedBy string.
     */
    @IAMAPIAccessHandler.nonOrgTypeAPI(orgTypePosition = 1)
    @Deprecated
    boolean removeUserFromDevice(long userId, int serviceId, String deviceId, String revokedBy) throws IAMException;
}
