/*
 * Handles the REST create and update calls for signing up through an external identity provider.
 * create reads the provider data held for the current request, or on a cross-DC call from an
 * "fsjson" header, validates the signup parameters and then takes one of three paths: forward the
 * whole signup to another data center, send an OTP and park the provider data for a later step, or
 * create the account at once. The isCrossDCRequest flag, fixed at construction, switches captcha
 * handling and location choice between the originating and the receiving data center. update
 * clears the stored provider data and returns where the browser should go next.
 */
package com.zoho.accounts.webclient.handlers.fsregister;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.IAMSpamStatus;
import com.adventnet.iam.internal.IAMSpamUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.SignupParams;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.DataCenterConfiguration;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.webclient.handlers.register.SignUpResource;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * This API create an Federated Signup account
 */
public class FederatedSignUpResource extends ICRESTResourceHandler {
	
	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(FederatedSignUpResource.class.getName());
    /**
     * Set only by the constructor; true when this instance serves the receiving side of a cross-DC
     * forward, where the captcha result comes from the origin and no location is computed.
     */
    private boolean isCrossDCRequest = false;

	public FederatedSignUpResource() {
	}

	public FederatedSignUpResource(boolean isCrossDCRequest) {
		this.isCrossDCRequest = isCrossDCRequest;
	}

