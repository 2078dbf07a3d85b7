/*
 * Verifies a passphrase second factor against a stored OneAuth preference. Verification runs only
 * when the sign-in params saved in the auth token details mark a OneAuth request. For a "GCM"
 * provider, the submitted secret_key must AES-GCM-decrypt the stored passphrase blob. For any
 * other provider, the submitted pass_phrase is bcrypt-checked against the stored hash. toJson
 * exposes the preference's public key and provider.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken;
import com.zoho.accounts.AccountsProto.Account.User.OneAuthPreference;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.resource.CodecUtil;

import java.security.spec.AlgorithmParameterSpec;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class PassPhraseAuthFactor extends AuthFactor {

	/**
	 * Stays null with the first constructor, and isGCMProvider then returns false.
	 */
	private OneAuthPreference preference;
	private static final Logger LOGGER = Logger.getLogger(PassPhraseAuthFactor.class.getName());

	public PassPhraseAuthFactor(ResourceObject ro, User requester, HttpServletRequest request) {
		super(ro, requester, request);
	}
	
	public PassPhraseAuthFactor(ResourceObject ro, OneAuthPreference owp, User requester, HttpServletRequest request) {
		this(ro, requester, request);
		this.preference = owp;
	}

	public PassPhraseAuthFactor(OneAuthPreference owp, User requester, HttpServletRequest request) {
		this((ResourceObject) null, requester, request);
		this.preference = owp;
	}

	@Override
	public MFAPreference getMFASigninMode() {
		return MFAPreference.PASS_PHRASE;
	}
	
	@Override
	public StatusCode verifySecondaryAuthentication(AuthToken authToken) throws IAMException {
		// Returns null on success. Every other path, including missing input, ends in
		// INVALID_PASS_PHRASE.
		if (getResourceObject() != null) {
			JSONObject json = new JSONObject(authToken.getAuthTokenDetails().getDetails());
			// Sign-in params are parsed from the "params" entry of the token details JSON.
			SignInParams params = new SignInParams(new JSONObject(json.optString("params")));
			if (params.isOneAuthRequest()) {
				if(isGCMProvider()) {
					String secretKey = (String)getResourceObject().get("secret_key");
					if(IAMUtil.isValid(secretKey)) {
						return validatePassphrase(preference, secretKey);	
					}
				}
				else {
					String passPhrase = (String)getResourceObject().get("pass_phrase");
					if(IAMUtil.isValid(passPhrase)) {
						return ((CodecUtil.bCrypt(passPhrase, preference.getPassPhrase()))? null:StatusCode.INVALID_PASS_PHRASE);
					}
				}
			}
		}
		return StatusCode.INVALID_PASS_PHRASE;
	}

	@Override
	@SuppressWarnings("unchecked")
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("rec_salt", preference.getPublicKey());
		jsonObject.put("enc_provider", preference.getEncProvider());
		return jsonObject;
	}
	
	/**
	 * The stored blob is Base64 of a 12-byte IV followed by ciphertext and a 128-bit tag. Success
	 * only means the tag verifies under the given key, and the plaintext is discarded. For a
	 * 60-byte blob, bytes 0–11 are the IV and the remaining 48 include the 16-byte tag.
	 */
	public static StatusCode validatePassphrase(OneAuthPreference preference, String secretKey) throws IAMException {
		try {
			byte[] cipherText = CodecUtil.BASE64_DECODE(preference.getPassPhrase());
			
			AlgorithmParameterSpec gcmParameterSpec = new GCMParameterSpec(128, cipherText, 0, 12); 
			
			Cipher cipher; 
			cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(CodecUtil.BASE64_DECODE(secretKey), "AES"), gcmParameterSpec);
			
			try {
				// A decryption failure, such as a wrong key, gives INVALID_PASS_PHRASE. Setup
				// failures such as bad Base64 or an invalid key length reach the outer catch and
				// become Z101.
				cipher.doFinal(cipherText, 12, cipherText.length - 12);
			}
			catch(Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while verifying passphrase ", e);
				return StatusCode.INVALID_PASS_PHRASE;
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while verifying passphrase ", e);
			throw new IAMException(IAMErrorCode.Z101, e);
		}
		return null;
	}
	
	public boolean isGCMProvider() {
		return ((preference != null) && "GCM".equalsIgnoreCase(preference.getEncProvider()));
	}
	
}
