/*
 * Runs the OAuth 2 endpoints for client-portal users. validate() turns the request into an
 * OAuthParams object and records the first problem in oauthErrorCode; the OAuth handlers read
 * params, and most also check oauthErrorCode first, so validate() has to run before them on the
 * same instance. The consent-page handlers either render the grant screen with scope and
 * organization details or skip it and redirect with an authorization code when nothing new needs
 * approval. The token handlers exchange codes, refresh tokens, signed JWTs, a legacy authtoken or
 * a Google ID token for OAuth tokens and write the result through OAuthResponse. Most of them
 * finish by recording a token-creation status in LogsThreadLocal, derived from oauthErrorCode.
 */
package com.zoho.accounts.actions.oauth2.client;

import com.adventnet.iam.AbstractTokenManager;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.JWTOAuthTokenManager;
import com.adventnet.iam.NormalOAuthTokenManager;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.User;
import com.adventnet.iam.api.internal.OIDCJWTCreator.OIDCClaims;
import com.adventnet.iam.filter.AuthenticationProviderImpl;
import com.adventnet.iam.internal.DosControllerUtil;
import com.adventnet.iam.internal.Invoker;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken.AuthTokenScope;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.SamlAppSessionIndex;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken;
import com.zoho.accounts.AccountsProto.Account.User.UserEmail;
import com.zoho.accounts.AccountsProto.Account.User.UserMobile;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.DecodedJWT;
import com.zoho.accounts.DefaultJWTVerifier;
import com.zoho.accounts.HSAlgorithm;
import com.zoho.accounts.JWT;
import com.zoho.accounts.JWTConstants;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.actions.ZohoActionSupport;
import com.zoho.accounts.actions.client.ClientOpenIDConsumer;
import com.zoho.accounts.actions.client.ClientOpenIDConsumer.ClientFederatedConsumerDetails;
import com.zoho.accounts.actions.client.ClientOpenIDConsumer.ClientFederatedDetails;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil;
import com.zoho.accounts.actions.oauth2.OAuthUserAction;
import com.zoho.accounts.actions.unauth.SignOut;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.AuthResponse;
import com.zoho.accounts.internal.AuthenticationParams;
import com.zoho.accounts.internal.AuthenticationUtil;
import com.zoho.accounts.internal.Authenticator;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.OAuthResponse;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.jwt.JSONWebToken;
import com.zoho.accounts.internal.jwt.JSONWebToken.JWTClaim;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.oauth2.OAuthScopeDetails;
import com.zoho.accounts.internal.oauth2.OAuthTokenOrgInfo;
import com.zoho.accounts.internal.oauth2.RemoteJWTVerifier;
import com.zoho.accounts.internal.oauth2.RequestOAuthOrgInfo;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.Attributes;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthClientPropertiesConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAccessGrantType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAuditOpeation;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthTokenType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthRequestType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthTokenRevokeReason;
import com.zoho.accounts.internal.util.AccountsInternalConst.ScreenFileTemplate;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.AuthHeader.Scheme;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both instance fields are filled from the current request, so an instance carries the state of
 * one request; the JWT helpers near the end are static and use no instance state.
 */
public class ClientUserOAuth  extends ZohoActionSupport {

	private static final long serialVersionUID = -7280391898220111943L;

	/**
	 * Created only in validate() from the current request; every grant and token handler
	 * dereferences it, so it is null until validate() has run.
	 */
	private OAuthParams params = null;
	
	/**
	 * Null means no error so far. validate() sets it, and the token handlers may overwrite it
	 * while they work. Their final block turns a non-null value into the error response and the
	 * logged token-creation status.
	 */
	private OAuthErrorCode oauthErrorCode = null;

	private static final Logger LOGGER = Logger.getLogger(OAuthUserAction.class.getName());

	/**
	 * Measured in seconds (10 * 60 = 600). verifyTimeCriteria rejects a JWT whose validity window,
	 * end minus start, is longer than this.
	 */
	private static final long JWT_EXPIRY_TIME = 10 * 60l;

	/**
	 * Measured in milliseconds: 12 * 60 * 60 * 1000 = 43,200,000, or 12 hours. It caps the
	 * token_expiry a remote client may request in handelClientTokenRemoteLogin.
	 */
	private static final long ACCESS_MAX_EXPIRY_TIME = 12 * 60 * 60 * 1000L;
	
