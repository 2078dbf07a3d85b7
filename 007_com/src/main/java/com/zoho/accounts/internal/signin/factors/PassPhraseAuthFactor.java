/*
 * Offers a stored passphrase as a recovery sign-in factor for OneAuth requests and checks what the
 * client submits against it. getAuthFactors loads the user's OneAuth preference. When that
 * preference holds a valid passphrase, it registers a factor built from it among the manager's
 * recovery modes. verifySecondaryAuthentication then chooses by the preference's encryption
 * provider: for GCM the submitted secret_key must decrypt the stored cipher text through
 * validatePassphrase, and for any other provider the submitted pass_phrase is checked against the
 * stored value with bCrypt. toJson gives the client the preference's public key and provider.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.AuthModesManager;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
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
	 * OneAuth preference holding the stored passphrase, public key and encryption provider; set
	 * only by the two preference-taking constructors and read by verification, toJson and
	 * isGCMProvider.
	 */
	private AccountsProto.Account.User.OneAuthPreference preference;

	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger
			.getLogger(PassPhraseAuthFactor.class.getName());

	public PassPhraseAuthFactor(ResourceObject resourceObject, User user, HttpServletRequest request) {
		super(resourceObject, user, request);
	}

	public PassPhraseAuthFactor(ResourceObject resourceObject, AccountsProto.Account.User.OneAuthPreference preference,
			User user, HttpServletRequest request) {
		this(resourceObject, user, request);

		this.preference = preference;
	}

	public PassPhraseAuthFactor(AccountsProto.Account.User.OneAuthPreference preference, User user,
			HttpServletRequest request) {
		this((ResourceObject) null, user, request);

		this.preference = preference;
	}

	public PassPhraseAuthFactor() {
	}

	/**
	 * Yields a factor only for OneAuth requests whose preference has a valid passphrase; in every
	 * other case it returns null and registers nothing.
	 */
	@Override
	public AuthFactor[] getAuthFactors(AuthModesManager modesManager) throws IAMException {
		if (modesManager.isOneAuthRequest()) {
			User user = modesManager.getUser();
			AccountsProto.Account.User.OneAuthPreference preference = RestProtoUtil
					.GET(Accounts.getOneAuthPreferenceURI(user.getZaid(), user.getZuid()));
			if (preference != null && IAMUtil.isValid(preference.getPassPhrase())) {
				PassPhraseAuthFactor authFactor = new PassPhraseAuthFactor(preference, user, modesManager.getRequest());

				// Registering under the passphrase key makes the same factor available as a
				// recovery mode as well as being returned.
				modesManager.getRecoveryModes().put(AccountsConstants.AuthModes.passphrase, authFactor);

				return new PassPhraseAuthFactor[] { authFactor };
			}
		}
		return null;
	}

	@Override
	public AccountsConstants.MFAPreference getMFASigninMode() {
		return AccountsConstants.MFAPreference.PASS_PHRASE;
	}

	/**
	 * Null means success. A missing resource object, a temp-token request that is not OneAuth, a
	 * blank key or passphrase, or a failed bCrypt match all end at INVALID_PASS_PHRASE, while the
	 * GCM path returns whatever validatePassphrase gives.
	 */
	@Override
	public StatusCode verifySecondaryAuthentication() throws IAMException {
		if (getResourceObject() != null) {
			SignInParams params = SigninUtil.getSigninParamsFromTempToken();
			if (params.isOneAuthRequest()) {
				if (isGCMProvider()) {
					String secretKey = (String) getResourceObject().get("secret_key");
					if (IAMUtil.isValid(secretKey)) {
						return validatePassphrase(preference.getPassPhrase(), secretKey);
					}
				} else {
					String passPhrase = (String) getResourceObject().get("pass_phrase");
					if (IAMUtil.isValid(passPhrase) && CodecUtil.bCrypt(passPhrase, preference.getPassPhrase())) {
						return null;
					}
				}
			}
		}
		return StatusCode.INVALID_PASS_PHRASE;
	}

	/**
	 * Requires preference to be set, as the preference-taking constructors do; the public key goes
	 * out under the rec_salt name.
	 */
	@Override
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("rec_salt", preference.getPublicKey());
		jsonObject.put("enc_provider", preference.getEncProvider());
		return jsonObject;
	}

	/**
	 * <p>
	 * - Decodes the stored passphrase and tries to decrypt it with the given key using AES/GCM.
	 * </p>
	 *
	 * @param ciperText, Base64 encoded stored passphrase cipher text
	 * @param secretKey, Base64 encoded AES key provided by the user
	 * @return null if decryption succeeds, otherwise StatusCode.INVALID_PASS_PHRASE
	 */
	public static StatusCode validatePassphrase(String ciperText, String secretKey) throws IAMException {
		// Failures outside decryption itself, such as bad Base64 or a key of unusable length
		// rejected by init, are not treated as a wrong passphrase: the outer catch turns them into
		// a Z101 IAMException.
		try {
			byte[] cipherText = CodecUtil.BASE64_DECODE(ciperText);

			// the first 12 bytes of the decoded text are the GCM IV
			AlgorithmParameterSpec gcmParameterSpec = new GCMParameterSpec(128, cipherText, 0, 12);

			// The GCM spec above uses a 128-bit tag, so the last 16 bytes of the decoded text are
			// the authentication tag.
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE,
					new SecretKeySpec(CodecUtil.BASE64_DECODE(secretKey), "AES"), gcmParameterSpec);
			// Only a failure of doFinal, such as a tag mismatch caused by a wrong key, is reported
			// as INVALID_PASS_PHRASE.
			try {
				// For a 60-byte decoded text, bytes 0 to 11 are the IV and the remaining 48 bytes,
				// tag included, are decrypted; the plaintext is discarded because success alone
				// proves the key.
				cipher.doFinal(cipherText, 12, cipherText.length - 12);
				return null;
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while verifying passphrase ", e);
				return StatusCode.INVALID_PASS_PHRASE;
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while verifying passphrase ", e);
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
		}
	}

	/**
	 * True only when a preference exists and its provider equals GCM ignoring case; every other
	 * provider takes the bCrypt path.
	 */
	public boolean isGCMProvider() {
		return preference != null && "GCM".equalsIgnoreCase(preference.getEncProvider());
	}

}
