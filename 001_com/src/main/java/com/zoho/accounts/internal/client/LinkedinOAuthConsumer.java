/*
 * Signs a user in through LinkedIn's OAuth 2.0 authorization-code flow. getClientRequest builds
 * the authorization redirect. On return, getClientAccessToken exchanges the "code" parameter for
 * tokens and then takes one of two paths: it verifies the OpenID Connect id_token (getJsonFromJWT,
 * verifySignature, getPublickey), or, when scopes are configured, it calls the profile and email
 * APIs with the access token. The resulting identifier and email select the local user, first by
 * OpenID link and then by email. Instance state filled during that call is read later by
 * getUserDetails, so getClientAccessToken must run first on the same instance.
 */
package com.zoho.accounts.internal.client;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.actions.client.ClientOpenIDConsumer;
import com.zoho.accounts.internal.AuthenticationUtil;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.ResourceException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkedinOAuthConsumer extends ClientOpenIDConsumer {

  private static String oauthProviderUrl = "https://www.linkedin.com/oauth/v2/authorization";
  private static String tokenUrl = "https://www.linkedin.com/oauth/v2/accessToken";
  /**
   * Default scope, used only when no provider scopes are configured; it asks for an id_token,
   * which selects the id_token path in getClientAccessToken.
   */
  private static String scope = "openid profile email";

  private static final String USERINFO_URL = "https://api.linkedin.com/v2/userinfo";
  /**
   * Static, so it is shared by every instance; maps a JWKS key id to its public key and is filled
   * in bulk by getPublickey.
   */
  private static Map<String,PublicKey> linkedInPublicKeyCache = new HashMap();

  /**
   * Verified id_token claims; set only on the id_token path and preferred by getUserDetails.
   */
  private JSONObject idTokenPayLoad = null;
  private static String infoUrl = "https://api.linkedin.com/v2/me";
  /**
   * Set only on the configured-scope path; getUserDetails checks it before reading combinedResp.
   */
  private String accessToken = "";
  /**
   * Profile response with the first email address merged in under "email".
   */
  JSONObject combinedResp;

  public static final Logger LOGGER = Logger.getLogger(LinkedinOAuthConsumer.class.getName());

  /**
   * This method shall be used to get user details with the given code
   * */
  @Override
  public ClientFederatedConsumerDetails getClientAccessToken(String zaid) throws IAMException {

    // Without a valid code no request is made and the method falls through to return null.
    String code = request.getParameter("code");

    if (Util.isValid(code)) {
      String requestParams = "";
      requestParams += "code=" + code;
      requestParams += "&client_id=" + getClientID(ClientFederatedDetails.LINKEDIN.getProviderPrefix());
      requestParams += "&client_secret=" + getClientSecret(ClientFederatedDetails.LINKEDIN.getProviderPrefix());
      // The redirect URI is encoded because it contains URL characters of its own.
      requestParams += "&redirect_uri=" + Util.encode(getRedirectURL());
      requestParams += "&grant_type=authorization_code";

      String responseObj = CSUtil.connectAndPost(tokenUrl, requestParams);
      JSONObject jsonResponse = Util.convertToJson(responseObj);

      ClientFederatedConsumerDetails userDetails = new ClientFederatedConsumerDetails();
      userDetails.setIdProviderResponse(jsonResponse);

      try {
      // Mirrors getClientRequest: a null scope setting means the default OpenID scope was
      // requested, so the token response carries an id_token.
      String oldScopes = getScopes(ClientFederatedDetails.LINKEDIN.getProviderPrefix());
      if (oldScopes == null) {
          validateIdTokenPayload(zaid, jsonResponse.getString("id_token"));
          userDetails.setEmailAddress(idTokenPayLoad.getString("email"));
          userDetails.setOpenId(idTokenPayLoad.getString("sub"));
      } else {
        setConsumerDetails(jsonResponse, userDetails);
      }

        // An account already linked to this OpenID identifier wins; only if none exists is the
        // user looked up by email, and isEmailUser tells setUser which match was used.
        AccountsProto.Account.User user = AuthenticationUtil.getOpenIdUser(zaid, userDetails.getOpenId());
        boolean isEmailUser = false;
        if (user == null) {
          user = AuthenticationUtil.getUserWithSubResourceForClient(zaid, userDetails.getEmailAddress(), true);
          isEmailUser = true;
        }
        userDetails.setUser(user, isEmailUser);

        return userDetails;
    }
    catch (JSONException e) {
      // A missing id_token, email, sub or id key raises JSONException and is reported as Z101.
      LOGGER.log(Level.SEVERE, "Exception while getting LinkedIn id_token from json", e);
      throw new IAMException(IAMException.IAMErrorCode.Z101);
    }
    catch (ResourceException e) {
      LOGGER.log(Level.SEVERE, "Exception while getting JSON from JWT", e);
      // A ResourceException is logged and yields null instead of an exception.
      return null;
    }
  }
    return null;
}

  private void setConsumerDetails(JSONObject jsonResponse, ClientFederatedConsumerDetails userDetails) {
    accessToken = (String) jsonResponse.get("access_token");
    Map<String, String> header = new HashMap();
    header.put("Authorization", "Bearer " + accessToken);
    // The same bearer header authorizes this profile call and the email call below.
    String respString = CSUtil.connectAndGet(infoUrl+"?projection=(id,firstName,lastName,profilePicture(displayImage~:playableStreams))", 3000, header);
    combinedResp = new JSONObject(respString);
    // The email endpoint is configurable; only the first element's handle is read.
    String emailResp =CSUtil.connectAndGet(AccountsConfiguration.getConfiguration("linkedin.oauth2.email.url","https://api.linkedin.com/v2/emailAddress")+"?q=members&projection=(elements*(handle~))", 3000, header);
    JSONObject jobj =  new JSONObject(emailResp);
    JSONArray elements = jobj.optJSONArray("elements");
    if(elements != null && elements.length() > 0) {
      JSONObject element = elements.optJSONObject(0);
      if(element != null) {
        JSONObject handle = element.optJSONObject("handle~");
        // putOpt skips null values, so a missing handle leaves "email" absent and getString below
        // throws JSONException, which the caller maps to Z101.
        combinedResp.putOpt("email", handle != null ? handle.optString("emailAddress") : null);
      }
    }

    userDetails.setEmailAddress(combinedResp.getString("email"));
    userDetails.setOpenId(combinedResp.getString("id"));
  }

  /**
   * This method shall be used to Redirect to the linkedInSignin page based on the clientId and scope
   * */
  @Override
  public String getClientRequest() {
    String oauthRedirectUrl = oauthProviderUrl;

    oauthRedirectUrl += "?response_type=code&client_id=" + getClientID(ClientFederatedDetails.LINKEDIN.getProviderPrefix());
    String oldScopes = getScopes(ClientFederatedDetails.LINKEDIN.getProviderPrefix());
    if (oldScopes != null) {
      // Configured scopes replace the default entirely, which also decides the response path taken
      // in getClientAccessToken.
      oauthRedirectUrl += "&scope=" + Util.encode(oldScopes);
      }
    else {
      oauthRedirectUrl += "&scope=" + Util.encode(scope);
    }

    oauthRedirectUrl += "&redirect_uri=" + Util.encode(getRedirectURL());
    oauthRedirectUrl += "&state=" + getState();
    return oauthRedirectUrl;
  }

  /**
   * This method shall be used to validate the JWT recieved from LinkedIn
   * */
  public void validateIdTokenPayload(String zaid, String idToken) throws IAMException {
    // getJsonFromJWT throws on a malformed token, a missing kid or a failed signature, so the
    // claims below are only checked on a verified token.
    idTokenPayLoad = getJsonFromJWT(idToken);

    // exp is in seconds, hence the division of the millisecond clock. For example, exp 1000 passes
    // at 999500 ms (999 s) but is rejected with JWT105 at 1001000 ms (1001 s). An exp equal to the
    // current second still passes.
    Long exp = Long.parseLong(idTokenPayLoad.optString("exp"));
    if (exp != null && exp >= System.currentTimeMillis()/1000) {
      //OK
    }
    else {
      throw new IAMException(IAMException.IAMErrorCode.JWT105);
    }
    String aud = idTokenPayLoad.optString("aud");
    // The audience must equal the configured client id exactly, otherwise JWT101.
    if (aud == null || !aud.equals(getClientID(ClientFederatedDetails.LINKEDIN.getProviderPrefix()))) {
      throw new IAMException(IAMException.IAMErrorCode.JWT101);
    }
  }

  public static JSONObject getJsonFromJWT(String jwtString) throws IAMException {
    try {
      // split takes a regex, where a bare "." would match any character. The three pieces are
      // header, payload and signature.
      String[] pieces = jwtString.split(Pattern.quote("."));
      if (pieces.length != 3) {
        throw new IAMException(IAMException.IAMErrorCode.JWT101);
      }
      byte[] decodedHeader = CodecUtil.BASE64_DECODE(pieces[0]);
      String jsonHeaderStr = new String(decodedHeader, "UTF-8");
      JSONObject jsonHeader = new JSONObject(jsonHeaderStr);
      // kid selects which JWKS key verifies the signature.
      if (!jsonHeader.has("kid")) {
        LOGGER.log(Level.WARNING, "Kid from LinkedIn not found {0}", new Object[]{jsonHeaderStr});
        throw new IAMException(IAMException.IAMErrorCode.JWT115);
      }
      // The signed input is the still-encoded header and payload joined by a dot, not the decoded
      // JSON.
      boolean isSignatureVerified = verifySignature(jsonHeader.getString("kid"), pieces[2], pieces[0]+"."+pieces[1]);
      if (!isSignatureVerified) {
        throw new IAMException(IAMException.IAMErrorCode.JWT108);
      }
      // The payload is decoded only after the signature has passed.
      byte[] decodedPayLoad = CodecUtil.BASE64_DECODE(pieces[1]);
      String jsonPayloadStr = new String(decodedPayLoad, "UTF-8");
      return new JSONObject(jsonPayloadStr);
    }
    catch (UnsupportedEncodingException e) {
      LOGGER.log(Level.WARNING, "Exception while converting byte array to string", e);
      throw new IAMException(IAMException.IAMErrorCode.Z101, e);
    }
    catch (JSONException e) {
      LOGGER.log(Level.WARNING, "Exception while getting JSON from JWT", e);
      throw new IAMException(IAMException.IAMErrorCode.Z101, e);
    }
  }

  public static boolean verifySignature(String pubKeyId, String signFromJwt, String headerPayloadStr) {
    try {
      // A null key from getPublickey makes initVerify throw, and the catch turns that into false,
      // so any failure counts as unverified.
      PublicKey publicKey = getPublickey(pubKeyId);
      // The algorithm is fixed to SHA256withRSA, the RS256 scheme of JWT.
      Signature signature = Signature.getInstance("SHA256withRSA");
      signature.initVerify(publicKey);
      signature.update(headerPayloadStr.getBytes());
      byte[] sigToVerify = CodecUtil.BASE64_DECODE(signFromJwt);
      return signature.verify(sigToVerify);
    } catch(Exception ex) {
      LOGGER.log(Level.WARNING, "Exception while verifying public key", ex);
      return false;
    }
  }

  public static PublicKey getPublickey (String pubKeyId) {
    try {
      // On a miss the whole key set is fetched and every key in it is cached. A kid still absent
      // afterwards returns null, and the next call fetches again.
      if (!linkedInPublicKeyCache.containsKey(pubKeyId)) {
        String linkedInJWKSUrl = AccountsConfiguration.getConfiguration("linkedin.jwks.url", "https://www.linkedin.com/oauth/openid/jwks");
        LOGGER.log(Level.INFO, "Loading certificate from {0}", new Object[] {linkedInJWKSUrl});
        String jwksString = CSUtil.connectAndGet(linkedInJWKSUrl);
        JSONObject jwksJson = new JSONObject(jwksString);
        JSONArray keys = jwksJson.getJSONArray("keys");
        for (int i = 0 ; i < keys.length(); i++) {
          JSONObject keyJson = keys.getJSONObject(i);

          String keyType = keyJson.getString("kty");
          String keyId = keyJson.getString("kid");
          String keyValue = keyJson.getString("n");
          String exponentValue = keyJson.getString("e");

          // kty names the JCA algorithm, for example "RSA"; n and e are the encoded modulus and
          // exponent.
          KeyFactory keyFactory = KeyFactory.getInstance(keyType);
          // Signum 1 keeps the value positive even when the top byte has its high bit set: a
          // leading byte 0x80 reads as 128, not -128.
          BigInteger modulus = new BigInteger(1, CodecUtil.BASE64_DECODE(keyValue));
          BigInteger exponent = new BigInteger(1, CodecUtil.BASE64_DECODE(exponentValue));

          PublicKey publicKey = keyFactory.generatePublic(new RSAPublicKeySpec(modulus, exponent));
          linkedInPublicKeyCache.put(keyId, publicKey);
        }
      }
      return linkedInPublicKeyCache.get(pubKeyId);
    } catch(Exception ex) {
      LOGGER.log(Level.WARNING, "Exception while verifying public key", ex);
      return null;
    }
  }

  @Override
  public Map<String, String> getUserDetails() {
    Map<String, String> userMap = new HashMap<>();
    // Claims from a verified id_token take priority; profile data is used only when the
    // access-token path ran instead.
    if(idTokenPayLoad != null) {
    userMap.put("name", idTokenPayLoad.optString("name"));
    userMap.put("first_name", idTokenPayLoad.optString("given_name"));
    userMap.put("last_name", idTokenPayLoad.optString("family_name"));
    userMap.put("email", idTokenPayLoad.optString("email"));
    userMap.put("email_verified", idTokenPayLoad.optString("email_verified"));
    userMap.put("uid", idTokenPayLoad.optString("sub"));
    }
    else if(Util.isValid(accessToken) && combinedResp != null){
      setUserDetails(userMap);
    }
    // Returns null rather than an empty map when neither path produced data, for example before
    // getClientAccessToken or after it failed.
    return userMap.size() > 0 ? userMap : null;
  }

  private void setUserDetails(Map<String, String> userMap) {
    if(combinedResp.has("id")) {
      userMap.put("uid", combinedResp.optString("id"));
    }
    if(combinedResp.has("firstName")) {
      // Only the en_US localized name is read.
      userMap.put("first_name", combinedResp.optJSONObject("firstName").optJSONObject("localized").optString("en_US"));
    }
    if(combinedResp.has("lastName")) {
      userMap.put("last_name", combinedResp.optJSONObject("lastName").optJSONObject("localized").optString("en_US"));
    }
    if(combinedResp.has("profilePicture")) {
      JSONObject profilePicture = combinedResp.optJSONObject("profilePicture");
      JSONObject displayImage = profilePicture.optJSONObject("displayImage~");
      if(displayImage != null) {
        JSONArray elements = displayImage.optJSONArray("elements");
        // At least two image variants are required and the last is used; with four elements, index
        // 3 supplies the first identifier as the picture URL.
        if(elements != null && elements.length() > 1) {
          JSONObject lastElement = elements.optJSONObject(elements.length() - 1);
          if(lastElement != null) {
            JSONArray identifiers = lastElement.optJSONArray("identifiers");
            if(identifiers != null) {
              JSONObject identifier = identifiers.optJSONObject(0);
              if(identifier.has("identifier")) {
                userMap.put("picture_url", identifier.optString("identifier"));
              }
            }
          }
        }

      }
    }
    // Present only when setConsumerDetails found an email handle.
    if(combinedResp.has("email")) {
      userMap.put("email", combinedResp.optString("email"));
    }
  }
}