	/**
	 * Returns the forwarded DC's response, an OTP-pending response, or the created account JSON
	 * with SIGNUP_SUCCESS; every exception lands in the outer catch, which audits it when
	 * signupParams was built.
	 */
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException{
		SignupParams signupParams = null;
		// Declared outside the try so the catch block can audit with it; it stays null for
		// failures before email or phone is resolved.
		String identifier = null;
		try {
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			// Provider data placed in a thread local earlier in this request; it can be null,
			// which the cross-DC branch covers by reading the header.
			JSONObject fsDetails = FSConsumerUtil.getTempAuthTokenDataFromThreadLocal();
			boolean isCaptchaVerified = false;
			String cDigest = (String)resourceObject.get("cdigest"); 
			String captcha = (String)resourceObject.get("captcha");
			// Skip captcha verification
			if (isCrossDCRequest) {
				// Get the details from the request headers for Cross DC redirect
				if (fsDetails == null && request.getHeader("fsjson") != null) {
					// The header is read only when the thread local is empty, so local data wins
					// over forwarded data.
					fsDetails = new JSONObject(request.getHeader("fsjson"));
					// The direct caller here is the origin server, so the end user's IP is taken
					// from the REMOTE_USER_IP header the origin forwarded.
					request.setAttribute("FEDERATED_USER_IP", request.getHeader("REMOTE_USER_IP"));
					// The origin puts isCaptchaVerified into the JSON before forwarding;
					// getBoolean throws if the key is absent, and that goes to the outer catch.
					isCaptchaVerified = fsDetails.getBoolean("isCaptchaVerified");
				}
			} else {
				// Verify, destroy and generate captcha
				isCaptchaVerified = SignupUtil.verifyAndGenerateSignupThrottleCaptcha(request, cDigest, captcha, SignupUtil.CaptchaUsecase.FEDERATED);
			}

			// The provider name is lowercased before valueOf, so an unknown or differently spelled
			// name throws IllegalArgumentException and ends in the outer catch.
			AccountsInternalConst.OAuthProvider oauthProvider = AccountsInternalConst.OAuthProvider.valueOf(fsDetails.getString("provider").toLowerCase());
			
			signupParams = new SignupParams(resourceObject, oauthProvider.getIDP(), AccountsAuditConstants.AuditSignupType.FEDERATED_SIGNUP);

			// Basic validation of params
			SignupUtil.doValidate(request, new IAMResponse(restURI), signupParams);

			// Stays null on cross-DC requests, so the forwarding block below is skipped and the
			// receiving DC never forwards again.
			SystemResourceProto.DCLocation location = null;
            if (!isCrossDCRequest) {
                // The client's dclocation is honored only when fs.multidc.location.choice is true
                // (default false) and the value is valid; otherwise the location is derived from
                // the request.
                if (((boolean) AccountsConfiguration.getConfigurationTyped("fs.multidc.location.choice", false) && IAMUtil.isValid((Object) resourceObject.get("dclocation")))){
                    location = DCLUtil.getDCLocation((String) resourceObject.get("dclocation"));
                } else {
                    location = DCLUtil.getRemoteDeployment(request);
                }
            }

			// Forward only when the provider data does not ask to skip the switch and the target
			// location differs from the current one, compared case-insensitively.
			if ( !fsDetails.optBoolean("skipDCSwitch") && location != null && !location.getLocation().equalsIgnoreCase(DCLUtil.getLocation())) {
				
				String url = DCLUtil.getServerUrl(location).concat(Util.AccountsUIURLs.CROSSDC_FEDSIGNUP_INIT.getURI());
				LOGGER.log(Level.INFO,"@@@@ CROSS DC URL for Federated Signup: {0}", url);
		
				Map<String, String> headers = new HashMap<String, String>();
				// The captcha result travels inside fsDetails so the receiving DC can skip its own
				// captcha check.
				fsDetails.put("isCaptchaVerified", isCaptchaVerified); // pass the isCaptchaVerified flag in the fsdetails json
				headers.put("fsjson", fsDetails.toString());
				// The SystemAuth signature lets the receiving DC accept this server-to-server
				// call.
				headers.put("Authorization", "SystemAuth " + SecurityUtil.getDCSignature());
				headers.put("Z-UserAgent", IAMUtil.getUserAgent(request));

				JSONObject paramJSON = new JSONObject();
				paramJSON.put("crossdcfederatedsignup", signupParams);
				// The signup parameters are posted under "crossdcfederatedsignup" with the end
				// user's IP and the configured cross-DC timeout; a null reply is treated as an
				// invalid response.
				String data = CSUtil.connectAndPost(url,FSConsumerUtil.getCROSSDCConnectionTimeout(), paramJSON.toString(), IAMUtil.getRemoteUserIPAddress(request), headers);
				if(data == null) {
					throw new IAMException(IAMException.IAMErrorCode.Z101,"Invalid CROSS DC response");
				}
				JSONObject jsonResp = new JSONObject(data);
				// Only status_code 201 in the body counts as success; any other reply is turned
				// into an ICRESTException built from that JSON.
				if(HttpServletResponse.SC_CREATED == jsonResp.optInt("status_code")){
					JSONObject response = jsonResp.optJSONObject("crossdcfederatedsignup");
					// delete the data from redis, whenever it is not an OTP flow
					if(!IAMStatusCode.StatusCode.SIGNUP_OTP_SENT_SUCCESS.getCode().equals((jsonResp.optString("code"))) ){
						FSConsumerUtil.clearDataFromRedis(request, new IAMResponse(restURI));
					} else {
						fsDetails.put("otp_details",response.optJSONObject("otp_details"));
						FSConsumerUtil.setDataInDigest(fsDetails.toString(), request, null, true);
						JSONObject tempResponse  = new JSONObject();
						tempResponse.put("token",response.optString("token"));
						response = tempResponse;
					}
					// The remote code and message are copied so the client sees the same outcome
					// as from a local signup.
					restURI.getRESTRepresentation().addCustomProperty("code", jsonResp.optString("code")).setMessage(jsonResp.optString("message"));
					return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(response));
				}
				throw FSConsumerUtil.parseAndGetICRESTException(jsonResp);
			}

			// Federated signup not allowed for this provider in the current DC
			if (!Util.isCommonFSEnabledFor(oauthProvider.name())){
				// Falls back to the word "Current" in the error text when the present location is
				// unknown.
				String dc = DCLUtil.getPresentLocation()!=null ? DCLUtil.getPresentLocation().getDescription() : "Current";
				String errorMessage = I18NUtil.getMessage("IAM.FEDERATED.DC.BLOCKED.ERROR.MESSAGE", oauthProvider.getIDP().name(), dc, AccountsConfiguration.getConfiguration("org.blocked.federated.help.doc", "https://help.example/portal/en/kb/accounts/faqs-troubleshooting/faqs/sign-in/articles/what-is-meant-by-federated-sign-in#Why_am_I_shown_the_error_Your_organization_does_not_allow_federated_sign-in"));
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.OIDC_NOT_ALLOWED_DC.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.OIDC_NOT_ALLOWED_DC.getMessage()).addCustomData("localized_message", errorMessage);
			}
			// Required; getString throws when the provider response is missing.
			String fsResponse = fsDetails.getString("fsresponse"); // get the response from OIDC server
			String servicename = fsDetails.optString("servicename");
			String serviceurl = fsDetails.optString("serviceurl");
			Service service = Util.getServiceObject(servicename);
			// The name is replaced by the resolved service's own name before it is used for the
			// back URL and config lookups.
			servicename = service.getServiceName();
			serviceurl = Util.getBackToURL(servicename,serviceurl);
			Map<String,String> userDetails = FSConsumerUtil.getUserDataMap(oauthProvider, fsResponse); // convert the resposne to user details map
			boolean hasIdPEmail = userDetails.containsKey("email"); // whether IDP provides the emailId
			// An email supplied by the provider takes precedence over one typed into the form.
			String emailId = hasIdPEmail  ? userDetails.get("email") : signupParams.getEmail();  // get the email if IDP provides
			userDetails.put("service_language",fsDetails.optString("service_language"));
			// Resolve the signup mode for federated signup
			String signupDefaultMode = DataCenterConfiguration.GeoDCConfiguration.FEDERATED_SIGNUP_MODE.getConfigValue(DCLUtil.getLocation(), servicename);
			// A per-service mode is used when valid; otherwise the DC-wide federated mode applies.
			signupDefaultMode = com.zoho.accounts.internal.util.Util.isValid(signupDefaultMode) ? signupDefaultMode : DataCenterConfiguration.GeoDCConfiguration.FEDERATED_SIGNUP_ENABLED_MODE.getConfigValue(DCLUtil.getLocation());
			AccountsInternalConst.SignupMode signupMode = AccountsInternalConst.SignupMode.getEnum(signupDefaultMode);
			if (signupMode == null || !signupMode.isFederatedMode) {
				// Unknown or non-federated modes fall back to passwordless signup with email.
				signupMode = AccountsInternalConst.SignupMode.SIGNUP_WITHOUT_PASSWORD_USING_EMAIL;
			}
			// If email id is not present in IDP response, must take email id and process OTP
			if (!hasIdPEmail && signupMode.isEmailRequired && !signupMode.isOTPRequired) {
				// Example: the mode needs an email but no OTP, and the provider gave none; the
				// user-typed email is then verified by switching to SIGNUP_WITH_EMAIL_OTP.
				signupMode = AccountsInternalConst.SignupMode.SIGNUP_WITH_EMAIL_OTP;
			}

