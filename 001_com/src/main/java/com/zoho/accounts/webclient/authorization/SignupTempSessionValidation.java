/*
 * Authorizes signup REST requests by validating a signup-type temporary token taken from the
 * Z-Authorization header. On success the token is stored in the thread-local "temp_authtoken" and
 * the method returns. On any failure an INVALID_TOKEN exception is built. If the request body has
 * a first resource object, that exception is passed to SignupUtil.handleExceptionWithAudit along
 * with the signup mode, contact and service name. Otherwise it is logged and thrown.
 */
package com.zoho.accounts.webclient.authorization;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AuthHeaderManager;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class SignupTempSessionValidation extends IAMResourceAuthorization {

	private static final Logger LOGGER = Logger.getLogger(SignupTempSessionValidation.class.getName());

	@Override
	public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		String headerVal = null;
		AuthHeader authorizationHeader = null;
		// The assignment inside the condition runs only when the header is non-empty, because &&
		// short-circuits. A null parse result leaves headerVal null.
		if (IAMUtil.isValid(request.getHeader("Z-Authorization"))
				&& (authorizationHeader = AuthHeaderManager.initFromAuthorizationHeaderForAPI(request)) != null) {
			headerVal = authorizationHeader.getAuthtoken();
		}
		if (headerVal != null) {
			try {
				// The still-encrypted header value is stored before decryption, so it is present
				// in the thread-local even when validation fails.
				ThreadLocalObjects.addToThreadLocal("audit_token_digest", headerVal);
				String tempTokenStr = CryptoUtil.EARDecrypt("accounts.ear.secret.label", headerVal, true);
				AccountsProto.Account.User.AuthToken tempToken = CSPersistenceAPIImpl.validateTempToken(tempTokenStr, AccountsConstants.TokenType.signup.name());
				if (tempToken != null) {
					ThreadLocalObjects.addToThreadLocal("temp_authtoken", tempToken);
					return;
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while validating temp header", e);
			}
		} else {
			LOGGER.log(Level.WARNING, "Exception temp header is not present in the request");
		}
		// The exception is only built here. Whether it is thrown depends on the branch below.
		ICRESTException restException = new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage()).addCustomData("localized_message", Util.getI18NMsg(IAMUtil.getCurrentRequest(),"IAM.SIGNIN.ERROR.INVALID.TEMP.TOKEN"));
		ResourceObject resourceObject = rr.getResourceObject(0);
		if(resourceObject != null) {
			AccountsInternalConst.SignupMode mode = AccountsInternalConst.SignupMode.getEnum((String) resourceObject.get("mode"));
			// Contact precedence is "emailormobile", then "mobile", then "email". For example, a
			// body with only "email" uses the email value.
			String emailormobile = (String)(resourceObject.has("emailormobile") ? resourceObject.get("emailormobile") : (resourceObject.has("mobile") ? resourceObject.get("mobile") : resourceObject.get("email")));
			// This branch throws nothing itself, so the request's outcome depends on what
			// handleExceptionWithAudit does with the converted exception.
			SignupUtil.handleExceptionWithAudit(AccountsAuditConstants.AuditSignupType.SIGN_UP, mode, AccountsConstants.IdentityProvider.ZOHO, emailormobile, (String)resourceObject.get("serviceName"),com.zoho.accounts.internal.util.Util.getICRESTException(restException));
		}
		else {
			// Without a resource object there is nothing to audit with, so the failure is logged
			// and thrown directly.
			LOGGER.log(Level.WARNING, "Signup Audit failed due to invalid SignupParams", restException);
			throw restException;
		}
	}

}
