/*
 * Runs a two-step challenge-response check of a passphrase key pair kept in the user's OneAuth
 * preference. A create call generates a random challenge and caches it under a key built from the
 * user id and the current OAuth session's unique id. It returns the challenge with the stored
 * private key. An update call must then send a Base64 RSA SHA-256 signature of that challenge,
 * which is verified against the stored public key. Both calls must come from the same OAuth
 * session, and the update must arrive before the cached challenge expires.
 */
package com.zoho.accounts.api.handlers.account.user.passphrase.self;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto.Account.User.OneAuthPreference;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.CodecUtil;

import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ChallengeResource extends ICRESTResourceHandler{

	private static final Logger LOGGER = Logger.getLogger(ChallengeResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		try {
			User user = IAMUtil.getCurrentUser();
			OneAuthPreference oneAuhtPref = (OneAuthPreference) RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(user.getZaid(), user.getZuid()));
			// A missing preference or a missing private key means the passphrase is not set up, so
			// no challenge is issued.
			if (oneAuhtPref == null || !oneAuhtPref.hasPrivateKey()) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
				.setCustomErrorCode(IAMStatusCode.StatusCode.PASSPHRASE_NOT_ENABLED.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.PASSPHRASE_NOT_ENABLED.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			// A preference whose enc provider is "GCM", in any letter case, is refused with an
			// app-update-required error before any challenge is cached.
			if ("GCM".equalsIgnoreCase(oneAuhtPref.getEncProvider())) {
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
				.setCustomErrorCode(IAMStatusCode.StatusCode.APP_UPDATE_REQUIRED.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.APP_UPDATE_REQUIRED.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.UPDATE.APP.VERSION"));
			}
			String challenge = MailUtil.Generator.RandomCode.generate();
			// The expiry converts the configured minutes to milliseconds: a setting of 5 gives 5 *
			// 60 * 1000 = 300000 ms.
			Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getPassphraseChallengeKey(user.getZuid(), AccountsUtil.getCurrentOAuthToken().getSessionUniqueID()), challenge, AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue() * 60 * 1000);
			JSONObject jsonresp= new JSONObject();
			jsonresp.put("challenge", challenge);
			// The stored private key goes back in the response so the client can sign the
			// challenge, and enc_provider is added only when one is set.
			jsonresp.put("private_key", oneAuhtPref.getPrivateKey());
			if (oneAuhtPref.hasEncProvider()) {
				jsonresp.put("enc_provider", oneAuhtPref.getEncProvider());
			}
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(jsonresp));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception when generating challenge ", e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
	}

	@Override
	public WriteResourceObject update(ICRESTUri restURI, String resourceId, ResourceObject resourceObj) throws ICRESTException {
		try {
			// The signature must pass IAMUtil.isValid, and this check runs before any cache or
			// store lookup.
			String challengeResp = (String) resourceObj.get("signature");
			if (!IAMUtil.isValid(challengeResp)) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_PASSPHRASE.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_PASSPHRASE.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			User user = IAMUtil.getCurrentUser();
			// The key is rebuilt exactly as in create, so a challenge issued under another session
			// or another user is not found.
			String challenge = Util.cacheInternalAPI.getCache(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getPassphraseChallengeKey(user.getZuid(), AccountsUtil.getCurrentOAuthToken().getSessionUniqueID()));
			// A challenge that is absent because it was never created, has expired or was already
			// used is reported as an expired session.
			if (!IAMUtil.isValid(challenge)) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_PASSPHRASE.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_PASSPHRASE.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.SESSION.EXPIRED"));
			}
			OneAuthPreference oneAuthPref = (OneAuthPreference) RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(user.getZaid(), user.getZuid()));
			if (oneAuthPref == null || !oneAuthPref.hasPublicKey()) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_PASSPHRASE.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_PASSPHRASE.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.PASSPHRASE"));
			}
			// Both the stored public key and the signature are Base64. Malformed input makes the
			// decoder throw IllegalArgumentException, which falls into the catch below.
			byte[] pubByte = Base64.getDecoder().decode(oneAuthPref.getPublicKey());
			byte[] sigToVerify = Base64.getDecoder().decode(challengeResp);
			// The signature is checked over the challenge string exactly as it was cached.
			boolean result = CodecUtil.RSA.SHA256.verifySignature(pubByte, sigToVerify, challenge);
			// A failed check does not delete the cached challenge, so it can be signed again until
			// it expires.
			if (!result) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_PASSPHRASE.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_PASSPHRASE.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.PASSPHRASE"));
			}
			// The challenge is single use once verified
			Util.cacheInternalAPI.deleteCache(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getPassphraseChallengeKey(user.getZuid(), AccountsUtil.getCurrentOAuthToken().getSessionUniqueID()));
			restURI.getRESTRepresentation()
				.addCustomProperty("code", IAMStatusCode.StatusCode.VALID_PASSPHRASE.getCode())
				.setMessage(IAMStatusCode.StatusCode.VALID_PASSPHRASE.getMessage());
			return new WriteResourceObject(restURI);
		} catch (Exception e) {
			// Every exception, including the ICRESTExceptions thrown above, is logged and passed
			// through the internal Util.getICRESTException.
			LOGGER.log(Level.SEVERE, "Exception when validating challenge ", e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
	}
}
