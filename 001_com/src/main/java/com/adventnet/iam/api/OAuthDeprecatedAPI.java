/*
 * Declares an OAuthAPI extension of token operations: validating OAuth and API tokens, with
 * service-scoped variants, and generating org- or user-level refresh tokens and API keys.
 * Validation methods take a token, a scope, applicable and exclusion lists, a scope operation and
 * the caller's IP and user agent. Generation methods take a shared key, a service id, allowed
 * scopes, an IP, a domain and a code. All of them report failure through IAMException.
 */
package com.adventnet.iam.api;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.OAuthAPI;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthTokenForService;
import com.adventnet.iam.OAuthTokenManager;

/**
 * No method in this interface carries an access-control annotation.
 */
public interface OAuthDeprecatedAPI extends OAuthAPI{

  public OAuthToken validate(String token, String scope, String[] applicable, String[] exclusions, OAuthTokenManager.OAuthScopeOperation operation, String ip, String userAgent, String serviceReason) throws IAMException;
  /**
   * The ForService variants add serviceType and drop serviceReason.
   */
  public OAuthTokenForService validateOAuthTokenForService(String token, String scope, String serviceType, String[] applicable, String[] exclusions, OAuthTokenManager.OAuthScopeOperation operation, String ip, String userAgent) throws IAMException;

  public OAuthToken validateApiToken(String token, String scope,String[] applicable, String[] exclusions, OAuthTokenManager.OAuthScopeOperation operation, String ip, String userAgent, String serviceReason) throws IAMException;
  public OAuthTokenForService validateApiTokenForService(String token, String scope, String serviceType, String[] applicable, String[] exclusions, OAuthTokenManager.OAuthScopeOperation operation, String ip, String userAgent) throws IAMException;
  public String generateOrgOAuthRefreshToken(String sharedKey, long serviceId, long userId, OAuthToken.ZIDType loginName, int type, String revokeURL, String[] allowedScope, String ip, String domain, String code) throws IAMException;
  public String generateOrgApiKey(String sharedKey, long serviceId, long userId, OAuthToken.ZIDType loginName, int type, String revokeURL, String[] allowedScope, String ip, String domain, String code, String displayName) throws IAMException;
  public String generateUserApiKey(String sharedKey, long serviceId, String email, String displayName, String[] allowedScope, String ip, String domain, String code) throws IAMException;
  public String generateUserOAuthRefreshToken(String sharedKey, long serviceId, String email, String[] allowedScope, String ip, String domain, String code) throws IAMException;
  /**
   * This overload identifies the user by loginId with a ZIDType and org_opt/org_id instead of an
   * email.
   */
  public String generateUserOAuthRefreshToken(String sharedKey, long serviceId, String loginId, OAuthToken.ZIDType type, int org_opt, long org_id, String[] allowedScope, String ip, String domain, String code)  throws IAMException;
 
}
