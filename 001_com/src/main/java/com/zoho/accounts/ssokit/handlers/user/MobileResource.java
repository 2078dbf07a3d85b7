/*
 * Lets the signed-in user add a mobile number through an SMS OTP, either as a recovery number or
 * as a mobile login name. create checks that the number is not already taken, sends an OTP bound
 * to the session of the current OAuth token, and returns a value that identifies the pending
 * number. update takes that value back and either resends the OTP or checks the code and then
 * stores the number. Both methods choose their branch from the screen_name or update_msname flags,
 * so a client has to send the same flags to both calls.
 */
package com.zoho.accounts.ssokit.handlers.user;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.OTPUtil;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ErrorCode;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Endpoint handler to send and update the SMS service
 * By using this Handler, client able to send SMS and update OTP
 *
 */
public class MobileResource extends ICRESTResourceHandler
{
    private static final Logger LOGGER = Logger.getLogger(MobileResource.class.getName());

    public MobileResource()
    {
        super();
    }

    /**
     * Method to send SMS
     */
    @Override
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {

        String mobileNo = (String) resourceObject.get("mobile");
        String countryCode = (String) resourceObject.get("country_code");

        // Either flag selects the login-mobile flow; for example screen_name=false with
        // update_msname=true still takes the add_login_mobile branch.
        boolean isScreenName = resourceObject.getBoolean("screen_name") || resourceObject.getBoolean("update_msname");
        User currentUser = IAMUtil.getCurrentUser();
        try {

            AccountsInternalConst.MobileSMSUseCase useCase = null;
            MobileNoValidator validator = null;
            if (isScreenName) {
                useCase = AccountsInternalConst.MobileSMSUseCase.add_login_mobile;
                // The validator is built here but not run; it is passed on to OTPUtil with the
                // send call below.
                validator = MobileNoValidator.getInstance(countryCode, mobileNo, useCase, IAMUtil.getCurrentRequest(), currentUser);
                // Converts the country code to its ISD code and joins it with the number into the
                // IAM mobile format, which is the key used to look up a user who already has that
                // number as a login name.
                final String iamMobileFormat = UserPhone.formatToIAMMobile(SMSUtil.getISDCode(countryCode) + "", mobileNo);
                User mobileUser = Util.USERAPI.getUser(iamMobileFormat);
                // Rejects the number if another account owns it, or if the current user already
                // has it as a confirmed mobile login name; an unconfirmed login name on the same
                // account may be sent a new OTP.
                if (mobileUser != null && (mobileUser.getMobileScreenName().isMobileLoginNameConfirmed() || (!currentUser.getZuid().equals(mobileUser.getZuid())))) {
                    throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS)
                            .setCustomErrorCode(IAMStatusCode.StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getCode())
                            .setCustomErrorMessage(IAMStatusCode.StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getMessage())
                            .addCustomData("localized_message", I18NUtil.getMessage("IAM.PHONE.NUMBER.ALREADY.EXIST"));
                }
            } else {
                useCase = AccountsInternalConst.MobileSMSUseCase.add_recovery_mobile;
                validator = MobileNoValidator.getInstance(countryCode, mobileNo, useCase, IAMUtil.getCurrentRequest(), currentUser);
                // For a recovery number, only a mobile already stored and verified on this user's
                // own account counts as a duplicate.
                AccountsProto.Account.User.UserMobile userMobile = (AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(currentUser.getZaid(), currentUser.getZuid(), mobileNo));
                if (userMobile != null && userMobile.getIsVerified()) {
                    // Picks the MFA wording when the stored number is a two-factor number, so the
                    // user learns why it cannot be added as a recovery number.
                    String i18NMessage = userMobile.getMode() == AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue() ? 
                        I18NUtil.getMessage("IAM.PHONE.NUMBER.ALREADY.EXISTS.MFA") :
                        I18NUtil.getMessage("IAM.PHONE.NUMBER.ALREADY.EXIST");
                    throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS)
                            .setCustomErrorCode(IAMStatusCode.StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getCode())
                            .setCustomErrorMessage(IAMStatusCode.StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getMessage())
                            .addCustomData("localized_message", i18NMessage);
                } 
            }
            // The OTP is tied to the session unique ID of the current OAuth token, so update must
            // be called within the same session; the returned eMobile becomes the identifier that
            // update receives.
            String eMobile = OTPUtil.sendVerificationCodeForSSOKit(currentUser, AccountsUtil.getCurrentOAuthToken().getSessionUniqueID(), mobileNo, countryCode, useCase, validator);
            restURI.getRESTRepresentation()
                    .addCustomProperty("code", IAMStatusCode.StatusCode.MOBILE_OTP_SENT.getCode())
                    .setMessage(IAMStatusCode.StatusCode.MOBILE_OTP_SENT.getMessage())
                    .addCustomProperty("localized_message", I18NUtil.getMessage("IAM.GENERAL.OTP.SUCCESS", mobileNo))
            ;
            return new WriteResourceObject(restURI, eMobile);
        } catch (ICRESTException ime) {
            // Rethrown unchanged so the duplicate-number errors above keep their own codes and are
            // not replaced by the general error below.
            throw ime;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "@@@@Exception occured while sending SMS", e);
            if (e instanceof ResourceException) {
                ErrorCode ex = ((ResourceException) e).getErrorCodeObj();
                ICRESTException ie = null;
                if (e instanceof IAMException) {
                    // The generic ErrorCode is cast to IAMErrorCode only on this branch; the
                    // validator helper may return null, and then the general error below is built
                    // from the same ErrorCode.
                    ie = MobileNoValidator.getICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE, (IAMException.IAMErrorCode) ex);
                }
                throw ie != null ? ie : new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                    .setCustomErrorCode(ex.getErrorCode())
                    .setCustomErrorMessage(ex.getDescription())
                    .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            } else {
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                    .setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
                    .setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
                    .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }
        }
    }

    /**
     * Method to validate OTP
     */
    @Override
    public WriteResourceObject update(ICRESTUri restURI, String encryptedMobileNumber, ResourceObject resourceObject) throws ICRESTException {

		boolean isScreenName = resourceObject.getBoolean("screen_name") || resourceObject.getBoolean("update_msname");
        User currentUser = IAMUtil.getCurrentUser();
		try {
            // Uses the _resend variants of the use cases, which are passed to both the resend call
            // and the validate call.
            AccountsInternalConst.MobileSMSUseCase useCase = isScreenName ? AccountsInternalConst.MobileSMSUseCase.add_login_mobile_resend : AccountsInternalConst.MobileSMSUseCase.add_recovery_mobile_resend;
            // A resend only sends the OTP again and returns at once, so no code is checked and
            // nothing is stored.
            if (resourceObject.getBoolean("is_resend")) {
                OTPUtil.resendVerificationCodeForSSOKit(encryptedMobileNumber, currentUser, AccountsUtil.getCurrentOAuthToken().getSessionUniqueID(), useCase);
                restURI.getRESTRepresentation()
                    .addCustomProperty("code", IAMStatusCode.StatusCode.MOBILE_OTP_SENT.getCode())
                    .setMessage(IAMStatusCode.StatusCode.MOBILE_OTP_SENT.getMessage())
                    .addCustomProperty("localized_message", I18NUtil.getMessage("IAM.GENERAL.OTP.SUCCESS"));
                return new WriteResourceObject(restURI);
            }
            // On success the returned JSON holds the mobile and country_code of the pending
            // number, and every later step reads these values instead of anything in the request.
            JSONObject mobileJSON = OTPUtil.validateVerificationCodeForSSOKit(encryptedMobileNumber, currentUser, AccountsUtil.getCurrentOAuthToken().getSessionUniqueID(), useCase, (String) resourceObject.get("code"));
            Accounts.UserMobileURI uri = Accounts.getUserMobileURI(currentUser.getZaid(), currentUser.getZuid(), mobileJSON.optString("mobile"));
            // A record for a verified recovery mobile; the recovery branch stores it, and the
            // login-name branch stores it only when the number is not already verified.
            AccountsProto.Account.User.UserMobile userMobile = AccountsProto.Account.User.UserMobile.newBuilder().setCountryCode(mobileJSON.optString("country_code")).setMobile(mobileJSON.optString("mobile")).setVerificationCode("0").setIsVerified(true).setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).build();
            if (isScreenName) {
                String iamFormatMobile = UserPhone.formatToIAMMobile(SMSUtil.getISDCode(mobileJSON.optString("country_code")) + "", mobileJSON.optString("mobile"));
                User user = Util.USERAPI.getUser(iamFormatMobile);
                // Unlike create, only ownership by another account blocks the number here, because
                // the current user may be confirming a login name they started earlier.
                if (user != null && !currentUser.getZuid().equals(user.getZuid())) {
                    throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS)
                        .setCustomErrorCode(IAMStatusCode.StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getCode())
                        .setCustomErrorMessage(IAMStatusCode.StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getMessage())
                        .addCustomData("localized_message", I18NUtil.getMessage("IAM.PHONE.NUMBER.ALREADY.EXIST"));
                }
				// Read before any change, so the previous login name can still be found after it
				// is replaced.
				UserEmail oldMsn = currentUser.getMobileScreenName();
				AccountsProto.Account.User.UserMobile um = uri.GET();
				// An already verified mobile only needs a mobile screen name record; otherwise the
				// mobile is stored with the ADD_AS_MOBILESCREENNAME attribute so the mobile and
				// the login name are created together.
				if (um != null && um.getIsVerified()) {
					RestProtoUtil.POSTonPUT(Accounts.getMobileScreenNameURI(currentUser.getZaid(), currentUser.getZuid(), iamFormatMobile), AccountsProto.Account.User.MobileScreenName.newBuilder().setMobileScreenName(iamFormatMobile).setUserMobileStatus(1).build());
				} else {
					RestProtoUtil.POSTonPUT(uri.addAttribute(AccountsInternalConst.Attributes.ADD_AS_MOBILESCREENNAME.getValue(), Boolean.TRUE.toString()), userMobile);
				}
				// Remove every other mobile screen name of the user
				RestProtoUtil.DELETE(Accounts.getMobileScreenNameURI(currentUser.getZaid(), currentUser.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.MOBILESCREENNAME.MOBILE_SCREEN_NAME, Criteria.Comparator.NOT_EQUALS, iamFormatMobile)).build());
				// Only when update_msname is set is the old login name's own mobile record
				// removed; with two-factor configuration enabled, the delete is limited to records
				// in recovery mode, so a two-factor entry for that number is kept.
				if (oldMsn != null && resourceObject.getBoolean("update_msname")) {
					Accounts.UserMobileURI oldUmUri = Accounts.getUserMobileURI(currentUser.getZaid(), currentUser.getZuid(), new UserPhone(oldMsn.getEmailId()).getPhoneNumber());
					if(AccountsUtil.isTFAConfigurationEnabled()){
						oldUmUri = oldUmUri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERMOBILE.MODE, AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue())).build();
					}
					oldUmUri.DELETE();
				}
            } else {
                RestProtoUtil.POSTonPUT(uri, userMobile);
            }
            // Clears the cached user so that later reads of the current user see the new mobile or
            // login name.
            Util.clearCurrentUserCache(currentUser);
			restURI.getRESTRepresentation()
                    .addCustomProperty("code", IAMStatusCode.StatusCode.MOBILE_OTP_VERIFICATION_SUCCESS.getCode())
                    .setMessage(IAMStatusCode.StatusCode.MOBILE_OTP_VERIFICATION_SUCCESS.getMessage())
                    .addCustomProperty("localized_message", I18NUtil.getMessage("IAM.MOBILE.SUCCESS.RECOVERY.ADDED", mobileJSON.optString("mobile")))
            ;
            return new WriteResourceObject(restURI);
		} catch (Exception e) {
            LOGGER.log(Level.WARNING, "@@@@Exception occured while verifying SMS", e);
			// Every failure, including the duplicate-number ICRESTException thrown above, passes
			// through this shared converter.
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
    }
}
