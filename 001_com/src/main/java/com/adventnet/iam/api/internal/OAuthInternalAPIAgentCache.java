package com.adventnet.iam.api.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.User;
import com.zoho.accounts.OAuthResourceProto;

/**
 * Lookups served from the agent cache. In the shown implementation, a missing entry either yields
 * null or false, or throws AGENT_CACHE_MISS_404, depending on the method. Callers must handle both
 * outcomes. A refresh token is stored under its hash, so plain tokens are hashed first unless
 * isHashed is set.
 */
public interface OAuthInternalAPIAgentCache
{
    /**
     * Returns OAuth refresh token detail from cache for the given refresh token hash
     *
     * @param refreshTokenHash   given refresh token hash
     * @param isHashed boolean to indicate the token and client id is already hashed or not
     * @return OAuthRefreshToken  returned refresh token detail
     */
	@IAMProxy.ProxyThreadLocalStore
	OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken getRefreshToken(String refreshTokenHash, boolean isHashed) throws IAMException;

    /**
     * Returns OAuth refresh token detail from cache for the given refresh token, clientId and groupId
     *
     * @param clientId         given clientId
     * @param refreshToken     given refreshToken
     * @param groupId       given groupId
     * @param isHashed boolean to indicate the token and client id is already hashed or not
     * @return OAuthRefreshToken  returned refresh token detail
     */
	@IAMProxy.ProxyThreadLocalStore
	OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken getRefreshToken(String groupId, String clientId, String refreshToken, boolean isHashed) throws IAMException;

    /**
     * Return OAuth client detail from cache for the given clientID
     *
     * @param clientId      given clientId
     * @param appGroupId given appGroupId
     * @param isclientZid boolean to indicate the given clientId is primary or public clientID
     * @return "OAuthClient"  returned client detail
     */
    OAuthResourceProto.OAuthAppGroup.OAuthClient getOAuthClient(String appGroupId, String clientId, boolean isclientZid) throws IAMException;

    /**
     * Returns the implicit ticket cache detail
     *
     * @param user    the user details
     * @param ticket  the ticket which need to be checked
     * @param clientId the client id
     * @return "String" the grant details
     */
    String isImplicitGranted(User user, String ticket, String clientId) throws IAMException;

    /**
     * Returns the OAuth Open id token claim for the particular clientId and userId
     *
     * @param appGroupId the app group id of the micro-service that the user is trying to access
     * @param clientZid the client zid of the client that the user is accessing
     * @param userZuid the user id of the user who is accessing the client
     * @return "String" the jwt claim
     * @throws IAMException 
     */
    String getOAuthOpenIdClaim(String appGroupId, String clientZid, String userZuid) throws IAMException;

    /**
     * Returns whether the device/session used is verified or not
     * @param deviceVerifyToken the device verification token
     * @param deviceType the type of the device
     * @param appid the app id
     * @param clientId the client id
     * @param rtHash the zToken set in the device cookies
     * @return whether the device / session is ver (IAM archi works differently so called it Device verification)
     * @throws IAMException An exception if something goes wrong
     */
    boolean isDeviceVerified(String deviceVerifyToken, String deviceType, String appid, String clientId, String rtHash) throws IAMException;
    
    /**
     * Check whether the device/session of the given `rtHash` is verified or not.
     *
     * @param rtHash the zToken set in the device cookies
     * @return whether the device / session is ver (IAM archi works differently so called it Device verification)
     * @throws IAMException An exception if something goes wrong
     */
    default boolean isDeviceVerified(String rtHash) throws IAMException {
        // Default for implementations that do not override it: every session counts as unverified.
        // The shown cache implementation also returns false on a miss, while its five-argument
        // form throws instead.
        return false;
    }

    /**
     * Get a random private key that was created for the given organization identifier
     *
     * @param zuidForOurs The organization identifier used for creating private keys on activation
     * @return The key that can be used for signing the user claims that needs to be sent to consumers
     * @throws IAMException The exception while fetching the key from
     */
    JWPrivateKey getRandomPrivateKey(String zuidForOurs) throws IAMException;
    
    /**
     * Returns the RPM configuration for the given clientId
     *
     * @param clientId given clientId
     * @return "int" the RPM value for given clientId
     */
    int getRPMClientConfig(String clientId) throws IAMException;

}
