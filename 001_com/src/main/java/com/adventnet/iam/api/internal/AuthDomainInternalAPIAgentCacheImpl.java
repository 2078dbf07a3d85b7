package com.adventnet.iam.api.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;

/**
 * Reads device status only from the agent cache, with no server call.
 * AuthDomainInternalAPICacheImpl writes entries under the same key.
 */
public class AuthDomainInternalAPIAgentCacheImpl implements AuthDomainInternalAPIAgentCache {

    @Override
    public int getUserDeviceStatus(String zaid, String deviceToken) throws IAMException {
        if (Util.isValid(zaid) && Util.isValid(deviceToken)) {
            MemCacheKey key = MemCacheConstants.getAuthDomainDeviceStatusSuffix(zaid, deviceToken);
            String status = MemCacheUtil.getStringForAgentCache(MemCacheConstants.AUTHDOMAIN, key);
            // A cache miss and invalid input both give -1.
            if (status != null) return Integer.parseInt(status);
        }
        return -1;
    }
}
