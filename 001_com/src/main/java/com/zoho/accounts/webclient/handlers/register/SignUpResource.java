/*
 * Handles a sign-up request. It checks that the current portal allows sign-up, applies captcha and
 * throttle checks, validates the input, and asks the anti-spam service for a verdict on the new
 * account. It then either sends a sign-up OTP or creates the user with a session.
 * isCaptchaVerified tracks whether a captcha already passed, so the request is asked to verify one
 * at most once. A spam verdict, a required OTP for the mode, or adding the user to an org sends
 * the flow down the OTP path. Exceptions raised in create are converted to ICREST exceptions and
 * passed to SignupUtil for auditing.
 */
package com.zoho.accounts.webclient.handlers.register;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.IAMSpamStatus;
import com.adventnet.iam.internal.IAMSpamUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.internal.filter.AccountsSecurityProvider;
import com.adventnet.iam.security.AccessInfo;
import com.adventnet.iam.security.AccessInfoLock;
import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.SimpleCaptchaUtil;
import com.adventnet.iam.security.ThrottleRule;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AuthHeaderManager;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.SignupParams;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class SignUpResource extends ICRESTResourceHandler
{
    private static final Logger LOGGER = Logger.getLogger(SignUpResource.class.getName());
    
    @Override
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException
    {
        SignupParams sp = new SignupParams(resourceObject);
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        Accounts.RegisterURI registerURI = Accounts.getRegisterURI();
        String id = null;
        try
        {
            // The authtoken from the Authorization header is put in a thread-local as
            // audit_token_digest for later auditing. Without a header, sign-up goes on after a
            // warning.
            AuthHeader header = AuthHeaderManager.initFromAuthorizationHeaderForAPI(request);
            if (header!=null)
            {
                ThreadLocalObjects.addToThreadLocal("audit_token_digest", header.getAuthtoken());
            }
            else
            {
                LOGGER.log(Level.WARNING, "Signup Audit failed due to invalid AuthHeader");
            }

            IAMResponse resp = new IAMResponse(restURI);
            String zaid = ClientPortalUtil.getCurrentZAID();
            String zaaid = ClientPortalUtil.getCurrentZAAID();
            // The audit id prefers the mobile number, then the recovery mobile, then the email.
            // Example: a request with only a recovery mobile and an email uses the recovery
            // mobile.
            id = sp.hasMobileNumber() ? sp.getMobileNumber() : sp.hasRecoveryMobile() ? sp.getRecoveryMobile() : sp.getEmail();
            
            try
            {
                // Permission is checked against the ZAAID when it is valid, otherwise against the
                // ZAID. A ResourceException from this check is only logged, so sign-up continues.
                if (! DataHandler.getInstance().isSignupAllowed(com.adventnet.iam.internal.Util.isValid(zaaid) ? zaaid : zaid))
                {
                    throw new ICRESTException(ICRESTErrorCode.MEMBERS_NOT_ALLOWED)
                                    .setCustomErrorCode(IAMStatusCode.StatusCode.SIGNUP_NOT_ALLOWED.getCode())
                                    .setCustomErrorMessage(IAMStatusCode.StatusCode.SIGNUP_NOT_ALLOWED.getMessage())
                                    .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.SIGNUP.NOT.ALLOWED"));
                }
            }
            catch (ResourceException e)
            {
                LOGGER.log(Level.SEVERE, "Exception while checking issignup enabled/not ", e);
            }
            
            // Whether captcha is mandatory depends on the app configuration carried in the
            // request.
            boolean isCaptchMandatory = DataHandler.getInstance().isCaptchaRequiredForSignup(sp.getAppConfiguration());
            String cDigest = (String) resourceObject.get("cdigest");
            String captcha = (String) resourceObject.get("captcha");
            boolean isCaptchaVerified = false;

            if (isCaptchMandatory)
            {
                // Throws when the answer is wrong or missing, so reaching the next line means the
                // captcha passed.
                verifyAndGenerateCaptcha(request, cDigest, captcha);
                isCaptchaVerified = true;
            }
            else
            {
                boolean isTestMode = SecurityFilterProperties.getInstance(request).isTestMode();
                // The throttle check is skipped in test mode, or when
                // signup.captcha.throttle.enable is set to anything but "true" (its default is
                // "true").
                if (! isTestMode && "true".equals(AccountsConfiguration.getConfiguration("signup.captcha.throttle.enable", "true")))
                {
                    // The throttle is keyed by "/register+" plus the caller's IP address, so
                    // sign-ups from one address share a counter.
                    AccessInfo info = AccessInfo.getServiceScopeInstance("/register+" + IAMUtil.getRemoteUserIPAddress(request), SignupUtil.getSignupThrottleRule(), AccountsSecurityProvider.getCaptchaRollingConfig());
                    AccessInfoLock lock = info.tryLock();
                    // Only a HIP lock demands a captcha here; a null lock or any other lock type
                    // leaves the request unchallenged.
                    if (lock != null && lock.getLockType() == ThrottleRule.LockType.HIP)
                    {
                        // A null result from verifyHip means the answer was accepted. A non-null
                        // lock means the challenge still stands, and the error carries the current
                        // HIP digest so the client can show it.
                        lock = info.verifyHip(captcha);
                        if (lock != null)
                        {
                            JSONObject digestJson = new JSONObject();
                            digestJson.put("cdigest", info.getHipDigest());
                            // A supplied cdigest means the user answered and failed, reported as
                            // INVALID_HIP on the captcha column. No digest means this is the first
                            // challenge, reported as HIP_REQUIRED.
                            if(com.adventnet.iam.internal.Util.isValid(cDigest))
                            {
                                throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
                                    .setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_HIP.getCode())
                                    .setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_HIP.getMessage())
                                    .addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.CAPTCHA.INVALID"))
                                    .addCustomData("data", digestJson)
                                    .setErrorColumn("captcha");
                            }
                            else
                            {
                                throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
                                    .setCustomErrorCode(IAMStatusCode.StatusCode.HIP_REQUIRED.getCode())
                                    .setCustomErrorMessage(IAMStatusCode.StatusCode.HIP_REQUIRED.getMessage())
                                    .addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED"))
                                    .addCustomData("data", digestJson);
                            }
                        }
                        // Reached only when verifyHip accepted the answer, since a non-null lock
                        // throws above.
                        isCaptchaVerified =true;
                    }
                }

                // When no captcha was demanded but the client still sent a cdigest, the answer is
                // verified anyway, and a wrong answer fails the request.
                if (!isCaptchaVerified && IAMUtil.isValid(cDigest))
                {
                    verifyAndGenerateCaptcha(request, cDigest, captcha);
                    isCaptchaVerified = true;
                }
            }
            
            // Validation gets its own new IAMResponse rather than resp, which is kept for user
            // creation.
            SignupUtil.doValidate(request, new IAMResponse(restURI), sp);
            
            // asResponse holds the verdict's DB message and is passed to the OTP sender; it stays
            // null when no verdict comes back.
            String asResponse = null;
            boolean proceedAsOtpMode = false;

            // The mobile argument is the IAM-formatted primary mobile when present. Otherwise it
            // is the recovery mobile formatted with the ISD code of the country code. The full
            // name is first and last name joined with no separator, and remote IP and obtainedFrom
            // are passed as null.
            IAMSpamStatus asresponse = IAMSpamUtil.getAccountCreationASpamResponse(
                    sp.getEmail()                                                                                              //emailID
                    , sp.getUserName()                                                                                         //userName
                    , sp.getPortal()                                                                                           //portal
                    , sp.getFirstName()+ sp.getLastName()                                                                      //fullname
                    , sp.getFirstName()                                                                                        //firstname
                    , sp.getAccountType()                                                                                      //accountType
                    , null                                                                                                     //remoteIP
                    , sp.hasMobileNumber() ? sp.getIAMFormatedMobile() : UserPhone.formatToIAMMobile(SMSUtil.getISDCode(sp.getCountryCode()) + "", sp.getRecoveryMobile())   //mobileNumber
                    , AccountsConstants.IdentityProvider.ZOHO.name()                                                           //service identity provider
                    , sp.getServiceName()                                                                                      //serviceObtainedFrom
                    , sp.getServiceURL()                                                                                       //service url
                    , null                                                                                                     //obtainedFrom
                    );

            if (asresponse != null)
            {
                if (IAMSpamStatus.SpamStatus.SPAM.getStatus().equals(asresponse.getSpamStatus()))
                {
                    // A SPAM verdict stops sign-up only when the requesting service is among the
                    // verdict's blocked services. The error names the field of the current sign-up
                    // mode.
                    boolean isBlockedService = IAMSpamUtil.isBlockedService(sp.getServiceName(), asresponse.getBlockedServicesAsList());

                    if(isBlockedService)
                    {
                            throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
                                        .setCustomErrorCode(IAMStatusCode.StatusCode.ACCOUNT_MARKED_AS_SPAM.getCode())
                                        .setCustomErrorMessage(IAMStatusCode.StatusCode.ACCOUNT_MARKED_AS_SPAM.getMessage())
                                        .addCustomData("localized_message", I18NUtil.getMessage("IAM.REGISTER.ANTISPAM.ERROR", AccountsConfiguration.ANTI_SPAM_SUPPORT_EMAILID.toStringValue()))
                                        .setErrorColumn(sp.getMode().getModeFieldName());
                    }
                    else
                    {
                        LOGGER.log(Level.WARNING, "Spam Status! {0}", asresponse.getMessage());
                        // For SPAM on a service that is not blocked, and for POSSIBLESPAM, a
                        // captcha is demanded unless one already passed, and the flow switches to
                        // OTP.
                        if (!isCaptchaVerified)
                        {
                            verifyAndGenerateCaptcha(request, cDigest, captcha);
                        }
                        proceedAsOtpMode =true;
                    }
                }
                else if (IAMSpamStatus.SpamStatus.POSSIBLESPAM.getStatus().equals(asresponse.getSpamStatus()))
                {
                    LOGGER.log(Level.WARNING, "Spam Status! {0}", asresponse.getMessage());
                    if (!isCaptchaVerified)
                    {
                        verifyAndGenerateCaptcha(request, cDigest, captcha);
                    }
                    proceedAsOtpMode =true;
                }
                else if (sp.getMode() != null && ((( sp.hasMobileNumber() || sp.hasRecoveryMobile()) && sp.getMode().isMobileOtpRequired) || (sp.hasEmail() && sp.getMode().isEmailOtpRequired)))
                {
                    // OTP flow: the antispam result is not stored on the request here
                }
                else if (sp.hasMobileNumber())
                {
                    // For a clean verdict with no OTP required, the verdict is stored on the
                    // request under "antispam.validated." plus the lowercased mobile, email or
                    // user name, checked in that order.
                    request.setAttribute("antispam.validated." + sp.getMobileNumber().toLowerCase(), asresponse);
                }
                else if (sp.hasEmail())
                {
                    request.setAttribute("antispam.validated." + sp.getEmail().toLowerCase(), asresponse);
                }
                else if (sp.hasUserName())
                {
                    request.setAttribute("antispam.validated." + sp.getUserName().toLowerCase(), asresponse);
                }

                asResponse = asresponse.getDBMessage();
                
                // The verdict is attached to the register URI whenever one is returned, whatever
                // its status.
                registerURI.addAttribute("asresponse", asresponse);
            }
            
            // Adding the user to an org portal also forces the OTP path.
            if (!proceedAsOtpMode && sp.isAddUserToOrg() && IAMUtil.isValid(sp.getPortal()))
            {
                proceedAsOtpMode =true;
            }
            
            // The OTP path is taken when forced above, or when the mode requires OTP for a
            // supplied mobile or email. Example: an email-only request whose mode requires email
            // OTP goes here even with a clean verdict.
            if (proceedAsOtpMode || (( sp.hasMobileNumber() || sp.hasRecoveryMobile()) && sp.getMode().isMobileOtpRequired) || ((sp.hasEmail() && sp.getMode().isEmailOtpRequired)))
            {
                try
                {
                        // Any failure in sending the OTP or in the audit is logged and replaced by
                        // a generic ERROR_IN_PROCESS error.
                        JSONObject rep = SignupUtil.sendSignupOtp(request, sp, asResponse, id);
                        
                        SignupUtil.doAudit(AccountsAuditConstants.FeatureStatisticsAudit.SignupSuccessAudit,
                                            AccountsAuditConstants.AuditSignupType.SIGN_UP,
                                            sp.getMode(),
                                            sp.getIdp(),
                                            id,
                                            sp.getServiceName(),
                                           IAMStatusCode.StatusCode.SIGNUP_OTP_SENT_SUCCESS.getCode());
                        
                        // The response carries the SIGNUP_OTP_SENT_SUCCESS code and message
                        // alongside the data the OTP sender returned.
                        restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.SIGNUP_OTP_SENT_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.SIGNUP_OTP_SENT_SUCCESS.getMessage());
                        
                        return new WriteResourceObject(restURI)
                        .setResourceObject(new DefaultResourceObject(rep));
                }
                catch (Exception e)
                {
                    LOGGER.log(Level.SEVERE, "Exception while sending otp ", e);
                    throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                    .setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode())
                    .setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage())
                    .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
                }
            }
            else
            {
                // Without OTP, the user is created and a session is set up directly, and the
                // result is reported as SIGNUP_SUCCESS.
                JSONObject rep = SignupUtil.addUserWithSession(request, resp, registerURI,sp);
                restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.SIGNUP_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.SIGNUP_SUCCESS.getMessage());
                return new WriteResourceObject(restURI)
                .setResourceObject(new DefaultResourceObject(rep));
            }
        }
        catch (Exception ex)
        {
            // Errors from the permission, captcha, validation and spam checks land here. They are
            // converted to an ICREST exception and audited with the mode, identity provider, id
            // and service.
            SignupUtil.handleExceptionWithAudit(AccountsAuditConstants.AuditSignupType.SIGN_UP, sp.getMode(), sp.getIdp(), id, sp.getServiceName(), com.zoho.accounts.internal.util.Util.getICRESTException(ex));
        }
        // Reached only if the exception handler returns without throwing.
        return null;
    }
    
    /**
     * Returns quietly when the captcha answer matches the digest. Otherwise it generates a fresh
     * captcha and puts its digest in the error data, so the client can show a new challenge.
     */
    private static void verifyAndGenerateCaptcha(HttpServletRequest request, String cDigest, String captcha) throws ICRESTException
    {
        boolean isValidCaptcha = SimpleCaptchaUtil.verifyCAPTCHA(request, cDigest, captcha);
        
        if (! isValidCaptcha)
        {
            String hipDigest = SimpleCaptchaUtil.generateCAPTCHA(request);
            
            JSONObject digestJson = new JSONObject();
            digestJson.put("cdigest", hipDigest);
            
            // The same rule as the throttle path applies: INVALID_HIP on the captcha column when a
            // digest was sent, HIP_REQUIRED when none was.
            if(com.adventnet.iam.internal.Util.isValid(cDigest))
            {
                throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
                    .setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_HIP.getCode())
                    .setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_HIP.getMessage())
                    .addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.CAPTCHA.INVALID"))
                    .addCustomData("data", digestJson)
                    .setErrorColumn("captcha");
            }
            
            else
            {
                throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
                    .setCustomErrorCode(IAMStatusCode.StatusCode.HIP_REQUIRED.getCode())
                    .setCustomErrorMessage(IAMStatusCode.StatusCode.HIP_REQUIRED.getMessage())
                    .addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED"))
                    .addCustomData("data", digestJson);
            }
        }
    }
}
