/*
 * Authorizes ICREST calls by the roles listed for the called method, running a check for each
 * comma-separated role it knows. The sso role needs a secret in the Z-Authorization header and a
 * known OAuth client; it then keeps the OAuth params in a thread local and the app details on the
 * request. The temp_token role decrypts and validates a mobilesso temp token from the
 * Authorization header. It then publishes the token, its user and the encrypted token for handlers
 * later in the same request, such as the login-id resource, which reads them back. Any failure
 * ends as an ICRESTException.
 */
package com.zoho.accounts.ssokit.authorization;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AuthHeaderManager;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.ICRESTUriHandler;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class ICRESTUriHandlerImpl extends ICRESTUriHandler {

	private static final Logger LOGGER = Logger.getLogger(ICRESTUriHandlerImpl.class.getName());
	public ICRESTUriHandlerImpl() {
		super();
	}

	@Override
	public void authorize(ICRESTUri icrestUri, ICRESTConstants.Method method, ICRESTRepresentation representation)
			throws ICRESTException {
		try {
			JSONObject appDetails = null;
			
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			// Roles come from the access-control data of the method being called. A role that
			// matches neither case adds no check, and when both roles are listed both checks run,
			// in list order.
			String[] roles = icrestUri.getRMD().getAccessControlData(method).getRoles().split(",");	
			for (String role : roles) {
				switch (role) {
				case "sso": {
					String mobileSecret = null;
					String authHeaderStr = request.getHeader("Z-Authorization");
					// The header must split into exactly two whitespace-separated parts: a scheme
					// word, then the secret. 'Scheme abc' yields 'abc' only when the scheme word
					// matches. One part or three parts leave mobileSecret null, which fails just
					// below.
					String[] secretScheme = authHeaderStr != null ? authHeaderStr.split("\\s+") : null;
					if (secretScheme != null && secretScheme.length == 2) {
						if (secretScheme[0].equals("Zoho-SSO")) {
							mobileSecret = secretScheme[1];
						}
					}
					
					if(!IAMUtil.isValid(mobileSecret)) {
						throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_SECRET_HEADER.getMessage())
						.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_SECRET_HEADER.getCode());
					}
					
					// The client is resolved from the client_id parameter. An unknown client
					// raises an OAuthException, and the catch below turns it into an
					// INVALID_FIELD_VALUE error whose code and message are both the OAuth error
					// description.
					OAuthParams params = new OAuthParams(request);
					params.setClientId(request.getParameter("client_id"));
					try {
						OAuthResourceProto.OAuthAppGroup.OAuthClient oauthClient = params.getOAuthClientObject();
						if(oauthClient == null) {
							throw new OAuthException(OAuthException.OAuthErrorCode.invalid_client);
						}
					
						appDetails = OAuthMobileSSOUtil.validateMobileAppRequest(mobileSecret, oauthClient, false,false);
						if (appDetails == null) {
							throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage());
						}
							
						// These are stored only after both the client and the mobile app request
						// have passed validation.
						ThreadLocalObjects.addToThreadLocal("OAuthParams", params);
						request.setAttribute("app_details", appDetails);
					} catch (OAuthException e) {
						throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(e.getErrorCode().getDescription())
						.setCustomErrorMessage(e.getErrorCode().getDescription());
					}
					break;
				}
				case "temp_token": {
					
					AuthHeader authHeader = AuthHeaderManager.initFromAuthorizationHeader(request, "Authorization");
					String eToken = null;
					if(authHeader != null) {
						eToken = authHeader.getAuthtoken();
						if(IAMUtil.isValid(eToken)) {
						// The header carries the token encrypted under the EAR label. The
						// decrypted value is what gets checked as a temp token of the mobilesso
						// type.
						String dToken = CryptoUtil.EARDecrypt("accounts.ear.secret.label", eToken, true);
						AccountsProto.Account.User.AuthToken authToken = CSPersistenceAPIImpl.validateTempToken(dToken, AccountsConstants.TokenType.mobilesso.name());
						if(authToken != null) {
							// For a parent ZUID other than system_zuid, the user is loaded and the
							// log ZUID and org id are set. For system_zuid, only the token and the
							// encrypted token are published, and the user thread local is not set
							// here.
							if(!authToken.getParent().getZuid().equals("system_zuid")) {
								ThreadLocalObjects.addToThreadLocal("user", Util.USERAPI.getUserFromZUID(authToken.getParent().getZuid()));
								LogsThreadLocal.setZUID(authToken.getParent().getZuid());
								LogsThreadLocal.setCurrentOrgId(authToken.getParent().getZaid());	
							}
							// The encrypted form is kept, not the decrypted one, so the resend
							// response can hand the same token back.
							request.setAttribute("etoken", eToken);
							ThreadLocalObjects.addToThreadLocal("token", authToken);
						} else {
							throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage());
						}
					} else {
						// Reached when the auth header holds no valid token string. A missing
						// header, handled next, gives the same INVALID_TOKEN error.
						throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage());
					}
					} else {
						throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage());
					}
				}
			}
		}
		}catch (Exception e) {
			// Every failure is logged. ICRESTExceptions keep their own code and message; any other
			// exception becomes a GENERAL_ERROR.
			LOGGER.log(Level.SEVERE, "ssokit token resource authorization failed", e);
			if(e instanceof ICRESTException) {
				throw (ICRESTException)e;
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage());
		}			
	}
}
