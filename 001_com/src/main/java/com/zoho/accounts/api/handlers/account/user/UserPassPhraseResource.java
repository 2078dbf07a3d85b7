/*
 * Stores, checks, clears and returns the passphrase data kept in the current user's
 * OneAuthPreference record through four REST handlers. Each handler gets the user from
 * IAMUtil.getCurrentUser and builds the same preference URI from that user's zaid and zuid, so
 * create, update, deleteAll and fetchAll all act on one shared record. create chooses its request
 * format by the calling device's version: clients that pass the "3.0" check send cipher text with
 * two salts, and older clients send the passphrase and keys directly. Each handler logs any
 * failure at SEVERE and rethrows it through Util.getICRESTException.
 */
package com.zoho.accounts.api.handlers.account.user;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto.Account.User.OneAuthPreference;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.internal.signin.factors.PassPhraseAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.URI;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class UserPassPhraseResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(UserPassPhraseResource.class.getName());

	/**
	 * Writes the passphrase record and answers with a success code plus the passphrase_time
	 * attribute of the URI that was written, so uri must be set on both branches before the
	 * response is built.
	 */
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		try {

			User user = IAMUtil.getCurrentUser();

			// The device comes from the request thread's "CURRENT_USER_DEVICE" slot and is used
			// only for the version check that chooses the branch below.
			UserDevice device = (UserDevice) ThreadLocalObjects.getThreadLocal("CURRENT_USER_DEVICE");

			URI uri = null;
			if (UserDeviceUtil.isOneAuthAboveRequiredVersion(device, "3.0")) {
				String cipherText = (String) resourceObject.get("cipher_text"), encryptSalt = (String) resourceObject.get("enc_salt"), recoverySalt = (String) resourceObject.get("rec_salt"), encryptProvider = (String) resourceObject.get("enc_provider");

				// All three of cipher_text, enc_salt and rec_salt must be valid, while
				// enc_provider is passed through without a check.
				if (!IAMUtil.isValid(cipherText) || !IAMUtil.isValid(encryptSalt) || !IAMUtil.isValid(recoverySalt)) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_PASSPHRASE.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_PASSPHRASE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.PASSPHRASE"));

				}

				// The cipher text goes into the passPhrase field, the recovery salt into publicKey
				// and the encryption salt into privateKey; fetchAll reads privateKey back as
				// enc_salt and publicKey as rec_salt, so these pairings must change together.
				OneAuthPreference.Builder oneAuthPreference = OneAuthPreference.newBuilder().setPassPhrase(cipherText).setPublicKey(recoverySalt).setPrivateKey(encryptSalt).setEncProvider(encryptProvider);

				// The migration-mode attribute is true whenever the X-MIG-HEADER header is present
				// at all, whatever its value.
				uri = Accounts.getOneAuthPreferenceURI(user.getZaid(), user.getZuid()).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), IAMUtil.getCurrentRequest().getHeader("X-MIG-HEADER") != null);

				RestProtoUtil.POSTonPUT(uri, oneAuthPreference.build());

				// After the new record is stored, a forgot_passphrase request also deletes the
				// user's TP secret group.
				if (resourceObject.getBoolean("forgot_passphrase")) {
					RestProtoUtil.DELETE(Accounts.getUserTPSecretGroupURI(user.getZaid(), user.getZuid()));
				}
			} else {
				// On the older-client path the stored record is read first, so that its provider
				// can be checked before anything is written.
				OneAuthPreference oneAuthPref = (OneAuthPreference) RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(user.getZaid(), user.getZuid()));

				// If the stored provider is GCM, compared without regard to case, the request
				// fails with APP_UPDATE_REQUIRED, so this branch never overwrites such a record.
				if (oneAuthPref != null && "GCM".equalsIgnoreCase(oneAuthPref.getEncProvider())) {
					throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(IAMStatusCode.StatusCode.APP_UPDATE_REQUIRED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.APP_UPDATE_REQUIRED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.UPDATE.APP.VERSION"));
				}

				String passPhrase = (String) resourceObject.get("pass_phrase"), privateKey = (String) resourceObject.get("private_key"), publicKey = (String) resourceObject.get("public_key"), encryptProvider = (String) resourceObject.get("enc_provider");

				// The request is rejected only when both values are invalid; for example, a valid
				// pass_phrase with an empty private_key is accepted.
				if (!IAMUtil.isValid(passPhrase) && !IAMUtil.isValid(privateKey)) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_PASSPHRASE.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_PASSPHRASE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.PASSPHRASE"));
				}

				OneAuthPreference.Builder oneAuthPreference = OneAuthPreference.newBuilder().setPassPhrase(passPhrase).setPrivateKey(privateKey).setEncProvider(encryptProvider);
				// An invalid public_key leaves the publicKey field unset in the built message
				// rather than setting it to an empty value.
				if (IAMUtil.isValid(publicKey)) {
					oneAuthPreference.setPublicKey(publicKey);
				}

				uri = Accounts.getOneAuthPreferenceURI(user.getZaid(), user.getZuid());
				RestProtoUtil.POSTonPUT(uri, oneAuthPreference.build());
			}
			
			restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.PASSPHRASE_ADDED_SUCCESSFULL.getCode()).setMessage(IAMStatusCode.StatusCode.PASSPHRASE_ADDED_SUCCESSFULL.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.SUCCESS.PASSPHRASE.ADDED"));

			WriteResourceObject writeResourceObject = new WriteResourceObject(restURI);
			writeResourceObject.setResourceObject(new DefaultResourceObject(new JSONObject().put("passphrase_time", uri.getAttribute("passphrase_time"))));

			return writeResourceObject;
		} catch (Exception re) {
			LOGGER.log(Level.SEVERE, "Exception when adding passphrase : ", re);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(re);
		}
	}

	/**
	 * Clears the passphrase by sending a PUT whose passphrase, private key and public key are
	 * empty strings; the encryption provider is not set in that message.
	 */
	public boolean deleteAll(ICRESTUri uri) throws ICRESTException {
		try {

			User user = IAMUtil.getCurrentUser();
			Accounts.getOneAuthPreferenceURI(user.getZaid(), user.getZuid()).PUT(OneAuthPreference.newBuilder().setPassPhrase("").setPrivateKey("").setPublicKey("").build());

			uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.PASSPHRASE_DELETED_SUCCESSFULL.getCode()).setMessage(IAMStatusCode.StatusCode.PASSPHRASE_DELETED_SUCCESSFULL.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.SUCCESS.PASSPHRASE.DELETED"));

			return true;
		} catch (Exception re) {
			LOGGER.log(Level.SEVERE, "Exception when deleting passphrase ", re);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(re);
		}
	}

	/**
	 * Only validates and never writes. It succeeds only when secret_key is valid, the record
	 * exists and has a passphrase, and validatePassphrase returns null; every other case reaches
	 * the INVALID_PASSPHRASE error below.
	 */
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject) throws ICRESTException {
		try {

			String secretKey = (String) resourceObject.get("secret_key");
			if (IAMUtil.isValid(secretKey)) {
				User user = IAMUtil.getCurrentUser();

				OneAuthPreference oneAuthPref = (OneAuthPreference) RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(user.getZaid(), user.getZuid()));

				// A null result from validatePassphrase is what counts as a match here.
				if (oneAuthPref != null && oneAuthPref.hasPassPhrase() && PassPhraseAuthFactor.validatePassphrase(oneAuthPref, secretKey) == null) {
					restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.VALID_PASSPHRASE.getCode()).setMessage(IAMStatusCode.StatusCode.VALID_PASSPHRASE.getMessage());

					return new WriteResourceObject(restURI);
				}
			}

			throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_PASSPHRASE.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_PASSPHRASE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.PASSPHRASE"));

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception when validating passphrase ", e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
	}

	/**
	 * Returns a one-element list holding enc_salt, rec_salt and enc_provider. It fails with
	 * PASSPHRASE_NOT_ENABLED unless the record exists and has all three of privateKey, publicKey
	 * and encProvider.
	 */
	public List<ResourceObject> fetchAll(ICRESTUri uri) throws ICRESTException {

		try {
			User user = IAMUtil.getCurrentUser();

			OneAuthPreference oneAuthPref = (OneAuthPreference) RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(user.getZaid(), user.getZuid()));

			if (oneAuthPref == null || !oneAuthPref.hasPrivateKey() || !oneAuthPref.hasPublicKey() || !oneAuthPref.hasEncProvider()) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.PASSPHRASE_NOT_ENABLED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.PASSPHRASE_NOT_ENABLED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}

			JSONObject jsonresp = new JSONObject();
			jsonresp.put("enc_salt", oneAuthPref.getPrivateKey());
			jsonresp.put("rec_salt", oneAuthPref.getPublicKey());
			jsonresp.put("enc_provider", oneAuthPref.getEncProvider());

			List<ResourceObject> arrayList = new ArrayList<>();
			arrayList.add(new DefaultResourceObject(jsonresp));

			return arrayList;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception when generating challenge ", e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
	}

}
