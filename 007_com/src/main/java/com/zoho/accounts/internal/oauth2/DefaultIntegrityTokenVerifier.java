package com.zoho.accounts.internal.oauth2;

import com.zoho.accounts.internal.OAuthException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The verifier of the app stores that have none of their own: their integrity tokens can't be
 * checked, so none is trusted.
 */
public class DefaultIntegrityTokenVerifier implements IntegrityTokenVerifier {

    private static final Logger LOGGER = Logger.getLogger(DefaultIntegrityTokenVerifier.class.getName());

    @Override
    public boolean verifyToken(String integrityToken, String clientId, OAuthMobileDetails details) throws OAuthException {
        LOGGER.log(Level.WARNING, "No integrity verification for the app store of client {0}", clientId); //No I18N
        throw new OAuthException(OAuthException.OAuthErrorCode.invalid_integrity_token);
    }
}
