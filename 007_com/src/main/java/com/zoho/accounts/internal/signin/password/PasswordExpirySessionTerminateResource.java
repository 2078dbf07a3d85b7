/*
 * Handles the REST step that ends a user's other sessions after the expired-password step has set
 * a new password. update checks the user and the temp token type from thread locals, and requires
 * sign-in params whose pending status PasswordExpiryResource has already cleared. It then
 * delegates to SessionTerminateResource and deletes the user's temp data in Redis, which ends the
 * temp token flow.
 */
package com.zoho.accounts.internal.signin.password;

import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConstants.TokenType;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.webclient.handlers.account.user.SessionTerminateResource;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/*
 * Terminates the user's old sessions once the expired password has been reset
 */
public class PasswordExpirySessionTerminateResource extends ICRESTResourceHandler
{
	private static final Logger LOGGER = Logger.getLogger(PasswordExpirySessionTerminateResource.class.getName());
	@Override
	public WriteResourceObject update(ICRESTUri restURI,String identifier,ResourceObject resourceObject) throws ICRESTException 
	{
		User user=(User)ThreadLocalObjects.getThreadLocal("user");
		if(user!=null)
		{
			// The same token-type lookup as the password step is used, so both endpoints accept
			// exactly the same temp token.
			TokenType tokenType = PasswordExpiryResource.getTokenTypeFromThreadLocal();
			if(TokenType.passexp_or_adpp_mismatch == tokenType)
			{
				try
				{
					SignInParams params = SigninUtil.getSigninParamsFromTempToken();
					// Missing params, or a status that is still pending, means the new password
					// has not been set yet, so the call is refused with a try-later error.
					if(params==null || StatusCode.OTP_EXPIRED == params.getPasswordExpiredorADPPVerificationStatus() || StatusCode.PASSWORD_EXPIRED == params.getPasswordExpiredorADPPVerificationStatus() || StatusCode.PASSWORD_AUTHDOMAIN_MISMATCH == params.getPasswordExpiredorADPPVerificationStatus())
					{
						throw new ICRESTException(ICRESTErrorCode.TRY_AFTER_SOMETIMES).setCustomErrorCode(StatusCode.PASSWORD_UPDATION_FAILED.getCode()).setCustomErrorMessage(StatusCode.PASSWORD_UPDATION_FAILED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
					}
					// The temp data is deleted only after termination returns; if termination
					// throws, the data stays and the catch block converts the failure. The
					// delegate's response body is then replaced with a plain success status.
					WriteResourceObject wro = new SessionTerminateResource().update(restURI, identifier, resourceObject);
					CSPersistenceAPIImpl.deleteRedisTempData(user);
					return wro.setResourceObject(new DefaultResourceObject(new JSONObject().put("status", "success")));
				}
				catch (Exception exception) 
				{
					LOGGER.log(Level.WARNING, "Exception occurred while terminating old sessions for the ZUID "+user.getZuid(), exception);
					// Every exception, including the one thrown above for a pending status, is
					// logged with the user's ZUID and converted by Util.getICRESTException.
					throw Util.getICRESTException(exception);
				}
			}
			else
			{
				throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN)
						.setCustomErrorCode(StatusCode.INVALID_AUTH_TOKEN.getCode())
						.setCustomErrorMessage(StatusCode.INVALID_AUTH_TOKEN.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.TEMP.TOKEN"));
			}
		}
		else
		{
			throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
					.setCustomErrorCode(IAMErrorCode.U101.getErrorCode())
					.setCustomErrorMessage(IAMErrorCode.U101.getDescription())
					.addCustomData("localized_message",I18NUtil.getMessage("IAM.SIGNIN.ERROR.USERNAME.NOT.EXIST"));				
		}
	}
}
