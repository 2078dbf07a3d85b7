/*
 * Runs the client-portal OAuth endpoints: the consent page and grant code, token exchange,
 * JWT-based remote sign-in, auth-token to OAuth conversion, native mobile sign-in, profile lookup
 * and back-channel logout. validate() builds the per-request OAuthParams and records any
 * validation failure in oauthErrorCode rather than throwing. Each handler reads that shared state
 * and stops early when it is set. Along the way each handler may set oauthErrorCode itself, and at
 * the end it turns the final code into an OAuthResponse error. The JWT sign-in handlers share
 * getJsonFromJWT, which checks the HMAC signature, the email_verified flag and the time window
 * before any user is looked up or created.
 */
package com.zoho.accounts.actions.oauth2.client;

import static com.adventnet.iam.internal.Util.USERAPI;
import static com.adventnet.iam.internal.Util.oAuthInternalAPI;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthTokenManager;
import com.adventnet.iam.User;
import com.adventnet.iam.api.internal.OIDCJWTCreator.OIDCClaims;
import com.adventnet.iam.filter.AuthenticationProviderImpl;
import com.adventnet.iam.internal.DosControllerUtil;
import com.adventnet.iam.internal.Invoker;
import com.adventnet.iam.security.ActionRule;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.AccountType;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsConstants.TokenType;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken.AuthTokenScope;
import com.zoho.accounts.AccountsProto.Account.User.OpenId;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.SamlAppSessionIndex;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.DecodedJWT;
import com.zoho.accounts.DefaultJWTVerifier;
import com.zoho.accounts.JWT;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL;
import com.zoho.accounts.actions.ZohoActionSupport;
import com.zoho.accounts.actions.client.ClientOpenIDConsumer;
import com.zoho.accounts.actions.client.ClientOpenIDConsumer.ClientFederatedConsumerDetails;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil;
import com.zoho.accounts.actions.oauth2.OAuthUserAction;
import com.zoho.accounts.actions.unauth.SignOut;
import com.zoho.accounts.internal.AuthResponse;
import com.zoho.accounts.internal.AuthenticationParams;
import com.zoho.accounts.internal.AuthenticationUtil;
import com.zoho.accounts.internal.Authenticator;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.OAuthResponse;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.oauth2.OAuthScopeDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthClientPropertiesConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAccessGrantType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthTokenRevokeReason;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This class will be used for providing a HTML page for accepting OAuth Scope from user
 * this will be usually used by the applications which wants to get access to Different Resources
 * from AAA without knowing the Zoho Credential.
 */
public class ClientUserOAuth extends ZohoActionSupport {

	private static final long serialVersionUID = -7280391898220111943L;
	/**
	 * Built fresh in validate(); every handler dereferences it, so validate() must run on this
	 * instance before any handler is called.
	 */
	private OAuthParams params = null;
	/**
	 * Shared failure slot: validate() and the handlers write it, and a non-null value makes later
	 * steps skip work and commit an error response instead.
	 */
	private OAuthErrorCode oauthErrorCode = null;
	private static final Logger LOGGER = Logger.getLogger(OAuthUserAction.class.getName());
	/**
	 * Upper bound on the span between a JWT's start and end times. verifyTimeCriteria compares it
	 * against a difference in seconds, so a token valid from 1000 to 1600 (span 600) passes.
	 */
	private static final long JWT_EXPIRY_TIME = 600000;
	/**
	 * Milliseconds, 12 × 3600000, the largest token_expiry a remote-login JWT may request for its
	 * access token.
	 */
	private static final long ACCESS_MAX_EXPIRY_TIME = 43200000;		//12 hr
	
	/**
	 * Parses the request into params and validates it. Both validation exceptions are caught, so
	 * request handling always continues; an OAuthException keeps its own code and a
	 * ResourceException becomes general_error.
	 */
	public void validate() {
		params = new OAuthParams(request);
		// Marked before validation so validateParams applies client-portal rules to this request.
		params.setClientPortal(true);
		try {
			params.validateParams();
		} catch (OAuthException e) {
			oauthErrorCode = e.getErrorCode();
		} catch (ResourceException e) {
			LOGGER.log(Level.SEVERE, "Exception while Validating params : ", e);
			oauthErrorCode = OAuthErrorCode.general_error;
		}
	}
	
	/**
	 * Serves the consent step of the authorization flow. It returns "error" with an OAuthException
	 * value for the view, "none" after redirecting straight to the client when no consent is
	 * needed, or "success" with the page values filled in.
	 */
	public String handelGetRequest() throws IOException {
		
		// A failure recorded by validate() is reported before any rate limiting or lookups happen.
		if(oauthErrorCode != null) {
			setValue("OAuthException", new OAuthException(this.oauthErrorCode));
			return "error";
		}
		
		// An anonymous caller gets zuid -1, so all anonymous grant attempts for one client share
		// one counter key.
		long zuid = IAMUtil.getCurrentUser() != null ? IAMUtil.getCurrentUser().getZUID() : -1; 
		// Key used by the request-rate control: client ID plus the user, e.g. client "C1" and user
		// 42 give "C1###GRANT###42".
		String hipUserName = params.getClientId() + "###GRANT###" + zuid;
		request.setAttribute("hip_username", hipUserName);
		// The attempt is counted before the limit is checked below, so this request already counts
		// toward the limit.
		DosControllerUtil.setUserSignInCount(request);
		
		try {
			String zaaid = ClientPortalUtil.getCurrentZAAID();
			OAuthClient client = params.getOAuthClientObject();
			// A per-client request-per-minute property, when present, replaces the global maximum;
			// it must parse as a long or the generic catch turns it into general_error.
			String clientLimit = OAuth2Util.getClientPropertyValue(client, OAuthClientPropertiesConstants.REQUEST_PER_MINUTE.getOAuthClientProperty());
			
			long limit = DosControllerUtil.getMaxAllowedSignInCount();
			if(clientLimit != null) {
				limit = Long.parseLong(clientLimit);
			}
			if(DosControllerUtil.isUnderHIPControl(request, limit)) {
				setValue("OAuthException", new OAuthException(OAuthErrorCode.access_denied));
				return "error";
			}
			if(client == null) {
				setValue("OAuthException", new OAuthException(OAuthErrorCode.invalid_client));
				return "error";
			}
			
			String groupID = OAuth2Util.getAppGroupIDFromClientZID(params.getClientId());
			// The client's app group must belong to the signed-in user's account; a client from
			// another portal is rejected as invalid_client.
			if (oauthErrorCode==null&&!params.isValidGroupID(groupID, IAMUtil.getCurrentUser().getZaid())){
				setValue("OAuthException", new OAuthException(OAuthErrorCode.invalid_client));
				return "error";
			}
			// Only the two external user-facing client types may use this consent page.
			if((client.getClientType() != OAuthClientType.EXTERNA_USER.getType()) &&
				(client.getClientType() != OAuthClientType.EXTERNAL_CLIENTOAUTH.getType())) {
				setValue("OAuthException", new OAuthException(OAuthErrorCode.invalid_client));
				return "error";
			}
			
			// Starts with just the requested scopes the user has not yet approved.
			List<OAuthScopeDetails> scopeDetails = OAuthUserAction.getMissedScopesForUser(params);
			// prompt=consent, in any letter case, forces the page even when every scope is already
			// approved.
			boolean isConsentNeeded = request.getParameter("prompt") != null && "consent".equalsIgnoreCase(request.getParameter("prompt"));
			// The token grant type always shows consent.
			if(params.getGrantType() == OAuthAccessGrantType.token) {
				isConsentNeeded = true;
			}
			if(isConsentNeeded) {
				// When consent is forced, the page lists all requested scopes, not only the
				// missing ones.
				scopeDetails = params.getScopesDetail();
			}
			else {
				// Nothing left to approve: a grant code is issued and the redirect is sent at
				// once, so no page is rendered.
				if((scopeDetails == null || scopeDetails.isEmpty())) {
					handleGrantToken(IAMUtil.getCurrentUser(),null,false);
					return "none";
				}
			}
			Account acc = Accounts.getAccountURI(IAMUtil.getCurrentUser().getZaid()).GET();
			setValue("ScopeandOrgInfo", OAuth2Util.scopesasJSON(scopeDetails,request));
			setValue("scopeDetailsParam", OAuthUserAction.getAsScopeDetailAsParam(scopeDetails));
			setValue("reqOriginUrl", request.getRequestURL().toString());
			setValue("clientName", client.getClientName());
			setValue("redirectUrl", params.getRedirectUri());
			setValue("queryParams", request.getQueryString());
			setValue("account", acc.getAccountName());
			// Uses the portal account ID when one is set for the request, otherwise the account's
			// own ZAID.
			setValue("accountID", Util.isValid(zaaid)?zaaid:acc.getZaid());
			setValue("isClientPortal", true);
			// True only for the token grant type on a client that is not the internal client-OAuth
			// type.
			setValue("grantType", params.getGrantType() == OAuthAccessGrantType.token && client.getClientType() != OAuthConstants.OAuthClientType.INTERNAL_CLIENT_OAUTH.getType());
		}
		catch (OAuthException e) {
			setValue("OAuthException", e);
			return "error";
		}
		catch (ResourceException e) {
			LOGGER.log(Level.SEVERE, "Exception while getting client", e);
			setValue("OAuthException", new OAuthException(OAuthErrorCode.invalid_client));
			return "error";
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting client", e);
			setValue("OAuthException", new OAuthException(OAuthErrorCode.general_error));
			return "error";
		}
		return "success";		
	}
	
