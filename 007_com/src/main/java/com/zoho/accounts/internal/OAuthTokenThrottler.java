/*
 * Trims a user's OAuth tokens back to a configured limit on a background executor. A caller uses
 * one of the two static enqueue methods, which build a task holding the token kind, client, user,
 * refresh token and IP address and submit it to the audit executor unless the service is
 * read-only. runTask then picks the access-token or refresh-token path from that kind. Each path
 * counts the tokens, compares the count with a per-client property or a configured limit, and
 * deletes the surplus in creation-time order. Each path logs and swallows the exceptions it
 * catches.
 */
package com.zoho.accounts.internal;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.internal.NotificationTaskRunnable;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.data.DBUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.task.ExecutorConstants;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.util.RESTConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public class OAuthTokenThrottler extends NotificationTaskRunnable {
    private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(LastLoginTimeUpdater.class.getName()) ;
    
    private String clientId;
    private String zuid;
    private String spaceID;
    /**
     * Fixed at construction and chooses which path runTask takes.
     */
    private TokenType tokenType;
    /**
     * Only the access-token path reads this; the refresh-token task is built with null.
     */
    private String refreshToken;
    private String ipAddress; 
    /**
     * Drives the instance threshold getters; it is not consulted by removeRefreshToken.
     */
    private AccountsConstants.OAuthClientCategory clientcategory;
    
    private static enum TokenType {ACCESS_TOKEN, REFRESH_TOKEN};
    
    /**
     * A null kind matches neither branch and the task does nothing.
     */
    public void runTask() {
        if(tokenType == TokenType.REFRESH_TOKEN) {
            removeRefreshToken();
        } else if (tokenType == TokenType.ACCESS_TOKEN) {
            removeAccessToken();
        }
    }
    
    /**
     * Mobile apps get the mobile session limit and internal clients the internal limit. Every
     * other category, null included, gets the external limit.
     */
    public static int getRefreshTokenThreshold(AccountsConstants.OAuthClientCategory ct){
        if(ct == AccountsConstants.OAuthClientCategory.MOBILE_APP) {
            return AccountsConfiguration.OAUTH_MOBILE_SESSION_LIMIT.toIntValue();
        } else if(ct == AccountsConstants.OAuthClientCategory.INTERNAL) {
            return AccountsConfiguration.OAUTH_INT_RT_THRESHOLD.toIntValue();
        } else {
            return AccountsConfiguration.OAUTH_EXT_RT_THRESHOLD.toIntValue();
        }
    }
    
    /**
     * Same mapping as the static overload, applied to this task's stored category.
     */
    public int getRefreshTokenThreshold(){
        if(clientcategory == AccountsConstants.OAuthClientCategory.MOBILE_APP) {
            return AccountsConfiguration.OAUTH_MOBILE_SESSION_LIMIT.toIntValue();
        } else if(clientcategory == AccountsConstants.OAuthClientCategory.INTERNAL) {
            return AccountsConfiguration.OAUTH_INT_RT_THRESHOLD.toIntValue();
        } else {
            return AccountsConfiguration.OAUTH_EXT_RT_THRESHOLD.toIntValue();
        }
    }
    
    /**
     * Resolves the client type to a category first. Directory-auth clients read
     * oauth.ldap.at.limit, falling back to 100 when it is absent, and unlisted categories use the
     * external limit.
     */
    public static int getAccessTokenThreshold(AccountsInternalConst.OAuthConstants.OAuthClientType clientType) {
        AccountsConstants.OAuthClientCategory ct = AccountsConstants.OAuthClientCategory.getOAuthClientCategory(clientType.getType());
        switch(ct) {
            case MOBILE_APP:
                return AccountsConfiguration.OAUTH_MOBILE_AT_THRESHOLD.toIntValue();
            case INTERNAL:
                return AccountsConfiguration.OAUTH_INT_AT_THRESHOLD.toIntValue();
            case INTERNAL_DIRECTORY_AUTH:
                return (Integer) AccountsConfiguration.getConfigurationTyped("oauth.ldap.at.limit", 100);
            default:
                return AccountsConfiguration.OAUTH_EXT_AT_THRESHOLD.toIntValue();
        }
    }
    
    /**
     * Unlike the static overload this has no directory-auth branch, so that category falls to the
     * external limit.
     */
    public int getAccessTokenThreshold() {
        if(clientcategory == AccountsConstants.OAuthClientCategory.MOBILE_APP) {
            return AccountsConfiguration.OAUTH_MOBILE_AT_THRESHOLD.toIntValue();
        } else if(clientcategory == AccountsConstants.OAuthClientCategory.INTERNAL) {
            return AccountsConfiguration.OAUTH_INT_AT_THRESHOLD.toIntValue();
        } else {
            return AccountsConfiguration.OAUTH_EXT_AT_THRESHOLD.toIntValue();
        }
    }
    
    public OAuthTokenThrottler(String spaceid, String clientid, String userZuid, TokenType type, String refreshToken, String ipAddress, AccountsConstants.OAuthClientCategory ct){
        this.clientId = clientid;
        this.zuid = userZuid;
        this.spaceID = spaceid;
        this.tokenType = type;
        this.refreshToken = refreshToken;
        this.ipAddress = ipAddress;
        this.clientcategory = ct;
    }
    
    /**
     * Access tokens are throttled per refresh token: only tokens minted from this.refreshToken are
     * counted and deleted, so a task without one returns at once.
     */
    public void removeAccessToken() {
        try{
            if(refreshToken == null) {
                return;
            }
            
            OAuthResourceProto.OAuthAppGroup.OAuthClient oauthclient = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId,false);
            // When a per-client allowed-access-token property is set, it replaces the category
            // limit.
            String prop = OAuth2Util.getClientPropertyValue(oauthclient, AccountsInternalConst.OAuthClientPropertiesConstants.ALLOWED_ACCESS_TOKEN.getOAuthClientProperty());

            int thresold = -1;
            
            if (prop != null) {
                thresold = IAMUtil.getInt(prop);
            } else {
                thresold = getAccessTokenThreshold();
            }
            
            String groupID = OAuth2Util.getOAuthGroupForAccessTokenHash(refreshToken);
            
            // Counts only unexpired tokens, reading through the slave-fetch header; at or under
            // the limit nothing is deleted.
            Criteria crt = new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.REFRESH_TOKEN,refreshToken).and(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.EXPIRY_TIME,Criteria.Comparator.GREATER_THAN,System.currentTimeMillis());
            
            long tokenCount = OAuthResource.getOAuthAccessTokenURI(groupID, oauthclient.getClientId()).getQueryString().setCriteria(crt).build().addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true").COUNT();                
            
            if (tokenCount <= thresold) {
                return;
            }
            
            List<String> selectTableNames = new ArrayList<>();
            selectTableNames.add(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.sqlname());
            String utTableName = OAuthResource.RESOURCE.OAUTHACCESSTOKEN.sqlname();

            // Delete candidates are selected by refresh token alone, so the fetched rows can
            // include expired tokens that the count above skipped.
            com.adventnet.ds.query.Criteria c1 = new com.adventnet.ds.query.Criteria(Column.getColumn(utTableName, OAuthResource.RESOURCE.OAUTHACCESSTOKEN.REFRESH_TOKEN.column().toUpperCase()),refreshToken,Criteria.Comparator.EQUALS.getOperatorType());
            SelectQuery selectQuery = QueryConstructor.get(selectTableNames, c1);
            // Sorted on creation time with the ascending flag set, so deletion walks from the
            // earliest-created rows.
            selectQuery.addSortColumn(new SortColumn(Column.getColumn(utTableName, OAuthResource.RESOURCE.OAUTHACCESSTOKEN.CREATED_TIME.column().toUpperCase()),true));
            
            // A known app group's space name hosts the token table. Otherwise the group ID is used
            // only when it is an account of client type, and resourceGroup stays null for any
            // other account. A ResourceException from the account lookup ends the task.
            OAuth2Util.OAuthAppGroup group = OAuth2Util.OAuthAppGroup.valueByGroupID(groupID, true);
            String resourceGroup=null;
            
            if(group == null) {
                try {
                    AccountsProto.Account acc = Accounts.getAccountURI(groupID).GET();
                    if (acc != null && AccountsConstants.AccountType.CLIENT.name().toLowerCase().equalsIgnoreCase(acc.getAccountType())) {
                        resourceGroup=groupID;
                    }
                } catch (ResourceException e) {
                    LOGGER.log(Level.SEVERE,"NOT an oauth space",e);
                    return;
                }    
            } else {
                resourceGroup=group.getSpaceName();
            }
            
            // A single run never considers more than 1000 tokens.
            selectQuery.setRange(new Range(0, 1000));

            DataObject dataObject = DBUtil.getDataObject(resourceGroup, OAuthResource.getOAuthAccessTokenURI(groupID,"__DOUBLE_SLASH_"),selectQuery);
            
            if(dataObject == null || dataObject.isEmpty()) {
                return;
            }
            
            Iterator<Row> rows = dataObject.getRows(utTableName);

            // Deletion runs while the remaining rows exceed the limit. With 8 rows and a limit of
            // 5, the first three rows are deleted and 5 remain.
            int size=dataObject.size(utTableName);
            int deletedCount=0;

            if(size > thresold) {
                while(rows.hasNext() && (size-deletedCount) > thresold) {
                    Row row = rows.next();
                    deletedCount++;
                    // Each token is deleted by its own REST call under this task's space ID. A
                    // failure midway keeps the earlier deletions and stops the loop through the
                    // handler below.
                    OAuthResource.getOAuthAccessTokenURI(spaceID, clientId, row.get(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.ACCESS_TOKEN.column())).DELETE();
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "@@@@@OAUTHTOKENTHROTLER: Exception while executing task :: {0}", e);
        }
    }
    
    /**
     * Refresh tokens are throttled per user of the client: all refresh tokens the client holds for
     * zuid are counted.
     */
    public void removeRefreshToken(){
        try {
            // Kept as a builder so the same user criteria can later take ordering and a limit for
            // the fetch.
            OAuthResource.OAuthRefreshTokenURI.OAuthRefreshTokenURIQueryString tokenURI = OAuthResource.getOAuthRefreshTokenURI(spaceID,clientId).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID,zuid));
            int cc = (int) OAuthResource.getOAuthRefreshTokenURI(spaceID,clientId).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID,zuid)).build().COUNT();
            // Starts from the external refresh-token limit whatever the category. A client
            // property overrides it unless that property is -1.
            int thresold=AccountsConfiguration.OAUTH_EXT_RT_THRESHOLD.toIntValue();

            OAuthResourceProto.OAuthAppGroup.OAuthClient oauthclient = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId,false);
            
            String prop = OAuth2Util.getClientPropertyValue(oauthclient, AccountsInternalConst.OAuthClientPropertiesConstants.ALLOWED_REFRESH_TOKEN.getOAuthClientProperty());
            if(prop != null) {
                int nthresold=IAMUtil.getInt(prop);
                thresold = (nthresold != -1 ? nthresold : thresold);
            }

            if(cc > thresold) {
                // At most 100 tokens go per run. With 130 tokens and a limit of 20, the surplus of
                // 110 is capped to 100, leaving 30 after this run.
                int limit=cc-thresold;
                limit=(limit > 100 ? 100 : limit);
                // Ordered on creation time with the ascending flag, so the earliest-created tokens
                // are fetched first.
                OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[] tok = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[]) tokenURI.setOrderBy(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.CREATED_TIME.column(), true).setLimit(0, limit).build().GETS();
                // If the fetch returns a different number than requested, the mismatch is logged.
                // The run then ends without deleting when fewer tokens came back than the limit;
                // otherwise every fetched token is deleted.
                if(limit != tok.length) {
                   LOGGER.log(Level.SEVERE, "Refresh Token Throttler count mismatch actual count::"+tok.length+" count got from count query "+cc+" token Uri "+tokenURI);
                   if(tok.length < thresold) {
                       return;
                   }
                   limit=(tok.length-thresold) > 100 ? 100 : (tok.length-thresold);
                }
                for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken token : tok) {
                    
                    OAuthResource.OAuthRefreshTokenURI tokenUri = OAuthResource.getOAuthRefreshTokenURI(spaceID,clientId,token.getRefreshToken());
                    // Marks the delete as already audited, since auditOAuth below records the
                    // revocation with the throttler reason.
                    tokenUri.addHeader(RESTConstants.HTTPHeader.AUDITING_DONE, "true");
                    String zaid;
                    // A token counts as client-portal only if its group is not a known OAuth app
                    // group and is a client account.
                    boolean isClientPortal =  OAuth2Util.OAuthAppGroup.valueByGroupID(token.getParent().getOauthAppGroupId(),true) ==null ? ClientPortalUtil.isClientAccount(token.getParent().getOauthAppGroupId()) : false;

                    // The audit account ID is the group ID for client-portal tokens, null for
                    // organisation-level tokens, and otherwise the account of the token's user.
                    if(isClientPortal) {
                        zaid = token.getParent().getOauthAppGroupId();
                    } else if(OAuthToken.ZIDType.getzidType(token.getZidType()).isOrgZidType()) {
                        zaid = null;
                    } else {
                        zaid = CSUtil.getZAIDFromZuid(token.getUserZid());
                    }
                    // The audit entry is written before the delete, so a failing DELETE still
                    // leaves an entry for a token that remains.
                    OAuth2Util.auditOAuth(oauthclient, zuid, zaid, ipAddress, token.getRefreshToken(), AccountsInternalConst.OAuthTokenRevokeReason.removal_by_throttler.getReason(), null, OAuthTokenThrottler.class.getName(), AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.DELETE_REFRESH, System.currentTimeMillis(), null,isClientPortal);
                    tokenUri.DELETE();
                }
            }
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "@@@@@OAUTHTOKENTHROTLER: Exception while executing task :: {0}", e);
        }
    }
    
    
    /**
     * Nothing is queued in read-only mode, and submission exceptions are logged rather than thrown
     * to the caller.
     */
    public static void enqueueAccessToken(String spaceID, String clientZid, String zuid, String refreshtoken, String ipAddress, AccountsConstants.OAuthClientCategory ct) {
        try {
            if(!com.zoho.accounts.internal.util.Util.isReadOnlyMode()) {
                TaskExecutor.getInstance(ExecutorConstants.AuditExecutor).submitTask(new OAuthTokenThrottler(spaceID, clientZid, zuid, TokenType.ACCESS_TOKEN, refreshtoken, ipAddress, ct));
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "@@@@OAUTHTOKENTHROTLER: Exception while submitting the task :: ", e);
        }
    }
    
    /**
     * Queues the refresh-token path with no refresh token, because that path selects tokens by
     * user instead.
     */
    public static void enqueueRefreshToken(String spaceID, String clientZid, String zuid, String ipAddress, AccountsConstants.OAuthClientCategory ct){
        try {
            if(!com.zoho.accounts.internal.util.Util.isReadOnlyMode()) {
                TaskExecutor.getInstance(ExecutorConstants.AuditExecutor).submitTask(new OAuthTokenThrottler(spaceID, clientZid, zuid, TokenType.REFRESH_TOKEN, null, ipAddress, ct));
            }
        } catch(Exception e){
            LOGGER.log(Level.WARNING, "@@@@LASTLOGINTIMEUPDATER: Exception while submitting the task :: ", e);
        }
    }
}
