/*
 * Handles TOTP verification create requests by passing the URI and body unchanged to an
 * EnforcedMfaTOTPVerifyResource and returning whatever it produces.
 */
package com.zoho.accounts.webclient.handlers.account.user.mfa.totp;

import com.zoho.accounts.webclient.handlers.announcement.mfa.totp.EnforcedMfaTOTPVerifyResource;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

public class MFATOTPVerifyResource extends ICRESTResourceHandler {

    @Override
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
        // A new delegate is built on each call, so verification here follows exactly the create
        // logic of that handler.
        ICRESTResourceHandler resourceHandler = new EnforcedMfaTOTPVerifyResource();
        return resourceHandler.create(restURI, resourceObject);
    }

}