	/**
	 * Completes a mobile app's authorization by approving the requested scopes and redirecting
	 * with a grant code. Failures are sent to the matching registered redirect URI as an error
	 * query parameter.
	 */
	public void handelMobileAppGetRequest() throws IOException {
		User user = IAMUtil.getCurrentUser();
		String groupID = OAuth2Util.getAppGroupIDFromClientZID(params.getClientId());
		// Records a group mismatch but does not return; the redirect URL is resolved first so the
		// error can be sent to it.
		if (oauthErrorCode==null&&!params.isValidGroupID(groupID, user.getZaid())){
			oauthErrorCode = OAuthErrorCode.invalid_client;
		}
		String redirectURL = null;
		try {
			// Picks the registered redirect URL equal, ignoring case, to the redirect_uri
			// parameter. If none matches, redirectURL stays null while the error redirects below
			// are still built from it.
			if(params.getOAuthClientObject().getOAuthRedirectURLCount() > 0) {
				for(OAuthRedirectURL redURl : params.getOAuthClientObject().getOAuthRedirectURLList()) {
					if(redURl.getRedirectUrl().equalsIgnoreCase(request.getParameter("redirect_uri"))) {
						redirectURL = redURl.getRedirectUrl();
						break;
					}
				}
			}
			if(oauthErrorCode != null) {
				response.sendRedirect(redirectURL + "?error="+oauthErrorCode.name());
				return;
			}
			OAuthClient client = null;
			try {
				client = params.getOAuthClientObject();
			} catch (IAMException e1) {
				LOGGER.log(Level.WARNING, "Exception while getting client", e1);
			}
			boolean isMobileApp = false;
			// Only the external mobile client type may use this flow; a client that could not be
			// loaded is treated the same as a wrong type.
			if(client != null && client.getClientType() == OAuthClientType.EXTERNA_MOBILE.getType()) {
				isMobileApp = true;
			}
			if(!isMobileApp) {
				response.sendRedirect(redirectURL + "?error="+OAuthErrorCode.invalid_client.name());
				return;
			}
			//success
			List<OAuthScopeDetails> oAuthscopedtails = params.getScopesDetail();
			List<ScopeDetails> scopeDetails = OAuthScope.getasScopeDetails(oAuthscopedtails);
			// Scopes are recorded as approved before the grant code is created, so the code covers
			// them.
			if(scopeDetails != null) {
				OAuth2Util.addApprovedScopeToUser(user,params.getOAuthClientObject().getClientZid(), scopeDetails, request.getRemoteAddr(),params.getUserAgent(240));
			}
			// forcelogout=true drops the portal session cookies before the code is issued.
			if("true".equalsIgnoreCase(request.getParameter("forcelogout"))) {
				String zaid = user.getZaid();
				SignOut.removeClientPortalUserCookies(request,response,zaid);
			}
			handleGrantToken(user, redirectURL,true);
			return;
		}
		catch (OAuthException e) {
			sendErrorResponse(e.getErrorCode(),redirectURL);
			SignOut.removeClientPortalUserCookies(request,response,user.getZaid());
			return;
		}
		catch (ResourceException e) {
			LOGGER.log(Level.SEVERE, "Exception while getting client", e);
			sendErrorResponse(OAuthErrorCode.invalid_client,redirectURL);
			SignOut.removeClientPortalUserCookies(request,response,user.getZaid());
			return;
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting client", e);
			sendErrorResponse(OAuthErrorCode.general_error,redirectURL);
			SignOut.removeClientPortalUserCookies(request,response,user.getZaid());
			return;
		}
	}
	
	/**
	 * Creates an authorization code for the user and redirects to the client with it. If creation
	 * fails, the redirect carries an error and the original state value instead.
	 */
	private void handleGrantToken(User user, String redirectURL, boolean isMobileApp) throws IOException {
		OAuthResponse oAuthResponse = null;
		OAuthErrorCode errorCode = null;
		try {
			oAuthResponse = OAuth2Util.generateAuthorizationCode(params, user.getZuid(), user.getZaid());
		} catch (ResourceException e) {
			errorCode = OAuthErrorCode.general_error;
			LOGGER.log(Level.SEVERE, "Exception while getting AuthorizationCode", e);
		}
		// A missing response and a caught failure are handled alike, as an error response that
		// keeps state.
		if(errorCode != null || oAuthResponse == null) {
			oAuthResponse = new OAuthResponse();
			oAuthResponse.setState(params.getState());
			oAuthResponse.setErrorMessage(errorCode);
		}
		// Mobile calls pass the matched redirect URL; the consent-page path passes null and lets
		// the response build its own target.
		if(isMobileApp && redirectURL != null) {
			redirectURL = oAuthResponse.getGrantRedirectURL(redirectURL, true);
		}
		else {
			redirectURL = oAuthResponse.getGrantRedirectURL(true,false);
		}
		// The logged status follows the shared field, not the local errorCode set just above.
		if(oauthErrorCode == null) {
			LogsThreadLocal.setTokenCreationStatus("true");
		}
		else {
			LogsThreadLocal.setTokenCreationStatus(oauthErrorCode.getDescription());
		}
		// The user is signed out per OAuthUserAction's rules before being sent to the client.
		OAuthUserAction.forceLogoutUser(request, response,isMobileApp);
		response.sendRedirect(redirectURL);
	}
	
	/**
	 * Appends the error as the query string, so a redirect URL "X" becomes
	 * "X?error=invalid_client"; it assumes the URL has no query of its own.
	 */
	private void sendErrorResponse(OAuthErrorCode e, String redirectURL) throws IOException {
		response.sendRedirect(redirectURL + "?error="+e.name());
	}

