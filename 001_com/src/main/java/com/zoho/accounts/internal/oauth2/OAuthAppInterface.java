/*
 * Declares the management operations for OAuth applications: request checks, registration,
 * listing, change, deletion and validation. Every method takes the client type cType first, and
 * most are scoped by user zuid and organization orgId.
 */
package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.internal.OAuthException;

import org.json.JSONArray;

public interface OAuthAppInterface
{
    /**
     * The only method here that may also throw OAuthException, besides IAMException.
     */
    void checkRequestSanity( int cType, String clientName, String redirectURL, String webServer ) throws IAMException, OAuthException;

    void registerApplication(int cType, String applicationData, String zuid, String version, String orgId ) throws IAMException;

    JSONArray fetchAllApplications( int cType, String zuid, String orgId ) throws IAMException;

    void modifyApplication( int cType, String version, String newVersion, String zuid, int status, String name ) throws IAMException;

    void deleteApplication( int cType, String clientId, String zuid, String orgId ) throws IAMException;

    void validateRequestParamsForTokenAssociation( int cType, String clientId, String zuid, String orgId ) throws IAMException;

    void validateRequest(int cType, String clientId, String zuid, String orgId ) throws IAMException;
}