	/**
	 * Parses and validates the OAuth parameters, then checks that the requested scopes suit the
	 * client's request type. Each failure is mapped to an OAuthErrorCode and stored rather than
	 * thrown, so the handler that runs next decides how to report it.
	 */
	public void validate()
	{
		params = new OAuthParams(request); 
		params.setClientPortal(true);
		try
		{
			params.validateParams();
			//Checking scope sanity
			User user = IAMUtil.getCurrentUser();
			// The zuid is null for a request with no signed-in user, and the scope sanity check is
			// still run with that null.
			String zuid = user != null ? user.getZuid() : null;
			List<OAuthScopeDetails> scopeDetails = params.getScopesDetail();
			OAuthScope.checkScopeSanity(zuid, scopeDetails, OAuthRequestType.getRequestType(params.getOAuthClientObject().getClientType()));
		}
		catch (OAuthException e) 
		{
			oauthErrorCode = e.getErrorCode();
		}
		catch (IAMException e) 
		{
			LOGGER.log(Level.WARNING, "Exception while checking scope sanity");
			oauthErrorCode = OAuthErrorCode.general_error;
		}
		catch (ResourceException e) 
		{
			// ResourceException codes are mapped as follows: OA105 becomes invalid_client, JWT108
			// or JWT106 becomes invalid_grant, and anything else is logged and becomes
			// general_error.
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.OA105)
			{
				oauthErrorCode = OAuthErrorCode.invalid_client;
			}
			else if(e.getErrorCodeObj() == IAMException.IAMErrorCode.JWT108 || e.getErrorCodeObj() == IAMException.IAMErrorCode.JWT106)
			{
				oauthErrorCode = OAuthErrorCode.invalid_grant;				
			}
			else
			{
				LOGGER.log(Level.SEVERE, "Exception while Validating params : ", e);
				oauthErrorCode = OAuthErrorCode.general_error;
			}
		}
		// This runs after the catch blocks as well. Any request whose params are not marked
		// validated ends with invalid_response_type, which replaces whatever code a catch block
		// set.
		if(!params.isValidated())
		{
			oauthErrorCode = OAuthErrorCode.invalid_response_type;
		}
	}
	
	/**
	 * Returns a result name rather than writing output. "error" comes with an OAuthException
	 * value, "success" comes with the consent-page values, and "redirect" comes from
	 * handleGrantToken when no consent is needed.
	 */
	public  String handelGetRequest() throws IOException
	{
		if(oauthErrorCode != null)
		{
			setValue("OAuthException", new OAuthException(oauthErrorCode));
			return "error";
		}
		// Falls back to -1 when no user is signed in, so anonymous requests share one rate-limit
		// key per client.
		long zuid = IAMUtil.getCurrentUser()!= null ? IAMUtil.getCurrentUser().getZUID() : -1 ;
		// The rate-limit key joins the client id and the user, so each user is counted separately
		// for each client. For example, client "abc" and zuid 42 give "abc###GRANT###42".
		String hipUserName =  params.getClientId() + "###GRANT###" + zuid;
		request.setAttribute("hip_username", hipUserName);
		DosControllerUtil.setUserSignInCount(request);
		try
		{
			String zaaid = ClientPortalUtil.getCurrentZAAID();
			OAuthClient client = params.getOAuthClientObject();
			String clientLimit = OAuth2Util.getClientPropertyValue(client, OAuthClientPropertiesConstants.REQUEST_PER_MINUTE.getOAuthClientProperty());
			// The default sign-in limit is replaced by the client's REQUEST_PER_MINUTE property
			// when it is set. A non-numeric value makes parseLong throw, and that lands in the
			// generic catch as general_error.
			long limit = DosControllerUtil.getMaxAllowedSignInCount();
			if(clientLimit != null)
			{
				limit = Long.parseLong(clientLimit);
			}
			if(DosControllerUtil.isUnderHIPControl(request, limit))
			{
				setValue("OAuthException", new OAuthException(OAuthErrorCode.access_denied)); 
				return "error";
			}
			String groupID = OAuth2Util.getAppGroupIDFromClientZID(params.getClientId());
			// Only clients in a valid client-portal app group and of type EXTERNA_USER or
			// EXTERNAL_CLIENTOAUTH get the consent page. Anything else is rejected as
			// invalid_client.
			if(OAuth2Util.isValidClientPortalID(groupID) && (client.getClientType() == OAuthClientType.EXTERNA_USER.getType() || client.getClientType() == OAuthClientType.EXTERNAL_CLIENTOAUTH.getType()))
			{
			   Map<String, RequestOAuthOrgInfo>  multipleOrgDetails = params.getOrgInfoDetail(zuid);
			   // Consent is forced by prompt=consent (compared case-insensitively), by the
			   // implicit token grant, or by any organization info for the user. Without these,
			   // the page is shown only when the user has not yet approved some of the requested
			   // scopes.
			   boolean isConsentNeeded = (request.getParameter("prompt") != null && "consent".equalsIgnoreCase(request.getParameter("prompt"))) || params.getGrantType() == OAuthAccessGrantType.token || (multipleOrgDetails != null && !multipleOrgDetails.isEmpty());
			   List<OAuthScopeDetails> scopeDetails = null;
			   if(!isConsentNeeded)
			   {
				   // When every requested scope is already approved, the list of missed scopes is
				   // null or empty. The page is then skipped and an authorization code is issued
				   // straight away.
				   scopeDetails = OAuthUserAction.getMissedScopesForUser(params);
					if(scopeDetails == null || scopeDetails.isEmpty())
					{
						return handleGrantToken(IAMUtil.getCurrentUser(), null, false);
					}
			   }
			   else
			   {
				   scopeDetails = params.getScopesDetail();
			   }
			   Account acc = Accounts.getAccountURI(IAMUtil.getCurrentUser().getZaid()).GET();
			   // A non-empty org map means each service's organizations are merged into the scope
			   // descriptions. Otherwise only the scopes still to approve are described.
			   if(!multipleOrgDetails.isEmpty())
			   {
				   setValue("ScopeandOrgInfo", OAuthTokenOrgInfo.mergeScopeAndOrgInfo(multipleOrgDetails, OAuthScope.scopesDescriptionAsJSON(params.getScopes(), request)));
				   setValue("isOrgInfo", true);
			   }
			   else
			   {
				   // Only the missed scopes are described. For example, if scopes A and B are
				   // requested and A was approved earlier, the page lists only B; when consent is
				   // forced, scopeDetails holds every requested scope instead.
				   setValue("ScopeandOrgInfo", OAuthScope.scopesDescriptionAsJSON(OAuthUserAction.getScopeDetailAsParamForDesc(scopeDetails).split(","), request));
				   setValue("isOrgInfo", false);
			   }
			   setValue("scopeDetailsParam", String.join(",", params.getScopes()));
			   setValue("reqOriginUrl", request.getRequestURL().toString());
			   setValue("clientName", client.getClientName());
			   // True when the client's zid is the literal "system".
			   setValue("publishedByZoho", client.getZid().equalsIgnoreCase("system"));
			   setValue("redirectUrl", params.getRedirectUri());
			   setValue("queryParams", request.getQueryString());
			   setValue("account", acc.getAccountName());
			   // Prefers the current app account id when it is valid, and otherwise uses the
			   // signed-in user's account zaid.
			   setValue("accountID", Util.isValid(zaaid) ? zaaid : acc.getZaid());
			   setValue("isClientPortal", true);
			   // True only for the implicit token grant from a client that is not
			   // INTERNAL_CLIENT_OAUTH.
			   setValue("grantType", (params.getGrantType() == OAuthAccessGrantType.token && (client.getClientType() != OAuthClientType.INTERNAL_CLIENT_OAUTH.getType())));
			   return "success";
			}
			else
			{
				setValue("OAuthException", new OAuthException(OAuthErrorCode.invalid_client));
				return "error";
			}
		}
		catch (OAuthException e) 
		{
			setValue("OAuthException", e); 
			return "error";
		}
		catch (ResourceException e) 
		{
			LOGGER.log(Level.SEVERE, "Exception while getting client", e);
			setValue("OAuthException", new OAuthException(OAuthErrorCode.invalid_client)); 	
			return "error";
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.SEVERE, "Exception while getting client", e);
			setValue("OAuthException", new OAuthException(OAuthErrorCode.general_error)); 	
			return "error";
		}
	}
	
	/**
	 * Writes the grant page as HTML, filled from getGrantDetails. A failure to write is only
	 * logged, so the caller gets no error.
	 */
	public void handleNewGetRequest() {
		try {
			response.setContentType("text/html");
			TemplateLoader.loadScreenContent(request, ScreenFileTemplate.GRANT_PAGE, getGrantDetails(),
					response.getWriter());
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "Exception while loading grant page", e);
		}
	}

	/**
	 * Builds the model for the grant page template and always returns a map, never throwing.
	 * Failures are stored under "OAuthException" as an error code. OAuth and generic errors also
	 * add the support e-mail, but a ResourceException does not.
	 */
	public Map<String, Object> getGrantDetails() {
		Map<String, Object> grantPageMap = new HashMap<String, Object>();
		try {
			// These base entries (nonce, CDN flag, context path, logout data, mobile flag) are
			// added before the error check. This lets the template render its frame even when the
			// page only shows an error.
			grantPageMap.put("nonce", SecurityRequestWrapper.getInstance(request).getCSPNonce());
			grantPageMap.put("isCDNEnabled", com.adventnet.iam.internal.Util.isCDNEnabled());
			String cPath = request.getContextPath();
			grantPageMap.put("cPath", cPath);
			grantPageMap.put("logout_data", getLogoutDetails());
			grantPageMap.put("isMobile",
					com.adventnet.iam.internal.Util.isMobileUserAgent(request));	
			if (oauthErrorCode != null) {
				throw new OAuthException(oauthErrorCode);
			}
			// Here the zuid is parsed from the string form, and -1 is used when no user is signed
			// in.
			long zuid = IAMUtil.getCurrentUser() != null ? Long.parseLong(IAMUtil.getCurrentUser().getZuid()) : -1;
			String hipUserName = params.getClientId() + "###GRANT###" + zuid;
			request.setAttribute("hip_username", hipUserName);
			DosControllerUtil.setUserSignInCount(request);
			String zaaid = ClientPortalUtil.getCurrentZAAID();
			OAuthClient client = params.getOAuthClientObject();
			String clientLimit = OAuth2Util.getClientPropertyValue(client,
					OAuthClientPropertiesConstants.REQUEST_PER_MINUTE.getOAuthClientProperty());
			long limit = DosControllerUtil.getMaxAllowedSignInCount();
			if (clientLimit != null) {
				limit = Long.parseLong(clientLimit);
			}
			if (DosControllerUtil.isUnderHIPControl(request, limit)) {
				throw new OAuthException(OAuthErrorCode.access_denied);
			}
			List<OAuthScopeDetails> scopeDetails = null;
			Map<String, RequestOAuthOrgInfo> multipleOrgDetails = null;
			// The update_scopes grant adds scopes to an existing refresh token. The client is
			// validated again, scopes are required, and the missed scopes are computed against the
			// scopes the refresh token already holds.
			if (params.getGrantType() == OAuthAccessGrantType.update_scopes) {
				boolean isClientAccount = ClientPortalUtil
						.isClientAccount(params.getOAuthClientObject().getParent().getOauthAppGroupId());
				OAuth2Util.validateClient(true, params.getOAuthClientObject(), isClientAccount, params.getOIDCApp());
				if (params.getScopes() == null)
					throw new OAuthException(OAuthErrorCode.invalid_scope);
				// Checking scope enhancements
				scopeDetails = OAuth2Util.getMissedScopesForUser(params, params.getOAuthRefreshToken().getOAuthRefreshTokenScopesList());
				// A null list of missed scopes means nothing new to add, so the request finishes
				// with a redirect. For an external mobile client in a client account, the missed
				// scopes are added to the refresh token directly, without consent, and the request
				// also redirects.
				boolean redirect = scopeDetails == null;
				if(!redirect && isClientAccount && OAuthClientType.getClienType(params.getOAuthClientObject().getClientType()).isExternalMobileClient()) {
					OAuth2Util.addextraScopesForRefreshToken(params.getClientId(), params.getOAuthRefreshToken(), scopeDetails, null, null, zuid, request.getRemoteAddr(), request.getHeader("User-Agent"), OAuthAuditOpeation.EXTERNAL_CLIENT_SCOPE_ENHACEMENT);
					redirect = true;
				}
				if (redirect) {
					// The redirect carries status=success&scope_enhanced=true. The user is logged
					// out first, and the map is returned with only the base entries and
					// redirectURL.
					OAuthResponse oAuthResponse = new OAuthResponse();
					oAuthResponse.setExtraParams("status=success&scope_enhanced=true");
					String redirectURL = oAuthResponse.getGrantRedirectURL(params.getRedirectUri(), false);
					OAuthUserAction.forceLogoutUser(request, response, false);
					grantPageMap.put("redirectURL", redirectURL);
					return grantPageMap;
				}
				// For scope updates, the requested organizations are narrowed by
				// checkForOrgsInToken against the existing refresh token before they are shown.
				multipleOrgDetails = params.getOrgInfoDetail(zuid);
				if (!multipleOrgDetails.isEmpty())
					multipleOrgDetails = OAuthUserAction.checkForOrgsInToken(multipleOrgDetails,
							params.getOAuthRefreshToken());
			} else {
				// This repeats the client checks of handelGetRequest, but throws invalid_client
				// into the shared catch instead of returning a result name.
				String groupID = OAuth2Util.getAppGroupIDFromClientZID(params.getClientId());
				if (!OAuth2Util.isValidClientPortalID(groupID)
						|| (client.getClientType() != OAuthClientType.EXTERNA_USER.getType()
								&& client.getClientType() != OAuthClientType.EXTERNAL_CLIENTOAUTH.getType()))
					throw new OAuthException(OAuthErrorCode.invalid_client);
				multipleOrgDetails = params.getOrgInfoDetail(zuid);
				boolean isConsentNeeded = (request.getParameter("prompt") != null
						&& "consent".equalsIgnoreCase(request.getParameter("prompt")))
						|| params.getGrantType() == OAuthAccessGrantType.token
						|| (multipleOrgDetails != null && !multipleOrgDetails.isEmpty());
				if (!isConsentNeeded) {
					scopeDetails = OAuthUserAction.getMissedScopesForUser(params);
					if (scopeDetails == null || scopeDetails.isEmpty()) {
						// No new scopes to approve means the page is skipped: generateGrantToken
						// adds redirectURL, or an error, to the same map.
						return generateGrantToken(grantPageMap);
					}
				} else {
					scopeDetails = params.getScopesDetail();
				}
			}
			Account acc = Accounts.getAccountURI(IAMUtil.getCurrentUser().getZaid()).GET();
			// The merged scope and org JSON is stored first, and handleMultiOrg then adds the
			// org-selection entries. handleMultiOrg can throw an OAuthException, which is caught
			// below like any other.
			if (!multipleOrgDetails.isEmpty()) {
				JSONObject scopeandOrgInfo = OAuthTokenOrgInfo.mergeScopeAndOrgInfo(multipleOrgDetails,
						OAuthScope.scopesDescriptionAsJSON(params.getScopes(), request));
				grantPageMap.put("ScopeandOrgInfo", scopeandOrgInfo);
				grantPageMap = handleMultiOrg(multipleOrgDetails, scopeandOrgInfo, grantPageMap);
			} else {
				grantPageMap.put("ScopeandOrgInfo",
						OAuthScope.scopesDescriptionAsJSON(
								OAuthUserAction.getScopeDetailAsParamForDesc(scopeDetails).split(","),
								request));
				grantPageMap.put("isOrgInfo", false);
			}
			grantPageMap.put("scopeDetailsParam", String.join(",", params.getScopes()));
			grantPageMap.put("clientName", client.getClientName());
			grantPageMap.put("publishedByZoho",
					client.getZid().equalsIgnoreCase("system"));
			grantPageMap.put("queryParams", request.getQueryString());
			grantPageMap.put("accountID", Util.isValid(zaaid) ? zaaid : acc.getZaid());
			// The CSRF parameter and cookie names are used by the consent form that the page posts
			// back.
			grantPageMap.put("csrf_paramName", SecurityUtil.getCSRFParamName(request));
			grantPageMap.put("csrf_cookieName", SecurityUtil.getCSRFCookieName(request));
		} catch (OAuthException e) {
			// Only the error code is stored, not the exception. The template reads it under the
			// same key for every failure.
			grantPageMap.put("OAuthException", e.getErrorCode());
			grantPageMap.put("supportEmail", com.adventnet.iam.internal.Util.getSupportEmailId());
		} catch (ResourceException e) {
			LOGGER.log(Level.SEVERE, "Exception while getting client", e);
			grantPageMap.put("OAuthException", OAuthErrorCode.invalid_client);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting client", e);
			grantPageMap.put("OAuthException", OAuthErrorCode.general_error);
			grantPageMap.put("supportEmail", com.adventnet.iam.internal.Util.getSupportEmailId());
		}
		return grantPageMap;
	}

	/**
	 * Builds the header data for the page: the display name (HTML-encoded), the e-mail, the zuid,
	 * a profile thumbnail URL and a logout URL. The logout URL is the IAM server URL plus
	 * "/logout?serviceurl=" and this server's URL. The current data-center description is added
	 * only when the show.user.current.dc setting is true.
	 */
	public JSONObject getLogoutDetails() {
		User user = IAMUtil.getCurrentUser();
		JSONObject logoutDetails = new JSONObject();
		logoutDetails.put("displayName", IAMEncoder.encodeHTML(user.getDisplayName()));

		StringBuilder logoutURL = new StringBuilder(com.adventnet.iam.internal.Util.getCurrentIAMServerURL(request));
		logoutURL.append("/logout");
		logoutURL = logoutURL.append("?serviceurl=" + Util.getServerURL(request, true));
		logoutDetails.put("logoutUrl", logoutURL.toString());
		logoutDetails.put("profilePic", IAMProxy.getProfileServerURL() + "/file?fs=thumb&ID=" + user.getZuid()
				+ "&nps=404&allowCORP=true");
		logoutDetails.put("email", user.getPrimaryEmail());
		boolean showUserCurrentDC = (Boolean) AccountsConfiguration
				.getConfigurationTyped("show.user.current.dc", false);
		logoutDetails.put("showUserCurrentDC", showUserCurrentDC);
		if (showUserCurrentDC) {
			logoutDetails.put("currDC",
					DCLUtil.getPresentLocation().getDescription());
		}
		logoutDetails.put("zuid", user.getZuid());
		return logoutDetails;
	}

	/**
	 * Issues an authorization code for the signed-in user and stores the redirect URL in the given
	 * map. A ResourceException stores general_error with the support e-mail instead and returns
	 * before any redirect URL is set.
	 */
	public Map<String, Object> generateGrantToken(Map<String, Object> grantPageMap) throws IOException
	{
		OAuthResponse oAuthResponse = null;
		OAuthErrorCode errorCode = null;
		try
		{
			User user = IAMUtil.getCurrentUser();
			oAuthResponse = OAuth2Util.generateAuthorizationCode(params, user.getZuid(), user.getZaid());
		}
		catch (ResourceException e) 
		{
			errorCode= OAuthErrorCode.general_error;
			LOGGER.log(Level.SEVERE, "Exception while getting AuthorizationCode", e);
			grantPageMap.put("OAuthException", errorCode);
			grantPageMap.put("supportEmail", com.adventnet.iam.internal.Util.getSupportEmailId());
			return grantPageMap;
		}
		String redirectURL = oAuthResponse.getGrantRedirectURL(true, false);
		// The status is taken from the field, not from the local errorCode. When called from
		// getGrantDetails, the field is already known to be null, so "true" is recorded.
		if(oauthErrorCode == null)
		{
			LogsThreadLocal.setTokenCreationStatus("true");
		}
		else
		{
			LogsThreadLocal.setTokenCreationStatus(oauthErrorCode.getDescription());
		}
		grantPageMap.put("redirectURL", redirectURL);
		return grantPageMap;
	}
	
	/*
	 * Returns list of org informations configured in service that are approved by the user.
	 */
	public List<String> checkSoidForAllMultiOrgServices(Map<String, RequestOAuthOrgInfo>  multipleOrgDetails)
	{
		// Each entry has the form "type.orgid" or "service.orgid" and names an organization that
		// the user selected and that the request offered for that service.
		List<String> approvedOrgs = new ArrayList<String>();
		// get the soid of services from the request.
		// soid values are splitted and the service name is stored as key and orgid as value in hashmap
		Map<String, String> soidServices = new HashMap<String, String>();
		for(String soid : params.getParameterArray("soid"))
		{
			// Each soid value is split on dots, and only the first two pieces are used. For
			// example, "svc.123" maps resolveAppName("svc") in lower case to "123". The caller
			// runs this only after checking that the soid array is not null.
			String[] seriveOrgId = soid.split("\\.");
			// Keys are lower-cased service names, and a later soid for the same service replaces
			// an earlier one.
			soidServices.put(OAuth2Util.resolveAppName(seriveOrgId[0]).toLowerCase(), seriveOrgId[1]);
		}
		// check each services from requested orgs with soid. 
		for(String serviceName : multipleOrgDetails.keySet())
		{
			//Checks whether the soid contains the key of service src application.
			if(soidServices.containsKey(serviceName))
			{
				RequestOAuthOrgInfo requestOAuthOrgInfo = multipleOrgDetails.get(serviceName);
				if(requestOAuthOrgInfo != null)
				{
					List<OAuthTokenOrgInfo> orgInfo = requestOAuthOrgInfo.getOrgInfo();
					for(OAuthTokenOrgInfo info : orgInfo)
					{
						// Org ids are compared without case. The loop stops at the first match, so
						// each service adds at most one entry.
						if(info.getZid().equalsIgnoreCase(soidServices.get(serviceName))) 
						{
							// Uses the numeric org type when the service has one, and the service
							// name when the lookup returns -1. For example, type 5 with org 123
							// gives "5.123", while an unmapped service "svc" gives "svc.123".
							int orgType = ServiceOrgUtil.getTypeFromServiceName(serviceName, true, true);
							approvedOrgs.add((orgType != -1) ? String.valueOf(orgType)+ "." + soidServices.get(serviceName) : serviceName + "." + soidServices.get(serviceName));
							break;
						}
					}
				}
			}
		}
		return approvedOrgs;
	}
	/*
	 * Check how many services with org is configured in the request.
	 *  If only 1 service configured then the UI must show all the orgs assigned with user of a particular service in grant screen 
	 * */
	public Map<String, Object> handleMultiOrg(Map<String, RequestOAuthOrgInfo> multipleOrgDetails,JSONObject scopeandOrgInfo, Map<String, Object> grantPageMap) throws OAuthException
	{
		// soid holds the organizations the user picked on the grant page. It is null on the first
		// visit, before any choice is made.
		String[] soid = params.getParameterArray("soid");
		// Several services with organizations can only be handled once the user has submitted
		// choices. Without soid, the request fails with general_error.
		if (multipleOrgDetails.size() > 1 && soid == null) 
		{
			LOGGER.log(Level.SEVERE, "Multiple services with Multiple org");
			throw new OAuthException(OAuthErrorCode.general_error);
		}
			// Uses whichever service the map's key iterator yields first. With a single service
			// that is the only one.
			String serviceName = multipleOrgDetails.keySet().iterator().next();
			// Reads that service's OrgInfo from the merged JSON. A service missing from the JSON
			// throws a JSONException, which getGrantDetails turns into general_error.
			JSONObject info = scopeandOrgInfo.getJSONObject(serviceName).optJSONObject("OrgInfo");
			// The service asked for organizations but the user belongs to none. The page is told
			// to show the no-orgs state, and nothing else is added.
			if(info.optBoolean("NOT_CONFIGURED"))
			{
				grantPageMap.put("servicesWithNoOrgs", serviceName);
				grantPageMap.put("userPartOfOrgs", false);
				return grantPageMap;
			}
			if (soid != null)
			{
				List<String> approvedOrgs = checkSoidForAllMultiOrgServices(multipleOrgDetails);
				//  soid values of all services in request which is also approved by the user must be stored as string
				if (soid.length == approvedOrgs.size())
				{
					grantPageMap.put("approvedOrgs", String.join(",", approvedOrgs));
				} 
				else
				{
					/**
					 * For the case when, 1) user not part of orgs skip orgs is configured in the request
					 * 2) Or user not part of orgs is the option selected by the user
					 */
					LOGGER.log(Level.SEVERE, "Invalid soid {0}",  soid);
					grantPageMap.put("servicesWithNoOrgs", serviceName);
					grantPageMap.put("userPartOfOrgs", false);
				}
			} 
			else if (multipleOrgDetails.size() == 1) {
				// Given that org information is for 1 service, we include values with 
				// key isOrgInfo with value true and MultiOrgData. 
				grantPageMap.put("isOrgInfo", true);
				// For exactly one service with no choice made yet, this builds the selector data.
				// It holds the service name, its org type as a string ("-1" when unmapped), one
				// list of org objects per environment key, and the list of those keys under
				// "environment".
				JSONObject MultiOrgData = new JSONObject();
				List<String> envList = new ArrayList<String>();
				MultiOrgData.put("serviceName", serviceName);
				MultiOrgData.put("orgType", String.valueOf(ServiceOrgUtil.getTypeFromServiceName(serviceName, true, true)));
				Map<String, Object> fullList = new HashMap<String, Object>();
				if (info != null) 
				{
					// The default choice is the first org of the first environment key, written as
					// "zid.display_name". For example, zid 123 named "Sales" gives "123.Sales". An
					// empty first array throws a JSONException.
					JSONObject singleorginfo = info.getJSONArray((String)info.keys().next()).getJSONObject(0);
					String value = singleorginfo.getString("zid") + "." + singleorginfo.getString("display_name");
					// Value must be shown by default in div#fullList for 1 service with 1 org otherwise select org by user.
					fullList.put(serviceName, value);

					// putting info values inside grantpageMap
					Iterator<String> envkeys = info.keys();
					// Copies every environment's org array into plain lists so that the template
					// can iterate them.
					while (envkeys.hasNext())
					{
						String envkey = envkeys.next();
						envList.add(envkey);
						JSONArray envspecificarr = info.getJSONArray(envkey);
						List<JSONObject> portalDetails = new ArrayList<JSONObject>();
						for (int i = 0; i < envspecificarr.length(); i++)
						{
							portalDetails.add(envspecificarr.getJSONObject(i));						
						}
						MultiOrgData.put(envkey, portalDetails);
					}
					MultiOrgData.put("environment", envList);
				}
				grantPageMap.put("MultiOrgData", MultiOrgData);
				grantPageMap.put("fullList", fullList);
			}
		return grantPageMap;
	}

	/**
	 * Serves the scope-update grant page. The access token is checked first. Without a signed-in
	 * portal user, the request is sent to the portal login page, pre-filled with the token owner's
	 * e-mail when it is found; otherwise the normal grant details are merged in. Any other grant
	 * type shows invalid_grant.
	 */
	public void enhanceUserTokenScopes()
	{
		Map<String, Object> grantPageMap = new HashMap<String, Object>();
		try {
			grantPageMap.put("nonce", SecurityRequestWrapper.getInstance(request).getCSPNonce());
			grantPageMap.put("isCDNEnabled", com.adventnet.iam.internal.Util.isCDNEnabled());
			String cPath = request.getContextPath();
			grantPageMap.put("cPath", cPath);
			if(oauthErrorCode != null)
			{
				throw new OAuthException(oauthErrorCode);
			}
			if(params.getGrantType() == OAuthAccessGrantType.update_scopes)
			{
				OAuthUserAction.checkAccessToken(params);
				if(IAMUtil.getCurrentUser() == null)
				{
					String emailAddress = null;
					try {
						// The e-mail is only a login hint, so a lookup failure is logged and the
						// e-mail stays null.
						User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(params.getOAuthAccessToken().getUserZid());
						emailAddress = user != null ? user.getPrimaryEmail() : null;
					}
					catch (IAMException e)
					{
						LOGGER.log(Level.WARNING, "Exception while getting primary email id for user login ",e);
					}
					// The login redirect needs a portal: it targets the app account when one is
					// current and the portal zaid otherwise. With no portal, the request fails
					// with general_error.
					if(ClientPortalUtil.getCurrentZAID() != null)
					{
						String zaaid = ClientPortalUtil.getCurrentZAAID();
						String zaid = ClientPortalUtil.getCurrentZAID();
						ClientPortalUtil.redirectLogin(request, response, zaaid != null ? zaaid : zaid , emailAddress);
					}
					else
					{
						LOGGER.log(Level.SEVERE, "Exception while getting current zaid");
						throw new OAuthException(OAuthErrorCode.general_error);
					}
					// The login redirect has already been written, so the method returns without
					// rendering the grant page.
					return;
				}
				else
				{
					// putAll runs after the base entries, so values from getGrantDetails replace
					// them where the keys are the same.
					grantPageMap.putAll(getGrantDetails());
				}
			}
			else
			{
				grantPageMap.put("OAuthException", OAuthErrorCode.invalid_grant); 	
			}
		}
		catch (OAuthException e) 
		{
			grantPageMap.put("OAuthException", e.getErrorCode()); 
			grantPageMap.put("supportEmail", com.adventnet.iam.internal.Util.getSupportEmailId());
		}
		// Rendering runs on both the success and the error paths, so an OAuth error still appears
		// on the grant page.
		try {
			response.setContentType("text/html");
			TemplateLoader.loadScreenContent(request, ScreenFileTemplate.GRANT_PAGE, grantPageMap,
					response.getWriter());
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "Exception while loading grant page", e);
		}
	}
	
	/**
	 * Issues an authorization code to an external mobile client without a consent page. The
	 * requested scopes are recorded as approved for the signed-in user, and the code is redirected
	 * to the registered URL that matches redirect_uri.
	 */
	public String handelMobileAppGetRequest() throws IOException
	{
		User user = IAMUtil.getCurrentUser();
		String groupID = OAuth2Util.getAppGroupIDFromClientZID(params.getClientId());
		// The group check runs only when validate() found no error, so the first error is kept.
		if(oauthErrorCode == null && !OAuth2Util.isValidClientPortalID(groupID))
		{
			oauthErrorCode = OAuthErrorCode.invalid_client;
		}
		String redirectURL = null;
		try
		{
			// redirect_uri is matched against the client's registered URLs without case, and the
			// registered spelling is kept. With no match, redirectURL stays null and
			// handleGrantToken uses the default redirect.
			if(params.getOAuthClientObject().getOAuthRedirectURLCount() > 0)
			{
				for(OAuthRedirectURL redURl: params.getOAuthClientObject().getOAuthRedirectURLList())
				{
					if(redURl.getRedirectUrl().equalsIgnoreCase(request.getParameter("redirect_uri")))
					{
						redirectURL = redURl.getRedirectUrl();
						break;
					}
				}
			}
			if(oauthErrorCode != null)
			{
				setValue("OAuthException", new OAuthException(oauthErrorCode));
				return "error";
			}
			
			OAuthClient client = null;
			try
			{
				// A client lookup failure is only logged. The null client makes isMobileApp false,
				// so the request ends as invalid_client.
				client = params.getOAuthClientObject();
			}
			catch (IAMException e) 
			{
				LOGGER.log(Level.WARNING, "Exception while getting client", e);
			}
			boolean isMobileApp = false;
			if(client != null)
			{
				if(OAuthClientType.getClienType(client.getClientType()).isExternalMobileClient())
				{
					isMobileApp = true;
				}
			}
			if(isMobileApp) 
			{
				List<OAuthScopeDetails> oAuthscopedtails = params.getScopesDetail();
				List<ScopeDetails> scopeDetails = OAuthScope.getasScopeDetails(oAuthscopedtails);
				if(scopeDetails != null)
				{
					OAuth2Util.addApprovedScopeToUser(user, params.getOAuthClientObject().getClientZid(), scopeDetails, request.getRemoteAddr(), params.getUserAgent(240));
				}
				// forcelogout=true clears the portal cookies before the code is issued.
				if("true".equalsIgnoreCase(request.getParameter("forcelogout")))
				{
					String zaid = user.getZaid();
					SignOut.removeClientPortalUserCookies(request, response, zaid);
				}
				return handleGrantToken(user, redirectURL, true);
			}
			else
			{
				setValue("OAuthException", new OAuthException(OAuthErrorCode.invalid_client));
				return "error";
			}
		}
		catch (OAuthException e) 
		{
			// Every failure path clears the portal cookies for the user's account before returning
			// "error".
			SignOut.removeClientPortalUserCookies(request, response, user.getZaid());
			setValue("OAuthException", e); 
			return "error";
		}
		catch (ResourceException e) 
		{
			LOGGER.log(Level.SEVERE, "Exception while getting client", e);
			SignOut.removeClientPortalUserCookies(request, response, user.getZaid());
			setValue("OAuthException", new OAuthException(OAuthErrorCode.invalid_client));
			return "error";
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.SEVERE, "Exception while getting client", e);
			SignOut.removeClientPortalUserCookies(request, response, user.getZaid());
			setValue("OAuthException", new OAuthException(OAuthErrorCode.general_error));
			return "error";
		}
	}
	
	/**
	 * Generates the authorization code, or an error response that carries the request state when
	 * generation fails or returns null. It picks the redirect target, records the token status,
	 * logs the user out, passes the URL through the request attribute "redirectURL" and returns
	 * "redirect".
	 */
	private String handleGrantToken(User user,String redirectURL,boolean isMobileApp) throws IOException
	{
		OAuthResponse oAuthResponse = null;
		OAuthErrorCode errorCode = null;
		try
		{
			oAuthResponse = OAuth2Util.generateAuthorizationCode(params, user.getZuid(), user.getZaid());
		}
		catch (ResourceException e) 
		{
			errorCode= OAuthErrorCode.general_error;
			LOGGER.log(Level.SEVERE, "Exception while getting AuthorizationCode", e);
		}
		if(errorCode != null || oAuthResponse == null)
		{
			oAuthResponse = new OAuthResponse();
			oAuthResponse.setState(params.getState());
			oAuthResponse.setErrorMessage(errorCode);
		}
		// Mobile apps with a matched registered URL are sent to that URL. Every other case uses
		// the response's own redirect.
		if(isMobileApp && redirectURL != null)
		{
			redirectURL = oAuthResponse.getGrantRedirectURL(redirectURL, true);
		}
		else
		{
			redirectURL = oAuthResponse.getGrantRedirectURL(true, false);
		}
		if(oauthErrorCode == null)
		{
			LogsThreadLocal.setTokenCreationStatus("true");
		}
		else
		{
			LogsThreadLocal.setTokenCreationStatus(oauthErrorCode.getDescription());
		}
		OAuthUserAction.forceLogoutUser(request, response, isMobileApp);
		request.setAttribute("redirectURL", redirectURL);
		return "redirect";
	}
	
	/**
	 * Token endpoint for client-portal users. The authorization_code grant exchanges a code, the
	 * refresh_token grant is rate-limited per client and code and then issues an access token, and
	 * any other grant gets invalid_grant. The response is always committed here, with expiry given
	 * in milliseconds.
	 */
	public void handelAccessTokenRequest() throws IOException {
		OAuthResponse oAuthResponse = null;
		String groupID = OAuth2Util.getAppGroupIDFromClientZID(params.getClientId());
		String reqZAID = ClientPortalUtil.getCurrentZAID();
		// A request that is not for a known portal, or whose client group is not a valid client
		// portal, is rejected before any grant is processed.
		if(oauthErrorCode == null && (reqZAID == null || !OAuth2Util.isValidClientPortalID(groupID)) )
		{
			oauthErrorCode = OAuthErrorCode.invalid_client;
		}
		if(oauthErrorCode == null)
		{
			if(params.getGrantType() == OAuthAccessGrantType.authorization_code)
			{
				try
				{
					oAuthResponse = OAuth2Util.generateAccessToken(params);
				}
				catch (ResourceException e) 
				{
					LOGGER.log(Level.SEVERE, "Exception while getting AccessToken", e);
					
					// Token-count limits are reported as their own codes: OA117 becomes
					// refresh_token_limit_reached and OA116 becomes access_token_limit_reached.
					// All other codes become general_error.
					if(e.getErrorCodeObj() == IAMErrorCode.OA117)
					{
						oauthErrorCode = OAuthErrorCode.refresh_token_limit_reached;
					}
					else if(e.getErrorCodeObj() == IAMErrorCode.OA116)
					{
						oauthErrorCode = OAuthErrorCode.access_token_limit_reached;
					}
					else
					{
						oauthErrorCode = OAuthErrorCode.general_error;
					}
				}
				catch (OAuthException e) 
				{
					LOGGER.log(Level.SEVERE, "Exception while getting AccessToken", e);
					oauthErrorCode = e.getErrorCode();
				}
			}
			else if(params.getGrantType() == OAuthAccessGrantType.refresh_token)
			{
				
				try
				{
					// The rate-limit key for refreshes uses the "###REFRESH###" marker with the
					// value from params.getCode(), so it is counted apart from the grant-page key.
					String hipUserName =  params.getClientId() + "###REFRESH###" + params.getCode();
					request.setAttribute("hip_username", hipUserName);
					DosControllerUtil.setUserSignInCount(request);
					String clientLimit = OAuth2Util.getClientPropertyValue(params.getOAuthClientObject(), OAuthClientPropertiesConstants.REQUEST_PER_MINUTE.getOAuthClientProperty());
					long limit = DosControllerUtil.getMaxAllowedSignInCount();

					if(clientLimit != null)
					{
						limit = Long.parseLong(clientLimit);
					}
					// When the limit is exceeded, an access_denied response is committed at once
					// and the method returns, without logging a token status. The HTTP status is
					// 401 only when the client has the UNAUTHORIZED_FOR_ACCESS_DENIED property set
					// to any value.
					if(DosControllerUtil.isUnderHIPControl(request, limit))
					{
						oAuthResponse = new OAuthResponse();
						oAuthResponse.setState(params.getState());
						oAuthResponse.setErrorMessage(OAuthErrorCode.access_denied);
						String throwStatusError = OAuth2Util.getClientPropertyValue(params.getOAuthClientObject(),OAuthClientPropertiesConstants.UNAUTHORIZED_FOR_ACCESS_DENIED.getOAuthClientProperty()); 
						if(throwStatusError != null)
						{
							response.setStatus(401);
						}
						oAuthResponse.getCommitResponse(response, true);
						return ;
					}
					oAuthResponse = OAuth2Util.generateAccessTokenFromRefershToken(params); 
				}
				catch (ResourceException e) 
				{
					LOGGER.log(Level.SEVERE, "Exception while getting AccessToken", e);
					oauthErrorCode = OAuthErrorCode.general_error;
				}
				catch (OAuthException e) 
				{
					oauthErrorCode = e.getErrorCode();
				}
			}
			else
			{
				oauthErrorCode = OAuthErrorCode.invalid_grant;
			}
		}
		if(oauthErrorCode == null)
		{
			LogsThreadLocal.setTokenCreationStatus("true");
		}
		else
		{
			LogsThreadLocal.setTokenCreationStatus(oauthErrorCode.getDescription());
		}
		// Any recorded error, or a grant path that produced no response, replaces the response
		// with an error response that carries the request state.
		if(oauthErrorCode != null || oAuthResponse == null)
		{
			oAuthResponse = new OAuthResponse();
			oAuthResponse.setState(params.getState());
			oAuthResponse.setErrorMessage(oauthErrorCode);
		}
		oAuthResponse.isExpiresInMilliSeconds(true);
		oAuthResponse.getCommitResponse(response, true);
	}
	
	/**
	 * Handles the client_mobile_sso grant for CLIENTPORTAL_APP_JWT_LOGIN clients. The method
	 * obtains a JWT signed with the client's shared key, verifies it, and finds, creates or
	 * confirms the portal user by e-mail or by mobile number. It validates that user, checks the
	 * token id with the issuing server when required, records the scopes and returns a refresh
	 * token.
	 */
	public void handelMobileAppRemoteLogin() throws IOException
	{
		OAuthResponse oAuthResponse = null;
		String groupID = OAuth2Util.getAppGroupIDFromClientZID(params.getClientId());
		params.setClientUser(true);
		String reqZAID = ClientPortalUtil.getCurrentZAID();
		String reqZAAID = ClientPortalUtil.getCurrentZAAID();
		// The app account id, when valid, is used for the portal check and the auto-add
		// permission. The portal zaid is still used for user lookups, blocking and logging.
		String portalID = reqZAID;
		if(Util.isValid(reqZAAID)) {
			portalID = reqZAAID;
		}
		LogsThreadLocal.setCurrentOrgId(reqZAID);
		if(oauthErrorCode == null && (portalID == null || !OAuth2Util.isValidClientPortalID(groupID)))
		{
			oauthErrorCode = OAuthErrorCode.invalid_client;
		}
		
		try{
			// A null client or any other client type gives invalid_client, replacing any earlier
			// code.
			if(params.getOAuthClientObject() == null || params.getOAuthClientObject().getClientType() !=  OAuthClientType.CLIENTPORTAL_APP_JWT_LOGIN.getType()) {
				oauthErrorCode = OAuthErrorCode.invalid_client;
			}	
		}
		catch (IAMException e)
		{
			LOGGER.log(Level.SEVERE, "Exception while getting Client", e);
			oauthErrorCode = OAuthErrorCode.invalid_client;
		}
		catch (OAuthException e)
		{
			oauthErrorCode = e.getErrorCode();
		}
		if(oauthErrorCode == null)
		{
			if(params.getGrantType() == OAuthAccessGrantType.client_mobile_sso)
			{ 
				String jwtResponse = "-";
				try
				{
					// Portals in the configured block list are refused with client_portal_blocked
					// before any network call.
					if(AccountsConfiguration.CLIENT_USER_OAUTH_BLOCK_PORTAL_ID.checkCommaSpearatedList(reqZAID, false))
					{
						throw new OAuthException(OAuthErrorCode.client_portal_blocked);
					}
					String url = null;
					String initialHandshakeValidation = OAuth2Util.getClientPropertyValue(params.getOAuthClientObject(), OAuthClientPropertiesConstants.INITIAL_HANDSHAKE_JWT_VALIDATION.getOAuthClientProperty());
					// Migrated clients will send the jwt itself
					if((Util.isValid(initialHandshakeValidation) && "true".equals(initialHandshakeValidation)) || ("migratedclient".equalsIgnoreCase(initialHandshakeValidation) && request.getParameter("jwt_token") != null)) {
						jwtResponse = request.getParameter("jwt_token");
						jwtResponse = Util.isValid(jwtResponse) ? jwtResponse : "-";
					} else {
						// Otherwise the server calls the client's URL (redirect_uri, or the first
						// registered URL) with the URL-encoded user_token as a query parameter and
						// reads the body as the JWT. The timeouts come from configuration, with
						// defaults of "60000" and "10000".
						url = (params.getRedirectUri() != null) ? params.getRedirectUri() : params.getOAuthClientObject().getOAuthRedirectURL(0).getRedirectUrl();
						String user_token = request.getParameter("user_token");
						String connecturl = url + "?user_token="+  URLEncoder.encode(user_token, "UTF-8");
						byte[] bytes = CSUtil.connectAndGetAsBytes(connecturl, Integer.parseInt(AccountsConfiguration.getConfiguration("clientUserOAUth.ReadTimeOut", "60000")), Integer.parseInt(AccountsConfiguration.getConfiguration("clientUserOAUth.ConnectTimeOut", "10000")), true, true);
						if (bytes != null) {
							try {
								jwtResponse = new String(bytes, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								LOGGER.log(Level.WARNING, "Exception while geting from bytes", e);
							}
						}
					}
					// The same shared key is used by both verification paths below.
					String jwtKey = OAuth2Util.getClientPropertyValue(params.getOAuthClientObject(), OAuthClientPropertiesConstants.CLIENT_SHARED_KEY.getOAuthClientProperty());
					String userEmail = null;
					String mobile = null;
					String countryCode = null;
					DecodedJWT decodedJWT = new DecodedJWT(jwtResponse);
					JSONObject respJson = null;
					// JWTs that carry not_before or not_after are checked by getJsonFromJWT, which
					// verifies the HMAC-SHA256 signature, requires email_verified and checks the
					// time window. Other JWTs are checked by JWT.verify with the shared key, and a
					// failed check throws JWT108.
					if(decodedJWT.getPayload().getClaim("not_before", null) != null || decodedJWT.getPayload().getClaim("not_after", null) != null) 
					{
						// JSON Verification
						respJson = getJsonFromJWT(jwtKey, jwtResponse);
						// E-mail identifies the user first. A phone number is used only when both
						// phone_number and country_code are present.
						if(respJson.has("email"))
						{
							userEmail = respJson.getString("email");
						}
						else if(respJson.has("phone_number") && respJson.has("country_code"))
						{
							mobile = respJson.getString("phone_number");
							countryCode = respJson.getString("country_code");
						}
					
					}else {
						if(!JWT.verify(new RemoteJWTVerifier(), decodedJWT, new HSAlgorithm(jwtKey)))
						{
							throw new IAMException(IAMErrorCode.JWT108);
						}
						respJson = new JSONObject((decodedJWT.getPayload().toString()));
						userEmail = (String)decodedJWT.getPayload().getClaim(JWTConstants.PayloadClaims.EMAIL.getKey(), null);
						if(userEmail == null)
						{
							mobile = (String)decodedJWT.getPayload().getClaim(JWTConstants.PayloadClaims.PHONE_NUMBER.getKey(), null);
							countryCode = (String)decodedJWT.getPayload().getClaim(JWTConstants.PayloadClaims.COUNTRY_CODE.getKey(), null);
						}
					
					}
					
					
					
					// Optional profile claims read through optString come back empty when absent.
					// Empty openID or picture values are skipped below.
					String firstName = respJson.optString(JSONWebToken.JWTClaim.FIRST_NAME.getValue());
					String lastName = respJson.optString(JSONWebToken.JWTClaim.LAST_NAME.getValue());
					String displayName= respJson.optString(JWTClaim.DISPLAY_NAME.getValue());
					String openID = respJson.optString(JSONWebToken.JWTClaim.SUB.getValue());
					String picture = respJson.optString(JWTClaim.PICTURE.getValue());
					AccountsProto.Account.User user = null;
					boolean autoConfirmAccount = ClientPortalUtil.isAutoConfirmAllowedByJWT(reqZAID, params.getOAuthClientObject());
					
					if(userEmail != null)
					{
						// With a valid openID, the user is found or linked through that openID.
						// Otherwise the user is looked up by e-mail within the portal.
						if(IAMUtil.isValid(openID)) {
							user = ClientPortalUtil.updateOpenIDAndGetUser(userEmail, openID, IdentityProvider.JWT.dbValue());
						} else {
							LOGGER.log(Level.WARNING, "OpenID is invalid");
							user = AuthenticationUtil.getUserWithSubResourceForClient(reqZAID, userEmail, true);
						}
						// An unknown user is created only when the portal allows auto-add for JWT
						// logins. The new account uses the request's locale, the default time
						// zone, the domain of the fetched URL, and the user agent cut to 100
						// characters.
						if(user == null && ClientPortalUtil.isAutoAddUserAllowedByJWT(portalID))
						{
							Locale locale = request.getLocale();
							String zuid = ClientPortalUtil.addUser(reqZAID, userEmail, null, null, firstName, lastName, displayName, locale.getCountry(), locale.getLanguage(), com.adventnet.iam.internal.Util.getDefaultTimeZoneID(), request.getRemoteAddr(), IAMUtil.getDomain(url), Util.getUserAgent(request, 100),  false, IdentityProvider.JWT.dbValue(), autoConfirmAccount);
							if(zuid != null)
							{
								if(IAMUtil.isValid(openID)) {
									// For a new user, the openID is stored, the user is read again
									// with its sub-resources, and the picture, if given, becomes
									// the profile photo.
									RestProtoUtil.POST(Accounts.getOpenIdURI(reqZAID, zuid), AccountsProto.Account.User.OpenId.newBuilder().setOpenId(openID).setEmailId(userEmail).setIdp(IdentityProvider.JWT.dbValue()).build());
								}
								user = AuthenticationUtil.getUserWithSubResourceForClient(reqZAID, userEmail, true);
								if(IAMUtil.isValid(picture)) {
									OpenIDUtil.changeUserPhoto(reqZAID, user.getZuid(), picture, PhotoUtil.Permission.NONE.value);
								}
							}
						}
						else if(user != null && autoConfirmAccount)
						{
							// For an existing user under auto-confirm, the first matching
							// unverified e-mail is marked verified.
							for(UserEmail userEmailProto :  user.getUserEmailList())
							{
								if(userEmailProto.getEmailId().equalsIgnoreCase(userEmail) && !userEmailProto.getIsVerified())
								{
									RestProtoUtil.PUT(Accounts.getUserEmailURI(reqZAID, user.getZuid(), userEmail), UserEmail.newBuilder().setIsVerified(true).build());
									break;
								}
							}
						}
					}
					else if(mobile != null && countryCode != null)
					{
						// Users are looked up by mobile number here, with the flag false, where
						// the e-mail path passes true.
						user = AuthenticationUtil.getUserWithSubResourceForClient(reqZAID, mobile, false);
						if(user == null && ClientPortalUtil.isAutoAddUserAllowedByJWT(portalID))
						{
							String zuid = ClientPortalUtil.addMobileUser(reqZAID, firstName, lastName, mobile, countryCode, autoConfirmAccount, IdentityProvider.JWT.dbValue());
							if(zuid != null)
							{	
								user = AuthenticationUtil.getUserWithSubResourceForClient(reqZAID, mobile, false);
								if(IAMUtil.isValid(picture)) {
									OpenIDUtil.changeUserPhoto(reqZAID, user.getZuid(), picture, PhotoUtil.Permission.NONE.value);
								}
							}
						}
						else if(user != null && autoConfirmAccount)
						{
							for(UserMobile userMobile :  user.getUserMobileList())
							{
								if(userMobile.getMobile().equals(mobile) && !userMobile.getIsVerified())
								{
									// Verifies the matching unverified mobile number and passes
									// the ADD_AS_MOBILESCREENNAME attribute with value "true".
									RestProtoUtil.PUT(Accounts.getUserMobileURI(reqZAID, user.getZuid(), mobile).addAttribute(Attributes.ADD_AS_MOBILESCREENNAME.getValue(), Boolean.TRUE.toString()), UserMobile.newBuilder().setIsVerified(true).build());
									break;
								}
							}
						}
					}
					if(user != null)
					{
						Account account = Accounts.getAccountURI(user.getParent().getZaid()).GET();
						// The user's account must be of type CLIENT. Any other account type, or
						// none, gives invalid_account.
						if( account == null || !(account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name())) )
						{
							throw new OAuthException(OAuthErrorCode.invalid_account);
						}
						// When an app account is current, the user is added as its member for the
						// request's service.
						if(reqZAAID != null)
						{
							ClientPortalUtil.addPortalAccountMember(user.getZuid(), reqZAAID, DataHandler.getInstance().getServiceName(IAMUtil.getCurrentRequest()));
						}
						
						// The user is validated through Authenticator with the client id as the
						// open id. Any error it records gives invalid_user, and no token is
						// issued.
						AuthHeader ah = new AuthHeader();
						ah.setZuid(user.getZuid());
						ah.setOpenid(params.getClientId());
						AuthenticationParams authparamn = new AuthenticationParams(request);
						authparamn.setClientUser(true);
						AuthResponse authResponse = new AuthResponse(response, authparamn);
						Authenticator auUtil = Authenticator.getInstance(account, user, authResponse, ah);
						auUtil.validateUser();
						if(authResponse.hasError())
						{
							LOGGER.log(Level.SEVERE, "Invalid User - " + authResponse.getErrroCode());
							oauthErrorCode = OAuthErrorCode.invalid_user;
						}
						else
						{
							List<OAuthScopeDetails> oAuthscopedtails = params.getScopesDetail();
							List<ScopeDetails> scopeDetails = OAuthScope.getasScopeDetails(oAuthscopedtails);
							// At least one requested scope is needed, or the request fails with
							// invalid_scope.
							if(scopeDetails != null && !scopeDetails.isEmpty()) 
							{
								// When the JWT was issued by one of the accounts domains and has
								// an authorized party, its id is checked once by a POST to the
								// issuer's /oauth/v2/mobile/validatejti, using the data-center
								// signature as authorization. A "success" status allows the token.
								// Any other reply, or any exception, gives the error it names or
								// internal_error_occured.
								if(DCLUtil.getAccountsDomainList() != null && DCLUtil.getAccountsDomainList().contains(decodedJWT.getPayload().getIssuer()) && Util.isValid(decodedJWT.getPayload().getAuthorizedParty())) {
									try {
										StringBuilder remoteURL = new StringBuilder(decodedJWT.getPayload().getIssuer());
										remoteURL.append("/oauth/v2/mobile/validatejti");
										StringBuilder remoteparams = new StringBuilder("azp=" + decodedJWT.getPayload().getAuthorizedParty() + "&jti=" +  IAMEncoder.encodeURL(decodedJWT.getPayload().getJWTID()) + "&kid=" + decodedJWT.getHeader().getKeyId());
										Map<String, String> headers = null;
										if(IAMUtil.getCurrentRequest() != null)
										{
											headers = new HashMap<String, String>();
											headers.put("Authorization", "SystemAuth " + SecurityUtil.getDCSignature());
										}
										int connectionTimeOut = Integer.parseInt(AccountsConfiguration.getConfiguration("connection.timeout", "5000"));
										String response = CSUtil.connectAndPost(remoteURL.toString(), connectionTimeOut, remoteparams.toString(), IAMUtil.getCurrentRequest().getRemoteAddr(),	headers, null);
										JSONObject respJSON = new JSONObject(response);
										if(respJSON.getString("status").equalsIgnoreCase("success"))
										{
											OAuth2Util.addApprovedScopeToUser(com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(user.getZuid()), params.getOAuthClientObject().getClientZid(), scopeDetails, request.getRemoteAddr(), params.getUserAgent(240));
											oAuthResponse = OAuth2Util.generateRefreshToken(user.getZuid(), user.getParent().getZaid(), params);
										}
										else
										{
											LOGGER.log(Level.SEVERE, "Exception {0} while validating JTI for JWT ", new Object[]{respJSON});
											OAuthErrorCode errorCode = null;
											if(respJSON.has("error")) {
												errorCode = OAuthErrorCode.getErrorCode(respJSON.getString("error"));
											}
											oauthErrorCode = (errorCode != null)? errorCode : OAuthErrorCode.internal_error_occured;
										}
									}
									catch (Exception e) 
									{
										LOGGER.log(Level.SEVERE, "Exception while validating JTI for JWT ");
										oauthErrorCode = OAuthErrorCode.internal_error_occured;
									}
								}else {
									// JWTs from other issuers, or without an authorized party,
									// skip the remote check and get the scopes and refresh token
									// directly.
									OAuth2Util.addApprovedScopeToUser(com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(user.getZuid()), params.getOAuthClientObject().getClientZid(), scopeDetails, request.getRemoteAddr(), params.getUserAgent(240));
									oAuthResponse = OAuth2Util.generateRefreshToken(user.getZuid(), user.getParent().getZaid(), params);
								}
							}
							else
							{
								oauthErrorCode = OAuthErrorCode.invalid_scope;
							}
						}
					}
					else
					{
						oauthErrorCode = OAuthErrorCode.invalid_user;
					}
				}
				catch (IAMException e) 
				{
					// O116 means the portal's user limit is reached. Other IAM errors put their
					// message into a response while oauthErrorCode stays null, so the final block
					// commits that message response unchanged.
					if(e.getErrorCodeObj() == IAMErrorCode.O116)
					{
						LOGGER.log(Level.WARNING, "Maximum user limit reached for the portal {0}", reqZAID);
						oauthErrorCode = OAuthErrorCode.user_limit_reached;
					}
					else
					{
						LOGGER.log(Level.SEVERE, "Exception while getting AccessToken for JWT ", e);
						oAuthResponse = new OAuthResponse();
						oAuthResponse.setState(params.getState());
						oAuthResponse.setErrorMessage(e.getMessage());
					}
				}
				catch (ResourceException e) 
				{
					LOGGER.log(Level.SEVERE, "Exception while getting AccessToken for JWT ", e);
					oauthErrorCode = OAuthErrorCode.general_error;
				}
				catch (OAuthException e) 
				{
					LOGGER.log(Level.SEVERE, "Exception while getting AccessToken for JWT ", e);
					oauthErrorCode = e.getErrorCode();
				}
				catch (Exception e) 
				{
					LOGGER.log(Level.SEVERE, "Exception while getting AccessToken for JWT ", e);
					oauthErrorCode = OAuthErrorCode.general_error;
				}
			}
			else
			{
				oauthErrorCode = OAuthErrorCode.invalid_grant;
			}
		}
		if(oauthErrorCode == null)
		{
			LogsThreadLocal.setTokenCreationStatus("true");
		}
		else
		{
			LogsThreadLocal.setTokenCreationStatus(oauthErrorCode.getDescription());
		}
		if(oauthErrorCode != null || oAuthResponse == null)
		{
			oAuthResponse = new OAuthResponse();
			oAuthResponse.setState(params.getState());
			oAuthResponse.setErrorMessage(oauthErrorCode);
		}
		oAuthResponse.getCommitResponse(response, true);
	}
	
	/**
	 * Reads the client's shared key and delegates to the string overload. OAuth errors pass
	 * through unchanged, and any other failure becomes general_error.
	 */
	public static JSONObject getJsonFromJWT(OAuthClient oauthclient, String jwtString) throws OAuthException
	{
		try
		{
			String key = OAuth2Util.getClientPropertyValue(oauthclient, OAuthClientPropertiesConstants.CLIENT_SHARED_KEY.getOAuthClientProperty());
			JSONObject respJson = getJsonFromJWT(key, jwtString);
			return respJson;
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING, "Exception while getting from JWT", e);
			if(e instanceof OAuthException)
			{
				throw e;
			}
			throw new OAuthException(OAuthErrorCode.general_error);
		}
	}
	
	/**
	 * Validates a three-part JWT with the HMAC-SHA256 key and returns its payload as JSON. The
	 * payload is decoded and parsed before the signature check, so a malformed payload ends as
	 * general_error. After the signature, email_verified must be true, or the result is
	 * unconfirmed_user; the time window is checked last.
	 */
	public static JSONObject getJsonFromJWT(String key, String jwtString) throws OAuthException
	{
		try {
			// Splits on a literal dot. Anything other than exactly three pieces gives
			// invalid_request.
			String pieces[] = jwtString.split(Pattern.quote("."));
			if (pieces.length != 3) 
			{
				throw new OAuthException(OAuthErrorCode.invalid_request);
			}
			byte decodedJsonPayLoad[] = CodecUtil.BASE64_DECODE(pieces[1]);
			String jsonPayloadStr = new String(decodedJsonPayLoad, "UTF-8");
			JSONObject jsonPayLoad = new JSONObject(jsonPayloadStr);
			boolean isSignatureVerified = verifySignature(key, pieces[2], pieces[0]  + "." + pieces[1]);
			if (!isSignatureVerified)
			{
				throw new OAuthException(OAuthErrorCode.verification_failed);
			}
			if(!jsonPayLoad.optBoolean("email_verified")) 
			{
				throw new OAuthException(OAuthErrorCode.unconfirmed_user);
			}
			return verifyTimeCriteria(jsonPayLoad);
		} catch (UnsupportedEncodingException e) {
			LOGGER.log(Level.WARNING, "Exception while getting from JWT", e);
			throw new OAuthException(OAuthErrorCode.verification_failed);
		}
		catch (JSONException e) 
		{
			LOGGER.log(Level.WARNING, "Exception while getting from JWT", e);
			throw new OAuthException(OAuthErrorCode.general_error);
		}		
	}

	/**
	 * Needs a start claim (nbf, iat or not_before) and an end claim (exp or not_after). nbf wins,
	 * then iat, then not_before in milliseconds divided by 1000; exp wins over not_after divided
	 * by 1000. optLong gives 0 for a missing claim, and 0 or -1 counts as unset.
	 */
	private static JSONObject verifyTimeCriteria(JSONObject jsonPayLoad) throws OAuthException 
	{
		if ((jsonPayLoad.has("not_before") || jsonPayLoad.has("nbf") || jsonPayLoad.has("iat")) && (jsonPayLoad.has("not_after") || jsonPayLoad.has("exp"))) {
			long fromTime = jsonPayLoad.optLong("nbf");
			if((fromTime == 0 || fromTime == -1) && jsonPayLoad.has("iat"))
			{
				fromTime = jsonPayLoad.optLong("iat");
			}
			else if((fromTime == 0 || fromTime == -1) && jsonPayLoad.has("not_before"))
			{
				fromTime = jsonPayLoad.optLong("not_before") / 1000;
			}
			long toTime = jsonPayLoad.optLong("exp");
			if((toTime == 0 || toTime == -1) && jsonPayLoad.has("not_after"))
			{
				toTime = jsonPayLoad.optLong("not_after") / 1000;
			}
			// Example: iat 1000 and exp 1500 at time 1200 pass, since 500 ≤ 600. exp 1700 fails
			// with invalid_timestamp, since 700 > 600. At time 1600, exp 1500 gives expired.
			if(fromTime != -1 && fromTime != 0 && toTime !=-1 && toTime != 0) 
			{
				long currentTime = System.currentTimeMillis()/1000;
				if(fromTime <= currentTime && toTime >= currentTime) 
				{
					if((toTime - fromTime) > JWT_EXPIRY_TIME) 
					{
						throw new OAuthException(OAuthErrorCode.invalid_timestamp);
					}
				} 
				else 
				{
					throw new OAuthException(OAuthErrorCode.expired);
				}
			}
			else
			{
				throw new OAuthException(OAuthErrorCode.invalid_timestamp);
			}
		} 
		else 
		{
			throw new OAuthException(OAuthErrorCode.invalid_timestamp);
		}
		return jsonPayLoad;
	}
	
	/**
	 * Computes HMAC-SHA256 over "header.payload" with the key bytes and encodes it as base64url
	 * without padding. The result must equal the trimmed signature. Any exception, such as a null
	 * key, gives false instead of propagating.
	 */
	public static boolean verifySignature(String key, String sign, String jwsPayloadWithHeader)
	{
		try
		{
      	String sig= null;
      	SecretKey macKey = new SecretKeySpec(key.getBytes(), "HmacSHA256");
				Mac mac = Mac.getInstance("HmacSHA256");
				mac.init(macKey);
				byte[] digest = mac.doFinal(jwsPayloadWithHeader.getBytes());
				sig = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
      	if(!sig.equals(sign.trim()))
      	{
      		return false;
      	}
      	return true;
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Exception while verifying public key" , ex);
		}
		return false;
	}
	
	/**
	 * Handles the remote_token grant for EXTERNAL_CLIENTPORTAL_REMOTE_CLIENTOAUTH clients called
	 * from a browser. The Origin must match a registered JavaScript domain, which also sets the
	 * CORS header. The JWT flow mirrors the mobile login, but it issues an access token of bounded
	 * lifetime and can link it to a widget ticket.
	 */
	public void handelClientTokenRemoteLogin() throws IOException
	{
		OAuthResponse oAuthResponse = null;
		String groupID = OAuth2Util.getAppGroupIDFromClientZID(params.getClientId());
		params.setClientUser(true);
		String reqZAID = ClientPortalUtil.getCurrentZAID();
		String reqZAAID = ClientPortalUtil.getCurrentZAAID();
		String portalID = reqZAID;
		if(Util.isValid(reqZAAID)) {
			portalID = reqZAAID;
		}
		LogsThreadLocal.setCurrentOrgId(reqZAID);
		if(oauthErrorCode == null && (portalID == null || !OAuth2Util.isValidClientPortalID(groupID)))
		{
			oauthErrorCode = OAuthErrorCode.invalid_client;
		}
		OAuthClient client = null;
		try{
			client =  params.getOAuthClientObject();
			if(client.getClientType() != OAuthClientType.EXTERNAL_CLIENTPORTAL_REMOTE_CLIENTOAUTH.getType()) {
				oauthErrorCode = OAuthErrorCode.invalid_client;
			}	
		}
		catch (IAMException e)
		{
			LOGGER.log(Level.SEVERE, "Exception while getting Client", e);
			oauthErrorCode = OAuthErrorCode.invalid_client;
		}
		catch (OAuthException e)
		{
			oauthErrorCode = e.getErrorCode();
		}
		// CORS is evaluated only when no error is recorded yet and the client was loaded.
		if(oauthErrorCode == null && client != null)
		{
			boolean responseheaderaded = false;
			try {
				String originHeader = request.getHeader("origin");
				if(originHeader != null) {
					// The Origin and each registered domain are compared by their auto-permalink
					// form, without case. Only a match echoes the Origin in
					// Access-Control-Allow-Origin.
					String originHeaderApl = AccountsUtil.computeAutoPermaLink(originHeader);
					OAuthJavaScriptDomains reqDomain = null;
					List<OAuthJavaScriptDomains> Domainlist = client.getOAuthJavaScriptDomainsList();
					for (OAuthJavaScriptDomains Domain : Domainlist)
					{
						if (Domain.getDomainApl().equalsIgnoreCase(originHeaderApl))
						{
							reqDomain = Domain;
							break;
						}
					}
					if(reqDomain != null) {
						response.setHeader("Access-Control-Allow-Origin", originHeader);
						responseheaderaded = true;
					}
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while stting cors Origin", e);
			}
			// A missing Origin, no matching domain, or an exception while matching all give
			// invalid_client.
			if(!responseheaderaded) {
				oauthErrorCode = OAuthErrorCode.invalid_client;
			}
		}
		if(oauthErrorCode == null)
		{
			if(params.getGrantType() == OAuthAccessGrantType.remote_token)
			{
				String jwtResponse = "-";
				try
				{
					OAuthRedirectURL url = null;
					String user_token = request.getParameter("user_token");
					String initialHandshakeValidation = OAuth2Util.getClientPropertyValue(params.getOAuthClientObject(), OAuthClientPropertiesConstants.INITIAL_HANDSHAKE_JWT_VALIDATION.getOAuthClientProperty());
					// Migrated clients will send the jwt itself
					if((Util.isValid(initialHandshakeValidation) && "true".equals(initialHandshakeValidation)) || ("migratedclient".equalsIgnoreCase(initialHandshakeValidation) && request.getParameter("jwt_token") != null)) {
						jwtResponse = request.getParameter("jwt_token");
						jwtResponse = Util.isValid(jwtResponse) ? jwtResponse : "-";
					} else {
						// Unlike the mobile login, this always uses the client's first registered
						// URL and fixed 60000 timeouts.
						url  = client.getOAuthRedirectURL(0);
						String connecturl = url.getRedirectUrl() + "?user_token="+  URLEncoder.encode(user_token, "UTF-8");
						byte[] bytes = CSUtil.connectAndGetAsBytes(connecturl, 60000, 60000, true, true);
						if (bytes != null) {
							try {
								jwtResponse = new String(bytes, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								LOGGER.log(Level.WARNING, "Exception while geting from bytes", e);
							}					}
					}
					String jwtKey = OAuth2Util.getClientPropertyValue(params.getOAuthClientObject(), OAuthClientPropertiesConstants.CLIENT_SHARED_KEY.getOAuthClientProperty());
					String userEmail = null;
					String mobile = null;
					String countryCode = null;
					DecodedJWT decodedJWT = new DecodedJWT(jwtResponse);
					JSONObject respJson = null;
					if(decodedJWT.getPayload().getClaim("not_before", null) != null || decodedJWT.getPayload().getClaim("not_after", null) != null) 
					{
						// JSON verification
						respJson = getJsonFromJWT(jwtKey, jwtResponse);
						if(respJson.has("email"))
						{
							userEmail = respJson.getString("email");
						}
						else if(respJson.has("phone_number") && respJson.has("country_code"))
						{
							mobile = respJson.getString("phone_number");
							countryCode = respJson.getString("country_code");
						}
					}else {
						if(!JWT.verify(new RemoteJWTVerifier(), decodedJWT, new HSAlgorithm(jwtKey)))
						{
							throw new IAMException(IAMErrorCode.JWT108);
						}
						respJson = new JSONObject((decodedJWT.getPayload().toString()));
						userEmail = (String)decodedJWT.getPayload().getClaim(JWTConstants.PayloadClaims.EMAIL.getKey(), null);
						if(userEmail == null)
						{
							mobile = (String)decodedJWT.getPayload().getClaim(JWTConstants.PayloadClaims.PHONE_NUMBER.getKey(), null);
							countryCode = (String)decodedJWT.getPayload().getClaim(JWTConstants.PayloadClaims.COUNTRY_CODE.getKey(), null);
						}
					}
					try
					{
						// For JWTs issued by an accounts domain, the token id is posted to the
						// issuer's /accounts/validatejti with azp, sub, jti and kid. A reply with
						// an "error" key aborts with that code, or with internal_error_occured
						// when the code is unknown.
						if(DCLUtil.getAccountsDomainList() != null && DCLUtil.getAccountsDomainList().contains(decodedJWT.getPayload().getIssuer())) {
							StringBuilder remoteURL = new StringBuilder(decodedJWT.getPayload().getIssuer());
							remoteURL.append("/accounts/validatejti");
							StringBuilder remoteparams = new StringBuilder("azp=" + decodedJWT.getPayload().getAuthorizedParty() + "&sub=" + decodedJWT.getPayload().getSubject() + "&jti=" +  IAMEncoder.encodeURL(decodedJWT.getPayload().getJWTID()) + "&kid=" + decodedJWT.getHeader().getKeyId());
							Map<String, String> headers = null;
							if(IAMUtil.getCurrentRequest() != null)
							{
								headers = new HashMap<String, String>();
								headers.put("Authorization", "SystemAuth " + SecurityUtil.getDCSignature());
							}
							int connectionTimeOut = Integer.parseInt(AccountsConfiguration.getConfiguration("connection.timeout", "5000"));
							String response = CSUtil.connectAndPost(remoteURL.toString(), connectionTimeOut, remoteparams.toString(), IAMUtil.getCurrentRequest().getRemoteAddr(), headers, null);
							JSONObject respJSON = new JSONObject(response);
							if(respJSON.has("error")) {
								LOGGER.log(Level.SEVERE, "Exception {0} while validating JTI for JWT ", new Object[]{respJSON});
								throw new OAuthException((OAuthErrorCode.getErrorCode(respJSON.getString("error")) != null) ? OAuthErrorCode.getErrorCode(respJSON.getString("error")): OAuthErrorCode.internal_error_occured);
							}
						}
					}
					catch (Exception e) {
						// An OAuthException keeps its code. Any other failure of the remote check
						// aborts with internal_error_occured instead of continuing.
						if(e instanceof OAuthException) {
							throw new OAuthException(((OAuthException) e).getErrorCode());
						}
						LOGGER.log(Level.SEVERE, "Exception while validating JTI for JWT ");
						throw new OAuthException(OAuthErrorCode.internal_error_occured);
					}
					String widgetTicket = respJson.optString("widget_ticket");
					String firstName = respJson.optString(JSONWebToken.JWTClaim.FIRST_NAME.getValue());
					String lastName = respJson.optString(JSONWebToken.JWTClaim.LAST_NAME.getValue());
					String displayName= respJson.optString(JWTClaim.DISPLAY_NAME.getValue());
					String openID = respJson.optString(JSONWebToken.JWTClaim.SUB.getValue());
					String picture = respJson.optString(JWTClaim.PICTURE.getValue());
					AccountsProto.Account.User user = null;
					boolean autoConfirmAccount = ClientPortalUtil.isAutoConfirmAllowedByJWT(reqZAID, params.getOAuthClientObject());
					
					if(userEmail != null)
					{
						if(IAMUtil.isValid(openID)) {
							user = ClientPortalUtil.updateOpenIDAndGetUser(userEmail, openID, IdentityProvider.JWT.dbValue());
						} else {
							LOGGER.log(Level.WARNING, "OpenID is invalid");
							user = AuthenticationUtil.getUserWithSubResourceForClient(reqZAID, userEmail, true);
						}
						if(user == null && ClientPortalUtil.isAutoAddUserAllowedByJWT(portalID))
						{
							Locale locale = request.getLocale();
							// The signup domain is known only when the JWT was fetched from the
							// redirect URL. On the jwt_token path, null is passed.
							String zuid = ClientPortalUtil.addUser(reqZAID, userEmail, null, null, firstName, lastName, displayName, locale.getCountry(), locale.getLanguage(), com.adventnet.iam.internal.Util.getDefaultTimeZoneID(), request.getRemoteAddr(), url != null ? IAMUtil.getDomain(url.getRedirectUrl()) : null, Util.getUserAgent(request, 100), false, IdentityProvider.JWT.dbValue(), autoConfirmAccount);
							if(zuid != null)
							{
								if(IAMUtil.isValid(openID)) {
									RestProtoUtil.POST(Accounts.getOpenIdURI(reqZAID, zuid), AccountsProto.Account.User.OpenId.newBuilder().setOpenId(openID).setEmailId(userEmail).setIdp(IdentityProvider.JWT.dbValue()).build());
								}
								user = AuthenticationUtil.getUserWithSubResourceForClient(reqZAID, userEmail, true);
								if(IAMUtil.isValid(picture)) {
									OpenIDUtil.changeUserPhoto(reqZAID, user.getZuid(), picture, PhotoUtil.Permission.NONE.value);
								}
							}
						}
						else if(user != null && autoConfirmAccount)
						{
							for(UserEmail userEmailProto :  user.getUserEmailList())
							{
								if(userEmailProto.getEmailId().equalsIgnoreCase(userEmail) && !userEmailProto.getIsVerified())
								{
									RestProtoUtil.PUT(Accounts.getUserEmailURI(reqZAID, user.getZuid(), userEmail), UserEmail.newBuilder().setIsVerified(true).build());
									break;
								}
							}
						}
					}
					else if(mobile != null && countryCode != null)
					{
						user = AuthenticationUtil.getUserWithSubResourceForClient(reqZAID, mobile, false);
						if(user == null && ClientPortalUtil.isAutoAddUserAllowedByJWT(portalID))
						{
							String zuid = ClientPortalUtil.addMobileUser(reqZAID, firstName, lastName, mobile, countryCode, autoConfirmAccount, IdentityProvider.JWT.dbValue());
							if(zuid != null)
							{
								user = AuthenticationUtil.getUserWithSubResourceForClient(reqZAID, mobile, false);
								if(IAMUtil.isValid(picture)) {
									OpenIDUtil.changeUserPhoto(reqZAID, user.getZuid(), picture, PhotoUtil.Permission.NONE.value);
								}
							}
						}
						else if(user != null && autoConfirmAccount)
						{
							for(UserMobile userMobile :  user.getUserMobileList())
							{
								if(userMobile.getMobile().equals(mobile) && !userMobile.getIsVerified())
								{
									RestProtoUtil.PUT(Accounts.getUserMobileURI(reqZAID, user.getZuid(), mobile).addAttribute(Attributes.ADD_AS_MOBILESCREENNAME.getValue(), Boolean.TRUE.toString()), UserMobile.newBuilder().setIsVerified(true).build());
									break;
								}
							}
						}
					}
					if(user != null)
					{
						Account account = Accounts.getAccountURI(user.getParent().getZaid()).GET();
						if(account == null || !(account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name())))
						{
							throw new OAuthException(OAuthErrorCode.invalid_account);
						}
						if(reqZAAID != null)
						{
							ClientPortalUtil.addPortalAccountMember(user.getZuid(), reqZAAID, DataHandler.getInstance().getServiceName(IAMUtil.getCurrentRequest()));
						}
						
						AuthHeader ah = new AuthHeader();
						ah.setZuid(user.getZuid());
						ah.setOpenid(params.getClientId());
						AuthenticationParams authparamn = new AuthenticationParams(request);
						authparamn.setClientUser(true);
						AuthResponse authResponse = new AuthResponse(response, authparamn);
						Authenticator auUtil = Authenticator.getInstance(account, user, authResponse, ah);
						auUtil.validateUser();
						if(authResponse.hasError())
						{
							LOGGER.log(Level.SEVERE, "Invalid User - " + authResponse.getErrroCode());
							oauthErrorCode = OAuthErrorCode.invalid_user;
						}
						else
						{
							String zuid = user.getZuid();
							List<OAuthScopeDetails> oAuthscopedtails = params.getScopesDetail();
							List<ScopeDetails> scopeDetails = OAuthScope.getasScopeDetails(oAuthscopedtails);
							
							// Scopes are recorded whenever the list is non-null, even if it is
							// empty; the mobile login instead rejects an empty list.
							if(scopeDetails != null) 
							{
								OAuth2Util.addApprovedScopeToUser(com.adventnet.iam.internal.Util.USERAPI.getUser(IAMUtil.getLong(user.getZuid())), params.getOAuthClientObject().getClientZid(), scopeDetails , request.getRemoteAddr(), params.getUserAgent(240));
							}
							// Milliseconds, with a default of one hour. A token_expiry of
							// 7,200,000 is used as given. Values up to 3,600,000, or above
							// 43,200,000 such as 50,000,000, leave the default.
							long expiry = 3600000;//1 hour
							if(respJson.has("token_expiry")) 
							{
								long udefinedExpiry = respJson.optLong("token_expiry");
								if(udefinedExpiry > expiry && udefinedExpiry <= ACCESS_MAX_EXPIRY_TIME)
								{
									expiry = udefinedExpiry;
								}
							}
							oAuthResponse = OAuth2Util.generateAccessForClientSideOAuth(params, zuid, reqZAID,expiry);
							/*
							 * "widget_ticket" - format zuid-orgid-userref; the zuid is its first part
							 * "user_token" - value sent by the client's domain
							 * The token pair authtoken of that zuid is updated with the generated access token,
							 * and the access token it replaces is revoked.
							 */	
							if(IAMUtil.isValid(widgetTicket)) {
								// A widget ticket must have exactly three dash-separated parts,
								// and the first is read as a zuid. For example, "42-7-x" names
								// zuid 42.
								String[] tokens = widgetTicket.split("-");
								if(tokens.length == 3) 
								{
									String zohoZuid = tokens[0];
									User zohoUser = com.adventnet.iam.internal.Util.USERAPI.getUser(Long.parseLong(zohoZuid));
									// With a valid user_token, that user's token-pair authtoken is
									// looked up and updated with the new access token. The access
									// token it held before, if any, is revoked with reason
									// widget_ticket_revoke.
									if(zohoUser != null && Util.isValid(user_token)) {
										TokenPairAuthToken tpat = Accounts.getTokenPairAuthTokenURI(zohoUser.getZaid(), Long.valueOf(zohoUser.getZUID()), "__DOUBLE_SLASH_", user_token).GET();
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
					else
					{
						oauthErrorCode = OAuthErrorCode.invalid_user;
					}
				}
				catch (ResourceException e) 
				{
					// An IAMException with O116 means the portal's user limit is reached. Every
					// other resource error becomes general_error.
					if(e instanceof IAMException && ((IAMException)e).getErrorCodeObj() == IAMErrorCode.O116)
					{
						LOGGER.log(Level.WARNING, "Maximum user limit reached for the portal {0}", reqZAID);
						oauthErrorCode = OAuthErrorCode.user_limit_reached;
					}
					else
					{
						LOGGER.log(Level.SEVERE, "Exception while getting AccessToken ", e);
						oauthErrorCode = OAuthErrorCode.general_error;
					}
				}
				catch (OAuthException e) 
				{
					LOGGER.log(Level.SEVERE, "Exception while getting AccessToken ", e);
					oauthErrorCode = e.getErrorCode();
				}
				catch (JSONException e)
				{
					LOGGER.log(Level.SEVERE, "Exception while getting AccessToken ", e);
					oauthErrorCode = OAuthErrorCode.general_error;
				}
				
			}
			else
			{
				oauthErrorCode = OAuthErrorCode.invalid_grant;
			}
		}
		if(oauthErrorCode == null)
		{
			LogsThreadLocal.setTokenCreationStatus("true");
		}
		else
		{
			LogsThreadLocal.setTokenCreationStatus(oauthErrorCode.getDescription());
		}
		if(oauthErrorCode != null || oAuthResponse == null)
		{
			oAuthResponse = new OAuthResponse();
			oAuthResponse.setState(params.getState());
			oAuthResponse.setErrorMessage(oauthErrorCode);
		}
		// Committed through commitRemoteUserTokenRequest, the response form for this remote
		// browser flow.
		oAuthResponse.commitRemoteUserTokenRequest(this.response);
	}

	/**
	 * Exchanges a legacy authtoken for OAuth tokens on behalf of a verified mobile app. The app
	 * proof is checked first. The authtoken's scopes must exactly match the client's configured
	 * list. New refresh and access tokens are issued, the authtoken is deleted, and the client id
	 * and secret are returned encrypted with the caller's ss_id.
	 */
	public void handelAuthToOAuth() throws IOException {
		OAuthResponse oAuthResponse = new OAuthResponse();
		if(oauthErrorCode == null) {
			try {
				// Verification failure is reported at once, with the OAuth code when one is given
				// and general_error otherwise.
				OAuthMobileSSOUtil.verifyMobileAppRequest(request.getParameter("app_verify"), params.getParentClientId(), true, Boolean.parseBoolean(request.getParameter("is_new_encr")));
			}
			catch (Exception e) 
			{
				LOGGER.log(Level.WARNING, "Exception while verifying the app", e);
				if(e instanceof OAuthException)
				{
					oAuthResponse.setErrorMessage(((OAuthException)e).getErrorCode());
				}
				else {
					oAuthResponse.setErrorMessage(OAuthErrorCode.general_error);
				}
				oAuthResponse.getCommitResponse(response, true);
				return;
			}
			try
			{
				String authtokenScopes = OAuth2Util.getClientPropertyValue(params.getOAuthClientObject(), OAuthClientPropertiesConstants.AUTH_TO_OAUTH_AUTHTOKENSCOPES.getOAuthClientProperty());
				if(authtokenScopes != null)
				{
					String[] configuredScopes = authtokenScopes.split(",");
					String authToken = request.getParameter("authToken");
					// The authtoken must have three dot-separated parts: the first two address its
					// record, and the second is also used as the owner's zuid.
					String[] authTokenSplit = authToken.split("\\.");
					if(authTokenSplit.length != 3)
					{
						throw new OAuthException(OAuthErrorCode.invalid_authtoken);
					}
					AuthToken token = (AuthToken) Accounts.getAuthTokenURI(authTokenSplit[0], authTokenSplit[1], authToken).addSubResource(Accounts.RESOURCE.AUTHTOKENSCOPE.table()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.AUTHTOKEN.TOKEN_TYPE, AccountsConstants.TokenType.authtoken.dbValue())).build().GET();
					if(token == null)
					{
						throw new OAuthException(OAuthErrorCode.invalid_authtoken);
					}
					if(!checkForScopeForAuthToken(authTokenSplit[1], configuredScopes, token.getAuthTokenScopeList())) 
					{
						throw new OAuthException(OAuthErrorCode.invalid_scoped_token);
					}
					// A fresh key pair is obtained. The client secret is encrypted with its public
					// key, then again with ss_id, and the private key is passed to refresh-token
					// generation.
					KeyPair keyPair = OAuth2Util.getCertificate();
					String privateKey = CodecUtil.BASE64_ENCODE(keyPair.getPrivate().getEncoded());
					String publicKey = CodecUtil.BASE64_ENCODE(keyPair.getPublic().getEncoded());
					String selfEncrypedclientSecret = OAuth2Util.encrypt(params.getOAuthClientObject().getClientSecret(), publicKey);
					String encryptedClientID = OAuth2Util.encrypt(params.getClientId(), request.getParameter("ss_id"));
					String encryptedClientSecret = OAuth2Util.encrypt(selfEncrypedclientSecret, request.getParameter("ss_id"));
					User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(authTokenSplit[1]);
					String refreshToken = OAuth2Util.generateRefreshToken(authTokenSplit[1], user.getZaid(), params.getScopesDetail(),params, privateKey, null);	
					List<ScopeDetails> scopeDetail = OAuthScope.getasScopeDetails(params.getScopesDetail());
					OAuth2Util.addApprovedScopeToUser(user, params.getOAuthClientObject().getClientZid(), scopeDetail, request.getRemoteAddr(), request.getHeader("User-Agent"));
					// The access token is tied to the refresh token's hash and to the original
					// authtoken.
					String accessToken = OAuthDBUtil.generateAccessToken(scopeDetail, user, params.getOAuthClientObject(), OAuth2Util.getTokenHash(refreshToken, false), request.getRemoteAddr(), request.getHeader("User-Agent"), authToken, OAuthAuditOpeation.GENERATE_ACCESSTOK_GRANT);
					// The authtoken is deleted after the new tokens exist, so the same authtoken
					// cannot be exchanged twice.
					Accounts.getAuthTokenURI(authTokenSplit[0], authTokenSplit[1], authToken).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.AUTHTOKEN.TOKEN_TYPE, AccountsConstants.TokenType.authtoken.dbValue())).build().DELETE();
					oAuthResponse.setRefreshToken(refreshToken);
					oAuthResponse.setAccessToken(accessToken);
					oAuthResponse.setTokenType(OAuthTokenType.Bearer);
					oAuthResponse.isExpiresInMilliSeconds(true);
					// 3,600,000 ms is one hour. The encrypted secret and client id are added as
					// gt_sec and ga_id.
					oAuthResponse.setExpires(Long.valueOf(3600000L).intValue());
					JSONObject job = (JSONObject) oAuthResponse.getResponseMessage();
					job.put("gt_sec", encryptedClientSecret);
					job.put("ga_id", encryptedClientID);
					response.setContentType("application/json");
					// The JSON is written directly and the method returns, skipping the shared
					// commit at the end.
					response.getOutputStream().print(job.toString());
					return;
				}
				else {
					// With no scopes configured, the response is committed below without any error
					// message set.
					LOGGER.log(Level.SEVERE,"Auth token scopes not configured in client ");
				}
			}
			catch (OAuthException e) 
			{
				oAuthResponse.setErrorMessage(e.getErrorCode());
			}
			catch (ResourceException e)
			{
				LOGGER.log(Level.WARNING, "Exception while auth to oauht ", e);
				oAuthResponse.setErrorMessage(OAuthErrorCode.general_error);
			}
		}
		else
		{
			oAuthResponse.setErrorMessage(oauthErrorCode);
		}
		oAuthResponse.getCommitResponse(response, true);
	}
	
	// Each configured scope has the form "service/scope"
	public static boolean checkForScopeForAuthToken(String zuid, String[] configuredScopes, List<AuthTokenScope> authtokenScope)
	{
		// The counts must be equal, and every configured scope's id must appear among the token's
		// scope ids. For example, configured "svc/read" against a token with read and write fails
		// on the count. Configured "svc/read,svc/read" against a token with read and another scope
		// passes, since each configured entry is found.
		if(configuredScopes.length != authtokenScope.size()) 
		{
			return false;
		}
		try {
			List<String> authtokenScopeIds = new ArrayList<String>();
			for(AuthTokenScope s : authtokenScope)
			{
				authtokenScopeIds.add(String.valueOf(s.getScopeId()));	
			}
			for(String scope : configuredScopes)
			{
				// Each entry is split into service and scope, and the id is resolved for the token
				// owner. An entry without "/", or a failed lookup, returns false.
				String[] scoepSplit = scope.split("/");
				int scopeId = ProtoUtil.getScopeID(scoepSplit[1], scoepSplit[0] , false, true, Long.parseLong(zuid));	
				if(!authtokenScopeIds.contains(String.valueOf(scopeId))) 
				{
					return false;
				}
		   }
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while getting scope id ", e);
			return false;
		}
		return true;
	}
	
	/**
	 * Handles the native_mobile_token grant. An ID token from the authorization header is checked
	 * by the Google federated consumer against the client's GOOGLE_NATIVE_CLIENT_ID. The portal
	 * user is updated or created, added to the current app account, and given the requested scopes
	 * and a refresh token.
	 */
	public void handelNativeMobileAppToken() throws IOException
	{
		OAuthResponse oAuthResponse = new OAuthResponse();
		if(params.getGrantType() == OAuthAccessGrantType.native_mobile_token)
		{
			String idToken = request.getHeader("authorization");
			try
			{
				if(idToken == null)
				{
					LOGGER.log(Level.INFO, "idToken null");
					throw new OAuthException(OAuthErrorCode.invalid_request);
				}
				// The header must be exactly "<scheme> <token>", split on one space. Only the two
				// accepted scheme names, in any case, are allowed.
				String[] idTokenSplit = idToken.split(" ");
				if(idTokenSplit.length != 2) 
				{
					LOGGER.log(Level.INFO, "request header is invalid");
					throw new OAuthException(OAuthErrorCode.invalid_request);
				}
				if(!idTokenSplit[0].equalsIgnoreCase("zoho-jwt") && !idTokenSplit[0].equalsIgnoreCase("bearer")) 
				{
					LOGGER.log(Level.INFO, "request header format incorrect");
					throw new OAuthException(OAuthErrorCode.invalid_request);
				}
				idToken = idTokenSplit[1]; 
				if(!OAuthClientType.getClienType(params.getOAuthClientObject().getClientType()).isExternalMobileClient()) 
				{
					throw new OAuthException(OAuthErrorCode.invalid_client);
				}
				ClientOpenIDConsumer clientcons = ClientOpenIDConsumer.getInstance(request, response, ClientFederatedDetails.GOOGLE);
				// Without a consumer instance the method returns without committing any OAuth
				// response.
				if (clientcons == null)
				{
					return ;
				}
				
				String reqZAID = ClientPortalUtil.getCurrentZAID();
				AccountsProto.Account.User user = null;
				String configuredClientId = OAuth2Util.getClientPropertyValue(params.getOAuthClientObject(), OAuthClientPropertiesConstants.GOOGLE_NATIVE_CLIENT_ID.getOAuthClientProperty());
				ClientFederatedConsumerDetails cosDet = clientcons.handleNativeResponse(reqZAID, idToken,configuredClientId);				
				if (cosDet != null)
				{
					String emailAddress = cosDet.getEmailAddress();
					user = cosDet.getUser();
					Account acc = clientcons.getAccount();
					int orgType = ClientPortalUtil.getCurrentOrgType();
					// The service comes from the current org type when one exists, and from the
					// servicename parameter otherwise. An invalid value fails with Z103.
					String serviceName = (orgType != -1) ? ServiceOrgUtil.getServiceNameFromOrgType(orgType, true, true) : request.getParameter("servicename");
					if(!IAMUtil.isValid(serviceName)) 
					{
						LOGGER.log(Level.SEVERE, "Invalid servicename {0} and orgtype {1} passed", new Object[] {serviceName, orgType});
						throw new IAMException(IAMException.IAMErrorCode.Z103);
					}
					if (user != null) 
					{
						clientcons.updateAndGetUser(acc.getZaid(), user, emailAddress, cosDet.getIsEmailUser(), cosDet, clientcons.getIDP(),serviceName);
						// updateAndGetUser may already have written a response. In that case
						// nothing more is written.
						if(response.isCommitted())
						{
							return;
						}
					}
					
					if(user == null)
					{
						user = clientcons.addnewUser(acc.getZaid(), emailAddress, cosDet, clientcons, clientcons.getIDP(), request);
					}
					String zaaid = ClientPortalUtil.getCurrentZAAID();
						
					if(Util.isValid(zaaid))
					{
						clientcons.updateAppAccountMember(zaaid, user.getZuid(),serviceName);
					}
				}
				List<OAuthScopeDetails> oAuthscopedtails = params.getScopesDetail();
				List<ScopeDetails> scopeDetails = OAuthScope.getasScopeDetails(oAuthscopedtails);
				if(scopeDetails == null || scopeDetails.isEmpty()) 
				{
					throw new OAuthException(OAuthErrorCode.invalid_scope);
				}
				OAuth2Util.addApprovedScopeToUser(com.adventnet.iam.internal.Util.USERAPI.getUser(IAMUtil.getLong(user.getZuid())), params.getOAuthClientObject().getClientZid(), scopeDetails, request.getRemoteAddr(), params.getUserAgent(240));
		
				oAuthResponse = OAuth2Util.generateRefreshToken(user.getZuid(), user.getParent().getZaid(), params);
			}
			catch (JSONException e)
			{
				LOGGER.log(Level.SEVERE, "JSON Exception ", e);
				oAuthResponse.setErrorMessage(OAuthErrorCode.invalid_request);
			}
			catch (ResourceException e) 
			{
				LOGGER.log(Level.SEVERE, "Exception while getting user ", e);
				// A101 is reported as expired, and other resource errors as general_error.
				if(e instanceof IAMException && ((IAMException)e).getErrorCode().equals(IAMErrorCode.A101.name()))
				{
					oAuthResponse.setErrorMessage(OAuthErrorCode.expired);
				}
				else
				{
					oAuthResponse.setErrorMessage(OAuthErrorCode.general_error);
				}
			}
			catch (OAuthException e) 
			{
				LOGGER.log(Level.SEVERE, "OAuth Exception ", e);
				oAuthResponse.setErrorMessage(e.getErrorCode());
			}
			catch (Exception e) 
			{
				LOGGER.log(Level.SEVERE, "Exception while getting user ", e);
				oAuthResponse.setErrorMessage(OAuthErrorCode.general_error);
			}
		}
		else
		{
			oAuthResponse.setErrorMessage(OAuthErrorCode.invalid_grant); 
		}
		oAuthResponse.isExpiresInMilliSeconds(true);
		oAuthResponse.getCommitResponse(response, true);
	}
	
	/**
	 * Returns the caller's profile as JSON. A signed-in user is answered directly. Otherwise, for
	 * portals in param.oauth.support.portal.id, Basic client credentials and a token parameter are
	 * accepted. Any remaining error yields status 401 and an "error" field.
	 */
	public void getProfileInfo() throws IOException
	{
		User user = IAMUtil.getCurrentUser();
		try
		{
			JSONObject jobj = new JSONObject();
			// The default error stays unless a profile is filled, so unlisted portals and
			// non-Basic headers get INVALID_OAUTHTOKEN.
			String error = "INVALID_OAUTHTOKEN";
			if (user != null)
			{
				jobj.put("Email", user.getContactEmail());
				jobj.put("First_Name", user.getFirstName(true));
				jobj.put("Last_Name", user.getLastName(true));
				jobj.put("Display_Name", user.getDisplayName());
				jobj.put("ZUID", user.getZuid());
				error = null;
			} 
			else
			{
				List<String> portalsConfigured = (List) AccountsConfiguration.getConfigurationTyped("param.oauth.support.portal.id", new ArrayList<String>());
				String currentPortalId = ClientPortalUtil.getPortalZAIDfromThreadLocal();
				if(portalsConfigured != null && portalsConfigured.contains(currentPortalId))
				{
					AuthHeader header = AuthenticationProviderImpl.getAuthrizationHeader(request);
					if(header.getScheme() == Scheme.basic)
					{
						String clientId = header.getUsername();
						String clientSecret = header.getPassword();
						String oauthtoken = request.getParameter("token");
						try {
							OAuthClient client = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
							// The client must exist and its secret must equal the Basic password,
							// or the request fails with invalid_client_secret.
							if(client == null || !client.getClientSecret().equals(clientSecret))
							{
								throw new OAuthException(OAuthErrorCode.invalid_client_secret);
							}

							AbstractTokenManager o = null;
							// Tokens starting with "jwt_" go to the JWT token manager, and all
							// others go to the normal one.
							if (oauthtoken.startsWith("jwt_"))
							{
								o = new JWTOAuthTokenManager(oauthtoken);
							}
							else
							{
								o = new NormalOAuthTokenManager(oauthtoken);
							}
							o.init("AaaServer", IAMUtil.getCurrentClientPortal(), request);
							OAuthToken token = (OAuthToken) o.fetchTicket();
							if(token == null) {
								throw new OAuthException(OAuthErrorCode.invalid_code);
							}
							if(token.getUser() == null) {
								throw new OAuthException(OAuthErrorCode.invalid_code);
							}
							jobj.put("Email", token.getUser().getContactEmail());
							jobj.put("First_Name", token.getUser().getFirstName(true));
							jobj.put("Last_Name", token.getUser().getLastName(true));
							jobj.put("Display_Name", token.getUser().getDisplayName());
							// This path reports the id under "user_id", while the signed-in path
							// uses "ZUID".
							jobj.put("user_id", token.getUser().getZuid());	
							error = null;
							Invoker.setCurrentUserToLogs(token.getUser().getZuid(), String.valueOf(token.getUser().getZOID()),request.getRemoteAddr(), request.getHeader("User-Agent"));
						}
						catch (OAuthException e)
						{
							// The security error code is preferred when present, and the enum name
							// is used otherwise.
							error = (e.getErrorCode().getSecurityErrorCode() != null) ? e.getErrorCode().getSecurityErrorCode() : e.getErrorCode().name();
						}
						catch (Exception e) 
						{
							LOGGER.log(Level.SEVERE, "Exception while getting oauthtoken", e);
							// Only an IAMException replaces the error text. Other exceptions keep
							// INVALID_OAUTHTOKEN.
							if(e instanceof IAMException) {
								error = ((IAMException)e).getErrorDescription();
							}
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
		catch (JSONException e)
		{
			// A JSON failure is answered with the plain text "Error User" and no status change.
			response.getWriter().write("Error User");
		}
	}
	
	/**
	 * Handles an OpenID back-channel logout. The logout token is verified and must carry the
	 * backchannel-logout event. Its subject and session id locate the user's session index in the
	 * current portal, and that session's all-domains token is deleted. The response is 200 on
	 * success, 400 on IAM or resource errors, and 501 when verification fails or no session is
	 * found.
	 */
	public void handelBackChannelLogout() throws IOException
	{
		String logoutToken = request.getParameter("logout_token");
		try {
			DecodedJWT decodedJWT = new DecodedJWT(logoutToken);
			if(JWT.verify(new DefaultJWTVerifier(), decodedJWT, null))
			{
				// An absent events claim defaults to an empty map, so it fails the event check
				// below with JWT101.
				Map<String, String> event = (Map<String, String>) decodedJWT.getPayload().getClaim(OIDCClaims.EVENTS.getName(), new HashMap<String, String>());
				if(event == null)
				{
					throw new IAMException(IAMErrorCode.JWT101);
				}
				if(event.get("http://schemas.openid.net/event/backchannel-logout") == null) 
				{
					throw new IAMException(IAMErrorCode.JWT101);
				}
				String openId = decodedJWT.getPayload().getSubject();
				String portalZaid = ClientPortalUtil.getPortalZAIDfromThreadLocal();
				AccountsProto.Account.User.OpenId userId = Accounts.getOpenIdURI(portalZaid, "__DOUBLE_SLASH_", openId).GET();
				// sid defaults to a new string when the claim is absent, and the lookup then finds
				// no session.
				String sid = (String) decodedJWT.getPayload().getClaim(OIDCClaims.SESSION_ID.getName(), new String());
				SamlAppSessionIndex appSessionIdx = Accounts.getSamlAppSessionIndexURI(portalZaid, userId.getParent().getZuid(), "__DOUBLE_SLASH_", sid).GET();
				if(appSessionIdx != null)
				{
					// The token to delete is taken from the session index's parent, so only the
					// session named by sid is ended.
					Accounts.getUserAllDomainsTokenURI(appSessionIdx.getParent().getZaid(), appSessionIdx.getParent().getZuid(), appSessionIdx.getParent().getToken()).DELETE();
					response.setStatus(200);
					return;
				}
			}
		} catch (IAMException e) {
			LOGGER.log(Level.SEVERE, "Exception while verifying jwt token ", e);
			response.sendError(400);
			return;
		} catch (ResourceException e)
		{
			LOGGER.log(Level.SEVERE, "Exception while verifying jwt token ", e);
			response.sendError(400);
			return;
		}

		// Reached when verification returned false or no matching session index was found.
		response.sendError(501);

	}
	
}