	/**
	 * Token endpoint for client-portal clients. It exchanges an authorization code or a refresh
	 * token for an access token and always commits a JSON response, whether tokens or an error.
	 */
	public void handelAccessTokenRequest() throws IOException {
		
		OAuthResponse oAuthResponse = null;
		
		String groupID = OAuth2Util.getAppGroupIDFromClientZID(params.getClientId());
		String reqZAID = ClientPortalUtil.getCurrentZAID();
		// The client's group must match the portal ZAID of this request; a request without one is
		// rejected.
		if (oauthErrorCode==null&&(reqZAID==null||!params.isValidGroupID(groupID, reqZAID))){
			oauthErrorCode = OAuthErrorCode.invalid_client;
		}

		if(oauthErrorCode == null) {
			
			if(params.getGrantType() == OAuthAccessGrantType.authorization_code) {
				try {
					oAuthResponse = OAuth2Util.generateAccessToken(params);
				} catch (ResourceException e) {
					LOGGER.log(Level.SEVERE, "Exception while getting AccessToken", e);
					// Library error codes map to specific token-limit errors; OA117 gives
					// refresh_token_limit_reached, OA116 access_token_limit_reached, and any other
					// code gives general_error.
					if(e.getErrorCodeObj() == IAMErrorCode.OA117) {
						oauthErrorCode = OAuthErrorCode.refresh_token_limit_reached;
					}
					else if(e.getErrorCodeObj() == IAMErrorCode.OA116) {
						oauthErrorCode = OAuthErrorCode.access_token_limit_reached;
					}
					else {
						oauthErrorCode = OAuthErrorCode.general_error;
					}
				}
				catch (OAuthException e) {
					LOGGER.log(Level.SEVERE, "Exception while getting AccessToken", e);
					oauthErrorCode = e.getErrorCode();
				}
			}
			else if(params.getGrantType() == OAuthAccessGrantType.refresh_token) {
				try {
					// Refresh requests are rate-limited per client and refresh token, e.g.
					// "C1###REFRESH###<token>".
					String hipUserName = params.getClientId() + "###REFRESH###" + params.getCode();
					request.setAttribute("hip_username", hipUserName);
					DosControllerUtil.setUserSignInCount(request);
					String clientLimit = OAuth2Util.getClientPropertyValue(params.getOAuthClientObject(), OAuthClientPropertiesConstants.REQUEST_PER_MINUTE.getOAuthClientProperty());
					
					long limit = DosControllerUtil.getMaxAllowedSignInCount();
					
					if(clientLimit != null) {
						limit = Long.parseLong(clientLimit);
					}
					if(DosControllerUtil.isUnderHIPControl(request, limit)) {
						oAuthResponse = new OAuthResponse();
						oAuthResponse.setState(params.getState());
						oAuthResponse.setErrorMessage(OAuthErrorCode.access_denied);
						
						// If the client has this property set to any value, the throttled reply
						// also carries HTTP 401.
						String throwStatusError = OAuth2Util.getClientPropertyValue(params.getOAuthClientObject(), OAuthClientPropertiesConstants.UNAUTHORIZED_FOR_ACCESS_DENIED.getOAuthClientProperty());
						if(throwStatusError != null) {
							response.setStatus(401);
						}
						// The throttled reply is committed here and the method returns, skipping
						// the shared commit at the end.
						oAuthResponse.getCommitResponse(response, true);
						return;
					}
					oAuthResponse = OAuth2Util.generateAccessTokenFromRefershToken(params);
				} catch (ResourceException e) {
					LOGGER.log(Level.SEVERE, "Exception while getting AccessToken", e);
					oauthErrorCode = OAuthErrorCode.general_error;
				}
				catch (OAuthException e) {
					oauthErrorCode = e.getErrorCode();
				}
			}
			else {
				oauthErrorCode = OAuthErrorCode.invalid_grant;
			}
		}
		if(oauthErrorCode == null) {
			LogsThreadLocal.setTokenCreationStatus("true");
		}
		else {
			LogsThreadLocal.setTokenCreationStatus(oauthErrorCode.getDescription());
		}
		// Every error path, and a generator that returned nothing, ends in an error response that
		// keeps the request's state.
		if(oauthErrorCode != null || oAuthResponse == null) {
			oAuthResponse = new OAuthResponse();
			oAuthResponse.setState(params.getState());
			oAuthResponse.setErrorMessage(oauthErrorCode);
		}
		// Expiry values in this response are given in milliseconds.
		oAuthResponse.isExpiresInMilliSeconds(true);
		oAuthResponse.getCommitResponse(response, true);
	}
	
	/**
	 * Signs a portal user in from a JWT vouched for by the client and returns a refresh token. The
	 * user is found by email or phone, and may be created when the portal allows it. Only the
	 * client_mobile_sso grant on the JWT-login client type is accepted.
	 */
	public void handelMobileAppRemoteLogin() throws IOException {
		
		OAuthResponse oAuthResponse = null;
		String groupID = OAuth2Util.getAppGroupIDFromClientZID(params.getClientId());
		params.setClientUser(true);
		// An org type of -1 means no service name is resolved; serviceName is used only when a
		// portal account membership is added.
		int orgType = params.getOrgType();
		String serviceName = null;
		if(orgType != -1){
			serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType,true,true);			
		}
		String reqZAID = ClientPortalUtil.getCurrentZAID();
		String reqZAAID = ClientPortalUtil.getCurrentZAAID();
		// The portal account ID, when valid, replaces the ZAID for group checks and the auto-add
		// rule; user lookups still use the ZAID.
		String portalID = reqZAID;
		if(Util.isValid(reqZAAID)) {
			portalID = reqZAAID;
		}
		if (oauthErrorCode==null&&(portalID==null||!params.isValidGroupID(groupID, portalID))){
			oauthErrorCode = OAuthErrorCode.invalid_client;
		}
		try {
			// Client type is checked after the group check and overwrites any earlier code, always
			// with invalid_client on mismatch.
			if(params.getOAuthClientObject() == null || params.getOAuthClientObject().getClientType() != OAuthConstants.OAuthClientType.CLIENTPORTAL_APP_JWT_LOGIN.getType()) {
				oauthErrorCode = OAuthErrorCode.invalid_client;
			}
		} catch (IAMException e1) {
			LOGGER.log(Level.SEVERE, "Exception while getting Client", e1);
			oauthErrorCode = OAuthErrorCode.invalid_client;
		} 
		catch (OAuthException e) {
			oauthErrorCode = e.getErrorCode();
		}
		
