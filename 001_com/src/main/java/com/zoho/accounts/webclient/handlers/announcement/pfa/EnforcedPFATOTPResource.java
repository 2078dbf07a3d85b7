/*
 * Exposes REST create, update and delete for setting up a TOTP authenticator as the user's primary
 * mode, delegating the real work to TOTPAuthFactor. Each call builds a fresh factor from the
 * current user and request, so the handler keeps no state between calls. Create generates the key
 * data, update verifies a submitted code against the encrypted secret key given as the resource
 * identifier, and deleteAll removes the primary mode. Every exception is logged and rethrown
 * through Util.getICRESTException.
 */
package com.zoho.accounts.webclient.handlers.announcement.pfa;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.internal.signin.factors.TOTPAuthFactor;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class EnforcedPFATOTPResource extends ICRESTResourceHandler
{
	private static final Logger LOGGER = Logger.getLogger(EnforcedPFATOTPResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException
	{
		try
		{
			// The request body goes to the factor unchanged; the factor reads what it needs from
			// it.
			TOTPAuthFactor totpModeConfiguration = new TOTPAuthFactor( resourceObject, IAMUtil.getCurrentUser(), IAMUtil.getCurrentRequest());
			JSONObject data = totpModeConfiguration.generateForPrimaryModeConfiguration();
			// The status code and message go on the representation, while the generated data
			// becomes the resource body.
			restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.TOTP_KEY_SENT.getCode()).setMessage(IAMStatusCode.StatusCode.TOTP_KEY_SENT.getMessage());
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(data));
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "@@@@Exception during secret key generation : ", e);
			throw Util.getICRESTException(e);
		}
	}
	
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String encryptedSecretKey, ResourceObject resourceObject) throws ICRESTException 
	{
		try
		{
			TOTPAuthFactor totpModeConfiguration = new TOTPAuthFactor(resourceObject, IAMUtil.getCurrentUser(), IAMUtil.getCurrentRequest());
			// The resource identifier of the URI is passed as the encrypted secret key to verify
			// against.
			IAMStatusCode.StatusCode statusCode = totpModeConfiguration.verifyForPrimaryModeConfiguration(encryptedSecretKey);
			// Any status other than TOTP_REGISTRATION_SUCCESS is reported as
			// INVALID_VERIFICATION_CODE on the "code" field, whatever the actual status was.
			if (IAMStatusCode.StatusCode.TOTP_REGISTRATION_SUCCESS != statusCode) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setErrorColumn("code").setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_VERIFICATION_CODE.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_VERIFICATION_CODE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.PHONE.INVALID.BACKUP.CODE"));
			}
			
			// On success no resource body is returned, only the status and localized message.
			restURI.getRESTRepresentation().addCustomProperty("code", statusCode.getCode()).setMessage(statusCode.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.MFA.TOTP.SUCCESS.CONFIGURATION"));
			return new WriteResourceObject(restURI); 
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "@@@@Exception during TOTP registration: ", e);
			throw Util.getICRESTException(e);
		}
	}
	
	@Override
	public boolean deleteAll(ICRESTUri uri) throws ICRESTException
	{
		try 
		{
			// Null is passed as the resource object because deletion uses no request body.
			TOTPAuthFactor totpModeConfiguration = new TOTPAuthFactor(null, IAMUtil.getCurrentUser(),  IAMUtil.getCurrentRequest());
			boolean isDeleted = totpModeConfiguration.deletePrimaryMode();
			// A false result is reported as TOTP_NOT_EXISTS with an INVALID_IDENTIFIER error.
			if(!isDeleted) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.TOTP_NOT_EXISTS.getCode())
																					.setCustomErrorMessage(IAMStatusCode.StatusCode.TOTP_NOT_EXISTS.getMessage())
																					.addCustomData("localized_message", I18NUtil.getMessage("IAM.MOBILE.ERROR.MOBILE.NOT.EXISTS"));
			}
			uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.TOTP_DELETE_SUCCESS.getCode())
									.setMessage(IAMStatusCode.StatusCode.TOTP_DELETE_SUCCESS.getMessage())
									.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.PFA.TOTP.SUCCESS.DELETE.AUTHENTICATOR"));
			// True is returned only on success; every failure path throws instead.
			return true;
		} 
		catch (Exception e)
		{
			// The ICRESTException thrown above is also caught here, so it is logged and passed
			// through Util.getICRESTException like any other failure.
			LOGGER.log(Level.SEVERE, "@@@@Exception while Deleting TOTP : ",  e);
			throw Util.getICRESTException(e);
		}
	}
}
