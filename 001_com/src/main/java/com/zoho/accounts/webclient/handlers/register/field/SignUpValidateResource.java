/*
 * Validates the signup fields sent in a REST create call against the current servlet request, and
 * returns an empty write result when the check passes. SignupParams is built from the posted
 * resource before the try block, so the catch block can still read the signup identifiers. On any
 * failure it looks for an auth header on the request. If it finds one, it records the token digest
 * and hands the error to the signup audit handler; if not, it logs a warning. Either way the
 * method returns null.
 */
package com.zoho.accounts.webclient.handlers.register.field;

import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AuthHeaderManager;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.SignupParams;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class SignUpValidateResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger
			.getLogger(SignUpValidateResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		SignupParams sp = new SignupParams(resourceObject);
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		try
		{
			SignupUtil.doValidate(request, new IAMResponse(restURI), sp);
			return new WriteResourceObject(restURI);
		}
		catch(Exception e)
		{
			AuthHeader header = AuthHeaderManager.initFromAuthorizationHeaderForAPI(request);
			if(header!=null)
         {
				// The token digest is stored under the key "audit_token_digest" on the current
				// thread before the audit handler runs.
				ThreadLocalObjects.addToThreadLocal("audit_token_digest", header.getAuthtoken());
                // The identifier is picked in priority order: email, then mobile number, then
                // recovery mobile, then username. For example, a request with only a recovery
                // mobile is audited under that number.
                String identifier = (sp.hasEmail() ? sp.getEmail() : (sp.hasMobileNumber() ? sp.getMobileNumber() : (sp.hasRecoveryMobile() ? sp.getRecoveryMobile() : sp.getUserName())));
            	SignupUtil.handleExceptionWithAudit(AccountsAuditConstants.AuditSignupType.SIGN_UP, sp.getMode(), sp.getIdp(), identifier,
                            					sp.getServiceName(), Util.getICRESTException(e));
        }
			else
            {
				LOGGER.log(Level.WARNING, "Signup Audit failed due to invalid AuthHeader", e);
			}
      return null;
		}
	}
}
