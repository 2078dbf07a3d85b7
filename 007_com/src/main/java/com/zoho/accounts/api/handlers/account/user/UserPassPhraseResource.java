/*
 * Handles REST requests on the current user's passphrase settings, which all live in one
 * OneAuthPreference protobuf record addressed by the user's zaid and zuid. create writes that
 * record, using one of two field layouts chosen by the calling device's app version. update checks
 * a submitted secret against a stored ciphertext. fetchAll returns the salts, the provider and
 * trimmed key metadata, and deleteAll blanks the key fields. The user, and in create the device,
 * come from request context, and every failure is logged and turned into an ICRESTException.
 */
package com.zoho.accounts.api.handlers.account.user;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.factors.PassPhraseAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.accounts.internal.util.Util;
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

/**
* <p>
*   Represents the passphrase for a user  
* </p>
*
*/

public class UserPassPhraseResource extends ICRESTResourceHandler {
	 	
	private static final Logger LOGGER = Logger.getLogger(UserPassPhraseResource.class.getName());
	 
    /**
     * This is used to store user passphrase
     * @param  restURI  the request URI
     * @param  resourceObject Object to be validated and persisted to database
     * @return ResourceObject to be sent as response
     * @throws ICRESTException if there is any invalid field value 
     */
    @Override
    public WriteResourceObject create(ICRESTUri restURI,ResourceObject resourceObject) throws ICRESTException {    	
    	
    	try {
    		
    		User user = IAMUtil.getCurrentUser();
			AccountsProto.Account.User.UserDevice device = (AccountsProto.Account.User.UserDevice) ThreadLocalObjects.getThreadLocal("CURRENT_USER_DEVICE");
			URI oneAuthPrefURI = null;
			// Also picks which timestamp attribute, encryption_time or passphrase_time, goes into
			// the response at the end of create.
			boolean isEncryptionKey = false;	//to determine whether passphrase or encryption key is set
    		// Devices at or above app version 3.0 send salts plus either a ciphertext or
    		// encryption metadata; older devices take the else branch, which uses the pass_phrase,
    		// private_key and public_key fields.
    		if (UserDeviceUtil.isOneAuthAboveRequiredVersion(device,"3.0")) {
    			String ciphertext = (String) resourceObject.get("cipher_text");
        		String encSalt = (String) resourceObject.get("enc_salt");
        		String recSalt = (String) resourceObject.get("rec_salt");
        		String encProvider = (String) resourceObject.get("enc_provider");
        		JSONObject secretKeyObj = (JSONObject) resourceObject.get("encryption_meta");	
				
        		// Any valid encryption_meta object switches this request into encryption-key mode,
        		// which relaxes the cipher_text requirement below.
        		isEncryptionKey = IAMUtil.isValid(secretKeyObj);				
        		// Both salts are always required, and cipher_text is required only without
        		// encryption metadata. For example, encryption_meta plus both salts and no
        		// cipher_text passes, while cipher_text with enc_salt but no rec_salt fails.
        		if((!isEncryptionKey && !IAMUtil.isValid(ciphertext)) || !IAMUtil.isValid(encSalt) || !IAMUtil.isValid(recSalt)) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
						.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_PASSPHRASE.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_PASSPHRASE.getMessage())
						.addCustomData("localized_message",I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.PASSPHRASE"));				
				}
				
        		// The newer fields map onto the older proto slots: cipher_text into pass phrase,
        		// rec_salt into public key and enc_salt into private key. fetchAll reads them back
        		// from those same slots.
        		AccountsProto.Account.User.OneAuthPreference.Builder oneAuthPref = AccountsProto.Account.User.OneAuthPreference.newBuilder()
							   .setPassPhrase(ciphertext)
							   .setPublicKey(recSalt)
							   .setPrivateKey(encSalt)
							   .setEncProvider(encProvider);
				if (secretKeyObj != null) {
						oneAuthPref.setSecretKey(secretKeyObj.toString());
				}
				
				// The migration-mode attribute is true whenever the X-MIG-HEADER request header is
				// present, whatever its value.
				oneAuthPrefURI =  Accounts.getOneAuthPreferenceURI(user.getZaid(), user.getZuid())
								 .addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), IAMUtil.getCurrentRequest().getHeader("X-MIG-HEADER") != null);
				try {
					RestProtoUtil.POSTonPUT(oneAuthPrefURI, oneAuthPref.build());
				} catch (com.adventnet.iam.IAMException ex) {
					// Only two storage error codes are translated into client-facing errors:
					// MYZ102 becomes an invalid encryption key and MYZ103 an existing encryption
					// key. Any other IAMException is rethrown unchanged.
					if (ex.getErrorCodeObj() == IAMException.IAMErrorCode.MYZ102) {
						throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
						.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_ENCRYPTION_KEY.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_ENCRYPTION_KEY.getMessage())
						.addCustomData("localized_message",I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.PASSKEY"));				
					} else if (ex.getErrorCodeObj() == IAMException.IAMErrorCode.MYZ103) {
						throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
						.setCustomErrorCode(IAMStatusCode.StatusCode.ENCRYPTION_KEY_EXISTS.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.ENCRYPTION_KEY_EXISTS.getMessage())
						.addCustomData("localized_message",I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.PASSKEY"));				
					} else {
						throw ex;
					}
				}
				
				// This runs only after the preference write succeeds, so a rejected write leaves
				// the stored TP secrets in place.
				if (resourceObject.getBoolean("forgot_passphrase")) {//passphrase was forgotten, so the stored TP secrets are deleted
					RestProtoUtil.DELETE(Accounts.getUserTPSecretGroupURI(user.getZaid(), user.getZuid()));
				}
    		} else {
    			// The stored record is read first. If its provider is GCM (in any letter case), an
    			// older client is refused with APP_UPDATE_REQUIRED before any request field is
    			// read or written.
    			AccountsProto.Account.User.OneAuthPreference oAuthPref = (AccountsProto.Account.User.OneAuthPreference) RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(user.getZaid(),user.getZuid()));
				if (oAuthPref != null && "GCM".equalsIgnoreCase(oAuthPref.getEncProvider())) {
					throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
						 .setCustomErrorCode(IAMStatusCode.StatusCode.APP_UPDATE_REQUIRED.getCode())
				     	 .setCustomErrorMessage(IAMStatusCode.StatusCode.APP_UPDATE_REQUIRED.getMessage())
				     	 .addCustomData("localized_message",I18NUtil.getMessage("IAM.ONEAUTH.ERROR.UPDATE.APP.VERSION"));
				}
					
