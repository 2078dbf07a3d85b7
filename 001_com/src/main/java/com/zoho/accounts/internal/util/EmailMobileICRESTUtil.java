/*
 * Handles the REST write steps for adding and verifying a user's email addresses and mobile
 * numbers through a two-step one-time-code exchange. createEmail and createMobile check the
 * request and refuse addresses or numbers that are already verified, taken or blocked by org
 * policy. They then send a code and return an encrypted_data token. updateEmail and updateMobile
 * take that token back: with a "code" field they verify it and write the record, and without one
 * they resend the code. The methods share only the logger, and a create call must come before its
 * matching update call because the token links the two. Failures surface as ICRESTException
 * carrying a StatusCode and a localized message.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.UserMobileURI;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst.Attributes;
import com.zoho.accounts.internal.util.AccountsInternalConst.MobileSMSUseCase;
import com.zoho.accounts.internal.util.AccountsInternalConst.UserMobileMode;
import com.zoho.accounts.phone.SMS.SMSType;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Stateless holder of static REST helpers. Every method writes its status into restUri's
 * representation and returns a WriteResourceObject built on that same uri, so callers get the code
 * and message through the uri rather than as return fields.
 */
public class EmailMobileICRESTUtil {

    private static final Logger LOGGER = Logger.getLogger(EmailMobileICRESTUtil.class.getName());

    /**
     * Starts email verification for an address taken from the "email_id" field. On success the
     * response carries the encrypted_data token that updateEmail needs later. isPrimary chooses
     * which org policy is checked and which denial message is shown. Nothing is stored here; the
     * address is only written once updateEmail verifies the code.
     */
    public static WriteResourceObject createEmail(ICRESTUri restUri, ResourceObject resourceObject, HttpServletRequest request, User currentUser, boolean isPrimary) throws ICRESTException {

        String emailId = (String) resourceObject.get("email_id");

        try{
            UserEmail userEmail = currentUser.getEmail(emailId);

            if(userEmail != null){
                // Rejects as already confirmed in two cases. The first is an address that is
                // confirmed and flagged as an email id. The second is an address on a blocked
                // domain, unless it is at once a Zoho email, a login name and an address with an
                // existing mailbox. Any one of those three failing is enough to reject.
                if ((userEmail.isConfirmed() && userEmail.isEmailId()) || (IAMUtil.isEmailHavingBlockedEmailDomain(emailId) && (!userEmail.isZohoEmail() || !userEmail.isLoginName() || !com.adventnet.iam.internal.Util.isMailBoxExistsForZohoEmail(emailId)))) {
                    throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
                            .setCustomErrorCode(StatusCode.ACCOUNT_ALREADY_CONFIRMED.getCode())
                            .setCustomErrorMessage(StatusCode.ACCOUNT_ALREADY_CONFIRMED.getMessage())
                            .addCustomData("localized_message", I18NUtil.getMessage("IAM.CONFIRMATION.ERROR.ALREADY.CONFIRMED"));
                }
            }
            else {
                // Checks an address the user does not yet own against the current org id and the
                // client-server flag. Failures are thrown as exceptions and handled by the catch
                // blocks below.
                new EmailValidator(emailId, ClientPortalUtil.getCurrentZAID(), ClientPortalUtil.isClientServer()).validateEmailRegistration();
            }

            // Applies only to org users, who are denied unless one of two things holds. Either
            // they are re-adding their current primary address as primary, or the org policy
            // allows the action (CHANGE_PRIMARY_EMAIL when isPrimary, ADD_SECONDARY_EMAIL
            // otherwise). The == false negates that whole OR group, not just the policy call.
            if(currentUser.isOrgUser() && ((isPrimary && emailId.equalsIgnoreCase(currentUser.getPrimaryEmail())) || com.adventnet.iam.internal.Util.isUserAllowedByOrgPolicy(currentUser,(isPrimary ? OrgPolicy.Policy.CHANGE_PRIMARY_EMAIL.getName() : OrgPolicy.Policy.ADD_SECONDARY_EMAIL.getName()))) == false) {
                throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
                        .setCustomErrorCode(StatusCode.ACCESS_DENIED.getCode())
                        .setCustomErrorMessage(StatusCode.ACCESS_DENIED.getMessage())
                        .addCustomData("localized_message", I18NUtil.getMessage((isPrimary ? "IAM.EMAIL.ERROR.ORGUSER.NOTEDIT.PRIMARYEMAIL" : "IAM.EMAIL.ERROR.ORGUSER.NOTEDIT.SECONDARYEMAIL")));
            }

            // Sends the verification mail and returns the token that binds the address to the
            // code. An invalid or empty token is treated as a send failure, and no success status
            // is written.
            String encryptedData = OTPUtil.sendVerificationEmail(currentUser, emailId);
            if (!IAMUtil.isValid(encryptedData)) {
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                        .setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
                        .setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
                        .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }

            restUri.getRESTRepresentation()
                    .addCustomProperty("code", StatusCode.EMAIL_SENT_SUCCESS.getCode())
                    .setMessage(StatusCode.EMAIL_SENT_SUCCESS.getMessage())
                    .addCustomProperty("localized_message",I18NUtil.getMessage("IAM.GENERAL.OTP.SUCCESS"));

            // The token goes back to the client as encrypted_data. It must later be passed to
            // updateEmail as encryptedData together with the code the user received.
            return new WriteResourceObject(restUri).setResourceObject(
                    new DefaultResourceObject(
                            new JSONObject().put("encrypted_data", encryptedData)
                    )
            );
        }
        catch (ICRESTException e) {
            // Errors already built in the try block are rethrown unchanged. Without this catch the
            // generic handler below would replace their specific status with GENERAL_ERROR.
            throw e;
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occured while sending user verification code", e);
            // An IAMException is first mapped to a field-specific REST error by EmailValidator,
            // using both its status code and its error code. Only when that mapping returns null
            // does the IAM error code and description go out under GENERAL_ERROR.
            if(e instanceof IAMException) {
                IAMException.IAMErrorCode iamErrCode = ((IAMException) e).getErrorCodeObj();
                StatusCode statusCode = IAMStatusCode.getStatusCode((IAMException) e);
                ICRESTException ie = EmailValidator.getICRESTException(statusCode, iamErrCode, emailId);
                if(ie != null) {
                    throw ie;
                }
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                        .setCustomErrorCode(iamErrCode.getErrorCode())
                        .setCustomErrorMessage(iamErrCode.getDescription())
                        .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }
            else {
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                        .setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
                        .setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
                        .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }
        }
    }

