/*
 * Verifies a passphrase as the second sign-in factor for the user held in the thread-local "user".
 * A captcha check runs first. The user's OneAuth preference is then read and, when it holds a
 * passphrase, a PassPhraseAuthFactor built from the request body and that record is verified
 * through SigninUtil.verifyAndHandleNewSession, whose result becomes the response. Otherwise the
 * request fails as INVALID_INPUT through incrementCaptchaAndThrowError.
 */
package com.zoho.accounts.internal.signin.secondary;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.PassPhraseAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class PassPhraseSecAuthResource extends ICRESTResourceHandler {
	
	private static final Logger LOGGER = Logger.getLogger(PassPhraseSecAuthResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		HttpServletRequest request=IAMUtil.getCurrentRequest();
		User user=null;
		try {
			user=(User)ThreadLocalObjects.getThreadLocal("user");
			// A non-null status from checkCaptcha stops the attempt before the passphrase is
			// examined.
			IAMStatusCode.StatusCode captchaStatus=SigninUtil.checkCaptcha(request, user);
			if(captchaStatus!=null) {
				// HIP_REQUIRED selects the "captcha required" message; every other status is
				// reported as an invalid captcha, both under INVALID_FIELD_VALUE.
				String i18nKey = IAMStatusCode.StatusCode.HIP_REQUIRED == captchaStatus  ? "IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED" : "IAM.SIGNIN.ERROR.CAPTCHA.INVALID";
				SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_FIELD_VALUE, captchaStatus, i18nKey,Util.isClientPortalUser(user));
				return null;
			}
			AccountsProto.Account.User.OneAuthPreference oapRef = (AccountsProto.Account.User.OneAuthPreference) RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(user.getZaid(),user.getZuid()));
			// A missing preference record and one whose passphrase fails IAMUtil.isValid both lead
			// to the INVALID_INPUT error below, which passes no i18n key.
			if(oapRef != null && IAMUtil.isValid(oapRef.getPassPhrase())) {
				PassPhraseAuthFactor authFat = new PassPhraseAuthFactor(resourceObject,oapRef,user,request);
				return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(SigninUtil.verifyAndHandleNewSession(user, AccountsInternalConst.AuthType.mfa,authFat,IAMUtil.getCurrentRequest(),restURI)));
			}
			SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT,null,Util.isClientPortalUser(user));
			return null;
		} catch (ICRESTException e) {
			throw e;
		}catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception while validating PassPhrase",e);
			throw (new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}
	
	
}