				String passphrase = (String) resourceObject.get("pass_phrase");
				String privateKey = (String) resourceObject.get("private_key");
				String publicKey = (String) resourceObject.get("public_key");
				String encProvider = (String) resourceObject.get("enc_provider");
				
				// At least one of pass_phrase or private_key must be valid. For example, a request
				// carrying only public_key is rejected with INVALID_PASSPHRASE.
				if(!IAMUtil.isValid(passphrase) && !IAMUtil.isValid(privateKey)) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
						.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_PASSPHRASE.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_PASSPHRASE.getMessage())
						.addCustomData("localized_message",I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.PASSPHRASE"));				
				}
				
				AccountsProto.Account.User.OneAuthPreference.Builder oneAuthPref = AccountsProto.Account.User.OneAuthPreference.newBuilder()
									   .setPassPhrase(passphrase)
									   .setPrivateKey(privateKey)
									   .setEncProvider(encProvider);
				// The public key is set only when one was sent, so for this path the built message
				// leaves that field unset otherwise.
				if(IAMUtil.isValid(publicKey)) {
					oneAuthPref.setPublicKey(publicKey);
				}
				oneAuthPrefURI = Accounts.getOneAuthPreferenceURI(user.getZaid(), user.getZuid());
				RestProtoUtil.POSTonPUT(oneAuthPrefURI, oneAuthPref.build());
    		}
    		// Both branches end here with the same success code and message attached to the REST
    		// representation.
    		restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.PASSPHRASE_ADDED_SUCCESSFULL.getCode())
    				.setMessage(IAMStatusCode.StatusCode.PASSPHRASE_ADDED_SUCCESSFULL.getMessage())
    			.addCustomProperty("localized_message",I18NUtil.getMessage("IAM.ONEAUTH.SUCCESS.PASSPHRASE.ADDED"));
    		WriteResourceObject writeResourceObject = new WriteResourceObject(restURI);
    		
    		JSONObject jsonObject = new JSONObject(); //To send passphrase setup time to app side
    		// The timestamp is read back from attributes on the same URI object that was passed to
    		// POSTonPUT. In the older-version branch isEncryptionKey stays false, so only
    		// passphrase_time is returned there.
    		if (isEncryptionKey) {
    			jsonObject.put("encryption_time", (Object) oneAuthPrefURI.getAttribute("encryption_time"));
    		} else {
    			jsonObject.put("passphrase_time", (Object) oneAuthPrefURI.getAttribute("passphrase_time"));
    		}
    		writeResourceObject.setResourceObject(new DefaultResourceObject(jsonObject));
    		return writeResourceObject;
    	} 
    	catch (Exception re) {	
    		// The catch also receives the ICRESTExceptions thrown above, so validation errors are
    		// logged at SEVERE as well before being passed to Util.getICRESTException.
    		LOGGER.log(Level.SEVERE, "Exception when adding passphrase : ", re);
    		throw Util.getICRESTException(re);
		}
    } 
    
    /**
     * This is used to delete the passphrase of a user
     * @param  restURI  the request URI
     * @return boolean
     * @throws ICRESTException if there is any invalid field value 
     */
    @Override
    public boolean deleteAll(ICRESTUri restURI) throws ICRESTException{
    	try {
    		User user = IAMUtil.getCurrentUser();
    		URI uri = Accounts.getOneAuthPreferenceURI(user.getZaid(), user.getZuid());
    		// The passphrase, private key, public key and secret key fields are set to empty
    		// strings. The encryption provider is not set in this message.
    		AccountsProto.Account.User.OneAuthPreference oneAuthPreferece = AccountsProto.Account.User.OneAuthPreference.newBuilder()
					    		.setPassPhrase("")
					    		.setPrivateKey("")
					    		.setPublicKey("")
								.setSecretKey("")
					    		.build();
    		// The write goes through URI.PUT directly, not RestProtoUtil.POSTonPUT as in create.
    		uri.PUT(oneAuthPreferece);
    		
    		restURI.getRESTRepresentation()
    				.addCustomProperty("code", IAMStatusCode.StatusCode.PASSPHRASE_DELETED_SUCCESSFULL.getCode())
    				.setMessage(IAMStatusCode.StatusCode.PASSPHRASE_DELETED_SUCCESSFULL.getMessage())
    				.addCustomProperty("localized_message",I18NUtil.getMessage("IAM.ONEAUTH.SUCCESS.PASSPHRASE.DELETED"));
		    
    		return true;
    	} 
    	catch (Exception re) {
    		LOGGER.log(Level.SEVERE, "Exception when deleting passphrase ", re);
    		throw Util.getICRESTException(re);
		}
    }
    
    
    /**
     * This is used to validate the passphrase of user
     * @param  restURI  the request URI
     * @param  resourceObject Object holding the key to be validated
     * @return ResourceObject to be sent as response
     * @throws ICRESTException if there is any invalid field value 
     */
    @Override
    public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject) throws ICRESTException {	
    	try {
			// Without a valid secret_key nothing is looked up, isPassToValidate stays false, and
			// the method falls through to the INVALID_ENCRYPTION_KEY error.
			String sKey = (String)resourceObject.get("secret_key");
			boolean isPassToValidate = false;
			if (IAMUtil.isValid(sKey)) {
				User user = IAMUtil.getCurrentUser();
				AccountsProto.Account.User.OneAuthPreference oAuthPref = (AccountsProto.Account.User.OneAuthPreference) RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(user.getZaid(), user.getZuid()));
				if(oAuthPref != null) {
					String ciperText = null;
					String enc_id = (String) resourceObject.get("enc_id");
					JSONObject encryptionKey = null;
					// When enc_id is sent and encryption metadata is stored, the ciphertext comes
					// from that key's entry. Otherwise the stored pass phrase is used, and only
					// that path marks the request as a passphrase check.
					if (enc_id != null && IAMUtil.isValid(oAuthPref.getSecretKey())) {
						JSONObject encryptionMeta = new JSONObject(oAuthPref.getSecretKey());
						// An enc_id that is not a key in the metadata makes getJSONObject throw a
						// JSONException, which the outer catch converts.
						encryptionKey = encryptionMeta.getJSONObject(enc_id);
						ciperText = encryptionKey.optString("cipher_text");
					} else if (oAuthPref.hasPassPhrase()) {
						ciperText = oAuthPref.getPassPhrase();
						isPassToValidate = true;
					}					
					
					// Success needs a ciphertext to have been found and the check to pass. A
					// missing record, a missing ciphertext or a failed match all fall through to
					// the errors below.
					if(ciperText != null && PassPhraseAuthFactor.validatePassphrase(ciperText, sKey) == null) {//returns null if validated successfully
						restURI.getRESTRepresentation().
										addCustomProperty("code", IAMStatusCode.StatusCode.VALID_PASSPHRASE.getCode()).
										setMessage(IAMStatusCode.StatusCode.VALID_PASSPHRASE.getMessage());
						
						WriteResourceObject writeResourceObject = new WriteResourceObject(restURI);
						// Only the encryption-key path returns a body: the entry's enc_key, or
						// JSON null when the entry has none. A passphrase match returns just the
						// status code and message.
						if (encryptionKey != null) {
							JSONObject jsonresp = new JSONObject();
							jsonresp.put("enc_key", encryptionKey.optString("enc_key", null));
							writeResourceObject.setResourceObject(new DefaultResourceObject(jsonresp));
						}
						return writeResourceObject;
					}
				}
			}
			// The error type follows the path chosen above. For example, a wrong secret against a
			// stored pass phrase gives INVALID_PASSPHRASE, while a wrong secret for an enc_id
			// entry gives INVALID_ENCRYPTION_KEY.
			if (isPassToValidate) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
					.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_PASSPHRASE.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_PASSPHRASE.getMessage())
					.addCustomData("localized_message",I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.PASSPHRASE"));		
			} else {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_ENCRYPTION_KEY.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_ENCRYPTION_KEY.getMessage())
				.addCustomData("localized_message",I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.PASSKEY"));				
			}
    	}
    	catch(Exception e){
    		LOGGER.log(Level.SEVERE, "Exception when validating passphrase ", e);
			throw Util.getICRESTException(e);
    	}
    }
    
    /**
     * This is used to fetch the passphrase settings of user
     * @param  uri  the request URI
     * @return fetch ResourceObject 
     * @throws ICRESTException if there is any invalid field value 
     */
    @Override
    public List<ResourceObject> fetchAll(ICRESTUri uri) throws ICRESTException {
    	
    	try {
    		User user = IAMUtil.getCurrentUser();
    		AccountsProto.Account.User.OneAuthPreference oAuthPref = (AccountsProto.Account.User.OneAuthPreference) RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(user.getZaid(), user.getZuid()));
    		// A record with no encryption provider counts as passphrase not enabled, even if other
    		// fields hold values.
    		if(oAuthPref == null || !oAuthPref.hasEncProvider()) {
    			throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
					.setCustomErrorCode(IAMStatusCode.StatusCode.PASSPHRASE_NOT_ENABLED.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.PASSPHRASE_NOT_ENABLED.getMessage())
					.addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
    		} else {
    			JSONObject jsonresp = new JSONObject();
				// The salts are returned only when both proto slots are present, under the names
				// create accepted them with: the private key as enc_salt and the public key as
				// rec_salt.
				if (oAuthPref.hasPrivateKey() && oAuthPref.hasPublicKey()) {
					jsonresp.put("enc_salt", oAuthPref.getPrivateKey());
					jsonresp.put("rec_salt", oAuthPref.getPublicKey());
				}
				if (IAMUtil.isValid(oAuthPref.getSecretKey())) {
					JSONObject encyptionMeta = new JSONObject(oAuthPref.getSecretKey());
					//filters the enc_key of the key from the list. Don't need those over here
					for (String key : encyptionMeta.keySet()) {
						// The primary_enc and encryption_time entries are kept as stored, and
						// every other entry is replaced by an object holding only created_time.
						// For example, {"k1":{"cipher_text":"x","enc_key":"y","created_time":5}}
						// becomes {"k1":{"created_time":5}}.
						if (!"primary_enc".equalsIgnoreCase(key) && !"encryption_time".equalsIgnoreCase(key)) {
							JSONObject encryptionKey = encyptionMeta.getJSONObject(key);
							JSONObject tempKey = new JSONObject();
							// get throws a JSONException when an entry lacks created_time, which
							// fails the whole fetch through the outer catch.
							tempKey.put("created_time", (Object) encryptionKey.get("created_time"));  //key creation time
							encyptionMeta.put(key, tempKey);
						}
					}
					jsonresp.put("encryption_meta", encyptionMeta);
				}
				// The provider is always included, and the result is a one-element list holding
				// this single JSON object.
				jsonresp.put("enc_provider", oAuthPref.getEncProvider());
				List<ResourceObject> arrayList = new ArrayList<ResourceObject>();
				arrayList.add(new DefaultResourceObject(jsonresp));
				return arrayList;
    		}
    	} 
    	catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception when generating challenge ", e);
			throw Util.getICRESTException(e);
		}
    }
}
