/*
 * Gives organisation admins their own OAuth app group and creates OAuth clients in it.
 * getOAuthOrgGroupId finds the organisation's app account with screen name
 * ORG_OAUTH_CLIENT_CREATION. It creates that account only when the organisation has a policy of
 * that name, then makes sure the group exists. The group ID it returns is the CUSTOM_ORG_SPACE
 * group ID with the app account ID appended. createOrgOAuthClientId passes that ID, with the
 * resolved scopes, to OAuth2Util.createOAuthClient.
 */
package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class OAuthOrgUtil {

    private static final Logger                            LOGGER                    = Logger.getLogger(OAuthOrgUtil.class.getName());
    private static final String ORG_OAUTH_CLIENT_CREATION = "ORG_OAUTH_CLIENT_CREATION";
    
    public static String getOAuthOrgGroupId(User user) throws ResourceException, OAuthException{

        // Only org admins and org super admins go on. A null user or any other user ends in
        // invalid_user.
        if( user!=null && (user.isOrgAdmin() || user.isOrgSuperAdmin())) {
            AccountsProto.Account.AppAccount appAccount = Accounts.getAppAccountURI(user.getZaid()).getQueryString()
                    .setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.SCREEN_NAME, ORG_OAUTH_CLIENT_CREATION)).build().GET();
            String appAccountID = null;
            if(appAccount!=null) {
                appAccountID  =  appAccount.getZaaid();
            } else {
                // With no app account and no policy of this name for the organisation, the request
                // is refused with access_denied.
                if(Accounts.getPolicyURI(user.getZaid(), ORG_OAUTH_CLIENT_CREATION).GET()==null) {
                    LOGGER.log(Level.INFO, ORG_OAUTH_CLIENT_CREATION + " Policy not enabled for org ");
                    throw new OAuthException(OAuthException.OAuthErrorCode.access_denied);
                } else {
                    try {
                        // Any IAMException from creating the account is logged and turned into
                        // general_error.
                        appAccountID = String.valueOf(Util.appAccountAPI.createAppAccount(user.getZaid(), user.getZUID(), "AaaServer", ORG_OAUTH_CLIENT_CREATION, "AaaServer", false, null));
                    } catch (IAMException e) {
                        LOGGER.log(Level.SEVERE,"Exception while creating app account for Accounts ",e);
                        throw new OAuthException(OAuthException.OAuthErrorCode.general_error);
                    }
                }
            }
            // createOAuthAppGroup only logs its own failures, so the group ID is returned even if
            // the group could not be created.
            createOAuthAppGroup(appAccountID);
            // For example, an app account ID of 123 gives the CUSTOM_ORG_SPACE group ID followed
            // by "123".
            return OAuth2Util.OAuthAppGroup.CUSTOM_ORG_SPACE.getOAuthAppGroupID()+appAccountID;
        }   else{
            LOGGER.log(Level.INFO, "User not admin ", user != null ? Long.valueOf(user.getZUID()) : null);
            throw new OAuthException(OAuthException.OAuthErrorCode.invalid_user);
        }
    }
    
    /**
     * A user who is not an admin gets null here and no exception, because the admin check runs
     * before getOAuthOrgGroupId. Scope names that getScopesDetail rejects surface as its
     * OAuthException.
     */
    public static JSONObject createOrgOAuthClientId(User user, String clientName, String webUri, String domainName, String[] redirectUri, AccountsInternalConst.OAuthConstants.OAuthRedirectType type, String[] scopes,
        String[] jsDomain, int clientTypeInt, String createrIP, String createrUA) throws ResourceException, OAuthException, IAMException {
        
        if( user!=null && (user.isOrgAdmin() || user.isOrgSuperAdmin())) {
            String groupID = OAuthOrgUtil.getOAuthOrgGroupId(user);
            if(groupID !=null) {
                return OAuth2Util.createOAuthClient(groupID, user, clientName, domainName, webUri, redirectUri, type, OAuthScope.getScopesDetail(scopes, false), jsDomain, clientTypeInt, 0, createrIP, createrUA);
            }
        }
        return null;
    }
    
    /**
     * Builds the group ID the same way as getOAuthOrgGroupId, so both formulas must change
     * together. The group is written only when the GET returns null, so repeated calls leave an
     * existing group as it is.
     */
    public static void createOAuthAppGroup(String appId) {

        try {
            String groupId = OAuth2Util.OAuthAppGroup.CUSTOM_ORG_SPACE.getOAuthAppGroupID()+appId;
            OAuthResourceProto.OAuthAppGroup grp = (OAuthResourceProto.OAuthAppGroup) RestProtoUtil.GET(OAuthResource.getOAuthAppGroupURI(groupId));
            if(grp == null) {
                RestProtoUtil.POSTonPUT(OAuthResource.getOAuthAppGroupURI(groupId), OAuthResourceProto.OAuthAppGroup.newBuilder().setOauthAppGroupId(groupId)
                        .setOauthAppGroupName(groupId).setDescription("Custom ORG OAuth App Group").build());
            }
        } catch (IAMException e) {
            LOGGER.log(Level.WARNING,"Exception while creating app group ", e);
        }
    }
}
