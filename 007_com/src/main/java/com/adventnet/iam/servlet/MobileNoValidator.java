/*
 * Validates a country code and mobile number pair before SMS or voice-call work, and caches each
 * check's result so repeated checks in one thread skip repeated remote lookups. getInstance keeps
 * one instance per IAM-formatted number and use case in thread-local storage, so the validation
 * entry points and the captcha checks called in the same thread share those cached results.
 * validateUserMobile, validateMobileScreenName and validateSMS run the individual checks in a
 * fixed order and throw an IAMException with a distinct error code at the first one that fails.
 * isCaptchaNeeded and doCaptchaCheck reuse the same checks to decide whether a captcha is
 * required, and getICRESTException turns the error codes into REST errors. The SMS type should be
 * set before any check runs, because several checks skip their work for other types and keep
 * whatever they cached.
 */
package com.adventnet.iam.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.IAMSpamStatus;
import com.adventnet.iam.internal.IAMSpamStatus.SpamStatus;
import com.adventnet.iam.internal.IAMSpamUtil;
import com.adventnet.iam.internal.IAMSpamUtil.AntiSpamEvent;
import com.adventnet.iam.internal.Util;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.AccountType;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto.MobileCount;
import com.zoho.accounts.actions.unauth.JCaptcha;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst.MobileSMSUseCase;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.phone.AnamolyScore;
import com.zoho.accounts.phone.PhoneIdentity;
import com.zoho.accounts.phone.SMS.SMSType;
import com.zoho.accounts.phone.SMSQueue;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.phone.SMSUtil.MTSException;
import com.zoho.accounts.phone.SMSUtil.Recommendation;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.util.ThreadLocalObjects;
import com.zoho.security.util.HashUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

/**
 * Instances come only from getInstance, since the constructor is private, so a thread holds at
 * most one instance per number and use-case key.
 */
public class MobileNoValidator {

    /**
     * National number without the dialing code, already accepted by IAMUtil.isValidPhoneNumber in
     * getInstance.
     */
    private String mobile;
    /**
     * Country code as passed in. It is used for the ISD lookup, the exclusion and skip lists, and
     * the block and captcha lookups.
     */
    private String countryCode;
    /**
     * Dialing code digits joined directly to the number, with no plus sign or separator. For
     * example, dialing code 91 and mobile 9876543210 give "919876543210". This value is the key
     * for hit limits and remote scoring requests.
     */
    private String fullMobile;
    /**
     * Remote IP taken from the request, or null when the instance was built without one. It is
     * passed on to the PhoneID, anomaly, antispam and location checks.
     */
    private String ipAddress;
    private String userAgent;
    private String referer;
    /**
     * Stays null until isPossibleSpam copies an activity id from an antispam response.
     */
    private String activityId = null;
    /**
     * Null when built through the two-argument getInstance. Several checks treat a null use case
     * as not being a setup operation.
     */
    private MobileSMSUseCase usecase;
    /**
     * Becomes true once isPhoneIDValid finishes without throwing, so later calls return at once
     * without another PhoneID lookup.
     */
    private boolean isInitPhoneId;
    // Cached check results: -1 = not yet computed, 0 = false, 1 = true
    private byte isAnamolyDetected = -1;
    private byte isMobileLimitExceeded = -1;
    private byte isUserMobileCountExceeded = -1;
    private byte isPossibleSpam = -1;
    private byte isValidMobileWithCountryCode = -1;
    private byte isUnverifiedCountrySignupCountExceeded = -1;
    private byte isUserAttemptingFromOtherLocation = -1;
    /**
     * Optional. It is consulted for confirmation status and passed to the remote scoring requests.
     */
    private User user;
    /**
     * Defaults to SMS, so the SMS-only checks run unless setSMSType changes it first.
     */
    private SMSType smsType = SMSType.sms;
    /**
     * Numeric ISD code resolved once in the constructor and reused by getIAMFormatMobile.
     */
    private int dialingCode;
    
    private static final Logger LOGGER = Logger.getLogger(MobileNoValidator.class.getName());
    
    /**
     * Resolves the dialing code and derives fullMobile once. With a null request, the user agent,
     * referer and IP stay null, and the remote checks receive nulls.
     */
    private MobileNoValidator(String countryCode, String mobile, MobileSMSUseCase usecase, HttpServletRequest request, User user) throws IAMException {
        this.mobile = mobile;
        this.countryCode = countryCode;
        dialingCode = SMSUtil.getISDCode(countryCode);
        this.fullMobile = dialingCode + mobile;
        this.usecase = usecase;
        this.userAgent = request != null ? request.getHeader("User-Agent") : null;
        this.referer = request != null ? request.getHeader("Referer") : null;
        this.ipAddress = request != null ? IAMUtil.getRemoteUserIPAddress(request) : null;
        this.user = user;
    }
    
