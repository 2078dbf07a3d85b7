/*
 * Declares the lookups for OAuth refresh tokens, clients, implicit grants, OpenID claims, device
 * and app verification, per-client counts and client versions. Every method declares IAMException,
 * which lets an implementation signal a cache miss instead of returning a value. Only the two
 * refresh-token lookups carry the IAMProxy.ProxyThreadLocalStore annotation.
 */
package com.adventnet.iam.api.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.ManagedDeviceDetails;
import com.adventnet.iam.User;
import com.zoho.accounts.OAuthResourceProto;

import java.util.Map;

import org.json.JSONArray;

public interface OAuthInternalAPIAgentCache {
    /**
     * isHashed tells the implementation whether the string is already a hash or a raw token to be
     * hashed first.
     */
    @IAMProxy.ProxyThreadLocalStore
    OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken getRefreshToken(String refreshTokenHash,boolean isHashed) throws IAMException;

    @IAMProxy.ProxyThreadLocalStore
    OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken getRefreshToken(String groupId,String clientId,String refreshToken, boolean isHashed) throws IAMException;

    OAuthResourceProto.OAuthAppGroup.OAuthClient getOAuthClient(String appgroupId, String clientId, boolean isclientzid) throws IAMException ;

    String isImplicitGranted(User user, String ticket, String clientZid) throws IAMException;

    String getOAuthOpenIdClaim(String appgroupId, String clientZid, String userZuid) throws IAMException;

    /**
     * The shown implementation reads only rtHash and throws a miss when nothing is cached.
     */
    boolean isDeviceVerified(String deviceVerifyToken, String deviceType, String appid, String clientId, String rtHash, String zuid) throws IAMException;

    /**
     * The default answers false for every hash, so implementers that do not override it report
     * each device as unverified.
     */
    default boolean isDeviceVerified(String rtHash) throws IAMException
    {
        return false;
    }

    int getRPMClientConfig(String clientID) throws IAMException;

    boolean verifyMobileApp(String deviceVerifyToken, String appid, String clientId, String rtHash, String zuid, ManagedDeviceDetails deviceDetails) throws IAMException;

    boolean getOAuthClientVersionStatus(String clientId,String versionId) throws IAMException;

    Map<String,JSONArray> getOAuthClientVersionScopesMap(String clientId, String versionId) throws IAMException;
}
