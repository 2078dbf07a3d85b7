/*
 * Implements the WebAuthn sign-in factor for both passkeys and hardware keys: each generate method
 * builds request options with a fresh random challenge and saves that challenge in a store tied to
 * its flow, and the matching verify method reads it back and checks the browser's signed
 * assertion. The stores differ by flow: a memcache pool keyed by user and "digest" for primary
 * sign-in, the reauth temp JSON, the thread-local redis temp token for secondary sign-in, and the
 * thread-local "ar_data" map for recovery. A generate call must therefore come before its verify
 * call in the same flow. The keyArray registrations are shared by both steps. Passkey registration
 * runs separately, through generateChallenge and then verifyChallenge.
 */
package com.zoho.accounts.internal.signin.factors;

import static com.adventnet.iam.IAMException.IAMErrorCode.WEBAUTH001;
import static com.adventnet.iam.IAMException.IAMErrorCode.WEBAUTH002;
import static com.adventnet.iam.IAMException.IAMErrorCode.WEBAUTH003;
import static com.adventnet.iam.IAMException.IAMErrorCode.WEBAUTH004;
import static com.adventnet.iam.IAMException.IAMErrorCode.WEBAUTH006;
import static com.adventnet.iam.IAMException.IAMErrorCode.WEBAUTH007;
import static com.adventnet.iam.IAMException.IAMErrorCode.WEBAUTH008;
import static com.adventnet.iam.IAMException.IAMErrorCode.WEBAUTH010;
import static com.adventnet.iam.IAMException.IAMErrorCode.Z101;
import static com.adventnet.iam.IAMException.IAMErrorCode.Z102;

import co.nstant.in.cbor.CborException;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.AuthFactorUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.AccountsConstants.RecoveryAuditData;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.reauth.ReauthUtil;
import com.zoho.accounts.internal.signin.AuthModesManager;
import com.zoho.accounts.internal.util.AccountsInternalConst.AuthType;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.WebAuthnUtil;
import com.zoho.accounts.internal.webauthn.Algorithm;
import com.zoho.accounts.internal.webauthn.AuthenticatorData;
import com.zoho.accounts.internal.webauthn.CryptoUtil;
import com.zoho.accounts.internal.webauthn.WebauthnConst;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ErrorCode;
import com.zoho.resource.ResourceException;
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
import java.util.List;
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

// authenticators_data,clientdata,signature are base64 encoded and keyhandle is base64 url encoded

public class WebAuthnAuthFactor extends AuthFactor{

	private static final Logger LOGGER = Logger.getLogger(WebAuthnAuthFactor.class.getName());
	/**
	 * Registered credentials for this user. generate lists every one of them in allowCredentials,
	 * but verify reads only element 0 for the public key, algorithm, counter and id. The
	 * no-argument and ResourceObject-only constructors leave it null.
	 */
	private AccountsProto.Account.User.YubikeyRegistrationData[] keyArray = null;

	/**
	 * One shared SecureRandom serves every instance; generateRandomChallenge draws 32 bytes from
	 * it per challenge.
	 */
	static final SecureRandom RANDOM = new SecureRandom();

	static {
		// Runs once when the class loads, so the BouncyCastle provider is available for the
		// "ECDSA" KeyFactory lookup and the BouncyCastle key specs used in verify.
		Security.addProvider(new BouncyCastleProvider());
	}

	public  WebAuthnAuthFactor() {
	}

	/**
	 * Wraps a single registration and passes a null resource object, so an instance built this way
	 * carries no client response for verify to read.
	 */
	public WebAuthnAuthFactor(HttpServletRequest request, User user, AccountsProto.Account.User.YubikeyRegistrationData key) {
		this(request, user, new AccountsProto.Account.User.YubikeyRegistrationData[]{key}, null);
	}

	public WebAuthnAuthFactor(HttpServletRequest request, User user, AccountsProto.Account.User.YubikeyRegistrationData[] keyArray, ResourceObject resourceObject) {
		super(resourceObject,user,request);
		this.keyArray = keyArray;
	}

