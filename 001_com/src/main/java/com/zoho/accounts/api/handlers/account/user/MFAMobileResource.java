/*
 * Lets the current user add, verify, list and remove an SMS mobile number used as a multi-factor
 * sign-in number. The create method checks eligibility and org policy, validates the number, and
 * sends or resends an OTP. It then returns the number in encrypted form. The update method takes
 * that encrypted value and either resends the OTP or checks the code and stores the number as a
 * verified TFA number. The delete method decrypts the value with the same EAR label and removes
 * the number only when the user's remaining factors still satisfy policy. The fetchAll method
 * lists verified TFA numbers, and each method turns failures into ICRESTException with a localized
 * message.
 */
package com.zoho.accounts.api.handlers.account.user;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.signin.factors.MobileAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.OTPUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ErrorCode;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Holds no per-request state; every method works on the user returned by IAMUtil.getCurrentUser()
 * for the current call.
 */
public class MFAMobileResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(MFAMobileResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		// String.valueOf turns a missing countrycode or digest into the text "null", while a
		// missing mobile stays a Java null.
		String mobileNumber = (String) resourceObject.get("mobile");
		String countryCode = String.valueOf(resourceObject.get("countrycode"));
		String digest= String.valueOf(resourceObject.get("digest"));

		User user = IAMUtil.getCurrentUser();
		try {
			// The three gates run in order: SMS eligibility for MFA, the org SMS-operations
			// policy, then the org policy on configuring TFA numbers. The first gate that fails
			// decides the error code returned.
			if (!Util.isUserAllowedForMfa(user, AccountsConstants.MFAPreference.SMS)) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
						.setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_FOR_MFA.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_FOR_MFA.getMessage() + " : "
								+ AccountsConstants.MFAPreference.SMS.getDisplayName())
						.addCustomData("localized_message",
								I18NUtil.getMessage("IAM.ONEAUTH.ERROR.BACKUP.MOBILE.NOT.ALLOWED"));
			}
			if (!IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ALLOW_SMS_OPERATIONS.getName())) {
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
						.setCustomErrorCode(IAMStatusCode.StatusCode.SMS_OPERATIONS_NOT_ALLOWED.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.SMS_OPERATIONS_NOT_ALLOWED.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.CODE.OP121"));
			}
			if (!IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ALLOW_CONFIGURE_TFA_MOBILE_NUMBER.getName())) {
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
						.setCustomErrorCode(IAMStatusCode.StatusCode.MOBILE_ADDITION_NOT_ALLOWED.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.MOBILE_ADDITION_NOT_ALLOWED.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.RESTRICT.MFA.NUMBER.ADD"));
			}

			// The validator is built for the tfa_setup use case and runs before the duplicate
			// lookup. The same instance is passed later to sendVerificationCodeForSSOKit.
			MobileNoValidator validator = MobileNoValidator.getInstance(countryCode, mobileNumber,
					AccountsInternalConst.MobileSMSUseCase.tfa_setup, IAMUtil.getCurrentRequest(), user);
			validator.validateUserMobile();

			// Looks up the number among all of this user's mobiles, whatever their mode. Any match
			// is rejected, and the localized message differs when the existing record is a
			// recovery number.
			AccountsProto.Account.User.UserMobile userMobile = (AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobileNumber));
			if (userMobile != null) {
				String i18NMessage = (userMobile.getMode() == AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER
						.getValue()) ? I18NUtil.getMessage("IAM.MFA.MOBILE.ERROR.NUMBER.ALREADY.EXISTS.RECOVERY")
								: I18NUtil.getMessage("IAM.MFA.MOBILE.ERROR.NUMBER.ALREADY.EXIST");
				throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS)
						.setCustomErrorCode(IAMStatusCode.StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getMessage())
						.addCustomData("localized_message", i18NMessage);
			}
			// A valid digest switches to the resend flow instead of a fresh send. The digest is
			// echoed back unchanged next to the encrypted number.
			if(IAMUtil.isValid(digest)){
				if((Boolean)AccountsConfiguration.getConfigurationTyped("enable.resend.api.via.digest.log",true)){
					LOGGER.log(Level.INFO, "Resend SMS API with digest param flow being invoked");
				}
				// The plaintext encrypted here is country code, a hyphen, then the number. For
				// example, "91" and "9876543210" become "91-9876543210".
				String eMobile=CryptoUtil.EAREncrypt("accounts.ear.secret.label", (countryCode+"-"+mobileNumber),false); //No I18N
				OTPUtil.resendVerificationCodeForSSOKit(eMobile, user, AccountsUtil.getCurrentOAuthToken().getSessionUniqueID(), AccountsInternalConst.MobileSMSUseCase.tfa_setup_resend);
				restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.MOBILE_OTP_SENT.getCode())
						.setMessage(IAMStatusCode.StatusCode.MOBILE_OTP_SENT.getMessage())
						.addCustomProperty("localized_message",
								I18NUtil.getMessage("IAM.GENERAL.OTP.SUCCESS", mobileNumber));
				return new WriteResourceObject(restURI)
						.setResourceObject(new DefaultResourceObject(
								new JSONObject().put("encryptedMobile", eMobile).put("digest", digest)));
			}
			// A fresh send returns the encrypted number itself. The client passes that value back
			// to update and delete.
			String eMobile = OTPUtil.sendVerificationCodeForSSOKit(user, AccountsUtil.getCurrentOAuthToken().getSessionUniqueID(),
					mobileNumber, countryCode, AccountsInternalConst.MobileSMSUseCase.tfa_setup, validator);
			restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.MOBILE_OTP_SENT.getCode())
					.setMessage(IAMStatusCode.StatusCode.MOBILE_OTP_SENT.getMessage())
					.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.NEW.SIGNIN.OTP.SENT", mobileNumber));
	    return new WriteResourceObject(restURI)
		.setResourceObject(new DefaultResourceObject(new JSONObject().put("encryptedMobile", eMobile).put("digest", "digest")));
		} catch (ICRESTException ex) {
			throw ex;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Error occurred while sending otp", ex);
			// When a ResourceException is also an IAMException, MobileNoValidator maps its code to
			// an INVALID_FIELD_VALUE error. Any other ResourceException, or a mapping that returns
			// null, becomes GENERAL_ERROR carrying the resource error's own code and description.
			if (ex instanceof ResourceException) {
				ErrorCode errorCode = ((ResourceException) ex).getErrorCodeObj();
				ICRESTException ie = ((ex instanceof IAMException))
						? MobileNoValidator.getICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE,
								(IAMException.IAMErrorCode) errorCode)
						: null;
				throw (ie != null) ? ie
						: new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
								.setCustomErrorCode(errorCode.getErrorCode())
								.setCustomErrorMessage(errorCode.getDescription())
								.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			// Exceptions that are not resource errors get the generic status code and message.
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}

	@Override
	public WriteResourceObject update(ICRESTUri restURI, String encryptedMobileNumber, ResourceObject resourceObject)
			throws ICRESTException {
		// Unlike create, update does not recheck the SMS-operations policy. It applies only the
		// eligibility and TFA-configuration gates before acting on the encrypted number.
		User user = IAMUtil.getCurrentUser();
		try {
			if (!Util.isUserAllowedForMfa(user, AccountsConstants.MFAPreference.SMS)) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_FOR_MFA.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_FOR_MFA.getMessage()+" : "+AccountsConstants.MFAPreference.SMS.getDisplayName())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.BACKUP.MOBILE.NOT.ALLOWED"));
			}
			if (!IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ALLOW_CONFIGURE_TFA_MOBILE_NUMBER.getName())) {
					throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
							.setCustomErrorCode(IAMStatusCode.StatusCode.MOBILE_ADDITION_NOT_ALLOWED.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.MOBILE_ADDITION_NOT_ALLOWED.getMessage())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.RESTRICT.MFA.NUMBER.ADD"));
			}
			// The resend branch returns at once with an OTP-sent response. It never reaches the
			// registration-success representation below.
			if (resourceObject.getBoolean("is_resend")) {
				OTPUtil.resendVerificationCodeForSSOKit(encryptedMobileNumber, user, AccountsUtil.getCurrentOAuthToken().getSessionUniqueID(), AccountsInternalConst.MobileSMSUseCase.tfa_setup_resend);
				restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.MOBILE_OTP_SENT.getCode())
						.setMessage(IAMStatusCode.StatusCode.MOBILE_OTP_SENT.getMessage())
						.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.GENERAL.OTP.SUCCESS"));
				return new WriteResourceObject(restURI);
			} else {
				// Checks the submitted code against the encrypted number under the
				// tfa_setup_resend use case. The returned JSON supplies the country_code and
				// mobile stored below.
				JSONObject mobileJSON = OTPUtil.validateVerificationCodeForSSOKit(encryptedMobileNumber, user, AccountsUtil.getCurrentOAuthToken().getSessionUniqueID(),
						AccountsInternalConst.MobileSMSUseCase.tfa_setup_resend, (String) resourceObject.get("code"));

				// Fetches the user's existing primary TFA number. The new number becomes primary
				// only when none exists, so the first number registered is primary and later ones
				// are not.
				AccountsProto.Account.User.UserMobile primaryUserMobile = (AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), user.getZuid())
							.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERMOBILE.MODE,
									(AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue()))
											.and(new Criteria(Accounts.RESOURCE.USERMOBILE.IS_PRIMARY, true)))
							.build());
				boolean isPrimary = (primaryUserMobile == null);
				// The record is stored as already verified in TFA mode, with verification code
				// "0". Missing JSON keys become empty strings through optString.
				AccountsProto.Account.User.UserMobile userMobileBuilder = AccountsProto.Account.User.UserMobile.newBuilder().setCountryCode(mobileJSON.optString("country_code")).setMobile(mobileJSON.optString("mobile")).setVerificationCode("0").setIsVerified(true)
					.setMode(AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue())
					.setIsPrimary(isPrimary).build();
		    RestProtoUtil.POST(Accounts.getUserMobileURI(user.getZaid(), user.getZuid()), userMobileBuilder);
    		}
			// Reached only after a successful POST in the verify branch, because the resend branch
			// has already returned.
			restURI.getRESTRepresentation()
					.addCustomProperty("code", IAMStatusCode.StatusCode.MOBILE_REGISTRATION_SUCCESS.getCode())
					.setMessage(IAMStatusCode.StatusCode.MOBILE_REGISTRATION_SUCCESS.getMessage())
					.addCustomProperty("localized_message",
							I18NUtil.getMessage("IAM.MFA.MOBILE.SUCCESS.OTP.CONFIGURATION"));
			return new WriteResourceObject(restURI);
		} catch (ICRESTException ex) {
			// Keeps the ICRESTException raised by the policy gates from being rewrapped by the
			// branch below.
			throw ex;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Error while verifying and registering Mobile Number", ex);
			if (ex instanceof ResourceException) {
				// Error U132 is reported as an invalid-mobile field error. All other resource
				// errors pass on their own code and description under GENERAL_ERROR.
				if (((ResourceException) ex).getErrorCodeObj() == IAMException.IAMErrorCode.U132) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
							.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_MOBILE.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_MOBILE.getMessage())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.CODE.U132"));
				}
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(((ResourceException) ex).getErrorCodeObj().getErrorCode())
						.setCustomErrorMessage(((ResourceException) ex).getErrorCodeObj().getDescription())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}

	}

	@Override
	public boolean delete(ICRESTUri restURI, String encryptedMobileNumber) throws ICRESTException {
		// The encrypted number from the path is decrypted and used as the key in the user-mobile
		// URI.
		User user = IAMUtil.getCurrentUser();
		try {
			String mobileNumber = CryptoUtil.EARDecrypt("accounts.ear.secret.label", encryptedMobileNumber, false);
			int smsMode = AccountsConstants.MFAPreference.SMS.dbValue();
			// Maps each configured MFA mode's database value to how many entries of that mode the
			// user has.
			Map<Integer, Integer> configuredModes = WebClientUtil.getUserConfiguredModesVsCount(user);
			boolean allowedToDelete = true;
			boolean disableMFA = false;
			
			// Removing the only SMS number is allowed only if another policy-allowed mode is configured
			if(configuredModes != null && configuredModes.containsKey(smsMode) && configuredModes.get(smsMode) == 1) {
				List<String> allowedModeList = Util.getUserAuthDomainMFAPolicyModesList(user);
				// With no domain policy modes, deletion is allowed. MFA is marked for disabling
				// only when SMS is the user's sole configured mode. For example, {SMS:1} gives
				// disableMFA true, while {SMS:1, other:1} gives false.
				if(allowedModeList == null || allowedModeList.isEmpty()) {
					disableMFA = (configuredModes.size() == 1);
				} else {
					// With a policy list, deletion starts as forbidden and is allowed once any
					// listed mode other than SMS is configured. For example, policy [SMS] with
					// only SMS configured stays forbidden.
					allowedToDelete = false;
					for (String allowedMode : allowedModeList) {
						int mode = IAMUtil.getInt (allowedMode);
						if ((configuredModes.containsKey(mode)) && (smsMode != mode)) {
							allowedToDelete = true;
							break;
						}
					}
				}
			}
			
			// The check runs only when this is the user's single SMS number. If the user has two
			// or more SMS numbers, allowedToDelete stays true.
			if (!allowedToDelete) {
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
						.setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_FOR_DISABLE_MFA.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_FOR_DISABLE_MFA.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.ERROR.USER.CANNOT.DISABLE"));
			}
			
			// The delete criteria match only TFA-mode records, so a record with the same number in
			// another mode is left in place.
			boolean isDeleted = RestProtoUtil.DELETE(
					Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobileNumber).getQueryString()
							.setCriteria(new Criteria(Accounts.RESOURCE.USERMOBILE.MODE,
									(AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue())))
					.build());
			if (isDeleted) {
				// The MFA preference is changed only after the delete succeeds, so a failed delete
				// leaves the user's preference untouched.
				if(disableMFA) {
					WebClientUtil.changeMFAPreference(user, 0, -1, true);
				}
				restURI.getRESTRepresentation()
				.addCustomProperty("code", IAMStatusCode.StatusCode.MOBILE_DELETED_SUCCESS.getCode())
				.setMessage(IAMStatusCode.StatusCode.MOBILE_DELETED_SUCCESS.getMessage())
				.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.MFA.MOBILE.SUCCESS.DELETE"));
			}
			// A false result comes back without the deleted-success representation being set.
			return isDeleted;
		} catch (ICRESTException ex) {
			throw ex;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Error while deleting mobile", ex);
			if (ex instanceof ResourceException) {
				// Resource errors keep their own code and description, and all other failures
				// become the generic error.
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(((ResourceException) ex).getErrorCodeObj().getErrorCode())
						.setCustomErrorMessage(((ResourceException) ex).getErrorCodeObj().getDescription())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}

	@Override
	public List<ResourceObject> fetchAll(ICRESTUri restURI) throws ICRESTException {
		// Lists only verified numbers in TFA mode. Each one is turned into JSON through
		// MobileAuthFactor for the current request.
		User user = IAMUtil.getCurrentUser();
		try {
			AccountsProto.Account.User.UserMobile[] mobiles = (AccountsProto.Account.User.UserMobile[]) RestProtoUtil
					.GETS(Accounts.getUserMobileURI(user.getZaid(), user.getZuid()).getQueryString()
							.setCriteria(new Criteria(Accounts.RESOURCE.USERMOBILE.IS_VERIFIED, true)
									.and((Accounts.RESOURCE.USERMOBILE.MODE),
											(AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue())))
							.build());
			if (mobiles != null && mobiles.length > 0) {
				List<ResourceObject> arrayList = new ArrayList<ResourceObject>();
				for (AccountsProto.Account.User.UserMobile userMobile : mobiles) {
					JSONObject mobileJson = new MobileAuthFactor(userMobile, user, IAMUtil.getCurrentRequest()).toJson();
					arrayList.add(new DefaultResourceObject(mobileJson));
				}
				return arrayList;
			}
			// Raised inside the try block, so this not-found error also passes through the catch
			// below and Util.getICRESTException.
			throw new ICRESTException(ICRESTErrorCode.RESOURCE_NOT_FOUND)
					.setCustomErrorCode(IAMStatusCode.StatusCode.USER_MOBILE_NOT_EXISTS.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.USER_MOBILE_NOT_EXISTS.getMessage());
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Exception when fetching user device : ", ex);
			// All failures here, including the not-found case, are logged at WARNING level and
			// then converted by Util.getICRESTException.
			throw Util.getICRESTException(ex);
		}
	}

}