		if(oauthErrorCode == null) {
			
			if(params.getGrantType() == OAuthAccessGrantType.client_mobile_sso) {
				String jwtResponse = "-";
				try {
					// A portal listed in the block configuration is refused before any JWT is
					// read.
					if(AccountsConfiguration.CLIENT_USER_OAUTH_BLOCK_PORTAL_ID.checkCommaSpearatedList(reqZAID, false)) {
						throw new OAuthException(OAuthErrorCode.client_portal_blocked);
					}
					String url = null;
					
					String initialHandshakeValidation = OAuth2Util.getClientPropertyValue(params.getOAuthClientObject(), OAuthClientPropertiesConstants.INITIAL_HANDSHAKE_JWT_VALIDATION.getOAuthClientProperty());
					// The JWT comes straight from the jwt_token parameter when the property is
					// "true", or is "migratedclient" with that parameter present. Otherwise it is
					// fetched from the client's server.
					if((Util.isValid(initialHandshakeValidation) && "true".equals(initialHandshakeValidation)) ||
							("migratedclient".equalsIgnoreCase(initialHandshakeValidation)  && request.getParameter("jwt_token") != null)){
						jwtResponse = request.getParameter("jwt_token");
						// An empty parameter falls back to "-", which later fails JWT parsing as
						// invalid_request because it has no three dot-separated parts.
						jwtResponse = Util.isValid(jwtResponse) ? jwtResponse : "-";
					}
					else {
						// The request's redirect URI is preferred; otherwise the client's first
						// registered redirect URL is the server to ask.
						url = params.getRedirectUri() != null ? params.getRedirectUri() : params.getOAuthClientObject().getOAuthRedirectURL(0).getRedirectUrl();
						String user_token = request.getParameter("user_token");
						
						String connecturl = url+"?user_token="+URLEncoder.encode(user_token, "UTF-8");
	
						// Read and connect timeouts come from configuration, with defaults of
						// 60000 and 10000 ms. When nothing is returned, jwtResponse stays "-".
						byte[] bytes = CSUtil.connectAndGetAsBytes(connecturl, Integer.parseInt(AccountsConfiguration.getConfiguration("clientUserOAUth.ReadTimeOut", "60000")),
								Integer.parseInt(AccountsConfiguration.getConfiguration("clientUserOAUth.ConnectTimeOut", "10000")), true, true);
						if (bytes != null) {
							try {
								jwtResponse = new String(bytes, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								LOGGER.log(Level.WARNING, "Exception while geting from bytes", e);
							}
						}
					}
					// Throws on a bad signature, an unverified email or a bad time window, so no
					// user is looked up for an invalid token.
					JSONObject respJson = ClientUserOAuth.getJsonFromJWT(params.getOAuthClientObject(), jwtResponse);
					String userEmail = null;
					String mobile = null;
					String countryCode = null;
					// Email takes precedence; phone sign-in needs both phone_number and
					// country_code, and with neither the user stays null and the result is
					// invalid_user.
					if (respJson.has("email")){
						userEmail = respJson.getString("email");
					}
					else if(respJson.has("phone_number") && respJson.has("country_code")) {
						mobile = respJson.getString("phone_number");
						countryCode =  respJson.getString("country_code");
					}
					//look up the portal user, adding one when the portal allows it
					Account.User user = null;
					if(userEmail != null) {
						user = AuthenticationUtil.getUserWithSubResourceForClient(reqZAID,userEmail,true);
						// A new user is added only if the portal allows auto-add by JWT and has
						// room under its user limit. The lookup is then repeated so the created
						// record, with its sub-resources, is used.
						if(user == null && ClientPortalUtil.isAutoAddUserAllowedByJWT(portalID) && ClientPortalUtil.isUserAllowedForMaxUsers(reqZAID)) {
							Locale locale = request.getLocale();
							boolean autoConfirmAccount = ClientPortalUtil.isAutoConfirmAllowedByJWT(reqZAID,params.getOAuthClientObject());
							String zuid = ClientPortalUtil.addUser(reqZAID, userEmail, null, null, null, null, userEmail, null, null, Calendar.getInstance(locale).getTimeZone().getID(), request.getRemoteAddr(), IAMUtil.getDomain(url), Util.getUserAgent(request, 100), false,IdentityProvider.JWT.dbValue(),autoConfirmAccount);
								if(zuid != null) {
									user = AuthenticationUtil.getUserWithSubResourceForClient(reqZAID,userEmail,true);
								}
							// With a portal account in play, the new user is also made a member of
							// it under the resolved service name.
							if(reqZAAID != null) {
								ClientPortalUtil.addPortalAccountMember(zuid, reqZAAID, serviceName);
							}
						}
					}
					else if(mobile != null && countryCode != null) {
						user = AuthenticationUtil.getUserWithSubResourceForClient(reqZAID,mobile,false);
						if(user == null && ClientPortalUtil.isAutoAddUserAllowedByJWT(portalID) && ClientPortalUtil.isUserAllowedForMaxUsers(reqZAID)) {
							boolean autoConfirm = ClientPortalUtil.isAutoConfirmAllowedByJWT(reqZAID,params.getOAuthClientObject());
							String zuid = ClientPortalUtil.addMobileUser(reqZAID,null,null,mobile,countryCode, autoConfirm,IdentityProvider.JWT.dbValue());
							
							if(zuid != null) {
								user = AuthenticationUtil.getUserWithSubResourceForClient(reqZAID,mobile,false);
							}
							if(reqZAAID != null) {
								ClientPortalUtil.addPortalAccountMember(zuid, reqZAAID, serviceName);
							}
						}
					}
					if(user != null) {
						Account account = Accounts.getAccountURI(user.getParent().getZaid()).GET();
						// Only users whose parent account is of the CLIENT type may sign in here;
						// anything else throws invalid_account.
						if(account != null && account.getAccountType().equalsIgnoreCase(AccountType.CLIENT.name())) {
							AuthHeader ah = new AuthHeader();
							ah.setZuid(user.getZuid());
							ah.setOpenid(params.getClientId());
							AuthenticationParams authparamn = new AuthenticationParams(request);
							authparamn.setClientUser(true);
							AuthResponse authResponse = new AuthResponse(response, authparamn);
							@SuppressWarnings("deprecation")
							Authenticator auUtil = Authenticator.getInstance(account,user,authResponse,ah);
							// Runs the account's usual user checks, such as status and
							// restrictions; failures come back on authResponse, not as exceptions.
							auUtil.validateUser();
							if(authResponse.hasError()) {
								LOGGER.log(Level.SEVERE, "Invalid User - "+authResponse.getErrroCode());
								oauthErrorCode = OAuthErrorCode.invalid_user;
							}
							else {
								List<OAuthScopeDetails> oAuthscopedtails = params.getScopesDetail();
								List<ScopeDetails> scopeDetails = OAuthScope.getasScopeDetails(oAuthscopedtails);
								// An empty scope list is refused as invalid_scope; otherwise the
								// scopes are approved and then a refresh token is issued for them.
								if(scopeDetails != null && !scopeDetails.isEmpty()) {
									OAuth2Util.addApprovedScopeToUser(USERAPI.getUserFromZUID(user.getZuid()),params.getOAuthClientObject().getClientZid(), scopeDetails, request.getRemoteAddr(),params.getUserAgent(240));
									oAuthResponse = OAuth2Util.generateRefreshToken(user.getZuid(),user.getParent().getZaid(),params);
								}
								else {
									oauthErrorCode = OAuthErrorCode.invalid_scope;
								}
							}
						}
						else {
							throw new  OAuthException(OAuthErrorCode.invalid_account);
						}
					}
					else {

						oauthErrorCode = OAuthErrorCode.invalid_user;
					}
					// Records the outcome for logging before the shared error handling below
					// builds the response.
					if(oauthErrorCode == null) {
						LogsThreadLocal.setTokenCreationStatus("true");
					}
					else {
						LogsThreadLocal.setTokenCreationStatus(oauthErrorCode.getDescription());
					}
				}
				catch (ResourceException e) {
					LOGGER.log(Level.SEVERE, "Exception while getting AccessToken", e);
					oauthErrorCode = OAuthErrorCode.general_error;
				}
				catch (OAuthException e) {
					LOGGER.log(Level.SEVERE, "Exception while getting AccessToken", e);
					oauthErrorCode = e.getErrorCode();
				}
				catch (JSONException e) {
					LOGGER.log(Level.SEVERE, "Exception while getting AccessToken", e);
					oauthErrorCode = OAuthErrorCode.general_error;
				}
			}
			else {
				oauthErrorCode = OAuthErrorCode.invalid_grant;
			}
		}
		if(oauthErrorCode != null || oAuthResponse == null) {
			oAuthResponse = new OAuthResponse();
			oAuthResponse.setState(params.getState());
			oAuthResponse.setErrorMessage(oauthErrorCode);
		}
		oAuthResponse.getCommitResponse(response, true);
	}
	
	/**
	 * Reads the client's shared key and decodes the JWT with it, then passes any jti claim to
	 * validateJWTID. Every failure other than an OAuthException is logged and reported as
	 * general_error.
	 */
	public static JSONObject getJsonFromJWT(OAuthClient oauthclient, String jwtString) throws OAuthException {
		try {
			String key = OAuth2Util.getClientPropertyValue(oauthclient, OAuthClientPropertiesConstants.CLIENT_SHARED_KEY.getOAuthClientProperty());
			JSONObject respJson = getJsonFromJWT(key,jwtString);
			if(respJson.has("jti")) {
				validateJWTID(respJson.getString("jti"));
			}
			return respJson;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while getting from JWT",e);
			if(e instanceof OAuthException) {
				throw e;
			}
			throw new OAuthException(OAuthErrorCode.general_error);
		}
	}
	
	/**
	 * Splits a compact JWT into header, payload and signature and decodes the payload. It checks
	 * the HMAC over "header.payload", requires email_verified to be true, then applies the time
	 * checks. For example "a.b" has two pieces and gives invalid_request.
	 */
	public static JSONObject getJsonFromJWT(String key, String jwtString) throws OAuthException {
		try {
			String[] pieces = jwtString.split(Pattern.quote("."));
			if(pieces.length != 3) {
				throw new OAuthException(OAuthErrorCode.invalid_request);
			}
			// The payload is parsed before the signature is checked, so a malformed payload fails
			// as general_error even when the signature would not match.
			byte[] decodedJsonPayLoad = CodecUtil.BASE64_DECODE(pieces[1]);
			String jsonPayloadStr = new String(decodedJsonPayLoad, "UTF-8");
			JSONObject jsonPayLoad = new JSONObject(jsonPayloadStr);
			boolean isSignatureVerified = verifySignature(key,pieces[2],pieces[0]+"."+pieces[1]);
			if(!isSignatureVerified) {
				throw new OAuthException(OAuthErrorCode.verification_failed);
			}
			// optBoolean is false when the claim is missing, so a token without email_verified is
			// refused as unconfirmed_user.
			if(!jsonPayLoad.optBoolean("email_verified")) {
				throw new OAuthException(OAuthErrorCode.unconfirmed_user);
			}
			return verifyTimeCriteria(jsonPayLoad);
		} catch (UnsupportedEncodingException e) {
			LOGGER.log(Level.WARNING, "Exception while getting from JWT",e);
			throw new OAuthException(OAuthErrorCode.verification_failed);
		}
		catch (JSONException e) {
			LOGGER.log(Level.WARNING, "Exception while getting from JWT",e);
			throw new OAuthException(OAuthErrorCode.general_error);
		}
	}

