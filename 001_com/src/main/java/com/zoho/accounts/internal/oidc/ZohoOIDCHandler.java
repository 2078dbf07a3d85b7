/*
 * Adapts the generic OIDC handler to one configured identity provider. It builds the provider's
 * client credentials and scope list once and caches them, and it extends the authorization URL
 * with scope and custom parameters. It tags fetched user details with the provider name and a uid
 * prefix, and copies selected request parameters into the OIDC details JSON. After the provider
 * returns, handleOIDCSignupOrAssociate forwards the sign-in to another data center, refuses it, or
 * shows the federated signup page. getUserDetails, getOIDCAuthentication and
 * generateOIDCRequestURL return null when no identity provider was given, as with the no-argument
 * constructor.
 */
package com.zoho.accounts.internal.oidc;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OIDCAuthentication;
import com.adventnet.iam.User;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.actions.fs.FederatedActions;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.handler.GeoDCHandler;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * <p> Zoho Implementation of {@link OIDCHandler} for OIDC compliant identity providers
 *
 */
public class ZohoOIDCHandler extends OIDCHandler {
	
	/** The default logger */
	public static final Logger LOGGER = Logger.getLogger(ZohoOIDCHandler.class.getName());
	
	/** Service name used to look up the app configuration */
	private String serviceName = null;
	
	/** Identity provider */
	private AccountsConstants.IdentityProvider idp = null;
	
	/** {@link OIDCAuthentication} instance */
	private OIDCAuthentication oidcAuth = null;
	
	/**
	 * Instantiates a new ZohoOIDCHandler.
	 */
	public ZohoOIDCHandler() {}
	
