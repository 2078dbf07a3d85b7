/*
 * Builds and handles OIDC sign-in against one federated identity provider, fixed by the idp passed
 * to the constructor, on top of OIDCHandler. getOIDCAuthentication builds an OIDCAuthentication
 * once from per-service settings, falling back to global settings, and caches it in oidcAuth.
 * generateOIDCRequestURL reuses that object to add scopes and provider-specific parameters to the
 * base sign-in URL. generateOIDCRequestDetails copies selected request parameters into the details
 * JSON, and getUserDetails tags the mapped user data with the provider.
 * handleOIDCSignupOrAssociate runs the signup step and forwards to a result page.
 */
package com.zoho.accounts.internal.oidc;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OIDCAuthentication;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.actions.fs.FederatedActions;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.Util;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * This class is used to generate OIDC sign in requests for federated identity providers
 *
 */
public class ZohoOIDCHandler extends OIDCHandler
{
	public static final Logger LOGGER = Logger.getLogger(ZohoOIDCHandler.class.getName());
	private String serviceName = null;
	private AccountsConstants.IdentityProvider idp = null;
	/**
	 * Cached on the first getOIDCAuthentication call that has an idp, then returned unchanged for
	 * the rest of this handler's life.
	 */
	private OIDCAuthentication oidcAuth = null;

