/*
 * Adds LDAP-based checks on top of the user-level OAuth client validation. The constructor looks
 * up the LDAP client once, from the client's app group id and client zid. validateClient runs the
 * parent checks and then denies access if that LDAP client is missing or disabled.
 * validateClientAccess asks OAuth2Util whether the given user may use the LDAP client. A
 * ResourceException from either lookup is logged and rethrown as IAMException Z101.
 */
package com.zoho.accounts.internal.oauth2.validate;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.LDAPClient;
import com.adventnet.iam.User;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class  LDAPOAuthClientValidator extends UserOAuthClientValidator {

    static final Logger LOGGER = Logger.getLogger(LDAPOAuthClientValidator.class.getName());
    /**
     * This stays null when the constructor receives a null client, and validateClient then rejects
     * it as access_denied.
     */
    private LDAPClient ldapClient = null;

    public LDAPOAuthClientValidator(OAuthResourceProto.OAuthAppGroup.OAuthClient client) throws IAMException, OAuthException {
        super(client);
        if (client != null) {
            try {
                this.ldapClient = OAuth2Util.getLDAPClientFromOAuthClientZid(client.getParent().getOauthAppGroupId(), client.getClientZid());
            } catch (ResourceException e) {
                LOGGER.log(Level.SEVERE, "Exception while fetching LDAPClient ", e);
                throw new IAMException(IAMException.IAMErrorCode.Z101);
            }
        }
    }

    @Override
    public void validateClient() throws IAMException, OAuthException {
        super.validateClient();
        // The null test must come first so that isEnabled is never called on a missing client.
        if (this.ldapClient == null || !this.ldapClient.isEnabled()) {
            LOGGER.log(Level.SEVERE, "LDAPClient is disabled : appId : {0}", client.getClientZid());
            throw new OAuthException(OAuthException.OAuthErrorCode.access_denied);
        }
    }

    @Override
    public void validateClientAccess(User user) throws IAMException, OAuthException {
        boolean isAccessible;
        try {
            // The parent's access check is not called here, so the result depends only on this
            // LDAP accessibility lookup.
            isAccessible = OAuth2Util.isLDAPClientAccessableToUser(client.getParent().getOauthAppGroupId(), client.getClientZid(),user);
        } catch (ResourceException e) {
            LOGGER.log(Level.SEVERE, "Exception while validating clientAccessibility to User ", e);
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }
        if (!isAccessible) {
            // A user who is not allowed gets restricted_client, unlike the access_denied raised
            // for a disabled client.
            throw new OAuthException(OAuthException.OAuthErrorCode.restricted_client);
        }
    }
}
