/*
 * Adds to the agent-cache lookups a seven-argument verifyMobileApp that takes an extra flag, and a
 * refresh-token status hook.
 */
package com.adventnet.iam.api.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.ManagedDeviceDetails;

public interface OAuthInternalAPI extends OAuthInternalAPIAgentCache
{
    /**
     * The default body does nothing, so implementers that do not override it ignore the call.
     */
    default void updateDeviceVerificationstatus(String rtHash) throws IAMException
    {

    }

    boolean verifyMobileApp(String deviceVerifyToken, String appid, String clientId, String rtHash, String zuid, ManagedDeviceDetails deviceDetails, boolean flag) throws IAMException;
}
