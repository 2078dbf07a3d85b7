/*
 * Authorizes a request on a primary-auth resource by decrypting a digest taken from the "digest"
 * parameter or a ticket-scheme Z-Authorization header and splitting it on colons. Field 0 must
 * equal the resource identifier and field 1 must pass the expiry check, while optional fields 3 to
 * 6 are copied into request attributes or checked against the current integration. On success the
 * user looked up by field 0 is put in the thread local under "user" and the method returns. The
 * failure paths throw an ICRESTException, and unexpected exceptions are logged and turned into a
 * general error.
 */
package com.zoho.accounts.webclient.authorization;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AuthHeaderManager;
import com.zoho.accounts.internal.auth.AuthIntegrationManager;
import com.zoho.accounts.internal.signin.Authenticator;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
* Authorizes primary factor requests by validating the encrypted digest issued for the user
*/
public class PrimaryFactorAuthorization extends IAMResourceAuthorization
{
	private static final Logger LOGGER = Logger.getLogger(PrimaryFactorAuthorization.class.getName());

	@Override
	public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException
	{
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		User user = null;
		try
		{
			String zuid = String.valueOf((Object) restUri.getResourceIdentifer("primaryauth"));
			String digest = getPrimaryFactorDigest(request);//Get digest from parameter digest / Z-Authorization header
			if(IAMUtil.isValid(digest))
			{
				String decDigest = CryptoUtil.EARDecrypt("accounts.ear.secret.label", digest, false);
				AuthIntegrationManager integration = AuthIntegrationManager.getIntegration();

				// Field layout read below: 0 is the user id, 1 the time given to the expiry check,
				// 3 the signin identifier, 4 the enforced modes, 5 an integration ID and 6 the
				// amfa flag; a six-field digest sets enforced_modes and signinIdentifier but not
				// amfa_verified.
				String[] data = decDigest.split(":");
				// A blank or absent field 5 skips this check; only a non-empty ID that differs
				// from the current integration's ID is rejected.
				if (data.length >= 6 && IAMUtil.isValid(data[5]) && !data[5].equals(integration.getIntegrationID())) 
				{
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_AUTH_API_INTEGRATION_ID.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_AUTH_API_INTEGRATION_ID.getMessage()).addCustomData("localized_message", Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.SIGNIN.ERROR.INVALID.TEMP.TOKEN"));
				}

				if(data.length >= 7)
				{
					request.setAttribute("amfa_verified", data[6]);
				}

				if(data.length >= 5)
				{
					request.setAttribute("enforced_modes", data[4]);
				}

				if(data.length >= 4)
				{
					request.setAttribute("signinIdentifier", data[3]);
				}

				// A digest with fewer than three fields, an expired time or a different user id
				// skips this block and reaches the invalid digest error below.
				if (data.length > 2 && !SigninUtil.isDigestExpired(IAMUtil.getLong(data[1])) && data[0].equals(zuid))
				{
					if(DataHandler.getInstance().isClientPortal() && ClientPortalUtil.isInvitedUserAllowed(data[3], "signin"))
					{
						IAMUtil.getCurrentRequest().setAttribute(AccountsInternalConst.Attributes.IS_PORTAL_INVITED_USER.getValue(),"true");
					}

					user = DataHandler.getInstance().getUserByZUID(data[0]);
					// A missing user, or one the integration does not allow, is reported as
					// USER_NOT_EXISTS rather than as an invalid digest.
					if (user != null && integration.isUserAllowedForIntegration(user))
					{
						// The sign-in failure limit is checked before the user is stored, so a
						// blocked user goes through the captcha error path.
						IAMStatusCode.StatusCode code = Authenticator.AuthPolicy.SigninFailureLimitBlockPolicy.checkPolicyAllowed(user, request, null, null);
						if (code == IAMStatusCode.StatusCode.SIGNIN_FAILURE_LIMIT_REACHED) 
						{
							SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.GENERAL_ERROR, code, null, true, com.zoho.accounts.internal.util.Util.isClientPortalUser(user));
						}
						
						// Code that runs after authorization reads the user from this thread local
						// key.
						ThreadLocalObjects.addToThreadLocal("user", user);
						return;
					} 
					else
					{
						throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_EXISTS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_EXISTS.getMessage()).addCustomData("localized_message", Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.SIGNIN.ERROR.USERNAME.NOT.EXIST"));
					}
				}
			}
			// Reached when the digest is absent or fails any of the checks above.
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_DIGEST.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_DIGEST.getMessage()).addCustomData("localized_message", Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.SIGNIN.ERROR.INVALID.TEMP.TOKEN"));
		}
		catch (ICRESTException e)
		{
			// Rethrown unchanged so the specific error codes set above are not replaced by the
			// general error in the next catch.
			throw e;
		}
		catch (Exception e)
		{
			// Any other exception, from decryption, parsing or lookups, is logged and reported as
			// ERROR_IN_PROCESS.
			LOGGER.log(Level.SEVERE, "Exception while validating digest", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.ERROR.GENERAL"));
		}
	}

	/**
	* Method to get the digest  
	* @param request
	*/
	public static String getPrimaryFactorDigest(HttpServletRequest request)
	{
		// The parameter takes precedence; the header is consulted only when the parameter is not
		// valid, and only a ticket-scheme token is returned from it, otherwise the parameter value
		// is returned as it is.
		if(request != null)
		{
			String digest = request.getParameter("digest");//digest sent as parameter
			if(!Util.isValid(digest))
			{
				AuthHeader header = AuthHeaderManager.getZAuthorizationHeader(request);//Otherwise digest is sent in Z-Authorization header
				if(header != null && header.getScheme() == AuthHeader.Scheme.ticket)
				{
					return header.getAuthtoken();
				}
			}
			return digest;
		}
		return null;
	}
}
