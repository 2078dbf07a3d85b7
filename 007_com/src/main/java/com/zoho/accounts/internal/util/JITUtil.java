/*
 * Notifies external services during just-in-time user provisioning through a SAML or OIDC identity
 * provider. An account configuration value lists apps as comma-separated "zaaid--appName" entries,
 * and each step acts only on apps whose app configuration turns on handler invocation for that
 * provider. addUserPreCheck posts to each app's pre-hook synchronously through
 * serviceInvokerHandler and gathers the replies. addUserPostCheck does not call the services; it
 * queues the user's attributes for each app through UserUpdateDispatcher.
 * syncOIDCAttributesToServices checks the portal type, the feature rollout and whether OIDC JIT
 * provisioning is enabled, then loads the auto-provision configuration and runs the post step for
 * OIDC.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.OIDCAuthentication;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.UserUpdateDispatcher;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.iam2.rest.RestProtoUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class JITUtil {

	private static final Logger LOGGER = Logger.getLogger(JITUtil.class.getName());
	
	/**
	 * These are form-field prefixes: the URL-encoded JSON details are appended to one of them, so
	 * the POST body is a single parameter such as saml_details=%7B...%7D.
	 */
	private static final String SAML_DETAIL_KEY = "saml_details=";
	private static final String OIDC_DETAIL_KEY = "oidc_details=";
	
	/**
	 * Builds the target from the service's web URL plus the provider's pre-hook or post-hook path,
	 * posts the details and parses the reply as JSON. It throws S101 when the service is unknown
	 * or the provider is null, and Z101 when the connection returns null. A provider other than
	 * SAML or OIDC gets a null result.
	 */
	public static JSONObject serviceInvokerHandler(String serviceName, JSONObject details, AccountsConstants.IdentityProvider identityProvider, boolean isPreHandling) throws Exception {
		Service serviceObj = com.adventnet.iam.internal.Util.SERVICEAPI.getService(serviceName);
		if( serviceObj != null && identityProvider != null ) {
			// Only one trailing slash is removed before the hook path is appended.
			StringBuilder url = new StringBuilder( serviceObj.getWebUrl().endsWith("/") ? serviceObj.getWebUrl().substring(0, serviceObj.getWebUrl().length()-1) : serviceObj.getWebUrl() );
			StringBuilder params = null;
			switch( identityProvider ) {
				case SAML: {
					params = new StringBuilder(SAML_DETAIL_KEY);
					url.append(isPreHandling ? com.adventnet.iam.internal.Util.AccountsUIURLs.SAML_PRE_HOOK_URL.getURI() : com.adventnet.iam.internal.Util.AccountsUIURLs.SAML_POST_HOOK_URL.getURI());
					break;
				}
				case OIDC: {
					params = new StringBuilder(OIDC_DETAIL_KEY);
					url.append(isPreHandling ? com.adventnet.iam.internal.Util.AccountsUIURLs.OIDC_PRE_HOOK_URL.getURI() : com.adventnet.iam.internal.Util.AccountsUIURLs.OIDC_POST_HOOK_URL.getURI());
					break;
				}
				default:{
					return null;
				}
			}
			params.append(URLEncoder.encode(details.toString(), StandardCharsets.UTF_8));
			// The timeout key is built per provider, for example
			// "oidc.handler.connection.timeout", and defaults to 5000. The call is sent with the
			// system auth header.
			String result = CSUtil.connectAndPost(url.toString(), ((Integer) AccountsConfiguration.getConfigurationTyped(
				identityProvider.name().toLowerCase()+".handler.connection.timeout", 5000
			)).intValue(), params.toString(), null, com.adventnet.iam.internal.Util.getSystemAuthHeader(), null);
			if( result == null ) {
				throw new IAMException(IAMException.IAMErrorCode.Z101);
			}
			return new JSONObject(result);
		}
		else {
			throw new IAMException(IAMException.IAMErrorCode.S101);
		}
	}

	
	/**
	 * Every exception is logged and swallowed, so a failed sync never propagates to the caller.
	 */
	public static void syncOIDCAttributesToServices(User user, JSONObject oidcAttrs, OIDCAuthentication oidcAuthentication) {
		try {
			if( user != null && !DataHandler.getInstance().isClientPortal() && com.adventnet.iam.internal.Util.isUserAllowedForFeature("oidc.autoprovisionsync.enable", "oidc.autoprovisionsync.enable.alpha", user.getZaid(), user.getZuid()) && DataHandler.getInstance().isOIDCJITProvisioningEnabled(user.getZaid(), oidcAuthentication) ) {
				// The configuration value read here is the app list that addUserPostCheck splits
				// and walks.
				AccountsProto.Account.AccountConfiguration configuration = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(user.getZaid(), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
				addUserPostCheck(AccountsConstants.IdentityProvider.OIDC, configuration, user.getZaid(), user.getZuid(), oidcAttrs);
			}
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while syncing SAML Attributes User Data to services", e);
		}
	}
	
	/**
	 * Returns a JSON object keyed by app name. Each value is that service's reply, or
	 * {"status":"failure"} when the call threw. Apps that are not enabled are absent from the
	 * result. Returns null when the configuration or the provider is null.
	 */
	public static JSONObject addUserPreCheck(AccountsConstants.IdentityProvider identityProvider, AccountsProto.Account.AccountConfiguration configuration, String zaid, String emailId, String authdomain) throws IAMException {
		if(configuration != null && identityProvider != null) {
			// Entries without "--" are skipped; for example, "123--crm,456" considers only crm,
			// with zaaid 123.
			String[] apps = configuration.getConfigValue().split(",");
			JSONObject response = new JSONObject();
			JSONObject details = new JSONObject()
			.put("zaid", zaid)
			.put("login_id", emailId);
			// Only SAML requests carry the authdomain.
			if( identityProvider == AccountsConstants.IdentityProvider.SAML ) { details.put("authdomain", authdomain); }
			for( String app : apps ) {
				String[] appDetails = app.split("--");
				if(appDetails.length > 1) {
					String zaaid = appDetails[0];
					String appName = appDetails[1];
					if( Boolean.valueOf( AppConfiguration.getConfiguration(appName, 
					"enable."+identityProvider.name().toLowerCase() +".handler.invocation", "false"))) {
						JSONObject result = new JSONObject();
						try {
							// The shared details are copied through a string round-trip, so one
							// app's zaaid never leaks into the next app's payload.
							JSONObject enqDetails = new JSONObject(details.toString());
							enqDetails.put("zaaid", zaaid);
							result = JITUtil.serviceInvokerHandler(appName, enqDetails, identityProvider, true);
						}
						catch(Exception e) {
							result.put("status", "failure");
							LOGGER.log(Level.SEVERE,"Error in addUser Pre check Service : {0} for ipd : {1} Error : {2}", new Object[] { appName, identityProvider.name(), e.getMessage() });
						}
						response.put(appName, result);
					}
				}
			}
			return response;
		}
		return null;
	}
	
	/**
	 * Returns quietly when the configuration or the provider is null, or when the provider is
	 * neither SAML nor OIDC. Queuing means no service is contacted inside this call.
	 */
	public static void addUserPostCheck(AccountsConstants.IdentityProvider identityProvider, AccountsProto.Account.AccountConfiguration configuration, String zaid, String zuid, JSONObject attributes) {
		if(configuration != null && identityProvider != null) {
			String[] apps = configuration.getConfigValue().split(",");
			AccountsInternalConst.ZIDEntities entities = null;
			JSONObject details = new JSONObject()
			.put("zuid",zuid)
			.put("zaid", zaid);
			switch( identityProvider ) {
				case SAML: {
					entities = AccountsInternalConst.ZIDEntities.SAML_ATTRS;
					details.put("saml_attrs", attributes);
					break;
				}
				case OIDC: {
					details.put("oidc_attrs", attributes);
					entities = AccountsInternalConst.ZIDEntities.OIDC_ATTRS;
					break;
				}
				default:{
					return ;
				}
			}
			for( String app : apps ) {
				String[] appDetails = app.split("--");
				if( appDetails.length > 1 ) {
					String zaaid = appDetails[0];
					String appName = appDetails[1];
					if( Boolean.valueOf( AppConfiguration.getConfiguration(appName, 
					"enable."+identityProvider.name().toLowerCase() +".handler.invocation", "false"))) {
						// Each app gets its own copy for the same reason as in the pre-check,
						// because enQ receives the object itself.
						JSONObject enqDetails = new JSONObject(details.toString());
						enqDetails.put("zaaid", zaaid);
						UserUpdateDispatcher.enQ(appName, enqDetails, entities);
					}
				}
			}
		}
	}
}
