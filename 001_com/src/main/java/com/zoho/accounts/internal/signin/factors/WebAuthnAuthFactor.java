/*
 * Issues and checks WebAuthn assertion challenges for passkey primary sign-in, hardware-key second
 * factor and account recovery, using the registered credentials passed to the constructor. Each
 * flow pairs a generate method, which builds request options through generate and stores the
 * random challenge somewhere tied to that flow, with a verify method that reads the challenge back
 * and passes it to verify. The challenge lives in a cache entry keyed by user and digest, in the
 * auth token's details JSON, or in a recovery map keyed by session. verify checks the client data,
 * relying-party hash and signature from the resource object, returning null on success and a
 * failure status otherwise.
 */
package com.zoho.accounts.internal.signin.factors;

import co.nstant.in.cbor.CborException;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.webauthn.Algorithm;
import com.zoho.accounts.internal.webauthn.AuthenticatorData;
import com.zoho.accounts.internal.webauthn.CryptoUtil;
import com.zoho.accounts.internal.webauthn.WebauthnConst;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.util.ThreadLocalObjects;
import com.zoho.zat.guava.common.io.BaseEncoding;
import com.zoho.zat.guava.common.primitives.Bytes;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.math.ec.ECPoint;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebAuthnAuthFactor extends AuthFactor 
{
	private static final Logger LOGGER = Logger.getLogger(WebAuthnAuthFactor.class.getName());
	/**
	 * Registered credentials; generate lists every one as an allowed credential, while verify
	 * checks the signature, algorithm and counter against index 0 only. Null after the no-argument
	 * constructor, which makes generate return null.
	 */
	private AccountsProto.Account.User.YubikeyRegistrationData[] keyArray = null;
	/**
	 * Shared by all instances; each challenge draws 32 fresh bytes from it.
	 */
	static final SecureRandom RANDOM = new SecureRandom();
	static { 
	    // Registers BouncyCastle once per class load, which supplies the "ECDSA" KeyFactory that
	    // verify requests.
	    Security.addProvider(new BouncyCastleProvider());
	}
	public WebAuthnAuthFactor() {}
	public WebAuthnAuthFactor(HttpServletRequest request, User user, AccountsProto.Account.User.YubikeyRegistrationData key) 
	{
		// Wraps the single key in a one-element array and passes no resource object, so instances
		// built this way can generate options but have no assertion for verify to read.
		this(request,user,new AccountsProto.Account.User.YubikeyRegistrationData[] {key},null);
	}
	public WebAuthnAuthFactor(HttpServletRequest request, User user, AccountsProto.Account.User.YubikeyRegistrationData[] keyArrayIp, ResourceObject ro) 
	{
		super(ro,user,request);
		this.keyArray = keyArrayIp;
	}
	
	@Override
	public JSONObject generateForPrimaryAuthentication() throws IAMException 
	{
		String digest = getRequest().getParameter("digest");
		JSONObject response = generate(WebauthnConst.AuthenticatorKeyType.passkey);
		String challenge = (String) response.get("challenge");
		
		// The challenge is cached under the user's ZUID plus the request's digest parameter,
		// expiring after temp-token validity seconds times 1000 ms (for example 300 s becomes
		// 300000 ms). verifyPrimaryAuthentication must therefore receive the same digest.
		MemCacheKey mcKey = MemCacheConstants.getPasskeyVerifyKey(getUser().getZuid(), digest);
		(Util.cacheInternalAPI).upsertWithExpiry(MemCacheConstants.getOptionalPool(), mcKey, challenge, Util.getTempTokenValidity()*1000);
		return response;
	}
	
	@Override
	public JSONObject generateForReauthPrimaryAuthentication() throws IAMException 
	{
		return generateForPrimaryAuthentication();
	}
	@Override
	public IAMStatusCode.StatusCode verifyPrimaryAuthentication() throws IAMException {
		String digest = getRequest().getParameter("digest");
		MemCacheKey mcKey = MemCacheConstants.getPasskeyVerifyKey(getUser().getZuid(), digest);
		String challenge = (Util.cacheInternalAPI).getCache(MemCacheConstants.getOptionalPool(), mcKey);
		// A missing or invalid cached challenge fails at once without parsing the assertion.
		if(IAMUtil.isValid(challenge)) {
			IAMStatusCode.StatusCode status = verify(challenge, WebauthnConst.AuthenticatorKeyType.passkey);
			// On success the entry is overwritten with an empty string, so the issued challenge is
			// no longer held under that key.
			if(status == null) {
				(Util.cacheInternalAPI).upsertWithExpiry(MemCacheConstants.getOptionalPool(), mcKey, "", Util.getTempTokenValidity()*1000);
			}
			return status;
		}
		else {
			return IAMStatusCode.StatusCode.YUBIKEY_REQUEST_RESPONSE_VALIDATION_FAILED;
		}
	}
	@Override
	public IAMStatusCode.StatusCode verifyReauthPrimaryAuthentication() throws IAMException {
		return verifyPrimaryAuthentication();
	}
	@Override
	public JSONObject generateForSecondaryAuthentication(AccountsProto.Account.User.AuthToken authToken) throws IAMException 
	{
		
		JSONObject json = null;
		// Existing token details are kept and only the yubikey_signin entry is added or replaced,
		// so other data in the details survives.
		if(authToken.hasAuthTokenDetails() && IAMUtil.isValid(authToken.getAuthTokenDetails().getDetails())) {
			json = new JSONObject(authToken.getAuthTokenDetails().getDetails()); 
		}else {
			json = new JSONObject(); 
		}
		JSONObject response = generate(WebauthnConst.AuthenticatorKeyType.yubikey);
		json.put("yubikey_signin", (new JSONObject()).put("challenge", response.get("challenge"))); 
		
		// Persists the merged details on the auth token; verifySecondaryAuthentication later reads
		// the challenge back from these same details.
		RestProtoUtil.POSTonPUT(Accounts.getAuthTokenDetailsURI(authToken.getParent().getZaid(), authToken.getParent().getZuid(), authToken.getToken()), AccountsProto.Account.User.AuthToken.AuthTokenDetails.newBuilder().setDetails(json.toString()).build());
		return response;
	}
	
	@Override
	public IAMStatusCode.StatusCode verifySecondaryAuthentication(AccountsProto.Account.User.AuthToken at) throws IAMException 
	{
		// A null token or a token without details both yield null, which ends in the failure
		// status below.
		String details = at!=null ? (at.hasAuthTokenDetails() ? at.getAuthTokenDetails().getDetails() : null) : null;
		if(IAMUtil.isValid(details)) {
			JSONObject jDetails = new JSONObject(details);
			if(jDetails.has("yubikey_signin")) {
				String challenge = jDetails.optJSONObject("yubikey_signin").optString("challenge");
				return verify(challenge, WebauthnConst.AuthenticatorKeyType.yubikey);
			}
		}
		return IAMStatusCode.StatusCode.YUBIKEY_REQUEST_RESPONSE_VALIDATION_FAILED;
	}
	
	@Override
	public JSONObject generateForRecoveryAuthentication(AccountsInternalConst.AuthType authType) throws IAMException 
	{
		// Only AuthType.primary maps to passkey; every other auth type uses the yubikey key type.
		WebauthnConst.AuthenticatorKeyType akt = authType == AccountsInternalConst.AuthType.primary ? WebauthnConst.AuthenticatorKeyType.passkey : WebauthnConst.AuthenticatorKeyType.yubikey;
		JSONObject data = generate(akt);
		try {
			// The challenge goes into a recovery map keyed by the user's ZUID and the SHA-512 hex
			// of the thread-local "sid", under the field "challenge".
			Util.cacheInternalAPI.putStringInMap(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getAccountRecoveryKey(getUser().getZuid(), CodecUtil.sha512Hex((String)ThreadLocalObjects.getThreadLocal("sid"))), "challenge", data.getString("challenge"));
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception while updating redis data with yubikey challenge",e);
		}
		return data;
	}
	
	@Override
	public IAMStatusCode.StatusCode verifyRecoveryAuthentication(AccountsInternalConst.AuthType authType) throws IAMException 
	{
		WebauthnConst.AuthenticatorKeyType akt = authType == AccountsInternalConst.AuthType.primary ? WebauthnConst.AuthenticatorKeyType.passkey : WebauthnConst.AuthenticatorKeyType.yubikey;
		// Expects the thread-local "ar_data" map to carry the challenge under "challenge"; verify
		// turns any failure here into the failure status.
		String challenge = (String)((HashMap<String, String>)ThreadLocalObjects.getThreadLocal("ar_data")).get("challenge");
		return verify(challenge, akt);
	}
	
	public JSONObject generate(WebauthnConst.AuthenticatorKeyType keyType) throws IAMException 
    {
		JSONObject response = new JSONObject();
		// The returned challenge is standard Base64, while the client echoes it back in base64url;
		// verify compares decoded bytes, so the two alphabets never meet as strings.
		String challenge = generateRandomChallenge();
		response.put("challenge",challenge);
		String cookieDomain = IAMProxy.getIAMCookieDomain();
		// A cookie domain that begins with a dot loses only that first character to form the
		// relying-party id; verify derives the id the same way.
		String rpId = cookieDomain.startsWith(".") ? cookieDomain.substring(1) : cookieDomain;
		response.put("rpId",rpId);
		response.put("timeout", AccountsConfiguration.WEBAUTHN_VALIDATION_TIMEOUT.toLongValue());
		JSONArray allowCredentials = new JSONArray();
		if(keyArray != null) {
			for (AccountsProto.Account.User.YubikeyRegistrationData key : keyArray) {
				JSONObject registeredKey = new JSONObject();
				registeredKey.put("type", "public-key");
				// Key handles are stored base64url and re-encoded here as standard Base64 for the
				// "id" field.
				registeredKey.put("id",BaseEncoding.base64().encode(BaseEncoding.base64Url().decode(key.getKeyhandle())));
				if(IAMUtil.isValid(key.getTransports())) {
					JSONArray jA = new JSONArray();
					// Transports are stored as comma-separated integer codes; codes with no
					// matching AuthenticatorTransport are dropped, so a key may end with an empty
					// "transports" array.
					String[] arr = key.getTransports().split(",");
					for(String transPort : arr) {
						WebauthnConst.AuthenticatorTransport aT =  WebauthnConst.AuthenticatorTransport.getAuthenticatorTransport(IAMUtil.getInt(transPort));
						if(aT != null) {
							jA.put(aT.name());
						}
					}
					registeredKey.put("transports", jA);
				}
				allowCredentials.put(registeredKey);
			}
			response.put("allowCredentials", allowCredentials);
			response.put("authenticatorSelection", (new JSONObject()).put("authenticatorAttachment", "cross-platform").put("userVerification", "preferred"));
			// The server URL sent as the appid extension is the same value whose SHA-256 verify
			// accepts as an alternative relying-party hash.
			JSONObject extensions = (new JSONObject()).put("appid",Util.getServerUrl(getRequest()));
			response.put("extensions", extensions);
			return response;
		}
		else {
			LOGGER.log(Level.SEVERE, "Authenticator not registered");
			// The key type argument does not affect this path; with no keys the caller gets null.
			return null;
		}
			
    }
	
	/**
	 * Returns null when the assertion is valid and YUBIKEY_REQUEST_RESPONSE_VALIDATION_FAILED
	 * otherwise; every exception raised below, including the REST exceptions thrown for failed
	 * checks, is caught and converted to that status.
	 */
	public IAMStatusCode.StatusCode verify(String challenge, WebauthnConst.AuthenticatorKeyType keyType) throws IAMException {
		HttpServletRequest request = getRequest();
		try 
		{
			User user = getUser();
			String keyHandle = (String) getResourceObject().get("id"); 
			String type = (String) getResourceObject().get("type");
			JSONObject response = (JSONObject)getResourceObject().get("response");
			String clientDataResponse = response.getString("clientDataJSON");
			byte[] clientDataBytes = BaseEncoding.base64().decode(clientDataResponse);
			JSONObject clientData = new JSONObject(new String(clientDataBytes, StandardCharsets.UTF_8));
			String authenticatorData = response.getString("authenticatorData");
			byte[] authDataBytes = BaseEncoding.base64().decode(authenticatorData);
			String signature = response.getString("signature");
			byte[] signatureBytes = BaseEncoding.base64().decode(signature);
			String userHandle = response.getString("userHandle");
			// Decoded only to reject a malformed user handle
			BaseEncoding.base64().decode(userHandle);
			String responseChallege  = clientData.getString("challenge");
			// Only assertion client data with type "webauthn.get" is accepted, rejecting
			// registration responses.
			if(!"webauthn.get".equals(clientData.getString("type"))) {
				throw (new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)).setCustomErrorCode(IAMStatusCode.StatusCode.YUBIKEY_REQUEST_RESPONSE_VALIDATION_FAILED.getCode())
																	.setCustomErrorMessage(IAMStatusCode.StatusCode.YUBIKEY_REQUEST_RESPONSE_VALIDATION_FAILED.getMessage())
																	.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			
			// The stored challenge is decoded as standard Base64 and the echoed one as base64url,
			// and the raw bytes must match exactly.
			byte[] sessionChallenge = BaseEncoding.base64().decode(challenge);
			byte[] clientSessionChallenge = BaseEncoding.base64Url().decode(responseChallege);
			if(!Arrays.equals(sessionChallenge, clientSessionChallenge)) {
				throw (new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)).setCustomErrorCode(IAMStatusCode.StatusCode.YUBIKEY_REQUEST_RESPONSE_VALIDATION_FAILED.getCode())
																	.setCustomErrorMessage(IAMStatusCode.StatusCode.YUBIKEY_REQUEST_RESPONSE_VALIDATION_FAILED.getMessage())
																	.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			// The origin must equal the server URL string exactly.
			if(!Util.getServerUrl(request).equals(clientData.getString("origin"))) {
				throw (new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)).setCustomErrorCode(IAMStatusCode.StatusCode.YUBIKEY_REQUEST_RESPONSE_VALIDATION_FAILED.getCode())
																	.setCustomErrorMessage(IAMStatusCode.StatusCode.YUBIKEY_REQUEST_RESPONSE_VALIDATION_FAILED.getMessage())
																	.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			
			String cookieDomain = IAMProxy.getIAMCookieDomain();
			String rpId = cookieDomain.startsWith(".") ? cookieDomain.substring(1) : cookieDomain;
			byte[] rpIdHash = CryptoUtil.sha256Digest(rpId.getBytes(StandardCharsets.UTF_8));
			byte[] appIdHash = MessageDigest.getInstance("SHA-256").digest((Util.getServerUrl(getRequest())).getBytes());
			
			AuthenticatorData authData = AuthenticatorData.decode(authDataBytes);
			
			// The authenticator's RP ID hash may match either the SHA-256 of the relying-party id
			// or that of the appid URL; it fails only when it matches neither.
			if(!(Arrays.equals(authData.getRpIdHash(), rpIdHash)) && !(Arrays.equals(authData.getRpIdHash(), appIdHash))) {
				throw new IAMException(IAMException.IAMErrorCode.WEBAUTH006);
			}
			
			PublicKey pk = null;
			try 
			{
				// First treats the stored public key as a base64url-encoded point on secp256r1. If
				// that fails, it falls back to standard Base64 and CryptoUtil.getECPublicKey.
				X9ECParameters curve = SECNamedCurves.getByName("secp256r1");
				byte[] arr =  BaseEncoding.base64Url().decode(keyArray[0].getPublicKey());
				ECPoint point = curve.getCurve().decodePoint(arr);
				pk = KeyFactory.getInstance("ECDSA").generatePublic(new ECPublicKeySpec(point, new ECParameterSpec(curve.getCurve(), curve.getG(), curve.getN(), curve.getH())));
			}
			catch (Exception e) 
			{
				LOGGER.log(Level.WARNING,"@@@Exception while generating public key object keyHandle: {0} ", keyHandle);
				byte[] decodedPublicKey = BaseEncoding.base64().decode(keyArray[0].getPublicKey());
				pk = CryptoUtil.getECPublicKey(decodedPublicKey);
			}
			
			// The signed message is the raw authenticator data followed by the SHA-256 of the
			// client data JSON bytes.
			byte[] clientDataHash = CryptoUtil.sha256Digest(clientDataBytes);
			byte[] signedBytes;
			
			try 
			{
				signedBytes = Bytes.concat(authDataBytes, clientDataHash);
			} 
			catch (NullPointerException e) 
			{
				try 
				{
					signedBytes = Bytes.concat(authData.encode(), clientDataHash);
				} 
				catch (CborException e1) 
				{
					throw new IAMException("Authenticator data invalid");
				}
			}

	        String signatureAlgorithm;
	        try 
	        {
	        	// Takes the algorithm stored with the first key; any decode error falls back to
	        	// SHA256withECDSA.
	        	signatureAlgorithm = Algorithm.decode(keyArray[0].getSignatureAlgorithm()).getBaseSignatureAlgorithm().getJavaAlgorithm();
	        }
	        catch (Exception e)
	        {
	        	signatureAlgorithm = "SHA256withECDSA";
	        }
	        
	        boolean verifyResult = CryptoUtil.verifySignature(pk, signedBytes, signatureBytes, signatureAlgorithm);
			
			if (!verifyResult) {
				throw new IAMException("Signature invalid");
			}
			
			// The counter is checked and persisted only for the yubikey type and only outside
			// read-only mode. The new count must be strictly greater than the stored one: stored 5
			// and received 6 saves 6, while received 5 fails.
			if(!Util.isReadOnlyMode() && keyType == WebauthnConst.AuthenticatorKeyType.yubikey) {
				int signCount = authData.getSignCount();
		        if(Integer.compare(authData.getSignCount(), keyArray[0].getCounter()) > 0) {
		        	Accounts.getYubikeyRegistrationDataURI(user.getZaid(),user.getZuid(), keyArray[0].getYubikeyId()).PUT(AccountsProto.Account.User.YubikeyRegistrationData.newBuilder().setCounter(signCount).build());
		        }
		        else {
		        	throw new IAMException("Sign count invalid"); 
		        }
			}
			// Null is the success signal that callers such as verifyPrimaryAuthentication test
			// for.
			return null;
		} 
		catch(Exception e) 
		{
			LOGGER.log(Level.WARNING,"Exception while verifying yubikey",e);
			return IAMStatusCode.StatusCode.YUBIKEY_REQUEST_RESPONSE_VALIDATION_FAILED;
		}
	}
	
	public static String generateRandomChallenge() {
		// 32 random bytes encode to a 44-character Base64 string ending in one "=" padding
		// character.
		byte[] randomBytes = new byte[32];
		RANDOM.nextBytes(randomBytes);
		return BaseEncoding.base64().encode(randomBytes);
	}
	
	@Override
	public JSONObject toJson() {
		// This factor supplies no JSON representation.
		return null;
	}
	@Override
	public AccountsConstants.MFAPreference getMFASigninMode() {
		// Sign-in and recovery audit modes are fixed for this factor regardless of the key type
		// used.
		return AccountsConstants.MFAPreference.HARDWARE_KEY;
	}
	@Override
	public AccountsConstants.RecoveryAuditData getRecoveryMode() {
		return AccountsConstants.RecoveryAuditData.PASSKEY;
	}
	@Override
	public AccountsConstants.SignInPrimaryModes getPrimarySigninMode() {
		return AccountsConstants.SignInPrimaryModes.PASSKEY;
	}
}