	public WebAuthnAuthFactor(ResourceObject resourceObject, User user, HttpServletRequest request)  {
		super(resourceObject, user, request);
	}

	/**
	 * Picks which registration to offer. Primary sign-in and fallback reauth look up the
	 * passkey-type record, but only when allowed modes are set, there is no allow list, or the
	 * allow list holds the passkey preference's db value as a string. Every other auth type looks
	 * up the hardware-key record. The result is a one-element array, or null when no record was
	 * fetched.
	 */
	@Override
	public AuthFactor[] getAuthFactors(AuthModesManager modesManager) throws IAMException{

		AccountsProto.Account.User.YubikeyRegistrationData yrd = null;
		if(modesManager.getAuthType() == AuthType.primary || modesManager.isFallBackReauthMode()){
			List<String> allowList = modesManager.getAllowedList();
			// do not check for allowedlist in case of hasAllowedModes for normal signin
			if(modesManager.hasAllowedModes() || allowList == null || allowList.contains(""+AccountsConstants.MFAPreference.PASSKEY.dbValue())) {
				// The GET result is cast to a single registration record, so only one key ever
				// reaches keyArray from this path.
				yrd = (AccountsProto.Account.User.YubikeyRegistrationData) RestProtoUtil.GET(Accounts.getYubikeyRegistrationDataURI(modesManager.getUser().getZaid(), modesManager.getUser().getZuid()).getQueryString().
						setCriteria(new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, WebauthnConst.AuthenticatorKeyType.passkey.getIntValue())).build());

			}
		}
		else{
			yrd = (AccountsProto.Account.User.YubikeyRegistrationData) RestProtoUtil.GET(Accounts.getYubikeyRegistrationDataURI(modesManager.getUser().getZaid(), modesManager.getUser().getZuid()).getQueryString().
					setCriteria(new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, WebauthnConst.AuthenticatorKeyType.yubikey.getIntValue())).build());
		}
		if(yrd != null)	{
			return new WebAuthnAuthFactor[]{new WebAuthnAuthFactor(modesManager.getRequest(), modesManager.getUser(), yrd)};
		}
		return null;
	}

	/**
	 * The "digest" request parameter ties the challenge to a sign-in attempt.
	 * verifyPrimaryAuthentication must receive the same digest for the same user, or it will not
	 * find the cached challenge.
	 */
	@Override
	public JSONObject generateForPrimaryAuthentication() throws IAMException {
		String sessionId = getRequest().getParameter("digest");
		JSONObject response = generate(WebauthnConst.AuthenticatorKeyType.passkey);
		String challenge = (String) response.get("challenge");
		MemCacheKey memCacheKey = MemCacheConstants.getPasskeyVerifyKey(getUser().getZuid(), sessionId);
		// The expiry is the temp-token validity multiplied by 1000, so a validity of 300 gives
		// 300000.
		Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.getOptionalPool(),memCacheKey,challenge,Util.getTempTokenValidity() * 1000);

		return response;
	}

	/**
	 * Used only when the first registered key is a hardware key. Its challenge then goes under
	 * "yub_reauth" in the reauth temp JSON. Any other case, and any exception raised here (which
	 * is logged), falls back to the passkey primary flow.
	 */
	@Override
	public JSONObject generateForReAuthentication() throws IAMException {
		if(keyArray != null && keyArray.length > 0 && keyArray[0].getKeyType() == WebauthnConst.AuthenticatorKeyType.yubikey.getIntValue()) {
			try {
				MemCacheKey memCacheKey = ReauthUtil.getReauthTempDataKey();
				String jsonStr = Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX,memCacheKey);
            	JSONObject json = Util.convertToJson(jsonStr);
				if(json == null) {
					json = new JSONObject();
				}
				JSONObject response = generate(WebauthnConst.AuthenticatorKeyType.yubikey);
				// Writes into the existing reauth JSON rather than a new object, so other entries
				// already cached under the same key are kept.
				json.put("yub_reauth",new JSONObject().put("challenge", response.get("challenge")));
				Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.USER_AUX, memCacheKey, json.toString(),Util.getTempTokenValidity() * 1000);
            	return response;
			} catch (Exception ex) {
				LOGGER.log(Level.SEVERE, "Error while generating Yubikey data :: ", ex);
			} 
		}
		return generateForPrimaryAuthentication();
	}

	public JSONObject generateForPrimaryModeConfiguration() throws Exception {
		return generateChallenge();
	}

	/**
	 * A missing or expired challenge yields the failure status without looking at the client
	 * response at all.
	 */
	@Override
	public StatusCode verifyPrimaryAuthentication() throws  IAMException {
		String sessionId = getRequest().getParameter("digest");
		MemCacheKey memCacheKey = MemCacheConstants.getPasskeyVerifyKey(getUser().getZuid(), sessionId);
		String challenge =Util.cacheInternalAPI.getCache(MemCacheConstants.getOptionalPool(),memCacheKey);
		if(IAMUtil.isValid(challenge)) {
			return verify(challenge, WebauthnConst.AuthenticatorKeyType.passkey);
		}
		return StatusCode.YUBIKEY_REQUEST_RESPONSE_VALIDATION_FAILED;
	}

	/**
	 * Mirrors generateForReAuthentication: a hardware key is checked against the "yub_reauth"
	 * challenge. If the cached JSON is absent, it falls to the passkey path. If the JSON lacks
	 * "yub_reauth", optJSONObject returns null and the resulting exception is logged before the
	 * same fallback runs.
	 */
	@Override
	public StatusCode verifyReAuthentication() throws  IAMException {
		if(keyArray != null && keyArray.length > 0 && keyArray[0].getKeyType() == WebauthnConst.AuthenticatorKeyType.yubikey.getIntValue()) {
			try {
				MemCacheKey memCacheKey = ReauthUtil.getReauthTempDataKey();
				String jsonStr = Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX,memCacheKey);
				if(IAMUtil.isValid(jsonStr)) {
            		JSONObject json = Util.convertToJson(jsonStr);
					String challenge = json.optJSONObject("yub_reauth").optString("challenge");
					return verify(challenge, WebauthnConst.AuthenticatorKeyType.yubikey);
				} 
			} catch (Exception ex) {
				LOGGER.log(Level.SEVERE, "Error while generating Yubikey data :: ", ex);
			} 
		}
		return verifyPrimaryAuthentication();
	}

	/**
	 * Adds the challenge under "yubikey_signin" to the redis temp token that this request's
	 * thread-local holds, then writes the token back. A failed write is logged and rethrown as
	 * Z101, so the caller never receives options whose challenge was not stored.
	 */
	@Override
	public JSONObject generateForSecondaryAuthentication() throws IAMException{
		JSONObject json = CSPersistenceAPIImpl.getTempTokenDetailFromThreadLocal();
		if(json == null){
			json = new JSONObject();
		}
		JSONObject response = generate(WebauthnConst.AuthenticatorKeyType.yubikey);
		json.put("yubikey_signin",new JSONObject().put("challenge", response.get("challenge")));
		try {
			CSPersistenceAPIImpl.updateRedisTempToken(getUser(),json);
		} catch (Exception e) {

			LOGGER.log(Level.WARNING, "Exception while updating cache data", e);
			throw new IAMException(Z101,e);
		}
		return response;
	}

	/**
	 * Fails with the validation status when the thread-local temp token is absent or has no
	 * "yubikey_signin" entry.
	 */
	@Override
	public StatusCode verifySecondaryAuthentication() throws IAMException {
		JSONObject jDetails = CSPersistenceAPIImpl.getTempTokenDetailFromThreadLocal();
		if(jDetails != null && jDetails.has("yubikey_signin")) {
			String challenge = jDetails.optJSONObject("yubikey_signin").optString("challenge");
			return verify(challenge, WebauthnConst.AuthenticatorKeyType.yubikey);
		}
		return StatusCode.YUBIKEY_REQUEST_RESPONSE_VALIDATION_FAILED;
	}

	/**
	 * Primary recovery uses a passkey and any other auth type a hardware key. The challenge is put
	 * into the thread-local "ar_data" map. If that step fails, it is only logged and the options
	 * are still returned.
	 */
	@Override
	public JSONObject generateForRecoveryAuthentication(AuthType authType) throws IAMException {
		WebauthnConst.AuthenticatorKeyType akt = AuthType.primary == authType ? WebauthnConst.AuthenticatorKeyType.passkey : WebauthnConst.AuthenticatorKeyType.yubikey;
		JSONObject data = generate(akt);
		try{
			@SuppressWarnings("unchecked")
			HashMap<String, String> arData = (HashMap<String, String>) ThreadLocalObjects.getThreadLocal("ar_data");
			arData.put("challenge",data.getString("challenge"));
		}catch(Exception e){
			LOGGER.log(Level.WARNING,"Exception while updating redis data with yubikey challenge",e);
		}
		return data;
	}

	/**
	 * Reads the challenge from the same thread-local "ar_data" map that
	 * generateForRecoveryAuthentication filled, choosing the key type by the same rule.
	 */
	@Override
	public StatusCode verifyRecoveryAuthentication(AuthType authType) throws IAMException {
		WebauthnConst.AuthenticatorKeyType akt = authType == AuthType.primary ? WebauthnConst.AuthenticatorKeyType.passkey : WebauthnConst.AuthenticatorKeyType.yubikey;
		@SuppressWarnings("unchecked")
		String challenge = ((HashMap<String, String>) ThreadLocalObjects.getThreadLocal("ar_data")).get("challenge");
		return verify(challenge, akt);
	}


	/**
	 * Builds WebAuthn get-options JSON: the challenge, the rpId, the configured timeout, and
	 * allowCredentials taken from keyArray. The keyType argument is not read here. Returns null
	 * when keyArray is null.
	 */
	public JSONObject generate(WebauthnConst.AuthenticatorKeyType keyType) throws IAMException {
		JSONObject response = new JSONObject();
		String challenge = generateRandomChallenge();
		response.put("challenge", challenge);
		String cookieDomain = IAMProxy.getIAMCookieDomain();
		// The relying-party id is the IAM cookie domain without its leading dot, e.g.
		// ".example.com" becomes "example.com". verify recomputes it the same way.
		String rpId = cookieDomain.startsWith(".") ? cookieDomain.substring(1) : cookieDomain;
		response.put("rpId", rpId);
		response.put("timeout", AccountsConfiguration.WEBAUTHN_VALIDATION_TIMEOUT.toLongValue());
		JSONArray allowCredentials = new JSONArray();
		if (keyArray != null) {
			for (AccountsProto.Account.User.YubikeyRegistrationData key : keyArray) {
				JSONObject registeredKey = new JSONObject();
				registeredKey.put("type", "public-key");
				// Key handles are stored base64url and sent as standard base64; e.g. stored "-_8="
				// is sent as "+/8=" (the same bytes 0xFB 0xFF).
				registeredKey.put("id", BaseEncoding.base64().encode(BaseEncoding.base64Url().decode(key.getKeyhandle())));
				if(IAMUtil.isValid(key.getTransports())) {
					JSONArray jA = new JSONArray();
					// Transports are stored as comma-separated integer codes, e.g. "1,3". Each
					// code maps to an enum name, and a code with no matching transport is skipped.
					String[] arr = key.getTransports().split(",");
					for(String transPort : arr) {
						WebauthnConst.AuthenticatorTransport aT = WebauthnConst.AuthenticatorTransport.getAuthenticatorTransport(IAMUtil.getInt(transPort));
						if(aT != null) {
							jA.put(aT.name());
						}
					}
					registeredKey.put("transports", jA);
				}
				allowCredentials.put(registeredKey);
			}
			response.put("allowCredentials",allowCredentials);

			// Requests a cross-platform authenticator with user verification "preferred", meaning
			// the authenticator is not required to verify the user.
			response.put("authenticatorSelection", new JSONObject().put("authenticatorAttachment", "cross-platform").put("userVerification", "preferred"));

			// The appid extension carries the server URL. verify also accepts an rpIdHash equal to
			// the SHA-256 of that same URL.
			JSONObject extensions = new JSONObject().put("appid", Util.getServerUrl(getRequest()));
			response.put("extensions", extensions);
		} else {
			LOGGER.log(Level.SEVERE, "Authenticator not registered");
			return null;
		}

		return response;
	}

	/**
	 * Checks the assertion held in the resource object: the clientData type, the challenge bytes,
	 * the origin, the rpIdHash, and the signature against the first registered key. For hardware
	 * keys outside read-only mode it also checks the sign counter and stores the new value. It
	 * returns null on success. Every exception thrown inside, including the ICRESTException and
	 * IAMException raised here, is caught and turned into the validation-failed status.
	 */
	public StatusCode verify(String challenge, WebauthnConst.AuthenticatorKeyType keyType)  throws IAMException{
		HttpServletRequest request = getRequest();
		try{
			User user = getUser();
			String keyHandle = (String) getResourceObject().get("id");
			String type = (String) getResourceObject().get("type");
			JSONObject response = (JSONObject) getResourceObject().get("response");
			// getString throws when a field is absent, so each of clientDataJSON,
			// authenticatorData, signature and userHandle must be present, or the catch below
			// reports failure.
			String clientDataResponse = response.getString("clientDataJSON");
			byte[] clientDataBytes = BaseEncoding.base64().decode(clientDataResponse);
			JSONObject clientData = new JSONObject(new String(clientDataBytes, StandardCharsets.UTF_8));
			String authenticatorData = response.getString("authenticatorData");
			byte[] authDataBytes = BaseEncoding.base64().decode(authenticatorData);
			String signature = response.getString("signature");
			byte[] signatureBytes = BaseEncoding.base64().decode(signature);
			String userHandle = response.getString("userHandle");
			byte userHandleBytes[] = BaseEncoding.base64().decode(userHandle);
			String responseChallege = clientData.getString("challenge");
			if (!"webauthn.get".equals(clientData.getString("type"))) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
						.setCustomErrorCode(StatusCode.YUBIKEY_REQUEST_RESPONSE_VALIDATION_FAILED.getCode())
						.setCustomErrorMessage(StatusCode.YUBIKEY_REQUEST_RESPONSE_VALIDATION_FAILED.getMessage())
                        .addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}

			// challenge should be base64 decoded then compare
			byte[] sessionChallenge = BaseEncoding.base64().decode(challenge);
			// The stored challenge is standard base64 (from generateRandomChallenge), while the
			// browser echoes it base64url inside clientDataJSON. Decoding each with its own
			// alphabet lets the raw bytes be compared.
			byte[] clientSessionChallenge = BaseEncoding.base64Url().decode(responseChallege);

			if(!Arrays.equals(sessionChallenge,clientSessionChallenge)) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
						.setCustomErrorCode(StatusCode.YUBIKEY_REQUEST_RESPONSE_VALIDATION_FAILED.getCode())
						.setCustomErrorMessage(StatusCode.YUBIKEY_REQUEST_RESPONSE_VALIDATION_FAILED.getMessage())
                        .addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}


			// The origin must equal the server URL exactly as a string, so any difference in
			// scheme, host or port fails.
			if (!Util.getServerUrl(request).equals(clientData.getString("origin"))) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
						.setCustomErrorCode(StatusCode.YUBIKEY_REQUEST_RESPONSE_VALIDATION_FAILED.getCode())
						.setCustomErrorMessage(StatusCode.YUBIKEY_REQUEST_RESPONSE_VALIDATION_FAILED.getMessage())
                        .addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}

			String cookieDomain = IAMProxy.getIAMCookieDomain();
			String rpId = cookieDomain.startsWith(".") ? cookieDomain.substring(1) : cookieDomain;
			byte[] rpIdHash = CryptoUtil.sha256Digest(rpId.getBytes(StandardCharsets.UTF_8));
			byte[] appIdHash = MessageDigest.getInstance("SHA-256").digest(Util.getServerUrl(getRequest()).getBytes());

			AuthenticatorData authData = AuthenticatorData.decode(authDataBytes);
			// The assertion is rejected only when the rpIdHash matches neither the rpId hash nor
			// the appid hash.
			if (!Arrays.equals(authData.getRpIdHash(), rpIdHash) && !Arrays.equals(authData.getRpIdHash(), appIdHash)) {
				throw new IAMException(WEBAUTH006);
			}

			PublicKey pk = null;
			Algorithm alg = Algorithm.getAlg((keyArray)[0].getSignatureAlgorithm());
			try {
				// The stored public key is first decoded from base64url as an encoded point on the
				// P-256 curve. If that throws, it is decoded as standard base64 and parsed as an
				// RSA or EC key, according to the stored algorithm.
				X9ECParameters curve = SECNamedCurves.getByName("secp256r1");
				byte arr[] = BaseEncoding.base64Url().decode((keyArray)[0].getPublicKey());
				ECPoint point = curve.getCurve().decodePoint(arr);
				pk = KeyFactory.getInstance("ECDSA").generatePublic(new ECPublicKeySpec(point, new ECParameterSpec(curve.getCurve(), curve.getG(), curve.getN(), curve.getH())));
			}catch(Exception e){
				LOGGER.log(Level.WARNING,"@@@Exception while generating public key object keyHandle: {0} ", keyHandle);
				byte[] decodedPublicKey = BaseEncoding.base64().decode((keyArray)[0].getPublicKey());
				if(alg.isRsaAlgorithm()) {
					pk = CryptoUtil.getRSAPublicKey(decodedPublicKey);
				} else {
					pk = CryptoUtil.getECPublicKey(decodedPublicKey);
				}
			}

			// The signature covers the raw authenticator data followed by the SHA-256 of the
			// clientDataJSON bytes.
			byte[] clientDataHash = CryptoUtil.sha256Digest(clientDataBytes);
			byte[] signedBytes;

			try {
				signedBytes = Bytes.concat(authDataBytes, clientDataHash);
			} catch (NullPointerException e) {
				try {
					signedBytes = Bytes.concat(authData.encode(), clientDataHash);
				} catch (CborException e1) {
					throw new IAMException("Authenticator data invalid");
				}
			}

			// An undefined stored algorithm falls back to ES256's Java algorithm name.
			String signatureAlgorithm = alg != Algorithm.UNDEFINED ? alg.getJavaAlgorithm() : Algorithm.ES256.getJavaAlgorithm();

			if(!CryptoUtil.verifySignature(pk, signedBytes, signatureBytes, signatureAlgorithm))
				throw new IAMException("Signature invalid");

			// The counter check and update run only for hardware keys and are skipped in read-only
			// mode, where the PUT could not be made.
			if(!Util.isReadOnlyMode()) {
				if (keyType == WebauthnConst.AuthenticatorKeyType.yubikey) {
					// The new count must be strictly greater than the stored one. With 41 stored,
					// an authenticator reporting 41 is rejected, while 42 passes and 42 is saved.
					if (Integer.compare(authData.getSignCount(), (keyArray)[0].getCounter()) <= 0)
						throw new IAMException("Sign count invalid");

					// The PUT builds a record with only the counter set.
					Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid(), keyArray[0].getYubikeyId()).
							PUT(AccountsProto.Account.User.YubikeyRegistrationData.newBuilder().setCounter(authData.getSignCount()).build());
				}
            }
        }catch(Exception e){
            LOGGER.log(Level.WARNING,"Exception while verifying yubikey",e);
            return StatusCode.YUBIKEY_REQUEST_RESPONSE_VALIDATION_FAILED;
        }
        return null;
    }

	/**
	 * 32 random bytes encode to a 44-character standard base64 string with one '=' pad, since 32 =
	 * 3·10 + 2.
	 */
	public static String generateRandomChallenge() {
		byte[] randomBytes = new byte[32];
		RANDOM.nextBytes(randomBytes);
		return BaseEncoding.base64().encode(randomBytes);
	}

	/**
	 * The first step of passkey registration. It validates the user, has WebAuthnUtil build the
	 * options, and saves the challenge under "challenge" in the user's redis temp token for
	 * verifyChallenge.
	 */
	public JSONObject generateChallenge() throws Exception
	{
		User user = getUser();
		validateUser(user);

		MemCacheKey memCacheKey = AuthFactorUtil.getRedisTempTokenKey(getUser());
		JSONObject passJson = AuthFactorUtil.getRedisTempToken(memCacheKey);
		
		JSONObject jo = WebAuthnUtil.generate(user, WebauthnConst.AuthenticatorKeyType.passkey);
		String challenge = jo.getString("challenge");
		passJson.put("challenge",challenge);
		AuthFactorUtil.updateRedisTempToken(memCacheKey, passJson);
		
		return jo;
	}

	/**
	 * The second step of registration. It reads the saved challenge and registers the key through
	 * WebAuthnUtil, returning the new passkey details. When registration returns null, the
	 * challenge is deleted from the temp token and null is returned. Null is also returned when no
	 * challenge was saved. Exceptions from register propagate to the caller.
	 */
	public JSONObject verifyChallenge() throws Exception
	{
			validateUser(getUser());
			MemCacheKey memCacheKey = AuthFactorUtil.getRedisTempTokenKey(getUser());
			JSONObject passJson = AuthFactorUtil.getRedisTempToken(memCacheKey);
			String challenge = passJson.optString("challenge");
			if(IAMUtil.isValid(challenge))
			{
				String authenticatorName = (String) getResourceObject().get("key_name");
				JSONObject passkey_details = WebAuthnUtil.register(getUser(), getResourceObject(), authenticatorName, challenge, WebauthnConst.AuthenticatorKeyType.passkey);
				if(passkey_details != null) 
				{
					return passkey_details;
				}
				AuthFactorUtil.deleteKeyInRedisTempToken(memCacheKey,passJson,"challenge");
			}
		return null;
	}

	/**
	 * Checks run in order: feature enabled, account confirmed, then policy allowing passkey as a
	 * primary mode. The first check that fails throws its own ICRESTException, so later checks are
	 * not reached.
	 */
	public static void validateUser(User user) throws Exception 
	{
		if (!com.zoho.accounts.internal.util.Util.isPassKeyFeatureEnabled()) 
		{ 
			throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.WEBAUTHN_PASSKEY_DISABLED.getCode())
				.setCustomErrorMessage(StatusCode.WEBAUTHN_PASSKEY_DISABLED.getMessage()).addCustomData("localized_message",StatusCode.WEBAUTHN_PASSKEY_DISABLED.getMessage()); //No I18N
		}
		if(!user.isConfirmed()) 
		{
			throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.USER_NOT_CONFIRMED.getCode())
			.setCustomErrorMessage(StatusCode.USER_NOT_CONFIRMED.getMessage()).addCustomData("localized_message",I18NUtil.getMessage("IAM.WEBAUTHN.PASSKEY.ERROR.CONFIRM.ACCOUNT")); //No I18N
		}
		if(!AuthFactorUtil.isUserAllowedToConfigurePFA(user,SignInPrimaryModes.PASSKEY)){
			throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.WEBAUTHN_PASSKEY_NOT_ALLOWED_FOR_THIS_USER.getCode())
					.setCustomErrorMessage(StatusCode.WEBAUTHN_PASSKEY_NOT_ALLOWED_FOR_THIS_USER.getMessage()).addCustomData("localized_message",I18NUtil.getMessage("IAM.WEBAUTHN.ERROR.USER.NOT.ALLOWED")); //No I18N

		}
	}


	/**
	 * Maps an exception to a REST error and returns it rather than throwing it. Known IAMException
	 * codes get passkey-specific statuses, with authenticatorName filled into the message where
	 * the message uses it (e.g. WEBAUTH004 with "Laptop" yields the name-exists message for
	 * "Laptop"). An IAMException with any other code falls to the general error.
	 */
	public static ICRESTException getICRESTException(Exception e, String authenticatorName) throws ICRESTException
	{
		if(e instanceof IAMException)
		{
			ErrorCode errorCode = ((IAMException)e).getErrorCodeObj();
			if(errorCode == WEBAUTH004)
			{
				return new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.WEBAUTHN_PASSKEY_NAME_EXISTS.getCode())
				.setCustomErrorMessage(StatusCode.WEBAUTHN_PASSKEY_NAME_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.WEBAUTHN.PASSKEY.ERROR.ALREADY.NAME.EXISTS",authenticatorName)); //No I18N
			}
			else if (errorCode == WEBAUTH001 || errorCode == WEBAUTH002 || errorCode == WEBAUTH003 || errorCode == WEBAUTH006 || errorCode == WEBAUTH007) 
			{
				return new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.WEBAUTHN_PASSKEY_REQUEST_RESPONSE_VALIDATION_FAILED.getCode())
				.setCustomErrorMessage(StatusCode.WEBAUTHN_PASSKEY_REQUEST_RESPONSE_VALIDATION_FAILED.getMessage()).addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			else if (errorCode == Z102) 
			{
				return new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.WEBAUTHN_PASSKEY_ALREADY_EXISTS.getCode())
				.setCustomErrorMessage(StatusCode.WEBAUTHN_PASSKEY_ALREADY_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.WEBAUTHN.PASSKEY.ERROR.ALREADY.CONFIGURED.PASSKEYNAME",authenticatorName));//No I18N
			} 
			else if (errorCode == WEBAUTH008) 
			{
				return new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.WEBAUTHN_PASSKEY_INVALID_TRANSPORT.getCode())
				.setCustomErrorMessage(StatusCode.WEBAUTHN_PASSKEY_INVALID_TRANSPORT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			else if(errorCode == WEBAUTH010)
			{
				return new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.WEBAUTHN_INVALID_PASSKEY.getCode())
				.setCustomErrorMessage(StatusCode.WEBAUTHN_INVALID_PASSKEY.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.WEBAUTHN.PASSKEY.ERROR.INVALID.PASSKEY.CONFIGURE", AccountsConfiguration.SUPPORT_EMAILID.toStringValue()));//No I18N
			}
		}
		if(e instanceof ResourceException)
		{
			// A ResourceException keeps its own error code and description, with a generic
			// localized message.
			return new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException) e).getErrorCodeObj().getErrorCode()).setCustomErrorMessage(((ResourceException) e).getErrorCodeObj().getDescription()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));//No I18N
		}
		else
		{
			return new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
			.setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL")); //No I18N
		}
	}

	/**
	 * This factor supplies no JSON description of itself.
	 */
	@Override
	public JSONObject toJson() {
		return null;
	}

	/**
	 * A hardware key for MFA, while recovery and primary sign-in both report passkey.
	 */
	@Override
	public MFAPreference getMFASigninMode() {
		return MFAPreference.HARDWARE_KEY;
	}

	@Override
	public RecoveryAuditData getRecoveryMode() {
		return RecoveryAuditData.PASSKEY;
	}

	@Override
	public SignInPrimaryModes getPrimarySigninMode() {
		return SignInPrimaryModes.PASSKEY;
	}
}
