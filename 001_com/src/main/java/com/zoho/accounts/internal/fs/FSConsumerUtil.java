/*
 * Runs federated sign-in and sign-up through OAuth 1.0 and OAuth 2.0 identity providers.
 * handleOAuth2Request and handleOAuthRequest build the provider URL; along the way getState puts a
 * random secret into the caller's fsDetails JSON and an encrypted copy into the state parameter.
 * On the callback, getJsonFromState decrypts that parameter, and checkOAuth2Error or verifyState
 * compare the two secrets. getFederatedUserDetails maps the provider identity to a user.
 * handleFederatedSignin then starts a session, or createFederatedAccount registers a new user.
 * Provider data lives in a temp token named by the _iamtt cookie; setDataInDigest writes it and
 * clearDataFromDigest removes it. fsDetails is mutable state shared across all these calls.
 */
package com.zoho.accounts.internal.fs;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.internal.IAMSpamStatus;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsConstants.IdentityProvider.SignInType;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsConstants.TokenType;
import com.zoho.accounts.AccountsConstants.UserOperation;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.actions.fs.FederatedActions;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.Authenticator;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.internal.SignupParams;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuth1ProviderConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuth2ProviderConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthProvider;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.phone.SMS;
import com.zoho.accounts.phone.SMSQueue;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static. The only mutable static state is the consumer instance cache,
 * oAuthConsumerImplObjects.
 */
public class FSConsumerUtil 
{
	public static final Logger LOGGER = Logger.getLogger(FSConsumerUtil.class.getName());

	/**
	 * Key of the random secret inside the encrypted state JSON. It is compared against the copy
	 * kept under SECRET_SESSIONATTR_PARAM.
	 */
	public static final String SECRET_JSON_PARAM = "secret";
	public static final String OPERATION_JSON_PARAM = "operation";
	
	/**
	 * Key for the provider name inside the state JSON. getState fills it from the request's
	 * provider parameter or from fsDetails.
	 */
	public static final String PROVIDER_JSON_PARAM = "provider";
	/**
	 * Key for the optional service value inside the state JSON. It is written only when that value
	 * is valid.
	 */
	public static final String ZSERVICE_JSON_PARAM = "zservice";
	
	/**
	 * OpenId Common Normalized Response attribute Names
	 */
	public static final String OAUTH_USER_ID = "uid";
	public static final String OAUTH_OPEN_ID = "oid";
	public static final String OAUTH_FIRST_NAME = "first_name";
	public static final String OAUTH_LAST_NAME = "last_name";
	public static final String OAUTH_EMAIL_ID = "email";
	public static final String OAUTH_IS_VERIFIED_EMAIL = "email_verified";
	public static final String OAUTH_PIC_URL = "picture_url";
	public static final String OAUTH_NAME = "name";
	public static final String OAUTH_USERNAME = "username";
	public static final String OAUTH_COMPANY_NAME = "company";
	public static final String OAUTH_SKILLS = "skills";
	public static final String OAUTH_HEADLINES = "headlines";
	public static final String OAUTH_LANGUAGE = "language";
	public static final String OAUTH_PROVIDER = "provider";
	public static final String OPENID_SUFFIX = "openidsuffix";
	/**
	 * createFederatedAccount reads this value with Boolean.valueOf, so anything other than a
	 * case-insensitive "true" (including a missing value) counts as unverified.
	 */
	public static final String OAUTH_USER_VERIFIED = "verified";
	/**
	 * Holds a JSON string. putDataInMemCache converts it to a map and caches it against the user,
	 * the email and the identity provider.
	 */
	public static final String OAUTH_FS_DATA = "fs_data";
	public static final String FS_RESPONSE = "fsresponse";
	public static final String OAUTH_OFFLINE_CREDENTIALS = "fs_credentials";
	
	public static final String THIRD_INDUSTRY_USER_NAME_AFTER = "_ic";
	public static final String OAUTH_GENDER = "gender";
	public static final String OAUTH_COUNTRY = "country";
	/**
	 * Tenant id taken from the provider data. It is passed to validateAndGetAzureServiceUrl when
	 * the return URL is built.
	 */
	public static final String OAUTH_TENANT_ID = "tid";
	
	/**
	 * Passed as the operation to getSignature, which uses it to pick the HTTP method and URL for
	 * the OAuth 1 request-token call.
	 */
	public static final String REQ_TOKEN = "req_token";
	public static final String ACCESS_TOKEN = "access_token";
	
	public static final String FETCH_DATA = "fetch_data";
	
	public static final String OAUTH_AUTHORIZE_HEADER = "Authorization";
	
	/**
	 * The fsDetails key that holds the expected state secret. verifyState also removes a cookie
	 * with this name when it gets no state JSON.
	 */
	public static final String SECRET_SESSIONATTR_PARAM = "zaccounts.secret";
	/**
	 * The fsDetails key under which handleOAuthRequest stores the OAuth 1 request token secret,
	 * encrypted with ENCRYPTIONKEY.
	 */
	public static final String OAUTH_SECRET_PARAM = "oauth_sec";
	public static final String OAUTH_IMPL_CLASS_PARAM = "oauth_impl_class";
	public static final String OAUTH_CONFILCT_USERNAME_SEPERATOR = "_OAUTH_";

	/**
	 * Key used by CryptoUtil.EAREncrypt and EARDecrypt for the state parameter and for the stored
	 * OAuth 1 token secret. Both sides must use the same value.
	 */
	public static final String ENCRYPTIONKEY = "ZGOAUTHTSE";
	
	public static final String ERROR_CODE = "ERROR_CODE";
	/**
	 * Maps an implementation class name to one consumer instance. The map is created lazily in
	 * getFSConsumerImpl and filled by setConumerObj.
	 */
	private static HashMap<String, Object> oAuthConsumerImplObjects = null; // For singleon implementation of consumers

	/**
	 * Error type codes for getErrorMessage and getErrorTitle. INTERNAL_ERROR and any value not
	 * listed fall back to the general message.
	 */
	public static final int INVALID_EMAIL_ADDRESS = 1;
	public static final int UNAUTHORIZED_REQUEST = 2;
	public static final int INVALID_OPENID = 3;
	public static final int UNSUPPORTED_DOMAIN = 4;
	public static final int INTERNAL_ERROR = 5;
	public static final int INVALID_INVITATION = 6;
	public static final int ACCESS_DENIED = 7;
	public static final int EMAIL_CONFLICT = 8;
	public static final int DISABLE_THIRDPARTY_SIGNIN = 9;
	public static final int UNVERIFIED_OPENID_USER = 10;
	public static final int BLOCKED_EMAIL_DOMAIN = 11;
	public static final int ACCOUNT_LOCKED = 12;
	public static final int FIRST_TIME_EMAIL_CONFLICT = 13;
	
	public static final int SESSION_EXPIRED = 14;

	public static final int FS_ACCESSTOKEN_ERROR = 15;
	
	public static final int SIGNUP_ON_ASSOCIATE_REQ = 16;