    /**
     * Second step of the email flow. If resourceObject has a "code" field, the code is checked
     * against encryptedData and the address is stored as verified. Otherwise the same pending code
     * is sent again. A null resourceObject counts as a resend.
     */
    public static WriteResourceObject updateEmail(ICRESTUri restUri, String encryptedData,
                                                  ResourceObject resourceObject, HttpServletRequest request, User currentUser, boolean isPrimary) throws ICRESTException {
        boolean isVerification = (resourceObject != null && resourceObject.has("code"));
        try{
            if(isVerification) {
                // The address comes back from the validated token, not from the request body. The
                // stored record is therefore always the address the code was sent to.
                String emailId = OTPUtil.validateUserVerificationEmail(currentUser, encryptedData, (String) resourceObject.get("code"));
                // Writes the email record for that address with isVerified true and isPrimary as
                // the caller requested.
                RestProtoUtil.POSTonPUT(Accounts.getUserEmailURI(currentUser.getZaid(), currentUser.getZuid(), emailId), Account.User.UserEmail.newBuilder().setEmailId(emailId).setIsPrimary(isPrimary).setIsVerified(true).build());
                if(isPrimary) {
                    String primEmail = currentUser.getPrimaryEmail(); //cached current primary email of the user
                    // When the newly verified address differs from the old primary, the old one
                    // has its primary flag cleared. This leaves only one primary. If the addresses
                    // are equal ignoring case, or there was no primary, no second write happens.
                    if(primEmail != null && !emailId.equalsIgnoreCase(primEmail)) {
                        //unset the actual previous primary email in db
                        RestProtoUtil.PUT(
                                Accounts.getUserEmailURI(
                                        currentUser.getZaid(),
                                        currentUser.getZuid(),
                                        primEmail
                                ),
                                Account.User.UserEmail.newBuilder().setIsPrimary(false).build()
                        );
                    }
                }
                // Uses the currentUser object as loaded for this request, since the cache clear
                // below comes after this line. If the user already had the address, the verify
                // message is used. Otherwise the primary-changed or update message is chosen by
                // isPrimary. The message gets the address as its argument.
                String succMsg = currentUser.getEmail(emailId) != null ? "IAM.EMAIL.SUCCESS.VERIFY" : (isPrimary ? "IAM.EMAIL.SUCCESS.PRIMARY.CHANGED" : "IAM.EMAIL.SUCCESS.UPDATE");
                restUri.getRESTRepresentation()
                        .addCustomProperty("code", StatusCode.EMAIL_VERIFIED_SUCCESS.getCode())
                        .setMessage(StatusCode.EMAIL_VERIFIED_SUCCESS.getMessage())
                        .addCustomProperty("localized_message", I18NUtil.getMessage(succMsg, emailId));

                // Clears the cached user only after all writes succeed. An exception thrown
                // earlier skips the clear.
                com.adventnet.iam.internal.Util.clearCurrentUserCache(currentUser);
            }
            else {
                // No code was given, so the pending code tied to encryptedData is sent again. No
                // record is written.
                OTPUtil.resendVerificationEmail(currentUser, encryptedData);
                restUri.getRESTRepresentation()
                        .addCustomProperty("code", StatusCode.EMAIL_SENT_SUCCESS.getCode())
                        .setMessage(StatusCode.EMAIL_SENT_SUCCESS.getMessage())
                        .addCustomProperty("localized_message",I18NUtil.getMessage("IAM.GENERAL.OTP.SUCCESS"));
            }

            return new WriteResourceObject(restUri);
        }
        catch (Exception e) {
            String logMsg = (isVerification ? "Exception occured while verifying user verification code" : "Exception occured while resending user verification code");
            LOGGER.log(Level.WARNING, logMsg, e);
            // Every failure in this method, including an ICRESTException raised inside the try, is
            // logged and then passed through Util.getICRESTException. Unlike createEmail, there is
            // no separate pass-through catch.
            throw Util.getICRESTException(e);
        }
    }

