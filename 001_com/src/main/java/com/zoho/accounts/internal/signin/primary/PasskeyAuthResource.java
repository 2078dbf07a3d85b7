/*
 * Handles passkey (WebAuthn) primary sign-in in two steps: create issues a challenge, and update
 * verifies the client's answer and sets up a new session. Both steps read the user stored under
 * "user" in the thread-local objects. They fetch that user's registration record of the passkey
 * key type and wrap it in a one-element array for WebAuthnAuthFactor. A user with no such record
 * gets an invalid-input error from SigninUtil.incrementCaptchaAndThrowError, which also bumps the
 * captcha counter.
 */
package com.zoho.accounts.internal.signin.primary;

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

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class PasskeyAuthResource extends ICRESTResourceHandler {
	
	private static final Logger LOGGER = Logger.getLogger(PasskeyAuthResource.class.getName());
	
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		HttpServletRequest httpRequest	=	IAMUtil.getCurrentRequest();
		// Reads the user from the thread-local map, not from IAMUtil.getCurrentUser, so it must be
		// stored there earlier in the request. The cast assumes the stored value is a User.
		User user	=	 (User)ThreadLocalObjects.getThreadLocal("user");	
		try {
			// Keeps only registration records whose KEY_TYPE equals the passkey type's int value.
			// GET yields one record or null.
			AccountsProto.Account.User.YubikeyRegistrationData yrd = Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria((new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, WebauthnConst.AuthenticatorKeyType.passkey.getIntValue()))).build().GET();
			if(yrd != null) {
				WebAuthnAuthFactor waf	=	new WebAuthnAuthFactor(httpRequest,user,new AccountsProto.Account.User.YubikeyRegistrationData[] {yrd}, resourceObject);
				// The factor builds the challenge data, which goes back to the client as the
				// resource body along with SIGNIN_CHALLENGE_SENT_SUCCESS.
				JSONObject launchData	=	waf.generateForPrimaryAuthentication();
				restURI.getRESTRepresentation()
						.addCustomProperty("code", IAMStatusCode.StatusCode.SIGNIN_CHALLENGE_SENT_SUCCESS.getCode())
						.setMessage(IAMStatusCode.StatusCode.SIGNIN_CHALLENGE_SENT_SUCCESS.getMessage());
				return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(launchData));
			}
			else {
				// Passes a null i18n key and false as is. Unlike the reauth resources, it gives no
				// failure request type.
				SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), httpRequest, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, null, false, Util.isClientPortalUser(user));
			}
		}
		catch(ICRESTException e) {
			// Rethrows REST errors unchanged, including the one raised above, so they are not
			// turned into the generic error below.
			throw e;	
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception occured while generating challenge for passkey ",e);
			// Any other failure is logged at SEVERE and replaced by a generic ERROR_IN_PROCESS
			// error with a localized message.
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
		// Reached only if the error call above returns instead of throwing.
		return null;
	}

	@Override
	public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject)
			throws ICRESTException {
		HttpServletRequest httpRequest	=	IAMUtil.getCurrentRequest();
		User user	=	 (User)ThreadLocalObjects.getThreadLocal("user");	
		try {
			AccountsProto.Account.User.YubikeyRegistrationData yrd = Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria((new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, WebauthnConst.AuthenticatorKeyType.passkey.getIntValue()))).build().GET();
			if(yrd != null) {
				// The client's answer arrives in resourceObject, so the factor is built with it
				// for verification.
				WebAuthnAuthFactor waf	=	new WebAuthnAuthFactor(httpRequest, user, new AccountsProto.Account.User.YubikeyRegistrationData[] {yrd}, resourceObject);
				// SigninUtil.verifyAndHandleNewSession checks the answer through the factor with
				// the primary auth type and handles the new session. Its result becomes the
				// response body.
				return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(SigninUtil.verifyAndHandleNewSession(user, AccountsInternalConst.AuthType.primary, waf, httpRequest, restURI)));
			}
			else {
				SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), httpRequest, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, null, false, Util.isClientPortalUser(user));
			}
		}
		catch(ICRESTException rex) {
			throw rex;	
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while verify passkey ",e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
		// Reached only if the error call above returns instead of throwing.
		return null;
	}

}