	public static final int EMAIL_ADDRESS_ALREADY_EXISTS = 17;
	
	
	public static final int USER_EXISTS_IN_ANOTHER_DC = 18;

	public static final int TEMPORARY_AUTHENTICATION_FAILED = 19;
	
	public static final int SIGNUP_BLOCKED = 20;
	
	/*
	** OAuth 2.0
	 **/
	public static String getState(HttpServletRequest request, JSONObject fsDetails)
	{
		// The secret is the decimal text of a SecureRandom long, so it can be negative, for
		// example "-8123".
		String random = ((new SecureRandom()).nextLong()+"");
		try
		{
			// The secret must be stored before encryption so that the callback has something to
			// compare the decrypted state against.
			fsDetails.put(SECRET_SESSIONATTR_PARAM, random);

			JSONObject json = new JSONObject();
			// The request parameter is named ZSService, but it is written into the JSON under the
			// key zservice.
			String zService = request.getParameter("ZSService");
			String provider = request.getParameter("provider");
			if(!Util.isValid(provider))
			{
				provider = fsDetails.optString(PROVIDER_JSON_PARAM);
			}
			json.put("servicename", fsDetails.optString("servicename"));
			json.put("secret", random);
			json.put(PROVIDER_JSON_PARAM, provider);
			if(Util.isValid(zService))
			{
				json.put(ZSERVICE_JSON_PARAM, zService);
			}
			return CryptoUtil.EAREncrypt(ENCRYPTIONKEY, json.toString(), false);
		}
		catch (JSONException e)
		{
			FSConsumerUtil.LOGGER.log(Level.SEVERE, "Exception while generating state in oauth2 :: ", e);
		}
		catch(Exception e)
		{
			FSConsumerUtil.LOGGER.log(Level.SEVERE, "Exception while generating state in oauth2 :: ", e);
		}
		return null;
	}

	/**
	 * Builds the state used by the OAuth 1 callback URL and by handleOAuth2Request. The secret
	 * joins two SecureRandom longs with "-", for example "12-34". The JSON also carries
	 * service_language and the handler class id, which the callback can use to pick the handling
	 * action. Returns null on any exception.
	 */
	public static String getState(String providerName, FederatedActions.FederatedActionsImpls fsAction, JSONObject fsDetails)
	{
		try
		{
			JSONObject json = new JSONObject();

			String random = ((new SecureRandom()).nextLong()+"-"+(new SecureRandom()).nextLong());

			fsDetails.put(SECRET_SESSIONATTR_PARAM, random);

			json.put("secret", random);
			json.put("servicename", fsDetails.optString("servicename"));
			json.put("service_language", fsDetails.optString("service_language"));
			json.put(PROVIDER_JSON_PARAM, providerName);

			String zService = fsDetails.optString("zservice"); //No I18N

			if(Util.isValid(zService))
			{
				json.put(ZSERVICE_JSON_PARAM, zService);
			}
			// The handler id is keyed by the FS_HandlerID enum name, not by a literal string.
			json.put(FederatedActions.FSConstansts.FS_HandlerID.name(),fsAction.getClassId());
			return CryptoUtil.EAREncrypt(ENCRYPTIONKEY, json.toString(), false);
		}
		catch(Exception e)
		{
			FSConsumerUtil.LOGGER.log(Level.SEVERE, "Exception while generating state in oauth2 :: ", e);
		}
		return null;
	}
	
	/**
	 * Reads the state request parameter, decrypts it with ENCRYPTIONKEY and parses the result as
	 * JSON. Returns null when the parameter is missing or empty, or when decryption or parsing
	 * throws.
	 */
	public static JSONObject getJsonFromState(HttpServletRequest request)
	{
		String state = request.getParameter("state");
		if(Util.isValid(state))
		{
			try
			{
				String decryptString = CryptoUtil.EARDecrypt(ENCRYPTIONKEY, state, false);
				return Util.convertToJson(decryptString);
			}
			catch (Exception e)
			{
				FSConsumerUtil.LOGGER.log(Level.SEVERE, "Exception while decrypting state :: ", e);
			}
		}
		return null;
	}
	
	/**
	 * Checks the secret in the decrypted state JSON against the one stored in the current temp
	 * token detail. It returns true only when both are valid and equal, and throws OA104
	 * otherwise. A null json throws OA100 instead. getString throws JSONException if the temp
	 * token detail has no secret.
	 */
	public static boolean verifyState(HttpServletResponse response,JSONObject json) throws IAMException, JSONException
	{
		if(json!=null)
		{
			JSONObject fsJson = getTempAuthTokenDataFromThreadLocal();
			String stateFromCookie= null;
			if(fsJson != null){
				stateFromCookie = fsJson.getString(FSConsumerUtil.SECRET_SESSIONATTR_PARAM);
			}
			String state = json.optString(FSConsumerUtil.SECRET_JSON_PARAM);
			if(Util.isValid(stateFromCookie) && Util.isValid(state) && stateFromCookie.equals(state))
			{
				return true;
			}
			else
			{
				throw new IAMException(IAMErrorCode.OA104);
			}
		}
		// This runs only when no state JSON was supplied: the secret cookie is cleared before
		// OA100 is thrown.
		IAMUtil.removeCookie(response, FSConsumerUtil.SECRET_SESSIONATTR_PARAM);
		throw new IAMException(IAMErrorCode.OA100);
	}

	/**
	 * Two checks run in order. First, an error parameter from the provider is logged together with
	 * error_reason and error_description and causes OA103. Second, the secret from the fs.state
	 * request attribute JSON is compared with the one in fsDetails; any mismatch or missing value
	 * is logged and causes OA123.
	 */
	public static void checkOAuth2Error(HttpServletRequest request, OAuthProvider provider, JSONObject fsDetails) throws IAMException
	{
		String error = request.getParameter("error"); //No i18n
		if(Util.isValid(error))
		{
			error = "Provider :: "+provider + "; Error :: "+error+"; Error Reason :: "+ request.getParameter("error_reason")+"; Error Description :: "+ request.getParameter("error_description");   //No i18n
			FSConsumerUtil.LOGGER.log(Level.SEVERE, "Oauth Access Denied Error = "+ error);
			throw new IAMException(IAMErrorCode.OA103);
		}
		JSONObject state = (JSONObject) request.getAttribute("fs.state");
		String stateFromParam = null;
		if(state != null )
		{
			if(state.has(FSConsumerUtil.SECRET_JSON_PARAM)){
				stateFromParam = state.getString(FSConsumerUtil.SECRET_JSON_PARAM);
			}
		}
		String stateFromDB = null;
		if(fsDetails != null)
		{
			if(fsDetails.has(FSConsumerUtil.SECRET_SESSIONATTR_PARAM)){
				stateFromDB = fsDetails.getString(FSConsumerUtil.SECRET_SESSIONATTR_PARAM);
			}
		}
		// The param-side value is checked with isValid first, so a missing secret on both sides
		// cannot count as a match.
		if(Util.isValid(stateFromParam) && stateFromParam.equals(stateFromDB))
		{
			return;
		}
		else
		{
			FSConsumerUtil.LOGGER.log(Level.SEVERE, "State from param::{0}  State from DB::{1}", new Object[] {stateFromParam,stateFromDB});
			throw new IAMException(IAMErrorCode.OA123);
		}
	}

