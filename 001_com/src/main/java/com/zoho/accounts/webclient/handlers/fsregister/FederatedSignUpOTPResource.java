/*
 * Handles the OTP step of a federated (identity-provider) signup as a REST resource. create checks
 * a submitted code and identity against OTP details in thread-local temporary auth-token data,
 * then either creates the account in this data center or forwards the request to the data center
 * named by dclocation. update sends a signup OTP, either locally or by forwarding to that data
 * center. Both methods read the current request and the thread-local federated data, so that data
 * must be in place before they are called. A forwarded call counts as failed if its body is null
 * or its status_code is not the expected one.
 */
package com.zoho.accounts.webclient.handlers.fsregister;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.internal.IAMSpamStatus;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.SignupParams;
import com.zoho.accounts.internal.fs.FSConsumerInterface;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class FederatedSignUpOTPResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(FederatedSignUpOTPResource.class.getName());
	
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		// Declared outside the try so the catch block can audit with them; id is still null if the
		// failure happens before it is chosen.
		SignupParams signupParams = null;
		String id = null;
		try {
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			JSONObject fsDetails = FSConsumerUtil.getTempAuthTokenDataFromThreadLocal();
			JSONObject otpJSON = fsDetails.optJSONObject("otp_details");
			// The provider name is lowercased before valueOf, so an unknown name throws
			// IllegalArgumentException while signupParams is still null, and the catch rethrows it
			// without auditing.
			AccountsInternalConst.OAuthProvider oauthProvider = AccountsInternalConst.OAuthProvider
					.valueOf(fsDetails.getString("provider").toLowerCase());
			signupParams = new SignupParams(resourceObject, oauthProvider.getIDP(),
					AccountsAuditConstants.AuditSignupType.FEDERATED_SIGNUP);
			// Compares the stored OTP with the submitted vercode before any data-center routing,
			// so a wrong code is rejected in every branch.
			if (!otpJSON.optString("otp").equals(resourceObject.get("vercode"))) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
						.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_SIGNUP_OTP.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_SIGNUP_OTP.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.GENERAL.OTP.WRONG"));
			}
			// Set before the branch, so the attribute exists whichever data-center path runs.
			request.setAttribute("FEDERATED_USER_IP", request.getHeader("REMOTE_USER_IP"));
			SystemResourceProto.DCLocation location = DCLUtil.getDCLocation((String)resourceObject.get("dclocation"));
			// A dclocation that is missing or unresolved (null location) is handled locally, the
			// same as a case-insensitive match with this server's location.
			if (location == null || location.getLocation().equalsIgnoreCase(DCLUtil.getLocation())) {
				FSConsumerInterface impl = FSConsumerUtil.getFSConsumerImpl(oauthProvider);
				String fsResponse = fsDetails.getString("fsresponse");
				Map<String, String> userDetails = impl.getDataMap(fsResponse);
				boolean hasIdPEmail = userDetails.containsKey("email");
				// An email from the identity provider takes precedence over the email typed into
				// the form.
				String emailId = hasIdPEmail?userDetails.get("email"):signupParams.getEmail();
				// Picks the identity the OTP must belong to: mobile first, then recovery mobile,
				// then email. For example, with no mobile and a recovery mobile given, id is the
				// recovery mobile.
				id = signupParams.hasMobileNumber() ? signupParams.getMobileNumber()
						: (signupParams.hasRecoveryMobile() ? signupParams.getRecoveryMobile():emailId);
				boolean isMobile = IAMUtil.isValidPhoneNumber(otpJSON.optString("id"));
				// The OTP's id must equal the chosen id, and if that id is a phone number its
				// country must also equal the signup country code. For example, an OTP sent to a
				// phone with country IN fails when the params carry US.
				if (otpJSON.optString("id").equals(id) && (!isMobile || otpJSON.optString("country").equals(signupParams.getCountryCode()))) {	
					SignupUtil.doValidate(request, new IAMResponse(restURI), signupParams);
					AccountsInternalConst.SignupMode signupMode = AccountsInternalConst.SignupMode.getEnum(fsDetails.optString("signup_mode"));
					// In email-or-mobile mode one valid value is enough, but only the primary
					// mobile counts, not the recovery mobile.
					boolean isEmailOrPhoneNumberRequired = AccountsInternalConst.SignupMode.SIGNUP_WITH_EMAIL_OR_MOBILE == signupMode;
					boolean isPhoneNumberRequired = signupMode.isMobileRequired || signupMode.isRecoveryRequired;
					String phoneNumber = signupParams.hasMobileNumber() ? signupParams.getMobileNumber() : signupParams.getRecoveryMobile();
					if(isEmailOrPhoneNumberRequired){
						if(!Util.isValidEmailId(emailId) && !Util.isValidPhoneNumber(signupParams.getMobileNumber())){
							throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
							.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_EMAIL.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_EMAIL.getMessage())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.EMAIL.OR.MOBILE.INVALID"));
						}
					}
					else if ((signupMode.isEmailRequired && !Util.isValidEmailId(emailId)) || (isPhoneNumberRequired && !Util.isValidPhoneNumber(phoneNumber))) {
						// When both values are invalid, the phone message wins, though the error
						// code stays INVALID_EMAIL.
						String i18NKey = ((isPhoneNumberRequired && !Util.isValidPhoneNumber(phoneNumber)) ? "IAM.PHONE.ENTER.VALID.MOBILE" : "IAM.ERROR.EMAIL.INVALID");
						throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_EMAIL.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_EMAIL.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage(i18NKey));
					}
					// The id is marked verified only after every check has passed and before the
					// account is created.
					request.setAttribute(id + "_verified", "true");
					userDetails.put("service_language", fsDetails.optString("service_language"));
					String serviceurl = fsDetails.optString("serviceurl");
					String servicename = fsDetails.optString("servicename");
					Service service = com.adventnet.iam.internal.Util.getServiceObject(servicename);
					// Replaces the requested name with the name held on the service object, and
					// the back-to URL is then derived from that name.
					servicename = service.getServiceName();
					serviceurl = com.adventnet.iam.internal.Util.getBackToURL(servicename, serviceurl);
					// Spam status is built from the antispam_resp stored with the OTP details.
					JSONObject result = FSConsumerUtil.createFederatedAccount(signupParams, request, fsDetails, userDetails, servicename, serviceurl, oauthProvider.getIDP(),new IAMSpamStatus(otpJSON.optString("antispam_resp"),false));
					restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.SIGNUP_SUCCESS.getCode())
						 .setMessage(IAMStatusCode.StatusCode.SIGNUP_SUCCESS.getMessage());
					return new WriteResourceObject(restURI).setResourceObject(
							new DefaultResourceObject(result));
				}
				else {
					// The message follows the kind of id the OTP was sent to, not the kind
					// submitted.
					if(isMobile){
						throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
						.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_MOBILE.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_MOBILE.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.MOBILE.ERROR.U116"));	
					}
					else{
						throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
						.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_EMAIL.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_EMAIL.getMessage());
					}
				}
			}
			else{
				// The remote URL is the target data center's server URL plus the fixed cross-DC
				// federated-OTP path.
				String url = location.getServerUrl()
						.concat(com.adventnet.iam.internal.Util.AccountsUIURLs.CROSSDC_FEDSIGNUPOTP_INIT.getURI());
				Map<String, String> headers = new HashMap<>();
				// The call is signed with this data center's signature, and the caller's
				// Z-Authorization and user agent are passed along.
				headers.put("Authorization", "SystemAuth " + SecurityUtil.getDCSignature());
				headers.put("Z-Authorization", request.getHeader("Z-Authorization"));
				headers.put("Z-UserAgent", IAMUtil.getUserAgent(request));
				JSONObject paramJSON = new JSONObject();
				paramJSON.put("crossdcfederatedsignupotp", signupParams);
				// The client's IP address is passed to the remote call along with the payload.
				String data = CSUtil.connectAndPost(url, FSConsumerUtil.getCROSSDCConnectionTimeout(), paramJSON.toString(), IAMUtil.getRemoteUserIPAddress(request), headers);
				if(data == null){
					throw new IAMException(IAMException.IAMErrorCode.Z101, "Invalid CROSS DC response");
				}
				JSONObject jsonResp = new JSONObject(data);
				// The remote create must report 201. A missing status_code reads as 0 and is
				// treated as an error whose body is parsed into the thrown exception.
				if(201 != jsonResp.optInt("status_code")){
					throw FSConsumerUtil.parseAndGetICRESTException(jsonResp);
				}
				
				// Redis data is cleared here only after the remote create succeeds; the local path
				// leaves this to createFederatedAccount or to other code.
				FSConsumerUtil.clearDataFromRedis(request, new IAMResponse(restURI));
				return new WriteResourceObject(restURI).setResourceObject(
						new DefaultResourceObject(jsonResp.optJSONObject("crossdcfederatedsignupotp")));
			}
		} catch (Exception e) {
			// Every failure, including validation errors thrown above, is logged and then routed
			// through the audit handler when signupParams exists.
			LOGGER.log(Level.SEVERE, "Exception while creating idp signup account", e);
			if(signupParams != null) {
				SignupUtil.handleExceptionWithAudit(signupParams.getSignupType(), signupParams.getMode(), signupParams.getIdp(), id, signupParams.getServiceName(), Util.getICRESTException(e));
			} else {
				LOGGER.log(Level.WARNING, "Signup Audit failed due to invalid SignupParams", e);
				// Without signupParams there is nothing to audit, so the converted exception is
				// thrown directly.
				throw Util.getICRESTException(e);
			}
		}
		// Reached only when handleExceptionWithAudit returns instead of throwing.
		return null;
	}

	@Override
	public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject) throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		JSONObject fsDetails = FSConsumerUtil.getTempAuthTokenDataFromThreadLocal();
		try{
			SystemResourceProto.DCLocation location = DCLUtil.getDCLocation((String)resourceObject.get("dclocation"));
			if (location == null || location.getLocation().equalsIgnoreCase(DCLUtil.getLocation())) {
				// The local resend uses only the thread-local federated data; apart from
				// dclocation, the body is not read.
				FSConsumerUtil.sendSignUpOTP(null, null, null, fsDetails);
				restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.SIGNUP_OTP_SENT_SUCCESS.getCode())
					 .setMessage(IAMStatusCode.StatusCode.SIGNUP_OTP_SENT_SUCCESS.getMessage());
				return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject());
			}
			else{
				String url = location.getServerUrl()
						.concat(com.adventnet.iam.internal.Util.AccountsUIURLs.CROSSDC_FEDSIGNUPOTP_INIT.getURI());
				Map<String, String> headers = new HashMap<>();
				headers.put("Authorization", "SystemAuth " + SecurityUtil.getDCSignature());
				headers.put("Z-Authorization", request.getHeader("Z-Authorization"));
				headers.put("Z-UserAgent", IAMUtil.getUserAgent(request));
				JSONObject paramJSON = new JSONObject();
				// The body is forwarded unchanged, wrapped under the crossdcfederatedsignupotp key
				// that create also uses.
				paramJSON.put("crossdcfederatedsignupotp", resourceObject.toJSONObject());
				String data = CSUtil.connectAndPut(url, FSConsumerUtil.getCROSSDCConnectionTimeout(), paramJSON.toString(), IAMUtil.getRemoteUserIPAddress(request), headers);
				if(data == null){
					throw new IAMException(IAMException.IAMErrorCode.Z101, "Invalid CROSS DC response");
				}
				JSONObject jsonResp = new JSONObject(data);
				// A resend expects 200, unlike create's 201.
				if(200 != jsonResp.optInt("status_code")){
					throw FSConsumerUtil.parseAndGetICRESTException(jsonResp);
				}
				restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.SIGNUP_OTP_SENT_SUCCESS.getCode())
					 .setMessage(IAMStatusCode.StatusCode.SIGNUP_OTP_SENT_SUCCESS.getMessage());
				return new WriteResourceObject(restURI).setResourceObject(
						new DefaultResourceObject(jsonResp.optJSONObject("crossdcfederatedsignupotp")));
			}
		} catch (Exception e) {
			// Unlike create, no audit is done; every exception is converted and rethrown.
			LOGGER.log(Level.SEVERE, "Exception while creating idp signup account", e);
			throw Util.getICRESTException(e);
		}
	}
}