	/**
	 * Requires a start claim (nbf, iat or not_before) and an end claim (exp or not_after) and
	 * checks the current time against them. The payload is returned only if every check passes.
	 */
	private static JSONObject verifyTimeCriteria(JSONObject jsonPayLoad) throws OAuthException {
		
		if((jsonPayLoad.has("not_before") || jsonPayLoad.has("nbf") || jsonPayLoad.has("iat")) && (jsonPayLoad.has("not_after") || jsonPayLoad.has("exp"))) {
			
			// nbf wins; when it is 0 or -1, iat is used if present, and only without iat is
			// not_before used. not_before and not_after are millisecond values converted to
			// seconds by dividing by 1000.
			long fromTime = jsonPayLoad.optLong("nbf");
			if((fromTime == 0 || fromTime == -1) && jsonPayLoad.has("iat")) {
				fromTime = jsonPayLoad.optLong("iat");
			}
			else if((fromTime == 0 || fromTime == -1) && jsonPayLoad.has("not_before")) {
				fromTime = jsonPayLoad.optLong("not_before")/1000;
			}
			// exp is in seconds; not_after is used only when exp is missing, 0 or -1, e.g.
			// not_after 2000000 gives toTime 2000.
			long toTime = jsonPayLoad.optLong("exp");
			if((toTime == 0 || toTime == -1) && jsonPayLoad.has("not_after")) {
				toTime = jsonPayLoad.optLong("not_after")/1000;
			}
			// optLong yields 0 for a missing or non-numeric claim, so a window that cannot be
			// resolved is rejected here.
			if(fromTime == -1 || fromTime == 0 || toTime == -1 || toTime == 0) {
				throw new OAuthException(OAuthErrorCode.invalid_timestamp);
			}
			long currentTime = System.currentTimeMillis()/1000;
			// Compared in epoch seconds; a token whose start is still ahead or whose end has
			// passed is reported as expired.
			if(fromTime > currentTime || toTime < currentTime ) {
				throw new OAuthException(OAuthErrorCode.expired);
			}
			if((toTime - fromTime) > JWT_EXPIRY_TIME) {
				throw new OAuthException(OAuthErrorCode.invalid_timestamp);
			}
			return jsonPayLoad;
		}
		throw new OAuthException(OAuthErrorCode.invalid_timestamp);
	}

	/**
	 * Computes HMAC-SHA256 over header and payload with the key's bytes and compares it with the
	 * signature in unpadded base64url form. Surrounding whitespace on the signature is ignored.
	 * Any exception, for example a null key, returns false.
	 */
	public static boolean verifySignature(String key, String sign, String jwsPayloadWithHeader) {
		try {
			final SecretKey macKey = new SecretKeySpec(key.getBytes(), "HmacSHA256");
			final Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(macKey);
			byte[] digest = mac.doFinal(jwsPayloadWithHeader.getBytes());
			String sig = Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
			if(!sig.equals(sign.trim())) {
				return false;
			}
		}
		catch (Exception ex){
			LOGGER.log(Level.WARNING, "Exception while verifying public key", ex);
			return false;
		}
		return true;
	}
	
	public static void validateJWTID(String jti) throws OAuthException {
		//JWT IDs are not checked
	}
	
	/**
	 * Browser-facing counterpart of the mobile JWT sign-in. It checks the caller's Origin against
	 * the client's JavaScript domains, signs the portal user in from a JWT and returns an access
	 * token. It can also hand that token to a widget ticket.
	 */
	public void handelClientTokenRemoteLogin() throws IOException {
		OAuthResponse oAuthResponse = null;
		String groupID = OAuth2Util.getAppGroupIDFromClientZID(params.getClientId());
		params.setClientUser(true);
		int orgType = params.getOrgType();
		String serviceName = null;
		if(orgType != -1){
			serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType,true,true);			
		}
		// Same portal resolution as the mobile flow: the portal account ID, if valid, is used for
		// the group and auto-add checks.
		String reqZAID = ClientPortalUtil.getCurrentZAID();
		
		String reqZAAID = ClientPortalUtil.getCurrentZAAID();
		
		String portalID = reqZAID;
		if(Util.isValid(reqZAAID)) {
			portalID = reqZAAID;
		}
		if (oauthErrorCode==null&&(portalID==null||!params.isValidGroupID(groupID, portalID))){
			oauthErrorCode = OAuthErrorCode.invalid_client;
		}
		OAuthClient client = null;
		try {
			client = params.getOAuthClientObject();
			// Only the remote client-OAuth portal client type is accepted.
			if(client.getClientType() != OAuthConstants.OAuthClientType.EXTERNAL_CLIENTPORTAL_REMOTE_CLIENTOAUTH.getType()) {
				oauthErrorCode = OAuthErrorCode.invalid_client;
			}
		} catch (IAMException e1) {
			LOGGER.log(Level.SEVERE, "Exception while getting Client", e1);
			oauthErrorCode = OAuthErrorCode.invalid_client;
		} 
		catch (OAuthException e) {
			oauthErrorCode = e.getErrorCode();
		}
		