    /**
     * Starts mobile verification from the "mobile" and "countrycode" fields. isMobScreenName
     * switches between registering the number as a sign-in mobile screen name and adding it as an
     * ordinary user mobile. mobSmsUseCase, smsType and useCase are passed through to validation
     * and to the SMS sender. They also have to match what updateMobile later receives.
     */
    public static WriteResourceObject createMobile(ICRESTUri restUri, ResourceObject resourceObject, HttpServletRequest request, User currentUser, MobileSMSUseCase mobSmsUseCase, SMSType smsType, String useCase, boolean isMobScreenName) throws ICRESTException {

        try{
            String mobile = (String) resourceObject.get("mobile");
            String countryCode = (String) resourceObject.get("countrycode");

            // General number validation runs before either branch, so both screen-name and
            // ordinary additions go through it.
            MobileNoValidator.getInstance(countryCode, mobile, mobSmsUseCase, request, currentUser).validateMobile();

            if (isMobScreenName) {

                // A user who already has a verified screen name is refused only if the mobile
                // record behind that screen name is itself verified. The number is taken from the
                // screen name's email id through UserPhone.
                if(currentUser.hasVerifiedMobileScreenName()) {
                    Account.User.UserMobile umob = (Account.User.UserMobile) RestProtoUtil.GET(
                            Accounts.getUserMobileURI(
                                    currentUser.getZaid(),
                                    currentUser.getZuid(),
                                    new UserPhone(currentUser.getMobileScreenName().getEmailId()).getPhoneNumber()
                            )
                    );
                    if(umob != null && umob.getIsVerified()) {
                        throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS)
                                .setCustomErrorCode(StatusCode.MOBILE_SCREENNAME_ALREADY_EXISTS.getCode())
                                .setCustomErrorMessage(StatusCode.MOBILE_SCREENNAME_ALREADY_EXISTS.getMessage())
                                .addCustomData("localized_message", I18NUtil.getMessage("IAM.MOBILE.SCREENNAME.ERROR.EXISTS"));
                    }
                }

                // Builds the IAM form of the number from the country's ISD code and the local
                // number. That form is the key used to look up any user who signs in with it.
                String iamMobile = UserPhone.formatToIAMMobile(String.valueOf(SMSUtil.getISDCode(countryCode)), mobile);
                DataHandler dataHandler = DataHandler.getInstance();
                User requestUser = dataHandler.getUser(iamMobile, request);
                // If another account already signs in with this number, it is rejected as already
                // existing. If no user is found locally but the number has a geo DC location, it
                // is rejected as existing in another DC. A match on the current user's own zuid
                // passes.
                if (requestUser != null) {
                    if (currentUser.getZuid().equals(requestUser.getZuid()) == false) {
                        throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS)
                                .setCustomErrorCode(StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getCode())
                                .setCustomErrorMessage(StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getMessage())
                                .addCustomData("localized_message", I18NUtil.getMessage("IAM.MOBILE.SCREENNAME.ERROR.NUMBER.ALREADY.EXIST"));
                    }
                } else {
                    if (dataHandler.getGeoDCLocation(iamMobile) != null) {
                        throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS)
                                .setCustomErrorCode(StatusCode.MOBILE_SCREENNAME_EXISTS_IN_ANOTHER_DC.getCode())
                                .setCustomErrorMessage(StatusCode.MOBILE_SCREENNAME_EXISTS_IN_ANOTHER_DC.getMessage())
                                .addCustomData("localized_message", I18NUtil.getMessage("IAM.MOBILE.SCREENNAME.ERROR.EXISTS.IN.ANOTHER.DC"));
                    }
                }

