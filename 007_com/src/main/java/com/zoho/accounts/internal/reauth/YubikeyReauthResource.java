/*
 * Runs the YubiKey (WebAuthn) step of re-authentication as two REST calls on the same resource.
 * create loads the current user's YubiKey-type registrations and returns a WebAuthn challenge
 * built from them. update takes the credential id the client sends back and finds the single
 * registration whose key handle matches it. It then verifies the response through ReauthUtil as an
 * MFA factor. Both calls record a failed attempt through SigninUtil when no registration is found.
 * Both log other unexpected exceptions and report them as ERROR_IN_PROCESS.
 */
package com.zoho.accounts.internal.reauth;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.WebAuthnAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.internal.webauthn.WebauthnConst;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.Criteria;
import com.zoho.zat.guava.common.io.BaseEncoding;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class YubikeyReauthResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(YubikeyReauthResource.class.getName());
	
	/**
	 * Builds the challenge step; this must run before update, which verifies the client's answer
	 * to the challenge.
	 */
	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject resource) throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
    	User user = IAMUtil.getCurrentUser();
		try {
			// Only registrations with the yubikey authenticator key type are loaded, so other
			// kinds of WebAuthn registrations are left out of the challenge.
			AccountsProto.Account.User.YubikeyRegistrationData[] yrd = Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid())
	.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, WebauthnConst.AuthenticatorKeyType.yubikey.getIntValue())).build().GETS();
			if (yrd != null) {
				WebAuthnAuthFactor factor = new WebAuthnAuthFactor(request, user, yrd, resource);
				JSONObject data = factor.generateForReAuthentication();
				IAMStatusCode.StatusCode code = IAMStatusCode.StatusCode.REAUTH_YUBIKEY_CHALLENGE_SENT;
				// The REAUTH_YUBIKEY_CHALLENGE_SENT code and message are added to the response
				// alongside the challenge data.
				uri.getRESTRepresentation().addCustomProperty("code", code.getCode()).setMessage(code.getMessage());
				return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject(data));
			}
			// Reached when the lookup returns null, meaning no YubiKey registrations are available
			// to build a challenge from.
			SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, null,
					false, Util.isClientPortalUser(user), AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN,null,AccountsConstants.IdentityProvider.ZOHO);
		}
		catch(ICRESTException ice) {
			// Rethrown unchanged so errors raised through SigninUtil or the factor keep their
			// codes instead of becoming ERROR_IN_PROCESS.
			throw ice;
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception occured while generating challenge for yubikey reauth ", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
		
		return null;
	}
	
	
	@Override
	public WriteResourceObject update(ICRESTUri uri, String resId, ResourceObject resource) throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
    	User user = IAMUtil.getCurrentUser();
		try {
			// The id field of the client's response is taken as the credential key handle; an id
			// that is not valid Base64Url makes the decode below throw, which ends in the general
			// error.
			String keyHandle=(String)resource.get("id");
			// Re-encode the key handle so both its given and its normalized Base64Url form are matched
			String credentialIdRecoded = BaseEncoding.base64Url().encode(BaseEncoding.base64Url().decode(keyHandle));
			// The criteria require the yubikey key type and accept either spelling of the key
			// handle; the lookup expects a single matching registration.
			AccountsProto.Account.User.YubikeyRegistrationData regData = Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid())
					.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, WebauthnConst.AuthenticatorKeyType.yubikey.getIntValue())
					.and(new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEYHANDLE, keyHandle).or(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEYHANDLE, credentialIdRecoded))).build().GET();
			if (regData != null) {
				// The factor takes an array, so the one matched registration is wrapped in a
				// single-element array.
				WebAuthnAuthFactor factor = new WebAuthnAuthFactor(request, user,new AccountsProto.Account.User.YubikeyRegistrationData[] { regData }, resource);
				// Unlike TOTP, whose factor type depends on the key type, a YubiKey is always
				// verified as an MFA factor.
				return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject(ReauthUtil.verifyAndHandleReauthSession(user, factor, AccountsInternalConst.AuthType.mfa, request, uri)));
			}
			// Reached when no registration matches the key handle, so the attempt is recorded as
			// INVALID_INPUT with the web relogin failure type.
			SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, null,
					false, Util.isClientPortalUser(user), AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN,null,AccountsConstants.IdentityProvider.ZOHO);
		}
		catch(ICRESTException ice) {
			throw ice;
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while verify yubikey reauth ", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
		return null;
	}

}
