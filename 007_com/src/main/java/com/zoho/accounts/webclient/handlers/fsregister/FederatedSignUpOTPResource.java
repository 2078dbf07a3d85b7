/*
 * Runs the one-time-code step of a federated sign-up as a REST resource. `create` checks the
 * submitted code and, if this data center (DC) should handle it, creates the account. `update`
 * sends the sign-up code. Both methods read the pending sign-up state from the temp auth token
 * JSON held in a thread-local. Each method then either works locally or forwards the request body
 * to another DC's matching endpoint, signed with this DC's signature. The `isCrossDCRequest` flag
 * skips the DC lookup, so a handler built with it true always works in its own DC.
 */
package com.zoho.accounts.webclient.handlers.fsregister;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.internal.IAMSpamStatus;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.SignupParams;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class FederatedSignUpOTPResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(FederatedSignUpOTPResource.class.getName());

	/**
	 * When true, `location` stays null in both methods, so the request is always processed in this
	 * DC and never forwarded.
	 */
	private boolean isCrossDCRequest = false;

	public FederatedSignUpOTPResource() {

	}

	public FederatedSignUpOTPResource(boolean isCrossDCRequest) {

		this.isCrossDCRequest = isCrossDCRequest;
	}

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {

		// Declared outside the try so the catch block can pass them to the audit call; `id` is
		// still null if the failure comes before it is assigned.
		SignupParams signupParams = null;
		String id = null;
		try {

			HttpServletRequest request = IAMUtil.getCurrentRequest();

            JSONObject fsDetails = FSConsumerUtil.getTempAuthTokenDataFromThreadLocal();
            // If the token JSON has no "otp_details", `optJSONObject` gives null and the code
            // check below throws, which ends in the catch block.
            JSONObject otpJSON = fsDetails.optJSONObject("otp_details");
			// The lower-cased provider name must match an enum constant exactly, or `valueOf`
			// throws; `signupParams` is then still null, so the catch rethrows without auditing.
			AccountsInternalConst.OAuthProvider oauthProvider = AccountsInternalConst.OAuthProvider.valueOf(fsDetails.getString("provider").toLowerCase());
			signupParams = new SignupParams(resourceObject, oauthProvider.getIDP(), AccountsAuditConstants.AuditSignupType.FEDERATED_SIGNUP);

			// The code stored with the token must equal the submitted "vercode" exactly; on a
			// mismatch nothing else runs.
			if(!otpJSON.optString("otp").equals(resourceObject.get("vercode"))) {

				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_SIGNUP_OTP.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_SIGNUP_OTP.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.VERIFICATION.CODE"));
			}

			// Exposes the REMOTE_USER_IP header value to later steps as a request attribute.
			request.setAttribute("FEDERATED_USER_IP", request.getHeader("REMOTE_USER_IP"));

			SystemResourceProto.DCLocation location = null;

			// The caller's chosen DC is used only when the multi-DC choice setting is on and
			// "dclocation" is valid; otherwise the DC comes from the request's remote deployment.
			if(!isCrossDCRequest) {

				if((boolean)AccountsConfiguration.getConfigurationTyped("fs.multidc.location.choice", false) && IAMUtil.isValid((Object)resourceObject.get("dclocation"))) {

					location = DCLUtil.getDCLocation((String)resourceObject.get("dclocation"));
				}

				else {

					location = DCLUtil.getRemoteDeployment(request);
				}
			}

			// Processed here when the token says to skip DC switching, no DC was resolved, or the
			// resolved DC is this one (case-insensitive); any other case falls through to
			// forwarding below.
			if(fsDetails.optBoolean("skipDCSwitch") || (location == null) || (location.getLocation().equalsIgnoreCase(DCLUtil.getLocation()))) {

				//DC block validation
				if(!com.adventnet.iam.internal.Util.isCommonFSEnabledFor(oauthProvider.name())) {

					// Falls back to the literal "Current" when the present location is unknown, so
					// the message always names some DC.
					String dc = (DCLUtil.getPresentLocation() != null) ? DCLUtil.getPresentLocation().getDescription() : "Current";
					String errorMessage = I18NUtil.getMessage("IAM.FEDERATED.DC.BLOCKED.ERROR.MESSAGE", oauthProvider.getIDP().name(), dc, AccountsConfiguration.getConfiguration("org.blocked.federated.help.doc", "https://help.example/portal/en/kb/accounts/faqs-troubleshooting/faqs/sign-in/articles/what-is-meant-by-federated-sign-in#Why_am_I_shown_the_error_Your_organization_does_not_allow_federated_sign-in"));

					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
					.setCustomErrorCode(IAMStatusCode.StatusCode.OIDC_NOT_ALLOWED_DC.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.OIDC_NOT_ALLOWED_DC.getMessage())
					.addCustomData("localized_message", errorMessage);
				}

		    	String fsResponse = fsDetails.getString("fsresponse");
		    	Map<String, String> userDetails 	= FSConsumerUtil.getUserDataMap(oauthProvider, fsResponse);

				// An email from the provider's profile takes priority over the email submitted in
				// the form.
				boolean hasIdPEmail = userDetails.containsKey("email");
				String emailId				=	hasIdPEmail ? userDetails.get("email") : signupParams.getEmail();

				// Picks the identifier the code must have been sent to: the mobile number first,
				// then the recovery mobile, then the email. With both a mobile and an email, `id`
				// is the mobile.
				id =            signupParams.hasMobileNumber() ? signupParams.getMobileNumber() : (signupParams.hasRecoveryMobile() ? signupParams.getRecoveryMobile() : emailId);
				// Decided from the identifier stored with the code, not from the submitted
				// parameters.
				boolean isMobile = IAMUtil.isValidPhoneNumber(otpJSON.optString("id"));

				// The code must belong to this same identifier, and for a phone the stored country
				// must also match. A code sent under country "IN" fails when the params carry
				// "US".
				if(otpJSON.optString("id").equals(id) && (!isMobile || (otpJSON.optString("country").equals(signupParams.getCountryCode())))) {
					
					// Runs the general sign-up validation before the mode-specific field checks
					// below.
					SignupUtil.doValidate(request, new IAMResponse(restURI), signupParams);

					// The sign-up mode stored in the token decides which of email and phone are
					// required.
					AccountsInternalConst.SignupMode signupMode = AccountsInternalConst.SignupMode.getEnum(fsDetails.optString("signup_mode"));
					boolean isEmailOrPhoneNumberRequired =  AccountsInternalConst.SignupMode.SIGNUP_WITH_EMAIL_OR_MOBILE == signupMode;

					boolean isPhoneNumberRequired = signupMode.isMobileRequired || signupMode.isRecoveryRequired;
					String phoneNumber = signupParams.hasMobileNumber() ? signupParams.getMobileNumber() : signupParams.getRecoveryMobile();
					
					if(isEmailOrPhoneNumberRequired) {

						// In email-or-mobile mode one valid value is enough; only the primary
						// mobile number is checked here, not the recovery mobile.
						if(!com.zoho.accounts.internal.util.Util.isValidEmailId(emailId) && !com.zoho.accounts.internal.util.Util.isValidPhoneNumber(signupParams.getMobileNumber())) {
							throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
									.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_EMAIL.getCode())
									.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_EMAIL.getMessage())
									.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.EMAIL.OR.MOBILE.INVALID"));
						}
					}
					else if((signupMode.isEmailRequired && !com.zoho.accounts.internal.util.Util.isValidEmailId(emailId)) || (isPhoneNumberRequired && !com.zoho.accounts.internal.util.Util.isValidPhoneNumber(phoneNumber))) {

						// When the phone is required and invalid, the phone message wins even if
						// the email is also invalid; both cases use the INVALID_EMAIL status code.
						String i18NKey = isPhoneNumberRequired && !com.zoho.accounts.internal.util.Util.isValidPhoneNumber(phoneNumber) ? "IAM.PHONE.ENTER.VALID.MOBILE_NUMBER" : "IAM.ERROR.EMAIL.INVALID";
						throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
									.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_EMAIL.getCode())
									.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_EMAIL.getMessage())
									.addCustomData("localized_message", I18NUtil.getMessage(i18NKey));
					}

					// Flags the identifier as verified for the rest of this request, under the key
					// `id` + "_verified".
					request.setAttribute(id+"_verified", "true");

					userDetails.put("service_language", fsDetails.optString("service_language"));

					String serviceurl 	= fsDetails.optString("serviceurl");
					String servicename	= fsDetails.optString("servicename");
					// Resolves the service from the stored name, then uses its canonical name to
					// build the back-to URL.
					Service service		= com.adventnet.iam.internal.Util.getServiceObject(servicename);
					servicename = service.getServiceName();
					serviceurl	= com.adventnet.iam.internal.Util.getBackToURL(servicename, serviceurl);

					// Passes along the anti-spam response stored with the code; the result JSON is
					// returned as the resource body.
					JSONObject result = FSConsumerUtil.createFederatedAccount(signupParams, request, fsDetails, userDetails, servicename, serviceurl, oauthProvider.getIDP(), new IAMSpamStatus(otpJSON.optString("antispam_resp"), false));
					
					restURI.getRESTRepresentation()
												 .addCustomProperty("code", IAMStatusCode.StatusCode.SIGNUP_SUCCESS.getCode())
												 .setMessage(IAMStatusCode.StatusCode.SIGNUP_SUCCESS.getMessage());
					
					return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(result));
				}
				else if((Boolean)AccountsConfiguration.getConfigurationTyped("enable.debug.fs.id.mismatch", false)) {

					LOGGER.log(Level.INFO, "@@@ FederatedSignup ID Misamtch Param ID: {0}, TempAuthToken ID: {1}, isMobile: {2}, Param Country: {3}, TempAuthToken Country: {4}", new Object[] {id, otpJSON.optString("id"), isMobile, signupParams.getCountryCode(), otpJSON.optString("country")});
				}
				// The error kind follows whether the stored identifier is a phone number.
				if(isMobile) {

					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
					.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_MOBILE.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_MOBILE.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.CODE.PH105"));
				}
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
					.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_EMAIL.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_EMAIL.getMessage());
			}

			// Forwarding path: the target DC's server URL plus the cross-DC federated sign-up OTP
			// path.
			String url = DCLUtil.getServerUrl(location).concat(Util.AccountsUIURLs.CROSSDC_FEDSIGNUPOTP_INIT.getURI());

			Map<String, String> headers = new HashMap<>();
			// The DC signature authorizes the call to the other DC; the caller's Z-Authorization
			// and user agent are copied through.
			headers.put("Authorization", "SystemAuth " + SecurityUtil.getDCSignature());
			headers.put("Z-Authorization", request.getHeader("Z-Authorization"));
			headers.put("Z-UserAgent", IAMUtil.getUserAgent(request));

			JSONObject paramJSON = new JSONObject();
			paramJSON.put("crossdcfederatedsignupotp", signupParams);

			// Sends the client's IP address along with the forwarded body.
			String data = CSUtil.connectAndPost(url, FSConsumerUtil.getCROSSDCConnectionTimeout(), paramJSON.toString(), IAMUtil.getRemoteUserIPAddress(request), headers);

			// A null response is treated as a failed cross-DC call.
			if(data == null) {
				throw new IAMException(IAMException.IAMErrorCode.Z101, "Invalid CROSS DC response");
			}

			JSONObject jsonResp = new JSONObject(data);

			// The other DC must answer 201 Created; any other status is turned into the matching
			// REST error from its body.
			if(HttpURLConnection.HTTP_CREATED != jsonResp.optInt("status_code")) {
				throw FSConsumerUtil.parseAndGetICRESTException(jsonResp);
			}

			// Pending sign-up data is cleared here only after a forwarded sign-up succeeds; the
			// local path does not call this.
			FSConsumerUtil.clearDataFromRedis(request, new IAMResponse(restURI));
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(jsonResp.optJSONObject("crossdcfederatedsignupotp")));
		}
		catch(Exception e) {

			// With `signupParams` built, the error goes to the audit handler and nothing is
			// rethrown here, so if that call returns normally the method reaches the final return.
			// Without `signupParams`, the error is rethrown.
			LOGGER.log(Level.SEVERE, "Exception while creating idp signup account", e);
			if (signupParams != null) {
				SignupUtil.handleExceptionWithAudit(signupParams.getSignupType(), signupParams.getMode(), signupParams.getIdp(), id, signupParams.getServiceName(), com.zoho.accounts.internal.util.Util.getICRESTException(e));
			} 
			else {
				LOGGER.log(Level.WARNING, "Signup Audit failed due to invalid SignupParams", e);
				throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
			}
		}
		// Reached only when the audit handler in the catch returns without throwing.
		return null;
	}

	/**
	 * Sends the sign-up code, either locally or through the DC chosen the same way as in `create`.
	 */
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject) throws ICRESTException {

		HttpServletRequest request = IAMUtil.getCurrentRequest();

		// Read outside the try, so a failure here is not converted by the catch block below.
		JSONObject fsDetails = FSConsumerUtil.getTempAuthTokenDataFromThreadLocal();

		try {

			SystemResourceProto.DCLocation location = null;

			if(!isCrossDCRequest) {

				if((boolean)AccountsConfiguration.getConfigurationTyped("fs.multidc.location.choice", false) && IAMUtil.isValid((Object)resourceObject.get("dclocation"))) {

					location = DCLUtil.getDCLocation((String)resourceObject.get("dclocation"));
				}

				else {

					location = DCLUtil.getRemoteDeployment(request);
				}
			}

			// Unlike `create`, there is no skip-DC-switch check, so only a missing DC or this DC's
			// own location keeps the work local.
			if(location == null || (location.getLocation().equalsIgnoreCase(DCLUtil.getLocation()))) {

				// Only the token data is passed; the other three arguments are null.
				FSConsumerUtil.sendSignUpOTP(null, null, null, fsDetails);
				restURI.getRESTRepresentation()
					   .addCustomProperty("code", IAMStatusCode.StatusCode.SIGNUP_OTP_SENT_SUCCESS.getCode())
					   .setMessage(IAMStatusCode.StatusCode.SIGNUP_OTP_SENT_SUCCESS.getMessage());

				return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject());
			}

			String url = DCLUtil.getServerUrl(location).concat(Util.AccountsUIURLs.CROSSDC_FEDSIGNUPOTP_INIT.getURI());

			Map<String, String> headers = new HashMap<>();
			headers.put("Authorization", "SystemAuth " + SecurityUtil.getDCSignature());
			headers.put("Z-Authorization", request.getHeader("Z-Authorization"));
			headers.put("Z-UserAgent", IAMUtil.getUserAgent(request));

			JSONObject paramJSON = new JSONObject();
			// Forwards the raw resource JSON rather than built `SignupParams`.
			paramJSON.put("crossdcfederatedsignupotp", resourceObject.toJSONObject());

			String data = CSUtil.connectAndPut(url, FSConsumerUtil.getCROSSDCConnectionTimeout(), paramJSON.toString(), IAMUtil.getRemoteUserIPAddress(request), headers);

			if(data == null) {

				throw new IAMException(IAMException.IAMErrorCode.Z101, "Invalid CROSS DC response");
			}

			JSONObject jsonResp = new JSONObject(data);

			// Sending a code expects 200 OK, while the forwarded `create` expects 201 Created.
			if(HttpURLConnection.HTTP_OK != jsonResp.optInt("status_code")) {

				throw FSConsumerUtil.parseAndGetICRESTException(jsonResp);
			}

			restURI.getRESTRepresentation()
				   .addCustomProperty("code", IAMStatusCode.StatusCode.SIGNUP_OTP_SENT_SUCCESS.getCode())
			       .setMessage(IAMStatusCode.StatusCode.SIGNUP_OTP_SENT_SUCCESS.getMessage());

			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(jsonResp.optJSONObject("crossdcfederatedsignupotp")));
		}
		catch(Exception e) {

			// Logs with the same message as `create`, then converts any exception into a REST
			// error.
			LOGGER.log(Level.SEVERE, "Exception while creating idp signup account", e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
	}
}
