/*
 * Serves a REST resource keyed by mobile number, for signing in or signing up by phone. create
 * looks the number up and runs unknown numbers through the account-creation spam check. It then
 * either sends a verification code or, for a user on the configured OTP-excluded list who has
 * recovery codes, issues a temp token and asks for a backup code. create returns the encrypted
 * mobile as the resource id, along with an encrypted temp token. update resends the code, using
 * the user, token and encrypted token that the temp_token authorization left in thread locals and
 * on the request.
 */
package com.zoho.accounts.ssokit.handlers;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.IAMSpamStatus;
import com.adventnet.iam.internal.IAMSpamUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.signin.Authenticator;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.AuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.OTPUtil;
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

public class LoginIdResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(LoginIdResource.class.getName());
	
	public LoginIdResource() {
		super();
	}
	
	/**
	 * Looks up the user by mobile number and either sends a verification code or, for users
	 * excluded from OTP that have recovery codes, asks for a backup code.
	 */
	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException {
		try {
			// The mobile number is the URI's resource identifier and the country code comes from
			// the body. Both are cast to String, so a non-string value throws ClassCastException
			// and ends as ERROR_IN_PROCESS below.
			String mobileNumber = (String) uri.getResourceIdentifer();
			String countryCode = (String) resourceObject.get("country_code");
			
			if(!IAMUtil.isValidPhoneNumber(mobileNumber) || !IAMUtil.isValid(countryCode)) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_MOBILE.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_MOBILE.getMessage());
			}
			DataHandler dh  = DataHandler.getInstance();  
			JSONObject jsonObject = null;
			String asResponse = null;
			
			// The ISD code found for the country code is turned into a string and combined with
			// the number into the IAM mobile format used for the user lookup.
			String iamFormattedMobile = UserPhone.formatToIAMMobile(SMSUtil.getISDCode(
					countryCode) + "", mobileNumber);
			User user = dh.getUser(iamFormattedMobile, IAMUtil.getCurrentRequest());

			String localMsg = null;
			// The use case starts as signup and becomes signin when a user is found. It chooses
			// the SMS flow and is echoed back as mode.
			AccountsInternalConst.MobileSMSUseCase useCase = AccountsInternalConst.MobileSMSUseCase.signup;

			if(user != null) {
				useCase = AccountsInternalConst.MobileSMSUseCase.signin;
				LogsThreadLocal.setZUID(user.getZuid());
				LogsThreadLocal.setCurrentOrgId(user.getZaid());
			} else {
				IAMUtil.getCurrentRequest();
				String serviceName = (String) resourceObject.get("servicename");
				serviceName = IAMUtil.isValid(serviceName) ? serviceName : "AaaServer";
				
				// Only numbers with no account reach the spam check. The service name defaults to
				// AaaServer, and the mobile is the only identity detail passed.
				IAMSpamStatus asresponse = IAMSpamUtil.getAccountCreationASpamResponse(null, null, null, null, null,
						AccountsConstants.AccountType.PERSONAL.name(), null, iamFormattedMobile, 
						AccountsConstants.IdentityProvider.ZOHO.name(), serviceName, null, null);

				if(asresponse!=null) {
					if(IAMSpamStatus.SpamStatus.SPAM.getStatus().equals(asresponse.getSpamStatus())) {
						boolean isBlockedService=IAMSpamUtil.isBlockedService(serviceName, asresponse.getBlockedServicesAsList());
						// A SPAM verdict stops the request only when the service is in the
						// verdict's blocked list. Otherwise SPAM and POSSIBLESPAM are only logged
						// and the flow continues.
						if(isBlockedService) {
							throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
							.setCustomErrorCode(IAMStatusCode.StatusCode.ACCOUNT_MARKED_AS_SPAM.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.ACCOUNT_MARKED_AS_SPAM.getMessage()).
							addCustomData("localized_message",I18NUtil.getMessage("IAM.REGISTER.ANTISPAM_ERROR",
									AccountsConfiguration.ANTI_SPAM_SUPPORT_EMAILID.toStringValue()));
						}
						LOGGER.log(Level.WARNING,"Spam Status! {0}",asresponse.getMessage());
					}
					else if(IAMSpamStatus.SpamStatus.POSSIBLESPAM.getStatus().equals(asresponse.getSpamStatus())) {
						LOGGER.log(Level.WARNING,"Spam Status! {0}", asresponse.getMessage());
					}
					// The verdict's DB message goes on to the OTP sender. It stays null for known
					// users or when no verdict came back.
					asResponse = asresponse.getDBMessage();
				}
			}

			// The backup-code path needs all three conditions: an existing user, that user's ZUID
			// on the configured OTP-excluded list, and recovery codes on record. update repeats
			// the same test, so a resend also skips the SMS.
			if(user != null && AccountsConfiguration.ARATTAI_OTP_EXCLUDED_ZUIDS.checkCommaSpearatedList(user.getZuid(),false) && CSPersistenceAPIImpl.isRecoveryCodeExist(user)) {
				jsonObject = getBackupCodeData(user, mobileNumber);
				localMsg =  I18NUtil.getMessage("IAM.TFA.USE.BACKUP.CODE");
			} else {
				jsonObject = OTPUtil.sendUnauthVerificationCode(user, countryCode, mobileNumber, useCase, AccountsConstants.TokenType.mobilesso, asResponse);
				localMsg =  I18NUtil.getMessage("IAM.MFA.MOBILE.SUCCESS.VERIFICATION.CODE.SENT", mobileNumber);
			}

			// The result of either branch is read through the same keys.
			jsonObject.put("tos", resourceObject.getBoolean("tos"));
			jsonObject.put("mode", useCase.name());
			// The plain temp token is removed from the body and replaced by a copy encrypted under
			// the EAR label. The temp_token authorization decrypts with that same label.
			jsonObject.put("token", CryptoUtil.EAREncrypt("accounts.ear.secret.label", (String)jsonObject.remove("temp_token"), true));
			
			uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.MOBILE_OTP_SENT.getCode()).setMessage(IAMStatusCode.StatusCode.MOBILE_OTP_SENT.getMessage()).addCustomProperty("localized_message", localMsg);
			// The encrypted mobile is taken out of the body and becomes the id of the written
			// resource.
			return new WriteResourceObject(uri, jsonObject.remove("encrypt_mobile"))
				.setResourceObject(new DefaultResourceObject(jsonObject));
					
		} catch(ICRESTException e) {
			// Rethrown unchanged so the mobile and spam errors built above are not rewrapped by
			// the generic handler at the end.
			throw e;
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, "IAMException while lookup", e);
			// IAM errors with a known status code are reported with that code. Others carry the
			// exception's message under IAM_EXCEPTION, with a general localized message.
			IAMStatusCode.StatusCode statusCode = IAMStatusCode.getStatusCode(e);
			if(statusCode != null) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(statusCode.getCode()).setCustomErrorMessage(statusCode.getMessage());
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
			.setCustomErrorCode(IAMStatusCode.StatusCode.IAM_EXCEPTION.getCode()).setCustomErrorMessage(e.getErrorMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while lookup", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
			.setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}
	
	@Override
	public WriteResourceObject update(ICRESTUri uri, String encryptedMobile, ResourceObject resourceObject)
			throws ICRESTException {
							
		// Both values are set by the temp_token authorization of the same request. The user is not
		// set there for a system_zuid token, so such a request takes the signup_resend flow.
		User user = (User) ThreadLocalObjects.getThreadLocal("user");
		AccountsProto.Account.User.AuthToken authToken = (AccountsProto.Account.User.AuthToken) ThreadLocalObjects.getThreadLocal("token");

		AccountsInternalConst.MobileSMSUseCase useCase = AccountsInternalConst.MobileSMSUseCase.signup_resend;
		
		if(user != null) {
			useCase = AccountsInternalConst.MobileSMSUseCase.signin_resend;
		}
		try {
			JSONObject jsonObject = null;

			// For a backup-code user nothing is resent and jsonObject stays null, which is why the
			// message below reads the mobile only on the non-backup branch. A null result from the
			// retry is reported as an invalid mobile.
			boolean isBackup = (user != null && AccountsConfiguration.ARATTAI_OTP_EXCLUDED_ZUIDS.checkCommaSpearatedList(user.getZuid(),false) && CSPersistenceAPIImpl.isRecoveryCodeExist(user));
			if(!isBackup && (jsonObject = OTPUtil.retryUnauthVerificationCode(user, authToken, encryptedMobile, useCase)) == null) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_MOBILE.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_MOBILE.getMessage());
			}

			String localMsg = isBackup ? I18NUtil.getMessage("IAM.TFA.USE.BACKUP.CODE") : I18NUtil.getMessage("IAM.MFA.MOBILE.SUCCESS.VERIFICATION.CODE.SENT", jsonObject.optString("mobile"));

			uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.MOBILE_OTP_SENT.getCode()).
			setMessage(IAMStatusCode.StatusCode.MOBILE_OTP_SENT.getMessage()).addCustomProperty("localized_message", localMsg);
			// The response returns the same encrypted token that the authorization stored in the
			// etoken request attribute.
			return new WriteResourceObject(uri)
				.setResourceObject(new DefaultResourceObject(new JSONObject().put("token", IAMUtil.getCurrentRequest().getAttribute("etoken"))));
						
		 } catch (IAMException e) { 
			LOGGER.log(Level.WARNING, "IAMException while lookup", e);
			IAMStatusCode.StatusCode statusCode = IAMStatusCode.getStatusCode(e);
			if(statusCode != null) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(statusCode.getCode()).setCustomErrorMessage(statusCode.getMessage());
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
			.setCustomErrorCode(IAMStatusCode.StatusCode.IAM_EXCEPTION.getCode()).setCustomErrorMessage(e.getErrorMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		 } catch (Exception e) { 
			 LOGGER.log(Level.WARNING, "Exception while lookup", e);
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		 }
	}
	
	/**
	 * Runs the sign-in policies of a new session for a user signing in by login id, and throws
	 * the first that fails as a sign-in failure (audited and counted against the user). Passes
	 * when all allow the sign-in.
	 */
	public static void checkPolicyAndThrowError(ICRESTUri uri, HttpServletRequest request, boolean throwCaptchaError, User user, AuthFactor factor, SignInParams params) throws ICRESTException, IAMException {
		IAMResponse iamResponse = new IAMResponse(uri);
		// Policies run in this fixed order, and the first one that returns a status code decides
		// the error. For example, an inactive user is reported before any network, sign-in limit,
		// restriction or IP check runs.
		Authenticator.AuthPolicy[] policies = { Authenticator.AuthPolicy.UserActivePolicy, Authenticator.AuthPolicy.OrgNetworkPolicy, Authenticator.AuthPolicy.UserMaxSignInLimitPolicy, Authenticator.AuthPolicy.UserRestrictSignin, Authenticator.AuthPolicy.UserAllowedIPsPolicy };
		for(Authenticator.AuthPolicy policy : policies) {
			IAMStatusCode.StatusCode code = policy.checkPolicyAllowed(user, request, iamResponse, params);
			if(code != null) {
				// Only a user not active in the service names the service in its message.
				Service service = code == IAMStatusCode.StatusCode.USER_NOT_ACTIVE_IN_SERVICE ? Util.getServiceObject(request.getParameter("servicename")) : null;
				// For USER_NOT_ACTIVE_IN_SERVICE, the parameters are the service display name and
				// the user's support email. The name is an empty string when the servicename
				// parameter matches no service. Every other code gets an array of two nulls.
				Object[] i18nParams = code == IAMStatusCode.StatusCode.USER_NOT_ACTIVE_IN_SERVICE ? new Object[] { service != null ? service.getDisplayName() : "", Util.getSupportEmailId(user) } : new Object[2];
				// The failure is reported as a mobile-login sign-in failure for the user's ZUID
				// and org, passing the captcha flag, the user's client-portal status, the factor
				// and the sign-in params.
				SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.GENERAL_ERROR, code, SigninUtil.getI18NKeyForPolicyErrors(code, user), throwCaptchaError, com.zoho.accounts.internal.util.Util.isClientPortalUser(user), AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_MOBILE_LOGIN, params, AccountsConstants.IdentityProvider.ZOHO, factor, i18nParams);
			}
		}
	}

	/**
	 * Builds the two fields that create removes from its result: the mobile encrypted under the
	 * EAR label, and a new mobilesso temp token for the user with the configured validity. No code
	 * is sent on this path.
	 */
	private static JSONObject getBackupCodeData(User user, String mobile) throws Exception {
		String encryptMobile = CryptoUtil.EAREncrypt("accounts.ear.secret.label", mobile, true);
	 	String tempToken = CSPersistenceAPIImpl.generateTempToken(IAMUtil.getCurrentRequest(), user, 
	 			null, true, Util.getTempTokenValidity(), AccountsConstants.TokenType.mobilesso.name());
		return new JSONObject().put("encrypt_mobile", encryptMobile)
				.put("temp_token", tempToken)
				;				
	}

}
