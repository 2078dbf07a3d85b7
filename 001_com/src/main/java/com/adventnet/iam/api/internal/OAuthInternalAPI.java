package com.adventnet.iam.api.internal;

import com.adventnet.iam.IAMException;
import com.zoho.iam2.rest.OAuthSuperToken;

/**
 * Implementations must also provide every cache lookup declared in OAuthInternalAPIAgentCache.
 */
public interface OAuthInternalAPI extends  OAuthInternalAPIAgentCache {

	/**
	 * Returns an OAuth SuperToken. Any API that need to validate for a general user ticket or an OAuth client ticket can use this API.
	 * During the API execution, the OAuth token is validated and the corresponding major and minor scope details are returned.
	 * 
	 * @param oauthToken Either general user AuthToken or OAuth AccessToken
	 * @param userZuid ZUID of the user, may be valid or null or empty
	 * @param userIP Current IP Address of the User
	 * @return super Token containing multiple primary and secondary tokens
	 * @throws IAMException
	 */
	OAuthSuperToken validate(String oauthToken, String userZuid, String userIP, String clientId) throws IAMException;

	/**
	 * Retrieves details of an OAuth Access Token and returns a specialized super token if the given intput is valid
	 * 
	 * @param oauthToken Any OAuth token
	 * @param userZuid ZUID of the user, may be valid or null or empty
	 * @param userIP Current IP Address of the User
	 * @return super Token containing the token and its related details
	 * @throws IAMException
	 */
	OAuthSuperToken validateOAuthAPIKey(String oauthToken, String userZuid, String userIP, String clientId) throws IAMException;

	/**
	 * The default does nothing, so implementations that do not override it silently skip the
	 * status update.
	 */
	default void updateDeviceVerificationstatus(String refreshTokenHash) throws IAMException{ }

	/**
	 * A signing key picked at random among the current keys of the org, or of the server when
	 * orgId is null.
	 */
	JWPrivateKey getRandomPrivateKey(String orgId) throws IAMException;

	/**
	 * Verifies the device without naming its user.
	 */
	default boolean isDeviceVerified(String deviceVerifyToken, String deviceType, String appid, String clientId, String rtHash) throws IAMException {
		return isDeviceVerified(deviceVerifyToken, deviceType, appid, clientId, rtHash, null);
	}
}
