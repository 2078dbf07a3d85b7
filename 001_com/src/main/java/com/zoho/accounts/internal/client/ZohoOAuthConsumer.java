/*
 * Signs users of a client account in through an OAuth 2 / OpenID Connect provider.
 * getClientRequest builds the authorization redirect. After the callback, getClientAccessToken
 * exchanges the code for tokens, checks the id_token's RS256 signature against certificates
 * fetched per data-center location, and resolves the local user. The access token and session id
 * from that exchange stay on the instance, so getUserDetails and getSessionId return data only
 * after getClientAccessToken succeeded on the same object. Endpoints follow the request's
 * "location" parameter, and public keys are cached statically, keyed by key id plus location.
 */
package com.zoho.accounts.internal.client;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.api.internal.OIDCJWTCreator;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.JWTConstants;
import com.zoho.accounts.actions.client.ClientOpenIDConsumer;
import com.zoho.accounts.actions.oauth2.OAuthUserAction;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.AuthenticationUtil;
import com.zoho.accounts.internal.util.CSUtil;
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
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZohoOAuthConsumer extends ClientOpenIDConsumer {

	
	/**
	 * Evaluated once at class load, so the authorization redirect always uses the local IAM web
	 * URL, whatever location the later callback carries.
	 */
	private static String oauthProviderUrl = getIAMURL() + "/oauth/v2/auth";
	private static String tokenUri = "/oauth/v2/token";
	private static String infoUri = "/oauth/user/info";
	private static String certURI = "/oauth/v2/getcertificates";
	/**
	 * Default scopes; getClientRequest replaces this string entirely when custom scopes are
	 * configured rather than appending to it.
	 */
	private static String scope = "email,AAAServer.profile.READ";
	/**
	 * Set only when the verified id_token carries the session-id claim; otherwise it keeps its
	 * previous value.
	 */
	private String sessionId = null;
	private String tokenType = AuthHeader.getAuthHeaderPrefix() + AuthHeader.Scheme.oauthtoken.name();
	/**
	 * Filled by getClientAccessToken; getUserDetails returns null while it is still empty.
	 */
	private String token = "";
	
	public static final Logger LOGGER = Logger.getLogger(GoogleOAuthConsumer.class.getName());

	public ZohoOAuthConsumer(){
		
	}
	
	@Override
	public ClientFederatedConsumerDetails getClientAccessToken(String zaid) throws IAMException {
		// Without a valid authorization code the method skips the exchange and returns null.
		String code = request.getParameter("code");
		if (Util.isValid(code)) {
			String requestParams = "";
			requestParams = requestParams + "code=" + code;
			requestParams = requestParams + "&client_id="
					+ getClientID(ClientFederatedDetails.ZOHO.getProviderPrefix());
			// The secret may come from per-account configuration when the callback's location
			// differs from this server's location.
			requestParams = requestParams + "&client_secret="
					+ getClientSecret(getAccount().getZaid(), request.getParameter("location"), ClientFederatedDetails.ZOHO.getProviderPrefix());
			// The redirect URI must match the one sent in getClientRequest; both come from
			// getRedirectURL.
			requestParams = requestParams + "&redirect_uri=" + Util.encode(getRedirectURL());
			requestParams = requestParams + "&grant_type=authorization_code";
			String responseObj = CSUtil.connectAndPost(getTokenURL(request.getParameter("location")),requestParams);
			JSONObject jsonResponse = Util.convertToJson(responseObj);
			try {
				String jwtString;
				// getString throws JSONException when id_token is absent, which is reported as
				// Z101.
				jwtString = jsonResponse.getString("id_token");
				JSONObject dataJson = getJsonFromJWT(request.getParameter("location") , jwtString);
				if(dataJson.has(OIDCJWTCreator.OIDCClaims.SESSION_ID.getName())){
					sessionId = dataJson.getString(OIDCJWTCreator.OIDCClaims.SESSION_ID.getName());
				}
				ClientFederatedConsumerDetails csd = new ClientFederatedConsumerDetails();
				csd.setEmailAddress(dataJson.getString("email"));
				csd.setOpenId(dataJson.getString("sub"));
				token = jsonResponse.getString("access_token");
				// Lookup is first by the token's subject id; only when no user is linked to it
				// does the email lookup run, and isEmailUser records that the match came from
				// email.
				AccountsProto.Account.User user = AuthenticationUtil.getOpenIdUser(zaid, csd.getOpenId());
				boolean isEmailUser = false;
				if(user == null){
					user =  AuthenticationUtil.getUserWithSubResourceForClient(zaid, csd.getEmailAddress(), true);
					isEmailUser = true;
				}
				csd.setUser(user,isEmailUser);
				csd.setIdProviderResponse(jsonResponse);
				return csd;
			}catch (JSONException e) {
				LOGGER.log(Level.SEVERE, "Exception while getting Google id_token from json", e);
				throw new IAMException(IAMException.IAMErrorCode.Z101);
			} catch(IAMException e){
				LOGGER.log(Level.SEVERE, "Exception while getting JSON from JWT", e);
				throw e;
			} catch (ResourceException e) {
				LOGGER.log(Level.SEVERE, "Exception while getting JSON from JWT", e);
				return null;
			} catch(Exception e){
				LOGGER.log(Level.SEVERE, "Exception while getting JSON from JWT", e);
				return null;
			}
		}
		return null;
	}
	
	@Override
	public String getSessionId(){
		return sessionId;
	}
	
	private static String getIAMURL() {
		Service service = Util.SERVICEAPI.getService(Util.getIAMServiceName());
		return service.getWebUrl();
	}
	
	
	/**
	 * Builds the key "client.<prefix>.clientsecret" and prefixes it with the location when that
	 * differs from the local one. For example, prefix "p", location "eu" and local "us" give
	 * "euclient.p.clientsecret". A null or local location, a missing entry or a ResourceException
	 * all fall back to the provider-wide secret.
	 */
	private String getClientSecret(String zaid, String dclocation, String providerPrefix) {
		try {
			String confName = "client."+providerPrefix+".clientsecret";
			if(dclocation != null && !dclocation.equalsIgnoreCase(DCLUtil.getLocation())){
				confName = dclocation + confName;
				AccountsProto.Account.AccountConfiguration conf = Accounts.getAccountConfigurationURI(zaid, confName).GET();
				if(conf != null){
					return conf.getConfigValue();
				}	
			}
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while getting custom conf", e);
		}
		return getClientSecret(providerPrefix);
		
	}
	
	@Override
	public String getClientRequest() {
		String oauthRedirectUrl = oauthProviderUrl;
		oauthRedirectUrl = oauthRedirectUrl + "?response_type=code" + "&client_id="
				+ getClientID(ClientFederatedDetails.ZOHO.getProviderPrefix());
		String scopes = scope;
		String customScopes = getScopes(ClientFederatedDetails.ZOHO.getProviderPrefix());
		if (Util.isValid(customScopes)) {
			scopes = customScopes;
			oauthRedirectUrl = oauthRedirectUrl + "&access_type=offline";
		}
		oauthRedirectUrl = oauthRedirectUrl + "&scope=" + Util.encode(scopes);
		oauthRedirectUrl = oauthRedirectUrl + "&redirect_uri="
				+ Util.encode(getRedirectURL());
		oauthRedirectUrl = oauthRedirectUrl + "&state=" + getState();
		return oauthRedirectUrl;
	}
	
	@Override
	public Map<String, String> getUserDetails() {
		if(Util.isValid(token)){
			try {
				int connectionTimeOut = Integer.parseInt(AccountsConfiguration.getConfiguration("connection.timeout", "3000"));
				Map<String, String> headerMap = new HashMap<String, String>();
				headerMap.put("authorization", tokenType + " " + token);
				headerMap.put("REMOTE_USER_IP", IAMUtil.getRemoteUserIPAddress(request));
				String resp = CSUtil.connectAndGet(ZohoOAuthConsumer.getInfoURL(request.getParameter("location")), connectionTimeOut, headerMap);
				JSONObject userInfo = new JSONObject(resp);
				Map<String, String> userDetailsMap = new HashMap<String,String>();
				String firstName = userInfo.optString("First_Name");
				if(Util.isValid(firstName)){
					userDetailsMap.put("first_name", firstName);
				}
				String lastName = userInfo.optString("Last_Name");
				if(Util.isValid(lastName)){
					userDetailsMap.put("last_name", lastName);
				}
				String displayName = userInfo.optString("Display_Name");
				if(Util.isValid(displayName)){
					userDetailsMap.put("name", displayName);
				}
				String userEmail = userInfo.optString("Email");
				if(Util.isValid(userEmail)){
					userDetailsMap.put("email", userEmail);
				}
				String userZuid = userInfo.optString("ZUID");
				if(Util.isValid(userZuid)){
					userDetailsMap.put("uid", userZuid);
				}
				return userDetailsMap;
			}
			catch (Exception e) {
				LOGGER.log(Level.SEVERE,"Exception while obtaining userData for Zoho User", e);
			}
		}
		return null;
	}
	
	
	/**
	 * Requires exactly three dot-separated parts. String.split drops trailing empty parts, so
	 * "a.b." yields two pieces and is rejected. The header supplies the key id, the signature is
	 * checked over the still-encoded "header.payload", and the payload must have email_verified
	 * true.
	 */
	public static JSONObject getJsonFromJWT(String dcllocation, String jwtString) throws Exception {
		try {

			LOGGER.log(Level.INFO,"Parsing JWT String");
			String[] pieces = jwtString.split(Pattern.quote("."));

			if (pieces.length != 3) {
				throw new Exception("Invalid JWT String : Pieces length should be three - Length : " + pieces.length);
			}
			byte[] decodedJsonHeader = CodecUtil.BASE64_DECODE(pieces[0]);
			String jsonHeaderStr = new String(decodedJsonHeader, "UTF-8");
			String pubKeyId= "";
			JSONObject jsonHeader = new JSONObject(jsonHeaderStr);
			// Without a "kid", the key id stays empty and the cache lookup uses "_<location>".
			if(jsonHeader.has(JWTConstants.HeaderClaims.KEY_ID.getKey())){
				pubKeyId = jsonHeader.getString(JWTConstants.HeaderClaims.KEY_ID.getKey());
			}
			else{
				LOGGER.log(Level.WARNING, "Kid from google not found" + jsonHeaderStr);
			}
			
			byte[] decodedJsonPayLoad = CodecUtil.BASE64_DECODE(pieces[1]);
			String jsonPayloadStr = new String(decodedJsonPayLoad, "UTF-8");
			JSONObject jsonPayLoad = new JSONObject(jsonPayloadStr);
			// The signature is checked before email_verified, so an unsigned or tampered token
			// fails with "Invalid Key" regardless of its claims.
			boolean isSignatureVerified = verifySignature(dcllocation , pubKeyId, pieces[2], pieces[0] + "." + pieces[1]);
			if(!isSignatureVerified){
				LOGGER.log(Level.WARNING, "Signature not verified.." + jsonHeaderStr);
				throw new Exception("Invalid Key");
			}
			// Missing or false email_verified are treated alike and raise U167.
			if (!jsonPayLoad.optBoolean("email_verified")) {
				throw new IAMException(IAMException.IAMErrorCode.U167.getErrorCode(), IAMException.IAMErrorCode.U167.getDescription(), "Zoho");
			}
			return jsonPayLoad;
		} catch (UnsupportedEncodingException e) {
			LOGGER.log(Level.WARNING, "Exception while getting from JWT", e);
			return null;
		} catch (JSONException e) {
			// Rewrapped as a plain Exception, so getClientAccessToken's JSONException handler does
			// not see it.
			throw new Exception("JSON Parsing Exception : "+e.getMessage());
		}
	}

	/**
	 * Returns false rather than throwing for every failure, including a null key from
	 * getPublickey, which makes initVerify throw.
	 */
	public static boolean verifySignature(String dclocation, String pubKeyId,
			String sign, String jwsPayloadWithHeader) {

		try {
			PublicKey publicKey = getPublickey(dclocation, pubKeyId);
			Signature sig = Signature.getInstance("SHA256withRSA");
			sig.initVerify(publicKey);
			sig.update(jwsPayloadWithHeader.getBytes());
			byte[] sigToVerify = CodecUtil.BASE64_DECODE(sign);
			if (!sig.verify(sigToVerify)) {
				return false;
			}
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Exception while verifying public key",	ex);
			return false;
		}
		return true;
	}

	/**
	 * Keys have the form "<keyId>_<location>", so equal key ids from different data centers do not
	 * overwrite each other.
	 */
	private static Map<String, PublicKey> zohoPublicKeyCache = new HashMap<String, PublicKey>();

	/**
	 * On a cache miss it downloads the whole certificate list for the location and caches every
	 * key in it, not just the requested one. For key id "k1" and location "eu" the lookup key is
	 * "k1_eu". If that id is still absent after loading, null is returned and the next call
	 * downloads again.
	 */
	public static PublicKey getPublickey(String dclocation, String pubKeyId){
		try{
			pubKeyId = pubKeyId+"_"+dclocation;
			if (!zohoPublicKeyCache.containsKey(pubKeyId)) {
				LOGGER.log(Level.INFO,"Loading certificate from " + getCertURL(dclocation));
				String jsonCertString = CSUtil.connectAndGet(getCertURL(dclocation));
				JSONArray jarr = new JSONArray(jsonCertString);

				for(int i = 0; i< jarr.length(); i++){
					JSONObject jobj = jarr.getJSONObject(i);
					String keyId = jobj.getString("key_id");
					String keyValue = jobj.getString("key");
					byte[] pubKeyBytes = CodecUtil.BASE64_DECODE(keyValue);
					CertificateFactory cf = CertificateFactory.getInstance("X509");
					// Each "key" entry is a Base64 X.509 certificate; only its public key is kept.
					X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(pubKeyBytes));
					PublicKey publicKey = cert.getPublicKey();
					keyId = keyId+"_"+dclocation;
					zohoPublicKeyCache.put(keyId, publicKey);
				}
			}
			return zohoPublicKeyCache.get(pubKeyId);
		}
		catch(Exception ex){
			LOGGER.log(Level.WARNING, "Exception while verifying public key",	ex);
			return null;
		}
	}
	
	/**
	 * The token, info and certificate URLs all share the server base resolved by getServerURL for
	 * the given location.
	 */
	public static String getTokenURL(String dclocation) {
		return getServerURL(dclocation)+tokenUri;
	}
	
	public static String getInfoURL(String dclocation) {
		return getServerURL(dclocation)+infoUri;
	}
	
	public static String getCertURL(String dclocation) {
		return getServerURL(dclocation)+certURI;
	}
	
	/**
	 * Uses the location's URL only when the data-center info reports result "success" and lists
	 * that location. Otherwise, or on a JSON error, it falls back to the default IAM URL.
	 */
	public static String getServerURL(String dclocation) {
		JSONObject job = OAuthUserAction.getDclInfo();
		if (job != null && "success".equalsIgnoreCase(job.optString("result"))) {
			try {
				JSONObject locationjob = job.getJSONObject("locations"); 
				if (locationjob != null && locationjob.has(dclocation)) {
					String serverUrl = locationjob.getString(dclocation);
					if(serverUrl.endsWith("/")) {
						serverUrl = serverUrl.substring(0, serverUrl.lastIndexOf('/'));
					}
					return serverUrl;
				}
			} catch (JSONException e) {
				LOGGER.log(Level.WARNING,null,e);
			}
		}
		return Util.getIAMURL();
	}
}
