/*
 * Runs a two-step account closure for the signed-in user, confirmed by an SMS code. create checks
 * that the submitted number is the user's contact mobile, checks the org SMS policy and an
 * optional captcha, then sends a code and returns the encrypted mobile as the resource identifier.
 * update takes that identifier and either resends the code or validates it and deletes the user.
 * Both methods pass a session id from getSessionIdForCurrentRequest to the OTP calls, and both
 * report failures as ICRESTException with a localized message.
 */
package com.zoho.accounts.ssokit.handlers.user;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.UserUpdateDispatcher;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.OTPUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.CodecUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class CloseAccountResource extends ICRESTResourceHandler {
  private static final Logger LOGGER = Logger.getLogger(CloseAccountResource.class.getName());
  /**
   * Every path either returns the encrypted mobile or throws; an unusable number or country code
   * skips the try block entirely.
   */
  public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceJSON) throws ICRESTException {
    String mobileNumber = (String) resourceJSON.get("mobile");
    String countryCode = (String) resourceJSON.get("country_code");
    if (IAMUtil.isValidPhoneNumber(mobileNumber) && IAMUtil.isValid(countryCode)) {
      User currentUser = IAMUtil.getCurrentUser();
      try {
        // Taken before any check, so a failure to read the ticket or OAuth token lands in the
        // generic catch below.
        String sessionID = getSessionIdForCurrentRequest();

        HttpServletRequest request = IAMUtil.getCurrentRequest();
        MobileNoValidator validator = MobileNoValidator.getInstance(countryCode, mobileNumber,
            AccountsInternalConst.MobileSMSUseCase.close_account, request, currentUser);
        // Only the account's contact mobile may receive the code; any other number falls through to the invalid mobile error
        if (currentUser.getContactMobile().equals(validator.getIAMFormatMobile())) {
          if (!IAMUtil.checkOrgPolicy(currentUser, OrgPolicy.Policy.ALLOW_SMS_OPERATIONS.getName())) {
            throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
                    .setCustomErrorCode(StatusCode.SMS_OPERATIONS_NOT_ALLOWED.getCode())
                    .setCustomErrorMessage(StatusCode.SMS_OPERATIONS_NOT_ALLOWED.getMessage())
                    .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.CODE.OP121"));
          }
          // A captcha is checked only when Util.isCaptchaSupportedForSDK accepts the User-Agent
          // header; the client sends the digest and answer as cdigest and captcha.
          boolean isCaptchaNeeded = Util.isCaptchaSupportedForSDK(request.getHeader("User-Agent"), false);
          if (isCaptchaNeeded) {
            validator.doCaptchaCheck(request, (String) resourceJSON.get("cdigest"),
                (String) resourceJSON.get("captcha"));
          }
          // The returned encrypted mobile becomes the created resource's identifier, and update
          // later receives it as encryptedMobileNumber.
          String eMobile = OTPUtil.sendVerificationCodeForSSOKit(currentUser, sessionID, mobileNumber, countryCode,
              AccountsInternalConst.MobileSMSUseCase.close_account);
          restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.MOBILE_OTP_SENT.getCode()).setMessage(StatusCode.MOBILE_OTP_SENT.getMessage())
              .addCustomProperty("localized_message", I18NUtil.getUnencodedMessage("IAM.GENERAL.OTP.SUCCESS", new Object[] { mobileNumber }));
          return new WriteResourceObject(restURI, eMobile);
        }
      } catch (ICRESTException ie) {
        // A missing or wrong captcha is rethrown with a fresh digest under data.cdigest so the
        // client can show a new captcha and retry; any other ICRESTException, including the SMS
        // policy refusal, passes through unchanged.
        if(ie.getCustomErrorCode().equals(StatusCode.HIP_REQUIRED.getCode()) || ie.getCustomErrorCode().equals(StatusCode.INVALID_HIP.getCode())) {
          try {
            throw ie.addCustomData("data",  new JSONObject().put("cdigest", Util.AUTHAPI.generateCAPTCHA(AccountsInternalConst.CaptchaUsecases.sms.getLevel())));
          } 
          catch (IAMException e) {
            throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
          }
        }
        else {
          throw ie;
        }
      } 
      catch (Exception e) {
        // IAMException codes that MobileNoValidator maps become invalid field value errors;
        // unmapped codes and all other exceptions become the general error.
        LOGGER.log(Level.WARNING, "@@@@Exception occured while sending SMS",e);
        if (e instanceof IAMException) {
        	IAMException.IAMErrorCode ex = ((IAMException) e).getErrorCodeObj();
        	ICRESTException exception = MobileNoValidator.getICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE, ex);
        	if (exception != null)
        		throw exception;
        }
        throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getUnencodedMessage("IAM.ERROR.GENERAL"));
      }
    }
    // Reached when the number or country code is invalid, or when the submitted number is not the
    // user's contact mobile.
    throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.INVALID_MOBILE.getCode())
        .setCustomErrorMessage(StatusCode.INVALID_MOBILE.getMessage()).addCustomData("localized_message", I18NUtil.getUnencodedMessage("IAM.ERROR.CODE.PH105"));
  }

  /**
   * With is_resend true it only resends the code; otherwise it validates the code field and closes
   * the account. Both branches use the close_account_resend use case.
   */
  public WriteResourceObject update(ICRESTUri restURI, String encryptedMobileNumber, ResourceObject resourceJSON)
      throws ICRESTException {
      User currentUser = IAMUtil.getCurrentUser();
      try {
    	  AccountsInternalConst.MobileSMSUseCase useCase = AccountsInternalConst.MobileSMSUseCase.close_account_resend;
          String sessionID = getSessionIdForCurrentRequest();

          if (resourceJSON.getBoolean("is_resend")) {
              OTPUtil.resendVerificationCodeForSSOKit(encryptedMobileNumber, currentUser, sessionID, useCase);
              restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.MOBILE_OTP_SENT.getCode()).setMessage(StatusCode.MOBILE_OTP_SENT.getMessage())
                  .addCustomProperty("localized_message", I18NUtil.getUnencodedMessage("IAM.GENERAL.OTP.SUCCESS"));
              return new WriteResourceObject(restURI);
          }
          // Validation comes before the delete, so the account is removed only if this call
          // returns without throwing.
          OTPUtil.validateVerificationCodeForSSOKit(encryptedMobileNumber, currentUser, sessionID, useCase, (String) resourceJSON.get("code"));
          
          //Deleting the user
          Accounts.UserURI userURI = Accounts.getUserURI(currentUser.getZaid(), currentUser.getZuid());
          userURI.addAttribute(AccountsInternalConst.Attributes.CLOSE_ACCOUNT_MIGRATION_MODE.getValue(), "true");
          userURI.addAttribute("skip.GeoDC.screenname.call", "true");
          // A null result from the delete skips the queueing and the success response and falls
          // through to the close-account-failed error below.
          if (CSUtil.deleteUserResource(currentUser, userURI) != null) {
          	String controlQueryString = "&userdb=DELETE";
          	UserUpdateDispatcher.enQ(currentUser.getZaid(), IAMUtil.getLong(currentUser.getZuid()), controlQueryString, null, null);
          	restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.CLOSE_ACCOUNT_SUCCESS.getCode()).setMessage(StatusCode.CLOSE_ACCOUNT_SUCCESS.getMessage())
                  .addCustomProperty("localized_message", I18NUtil.getUnencodedMessage("IAM.CLOSE.ACCOUNT.SUCCESS.UPDATE"));
              return new WriteResourceObject(restURI);
          }
      }
      catch (Exception e) {
          // Every exception thrown in the try ends here, including any ICRESTException. Mapped
          // IAMException codes become invalid identifier errors, and everything else goes through
          // Util.getICRESTException.
          LOGGER.log(Level.WARNING, "@@@@Exception occured while Closing Account",e);
          if (e instanceof IAMException) {
              IAMException.IAMErrorCode ex = ((IAMException) e).getErrorCodeObj();
              ICRESTException exception = MobileNoValidator.getICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER, ex);
              if (exception != null)
                  throw exception;
          }
          throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
      }
      throw new ICRESTException(ICRESTErrorCode.CLOSE_ACCOUNT_FAILED).setCustomErrorCode(StatusCode.CLOSE_ACCOUNT_FAILED.getCode())
              .setCustomErrorMessage(StatusCode.CLOSE_ACCOUNT_FAILED.getMessage()).addCustomData("localized_message", I18NUtil.getUnencodedMessage("IAM.ERROR.GENERAL"));
  }

  /**
   * A ticket session is keyed by a hash of the ticket; any other token type uses the OAuth token's
   * session unique id.
   */
  private static String getSessionIdForCurrentRequest() throws Exception {
    IAMUtil.TokenType tokenType = IAMUtil.getCurrentTokenType();
    String sessionID;
    if (tokenType == IAMUtil.TokenType.TICKET) {
      String ticket = IAMUtil.getCurrentTicket();
      // Keeps only the first 40 characters of the ticket's SHA-512 hex digest.
      sessionID = (CodecUtil.sha512Hex(new String[] { ticket })).substring(0, 40);
    } else {
      sessionID = AccountsUtil.getCurrentOAuthToken().getSessionUniqueID();
    }
    return sessionID;
  }
}
