package com.adventnet.iam.api.internal;

import com.adventnet.iam.IAMException;

/**
 * Gets auth domain details.
 */

public interface AuthDomainInternalAPIAgentCache {

    /**
     *  gets user device status.
     *  @param zaid
     *  @param deviceToken
     *  @return int The status of auth device, or -1 if it is not known
     *  @exception IAMException
     *
     */

    public int getUserDeviceStatus(String zaid, String deviceToken) throws IAMException;
}
