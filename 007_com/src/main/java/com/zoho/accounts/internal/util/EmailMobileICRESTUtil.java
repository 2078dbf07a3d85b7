/*
 * Handles the REST write requests that add and verify a user's email addresses and mobile numbers
 * through a two-step one-time-code flow. The create methods check org policies, existing ownership
 * and input, send a code, and return the resulting token as "encrypted_data". The client passes
 * that token back to the matching update method. With a "code" in the body, the update method
 * verifies the code and persists the verified record; without one, it resends the code. Failures
 * surface as ICRESTException carrying a custom status code and usually a localized message.
 * validateEmail is a separate guard run against an existing UserEmail, rejecting it by org policy,
 * blocked domain or mail-hosted verified domain.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy.Policy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.UserMobileURI;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst.CaptchaUsecases;
import com.zoho.accounts.internal.util.AccountsInternalConst.MobileSMSUseCase;
import com.zoho.accounts.mail.SendMail;
import com.zoho.accounts.phone.SMS.SMSType;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Stateless holder of static handlers; the logger is its only field, so the methods share no state
 * between calls.
 */
public class EmailMobileICRESTUtil
{
    private static final Logger LOGGER = Logger.getLogger(EmailMobileICRESTUtil.class.getName());
    
    /**
     * This method is used to CREATE email id
     */
    public static WriteResourceObject createEmail(ICRESTUri restUri, ResourceObject rsObj, HttpServletRequest request, User currentUser, boolean isPrimary) throws ICRESTException
    {
        // Read before the try block, so a failure here is not mapped by the catch clauses below;
        // emailId also has to be in scope for the IAMException mapping in the catch.
        String emailId = (String) rsObj.get("email_id");
        try
        {
            // The lookup splits the flow: an address already on the user is checked for
            // confirmation and domain rules, while an unknown address goes through registration
            // validation instead.
            UserEmail ue = currentUser.getEmail(emailId);
            // check email id exists and confirmed already
            if(ue != null)
            {
                // By operator precedence this is (confirmed and an email id) OR (blocked domain
                // AND (not that kind of email, or not the login name, or no mailbox exists)). So
                // an unconfirmed address on a blocked domain passes only if it is that kind of
                // email, is the login name, and has a mailbox.
                if(ue.isConfirmed() && ue.isEmailId() || (IAMUtil.isEmailHavingBlockedEmailDomain(emailId) && (!ue.isZohoEmail() || (!ue.isLoginName() || !com.adventnet.iam.internal.Util.isMailBoxExistsForZohoEmail(emailId)))))
                {
                    throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.ACCOUNT_ALREADY_CONFIRMED.getCode()).setCustomErrorMessage(StatusCode.ACCOUNT_ALREADY_CONFIRMED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.EMAIL.ALREADYCONFIRM.TITLE"));
                }
            }
            else
            {
                // Only new addresses reach this check; it uses the current ZAID and the
                // client-server flag, and any IAMException it raises is mapped in the generic
                // catch below.
                new EmailValidator(emailId, ClientPortalUtil.getCurrentZAID(), ClientPortalUtil.isClientServer()).validateEmailRegistration();
            }

            // The policy check is skipped only for non-org users, or when isPrimary is true and
            // the address already equals the primary email. For example, isPrimary=false always
            // checks ADD_SECONDARY_EMAIL for an org user, while re-adding the current primary as
            // primary skips CHANGE_PRIMARY_EMAIL.
            if(currentUser.isOrgUser() && (!isPrimary || !emailId.equalsIgnoreCase(currentUser.getPrimaryEmail())) && !com.adventnet.iam.internal.Util.isUserAllowedByOrgPolicy(currentUser, isPrimary ? Policy.CHANGE_PRIMARY_EMAIL.getName() : Policy.ADD_SECONDARY_EMAIL.getName()))  // No I18N
            {
                throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.ACCESS_DENIED.getCode()).setCustomErrorMessage(StatusCode.ACCESS_DENIED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage(isPrimary ? "IAM.EMAIL.ERROR.ORGUSER.NOTEDIT.PRIMARYEMAIL" : "IAM.EMAIL.ERROR.ORGUSER.NOTEDIT.SECONDARYEMAIL")); // No I18N
            }

            // The returned string is the token the client must later hand to updateEmail as
            // encryptedData, both to verify and to resend.
            String encryptedData = OTPUtil.sendVerificationEmail(currentUser, emailId, SendMail.MailType.OTP_VERIFICATION);

            // An empty or invalid token means no usable verification flow, so it is reported as a
            // general error rather than returned.
            if(!IAMUtil.isValid(encryptedData))
            {
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }

            restUri.getRESTRepresentation().addCustomProperty("code", StatusCode.EMAIL_SENT_SUCCESS.getCode()).setMessage(StatusCode.EMAIL_SENT_SUCCESS.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.GENERAL.OTP.SUCCESS")); // No I18N

            // The token is the only resource data returned; the status and localized text were set
            // on the representation just above.
            return new WriteResourceObject(restUri).setResourceObject(new DefaultResourceObject(new JSONObject().put("encrypted_data", encryptedData))); // No I18N
        }
        catch (ICRESTException e)
        {
            // Rethrown unchanged so the specific codes set above are not replaced by the general
            // error mapping below.
            throw e;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception occured while sending user verification code", e);
            // IAM errors are first offered to EmailValidator's mapping using the status code,
            // error code and address; a null result means no specific mapping, so the IAM error
            // code and description are passed through with a general message.
            if (e instanceof IAMException)
            {
                IAMErrorCode iamErrCode = ((IAMException) e).getErrorCodeObj();
                StatusCode statusCode = IAMStatusCode.getStatusCode((IAMException) e);
                ICRESTException ie = EmailValidator.getICRESTException(statusCode, iamErrCode, emailId);
                if(ie != null)
                {
                    throw ie;
                }
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(iamErrCode.getErrorCode())
                .setCustomErrorMessage(iamErrCode.getDescription())
                .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }
        }
        // Reached only when a non-IAM exception was caught and logged above.
        throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
                                                                    .setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
                                                                    .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
    }
    