		if(oauthErrorCode == null && client != null) {
			boolean responseheaderaded = false;
			try {
				// CORS gate: the Origin header is normalised with computeAutoPermaLink and
				// compared, ignoring case, with each registered domain's stored form. A match is
				// echoed back as the allowed origin.
				String originHeader = request.getHeader("origin"); //No I18N
				if(originHeader != null) {
					String originHeaderApl = AccountsUtil.computeAutoPermaLink(originHeader);
					OAuthJavaScriptDomains reqDomain = null;
					List<OAuthJavaScriptDomains> Domainlist = client.getOAuthJavaScriptDomainsList();
					for(OAuthJavaScriptDomains Domain : Domainlist) {
						if(Domain.getDomainApl().equalsIgnoreCase(originHeaderApl)) {
							reqDomain = Domain;
							break;
						}
						
					}
					if(reqDomain != null) {
						response.setHeader("Access-Control-Allow-Origin", originHeader);
						responseheaderaded = true;
					}
				}
			}
			catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while stting cors Origin", e);
			}
			// A missing Origin, no matching domain or an exception while matching all end as
			// invalid_client.
			if(!responseheaderaded) {
				oauthErrorCode = OAuthErrorCode.invalid_client;
			}
		}
		
		if(oauthErrorCode == null) {
			if(params.getGrantType() == OAuthAccessGrantType.remote_token) {
				String jwtResponse = "-";
				try {
					OAuthRedirectURL url = null;
					String user_token = request.getParameter("user_token");
					
					String initialHandshakeValidation = OAuth2Util.getClientPropertyValue(params.getOAuthClientObject(), OAuthClientPropertiesConstants.INITIAL_HANDSHAKE_JWT_VALIDATION.getOAuthClientProperty());
					if((Util.isValid(initialHandshakeValidation) && "true".equals(initialHandshakeValidation)) ||
							("migratedclient".equalsIgnoreCase(initialHandshakeValidation)  && request.getParameter("jwt_token") != null)){
						jwtResponse = request.getParameter("jwt_token");
						jwtResponse = Util.isValid(jwtResponse) ? jwtResponse : "-";
					}
					else {
						// Without a direct jwt_token, the JWT is fetched from the client's first
						// registered redirect URL, with 60-second read and connect timeouts.
						url = client.getOAuthRedirectURL(0);
						String connecturl = url.getRedirectUrl()+"?user_token="+URLEncoder.encode(user_token, "UTF-8");
						byte[] bytes = CSUtil.connectAndGetAsBytes(connecturl, 60000,60000,true, true);
						if (bytes != null) {
							try {
								jwtResponse = new String(bytes, "UTF-8");
							}
							catch (UnsupportedEncodingException e) {
								LOGGER.log(Level.WARNING, "Exception while geting from bytes", e);
							}
						}
					}
					JSONObject respJson = ClientUserOAuth.getJsonFromJWT(params.getOAuthClientObject(), jwtResponse);
					String userEmail = null;
					String mobile = null;
					String countryCode = null;
					if (respJson.has("email")){
						userEmail = respJson.getString("email");
					}
					else if(respJson.has("phone_number") && respJson.has("country_code")) {
						mobile = respJson.getString("phone_number");
						countryCode =  respJson.getString("country_code");
					}
					// optString gives "" when the claim is missing, so widgetTicket is never null;
					// an empty ticket splits into one piece and is skipped below.
					String widgetTicket = respJson.optString("widget_ticket");
					//look up the portal user, adding one when the portal allows it
					Account.User user = null;
					if(userEmail != null) {
						user = AuthenticationUtil.getUserWithSubResourceForClient(reqZAID,userEmail,true);
						if(user == null && ClientPortalUtil.isAutoAddUserAllowedByJWT(portalID) && ClientPortalUtil.isUserAllowedForMaxUsers(reqZAID)) {
							Locale locale = request.getLocale();
							boolean autoConfirmAccount = ClientPortalUtil.isAutoConfirmAllowedByJWT(reqZAID,params.getOAuthClientObject());
							// The sign-up domain comes from the fetch URL only when one was used;
							// with a directly supplied JWT it is null.
							String zuid = ClientPortalUtil.addUser(reqZAID, userEmail, null, null, null, null, userEmail, null, null, Calendar.getInstance(locale).getTimeZone().getID(), request.getRemoteAddr(), url != null ? IAMUtil.getDomain(url.getRedirectUrl()) : null, Util.getUserAgent(request, 100), false,IdentityProvider.JWT.dbValue(),autoConfirmAccount);
							if(zuid != null) {
								user = AuthenticationUtil.getUserWithSubResourceForClient(reqZAID,userEmail,true);
							}
							if(reqZAAID != null) {
								ClientPortalUtil.addPortalAccountMember(zuid, reqZAAID, serviceName);
							}
						}
					}
					else if(mobile != null && countryCode != null) {
						user = AuthenticationUtil.getUserWithSubResourceForClient(reqZAID,mobile,false);
						if(user == null && ClientPortalUtil.isAutoAddUserAllowedByJWT(portalID) && ClientPortalUtil.isUserAllowedForMaxUsers(reqZAID)) {
							boolean autoConfirm = ClientPortalUtil.isAutoConfirmAllowedByJWT(reqZAID,params.getOAuthClientObject());
							String zuid = ClientPortalUtil.addMobileUser(reqZAID,null,null,mobile,countryCode, autoConfirm,IdentityProvider.JWT.dbValue());
							if(zuid != null) {
								user = AuthenticationUtil.getUserWithSubResourceForClient(reqZAID,mobile,false);
							}
							if(reqZAAID != null) {
								ClientPortalUtil.addPortalAccountMember(zuid, reqZAAID, serviceName);
							}
						}
					}
					if(user != null) {
						Account account = Accounts.getAccountURI(user.getParent().getZaid()).GET();
						if(account != null && account.getAccountType().equalsIgnoreCase(AccountType.CLIENT.name())) {
							AuthHeader ah = new AuthHeader();
							ah.setZuid(user.getZuid());
							ah.setOpenid(params.getClientId());
							AuthenticationParams authparamn = new AuthenticationParams(request);
							authparamn.setClientUser(true);
							AuthResponse authResponse = new AuthResponse(response, authparamn);
							@SuppressWarnings("deprecation")
							Authenticator auUtil = Authenticator.getInstance(account,user,authResponse,ah);
							auUtil.validateUser();
							if(authResponse.hasError()) {
								LOGGER.log(Level.SEVERE, "Invalid User - "+authResponse.getErrroCode());
								oauthErrorCode = OAuthErrorCode.invalid_user;
							}
							else {
								String zuid = user.getZuid();
								List<OAuthScopeDetails> oAuthscopedtails = params.getScopesDetail();
								List<ScopeDetails> scopeDetails = OAuthScope.getasScopeDetails(oAuthscopedtails);
								// Here a non-null but empty scope list is still approved, and the
								// access token is issued without an invalid_scope check.
								if(scopeDetails != null) {
									OAuth2Util.addApprovedScopeToUser(USERAPI.getUser(IAMUtil.getLong(user.getZuid())),params.getOAuthClientObject().getClientZid(), scopeDetails, request.getRemoteAddr(),params.getUserAgent(240));
								}
								
								// The default access-token life is 3600000 ms, one hour. A
								// token_expiry claim replaces it only if it is longer and at most
								// ACCESS_MAX_EXPIRY_TIME; 7200000 is used, while 1800000 or
								// 50000000 leave one hour.
								long expiry = 3600000L;
								if(respJson.has("token_expiry")) {
									long udefinedExpiry = respJson.optLong("token_expiry");
									if(udefinedExpiry > expiry && udefinedExpiry <= ACCESS_MAX_EXPIRY_TIME) {
										expiry = udefinedExpiry;
									}
									
								}
								oAuthResponse = OAuth2Util.generateAccessForClientSideOAuth(params,zuid,reqZAID,expiry);
								if(widgetTicket != null) {
									// A widget ticket of three dash-separated parts whose first
									// part is a user ID links the new access token to that user's
									// token pair. The pair is found by user_token, and any access
									// token it held before is revoked.
									String[] tokens = widgetTicket.split("-");
									if(tokens.length == 3) {
										String zohoZuid = tokens[0];
										User zohoUser = USERAPI.getUser(Long.parseLong(zohoZuid));
										if(zohoUser != null) {
											if(Util.isValid(user_token)) {
												TokenPairAuthToken tpat = Accounts.getTokenPairAuthTokenURI(zohoUser.getZaid(), Long.valueOf(zohoUser.getZUID()), "_@DOUBLE_SLASH@", user_token).GET();
												if(tpat != null) {
													String oldAccessToken = Authenticator.addOrUpdateTokenPairAuthtokenDetails(zohoUser.getZaid(), zohoUser.getZuid(), tpat.getParent().getToken(), widgetTicket, oAuthResponse.getGrantToken());
													if(oldAccessToken != null) {
														OAuth2Util.deleteAccessToken(oldAccessToken, false, OAuthTokenRevokeReason.widget_ticket_revoke);
													}
												}
											}
										}
									}
								}
							}
						}
						else {
							throw new  OAuthException(OAuthErrorCode.invalid_account);
						}
					}
					else {
						oauthErrorCode = OAuthErrorCode.invalid_user;
					}
				}
				catch (ResourceException e) {
					LOGGER.log(Level.SEVERE, "Exception while getting AccessToken", e);
					oauthErrorCode = OAuthErrorCode.general_error;
				}
				catch (OAuthException e) {
					LOGGER.log(Level.SEVERE, "Exception while getting AccessToken", e);
					oauthErrorCode = e.getErrorCode();
				}
				catch (JSONException e) {
					LOGGER.log(Level.SEVERE, "Exception while getting AccessToken", e);
					oauthErrorCode = OAuthErrorCode.general_error;
				}
			}
			else {
				oauthErrorCode = OAuthErrorCode.invalid_grant;
			}
		}
		if(oauthErrorCode == null) {
			LogsThreadLocal.setTokenCreationStatus("true");
		}
		else {
			LogsThreadLocal.setTokenCreationStatus(oauthErrorCode.getDescription());
		}
		if(oauthErrorCode != null || oAuthResponse == null) {
			oAuthResponse = new OAuthResponse();
			oAuthResponse.setState(params.getState());
			oAuthResponse.setErrorMessage(oauthErrorCode);
		}
		// Commits in the remote-token format, unlike the other handlers, which use
		// getCommitResponse.
		oAuthResponse.commitRemoteUserTokenRequest(response);
	}
	
	/**
	 * Exchanges a verified mobile app's auth token for a refresh and access token pair. The client
	 * credentials are returned encrypted with the ss_id parameter. The auth token is deleted once
	 * the tokens exist.
	 */
	public void handelAuthToOAuth() throws IOException {
		OAuthResponse oAuthResponse = new OAuthResponse();
		if(oauthErrorCode == null) {
			try {
				// The app_verify proof is checked against the parent client ID first; any failure
				// commits an error response at once.
				OAuthMobileSSOUtil.verifyMobileAppRequest(request.getParameter("app_verify"), params.getParentClientId(),true,Boolean.parseBoolean(request.getParameter("is_new_encr")));
			}
			catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while verifying the app", e);
				if(e instanceof OAuthException) {
					oAuthResponse.setErrorMessage(((OAuthException)e).getErrorCode());
				}
				else {
					oAuthResponse.setErrorMessage(OAuthErrorCode.general_error);
				}
				oAuthResponse.getCommitResponse(response, true);
				return;
			}
			try {
				// Without the configured auth-token scopes property nothing is exchanged; the
				// method logs it and falls through to commit a response with no tokens.
				String authtokenScopes = OAuth2Util.getClientPropertyValue(params.getOAuthClientObject(), OAuthClientPropertiesConstants.AUTH_TO_OAUTH_AUTHTOKENSCOPES.getOAuthClientProperty());
				if(authtokenScopes != null) {
					String[] configuredScopes = authtokenScopes.split(",");
					String authToken = request.getParameter("authToken");
					// The auth token must have three dot-separated parts; the first two form its
					// lookup key, and the second is used as the user's ZUID below.
					String[] authTokenSplit = authToken.split("\\.");
					if(authTokenSplit.length != 3) {
						 throw new OAuthException(OAuthErrorCode.invalid_authtoken);
					}
					AuthToken token= (AuthToken) Accounts.getAuthTokenURI(authTokenSplit[0], authTokenSplit[1],authToken)
											.addSubResource(Accounts.RESOURCE.AUTHTOKENSCOPE.table()).getQueryString()
											.setCriteria(new Criteria(Accounts.RESOURCE.AUTHTOKEN.TOKEN_TYPE, TokenType.authtoken.dbValue())).build().GET();
					if(token == null) {
						throw new OAuthException(OAuthErrorCode.invalid_authtoken);
					}		
					// The token's scopes must match the configured list exactly in count and
					// membership.
					if(!checkForScopeForAuthToken(authTokenSplit[1],configuredScopes,token.getAuthTokenScopeList())) {
						throw new OAuthException(OAuthErrorCode.invalid_scoped_token);
					}
					
					// The key pair's private key signs the refresh token, and its public key
					// encrypts the client secret before that result is encrypted again with ss_id.
					KeyPair keyPair = OAuth2Util.getCertificate();
					String privateKey = CodecUtil.BASE64_ENCODE(keyPair.getPrivate().getEncoded());
					String publicKey = CodecUtil.BASE64_ENCODE(keyPair.getPublic().getEncoded());
					String selfEncrypedclientSecret = OAuth2Util.encrypt(params.getOAuthClientObject().getClientSecret(), publicKey);
					String encryptedClientID = OAuth2Util.encrypt(params.getClientId(), request.getParameter("ss_id"));
					String encryptedClientSecret = OAuth2Util.encrypt(selfEncrypedclientSecret, request.getParameter("ss_id"));
					User user = USERAPI.getUserFromZUID(authTokenSplit[1]);
					
					String refreshToken = OAuth2Util.generateRefreshToken(authTokenSplit[1], user.getZaid(), params.getScopesDetail(), params, privateKey,null);
					List<ScopeDetails> scopeDetail = OAuthScope.getasScopeDetails(params.getScopesDetail());
					OAuth2Util.addApprovedScopeToUser(user,params.getOAuthClientObject().getClientZid(),scopeDetail, request.getRemoteAddr(), request.getHeader("User-Agent")); 
					// The access token is tied to the refresh token by its hash and records the
					// auth token it came from.
					String accessToken = OAuthDBUtil.generateAccessToken(scopeDetail, user, params.getOAuthClientObject(), OAuth2Util.getTokenHash(refreshToken, false), request.getRemoteAddr(), request.getHeader("User-Agent"), authToken,OAuthConstants.OAuthAuditOpeation.GENERATE_ACCESSTOK_GRANT);
					
					//delete authToken
					Accounts.getAuthTokenURI(authTokenSplit[0], authTokenSplit[1], authToken).getQueryString()
								.setCriteria(new Criteria(Accounts.RESOURCE.AUTHTOKEN.TOKEN_TYPE, TokenType.authtoken.dbValue())).build().DELETE();
								
					oAuthResponse.setRefreshToken(refreshToken);
					oAuthResponse.setAccessToken(accessToken);
					oAuthResponse.setTokenType(OAuthConstants.OAuthTokenType.Bearer);
					oAuthResponse.isExpiresInMilliSeconds(true);
					// One hour, given in milliseconds as set just above.
					oAuthResponse.setExpires(Long.valueOf(3600000L).intValue());			
					// The encrypted client secret and client ID are added to the standard token
					// JSON and written directly, bypassing getCommitResponse.
					JSONObject job = ((JSONObject)oAuthResponse.getResponseMessage());
					job.put("gt_sec",encryptedClientSecret);
					job.put("ga_id",encryptedClientID);
					
					response.setContentType("application/json");
					response.getOutputStream().print(job.toString());
					return;
				}
				LOGGER.log(Level.SEVERE, "Auth token scopes not configured in client ");				
			}
			catch (OAuthException e) {
				oAuthResponse.setErrorMessage(e.getErrorCode());
			}
			catch (ResourceException e) {
				LOGGER.log(Level.WARNING, "Exception while auth to oauht ", e);
				oAuthResponse.setErrorMessage(OAuthErrorCode.general_error);
			}
		}
		else {
			oAuthResponse.setErrorMessage(oauthErrorCode);
		}
		oAuthResponse.getCommitResponse(response, true);
	}
	
	/**
	 * True when the auth token carries exactly the configured scopes. Each configured entry is
	 * "a/b" and is resolved to a scope ID with b as the first argument and a as the second. Any
	 * exception, such as an entry without "/", gives false.
	 */
	public static boolean checkForScopeForAuthToken(String zuid, String[] configuredScopes, List<AuthTokenScope> authtokenScope) {
		// Counts must match first, e.g. two configured scopes against three token scopes fails
		// without any lookup.
		if(configuredScopes.length != authtokenScope.size()) {
			return false;
		}
	
		try {
			List<String> authtokenScopeIds = new ArrayList<String>();
			for(AuthTokenScope s : authtokenScope) {
				authtokenScopeIds.add(String.valueOf(s.getScopeId()));
			}
			for(String scope : configuredScopes) {
				String[] scoepSplit = scope.split("/");
				int scopeId = ProtoUtil.getScopeID(scoepSplit[1], scoepSplit[0], false, true, Long.parseLong(zuid));
				if(!authtokenScopeIds.contains(String.valueOf(scopeId))) {
					return false;
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while getting scope id ", e);
			return false;
		}
		return true;
	}
	
	/**
	 * Signs a user in to a mobile app from a federated ID token sent in the authorization header.
	 * The user is updated or created in the portal account, and a refresh token is returned for
	 * the requested scopes.
	 */
	public void handelNativeMobileAppToken() throws IOException {
		OAuthResponse oAuthResponse = new OAuthResponse();
		if(params.getGrantType() == OAuthAccessGrantType.native_mobile_token) {
			String idToken = request.getHeader("authorization");
			try {
				if (idToken == null) {
					LOGGER.log(Level.INFO, "idToken null");
					throw new OAuthException(OAuthErrorCode.invalid_request);
				}
				// The header must be exactly "<scheme> <token>" with a single space; the scheme is
				// one of the two accepted words, in any letter case.
				String[] idTokenSplit = idToken.split(" ");
				if (idTokenSplit.length != 2) {
					LOGGER.log(Level.INFO, "request header is invalid");
					throw new OAuthException(OAuthErrorCode.invalid_request);
				}
				if (!idTokenSplit[0].equalsIgnoreCase("zoho-jwt") && !idTokenSplit[0].equalsIgnoreCase("bearer")) {
					LOGGER.log(Level.INFO, "request header format incorrect");
					throw new OAuthException(OAuthErrorCode.invalid_request);
				}
				idToken = idTokenSplit[1];
				// Only the external mobile client type may use native sign-in.
				if(params.getOAuthClientObject().getClientType() != OAuthConstants.OAuthClientType.EXTERNA_MOBILE.getType()) {
					throw new OAuthException(OAuthErrorCode.invalid_client);
				}
				ClientOpenIDConsumer clientcons = ClientOpenIDConsumer.getInstance(request,response,ClientOpenIDConsumer.ClientFederatedDetails.GOOGLE);
				if(clientcons == null) {
					// When no consumer instance is available the method returns without committing
					// a response here.
					return;
				}
				String reqZAID = ClientPortalUtil.getCurrentZAID();
				Account.User user = null;
				String configuredClientId = OAuth2Util.getClientPropertyValue(params.getOAuthClientObject(), OAuthClientPropertiesConstants.GOOGLE_NATIVE_CLIENT_ID.getOAuthClientProperty());
				// The ID token is checked against the client's configured native client ID for the
				// request's portal.
				ClientFederatedConsumerDetails cosDet=clientcons.handleNativeResponse(reqZAID, idToken, configuredClientId);
				if(cosDet != null) {
					String emailAddress=cosDet.getEmailAddress();
					user=cosDet.getUser();
					Account acc=clientcons.getAccount();				
					// A known user has their details refreshed; an unknown one is added to the
					// portal account from the token's details.
					if(user!=null)
					{
						clientcons.updateAndGetUser(acc.getZaid(),user, emailAddress,cosDet.getIsEmailUser(), cosDet, clientcons.getIDP());
					}
					if(user == null) {
						user = clientcons.addnewUser(acc.getZaid(),emailAddress, cosDet, clientcons, clientcons.getIDP(), request);
					}
				}
				List<OAuthScopeDetails> oAuthscopedtails = params.getScopesDetail();
				List<ScopeDetails> scopeDetails = OAuthScope.getasScopeDetails(oAuthscopedtails);
				// At least one requested scope is required; an empty list is refused as
				// invalid_scope before anything is approved.
				if(scopeDetails == null || scopeDetails.isEmpty()) {
					throw new OAuthException(OAuthErrorCode.invalid_scope);
				}
				OAuth2Util.addApprovedScopeToUser(USERAPI.getUser(IAMUtil.getLong(user.getZuid())),params.getOAuthClientObject().getClientZid(), scopeDetails, request.getRemoteAddr(),params.getUserAgent(240));
				oAuthResponse = OAuth2Util.generateRefreshToken(user.getZuid(),user.getParent().getZaid(),params);
			}
			catch (JSONException ex) {
				LOGGER.log(Level.SEVERE,"JSON Exception ",ex);    //No I18N
				oAuthResponse.setErrorMessage(OAuthErrorCode.invalid_request);
			}
			catch (ResourceException e) {
				LOGGER.log(Level.SEVERE, "Exception while getting user ", e);
				// An IAMException with code A101 is reported to the app as expired; other resource
				// failures become general_error.
				if(e instanceof IAMException && ((IAMException)e).getErrorCode().equals(IAMErrorCode.A101.name())) {
					oAuthResponse.setErrorMessage(OAuthErrorCode.expired);
				}
				else {
					oAuthResponse.setErrorMessage(OAuthErrorCode.general_error);
				}
			}
			catch (OAuthException e) {
				LOGGER.log(Level.SEVERE, "OAuth Exception ", e); //No I18N 
				oAuthResponse.setErrorMessage(e.getErrorCode());
			}
			catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while getting user ", e);
				oAuthResponse.setErrorMessage(OAuthErrorCode.general_error);
			}
		}
		else {
			oAuthResponse.setErrorMessage(OAuthErrorCode.invalid_grant);
		}
		oAuthResponse.isExpiresInMilliSeconds(true);
		oAuthResponse.getCommitResponse(response, true);
	}
	
	/**
	 * Returns profile fields as JSON, with HTTP 401 and an error field on failure. With no current
	 * user, it accepts client credentials in basic auth and an OAuth token parameter, but only for
	 * portals in the configured list.
	 */
	public void getProfileInfo() throws IOException {
		User user = IAMUtil.getCurrentUser();
		try {
			JSONObject jobj = new JSONObject();
			// Stays the default error unless a user is found, so unlisted portals, non-basic
			// headers and unexpected exceptions all end as 401 with this value.
			String error = "INVALID_OAUTHTOKEN";
			if(user != null) {
				jobj.put("Email", user.getContactEmail());
				jobj.put("First_Name", user.getFirstName());
				jobj.put("Last_Name", user.getLastName());
				jobj.put("Display_Name", user.getDisplayName());
				jobj.put("ZUID", user.getZuid());
				error = null;
			}
			else {
				// Only portal IDs in this configured list may use the client-credential fallback.
				List<String> portalsConfigured = (List<String>) AccountsConfiguration.getConfigurationTyped("param.oauth.support.portal.id", new ArrayList<String>());
				String currentPortalId = IAMUtil.getCurrentClientPortal();
				if(portalsConfigured != null && portalsConfigured.contains(currentPortalId)) {
					final AuthHeader header = AuthenticationProviderImpl.getAuthrizationHeader(request);
					if(header.getScheme() == AuthHeader.Scheme.basic) {
						String clientId = header.getUsername();
						String clientSecret = header.getPassword();
						String oauthtoken = request.getParameter("token");
						try {
							final ActionRule rule = (ActionRule) request.getAttribute("urlrule");
							OAuthClient client = oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId),clientId,false);
							// The client secret from the basic header must equal the stored secret
							// exactly.
							if(client == null || !client.getClientSecret().equals(clientSecret)) {
								throw new OAuthException(OAuthErrorCode.invalid_client_secret);
							}
							// The token is first checked against the URL rule's scopes and
							// operation. If that yields nothing, it is loaded with the same
							// arguments as a fallback.
							OAuthToken token = OAuthTokenManager.getTicket(oauthtoken, rule.getOAuthScopeList(), null, "AaaServer", request.getRemoteAddr(), request, rule.getOperationType(), IAMUtil.getCurrentClientPortal(), header.getOAuthBearerType(), null);
							if(token == null) {
								token = OAuthTokenManager.loadOAuthToken(oauthtoken, rule.getOAuthScopeList(), null, "AaaServer", request.getRemoteAddr(), request, rule.getOperationType(), IAMUtil.getCurrentClientPortal(), header.getOAuthBearerType(), null);
							}
							if(token == null) {
								throw new OAuthException(OAuthErrorCode.invalid_code);
							}
							if(token.getUser() == null) {
								throw new OAuthException(OAuthErrorCode.invalid_code);
							}
							jobj.put("Email", token.getUser().getContactEmail());
							jobj.put("First_Name", token.getUser().getFirstName());
							jobj.put("Last_Name", token.getUser().getLastName());
							jobj.put("Display_Name", token.getUser().getDisplayName());
							// This path names the ID field user_id, while the signed-in path above
							// uses ZUID.
							jobj.put("user_id", token.getUser().getZuid());
							error = null;
							Invoker.setCurrentUserToLogs(token.getUser().getZuid(), String.valueOf(token.getUser().getZOID()), request.getRemoteAddr(), request.getHeader("User-Agent"));
						}
						catch (OAuthException e) {
							// The error's security code is preferred; the enum name is used when
							// it has none.
							error = e.getErrorCode().getSecurityErrorCode() != null ? e.getErrorCode().getSecurityErrorCode() : e.getErrorCode().name();
						}
						catch (Exception e) {
							LOGGER.log(Level.SEVERE, "Exception while getting oauthtoken",e);
						}
					}
				}
			}
			if(error != null) {
				response.setStatus(401);
				jobj.put("error", error);
			}
			response.setContentType("application/json");
			response.getWriter().write(jobj.toString());
		}
		catch (JSONException e) {
			response.getWriter().write("Error User");
		}
	}
	
	/**
	 * Ends a portal session on an OpenID back-channel logout request. A verified logout_token
	 * identifies the user by its subject and the session by its sid claim, and that session's
	 * token is deleted. The reply is 200 on success and 400 on lookup or verification exceptions.
	 * 501 is sent when the token fails verification or no session matches.
	 */
	public void handelBackChannelLogout() throws IOException {
		String logoutToken = request.getParameter("logout_token");
		try {
			DecodedJWT decodedJWT = new DecodedJWT(logoutToken);
			if(JWT.verify(new DefaultJWTVerifier(), decodedJWT, null)) {
				// The events claim must contain the back-channel logout event member; otherwise
				// the request fails with JWT101 and a 400.
				Map<String,String> event = decodedJWT.getPayload().getClaim(OIDCClaims.EVENTS.getName(), new HashMap<String,String>());
				if(event == null) {
					throw new IAMException(IAMErrorCode.JWT101);
				}
				if(event.get("http://schemas.openid.net/event/backchannel-logout") == null) {
					throw new IAMException(IAMErrorCode.JWT101);
				}
				String openId = decodedJWT.getPayload().getSubject();
					OpenId userId = Accounts.getOpenIdURI(IAMUtil.getCurrentClientPortal(), "_@DOUBLE_SLASH@", openId).GET();
					String sid = decodedJWT.getPayload().getClaim(OIDCClaims.SESSION_ID.getName(), new String());
					// The sid claim is looked up as a session index of the user found by open ID;
					// its parent row is the session token deleted below.
					SamlAppSessionIndex appSessionIdx = Accounts.getSamlAppSessionIndexURI(IAMUtil.getCurrentClientPortal(), userId.getParent().getZuid(), "_@DOUBLE_SLASH@", sid).GET();
					if(appSessionIdx != null) {
						Accounts.getUserAllDomainsTokenURI(appSessionIdx.getParent().getZaid(), appSessionIdx.getParent().getZuid(), appSessionIdx.getParent().getToken()).DELETE();
						response.setStatus(200);
						return;
					}
			}
		} catch (IAMException e) {
			LOGGER.log(Level.SEVERE, "Exception while verifying jwt token ", e);
			response.sendError(400);
			return;
		} catch (ResourceException e) {
			LOGGER.log(Level.SEVERE, "Exception while verifying jwt token ", e);
			response.sendError(400);
			return;
		}		
		response.sendError(501);
	}	
}
