package com.adventnet.iam.api;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.OAuthAPI;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthTokenForService;
import com.adventnet.iam.OAuthTokenManager;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.IAMAPIAccessHandler;

import java.util.List;

public interface OAuthDeprecatedAPI extends OAuthAPI
{
	/**
	 * This method is use to validate the given user token to
	 * check whether the given token is an OAuth token. Additionaly
	 * it can be used to check for token's validaity if token is of OAuth type
	 *
	 * @param token
	 * 		OAuth token or scope
	 * @param zuid
	 * 		IAM User unique identifier
	 * @param groupIds
	 * 		Group Identifiers
	 * @param roles
	 * 		Role names
	 * @param sopt
	 * 		Scope operation
	 * @param clientId 
	 * 		Clientid of the requesing service
	 * @param redirectUri
	 * 		Redirect URI of the client
	 * @param userAgent
	 * 		Client machine details
	 * @return
	 * 		OAuth Token information, if token is valid OAuth token otherwise null
	 *
	 * @throws IAMException
	 */
	@Deprecated
	@IAMAPIAccessHandler.LoggableInvokerParam(secretParams=true)
	public OAuthToken validate( @IAMAPIAccessHandler.secret String token, String zuid, List<String> groupIds, List<String> roles, OAuthTokenManager.OAuthScopeOperation sopt,String clientId,String redirectUri, String userAgent) throws IAMException;

	/**
	 * This method is use to validate the given API token to
	 * check whether the given token is an OAuth API token. Additionaly
	 * it can be used to check for token's validaity if token is of OAuth API token
	 *
	 * @param token
	 * 		OAuth API token or scope
	 * @param zuid
	 * 		IAM User unique identifier
	 * @param groupIds
	 * 		Group Identifiers
	 * @param roles
	 * 		Role names
	 * @param sopt
	 * 		Scope operation
	 * @param clientId 
	 * 		Clientid of the requesing service
	 * @param userAgent
	 * 		Client machine details
	 * @return
	 * 		OAuth Token information, if token is valid OAuth API token otherwise null
	 *
	 * @throws IAMException
	 */
	@Deprecated
	@IAMAPIAccessHandler.LoggableInvokerParam(secretParams=true)
	public OAuthToken validateApiToken( @IAMAPIAccessHandler.secret String token, String zuid, List<String> groupIds, List<String> roles, OAuthTokenManager.OAuthScopeOperation sopt,String clientId, String userAgent) throws IAMException;
	
	/**
	 * This method is use to validate the given user token to
	 * check whether the given token is an OAuth token. Additionaly
	 * it can be used to check for token's validaity if token is of OAuth type
	 *
	 * @param id
	 * 		Unique identifier of the service
	 * @param token
	 * 		OAuth token or scope
	 * @param zuid
	 * 		IAM User unique identifier
	 * @param groupIds
	 * 		Group Identifiers
	 * @param roles
	 * 		Role names
	 * @param sopt
	 * 		Scope operation
	 * @param clientId 
	 * 		Clientid of the requesing service
	 * @param userAgent
	 * 		Client machine details
	 * @return
	 * 		OAuth Token information, if token is valid OAuth token otherwise null
	 *
	 * @throws IAMException
	 */
	@Deprecated
	@IAMAPIAccessHandler.LoggableInvokerParam(secretParams=true)
	public OAuthTokenForService validateOAuthTokenForService(String id, @IAMAPIAccessHandler.secret String token, String zuid, List<String> groupIds, List<String> roles, OAuthTokenManager.OAuthScopeOperation sopt, String clientId, String userAgent) throws IAMException;
	
	/**
	 * This method is use to validate the given user token to
	 * check whether the given token is an OAuth token. Additionaly
	 * it can be used to check for token's validaity if token is of OAuth type
	 *
	 * @param token
	 * 		OAuth token or scope
	 * @param zuid
	 * 		IAM User unique identifier
	 * @param groupIds
	 * 		Group Identifiers
	 * @param roles
	 * 		Role names
	 * @param sopt
	 * 		Scope operation
	 * @param clientId 
	 * 		Clientid of the requesing service
	 * @param redirectUri
	 * 		Redirect URI of the client
	 * @param userAgent
	 * 		Client machine details
	 * @param serviceName
	 * 		Unique identifier of the service
	 * @return
	 * 		OAuth Token information, if token is valid OAuth token otherwise null
	 *
	 * @throws IAMException
	 */
	@Deprecated
	@IAMAPIAccessHandler.LoggableInvokerParam(secretParams=true)
	public OAuthToken validateOAuthTokenForCustomService(@IAMAPIAccessHandler.secret String token, String zuid, List<String> groupIds, List<String> roles, OAuthTokenManager.OAuthScopeOperation sopt,String clientId,String redirectUri, String userAgent, String serviceName) throws IAMException;
	