    /**
     * This method is used to MODIFY email id
     */
    public static WriteResourceObject updateEmail(ICRESTUri restUri, String encryptedData, ResourceObject rsObj, HttpServletRequest request, User currentUser, boolean isPrimary) throws ICRESTException
    {
        // A "code" field selects verification; a null body or one without "code" means resend.
        boolean isVerification = rsObj != null && rsObj.has("code"); // No I18N
        try
        {
            if(isVerification) // Email verification
            {
                // The address to persist comes back from the validated token, not from the request
                // body, so it is the one the code was sent to.
                String emailId = OTPUtil.validateUserVerificationEmail(currentUser, encryptedData, (String) rsObj.get("code"));
                // Creates or overwrites the email record as verified, carrying the requested
                // primary flag.
                RestProtoUtil.POSTonPUT(Accounts.getUserEmailURI(currentUser.getZaid(), currentUser.getZuid(), emailId), AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailId).setIsPrimary(isPrimary).setIsVerified(true).build()); // No I18N

                // Keeps a single primary: for example, with primary a@x and b@x verified as
                // primary, b@x is written primary and a@x is then set non-primary; if they are the
                // same address, nothing more is written.
                if(isPrimary)
                {
                    String primEmail = currentUser.getPrimaryEmail(); // No I18N
                    if(primEmail != null && !emailId.equalsIgnoreCase(primEmail))
                    {
                        RestProtoUtil.PUT(Accounts.getUserEmailURI(currentUser.getZaid(), currentUser.getZuid(), primEmail), AccountsProto.Account.User.UserEmail.newBuilder().setIsPrimary(false).build()); // No I18N
                    }
                }
                // currentUser still holds the state from before the write, since its cache is only
                // cleared below, so a non-null lookup means the address already existed and only
                // needed verifying.
                String succMsg = currentUser.getEmail(emailId) != null ? "IAM.EMAIL.SUCCESS.VERIFY" : (isPrimary ? "IAM.EMAIL.SUCCESS.PRIMARY.UPDATED" : "IAM.EMAIL.SUCCESS.UPDATE"); // No I18N
                restUri.getRESTRepresentation().addCustomProperty("code", StatusCode.EMAIL_VERIFIED_SUCCESS.getCode()).setMessage(StatusCode.EMAIL_VERIFIED_SUCCESS.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage(succMsg, emailId));
                // Cleared after the writes so later reads of this user see the new email state.
                com.adventnet.iam.internal.Util.clearCurrentUserCache(currentUser);
            }
            else // Resend verification code
            {
                // Reuses the existing token; nothing new is returned, so the response carries no
                // resource object.
                OTPUtil.resendVerificationEmail(currentUser, encryptedData, SendMail.MailType.OTP_VERIFICATION);
                restUri.getRESTRepresentation().addCustomProperty("code", StatusCode.EMAIL_SENT_SUCCESS.getCode()).setMessage(StatusCode.EMAIL_SENT_SUCCESS.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.GENERAL.OTP.SUCCESS")); // No I18N
            }
            return new WriteResourceObject(restUri);
        }
        catch (Exception e)
        {
            String logMsg = isVerification ? "Exception occured while verifying user verification code" : "Exception occured while resending user verification code"; // No I18N
            LOGGER.log(Level.WARNING, logMsg, e);
            // Every failure in this method, including ICRESTException, is converted by the shared
            // Util mapping.
            throw Util.getICRESTException(e);
        }
    }
    
