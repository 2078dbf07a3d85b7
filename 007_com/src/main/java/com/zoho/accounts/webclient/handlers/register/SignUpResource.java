/*
 * Handles a REST create call that registers a new account. `create` builds SignupParams from the
 * request body and stores the caller's auth token for auditing. It then rejects the signup when
 * signups are off, limited to test domains, or not in the configured default mode, and checks the
 * captcha. After that it validates the fields and runs a spam check. Spam verdict, add-to-org,
 * invited client user or the mode's OTP flags then pick one of two outcomes: send an OTP and
 * return its payload, or create the user with a session at once. `verifyAndGenerateCaptcha` is
 * shared by both captcha checks, and every exception in `create` goes through one audit-aware
 * handler.
 */
package com.zoho.accounts.webclient.handlers.register;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.IAMSpamStatus;
import com.adventnet.iam.internal.IAMSpamUtil;
import com.adventnet.iam.internal.filter.AccountsSecurityProvider;
import com.adventnet.iam.security.AccessInfo;
import com.adventnet.iam.security.SimpleCaptchaUtil;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RegisterURI;
import com.zoho.accounts.AccountsAuditConstants.AuditSignupType;
import com.zoho.accounts.AccountsAuditConstants.FeatureStatisticsAudit;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AuthHeaderManager;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.SignupParams;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst.MobileSMSUseCase;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.accounts.internal.util.SignupUtil.CaptchaUsecase;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class SignUpResource extends ICRESTResourceHandler {

    private static final Logger LOGGER = Logger.getLogger(SignUpResource.class.getName());

    /**
     * Returns the OTP-sent payload or the new user's session payload, each wrapped with a status
     * code and message on the REST representation; failures are routed to the audit handler rather
     * than thrown directly from here.
     */
    @Override
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {

        // Built before the try block so the catch handler can read mode, identity provider and
        // service name even when a later step fails.
        SignupParams sp = new SignupParams(resourceObject);
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        RegisterURI registerURI = Accounts.getRegisterURI();
        String id = null;
        try {
        	// A missing header only logs a warning; the signup still proceeds, just without an
        	// audit token in the thread-local.
        	AuthHeader header = AuthHeaderManager.initFromAuthorizationHeaderForAPI(request);
            if (header != null) {
                ThreadLocalObjects.addToThreadLocal("audit_token_digest", header.getAuthtoken()); //No I18N
	        } else {
            	LOGGER.log(Level.WARNING, "Signup Audit failed due to invalid AuthHeader");
            }
            
            IAMResponse resp = new IAMResponse(restURI);
            // Precedence is primary mobile, then recovery mobile, then email; for example a
            // request with an email and a recovery mobile uses the recovery mobile as id.
            id = sp.hasMobileNumber() ? sp.getMobileNumber() : sp.hasRecoveryMobile() ? sp.getRecoveryMobile() : sp.getEmail(); //Here it may contain email/mobile

            DataHandler dataHandler = DataHandler.getInstance();
            // The global switch is checked before any field-level rule, so a disabled signup never
            // reaches captcha or spam checks.
            if (!dataHandler.isSignupAllowed()) {
                throw new ICRESTException(ICRESTErrorCode.MEMBERS_NOT_ALLOWED)
                        .setCustomErrorCode(StatusCode.SIGNUP_NOT_ALLOWED.getCode())
                        .setCustomErrorMessage(StatusCode.SIGNUP_NOT_ALLOWED.getMessage())
                        .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.SIGNUP.NOT.ALLOWED")); //NO I18N
            }

            // Client portal signups skip the test-domain restriction; the message chosen depends
            // on whether an email was supplied, and the error column points at the mode's field.
            if (!dataHandler.isClientPortal() && SignupUtil.isSignupRestrictedToTestDomain(sp.getEmail())) {
            	String I18NMessage = (sp.hasEmail())?I18NUtil.getMessage("IAM.SIGNUP.ERROR.SIGNUP.ALLOWED.ONLY.FOR.TEST.DOMAINS"):I18NUtil.getMessage("IAM.SIGNUP.ERROR.SIGNUP.ALLOWED.ONLY.USING.EMAIL.ADDRESSES.WITH.TEST.DOMAINS");
            	throw new ICRESTException(ICRESTErrorCode.MEMBERS_NOT_ALLOWED)
            	.setCustomErrorCode(StatusCode.SIGNUP_NOT_ALLOWED.getCode())
            	.setCustomErrorMessage(StatusCode.SIGNUP_NOT_ALLOWED.getMessage())
            	.addCustomData("localized_message", I18NMessage) //NO I18N
            	.setErrorColumn(sp.getMode().getModeFieldName());
            }

            // The setting defaults to false; when true, any mode whose string differs from the
            // default signup mode is rejected.
            if ((boolean) AccountsConfiguration.getConfigurationTyped("signup.allowed.on.enabled.mode", false) && !AccountsConfiguration.DEFAULT_SIGNUP_MODE.toStringValue().equals(sp.getMode().getMode())) {
                throw new ICRESTException(ICRESTErrorCode.MEMBERS_NOT_ALLOWED)
                .setCustomErrorCode(StatusCode.SIGNUP_NOT_ALLOWED.getCode())
                .setCustomErrorMessage(StatusCode.SIGNUP_NOT_ALLOWED.getMessage())
                .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.SIGNUP.NOT.ALLOWED")) //NO I18N
                .setErrorColumn(sp.getMode().getModeFieldName());
            }

            boolean isCaptchMandatory = dataHandler.isCaptchaRequiredForSignup(sp.getAppConfiguration());
            String cDigest = (String) resourceObject.get("cdigest");
            String captcha = (String) resourceObject.get("captcha");
            boolean isCaptchaVerified = false;
            // When captcha is mandatory, a wrong or missing answer throws here and nothing below
            // runs.
            if(isCaptchMandatory) {
            	verifyAndGenerateCaptcha(request, cDigest, captcha); //Throw exception if captcha is wrong
            	isCaptchaVerified = true;
            }
            else {
            	// The throttle check decides whether a captcha is needed at all. If it fails and
            	// no digest was sent, the flow continues with isCaptchaVerified false, which later
            	// feeds the spam verdict and the phone captcha check.
            	isCaptchaVerified = SignupUtil.verifyAndGenerateSignupThrottleCaptcha(request, cDigest, captcha, CaptchaUsecase.SIGNUP);
            	if(!isCaptchaVerified && IAMUtil.isValid(cDigest)) //if captcha is entered & failed
            	{
            		verifyAndGenerateCaptcha(request, cDigest, captcha); //Throw exception if captcha is wrong
            		isCaptchaVerified = true;
            	}
            }

            // Validation gets its own fresh IAMResponse, separate from resp, which is passed on
            // only to user creation.
            SignupUtil.doValidate(request, new IAMResponse(restURI), sp);

            String asResponse = null;
            boolean proceedAsOtpMode = false; //spamChecking
            // The phone sent for spam scoring is the formatted primary mobile, or else the
            // recovery mobile formatted with the ISD code looked up from the country code.
            IAMSpamStatus asresponse = IAMSpamUtil.getAccountCreationASpamResponse(sp.getEmail(), sp.getUserName(), sp.getPortal(), sp.getFirstName() + " " + sp.getLastName(), sp.getFirstName(), sp.getAccountType(), null, sp.hasMobileNumber() ? sp.getIAMFormatedMobile() : UserPhone.formatToIAMMobile("" + SMSUtil.getISDCode(sp.getCountryCode()), sp.getRecoveryMobile()), AccountsConstants.IdentityProvider.ZOHO.name(), sp.getServiceName(), sp.getServiceURL(), null); //No I18N
            if (asresponse != null) {
                // The spam verdict can force the OTP path, and whether a captcha was already
                // solved is part of that decision.
                proceedAsOtpMode = SignupUtil.checkSpamStatus(asresponse, sp, isCaptchaVerified);
                asResponse = asresponse.getDBMessage();
                /**
                 * In case if proceedAsOtpMode is false, AS responses will get added to the registerURI for Signup validations.
                 */
                registerURI.addAttribute("asresponse", asresponse); //No I18N
            }
            // These fallbacks force OTP when the spam check did not: adding a user to an existing
            // portal, or a client account whose email has a pending invitation.
            if (!proceedAsOtpMode) {
                if (sp.isAddUserToOrg() && IAMUtil.isValid(sp.getPortal())) {
                    proceedAsOtpMode = true;
                } else if (sp.isClientAccount() && ClientPortalUtil.isInvitedUser(sp.getEmail())) { //invited user signup.
                    proceedAsOtpMode = true;
                }
            }
            // The OTP path is also taken when the mode requires OTP for the kind of identifier
            // supplied, mobile or email.
            if (proceedAsOtpMode || (((sp.hasMobileNumber() || sp.hasRecoveryMobile()) && sp.getMode().isMobileOtpRequired) || (sp.hasEmail() && sp.getMode().isEmailOtpRequired))) {
                try {
                	// A phone-based signup may still need a captcha for its country; it is skipped
                	// when one was already verified above.
                	if(!isCaptchaVerified && IAMUtil.isValidPhoneNumber(id) && MobileNoValidator.isCaptchaNeeded(sp.getCountryCode(), MobileSMSUseCase.signup)) 
                		verifyAndGenerateCaptcha(request, cDigest, captcha);
                	
                    JSONObject rep = SignupUtil.sendSignupOtp(request, sp, asResponse, id);
                    SignupUtil.doAudit(FeatureStatisticsAudit.SignupSuccessAudit, AuditSignupType.SIGN_UP, sp.getMode(), sp.getIdp(), id, sp.getServiceName(), StatusCode.SIGNUP_OTP_SENT_SUCCESS.getCode());
                    restURI.getRESTRepresentation()
                            .addCustomProperty("code", StatusCode.SIGNUP_OTP_SENT_SUCCESS.getCode())
                            .setMessage(StatusCode.SIGNUP_OTP_SENT_SUCCESS.getMessage());
                    return new WriteResourceObject(restURI)
                            .setResourceObject(new DefaultResourceObject(rep));

                } catch (ICRESTException e) {
                    // Rethrown unchanged so captcha and validation errors keep their specific
                    // codes when the outer handler processes them.
                    throw e;
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception while sending otp ", e); //No I18N
                    // An IAMException is mapped to its status code, falling back to
                    // ERROR_IN_PROCESS when none is found. Its first error column, if any, is
                    // reported, and the localized message falls back to the general error key.
                    if (e instanceof IAMException) {
                        IAMStatusCode.StatusCode statusCode = IAMStatusCode.getStatusCode((IAMException) e);
                        statusCode = statusCode != null ? statusCode : IAMStatusCode.StatusCode.ERROR_IN_PROCESS;
                        String localizedMessage = SignupUtil.getI18NKeyForSignupErrors(statusCode);
                        throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                        .setCustomErrorCode(statusCode.getCode())
                        .setCustomErrorMessage(statusCode.getMessage())
                        .addCustomData("localized_message", I18NUtil.getMessage(IAMUtil.isValid(localizedMessage) ? localizedMessage : "IAM.ERROR.GENERAL")) //No I18N
                        .setErrorColumn(((IAMException) e).hasErrorColumns() ? (String) ((IAMException) e).getErrorColumns().get(0) : null);
                    }
                }
                // Reached only when the OTP send threw something that is neither ICRESTException
                // nor IAMException, since every other path in the try returns or throws.
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                .setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode())
                .setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage())
                .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));  //No I18N
            }

            // Direct creation path: no OTP is needed, so the user and session are created now,
            // using registerURI, which may carry the spam response added above.
            JSONObject rep = SignupUtil.addUserWithSession(request, resp, registerURI, sp);
            restURI.getRESTRepresentation()
                    .addCustomProperty("code", StatusCode.SIGNUP_SUCCESS.getCode())
                    .setMessage(StatusCode.SIGNUP_SUCCESS.getMessage());

            return new WriteResourceObject(restURI)
                    .setResourceObject(new DefaultResourceObject(rep));

        } catch (Exception ex) {
            // Every failure, including the ICRESTExceptions thrown above, lands here; it is
            // converted to an ICRESTException and passed to the audit helper, which records the
            // failure against id.
            LOGGER.log(Level.SEVERE, "Exception while creating account ", ex); //No I18N
            SignupUtil.handleExceptionWithAudit(AuditSignupType.SIGN_UP, sp.getMode(), sp.getIdp(), id, sp.getServiceName(), Util.getICRESTException(ex));
        }

        // Reached only if the audit handler returns without throwing.
        return null;
    }

    /**
     * Verifies a captcha answer against its digest and throws INVALID_FIELD_VALUE on failure. It
     * is used for mandatory, throttle-failure and phone-country captcha checks.
     */
    public static void verifyAndGenerateCaptcha(HttpServletRequest request, String cDigest, String captcha) throws ICRESTException {
    	 boolean isValidCaptcha = SimpleCaptchaUtil.verifyCAPTCHA(request, cDigest, captcha);
         if (!isValidCaptcha) {
             // A new captcha is generated on every failure and its digest is returned under data,
             // so the client can show a fresh challenge without another request.
             String hipDigest = SimpleCaptchaUtil.generateCAPTCHA(request);
             JSONObject digestJson = new JSONObject();
             digestJson.put("cdigest", hipDigest); //No I18N

             // A digest that was sent means a wrong answer (INVALID_HIP); no digest means the
             // captcha was never attempted (HIP_REQUIRED).
             if (com.adventnet.iam.internal.Util.isValid(cDigest)) {
                 throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
                         .setCustomErrorCode(StatusCode.INVALID_HIP.getCode())
                         .setCustomErrorMessage(StatusCode.INVALID_HIP.getMessage())
                         .addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.CAPTCHA.INVALID"))  //No I18N
                         .addCustomData("data", digestJson) //No I18N
                         .setErrorColumn("captcha"); //No I18N
             } else {
                 throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
                         .setCustomErrorCode(StatusCode.HIP_REQUIRED.getCode())
                         .setCustomErrorMessage(StatusCode.HIP_REQUIRED.getMessage())
                         .addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED"))
                         .addCustomData("data", digestJson) //No I18N
                         .setErrorColumn("captcha"); //No I18N
             }
         }
         else if(SignupUtil.isSignupCaptchaRequired())
			{
			// The throttle entry is keyed by the VALIDATE use case name plus the caller's IP; a
			// correct captcha releases any lock it holds, so that IP is not kept blocked.
			AccessInfo info = AccessInfo.getServiceScopeInstance(CaptchaUsecase.VALIDATE.getKeyName()+ IAMUtil.getRemoteUserIPAddress(request),CaptchaUsecase.VALIDATE.getThrottleRule(), AccountsSecurityProvider.getCaptchaRollingConfig());
			if (info.getLock() != null) {
				info.unLock();
			}
		}
    }
}