	/**
	 * With this constructor idp stays null, so getUserDetails, getOIDCAuthentication and
	 * generateOIDCRequestURL all return null.
	 */
	public ZohoOIDCHandler()
	{
		
	}
	public ZohoOIDCHandler(String serviceName,AccountsConstants.IdentityProvider idp)
	{
		this.serviceName = serviceName;
		this.idp = idp;
	}
	/**
	 * Returns null without an idp; otherwise returns the base mapping plus the provider name. If
	 * the provider has an OpenID prefix, uid is also prefixed with it, so prefix "p:" and uid
	 * "123" give "p:123".
	 */
	@SuppressWarnings("unchecked")
	@Override
	public JSONObject getUserDetails(JSONObject userInfo)
	{
		if(idp != null){
			JSONObject userDetailsJson = super.getUserDetails(userInfo);
			userDetailsJson.put("provider", idp.name());

			// Enum valueOf throws IllegalArgumentException if OAuth2ProviderConstants has no
			// constant with the same name as the IdentityProvider.
			AccountsInternalConst.OAuth2ProviderConstants providerConst = AccountsInternalConst.OAuth2ProviderConstants.valueOf(idp.name());
			if(IAMUtil.isValid(providerConst.getOpenIdPrefix())) {
				userDetailsJson.put("uid",new StringBuilder(providerConst.getOpenIdPrefix()).append(userDetailsJson.get("uid")).toString());
			}
			return userDetailsJson;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public JSONObject generateOIDCRequestDetails(HttpServletRequest request) {
		String digest = request.getParameter("digest");
		String language = request.getParameter("service_language");
		String zService = request.getParameter("ZSService");
		String blockSignup = request.getParameter("blockSignup");
		String isNewUserParamNeeded = request.getParameter("nup");
		String skipFedDCSwitch = request.getParameter("ssdcj");
		String hideRemoteDC = request.getParameter("hideDC");
		String domain = request.getParameter("domain");
		JSONObject oidcDetails = super.generateOIDCRequestDetails(request);
		if(IAMUtil.isValid(digest))
		{
			oidcDetails.put("digest", digest);
		}
		if(IAMUtil.isValid(language))
		{
			oidcDetails.put("service_language", language);
		}
		if(IAMUtil.isValid(zService))
		{
			oidcDetails.put("zservice", zService);
		}
		// Boolean.parseBoolean is true only for "true" in any letter case, so an absent or other
		// value leaves the key out rather than storing false.
		if(Boolean.parseBoolean(blockSignup))
		{
			oidcDetails.put("blockSignup", true);
		}
		if(Boolean.parseBoolean(isNewUserParamNeeded))
		{
			oidcDetails.put("isNewUserParamNeeded", true);
		}
		if(Boolean.parseBoolean(skipFedDCSwitch))
		{
			oidcDetails.put("skipDCSwitch", true);
		}
		if(Boolean.parseBoolean(hideRemoteDC))
		{
			// Stores the parameter string itself, whereas the flags above store the boolean true.
			oidcDetails.put("hideDC", hideRemoteDC);
		}
		// Any non-empty domain parameter sets provider to GAPPS, overwriting a provider key
		// already present in the details.
		if(IAMUtil.isValid(domain)){
			oidcDetails.put("provider","GAPPS");
			oidcDetails.put("zoho.idp", "googleapps.zoho.com");
		}
		return oidcDetails;
	}
	
	/**
	 * Each setting uses the service's AppConfiguration value when it is non-empty, otherwise the
	 * global AccountsConfiguration value. Scopes fall back further to the provider's default
	 * scope.
	 */
	@Override
	public OIDCAuthentication getOIDCAuthentication() throws IAMException
	{
		if(idp != null){
			if (this.oidcAuth == null) {
				AccountsInternalConst.OAuth2ProviderConstants providerConst = AccountsInternalConst.OAuth2ProviderConstants.valueOf(idp.name());
				String provider = idp.name().toLowerCase();
				String clientIdConfig = provider + ".oauth2.clientid";
				String clientSecretConfig = provider + ".oauth2.clientsecret";
				String scopesConfig = provider + ".oauth2.scopes";

				AppConfiguration appConfig = AppConfiguration.getInstance(serviceName);
				String clientId = appConfig != null && IAMUtil.isValid(appConfig.getValue(clientIdConfig)) ? appConfig.getValue(clientIdConfig) : AccountsConfiguration.getConfigurationValue(clientIdConfig);
				String clientSecret = appConfig != null && IAMUtil.isValid(appConfig.getValue(clientSecretConfig)) ? appConfig.getValue(clientSecretConfig) : AccountsConfiguration.getConfigurationValue(clientSecretConfig);
				String scopes = appConfig != null && IAMUtil.isValid(appConfig.getValue(scopesConfig)) ? appConfig.getValue(scopesConfig) : AccountsConfiguration.getConfiguration(scopesConfig, providerConst.getDefaultScope());
				// The delimiter goes to String.split, so it is read as a regular expression; the
				// default "\\s" splits "openid email" into [openid, email].
				String delimiter = IAMUtil.isValid(providerConst.getScopeDelimiter()) ? providerConst.getScopeDelimiter() : "\\s";

				List<String> oidcScopesList = Arrays.asList(scopes.split(delimiter));

				// Provider URL, token URL and the scope list go into the constructor, and the
				// userinfo URL is set separately afterwards.
				oidcAuth = new OIDCAuthentication(idp.name(), clientId, clientSecret, providerConst.getProviderUrl(), providerConst.getAccessTokenUrl(), oidcScopesList);
				oidcAuth.setUserinfoURL(providerConst.getDataFetchUrl());
			}
			return oidcAuth;
		}
		return null;
	}
	
	/**
	 * Create the sign in request URL for the identity provider
	 */
	@Override
	public String generateOIDCRequestURL(HttpServletRequest request,FederatedActions.FederatedActionsImpls impls,JSONObject oidcDetails)
			throws IAMException {
		// Fetching this first creates the cached instance if needed; when idp or the
		// authentication is null the method returns null without calling the base class.
		OIDCAuthentication oidcAuth = getOIDCAuthentication();
		String oidcRequestURL = idp != null && oidcAuth != null ? super.generateOIDCRequestURL(request, impls, oidcDetails) : null;
		if(IAMUtil.isValid(oidcRequestURL)){
			AccountsInternalConst.OAuth2ProviderConstants providerConstants = AccountsInternalConst.OAuth2ProviderConstants.valueOf(idp.name().toUpperCase());
			StringBuilder oidcBuilder = new StringBuilder(oidcRequestURL);
			String scopes = oidcAuth.getOIDCScopesAsString();
			if(IAMUtil.isValid(scopes)) {
				String scopeDelimiter = providerConstants.getScopeDelimiter();
				// Spaces are swapped for the provider's delimiter unless it is empty or already a
				// space, so "openid email" with "," becomes "openid,email" before URL-encoding.
				scopes =  IAMUtil.isValid(scopeDelimiter) &&  !scopeDelimiter.equals(" ") ? scopes.replaceAll(" ",scopeDelimiter) : scopes;
				oidcBuilder.append("&").append(providerConstants.getScopeParamName()).append("=").append(Util.encodeSafe(scopes));
			}
			if(IAMUtil.isValid(providerConstants.getCustomParams())) {
				// Custom parameters are appended as-is, with no separator or encoding added here.
				oidcBuilder.append(providerConstants.getCustomParams());
			}
			oidcRequestURL = oidcBuilder.toString();
		}
		return oidcRequestURL;
	}
	
	@Override
	public boolean isJITProvisioningEnabled() {
		return true;
	}
	
	/**
	 * The callback path depends on NEW_FEDERATED_FLOW_ENABLED: "/signin/federated" when it is on,
	 * "/accounts/oauthcallback" when it is off.
	 */
	@Override
	public String getRedirectURI(HttpServletRequest request) {
	    return com.adventnet.iam.internal.Util.getServerUrl(request) + (AccountsConfiguration.NEW_FEDERATED_FLOW_ENABLED.toBooleanValue() ? "/signin/federated" : "/accounts/oauthcallback"); //No I18N
	}
	
	/**
	 * Throws IAMException with FSConsumerUtil's error code when the user is blocked for this idp;
	 * otherwise it returns null.
	 */
	@Override
	public IAMStatusCode.StatusCode isCurrentModeAllowedForUser(User user) throws IAMException {
		IAMException.IAMErrorCode errorcode;
		if( (errorcode = FSConsumerUtil.isFederatedBlockedUser(user,idp)) != null) {
			throw new IAMException(errorcode);
		}
		return null;
	}
	
	@Override
	public AccountsConstants.IdentityProvider getIdentityProvider() {
	    return this.idp;
	}
	
	@Override
	public void handleOIDCSignupOrAssociate(HttpServletRequest request, HttpServletResponse response, Map<String,String> userDataMap, org.json.JSONObject oidcDetails, SignInParams params) throws Exception {
	    try {
	    	JSONObject userSignupDetails = super.getSignupUserInfo(userDataMap);
	    	
        	if(userSignupDetails != null) {
        		// The signup details are stored twice: as a JSON string under fsresponse, and
        		// merged into userDataMap, where they overwrite entries with the same keys.
        		oidcDetails.put("fsresponse", userSignupDetails.toString());
        		userDataMap.putAll(OpenIDUtil.getUserResponseAsMap(userSignupDetails));
    		 }
        	
        	boolean isSignupValidated = FSConsumerUtil.handleOIDCSignup(request, response, userDataMap, oidcDetails, idp, false);
        	
        	// A validated signup forwards to the signup page only when the show_fedsignup_page
        	// request attribute is the string "true"; otherwise nothing is forwarded here. A
        	// failed validation goes to the status page.
        	if(isSignupValidated) {
        		if(Boolean.parseBoolean((String) request.getAttribute("show_fedsignup_page"))) {
        			request.getRequestDispatcher("/v2/ui/unauth/federated_signup.jsp").forward(request, response);
        		}
        	}
    		else {
    			request.getRequestDispatcher("/linkedaccounts/status").forward(request, response);
    		}
	    }
	    catch (Exception e) {
	    	LOGGER.log(Level.WARNING, "Exception while doing OIDC Signup or Association", e);
			 
			FSConsumerUtil.clearDataFromDigest(request, response);
			FSConsumerUtil.setFederatedFailureData(e, request, userDataMap, idp);
			request.getRequestDispatcher("/linkedaccounts/status").forward(request, response);
    	}
	}
}
