package com.zoho.accounts.phone;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.accounts.internal.util.Util;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Each call sends form-style parameters to the provider's REST API. The reply is re-serialised
 * through JSONObject, so a non-JSON reply throws.
 */
public class TelesignImplementation extends MobileTransactionApi {
	private static final Logger LOGGER = Logger.getLogger(TelesignImplementation.class.getName());
	/**
	 * Method to send the SMS to the user with the given details
	 * @param smsData - phone number, verify code, message and language of the sms
	 * @return - response string
	 * @throws Exception - when any Exception occurs
	 */
	@Override
	public String sendSMS(SMSData smsData) throws Exception{
		// Unlike the other calls, failures here propagate as thrown rather than being mapped to an
		// IAMException.
		String response = null;
		TelesignRestAPI telesignRestAPI = new TelesignRestAPI(TelesignRestAPI.RestRequestType.VerifySMS);
		StringBuilder param = new StringBuilder("phone_number=");
		param.append(smsData.getPhoneNo());
		param.append("&language=");
		param.append(SMSUtil.getTelesignLanguageCode(smsData.getLangCode(), smsData.getLangVariant()));
		String verifyCode = smsData.getVerifyCode();
		// verify_code and template are sent only when present. Without them the request carries
		// just the number and language.
		if(Util.isValid(verifyCode)) {
			param.append("&verify_code=");
			param.append(verifyCode);
		}
		String message = smsData.getMessage();
		if(Util.isValid(message)) {
			param.append("&template=");
			param.append(message);
		}
		response = telesignRestAPI.connectAndGet(param.toString());
		JSONObject jsonResponse = new JSONObject(response);
		return jsonResponse.toString();
	}

	/**
	 * Method to send the voice sms or call to the user with the given details
	 * @param smsData - phone number, verify code and language of the call
	 * @return - response string
	 * @throws IAMException - when any Exception occurs
	 */
	@Override
	public String sendCall(SMSData smsData) throws IAMException {
		try {
			TelesignRestAPI telesignRestAPI = new TelesignRestAPI(TelesignRestAPI.RestRequestType.VerifyCALL);
			StringBuilder param = new StringBuilder("phone_number=");
			param.append(smsData.getPhoneNo());
			param.append("&language=");
			param.append(SMSUtil.getTelesignLanguageCode(smsData.getLangCode(), smsData.getLangVariant()));
			// verify_code is always appended here, even when it is null.
			param.append("&verify_code=");
			param.append(smsData.getVerifyCode());
			// The press-number option is off unless "enable.voice.press.number" parses as true, in
			// which case pressx=1 is added.
			boolean pressNo = Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.voice.press.number", "false"));
			if(pressNo) {
				param.append("&pressx=1");
			}
			String response = telesignRestAPI.connectAndGet(param.toString());
			JSONObject jsonResponse = new JSONObject(response);
			return jsonResponse.toString();
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Error in sending the verification call, PhoneNo :: {0}, CountryCode :: {1}, ex :: {2}", new Object[] {smsData.getPhoneNo(), smsData.getLangCode(), ex} );
			throw new IAMException(IAMException.IAMErrorCode.TS502);
		}
	}

	/**
	 * Method to get the status of the SMS or call with the given referenceID
	 * @param referenceID -  reference id of the call or SMS
	 * @return - response String
	 * @throws IAMException - when any Exception occurs
	 */
	@Override
	public String requestStatus(String referenceID) throws IAMException {
		try {
			TelesignRestAPI telesignRestAPI = new TelesignRestAPI(referenceID, TelesignRestAPI.RestRequestType.VerifySTATUS);
			String response = telesignRestAPI.connectAndGet();
			JSONObject jsonResponse = new JSONObject(response);
			return jsonResponse.toString();
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Error in requesting the status, ReferenceId :: {0} and Exception :: {1}", new Object[] {referenceID, ex} );
			throw new IAMException(IAMException.IAMErrorCode.TS500);
		}
	}

	/**
	 * Method to get the phoneID of the given phoneNo
	 * @param smsData -  user phone number, country code and ip address
	 * @return - response String
	 * @throws IAMException - when any Exception occurs
	 */
	@Override
	public String getPhoneIdentity(SMSData smsData) throws IAMException {
		try {
			// The score lookup replaces the plain lookup only when the setting is exactly "true".
			// Its TS500 is caught below and surfaces as TS501.
			if("true".equals(AccountsConfiguration.getConfiguration("phoneid.score.enabled", "false"))) {
				return getPhoneIdScore(smsData.getPhoneNo(), smsData.getCountryCode(), smsData.getIpAddress());
			}
			TelesignRestAPI telesignRestAPI = new TelesignRestAPI(smsData.getPhoneNo(), TelesignRestAPI.RestRequestType.PhoneID);
			String response = telesignRestAPI.connectAndGet();
			JSONObject jsonResponse = new JSONObject(response);
			return jsonResponse.toString();
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Error in requesting the phone identity, PhoneNo :: {0}, ex :: {1}", new Object[] {smsData.getPhoneNo(), ex});
			throw new IAMException(IAMException.IAMErrorCode.TS501);
		}
	}

	/**
	 * Method to get the Score of the given phoneNo
	 * @param phoneNo -  user phoneno
	 * @param countryCode - country code
	 * @param ipAddress - public ip address
	 * @return - response String
	 * @throws IAMException - when any Exception occurs
	 */
	public String getPhoneIdScore(String phoneNo, String countryCode, String ipAddress) throws IAMException {
		try {
			TelesignRestAPI telesignRestAPI = new TelesignRestAPI(phoneNo, TelesignRestAPI.RestRequestType.PhoneIDScore);
			// ucid is fixed, and the originating IP is passed as given.
			String response = telesignRestAPI.connectAndGet("ucid=BACS&originating_ip="+ipAddress);
			JSONObject jsonResponse = new JSONObject(response);
			return jsonResponse.toString();
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Error in requesting the phone identity, PhoneNo :: {0}, ex :: {1}", new Object[] {phoneNo, ex});
			throw new IAMException(IAMException.IAMErrorCode.TS500);
		}

	}

	@Override
	SMSUtil.SMSProviders getProvider() {
		return SMSUtil.SMSProviders.telesign;
	}
	@Override
	String sendBulkSMS(SMSData smsData) throws Exception {
		try {
			TelesignRestAPI telesignRestAPI = new TelesignRestAPI(TelesignRestAPI.RestRequestType.BulkSMS);
			StringBuilder param = new StringBuilder("recipients=");
			param.append(smsData.getPhoneNo());
			param.append("&template=");
			param.append(smsData.getMessage());
			String response = telesignRestAPI.connectAndGet(param.toString());
			JSONObject jsonResponse = new JSONObject(response);
			return jsonResponse.toString();
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Error in requesting bulk sms : ex :: {0}", new Object[] {ex});
			// The underlying exception message is kept in the error text.
			throw new IAMException(IAMException.IAMErrorCode.TS500, "Problem while sending bulk SMS in telesign : "+ex.getMessage());
		}
	}
	@Override
	public boolean sendPushNotification(String deviceToken, String deviceType, JSONObject appData, PushUtil.PushType type, String collapseKey) throws Exception {
		// This provider offers no push channel, so the call always throws.
		throw new UnsupportedOperationException("Push Notification operation is not supported for Telesign");
	}

}