    /**
     * This method is used to CREATE mobile number
     */
    public static WriteResourceObject createMobile(ICRESTUri restUri, ResourceObject rsObj, HttpServletRequest request, User currentUser, MobileSMSUseCase mobSmsUseCase, SMSType smsType, String useCase, boolean isMobScreenName) throws ICRESTException
    {
        try
        {
            // Both values are cast from the body inside the try, and the raw mobile is used again
            // for lookups and for sending the code.
            String mobile = (String) rsObj.get("mobile"); // No I18N
            String countryCode = (String) rsObj.get("countrycode"); // No I18N
            // The validator is built first because both branches rely on it for the IAM-format
            // number, the captcha check and the final validation.
            MobileNoValidator mnv = MobileNoValidator.getInstance(countryCode, mobile, mobSmsUseCase, request, currentUser);
            // The SMS-operations policy gates both the sign-in number path and the recovery number
            // path.
            if(!IAMUtil.isCurrentUserAllowed(Policy.ALLOW_SMS_OPERATIONS.getName()))
            {
                throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.SMS_OPERATIONS_NOT_ALLOWED.getCode()).setCustomErrorMessage(StatusCode.SMS_OPERATIONS_NOT_ALLOWED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.CODE.OP121")); // No I18N
            }
            // True configures the number as the mobile screen name; false adds it as a recovery
            // number.
            if(isMobScreenName)
            {
                String iamMobile = mnv.getIAMFormatMobile();

                UserEmail currMsn = currentUser.getMobileScreenName();
                // For an org user, setting a number other than the current screen name needs
                // CHANGE_PRIMARY_EMAIL. When there is no screen name yet, or the IAM-format number
                // differs, the policy is checked; when they match, it is skipped.
                if(currentUser.isOrgUser() && ((currMsn == null || (currMsn != null && !iamMobile.equalsIgnoreCase(currMsn.getEmailId()))) && !com.adventnet.iam.internal.Util.isUserAllowedByOrgPolicy(currentUser, Policy.CHANGE_PRIMARY_EMAIL.getName())))
                {
                    throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.ACCESS_DENIED.getCode()).setCustomErrorMessage(StatusCode.ACCESS_DENIED.getMessage()).addCustomData("localized_message", I18NUtil.getExceptionMessage(new IAMException(IAMErrorCode.U114), "MOBILESCREEN")); // No I18N
                }
                
                if(!IAMUtil.isCurrentUserAllowed(Policy.ALLOW_CONFIGURE_PRIMARY_MOBILE_NUMBER.getName()))
                {
                    throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.MOBILE_NUMBER_CHANGE_RESTRICTED.getCode()).setCustomErrorMessage(StatusCode.MOBILE_NUMBER_CHANGE_RESTRICTED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.RESTRICT.PRIMARY.NUMBER.CHANGE")); // No I18N
                }
                
                // Only an already verified screen name blocks the request, and only if its mobile
                // record is itself verified; this path therefore never replaces a verified screen
                // name.
                if(currentUser.hasVerifiedMobileScreenName())
                {
                    AccountsProto.Account.User.UserMobile umob = RestProtoUtil.<AccountsProto.Account.User.UserMobile>GET(Accounts.getUserMobileURI(currentUser.getZaid(), currentUser.getZuid(), new UserPhone(currentUser.getMobileScreenName().getEmailId()).getPhoneNumber()));
                    if(umob != null && umob.getIsVerified())
                    {
                        throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS).setCustomErrorCode(StatusCode.MOBILE_SCREENNAME_ALREADY_EXISTS.getCode()).setCustomErrorMessage(StatusCode.MOBILE_SCREENNAME_ALREADY_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MOBILE.SCREENNAME.ERROR.EXISTS")); // No I18N
                    }
                }
                
                // check given mobile screen name exists already or not
                DataHandler dataHandler = DataHandler.getInstance();
                // A number owned by the same user is allowed to continue; one owned by a different
                // user is rejected.
                User requestUser = dataHandler.getUser(iamMobile, request);
                if(requestUser != null)
                {
                    if(!currentUser.getZuid().equals(requestUser.getZuid()))
                    {
                        throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS).setCustomErrorCode(StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getCode()).setCustomErrorMessage(StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MOBILE.SCREENNAME.ERROR.NUMBER.ALREADY.EXIST")); // No I18N
                    }
                }
                else if(dataHandler.getGeoDCLocation(iamMobile) != null)
                {
                    throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS).setCustomErrorCode(StatusCode.MOBILE_SCREENNAME_EXISTS_IN_ANOTHER_DC.getCode()).setCustomErrorMessage(StatusCode.MOBILE_SCREENNAME_EXISTS_IN_ANOTHER_DC.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MOBILE.SCREENNAME.ERROR.NUMBER.ALREADY.EXIST")); // No I18N
                }
                
                // The captcha runs after the ownership checks; a missing or wrong captcha is
                // answered in the ICRESTException catch with a fresh digest.
                mnv.doCaptchaCheck(request, (String) rsObj.get("cdigest"), (String) rsObj.get("captcha")); // No I18N
                
                mnv.validateMobileScreenName();
            }
            else
            {
                // The recovery path needs two policies in order. The first rejection carries no
                // localized message, unlike the second.
                if(!IAMUtil.isCurrentUserAllowed(Policy.ENABLE_PASSWORD_RECOVERY.getName()))
                {
                    throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.RECOVERY_MOBILE_NOT_ALLOWED.getCode()).setCustomErrorMessage(StatusCode.RECOVERY_MOBILE_NOT_ALLOWED.getMessage());
                }
                
                if(!IAMUtil.isCurrentUserAllowed(Policy.ALLOW_CONFIGURE_RECOVERY_MOBILE_NUMBER.getName()))
                {
                    throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.MOBILE_ADDITION_NOT_ALLOWED.getCode()).setCustomErrorMessage(StatusCode.MOBILE_ADDITION_NOT_ALLOWED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.POLICY.MOBILE.ADDITION.RESTRICTED")); // No I18N
                }
                
                // Looked up by the raw mobile. Only a verified existing record rejects the
                // request, and its message depends on whether the record is in TFA mode.
                AccountsProto.Account.User.UserMobile um = RestProtoUtil.<AccountsProto.Account.User.UserMobile>GET(Accounts.getUserMobileURI(currentUser.getZaid(), currentUser.getZuid(), mobile));
                if(um != null && um.getIsVerified())
                {
                    String errMsg = um.getMode() == AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue() ? I18NUtil.getMessage("IAM.PHONE.NUMBER.ALREADY.EXISTS.MFA") : I18NUtil.getMessage("IAM.PHONE.NUMBER.ALREADY.EXIST"); // No I18N
                    throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS).setCustomErrorCode(StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getCode()).setCustomErrorMessage(StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getMessage()).addCustomData("localized_message", errMsg); // No I18N
                }
                
