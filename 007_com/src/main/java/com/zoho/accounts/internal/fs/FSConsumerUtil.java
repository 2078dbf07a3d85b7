/*
 * Static helpers drive federated sign-in and sign-up through external identity providers over
 * OAuth 1 and OAuth 2. They build the redirect to the provider (request token, authorization URL,
 * signed parameters), seal a random secret in an encrypted state, and compare that secret again on
 * the callback. They then turn the provider's user data into an existing user, a new account, a
 * cross-DC redirect or a signup page. The caller owns an fsDetails JSON that carries data between
 * steps, and several methods change it: the state secret, the encrypted OAuth 1 token secret, OTP
 * details and the associate flag. A Redis temp token named by the _iamtt cookie keeps that JSON
 * across requests until clearDataFromRedis removes it. Failures surface as IAMException codes,
 * which setFederatedFailureData maps to the int ERROR_CODE values that getErrorMessage and
 * getErrorTitle render.
 */
package com.zoho.accounts.internal.fs;

import com.adventnet.iam.ConditionalAccessUtil;
import com.adventnet.iam.IAMCookie;
import com.adventnet.iam.IAMCookie.CookiePriority;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.internal.AuthFactorUtil;
import com.adventnet.iam.internal.IAMSpamStatus;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsConstants.IdentityProvider.SignInType;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsConstants.UserOperation;
import com.zoho.accounts.AgentResourceProto.ZAID.ZUID.SystemOpenId;
import com.zoho.accounts.SystemResourceProto.DCLocation;
import com.zoho.accounts.SystemResourceProto.ISDCode;
import com.zoho.accounts.actions.fs.FederatedActions;
import com.zoho.accounts.actions.fs.FederatedActions.FSConstansts;
import com.zoho.accounts.actions.fs.FederatedActions.FederatedActionsImpls;
import com.zoho.accounts.actions.fs.FederatedActions.GadgetsFSActions;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.handler.GeoDCHandler;
import com.zoho.accounts.internal.Authenticator;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.internal.SignupParams;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInModes;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuth1ProviderConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuth2ProviderConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthProvider;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.phone.SMS;
import com.zoho.accounts.phone.SMSQueue;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.RESTUtil;

