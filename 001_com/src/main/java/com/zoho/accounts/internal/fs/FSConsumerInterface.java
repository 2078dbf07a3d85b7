/*
 * Provides the shared base for federated sign-in providers: subclasses supply the provider-side
 * call and the mapping of its reply to user fields, while this class routes the start of a sign-in
 * and the callback by protocol. The provider entry is found by looking up the runtime subclass's
 * class name, so a concrete subclass must be registered under its own name or handleRequest and
 * handleResponse throw an IAMException. On the callback, handleResponse checks the request
 * parameters, builds the OAuth2 token-exchange body and hands it to getResponseFromProvider.
 * Client credentials come from per-service configuration first and global configuration second,
 * and handleOpenIdMigration replaces a stored OpenID record for a user found by email.
 */
package com.zoho.accounts.internal.fs;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.actions.fs.FederatedActions;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.resource.Criteria;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * This class is used for handling the OAuth requests for all Federated IDP's
 * Common functions for all OAuth IDP's, functions which differ for each IDP should be implemented inside the respective classes
 */
public abstract class FSConsumerInterface {
	private static final Logger LOGGER = Logger.getLogger(FSConsumerInterface.class.getName());

	/**
	 * Turns the provider's raw reply into a map of user fields; the implementation in this
	 * document uses keys such as provider, uid, email, first_name, last_name and name.
	 */
	public abstract Map<String, String> getDataMap(String oauthResponse);
	/**
	 * For OAuth2, handleResponse passes the token URL and a form-encoded body; for OAuth1 both of
	 * these arguments are null, so implementations serving OAuth1 must not rely on them.
	 */
	public abstract String getResponseFromProvider(String accessTokenUrl, String requestParams, HttpServletRequest request, HttpServletResponse response, JSONObject fsDetails) throws IAMException;

	public AccountsConstants.IdentityProvider getIdentityProvider() {

		// The provider is resolved from the runtime class name, so a registered subclass gets its
		// own value without overriding; an unregistered class gets null.
		AccountsInternalConst.OAuthProvider oauthProvider = AccountsInternalConst.OAuthProvider.getByClassName(this.getClass().getName());
		if (oauthProvider != null) {
			return oauthProvider.getIDP();
		}
		return null;
	}

	public String handleRequest(HttpServletRequest request, HttpServletResponse response, FederatedActions.FederatedActionsImpls impl, JSONObject fsDetails) throws IAMException {

		AccountsInternalConst.OAuthProvider oAuthProvider = AccountsInternalConst.OAuthProvider.getByClassName(this.getClass().getName());
		if(oAuthProvider == null) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}

		// Only OAUTH1 and OAUTH2 are routed; any other protocol falls through to the Z117
		// exception.
		if(AccountsInternalConst.Protocol.OAUTH1 == oAuthProvider.getProtocol()) {
			return FSConsumerUtil.handleOAuthRequest(request, oAuthProvider, impl, fsDetails);
		} else if(AccountsInternalConst.Protocol.OAUTH2 == oAuthProvider.getProtocol()) {
			return FSConsumerUtil.handleOAuth2Request(request, oAuthProvider, impl, fsDetails);
		}