	/**
	 * This method is use to validate the given user token to
	 * check whether the given token is an OAuth token. Additionaly
	 * it can be used to check for token's validaity if token is of OAuth type
	 *
	 * @param serviceId
	 * 		Unique identifier of the service
	 * @param token
	 * 		OAuth token or scope
	 * @param userAgent
	 * 		Client machine details
	 * @param zuid
	 * 		IAM Unique user identifier
	 * @param clientId 
	 * 		Clientid of the requesing service
	 * @param vmode
	 * 		Device verfication mode
	 * @return
	 * 		OAuth Token information, if token is valid OAuth token otherwise null
	 *
	 * @throws IAMException
	 */
	public OAuthTokenForService validateOAuthTokenForService(String serviceId, String token, String userAgent, String zuid, String clientId, AccountsConstants.DeviceVerificationMode vmode) throws IAMException;
	
	/**
	 * Widens the scopes of an existing internal refresh token for a user. Here zuid is a String,
	 * while generateUserOAuthRefreshTokenbyTicket takes it as a long, so callers convert
	 * differently for each. The boolean result is the only success signal besides IAMException.
	 */
	public boolean enhanceUserInternalRefreshTokenScopes(String zuid, String clientId, String[] scopes, String serviceName, String languageCode, String ipAddress) throws IAMException;	
	/**
	 * Org counterpart of the method above. It takes orgId as an int and templateId as a long; keep
	 * them apart, because both are numeric and sit next to each other.
	 */
	public boolean enhanceOrgInternalRefreshTokenScopes(String zuid, String clientId, int orgId, long templateId, String[] scopes, String serviceName, String languageCode, String ipAddress) throws IAMException;  	
	
	/**
	 * Returns the generated token as a String. zuidL and motoL are passed through by position
	 * after clientId; keep that order.
	 */
	public String generateACSToken(String srcAppName, String destAppName, String clientId, String zuidL, String motoL) throws IAMException;
	
	/**
	 * This method is use to generate a new user OAuth refresh token.
	 * This is complimentary method to generateUserOAuthRefreshToken.
	 * While going from one service to another AccountsServer validates
	 * the interim request and generates a opaque ticket and redirects to service page.
	 * AccountsHandler talk with AccountsServer using this method with the ticket to
	 * get the refresh toke for for the logged in user with the requested scopes.
	 *
	 * @param ticket
	 * 		Temporary opaque ticker
	 * @param zuid
	 * 		IAM Unique user identifier
	 * @param scopes
	 * 		Space seperated scopes.
	 * @param serviceName
	 * 		Unique identifier of the service
	 * @param languageCode
	 * 		2 letter native language
	 * @param ipAddress
	 * 		Requester IP address
	 * @return
	 * 		refresh token in case of success
	 *
	 * @throws IAMException
	 */
	public String generateUserOAuthRefreshTokenbyTicket(String ticket, long zuid,
			 OAuthToken.ZIDType ztype, int ctid, long templateid, String[] scopes, String serviceName, String languageCode,
			 String ipAddress) throws IAMException;
	
	/**
	 * Records an audit entry for a validation done outside this API. The method returns nothing,
	 * so the caller must supply the outcome itself through statusCode, auditType and
	 * verificationMode. dcId is an int, unlike the String ids around it.
	 */
	public void auditServerLessValidates(String token, String zuid, int dcId, String clientId, String userAgent, AccountsConstants.OAuthAgentAuditType auditType, String ipAddress, String serviceName, int statusCode, AccountsConstants.DeviceVerificationMode verificationMode) throws IAMException;
	
	/**
	 * This method is use to validate the given user token to
	 * check whether the given token is an OAuth token. Additionaly
	 * it can be used to check for token's validity if token is of OAuth type
	 *
	 * @param serviceId
	 * 		Unique identifier of the service
	 * @param oauthtoken
	 * 		OAuth token or scope
	 * @param userAgent
	 * 		Client machine details.
	 * @param zuid
	 * 		IAM Unique user identifier
	 * @param clientId 
	 * 		Clientid of the requesing service
	 * @param vmode
	 * 		device verfication mode
	 * @param ipAddress
	 *  	the origin IP to send to acs server
	 * @return
	 * 		OAuth Token information if token is valid OAuth token otherwise null
	 *
	 * @throws IAMException
	 */
	public OAuthTokenForService validateOAuthTokenForService(String serviceId, String oauthtoken, String userAgent, String zuid, String clientId, AccountsConstants.DeviceVerificationMode vmode, String ipAddress) throws IAMException;

		/**
		 * This method is use to validate the given user token to
		 * check whether the given token is an OAuth token. Additionaly
		 * it can be used to check for token's validaity if token is of OAuth type
		 *
		 * @param serviceId
		 * 		Unique identifier of the service
		 * @param oauthtoken
		 * 		OAuth token or scope
		 * @param userAgent
		 * 		Client machine details.
		 * @param zuid
		 * 		IAM Unique user identifier
		 * @param clientId
		 * 		Clientid of the requesing service
		 * @param vmode
		 * 		device verfication mode
		 * @param ipAddress
		 *  	the origin IP to send to acs server
		 * @param checkOnly
		 *      validate acs token with only check
		 * @return
		 * 		OAuth Token information if token is valid OAuth token otherwise null
		 *
		 * @throws IAMException
		 */
		public OAuthTokenForService validateOAuthTokenForService(String serviceId, String oauthtoken, String userAgent, String zuid, String clientId, AccountsConstants.DeviceVerificationMode vmode, String ipAddress, boolean checkOnly) throws IAMException;

