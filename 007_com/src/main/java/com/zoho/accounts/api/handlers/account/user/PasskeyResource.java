/*
 * REST handler for the current user's passkeys. fetchAll reports whether passkeys are allowed for
 * the user. When they are allowed and at least one is registered, it also returns each credential
 * with its encrypted name and key handle, plus user and relying-party data. create and update are
 * handed to a new MFAPasskeyResource. delete decrypts the id it is given into a key handle or a
 * passkey name, depending on checkIsSignalsEnabled for the current device, then validates it and
 * deletes the matching registration record.
 */
package com.zoho.accounts.api.handlers.account.user;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.OAuthAgentConstants;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.internal.webauthn.CryptoUtil;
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
import com.zoho.resource.util.ThreadLocalObjects;
import com.zoho.zat.guava.common.io.BaseEncoding;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class PasskeyResource extends ICRESTResourceHandler{

	private static final Logger LOGGER = Logger.getLogger(PasskeyResource.class.getName());

	@Override
	public List<ResourceObject> fetchAll(ICRESTUri uri) throws ICRESTException {
		ArrayList<ResourceObject> arrayList = new ArrayList<>();

		User user = IAMUtil.getCurrentUser();
		try {

			// The feature flag is checked first, so a disabled feature fails even for an
			// unconfirmed user.
			if(!Util.isPassKeyFeatureEnabled()) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
				.setCustomErrorCode(IAMStatusCode.StatusCode.WEBAUTHN_PASSKEY_DISABLED.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.WEBAUTHN_PASSKEY_DISABLED.getMessage())
				.addCustomData("localized_message",IAMStatusCode.StatusCode.WEBAUTHN_PASSKEY_DISABLED.getMessage());
			}
			
			if(!user.isConfirmed())
			{
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
				.setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_CONFIRMED.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_CONFIRMED.getMessage())
				.addCustomData("localized_message",
						I18NUtil.getMessage("IAM.WEBAUTHN.PASSKEY.ERROR.CONFIRM.ACCOUNT"));
			}

			// The single-entry list asks getAllowedMFAModes only about PASSKEY. Passkeys count as
			// allowed only when Zoho sign-in is allowed, the returned list is non-null and it
			// contains PASSKEY; the null check short-circuits before contains.
			List<AccountsConstants.MFAPreference> list = new ArrayList<AccountsConstants.MFAPreference>();
			list.add(AccountsConstants.MFAPreference.PASSKEY);
			boolean isPassKeyAllowed = false;
			List<AccountsConstants.MFAPreference> allowedList = null;
			if (com.adventnet.iam.internal.Util.isAllowedAuthType(user, AccountsConstants.IdentityProvider.SignInType.ZOHO, true)
					&& ((allowedList = Util.getAllowedMFAModes(user, list)) != null)
					&& allowedList.contains(AccountsConstants.MFAPreference.PASSKEY)) {
				isPassKeyAllowed = true;
			}
			// The WebAuthn user id is the standard Base64 (padded) form of the SHA-256 of the zuid
			// bytes, so the 32-byte digest always becomes a 44-character string.
			String userId = BaseEncoding.base64().encode(CryptoUtil.sha256Digest(user.getZuid().getBytes()));
			// isPasskeyAllowed is always present in the response, including when it is false.
			JSONObject json = new JSONObject().put("isPasskeyAllowed", isPassKeyAllowed);


			if (isPassKeyAllowed) {
				DataHandler dataHandler = DataHandler.getInstance();
				String cookieDomain = dataHandler.getCookieDomain(IAMUtil.getCurrentRequest());
				// A leading dot is stripped from the cookie domain to form the relying-party id,
				// so ".example.com" becomes "example.com". A null domain stays null.
				String rpId = ((cookieDomain != null) && cookieDomain.startsWith(".")) ? cookieDomain.substring(1)
						: cookieDomain;
				String rpName = dataHandler.getWebAuthnRelyingPartyName();
				JSONObject rp = new JSONObject().put("id", rpId).put("name", rpName);
				// The criteria limit the registration records to the passkey key type, so other
				// authenticator types stored in the same records are not listed.
				AccountsProto.Account.User.YubikeyRegistrationData[] registeredPasskeys = Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).getQueryString()
						.setCriteria(
								new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, WebauthnConst.AuthenticatorKeyType.passkey.getIntValue()))
						.build().GETS();

				if (registeredPasskeys != null) {
					JSONObject userJ = new JSONObject().put("id", userId).put("name", user.getFirstName())
							.put("displayName", user.getDisplayName());
					JSONArray registeredCredentials = new JSONArray();
					for (AccountsProto.Account.User.YubikeyRegistrationData yub : registeredPasskeys) {
						// The name is encrypted with the flag true and the key handle with false.
						// delete decrypts with the same flags: true for a passkey name, false for
						// a key handle.
						String e_keyName = com.zoho.accounts.internal.util.CryptoUtil.EAREncrypt("accounts.ear.secret.label", yub.getYubikeyId(), true);
						String e_keyHandle = com.zoho.accounts.internal.util.CryptoUtil.EAREncrypt("accounts.ear.secret.label", yub.getKeyhandle(), false);
						// The credential id is the stored key handle re-encoded from URL-safe
						// Base64 to standard Base64, so '-' and '_' become '+' and '/'.
						registeredCredentials.put(new JSONObject().put("type", "public-key").put("passkey-name", yub.getYubikeyId())
								.put("e_keyName", e_keyName)
								.put("id", BaseEncoding.base64()
										.encode(BaseEncoding.base64Url().decode(yub.getKeyhandle())))
								.put("e_keyHandle", e_keyHandle));
					}
					// user and rp are added only when at least one credential exists. If passkeys
					// are allowed but none are registered, the response carries only
					// isPasskeyAllowed.
					if (registeredCredentials.length() > 0) {
						json.put("registeredCredentials", registeredCredentials);
						json.put("user", userJ);
						json.put("rp", rp);
					}
				}
			}
			arrayList.add(new DefaultResourceObject(json));
			return arrayList;
		}catch (ICRESTException e) {
			throw e;
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "@@@@Exception occured while fetching registered passkey details" , e);
			// A ResourceException's own code and description are passed on to the client, but the
			// localized message is always the general one.
			if(e instanceof ResourceException) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(((ResourceException) e).getErrorCodeObj().getErrorCode())
				.setCustomErrorMessage(((ResourceException) e).getErrorCodeObj().getDescription())
				.addCustomData("localized_message",
						I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			else
			{
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
		} 
	}


	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException
	{
		// A fresh MFAPasskeyResource is created per call, and all create behaviour comes from it;
		// update below works the same way.
		ICRESTResourceHandler resourceHandler = new MFAPasskeyResource();
		return resourceHandler.create(restURI, resourceObject);
	}

	@Override
	public WriteResourceObject update(ICRESTUri restURI, String passKey, ResourceObject resourceObject) throws ICRESTException
	{
		ICRESTResourceHandler resourceHandler = new MFAPasskeyResource();
		return resourceHandler.update(restURI, passKey, resourceObject);
	}

	@Override
	public boolean delete(ICRESTUri uri, String e_passkey_id) throws ICRESTException {
		// Both ids stay null unless a current device is found. When one is found, exactly one of
		// them is set.
		String passkey_id = null;
		String keyHandle = null;
		User user = IAMUtil.getCurrentUser();
		try {
			AccountsProto.Account.User.UserDevice device = null;
			// The device is read from the thread-local slot "CURRENT_USER_DEVICE" and cast to
			// UserDevice.
			if ((device = (AccountsProto.Account.User.UserDevice) ThreadLocalObjects.getThreadLocal("CURRENT_USER_DEVICE")) != null) {
				// Signal-capable devices send the e_keyHandle form, which is decrypted with the
				// false flag. A decryption failure is reported as the passkey not existing.
				if (checkIsSignalsEnabled(device)) {
					try {
						keyHandle = com.zoho.accounts.internal.util.CryptoUtil.EARDecrypt("accounts.ear.secret.label", e_passkey_id,false);
					} catch (Exception e) {
						LOGGER.log(Level.SEVERE, "@@@@Exception occured while generating challenge for passkey ", e);
						throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
									.setCustomErrorCode(IAMStatusCode.StatusCode.WEBAUTHN_PASSKEY_NOT_EXISTS.getCode())
									.setCustomErrorMessage(IAMStatusCode.StatusCode.WEBAUTHN_PASSKEY_NOT_EXISTS.getMessage())
									.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
					}
				}
				else {
					// Other devices send the e_keyName form. If it cannot be decrypted, the
					// received value itself is used as the passkey name.
					try
					{
						passkey_id = com.zoho.accounts.internal.util.CryptoUtil.EARDecrypt("accounts.ear.secret.label", e_passkey_id,true);
					}catch(Exception e) {
						passkey_id = e_passkey_id;
					}
				}
			}
			
			MFAPasskeyResource.validatePasskeyToBeDeleted(user, keyHandle, passkey_id);

			boolean isDeleted = false;
			// A valid key handle selects the record through a KEYHANDLE criteria query. Otherwise
			// passkey_id is used directly as the record key.
			if(IAMUtil.isValid(keyHandle)) {
				isDeleted = Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(
						new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEYHANDLE, keyHandle))
						.build().DELETE();
			}
			else {
				isDeleted = Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid(), passkey_id).DELETE();
			}
			// A false result from either delete is reported as the passkey not existing.
			if (!isDeleted) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
				.setCustomErrorCode(IAMStatusCode.StatusCode.WEBAUTHN_PASSKEY_NOT_EXISTS.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.WEBAUTHN_PASSKEY_NOT_EXISTS.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}

			uri.getRESTRepresentation()
			.addCustomProperty("code", IAMStatusCode.StatusCode.WEBAUTHN_PASSKEY_DELETE_SUCCESS.getCode())
			.setMessage(IAMStatusCode.StatusCode.WEBAUTHN_PASSKEY_DELETE_SUCCESS.getMessage())
			.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.WEBAUTHN.PASSKEY.SUCCESS.DELETE", passkey_id) );
			return true;
		} catch (ICRESTException e) {
			throw e;
		}catch (Exception e) {
			// Same mapping as fetchAll: ResourceException codes pass through, and anything else
			// becomes GENERAL_ERROR.
			LOGGER.log(Level.SEVERE, "Exception while deleting passkey ", e);
			if(e instanceof ResourceException) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(((ResourceException) e).getErrorCodeObj().getErrorCode())
				.setCustomErrorMessage(((ResourceException) e).getErrorCodeObj().getDescription())
				.addCustomData("localized_message",
						I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			else
			{
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
		}
	}

	/**
	 * Devices other than Android or iOS always count as signal-enabled. Android and iOS must have
	 * OneAuth at the configured minimum version, which defaults to "4.2.1" and "4.2.0"
	 * respectively; UserDeviceUtil performs the comparison.
	 */
	public static boolean checkIsSignalsEnabled(AccountsProto.Account.User.UserDevice device) {
		OAuthAgentConstants.MobileDevicesType type = OAuthAgentConstants.MobileDevicesType.getDeviceType(device.getDeviceType());
		String version = null;
		if (OAuthAgentConstants.MobileDevicesType.ANDROID == type) {
			version = AppConfiguration.getConfiguration("AaaServer", "oneauth.passkey.signals.android.introduced.version","4.2.1");
		} else if (OAuthAgentConstants.MobileDevicesType.IOS == type) {
			version = AppConfiguration.getConfiguration("AaaServer", "oneauth.passkey.signals.ios.introduced.version","4.2.0");
		}
		else {
			return true;
		}
		return UserDeviceUtil.isOneAuthAboveRequiredVersion(device, version);
	}
}
