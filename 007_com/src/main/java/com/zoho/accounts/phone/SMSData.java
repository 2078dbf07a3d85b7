/*
 * Holds the details of one outgoing SMS request: recipient number and country, language, code,
 * message text or template with variables, client IP and user agent, use case, retry count and
 * request ID. Every constructor chains to the fifteen-argument one; the short form leaves
 * userAgent and requestID null, and the template form sets templateId and variables afterwards.
 * Apart from verifyCode, which has a setter, fields are only read once built, and the sign-up
 * country is computed lazily once per instance.
 */
package com.zoho.accounts.phone;

import com.adventnet.iam.User;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.Util;

import org.json.JSONArray;

public class SMSData {
	private String phoneNo;
	private String countryCode;
	private String langCode;
	private int termsVersion;
	private String langVariant;
	private String verifyCode;
	/**
	 * Stamped at construction by every constructor, since none takes a creation time.
	 */
	private long createdTime = System.currentTimeMillis();
	private String validity;
	/**
	 * templateId and variables stay null unless the template constructor is used.
	 */
	private String templateId = null;
	private JSONArray variables = null;
	private String message;
	private String ipAddress;
	private String userAgent;
	private AccountsInternalConst.MobileSMSUseCase useCase;
	private int retryNumber;
	private int useCaseType;
	private User user;
	private String userCountry;
	/**
	 * Kept apart from userCountry so that a null lookup result is also cached and not repeated.
	 */
	private boolean isUserCountryLoaded;
	private String requestID = null;

	
	public SMSData(String verifyCode, String langVariant, User user, String message, String validity, AccountsInternalConst.MobileSMSUseCase  useCase, String countryCode, String ipAddress, String userAgent, int retryNumber, int useCaseType, int termsVersion, String phoneNo, String langCode, String requestID) {
		this.termsVersion = termsVersion;
		this.phoneNo=phoneNo;
		this.countryCode = countryCode;
		this.langCode = langCode;
		this.langVariant = langVariant;
		this.verifyCode = verifyCode;
		this.user = user;
		this.validity = validity;
		this.message = message;
		this.ipAddress = ipAddress;
		this.userAgent = userAgent;
		this.useCase = useCase;
		this.retryNumber = retryNumber;
		this.useCaseType = useCaseType;
		this.requestID = requestID;
	}
	
	/**
	 * With no user agent and no request ID.
	 */
	public SMSData(String verifyCode, String langVariant, User user, String message, String validity, AccountsInternalConst.MobileSMSUseCase  useCase, String countryCode, String ipAddress, int retryNumber, int useCaseType, int termsVersion, String phoneNo, String langCode) {
		this(verifyCode, langVariant, user, message, validity, useCase, countryCode, ipAddress, null, retryNumber, useCaseType, termsVersion, phoneNo, langCode, null);
	}

	public SMSData(String verifyCode, String langVariant, User user, String message, String validity, String templateId, JSONArray variables, AccountsInternalConst.MobileSMSUseCase  useCase, String countryCode, String ipAddress, String userAgent, int retryNumber, int useCaseType, int termsVersion, String phoneNo, String langCode, String requestID) {
		this(verifyCode, langVariant, user, message, validity, useCase, countryCode, ipAddress, userAgent, retryNumber, useCaseType, termsVersion, phoneNo, langCode, requestID);
		this.templateId = templateId;
		this.variables = variables;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public String getCountryCode() {
		return countryCode;
	}
	
	public String getLangCode() {
		return langCode;
	}

	public String getLangVariant() {
		return langVariant;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public String getValidity() {
		return validity;
	}

	public String getTemplateId() {
		return templateId;
	}

	public JSONArray getVariables() {
		return variables;
	}

	public String getMessage() {
		return message;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public AccountsInternalConst.MobileSMSUseCase getUseCase() {
		return useCase;
	}

	public int getRetryNumber() {
		return retryNumber;
	}

	public int getUseCaseType() {
		return useCaseType;
	}

	public User getUser() {
		return user;
	}

	public String getUserZuid() {
		return user != null ? this.user.getZuid() : null;
	}
	
	/**
	 * Gives the org ID only for an org user; it gives null both when there is no user and when the
	 * user is not in an org.
	 */
	public String getUserZoid() {
		return user != null ? (user.isOrgUser() ? user.getZoid() : null) : null;
	}
	
	/**
	 * The first call looks up the sign-up or current country when a user is present and caches the
	 * result; later calls return the cached value, even when it is null.
	 */
	public String getUserSignUpCountryOrCurrent() {
		if(!isUserCountryLoaded) {
			this.userCountry = user != null ? Util.getSignupCountryOrCurrent(user) : null;
			isUserCountryLoaded = true;
		}
		return this.userCountry;
	}
	
	public int getTermsVersion() {
		return this.termsVersion;
	}

	/**
	 * The only setter; it lets the code be replaced after construction.
	 */
	public void setVerifyCode(String verifyCode) { 
		this.verifyCode = verifyCode;
	}
	
	public String getRequestID() { 
		return this.requestID;
	}
}
