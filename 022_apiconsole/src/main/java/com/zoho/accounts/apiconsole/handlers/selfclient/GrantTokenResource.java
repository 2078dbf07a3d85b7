/*
 * Issues a grant token for the self client named by the parent resource identifier, on behalf of
 * the current user. It reads the description, scopes, approved orgs, selected application and
 * expiry from the request body. It checks the scopes against the user before it asks OAuth2Util
 * for the token. The token comes back as the "Grant_token" property next to the client's own
 * resource. Any failure is logged at SEVERE and rethrown as an ICRESTException.
 */
package com.zoho.accounts.apiconsole.handlers.selfclient;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.oauth2.OAuthScopeDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class GrantTokenResource extends ICRESTResourceHandler {
    private static final Logger LOGGER = Logger.getLogger(GrantTokenResource.class.getName());

    @Override
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
        try {
            User user = IAMUtil.getCurrentUser();
            if (user == null) {
                // Without a logged-in user no token can be issued.
                throw new ICRESTException(ICRESTErrorCode.INVALID_USER);
            }
            HttpServletRequest request = IAMUtil.getCurrentRequest();
            // The parent resource identifier is the client id; it is resolved to its app group
            // before the client is loaded.
            String clientId = (String) restURI.getParentIdentifier();
            OAuthResourceProto.OAuthAppGroup.OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId),
                    clientId, false);

            String description = (String) resourceObject.get("description");
            JSONArray scopeArray = (JSONArray) resourceObject.get("scope");
            String approvedOrgs = (String) resourceObject.get("approvedorgs");
            JSONObject applicationSelected = (JSONObject) resourceObject.get("applicationSelected");
            String[] scopes = null;
            // Scopes stay null when "scope" is missing or is an empty array.
            if (scopeArray != null && scopeArray.length() > 0) {
                scopes = Util.jsonArrayToStrArray(scopeArray);
            }
            String expiry = (String) resourceObject.get("expiry");
            int expiryInt = IAMUtil.getInt(expiry);
            // Expiry is given in minutes; only a few values are accepted, otherwise two minutes
            long expiryLPeriod = 2 * 60 * 1000L;
            // For example, "5" gives 5 * 60 * 1000 = 300000 ms, while any value outside 3, 5, 7
            // and 10, such as 4, keeps the 120000 ms default.
            switch (expiryInt) {
            case 3:
            case 5:
            case 7:
            case 10:
                expiryLPeriod = expiryInt * 60 * 1000L;
            }
            List<OAuthScopeDetails> osd = OAuthScope.getScopesDetail(scopes, false);
            // This runs before getGrantToken, so if the scope check throws, the catch rethrows it
            // and no token is requested.
            OAuthScope.checkScopeSanity(user.getZuid(), osd, AccountsInternalConst.OAuthRequestType.EXTERNAL);
            WriteResourceObject wro = new WriteResourceObject(restURI, clientId);
            String grantToken = OAuth2Util.getGrantToken(user, scopes, expiryLPeriod, client, request, description,
                    approvedOrgs, applicationSelected, false);
            wro.addCustomProperty("Grant_token", grantToken);
            wro.setResourceObject(DefaultResourceObject.getInstatnceFromMessage(client));
            return wro;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, " Exception while creating grant token for selfclient",e);
            // Unlike ClientsResource, errors here are rethrown, not turned into a null result.
            throw ICRESTException.getInstance(e);
        }
    }

}