			boolean isEmailOrPhoneNumberRequired = signupMode == AccountsInternalConst.SignupMode.SIGNUP_WITH_EMAIL_OR_MOBILE;
			boolean isPhoneNumberRequired = signupMode.isMobileRequired || signupMode.isRecoveryRequired;
			// The mobile number takes priority over the recovery mobile.
			String phoneNumber = signupParams.hasMobileNumber()? signupParams.getMobileNumber() : signupParams.getRecoveryMobile();

			// Identifier used for auditing. Email takes precedence.
			identifier = emailId != null ? emailId : phoneNumber;

			// Validate email and mobile
			if (isEmailOrPhoneNumberRequired) {
				// Email or Mobile validation
				if (!com.zoho.accounts.internal.util.Util.isValidEmailId(emailId) && !com.zoho.accounts.internal.util.Util.isValidPhoneNumber(signupParams.getMobileNumber())) {
					// Either a valid email or a valid mobile number is enough; both failures
					// report the INVALID_EMAIL code with a combined message.
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_EMAIL.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_EMAIL.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.EMAIL.OR.MOBILE.INVALID"));
				}
			} else if (signupMode.isEmailRequired && !com.zoho.accounts.internal.util.Util.isValidEmailId(emailId) || isPhoneNumberRequired && !com.zoho.accounts.internal.util.Util.isValidPhoneNumber(phoneNumber)) {
				// Single value based validation
				String i18NKey = isPhoneNumberRequired && !com.zoho.accounts.internal.util.Util.isValidPhoneNumber(phoneNumber) ? "IAM.PHONE.ENTER.VALID.MOBILE_NUMBER" : "IAM.ERROR.EMAIL.INVALID";
				// The phone message is chosen when the phone is the failing field; e.g. a valid
				// email with an invalid required phone gives IAM.PHONE.ENTER.VALID.MOBILE_NUMBER,
				// and any other failure gives the email message.
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_EMAIL.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_EMAIL.getMessage()).addCustomData("localized_message", I18NUtil.getMessage(i18NKey));
			}

			// Stored on the request for later use by the account creation step.
			request.setAttribute("Referrer", fsDetails.optString("referrer"));

			// Bot verification if not performed already
			if (!isCaptchaVerified && IAMUtil.isValid(cDigest)) {
				// Verify, destroy and regenerate captcha
				SignUpResource.verifyAndGenerateCaptcha(request, cDigest, captcha);
				// Captcha is checked here only if it was not verified earlier and a digest was
				// sent; the flag then feeds the spam check below.
				isCaptchaVerified = true;
			}


			// The phone passed is the formatted mobile number, or the recovery mobile formatted
			// with the ISD code of the signup country.
			IAMSpamStatus asresponse = IAMSpamUtil.getAccountCreationASpamResponse(emailId,
					signupParams.getUserName(), signupParams.getPortal(),
					signupParams.getFirstName() + " " + signupParams.getLastName(), signupParams.getFirstName(),
					signupParams.getAccountType(), null, signupParams.hasMobileNumber() ? signupParams.getIAMFormatedMobile() : UserPhone.formatToIAMMobile(""+ SMSUtil.getISDCode(signupParams.getCountryCode()), signupParams.getRecoveryMobile()), oauthProvider.getIDP().name(), servicename,
					serviceurl, null);

			boolean proceedAsOtpMode = false;
			String asResponse = null;
			if (asresponse != null) {
				// The spam verdict can force OTP mode even when the signup mode does not require
				// it; the captcha result is part of that decision.
				proceedAsOtpMode = SignupUtil.checkSpamStatus(asresponse, signupParams, isCaptchaVerified);
				asResponse = asresponse.getDBMessage();
			}

			if (signupMode.isOTPRequired || proceedAsOtpMode) {
				try {
					fsDetails.put("signup_mode",signupMode.getMode());
					// The OTP goes to the mobile number, else the recovery mobile, else the email.
					String id = signupParams.hasMobileNumber() ? signupParams.getMobileNumber() : (signupParams.hasRecoveryMobile()) ? signupParams.getRecoveryMobile() : emailId;
					FSConsumerUtil.sendSignUpOTP(signupParams, asResponse, id, fsDetails);
					JSONObject response = new JSONObject();
					// On a cross-DC call under a system-auth rule, the provider data goes into a
					// temp token valid fs.token.validity minutes (default 10, i.e. 600000 ms) and
					// returns to the origin; otherwise it is stored for this request.
					if (isCrossDCRequest && ((SecurityRequestWrapper)request).getURLActionRule().isDCSystemAuthRequired()) {
						// pass the token to the origin DC whenever it is crossdc request
						response.put("token", CSPersistenceAPIImpl.generateRedisTempToken(AccountsConstants.TokenType.fs.name(), fsDetails.toString(), ((int) AccountsConfiguration.getConfigurationTyped("fs.token.validity", 10)) * 60 * 1000L));
						response.put("otp_details", fsDetails.optJSONObject("otp_details"));
					} else {
						FSConsumerUtil.setDataInDigest(fsDetails.toString(), request, null, true);
					}
					response.put("otp_required", true);
					restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.SIGNUP_OTP_SENT_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.SIGNUP_OTP_SENT_SUCCESS.getMessage());
					SignupUtil.doAudit(AccountsAuditConstants.FeatureStatisticsAudit.SignupSuccessAudit,AccountsAuditConstants.AuditSignupType.FEDERATED_SIGNUP,signupMode,signupParams.getIdp(), id, signupParams.getServiceName(), IAMStatusCode.StatusCode.SIGNUP_OTP_SENT_SUCCESS.getCode());
					return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(response));
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Exception while sending otp ",e);
					// Any failure while sending or storing replaces the cause with a general
					// ERROR_IN_PROCESS error; only the log keeps the original.
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
				}
			}

			// Reached only when neither the mode nor the spam check demands an OTP.
			JSONObject result = FSConsumerUtil.createFederatedAccount(signupParams, request, fsDetails, userDetails, servicename, serviceurl, oauthProvider.getIDP(), asresponse);

			// Stored provider data is cleared only after account creation returns without an
			// exception.
			FSConsumerUtil.clearDataFromRedis(request, new IAMResponse(restURI));

			restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.SIGNUP_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.SIGNUP_SUCCESS.getMessage());
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(result));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while creating idp signup account",e);
			if (signupParams != null) {
				// The failure is audited with the signup type, mode, provider, identifier and
				// service, using the exception converted to an ICRESTException.
				SignupUtil.handleExceptionWithAudit(signupParams.getSignupType(), signupParams.getMode(), signupParams.getIdp(), identifier, signupParams.getServiceName(), com.zoho.accounts.internal.util.Util.getICRESTException(e));
			} else {
				LOGGER.log(Level.WARNING, "Signup Audit failed due to invalid SignupParams", e);
				throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
			}
		}
		// Reached only if the audit handler returns without throwing.
		return null;
	}

	/**
	 * With no provider data for the request, returns the accounts base URL; otherwise clears the
	 * stored data and returns the service's redirect after a trusted-domain check.
	 */
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject) throws ICRESTException{
		JSONObject fsDetails = FSConsumerUtil.getTempAuthTokenDataFromThreadLocal();
		String redirectURL = null;
		
		if (fsDetails != null) {
			FSConsumerUtil.clearDataFromRedis(IAMUtil.getCurrentRequest(),
					new IAMResponse(restURI));

			redirectURL = Util.getRedirectURLWithTrustedDomainCheck(-1l, IAMUtil.getCurrentRequest(),
					fsDetails.optString("servicename"), fsDetails.optString("serviceurl"));
		} else {
			redirectURL = Util.getIAMURL();
		}

		JSONObject json = new JSONObject();
		
		json.put("redirect_uri", redirectURL);

		return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(json));
	}
}