		throw new IAMException(IAMException.IAMErrorCode.Z117);
	}

	public String handleResponse(HttpServletRequest request, HttpServletResponse response, JSONObject fsDetails) throws IAMException {

		AccountsInternalConst.OAuthProvider oauthProvider = AccountsInternalConst.OAuthProvider.getByClassName(this.getClass().getName());
		if (oauthProvider == null) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		String userDetails = null;

		if (AccountsInternalConst.Protocol.OAUTH1 == oauthProvider.getProtocol()) {
			//if OAuth token is removed by user, IDP will send denied param for error
			if(Util.isValid(request.getParameter("denied"))) {
				throw new IAMException(IAMException.IAMErrorCode.OA103);
			}
			if(!Util.isValid(request.getParameter("oauth_token")) || !Util.isValid(request.getParameter("oauth_verifier"))) {
				LOGGER.log(Level.SEVERE, "Oauth Token or verifier not received for provider :: {0}", oauthProvider.name());
				throw new IAMException(IAMException.IAMErrorCode.OA103);
			} 
			// OAuth1 needs no token URL or body from here, so both are passed as null.
			userDetails = getResponseFromProvider(null, null, request, response, fsDetails);

		} else if (AccountsInternalConst.Protocol.OAUTH2 == oauthProvider.getProtocol()) {
			//If OAuth token is removed by user, IDP will send error param instead of code param
			FSConsumerUtil.checkOAuth2Error(request, oauthProvider, fsDetails);
			// If code is missing or empty, no exchange is made and userDetails stays null, so
			// callers must treat null as no user details.
			String code = request.getParameter("code");

			if(Util.isValid(code)) {
				String oauthResponseUrl = FSConsumerUtil.getOAuth2CallBackUrl(oauthProvider.name(), request);
				// The upper-cased provider name must match an OAuth2ProviderConstants entry for
				// this lookup to succeed.
				AccountsInternalConst.OAuth2ProviderConstants idpProvider = AccountsInternalConst.OAuth2ProviderConstants.valueOf(oauthProvider.name().toUpperCase());
				String accessTokenUrl = idpProvider.getAccessTokenUrl();

				// Values are encoded but keys are literal, giving
				// code=…&client_id=…&client_secret=…&redirect_uri=…&grant_type=authorization_code;
				// a subclass may strip entries from this string before sending it.
				StringBuilder requestParams = new StringBuilder();
				requestParams.append("code=" + Util.encode(code));
				// optString yields an empty string when zservice or servicename is absent, so
				// credential lookup always receives non-null arguments.
				requestParams.append("&client_id=").append(Util.encode(idpProvider.getClientID(fsDetails.optString("zservice"), fsDetails.optString("servicename"))));
				requestParams.append("&client_secret=").append(Util.encode(idpProvider.getClientSecret(fsDetails.optString("zservice"), fsDetails.optString("servicename"))));
				requestParams.append("&redirect_uri=").append(Util.encode(oauthResponseUrl));
				requestParams.append("&grant_type=authorization_code");

				userDetails = getResponseFromProvider(accessTokenUrl, requestParams.toString(), request, response, fsDetails);
			}
		}
		return userDetails;
	}

	/**
	 * Reads the key <provider name in lower case>.oauth2.clientid, so a provider named X reads
	 * x.oauth2.clientid; a non-empty zService replaces serviceName as the configuration scope, and
	 * the per-service value wins over the global one when present.
	 */
	public String getClientID(String zService, String serviceName) {

		AccountsInternalConst.OAuthProvider oauthProvider = AccountsInternalConst.OAuthProvider.getByClassName(this.getClass().getName());
		String configName = oauthProvider.name().toLowerCase()+".oauth2.clientid";
		if(Util.isValid(zService)) {
			serviceName = zService;
		}
		AppConfiguration ac = AppConfiguration.getInstance(serviceName);
		if(ac != null && ac.getValue(configName) != null){  
			return ac.getValue(configName);
		} 
		return AccountsConfiguration.getConfigurationValue(configName);
	}

	/**
	 * Same lookup order and scope rule as getClientID, using the .oauth2.clientsecret key.
	 */
	public String getClientSecret(String zService, String serviceName) {

		AccountsInternalConst.OAuthProvider oauthProvider = AccountsInternalConst.OAuthProvider.getByClassName(this.getClass().getName());
		String configName = oauthProvider.name().toLowerCase()+".oauth2.clientsecret";
		if(Util.isValid(zService)) {
			serviceName = zService;
		}
		AppConfiguration ac = AppConfiguration.getInstance(serviceName);
		if(ac != null && ac.getValue(configName) != null) {  
			return ac.getValue(configName);
		} 
		return AccountsConfiguration.getConfigurationValue(configName);
	}
	
	/**
	 * Finds the account owning the map's email, then an OpenID entry on it whose IDP is this
	 * provider and whose email matches; returns null when either is missing.
	 */
	public User handleOpenIdMigration(Map<String, String> userDataMap ) throws Exception
	{
	   String inputEmail = userDataMap.get("email");
       AgentResourceProto.ZAID.ZUID.Email emailObject = OpenIDUtil.getEmail(inputEmail);
       
       if(emailObject !=null)
       {
		    AccountsProto.Account.User.OpenId openid =  Accounts.getOpenIdURI(emailObject.getParent().getZaid(), emailObject.getParent().getZuid()).getQueryString()  
				    	.setCriteria( ( new Criteria(Accounts.RESOURCE.OPENID.IDP, getIdentityProvider().dbValue() ) )  
				    					.and( new Criteria(Accounts.RESOURCE.OPENID.EMAIL_ID, inputEmail) ) 
				    						)  
				    	.build().GET();  
		    
		    if(openid != null) {
		       
		    	// The new entry, keyed by the map's uid, is added before the old one is deleted,
		    	// so a failure in between leaves the old entry in place rather than none.
		    	OpenIDUtil.addOpenId(emailObject.getParent().getZaid(), emailObject.getParent().getZuid(), inputEmail, userDataMap.get("uid"), openid.getIdp());  
		    	
		    	Accounts.getOpenIdURI(emailObject.getParent().getZaid(), emailObject.getParent().getZuid(), openid.getOpenIdApl()).DELETE();
		    	// The user returned is the one owning the matched OpenID entry.
		    	return  Util.USERAPI.getUserFromZUID(openid.getParent().getZuid());
		    }

		
	   }
       
       return null;
    }
}
