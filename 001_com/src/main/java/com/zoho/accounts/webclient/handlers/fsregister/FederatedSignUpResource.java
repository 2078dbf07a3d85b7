/*
 * Completes a sign-up through an external identity provider, exposed as REST create and update
 * calls. create takes the provider data held for the current request, or from the "fsjson" header
 * on a system-signed call from another data centre. It validates the submitted fields, then either
 * forwards the whole sign-up to the chosen data centre or picks a sign-up mode from service
 * configuration. Depending on that mode it creates the account at once or sends an OTP and stores
 * the provider data for the verification step. update clears that stored data and returns the URL
 * to redirect to.
 */
package com.zoho.accounts.webclient.handlers.fsregister;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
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
import com.zoho.accounts.internal.fs.FSConsumerInterface;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthProvider;
import com.zoho.accounts.internal.util.AccountsInternalConst.SignupMode;
import com.zoho.accounts.internal.util.AppConfiguration;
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
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class FederatedSignUpResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(FederatedSignUpResource.class.getName());

	/**
	 * True only when the request is a SecurityRequestWrapper whose matched URL action rule exists
	 * and demands data-centre system authentication. create relies on this before it trusts
	 * provider data sent in a header.
	 */
	private static boolean isDCSystemAuthRequest(HttpServletRequest request) {
		return request instanceof SecurityRequestWrapper
				&& ((SecurityRequestWrapper) request).getURLActionRule() != null
				&& ((SecurityRequestWrapper) request).getURLActionRule().isDCSystemAuthRequired();
	}

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {

		// Both are declared outside the try so the outer catch can audit a failure. identifier
		// stays null if the failure happens before it is set.
		SignupParams signupParams = null;
		String identifier = null;

		try {
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			JSONObject fsDetails = FSConsumerUtil.getTempAuthTokenDataFromThreadLocal();

			boolean isCrossDCReq = false;
			// The header is read only when no thread-local data exists and the request passed the
			// system-auth check. isCrossDCReq marks this instance as the receiving side of a
			// forward, which later changes how OTP state is handed back.
			if (fsDetails == null && request.getHeader("fsjson") != null && isDCSystemAuthRequest(request)) {
				fsDetails = new JSONObject(request.getHeader("fsjson"));
				request.setAttribute("FEDERATED_USER_IP", request.getHeader("REMOTE_USER_IP"));
				isCrossDCReq = true;
			}

			// If fsDetails is still null, or the lowercased provider matches no enum constant, the
			// exception thrown here reaches the outer catch.
			OAuthProvider oauthProvider = OAuthProvider.valueOf(fsDetails.getString("provider").toLowerCase());

			signupParams = new SignupParams(resourceObject, oauthProvider.getIDP(),
					AccountsAuditConstants.AuditSignupType.FEDERATED_SIGNUP);
			// Validation runs before any forwarding, so invalid input fails on this instance.
			SignupUtil.doValidate(request, new IAMResponse(restURI), signupParams);

			// Signup for another data centre is forwarded to that data centre
			SystemResourceProto.DCLocation location = DCLUtil.getDCLocation((String) resourceObject.get("dclocation"));
			// A null location, or one equal to the current location, falls through to the local
			// sign-up below.
			if (location != null && !location.getLocation().equalsIgnoreCase(DCLUtil.getLocation())) {
				String url = location.getServerUrl().concat(Util.AccountsUIURLs.CROSSDC_FEDSIGNUP_INIT.getURI());
				LOGGER.log(Level.INFO, "@@@@ CROSS DC URL for Federated Signup: {0}", url);

				Map<String, String> headers = new HashMap<>();
				// The receiving instance reads this header at the top of create, in the branch
				// that sets isCrossDCReq.
				headers.put("fsjson", fsDetails.toString());
				headers.put("Authorization", new StringBuilder("SystemAuth ")
						.append(SecurityUtil.getDCSignature()).toString());
				headers.put("Z-UserAgent", IAMUtil.getUserAgent(request));
				JSONObject paramJSON = new JSONObject();
				paramJSON.put("crossdcfederatedsignup", signupParams);
				
				String data = CSUtil.connectAndPost(url, FSConsumerUtil.getCROSSDCConnectionTimeout(), paramJSON.toString(),
						IAMUtil.getRemoteUserIPAddress(request), headers);
				// A null reply is turned into an IAMException, which the outer catch converts and
				// audits.
				if (data == null) {
					throw new IAMException(IAMException.IAMErrorCode.Z101, "Invalid CROSS DC response");
				}

				JSONObject jsonResp = new JSONObject(data);
				// Only status 201 counts as success; any other reply is parsed into the remote
				// error and rethrown.
				if (201 == jsonResp.optInt("status_code")) {
					JSONObject response = jsonResp.optJSONObject("crossdcfederatedsignup");

					// When the remote instance sent an OTP, its otp_details are merged into
					// fsDetails and stored here, so the OTP step continues on this side. The
					// client then receives only the token. Otherwise the remote finished the
					// sign-up, so the local temporary data is cleared.
					if (StatusCode.SIGNUP_OTP_SENT_SUCCESS.getCode().equals(jsonResp.optString("code"))) {
						fsDetails.put("otp_details", response.optJSONObject("otp_details"));
						FSConsumerUtil.setDataInDigest(fsDetails.toString(), request, null, true);

						JSONObject tempResponse = new JSONObject();
						tempResponse.put("token", response.optString("token"));
						response = tempResponse;
					} else {
						FSConsumerUtil.clearDataFromRedis(request, new IAMResponse(restURI));
					}
					// The remote code and message are copied so the client sees the same status as
					// a local sign-up.
					restURI.getRESTRepresentation().addCustomProperty("code", jsonResp.optString("code")).setMessage(jsonResp.optString("message"));
					return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(response));
				} else {
					throw FSConsumerUtil.parseAndGetICRESTException(jsonResp);
				}
			}

			FSConsumerInterface impl = FSConsumerUtil.getFSConsumerImpl(oauthProvider);

			String fsResponse = fsDetails.getString("fsresponse");
			String servicename = fsDetails.optString("servicename");
			String serviceurl = fsDetails.optString("serviceurl");

			// The service name is replaced by the resolved Service object's name, and serviceurl
			// is passed through getBackToURL for that service.
			Service service = Util.getServiceObject(servicename);
			servicename = service.getServiceName();
			serviceurl = Util.getBackToURL(servicename, serviceurl);

			Map<String, String> userDetails = impl.getDataMap(fsResponse);
			// An email returned by the provider takes precedence over the one typed in the form.
			boolean hasIdPEmail = userDetails.containsKey("email");
			String emailId = hasIdPEmail ? userDetails.get("email") : signupParams.getEmail();

			userDetails.put("service_language", fsDetails.optString("service_language"));

			// The mode comes from per-service configuration when valid, else from the global
			// default. A value with no matching mode, or a non-federated mode, falls back to
			// SIGNUP_WITHOUT_PASSWORD_USING_EMAIL.
			String signupDefaultMode = AppConfiguration.getConfiguration(servicename, "federated.signup.mode",
					null);
			signupDefaultMode = com.zoho.accounts.internal.util.Util.isValid(signupDefaultMode) ? signupDefaultMode
					: AccountsConfiguration.FEDERATED_SIGNUP_ENABLED_MODE.toStringValue();
			SignupMode signupMode = SignupMode.getEnum(signupDefaultMode);

			if (signupMode == null || !signupMode.isFederatedMode) {
				signupMode = SignupMode.SIGNUP_WITHOUT_PASSWORD_USING_EMAIL;
			}

			// Without a provider email, the address is user-typed and unverified. A mode that
			// needs an email but has no OTP is therefore switched to SIGNUP_WITH_EMAIL_OTP.
			if (!hasIdPEmail && signupMode.isEmailRequired && !signupMode.isOTPRequired) {
				signupMode = SignupMode.SIGNUP_WITH_EMAIL_OTP;
			}

			boolean isEmailOrPhoneNumberRequired = (SignupMode.SIGNUP_WITH_EMAIL_OR_MOBILE == signupMode);
			boolean isPhoneNumberRequired = signupMode.isMobileRequired || signupMode.isRecoveryRequired;

			// The primary mobile is used when present, otherwise the recovery mobile.
			String phoneNumber = (signupParams.hasMobileNumber()) ? signupParams.getMobileNumber()
					: signupParams.getRecoveryMobile();

			// identifier is only used for the failure audit in the outer catch.
			identifier = (emailId != null) ? emailId : phoneNumber;

			// The either-or mode passes if the email is valid or the primary mobile number is
			// valid. The recovery mobile is not considered here.
			if (isEmailOrPhoneNumberRequired) {
				if (!com.zoho.accounts.internal.util.Util.isValidEmailId(emailId)
						&& !com.zoho.accounts.internal.util.Util.isValidPhoneNumber(signupParams.getMobileNumber())) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.INVALID_EMAIL.getCode()).setCustomErrorMessage(
							StatusCode.INVALID_EMAIL.getMessage()).addCustomData("localized_message", 
							I18NUtil.getMessage("IAM.ERROR.EMAIL.OR.MOBILE.INVALID"));
				}
			} else if (signupMode.isEmailRequired && !com.zoho.accounts.internal.util.Util.isValidEmailId(emailId)
					|| isPhoneNumberRequired && !com.zoho.accounts.internal.util.Util.isValidPhoneNumber(phoneNumber)) {
				// When both email and phone are invalid, the phone message is chosen because the
				// phone test comes first.
				String i18NKey = (isPhoneNumberRequired && !com.zoho.accounts.internal.util.Util.isValidPhoneNumber(phoneNumber))
						? "IAM.PHONE.ENTER.VALID.MOBILE"
						: "IAM.ERROR.EMAIL.INVALID";

				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.INVALID_EMAIL.getCode()).setCustomErrorMessage(
						StatusCode.INVALID_EMAIL.getMessage()).addCustomData("localized_message", 
						I18NUtil.getMessage(i18NKey));
			}

			// The anti-spam check receives the full name as first name and last name joined with
			// no separator.
			IAMSpamStatus asresponse = IAMSpamUtil.getAccountCreationASpamResponse(emailId,
					signupParams.getUserName(), signupParams.getPortal(), signupParams.getFirstName() + signupParams.getLastName(),
			        signupParams.getFirstName(), signupParams.getAccountType(), null, signupParams.getIAMFormatedMobile(), oauthProvider.getIDP().name(), servicename, serviceurl, null);
			String asResponse = null;

			if (asresponse != null) {
				// A blocked service ends the sign-up with a spam error. Otherwise the DB message
				// is kept and passed to the OTP sender.
				boolean isServiceBlocked = IAMSpamUtil.isBlockedService(servicename, asresponse.getBlockedServicesAsList());

				if (isServiceBlocked) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.ACCOUNT_MARKED_AS_SPAM.getCode()).setCustomErrorMessage(
							StatusCode.ACCOUNT_MARKED_AS_SPAM.getMessage()).addCustomData("localized_message",
							I18NUtil.getMessage("IAM.REGISTER.ANTISPAM.ERROR", AccountsConfiguration.ANTI_SPAM_SUPPORT_EMAILID.toStringValue()));
				}
				asResponse = asresponse.getDBMessage();
			}

			// Modes without OTP create the account immediately and clear the stored provider data,
			// because no later step needs it.
			if (!signupMode.isOTPRequired) {
				JSONObject result = FSConsumerUtil.createFederatedAccount(signupParams, request, fsDetails, userDetails, servicename,
						                                                  serviceurl, oauthProvider.getIDP(), asresponse);
				FSConsumerUtil.clearDataFromRedis(request, new IAMResponse(restURI));
				restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.SIGNUP_SUCCESS.getCode()).setMessage(StatusCode.SIGNUP_SUCCESS.getMessage());
				return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(result));
			} else {
				try {
					fsDetails.put("signup_mode", signupMode.getMode());
					// The OTP goes to the primary mobile first, then the recovery mobile, then the
					// email.
					String id = (signupParams.hasMobileNumber()) ? signupParams.getMobileNumber()
					            : (signupParams.hasRecoveryMobile()) ? signupParams.getRecoveryMobile() : emailId;
					FSConsumerUtil.sendSignUpOTP(signupParams, asResponse, id, fsDetails);
					JSONObject response = new JSONObject();
					
					// On the receiving side of a forward, the state goes into a Redis temp token
					// whose lifetime is fs.token.validity minutes converted to milliseconds. The
					// default of 10 gives 10*60*1000 = 600000 ms. The token and otp_details are
					// returned to the calling instance, which stores them. A local request stores
					// fsDetails directly instead.
					if (isCrossDCReq && ((SecurityRequestWrapper) request).getURLActionRule().isDCSystemAuthRequired()) {
						response.put("token", CSPersistenceAPIImpl.generateRedisTempToken(AccountsConstants.TokenType.fs.name(), fsDetails
								.toString(), (((Integer) AccountsConfiguration.getConfigurationTyped("fs.token.validity", 10)).intValue() * 60 * 1000L)));
						response.put("otp_details", fsDetails.optJSONObject("otp_details"));
					} else {
						FSConsumerUtil.setDataInDigest(fsDetails.toString(), request, null, true);
					}
					restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.SIGNUP_OTP_SENT_SUCCESS.getCode()).
					                                setMessage(StatusCode.SIGNUP_OTP_SENT_SUCCESS.getMessage());
					SignupUtil.doAudit(AccountsAuditConstants.FeatureStatisticsAudit.SignupSuccessAudit, AccountsAuditConstants.AuditSignupType.FEDERATED_SIGNUP,
							           signupMode, signupParams.getIdp(), id, signupParams.getServiceName(), StatusCode.SIGNUP_OTP_SENT_SUCCESS.getCode());
					return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(response));
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Exception while sending otp ", e);
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).
											  setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", 
											  I18NUtil.getMessage("IAM.ERROR.GENERAL"));
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while creating idp signup account", e);

			// With parsed params, the failure is audited with the mode, provider, identifier and
			// service. If that call returns normally, create returns null.
			if (signupParams != null) {
				SignupUtil.handleExceptionWithAudit(signupParams.getSignupType(), signupParams.getMode(), signupParams.getIdp(), identifier,
						signupParams.getServiceName(), com.zoho.accounts.internal.util.Util.getICRESTException(e));
				return null;
			}
			
			LOGGER.log(Level.WARNING, "Signup Audit failed due to invalid SignupParams", e);
			// Without params nothing can be audited, so the exception is converted and rethrown.
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
	}

	@Override
	public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject) throws ICRESTException {
		JSONObject fsDetails = FSConsumerUtil.getTempAuthTokenDataFromThreadLocal();
		String redirectURL = null;

		// With stored provider data, the data is cleared and the redirect is checked against
		// trusted domains for the stored service and URL.
		if (fsDetails != null) {
			FSConsumerUtil.clearDataFromRedis(IAMUtil.getCurrentRequest(), new IAMResponse(restURI));
			redirectURL = Util.getRedirectURLWithTrustedDomainCheck(-1L, IAMUtil.getCurrentRequest(),
					fsDetails.optString("servicename"), fsDetails.optString("serviceurl"));
		} else {
			// Without stored data, the redirect falls back to the Accounts URL.
			redirectURL = Util.getIAMURL();
		}

		JSONObject json = new JSONObject();
		json.put("redirect_uri", redirectURL);

		return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(json));
	}
}
