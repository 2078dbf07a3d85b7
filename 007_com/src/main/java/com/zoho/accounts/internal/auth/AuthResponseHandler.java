/*
 * Builds the sign-in result after a user has authenticated, with one strategy per integration kind
 * that getType selects by name. ZohoWeb hands primary sign-in to the regular session generation.
 * For MFA it stores the sign-in params against the thread-local temporary token. MobileSSO takes
 * the OAuth params from the context and the "app_details" attribute that mobile-app authentication
 * set. It sets scopes, offline access and the redirect URI, registers the device and returns the
 * session data with a grant token added.
 */
package com.zoho.accounts.internal.auth;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken;
import com.zoho.accounts.actions.oauth2.OAuthMobileAction;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.OAuthResponse;
import com.zoho.accounts.internal.auth.AuthIntegrationManager.AuthContext;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst.AuthType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthClientPropertiesConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.util.ThreadLocalObjects;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public interface AuthResponseHandler {
	
	/**
	 * Returns the JSON response body, or null when this handler produced nothing for the given
	 * inputs.
	 */
	public JSONObject handleSessionGeneration(AuthContext authContext, AuthType authType, User user, SignInParams sparams, HttpServletRequest request, ICRESTUri currentRestUri, ResourceObject payload) throws Exception;
	
	public String getName();
	
	
	public enum AuthResponseHandlerImpl implements AuthResponseHandler {
		ZohoWeb {
			@Override
			public JSONObject handleSessionGeneration(AuthContext authContext, AuthType authType, User user, SignInParams sparams, HttpServletRequest request, ICRESTUri currentRestUri, ResourceObject payload) throws Exception {
				
				// A null auth type, or any type other than primary and mfa, returns null.
				if(authType != null) {
					switch (authType) {
						case primary:
							return SigninUtil.handleSessionGeneration(user, sparams, request, new IAMResponse(currentRestUri));
						
						case mfa:
							// The MFA path depends on a "token" thread-local that an earlier step
							// set; if it is absent, the switch breaks and null is returned.
							AuthToken at = (AuthToken) ThreadLocalObjects.getThreadLocal("token");
							
							if (at != null) {
								JSONObject authTokenDetails = new JSONObject();
								if(sparams != null) {
									authTokenDetails.put("params", sparams.toJson().toString());
								}
								
								// The serialized sign-in params are stored under "params" against
								// the temporary token.
								CSPersistenceAPIImpl.updateTempTokenDetails(user, at.getToken(), authTokenDetails.toString());
								JSONObject json = new JSONObject();
								json.put("status", "success");
								
								return json;
							}
							break;
					}
				}
				return null;
			}
		},
		MobileSSO {
			@Override
			public JSONObject handleSessionGeneration(AuthContext authContext, AuthType authType, User user, SignInParams sparams, HttpServletRequest request, ICRESTUri currentRestUri, ResourceObject payload) throws Exception {
				
				OAuthParams integrationParams = authContext != null ? authContext.getOAuthParams() : null;
				if(integrationParams != null) {
					
					// Under MFA the temporary token is deleted before the session is issued, so a
					// "token" thread-local must be present.
					if(authType == AuthType.mfa) {
						AuthToken at = (AuthToken) ThreadLocalObjects.getThreadLocal("token");
						CSPersistenceAPIImpl.deleteTempToken(at.getToken());
					}
					
					JSONArray scope = (JSONArray) payload.get("scopes");
					// Default scopes apply when the payload has no "scopes" or when the client
					// property parses as "true"; a null or any other value parses as false, and
					// the payload scopes are used instead.
					if(scope == null || Boolean.parseBoolean(OAuth2Util.getClientPropertyValue(integrationParams.getOAuthClientObject(), OAuthClientPropertiesConstants.OAUTH_MOBILE_ENABLE_DEFAULT_SCOPES.getOAuthClientProperty()))) {
						integrationParams.initDefaultScopes();
						
					}else {
						String[] scopes = (String[]) scope.toList().toArray(new String[0]);
						integrationParams.setScopes(scopes);
						
					}
					
					// Mobile sign-in always requests offline access.
					integrationParams.setAccessType(OAuthConstants.OAuthAccessType.OFFLINE);
					integrationParams.setRedirectURI((String) payload.get("redirect_uri"));
					
					JSONObject appDetails = (JSONObject) request.getAttribute("app_details");
					// Without an "app_details" attribute the device id is an empty string;
					// otherwise the device is added or updated using appType, which is 0 when
					// missing.
					String deviceId = appDetails == null ? "" : OAuthDBUtil.addOrModifyUserDevice(appDetails , appDetails.optInt("appType"));
					
					JSONObject sessionResponse = OAuthMobileAction.handelMobileAppRequest(integrationParams, (String) payload.get("ss_id"), deviceId, user);

					OAuthResponse oAuthResponse = OAuth2Util.generateAuthorizationCode(integrationParams ,user.getZuid(), user.getZaid());
					// A failed grant-code generation surfaces as ERROR_IN_PROCESS carrying the
					// OAuth response's own error message.
					if (oAuthResponse.hasError()) {
						throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
								.setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode())
								.setCustomErrorMessage(oAuthResponse.getErrorMessage())
								.addCustomData("localized_message", I18NUtil.getUnencodedMessage("IAM.ERROR.GENERAL"));
					}

					// The grant token and "signin" mode are added to the session data from the
					// mobile app request handling.
					sessionResponse.put("grant_token", oAuthResponse.getGrantToken());
					sessionResponse.put("mode", "signin");

					currentRestUri.getRESTRepresentation().addCustomProperty("code",
							IAMStatusCode.StatusCode.API_SIGNIN_SUCCESS.getCode());
					return sessionResponse;
				}
				// Returns null when the context carries no OAuth params.
				return null;
			}
		};
		
		@Override
		public String getName() {
			return this.name();
		}
		
		/**
		 * Matches the constant name ignoring case; an unknown or null name returns null.
		 */
		public static AuthResponseHandlerImpl getType(String responseType) {
			for(AuthResponseHandlerImpl impl : values()) {
				if(impl.getName().equalsIgnoreCase(responseType)) {
					return impl;
				}
			}
			return null;
		}
		
	}
}
