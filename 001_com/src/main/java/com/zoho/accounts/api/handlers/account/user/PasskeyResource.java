/*
 * Reports, for the current user, whether passkeys are allowed and which passkey credentials are
 * registered, and hands create, update and delete to a new MFAPasskeyResource on each call.
 * fetchAll checks the feature flag and then whether the account is confirmed. Only after that does
 * it ask which MFA modes the user may use. Stored registration data, filtered to the passkey key
 * type, is read only when PASSKEY is among those modes. On success the result is a one-element
 * list holding a single JSON object. Errors raised on purpose pass through unchanged, while any
 * other failure is logged and turned into a general error.
 */
package com.zoho.accounts.api.handlers.account.user;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.internal.webauthn.WebauthnConst;
import com.zoho.accounts.webclient.handlers.account.user.mfa.MFAPasskeyResource;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.zat.guava.common.io.BaseEncoding;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is used to fetch, add, update and delete the passkey of the current logged in user
 */

public class PasskeyResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(PasskeyResource.class.getName());
	@SuppressWarnings("boxing")
	public List<ResourceObject> fetchAll(ICRESTUri uri) throws ICRESTException{

		ArrayList<ResourceObject> list = new ArrayList<>();
		User user = IAMUtil.getCurrentUser();
		try{
			
			// The feature check runs first, so when passkeys are disabled that error is returned
			// even for an unconfirmed user.
			if(!Util.isPassKeyFeatureEnabled()) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
				.setCustomErrorCode(IAMStatusCode.StatusCode.WEBAUTHN_PASSKEY_DISABLED.getCode())
                .setCustomErrorMessage(IAMStatusCode.StatusCode.WEBAUTHN_PASSKEY_DISABLED.getMessage())
                .addCustomData("localized_message", IAMStatusCode.StatusCode.WEBAUTHN_PASSKEY_DISABLED.getMessage());
			}

			// Unconfirmed users are rejected before any MFA-mode or registration lookup is made.
			if(!user.isConfirmed()) {
		        throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
						.setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_CONFIRMED.getCode())
		                .setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_CONFIRMED.getMessage())
		                .addCustomData("localized_message", I18NUtil.getMessage("IAM.WEBAUTHN.PASSKEY.ERROR.CONFIRM.ACCOUNT"));
			}

			// A one-element list asks getAllowedMFAModes about PASSKEY alone.
			List<AccountsConstants.MFAPreference> passkeyList = new ArrayList<>();
			passkeyList.add(AccountsConstants.MFAPreference.PASSKEY);
			List<AccountsConstants.MFAPreference> supportedKeysList = Util.getAllowedMFAModes(user,passkeyList);
			
			// A null result from getAllowedMFAModes counts as not allowed rather than failing.
			boolean isPassKeyAllowed = supportedKeysList != null && supportedKeysList
					.contains(AccountsConstants.MFAPreference.PASSKEY);
			
			// The flag is always in the response; when it is false there is no
			// registeredCredentials key.
			org.json.JSONObject passKeyJson = new org.json.JSONObject().put("isPasskeyAllowed", isPassKeyAllowed);
			
			if(isPassKeyAllowed) {
				
				// The KEY_TYPE criteria limits the query to passkey entries, so registration data
				// of other key types is not listed.
				AccountsProto.Account.User.YubikeyRegistrationData[] yubikeys = Accounts
						.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).getQueryString()
						.setCriteria(new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, WebauthnConst.AuthenticatorKeyType.passkey.getIntValue())).build().GETS();
				
				if(yubikeys != null) {
					org.json.JSONArray passKeyObjects = new org.json.JSONArray();
					for(AccountsProto.Account.User.YubikeyRegistrationData yub : yubikeys) {  
						// The stored yubikey id is the passkey name; an encrypted copy is returned
						// as e_keyName beside the plain name.
						String e_keyName = CryptoUtil.EAREncrypt("accounts.ear.secret.label",yub.getYubikeyId(),true);
						// The key handle is decoded from the URL-safe base64 alphabet and
						// re-encoded in the standard one, so '-' and '_' come back as '+' and '/'.
						passKeyObjects.put(new org.json.JSONObject().put("type","public-key")
								.put("passkey-name",yub.getYubikeyId())
								.put("e_keyName",e_keyName)
								.put("id",BaseEncoding.base64().encode(BaseEncoding.base64Url().decode(yub.getKeyhandle()))));
					}
					// An empty array is not added, so a user with no passkeys gets the flag alone.
					if(passKeyObjects.length()>0) {
						passKeyJson.put("registeredCredentials", passKeyObjects);
					}
				}
			}
			ResourceObject resourceObject = new DefaultResourceObject(passKeyJson);
			list.add(resourceObject);
			return list;

		}catch(ICRESTException e) {
			// Rethrown as is so the disabled-feature and unconfirmed-user errors above keep their
			// own codes instead of being wrapped by the general catch.
			throw e;
		}
		catch(Exception e) {

			LOGGER.log(Level.SEVERE, "@@@@Exception occured while fetching registered passkey details", e);
			// A ResourceException passes its own error code and description to the client; every
			// other exception gets the generic error code.
			if(e instanceof ResourceException) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(((ResourceException)e).getErrorCodeObj().getErrorCode())
				.setCustomErrorMessage(((ResourceException)e).getErrorCodeObj().getDescription())
                .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
            		.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
                    .setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
                    .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}
	
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		// All write operations are delegated, so their validation and rules live in
		// MFAPasskeyResource, not here.
		ICRESTResourceHandler resourceHandler = new MFAPasskeyResource();
		return resourceHandler.create(restURI, resourceObject);
	}
	
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String passKey,ResourceObject resourceObject) throws ICRESTException {
		ICRESTResourceHandler resourceHandler = new MFAPasskeyResource();
		return resourceHandler.update(restURI, passKey, resourceObject);
	}
	
	@Override
	public boolean delete(ICRESTUri uri,String passkey_id) throws ICRESTException {
		ICRESTResourceHandler resourceHandler = new MFAPasskeyResource();
		return resourceHandler.delete(uri,passkey_id);
	}
	
}
