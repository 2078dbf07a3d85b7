/*
 * Authorizes signup calls by decrypting the Z-Authorization token and checking it against the role
 * from the method's access control data, which defaults to "digest". A token with three or more
 * colon-separated fields is read as value, signin identifier, expiry time and an optional captcha
 * flag, and the first field is kept in the "stt" thread local. The "digest" role passes once
 * decryption succeeds, "temptoken" also needs a valid signup temp token, and without a header only
 * a web integration with the "digest" role passes. Other cases build an INVALID_TOKEN error, audit
 * it with signup fields from the first resource object when a representation is given, and throw
 * it.
 */
package com.zoho.accounts.webclient.authorization;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AuthHeaderManager;
import com.zoho.accounts.internal.auth.AuthIntegrationManager;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.authorization.AccessControlData;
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

/**
* Validates the temporary signup session token sent in the Z-Authorization header
*/
public class SignupTempSessionValidation extends IAMResourceAuthorization
{
	private static final Logger LOGGER = Logger.getLogger(SignupTempSessionValidation.class.getName());

	@Override
	public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException
	{
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		AuthHeader authHeader = AuthHeaderManager.getZAuthorizationHeader(request);
		AccessControlData acd = restUri.getRMD().getAccessControlData(method);
		String role = "digest";
		if(acd != null)
		{
			role = acd.getRoles();
		}
		String headerVal;
		if (authHeader != null && Util.isValid((headerVal = authHeader.getAuthtoken())))
		{
			try 
			{
				// Stored before decryption, so the raw token is kept even when decryption fails.
				ThreadLocalObjects.addToThreadLocal("audit_token_digest", headerVal);
				String tempTokenStr = CryptoUtil.EARDecrypt("accounts.ear.secret.label", headerVal, true);
				String[] splits = tempTokenStr.split(":");
				// With fewer than three fields the whole decrypted string is used as the token and
				// no expiry check runs; "abc:x:123:true" gives stt "abc", signinIdentifier "x",
				// expiry input 123 and the captcha attribute.
				if (splits.length >= 3)
				{
					// The expiry exception thrown here is caught by the catch below, so it ends in
					// the shared INVALID_TOKEN error after being logged.
					if (SigninUtil.isDigestExpired(IAMUtil.getLong(splits[2])))
					{
						throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.SESSION.EXPIRED"));
					}
					tempTokenStr = splits[0];
					request.setAttribute("signinIdentifier", splits[1]);
					if(splits.length >= 4 )
					{
						if(Boolean.parseBoolean(splits[3])) {
							request.setAttribute("signup.captcha.verified", "true");
						}
					}
				}
				ThreadLocalObjects.addToThreadLocal("stt", tempTokenStr);
				// "digest" is matched case-sensitively, while "temptoken" below is matched
				// ignoring case.
				if(role.equals("digest"))
				{
					return;
				}
				// Any other role, or a temp token that does not validate, falls through to the
				// failure path.
				if(role.equalsIgnoreCase("temptoken"))
				{
					AccountsProto.Account.User.AuthToken tempToken = CSPersistenceAPIImpl.validateTempToken(tempTokenStr, AccountsConstants.TokenType.signup.name());
					if(tempToken != null)
					{
						ThreadLocalObjects.addToThreadLocal("temp_authtoken", tempToken);
						return;
					}
				}
			}
			catch (Exception e)
			{
				// Exceptions are only logged here; control continues to the shared error built
				// after the if-else.
				LOGGER.log(Level.WARNING, "Exception while validating temp header", e);
			}
		}
		else
		{
			AuthIntegrationManager.IntegrationType type = AuthIntegrationManager.getIntegration().getType();
			LOGGER.log(Level.WARNING, "Exception temp header is not present in the request: {0}", type);

			// A missing header is accepted only for web integrations whose role is "digest".
			if(type == AuthIntegrationManager.IntegrationType.WEB && role.equals("digest"))
			{
				return;
			}
		}

		ICRESTException e = new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.SESSION.EXPIRED"));
		//audit if exception occured in signup 
		if(rr != null) 
		{
			ResourceObject resourceObject = rr.getResourceObject(0);
			AccountsInternalConst.SignupMode mode = AccountsInternalConst.SignupMode.getEnum((String) resourceObject.get("mode"));
			// Prefers "emailormobile", then "mobile", then "email" as the identity recorded in the
			// audit.
			String emailormobile = (String) (resourceObject.has("emailormobile") ? resourceObject.get("emailormobile") : (resourceObject.has("mobile") ? resourceObject.get("mobile") : resourceObject.get("email")));
			String clientId = (String) resourceObject.get("IAM_CID");
			
			// A non-empty IAM_CID marks the audit as a mobile signup; otherwise the integration's
			// own signup type is used.
			SignupUtil.handleExceptionWithAudit(IAMUtil.isValid(clientId) ? AccountsAuditConstants.AuditSignupType.MOB_SIGNUP : AuthIntegrationManager.getIntegration().getAuditSignupType(), mode, AccountsConstants.IdentityProvider.ZOHO, emailormobile, (String) resourceObject.get("serviceName"), clientId, com.zoho.accounts.internal.util.Util.getICRESTException(e));
		}
		else 
		{
			// Without a representation there are no signup fields to audit, so the failure is only
			// logged before the throw.
			LOGGER.log(Level.WARNING, "Signup Audit failed due to invalid SignupParams", e);
		}
		throw e;
	}
}
