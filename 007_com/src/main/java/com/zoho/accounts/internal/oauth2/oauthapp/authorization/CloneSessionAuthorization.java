/*
 * Authorizes the clone-session endpoints by HTTP method, using the current OAuth super token and
 * the thread-local client metadata. It leaves validated objects in the thread-locals
 * "oauthClientObj", "sessionInfo" and "deviceToken" for the handler that follows. GET polls a
 * session: it is rate-limited per token through the shared map from OAuthAppAuthorization, and it
 * must be verified, unexpired and bound to the caller's refresh token. POST only confirms that the
 * token's client matches the URI. PUT checks for a mobile-app client, an unverified session and a
 * validity of at most one day. DELETE loads the session when a token is given. Any other method
 * passes unchecked.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.authorization;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthCustomClaimsConnector;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.oauth2.oauthapp.CloneMobileSessionInfo;
import com.zoho.accounts.internal.oauth2.oauthapp.OAuthVerifyInstallUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.webclient.authorization.IAMResourceAuthorization;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam2.rest.OAuthSuperToken;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CloneSessionAuthorization extends IAMResourceAuthorization {
	
	private static final Logger LOGGER = Logger.getLogger(CloneSessionAuthorization.class.getName());
	
	@Override
	public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException {
		// The root identifier is the client id; the resource identifier, read per method below, is
		// the encrypted session token.
		String clientId = (String) restUri.getRootResourceIdentifier();
		OAuthMetaDataClient oAuthMetaDataClient = (OAuthMetaDataClient) ThreadLocalObjects.getThreadLocal("client");
		OAuthSuperToken token = (OAuthSuperToken) AccountsUtil.getCurrentOAuthToken();
		switch (method) {
		case GET:
			try {
				String encryptedToken = (String) restUri.getResourceIdentifer();
				
				// Polling for the same session token is allowed only once every 10 seconds
				if(OAuthAppAuthorization.getDeviceCalledTime().get(encryptedToken) != null && (OAuthAppAuthorization.getDeviceCalledTime().get(encryptedToken) + 10) > (System.currentTimeMillis() / 1000)) {
					throw new ICRESTException(ICRESTErrorCode.TRY_AFTER_SOMETIMES);
				}
				
				// The client found through the token's client ZID must have a domain exactly equal
				// (case-sensitive) to the URI's client id.
				OAuthResourceProto.OAuthAppGroup.OAuthClient client = OAuth2Util.getClientfromClientZID(token.getClientZID());

				if (!client.getClientDomain().equals(clientId)) {
					throw new IAMException(IAMException.IAMErrorCode.OA107);
				}

				ThreadLocalObjects.addToThreadLocal("oauthClientObj", client);
				
				CloneMobileSessionInfo sessionInfo = null;
				// A session already put in the thread-local earlier in this thread is reused
				// instead of being looked up again from the token.
				if(ThreadLocalObjects.getThreadLocal("sessionInfo") != null) {
					sessionInfo = (CloneMobileSessionInfo) ThreadLocalObjects.getThreadLocal("sessionInfo");
				} else {
					sessionInfo = OAuthVerifyInstallUtil.getCloneSessionFromSessionToken(encryptedToken);
				}
				
				// The poll time is recorded only on a pending response, so only polls for
				// unverified sessions are rate-limited.
				if(!sessionInfo.isVerified()) {
					OAuthAppAuthorization.getDeviceCalledTime().put(encryptedToken, (System.currentTimeMillis() / 1000));
					throw new OAuthException(OAuthException.OAuthErrorCode.authorization_pending);
				}
				
				if(sessionInfo.getExpiryTime() < (System.currentTimeMillis() / 1000)) {
					throw new OAuthException(OAuthException.OAuthErrorCode.expired);
				}
				
				// The session is bound to one device refresh token; the caller's token must match
				// it, ignoring case.
				if(!sessionInfo.getDeviceRefreshToken().equalsIgnoreCase(token.getRefreshToken())) {
					throw new IAMException(IAMException.IAMErrorCode.OACS102);
				}
				
				// Loaded from the group of the session's own client and stored for the handler.
				// Its org info list is also needed below to find the application id.
				OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken deviceToken = Util.oAuthInternalAPI.getRefreshToken(OAuth2Util.getOAuthGroupForClientID(sessionInfo.getClientId()), sessionInfo.getClientId(), sessionInfo.getDeviceRefreshToken(), true);
				ThreadLocalObjects.addToThreadLocal("deviceToken", deviceToken);
				
				// Once the local validity time has passed, the session does not fail outright; the
				// org's service is asked whether it is still valid, and only a false answer
				// expires it.
				if(sessionInfo.getSessionValidity() < (System.currentTimeMillis() / 1000)) {
					boolean sessionValid = OAuthCustomClaimsConnector.getSessionStatus(oAuthMetaDataClient.getOrgType().getServiceName(), encryptedToken, sessionInfo.getZuid(), OAuthVerifyInstallUtil.getApplicationId(deviceToken.getOAuthRefreshTokenOrgInfoList(), oAuthMetaDataClient.getOrgType()));
					if(!sessionValid) {
						throw new OAuthException(OAuthException.OAuthErrorCode.expired);
					}
				}
				
				ThreadLocalObjects.addToThreadLocal("sessionInfo", sessionInfo);
				
			} catch (OAuthException e) {
				LOGGER.log(Level.INFO, "OAuthException ",e);
				// The OAuth error's code name and message travel as custom fields on a
				// GENERAL_ERROR response.
				ICRESTException exp = new ICRESTException( ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(e.getErrorCode().name()).setCustomErrorMessage(e.getMessage());
				throw exp;
			} catch (IAMException e) {
				LOGGER.log(Level.INFO, "Exception while validating session ",e);
				throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
			} catch (ResourceException e) {
				LOGGER.log(Level.INFO,  "Resource exception while validating session ",e);
				throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
			} 
			break;
			
		case POST:
			try {
				OAuthResourceProto.OAuthAppGroup.OAuthClient client = OAuth2Util.getClientfromClientZID(token.getClientZID());

				if (!client.getClientDomain().equals(clientId)) {
					throw new IAMException(IAMException.IAMErrorCode.OA107);
				}

				ThreadLocalObjects.addToThreadLocal("oauthClientObj", client);
			} catch (IAMException e) {
				LOGGER.log(Level.INFO, "Exception while getting client ", e);
				throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
			}
			break;
			
		case PUT:
			try {
				// With no body, resource stays null; both checks below treat that as "nothing
				// sent".
				ResourceObject resource = rr != null ? rr.getResourceObject(0) : null;
				AccountsConstants.OAuthClientCategory clientCategory = AccountsConstants.OAuthClientCategory.getOAuthClientCategory(token.getClientType());

				// SSO mobile app tokens must send mobile_client_id. This runs before the category
				// check, so such requests get OACS104 first.
				if(token.getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType() && (resource == null || resource.get("mobile_client_id") == null)) {
					throw new IAMException(IAMException.IAMErrorCode.OACS104);
				}

				if (clientCategory != AccountsConstants.OAuthClientCategory.MOBILE_APP) {
					throw new IAMException(IAMException.IAMErrorCode.OA120);
				}
				
				String encryptedToken = (String) restUri.getResourceIdentifer();
				CloneMobileSessionInfo sessionInfo = OAuthVerifyInstallUtil.getCloneSessionFromSessionToken(encryptedToken);
				
				// Only an unverified session can be set up again; a verified one fails with
				// OACS100.
				if(sessionInfo.isVerified()) {
					throw new IAMException(IAMException.IAMErrorCode.OACS100);
				}
				
				// Defaults to 3600 seconds when there is no body. The cap is one day, so 86400
				// passes and 90000 fails with OACS103.
				int validity = resource != null ? resource.getInt("validity") : 3600;
				if (validity > 86400) {
					throw new IAMException(IAMException.IAMErrorCode.OACS103);
				}
				
				ThreadLocalObjects.addToThreadLocal("sessionInfo", sessionInfo);
				
			} catch (IAMException e) {
				LOGGER.log(Level.INFO, "Exception while validating request", e);
				throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
			} catch (ResourceException e) {
				LOGGER.log(Level.INFO, "Resource Exception while validating request", e);
				throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
			} 
			
			break;
		case DELETE:
			try {
				String encryptedToken = (String) restUri.getResourceIdentifer();
				// An invalid or empty token skips the lookup, and no session is stored for the
				// handler.
				if(com.zoho.accounts.internal.util.Util.isValid(encryptedToken)) {
					CloneMobileSessionInfo sessionInfo = OAuthVerifyInstallUtil.getCloneSessionFromSessionToken(encryptedToken);
					ThreadLocalObjects.addToThreadLocal("sessionInfo", sessionInfo);	
				}
			} catch (ResourceException e) {
				LOGGER.log(Level.INFO, "Exception while getting client ", e);
				throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
			}
			break;
		default:
			break;
		}
	}
	
 }