	/**
	 * Instantiates a new ZohoOIDCHandler with required params
	 * @param serviceName service name
	 * @param idp identity provider {@link AccountsConstants.IdentityProvider}
	 */
	public ZohoOIDCHandler(String serviceName, AccountsConstants.IdentityProvider idp) {
		this.serviceName = serviceName;
		this.idp = idp;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JSONObject getUserDetails(JSONObject userInfo) {
		// Without an identity provider there is nothing to tag, so null is returned instead of the
		// parent's details.
		if(idp != null) {
			JSONObject userDetailsJson = super.getUserDetails(userInfo);
			
			userDetailsJson.put("provider", idp.name());
			
			//Prefix the uid with the provider's OpenID prefix, if any
			AccountsInternalConst.OAuth2ProviderConstants providerConst = AccountsInternalConst.OAuth2ProviderConstants.valueOf(idp.name());
			// valueOf needs an OAuth2ProviderConstants entry named exactly like the identity
			// provider, or it throws IllegalArgumentException. With a prefix "p:" and a uid "123",
			// the stored uid becomes "p:123".
			if(IAMUtil.isValid(providerConst.getOpenIdPrefix())) {
				userDetailsJson.put("uid", new StringBuilder(providerConst.getOpenIdPrefix()).append(userDetailsJson.get("uid")).toString());
			}
			
			return userDetailsJson;
		}
		return null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public JSONObject generateOIDCRequestDetails(HttpServletRequest request) {
		// Each parameter is copied only when it is non-empty or, for flags, only when it parses as
		// true, so absent values add no key to the parent's details.
		String digest = request.getParameter("digest");
		String language = request.getParameter("service_language");
		String zService = request.getParameter("ZSService");
		String blockSignup = request.getParameter("blockSignup");
		String isNewUserParamNeeded = request.getParameter("nup");
		String skipFedDCSwitch = request.getParameter("ssdcj");
		String hideRemoteDC = request.getParameter("hideDC");
		String domain = request.getParameter("domain");
		JSONObject oidcDetails = super.generateOIDCRequestDetails(request);
		
		if(IAMUtil.isValid(digest)) {
			oidcDetails.put("digest", digest);
		}
		if(IAMUtil.isValid(language)) {
			oidcDetails.put("service_language", language);
		}
		if(IAMUtil.isValid(zService)) {
			oidcDetails.put("zservice", zService);
		}
		// Boolean.parseBoolean accepts only "true" in any letter case, so values such as "1" or
		// "yes" leave the flag unset.
		if(Boolean.parseBoolean(blockSignup)) {
			oidcDetails.put("blockSignup", true);
		}
		if(Boolean.parseBoolean(isNewUserParamNeeded)) {
			oidcDetails.put("isNewUserParamNeeded", true);
		}
		if(Boolean.parseBoolean(skipFedDCSwitch)) {
			oidcDetails.put("skipDCSwitch", true);
		}
		if(Boolean.parseBoolean(hideRemoteDC)) {
			oidcDetails.put("hideDC", hideRemoteDC);
		}
		// Any non-empty domain parameter replaces the provider entry with a fixed provider and idp
		// pair, whatever provider the details held before.
		if(IAMUtil.isValid(domain)) {
			oidcDetails.put("provider", "GAPPS");
			oidcDetails.put("zoho.idp", "googleapps.zoho.com");
		}
		return oidcDetails;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public OIDCAuthentication getOIDCAuthentication() throws IAMException {
		if(idp != null) {
			// The authentication object is built once per handler instance and then cached, so
			// later configuration changes are not seen by an existing handler.
			if(oidcAuth == null) {
				AccountsInternalConst.OAuth2ProviderConstants providerConst = AccountsInternalConst.OAuth2ProviderConstants.valueOf(idp.name());

				// Configuration keys come from the lower-cased provider name; for a provider named
				// ABC the client id key is abc.oauth2.clientid.
				String provider = idp.name().toLowerCase();
				final String clientIdConfig = provider + ".oauth2.clientid";
				final String clientSecretConfig = provider + ".oauth2.clientsecret";
				final String scopesConfig = provider + ".oauth2.scopes";
				AppConfiguration appConfig = AppConfiguration.getInstance(serviceName);
				// A non-empty value in the service's app configuration wins; otherwise the global
				// accounts configuration is used. A null appConfig falls straight to the global
				// value.
				String clientId = appConfig != null && IAMUtil.isValid(appConfig.getValue(clientIdConfig)) ? appConfig.getValue(clientIdConfig) : AccountsConfiguration.getConfigurationValue(clientIdConfig);
				String clientSecret = appConfig != null && IAMUtil.isValid(appConfig.getValue(clientSecretConfig)) ? appConfig.getValue(clientSecretConfig) : AccountsConfiguration.getConfigurationValue(clientSecretConfig);
				
				//Scopes are configurable per service, with the provider's default scope as fallback
				String scopes = appConfig != null && IAMUtil.isValid(appConfig.getValue(scopesConfig)) ? appConfig.getValue(scopesConfig) : AccountsConfiguration.getConfiguration(scopesConfig, providerConst.getDefaultScope());
				
				// split treats the delimiter as a regex, and without a provider delimiter it
				// splits on whitespace, so "openid email" yields [openid, email].
				String delimiter = IAMUtil.isValid(providerConst.getScopeDelimiter()) ? providerConst.getScopeDelimiter() : "\\s";
				List<String> oidcScopesList = Arrays.asList(scopes.split(delimiter));
				oidcAuth = new OIDCAuthentication(idp.name(), clientId, clientSecret, providerConst.getProviderUrl(), providerConst.getAccessTokenUrl(), oidcScopesList);
			}
			return oidcAuth;
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String generateOIDCRequestURL(HttpServletRequest request, FederatedActions.FederatedActionsImpls impls, JSONObject oidcDetails) throws IAMException {
		// getOIDCAuthentication is called first so that the cached authentication exists before
		// the parent builds the URL. If it or the idp is missing, null is returned.
		OIDCAuthentication oidcAuth = getOIDCAuthentication();
		String oidcRequestURL = idp != null && oidcAuth != null ? super.generateOIDCRequestURL(request, impls, oidcDetails) : null;
		if(IAMUtil.isValid(oidcRequestURL)) {
			// Unlike the other lookups, the provider name is upper-cased here before valueOf.
			AccountsInternalConst.OAuth2ProviderConstants providerConstants = AccountsInternalConst.OAuth2ProviderConstants.valueOf(idp.name().toUpperCase());
			
			StringBuilder oidcBuilder = new StringBuilder(oidcRequestURL);
			String scopes = oidcAuth.getOIDCScopesAsString();
			if(IAMUtil.isValid(scopes)) {
				String scopeDelimiter = providerConstants.getScopeDelimiter();
				// Spaces are replaced by the provider's delimiter when that delimiter is not a
				// space, so "a b" with "," becomes "a,b". The result is then URL-encoded under the
				// provider's scope parameter name.
				scopes = IAMUtil.isValid(scopeDelimiter) && !scopeDelimiter.equals(" ") ? scopes.replaceAll(" ", scopeDelimiter) : scopes;
				oidcBuilder.append("&").append(providerConstants.getScopeParamName()).append("=").append(Util.encodeSafe(scopes));
			}
			
			if(IAMUtil.isValid(providerConstants.getCustomParams())) {
				// Custom parameters are appended as they are, with no separator or encoding added
				// here.
				oidcBuilder.append(providerConstants.getCustomParams());
			}
			oidcRequestURL = oidcBuilder.toString();
		}
		
		return oidcRequestURL;
	}
	
	@Override
	public boolean isJITProvisioningEnabled() {
		// Just-in-time provisioning is reported as enabled for every provider.
		return true;
	}

	@Override
	public String getRedirectURI(HttpServletRequest request) {
		// The callback path switches between /signin/federated and /accounts/oauthcallback on the
		// NEW_FEDERATED_FLOW_ENABLED flag and is appended to this request's server URL.
		return com.adventnet.iam.internal.Util.getServerUrl(request)+(AccountsConfiguration.NEW_FEDERATED_FLOW_ENABLED.toBooleanValue()?"/signin/federated":"/accounts/oauthcallback");
	}

	@Override
	public AccountsConstants.IdentityProvider getIdentityProvider() {
		return idp;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleOIDCSignupOrAssociate(HttpServletRequest request, HttpServletResponse response, Map<String, String> userDataMap, JSONObject oidcDetails, SignInParams params) throws Exception {
		try {
			// dcLoc is set only when no local user exists, and later also counts as proof that the
			// account exists in another data center.
			SystemResourceProto.DCLocation dcLoc = null;
			String inputEmail = userDataMap.get("email");
			User inputUser = com.adventnet.iam.internal.Util.USERAPI.getUser(inputEmail);
			
			// For an email with no local user, the data center is looked up first by the OpenID
			// uid and then by email; the assignment inside the condition keeps whichever lookup
			// succeeded.
			if(inputUser == null && ((dcLoc = GeoDCHandler.getUserLocationFromOpenID(userDataMap.get("uid"))) != null || (dcLoc = DataHandler.getInstance().getGeoDCLocation(inputEmail)) != null)) {
				String url = DCLUtil.getServerUrl(dcLoc).concat(com.adventnet.iam.internal.Util.AccountsUIURLs.CROSSDC_FEDSIGNIN_INIT.getURI());
				LOGGER.log(Level.INFO, "@@@@ CROSS DC URL For Federated Signin : {0}", url);
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("fsjson", oidcDetails.toString());
				// The OIDC details travel in the fsjson header, and the call is authorized with a
				// data-center signature rather than the user's session.
				headers.put("Authorization", "SystemAuth "+SecurityUtil.getDCSignature());
				headers.put("Z-UserAgent", IAMUtil.getUserAgent(request));
				String data = CSUtil.connectAndPost(url, FSConsumerUtil.getCROSSDCConnectionTimeout(), null, IAMUtil.getRemoteUserIPAddress(request), headers);
				if(data == null) {
					throw new IAMException(IAMException.IAMErrorCode.Z101,"Invalid CROSS DC response");
				}
				else {
					LOGGER.log(Level.FINE,"@@@@ CROSS DC response : {0}",data);
				}
				JSONObject crossdcResp = new JSONObject(data);
				// Only status 201 counts as success. Otherwise the first error's code and message
				// are used, with Z101 as the fallback for each.
				if(201 != crossdcResp.optInt("status_code")) {
					JSONObject crossdcError = crossdcResp.has("errors") ? crossdcResp.optJSONArray("errors").optJSONObject(0) : null;
					if(crossdcError != null) {
						throw new IAMException(crossdcError.optString("code", IAMException.IAMErrorCode.Z101.getErrorCode()),crossdcError.optString("message", IAMException.IAMErrorCode.Z101.getDescription()));
					}
					throw new IAMException(IAMException.IAMErrorCode.Z101);
				}
				else {
					crossdcResp = crossdcResp.optJSONArray("federatedsignin").optJSONObject(0);
					// When the remote sign-in succeeds, the local digest data is cleared before
					// the redirect. Any other code falls through to the local handling below, with
					// dcLoc still set, so the user counts as existing.
					if(IAMStatusCode.StatusCode.SIGIN_SUCCESS.getCode().equals(crossdcResp.optString("code"))) {
						FSConsumerUtil.clearDataFromDigest(request, response);
						response.sendRedirect(crossdcResp.optString("redirect_url"));
						return;
					}
				}
			}
			
			//BLOCK USER SIGNUP WITH GIVEN CLIENTID
			boolean isSignupBlockedCID = false;
			// Signup counts as blocked when the request's client id appears in
			// signup.blocked.cid.list.
			if(oidcDetails.has("IAM_CID")) {
				@SuppressWarnings("unchecked")
				List<String> signupBlockedCIDS = (List<String>) AccountsConfiguration.getConfigurationTyped("signup.blocked.cid.list", new ArrayList<String>());
				isSignupBlockedCID = signupBlockedCIDS.contains(oidcDetails.getString("IAM_CID"));
			}
			boolean isUserExist = inputUser != null || dcLoc != null;
			// New users are refused when their client id is blocked or blockSignup was set.
			// Disabled registration, or blocked federated registration, refuses existing users as
			// well. A refusal forwards to the status page with error code 20.
			if((!isUserExist && (isSignupBlockedCID || oidcDetails.optBoolean("blockSignup"))) || (!SignupUtil.isRegistrationEnabled() || (Boolean) AccountsConfiguration.getConfigurationTyped("block.federated.user.registration", false))) {
				request.setAttribute("ERROR_CODE", 20);
				request.getRequestDispatcher("/linkedaccounts/status").forward(request, response);
				return;
			}
			
			String serviceurl = oidcDetails.optString("serviceurl");
			// Arriving here from the associate page throws F401 with the email, or with the uid
			// when no email was given.
			if(IAMUtil.isValid(serviceurl) && serviceurl.contains(com.adventnet.iam.internal.Util.AccountsUIURLs.FEDERATED_ASSOCIATE_PAGE.getURI())) {
				throw new IAMException(IAMException.IAMErrorCode.F401, IAMUtil.isValid(inputEmail) ? inputEmail : userDataMap.get("uid"));
			}
			if(!isUserExist && FSConsumerUtil.isFederatedBlockedUser(inputUser, idp)) {
				throw new IAMException(IAMException.IAMErrorCode.U141,inputUser.getZaid());
			}
			
			oidcDetails.put("is_associate" , true);
			boolean isNativeAPI = oidcDetails.optBoolean("is_native_api");
			if(isNativeAPI) {
				// Native API callers also get a temporary token holding the same JSON. Its
				// lifetime is fs.token.validity minutes in milliseconds, so the default of 10
				// gives 600000.
				String tempToken = CSPersistenceAPIImpl.generateRedisTempToken(AccountsConstants.TokenType.fs.name(), oidcDetails.toString(), 60*1000L*(Integer)AccountsConfiguration.getConfigurationTyped("fs.token.validity",10));
				request.setAttribute("tempToken", tempToken);
			}
			FSConsumerUtil.setDataInDigest(oidcDetails.toString(),request, response, !isNativeAPI);
			request.setAttribute("hideDC", oidcDetails.optBoolean("hideDC"));
			request.setAttribute("userExist", isUserExist);
			request.setAttribute("skipDCSwitch", oidcDetails.optBoolean("skipDCSwitch"));
			request.setAttribute("servicename", oidcDetails.optString("servicename"));
			request.setAttribute("picture_url", userDataMap.get("picture_url"));
			request.setAttribute("name", userDataMap.get("name"));
			// first_name falls back to the full name when the provider sent none.
			request.setAttribute("first_name", userDataMap.get("first_name") == null ? userDataMap.get("name") : userDataMap.get("first_name"));
			request.setAttribute("last_name", userDataMap.get("last_name"));
			request.setAttribute("provider", idp.name());
			request.setAttribute("email", inputEmail);
			request.setAttribute("uid", userDataMap.get("uid"));
			
			request.getRequestDispatcher("/v2/ui/unauth/federated_signup.jsp").forward(request, response);
			return;
		}
		catch (Exception e) {
			// Every failure is logged and then rethrown unchanged, so callers still get the
			// original exception.
			LOGGER.log(Level.WARNING, "Exception while doing OIDC Signup or Association", e);
			throw e;
		}
	}
}