    /**
     * Overload with no use case, request or user. Its thread-local key has no use-case suffix, so
     * it never shares an instance with a call that passes a use case.
     */
    public static MobileNoValidator getInstance(String countryCode, String mobile) throws IAMException {
        return MobileNoValidator.getInstance(countryCode, mobile, null, null, null);
    }
    
    /**
     * Rejects a bad country code with ZCC100 and a bad number format with PH105 before anything is
     * cached. The key is the IAM-formatted mobile plus "_" and the use-case prefix, so one number
     * under two use cases gets two instances with separate cached results.
     */
    public static MobileNoValidator getInstance(String countryCode, String mobile, MobileSMSUseCase usecase, HttpServletRequest request, User user) throws IAMException {
        if(!Util.isValidCountryCode(countryCode)) { throw new IAMException(IAMErrorCode.ZCC100); }
        if(!IAMUtil.isValidPhoneNumber(mobile)) { throw new IAMException(IAMErrorCode.PH105); }
        String keyName = UserPhone.formatToIAMMobile("" + SMSUtil.getISDCode(countryCode), mobile) + (usecase != null ? "_" + usecase.getPrefix() : "");
        // A cached instance keeps the request data and user from the first call in this thread.
        // The request and user passed on this call are ignored.
        if(ThreadLocalObjects.getThreadLocal(keyName) != null) {
            return (MobileNoValidator) ThreadLocalObjects.getThreadLocal(keyName);
        }
        MobileNoValidator mnv = new MobileNoValidator(countryCode, mobile, usecase, request, user);
        ThreadLocalObjects.addToThreadLocal(keyName, mnv);
        return mnv;
    }
    
    /**
     * Changes which channel later checks consider. isPossibleSpam, isAnomalyDetected and
     * isPhoneIDValid do nothing unless the type is SMS, and isMobileLimitExceeded passes the type
     * to the hit counter. Results already cached are not reset here.
     */
    public void setSMSType(SMSType smsType) {
        this.smsType = smsType;
    }
    
    public String getUserAgent() {
        return this.userAgent;
    }

    public String getCompleteMobileNo() {
        return fullMobile;
    }

