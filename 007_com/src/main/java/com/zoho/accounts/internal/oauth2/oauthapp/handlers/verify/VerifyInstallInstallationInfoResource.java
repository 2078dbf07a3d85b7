/*
 * Updates the description of the refresh token that the current request has already resolved,
 * storing the text as the token's device name through a PUT on that token's resource URI.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.handlers.verify;

import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

public class VerifyInstallInstallationInfoResource extends ICRESTResourceHandler {
    public static final Logger LOGGER = Logger.getLogger(VerifyInstallInstallationInfoResource.class.getName());

    @Override
    public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject) throws ICRESTException {

        String description = (String) resourceObject.get("description");
        // The token comes from the "refreshToken" thread-local, not from the identifier argument.
        // Its parent supplies the app group and client IDs that build the resource URI.
        OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken refreshToken = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken) ThreadLocalObjects.getThreadLocal("refreshToken");
        try {
        	// The PUT body is a token record holding only the device name, set from the request's
        	// description.
        	OAuthResource.getOAuthRefreshTokenURI(refreshToken.getParent().getOauthAppGroupId(), refreshToken.getParent().getClientId(), refreshToken.getRefreshToken()).PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.newBuilder().setDeviceName(description).build());
        } catch (ResourceException e) {
            LOGGER.log(Level.SEVERE, "Exception while updating refresh token description", e);
            throw Util.getICRESTException(e);
        }
        // On success the method returns the URI with no resource body.
        return new WriteResourceObject(uri);
    }
}
