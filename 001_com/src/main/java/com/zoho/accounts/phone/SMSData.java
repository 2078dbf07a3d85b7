/*
 * Carries one outgoing message request: phone number, country and language, verification code,
 * message text, validity, use case, retry and terms numbers, and the user and org ids. The
 * constructor sets every field except createdTime, which records the construction instant in epoch
 * milliseconds. verifyCode is the only value that can be changed afterwards.
 */
package com.zoho.accounts.phone;

import com.zoho.accounts.internal.util.AccountsInternalConst;

public class SMSData {
	private String phoneNo = null;
	private String countryCode = null;
	private String langCode = null;
	private String langVariant = null;
	private String verifyCode = null;
	private long createdTime = System.currentTimeMillis();
	private String validity = null;
	private String message = null;
	private String ipAddress = null;
	private AccountsInternalConst.MobileSMSUseCase useCase =  null;
	private int retryNumber = 0;
	private int useCaseType = 0;
	private String zuid =  null;
	private String zoid = null;
	private int termsVersion;

	/**
	 * Argument order does not follow field order: verifyCode comes first while phoneNo and
	 * langCode come last. Callers passing several Strings must match positions carefully, because
	 * swapped String arguments still compile.
	 */
	public SMSData(String verifyCode, String langVariant, String zuid, String zoid, String message, String validity, AccountsInternalConst.MobileSMSUseCase usecase,
					String countryCode, String ipAddress, int retryNumber, int useCaseType, int termsVersion, String phoneNo, String langCode) {
		this.termsVersion = termsVersion;
		this.phoneNo = phoneNo;
		this.countryCode = countryCode;
		this.langCode = langCode;
		this.langVariant = langVariant;
		this.verifyCode = verifyCode;
		this.zuid = zuid;
		this.zoid = zoid;
		this.validity = validity;
		this.message = message;
		this.ipAddress = ipAddress;
		this.useCase = usecase;
		this.retryNumber = retryNumber;
		this.useCaseType = useCaseType;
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

	public String getMessage() {
		return message;
	}

	public String getIpAddress() {
		return ipAddress;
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

	public String getZuid() {
		return zuid;
	}

	public String getZoid() {
		return zoid;
	}

	public int getTermsVersion() {
		return termsVersion;
	}

	/**
	 * Lets the code be replaced after construction without rebuilding the other values.
	 */
	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}


}