import java.security.SecureRandom;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class FSConsumerUtil {

	public static final Logger		LOGGER 						= Logger.getLogger(FSConsumerUtil.class.getName());

	/**
	 * Keys of the JSON that getState encrypts into the state; SECRET_JSON_PARAM carries the random
	 * secret that verifyState and checkOAuth2Error compare against the copy kept in fsDetails or
	 * the temp-token data.
	 */
	public static final String		SECRET_JSON_PARAM			= "secret";
	public static final String		OPERATION_JSON_PARAM		= "operation";
	public static final String		PROVIDER_JSON_PARAM			= "provider";
	public static final String		ZSERVICE_JSON_PARAM			= "zservice";

	/**
	 * Keys of the flat user-data map built from a provider response by getUserDataMap and read
	 * throughout sign-in and sign-up; OAUTH_USER_ID holds the provider-side user id that
	 * OpenIDUtil resolves to a stored open id.
	 */
	public static final String		OAUTH_USER_ID				= "uid";
	public static final String		OAUTH_OPEN_ID				= "oid";
	public static final String		OAUTH_FIRST_NAME			= "first_name";
	public static final String		OAUTH_LAST_NAME				= "last_name";
	public static final String		OAUTH_EMAIL_ID				= "email";
	public static final String		OAUTH_IS_VERIFIED_EMAIL		= "email_verified";
	public static final String		OAUTH_PIC_URL				= "picture_url";
	public static final String		OAUTH_NAME					= "name";
	public static final String		OAUTH_USERNAME				= "username";
	public static final String		OAUTH_COMPANY_NAME			= "company";
	public static final String		OAUTH_SKILLS				= "skills";
	public static final String		OAUTH_HEADLINES				= "headlines";
	public static final String		OAUTH_LANGUAGE				= "language";
	public static final String		OAUTH_PROVIDER				= "provider";
	public static final String		OPENID_EMAIL_DOMAIN			= "openidsuffix.com";
	public static final String		OAUTH_USER_VERIFIED			= "verified";
	/**
	 * When present in the user-data map, its value is a JSON string that putDataInMemCache stores
	 * in the cache as the user's provider data.
	 */
	public static final String		OAUTH_FS_DATA				= "fs_data";
	public static final String		FS_RESPONSE 				= "fsresponse";
	public static final String		OAUTH_OFFLINE_CREDENTIALS	= "fs_credentials";
	public static final String      THIRD_INDUSTRY_USER_NAME_AFTER   = "_ic";
	public static final String		OAUTH_GENDER				= "gender";
	public static final String		OAUTH_COUNTRY				= "country";
	public static final String		OAUTH_TENANT_ID				= "tid";
	public static final String		OAUTH_SESSION_ID			= "sid";
	/**
	 * Passed as the operation to getSignature so the provider constants return the request-token
	 * HTTP method and URL.
	 */
	public static final String		REQ_TOKEN					= "req_token";
	public static final String		ACCESS_TOKEN				= "access_token";
	public static final String		FETCH_DATA					= "fetch_data";
	public static final String		OAUTH_AUTHORIZE_HEADER		= "Authorization";

	/**
	 * Key under which every getState call stores its fresh random secret in fsDetails; verifyState
	 * also uses this name as the cookie it removes when the state is missing.
	 */
	public static final String		SECRET_SESSIONATTR_PARAM	= "zaccounts.secret";
	/**
	 * Key in fsDetails for the OAuth 1 request-token secret, stored encrypted by
	 * handleOAuthRequest.
	 */
	public static final String		OAUTH_SECRET_PARAM			= "oauth_sec";
	public static final String		OAUTH_IMPL_CLASS_PARAM		= "oauth_impl_class";

	public static final String		OAUTH_CONFILCT_USERNAME_SEPERATOR			= "_OAUTH_";
	/**
	 * Request attribute name that holds one of the int codes below; handleOIDCSignup and
	 * setFederatedFailureData set it, and getErrorMessage and getErrorTitle turn it into text.
	 */
	public static final String		ERROR_CODE					= "ERROR_CODE";

	/**
	 * Consumer instances keyed by implementation class name; stays null until getFSConsumerImpl
	 * first runs and creates the map.
	 */
	private static HashMap<String, Object> oAuthConsumerImplObjects				= null;
	/**
	 * Values stored under ERROR_CODE; a code with no case in getErrorMessage, such as
	 * INTERNAL_ERROR or LINKED_ACCOUNT_STATUS_UPDATE, falls to the general error text.
	 */
	public static final int			INVALID_EMAIL_ADDRESS		= 1;
	public static final int 		UNAUTHORIZED_REQUEST 		= 2;
	public static final int 		INVALID_OPENID 				= 3;
	public static final int 		UNSUPPORTED_DOMAIN 			= 4;
	public static final int 		INTERNAL_ERROR 				= 5;
	public static final int 		INVALID_INVITATION			= 6;
	public static final int 		ACCESS_DENIED				= 7;
	public static final int 		EMAIL_CONFLICT				= 8;
	public static final int			IDP_NOT_ALLOWED_IN_DC		= 9;
	public static final int			UNVERIFIED_OPENID_USER		= 10;
	public static final int			BLOCKED_EMAIL_DOMAIN		= 11;
	public static final int			ACCOUNT_LOCKED				= 12;
	public static final int			FIRST_TIME_EMAIL_CONFLICT	= 13;
	public static final int			SESSION_EXPIRED				= 14;
	public static final int			FS_ACCESSTOKEN_ERROR		= 15;
	public static final int			SIGNUP_ON_ASSOCIATE_REQ		= 16;
	public static final int			EMAIL_ADDRESS_ALREADY_EXISTS = 17;
	public static final int			USER_EXISTS_IN_ANOTHER_DC	= 18;
	public static final int			TEMPORARY_AUTHENTICATION_FAILED	= 19;
	public static final int			SIGNUP_BLOCKED	            = 20;
	public static final int			IDP_NOT_ALLOWED_BY_ADMIN	= 21;
	public static final int			LINKED_ACCOUNT_STATUS_UPDATE	= 22;

	/**
	 * Builds the encrypted OAuth 2 state for a sign-in. A single random long is stored in
	 * fsDetails and embedded as the secret. The provider comes from the request parameter and
	 * falls back to fsDetails. The handler id is always the SIGNIN class id. If JSON building or
	 * encryption throws, the error is logged and null is returned.
	 */
	public static String getState(HttpServletRequest request, JSONObject fsDetails) {
		// String form of one signed long, for example "-4211"; the other overload joins two longs.
		String random = ""+ new SecureRandom().nextLong(); 
		try {
			// fsDetails is changed in place; the later comparison only succeeds if this updated
			// fsDetails is what the callback reads back.
			fsDetails.put(SECRET_SESSIONATTR_PARAM, random);
			JSONObject json  	= new JSONObject();
			String zService		= request.getParameter("ZSService");
			String provider		= request.getParameter("provider");
			if(!Util.isValid(provider)) {
				provider = fsDetails.optString(PROVIDER_JSON_PARAM);
			}
			json.put("servicename", fsDetails.optString("servicename"));
			json.put("secret", random);
			json.put(PROVIDER_JSON_PARAM, provider); 
			if(Util.isValid(zService)) {
				json.put(ZSERVICE_JSON_PARAM, zService);
			}
			// The handler id tells the callback which federated action class should process the
			// provider's response.
			json.put(FSConstansts.FS_HandlerID.name(), FederatedActionsImpls.SIGNIN.getClassId());
		
			// Encrypted under the state label; getJsonFromState decrypts with the same label and
			// the same false flag.
			return CryptoUtil.EAREncrypt(AccountsInternalConst.AccountsEARLabel.OPENID_STATE_SECRET_LABEL.getLabel(), json.toString(), false);
		}
		
		catch (JSONException e) {
			LOGGER.log(Level.SEVERE, "Exception while generating state in oauth2 :: ",e);
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while generating state in oauth2 :: ",e);
		}
		return null;
	}

	/**
	 * Variant used when the action and provider are already known, as in handleOAuth2Request and
	 * getOAuth1CallbackUrl: zservice comes from fsDetails instead of the request, and the handler
	 * id comes from fsAction.
	 */
	public static String getState(String providerName, FederatedActionsImpls fsAction, JSONObject fsDetails) {
		
		try {
			JSONObject json 	= new JSONObject();
			// Two independent random longs joined by a dash, for example "123-456"; the same value
			// goes into fsDetails and into the sealed state so the two can be compared on return.
			String random 		= new SecureRandom().nextLong()+"-"+new SecureRandom().nextLong(); 
			
			fsDetails.put(SECRET_SESSIONATTR_PARAM, random);
			
			json.put("secret", random);
			json.put("servicename", fsDetails.optString("servicename"));
			json.put(PROVIDER_JSON_PARAM, providerName);

			String zService	= fsDetails.optString(ZSERVICE_JSON_PARAM);
			if(Util.isValid(zService)) {
				json.put(ZSERVICE_JSON_PARAM, zService);
			}
			json.put(FSConstansts.FS_HandlerID.name(), fsAction.getClassId());

			return CryptoUtil.EAREncrypt(AccountsInternalConst.AccountsEARLabel.OPENID_STATE_SECRET_LABEL.getLabel(), json.toString(), false);
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while generating state in oauth2 :: ",e);
		}
		return null;
	}

	/**
	 * Decrypts the state request parameter back to JSON. Returns null when the parameter is
	 * missing or when decryption or parsing throws, so callers must treat null as an invalid
	 * state.
	 */
	public static JSONObject getJsonFromState(HttpServletRequest request) {
		String state = request.getParameter("state");
		if(Util.isValid(state)) {
			try {
				String decryptString = CryptoUtil.EARDecrypt(AccountsInternalConst.AccountsEARLabel.OPENID_STATE_SECRET_LABEL.getLabel(), state, false);
				return Util.convertToJson(decryptString);
			}
			catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while decrypting state :: ",e);
			}
		}
		return null;
	}

	/**
	 * Compares the secret inside the decrypted state with the one in the thread-local temp-token
	 * data. A null state removes the secret cookie and throws OA100. A mismatch, a missing value
	 * on either side or absent temp-token data throws OA104. Only an exact match returns true, so
	 * the method never returns false.
	 */
	public static boolean verifyState(HttpServletResponse response, JSONObject json) throws IAMException, JSONException {
		if(json != null) 
		{
			JSONObject fsJson = getTempAuthTokenDataFromThreadLocal();
			String stateFromCookie = null;
			if(fsJson != null) {
				stateFromCookie = fsJson.getString(FSConsumerUtil.SECRET_SESSIONATTR_PARAM);
			}
			String state = json.optString(SECRET_JSON_PARAM);
			if(Util.isValid(stateFromCookie) && Util.isValid(state) && stateFromCookie.equals(state)) {
				return true;
			}
		}
		else {
			IAMUtil.removeCookie(response, FSConsumerUtil.SECRET_SESSIONATTR_PARAM);
			throw new IAMException(IAMErrorCode.OA100);
		}
		throw new IAMException(IAMErrorCode.OA104);
	}

	/**
	 * Runs on the OAuth 2 callback before the response is used. An error parameter from the
	 * provider is logged with its reason and description and becomes OA103. Otherwise the secret
	 * from the decrypted state in the fs.state request attribute must equal the one getState
	 * stored in fsDetails, or OA123 is thrown.
	 */
	public static void checkOAuth2Error(HttpServletRequest request, OAuthProvider provider, JSONObject fsDetails) throws IAMException {
		
		String error = request.getParameter("error");
		if(Util.isValid(error)) {
			error = "Provider :: "+provider+"; Error :: "+error+"; Error Reason :: "+request.getParameter("error_reason")+"; Error Description :: "+request.getParameter("error_description");
			LOGGER.log(Level.SEVERE, "Oauth Access Denied Error = "+error);
			throw new IAMException(IAMErrorCode.OA103);
		}

		JSONObject state = (JSONObject)request.getAttribute("fs.state");		
		String stateFromParam = null;
		if(state != null && state.has(SECRET_JSON_PARAM)) {
			stateFromParam = state.getString(SECRET_JSON_PARAM);
		}

		String stateFromDB = null;
		if(fsDetails != null && fsDetails.has(SECRET_SESSIONATTR_PARAM)) {
			stateFromDB = fsDetails.getString(SECRET_SESSIONATTR_PARAM);
		}
		// Util.isValid rejects a missing state from the parameter side, and equals also fails when
		// the stored secret is null; for example "1-2" against a null stored value throws OA123.
		if(!(Util.isValid(stateFromParam) && stateFromParam.equals(stateFromDB))) 
		{
			LOGGER.log(Level.SEVERE,"State from param::{0}  State from DB::{1}",new Object[]{stateFromParam,stateFromDB});
			throw new IAMException(IAMErrorCode.OA123);
		}
	}

	/**
	 * Chooses the redirect_uri sent to the provider. It is the goauthresponse endpoint when the
	 * google.commonfs.response.redirect attribute is "true". Otherwise it is the URL configured
	 * under "<provider>.oauth2.callbackurl" (provider "AZURE" reads azure.oauth2.callbackurl), and
	 * failing that the server's default callback path.
	 */
	public static String getOAuth2CallBackUrl(String provider, HttpServletRequest request) 
	{
		if(request.getAttribute("google.commonfs.response.redirect")!=null && "true".equals(request.getAttribute("google.commonfs.response.redirect")))
		{
			return Util.getServerUrl(request)+"/goauthresponse";
		}
		String redirecturl = AccountsConfiguration.getConfiguration(provider.toLowerCase() + ".oauth2.callbackurl", null);
		if(Util.isValid(redirecturl)) 
		{
			return redirecturl;
		}
		return Util.getServerUrl(request)+"/accounts/oauthcallback";
	}
	
	/**
	 * First leg of OAuth 1. The prebase parameters are signed with the consumer secret and an
	 * empty token secret, then appended with the signature as a query string. An empty body is
	 * POSTed to the provider's request-token URL, and the raw response text is returned for
	 * handleOAuthRequest to parse.
	 */
	public static String getRequestToken(HttpServletRequest request, OAuth1ProviderConstants provider, FederatedActionsImpls impl, JSONObject fsDetails) {
		String queryString ="";
		
		String serviceName  = fsDetails.optString("servicename");
		
		String prebase 		= buildPrebase(request, provider, serviceName, impl, fsDetails);
		String signature 	= getSignature(prebase, provider, REQ_TOKEN, "", serviceName);
		// The signature covers exactly the prebase that is sent, so nothing may be added to
		// queryString between signing and posting.
		queryString 	+= "?"+prebase+"&oauth_signature="+Util.encode(signature);

		Map<String, String> map = new HashMap<String, String>();
		map.put("Content-length", "0");
		return CSUtil.connectAndPost(provider.getRequestTokenUrl() + queryString, "", map);
	}
	
	/**
	 * Current millis followed by a signed random long; millis 1000 and random -42 give "1000-42".
	 */
	public static String getNonce()
	{
		return System.currentTimeMillis()+String.valueOf(new SecureRandom().nextLong());
	}
	
	
	/**
	 * Stores a JSON string as the fs temp token in Redis. With updateData, the token named by the
	 * existing _iamtt cookie is overwritten in place. Otherwise a new token is created and set as
	 * the _iamtt cookie with the same validity. Validity is fs.token.validity minutes; the default
	 * 10 gives 10*60*1000 = 600000 ms. Failures are only logged, so callers cannot tell whether
	 * the data was saved.
	 */
	public static void setDataInDigest(String response_api,HttpServletRequest request,HttpServletResponse response,boolean updateData)
	{
		try
		{
			if(updateData)
			{
				String digest = IAMUtil.getCookie(request, "_iamtt");
				CSPersistenceAPIImpl.updateRedisTempToken(digest,response_api);
			}
			else
			{
				int validityInMillis =  ((Integer)AccountsConfiguration.getConfigurationTyped("fs.token.validity", 10)) * 60 * 1000;
				String tmpTicket = CSPersistenceAPIImpl.generateRedisTempToken(AccountsConstants.TokenType.fs.name(), response_api, validityInMillis);
				IAMUtil.addCookie(response, "_iamtt", tmpTicket, null, validityInMillis, true, true);
			}

		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE,"Error while setting data in digest :: ", e);
		}
	}

	/**
	 *	This method will generate Temp token with the data passed as argument and set cookies in IAMResponse.  
	 *	
	 *	@param iamResponse
	 * 	@param oidcDetails JSONObject containing the OIDC Signin details to be stored against the token.
	 */
	public static void generateTempTokenAndSetCookie(IAMResponse iamResponse, JSONObject oidcDetails) {

		try {
			int validityInMillis = ((Integer)AccountsConfiguration.getConfigurationTyped("fs.token.validity", 10)) * 60 * 1000;
			
			String tmpTicket = CSPersistenceAPIImpl.generateRedisTempToken(AccountsConstants.TokenType.fs.name(), oidcDetails.toString(),  validityInMillis);
			
			// Unlike setDataInDigest, the cookie is attached to the IAMResponse wrapper, and its
			// max age comes from Util.getTempTokenValidity rather than from the validityInMillis
			// used for the Redis entry.
			IAMCookie oidcCookie = new IAMCookie("_iamtt", tmpTicket);
			oidcCookie.setMaxAge(Util.getTempTokenValidity());
			oidcCookie.setSecure(true);
			oidcCookie.setHttpOnly(true);
			oidcCookie.setCookiePriority(CookiePriority.HIGH);
			iamResponse.setCookie(oidcCookie);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while generating TempToken for OIDC Request", e);
		}
	}

	/**
	 * Returns the temp-token data already resolved for the current thread; verifyState reads the
	 * stored secret from it.
	 */
	public static JSONObject getTempAuthTokenDataFromThreadLocal()
	{
		return CSPersistenceAPIImpl.getTempTokenDetail();
	}

	/**
	 * Adapter that lets callers holding a plain servlet response reuse clearDataFromRedis.
	 */
	public static void clearDataFromDigest(HttpServletRequest request, HttpServletResponse response) {
		clearDataFromRedis(request, new IAMResponse(response));
	}

	/**
	 * Ends the fs temp-token lifecycle. When the _iamtt cookie is present, the cookie is removed
	 * for the request's server name and the cache entry keyed by the digest and the fs token type
	 * is deleted. Without the cookie nothing happens.
	 */
	public static void clearDataFromRedis(HttpServletRequest request, IAMResponse iamResponse) {
		String digest = IAMUtil.getCookie(request, "_iamtt");
		if(Util.isValid(digest)) {
			iamResponse.removeCookie(request.getServerName(), "_iamtt");
			Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(), MemCacheConstants.getTempTokenKey(digest, AccountsConstants.TokenType.fs.name()));
		}
	}



	public static boolean checkOAuthError(OAuth1ProviderConstants provider, String responseString) throws IAMException
	{
		return checkOAuthError(provider.name(), responseString);
	}

	/**
	 * Detects an OAuth 1 failure by substring: any response containing "Failed" or "oauth_problem"
	 * is logged and raises OA102. Otherwise false is returned, so the method either throws or
	 * returns false.
	 */
	public static boolean checkOAuthError(String providerName, String responseString) throws IAMException
	{
		if(responseString.contains("Failed") || responseString.contains("oauth_problem"))
		{
			LOGGER.log(Level.SEVERE,"Problem while connecting in OAuth for the provider :: "+providerName+"; Error :: "+responseString);
			throw new IAMException(IAMErrorCode.OA102);
		}
		return false;
	}

	/**
	 * Passing null impl and fsDetails makes getOAuth1CallbackUrl return the bare callback path
	 * with no state.
	 */
	public static String buildPrebase(final HttpServletRequest request, OAuth1ProviderConstants provider, String serviceName)
	{
		return buildPrebase(request, provider, serviceName, null, null);
	}

	/**
	 * Builds the OAuth 1 parameter string with keys in ascending order (callback, consumer_key,
	 * nonce, signature_method, timestamp, token), as the OAuth 1.0a signature base string
	 * requires. A parameter added out of order would make the base string built in getSignature
	 * differ from what the provider computes. Every value is URL-encoded.
	 */
	public static String buildPrebase(final HttpServletRequest request, OAuth1ProviderConstants provider, String serviceName, FederatedActionsImpls impl, JSONObject fsDetails)
	{
		String prebase = "oauth_callback="+Util.encode(getOAuth1CallbackUrl(request, provider.name().toLowerCase(), impl, fsDetails));
		prebase 	+= "&oauth_consumer_key="+Util.encode(provider.getConsumerKey(serviceName));
		prebase 	+= "&oauth_nonce="+Util.encode(getNonce());
		prebase 	+= "&oauth_signature_method="+Util.encode(provider.getSignMethod());
		// Timestamp in whole seconds; for example 5999 ms becomes 5.
		prebase 	+= "&oauth_timestamp="+ Util.encode(String.valueOf((System.currentTimeMillis()/1000)));

		// An oauth_token request attribute wins over the query parameter of the same name; with
		// neither, no token parameter is added, as in the request-token leg.
		if(Util.isValid(request.getAttribute("oauth_token"))) {
			prebase 	+= "&oauth_token="+Util.encode((String)request.getAttribute("oauth_token"));
		}
		else if(Util.isValid(request.getParameter("oauth_token"))){
			prebase 	+= "&oauth_token="+Util.encode(request.getParameter("oauth_token"));
		}
		return prebase;
	}

	/**
	 * Resolves the HTTP method, endpoint URL and consumer secret for the given operation from the
	 * provider constants; returns null when provider is null.
	 */
	public static String getSignature(String prebase, OAuth1ProviderConstants provider, String operation, String accessTokenSecret,  String serviceName)
	{
		if(provider != null)
		{
			return getSignature(prebase, provider.getMethod(operation), provider.getRequestUrl(operation), provider.getConsumerSecret(serviceName), accessTokenSecret);
		}
		return null;
	}

	/**
	 * HMAC-SHA1 signature as OAuth 1 defines it. The base string is METHOD&enc(url)&enc(prebase),
	 * the key is consumerSecret&tokenSecret, and the MAC is Base64-encoded. With an empty token
	 * secret, consumer secret "abc" gives the key "abc&". Returns null after logging if the MAC
	 * cannot be built.
	 */
	public static String getSignature(String prebase, String method, String requestURL, String consumerSecret, String accessTokenSecret) 
	{
		try {
			String base=method+"&"+Util.encode(requestURL)+"&"+Util.encode(prebase);

			Mac mac=Mac.getInstance("HmacSHA1");
			byte[] keybytes=(consumerSecret+"&"+accessTokenSecret).getBytes();
			SecretKey key=new SecretKeySpec(keybytes, "HmacSHA1");
			mac.init(key);
			return CodecUtil.BASE64_ENCODE(mac.doFinal(base.toString().getBytes()));
		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.SEVERE,"Error while generating signature :: ",e);
		}
		return null;
	}
	
	/**
	 * OAuth 1 callback URL: the server's /accounts/oauthcallback, with an encrypted state appended
	 * only when both impl and fsDetails are given. That getState call also writes a fresh secret
	 * into fsDetails.
	 */
	public static String getOAuth1CallbackUrl(final HttpServletRequest request, String providerName, FederatedActionsImpls impl, JSONObject fsDetails){

		String uri = "/accounts/oauthcallback";
		if(impl != null && fsDetails != null) {
			String state = getState(providerName,impl,fsDetails);
			uri = uri +"?state="+state;
		}
			
		String oauthResponseUrl = Util.getServerUrl(request)+uri;
		return oauthResponseUrl;
	}

	/**
	 * Instantiates the provider's consumer class by reflection through its no-argument constructor
	 * and records it under the class name. A failure to load, cast or construct propagates to
	 * getFSConsumerImpl.
	 */
	private static synchronized FSConsumerInterface setConumerObj(OAuthProvider oauthImpl) throws Exception
	{
		
		FSConsumerInterface consumerObj = (FSConsumerInterface)Class.forName(oauthImpl.getImplementationClass()).newInstance();
		oAuthConsumerImplObjects.put(oauthImpl.getImplementationClass(), consumerObj);
		return consumerObj;
	}

	/**
	 * Returns the consumer shared by all callers for an implementation class name, creating it on
	 * first request. Returns null for a null provider, or when creation fails, which is logged
	 * with the provider name.
	 */
	public static FSConsumerInterface getFSConsumerImpl(OAuthProvider oauthImpl)
	{
		try
		{
			if(oauthImpl == null) {
				return null;
			}
			
			if(oAuthConsumerImplObjects == null)
			{
				synchronized (FSConsumerUtil.class) 
				{
					 oAuthConsumerImplObjects = new HashMap<>();
				}
			}
			
			FSConsumerInterface consumerObj = (FSConsumerInterface)oAuthConsumerImplObjects.get(oauthImpl.getImplementationClass());
			if(consumerObj == null)
			{
				consumerObj = setConumerObj(oauthImpl);
			}
			return consumerObj;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE,"Federated Signin Exception while resolving Consumer class {0}", oauthImpl.name());
		}
		return null;
	}
	
	/**
	 * Resolves the local user for a provider login by open id. It enforces the admin's allowed
	 * sign-in modes, syncs a changed provider email, tries migration for unknown open ids and
	 * finally checks whether federated sign-in is blocked for the user. Returns null when no user
	 * can be matched.
	 */
	public static User getFederatedUserDetails(Map<String, String> userDataMap, OAuthProvider oauthProvider) throws Exception
	{
		IdentityProvider idp = oauthProvider.getIDP();

		String inputEmail = userDataMap.get(FSConsumerUtil.OAUTH_EMAIL_ID);
		String openId = userDataMap.get(FSConsumerUtil.OAUTH_USER_ID);
		SystemOpenId systemOpenId = OpenIDUtil.getOpenId(openId);
		User openIdUser = null;
		// An open id registered under a different IDP is skipped, so openIdUser stays null and the
		// method returns null for it.
		if(systemOpenId != null && systemOpenId.getIdp() == idp.dbValue())
		{
			openIdUser = Util.USERAPI.getUserFromZUID(systemOpenId.getParent().getZuid());
			// Legacy policy check, run only when the routing-policy flag is not "true". The
			// highest-priority ALLOWED_PRIMARY_SIGNIN_MODES value is a comma list, for example
			// "1,4", mapped to allowed federated IDP values. An empty mapping, or one without this
			// IDP, throws U169 with the morphed org contact email. No policy (null) means no
			// restriction.
			if(openIdUser != null && !"true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())) {
				String enforcedModes = Util.getHighPriorityAuthPolicy(openIdUser.getZuid(), AccountsConstants.AuthDomainPolicy.ALLOWED_PRIMARY_SIGNIN_MODES);
				List<Integer> allowedFedIDPValues = null;
				if(enforcedModes != null) {
					allowedFedIDPValues = SignInModes.getAllowedFederatedIDPs(Arrays.asList(enforcedModes.split(",")));
				}
				if(allowedFedIDPValues != null && (allowedFedIDPValues.isEmpty() || !allowedFedIDPValues.contains(systemOpenId.getIdp()))) {
					throw new IAMException(IAMErrorCode.U169, SigninUtil.getMorphedEmail(com.zoho.accounts.internal.util.Util.getOrgContactEmailId(openIdUser)));
				}
			}
			// A valid provider email that differs case-insensitively from the recorded one
			// replaces it, keeping the stored open id email in step with the provider.
			if(IAMUtil.isValidEmailId(inputEmail) && !systemOpenId.getEmailId().equalsIgnoreCase(inputEmail))
			{
				OpenIDUtil.updateOpenIdEmail(systemOpenId.getParent().getZaid(), systemOpenId.getParent().getZuid(), inputEmail, systemOpenId.getEmailId(), openId, idp.dbValue());
			}
		}
		// Unknown open id: the provider's migration hook may return an existing user; a null
		// result is returned as null.
		if(systemOpenId==null)
		{
			openIdUser = oauthProvider.handleOpenIDMigration(userDataMap);
		}
		IAMErrorCode errorCode;
		// The blocked check applies to any user found; the thrown error carries the open id's
		// account id.
		if(openIdUser != null && (errorCode = isFederatedBlockedUser(openIdUser, idp)) != null) {
			throw new IAMException(errorCode,systemOpenId.getParent().getZaid());
		}
		return openIdUser;
	}
	
	/**
	 * Completes sign-in for a matched user. It caches the provider data, copies the service
	 * details from fsDetails into params and records the sign-in mode. It then clears the temp
	 * token and hands over to the session redirect.
	 */
	public static void handleOIDCSignin(HttpServletRequest request, HttpServletResponse response, User user,Map<String, String> userDataMap, IdentityProvider idProviderConstants,
			JSONObject fsDetails, SignInParams params)
			throws Exception {
		String inputEmail = userDataMap.get(FSConsumerUtil.OAUTH_EMAIL_ID);
		putDataInMemCache(user.getZuid(), idProviderConstants, fsDetails.optString("servicename"), inputEmail, userDataMap);
		params.setServiceName(fsDetails.optString("servicename"));
		params.setServiceUrl(fsDetails.optString("serviceurl"));
		params.setIAM_CID(fsDetails.optString("IAM_CID"));
		params.setMdmToken(fsDetails.optString("mdmToken"));
		// Overwrites the service URL set just above with the result of validateAndGetGadgetsURL,
		// which only changes it for native sign-in, a hosted domain or the provider redirect
		// rules.
		params.setServiceUrl(FSConsumerUtil.validateAndGetGadgetsURL(user.getZuid(), idProviderConstants, params.getServiceUrl(), params.getServiceName(), userDataMap.get(FSConsumerUtil.OAUTH_TENANT_ID), FederatedActions.GadgetsFSActions.SIGNIN, userDataMap.get("hd"), false));

		// The mode attribute pairs the SIGNIN operation with the IDP db value, whereas
		// createFederatedAccount pairs SIGNUP with the primary mode.
		SigninUtil.setModeofSigninAttribute(new int[] { UserOperation.SIGNIN.getValue(), idProviderConstants.dbValue() });
		// The temp token is removed before the session redirect, so the fs data is no longer
		// available after this point.
		FSConsumerUtil.clearDataFromDigest(request, response);
		request.setAttribute("servicename", fsDetails.optString("servicename"));

		SigninUtil.validateAndRedirectToSession(user, params, request, response, com.zoho.accounts.AccountsConstants.UserOperation.SIGNIN, SignInPrimaryModes.valueOf(idProviderConstants.name()), true,idProviderConstants.getDomain());
	}
	
	/**
	 * The config key "<idp>.offline.credetial.needed.services" is a comma list. "svc1,svc2" caches
	 * for servicename "SVC1" after lowercasing, and "all" caches for every service.
	 */
	private static boolean isCacheNeeded(IdentityProvider idp, String servicename)
	{
		List<String> valueList = Arrays.asList(AccountsConfiguration.getConfiguration(idp.name().toLowerCase()+".offline.credetial.needed.services","").split(","));
		return ( valueList.contains("all") || valueList.contains(servicename.toLowerCase()) );
	}
	
	/**
	 * Returns the service URL to send the user to after federated sign-in or sign-up, rewritten to
	 * pass through the provider-specific gadgets page when configured. Both the real destination
	 * and the service name travel there as from_iam_ parameters. The input is returned unchanged
	 * unless native sign-in or the provider rules apply.
	 */
	public static String validateAndGetGadgetsURL(String zuid, IdentityProvider provider, String serviceUrl, String servicename, String tenantId, GadgetsFSActions fsAction, String domain, boolean isNewUserParamNeeded) {

		try {
			// Native sign-in adds fsuser=new regardless of provider.
			if(IAMUtil.getCurrentRequest()!=null && "true".equals(IAMUtil.getCurrentRequest().getAttribute("isNativeSignin"))) {
				serviceUrl = IAMUtil.appendParam(serviceUrl,"fsuser","new");
			}
			// A hosted-domain value forces the fsuser parameter on in the rewritten URL.
			if(Util.isValid(domain)) {
				isNewUserParamNeeded = true;
			}
			// The rewrite applies only to AZURE with azure.redirection.to.gadgets on, or to GOOGLE
			// with google.redirection.to.gadgets on and a domain present.
			if( (provider == IdentityProvider.AZURE && (Boolean) AccountsConfiguration.getConfigurationTyped("azure.redirection.to.gadgets", false))
					||
					(provider == IdentityProvider.GOOGLE && (Boolean) AccountsConfiguration.getConfigurationTyped("google.redirection.to.gadgets", false) && Util.isValid(domain)) ) {
				// The destination is normalised and moved to the current DC, then kept as
				// redirectUrl before serviceUrl is replaced by the configured
				// "<provider>.gadgets.url", which falls back to the destination itself.
				serviceUrl = Util.getBackToURL(servicename, serviceUrl);
				serviceUrl = DCLUtil.transformUrl(serviceUrl, servicename, DCLUtil.getPresentLocation(), false);
				String redirectUrl = serviceUrl;

				serviceUrl = AccountsConfiguration.getConfiguration(provider.name().toLowerCase()+".gadgets.url", serviceUrl);

				// The destination passes the trusted-domain check for this user before being
				// handed to the gadgets page.
				redirectUrl = Util.getRedirectURLWithTrustedDomainCheck(IAMUtil.getLong(zuid), IAMUtil.getCurrentRequest(), servicename, redirectUrl);

				serviceUrl = IAMUtil.appendParam(serviceUrl, "from_iam_redirectUrl", IAMEncoder.encodeURL(redirectUrl));
				serviceUrl = IAMUtil.appendParam(serviceUrl, "from_iam_servicename", IAMEncoder.encodeURL(servicename));

				// The invitation flag is added only for GOOGLE, tid is always added, and fsuser
				// carries the action name only when needed.
				serviceUrl = provider == IdentityProvider.GOOGLE ? IAMUtil.appendParam(serviceUrl, "invitation", String.valueOf(fsAction.isInvitation())) : serviceUrl;
				serviceUrl = IAMUtil.appendParam(serviceUrl, OAUTH_TENANT_ID, IAMEncoder.encodeURL(tenantId));
				serviceUrl = isNewUserParamNeeded ? IAMUtil.appendParam(serviceUrl, "fsuser", IAMEncoder.encodeURL(fsAction.getFsAction())) : serviceUrl;
			}
		} catch (Exception e) {
			// Any failure leaves serviceUrl at whatever step it had reached; it is logged, not
			// thrown.
			LOGGER.log(Level.SEVERE, "Exception occured while validate and get service url", e);
		}

		return serviceUrl;
	}
	
	/**
	 * Creates a new account from provider data plus signup form input. It geolocates the IP, adds
	 * the open id user, caches the provider data and sets the photo. It then issues an auth ticket
	 * and returns JSON whose redirect_uri points at the register-session page. Returns null when
	 * the provider sent no uid. Throws U111 when the user could not be created.
	 */
	public static JSONObject createFederatedAccount(SignupParams signupParams, HttpServletRequest request, JSONObject fsdetails, Map<String, String> userDetails, String servicename, String serviceurl, IdentityProvider idProviderConstants, IAMSpamStatus asresponse) throws ResourceException {
		
		String inputId = userDetails.get(FSConsumerUtil.OAUTH_USER_ID);
		String remoteIp = com.zoho.accounts.internal.util.Util.getRemoteUserIPAddress(request);
		String countryState = null;
		String countryCode = null;

		try {
			// Country comes from the client IP, and the region is kept only when the country,
			// lowercased, has a state list; code "US" with a "us" key keeps the region. Lookup
			// failures are only logged.
			IPInfo ipInfo = IPInfo.getIPInfo(remoteIp);
			if (ipInfo != null ) {
				countryCode = ipInfo.getCountryCode();
				HashMap<String, List<String>> countryVsStates = Util.getCountryVsStateList();
				if(countryVsStates != null && countryCode != null && countryVsStates.containsKey(countryCode.toLowerCase())) {
					countryState = ipInfo.getRegion();
				}
			}
			
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "@@@@ Exception while fetching ipinfo ", e);
		}
			
		if(inputId != null)
		{
			String referrer = Util.getReferrer(fsdetails.optString("referrer"), com.zoho.accounts.internal.util.Util.getApp(servicename), serviceurl);
			String inputEmail = userDetails.get(FSConsumerUtil.OAUTH_EMAIL_ID);
			boolean isEmailVerified = Boolean.valueOf(userDetails.get(FSConsumerUtil.OAUTH_USER_VERIFIED));
			
			// Without a provider email, the signup form's email is used and is always treated as
			// unverified.
			if(inputEmail == null) 
			{
				isEmailVerified = false;
				inputEmail = signupParams.getEmail();
			}
			request.setAttribute("servicename", servicename);
			// Names entered at signup win over provider names, and service_language wins over the
			// provider language.
			com.zoho.accounts.AccountsProto.Account.User user = OpenIDUtil.addNewOpenIDUser(null, inputEmail, isEmailVerified, signupParams.getFirstName() != null ? signupParams.getFirstName() : userDetails.get(FSConsumerUtil.OAUTH_FIRST_NAME), signupParams.getLastName() != null ? signupParams.getLastName() : userDetails.get(FSConsumerUtil.OAUTH_LAST_NAME), userDetails.get(FSConsumerUtil.OAUTH_NAME), userDetails.get(FSConsumerUtil.OAUTH_USER_ID), userDetails.containsKey("service_language") ? userDetails.get("service_language") : userDetails.get(FSConsumerUtil.OAUTH_LANGUAGE), countryCode, null, request.getLocale(), remoteIp, referrer, idProviderConstants.dbValue(), userDetails, countryState, signupParams.isNewsletter(), IAMUtil.getUserAgent(request), signupParams.getMobileNumber(), signupParams.getRecoveryMobile(), signupParams.getCountryCode(), asresponse);
			if(user==null) 
			{
				throw new IAMException(IAMErrorCode.U111);
			}
			putDataInMemCache(user.getZuid(), idProviderConstants, servicename, inputEmail, userDetails);
			String pic = userDetails.get(FSConsumerUtil.OAUTH_PIC_URL);
			if(Util.isValid(pic)) 
			{
				OpenIDUtil.changeUserPhoto(user.getParent().getZaid(), user.getZuid(), pic, signupParams.getPhotoViewPermission());
			}
			request.setAttribute("isNativeSignin", fsdetails.optString("isNativeSignin"));
			
			serviceurl = FSConsumerUtil.validateAndGetGadgetsURL(user.getZuid(), idProviderConstants, serviceurl, servicename, userDetails.get(FSConsumerUtil.OAUTH_TENANT_ID), FederatedActions.GadgetsFSActions.SIGNUP, userDetails.get("hd"), fsdetails.optBoolean("isNewUserParamNeeded"));
			
			User iamUser = ProtoToZliteUtil.toUser(-1L, user);
			String appDomain = DataHandler.getInstance().getCookieDomain(request);
			
			SigninUtil.setModeofSigninAttribute(new int[] { UserOperation.SIGNUP.getValue(), SignInPrimaryModes.valueOf(idProviderConstants.name()).getPrimaryMode() });
			// Auth ticket for the new user, scoped to the cookie domain, which the
			// register-session page receives through the redirect.
			String ticket = Authenticator.generateAdtWithTokenPairAuthToken(request, iamUser, appDomain, -1);
			
			String params= "ticket="+Util.encode(ticket);
			// The service URL is moved to the current DC after the gadgets rewrite and before it
			// is encoded into the parameters.
			serviceurl = DCLUtil.transformUrl(serviceurl, servicename, DCLUtil.getPresentLocation(), false);
			params += "&serviceurl="+Util.encode(serviceurl);
			params += "&servicename="+Util.encode(servicename);
			
			// The result looks like {"redirect_uri": "<register session
			// page>?ticket=T&serviceurl=U&servicename=S"}.
			String redirectUrl = RESTUtil.addParams(Util.getCurrentIAMServerURL(request)+ Util.AccountsUIURLs.REGISTER_SESSION_PAGE.getURI(), params);
			JSONObject result = new JSONObject();
			result.put("redirect_uri", redirectUrl);
			
			SignInPrimaryModes signinMode = SignInPrimaryModes.valueOf(idProviderConstants.name());
			Util.pushUserSignupPotentialToCRM(servicename,user.getZuid(),request.getRemoteAddr(),IAMUtil.isValid(signinMode) ? signinMode.getPrimaryMode() : -1);
			return result;
		}else{
			
			// With no uid, no account is created and null is returned.
			LOGGER.log(Level.WARNING, "@@@@ Input Id is not obtained\n DigestResponse for :{0} ", new Object[]{(idProviderConstants.getDomain())});
			
			return null;
		}
	}
	
	/**
	 * Sends or resends the signup verification code to a phone number or an email and keeps the
	 * code data in fsDetails under otp_details. The anti-spam response, code, target id, first
	 * name, country and creation time ct are stored together.
	 */
	public static void sendSignUpOTP(SignupParams signupParams, String asResponse, String id, JSONObject fsDetails) throws Exception {
		
		JSONObject otpJson = fsDetails.optJSONObject("otp_details");
		
		// Existing OTP data is reused for a resend unless a non-empty id differs from the stored
		// one; a stored id a@x with id b@y produces a fresh code.
		if(otpJson == null || (Util.isValid(id) && !(otpJson.optString("id").equals(id)))){
			otpJson = new JSONObject();
			otpJson.put("antispam_resp",asResponse);
			otpJson.put("otp",MailUtil.Generator.VerificationCode.generate());
			otpJson.put("id",id);
			otpJson.put("first_name",signupParams.getCountryBasedFirstName());
			otpJson.put("country",signupParams.getCountryCode());
			otpJson.put("ct", System.currentTimeMillis());
		}

		// The stored id decides the channel: a valid phone number goes through the SMS queue, and
		// anything else is mailed.
		if(IAMUtil.isValidPhoneNumber(otpJson.getString("id"))){
			SMSQueue.enqueue(SMS.SMSType.verification_sms,null,id,otpJson.getString("country"),otpJson.getString("otp"),AccountsInternalConst.MobileSMSUseCase.signup , otpJson.optLong("ct",-1));
		}else {
			JSONObject details = new JSONObject();
			DateFormat df = Util.getDateFormat(true, false, null);
			// The validity shown in the mail is now plus TMP_TOKEN_VALIDTY minutes; 10 gives a
			// time 600000 ms ahead.
			String validitytime = df.format(new Date(System.currentTimeMillis() + AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue() * 60 * 1000));
			details.put("VALIDITY_TIME",validitytime);
			details.put(MailUtil.MailConstants.FIRST_NAME.toString(),otpJson.getString("first_name"));
			MailUtil.sendSignupOTPMail(otpJson.getString("id"), otpJson.getString("otp"),I18NUtil.getLocale().getLanguage(), details, IAMUtil.isValid(signupParams)?signupParams.getCountryCode():null);
		}
		// Written back so later steps that read fsDetails find the code and its creation time.
		fsDetails.put("otp_details",otpJson);
	}
	
	/**
	 * Caches the provider data from fs_data for the user when caching is enabled and the IDP and
	 * service are configured for it. An email is also required unless the IDP is TWITTER;
	 * otherwise a warning is logged.
	 */
	public static void putDataInMemCache(String zuid, IdentityProvider idProviderConstants, String servicename, String email, Map<String, String> userDetails) {
		if(BeanProxy.isCacheEnabled() && isCacheNeeded(idProviderConstants,servicename)) {
			if (userDetails.containsKey(FSConsumerUtil.OAUTH_FS_DATA) && (Util.isValid(email) || idProviderConstants == IdentityProvider.TWITTER))//Twitter won't send the email.
			{
				LOGGER.log(Level.FINE, "@@@@Federated Inside cache condition block. ZUID :: ", zuid);
				// The key combines zuid, email (left empty for TWITTER) and the IDP db value; the
				// fs_data JSON string is stored as a map in the optional pool.
				MemCacheInternalUtil.put(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getFederatedSigninTokenKey(zuid, idProviderConstants == IdentityProvider.TWITTER ? "" : email , idProviderConstants.dbValue()), new VOMap().putAll(Util.convertToJson(userDetails.get(FSConsumerUtil.OAUTH_FS_DATA)).toMap()));
			}	
			else {
				LOGGER.log(Level.WARNING, "@@@Federated Failed to load into redis cache. ZUID :: ", zuid);
			}
		}
	}
	
	/**
	 * Maps an ERROR_CODE value to localized text. data must hold the case-specific values:
	 * EMAIL_CONFLICT and FIRST_TIME_EMAIL_CONFLICT read data[0] and data[1]. BLOCKED_EMAIL_DOMAIN,
	 * FS_ACCESSTOKEN_ERROR, SIGNUP_ON_ASSOCIATE_REQ, EMAIL_ADDRESS_ALREADY_EXISTS and
	 * USER_EXISTS_IN_ANOTHER_DC read data[0].
	 */
	public static String getErrorMessage(int errorType, HttpServletRequest request, String idp, String...data) {

		switch (errorType) {
			case FSConsumerUtil.INVALID_EMAIL_ADDRESS:
				return I18NUtil.getMessage("IAM.OPENID.INVALID_EMAIL_ADDRESS");

			case FSConsumerUtil.UNAUTHORIZED_REQUEST:
				return I18NUtil.getMessage("IAM.OPENID.UNAUTHORIZED_REQUEST", idp);

			case FSConsumerUtil.INVALID_OPENID:
				return I18NUtil.getMessage("IAM.OPENID.INVALID_OPENID", idp);

			case FSConsumerUtil.UNSUPPORTED_DOMAIN:
				return I18NUtil.getMessage("IAM.OPENID.GOOGLE_UNSUPPORTED_DOMAIN", idp);

			case FSConsumerUtil.INVALID_INVITATION:
				return I18NUtil.getMessage("IAM.ERROR.CODE.O118");

			case FSConsumerUtil.ACCESS_DENIED:
				return I18NUtil.getMessage("IAM.FEDERATED.SIGNIN.USER.ACCESS.DENIED", idp);

			case FSConsumerUtil.EMAIL_CONFLICT:
				// The IDP and both emails are HTML-encoded before substitution.
				return I18NUtil.getMessage("IAM.OPENID.ERROR.ACCOUNTCONFLICT.DESCRIBTION", IAMEncoder.encodeHTML(idp), IAMEncoder.encodeHTML(data[0]), IAMEncoder.encodeHTML(data[1]));
			
			case FSConsumerUtil.FIRST_TIME_EMAIL_CONFLICT:
				return I18NUtil.getMessage("IAM.OPENID.ERROR.ACCOUNTCONFLICT.DESCRIBTION1", IAMEncoder.encodeHTML(idp), IAMEncoder.encodeHTML(data[0]), IAMEncoder.encodeHTML(data[1])); 

			case FSConsumerUtil.IDP_NOT_ALLOWED_IN_DC:
				// Uses the word "Current" when no DC location is set; the help-doc link comes from
				// org.blocked.federated.help.doc, with a built-in default.
				String dc = DCLUtil.getPresentLocation() != null ? DCLUtil.getPresentLocation().getDescription() : "Current";
				return I18NUtil.getMessage("IAM.FEDERATED.DC.BLOCKED.ERROR.MESSAGE", idp.toUpperCase(), dc, AccountsConfiguration.getConfiguration("org.blocked.federated.help.doc", "https://help.zoho.com/portal/en/kb/accounts/faqs-troubleshooting/faqs/sign-in/articles/what-is-meant-by-federated-sign-in#Why_am_I_shown_the_error_Your_organization_does_not_allow_federated_sign-in"));

			case FSConsumerUtil.IDP_NOT_ALLOWED_BY_ADMIN:
				return I18NUtil.getMessage("IAM.FEDERATED.ADMIN.BLOCKED.ERROR.MESSAGE", idp.toUpperCase());
			case FSConsumerUtil.UNVERIFIED_OPENID_USER:
				return I18NUtil.getMessage("IAM.FEDERATED.SIGNIN.UNVERIFIED.USER", idp);
				
			case FSConsumerUtil.BLOCKED_EMAIL_DOMAIN:
				return I18NUtil.getMessage("IAM.BLOCKED.EMAIL.DOMAIN.MESSAGE", data[0], idp);

			case FSConsumerUtil.ACCOUNT_LOCKED:
				return I18NUtil.getMessage("IAM.ERROR.USER.BLOCKED",idp);
				
			case FSConsumerUtil.SESSION_EXPIRED:
				return I18NUtil.getMessage("IAM.OPENID.SESSION.EXPIRED");
			case FS_ACCESSTOKEN_ERROR:
				return I18NUtil.getMessage("IAM.FEDERATED.SIGNIN.ACCESSTOKEN.ERROR",idp, data[0]);
			case SIGNUP_ON_ASSOCIATE_REQ:
				// The email message is chosen when data[0] is a valid email, the open id message
				// otherwise.
				if(IAMUtil.isValidEmailId(data[0]))
					return I18NUtil.getMessage("IAM.FEDERATED.SIGNUP.EMAIL.NOT.EXISTS.ERROR",data[0]);
				return I18NUtil.getMessage("IAM.FEDERATED.SIGNUP.OPENID.NOT.EXISTS.ERROR",data[0]);

			case EMAIL_ADDRESS_ALREADY_EXISTS:
			// The local-exists and other-DC cases share one message.
			case USER_EXISTS_IN_ANOTHER_DC:
			    return I18NUtil.getMessage("IAM.FEDERATED.SIGNUP.ASSOCIATE.EMAIL.EXISTS.ERROR",IAMEncoder.encodeHTML(idp),IAMEncoder.encodeHTML(data[0]));
			case TEMPORARY_AUTHENTICATION_FAILED:
				return I18NUtil.getMessage("IAM.ERROR.SESSION.EXPIRED");
			case SIGNUP_BLOCKED:
				return I18NUtil.getMessage("IAM.ERROR.SIGNUP.BLOCKED.DESCRIPTION");
			default:
				return I18NUtil.getMessage("IAM.GENERAL.ERROR.DESCRIPTION");
		}
	}
	/**
	 * Groups error codes under shared titles; any code without a case, including some that have a
	 * specific message, gets the general title.
	 */
	public static String getErrorTitle(int errorType, HttpServletRequest request) {

		switch (errorType) {

			case FSConsumerUtil.ACCESS_DENIED:

			case FSConsumerUtil.UNVERIFIED_OPENID_USER:

			case FSConsumerUtil.BLOCKED_EMAIL_DOMAIN:
				return I18NUtil.getMessage("IAM.NEW.SIGNIN.RESTRICT.SIGNIN.HEADER");

			case FSConsumerUtil.FIRST_TIME_EMAIL_CONFLICT:
			case FSConsumerUtil.EMAIL_CONFLICT:
				return I18NUtil.getMessage("IAM.FEDERATED.SIGNIN.EMAIL.CONFLICT");
			case FSConsumerUtil.IDP_NOT_ALLOWED_IN_DC:
			case FSConsumerUtil.IDP_NOT_ALLOWED_BY_ADMIN:
				return I18NUtil.getMessage("IAM.FEDERATED.BLOCKED.TITLE");
			case FSConsumerUtil.EMAIL_ADDRESS_ALREADY_EXISTS:
			case FSConsumerUtil.SIGNUP_ON_ASSOCIATE_REQ:
			case FSConsumerUtil.USER_EXISTS_IN_ANOTHER_DC:
				return I18NUtil.getMessage("IAM.FEDERATED.SIGNUP.LINK.ACCOUNT.ERROR");
			case FSConsumerUtil.SIGNUP_BLOCKED:
				return I18NUtil.getMessage("IAM.ERROR.SIGNUP.BLOCKED.TITLE");
		}
		return I18NUtil.getMessage("IAM.ERROR.GENERAL");
	}


	/**
	 * A denied parameter means the user refused at the provider. Success needs both oauth_token
	 * and oauth_verifier, otherwise OA103 is thrown after logging. Returns true or throws, never
	 * false.
	 */
	public static boolean verifyOAuth1Response(HttpServletRequest request, IdentityProvider provider) throws IAMException 
	{
		if(Util.isValid(request.getParameter("denied"))) 
		{
			throw new IAMException(IAMErrorCode.OA103);
		}

		if(Util.isValid(request.getParameter("oauth_token")) && Util.isValid(request.getParameter("oauth_verifier"))) {
			return true;
		}
		LOGGER.log(Level.SEVERE,"Oauth Token or verifier not received for provider :: "+provider.name());
		throw new IAMException(IAMErrorCode.OA103);
	}

	/**
	 * Starts OAuth 1: obtains a request token, stores its encrypted secret in fsDetails under
	 * oauth_sec for the access-token leg, and returns the provider's authorize URL.
	 * checkOAuthError either throws OA102 or returns false.
	 */
	public static String handleOAuthRequest(HttpServletRequest request, OAuthProvider providerName, FederatedActionsImpls impl, JSONObject fsDetails) throws IAMException 
	{
		// The uppercased provider name must name an OAuth1ProviderConstants constant, or valueOf
		// throws IllegalArgumentException.
		OAuth1ProviderConstants providerConstants = OAuth1ProviderConstants.valueOf(providerName.name().toUpperCase());
		String responseString = getRequestToken(request, providerConstants, impl, fsDetails);
		if(!checkOAuthError(providerConstants, responseString)) {
			// The response is form-encoded;
			// "oauth_token=t1&oauth_token_secret=s1&oauth_callback_confirmed=true" yields token t1
			// and secret s1, and other pairs are ignored.
			String[] params = responseString.split("&");

			String requestToken 		= null;
			String requestTokenSecret 	= null;

			if(params != null && params.length>0) 
			{
				for (String param : params) 
				{
					String[] eachParamArray = param.split("=");
					if("oauth_token".equals(eachParamArray[0])) 
					{
						requestToken = eachParamArray[1];
					}
					if("oauth_token_secret".equals(eachParamArray[0])) 
					{
						requestTokenSecret = eachParamArray[1];
					}
				}
			}
			
			// The secret is encrypted with the state label before going into fsDetails; an
			// encryption failure is only logged, leaving no secret stored.
			if(Util.isValid(requestTokenSecret)) 
			{
				try {
					requestTokenSecret = CryptoUtil.EAREncrypt(AccountsInternalConst.AccountsEARLabel.OPENID_STATE_SECRET_LABEL.getLabel(), requestTokenSecret, false);
					fsDetails.put(OAUTH_SECRET_PARAM, requestTokenSecret);
				} catch (Exception e) {
					LOGGER.log(Level.WARNING,"exception whiel encrypting token secret ",e);
				}
				
			}
			return providerConstants.getOAuthorizeUrl()+"?&oauth_token="+requestToken;
		}
		throw new IAMException(IAMErrorCode.Z117);
	}

	/**
	 * Builds the OAuth 2 authorization URL as <providerUrl>?<clientIdParam>=ID, then
	 * &<scopeParam>=S when scopes exist, &redirect_uri=ENC, &response_type=R when set and
	 * &state=ST. Any custom parameters are appended after that. The client id and scopes may vary
	 * by zservice and servicename. Building the state writes a new secret into fsDetails, which
	 * checkOAuth2Error later compares.
	 */
	public static String handleOAuth2Request(HttpServletRequest request, OAuthProvider provider, FederatedActionsImpls impl, JSONObject fsDetails) 
	{
		String providerName 	= provider.name();
		OAuth2ProviderConstants idpProvider = OAuth2ProviderConstants.valueOf(providerName.toUpperCase());
		String oauthProviderUrl = idpProvider.getProviderUrl();
		String zService 		= fsDetails.optString(FSConsumerUtil.ZSERVICE_JSON_PARAM);
		
		StringBuilder url 		= new StringBuilder(oauthProviderUrl);
		url.append("?").append(idpProvider.getClientIDParamName()).append("=").append(idpProvider.getClientID(zService, fsDetails.optString("servicename")));

		if(IAMUtil.isValid(idpProvider.getScopes(fsDetails.optString("servicename")))) 
		{
			url.append("&").append(idpProvider.getScopeParamName()).append("=").append(idpProvider.getScopes(fsDetails.optString("servicename")));
		}

		String oauthResponseUrl = FSConsumerUtil.getOAuth2CallBackUrl(idpProvider.name(), request);

		url.append("&redirect_uri=").append(Util.encode(oauthResponseUrl));

		if(IAMUtil.isValid(idpProvider.getResponseType())) {
			url.append("&response_type=").append(idpProvider.getResponseType());
		}

		url.append("&state=").append(FSConsumerUtil.getState(providerName, impl, fsDetails));

		// Custom parameters are appended verbatim after existing ones, so they must already start
		// with & and be encoded.
		if(idpProvider.getCustomParams() != null) {
			url.append(idpProvider.getCustomParams());
		}
		
		return url.toString();
	}
	
	/**
	 * Resolves the primary sign-in mode for the IDP and delegates.
	 */
	public static IAMErrorCode isFederatedBlockedUser(User user, IdentityProvider idp) throws IAMException {
		return isFederatedBlockedUser(user, SignInPrimaryModes.getSignInPrimaryModes(idp));
	}
	
	/**
	 * Returns the error code that blocks this user from the mode, or null when allowed. U141 is
	 * returned when the mode is federated but common FS is not enabled for it, a check that needs
	 * non-null user and mode. Otherwise U169 is returned when the routing-policy check (flag
	 * "true") or the legacy auth-type check rejects.
	 */
	public static IAMErrorCode isFederatedBlockedUser(User user, SignInPrimaryModes spMode) throws IAMException {
		if(user != null && spMode != null 
				&& SignInType.FEDERATED_SIGNIN == spMode.getSigninType() 
				&& !Util.isCommonFSEnabledFor(spMode.name())) {
			return IAMErrorCode.U141;
		}
		boolean isallowed = "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue()) ? AuthFactorUtil.isUserAllowedForPrimaryFactor(user, spMode) : Util.isAllowedAuthType(user, SignInType.FEDERATED_SIGNIN, true);
		return !isallowed ? IAMErrorCode.U169 : null;
	}
	
	/**
	 * Lists the federated modes the user may sign in with, or null when there are none. For org
	 * users, the highest routing policy is consulted when the routing flag is "true"; otherwise
	 * null is returned at once if the legacy check forbids federated sign-in. Non-org or null
	 * users pass a null policy. Only federated modes with common FS enabled are kept, and an empty
	 * result also becomes null.
	 */
	public static List<SignInPrimaryModes> getAllowedFederatedModes(User user) throws IAMException
	{
		RoutingPolicy policy = null;
		if(user != null && user.isOrgUser()) {
			if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())) {
				policy = ConditionalAccessUtil.getHighPriorityRoutingPolicy(user);
			}
			else if(!Util.isAllowedAuthType(user, SignInType.FEDERATED_SIGNIN, true)) {
				return null;
			}
		}
		List<SignInPrimaryModes> modes = AuthFactorUtil.getSigninPrimaryModes(user, policy);
		List<SignInPrimaryModes> federatedModes = new ArrayList<>();
		for (SignInPrimaryModes mode : modes) {
			if(SignInType.FEDERATED_SIGNIN == mode.getSigninType() && Util.isCommonFSEnabledFor(mode.name())) {
				federatedModes.add(mode);
			}
		}
		return (federatedModes.size() > 0 ? federatedModes : null);
	}
	
	/**
	 * Builds the sign-in page URL used to link an existing account after a federated attempt;
	 * after sign-in the user lands on the associate page carrying the fs digest and the current
	 * location. The digest comes from the _iamtt cookie, or else from the tempToken attribute set
	 * by handleOIDCSignup for native calls.
	 */
	public static String constructSignInURLFromReq(HttpServletRequest request,SignupParams params) {
		String digest = IAMUtil.getCookie(request, "_iamtt");
		digest = (digest == null) ? (String)request.getAttribute("tempToken") : digest;
		String serviceURL = Util.getServerUrl(request)+Util.AccountsUIURLs.FEDERATED_ASSOCIATE_PAGE.getURI()+"?digest="+digest+"&location="+DCLUtil.getLocation();
		String sericeName = (String)request.getAttribute("servicename");
		if(!IAMUtil.isValid(sericeName)) {
			// Default service name when the request carries none.
			sericeName = (String)"AaaServer";
		}
		StringBuilder redirectURL = new StringBuilder(Util.getServerUrl(request)).append(Util.AccountsUIURLs.SIGNIN_PAGE.getURI()).append("?servicename=").append(sericeName).append("&serviceurl=").append(Util.encode(serviceURL)).append("&hide_signup=true&hiderightpanel=true");

		// A known email hides the change option, and a mobile number passes its country code as
		// CC.
		if(params != null) {
			if(params.hasEmail()) {
				redirectURL.append("&hide_change=true");
			}
			if(params.hasMobileNumber()) {
				redirectURL.append("&CC=").append(params.getCountryCode());;
			}
		}
		// When the digest still maps to fs details, the provider already used is hidden from the
		// IDP choices; its name, lowercased, must match an OAuthProvider constant, or valueOf
		// throws.
		JSONObject json = CSPersistenceAPIImpl.validateRedisTempToken(digest, AccountsConstants.TokenType.fs.name());
		if(json != null && json.has("details")) {
			json = new JSONObject(json.getString("details"));
			OAuthProvider oauthProvider = OAuthProvider.valueOf(json.optString("provider").toLowerCase());
			redirectURL.append("&hide_idps=").append(oauthProvider.name());
		}
		return redirectURL.toString();
	}
	/**
	 * Timeout for cross-DC calls, from crossdc.connection.timeout, default 15000 ms.
	 */
	public static int getCROSSDCConnectionTimeout() {
		return (Integer)AccountsConfiguration.getConfigurationTyped("crossdc.connection.timeout", 15000) ;
	}
	
	public static ICRESTException parseAndGetICRESTException(JSONObject jsonResp) {
		return parseAndGetICRESTException(jsonResp, null);
	}
	/**
	 * Converts a JSON error response into an ICRESTException with a mapped status, a custom code
	 * and message, localized_message and one optional extra field. For
	 * {"status_code":400,"errors":[{"code":"X1"}]}, the first constant with status 400 is picked,
	 * the code becomes X1 and the message stays the ERROR_IN_PROCESS default.
	 */
	public static ICRESTException parseAndGetICRESTException(JSONObject jsonResp, String customDataKey) {
		ICRESTErrorCode errorCode = ICRESTErrorCode.GENERAL_ERROR;
		if(jsonResp.has("status_code")) {
			// The first enum constant whose status code matches wins; an absent or unmatched
			// status_code keeps GENERAL_ERROR.
			for (ICRESTErrorCode code : ICRESTErrorCode.values()) {
				if(code.getStatusCode() == jsonResp.optInt("status_code")) {
					errorCode = code;
					break;
				}
			}
		}
		// Only the first entry of errors is read, and its code and message override the defaults
		// field by field.
		JSONObject jsonError = jsonResp.has("errors") ? jsonResp.optJSONArray("errors").optJSONObject(0) : null;
		String code = IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode();
		String message = IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage();
		
		if(jsonError != null) {
			code = jsonError.optString("code", code);
			message = jsonError.optString("message", message);
		}
		ICRESTException ie = new ICRESTException(errorCode).setCustomErrorCode(code).setCustomErrorMessage(message).addCustomData("localized_message", jsonResp.optString("localized_message", null));
		// The extra field is copied only when its key is named and present in the response.
		if(IAMUtil.isValid(customDataKey) && jsonResp.has(customDataKey)) {
			ie.addCustomData(customDataKey, jsonResp.get(customDataKey)); 
		}
		return ie;
	}
	
	/**
	 * Handles a federated user with no matching open id. It may complete sign-in in another DC,
	 * block signup, raise a linking or policy error, or prepare the federated signup page. It
	 * returns true when it redirected or set up the page, and false when signup is blocked
	 * (ERROR_CODE set) or the APPLE email is missing (newAppleError set).
	 */
	public static boolean handleOIDCSignup(HttpServletRequest request, HttpServletResponse response, Map<String, String> userDataMap, JSONObject fsDetails, IdentityProvider idp, boolean isNativeAPI) throws Exception{

		String inputEmail = userDataMap.get(FSConsumerUtil.OAUTH_EMAIL_ID);
		String openId = userDataMap.get(FSConsumerUtil.OAUTH_USER_ID);
		User emailUser = Util.USERAPI.getUser(inputEmail);
		boolean isUserExist = emailUser != null;
		DCLocation dcLoc = null;

		// The cross-DC lookup runs only when no local user has the email: first by open id, then
		// by email, and the first hit sets dcLoc.
		if(!isUserExist && (((dcLoc = GeoDCHandler.getUserLocationFromOpenID(openId)) != null) || ((dcLoc = DataHandler.getInstance().getGeoDCLocation(inputEmail)) != null ))) {
			
			isUserExist = true;
			String url = DCLUtil.getServerUrl(dcLoc).concat(Util.AccountsUIURLs.CROSSDC_FEDSIGNIN_INIT.getURI());
			LOGGER.log(Level.INFO, "@@@@ CROSS DC URL For Federated Signin : {0}", url);

			// The fs details travel in the fsjson header, authenticated with the DC signature; the
			// user agent is forwarded and the client IP is passed to connectAndPost.
			Map<String, String> headers = new HashMap<>();
			headers.put("fsjson", fsDetails.toString());
			headers.put("Authorization", "SystemAuth "+SecurityUtil.getDCSignature());
			headers.put("Z-UserAgent", IAMUtil.getUserAgent(request));
			String data = CSUtil.connectAndPost(url, getCROSSDCConnectionTimeout(), null,IAMUtil.getRemoteUserIPAddress(request), headers);
			if(data == null) {
				throw new IAMException(IAMException.IAMErrorCode.Z101,"Invalid CROSS DC response");
			}

			LOGGER.log(Level.FINE, "@@@@ CROSS DC response : {0}", data);
			JSONObject crossdcResp = new JSONObject(data);
			// Only status_code 201 counts as success; otherwise the first error's code and message
			// are rethrown, or Z101 when there is none.
			if(201 != crossdcResp.optInt("status_code")) {
				JSONObject crossdcError = crossdcResp.has("errors") ? crossdcResp.optJSONArray("errors").optJSONObject(0) : null;
				if(crossdcError != null) {
					throw new IAMException(crossdcError.optString("code",IAMException.IAMErrorCode.Z101.getErrorCode()),  crossdcError.optString("message",IAMException.IAMErrorCode.Z101.getDescription()));
				}
				throw new IAMException(IAMException.IAMErrorCode.Z101);
			}
			crossdcResp = crossdcResp.optJSONArray("federatedsignin").optJSONObject(0);
			// On sign-in success in the other DC, the local temp token is cleared and the browser
			// redirected there; any other code falls through with isUserExist true and dcLoc set.
			if(IAMStatusCode.StatusCode.SIGIN_SUCCESS.getCode().equals(crossdcResp.optString("code"))) {
				clearDataFromDigest(request, response);
				response.sendRedirect(crossdcResp.optString("redirect_url"));
				return true;
			}
		}
		
		boolean isSignupBlockedCID = false;
		
		if(fsDetails.has("IAM_CID")) {
			List<String> signupBlockedCIDS = (List<String>)AccountsConfiguration.getConfigurationTyped("signup.blocked.cid.list" , new ArrayList<String>()) ;
			isSignupBlockedCID =  signupBlockedCIDS.contains(fsDetails.getString("IAM_CID"));
		}
		
		// Returns false with SIGNUP_BLOCKED in two cases: no user exists anywhere and the CID is
		// listed or fsDetails has blockSignup, or signup is disallowed or
		// block.federated.user.registration is on, whether or not a user exists.
		if(( !isUserExist && (isSignupBlockedCID || fsDetails.optBoolean("blockSignup")) || !DataHandler.getInstance().isSignupAllowed() ||(Boolean)AccountsConfiguration.getConfigurationTyped("block.federated.user.registration",false))) {
			request.setAttribute(ERROR_CODE, FSConsumerUtil.SIGNUP_BLOCKED);
			return false;
		}
		
		String serviceurl = fsDetails.optString("serviceurl");
		// A service URL pointing at the associate page fails as F401, carrying the email or,
		// without one, the open id, instead of showing signup.
		if( serviceurl != null && serviceurl.contains(Util.AccountsUIURLs.FEDERATED_ASSOCIATE_PAGE.getURI())) {
			throw new IAMException(IAMException.IAMErrorCode.F401, inputEmail != null ? inputEmail : userDataMap.get(FSConsumerUtil.OAUTH_USER_ID));
		}

		IAMErrorCode errorCode;
		// The policy check applies only to a local user; when dcLoc is set, emailUser is null.
		if(isUserExist && dcLoc == null && (errorCode = FSConsumerUtil.isFederatedBlockedUser(emailUser, idp)) != null) {
			throw new IAMException(errorCode, emailUser.getZaid());
		}

		// An APPLE response without an email flags newAppleError and returns false while
		// apple.show.new.error.creation is on (default true).
		if((Boolean)AccountsConfiguration.getConfigurationTyped("apple.show.new.error.creation", true) && !Util.isValid(inputEmail) && OAuth2ProviderConstants.APPLE.name().equalsIgnoreCase(userDataMap.get("provider")))
		{
			request.setAttribute("newAppleError", "true");
			return false;
		}

		// Marks the fs data as an associate flow before it is stored.
		fsDetails.put("is_associate", true);
		// Native API callers get a separate temp token in the tempToken attribute, which
		// constructSignInURLFromReq falls back to. The fs data is then saved again: native calls
		// create a new cookie-backed token, other calls update the existing one.
		if(isNativeAPI) {
			String tempToken = CSPersistenceAPIImpl.generateRedisTempToken(AccountsConstants.TokenType.fs.name(), fsDetails.toString(),  ((Integer)AccountsConfiguration.getConfigurationTyped("fs.token.validity", 10)) * 60 * 1000L);
			request.setAttribute("tempToken", tempToken);
		}
		
		setDataInDigest(fsDetails.toString(), request, response, !isNativeAPI);
		
		IPInfo ipInfo = IPInfo.getIPInfo(com.zoho.accounts.internal.util.Util.getRemoteUserIPAddress(request));
		// The country from the IP, or else the default country, selects the newsletter
		// subscription mode shown on the page.
		String countryCode = ipInfo != null ? ipInfo.getCountryCode() : Util.getDefaultCountry();
		ISDCode isdCodes = SMSUtil.getISDCodeProto(countryCode);
		if (isdCodes != null) {
			int newsletterMode = isdCodes.getNewsletterSubscriptionMode();
			request.setAttribute("newsletterMode", newsletterMode);
		}
		
		// These attributes feed the federated signup page; first_name falls back to the full name.
		request.setAttribute("show_fedsignup_page", "true");
		request.setAttribute("picture_url", userDataMap.get(FSConsumerUtil.OAUTH_PIC_URL));
		request.setAttribute("name", userDataMap.get(FSConsumerUtil.OAUTH_NAME));
		request.setAttribute("first_name", userDataMap.get(FSConsumerUtil.OAUTH_FIRST_NAME) == null ? userDataMap.get(FSConsumerUtil.OAUTH_NAME) : userDataMap.get(FSConsumerUtil.OAUTH_FIRST_NAME));
		request.setAttribute("last_name", userDataMap.get(FSConsumerUtil.OAUTH_LAST_NAME));
		request.setAttribute("provider", idp.name());
		request.setAttribute("email", inputEmail);
		request.setAttribute("uid", userDataMap.get(FSConsumerUtil.OAUTH_USER_ID));
		request.setAttribute("servicename", fsDetails.optString("servicename"));

		request.setAttribute("hideDC",fsDetails.optBoolean("hideDC"));
		request.setAttribute("userExist",isUserExist);
		request.setAttribute("skipDCSwitch",fsDetails.optBoolean("skipDCSwitch"));
		return true;
	}
	
	/**
	 * Translates a federated failure into request attributes for the error page: ERROR_CODE, data
	 * where the message needs it, and idp. Exceptions that are not IAMException, and unmapped
	 * codes, only set idp.
	 */
	public static void setFederatedFailureData(Exception e,HttpServletRequest request,Map<String,String> userDataMap,IdentityProvider idp) {
		if(e instanceof IAMException) {
			IAMException rex = (IAMException)e;
			switch(rex.getErrorCodeObj()) {
				case U144:
					if(e.getMessage() != null) {
						// A conflict message has three parts, for example
						// "a@x__CONFLICT__b@y__CONFLICT__true" gives data "a@x,b@y" and
						// FIRST_TIME_EMAIL_CONFLICT; any third part other than "true" gives
						// EMAIL_CONFLICT, and any other part count sets nothing.
						String emails[] = rex.getErrorMessage().split("__CONFLICT__");
						if(emails.length == 3) {
							request.setAttribute("data", emails[0] + "," + emails[1]);
							request.setAttribute(FSConsumerUtil.ERROR_CODE, "true".equals(emails[2])? FSConsumerUtil.FIRST_TIME_EMAIL_CONFLICT : FSConsumerUtil.EMAIL_CONFLICT);
						}
					}
					break;
				case U141:
					request.setAttribute(FSConsumerUtil.ERROR_CODE, FSConsumerUtil.IDP_NOT_ALLOWED_IN_DC);
					break;
				case U169:
					request.setAttribute(FSConsumerUtil.ERROR_CODE, FSConsumerUtil.IDP_NOT_ALLOWED_BY_ADMIN);
					break;	
				case U142:
					request.setAttribute(FSConsumerUtil.ERROR_CODE, FSConsumerUtil.BLOCKED_EMAIL_DOMAIN);
					// data is the provider email, or empty when no user-data map is available.
					request.setAttribute("data", userDataMap != null ? userDataMap.get(FSConsumerUtil.OAUTH_EMAIL_ID)  : "");
					break;
				case Z104:
					request.setAttribute(FSConsumerUtil.ERROR_CODE, FSConsumerUtil.USER_EXISTS_IN_ANOTHER_DC);
					request.setAttribute("data", userDataMap != null ? userDataMap.get(FSConsumerUtil.OAUTH_EMAIL_ID)  : "");
					break;
				case U106:
					request.setAttribute(FSConsumerUtil.ERROR_CODE, FSConsumerUtil.EMAIL_ADDRESS_ALREADY_EXISTS);
					request.setAttribute("data", userDataMap != null ? userDataMap.get(FSConsumerUtil.OAUTH_EMAIL_ID)  : "");
					break;
				case Z113:
					request.setAttribute(FSConsumerUtil.ERROR_CODE, FSConsumerUtil.TEMPORARY_AUTHENTICATION_FAILED);
					break;
				case F401:
					request.setAttribute(FSConsumerUtil.ERROR_CODE, FSConsumerUtil.SIGNUP_ON_ASSOCIATE_REQ);
					request.setAttribute("data", rex.getErrorMessage());
					break;
				case OA100:
					request.setAttribute(FSConsumerUtil.ERROR_CODE, FSConsumerUtil.UNVERIFIED_OPENID_USER);	
					break;
				default:
					break;	
			}
		}
		// The idp attribute is always set, and is empty when the IDP is unknown.
		request.setAttribute("idp", idp !=null ? idp.name():"");
	}
	
	/**
	 * Parses a provider response into the user-data map: IDPs listed in NEW_FEDERATED_FLOW_IDPS
	 * use the generic JSON parser, and all others go through the provider's consumer
	 * implementation.
	 */
	public static Map<String, String> getUserDataMap(OAuthProvider oauthProvider,String fsResponse)
	{
		Map<String, String> userDetails = null;
        if(AccountsConfiguration.NEW_FEDERATED_FLOW_IDPS.checkCommaSpearatedList(oauthProvider.getProvider(), false))
        {
        	 userDetails = OpenIDUtil.getUserResponseAsMap(new JSONObject(fsResponse));
        }
        else
        {
            userDetails = (HashMap<String, String>) FSConsumerUtil.getFSConsumerImpl(oauthProvider).getDataMap(fsResponse);
        }
		return userDetails;
	}
}