    public String getMobileNo() {
        return mobile;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getActivityId() {
        return activityId;
    }
    
    /**
     * Recomputed on each call from the stored dialing code. It gives the same string that
     * getInstance uses as the prefix of the thread-local key.
     */
    public String getIAMFormatMobile() {
        return UserPhone.formatToIAMMobile("" + dialingCode, mobile);
    }

    /**
     * Caches true without parsing when the country is on an exclusion list. Otherwise it caches
     * the libphonenumber result from isValidMobile.
     */
    public boolean isValidMobileWithCountryCode () {
        if (isValidMobileWithCountryCode == -1) {
            boolean isExcludedNotChecked = true;
            // The assignment inside the condition decides which list counts. For a non-null,
            // non-setup use case, only the existing-numbers list is read, and a miss sets the flag
            // to false, which skips the general list. For a null or setup use case, the first part
            // short-circuits before the assignment, the flag stays true, and only
            // PHONEID_EXCLUDED_COUNTRY_CODES is read. For example, a non-setup use case whose
            // country is only on the general list still goes to isValidMobile.
            if (usecase != null && !usecase.isSetupOperation() && (isExcludedNotChecked = AccountsConfiguration.EXISTING_NUMBERS_PHONEID_EXCLUDED_COUNTRY_CODES.checkCommaSpearatedList(countryCode, false)) || (isExcludedNotChecked && AccountsConfiguration.PHONEID_EXCLUDED_COUNTRY_CODES.checkCommaSpearatedList(countryCode, false))) {
                isValidMobileWithCountryCode = 1;
            }
            else {
                isValidMobileWithCountryCode = (byte) (MobileNoValidator.isValidMobile(this.mobile, this.countryCode)?1:0);
            }
        }
        return isValidMobileWithCountryCode == 1;
    }

    /**
     * Asks SMSQueue once whether fullMobile has hit its limit for the current SMS type. The answer
     * stays cached even if the type changes later.
     */
    public boolean isMobileLimitExceeded () {
        if (isMobileLimitExceeded == -1) {
            isMobileLimitExceeded = (byte) (SMSQueue.isMobileHitLimitExceeded(fullMobile, smsType)?1:0);
        }
        return isMobileLimitExceeded == 1;
    }

    /**
     * Runs only for setup use cases. For other use cases the byte stays at -1 and the method
     * returns false on every call without a lookup.
     */
    public boolean isUserMobileCountExceeded () throws IAMException {
        if(isUserMobileCountExceeded == -1) {
            if(usecase != null && usecase.isSetupOperation()) {
                String iamMobile = UserPhone.formatToIAMMobile("" + SMSUtil.getISDCode(countryCode), mobile);
                MobileCount mc = (MobileCount) RestProtoUtil.GET(SystemResource.getMobileCountURI(iamMobile));
                if(mc != null) {
                    // Splitting the comma-separated ZUIDs into a set means a ZUID listed twice
                    // counts once toward the limit.
                    HashSet<String> zuids = Arrays.stream(mc.getZuids().split(",")).collect(Collectors.toCollection(HashSet::new));
                    // Example: with MOBILE_MAP_COUNT_LIMIT at 5, a number mapped to 6 distinct
                    // ZUIDs reaches this branch, while one mapped to 4 is never flagged.
                    if(zuids.size() >= IAMUtil.getInt((String)AccountsConfiguration.MOBILE_MAP_COUNT_LIMIT.getValue())) {
                        // The override list is keyed by the absolute murmur hash of the
                        // IAM-formatted number, written in decimal.
                        String hashedNum = ""+Math.abs(HashUtil.murmurHash(iamMobile));
                        // The number is flagged when its hash is not on the override list. When
                        // the hash is listed, its own limit from
                        // "iam.mobile.overrided.count.for.<hash>" applies instead, with a default
                        // of 10. For example, 6 ZUIDs on a listed hash with no own limit
                        // configured pass, since 6 is below 10.
                        if(!AccountsConfiguration.MOBILE_MAP_COUNT_OVERRIDE_LIST.checkCommaSpearatedList(hashedNum, false)
                            || zuids.size() >= (int)AccountsConfiguration.getConfigurationTyped("iam.mobile.overrided.count.for."+hashedNum,10)) {
                            isUserMobileCountExceeded = 1;
                        }
                    }
                }
                // Covers a missing MobileCount and counts below the limits, so the remote lookup
                // is not repeated.
                if(isUserMobileCountExceeded == -1) { isUserMobileCountExceeded = 0; }
            }
        }
        return isUserMobileCountExceeded == 1;
    }

    /**
     * Static country-level check that needs no number. DataHandler answers whether SMS is blocked
     * for this country and use case.
     */
    public static boolean isBlockedCountry(String countryCode, MobileSMSUseCase usecase) {
        return DataHandler.getInstance().isSMSBlockedCountry(countryCode, usecase);
    }

    /**
     * Runs at most once per instance and only for SMS. It fetches and parses a PhoneID response,
     * then enforces it only when validation is on and the country is not on the upper-cased skip
     * list. Otherwise it just logs the recommendation. Errors map to the MTS error code when one
     * is known and to PH109 otherwise. Setup operations add further rejections with codes AS112,
     * AS113, AS111 and AS114.
     */
    public void isPhoneIDValid() throws IAMException {
        if (smsType == SMSType.sms && ! isInitPhoneId) {
            if (DataHandler.getInstance().isSMSPhoneIDCheckRequired()) {
                PhoneIdentity phoneIdentity = (PhoneIdentity) SMSUtil.getPhoneIdentityFromString(SMSQueue.getPhoneIDResponse(fullMobile, usecase, ipAddress, countryCode, user));
                if ((DataHandler.getInstance().isSMSPhoneIDValidationRequired() && ! AccountsConfiguration.checkCommaSeparatedList("skip.sms.phoneid.validation.country.list", countryCode.toUpperCase(), false))) {
                    // A missing response is treated as a failed lookup with PH109 only while
                    // enforcement is on. The logging branch below allows for null.
                    if(phoneIdentity == null) {
                        throw new IAMException(IAMErrorCode.PH109);
                    }
                    if(phoneIdentity.isErrorOccurred()) {
                        MTSException mtsException = MTSException.getErrorCode(phoneIdentity.getErrorCode());
                        if (mtsException != null) {
                            throw new IAMException(mtsException.getIAMErrorCode());
                        }
                        LOGGER.log(Level.WARNING,"Error occurred in phoneId response for Mobile :: {0}, Usecase :: {1}, Error :: {2}", new Object[] {this.mobile, usecase.name(), phoneIdentity.getErrorMessage()});
                        throw new IAMException(IAMErrorCode.PH109);
                    }
                    if (usecase != null && usecase.isSetupOperation()){
                        if(phoneIdentity.getRecommendation() == Recommendation.block) {
                            LOGGER.log(Level.WARNING, "PhoneId risk score for the user is high. Blocked user from sending SMS/voicecall transaction. Mobile :: {0}", this.mobile);
                            throw new IAMException(IAMErrorCode.AS112);
                        }
                        if(!phoneIdentity.isValidPhoneNumber()) {
                            LOGGER.log(Level.WARNING, "Blocked phone Id response for {0}, PhoneType {1}, CleansedCode {2}, blockListing Code {3}", new Object[]{phoneIdentity.getPhoneNumber(), phoneIdentity.getPhoneType(), phoneIdentity.getCleansedCode(), phoneIdentity.getBlockedCode()});
                            throw new IAMException(IAMErrorCode.AS112);
                        }
                        // For type code 5, the country of the caller's IP must match the PhoneID
                        // country. A null IPInfo counts as a mismatch and yields AS113.
                        if(phoneIdentity.getTypeCode() == 5) {
                            IPInfo ip = null;
                            boolean isIpValid = false;
                            try {
                                ip = IPInfo.getIPInfo(this.ipAddress);
                                isIpValid = ip != null ? ip.getCountryCode().equalsIgnoreCase(phoneIdentity.getCountryCode()) : false;
                                if (isIpValid == false) {
                                    LOGGER.log(Level.WARNING, "IP check failed for Mobile number {0}", mobile);
                                    throw new IAMException(IAMErrorCode.AS113);
                                }
                            } catch (IAMException e) {
                                throw e;
                            } catch (Exception e) {
                                LOGGER.log(Level.WARNING, "Exception when validation Phone Identity IP check for Mobile {0}, Exception trace :: {1} ", new Object[] {this.mobile, e});
                                throw new IAMException(IAMErrorCode.AS111);
                            }
                        }
                        if (phoneIdentity.getTypeCode() == 6 && usecase != null && usecase.isCallOperation()) {
                            LOGGER.log(Level.WARNING, "Call operation not allowed for phoneType :: {0}, for mobile :: {1}", new Object[] {phoneIdentity.getPhoneType(), this.mobile});
                            throw new IAMException(IAMErrorCode.AS114);
                        }
                    }
                } else {
                    LOGGER.log(Level.INFO, "PhoneID Recommendation ::: {0}. Mobile No :: {1}, Country :: {2}, Usecase :: {3}", new Object[]{ phoneIdentity != null ? phoneIdentity.getRecommendation() : null, this.mobile, this.countryCode, this.usecase});
                }
            }
            // Reached only without an exception. After a throw, the next call repeats the remote
            // PhoneID request. It is also set when no PhoneID check is required, so the
            // configuration is not read again.
            this.isInitPhoneId = true;
        }
    }
   
    /**
     * Signup and signup_update make no remote call here. They only pick up the activity id from a
     * status that an earlier step stored on the current request, so for them the result is always
     * false. Other use cases query the antispam service and act on its answer only when
     * enforcement for that event is enabled and the country is not on the skip list.
     */
    public boolean isPossibleSpam() throws IAMException {
        if (smsType == SMSType.sms && isPossibleSpam==-1) {
            String newPhoneNumber = getIAMFormatMobile();
            IAMSpamStatus spamResponse = null;
            if(usecase == MobileSMSUseCase.signup || usecase == MobileSMSUseCase.signup_update) {
                HttpServletRequest request = IAMUtil.getCurrentRequest();
                if(request != null) {
                    // The attribute name uses the national number without the dialing code.
                    spamResponse = (IAMSpamStatus) request.getAttribute("antispam.validated."+mobile);
                    if(spamResponse != null) {
                        activityId = spamResponse.getActivityId();
                    }
                }
            } else {
                // On this path the use case must be non-null. Setup operations report
                // ADD_PHONE_NUMBER and others report VALIDATE_SMS_FOR_PHONE, and the event name
                // also selects the enabling configuration key.
                AntiSpamEvent asEvent =  this.usecase.isSetupOperation() ? 
                                        AntiSpamEvent.ADD_PHONE_NUMBER : AntiSpamEvent.VALIDATE_SMS_FOR_PHONE;
                spamResponse = IAMSpamUtil.getASResponse(asEvent, 
                                                null,
                                                null, null,
                                                ipAddress,referer, 
                                                userAgent, 
                                                ClientPortalUtil.isClientServer() ? AccountType.CLIENT.name() : AccountType.PERSONAL.name(),
                                                false,null,null,null,newPhoneNumber,null,user,this.usecase.toString());

                if (spamResponse != null) {
                    if((boolean)AccountsConfiguration.getConfigurationTyped("enable.sms.antispam.check.for."+asEvent.getEventName(), false) 
                            && ! AccountsConfiguration.checkCommaSeparatedList("skip.sms.antispam.validation.country.list", countryCode.toUpperCase(), false)) {
                        // A SPAM status aborts with AS101. Only POSSIBLESPAM sets the cached flag,
                        // and any other status caches false.
                        if (SpamStatus.SPAM.getStatus().equals(spamResponse.getSpamStatus())) {
                            LOGGER.log(Level.WARNING, "Spam Number. Blocked user from sending SMS/voicecall transaction. Mobile No :: {0}, Country :: {1}, Usecase :: {2}", new Object[]{this.usecase.isSetupOperation() ? this.mobile : SigninUtil.getMorphedMobile(this.mobile), this.countryCode, this.usecase.name()});
                            throw new IAMException(IAMErrorCode.AS101);
                        }
                        activityId = spamResponse.getActivityId();
                        isPossibleSpam = (byte) ((SpamStatus.POSSIBLESPAM.getStatus().equals(spamResponse.getSpamStatus()))?1:0);
                    } else {
                        LOGGER.log(Level.INFO, "SMS antispam response for event - {0} ::: {1}", new Object[]{asEvent.getEventName(), spamResponse.getSpamStatus()});
                    }
                }
            }
            // Defaults to false when there is no response, enforcement is off, or the use case is
            // a signup, so the antispam call is not repeated.
            if(isPossibleSpam == -1) { isPossibleSpam = 0; }
        }
        return isPossibleSpam == 1;
    }
    
    /**
     * Runs only for SMS and when DataHandler requires the anomaly check. A block recommendation
     * throws AS112, and only a flag recommendation returns true. When enforcement is off or the
     * country is on the skip list, the score is only logged.
     */
    public boolean isAnomalyDetected() throws IAMException {
        if (smsType == SMSType.sms && isAnamolyDetected == -1) {
            if (DataHandler.getInstance().isSMSAnomalyCheckRequired()) {
                AnamolyScore anamolyScore = new AnamolyScore(SMSQueue.getAnomalyScoreResponse(fullMobile, usecase, ipAddress, countryCode, user, userAgent));
                // Marks an error response so that the recommendation of a failed score is never
                // acted on. For non-setup use cases, an error is logged and treated as no anomaly
                // instead of failing.
                boolean mtsChecked = false;
                if ((DataHandler.getInstance().isSMSAnomalyValidationRequired() && ! AccountsConfiguration.checkCommaSeparatedList("skip.sms.anomaly.validation.country.list", countryCode.toUpperCase(), false))) {
                    if(anamolyScore.isErrorOccurred()) {
                        LOGGER.log(Level.WARNING, "Error occurred in anamoly score response :: {0}", anamolyScore.getErrorMessage());
                        mtsChecked = true;
                        // Setup operations fail hard on a scoring error, using the mapped MTS code
                        // when there is one and PH109 otherwise.
                        if(usecase != null && usecase.isSetupOperation()) {
                            MTSException mtsException = MTSException.getErrorCode(anamolyScore.getErrorCode());
                            if(mtsException != null) {
                                throw new IAMException(mtsException.getIAMErrorCode());
                            } else {
                                throw new IAMException(IAMErrorCode.PH109);
                            }
                        }
                    }
                    if (mtsChecked == false && anamolyScore.getRecommendation() == Recommendation.block) {
                        LOGGER.log(Level.INFO, "Anamoly score for the user is high. Blocked user from sending SMS. Mobile No :: {0}, Country :: {1}, Usecase :: {2}", new Object[]{usecase.isSetupOperation() ? mobile : SigninUtil.getMorphedMobile(mobile), this.countryCode, this.usecase.name()});
                        throw new IAMException(IAMErrorCode.AS112); // blocked
                    }
                    if(mtsChecked == false && anamolyScore.getRecommendation()==Recommendation.flag) {
                        isAnamolyDetected = 1;
                    }
                } else {
                    LOGGER.log(Level.INFO, "Anamoly Score Recommendation ::: {0}. Mobile No :: {1}, Country :: {2}, Usecase :: {3}", new Object[]{anamolyScore.getRecommendation(), usecase.isSetupOperation() ? mobile : SigninUtil.getMorphedMobile(mobile), this.countryCode, this.usecase});
                }
            }
            // Caches false for every outcome other than flag, including a disabled check and an
            // error response.
            if(isAnamolyDetected == -1) { isAnamolyDetected = 0; }
        }  
        return isAnamolyDetected == 1;
    }

    /**
     * Computed only while "enable.unverified.signup.count.check" is on. When it is off, the byte
     * stays at -1 and false is returned. Use cases other than signup and signup_resend always give
     * false.
     */
    public boolean isUnverifiedCountryBasedSignupCountExceeded() {
        if((boolean) AccountsConfiguration.getConfigurationTyped("enable.unverified.signup.count.check", false) && isUnverifiedCountrySignupCountExceeded == -1) {
            // The limit comes from "countrycode.limit.count.block", 50 by default, and only a
            // count above it trips. With the default limit, 50 unverified signups for the country
            // pass and 51 set the flag.
            isUnverifiedCountrySignupCountExceeded = (byte) (((this.usecase != MobileSMSUseCase.signup && this.usecase != MobileSMSUseCase.signup_resend) || Util.getUnverifiedCountryBasedSignupCount(this.countryCode) <= IAMUtil.getInt(AccountsConfiguration.getConfiguration("countrycode.limit.count.block", "50")))?0:1);
        }
       return isUnverifiedCountrySignupCountExceeded == 1;
    }
    
    /**
     * Delegates the comparison of the country code with the caller's IP to SMSUtil and caches the
     * result. With no request, the IP passed along is null.
     */
    public boolean isUserAttemptingFromOtherLocation () throws IAMException {
        if(isUserAttemptingFromOtherLocation == -1) {
            isUserAttemptingFromOtherLocation = (byte) (SMSUtil.isUserAttemptingFromOtherLocation(this.countryCode, this.ipAddress) ? 1 : 0);
        }
        return isUserAttemptingFromOtherLocation == 1;
    }

    /**
     * Local and cheap checks come first, in this order: number format, read-only mode, how many
     * accounts the number is mapped to, location, and the country signup count. The anomaly, spam
     * and PhoneID checks follow, and they make remote calls. Their return values are ignored here;
     * only their exceptions stop the flow, while their cached results serve a later
     * isCaptchaNeeded.
     */
    public void validateUserMobile() throws IAMException {
        if(!isValidMobileWithCountryCode()) {
            LOGGER.log(Level.WARNING, "PhoneLibrary util validation failed with Mobile No:: {0}, Country :: {1}, Usecase :: {2}", new Object[]{this.mobile, this.countryCode, this.usecase.name()});
            throw new IAMException(IAMErrorCode.PH105);
        }
        if(Util.isReadOnlyMode()) {
            LOGGER.log(Level.WARNING, "Operation not allowed in Read-Only mode. Mobile No :: {0}, Country :: {1}, Usecase :: {2}", new Object[]{this.mobile, this.countryCode, this.usecase.name()});
            throw new IAMException(IAMErrorCode.DR101);
        }
        if(isUserMobileCountExceeded()) {
            LOGGER.log(Level.WARNING, "User Mobile associated to too many accounts Mobile No:: {0}, Country :: {1}, Usecase :: {2}", new Object[]{this.mobile, this.countryCode, this.usecase.name()});
            throw new IAMException(IAMErrorCode.U132);
        }
        if(isUserAttemptingFromOtherLocation()) {
            LOGGER.log(Level.WARNING, "User attempting transaction from other location. IPAddress ::{0}. Blocked user from sending SMS/voicecall transaction. Mobile No:: {1}, Country :: {2}, Usecase :: {3}", new Object[]{ipAddress, this.mobile, this.countryCode, this.usecase.name()});
            throw new IAMException(IAMErrorCode.AS110);
        }
        if(isUnverifiedCountryBasedSignupCountExceeded()) {
            LOGGER.log(Level.WARNING, "Country based limit exceeded. Blocked user from sending SMS/voicecall transaction. Mobile No:: {0}, Country :: {1}, Usecase :: {2}", new Object[]{this.mobile, this.countryCode, this.usecase.name()});
            throw new IAMException(IAMErrorCode.AS109);
        }
        isAnomalyDetected();
        isPossibleSpam();
        isPhoneIDValid();
    }
    
    /**
     * Same sequence as validateUserMobile, without the check on how many accounts the number is
     * mapped to.
     */
    public void validateMobileScreenName() throws IAMException {
        if(!isValidMobileWithCountryCode()) {
            LOGGER.log(Level.WARNING, "PhoneLibrary util validation failed with Mobile No:: {0}, Country :: {1}, Usecase :: {2}", new Object[]{this.mobile, this.countryCode, this.usecase.name()});
            throw new IAMException(IAMErrorCode.PH105);
        }
        if(Util.isReadOnlyMode()) {
            LOGGER.log(Level.WARNING, "Operation not allowed in Read-Only mode. Mobile No :: {0}, Country :: {1}, Usecase :: {2}", new Object[]{this.mobile, this.countryCode, this.usecase.name()});
            throw new IAMException(IAMErrorCode.DR101);
        }
        if(isUserAttemptingFromOtherLocation()) {
            LOGGER.log(Level.WARNING, "User attempting transaction from other location. IPAddress ::{0}. Blocked user from sending SMS/voicecall transaction. Mobile No:: {1}, Country :: {2}, Usecase :: {3}", new Object[]{ipAddress, this.mobile, this.countryCode, this.usecase.name()});
            throw new IAMException(IAMErrorCode.AS110);
        }
        if(isUnverifiedCountryBasedSignupCountExceeded()) {
            LOGGER.log(Level.WARNING, "Country based limit exceeded. Blocked user from sending SMS/voicecall transaction. Mobile No:: {0}, Country :: {1}, Usecase :: {2}", new Object[]{this.mobile, this.countryCode, this.usecase.name()});
            throw new IAMException(IAMErrorCode.AS109);
        }
        isAnomalyDetected();
        isPossibleSpam();
        isPhoneIDValid();
    }

    /**
     * Pre-send checks, in this order: number format, a blocked country for SMS only, the hit
     * limit, the country signup count, and an optional block for unconfirmed users. PhoneID is not
     * consulted here. Non-setup use cases get their numbers masked in the logs.
     */
    public void validateSMS() throws IAMException {
        if(!isValidMobileWithCountryCode()) {
            LOGGER.log(Level.WARNING, "PhoneLibrary util validation failed with Mobile No :: {0}, Country :: {1}, Usecase :: {2}", new Object[]{usecase.isSetupOperation() ? this.mobile : SigninUtil.getMorphedMobile(this.mobile), this.countryCode, this.usecase.name()});
            throw new IAMException(IAMErrorCode.PH105);
        }
        if ((smsType == SMSType.sms) && (isBlockedCountry(this.countryCode, this.usecase))) {
                LOGGER.log(Level.WARNING, "CountryCode {0} is blocked. Blocked user from sending SMS/voicecall transaction. Mobile No :: {1}, Usecase :: {2}", new Object[]{this.countryCode, usecase.isSetupOperation() ? this.mobile : SigninUtil.getMorphedMobile(this.mobile), this.usecase.name()});
                throw new IAMException(IAMErrorCode.AS106);
        }
        if (isMobileLimitExceeded()) {
            LOGGER.log(Level.WARNING, "Mobile transaction limit exceeded for user. Mobile No :: {0}, Country :: {1}, Usecase :: {2}", new Object[]{usecase.isSetupOperation() ? this.mobile : SigninUtil.getMorphedMobile(this.mobile), this.countryCode, this.usecase.name()});
            throw new IAMException(IAMErrorCode.AS108);
        }
        if(isUnverifiedCountryBasedSignupCountExceeded()) {
            LOGGER.log(Level.WARNING, "Country based limit exceeded. Blocked user from sending SMS/voicecall transaction. Mobile No :: {0}, Country :: {1}, Usecase :: {2}", new Object[]{usecase.isSetupOperation() ? this.mobile : SigninUtil.getMorphedMobile(this.mobile), this.countryCode, this.usecase.name()});
            throw new IAMException(IAMErrorCode.AS109);
        }
        // Enabled per use case through "block.unconfirmed.sms.for.<use case name>", with "none"
        // for a null use case. A null user is never blocked.
        if((boolean) AccountsConfiguration.getConfigurationTyped("block.unconfirmed.sms.for." + (this.usecase != null ? this.usecase.name() : "none"), false)) {
            if(user != null && ! user.isConfirmed()) {
                LOGGER.log(Level.WARNING, "Blocked SMS for unconfirmed user. ZUID :: {0}, Mobile No :: {1}, Country :: {2}, Usecase :: {3}", new Object[]{user.getZuid(), usecase.isSetupOperation() ? this.mobile : SigninUtil.getMorphedMobile(this.mobile), this.countryCode, this.usecase.name()});
                throw new IAMException(IAMErrorCode.U121);
            }
        }
        
        // Setup operations that are not resends skip the anomaly and spam lookups at this step.
        if (usecase.isResendOperation() || ! this.usecase.isSetupOperation()) {
            isAnomalyDetected();
            isPossibleSpam();
        }
    }
    
    /**
     * Maps AS108 to SMS_LIMIT_EXCEEDED, PH109 to INVALID_PHONEID_RESPONSE, AS112 to
     * MARKED_AS_SPAM_PHONEID, and every other code to INVALID_MOBILE. When a localized ADDMOBILE
     * message exists, it is attached to an exception with the given REST code. Otherwise only
     * DR101 produces an exception, and any other code returns null, which callers must handle.
     */
    public static ICRESTException getICRESTException(ICRESTErrorCode icrestCode, IAMErrorCode errorCode){
        StatusCode statusCode = (errorCode==IAMErrorCode.AS108) ? StatusCode.SMS_LIMIT_EXCEEDED : (errorCode==IAMErrorCode.PH109) ? StatusCode.INVALID_PHONEID_RESPONSE 
                                                                    : (errorCode == IAMErrorCode.AS112 ? StatusCode.MARKED_AS_SPAM_PHONEID : StatusCode.INVALID_MOBILE);
        // AS101 messages point to the anti-spam support address; all other codes use the general
        // support address.
        String msg = I18NUtil.getExceptionMessage(errorCode.getErrorCode(), "ADDMOBILE", errorCode == IAMErrorCode.AS101 ? AccountsConfiguration.ANTI_SPAM_SUPPORT_EMAILID.toStringValue() : Util.getSupportEmailId());
        if(msg!=null) {
            return new ICRESTException(icrestCode).setCustomErrorCode(statusCode.getCode()).setCustomErrorMessage(statusCode.getMessage()).addCustomData("localized_message", msg); // No I18N
        }
        if(errorCode == IAMErrorCode.DR101) {
            return new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.OPERATION_NOT_ALLOWED.getCode()).setCustomErrorMessage(StatusCode.OPERATION_NOT_ALLOWED.getMessage())
                                        .addCustomData("localized_message", I18NUtil.getMessage("IAM.WRITEOPERATION.NOT.ALLOWED")); // No I18N
        }
        return null;
    }
    
