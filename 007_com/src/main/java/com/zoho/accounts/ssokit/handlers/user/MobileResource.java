/*
 * Adds a mobile number to the signed-in user, confirmed by an SMS code. It is added as a recovery
 * number, or as the login mobile screen name when screen_name or update_msname is true. create
 * checks the org SMS policy, an optional captcha and whether the number is already taken, then
 * sends the code and returns the encrypted mobile. update receives that value and either resends
 * the code or validates it and writes the records. Both methods use the current OAuth token's
 * session unique id for the OTP calls, and update derives its use case from the same two flags.
 */
package com.zoho.accounts.ssokit.handlers.user;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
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

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class MobileResource extends ICRESTResourceHandler {
  private static final Logger LOGGER = Logger.getLogger(MobileResource.class.getName());
  public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceJSON) throws ICRESTException {
    String mobileNo = (String) resourceJSON.get("mobile");
    String countryCode = (String) resourceJSON.get("country_code");
    // Either flag selects the login-mobile path; update_msname also makes update delete the mobile
    // record behind the old screen name.
    boolean isScreenName = resourceJSON.getBoolean("screen_name") || resourceJSON.getBoolean("update_msname");
    User currentUser = IAMUtil.getCurrentUser();
    try {
      // Checked first, so a user barred from SMS operations gets this refusal before any number
      // validation or captcha.
      if (!IAMUtil.checkOrgPolicy(currentUser, OrgPolicy.Policy.ALLOW_SMS_OPERATIONS.getName())) {
          throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
                  .setCustomErrorCode(StatusCode.SMS_OPERATIONS_NOT_ALLOWED.getCode())
                  .setCustomErrorMessage(StatusCode.SMS_OPERATIONS_NOT_ALLOWED.getMessage())
                     .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.CODE.OP121"));
      }
      AccountsInternalConst.MobileSMSUseCase useCase = null;
      MobileNoValidator validator = null;
      HttpServletRequest request = IAMUtil.getCurrentRequest();
      boolean isCaptchaNeeded = Util.isCaptchaSupportedForSDK(request.getHeader("User-Agent"), false);
      if(isScreenName) {
        useCase = AccountsInternalConst.MobileSMSUseCase.add_login_mobile;
        validator = MobileNoValidator.getInstance(countryCode, mobileNo, useCase, request, currentUser);
        if (isCaptchaNeeded) {
          validator.doCaptchaCheck(request, (String) resourceJSON.get("cdigest"), (String) resourceJSON.get("captcha"));
        }
        validator.validateMobileScreenName();
        // Rebuilds the number in IAM format with the country's ISD code so it can be looked up as
        // a login name.
        String iamMobileFormat = UserPhone.formatToIAMMobile(SMSUtil.getISDCode(countryCode)+""  ,mobileNo);
        User mobileUser = Util.USERAPI.getUser(iamMobileFormat);
        // Refuses a number held by another user, and one this user already has as a confirmed
        // mobile login name; the same user's unconfirmed entry passes, so a code can be sent to
        // confirm it.
        if (mobileUser != null && (mobileUser.getMobileScreenName().isMobileLoginNameConfirmed() || !currentUser.getZuid().equals(mobileUser.getZuid()))) {
          throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS).setCustomErrorCode(StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getCode())
              .setCustomErrorMessage(StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getMessage())
              .addCustomData("localized_message", I18NUtil.getUnencodedMessage("IAM.PHONE.NUMBER.ALREADY.EXIST"));
        }
      }else {
        useCase = AccountsInternalConst.MobileSMSUseCase.add_recovery_mobile;
        validator = MobileNoValidator.getInstance(countryCode, mobileNo, useCase, request, currentUser);
        if (isCaptchaNeeded) {
          validator.doCaptchaCheck(request, (String) resourceJSON.get("cdigest"), (String) resourceJSON.get("captcha"));
        }
        validator.validateUserMobile();
        // On the recovery path an existing unverified record for this number does not block
        // sending, but a verified one does. The MFA wording is used when that record's mode is
        // TFA_NUMBER.
        AccountsProto.Account.User.UserMobile mobile = (AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(currentUser.getZaid(), currentUser.getZuid(), mobileNo));
        if(mobile!=null&&mobile.getIsVerified()) {
          String i18NMessage = mobile.getMode() == AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue() ? I18NUtil.getUnencodedMessage("IAM.PHONE.NUMBER.ALREADY.EXISTS.MFA") : I18NUtil.getUnencodedMessage("IAM.PHONE.NUMBER.ALREADY.EXIST");
          throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS)
              .setCustomErrorCode(StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getCode())
              .setCustomErrorMessage(StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getMessage())
              .addCustomData("localized_message", i18NMessage);
        }
      }

      // The encrypted mobile returned here is the identifier update later receives.
      String eMobile = OTPUtil.sendVerificationCodeForSSOKit(currentUser,  AccountsUtil.getCurrentOAuthToken().getSessionUniqueID(), mobileNo, countryCode, useCase);
      restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.MOBILE_OTP_SENT.getCode()).setMessage(StatusCode.MOBILE_OTP_SENT.getMessage())
      .addCustomProperty("localized_message", I18NUtil.getUnencodedMessage("IAM.GENERAL.OTP.SUCCESS", new Object[] { mobileNo }));
      return new WriteResourceObject(restURI, eMobile);
    } catch (ICRESTException e) {
      // A missing or wrong captcha is rethrown with a fresh digest under data.cdigest; other
      // ICRESTExceptions pass through unchanged.
      if(e.getCustomErrorCode().equals(StatusCode.HIP_REQUIRED.getCode()) || e.getCustomErrorCode().equals(StatusCode.INVALID_HIP.getCode())) {
        try {
          throw e.addCustomData("data",  new JSONObject().put("cdigest", Util.AUTHAPI.generateCAPTCHA(AccountsInternalConst.CaptchaUsecases.sms.getLevel())));
        }
        catch (IAMException ex) {
          throw com.zoho.accounts.internal.util.Util.getICRESTException(ex);
        }
      }
      else {
        throw e;
      }
    } catch (Exception e) {
      LOGGER.log(Level.WARNING, "@@@@Exception occured while sending SMS", e);
      // When the error code is one MobileNoValidator maps, the error becomes an invalid field
      // value. Other resource errors keep their own code and description under a general error,
      // and non-resource exceptions get the fixed general error.
      if (e instanceof ResourceException) {
    	  ErrorCode ex = ((ResourceException) e).getErrorCodeObj();
    	  ICRESTException ie = e instanceof IAMException ? MobileNoValidator.getICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE, (IAMException.IAMErrorCode)ex) : null;
          throw ie != null ? ie : new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
          .setCustomErrorCode(ex.getErrorCode())
          .setCustomErrorMessage(ex.getDescription())
          .addCustomData("localized_message", I18NUtil.getUnencodedMessage("IAM.ERROR.GENERAL"));
      }
      throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
              .addCustomData("localized_message", I18NUtil.getUnencodedMessage("IAM.ERROR.GENERAL"));
    }
  }

  /**
   * With is_resend true it only resends the code and returns without data; otherwise it validates
   * the code and stores the number.
   */
  public WriteResourceObject update(ICRESTUri restURI, String encryptedMobileNumber, ResourceObject resourceJSON) throws ICRESTException {
      boolean isScreenName = resourceJSON.getBoolean("screen_name") || resourceJSON.getBoolean("update_msname");
      User currentUser = IAMUtil.getCurrentUser();
      try {
          AccountsInternalConst.MobileSMSUseCase useCase = isScreenName ? AccountsInternalConst.MobileSMSUseCase.add_login_mobile_resend : AccountsInternalConst.MobileSMSUseCase.add_recovery_mobile_resend;
          JSONObject mobileJSON = null;
          if (resourceJSON.getBoolean("is_resend")) {
              OTPUtil.resendVerificationCodeForSSOKit(encryptedMobileNumber, currentUser, AccountsUtil.getCurrentOAuthToken().getSessionUniqueID(), useCase);
              restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.MOBILE_OTP_SENT.getCode()).setMessage(StatusCode.MOBILE_OTP_SENT.getMessage()).addCustomProperty("localized_message", I18NUtil.getUnencodedMessage(
                      "IAM.GENERAL.OTP.SUCCESS"));
              return new WriteResourceObject(restURI);
          }
          // The validated result supplies the mobile and country_code for every write below; the
          // request body supplies neither.
          mobileJSON = OTPUtil.validateVerificationCodeForSSOKit(encryptedMobileNumber, currentUser,  AccountsUtil.getCurrentOAuthToken().getSessionUniqueID(), useCase, (String) resourceJSON.get("code"));
          Accounts.UserMobileURI uri = Accounts.getUserMobileURI(currentUser.getZaid(), currentUser.getZuid(), mobileJSON.optString("mobile"));
          // The record for the new number is verified, in recovery mode, with verification code
          // "0". The recovery path always writes it, and the screen-name path writes it only when
          // no verified record exists yet.
          AccountsProto.Account.User.UserMobile userMobile = AccountsProto.Account.User.UserMobile.newBuilder().setCountryCode((mobileJSON.optString("country_code"))).setMobile(mobileJSON.optString("mobile")).setVerificationCode("0").setIsVerified(true).setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).build();
          if (isScreenName) {
            String iamFormatMobile = UserPhone.formatToIAMMobile(SMSUtil.getISDCode(mobileJSON.optString("country_code"))+""  ,mobileJSON.optString("mobile"));
            User user = Util.USERAPI.getUser(iamFormatMobile);
            // Ownership is checked again at verification time. Here only another user holding the
            // number blocks the change, unlike create, which also refuses a confirmed entry of the
            // same user.
            if (user != null && !currentUser.getZuid().equals(user.getZuid())) {
              throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS).setCustomErrorCode(StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getCode())
                      .setCustomErrorMessage(StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getMessage())
                      .addCustomData("localized_message", I18NUtil.getUnencodedMessage("IAM.PHONE.NUMBER.ALREADY.EXIST"));
            }
            // Read before the writes below so the previous screen name is still known after it is
            // replaced.
            UserEmail oldMsn = currentUser.getMobileScreenName();
            AccountsProto.Account.User.UserMobile um = uri.GET();
            // If the number is already a verified user mobile, only a screen-name entry is added.
            // Otherwise the mobile record is created with the attribute that also adds it as the
            // screen name.
            if (um!= null && um.getIsVerified()) {
              RestProtoUtil.POSTonPUT(Accounts.getMobileScreenNameURI(currentUser.getZaid(), currentUser.getZuid(),iamFormatMobile), AccountsProto.Account.User.MobileScreenName.newBuilder().setMobileScreenName(iamFormatMobile).setUserMobileStatus(1).build());
            }else {
              uri = Accounts.getUserMobileURI(currentUser.getZaid(), currentUser.getZuid(), mobileJSON.optString("mobile"));
              RestProtoUtil.POSTonPUT(uri.addAttribute(AccountsInternalConst.Attributes.ADD_AS_MOBILESCREENNAME.getValue(), Boolean.TRUE.toString()), userMobile);
            }
            // Remove every mobile screen name other than the new one
            RestProtoUtil.DELETE(Accounts.getMobileScreenNameURI(currentUser.getZaid(), currentUser.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.MOBILESCREENNAME.MOBILE_SCREEN_NAME, Criteria.Comparator.NOT_EQUALS, iamFormatMobile)).build()); // No I18N
            // With only screen_name set, the old screen name goes in the delete above but its
            // mobile record stays. With update_msname, that record is also deleted, looked up by
            // the phone part of the old screen name.
            if (oldMsn != null && resourceJSON.getBoolean("update_msname")) {
              UserPhone up = new UserPhone(oldMsn.getEmailId());
              Accounts.UserMobileURI oldUmUri = Accounts.getUserMobileURI(currentUser.getZaid(), currentUser.getZuid(), up.getPhoneNumber());
              // With TFA configuration enabled, the delete is limited to recovery-mode records, so
              // the same number kept in another mode is left alone.
              if (AccountsUtil.isTFAConfigurationEnabled()) {
                oldUmUri = oldUmUri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERMOBILE.MODE,AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue())).build();
              }
              oldUmUri.DELETE();
            }
          }else {
            // The recovery path writes only the verified mobile record and adds no screen name.
            RestProtoUtil.POSTonPUT(uri, userMobile);
          }
          // Clears the cached user so later reads see the new mobile and screen name.
          Util.clearCurrentUserCache(currentUser);
          restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.MOBILE_OTP_VERIFICATION_SUCCESS.getCode()).setMessage(StatusCode.MOBILE_OTP_VERIFICATION_SUCCESS.getMessage())
              .addCustomProperty("localized_message", I18NUtil.getUnencodedMessage("IAM.MOBILE.SUCCESS.RECOVERY.ADDED", new Object[] { (mobileJSON.optString("mobile")) }));
        return new WriteResourceObject(restURI);
      } catch (Exception e) {
        // Every failure, including the ownership refusal above, is converted by
        // Util.getICRESTException.
        LOGGER.log(Level.WARNING, "@@@@Exception occured while verifying SMS", e);
        throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
      }
  }
}
