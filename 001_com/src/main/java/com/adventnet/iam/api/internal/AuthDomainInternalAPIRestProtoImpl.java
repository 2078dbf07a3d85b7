package com.adventnet.iam.api.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AuthDomainInternalAPIRestProtoImpl extends Cacheable implements AuthDomainInternalAPI {

    private static final Logger LOGGER = Logger.getLogger(AuthDomainInternalAPIRestProtoImpl.class.getName());

    @Override
    public int getUserDeviceStatus(String zaid, String deviceToken) throws IAMException {
        if (Util.isValid(zaid) && Util.isValid(deviceToken)) {
            try {
                // Only the default auth domain is queried.
                AccountsProto.Account.AuthDomain.AuthorizedDevices authdev = Accounts.getAuthorizedDevicesURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME, deviceToken).GET();
                // No device record means the status is unknown, reported as -1 like invalid input.
                if (authdev == null) return -1;
                return authdev.getStatus();
            } catch (ResourceException e) {
                LOGGER.log(Level.WARNING, null, e);
                // Remote failures throw Z101 rather than returning -1, so callers can tell a
                // failed lookup from an unknown device.
                throw new IAMException(IAMException.IAMErrorCode.Z101);
            }
        }
        return -1;
    }
}
