/*
 * Handles a mobile number used as a login identifier. create validates the number and decides
 * between sign-in (a user already owns it) and sign-up. It then applies captcha, per-IP throttling
 * and anti-spam checks. Finally it either sends an OTP or, for excluded accounts that hold
 * recovery codes, returns backup-code data, replying with an encrypted token and the encrypted
 * mobile as identifier. update resends the code using the user and auth token that earlier request
 * handling stored in thread-local state. When create fails on a captcha, the error carries a fresh
 * cdigest so the client can show a new challenge at once.
 */
package com.zoho.accounts.ssokit.handlers;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.IAMSpamStatus;
import com.adventnet.iam.internal.IAMSpamUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.internal.filter.AccountsSecurityProvider;
import com.adventnet.iam.security.AccessInfo;
import com.adventnet.iam.security.AccessInfoLock;
import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.ThrottleRule;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.actions.unauth.JCaptcha;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.OTPUtil;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class LoginIdResource extends ICRESTResourceHandler {

    private static final Logger LOGGER = Logger.getLogger(LoginIdResource.class.getName());

    @Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject rObject) throws ICRESTException {

		try {
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			// The phone number arrives as the URI resource identifier, while the country code
			// comes from the body.
			String mobileNumber = (String) restURI.getResourceIdentifer();
			String countryCode = (String) rObject.get("country_code");

			if (!IAMUtil.isValidPhoneNumber(mobileNumber) || !IAMUtil.isValid(countryCode)) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
						.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_MOBILE.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_MOBILE.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.CODE.PH105"));
			}

			DataHandler dataHandler = DataHandler.getInstance();
			// The stored form of the number is built from the ISD code of country_code plus the
			// local number. This one value is the key for both the user lookup and the spam check.
			String iamFormattedMobile = UserPhone.formatToIAMMobile("" + SMSUtil.getISDCode(countryCode), mobileNumber);
			User user = dataHandler.getUser(iamFormattedMobile, request);

			// Finding a user makes the request a sign-in; otherwise it stays a sign-up, the
			// default use case set on the next line.
			boolean isSignin = user != null;
			AccountsInternalConst.MobileSMSUseCase useCase = AccountsInternalConst.MobileSMSUseCase.signup;

			String asResponse = null;
			String userAgent = request.getHeader("User-Agent");
			boolean isCaptchaVerified = false;
			// Captcha rules apply only to clients whose User-Agent is recognised as
			// captcha-capable; for any other client every captcha check below is skipped.
			boolean isCaptchaSupported = Util.isCaptchaSupportedForSDK(userAgent, true);

			if(isCaptchaSupported) {

				String captcha = (String) rObject.get("captcha");
				String cDigest = (String) rObject.get("cdigest");
				// A captcha counts as verified only when both the answer and the digest are
				// present. A wrong answer fails at once with INVALID_HIP, while a missing pair
				// just leaves isCaptchaVerified false for the checks that follow.
				if (IAMUtil.isValid(captcha) && IAMUtil.isValid(cDigest)) {
					if (!JCaptcha.verifyCaptcha(cDigest, captcha)) {
						throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
								.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_HIP.getCode())
								.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_HIP.getMessage()).addCustomData("localized_message",
										I18NUtil.getUnencodedMessage("IAM.SIGNIN.ERROR.CAPTCHA.INVALID"))
								.setErrorColumn("captcha");
					}
					isCaptchaVerified = true;
				}

				// A new number must solve a captcha when the named service's configuration
				// requires one for signup.
				if (!isSignin && !isCaptchaVerified
						&& DataHandler.getInstance().isCaptchaRequiredForSignup(AppConfiguration.getInstance((String) rObject.get("servicename")))) {
						throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
								.setCustomErrorCode(IAMStatusCode.StatusCode.HIP_REQUIRED.getCode())
								.setCustomErrorMessage(IAMStatusCode.StatusCode.HIP_REQUIRED.getMessage()).addCustomData("localized_message",
										I18NUtil.getUnencodedMessage("IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED"));
					
				}

				boolean isTestMode = SecurityFilterProperties.getInstance(request).isTestMode();
				// Test mode skips throttling. Otherwise the enabling flag is read from a different
				// key for sign-in and for sign-up, and counts as true when unset.
				if (!isTestMode && (Boolean) AccountsConfiguration.getConfigurationTyped(isSignin ? "signin" : "signup.captcha.throttle.enable", true)) {
					// Attempts are counted per client IP, with sign-in counted apart from sign-up
					// through the "+signin" suffix; both use the signup captcha throttle rule.
					final AccessInfo info = AccessInfo.getServiceScopeInstance("/loginid+" + IAMUtil.getRemoteUserIPAddress(request) + (isSignin ? "+signin" : ""), SignupUtil.CaptchaUsecase.SIGNUP.getThrottleRule(), AccountsSecurityProvider.getCaptchaRollingConfig());
					final AccessInfoLock lock = info.tryLock();
					// Once the throttle escalates to a HIP lock, the request may continue only
					// with a verified captcha; the lock is released after that check passes.
					if (lock != null && lock.getLockType() == ThrottleRule.LockType.HIP) {
						if (!isCaptchaVerified) {
							throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
									.setCustomErrorCode(IAMStatusCode.StatusCode.HIP_REQUIRED.getCode())
									.setCustomErrorMessage(IAMStatusCode.StatusCode.HIP_REQUIRED.getMessage())
									.addCustomData("localized_message",
											I18NUtil.getUnencodedMessage("IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED"));
						}
						info.unLock();
					}
				}
			}

			if (isSignin) {
				// On sign-in, the user's ids are stored on the logging thread-local so later log
				// lines are attributed to that account.
				useCase = AccountsInternalConst.MobileSMSUseCase.signin;
				LogsThreadLocal.setZUID(user.getZuid());
				LogsThreadLocal.setCurrentOrgId(user.getZaid());
			} else {
				String serviceName = (String) rObject.get("servicename");
				// When no service name is given, the spam lookup uses AaaServer.
				serviceName = IAMUtil.isValid(serviceName) ? serviceName : "AaaServer";
					IAMSpamStatus asresponse = IAMSpamUtil.getAccountCreationASpamResponse(null, null, null, null, null, AccountsConstants.AccountType.PERSONAL.name(), null, iamFormattedMobile, AccountsConstants.IdentityProvider.ZOHO.name(), serviceName, null, null);
				if (asresponse != null) {
					// A SPAM verdict blocks only when this service is on the response's blocked
					// list; otherwise it is logged and the flow continues. POSSIBLESPAM asks
					// captcha-capable clients for a verified captcha.
					if (IAMSpamStatus.SpamStatus.SPAM.getStatus().equals(asresponse.getSpamStatus())) {
						boolean isBlockedService = IAMSpamUtil.isBlockedService(serviceName, asresponse.getBlockedServicesAsList());
						if (isBlockedService) {
							throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.ACCOUNT_MARKED_AS_SPAM.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ACCOUNT_MARKED_AS_SPAM.getMessage())
									.addCustomData("localized_message", I18NUtil.getUnencodedMessage("IAM.REGISTER.ANTISPAM_ERROR", AccountsConfiguration.ANTI_SPAM_SUPPORT_EMAILID.toStringValue()));
						}
						LOGGER.log(Level.WARNING, "Spam Status! {0}", asresponse.getMessage());
					} else if (IAMSpamStatus.SpamStatus.POSSIBLESPAM.getStatus().equals(asresponse.getSpamStatus())) {
						if(isCaptchaSupported && !isCaptchaVerified) {
							throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
									.setCustomErrorCode(IAMStatusCode.StatusCode.HIP_REQUIRED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.HIP_REQUIRED.getMessage()).addCustomData("localized_message", I18NUtil.getUnencodedMessage("IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED"));
						}
					}
					// For any non-null spam response, its DB message is passed on to OTP sending
					// below.
					asResponse = asresponse.getDBMessage();
				}
			}
			JSONObject jsonObject = null;
			String localMsg = null;

			// Listed sign-in accounts that also have recovery codes get no SMS and no country
			// captcha check. They are told to use a backup code instead.
			if (isSignin && AccountsConfiguration.ARATTAI_OTP_EXCLUDED_ZUIDS.checkCommaSpearatedList(user.getZuid(), false) && CSPersistenceAPIImpl.isRecoveryCodeExist(user)) {
				jsonObject = getBackupCodeData(user,mobileNumber);
				localMsg = I18NUtil.getUnencodedMessage("IAM.TFA.USE.BACKUP.CODE");
			} else {
				// The country and use case may still require a captcha before an SMS goes out,
				// even after the earlier checks have passed.
				if(isCaptchaSupported && !isCaptchaVerified && MobileNoValidator.isCaptchaNeeded(countryCode, useCase)) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
							.setCustomErrorCode(IAMStatusCode.StatusCode.HIP_REQUIRED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.HIP_REQUIRED.getMessage()).addCustomData("localized_message", I18NUtil.getUnencodedMessage("IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED"));
				}	
				jsonObject = OTPUtil.sendUnauthVerificationCode(user, countryCode, mobileNumber, useCase, AccountsConstants.TokenType.mobilesso, asResponse);
				localMsg = I18NUtil.getUnencodedMessage("IAM.NEW.SIGNIN.OTP.SENT", mobileNumber);
			}
            // temp_token and encrypt_mobile are removed from the payload here, so neither appears
            // in the body. The first is returned encrypted as token, and the second becomes the
            // response's resource identifier.
            jsonObject.put("tos", rObject.getBoolean("tos"));
			jsonObject.put("mode", useCase.name());
			jsonObject.put("token", CryptoUtil.EAREncrypt("accounts.ear.secret.label", (String) jsonObject.remove("temp_token"), true));
			restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.MOBILE_OTP_SENT.getCode())
					.setMessage(IAMStatusCode.StatusCode.MOBILE_OTP_SENT.getMessage()).addCustomProperty("localized_message", localMsg);
			return new WriteResourceObject(restURI, jsonObject.remove("encrypt_mobile")).setResourceObject(new DefaultResourceObject(jsonObject));
		}
		catch (ICRESTException ie) {
			// Captcha failures get a fresh signup-level digest attached so the client can draw a
			// new challenge. If that generation itself fails, its IAMException is converted
			// instead. Any other ICRESTException passes through unchanged.
			if (ie.getCustomErrorCode().equals(IAMStatusCode.StatusCode.HIP_REQUIRED.getCode()) || ie.getCustomErrorCode().equals(IAMStatusCode.StatusCode.INVALID_HIP.getCode())) {
				try {
					throw ie.addCustomData("data", new JSONObject().put("cdigest", Util.AUTHAPI.generateCAPTCHA(AccountsInternalConst.CaptchaUsecases.signup.getLevel())));
				} catch (IAMException e) {
					throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
				}
			}
			throw ie;
		}
		catch (Exception e) {
			// IAMException codes that the mobile validator can map become field errors; anything
			// else is logged and converted generically.
			if (e instanceof IAMException) {
				IAMException.IAMErrorCode errorCode = ((IAMException) e).getErrorCodeObj();
				ICRESTException ie = MobileNoValidator.getICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE, errorCode);
				if (ie != null) {
					throw ie;
				}
			}
			LOGGER.log(Level.WARNING, "Exception while lookup ", e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
    }
    @Override
	public WriteResourceObject update(ICRESTUri restURI,String id, ResourceObject rObject) throws ICRESTException {
		User user = (User) ThreadLocalObjects.getThreadLocal("user");
		AccountsProto.Account.User.AuthToken authToken = (AccountsProto.Account.User.AuthToken) ThreadLocalObjects.getThreadLocal("token");
		AccountsInternalConst.MobileSMSUseCase useCase = AccountsInternalConst.MobileSMSUseCase.signup_resend;
		if (user != null) {
			useCase = AccountsInternalConst.MobileSMSUseCase.signin_resend;
		}
		try {
			// Excluded accounts with recovery codes skip the retry and receive only the
			// backup-code message. For everyone else, a null retry result is reported as an
			// invalid mobile.
			boolean isBackup = user != null && AccountsConfiguration.ARATTAI_OTP_EXCLUDED_ZUIDS.checkCommaSpearatedList(user.getZuid(), false) && CSPersistenceAPIImpl.isRecoveryCodeExist(user);
			JSONObject jsonObject = null;
			if(!isBackup &&	(jsonObject = OTPUtil.retryUnauthVerificationCode(user,authToken,id,useCase)) == null) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_MOBILE.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_MOBILE.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.CODE.PH105"));
			}
			String localMsg = isBackup ?  I18NUtil.getUnencodedMessage("IAM.TFA.USE.BACKUP.CODE") : I18NUtil.getUnencodedMessage("IAM.NEW.SIGNIN.OTP.SENT",  jsonObject.optString("mobile") );
			restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.MOBILE_OTP_SENT.getCode())
					.setMessage(IAMStatusCode.StatusCode.MOBILE_OTP_SENT.getMessage()).addCustomProperty("localized_message", localMsg);
			// The returned token comes from the request's etoken attribute, not from the retry
			// result.
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(new JSONObject().put("token", IAMUtil.getCurrentRequest().getAttribute("etoken"))));
		}
		catch (ICRESTException ie) {
			// Rethrown unchanged so the generic branch below does not wrap it a second time.
			throw ie;
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while lookup", e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);	
		}
    }
    
    /**
     * Produces the two keys that create later pulls out of the payload: the mobile encrypted under
     * the EAR label, and a mobilesso temp token valid for the standard temp-token period.
     */
    private static JSONObject getBackupCodeData(User user, String mobile) throws Exception {
    	String encMobile = CryptoUtil.EAREncrypt("accounts.ear.secret.label", mobile, true);
    	String tempToken = CSPersistenceAPIImpl.generateTempToken(IAMUtil.getCurrentRequest(), user,null,true,Util.getTempTokenValidity(),AccountsConstants.TokenType.mobilesso.name());
    	return new JSONObject().put("encrypt_mobile", encMobile).put("temp_token", tempToken);
    }
    
}