                UserEmail currMsn = currentUser.getMobileScreenName();
                // Org users may keep their current screen name, compared ignoring case. Setting a
                // new or different one needs the CHANGE_PRIMARY_EMAIL org policy. The denial
                // message comes from error code U114 with the MOBILESCREEN argument.
                if (currentUser.isOrgUser() && ((currMsn == null || (currMsn != null && !iamMobile.equalsIgnoreCase(currMsn.getEmailId()))) && (com.adventnet.iam.internal.Util.isUserAllowedByOrgPolicy(currentUser, OrgPolicy.Policy.CHANGE_PRIMARY_EMAIL.getName())) == false)) {
                    throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
                            .setCustomErrorCode(StatusCode.ACCESS_DENIED.getCode())
                            .setCustomErrorMessage(StatusCode.ACCESS_DENIED.getMessage())
                            .addCustomData("localized_message", I18NUtil.getExceptionMessage(new IAMException(IAMException.IAMErrorCode.U114), "MOBILESCREEN"));
                }

            }
            else {
                // In the ordinary branch only the current user's own mobile records are checked,
                // looked up by the raw number without a country prefix. Another account holding
                // the same number is not checked here.
                Account.User.UserMobile um = (Account.User.UserMobile) RestProtoUtil.GET(
                        Accounts.getUserMobileURI(
                                currentUser.getZaid(),
                                currentUser.getZuid(),
                                mobile
                        )
                );

                if(um != null && um.getIsVerified()) {
                    // The error text depends on why the existing verified number is held. A number
                    // in TFA_NUMBER mode gets the MFA-specific message, and any other mode gets
                    // the general one.
                    String errMsg = um.getMode() == UserMobileMode.TFA_NUMBER.getValue()
                            ? I18NUtil.getMessage("IAM.PHONE.NUMBER.ALREADY.EXISTS.MFA")
                            : I18NUtil.getMessage("IAM.PHONE.NUMBER.ALREADY.EXIST");
                    throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS)
                            .setCustomErrorCode(StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getCode())
                            .setCustomErrorMessage(StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getMessage())
                            .addCustomData("localized_message", errMsg);
                }
            }

            // Sends the SMS code and returns the token that updateMobile must receive as
            // encryptedData. The country code and number are inside the token, so the verify step
            // takes no number from the client.
            String encryptedData = OTPUtil.sendVerificationCode(currentUser, countryCode, mobile, mobSmsUseCase, smsType, useCase);
            if (!IAMUtil.isValid(encryptedData)) {
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                        .setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
                        .setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
                        .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }

            restUri.getRESTRepresentation()
                    .addCustomProperty("code", StatusCode.MOBILE_OTP_SENT.getCode())
                    .setMessage(StatusCode.MOBILE_OTP_SENT.getMessage())
                    .addCustomProperty("localized_message",I18NUtil.getMessage("IAM.GENERAL.OTP.SUCCESS"));

            return new WriteResourceObject(restUri).setResourceObject(
                    new DefaultResourceObject(
                            new JSONObject().put("encrypted_data", encryptedData)
                    )
            );
        }
        catch (ICRESTException e) {
            // Passes already-formed REST errors through so the generic handler does not downgrade
            // them to GENERAL_ERROR.
            throw e;
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occured while sending user verification code", e);
            if(e instanceof IAMException) {
                IAMErrorCode errorCode = ((IAMException) e).getErrorCodeObj();
                // Mobile IAM errors are mapped by MobileNoValidator with INVALID_FIELD_VALUE as
                // the base code. A null mapping falls back to GENERAL_ERROR with the IAM code and
                // description.
                ICRESTException ie = MobileNoValidator.getICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE, errorCode);
                if(ie != null) {
                    throw ie;
                }
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                        .setCustomErrorCode(errorCode.getErrorCode())
                        .setCustomErrorMessage(errorCode.getDescription())
                        .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }
            else {
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                        .setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
                        .setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
                        .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }
        }
    }

    /**
     * Second step of the mobile flow. With a "code" field it verifies the code and stores the
     * number, either as a mobile screen name or as a recovery mobile. Without one it resends the
     * SMS. useCase is passed to validation too, so it must be the same as in the createMobile
     * call.
     */
    public static WriteResourceObject updateMobile(ICRESTUri restUri, String encryptedData, ResourceObject resourceObject, HttpServletRequest request, User currentUser, MobileSMSUseCase mobSmsUseCase, SMSType smsType, String useCase, boolean isMobScreenName) throws ICRESTException {
        boolean isVerification = (resourceObject != null && resourceObject.has("code"));
        try{
            if(isVerification) {
                // The token decodes to a JSON object holding the verified "mobile" and
                // "country_code". optString returns an empty string for a missing key, so the
                // lookups below take whatever the token held.
                JSONObject smsJson = OTPUtil.validateUserVerificationCode(currentUser, encryptedData, (String) resourceObject.get("code"), useCase);
                String mobile = smsJson.optString("mobile");
                String countryCode = smsJson.optString("country_code");
                String dialCode = String.valueOf(SMSUtil.getISDCode(countryCode));
                String succMsg = null;
                StatusCode statusCode = null;

                UserMobileURI uMobUri = Accounts.getUserMobileURI(currentUser.getZaid(), currentUser.getZuid(), mobile);
                // Reads the user's existing record for this number once. Both branches decide
                // between updating and creating based on this single read.
                Account.User.UserMobile uMobile = (Account.User.UserMobile) RestProtoUtil.GET(uMobUri);

                if (isMobScreenName) {
                    // A number that is already a verified mobile only needs a screen name record.
                    // It is written with user mobile status 1, and then every other screen name of
                    // the user (criteria NOT_EQUALS this number) is deleted. This leaves at most
                    // this one. Doing the delete first could leave the user with no screen name if
                    // the write failed.
                    if(uMobile != null && uMobile.getIsVerified()) {
                        String iamMobile = UserPhone.formatToIAMMobile(dialCode, mobile);
                        RestProtoUtil.POSTonPUT(
                                Accounts.getMobileScreenNameURI(
                                        currentUser.getZaid(), currentUser.getZuid(),
                                        iamMobile
                                ),
                                Account.User.MobileScreenName.newBuilder()
                                        .setMobileScreenName(iamMobile)
                                        .setUserMobileStatus(1)
                                        .build()
                        );
                        RestProtoUtil.DELETE(Accounts.getMobileScreenNameURI(currentUser.getZaid(), currentUser.getZuid())
                                .getQueryString()
                                .setCriteria(
                                        new Criteria(
                                                Accounts.RESOURCE.MOBILESCREENNAME.MOBILE_SCREEN_NAME,
                                                Criteria.Comparator.NOT_EQUALS,
                                                iamMobile
                                        )
                                )
                                .build()
                        );
                    }
                    else {
                        // An unverified or absent number is written as a verified RECOVERY_NUMBER
                        // mobile with the ADD_AS_MOBILESCREENNAME attribute set to true on the
                        // uri. The screen name is added together with the mobile record instead of
                        // by a separate call.
                        RestProtoUtil.POSTonPUT(
                                uMobUri.addAttribute(Attributes.ADD_AS_MOBILESCREENNAME.getValue(), Boolean.TRUE.toString()),
                                Account.User.UserMobile.newBuilder()
                                        .setMobile(mobile)
                                        .setCountryCode(countryCode)
                                        .setIsVerified(true)
                                        .setMode(UserMobileMode.RECOVERY_NUMBER.getValue())
                                        .setVerifyType(smsType.getIntegerValue())
                                        .build()
                        );
                    }
                    statusCode = StatusCode.MOBILE_SCREENNAME_CONFIGURED;
                    succMsg = I18NUtil.getMessage("IAM.MOBILE.SCREENNAME.SUCCESS.SCREENNAME.CONFIGURATION");
                }
                else {
                    //mobile update flow: update the existing number or add a new one, primary only if none exists yet
                    if(uMobile != null) {
                        // An existing record keeps all its fields, including mode and primary
                        // flag, and only isVerified becomes true.
                        RestProtoUtil.PUT(
                                uMobUri,
                                uMobile.toBuilder().setIsVerified(true).build()
                        );
                    }
                    else {
                        // Looks for any mobile already marked primary. The new number becomes
                        // primary only when none exists. For example, a user with no mobiles gets
                        // the new number as primary, and a user who already has a primary gets a
                        // non-primary recovery number.
                        Account.User.UserMobile primaryExist = (Account.User.UserMobile) RestProtoUtil.GET(
                                Accounts.getUserMobileURI(currentUser.getZaid(), currentUser.getZuid())
                                        .getQueryString()
                                        .setCriteria(
                                                new Criteria(
                                                        Accounts.RESOURCE.USERMOBILE.IS_PRIMARY,
                                                        true
                                                )
                                        )
                                        .build()
                        );
                        RestProtoUtil.POST(
                                uMobUri,
                                Account.User.UserMobile.newBuilder()
                                        .setMobile(mobile)
                                        .setCountryCode(countryCode)
                                        .setIsVerified(true)
                                        .setIsPrimary(primaryExist == null)
                                        .setMode(UserMobileMode.RECOVERY_NUMBER.getValue())
                                        .setVerifyType(smsType.getIntegerValue())
                                        .build()
                        );
                    }
                    statusCode = StatusCode.MOBILE_OTP_VERIFICATION_SUCCESS;
                    // The success message shows the number in display form, built from the dial
                    // code and the local number.
                    succMsg = I18NUtil.getMessage("IAM.MOBILE.SUCCESS.RECOVERY.ADDED", UserPhone.formatToDisplayMobile(dialCode, mobile));
                }

                // Runs in both verify branches after their writes, so later reads of the user see
                // the new mobile or screen name.
                com.adventnet.iam.internal.Util.clearCurrentUserCache(currentUser);

                restUri.getRESTRepresentation()
                        .addCustomProperty("code", statusCode.getCode())
                        .setMessage(statusCode.getMessage())
                        .addCustomProperty("localized_message", succMsg);
            }
            else {
                // Resending reuses the token and the same use-case values. No record is read or
                // written in this path.
                OTPUtil.resendVerificationCode(currentUser, encryptedData, mobSmsUseCase, smsType, useCase);
                restUri.getRESTRepresentation()
                        .addCustomProperty("code", StatusCode.MOBILE_OTP_SENT.getCode())
                        .setMessage(StatusCode.MOBILE_OTP_SENT.getMessage())
                        .addCustomProperty("localized_message",I18NUtil.getMessage("IAM.GENERAL.OTP.SUCCESS"));
            }

            return new WriteResourceObject(restUri);
        }
        catch (Exception e) {
            String logMsg = (isVerification ? "Exception occured while verifying user verification code" : "Exception occured while resending user verification code");
            LOGGER.log(Level.WARNING, logMsg, e);
            // As in updateEmail, every exception, including REST errors raised inside the try
            // block, is converted by Util.getICRESTException after being logged with a message
            // that depends on the verify-or-resend path.
            throw Util.getICRESTException(e);
        }
    }

}
