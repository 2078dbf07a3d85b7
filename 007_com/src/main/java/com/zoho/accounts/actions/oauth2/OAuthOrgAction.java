/*
 * Runs the consent and approval steps of OAuth for org-scoped clients. validate builds OAuthParams
 * from the request and records any failure in oauthErrorCode, and each handler checks that code
 * before doing anything else. handelGetRequest prepares the consent page after checking the client
 * type, the throttle and that the scopes belong to exactly one non-common service. handelAppove
 * turns an approval into an authorization code, or into extra scopes on an existing refresh token,
 * and replies to the redirect URI. enhanceOrgTokenScopes prepares the page for adding scopes to an
 * existing org token, limited to the service of that token's org. Results reach the view through
 * setValue under fixed keys, and the returned strings "success", "error" and "redirect" select the
 * outcome.
 */
package com.zoho.accounts.actions.oauth2;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.actions.ZohoActionSupport;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.OAuthResponse;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.oauth2.OAuthScopeDetails;
import com.zoho.accounts.internal.oauth2.OAuthTokenOrgInfo;
import com.zoho.accounts.internal.oauth2.RequestOAuthOrgInfo;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthClientPropertiesConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAccessGrantType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAuditOpeation;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthRequestType;
import com.zoho.accounts.internal.util.SecurityDOSThrottlerImpl;
import com.zoho.accounts.internal.util.SecurityDOSThrottlerImpl.ThrottleRequestName;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.ResourceException;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Uses the request, response and setValue inherited from ZohoActionSupport rather than declaring
 * its own.
 */
public class OAuthOrgAction extends ZohoActionSupport {

	private static final long 		serialVersionUID 	= -4319600188752141643L;
	
	private static final Logger LOGGER 					= Logger.getLogger(OAuthOrgAction.class.getName());

	/**
	 * Built from the request in validate and null before that, so every handler depends on
	 * validate having run first.
	 */
	private OAuthParams 			params 				= null;

	/**
	 * Null means no failure so far; each later failing check in validate overwrites it, so the
	 * last failing check decides the reported code.
	 */
	private OAuthErrorCode 			oauthErrorCode 		= null;

	public void validate() {
		// Parses and checks the request parameters, then runs the scope sanity check. No exception
		// escapes; every outcome is stored in oauthErrorCode for the handlers to act on.
		params = new OAuthParams(request);
		try {
			params.validateParams();
			// Reached only when validateParams throws nothing, so a failed validation leaves the
			// org flag unset.
			params.setisOrgOAuth(true);
		}
		catch(OAuthException e) {
			oauthErrorCode = e.getErrorCode();
		}
		catch(ResourceException e) {
			// Resource error OA105 is reported as invalid_client; any other resource error is
			// logged and becomes general_error.
			if(e.getErrorCodeObj() == IAMErrorCode.OA105) {
				oauthErrorCode = OAuthErrorCode.invalid_client;
			}
			else {
				LOGGER.log(Level.SEVERE,"Exception while Validating params : ",e);
				oauthErrorCode = OAuthErrorCode.general_error;
			}
		}

		// Runs even after an exception above, so unvalidated params replace an earlier code with
		// invalid_response_type.
		if(!params.isValidated()) {
			oauthErrorCode = OAuthErrorCode.invalid_response_type;
		}

		try {
			User user = IAMUtil.getCurrentUser();
			// zuid is null when nobody is signed in and is still passed to the sanity check;
			// handelGetRequest later sends such users to login.
			String zuid = user != null ? user.getZuid() : null;

			List<OAuthScopeDetails> scopeDetails = params.getScopesDetail();

			/* Scope sanity check */
			OAuthScope.checkScopeSanity(zuid, scopeDetails, OAuthRequestType.EXTERNAL);
		} catch(OAuthException e) {
			oauthErrorCode = e.getErrorCode();
		}
	}

