/*
 * Sends verify-code SMS through MTS for a portal, using the app id and secret stored in that
 * portal's account configuration instead of the service-wide ones. The constructor fetches both
 * once by zaid and keeps them in fields. If the fetch fails it only logs, the fields stay null,
 * and requests then go out with no app credentials. Only sendSMS and the path prefix are
 * overridden, so every other operation still uses the inherited service-wide parameters and URIs.
 */
package com.zoho.accounts.phone;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MTSPortalImplementation extends MTSImplementation {
	
	private static final Logger LOGGER = Logger.getLogger(MTSPortalImplementation.class.getName());
	
	/**
	 * Stays null until the constructor's lookup succeeds, and only sendSMS reads it.
	 */
	private String appID = null;
	private String appSecret = null;
	
	public MTSPortalImplementation(String zaid) {
		try {
			this.appID = getMTSAppID(zaid);
			this.appSecret = getMTSAppSecret(zaid);
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception when fetching MTSAppParams for portal-{0}",zaid);
		}
	}

	// Static in MTSImplementation, which takes the service's own app ID and secret; the portal's come as arguments.
	public static String getMTSAppParams(String appID, String appSecret) throws Exception {
		// Unlike the inherited no-argument method, this adds no mtssignature. When both values are
		// null the result is an empty string.
		StringBuilder params = new StringBuilder();
		if(Util.isValid(appID)) {
			params.append("app_id=").append(appID);
		}
		if(Util.isValid(appSecret)) { 
			params.append("&app_secret=").append(appSecret);
		}
		return params.toString();
	}
	
	private static String getMTSAppID(String zaid) throws Exception {
		// Reads the account configuration entry mts.appID, and a null response yields null.
		// Exceptions from the REST call reach the constructor, which catches them.
		AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "mts.appID"));	 //No I18N
		return conf != null ? conf.getConfigValue() : null;
	}
	
	private static String getMTSAppSecret(String zaid) throws Exception {
		AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "mts.appSecret")); //No I18N
		return conf != null ? conf.getConfigValue() : null;
	}

	/**
	 * Posts the verify code request to the MTS client verifycode endpoint.
	 */
	@Override
	public String sendSMS(SMSData smsData) throws Exception {
		
		// Same request building as MTSImplementation.verifycode(), sent under the "clientverifycode" key.
		JSONObject jo = new JSONObject();
		JSONObject ijo = new JSONObject();
		
		ijo.put("mobile_no", smsData.getPhoneNo());//No I18N
		ijo.put("transaction_type", SMS.MobileTransactionTypes.sms.getIntegerValue());//No I18N
		ijo.put("country_code", smsData.getCountryCode());//No I18N
		if(Util.isValid(smsData.getVerifyCode())) {
			ijo.put("code", smsData.getVerifyCode());//No I18N	
		}
		if(Util.isValid(smsData.getMessage())) {
			ijo.put("message", smsData.getMessage());//No I18N	
		}
		if(Util.isValid(smsData.getValidity())) {
			ijo.put("valid_upto", smsData.getValidity());//No I18N	
		}
		String language = (Util.isValid(smsData.getLangCode())) ? (Util.isValid(smsData.getLangVariant())) ? (smsData.getLangCode()+"_"+smsData.getLangVariant()) : smsData.getLangCode() : Util.getDefaultLanguage();
		ijo.put("lang_code", I18NUtil.getAccountsI18NSupportedLanguage(language));
		ijo.put("label", smsData.getUseCase().getParentUseCase().toString());//No I18N	
		ijo.put("use_case", smsData.getUseCaseType());//No I18N
		jo.put("clientverifycode",ijo);
		
		StringBuilder params = new StringBuilder();
		// App params come first, so with no stored credentials the query begins with
		// "&service_name=".
		params.append(getMTSAppParams(this.appID, this.appSecret));
		params.append("&service_name=").append(Util.getIAMServiceName());//No I18N
		params.append("&created_time=").append(smsData.getCreatedTime());//No I18N
		// Uses the user zuid and zoid getters, not getZuid and getZoid as the parent's verifycode
		// does.
		if(Util.isValid(smsData.getUserZuid()) && !smsData.getUserZuid().equalsIgnoreCase("system_zuid")) {//No I18N
			params.append("&zid=").append(smsData.getUserZuid());
		}
		if(IAMUtil.isValidZid(smsData.getUserZoid()) && !"system".equals(smsData.getUserZoid())) {//No I18N
			params.append("&zoid=").append(smsData.getUserZoid());//No I18N
		}
		if(smsData.getRetryNumber() != -1) {
			params.append("&retry_number=").append(smsData.getRetryNumber());//No I18N
		}
		params.append("&terms_version=").append(smsData.getTermsVersion());
		String iscSignature = SecurityUtil.sign();
		Map<String, String> headers = new HashMap<>();
		headers.put("ZS-SystemAuthorization", "SystemAuth "+iscSignature);//No I18N
		if(Util.isParamIscSignatureEnabled()) {
			params = params.append("&iscsignature=").append(iscSignature);//No I18N
		}
		String url = AccountsConfiguration.getConfiguration("mts.url","https://messaging.example");
		String respJson = CSUtil.connectAndPostwithException(url+this.getMTSPrefixURL() + "/verifycode?" + params, jo.toString(),
		headers, -1, smsData.getIpAddress(), "application/json");
		return respJson;
	}
	
	@Override
	public String getMTSPrefixURL() {
		// sendSMS uses this to build the client verifycode path.
		return "/api/v1/client";
	}

}