	/**
	 * Picks the OAuth 2 redirect URI in this order: the fixed /goauthresponse path when the
	 * redirect flag attribute is set, then the configured "<provider lower
	 * case>.oauth2.callbackurl", then the default /accounts/oauthcallback path. For provider
	 * "GOOGLE" the configuration key is google.oauth2.callbackurl.
	 */
	public static String getOAuth2CallBackUrl(String provider, HttpServletRequest request)
	{
		// The attribute is compared with equals against the String "true", so a Boolean TRUE
		// stored as the attribute does not select this branch.
		if(request.getAttribute("google.commonfs.response.redirect")!=null && "true".equals(request.getAttribute("google.commonfs.response.redirect")))
		{
			return  Util.getServerUrl(request)+"/goauthresponse";
		}
		String redirecturl = AccountsConfiguration.getConfiguration(provider.toLowerCase()+".oauth2.callbackurl", null);
		if(Util.isValid(redirecturl))
		{
			return redirecturl;
		}
		return Util.getServerUrl(request)+"/accounts/oauthcallback";
	}
	
	/**
	 * Builds the signed OAuth 1 parameter string and sends it in the query of the provider's
	 * request-token URL. The POST has an empty body and Content-length 0. The raw response text is
	 * returned for handleOAuthRequest to parse.
	 */
	public static String getRequestToken(HttpServletRequest request, OAuth1ProviderConstants provider, FederatedActions.FederatedActionsImpls impl, JSONObject fsDetails)
	{
		String queryString = "";

		String serviceName = fsDetails.optString("servicename");

		String prebase = buildPrebase(request, provider,serviceName, impl, fsDetails);

		// The token secret is empty because no token exists yet, so the HMAC key becomes
		// "consumerSecret&".
		String signature = getSignature(prebase, provider, REQ_TOKEN, "", serviceName);

		queryString += "?" + prebase;

		queryString += "&oauth_signature=" + Util.encode(signature);

		Map<String, String> map = new HashMap<>();
		map.put("Content-length", "0");
		return CSUtil.connectAndPost(provider.getRequestTokenUrl() + queryString, "", map);
	}

	/**
	 * Concatenates the current milliseconds with a random long. For example, millis 12345 and long
	 * -42 give "12345-42", so the nonce can contain a minus sign.
	 */
	public static String getNonce()
	{
		return System.currentTimeMillis() + String.valueOf((new Random()).nextLong());
	}
	
	/**
	 * With updateData true, this replaces the data of the temp token named by the existing _iamtt
	 * cookie. Otherwise it creates a new fs temp token and sets the cookie with the same lifetime.
	 * Any exception is logged and swallowed, so callers cannot tell whether the data was stored.
	 */
	public static void setDataInDigest(String response_api, HttpServletRequest request ,HttpServletResponse response ,boolean updateData)
	{
		try
		{
			if(updateData){
				String digest = IAMUtil.getCookie(request, "_iamtt");
				CSPersistenceAPIImpl.updateRedisTempToken(digest, response_api);
			}else{
				// fs.token.validity is in minutes; the default of 10 gives 10*60*1000 = 600000 ms.
				// The cast expects the typed configuration value to be an Integer.
				int validityInMillis = ((Integer)AccountsConfiguration.getConfigurationTyped("fs.token.validity",10))*60*1000; // No I18N
				String tmpTicket = CSPersistenceAPIImpl.generateRedisTempToken(TokenType.fs.name(), response_api, validityInMillis);
				IAMUtil.addCookie(response, "_iamtt", tmpTicket, null, validityInMillis, true, true);
			}
		}
		catch(Exception e)
		{
			FSConsumerUtil.LOGGER.log(Level.SEVERE, "Error while setting data in digest :: ", e);
		}
	}
/**
 * Returns the temp token detail currently held by CSPersistenceAPIImpl. verifyState reads the
 * expected secret from it.
 */
public static JSONObject getTempAuthTokenDataFromThreadLocal(){
		
		return CSPersistenceAPIImpl.getTempTokenDetail();
	}
	public static void clearDataFromDigest(HttpServletRequest request , HttpServletResponse response)
	{
		clearDataFromRedis(request, new IAMResponse(response));
	}