	public String handelGetRequest() throws IOException {
		
		// The login check comes before the error check, so a signed-out user sees the login page,
		// not a validation error.
		if(IAMUtil.getCurrentUser() == null) {
			//no signed-in user, send to login
			boolean islogout = request.getParameter("logout") != null && "true".equalsIgnoreCase(request.getParameter("logout")) ? true : false;
			return OAuthUserAction.redirectToLogin(request, response, islogout);
		}
		if(oauthErrorCode != null) {
			setValue("OAuthException", new OAuthException(oauthErrorCode));
			return "error";
		}
		
		long zuid = IAMUtil.getCurrentUser().getZUID();
		
		try{
			
			OAuth2Util.validateClient(true, params.getOAuthClientObject(), false, params.getOIDCApp());

			// Only the two org client types pass; any other type gets invalid_client even after
			// validateClient succeeded.
			if(params.getOAuthClientObject().getClientType() != OAuthClientType.EXTERNAL_ORG.getType() 
					&& params.getOAuthClientObject().getClientType() != OAuthClientType.EXTERNAL_ORG_MOBILE.getType()) {
				setValue("OAuthException", new OAuthException(OAuthErrorCode.invalid_client));
				return "error";
			}
			String clientLimit;
			// parseBoolean returns false for a missing value, so this per-client throttle runs
			// unless the setting is "true". The limit stays -1 when the client has no
			// REQUEST_PER_MINUTE property, and the count is kept per client id and user zuid.
			if(!Boolean.parseBoolean(AccountsConfiguration.getConfigurationValue("oauth.security.throttle.enable"))) {
				
				clientLimit = OAuth2Util.getClientPropertyValue(params.getOAuthClientObject(), OAuthClientPropertiesConstants.REQUEST_PER_MINUTE.getOAuthClientProperty());
				int limit = -1;
				if(clientLimit != null) {
					limit = Integer.parseInt(clientLimit);
				}
				
				if(!SecurityDOSThrottlerImpl.isRequestAllowed(ThrottleRequestName.GRANT, limit, params.getClientId(), String.valueOf(zuid))) {
					setValue("OAuthException", new OAuthException(OAuthErrorCode.access_denied));
					return "error";
				}
			}
			
			List<OAuthScopeDetails> scopesDetails = params.getScopesDetail();
			if(scopesDetails == null || scopesDetails.isEmpty()) {
				setValue("OAuthException", new OAuthException(OAuthErrorCode.invalid_scope));
				return "error";
			}

			String commonservices = AccountsConfiguration.getConfigurationValue("common.oauth.services");
			Set<String> oauthservicenames = new HashSet<>();
			
			// Example: scopes from apps "AppX", "appx" and "appy" with common list "appy" give
			// {"appx","appy"}, then {"appx"}, one service, so the request continues. Entries are
			// compared as written, so only lowercase config entries can match.
			if(commonservices != null) {
				List<String> commonserviceslist = Arrays.asList(commonservices.split(","));
				for(OAuthScopeDetails scopeDetails : scopesDetails) {
					oauthservicenames.add(scopeDetails.getAppName().toLowerCase());//comparison can be case in-sensitive
				}
				//removing common servicenames
				oauthservicenames.removeAll(commonserviceslist);
				if(oauthservicenames.isEmpty()) {
					setValue("OAuthException", new OAuthException(OAuthErrorCode.only_common_service_scopes));
					return "error";
				}
				// Scopes spanning two or more non-common services are rejected, listing the
				// services through getErrorStr.
				if(oauthservicenames.size()>1 ) {
					setValue("OAuthException", new OAuthException(OAuthErrorCode.multiple_service_scopes,getErrorStr(oauthservicenames))); 
					return "error";
				}
			}
			
			//Checking for Skip Access grant page
			String[] soidParam = request.getParameter("soid") != null ? request.getParameter("soid").toLowerCase().split("\\.") : null;
			boolean isSkipAccessGrantPropPresent = Boolean.parseBoolean(OAuth2Util.getClientPropertyValue(params.getOAuthClientObject(), AccountsInternalConst.OAuthClientPropertiesConstants.SKIP_GRANT_PAGE.getOAuthClientProperty()));			
			// Example: soid "AppX.55" splits to ["appx","55"]; with one remaining service "appx"
			// and the skip property on, the consent page is skipped. The set stays empty without
			// the common services setting, so this path is then never taken.
			if(soidParam != null && soidParam.length==2 && oauthservicenames.contains(soidParam[0]) && isSkipAccessGrantPropPresent) {
				return OAuthUserAction.handelAlreadyApprovedClientRequest(params, false, IAMUtil.getCurrentUser(), null, null, request, response);
			}
			// The org list for the user is merged into the scope descriptions when present;
			// otherwise the page gets scope descriptions alone.
			if(!params.getOrgInfoDetail(zuid).isEmpty()) {
				setValue("ScopeandOrgInfo", OAuthTokenOrgInfo.mergeScopeAndOrgInfo(params.getOrgInfoDetail(zuid), OAuthScope.scopesDescriptionAsJSON(params.getScopes(), request)));
				setValue("isOrgInfo", true);
			} else {
				setValue("ScopeandOrgInfo", OAuthScope.scopesDescriptionAsJSON(params.getScopes(), request));
				setValue("isOrgInfo", false);
			}
			setValue("scopeDetailsParam", OAuthUserAction.getAsScopeDetailAsParam(scopesDetails));
			setValue("reqOriginUrl",request.getRequestURL().toString());
			setValue("clientName", params.getOAuthClientObject().getClientName());
			// True when the client's zid equals "system", ignoring case.
			setValue("publishedByZoho", params.getOAuthClientObject().getZid().equalsIgnoreCase("system"));
			setValue("redirectUrl",params.getRedirectUri());
			setValue("queryParams",request.getQueryString());
			setValue("OrgOAuth", true);
			return "success";
		}
		catch(OAuthException e) {
			setValue("OAuthException", e);
			return "error";
		}catch (ResourceException e) {
			LOGGER.log(Level.SEVERE,"Exception while getting client",e);
			setValue("OAuthException",new OAuthException(OAuthErrorCode.invalid_client));
			return "error";
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while getting client",e);
			setValue("OAuthException",new OAuthException(OAuthErrorCode.general_error));
			return "error";
		}
	}
	
