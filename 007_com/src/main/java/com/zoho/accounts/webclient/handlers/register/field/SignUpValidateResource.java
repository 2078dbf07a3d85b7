/*
 * Validates a signup request over REST without creating an account. The captcha and throttle check
 * runs first, then the field validation. On success it returns an empty write result for the same
 * URI. Any failure is logged and audited under a signup type and user identifier taken from the
 * request, then rethrown as a REST exception.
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

public class SignUpValidateResource extends ICRESTResourceHandler
{
    private static final Logger LOGGER = Logger.getLogger(SignUpValidateResource.class.getName());
    
    @Override
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException 
    {
        SignupParams signupParams = new SignupParams(resourceObject);
        HttpServletRequest request = IAMUtil.getCurrentRequest();

        try 
        {
            // The captcha and throttle check runs before field validation, so a throttled or
            // captcha-failing request stops here and validation never runs.
            SignupUtil.verifyAndGenerateSignupThrottleCaptcha(request, null, null, SignupUtil.CaptchaUsecase.VALIDATE);
            SignupUtil.doValidate(request, new IAMResponse(restURI), signupParams);
            return new WriteResourceObject(restURI);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING, "Signup Audit failed due to invalid AuthHeader",e);
            AuthHeader header = AuthHeaderManager.initFromAuthorizationHeaderForAPI(request);
            AccountsAuditConstants.AuditSignupType signupType = AccountsAuditConstants.AuditSignupType.SIGN_UP;
            // With an authorization header, the type stays SIGN_UP and the token goes into
            // thread-local storage under "audit_token_digest" for the audit. Without a header, a
            // valid "_iamtt" cookie marks the attempt as FEDERATED_SIGNUP.
            if(header != null) 
            {
                ThreadLocalObjects.addToThreadLocal("audit_token_digest", header.getAuthtoken());
            } 
            else if (IAMUtil.isValid(IAMUtil.getCookie(request, "_iamtt"))) 
            {
                    signupType = AccountsAuditConstants.AuditSignupType.FEDERATED_SIGNUP;
            }
            
            // The audit identifier is the first value present in this order: email, mobile number,
            // recovery mobile, user name. For example, a request with only a mobile number is
            // audited under that number.
            String identifier = signupParams.hasEmail() ? signupParams.getEmail() : signupParams.hasMobileNumber() ? signupParams.getMobileNumber() : signupParams.hasRecoveryMobile() ? signupParams.getRecoveryMobile() : signupParams.getUserName();
            SignupUtil.handleExceptionWithAudit(signupType, signupParams.getMode(), signupParams.getIdp(), identifier, signupParams.getServiceName(), Util.getICRESTException(e));
            // The same exception is rethrown after auditing, so the caller still receives the REST
            // error.
            throw Util.getICRESTException(e);
        }
    }
}
