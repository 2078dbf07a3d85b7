/*
 * Defines the authentication checks for integration sign-in requests, with each enum constant
 * pairing a check with the response handlers it allows; the first of these is its default. getType
 * maps a request-type string to a constant, and swaps MobileApp for ClientPortalMobileApp when a
 * current client-portal ZAID exists. The mobile-app check validates an Authorization-header secret
 * against the OAuth client. It then puts the OAuth params in a thread-local and the validated app
 * details in the "app_details" request attribute, which the MobileSSO response handler reads
 * later. The client-portal check records the portal ZAID on the context, and
 * isUserAllowedForIntegration compares that ZAID with the user's.
 */
package com.zoho.accounts.internal.auth;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.auth.AuthIntegrationManager.AuthContext;
import com.zoho.accounts.internal.auth.AuthIntegrationManager.IntegrationType;
import com.zoho.accounts.internal.auth.AuthResponseHandler.AuthResponseHandlerImpl;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuth2Util.OAuthAppGroup;
import com.zoho.accounts.internal.oauth2.OAuthMobileDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public interface AuthRequestHandler {
	
	Logger LOGGER = Logger.getLogger(AuthRequestHandler.class.getName());
	
	/**
	 * Returns true when the request passes; implementations report rejection either by returning
	 * false or by throwing ICRESTException with a custom code and message.
	 */
	public boolean authenticate(AuthContext authnContext, HttpServletRequest request) throws ICRESTException;
	
	public boolean isUserAllowedForIntegration(AuthContext context, User user) throws Exception;
	
	public IntegrationType getIntegrationType();
	
	public AuthResponseHandler getDefaultResponseHandler();
	
	
	public enum AuthRequestHandlerImpl implements AuthRequestHandler {
		/**
		 * Uses the enum-level defaults: every request authenticates, every user is allowed, and
		 * the type is WEB.
		 */
		ZohoWeb(AuthResponseHandlerImpl.ZohoWeb),
		MobileApp(AuthResponseHandlerImpl.MobileSSO) {				
			@Override
			public boolean isUserAllowedForIntegration(AuthContext context, User user) throws Exception {
				return true;
			}
			
			@Override
			public IntegrationType getIntegrationType() {
				return IntegrationType.MOBILE_APP;
			}
			
			@Override
			public boolean authenticate(AuthContext authnContext, HttpServletRequest request) throws ICRESTException {
				try {
					// A missing context or missing OAuth params yields false rather than an
					// exception.
					OAuthParams integrationParams = authnContext != null ? authnContext.getOAuthParams() : null;
					if(integrationParams == null) return false;
					
					OAuthClient client = integrationParams.getOAuthClientObject();
					OAuthClientType type = client != null ?
							OAuthClientType.getClienType(client.getClientType()) : null;
					
					// Only client types flagged as mobile apps are validated; any other type skips
					// this block and ends at the final return false.
					if (type != null && type.getIsMobileApp()) {
						String authHeaderStr = request.getHeader("Authorization");
						// The header must be exactly two whitespace-separated tokens with the
						// fixed SSO scheme first: "<scheme> abc123" gives secret "abc123", while a
						// lone scheme or three tokens gives null and so INVALID_SECRET_HEADER.
						String[] secretScheme = authHeaderStr != null ? authHeaderStr.split("\\s+") : null;
						String secret = secretScheme != null && secretScheme.length == 2
								&& secretScheme[0].equals("Zoho-SSO") ? secretScheme[1] : null;
						
						if (!IAMUtil.isValid(secret)) {
							throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
									.setCustomErrorMessage(StatusCode.INVALID_SECRET_HEADER.getMessage())
									.setCustomErrorCode(StatusCode.INVALID_SECRET_HEADER.getCode());
						}

						
						OAuthClient oauthClient = integrationParams.getOAuthClientObject();
						if (oauthClient == null) {
							throw new OAuthException(OAuthErrorCode.invalid_client);
						}
						
						// Passing getIsMobileApp is not enough here; only the exact MOBILE_APP
						// type is accepted, and any other type fails with INVALID_CLIENT_TYPE.
						if (integrationParams.getOAuthClientObject().getClientType() != OAuthClientType.MOBILE_APP.getType()) {
							throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
								.setCustomErrorCode(StatusCode.INVALID_CLIENT_TYPE.getCode())
								.setCustomErrorMessage(StatusCode.INVALID_CLIENT_TYPE.getMessage());
						}
				
						JSONObject appDetails = OAuthMobileSSOUtil.validateMobileAppRequest(secret, oauthClient, 
								false, false);
						
						// A null result from secret validation is reported as a general error.
						if (appDetails == null) {
							throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
									.setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
									.setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage());
						}
						
						OAuthMobileDetails mobileDetails = OAuthMobileSSOUtil.getAppDetails(oauthClient.getClientId());
						// Falls back to a fixed default service name when no mobile app details
						// are registered for the client id.
						String appName = mobileDetails != null ? mobileDetails.getAppService() : "AaaServer";
						
						// These two values are published for later steps;
						// MobileSSO.handleSessionGeneration reads "app_details" to register the
						// device.
						ThreadLocalObjects.addToThreadLocal("OAuthParams", integrationParams);
						request.setAttribute("app_details", appDetails);
						
						AuthContext context = new AuthContext();
						context.setAppName(appName);
						return true;
					}
					
				} catch (OAuthException e) {
					// OAuth errors become INVALID_FIELD_VALUE, carrying the IAM error code, its
					// description and a localized message.
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
							.setCustomErrorCode(e.getErrorCode().getIAMErrorCode())
							.setCustomErrorMessage(e.getErrorCode().getDescription())
							.addCustomData("localized_message", I18NUtil.getMessage(OAuth2Util.getI18nKeyForOAuthErrorCode(e.getErrorCode())));
					
				} catch (IAMException e) {
					LOGGER.log(Level.WARNING, "Mobile App Signature authorization failed", e);
					// Known IAM status codes are passed through; unknown ones fall back to
					// ERROR_IN_PROCESS with a general localized message.
					StatusCode code = IAMStatusCode.getStatusCode(e);
					if(code != null) {
						throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
								.setCustomErrorCode(code.getCode())
								.setCustomErrorMessage(code.getMessage());
					}
					else {
						throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
								.setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode())
								.setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage())
								.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
					}
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Mobile App Signature authorization failed", e);
					// An ICRESTException that reaches this catch is logged and rethrown unchanged;
					// any other exception becomes GENERAL_ERROR.
					if(e instanceof ICRESTException) throw (ICRESTException)e;
					else {
						throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
								.setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
								.setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage());
					}
				}
				// Reached when the client type is not a mobile app.
				return false;
			}
		},
		ClientPortalMobileApp(AuthResponseHandlerImpl.MobileSSO) {
			
			@Override
			public boolean isUserAllowedForIntegration(AuthContext context, User user) throws Exception {
				// A null user is denied; otherwise the ZAID that authenticate stored on the
				// context must equal the user's ZAID.
				if(user != null) {
					return context.getZaid().equals(user.getZaid());
				}
				return false;
			}
			
			@Override
			public IntegrationType getIntegrationType() {
				return IntegrationType.MOBILE_APP;
			}
			
			@Override
			public boolean authenticate(AuthContext authnContext, HttpServletRequest request) throws ICRESTException {
				
				OAuthParams integrationParams = authnContext != null ? authnContext.getOAuthParams() : null;
				// Runs only on a client server with OAuth params present; every other case ends in
				// UNAUTHORIZED.
				if(ClientPortalUtil.isClientServer() && integrationParams != null) {
				
					try {
						
						OAuthClient client = integrationParams.getOAuthClientObject();
						OAuthClientType type = client != null ?
								OAuthClientType.getClienType(client.getClientType()) : null;
						
						if(type != null && type.getIsMobileApp()) {
							OAuthAppGroup oAuthAppGroup = OAuthAppGroup.valueByGroupID(client.getParent().getOauthAppGroupId(), true);
							// If the client's app group resolves to CLIENT, authentication
							// succeeds at once and no ZAID is stored on the context.
							if (OAuthAppGroup.CLIENT == oAuthAppGroup) {
								return true;
							}
							
							// Otherwise the app group id serves as the portal ZAID; it is saved
							// for isUserAllowedForIntegration and must match the current ZAID.
							String clientPortalZAID = client.getParent().getOauthAppGroupId();
							authnContext.setZaid(clientPortalZAID);
							
							return ClientPortalUtil.getCurrentZAID().equals(clientPortalZAID);
						}
						
					} catch(Exception e) {
						// Exceptions are logged and swallowed, so they end as UNAUTHORIZED below.
						LOGGER.log(Level.WARNING, "Exception when validating ClientPortal Mobile App Secret", e);
					}
				}
				// Reached when the server is not a client server, params are missing, the client
				// is not a mobile app, or an exception occurred.
				throw new ICRESTException(ICRESTErrorCode.UNAUTHORIZED);
			}
		};
		
		/**
		 * Order matters: the first entry is the default response handler.
		 */
		private AuthResponseHandler[] allowedResponseTypes;
		
		private AuthRequestHandlerImpl(AuthResponseHandler... allowedResponseTypes) {
			this.allowedResponseTypes = allowedResponseTypes;
		}
		
		@Override
		public boolean authenticate(AuthContext authnContext, HttpServletRequest request) throws ICRESTException {
			return true;
		}
		
		@Override
		public boolean isUserAllowedForIntegration(AuthContext context, User user) throws Exception {
			return true;
		}
		
		@Override
		public IntegrationType getIntegrationType() {
			return IntegrationType.WEB;
		}
		
		@Override
		public AuthResponseHandler getDefaultResponseHandler() {
			// An empty handler list gives a null default.
			if(allowedResponseTypes != null && allowedResponseTypes.length >= 1) {
				return allowedResponseTypes[0];
			}
			return null;
		}
		
		/**
		 * Matching ignores case, so "mobileapp" resolves to MobileApp, or to ClientPortalMobileApp
		 * when a current ZAID is set; an unknown or null string returns null.
		 */
		public static AuthRequestHandlerImpl getType(String requestType) {
			for(AuthRequestHandlerImpl impl : values()) {
				if(impl.name().equalsIgnoreCase(requestType)) {
					if(impl == MobileApp && ClientPortalUtil.getCurrentZAID() != null) {
						return ClientPortalMobileApp;
					}
					return impl;
				}
			}
			return null;
		}
		
	}
}
