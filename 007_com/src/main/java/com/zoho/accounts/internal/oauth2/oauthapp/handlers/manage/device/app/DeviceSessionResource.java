/*
 * Exposes a REST handler that asks an installable client's helper to delete the device sessions
 * for one device, plus the authorizer that guards it. Both read the client's OAuthMetaDataClient
 * from the "client" thread-local and take two identifiers from the URI path: "device" as zid and
 * "deviceapplication" as deviceId. The authorizer requires a helper that is an
 * OAuthDeviceAppInterface and passes the IDs to checkRequestSanity. deleteAll then casts that same
 * helper and forwards the IDs together with the client's ID and org type.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.handlers.manage.device.app;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuthAppInterface;
import com.zoho.accounts.internal.oauth2.OAuthDeviceAppInterface;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.webclient.authorization.IAMResourceAuthorization;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DeviceSessionResource extends ICRESTResourceHandler {
    private static final Logger LOGGER = Logger.getLogger(DeviceSessionResource.class.getName());

    @Override
    public boolean deleteAll(ICRESTUri uri) throws ICRESTException {
        OAuthMetaDataClient parentInstallableClient = (OAuthMetaDataClient) ThreadLocalObjects.getThreadLocal("client");
        try {
            OAuthAppInterface helper = parentInstallableClient.getClassImpl();
            String zid = (String) uri.getResourceIdentifer("device");
            String deviceId = (String) uri.getResourceIdentifer("deviceapplication");
            
            ((OAuthDeviceAppInterface) helper).deleteAllDeviceSessions(parentInstallableClient.getClientId(), parentInstallableClient.getOrgType().getType(), zid, deviceId);
            return true;
        } catch (OAuthException oe) {
            LOGGER.log( Level.SEVERE, "OAuthException while creating ApiKey for Installable", oe);
            // Both failure types are logged and converted by Util.getICRESTException, so callers
            // of deleteAll only see ICRESTException.
            throw Util.getICRESTException(oe);
        } catch (ResourceException re) {
            LOGGER.log( Level.SEVERE, "ResourceException while creating ApiKey for Installable", re);
            throw Util.getICRESTException(re);
        }
    }

    /**
     * Fails with Z228 unless the thread-local client has a helper with device support, then hands
     * the path IDs to that helper for validation.
     */
    public static class ResourceAuthorization extends IAMResourceAuthorization {
        private static final Logger LOGGER = Logger.getLogger(ResourceAuthorization.class.getName());

        @Override
        public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException {
            OAuthMetaDataClient oAuthMetaDataClient = (OAuthMetaDataClient) ThreadLocalObjects.getThreadLocal("client");
            try {
                OAuthAppInterface helper = oAuthMetaDataClient.getClassImpl();
                // A null helper and a helper without device support both end in the same Z228
                // error; only the log message tells them apart.
                if (helper == null) {
                    LOGGER.log( Level.SEVERE, "Missing class_name attribute for the parentInstallableClient {0}", oAuthMetaDataClient.getClientId());
                    throw new IAMException(IAMException.IAMErrorCode.Z228);
                }
                if(!(helper instanceof OAuthDeviceAppInterface)){
                	LOGGER.log( Level.SEVERE, "OAuthDeviceAppInterface is not implemented for the parentInstallableClient {0}", oAuthMetaDataClient.getClientId());
                    throw new IAMException(IAMException.IAMErrorCode.Z228);
                }
                String zuid = IAMUtil.getCurrentUser().getZuid();

                String zid = (String) restUri.getResourceIdentifer("device");
                String	deviceId = (String) restUri.getResourceIdentifer("deviceapplication");
                // checkRequestSanity receives, in order, the client's zid parsed as an int, the
                // path's zid, the caller's zuid and the deviceId.
                helper.checkRequestSanity(Integer.parseInt(oAuthMetaDataClient.getZid()), zid, zuid, deviceId);


            } catch (IAMException ie) {
                LOGGER.log( Level.SEVERE, "IAMException while creating ApiKey for Installable", ie);
                // IAMException and OAuthException are logged separately but both are wrapped into
                // ICRESTException.
                throw Util.getICRESTException(ie);
            } catch (OAuthException oe) {
                LOGGER.log( Level.SEVERE, "OAuthException while creating ApiKey for Installable", oe);
                throw Util.getICRESTException(oe);
            } 
        }

    }
}
