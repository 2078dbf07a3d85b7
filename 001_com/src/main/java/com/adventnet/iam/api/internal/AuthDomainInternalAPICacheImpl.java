package com.adventnet.iam.api.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;

/**
 * Always asks the server through restImpl, then caches the answer, so each call refreshes the
 * stored status.
 */
public class AuthDomainInternalAPICacheImpl extends AuthDomainInternalAPIRestProtoImpl implements AuthDomainInternalAPI {

    AuthDomainInternalAPIRestProtoImpl restImpl = new AuthDomainInternalAPIRestProtoImpl();

    @Override
    public int getUserDeviceStatus(String zaid, String deviceToken) throws IAMException {
        if (Util.isValid(zaid) && Util.isValid(deviceToken)) {
            int status = restImpl.getUserDeviceStatus(zaid, deviceToken);
            MemCacheKey key = MemCacheConstants.getAuthDomainDeviceStatusSuffix(zaid, deviceToken);
            // A -1 from the server is cached too, as the string "-1".
            MemCacheInternalUtil.putString(MemCacheConstants.AUTHDOMAIN, key, String.valueOf(status));
            return status;
        }
        return -1;
    }
}
