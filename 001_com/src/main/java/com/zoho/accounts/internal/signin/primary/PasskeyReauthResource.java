/*
 * Handles passkey re-authentication for the already signed-in user in two steps: create issues a
 * challenge, and update verifies the answer through ReauthUtil.verifyAndHandleReauthSession. The
 * user comes from IAMUtil.getCurrentUser. Both steps look up that user's registration data,
 * filtered to the passkey key type. A user without such a record gets an invalid-input error
 * tagged with the web-relogin failure type, which also bumps the captcha counter.
 */
package com.zoho.accounts.internal.signin.primary;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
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

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class PasskeyReauthResource extends ICRESTResourceHandler {
	
	private static final Logger LOGGER = Logger.getLogger(PasskeyReauthResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		HttpServletRequest httpRequest	=	IAMUtil.getCurrentRequest();
		User user	=	 IAMUtil.getCurrentUser();
		try {
			// Same passkey filter as in sign-in: only records whose KEY_TYPE equals the passkey
			// int value match, and GET yields one record or null.
			AccountsProto.Account.User.YubikeyRegistrationData yrd = Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria((new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, WebauthnConst.AuthenticatorKeyType.passkey.getIntValue()))).build().GET();
			if(yrd != null) {
				// Unlike update, this builds the factor from the single record alone, without the
				// request body.
				WebAuthnAuthFactor waf	=	new WebAuthnAuthFactor(httpRequest,user,yrd);
				// Uses generateForReAuthentication, not the primary sign-in variant, to build the
				// challenge data returned as the resource body.
				JSONObject launchData	=	waf.generateForReAuthentication();
				restURI.getRESTRepresentation()
						.addCustomProperty("code", IAMStatusCode.StatusCode.SIGNIN_CHALLENGE_SENT_SUCCESS.getCode())
						.setMessage(IAMStatusCode.StatusCode.SIGNIN_CHALLENGE_SENT_SUCCESS.getMessage());
				return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(launchData));
			}
			else {
				// Audits the failure as FAILURE_VIA_WEB_RELOGIN, with a null i18n key and the
				// false flag passed as is.
				SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), httpRequest, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, null, false, Util.isClientPortalUser(user), AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN);
			}
		}
		catch(ICRESTException e) {
			// Rethrows REST errors unchanged, including the one raised above, so they keep their
			// codes instead of becoming the generic error.
			throw e;	
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception occured while generating challenge for passkey reauth",e);
			// Any other failure is logged at SEVERE and replaced by a generic ERROR_IN_PROCESS
			// error with a localized message.
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
		// Reached only if the error call above returns instead of throwing.
		return null;
	}
	
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String passKeyName, ResourceObject resourceObject)
			throws ICRESTException {
		HttpServletRequest httpRequest	=	IAMUtil.getCurrentRequest();
		User user	=	 IAMUtil.getCurrentUser();
		try {
			AccountsProto.Account.User.YubikeyRegistrationData yrd = Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria((new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, WebauthnConst.AuthenticatorKeyType.passkey.getIntValue()))).build().GET();
			if(yrd != null) {
				// The client's signed answer arrives in resourceObject, so the factor is built
				// with it and with the record wrapped in a one-element array.
				WebAuthnAuthFactor waf	=	new WebAuthnAuthFactor(httpRequest, user, new AccountsProto.Account.User.YubikeyRegistrationData[] {yrd}, resourceObject);
				// ReauthUtil verifies the answer through the factor with the primary auth type and
				// returns the data used as the response body.
				return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(com.zoho.accounts.internal.reauth.ReauthUtil.verifyAndHandleReauthSession(user, waf, AccountsInternalConst.AuthType.primary, httpRequest, restURI)));
			}
			else {
				// A user with no passkey record fails here, with the same audit type as in create.
				SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), httpRequest, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, null, false, Util.isClientPortalUser(user), AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN);
			}
		}
		catch(ICRESTException rex) {
			throw rex;	
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while verify passkey reauth",e);
			// Any other failure is logged and turned into the same generic ERROR_IN_PROCESS error
			// as in create.
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
		return null;
	}

}
