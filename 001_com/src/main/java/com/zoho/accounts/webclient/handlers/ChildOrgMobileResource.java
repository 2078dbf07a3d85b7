/*
 * Lets the current user send and resend signup verification codes to a mobile number over REST,
 * under a daily SMS cap kept per ZOID. create checks the cap, rejects a number already tied to a
 * user, sends the code and returns the encrypted mobile with an encrypted temporary token. update
 * takes those two values back to resend the code. Both methods check the limit before sending and
 * raise the counter only after a successful send, so checkSMSLimitReached runs before
 * increaseSMSCount in each request.
 */
package com.zoho.accounts.webclient.handlers;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.OTPUtil;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ChildOrgMobileResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(ChildOrgMobileResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		try {
			checkSMSLimitReached();
			String mobileNo = (String) resourceObject.get("mobile_no");
			String countryCode = (String) resourceObject.get("countrycode");
			// The lookup key is the ISD code, a hyphen, then the local number; for example, ISD
			// code 44 and number 7700900123 give "44-7700900123".
			String fullMobile =  SMSUtil.getISDCode(countryCode)+"-"+mobileNo ;
			if(Util.USERAPI.getUser(fullMobile) != null) {
				throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS).setCustomErrorCode(IAMStatusCode.StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getMessage());
			}
			JSONObject vcodeJsonObj = OTPUtil.sendUnauthVerificationCode(null, countryCode, mobileNo, AccountsInternalConst.MobileSMSUseCase.signup, AccountsConstants.TokenType.signup, null);
			WriteResourceObject wro = new WriteResourceObject(restURI);
			String tempToken = vcodeJsonObj.getString("temp_token");
			// The raw temp token never leaves the server unencrypted. update decrypts it with the
			// same label, so both methods must keep using one label.
			String encryptedToken = CryptoUtil.EAREncrypt("accounts.ear.secret.label", tempToken, true);
			wro.addCustomProperty("encrypt_mobile", vcodeJsonObj.getString("encrypt_mobile"));
			wro.addCustomProperty("temp_token", encryptedToken);
			// Counted only after the code is sent and the response is built; any failure before
			// this line leaves the count unchanged.
			increaseSMSCount();
			return wro;
		} catch (IAMException e) {
			LOGGER.log(Level.SEVERE, "Exception while sending OTP to childorg", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorMessage(e.getErrorDescription()).setCustomErrorCode(e.getErrorCode());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while sending OTP to childorg", e);
			throw ICRESTException.getInstance(e);
		}
	}

	@Override
	public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject) throws ICRESTException {
		try {
			checkSMSLimitReached();
			String encTempToken = (String) resourceObject.get("temp_token");
			String encryptedMobile = (String) resourceObject.get("encrypt_mobile");
			String tempToken = CryptoUtil.EARDecrypt("accounts.ear.secret.label", encTempToken, true);
			// The decrypted token is read as an auth token with its details sub-resource; a null
			// result rejects the request as an invalid temp_token field.
			AccountsProto.Account.User.AuthToken authToken = (AccountsProto.Account.User.AuthToken) RestProtoUtil.getAuthTokenURI(tempToken).addSubResource(Accounts.RESOURCE.AUTHTOKENDETAILS.table()).GET();
			if(authToken == null) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE,"temp_token");
			}
			JSONObject vcodeJsonObj = OTPUtil.retryUnauthVerificationCode(null, authToken, encryptedMobile, AccountsInternalConst.MobileSMSUseCase.signup);
			if(vcodeJsonObj == null) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorMessage("Error occurred at resend");
			}
			WriteResourceObject wro = new WriteResourceObject(restURI);
			// The encrypted values the client sent are echoed back unchanged, so the client can
			// request another resend with them.
			wro.addCustomProperty("encrypt_mobile", encryptedMobile);
			wro.addCustomProperty("temp_token", encTempToken);
			increaseSMSCount();
			return wro;
		} catch (IAMException e) {
			LOGGER.log(Level.SEVERE, "Exception while resending verification code", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorMessage(e.getErrorDescription()).setCustomErrorCode(e.getErrorCode());
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while resending verification code", e);
			throw ICRESTException.getInstance(e);
		}
	}
	
	/**
	 * The stored count is read only when the cache is enabled; with the cache off perDayCount
	 * stays 0, and the check passes unless the configured limit is 0 or less. With the default cap
	 * of 1000, a stored count of 1000 throws MAX_ACCOUNT_LIMIT_REACHED.
	 */
	public static void checkSMSLimitReached() throws Exception {
		User user = IAMUtil.getCurrentUser();
		int perDayCount = 0;
		if(BeanProxy.isCacheEnabled()) {
			String ulang = Util.isValid(user.getLanguage()) ? user.getLanguage() : Util.getDefaultLanguage();
			// The counter key combines the user's ZOID with today's date, formatted for the user's
			// language or the default language when none is set, so each day gets a separate
			// counter.
			String count = MemCacheUtil.get(MemCacheConstants.AUDIT, MemCacheConstants.getPartnerOrgSmsLimitKey(String.valueOf(user.getZOID()), Util.getDateFormat(user, ulang, "dd_MM_YYYY").format(new Date())));
			if(Util.isValid(count)) {
				perDayCount = IAMUtil.getInt(count);
			}
		}
		int configuredCount = IAMUtil.getInt(AccountsConfiguration.getConfiguration("partner.childorg.sms.count", "1000"));
		if(perDayCount >= configuredCount) {
			LOGGER.log(Level.INFO, "Partner-chilod org mobile onboard SMS limit reached :: {0}", new Object[] { user.getZOID() });
			throw new ICRESTException(ICRESTErrorCode.MAX_ACCOUNT_LIMIT_REACHED).setCustomErrorMessage("SMS limit reached for partner");
		}
	}
	
	/**
	 * Builds the key exactly as checkSMSLimitReached does, so both methods touch the same counter;
	 * nothing is counted when the cache is disabled.
	 */
	public static void increaseSMSCount() {
		User user = IAMUtil.getCurrentUser();
		if(BeanProxy.isCacheEnabled()) {
			String ulang = Util.isValid(user.getLanguage()) ? user.getLanguage() : Util.getDefaultLanguage();
			MemCacheInternalUtil.increment(MemCacheConstants.AUDIT, MemCacheConstants.getPartnerOrgSmsLimitKey(String.valueOf(user.getZOID()), Util.getDateFormat(user, ulang, "dd_MM_YYYY").format(new Date())));
		}
	}
}