	/**
	 * Acts only when the _iamtt cookie is present. It removes the cookie for the request's server
	 * name and deletes the cached fs temp token keyed by that cookie value. With no cookie,
	 * nothing happens.
	 */
	public static void clearDataFromRedis(HttpServletRequest request , IAMResponse iamResponse)
	{
		String digest = IAMUtil.getCookie(request, "_iamtt");
		if(Util.isValid(digest))
		{
			iamResponse.removeCookie(request.getServerName(), "_iamtt");
			Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(), MemCacheConstants.getTempTokenKey(digest, TokenType.fs.name()));
		}
	}

	public static boolean checkOAuthError(OAuth1ProviderConstants provider, String responseString) throws IAMException 
	{
		return checkOAuthError(provider.name(), responseString);
	}

	/**
	 * Looks for the substrings "Failed" or "oauth_problem" in the provider response. If either is
	 * found, it logs and throws OA102; otherwise it returns false. It never returns true, and
	 * responseString must not be null.
	 */
	public static boolean checkOAuthError(String providerName, String responseString) throws IAMException {
		if(responseString.contains("Failed") || responseString.contains("oauth_problem"))
		{
			LOGGER.log(Level.SEVERE, "Problem while connecting in OAuth for the provider :: " + providerName + "; Error :: "+responseString);
			throw new IAMException(IAMErrorCode.OA102);
		}
		return false;
	}

	public static String buildPrebase(HttpServletRequest request, OAuth1ProviderConstants provider, String serviceName)
	{
		return buildPrebase(request, provider, serviceName, null, null);
	}

	/**
	 * Builds the OAuth 1 parameters, each value URL-encoded, in alphabetical key order: callback,
	 * consumer key, nonce, signature method, timestamp and optional token. The same string becomes
	 * both the signature base input and the query string, so the order must stay sorted for the
	 * signature to match.
	 */
	public static String buildPrebase(HttpServletRequest request, OAuth1ProviderConstants provider, String serviceName, FederatedActions.FederatedActionsImpls impl, JSONObject fsDetails)
	{
		// When impl and fsDetails are given, building the callback calls getState, which also
		// writes a new secret into fsDetails.
		String prebase = "oauth_callback=" + Util.encode(getOAuth1CallbackUrl(request, provider.name().toLowerCase(), impl, fsDetails));   //No I18N

		prebase += "&oauth_consumer_key=" + Util.encode(provider.getConsumerKey(serviceName));  //No I18N

		prebase += "&oauth_nonce=" + Util.encode(getNonce());  //No I18N

		prebase += "&oauth_signature_method=" + Util.encode(provider.getSignMethod());   //No I18N

		// The timestamp is in whole seconds, for example 12345678 ms becomes 12345.
		prebase += "&oauth_timestamp=" + Util.encode(String.valueOf(System.currentTimeMillis()/1000)); //No I18N

		// An oauth_token request attribute takes precedence over an oauth_token request parameter.
		// If neither is valid, no token is sent.
		if(Util.isValid(request.getAttribute("oauth_token"))){
			prebase += "&oauth_token=" + Util.encode((String)request.getAttribute("oauth_token"));  //No I18N
		}else if(Util.isValid(request.getParameter("oauth_token"))){
			prebase += "&oauth_token=" + Util.encode(request.getParameter("oauth_token"));  //No I18N
		}
		

		return prebase;
	}

	/**
	 * Resolves the HTTP method and URL for the operation and the consumer secret for the service
	 * from the provider constants, then signs. Returns null when provider is null.
	 */
	public static String getSignature(String prebase, OAuth1ProviderConstants provider, String operation, String accessTokenSecret, String serviceName)
	{
		if(provider != null)
			return getSignature(prebase, provider.getMethod(operation), provider.getRequestUrl(operation), provider.getConsumerSecret(serviceName), accessTokenSecret);
		return null;
	}

	/**
	 * Computes an HMAC-SHA1 over "METHOD&" + encode(requestURL) + "&" + encode(prebase) and
	 * returns it Base64 encoded. The key is consumerSecret + "&" + accessTokenSecret, for example
	 * "cs&ts". Any exception is logged and null is returned.
	 */
	public static String getSignature(String prebase, String method, String requestURL, String consumerSecret, String accessTokenSecret)
	{
		try
		{
			String base = method + "&" + Util.encode(requestURL) + "&" + Util.encode(prebase); //No I18N
			Mac mac = Mac.getInstance("HmacSHA1"); //No I18N
			byte[] keybytes = (consumerSecret + "&" + accessTokenSecret).getBytes(); //No I18N
			SecretKey key = new SecretKeySpec(keybytes, "HmacSHA1"); //No I18N
			mac.init(key);
			// getBytes with no argument uses the platform default charset for both the key and the
			// base string.
			return CodecUtil.BASE64_ENCODE(mac.doFinal(base.toString().getBytes()));
		}
		catch(Exception e){
			LOGGER.log(Level.SEVERE, "Error while generating signature :: ", e);
		}
		return null;
	}
	
	/**
	 * Returns the server URL plus /accounts/oauthcallback. The state query is added only when both
	 * impl and fsDetails are non-null. The state is appended as getState returns it, which may be
	 * the text "null" on failure, and buildPrebase encodes the whole URL afterwards.
	 */
	public static String getOAuth1CallbackUrl(HttpServletRequest request, String providerName, FederatedActions.FederatedActionsImpls impl, JSONObject fsDetails)
	{
		String uri="/accounts/oauthcallback";
		if(impl!=null && fsDetails != null){
			String state= getState(providerName, impl,fsDetails);
			uri+="?state="+state;
		}
		String oauthResponseUrl = Util.getServerUrl(request)+uri;
		return oauthResponseUrl;
	}
	
	/**
	 * Synchronized on the class. It creates the consumer through its no-argument constructor and
	 * stores it under the implementation class name, replacing any earlier entry.
	 */
	private static synchronized FSConsumerInterface setConumerObj(AccountsInternalConst.OAuthProvider oauthImpl) throws Exception
	{
		FSConsumerInterface consumerObj= (FSConsumerInterface)Class.forName(oauthImpl.getImplementationClass()).newInstance();
		oAuthConsumerImplObjects.put(oauthImpl.getImplementationClass(), consumerObj);
		return consumerObj;
	}
	
	/**
	 * Returns one shared consumer per implementation class name, so providers that name the same
	 * class share an instance. Returns null for a null provider and when creation fails, including
	 * ClassNotFoundException or a class that does not implement FSConsumerInterface.
	 */
	public static FSConsumerInterface getFSConsumerImpl(AccountsInternalConst.OAuthProvider oauthImpl)
	{
		try
		{
			if(oauthImpl==null){
				return null;
			}
			if(oAuthConsumerImplObjects == null)
			{
				synchronized(FSConsumerUtil.class)
				{
					oAuthConsumerImplObjects=new HashMap<String,Object>();
				}
			}
			FSConsumerInterface consumerObj= (FSConsumerInterface)oAuthConsumerImplObjects.get(oauthImpl.getImplementationClass());
			if(consumerObj == null){
				consumerObj = setConumerObj(oauthImpl);
			}
			return consumerObj;
		}
		catch(Exception e){
			LOGGER.log(Level.SEVERE, "Federated Signin Exception while resolving Consumer class {0}",oauthImpl.name());
		}
		return null;
	}

	/**
	 * Finds the stored open id record for the provider's uid. Only when a record exists and its
	 * idp matches this provider does it load the user. It throws U141 if that user may not use
	 * federated sign-in, and updates the stored email when the provider's email differs ignoring
	 * case. No record means handleOpenIdMigration decides. A record for a different idp returns
	 * null.
	 */
	public static User getFederatedUserDetails(Map<String, String> userDataMap, FSConsumerInterface oauthImpl) throws Exception 
	{
		String inputEmail = userDataMap.get(OAUTH_EMAIL_ID);
		String openId = userDataMap.get(OAUTH_USER_ID);
		AccountsConstants.IdentityProvider idProviderConstants = oauthImpl.getIdentityProvider();

		AgentResourceProto.ZAID.ZUID.SystemOpenId systemOpenId = OpenIDUtil.getOpenId(openId);
		User openIdUser = null;
		if(systemOpenId != null && systemOpenId.getIdp() == idProviderConstants.dbValue())
		{
			openIdUser = Util.USERAPI.getUserFromZUID(systemOpenId.getParent().getZuid());
			if(openIdUser != null && isFederatedBlockedUser(openIdUser))
			{
				throw new IAMException(IAMErrorCode.U141, systemOpenId.getParent().getZaid());    
			}
			if(Util.isValid(inputEmail) && !systemOpenId.getEmailId().equalsIgnoreCase(inputEmail)){
				OpenIDUtil.updateOpenIdEmail(systemOpenId.getParent().getZaid(), systemOpenId.getParent().getZuid(), inputEmail, systemOpenId.getEmailId(), openId, idProviderConstants.dbValue());
			}
		}
		if(systemOpenId == null)
		{
			return oauthImpl.handleOpenIdMigration(userDataMap);
		}
		return openIdUser;
	}
	
	/**
	 * Caches offline credentials when configured, then builds SignInParams from fsDetails. It
	 * marks the sign-in mode as SIGNIN with this provider's idp value, then clears the temp token
	 * and hands over to validateAndRedirectToSession. The user and fsDetails must be non-null.
	 */
	public static void handleFederatedSignin(HttpServletRequest request,HttpServletResponse response,
			 User user,Map<String, String> userDataMap, 
			FSConsumerInterface oAuthConsumerImpl, JSONObject fsDetails) throws Exception 
	{
		com.zoho.accounts.AccountsConstants.IdentityProvider idProviderConstants = oAuthConsumerImpl.getIdentityProvider();
		String inputEmail = userDataMap.get(OAUTH_EMAIL_ID);

		putDataInMemCache(user.getZuid(), idProviderConstants, fsDetails.optString("servicename"), inputEmail, userDataMap);

		SignInParams params = new SignInParams();
		params.setServiceName(fsDetails.optString("servicename"));
		params.setServiceUrl(fsDetails.optString("serviceurl"));
		params.setIAM_CID(fsDetails.optString("IAM_CID"));
		params.setMdmToken(fsDetails.optString("mdmtoken"));
		// This overwrites the service URL set just above. For any provider other than AZURE, or
		// when the setting is off, the value is unchanged.
		params.setServiceUrl(FSConsumerUtil.validateAndGetAzureServiceUrl(user.getZuid(), request, idProviderConstants, params.getServiceUrl(), params.getServiceName(), userDataMap.get(OAUTH_TENANT_ID)));
		SigninUtil.setModeofSigninAttribute(new int[] {
				AccountsConstants.UserOperation.SIGNIN.getValue(),
				idProviderConstants.dbValue()});
		
		// Removes the _iamtt cookie and its cached fs temp token before the session redirect, so
		// any temp token data needed later must be read before this line.
		clearDataFromDigest(request, response);
		request.setAttribute("servicename", fsDetails.optString("servicename"));
		
		SigninUtil.validateAndRedirectToSession(user,params,request, response, UserOperation.SIGNIN, SignInPrimaryModes.valueOf(idProviderConstants.name()),true,idProviderConstants.getDomain());
		return;
	}

	/**
	 * Reads a comma-separated list from "<idp lower case>.offline.credetial.needed.services".
	 * Entries are compared as they are, without trimming. For example, "crm,desk" with servicename
	 * "CRM" gives true. The default "" yields a one-element list [""], so only an empty
	 * servicename matches it, and a null servicename throws.
	 */
	private static boolean isCacheNeeded(IdentityProvider idp, String servicename)
	{
		List<String> valueList = Arrays.asList(AccountsConfiguration.getConfiguration(idp.name().toLowerCase() + ".offline.credetial.needed.services", "").split(","));
		return (valueList.contains("all") || valueList.contains(servicename.toLowerCase()));
	}

	/**
	 * Rewrites the return URL only for AZURE when azure.redirection.to.gadgets is "true". The
	 * steps are: back-to URL, trusted-domain check, DC transform, then the tenant-specific back-to
	 * URL. An untrusted domain is wrapped in an authorize-domain URL built from the original URL's
	 * domain. On an exception it returns whatever partly rewritten value serviceurl holds at that
	 * point.
	 */
	public static String validateAndGetAzureServiceUrl(String zuid, HttpServletRequest request,
			IdentityProvider provider, String serviceurl, String servicename, String tenantId) {
		// Keeps the caller's original URL, because serviceurl is reassigned below and the
		// authorize-domain wrapper needs the first domain.
		String redirectUrl = serviceurl;
		try {
			if ((provider == IdentityProvider.AZURE)
					&& "true".equals(AccountsConfiguration.getConfiguration("azure.redirection.to.gadgets", "false"))) {  //No I18N
				serviceurl = Util.getBackToURL(servicename, serviceurl);
				// The trust check runs on the back-to URL before the DC transform and tenant
				// rewrite change it.
				boolean isTrustedDomain = IAMUtil.isTrustedDomain(IAMUtil.getLong(zuid), serviceurl);
				serviceurl = DCLUtil.transformUrl(serviceurl, servicename, DCLUtil.getPresentLocation(), false);
				serviceurl =  Util.getAzureFSBackToURL(serviceurl,servicename,tenantId);
				if(!isTrustedDomain){
					serviceurl = com.zoho.accounts.internal.util.Util.getAsAuthorizeDomainUrl(request, serviceurl, IAMUtil.getDomain(redirectUrl));
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while validate and get service url", e);
		}
		return serviceurl;
	}

	/**
	 * Needs a provider uid; without one it logs a warning and returns null. Otherwise it creates
	 * the open id user, caches data, sets the photo and builds a one-time ticket. It returns
	 * {"redirect_uri": register-session page URL} carrying ticket, serviceurl and servicename. A
	 * null user from creation throws U111.
	 */
	public static JSONObject createFederatedAccount(SignupParams signupParams, HttpServletRequest request,
			JSONObject fsdetails, Map<String, String> userDetails, String servicename, String serviceurl, IdentityProvider idProviderConstants , IAMSpamStatus asresponse) throws ResourceException 
	{
		String inputId = userDetails.get(OAUTH_USER_ID);
		if(inputId != null) {
			String referrer = IAMUtil.getDomain(IAMUtil.isValid(serviceurl) ? serviceurl : Util.getIAMURL());
			String inputEmail = userDetails.get(OAUTH_EMAIL_ID);
			// Boolean.valueOf of a missing value gives false, and a missing provider email forces
			// false anyway, because the signup form's email then replaces it.
			boolean isEmailVerified = Boolean.valueOf(userDetails.get(OAUTH_USER_VERIFIED));
			if (inputEmail == null) {
				isEmailVerified = false;
				inputEmail = signupParams.getEmail();
			}		

			request.setAttribute("servicename", servicename);
				
			// Names from the signup form win over provider names. A service_language entry wins
			// over the provider language.
			AccountsProto.Account.User user = OpenIDUtil.addNewOpenIDUser(null, inputEmail, isEmailVerified, signupParams.getFirstName() != null ? signupParams.getFirstName() : userDetails.get(OAUTH_FIRST_NAME), signupParams.getLastName() != null ? signupParams.getLastName() : userDetails.get(OAUTH_LAST_NAME), userDetails.get(OAUTH_NAME), userDetails.get(OAUTH_USER_ID), userDetails.containsKey("service_language")?userDetails.get("service_language"):userDetails.get(OAUTH_LANGUAGE), signupParams.getCountry(), null, request.getLocale(), com.zoho.accounts.internal.util.Util.getRemoteUserIPAddress(request), referrer, idProviderConstants.dbValue(), userDetails, signupParams.getCountryState(), signupParams.isNewsletter(), IAMUtil.getUserAgent(request), signupParams.getMobileNumber(), signupParams.getRecoveryMobile(), signupParams.getCountryCode() , asresponse);
			if(user == null){
				throw new IAMException(IAMErrorCode.U111);
			}
			putDataInMemCache(user.getZuid(), idProviderConstants, servicename, inputEmail, userDetails);
			String pic = userDetails.get(OAUTH_PIC_URL);
			if(Util.isValid(pic))
			{
				OpenIDUtil.changeUserPhoto(user.getParent().getZaid(), user.getZuid(), pic, signupParams.getPhotoViewPermission());
			}
			serviceurl = FSConsumerUtil.validateAndGetAzureServiceUrl(user.getZuid(),
					request, idProviderConstants,
					serviceurl, servicename,
					userDetails.get(OAUTH_TENANT_ID));
			if(fsdetails.optBoolean("isNewUserParamNeeded"))
			{
				// The fsuser=new flag is added before the DC transform, so it survives into the
				// final serviceurl parameter.
				serviceurl = IAMUtil.appendParam(serviceurl, "fsuser", "new");
			}
			User iamUser = ProtoToZliteUtil.toUser(-1L, user);
			String appDomain = DataHandler.getInstance().getCookieDomain(request);
			SigninUtil.setModeofSigninAttribute(new int[] {AccountsConstants.UserOperation.SIGNUP.getValue(),
				SignInPrimaryModes.valueOf(idProviderConstants.name()).getPrimaryMode() });
			String ticket = Authenticator.generateAdtWithTokenPairAuthToken(request, iamUser, appDomain , -1);
			String params = "ticket=" + Util.encode(ticket);  // No I18N
			// The URL is transformed for the present location after the ticket is created and just
			// before it is encoded into the redirect parameters.
			serviceurl = DCLUtil.transformUrl(serviceurl, servicename, DCLUtil.getPresentLocation(), false);
			params += "&serviceurl=" + Util.encode(serviceurl);
			params += "&servicename=" + Util.encode(servicename);
			String redirectUrl = RESTUtil.addParams(Util.getCurrentIAMServerURL(request)+Util.AccountsUIURLs.REGISTER_SESSION_PAGE.getURI(), params);
			JSONObject result = new JSONObject();
			result.put("redirect_uri", redirectUrl);
			SignInPrimaryModes signinMode = SignInPrimaryModes.valueOf(idProviderConstants.name());
			Util.pushUserSignupPotentialToCRM(servicename, user.getZuid(), request.getRemoteAddr(), IAMUtil.isValid(signinMode) ? signinMode.getPrimaryMode() : -1);
			return result;
		} else {
			LOGGER.log(Level.WARNING,"@@@@ Input Id is not obtained\n DigestResponse for :{0} ",new Object[]{idProviderConstants.getDomain()});
		}
		return null;
	}
	
	/**
	 * Reuses otp_details already in fsDetails, so a resend sends the same code. Otherwise it
	 * builds a fresh record with a new code and creation time. A stored id that is a valid phone
	 * number gets an SMS; any other id gets a signup OTP mail. The record is written back into
	 * fsDetails at the end.
	 */
	public static void sendSignUpOTP(SignupParams signupParams, String asResponse, String id, JSONObject fsDetails) throws Exception {
		JSONObject otpJson = fsDetails.optJSONObject("otp_details");
		if(otpJson == null) {
			otpJson = new JSONObject();
			otpJson.put("antispam_resp", asResponse);
			otpJson.put("otp", MailUtil.Generator.VerificationCode.generate());
			otpJson.put("id", id);
			otpJson.put("first_name", signupParams.getFirstName());
			otpJson.put("country", signupParams.getCountryCode());
			otpJson.put("ct", System.currentTimeMillis());
		}
		if(IAMUtil.isValidPhoneNumber(otpJson.getString("id"))) {
			// The SMS goes to the id argument, while the phone check above uses the id stored in
			// otpJson.
			SMSQueue.enqueue(SMS.SMSType.verification_sms, null, id, otpJson.getString("country"), otpJson.getString("otp"), AccountsInternalConst.MobileSMSUseCase.signup, otpJson.optLong("ct", -1));
		} else {
			JSONObject details = new JSONObject();
			DateFormat df = Util.getDateFormat(true, false);
			// The validity shown in the mail is now plus TMP_TOKEN_VALIDTY minutes; for example,
			// 15 adds 900000 ms.
			String validitytime = df.format(new Date(System.currentTimeMillis() + AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue()*60*1000));
			details.put("VALIDITY_TIME", validitytime);
			details.put(MailUtil.MailConstants.FIRST_NAME.toString(), otpJson.getString("first_name"));
			MailUtil.sendSignupOTPMail(otpJson.getString("id"), otpJson.getString("otp"), I18NUtil.getLocale().getLanguage(), details,IAMUtil.isValid(signupParams) ? signupParams.getCountryCode() : null);
		}
		fsDetails.put("otp_details",otpJson);
	}
	
	/**
	 * Caches the provider's fs_data only when four things hold: caching is enabled, the service is
	 * configured in isCacheNeeded, fs_data is present, and either the email is valid or the
	 * provider is TWITTER. The key is built from zuid, email (empty for TWITTER) and the idp
	 * value; the value is the fs_data JSON as a VOMap. Missing data only logs a warning.
	 */
	public static void putDataInMemCache(String zuid, IdentityProvider idProviderConstants, String servicename, String email, Map<String, String> userDetails){
		if(BeanProxy.isCacheEnabled())
		{
			if(isCacheNeeded(idProviderConstants, servicename))
			{
				if(userDetails.containsKey(OAUTH_FS_DATA) && (Util.isValid(email) || idProviderConstants == AccountsConstants.IdentityProvider.TWITTER))
				{
					LOGGER.log(Level.FINE, "@@@@Federated Inside cache condition block. ZUID :: ", zuid);
					MemCacheInternalUtil.put(
							MemCacheConstants.OPTIONAL_POOL,
							MemCacheConstants.getFederatedSigninTokenKey(
									zuid,
									idProviderConstants == AccountsConstants.IdentityProvider.TWITTER ? "" : email,
											idProviderConstants.dbValue()),
											((new VOMap()).putAll(Util.convertToJson(
													userDetails.get(FSConsumerUtil.OAUTH_FS_DATA)).toMap())));
				}
				else
				{
					LOGGER.log(Level.WARNING, "@@@Federated Failed to load into redis cache. ZUID :: ", zuid);
				}
			}
		}
	}
	
	/**
	 * Passes a single "" as data, so only messages that need data[0] work through this overload.
	 * Codes that read data[1] need the varargs form with two values.
	 */
	public static String getErrorMessage(int errorType, HttpServletRequest request, String idp){
		return getErrorMessage(errorType, request, idp, "");
	}
	/**
	 * Maps an error type to a localized message. Some codes insert idp; BLOCKED_EMAIL_DOMAIN,
	 * FS_ACCESSTOKEN_ERROR, SIGNUP_ON_ASSOCIATE_REQ and the "exists" codes read data[0];
	 * EMAIL_CONFLICT and FIRST_TIME_EMAIL_CONFLICT also read data[1]. Too few data values raises
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getErrorMessage(int errorType, HttpServletRequest request, String idp, String ... data){

		switch(errorType){
			case INVALID_EMAIL_ADDRESS : return I18NUtil.getMessage("IAM.OPENID.INVALID_EMAIL_ADDRESS"); 
			case UNAUTHORIZED_REQUEST : return I18NUtil.getMessage("IAM.OPENID.UNAUTHORIZED_REQUEST",idp);  
			case INVALID_OPENID : return I18NUtil.getMessage("IAM.OPENID.INVALID_OPENID",idp);  
			case UNSUPPORTED_DOMAIN : return I18NUtil.getMessage("IAM.OPENID.GOOGLE_UNSUPPORTED_DOMAIN",idp); 
			case INVALID_INVITATION : return I18NUtil.getMessage("IAM.ERROR.CODE.O118"); 
			case ACCESS_DENIED : return I18NUtil.getMessage("IAM.FEDERATED.SIGNIN.USER.ACCESS.DENIED",idp);  
			case UNVERIFIED_OPENID_USER : return I18NUtil.getMessage("IAM.FEDERATED.SIGNIN.UNVERIFIED.USER",  idp);  
			case BLOCKED_EMAIL_DOMAIN : return I18NUtil.getMessage("IAM.BLOCKED.EMAIL.DOMAIN.MESSAGE",  data[0], idp); 
			case ACCOUNT_LOCKED : return I18NUtil.getMessage("IAM.ERROR.USER.BLOCKED", idp);
			// Conflict messages HTML-encode idp and both data values before inserting them.
			case EMAIL_CONFLICT : return I18NUtil.getMessage("IAM.OPENID.ERROR.ACCOUNTCONFLICT.DESCRIBTION", IAMEncoder.encodeHTML(idp), IAMEncoder.encodeHTML(data[0]), IAMEncoder.encodeHTML(data[1]));  
			case FIRST_TIME_EMAIL_CONFLICT : return I18NUtil.getMessage("IAM.OPENID.ERROR.ACCOUNTCONFLICT.DESCRIBTION1", IAMEncoder.encodeHTML(idp), IAMEncoder.encodeHTML(data[0]), IAMEncoder.encodeHTML(data[1]));
			case DISABLE_THIRDPARTY_SIGNIN : return I18NUtil.getMessage("IAM.ORGPOLICY.DISABLED.THIRDPARTY.SIGNIN");
			case SESSION_EXPIRED : return I18NUtil.getMessage("IAM.OPENID.SESSION.EXPIRED");
			case FS_ACCESSTOKEN_ERROR: return I18NUtil.getMessage("IAM.FEDERATED.SIGNIN.ACCESSTOKEN.ERROR", idp, data[0]);
			case SIGNUP_ON_ASSOCIATE_REQ:
				// data[0] may be an email or an open id. An email picks the EMAIL.NOT.EXISTS
				// message, and any other text picks the OPENID one.
				String url = data[0];
				if(IAMUtil.isValidEmailId(url)) {
					return I18NUtil.getMessage("IAM.FEDERATED.SIGNUP.EMAIL.NOT.EXISTS.ERROR", url);
				} else {
					return I18NUtil.getMessage("IAM.FEDERATED.SIGNUP.OPENID.NOT.EXISTS.ERROR", url);
				}
			// EMAIL_ADDRESS_ALREADY_EXISTS falls through and shares the USER_EXISTS_IN_ANOTHER_DC
			// message.
			case EMAIL_ADDRESS_ALREADY_EXISTS :
			case USER_EXISTS_IN_ANOTHER_DC : return I18NUtil.getMessage("IAM.FEDERATED.SIGNUP.ASSOCIATE.EMAIL.EXISTS.ERROR",IAMEncoder.encodeHTML(idp), IAMEncoder.encodeHTML(data[0]));
			case TEMPORARY_AUTHENTICATION_FAILED : return I18NUtil.getMessage("IAM.ERROR.SESSION.EXPIRED");
			case SIGNUP_BLOCKED: return I18NUtil.getMessage("IAM.ERROR.SIGNUP.BLOCKED.DESCRIPTION");
			case INTERNAL_ERROR:
			default: return I18NUtil.getMessage("IAM.GENERAL.ERROR.DESCRIPTION");
		}
	}

	/**
	 * Groups error types into a few titles: access denied, email conflict, link-account error and
	 * signup blocked. Every other code gets the general error title.
	 */
	public static String getErrorTitle(int errorType, HttpServletRequest request){
		switch(errorType){
			case ACCESS_DENIED:
			case UNVERIFIED_OPENID_USER:
			case BLOCKED_EMAIL_DOMAIN : return I18NUtil.getMessage("IAM.ACCESS.DENIED"); 
			case EMAIL_CONFLICT:
			case FIRST_TIME_EMAIL_CONFLICT : return I18NUtil.getMessage("IAM.FEDERATED.SIGNIN.EMAIL.CONFLICT");
			case DISABLE_THIRDPARTY_SIGNIN:
			case SIGNUP_ON_ASSOCIATE_REQ:
			case EMAIL_ADDRESS_ALREADY_EXISTS:
			case USER_EXISTS_IN_ANOTHER_DC:return I18NUtil.getMessage("IAM.FEDERATED.SIGNUP.LINK.ACCOUNT.ERROR");
			case SIGNUP_BLOCKED: return I18NUtil.getMessage("IAM.ERROR.SIGNUP.BLOCKED.TITLE"); 
			default: return I18NUtil.getMessage("IAM.ERROR.GENERAL");
		}
	}


	/*
	** OAuth 1.0
	 **/
	public static boolean verifyOAuth1Response(HttpServletRequest request, IdentityProvider provider) throws IAMException {
		if(Util.isValid(request.getParameter("denied"))) {
			throw new IAMException(IAMErrorCode.OA103);
		}
		if(!Util.isValid(request.getParameter("oauth_token")) || !Util.isValid(request.getParameter("oauth_verifier"))) {
        	LOGGER.log(Level.SEVERE, "Oauth Token or verifier not received for provider :: "+provider.name());
			throw new IAMException(IAMErrorCode.OA103);
		}
		return true;
	}

	/**
	 * Gets an OAuth 1 request token, parses the "key=value&key=value" reply, stores the encrypted
	 * token secret in fsDetails, and returns the provider authorize URL. The provider name in
	 * upper case must match an OAuth1ProviderConstants constant, or valueOf throws
	 * IllegalArgumentException.
	 */
	public static String handleOAuthRequest(HttpServletRequest request, OAuthProvider providerName, FederatedActions.FederatedActionsImpls impl, JSONObject fsDetails) throws IAMException
	{
		OAuth1ProviderConstants providerConstants = OAuth1ProviderConstants.valueOf(providerName.name().toUpperCase());
		String responseString = getRequestToken(request, providerConstants, impl, fsDetails);
		if(!checkOAuthError(providerConstants, responseString))
		{
			String params[] = responseString.split("&");
			String requestToken = null;
			String requestTokenSecret = null;
			if(params != null && params.length >0)
			{
				for(String param : params)
				{
					// Each pair is split at "="; a pair without "=" makes index 1 throw, and a
					// value containing "=" keeps only its first piece.
					String[] eachParamArray = param.split("=");
					if("oauth_token".equals(eachParamArray[0]))
					{
						requestToken = eachParamArray[1];
					}
					else if("oauth_token_secret".equals(eachParamArray[0]))
					{
						requestTokenSecret = eachParamArray[1];
					}
				}
			}
			if(Util.isValid(requestTokenSecret))
			{
				try 
				{
					// If encryption fails, the failure is only logged and no secret is stored, so
					// the later access-token step finds none in fsDetails.
					requestTokenSecret = CryptoUtil.EAREncrypt(FSConsumerUtil.ENCRYPTIONKEY, requestTokenSecret, false);
					fsDetails.put(FSConsumerUtil.OAUTH_SECRET_PARAM,requestTokenSecret);
				} 
				catch (Exception e) 
				{
					LOGGER.log(Level.WARNING,"exception whiel encrypting token secret ",e);
				}
			}
			// For example, authorize URL A and token T give "A?&oauth_token=T". A missing token
			// yields "oauth_token=null".
			return  providerConstants.getOAuthorizeUrl() + "?&oauth_token=" + requestToken;
		}
		else
		{
			throw new IAMException(IAMErrorCode.Z117);
		}
	}

	/*
	 ** OAuth 2.0
	 **/

	public static String handleOAuth2Request(HttpServletRequest request, OAuthProvider provider, FederatedActions.FederatedActionsImpls impl, JSONObject fsDetails)
	{
		String providerName = provider.name();
		OAuth2ProviderConstants idpProvider = OAuth2ProviderConstants.valueOf(providerName.toUpperCase());
		String oauthProviderUrl = idpProvider.getProviderUrl();
		// The client id lookup reads the fsDetails key ZService.
		String zService = fsDetails.optString("ZService");
		StringBuilder url = new StringBuilder(oauthProviderUrl);
		// The client id and scopes are appended without encoding; only redirect_uri is encoded.
		url.append("?").append(idpProvider.getClientIDParamName()).append("=").append(idpProvider.getClientID(zService, fsDetails.optString("servicename")));
		if(IAMUtil.isValid(idpProvider.getScopes(fsDetails.optString("servicename"))))
			url.append("&").append(idpProvider.getScopeParamName()).append("=").append(idpProvider.getScopes(fsDetails.optString("servicename")));
		String oauthResponseUrl = FSConsumerUtil.getOAuth2CallBackUrl(idpProvider.name(), request);
		url.append("&redirect_uri=").append(Util.encode(oauthResponseUrl));
		if(IAMUtil.isValid(idpProvider.getResponseType()))
			url.append("&response_type=").append(idpProvider.getResponseType());
		url.append("&state=").append(FSConsumerUtil.getState(providerName, impl, fsDetails));
		if(idpProvider.getCustomParams() != null ){
			// Custom params are appended as they are, so they must carry their own leading "&".
			url.append(idpProvider.getCustomParams());
		}
		return url.toString();
	}

	/**
	 * True when the user's account does not allow the FEDERATED_SIGNIN sign-in type.
	 */
	public static boolean isFederatedBlockedUser(User user) throws IAMException
	{
		return !Util.isAllowedAuthType(user, SignInType.FEDERATED_SIGNIN, true);
	}

	/**
	 * Builds a sign-in page URL whose serviceurl points to the federated associate page. That
	 * inner URL carries the temp token digest and the current location, and the outer URL hides
	 * signup, the right panel and federated sign-in. The digest comes from the _iamtt cookie, else
	 * the tempToken request attribute; if both are missing the text "null" is used. The service
	 * name defaults to AaaServer.
	 */
	public static String constructSignInURLFromReq(HttpServletRequest request,SignupParams params) {
		
		String digest = IAMUtil.getCookie(request, "_iamtt");
		digest = ((digest == null) ? ((String)request.getAttribute("tempToken")) : digest);
		String serviceURL = (Util.getServerUrl(request)+Util.AccountsUIURLs.FEDERATED_ASSOCIATE_PAGE.getURI()+"?digest="+ digest+"&location="+DCLUtil.getLocation());
		
		String sericeName = (String) request.getAttribute("servicename");
		if(!IAMUtil.isValid(sericeName)) {
			sericeName = "AaaServer";
		}
		StringBuilder redirectURL = new StringBuilder(Util.getServerUrl(request)).append(Util.AccountsUIURLs.SIGNIN_PAGE.getURI())
				                .append("?servicename=").append(sericeName)
				                .append("&serviceurl=").append(Util.encode(serviceURL))
				                .append("&hide_signup=true&hiderightpanel=true&hide_fs=true");
		// A known email adds hide_change=true; a mobile number adds the country code as CC.
		if(params != null) {
			if(params.hasEmail()) {
				redirectURL.append("&hide_change=true");
			}
			if(params.hasMobileNumber()) {
				redirectURL.append("&CC=").append(params.getCountryCode());
			}
		}
		return redirectURL.toString();
	}

	/**
	 * Cross-DC timeout in milliseconds, from crossdc.connection.timeout, default 15*1000 = 15000.
	 * The cast expects an Integer.
	 */
	public static int getCROSSDCConnectionTimeout() {
		return (Integer) AccountsConfiguration.getConfigurationTyped("crossdc.connection.timeout", 15*1000); // NO i18n
	}
	
	public static ICRESTException parseAndGetICRESTException(JSONObject jsonResp)
	{
		return parseAndGetICRESTException(jsonResp, null);
	}
	
	/**
	 * Builds an ICRESTException from a REST error response. The error code is the first
	 * ICRESTErrorCode whose status code equals status_code, else GENERAL_ERROR. The code and
	 * message come from errors[0], else ERROR_IN_PROCESS. localized_message is always added, as
	 * null when absent. customDataKey is copied only when both valid and present. When "errors"
	 * exists it must be a non-empty array of objects, or this throws.
	 */
	public static ICRESTException parseAndGetICRESTException(JSONObject jsonResp, String customDataKey)
	{
		ICRESTErrorCode errorCode = ICRESTErrorCode.GENERAL_ERROR;
		if (jsonResp.has("status_code")) //NO i18n
		{
			// The loop stops at the first match, so when two codes share a status code, the one
			// declared earlier wins.
			for (ICRESTErrorCode code : ICRESTErrorCode.values()) 
			{
				if (code.getStatusCode() == jsonResp.optInt("status_code")) 
				{
					errorCode = code;
					break;
				}
			}
		}
		JSONObject jsonError = jsonResp.has("errors")?jsonResp.optJSONArray("errors").optJSONObject(0):null; //NO i18n
		String code = IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode();
		String message = IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage();
		if(jsonError!=null)
		{
			code = jsonError.optString("code", code); //NO i18n
			message = jsonError.optString("message", message); //NO i18n
		}
		ICRESTException ie = new ICRESTException(errorCode).setCustomErrorCode(code).setCustomErrorMessage(message)
				.addCustomData("localized_message", jsonResp.optString("localized_message", null)); //NO i18n
		
		if(IAMUtil.isValid(customDataKey) && jsonResp.has(customDataKey)) 
		{
			ie.addCustomData(customDataKey, jsonResp.get(customDataKey));
		}
		return ie;
	}
}
