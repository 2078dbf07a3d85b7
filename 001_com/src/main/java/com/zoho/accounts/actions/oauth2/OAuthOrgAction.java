/*
 * Shows and approves an organization-level OAuth consent screen for the signed-in user. validate
 * parses the request into params and records the first failure as oauthErrorCode; the handlers
 * rely on validate having run first and read both fields. handelGetRequest sends anonymous users
 * to login. It then checks the client type, the grant throttle and the scopes, and fills the view
 * values for the consent page. handelAppove issues an authorization code, or an error carrying the
 * caller's state. It then logs the user out and returns the result by AJAX commit or redirect.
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
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthClientPropertiesConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAccessGrantType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthRequestType;
import com.zoho.accounts.internal.util.SecurityDOSThrottlerImpl;
import com.zoho.accounts.internal.util.SecurityDOSThrottlerImpl.ThrottleRequestName;
import com.zoho.resource.ResourceException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OAuthOrgAction extends ZohoActionSupport
{

	/**
	 * If you modify the class, add a new default serial version ID, because instances of a class that has a different serial version ID than that of the class's 
	 * current version can't be deserialized.
	 */
	private static final long serialVersionUID = -4319600188752141643L;
	private static final Logger LOGGER = Logger.getLogger(OAuthOrgAction.class.getName());
	/**
	 * Built from the request in validate; null until then, so both handlers fail if validate did
	 * not run.
	 */
	private OAuthParams params = null;
	/**
	 * Null means validation passed; any non-null code makes both handlers return that error before
	 * doing any work.
	 */
	private OAuthErrorCode oauthErrorCode = null;

	@Override
	public void validate()
	{
		params = new OAuthParams(request);
		try
		{
			params.validateParams();
			params.setisOrgOAuth(true);
		}								
		catch (OAuthException e)
		{
			// Any error path leaves the org flag unset, because setisOrgOAuth runs only after
			// validateParams returns normally.
			oauthErrorCode = e.getErrorCode();
		}
		catch (ResourceException e)
		{
			// OA105 maps to invalid_client; any other resource failure is logged and reported as
			// general_error.
			if(e.getErrorCodeObj() == IAMErrorCode.OA105)
			{
				oauthErrorCode = OAuthErrorCode.invalid_client;
			}
			else
			{
				LOGGER.log(Level.SEVERE,"Exception while Validating params : ",e);
				oauthErrorCode = OAuthErrorCode.general_error;
			}
		}
		// This check runs after the try block, so an unvalidated params object replaces whatever
		// code the catch blocks set with invalid_response_type.
		if(!params.isValidated() )
		{
			oauthErrorCode = OAuthErrorCode.invalid_response_type;
		}
	}

	public String handelGetRequest() throws IOException
	{
		if (IAMUtil.getCurrentUser() == null)
		{
			// The logout flag is true only for the value "true" in any letter case; an absent or
			// other value gives false.
			boolean islogout = request.getParameter("logout") != null && "true".equalsIgnoreCase(request.getParameter("logout"));
			return OAuthUserAction.redirectToLogin(request, response, islogout);
		}
		else
		{
			if(oauthErrorCode != null)
			{
				setValue("OAuthException", new OAuthException(oauthErrorCode));
				return "error";
			}
			long zuid = IAMUtil.getCurrentUser().getZUID();
			try
			{
				OAuth2Util.validateClient(true, params.getOAuthClientObject(), false, params.getOIDCApp());
				// Only the two external-org client types may use this flow; any other client is
				// rejected as invalid_client, even after validateClient passes.
				if(params.getOAuthClientObject().getClientType() != OAuthConstants.OAuthClientType.EXTERNAL_ORG.getType() && params.getOAuthClientObject().getClientType() != OAuthConstants.OAuthClientType.EXTERNAL_ORG_MOBILE.getType())
				{
					setValue("OAuthException", new OAuthException(OAuthErrorCode.invalid_client));
					return "error";
				}
				// The per-client grant throttle runs only when the flag does not parse as true; an
				// absent value parses as false. Without a requests-per-minute property the limit
				// passed is -1; a non-numeric property throws NumberFormatException and ends in
				// the general_error branch.
				if(!Boolean.parseBoolean(AccountsConfiguration.getConfigurationValue("oauth.security.throttle.enable")))
				{
					String clientLimit = OAuth2Util.getClientPropertyValue(params.getOAuthClientObject(), OAuthClientPropertiesConstants.REQUEST_PER_MINUTE.getOAuthClientProperty());
					int limit = -1;
					if(clientLimit != null) {
						limit = Integer.parseInt(clientLimit);
					}
					if(!SecurityDOSThrottlerImpl.isRequestAllowed(ThrottleRequestName.GRANT,limit,params.getClientId(), String.valueOf(zuid)))
					{
						setValue("OAuthException", new OAuthException(OAuthErrorCode.access_denied));
						return "error";
					}
				}
				List<OAuthScopeDetails> scopesDetails = params.getScopesDetail();
				if(scopesDetails == null || scopesDetails.isEmpty())
				{
					setValue("OAuthException", new OAuthException(OAuthErrorCode.invalid_scope));
					return "error";
				}
				String commonservices = AccountsConfiguration.getConfigurationValue("common.oauth.services");
				// Entries are split on commas only, with no trimming or lowercasing, so they must
				// match the lowercased app names exactly.
				List<String> commonserviceslist = Arrays.asList(commonservices.split(","));
				List<String> oauthservicenames = new ArrayList<>(); 
				// Each scope must be grantable to this user, or the whole request fails with
				// restricted_scope. The loop also collects the distinct lowercased app names.
				for (OAuthScopeDetails scopeDetails : scopesDetails)
				{
					if(!OAuthScope.isRequestedScopeAccessableToUser(String.valueOf(zuid), scopeDetails.getGroupID(), scopeDetails.getOperationsAsInt(), scopeDetails.getScope().getScopeExposedType(), OAuthRequestType.EXTERNAL))
					{
						throw new OAuthException(OAuthErrorCode.restricted_scope);
					}
					if(!oauthservicenames.contains(scopeDetails.getAppName().toLowerCase())) {
						oauthservicenames.add(scopeDetails.getAppName().toLowerCase());
					}
				}
				// At most one non-common service may remain. For example, apps CRM, crm and Desk
				// with common list "desk" leave ["crm"], which passes; CRM and Mail leave two
				// names, which gives invalid_scope.
				oauthservicenames.removeAll(commonserviceslist);
				if(oauthservicenames.size() > 1 ) {
					setValue("OAuthException", new OAuthException(OAuthErrorCode.invalid_scope));
					return "error";
				}
				// When the user has org info, it is merged into the scope JSON and isOrgInfo tells
				// the view which shape it received.
				if(!params.getOrgInfoDetail(zuid).isEmpty()) {
					setValue("ScopeandOrgInfo",OAuthTokenOrgInfo.mergeScopeAndOrgInfo(params.getOrgInfoDetail(zuid), OAuth2Util.scopesasJSON(scopesDetails, request)));
					setValue("isOrgInfo", true);
				}
				else {
					setValue("ScopeandOrgInfo", OAuth2Util.scopesasJSON(scopesDetails, request));
					setValue("isOrgInfo", false);
				}
				setValue("scopeDetailsParam", OAuthUserAction.getAsScopeDetailAsParam(scopesDetails));
				setValue("reqOriginUrl", request.getRequestURL().toString());
				setValue("clientName", params.getOAuthClientObject().getClientName());
				setValue("redirectUrl", params.getRedirectUri());
				setValue("queryParams",request.getQueryString());
				setValue("OrgOAuth",true);
				return "success";
			}
			catch (OAuthException e)
			{
				setValue("OAuthException", e);
				return "error";
			}
			catch (ResourceException e)
			{
				LOGGER.log(Level.SEVERE,"Exception while getting client",e);
				setValue("OAuthException", new OAuthException(OAuthErrorCode.invalid_client));
				return "error";
			}
			catch (Exception e)
			{
				LOGGER.log(Level.SEVERE,"Exception while getting client",e);
				setValue("OAuthException", new OAuthException(OAuthErrorCode.general_error));
				return "error";
			}
		}
	}

	public void handelAppove() throws IOException
	{
		// Every path below replaces this response before it is used. The error path sends a plain
		// response and returns before any logout or grant redirect.
		OAuthResponse oAuthResponse = new OAuthResponse();
		if(oauthErrorCode != null)
		{
			oAuthResponse = new OAuthResponse();
			oAuthResponse.setState(params.getState());
			oAuthResponse.setErrorMessage(oauthErrorCode);
			oAuthResponse.getCommitResponse(response,false);
			return;
		}
		User user = IAMUtil.getCurrentUser();
		try
		{
			// Only the client_request grant type yields a code; any other grant type produces an
			// invalid_grant error that carries the request's state.
			if(params.getGrantType() == OAuthAccessGrantType.client_request)
			{
				oAuthResponse = OAuth2Util.generateAuthorizationCode(params, user.getZuid(), user.getZaid());
			}
			else
			{
				oAuthResponse = new OAuthResponse();
				oAuthResponse.setState(params.getState());
				oAuthResponse.setErrorMessage(OAuthErrorCode.invalid_grant);	
			}
		}
		catch (ResourceException e)
		{
			LOGGER.log(Level.SEVERE,"Exception while getting AuthorizationCode",e);
			oAuthResponse = new OAuthResponse();
			oAuthResponse.setState(params.getState());
			oAuthResponse.setErrorMessage(OAuthErrorCode.general_error);	
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception while getting AuthorizationCode : Exception",e);
			oAuthResponse = new OAuthResponse();
			oAuthResponse.setState(params.getState());
			oAuthResponse.setErrorMessage(OAuthErrorCode.general_error);	
		}
		// The logout runs after the code or error is decided, whatever the outcome.
		OAuthUserAction.forceLogoutUser(request,response,false);
		boolean isMobileApp = false;
				try
				{
					// The mobile-app flag picks the delivery style below. An OAuthException here
					// overwrites the response's error message, even when a code was generated.
					isMobileApp = OAuthConstants.OAuthClientType.getClienType(params.getOAuthClientObject().getClientType()).getIsMobileApp();
				}
				catch (IAMException e)
				{
					LOGGER.log(Level.SEVERE,"Exception while getting Client",e);
				}
				catch (OAuthException e)
				{
					oauthErrorCode=e.getErrorCode();
					oAuthResponse.setErrorMessage(oauthErrorCode);
				}
				// AJAX callers get the grant committed in the response body; others are sent a
				// redirect.
				if(params.isAjax())
				{
					oAuthResponse.commitGrantRequest(response,false , isMobileApp);
				} 
				else 
				{
					oAuthResponse.sendGrantRedirect(response,false ,isMobileApp);
				}
	}

}
