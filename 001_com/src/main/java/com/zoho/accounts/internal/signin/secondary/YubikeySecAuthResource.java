/*
 * Handles the security-key (WebAuthn) step of secondary authentication for the user bound to the
 * request thread. create loads the user's registrations of the yubikey key type and has
 * WebAuthnAuthFactor build a challenge from them. update loads the one registration whose key
 * handle matches the credential id sent by the client, and hands it to SigninUtil to verify the
 * response and start a new session. When nothing is found, both report INVALID_IDENTIFIER through
 * incrementCaptchaAndThrowError. ICRESTExceptions pass through unchanged; any other exception is
 * logged and becomes a general error.
 */
package com.zoho.accounts.internal.signin.secondary;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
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
import com.zoho.resource.util.ThreadLocalObjects;
import com.zoho.zat.guava.common.io.BaseEncoding;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class YubikeySecAuthResource extends ICRESTResourceHandler{
	private static final Logger LOGGER = Logger.getLogger(YubikeySecAuthResource.class.getName());
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		User user = (User)ThreadLocalObjects.getThreadLocal("user");
		try {
			// The KEY_TYPE criteria keeps registrations of other authenticator key types out of
			// the challenge.
			AccountsProto.Account.User.YubikeyRegistrationData[] yrd = Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE,WebauthnConst.AuthenticatorKeyType.yubikey.getIntValue())).build().GETS();
			if(yrd != null) {
				// The factor is given every matching registration together with the client's
				// request body, and produces the JSON returned to the client.
				WebAuthnAuthFactor mfa = new WebAuthnAuthFactor(request, user, yrd, resourceObject);
				JSONObject responseJson = mfa.generateForSecondaryAuthentication();
				// The success status is set on the shared REST representation before the result
				// object is built from it.
				restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.SIGNIN_CHALLENGE_SENT_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.SIGNIN_CHALLENGE_SENT_SUCCESS.getMessage());
				return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(responseJson));
			}else {
				// No registrations: the captcha counter is incremented for this user, with the
				// client-portal flag passed along.
				SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid() , user.getZuid() , request , ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT,  null,  false,  Util.isClientPortalUser(user));
				return null;
			}

		} catch(ICRESTException e) {
			// Rethrown as-is so REST errors raised above, such as the one from
			// incrementCaptchaAndThrowError, are not replaced by the generic error below.
			throw e;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while generating challenge for yubikey ", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
			.setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String yubName, ResourceObject resourceObject) throws ICRESTException{
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		User user = (User)ThreadLocalObjects.getThreadLocal("user");
		try {
			// The credential id sent by the client; a non-String value fails the cast and becomes
			// the general error.
			String keyHandle = (String)resourceObject.get("id");
			// match the stored key handle either as sent or in canonical base64url form
			String credentialIdRecoded = BaseEncoding.base64Url().encode(BaseEncoding.base64Url().decode(keyHandle));
			// Matches yubikey type AND (stored handle equals the raw id OR the recoded id); GET
			// returns a single record.
			AccountsProto.Account.User.YubikeyRegistrationData yrd = Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE,WebauthnConst.AuthenticatorKeyType.yubikey.getIntValue()).and(new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEYHANDLE,keyHandle).or(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEYHANDLE, credentialIdRecoded))).build().GET();
			if(yrd != null) {
				// The single match is wrapped in an array so the same factor constructor as in
				// create can be used.
				WebAuthnAuthFactor mfa = new WebAuthnAuthFactor(request, user, new AccountsProto.Account.User.YubikeyRegistrationData[]{yrd}, resourceObject);
				// verifyAndHandleNewSession checks the key response as an MFA step and creates the
				// session; its JSON becomes the response body.
				return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(SigninUtil.verifyAndHandleNewSession(user, AccountsInternalConst.AuthType.mfa,mfa,request,restURI)));
			}else {
				SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid() , user.getZuid() , request , ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT,  null,  false,  Util.isClientPortalUser(user));
				return null;
			}

		}catch(ICRESTException e) {
			// Same pass-through as in create, so specific REST errors reach the client unchanged.
			throw e;
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while verify yubikey ", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
			.setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}
	
}
