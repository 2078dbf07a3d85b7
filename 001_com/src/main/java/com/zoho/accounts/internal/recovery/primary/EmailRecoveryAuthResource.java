/*
 * Runs email-OTP primary recovery. The resource identifier is an encrypted email address. create
 * asks the user to type the address, compares it with the decrypted identifier and, on a match,
 * has RecoveryUtil send an OTP. update decrypts the identifier and has RecoveryUtil verify the
 * submitted data against an EmailAuthFactor built with that address. Both methods set the
 * encrypted identifier as the "e_email" request attribute before building the factor.
 */
package com.zoho.accounts.internal.recovery.primary;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.signin.factors.EmailAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class EmailRecoveryAuthResource extends ICRESTResourceHandler {
	
	private static final Logger LOGGER = Logger.getLogger(EmailRecoveryAuthResource.class.getName());
	@Override
	public WriteResourceObject create(ICRESTUri restURI,ResourceObject resourceObject) throws ICRESTException {
		EmailAuthFactor factor = null;
		try {
			User user = (User) ThreadLocalObjects.getThreadLocal("user");
			// The address the user typed comes from the "email_id" field of the body.
			String enteredMail = (String) resourceObject.get("email_id");
			
			if(IAMUtil.isValid(enteredMail)){
				String encryptedMail = (String)restURI.getResourceIdentifer();
				// Unlike in update, a decryption failure here is not mapped to its own error. It
				// falls to the outer catch and goes straight to handleException.
				String mailID = CryptoUtil.EARDecrypt("accounts.ear.secret.label", encryptedMail, false);
				if(enteredMail.equalsIgnoreCase(mailID))
				{
					HttpServletRequest request = IAMUtil.getCurrentRequest();
					request.setAttribute("e_email", encryptedMail);
					// The factor gets the typed address, which can differ from the decrypted one
					// only in letter case.
					factor = new EmailAuthFactor(resourceObject, user, request, enteredMail);
					return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(RecoveryUtil.generateAuthentication(AccountsInternalConst.AuthType.primary, factor, restURI, IAMStatusCode.StatusCode.MAIL_OTP_SENT, I18NUtil.getMessage("IAM.SIGNIN.SUCCESS.OTP.SENT"))));
				}
			}
			// This is reached when the typed value fails IAMUtil.isValid or does not match. Both
			// cases give the same INVALID_EMAIL error.
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
			.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_EMAIL.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.RECOVERY.ERROR.MAIL.NOT.MATCHED"));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while verifying recovery email id for account recovery.\n", e);
			factor = factor != null ? factor : new EmailAuthFactor();
			throw RecoveryUtil.handleException(e,factor,AccountsInternalConst.AuthType.primary,true);
		}
	}
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String encryptedMail, ResourceObject resourceObject) throws ICRESTException {
		
		EmailAuthFactor factor = null;
		try {
			//EAR decryption
			String email= null;
			try 
			{
				email = CryptoUtil.EARDecrypt("accounts.ear.secret.label", encryptedMail, false);
			}
			catch(Exception e) {
				LOGGER.log(Level.WARNING, "Exception while decrypting mail id", e);
				
				// An identifier that cannot be decrypted is reported as INVALID_INPUT with the
				// invalid-email message.
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.RECOVERY.ERROR.INVALID.EMAIL"));
			}
			User user = (User) ThreadLocalObjects.getThreadLocal("user");
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			request.setAttribute("e_email", encryptedMail);
			// The factor here is built from the decrypted address, whereas create uses the typed
			// one.
			factor = new EmailAuthFactor(resourceObject, user, request, email);
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(RecoveryUtil.verifyAndHandle(user, AccountsInternalConst.AuthType.primary, factor, request, restURI)));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while verifying mail otp for recovery.\n", e);
			factor = factor != null ? factor : new EmailAuthFactor();
			// The flag is false for verification, while create passes true.
			throw RecoveryUtil.handleException(e,factor,AccountsInternalConst.AuthType.primary,false);
		}
	}
}