	/**
	 * Joins the names with ", ". Order follows the HashSet, so {"x","y"} may give "x, y" or "y,
	 * x".
	 */
	private String getErrorStr(Set<String> oauthservicenames){
		StringBuilder sb = new StringBuilder();
		for(String element:oauthservicenames){
			if(sb.length()>0){
				sb.append(", ");
			}
			sb.append(element);
		}
		return sb.toString();
	}

	/**
	 * Handles the user's approval. client_request yields an authorization code; update_scopes adds
	 * the approved scopes to the caller's refresh token. The user is then logged out and the
	 * response is sent as an ajax reply or as a redirect.
	 */
	public void handelAppove() throws IOException {
		
		OAuthResponse oAuthResponse = new OAuthResponse();
		// A validation failure is sent at once with the request state and returns before logout
		// and the mobile check.
		if(oauthErrorCode != null) {
			oAuthResponse = new OAuthResponse();
			oAuthResponse.setState(params.getState());
			oAuthResponse.setErrorMessage(oauthErrorCode);
			oAuthResponse.getCommitResponse(response, false);
			return;
		}
		
		User user = IAMUtil.getCurrentUser();
		
		try{
			if(params.getGrantType() == OAuthAccessGrantType.client_request) {
				oAuthResponse = OAuth2Util.generateAuthorizationCode(params, user.getZuid(), user.getZaid());
			}
			else if(params.getGrantType() == OAuthAccessGrantType.update_scopes) {
				OAuthUserAction.checkAccessToken(params);
				String[] approvedScopes = params.getParameterArray("approvedScope");
				List<OAuthScopeDetails> oAuthScopeDetails = OAuthScope.getScopesDetail(approvedScopes,false);
				//on success, respond with status=success&scope_enhanced=true
				if(OAuth2Util.addextraScopesForRefreshToken(params.getClientId(), params.getOAuthRefreshToken(), oAuthScopeDetails, null, null, user.getZUID(), request.getRemoteAddr(), request.getHeader("User-Agent"),OAuthAuditOpeation.EXTERNAL_CLIENT_SCOPE_ENHACEMENT)) {
					oAuthResponse.setState(params.getState());
					oAuthResponse.setRedirectURL(params.getRedirectUri());
					oAuthResponse.setExtraParams("status=success&scope_enhanced=true");
					OAuthUserAction.deleteScopeEnhanceToken(params.getOAuthAccessToken());
				}
				
			}
			else {
				oAuthResponse = new OAuthResponse();
				oAuthResponse.setState(params.getState());
				oAuthResponse.setErrorMessage(OAuthErrorCode.invalid_grant);
			}
		} catch (ResourceException e) {
			LOGGER.log(Level.SEVERE,"Exception while getting AuthorizationCode",e);
			oAuthResponse = new OAuthResponse();
			oAuthResponse.setState(params.getState());
			oAuthResponse.setErrorMessage(OAuthErrorCode.general_error);
		}
		catch(Exception e){
			LOGGER.log(Level.SEVERE,"Exception while getting AuthorizationCode : Exception",e);
			oAuthResponse = new OAuthResponse();
			oAuthResponse.setState(params.getState());
			oAuthResponse.setErrorMessage(OAuthErrorCode.general_error);
		}
		
		// Runs after success and after every caught failure, before the reply is sent.
		OAuthUserAction.forceLogoutUser(request, response, false);
		
		
		boolean isMobileApp = false;
		// An OAuthException here replaces any earlier message on the response; an IAMException is
		// only logged and isMobileApp stays false.
		try {
			isMobileApp = OAuthClientType.getClienType(params.getOAuthClientObject().getClientType()).getIsMobileApp();
		} catch (IAMException e) {
			LOGGER.log(Level.SEVERE, "Exception while getting Client", e);
		} catch (OAuthException e) {
			oauthErrorCode = e.getErrorCode();
			oAuthResponse.setErrorMessage(oauthErrorCode);
		}
			
		if(params.isAjax()) {
			oAuthResponse.commitGrantRequest(response, false, isMobileApp);
		}
		else {
			oAuthResponse.sendGrantRedirect(response, false, isMobileApp);
		}

	}
	
	
	/**
	 * Prepares the page for adding scopes to an existing org refresh token. The new scopes, minus
	 * common services, must belong to the token's own service. When nothing is missing it logs the
	 * user out and returns "redirect" with the success URL.
	 */
	public String enhanceOrgTokenScopes() throws IOException {
		

		if(oauthErrorCode != null) {
			setValue("OAuthException", new OAuthException(oauthErrorCode));
			return "error";
		}
		
		if(params.getGrantType() == OAuthAccessGrantType.update_scopes) {
			try {
				
				OAuth2Util.validateClient(true, params.getOAuthClientObject(), false, params.getOIDCApp());

				// Only EXTERNAL_ORG is accepted here; the mobile org type gets invalid_client.
				if(params.getOAuthClientObject().getClientType() != OAuthClientType.EXTERNAL_ORG.getType()) {
					throw new OAuthException(OAuthErrorCode.invalid_client);
				}
				long zuid = Long.parseLong(IAMUtil.getCurrentUser().getZuid());
				OAuthUserAction.checkAccessToken(params);
				
				List<OAuthScopeDetails> scopesDetails = params.getScopesDetail();
				if(scopesDetails == null || scopesDetails.isEmpty()) {
					throw new OAuthException(OAuthErrorCode.invalid_scope);
				}
				
				Set<String> oauthservicenames=new HashSet<String>();
				for(OAuthScopeDetails sd:scopesDetails){
					oauthservicenames.add(sd.getAppName().toLowerCase());
				}
				
				String commonservices = AccountsConfiguration.getConfigurationValue("common.oauth.services");  
				if(commonservices != null) {
					oauthservicenames.removeAll(Arrays.asList(commonservices.split(",")));
				}
				else{
					// Without the setting only a log line is written, and every scope's app then
					// counts as a service.
					LOGGER.log(Level.SEVERE, "common services config not present ");
				}
				
				String rtService = ServiceOrgUtil.getServiceNameFromOrgType(params.getOAuthRefreshToken().getOrgType(),false);
				// Example: token service "appx" with remaining {"appx"} passes, {"appy"} or
				// {"appx","appy"} fails. An empty set, meaning only common scopes, passes.
				if(oauthservicenames.size() > 1 || (oauthservicenames.size() == 1 && !oauthservicenames.iterator().next().equalsIgnoreCase(rtService))) {
					setValue("OAuthException", new OAuthException(OAuthErrorCode.invalid_scope_incauth, rtService));
					return "error";
				}

				List<OAuthScopeDetails> scopeDetails = OAuth2Util.getMissedScopesForUser(params, params.getOAuthRefreshToken().getOAuthRefreshTokenScopesList());

				// A null list means the token already holds every requested scope, so the user
				// goes straight back with success.
				boolean redirect = scopeDetails == null ? true : false;
				if(redirect) {
					OAuthUserAction.deleteScopeEnhanceToken(params.getOAuthAccessToken());
					OAuthResponse oAuthResponse = new OAuthResponse();
					oAuthResponse.setExtraParams("status=success&scope_enhanced=true");
					String redirectURL = oAuthResponse.getGrantRedirectURL(params.getRedirectUri(),false);
					OAuthUserAction.forceLogoutUser(request, response, false);					
					request.setAttribute("redirectURL",redirectURL);
					return "redirect";
				}
				
				//fetching the orgs of the remaining service for the refresh token's user zid
				Map<String,RequestOAuthOrgInfo> map = null;
				// With only common scopes the set is empty, so map stays null and no orgs are
				// fetched.
				if(!oauthservicenames.isEmpty()) {	
					map = new HashMap<String, RequestOAuthOrgInfo>();					
					// Fetches the orgs of the single remaining service for the current user and
					// the token's user zid; no org means general_error.
					List<OAuthTokenOrgInfo> orgs = OAuthTokenOrgInfo.getOrgDetails(oauthservicenames.iterator().next(), zuid, Long.parseLong(params.getOAuthRefreshToken().getUserZid()),0,false,true,params.isClientPortal());
					if(orgs.isEmpty()){
						throw new OAuthException(OAuthErrorCode.general_error);
					}
					map.put(oauthservicenames.iterator().next(), new RequestOAuthOrgInfo(orgs, false));					
				}
				
				setValue("ScopeandOrgInfo", OAuthTokenOrgInfo.mergeScopeAndOrgInfo(map,OAuthScope.scopesDescriptionAsJSON(params.getScopes(), request)));
				setValue("isOrgInfo", true);
				setValue("scopeDetailsParam", OAuthUserAction.getAsScopeDetailAsParam(scopesDetails));
				setValue("reqOriginUrl",request.getRequestURL().toString());
				setValue("clientName", params.getOAuthClientObject().getClientName());
				setValue("publishedByZoho", params.getOAuthClientObject().getZid().equalsIgnoreCase("system"));
				setValue("redirectUrl",params.getRedirectUri());
				setValue("queryParams",request.getQueryString());
				setValue("OrgOAuth", true);
				return "success";
			} catch (IAMException iame) {
				// ACL01 only changes the log message; every IAMException answers general_error.
				if(iame.getErrorCodeObj().equals(IAMErrorCode.ACL01))
				{
					LOGGER.log(Level.SEVERE, "Access denied for the current user role",iame);
				}
				else{
					LOGGER.log(Level.SEVERE, "Exception while getting client",iame);
				}
				setValue("OAuthException", new OAuthException(OAuthErrorCode.general_error));
				return "error";
			} catch (OAuthException e) {
				setValue("OAuthException", e);
				return "error";
			} catch (ResourceException e) {
				LOGGER.log(Level.SEVERE,"Exception while validating client",e);
				setValue("OAuthException", new OAuthException(OAuthErrorCode.invalid_client));
				return "error";
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE,"Exception while enhancing OrgTokenScopes",e);
				setValue("OAuthException", new OAuthException(OAuthErrorCode.general_error));
				return "error";
			}
			
		}
		else {
			setValue("OAuthException", new OAuthException(OAuthErrorCode.invalid_grant));
			return "error";
		}
	}
	
}