                mnv.doCaptchaCheck(request, (String) rsObj.get("cdigest"), (String) rsObj.get("captcha")); // No I18N
                
                mnv.validateUserMobile();
            }
            
            // The use case and SMS type passed here must match those given to updateMobile, which
            // validates and resends with them.
            String encryptedData = OTPUtil.sendVerificationCode(currentUser, countryCode, mobile, mobSmsUseCase, smsType, useCase);

            if(!IAMUtil.isValid(encryptedData))
            {
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }

            restUri.getRESTRepresentation().addCustomProperty("code", StatusCode.MOBILE_OTP_SENT.getCode()).setMessage(StatusCode.MOBILE_OTP_SENT.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.GENERAL.OTP.SUCCESS")); // No I18N

            return new WriteResourceObject(restUri).setResourceObject(new DefaultResourceObject(new JSONObject().put("encrypted_data", encryptedData))); // No I18N
        }
        catch (ICRESTException e)
        {
            // Captcha-related failures get a newly generated digest attached so the client can
            // show a new challenge and retry.
            if(e.getCustomErrorCode().equals(StatusCode.HIP_REQUIRED.getCode()) || e.getCustomErrorCode().equals(StatusCode.INVALID_HIP.getCode()))
            {
                try
                {
                    throw e.addCustomData("cdigest", com.adventnet.iam.internal.Util.AUTHAPI.generateCAPTCHA(CaptchaUsecases.sms.getLevel()));
                }
                catch(IAMException ex)
                {
                    // If generating the captcha fails, the original error is converted instead of
                    // being thrown with a digest.
                    throw Util.getICRESTException(e);
                }
            }
            
            // All other REST errors from the checks above are passed on unchanged.
            throw e;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception occured while sending user verification code", e);
            if (e instanceof IAMException)
            {
                IAMErrorCode errorCode = ((IAMException) e).getErrorCodeObj();
                // IAM errors are mapped through the mobile validator as invalid field values; a
                // null result falls back to the IAM error code with a general message.
                ICRESTException ie = MobileNoValidator.getICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE, errorCode);
                if(ie != null)
                {
                    throw ie;
                }
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(errorCode.getErrorCode())
                .setCustomErrorMessage(errorCode.getDescription())
                .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }
        }
        // Reached only when a non-IAM exception was caught and logged above.
        throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
                                                                    .setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
                                                                    .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
    }
    
    /**
     * This method is used to MODIFY mobile number
     */
    public static WriteResourceObject updateMobile(ICRESTUri restUri, String encryptedData, ResourceObject rsObj, HttpServletRequest request, User currentUser, MobileSMSUseCase mobSmsUseCase, SMSType smsType, String useCase, boolean isMobScreenName) throws ICRESTException
    {
        // Same selection as updateEmail: a "code" field means verify, anything else means resend.
        boolean isVerification = rsObj != null && rsObj.has("code"); // No I18N
        try
        {
            if(isVerification) // Mobile verification
            {
                // The token and code are validated for this use case, and the JSON supplies the
                // number and country code that the code was sent to. optString gives an empty
                // string when a key is absent, and the dial code is derived from the country code.
                JSONObject smsJson = OTPUtil.validateUserVerificationCode(currentUser, encryptedData, (String) rsObj.get("code"), useCase);
                String mobile = smsJson.optString("mobile"), countryCode = smsJson.optString("country_code"), dialCode = String.valueOf(SMSUtil.getISDCode(countryCode));

                String succMsg = null;
                StatusCode statusCode = null;
                UserMobileURI uMobUri = Accounts.getUserMobileURI(currentUser.getZaid(), currentUser.getZuid(), mobile);
                // The existing record is read before any write, and whether it is present and
                // verified decides below between updating and creating.
                AccountsProto.Account.User.UserMobile uMobile = RestProtoUtil.<AccountsProto.Account.User.UserMobile>GET(uMobUri);
                uMobUri = Accounts.getUserMobileURI(currentUser.getZaid(), currentUser.getZuid(), mobile);
                if(isMobScreenName)
                {
                    if(uMobile != null && uMobile.getIsVerified()) // Already verified, so set it as the only mobile screen name
                    {
                        String iamMobile = UserPhone.formatToIAMMobile(dialCode, mobile);
                        // Writes the screen name with status 1 and then deletes every screen-name
                        // entry that does not equal it, leaving exactly this one. Because the
                        // write comes first, a failed write leaves the old entries untouched.
                        RestProtoUtil.POSTonPUT(Accounts.getMobileScreenNameURI(currentUser.getZaid(), currentUser.getZuid(), iamMobile), AccountsProto.Account.User.MobileScreenName.newBuilder().setMobileScreenName(iamMobile).setUserMobileStatus(1).build());
                        RestProtoUtil.DELETE(Accounts.getMobileScreenNameURI(currentUser.getZaid(), currentUser.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.MOBILESCREENNAME.MOBILE_SCREEN_NAME, Criteria.Comparator.NOT_EQUALS, iamMobile)).build());
                    }
                    else // Add new number
                    {
                        // The new number is stored as a verified recovery-mode mobile, and the
                        // attribute asks for it to be added as the screen name in the same call.
                        RestProtoUtil.POSTonPUT(uMobUri.addAttribute(AccountsInternalConst.Attributes.ADD_AS_MOBILESCREENNAME.getValue(), Boolean.TRUE.toString()), AccountsProto.Account.User.UserMobile.newBuilder().setMobile(mobile).setCountryCode(countryCode).setIsVerified(true).setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).setVerifyType(smsType.getIntegerValue()).build());
                    }
                    statusCode = StatusCode.MOBILE_SCREENNAME_CONFIGURED;
                    succMsg = I18NUtil.getMessage("IAM.MOBILE.SCREENNAME.SUCCESS.SCREENNAME.CONFIGURATION");
                }
                else 
                {
                    if(uMobile != null)
                    {
                        // An existing record keeps all its fields and is only marked verified.
                        RestProtoUtil.PUT(uMobUri, uMobile.toBuilder().setIsVerified(true).build());
                    }
                    else
                    {
                        // Queries for any primary mobile; the new number becomes primary only when
                        // none exists. For example, a user with no mobiles gets isPrimary=true,
                        // while a user with a primary gets false.
                        AccountsProto.Account.User.UserMobile primaryExist = RestProtoUtil.<AccountsProto.Account.User.UserMobile>GET(Accounts.getUserMobileURI(currentUser.getZaid(), currentUser.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERMOBILE.IS_PRIMARY, true)).build());
                        RestProtoUtil.POST(uMobUri, AccountsProto.Account.User.UserMobile.newBuilder().setMobile(mobile).setCountryCode(countryCode).setIsVerified(true).setIsPrimary(primaryExist == null).setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).setVerifyType(smsType.getIntegerValue()).build());
                    }
                    statusCode = StatusCode.MOBILE_OTP_VERIFICATION_SUCCESS;
                    // The success text shows the number in display format, built from the dial
                    // code and the mobile.
                    succMsg = I18NUtil.getMessage("IAM.MOBILE.SUCCESS.RECOVERY.ADDED", UserPhone.formatToDisplayMobile(dialCode, mobile));
                }
                // Cleared after all writes so later reads of the user reflect the new mobile data.
                com.adventnet.iam.internal.Util.clearCurrentUserCache(currentUser);
                restUri.getRESTRepresentation().addCustomProperty("code", statusCode.getCode()).setMessage(statusCode.getMessage()).addCustomProperty("localized_message", succMsg);
            }
            else // Resend verification code
            {
                // Resends using the same token and settings; no new token is returned.
                OTPUtil.resendVerificationCode(currentUser, encryptedData, mobSmsUseCase, smsType, useCase);
                restUri.getRESTRepresentation().addCustomProperty("code", StatusCode.MOBILE_OTP_SENT.getCode()).setMessage(StatusCode.MOBILE_OTP_SENT.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.GENERAL.OTP.SUCCESS")); // No I18N
            }
            return new WriteResourceObject(restUri);
        }
        catch (Exception e)
        {
            String logMsg = isVerification ? "Exception occured while verifying user verification code" : "Exception occured while resending user verification code"; // No I18N
            LOGGER.log(Level.WARNING, logMsg, e);
            // Every failure, whether from verification or resend, goes through the shared Util
            // conversion.
            throw Util.getICRESTException(e);
        }
    } 
    
    /**
     * Requires a non-null ue, since its primary flag selects the policy. The three checks run in
     * order and the first failure is thrown. Only IAMException is caught and converted, so the
     * ICRESTExceptions raised here reach the caller as they are.
     */
    public static void validateEmail(User user, String emailId, UserEmail ue) throws ICRESTException
    {
    	try
        {
            // Regular user - primary/ secondary check
            if(!IAMUtil.checkOrgPolicy(user, ue.isPrimary() ? Policy.CHANGE_PRIMARY_EMAIL.getName() : Policy.ADD_SECONDARY_EMAIL.getName()))
            {
                // The policy and its message follow the stored record's primary flag, not any
                // value supplied by the caller.
                throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.ACCESS_DENIED.getCode()).setCustomErrorMessage(StatusCode.ACCESS_DENIED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage(ue.isPrimary() ? "IAM.EMAIL.ERROR.ORGUSER.NOTEDIT.PRIMARYEMAIL" : "IAM.EMAIL.ERROR.ORGUSER.NOTEDIT.SECONDARYEMAIL"));
            }
            
            // ZOHO email deletion check
            if(IAMUtil.isEmailHavingBlockedEmailDomain(emailId))
            {
                throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.ZOHO_EMAIL_CANT_DELETE.getCode()).setCustomErrorMessage(StatusCode.ZOHO_EMAIL_CANT_DELETE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.EMAIL.ERROR.ZOHO.EMAIL.NOT.DELETE"));
            }

            // Hosted ZOHO email id deletion check
            String domain = IAMUtil.getDomainFromEmail(emailId);
            // Rejection here needs all three conditions: a known org domain, verified, with the
            // address hosted in mail; an unknown or unverified domain passes.
            OrgDomain orgDomain = com.adventnet.iam.internal.Util.ORGAPI.getOrgDomain(domain);
            if(orgDomain != null && orgDomain.isVerified() && CSPersistenceAPIImpl.isEmailHostedInMail(emailId))
            {
                throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.EMAIL_ID_HOSTED_IN_MAIL.getCode()).setCustomErrorMessage(StatusCode.EMAIL_ID_HOSTED_IN_MAIL.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.EMAIL.ERROR.ZOHO.EMAIL.NOT.DELETE"));
            }
        }
        catch (IAMException e)
        {
            // IAM failures from the policy, domain or hosting lookups are converted by the shared
            // Util mapping.
            LOGGER.log(Level.WARNING, "Exception occured while validatin email", e);
            throw Util.getICRESTException(e);
        } 
    }
}
