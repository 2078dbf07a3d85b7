/*
 * Runs an OpenID Connect authorization-code login for a client portal, with a remote accounts
 * server as the identity provider. getClientRequest builds the authorization URL, and
 * getClientAccessToken trades the returned code for tokens. The id_token is then checked against
 * RSA certificates fetched for the request's data-centre location and matched to a local user. The
 * access token and session id are kept on the instance, so getUserDetails and getSessionId only
 * give values after a successful getClientAccessToken on that same object. Endpoint URLs resolve
 * per location from DCL info, and the public-key cache is static and shared by all instances.
 */
package com.zoho.accounts.internal.client;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.api.internal.OIDCJWTCreator;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.JWTConstants;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.actions.client.ClientOpenIDConsumer;
import com.zoho.accounts.actions.oauth2.OAuthUserAction;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.AuthenticationUtil;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.ResourceException;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZohoOAuthConsumer extends ClientOpenIDConsumer
{
	/**
	 * Computed once, when the class loads, from the local IAM service. The token, info and
	 * certificate URLs are instead resolved per location on each call.
	 */
	private static String oauthProviderUrl = getIAMURL()+"/oauth/v2/auth";

	private static String tokenUri = "/oauth/v2/token";
	private static String infoUri = "/oauth/user/info";
	private static String certURI = "/oauth/v2/getcertificates";

	/**
	 * Default scopes, used only when no custom scopes are configured for the provider prefix.
	 */
	private static String scope = "email,AAAServer.profile.READ";
	/**
	 * Filled from the id token's session-id claim when present; stays null otherwise.
	 */
	private String sessionId = null;

	/**
	 * Prefix plus scheme name, placed before the access token in the authorization header sent by
	 * getUserDetails.
	 */
	private String tokenType = AuthHeader.getAuthHeaderPrefix()+AuthHeader.Scheme.oauthtoken.name();
	/**
	 * Empty until getClientAccessToken succeeds; while it is empty getUserDetails returns null.
	 */
	private String token="";
	public static final Logger LOGGER = Logger.getLogger(GoogleOAuthConsumer.class.getName());

	/**
	 * Returns null when the request has no valid code parameter. A response that is not JSON gives
	 * API119. An "error" of IP_NOT_ALLOWED gives T102, and any other error value gives API119 with
	 * the value appended to the detail text.
	 */
	@Override
	public ClientFederatedConsumerDetails getClientAccessToken(String zaid) throws IAMException 
	{
		String code = (String) request.getParameter("code");
		if(Util.isValid(code))
		{
			String requestParams = "";
			requestParams += "code=" + code;
			requestParams += "&client_id=" + getClientID(ClientFederatedDetails.ZOHO.getProviderPrefix());
			// The secret is chosen by the request's location parameter and the current account's
			// zaid, not by the zaid argument.
			requestParams += "&client_secret=" + getClientSecret(getAccount().getZaid(),request.getParameter("location"),ClientFederatedDetails.ZOHO.getProviderPrefix());
			requestParams += "&redirect_uri=" + Util.encode(getRedirectURL());
			requestParams += "&grant_type=authorization_code";
			// The code is exchanged at the token endpoint of the request's location, not
			// necessarily at the local server.
			String responseObj = CSUtil.connectAndPost(getTokenURL(request.getParameter("location")), requestParams);
			JSONObject jsonResponse = Util.convertToJson(responseObj);
			if(jsonResponse == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.API119.getErrorCode(),IAMException.IAMErrorCode.API119.getDescription(),"Zoho");
			}
			if(jsonResponse.has("error"))
			{
				String error = jsonResponse.getString("error");
				switch (error) 
				{
				case "IP_NOT_ALLOWED":
					throw new IAMException(IAMException.IAMErrorCode.T102);
				default:
					throw new IAMException(IAMException.IAMErrorCode.API119.getErrorCode(),IAMException.IAMErrorCode.API119.getDescription(),"Zoho_err_"+jsonResponse.getString("error"));
				}
				
			}
			// IAMExceptions from id-token checks pass through unchanged; anything else is logged
			// and wrapped as Z101.
			try 
			{
				String jwtString = jsonResponse.getString("id_token");
				ClientFederatedConsumerDetails userDetails = getUserFromIDToken(zaid,jwtString);
				userDetails.setIdProviderResponse(jsonResponse);
				// Stored only after the user has been resolved, so a failed validation leaves the
				// field as it was.
				this.token=jsonResponse.getString("access_token");
				return userDetails;
			}
			catch(Exception e)
			{
				LOGGER.log(Level.SEVERE,"Exception in access token response from Zoho",e);
				if(e instanceof IAMException)
				{
					throw (IAMException)e;
				}
				throw new IAMException(IAMException.IAMErrorCode.Z101, e);
			}
		}
		return null;
	}
	
	/**
	 * Verifies the id token, rejects it when expired, records the session id and resolves the
	 * local user from its claims.
	 */
	private ClientFederatedConsumerDetails getUserFromIDToken(String zaid,String jwtString) throws Exception
	{
		JSONObject dataJson = getJsonFromJWT(request.getParameter("location"),jwtString);
		String exp = dataJson.optString("exp");
		// exp is in seconds, so the clock is cut to seconds: with exp 100, a time of 100500 ms
		// gives 100, which passes, and 101000 ms gives 101, which is rejected. A missing exp
		// yields an empty string, so parseLong throws and the caller reports Z101.
		if(exp == null || Long.parseLong(exp) < (System.currentTimeMillis()/1000))
		{
			throw new IAMException(IAMException.IAMErrorCode.JWT105);
		}
		if(dataJson.has(OIDCJWTCreator.OIDCClaims.SESSION_ID.getName()))
		{
			sessionId = dataJson.getString(OIDCJWTCreator.OIDCClaims.SESSION_ID.getName());
		}
		ClientFederatedConsumerDetails csd = new ClientFederatedConsumerDetails();
		csd.setEmailAddress(dataJson.getString("email"));
		csd.setOpenId(dataJson.getString("sub"));
		boolean isEmailUser = false;
		// Matching by the subject identifier is tried first; the email lookup is only a fallback,
		// and the flag tells setUser which match was used.
		AccountsProto.Account.User user=AuthenticationUtil.getOpenIdUser(zaid,csd.getOpenId());
		if(user==null){
			user=AuthenticationUtil.getUserWithSubResourceForClient(zaid,csd.getEmailAddress(),true);
			isEmailUser = true;
		}
		csd.setUser(user,isEmailUser);
		return csd;
	}
	
	@Override
	public String getSessionId() 
	{
		return sessionId;
	}
	
	/**
	 * Web URL of the local IAM service; also the fallback base in getServerURL.
	 */
	private static String getIAMURL()
	{
		Service service = Util.SERVICEAPI.getService((Util.getIAMServiceName()));
		return service.getWebUrl();
    }

	/**
	 * For a foreign location the secret comes from account configuration, under the location
	 * prepended with no separator, e.g. "x" + "client.p.clientsecret" gives
	 * "xclient.p.clientsecret". A null or local location, a missing entry or a ResourceException
	 * all fall back to the default secret.
	 */
	private String getClientSecret(String zaid,String dclocation,String providerPrefix)
	{
		try
		{
			String confName = "client."+providerPrefix+".clientsecret";
			if(dclocation != null && !dclocation.equalsIgnoreCase(DCLUtil.getLocation()))
			{
				// Other data centres keep their own client secret in the account configuration
				confName = dclocation+confName;
				AccountsProto.Account.AccountConfiguration conf = Accounts.getAccountConfigurationURI(zaid, confName).GET();
				if(conf != null)
				{
					return conf.getConfigValue();
				}
			}
		}
		catch (ResourceException e) 
		{
			LOGGER.log(Level.WARNING,"Exception while getting custom conf",e);
		}
		return getClientSecret(providerPrefix);
	}
	
	/**
	 * Configured custom scopes replace the defaults and also request offline access. Extra params
	 * are appended exactly as configured, without encoding.
	 */
	@Override
	public String getClientRequest() 
	{
		String oauthRedirectUrl = oauthProviderUrl;
		oauthRedirectUrl += "?response_type=code&client_id="+ getClientID(ClientFederatedDetails.ZOHO.getProviderPrefix());
		
		String scopes = scope;
		String customScopes = getScopes(ClientFederatedDetails.ZOHO.getProviderPrefix());
		if(Util.isValid(customScopes))
		{
			scopes = customScopes;
			oauthRedirectUrl += "&access_type=offline";
		}
		
		oauthRedirectUrl += "&scope=" + Util.encode(scopes);
		
		String extraParams = getExtraParams(ClientFederatedDetails.ZOHO.getProviderPrefix());
		if(IAMUtil.isValid(extraParams))
		{
			oauthRedirectUrl += "&"+extraParams;
		}
		
		oauthRedirectUrl += "&redirect_uri="+Util.encode(getRedirectURL());
		// The state value lets the callback be tied back to this request.
		oauthRedirectUrl += "&state="+getState();
		return oauthRedirectUrl;
	}
	
	/**
	 * Calls the user-info endpoint with the stored token and maps its fields to lower-case keys.
	 * Absent or blank fields are left out rather than stored empty. Returns null when there is no
	 * token or when any step fails, including a non-numeric timeout setting.
	 */
	@Override
	public Map<String, String> getUserDetails()
	{
		if(Util.isValid(this.token))
		{
			try 
			{
				int connectionTimeOut = Integer.parseInt(AccountsConfiguration.getConfiguration("connection.timeout", "3000"));
				Map<String, String> headerMap = new HashMap<>();
				headerMap.put("authorization", tokenType + " " + token);
				headerMap.put("REMOTE_USER_IP",IAMUtil.getRemoteUserIPAddress(request));
				String resp=CSUtil.connectAndGet(getInfoURL(request.getParameter("location")),connectionTimeOut,headerMap);
				JSONObject userInfo = new JSONObject(resp);
				Map<String, String> userDetailsMap = new HashMap<>();
				String firstName = userInfo.optString("First_Name");
				if(Util.isValid(firstName))
				{
					userDetailsMap.put("first_name",firstName);
				}
				String lastName = userInfo.optString("Last_Name");
				if(Util.isValid(lastName))
				{
					userDetailsMap.put("last_name",lastName);
				}
				String displayName = userInfo.optString("Display_Name");
				if(Util.isValid(displayName))
				{
					userDetailsMap.put("name",displayName);
				}
				String userEmail = userInfo.optString("Email");
				if(Util.isValid(userEmail))
				{
					userDetailsMap.put("email",userEmail);
				}
				String userZuid = userInfo.optString("ZUID");
				if(Util.isValid(userZuid))
				{
					userDetailsMap.put("uid",userZuid);
				}
				return userDetailsMap;
			} 
			catch (Exception e) 
			{
				LOGGER.log(Level.SEVERE,"Exception while obtaining userData for Zoho User",e);
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Splits on a literal dot, since split takes a regex, and requires exactly three segments. The
	 * payload is returned only when the signature verifies and email_verified is true. An encoding
	 * failure is only logged and gives null; JSON errors are rethrown as a plain Exception.
	 */
	public static JSONObject getJsonFromJWT(String dcllocation,String jwtString) throws Exception 
	{
		try 
		{
			LOGGER.log(Level.INFO,"Parsing JWT String");
			String[] pieces = jwtString.split(Pattern.quote("."));
			if(pieces.length!=3)
			{
				throw new Exception("Invalid JWT String : Pieces length should be three - Length : "+pieces.length);
			}
			byte[] decodedJsonHeader = CodecUtil.BASE64_DECODE(pieces[0]);
			String jsonHeaderStr = new String(decodedJsonHeader,"UTF-8");
			// Stays empty when the header has no key id, so the lookup key becomes "_" plus the
			// location.
			String pubKeyId = "";
			JSONObject jsonHeader=new JSONObject(jsonHeaderStr);
			if(jsonHeader.has(JWTConstants.HeaderClaims.KEY_ID.getKey()))
			{
				pubKeyId = jsonHeader.getString(JWTConstants.HeaderClaims.KEY_ID.getKey());
			}
			else
			{
				LOGGER.log(Level.WARNING,"Kid from google not found"+jsonHeaderStr);
			}
			byte[] decodedJsonPayLoad = CodecUtil.BASE64_DECODE(pieces[1]);
			String jsonPayloadStr = new String(decodedJsonPayLoad,"UTF-8");
			JSONObject jsonPayLoad=new JSONObject(jsonPayloadStr);
			// The signed input is the header and payload segments exactly as received, not
			// re-encoded JSON.
			boolean isSignatureVerified = verifySignature(dcllocation,pubKeyId, pieces[2], pieces[0]+"."+pieces[1]);
			if(!isSignatureVerified)
			{
				LOGGER.log(Level.WARNING,"Signature not verified.."+jsonHeaderStr);
				throw new Exception("Invalid Key");
			}
			// optBoolean gives false when the claim is absent, so tokens without email_verified
			// are rejected with U167.
			if(jsonPayLoad.optBoolean("email_verified"))
			{
				return jsonPayLoad;
			}
			else
			{
				throw new IAMException(IAMException.IAMErrorCode.U167.getErrorCode(),IAMException.IAMErrorCode.U167.getDescription(),"Zoho");
			}
		}
		catch (UnsupportedEncodingException e) 
		{
			LOGGER.log(Level.WARNING,"Exception while getting from JWT",e);
		} 
		catch (JSONException e) 
		{
			throw new Exception("JSON Parsing Exception : "+e.getMessage());
		}
		return null;
		
	}
	
	/**
	 * Checks an RS256 signature (SHA-256 with RSA). Any failure, including a null key for an
	 * unknown key id, returns false rather than throwing.
	 */
	public static boolean verifySignature(String dclocation,String pubKeyId,String sign,String jwsPayloadWithHeader) 
	{
		try 
		{
			PublicKey publicKey = getPublickey(dclocation,pubKeyId);
			Signature sig = Signature.getInstance("SHA256withRSA");
			sig.initVerify(publicKey);
			sig.update(jwsPayloadWithHeader.getBytes());
			byte[] sigToVerify = CodecUtil.BASE64_DECODE(sign);
			if(!sig.verify(sigToVerify))
			{
				return false;
			}
			return true;
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.WARNING,"Exception while verifying public key",ex);
			return false;
		}
	}
	
	/**
	 * Keyed by key id plus "_" plus location. Entries are never removed, and a miss refetches and
	 * re-adds the whole certificate list for that location.
	 */
	private static Map<String,PublicKey> zohoPublicKeyCache = new HashMap<>();
	public static PublicKey getPublickey(String dclocation, String pubKeyId)
	{
		try 
		{
			// Keys are cached per key id and data centre location
			pubKeyId = pubKeyId+"_"+dclocation;
			// Example: key id "k1" at location "us" is looked up as "k1_us".
			if(!zohoPublicKeyCache.containsKey(pubKeyId))
			{
				LOGGER.log(Level.INFO,"Loading certificate from "+getCertURL(dclocation));
				String jsonCertString = CSUtil.connectAndGet(getCertURL(dclocation));
				JSONArray jarr=new JSONArray(jsonCertString);
				for (int i = 0; i < jarr.length(); i++) 
				{
					JSONObject jobj = jarr.getJSONObject(i);
					String keyId = jobj.getString("key_id");
					String keyValue = jobj.getString("key");
					byte[] pubKeyBytes = CodecUtil.BASE64_DECODE(keyValue);
					CertificateFactory cf = CertificateFactory.getInstance("X509");
					X509Certificate cert = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(pubKeyBytes));
					PublicKey publicKey = cert.getPublicKey();
					// Given the same suffix as the lookup key, so keys of different locations
					// never collide.
					keyId = keyId+"_"+dclocation;
					zohoPublicKeyCache.put(keyId,publicKey);
				}
			}
			// Null when the fetched list has no such key id, which makes verifySignature return
			// false.
			return zohoPublicKeyCache.get(pubKeyId);
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.WARNING,"Exception while verifying public key",ex);
			return null;
		}
	}
	public static String getTokenURL(String dclocation)
	{
		return getServerURL(dclocation)+tokenUri;
	}
	public static String getInfoURL(String dclocation)
	{
		return getServerURL(dclocation)+infoUri;
	}
	public static String getCertURL(String dclocation)
	{
		return getServerURL(dclocation)+certURI;
	}
	
	/**
	 * Uses the location's URL only when the DCL info reports result "success" and lists that
	 * location; otherwise the local IAM URL is used. One trailing slash is cut, so "host/" becomes
	 * "host" before a path is appended.
	 */
	public static String getServerURL(String dclocation)
	{	
		JSONObject job=OAuthUserAction.getDclInfo();
		if(job!=null&&"success".equalsIgnoreCase(job.optString("result"))){
			try {
				JSONObject locationjob=job.getJSONObject("locations");
				if(locationjob!=null&&locationjob.has(dclocation)){
					String serverUrl=locationjob.getString(dclocation);
					if(serverUrl.endsWith("/")){
						serverUrl=serverUrl.substring(0, serverUrl.lastIndexOf('/'));
					}
					return serverUrl;
				}
			} catch (JSONException e) {
				LOGGER.log(Level.WARNING, null, e);
			}
		}
		return getIAMURL();
	}
	
	/**
	 * With a current zaid, the portal's IDP callback URL is used. Without one, the URL is built
	 * from the domain, the context path and the client callback path. Any exception is logged and
	 * gives null.
	 */
	@Override
	public String getRedirectURL()
	{
		String zaid = ClientPortalUtil.getCurrentZAID();
		String zaaid = ClientPortalUtil.getCurrentZAAID();
		try
		{
			if(Util.isValid(zaid))
			{
				String callbackURL = ClientPortalUtil.getIDPCallBackURL(zaid, zaaid,request);
				// Callbacks under the client server URL are returned without checking the OAuth
				// client's registered redirects.
				if(!callbackURL.startsWith(IAMProxy.getClientServerURL()))
				{
					// Register the callback URL with the OAuth client when it is not yet known
					String clientID = getClientID(ClientFederatedDetails.ZOHO.getProviderPrefix());
					OAuthResourceProto.OAuthAppGroup.OAuthClient oauthClient = OAuth2Util.getClientFromClientID(clientID);
					if(oauthClient != null)
					{
						List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL> redirectURLs = oauthClient.getOAuthRedirectURLList();
						if(redirectURLs != null && !redirectURLs.isEmpty())
						{
							for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL redirectURL: redirectURLs)
							{
								// Compared case-insensitively; an existing match returns at once,
								// so nothing is registered twice.
								if(redirectURL.getRedirectUrl().equalsIgnoreCase(callbackURL))
								{
									return callbackURL;
								}
							}
						}
						
						// Registers the callback as a SERVER-type redirect while the URL is being
						// built, so the same URL is already registered when the code exchange
						// sends it again.
						RestProtoUtil.POST(OAuthResource.getOAuthRedirectURLURI(oauthClient.getParent().getOauthAppGroupId(), oauthClient.getClientId()), OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL.newBuilder().setRedirectUrl(callbackURL).setRedirectUrlApl(AccountsUtil.computeAutoPermaLink(callbackURL)).setRedirectUrlType(AccountsInternalConst.OAuthConstants.OAuthRedirectType.SERVER.getValue()).build());
						return callbackURL;
					}
				}
				return callbackURL;
			}
			return ClientPortalUtil.getDomain(request, getAccount() != null ? getAccount().getZaid() : zaid)+request.getContextPath()+"/accounts/extoauth/clientcallback"; 
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception while getting redirect url");
		}
		return null;
	}
}