    /**
     * Returns true only when both the captcha and its digest are present and verify. If both are
     * present but verification fails, it throws INVALID_HIP on the captcha column. If either is
     * missing, it throws HIP_REQUIRED when isCaptchaNeeded says so, and otherwise returns false,
     * meaning no captcha was checked and none is needed.
     */
    public boolean doCaptchaCheck(HttpServletRequest request,String cDigest, String captcha) throws ICRESTException, IAMException {
        
        if(usecase.isSetupOperation() && !isValidMobileWithCountryCode()) {
            LOGGER.log(Level.WARNING, "PhoneLibrary util validation failed with Mobile No:: {0}, Country :: {1}, Usecase :: {2}", new Object[]{this.mobile, this.countryCode, this.usecase.name()});
            throw new IAMException(IAMErrorCode.PH105);
        }
        if(IAMUtil.isValid(captcha) && IAMUtil.isValid(cDigest)) {
            if(JCaptcha.verifyCaptcha(cDigest, captcha)) {
                return true;
            }
            throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.INVALID_HIP.getCode()).setCustomErrorMessage(StatusCode.INVALID_HIP.getMessage())
                            .addCustomData("localized_message",I18NUtil.getMessage("IAM.SIGNIN.ERROR.CAPTCHA.INVALID")).setErrorColumn("captcha"); // No I18N
        }
        if(isCaptchaNeeded()) {
            throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.HIP_REQUIRED.getCode()).setCustomErrorMessage(StatusCode.HIP_REQUIRED.getMessage())
                            .addCustomData("localized_message",I18NUtil.getMessage("IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED"));  // No I18N
        }
        return false;
    }
    
    /**
     * Whether an SMS of this usecase to the country needs a captcha before any number is known.
     */
    public static boolean isCaptchaNeeded(String countryCode, MobileSMSUseCase usecase) {
        // Consults only the country mandate. The instance method below also weighs daily
        // thresholds, user confirmation, anomaly and spam.
        return DataHandler.getInstance().isSMSCaptchaMandatedCountry(countryCode, usecase);
    }

    /**
     * Conditions are tried from cheapest to costliest and the first match returns true. The
     * anomaly and spam checks can throw, for example AS112 or AS101, instead of returning. Setup
     * operations must first pass the number format check.
     */
    public boolean isCaptchaNeeded() throws IAMException {
        
        if(usecase.isSetupOperation() && ! isValidMobileWithCountryCode()) {
            LOGGER.log(Level.WARNING, "PhoneLibrary util validation failed with Mobile No:: {0}, Country :: {1}, Usecase :: {2}", new Object[]{this.mobile, this.countryCode, this.usecase.name()});
            throw new IAMException(IAMErrorCode.PH105);
        }
        DataHandler dataHandler = DataHandler.getInstance();
        if(dataHandler.isSMSThresholdCaptchaEnabled()) {
            String thresholdKey = SMSUtil.getCurrentDayCountryUseCaseSmsThresholdKey(this.countryCode, this.usecase.getPrefix());
            // The containsKey guard keeps a missing key from being unboxed from null. For example,
            // with SMS_THRESHOLD_BASED_CAPTCHA_PERCENT at 80, a stored value of 85 for today's
            // country and use-case key demands a captcha, while 79 moves on to the next condition.
            if(SMSUtil.COUNTRY_USECASE_THRESHOLD_MAP.containsKey(thresholdKey) && SMSUtil.COUNTRY_USECASE_THRESHOLD_MAP.get(thresholdKey) >= AccountsConfiguration.SMS_THRESHOLD_BASED_CAPTCHA_PERCENT.toIntValue()) {
                return true;
            }
        }
        if((dataHandler.mandateUnconfirmedSMSCaptcha(this.usecase) && user != null && !user.isConfirmed())) {
            return true;
        }
        if(dataHandler.isSMSCaptchaMandatedCountry(this.countryCode, this.usecase)) {
            return true;
        }
        if(isAnomalyDetected()) {
            return true;
        }
        if(isPossibleSpam()) {
            return true;
        }
        return false;
    }

    /**
     * Valid only when libphonenumber accepts the number and its E.164 form equals the "+"-prefixed
     * input exactly. Input that parses only after normalization, such as digits with spaces, is
     * rejected. Any parsing exception is logged and gives false.
     */
    public static boolean isValidMobile(String mobileNo, String countryCode) {

        try {
            String fullMobile = SMSUtil.getISDCode(countryCode) + mobileNo;
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            PhoneNumber phoneNo = phoneUtil.parse("+" + fullMobile, countryCode);
            return phoneUtil.isValidNumber(phoneNo) && phoneUtil.format(phoneNo, PhoneNumberFormat.E164).equals("+" + fullMobile);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while parsing mobile number using libphonenumber jar ", e);
            return false;
        }

    }
}
