/*
 * Validates a country code and national mobile number before SMS or voice-call transactions,
 * caching one validator per formatted number and use case in thread-local storage so repeated
 * lookups in a thread share results. Most checks run once, guarded by an isInit flag, and keep
 * their answer in a paired field. validateMobile chains format, account-mapping, location,
 * country-signup, read-only, phone-identity and spam checks. validateSMS chains format,
 * blocked-country, per-number hit-limit and country-signup checks. Both throw an IAMException with
 * a distinct code at the first failure; getICRESTException maps those codes to REST errors, and
 * doCaptchaCheck verifies or demands a captcha.
 */
package com.adventnet.iam.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.IAMSpamStatus;
import com.adventnet.iam.internal.IAMSpamUtil;
import com.adventnet.iam.internal.Util;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResource.MobileCountURI;
import com.zoho.accounts.SystemResourceProto.MobileCount;
import com.zoho.accounts.internal.util.AccountsInternalConst.CaptchaUsecases;
import com.zoho.accounts.internal.util.AccountsInternalConst.MobileSMSUseCase;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.phone.PhoneIdentity;
import com.zoho.accounts.phone.SMSQueue;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class MobileNoValidator {
	
	private String mobile;
	private String countryCode;
	/**
	 * Dialing code joined directly to the national number with no separator, e.g. dialing code 1
	 * and mobile "5551234567" give "15551234567"; this is the key used for the SMS hit limit and
	 * phone-identity lookup.
	 */
	private String fullMobile;

	private String ipAddress;
	private String userAgent;
	private String referer;
	private MobileSMSUseCase usecase;

	/**
	 * Each isInit flag records that its paired result field below has been computed; a result
	 * field is only meaningful once its flag is true.
	 */
	private boolean isInitPhoneId;
	private boolean isInitMobileLimit;
	private boolean isMobileLimitExceeded;
	private boolean isUserMobileCountExceeded;
	private boolean isInitUserMobileCountExceeded;
	private boolean isInitSpamNumber;
	private boolean isSpamNumber;
	private boolean isInitValidMobileWithCountryCode;
	private boolean isValidMobileWithCountryCode;
	private boolean isInitUnverifiedCountrySignupCount;
	private boolean isUnverifiedCountrySignupCountExceeded;
	private boolean isInitUserAttemptingFromOtherLocation;
	private boolean isUserAttemptingFromOtherLocation;
	private User user;
	private int dialingCode;

	private static final Logger LOGGER = Logger.getLogger(MobileNoValidator.class.getName());

	/**
	 * Carries no use case, request or user, so the IP address, user agent, referer and user stay
	 * null for every later check.
	 */
	private MobileNoValidator(String countryCode, String mobile) throws IAMException {
		this(countryCode, mobile, null, null, null);
	}

	/**
	 * Only the header values and client IP are copied out of the request; the request itself is
	 * not kept.
	 */
	private MobileNoValidator(String countryCode, String mobile, MobileSMSUseCase usecase,
			HttpServletRequest request, User user) throws IAMException {
		this.mobile = mobile;
		this.countryCode = countryCode;
		this.dialingCode = SMSUtil.getISDCode(countryCode);
		this.fullMobile = this.dialingCode + mobile;
		this.usecase = usecase;
		this.userAgent = request != null ? request.getHeader("User-Agent") : null;
		this.referer = request != null ? request.getHeader("Referer") : null;
		this.ipAddress = request != null ? IAMUtil.getRemoteUserIPAddress(request) : null;
		this.user = user;
	}

	public static MobileNoValidator getInstance(String countryCode, String mobile) throws IAMException {
		return getInstance(countryCode, mobile, null, null, null);
	}

	/**
	 * Input is validated before the cache is consulted, so a bad country code throws ZCC100 and a
	 * bad number throws U116 even if a validator exists. The cache key is the IAM-formatted number
	 * plus "_" and the use case prefix, or no suffix without a use case. A later call with the
	 * same key in the same thread gets the first instance back, ignoring its own request and user
	 * arguments.
	 */
	public static MobileNoValidator getInstance(String countryCode, String mobile, MobileSMSUseCase usecase,
			HttpServletRequest request, User user) throws IAMException {
		if (!Util.isValidCountryCode(countryCode)) {
			throw new IAMException(IAMErrorCode.ZCC100);
		}
		if (!IAMUtil.isValidPhoneNumber(mobile)) {
			throw new IAMException(IAMErrorCode.U116);
		}
		String mobileUseCaseKey = UserPhone.formatToIAMMobile(SMSUtil.getISDCode(countryCode) + "", mobile) + (usecase != null ? "_" + usecase.getPrefix() : "");
		if (ThreadLocalObjects.getThreadLocal(mobileUseCaseKey) != null) {
			return (MobileNoValidator) ThreadLocalObjects.getThreadLocal(mobileUseCaseKey);
		}
		MobileNoValidator mnv = new MobileNoValidator(countryCode, mobile, usecase, request, user);
		ThreadLocalObjects.addToThreadLocal(mobileUseCaseKey, mnv);
		return mnv;
	}

	public String getCompleteMobileNo() {
		return this.fullMobile;
	}

	public String getMobileNo() {
		return mobile;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getIAMFormatMobile() {
		return UserPhone.formatToIAMMobile(this.dialingCode + "", mobile);
	}

	/**
	 * Countries on the excluded list pass without parsing. Otherwise the number must be valid for
	 * the region and its parsed national number must equal the input string exactly, so input with
	 * formatting characters or a trunk prefix that parsing drops fails. A parse exception is
	 * logged and leaves the result false; either outcome is cached.
	 */
	public boolean isValidMobileWithCountryCode() {
		if (!isInitValidMobileWithCountryCode) {
			try {
				if(AccountsConfiguration.PHONEID_EXCLUDED_COUNTRY_CODES.checkCommaSpearatedList(this.countryCode, false)) 
				{
					this.isValidMobileWithCountryCode = true;
				}
				if(!this.isValidMobileWithCountryCode) {
					PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
					Phonenumber.PhoneNumber phoneNo = phoneUtil.parse(mobile, this.countryCode);
					this.isValidMobileWithCountryCode =  phoneUtil.isValidNumber(phoneNo) && mobile.equals(phoneNo.getNationalNumber()+"");
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "@@@"+ "PhoneUtil PhoneNumberUtil Exception while parsing mobile number", e);
			}
			isInitValidMobileWithCountryCode = true;
		}
		return this.isValidMobileWithCountryCode;
	}

	/**
	 * Delegates to the per-number hit limit in SMSQueue, keyed by the full mobile; once true it
	 * stays true for this instance.
	 */
	public boolean isMobileLimitExceeded() {
		if (!isInitMobileLimit) {
			if (SMSQueue.isMobileHitLimitExceeded(this.fullMobile)) {
				isMobileLimitExceeded = true;
			}
			isInitMobileLimit = true;
		}
		return isMobileLimitExceeded;
	}

	/**
	 * Only setup operations are checked; for others this returns false without setting the init
	 * flag. The count is compared with >=, so with a limit of 5 a number already mapped 5 times is
	 * exceeded; a null count result counts as not exceeded.
	 */
	public boolean isUserMobileCountExceeded() throws IAMException {
		if (!isInitUserMobileCountExceeded) {
			if (usecase != null && usecase.isSetupOperation()) {
				MobileCountURI mcuri = SystemResource.getMobileCountURI(UserPhone.formatToIAMMobile(SMSUtil.getISDCode(countryCode)+"", mobile));
				MobileCount mc = RestProtoUtil.GET(mcuri);
				int limit = IAMUtil.getInt((String) AccountsConfiguration.MOBILE_MAP_COUNT_LIMIT.getValue());
				if (mc != null && mc.getCount() >= limit) {
					isUserMobileCountExceeded = true;
				}
				isInitUserMobileCountExceeded = true;
			}
		}
		return isUserMobileCountExceeded;
	}

	/**
	 * Not cached: each call asks SMSUtil again with the country code and use case.
	 */
	public boolean isBlockedCountry() {
		return SMSUtil.isCountryBlocked(countryCode, usecase);
	}

	/**
	 * Reports failure only by throwing. The init flag is set only when every check passes or is
	 * skipped, so a number that failed is looked up again on the next call. Validation runs when
	 * the configuration key is absent, since its default is true.
	 */
	public void isPhoneIDValid() throws IAMException {
		if (!isInitPhoneId) {
			if (AccountsConfiguration.getConfigurationTyped("phoneid.validation.isrequired", true)) {
				String phoneIdResponse = SMSQueue.getPhoneIDResponse(fullMobile, usecase, ipAddress, countryCode, user != null ? user.getZuid() : null, user != null ? user.getZoid() : null, user);
				PhoneIdentity phoneIdentity = SMSUtil.getPhoneIdentityFromString(phoneIdResponse);
				if (phoneIdentity == null) {
					throw new IAMException(IAMErrorCode.PH105);
				}
				if (phoneIdentity.isErrorOccurred()) {
					LOGGER.log(Level.WARNING, "Error occurred in phoneId response for Mobile :: {0}, Usecase :: {1}, Error :: {2}", new Object[] { mobile, usecase.name(), phoneIdentity.getErrorMessage() });
					throw new IAMException(IAMErrorCode.PH105);
				}
				// Risk rules apply only to setup operations, in order: a block recommendation
				// first (AS112), then an invalid number (PH105), then the type-specific rules.
				if (usecase != null && usecase.isSetupOperation()) {
					if (phoneIdentity.getRecommendation() == SMSUtil.Recommendation.block) {
						LOGGER.log(Level.WARNING, "PhoneId risk score for the user is high. Blocked user from sending SMS/voicecall transaction. Mobile :: {0}", mobile);
						throw new IAMException(IAMErrorCode.AS112);
					} else if (!phoneIdentity.isValidPhoneNumber()) {
						LOGGER.log(Level.WARNING, "Blocked phone Id response for {0}, PhoneType {1}, CleansedCode {2}, blockListing Code {3}", new Object[] { phoneIdentity.getPhoneNumber(), phoneIdentity.getPhoneType(), phoneIdentity.getCleansedCode(), phoneIdentity.getBlockedCode() });
						throw new IAMException(IAMErrorCode.PH105);
					} else if (phoneIdentity.getTypeCode() == 5) {
						// The IP's country must match the phone number's country for this phone type
						IPInfo ip = null;
						// The catch takes every Exception, so the AS113 thrown for a country
						// mismatch, or for a failed IP lookup that returned null, reaches the
						// caller as AS111.
						try {
							ip = IPInfo.getIPInfo(ipAddress);
							boolean isIpValid = ip != null ? ip.getCountryCode().equalsIgnoreCase(phoneIdentity.getCountryCode()) : false;
							if (!isIpValid) {
								LOGGER.log(Level.WARNING, "IP check failed for Mobile number {0}", mobile);
								throw new IAMException(IAMErrorCode.AS113);
							}
						} catch (Exception e) {
							LOGGER.log(Level.WARNING, "Exception when validation Phone Identity IP check for Mobile {0}, Exception trace :: {1} ", new Object[]{mobile, e});
							throw new IAMException(IAMErrorCode.AS111);
						}
					} else if (phoneIdentity.getTypeCode() == 6 && usecase != null && usecase.isCallOperation()) {
						//Call operations are blocked for this phone type
						LOGGER.log(Level.WARNING, "Call operation not allowed for phoneType :: {0}, for mobile :: {1}", new Object[]{phoneIdentity.getPhoneType(), mobile});
						throw new IAMException(IAMErrorCode.AS114);
					}
				}
			}
			isInitPhoneId = true;
		}
	}

	/**
	 * Signup, signup resend and signup update skip the anti-spam call and stay not-spam. A null
	 * response or any exception also leaves the result false; only a status equal to the SPAM
	 * status marks the number.
	 */
	public boolean isSpamNumber() {
		if (!isInitSpamNumber) {
			String newPhoneNumber = getIAMFormatMobile();
			try {
				if (usecase != MobileSMSUseCase.signup && usecase != MobileSMSUseCase.signup_resend && usecase != MobileSMSUseCase.signup_update) {
					IAMSpamStatus spamResponse = IAMSpamUtil.getASResponse(IAMSpamUtil.AntiSpamEvent.ADD_PHONE_NUMBER, null, null, null, ipAddress, referer, userAgent, AccountsConstants.AccountType.PERSONAL.name(), false, null, null, null, newPhoneNumber, null, user);
					if (spamResponse != null) {
						isSpamNumber = IAMSpamStatus.SpamStatus.SPAM.getStatus().equals(spamResponse.getSpamStatus());
					}
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Error while checking spam status for Mobile Number", e);
			}
			isInitSpamNumber = true;
		}
		return isSpamNumber;
	}

	/**
	 * Applies only to signup and signup_resend, not signup_update. The count must be strictly
	 * greater than the configured limit (default "50"), so 50 unverified signups pass and 51
	 * block.
	 */
	public boolean isUnverifiedCountryBasedSignupCountExceeded() {
		if (!isInitUnverifiedCountrySignupCount) {
			if (usecase == MobileSMSUseCase.signup || usecase == MobileSMSUseCase.signup_resend) {
				if (Util.getUnverifiedCountryBasedSignupCount(countryCode) > IAMUtil.getInt(AccountsConfiguration.getConfiguration("countrycode.limit.count.block", "50"))) {
					isUnverifiedCountrySignupCountExceeded = true;
				}
			}
			isInitUnverifiedCountrySignupCount = true;
		}
		return isUnverifiedCountrySignupCountExceeded;
	}

	/**
	 * Exceptions from SMSUtil propagate and leave the init flag unset, so the check is retried on
	 * the next call.
	 */
	public boolean isUserAttemptingFromOtherLocation() throws IAMException {
		if (!isInitUserAttemptingFromOtherLocation) {
			if (SMSUtil.isUserAttemptingFromOtherLocation(countryCode, ipAddress)) {
				isUserAttemptingFromOtherLocation = true;
			}
			isInitUserAttemptingFromOtherLocation = true;
		}
		return isUserAttemptingFromOtherLocation;
	}

	/**
	 * Checks run in this order and stop at the first failure, each with its own error code.
	 * Read-only mode is checked on every call rather than cached. The phone identity lookup and
	 * the spam lookup run only after all the other checks pass.
	 */
	public void validateMobile() throws IAMException {
		if (!isValidMobileWithCountryCode()) {
			LOGGER.log(Level.WARNING, "PhoneLibrary util validation failed with Mobile No:: {0}, Country :: {1}, Usecase :: {2}", new Object[] { this.mobile, countryCode, usecase.name() });
			throw new IAMException(IAMErrorCode.U116);
		} else if (isUserMobileCountExceeded()) {
			LOGGER.log(Level.WARNING, "User Mobile associated to too many accounts Mobile No:: {0}, Country :: {1}, Usecase :: {2}", new Object[] { this.mobile, countryCode,  usecase.name() });
			throw new IAMException(IAMErrorCode.U132);
		} else if (isUserAttemptingFromOtherLocation()) {
			LOGGER.log(Level.WARNING, "User attempting transaction from other location. IPAddress ::{0}. Blocked user from sending SMS/voicecall transaction. Mobile No:: {1}, Country :: {2}, Usecase :: {3}", new Object[] { ipAddress, this.mobile, countryCode, usecase.name() });
			throw new IAMException(IAMErrorCode.AS110);
		} else if (isUnverifiedCountryBasedSignupCountExceeded()) {
			LOGGER.log(Level.WARNING, "Country based limit exceeded. Blocked user from sending SMS/voicecall transaction. Mobile No:: {0}, Country :: {1}, Usecase :: {2}", new Object[] { this.mobile, countryCode, usecase.name() });
			throw new IAMException(IAMErrorCode.AS109);
		} else if (Util.isReadOnlyMode()) {
			LOGGER.log(Level.WARNING, "Operation not allowed in Read-Only mode. Mobile No :: {0}, Country :: {1}, Usecase :: {2}", new Object[] { this.mobile, countryCode, usecase.name() });
			throw new IAMException(IAMErrorCode.DR101);
		} else {
			isPhoneIDValid();
			if (isSpamNumber()) {
				LOGGER.log(Level.WARNING, "Spam Number. Blocked user from sending SMS/voicecall transaction.Mobile No:: {0}, Country :: {1}, Usecase :: {2}", new Object[] { this.mobile, countryCode, usecase.name() });
				throw new IAMException(IAMErrorCode.AS101);
			}
		}
	}

	/**
	 * Shares cached results with validateMobile on the same instance, so the format and
	 * country-signup checks are not repeated when both are called.
	 */
	public void validateSMS() throws IAMException {
		if (!isValidMobileWithCountryCode()) {
			LOGGER.log(Level.WARNING, "PhoneLibrary util validation failed with Mobile No:: {0}, Country :: {1}, Usecase :: {2}", new Object[] { this.mobile, countryCode, usecase.name() });
			throw new IAMException(IAMErrorCode.U116);
		} else if (isBlockedCountry()) {
			LOGGER.log(Level.WARNING, "CountryCode {0} is blocked. Blocked user from sending SMS/voicecall transaction. Mobile No:: {1}, Usecase :: {2}", new Object[] { countryCode, this.mobile, usecase.name() });
			throw new IAMException(IAMErrorCode.AS106);
		} else if (isMobileLimitExceeded()) {
			LOGGER.log(Level.WARNING, "Mobile transaction limit exceeded for user.Mobile No:: {0}, Country :: {1}, Usecase :: {2}", new Object[] { this.mobile, countryCode, usecase.name() });
			throw new IAMException(IAMErrorCode.AS108);
		} else if (isUnverifiedCountryBasedSignupCountExceeded()) {
			LOGGER.log(Level.WARNING, "Country based limit exceeded. Blocked user from sending SMS/voicecall transaction. Mobile No:: {0}, Country :: {1}, Usecase :: {2}", new Object[] { this.mobile, countryCode, usecase.name() });
			throw new IAMException(IAMErrorCode.AS109);
		}
	}

	/**
	 * The status is SMS_LIMIT_EXCEEDED only for AS108 and INVALID_MOBILE for every other code. The
	 * message key is "IAM.MOBILE.ERROR." plus the error code, and PH105 gets the support email as
	 * its argument. Without a valid localized message, DR101 gets a general operation-not-allowed
	 * error and any other code returns null, which callers must handle.
	 */
	public static ICRESTException getICRESTException(ICRESTErrorCode icrestCode, IAMErrorCode errorCode) {
		StatusCode statusCode = errorCode == IAMErrorCode.AS108 ? StatusCode.SMS_LIMIT_EXCEEDED : StatusCode.INVALID_MOBILE;
		String key = "IAM.MOBILE.ERROR." + errorCode.getErrorCode();
		String msg = errorCode == IAMErrorCode.PH105 ? I18NUtil.getMessage(key, Util.getSupportEmailId()) : I18NUtil.getMessage(key);
		if (I18NUtil.isValidI18NMessage(key, msg)) {
			return new ICRESTException(icrestCode)
					.setCustomErrorCode(statusCode.getCode())
					.setCustomErrorMessage(statusCode.getMessage())
					.addCustomData("localized_message", msg);
		} else if (errorCode == IAMErrorCode.DR101) {
			return new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(StatusCode.OPERATION_NOT_ALLOWED.getCode())
					.setCustomErrorMessage(StatusCode.OPERATION_NOT_ALLOWED.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.WRITEOPERATION.NOT.ALLOWED"));
		}
		return null;
	}

	/**
	 * Returns true for a correct captcha, and false when no captcha is given and none is required.
	 * It throws for a wrong captcha or when the daily threshold demands one.
	 */
	public boolean doCaptchaCheck(HttpServletRequest request, String cDigest, String captcha) throws ICRESTException {
		try {
			if (IAMUtil.isValid(captcha) && IAMUtil.isValid(cDigest)) {
				if (com.zoho.accounts.actions.unauth.JCaptcha.verifyCaptcha(cDigest, captcha)) {
					return true;
				} else {
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
							.setCustomErrorCode(StatusCode.INVALID_HIP.getCode())
							.setCustomErrorMessage(StatusCode.INVALID_HIP.getMessage())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.CAPTCHA.INVALID"))
							.setErrorColumn("captcha");
				}
			} else {
				// Requires a captcha once the current day's country and use case counter reaches
				// the configured percent. For example, a map value of 80 against a configured 75
				// throws HIP_REQUIRED, while a key missing from the map never does.
				if (AccountsConfiguration.ENABLE_SMS_THRESHOLD_BASED_CAPTCHA.toBooleanValue() && usecase.isSetupOperation()) {
					String thresholdKey = SMSUtil.getCurrentDayCountryUseCaseSmsThresholdKey(countryCode, usecase.getPrefix());
					if(SMSUtil.COUNTRY_USECASE_THRESHOLD_MAP.containsKey(thresholdKey) && SMSUtil.COUNTRY_USECASE_THRESHOLD_MAP.get(thresholdKey) >= AccountsConfiguration.SMS_THRESHOLD_BASED_CAPTCHA_PERCENT.toIntValue()) {
						throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
						.setCustomErrorCode(StatusCode.HIP_REQUIRED.getCode())
						.setCustomErrorMessage(StatusCode.HIP_REQUIRED.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED"));
					}
				}
				return false;
			}
		} catch (ICRESTException ie) {
			try {
				throw ie.addCustomData("cdigest", Util.AUTHAPI.generateCAPTCHA(CaptchaUsecases.sms.getLevel()));
			} catch (IAMException e) {
				throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
			}
		}
	}
}