		/**
		 * This method is use to validate the given API key.
		 *
		 * @param serviceId
		 * 		Unique identifier of the service
		 * @param apikey
		 * 		OAuth token or scope
		 * @param userAgent
		 * 		Client machine details.
		 * @param usertype
		 * 		 usertype
		 * @param zuid
		 * 		IAM Unique user identifier
		 * @param vmode
		 * 		device verfication mode
		 * @return
		 * 		OAuth Token information if token is valid OAuth token otherwise null
		 *
		 * @throws IAMException
		 */
		public OAuthTokenForService validateAPIKeyForService(String serviceId, String apikey, String userAgent, String usertype, String zuid, AccountsConstants.DeviceVerificationMode vmode) throws IAMException;

		/**
		 * This method is use to validate the given user token to
		 * check whether the given token is an OAuth token. Additionaly
		 * it can be used to check for token's validaity if token is of OAuth type
		 *
		 * @param serviceId
		 * 		Unique identifier of the service
		 * @param apikey
		 * 		OAuth token or scope
		 * @param userAgent
		 * 		Client machine details.
		 * @param usertype
		 * 		 usertype
		 * @param zuid
		 * 		IAM Unique user identifier
		 * @param vmode
		 * 		device verfication mode
		 * @param ipAddress
		 *  	the origin IP to send to acs server
		 * @return
		 * 		OAuth Token information if token is valid OAuth token otherwise null
		 *
		 * @throws IAMException
		 */
		public OAuthTokenForService validateAPIKeyForService(String serviceId, String apikey, String userAgent, String usertype, String zuid, AccountsConstants.DeviceVerificationMode vmode, String ipAddress) throws IAMException;

		/**
		 * This method is use to validate the given user token to
		 * check whether the given token is an OAuth token. Additionaly
		 * it can be used to check for token's validity if token is of OAuth type
		 *
		 * @param serviceId
		 * 		Unique identifier of the service
		 * @param apikey
		 * 		OAuth token or scope
		 * @param userAgent
		 * 		Client machine details.
		 * @param usertype
		 * 		 usertype
		 * @param zuid
		 * 		IAM Unique user identifier
		 * @param vmode
		 * 		device verfication mode
		 * @param ipAddress
		 *  	the origin IP to send to acs server
		 * @param fromWebClient
		 * 		IAM Requested service is from web
		 * @return
		 * 		OAuth Token information if token is valid OAuth token otherwise null
		 *
		 * @throws IAMException
		 */
		public OAuthTokenForService validateAPIKeyForService(String serviceId, String apikey, String userAgent, String usertype, String zuid, AccountsConstants.DeviceVerificationMode vmode, String ipAddress, boolean fromWebClient) throws IAMException;

		/**
		 * This method is use to validate the given user token to
		 * check whether the given token is an OAuth token. Additionaly
		 * it can be used to check for token's validity if token is of OAuth type
		 *
		 * @param apikey
		 * 		IAM APIKEY token
		 * @param serviceId
		 * 		Unique identifier of the service
		 * @param clientId
		 * 		Clientid of the requesing service
		 * @param zuid
		 * 		IAM Unique user identifier
		 * @param userAgent
		 * 		Client machine details.
		 * @param verificationMode
		 * 		device verfication mode
		 * @param ip
		 * 		IAM Requested IP
		 * @param fromWebClient
		 * 		IAM Requested service is from web
		 * @return
		 * 		OAuth Token information if API token is valid OAuth token otherwise null
		 *
		 * @throws IAMException
		 */
		public OAuthTokenForService validateAPIKeyForServiceV1(@IAMAPIAccessHandler.secret String apikey, String serviceId, String clientId, String zuid, String userAgent, AccountsConstants.DeviceVerificationMode verificationMode, String ip, boolean fromWebClient) throws IAMException;

		/**
		 * This method is used  validate the attached ACS token
		 *
		 * @param serviceId
		 * 		Unique identifier of the service
		 * @param acstoken
		 * 		ACS token
		 * @param clientId
		 * 		Clientid of the requesing service
		 * @param zuid
		 * 		IAM Unique user identifier
		 * @param userAgent
		 * 		Client machine details.
		 * @param verificationMode
		 * 		device verification mode
		 * @param ip
		 * 		IAM Requested IP
		 * @param fromWebClient
		 * 		IAM Requested service is from web
		 * @return
		 * 		OAuth Token information if ACS token is valid OAuth token otherwise null
		 *
		 * @throws IAMException
		 */
		public OAuthTokenForService validateOAuthTokenForServiceV1(String serviceId, String acstoken, String clientId, String zuid, String userAgent, AccountsConstants.DeviceVerificationMode verificationMode, String ip, boolean fromWebClient) throws IAMException;


}
