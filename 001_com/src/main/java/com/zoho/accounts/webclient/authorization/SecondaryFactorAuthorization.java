/*
 * Authorizes secondary-factor and password-expiry REST requests by checking a temporary token in
 * the Z-Authorization header. The parent resource name selects which URI identifier supplies the
 * zuid and which token type the token must validate as. The user must exist, and the decrypted
 * token must validate and belong to that same zuid. Then the user and the token are stored in the
 * thread-locals "user" and "token", unless the sign-in failure block policy reports its limit
 * reached. In that case block messages are set on the request and the method returns without
 * storing either. Failures throw ICRESTException.
 */
package com.zoho.accounts.webclient.authorization;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AuthHeaderManager;
import com.zoho.accounts.internal.signin.Authenticator;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class SecondaryFactorAuthorization extends IAMResourceAuthorization {
	
	private static final Logger LOGGER = Logger.getLogger(SecondaryFactorAuthorization.class.getName());
	
	@Override
	public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		
		User user =null;
	
		try {
			String tokenType,zuid;
			// A parent named "Password" reads the "password" identifier and expects a passexp
			// token. Any other parent reads "secondaryauth" and expects an mfaauth token.
			if("Password".equals(restUri.getRMD().getParent().getResourceName())) {
				zuid=String.valueOf(String.valueOf((Object) restUri.getResourceIdentifer("password")));
				tokenType=AccountsConstants.TokenType.passexp.name();
			}
			else {
				zuid=String.valueOf(String.valueOf((Object) restUri.getResourceIdentifer("secondaryauth")));
				tokenType=AccountsConstants.TokenType.mfaauth.name();
			}
			user = Util.USERAPI.getUserFromZUID(zuid);
			// The user is checked before the header, so an unknown zuid reports INVALID_USER even
			// when the token is also bad.
			if(user == null) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_EXISTS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_EXISTS.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.USERNAME.NOT.EXIST"));
			}
			
			if(IAMUtil.isValid(request.getHeader("Z-Authorization"))) {
				AuthHeader authorizationHeader = AuthHeaderManager.initFromAuthorizationHeaderForAPI(request);
				if (authorizationHeader != null) {
					String headerVal = authorizationHeader.getAuthtoken();
					if(IAMUtil.isValid(headerVal)) {
						String tempTokenStr = CryptoUtil.EARDecrypt("accounts.ear.secret.label", headerVal, true);
						AccountsProto.Account.User.AuthToken tempToken = CSPersistenceAPIImpl.validateTempToken(tempTokenStr, tokenType);
						// Comparing the token owner's zuid with the URI's zuid rejects a valid
						// token that was issued for a different user.
						if(tempToken!=null && user.getZuid().equals(tempToken.getParent().getZuid())) {
							IAMStatusCode.StatusCode code = Authenticator.AuthPolicy.SigninFailureLimitBlockPolicy.checkPolicyAllowed(user, request, null, null);
                        	// On a reached limit, the method returns normally with nothing stored
                        	// in the thread-locals, and block details are left on the request.
                        	if(code == IAMStatusCode.StatusCode.SIGNIN_FAILURE_LIMIT_REACHED)
                        	{	
                        		SigninUtil.seti18nParamsForBlock(request, SigninUtil.getI18NKeyForPolicyErrors(code, user), code,(Long)request.getAttribute("remainingLockPeriodInMins"));
	                            return;
                        	}
							ThreadLocalObjects.addToThreadLocal("user", user);	
							ThreadLocalObjects.addToThreadLocal("token",tempToken);	
							return;
						}
					}
				}
			}
			// Reached when the header is absent, cannot be parsed, carries no token, or the token
			// fails validation or ownership.
			throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.TEMP.TOKEN"));
		} catch (ICRESTException e) {
			// REST errors are logged at SEVERE and rethrown unchanged, so their specific codes
			// reach the caller.
			LOGGER.log(Level.SEVERE, "ICREST Exception while authorising for secondary signin", e);	
			throw e;
		}catch (Exception e) {
			// Other exceptions are logged and swallowed, falling through to the general error
			// below.
			LOGGER.log(Level.SEVERE, "Exception while authorising for secondary signin", e);	
		}
		throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode())
		.setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
	}

}
