package com.zoho.accounts.internal.oauth2;

import com.zoho.accounts.internal.OAuthException;

/**
 * Verifies the integrity token that a mobile app of the given client got from its app store's
 * attestation service, against the app's registered details.
 */
public interface IntegrityTokenVerifier {

    /** Whether the token is valid for the app; an invalid token may also throw. */
    boolean verifyToken(String integrityToken, String clientId, OAuthMobileDetails details) throws OAuthException;
}
