/*
 * Authorizes clone-session REST calls by checking the OAuth token, the owning client and the
 * session, then leaving the checked objects in thread-local storage under keys such as
 * "oauthClientObj", "sessionInfo" and "deviceToken" for later steps of the same request. GET does
 * the full check: it throttles repeated polling, requires a verified, unexpired session bound to
 * the caller's refresh token, and may consult the service for session status. PUT checks that a
 * mobile-app token is verifying a session that is still unverified. POST only matches the client,
 * and DELETE loads the session when a token is given.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.authorization;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants.OAuthClientCategory;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthCustomClaimsConnector;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.oauth2.oauthapp.CloneMobileSessionInfo;
import com.zoho.accounts.internal.oauth2.oauthapp.OAuthVerifyInstallUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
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

/**
 * Each HTTP method gets its own validation in one switch, and checked exceptions are turned into
 * ICRESTException before leaving.
 */
public class CloneSessionAuthorization extends IAMResourceAuthorization
{
	private static final Logger LOGGER =Logger.getLogger( CloneSessionAuthorization.class.getName());
	@Override
	public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException
	{
		// The root identifier is the client domain that the token's client must match in GET and
		// POST.
		String clientId = (String)restUri.getRootResourceIdentifier();
		OAuthMetaDataClient oAuthMetaDataClient = (OAuthMetaDataClient)ThreadLocalObjects.getThreadLocal("client");
		OAuthSuperToken token =(OAuthSuperToken)AccountsUtil.getCurrentOAuthToken();
		switch(method)
		{
		case GET:
			try {
				String encryptedToken = (String)restUri.getResourceIdentifer();
				// Poll throttling in seconds: if the last recorded unverified poll was at 1000 and
				// now is 1005, then 1010 > 1005 and the call is refused until 10 seconds have
				// passed.
				if(OAuthAppAuthorization.getDeviceCalledTime().get(encryptedToken) !=null && OAuthAppAuthorization.getDeviceCalledTime().get(encryptedToken)+10 > System.currentTimeMillis() / 1000) {
					throw new ICRESTException(ICRESTErrorCode.TRY_AFTER_SOMETIMES);
				}
				OAuthClient client = OAuth2Util.getClientfromClientZID(token.getClientZID());
				// Rejects tokens whose client domain differs from the one in the URI, so a client
				// cannot poll another client's session.
				if(!client.getClientDomain().equals(clientId)) throw new IAMException(IAMErrorCode.OA107);
				ThreadLocalObjects.addToThreadLocal("oauthClientObj",client);
				// A session already placed in the thread by an earlier step is reused instead of
				// decoding the token again.
				CloneMobileSessionInfo sessionInfo = (ThreadLocalObjects.getThreadLocal("sessionInfo")!=null) ? (CloneMobileSessionInfo)ThreadLocalObjects.getThreadLocal("sessionInfo") : OAuthVerifyInstallUtil.getCloneSessionFromSessionToken(encryptedToken);
				
				if(!sessionInfo.isVerified()) {
					// The poll time is recorded only while the session is unverified, which is
					// what the throttle check above reads.
					OAuthAppAuthorization.getDeviceCalledTime().put(encryptedToken, System.currentTimeMillis() / 1000);
					throw new OAuthException(OAuthErrorCode.authorization_pending);
				}
					
				if(sessionInfo.getExpiryTime()<System.currentTimeMillis()/1000) throw new OAuthException(OAuthErrorCode.expired);
				// The session must belong to the device whose refresh token made this call; the
				// comparison ignores case.
				if(!sessionInfo.getDeviceRefreshToken().equalsIgnoreCase(token.getRefreshToken())) throw new IAMException(IAMErrorCode.OACS102);
				
				OAuthRefreshToken deviceToken = Util.oAuthInternalAPI.getRefreshToken(OAuth2Util.getOAuthGroupForClientID(sessionInfo.getClientId()), sessionInfo.getClientId(), sessionInfo.getDeviceRefreshToken(), true);
				ThreadLocalObjects.addToThreadLocal("deviceToken",deviceToken);
				
				// Once the session's own validity time has passed, the service is asked whether
				// the session is still live, and a false answer is reported as expired.
				if(sessionInfo.getSessionValidity()<System.currentTimeMillis()/1000) {
					boolean sessionValid = OAuthCustomClaimsConnector.getSessionStatus(oAuthMetaDataClient.getOrgType().getServiceName(), encryptedToken, sessionInfo .getZuid(), OAuthVerifyInstallUtil.getApplicationId(deviceToken.getOAuthRefreshTokenOrgInfoList(),oAuthMetaDataClient.getOrgType().getServiceName())); 
					if(!sessionValid) throw new OAuthException(OAuthException.OAuthErrorCode.expired);
				}
				ThreadLocalObjects.addToThreadLocal("sessionInfo",sessionInfo);
				
			} catch (OAuthException e) {
				LOGGER.log(Level.INFO,"OAuthException ", e);
				ICRESTException exp = new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(e.getErrorCode().name())
						.setCustomErrorMessage(e.getMessage());
				throw exp;
			} catch (IAMException e) {
				LOGGER.log(Level.INFO,"Exception while validating session ", e);
				throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
			} catch (ResourceException e) {
				LOGGER.log(Level.INFO,"Resource exception while validating session ", e);
				throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
			}
			break;
			
		case POST:
			try {
				OAuthClient client = OAuth2Util.getClientfromClientZID(token.getClientZID());
				if(!client.getClientDomain().equals(clientId)) throw new IAMException(IAMErrorCode.OA107);
				ThreadLocalObjects.addToThreadLocal("oauthClientObj",client);
			} catch (IAMException e) {
				LOGGER.log(Level.INFO,"Exception while getting client ", e);
				throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
			}
			
			break;
			
		case PUT:
			try {
				
				// Only the first resource object of the body is read; with no body, the defaults
				// below apply.
				ResourceObject resource = (rr!=null) ? rr.getResourceObject(0) : null;
				OAuthClientCategory clientCategory = OAuthClientCategory.getOAuthClientCategory(token.getClientType());
				
				// SSO mobile-app tokens must name a mobile_client_id in the body.
				if(token.getClientType() == OAuthClientType.SSO_MOBILEAPP.getType() && (resource == null || resource.get("mobile_client_id")==null)) throw new IAMException(IAMErrorCode.OACS104);
				if(clientCategory != OAuthClientCategory.MOBILE_APP) throw new IAMException(IAMErrorCode.OA120);
				
				String encryptedToken = (String)restUri.getResourceIdentifer();
				CloneMobileSessionInfo sessionInfo = OAuthVerifyInstallUtil.getCloneSessionFromSessionToken(encryptedToken);
				// A session that is already verified cannot be verified again.
				if(sessionInfo.isVerified()) throw new IAMException(IAMErrorCode.OACS100);
				
				// Validity is in seconds, defaults to one hour without a body, and may be at most
				// 86400 (one day).
				int validity = (resource!=null) ? resource.getInt("validity") : 3600; 
				if(validity > (24*60*60)) throw new IAMException(IAMErrorCode.OACS103);
				
				ThreadLocalObjects.addToThreadLocal("sessionInfo",sessionInfo);
				
			} catch (IAMException e) {
				LOGGER.log(Level.INFO,"Exception while validating request", e); 
				throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
			} catch (ResourceException e) {
				LOGGER.log(Level.INFO,"Resource Exception while validating request", e); 
				throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
			}

			break;
			
		case DELETE:
			try {
				String encryptedToken = (String)restUri.getResourceIdentifer();
				// The session is loaded only when a token is present and passes the validity
				// check; otherwise no session is stored for the delete.
				if(com.zoho.accounts.internal.util.Util.isValid(encryptedToken)) {
					CloneMobileSessionInfo sessionInfo = OAuthVerifyInstallUtil.getCloneSessionFromSessionToken(encryptedToken);
					ThreadLocalObjects.addToThreadLocal("sessionInfo",sessionInfo);
				}
			} catch (ResourceException e) {
				LOGGER.log(Level.INFO,"Exception while getting client ", e);
				throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
			}
			break;
			
		}
		
	}
}
